package com.bellano.kvdt.optimizer.rules.hzv.ikk;

import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static com.bellano.kvdt.model.ActionType.ENTFERNEN;
import static com.bellano.kvdt.model.ActionType.POTENTIAL;
import static com.bellano.kvdt.model.ActionType.UEBERPRUEFEN;
import static com.bellano.kvdt.model.Quartal.getBisJahresanfang;
import static com.bellano.kvdt.model.Quartal.getBisVorvorjahr;
import static com.bellano.kvdt.optimizer.misc.Hzv.BUNDESWEIT_BAHNBKK;
import static com.bellano.kvdt.optimizer.misc.Quartale.AQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_JAHRESANFANG;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_VORVORJAHR;
import static com.bellano.kvdt.optimizer.misc.Quartale.VQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVVQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVVVQ;
import static java.util.Arrays.asList;

@Rules(RuleCategory.HZV)
public class BahnBkkRules {
    private static final Map<String, String> mapping = new HashMap<>();

    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U8 (01718) nur einmal bis 50. Lebensmonat möglich",
            gnr = "01718", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ, VQ})
    public static boolean u8OnlyOnce(RuleContext context, Patient patient) {
        // The hasLeistung guard means a repeat is reported only when the billing quarter itself
        // has a 01718. Two in quartalMinus1 alone do not fire. With one in each quarter the count
        // is 2, and the rule is reported.
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("01718"), context.billingQuartal) &&
                patient.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("01718"), asList(context.billingQuartal,
                        context.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U8 (01718) " +
            "nur zwischen 43. und 50. Lebensmonat möglich",
            gnr = "01718", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({AQ})
    public static boolean u8OutsideAgeRange(RuleContext context, Patient patient, Date date) {
        // Ages 1261 to 1500 days inclusive pass. An age of 1260 or 1501 days is reported.
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("01718"), context.billingQuartal, date) &&
                (patient.getAlterInTage(date) < 1261 || patient.getAlterInTage(date) > 1500);
    }

    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U9 (01719) im 58. bis 66. Lebensmonat möglich",
            gnr = "01719", action = POTENTIAL, hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({AQ, VQ, VVQ})
    public static boolean u9PotentialInAgeRange(RuleContext context, Patient patient, Date date) {
        // Any 01719 in the billing quarter or the two before it suppresses the suggestion.
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("01719"), asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2))) {
            // The exclusive bounds 1710 and 1981 give the same window of 1711 to 1980 days that
            // u9OutsideAgeRange accepts. Change both together, or a suggested U9 gets flagged by
            // the age rule.
            return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, date) &&
                    patient.getAlterInTage(date) > 1710 && patient.getAlterInTage(date) < 1981;
        }
        return false;
    }

    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U9 (01719) " +
            "nur einmal bis 66. Lebensmonat möglich",
            gnr = "01719", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ, VQ, VVQ})
    public static boolean u9OnlyOnce(RuleContext context, Patient patient) {
        // Same pattern as u8OnlyOnce, with the window extended to quartalMinus2.
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("01719"), context.billingQuartal) &&
                patient.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("01719"), asList(context.billingQuartal,
                        context.quartalMinus1, context.quartalMinus2)) > 1;
    }

    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U9 (01719) " +
            "nur zwischen 58. und 66. Lebensmonat möglich",
            gnr = "01719", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({AQ})
    public static boolean u9OutsideAgeRange(RuleContext context, Patient patient, Date date) {
        // Ages 1711 to 1980 days inclusive pass, matching the window in u9PotentialInAgeRange.
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("01719"), context.billingQuartal, date) &&
                (patient.getAlterInTage(date) < 1711 || patient.getAlterInTage(date) > 1980);
    }

    @Rule(name = "HzV BAHN-BKK Jugendgesundheitsuntersuchung J1 (01720) im 13. bis 15. Lebensjahr möglich",
            gnr = "01720", action = POTENTIAL, hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({AQ, BIS_VORVORJAHR})
    public static boolean youthCheckPotential(RuleContext context, Patient patient, Date date) {
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("01720"), getBisVorvorjahr(context.billingQuartal))) {
            // Suggested only on a date that already carries a 0000. The test 11 < age < 16 accepts
            // 12 to 15, the same span youthCheckInAgeRange keeps.
            return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, date) &&
                    patient.getAlterAnTag(date) > 11 && patient.getAlterAnTag(date) < 16;
        }
        return false;
    }

    @Rule(name = "HzV BAHN-BKK Jugendgesundheitsuntersuchung J1 (01720) " +
            "nur einmal bis 15. Lebensjahr möglich",
            gnr = "01720", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ, BIS_VORVORJAHR})
    public static boolean youthCheckOnlyOnce(RuleContext context, Patient patient) {
        // Same pattern as u8OnlyOnce, counted over getBisVorvorjahr(billingQuartal).
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("01720"), context.billingQuartal) &&
                patient.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("01720"), getBisVorvorjahr(context.billingQuartal)) > 1;
    }

    @Rule(name = "HzV BAHN-BKK Jugendgesundheitsuntersuchung J1 (01720) " +
            "nur zwischen 13. und 15. Lebensjahr möglich",
            gnr = "01720", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({AQ})
    public static boolean youthCheckInAgeRange(RuleContext context, Patient patient, Date date) {
        // Ages 12 to 15 pass. Keep this range aligned with youthCheckPotential.
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("01720"), context.billingQuartal, date) &&
                (patient.getAlterAnTag(date) < 12 || patient.getAlterAnTag(date) > 15);
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) " +
            "nur einmal im Kalenderjahr abrechenbar",
            gnr = "00030", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ, BIS_JAHRESANFANG})
    public static boolean diabetesScreeningOnlyOncePerYear(RuleContext context, Patient patient) {
        // Fires only when the billing quarter has a 00030 and there is more than one across the
        // getBisJahresanfang range.
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00030"), context.billingQuartal) &&
                patient.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("00030"), getBisJahresanfang(context.billingQuartal)) > 1;
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von " +
            "Diabetes-LUTS (00030) und Nachsorge (00031) im Behandlungsfall nicht nebeneinander abrechenbar",
            gnr = "00031", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ})
    public static boolean diabetesScreeningWithFollowUpExclusive(RuleContext context, Patient patient) {
        // Reported when both codes occur anywhere in the billing quarter, regardless of date or
        // LANR.
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00030"), context.billingQuartal) &&
                patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00031"), context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) " +
            "ist nur durch den Betreuungsarzt abrechenbar",
            gnr = "00030", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ})
    public static boolean diabetesScreeningOnlyByCaregiver(RuleContext context, Patient patient) {
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00030"), context.billingQuartal)) {
            return false;
        }
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }
        // Both guards above must pass first, so that each getLeistung here has an entry to read
        // the LANR from. Only the first match of each code is compared. With several 0004/0005
        // entries from different doctors, the result depends on which one comes first. Returns
        // true when both LANRs are equal.
        return patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("00030"), 1L,
                context.billingQuartal).getLanr().equals(patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
                1L, context.billingQuartal).getLanr());
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) " +
            "nur mit gesicherter Diabetesdiagnose abrechenbar",
            gnr = "00030", action = UEBERPRUEFEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ})
    public static boolean diabetesScreeningRequiresDiagnosis(RuleContext context, Patient patient) {
        // A "G" diagnosis beginning with E10 to E14, such as E11.9, clears the rule before 00030
        // is even looked up. Without such a diagnosis, every 00030 in the quarter is flagged for
        // review.
        if (patient.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14", "G", context.billingQuartal)) {
            return false;
        }
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00030"), context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) " +
            "nur ohne bisher bekannte neurologische Komplikationen abrechenbar",
            gnr = "00030", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ, VQ, VVQ, VVVQ, VVVVQ})
    public static boolean diabetesScreeningNoNeuroComplications(RuleContext context, Patient patient) {
        // Diagnoses are searched only in the four prior quarters. A complication first coded in
        // the billing quarter does not remove the 00030.
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00030"), context.billingQuartal) &&
                patient.hasDiagnoseBeginntMit("E10.4|E11.4|E12.4|E13.4|E14.4|N31.1|N31.2", "G",
                asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4));
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorge (00031) " +
            "nur einmal im Behandlungsfall abrechenbar",
            gnr = "00031", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ})
    public static boolean followUpOnlyOncePerCase(RuleContext context, Patient patient) {
        // No presence guard is needed, since a count above 1 already implies a 00031 this quarter.
        return patient.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("00031"), context.billingQuartal) > 1;
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle (00031) " +
            "bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung LUTS (00030) möglich",
            gnr = "00031", action = POTENTIAL, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ})
    public static boolean followUpPotentialWithinYear(RuleContext context, Patient patient) {
        // Nothing is suggested once a 00030 or 00031 is already billed this quarter.
        if (patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00030|00031"), context.billingQuartal)) {
            return false;
        }
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal)) {
            return false;
        }
        // Only the first 0000 of the quarter (index 1L) supplies the LANR compared below. Further
        // 0000 entries by other doctors are ignored.
        ScheinLeistung leistung = patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0000"),
                1L, context.billingQuartal);
        // Requires a 00030 by the same LANR as that 0000 in one of the three previous quarters.
        // The billing quarter and older quarters are not searched here.
        if (patient.getLeistungen(asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)).stream().anyMatch(leistung2 ->
                leistung2.getGnr().equals(BUNDESWEIT_BAHNBKK.gnr("00030")) &&
                        leistung2.getLanr().equals(leistung.getLanr()))) {
            // Continues only when this LANR has neither a 0004 nor a 0005 in the billing quarter.
            if (!patient.getLeistungen(context.billingQuartal).stream().anyMatch(leistung2 ->
                    (leistung2.getGnr().equals(BUNDESWEIT_BAHNBKK.gnr("0004")) || leistung2.getGnr().equals(BUNDESWEIT_BAHNBKK.gnr("0005"))) &&
                            leistung2.getLanr().equals(leistung.getLanr()))) {
                // One earlier 00031 gives a count of 1 and passes. Two give 2 and end here without
                // a suggestion.
                if (patient.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("00031"), asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) < 2) {
                    // Uses an exact hasDiagnose match with the same code list that
                    // followUpRequiresDiagnosis checks with a prefix match.
                    return patient.hasDiagnose("E10.4|E11.4|E12.4|E13.4|E14.4|" +
                            "E10.7|E11.7|E12.7|E13.7|E14.7|N31.1|N31.2", "G", context.billingQuartal);
                }
            }
        }
        return false;
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle " +
            "bei positiven Befund (00031) ist nur durch den Betreuungsarzt abrechenbar",
            gnr = "00031", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ})
    public static boolean followUpOnlyByCaregiverOnPositive(RuleContext context, Patient patient) {
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00031"), context.billingQuartal)) {
            return false;
        }
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }
        // Same first-entry LANR comparison as diabetesScreeningOnlyByCaregiver, applied to 00031.
        return patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("00031"), 1L,
                context.billingQuartal).getLanr().equals(patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
                1L, context.billingQuartal).getLanr());
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle " +
            "bei positiven Befund (00031) ohne entsprechende gesicherte Diagnose",
            gnr = "00031", action = UEBERPRUEFEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ})
    public static boolean followUpRequiresDiagnosis(RuleContext context, Patient patient) {
        // Prefix match, so a more specific code such as E11.40 also clears the rule.
        if (patient.hasDiagnoseBeginntMit("E10.4|E11.4|E12.4|E13.4|E14.4|" +
                "E10.7|E11.7|E12.7|E13.7|E14.7|N31.1|N31.2", "G", context.billingQuartal)) {
            return false;
        }
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00031"), context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) " +
            "nur einmal im Kalenderjahr abrechenbar",
            gnr = "00032", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ, BIS_JAHRESANFANG})
    public static boolean neuropathyScreeningOnlyOncePerYear(RuleContext context, Patient patient) {
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00032"), context.billingQuartal) &&
                patient.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("00032"), getBisJahresanfang(context.billingQuartal)) > 1;
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) " +
            "und Nachsorge (00033) im Behandlungsfall nicht nebeneinander abrechenbar",
            gnr = "00032", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ})
    public static boolean neuropathyWithFollowUpExclusive(RuleContext context, Patient patient) {
        // Reported when 00032 and 00033 share the billing quarter, regardless of date or LANR.
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00032"), context.billingQuartal) &&
                patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00033"), context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) " +
            "ist nur durch den Betreuungsarzt abrechenbar",
            gnr = "00032", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ})
    public static boolean neuropathyOnlyByCaregiver(RuleContext context, Patient patient) {
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00032"), context.billingQuartal)) {
            return false;
        }
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }
        // Same first-entry LANR comparison as diabetesScreeningOnlyByCaregiver, applied to 00032.
        return patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("00032"), 1L,
                context.billingQuartal).getLanr().equals(patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
                1L, context.billingQuartal).getLanr());
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) " +
            "nur mit gesicherter Diabetesdiagnose abrechenbar",
            gnr = "00032", action = UEBERPRUEFEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ})
    public static boolean neuropathyRequiresDiagnosis(RuleContext context, Patient patient) {
        // Same diagnosis gate as diabetesScreeningRequiresDiagnosis, applied to 00032.
        if (patient.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14", "G", context.billingQuartal)) {
            return false;
        }
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00032"), context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) " +
            "nur ohne bisher bekannte Neuropathie abrechenbar",
            gnr = "00032", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ, VQ, VVQ, VVVQ, VVVVQ})
    public static boolean neuropathyNoPriorNeuropathy(RuleContext context, Patient patient) {
        // As with 00030, only the four prior quarters are searched for an existing neuropathy
        // diagnosis.
        if (patient.hasDiagnoseBeginntMit("E10.4|E11.4|E12.4|E13.4|E14.4|" +
                "G59.0|G63.2|G99.0", "G", asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4))) {
            return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00032"), context.billingQuartal);
        }
        return false;
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle " +
            "bei positiven Befund (00033) einmal im Behandlungsfall abrechenbar",
            gnr = "00033", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ})
    public static boolean followUpOnlyOnceInCase(RuleContext context, Patient patient) {
        // A count above 1 implies presence, so there is no separate hasLeistung check.
        return patient.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("00033"), context.billingQuartal) > 1;
    }
}
