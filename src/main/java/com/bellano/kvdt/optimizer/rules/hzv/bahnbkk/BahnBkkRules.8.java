package com.bellano.kvdt.optimizer.rules.hzv.bahnbkk;

import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.LeistungPredicates;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;

@Rules(RuleCategory.HZV)
public class BahnBkkRules {

    private static final String BAHNBKK_IK_NUMBERS = "109928636|109936829|109937944|109938320|109938503|" +
            "109938331|109936852|109936874|109531272|109920514|109920525|109920569|109920536|109920547|109920558|" +
            "109936830|109937955|109936841|109936863|109938319|109938342|109929114|109929249|109938353";

    private static final String DIABETES_HYPERTENSION_CODES = "E10|E11|E12|E13|E14|I10|I11|I12|I13|I15";

    private static final String DEPRESSION_DIAGNOSES = "F32.0|F32.1|F32.2|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4";

    @Rule(name = "HzV BAHN-BKK J-Untersuchung erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.3",
            action = ActionType.UEBERPRUEFEN, gnr = "Z00.3", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean requiresJUntersuchungDiagnose(RuleContext context, Patient patient) {
        // Fires only when the HzV J-Untersuchung 01720 is billed but Z00.3 is not a secured ("G")
        // diagnosis in the billing quarter.
        if (!patient.hasDiagnose("Z00.3", "G", context.billingQuartal)) {
            if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01720"), context.billingQuartal)) {
                return true;
            }
        }
        return false;
    }

    @Rule(name = "HzV BAHN-BKK die Kennzeichnungsziffer (88192) ist nur im KV-Schein abzurechnen, nicht im HzV-Schein",
            action = ActionType.ENTFERNEN, gnr = "88192", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean kennzeichnungOnlyInKvSchein(RuleContext context, Patient patient) {
        // Any HzV-mapped 88192 in the billing quarter is flagged for removal, regardless of other
        // services.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("88192"), context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK die lebenslangen Arztnummern im HzV-Schein und im KV-Schein sollten der gleiche Betreuungsarzt sein",
            action = ActionType.UEBERPRUEFEN, gnr = "88192")
    @RuleRequirement(Quartale.AQ)
    public static boolean betreuungsarztMismatch(RuleContext context, Patient patient) {
        // Plain 88192 is the KV-Schein code. The HzV-mapped 88192 is handled separately by
        // kennzeichnungOnlyInKvSchein.
        if (patient.hasLeistung("88192", context.billingQuartal)) {
            String hauptscheinLanr = patient.getAPK(false, context.billingQuartal, 1L,
                    LeistungPredicates.gnrIn("88192")).getLanr();
            String hzvLanr = null;
            if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal)) {
                hzvLanr = patient.getAPK(false, context.billingQuartal, 1L,
                        LeistungPredicates.gnrIn(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"))).getLanr();
            } else if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0001"), context.billingQuartal)) {
                hzvLanr = patient.getAPK(false, context.billingQuartal, 1L,
                        LeistungPredicates.gnrIn(Hzv.BUNDESWEIT_BAHNBKK.gnr("0001"))).getLanr();
            }
            // hzvLanr stays null when neither 0000 nor 0001 is billed, and the rule then never
            // fires. When both exist, the LANR comes from the 0000 APK. equals is called on
            // hzvLanr, so a null hauptscheinLanr counts as a mismatch rather than throwing.
            return hzvLanr != null && !hzvLanr.equals(hauptscheinLanr);
        }
        return false;
    }

