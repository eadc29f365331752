/*
 * Encodes billing checks for one HzV contract, Hzv.BUNDESWEIT_LKK, as static predicate methods
 * marked by annotations for the optimizer. Two @RulePrerequisite methods test the KV region and
 * the patient: an IK match against lkkIkNumbers, HzV status and enrolment in the contract. Each
 * @Rule method reads the patient's recorded services, diagnoses, age or sex for the billing
 * quarter (daily rules also for one day, taggenau) and returns true when its condition holds. The
 * annotation supplies the code, the ActionType and the display name. The @RuleRequirement quarter
 * lists match the quarters each body reads, so keep them in step when a body changes.
 */
package com.bellano.kvdt.optimizer.rules.hzv.bahnbkk;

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

/**
 * Places the rules in RuleCategory.HZV. The class has only static members and keeps no instance
 * state, so the rules share nothing but the RuleContext and Patient passed in.
 */
@Rules(RuleCategory.HZV)
public class HzvLkkRules {

    /**
     * Pipe-joined IK values, passed whole to Patient.hasIk in isEligiblePatient. The first literal
     * ends with a pipe so the concatenation still has a separator between the two halves. Keep
     * that separator, and add no leading or trailing pipe, when editing the list.
     */
    private static final String lkkIkNumbers = "100609049|102108731|103708751|103708773|104208769|105208795|105508787|105508890|" +
            "106408802|106908874|108008880|108508863|108608820|108609148|108808844|108809059|109008837|109108850|109308818";

    /**
     * Region prerequisite: holds only when rc.isKv("Hessen") is true. No patient data is read.
     */
    @RulePrerequisite
    public static boolean appliesInHessen(RuleContext rc) {
        return rc.isKv("Hessen");
    }

    /**
     * Patient prerequisite made of three checks joined by short-circuit &&. They run in the order
     * IK list, HzV status from the context, then enrolment in BUNDESWEIT_LKK. A patient whose IK
     * is not in lkkIkNumbers never reaches the other two calls.
     */
    @RulePrerequisite
    public static boolean isEligiblePatient(RuleContext rc, Patient patient) {
        return patient.hasIk(lkkIkNumbers) &&
                rc.isHzvPatient(patient) &&
                patient.hasHzvVertrag(Hzv.BUNDESWEIT_LKK);
    }

    /**
     * Quarter-wide count rule: one 0004 gives a count of 1 and false; a second 0004 anywhere in
     * the billing quarter gives 2 > 1 and makes the rule true. The action is ENTFERNEN.
     */
    @Rule(
            name = "HzV LKK Vertreterpauschale (0004) nur einmal im Behandlungsfall abrechenbar",
            gnr="0004",
            action=ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean vertreterpauschaleOncePerCase(RuleContext rc, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_LKK.gnr("0004"), rc.billingQuartal) > 1;
    }

    /**
     * Daily rule: true only when 0004 and 0005 both fall on the same day, taggenau, within the
     * billing quarter. Entries on different days of the same quarter do not trigger it. Its action
     * is UEBERPRUEFEN, where the quarter-count rules around it use ENTFERNEN.
     */
    @Rule(
            name="HzV LKK Vertreterpauschale (0004) am Behandlungstag nicht mit Zielauftragspauschale (0005) abrechenbar",
            gnr="0005",
            daily = true,
            action=ActionType.UEBERPRUEFEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean vertreterVsZielauftragSameDay(RuleContext rc, Patient patient, Date taggenau) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0004"), rc.billingQuartal, taggenau)
                && patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0005"), rc.billingQuartal, taggenau);
    }

    /**
     * Same count-above-one test as the 0004 rule, here for 0005 in the billing quarter. Two
     * entries make it true.
     */
    @Rule(
            name="HzV LKK Zielauftragspauschale (0005) nur einmal im Behandlungsfall abrechenbar ",
            gnr="0005",
            action=ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean zielauftragOncePerCase(RuleContext rc, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_LKK.gnr("0005"), rc.billingQuartal) > 1;
    }

    /**
     * Counts 0001 over the whole billing quarter; a count of 2 or more makes the rule true, while
     * a single entry passes.
     */
    @Rule(
            name = "HzV LKK Betreuung von Palliativpatienten (0001) einmal im Behandlungsfall abrechenbar",
            gnr = "0001",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean palliativVisitOncePerCase(RuleContext rc, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_LKK.gnr("0001"), rc.billingQuartal) > 1;
    }

    @Rule(
            name="HzV LKK Betreuung von Palliativpatienten (0001) nicht neben Behandlungspauschale (0000) abrechenbar",
            gnr="0000",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_LKK,
            daily = true
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean palliativNotWithBehandlungspauschale(RuleContext rc, Patient patient, Date taggenau) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0000"), rc.billingQuartal, taggenau)
                && patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0001"), rc.billingQuartal, taggenau);
    }

