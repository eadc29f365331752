/*
 * Holds the billing checks for dermatology flat rates, surcharges and small procedures, grouped
 * under the PAUSCHALEN category by the @Rules annotation. Two @RulePrerequisite methods decide
 * whether the rules apply: one checks the practice's Fachgruppe, the other checks the patient.
 * Each @Rule method returns true when the services billed in context.billingQuartal break a limit
 * or a combination. The annotation's action then says whether the gnr it names is to be removed
 * (ENTFERNEN) or reviewed (UEBERPRUEFEN). Rules marked daily check a single treatment date,
 * gckDatum, and the others check the whole quarter. The only shared state is one static predicate.
 */
package com.bellano.kvdt.optimizer.rules.dermatology;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Date;

@Rules(RuleCategory.PAUSCHALEN)
public class DermatologyFlatRateRules {

    /**
     * Built once and shared by every call of isFlatRateAllowed. It holds the value "21" handed to
     * its constructor.
     */
    private static final LanrSuffixPredicate dermatologyLanrPredicate = new LanrSuffixPredicate("21");

    /**
     * Practice-level gate. Its result is whatever context.hasMatchingFachgruppe reports for the
     * shared dermatology predicate, and the method adds no logic of its own.
     */
    @RulePrerequisite
    public static boolean isFlatRateAllowed(RuleContext context) {
        return context.hasMatchingFachgruppe(dermatologyLanrPredicate);
    }

