/*
 * Static predicates that check one patient's billed services in the billing quarter, and for some
 * rules up to three earlier quarters, and report DMP billing findings for five program families
 * (DM2, DM1, KHK, COPD, Asthma) plus a few cross-family conflicts. Each family uses largely the
 * same set of checks: documentation missing, pairwise exclusions, repeated codes, missing
 * diagnosis, secondary program without a primary one, and potential enrolment; DM2 and DM1 add
 * lab-exemption and microalbumin checks. Each predicate returns true when its finding applies,
 * while its @Rule annotation carries the message, the action and the codes it targets, and
 * @RuleRequirement lists the quarters the method reads. loadHessenLanrs fills the static set
 * microalbuminLanrs from all patients, and the two microalbumin checks read that set, so it has to
 * run before them in each pass.
 */
package com.bellano.kvdt.optimizer.rules.dmp2;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.SkipRuleInSingleMode;
import com.bellano.kvdt.optimizer.misc.LeistungPredicates;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * All members are static and take the RuleContext, and the per-patient rules also take a Patient.
 * Each rule whose annotation gnr is a '|'-separated list also takes a String gnr argument and
 * tests that value. The NACHTRAGEN and POTENTIAL rules, and onlyOnePrimaryDmpPerCase, list their
 * codes with '/' instead and take no gnr argument.
 */
@Rules(RuleCategory.DMP)
public class DmpRules {

    /**
     * Static state shared across patients and calls: the LANRs that billed 32135 for any patient
     * in the billing quarter. loadHessenLanrs replaces the whole set on each successful run. When
     * that method returns early the field keeps its previous value, which is null before the first
     * load.
     */
    private static Set<String> microalbuminLanrs;

    // Collects the LANRs of all doctors who billed 32135 in the billing quarter
    @RulePrerequisite
    public static boolean loadHessenLanrs(RuleContext ctx) {
        // Outside Hessen the method returns before touching microalbuminLanrs, so the set is only
        // built for that KV.
        if (!ctx.isKv("Hessen")) {
            return false;
        }

        // Flattens every patient's billing-quarter services into one stream and keeps those whose
        // GNR equals 32135 exactly, with no prefix test. It then collects their LANRs into a set,
        // so a LANR that billed 32135 ten times appears once. With no such service the set is
        // empty, and both microalbumin checks then return false.
        microalbuminLanrs = ctx.kvdtData.getPatients().stream()
                .flatMap(p -> p.getLeistungen(ctx.billingQuartal).stream())
                .filter(l -> l.getGnr().equals("32135"))
                .map(ScheinLeistung::getLanr)
                .collect(Collectors.toSet());

        // True is returned only after the set has been rebuilt for the current billing quarter.
        return true;
    }

    /**
     * The patient must pass isHzvPatientInBillingQuartal and fail isHzvPatient. If the first check
     * is false, or if both checks are true, the result is false.
     */
    @RulePrerequisite
    public static boolean isPatientEligible(RuleContext ctx, Patient p) {
        return ctx.isHzvPatientInBillingQuartal(p) && !ctx.isHzvPatient(p);
    }

    // ==========================================================================
    // ================   D M P    -   D M 2   ==================================
    // ==========================================================================

    @Rule(
            name = "DMP DM2 sollte der Patient dokumentiert worden sein, ist die Leistungsziffer (92132, 92133, 92134) abrechenbar",
            action = ActionType.NACHTRAGEN,
            gnr = "92132/92133/92134"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean dm2DocumentationMissing(RuleContext ctx, Patient p) {
        // True needs all three: a service beginning with 0300 in the billing quarter, none of
        // 92131–92134 in that quarter, and at least one of them in quartalMinus1 or quartalMinus2.
        // Example: 92132 one quarter back, nothing from the group now, and a 0300-prefixed code
        // now gives true. If the group code lies three quarters back, the two-quarter look-back
        // misses it and the result is false.
        return p.hasLeistungBeginntMit("0300", ctx.billingQuartal) &&
               !p.hasLeistung("92131|92132|92133|92134", ctx.billingQuartal) &&
                p.hasLeistung("92131|92132|92133|92134", Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2));
    }

