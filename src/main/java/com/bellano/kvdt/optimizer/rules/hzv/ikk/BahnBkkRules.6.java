package com.bellano.kvdt.optimizer.rules.hzv.ikk;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.ScheinLeistung;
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

@Rules(RuleCategory.HZV)
public class BahnBkkRules {

    private static final String chronicIcdCodes = "E10|E11|E12|E13|E14|I10|I11|I12|I13|I15";
    private static final String bahnBkkIks = "108434875|108539520|108734889|108939535|108939546|109531272|109920514"
                                             + "|109920525|109920536|109920547|109920558|109920569|109928636|109929114"
                                             + "|109929249|109936829|109936830|109936841|109936852|109936863|109936874"
                                             + "|109937944|109937955|109938319|109938320|109938331|109938342|109938353|109938503";

    private static final Map<String, String> cache = new HashMap<>();

    @Rule(
            name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) nur ohne bisher bekannte Nierenerkrankung abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00034",
            hzv = Hzv.BUNDESWEIT_BAHNBKK
    )
    @RuleRequirement({Quartale.AQ,
                      Quartale.VQ,
                      Quartale.VVQ,
                      Quartale.VVVQ,
                      Quartale.VVVVQ,
                      Quartale.VVVVQ})
    public static boolean kidneyDiseaseOnlyWithoutPrior(RuleContext context, Patient patient) {
        // The diagnosis is looked up only in the four quarters before the billing quarter. A
        // diagnosis first recorded in the billing quarter does not trigger removal.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), context.billingQuartal)
               && patient.hasDiagnoseBeginntMit("N18|N19|I12.0|I13.1|I13.2|Z49|Z99.2",
                                                "G",
                                                Arrays.asList(context.quartalMinus1,
                                                              context.quartalMinus2,
                                                              context.quartalMinus3,
                                                              context.quartalMinus4));
    }

    @Rule(
            name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positivem Befund (00037) einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00037",
            hzv = Hzv.BUNDESWEIT_BAHNBKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean followUpRepeatExceeded(RuleContext context, Patient patient) {
        // One 00037 per quarter is allowed. The rule fires from the second entry on.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00037"), context.billingQuartal) > 1;
    }

    @Rule(
            name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positivem Befund (00037) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung-chron. Nierenkrankheit (00036) möglich",
            action = ActionType.POTENTIAL,
            gnr = "00037",
            hzv = Hzv.BUNDESWEIT_BAHNBKK
    )
    @RuleRequirement({Quartale.AQ,
                      Quartale.VQ,
                      Quartale.VVQ,
                      Quartale.VVVQ})
    public static boolean followUpWithinYearLimit(RuleContext context, Patient patient) {
        // If 00036 or 00037 is already billed this quarter, there is nothing left to suggest.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036|00037"), context.billingQuartal)) {
            return false;
        }
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal)) {
            return false;
        }

        // The check above guarantees that a 0000 entry exists in the billing quarter, so its LANR
        // can be read. That LANR identifies the doctor against whom the earlier 00036 and the
        // 0004/0005 entries are matched.
        ScheinLeistung leistung = patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), 1L, context.billingQuartal);
        // An 00036 by the same doctor in any of the three previous quarters blocks the suggestion.
        // Together with the billing quarter, this covers four quarters.
        if (patient.getLeistungen(Arrays.asList(context.quartalMinus1,
                                                context.quartalMinus2,
                                                context.quartalMinus3))
                .stream()
                .anyMatch(l -> l.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"))
                               && l.getLanr()
                                   .equals(leistung.getLanr()))) {
            return false;
        }
        // A 0004 or 0005 by the same doctor in the billing quarter also blocks the suggestion.
        if (patient.getLeistungen(context.billingQuartal)
                .stream()
                .anyMatch(l -> (l.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004"))
                                || l.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005")))
                               && l.getLanr()
                                   .equals(leistung.getLanr()))) {
            return false;
        }
        // Only 00037 entries in the three previous quarters count. With one earlier 00037, 1 < 2
        // and the suggestion still fires; with two, it does not. Both diagnosis checks must also
        // hold in the billing quarter, and only diagnoses marked "G" count.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00037"),
                                        Arrays.asList(context.quartalMinus1,
                                                      context.quartalMinus2,
                                                      context.quartalMinus3)) < 2
               && patient.hasDiagnose("E10.2|E11.2|E12.2|E13.2|E14.2|E10.7|E11.7|E12.7|E13.7|E14.7|I12.0|I13.1|I13.2|Z99.2",
                                      "G",
                                      context.billingQuartal)
               && patient.hasDiagnoseBeginntMit("N18|N19|Z49", "G", context.billingQuartal);
    }

    @Rule(
            name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positivem Befund (00037) ist nur durch den Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00037",
            hzv = Hzv.BUNDESWEIT_BAHNBKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean followUpOnlyByCareDoctor(RuleContext context, Patient patient) {
        // Both guards must pass before getLeistung is called below. Each call reads the LANR of a
        // matching entry, so that entry has to exist.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00037"), context.billingQuartal)) {
            return false;
        }
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }
        // Only the first 00037 and the first 0004|0005 entry of the quarter are compared. A later
        // 00037 by another doctor does not change the result.
        return !patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00037"), 1L, context.billingQuartal)
                .getLanr()
                .equals(patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal)
                                .getLanr());
    }

    @Rule(
            name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorge (00037) ohne entsprechende gesicherte Diagnose",
            action = ActionType.UEBERPRUEFEN,
            gnr = "00035",
            hzv = Hzv.BUNDESWEIT_BAHNBKK
    )
    @RuleRequirement({Quartale.AQ,
                      Quartale.VQ,
                      Quartale.VVQ,
                      Quartale.VVVQ,
                      Quartale.VVVVQ})
    public static boolean followUpWithoutDiagnosis(RuleContext context, Patient patient) {
        // Any matching "G" diagnosis in the billing quarter ends the check. The pattern "I12." is
        // written with a trailing dot, unlike the other entries.
        if (patient.hasDiagnoseBeginntMit(
                "E10.2|E11.2|E12.2|E13.2|E14.2|E10.7|E11.7|E12.7|E13.7|E14.7|I12.|I13.1|I13.2|N18|Z49|N19|Z99.2",
                "G",
                context.billingQuartal)) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00037"), context.billingQuartal);
    }

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme I (01100) am Behandlungstag nicht neben Zielauftragspauschale (0005) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01100",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenUseINextToTargetFee(RuleContext context, Patient patient, Date day) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01100"), context.billingQuartal, day)
               && patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005"), context.billingQuartal, day);
    }

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme I (01100) in Ausnahmefällen mehrfach am Behandlungstag abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01100",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenUseIMultipleDaily(RuleContext context, Patient patient, Date day) {
        // More than one 01100 on the same day is flagged for review, not removed.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01100"), context.billingQuartal, day)
               > 1;
    }

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme II (01101) am Behandlungstag nicht neben Zielauftragspauschale (0005) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01101",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenUseIINextToTargetFee(RuleContext context, Patient patient, Date day) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01101"), context.billingQuartal, day)
               && patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005"), context.billingQuartal, day);
    }

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme II (01101) in Ausnahmefällen mehrfach am Behandlungstag abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01101",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenUseIIMultipleDaily(RuleContext context, Patient patient, Date day) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01101"), context.billingQuartal, day)
               > 1;
    }

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme I zweite am gleichen Tag in 01100B umsetzen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01100",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenUseISecondToB(RuleContext context, Patient patient, Date day) {
        // This fires on exactly two entries that day. A third one is handled by the 01100C rule,
        // which also counts 01100B.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01100"), context.billingQuartal, day)
               == 2;
    }

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme I dritte am gleichen Tag in 01100C umsetzen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01100|01100B",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenUseIThirdToC(RuleContext context, Patient patient, Date day) {
        // 01100 and 01100B are counted together. For example, 01100 + 01100B + 01100 on one day
        // gives 3, and the rule fires. Four or more does not match.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01100|01100B"),
                                                context.billingQuartal,
                                                day)
               == 3;
    }

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme I dritte am gleichen Tag (01100C) nur 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01100C",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenUseIThirdOnceDaily(RuleContext context, Patient patient, Date day) {
        // The third-of-day variant may appear once per day. A second 01100C on the same day fires.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01100C"), context.billingQuartal, day)
               > 1;
    }

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme II zweite am gleichen Tag in 01101B umsetzen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01101",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenUseIISecondToB(RuleContext context, Patient patient, Date day) {
        // This fires on exactly two 01101 entries that day. A third one is handled by the 01101C
        // rule.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01101"), context.billingQuartal, day)
               == 2;
    }

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme II dritte am gleichen Tag in 01101C umsetzen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01101|01101B",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenUseIIThirdToC(RuleContext context, Patient patient, Date day) {
        // 01101 and 01101B are counted together. The rule fires only when the sum is exactly 3.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01101|01101B"),
                                                context.billingQuartal,
                                                day)
               == 3;
    }

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme II dritte am gleichen Tag (01101C) nur 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01101C",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenUseIIThirdOnceDaily(RuleContext context, Patient patient, Date day) {
        // A second 01101C on the same day fires.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01101C"), context.billingQuartal, day)
               > 1;
    }

    @Rule(
            name = "HzV BAHN-BKK Patient ist zu jung für Beratung zum Ultraschallscreening auf Bauchaortenaneurysmen (01747)",
            action = ActionType.ENTFERNEN,
            gnr = "01747",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean tooYoungForAortaScreening(RuleContext context, Patient patient, Date day) {
        // Age is taken on the treatment day itself. Only ages strictly below 65 fire, so a patient
        // aged 65 on that day passes.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01747"), context.billingQuartal, day)
               && patient.getAlterAnTag(day) < 65;
    }

    @Rule(
            name = "HzV BAHN-BKK Beratung zum Ultraschallscreening auf Bauchaortenaneurysmen (01747) nur bei Männern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01747",
            hzv = Hzv.BUNDESWEIT_BAHNBKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean aaaScreeningMaleOnly(RuleContext context, Patient patient) {
        // Every value other than "W" returns false here. getGeschlecht() must not be null, because
        // equals is called on its result.
        if (!patient.getGeschlecht().equals("W")) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01747"), context.billingQuartal);
    }

    @Rule(
            name = "HzV BAHN-BKK Beratung zum Ultraschallscreening auf Bauchaortenaneurysmen (01747) nur 1 Mal im Leben abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01747",
            hzv = Hzv.BUNDESWEIT_BAHNBKK
    )
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean aaaConsultationOnceInLifetime(RuleContext context, Patient patient) {
        // An entry in the billing quarter alone is not enough. The rule fires only when the range
        // returned by Quartal.getBisVorjahrOhneAq holds more than one 01747.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01747"), context.billingQuartal)
               && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01747"),
                                           Quartal.getBisVorjahrOhneAq(context.billingQuartal))
                  > 1;
    }

    @Rule(
            name = "HzV BAHN-BKK Sonographische Untersuchung auf Bauchaortenaneurysmen (01748) nur 1 Mal im Leben abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01748",
            hzv = Hzv.BUNDESWEIT_BAHNBKK
    )
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean sonographyOnceInLifetime(RuleContext context, Patient patient) {
        // The same rule for 01748, but counted over the range returned by
        // Quartal.getBisVorvorjahr. More than one entry there fires.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01748"), context.billingQuartal)
               && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01748"),
                                           Quartal.getBisVorvorjahr(context.billingQuartal))
                  > 1;
    }

    @Rule(
            name = "HzV BAHN-BKK Patient ist zu jung für Sonographische Untersuchung auf Bauchaortenaneurysmen (01748)",
            action = ActionType.ENTFERNEN,
            gnr = "01748",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean tooYoungForSonography(RuleContext context, Patient patient, Date day) {
        // As with 01747, only ages strictly below 65 on the treatment day fire.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01748"), context.billingQuartal, day)
               && patient.getAlterAnTag(day) < 65;
    }

    @Rule(
            name = "HzV BAHN-BKK Sonographische Untersuchung auf Bauchaortenaneurysmen (01748) nur bei Männern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01748",
            hzv = Hzv.BUNDESWEIT_BAHNBKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean sonographyFemaleOnly(RuleContext context, Patient patient) {
        // Every value other than "W" returns false here. The rule fires for a "W" patient with
        // 01748 in the billing quarter.
        if (!patient.getGeschlecht().equals("W")) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01748"), context.billingQuartal);
    }

    @Rule(
            name = "HzV BAHN-BKK Kleinchirurgischer Eingriff höchstens 5 mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02300|02301|02302|02300B|02301B|02302B|02300C|02301C|02302C|02300D|02301D|02302D|02300E|02301E|02302E",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryMoreThanFiveDaily(RuleContext context, Patient patient, Date day, String gnr) {
        // gnr is the single code being checked, passed in by the caller. A sixth entry of it on
        // one day fires, unless one of the listed "G" diagnoses exists in the billing quarter.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr(gnr), context.billingQuartal, day) > 5
               && !patient.hasDiagnose(
                "D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9",
                "G",
                context.billingQuartal);
    }

    @Rule(
            name = "HzV BAHN-BKK Kleinchirurgischer Eingriff am Behandlungstag mehrfach nebeneinander ohne entsprechende Diagnose nicht abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "02300|02301|02302|02300B|02301B|02302B|02300C|02301C|02302C|02300D|02301D|02302D|02300E|02301E|02302E",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryAdjacentWithoutDiagnosis(RuleContext context,
                                                               Patient patient,
                                                               Date day,
                                                               String gnr) {
        // A second entry of the same code on one day fires review when no "G" diagnosis starting
        // with D22 or T01 exists in the billing quarter.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr(gnr), context.billingQuartal, day) > 1
               && !patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    @Rule(
            name = "HzV BAHN-BKK Kleinchirurgischer Eingriff I (02300) zweiter Eingriff in 02300B umsetzen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "02300",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgerySecondToB(RuleContext context, Patient patient, Date day) {
        // Exactly two 02300 on one day, with a D22/T01 "G" diagnosis, is flagged for conversion of
        // the second entry to 02300B.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("02300"), context.billingQuartal, day)
               == 2
               && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    @Rule(
            name = "HzV BAHN-BKK Kleinchirurgischer Eingriff I zweiter Eingriff (02300B) nur neben 02300 abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "02300B",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryBOnlyNextTo(RuleContext context, Patient patient, Date day) {
        // An 02300B on a day with no 02300 is flagged, but only when the D22/T01 diagnosis is
        // present.
        return patient.hasLeistung("02300B", context.billingQuartal, day)
               && !patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("02300"), context.billingQuartal, day)
               && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

}
