/*
 * Encodes billing checks for patients in the Hzv.BAYERN_LKK contract as static predicate methods,
 * each tagged with @Rule metadata that names an action type, the affected service numbers and, for
 * some, daily evaluation. Two @RulePrerequisite methods test the KV region and the patient's IK
 * number, HzV status and contract. Each rule reads the patient's billed services and diagnoses for
 * ctx.billingQuartal, sometimes also earlier quarters taken from ctx. It returns true, or a
 * suggested service number as a String, when its condition holds; daily rules receive a Date and
 * test that single day. The @RuleRequirement on each rule names the span of quarters its body
 * reads, and two rules write into the Action passed to them.
 */
package com.bellano.kvdt.optimizer.rules.hzv.bkk;

import com.bellano.kvdt.data.ChronicCodeSets;
import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.LeistungPredicates;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.misc.Versichertenart;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Holds no instance state; every member is static, and every method takes the RuleContext as its
 * first argument.
 */
@Rules(RuleCategory.HZV)
public class HzvLkkRules {

    /**
     * Pipe-separated IK numbers handed as one string to patient.hasIk in hasLkkContract; a patient
     * whose IK does not match fails that prerequisite.
     */
    private static final String lkkIkNumbers = "100609049|102108731|103708751|103708773|104208769|105208795|105508787|105508890|106408802|106908874|108008880|108508863|108608820|108609148|108808844|108809059|109008837|109108850|109308818";

    /**
     * Pipe-separated ICD-10 codes handed as one string to hasDiagnose by
     * akupunkturMissingDiagnosis; the other diagnosis checks in this class use single codes or
     * ChronicCodeSets instead.
     */
    private static final String acupunctureDiagnoses = "M15.0|M15.3|M15.4|M15.8|M15.9|M17.0|M17.1|M17.2|M17.3|M17.4|M17.5|M17.6|M17.7|M17.8|M17.9|M40.05|M40.06|M40.07|M40.08|M40.15|M40.16|M40.17|M40.18|M40.25|M40.26|M40.27|M40.28|M40.35|M40.36|M40.37|M40.38|M40.45|M40.46|M40.47|M40.48|M40.55|M40.56|M40.57|M40.58|M41.05|M41.06|M41.07|M41.08|M41.15|M41.16|M41.17|M41.18|M41.25|M41.26|M41.27|M41.28|M41.35|M41.36|M41.37|M41.38|M41.45|M41.46|M41.47|M41.48|M41.55|M41.56|M41.57|M41.58|M41.85|M41.86|M41.87|M41.88|M41.95|M41.96|M41.97|M41.98|M42.05|M42.06|M42.07|M42.08|M42.15|M42.16|M42.17|M42.18|M42.95|M42.96|M42.97|M42.98|M43.05|M43.06|M43.07|M43.08|M43.15|M43.16|M43.17|M43.18|M43.25|M43.26|M43.27|M43.28|M43.55|M43.56|M43.57|M43.58|M43.85|M43.86|M43.87|M43.88|M43.95|M43.96|M43.97|M43.98|M45.05|M45.06|M45.07|M45.08|M46.05|M46.06|M46.07|M46.08|M46.25|M46.26|M46.27|M46.28|M46.35|M46.36|M46.37|M46.38|M46.45|M46.46|M46.47|M46.48|M46.55|M46.56|M46.57|M46.58|M46.85|M46.86|M46.87|M46.88|M46.95|M46.96|M46.97|M46.98|M47.05|M47.06|M47.07|M47.08|M47.15|M47.16|M47.17|M47.18|M47.25|M47.26|M47.27|M47.28|M47.85|M47.86|M47.87|M47.88|M47.95|M47.96|M47.97|M47.98|M48.05|M48.06|M48.07|M48.08|M48.15|M48.16|M48.17|M48.18|M48.25|M48.26|M48.27|M48.28|M48.35|M48.36|M48.37|M48.38|M48.45|M48.46|M48.47|M48.48|M48.55|M48.56|M48.57|M48.58|M48.85|M48.86|M48.87|M48.88|M48.95|M48.96|M48.97|M48.98|M49.05|M49.06|M49.07|M49.08|M49.15|M49.16|M49.17|M49.18|M49.25|M49.26|M49.27|M49.28|M49.35|M49.36|M49.37|M49.38|M49.45|M49.46|M49.47|M49.48|M49.55|M49.56|M49.57|M49.58|M49.85|M49.86|M49.87|M49.88|M51.0|M51.1|M51.2|M53.25|M53.26|M53.27|M53.28|M53.3|M53.85|M53.86|M53.87|M53.88|M53.95|M53.96|M53.97|M53.98|M54.15|M54.16|M54.17|M54.18|M54.4|M54.5|M54.85|M54.86|M54.87|M54.88|M54.95|M54.96|M54.97|M54.98|S32.00|S32.01|S32.02|S32.03|S32.04|S32.05|S32.1|S32.2|S32.3|S32.7|S32.81|S32.82|S32.83|S32.89|S33.0|S33.1|S33.10|S33.11|S33.12|S33.13|S33.14|S33.15|S33.2|S33.3|S33.4|S33.50|S33.51|S33.6|S33.7";

    /**
     * Prerequisite that passes only when the context's KV is the one named "Bayern".
     */
    @RulePrerequisite
    public static boolean isBayern(RuleContext ctx) {
        return ctx.isKv("Bayern");
    }

    /**
     * Prerequisite requiring all three conditions: an IK from lkkIkNumbers, HzV status according
     * to the context, and the Hzv.BAYERN_LKK contract on the patient. The && chain stops at the
     * first false, so a patient with a non-matching IK never reaches the context or contract
     * lookups.
     */
    @RulePrerequisite
    public static boolean hasLkkContract(RuleContext ctx, Patient patient) {
        return patient.hasIk(lkkIkNumbers) && ctx.isHzvPatient(patient) && patient.hasHzvVertrag(Hzv.BAYERN_LKK);
    }

    /**
     * Returns true when the contract's 0003 is billed in the quarter but the patient's
     * Versichertenart is anything other than MITGLIED, so 0003 is marked for removal for every
     * non-member.
     */
    @Rule(name = "HzV LKK Chronikerpauschale (0003) ist nur für Versicherte mit dem Status Mitglied (M) abrechenbar", action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean chronikerRequiresMember(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0003"), ctx.billingQuartal) && !patient.isVersichertenArt(Versichertenart.MITGLIED);
    }

    /**
     * Flags 0003 when 0004 or 0005 is also billed in the quarter; the rule name treats the
     * presence of either as billing outside the Betreuungsarzt, and the same 0004|0005 test recurs
     * for 0006, 0008, 1490, 01732 and 01745.
     */
    @Rule(name = "HzV LKK Chronikerpauschale (0003) ist nur durch Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean chronikerRequiresBetreuung(RuleContext ctx, Patient patient, String actionGnr) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0003"), ctx.billingQuartal) && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * An APK counts here as a billed 0000: 0003 without 0000 in the quarter returns true. Every
     * rule below whose name asks for a persönlichen APK uses the same 0000-absence test.
     */
    @Rule(name = "HzV LKK Chronikerpauschale (0003) benötigt mindestens einen persönlichen APK im Quartal", action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean chronikerRequiresApk(RuleContext ctx, Patient patient, String actionGnr) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0003"), ctx.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal);
    }

    /**
     * Review rather than removal: flags 0003 when no code from ChronicCodeSets.joinChronicCodes is
     * found with the second argument true, the form of hasDiagnose these rules use wherever the
     * rule name asks for a gesicherte diagnosis.
     */
    @Rule(name = "HzV LKK Chronikerpauschale (0003) angesetzt ohne gesicherte, endstellig codierte Diagnose", action = ActionType.UEBERPRUEFEN, gnr = "0003", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean chronikerMissingDiagnosis(RuleContext ctx, Patient patient, String actionGnr) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0003"), ctx.billingQuartal) && !patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, ctx.billingQuartal);
    }

    @Rule(name = "HzV LKK Chronikerpauschale (0003) ansetzbar", action = ActionType.NACHTRAGEN, gnr = "0003", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean chronikerInsertable(RuleContext ctx, Patient patient, String actionGnr) {
        // A 0004 anywhere in the quarter blocks the suggestion before any other lookup is made.
        if (patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0004"), ctx.billingQuartal)) {
            return false;
        }
        // Suggests 0003 only when all four hold: 0000 billed, 0003 not yet billed, a chronic code
        // found with the true flag, and member status. Example: a MITGLIED with 0000 and a
        // matching chronic code but no 0003 returns true; the same patient with 0003 already
        // billed returns false.
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0003"), ctx.billingQuartal)
                && patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, ctx.billingQuartal)
                && patient.isVersichertenArt(Versichertenart.MITGLIED);
    }

