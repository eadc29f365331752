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
 * Rules for services billed under Hzv.BUNDESWEIT_TK. Each method returns true when its rule's
 * action applies to the patient. Methods that take a date check only services on that day. Methods
 * without a date look at whole quarters.
 */
@Rules(RuleCategory.HZV)
public class HzvTkRules {

    // Hautkrebsscreening
    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Hautkrebsscreening (01745) innerhalb von 2 Jahren nicht neben 01746 abrechenbar", gnr = "01745", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean hautkrebsscreeningNichtNebenZuschlag(final RuleContext ctx, final Patient p) {
        // Fires when 01745 is billed in this quarter and 01746 appears anywhere in the range
        // Quartal.getBisVorjahr returns for the billing quarter. The BIS_VORJAHR requirement
        // provides that history.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01746"), Quartal.getBisVorjahr(ctx.billingQuartal))
                && p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01745"), ctx.billingQuartal);
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Hautkrebsscreening (01745) nur für Versicherten ab dem 36. Lebensjahr abrechenbar", gnr = "01745", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean hautkrebsscreeningZuJung(final RuleContext ctx, final Patient p, final Date t) {
        // The 36th year of life begins on the 35th birthday, so age 35 is already allowed and < 35
        // removes only ages up to 34. Keep this bound equal to the < 35 in zuschlagHksZuJung and
        // the > 34 in zuschlagHksMoeglich.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01745"), ctx.billingQuartal, t)
                && p.getAlterAnTag(t) < 35;
    }

    // Zuschlag Hautkrebsscreening
    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Zuschlag HKS (01746) nur 1 Mal innerhalb von 2 Kalenderjahren abrechenbar", gnr = "01746", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean zuschlagHksNurEinmal(final RuleContext ctx, final Patient p) {
        // Only a 01746 billed in this quarter is flagged. A count of exactly one in the
        // getBisVorjahr range does not fire the rule.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01746"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01746"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Zuschlag HKS (01746) nur neben Gesundheitsuntersuchung (01732) abrechenbar", gnr = "01746", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.UEBERPRUEFEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean zuschlagHksOhneGesundheitsuntersuchung(final RuleContext ctx, final Patient p, final Date t) {
        // A same-day 01732 clears the surcharge. Without it, a 01746 on that day is flagged for
        // checking (UEBERPRUEFEN) rather than removed.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"), ctx.billingQuartal, t)) {
            return false;
        } else {
            return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01746"), ctx.billingQuartal, t);
        }
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Zuschlag HKS (01746) möglich", gnr = "01746", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean zuschlagHksMoeglich(final RuleContext ctx, final Patient p, final Date t) {
        // Days that already carry 01746 are skipped. Otherwise the surcharge is suggested beside a
        // same-day 01732 once the patient is 35 or older, the same bound the removal rules use.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01746"), ctx.billingQuartal, t)) {
            return false;
        } else {
            return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"), ctx.billingQuartal, t)
                    && p.getAlterAnTag(t) > 34;
        }
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Zuschlag HKS (01746) nur für Versicherten ab dem 36. Lebensjahr abrechenbar", gnr = "01746", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean zuschlagHksZuJung(final RuleContext ctx, final Patient p, final Date t) {
        // The age bound matches hautkrebsscreeningZuJung, so the screening and its surcharge are
        // removed for the same ages.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01746"), ctx.billingQuartal, t)
                && p.getAlterAnTag(t) < 35;
    }

    // Neugeborenenscreening
    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Neugeborenenscreening (01707) 1 Mal bis 5. Lebenswoche möglich", gnr = "01707", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean neugeborenenscreeningMoeglich(final RuleContext ctx, final Patient p, final Date t) {
        // If 01707 was billed in the current or the previous quarter, there is no potential. This
        // lookup is why VQ is required, even though the age check below looks only at the billing
        // quarter.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01707"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        } else {
            // The potential is tied to a day in the billing quarter that carries 0000. The bound <
            // 36 allows days 0 to 35, the exact complement of the > 35 check in
            // neugeborenenscreeningZuAlt.
            return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, t)
                    && p.getAlterInTage(t) < 36;
        }
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Neugeborenenscreening (01707) nur 1 Mal bis 5. Lebenswoche abrechenbar", gnr = "01707", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean neugeborenenscreeningNurEinmal(final RuleContext ctx, final Patient p) {
        // The current-quarter check stops the rule from firing for a quarter with no 01707, even
        // if the previous quarter alone holds two. The count spans both quarters, so one in each
        // quarter also counts as a second billing. That lookup is why VQ is required. The other
        // NurEinmal rules follow the same pattern.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01707"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01707"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Neugeborenenscreening (01707) nur bis 5. Lebenswoche abrechenbar", gnr = "01707", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean neugeborenenscreeningZuAlt(final RuleContext ctx, final Patient p, final Date t) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01707"), ctx.billingQuartal, t)
                && p.getAlterInTage(t) > 35;
    }

    // Neugeborenenuntersuchungen
    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Neugeborenenerstuntersuchung U1 (01711) 1 Mal bis 2. Lebenstag möglich", gnr = "01711", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u1Moeglich(final RuleContext ctx, final Patient p, final Date t) {
        // Same pattern as the other Moeglich rules: one billing in the current or previous quarter
        // ends the suggestion.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01711"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        } else {
            // Days 0 to 2. u1ZuAlt removes U1 from day 3 on.
            return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, t)
                    && p.getAlterInTage(t) < 3;
        }
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Neugeborenenerstuntersuchung U1 (01711) nur 1 Mal bis 2. Lebenstag abrechenbar", gnr = "01711", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u1NurEinmal(final RuleContext ctx, final Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01711"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01711"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Neugeborenenerstuntersuchung U1 (01711) nur bis 2. Lebenstag abrechenbar", gnr = "01711", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u1ZuAlt(final RuleContext ctx, final Patient p, final Date t) {
        // Only AQ is required, because this rule looks only at day t in the billing quarter.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01711"), ctx.billingQuartal, t)
                && p.getAlterInTage(t) > 2;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Neugeborenen-Basisuntersuchung U2 (01712) am 3. bis 14. Lebenstag möglich", gnr = "01712", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u2Moeglich(final RuleContext ctx, final Patient p, final Date t) {
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01712"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        } else {
            // Days 3 to 14, complementing u2ZuJung (< 3) and u2ZuAlt (> 14).
            return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, t)
                    && p.getAlterInTage(t) > 2
                    && p.getAlterInTage(t) < 15;
        }
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Neugeborenen-Basisuntersuchung U2 (01712) nur 1 Mal bis 14. Lebenstag abrechenbar", gnr = "01712", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u2NurEinmal(final RuleContext ctx, final Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01712"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01712"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Neugeborenen-Basisuntersuchung U2 (01712) nur bis 14. Lebenstag abrechenbar", gnr = "01712", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u2ZuAlt(final RuleContext ctx, final Patient p, final Date t) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01712"), ctx.billingQuartal, t)
                && p.getAlterInTage(t) > 14;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Neugeborenen-Basisuntersuchung U2 (01712) erst ab 3. Lebenstag abrechenbar", gnr = "01712", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u2ZuJung(final RuleContext ctx, final Patient p, final Date t) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01712"), ctx.billingQuartal, t)
                && p.getAlterInTage(t) < 3;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U3 (01713) in der 3. bis 8. Lebenswoche möglich", gnr = "01713", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u3Moeglich(final RuleContext ctx, final Patient p, final Date t) {
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01713"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        } else {
            // Days 15 to 49. The lower bound starts the day after the U2 window ends at day 14.
            // u3ZuJung (< 15) and u3ZuAlt (> 49) cover the days outside it.
            return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, t)
                    && p.getAlterInTage(t) > 14
                    && p.getAlterInTage(t) < 50;
        }
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U3 (01713) nur 1 Mal bis 8. Lebenswoche abrechenbar", gnr = "01713", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u3NurEinmal(final RuleContext ctx, final Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01713"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01713"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U3 (01713) nur bis 8. Lebenswoche abrechenbar", gnr = "01713", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u3ZuAlt(final RuleContext ctx, final Patient p, final Date t) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01713"), ctx.billingQuartal, t)
                && p.getAlterInTage(t) > 49;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U3 (01713) erst ab 3. Lebenswoche abrechenbar", gnr = "01713", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u3ZuJung(final RuleContext ctx, final Patient p, final Date t) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01713"), ctx.billingQuartal, t)
                && p.getAlterInTage(t) < 15;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U4 (01714) im 2. bis 4.5 Lebensmonat möglich", gnr = "01714", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u4Moeglich(final RuleContext ctx, final Patient p, final Date t) {
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01714"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        } else {
            // A month counts as 30 days here, so the window is days 31 to 135 (4.5 × 30 = 135).
            // u4ZuJung (< 31) and u4ZuAlt (> 135) cover exactly the days outside it, so a day is
            // never both possible and removable.
            return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, t)
                    && p.getAlterInTage(t) > 30
                    && p.getAlterInTage(t) < 136;
        }
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U4 (01714) nur 1 Mal bis 4.5 Lebensmonat abrechenbar", gnr = "01714", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u4NurEinmal(final RuleContext ctx, final Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01714"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01714"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U4 (01714) nur bis 4.5 Lebensmonat abrechenbar", gnr = "01714", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u4ZuAlt(final RuleContext ctx, final Patient p, final Date t) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01714"), ctx.billingQuartal, t)
                && p.getAlterInTage(t) > 135;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U4 (01714) erst ab 2. Lebensmonat abrechenbar", gnr = "01714", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u4ZuJung(final RuleContext ctx, final Patient p, final Date t) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01714"), ctx.billingQuartal, t)
                && p.getAlterInTage(t) < 31;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U5 (01715) im 5. bis 8. Lebensmonat möglich", gnr = "01715", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u5Moeglich(final RuleContext ctx, final Patient p, final Date t) {
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01715"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        } else {
            // Days 121 to 240, with 30-day months (8 × 30 = 240). u5ZuJung (< 121) and u5ZuAlt (>
            // 240) use the same bounds, so changing one side means changing all three.
            return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, t)
                    && p.getAlterInTage(t) > 120
                    && p.getAlterInTage(t) < 241;
        }
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U5 (01715) nur 1 Mal bis 8. Lebensmonat abrechenbar", gnr = "01715", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u5NurEinmal(final RuleContext ctx, final Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01715"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01715"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U5 (01715) nur bis 8. Lebensmonat abrechenbar", gnr = "01715", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u5ZuAlt(final RuleContext ctx, final Patient p, final Date t) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01715"), ctx.billingQuartal, t)
                && p.getAlterInTage(t) > 240;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U5 (01715) erst ab 5. Lebensmonat abrechenbar", gnr = "01715", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u5ZuJung(final RuleContext ctx, final Patient p, final Date t) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01715"), ctx.billingQuartal, t)
                && p.getAlterInTage(t) < 121;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U6 (01716) im 9. bis 14. Lebensmonat möglich", gnr = "01716", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u6Moeglich(final RuleContext ctx, final Patient p, final Date t) {
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01716"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        } else {
            // Days 241 to 420, with 30-day months (14 × 30 = 420). The lower bound starts the day
            // after the U5 window ends at day 240.
            return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, t)
                    && p.getAlterInTage(t) > 240
                    && p.getAlterInTage(t) < 421;
        }
    }

}