    /**
     * Patient-level gate, true only when all three checks hold: isHzvPatientInBillingQuartal is
     * true, isHzvPatient is false, and some service starting with "10" is billed in
     * billingQuartal. Because && short-circuits, each later lookup runs only after the earlier
     * ones have passed.
     */
    @RulePrerequisite
    public static boolean isFlatRatePrerequisiteMet(RuleContext context, Patient patient) {
        return context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient) && patient.hasLeistungBeginntMit("10", context.billingQuartal);
    }

    /**
     * Quarter-wide count limit. Billing 10210 twice in billingQuartal gives a count of 2, and 2 >
     * 1, so the rule fires and its action removes 10210. A single entry gives 1 and passes.
     */
    @Rule(name = "Grundpauschale Dermatologie 10210 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN, gnr = "10210")
    @RuleRequirement(Quartale.AQ)
    public static boolean limit10210Exceeded(final RuleContext context, final Patient patient) {
        return patient.getLeistungCount("10210", context.billingQuartal) > 1;
    }

    /**
     * Same count-above-one check as limit10210Exceeded, applied to 10211.
     */
    @Rule(name = "Grundpauschale Dermatologie 10211 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN, gnr = "10211")
    @RuleRequirement(Quartale.AQ)
    public static boolean limit10211Exceeded(final RuleContext context, final Patient patient) {
        return patient.getLeistungCount("10211", context.billingQuartal) > 1;
    }

    /**
     * Same count-above-one check as limit10210Exceeded, applied to 10212.
     */
    @Rule(name = "Grundpauschale Dermatologie 10212 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN, gnr = "10212")
    @RuleRequirement(Quartale.AQ)
    public static boolean limit10212Exceeded(final RuleContext context, final Patient patient) {
        return patient.getLeistungCount("10212", context.billingQuartal) > 1;
    }

    /**
     * Day-level check. It fires when, on gckDatum, the patient has both the code passed as
     * comparingGnr (the {gnr} in the name) and any Grundpauschale 10210–10212. Both lookups use
     * the same date, so a Grundpauschale on one day and 01436 on another do not match.
     */
    @Rule(name = "Grundpauschalen Dermatologie (10210-10212) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01436|01953", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean hasSameDayConflictWithGnr(RuleContext context, Patient patient, Date gckDatum, String comparingGnr) {
        return patient.hasLeistung(comparingGnr, context.billingQuartal, gckDatum) && patient.hasLeistung("10210|10211|10212", context.billingQuartal, gckDatum);
    }

    /**
     * Case-level counterpart with no date. Both codes only need to appear somewhere in
     * billingQuartal, so they may fall on different days and still fire.
     */
    @Rule(name = "Grundpauschale Dermatologie (10210-10212) im Behandlungsfall nicht neben den {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01600|01601")
    @RuleRequirement(Quartale.AQ)
    public static boolean hasCaseConflictWithGnr(RuleContext context, Patient patient, String comparingGnr) {
        return patient.hasLeistung(comparingGnr, context.billingQuartal) && patient.hasLeistung("10210|10211|10212", context.billingQuartal);
    }

    /**
     * Count-above-one limit per quarter for 10220.
     */
    @Rule(name = "Zuschlag für die dermatologische Grundversorgung (PFG) (10220) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN, gnr = "10220")
    @RuleRequirement(Quartale.AQ)
    public static boolean limit10220Exceeded(final RuleContext context, final Patient patient) {
        return patient.getLeistungCount("10220", context.billingQuartal) > 1;
    }

    /**
     * Count-above-one limit per quarter for 10222.
     */
    @Rule(name = "Zuschlag zur 10220 (PFG) (10222) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN, gnr = "10222")
    @RuleRequirement(Quartale.AQ)
    public static boolean limit10222Exceeded(final RuleContext context, final Patient patient) {
        return patient.getLeistungCount("10222", context.billingQuartal) > 1;
    }

    /**
     * Count-above-one limit per quarter for 10227. The conflict with 01630 is checked separately
     * by conflicts10227With01630.
     */
    @Rule(name = "Medikationszuschlag zur 10210-10212 (10227) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN, gnr = "10227")
    @RuleRequirement(Quartale.AQ)
    public static boolean limit10227Exceeded(final RuleContext context, final Patient patient) {
        return patient.getLeistungCount("10227", context.billingQuartal) > 1;
    }

    /**
     * Fixed pair with no comparingGnr. It fires when 01630 and 10227 both appear in the quarter,
     * and the action names 10227, so 01630 is the one that stays.
     */
    @Rule(name = "Medikationszuschlag zur 10210-10212 (10227) im Behandlungsfall nicht neben der 01630 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "10227")
    @RuleRequirement(Quartale.AQ)
    public static boolean conflicts10227With01630(final RuleContext context, final Patient patient) {
        return patient.hasLeistung("01630", context.billingQuartal) && patient.hasLeistung("10227", context.billingQuartal);
    }

    /**
     * Fires only when 10320 and the comparingGnr code share gckDatum. For example, 10320 on Monday
     * with 10340 on Tuesday does not trigger this rule.
     */
    @Rule(name = "Behandlung von Naevi flammei (10320) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "02300|02301|02302|10340|10342|10343|10344", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean naeviFlammeiSameDayConflict(RuleContext context, Patient patient, String comparingGnr, Date gckDatum) {
        return patient.hasLeistung("10320", context.billingQuartal, gckDatum) && patient.hasLeistung(comparingGnr, context.billingQuartal, gckDatum);
    }

    /**
     * Quarter-wide version for 10320, checked against 10324 or 10330 passed as comparingGnr, with
     * no date tie.
     */
    @Rule(name = "Behandlung von Naevi flammei (10320) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "10324|10330")
    @RuleRequirement(Quartale.AQ)
    public static boolean naeviFlammeiCaseConflict(RuleContext context, Patient patient, String comparingGnr) {
        return patient.hasLeistung("10320", context.billingQuartal) && patient.hasLeistung(comparingGnr, context.billingQuartal);
    }

    /**
     * Same daily pattern as naeviFlammeiSameDayConflict, keyed on 10322 instead of 10320.
     */
    @Rule(name = "Behandlung von Hämangiomen (10322) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "02300|02301|02302|10340|10342|10343|10344", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean haemangiomaSameDayConflict(RuleContext context, Patient patient, String comparingGnr, Date gckDatum) {
        return patient.hasLeistung("10322", context.billingQuartal, gckDatum) && patient.hasLeistung(comparingGnr, context.billingQuartal, gckDatum);
    }

    /**
     * Same quarter pattern as naeviFlammeiCaseConflict, keyed on 10322.
     */
    @Rule(name = "Behandlung von Hämangiomen (10322) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "10324|10330")
    @RuleRequirement(Quartale.AQ)
    public static boolean haemangiomaCaseConflict(RuleContext context, Patient patient, String comparingGnr) {
        return patient.hasLeistung("10322", context.billingQuartal) && patient.hasLeistung(comparingGnr, context.billingQuartal);
    }

    /**
     * Same daily pattern, keyed on 10324 against the same list of partner codes.
     */
    @Rule(name = "Behandlung von Naevi flammei und/oder Hämangiomen (10324) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "02300|02301|02302|10340|10342|10343|10344", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean naeviHaemangiomaSameDayConflict(RuleContext context, Patient patient, String comparingGnr, Date gckDatum) {
        return patient.hasLeistung("10324", context.billingQuartal, gckDatum) && patient.hasLeistung(comparingGnr, context.billingQuartal, gckDatum);
    }

    /**
     * Uses a fixed partner list instead of comparingGnr, so one rule covers 10320, 10322 and
     * 10330. The removal targets 10324 rather than the partner.
     */
    @Rule(name = "Behandlung von Naevi flammei und/oder Hämangiomen (10324) im Behandlungsfall nicht neben der 10320, 10322, 10330 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "10324")
    @RuleRequirement(Quartale.AQ)
    public static boolean naeviHaemangiomaCaseConflict(RuleContext context, Patient patient) {
        return patient.hasLeistung("10324", context.billingQuartal) && patient.hasLeistung("10320|10322|10330", context.billingQuartal);
    }

    /**
     * Daily limit when no qualifying diagnosis exists. It fires when more than one 10340 falls on
     * gckDatum and no diagnosis beginning with D22 or T01 carries marker "G" in the quarter. For
     * example, two 10340 on one date with no such diagnosis gives 2 > 1 and a true negated lookup,
     * so the rule fires. The diagnosis lookup spans the whole quarter, not just the date.
     */
    @Rule(name = "kleinchirurgischer Eingriff I im dermatologischen Bereich (10340) ohne gesicherte D22* (Nävuszellnävussyndrom) oder T01* (mehrere offene Wunden) höchstens ein Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "10340", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean surgeryIRepeatExceeded(final RuleContext context, final Patient patient, final Date gckDatum) {
        return patient.getLeistungCountFromDate("10340", context.billingQuartal, gckDatum) > 1 && !patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * Counterpart to surgeryIRepeatExceeded with the same diagnosis lookup but not negated, so for
     * one patient at most one of the two can fire. The limit rises to 5: five 10340 on one day
     * pass, while six gives 6 > 5 and fires.
     */
    @Rule(name = "kleinchirurgischer Eingriff I im dermatologischen Bereich (10340) mit gesicherter D22* (Nävuszellnävussyndrom) oder T01* (mehrere offene Wunden) höchstens 5 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "10340", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean surgeryINaevusLimitExceeded(final RuleContext context, final Patient patient, final Date gckDatum) {
        return patient.getLeistungCountFromDate("10340", context.billingQuartal, gckDatum) > 5 && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * Any one listed code on the same gckDatum as 10340 triggers removal. The list leaves out
     * 10340 itself, so several 10340 on one day are handled only by the two count rules above.
     */
    @Rule(name = "kleinchirurgischer Eingriff I im dermatologischen Bereich (10340) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "10340", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean surgeryISameDayConflict(final RuleContext context, final Patient patient, final Date gckDatum) {
        return patient.hasLeistung("10340", context.billingQuartal, gckDatum)
                && patient.hasLeistung("01741|02300|02301|02302|02311|02321|02322|02323|02325|02326|02330|02331|02340|02341|02342|02343|02350|02360|10320|10322|10324|10342|30214|30500|30501|30600|30601|30610|30611|10343|10344", context.billingQuartal, gckDatum);
    }

    /**
     * Quarter-wide exclusion of 10340 next to 02310, 02312 or 10330, with no date tie.
     */
    @Rule(name = "kleinchirurgischer Eingriff I im dermatologischen Bereich (10340) im Behandlungsfall nicht neben der 02310, 02312, 10330 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "10340")
    @RuleRequirement(Quartale.AQ)
    public static boolean surgeryICaseConflict(final RuleContext context, final Patient patient) {
        return patient.hasLeistung("10340", context.billingQuartal) && patient.hasLeistung("02310|02312|10330", context.billingQuartal);
    }

    /**
     * Same diagnosis-dependent daily limit as surgeryIRepeatExceeded, applied to 10341. For
     * example, two 10341 on one date without a D22/T01 "G" diagnosis fires.
     */
    @Rule(name = "kleinchirurgischer Eingriff II im dermatologischen Bereich (10341) ohne gesicherte D22* (Nävuszellnävussyndrom) oder T01* (mehrere offene Wunden) höchstens ein Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "10341", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean surgeryIIRepeatExceeded(final RuleContext context, final Patient patient, final Date gckDatum) {
        return patient.getLeistungCountFromDate("10341", context.billingQuartal, gckDatum) > 1 && !patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * Raised daily limit of 5 for 10341 when a D22 or T01 diagnosis with marker "G" exists. It is
     * mutually exclusive with surgeryIIRepeatExceeded.
     */
    @Rule(name = "kleinchirurgischer Eingriff II im dermatologischen Bereich (10341) mit gesicherter D22* (Nävuszellnävussyndrom) oder T01* (mehrere offene Wunden) höchstens 5 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "10341", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean surgeryIINaevusLimitExceeded(final RuleContext context, final Patient patient, final Date gckDatum) {
        return patient.getLeistungCountFromDate("10341", context.billingQuartal, gckDatum) > 5 && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * Day-level exclusion list for 10341. It contains 10340 and 10342 but not 10341 itself, so
     * repeats of 10341 fall to the count rules.
     */
    @Rule(name = "kleinchirurgischer Eingriff II im dermatologischen Bereich (10341) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "10341", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean surgeryIISameDayConflict(final RuleContext context, final Patient patient, final Date gckDatum) {
        return patient.hasLeistung("10341", context.billingQuartal, gckDatum)
                && patient.hasLeistung("01741|02300|02301|02302|02311|02321|02322|02331|02340|02341|02342|02343|02350|02360|10320|10322|10324|10340|10342|30214|30500|30501|30600|30601|30610|30611|10343|10344", context.billingQuartal, gckDatum);
    }

    /**
     * Quarter-wide exclusion of 10341 next to 02310, 02312 or 10330.
     */
    @Rule(name = "kleinchirurgischer Eingriff II im dermatologischen Bereich (10341) im Behandlungsfall nicht neben der 02310, 02312, 10330 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "10341")
    @RuleRequirement(Quartale.AQ)
    public static boolean surgeryIICaseConflict(final RuleContext context, final Patient patient) {
        return patient.hasLeistung("10341", context.billingQuartal) && patient.hasLeistung("02310|02312|10330", context.billingQuartal);
    }

    /**
     * Same diagnosis-dependent daily limit, applied to 10342. More than one on a date without the
     * diagnosis fires.
     */
    @Rule(name = "kleinchirurgischer Eingriff III im dermatologischen Bereich (10342) ohne gesicherte D22* (Nävuszellnävussyndrom) oder T01* (mehrere offene Wunden) höchstens ein Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "10342", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean surgeryIIIRepeatExceeded(final RuleContext context, final Patient patient, final Date gckDatum) {
        return patient.getLeistungCountFromDate("10342", context.billingQuartal, gckDatum) > 1 && !patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * Raised daily limit of 5 for 10342 under a D22 or T01 diagnosis with marker "G". Six on one
     * date fires, five passes.
     */
    @Rule(name = "kleinchirurgischer Eingriff III im dermatologischen Bereich (10342) mit gesicherter D22<notextile>*</notextile> (Nävuszellnävussyndrom) oder T01<notextile>*</notextile> (mehrere offene Wunden) höchstens 5 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "10342", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean surgeryIIINaevusLimitExceeded(final RuleContext context, final Patient patient, final Date gckDatum) {
        return patient.getLeistungCountFromDate("10342", context.billingQuartal, gckDatum) > 5 && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * Day-level exclusion list for 10342. It includes 10340 and 10341 and leaves out 10342 itself.
     */
    @Rule(name = "kleinchirurgischer Eingriff III im dermatologischen Bereich (10342) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "10342", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean surgeryIIISameDayConflict(final RuleContext context, final Patient patient, final Date gckDatum) {
        return patient.hasLeistung("10342", context.billingQuartal, gckDatum)
                && patient.hasLeistung("01741|02300|02301|02302|02311|02321|02322|02331|02340|02341|02342|02343|02350|02360|10320|10322|10324|10340|10341|30214|30500|30501|30600|30601|30610|30611|10343|10344", context.billingQuartal, gckDatum);
    }

    /**
     * Quarter-wide exclusion of 10342 next to 02310, 02312 or 10330.
     */
    @Rule(name = "kleinchirurgischer Eingriff III im dermatologischen Bereich (10342) im Behandlungsfall nicht neben der 02310, 02312, 10330 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "10342")
    @RuleRequirement(Quartale.AQ)
    public static boolean surgeryIIICaseConflict(final RuleContext context, final Patient patient) {
        return patient.hasLeistung("10342", context.billingQuartal) && patient.hasLeistung("02310|02312|10330", context.billingQuartal);
    }

    /**
     * Fires when 10343 and any listed code fall on the same gckDatum. The action removes 10343.
     */
    @Rule(name = "(Teil-)Exzision einer malignomverdächtigen oder malignen Hautveränderung (10343) am Behandlungstag nicht neben der 02300, 02301, 02302, 10320, 10322, 10324, 10340, 10341, 10342 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "10343", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean excisionSameDayConflict(final RuleContext context, final Patient patient, final Date gckDatum) {
        return patient.hasLeistung("10343", context.billingQuartal, gckDatum)
                && patient.hasLeistung("02300|02301|02302|10320|10322|10324|10340|10341|10342", context.billingQuartal, gckDatum);
    }

    /**
     * Same same-day check as excisionSameDayConflict, keyed on 10344 with the identical partner
     * list.
     */
    @Rule(name = "(Teil-)Exzision einer kleinen malignomverdächtigen oder malignen Hautveränderung im Kopf-/Gesichtsbereich oder an der Hand (10344) am Behandlungstag nicht neben der 02300, 02301, 02302, 10320, 10322, 10324, 10340, 10341, 10342 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "10344", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallExcisionSameDayConflict(final RuleContext context, final Patient patient, final Date gckDatum) {
        return patient.hasLeistung("10344", context.billingQuartal, gckDatum)
                && patient.hasLeistung("02300|02301|02302|10320|10322|10324|10340|10341|10342", context.billingQuartal, gckDatum);
    }

    /**
     * Count-above-one limit per quarter for 10345.
     */
    @Rule(name = "Zusatzpauschale Behandlung und/oder Betreuung mit einer gesicherten onkolog. Erkrankung bei lfd. onkolog. Therapie/Betreuung i.R. der Nachsorge (10345) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "10345")
    @RuleRequirement(Quartale.AQ)
    public static boolean limit10345Exceeded(final RuleContext context, final Patient patient) {
        return patient.getLeistungCount("10345", context.billingQuartal) > 1;
    }

    /**
     * Review rule: UEBERPRUEFEN flags the code instead of removing it. It fires when 10345 is
     * billed and no listed diagnosis prefix appears under marker "G" or under marker "Z". For
     * example, 10345 with only a C44 diagnosis under "Z" makes the second lookup true, its
     * negation false, and so nothing is flagged. The prefixes are matched exactly as they are
     * written in the string, including "C84.0".
     */
    @Rule(name = "Zusatzpauschale Behandlung und/oder Betreuung mit einer gesicherten onkolog. Erkrankung bei lfd. onkolog. Therapie/Betreuung i.R. der Nachsorge (10345) ohne entsprechend gesicherte Diagnose (Diagnose beginnend mit C34, C44, C46, C76, C77, C78, C79, C80, C84)",
            action = ActionType.UEBERPRUEFEN, gnr = "10345")
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksOncologyDiagnosisFor10345(final RuleContext context, final Patient patient) {
        return patient.hasLeistung("10345", context.billingQuartal) && !patient.hasDiagnoseBeginntMit("C43|C44|C46|C76|C77|C78|C79|C80|C84.0", "G", context.billingQuartal) &&
                !patient.hasDiagnoseBeginntMit("C43|C44|C46|C76|C77|C78|C79|C80|C84.0", "Z", context.billingQuartal);
    }

    /**
     * Suggestion rule for a case where 10345 is missing. It fires only when 10345 is absent, none
     * of 86510–86520 is billed, a Grundpauschale 10210–10212 is billed, and a listed diagnosis
     * exists under "G" or "Z". Excluding the 865xx codes keeps it from proposing a 10345 that
     * conflict10345WithMedication would then remove. The annotation also passes apk =
     * ApkModus.DERMATOLOGIE.
     */
    @Rule(name = "Zusatzpauschale Behandlung und/oder Betreuung mit einer gesicherten onkolog. Erkrankung bei lfd. onkologischer Therapie/Betreuung innerhalb von 2 Jahren der Nachsorge (10345) mit entsprechend gesicherte Diagnose möglich (Diagnose beginnend mit C34, C44, C46, C76, C77, C78, C79, C80, C84)",
            action = ActionType.UEBERPRUEFEN, gnr = "10345", apk = ApkModus.DERMATOLOGIE)
    @RuleRequirement(Quartale.AQ)
    public static boolean oncologyFollowUpPossible(final RuleContext context, final Patient patient) {
        return !patient.hasLeistung("10345", context.billingQuartal) && !patient.hasLeistung("86510|86512|86514|86516|86520", context.billingQuartal)
                && patient.hasLeistung("10210|10211|10212", context.billingQuartal)
                && (patient.hasDiagnoseBeginntMit("C43|C44|C46|C76|C77|C78|C79|C80|C84.0", "G", context.billingQuartal) ||
                patient.hasDiagnoseBeginntMit("C43|C44|C46|C76|C77|C78|C79|C80|C84.0", "Z", context.billingQuartal));
    }

    /**
     * Daily conflict between 10350 and 30430 or 30431, passed as comparingGnr, where both must
     * share gckDatum.
     */
    @Rule(name = "Balneophototherapie (10350) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "30430|30431", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean balneoSameDayConflict(RuleContext context, Patient patient, Date gckDatum, String comparingGnr) {
        return patient.hasLeistung("10350", context.billingQuartal, gckDatum) && patient.hasLeistung(comparingGnr, context.billingQuartal, gckDatum);
    }

    /**
     * Quarter-wide exclusion of 10345 next to any of 86510, 86512, 86514, 86516 or 86520. The same
     * code list gates oncologyFollowUpPossible, so that rule and this one never act on the same
     * patient at once.
     */
    @Rule(name = "Zusatzpauschale Behandlung und/oder Betreuung mit einer gesicherten onkolog. Erkrankung bei lfd. onkolog. Therapie/Betreuung i.R. der Nachsorge (10345) im Behandlungsfall nicht neben 86510, 86512, 86514, 86516 und 86520 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "10345")
    @RuleRequirement(Quartale.AQ)
    public static boolean conflict10345WithMedication(final RuleContext context, final Patient patient) {
        return patient.hasLeistung("10345", context.billingQuartal) && patient.hasLeistung("86510|86512|86514|86516|86520", context.billingQuartal);
    }

}
