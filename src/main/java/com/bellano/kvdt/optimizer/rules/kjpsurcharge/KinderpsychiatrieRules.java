/*
 * Checks one patient's billing entries for the billing quarter against rules for chapter-14
 * service codes (GNR): per-case limits, same-day and same-case exclusions, age limits, and
 * suggestions for codes that may be missing. Each static predicate returns true when its rule
 * fires, while its @Rule annotation supplies the action, the message text and the code or codes
 * concerned. Daily rules also take a Date and query only that day's entries; the others search the
 * whole billing quarter taken from ctx.billingQuartal. Two methods are marked @RulePrerequisite,
 * one testing the context's Fachgruppe and one testing the patient's HzV status and chapter-14
 * services. Apart from the immutable apkGnr predicate, no state is kept, so the methods can run in
 * any order.
 */
package com.bellano.kvdt.optimizer.rules.kjpsurcharge;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Date;

/**
 * Regeln für Kapitel 14: Kinder- und Jugendpsychiatrie und -psychotherapie (KJPT).
 */
@Rules(RuleCategory.PAUSCHALEN)
public class KinderpsychiatrieRules {

    /**
     * Predicate built from the suffix "47". It feeds both apkApplies and the getAPKCount calls of
     * the 14313 rules, so changing it shifts the Fachgruppe check and the APK counts together.
     */
    private static final LanrSuffixPredicate apkGnr = new LanrSuffixPredicate("47");


    /**
     * Returns true when the context reports a Fachgruppe matching apkGnr; how matching works is
     * left to RuleContext.
     */
    @RulePrerequisite
    public static boolean apkApplies(RuleContext ctx) {
        return ctx.hasMatchingFachgruppe(apkGnr);
    }

    /**
     * All three conditions must hold: isHzvPatientInBillingQuartal is true, isHzvPatient is false,
     * and the patient has a service starting with "14" in the billing quarter. The && chain
     * short-circuits, so a patient failing the first test never reaches the service lookup.
     */
    @RulePrerequisite
    public static boolean isEligibleForPauschale(RuleContext ctx, Patient patient) {
        return ctx.isHzvPatientInBillingQuartal(patient) && !ctx.isHzvPatient(patient) && patient.hasLeistungBeginntMit("14", ctx.billingQuartal);
    }


