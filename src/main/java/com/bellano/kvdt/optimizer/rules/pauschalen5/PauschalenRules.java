/*
 * Checks a patient's billed fee codes against oral and maxillofacial surgery flat-rate rules for
 * the context's billing quarter. Two prerequisite methods test the practice's specialty group
 * through a shared LANR-suffix predicate and test the patient's HzV status and codes starting with
 * "15". Each rule method returns true when the situation in its annotation's name is found: a code
 * billed too often, forbidden pairs on one day or in one quarter, a supplement without its base
 * code, or a diagnosis mismatch. All methods are static and read only ruleContext.billingQuartal
 * and the Patient queries, so their order of evaluation does not change any result.
 */
package com.bellano.kvdt.optimizer.rules.pauschalen5;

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

import java.util.Date;

/**
 * The annotation puts every method of this class in the PAUSCHALEN category. The ActionType on
 * each rule (ENTFERNEN, NACHTRAGEN, UEBERPRUEFEN) goes with that rule when its method returns
 * true.
 */
@Rules(RuleCategory.PAUSCHALEN)
public class PauschalenRules {

    /**
     * One immutable predicate is built once and shared by every call of isPauschaleEligible, so
     * nothing is created per patient.
     */
    private final static LanrSuffixPredicate code50 = new LanrSuffixPredicate("50");

    @RulePrerequisite
    public static boolean isPauschaleEligible(RuleContext ruleContext) {
        // Depends only on the context, not on a patient, so the result is the same for every
        // patient in the run.
        return ruleContext.hasMatchingFachgruppe(code50);
    }

    @RulePrerequisite
    public static boolean isGrundpauschaleDue(RuleContext ruleContext, Patient patient) {
        // All three conditions must hold. The HzV check for the billing quarter must be true while
        // the plain HzV check is false, and the patient must have some code beginning with "15" in
        // that quarter.
        return ruleContext.isHzvPatientInBillingQuartal(patient)
                && !ruleContext.isHzvPatient(patient)
                && patient.hasLeistungBeginntMit("15", ruleContext.billingQuartal);
    }

