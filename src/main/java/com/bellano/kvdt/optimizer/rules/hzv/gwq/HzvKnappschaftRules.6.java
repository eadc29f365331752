package com.bellano.kvdt.optimizer.rules.hzv.gwq;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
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
 * Billing rules for the U1 to U8 child check-up codes under Hzv.WL_KBS. Each check-up follows one
 * pattern: a POTENTIAL rule that suggests the code inside its age window, a non-daily ENTFERNEN
 * rule for duplicates, and daily ENTFERNEN rules for dates outside the window. The bounds in the
 * removal rules are the exact complements of the POTENTIAL bounds, so changing one side without
 * the other either removes a suggested code or leaves ages uncovered. Ages are in days, and months
 * are counted as 30 days.
 */
@Rules(RuleCategory.HZV)
public class HzvKnappschaftRules {
    @Rule(name = "HzV Knappschaft Neugeborenenerstuntersuchung U1 (01711) 1 Mal bis 2. Lebenstag möglich",
            gnr = "01711", hzv = Hzv.WL_KBS, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u1Potential(RuleContext ctx, Patient patient, Date datum) {
        // Any 01711 in this or the previous quarter ends the suggestion, whatever its date, so the
        // same code is never proposed twice across that span.
        if (patient.hasLeistung(Hzv.WL_KBS.gnr("01711"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        // Only dates that already carry 0000 in the billing quarter are suggested. "< 3" accepts
        // ages 0, 1 and 2 days.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) < 3;
    }

    @Rule(name = "HzV Knappschaft Neugeborenenerstuntersuchung U1 (01711) nur 1 Mal bis 2. Lebenstag abrechenbar",
            gnr = "01711", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u1OnlyOnce(RuleContext ctx, Patient patient) {
        // The count spans both quarters, but the rule only fires when the billing quarter holds
        // the code. A duplicate lying entirely in the previous quarter is therefore not flagged
        // here. Two entries in the billing quarter, or one there and one in the previous quarter,
        // both give a count of 2.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01711"), ctx.billingQuartal)
            && patient.getLeistungCount(Hzv.WL_KBS.gnr("01711"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    /**
     * The out-of-window rules require only AQ, while the POTENTIAL and duplicate rules require
     * both AQ and VQ.
     */
    @Rule(name = "HzV Knappschaft Neugeborenenerstuntersuchung U1 (01711) nur bis 2. Lebenstag abrechenbar",
            gnr = "01711", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u1UntilDay2(RuleContext ctx, Patient patient, Date datum) {
        // "> 2" is the exact complement of "< 3" in u1Potential.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01711"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 2;
    }

    @Rule(name = "HzV Knappschaft Neugeborenen-Basisuntersuchung U2 (01712) am 3. bis 14. Lebenstag möglich",
            gnr = "01712", hzv = Hzv.WL_KBS, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u2Potential(RuleContext ctx, Patient patient, Date datum) {
        if (patient.hasLeistung(Hzv.WL_KBS.gnr("01712"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        // The window is 3..14 days and starts the day after the U1 window ends.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 2
            && patient.getAlterInTage(datum) < 15;
    }

    @Rule(name = "HzV Knappschaft Neugeborenen-Basisuntersuchung U2 (01712) nur 1 Mal bis 14. Lebenstag abrechenbar",
            gnr = "01712", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u2OnlyOnce(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01712"), ctx.billingQuartal)
            && patient.getLeistungCount(Hzv.WL_KBS.gnr("01712"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV Knappschaft Neugeborenen-Basisuntersuchung U2 (01712) nur bis 14. Lebenstag abrechenbar",
            gnr = "01712", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u2UntilDay14(RuleContext ctx, Patient patient, Date datum) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01712"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 14;
    }

    @Rule(name = "HzV Knappschaft Neugeborenen-Basisuntersuchung U2 (01712) erst ab 3. Lebenstag abrechenbar",
            gnr = "01712", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u2FromDay3(RuleContext ctx, Patient patient, Date datum) {
        // This mirrors the lower bound of u2Potential. Together with u2UntilDay14, it covers every
        // age outside 3..14.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01712"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) < 3;
    }

    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U3 (01713) in der 3. bis 8. Lebenswoche möglich",
            gnr = "01713", hzv = Hzv.WL_KBS, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u3Potential(RuleContext ctx, Patient patient, Date datum) {
        if (patient.hasLeistung(Hzv.WL_KBS.gnr("01713"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        // The window is 15..49 days: week 3 starts after 2 * 7 = 14 days, and the upper bound is 7
        // * 7 = 49.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 14
            && patient.getAlterInTage(datum) < 50;
    }

    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U3 (01713) nur 1 Mal bis 8. Lebenswoche abrechenbar",
            gnr = "01713", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u3OnlyOnce(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01713"), ctx.billingQuartal)
            && patient.getLeistungCount(Hzv.WL_KBS.gnr("01713"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U3 (01713) nur bis 8. Lebenswoche abrechenbar",
            gnr = "01713", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u3UntilWeek8(RuleContext ctx, Patient patient, Date datum) {
        // "> 49" matches the exclusive bound 50 in u3Potential.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01713"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 49;
    }

    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U3 (01713) erst ab 3. Lebenswoche abrechenbar",
            gnr = "01713", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u3FromWeek3(RuleContext ctx, Patient patient, Date datum) {
        // "< 15" matches "> 14" in u3Potential.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01713"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) < 15;
    }

    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U4 (01714) im 2. bis 4.5 Lebensmonat möglich",
            gnr = "01714", hzv = Hzv.WL_KBS, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u4Potential(RuleContext ctx, Patient patient, Date datum) {
        if (patient.hasLeistung(Hzv.WL_KBS.gnr("01714"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        // The window is 31..135 days, from 30 + 1 up to 4.5 * 30 = 135. It overlaps the U3 window
        // on days 31..49, so both codes can be suggested for the same date.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 30
            && patient.getAlterInTage(datum) < 136;
    }

    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U4 (01714) nur 1 Mal bis 4.5 Lebensmonat abrechenbar",
            gnr = "01714", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u4OnlyOnce(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01714"), ctx.billingQuartal)
            && patient.getLeistungCount(Hzv.WL_KBS.gnr("01714"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U4 (01714) nur bis 4.5 Lebensmonat abrechenbar",
            gnr = "01714", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u4UntilMonth4h5(RuleContext ctx, Patient patient, Date datum) {
        // "> 135" matches the exclusive upper bound 136 in u4Potential.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01714"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 135;
    }

    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U4 (01714) erst ab 2. Lebensmonat abrechenbar",
            gnr = "01714", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u4FromMonth2(RuleContext ctx, Patient patient, Date datum) {
        // "< 31" matches "> 30" in u4Potential, so day 30 still counts as too early.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01714"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) < 31;
    }

    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U5 (01715) im 5. bis 8. Lebensmonat möglich",
            gnr = "01715", hzv = Hzv.WL_KBS, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u5Potential(RuleContext ctx, Patient patient, Date datum) {
        if (patient.hasLeistung(Hzv.WL_KBS.gnr("01715"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        // The window is 121..240 days (4 * 30 + 1 to 8 * 30). Days 121..135 overlap the U4 window.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 120
            && patient.getAlterInTage(datum) < 241;
    }

    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U5 (01715) nur 1 Mal bis 8. Lebensmonat abrechenbar",
            gnr = "01715", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u5OnlyOnce(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01715"), ctx.billingQuartal)
            && patient.getLeistungCount(Hzv.WL_KBS.gnr("01715"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U5 (01715) nur bis 8. Lebensmonat abrechenbar",
            gnr = "01715", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u5UntilMonth8(RuleContext ctx, Patient patient, Date datum) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01715"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 240;
    }

    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U5 (01715) erst ab 5. Lebensmonat abrechenbar",
            gnr = "01715", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u5FromMonth5(RuleContext ctx, Patient patient, Date datum) {
        // "< 121" matches "> 120" in u5Potential.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01715"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) < 121;
    }

    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U6 (01716) im 9. bis 14. Lebensmonat möglich",
            gnr = "01716", hzv = Hzv.WL_KBS, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u6Potential(RuleContext ctx, Patient patient, Date datum) {
        if (patient.hasLeistung(Hzv.WL_KBS.gnr("01716"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        // The window is 241..420 days (8 * 30 + 1 to 14 * 30) and starts the day after the U5
        // window ends.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 240
            && patient.getAlterInTage(datum) < 421;
    }

    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U6 (01716) nur 1 Mal bis 14. Lebensmonat abrechenbar",
            gnr = "01716", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u6OnlyOnce(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01716"), ctx.billingQuartal)
            && patient.getLeistungCount(Hzv.WL_KBS.gnr("01716"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U6 (01716) nur bis 14. Lebensmonat abrechenbar",
            gnr = "01716", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u6UntilMonth14(RuleContext ctx, Patient patient, Date datum) {
        // "> 420" matches the exclusive bound 421 in u6Potential.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01716"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 420;
    }

    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U6 (01716) erst ab 9. Lebensmonat abrechenbar",
            gnr = "01716", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u6FromMonth9(RuleContext ctx, Patient patient, Date datum) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01716"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) < 241;
    }

    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U7 (01717) im 20. bis 27. Lebensmonat möglich",
            gnr = "01717", hzv = Hzv.WL_KBS, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7Potential(RuleContext ctx, Patient patient, Date datum) {
        if (patient.hasLeistung(Hzv.WL_KBS.gnr("01717"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        // The window is 571..810 days (19 * 30 + 1 to 27 * 30).
        return patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 570
            && patient.getAlterInTage(datum) < 811;
    }

    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U7 (01717) nur 1 Mal bis 27. Lebensmonat abrechenbar",
            gnr = "01717", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7OnlyOnce(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01717"), ctx.billingQuartal)
            && patient.getLeistungCount(Hzv.WL_KBS.gnr("01717"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U7 (01717) nur bis 27. Lebensmonat abrechenbar",
            gnr = "01717", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u7UntilMonth27(RuleContext ctx, Patient patient, Date datum) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01717"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 810;
    }

    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U7 (01717) erst ab 20. Lebensmonat abrechenbar",
            gnr = "01717", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u7FromMonth20(RuleContext ctx, Patient patient, Date datum) {
        // "< 571" matches "> 570" in u7Potential.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01717"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) < 571;
    }

    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U7a (01723) im 33. bis 38. Lebensmonat möglich",
            gnr = "01723", hzv = Hzv.WL_KBS, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7aPotential(RuleContext ctx, Patient patient, Date datum) {
        if (patient.hasLeistung(Hzv.WL_KBS.gnr("01723"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        // The window is 961..1140 days (32 * 30 + 1 to 38 * 30).
        return patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 960
            && patient.getAlterInTage(datum) < 1141;
    }

    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U7a (01723) nur einmal bis 38. Lebensmonat abrechenbar",
            gnr = "01723", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7aOnlyOnce(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01723"), ctx.billingQuartal)
            && patient.getLeistungCount(Hzv.WL_KBS.gnr("01723"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U7a (01723) nur bis 38. Lebensmonat abrechenbar",
            gnr = "01723", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u7aUntilMonth38(RuleContext ctx, Patient patient, Date datum) {
        // "> 1140" matches the exclusive bound 1141 in u7aPotential.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01723"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 1140;
    }

    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U7a (01723) erst ab 33. Lebensmonat abrechenbar",
            gnr = "01723", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u7aFromMonth33(RuleContext ctx, Patient patient, Date datum) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01723"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) < 961;
    }

    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U8 (01718) im 43. bis 50. Lebensmonat möglich",
            gnr = "01718", hzv = Hzv.WL_KBS, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u8Potential(RuleContext ctx, Patient patient, Date datum) {
        // As with the other check-ups, an 01718 in this or the previous quarter stops the
        // suggestion.
        if (patient.hasLeistung(Hzv.WL_KBS.gnr("01718"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        // The window is 1261..1500 days (42 * 30 + 1 to 50 * 30).
        return patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 1260
            && patient.getAlterInTage(datum) < 1501;
    }

}