    /**
     * Counts 14210 entries over the whole quarter. One entry gives 1 > 1, which is false; a second
     * gives 2 > 1, which fires the removal rule.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "Grundpauschale Kinder- und Jugendpsychiatrie/-psychotherapie 14210 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            gnr = "14210")
    @RuleRequirement(Quartale.AQ)
    public static boolean exceeds14210Limit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("14210", ctx.billingQuartal) > 1;
    }

    /**
     * Same count-above-one test as exceeds14210Limit, applied to 14211 by itself; 14210 entries do
     * not add to this count.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "Grundpauschale Kinder- und Jugendpsychiatrie/-psychotherapie 14211 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            gnr = "14211")
    @RuleRequirement(Quartale.AQ)
    public static boolean exceeds14211Limit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("14211", ctx.billingQuartal) > 1;
    }

    /**
     * Daily rule: fires when the code passed in gnr and either 14210 or 14211 are both billed on
     * the given day. The gnr argument is drawn from the annotation's list 01436|01953, and the
     * same list is used in the message placeholder {gnr}.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "Grundpauschalen Kinder- und Jugendpsychiatrie/-psychotherapie (14210-14211) am Behandlungstag nicht neben der {gnr} abrechenbar",
            gnr = "01436|01953",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWithGrundpauschalenDaily(RuleContext ctx, Patient patient, String gnr, Date day) {
        return patient.hasLeistung(gnr, ctx.billingQuartal, day) && patient.hasLeistung("14210|14211", ctx.billingQuartal, day);
    }

    /**
     * Case-level counterpart of the daily check above. With no Date, both lookups span the whole
     * quarter, so a 01600 or 01601 on one day conflicts with a 14210 or 14211 on any other day of
     * the same case.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "Kinder- und Jugendpsychiatrie/-psychotherapie (14210-14211) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            gnr = "01600|01601")
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWithGrundpauschalenInCase(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung(gnr, ctx.billingQuartal) && patient.hasLeistung("14210|14211", ctx.billingQuartal);
    }

    /**
     * Fires from the second 14214 in the quarter on: two entries give 2 > 1.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "Zuschlag für die kinder- und jugendpsychiatrische/-psychotherapeutische Grundversorgung (PFG) (14214) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            gnr = "14214")
    @RuleRequirement(Quartale.AQ)
    public static boolean exceeds14214Limit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("14214", ctx.billingQuartal) > 1;
    }

    /**
     * Same limit of one per quarter for 14216, counted separately from 14214.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "Zuschlag zur 14214 (14216) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            gnr = "14216")
    @RuleRequirement(Quartale.AQ)
    public static boolean exceeds14216Limit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("14216", ctx.billingQuartal) > 1;
    }

    /**
     * Same limit of one per quarter for 14217; conflictsWithMedikationsplan applies a second,
     * independent test to the same code.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "Medikationszuschlag zur 14210 bis 14211 (14217) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            gnr = "14217")
    @RuleRequirement(Quartale.AQ)
    public static boolean exceeds14217Limit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("14217", ctx.billingQuartal) > 1;
    }

    /**
     * Fires when 01630 and 14217 both occur anywhere in the quarter, not necessarily on the same
     * day. Because the rule is registered with gnr 14217, that code, not 01630, is the one the
     * removal action names.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "Medikationszuschlag zur 14210 bis 14211 (14217) nicht neben dem Zuschlag für die Erstellung des Medikationsplans (01630) abrechenbar",
            gnr = "14217")
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWithMedikationsplan(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01630", ctx.billingQuartal) && patient.hasLeistung("14217", ctx.billingQuartal);
    }

    /**
     * Fires only if 14220 and at least one code from the exclusion list fall on the same day.
     * 14220 is not in its own list, so several 14220 entries on one day without other codes do not
     * fire this rule.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "kinder- und jugendpsychiatrisches Gespräch, kinder- und jugendpsychiatrische Behandlung, Beratung, Erörterung und/oder Abklärung (14220) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            gnr = "14220",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflicts14220Daily(RuleContext ctx, Patient patient, Date day) {
        // This list overlaps with those of 14221, 14222, 14310 and 14311 but differs in its first
        // entries, so editing one list does not carry over to the others.
        return patient.hasLeistung("14220", ctx.billingQuartal, day) && patient.hasLeistung("01205|01207|01210|01212|01214|01216|01218|14221|14222|14313|14314|30930|30931|30932|30933|30300|30301|35100|35110|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719", ctx.billingQuartal, day);
    }

    /**
     * Counts 14221 through getLeistungCountFromDate with the given day and fires above two. Two
     * entries give 2 > 2, which is false; a third gives 3 > 2, which is true.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "kinder- und jugendpsychiatrische Behandlung (Gruppenbehandlung) (14221) höchstens 2 Mal am Behandlungstag abrechenbar",
            gnr = "14221",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean exceeds14221DailyLimit(RuleContext ctx, Patient patient, Date day) {
        return patient.getLeistungCountFromDate("14221", ctx.billingQuartal, day) > 2;
    }

    /**
     * Same-day exclusion for 14221. Compared with the 14220 list, this one has 14220, 14310 and
     * 14311 in place of 14221, 14222, 14313 and 14314, and the rest of the list is the same.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "kinder- und jugendpsychiatrische Behandlung (Gruppenbehandlung) (14221) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            gnr = "14221",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflicts14221Daily(RuleContext ctx, Patient patient, Date day) {
        return patient.hasLeistung("14221", ctx.billingQuartal, day) && patient.hasLeistung("01205|01207|01210|01212|01214|01216|01218|14220|14310|14311|30930|30931|30932|30933|30300|30301|35100|35110|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719", ctx.billingQuartal, day);
    }

    /**
     * The 14222 list starts with 14220 and has neither the 012xx codes nor 30300 or 30301. A day
     * with 14220 and 14222 fires this rule and conflicts14220Daily, since each lists the other.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "eingehende situationsbezogene Anleitung der Bezugs- oder Kontaktperson(en) (14222) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            gnr = "14222",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflicts14222Daily(RuleContext ctx, Patient patient, Date day) {
        return patient.hasLeistung("14222", ctx.billingQuartal, day) && patient.hasLeistung("14220|30930|30931|30932|30933|35100|35110|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719", ctx.billingQuartal, day);
    }

    /**
     * Fires from the second 14240 in the quarter on, using the same count-above-one test as the
     * other case limits.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "ärztliche Koordination bei psychiatrischer Betreuung (14240) nur ein Mal im Behandlungsfall abrechenbar",
            gnr = "14240")
    @RuleRequirement(Quartale.AQ)
    public static boolean exceeds14240Limit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("14240", ctx.billingQuartal) > 1;
    }

    /**
     * Suggestion rule: true when 14240 is billed in the quarter but neither 14210 nor 14211 is.
     * The missing codes, not 14240, are what the annotation's gnr names.
     */
    @Rule(
            action = ActionType.NACHTRAGEN,
            name = "ärztliche Koordination bei psychiatrischer Betreuung (14240) nur neben persönlichem Arzt-Patienten-Kontakt möglich, eventuell wurden die Grundpauschalen vergessen (14210-14211)",
            gnr = "14210/14211")
    @RuleRequirement(Quartale.AQ)
    public static boolean requiresGrundpauschaleWith14240(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("14240", ctx.billingQuartal) && !patient.hasLeistung("14210|14211", ctx.billingQuartal);
    }