    /**
     * This rule and the five after it cover each of the six pairs drawn from 92131–92134. Each
     * returns true only when both codes of its pair are billed in the billing quarter, and the
     * annotation names the higher code of the pair as the one to remove.
     */
    @Rule(
            name = "DMP DM2 Erstdokumentation (92131) und Folgedokumentation (92132) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92132"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm2ErstAndFolgeConflict(RuleContext ctx, Patient p) {
        // Both codes must fall in the billing quarter. 92131 in an earlier quarter together with
        // 92132 now does not trigger.
        return p.hasLeistung("92131", ctx.billingQuartal) && p.hasLeistung("92132", ctx.billingQuartal);
    }

    /**
     * 92133 is the code flagged here, so 92131 is left in place when the pair occurs.
     */
    @Rule(
            name = "DMP DM2 Erstdokumentation (92131) und Beratungspauschale bei Mehrfacheinschreibung (92133) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92133"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm2ErstAndBeratungConflict(RuleContext ctx, Patient p) {
        return p.hasLeistung("92131", ctx.billingQuartal) && p.hasLeistung("92133", ctx.billingQuartal);
    }

    /**
     * The higher code, 92134, is the one targeted, as in the other pair rules.
     */
    @Rule(
            name = "DMP DM2 Erstdokumentation (92131) und Erstellung Folgedokumentation bei Mehrfacheinschreibung (92134) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92134"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm2ErstAndMehrfachFolgeConflict(RuleContext ctx, Patient p) {
        return p.hasLeistung("92131", ctx.billingQuartal) && p.hasLeistung("92134", ctx.billingQuartal);
    }

    /**
     * Both codes come from the same quarter; the order of the two hasLeistung calls does not
     * change the result.
     */
    @Rule(
            name = "DMP DM2 Folgedokumentation (92132) und Beratungspauschale bei Mehrfacheinschreibung (92133) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92133"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm2FolgeAndBeratungConflict(RuleContext ctx, Patient p) {
        return p.hasLeistung("92132", ctx.billingQuartal) && p.hasLeistung("92133", ctx.billingQuartal);
    }

    /**
     * 92134 is flagged again here, so three pair rules can target it for a single patient.
     */
    @Rule(
            name = "DMP DM2 Folgedokumentation (92132) und Erstellung Folgedokumentation bei Mehrfacheinschreibung (92134) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92134"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm2FolgeAndMehrfachFolgeConflict(RuleContext ctx, Patient p) {
        return p.hasLeistung("92132", ctx.billingQuartal) && p.hasLeistung("92134", ctx.billingQuartal);
    }

    /**
     * This is the last pair of the six and targets 92134, so the billed 92133 is kept.
     */
    @Rule(
            name = "DMP DM2 Beratungspauschale bei Mehrfacheinschreibung (92133) und Erstellung Folgedokumentation bei Mehrfacheinschreibung (92134) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92134"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm2BeratungAndMehrfachFolgeConflict(RuleContext ctx, Patient p) {
        return p.hasLeistung("92133", ctx.billingQuartal) && p.hasLeistung("92134", ctx.billingQuartal);
    }

    /**
     * This rule and the three after it count occurrences of one code in the billing quarter only.
     */
    @Rule(
            name = "DMP DM2 Erstdokumentation (92131) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92131"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm2ErstRepeated(RuleContext ctx, Patient p) {
        // A count of 0 or 1 gives false and 2 or more gives true, so a single duplicate entry is
        // enough to flag the code.
        return p.getLeistungCount("92131", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "DMP DM2 Folgedokumentation (92132) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92132"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm2FolgeRepeated(RuleContext ctx, Patient p) {
        return p.getLeistungCount("92132", ctx.billingQuartal) > 1;
    }

    /**
     * Same greater-than-one test as its siblings, although its message speaks of billing more than
     * once this quarter rather than per Behandlungsfall.
     */
    @Rule(
            name = "DMP DM2 Beratungspauschale bei Mehrfacheinschreibung (92133) \u00f6fter als 1 Mal im aktuellen Quartal abgerechnet.",
            action = ActionType.ENTFERNEN,
            gnr = "92133"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm2BeratungRepeated(RuleContext ctx, Patient p) {
        return p.getLeistungCount("92133", ctx.billingQuartal) > 1;
    }

    /**
     * Only 92134 entries are counted; billed 92133 entries do not add to this total.
     */
    @Rule(
            name = "DMP DM2 Erstellung Folgedokumentation bei Mehrfacheinschreibung (92134) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92134"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm2MehrfachFolgeRepeated(RuleContext ctx, Patient p) {
        return p.getLeistungCount("92134", ctx.billingQuartal) > 1;
    }

    /**
     * The diagnosis check is the same for every code, so the outcome depends only on whether the
     * gnr argument is billed.
     */
    @Rule(
            name = "DMP DM2 Leistungsziffer ohne entsprechende gesicherte Leitdiagnose (E11*)",
            action = ActionType.UEBERPRUEFEN,
            gnr = "92131|92132|92133|92134"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm2LeistungWithoutDiagnosis(RuleContext ctx, Patient p, String gnr) {
        // The gnr argument is tested with exact hasLeistung in the billing quarter. The diagnosis
        // must begin with E11, carry the qualifier "G" and fall in the same quarter. An E11
        // diagnosis only from an earlier quarter, or one without "G", still yields true.
        return p.hasLeistung(gnr, ctx.billingQuartal) && !p.hasDiagnoseBeginntMit("E11", "G", ctx.billingQuartal);
    }

    /**
     * The annotation lists 24 training codes, and this rule shares the E11 and "G" diagnosis test
     * of the rule above.
     */
    @Rule(
            name = "DMP DM2 Schulungsziffer ohne entsprechende gesicherte Leitdiagnose (E11*)",
            action = ActionType.UEBERPRUEFEN,
            gnr = "92141|92142|92143|92144|92147|92148|92149|92150|92207|92208|92261|92262|92263|92264|92265|92266|92267|92268|92269|92270|92271|92272|92273|92274"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm2SchulungWithoutDiagnosis(RuleContext ctx, Patient p, String gnr) {
        // Unlike the Leistung variant, the service test here uses hasLeistungBeginntMit, so a
        // billed code that begins with the gnr argument also matches.
        return p.hasLeistungBeginntMit(gnr, ctx.billingQuartal) && !p.hasDiagnoseBeginntMit("E11", "G", ctx.billingQuartal);
    }

    /**
     * The annotation's gnr lists primary codes of all five families, including DM2's own
     * 92131/92132, as suggestions to add.
     */
    @Rule(
            name = "DMP DM2 als weiteres DMP (92133 oder 92134) ohne anderes Haupt-DMP eventuell wurde das aktuelle Haupt-DMP vergessen oder das DMP DM2 kann als Haupt-DMP verwendet werden (92131 oder 92132)",
            action = ActionType.NACHTRAGEN,
            gnr = "92161/92162/92101/92102/92118/92119/92151/92152"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm2SecondaryDmpMissingPrimary(RuleContext ctx, Patient p) {
        // True when 92133 or 92134 is billed now and none of the eight listed primary codes of the
        // other families is. DM2's own 92131/92132 are absent from that list, so their combination
        // with 92133/92134 is left to the pair rules above.
        return p.hasLeistung("92133|92134", ctx.billingQuartal) &&
               !p.hasLeistung("92161|92162|92101|92102|92118|92119|92151|92152", ctx.billingQuartal);
    }

    /**
     * A POTENTIAL finding that names all four DM2 codes as candidates.
     */
    @Rule(
            name = "DMP DM2 m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "92131/92132/92133/92134"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm2Potential(RuleContext ctx, Patient p) {
        // Needs a 0300-prefixed service, no DM2 code at all in the billing quarter, and a
        // diagnosis matching E11|E14 with qualifier "G". The other families test a single
        // diagnosis prefix.
        return p.hasLeistungBeginntMit("0300", ctx.billingQuartal) &&
               !p.hasLeistung("92131|92132|92133|92134", ctx.billingQuartal) &&
                p.hasDiagnoseBeginntMit("E11|E14", "G", ctx.billingQuartal);
    }

    /**
     * The gnr 32022 is the code whose absence is reported, not a code that has to be billed.
     */
    @Rule(
            name = "DMP DM2 Leistungsziffer ohne Laborbefreiungsziffer 32022",
            action = ActionType.UEBERPRUEFEN,
            gnr = "32022"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm2MissingLabExemption(RuleContext ctx, Patient p) {
        // Any one of the four DM2 codes is enough, and 32022 is looked for only in the billing
        // quarter. A patient with 92132 and no 32022 now gives true.
        return p.hasLeistung("92131|92132|92133|92134", ctx.billingQuartal) && !p.hasLeistung("32022", ctx.billingQuartal);
    }

    /**
     * Reads four quarters, matching the four-element lists built below. The result also depends on
     * microalbuminLanrs, which is built from every patient in the data, not just this one.
     */
    @Rule(
            name = "DMP DM2 Mikroalbumin (32135) sollte ein Mal im Krankheitsfall \u00fcberpr\u00fcft werden",
            action = ActionType.UEBERPRUEFEN,
            gnr = "32135"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    @SkipRuleInSingleMode
    public static boolean dm2MicroalbuminCheck(RuleContext ctx, Patient p) {
        // First stage, per patient: a 0300-prefixed code now, any DM2 code in the billing quarter
        // or the three before it, and 32135 in none of those four quarters. If any condition
        // fails, the method returns false without reading microalbuminLanrs.
        if (p.hasLeistungBeginntMit("0300", ctx.billingQuartal) &&
            p.hasLeistung("92131|92132|92133|92134", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) &&
           !p.hasLeistung("32135", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))) {
            // Second stage: takes the billing-quarter services beginning with 0300 and returns
            // true if at least one was billed under a LANR in microalbuminLanrs, that is, a LANR
            // that billed 32135 for some patient this quarter. Example: the patient's 0300 entry
            // is under LANR A; with the set {A, B} the result is true, and with {B} it is false
            // even though the first stage passed.
            return p.getLeistungen(ctx.billingQuartal).stream().filter(LeistungPredicates.gnrStartsWith("0300")).anyMatch(l -> microalbuminLanrs.contains(l.getLanr()));
        } else {
            return false;
        }
    }

    // ==========================================================================
    // ================   D M P    -   D M 1   ==================================
    // ==========================================================================

    @Rule(
            name = "DMP DM1 sollte der Patient dokumentiert worden sein, ist die Leistungsziffer (92152, 92153, 92154) abrechenbar",
            action = ActionType.NACHTRAGEN,
            gnr = "92152/92153/92154"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean dm1DocumentationMissing(RuleContext ctx, Patient p) {
        // Same three-condition shape as the DM2 rule, applied to 92151–92154. A DM1 code in either
        // of the two previous quarters, none now, and a 0300-prefixed code now gives true.
        return p.hasLeistungBeginntMit("0300", ctx.billingQuartal) &&
               !p.hasLeistung("92151|92152|92153|92154", ctx.billingQuartal) &&
                p.hasLeistung("92151|92152|92153|92154", Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2));
    }

    /**
     * This rule and the five after it repeat the DM2 pair rules for 92151–92154, again flagging
     * the higher code of each pair.
     */
    @Rule(
            name = "DMP DM1 Erstdokumentation (92151) und Folgedokumentation (92152) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92152"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm1ErstAndFolgeConflict(RuleContext ctx, Patient p) {
        // Only billing-quarter entries count; 92151 in a previous quarter does not block 92152
        // now.
        return p.hasLeistung("92151", ctx.billingQuartal) && p.hasLeistung("92152", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP DM1 Erstdokumentation (92151) und Beratungspauschale bei Mehrfacheinschreibung (92153) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92153"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm1ErstAndBeratungConflict(RuleContext ctx, Patient p) {
        // When both codes occur, 92153 is the code marked for removal.
        return p.hasLeistung("92151", ctx.billingQuartal) && p.hasLeistung("92153", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP DM1 Erstdokumentation (92151) und Erstellung Folgedokumentation bei Mehrfacheinschreibung (92154) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92154"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm1ErstAndMehrfachFolgeConflict(RuleContext ctx, Patient p) {
        // 92154 is targeted here and again by the next two pair rules.
        return p.hasLeistung("92151", ctx.billingQuartal) && p.hasLeistung("92154", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP DM1 Folgedokumentation (92152) und Beratungspauschale bei Mehrfacheinschreibung (92153) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92153"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm1FolgeAndBeratungConflict(RuleContext ctx, Patient p) {
        return p.hasLeistung("92152", ctx.billingQuartal) && p.hasLeistung("92153", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP DM1 Folgedokumentation (92152) und Erstellung Folgedokumentation bei Mehrfacheinschreibung (92154) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92154"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm1FolgeAndMehrfachFolgeConflict(RuleContext ctx, Patient p) {
        return p.hasLeistung("92152", ctx.billingQuartal) && p.hasLeistung("92154", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP DM1 Beratungspauschale bei Mehrfacheinschreibung (92153) und Erstellung Folgedokumentation bei Mehrfacheinschreibung (92154) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92154"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm1BeratungAndMehrfachFolgeConflict(RuleContext ctx, Patient p) {
        return p.hasLeistung("92153", ctx.billingQuartal) && p.hasLeistung("92154", ctx.billingQuartal);
    }

    /**
     * This rule and the three after it flag a DM1 code billed two or more times in the billing
     * quarter; a single entry gives false.
     */
    @Rule(
            name = "DMP DM1 Erstdokumentation (92151) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92151"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm1ErstRepeated(RuleContext ctx, Patient p) {
        // For example, 92151 billed twice gives a count of 2 and true; billed once, it gives
        // false.
        return p.getLeistungCount("92151", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "DMP DM1 Folgedokumentation (92152) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92152"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm1FolgeRepeated(RuleContext ctx, Patient p) {
        return p.getLeistungCount("92152", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "DMP DM1 Beratungspauschale bei Mehrfacheinschreibung (92153) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92153"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm1BeratungRepeated(RuleContext ctx, Patient p) {
        return p.getLeistungCount("92153", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "DMP DM1 Erstellung Folgedokumentation bei Mehrfacheinschreibung (92154) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92154"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm1MehrfachFolgeRepeated(RuleContext ctx, Patient p) {
        return p.getLeistungCount("92154", ctx.billingQuartal) > 1;
    }

    /**
     * Same per-code structure as the DM2 variant, but the required diagnosis prefix is E10.
     */
    @Rule(
            name = "DMP DM1 Leistungsziffer ohne entsprechende gesicherte Leitdiagnose (E10*)",
            action = ActionType.UEBERPRUEFEN,
            gnr = "92151|92152|92153|92154"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm1LeistungWithoutDiagnosis(RuleContext ctx, Patient p, String gnr) {
        // The gnr argument must be billed now, and the missing piece is an E10-prefixed diagnosis
        // with qualifier "G" in the billing quarter. An E11 diagnosis does not satisfy this check.
        return p.hasLeistung(gnr, ctx.billingQuartal) && !p.hasDiagnoseBeginntMit("E10", "G", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP DM1 Schulungsziffer ohne entsprechende gesicherte Leitdiagnose (E10*)",
            action = ActionType.UEBERPRUEFEN,
            gnr = "92191|92192|92193|92194|92203|92204|92205|92206|92241|92242|92243|92244|92245|92246|92247|92248|92249|92250"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm1SchulungWithoutDiagnosis(RuleContext ctx, Patient p, String gnr) {
        // The service test is the prefix form, as in the DM2 training rule, over the 18 DM1
        // training codes in the annotation.
        return p.hasLeistungBeginntMit(gnr, ctx.billingQuartal) && !p.hasDiagnoseBeginntMit("E10", "G", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP DM1 als weiteres DMP (92153 oder 92154) ohne anderes Haupt-DMP eventuell wurde das aktuelle Haupt-DMP vergessen oder das DMP DM1 kann als Haupt-DMP verwendet werden (92151 oder 92152)",
            action = ActionType.NACHTRAGEN,
            gnr = "92161/92162/92101/92102/92118/92119/92131/92132"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm1SecondaryDmpMissingPrimary(RuleContext ctx, Patient p) {
        // 92153 or 92154 now without any of the eight listed primary codes. The list holds the DM2
        // primaries 92131/92132 in place of DM1's own 92151/92152.
        return p.hasLeistung("92153|92154", ctx.billingQuartal) &&
               !p.hasLeistung("92161|92162|92101|92102|92118|92119|92131|92132", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP DM1 m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "92151/92152/92153/92154"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm1Potential(RuleContext ctx, Patient p) {
        // Unlike DM2 potential, only E10 is accepted, so an E14 diagnosis alone yields false.
        return p.hasLeistungBeginntMit("0300", ctx.billingQuartal) &&
               !p.hasLeistung("92151|92152|92153|92154", ctx.billingQuartal) &&
               p.hasDiagnoseBeginntMit("E10", "G", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP DM1 Leistungsziffer ohne Laborbefreiungsziffer 32022",
            action = ActionType.UEBERPRUEFEN,
            gnr = "32022"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm1MissingLabExemption(RuleContext ctx, Patient p) {
        // Mirrors the DM2 lab check: any of 92151–92154 billed now with no 32022 in the same
        // quarter gives true.
        return p.hasLeistung("92151|92152|92153|92154", ctx.billingQuartal) && !p.hasLeistung("32022", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP DM1 Mikroalbumin (32135) sollte ein Mal im Krankheitsfall \u00fcberpr\u00fcft werden",
            action = ActionType.UEBERPRUEFEN,
            gnr = "32135"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    @SkipRuleInSingleMode
    public static boolean dm1MicroalbuminCheck(RuleContext ctx, Patient p) {
        // Same first stage as the DM2 microalbumin check over 92151–92154. The 32135 search covers
        // the billing quarter and three earlier quarters, so a 32135 three quarters back is enough
        // to return false.
        if (p.hasLeistungBeginntMit("0300", ctx.billingQuartal) &&
            p.hasLeistung("92151|92152|92153|92154", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) &&
           !p.hasLeistung("32135", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))) {
            // Reuses the shared set, so a LANR enters it no matter which patient's 32135 put it
            // there. If no 0300-prefixed service of this patient matches a LANR in the set, the
            // result is false.
            return p.getLeistungen(ctx.billingQuartal).stream().filter(LeistungPredicates.gnrStartsWith("0300")).anyMatch(l -> microalbuminLanrs.contains(l.getLanr()));
        } else {
            return false;
        }
    }

    // ==========================================================================
    // ================   D M P    -   K H K   ==================================
    // ==========================================================================

    @Rule(
            name = "DMP KHK sollte der Patient dokumentiert worden sein, ist die Leistungsziffer (92162, 92163, 92164) abrechenbar",
            action = ActionType.NACHTRAGEN,
            gnr = "92162/92163/92164"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean khkDocumentationMissing(RuleContext ctx, Patient p) {
        // KHK version of the documentation check over 92161–92164, with the same look-back of two
        // quarters.
        return p.hasLeistungBeginntMit("0300", ctx.billingQuartal) &&
               !p.hasLeistung("92161|92162|92163|92164", ctx.billingQuartal) &&
                p.hasLeistung("92161|92162|92163|92164", Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2));
    }

    /**
     * This rule and the five after it apply the same pairwise exclusion to 92161–92164, targeting
     * the higher code of each pair.
     */
    @Rule(
            name = "DMP KHK Erstdokumentation (92161) und Folgedokumentation (92162) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92162"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean khkErstAndFolgeConflict(RuleContext ctx, Patient p) {
        // Both codes must be in the billing quarter for true.
        return p.hasLeistung("92161", ctx.billingQuartal) && p.hasLeistung("92162", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP KHK Erstdokumentation (92161) und Beratungspauschale bei Mehrfacheinschreibung (92163) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92163"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean khkErstAndBeratungConflict(RuleContext ctx, Patient p) {
        return p.hasLeistung("92161", ctx.billingQuartal) && p.hasLeistung("92163", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP KHK Erstdokumentation (92161) und Erstellung Folgedokumentation bei Mehrfacheinschreibung (92164) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92164"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean khkErstAndMehrfachFolgeConflict(RuleContext ctx, Patient p) {
        return p.hasLeistung("92161", ctx.billingQuartal) && p.hasLeistung("92164", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP KHK Folgedokumentation (92162) und Beratungspauschale bei Mehrfacheinschreibung (92163) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92163"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean khkFolgeAndBeratungConflict(RuleContext ctx, Patient p) {
        return p.hasLeistung("92162", ctx.billingQuartal) && p.hasLeistung("92163", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP KHK Folgedokumentation (92162) und Erstellung Folgedokumentation bei Mehrfacheinschreibung (92164) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92164"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean khkFolgeAndMehrfachFolgeConflict(RuleContext ctx, Patient p) {
        return p.hasLeistung("92162", ctx.billingQuartal) && p.hasLeistung("92164", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP KHK Beratungspauschale bei Mehrfacheinschreibung (92163) und Erstellung Folgedokumentation bei Mehrfacheinschreibung (92164) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92164"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean khkBeratungAndMehrfachFolgeConflict(RuleContext ctx, Patient p) {
        return p.hasLeistung("92163", ctx.billingQuartal) && p.hasLeistung("92164", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP KHK Erstdokumentation (92161) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92161"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean khkErstRepeated(RuleContext ctx, Patient p) {
        // A count above 1 in the billing quarter triggers, so 92161 billed twice gives true.
        return p.getLeistungCount("92161", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "DMP KHK Folgedokumentation (92162) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92162"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean khkFolgeRepeated(RuleContext ctx, Patient p) {
        return p.getLeistungCount("92162", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "DMP KHK Beratungspauschale bei Mehrfacheinschreibung (92163) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92163"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean khkBeratungRepeated(RuleContext ctx, Patient p) {
        return p.getLeistungCount("92163", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "DMP KHK Erstellung Folgedokumentation bei Mehrfacheinschreibung (92164) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92164"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean khkMehrfachFolgeRepeated(RuleContext ctx, Patient p) {
        return p.getLeistungCount("92164", ctx.billingQuartal) > 1;
    }

    /**
     * Per-code rule with gnr supplied as an argument; the required diagnosis prefix is I25.
     */
    @Rule(
            name = "DMP KHK Leistungsziffer ohne entsprechende gesicherte Leitdiagnose (I25*)",
            action = ActionType.UEBERPRUEFEN,
            gnr = "92161|92162|92163|92164"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean khkLeistungWithoutDiagnosis(RuleContext ctx, Patient p, String gnr) {
        // An I25-prefixed diagnosis with qualifier "G" in the billing quarter clears the finding
        // for every KHK code.
        return p.hasLeistung(gnr, ctx.billingQuartal) && !p.hasDiagnoseBeginntMit("I25", "G", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP KHK Schulungsziffer ohne entsprechende gesicherte Leitdiagnose (I25*)",
            action = ActionType.UEBERPRUEFEN,
            gnr = "92167|92171|92172|92173|92174|92175|92179|92180|92181|93351|93352|93353|93354|93381|93382|93391|93392|93395|93396"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean khkSchulungWithoutDiagnosis(RuleContext ctx, Patient p, String gnr) {
        // Prefix match on the gnr argument, which comes from a list that mixes 9216x–9218x and
        // 933xx training codes.
        return p.hasLeistungBeginntMit(gnr, ctx.billingQuartal) && !p.hasDiagnoseBeginntMit("I25", "G", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP KHK als weiteres DMP (92163 oder 92164) ohne anderes Haupt-DMP eventuell wurde das aktuelle Haupt-DMP vergessen oder das DMP KHK kann als Haupt-DMP verwendet werden (92161 oder 92162)",
            action = ActionType.NACHTRAGEN,
            gnr = "92131/92132/92101/92102/92118/92119/92151/92152"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean khkSecondaryDmpMissingPrimary(RuleContext ctx, Patient p) {
        // The exclusion list holds the primaries of the other four families. KHK's own 92161/92162
        // are not in it, so their combination with 92163/92164 falls to the pair rules.
        return p.hasLeistung("92163|92164", ctx.billingQuartal) &&
               !p.hasLeistung("92131|92132|92101|92102|92118|92119|92151|92152", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP KHK m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "92161/92162/92163/92164"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean khkPotential(RuleContext ctx, Patient p) {
        // Needs a 0300-prefixed service, no KHK code now, and an I25-prefixed diagnosis with
        // qualifier "G". KHK has no lab-exemption or microalbumin rule.
        return p.hasLeistungBeginntMit("0300", ctx.billingQuartal) &&
               !p.hasLeistung("92161|92162|92163|92164", ctx.billingQuartal) &&
               p.hasDiagnoseBeginntMit("I25", "G", ctx.billingQuartal);
    }


    // ==========================================================================
    // ================   D M P    -   C   O   P   D   =========================
    // ==========================================================================

    @Rule(
            name = "DMP COPD sollte der Patient dokumentiert worden sein, ist die Leistungsziffer (92119, 92120, 92121) abrechenbar",
            action = ActionType.NACHTRAGEN,
            gnr = "92119/92120/92121"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean copdDocumentationMissing(RuleContext ctx, Patient p) {
        // COPD codes run from 92118 to 92121; the check otherwise matches the other families'
        // documentation rules.
        return p.hasLeistungBeginntMit("0300", ctx.billingQuartal) &&
               !p.hasLeistung("92118|92119|92120|92121", ctx.billingQuartal) &&
                p.hasLeistung("92118|92119|92120|92121", Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2));
    }

    /**
     * This rule and the five after it are the COPD pair exclusions over 92118–92121, each flagging
     * the higher code.
     */
    @Rule(
            name = "DMP COPD Erstdokumentation (92118) und Folgedokumentation (92119) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92119"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean copdErstAndFolgeConflict(RuleContext ctx, Patient p) {
        // 92118 together with 92119 in the billing quarter flags 92119.
        return p.hasLeistung("92118", ctx.billingQuartal) && p.hasLeistung("92119", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP COPD Erstdokumentation (92118) und Beratungspauschale bei Mehrfacheinschreibung (92120) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92120"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean copdErstAndBeratungConflict(RuleContext ctx, Patient p) {
        return p.hasLeistung("92118", ctx.billingQuartal) && p.hasLeistung("92120", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP COPD Erstdokumentation (92118) und Erstellung Folgedokumentation bei Mehrfacheinschreibung (92121) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92121"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean copdErstAndMehrfachFolgeConflict(RuleContext ctx, Patient p) {
        return p.hasLeistung("92118", ctx.billingQuartal) && p.hasLeistung("92121", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP COPD Folgedokumentation (92119) und Beratungspauschale bei Mehrfacheinschreibung (92120) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92120"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean copdFolgeAndBeratungConflict(RuleContext ctx, Patient p) {
        return p.hasLeistung("92119", ctx.billingQuartal) && p.hasLeistung("92120", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP COPD Folgedokumentation (92119) und Erstellung Folgedokumentation bei Mehrfacheinschreibung (92121) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92121"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean copdFolgeAndMehrfachFolgeConflict(RuleContext ctx, Patient p) {
        return p.hasLeistung("92119", ctx.billingQuartal) && p.hasLeistung("92121", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP COPD Beratungspauschale bei Mehrfacheinschreibung (92120) und Erstellung Folgedokumentation bei Mehrfacheinschreibung (92121) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92121"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean copdBeratungAndMehrfachFolgeConflict(RuleContext ctx, Patient p) {
        return p.hasLeistung("92120", ctx.billingQuartal) && p.hasLeistung("92121", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP COPD Erstdokumentation (92118) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92118"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean copdErstRepeated(RuleContext ctx, Patient p) {
        // Two or more 92118 entries in the billing quarter give true.
        return p.getLeistungCount("92118", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "DMP COPD Folgedokumentation (92119) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92119"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean copdFolgeRepeated(RuleContext ctx, Patient p) {
        return p.getLeistungCount("92119", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "DMP COPD Beratungspauschale bei Mehrfacheinschreibung (92120) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92120"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean copdBeratungRepeated(RuleContext ctx, Patient p) {
        return p.getLeistungCount("92120", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "DMP COPD Erstellung Folgedokumentation bei Mehrfacheinschreibung (92121) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92121"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean copdMehrfachFolgeRepeated(RuleContext ctx, Patient p) {
        return p.getLeistungCount("92121", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "DMP COPD Leistungsziffer ohne entsprechende gesicherte Leitdiagnose (J44*)",
            action = ActionType.UEBERPRUEFEN,
            gnr = "92118|92119|92120|92121"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean copdLeistungWithoutDiagnosis(RuleContext ctx, Patient p, String gnr) {
        // The gnr argument must be billed now without a J44-prefixed diagnosis qualified "G" in
        // the same quarter.
        return p.hasLeistung(gnr, ctx.billingQuartal) && !p.hasDiagnoseBeginntMit("J44", "G", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP COPD Schulungsziffer ohne entsprechende gesicherte Leitdiagnose (J44*)",
            action = ActionType.UEBERPRUEFEN,
            gnr = "92125|92126|92127|92128"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean copdSchulungWithoutDiagnosis(RuleContext ctx, Patient p, String gnr) {
        // Prefix test over the four COPD training codes in the annotation.
        return p.hasLeistungBeginntMit(gnr, ctx.billingQuartal) && !p.hasDiagnoseBeginntMit("J44", "G", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP COPD als weiteres DMP (92120 oder 92121) ohne anderes Haupt-DMP eventuell wurde das aktuelle Haupt-DMP vergessen oder das DMP COPD kann als Haupt-DMP verwendet werden (92118 oder 92119)",
            action = ActionType.NACHTRAGEN,
            gnr = "92131/92132/92101/92102/92161/92162/92151/92152"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean copdSecondaryDmpMissingPrimary(RuleContext ctx, Patient p) {
        // True when 92120 or 92121 is billed now with none of the eight listed primaries. This
        // list includes the Asthma primaries 92101/92102 and leaves out COPD's own 92118/92119.
        return p.hasLeistung("92120|92121", ctx.billingQuartal) &&
               !p.hasLeistung("92131|92132|92101|92102|92161|92162|92151|92152", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP COPD m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "92118/92119/92120/92121"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean copdPotential(RuleContext ctx, Patient p) {
        // Besides the COPD codes, the exclusion covers all four Asthma codes 92101–92104. Example:
        // a J44 diagnosis with qualifier "G", a 0300-prefixed code and 92102 billed now gives
        // false, so a patient already in Asthma is not proposed for COPD.
        return p.hasLeistungBeginntMit("0300", ctx.billingQuartal) &&
               !p.hasLeistung("92118|92119|92120|92121|92101|92102|92103|92104", ctx.billingQuartal) &&
               p.hasDiagnoseBeginntMit("J44", "G", ctx.billingQuartal);
    }

    // ==========================================================================
    // ================   D M P    -   A   S   T   H   M   A   ===================
    // ==========================================================================

    @Rule(
            name = "DMP Asthma sollte der Patient dokumentiert worden sein, ist die Leistungsziffer (92102, 92103, 92104) abrechenbar",
            action = ActionType.NACHTRAGEN,
            gnr = "92102/92103/92104"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean asthmaDocumentationMissing(RuleContext ctx, Patient p) {
        // Asthma version of the documentation check over 92101–92104, looking back quartalMinus1
        // and quartalMinus2.
        return p.hasLeistungBeginntMit("0300", ctx.billingQuartal) &&
               !p.hasLeistung("92101|92102|92103|92104", ctx.billingQuartal) &&
                p.hasLeistung("92101|92102|92103|92104", Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2));
    }

    /**
     * This rule and the five after it are the Asthma pair exclusions over 92101–92104, flagging
     * the higher code.
     */
    @Rule(
            name = "DMP Asthma Erstdokumentation (92101) und Folgedokumentation (92102) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92102"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean asthmaErstAndFolgeConflict(RuleContext ctx, Patient p) {
        // Only same-quarter pairs count; 92101 and 92102 both billed now gives true and targets
        // 92102.
        return p.hasLeistung("92101", ctx.billingQuartal) && p.hasLeistung("92102", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP Asthma Erstdokumentation (92101) und Beratungspauschale bei Mehrfacheinschreibung (92103) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92103"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean asthmaErstAndBeratungConflict(RuleContext ctx, Patient p) {
        return p.hasLeistung("92101", ctx.billingQuartal) && p.hasLeistung("92103", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP Asthma Erstdokumentation (92101) und Erstellung Folgedokumentation bei Mehrfacheinschreibung (92104) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92104"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean asthmaErstAndMehrfachFolgeConflict(RuleContext ctx, Patient p) {
        return p.hasLeistung("92101", ctx.billingQuartal) && p.hasLeistung("92104", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP Asthma Folgedokumentation (92102) und Beratungspauschale bei Mehrfacheinschreibung (92103) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92103"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean asthmaFolgeAndBeratungConflict(RuleContext ctx, Patient p) {
        return p.hasLeistung("92102", ctx.billingQuartal) && p.hasLeistung("92103", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP Asthma Folgedokumentation (92102) und Erstellung Folgedokumentation bei Mehrfacheinschreibung (92104) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92104"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean asthmaFolgeAndMehrfachFolgeConflict(RuleContext ctx, Patient p) {
        return p.hasLeistung("92102", ctx.billingQuartal) && p.hasLeistung("92104", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP Asthma Beratungspauschale bei Mehrfacheinschreibung (92103) und Erstellung Folgedokumentation bei Mehrfacheinschreibung (92104) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92104"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean asthmaBeratungAndMehrfachFolgeConflict(RuleContext ctx, Patient p) {
        return p.hasLeistung("92103", ctx.billingQuartal) && p.hasLeistung("92104", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP Asthma Erstdokumentation (92101) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92101"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean asthmaErstRepeated(RuleContext ctx, Patient p) {
        // 92101 billed more than once in the billing quarter gives true.
        return p.getLeistungCount("92101", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "DMP Asthma Folgedokumentation (92102) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92102"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean asthmaFolgeRepeated(RuleContext ctx, Patient p) {
        return p.getLeistungCount("92102", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "DMP Asthma Beratungspauschale bei Mehrfacheinschreibung (92103) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92103"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean asthmaBeratungRepeated(RuleContext ctx, Patient p) {
        return p.getLeistungCount("92103", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "DMP Asthma Erstellung Folgedokumentation bei Mehrfacheinschreibung (92104) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92104"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean asthmaMehrfachFolgeRepeated(RuleContext ctx, Patient p) {
        return p.getLeistungCount("92104", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "DMP Asthma Leistungsziffer ohne entsprechende gesicherte Leitdiagnose (J45*)",
            action = ActionType.UEBERPRUEFEN,
            gnr = "92101|92102|92103|92104"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean asthmaLeistungWithoutDiagnosis(RuleContext ctx, Patient p, String gnr) {
        // A J45-prefixed diagnosis with qualifier "G" in the billing quarter is required, so a J44
        // diagnosis does not clear this finding.
        return p.hasLeistung(gnr, ctx.billingQuartal) && !p.hasDiagnoseBeginntMit("J45", "G", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP Asthma Schulungsziffer ohne entsprechende gesicherte Leitdiagnose (J45*)",
            action = ActionType.UEBERPRUEFEN,
            gnr = "92108|92114|92109|92110|92111|92112|92113"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean asthmaSchulungWithoutDiagnosis(RuleContext ctx, Patient p, String gnr) {
        // Prefix test on gnr over the Asthma training codes; the annotation lists them out of
        // numeric order, with 92114 second.
        return p.hasLeistungBeginntMit(gnr, ctx.billingQuartal) && !p.hasDiagnoseBeginntMit("J45", "G", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP Asthma als weiteres DMP (92103 oder 92104) ohne anderes Haupt-DMP eventuell wurde das aktuelle Haupt-DMP vergessen oder das DMP Asthma kann als Haupt-DMP verwendet werden (92101 oder 92102)",
            action = ActionType.NACHTRAGEN,
            gnr = "92131/92132/92118/92119/92161/92162/92151/92152"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean asthmaSecondaryDmpMissingPrimary(RuleContext ctx, Patient p) {
        // The exclusion list holds the primaries of DM2, COPD, KHK and DM1. Asthma's own
        // 92101/92102 are not in it.
        return p.hasLeistung("92103|92104", ctx.billingQuartal) &&
               !p.hasLeistung("92131|92132|92118|92119|92161|92162|92151|92152", ctx.billingQuartal);
    }

    @Rule(
            name = "DMP Asthma m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "92101/92102/92103/92104"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean asthmaPotential(RuleContext ctx, Patient p) {
        // Mirrors copdPotential: the exclusion covers both Asthma and COPD codes, so any of
        // 92118–92121 billed now makes the result false even with a J45 diagnosis.
        return p.hasLeistungBeginntMit("0300", ctx.billingQuartal) &&
               !p.hasLeistung("92101|92102|92103|92104|92118|92119|92120|92121", ctx.billingQuartal) &&
               p.hasDiagnoseBeginntMit("J45", "G", ctx.billingQuartal);
    }

    // ==========================================================================
    // ================   O   T   H   E   R   S   ===============================
    // ==========================================================================

    @Rule(
            name = "nur ein prim\u00e4res DMP im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "92151/92152/92131/92132/92161/92162/92101/92102/92118/92119"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean onlyOnePrimaryDmpPerCase(RuleContext ctx, Patient p) {
        // Counts entries of all ten listed primary codes in the billing quarter, and any total
        // above 1 triggers. 92131 once plus 92161 once gives 2 and true; 92131 twice also gives 2,
        // which overlaps with dm2ErstRepeated.
        return p.getLeistungCount("92151|92152|92131|92132|92161|92162|92101|92102|92118|92119", ctx.billingQuartal) > 1;
    }

    /**
     * Each DM2 code is checked on its own through the gnr argument, while DM1 is tested as a whole
     * group.
     */
    @Rule(
            name = "DMP DM1 und DMP DM2 nebeneinander abgerechnet, es ist unwahrscheinlich, dass ein Patient in beiden DMP behandelt wird",
            action = ActionType.ENTFERNEN,
            gnr = "92131|92132|92133|92134"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dm1Dm2Conflict(RuleContext ctx, Patient p, String gnr) {
        // The DM1 side is any of 92151–92154, and the DM2 side is the gnr argument, so the DM2
        // code is the one flagged for removal. Example: 92151 and 92132 billed now with gnr 92132
        // gives true, while gnr 92131 gives false if 92131 is not billed.
        return p.hasLeistung("92151|92152|92153|92154", ctx.billingQuartal) &&
               p.hasLeistung(gnr, ctx.billingQuartal);
    }

    /**
     * The action targets the COPD codes, so Asthma codes stay when both programs are billed.
     */
    @Rule(
            name = "DMP Asthma und DMP COPD nebeneinander abgerechnet, es ist unwahrscheinlich, dass ein Patient in beiden DMP behandelt wird",
            action = ActionType.ENTFERNEN,
            gnr = "92118|92119|92120|92121"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean asthmaCopdConflict(RuleContext ctx, Patient p, String gnr) {
        // The Asthma side is tested as a group and the COPD side through the gnr argument. For
        // example, 92102 and 92119 billed now with gnr 92119 gives true, and 92119 is the code
        // marked for removal.
        return p.hasLeistung("92101|92102|92103|92104", ctx.billingQuartal) &&
               p.hasLeistung(gnr, ctx.billingQuartal);
    }
}