    @Rule(name = "Grundpauschale MKG-Chirurgie 15210 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der " +
            "Patient hat die Krankenkasse gewechselt", gnr = "15210", action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean limit15210Once(RuleContext ruleContext, Patient patient) {
        // Counts over the whole billing quarter. A count of 2 or more returns true, while 0 or 1
        // returns false. The health-insurer change named in the rule text is not checked here, so
        // a second 15210 after a change also returns true.
        return patient.getLeistungCount("15210", ruleContext.billingQuartal) > 1;
    }

    @Rule(name = "Grundpauschale MKG-Chirurgie 15211 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der " +
            "Patient hat die Krankenkasse gewechselt", gnr = "15211", action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean limit15211Once(RuleContext ruleContext, Patient patient) {
        return patient.getLeistungCount("15211", ruleContext.billingQuartal) > 1;
    }

    @Rule(name = "Grundpauschale MKG-Chirurgie 15212 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der " +
            "Patient hat die Krankenkasse gewechselt", gnr = "15212", action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean limit15212Once(RuleContext ruleContext, Patient patient) {
        return patient.getLeistungCount("15212", ruleContext.billingQuartal) > 1;
    }

    /**
     * gnr receives one of the values from the annotation's pipe-separated list and also fills the
     * {gnr} placeholder. Both codes must be present on the same date within the billing quarter.
     */
    @Rule(name = "Grundpauschalen MKG-Chirurgie (15210-15212) am Behandlungstag nicht neben der {gnr} abrechenbar", gnr = "01436|01953", daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean excludeDailyWithGnr(RuleContext ruleContext, Patient patient, Date date, String gnr) {
        return patient.hasLeistung(gnr, ruleContext.billingQuartal, date) && patient.hasLeistung("15210|15211|15212", ruleContext.billingQuartal, date);
    }

    /**
     * Unlike the daily rule above, the two codes may fall on different days anywhere in the
     * quarter.
     */
    @Rule(name = "Grundpauschalen MKG-Chirurgie (15210-15212) im Behandlungsfall nicht neben der {gnr} abrechenbar", gnr = "01600|01601", action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean excludeCaseWithGnr(RuleContext ruleContext, Patient patient, String gnr) {
        return patient.hasLeistung(gnr, ruleContext.billingQuartal) && patient.hasLeistung("15210|15211|15212", ruleContext.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale Behandlung von Patienten mit Myoarthropathien der Kiefergelenke (15310) nur ein " +
            "Mal im Behandlungsfall abrechenbar", gnr = "15310", action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean limit15310Once(RuleContext ruleContext, Patient patient) {
        // Same quarter-wide rule as the Grundpauschale limits: a second 15310 in the quarter makes
        // this true.
        return patient.getLeistungCount("15310", ruleContext.billingQuartal) > 1;
    }

    @Rule(name = "Zusatzpauschale Behandlung von Patienten mit Myoarthropathien der Kiefergelenke (15310) am " +
            "Behandlungstag nicht neben der 02300, 02301, 02302, 15321, 15322, 15323 abrechenbar", gnr = "15310", daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean exclude15310Daily(RuleContext ruleContext, Patient patient, Date date) {
        // Date-bound pairing. 15310 on Monday and 15321 on Tuesday returns false.
        return patient.hasLeistung("15310", ruleContext.billingQuartal, date) && patient.hasLeistung("02300|02301|02302|15321|15322|15323", ruleContext.billingQuartal, date);
    }

    @Rule(name = "Situationsmodelle (15311) am Behandlungstag nicht neben der 15323 abrechenbar", gnr = "15311", daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean excludeSituationModelDaily(RuleContext ruleContext, Patient patient, Date date) {
        // Only 15323 is checked against 15311. Its converse is covered from the 15323 side, which
        // lists 15311 among its exclusions.
        return patient.hasLeistung("15311", ruleContext.billingQuartal, date) && patient.hasLeistung("15323", ruleContext.billingQuartal, date);
    }

    @Rule(name = "kleinchirurgischer Eingriff I im Mund-Kiefer-Gesichts-Bereich (15321) ohne gesicherte T01* " +
            "(mehrere offene Wunden) nur ein Mal am Behandlungstag abrechenbar", gnr = "15321", daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean limit15321DailyNoT01(RuleContext ruleContext, Patient patient, Date date) {
        // The count is taken for the given date, while the T01 diagnosis with qualifier "G" is
        // searched across the whole quarter. For example, two 15321 on one day and no such
        // diagnosis in the quarter returns true.
        return patient.getLeistungCountFromDate("15321", ruleContext.billingQuartal, date) > 1 && !patient.hasDiagnoseBeginntMit("T01", "G", ruleContext.billingQuartal);
    }

    @Rule(name = "kleinchirurgischer Eingriff I im Mund-Kiefer-Gesichts-Bereich (15321) mit gesicherter T01* " +
            "(mehrere offene Wunden) h\u00f6chstens 5 Mal am Behandlungstag abrechenbar", gnr = "15321", daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean limit15321DailyWithT01(RuleContext ruleContext, Patient patient, Date date) {
        // This rule is the counterpart of the one above. The diagnosis test is negated here, so
        // for any one patient and date at most one of the two fires. With T01 present, five 15321
        // return false and six return true.
        return patient.getLeistungCountFromDate("15321", ruleContext.billingQuartal, date) > 5 && patient.hasDiagnoseBeginntMit("T01", "G", ruleContext.billingQuartal);
    }

    @Rule(name = "kleinchirurgischer Eingriff I im Mund-Kiefer-Gesichts-Bereich (15321) am Behandlungstag nicht " +
            "neben der 02300, 02301, 02302, 02360, 15310, 15322, 15323 abrechenbar", gnr = "15321", daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean exclude15321Daily(RuleContext ruleContext, Patient patient, Date date) {
        // True as soon as one listed code shares the date with 15321. The code list differs from
        // the one in exclude15322Daily and exclude15323Daily, so each list must be edited on its
        // own.
        return patient.hasLeistung("15321", ruleContext.billingQuartal, date) && patient.hasLeistung("02300|02301|02302|02360|15310|15322|15323", ruleContext.billingQuartal, date);
    }

    @Rule(name = "kleinchirurgischer Eingriff II im Mund-Kiefer-Gesichts-Bereich (15322) ohne gesicherte T01* " +
            "(mehrere offene Wunden) nur ein Mal am Behandlungstag abrechenbar", gnr = "15322", daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean limit15322DailyNoT01(RuleContext ruleContext, Patient patient, Date date) {
        // Same pattern as limit15321DailyNoT01, applied to 15322.
        return patient.getLeistungCountFromDate("15322", ruleContext.billingQuartal, date) > 1 && !patient.hasDiagnoseBeginntMit("T01", "G", ruleContext.billingQuartal);
    }

    @Rule(name = "kleinchirurgischer Eingriff II im Mund-Kiefer-Gesichts-Bereich (15322) mit gesicherter T01* " +
            "(mehrere offene Wunden) h\u00f6chstens 5 Mal am Behandlungstag abrechenbar", gnr = "15322", daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean limit15322DailyWithT01(RuleContext ruleContext, Patient patient, Date date) {
        // With a "G" T01 diagnosis anywhere in the quarter, a sixth 15322 on one day makes this
        // true.
        return patient.getLeistungCountFromDate("15322", ruleContext.billingQuartal, date) > 5 && patient.hasDiagnoseBeginntMit("T01", "G", ruleContext.billingQuartal);
    }

    @Rule(name = "kleinchirurgischer Eingriff II im Mund-Kiefer-Gesichts-Bereich (15322) am Behandlungstag nicht " +
            "neben der 02300, 02301, 02302, 02360, 15310, 15322, 15323 abrechenbar", gnr = "15322", daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean exclude15322Daily(RuleContext ruleContext, Patient patient, Date date) {
        // The code list here contains 15321, not 15322, while the rule name lists 15322. The
        // method checks only the codes in this string.
        return patient.hasLeistung("15322", ruleContext.billingQuartal, date) && patient.hasLeistung("02300|02301|02302|02360|15310|15321|15323", ruleContext.billingQuartal, date);
    }

    @Rule(name = "kleinchirurgischer Eingriff III im Mund-Kiefer-Gesichts-Bereich (15323) ohne gesicherte T01* " +
            "(mehrere offene Wunden) nur ein Mal am Behandlungstag abrechenbar", gnr = "15323", daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean limit15323DailyNoT01(RuleContext ruleContext, Patient patient, Date date) {
        // Same pattern as limit15321DailyNoT01, applied to 15323.
        return patient.getLeistungCountFromDate("15323", ruleContext.billingQuartal, date) > 1 && !patient.hasDiagnoseBeginntMit("T01", "G", ruleContext.billingQuartal);
    }

    @Rule(name = "kleinchirurgischer Eingriff III im Mund-Kiefer-Gesichts-Bereich (15323) mit gesicherter T01* " +
            "(mehrere offene Wunden) h\u00f6chstens 5 Mal am Behandlungstag abrechenbar", gnr = "15323", daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean limit15323DailyWithT01(RuleContext ruleContext, Patient patient, Date date) {
        // Only counts above five return true, and only when a "G" T01 diagnosis exists.
        return patient.getLeistungCountFromDate("15323", ruleContext.billingQuartal, date) > 5 && patient.hasDiagnoseBeginntMit("T01", "G", ruleContext.billingQuartal);
    }

    @Rule(name = "kleinchirurgischer Eingriff III im Mund-Kiefer-Gesichts-Bereich (15323) am Behandlungstag nicht " +
            "neben der 02300, 02301, 02302, 02310, 02360, 15310, 15311, 15321, 15322 abrechenbar", gnr = "15323", daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean exclude15323Daily(RuleContext ruleContext, Patient patient, Date date) {
        // This exclusion list is the widest of the three surgical codes and is the only one that
        // contains 02310 and 15311.
        return patient.hasLeistung("15323", ruleContext.billingQuartal, date) && patient.hasLeistung("02300|02301|02302|02310|02360|15310|15311|15321|15322", ruleContext.billingQuartal, date);
    }

    /**
     * The gnr value here is slash-separated, not pipe-separated. The action is NACHTRAGEN, so the
     * finding concerns the missing base code rather than the supplement itself.
     */
    @Rule(name = "Zuschlag zur 15321-15323 f\u00fcr die zus\u00e4tzliche Wurzelkanalbehandlung (15324) nur neben der 15321-15323 abrechenbar", gnr = "15321/15322/15323", action = ActionType.NACHTRAGEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean require15324Alongside(RuleContext ruleContext, Patient patient) {
        // Checked for the whole quarter, not per day. A 15324 counts as satisfied by any 15321 to
        // 15323 billed on a different date in the same quarter.
        return patient.hasLeistung("15324", ruleContext.billingQuartal) && !patient.hasLeistung("15321|15322|15323", ruleContext.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale Behandlung und/oder Betreuung mit gesicherter onkologischer Erkrankung bei " +
            "laufender onkologischer Therapie oder Betreuung im Rahmen der Nachsorge (15345) nur ein Mal im " +
            "Behandlungsfall abrechenbar", gnr = "15345", action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean limit15345Once(RuleContext ruleContext, Patient patient) {
        // Quarter-wide limit: a second 15345 returns true.
        return patient.getLeistungCount("15345", ruleContext.billingQuartal) > 1;
    }

    @Rule(name = "Zusatzpauschale Behandlung und/oder Betreuung mit gesicherter onkologischer Erkrankung bei " +
            "laufender onkologischer Therapie oder Betreuung im Rahmen der Nachsorge (15345) ohne entsprechende " +
            "gesicherte onkologische Diagnose", gnr = "15345", action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean review15345NoOncologyDiagnosis(RuleContext ruleContext, Patient patient) {
        // The diagnosis codes are matched as prefixes with qualifier "G", so "C0" matches any code
        // beginning with C0 and "C77" matches C77 and its subcodes. This prefix list also appears
        // in review15345OncologyDiagnosis, and the two copies must stay identical or the pair of
        // review rules stops being complementary.
        return patient.hasLeistung("15345", ruleContext.billingQuartal) && !patient.hasDiagnoseBeginntMit("C0|C10|C11|C12|C13|C14|C30|C31|C32|C39.0|C46.2|C41.0|C41.1|C43.0|C43.1|C43.2|C43.3|C43.4|C44.0|C44.1|C44.2|C44.3|C44.4|C47.0|C49.0|C39.9|C76.0|C77|C78|C79|C80|C85.2", "G", ruleContext.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale MKG-Onkologie (15345) bei aktueller Therapie oder innerhalb von 2 Jahren der " +
            "Nachsorge mit gesicherter MKG-onkologische Diagnose m\u00f6glich", gnr = "15345", action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean review15345OncologyDiagnosis(RuleContext ruleContext, Patient patient) {
        // This is the reverse case of the rule above. A Grundpauschale is billed, 15345 is absent
        // and a matching "G" diagnosis exists. For example, 15211 with a G diagnosis starting C32
        // and no 15345 returns true, which flags that the surcharge could be billed.
        return patient.hasLeistung("15210|15211|15212", ruleContext.billingQuartal) && !patient.hasLeistung("15345", ruleContext.billingQuartal) && patient.hasDiagnoseBeginntMit("C0|C10|C11|C12|C13|C14|C30|C31|C32|C39.0|C46.2|C41.0|C41.1|C43.0|C43.1|C43.2|C43.3|C43.4|C44.0|C44.1|C44.2|C44.3|C44.4|C47.0|C49.0|C39.9|C76.0|C77|C78|C79|C80|C85.2", "G", ruleContext.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale MKG-Onkologie (15345) im Behandlungsfall nicht neben der {gnr} abrechenbar", gnr = "86510|86512|86514|86516|86520", action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean exclude15345WithGnr(RuleContext ruleContext, Patient patient, String gnr) {
        // As in excludeCaseWithGnr, both codes only need to appear somewhere in the billing
        // quarter, with gnr taken from the annotation's pipe-separated list.
        return patient.hasLeistung("15345", ruleContext.billingQuartal) && patient.hasLeistung(gnr, ruleContext.billingQuartal);
    }
}