    /**
     * Case-level exclusion of 14240 against 14313, 14314 or 21232. conflicts14313WithOther and
     * conflicts14314WithOther test the 14313 and 14314 pairs from the other side, so such a case
     * fires two rules, one for each code.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "ärztliche Koordination bei psychiatrischer Betreuung (14240) im Behandlungsfall nicht neben der 14313, 14314, 21232 abrechenbar",
            gnr = "14240")
    @RuleRequirement(Quartale.AQ)
    public static boolean conflicts14240WithIntensive(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("14240", ctx.billingQuartal) && patient.hasLeistung("14313|14314|21232", ctx.billingQuartal);
    }

    /**
     * Same-day exclusion for 14310. Its list starts with 14221 and is identical to the one in
     * conflicts14311Daily.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "funktionelle Entwicklungstherapie (Einzelbehandlung) (14310) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            gnr = "14310",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflicts14310Daily(RuleContext ctx, Patient patient, Date day) {
        return patient.hasLeistung("14310", ctx.billingQuartal, day) && patient.hasLeistung("14221|30930|30931|30932|30933|30300|30301|35100|35110|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719", ctx.billingQuartal, day);
    }

    /**
     * Same list as conflicts14310Daily. Neither list holds 14310 or 14311, so those two together
     * on one day fire neither rule.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "funktionelle Entwicklungstherapie (Gruppenbehandlung) (14311) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            gnr = "14311",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflicts14311Daily(RuleContext ctx, Patient patient, Date day) {
        return patient.hasLeistung("14311", ctx.billingQuartal, day) && patient.hasLeistung("14221|30930|30931|30932|30933|30300|30301|35100|35110|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719", ctx.billingQuartal, day);
    }

    /**
     * Uses the age on the treatment day rather than for the quarter. The test is getAlterAnTag >
     * 5, so a 5-year-old passes and a 6-year-old is flagged, which matches "younger than 6".
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "Untersuchung und Beurteilung der funktionellen Entwicklung eines Neugeborenen, Säuglings, Kleinkindes oder Kindes bis zum vollendeten 6. Lebensjahr (14312) nur bei Kindern jünger als 6 Jahre abrechenbar",
            gnr = "14312",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflicts14312AgeDaily(RuleContext ctx, Patient patient, Date day) {
        return patient.hasLeistung("14312", ctx.billingQuartal, day) && patient.getAlterAnTag(day) > 5;
    }

    /**
     * Fires from the second 14313 in the quarter on.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in der häuslichen und/oder familiären Umgebung (14313) nur ein Mal im Behandlungsfall abrechenbar",
            gnr = "14313")
    @RuleRequirement(Quartale.AQ)
    public static boolean exceeds14313Limit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("14313", ctx.billingQuartal) > 1;
    }

    /**
     * Suggests 14313 only if all of the following hold: 14210 or 14211 is billed; none of 14313,
     * 14314 or 14240 is billed; at least two APK are counted; and a listed diagnosis exists under
     * "G" or "V". Excluding 14240 and 14314 keeps the suggestion from colliding with
     * conflicts14313WithOther.
     */
    @Rule(
            action = ActionType.NACHTRAGEN,
            name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in der häuslichen und/oder familiären Umgebung (14313) bei Vorliegen psychiatrischer Erkrankungen eventuell abrechenbar",
            gnr = "14313")
    @RuleRequirement(Quartale.AQ)
    public static boolean shouldAdd14313ForPsychDiagnosis(RuleContext ctx, Patient patient) {
        // The > 1L test mirrors the < 2L test in requires2Apk14313. With 2 APK, 2 > 1 is true here
        // and 2 < 2 is false there. With 1 APK, this rule stays silent, and once 14313 is billed,
        // requires2Apk14313 fires.
        return patient.hasLeistung("14210|14211", ctx.billingQuartal) &&
               !patient.hasLeistung("14313|14314|14240", ctx.billingQuartal) &&
               patient.getAPKCount(false, ctx.billingQuartal, apkGnr) > 1L &&
               (patient.hasDiagnoseBeginntMit("F07.0|F10|F11|F12|F13|F14|F15|F16|F2|F30|F31.2|F31.4|F31.5|F32.2|F32.3|F33.3|F34.1|F41.1|F42.1|F42.2|F50.0|F71.8|F72.1|F73.1|F79.1|F84.1|F84.2|F84.3|F84.4|F90.1|F93.1|F94.0|F95.2|F98.4", "G", ctx.billingQuartal) ||
                patient.hasDiagnoseBeginntMit("F07.0|F10|F11|F12|F13|F14|F15|F16|F2|F30|F31.2|F31.4|F31.5|F32.2|F32.3|F33.3|F34.1|F41.1|F42.1|F42.2|F50.0|F71.8|F72.1|F73.1|F79.1|F84.1|F84.2|F84.3|F84.4|F90.1|F93.1|F94.0|F95.2|F98.4", "V", ctx.billingQuartal));
    }

