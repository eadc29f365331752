package com.bellano.kvdt.optimizer.rules.hzv.ikk;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;

/**
 * HZV rules for the IKK classic contract covering the child preventive examinations
 * (U- and J-Untersuchungen) and their prevention diagnoses.
 *
 * <p>Each rule is a static method annotated with {@link Rule} and {@link RuleRequirement}.
 */
@Rules(RuleCategory.HZV)
public class IkkClassicRules {

    /**
     * Flags U4 only when the billing quarter itself has one and the billing and previous quarter
     * together hold more than one. An exam billed last quarter and again now is reported. Two
     * entries that are only in the previous quarter are not.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U4 (01714) nur 1 Mal bis 4.5 Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01714",
            hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean removeDuplicateU4(RuleContext ruleContext, Patient patient) {
        // The billing-quarter check comes first, so the rule fires only when there is something in
        // the current quarter to remove.
        return
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01714"), ruleContext.billingQuartal) &&
                        patient.getLeistungCount(
                                Hzv.BUNDESWEIT_IKK.gnr("01714"),
                                Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)) > 1;
    }

    /**
     * U4 is kept only at ages 31 to 135 days, inclusive, on the service day. The bounds follow
     * 30-day months, e.g. 4.5 × 30 = 135. The rule is evaluated per day, so each dated entry is
     * judged by the age on its own date.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U4 (01714) nur zwischen 2. und 4.5 Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01714",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean removeU4OutsideWindow(RuleContext ruleContext, Patient patient, Date leistungsHistoryTag) {
        return
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01714"), ruleContext.billingQuartal, leistungsHistoryTag) && (
                        patient.getAlterInTage(leistungsHistoryTag) < 31 ||
                                patient.getAlterInTage(leistungsHistoryTag) > 135);
    }

    /**
     * Suggests U5 on a day with a 0000 entry in the billing quarter when the child is 121 to 240
     * days old (4 × 30 + 1 up to 8 × 30). This window must stay the exact complement of
     * removeU5OutsideWindow, or a suggested U5 would be removed again.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U5 (01715) im 5. bis 8. Lebensmonat m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01715",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean potentialU5Window(RuleContext ruleContext, Patient patient, Date leistungsHistoryTag) {
        // Any U5 in the billing or previous quarter suppresses the suggestion, so an exam already
        // done is not offered a second time.
        if (patient.hasLeistung(
                Hzv.BUNDESWEIT_IKK.gnr("01715"),
                Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1))) {
            return false;
        }

        return
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ruleContext.billingQuartal, leistungsHistoryTag) &&
                        patient.getAlterInTage(leistungsHistoryTag) > 120 &&
                        patient.getAlterInTage(leistungsHistoryTag) < 241;
    }

    /**
     * Same duplicate check as removeDuplicateU4, applied to U5.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U5 (01715) nur 1 Mal bis 8. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01715",
            hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean removeDuplicateU5(RuleContext ruleContext, Patient patient) {
        return
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01715"), ruleContext.billingQuartal) &&
                        patient.getLeistungCount(
                                Hzv.BUNDESWEIT_IKK.gnr("01715"),
                                Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)) > 1;
    }

    /**
     * Removing below 121 or above 240 days leaves exactly the 121 to 240 day window that
     * potentialU5Window suggests. Change both together.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U5 (01715) nur zwischen 5. und 8. Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01715",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean removeU5OutsideWindow(RuleContext ruleContext, Patient patient, Date leistungsHistoryTag) {
        return
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01715"), ruleContext.billingQuartal, leistungsHistoryTag) && (
                        patient.getAlterInTage(leistungsHistoryTag) < 121 ||
                                patient.getAlterInTage(leistungsHistoryTag) > 240);
    }

    /**
     * Suggests U6 at 241 to 420 days (8 × 30 + 1 up to 14 × 30). The U5 window ends at 240, so U5
     * and U6 are never suggested on the same day.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U6 (01716) im 9. bis 14. Lebensmonat m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01716",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean potentialU6Window(RuleContext ruleContext, Patient patient, Date leistungsHistoryTag) {
        // An existing U6 in the billing or previous quarter ends the check before the age is
        // looked at.
        if (patient.hasLeistung(
                Hzv.BUNDESWEIT_IKK.gnr("01716"),
                Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1))) {
            return false;
        }

        return
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ruleContext.billingQuartal, leistungsHistoryTag) &&
                        patient.getAlterInTage(leistungsHistoryTag) > 240 &&
                        patient.getAlterInTage(leistungsHistoryTag) < 421;
    }

    /**
     * Same duplicate check as removeDuplicateU4, applied to U6.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U6 (01716) nur 1 Mal bis 14. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01716",
            hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ})
    public static boolean removeDuplicateU6(RuleContext ruleContext, Patient patient) {
        return
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01716"), ruleContext.billingQuartal) &&
                        patient.getLeistungCount(
                                Hzv.BUNDESWEIT_IKK.gnr("01716"),
                                Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)) > 1;
    }

    /**
     * These bounds mirror potentialU6Window: anything outside 241 to 420 days is removed.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U6 (01716) nur zwischen 9. und 14. Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01716",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean removeU6OutsideWindow(RuleContext ruleContext, Patient patient, Date leistungsHistoryTag) {
        return
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01716"), ruleContext.billingQuartal, leistungsHistoryTag) && (
                        patient.getAlterInTage(leistungsHistoryTag) < 241 ||
                                patient.getAlterInTage(leistungsHistoryTag) > 420);
    }

    /**
     * Suggests U7 at 571 to 810 days (19 × 30 + 1 up to 27 × 30), the complement of
     * removeU7OutsideWindow.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U7 (01717) im 20. bis 27. Lebensmonat m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01717",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean potentialU7Window(RuleContext ruleContext, Patient patient, Date leistungsHistoryTag) {
        if (patient.hasLeistung(
                Hzv.BUNDESWEIT_IKK.gnr("01717"),
                Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1))) {
            return false;
        }

        return
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ruleContext.billingQuartal, leistungsHistoryTag) &&
                        patient.getAlterInTage(leistungsHistoryTag) > 570 &&
                        patient.getAlterInTage(leistungsHistoryTag) < 811;
    }

    /**
     * Same duplicate check as removeDuplicateU4, applied to U7.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U7 (01717) nur 1 Mal bis 27. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01717",
            hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean removeDuplicateU7(RuleContext ruleContext, Patient patient) {
        return
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01717"), ruleContext.billingQuartal) &&
                        patient.getLeistungCount(
                                Hzv.BUNDESWEIT_IKK.gnr("01717"),
                                Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U7 (01717) nur zwischen 20. und 27. Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01717",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean removeU7OutsideWindow(RuleContext ruleContext, Patient patient, Date leistungsHistoryTag) {
        return
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01717"), ruleContext.billingQuartal, leistungsHistoryTag) && (
                        patient.getAlterInTage(leistungsHistoryTag) < 571 ||
                                patient.getAlterInTage(leistungsHistoryTag) > 810);
    }

    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U7a (01723) im 33. bis 38. Lebensmonat m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01723",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean potentialU7aWindow(RuleContext ruleContext, Patient patient, Date leistungsHistoryTag) {
        if (patient.hasLeistung(
                Hzv.BUNDESWEIT_IKK.gnr("01723"),
                Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1))) {
            return false;
        }

        return
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ruleContext.billingQuartal, leistungsHistoryTag) &&
                        patient.getAlterInTage(leistungsHistoryTag) > 570 &&
                        patient.getAlterInTage(leistungsHistoryTag) < 811;
    }

    /**
     * Same duplicate check as removeDuplicateU4, applied to U7a.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U7a (01723) nur einmal bis 38. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01723",
            hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean removeDuplicateU7a(RuleContext ruleContext, Patient patient) {
        return
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01723"), ruleContext.billingQuartal) &&
                        patient.getLeistungCount(
                                Hzv.BUNDESWEIT_IKK.gnr("01723"),
                                Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U7a (01723) nur zwischen 33. und 38. Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01723",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean removeU7aOutsideWindow(RuleContext ruleContext, Patient patient, Date leistungsHistoryTag) {
        return
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01723"), ruleContext.billingQuartal, leistungsHistoryTag) && (
                        patient.getAlterInTage(leistungsHistoryTag) < 571 ||
                                patient.getAlterInTage(leistungsHistoryTag) > 810);
    }

    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U8 (01718) im 43. bis 50. Lebensmonat m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01718",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean potentialU8Window(RuleContext ruleContext, Patient patient, Date leistungsHistoryTag) {
        if (patient.hasLeistung(
                Hzv.BUNDESWEIT_IKK.gnr("01718"),
                Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1))) {
            return false;
        }

        return
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ruleContext.billingQuartal, leistungsHistoryTag) &&
                        patient.getAlterInTage(leistungsHistoryTag) > 570 &&
                        patient.getAlterInTage(leistungsHistoryTag) < 811;
    }

    /**
     * Same duplicate check as removeDuplicateU4, applied to U8.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U8 (01718) nur 1 Mal bis 50. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01718",
            hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean removeDuplicateU8(RuleContext ruleContext, Patient patient) {
        return
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01718"), ruleContext.billingQuartal) &&
                        patient.getLeistungCount(
                                Hzv.BUNDESWEIT_IKK.gnr("01718"),
                                Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U8 (01718) nur zwischen 43. und 50. Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01718",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean removeU8OutsideWindow(RuleContext ruleContext, Patient patient, Date leistungsHistoryTag) {
        return
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01718"), ruleContext.billingQuartal, leistungsHistoryTag) && (
                        patient.getAlterInTage(leistungsHistoryTag) < 571 ||
                                patient.getAlterInTage(leistungsHistoryTag) > 810);
    }

    /**
     * Suggests U9 at 1711 to 1980 days (57 × 30 + 1 up to 66 × 30), the complement of
     * removeU9OutsideWindow.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U9 (01719) im 58. bis 66. Lebensmonat m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01719",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean potentialU9Window(RuleContext ruleContext, Patient patient, Date leistungsHistoryTag) {
        // U9 looks back over the billing quarter and the two before it, one quarter further than
        // the earlier U rules.
        if (patient.hasLeistung(
                Hzv.BUNDESWEIT_IKK.gnr("01719"),
                Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1, ruleContext.quartalMinus2))) {
            return false;
        }

        return
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ruleContext.billingQuartal, leistungsHistoryTag) &&
                        patient.getAlterInTage(leistungsHistoryTag) > 1710 &&
                        patient.getAlterInTage(leistungsHistoryTag) < 1981;
    }

    /**
     * Counts over three quarters. One U9 two quarters ago plus one in the billing quarter is
     * flagged, while two older ones without a current entry are not.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U9 (01719) nur einmal bis 66. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01719",
            hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean removeDuplicateU9(RuleContext ruleContext, Patient patient) {
        return
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01719"), ruleContext.billingQuartal) &&
                        patient.getLeistungCount(
                                Hzv.BUNDESWEIT_IKK.gnr("01719"),
                                Arrays.asList(
                                        ruleContext.billingQuartal,
                                        ruleContext.quartalMinus1,
                                        ruleContext.quartalMinus2)) > 1;
    }

    /**
     * Removal bounds mirror potentialU9Window: below 1711 or above 1980 days.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U9 (01719) nur zwischen 58. und 66. Lebensmonat m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01719",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean removeU9OutsideWindow(RuleContext ruleContext, Patient patient, Date leistungsHistoryTag) {
        return
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01719"), ruleContext.billingQuartal, leistungsHistoryTag) && (
                        patient.getAlterInTage(leistungsHistoryTag) < 1711 ||
                                patient.getAlterInTage(leistungsHistoryTag) > 1980);
    }

    /**
     * J1 compares the whole age from getAlterAnTag, not days, and accepts 12 to 14.
     * removeJ1OutsideWindow writes the same window as above 14 or below 12.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung J1 (01720) im 13. bis 15. Lebensjahr m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01720",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true)
    @RuleRequirement({Quartale.BIS_VORVORJAHR})
    public static boolean potentialJ1Window(RuleContext ruleContext, Patient patient, Date leistungsHistoryTag) {
        // Any J1 within the quarter range from getBisVorvorjahr suppresses the suggestion. This is
        // a far longer lookback than the U rules use.
        if (patient.hasLeistung(
                Hzv.BUNDESWEIT_IKK.gnr("01720"),
                Quartal.getBisVorvorjahr(ruleContext.billingQuartal))) {
            return false;
        }

        return
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ruleContext.billingQuartal, leistungsHistoryTag) &&
                        patient.getAlterAnTag(leistungsHistoryTag) > 11 &&
                        patient.getAlterAnTag(leistungsHistoryTag) < 15;
    }

    /**
     * Counts over the getBisVorvorjahr range. One earlier J1 in that range plus one in the billing
     * quarter is flagged.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung J1 (01720) nur 1 Mal bis 15. Lebensjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01720",
            hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.BIS_VORVORJAHR})
    public static boolean removeDuplicateJ1(RuleContext ruleContext, Patient patient) {
        return
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01720"), ruleContext.billingQuartal) &&
                        patient.getLeistungCount(
                                Hzv.BUNDESWEIT_IKK.gnr("01720"),
                                Quartal.getBisVorvorjahr(ruleContext.billingQuartal)) > 1;
    }

    /**
     * Must stay the complement of potentialJ1Window's 12 to 14, or a suggested J1 would be
     * removed.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung J1 (01720) nur zwischen 13. und 15. Lebensjahr m\u00f6glich",
            action = ActionType.ENTFERNEN,
            gnr = "01720",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean removeJ1OutsideWindow(RuleContext ruleContext, Patient patient, Date leistungsHistoryTag) {
        return
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01720"), ruleContext.billingQuartal, leistungsHistoryTag) && (
                        patient.getAlterAnTag(leistungsHistoryTag) > 14 ||
                                patient.getAlterAnTag(leistungsHistoryTag) < 12);
    }

    /**
     * Reports a Z00.1 flagged "G" on a patient with a 0000 entry in the billing quarter, when that
     * quarter has no U examination number at all.
     */
    @Rule(name = "HzV BAHN-BKK U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung vergessen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "Z00.1",
            hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkUDiagnosisWithoutExam(RuleContext ruleContext, Patient patient) {
        // This list must match the one in checkUExamNeedsPreventionDiagnosis. A new U number added
        // to only one list makes the two rules disagree about the same patient.
        if (patient.hasLeistung(
                Hzv.BUNDESWEIT_IKK.gnr("01707|01711|01712|01713|01714|01715|01716|01717|01718|01719|01723"),
                ruleContext.billingQuartal)) {
            return false;
        }

        return
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ruleContext.billingQuartal) &&
                        patient.hasDiagnose("Z00.1", "G", ruleContext.billingQuartal);
    }


