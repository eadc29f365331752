/*
 * Checks DMP billing data as static predicates: each takes the run's RuleContext and usually one
 * Patient, and returns true when that patient's services (Leistungen) and diagnoses match its
 * condition. The predicates look at the billing quarter, up to three earlier quarters, or the
 * range from Quartal.getBisJahresanfang. loadLanrSets is a context-level prerequisite: it returns
 * false when the KV is not Hamburg, and otherwise scans every patient once to fill three static
 * LANR sets. The microalbumin, risk-assessment and stratification rules read those sets. The sets
 * are shared by all patients of a run, so those rules depend on loadLanrSets having run for the
 * same context first.
 */
package com.bellano.kvdt.optimizer.rules.dmp;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.SkipRuleInSingleMode;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * DMP rules for DM1, DM2, KHK, asthma bronchiale, COPD, and breast cancer.
 */
@Rules(RuleCategory.DMP)
public class DmpRules {

    // Rules with state: LANRs that billed the respective service in the recent quarters
    private static Set<String> mikroalbuminLanrs;
    /**
     * Filled by loadLanrSets with the LANR of each 95502 service found in the billing quarter or
     * the two quarters before it, across all patients; read only by isKhkRiskAssessmentPossible.
     */
    private static Set<String> riskAssessmentLanrs;
    /**
     * Same as riskAssessmentLanrs, but filtered to 95503 services; read only by
     * isKhkStratificationPossible.
     */
    private static Set<String> stratificationLanrs;

    /**
     * Returns false as soon as the KV check fails, without touching the static sets. Otherwise it
     * rebuilds all three sets and returns true. Each set is replaced by a new one, not merged into
     * the old one, so after a successful call the sets reflect only the patients of the current
     * context.
     */
    @RulePrerequisite
    public static boolean loadLanrSets(RuleContext ctx) {
        // The early return leaves the three static sets exactly as they were before this call.
        if (!ctx.isKv("Hamburg")) {
            return false;
        }

        // Gathers, across all patients, the LANR of each 32135 service in the billing quarter and
        // the three prior quarters. This is the same four-quarter window the microalbumin rules
        // use for their own per-patient 32135 check. The set drops repeats, so a LANR that billed
        // 32135 ten times is stored once. Example: doctor A billed 32135 for one patient only in
        // quartalMinus3; A is still in the set.
        mikroalbuminLanrs = ctx.kvdtData.getPatients().stream()
                .flatMap(
                        patient ->
                                patient.getLeistungen(
                                        Arrays.asList(
                                                ctx.billingQuartal, ctx.quartalMinus1,
                                                ctx.quartalMinus2, ctx.quartalMinus3)).stream())
                .filter(l -> l.getGnr().equals("32135"))
                .map(ScheinLeistung::getLanr)
                .collect(Collectors.toSet());

        // Same collection over a three-quarter window (billing quarter, quartalMinus1,
        // quartalMinus2), one quarter shorter than the 32135 window, filtered to 95502.
        riskAssessmentLanrs = ctx.kvdtData.getPatients().stream()
                .flatMap(
                        patient ->
                                patient.getLeistungen(
                                        Arrays.asList(
                                                ctx.billingQuartal,
                                                ctx.quartalMinus1,
                                                ctx.quartalMinus2)).stream())
                .filter(l -> l.getGnr().equals("95502"))
                .map(ScheinLeistung::getLanr)
                .collect(Collectors.toSet());

        // Same three-quarter window as the 95502 set, filtered to 95503 instead.
        stratificationLanrs = ctx.kvdtData.getPatients().stream()
                .flatMap(
                        patient ->
                                patient.getLeistungen(
                                        Arrays.asList(
                                                ctx.billingQuartal,
                                                ctx.quartalMinus1,
                                                ctx.quartalMinus2)).stream())
                .filter(l -> l.getGnr().equals("95503"))
                .map(ScheinLeistung::getLanr)
                .collect(Collectors.toSet());

        // True is reached only after all three sets are assigned. Those sets are read by the four
        // rules marked @SkipRuleInSingleMode.
        return true;
    }

    /**
     * Per-patient prerequisite combining two HZV checks of the context, both answered for this
     * patient.
     */
    @RulePrerequisite
    public static boolean isEligibleForDmp(RuleContext ctx, Patient patient) {
        // True only when isHzvPatientInBillingQuartal is true and isHzvPatient is false. Example:
        // true and false gives true; true and true gives false; false gives false whatever
        // isHzvPatient says.
        return ctx.isHzvPatientInBillingQuartal(patient) && !ctx.isHzvPatient(patient);
    }

