package com.bellano.kvdt.optimizer.rules.hzv.ikk;

import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;

import java.util.Date;

import static com.bellano.kvdt.model.ActionType.ENTFERNEN;
import static com.bellano.kvdt.model.ActionType.POTENTIAL;
import static com.bellano.kvdt.model.ActionType.UEBERPRUEFEN;
import static com.bellano.kvdt.optimizer.misc.Hzv.BUNDESWEIT_TK;
import static com.bellano.kvdt.optimizer.misc.Quartale.AQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_VORJAHR;
import static com.bellano.kvdt.optimizer.misc.Quartale.VQ;
import static java.util.Arrays.asList;

@Rules(RuleCategory.HZV)
public class HzvTkRules {

    @Rule(name = "HzV TK, KKH, HEK, hkk Hautkrebsscreening (01745) " +
            "nur für Versicherten ab dem 36. Lebensjahr abrechenbar", action = ENTFERNEN, gnr = "01745",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(AQ)
    public static boolean removeSkinScreeningUnder36(RuleContext ctx, Patient p, Date date) {
        // An age below 35 means the patient has not yet reached the 36th year of life. For
        // example, age 34 is the 35th year and gets flagged, while age 35 is already the 36th year
        // and passes. Age is taken on the service date, not at quarter start.
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01745"), ctx.billingQuartal) && p.getAlterAnTag(date) < 35;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Zuschlag HKS (01746) " +
            "nur 1 Mal innerhalb von 2 Kalenderjahren abrechenbar", action = ENTFERNEN, gnr = "01746",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(BIS_VORJAHR)
    public static boolean removeHksRepeatWithinTwoYears(RuleContext ctx, Patient p) {
        // getBisVorjahrOhneAq leaves out the billing quarter. Without that, the 01746 found by the
        // first check would also satisfy the second, and every single billing would be flagged.
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01746"), ctx.billingQuartal) &&
                p.hasLeistung(BUNDESWEIT_TK.gnr("01746"), Quartal.getBisVorjahrOhneAq(ctx.billingQuartal));
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Zuschlag HKS (01746) " +
            "nur neben Gesundheitsuntersuchung (01732) abrechenbar", action = UEBERPRUEFEN, gnr = "01746",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(AQ)
    public static boolean flagHksWithoutCheckup(RuleContext ctx, Patient p, Date date) {
        // A checkup on the same date clears the flag. A 01732 on a different day of the quarter
        // does not.
        if (p.hasLeistung(BUNDESWEIT_TK.gnr("01732"), ctx.billingQuartal, date)) {
            return false;
        }
        // Only a 01746 on this exact date is flagged, so each day is judged on its own.
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01746"), ctx.billingQuartal, date);
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Zuschlag HKS (01746) " +
            "ab dem 36. Lebensjahr möglich", action = POTENTIAL, gnr = "01746",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(BIS_VORJAHR)
    public static boolean suggestHksFromAge36(RuleContext ctx, Patient p, Date date) {
        // Skip the suggestion if 01746 is already on this date, or if 01745 appears anywhere up to
        // the previous year.
        if (p.hasLeistung(BUNDESWEIT_TK.gnr("01746"), ctx.billingQuartal, date) ||
                p.hasLeistung(BUNDESWEIT_TK.gnr("01745"), Quartal.getBisVorjahr(ctx.billingQuartal))) {
            return false;
        }
        // Age above 34 is the exact complement of the under-35 removal in removeHksUnder36. For
        // any given age, this suggestion and that removal never both fire.
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01732"), ctx.billingQuartal, date) &&
                p.getAlterAnTag(date) > 34;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Zuschlag HKS (01746) " +
            "nur für Versicherten ab dem 36. Lebensjahr abrechenbar", action = ENTFERNEN, gnr = "01746",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(AQ)
    public static boolean removeHksUnder36(RuleContext ctx, Patient p, Date date) {
        // This uses the same age-35 boundary as removeSkinScreeningUnder36, but it is checked per
        // service date.
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01746"), ctx.billingQuartal, date) && p.getAlterAnTag(date) < 35;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Neugeborenenscreening (01707) " +
            "1 Mal bis 5. Lebenswoche möglich", action = POTENTIAL, gnr = "01707",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(value = {AQ, VQ})
    public static boolean suggestNewbornScreeningWithinWeek5(RuleContext ctx, Patient p, Date date) {
        if (p.hasLeistung(BUNDESWEIT_TK.gnr("01707"), ctx.billingQuartal) &&
                p.hasLeistung(BUNDESWEIT_TK.gnr("01707"), ctx.quartalMinus1)) {
            return false;
        }
        // A limit of under 36 days means days 0 to 35. Five weeks is 5 × 7 = 35 days, so the last
        // eligible day is 35. This bound is the complement of the over-35 removal in
        // removeNewbornScreeningAfterWeek5.
        return p.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, date) && p.getAlterInTage(date) < 36;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Neugeborenenscreening (01707) " +
            "nur 1 Mal bis 5. Lebenswoche abrechenbar", action = ENTFERNEN, gnr = "01707",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {AQ, VQ})
    public static boolean removeNewbornScreeningRepeat(RuleContext ctx, Patient p) {
        // The count spans the billing quarter and the quarter before, so a screening billed late
        // in one quarter still counts as a repeat in the next. A single billing gives a count of 1
        // and is kept.
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01707"), ctx.billingQuartal) &&
                p.getLeistungCount(BUNDESWEIT_TK.gnr("01707"), asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Neugeborenenscreening (01707) " +
            "nur bis 5. Lebenswoche abrechenbar", action = ENTFERNEN, gnr = "01707",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(AQ)
    public static boolean removeNewbornScreeningAfterWeek5(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01707"), ctx.billingQuartal, date) && p.getAlterInTage(date) > 35;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Neugeborenenerstuntersuchung U1 (01711) " +
            "1 Mal bis 2. Lebenstag möglich", action = POTENTIAL, gnr = "01711",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(value = {AQ, VQ})
    public static boolean suggestNewbornU1(RuleContext ctx, Patient p, Date date) {
        // A billing in either of the two quarters suppresses the suggestion.
        if (p.hasLeistung(BUNDESWEIT_TK.gnr("01711"), asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }
        // A limit of under 3 days allows ages 0, 1 and 2 days.
        return p.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, date) && p.getAlterInTage(date) < 3;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Neugeborenenerstuntersuchung U1 (01711) " +
            "nur 1 Mal bis 2. Lebenstag abrechenbar", action = ENTFERNEN, gnr = "01711",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {AQ, VQ})
    public static boolean removeNewbornU1Repeat(RuleContext ctx, Patient p) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01711"), ctx.billingQuartal) &&
                p.getLeistungCount(BUNDESWEIT_TK.gnr("01711"),
                        asList(ctx.billingQuartal, ctx.quartalMinus1)) > 2;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Neugeborenenerstuntersuchung U1 (01711) " +
            "nur bis 2. Lebenstag abrechenbar", action = ENTFERNEN, gnr = "01711",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(AQ)
    public static boolean removeNewbornU1AfterDay2(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01711"), ctx.billingQuartal) &&
                p.hasLeistung(BUNDESWEIT_TK.gnr("01707"), ctx.billingQuartal, date) && p.getAlterInTage(date) < 3;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Neugeborenen-Basisuntersuchung U2 (01712) " +
            "am 3. bis 14. Lebenstag möglich", action = POTENTIAL, gnr = "01712",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(value = {AQ, VQ})
    public static boolean suggestNewbornU2(RuleContext ctx, Patient p, Date date) {
        if (p.hasLeistung(BUNDESWEIT_TK.gnr("01712"), asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }
        // Days 3 to 14 inclusive. This window matches the removal bounds below, so a suggested
        // date is never removed for age.
        return p.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, date) &&
                p.getAlterInTage(date) > 2 && p.getAlterInTage(date) < 15;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Neugeborenen-Basisuntersuchung U2 (01712) " +
            "nur 1 Mal bis 14. Lebenstag abrechenbar", action = ENTFERNEN, gnr = "01712",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {AQ, VQ})
    public static boolean removeNewbornU2Repeat(RuleContext ctx, Patient p) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01712"), ctx.billingQuartal) &&
                p.getLeistungCount(BUNDESWEIT_TK.gnr("01712"),
                        asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Neugeborenen-Basisuntersuchung U2 (01712) " +
            "nur bis 14. Lebenstag abrechenbar", action = ENTFERNEN, gnr = "01712",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(AQ)
    public static boolean removeNewbornU2AfterDay14(RuleContext ctx, Patient p, Date date) {
        // Age 15 days or more is past the 14th day of life.
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01712"), ctx.billingQuartal, date) && p.getAlterInTage(date) > 14;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Neugeborenen-Basisuntersuchung U2 (01712) " +
            "erst ab 3. Lebenstag abrechenbar", action = ENTFERNEN, gnr = "01712",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(AQ)
    public static boolean removeNewbornU2BeforeDay3(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01712"), ctx.billingQuartal, date) && p.getAlterInTage(date) < 3;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U3 (01713) " +
            "in der 3. bis 8. Lebenswoche möglich", action = POTENTIAL, gnr = "01713",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(value = {AQ, VQ})
    public static boolean suggestInfantU3(RuleContext ctx, Patient p, Date date) {
        if (p.hasLeistung(BUNDESWEIT_TK.gnr("01713"), asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }
        // Days 15 to 49 inclusive. The ends mirror removeInfantU3BeforeWeek3 (under 15) and
        // removeInfantU3AfterWeek8 (over 49).
        return p.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, date) &&
                p.getAlterInTage(date) > 14 && p.getAlterInTage(date) < 50;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U3 (01713) " +
            "nur 1 Mal bis 8. Lebenswoche abrechenbar", action = ENTFERNEN, gnr = "01713",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {AQ, VQ})
    public static boolean removeInfantU3Repeat(RuleContext ctx, Patient p) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01713"), ctx.billingQuartal) &&
                p.getLeistungCount(BUNDESWEIT_TK.gnr("01713"),
                        asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U3 (01713) " +
            "nur bis 8. Lebenswoche abrechenbar", action = ENTFERNEN, gnr = "01713",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(AQ)
    public static boolean removeInfantU3AfterWeek8(RuleContext ctx, Patient p, Date date) {
        // Day 50 is the first day removed, the counterpart of the under-50 bound in
        // suggestInfantU3.
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01713"), ctx.billingQuartal, date) && p.getAlterInTage(date) > 49;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U3 (01713) " +
            "erst ab 3. Lebenswoche abrechenbar", action = ENTFERNEN, gnr = "01713",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(AQ)
    public static boolean removeInfantU3BeforeWeek3(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01713"), ctx.billingQuartal, date) && p.getAlterInTage(date) < 15;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U4 (01714) " +
            "im 2. bis 4,5. Lebensmonat möglich", action = POTENTIAL, gnr = "01714",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(value = {AQ, VQ})
    public static boolean suggestInfantU4(RuleContext ctx, Patient p, Date date) {
        if (p.hasLeistung(BUNDESWEIT_TK.gnr("01714"), asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }
        // Days 31 to 135 inclusive. The upper end treats 4.5 months as 4.5 × 30 = 135 days, and
        // both ends match the U4 removal rules.
        return p.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, date) &&
                p.getAlterInTage(date) > 30 && p.getAlterInTage(date) < 136;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U4 (01714) " +
            "nur 1 Mal bis 4,5. Lebensmonat abrechenbar", action = ENTFERNEN, gnr = "01714",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {AQ, VQ})
    public static boolean removeInfantU4Repeat(RuleContext ctx, Patient p) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01714"), ctx.billingQuartal) &&
                p.getLeistungCount(BUNDESWEIT_TK.gnr("01714"),
                        asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U4 (01714) " +
            "nur bis 4,5. Lebensmonat abrechenbar", action = ENTFERNEN, gnr = "01714",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(AQ)
    public static boolean removeInfantU4AfterMonth5(RuleContext ctx, Patient p, Date date) {
        // Day 136 is the first day past 4.5 × 30 days.
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01714"), ctx.billingQuartal, date) && p.getAlterInTage(date) > 135;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U4 (01714) " +
            "erst ab 2. Lebensmonat abrechenbar", action = ENTFERNEN, gnr = "01714",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(AQ)
    public static boolean removeInfantU4BeforeMonth2(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01714"), ctx.billingQuartal, date) && p.getAlterInTage(date) < 31;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U5 (01715) " +
            "im 5. bis 8. Lebensmonat möglich", action = POTENTIAL, gnr = "01715",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(value = {AQ, VQ})
    public static boolean suggestInfantU5(RuleContext ctx, Patient p, Date date) {
        if (p.hasLeistung(BUNDESWEIT_TK.gnr("01715"), asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }
        // The upper bound treats 8 months as 8 × 30 = 240 days, which matches the over-240 removal
        // in removeInfantU5AfterMonth8.
        return p.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, date) &&
                p.getAlterInTage(date) > 120 && p.getAlterInTage(date) < 241;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U5 (01715) " +
            "nur 1 Mal bis 8. Lebensmonat abrechenbar", action = ENTFERNEN, gnr = "01715",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {AQ, VQ})
    public static boolean removeInfantU5Repeat(RuleContext ctx, Patient p) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01715"), ctx.billingQuartal) &&
                p.getLeistungCount(BUNDESWEIT_TK.gnr("01715"),
                        asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U5 (01715) " +
            "nur bis 8. Lebensmonat abrechenbar", action = ENTFERNEN, gnr = "01715",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(AQ)
    public static boolean removeInfantU5AfterMonth8(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01715"), ctx.billingQuartal, date) && p.getAlterInTage(date) > 240;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U5 (01715) " +
            "erst ab 5. Lebensmonat abrechenbar", action = ENTFERNEN, gnr = "01715",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(AQ)
    public static boolean removeInfantU5BeforeMonth5(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01715"), ctx.billingQuartal, date) && p.getAlterInTage(date) < 119;
    }

}
