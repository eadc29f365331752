/*
 * Groups the billing-check rules for one HzV contract in Hessen, registered under the HZV rule
 * category. The two prerequisite methods decide whether the rules apply at all: the KV must be
 * Hessen, and the patient must carry one of the listed IKs, be an HzV patient and hold the HE_AOK
 * contract. Each rule method then inspects the patient's billed services (Leistungen) and
 * diagnoses in the billing quarter, or in the earlier quarters that its requirement names, and
 * returns true, or a code, when its condition is met. Codes wrapped in Hzv.HE_AOK.gnr are matched
 * as contract codes, while bare strings such as "88192" or "01745|01746" are matched as given.
 */
package com.bellano.kvdt.optimizer.rules.hzv.bahnbkk;

import com.bellano.kvdt.data.ChronicCodeSets;
import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.LeistungPredicates;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;

@Rules(value = RuleCategory.HZV)
public class HzvAokRules {

    /**
     * Pipe-separated IK values, passed whole to Patient.hasIk, so a patient matches when it
     * carries any one of them.
     */
    private static final String aokIkList = "105213064|105213097|105213122|105213188|105313043|105313145|105313190|105313247|105413011|105413088|105413113|105413179|105513023|105513034|105513136|105513158|105513216|105613273|105713207|105713230|105813300";

    /**
     * Prerequisite that holds only when the rule context's KV is Hessen.
     */
    @RulePrerequisite
    public static boolean isHessen(final RuleContext ctx) {
        return ctx.isKv("Hessen");
    }

    /**
     * All three conditions must hold, and && stops at the first one that fails, so the IK test
     * runs before the HzV and contract lookups.
     */
    @RulePrerequisite
    public static boolean isEligiblePatient(final RuleContext ctx, final Patient patient) {
        return patient.hasIk(aokIkList) &&
                ctx.isHzvPatient(patient) &&
                patient.hasHzvVertrag(Hzv.HE_AOK);
    }

    /**
     * Counts 0001 entries in the billing quarter: a single entry gives 1 and passes, while a
     * second entry gives 2 > 1 and triggers removal.
     */
    @Rule(name = "HzV AOK Pauschale für die hausärztliche Betreuung von Palliativpatienten (0001) nur einmal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "0001", hzv = Hzv.HE_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativeBilledMoreThanOnce(final RuleContext ctx, final Patient patient) {
        return patient.getLeistungCount(Hzv.HE_AOK.gnr("0001"), ctx.billingQuartal) > 1;
    }

