package com.bellano.kvdt.optimizer.rules.hzv.bahnbkk;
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
 * Billing rules for the BAHN-BKK HzV contract. Each method returns true when its rule fires:
 * POTENTIAL suggests a code, ENTFERNEN marks one for removal, UEBERPRUEFEN asks for review. Only
 * the rules marked daily take a date and test that single date.
 */
@Rules(RuleCategory.HZV)
public class BahnBkkRules {

    private static final String DIABETES_HYPERTENSION_CODES = "E10|E11|E12|E13|E14|I10|I11|I12|I13|I15";

    @Rule(name = "HzV BAHN-BKK Hautkrebsscreening (01745) einmal in zwei Kalenderjahren möglich", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01745", daily = true)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean skinCancerScreeningPossible(RuleContext ctx, Patient patient, Date date) {
        // The code as mapped by the contract's gnr and the plain code are both checked, so a
        // screening billed in either form up to the previous year blocks a new one.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745|01746"), Quartal.getBisVorjahr(ctx.billingQuartal))) {
            return false;
        }
        if (patient.hasLeistung("01745|01746", Quartal.getBisVorjahr(ctx.billingQuartal))) {
            return false;
        }
        // With a 01732 in the quarter the supplement 01746 applies instead
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), ctx.billingQuartal)) {
            return false;
        }
        // The code is only suggested on a date that carries the contract's 0000 code and neither
        // 0004 nor 0005. An age above 34 means 35 or older, which is the reverse of the under-35
        // check in skinCancerPatientTooYoung, so no date is both suggested and flagged.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal, date)
                && patient.getAlterAnTag(date) > 34
                && !patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal, date);
    }


    @Rule(name = "HzV BAHN-BKK Patient ist zu jung für Hautkrebsscreening (01745)", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01745", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean skinCancerPatientTooYoung(RuleContext ctx, Patient patient, Date date) {
        // Ages 0 to 34 on the day of the service are flagged.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745"), ctx.billingQuartal, date)
                && patient.getAlterAnTag(date) < 35;
    }


    @Rule(name = "HzV BAHN-BKK Hautkrebsscreening (01745) im Behandlungsfall nicht neben 01732 / 01746 abrechenbar", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01745")
    @RuleRequirement(Quartale.AQ)
    public static boolean skinCancerConflictsWithSupplement(RuleContext ctx, Patient patient) {
        // This is checked over the whole quarter, not per date, so 01732 or 01746 on any other day
        // of the quarter also conflicts.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732|01746"), ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Zuschlag HKS zur 01732 (01746) nur einmal in zwei Kalenderjahren abrechenbar", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01746")
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean supplementHksRepeatLimit(RuleContext ctx, Patient patient) {
        // The history range leaves out the billing quarter, so the 01746 found in the first check
        // never counts against itself. Without that, any single 01746 would be flagged.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01746"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01746"), Quartal.getBisVorjahrOhneAq(ctx.billingQuartal));
    }


    @Rule(name = "HzV BAHN-BKK Zuschlag HKS zur 01732 (01746) einmal in zwei Kalenderjahren möglich", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01746", daily = true)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean supplementHksPossible(RuleContext ctx, Patient patient, Date date) {
        // This rule looks back further than the 01745 rule does, using the range up to the year
        // before last. Both plain and mapped forms of either code block the suggestion.
        if (patient.hasLeistung("01745|01746", Quartal.getBisVorvorjahr(ctx.billingQuartal))) {
            return false;
        }
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745|01746"), Quartal.getBisVorvorjahr(ctx.billingQuartal))) {
            return false;
        }
        // The supplement is only offered on a date that already has 01732, and only for ages 35
        // and up.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), ctx.billingQuartal, date)
                && patient.getAlterAnTag(date) > 34;
    }

    @Rule(name = "HzV BAHN-BKK Patient ist zu jung für Zuschlag HKS zur 01732 (01746)", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01746", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean supplementHksPatientTooYoung(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01746"), ctx.billingQuartal, date)
                && patient.getAlterAnTag(date) < 35;
    }


    /**
     * A missing 01732 leads to review rather than removal, and the pairing is checked per date.
     */
    @Rule(name = "HzV BAHN-BKK Zuschlag HKS zur 01732 (01746) nur neben 01732 abrechenbar", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01746", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean supplementHksOnlyWithVisit01732(RuleContext ctx, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), ctx.billingQuartal, date)) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01746"), ctx.billingQuartal, date);
    }

    @Rule(name = "HzV BAHN-BKK erweitertes Neugeborenenscreening (01707) einmal bis 5. Lebenswoche möglich", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01707", daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean newbornScreeningPossible(RuleContext ctx, Patient patient, Date date) {
        // Looking back over the billing quarter and the one before is enough here, because a
        // 36-day age window can span at most two quarters.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01707"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }
        // An age in days below 36 covers days 0 to 35, the first five weeks.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal, date)
                && patient.getAlterInTage(date) < 36;
    }


    @Rule(name = "HzV BAHN-BKK erweitertes Neugeborenenscreening (01707) nur einmal bis 5. Lebenswoche möglich", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01707")
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean newbornScreeningRepeatLimit(RuleContext ctx, Patient patient) {
        // The first check needs a 01707 in the billing quarter, so a pair that lies wholly in the
        // previous quarter is not reported again now. A count of 2 across both quarters fires the
        // rule.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01707"), ctx.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01707"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    @Rule(name = "HzV BAHN-BKK erweitertes Neugeborenenscreening (01707) nur bis 5. Lebenswoche möglich", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01707", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean newbornScreeningTooLate(RuleContext ctx, Patient patient, Date date) {
        // Days 36 and later are flagged, which is exactly the reverse of the under-36 check in
        // newbornScreeningPossible.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01707"), ctx.billingQuartal, date)
                && patient.getAlterInTage(date) > 35;
    }

    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U1 (01711) einmal bis 2. Lebenstag möglich", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01711", daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u1ExaminationPossible(RuleContext ctx, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01711"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }
        // An age below 3 days allows days 0, 1 and 2.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal, date)
                && patient.getAlterInTage(date) < 3;
    }

    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U1 (01711) nur einmal bis 2. Lebenstag möglich", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01711")
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u1ExaminationRepeatLimit(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01711"), ctx.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01711"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U1 (01711) nur bis 2. Lebenstag möglich", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01711", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u1ExaminationTooLate(RuleContext ctx, Patient patient, Date date) {
        // Days 3 and later are flagged, the reverse of the under-3 check above.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01711"), ctx.billingQuartal, date)
                && patient.getAlterInTage(date) > 2;
    }

    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U2 (01712) am 3. bis 14. Lebenstag möglich", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01712", daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u2ExaminationPossible(RuleContext ctx, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01712"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }
        // The window is days 3 to 14, inclusive at both ends.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal, date)
                && patient.getAlterInTage(date) > 2
                && patient.getAlterInTage(date) < 15;
    }

    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U2 (01712) nur einmal zwischen 3. und 14. Lebenstag möglich", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01712")
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u2ExaminationRepeatLimit(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01712"), ctx.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01712"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U2 (01712) nur bis 14. Lebenstag möglich und erst ab 3. Lebenstag möglich", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01712", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u2ExaminationOutsideWindow(RuleContext ctx, Patient patient, Date date) {
        // Flags days 0 to 2 and day 15 and later, the exact reverse of the window in
        // u2ExaminationPossible.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01712"), ctx.billingQuartal, date)
                && (patient.getAlterInTage(date) < 3 ||
                patient.getAlterInTage(date) > 14);
    }

    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U3 (01713) in der 3. bis 8. Lebenswoche möglich", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01713", daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u3ExaminationPossible(RuleContext ctx, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01713"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }
        // The window is days 15 to 49, which is seven weeks.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal, date)
                && patient.getAlterInTage(date) > 14
                && patient.getAlterInTage(date) < 50;
    }

    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U3 (01713) nur einmal bis 8. Lebenswoche möglich", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01713")
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u3ExaminationRepeatLimit(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01713"), ctx.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01713"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U3 (01713) nur zwischen 3. und 8. Lebenswoche möglich", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01713", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u3ExaminationOutsideWindow(RuleContext ctx, Patient patient, Date date) {
        // Flags days 0 to 14 and day 50 and later, the exact reverse of the window in
        // u3ExaminationPossible.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01713"), ctx.billingQuartal, date)
                && (patient.getAlterInTage(date) < 15 ||
                patient.getAlterInTage(date) > 49);
    }

    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U4 (01714) im 2. bis 4.5 Lebensmonat möglich", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01714", daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u4ExaminationPossible(RuleContext ctx, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01714"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }
        // The window is days 31 to 135.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal, date)
                && patient.getAlterInTage(date) > 30
                && patient.getAlterInTage(date) < 136;
    }

    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U4 (01714) nur einmal bis 4.5 Lebensmonat möglich", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01714")
    @RuleRequirement(Quartale.AQ)
    public static boolean u4ExaminationRepeatLimit(RuleContext ctx, Patient patient) {
        // Counts are summed over the billing quarter and the one before, so a count of 2 fires the
        // rule.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01714"), ctx.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01714"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U4 (01714) nur zwischen 2. und 4.5 Lebensmonat möglich", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01714", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u4ExaminationOutsideWindow(RuleContext ctx, Patient patient, Date date) {
        // Flags ages below 30 days and above 136 days.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01714"), ctx.billingQuartal, date)
                && (patient.getAlterInTage(date) < 30 ||
                patient.getAlterInTage(date) > 136);
    }

    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U5 (01715) im 5. bis 8. Lebensmonat möglich", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01715", daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u5ExaminationPossible(RuleContext ctx, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01715"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }
        // The window is days 121 to 240.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal, date)
                && patient.getAlterInTage(date) > 120
                && patient.getAlterInTage(date) < 241;
    }

    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U5 (01715) nur einmal bis 8. Lebensmonat möglich", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01715")
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u5ExaminationRepeatLimit(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01715"), ctx.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01715"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U5 (01715) nur zwischen 5. und 8. Lebensmonat möglich", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01715", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u5ExaminationOutsideWindow(RuleContext ctx, Patient patient, Date date) {
        // Flags ages below 120 days and above 241 days.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01715"), ctx.billingQuartal, date)
                && (patient.getAlterInTage(date) < 120 ||
                patient.getAlterInTage(date) > 241);
    }

}
