/*
 * Decides which psychotherapy flat-rate and related billing codes a patient's case must have
 * removed: each @Rule method returns true when its removal condition holds for one patient. The
 * two @RulePrerequisite methods hold the entry conditions: a Fachgruppe check against the three
 * codes in baseCodes, and a per-patient check on HZV status and "23" codes. Every check is a
 * static, side-effect-free query on Patient, scoped by ctx.billingQuartal and, for some rules,
 * ctx.quartalMinus1 to quartalMinus3. Rules marked daily = true also take a Date and test only
 * entries on that day. The methods share no state apart from the immutable baseCodes predicate.
 */
package com.bellano.kvdt.optimizer.rules.psychotherapy;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;

import java.util.Arrays;
import java.util.Date;

/**
 * Pauschalen Psychotherapie
 *
 * Gilt nur für die Fachgruppen 61, 68 und 69.
 */
@Rules(RuleCategory.PAUSCHALEN)
public class PsychotherapyFlatRateRules {

    /**
     * Built once and shared by matchesBaseCodes. The predicate is constructed from exactly the
     * three codes "61", "68" and "69".
     */
    private static final LanrSuffixPredicate baseCodes = new LanrSuffixPredicate("61", "68", "69");


    /**
     * Gate at the practice level rather than the patient level, since it takes only the context.
     * The RuleContext decides how the predicate is applied to its Fachgruppen.
     */
    @RulePrerequisite
    public static boolean matchesBaseCodes(RuleContext ctx){
        // The result comes straight from ctx.hasMatchingFachgruppe. Changing the codes in
        // baseCodes changes which contexts pass this check.
        return ctx.hasMatchingFachgruppe(baseCodes);
    }

    /**
     * Patient hat im Abrechnungsquartal Leistungen, die mit 23 beginnen
     */
    @RulePrerequisite
    public static boolean hasNewPsychotherapyStart(RuleContext ctx, Patient patient) {
        // All three conditions must hold, and && stops at the first false one. The patient must
        // pass ctx.isHzvPatientInBillingQuartal and fail ctx.isHzvPatient, and only then is the
        // billing quarter checked for any service starting with "23". The Javadoc mentions only
        // the prefix part.
        return ctx.isHzvPatientInBillingQuartal(patient) && !ctx.isHzvPatient(patient) && patient.hasLeistungBeginntMit("23", ctx.billingQuartal);
    }

    /**
     * Grundpauschale Psychotherapie (23210) ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt
     */
    @Rule(
            name = "Grundpauschale Psychotherapie (23210) ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "23210"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean duplicate23210(RuleContext ctx, Patient patient) {
        // True only when 23210 occurs at least twice in the billing quarter. For example, 2
        // entries give true, while 1 or 0 give false. The result depends on this count alone.
        return patient.getLeistungCount("23210", ctx.billingQuartal) > 1;
    }

    /**
     * Grundpauschale Psychotherapie (23211) ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt
     */
    @Rule(
            name = "Grundpauschale Psychotherapie (23211) ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "23211"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean duplicate23211(RuleContext ctx, Patient patient) {
        // Same count-above-one check as duplicate23210, here for 23211. Three entries in the
        // billing quarter give 3 > 1, so the rule is true.
        return patient.getLeistungCount("23211", ctx.billingQuartal) > 1;
    }

    /**
     * Grundpauschale Psychotherapie (23212) ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt
     */
    @Rule(
            name = "Grundpauschale Psychotherapie (23212) ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "23212"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean duplicate23212(RuleContext ctx, Patient patient) {
        // Same count-above-one check for 23212, limited to the billing quarter. Entries in earlier
        // quarters are never counted.
        return patient.getLeistungCount("23212", ctx.billingQuartal) > 1;
    }

