package com.bellano.kvdt.optimizer.rules.hzv.bahnbkk;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;

/**
 * Each public static method is one rule for the BAHN-BKK contract. Returning true means the rule
 * applies, false means it is excluded. Methods with daily = true also take the treatment date.
 */
@Rules(RuleCategory.HZV)
public class BahnBkkRules {

    private final static String BAHNBKK_IK_NUMBERS = "109928636|109936829|109937944|109938320|109938503|109938331|109936852|109936874|109531272|109920514|109920525|109920569|109920536|109920547|109920558|109936830|109937955|109936841|109936863|109938319|109938342|109929114|109929249|109938353";
    /**
     * Alternatives separated by "|", passed as one string to hasDiagnoseBeginntMit.
     */
    private final static String DIABETES_HYPERTENSION_CODES = "E10|E11|E12|E13|E14|I10|I11|I12|I13|I15";

    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) eventuell m\u00f6glich", action = ActionType.POTENTIAL, gnr = "00034", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ, Quartale.BIS_JAHRESANFANG})
    public static boolean isPavkScreeningPossible(RuleContext context, Patient patient, Date datum, Action action) {
        // Ausgeschlossen wenn Fallpauschale am Tag nicht abgerechnet wurde
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, datum)) {
            return false;
        }
        // Ausgeschlossen wenn ZAP abgerechnet wurde
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn Untersuchungsziffer im gleichen Jahr schon abgerechnet wurde
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), Quartal.getBisJahresanfang(context.quartalMinus1))) {
            return false;
        }
        // Ausgeschlossen wenn die Diagnose pAVK (I70) in den vier vorherigen Quartalen gesichert wurde
        if (patient.hasDiagnoseBeginntMit("I70", "G", Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4))) {
            return false;
        }
        // Ausgeschlossen wenn FA und ZAP vom gleichen Arzt
        if (patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), 1L, context.billingQuartal).getLanr()
                .equals(patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr())) {
            return false;
        }
        // Ausgeschlossen wenn Patient nicht älter als 65 Jahre
        if (patient.getAlterAnTag(datum) <= 65) {
            return false;
        }
        // Ausgeschlossen wenn keine Hypertonie oder Diabetes diagnostiziert wurde
        return patient.hasDiagnoseBeginntMit(DIABETES_HYPERTENSION_CODES, "G", context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) einmal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "00035", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isFollowUpRepeatedInCase(RuleContext context, Patient patient) {
        // A single 00035 in the billing quarter is allowed; the second one makes the rule fire.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), context.billingQuartal) > 1;
    }

    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) bis zu 2 Mal innerhalb eines Jahres nach Fr\u00fcherkennungsuntersuchung pAVK (00034) m\u00f6glich", action = ActionType.POTENTIAL, gnr = "00035", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isFollowUpPossibleAfterPavkScreening(RuleContext context, Patient patient) {
        // Ausgeschlossen wenn Fallpauschale nicht gefunden wurde
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn ZAP gefunden wurde
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn Untersuchungsziffer schon im aktuellen Quartal abgerechnet wurde
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn Nachsorge schon im aktuellen Quartal abgerechnet wurde
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn FA und ZAP vom gleichen Arzt
        if (patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), 1L, context.billingQuartal).getLanr()
                .equals(patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr())) {
            return false;
        }
        // Ausgeschlossen wenn Untersuchungszifffer nicht in einem der letzten drei Quartale abgerechnet wurde
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))) {
            return false;
        }
        // Ausgeschlossen wenn zwei Nachsorgeziffern in den letzten drei Quartalen abgerechnet wurden
        if (patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) >= 2) {
            return false;
        }
        // Ausgeschlossen wenn keine gesicherte Diagnose vorliegt
        return patient.hasDiagnose("I70.2|E10.5|E11.5|E12.5|E13.5|E14.5|E10.7|E11.7|E12.7|E13.7|E14.7", "G", context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "00035", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isFollowUpOnlyByCareDoctor(RuleContext context, Patient patient) {
// Ausgeschlossen wenn Untersuchung nicht abgerechnet wurde
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn ZAP nicht abgerechnet wurde
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn beide nicht vom gleichen LANR stammen
        return (patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), 1L, context.billingQuartal).getLanr()
                .equals(patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr()));
    }

    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) ohne entsprechende gesicherte Diagnose", action = ActionType.UEBERPRUEFEN, gnr = "00035", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean isFollowUpDiagnosisMissing(RuleContext context, Patient patient) {
        // Ausgeschlossen wenn gesicherte Diagnose vorliegt
        if (patient.hasDiagnoseBeginntMit("I70.2|E10.5|E11.5|E12.5|E13.5|E14.5|E10.7|E11.7|E12.7|E13.7|E14.7", "G", context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn Untersuchung nicht abgerechnet wurde
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) nur einmal im Kalenderjahr abrechenbar", action = ActionType.ENTFERNEN, gnr = "00036", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ, Quartale.BIS_JAHRESANFANG})
    public static boolean isKidneyCheckRepeatedInYear(RuleContext context, Patient patient) {
        // Ausgeschlossen wenn Leistung nicht gefunden wurde
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn Leistung bis jetzt nur einmal abgerechnet wurde
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"),
                Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
    }

    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) und Nachsorge (00037) im Behandlungsfall nicht nebeneinander abrechenbar", action = ActionType.ENTFERNEN, gnr = "00036", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isKidneyAndFollowUpNotTogether(RuleContext context, Patient patient) {
        // Ausgeschlossen wenn nicht beide gefunden wurden
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"), context.billingQuartal)
                || !patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00037"), context.billingQuartal))
            return false;
        return true;
    }

    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "00036", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isKidneyOnlyByCareDoctor(RuleContext context, Patient patient) {
        // Ausgeschlossen wenn Leistung nicht gefunden wurde
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn ZAP nicht abgerechnet wurde
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn ZAP und Ziffer nicht vom gleichen Arzt stammen
        return (patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"), 1L, context.billingQuartal).getLanr()
                .equals(patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr()));
    }

    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) nur mit gesicherter Diabetes- oder Hypertoniediagnose abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "00036", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isKidneyDiagnosisMissing(RuleContext context, Patient patient) {
        // Ausgeschlossen wenn gesicherte Diagnose gefunden wurde
        if (patient.hasDiagnoseBeginntMit(DIABETES_HYPERTENSION_CODES, "G", context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn keine Leistung gefunden wurde
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"), context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) nur ohne bisher bekannte Nierenerkrankung abrechenbar", action = ActionType.ENTFERNEN, gnr = "00034", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ, Quartale.VVVVQ})
    public static boolean isKidneyWithoutKnownDisease(RuleContext context, Patient patient) {
        // Ausgeschlossen wenn die Leistung nicht gefunden wurde
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn die Diagnose nicht gefunden wurde
        return patient.hasDiagnoseBeginntMit("N18|N19|I12.0|I13.1|I13.2|Z49|Z99.2", "G", Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4));
    }

    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positivem Befund (00037) einmal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "00037", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isSecondFollowUpRepeatedInCase(RuleContext context, Patient patient) {
// Ausgeschlossen wenn Leistung nicht mehr als einmal abgerechnet wurde
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00037"), context.billingQuartal) > 1;
    }

    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positivem Befund (00037) bis zu 2 Mal innerhalb eines Jahres nach Fr\u00fcherkennungsuntersuchung-chron. Nierenkrankheit (00036) m\u00f6glich", action = ActionType.POTENTIAL, gnr = "00037", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isSecondFollowUpPossible(RuleContext context, Patient patient) {
        // Ausgeschlossen wenn Nierenuntersuchung oder Nachsorge im aktuellen Quartal schon abgerechnet wurde
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036|00037"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn Fallpauschale nicht gefunden wurde
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"),
                context.billingQuartal)) {
            return false;
        }
        // Fetched only after the check above has found a Fallpauschale in the billing quarter; its
        // LANR is what both stream checks below compare against.
        final ScheinLeistung schein = patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), 1L, context.billingQuartal);
        // Ausgeschlossen wenn der Arzt der Fallpauschale in den letzten drei Quartalen keine Nierenuntersuchung abgerechnet hat
        if (!patient.getLeistungen(Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)).stream()
                .anyMatch(s -> s.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"))
                        && s.getLanr().equals(schein.getLanr()))) {
            return false;
        }
        // Ausgeschlossen wenn der Arzt der Fallpauschale im aktuellen Quartal eine ZAP abgerechnet hat
        if (patient.getLeistungen(context.billingQuartal).stream()
                .anyMatch(s -> (s.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004")) || s.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005"))) && s.getLanr().equals(schein.getLanr())
                )) {
            return false;
        }
        // Ausgeschlossen wenn zwei Nachsorgeziffern in den letzten drei Quartalen abgerechnet wurden
        if (patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00037"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) >= 2) {
            return false;
        }
        // Ausgeschlossen wenn keine der folgenden gesicherten Diagnosen vorliegt
        return patient.hasDiagnose("E10.2|E11.2|E12.2|E13.2|E14.2|E10.7|E11.7|E12.7|E13.7|E14.7|I12|I13.1|I13.2|N18|Z49", "G", context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positivem Befund (00037) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "00037", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isSecondFollowUpOnlyByCareDoctor(RuleContext context, Patient patient) {
        // Ausgeschlossen wenn Leistung nicht abgerechnet wurde
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00037"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn ZAP nicht abgerechnet wurde
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn ZAP und Ziffer vom gleichen Arzt stammen
        return !patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00037"), 1L, context.billingQuartal).getLanr()
                .equals(patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr());

    }

    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorge (00037) ohne entsprechende gesicherte Diagnose", action = ActionType.UEBERPRUEFEN, gnr = "00035", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean isSecondFollowUpDiagnosisMissing(RuleContext context, Patient patient) {
        // Ausgeschlossen wenn Diagnose vorliegt
        if (patient.hasDiagnoseBeginntMit("E10.2|E11.2|E12.2|E13.2|E14.2|E10.7|E11.7|E12.7|E13.7|E14.7|I12.|I13.1|I13.2|N18|Z49|N19|Z99.2", "G", context.billingQuartal)) {
            return false;
        }
        // Fehler wenn Leistung abgerechnet wurde
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00037"), context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme I (01100) am Behandlungstag nicht neben Zielauftragspauschale (0005) abrechenbar", action = ActionType.ENTFERNEN, gnr = "01100", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isUnforeseenCareNotWithTarget(RuleContext context, Patient patient, Date datum) {
        //Ausgeschlossen wenn Leistung nicht abgerechnet wurden
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01100"), context.billingQuartal, datum))
            return false;
        // Ausgeschlossen wenn ZAP nicht abgerechnet wurde
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005"), context.billingQuartal, datum);
    }

    @Rule(name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme I (01100) in Ausnahmef\u00e4llen mehrfach am Behandlungstag abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "01100", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isUnforeseenMultipleAllowed(RuleContext context, Patient patient, Date datum) {
        // Two or more 01100 on this date make the rule fire; a single one does not.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01100"), context.billingQuartal, datum) > 1;
    }

    @Rule(name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme I zweite am gleichen Tag in 01100B umsetzen", action = ActionType.UEBERPRUEFEN, gnr = "01100", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isUnforeseenSecondToSubstitute(RuleContext context, Patient patient, Date datum) {
        // Exactly two: with three or more on the day this rule stays false and the 01100C rule
        // covers the case.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01100"), context.billingQuartal, datum) == 2;
    }

    @Rule(name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme I dritte am gleichen Tag in 01100C umsetzen", action = ActionType.UEBERPRUEFEN, gnr = "01100", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isUnforeseenThirdToSubstitute(RuleContext context, Patient patient, Date datum) {
        // 01100 and 01100B are counted together, so one 01100, one 01100B and another 01100 on the
        // same day give 3 and trigger the C substitution.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01100|01100B"), context.billingQuartal, datum) == 3;
    }

}