    @Rule(name = "HzV BAHN-BKK eine Doppelabrechnung von Betreuungspauschale (0000) im HzV-Schein und der " +
            "Versichertenpauschale (0300*) im KV-Schein ist ausgeschlossen",
            action = ActionType.ENTFERNEN, gnr = "0300*", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean betreuungspauschaleDoubleBilling(RuleContext context, Patient patient) {
        // Both codes must fall in the same billing quarter. A 0000 from an earlier quarter does
        // not conflict.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0300*"), context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK für Patienten welche mit der Pseudoziffer 88192 gekennzeichnet wurden " +
            "HzV-Schein anlegen und Pauschale ansetzen", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String determineHzvPauschale(RuleContext context, Patient patient) {
        // Suggests a BAHN-BKK pauschale only if none of 0000, 0001, 0002 or 0004 is billed yet
        // this quarter and the plain 88192 marks the patient. Returns null when there is nothing
        // to suggest. The lookback covers quartalMinus1 and quartalMinus2, which is why VQ and VVQ
        // are required as well as AQ.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000|0001|0002|0004"), context.billingQuartal)) {
            if (patient.hasLeistung("88192", context.billingQuartal)) {
                // Order matters: a 0000 in either of the two previous quarters wins even if 0001
                // is also there. Only without history does a Z51.5 diagnosis pick 0001. Every
                // other case defaults to 0000.
                if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), Arrays.asList(
                        context.quartalMinus1, context.quartalMinus2))) {
                    return "0000";
                } else if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0001"), Arrays.asList(
                        context.quartalMinus1, context.quartalMinus2))) {
                    return "0001";
                } else if (patient.hasDiagnose("Z51.5", true, context.billingQuartal)) {
                    return "0001";
                } else {
                    return "0000";
                }
            }
        }
        return null;
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff höchstens 5 mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02300|02301|02302|02300B|02301B|02302B|02300C|02301C|02302C|02300D|02301D|02302D|02300E|02301E|02302E",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean exceedsDailyLimit(RuleContext context, Patient patient, Date date, String gnr) {
        // Removal needs more than 5 of the given code on the date and none of the listed D22/T01
        // codes as a secured ("G") diagnosis in the billing quarter.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr(gnr), context.billingQuartal, date) > 5
                && !patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9",
                "G", context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff am Behandlungstag mehrfach nebeneinander ohne entsprechende Diagnose nicht abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02300|02301|02302|02300B|02301B|02302B|02300C|02301C|02302C|02300D|02301D|02302D|02300E|02301E|02302E",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean exceedsSameDayLimit(RuleContext context, Patient patient, Date date, String gnr) {
        // Stricter than exceedsDailyLimit: any second use of the same code on the date triggers
        // removal unless a secured D22* or T01* diagnosis exists. Example: three 02300 without
        // such a diagnosis matches here, not in exceedsDailyLimit, which needs more than 5.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr(gnr), context.billingQuartal, date) > 1
                && !patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgische Eingriffe höchstens 5 mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02300/02301/02302/02300B/02301B/02302B/02300C/02301C/02302C/02300D/02301D/02302D/02300E/02301E/02302E",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean repeatedSurgeryWithDiagnosis(RuleContext context, Patient patient, Date date) {
        // Counts all fifteen codes together, so procedures from different groups add up. This is
        // the inverse of exceedsSameDayLimit: it fires only when a D22/T01 diagnosis is present.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK
                .gnr("02300|02301|02302|02300B|02301B|02302B|02300C|02301C|02302C|02300D|02301D|02302D|02300E|02301E|02302E"),
                context.billingQuartal, date) > 1
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff I (02300) zweiter Eingriff in 02300B umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02300",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean shiftSecondSurgeryGroupI(RuleContext context, Patient patient, Date date) {
        // The count includes the renamed variants, so "== n" marks the nth procedure of the day.
        // Example: 02300 and 02300B already billed, plus one more 02300, gives 3, and
        // shiftThirdSurgeryGroupI fires to suggest 02300C. Equality means each shift rule matches
        // only its exact position.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("02300"), context.billingQuartal, date) == 2
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff I zweiter Eingriff (02300B) nur neben 02300 abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "02300B",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean secondSurgeryGroupIOnlyWithFirst(RuleContext context, Patient patient, Date date) {
        // Flags a B variant billed on the date without its base code, but only when a D22/T01
        // diagnosis exists. Without one, the removal rules above already apply.
        return patient.hasLeistung("02300B", context.billingQuartal, date)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("02300"), context.billingQuartal, date)
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff I dritter Eingriff in 02300C umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02300",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean shiftThirdSurgeryGroupI(RuleContext context, Patient patient, Date date) {
        // 02300 plus 02300B must total exactly 3, so an unrenamed second 02300 still counts toward
        // the third position.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("02300|02300B"), context.billingQuartal, date) == 3
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff I vierter Eingriff in 02300D umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02300",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean shiftFourthSurgeryGroupI(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("02300|02300B|02300C"), context.billingQuartal, date) == 4
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff I fünfter Eingriff in 02300E umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02300",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean shiftFifthSurgeryGroupI(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("02300|02300B|02300C|02300D"), context.billingQuartal, date) == 5
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff II (02301) zweiter Eingriff in 02301B umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02301",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean shiftSecondSurgeryGroupII(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("02301"), context.billingQuartal, date) == 2
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff II zweiter Eingriff (02301B) nur neben 02301 abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "02301B",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean secondSurgeryGroupIIOnlyWithFirst(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung("02301B", context.billingQuartal, date)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("02301"), context.billingQuartal, date)
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff II dritter Eingriff in 02301C umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02301",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean shiftThirdSurgeryGroupII(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("02301|02301B"), context.billingQuartal, date) == 3
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff II vierter Eingriff in 02301D umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02301",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean shiftFourthSurgeryGroupII(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("02301|02301B|02301C"), context.billingQuartal, date) == 4
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff II fünfter Eingriff in 02301E umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02301",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean shiftFifthSurgeryGroupII(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("02301|02301B|02301C|02301D"), context.billingQuartal, date) == 5
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff III (02302) zweiter Eingriff in 02302B umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02302",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean shiftSecondSurgeryGroupIII(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("02302"), context.billingQuartal, date) == 2
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff III zweiter Eingriff (02302B) nur neben 02302 abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "02302B",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean secondSurgeryGroupIIIOnlyWithFirst(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung("02302B", context.billingQuartal, date)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("02302"), context.billingQuartal, date)
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff III dritter Eingriff in 02302C umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02302",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean shiftThirdSurgeryGroupIII(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("02302|02302B"), context.billingQuartal, date) == 3
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff III vierter Eingriff in 02302D umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02302",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean shiftFourthSurgeryGroupIII(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("02302|02302B|02302C"), context.billingQuartal, date) == 4
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff III fünfter Eingriff in 02302E umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02302",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean shiftFifthSurgeryGroupIII(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("02302|02302B|02302C|02302D"), context.billingQuartal, date) == 5
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    @Rule(name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich",
          action = ActionType.POTENTIAL, gnr = "01480")
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean organSpendeBeratungBiennial(RuleContext context, Patient patient, Action action) {
        if (context.isHzvPatientInBillingQuartal(patient)) {
            return false;
        } else {
            if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal)) {
                // The APK is attached to the action before the history and age checks, so it is
                // set even when the method returns false.
                action.setAPK(new APK(patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK
                        .gnr("0000"), 1L, context.billingQuartal)));
                // Needs no 01480 in any quarter up to the previous year, and an age strictly above
                // 13. Age is taken at today's date, not at the billing quarter.
                return !patient.hasLeistung("01480", Quartal.getBisVorjahr(context.billingQuartal))
                        && patient.getAlterAnTag(new Date()) > 13;
            }
        }
        return false;
    }
}
