/*
 * Checks how the geriatric codes 03360 and 03362 are billed. Each method annotated with @Rule
 * returns true when a patient's services, diagnoses and age in the billing quarter match its case,
 * and the earlier quarters it needs are read from RuleContext. All rules share two diagnosis code
 * lists and one LANR suffix predicate, held as static constants. addMissing03362 also writes the
 * chosen APK into the Action it is given. prerequisiteMet holds only when
 * isHzvPatientInBillingQuartal is true and isHzvPatient is false.
 */
package com.bellano.kvdt.optimizer.rules;

import com.bellano.kvdt.importer.ContainerType;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;

import java.util.Arrays;
import java.util.Date;

@Rules(RuleCategory.PAUSCHALEN)
public class GeriatricRules {

    /**
     * Pipe-separated codes passed to hasDiagnoseBeginntMit. Every entry also appears in
     * geriatricDiagnoses, so a patient matching this list also matches the broader one.
     */
    private static final String dementiaDiagnoses = "F00|F01|F02|G30|G20.1|G20.2";
    private static final String geriatricDiagnoses = "E41|F00|F01|F02|F03|F04|F05|F06|F07|F08|F09|F29|F32|F33|F41|F45.41|F69|F79.9|G20.1|G20.2|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G30|G31|G32|G54.6|G81.0|G81.1|H81|H82|I6|M62.50|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R46.4|R52.1|R52.2|R53|R54|R63.4|R64|R68.8|U50|U51|Z74|Z99.3";
    /**
     * Base filter for the APK counts below. addMissing03362 narrows it with .and(...), while
     * geriatricCareFewApk uses it as it stands.
     */
    private static final LanrSuffixPredicate gnrGroupPrefixes = new LanrSuffixPredicate("01", "02", "03");

    @RulePrerequisite
    public static boolean prerequisiteMet(RuleContext ctx, Patient patient) {
        return (ctx.isHzvPatientInBillingQuartal(patient) && !ctx.isHzvPatient(patient));
    }

    @Rule(
            name = "Geriatrie {gnr} bei Pat. jünger 70 J., ohne gesicherte Alzheimer, Parkinson, Demenz",
            action = ActionType.UEBERPRUEFEN,
            gnr = "03360|03362"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricUnder70(RuleContext ctx, Patient patient, String gnr) {
        // The age check runs only after hasLeistung has succeeded, so getLeistung(gnr, 1L, …) is
        // asked for an item the quarter is known to hold. Age is taken on that item's date: a
        // patient aged 69 on that day passes, one aged 70 does not.
        return patient.hasLeistung(gnr, ctx.billingQuartal)
                && patient.getAlterAnTag(patient.getLeistung(gnr, 1L, ctx.billingQuartal).getDatum()) < 70
                && !patient.hasDiagnoseBeginntMit(dementiaDiagnoses, "G", ctx.billingQuartal);
    }

    @Rule(
            name = "Geriatrie {gnr} ohne gesicherte geriatrische Diagnose",
            action = ActionType.UEBERPRUEFEN,
            gnr = "03360|03362"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricWithoutDiagnosis(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung(gnr, ctx.billingQuartal)
                && !patient.hasDiagnoseBeginntMit(geriatricDiagnoses, "G", ctx.billingQuartal);
    }

    @Rule(
            name = "Geriatrie 03362 fehlt, 03360 in letzten 4Q vorhanden und mehr als 1 APK aktuell",
            action = ActionType.NACHTRAGEN,
            gnr = "03362"
    )
    @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
    public static boolean addMissing03362(RuleContext ctx, Patient patient, Action action) {
        // The cheap exits come first. Nothing is suggested when 03362 is already billed, when the
        // geriatric diagnosis is missing, or when 03360 is absent from the current and the three
        // previous quarters.
        if (patient.hasLeistung("03362", ctx.billingQuartal))
            return false;

        if (!patient.hasDiagnoseBeginntMit(geriatricDiagnoses, "G", ctx.billingQuartal))
            return false;

        if (!patient.hasLeistung("03360", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)))
            return false;

        // The same combined predicate is built twice. The first use requires at least 2 APKs, and
        // the second picks the APK for the action with 2L. If one predicate is changed and the
        // other is not, the count and the picked APK can disagree.
        if (patient.getAPKCount(true, ctx.billingQuartal,
                gnrGroupPrefixes.and(l -> !"03370|03371|03372|03373|30984|37300|37302|37305|37306".contains(l.getGnr()))) < 2)
            return false;

        action.setAPK(patient.getAPK(true, ctx.billingQuartal, 2L,
                gnrGroupPrefixes.and(l -> !"03370|03371|03372|03373|30984|37300|37302|37305|37306".contains(l.getGnr()))));

        return true;
    }

    @Rule(
            name = "Geriatrie 03362 ohne 03360 in letzten 4 Quartalen",
            action = ActionType.ENTFERNEN,
            gnr = "03362"
    )
    @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
    public static boolean geriatricCareWithoutBasic(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("03362", ctx.billingQuartal)
                && !patient.hasLeistung("03360", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3));
    }

