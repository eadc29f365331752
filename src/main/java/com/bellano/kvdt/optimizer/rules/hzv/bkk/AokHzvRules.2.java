package com.bellano.kvdt.optimizer.rules.hzv.bkk;
import com.bellano.kvdt.data.ChronicCodeSets;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.ScheinLeistung;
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
import java.util.List;
import java.util.stream.Collectors;

/**
 * Each check returns true, or a code text, when the situation named in its rule holds for the
 * billing quarter.
 */
@Rules(RuleCategory.HZV)
public class AokHzvRules {

    // Psychiatric and psychosomatic diagnosis code prefixes
    private static final String PSYCHIATRIC_DIAGNOSES = "F32|F33|F34.1|F40|F41|F42|F45|F44|F43|F50|F51|F52|F6|F90|F91|F92|F93|F94|F95|F96|F97|F98";

    // =========================================================================
    // AOK/Bayern - Zuordnung zur Basispauschale
    // =========================================================================

    @Rule(name = "HzV AOK Pauschale Palliativpatienten ({gnr}) ist nur bei mehr als einem persönlichen Arzt-Patienten-Kontakt im Quartal abrechenbar",
            gnr = "0001|0001A|0001B|0001C|0001D|0001E|0001F",
            hzv = Hzv.BAYERN_AOK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPalliativeMinContacts(RuleContext ctx, Patient patient, String gnr) {
        // The gnr alternation is matched by prefix, so every 0001 variant counts. It fires when
        // the patient has zero or one contact in the billing quarter, because the rule needs at
        // least two.
        return patient.hasHzvLeistungBeginntMit(gnr, Hzv.BAYERN_AOK, ctx.billingQuartal)
                && patient.getAPKCount(false, ctx.billingQuartal) < 2;
    }

    @Rule(name = "HzV AOK kontaktabhängige Vertreterpauschale (0004) nicht neben Pauschale onkologischer Patienten (0002) abrechenbar",
            gnr = "0004", hzv = Hzv.BAYERN_AOK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkSubstituteWithOncology(RuleContext ctx, Patient patient) {
        // This is quarter-wide. Both codes anywhere in the billing quarter fire the rule, not only
        // on one day.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), ctx.billingQuartal);
    }

    @Rule(name = "HzV AOK Zielauftragspauschale (0005) nicht neben Pauschale onkologischer Patienten (0002) abrechenbar",
            gnr = "0005", hzv = Hzv.BAYERN_AOK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkTargetOrderWithOncology(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0005"), ctx.billingQuartal);
    }

    @Rule(name = "HzV AOK Pauschale onkologischer Patienten (0002) ist nur bei mehr als einem persönlichen Arzt-Patienten-Kontakt im Quartal abrechenbar",
            gnr = "0002", hzv = Hzv.BAYERN_AOK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkOncologyMinContacts(RuleContext ctx, Patient patient) {
        // Zero or one contact is too few. Two or more keep 0002.
        return patient.getAPKCount(false, ctx.billingQuartal) < 2
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), ctx.billingQuartal);
    }

    @Rule(name = "HzV AOK Pauschale Onkologiepatienten (0002) nicht neben Chronikerpauschale (0003) abrechenbar",
            gnr = "0003", hzv = Hzv.BAYERN_AOK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkOncologyWithChronic(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0003"), ctx.billingQuartal);
    }

    /**
     * Keyed to 0004 in the annotation, while the condition needs both 0004 and 2009 in the
     * quarter.
     */
    @Rule(name = "HzV AOK onkologisches Konsil (2009) ist nur durch den Betreuungsarzt abrechenbar, nicht im Vertretungsfall",
            gnr = "0004", hzv = Hzv.BAYERN_AOK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkConsultSubstitute(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("2009"), ctx.billingQuartal);
    }

    /**
     * Keyed to 0005, with the same pairing as the 0004 rule above.
     */
    @Rule(name = "HzV AOK onkologisches Konsil (2009) ist nur durch den Betreuungsarzt abrechenbar, nicht im Auftragsfall",
            gnr = "0005", hzv = Hzv.BAYERN_AOK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkConsultTargetOrder(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0005"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("2009"), ctx.billingQuartal);
    }

    @Rule(name = "HzV AOK onkologisches Konsil (2009) ist nicht öfter als 1 Mal im Quartal abrechenbar",
            gnr = "2009", hzv = Hzv.BAYERN_AOK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkConsultMaxOncePerQuarter(RuleContext ctx, Patient patient) {
        // One consult is allowed. Two or more in the quarter fire the rule.
        return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("2009"), ctx.billingQuartal) > 1;
    }

    @Rule(name = "HzV AOK Pauschale Onkologiepatienten (0002) abgerechnet, eventuell ist ein onkologisches Konsil (2009) erfolgt, jedoch nicht abgerechnet worden",
            gnr = "2009", hzv = Hzv.BAYERN_AOK,
            action = ActionType.NACHTRAGEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkMissingConsult(RuleContext ctx, Patient patient) {
        // This is a hint only. It fires for every quarter with 0002 and no 2009, whatever the
        // contact count.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("2009"), ctx.billingQuartal);
    }

    @Rule(name = "HzV AOK kontaktabhängige Vertreterpauschale (0004) nicht neben Zielauftragspauschale (0005) am selben Tag abrechenbar",
            gnr = "0004", hzv = Hzv.BAYERN_AOK,
            action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkSubstituteSameDay(RuleContext ctx, Patient patient, Date date) {
        // Both codes must fall on the given date. The same pair on different days of the quarter
        // does not fire.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), ctx.billingQuartal, date)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0005"), ctx.billingQuartal, date);
    }

    @Rule(name = "HzV AOK Kennzeichnungsziffer (88192) ist nur im KV-Schein abzurechnen, nicht im HzV-Schein",
            gnr = "88192",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkKvOnlyCode(RuleContext ctx, Patient patient) {
        // This looks for the HzV-mapped 88192. The plain marker on the KV-Schein is expected and
        // is read by the next rule and by determineHzvPauschale.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("88192"), ctx.billingQuartal);
    }

    @Rule(name = "HzV AOK die lebenslangen Arztnummern im HzV-Schein und im KV-Schein sollten der gleiche Betreuungsarzt sein",
            gnr = "88192",
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkSameBetreuungsarzt(RuleContext ctx, Patient patient) {
        // This check uses the plain 88192, not the HzV-mapped code, because the KV-Schein marker
        // is the reference side.
        if (!patient.hasLeistung("88192", ctx.billingQuartal)) {
            return false;
        }

        // LANR from the KV-Schein (88192)
        String lanr = patient.getAPK(false, ctx.billingQuartal, 1,
                LeistungPredicates.gnrIn("88192")).getLanr();

        // LANR from the first Betreuungspauschale found in the HzV-Schein
        String betreuungsLanr = null;
        // The branches run in the order 0000, 0001*, 0002, 0004. Only the first pauschale present
        // is compared, even if later ones were billed by a different LANR.
        if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), ctx.billingQuartal)) {
            betreuungsLanr = patient.getAPK(false, ctx.billingQuartal, 1,
                    LeistungPredicates.gnrIn(Hzv.BAYERN_AOK.gnr("0000"))).getLanr();
        } else if (patient.hasHzvLeistungBeginntMit("0001", Hzv.BAYERN_AOK, ctx.billingQuartal)) {
            // The prefix predicate takes the first contact with any 0001 variant, such as 0001C.
            betreuungsLanr = patient.getAPK(false, ctx.billingQuartal, 1,
                    LeistungPredicates.gnrStartsWith(Hzv.BAYERN_AOK.gnr("0001"))).getLanr();
        } else if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), ctx.billingQuartal)) {
            betreuungsLanr = patient.getAPK(false, ctx.billingQuartal, 1,
                    LeistungPredicates.gnrIn(Hzv.BAYERN_AOK.gnr("0002"))).getLanr();
        } else if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), ctx.billingQuartal)) {
            betreuungsLanr = patient.getAPK(false, ctx.billingQuartal, 1,
                    LeistungPredicates.gnrIn(Hzv.BAYERN_AOK.gnr("0004"))).getLanr();
        }