    /**
     * Check rule: fires when 14313 is billed but fewer than two APK are counted through the shared
     * apkGnr predicate.
     */
    @Rule(
            action = ActionType.UEBERPRUEFEN,
            name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in der häuslichen und/oder familiären Umgebung (14313) erfordert mind. 2 APK im Behandlungsfall",
            gnr = "14313")
    @RuleRequirement(Quartale.AQ)
    public static boolean requires2Apk14313(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("14313", ctx.billingQuartal) && patient.getAPKCount(false, ctx.billingQuartal, apkGnr) < 2L;
    }

    /**
     * Negated form of the suggestion rule's diagnosis test: by De Morgan, neither the "G" lookup
     * nor the "V" lookup may match for this rule to fire.
     */
    @Rule(
            action = ActionType.UEBERPRUEFEN,
            name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in der häuslichen und/oder familiären Umgebung (14313) ohne entsprechende psychiatrische Diagnose",
            gnr = "14313")
    @RuleRequirement(Quartale.AQ)
    public static boolean no14313PsychDiagnosis(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("14313", ctx.billingQuartal) &&
               !patient.hasDiagnoseBeginntMit("F07.0|F10|F11|F12|F13|F14|F15|F16|F2|F30|F31.2|F31.4|F31.5|F32.2|F32.3|F33.3|F34.1|F41.1|F42.1|F42.2|F50.0|F71.8|F72.1|F73.1|F79.1|F84.1|F84.2|F84.3|F84.4|F90.1|F93.1|F94.0|F95.2|F98.4", "G", ctx.billingQuartal) &&
               !patient.hasDiagnoseBeginntMit("F07.0|F10|F11|F12|F13|F14|F15|F16|F2|F30|F31.2|F31.4|F31.5|F32.2|F32.3|F33.3|F34.1|F41.1|F42.1|F42.2|F50.0|F71.8|F72.1|F73.1|F79.1|F84.1|F84.2|F84.3|F84.4|F90.1|F93.1|F94.0|F95.2|F98.4", "V", ctx.billingQuartal);
    }

