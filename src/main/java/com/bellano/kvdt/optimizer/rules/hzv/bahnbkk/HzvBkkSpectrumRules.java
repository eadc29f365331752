/*
 * Checks one HzV contract's billings for the KV "Hessen" and flags what to remove, review or add.
 * The two @RulePrerequisite methods gate eligibility. Each @Rule method is then a static predicate
 * over a RuleContext and a Patient: daily ones also take the treatment Date, some take the gnr
 * String from their annotation, and a few take an Action to attach an APK. Almost every lookup
 * wraps its codes with the contract's gnr(...) helper, while a few pass raw codes to reach the
 * non-HzV side of the record. Count and history checks read the billing quarter plus the earlier
 * quarters listed in each @RuleRequirement. The class holds only two constant strings and no
 * mutable state.
 */
package com.bellano.kvdt.optimizer.rules.hzv.bahnbkk;

import com.bellano.kvdt.importer.ContainerType;
import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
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
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.LeistungPredicates;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * HzV rules for the BKK spectrumK contract (KV Hessen).
 */
@Rules(RuleCategory.HZV)
public class HzvBkkSpectrumRules {

    /** IKs of the BKK spectrumK contract. */
    private static final String bkkSpectrumIks = "102122557|101931440|101922757|107832012|108035612|106492393|102137985";

    /** Diagnosis prefixes that justify the psychosomatic services 35100/35110. */
    private static final String leitlinienDiagnosen = "F31|F32|F33|F34|F38|F39|F40|F41|F42|F43|F44|F45|F48|F50|F51|F52|F53|F54|F55|F59|F60|F61|F62|F63|F64|F65|F66|F68|F69|F70|F71|F72|F73|F74|F78|F79|F90|F91|F92|F93|F94|F95|F96|F97|F98|F99|Z55|Z56|Z59|Z62|Z63|Z72|Z73|Z74";

    /** Primary eligibility — Hessen KV only. */
    @RulePrerequisite
    public static boolean isHessen(RuleContext context) {
        // First gate, based only on the context's KV; the patient is not consulted here.
        return context.isKv("Hessen");
    }

    /** Secondary eligibility — must be BKK SpectrumK patient with active HzV. */
    @RulePrerequisite
    public static boolean isBkkSpectrumPatient(RuleContext context, Patient patient) {
        // All three conditions must hold. Because of short-circuit evaluation,
        // context.isHzvPatient and hasHzvVertrag run only when the patient's IK matches one of the
        // pipe-separated entries in bkkSpectrumIks.
        return patient.hasIk(bkkSpectrumIks)
                && context.isHzvPatient(patient)
                && patient.hasHzvVertrag(Hzv.BUNDESWEIT_BKKSPECTRUM);
    }