    /**
     * Compares quarters: 0004 in the billing quarter together with 0000 in either of the two
     * previous quarters returns true for review. Example: 0000 only in ctx.quartalMinus2 still
     * triggers it. Because the body reads quartalMinus1 and quartalMinus2, the requirement lists
     * AQ, VQ and VVQ.
     */
    @Rule(name = "HzV LKK kontaktabhängige Vertreterpauschale (0004) in BAG oder MVZ nicht abrechenbar, nur bei Einrichtungswechsel des Patienten", action = ActionType.UEBERPRUEFEN, gnr = "0004", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean vertreterInBag(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0004"), ctx.billingQuartal)
                && (patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.quartalMinus2)
                || patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.quartalMinus1));
    }

    /**
     * Count check over the quarter: two 0004 entries pass, while a third makes getLeistungCount
     * return 3 and the rule return true.
     */
    @Rule(name = "HzV LKK kontaktabhängige Vertreterpauschale (0004) nicht öfter als 2 Mal im Quartal abrechenbar", action = ActionType.ENTFERNEN, gnr = "0004", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean vertreterExceedsTwo(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BAYERN_LKK.gnr("0004"), ctx.billingQuartal) > 2;
    }

    /**
     * Daily rule: both lookups pass the same date, so 0004 and 0005 on different days of the
     * quarter do not trigger it.
     */
    @Rule(name = "HzV LKK kontaktabhängige Vertreterpauschale (0004) nicht neben Zielauftragspauschale (0005) am selben Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "0004", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean vertreterWithZielauftragDaily(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0004"), ctx.billingQuartal, date)
                && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0005"), ctx.billingQuartal, date);
    }

    /**
     * Per day, actionGnr is wrapped by Hzv.BAYERN_LKK.gnr just like 0005, so both lookups use the
     * contract form and the same date; the {gnr} in the rule name stands for the number checked.
     */
    @Rule(name = "HzV LKK Zielauftragspauschale (0005) nicht neben {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "33012|33042|35100|35110|35110B|35110C", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean zielauftragWithGnr(RuleContext ctx, Patient patient, String actionGnr, Date date) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0005"), ctx.billingQuartal, date)
                && patient.hasLeistung(Hzv.BAYERN_LKK.gnr(actionGnr), ctx.billingQuartal, date);
    }

    /**
     * Quarter-wide rather than per day: any 0005 together with any 0000 in the same quarter
     * returns true and marks 0005.
     */
    @Rule(name = "HzV LKK Zielauftragspauschale (0005) nicht innerhalb einer BAG/MVZ abrechenbar", action = ActionType.ENTFERNEN, gnr = "0005", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean zielauftragInBag(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0005"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal);
    }

    @Rule(name = "HzV LKK Kleinkindpauschale (0006) abrechenbar", action = ActionType.NACHTRAGEN, gnr = "0006", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean kleinkindInsertable(RuleContext ctx, Patient patient) {
        // As in chronikerInsertable, a 0004 in the quarter ends the check before the age lookup.
        if (patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0004"), ctx.billingQuartal)) {
            return false;
        }
        // Requires 0000, neither 0003 nor 0006 already billed, and getAlterAnTag below 5 on the
        // date of the entry that getLeistung returns for 0000. The hasLeistung test for 0000 comes
        // first in the && chain, so getLeistung is only asked for an entry already known to exist.
        // Example: a value of 4 suggests 0006, a value of 5 does not.
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0003|0006"), ctx.billingQuartal)
                && patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_LKK.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) < 5;
    }

    /**
     * Counterpart of the age test in kleinkindInsertable: getAlterAnTag above 4 on the date of the
     * 0006 entry returns true. For whole-number ages, 4 keeps 0006 and 5 removes it, so the two
     * rules meet without gap or overlap.
     */
    @Rule(name = "HzV LKK Kleinkindpauschale (0006) nur bei Kindern jünger als 5 Jahre", action = ActionType.ENTFERNEN, gnr = "0006", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean kleinkindOlderThanFive(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0006"), ctx.billingQuartal)
                && patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_LKK.gnr("0006"), 1L, ctx.billingQuartal).getDatum()) > 4;
    }

    /**
     * 0006 and 0003 anywhere in the same quarter; the annotation marks 0006, not 0003, for
     * removal.
     */
    @Rule(name = "HzV LKK Kleinkindpauschale (0006) ist nicht neben der Chronikerpauschale (0003) abrechenbar", action = ActionType.ENTFERNEN, gnr = "0006", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean kleinkindWithChroniker(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0006"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0003"), ctx.billingQuartal);
    }

    /**
     * Returns true for 0006 billed in a quarter without any 0000, since 0006 is only valid as a
     * supplement to it.
     */
    @Rule(name = "HzV LKK Kleinkindpauschale (0006) ist nur als Zuschlag zur Grundpauschale (0000) abrechenbar", action = ActionType.ENTFERNEN, gnr = "0006", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean kleinkindWithoutGrundpauschale(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0006"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal);
    }

    /**
     * Flags 0006 when 0004 or 0005 is also billed in the quarter.
     */
    @Rule(name = "HzV LKK Kleinkindpauschale (0006) ist nur durch Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "0006", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean kleinkindRequiresBetreuung(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0006"), ctx.billingQuartal) && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * 0006 without a 0000 in the quarter returns true.
     */
    @Rule(name = "HzV LKK Kleinkindpauschale (0006) benötigt mindestens einen persönlichen APK im Quartal", action = ActionType.ENTFERNEN, gnr = "0006", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean kleinkindRequiresApk(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0006"), ctx.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal);
    }

    /**
     * More than one 0006 in the quarter: a count of 2 already returns true.
     */
    @Rule(name = "HzV LKK Kleinkindpauschale (0006) ist nur ein Mal im Quartal abrechenbar", action = ActionType.ENTFERNEN, gnr = "0006", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean kleinkindMoreThanOnce(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BAYERN_LKK.gnr("0006"), ctx.billingQuartal) > 1;
    }

    /**
     * 0008 billed in a quarter that also holds 0004 or 0005 returns true.
     */
    @Rule(name = "HzV LKK Pflegeheimpauschale (0008) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "0008", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean pflegeheimRequiresBetreuung(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0008"), ctx.billingQuartal) && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * 0008 without 0000 in the quarter returns true.
     */
    @Rule(name = "HzV LKK Pflegeheimpauschale (0008) benötigt mindestens einen persönlichen APK im Quartal", action = ActionType.ENTFERNEN, gnr = "0008", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean pflegeheimRequiresApk(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0008"), ctx.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal);
    }

    /**
     * A second 0008 in the quarter returns true; a single entry passes.
     */
    @Rule(name = "HzV LKK Pflegeheimpauschale (0008) ist nur ein Mal im Quartal abrechenbar", action = ActionType.ENTFERNEN, gnr = "0008", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean pflegeheimMoreThanOnce(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BAYERN_LKK.gnr("0008"), ctx.billingQuartal) > 1;
    }

    /**
     * Reports 0008 without 0000 in the quarter under the Zuschlag wording of the rule name.
     */
    @Rule(name = "HzV LKK Pflegeheimpauschale (0008) ist nur als Zuschlag zur Grundpauschale (0000) abrechenbar", action = ActionType.ENTFERNEN, gnr = "0008", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean pflegeheimWithoutGrundpauschale(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0008"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal);
    }

    /**
     * Suggests 0008 when it is missing now, 0000 is billed now, and 0008 appears in either of the
     * two previous quarters; the list passed to hasLeistung covers both. Example: 0008 last billed
     * in quartalMinus2 plus 0000 now returns true.
     */
    @Rule(name = "HzV LKK Zuschlag Pflegeheimpauschale (0008) eventuell möglich, da der Patient im Vorquartal diese Pauschale erhalten hat", action = ActionType.NACHTRAGEN, gnr = "0008", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean pflegeheimPriorQuarter(RuleContext ctx, Patient patient) {
        return !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0008"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0008"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2));
    }

    /**
     * Two or more 0007 in the quarter return true.
     */
    @Rule(name = "HzV LKK Zuschlag für Gerinnungsmanagement (0007) ist nur ein Mal pro Quartal abrechenbar", action = ActionType.ENTFERNEN, gnr = "0007", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean gerinnungMoreThanOnce(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BAYERN_LKK.gnr("0007"), ctx.billingQuartal) > 1;
    }

    /**
     * 0007 without 0000 in the quarter returns true.
     */
    @Rule(name = "HzV LKK Zuschlag für Gerinnungsmanagement (0007) ist nur als Zuschlag zur Grundpauschale (0000) abrechenbar", action = ActionType.ENTFERNEN, gnr = "0007", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean gerinnungWithoutGrundpauschale(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0007"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal);
    }

    /**
     * Review rule: 0007 in the quarter without Z92.1 found with the true flag.
     */
    @Rule(name = "HzV LKK Zuschlag für Gerinnungsmanagement (0007) ohne gesicherte Leitdiagnose Dauertherapie mit Antikoagulanzien Z92.1", action = ActionType.UEBERPRUEFEN, gnr = "0007", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean gerinnungMissingDiagnosis(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0007"), ctx.billingQuartal) && !patient.hasDiagnose("Z92.1", true, ctx.billingQuartal);
    }

    /**
     * 0001 without Z51.5 found with the true flag returns true for review.
     */
    @Rule(name = "HzV LKK Pauschale Palliativpatienten (0001) ohne gesicherte Leitdiagnose Palliativbehandlung Z51.5", action = ActionType.UEBERPRUEFEN, gnr = "0001", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativMissingDiagnosis(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0001"), ctx.billingQuartal) && !patient.hasDiagnose("Z51.5", true, ctx.billingQuartal);
    }

    /**
     * Reverse direction of the previous rule: Z51.5 with the true flag and 0000 in the quarter but
     * no 0001 suggests adding 0001.
     */
    @Rule(name = "HzV LKK gesicherte Leitdiagnose Palliativbehandlung Z51.5 bei einem hausärztlich betreuten Patienten vorhanden, ohne Pauschale Palliativmedizin", action = ActionType.NACHTRAGEN, gnr = "0001", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativDiagnosisWithoutPauschale(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal)
                && patient.hasDiagnose("Z51.5", true, ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0001"), ctx.billingQuartal);
    }

    /**
     * 0001 and 0000 together in the quarter; the annotation targets 0000 for removal, keeping
     * 0001.
     */
    @Rule(name = "HzV LKK Pauschale Palliativpatient (0001) ersetzt die kontaktabhängige Grundpauschale (0000)", action = ActionType.ENTFERNEN, gnr = "0000", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativReplacesGrundpauschale(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0001"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal);
    }

    /**
     * Both 0001 and 0002 in the quarter; 0002 is the one marked for removal.
     */
    @Rule(name = "HzV LKK Pauschale Palliativmedizin (0001) nicht neben Pauschale Onkologie Patienten (0002) abrechenbar", action = ActionType.ENTFERNEN, gnr = "0002", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativWithOnkologie(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0001"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0002"), ctx.billingQuartal);
    }

    /**
     * 0001 with 0003 in the quarter marks 0003.
     */
    @Rule(name = "HzV LKK Pauschale Palliativmedizin (0001) nicht neben Chronikerpauschale (0003) abrechenbar", action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativWithChroniker(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0001"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0003"), ctx.billingQuartal);
    }

    /**
     * 0001 with 0004 marks 0004; the test is quarter-wide, not per day.
     */
    @Rule(name = "HzV LKK kontaktabhängige Vertreterpauschale (0004) nicht neben Pauschale Palliativmedizin (0001) abrechenbar", action = ActionType.ENTFERNEN, gnr = "0004", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativWithVertreter(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0001"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0004"), ctx.billingQuartal);
    }

    /**
     * 0001 with 0005 in the quarter marks 0005.
     */
    @Rule(name = "HzV LKK Zielauftragspauschale (0005) nicht neben Pauschale Palliativmedizin (0001) abrechenbar", action = ActionType.ENTFERNEN, gnr = "0005", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativWithZielauftrag(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0001"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0005"), ctx.billingQuartal);
    }

    /**
     * 0002 with 0004 in the quarter marks 0004.
     */
    @Rule(name = "HzV LKK kontaktabhängige Vertreterpauschale (0004) nicht neben Pauschale onkologischer Patienten (0002) abrechenbar", action = ActionType.ENTFERNEN, gnr = "0004", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean onkologieWithVertreter(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0002"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0004"), ctx.billingQuartal);
    }

    /**
     * 0002 with 0005 in the quarter marks 0005.
     */
    @Rule(name = "HzV LKK Zielauftragspauschale (0005) nicht neben Pauschale onkologischer Patienten (0002) abrechenbar", action = ActionType.ENTFERNEN, gnr = "0005", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean onkologieWithZielauftrag(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0002"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0005"), ctx.billingQuartal);
    }

    /**
     * 0002 without any code from ChronicCodeSets.joinBayernAokOncologyCodes found with the true
     * flag returns true for review; every oncology diagnosis check in this class uses that same
     * code set.
     */
    @Rule(name = "HzV LKK Pauschale onkologischer Patienten (0002) ohne gesicherte onkologische Diagnose", action = ActionType.UEBERPRUEFEN, gnr = "0002", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean onkologieMissingDiagnosis(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0002"), ctx.billingQuartal)
                && !patient.hasDiagnose(ChronicCodeSets.joinBayernAokOncologyCodes(), true, ctx.billingQuartal);
    }

    @Rule(name = "HzV LKK onkologische Leitdiagnose ({dia}) bei einem hausärztlich betreuten Patienten vorhanden, ohne Pauschale onkologische Patienten (0002)", action = ActionType.UEBERPRUEFEN, gnr = "0002", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean onkologieDiagnosisWithoutPauschale(RuleContext ctx, Patient patient, Action action) {
        // Without a matching oncology code the method returns before touching the action.
        if (!patient.hasDiagnose(ChronicCodeSets.joinBayernAokOncologyCodes(), true, ctx.billingQuartal)) {
            return false;
        }
        // Fills the {dia} placeholder of the rule name with the result of getFirstDiagnose. This
        // happens before the 0000 and 0002 tests, so the parameter is set even when the method
        // then returns false.
        action.setParameter("dia", patient.getFirstDiagnose(ChronicCodeSets.joinBayernAokOncologyCodes(), ctx.billingQuartal));
        // Reports the diagnosis only for a patient with 0000 and without 0002 in the quarter.
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0002"), ctx.billingQuartal)
                && patient.hasDiagnose(ChronicCodeSets.joinBayernAokOncologyCodes(), true, ctx.billingQuartal);
    }

    /**
     * 0002 with 0003 in the quarter marks 0003, just as palliativWithChroniker does for 0001.
     */
    @Rule(name = "HzV LKK Pauschale Onkologiepatienten (0002) nicht neben Chronikerpauschale (0003) abrechenbar", action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean onkologieWithChroniker(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0002"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0003"), ctx.billingQuartal);
    }

    /**
     * 0002 and 0000 together in the quarter mark 0000, mirroring palliativReplacesGrundpauschale.
     */
    @Rule(name = "HzV LKK Pauschale Onkologiepatienten (0002) ersetzt die kontaktabhängige Grundpauschale (0000)", action = ActionType.ENTFERNEN, gnr = "0000", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean onkologieReplacesGrundpauschale(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0002"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal);
    }

    /**
     * 2010 with 0004 anywhere in the same quarter returns true.
     */
    @Rule(name = "HzV LKK Pauschale onkologisches Konsil (2010) ist nur durch den Betreuungsarzt abrechenbar, nicht im Vertretungsfall (0004)", action = ActionType.ENTFERNEN, gnr = "2010", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean konsilInVertretung(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("2010"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0004"), ctx.billingQuartal);
    }

    /**
     * 2010 without 0000 in the quarter returns true.
     */
    @Rule(name = "HzV LKK Pauschale onkologisches Konsil (2010) benötigt mindestens einen persönlichen APK im Quartal", action = ActionType.ENTFERNEN, gnr = "2010", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean konsilRequiresApk(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("2010"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal);
    }

    /**
     * 2010 with 0005 in the quarter returns true.
     */
    @Rule(name = "HzV LKK onkologisches Konsil (2010) ist nur durch den Betreuungsarzt abrechenbar, nicht im Auftragsfall (0005)", action = ActionType.ENTFERNEN, gnr = "2010", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean konsilInAuftrag(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("2010"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0005"), ctx.billingQuartal);
    }

    /**
     * 2010 without 0000 in the quarter returns true under the persönlichen APK wording.
     */
    @Rule(name = "HzV LKK onkologisches Konsil (2010) benötigt mindestens einen persönlichen APK im Quartal", action = ActionType.ENTFERNEN, gnr = "2010", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean konsilRequiresPersonalApk(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("2010"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal);
    }

    /**
     * Two or more 2010 entries in the quarter return true.
     */
    @Rule(name = "HzV LKK onkologisches Konsil (2010) ist nicht öfter als 1 Mal im Quartal abrechenbar", action = ActionType.ENTFERNEN, gnr = "2010", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean konsilMoreThanOnce(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BAYERN_LKK.gnr("2010"), ctx.billingQuartal) > 1;
    }

    /**
     * Suggestion: no 2010 yet, but 0001 or 0002 billed in the quarter. Example: 0002 alone returns
     * true; 0002 plus 2010 returns false.
     */
    @Rule(name = "HzV LKK Pauschale Onkologiepatienten (0002) oder Pauschale Palliativbehandlung (0001) abgerechnet, eventuell ist ein onkologisches Konsil (2010) erfolgt, jedoch nicht abgerechnet worden", action = ActionType.NACHTRAGEN, gnr = "2010", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean konsilMissingRecord(RuleContext ctx, Patient patient) {
        return !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("2010"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0001|0002"), ctx.billingQuartal);
    }

    /**
     * 2010 without an oncology code found with the true flag returns true for review.
     */
    @Rule(name = "HzV LKK onkologisches Konsil (2010) ohne onkologische Diagnose", action = ActionType.UEBERPRUEFEN, gnr = "2010", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean konsilWithoutOnkologieDiagnosis(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("2010"), ctx.billingQuartal)
                && !patient.hasDiagnose(ChronicCodeSets.joinBayernAokOncologyCodes(), true, ctx.billingQuartal);
    }

    /**
     * The annotation carries no hzv attribute, while the body still looks up 88192 through
     * Hzv.BAYERN_LKK.gnr; true means 88192 appears in its contract form in the quarter.
     */
    @Rule(name = "HzV LKK die Kennzeichnungsziffer (88192) ist nur im KV-Schein abzurechnen, nicht im HzV-Schein", action = ActionType.ENTFERNEN, gnr = "88192")
    @RuleRequirement(Quartale.AQ)
    public static boolean pseudoZifferKvOnly(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("88192"), ctx.billingQuartal);
    }

    /**
     * Compares the LANR on the APK holding the plain 88192 with the LANR on the APK of the first
     * contract flat rate found, tried in the order 0000, 0001, 0002, 0004.
     */
    @Rule(name = "HzV LKK die lebenslangen Arztnummern im HzV-Schein und im KV-Schein sollten der gleiche Betreuungsarzt sein", action = ActionType.UEBERPRUEFEN, gnr = "88192")
    @RuleRequirement(Quartale.AQ)
    public static boolean pseudoZifferLanrMismatch(RuleContext ctx, Patient patient) {
        // The plain number is used here, unlike the contract form looked up in pseudoZifferKvOnly.
        if (patient.hasLeistung("88192", ctx.billingQuartal)) {
            // getAPK filtered by gnrIn("88192") supplies the reference LANR.
            String pseudoLanr = patient.getAPK(false, ctx.billingQuartal, 1L, LeistungPredicates.gnrIn("88192")).getLanr();
            // Stays null when none of the four flat rates is billed, which makes the method return
            // false.
            String hzvLanr = null;
            if (patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal)) {
                hzvLanr = patient.getAPK(false, ctx.billingQuartal, 1L, LeistungPredicates.gnrIn(Hzv.BAYERN_LKK.gnr("0000"))).getLanr();
            } else if (patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0001"), ctx.billingQuartal)) {
                hzvLanr = patient.getAPK(false, ctx.billingQuartal, 1L, LeistungPredicates.gnrIn(Hzv.BAYERN_LKK.gnr("0001"))).getLanr();
            } else if (patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0002"), ctx.billingQuartal)) {
                hzvLanr = patient.getAPK(false, ctx.billingQuartal, 1L, LeistungPredicates.gnrIn(Hzv.BAYERN_LKK.gnr("0002"))).getLanr();
            } else if (patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0004"), ctx.billingQuartal)) {
                hzvLanr = patient.getAPK(false, ctx.billingQuartal, 1L, LeistungPredicates.gnrIn(Hzv.BAYERN_LKK.gnr("0004"))).getLanr();
            }
            // Example: 88192 under LANR A and 0000 under LANR B returns true; if only 0004 is
            // billed, its LANR is compared instead.
            return hzvLanr != null && !hzvLanr.equals(pseudoLanr);
        }
        return false;
    }

    @Rule(name = "HzV LKK für Patienten welche mit der Pseudoziffer 88192 gekennzeichnet wurden HzV-Schein anlegen und Pauschale ansetzen", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BAYERN_LKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String pseudoZifferPauschale(RuleContext ctx, Patient patient) {
        // Applies only when the plain 88192 is billed and none of the contract flat rates 0000,
        // 0001, 0002, 0004 is; otherwise the method returns null.
        if (!patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000|0001|0002|0004"), ctx.billingQuartal) && patient.hasLeistung("88192", ctx.billingQuartal)) {
            // 0000 in either prior quarter wins over every later branch, even when Z51.5 or an
            // oncology code is present now. Example: 0000 in quartalMinus1 and Z51.5 now still
            // returns "0000".
            if (patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))) {
                return "0000";
            } else if (!patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0001"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))
                    && !patient.hasDiagnose("Z51.5", true, ctx.billingQuartal)) {
                // Reached when there is neither 0001 history nor Z51.5; 0002 history or a current
                // oncology code leads to "0002".
                if (!patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0002"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))
                        && !patient.hasDiagnose(ChronicCodeSets.joinBayernAokOncologyCodes(), true, ctx.billingQuartal)) {
                    // With no palliative or oncology signal, 0004 history picks "0004" and
                    // anything else falls back to "0000".
                    if (patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0004"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))) {
                        return "0004";
                    }
                    return "0000";
                }
                return "0002";
            }
            // Reached when 0001 was billed in either prior quarter or Z51.5 is present now.
            // Example: no history at all but Z51.5 in the quarter returns "0001".
            return "0001";
        }
        return null;
    }

    @Rule(name = "HzV LKK eine Doppelabrechnung von Betreuungspauschalen (0000, 0001, 0002 oder 0004) im HzV-Schein und der Versichertenpauschale (0300x) im KV-Schein ist ausgeschlossen", action = ActionType.ENTFERNEN, gnr = "0300*")
    @RuleRequirement(Quartale.AQ)
    public static boolean versichertenpauschaleDoubleBilling(RuleContext ctx, Patient patient) {
        // Exemption: when a number starting with 03008 or 04008 and one starting with 88196 are
        // both in the quarter, nothing is reported.
        if (patient.hasLeistungBeginntMit("03008|04008", ctx.billingQuartal) && patient.hasLeistungBeginntMit("88196", ctx.billingQuartal)) {
            return false;
        }
        // Otherwise any contract flat rate 0000, 0001, 0002 or 0004 together with any plain number
        // starting with 0300 returns true. Example: 0000 with 03000 triggers, and 0000 with 03008
        // triggers too unless an 88196 is also present.
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000|0001|0002|0004"), ctx.billingQuartal)
                && patient.hasLeistungBeginntMit("0300", ctx.billingQuartal);
    }

    /**
     * Quarter-wide: 0000 in the contract form plus actionGnr in the contract form returns true.
     */
    @Rule(name = "HzV LKK {gnr} ist bei HzV eingeschriebenen Patienten nicht zu Lasten der HzV-Abrechnung abrechenbar", action = ActionType.ENTFERNEN, gnr = "32880|32881|32882|32030|32025|32031|32042|32035|32036|32037|32038|32039|32045", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean gnrNotOnHzvBilling(RuleContext ctx, Patient patient, String actionGnr) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal) && patient.hasLeistung(Hzv.BAYERN_LKK.gnr(actionGnr), ctx.billingQuartal);
    }

    /**
     * Same condition as gnrNotOnHzvBilling, except that actionGnr is looked up as given, without
     * Hzv.BAYERN_LKK.gnr, and the annotation has no hzv attribute.
     */
    @Rule(name = "HzV LKK {gnr} ist bei HzV eingeschriebenen Patienten nicht zu Lasten der KV-Abrechnung abrechenbar", action = ActionType.ENTFERNEN, gnr = "32880|32881|32882|32030|32025|32031|32042|32035|32036|32037|32038|32039|32045")
    @RuleRequirement(Quartale.AQ)
    public static boolean gnrNotOnKvBilling(RuleContext ctx, Patient patient, String actionGnr) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal) && patient.hasLeistung(actionGnr, ctx.billingQuartal);
    }

    /**
     * Any contract-form entry of actionGnr in the quarter returns true for review; unlike the
     * rules above, no 0000 is required.
     */
    @Rule(name = "HzV LKK {gnr} ist bei HzV eingeschriebenen Patienten über den KV-Schein abzurechnen", action = ActionType.UEBERPRUEFEN, gnr = "32026|32027|32128|32135|32150", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean gnrRequiresKvSchein(RuleContext ctx, Patient patient, String actionGnr) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr(actionGnr), ctx.billingQuartal);
    }

    /**
     * Per-day count of the contract 01100: two on the same date return true, while one per day on
     * several dates does not.
     */
    @Rule(name = "HzV LKK Inanspruchnahme zur Unzeit (01100) ist nicht mehrfach am gleichen Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "01100", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean inanspruchnahmeRepeatedDaily(RuleContext ctx, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BAYERN_LKK.gnr("01100"), ctx.billingQuartal, date) > 1;
    }

    /**
     * Reads up to three previous quarters, which is why the requirement reaches VVVQ.
     */
    @Rule(name = "HzV LKK im Hausbesuch (1410) kann auch eine Wegepauschale (4401, 4402, 4403, 4404) abgerechnet werden", action = ActionType.NACHTRAGEN, hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static String hausbesuchWegepauschale(RuleContext ctx, Patient patient, Date date) {
        // A visit 1410 or 1419 on this date with none of 4401 to 4404 on the same date starts the
        // suggestion; otherwise the method returns null.
        if (patient.hasLeistung(Hzv.BAYERN_LKK.gnr("1410|1419"), ctx.billingQuartal, date)
                && !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("4401|4402|4403|4404"), ctx.billingQuartal, date)) {
            // Prior quarters are searched per number in the fixed order 4401, 4402, 4403, 4404, so
            // the lowest number found wins, not the most recent. Example: 4404 in quartalMinus1
            // and 4402 in quartalMinus3 returns "4402".
            if (patient.hasLeistung(Hzv.BAYERN_LKK.gnr("4401"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))) {
                return "4401";
            }
            if (patient.hasLeistung(Hzv.BAYERN_LKK.gnr("4402"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))) {
                return "4402";
            }
            if (patient.hasLeistung(Hzv.BAYERN_LKK.gnr("4403"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))) {
                return "4403";
            }
            if (patient.hasLeistung(Hzv.BAYERN_LKK.gnr("4404"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))) {
                return "4404";
            }
            // With no Wegepauschale in the last three quarters the suggestion falls back to
            // "4401".
            return "4401";
        }
        return null;
    }

    /**
     * Inverse of the previous rule: a Wegepauschale on the date without the passed actionGnr on
     * the same date suggests adding the visit.
     */
    @Rule(name = "HzV LKK neben der Wegepauschale (4401, 4402, 4403, 4404) sollte auch immer ein Hausbesuch abgerechnet werden", action = ActionType.NACHTRAGEN, gnr = "1410|1419", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean wegepauschaleRequiresHausbesuch(RuleContext ctx, Patient patient, String actionGnr, Date date) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("4401|4402|4403|4404"), ctx.billingQuartal, date)
                && !patient.hasLeistung(Hzv.BAYERN_LKK.gnr(actionGnr), ctx.billingQuartal, date);
    }

    @Rule(name = "HzV LKK verschiedene Wegeziffern bei dem selben Patienten abgerechnet", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static String differentWegeziffern(RuleContext ctx, Patient patient) {
        // Collects the distinct contract-form codes of 4401 to 4404 billed in the quarter, in the
        // order getLeistungen yields them; distinct compares the full codes.
        List<String> gnrList = patient.getLeistungen(ctx.billingQuartal).stream()
                .filter(LeistungPredicates.gnrIn(Hzv.BAYERN_LKK.gnr("4401|4402|4403|4404"))).map(ScheinLeistung::getGnr)
                .distinct().collect(Collectors.toList());
        // A single code, even if billed many times, gives null; two or more distinct codes produce
        // the message.
        if (gnrList.size() > 1) {
            // Each code is cut to its first four characters before joining with "/", so two codes
            // give one separator and three give two.
            return gnrList.stream().map(x -> x.substring(0, 4)).collect(Collectors.joining("/"));
        }
        return null;
    }

    /**
     * Per day: the passed Wegepauschale together with 1413 on the same date returns true.
     */
    @Rule(name = "HzV LKK im Mitbesuch (1413) ist keine Wegepauschale (4401, 4402, 4403, 4404) abrechenbar", action = ActionType.ENTFERNEN, gnr = "4401|4402|4403|4404", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean wegepauschaleWithMitbesuch(RuleContext ctx, Patient patient, String actionGnr, Date date) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr(actionGnr), ctx.billingQuartal, date)
                && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("1413"), ctx.billingQuartal, date);
    }

    /**
     * Two 1413 entries on one date return true.
     */
    @Rule(name = "HzV LKK Mitbesuch (1413) ist nicht mehrfach am gleichen Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "1413", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean mitbesuchRepeatedDaily(RuleContext ctx, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BAYERN_LKK.gnr("1413"), ctx.billingQuartal, date) > 1;
    }

    /**
     * 1419 with 0005 on the same date marks 0005, not 1419, for removal.
     */
    @Rule(name = "HzV LKK ungeplanter eiliger Besuch / auch aus der Sprechstunde heraus / Begleitung Krankentransport (1419) nicht neben Zielauftragspauschale (0005) am gleichen Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "0005", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean ungeplantWithZielauftrag(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("1419"), ctx.billingQuartal, date)
                && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0005"), ctx.billingQuartal, date);
    }

    /**
     * 1418 together with the passed Wegepauschale on the same date returns true.
     */
    @Rule(name = "HzV LKK im Heimbesuch (1418) ist keine Wegepauschale (4401, 4402, 4403, 4404) abrechenbar", action = ActionType.ENTFERNEN, gnr = "4401|4402|4403|4404", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean heimbesuchWithWegepauschale(RuleContext ctx, Patient patient, String actionGnr, Date date) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("1418"), ctx.billingQuartal, date)
                && patient.hasLeistung(Hzv.BAYERN_LKK.gnr(actionGnr), ctx.billingQuartal, date);
    }

    /**
     * A per-day count of 1418 above 1 returns true.
     */
    @Rule(name = "HzV LKK Heimbesuch (1418) ist nur ein Mal pro Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "1418", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean heimbesuchRepeatedDaily(RuleContext ctx, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BAYERN_LKK.gnr("1418"), ctx.billingQuartal, date) > 1;
    }

    /**
     * Quarter count: five 1418 entries pass, a sixth returns true.
     */
    @Rule(name = "HzV LKK Heimbesuch (1418) ist nur 5 mal im Quartal abrechenbar", action = ActionType.ENTFERNEN, gnr = "1418", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean heimbesuchExceedsFive(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BAYERN_LKK.gnr("1418"), ctx.billingQuartal) > 5;
    }

    @Rule(name = "HzV LKK Zuschlag bei Besuch von Palliativpatienten (1490) möglich", action = ActionType.NACHTRAGEN, gnr = "1490", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativZuschlagPossible(RuleContext ctx, Patient patient, Date date) {
        // 0004 anywhere in the quarter blocks the suggestion.
        if (patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0004"), ctx.billingQuartal)) {
            return false;
        }
        // Needs no 1490 and a 1410 or 1419 on this date, while Z51.5 is looked up for the whole
        // quarter rather than the date.
        return !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("1490"), ctx.billingQuartal, date)
                && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("1410|1419"), ctx.billingQuartal, date)
                && patient.hasDiagnose("Z51.5", true, ctx.billingQuartal);
    }

    /**
     * 1490 without Z51.5 found with the true flag in the quarter returns true for review.
     */
    @Rule(name = "HzV LKK Zuschlag bei Besuch von Palliativpatienten (1490) erfordert die gesicherte Diagnose Palliativbehandlung (Z51.5)", action = ActionType.UEBERPRUEFEN, gnr = "1490", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativZuschlagMissingDiagnosis(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("1490"), ctx.billingQuartal) && !patient.hasDiagnose("Z51.5", true, ctx.billingQuartal);
    }

    /**
     * Per day: 1490 on a date without 1410 or 1419 on that date suggests adding the visit.
     */
    @Rule(name = "HzV LKK Zuschlag bei Besuch von Palliativpatienten (1490) erfordert die Abrechnung eines Besuchs (1410, 1419)", action = ActionType.NACHTRAGEN, gnr = "1410|1419", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativZuschlagRequiresVisit(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("1490"), ctx.billingQuartal, date)
                && !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("1410|1419"), ctx.billingQuartal, date);
    }

    /**
     * 1490 with 0004 or 0005 in the quarter returns true.
     */
    @Rule(name = "HzV LKK Zuschlag bei Besuch von Palliativpatienten (1490) ist nur durch Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "1490", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativZuschlagRequiresBetreuung(RuleContext ctx, Patient patient, String actionGnr) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("1490"), ctx.billingQuartal) && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * 1490 without 0000 in the quarter returns true.
     */
    @Rule(name = "HzV LKK Zuschlag bei Besuch von Palliativpatienten (1490) benötigt mindestens einen persönlichen APK im Quartal", action = ActionType.ENTFERNEN, gnr = "1490", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativZuschlagRequiresApk(RuleContext ctx, Patient patient, String actionGnr) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("1490"), ctx.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal);
    }

    /**
     * Requires 0000 billed now, no 33042V in the quarters returned by Quartal.getBisJahresanfang,
     * and getAlterAnTag on the 0000 date above 34, so 35 qualifies and 34 does not.
     */
    @Rule(name = "HzV LKK Vorsorgesonographie ab 35 Jahren (33042V) ist ein Mal jährlich abrechenbar", action = ActionType.POTENTIAL, gnr = "33042V", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean vorsorgesonoPossible(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("33042V"), Quartal.getBisJahresanfang(ctx.billingQuartal))
                && patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_LKK.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) > 34;
    }

    /**
     * getAlterAnTag on the date of the 33042V entry below 35 removes it, meeting the boundary of
     * vorsorgesonoPossible at 35.
     */
    @Rule(name = "HzV LKK Vorsorgesonographie ab 35 Jahren (33042V) ist für Patienten jünger 35 Jahre nicht abrechenbar", action = ActionType.ENTFERNEN, gnr = "33042V", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean vorsorgesonoTooYoung(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("33042V"), ctx.billingQuartal)
                && patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_LKK.gnr("33042V"), 1L, ctx.billingQuartal).getDatum()) < 35;
    }

    /**
     * Counts 33042V over getBisJahresanfang only when one is in the billing quarter, so an older
     * duplicate alone does not flag the current quarter. Example: one in an earlier quarter of the
     * year and one now give a count of 2 and return true.
     */
    @Rule(name = "HzV LKK Vorsorgesonographie ab 35 Jahren (33042V) ist nur ein Mal in Jahr abrechenbar", action = ActionType.ENTFERNEN, gnr = "33042V", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean vorsorgesonoMoreThanOnce(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("33042V"), ctx.billingQuartal)
                && patient.getLeistungCount(Hzv.BAYERN_LKK.gnr("33042V"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
    }

    /**
     * 01732 with 0004 or 0005 in the quarter returns true.
     */
    @Rule(name = "HzV LKK Gesundheitsvorsorgeuntersuchung ohne Hautkrebsscreening (01732) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean gesundheitsuntersuchungRequiresBetreuung(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01732"), ctx.billingQuartal) && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * 01732 without 0000 in the quarter returns true.
     */
    @Rule(name = "HzV LKK Gesundheitsvorsorgeuntersuchung ohne Hautkrebsscreening (01732) benötigt mindestens einen persönlichen APK im Quartal", action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean gesundheitsuntersuchungRequiresApk(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01732"), ctx.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal);
    }

    @Rule(name = "HzV LKK Gesundheitsvorsorgeuntersuchung ohne Hautkrebsscreening (01732) ist jedes Kalenderjahr abrechenbar", action = ActionType.POTENTIAL, gnr = "01732", hzv = Hzv.BAYERN_LKK, apk = ApkModus.HAUSARZT)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean gesundheitsuntersuchungPossible(RuleContext ctx, Patient patient) {
        // 0004 in the quarter ends the check.
        if (patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0004"), ctx.billingQuartal)) {
            return false;
        }
        // The contract-form 01732 and, in the next check, the plain 01732 are both searched from
        // year start, so either billing path blocks another suggestion in that year.
        if (patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01732"), Quartal.getBisJahresanfang(ctx.billingQuartal))) {
            return false;
        }
        if (patient.hasLeistung("01732", Quartal.getBisJahresanfang(ctx.billingQuartal))) {
            return false;
        }
        // Age is taken on the date of the entry getLeistung returns for 0000, 0001 or 0002; above
        // 34 qualifies, which means 35 or older for whole-number ages.
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000|0001|0002"), ctx.billingQuartal)
                && patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_LKK.gnr("0000|0001|0002"), 1L, ctx.billingQuartal).getDatum()) > 34;
    }

    /**
     * Per day: 01732 billed on a date when getAlterAnTag(date) is below 35 returns true.
     */
    @Rule(name = "HzV LKK Gesundheitsvorsorgeuntersuchung ohne Hautkrebsscreening (01732) ist erst ab einem Alter von 35 Jahren +1 Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean gesundheitsuntersuchungTooYoung(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01732"), ctx.billingQuartal, date)
                && patient.getAlterAnTag(date) < 35;
    }

    /**
     * Same pattern as vorsorgesonoMoreThanOnce: a current 01732 and more than one since year
     * start.
     */
    @Rule(name = "HzV LKK Gesundheitsvorsorgeuntersuchung ohne Hautkrebsscreening (01732) ist nur 1 Mal pro Kalenderjahr abrechenbar", action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean gesundheitsuntersuchungMoreThanOnce(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01732"), ctx.billingQuartal)
                && patient.getLeistungCount(Hzv.BAYERN_LKK.gnr("01732"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
    }

    @Rule(name = "HzV LKK Hautkrebsscreening (01745) ist jedes Kalenderjahr abrechenbar", action = ActionType.POTENTIAL, gnr = "01745", hzv = Hzv.BAYERN_LKK, apk = ApkModus.HAUSARZT)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean hautkrebsscreeningPossible(RuleContext ctx, Patient patient) {
        // A contract-form 01745 since year start blocks the suggestion.
        if (patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01745"), Quartal.getBisJahresanfang(ctx.billingQuartal))) {
            return false;
        }
        // A plain 01745 or 01746 since year start blocks it as well.
        if (patient.hasLeistung("01745|01746", Quartal.getBisJahresanfang(ctx.billingQuartal))) {
            return false;
        }
        // Unlike the 01732 check, a 0004 in the quarter does not stop this one; the age test on
        // the first 0000, 0001 or 0002 entry is the same, above 34.
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000|0001|0002"), ctx.billingQuartal)
                && patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_LKK.gnr("0000|0001|0002"), 1L, ctx.billingQuartal).getDatum()) > 34;
    }

    /**
     * Per day: 01745 billed when getAlterAnTag(date) is under 35 returns true.
     */
    @Rule(name = "HzV LKK das Hautkrebsscreening (01745) ist erst ab einem Alter von 35 Jahren +1 Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "01745", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean hautkrebsscreeningTooYoung(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01745"), ctx.billingQuartal, date)
                && patient.getAlterAnTag(date) < 35;
    }

    /**
     * A current 01745 plus more than one in the year span returns true.
     */
    @Rule(name = "HzV LKK Hautkrebsscreening (01745) ist innerhalb des Kalenderjahrs nur 1 Mal abrechnungsfähig", action = ActionType.ENTFERNEN, gnr = "01745", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean hautkrebsscreeningMoreThanOnce(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01745"), ctx.billingQuartal)
                && patient.getLeistungCount(Hzv.BAYERN_LKK.gnr("01745"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
    }

    /**
     * 01745 with 0004 or 0005 in the quarter returns true.
     */
    @Rule(name = "HzV LKK Hautkrebsscreening ohne Gesundheitsuntersuchung (01745) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "01745", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean hautkrebsscreeningRequiresBetreuung(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01745"), ctx.billingQuartal) && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * 01745 without 0000 in the quarter returns true.
     */
    @Rule(name = "HzV LKK Hautkrebsscreening ohne Gesundheitsuntersuchung (01745) benötigt mindestens einen persönlichen APK im Quartal", action = ActionType.ENTFERNEN, gnr = "01745", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean hautkrebsscreeningRequiresApk(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01745"), ctx.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal);
    }

    @Rule(name = "HzV LKK Krebsvorsorge Mann (01731) möglich", action = ActionType.POTENTIAL, gnr = "01731", hzv = Hzv.BAYERN_LKK, apk = ApkModus.HAUSARZT_UROLOGIE)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean krebsvorsorgeMannPossible(RuleContext ctx, Patient patient) {
        // A contract or plain 01731 since year start blocks the suggestion.
        if (patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01731"), Quartal.getBisJahresanfang(ctx.billingQuartal))) {
            return false;
        }
        if (patient.hasLeistung("01731", Quartal.getBisJahresanfang(ctx.billingQuartal))) {
            return false;
        }
        // Age on the 0000 date must be above 44, so 45 qualifies; writing the constant first in
        // "M".equals gives false instead of an exception when getGeschlecht returns null.
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal)
                && patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_LKK.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) > 44
                && "M".equals(patient.getGeschlecht());
    }

    /**
     * Age below 45 on the date of the 01731 entry returns true, meeting the bound of the
     * suggestion at 45.
     */
    @Rule(name = "HzV LKK Krebsvorsorge Mann (01731) ist erst ab einem Alter von 45 Jahren +1 Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean krebsvorsorgeMannTooYoung(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01731"), ctx.billingQuartal)
                && patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_LKK.gnr("01731"), 1L, ctx.billingQuartal).getDatum()) < 45;
    }

    /**
     * A current 01731 and more than one in the year span return true.
     */
    @Rule(name = "HzV LKK Krebsvorsorge Mann (01731) ist nur ein Mal im Kalenderjahr abrechenbar", action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean krebsvorsorgeMannMoreThanOnce(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01731"), ctx.billingQuartal)
                && patient.getLeistungCount(Hzv.BAYERN_LKK.gnr("01731"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
    }

    /**
     * Any value other than "M", including null, returns true when 01731 is billed.
     */
    @Rule(name = "HzV LKK Krebsvorsorge Mann (01731) ist nur bei Männern abrechenbar", action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean krebsvorsorgeMannOnlyMen(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01731"), ctx.billingQuartal) && !"M".equals(patient.getGeschlecht());
    }

    /**
     * 01731 without Z12.5 found with the true flag returns true for review.
     */
    @Rule(name = "HzV LKK für die Krebsvorsorge Mann (01731) ist die Vorsorgediagnose Z12.5 gesichert zur Abrechung vorgesehen", action = ActionType.UEBERPRUEFEN, gnr = "01731", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean krebsvorsorgeMannMissingDiagnosis(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01731"), ctx.billingQuartal) && !patient.hasDiagnose("Z12.5", true, ctx.billingQuartal);
    }

    /**
     * Z12.5 with the true flag and no 01731 in the quarter suggests 01731; neither sex nor age is
     * checked here.
     */
    @Rule(name = "HzV LKK Vorsorgediagnose Z12.5 gesichert wurde abgerechnet, die Krebsvorsorge Mann (01731) in der Ansetzung vergessen", action = ActionType.NACHTRAGEN, gnr = "01731", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean krebsvorsorgeMannDiagnosisWithoutPauschale(RuleContext ctx, Patient patient) {
        return !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01731"), ctx.billingQuartal) && patient.hasDiagnose("Z12.5", true, ctx.billingQuartal);
    }

    /**
     * Suggests U2 when 01712 is absent from this and the previous quarter and getAlterInTage lies
     * strictly between 2 and 15, which is 3 to 14 for whole numbers. Looking back one quarter
     * keeps an exam billed just before the quarter change from being suggested again.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U2 (01712) ist möglich", action = ActionType.POTENTIAL, gnr = "01712", hzv = Hzv.BAYERN_LKK, apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u2Possible(RuleContext ctx, Patient patient) {
        return !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01712"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))
                && patient.getAlterInTage() > 2
                && patient.getAlterInTage() < 15;
    }

    /**
     * Same pattern for U3: no 01713 in this or the previous quarter, and getAlterInTage from 15 to
     * 49.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U3 (01713) ist möglich", action = ActionType.POTENTIAL, gnr = "01713", hzv = Hzv.BAYERN_LKK, apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u3Possible(RuleContext ctx, Patient patient) {
        return !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01713"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))
                && patient.getAlterInTage() > 14
                && patient.getAlterInTage() < 50;
    }

    /**
     * U4 window: getAlterInTage from 31 to 135, and no 01714 in this or the previous quarter.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U4 (01714) ist möglich", action = ActionType.POTENTIAL, gnr = "01714", hzv = Hzv.BAYERN_LKK, apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u4Possible(RuleContext ctx, Patient patient) {
        return !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01714"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))
                && patient.getAlterInTage() > 30
                && patient.getAlterInTage() < 136;
    }

    /**
     * U5 window: getAlterInTage from 121 to 240, and no 01715 in the two quarters.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U5 (01715) ist möglich", action = ActionType.POTENTIAL, gnr = "01715", hzv = Hzv.BAYERN_LKK, apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u5Possible(RuleContext ctx, Patient patient) {
        return !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01715"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))
                && patient.getAlterInTage() > 120
                && patient.getAlterInTage() < 241;
    }

    /**
     * U6 window: getAlterInTage from 241 to 420, and no 01716 in the two quarters.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U6 (01716) ist möglich", action = ActionType.POTENTIAL, gnr = "01716", hzv = Hzv.BAYERN_LKK, apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u6Possible(RuleContext ctx, Patient patient) {
        return !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01716"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))
                && patient.getAlterInTage() > 240
                && patient.getAlterInTage() < 421;
    }

    /**
     * U7 window: getAlterInTage from 571 to 810, and no 01717 in the two quarters.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U7 (01717) ist möglich", action = ActionType.POTENTIAL, gnr = "01717", hzv = Hzv.BAYERN_LKK, apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7Possible(RuleContext ctx, Patient patient) {
        return !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01717"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))
                && patient.getAlterInTage() > 570
                && patient.getAlterInTage() < 811;
    }

    /**
     * U7a window: getAlterInTage from 961 to 1140, and no 01723 in the two quarters.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U7a (01723) ist möglich", action = ActionType.POTENTIAL, gnr = "01723", hzv = Hzv.BAYERN_LKK, apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7aPossible(RuleContext ctx, Patient patient) {
        return !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01723"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))
                && patient.getAlterInTage() > 960
                && patient.getAlterInTage() < 1141;
    }

    /**
     * U8 window: getAlterInTage from 1261 to 1500, and no 01718 in the two quarters.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U8 (01718) ist möglich", action = ActionType.POTENTIAL, gnr = "01718", hzv = Hzv.BAYERN_LKK, apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u8Possible(RuleContext ctx, Patient patient) {
        return !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01718"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))
                && patient.getAlterInTage() > 1260
                && patient.getAlterInTage() < 1501;
    }

    /**
     * U9 window: getAlterInTage from 1711 to 1980. This rule looks back two quarters instead of
     * one, hence VVQ in the requirement.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U9 (01719) ist möglich", action = ActionType.POTENTIAL, gnr = "01719", hzv = Hzv.BAYERN_LKK, apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean u9Possible(RuleContext ctx, Patient patient) {
        return !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01719"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2))
                && patient.getAlterInTage() > 1710
                && patient.getAlterInTage() < 1981;
    }

    /**
     * Requires 0000 now, no 1725 over Quartal.getBisVorjahr, and getAlterAnTag on the 0000 date
     * strictly between 6 and 9, so 7 or 8.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U10 (1725) ist möglich", action = ActionType.POTENTIAL, gnr = "1725", hzv = Hzv.BAYERN_LKK, apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean u10Possible(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("1725"), Quartal.getBisVorjahr(ctx.billingQuartal))
                && patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_LKK.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) > 6
                && patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_LKK.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) < 9;
    }

    /**
     * Same pattern for 1726, with an age of 9 or 10 on the 0000 date.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U11 (1726) ist möglich", action = ActionType.POTENTIAL, gnr = "1726", hzv = Hzv.BAYERN_LKK, apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean u11Possible(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("1726"), Quartal.getBisVorjahr(ctx.billingQuartal))
                && patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_LKK.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) > 8
                && patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_LKK.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) < 11;
    }

    /**
     * J1 reads the longer span Quartal.getBisVorvorjahr, matching BIS_VORVORJAHR, and accepts ages
     * 12 to 15 on the 0000 date.
     */
    @Rule(name = "HzV LKK Jugendvorsorgeuntersuchung J1 (01720) ist möglich", action = ActionType.POTENTIAL, gnr = "01720", hzv = Hzv.BAYERN_LKK, apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean j1Possible(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01720"), Quartal.getBisVorvorjahr(ctx.billingQuartal))
                && patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_LKK.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) > 11
                && patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_LKK.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) < 16;
    }

    /**
     * J2 looks back over getBisVorjahr and accepts ages 16 to 18 on the 0000 date.
     */
    @Rule(name = "HzV LKK Jugendvorsorgeuntersuchung J2 (1724) ist möglich", action = ActionType.POTENTIAL, gnr = "1724", hzv = Hzv.BAYERN_LKK, apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean j2Possible(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("1724"), Quartal.getBisVorjahr(ctx.billingQuartal))
                && patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_LKK.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) > 15
                && patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_LKK.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) < 19;
    }

    /**
     * Review: the passed U-exam in the quarter without Z00.1 found with the true flag.
     */
    @Rule(name = "HzV LKK U-Untersuchung {gnr} ohne Vorsorgediagnose Z00.1 gesichert vorhanden", action = ActionType.UEBERPRUEFEN, gnr = "01712|01713|01714|01715|01716|01717|01718|01719|1725|1726|01723", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean uUntersuchungMissingDiagnosis(RuleContext ctx, Patient patient, String actionGnr) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr(actionGnr), ctx.billingQuartal)
                && !patient.hasDiagnose("Z00.1", true, ctx.billingQuartal);
    }

    /**
     * Review: the passed J-exam in the quarter without Z00.3 found with the true flag.
     */
    @Rule(name = "HzV LKK J-Untersuchung {gnr} ohne Vorsorgediagnose Z00.3 gesichert vorhanden", action = ActionType.UEBERPRUEFEN, gnr = "01720|1724", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean jUntersuchungMissingDiagnosis(RuleContext ctx, Patient patient, String actionGnr) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr(actionGnr), ctx.billingQuartal)
                && !patient.hasDiagnose("Z00.3", true, ctx.billingQuartal);
    }

    /**
     * Quarter check: Z00.1 with the true flag and none of the listed U-exams billed suggests
     * adding one.
     */
    @Rule(name = "HzV LKK U-Vorsorgediagnose Z00.1 gesichert vorhanden und eventuell Abrechnungsziffer U-Untersuchung noch nicht angesetzt", gnr = "01712/01713/01714/01715/01716/01717/01718/01719/1725/1726/01723", action = ActionType.NACHTRAGEN, hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean uDiagnosisWithoutUntersuchung(RuleContext ctx, Patient patient) {
        return !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01712|01713|01714|01715|01716|01717|01718|01719|1725|1726|01723"), ctx.billingQuartal)
                && patient.hasDiagnose("Z00.1", true, ctx.billingQuartal);
    }

    /**
     * Z00.3 with the true flag and neither 01720 nor 1724 billed suggests adding a J-exam.
     */
    @Rule(name = "HzV LKK J-Vorsorgediagnose Z00.3 gesichert vorhanden und eventuell Abrechnungsziffer J-Untersuchung noch nicht angesetzt", action = ActionType.NACHTRAGEN, gnr = "01720/1724", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean jDiagnosisWithoutUntersuchung(RuleContext ctx, Patient patient) {
        return !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01720|1724"), ctx.billingQuartal)
                && patient.hasDiagnose("Z00.3", true, ctx.billingQuartal);
    }

    @Rule(name = "HzV LKK Impfziffern ({gnr}) sind nur auf dem HzV-Schein abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "89*")
    @RuleRequirement(Quartale.AQ)
    public static boolean impfungOnlyHzv(RuleContext ctx, Patient patient, String gnrWildcard) {
        // Numbers for which Hzv.BAYERN_LKK.hasVertragsIdentifikator returns true are skipped, so
        // only numbers without it are reported.
        if (Hzv.BAYERN_LKK.hasVertragsIdentifikator(gnrWildcard)) {
            return false;
        }
        // Otherwise the number looked up as given plus a contract 0000 in the quarter returns
        // true.
        return patient.hasLeistung(gnrWildcard, ctx.billingQuartal) && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), ctx.billingQuartal);
    }

    /**
     * Quarter count above 8: the ninth 2002 triggers the rule.
     */
    @Rule(name = "HzV LKK prästationäre hausärztliche Betreuung (2002) ist maximal 8 Mal im Quartal abrechenbar", action = ActionType.ENTFERNEN, gnr = "2002", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean betreuungMaxEightPerQuartal(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BAYERN_LKK.gnr("2002"), ctx.billingQuartal) > 8;
    }

    /**
     * A per-day count of 2002 above 1 returns true.
     */
    @Rule(name = "HzV LKK prästationäre hausärztliche Betreuung (2002) ist maximal 1 Mal am Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "2002", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean betreuungMaxOncePerDay(RuleContext ctx, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BAYERN_LKK.gnr("2002"), ctx.billingQuartal, date) > 1;
    }

    /**
     * 2002 and 2003 on the same date mark 2002 for removal.
     */
    @Rule(name = "HzV LKK prästationäre hausärztliche Betreuung (2002) ist nicht am selben Tag wie die präoperative hausärztliche Betreuung einschl. präoperativer Diagnostik (2003) abrechenbar", action = ActionType.ENTFERNEN, gnr = "2002", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean betreuungWithPraeoperativ(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("2002"), ctx.billingQuartal, date)
                && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("2003"), ctx.billingQuartal, date);
    }

    /**
     * Two 2003 entries on one date return true.
     */
    @Rule(name = "HzV LKK präoperative hausärztliche Betreuung einschl. präoperativer Diagnostik (2003) ist maximal 1 Mal pro Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "2003", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean praeoperativMaxOncePerDay(RuleContext ctx, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BAYERN_LKK.gnr("2003"), ctx.billingQuartal, date) > 1;
    }

    /**
     * 2003 on a date that also holds 01732 or any of the listed U or J exams returns true.
     */
    @Rule(name = "HzV LKK präoperative hausärztliche Betreuung einschl. präoperativer Diagnostik (2003) ist nicht am gleichen Tag wie U1-U11, J1, J2 oder Gesundheitsuntersuchung (01732) abrechenbar", action = ActionType.ENTFERNEN, gnr = "2003", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean praeoperativWithVorsorge(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("2003"), ctx.billingQuartal, date)
                && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01732|01712|01713|01714|01715|01716|01717|01718|01719|1725|1726|01723|01720|1724"), ctx.billingQuartal, date);
    }

    /**
     * Two 2004 entries on one date return true.
     */
    @Rule(name = "HzV LKK poststationäres Überleitungsmanagement (2004) ist maximal 1 Mal pro Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "2004", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean ueberleitungMaxOncePerDay(RuleContext ctx, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BAYERN_LKK.gnr("2004"), ctx.billingQuartal, date) > 1;
    }

    /**
     * 2004 and 2005 on the same date mark 2004.
     */
    @Rule(name = "HzV LKK poststationäres Überleitungsmanagement (2004) und postoperative hausärztliche Betreuung (2005) sind nicht am gleichen Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "2004", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean ueberleitungWithPostoperativ(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("2004"), ctx.billingQuartal, date)
                && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("2005"), ctx.billingQuartal, date);
    }

    /**
     * A contract-form 30790 or 30791 in the quarter returns true for review.
     */
    @Rule(name = "HzV LKK Akupunkturleistungen (30790, 30791) sind nur über den KV-Schein abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "30790|30791", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean akupunkturOnlyKv(RuleContext ctx, Patient patient, String actionGnr) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr(actionGnr), ctx.billingQuartal);
    }

    /**
     * The plain actionGnr in the quarter with none of acupunctureDiagnoses found with the true
     * flag returns true.
     */
    @Rule(name = "HzV LKK Akupunkturleistung ({gnr}) ohne Diagnose der Qualitätssicherungsvereinbarung Akupunktur", action = ActionType.UEBERPRUEFEN, gnr = "30790|30791")
    @RuleRequirement(Quartale.AQ)
    public static boolean akupunkturMissingDiagnosis(RuleContext ctx, Patient patient, String actionGnr) {
        return patient.hasLeistung(actionGnr, ctx.billingQuartal) && !patient.hasDiagnose(acupunctureDiagnoses, true, ctx.billingQuartal);
    }

    /**
     * A contract-form 33060 or 33061 in the quarter returns true for review.
     */
    @Rule(name = "HzV LKK CW-Doppler extrakranielle Gefäße oder extremitätenversorgende Gefäße (33060, 33061) sind nur über den KV-Schein abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "33060|33061", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean dopplerOnlyKv(RuleContext ctx, Patient patient, String actionGnr) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr(actionGnr), ctx.billingQuartal);
    }

    /**
     * A contract-form 37302H or 37317H without Z51.5 found with the true flag returns true.
     */
    @Rule(name = "HzV LKK palliative Leistungen ohne gesicherte Palliativdiagnose Z51.5", action = ActionType.UEBERPRUEFEN, gnr = "37302H|37317H", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativLeistungMissingDiagnosis(RuleContext ctx, Patient patient, String actionGnr) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr(actionGnr), ctx.billingQuartal) && !patient.hasDiagnose("Z51.5", true, ctx.billingQuartal);
    }

    /**
     * Suggests 37302H when it is missing now in contract form, 0000 or 0001 is billed, and the
     * plain 37302H or 37302 appears in either of the two prior quarters.
     */
    @Rule(name = "HzV LKK Palliativpatient in weiterer Betreuung, ev. Koordinierungszuschlag 37302H möglich", action = ActionType.NACHTRAGEN, gnr = "37302H", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean koordinierungszuschlagPossible(RuleContext ctx, Patient patient) {
        return !patient.hasLeistung(Hzv.BAYERN_LKK.gnr("37302H"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000|0001"), ctx.billingQuartal)
                && patient.hasLeistung("37302H|37302", Arrays.asList(ctx.quartalMinus2, ctx.quartalMinus1));
    }

    /**
     * The plain 37317H now and the plain 37317H or 37317 in any of the three prior quarters return
     * true, hence VVVQ. Example: 37317 in quartalMinus3 and 37317H now triggers the rule.
     */
    @Rule(name = "HzV LKK Zuschlag Erreichbarkeit / Besuchsbereitschaft (37317H) ist nur ein Mal im Krankheitsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "37317H", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean erreichbarkeitOncePerCase(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("37317H", ctx.billingQuartal)
                && patient.hasLeistung("37317H|37317", Arrays.asList(ctx.quartalMinus3, ctx.quartalMinus2, ctx.quartalMinus1));
    }

    /**
     * Counts the plain 37302H, not the contract form; two in the quarter return true.
     */
    @Rule(name = "HzV LKK 37302H ist nur ein Mal im Behandlungsfall ansetzbar", action = ActionType.ENTFERNEN, gnr = "37302H", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean koordinierungOncePerCase(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("37302H", ctx.billingQuartal) > 1;
    }

    /**
     * Two 01711 entries in the quarter return true.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U1 (01711) nur einmal bis 2. Lebenstag möglich", action = ActionType.ENTFERNEN, gnr = "01711", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean u1MoreThanOnce(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BAYERN_LKK.gnr("01711"), ctx.billingQuartal) > 1;
    }

    /**
     * Per day: getAlterAnTag(date) above 2 removes 01711, so for whole numbers only values up to 2
     * keep it.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U1 (01711) nur bis 2. Lebenstag möglich", action = ActionType.ENTFERNEN, gnr = "01711", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u1OnlyUntilDayTwo(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01711"), ctx.billingQuartal, date) && patient.getAlterAnTag(date) > 2;
    }

    /**
     * A second 01712 in the quarter returns true.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U2 (01712) nur einmal zwischen 3. und 14. Lebenstag möglich", action = ActionType.ENTFERNEN, gnr = "01712", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean u2MoreThanOnce(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BAYERN_LKK.gnr("01712"), ctx.billingQuartal) > 1;
    }

    /**
     * Removes 01712 when the value is below 3 or above 14, the same 3 to 14 range that u2Possible
     * suggests, although that rule reads getAlterInTage instead.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U2 (01712) erst ab 3. Lebenstag und nur bis 14. Lebenstag möglich", action = ActionType.ENTFERNEN, gnr = "01712", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u2OutsideWindow(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01712"), ctx.billingQuartal, date) && (patient.getAlterAnTag(date) < 3 || patient.getAlterAnTag(date) > 14);
    }

    /**
     * A second 01713 in the quarter returns true.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U3 (01713) nur einmal bis 8. Lebenswoche möglich", action = ActionType.ENTFERNEN, gnr = "01713", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean u3MoreThanOnce(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BAYERN_LKK.gnr("01713"), ctx.billingQuartal) > 1;
    }

    /**
     * Keeps 01713 for getAlterAnTag values from 15 to 49 and removes it outside them.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U3 (01713) nur zwischen 3. und 8. Lebenswoche möglich", action = ActionType.ENTFERNEN, gnr = "01713", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u3OutsideWindow(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01713"), ctx.billingQuartal, date) && (patient.getAlterAnTag(date) < 15 || patient.getAlterAnTag(date) > 49);
    }

    /**
     * A second 01714 in the quarter returns true.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U4 (01714) nur einmal bis 4.5 Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01714", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean u4MoreThanOnce(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BAYERN_LKK.gnr("01714"), ctx.billingQuartal) > 1;
    }

    /**
     * Keeps 01714 for getAlterAnTag values from 30 to 136.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U4 (01714) nur zwischen 2. und 4.5 Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01714", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u4OutsideWindow(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01714"), ctx.billingQuartal, date) && (patient.getAlterAnTag(date) < 30 || patient.getAlterAnTag(date) > 136);
    }

    /**
     * A second 01715 in the quarter returns true.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U5 (01715) nur einmal bis 8. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01715", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean u5MoreThanOnce(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BAYERN_LKK.gnr("01715"), ctx.billingQuartal) > 1;
    }

    /**
     * Keeps 01715 for getAlterAnTag values from 120 to 241.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U5 (01715) nur zwischen 5. und 8. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01715", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u5OutsideWindow(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01715"), ctx.billingQuartal, date) && (patient.getAlterAnTag(date) < 120 || patient.getAlterAnTag(date) > 241);
    }

    /**
     * A second 01716 in the quarter returns true.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U6 (01716) nur einmal bis 14. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01716", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean u6MoreThanOnce(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BAYERN_LKK.gnr("01716"), ctx.billingQuartal) > 1;
    }

    /**
     * Keeps 01716 for getAlterAnTag values from 241 to 420.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U6 (01716) nur zwischen 9. und 14. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01716", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u6OutsideWindow(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01716"), ctx.billingQuartal, date) && (patient.getAlterAnTag(date) < 241 || patient.getAlterAnTag(date) > 420);
    }

    /**
     * A second 01717 in the quarter returns true.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U7 (01717) nur einmal bis 27. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01717", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean u7MoreThanOnce(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BAYERN_LKK.gnr("01717"), ctx.billingQuartal) > 1;
    }

    /**
     * Keeps 01717 for getAlterAnTag values from 571 to 810.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U7 (01717) nur zwischen 20. und 27. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01717", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u7OutsideWindow(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01717"), ctx.billingQuartal, date) && (patient.getAlterAnTag(date) < 571 || patient.getAlterAnTag(date) > 810);
    }

    /**
     * A second 01723 in the quarter returns true.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U7a (01723) nur einmal bis 38. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01723", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean u7aMoreThanOnce(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BAYERN_LKK.gnr("01723"), ctx.billingQuartal) > 1;
    }

    /**
     * Keeps 01723 for getAlterAnTag values from 960 to 1141.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U7a (01723) nur zwischen 34. und 36. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01723", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u7aOutsideWindow(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01723"), ctx.billingQuartal, date) && (patient.getAlterAnTag(date) < 960 || patient.getAlterAnTag(date) > 1141);
    }

    /**
     * A second 01718 in the quarter returns true.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U8 (01718) nur einmal bis 50. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01718", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean u8MoreThanOnce(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BAYERN_LKK.gnr("01718"), ctx.billingQuartal) > 1;
    }

    /**
     * Keeps 01718 for getAlterAnTag values from 1260 to 1501.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U8 (01718) nur zwischen 43. und 50. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01718", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u8OutsideWindow(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01718"), ctx.billingQuartal, date) && (patient.getAlterAnTag(date) < 1260 || patient.getAlterAnTag(date) > 1501);
    }

    /**
     * A second 01719 in the quarter returns true.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U9 (01719) nur einmal bis 66. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01719", hzv = Hzv.BAYERN_LKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean u9MoreThanOnce(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BAYERN_LKK.gnr("01719"), ctx.billingQuartal) > 1;
    }

    /**
     * Keeps 01719 for getAlterAnTag values from 1711 to 1980.
     */
    @Rule(name = "HzV LKK Kindervorsorgeuntersuchung U9 (01719) nur zwischen 58. und 66. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01719", hzv = Hzv.BAYERN_LKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u9OutsideWindow(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("01719"), ctx.billingQuartal, date) && (patient.getAlterAnTag(date) < 1711 || patient.getAlterAnTag(date) > 1980);
    }

    /**
     * The annotation has no hzv attribute, and the body relies on the Hzv.BUNDESWEIT_LKK contract
     * rather than BAYERN_LKK.
     */
    @Rule(name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich", action = ActionType.POTENTIAL, gnr = "01480")
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean organspendeBeratungPossible(RuleContext ctx, Patient patient, Action action) {
        // Patients the context counts as HzV in the billing quarter are excluded first.
        if (ctx.isHzvPatientInBillingQuartal(patient)) {
            return false;
        }
        // Then requires the 0000 of Hzv.BUNDESWEIT_LKK, not the BAYERN_LKK form used everywhere
        // else in this class.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0000"), ctx.billingQuartal)) {
            return false;
        }
        // The APK is attached from that 0000 entry before the last two tests, so the action
        // carries it even when the method returns false.
        action.setAPK(new APK(patient.getLeistung(Hzv.BUNDESWEIT_LKK.gnr("0000"), 1L, ctx.billingQuartal)));
        // Needs no 01480 over Quartal.getBisVorjahr and an age above 13 as of new Date(), the
        // clock at run time rather than any billing date; for whole numbers, 14 qualifies.
        return !patient.hasLeistung("01480", Quartal.getBisVorjahr(ctx.billingQuartal)) && patient.getAlterAnTag(new Date()) > 13;
    }
}