    /**
     * The gnr argument is drawn from 14240|14314, and each is checked against 14313 over the whole
     * quarter.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in der häuslichen und/oder familiären Umgebung (14313) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            gnr = "14240|14314")
    @RuleRequirement(Quartale.AQ)
    public static boolean conflicts14313WithOther(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung("14313", ctx.billingQuartal) && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    /**
     * Fires when 14313 and 14220 fall on the same day. conflicts14220Daily lists 14313 too, so
     * such a day fires both rules, one registered for 14220 here and one there.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in der häuslichen und/oder familiären Umgebung (14313) am Behandlungstag nicht neben der 14220 abrechenbar",
            gnr = "14220",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflicts14313Daily14220(RuleContext ctx, Patient patient, Date day) {
        return patient.hasLeistung("14313", ctx.billingQuartal, day) && patient.hasLeistung("14220", ctx.billingQuartal, day);
    }

    /**
     * Fires from the second 14314 in the quarter on.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in beschützenden Einrichtungen oder Pflegeheimen (14314) nur ein Mal im Behandlungsfall abrechenbar",
            gnr = "14314")
    @RuleRequirement(Quartale.AQ)
    public static boolean exceeds14314Limit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("14314", ctx.billingQuartal) > 1;
    }

    /**
     * Suggests 14314 when all of the following hold: a Grundpauschale is billed; one of the seven
     * visit codes is billed; none of 14240, 14313, 16231, 21231 or 14314 is billed; and a listed
     * diagnosis exists. The excluded codes equal the list of conflicts14314WithOther plus 14314,
     * so a suggested code never triggers that rule.
     */
    @Rule(
            action = ActionType.NACHTRAGEN,
            name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in beschützenden Einrichtungen oder Pflegeheimen (14314) bei Vorliegen psychiatrischer Erkrankungen eventuell abrechenbar",
            gnr = "14314")
    @RuleRequirement(Quartale.AQ)
    public static boolean shouldAdd14314ForPsychDiagnosis(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("14210|14211", ctx.billingQuartal) &&
               patient.hasLeistung("01410|01410H|01411|01412|01413|01413H|01415", ctx.billingQuartal) &&
               !patient.hasLeistung("14240|14313|16231|21231|14314", ctx.billingQuartal) &&
               (patient.hasDiagnoseBeginntMit("F07.0|F10|F11|F12|F13|F14|F15|F16|F2|F30|F31.2|F31.4|F31.5|F32.2|F32.3|F33.3|F34.1|F41.1|F42.1|F42.2|F50.0|F71.8|F72.1|F73.1|F79.1|F84.1|F84.2|F84.3|F84.4|F90.1|F93.1|F94.0|F95.2|F98.4", "G", ctx.billingQuartal) ||
                patient.hasDiagnoseBeginntMit("F07.0|F10|F11|F12|F13|F14|F15|F16|F2|F30|F31.2|F31.4|F31.5|F32.2|F32.3|F33.3|F34.1|F41.1|F42.1|F42.2|F50.0|F71.8|F72.1|F73.1|F79.1|F84.1|F84.2|F84.3|F84.4|F90.1|F93.1|F94.0|F95.2|F98.4", "V", ctx.billingQuartal));
    }

