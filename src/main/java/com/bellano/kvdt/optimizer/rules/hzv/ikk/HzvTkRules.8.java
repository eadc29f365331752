package com.bellano.kvdt.optimizer.rules.hzv.ikk;

import com.bellano.kvdt.data.ChronicCodeSets;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/*
 * HzV TK rule checks: diabetes and liver follow-up, complication screening,
 * chronic care flat rate, health checks, geriatric and palliative care,
 * and vaccination diagnoses.
 */
@Rules(RuleCategory.HZV)
public class HzvTkRules {

    // vaccination diagnosis -> matching vaccination GNRs ("|"-separated)
    private static final Map<String,String> diagnosisGnrMap = new HashMap<>();
    // vaccination GNR -> text appended to the GNR in the "Impfung" parameter
    private static final Map<String,String> gnrCache = new HashMap<>();

    @Rule(name = "HzV TK, KKH, HEK, hkk Nachsorge Diabetesleber (00029) nur 1 Mal im Behandlungsfall abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "00029", action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkDiabetesLiverFollowupOncePerCase(RuleContext runctx, Patient patient) {
        // Flags only when 00029 appears at least twice in the billing quarter.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00029"), runctx.billingQuartal) > 1;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Nachsorge Diabetesleber (00029) max. 2 Mal innerhalb eines Jahres nach Vorsorge Diabetesleber (00028) abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "00029", action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkDiabetesLiverFollowupWithinYear(RuleContext runctx, Patient patient) {
        // Only fires when 00029 is billed now. The count covers only the three previous quarters,
        // so two earlier billings plus this one within four quarters is flagged.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00029"), runctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00029"),
                        Arrays.asList(runctx.quartalMinus1, runctx.quartalMinus2, runctx.quartalMinus3)) > 1;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Nachsorge Diabetesleber (00029) nur mit gesicherter Diabetesdiagnose abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "00029", action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkDiabetesLiverFollowupNeedsDiagnosis(RuleContext runctx, Patient patient) {
        // One confirmed diagnosis from this list in any of the three previous quarters is enough.
        // Diagnoses from the billing quarter are not checked here.
        if (patient.hasDiagnose("E10.6|E11.6|E12.6|E13.6|E14.6|E15.6|E16.6|E10.7|E11.7|E12.7|E13.7|E14.7|E15.7|E16.7|K77.8", "G",
                Arrays.asList(runctx.quartalMinus1, runctx.quartalMinus2, runctx.quartalMinus3))) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00029"), runctx.billingQuartal);
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) ohne entsprechende gesicherte Diagnose nicht abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "00033", action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkComplicationScreeningNeedsDiagnosis(RuleContext runctx, Patient patient) {
        // Unlike 00029, only diagnoses from the billing quarter count here.
        if (patient.hasDiagnose("G59.0|G63.2|G99.0|E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7", "G", runctx.billingQuartal)) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00033"), runctx.billingQuartal);
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur ohne bisher bekannte Atherosklerose abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "00034", action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean checkVascularScreeningNoAtherosclerosis(RuleContext runctx, Patient patient) {
        // Looks for I70.* in the four previous quarters only, not in the billing quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), runctx.billingQuartal) &&
                patient.hasDiagnoseBeginntMit("I70.", "G", Arrays.asList(runctx.quartalMinus1, runctx.quartalMinus2, runctx.quartalMinus3, runctx.quartalMinus4));
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) max. 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung pAVK (00034) möglich",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "00035", action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkComplicationFollowupLimit00035(RuleContext runctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00035"), runctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00035"),
                        Arrays.asList(runctx.billingQuartal, runctx.quartalMinus1, runctx.quartalMinus2, runctx.quartalMinus3)) < 2;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positivem Befund (00037) max. 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung-chron. Nierenkrankheit (00036) abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "00037", action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkComplicationFollowupLimit00037(RuleContext runctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00037"), runctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00037"),
                        Arrays.asList(runctx.billingQuartal, runctx.quartalMinus1, runctx.quartalMinus2, runctx.quartalMinus3)) < 2;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Betreuungspauschale Chroniker (0003) bis zu 4 Mal im Versichertenteilnahmejahr abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "0003", action = ActionType.POTENTIAL)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkChronicCareFlatRate(RuleContext runctx, Patient patient) {
        // With 0004 or 0005 in the quarter, this and the other suggestion rules stay silent.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), runctx.billingQuartal)) {
            return false;
        }
        // Already billed this quarter, so there is nothing to suggest.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0003"), runctx.billingQuartal)) {
            return false;
        }
        // Needs 0000 this quarter, a chronic diagnosis this quarter, and fewer than 4 billings of
        // 0003 in the three previous quarters. E.g. one 0003 in each of them gives 3, so 0003 is
        // still suggested.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), runctx.billingQuartal) &&
                patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, runctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("0003"),
                        Arrays.asList(runctx.quartalMinus1, runctx.quartalMinus2, runctx.quartalMinus3)) < 4;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Gesundheitsuntersuchung ohne Hautkrebsscreening (01732B) erst ab dem 19. LJ abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "01732B", daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHealthCheckBelowAge19(RuleContext runctx, Patient patient, Date date) {
        // Age is taken on the service date, since this daily rule is evaluated per date.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732B"), runctx.billingQuartal, date) &&
                patient.getAlterAnTag(date) < 18;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Gesundheitsuntersuchung ohne Hautkrebsscreening (01732B) nur bis 35. LJ abrechenbar - evtl. in 01732 umwandeln",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "01732B", daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHealthCheckAboveAge34(RuleContext runctx, Patient patient, Date date) {
        // A result over 34 means the patient has reached the 35th birthday on that date.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732B"), runctx.billingQuartal, date) &&
                patient.getAlterAnTag(date) > 34;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Gesundheitsuntersuchung ohne Hautkrebsscreening (01732B) wird nur dem Betreuarzt vergütet",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "01732B", action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHealthCheckOnlyCareDoctor(RuleContext runctx, Patient patient) {
        // Flags 01732B whenever 0004 or 0005 is billed in the same quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732B"), runctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), runctx.billingQuartal);
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Betreuung von Palliativpatienten (0001) möglich",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "0001", action = ActionType.POTENTIAL)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPalliativeCareOption(RuleContext runctx, Patient patient) {
        // No suggestion if 0004/0005 or 0001 itself is already in the quarter.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), runctx.billingQuartal)) {
            return false;
        }
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0001"), runctx.billingQuartal)) {
            return false;
        }
        // Needs 0000 in the quarter plus a confirmed Z51.5G diagnosis in the same quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), runctx.billingQuartal) &&
                patient.hasDiagnose("Z51.5G", "G", runctx.billingQuartal);
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Zuschlag auf den Hausbesuch für einen Besuch von Palliativpatienten (1490) ohne gesicherte Diagnose nicht abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "1490", action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPalliativeHouseVisitSurcharge(RuleContext runctx, Patient patient) {
        // The surcharge is only questioned when the quarter has no confirmed Z51.5G.
        if (patient.hasDiagnose("Z51.5G", "G", runctx.billingQuartal)) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1490"), runctx.billingQuartal);
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Basismodul Ambulante geriatrische Betreuung (3250) wird nur dem Betreuarzt vergütet",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "3250", action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkGeriatricCareOnlyCareDoctor(RuleContext runctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3250"), runctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), runctx.billingQuartal);
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Basismodul Ambulante geriatrische Betreuung (3250) ohne entsprechende GOP nicht abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "3250", action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ, Quartale.VVVVVQ,
            Quartale.VVVVVVQ, Quartale.VVVVVVVQ, Quartale.VVVVVVVVQ})
    public static boolean checkGeriatricCareNoParallelGop(RuleContext runctx, Patient patient) {
        // One of these numbers in the current or previous quarter satisfies the rule.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1416|1417|01410|1413"),
                Arrays.asList(runctx.billingQuartal, runctx.quartalMinus1))) {
            return false;
        }
        // 03240 in the current quarter or the eight before it also satisfies the rule. The rule
        // fires only when 3250 is billed and both searches come up empty.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("03240"),
                Arrays.asList(runctx.billingQuartal, runctx.quartalMinus1, runctx.quartalMinus2, runctx.quartalMinus3,
                        runctx.quartalMinus4, runctx.quartalMinus5, runctx.quartalMinus6, runctx.quartalMinus7, runctx.quartalMinus8))) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3250"), runctx.billingQuartal);
    }

    /**
     * Fires whenever 3250 is billed in the billing quarter; the earlier quarters listed below play
     * no part in the result.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Basismodul Ambulante geriatrische Betreuung (3250) nur 1 Mal alle 2 Versichertenteilnahmejahre abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "3250", action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ, Quartale.VVVVVQ,
            Quartale.VVVVVVQ, Quartale.VVVVVVVQ, Quartale.VVVVVVVVQ})
    public static boolean checkGeriatricCareOncePerTwoYears(RuleContext runctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3250"), runctx.billingQuartal);
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Basismodul Ambulante geriatrische Betreuung (3250) 1 Mal alle 2 Versichertenteilnahmejahre möglich",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "3250", daily = true, action = ActionType.POTENTIAL)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ, Quartale.VVVVVQ,
            Quartale.VVVVVVQ, Quartale.VVVVVVVQ, Quartale.VVVVVVVVQ})
    public static boolean checkGeriatricCareOptionTwoYears(RuleContext runctx, Patient patient, Date date) {
        // Any 3250 in the nine-quarter window, including now, suppresses the suggestion.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3250"),
                Arrays.asList(runctx.billingQuartal, runctx.quartalMinus1, runctx.quartalMinus2, runctx.quartalMinus3,
                        runctx.quartalMinus4, runctx.quartalMinus5, runctx.quartalMinus6, runctx.quartalMinus7, runctx.quartalMinus8))) {
            return false;
        }
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), runctx.billingQuartal)) {
            return false;
        }
        // Every condition is required together: 0000 on this date, 03240 within nine quarters, one
        // of the listed numbers within two quarters, and age over 69 on this date.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), runctx.billingQuartal, date) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("03240"),
                        Arrays.asList(runctx.billingQuartal, runctx.quartalMinus1, runctx.quartalMinus2, runctx.quartalMinus3,
                                runctx.quartalMinus4, runctx.quartalMinus5, runctx.quartalMinus6, runctx.quartalMinus7, runctx.quartalMinus8)) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1416|1417|01410|1413"),
                        Arrays.asList(runctx.billingQuartal, runctx.quartalMinus1)) &&
                patient.getAlterAnTag(date) > 69;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Basismodul Ambulante geriatrische Betreuung (3250) erst ab dem 70. LJ abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "3250", daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkGeriatricCareFrom70(RuleContext runctx, Patient patient, Date date) {
        // The 3250 lookup spans the whole quarter, while age is taken on the date being evaluated.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3250"), runctx.billingQuartal) &&
                patient.getAlterAnTag(date) < 70;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Impfziffer {Impfung} ohne gesicherte Impfdiagnose {Diagnose}",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "89*", action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkVaccinationWithoutDiagnosis(RuleContext runctx, Patient patient, Action action, String gnr) {
        // gnr is the single number under check; the rule fires only when it was billed this
        // quarter and no Z2 diagnosis exists.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(gnr), runctx.billingQuartal)) {
            // Any confirmed ("G") diagnosis starting with "Z2" in the quarter silences this rule,
            // even one not mapped to this GNR.
            if (!patient.hasDiagnoseBeginntMit("Z2", "G", runctx.billingQuartal)) {
                // The GNR list values are "|"-joined, so contains() is a substring test on the
                // whole string. HashMap iteration order is unspecified, so if several diagnoses
                // list this GNR, which one is reported is not fixed. Without a match the
                // placeholder text is shown instead.
                String diag = diagnosisGnrMap.entrySet().stream()
                        .filter(e -> e.getValue().contains(gnr))
                        .map(Map.Entry::getKey)
                        .findFirst().orElse("(keine passende Diagnose)");
                String impfung = gnr + " " + gnrCache.getOrDefault(gnr, "");
                action.setParameter("Diagnose", diag);
                action.setParameter("Impfung", impfung);
                return true;
            }
        }
        return false;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk gesicherte Impfdiagnose {input} ohne Impfziffer",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "Z23.5|Z23.6|Z23.8|Z24.0|Z24.1|Z24.4|Z24.6|Z25.1|Z25.8|Z27.1|Z27.3|Z27.4|Z27.8",
            apk = ApkModus.U_UNTERSUCHUNG, action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static String findVaccinationDiagnosis(RuleContext runctx, Patient patient, String diagnose) {
        // Diagnoses without a map entry give "" and the rule reports nothing (null), whatever else
        // the patient has.
        String zugehoerigeImpfung = diagnosisGnrMap.getOrDefault(diagnose, "");
        if (zugehoerigeImpfung.isEmpty()) {
            return null;
        }
        // The diagnosis is used as a prefix, so more specific codes under it also count. A Schein
        // in the billing quarter is required. Any one GNR from the "|"-list being billed is enough
        // to stay silent.
        if (patient.hasScheinInQuartal(runctx.billingQuartal) &&
                patient.hasDiagnoseBeginntMit(diagnose, "G", runctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(zugehoerigeImpfung), runctx.billingQuartal)) {
            // Returns the list for the {input} placeholder, e.g. "A|B" becomes "A/B"; null means
            // no finding.
            return zugehoerigeImpfung.replace("|", "/");
        }
        return null;
    }

}