    /**
     * Grundpauschalen Psychotherapie (23210-23212) am Behandlungstag nicht neben der 01436, 01953, 23214 abrechenbar
     */
    @Rule(
            name = "Grundpauschalen Psychotherapie (23210-23212) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01436|01953|23214",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean sessionConflictsSameDay(RuleContext ctx, Patient patient, String gnrCodes, Date date) {
        // Both lookups are limited to the same date within the billing quarter. The first uses the
        // caller's gnrCodes, and the second uses a fixed pipe-separated list of the three
        // Grundpauschalen. A 01436 on Monday next to a 23210 on Tuesday gives false, because
        // neither day holds both.
        return patient.hasLeistung(gnrCodes, ctx.billingQuartal, date) &&
                patient.hasLeistung("23210|23211|23212", ctx.billingQuartal, date);
    }

    /**
     * Grundpauschalen Psychotherapie (23210-23212) im Behandlungsfall nicht neben der 01600, 01601 abrechenbar
     */
    @Rule(
            name = "Grundpauschalen Psychotherapie (23210-23212) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01600|01601"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWithGnrInCase(RuleContext ctx, Patient patient, String gnrCodes) {
        // Same pairing as sessionConflictsSameDay, but without a date. Both code groups only need
        // to appear somewhere in the billing quarter, not on the same day. A 01600 and a 23211 on
        // different days therefore still give true.
        return patient.hasLeistung(gnrCodes, ctx.billingQuartal) &&
                patient.hasLeistung("23210|23211|23212", ctx.billingQuartal);
    }

    /**
     * Grundpauschale für Kinder- und Jugendlichenpsychotherapeuten (23214) ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt
     */
    @Rule(
            name = "Grundpauschale für Kinder- und Jugendlichenpsychotherapeuten (23214) ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "23214"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean duplicate23214(RuleContext ctx, Patient patient) {
        // True when the child and adolescent Grundpauschale 23214 appears more than once in the
        // billing quarter. Two entries are enough to trigger it.
        return patient.getLeistungCount("23214", ctx.billingQuartal) > 1;
    }

    /**
     * Grundpauschalen für Kinder- und Jugendlichenpsychotherapeuten (23214) am Behandlungstag nicht neben der 01953, 23210, 23211, 23212 abrechenbar
     */
    @Rule(
            name = "Grundpauschalen für Kinder- und Jugendlichenpsychotherapeuten (23214) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01953|23210|23211|23212",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean childConflictsSameDay(RuleContext ctx, Patient patient, String gnrCodes, Date date) {
        // Mirrors sessionConflictsSameDay from the 23214 side: gnrCodes must match on the date and
        // 23214 must also be present that day. The annotation's code list includes 23210 to 23212,
        // so a day holding both 23214 and 23211 makes both daily rules true.
        return patient.hasLeistung(gnrCodes, ctx.billingQuartal, date) &&
                patient.hasLeistung("23214", ctx.billingQuartal, date);
    }

    /**
     * Zuschlag für die psychotherapeutische Grundversorgung (PFG) (23216) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt
     */
    @Rule(
            name = "Zuschlag für die psychotherapeutische Grundversorgung (PFG) (23216) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "23216"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean duplicateBasicCare23216(RuleContext ctx, Patient patient) {
        // Count-above-one check for the 23216 surcharge within the billing quarter. One entry
        // gives false.
        return patient.getLeistungCount("23216", ctx.billingQuartal) > 1;
    }

    /**
     * Zuschlag zu der (PFG) (23218) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt
     */
    @Rule(
            name = "Zuschlag zu der (PFG) (23218) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "23218"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean duplicateBasicCare23218(RuleContext ctx, Patient patient) {
        // Same check for the 23218 surcharge, independent of 23216. Having one 23216 and one 23218
        // gives false for both rules.
        return patient.getLeistungCount("23218", ctx.billingQuartal) > 1;
    }

    /**
     * Psychotherapeutisches Gespräch (Einzelbehandlung) (23220) ist höchstens 15 Mal im Behandlungsfall abrechenbar
     */
    @Rule(
            name = "Psychotherapeutisches Gespräch (Einzelbehandlung) (23220) ist höchstens 15 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "23220"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean exceedsSessionLimit(RuleContext ctx, Patient patient) {
        // The limit is strict. Fifteen 23220 entries in the billing quarter give false, and a
        // sixteenth gives 16 > 15, so true.
        return patient.getLeistungCount("23220", ctx.billingQuartal) > 15;
    }

    /**
     * Psychotherapeutisches Gespräch (Einzelbehandlung) (23220) ist nicht am gleichen Tag zusammen mit anderen speziellen Ziffern abrechenbar
     */
    @Rule(
            name = "Psychotherapeutisches Gespräch (Einzelbehandlung) (23220) ist nicht am gleichen Tag zusammen mit anderen speziellen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "23220",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean bezugsarztFeeConflictsSameDay(RuleContext ctx, Patient patient, Date date) {
        // Does not take gnrCodes. The conflicting codes are hard-coded as one pipe-joined string,
        // and the + concatenation of literals yields a single constant string. The rule is true
        // only when 23220 and at least one listed code fall on the same date. To add a conflicting
        // code, extend this string with another "|" segment.
        return patient.hasLeistung("23220", ctx.billingQuartal, date) &&
                patient.hasLeistung("01205|01207|01210|01212|01214|01216|01218"
                        + "|30930|30931|30932|30933"
                        + "|35100|35110|35130|35131|35140|35141|35142|35150|35151|35152"
                        + "|35401|35402|35405|35411|35412|35415|35421|35422|35425"
                        + "|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509"
                        + "|35513|35514|35515|35516|35517|35518|35519"
                        + "|35523|35524|35525|35526|35527|35528|35529"
                        + "|35533|35534|35535|35536|35537|35538|35539"
                        + "|35543|35544|35545|35546|35547|35548|35549"
                        + "|35553|35554|35555|35556|35557|35558|35559"
                        + "|35571|35572|35573|35591"
                        + "|35703|35704|35705|35706|35707|35708|35709"
                        + "|35713|35714|35715|35716|35717|35718|35719",
                        ctx.billingQuartal, date);
    }

    /**
     * Eingangssprechstunde (37500) höchstens 4 Mal im Krankheitsfall abrechenbar
     */
    @Rule(
            name = "Eingangssprechstunde (37500) höchstens 4 Mal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "37500"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean exceedsInitialVisitLimit(RuleContext ctx, Patient patient) {
        // Two conditions: 37500 must be present in the billing quarter, and its count over the
        // billing quarter plus the three preceding quarters must exceed 4. For example, 2 in the
        // current quarter and 3 in the previous one give 5 > 4, so true. Six entries spread over
        // earlier quarters with none in the current one give false, because the first && fails.
        return patient.hasLeistung("37500", ctx.billingQuartal) &&
                patient.getLeistungCount("37500", Arrays.asList(
                        ctx.billingQuartal,
                        ctx.quartalMinus1,
                        ctx.quartalMinus2,
                        ctx.quartalMinus3)) > 4;
    }

    /**
     * Eingangssprechstunde (37500) am Behandlungstag nicht neben den angegebenen GNR abrechenbar
     */
    @Rule(
            name = "Eingangssprechstunde (37500) nicht neben {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01205|01207|01210|01212|01214|01216|01218",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean initialVisitConflictsSameDay(RuleContext ctx, Patient patient, String gnrCodes, Date date) {
        // Checks 37500 first, then the caller-supplied gnrCodes, both restricted to the given date
        // in the billing quarter. This is the same structure as diagnosticConflictsSameDay.
        return patient.hasLeistung("37500", ctx.billingQuartal, date) &&
                patient.hasLeistung(gnrCodes, ctx.billingQuartal, date);
    }

    /**
     * Differentialdiagnostische Abklärung (37510) höchstens 4 Mal im Krankheitsfall abrechenbar
     */
    @Rule(
            name = "Differentialdiagnostische Abklärung (37510) höchstens 4 Mal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "37510"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean exceedsDiagnosticLimit(RuleContext ctx, Patient patient) {
        // Same four-quarter limit logic as exceedsInitialVisitLimit, here for 37510. It fires only
        // when the current quarter holds at least one 37510, so older excess alone never removes
        // anything.
        return patient.hasLeistung("37510", ctx.billingQuartal) &&
                patient.getLeistungCount("37510", Arrays.asList(
                        ctx.billingQuartal,
                        ctx.quartalMinus1,
                        ctx.quartalMinus2,
                        ctx.quartalMinus3)) > 4;
    }

    /**
     * Differentialdiagnostische Abklärung (37510) nur mit Leistung 37500 im aktuellen Quartal oder im Vorquartal abrechenbar
     */
    @Rule(
            name = "Differentialdiagnostische Abklärung (37510) nur mit 37500 im aktuellen Quartal oder Vorquartal abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "37510"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean diagnosticWithoutInitialVisit(RuleContext ctx, Patient patient) {
        // True when 37510 is billed now but no 37500 appears in either the billing quarter or
        // quartalMinus1. For example, a 37500 two quarters back (quartalMinus2) is not enough and
        // gives true. A 37500 in the previous quarter gives false.
        return patient.hasLeistung("37510", ctx.billingQuartal) &&
                !patient.hasLeistung("37500", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1));
    }

    /**
     * Erstellen eines Gesamtbehandlungsplans (37520) einmal im Krankheitsfall abrechenbar
     */
    @Rule(
            name = "Erstellen eines Gesamtbehandlungsplans (37520) einmal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "37520"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean duplicateTreatmentPlan(RuleContext ctx, Patient patient) {
        // Unlike the 37500 and 37510 limits, there is no check that the current quarter holds a
        // 37520. Two entries spread across earlier quarters alone make this rule true.
        return patient.getLeistungCount("37520", Arrays.asList(
                ctx.billingQuartal,
                ctx.quartalMinus1,
                ctx.quartalMinus2,
                ctx.quartalMinus3)) > 1;
    }

    /**
     * Erstellen eines Gesamtbehandlungsplans (37520) nur mit Leistung 37500 im aktuellen Quartal oder im Vorquartal abrechenbar
     */
    @Rule(
            name = "Erstellen eines Gesamtbehandlungsplans (37520) nur mit 37500 im aktuellen Quartal oder Vorquartal abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "37520"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean treatmentPlanWithoutInitialVisit(RuleContext ctx, Patient patient) {
        // Same precondition as diagnosticWithoutInitialVisit, applied to 37520. A 37500 in the
        // current or previous quarter satisfies it.
        return patient.hasLeistung("37520", ctx.billingQuartal) &&
                !patient.hasLeistung("37500", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1));
    }

    /**
     * Zusatzpauschale für Leistungen des Bezugsarztes oder des Bezugspsychotherapeuten (37525) am Behandlungstag nicht neben 21232 abrechenbar
     */
    @Rule(
            name = "Zusatzpauschale für Leistungen des Bezugsarztes oder des Bezugspsychotherapeuten (37525) nicht neben 21232 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "21232",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean bezugsarztFeeConflictsSameDayWith21232(RuleContext ctx, Patient patient, Date date) {
        // Both codes are fixed in the method body and no gnrCodes parameter is taken. The rule is
        // true only when 37525 and 21232 fall on the same date in the billing quarter.
        return patient.hasLeistung("37525", ctx.billingQuartal, date) &&
                patient.hasLeistung("21232", ctx.billingQuartal, date);
    }

    /**
     * Koordination der Versorgung (37530) einmal im Behandlungsfall abrechenbar
     */
    @Rule(
            name = "Koordination der Versorgung (37530) einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "37530"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean duplicateCoordination(RuleContext ctx, Patient patient) {
        // Count-above-one check for 37530, limited to the billing quarter.
        return patient.getLeistungCount("37530", ctx.billingQuartal) > 1;
    }

    /**
     * Aufsuchen eines Patienten im häuslichen Umfeld durch eine nichtärztliche Person (37535) höchstens 3 Mal im Behandlungsfall abrechenbar
     */
    @Rule(
            name = "Aufsuchen eines Patienten im häuslichen Umfeld durch eine nichtärztliche Person (37535) höchstens 3 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "37535"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean exceedsHomeVisitLimit(RuleContext ctx, Patient patient) {
        // Strict limit of three: three 37535 entries give false, and a fourth gives 4 > 3, so
        // true.
        return patient.getLeistungCount("37535", ctx.billingQuartal) > 3;
    }

    /**
     * Aufsuchen eines Patienten im häuslichen Umfeld durch eine nichtärztliche Person (37535) am Behandlungstag nicht neben den angegebenen GNR abrechenbar
     */
    @Rule(
            name = "Aufsuchen eines Patienten im häuslichen Umfeld durch eine nichtärztliche Person (37535) nicht neben {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "03062|03063|38100|38105",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean homeVisitConflictsSameDay(RuleContext ctx, Patient patient, String gnrCodes, Date date) {
        // Checks that 37535 and any of the caller's gnrCodes appear on the same date in the
        // billing quarter. Entries on different days give false.
        return patient.hasLeistung("37535", ctx.billingQuartal, date) &&
                patient.hasLeistung(gnrCodes, ctx.billingQuartal, date);
    }

    /**
     * Fallbesprechung (37550) höchstens 4 Mal im Behandlungsfall abrechenbar
     */
    @Rule(
            name = "Fallbesprechung (37550) höchstens 4 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "37550"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean exceedsCaseConferenceLimit(RuleContext ctx, Patient patient) {
        // Strict limit of four for 37550 in the billing quarter. The fifth entry makes the count 5
        // and the result true.
        return patient.getLeistungCount("37550", ctx.billingQuartal) > 4;
    }

    /**
     * Zuschlag zur 37550 bei Teilnahme eines oder mehrerer nichtärztlicher bzw. nichtpsychotherapeutischer Teilnehmer (37551) höchstens 4 Mal im Behandlungsfall abrechenbar
     */
    @Rule(
            name = "Zuschlag zur 37550 bei Teilnahme eines oder mehrerer nichtärztlicher bzw. nichtpsychotherapeutischer Teilnehmer (37551) höchstens 4 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "37551"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean exceedsConferenceSurchargeLimit(RuleContext ctx, Patient patient) {
        // Same limit of four for the 37551 surcharge. It is counted independently of how many
        // 37550 entries exist.
        return patient.getLeistungCount("37551", ctx.billingQuartal) > 4;
    }

    /**
     * Zusatzpauschale für zusätzliche Organisations- und Managementaufgaben (37570) einmal im Behandlungsfall abrechenbar
     */
    @Rule(
            name = "Zusatzpauschale für zusätzliche Organisations- und Managementaufgaben (37570) einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "37570"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean duplicateManagementFee(RuleContext ctx, Patient patient) {
        // Count-above-one check for 37570 in the billing quarter.
        return patient.getLeistungCount("37570", ctx.billingQuartal) > 1;
    }

    /**
     * Differentialdiagnostische Abklärung (37510) nicht neben den angegebenen GNR abrechenbar
     */
    @Rule(
            name = "Differentialdiagnostische Abklärung (37510) nicht neben {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01205|01207|01210|01212|01214|01216|01218",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean diagnosticConflictsSameDay(RuleContext ctx, Patient patient, String gnrCodes, Date date) {
        // Same-day pairing of 37510 with the caller's gnrCodes. It uses the same code list in its
        // annotation as initialVisitConflictsSameDay, so a day with 37500, 37510 and one of those
        // codes makes both rules true.
        return patient.hasLeistung("37510", ctx.billingQuartal, date) &&
                patient.hasLeistung(gnrCodes, ctx.billingQuartal, date);
    }

    /**
     * Zusatzpauschale für Leistungen des Bezugsarztes oder des Bezugspsychotherapeuten (37525) einmal im Behandlungsfall abrechenbar
     */
    @Rule(
            name = "Zusatzpauschale für Leistungen des Bezugsarztes oder des Bezugspsychotherapeuten (37525) einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "37525"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean duplicateBezugsarztFee(RuleContext ctx, Patient patient) {
        // Count-above-one check for 37525 in the billing quarter. It is separate from the same-day
        // 21232 check in bezugsarztFeeConflictsSameDayWith21232.
        return patient.getLeistungCount("37525", ctx.billingQuartal) > 1;
    }
}