    /**
     * Fires when 14314 is billed but none of the seven visit codes from
     * shouldAdd14314ForPsychDiagnosis is. The annotation names those visit codes as the ones to
     * add.
     */
    @Rule(
            action = ActionType.NACHTRAGEN,
            name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in beschützenden Einrichtungen oder Pflegeheimen (14314) nur neben einem Hausbesuch abrechenbar",
            gnr = "01410/01410H/01411/01412/01413/01413H/01415")
    @RuleRequirement(Quartale.AQ)
    public static boolean requires14314WithHouseVisit(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("14314", ctx.billingQuartal) && !patient.hasLeistung("01410|01410H|01411|01412|01413|01413H|01415", ctx.billingQuartal);
    }

    /**
     * Same diagnosis check as no14313PsychDiagnosis, applied to 14314.
     */
    @Rule(
            action = ActionType.UEBERPRUEFEN,
            name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in beschützenden Einrichtungen oder Pflegeheimen (14314) ohne entsprechende psychiatrische Diagnose",
            gnr = "14314")
    @RuleRequirement(Quartale.AQ)
    public static boolean no14314PsychDiagnosis(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("14314", ctx.billingQuartal) &&
               !patient.hasDiagnoseBeginntMit("F07.0|F10|F11|F12|F13|F14|F15|F16|F2|F30|F31.2|F31.4|F31.5|F32.2|F32.3|F33.3|F34.1|F41.1|F42.1|F42.2|F50.0|F71.8|F72.1|F73.1|F79.1|F84.1|F84.2|F84.3|F84.4|F90.1|F93.1|F94.0|F95.2|F98.4", "G", ctx.billingQuartal) &&
               !patient.hasDiagnoseBeginntMit("F07.0|F10|F11|F12|F13|F14|F15|F16|F2|F30|F31.2|F31.4|F31.5|F32.2|F32.3|F33.3|F34.1|F41.1|F42.1|F42.2|F50.0|F71.8|F72.1|F73.1|F79.1|F84.1|F84.2|F84.3|F84.4|F90.1|F93.1|F94.0|F95.2|F98.4", "V", ctx.billingQuartal);
    }