    /**
     * Fires when 0001 is billed in a quarter that also holds 0004 or 0005. The same pair test is
     * used below for 0003, 1490 and 1417.
     */
    @Rule(name = "HzV AOK Pauschale für die hausärztliche Betreuung von Palliativpatienten (0001) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "0001", hzv = Hzv.HE_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativeOnlyByCareDoctor(final RuleContext ctx, final Patient patient) {
        return patient.hasLeistung(Hzv.HE_AOK.gnr("0001"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.HE_AOK.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * Fires when 0001 is billed but no 0000 exists in the same quarter. The same pattern is
     * repeated below for 0003, 1490 and 1417.
     */
    @Rule(name = "HzV AOK Pauschale für die hausärztliche Betreuung von Palliativpatienten (0001) benötigt mindestens einen persönlichen APK im Quartal", action = ActionType.ENTFERNEN, gnr = "0001", hzv = Hzv.HE_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativeRequiresPersonalApk(final RuleContext ctx, final Patient patient) {
        return patient.hasLeistung(Hzv.HE_AOK.gnr("0001"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.HE_AOK.gnr("0000"), ctx.billingQuartal);
    }

    /**
     * Same count test as the 0001 rule: two 0003 entries in the quarter give 2 > 1 and trigger
     * removal.
     */
    @Rule(name = "HzV AOK Chronikerpauschale (0003) einmal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.HE_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean chronicCareOncePerCase(final RuleContext ctx, final Patient patient) {
        return patient.getLeistungCount(Hzv.HE_AOK.gnr("0003"), ctx.billingQuartal) > 1;
    }

    @Rule(name = "HzV AOK Chronikerpauschale (0003) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.HE_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean chronicCareOnlyByCareDoctor(final RuleContext ctx, final Patient patient) {
        return patient.hasLeistung(Hzv.HE_AOK.gnr("0003"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.HE_AOK.gnr("0004|0005"), ctx.billingQuartal);
    }

    @Rule(name = "HzV AOK Chronikerpauschale (0003) benötigt mindestens einen persönlichen APK im Quartal", action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.HE_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean chronicCareRequiresApk(final RuleContext ctx, final Patient patient) {
        return patient.hasLeistung(Hzv.HE_AOK.gnr("0003"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.HE_AOK.gnr("0000"), ctx.billingQuartal);
    }

    /**
     * Suggests adding 0003 when three things hold: a 0000 is billed, none of 0001, 0003 or 0004 is
     * billed yet, and the patient has a diagnosis from the Hessen chronic code set. The boolean
     * passed with that code set is handed to hasDiagnose unchanged.
     */
    @Rule(name = "HzV AOK Chronikerpauschale (0003) abrechenbar", action = ActionType.NACHTRAGEN, gnr = "0003", hzv = Hzv.HE_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean chronicCareBillable(final RuleContext ctx, final Patient patient) {
        return patient.hasLeistung(Hzv.HE_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.HE_AOK.gnr("0001|0003|0004"), ctx.billingQuartal) &&
                patient.hasDiagnose(ChronicCodeSets.joinHessenAokChronicCodes(), true, ctx.billingQuartal);
    }

    /**
     * Removal fires on the second ZPDSP entry in the billing quarter.
     */
    @Rule(name = "HzV AOK Zielauftragspauschale Diabetologische Schwerpunktpraxis (ZPDSP) einmal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "ZPDSP", hzv = Hzv.HE_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean zpdspOncePerCase(final RuleContext ctx, final Patient patient) {
        return patient.getLeistungCount(Hzv.HE_AOK.gnr("ZPDSP"), ctx.billingQuartal) > 1;
    }

    /**
     * Flags 0004 for review when it is billed now and a 0000 appears in either of the two
     * preceding quarters. The requirement lists the extra quarters that this lookup reads.
     */
    @Rule(name = "HzV AOK Vertreterpauschale (0004) innerhalb einer BAG oder eines MVZ nicht abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "0004", hzv = Hzv.HE_AOK)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ })
    public static boolean deputyNotInPractice(final RuleContext ctx, final Patient patient) {
        return patient.hasLeistung(Hzv.HE_AOK.gnr("0004"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.HE_AOK.gnr("0000"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2));
    }

    /**
     * A second 0004 in the billing quarter gives 2 > 1 and triggers removal.
     */
    @Rule(name = "HzV AOK Vertreterpauschale (0004) einmal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "0004", hzv = Hzv.HE_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean deputyOncePerCase(final RuleContext ctx, final Patient patient) {
        return patient.getLeistungCount(Hzv.HE_AOK.gnr("0004"), ctx.billingQuartal) > 1;
    }

    /**
     * Same test as the 0004 review rule above, applied to 0005: a current 0005 plus a 0000 in
     * quartalMinus1 or quartalMinus2 flags it.
     */
    @Rule(name = "HzV AOK Zielauftragspauschale (0005) innerhalb einer BAG oder eines MVZ nicht abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "0005", hzv = Hzv.HE_AOK)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ })
    public static boolean targetOrderNotInPractice(final RuleContext ctx, final Patient patient) {
        return patient.hasLeistung(Hzv.HE_AOK.gnr("0005"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.HE_AOK.gnr("0000"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2));
    }

    /**
     * Daily rule: it is checked per date and fires only when 0005 and 0004 are both billed on that
     * same date. The annotation targets 0004 for removal.
     */
    @Rule(name = "HzV AOK Zielauftragspauschale (0005) nicht neben 0004 abrechenbar", action = ActionType.ENTFERNEN, gnr = "0004", hzv = Hzv.HE_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean targetOrderNotAlongsideDeputy(final RuleContext ctx, final Patient patient, final Date date) {
        return patient.hasLeistung(Hzv.HE_AOK.gnr("0005"), ctx.billingQuartal, date) &&
                patient.hasLeistung(Hzv.HE_AOK.gnr("0004"), ctx.billingQuartal, date);
    }

    /**
     * Removal fires on the second OVS entry in the billing quarter.
     */
    @Rule(name = "HzV AOK (Online-) Videosprechstunde (OVS) einmal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "OVS", hzv = Hzv.HE_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean videoConsultOncePerCase(final RuleContext ctx, final Patient patient) {
        return patient.getLeistungCount(Hzv.HE_AOK.gnr("OVS"), ctx.billingQuartal) > 1;
    }

    /**
     * Daily rule: it fires only when 01100 and 01101 fall on the same date, and 01100 is the code
     * removed.
     */
    @Rule(name = "HzV AOK Unvorhergesehene Inanspruchnahme zu Unzeit 1 19-22 Uhr (01100) nicht neben 01101 abrechenbar", action = ActionType.ENTFERNEN, gnr = "01100", hzv = Hzv.HE_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenNotAlongside01101(final RuleContext ctx, final Patient patient, final Date date) {
        return patient.hasLeistung(Hzv.HE_AOK.gnr("01100"), ctx.billingQuartal, date) &&
                patient.hasLeistung(Hzv.HE_AOK.gnr("01101"), ctx.billingQuartal, date);
    }

    /**
     * Daily rule: it fires only when 01413 and 01410 are billed on the same date.
     */
    @Rule(name = "HzV AOK Mitbesuch (01413) nicht neben 01410 abrechenbar", action = ActionType.ENTFERNEN, gnr = "01413", hzv = Hzv.HE_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean visitNotAlongside01410(final RuleContext ctx, final Patient patient, final Date date) {
        return patient.hasLeistung(Hzv.HE_AOK.gnr("01413"), ctx.billingQuartal, date) &&
                patient.hasLeistung(Hzv.HE_AOK.gnr("01410"), ctx.billingQuartal, date);
    }

    /**
     * Same care-doctor test as 0001 and 0003: 1490 alongside any 0004 or 0005 in the quarter
     * fires.
     */
    @Rule(name = "HzV AOK Zuschlag für Besuche bei Palliativpatienten (1490) ist nur durch Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "1490", hzv = Hzv.HE_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativeSurchargeOnlyByCareDoctor(final RuleContext ctx, final Patient patient) {
        return patient.hasLeistung(Hzv.HE_AOK.gnr("1490"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.HE_AOK.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * Fires when 1490 is billed in a quarter that has no 0000.
     */
    @Rule(name = "HzV AOK Zuschlag für Besuche bei Palliativpatienten (1490) benötigt mindestens einen persönlichen APK im Quartal", action = ActionType.ENTFERNEN, gnr = "1490", hzv = Hzv.HE_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativeSurchargeRequiresApk(final RuleContext ctx, final Patient patient) {
        return patient.hasLeistung(Hzv.HE_AOK.gnr("1490"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.HE_AOK.gnr("0000"), ctx.billingQuartal);
    }

    /**
     * Fires when 1417 is billed in a quarter that also holds 0004 or 0005.
     */
    @Rule(name = "HzV AOK Besuch durch VERAH (1417) ist nur durch Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "1417", hzv = Hzv.HE_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean verahVisitOnlyByCareDoctor(final RuleContext ctx, final Patient patient) {
        return patient.hasLeistung(Hzv.HE_AOK.gnr("1417"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.HE_AOK.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * Fires when 1417 is billed in a quarter that has no 0000.
     */
    @Rule(name = "HzV AOK Besuch durch VERAH (1417) benötigt mindestens einen persönlichen APK im Quartal", action = ActionType.ENTFERNEN, gnr = "1417", hzv = Hzv.HE_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean verahVisitRequiresApk(final RuleContext ctx, final Patient patient) {
        return patient.hasLeistung(Hzv.HE_AOK.gnr("1417"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.HE_AOK.gnr("0000"), ctx.billingQuartal);
    }

    /**
     * Daily rule: it fires when 0005 and any one of the listed child checkup codes are billed on
     * the same date.
     */
    @Rule(name = "HzV AOK Kindervorsorge nicht neben 0005 abrechenbar", action = ActionType.ENTFERNEN, gnr = "0005", hzv = Hzv.HE_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean childCheckupNotAlongside0005(final RuleContext ctx, final Patient patient, final Date date) {
        return patient.hasLeistung(Hzv.HE_AOK.gnr("0005"), ctx.billingQuartal, date) &&
                patient.hasLeistung(
                        Hzv.HE_AOK.gnr("01711|01712|01713|01714|01715|01716|01717|01718|01719|91102|91120"),
                        ctx.billingQuartal,
                        date);
    }

    /**
     * Daily rule: it fires when 0005 and either 01720 or 91121 are billed on the same date.
     */
    @Rule(name = "HzV AOK Jugendvorsorge nicht neben 0005 abrechenbar", action = ActionType.ENTFERNEN, gnr = "0005", hzv = Hzv.HE_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean youthCheckupNotAlongside0005(final RuleContext ctx, final Patient patient, final Date date) {
        return patient.hasLeistung(Hzv.HE_AOK.gnr("0005"), ctx.billingQuartal, date) &&
                patient.hasLeistung(Hzv.HE_AOK.gnr("01720|91121"), ctx.billingQuartal, date);
    }

    /**
     * On one date, 02300 together with 02301 or 02302 fires, unless any diagnosis in the quarter
     * starts with D22 or T01. Such a diagnosis suppresses the rule for every date in the quarter,
     * not only the matching one.
     */
    @Rule(name = "HzV AOK Kleinchirurgischer Eingriff I (02300) nicht neben 02301,02302 abrechenbar", action = ActionType.ENTFERNEN, gnr = "02300", hzv = Hzv.HE_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryINotAlongsideII(final RuleContext ctx, final Patient patient, final Date date) {
        return patient.hasLeistung(Hzv.HE_AOK.gnr("02300"), ctx.billingQuartal, date) &&
                patient.hasLeistung(Hzv.HE_AOK.gnr("02301|02302"), ctx.billingQuartal, date) &&
                !patient.hasDiagnoseBeginntMit("D22|T01", ctx.billingQuartal);
    }

    /**
     * Same structure as the rule above, but only 02301 and 02302 on one date, with the same
     * D22/T01 exemption.
     */
    @Rule(name = "HzV AOK Kleinchirurgischer Eingriff II (02301) nicht neben 02302 abrechenbar", action = ActionType.ENTFERNEN, gnr = "02301", hzv = Hzv.HE_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryIINotAlongsideIII(final RuleContext ctx, final Patient patient, final Date date) {
        return patient.hasLeistung(Hzv.HE_AOK.gnr("02301"), ctx.billingQuartal, date) &&
                patient.hasLeistung(Hzv.HE_AOK.gnr("02302"), ctx.billingQuartal, date) &&
                !patient.hasDiagnoseBeginntMit("D22|T01", ctx.billingQuartal);
    }

    /**
     * getLeistungCountFromDate counts the three surgery codes together for the given date. For
     * example, three 02300 and three 02301 give 6 > 5, so the rule fires, while exactly five does
     * not.
     */
    @Rule(name = "HzV AOK Kleinchirurgischer Eingriff höchstens 5 Mal am Behandlungstag abrechenbar", action = ActionType.ENTFERNEN, gnr = "02300/02301/02302", hzv = Hzv.HE_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryMaxFivePerDay(final RuleContext ctx, final Patient patient, final Date date) {
        return patient.getLeistungCountFromDate(Hzv.HE_AOK.gnr("02300|02301|02302"), ctx.billingQuartal, date) > 5;
    }

    // Sono Abdomen 33042
    @Rule(name = "HzV AOK Sono Abdomen (33042) höchstens 2 Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "33042", hzv = Hzv.HE_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean sonoAbdomenMaxTwice(final RuleContext ctx, final Patient patient) {
        // Allows two entries of 33042 per quarter: a third gives 3 > 2.
        return patient.getLeistungCount(Hzv.HE_AOK.gnr("33042"), ctx.billingQuartal) > 2;
    }

    /**
     * Age is taken on the service date itself. A patient who is 34 on that date gives 34 < 35 and
     * the rule fires, while at 35 it does not.
     */
    @Rule(name = "HzV AOK Patient ist noch zu jung für Hautkrebsvorsorge (01745)", action = ActionType.ENTFERNEN, gnr = "01745", hzv = Hzv.HE_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean skinCancerScreeningTooYoung(final RuleContext ctx, final Patient patient, final Date date) {
        return patient.hasLeistung(Hzv.HE_AOK.gnr("01745"), ctx.billingQuartal, date)
                && patient.getAlterAnTag(date) < 35;
    }

    /**
     * Fires when 01745 is billed this quarter and the range from getBisVorjahr holds more than one
     * 01745. With one entry now and one last year, the count is 2 > 1, assuming that range
     * includes the billing quarter.
     */
    @Rule(name = "HzV AOK Hautkrebsscreening (01745) einmal in 2 Kalenderjahren abrechenbar", action = ActionType.ENTFERNEN, gnr = "01745", hzv = Hzv.HE_AOK)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean skinCancerOncePerTwoYears(final RuleContext ctx, final Patient patient) {
        return patient.hasLeistung(Hzv.HE_AOK.gnr("01745"), ctx.billingQuartal) && patient.getLeistungCount(Hzv.HE_AOK.gnr("01745"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
    }

    /**
     * Suggests 01745 as a possible service. The early returns run before setAPK, so a rejected
     * patient leaves the action untouched.
     */
    @Rule(name = "HzV AOK Hautkrebsscreening (01745) alle 2 Kalenderjahre möglich", action = ActionType.POTENTIAL, gnr = "01745", hzv = Hzv.HE_AOK)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean skinCancerScreeningPotential(final RuleContext ctx, final Patient patient, final Action action) {
        // A 0000 or 0001 must exist in the billing quarter, so the APK lookup below has a contract
        // visit to find.
        if (!patient.hasLeistung(Hzv.HE_AOK.gnr("0000|0001"), ctx.billingQuartal)) {
            return false;
        }
        // Any contract 01745 in the range up to the previous year already rules out the
        // suggestion.
        if (patient.hasLeistung(Hzv.HE_AOK.gnr("01745"), Quartal.getBisVorjahr(ctx.billingQuartal))) {
            return false;
        }
        // Bare codes 01745 and 01746 are checked too, so a screening billed outside the contract
        // also blocks the suggestion.
        if (patient.hasLeistung("01745|01746", Quartal.getBisVorjahr(ctx.billingQuartal))) {
            return false;
        }

        // Picks an APK among the 0001/0000 services of the quarter and stores it on the action.
        // The age check below reads its date, so this assignment must come first.
        action.setAPK(patient.getAPK(false, ctx.billingQuartal, 1L,
                LeistungPredicates.gnrIn(Hzv.HE_AOK.gnr("0001|0000"))));

        // The opposite boundary of the too-young rule: 35 or older on the APK date gives > 34 and
        // qualifies.
        return patient.getAlterAnTag(action.getAPK().getDatum()) > 34;
    }

    /**
     * Same two-year count logic as 01745: a current 01732 plus more than one 01732 in the
     * getBisVorjahr range fires.
     */
    @Rule(name = "HzV AOK Gesundheitsuntersuchung (01732) einmal in 2 Kalenderjahren abrechenbar", action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.HE_AOK)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean healthCheckOncePerTwoYears(final RuleContext ctx, final Patient patient) {
        return patient.hasLeistung(Hzv.HE_AOK.gnr("01732"), ctx.billingQuartal) && patient.getLeistungCount(Hzv.HE_AOK.gnr("01732"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
    }

    @Rule(name = "HzV AOK Gesundheitsuntersuchung (01732) alle 2 Kalenderjahre möglich", action = ActionType.POTENTIAL, gnr = "01732", hzv = Hzv.HE_AOK)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean healthCheckPotential(final RuleContext ctx, final Patient patient, final Action action) {
        // Follows the same sequence as skinCancerScreeningPotential: first require a 0000 or 0001
        // this quarter.
        if (!patient.hasLeistung(Hzv.HE_AOK.gnr("0000|0001"), ctx.billingQuartal)) {
            return false;
        }
        // Rejects when a contract 01732 is already billed in the range up to the previous year.
        if (patient.hasLeistung(Hzv.HE_AOK.gnr("01732"), Quartal.getBisVorjahr(ctx.billingQuartal))) {
            return false;
        }
        // Also rejects when a bare 01732 is billed in that range, not only the contract form.
        if (patient.hasLeistung("01732", Quartal.getBisVorjahr(ctx.billingQuartal))) {
            return false;
        }

        // Stores the APK on the action before its date is read for the age check.
        action.setAPK(patient.getAPK(false, ctx.billingQuartal, 1L,
                LeistungPredicates.gnrIn(Hzv.HE_AOK.gnr("0001|0000"))));
        // The patient must be at least 35 on the APK date.
        return patient.getAlterAnTag(action.getAPK().getDatum()) > 34;
    }

    /**
     * Counts 01731 over five quarters, the billing quarter and the four before it. It fires only
     * when 01731 is billed now and that total exceeds one, so one earlier entry in the window plus
     * the current one is enough.
     */
    @Rule(name = "HzV AOK Krebsfrüherkennungsuntersuchung Männer (01731) einmal im Krankheitsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.HE_AOK)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ })
    public static boolean maleCancerScreeningOncePerIllness(final RuleContext ctx, final Patient patient) {
        return patient.hasLeistung(Hzv.HE_AOK.gnr("01731"), ctx.billingQuartal)
                && patient.getLeistungCount(
                        Hzv.HE_AOK.gnr("01731"),
                        Arrays.asList(ctx.billingQuartal,
                                ctx.quartalMinus1,
                                ctx.quartalMinus2,
                                ctx.quartalMinus3,
                                ctx.quartalMinus4))
                        > 1;
    }

    /**
     * Daily rule: it fires when the patient is under 45 on the date 01731 was billed, so at 44 it
     * fires and at 45 it does not.
     */
    @Rule(name = "HzV AOK Patient ist noch zu jung für Krebsfrüherkennungsuntersuchung Männer (01731)", action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.HE_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean maleCancerScreeningTooYoung(final RuleContext ctx, final Patient patient, final Date date) {
        return patient.hasLeistung(Hzv.HE_AOK.gnr("01731"), ctx.billingQuartal, date)
                && patient.getAlterAnTag(date) < 45;
    }

    /**
     * Fires whenever 88192 appears in its contract-mapped form in the billing quarter. This
     * annotation has no hzv attribute, unlike the contract rules above.
     */
    @Rule(name = "HzV AOK Kennzeichnungsziffer (88192) ist nur im KV-Schein abzurechnen, nicht im HzV-Schein", action = ActionType.ENTFERNEN, gnr = "88192")
    @RuleRequirement(Quartale.AQ)
    public static boolean kvCodeOnlyInKvSchein(final RuleContext ctx, final Patient patient) {
        return patient.hasLeistung(Hzv.HE_AOK.gnr("88192"), ctx.billingQuartal);
    }

    /**
     * Compares the LANR of the bare 88192 service with the LANR of the contract flat rate. It is
     * flagged for review only when both are found and they differ.
     */
    @Rule(name = "HzV AOK die lebenslangen Arztnummern im HzV-Schein und im KV-Schein sollten der gleiche Betreuungsarzt sein", action = ActionType.UEBERPRUEFEN, gnr = "88192")
    @RuleRequirement(Quartale.AQ)
    public static boolean careDoctorLanrMustMatch(final RuleContext ctx, final Patient patient) {
        // Without a bare 88192 in the quarter there is nothing to compare, so the rule falls
        // through to false.
        if (patient.hasLeistung("88192", ctx.billingQuartal)) {

            // The LANR comes from the APK selected for 88192. The getAPK arguments match the ones
            // used for the contract codes below.
            final String lanr = patient.getAPK(false, ctx.billingQuartal, 1L,
                    LeistungPredicates.gnrIn("88192")).getLanr();

            // Stays null when neither 0000 nor a 0001-prefixed code is found, and a null value
            // makes the rule return false.
            String otherLanr = null;
            // 0000 takes precedence, and the 0001 prefix match is used only when no 0000 exists.
            if (patient.hasLeistung(Hzv.HE_AOK.gnr("0000"), ctx.billingQuartal)) {

                otherLanr = patient.getAPK(false, ctx.billingQuartal, 1L,
                        LeistungPredicates.gnrIn(Hzv.HE_AOK.gnr("0000"))).getLanr();
            } else if (patient.hasHzvLeistungBeginntMit("0001", Hzv.HE_AOK, ctx.billingQuartal)) {
                otherLanr = patient.getAPK(false, ctx.billingQuartal, 1L,
                        LeistungPredicates.gnrStartsWith(Hzv.HE_AOK.gnr("0001"))).getLanr();
            }

            // A null otherLanr gives false. Otherwise any string difference, for example "123"
            // against "456", flags the case.
            return otherLanr == null ? false : !otherLanr.equals(lanr);
        }

        return false;
    }

    /**
     * The gnr parameter is the code tested against the contract flat rates, and the annotation
     * lists 03001 to 03005. Fires when it appears in the same quarter as 0000 or 0001.
     */
    @Rule(name = "HzV AOK Doppelabrechnung von Betreuungspauschalen (0000, 0001) im HzV-Schein und der Versichertenpauschale (0300*) im KV-Schein ist ausgeschlossen", action = ActionType.ENTFERNEN, gnr = "03001|03002|03003|03004|03005")
    @RuleRequirement(Quartale.AQ)
    public static boolean doubleBillingExcluded(final RuleContext ctx, final Patient patient, final String gnr) {

        // Ausnahme: 03008/04008 zusammen mit 88196
        if (patient.hasLeistungBeginntMit("03008|04008", ctx.billingQuartal) && patient.hasLeistungBeginntMit("88196", ctx.billingQuartal)) {
            // Exception: when any code starting with 03008 or 04008 and any code starting with
            // 88196 are both present, the rule never fires, whatever the gnr.
            return false;
        }

        // Both the contract flat rate and the given gnr must be billed in the billing quarter.
        return patient.hasLeistung(Hzv.HE_AOK.gnr("0001|0000"), ctx.billingQuartal) &&
                patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    /**
     * Returns the contract flat-rate code to suggest for a patient marked with bare 88192 who has
     * no 0000 or 0001 this quarter, or null when no suggestion applies.
     */
    @Rule(name = "HzV AOK für Patienten welche mit der Pseudoziffer 88192 gekennzeichnet wurden HzV-Schein anlegen und Pauschale ansetzen ", action = ActionType.UEBERPRUEFEN, hzv = Hzv.HE_AOK)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ })
    public static String assignHzvScheinCode(final RuleContext ctx, final Patient patient) {

        // A patient who already has 0000 or 0001 this quarter gets null, since there is nothing to
        // add.
        if (!patient.hasLeistung(Hzv.HE_AOK.gnr("0001|0000"), ctx.billingQuartal)) {
            if (patient.hasLeistung("88192", ctx.billingQuartal)) {
                // History decides the code. A 0000 in either of the two preceding quarters gives
                // "0000". Otherwise, a 0001 in either of them gives "0001".
                if (patient.hasLeistung(Hzv.HE_AOK.gnr("0000"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))) {
                    return "0000";
                } else if (patient.hasLeistung(Hzv.HE_AOK.gnr("0001"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))) {
                    return "0001";
                }

                // With neither code in the prior two quarters, the default suggestion is "0000".
                return "0000";
            }
        }

        // Also reached when 88192 is absent, so an unmarked patient never gets a suggestion.
        return null;
    }

    /**
     * Possible-service rule for 01480, with no hzv attribute on the annotation. Its early returns
     * come before setAPK, as in the other potential rules.
     */
    @Rule(name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich", action = ActionType.POTENTIAL, gnr = "01480")
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean organDonationAdvicePotential(final RuleContext ctx, final Patient patient, final Action action) {
        // Rejects any patient that the context treats as an HzV patient in the billing quarter.
        if (ctx.isHzvPatientInBillingQuartal(patient)) {
            return false;
        }
        // A contract 0000 must exist in the billing quarter, since its service supplies the APK
        // below.
        if (!patient.hasLeistung(Hzv.HE_AOK.gnr("0000"), ctx.billingQuartal)) {
            return false;
        }

        // Wraps the 0000 service returned by getLeistung, called with argument 1L, in a new APK
        // and attaches it to the action.
        action.setAPK(
                new APK(patient.getLeistung(Hzv.HE_AOK.gnr("0000"), 1L, ctx.billingQuartal)));

        // Requires no bare 01480 in the range up to the previous year. Age is measured at the
        // current system time, not at the APK date, so 14 or older qualifies.
        return !patient.hasLeistung("01480", Quartal.getBisVorjahr(ctx.billingQuartal))
                && patient.getAlterAnTag(new Date()) > 13;

    }

}