    /**
     * J counterpart of the U check: a Z00.3 flagged "G" with a 0000 entry and no 01720 in the
     * billing quarter.
     */
    @Rule(name = "HzV IKK classic J-Vorsorgediagnose Z00.3 gesichert vorhanden, eventuell Abrechnungsziffer J-Untersuchung vergessen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "Z00.3",
            hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkJDiagnosisWithoutExam(RuleContext ruleContext, Patient patient) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01720"), ruleContext.billingQuartal)) {
            return false;
        }

        return
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ruleContext.billingQuartal) &&
                        patient.hasDiagnose("Z00.3", "G", ruleContext.billingQuartal);
    }

    /**
     * Inverse of checkUDiagnosisWithoutExam: a U number is billed in the quarter without a Z00.1
     * flagged "G". Unlike that rule, it does not require the 0000 entry.
     */
    @Rule(name = "HzV IKK classic U-Untersuchung erfordert die Ansetzung der gesicherten Pr\u00e4ventionsdiagnose Z00.1",
            action = ActionType.UEBERPRUEFEN,
            gnr = "Z00.1",
            hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkUExamNeedsPreventionDiagnosis(RuleContext ruleContext, Patient patient) {
        // Only a Z00.1 with flag "G" counts. The same code with any other flag still triggers the
        // rule.
        if (patient.hasDiagnose("Z00.1", "G", ruleContext.billingQuartal)) {
            return false;
        }

        return
                patient.hasLeistung(
                        Hzv.BUNDESWEIT_IKK.gnr("01707|01711|01712|01713|01714|01715|01716|01717|01718|01719|01723"),
                        ruleContext.billingQuartal);
    }
}