    /**
     * Uses a fixed list, 14240|14313|16231|21231, instead of a gnr parameter, so one rule covers
     * all four codes and the message names them directly.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in beschützenden Einrichtungen oder Pflegeheimen (14314) im Behandlungsfall nicht neben der 14240, 14313, 16231, 21231 abrechenbar",
            gnr = "14314")
    @RuleRequirement(Quartale.AQ)
    public static boolean conflicts14314WithOther(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("14314", ctx.billingQuartal) && patient.hasLeistung("14240|14313|16231|21231", ctx.billingQuartal);
    }

    /**
     * Fires when 14314 and 14220 share a day. conflicts14220Daily also lists 14314, so both rules
     * fire for such a day.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in beschützenden Einrichtungen oder Pflegeheimen (14314) am Behandlungstag nicht neben der 14220 abrechenbar",
            gnr = "14220",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflicts14314Daily14220(RuleContext ctx, Patient patient, Date day) {
        return patient.hasLeistung("14314", ctx.billingQuartal, day) && patient.hasLeistung("14220", ctx.billingQuartal, day);
    }

    /**
     * Fires when 14320 and the given annotation code fall on the same day. The list includes
     * 14321, and the 14321 rule lists 14320, so a day with both fires once from each side.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "elektroenzephalographische Untersuchung (14320) am Behandlungstag nicht neben der {gnr} abrechenbar",
            gnr = "04434|04435|14321|16310|16311|21310|21311|30900|30901",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsEeg14320Daily(RuleContext ctx, Patient patient, String gnr, Date day) {
        return patient.hasLeistung("14320", ctx.billingQuartal, day) && patient.hasLeistung(gnr, ctx.billingQuartal, day);
    }

    /**
     * Mirror of conflictsEeg14320Daily, with 14320 in place of 14321 in the list.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "langzeitelektroenzephalographische (Schlaf-)Untersuchung (14321) am Behandlungstag nicht neben der {gnr} abrechenbar",
            gnr = "04434|04435|14320|16310|16311|21310|21311|30900|30901",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsEeg14321Daily(RuleContext ctx, Patient patient, String gnr, Date day) {
        return patient.hasLeistung("14321", ctx.billingQuartal, day) && patient.hasLeistung(gnr, ctx.billingQuartal, day);
    }

    /**
     * Fires from the second 14330 in the quarter on.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "Elektronystagmo-/Okulographie, Blinkreflexprüfung (14330) nur ein Mal im Behandlungsfall abrechenbar",
            gnr = "14330")
    @RuleRequirement(Quartale.AQ)
    public static boolean exceeds14330Limit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("14330", ctx.billingQuartal) > 1;
    }

    /**
     * Fires when 14330 and any of 04439, 16320 or 21320 occur anywhere in the quarter.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "Elektronystagmo-/Okulographie, Blinkreflexprüfung (14330) im Behandlungsfall nicht neben der 04439, 16320, 21320 abrechenbar",
            gnr = "14330")
    @RuleRequirement(Quartale.AQ)
    public static boolean conflicts14330Other(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("14330", ctx.billingQuartal) && patient.hasLeistung("04439|16320|21320", ctx.billingQuartal);
    }

    /**
     * The limit here is two per case: two entries give 2 > 2, which is false; a third gives 3 > 2,
     * which is true.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "neurophysiologische Untersuchung (SEP, VEP, AEP, MEP) (14331) nur zwei Mal im Behandlungsfall abrechenbar",
            gnr = "14331")
    @RuleRequirement(Quartale.AQ)
    public static boolean exceeds14331Limit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("14331", ctx.billingQuartal) > 2;
    }

    /**
     * The codes in the query match those in the message, though in a different order.
     */
    @Rule(
            action = ActionType.ENTFERNEN,
            name = "neurophysiologische Untersuchung (SEP, VEP, AEP, MEP) (14331) am Behandlungstag nicht neben der 01705, 01706, 04436, 16321, 21321 abrechenbar",
            gnr = "14331",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflicts14331Daily(RuleContext ctx, Patient patient, Date day) {
        return patient.hasLeistung("14331", ctx.billingQuartal, day) && patient.hasLeistung("04436|16321|21321|01705|01706", ctx.billingQuartal, day);
    }

    /**
     * Fires when one of the listed codes is billed and getAlter for the quarter exceeds 20: a
     * 20-year-old passes, and a 21-year-old is flagged for checking. This rule uses the
     * quarter-level age, while conflicts14312AgeDaily uses the age on the day.
     */
    @Rule(
            action = ActionType.UEBERPRUEFEN,
            name = "Leistungen des Kap.14 Kinder- u.Jugendpsychiatrie u. psychotherapie ({gnr}) nur bis zum vollendeten 21 Lj. abrechenbar, bei entsprechender Begründung auch danach",
            gnr = "14210|14211|14214|14216|14217|14218|14220|14221|14222|14223|14240|14310|14311|14312|14313|14314|14320|14321|14330|14331")
    @RuleRequirement(Quartale.AQ)
    public static boolean exceedsAgeLimitKap14(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung(gnr, ctx.billingQuartal) && patient.getAlter(ctx.billingQuartal) > 20;
    }
}
