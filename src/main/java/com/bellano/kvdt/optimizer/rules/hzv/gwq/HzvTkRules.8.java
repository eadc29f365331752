package com.bellano.kvdt.optimizer.rules.hzv.gwq;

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
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Rules for the TK HzV contract. Each method returns true when its rule applies to the patient.
 * The RuleRequirement quarters must cover every quarter the method reads.
 */
@Rules(RuleCategory.HZV)
public class HzvTkRules {
    private static final Map<String, String> diagnoseGnrs = new HashMap<>();
    private static final Map<String, String> diagnosisLookup = new HashMap<>();

    //
    //
    // HzvTK
    //
    //
    @Rule(
            name = "HzV TK Früherkennung Diabetesleber (00028) und Nachsorge (00029) im Behandlungsfall nicht nebeneinander abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "00028",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean checkEarlyDetectionWithFollowUp(RuleContext context, Patient patient) {
        // Both codes in the same billing quarter are flagged for review, not removed.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00028"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00029"), context.billingQuartal);
    }

    @Rule(
            name = "HzV TK Früherkennung Diabetesleber (00028) nur 1 Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00028",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {Quartale.BIS_JAHRESANFANG})
    public static boolean earlyDetectionOncePerYear(RuleContext context, Patient patient) {
        // Fires only when the billing quarter itself has 00028. The count then runs over the range
        // from getBisJahresanfang and asks for more than one.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00028"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00028"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
    }

