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

// HZV spectrumK rules, among them the rules for the child check-up examinations U3 to U9:
// whether each one is possible, whether it is billed twice, and whether it is billed too early
// or after its time window.
@Rules(RuleCategory.HZV)
public class SpectrumKRules {

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U3 (01713) in der 3. bis 8. Lebenswoche möglich",
            daily = true,
            gnr = "01713",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU3Possible(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Wenn U3 im aktuellen oder Vorquartal schon abgerechnet ist, dann kann sie nicht mehr abgerechnet werden
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01713"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)))
            return false;

        // The window is ages 15 to 49 days inclusive, counted in weeks of 7 days (above 14, below
        // 50). isU3TooEarly (< 15) and isU3ExpiredAfterWeek8 (> 49) use the matching bounds, so
        // every age is either inside this window or caught by one of them. Moving a bound here
        // means moving it there as well. Unlike the later Possible rules, this one checks the 0000
        // entry for the quarter without passing the practice day.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 14 &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 50;
    }

    /**
     * Unlike the age rules, this rule is not daily and takes no practice day. It only compares
     * counts over the billing and previous quarter, which are the two quarters named in
     * RuleRequirement.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U3 (01713) nur 1 Mal bis 8. Lebenswoche abrechenbar",
            gnr = "01713",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU3BilledTwice(RuleContext ctx, Patient patient) {
        // This rule fires only when the billing quarter itself holds a 01713. Two U3 entries that
        // both sit in the previous quarter count as more than one, but they leave the first test
        // false, so removal only ever targets the current quarter. For example, one entry in each
        // quarter gives a count of 2 and a hit.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01713"), ctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01713"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U3 (01713) nur bis 8. Lebenswoche abrechenbar",
            daily = true,
            gnr = "01713",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU3ExpiredAfterWeek8(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Day 50 is the first day outside the isU3Possible window. Only the billing quarter is
        // read, so RuleRequirement names AQ alone.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01713"), ctx.billingQuartal) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 49;
    }


    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U3 (01713) erst ab 3. Lebenswoche abrechenbar",
            daily = true,
            gnr = "01713",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU3TooEarly(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Below 15 days mirrors the lower bound of isU3Possible; a U3 billed on day 14 is removed.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01713"), ctx.billingQuartal) &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 15;
    }


    // U4

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U4 (01714) im 2. bis 4.5 Lebensmonat möglich",
            daily = true,
            gnr = "01714",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU4Possible(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Wenn U4 im aktuellen oder Vorquartal schon abgerechnet ist, dann kann sie nicht mehr abgerechnet werden
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01714"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)))
            return false;

        // From here on, months are counted as 30 days. Above 30 means from the 2nd month, and 135
        // = 4.5 × 30. The window is therefore days 31 to 135, matching isU4TooEarly (< 31) and
        // isU4ExpiredAfterMonth4Half (> 135).
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 30 &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 136;
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U4 (01714) nur 1 Mal bis 4.5 Lebensmonat abrechenbar",
            gnr = "01714",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU4BilledTwice(RuleContext ctx, Patient patient) {
        // This follows the same rule as isU3BilledTwice: it needs a 01714 in the billing quarter
        // and more than one across both quarters.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01714"), ctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01714"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U4 (01714) nur bis 4.5 Lebensmonat abrechenbar",
            daily = true,
            gnr = "01714",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU4ExpiredAfterMonth4Half(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Day 136 is the first day past the U4 window.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01714"), ctx.billingQuartal) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 135;
    }


    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U4 (01714) erst ab 2. Lebensmonat abrechenbar",
            daily = true,
            gnr = "01714",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU4TooEarly(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Day 31 is the first age at which isU4Possible allows a U4, so anything younger is
        // removed.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01714"), ctx.billingQuartal) &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 31;
    }


    // U5
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U5 (01715) im 5. bis 8. Lebensmonat möglich",
            daily = true,
            gnr = "01715",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU5Possible(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Wenn U5 im aktuellen oder Vorquartal schon abgerechnet ist, dann kann sie nicht mehr abgerechnet werden
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01715"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)))
            return false;

        // The window is days 121 to 240 (4 × 30 + 1 to 8 × 30). Its start overlaps the end of the
        // U4 window, so on days 121 to 135 both U4 and U5 can be suggested.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 120 &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 241;
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U5 (01715) nur 1 Mal bis 7. Lebensmonat abrechenbar",
            gnr = "01715",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU5BilledTwice(RuleContext ctx, Patient patient) {
        // A 01715 must be in the billing quarter, and the two quarters together must hold more
        // than one.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01715"), ctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01715"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U5 (01715) nur bis 8. Lebensmonat abrechenbar",
            daily = true,
            gnr = "01715",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU5ExpiredAfterMonth8(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Day 241 is the first day past the U5 window, and it is also the first day of the U6
        // window.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01715"), ctx.billingQuartal) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 240;
    }


    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U5 (01715) erst ab 5. Lebensmonat abrechenbar",
            daily = true,
            gnr = "01715",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU5TooEarly(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Below 121 days mirrors the lower bound of isU5Possible.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01715"), ctx.billingQuartal) &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 121;
    }


    // U6
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U6 (01716) im 9. bis 14. Lebensmonat möglich",
            daily = true,
            gnr = "01716",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU6Possible(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Wenn U6 im aktuellen oder Vorquartal schon abgerechnet ist, dann kann sie nicht mehr abgerechnet werden
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01716"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)))
            return false;

        // The window is days 241 to 420 (8 × 30 + 1 to 14 × 30). It starts the day after the U5
        // window ends, leaving no gap and no overlap.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 240 &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 421;
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U6 (01716) nur 1 Mal bis 14. Lebensmonat abrechenbar",
            gnr = "01716",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU6BilledTwice(RuleContext ctx, Patient patient) {
        // A 01716 must be in the billing quarter, and the two quarters together must hold more
        // than one.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01716"), ctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01716"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U6 (01716) nur bis 14. Lebensmonat abrechenbar",
            daily = true,
            gnr = "01716",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU6ExpiredAfterMonth14(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Day 421 is the first day past the U6 window.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01716"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 420;
    }


    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U6 (01716) erst ab 9. Lebensmonat möglich",
            daily = true,
            gnr = "01716",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU6TooEarly(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Below 241 days mirrors the lower bound of isU6Possible, so this matches the end of the
        // U5 window.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01716"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 241;
    }

    // U7

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7 (01717) im 20. bis 27. Lebensmonat möglich",
            daily = true,
            gnr = "01717",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU7Possible(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Wenn U7 im aktuellen oder Vorquartal schon abgerechnet ist, dann kann sie nicht mehr abgerechnet werden
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01717"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)))
            return false;

        // The window is days 571 to 810 (19 × 30 + 1 to 27 × 30). isU7TooEarly and
        // isU7ExpiredAfterMonth27 use the same two bounds.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 570 &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 811;
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7 (01717) nur 1 Mal bis 27. Lebensmonat abrechenbar",
            gnr = "01717",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU7BilledTwice(RuleContext ctx, Patient patient) {
        // A 01717 must be in the billing quarter, and the two quarters together must hold more
        // than one.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01717"), ctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01717"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7 (01717) nur bis 27. Lebensmonat abrechenbar",
            daily = true,
            gnr = "01717",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU7ExpiredAfterMonth27(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Day 811 is the first day past the U7 window.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01717"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 810;
    }


    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7 (01717) erst ab 20. Lebensmonat abrechenbar",
            daily = true,
            gnr = "01717",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU7TooEarly(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Below 571 days mirrors the lower bound of isU7Possible.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01717"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 571;
    }

    // U7a

    @Rule(name = "\"HzV spectrumK Kindervorsorgeuntersuchung U7a (01723) im 33. bis 38. Lebensmonat möglich",
            daily = true,
            gnr = "01723",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU7aPossible(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Wenn U7a im aktuellen oder Vorquartal schon abgerechnet ist, dann kann sie nicht mehr abgerechnet werden
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01723"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)))
            return false;

        // The window is days 961 to 1140 (32 × 30 + 1 to 38 × 30). isU7aTooEarly and
        // isU7aExpiredAfterMonth38 use the same two bounds.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 960 &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 1141;
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7a (01723) nur einmal bis 38. Lebensmonat möglich",
            gnr = "01723",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU7aBilledTwice(RuleContext ctx, Patient patient) {
        // A 01723 must be in the billing quarter, and the two quarters together must hold more
        // than one.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01723"), ctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01723"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7a (01723) nur bis 38. Lebensmonat abrechenbar",
            daily = true,
            gnr = "01723",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU7aExpiredAfterMonth38(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Day 1141 is the first day past the U7a window.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01723"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 1140;
    }


    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7a (01723) erst ab 33. Lebensmonat abrechenbar",
            daily = true,
            gnr = "01723",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU7aTooEarly(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Below 961 days mirrors the lower bound of isU7aPossible.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01723"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 961;
    }


    // U8

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U8 (01718) im 43. bis 50. Lebensmonat möglich",
            daily = true,
            gnr = "01718",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU8Possible(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Wenn U8 im aktuellen oder Vorquartal schon abgerechnet ist, dann kann sie nicht mehr abgerechnet werden
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01718"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)))
            return false;

        // The window is days 1261 to 1500 (42 × 30 + 1 to 50 × 30). isU8TooEarly and
        // isU8ExpiredAfterMonth50 use the same two bounds.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 1260 &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 1501;
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U8 (01718) nur einmal bis 50. Lebensmonat möglich",
            gnr = "01718",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU8BilledTwice(RuleContext ctx, Patient patient) {
        // A 01718 must be in the billing quarter, and the two quarters together must hold more
        // than one.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01718"), ctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01718"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U8 (01718) nur bis 50. Lebensmonat abrechenbar",
            daily = true,
            gnr = "01718",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU8ExpiredAfterMonth50(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Day 1501 is the first day past the U8 window.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01718"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 1500;
    }


    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U8 (01718) erst ab 43. Lebensmonat möglich",
            daily = true,
            gnr = "01718",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU8TooEarly(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Below 1261 days mirrors the lower bound of isU8Possible.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01718"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 1261;
    }


    // U9
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U9 (01719) im 58. bis 66. Lebensmonat möglich",
            daily = true,
            gnr = "01719",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean isU9Possible(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Wenn U9 in den letzten drei Quartalen schon abgerechnet ist, dann kann sie nicht mehr abgerechnet werden
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01719"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2)))
            return false;

        // The early return looks back over the billing quarter and the two before it, which is why
        // VVQ appears in RuleRequirement alongside AQ and VQ. Months count as 30 days, so the
        // window is days 1711 to 1980 (above 57 × 30, up to 66 × 30).
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 1710 &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 1981;
    }

}