    /**
     * Uses the diagnosis test that recurs in palliativVisitWithCompanions,
     * unplannedEiligerMaxThree and deriveBetreuungsPauschale: hasDiagnose("Z51.5", true, billing
     * quarter).
     */
    @Rule(
            name="HzV LKK Betreuung von Palliativpatienten (0001) ohne entsprechend gesicherte Diagnose",
            gnr="0001",
            action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean palliativWithoutDiagnosis(RuleContext rc, Patient patient) {
        // True when 0001 is billed in the quarter and that diagnosis test fails. If no 0001 is
        // present, the diagnosis is never queried.
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0001"), rc.billingQuartal)
                && !patient.hasDiagnose("Z51.5", true, rc.billingQuartal);
    }

    /**
     * Carer-only pattern repeated below for 0003, 1490, 01732, 01731, 0010, 03240 and 01413: the
     * rule holds when the checked code and the pipe-joined 0004|0005 both occur in the billing
     * quarter, on any days.
     */
    @Rule(
            name="HzV LKK Betreuung von Palliativpatienten (0001) ist nur durch Betreuungsarzt abrechenbar",
            gnr="0001",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean palliativOnlyByCarer(RuleContext rc, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0001"), rc.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0004|0005"), rc.billingQuartal);
    }

    /**
     * Quarter count of 0003 above one; two 0003 entries in the billing quarter make it true.
     */
    @Rule(
            name = "HzV LKK Besondere Betreuungspauschale für die Behandlung eines Patienten mit chronischer" +
                    " Erkrankung bei kontinuierlichem Betreuungsaufwand P3 (0003) einmal im Behandlungsfall abrechenbar",
            gnr = "0003",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean betreuungP3OncePerCase(RuleContext rc, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_LKK.gnr("0003"), rc.billingQuartal) > 1;
    }

    /**
     * Only quarter-count rule that looks beyond the billing quarter. Its requirement lists AQ, VQ,
     * VVQ and VVVQ because the body reads rc.billingQuartal and rc.quartalMinus1 to
     * rc.quartalMinus3.
     */
    @Rule(
            name="HzV LKK Betreuungspauschale Chroniker (0003) höchstens 4 Mal im Versichertenteilnahmejahr abrechenbar",
            gnr="0003",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean betreuungChronikerMaxFourPerYear(RuleContext rc, Patient patient) {
        // Evaluates only when 0003 is in the current quarter, then counts 0003 across all four
        // quarters. Example: 1, 2, 1, 1 gives 5 > 4 and true; 1, 1, 1, 1 gives 4 and false. If the
        // current quarter has no 0003, older entries never trigger it.
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0003"), rc.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_LKK.gnr("0003"),
                    Arrays.asList(rc.billingQuartal, rc.quartalMinus1, rc.quartalMinus2, rc.quartalMinus3)) > 4;
    }