    /**
     * The billing quarter stands in for the Behandlungsfall. Two 0003 entries give a count of 2,
     * which is over 1, so the rule fires; a single entry gives 1 and passes.
     */
    @Rule(name = "HzV spectrumK Behandlungspauschale Chroniker (0003) einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0003",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ})
    public static boolean chronikerGpPauschaleOncePerCase(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0003"), context.billingQuartal) > 1;
    }

    /**
     * Presence of 0004 or 0005 anywhere in the quarter, not on the same day, is taken to mean the
     * billing doctor is not the Betreuarzt. One 0003 plus one 0005 on different days still fires.
     */
    @Rule(name = "HzV spectrumK Behandlungspauschale Chroniker (0003) nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0003",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ})
    public static boolean chronikerGpPauschaleOnlyByBetreuer(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0003"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal);
    }

    /**
     * The personal APK is approximated by the contract's 0000 flat rate, which another rule here
     * calls the Betreuungspauschale. A quarter with 0003 but no 0000 fires; when both are present
     * the method returns false.
     */
    @Rule(name = "HzV spectrumK Behandlungspauschale Chroniker (0003) ben\u00f6tigt mindestens einen pers\u00f6nlichen APK im Quartal",
            action = ActionType.ENTFERNEN,
            gnr = "0003",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ})
    public static boolean chronikerGpPauschaleRequiresPersonalApk(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0003"), context.billingQuartal)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal);
    }

    /**
     * Same count pattern as the 0003 rule. Two 0004 entries in the billing quarter give 2 > 1 and
     * fire.
     */
    @Rule(name = "HzV spectrumK Vertreterpauschale (0004) nur einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0004",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ})
    public static boolean vertreterPauschaleOncePerCase(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004"), context.billingQuartal) > 1;
    }

    /**
     * Both lookups are limited to the given date, so 0004 and 0005 on different days of the
     * quarter never fire. The action is only a review, not a removal.
     */
    @Rule(name = "HzV spectrumK Vertreterpauschale (0004) am Behandlungstag nicht mit Zielauftragspauschale (0005) abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "0004",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean vertreterPauschaleNotParticipatedWithZielauftragspauschale(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004"), context.billingQuartal, date)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0005"), context.billingQuartal, date);
    }

    /**
     * Both codes must fall on the same date. The order of the two hasLeistung calls does not
     * matter, since && is symmetric.
     */
    @Rule(name = "HzV spectrumK Unvorhergesehene Inanspruchnahme I (01100) am Behandlungstag nicht neben Zielauftragspauschale (0005) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01100",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean unvorhergesehenIParticipatedWithZielauftragspauschale(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0005"), context.billingQuartal, date)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01100"), context.billingQuartal, date);
    }

    /**
     * Uses getLeistungCountFromDate for the given date, so a result of 2 or more flags 01100 for
     * review instead of removing it, because the rule name allows exceptional repeats.
     */
    @Rule(name = "HzV spectrumK Unvorhergesehene Inanspruchnahme I (01100) in Ausnahmef\u00e4llen mehrfach am Behandlungstag abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01100",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean unvorhergesehenIMultipleOccuranceExceptionallyPerDayPossible(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01100"), context.billingQuartal, date) > 1;
    }

    /**
     * Mirror of the 01100 rule for 01101: 0005 on the same date leads to removal.
     */
    @Rule(name = "HzV spectrumK Unvorhergesehene Inanspruchnahme II (01101) am Behandlungstag nicht neben Zielauftragspauschale (0005) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01101",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean unvorhergesehenIIParticipatedWithZielauftragspauschale(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01101"), context.billingQuartal, date)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0005"), context.billingQuartal, date);
    }

    /**
     * Any count above 1 from getLeistungCountFromDate for 01101 on this date triggers a review,
     * not a removal.
     */
    @Rule(name = "HzV spectrumK Unvorhergesehene Inanspruchnahme II (01101) in Ausnahmef\u00e4llen mehrfach am Behandlungstag abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01101",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean unvorhergesehenIIMultipleOccuranceExceptionallyPerDayPossible(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01101"), context.billingQuartal, date) > 1;
    }

    /**
     * The code pair is checked per date, but the D22/T01 exemption is checked across the whole
     * billing quarter. A qualifying diagnosis on any day therefore clears every same-day pairing
     * of 02300 with 02301 or 02302.
     */
    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff I (02300) nicht neben 02301,02302 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02300",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kleinchirurgischParticipationINotWithKleinchirurgischParticipationIImaybeAllowedIfDiagnoseAndReImbursement(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02300"), context.billingQuartal, date)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02301|02302"), context.billingQuartal, date)
                && !patient.hasDiagnoseBeginntMit("D22|T01", context.billingQuartal);
    }

    /**
     * The gnr parameter carries one of the three codes from the annotation, and only that code is
     * counted. Two 02300 on one day with no D22/T01 diagnosis in the quarter gives 2 > 1 and
     * fires. With such a diagnosis this rule stays silent and the five-per-day rule applies
     * instead.
     */
    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff h\u00f6chstens 1 mal am Behandlungstag abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "02300|02301|02302",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kleinchirurgischParticipationMaximallyOneTimePerDay(RuleContext context, Patient patient, String gnr, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr(gnr), context.billingQuartal, date) > 1
                && !patient.hasDiagnoseBeginntMit("D22|T01", context.billingQuartal);
    }

    /**
     * Same structure as the 02300 pairing rule, limited to 02301 with 02302. The D22/T01 exemption
     * again looks at the whole quarter.
     */
    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff II (02301) nicht neben 02302 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02301",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kleinchirurgischParticipationIINotWithKleinchirurgischParticipationIIImaybeAllowedIfDiagnoseAndReimbursement(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02301"), context.billingQuartal, date)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02302"), context.billingQuartal, date)
                && !patient.hasDiagnoseBeginntMit("D22|T01", context.billingQuartal);
    }

    // With a D22/T01 diagnosis up to five small surgeries per day are allowed
    @Rule(name = "HzV spectrumK Kleinchirurgische Eingriffe 02300/02301/02302 h\u00f6chstens 5 mal am Behandlungstag abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "02300/02301/02302",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kleinchirurgischParticipationIIMaximallyFiveTimes(RuleContext context, Patient patient, Date date) {
        // Counterpart of the once-per-day check: it only applies when a D22/T01 diagnosis exists
        // and counts all three codes together. Six entries on one day give 6 > 5 and fire; five
        // entries pass.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02300|02301|02302"), context.billingQuartal, date) > 5
                && patient.hasDiagnoseBeginntMit("D22|T01", context.billingQuartal);
    }

    /**
     * The count spans the billing quarter and the three quarters before it, matching the four
     * quarters in the RuleRequirement. The hasLeistung guard keeps the rule from firing when the
     * excess lies only in earlier quarters. One 03240 in each of three of these quarters gives 3 >
     * 2 and fires, provided one of them is in the billing quarter.
     */
    @Rule(name = "HzV spectrumK Haus\u00e4rztlichgeriatrisches Basisassessment (03240) h\u00f6chstens 2 Mal im Versichertenteilnahmejahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "03240",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean geriatricAssessmentParticipationMaximallyTwoTimesPerInsuranceYear(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("03240"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("03240"),
                        Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) > 2;
    }

    /**
     * Only the billing quarter is counted. Three 33042 entries give 3 > 2 and fire.
     */
    @Rule(name = "HzV spectrumK Abdominelle Sonographie (33042) h\u00f6chstens 2 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "33042",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ})
    public static boolean abdominalSonographieParticipationMaximallyTwoTimes(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("33042"), context.billingQuartal) > 2;
    }

    /**
     * Fires only when both codes fall on the same date. The annotation names 35110, not 35100, as
     * the code this rule targets.
     */
    @Rule(name = "HzV spectrumK Differentialdiagnostische Kl\u00e4rung psychosomatischer Krankheitszust\u00e4nde (35100) und Verbale Intervention (35110) am Behandlungstag nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "35110",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean differentialdiagnostischeParticipationAndVerbaleInterventionNotWithTheSameDay(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35100"), context.billingQuartal, date)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35110"), context.billingQuartal, date);
    }

    /**
     * Counts 35110 for the given date. Four entries give 4 > 3 and fire; three pass.
     */
    @Rule(name = "HzV spectrumK Verbale Intervention bei psychosomatischen Krankheitszust\u00e4nden (35110) h\u00f6chstens 3 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "35110",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean verbaleInterventionParticipationMaximallyThreeTimesPerDay(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35110"), context.billingQuartal, date) > 3;
    }

    /**
     * Counts OVS over the billing quarter only. A second video consultation in the same quarter
     * makes the count 2 and fires.
     */
    @Rule(name = "HzV spectrumK Videosprechstunde (OVS) nur einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "OVS",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ})
    public static boolean videoSprechstundeParticipationMaximallyOnceTimesPerCase(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("OVS"), context.billingQuartal) > 1;
    }

    /**
     * The code pairs KKP with 0004 or 0005 anywhere in the quarter and never counts KKP itself. It
     * is the same Betreuarzt test used for 0003 and 01732.
     */
    @Rule(name = "HzV spectrumK Koordinierungs- und Kommunikationspauschale (KKP) nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "KKP",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ})
    public static boolean kkpParticipationMaximallyOnceTimesPerCase(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("KKP"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal);
    }

    /**
     * Looks back over four quarters, as in the 03240 rule. One KKP in the billing quarter plus one
     * in quartalMinus2 gives 2 > 1 and fires. A KKP that appears only in earlier quarters does not
     * fire, because the billing-quarter guard fails.
     */
    @Rule(name = "HzV spectrumK Koordinierungs- und Kommunikationspauschale (KKP) nur einmal im Versichertenteilnahmejahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "KKP",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean kkpParticipationMaximallyOnceTimesPerInsuranceYear(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("KKP"), context.billingQuartal)
            && patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("KKP"),
                    Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) > 1;
    }

    /**
     * The history range comes from Quartal.getBisJahresanfang for the billing quarter, which the
     * RuleRequirement BIS_JAHRESANFANG also names. A second 01731 inside that range makes the
     * count 2 and fires, but only while one of them is in the billing quarter.
     */
    @Rule(name = "HzV spectrumK Krebsfr\u00fcherkennungsuntersuchung Mann (01731) nur einmal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.BIS_JAHRESANFANG})
    public static boolean krebsfruherkennungMaleParticipationMaximumOnceTimesPerInsuranceYear(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01731"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01731"),
                        Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
    }

    /**
     * getAlterAnTag gives the age in years on the treatment date. A patient aged 44 on the day of
     * the 01731 fires; at 45 the rule passes.
     */
    @Rule(name = "HzV spectrumK Patient ist zu jung f\u00fcr Krebsfr\u00fcherkennungsuntersuchung Mann (01731)",
            action = ActionType.ENTFERNEN,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean krebsfruherkennungMaleParticipationExecutedLatestSinceAge45(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01731"), context.billingQuartal, date)
            && (patient.getAlterAnTag(date) < 45);
    }

    /**
     * The gnr parameter holds the code from the annotation's 0004|0005 list; the {gnr} placeholder
     * in the rule name shows the same code. Both codes must fall on the same date as the 01731.
     */
    @Rule(name = "HzV spectrumK Krebsfr\u00fcherkennungsuntersuchung Mann (01731) nicht neben {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0004|0005",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean krebsfruherkennungMaleParticipationNotWithOtherLeistungAtTheSameDay(RuleContext context, Patient patient, String gnr, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01731"), context.billingQuartal, date)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr(gnr), context.billingQuartal, date);
    }

    /**
     * Suggestion rule: it returns true only when nothing already used up the yearly slot and the
     * visit qualifies. Each early return below blocks the suggestion for a separate reason.
     */
    @Rule(name = "HzV spectrumK Krebsfr\u00fcherkennungsuntersuchung Mann (01731) einmal im Kalenderjahr m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.BIS_JAHRESANFANG})
    public static boolean krebsfruherkennungMaleOncePerYearPossible(RuleContext context, Patient patient, Date date) {
        // Any 01731 already in the getBisJahresanfang range, including the billing quarter, means
        // the yearly exam was done.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01731"), Quartal.getBisJahresanfang(context.billingQuartal))) {
            return false;
        }

        // A 0004 or 0005 anywhere in the quarter blocks the suggestion, matching the same-day
        // exclusion rule above.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }

        // Needs a 0000 on this exact date, an age of at least 45 (over 44) and the sex "M".
        // Calling "M".equals on the literal turns a null getGeschlecht into false instead of an
        // exception.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) > 44 && "M".equals(patient.getGeschlecht());
    }

    /**
     * Fires for any sex value other than "M", including null, because the negated equals call is
     * made on the literal.
     */
    @Rule(name = "HzV spectrumK Krebsfr\u00fcherkennungsuntersuchung Mann (01731) nur bei M\u00e4nnern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ})
    public static boolean krebsfruherkennungMaleOnlyForMen(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01731"), context.billingQuartal)
                && !"M".equals(patient.getGeschlecht());
    }

    /**
     * The count runs over the Quartal.getBisVorjahr range for the billing quarter. A 01732 in the
     * billing quarter plus one earlier inside that range gives 2 and fires.
     */
    @Rule(name = "HzV spectrumK Gesundheitsuntersuchung (01732) nur einmal in zwei Kalenderjahren abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01732",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean gesundheitsuntersuchungOncePerTwoYears(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01732"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01732"),
                        Quartal.getBisVorjahr(context.billingQuartal)) > 1;
    }

    /**
     * Suggests 01732 when the getBisVorjahr range holds none, there is no 0004 or 0005 in the
     * quarter, and the date carries a 0000. The patient must be at least 35 (over 34), which
     * matches the too-young rule's cut at under 35.
     */
    @Rule(name = "HzV spectrumK Gesundheitsuntersuchung (01732) einmal in zwei Kalenderjahren m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01732",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean gesundheitsuntersuchungOncePerTwoYearsPossible(RuleContext context, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01732"), Quartal.getBisVorjahr(context.billingQuartal))) {
            return false;
        }

        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) > 34;
    }

    /**
     * Age in years on the treatment date. 34 fires; 35 passes, which lines up with the suggestion
     * rule's threshold of over 34.
     */
    @Rule(name = "HzV spectrumK Patient ist zu jung f\u00fcr Gesundheitsuntersuchung (01732)",
            action = ActionType.ENTFERNEN,
            gnr = "01732",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean gesundheitsuntersuchungPatientTooYoung(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01732"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) < 35;
    }

    /**
     * The same Betreuarzt test as for 0003: 01732 together with 0004 or 0005 in the quarter, on
     * any days.
     */
    @Rule(name = "HzV spectrumK Gesundheitsuntersuchung (01732) nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01732",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ})
    public static boolean gesundheitsuntersuchungOnlyByBetreuer(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01732"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal);
    }

    /**
     * Uses the longer Quartal.getBisVorvorjahr range. A second 01740 anywhere in that range, while
     * one is in the billing quarter, makes the count 2 and fires.
     */
    @Rule(name = "HzV spectrumK Beratung zur Fr\u00fcherkennung des kolorektalen Karzinoms (01740) nur einmal abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01740",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.BIS_VORVORJAHR})
    public static boolean colorectalCarcinomaFruherkennungCounselingParticipationMaximallyOnceTimesPerYear(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01740"), context.billingQuartal)
            && patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01740"),
                    Quartal.getBisVorvorjahr(context.billingQuartal)) > 1;
    }

    /**
     * Unlike the 01731 and 01732 suggestions, this one has no 0004/0005 exclusion. It needs no
     * prior 01740 in the getBisVorvorjahr range, a 0000 on the date, and an age of 50, 51 or 52
     * (over 49 and under 53). An age of 53 gives false.
     */
    @Rule(name = "HzV spectrumK Beratung zur Fr\u00fcherkennung des kolorektalen Karzinoms (01740) einmal m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01740",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.BIS_VORVORJAHR})
    public static boolean colorectalCarcinomaFruherkennungCounselingOncePossible(RuleContext context, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01740"), Quartal.getBisVorvorjahr(context.billingQuartal))) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) > 49 && patient.getAlterAnTag(date) < 53;
    }

     /**
      * Age under 50 on the treatment date fires, so 49 is flagged and 50 passes, which fits the
      * suggestion window's lower bound.
      */
     @Rule(name = "HzV spectrumK Patient ist zu jung f\u00fcr Beratung zur Fr\u00fcherkennung des kolorektalen Karzinoms (01740)",
             action = ActionType.ENTFERNEN,
             gnr = "01740",
             hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
             daily = true)
     @RuleRequirement({Quartale.AQ})
     public static boolean colorectalCarcinomaFruherkennungCounselingParticipationExecutedLatestSinceAge50(RuleContext context, Patient patient, Date date) {
         return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01740"), context.billingQuartal, date)
             && (patient.getAlterAnTag(date) < 50);
     }

    /**
     * Same-day pairing check in the style of the 01731 rule: 01745 is removed when the gnr code,
     * 0004 or 0005, shares its date.
     */
    @Rule(name = "HzV spectrumK Hautkrebsscreening (01745) nicht neben {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0004|0005",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean cancerScreeningParticipationNotWithOtherLeistungAtTheSameDay(RuleContext context, Patient patient, String gnr, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01745"), context.billingQuartal, date)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr(gnr), context.billingQuartal, date);
    }

    /**
     * Counts 01745 over the getBisVorjahr range. Two screenings in that range, one of them in the
     * billing quarter, fire.
     */
    @Rule(name = "HzV spectrumK Hautkrebsscreening (01745) nur einmal in zwei Kalenderjahren abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01745",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean cancerScreeningParticipationMaximallyOnceTimesPerTwoInsuranceYears(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01745"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01745"),
                Quartal.getBisVorjahr(context.billingQuartal)) > 1;
    }

    // A screening billed in either the HzV or the KV schein blocks the suggestion
    @Rule(name = "HzV spectrumK Hautkrebsscreening (01745) einmal in zwei Kalenderjahren m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01745",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean cancerScreeningOncePerTwoYearsPossible(RuleContext context, Patient patient, Date date) {
        // A prior 01746 blocks the suggestion just as a prior 01745 does, so either code used in
        // the range consumes the two-year slot.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01745|01746"), Quartal.getBisVorjahr(context.billingQuartal))) {
            return false;
        }

        // Same codes and range but passed without the contract's gnr wrapper. Both lookups must
        // come back empty for the method to continue.
        if (patient.hasLeistung("01745|01746", Quartal.getBisVorjahr(context.billingQuartal))) {
            return false;
        }

        // As with the other suggestions here, a 0004 or 0005 in the quarter blocks it.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }

        // The visit must carry a 0000 on the date and the patient must be at least 35 (over 34).
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) > 34;
    }

    /**
     * Ages under 35 on the treatment date fire; 35 passes.
     */
    @Rule(name = "HzV spectrumK Patient ist zu jung f\u00fcr Hautkrebsscreening (01745)",
            action = ActionType.ENTFERNEN,
            gnr = "01745",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean cancerScreeningPatientTooYoung(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01745"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) < 35;
    }

    /**
     * Same-day pairing check for 01746: it fires when the gnr code, 0004 or 0005, shares the date.
     */
    @Rule(name = "HzV spectrumK Zuschlag HKS zur 01732 (01746) nicht neben {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0004|0005",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean hksZuschlagNotWithOtherLeistungAtTheSameDay(RuleContext context, Patient patient, String gnr, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01746"), context.billingQuartal, date)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr(gnr), context.billingQuartal, date);
    }

    /**
     * Counts 01746 over the getBisVorjahr range. Two entries, one of them in the billing quarter,
     * give 2 and fire.
     */
    @Rule(name = "HzV spectrumK Zuschlag HKS zur 01732 (01746) nur einmal in zwei Kalenderjahren abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01746",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean hksZuschlagOncePerTwoYears(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01746"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01746"),
                Quartal.getBisVorjahr(context.billingQuartal)) > 1;
    }

    /**
     * Checks 01746 and 01745 together, both wrapped and raw, over the getBisVorjahr range. Unlike
     * the 01745 suggestion, it needs a 01732 on the date instead of a 0000 and has no 0004/0005
     * exclusion.
     */
    @Rule(name = "HzV spectrumK Zuschlag HKS zur 01732 (01746) einmal in zwei Kalenderjahren m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01746",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean hksZuschlagOncePerTwoYearsPossible(RuleContext context, Patient patient, Date date) {
        // Either code already billed under the contract in the range blocks the suggestion.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01746|01745"), Quartal.getBisVorjahr(context.billingQuartal))) {
            return false;
        }

        // Same check on the raw codes. Both lookups must miss before the age and 01732 test runs.
        if (patient.hasLeistung("01746|01745", Quartal.getBisVorjahr(context.billingQuartal))) {
            return false;
        }

        // Ties the surcharge to a 01732 on the same date. The age must be over 34, so 35 is the
        // first eligible year.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01732"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) > 34;
    }

    /**
     * Ages under 35 on the treatment date fire.
     */
    @Rule(name = "HzV spectrumK Patient ist zu jung f\u00fcr Zuschlag HKS zur 01732 (01746)",
            action = ActionType.ENTFERNEN,
            gnr = "01746",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean hksZuschlagPatientTooYoung(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01746"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) < 35;
    }

    /**
     * Returns true only for a day that has 01746 without a 01732. The early return handles the
     * case where both are present.
     */
    @Rule(name = "HzV spectrumK Zuschlag HKS zur 01732 (01746) nur neben 01732 abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01746",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean hksZuschlagOnlyWithGesundheitsuntersuchung(RuleContext context, Patient patient, Date date) {
        // A 01732 on the same date makes the surcharge valid, so nothing is flagged.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01732"), context.billingQuartal, date)) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01746"), context.billingQuartal, date);
    }

    /**
     * A child under 36 days old (days 0 to 35) with a 0000 on the date gets the suggestion, unless
     * a 01707 already appears in the billing quarter or the one before it. The two-quarter
     * lookback matters because a screening done a few weeks earlier can fall into the previous
     * quarter.
     */
    @Rule(name = "HzV spectrumK erweitertes Neugeborenenscreening (01707) einmal bis 5. Lebenswoche m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01707",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean neugeborenenscreeningPossible(RuleContext context, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01707"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, date)
                && patient.getAlterInTage(date) < 36;
    }

    /**
     * A 01707 in the billing quarter plus another in quartalMinus1 gives a count of 2 and fires.
     * Entries only in the previous quarter do not fire, because of the billing-quarter guard.
     */
    @Rule(name = "HzV spectrumK erweitertes Neugeborenenscreening (01707) nur einmal bis 5. Lebenswoche m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01707",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean neugeborenenscreeningOnlyOnce(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01707"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01707"),
                        Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
    }

    /**
     * getAlterInTage gives the age in days on the treatment date. Day 35 passes and day 36 fires,
     * which is the exact complement of the suggestion's under-36 bound.
     */
    @Rule(name = "HzV spectrumK erweitertes Neugeborenenscreening (01707) nur bis 5. Lebenswoche m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01707",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean neugeborenenscreeningTooOld(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01707"), context.billingQuartal, date)
                && patient.getAlterInTage(date) > 35;
    }

    /**
     * U1 window is days 0 to 2 (under 3). The suggestion needs a 0000 on the date and no 01711 in
     * the billing or previous quarter.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U1 (01711) einmal bis 2. Lebenstag m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01711",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean kindervorsorgeU1Possible(RuleContext context, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01711"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, date)
                && patient.getAlterInTage(date) < 3;
    }

    /**
     * Two 01711 across the billing quarter and the one before it fire, as long as one of them is
     * in the billing quarter.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U1 (01711) nur einmal bis 2. Lebenstag m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01711",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean kindervorsorgeU1OnlyOnce(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01711"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01711"),
                        Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
    }

    /**
     * Age over 2 days fires, so day 3 is the first flagged day, just past the suggestion's under-3
     * window.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U1 (01711) nur bis 2. Lebenstag m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01711",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kindervorsorgeU1TooOld(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01711"), context.billingQuartal, date)
                && patient.getAlterInTage(date) > 2;
    }

    /**
     * U2 window is days 3 to 14 (over 2 and under 15). The checks are otherwise the same as for
     * U1: 0000 on the date and no earlier 01712 in two quarters.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U2 (01712) am 3. bis 14. Lebenstag m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01712",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean kindervorsorgeU2Possible(RuleContext context, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01712"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, date)
                && patient.getAlterInTage(date) > 2 && patient.getAlterInTage(date) < 15;
    }

    /**
     * Two-quarter duplicate count for 01712; it needs one entry in the billing quarter.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U2 (01712) nur einmal bis 14. Lebenstag m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01712",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean kindervorsorgeU2OnlyOnce(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01712"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01712"),
                        Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
    }

    /**
     * Day 15 and later fire; day 14 is the last day accepted.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U2 (01712) nur bis 14. Lebenstag m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01712",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kindervorsorgeU2TooOld(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01712"), context.billingQuartal, date)
                && patient.getAlterInTage(date) > 14;
    }

    /**
     * Days 0 to 2 fire. Together with the too-old rule, the accepted range is 3 to 14, which
     * matches the suggestion window.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U2 (01712) erst ab 3. Lebenstag m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01712",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kindervorsorgeU2TooYoung(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01712"), context.billingQuartal, date)
                && patient.getAlterInTage(date) < 3;
    }

    /**
     * The suggestion window is days 22 to 35 (over 21 and under 36). That is narrower than the
     * range the removal rules below accept, which is days 15 to 49.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U3 (01713) in der 3. bis 8. Lebenswoche m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01713",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean kindervorsorgeU3Possible(RuleContext context, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01713"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, date)
                && patient.getAlterInTage(date) > 21 && patient.getAlterInTage(date) < 36;
    }

    /**
     * Two-quarter duplicate count for 01713, guarded by a billing-quarter entry.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U3 (01713) nur einmal bis 8. Lebenswoche m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01713",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean kindervorsorgeU3OnlyOnce(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01713"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01713"),
                        Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
    }

    /**
     * Fires from day 50 on (over 49).
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U3 (01713) nur bis 8. Lebenswoche m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01713",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kindervorsorgeU3TooOld(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01713"), context.billingQuartal, date)
                && patient.getAlterInTage(date) > 49;
    }

    /**
     * Fires for days 0 to 14 (under 15).
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U3 (01713) erst ab 3. Lebenswoche m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01713",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kindervorsorgeU3TooYoung(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01713"), context.billingQuartal, date)
                && patient.getAlterInTage(date) < 15;
    }

    /**
     * U4 window is days 31 to 135 (over 30 and under 136). It needs a 0000 on the date and no
     * 01714 in the last two quarters.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U4 (01714) im 2. bis 4.5 Lebensmonat m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01714",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean kindervorsorgeU4Possible(RuleContext context, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01714"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, date)
                && patient.getAlterInTage(date) > 30 && patient.getAlterInTage(date) < 136;
    }

    /**
     * Two-quarter duplicate count for 01714, guarded by a billing-quarter entry.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U4 (01714) nur einmal bis 4.5 Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01714",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean kindervorsorgeU4OnlyOnce(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01714"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01714"),
                        Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
    }

    /**
     * Fires from day 136 on. Day 135 is the last day accepted, matching the suggestion's upper
     * bound.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U4 (01714) nur bis 4.5 Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01714",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kindervorsorgeU4TooOld(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01714"), context.billingQuartal, date)
                && patient.getAlterInTage(date) > 135;
    }

    /**
     * Fires for days 0 to 30. Day 31, the suggestion's first day, passes.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U4 (01714) erst ab 2. Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01714",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kindervorsorgeU4TooYoung(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01714"), context.billingQuartal, date)
                && patient.getAlterInTage(date) < 31;
    }

    /**
     * U5 window is days 121 to 240 (over 120 and under 241). It needs a 0000 on the date and no
     * 01715 in the last two quarters.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U5 (01715) im 5. bis 8. Lebensmonat m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01715",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean kindervorsorgeU5Possible(RuleContext context, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01715"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, date)
                && patient.getAlterInTage(date) > 120 && patient.getAlterInTage(date) < 241;
    }

    /**
     * Two-quarter duplicate count for 01715, guarded by a billing-quarter entry.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U5 (01715) nur einmal bis 8. Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01715",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean kindervorsorgeU5OnlyOnce(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01715"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01715"),
                        Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
    }

    /**
     * Fires from day 241 on. That is also where the U6 suggestion window starts, so the two
     * windows meet without a gap.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U5 (01715) nur bis 8. Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01715",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kindervorsorgeU5TooOld(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01715"), context.billingQuartal, date)
                && patient.getAlterInTage(date) > 240;
    }

    /**
     * Fires for days 0 to 120 (under 121), the complement of the suggestion's lower bound.
     */
    @Rule(name = "HzV spectrumKK Kindervorsorgeuntersuchung U5 (01715) erst ab 5. Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01715",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kindervorsorgeU5TooYoung(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01715"), context.billingQuartal, date)
                && patient.getAlterInTage(date) < 121;
    }

    /**
     * U6 window is days 241 to 420 (over 240 and under 421), the same two-quarter lookback as the
     * other U exams.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U6 (01716) im 9. bis 14. Lebensmonat m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01716",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean kindervorsorgeU6Possible(RuleContext context, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01716"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, date)
                && patient.getAlterInTage(date) > 240 && patient.getAlterInTage(date) < 421;
    }

    /**
     * Two-quarter duplicate count for 01716, guarded by a billing-quarter entry.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U6 (01716) nur einmal bis 14. Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01716",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean kindervorsorgeU6OnlyOnce(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01716"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01716"),
                        Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
    }

    /**
     * Fires from day 421 on; day 420 is accepted.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U6 (01716) nur bis 14. Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01716",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kindervorsorgeU6TooOld(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01716"), context.billingQuartal, date)
                && patient.getAlterInTage(date) > 420;
    }

    /**
     * Fires for days 0 to 240. Day 241, the first day after the U5 window, passes.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U6 (01716) erst ab 9. Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01716",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kindervorsorgeU6TooYoung(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01716"), context.billingQuartal, date)
                && patient.getAlterInTage(date) < 241;
    }

    /**
     * U7 window is days 571 to 810 (over 570 and under 811). It needs a 0000 on the date and no
     * 01717 in the last two quarters.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7 (01717) im 20. bis 27. Lebensmonat m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01717",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean kindervorsorgeU7Possible(RuleContext context, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01717"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, date)
                && patient.getAlterInTage(date) > 570 && patient.getAlterInTage(date) < 811;
    }

    /**
     * Two-quarter duplicate count for 01717, guarded by a billing-quarter entry.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7 (01717) nur einmal bis 27. Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01717",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean kindervorsorgeU7OnlyOnce(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01717"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01717"),
                        Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
    }

    /**
     * Fires from day 811 on; day 810 is the last accepted day.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7 (01717) nur bis 27. Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01717",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kindervorsorgeU7TooOld(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01717"), context.billingQuartal, date)
                && patient.getAlterInTage(date) > 810;
    }

    /**
     * Fires for ages under 571 days, the complement of the suggestion's lower bound.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7 (01717) erst ab 20. Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01717",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kindervorsorgeU7TooYoung(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01717"), context.billingQuartal, date)
                && patient.getAlterInTage(date) < 571;
    }

    /**
     * U7a window is days 961 to 1140 (over 960 and under 1141). The code is 01723, and the same
     * two-quarter lookback applies.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7a (01723) im 33. bis 38. Lebensmonat m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01723",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean kindervorsorgeU7aPossible(RuleContext context, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01723"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, date)
                && patient.getAlterInTage(date) > 960 && patient.getAlterInTage(date) < 1141;
    }

    /**
     * Two-quarter duplicate count for 01723, guarded by a billing-quarter entry.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7a (01723) nur einmal bis 38. Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01723",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean kindervorsorgeU7aOnlyOnce(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01723"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01723"),
                        Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
    }

    /**
     * Fires from day 1141 on.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7a (01723) nur bis 38. Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01723",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kindervorsorgeU7aTooOld(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01723"), context.billingQuartal, date)
                && patient.getAlterInTage(date) > 1140;
    }

    /**
     * Fires for ages under 961 days.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7a (01723) erst ab 33. Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01723",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kindervorsorgeU7aTooYoung(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01723"), context.billingQuartal, date)
                && patient.getAlterInTage(date) < 961;
    }

    /**
     * U8 window is days 1261 to 1500 (over 1260 and under 1501). It needs a 0000 on the date and
     * no 01718 in the last two quarters.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U8 (01718) im 43. bis 50. Lebensmonat m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01718",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean kindervorsorgeU8Possible(RuleContext context, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01718"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, date)
                && patient.getAlterInTage(date) > 1260 && patient.getAlterInTage(date) < 1501;
    }

    /**
     * Two-quarter duplicate count for 01718, guarded by a billing-quarter entry.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U8 (01718) nur einmal bis 50. Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01718",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean kindervorsorgeU8OnlyOnce(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01718"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01718"),
                        Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
    }

    /**
     * Fires from day 1501 on; day 1500 is accepted.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U8 (01718) nur bis 50. Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01718",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kindervorsorgeU8TooOld(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01718"), context.billingQuartal, date)
                && patient.getAlterInTage(date) > 1500;
    }

    /**
     * Fires for ages under 1261 days.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U8 (01718) erst ab 43. Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01718",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kindervorsorgeU8TooYoung(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01718"), context.billingQuartal, date)
                && patient.getAlterInTage(date) < 1261;
    }

    /**
     * U9 window is days 1711 to 1980 (over 1710 and under 1981). Unlike the earlier U exams, the
     * lookback covers three quarters, matching the VVQ entry in the RuleRequirement.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U9 (01719) im 58. bis 66. Lebensmonat m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01719",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean kindervorsorgeU9Possible(RuleContext context, Patient patient, Date date) {
        // Any 01719 in the billing quarter or either of the two before it blocks the suggestion.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01719"),
                Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2))) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, date)
                && patient.getAlterInTage(date) > 1710 && patient.getAlterInTage(date) < 1981;
    }

    /**
     * Counts 01719 over three quarters. The billing-quarter guard keeps older duplicates from
     * firing alone.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U9 (01719) nur einmal bis 66. Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01719",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean kindervorsorgeU9OnlyOnce(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01719"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01719"),
                        Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2)) > 1;
    }

    /**
     * Fires from day 1981 on.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U9 (01719) nur bis 66. Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01719",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kindervorsorgeU9TooOld(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01719"), context.billingQuartal, date)
                && patient.getAlterInTage(date) > 1980;
    }

    /**
     * Fires for ages under 1711 days.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U9 (01719) erst ab 58. Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01719",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kindervorsorgeU9TooYoung(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01719"), context.billingQuartal, date)
                && patient.getAlterInTage(date) < 1711;
    }

    /**
     * From U10 on, age is taken in years via getAlterAnTag, not in days. Ages 7 and 8 qualify
     * (over 6 and under 9). Prior U10 billings are searched over the getBisVorvorjahr range.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U10 (U10) bei 7-8 j\u00e4hrigen m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "U10",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.BIS_VORVORJAHR})
    public static boolean kindervorsorgeU10Possible(RuleContext context, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("U10"), Quartal.getBisVorvorjahr(context.billingQuartal))) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) > 6 && patient.getAlterAnTag(date) < 9;
    }

    /**
     * Counts U10 over the getBisVorvorjahr range; a second entry fires while one is in the billing
     * quarter.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U10 (U10) nur einmal bis 8 Jahre m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "U10",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.BIS_VORVORJAHR})
    public static boolean kindervorsorgeU10OnlyOnce(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("U10"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("U10"),
                        Quartal.getBisVorvorjahr(context.billingQuartal)) > 1;
    }

    /**
     * Age 9 and older fires; 8 is the last accepted year.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U10 (U10) nur bis 8 Jahre m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "U10",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kindervorsorgeU10TooOld(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("U10"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) > 8;
    }

    /**
     * Ages under 7 fire.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U10 (U10) erst ab 7 Jahren m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "U10",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kindervorsorgeU10TooYoung(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("U10"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) < 7;
    }

    /**
     * Ages 9 and 10 qualify (over 8 and under 11). The lookback for an earlier U11 uses the
     * getBisVorjahr range.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U11 (U11) bei 9-10 j\u00e4hrigen m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "U11",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean kindervorsorgeU11Possible(RuleContext context, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("U11"), Quartal.getBisVorjahr(context.billingQuartal))) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) > 8 && patient.getAlterAnTag(date) < 11;
    }

    /**
     * The duplicate count reads the getBisVorvorjahr range, as its RuleRequirement states, while
     * the suggestion above looks back only over getBisVorjahr.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U11 (U11) nur einmal bis 10 Jahre m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "U11",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.BIS_VORVORJAHR})
    public static boolean kindervorsorgeU11OnlyOnce(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("U11"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("U11"),
                        Quartal.getBisVorvorjahr(context.billingQuartal)) > 1;
    }

    /**
     * Age 11 and older fires.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U11 (U11) nur bis 10 Jahre m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "U11",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kindervorsorgeU11TooOld(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("U11"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) > 10;
    }

    /**
     * Ages under 9 fire, the complement of the suggestion's lower bound.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U11 (U11) erst ab 9 Jahren m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "U11",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean kindervorsorgeU11TooYoung(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("U11"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) < 9;
    }

    /**
     * Ages 16 and 17 qualify (over 15 and under 18). It needs a 0000 on the date and no J2 in the
     * getBisVorvorjahr range.
     */
    @Rule(name = "HzV spectrumK Jugendvorsorgeuntersuchung J2 (J2) bei 16-17 j\u00e4hrigen m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "J2",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.BIS_VORVORJAHR})
    public static boolean jugendvorsorgeJ2Possible(RuleContext context, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("J2"), Quartal.getBisVorvorjahr(context.billingQuartal))) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) > 15 && patient.getAlterAnTag(date) < 18;
    }

    /**
     * Counts J2 over the getBisVorvorjahr range; two entries, one in the billing quarter, fire.
     */
    @Rule(name = "HzV spectrumK Jugendvorsorgeuntersuchung J2 (J2) nur einmal bis 17 Jahre m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "J2",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.BIS_VORVORJAHR})
    public static boolean jugendvorsorgeJ2OnlyOnce(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("J2"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("J2"),
                        Quartal.getBisVorvorjahr(context.billingQuartal)) > 1;
    }

    /**
     * Age 18 and older fires.
     */
    @Rule(name = "HzV spectrumK Jugendvorsorgeuntersuchung J2 (J2) nur bis 17 Jahre m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "J2",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean jugendvorsorgeJ2TooOld(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("J2"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) > 17;
    }

    /**
     * Ages under 16 fire.
     */
    @Rule(name = "HzV spectrumK Jugendvorsorgeuntersuchung J2 (J2) erst ab 16 Jahren m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "J2",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean jugendvorsorgeJ2TooYoung(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("J2"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) < 16;
    }

    /**
     * Review hint for the opposite case of the Z00.1 requirement rule. Any billed U code in the
     * quarter, the 01707 screening included, ends the check early. Otherwise it fires when a 0000
     * and a Z00.1 diagnosis passed with the true flag both exist in the quarter.
     */
    @Rule(name = "HzV spectrumK U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung vergessen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "Z00.1",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ})
    public static boolean uVorsorgeDiagnoseWithoutUntersuchung(RuleContext context, Patient patient) {
        // This list mirrors the annotation list of the Z00.1 requirement rule, so the two rules
        // cover complementary cases.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01707|01711|01712|01713|01714|01715|01716|01717|01718|01719|01723|U10|U11"),
                context.billingQuartal)) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal)
                && patient.hasDiagnose("Z00.1", true, context.billingQuartal);
    }

    /**
     * Same pattern for the J exams, with 01720 and J2 as the exam codes and Z00.3 as the
     * diagnosis.
     */
    @Rule(name = "HzV spectrumK J-Vorsorgediagnose Z00.3 gesichert vorhanden, eventuell Abrechnungsziffer J-Untersuchung vergessen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "Z00.3",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ})
    public static boolean jVorsorgeDiagnoseWithoutUntersuchung(RuleContext context, Patient patient) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01720|J2"), context.billingQuartal)) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal)
                && patient.hasDiagnose("Z00.3", true, context.billingQuartal);
    }

    /**
     * The gnr parameter is one of the annotation's U codes. The rule fires when that code is
     * billed in the quarter but the Z00.1 lookup with the true flag finds nothing; the rule name
     * asks for the diagnosis as gesichert.
     */
    @Rule(name = "HzV spectrumK U-Untersuchung erfordert die Ansetzung der gesicherten Pr\u00e4ventionsdiagnose Z00.1",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01707|01711|01712|01713|01714|01715|01716|01717|01718|01719|01723|U10|U11",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ})
    public static boolean uUntersuchungRequiresDiagnose(RuleContext context, Patient patient, String gnr) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr(gnr), context.billingQuartal)
                && !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
    }

    /**
     * Counterpart for 01720 and J2, with Z00.3 as the required diagnosis.
     */
    @Rule(name = "HzV spectrumK J-Untersuchung erfordert die Ansetzung der gesicherten Pr\u00e4ventionsdiagnose Z00.3",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01720|J2",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ})
    public static boolean jUntersuchungRequiresDiagnose(RuleContext context, Patient patient, String gnr) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr(gnr), context.billingQuartal)
                && !patient.hasDiagnose("Z00.3", true, context.billingQuartal);
    }

    /**
     * Any 88192 wrapped by the contract's gnr helper in the billing quarter fires. The raw 88192
     * is used by the two rules that follow.
     */
    @Rule(name = "HzV spectrumK die Kennzeichnungsziffer (88192) ist nur im KV-Schein abzurechnen, nicht im HzV-Schein",
            action = ActionType.ENTFERNEN,
            gnr = "88192",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ})
    public static boolean kennzeichnungsziffer88192NotInHzvSchein(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("88192"), context.billingQuartal);
    }

    // Compares the LANR of the KV schein (88192) with the LANR of the HzV flat rate
    @Rule(name = "HzV spectrumK die lebenslangen Arztnummern im HzV-Schein und im KV-Schein sollten der gleiche Betreuungsarzt sein",
            action = ActionType.ENTFERNEN,
            gnr = "88192",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ})
    public static boolean lanrDiffersBetweenHzvAndKvSchein(RuleContext context, Patient patient) {
        // Looks up the raw 88192, without the contract wrapper. Without it the method returns
        // false at the end.
        if (patient.hasLeistung("88192", context.billingQuartal)) {
            // getAPK is called with a predicate that accepts only 88192 entries, so the LANR comes
            // from an APK carrying that code.
            String lanr = patient.getAPK(false, context.billingQuartal, 1L, LeistungPredicates.gnrIn("88192")).getLanr();
            // Stays null when the quarter holds neither 0000 nor 0001, and then the comparison
            // below returns false.
            String hzvLanr = null;
            // 0000 is checked first. When both 0000 and 0001 are present, the LANR comes from the
            // 0000 APK and 0001 is ignored.
            if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal)) {
                hzvLanr = patient.getAPK(false, context.billingQuartal, 1L,
                        LeistungPredicates.gnrIn(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"))).getLanr();
            } else if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0001"), context.billingQuartal)) {
                hzvLanr = patient.getAPK(false, context.billingQuartal, 1L,
                        LeistungPredicates.gnrIn(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0001"))).getLanr();
            }
            // Fires when a contract LANR was found and differs from the 88192 one. If the 88192
            // LANR is null and the contract LANR is not, equals returns false, so the rule fires.
            return hzvLanr != null && !hzvLanr.equals(lanr);
        }

        // No raw 88192 in the quarter means there is nothing to compare.
        return false;
    }

    /**
     * The annotation has no hzv attribute, and the gnr parameter is used raw. It is one of 03001
     * to 03005 and is matched against non-contract billings, while 0000 is still looked up through
     * the contract wrapper. Both must be in the billing quarter.
     */
    @Rule(name = "HzV spectrumK eine Doppelabrechnung von Betreuungspauschale (0000) im HzV-Schein und der Versichertenpauschale (0300*) im KV-Schein ist ausgeschlossen",
            action = ActionType.ENTFERNEN,
            gnr = "03001|03002|03003|03004|03005")
    @RuleRequirement({Quartale.AQ})
    public static boolean doppelabrechnungPauschaleAndVersichertenpauschale(RuleContext context, Patient patient, String gnr) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal)
                && patient.hasLeistung(gnr, context.billingQuartal);
    }

    // Returns the flat rate to bill for a patient marked with 88192, or null
    @Rule(name = "HzV spectrumK f\u00fcr Patienten welche mit der Pseudoziffer 88192 gekennzeichnet wurden HzV-Schein anlegen und Pauschale ansetzen",
            action = ActionType.ENTFERNEN,
            gnr = "88192",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String pauschaleFor88192Patient(RuleContext context, Patient patient) {
        // Proceeds only when the quarter has no contract 0000, 0001, 0002 or 0004 and a raw 88192
        // is present. In every other case the method returns null.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000|0001|0002|0004"), context.billingQuartal)
                && patient.hasLeistung("88192", context.billingQuartal)) {
            // A 0000 in either of the two preceding quarters decides for "0000" before any 0001
            // history is looked at. For example, 0000 in quartalMinus2 and 0001 in quartalMinus1
            // still give "0000".
            if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), Arrays.asList(context.quartalMinus1, context.quartalMinus2))) {
                return "0000";
            }

            // Without a recent 0000, "0000" is still chosen when neither quarter has a 0001 and
            // the billing quarter has no Z51.5 found with the true flag.
            if (!patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0001"), Arrays.asList(context.quartalMinus1, context.quartalMinus2))
                    && !patient.hasDiagnose("Z51.5", true, context.billingQuartal)) {
                return "0000";
            }

            // Reached when a 0001 appears in the last two quarters without any 0000, or when Z51.5
            // is present. For example, only 0001 in quartalMinus1 gives "0001".
            return "0001";
        }

        // null tells the caller there is no flat rate to suggest.
        return null;
    }

    /**
     * Clears when any diagnosis in the quarter starts with a leitlinienDiagnosen prefix under the
     * "G", "V" or "A" qualifier. Matching is by prefix, so F41.1 clears through F41, while a lone
     * F20 matches no entry and is flagged for review.
     */
    @Rule(name = "HzV spectrumK psychosomatische Ziffer 35100 ohne leitliniengerechte Diagnose (Diagnose beginnend mit F31 bis F39, F40 bis F48, F50 bis F59, F60 bis F69, F70 bis F79, F90 bis F99, Z55, Z56, Z59, Z62, Z63, Z72 bis Z74)",
            action = ActionType.UEBERPRUEFEN,
            gnr = "35100",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ})
    public static boolean psychosomatik35100WithoutLeitlinienDiagnose(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35100"), context.billingQuartal)
                && !patient.hasDiagnoseBeginntMit(leitlinienDiagnosen, "G", context.billingQuartal)
                && !patient.hasDiagnoseBeginntMit(leitlinienDiagnosen, "V", context.billingQuartal)
                && !patient.hasDiagnoseBeginntMit(leitlinienDiagnosen, "A", context.billingQuartal);
    }

    /**
     * Stricter than the 35100 check: only a "G" prefix match clears 35110, which fits the rule
     * name's demand for a gesicherte diagnosis. A listed prefix held only as "V" still fires.
     */
    @Rule(name = "HzV spectrumK psychosomatische Ziffer 35110 ohne gesicherte leitliniengerechte Diagnose (gesicherte Diagnose beginnend mit F31 bis F39, F40 bis F48, F50 bis F59, F60 bis F69, F70 bis F79, F90 bis F99, Z55, Z56, Z59, Z62, Z63, Z72 bis Z74)",
            action = ActionType.UEBERPRUEFEN,
            gnr = "35110",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ})
    public static boolean psychosomatik35110WithoutLeitlinienDiagnose(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35110"), context.billingQuartal)
                && !patient.hasDiagnoseBeginntMit(leitlinienDiagnosen, "G", context.billingQuartal);
    }

    /**
     * Narrower than the 35100 check above, which uses the same first four conditions. It also
     * needs some "G" diagnosis starting with F, so a patient with only a G F20 triggers both
     * rules.
     */
    @Rule(name = "HzV spectrumK psychosomatische Ziffer 35100 mit gesicherter nicht leitliniengerechter F-Diagnose",
            action = ActionType.UEBERPRUEFEN,
            gnr = "35100",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ})
    public static boolean psychosomatik35100WithOtherFDiagnose(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35100"), context.billingQuartal)
                && !patient.hasDiagnoseBeginntMit(leitlinienDiagnosen, "G", context.billingQuartal)
                && !patient.hasDiagnoseBeginntMit(leitlinienDiagnosen, "V", context.billingQuartal)
                && !patient.hasDiagnoseBeginntMit(leitlinienDiagnosen, "A", context.billingQuartal)
                && patient.hasDiagnoseBeginntMit("F", "G", context.billingQuartal);
    }

    /**
     * Combines the 35110 missing-diagnosis check with a "G" F diagnosis. A G F20 without any
     * listed G prefix fires both 35110 rules.
     */
    @Rule(name = "HzV spectrumK psychosomatische Ziffer 35110 mit gesicherter nicht leitliniengerechter F-Diagnose",
            action = ActionType.UEBERPRUEFEN,
            gnr = "35110",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ})
    public static boolean psychosomatik35110WithOtherFDiagnose(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35110"), context.billingQuartal)
                && !patient.hasDiagnoseBeginntMit(leitlinienDiagnosen, "G", context.billingQuartal)
                && patient.hasDiagnoseBeginntMit("F", "G", context.billingQuartal);
    }

    // Suggests an APK on a day without any psychotherapeutic or psychosomatic service
    @Rule(name = "HzV spectrumK gesicherte leitliniengerechte Diagnose ohne psychosomatische Ziffer (35100)",
            action = ActionType.UEBERPRUEFEN,
            gnr = "35100",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ})
    public static boolean leitlinienDiagnoseWithout35100(RuleContext context, Patient patient, Action action) {
        // All four gates must hold: some Schein in the quarter, a "G" diagnosis with a listed
        // prefix, no UEBERWEISUNG Schein, and none of 35100, 35110 or 08521 already billed under
        // the contract.
        if (patient.hasScheinInQuartal(context.billingQuartal)
                && patient.hasDiagnoseBeginntMit(leitlinienDiagnosen, "G", context.billingQuartal)
                && !patient.hasSchein(ContainerType.UEBERWEISUNG, context.billingQuartal)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35100|35110|08521"), context.billingQuartal)) {
            // Collects the date of every listed service in the quarter into a raw List. Duplicate
            // dates do no harm, because the list is only used for contains. 35100 and 35110 are in
            // the list, but the gate above has already ruled them out.
            List excludedDates = patient.getLeistungen(context.billingQuartal).stream()
                    .filter(leistung -> Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01205|01207|01210|01212|01214|01216|01218|03230|04230|04231|04355|04356|14220|14221|14222|14223|14310|14311|16220|21220|21221|22220|22221|22222|23220|30702|35100|35110|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35593|35594|35595|35596|35597|35598|35599|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719")
                            .contains(leistung.getGnr()))
                    .map(ScheinLeistung::getDatum)
                    .collect(Collectors.toList());
            // The predicate rejects entries whose date is in excludedDates. contains relies on
            // Date.equals, which compares exact instants, so only dates stored with the same time
            // value are excluded.
            APK apk = patient.getAPK(false, context.billingQuartal, 1L, leistung -> !excludedDates.contains(leistung.getDatum()));
            // A null APK means no remaining APK day was found, and the method returns false
            // without changing the Action.
            if (apk != null) {
                action.setAPK(apk);
                return true;
            }

            // The gates passed but no suitable APK exists, so nothing is suggested.
            return false;
        }

        // At least one gate failed.
        return false;
    }

    @Rule(name = "HzV spectrumK gesicherte leitliniengerechte Diagnose ohne psychosomatische Ziffer 2ter Kontakt (35110)",
            action = ActionType.UEBERPRUEFEN,
            gnr = "35110",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ})
    public static boolean leitlinienDiagnoseWithout35110(RuleContext context, Patient patient, Action action) {
        // Second-contact variant of the 35100 suggestion: it requires that 35100 is already billed
        // in the quarter and that 35110 and 08521 are absent. The other three gates are the same.
        if (patient.hasScheinInQuartal(context.billingQuartal)
                && patient.hasDiagnoseBeginntMit(leitlinienDiagnosen, "G", context.billingQuartal)
                && !patient.hasSchein(ContainerType.UEBERWEISUNG, context.billingQuartal)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35110|08521"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35100"), context.billingQuartal)) {
            // Same excluded-service list as in the 35100 variant, so an APK is proposed only on a
            // day free of those services, including the day the 35100 was billed.
            List excludedDates = patient.getLeistungen(context.billingQuartal).stream()
                    .filter(leistung -> Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01205|01207|01210|01212|01214|01216|01218|03230|04230|04231|04355|04356|14220|14221|14222|14223|14310|14311|16220|21220|21221|22220|22221|22222|23220|30702|35100|35110|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35593|35594|35595|35596|35597|35598|35599|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719")
                            .contains(leistung.getGnr()))
                    .map(ScheinLeistung::getDatum)
                    .collect(Collectors.toList());
            // First APK on a non-excluded date, found with the same Date.equals matching as in the
            // 35100 variant.
            APK apk = patient.getAPK(false, context.billingQuartal, 1L, leistung -> !excludedDates.contains(leistung.getDatum()));
            // Only a found APK is written to the Action, and only then does the method return
            // true.
            if (apk != null) {
                action.setAPK(apk);
                return true;
            }

            return false;
        }

        return false;
    }

    /**
     * The annotation has no hzv attribute and the 01480 history check uses the raw code. The
     * method takes an Action so it can attach the APK of the contract's 0000 billing.
     */
    @Rule(name = "Beratung \u00fcber Organ- und Gewebespenden gem\u00e4\u00df \u00a7 2 Abs. 1a TPG (01480) alle zwei Jahre m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01480")
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean organspendeBeratungPossible(RuleContext context, Patient patient, Action action) {
        // Returns false for any patient context.isHzvPatientInBillingQuartal accepts, before the
        // 0000 lookup runs.
        if (context.isHzvPatientInBillingQuartal(patient)) {
            return false;
        }

        // Without a contract 0000 in the billing quarter there is no APK to attach, so the method
        // stops here.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal)) {
            return false;
        }

        // The APK is set before the final test, so the Action keeps it even when the method then
        // returns false.
        action.setAPK(new APK(patient.getLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), 1L, context.billingQuartal)));
        // True only with no raw 01480 in the getBisVorjahr range and an age over 13. getAlterAnTag
        // is given new Date(), so the age is measured on the day the rule runs, not on a treatment
        // date.
        return !patient.hasLeistung("01480", Quartal.getBisVorjahr(context.billingQuartal))
                && patient.getAlterAnTag(new Date()) > 13;
    }
}
