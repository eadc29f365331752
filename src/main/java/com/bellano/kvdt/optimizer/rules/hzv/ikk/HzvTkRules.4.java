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
 * HzV rules for the TK contract: child check-ups (U6 to J1) and the matching prevention diagnoses.
 */
@Rules(RuleCategory.HZV)
public class HzvTkRules {

    @Rule(
            name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U6 (01716) im 9. bis 14. Lebensmonat m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01716",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ })
    public static boolean u6Potential(RuleContext rctx, Patient kp, Date heute) {
        // A U6 already billed in this or the previous quarter suppresses the suggestion, so a
        // child seen across a quarter boundary is not offered the exam twice.
        if (kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01716"),
                Arrays.asList(rctx.billingQuartal, rctx.quartalMinus1))) {
            return false;
        }
        // Both age bounds are exclusive, so the suggestion covers ages 242 to 419 days. It only
        // fires on a day that already carries a 0000 entry in the billing quarter.
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) > 241 && kp.getAlterInTage(heute) < 420;
    }

    @Rule(
            name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U6 (01716) nur 1 Mal bis 14. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01716",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ })
    public static boolean u6Duplicate(RuleContext rctx, Patient kp) {
        // This fires only while the billing quarter holds a U6. Two U6 entries confined to earlier
        // quarters are not flagged here, because nothing in this quarter could be removed.
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01716"), rctx.billingQuartal)
                && (kp.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01716"),
                        Arrays.asList(rctx.billingQuartal, rctx.quartalMinus1)) > 1);
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U6 (01716) nur bis 14. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01716",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean u6TooLate(RuleContext rctx, Patient kp, Date heute) {
        // This flags ages from 420 days on, which is the first day after the upper end of the U6
        // suggestion window.
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01716"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) > 419;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U6 (01716) erst ab 9. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01716",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean u6TooEarly(RuleContext rctx, Patient patient, Date heute) {
        // This flags ages up to 239 days. The suggestion window starts at 242, so ages 240 and 241
        // fall in neither this rule nor the suggestion.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01716"), rctx.billingQuartal, heute)
                && patient.getAlterInTage(heute) < 240;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U7 (01717) im 20. bis 27. Lebensmonat m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01717",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ })
    public static boolean u7Potential(RuleContext rctx, Patient kp, Date heute) {
        // The same two-quarter lookback as for U6 applies, here for U7.
        if (kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01717"),
                Arrays.asList(rctx.billingQuartal, rctx.quartalMinus1))) {
            return false;
        }
        // This suggests the exam for ages 571 to 810 days. The later and earlier rules below flag
        // 811 and up, and 568 and below.
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) > 570 && kp.getAlterInTage(heute) < 811;
    }

    @Rule(
            name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U7 (01717) nur 1 Mal bis 27. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01717",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ })
    public static boolean u7Duplicate(RuleContext rctx, Patient kp) {
        // A count above 1 over the current and previous quarter means at least one U7 in this
        // quarter has a twin.
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01717"), rctx.billingQuartal)
                && (kp.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01717"),
                        Arrays.asList(rctx.billingQuartal, rctx.quartalMinus1)) > 1);
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U7 (01717) nur bis 27. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01717",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean u7TooLate(RuleContext rctx, Patient kp, Date heute) {
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01717"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) > 810;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U7 (01717) erst ab 20. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01717",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean u7TooEarly(RuleContext rctx, Patient kp, Date heute) {
        // This flags ages up to 568 days, so 569 and 570 are covered neither here nor by the
        // suggestion.
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01717"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) < 569;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U7a (01723) im 33. bis 38. Lebensmonat m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01723",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ })
    public static boolean u7aPotential(RuleContext rctx, Patient kp, Date heute) {
        if (kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01723"),
                Arrays.asList(rctx.billingQuartal, rctx.quartalMinus1))) {
            return false;
        }
        // This suggests the exam for ages 961 to 1140 days. The later and earlier rules flag 1141
        // and up, and 958 and below.
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) > 960 && kp.getAlterInTage(heute) < 1141;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U7a (01723) nur einmal bis 38. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01723",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ })
    public static boolean u7aDuplicate(RuleContext rctx, Patient kp, Date heute) {
        // The heute parameter is not read here, so this check spans the whole quarter even though
        // the rule is marked daily.
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01723"), rctx.billingQuartal)
                && (kp.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01723"),
                        Arrays.asList(rctx.billingQuartal, rctx.quartalMinus1)) > 1);
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U7a (01723) nur bis 38. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01723",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean u7aTooLate(RuleContext rctx, Patient kp, Date heute) {
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01723"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) > 1140;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U7a (01723) erst ab 33. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01723",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean u7aTooEarly(RuleContext rctx, Patient kp, Date heute) {
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01723"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) < 959;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U8 (01718) im 43. bis 50. Lebensmonat m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01718",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ })
    public static boolean u8Potential(RuleContext rctx, Patient kp, Date heute) {
        if (kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01718"),
                Arrays.asList(rctx.billingQuartal, rctx.quartalMinus1))) {
            return false;
        }
        // This suggests the exam for ages 1261 to 1500 days. The later and earlier rules flag 1501
        // and up, and 1258 and below.
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) > 1260 && kp.getAlterInTage(heute) < 1501;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U8 (01718) nur 1 Mal bis 50. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01718",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ })
    public static boolean u8Duplicate(RuleContext rctx, Patient kp, Date heute) {
        // The heute parameter is not read here, so duplicates are counted across whole quarters.
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01718"), rctx.billingQuartal)
                && (kp.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01718"),
                        Arrays.asList(rctx.billingQuartal, rctx.quartalMinus1)) > 1);
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U8 (01718) nur bis 50. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01718",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean u8TooLate(RuleContext rctx, Patient kp, Date heute) {
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01718"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) > 1500;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U8 (01718) erst ab 43. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01718",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean u8TooEarly(RuleContext rctx, Patient kp, Date heute) {
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01718"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) < 1259;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U9 (01719) im 58. bis 66. Lebensmonat m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01719",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ })
    public static boolean u9Potential(RuleContext rctx, Patient kp, Date heute) {
        // U9 looks back three quarters instead of two, matching the VVQ requirement declared on
        // the annotation.
        if (kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01719"),
                Arrays.asList(rctx.billingQuartal, rctx.quartalMinus1, rctx.quartalMinus2))) {
            return false;
        }
        // This suggests the exam for ages 1711 to 1980 days. The later and earlier rules flag 1981
        // and up, and 1708 and below.
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) > 1710 && kp.getAlterInTage(heute) < 1981;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U9 (01719) nur einmal bis 66. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01719",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ })
    public static boolean u9Duplicate(RuleContext rctx, Patient kp) {
        // The count covers the same three quarters as u9Potential. If one list is changed, the
        // other must change with it, or suggestions and removals will disagree.
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01719"), rctx.billingQuartal)
                && (kp.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01719"),
                        Arrays.asList(rctx.billingQuartal, rctx.quartalMinus1, rctx.quartalMinus2)) > 1);
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U9 (01719) nur bis 66. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01719",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean u9TooLate(RuleContext rctx, Patient kp, Date heute) {
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01719"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) > 1980;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U9 (01719) erst ab 58. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01719",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean u9TooEarly(RuleContext rctx, Patient kp, Date heute) {
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01719"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) < 1709;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung J1 (01720) im 13. bis 15. Lebensjahr m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01720",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean j1Potential(RuleContext rctx, Patient kp, Date heute) {
        // J1 is suppressed by any J1 in the range from Quartal.getBisVorvorjahr, which is far
        // wider than the quarter lookback the U exams use.
        if (kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"), Quartal.getBisVorvorjahr(rctx.billingQuartal))) {
            return false;
        }
        // J1 uses age in whole years from getAlterAnTag rather than days. The bounds admit ages
        // 12, 13 and 14.
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), rctx.billingQuartal, heute)
                && kp.getAlterAnTag(heute) > 11 && kp.getAlterAnTag(heute) < 15;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung J1 (01720) nur 1 Mal bis 15. Lebensjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01720",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean j1Duplicate(RuleContext rctx, Patient kp) {
        // The count uses Quartal.getBisVorVorjahrOhneAq, while the suppression in j1Potential uses
        // Quartal.getBisVorvorjahr. The two ranges are produced by different methods.
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"), rctx.billingQuartal)
                && (kp.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01720"), Quartal.getBisVorVorjahrOhneAq(rctx.billingQuartal)) > 1);
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung J1 (01720) nur bis 15. Lebensjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01720",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean j1TooLate(RuleContext rctx, Patient kp, Date heute) {
        // This flags ages from 15 years on, which is the first year after the suggestion window.
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"), rctx.billingQuartal, heute)
                && kp.getAlterAnTag(heute) > 14;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung J1 (01720) erst ab 13. Lebensjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01720",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean j1TooEarly(RuleContext rctx, Patient kp, Date heute) {
        // This flags ages under 12 years, which is exactly the year before the suggestion window
        // opens, so there is no gap here.
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"), rctx.billingQuartal, heute)
                && kp.getAlterAnTag(heute) < 12;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung vergessen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "Z00.1",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean uCheckupBillingMissing(RuleContext rctx, Patient kp) {
        // This code list must stay in step with the one in uCheckupNeedsDiagnosis. These two rules
        // are mirror checks, and a code present in only one list would be judged differently in
        // each direction.
        if (kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01707|01711|01712|01713|01714|01715|01716|01717|01718|01719|01723"),
                rctx.billingQuartal)) {
            return false;
        }
        // A Z00.1 alone is not enough; a 0000 entry in the billing quarter is required as well.
        return (kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), rctx.billingQuartal))
                && (kp.hasDiagnose("Z00.1", true, rctx.billingQuartal));
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk J-Vorsorgediagnose Z00.3 gesichert vorhanden, eventuell Abrechnungsziffer J-Untersuchung vergessen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "Z00.3",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean jCheckupBillingMissing(RuleContext rctx, Patient kp) {
        // Only J1 (01720) counts as the matching exam for Z00.3.
        if (kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"), rctx.billingQuartal)) {
            return false;
        }
        if (kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), rctx.billingQuartal)
                && kp.hasDiagnose("Z00.3", true, rctx.billingQuartal)) {
            return true;
        }
        return false;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk U-Untersuchung erfordert die Ansetzung der gesicherten Pr\u00e4ventionsdiagnose Z00.1",
            action = ActionType.UEBERPRUEFEN,
            gnr = "Z00.1",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean uCheckupNeedsDiagnosis(RuleContext rctx, Patient kp) {
        // This is the reverse of uCheckupBillingMissing: here a billed U exam without a Z00.1 is
        // flagged. Because of this early return, an existing diagnosis always wins, whatever exams
        // are billed.
        if (kp.hasDiagnose("Z00.1", true, rctx.billingQuartal)) {
            return false;
        }
        if (kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01707|01711|01712|01713|01714|01715|01716|01717|01718|01719|01723"),
                rctx.billingQuartal)) {
            return true;
        }
        return false;
    }

}