    /**
     * Carer-only check for 0003, following the pattern described above palliativOnlyByCarer.
     */
    @Rule(
            name="HzV LKK Betreuungspauschale Chroniker (0003) ist nur durch Betreuarzt abrechenbar",
            gnr="0003",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean betreuungChronikerOnlyByCarer(RuleContext rc, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0003"), rc.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0004|0005"), rc.billingQuartal);
    }

    /**
     * The APK condition in the name is tested through 0000: the rule is true when the billing
     * quarter has 0003 but no 0000.
     */
    @Rule(
    name="HzV LKK Betreuungspauschale Chroniker (0003) benötigt mindestens einen persönlichen APK im Quartal",
    gnr="0003",
    action = ActionType.ENTFERNEN,
    hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean betreuungChronikerNeedsApk(RuleContext rc, Patient patient) {
    return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0003"), rc.billingQuartal)
            && !patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0000"), rc.billingQuartal);
    }

    /**
     * Cap of ten per quarter: ten 1490 entries give count 10 and false; an eleventh gives 11 > 10
     * and true.
     */
    @Rule(
            name="HzV LKK Besuche von Palliativpatienten (1490) höchstens 10 Mal im Behandlungsfall abrechenbar",
            gnr="1490",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean palliativVisitsMaxTen(RuleContext rc, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_LKK.gnr("1490"), rc.billingQuartal) > 10;
    }

    /**
     * Carer-only check for 1490: true when any 0004 or 0005 exists alongside 1490 in the quarter.
     */
    @Rule(
            name="HzV LKK Besuche von Palliativpatienten (1490) ist nur durch Betreuarzt abrechenbar",
            gnr="1490",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean palliativVisitOnlyByCarer(RuleContext rc, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("1490"), rc.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0004|0005"), rc.billingQuartal);
    }

    /**
     * Daily counterpart of the NACHTRAGEN rule below. It fires when 1490 sits on day taggenau and
     * none of 01410, 01414 or 1411P is on that day. Its action is UEBERPRUEFEN.
     */
    @Rule(
            name="HzV LKK Besuche von Palliativpatienten (1490) nur neben 01410,01414,1411P möglich",
            gnr="1490",
            action = ActionType.UEBERPRUEFEN,
            daily = true,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean palliativVisitOnlyWithCompanions(RuleContext rc, Patient patient, Date taggenau) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("1490"), rc.billingQuartal, taggenau)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("01410|01414|1411P"), rc.billingQuartal, taggenau);
    }

    /**
     * Reverse direction of the rule above. A day with a companion code but no 1490 fires only if
     * the quarter has the Z51.5 diagnosis, so without that diagnosis nothing is proposed. Its
     * action is NACHTRAGEN.
     */
    @Rule(
            name="HzV LKK Besuche von Palliativpatienten (1490) neben 01410,01414,1411P möglich",
            gnr="1490",
            action = ActionType.NACHTRAGEN,
            daily = true,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean palliativVisitWithCompanions(RuleContext rc, Patient patient, Date taggenau) {
        // The three conditions are joined by &&, and the diagnosis lookup runs last. A day already
        // carrying 1490 returns false before the diagnosis is read.
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("01410|01414|1411P"), rc.billingQuartal, taggenau)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("1490"), rc.billingQuartal, taggenau)
                && patient.hasDiagnose("Z51.5", true, rc.billingQuartal) ;
    }

    @Rule(
            name="HzV LKK Unvorhergesehene Inanspruchnahme I (01100) am Behandlungstag nicht neben Zielauftrag (0005) abrechenbar ",
            gnr="0005",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean unplannedVisitNotWithZielauftrag(RuleContext rc, Patient patient, Date taggenau) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0005"), rc.billingQuartal, taggenau)
                && patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("01100"), rc.billingQuartal, taggenau);
    }

    /**
     * Counts 01100 through getLeistungCountFromDate with the billing quarter and day taggenau. A
     * result above one makes it true, for example two 01100 entries give 2. Its action is
     * UEBERPRUEFEN, not ENTFERNEN.
     */
    @Rule(
            name="HzV LKK Unvorhergesehene Inanspruchnahme I (01100) in Ausnahmefällen mehrfach am Behandlungstag abrechenbar",
            gnr="01100",
            action = ActionType.UEBERPRUEFEN,
            daily = true,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean unplannedVisitRepeatedSameDay(RuleContext rc, Patient patient, Date taggenau) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_LKK.gnr("01100"), rc.billingQuartal, taggenau) > 1;
    }

    /**
     * Same shape as the 01100 rule above, for 01101 against 0005 on the same day.
     */
    @Rule(
            name="HzV LKK Unvorhergesehene Inanspruchnahme II (01101) am Behandlungstag nicht neben Zielauftrag (0005) abrechenbar",
            gnr="0005",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean unplannedVisit2NotWithZielauftrag(RuleContext rc, Patient patient, Date taggenau) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0005"), rc.billingQuartal, taggenau)
                && patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("01101"), rc.billingQuartal, taggenau);
    }

    /**
     * Counterpart of unplannedVisitRepeatedSameDay for 01101: a day-based count of 2 or more is
     * reported for checking.
     */
    @Rule(
            name="HzV LKK Unvorhergesehene Inanspruchnahme II (01101) in Ausnahmefällen mehrfach am Behandlungstag abrechenbar",
            gnr="01101",
            action = ActionType.UEBERPRUEFEN,
            daily = true,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean unplannedVisit2RepeatedSameDay(RuleContext rc, Patient patient, Date taggenau) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_LKK.gnr("01101"), rc.billingQuartal, taggenau) > 1;
    }

    @Rule(
            name="HzV LKK Gesundheitsuntersuchung (01732) nur einmal in 2 Kalenderjahren abrechenbar",
            gnr="01732",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean healthCheckOncePerTwoYears(RuleContext rc, Patient patient) {
        // Fires only when 01732 is in the billing quarter and more than one 01732 is found across
        // the getBisVorjahr span. A single entry in that span leaves it false.
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("01732"), rc.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_LKK.gnr("01732"), Quartal.getBisVorjahr(rc.billingQuartal)) > 1;
    }

    /**
     * Potential rule: it returns true when 01732 could be added for day taggenau. Two early exits
     * run first, and only then are 0000 and age checked.
     */
    @Rule(
            name="HzV LKK Gesundheitsuntersuchung (01732) ab 36. Lebensjahr möglich",
            gnr="01732",
            action = ActionType.POTENTIAL,
            daily = true,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean healthCheckFromAge36(RuleContext rc, Patient patient,Date taggenau) {
        // The first exit checks the contract code built by Hzv.BUNDESWEIT_IKK.gnr over the
        // getBisVorjahr span; any hit ends the rule with false.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01732"), Quartal.getBisVorjahr(rc.billingQuartal))) {
            return false;
        }
        // The second exit uses the plain code 01732 without a contract wrapper over the same span.
        if(patient.hasLeistung("01732", Quartal.getBisVorjahr(rc.billingQuartal))) {
            return false;
        }
        // Requires 0000 in the billing quarter and an age above 34 on taggenau. A patient aged 35
        // qualifies and one aged 34 does not, which is the exact complement of
        // healthCheckTooYoung's < 35.
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0000"), rc.billingQuartal)
                && patient.getAlterAnTag(taggenau) > 34;
    }

    /**
     * Daily age check for 01732: true when the entry is on taggenau and getAlterAnTag for that day
     * is below 35. For example, age 34 gives true and age 35 gives false.
     */
    @Rule(
            name="HzV LKK Patient ist zu jung für Gesundheitsuntersuchung (01732)",
            gnr="01732",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean healthCheckTooYoung(RuleContext rc, Patient patient,Date taggenau) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("01732"), rc.billingQuartal, taggenau)
                && patient.getAlterAnTag(taggenau) < 35;
    }

    /**
     * Carer-only check for 01732 over the billing quarter.
     */
    @Rule(
            name="HzV LKK Gesundheitsuntersuchung (01732) ist nur durch den Betreuarzt abrechenbar",
            gnr="01732",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean healthCheckOnlyByCarer(RuleContext rc, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("01732"), rc.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0004|0005"), rc.billingQuartal);
    }

    /**
     * Same-day conflict of 01732 with 0005, registered on 0005. Other days of the quarter are not
     * compared.
     */
    @Rule(
            name="HzV LKK Gesundheitsuntersuchung (01732) nicht neben 0005 abrechenbar",
            gnr="0005",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean healthCheckNotWithZielauftrag(RuleContext rc, Patient patient, Date taggenau) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("01732"), rc.billingQuartal, taggenau)
                && patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0005"), rc.billingQuartal, taggenau);
    }

    /**
     * Calendar-year cap: the requirement BIS_JAHRESANFANG matches the getBisJahresanfang span
     * counted below.
     */
    @Rule(
            name="HzV LKK Krebsfrüherkennungsuntersuchung Männer (01731) nur einmal im Kalenderjahr abrechenbar",
            gnr="01731",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.BIS_JAHRESANFANG})
    public static boolean cancerScreeningMenOncePerYear(RuleContext rc, Patient patient) {
        // Evaluates only when 01731 is in the billing quarter. Two entries between the year's
        // start and the billing quarter give a count of 2 > 1 and true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("01731"), rc.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_LKK.gnr("01731"), Quartal.getBisJahresanfang(rc.billingQuartal)) > 1;
    }

    /**
     * Daily age check for 01731: age below 45 on taggenau makes it true. A patient aged 44 is
     * flagged and one aged 45 is not.
     */
    @Rule(
            name="HzV LKK Krebsfrüherkennungsuntersuchung Männer (01731) nicht unter 45 Jahren abrechenbar",
            gnr="01731",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean cancerScreeningMenUnder45(RuleContext rc, Patient patient, Date taggenau) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("01731"), rc.billingQuartal, taggenau)
                && patient.getAlterAnTag(taggenau) < 45;
    }

    /**
     * Potential rule shaped like healthCheckFromAge36, using the calendar-year span instead of
     * BIS_VORJAHR.
     */
    @Rule(
            name="HzV LKK Krebsfrüherkennungsuntersuchung Männer (01731) einmal im Kalenderjahr abrechenbar",
            gnr="01731",
            action = ActionType.POTENTIAL,
            daily = true,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.BIS_JAHRESANFANG})
    public static boolean cancerScreeningMenOncePerYearPotential(RuleContext rc, Patient patient, Date taggenau) {
        // First exit: any 01731 built with Hzv.BUNDESWEIT_IKK.gnr since the year's start returns
        // false.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01731"), Quartal.getBisJahresanfang(rc.billingQuartal))) {
            return false;
        }
        // Second exit: the plain code 01731 over the same getBisJahresanfang span.
        if(patient.hasLeistung("01731", Quartal.getBisJahresanfang(rc.billingQuartal))) {
            return false;
        }
        // Remaining conditions, in order: 0000 in the billing quarter, age above 44 on taggenau
        // (45 and up), and getGeschlecht() equal to "M". The sex comparison is case-sensitive
        // String.equals.
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0000"), rc.billingQuartal)
                && patient.getAlterAnTag(taggenau) > 44
                && patient.getGeschlecht().equals("M");
    }

    /**
     * Carer-only check for 01731, using the 0004|0005 pattern over the whole billing quarter.
     */
    @Rule(
            name="HzV LKK Krebsfrüherkennungsuntersuchung Männer (01731) ist nur durch den Betreuarzt abrechenbar",
            gnr="01731",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean cancerScreeningMenOnlyByCarer(RuleContext rc, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("01731"), rc.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0004|0005"), rc.billingQuartal);
    }

    /**
     * Sex check for 01731: any getGeschlecht() value other than exactly "M" makes the rule true,
     * including lowercase "m".
     */
    @Rule(
            name="HzV LKK Krebsfrüherkennungsuntersuchung Männer (01731) ist nur bei Männern abrechenbar",
            gnr="01731",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean cancerScreeningMenOnlyForMen(RuleContext rc, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("01731"), rc.billingQuartal)
                && !patient.getGeschlecht().equals("M");
    }

    @Rule(
            name = "HzV LKK Krebsfrüherkennungsuntersuchung Männer (01731) nicht neben {gnr} abrechenbar",
            gnr = "0004|0005",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean cancerScreeningMenNotWithGnr(RuleContext rc, Patient patient, String gnr, Date taggenau) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("01731"), rc.billingQuartal, taggenau)
                && patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr(gnr), rc.billingQuartal, taggenau);
    }

    /**
     * Cap of two per quarter: three 0010 entries give 3 > 2 and true.
     */
    @Rule(
            name = "HzV LKK Verlängerte Sprechzeit (0010) höchstens 2 Mal im Behandlungsfall abrechenbar",
            gnr = "0010",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean sprechzeitMaxTwice(RuleContext rc, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_LKK.gnr("0010"), rc.billingQuartal) > 2;
    }

    /**
     * Daily conflict: 0010 and either 35100 or 35110 on day taggenau.
     */
    @Rule(
            name="HzV LKK Verlängerte Sprechzeit (0010) am Behandlungstag nicht neben 35100 oder 35110 abrechenbar",
            gnr="0010",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean sprechzeitNotWith35100(RuleContext rc, Patient patient, Date taggenau) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0010"), rc.billingQuartal, taggenau)
                && patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("35100|35110"), rc.billingQuartal, taggenau);
    }

    /**
     * Carer-only check for 0010 across the billing quarter.
     */
    @Rule(
            name="HzV LKK Verlängerte Sprechzeit (0010) ist nur durch Betreuarzt abrechenbar",
            gnr="0010",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean sprechzeitOnlyByCarer(RuleContext rc, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0010"), rc.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0004|0005"), rc.billingQuartal);
    }

    /**
     * Quarter count of 02310 above one; the second entry triggers.
     */
    @Rule(
            name="HzV LKK Versorgung chronischer Wunden (02310) einmal im Behandlungsfall abrechenbar",
            gnr="02310",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean chronicWoundsOncePerCase(RuleContext rc, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_LKK.gnr("02310"), rc.billingQuartal) > 1;
    }

    /**
     * Quarter count of 03240 above one; the same pattern as the 02310 rule.
     */
    @Rule(
            name="HzV LKK Hausärztlichgeriatrisches Basisassessment (03240) einmal im Behandlungsfall abrechenbar",
            gnr="03240",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean geriatricBasisOncePerCase(RuleContext rc, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_LKK.gnr("03240"), rc.billingQuartal) > 1;
    }

    /**
     * Daily age check for 03240: true when the patient is under 60 on the entry's day. Age 59
     * fires and age 60 does not.
     */
    @Rule(
            name="HzV LKK Patient ist zu jung für Hausärztlichgeriatrisches Basisassessment (03240) ",
            gnr="03240",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean geriatricBasisTooYoung(RuleContext rc, Patient patient, Date taggenau) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("03240"), rc.billingQuartal, taggenau)
                && patient.getAlterAnTag(taggenau) < 60;
    }

    /**
     * Carer-only check for 03240.
     */
    @Rule(
            name="HzV LKK Hausärztlichgeriatrisches Basisassessment(03240) ist nur durch Betreuarzt abrechenbar",
            gnr="03240",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean geriatricBasisOnlyByCarer(RuleContext rc, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("03240"), rc.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0004|0005"), rc.billingQuartal);
    }

    /**
     * Same-day conflict between 01411 and 0005, registered on 0005 like the other Zielauftrag
     * conflicts.
     */
    @Rule(
            name="HzV LKK Ungeplanter eiliger Besuch (01411) am Behandlungstag nicht neben 0005 abrechenbar",
            gnr="0005",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean unplannedEiligerNotWithZielauftrag(RuleContext rc, Patient patient, Date taggenau) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("01411"), rc.billingQuartal, taggenau)
                && patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0005"), rc.billingQuartal, taggenau);
    }

    /**
     * Cap of three 01411 per quarter, lifted when the quarter holds the Z51.5 diagnosis. Four
     * entries fire the rule only if that diagnosis is absent.
     */
    @Rule(
            name="HzV LKK Ungeplanter eiliger Besuch (01411) höchstens 3 Mal im Behandlungsfall abrechenbar",
            gnr="01411",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean unplannedEiligerMaxThree(RuleContext rc, Patient patient) {
        // The conditions are joined by && in this order, so the diagnosis is read only after the
        // count already exceeds three.
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("01411"), rc.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_LKK.gnr("01411"), rc.billingQuartal) > 3
                && !patient.hasDiagnose("Z51.5", true, rc.billingQuartal)
                ;
    }

    /**
     * Daily duplicate check for 01413 using the day-based count. A second 01413 on the same day
     * gives 2 > 1.
     */
    @Rule(
            name="HzV LKK Mitbesuch (01413) einmal am Behandlungstag abrechenbar",
            gnr="01413",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean mitbesuchOncePerDay(RuleContext rc, Patient patient, Date taggenau) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("01413"), rc.billingQuartal, taggenau)
                && patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_LKK.gnr("01413"), rc.billingQuartal, taggenau) > 1;
    }

    /**
     * Daily exclusion: 01413 together with any of the six listed codes on day taggenau.
     */
    @Rule(
            name="HzV LKK Mitbesuch (01413) nicht neben 4401,4402,4403,01410,01414,1417 abrechenbar",
            gnr="01413",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean mitbesuchNotWithOthers(RuleContext rc, Patient patient, Date taggenau) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("01413"), rc.billingQuartal, taggenau)
                && patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("4401|4402|4403|01410|01414|1417"), rc.billingQuartal, taggenau);
    }

    /**
     * Carer-only check for 01413.
     */
    @Rule(
            name="HzV LKK Mitbesuch (01413) ist nur durch Betreuarzt abrechenbar",
            gnr="01413",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean mitbesuchOnlyByCarer(RuleContext rc, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("01413"), rc.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0004|0005"), rc.billingQuartal);
    }

    /**
     * Cap of four per quarter: five 01414 give 5 > 4 and true.
     */
    @Rule(
            name="HzV LKK Heimbesuch (01414) höchstens 4 Mal im Behandlungsfall abrechenbar",
            gnr="01414",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean heimbesuchMaxFour(RuleContext rc, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("01414"), rc.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_LKK.gnr("01414"), rc.billingQuartal) > 4;
    }

    /**
     * Daily duplicate check for 01414, the same shape as mitbesuchOncePerDay.
     */
    @Rule(
            name="HzV LKK Heimbesuch (01414) einmal am Behandlungstag abrechenbar",
            gnr="01414",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean heimbesuchOncePerDay(RuleContext rc, Patient patient, Date taggenau) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("01414"), rc.billingQuartal, taggenau)
                && patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_LKK.gnr("01414"), rc.billingQuartal, taggenau) > 1;
    }

    /**
     * Same-day conflict of 01414 with 01410.
     */
    @Rule(
            name="HzV LKK Heimbesuch (01414) am Behandlungstag nicht neben 01410 abrechenbar",
            gnr="01414",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean heimbesuchNotWith01410(RuleContext rc, Patient patient, Date taggenau) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("01414"), rc.billingQuartal, taggenau)
                && patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("01410"), rc.billingQuartal, taggenau);
    }

    /**
     * Same-day conflict of 01414 with any zone code 4401, 4402 or 4403.
     */
    @Rule(
            name="HzV LKK Heimbesuch (01414) nicht neben 4401,4402,4403 abrechenbar ",
            gnr="01414",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean heimbesuchNotWithWegepauschale(RuleContext rc, Patient patient, Date taggenau) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("01414"), rc.billingQuartal, taggenau)
                && patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("4401|4402|4403"), rc.billingQuartal, taggenau);
    }

    /**
     * Cap of three 1417 per quarter: a fourth entry makes it true.
     */
    @Rule(
            name="HzV LKK Besuch durch VERAH (1417) höchstens 3 Mal im Behandlungsfall abrechenbar ",
            gnr="1417",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean verahVisitMaxThree(RuleContext rc, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("1417"), rc.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_LKK.gnr("1417"), rc.billingQuartal) > 3;
    }

    /**
     * Cap of two 33042 per quarter: a third entry makes it true.
     */
    @Rule(
            name="HzV LKK Abdominelle Sonographie (33042) höchstens 2 Mal im Behandlungsfall abrechenbar",
            gnr="33042",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean sonographyMaxTwice(RuleContext rc, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("33042"), rc.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_LKK.gnr("33042"), rc.billingQuartal) > 2;
    }

    /**
     * Zone A companion rule: a day with 4401 but none of 01410, 1411 or 1490 makes it true. The
     * zone B and C rules below repeat this with their own codes.
     */
    @Rule(
            name="HzV LKK Wegepauschale Zone A (4401) nur neben 01410,1411,1490 abrechenbar ",
            gnr="4401",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean wegepauschaleZoneAOnlyWith(RuleContext rc, Patient patient, Date taggenau) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("4401"), rc.billingQuartal, taggenau)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("01410|1411|1490"), rc.billingQuartal, taggenau);
    }

    /**
     * Zone exclusions form a chain: A is tested against 4402 and 4403, B against 4403, and C
     * against no zone. Each pair of zones is therefore checked once, by the lower zone's rule, and
     * all three also exclude 1417.
     */
    @Rule(
            name="HzV LKK Wegepauschale Zone A (4401) nicht neben 1417,4402,4403 abrechenbar",
            gnr="4401",
            action = ActionType.UEBERPRUEFEN,
            daily = true,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean wegepauschaleZoneANotWith(RuleContext rc, Patient patient, Date taggenau) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("4401"), rc.billingQuartal, taggenau)
                && patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("1417|4402|4403"), rc.billingQuartal, taggenau);
    }

    /**
     * Zone B companion rule, the same companion list as zone A.
     */
    @Rule(
            name="HzV LKK Wegepauschale Zone B (4402) nur neben 01410,1411,1490 abrechenbar",
            gnr="4402",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean wegepauschaleZoneBOnlyWith(RuleContext rc, Patient patient, Date taggenau) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("4402"), rc.billingQuartal, taggenau)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("01410|1411|1490"), rc.billingQuartal, taggenau);
    }

    /**
     * Zone B exclusion; the pairing with 4401 is left to the zone A rule.
     */
    @Rule(
            name="HzV LKK Wegepauschale Zone B (4402) nicht neben 1417,4403 abrechenbar",
            gnr="4402",
            action = ActionType.UEBERPRUEFEN,
            daily = true,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean wegepauschaleZoneBNotWith(RuleContext rc, Patient patient, Date taggenau) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("4402"), rc.billingQuartal, taggenau)
                && patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("1417|4403"), rc.billingQuartal, taggenau);
    }

    /**
     * Zone C companion rule, the same companion list as zones A and B.
     */
    @Rule(
            name="HzV LKK Wegepauschale Zone C (4403) nur neben 01410,1411,1490 abrechenbar",
            gnr="4403",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean wegepauschaleZoneCOnlyWith(RuleContext rc, Patient patient, Date taggenau) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("4403"), rc.billingQuartal, taggenau)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("01410|1411|1490"), rc.billingQuartal, taggenau);
    }

    /**
     * Zone C exclusion only against 1417, since both zone pairings are covered above.
     */
    @Rule(
            name="HzV LKK Wegepauschale Zone C (4403) nicht neben 1417 abrechenbar ",
            gnr="4403",
            action = ActionType.UEBERPRUEFEN,
            daily = true,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean wegepauschaleZoneCNotWithVerah(RuleContext rc, Patient patient, Date taggenau) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("4403"), rc.billingQuartal, taggenau)
                && patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("1417"), rc.billingQuartal, taggenau);
    }

    /**
     * Any 88192 recorded under the contract code in the billing quarter makes this true. There is
     * no count or day condition.
     */
    @Rule(
            name="HzV LKK die Kennzeichnungsziffer (88192) ist nur im KV-Schein abzurechnen, nicht im HzV-Schein",
            gnr="88192",
            action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean kennzeichnungsziffer88192OnlyKv(RuleContext rc, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("88192"), rc.billingQuartal);
    }

    @Rule(
            name="HzV LKK die lebenslangen Arztnummern im HzV-Schein und im KV-Schein sollten der gleiche Betreuungsarzt sein",
            gnr="88192",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean lanrMatchesBetreuungsarzt(RuleContext rc, Patient patient) {
        // Without a plain 88192 in the billing quarter, the method skips to the final false.
        if(patient.hasLeistung("88192", rc.billingQuartal)) {
            // Takes the LANR from the APK that getAPK returns for 88192, called with false, the
            // billing quarter, 1L and a gnrIn("88192") predicate.
            String lanr = patient.getAPK(false, rc.billingQuartal, 1L, LeistungPredicates.gnrIn("88192")).getLanr();
            // Stays null when neither 0000 nor 0001 is billed, which makes the comparison below
            // return false.
            String otherLanr = null;
            // 0000 is tried first; 0001 is consulted only when there is no 0000.
            if(patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0000"), rc.billingQuartal)) {
                // Same getAPK arguments as above, with the predicate built from the contract's
                // 0000 code.
                otherLanr = patient.getAPK(false, rc.billingQuartal, 1L, LeistungPredicates.gnrIn(Hzv.BUNDESWEIT_LKK.gnr("0000"))).getLanr();
            } else if(patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0001"), rc.billingQuartal)) {
                // Fallback to the 0001 entry's APK when no 0000 exists.
                otherLanr = patient.getAPK(false, rc.billingQuartal, 1L, LeistungPredicates.gnrIn(Hzv.BUNDESWEIT_LKK.gnr("0001"))).getLanr();
            }
            // True only when a comparison LANR was found and differs from the 88192 LANR. For
            // example, 0000 by a different LANR gives true, and a matching LANR gives false.
            return otherLanr != null && !otherLanr.equals(lanr);
        }
        // Reached when there is no 88192; the rule does not fire.
        return false;
    }

    @Rule(
            name="HzV LKK eine Doppelabrechnung von Betreuungspauschalen (0000, 0001) im HzV-Schein und der Versichertenpauschale (0300*) im KV-Schein ist ausgeschlossen ",
            gnr="03001|03002|03003|03004|03005",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean doubleBillingBetreuung(RuleContext rc, Patient patient, String gnr) {
        // Exemption checked first: when both hasLeistungBeginntMit calls succeed (03008|04008 and
        // 88196 in the billing quarter), the rule returns false regardless of the pair below.
        if(patient.hasLeistungBeginntMit("03008|04008",rc.billingQuartal) && patient.hasLeistungBeginntMit("88196", rc.billingQuartal)){
            return false;
        }
        // Otherwise true when the contract's 0000 or 0001 and the plain code gnr both occur in the
        // billing quarter, on any days.
        return patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0000|0001"), rc.billingQuartal)
                && patient.hasLeistung(gnr, rc.billingQuartal);
    }

    /**
     * Returns a String instead of a boolean: null when nothing applies, or the code "0000" or
     * "0001". The requirement lists AQ, VQ and VVQ because the history below reads
     * rc.quartalMinus1 and rc.quartalMinus2.
     */
    @Rule(
            name="HzV LKK für Patienten welche mit der Pseudoziffer 88192 gekennzeichnet wurden HzV-Schein anlegen und Pauschale ansetzen",
            action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BUNDESWEIT_LKK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String deriveBetreuungsPauschale(RuleContext rc, Patient patient) {
        // A quarter that already has 0000 or 0001 needs no derivation and returns null.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0000|0001"), rc.billingQuartal)) {
            return null;
        }
        // Derivation applies only to patients carrying the plain 88192 in the billing quarter.
        if(!patient.hasLeistung("88192", rc.billingQuartal)) {
            return null;
        }
        // History wins over diagnosis, and 0000 is checked before 0001. If both quarters show 0000
        // in one and 0001 in the other, the result is "0000".
        if(patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0000"), Arrays.asList(rc.quartalMinus1, rc.quartalMinus2))) {
            return "0000";
        }
        // "0001" comes from history only when neither previous quarter had 0000.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0001"), Arrays.asList(rc.quartalMinus1, rc.quartalMinus2))) {
            return "0001";
        }
        // Without history, the Z51.5 diagnosis in the billing quarter selects "0001".
        if(patient.hasDiagnose("Z51.5", true, rc.billingQuartal)) {
            return "0001";
        }
        // Default for an 88192 patient without history or diagnosis.
        return "0000";
    }

    /**
     * Potential rule with no hzv attribute. It reads the plain 01480 over the BIS_VORJAHR span and
     * takes an Action, which it modifies.
     */
    @Rule(
            name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich",
            gnr = "01480",
            action=ActionType.POTENTIAL
    )
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean beratungOrganSpende(RuleContext rc, Patient patient, Action action) {
        // Patients for whom rc.isHzvPatientInBillingQuartal is true are excluded first.
        if(rc.isHzvPatientInBillingQuartal(patient)) {
            return false;
        }
        // Requires the contract's 0000 in the billing quarter; without it, the rule returns false
        // and the action is left unchanged.
        if(!patient.hasLeistung(Hzv.BUNDESWEIT_LKK.gnr("0000"), rc.billingQuartal)) {
            return false;
        }
        // Sets the action's APK from the 0000 entry returned by getLeistung with 1L before the
        // final test. The action therefore carries that APK even when the rule then returns false.
        action.setAPK(new APK(
                patient.getLeistung(Hzv.BUNDESWEIT_LKK.gnr("0000"),1L,rc.billingQuartal)));
        // True when no 01480 is found in the getBisVorjahr span and the patient is older than 13
        // (14 and up). The age is taken at new Date(), the moment the check runs, not at a
        // treatment day.
        return !patient.hasLeistung("01480", Quartal.getBisVorjahr(rc.billingQuartal)) &&
                patient.getAlterAnTag(new Date()) > 13;
    }

}