        // Fires only when one of the four Betreuungspauschalen was found and its LANR differs from
        // the KV one. If the KV contact's LANR is null while the HzV one is not, equals fails and
        // the rule fires.
        return betreuungsLanr != null && !betreuungsLanr.equals(lanr);
    }

    @Rule(name = "HzV AOK Doppelabrechnung von Betreuungspauschalen (0000, 0001*, 0002 oder 0004) im HzV-Schein und der Versichertenpauschale (0300*) im KV-Schein ist ausgeschlossen",
            gnr = "0300*",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkDoubleBillingVersicherten(RuleContext ctx, Patient patient) {
        // Special case: 03008 or 04008 + 88196 combination is allowed
        if (patient.hasLeistungBeginntMit("03008|04008", ctx.billingQuartal) &&
                patient.hasLeistungBeginntMit("88196", ctx.billingQuartal)) {
            // Either 03008 or 04008 together with 88196 switches the whole rule off for the
            // quarter, whatever HzV pauschalen exist.
            return false;
        }

        // Prefix matching means "0300" also catches 03008. So 03008 with an HzV pauschale but
        // without 88196 is still flagged.
        return patient.hasHzvLeistungBeginntMit("0000|0001|0002|0004", Hzv.BAYERN_AOK, ctx.billingQuartal)
                && patient.hasLeistungBeginntMit("0300", ctx.billingQuartal);
    }

    // =========================================================================
    // AOK/Bayern - Auswahl der Basispauschale für HzV-Schein
    // =========================================================================

    @Rule(name = "HzV AOK für Patienten welche mit der Pseudoziffer 88192 gekennzeichnet wurden HzV-Schein anlegen und Pauschale ansetzen",
            hzv = Hzv.BAYERN_AOK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String determineHzvPauschale(RuleContext ctx, Patient patient) {
        // If already has HZV pauschale, nothing to do
        if (patient.hasHzvLeistungBeginntMit("0000|0001|0002|0004", Hzv.BAYERN_AOK, ctx.billingQuartal)) {
            // A null result means no suggestion. A pauschale already billed in the billing quarter
            // stops the suggestion even without 88192.
            return null;
        }

        // Check if 88192 is present
        if (!patient.hasLeistung("88192", ctx.billingQuartal)) {
            // Without the 88192 marker in the billing quarter, no HzV-Schein is proposed.
            return null;
        }

        // 1) 0000
        if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))) {
            // Only the two previous quarters count as history. A 0000 billed there wins over
            // everything below, even a Z51.5 or oncology diagnosis in the billing quarter.
            return "0000";
        }

        // 2) 0001* (including Z51.5)
        boolean has0001 = patient.hasHzvLeistungBeginntMit("0001", Hzv.BAYERN_AOK, Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2));
        boolean hasPalliativDiag = patient.hasDiagnose("Z51.5", true, ctx.billingQuartal);

        // Subgroups are tested in the order A to F and the first match wins. G12.1 appears in both
        // the A and B lists, so it always yields 0001A. A patient matching several lists gets the
        // earliest letter.
        if (has0001 || hasPalliativDiag) {
            // 2a) 0001A
            if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001A"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))
                    || patient.hasDiagnoseBeginntMit("G71.0|G71.2|G11.0|G11.1|G11.3|G11.4|G11.8|G11.9|G12.0|G12.1|" +
                    "G80.0|G80.1|G80.2|G80.3|G80.4|G80.8|G80.9|G93.1", "G", ctx.billingQuartal)) {
                return "0001A";
            }

            // 2b) 0001B
            if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001B"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))
                    || patient.hasDiagnoseBeginntMit("G35.10|G35.11|G35.20|G35.21|G35.30|G35.31|" +
                    "G37.0|G37.1|G37.2|G37.3|G37.4|G37.5|G37.8|G37.9|" +
                    "G10|G11.2|G12.1|G12.2|G12.8|" +
                    "G13.0|G13.1|G13.2|" +
                    "G20.10|G20.11|G20.20|G20.21|" +
                    "F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|" +
                    "F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|" +
                    "F03|" +
                    "J43.0|J43.1|J43.2|J43.8|J43.9|J44.80", "G", ctx.billingQuartal)) {
                return "0001B";
            }

            // 2c) 0001C
            if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001C"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))
                    || patient.hasDiagnoseBeginntMit("C78.0|C78.1|C78.2|C78.3|C78.4|C78.5|C78.6|C78.7|C78.8|" +
                    "C79.0|C79.1|C79.2|C79.3|C79.4|C79.5|C79.6|C79.7|" +
                    "C79.81|C79.82|C79.83|C79.84|C79.85|C79.86|C79.88", "G", ctx.billingQuartal)) {
                return "0001C";
            }

            // 2d) 0001D
            if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001D"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))
                    || patient.hasDiagnoseBeginntMit("G82.02|G82.03|G82.12|G82.13|G82.22|G82.23|" +
                    "G82.32|G82.33|G82.42|G82.43|G82.52|G82.53|" +
                    "G81.0|G81.1|G83.5", "G", ctx.billingQuartal)) {
                return "0001D";
            }

            // 2e) 0001E (F00.0/F00.1/F00.2/F00.9 + G30.0/G30.1/G30.8/G30.9)
            if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001E"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))
                    || (patient.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9", "G", ctx.billingQuartal)
                    && patient.hasDiagnoseBeginntMit("G30.0|G30.1|G30.8|G30.9", "G", ctx.billingQuartal))) {
                // Unless 0001E was billed before, both an F00 and a G30 diagnosis are needed.
                // Either one alone falls through to 0001F.
                return "0001E";
            }

            // 2f) 0001F
            if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001F"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))
                    || patient.hasDiagnoseBeginntMit("F50.00|F50.01|F50.2|F50.3|R54|R63.0|R63.3|R63.4|R63.6|R63.8|R64",
                            "G", ctx.billingQuartal)) {
                return "0001F";
            }

            // The patient qualifies for palliative care through history or Z51.5 but matches no
            // subgroup.
            return "0001";
        }

        // 3) 0002 (including oncology diagnoses)
        boolean has0002 = patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2));
        // Reached only when neither earlier 0001* nor Z51.5 applies, so oncology never overrides
        // palliative.
        boolean hasOncologyDiag = patient.hasDiagnose(ChronicCodeSets.joinBayernAokOncologyCodes(), true, ctx.billingQuartal);

        if (has0002 || hasOncologyDiag) {
            return "0002";
        }

        // 4) 0004 (Vertreterpauschale)
        if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))) {
            return "0004";
        }

        // Default: 0000
        return "0000";
    }

    @Rule(name = "HzV AOK {gnr} ist bei HzV eingeschriebenen Patienten nicht zu Lasten der HzV-Abrechnung abrechenbar",
            gnr = "32880|32881|32882|32030|32025|32031|32042|32035|32036|32037|32038|32039|32045",
            hzv = Hzv.BAYERN_AOK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHzvExcludedWhenEnrolled(RuleContext ctx, Patient patient, String gnr) {
        // Enrollment is read only from 0000 in the billing quarter. A patient billed only with
        // 0001*, 0002 or 0004 does not trigger this rule.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr(gnr), ctx.billingQuartal);
    }

    @Rule(name = "HzV AOK {gnr} ist bei HzV eingeschriebenen Patienten nicht zu Lasten der KV-Abrechnung abrechenbar",
            gnr = "32880|32881|32882|32030|32025|32031|32042|32035|32036|32037|32038|32039|32045",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkKvExcludedWhenEnrolled(RuleContext ctx, Patient patient, String gnr) {
        // Here gnr is checked in its plain KV form, while the sibling rule above checks the HzV
        // form of the same list.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), ctx.billingQuartal)
                && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "HzV AOK {gnr} ist bei HzV eingeschriebenen Patienten über den KV-Schein abzurechnen",
            gnr = "32026|32027|32128|32135|32150",
            hzv = Hzv.BAYERN_AOK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkKvBillingRequired(RuleContext ctx, Patient patient, String gnr) {
        // Fires whenever the HzV form of any listed code is billed, asking for a move to the
        // KV-Schein.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr(gnr), ctx.billingQuartal);
    }

    // =========================================================================
    // AOK/Bayern - Unzeit, Hausbesuch und Wegepauschale
    // =========================================================================

    @Rule(name = "HzV AOK Inanspruchnahme zur Unzeit (01100.2) ist nicht neben dem Hausbesuch (1410) abrechenbar, es sei denn der Patient wurde mehrmals am gleichen Tag besucht",
            gnr = "01100.2", hzv = Hzv.BAYERN_AOK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkUnzeitWithHausbesuch(RuleContext ctx, Patient patient, Date date) {
        // The same-date test alone decides. Both codes on one day fire the rule.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01100.2"), ctx.billingQuartal, date)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("1410"), ctx.billingQuartal, date);
    }

    @Rule(name = "HzV AOK Inanspruchnahme zur Unzeit (01100.2) ist nicht mehrfach am gleichen Tag abrechenbar",
            gnr = "01100.2", hzv = Hzv.BAYERN_AOK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkUnzeitMultiple(RuleContext ctx, Patient patient, Date date) {
        // The count is taken for this date only. One Unzeit per day passes.
        return patient.getLeistungCountFromDate(Hzv.BAYERN_AOK.gnr("01100.2"), ctx.billingQuartal, date) > 1;
    }

    @Rule(name = "HzV AOK im Hausbesuch (1410) kann auch eine Wegepauschale (4401, 4402, 4403) abgerechnet werden",
            hzv = Hzv.BAYERN_AOK, daily = true,
            action = ActionType.NACHTRAGEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static String determineWegepauschale(RuleContext ctx, Patient patient, Date date) {
        // Suggests a code only for a day with a house visit and no Wegepauschale yet. The three
        // previous quarters decide which code: 4401 beats 4402, which beats 4403, when several
        // were billed. With no history the default is 4401.
        if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("1410"), ctx.billingQuartal, date)
                && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("4401|4402|4403"), ctx.billingQuartal, date)) {
            // Prioritize by previous quartals
            if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("4401"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))) {
                return "4401";
            } else if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("4402"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))) {
                return "4402";
            } else if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("4403"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))) {
                return "4403";
            }
            return "4401"; // Default
        }
        return null;
    }

    @Rule(name = "HzV AOK neben der Wegepauschale (4401, 4402, 4403) sollte auch immer ein Hausbesuch abgerechnet werden",
            gnr = "4401|4402|4403",
            hzv = Hzv.BAYERN_AOK,
            daily = true,
            action = ActionType.NACHTRAGEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkWegeRequiresHausbesuch(RuleContext ctx, Patient patient, String gnr, Date date) {
        // The check runs once per code in the alternation and per day. A Wegepauschale on a day
        // without 1410 fires.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr(gnr), ctx.billingQuartal, date)
                && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("1410"), ctx.billingQuartal, date);
    }

    @Rule(name = "HzV AOK verschiedene Wegeziffern bei dem gleichen Patienten abgerechnet",
            hzv = Hzv.BAYERN_AOK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static String checkMultipleWegeziffern(RuleContext ctx, Patient patient) {
        List<String> wegeziffern = patient.getLeistungen(ctx.billingQuartal).stream()
                .filter(LeistungPredicates.gnrIn(Hzv.BAYERN_AOK.gnr("4401|4402|4403")))
                .map(ScheinLeistung::getGnr)
                .distinct()
                .collect(Collectors.toList());

        // Distinct codes are counted over the whole quarter, not per day. Repeating the same code
        // never fires, and zero or one distinct code returns null.
        if (wegeziffern.size() > 1) {
            // Each code is shortened to its first four characters and joined with "/", so two
            // codes give one "xxxx/yyyy" text.
            return wegeziffern.stream()
                    .map(gnr -> gnr.substring(0, 4))
                    .collect(Collectors.joining("/"));
        }
        return null;
    }

    @Rule(name = "HzV AOK im Mitbesuch (1413) ist keine Wegepauschale (4401, 4402, 4403) abrechenbar",
            gnr = "4401|4402|4403",
            hzv = Hzv.BAYERN_AOK,
            daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkMitbesuchWegepauschale(RuleContext ctx, Patient patient, Date date, String gnr) {
        // A Mitbesuch on the same date as any Wegepauschale fires, even if a 1410 is also billed
        // that day.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr(gnr), ctx.billingQuartal, date)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("1413"), ctx.billingQuartal, date);
    }

}