    @Rule(
            name = "HzV TK Früherkennung Diabetesleber (00028) nur mit gesicherter Diabetesdiagnose abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "00028",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {Quartale.BIS_JAHRESANFANG})
    public static boolean earlyDetectionNeedsDiabetesDiagnosis(RuleContext context, Patient patient) {
        // Prefix match on E10.–E14., limited to diagnoses marked "G" in the billing quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00028"), context.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("E10.|E11.|E12.|E13.|E14.", "G", context.billingQuartal);
    }

    @Rule(
            name = "HzV TK Früherkennung Diabetesleber (00028) mit Diagnose K77.8 nicht abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00028",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean earlyDetectionExcludedByK778(RuleContext context, Patient patient) {
        // Looks back over the billing quarter and the three before it, the four quarters listed in
        // the RuleRequirement.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00028"), context.billingQuartal)
                && patient.hasDiagnose(Hzv.BUNDESWEIT_TK.gnr("K77.8"), true, Arrays.asList(
                context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3));
    }

    @Rule(
            name = "HzV TK Nachsorge Diabetesleber (00029) ist nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00029",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean followUpOnlyByTreatingDoctor2(RuleContext context, Patient patient) {
        // 0004/0005 in the quarter marks the patient as not with the Betreuarzt, so 00029 is
        // removed.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00029"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
    }

    @Rule(
            name = "HzV TK Nachsorge Diabetesleber (00029) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00029",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean followUpOncePerCase2(RuleContext context, Patient patient) {
        // A count above one already implies the code is present, so no separate hasLeistung check
        // is needed.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00029"), context.billingQuartal) > 1;
    }

    @Rule(
            name = "HzV TK Nachsorge Diabetesleber (00029) bis zu 2 Mal innerhalb eines Jahres nach Vorsorge Diabetesleber (00028) möglich",
            action = ActionType.POTENTIAL,
            gnr = "00029",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean followUpPossibleWithinYear(RuleContext context, Patient patient) {
        // This suggestion mirrors followUpMaxTwoPerYear. "< 2" here and "> 1" there split the same
        // count, so a suggestion never meets a removal. Example: 00028 in quartalMinus2 and one
        // 00029 in quartalMinus1 gives count 1, which is suggested. A second earlier 00029 stops
        // the suggestion.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal) // ist eingeschrieben
                && !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal) // nur Betreuarzt
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00028"), Arrays.asList(
                context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) // Vorsorge in den letzten 3 Quartalen abgerechnet
                && !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00028"), context.billingQuartal) // Vorsorge nicht in diesem Quartal
                && !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00029"), context.billingQuartal) // Nachsorge nicht in diesem Quartal
                && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00029"), Arrays.asList(
                context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) < 2;
    }

    @Rule(
            name = "HzV TK Nachsorge Diabetesleber (00029) max. 2 Mal innerhalb eines Jahres nach Vorsorge Diabetesleber (00028) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00029",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean followUpMaxTwoPerYear(RuleContext context, Patient patient) {
        // The count leaves out the billing quarter. Two 00029 in the three prior quarters make the
        // current one the third, so it is removed.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00029"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00029"), Arrays.asList(
                context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) > 1;
    }

    @Rule(
            name = "HzV TK Nachsorge Diabetesleber (00029) nur mit gesicherter Diabetesdiagnose abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "00029",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean followUpNeedsDiabetesDiagnosis(RuleContext context, Patient patient) {
        // Needs one of the listed exact codes, including K77.8, with the flag set, in the billing
        // quarter only.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00029"), context.billingQuartal)
                && !patient.hasDiagnose("E10.6|E11.6|E12.6|E13.6|E14.6|E15.6|E16.6|E10.7|E11.7|E12.7|E13.7|E14.7|E15.7|E16.7|K77.8",
                true, context.billingQuartal);
    }

    @Rule(
            name = "HzV TK Gesundheitsuntersuchung ohne Hautkrebsscreening (01732B) erst ab dem 19. LJ abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01732B",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean healthCheckupWithoutSkinScreeningMinAge(RuleContext context, Patient patient, Date date) {
        // Age is taken on the service date, since the rule is daily. "Ab dem 19. LJ" means age 18
        // or older, so 17 on that day is removed and 18 is kept.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732B"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) < 18;
    }

    @Rule(
            name = "HzV TK Gesundheitsuntersuchung ohne Hautkrebsscreening (01732B) nur bis 35. LJ " +
                    "abrechenbar - evtl. in 01732 umwandeln",
            action = ActionType.ENTFERNEN,
            gnr = "01732B",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean healthCheckupWithoutSkinScreeningMaxAge(RuleContext context, Patient patient, Date date) {
        // "Bis 35. LJ" means up to age 34, so 35 or older on the service date is removed.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732B"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) > 34;
    }

    @Rule(
            name = "HzV TK Basismodul Ambulante geriatrische Betreuung (3250) wird nur dem Betreuarzt vergütet",
            action = ActionType.ENTFERNEN,
            gnr = "3250",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean geriatricCareOnlyByTreatingDoctor(RuleContext context, Patient patient) {
        // Same Betreuarzt test as for 00029: 0004/0005 present means 3250 is removed.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3250"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
    }

    @Rule(
            name = "HzV TK Basismodul Ambulante geriatrische Betreuung (3250) ohne entsprechende GOP nicht abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "3250",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ,
            Quartale.VVVVVQ, Quartale.VVVVVVQ, Quartale.VVVVVVVQ, Quartale.VVVVVVVVQ})
    public static boolean geriatricCareWithoutMatchingGop(RuleContext context, Patient patient) {
        // 3250 needs a backing GOP. Either 1416/1417/01410/1413 in this or the previous quarter,
        // or 03240 within the billing quarter and eight before it (nine quarters). The rule fires
        // only when neither exists. The nine quarters match the RuleRequirement list.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3250"), context.billingQuartal)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1416|1417|01410|1413"),
                Arrays.asList(context.billingQuartal, context.quartalMinus1))
                && !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("03240"),
                Arrays.asList(context.billingQuartal, context.quartalMinus1,
                        context.quartalMinus2, context.quartalMinus3, context.quartalMinus4,
                        context.quartalMinus5, context.quartalMinus6, context.quartalMinus7,
                        context.quartalMinus8));
    }

    @Rule(
            name = "HzV TK Basismodul Ambulante geriatrische Betreuung (3250) nur 1 Mal alle 2 Versichertenteilnahmejahre abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "3250",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ,
            Quartale.VVVVVQ, Quartale.VVVVVVQ, Quartale.VVVVVVVQ, Quartale.VVVVVVVVQ})
    public static boolean geriatricCareOncePerTwoYears(RuleContext context, Patient patient) {
        // The nine-quarter window includes the billing quarter. Any second 3250 in it, the current
        // one included, triggers removal.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3250"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("3250"), Arrays.asList(
                context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3,
                context.quartalMinus4, context.quartalMinus5, context.quartalMinus6, context.quartalMinus7,
                context.quartalMinus8)) > 1;
    }

    @Rule(
            name = "HzV TK Basismodul Ambulante geriatrische Betreuung (3250) 1 Mal alle 2 Versichertenteilnahmejahre möglich",
            action = ActionType.POTENTIAL,
            gnr = "3250",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ,
            Quartale.VVVVVQ, Quartale.VVVVVVQ, Quartale.VVVVVVVQ, Quartale.VVVVVVVVQ})
    public static boolean geriatricCarePossibleOncePerTwoYears(RuleContext context, Patient patient, Date date) {
        // This suggestion lists the opposite of the 3250 removal rules. It needs enrolment on that
        // day, the Betreuarzt, no 3250 in nine quarters, a 03240 in nine quarters, a qualifying
        // GOP now or last quarter, age 70 or more on that day, and a certain diagnosis in the
        // billing quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal, date)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3250"),
                Arrays.asList(context.billingQuartal, context.quartalMinus1,
                        context.quartalMinus2, context.quartalMinus3,
                        context.quartalMinus4, context.quartalMinus5,
                        context.quartalMinus6, context.quartalMinus7,
                        context.quartalMinus8))
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("03240"),
                Arrays.asList(context.billingQuartal, context.quartalMinus1,
                        context.quartalMinus2, context.quartalMinus3,
                        context.quartalMinus4, context.quartalMinus5,
                        context.quartalMinus6, context.quartalMinus7,
                        context.quartalMinus8))
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1416|1417|01410|1413"),
                Arrays.asList(context.billingQuartal, context.quartalMinus1))
                && patient.getAlterAnTag(date) > 69
                && patient.hasDiagnose("A88.1|F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|" +
                        "F02.2|F02.3|F02.4|F02.8|F03|F04|F05.0|F05.1|F05.8|F05.9|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|" +
                        "F06.7|F06.8|F06.9|F07.0|F07.1|F07.2|F07.8|F07.9|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|" +
                        "F10.9|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F20.9|F21|F22.0|F22.8|F22.9|F24|F25.0|F25.1|" +
                        "F25.2|F25.8|F25.9|G20.10|G20.11|G20.20|G20.21|G20.90|G20.91|G21.1|G21.2|G21.3|G21.4|G21.8|G21.9|" +
                        "G22|G23.2|G30.0|G30.1|G30.8|G30.9|G35.10|G35.11|G35.20|G35.21|G35.30|G35.31|G35.9|H81.0|H81.1|" +
                        "H81.2|H81.3|H81.4|H81.8|H81.9|H82|I25.20|I25.21|I25.22|I25.29|I25.5|I25.8|I25.9|I69.0|I69.1|" +
                        "I69.2|I69.3|I69.4|I69.8|R26.0|R26.1|R26.2|R26.3|R26.8|R29.6|R29.8|R42|R52.1|R52.2|R52.9|Z74.0|" +
                        "Z74.1|Z74.2|Z74.3|Z74.8|Z74.9", true, context.billingQuartal);
    }

    @Rule(
            name = "HzV TK Basismodul Ambulante geriatrische Betreuung (3250) erst ab dem 70. LJ abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "3250",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean geriatricCareFromAge70(RuleContext context, Patient patient, Date date) {
        // "< 70" matches the "> 69" age bound in geriatricCarePossibleOncePerTwoYears.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3250"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) < 70;
    }

    @Rule(
            name = "HzV TK Basismodul Ambulante geriatrische Betreuung (3250) nur mit entsprechenden Diagnosen abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "3250",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean geriatricCareRequiresDiagnoses(RuleContext context, Patient patient) {
        // Same code list as in geriatricCarePossibleOncePerTwoYears, but here any of the last four
        // quarters counts. Keep both lists in step.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3250"), context.billingQuartal)
                && !patient.hasDiagnose("A88.1|F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|" +
                "F02.2|F02.3|F02.4|F02.8|F03|F04|F05.0|F05.1|F05.8|F05.9|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|" +
                "F06.7|F06.8|F06.9|F07.0|F07.1|F07.2|F07.8|F07.9|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|" +
                "F10.9|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F20.9|F21|F22.0|F22.8|F22.9|F24|F25.0|F25.1|" +
                "F25.2|F25.8|F25.9|G20.10|G20.11|G20.20|G20.21|G20.90|G20.91|G21.1|G21.2|G21.3|G21.4|G21.8|G21.9|" +
                "G22|G23.2|G30.0|G30.1|G30.8|G30.9|G35.10|G35.11|G35.20|G35.21|G35.30|G35.31|G35.9|H81.0|H81.1|" +
                "H81.2|H81.3|H81.4|H81.8|H81.9|H82|I25.20|I25.21|I25.22|I25.29|I25.5|I25.8|I25.9|I69.0|I69.1|" +
                "I69.2|I69.3|I69.4|I69.8|R26.0|R26.1|R26.2|R26.3|R26.8|R29.6|R29.8|R42|R52.1|R52.2|R52.9|Z74.0|" +
                "Z74.1|Z74.2|Z74.3|Z74.8|Z74.9", true, Arrays.asList(context.billingQuartal, context.quartalMinus1,
                context.quartalMinus2, context.quartalMinus3));
    }

    @Rule(
            name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich",
            action = ActionType.POTENTIAL,
            gnr = "01480")
    @RuleRequirement(value = Quartale.BIS_VORJAHR)
    public static boolean organDonationCounselingEveryTwoYears(RuleContext context, Patient patient, Action action) {
        // This rule carries no hzv attribute, so it decides HzV status itself. It returns early
        // before any APK is set.
        if (context.isHzvPatientInBillingQuartal(patient)) {
            return false;
        }

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)) {
            return false;
        }
        // The APK comes from the first 0000 entry of the billing quarter. It is set before the
        // final condition, so the action carries it even when the method returns false.
        action.setAPK(new APK(patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), 1L, context.billingQuartal)));

        // 01480 is looked up as a plain code, not through the TK mapping. Age uses today's date,
        // so > 13 means 14 or older when the rules run.
        return !patient.hasLeistung("01480", Quartal.getBisVorjahr(context.billingQuartal))
                && patient.getAlterAnTag(new Date()) > 13;
    }

    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Hausärztlich-geriatrisches Basisassessment (03240) eventuell ansetzbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "03240",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean geriatricAssessmentRequiresReview(RuleContext context, Patient patient, Action action) {
        // einschreibung
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)) {
            return false;
        }

        // nur Betreuarzt
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }
        // The APK is attached before the checks below, so it is set even when the rule returns
        // false. Its LANR limits the next check to 03240 billed by this same doctor.
        action.setAPK(new APK(patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), 1L, context.billingQuartal)));
        String lanr = action.getAPK().getLanr();

        // nicht, wenn derselbe Arzt sie im letzten Jahr schon abgerechnet hat
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("03240"),
                Arrays.asList(context.billingQuartal, context.quartalMinus1,
                        context.quartalMinus2, context.quartalMinus3), leistung -> leistung.getLanr().equals(lanr))) {
            return false;
        }

        // The split literals join into "G20.9" and "M80.8", so every code here ends up whole. Age
        // is taken on the current date, not a billing date, so > 59 means 60 or older on the day
        // the rules run.
        return patient.hasDiagnose("E41|F00|F01|F02|F03|F04|F05|F06|F07|F08|F09|F29|F32|F33|" +
                "F41|F45.41|F69|F79.9|G20.1|G20.2|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20." +
                "9|G30|G31|G32|G54.6|G81.0|G81.1|H81|H82|I6|M62.50|M80.0|M80.2|M80.3|M80.5|M80." +
                "8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R52.2|R53|R54|R63.4|R64|R68.8|" +
                "U50|U51|Z74|Z99.3", true, context.billingQuartal) && patient.getAlterAnTag(new Date()) > 59;
    }


    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Hausärztlich-geriatrisches Basisassessment (03240) ohne geriatrische Diagnose nicht abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "03240",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricAssessmentRequiresDiagnosis(RuleContext context, Patient patient) {
        // hat Geriatrische Diagnose?
        if (patient.hasDiagnose("E41|F00|F01|F02|F03|F04|F05|F06|F07|F08|F09|F29|F32|F33|" +
                "F41|F45.41|F69|F79.9|G20.1|G20.2|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20." +
                "9|G30|G31|G32|G54.6|G81.0|G81.1|H81|H82|I6|M62.50|M80.0|M80.2|M80.3|M80.5|M80." +
                "8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R52.2|R53|R54|R63.4|R64|R68.8|" +
                "U50|U51|Z74|Z99.3", "G", context.billingQuartal)) {
            // A qualifying diagnosis clears the rule. Without one, any 03240 in the billing
            // quarter is flagged for review.
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("03240"), context.billingQuartal);
    }
}