    @Rule(
            name = "Geriatrie 03362 und weniger als 2 APK",
            action = ActionType.ENTFERNEN,
            gnr = "03362"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricCareFewApk(RuleContext ctx, Patient patient) {
        // This uses the plain gnrGroupPrefixes without the exclusion list from addMissing03362, so
        // APKs that carry 03370–03373, 30984 or 373xx codes count here.
        return patient.hasLeistung("03362", ctx.billingQuartal)
                && patient.getAPKCount(true, ctx.billingQuartal, gnrGroupPrefixes) < 1;
    }

    @Rule(
            name = "Geriatrie 03360 öfter als 2 Mal in den letzten 4Q",
            action = ActionType.ENTFERNEN,
            gnr = "03360"
    )
    @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
    public static boolean basicAssessmentRepeated(RuleContext ctx, Patient patient) {
        if (!patient.hasLeistung("03360", ctx.billingQuartal))
            return false;

        // Only the three earlier quarters are counted. For example, 03360 in the current quarter
        // plus quartalMinus1 and quartalMinus3 gives count 2, so the rule fires. With only one
        // earlier occurrence, count is 1 and it does not.
        int count = 0;
        if (patient.hasLeistung("03360", ctx.quartalMinus1))
            count++;
        if (patient.hasLeistung("03360", ctx.quartalMinus2))
            count++;
        if (patient.hasLeistung("03360", ctx.quartalMinus3))
            count++;

        return count >= 2;
    }

    @Rule(
            name = "03360 noch nicht zwei Mal in den letzten 4 Q. abgerechnet, obwohl Pat. älter 69 J. und geriatr. Diagn. in den letzten 4 Q. vorh. war",
            action = ActionType.POTENTIAL,
            gnr = "03360",
            apk = ApkModus.HAUSARZT
    )
    @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
    public static boolean basicAssessmentNotTwice(RuleContext ctx, Patient patient) {
        // This calls the hasDiagnoseBeginntMit overload without the "G" argument. It also excludes
        // 03360 in both the current and the previous quarter. The age test "> 69" uses the date of
        // the first 0300-prefixed service, so 70 passes and 69 fails.
        return patient.hasDiagnoseBeginntMit(geriatricDiagnoses, ctx.billingQuartal)
                && patient.hasLeistungBeginntMit("0300", ctx.billingQuartal)
                && patient.getLeistungCount("03360", ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3) < 2
                && !patient.hasLeistung("03360", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))
                && patient.getAlterAnTag(patient.getLeistungBeginntMit("0300", 1L, ctx.billingQuartal).getDatum()) > 69
                && patient.hasSchein(ContainerType.AMBULANT, ctx.billingQuartal);
    }

    @Rule(
            name = "Pat. jünger 70 J. mit Alzheimer o. Parkinson o. Demenz, 03360 noch nicht zwei Mal in den letzten 4Q",
            action = ActionType.POTENTIAL,
            gnr = "03360",
            apk = ApkModus.HAUSARZT
    )
    @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
    public static boolean elderlyDementiaBasicAssessment(RuleContext ctx, Patient patient) {
        // Unlike basicAssessmentNotTwice, this uses the dementia list, an age test of "< 70" and a
        // check for 03360 in the current quarter only. The hasLeistungBeginntMit test again comes
        // before getLeistungBeginntMit, so the dated item exists.
        return patient.hasDiagnoseBeginntMit(dementiaDiagnoses, ctx.billingQuartal)
                && patient.hasLeistungBeginntMit("0300", ctx.billingQuartal)
                && patient.getLeistungCount("03360", ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3) < 2
                && !patient.hasLeistung("03360", ctx.billingQuartal)
                && patient.getAlterAnTag(patient.getLeistungBeginntMit("0300", 1L, ctx.billingQuartal).getDatum()) < 70
                && patient.hasSchein(ContainerType.AMBULANT, ctx.billingQuartal);
    }

    @Rule(
            name = "geriatrisches Basisassesment (03360) am Behandlungstag nicht neben der 03370-03373, 30984, 37300, 37302, 37305, 37306 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "03360",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean basicAssessmentOverlap(RuleContext ctx, Patient patient, Date day) {
        // Both checks are limited to the given day, so 03360 and a listed code on different days
        // of the quarter do not trigger.
        return patient.hasLeistung("03360", ctx.billingQuartal, day)
                && patient.hasLeistung("03370|03371|03372|03373|30984|37300|37302|37305|37306", ctx.billingQuartal, day);
    }

    @Rule(
            name = "hausärztlich-geriatrischer Betreuungskomplex (03362) am Behandlungstag nicht neben der 03370-03373, 30984, 37300, 37302, 37305, 37306 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "03362",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricCareOverlap(RuleContext ctx, Patient patient, Date day) {
        // This is the same-day test as basicAssessmentOverlap, applied to 03362 with the identical
        // code list.
        return patient.hasLeistung("03362", ctx.billingQuartal, day)
                && patient.hasLeistung("03370|03371|03372|03373|30984|37300|37302|37305|37306", ctx.billingQuartal, day);
    }
}
