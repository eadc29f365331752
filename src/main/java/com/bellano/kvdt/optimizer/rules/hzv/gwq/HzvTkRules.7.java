package com.bellano.kvdt.optimizer.rules.hzv.gwq;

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
import com.bellano.kvdt.optimizer.rules.ApkModus;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Each rule returns true, or a non-null string, when its action applies to the patient. Codes are
 * resolved through Hzv.BUNDESWEIT_TK before lookup.
 */
@Rules(RuleCategory.HZV)
public class HzvTkRules {
    // vaccination diagnosis code -> matching vaccination numbers, separated by "|"
    private static final Map<String, String> diagnoseGnrs = new HashMap<>();
    // vaccination number -> text shown after the number in messages
    private static final Map<String, String> diagnosisLookup = new HashMap<>();

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Hausbesuch (01410) max. 1 Mal am Tag abrechenbar", //
            gnr = "01410", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHausbesuchMaxOnePerDay(RuleContext context, Patient patient, Date date) {
        // Counted on the given date only, so the second 01410 on the same day fires.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_TK.gnr("01410"), context.billingQuartal, date) > 1;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Mitbesuch (1413) 1 Mal am Behandlungstag abrechenbar", //
            gnr = "1413", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkMitbesuchOncePerDay(RuleContext context, Patient patient, Date date) {
        // Counted per date; a second 1413 on one day fires.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_TK.gnr("1413"), context.billingQuartal, date) > 1;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Mitbesuch (1413) am Behandlungstag nicht neben 01410|1417 abrechenbar", //
            gnr = "1413", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkMitbesuchNotWithHausbesuch(RuleContext context, Patient patient, Date date) {
        // Either 01410 or 1417 on the same date as 1413 fires.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1413"), context.billingQuartal, date)
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01410|1417"), context.billingQuartal, date);
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Modul „Shared-Decision-Making“-Einsatz eines digitalen Moduls (00038) 1 Mal im Behandlungsfall abrechenbar", //
            gnr = "00038", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkDigitalModulOncePerCase(RuleContext context, Patient patient) {
        // The case here is the billing quarter; a second 00038 in it fires.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00038"), context.billingQuartal) > 1;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Modul „Shared-Decision-Making“-Einsatz eines digitalen Moduls (00038) höchstens 2 Mal im Kalenderjahr abrechenbar", //
            gnr = "00038", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean checkDigitalModulMaxTwoPerYear(RuleContext context, Patient patient, Date date) {
        // The billing quarter must contain 00038 itself, so earlier quarters alone never trigger.
        // The count runs from the start of the year through the billing quarter by prefix: one in
        // Q1 and two in Q3 give 3 > 2.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00038"), context.billingQuartal)
                && patient.getLeistungBeginntMitCount(
                Hzv.BUNDESWEIT_TK.gnr("00038"), Quartal.getBisJahresanfang(context.billingQuartal)) > 2;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Modul „Shared-Decision-Making“-Einsatz eines digitalen Moduls (00038) ist nur durch den Betreuarzt abrechenbar", //
            gnr = "00038", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkDigitalModulByTreatingDoctor(RuleContext context, Patient patient) {
        // Without 00038 in the billing quarter there is nothing to compare.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00038"), context.billingQuartal) == false) {
            return false;
        }
        // Without 0004 or 0005 in the quarter there is no LANR to compare against, and the rule
        // does not fire.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal) == false) {
            return false;
        }
        // Only reached when both codes exist in the quarter, so both LANRs come from present
        // services. The result is a string comparison of the two.
        final String leistungLanr = patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("00038"), 1L, context.billingQuartal).getLanr();
        final String betreuarztLanr = patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr();
        return leistungLanr.equals(betreuarztLanr);
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Besuch durch VERAH (1417) ist nur durch den Betreuarzt abrechenbar", //
            gnr = "1417", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkVerahByTreatingDoctor(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1417"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Besuch durch VERAH (1417) und " +
            "Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) " +
            "höchstens 10 Mal insgesamt im Behandlungsfall abrechenbar", //
            gnr = "1417", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkVerahMaxTenPerCase(RuleContext context, Patient patient) {
        // 1417 and 1416 share one limit of 10, counted by prefix. Eleven visits in total fire, but
        // only if 1417 is among them; a case with 1416 only is not flagged here.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1417"), context.billingQuartal)
                && patient.getLeistungBeginntMitCount(Hzv.BUNDESWEIT_TK.gnr("1417|1416"), context.billingQuartal) > 10;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Besuch durch VERAH (1417) am Behandlungstag nicht neben 1416 abrechenbar", //
            gnr = "1417", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkVerahNotWithTelemedizinPerDay(RuleContext context, Patient patient, Date date) {
        // Both codes must share the same date; on different days they may coexist.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1417"), context.billingQuartal, date)
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1416"), context.billingQuartal, date);
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Besuch durch VERAH (1417) benötigt mind. einen Arzt-Patienten Kontakt", //
            gnr = "1417", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkVerahNeedsDoctorContact(RuleContext context, Patient patient) {
        // 0000 anywhere in the quarter counts as the doctor-patient contact and clears the rule,
        // whatever its date.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1417"), context.billingQuartal);
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) " +
            "ist nur durch den Betreuarzt abrechenbar", //
            gnr = "1416", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkTelemedizinByTreatingDoctor(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1416"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) " +
            "benötigt mind. einen Arzt-Patienten-Kontakt", //
            gnr = "1416", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkTelemedizinNeedsDoctorContact(RuleContext context, Patient patient) {
        // Same contact rule as for 1417: any 0000 in the quarter clears it.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1416"), context.billingQuartal);
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Betreuung von Palliativpatienten (0001) 1 Mal im Behandlungsfall abrechenbar", //
            gnr = "0001", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPalliativeOncePerCase(RuleContext context, Patient patient) {
        // A second 0001 in the billing quarter fires.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("0001"), context.billingQuartal) > 1;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Betreuung von Palliativpatienten (0001) nur durch den Betreuarzt abrechenbar", //
            gnr = "0001", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPalliativeByTreatingDoctor(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0001"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Betreuung von Palliativpatienten (0001) ohne entsprechende gesicherte Diagnose nicht abrechenbar", //
            gnr = "0001", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPalliativeDiagnosis(RuleContext context, Patient patient) {
        // Only a Z51.5 with qualifier "G" clears the rule; the same code with any other qualifier
        // still leads to a check.
        if (patient.hasDiagnose("Z51.5", "G", context.billingQuartal)) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0001"), context.billingQuartal);
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Betreuung von Palliativpatienten (0001) " +
            "höchstens 4 Mal pro HzV-Patient abrechenbar", //
            gnr = "0001", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean checkPalliativeMaxFourPerPatient(RuleContext context, Patient patient) {
        // Exact-code count over the window from the year before last through the billing quarter.
        // A fifth 0001 fires, but only if the billing quarter has one.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0001"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("0001"),
                Quartal.getBisVorvorjahr(context.billingQuartal)) > 4;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Zuschlag auf den Hausbesuch für einen Besuch von Palliativpatienten (1490) " +
            "möglich", //
            gnr = "1490", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.NACHTRAGEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean suggestPalliativeZuschlag(RuleContext context, Patient patient) {
        // Suggested whenever a 01410 home visit and a certain Z51.5 fall in the same quarter,
        // regardless of their dates.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01410"), context.billingQuartal)
                && patient.hasDiagnose("Z51.5", "G", context.billingQuartal);
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Betreuung von Palliativpatienten (0001) benötigt im " +
            "Behandlungsfall einen Arzt-Patienten-Kontakt", //
            gnr = "0001", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPalliativeNeedsDoctorContact(RuleContext context, Patient patient) {
        // Unlike the VERAH rules this one only asks for a check. Any 0000 in the quarter clears
        // it.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0001"), context.billingQuartal);
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Zuschlag auf den Hausbesuch für einen Besuch von Palliativpatienten (1490) " +
            "ist nur durch den Betreuarzt abrechenbar", //
            gnr = "1490", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPalliativeZuschlagByTreatingDoctor(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1490"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
    }

    @Rule(name = "Impfziffer {Impfung} ohne gesicherte Impfdiagnose {Diagnose}", //
            gnr = "89*", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkImpfungWithoutDiagnose(RuleContext context, Patient patient, Action action, String gnrCode) {
        // Any certain diagnosis starting with "Z2" clears the finding for every vaccination code,
        // not only the diagnosis mapped to this code.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(gnrCode), context.billingQuartal) &&
                !patient.hasDiagnoseBeginntMit("Z2", "G", context.billingQuartal)) {
            // Reverse lookup by substring on the "|"-joined value, so a code also matches inside a
            // longer number. When several diagnoses contain it, HashMap iteration order picks
            // which one is shown.
            var diagnosis = diagnoseGnrs.entrySet().stream()
                    .filter(entry -> entry.getValue().contains(gnrCode))
                    .map(Map.Entry::getKey)
                    .findFirst()
                    .orElse("(keine passende Diagnose)");
            // Without a lookup text the parameter still ends in a space, e.g. the code followed by
            // " ".
            var impfung = gnrCode + " " + diagnosisLookup.getOrDefault(gnrCode, "");
            action.setParameter("Diagnose", diagnosis);
            action.setParameter("Impfung", impfung);
            return true;
        }
        return false;
    }

    @Rule(name = "gesicherte Impfdiagnose {input} ohne Impfziffer", //
            gnr = "U11.9|Z23.0|Z23.1|Z23.5|Z23.6|Z23.7|Z23.8|Z24.0|Z24.1|Z24.2|Z24.3|Z24.4|Z24.5|Z24.6|Z25.1|Z25.8|Z27.1|Z27.3|Z27.4|Z27.8|Z29.8",
            hzv = Hzv.BUNDESWEIT_TK, action = ActionType.UEBERPRUEFEN, apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement(Quartale.AQ)
    public static String suggestMissingImpfziffer(RuleContext context, Patient patient, String input) {
        // A diagnosis absent from diagnoseGnrs yields null, which means no finding, before the
        // patient is examined.
        String gnrCode = diagnoseGnrs.getOrDefault(input, "");
        if (gnrCode.isEmpty()) {
            return null;
        }
        // A Schein in the billing quarter is required. The diagnosis is matched by prefix, so
        // longer codes starting with the input also count.
        if (patient.hasScheinInQuartal(context.billingQuartal) &&
                patient.hasDiagnoseBeginntMit(input, "G", context.billingQuartal) &&
            !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(gnrCode), context.billingQuartal)) {
            // Multiple matching numbers are shown slash-separated, e.g. "A|B" becomes "A/B".
            return gnrCode.replace("|", "/");
        }
        return null;
    }

    @Rule(name = "HzV TK Stuhlprobe (01737) 1x im Kalenderjahr möglich", //
            gnr = "01737", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean suggestStuhlprobeAge50To54(RuleContext context, Patient patient, Date date) {
        // Suggestion for ages 50 to 54 inclusive, on a day with 0000, in a quarter without 0004 or
        // 0005, and with no 01737 since the start of the year. Age 54 qualifies, 55 does not.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal, date)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01737"), Quartal.getBisJahresanfang(context.billingQuartal))
                && patient.getAlterAnTag(date) > 49 && patient.getAlterAnTag(date) < 55;
    }

    @Rule(name = "HzV TK Stuhlprobe (01737) erst ab dem 51. LJ abrechenbar", //
            gnr = "01737", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean checkStuhlprobeBefore51(RuleContext context, Patient patient, Date date) {
        // Age 50 is the 51st year of life, so ages up to 49 are flagged.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01737"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) < 50;
    }

    @Rule(name = "HzV TK Stuhlprobe (01737) bis 55. LJ nur 1 Mal im Kalenderjahr abrechenbar", //
            gnr = "01737", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean checkStuhlprobeOncePerYearUntil55(RuleContext context, Patient patient, Date date) {
        // Ages 50 to 54 inclusive. A second 01737 since the start of the year fires, counted by
        // exact code.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01737"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) > 49 && patient.getAlterAnTag(date) < 55
                && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01737"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
    }

    @Rule(name = "HzV TK Stuhlprobe (01737) ab 56. LJ nur 1 Mal in 2 Kalenderjahren abrechenbar", //
            gnr = "01737", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean checkStuhlprobeOncePerTwoYearsFrom56(RuleContext context, Patient patient, Date date) {
        // Applies from age 56. The window starts with the previous year, so two 01737 across this
        // year and last year fire.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01737"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) > 55
                && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01737"), Quartal.getBisVorjahr(context.billingQuartal)) > 1;
    }

    @Rule(name = "HzV TK Stuhlprobe (01737) am Behandlungstag nicht neben 01732 abrechenbar", //
            gnr = "01737", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkStuhlprobeNotWith01732(RuleContext context, Patient patient, Date date) {
        // Same date only; 01737 and 01732 on different days do not fire.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01737"), context.billingQuartal, date)
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"), context.billingQuartal, date);
    }

    @Rule(name = "HzV TK Stuhlprobe (01737) ab 56. LJ bis zu 1 Mal in 2 Kalenderjahren möglich", //
            gnr = "01737", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean suggestStuhlprobeFrom56(RuleContext context, Patient patient, Date date) {
        // Suggestion from age 55, needing no 01737 since the start of the previous year. It has
        // the same 0000 and 0004|0005 conditions as the 50-to-54 suggestion.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal, date)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01737"), Quartal.getBisVorjahr(context.billingQuartal))
                && patient.getAlterAnTag(date) > 54;
    }

    @Rule(name = "HzV TK Früherkennung Diabetesleber (00028) ist nur durch den Betreuarzt abrechenbar", //
            gnr = "00028", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkDiabetesleberByTreatingDoctor(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00028"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
    }
}