    /* DM1 */
    @Rule(
            name = "DMP DM1 säumige Patienten, sind im DMP DM1 eingeschrieben, wurden in den letzten 2 "
                    + "Quartalen nicht dokumentiert, Ausschreibung möglich",
            action = ActionType.UEBERPRUEFEN,
            gnr = "97000/97001/97002")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isDm1Overdue(RuleContext ctx, Patient patient) {
        // All three parts must hold: a 0300|0400|13 service in the billing quarter, no 97000 or
        // 97001 in the billing quarter or quartalMinus1, and earlier documentation. For the
        // earlier part, 97000 or 97002 counts only in quartalMinus2, while 97001 counts only in
        // quartalMinus3. Example: 97001 only in quartalMinus2 gives false, but 97001 only in
        // quartalMinus3 gives true. A 97002 in the billing quarter does not stop the rule, because
        // the recent-quarter check lists only 97000 and 97001.
        return patient.hasLeistungBeginntMit("0300|0400|13", ctx.billingQuartal)
                && !patient.hasLeistung(
                        "97000|97001",
                        Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))
                && (patient.hasLeistung(
                        "97000|97002", ctx.quartalMinus2)
                        || patient.hasLeistung("97001", ctx.quartalMinus3));
    }

    /**
     * Reports 97001, the gnr named here, whenever first and follow-up documentation meet in one
     * quarter.
     */
    @Rule(
            name = "DMP DM1 Dokumentationsziffern im Behandlungsfall nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "97001")
    @RuleRequirement(Quartale.AQ)
    public static boolean isDm1DocCodesConflict(RuleContext ctx, Patient patient) {
        // Both codes must be in the billing quarter; 97000 in quartalMinus1 next to 97001 now does
        // not match.
        return patient.hasLeistung("97000", ctx.billingQuartal)
                && patient.hasLeistung("97001", ctx.billingQuartal);
    }

    /**
     * Ties any DM1 service code in the billing quarter to the 32022 exemption code in that same
     * quarter.
     */
    @Rule(
            name = "DMP DM1 Leistungsziffer ohne Laborbefreiungsziffer 32022",
            action = ActionType.UEBERPRUEFEN,
            gnr = "32022")
    @RuleRequirement(Quartale.AQ)
    public static boolean isDm1MissingLabExemption(RuleContext ctx, Patient patient) {
        // Any one of 97000, 97001 or 97002 in the billing quarter without a 32022 there gives
        // true. A 32022 billed in an earlier quarter does not count.
        return patient.hasLeistung(
                "97000|97001|97002", ctx.billingQuartal)
                && !patient.hasLeistung("32022", ctx.billingQuartal);
    }

    /**
     * The gnr parameter is the service being tested; the diagnosis test is fixed to E10 under
     * qualifier G.
     */
    @Rule(
            name = "DMP DM1 Leistungsziffer {gnr} ohne gesicherte E10*",
            action = ActionType.UEBERPRUEFEN,
            gnr = "97000|97001|97002")
    @RuleRequirement(Quartale.AQ)
    public static boolean isDm1ServiceWithoutE10(
            RuleContext ctx, Patient patient, String gnr) {
        // True when the gnr is billed in the billing quarter and no E10 diagnosis with qualifier G
        // is present in that same quarter. An E10 from an earlier quarter, or one with a different
        // qualifier, does not prevent the result.
        return patient.hasLeistung(gnr, ctx.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("E10", "G", ctx.billingQuartal);
    }

    /**
     * Applies the same E10/G test as isDm1ServiceWithoutE10 to the DM1 training codes. Each entry
     * in gnr ends in an asterisk as written.
     */
    @Rule(
            name = "DMP DM1 Schulungsziffer {gnr} ohne gesicherte E10*",
            action = ActionType.UEBERPRUEFEN,
            gnr = "97006*|97007*|97008*|97009*|97010*|97011*|97012*|97014*|97015*|97018*|97019*|"
                    + "97022*|97023*|97024*|97025*|97026*|97027*|97028*")
    @RuleRequirement(Quartale.AQ)
    public static boolean isDm1TrainingWithoutE10(
            RuleContext ctx, Patient patient, String gnr) {
        // Only the billing quarter is examined, both for the training code and for the diagnosis.
        return patient.hasLeistung(gnr, ctx.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("E10", "G", ctx.billingQuartal);
    }

    /**
     * Reports DM1 enrolment as a potential for patients with an E10 G diagnosis and no recent DM1
     * billing.
     */
    @Rule(
            name = "DMP DM1 möglich",
            action = ActionType.POTENTIAL,
            gnr = "97000/97001/97002")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean isDm1Possible(RuleContext ctx, Patient patient) {
        // Needs a 0300|0400|13 service and an E10 G diagnosis in the billing quarter. It also
        // needs none of 97000, 97001 or 97002 in the billing quarter, quartalMinus1 or
        // quartalMinus2. Example: a patient whose last 97001 was in quartalMinus3 still qualifies,
        // since that quarter lies outside the checked window.
        return patient.hasLeistungBeginntMit("0300|0400|13", ctx.billingQuartal)
                && !patient.hasLeistung(
                        "97000|97001|97002",
                        Arrays.asList(
                                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2))
                && patient.hasDiagnoseBeginntMit("E10", "G", ctx.billingQuartal);
    }

    /**
     * Removal rule for repeated first documentation within one quarter.
     */
    @Rule(
            name = "DMP DM1 Erstdokumentation (97000) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "97000")
    @RuleRequirement(Quartale.AQ)
    public static boolean isDm1FirstDocDuplicate(RuleContext ctx, Patient patient) {
        // Counts 97000 entries in the billing quarter: 0 or 1 gives false, 2 or more gives true.
        return patient.getLeistungCount("97000", ctx.billingQuartal) > 1;
    }

    /**
     * Same duplicate check for the follow-up documentation code.
     */
    @Rule(
            name = "DMP DM1 Folgedokumentation (97001) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "97001")
    @RuleRequirement(Quartale.AQ)
    public static boolean isDm1FollowUpDocDuplicate(RuleContext ctx, Patient patient) {
        // A count of 2 for 97001 in the billing quarter already fires the rule.
        return patient.getLeistungCount("97001", ctx.billingQuartal) > 1;
    }

    /**
     * Same duplicate check for the 97002 flat rate.
     */
    @Rule(
            name = "DMP DM1 Betreuungspauschale (ärztlicher Bereich) für diabetologische "
                    + "Schwerpunktpraxis (97002) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "97002")
    @RuleRequirement(Quartale.AQ)
    public static boolean isDm1CarePaymentDuplicate(
            RuleContext ctx, Patient patient) {
        // Only entries inside the billing quarter are counted, so 97002 once per quarter over
        // several quarters never matches.
        return patient.getLeistungCount("97002", ctx.billingQuartal) > 1;
    }

    /**
     * Reads mikroalbuminLanrs, so it depends on loadLanrSets having succeeded for this context.
     */
    @Rule(
            name = "DMP DM1 Mikroalbumin (32135) sollte ein Mal im Krankheitsfall überprüft werden",
            action = ActionType.UEBERPRUEFEN,
            gnr = "32135")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    @SkipRuleInSingleMode
    public static boolean isDm1MicroalbuminDue(
            RuleContext ctx, Patient patient) {
        // Patients without a 0300|0400|13 service in the billing quarter are ruled out first. The
        // getLeistungBeginntMit lookup below therefore runs only when such a service exists.
        if (!patient.hasLeistungBeginntMit("0300|0400|13", ctx.billingQuartal)) {
            // False here also keeps the static set from being consulted for this patient.
            return false;
        }

        // Takes the LANR from the 0300|0400|13 service returned by getLeistungBeginntMit and
        // requires it to be in mikroalbuminLanrs, so that LANR billed 32135 for some patient in
        // the last four quarters. The patient also needs DM1 documentation within three quarters
        // and no 32135 of their own within four. Example: LANR in the set, 97001 in quartalMinus1,
        // and this patient's last 32135 before quartalMinus3 gives true.
        return mikroalbuminLanrs.contains(
                patient.getLeistungBeginntMit(
                                "0300|0400|13", 1L, ctx.billingQuartal)
                        .getLanr())
                && patient.hasLeistung(
                        "97000|97001|97002",
                        Arrays.asList(
                                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2))
                && !patient.hasLeistung(
                        "32135",
                        Arrays.asList(
                                ctx.billingQuartal,
                                ctx.quartalMinus1,
                                ctx.quartalMinus2,
                                ctx.quartalMinus3));
    }

    /**
     * Reminder for a 97002 that was billed recently but is still missing in the billing quarter.
     */
    @Rule(
            name = "DMP DM1 Betreuungspauschale (ärztlicher Bereich) für diabetologische "
                    + "Schwerpunktpraxis (97002) in letztem/vorletztem Quartal abgerechnet, im aktuellen noch nicht",
            action = ActionType.UEBERPRUEFEN,
            gnr = "97002")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean isDm1CarePaymentPending(RuleContext ctx, Patient patient) {
        // True when there is a 0300|0400|13 service in the billing quarter, a 97002 in
        // quartalMinus1 or quartalMinus2, and no 97002 yet in the billing quarter. Example: 97002
        // only in quartalMinus2 gives true; adding a 97002 in the billing quarter gives false.
        return patient.hasLeistungBeginntMit("0300|0400|13", ctx.billingQuartal)
                && patient
                        .hasLeistung(
                                "97002",
                                Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))
                && !patient.hasLeistung("97002", ctx.billingQuartal);
    }

    /* DM2 */
    @Rule(
            name = "DMP DM2 säumige Patienten, sind im DMP DM2 eingeschrieben, wurden in den "
                    + "letzten 2 Quartalen nicht dokumentiert, Ausschreibung möglich",
            action = ActionType.UEBERPRUEFEN,
            gnr = "99191/99192")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isDm2Overdue(RuleContext ctx, Patient patient) {
        // Unlike the DM1 variant, 99191 and 99192 are treated alike. Either one in quartalMinus2
        // or quartalMinus3 counts as earlier documentation, and either one in the billing quarter
        // or quartalMinus1 ends the overdue state. Example: 99192 in quartalMinus3 and nothing
        // since gives true.
        return patient.hasLeistungBeginntMit("0300|0400|13", ctx.billingQuartal)
                && !patient.hasLeistung(
                        "99191|99192",
                        Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))
                && patient.hasLeistung(
                        "99191|99192",
                        Arrays.asList(ctx.quartalMinus2, ctx.quartalMinus3));
    }

    /**
     * Reports 99192 when both DM2 documentation codes meet in one quarter.
     */
    @Rule(
            name = "DMP DM2 Dokumentationsziffern im Behandlungsfall nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "99192")
    @RuleRequirement(Quartale.AQ)
    public static boolean isDm2DocCodesConflict(RuleContext ctx, Patient patient) {
        // Both codes must appear in the billing quarter itself.
        return patient.hasLeistung("99191", ctx.billingQuartal)
                && patient.hasLeistung("99192", ctx.billingQuartal);
    }

    /**
     * DM2 counterpart of the DM1 32022 check, limited to the billing quarter.
     */
    @Rule(
            name = "DMP DM2 Leistungsziffer ohne Laborbefreiungsziffer 32022",
            action = ActionType.UEBERPRUEFEN,
            gnr = "32022")
    @RuleRequirement(Quartale.AQ)
    public static boolean isDm2MissingLabExemption(RuleContext ctx, Patient patient) {
        // Either 99191 or 99192 without a 32022 in the same billing quarter gives true.
        return patient.hasLeistung(
                "99191|99192", ctx.billingQuartal)
                && !patient.hasLeistung("32022", ctx.billingQuartal);
    }

    /**
     * Service codes checked against an E11 diagnosis under qualifier G.
     */
    @Rule(
            name = "DMP DM2 Leistungsziffer {gnr} ohne gesicherte E11*",
            action = ActionType.UEBERPRUEFEN,
            gnr = "99191|99192")
    @RuleRequirement(Quartale.AQ)
    public static boolean isDm2ServiceWithoutE11(
            RuleContext ctx, Patient patient, String gnr) {
        // Only E11 under G is accepted here. An E14 alone still gives true, even though
        // isDm2Possible accepts E14.
        return patient.hasLeistung(gnr, ctx.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("E11", "G", ctx.billingQuartal);
    }

    /**
     * DM2 training codes; 99219A carries a letter suffix as written in gnr.
     */
    @Rule(
            name = "DMP DM2 Schulungsziffer {gnr} ohne gesicherte E11*",
            action = ActionType.UEBERPRUEFEN,
            gnr = "99194|99195|99196|99197|99198|99199|99200|99204|99205|99215|99216|99217|99218|"
                    + "99219A|99220|99221|99222")
    @RuleRequirement(Quartale.AQ)
    public static boolean isDm2TrainingWithoutE11(
            RuleContext ctx, Patient patient, String gnr) {
        // Same E11/G test as the DM2 service check, limited to the billing quarter.
        return patient.hasLeistung(gnr, ctx.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("E11", "G", ctx.billingQuartal);
    }

    /**
     * Potential rule for DM2 enrolment.
     */
    @Rule(
            name = "DMP DM2 möglich",
            action = ActionType.POTENTIAL,
            gnr = "99191/99192")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean isDm2Possible(RuleContext ctx, Patient patient) {
        // Accepts E11 or E14 under qualifier G, a wider set than the E11-only service checks. Any
        // 99191 or 99192 within the last three quarters means the patient is not reported.
        // Example: E14 under G, a 0300|0400|13 service now and no DM2 documentation since
        // quartalMinus3 gives true.
        return patient.hasLeistungBeginntMit("0300|0400|13", ctx.billingQuartal)
                && !patient.hasLeistung(
                        "99191|99192",
                        Arrays.asList(
                                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2))
                && patient.hasDiagnoseBeginntMit("E11|E14", "G", ctx.billingQuartal);
    }

    /**
     * Removal rule for repeated DM2 first documentation.
     */
    @Rule(
            name = "DMP DM2 Erstdokumentation (99191) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "99191")
    @RuleRequirement(Quartale.AQ)
    public static boolean isDm2FirstDocDuplicate(RuleContext ctx, Patient patient) {
        // Two or more 99191 in the billing quarter give true.
        return patient.getLeistungCount("99191", ctx.billingQuartal) > 1;
    }

    /**
     * Removal rule for repeated DM2 follow-up documentation.
     */
    @Rule(
            name = "DMP DM2 Folgedokumentation (99192) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "99192")
    @RuleRequirement(Quartale.AQ)
    public static boolean isDm2FollowUpDocDuplicate(RuleContext ctx, Patient patient) {
        // Two or more 99192 in the billing quarter give true; one gives false.
        return patient.getLeistungCount("99192", ctx.billingQuartal) > 1;
    }

    /**
     * Reads the same mikroalbuminLanrs set as the DM1 rule and depends on loadLanrSets in the same
     * way.
     */
    @Rule(
            name = "DMP DM2 Mikroalbumin (32135) sollte ein Mal im Krankheitsfall überprüft werden",
            action = ActionType.UEBERPRUEFEN,
            gnr = "32135")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    @SkipRuleInSingleMode
    public static boolean isDm2MicroalbuminDue(
            RuleContext ctx, Patient patient) {
        // Guard before the LANR lookup, as in the DM1 variant.
        if (!patient.hasLeistungBeginntMit("0300|0400|13", ctx.billingQuartal)) {
            return false;
        }

        // Same three-part test as isDm1MicroalbuminDue, with 99191|99192 as the documentation
        // codes. A patient with both DM1 and DM2 documentation can match both rules in one run.
        return mikroalbuminLanrs.contains(
                patient.getLeistungBeginntMit(
                                "0300|0400|13", 1L, ctx.billingQuartal)
                        .getLanr())
                && patient.hasLeistung(
                        "99191|99192",
                        Arrays.asList(
                                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2))
                && !patient.hasLeistung(
                        "32135",
                        Arrays.asList(
                                ctx.billingQuartal,
                                ctx.quartalMinus1,
                                ctx.quartalMinus2,
                                ctx.quartalMinus3));
    }

    /* DM1 / DM2 */
    @Rule(
            name = "DMP DM1/DM2 Leistungsziffern DMP DM1/DM2 nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "97000/97001/97002/99191/99192")
    @RuleRequirement(Quartale.AQ)
    public static boolean isDmpDocCodesConflict(
            RuleContext ctx, Patient patient) {
        // Any DM1 code (97000, 97001, 97002) together with any DM2 documentation code (99191,
        // 99192) in the same billing quarter gives true. Codes in different quarters do not
        // conflict here.
        return (patient.hasLeistung(
                        "97000|97001|97002",
                        ctx.billingQuartal))
                && patient.hasLeistung(
                        "99191|99192", ctx.billingQuartal);
    }

    /* KHK */
    @Rule(
            name = "DMP KHK säumige Patienten, sind im DMP KHK eingeschrieben, wurden in den "
                    + "letzten 2 Quartalen nicht dokumentiert, Ausschreibung möglich",
            action = ActionType.UEBERPRUEFEN,
            gnr = "95500/95501")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isKhkOverdue(RuleContext ctx, Patient patient) {
        // Same overdue pattern as DM2, with 95500|95501. Example: 95500 in quartalMinus2 and
        // nothing in the billing quarter or quartalMinus1 gives true; a 95501 in quartalMinus1
        // gives false.
        return patient.hasLeistungBeginntMit("0300|0400|13", ctx.billingQuartal)
                && !patient.hasLeistung(
                        "95500|95501",
                        Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))
                && patient.hasLeistung(
                        "95500|95501",
                        Arrays.asList(ctx.quartalMinus2, ctx.quartalMinus3));
    }

    /**
     * Reports 95501 when both KHK documentation codes meet in one quarter.
     */
    @Rule(
            name = "DMP KHK Dokumentationsziffern im Behandlungsfall nicht nebeneinander "
                    + "abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "95501")
    @RuleRequirement(Quartale.AQ)
    public static boolean isKhkDocCodesConflict(RuleContext ctx, Patient patient) {
        // Both codes must be in the billing quarter.
        return patient.hasLeistung("95500", ctx.billingQuartal)
                && patient.hasLeistung("95501", ctx.billingQuartal);
    }

    /**
     * Covers the documentation codes and also 95502 and 95503. A risk assessment or stratification
     * without an I25 G diagnosis in the billing quarter is therefore flagged as well.
     */
    @Rule(
            name = "DMP KHK Leistungsziffer {gnr} ohne gesicherte I25*",
            action = ActionType.UEBERPRUEFEN,
            gnr = "95500|95501|95502|95503")
    @RuleRequirement(Quartale.AQ)
    public static boolean isKhkServiceWithoutI25(
            RuleContext ctx, Patient patient, String gnr) {
        // True when the gnr is billed now and no I25 under G is present in the billing quarter.
        return patient.hasLeistung(gnr, ctx.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("I25", "G", ctx.billingQuartal);
    }

    /**
     * Most training codes appear with both E and K suffixes; 99204K and 99205K appear only with K.
     */
    @Rule(
            name = "DMP KHK Schulungsziffer {gnr} ohne gesicherte I25*",
            action = ActionType.UEBERPRUEFEN,
            gnr =
                    "95517E|95517K|99194E|99194K|99195E|99195K|99196E|99196K|99197E|99197K|"
                            + "99198E|99198K|99199E|99199K|99204K|99205K")
    @RuleRequirement(Quartale.AQ)
    public static boolean isKhkTrainingWithoutI25(
            RuleContext ctx, Patient patient, String gnr) {
        // Same I25/G test, applied to whichever gnr is passed in.
        return patient.hasLeistung(gnr, ctx.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("I25", "G", ctx.billingQuartal);
    }

    /**
     * Potential rule for KHK enrolment.
     */
    @Rule(
            name = "DMP KHK möglich",
            action = ActionType.POTENTIAL,
            gnr = "95500/95501")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean isKhkPossible(RuleContext ctx, Patient patient) {
        // Needs a 0300|0400|13 service and an I25 G diagnosis in the billing quarter, and no 95500
        // or 95501 in the last three quarters.
        return patient.hasLeistungBeginntMit("0300|0400|13", ctx.billingQuartal)
                && !patient.hasLeistung(
                        "95500|95501",
                        Arrays.asList(
                                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2))
                && patient.hasDiagnoseBeginntMit("I25", "G", ctx.billingQuartal);
    }

    /**
     * Removal rule for repeated KHK first documentation.
     */
    @Rule(
            name = "DMP KHK Erstdokumentation (95500) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "95500")
    @RuleRequirement(Quartale.AQ)
    public static boolean isKhkFirstDocDuplicate(RuleContext ctx, Patient patient) {
        // Two or more 95500 in the billing quarter give true.
        return patient.getLeistungCount("95500", ctx.billingQuartal) > 1;
    }

    /**
     * Removal rule for repeated KHK follow-up documentation.
     */
    @Rule(
            name = "DMP KHK Folgedokumentation (95501) nur ein Mal im Behandlungsfall "
                    + "abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "95501")
    @RuleRequirement(Quartale.AQ)
    public static boolean isKhkFollowUpDocDuplicate(RuleContext ctx, Patient patient) {
        // Two or more 95501 in the billing quarter give true.
        return patient.getLeistungCount("95501", ctx.billingQuartal) > 1;
    }

    /**
     * Yearly limit check for 95502.
     */
    @Rule(
            name = "DMP KHK differenzierte Therapieplanung auf Basis einer individuellen "
                    + "Risiko-Abschätzung (95502) nur ein Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "95502")
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean isKhkRiskAssessmentDuplicate(
            RuleContext ctx, Patient patient) {
        // Requires a 95502 in the billing quarter, then more than one 95502 in the quarters
        // returned by Quartal.getBisJahresanfang(billingQuartal). Example: a count of 2 there
        // gives true and a count of 1 gives false. With no 95502 in the billing quarter, the
        // result is false whatever the count.
        return patient.hasLeistung("95502", ctx.billingQuartal)
                && patient.getLeistungCount(
                                "95502",
                                Quartal.getBisJahresanfang(ctx.billingQuartal))
                        > 1;
    }

    /**
     * Yearly limit check for 95503, built like the 95502 one.
     */
    @Rule(
            name = "DMP KHK erweiterte Diagnostik und Risiko-Stratifizierung (95503) nur ein "
                    + "Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "95503")
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean isKhkStratificationDuplicate(
            RuleContext ctx, Patient patient) {
        // The billing-quarter check comes first, so only a quarter that holds a 95503 can fire
        // this rule; the count must then exceed 1.
        return patient.hasLeistung("95503", ctx.billingQuartal)
                && patient.getLeistungCount(
                                "95503", Quartal.getBisJahresanfang(ctx.billingQuartal))
                        > 1;
    }

    /**
     * Reads riskAssessmentLanrs, so it depends on loadLanrSets having succeeded for this context.
     */
    @Rule(
            name = "DMP KHK differenzierte Therapieplanung auf Basis einer individuellen "
                    + "Risiko-Abschätzung (95502) möglich",
            action = ActionType.POTENTIAL,
            gnr = "95502")
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    @SkipRuleInSingleMode
    public static boolean isKhkRiskAssessmentPossible(
            RuleContext ctx, Patient patient) {
        // Guard so the LANR lookup below runs only when a 0300|0400|13 service exists in the
        // billing quarter.
        if (!patient.hasLeistungBeginntMit("0300|0400|13", ctx.billingQuartal)) {
            return false;
        }

        // The LANR of the patient's 0300|0400|13 service must be in riskAssessmentLanrs, meaning
        // it billed 95502 for some patient within three quarters. The patient also needs 95500 or
        // 95501 in the billing quarter and no 95502 of their own in the getBisJahresanfang range.
        return riskAssessmentLanrs.contains(
                        patient.getLeistungBeginntMit(
                                        "0300|0400|13", 1L, ctx.billingQuartal)
                                .getLanr())
                && patient.hasLeistung(
                        "95500|95501", ctx.billingQuartal)
                && !patient.hasLeistung(
                        "95502",
                        Quartal.getBisJahresanfang(ctx.billingQuartal));
    }

    /**
     * Reads stratificationLanrs and depends on loadLanrSets in the same way.
     */
    @Rule(
            name = "DMP KHK erweiterte Diagnostik und Risiko-Stratifizierung (95503) möglich",
            action = ActionType.POTENTIAL,
            gnr = "95503")
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    @SkipRuleInSingleMode
    public static boolean isKhkStratificationPossible(
            RuleContext ctx, Patient patient) {
        // Same guard as in isKhkRiskAssessmentPossible.
        if (!patient.hasLeistungBeginntMit("0300|0400|13", ctx.billingQuartal)) {
            return false;
        }

        // Same three-part test as isKhkRiskAssessmentPossible, using stratificationLanrs and
        // 95503.
        return stratificationLanrs.contains(
                        patient.getLeistungBeginntMit(
                                        "0300|0400|13", 1L, ctx.billingQuartal)
                                .getLanr())
                && patient.hasLeistung(
                        "95500|95501", ctx.billingQuartal)
                && !patient.hasLeistung(
                        "95503", Quartal.getBisJahresanfang(ctx.billingQuartal));
    }

    /* Asthma */
    @Rule(
            name = "DMP Asthma bronchiale Dokumentationsziffer (99425/99426) ohne "
                    + "Betreuungspauschale für koordinierenden Ärzte nach § 3 (99429A)",
            action = ActionType.NACHTRAGEN,
            gnr = "99429A")
    @RuleRequirement(Quartale.AQ)
    public static boolean isAsthmaDocWithoutCarePayment(
            RuleContext ctx, Patient patient) {
        // One half of a pair with isAsthmaCarePaymentWithoutDoc. This side reports a documentation
        // code lacking 99429A; both sides look only at the billing quarter.
        return patient.hasLeistung("99425|99426", ctx.billingQuartal)
                && !patient.hasLeistung("99429A", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP Asthma bronchiale Betreuungspauschale für koordinierenden Ärzte nach § 3 "
                    + "(99429A) ohne Dokumentationsziffer (99425/99426)",
            action = ActionType.NACHTRAGEN,
            gnr = "99425/99426")
    @RuleRequirement(Quartale.AQ)
    public static boolean isAsthmaCarePaymentWithoutDoc(
            RuleContext ctx, Patient patient) {
        // Inverse of isAsthmaDocWithoutCarePayment. For one patient in one quarter, at most one of
        // the two can be true, since each needs the other's code to be absent.
        return patient.hasLeistung("99429A", ctx.billingQuartal)
                && !patient.hasLeistung(
                        "99425|99426", ctx.billingQuartal);
    }

    /**
     * Reports 99426 when both asthma documentation codes meet in one quarter.
     */
    @Rule(
            name = "DMP Asthma bronchiale Dokumentationsziffern im Behandlungsfall nicht "
                    + "nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "99426")
    @RuleRequirement(Quartale.AQ)
    public static boolean isAsthmaDocCodesConflict(
            RuleContext ctx, Patient patient) {
        // Both codes must be in the billing quarter.
        return patient.hasLeistung("99425", ctx.billingQuartal)
                && patient.hasLeistung("99426", ctx.billingQuartal);
    }

    /**
     * Includes both flat rates, 99429A and 99430A, alongside the documentation codes.
     */
    @Rule(
            name = "DMP Asthma bronchiale Leistungsziffer {gnr} ohne gesicherte J45*",
            action = ActionType.UEBERPRUEFEN,
            gnr = "99425|99426|99430A|99429A")
    @RuleRequirement(Quartale.AQ)
    public static boolean isAsthmaServiceWithoutJ45(
            RuleContext ctx, Patient patient, String gnr) {
        // Each listed code needs a J45 diagnosis under G in the billing quarter, or the result is
        // true.
        return patient.hasLeistung(gnr, ctx.billingQuartal)
                && !patient.hasDiagnoseBeginntMit(
                        "J45", "G", ctx.billingQuartal);
    }

    /**
     * Asthma training codes checked against the same J45/G diagnosis.
     */
    @Rule(
            name = "DMP Asthma bronchiale Schulungsziffer {gnr} ohne gesicherte J45*",
            action = ActionType.UEBERPRUEFEN,
            gnr = "99431|99432|99433|99434")
    @RuleRequirement(Quartale.AQ)
    public static boolean isAsthmaTrainingWithoutJ45(
            RuleContext ctx, Patient patient, String gnr) {
        // Same J45/G test as the service check, limited to the billing quarter.
        return patient.hasLeistung(gnr, ctx.billingQuartal)
                && !patient.hasDiagnoseBeginntMit(
                        "J45", "G", ctx.billingQuartal);
    }

    /**
     * Only the asthma documentation codes count here; COPD codes 99427 and 99428 neither start nor
     * end the overdue state.
     */
    @Rule(
            name = "DMP Asthma bronchiale säumige Patienten, sind im DMP Asthma bronchiale"
                    + " eingeschrieben, wurden in den letzten 2 Quartalen nicht dokumentiert, Ausschreibung möglich",
            action = ActionType.UEBERPRUEFEN,
            gnr = "99425/99426")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isAsthmaOverdue(RuleContext ctx, Patient patient) {
        // Example: 99426 in quartalMinus3, nothing in the billing quarter or quartalMinus1, and a
        // 0300|0400|13 service now gives true.
        return patient.hasLeistungBeginntMit("0300|0400|13", ctx.billingQuartal)
                && !patient.hasLeistung(
                        "99425|99426",
                        Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))
                && patient.hasLeistung(
                        "99425|99426",
                        Arrays.asList(ctx.quartalMinus2, ctx.quartalMinus3));
    }

    /**
     * Potential rule for asthma enrolment.
     */
    @Rule(
            name = "DMP Asthma bronchiale möglich",
            action = ActionType.POTENTIAL,
            gnr = "99425/99426")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean isAsthmaPossible(RuleContext ctx, Patient patient) {
        // Excludes patients with any of 99425, 99426, 99427 or 99428 in the last three quarters. A
        // patient already documented in the COPD programme is therefore not reported here.
        return patient.hasLeistungBeginntMit("0300|0400|13", ctx.billingQuartal)
                && patient.hasDiagnoseBeginntMit("J45", "G", ctx.billingQuartal)
                && !patient.hasLeistung(
                        "99425|99426|99427|99428",
                        Arrays.asList(
                                ctx.billingQuartal,
                                ctx.quartalMinus1,
                                ctx.quartalMinus2));
    }

    /**
     * Removal rule for repeated asthma first documentation.
     */
    @Rule(
            name = "DMP Asthma bronchiale Erstdokumentation (99425) nur ein Mal im Behandlungsfall "
                    + "abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "99425")
    @RuleRequirement(Quartale.AQ)
    public static boolean isAsthmaFirstDocDuplicate(RuleContext ctx, Patient patient) {
        // Two or more 99425 in the billing quarter give true.
        return patient.getLeistungCount("99425", ctx.billingQuartal) > 1;
    }

    /**
     * Removal rule for repeated asthma follow-up documentation.
     */
    @Rule(
            name = "DMP Asthma bronchiale Folgedokumentation (99426) nur ein Mal im "
                    + "Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "99426")
    @RuleRequirement(Quartale.AQ)
    public static boolean isAsthmaFollowUpDocDuplicate(RuleContext ctx, Patient patient) {
        // Two or more 99426 in the billing quarter give true.
        return patient.getLeistungCount("99426", ctx.billingQuartal) > 1;
    }

    /**
     * Removal rule for a repeated 99429A flat rate in one quarter.
     */
    @Rule(
            name = "DMP Asthma bronchiale Betreuungspauschale für koordinierende Ärzte nach § 3 "
                    + "(99429A) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "99429A")
    @RuleRequirement(Quartale.AQ)
    public static boolean isAsthmaCarePaymentDuplicate(
            RuleContext ctx, Patient patient) {
        // A count of 2 or more for 99429A in the billing quarter gives true.
        return patient.getLeistungCount("99429A", ctx.billingQuartal) > 1;
    }

    /**
     * Allows two 99430A in the year range; a third fires the rule.
     */
    @Rule(
            name = "DMP Asthma bronchiale Pauschale für pneumologisch qualifizierte Ärzte nach § 4 "
                    + "(99430A) nur zwei Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "99430A")
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean isAsthmaPneumoYearlyExceeded(
            RuleContext ctx, Patient patient) {
        // Fires only while the billing quarter holds a 99430A. Example: a count of 3 gives true
        // and a count of 2 gives false.
        return patient.hasLeistung("99430A", ctx.billingQuartal)
                && patient.getLeistungCount(
                                "99430A",
                                Quartal.getBisJahresanfang(ctx.billingQuartal))
                        > 2;
    }

    /**
     * Reports 99429A, not 99430A, when both flat rates are in the billing quarter.
     */
    @Rule(
            name = "DMP Asthma bronchiale Pauschale für pneumologisch qualifizierte Ärzte nach § 4 "
                    + "(99430A) nicht neben der Betreuungspauschale für koordinierende Ärzte nach § 3 "
                    + "(99429A) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "99429A")
    @RuleRequirement(Quartale.AQ)
    public static boolean isAsthmaPneumoConflictsWithCare(
            RuleContext ctx, Patient patient) {
        // Both flat rates must appear in the billing quarter.
        return patient.hasLeistung("99430A", ctx.billingQuartal)
                && patient.hasLeistung("99429A", ctx.billingQuartal);
    }

    /**
     * Suggests another 99430A for patients who already had one recently.
     */
    @Rule(
            name = "DMP Asthma bronchiale Pauschale für pneumologisch qualifizierte Ärzte nach § 4 "
                    + "(99430A) möglich",
            action = ActionType.NACHTRAGEN,
            gnr = "99430A")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isAsthmaPneumoPossible(
            RuleContext ctx, Patient patient) {
        // Needs a 99430A somewhere in the last four quarters and fewer than two in the
        // getBisJahresanfang range. A year count of exactly 2 matches neither this rule (< 2) nor
        // isAsthmaPneumoYearlyExceeded (> 2). Example: 99430A in quartalMinus3 and a year count of
        // 1 gives true.
        return patient.hasLeistungBeginntMit("0300|0400|13", ctx.billingQuartal)
                && patient.hasLeistung(
                        "99430A",
                        Arrays.asList(
                                ctx.billingQuartal,
                                ctx.quartalMinus1,
                                ctx.quartalMinus2,
                                ctx.quartalMinus3))
                && patient.getLeistungCount(
                                "99430A",
                                Quartal.getBisJahresanfang(ctx.billingQuartal))
                        < 2;
    }

    /* COPD */
    @Rule(
            name = "DMP COPD Dokumentationsziffer (99427/99428) ohne Betreuungspauschale für "
                    + "koordinierenden Ärzte nach § 3 (99429C)",
            action = ActionType.NACHTRAGEN,
            gnr = "99429C")
    @RuleRequirement(Quartale.AQ)
    public static boolean isCopdDocWithoutCarePayment(RuleContext ctx, Patient patient) {
        // COPD counterpart of the asthma documentation/99429A pair; true when 99427 or 99428 is
        // present but 99429C is not.
        return patient.hasLeistung("99427|99428", ctx.billingQuartal)
                && !patient.hasLeistung("99429C", ctx.billingQuartal);
    }

    /**
     * Inverse of isCopdDocWithoutCarePayment.
     */
    @Rule(
            name = "DMP COPD Betreuungspauschale für koordinierenden Ärzte nach § 3 (99429C) "
                    + "ohne Dokumentationsziffer (99427/99428)",
            action = ActionType.NACHTRAGEN,
            gnr = "99427/99428")
    @RuleRequirement(Quartale.AQ)
    public static boolean isCopdCarePaymentWithoutDoc(RuleContext ctx, Patient patient) {
        // True for a 99429C without 99427 or 99428 in the billing quarter. It cannot be true
        // together with isCopdDocWithoutCarePayment for the same patient and quarter.
        return patient.hasLeistung("99429C", ctx.billingQuartal)
                && !patient.hasLeistung(
                        "99427|99428", ctx.billingQuartal);
    }

    /**
     * Reports 99428 when both COPD documentation codes meet in one quarter.
     */
    @Rule(
            name = "DMP COPD Dokumentationsziffern im Behandlungsfall nicht nebeneinander "
                    + "abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "99428")
    @RuleRequirement(Quartale.AQ)
    public static boolean isCopdDocCodesConflict(RuleContext ctx, Patient patient) {
        // Both codes must be in the billing quarter.
        return patient.hasLeistung("99427", ctx.billingQuartal)
                && patient.hasLeistung("99428", ctx.billingQuartal);
    }

    /**
     * Includes both COPD flat rates, 99429C and 99430C.
     */
    @Rule(
            name = "DMP COPD Leistungsziffer {gnr} ohne gesicherte J44*",
            action = ActionType.UEBERPRUEFEN,
            gnr = "99427|99428|99430C|99429C")
    @RuleRequirement(Quartale.AQ)
    public static boolean isCopdServiceWithoutJ44(
            RuleContext ctx, Patient patient, String gnr) {
        // Each listed code needs a J44 diagnosis under G in the billing quarter, or the result is
        // true.
        return patient.hasLeistung(gnr, ctx.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("J44", "G", ctx.billingQuartal);
    }

    /**
     * The two COPD training codes, checked against the same J44/G diagnosis.
     */
    @Rule(
            name = "DMP COPD Schulungsziffer {gnr} ohne gesicherte J44*",
            action = ActionType.UEBERPRUEFEN,
            gnr = "99435|99436")
    @RuleRequirement(Quartale.AQ)
    public static boolean isCopdTrainingWithoutJ44(
            RuleContext ctx, Patient patient, String gnr) {
        // Same J44/G test as the service check.
        return patient.hasLeistung(gnr, ctx.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("J44", "G", ctx.billingQuartal);
    }

    /**
     * Only 99427 and 99428 count; asthma documentation codes play no part.
     */
    @Rule(
            name = "DMP COPD säumige Patienten, sind im DMP COPD eingeschrieben, wurden in den "
                    + "letzten 2 Quartalen nicht dokumentiert, Ausschreibung möglich",
            action = ActionType.UEBERPRUEFEN,
            gnr = "99427/99428")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isCopdOverdue(RuleContext ctx, Patient patient) {
        // Example: 99427 in quartalMinus2, nothing in the billing quarter or quartalMinus1, and a
        // 0300|0400|13 service now gives true.
        return patient.hasLeistungBeginntMit("0300|0400|13", ctx.billingQuartal)
                && !patient.hasLeistung(
                        "99427|99428",
                        Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))
                && patient.hasLeistung(
                        "99427|99428",
                        Arrays.asList(ctx.quartalMinus2, ctx.quartalMinus3));
    }

    /**
     * Potential rule for COPD enrolment.
     */
    @Rule(
            name = "DMP COPD möglich",
            action = ActionType.POTENTIAL,
            gnr = "99427/99428")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean isCopdPossible(RuleContext ctx, Patient patient) {
        // Uses the same four-code exclusion as isAsthmaPossible, so recent documentation in either
        // programme blocks the result.
        return patient.hasLeistungBeginntMit("0300|0400|13", ctx.billingQuartal)
                && patient.hasDiagnoseBeginntMit("J44", "G", ctx.billingQuartal)
                && !patient.hasLeistung(
                        "99425|99426|99427|99428",
                        Arrays.asList(
                                ctx.billingQuartal,
                                ctx.quartalMinus1,
                                ctx.quartalMinus2));
    }

    /**
     * Removal rule for repeated COPD first documentation.
     */
    @Rule(
            name = "DMP COPD Erstdokumentation (99427) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "99427")
    @RuleRequirement(Quartale.AQ)
    public static boolean isCopdFirstDocDuplicate(RuleContext ctx, Patient patient) {
        // Two or more 99427 in the billing quarter give true.
        return patient.getLeistungCount("99427", ctx.billingQuartal) > 1;
    }

    /**
     * Removal rule for repeated COPD follow-up documentation.
     */
    @Rule(
            name = "DMP COPD Folgedokumentation (99428) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "99428")
    @RuleRequirement(Quartale.AQ)
    public static boolean isCopdFollowUpDocDuplicate(RuleContext ctx, Patient patient) {
        // Two or more 99428 in the billing quarter give true.
        return patient.getLeistungCount("99428", ctx.billingQuartal) > 1;
    }

    /**
     * Removal rule for a repeated 99429C flat rate in one quarter.
     */
    @Rule(
            name = "DMP COPD Betreuungspauschale für koordinierende Ärzte nach § 3 (99429C) nur ein "
                    + "Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "99429C")
    @RuleRequirement(Quartale.AQ)
    public static boolean isCopdCarePaymentDuplicate(RuleContext ctx, Patient patient) {
        // A count of 2 or more for 99429C in the billing quarter gives true.
        return patient.getLeistungCount("99429C", ctx.billingQuartal) > 1;
    }

    /**
     * COPD counterpart of the asthma yearly limit, for 99430C.
     */
    @Rule(
            name = "DMP COPD Pauschale für pneumologisch qualifizierte Ärzte nach § 4 (99430C) nur "
                    + "zwei Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "99430C")
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean isCopdPneumoYearlyExceeded(RuleContext ctx, Patient patient) {
        // Needs a 99430C in the billing quarter and more than two in the getBisJahresanfang range.
        // Example: a count of 3 gives true.
        return patient.hasLeistung(
                        "99430C",
                        ctx.billingQuartal)
                && patient.getLeistungCount(
                                "99430C",
                                Quartal.getBisJahresanfang(ctx.billingQuartal))
                        > 2;
    }

    /**
     * Reports 99429C when both COPD flat rates are in the billing quarter.
     */
    @Rule(
            name = "DMP COPD Pauschale für pneumologisch qualifizierte Ärzte nach § 4 (99430C) nicht "
                    + "neben der Betreuungspauschale für koordinierende Ärzte nach § 3 (99429C) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "99429C")
    @RuleRequirement(Quartale.AQ)
    public static boolean isCopdPneumoConflictsWithCare(RuleContext ctx, Patient patient) {
        // Both flat rates must appear in the billing quarter.
        return patient.hasLeistung("99430C", ctx.billingQuartal)
                && patient.hasLeistung("99429C", ctx.billingQuartal);
    }

    /**
     * Suggests another 99430C for patients who had one within four quarters.
     */
    @Rule(
            name = "DMP COPD Pauschale für pneumologisch qualifizierte Ärzte nach § 4 (99430C) möglich",
            action = ActionType.NACHTRAGEN,
            gnr = "99430C")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isCopdPneumoPossible(RuleContext ctx, Patient patient) {
        // Unlike isAsthmaPneumoPossible, the upper limit counts 99430C over the same four quarters
        // as the presence check, not over the getBisJahresanfang range. Example: 99430C only in
        // quartalMinus1 gives a count of 1 and true; one in quartalMinus1 and one in quartalMinus3
        // give a count of 2 and false.
        return patient.hasLeistungBeginntMit("0300|0400|13", ctx.billingQuartal)
                && patient.hasLeistung(
                        "99430C",
                        Arrays.asList(
                                ctx.billingQuartal,
                                ctx.quartalMinus1,
                                ctx.quartalMinus2,
                                ctx.quartalMinus3))
                && patient.getLeistungCount(
                                "99430C",
                                Arrays.asList(
                                        ctx.billingQuartal,
                                        ctx.quartalMinus1,
                                        ctx.quartalMinus2,
                                        ctx.quartalMinus3))
                        < 2;
    }

    /* Asthma / COPD */
    @Rule(
            name = "DMP Asthma bronchiale/COPD Leistungsziffern DMP Asthma bronchiale/COPD nicht "
                    + "nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "99425/99426/99429A/99430A/99427/99428/99429C/99430C")
    @RuleRequirement(Quartale.AQ)
    public static boolean isAsthmaCopdCodesConflict(RuleContext ctx, Patient patient) {
        // Any asthma code (99425, 99426, 99429A, 99430A) together with any COPD code (99427,
        // 99428, 99429C, 99430C) in the same billing quarter gives true.
        return patient.hasLeistung(
                        "99425|99426|99429A|99430A",
                        ctx.billingQuartal)
                && patient.hasLeistung(
                        "99427|99428|99429C|99430C",
                        ctx.billingQuartal);
    }

    /* Breast cancer */
    @Rule(
            name = "DMP Brustkrebs säumige Patienten, sind im DMP Brustkrebs eingeschrieben, wurden "
                    + "in den letzten 2 Quartalen nicht dokumentiert, Ausschreibung möglich",
            action = ActionType.UEBERPRUEFEN,
            gnr = "99210/99211")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isBreastCancerOverdue(RuleContext ctx, Patient patient) {
        // Uses a 0821 service as the billing-quarter condition, where the other programmes use
        // 0300|0400|13. Example: 99210 in quartalMinus3, nothing since, and a 0821 service now
        // gives true.
        return patient.hasLeistungBeginntMit("0821", ctx.billingQuartal)
                && !patient.hasLeistung(
                        "99210|99211",
                        Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))
                && patient.hasLeistung(
                        "99210|99211",
                        Arrays.asList(ctx.quartalMinus2, ctx.quartalMinus3));
    }

    /**
     * Flags documentation without the 99212 counselling code for checking rather than adding.
     */
    @Rule(
            name = "DMP Brustkrebs Dokumentationsziffer (99210/99211) ohne 15 Minuten "
                    + "Beratungspauschale für ausführliche, symptomorientierte Beratung (99212)",
            action = ActionType.UEBERPRUEFEN,
            gnr = "99212")
    @RuleRequirement(Quartale.AQ)
    public static boolean isBreastCancerDocWithoutCounseling(
            RuleContext ctx, Patient patient) {
        // True when 99210 or 99211 is billed in the billing quarter without a 99212 there.
        return patient.hasLeistung("99210|99211", ctx.billingQuartal)
                && !patient.hasLeistung("99212", ctx.billingQuartal);
    }

    /**
     * Inverse of isBreastCancerDocWithoutCounseling, reported with the NACHTRAGEN action.
     */
    @Rule(
            name = "DMP Brustkrebs Beratungspauschale für ausführliche, symptomorientierte Beratung "
                    + "(99212) ohne Dokumentationsziffer (99210/99211)",
            action = ActionType.NACHTRAGEN,
            gnr = "99210/99211")
    @RuleRequirement(Quartale.AQ)
    public static boolean isBreastCancerCounselingWithoutDoc(
            RuleContext ctx, Patient patient) {
        // Cannot be true together with isBreastCancerDocWithoutCounseling for the same patient and
        // quarter.
        return patient.hasLeistung("99212", ctx.billingQuartal)
                && !patient.hasLeistung(
                        "99210|99211", ctx.billingQuartal);
    }

    /**
     * Reports 99211 when both breast cancer documentation codes meet in one quarter.
     */
    @Rule(
            name = "DMP Brustkrebs Dokumentationsziffern im Behandlungsfall nicht nebeneinander "
                    + "abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "99211")
    @RuleRequirement(Quartale.AQ)
    public static boolean isBreastCancerDocCodesConflict(
            RuleContext ctx, Patient patient) {
        // Both codes must be in the billing quarter.
        return patient.hasLeistung("99210", ctx.billingQuartal)
                && patient.hasLeistung("99211", ctx.billingQuartal);
    }

    /**
     * Covers 99209 to 99214 as listed, which includes the counselling and consultation codes.
     */
    @Rule(
            name = "DMP Brustkrebs Leistungsziffer {gnr} ohne gesicherte oder Zustand nach "
                    + "C50* oder D05*",
            action = ActionType.UEBERPRUEFEN,
            gnr = "99209|99210|99211|99212|99213|99214")
    @RuleRequirement(Quartale.AQ)
    public static boolean isBreastCancerServiceWithoutC50(
            RuleContext ctx, Patient patient, String gnr) {
        // Both qualifiers are tried, G and then Z. The result is true only when neither C50 nor
        // D05 appears under either qualifier in the billing quarter. Example: a D05 under Z is
        // enough to give false.
        return patient.hasLeistung(gnr, ctx.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("C50|D05", "G", ctx.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("C50|D05", "Z", ctx.billingQuartal);
    }

    /**
     * Potential rule for breast cancer enrolment.
     */
    @Rule(
            name = "DMP Brustkrebs möglich",
            action = ActionType.POTENTIAL,
            gnr = "99210/99211")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean isBreastCancerPossible(RuleContext ctx, Patient patient) {
        // The diagnosis may be C50 or D05 under G or Z; the parentheses group the two qualifier
        // checks before the && chain. Any 99210 or 99211 in the last three quarters blocks the
        // result.
        return patient.hasLeistungBeginntMit("0821", ctx.billingQuartal)
                && (patient.hasDiagnoseBeginntMit("C50|D05", "G", ctx.billingQuartal)
                        || patient.hasDiagnoseBeginntMit("C50|D05", "Z", ctx.billingQuartal))
                && !patient.hasLeistung(
                        "99210|99211",
                        Arrays.asList(
                                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2));
    }

    /**
     * Removal rule for repeated breast cancer first documentation.
     */
    @Rule(
            name = "DMP Brustkrebs Erstdokumentationsziffer (99210) nur ein Mal im Behandlungsfall "
                    + "abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "99210")
    @RuleRequirement(Quartale.AQ)
    public static boolean isBreastCancerFirstDocDuplicate(RuleContext ctx, Patient patient) {
        // Two or more 99210 in the billing quarter give true.
        return patient.getLeistungCount("99210", ctx.billingQuartal) > 1;
    }

    /**
     * Removal rule for repeated breast cancer follow-up documentation.
     */
    @Rule(
            name = "DMP Brustkrebs Folgedokumentationsziffer (99211) nur ein Mal im Behandlungsfall "
                    + "abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "99211")
    @RuleRequirement(Quartale.AQ)
    public static boolean isBreastCancerFollowUpDocDuplicate(RuleContext ctx, Patient patient) {
        // Two or more 99211 in the billing quarter give true.
        return patient.getLeistungCount("99211", ctx.billingQuartal) > 1;
    }

    /**
     * Counts 99213 over four quarters rather than the getBisJahresanfang range used by the yearly
     * rules.
     */
    @Rule(
            name = "DMP Brustkrebs Gespräch der weiterführenden Therapieplanung vor der "
                    + "stationären Behandlung (99213) nur ein Mal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "99213")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isBreastCancerConsultationDuplicate(
            RuleContext ctx, Patient patient) {
        // Fires only when the billing quarter holds a 99213 and the four-quarter count exceeds 1.
        // Example: 99213 in quartalMinus2 and again now gives a count of 2 and true; an earlier
        // 99213 outside the four quarters is not counted.
        return patient.hasLeistung("99213", ctx.billingQuartal)
                && patient.getLeistungCount(
                                "99213",
                                Arrays.asList(
                                        ctx.billingQuartal,
                                        ctx.quartalMinus1,
                                        ctx.quartalMinus2,
                                        ctx.quartalMinus3))
                        > 1;
    }
}
