package com.bellano.kvdt.optimizer.rules.hzv.gwq;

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
 * HZV TK rules for child and youth preventive examinations, their diagnoses,
 * and the diabetes-LUTS screening.
 */
@Rules(RuleCategory.HZV)
public class HzvTkRules {

    //
    // Kinder-/Jugendvorsorge (TK, HEK, KKH, hkk+, Bahn BKK)
    //

    // Nur ein Mal abrechenbar unter Berücksichtigung von VQ.
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U6 (01716) nur 1 Mal bis 14. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01716",
            action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u6RepeatedInQuarters(
            RuleContext context,
            Patient patient
    ) {
        // This only fires when the current quarter holds an U6. A pair found only in earlier
        // quarters is not flagged again. One U6 in VQ and one in AQ give a count of 2, and the
        // current one is removed.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01716"), context.billingQuartal)
                && patient.getLeistungCount(
                    Hzv.BUNDESWEIT_TK.gnr("01716"),
                    Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
    }

    // Nur möglich bis 14. Lebensmonat.
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U6 (01716) nur bis 14. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01716",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u6BeforeMonth14(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        // 420 days is 14 × 30, so from day 421 on the U6 of that day is too late. The check only
        // looks at services dated on the given day, so an earlier U6 is judged by the age on its
        // own date.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01716"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() > 420;
    }

    // U6 nur möglich ab 9. LM.
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U6 (01716) erst ab 9. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01716",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u6FromMonth9(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        // Months count as 30 days here: under 241 days means 8 × 30 = 240 days or fewer, so the
        // child is still before the 9th month of life. Age is taken on the date of the service,
        // not on the quarter's end.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01716"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() < 241;
    }

    // U7 möglich im 20. bis 27. LM.
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U7 (01717) im 20. bis 27. Lebensmonat m\u00f6glich",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01717",
            action = ActionType.POTENTIAL,
            daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7PotentialMonth20to27(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        // An U7 already billed in this or the previous quarter ends the hint, even if the child is
        // still inside the age window.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01717"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) {
            return false;
        }

        // The window is open at both ends and matches the removal rules for U7. A child aged 571
        // to 810 days (19 × 30 + 1 to 27 × 30) gets the hint, and u7From20Months and
        // u7UpTo27Months remove nothing in that range. The hint also needs a 0000 service on the
        // same day in the billing quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() > 570
                && patient.getAlterInTage(today).intValue() < 811;
    }

    // Nur ein Mal abrechenbar, VQ berücksichtigen!
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U7 (01717) nur 1 Mal bis 27. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01717",
            action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7RepeatedInQuarters(
            RuleContext context,
            Patient patient
    ) {
        // This counts AQ and VQ together, so an U7 from the previous quarter makes the current one
        // a repeat.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01717"), context.billingQuartal)
                && patient.getLeistungCount(
                    Hzv.BUNDESWEIT_TK.gnr("01717"),
                    Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
    }

    // U7 nur bis zum 27. LM abrechenbar.
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U7 (01717) nur bis 27. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01717",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u7UpTo27Months(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01717"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() > 810;
    }

    // U7 erst ab dem 20. LM abrechenbar
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U7 (01717) erst ab 20. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01717",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u7From20Months(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01717"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() < 571;
    }

    // U7a möglich 33. bis 38. LM
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U7a (01723) im 33. bis 38. Lebensmonat m\u00f6glich",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01723",
            action = ActionType.POTENTIAL,
            daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7aPotentialMonth33to38(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01723"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) {
            return false;
        }

        // 961 to 1140 days is 32 × 30 + 1 to 38 × 30. These are the same limits as u7aFrom33Months
        // and u7aUpTo38Months, so a hinted U7a is never removed for age.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() > 960
                && patient.getAlterInTage(today).intValue() < 1141;
    }

    // Nur ein Mal abrechenbar, VQ berücksichtigen!
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U7a (01723) nur einmal bis 38. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01723",
            action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7aRepeatedInQuarters(
            RuleContext context,
            Patient patient
    ) {
        // This works the same way as the U7 repeat check, over AQ and VQ.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01723"), context.billingQuartal)
                && patient.getLeistungCount(
                    Hzv.BUNDESWEIT_TK.gnr("01723"),
                    Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
    }

    // U7a nur bis zum 38. LM abrechenbar
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U7a (01723) nur bis 38. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01723",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u7aUpTo38Months(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01723"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() > 1140;
    }

    // U7a erst ab dem 33. LM abrechenbar
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U7a (01723) erst ab 33. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01723",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u7aFrom33Months(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01723"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() < 961;
    }

    // U8 möglich im 43. bis 50. LM.
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U8 (01718) im 43. bis 50. Lebensmonat m\u00f6glich",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01718",
            action = ActionType.POTENTIAL,
            daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u8PotentialMonth43to50(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01718"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) {
            return false;
        }

        // 1261 to 1500 days is 42 × 30 + 1 to 50 × 30. These are the same limits as u8From43Months
        // and u8UpTo50Months.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() > 1260
                && patient.getAlterInTage(today).intValue() < 1501;
    }

    // Nur ein Mal abrechenbar, VQ berücksichtigen!
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U8 (01718) nur 1 Mal bis 50. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01718",
            action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u8RepeatedInQuarters(
            RuleContext context,
            Patient patient
    ) {
        // This works the same way as the U7 repeat check, over AQ and VQ.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01718"), context.billingQuartal)
                && patient.getLeistungCount(
                    Hzv.BUNDESWEIT_TK.gnr("01718"),
                    Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
    }

    // U8 abrechenbar bis zum 50. LM
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U8 (01718) nur bis 50. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01718",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u8UpTo50Months(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01718"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() > 1500;
    }

    // U8 abrechenbar ab dem 43. LM
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U8 (01718) erst ab 43. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01718",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u8From43Months(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01718"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() < 1261;
    }

    // U9 möglich im 58. bis 66. LM
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U9 (01719) im 58. bis 66. Lebensmonat m\u00f6glich",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01719",
            action = ActionType.POTENTIAL,
            daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean u9PotentialMonth58to66(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        // U9 looks back two quarters, VQ and VVQ, not one. That matches the three quarters
        // declared in @RuleRequirement and the count in u9RepeatedInQuarters.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01719"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2))) {
            return false;
        }

        // 1711 to 1980 days is 57 × 30 + 1 to 66 × 30. These are the same limits as u9From58Months
        // and u9UpTo66Months.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() > 1710
                && patient.getAlterInTage(today).intValue() < 1981;
    }

    // Nur ein Mal abrechenbar, VQ und VVQ berücksichtigen!
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U9 (01719) nur einmal bis 66. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01719",
            action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean u9RepeatedInQuarters(
            RuleContext context,
            Patient patient
    ) {
        // This counts three quarters, so an U9 from VVQ also makes the current one a repeat.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01719"), context.billingQuartal)
                && patient.getLeistungCount(
                    Hzv.BUNDESWEIT_TK.gnr("01719"),
                    Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2)) > 1;
    }

    // U9 abrechenbar bis zum 66. LM
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U9 (01719) nur bis 66. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01719",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u9UpTo66Months(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01719"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() > 1980;
    }

    // U9 abrechenbar ab dem 58. LM
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U9 (01719) erst ab 58. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01719",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u9From58Months(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01719"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() < 1711;
    }

    // J1 möglich im 13. bis 15. Lebensjahr
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung J1 (01720) im 13. bis 15. Lebensjahr m\u00f6glich",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01720",
            action = ActionType.POTENTIAL,
            daily = true)
    @RuleRequirement({Quartale.BIS_VORVORJAHR})
    public static boolean j1PotentialAge13to15(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        // J1 is searched in all quarters back to the year before last, not just VQ. That is the
        // span declared in @RuleRequirement and used by j1RepeatedInYears.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"), Quartal.getBisVorvorjahr(context.billingQuartal))) {
            return false;
        }

        // J1 limits compare the whole value from getAlterAnTag, not days as the U rules do. Values
        // 12 to 15 pass here.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal, today)
                && patient.getAlterAnTag(today).intValue() > 11
                && patient.getAlterAnTag(today).intValue() < 16;
    }

    // J1 nur ein Mal abrechenbar, Quartale bis zum Vorvorjahr berücksichtigen
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung J1 (01720) nur 1 Mal bis 15. Lebensjahr abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01720",
            action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.BIS_VORVORJAHR})
    public static boolean j1RepeatedInYears(
            RuleContext context,
            Patient patient
    ) {
        // The look-back is the same as in j1PotentialAge13to15, so a J1 from up to the year before
        // last makes the current one a repeat.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"), context.billingQuartal)
                && patient.getLeistungCount(
                    Hzv.BUNDESWEIT_TK.gnr("01720"),
                    Quartal.getBisVorvorjahr(context.billingQuartal)) > 1;
    }

    // J1 nicht über das 15. LJ hinaus abrechenbar
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung J1 (01720) nur bis 15. Lebensjahr abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01720",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean j1UpTo15Years(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        // A value of 15 or more from getAlterAnTag on the service day removes that day's J1.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"), context.billingQuartal, today)
                && patient.getAlterAnTag(today).intValue() > 14;
    }

    // J1 abrechenbar ab dem 13. LJ abrechenbar
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung J1 (01720) erst ab 13. Lebensjahr abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01720",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean j1From13Years(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        // Below 12 the J1 of that day is removed. This is the same lower limit that
        // j1PotentialAge13to15 uses.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"), context.billingQuartal, today)
                && patient.getAlterAnTag(today).intValue() < 12;
    }

    // Z00.1 gesichert vorhanden, eventuell Ziffer der U-Untersuchung vergessen
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung vergessen",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "Z00.1",
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({Quartale.AQ})
    public static boolean uDiagnosisWithoutExam(
            RuleContext context,
            Patient patient
    ) {
        // This list holds every U code, but not J1 (01720). It must stay equal to the list in
        // uExamWithoutDiagnosis, so that the two rules check the same codes.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01707|01711|01712|01713|01714|01715|01716|01717|01718|01719|01723"),
                context.billingQuartal)) {
            return false;
        }

        // Unlike uExamWithoutDiagnosis, this also needs a 0000 service in the quarter. The
        // diagnosis has to be a confirmed one ("G"); other certainty values do not count.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)
                && patient.hasDiagnose("Z00.1", "G", context.billingQuartal);
    }

    // Z00.3 gesichert vorhanden, eventuell Ziffer der J-Untersuchung vergessen
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK J-Vorsorgediagnose Z00.3 gesichert vorhanden, eventuell Abrechnungsziffer J-Untersuchung vergessen",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "Z00.3",
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({Quartale.AQ})
    public static boolean jDiagnosisWithoutExam(
            RuleContext context,
            Patient patient
    ) {
        // Only J1 clears this check; an U code does not count for Z00.3.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"), context.billingQuartal)) {
            return false;
        }

        // A Z00.3 with a certainty other than "G" does not trigger this rule.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)
                && patient.hasDiagnose("Z00.3", "G", context.billingQuartal);
    }

    // In Abhängigkeit der U-Untersuchung wird die Ansetzung der gesicherten Diagnose Z00.1 erwartet
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK U-Untersuchung erfordert die Ansetzung der gesicherten Pr\u00e4ventionsdiagnose Z00.1",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "Z00.1",
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({Quartale.AQ})
    public static boolean uExamWithoutDiagnosis(
            RuleContext context,
            Patient patient
    ) {
        // Any confirmed Z00.1 in the quarter counts, and it is not matched to the date of the U
        // examination.
        if (patient.hasDiagnose("Z00.1", "G", context.billingQuartal)) {
            return false;
        }

        // This list must stay equal to the one in uDiagnosisWithoutExam. No 0000 service is
        // required here.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01707|01711|01712|01713|01714|01715|01716|01717|01718|01719|01723"),
                context.billingQuartal);
    }

    // In Abhängigkeit der J-Untersuchung wird die Ansetzung der gesicherten Diagnose Z00.3 erwartet
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK J-Untersuchung erfordert die Ansetzung der gesicherten Pr\u00e4ventionsdiagnose Z00.3",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "Z00.3",
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({Quartale.AQ})
    public static boolean jExamWithoutDiagnosis(
            RuleContext context,
            Patient patient
    ) {
        // Any confirmed Z00.3 in the quarter is enough to clear the J1.
        if (patient.hasDiagnose("Z00.3", "G", context.billingQuartal)) {
            return false;
        }

        // The check covers the whole billing quarter; it is not a daily rule.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"), context.billingQuartal);
    }

    //
    // Diabetes-LUTS
    //
    // Nur ein Mal im Kalenderjahr abrechenbar
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) nur 1 Mal im Kalenderjahr abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "00030",
            action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.BIS_JAHRESANFANG})
    public static boolean diabetesLutsScreeningOncePerYear(
            RuleContext context,
            Patient patient
    ) {
        // The count runs from the start of the calendar year up to and including the billing
        // quarter. One 00030 in an earlier quarter of the year plus one now gives 2. Two in the
        // current quarter also give 2.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), context.billingQuartal)
                && patient.getLeistungCount(
                    Hzv.BUNDESWEIT_TK.gnr("00030"),
                    Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
    }

    // Früherkennung der Begleiterkrankungen von Diabetes-LUTS & Nachsorge im Behandlungsfall nicht nebeneinander abrechenbar
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) und Nachsorge (00031) im Behandlungsfall nicht nebeneinander abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "00030",
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({Quartale.AQ})
    public static boolean diabetesLutsScreeningWithFollowUp(
            RuleContext context,
            Patient patient
    ) {
        // Both codes have to fall in the billing quarter. The rule is attached to 00030 and only
        // marks the case for checking; it removes nothing.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00031"), context.billingQuartal);
    }

}
