/*
 * Checks the billing data of patients in the Bosch BKK HzV contract (Hzv.BW_BOSCHBKK) for missing,
 * repeated, conflicting or possible codes. Each check is a static method that looks at a patient's
 * billed codes and diagnoses in ctx.billingQuartal and, where its RuleRequirement names them, in
 * earlier quarters. Two prerequisites gate the checks. prepareBoschBkkState stops everything
 * outside Baden-Württemberg and fills the shared static verahEligible flag from all patients, so
 * it must run before verahPossible reads that flag. isBoschBkkEligible limits the per-patient
 * checks to listed IK numbers, HzV status and this contract. Codes wrapped in Hzv.BW_BOSCHBKK.gnr
 * are the contract's own; bare strings such as "01732" or "88192|88194" match codes without that
 * wrapper.
 */
package com.bellano.kvdt.optimizer.rules.hzv;

import com.bellano.kvdt.data.ChronicCodeSets;
import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.SkipRuleInSingleMode;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

/**
 * Rules for HzV Bosch BKK (Baden-Württemberg).
 */
@Rules(RuleCategory.HZV)
public class HzvBoschBkkRules {

    /**
     * Pipe-separated IK numbers handed to hasIk in both prerequisites. An entry added here widens
     * the VERAH scan in prepareBoschBkkState as well as per-patient eligibility.
     */
    private static final String bkkIkNumbers = "102020985|108023388|108036098|108036123";
    /**
     * Pipe-separated diagnosis codes read only by geriatricAssessmentPossible through
     * hasDiagnoseBeginntMit, not hasDiagnose. Some entries are short, such as "I6" next to full
     * codes like "G20.1".
     */
    private static final String geriatricDiagnosisCodes = "E41|F00|F01|F02|F03|F04|F05|F06|F07|F08|F09|F32|F33|F41|G20.1|G20.2|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G30|G31|G32|G54.6|G81.0|G81.1|H81|H82|I6|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R54|R64|U50|U51|Z74|Z99.3";
    private static final String vaccinationGnrs = "89100A|89100B|89100R|89101A|89101B|89101R|89102A|89102B|89102R|89103A|89103B|89104A|89104B|89105A|89105B|89105R|89106A|89106B|89107A|89107B|89107R|89108A|89108B|89108R|89110A|89110B|89111|89112|89113|89113A|89113B|89114|89115A|89115B|89115R|89116A|89116B|89116R|89117A|89117B|89118A|89118B|89119|89119R|89120|89120R|89121A|89121B|89121R|89122A|89122B|89122R|89123|89124A|89124B|89124R|89125A|89125B|89126A|89126B|89127A|89127B|89128A|89128B|89129A|89129B|89131A|89131B|89131R|89132|89133|89200A|89200B|89201A|89201B|89201R|89202A|89202B|89202R|89203A|89203B|89300A|89300B|89301A|89301B|89302|89302R|89303|89303R|89400|89400R|89401A|89401B|89500A|89500B|89600A|89600B|89600F";
    /**
     * Dataset-wide flag shared by two methods: prepareBoschBkkState writes it and verahPossible
     * reads it. It starts false and, being static, keeps its last value between calls until the
     * prerequisite assigns it again.
     */
    private static boolean verahEligible = false;

    /**
     * Prerequisite: Baden-Württemberg only; records whether any Bosch BKK patient
     * has VERAH TopVersorgt (56565) billed in the billing quarter.
     */
    @RulePrerequisite
    public static boolean prepareBoschBkkState(RuleContext ctx) {
        // Returns before the assignment below, so outside Baden-Württemberg verahEligible keeps
        // whatever value it last had.
        if (!ctx.isKv("Baden-Württemberg")) return false;

        // Scans every patient in ctx.kvdtData, not only the current one, and keeps only those with
        // a listed IK. anyMatch stops at the first contract 56565 found in the billing quarter.
        // The result is true if at least one such patient has it anywhere in the data.
        verahEligible = ctx.kvdtData.getPatients().stream()
                .filter(p -> p.hasIk(bkkIkNumbers))
                .flatMap(p -> p.getLeistungen(ctx.billingQuartal).stream())
                .anyMatch(l -> Hzv.BW_BOSCHBKK.gnr("56565").equals(l.getGnr()));

        // Returning true lets the rules proceed once the state is prepared.
        return true;
    }

    /**
     * Per-patient gate; all three conditions must hold. hasIk takes the whole pipe-separated list,
     * and the HzV contract test is for BW_BOSCHBKK specifically.
     */
    @RulePrerequisite
    public static boolean isBoschBkkEligible(RuleContext ctx, Patient patient) {
        // Left-to-right && evaluation means ctx.isHzvPatient and hasHzvVertrag are only asked for
        // patients whose IK already matches.
        return patient.hasIk(bkkIkNumbers) && ctx.isHzvPatient(patient)
                && patient.hasHzvVertrag(Hzv.BW_BOSCHBKK);
    }

    // ── Behandlungspauschale (0000) ─────────────────────────────────────

    @Rule(name = "HzV Bosch BKK Behandlungspauschale 0000 nur durch einen Arzt in der gleichen Betriebsstätte abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "0000", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkMultipleLanr(RuleContext ctx, Patient patient) {
        // Collects the distinct LANRs on contract-0000 entries in the billing quarter. Example:
        // two 0000 entries with LANRs A and B give a set of size 2 and the rule fires. Three 0000
        // entries all with LANR A give size 1 and it does not. No 0000 gives size 0.
        return patient.getLeistungen(ctx.billingQuartal).stream()
                .filter(l -> Hzv.BW_BOSCHBKK.gnr("0000").equals(l.getGnr()))
                .map(ScheinLeistung::getLanr)
                .collect(Collectors.toSet()).size() > 1;
    }

    // ── Chronikerpauschale (0003) ───────────────────────────────────────

    @Rule(name = "HzV Bosch BKK Chronikerpauschale (0003) ohne entsprechende gesicherte Diagnose", action = ActionType.UEBERPRUEFEN, gnr = "0003", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean chronicWithoutDiagnosis(RuleContext ctx, Patient patient) {
        // Fires when a contract 0003 is billed but none of the codes from
        // ChronicCodeSets.joinChronicCodes() is a diagnosis in the billing quarter (hasDiagnose
        // with the true flag).
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0003"), ctx.billingQuartal)
                && !patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, ctx.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK Chronikerpauschale (0003) nur ein Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean chronicRepeated(RuleContext ctx, Patient patient) {
        // Counts contract-0003 entries in the billing quarter. Exactly one passes, and two or more
        // fire the rule.
        return patient.getLeistungCount(Hzv.BW_BOSCHBKK.gnr("0003"), ctx.billingQuartal) > 1;
    }

    @Rule(name = "HzV Bosch BKK Chronikerpauschale (0003) nur neben der Behandlungspauschale (0000) abrechenbar", action = ActionType.NACHTRAGEN, gnr = "0000", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean chronicWithoutContact(RuleContext ctx, Patient patient) {
        // Covers 0003 billed without any contract 0000 in the quarter. The annotation's gnr is
        // "0000", which is the code this case lacks.
        return !patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0003"), ctx.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK Chronikerpauschale (0003) abrechenbar", action = ActionType.NACHTRAGEN, gnr = "0003", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean chronicBillable(RuleContext ctx, Patient patient) {
        // A contract 0004 or 0005 in the quarter rules out suggesting 0003. chronicWithVertreter
        // removes 0003 in that case, so this early return keeps the two rules from contradicting
        // each other.
        if (patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        // Suggests 0003 only if 0000 is present, 0003 is not yet billed and a chronic code is
        // present as a diagnosis this quarter. The 0003 check keeps this rule from overlapping
        // chronicRepeated.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0003"), ctx.billingQuartal)
                && patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, ctx.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK gesicherte Diagnose zu Chronikerpauschale (0003) in Vorquartalen vorhanden, fehlt im aktuellen Quartal", action = ActionType.UEBERPRUEFEN, gnr = "0000", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean diagnosisMissingInCurrentQuartal(RuleContext ctx, Patient patient) {
        // Looks back exactly two quarters (quartalMinus1 and quartalMinus2, matching VQ and VVQ in
        // the requirement). Example: chronic diagnosis in the previous quarter, none now, 0000
        // billed, no 0003, and the rule fires. The same case with the diagnosis also present now
        // does not fire; chronicBillable covers that case instead.
        return !patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0003"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), ctx.billingQuartal)
                && patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))
                && !patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, ctx.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK Chronikerpauschale (0003) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)", action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean chronicWithVertreter(RuleContext ctx, Patient patient) {
        // Fires when 0003 appears in the same quarter as either 0004 or 0005. The dates of the
        // entries are not compared.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0003"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0004|0005"), ctx.billingQuartal);
    }

    // ── Pflegeheimpauschale (0008) ──────────────────────────────────────

    @Rule(name = "HzV Bosch BKK Pflegeheimpauschale (0008) nur ein Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "0008", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean nursingHomeRepeated(RuleContext ctx, Patient patient) {
        // Count greater than one in the billing quarter; a single 0008 passes.
        return patient.getLeistungCount(Hzv.BW_BOSCHBKK.gnr("0008"), ctx.billingQuartal) > 1;
    }

    @Rule(name = "HzV Bosch BKK Pflegeheimpauschale (0008) nur mit einem Hausarzt-Patienten-Kontakt (Kennzeichnung 0000) abrechenbar", action = ActionType.NACHTRAGEN, gnr = "0000", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean nursingHomeWithoutContact(RuleContext ctx, Patient patient) {
        // The contact code 0000 is what gets added, hence the NACHTRAGEN action with gnr "0000"
        // while the condition is driven by 0008.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0008"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), ctx.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK Arzt-Patienten-Kontakt ohne Pflegeheimpauschale (0008), Pflegeheimpauschale im Vorquartal vorhanden", action = ActionType.UEBERPRUEFEN, gnr = "0008", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean nursingHomeMissingInPreviousQuartal(RuleContext ctx, Patient patient) {
        // All three must hold: 0008 in quartalMinus1, 0000 now, and no 0008 now. A patient with
        // 0008 last quarter but no contact this quarter is not flagged.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0008"), ctx.quartalMinus1)
                && patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0008"), ctx.billingQuartal);
    }

    // ── Vertreterpauschale (0004) ───────────────────────────────────────

    @Rule(name = "HzV Bosch BKK Vertreterpauschale (0004) muss nicht öfter als ein Mal im Behandlungsfall abgerechnet werden", action = ActionType.UEBERPRUEFEN, gnr = "0004", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean vertreterRepeated(RuleContext ctx, Patient patient) {
        // Same counting pattern as the other repeat rules: two or more contract-0004 entries in
        // the quarter.
        return patient.getLeistungCount(Hzv.BW_BOSCHBKK.gnr("0004"), ctx.billingQuartal) > 1;
    }

    @Rule(name = "HzV Bosch BKK Vertreterpauschale (0004) ohne Kennzeichnung Arzt-Patienten-Kontakt (0000)", action = ActionType.UEBERPRUEFEN, gnr = "0000", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean vertreterWithoutContact(RuleContext ctx, Patient patient) {
        // Mirror of nursingHomeWithoutContact for 0004, but flagged for checking (UEBERPRUEFEN)
        // rather than for adding 0000.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0004"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), ctx.billingQuartal);
    }

    /**
     * Daily rule: the extra Date tag restricts both hasLeistung calls to that one day, so 0004 and
     * 0005 on different days of the quarter do not fire it.
     */
    @Rule(name = "HzV Bosch BKK Vertreterpauschale (0004) am Behandlungstag nicht neben Zielauftragspauschale (0005) abrechenbar", action = ActionType.ENTFERNEN, gnr = "0004", hzv = Hzv.BW_BOSCHBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean vertreterWithZielauftragSameDay(RuleContext ctx, Patient patient, Date tag) {
        // Both codes must be found for the same tag within the billing quarter.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0004"), ctx.billingQuartal, tag)
                && patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0005"), ctx.billingQuartal, tag);
    }

    // ── Zielauftragspauschale (0005) ────────────────────────────────────

    @Rule(name = "HzV Bosch BKK Zielauftrag (0005) nicht neben der 0000 innerhalb der gleichen BAG, MVZ abrechenbar", action = ActionType.ENTFERNEN, gnr = "0000", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean zielauftragWithBehandlungspauschale(RuleContext ctx, Patient patient) {
        // Needs contract 0000 both now and in at least one of the three preceding quarters, plus
        // 0005 now. The look-back list matches the VQ, VVQ and VVVQ requirements. Example: 0000
        // and 0005 now and 0000 two quarters ago fires the rule. 0000 and 0005 now with no earlier
        // 0000 does not.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
                && patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0005"), ctx.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK Zielauftragspauschale (0005) ohne Kennzeichnung Arzt-Patienten-Kontakt (0000)", action = ActionType.UEBERPRUEFEN, gnr = "0000", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean zielauftragWithoutContact(RuleContext ctx, Patient patient) {
        // 0005 without any 0000 in the quarter; the order of the two checks does not change the
        // result.
        return !patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0005"), ctx.billingQuartal);
    }

    // ── Gesundheitsvorsorge und Früherkennung ───────────────────────────

    @Rule(name = "HzV Bosch BKK Gesundheitsvorsorgeuntersuchung (01732) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)", action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean gvuVertreterOrZielauftrag(RuleContext ctx, Patient patient) {
        // Same pattern as the other "nur durch Hausarzt" rules: the code present together with
        // 0004 or 0005 in the quarter.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("01732"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * Potential rule that returns at the first failing condition. The three early exits, in order,
     * are: a deputy or target-order case (0004 or 0005) this quarter, the contract 01732 already
     * in the look-back range, and the bare 01732 in that range.
     */
    @Rule(name = "HzV Bosch BKK Gesundheitsvorsorgeuntersuchung (01732) alle zwei Jahre möglich", action = ActionType.POTENTIAL, gnr = "01732", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean gvuBiennialPossible(RuleContext ctx, Patient patient) {
        // Stops a suggestion that gvuVertreterOrZielauftrag would then remove.
        if (patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        // Already billed in previous year(s)
        if (patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("01732"), Quartal.getBisVorjahr(ctx.billingQuartal)))
            return false;
        // GKV-billed in previous year(s)
        if (patient.hasLeistung("01732", Quartal.getBisVorjahr(ctx.billingQuartal)))
            return false;
        // Age is taken on the date of the 0000 entry that getLeistung returns for 1L, not on
        // today's date. "> 34" means at least 35: a patient aged 34 on that date is not suggested,
        // and one aged 35 is. The hasLeistung check before it keeps getLeistung from being called
        // when there is no 0000.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), ctx.billingQuartal)
                && patient.getAlterAnTag(patient.getLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) > 34;
    }

    /**
     * Daily rule: the age is taken on the day of the billed 01732 itself. "< 35" fires for ages up
     * to 34, which is the complement of the "> 34" test in gvuBiennialPossible.
     */
    @Rule(name = "HzV Bosch BKK Gesundheitsvorsorgeuntersuchung (01732) erst ab einem Alter von 35 Jahren +1 Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BW_BOSCHBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean gvuBeforeAge35(RuleContext ctx, Patient patient, Date tag) {
        // hasLeistung with tag limits the check to entries on that day, so each day with a 01732
        // is judged on its own age.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("01732"), ctx.billingQuartal, tag)
                && patient.getAlterAnTag(tag) < 35;
    }

    /**
     * Two or more contract-01732 entries in the billing quarter fire this.
     */
    @Rule(name = "HzV Bosch BKK Gesundheitsvorsorgeuntersuchung (01732) nur ein Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean gvuRepeated(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BW_BOSCHBKK.gnr("01732"), ctx.billingQuartal) > 1;
    }

    /**
     * Same structure as gvuBiennialPossible, but the look-back is Quartal.getBisJahresanfang, not
     * the range up to the previous year. It adds a sex check.
     */
    @Rule(name = "HzV Bosch BKK Krebsvorsorge Mann (01731) möglich", action = ActionType.POTENTIAL, gnr = "01731", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean prostateScreeningPossible(RuleContext ctx, Patient patient) {
        // Excludes deputy and target-order cases first, as the other potential rules do.
        if (patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        // Checks the contract 01731 over the getBisJahresanfang range.
        if (patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("01731"), Quartal.getBisJahresanfang(ctx.billingQuartal)))
            return false;
        // Checks the bare 01731 over the same range, so a code billed outside the contract also
        // suppresses the suggestion.
        if (patient.hasLeistung("01731", Quartal.getBisJahresanfang(ctx.billingQuartal)))
            return false;
        // "> 44" on the 0000 date means at least 45. getGeschlecht().equals("M") is evaluated
        // last, so it is reached only when the code and age checks pass; any value other than "M"
        // blocks the suggestion.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), ctx.billingQuartal)
                && patient.getAlterAnTag(patient.getLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) > 44
                && patient.getGeschlecht().equals("M");
    }

    /**
     * Daily counterpart of the age test: fires for ages below 45 on the day the 01731 was billed.
     */
    @Rule(name = "HzV Bosch BKK Krebsvorsorge Mann (01731) erst ab einem Alter von 45 Jahren +1 Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.BW_BOSCHBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean prostateScreeningBeforeAge45(RuleContext ctx, Patient patient, Date tag) {
        // With tag, only 01731 entries on that day are considered.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("01731"), ctx.billingQuartal, tag)
                && patient.getAlterAnTag(tag) < 45;
    }

    /**
     * Not daily: one 01731 anywhere in the quarter plus a sex value other than "M" fires the rule.
     */
    @Rule(name = "HzV Bosch BKK Krebsvorsorge Mann (01731) nur bei Männern abrechenbar", action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean prostateScreeningNonMale(RuleContext ctx, Patient patient) {
        // The sex value is compared with the literal "M" exactly as in prostateScreeningPossible,
        // so both rules agree on what counts as male.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("01731"), ctx.billingQuartal)
                && !patient.getGeschlecht().equals("M");
    }

    /**
     * Like gvuBiennialPossible, except the bare-code check covers both 01745 and 01746 over the
     * range returned by Quartal.getBisVorjahr.
     */
    @Rule(name = "HzV Bosch BKK Hautkrebsscreening ab 35 Jahren (01745) alle 2 Kalenderjahre möglich", action = ActionType.POTENTIAL, gnr = "01745", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean skinScreeningBiennialPossible(RuleContext ctx, Patient patient) {
        // First early exit: a 0004 or 0005 this quarter blocks the suggestion.
        if (patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        // Second early exit: the contract 01745 already in the range.
        if (patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("01745"), Quartal.getBisVorjahr(ctx.billingQuartal)))
            return false;
        // Third early exit: a bare 01745 or 01746 in the same range.
        if (patient.hasLeistung("01745|01746", Quartal.getBisVorjahr(ctx.billingQuartal)))
            return false;
        // Same age threshold as the health check: "> 34" on the date of the 0000 entry that
        // getLeistung returns for 1L.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), ctx.billingQuartal)
                && patient.getAlterAnTag(patient.getLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) > 34;
    }

    /**
     * Daily rule that first requires contract 0000 somewhere in the quarter. Without 0000 it never
     * fires, even for an underage 01745.
     */
    @Rule(name = "HzV Bosch BKK Hautkrebsscreening (01745) erst ab einem Alter von 35 Jahren +1 Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "01745", hzv = Hzv.BW_BOSCHBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean skinScreeningBeforeAge35(RuleContext ctx, Patient patient, Date tag) {
        // This 0000 precondition is specific to the skin-screening age rule; gvuBeforeAge35 and
        // prostateScreeningBeforeAge45 have no such check.
        if (!patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), ctx.billingQuartal))
            return false;
        // Fires when a 01745 is billed on tag and the patient is under 35 on that day.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("01745"), ctx.billingQuartal, tag)
                && patient.getAlterAnTag(tag) < 35;
    }

    // ── Impfzuschlag (89xxx) ────────────────────────────────────────────

    @Rule(name = "HzV Bosch BKK Impfzuschlag je Impfung nur ein Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "89100A|89100B|89100R|89101A|89101B|89101R|89102A|89102B|89102R|89103A|89103B|89104A|89104B|89105A|89105B|89105R|89106A|89106B|89107A|89107B|89107R|89108A|89108B|89108R|89110A|89110B|89111|89112|89113|89113A|89113B|89114|89115A|89115B|89115R|89116A|89116B|89116R|89117A|89117B|89118A|89118B|89119|89119R|89120|89120R|89121A|89121B|89121R|89122A|89122B|89122R|89123|89124A|89124B|89124R|89125A|89125B|89126A|89126B|89127A|89127B|89128A|89128B|89129A|89129B|89131A|89131B|89131R|89132|89133|89200A|89200B|89201A|89201B|89201R|89202A|89202B|89202R|89203A|89203B|89300A|89300B|89301A|89301B|89302|89302R|89303|89303R|89400|89400R|89401A|89401B|89500A|89500B|89600A|89600B|89600F", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean vaccinationSurchargeRepeated(RuleContext ctx, Patient patient, String gnr) {
        // The gnr parameter holds one code from the annotation list and is wrapped as a contract
        // code. Counts are kept per code, so one 89100A and one 89100B pass, while two 89100A fire
        // the rule.
        return patient.getLeistungCount(Hzv.BW_BOSCHBKK.gnr(gnr), ctx.billingQuartal) > 1;
    }

    // ── Palliativmedizinische Versorgung ────────────────────────────────

    @Rule(name = "HzV Bosch BKK gesicherte palliative Diagnose Z51.5 im Vorquartal vorhanden, fehlt im aktuellen Quartal", action = ActionType.UEBERPRUEFEN, gnr = "0000", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean palliativeDiagnosisMissing(RuleContext ctx, Patient patient) {
        // Requires 0000 now, Z51.5 absent in the billing quarter and present in quartalMinus1
        // (hasDiagnose with the true flag). It looks back one quarter only.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), ctx.billingQuartal)
                && !patient.hasDiagnose("Z51.5", true, ctx.billingQuartal)
                && patient.hasDiagnose("Z51.5", true, ctx.quartalMinus1);
    }

    // ── Geriatrische Versorgung ─────────────────────────────────────────

    @Rule(name = "HzV Bosch BKK hausärztlich geriatrisches Basisassessment (03240) möglich", action = ActionType.POTENTIAL, gnr = "03240", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean geriatricAssessmentPossible(RuleContext ctx, Patient patient) {
        // The geriatric codes are tested with hasDiagnoseBeginntMit in the billing quarter. Fewer
        // than two contract 03240 over the three prior quarters, none now, 0000 now, and age ">
        // 69" (at least 70) on the 0000 date are also needed. Example: one 03240 last year and age
        // 72 is suggested; two earlier 03240 are not.
        return patient.hasDiagnoseBeginntMit(geriatricDiagnosisCodes, ctx.billingQuartal)
                && patient.getLeistungCount(Hzv.BW_BOSCHBKK.gnr("03240"),
                Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) < 2
                && !patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("03240"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), ctx.billingQuartal)
                && patient.getAlterAnTag(patient.getLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) > 69;
    }

    /**
     * Upper bound that fits the "< 2" test in geriatricAssessmentPossible: a 03240 now plus two or
     * more in the three prior quarters.
     */
    @Rule(name = "HzV Bosch BKK hausärztlich geriatrisches Basisassessment (03240) höchstens 2 Mal im Versichertenteilnahmejahr abrechenbar", action = ActionType.ENTFERNEN, gnr = "03240", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean geriatricAssessmentTooOften(RuleContext ctx, Patient patient) {
        // Only quartalMinus1 to quartalMinus3 are counted, so the current entry is not part of the
        // "> 1" count. Example: now plus two earlier fires the rule; now plus one earlier does
        // not.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("03240"), ctx.billingQuartal)
                && patient.getLeistungCount(Hzv.BW_BOSCHBKK.gnr("03240"),
                Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 1;
    }

    /**
     * Separate per-quarter limit: two 03240 in the billing quarter fire this whatever the history.
     */
    @Rule(name = "HzV Bosch BKK hausärztlich geriatrisches Basisassessment (03240) nur ein Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "03240", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricAssessmentRepeated(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BW_BOSCHBKK.gnr("03240"), ctx.billingQuartal) > 1;
    }

    // ── KVDT Abrechenbarkeit zu Lasten der HzV ─────────────────────────

    /** HzV-covered GNRs must not be billed on the KV-Schein. */
    @Rule(name = "HzV Bosch BKK {gnr} bei HzV Patienten nicht auf KV-Schein abrechenbar", action = ActionType.ENTFERNEN, gnr = "01731|01732|01745|03220|03221|03240|03360|03362|03321|33012|33042|89100A|89100B|89100R|89101A|89101B|89101R|89102A|89102B|89102R|89102V|89102W|89102X|89103A|89103B|89104A|89104B|89105A|89105B|89105R|89105V|89105W|89105X|89106A|89106B|89107A|89107B|89107R|89107V|89107W|89107X|89108A|89108B|89108R|89110A|89110B|89111|89112|89112Y|89113|89113A|89113B|89113V|89113W|89114|89115A|89115B|89115R|89115V|89115W|89115X|89116A|89116B|89116R|89117A|89117B|89118A|89118B|89119|89119R|89120|89120R|89120V|89120X|89121A|89121B|89121R|89122A|89122B|89122R|89122V|89122W|89122X|89123|89124A|89124B|89124R|89125A|89125B|89126A|89126B|89126V|89126W|89127A|89127B|89128A|89128B|89129A|89129B|89130V|89130W|89130X|89131A|89131B|89131R|89131Y|89132V|89132W|89132X|89133Y|89133V|89133W|89134V|89134W|89134X|89200A|89200B|89201A|89201B|89201R|89202A|89202B|89202R|89202V|89202W|89202X|89203A|89203B|89300A|89300B|89301A|89301B|89301V|89301W|89302|89302R|89303|89303R|89303Y|89400|89400R|89401A|89401B|89401V|89401W|89500A|89500B|89600A|89600B")
    @RuleRequirement(Quartale.AQ)
    public static boolean notOnKvScheinWithHzv(RuleContext ctx, Patient patient, String gnr) {
        // Fires for each listed code billed as a bare code while a contract 0000 exists in the
        // quarter. The check for gnr has no Hzv wrapper, unlike most rules here.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), ctx.billingQuartal)
                && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    /**
     * Limit of two: a count of 3 or more contract-33042 entries fires the rule; exactly 2 passes.
     */
    @Rule(name = "HzV Bosch BKK abdominelle Sonographie (33042) höchstens 2 Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "33042", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean abdominalSonographyTooOften(RuleContext ctx, Patient patient) {
        // Counts contract-wrapped 33042 only, not the bare code that notOnKvScheinWithHzv handles.
        return patient.getLeistungCount(Hzv.BW_BOSCHBKK.gnr("33042"), ctx.billingQuartal) > 2;
    }

    // ── Impfstatus ──────────────────────────────────────────────────────

    @Rule(name = "HzV Bosch BKK Überprüfung des Impfstatus (HIPST) nur ein Mal innerhalb von 2 Kalenderjahren abrechenbar", action = ActionType.ENTFERNEN, gnr = "HIPST", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean impfstatusRepeated(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("HIPST"), ctx.billingQuartal)
                && patient.getLeistungCount(Hzv.BW_BOSCHBKK.gnr("HIPST"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
    }

    /**
     * Potential rule that returns at the first failing condition: a 0004 or 0005 this quarter
     * blocks the suggestion.
     */
    @Rule(name = "HzV Bosch BKK Überprüfung des Impfstatus (HIPST) alle 2 Kalenderjahre möglich", action = ActionType.POTENTIAL, gnr = "HIPST", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean impfstatusPossible(RuleContext ctx, Patient patient) {
        // Keeps this suggestion from clashing with impfstatusWithVertreter, which removes HIPST in
        // deputy or target-order cases.
        if (patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        // Otherwise suggests HIPST when none was billed over the getBisVorjahr range and 0000 is
        // present now.
        return !patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("HIPST"), Quartal.getBisVorjahr(ctx.billingQuartal))
                && patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), ctx.billingQuartal);
    }

    /**
     * Same pattern as the other "nur durch Hausarzt" rules, here for the contract HIPST.
     */
    @Rule(name = "HzV Bosch BKK Überprüfung des Impfstatus (HIPST) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)", action = ActionType.ENTFERNEN, gnr = "HIPST", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean impfstatusWithVertreter(RuleContext ctx, Patient patient) {
        // Both the HIPST and the 0004 or 0005 test cover the whole billing quarter, not one day.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("HIPST"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0004|0005"), ctx.billingQuartal);
    }

    // ── Vitamin K-Antagonisten ──────────────────────────────────────────

    @Rule(name = "HzV Bosch BKK Einschreibung/Pauschale zur Einstellung auf dauerhafte Vitamin K-Antagonisten-Therapie (56091) nur neben Arzt-Patienten-Kontakt (0000) abrechenbar", action = ActionType.NACHTRAGEN, gnr = "0000", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean vitaminKWithoutContact(RuleContext ctx, Patient patient) {
        // Like the other "nur neben 0000" rules, this one adds the missing 0000 (NACHTRAGEN)
        // rather than removing 56091.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("56091"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), ctx.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK Einschreibung/Pauschale zur Einstellung auf dauerhafte Vitamin K-Antagonisten-Therapie (56091) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)", action = ActionType.ENTFERNEN, gnr = "56091", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean vitaminKWithVertreter(RuleContext ctx, Patient patient) {
        // 56091 together with 0004 or 0005 in the same quarter.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("56091"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * Look-back of five quarters: quartalMinus1 to quartalMinus5, matching the VQ to VVVVVQ
     * requirements.
     */
    @Rule(name = "HzV Bosch BKK Einschreibung/Pauschale zur Einstellung auf dauerhafte Vitamin K-Antagonisten-Therapie (56091) nur einmalig durch betreuenden Hausarzt abrechenbar (erstmalig in Betrachtungsquartal + 5 Vorquartale)", action = ActionType.ENTFERNEN, gnr = "56091", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ, Quartale.VVVVVQ})
    public static boolean vitaminKRepeated(RuleContext ctx, Patient patient) {
        // Any 56091 in those five earlier quarters is enough. Example: 56091 now and four quarters
        // ago fires the rule; 56091 now and six quarters ago does not, since that quarter is
        // outside the list.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("56091"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("56091"),
                Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4, ctx.quartalMinus5));
    }

    @Rule(name = "HzV Bosch BKK Einschreibung/Pauschale zur Einstellung auf dauerhafte Vitamin K-Antagonisten-Therapie (56091) ohne entsprechende gesicherte Diagnose", action = ActionType.UEBERPRUEFEN, gnr = "56091", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean vitaminKMissingDiagnosis(RuleContext ctx, Patient patient) {
        // Fires only when both diagnosis tests fail: none of the exact codes through hasDiagnose
        // and none of the entries through hasDiagnoseBeginntMit with "G". Either one matching
        // clears the rule. vitaminKPossible and aufwandMissingDiagnosis use these same two lists.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("56091"), ctx.billingQuartal)
                && !patient.hasDiagnose("I24.0|I27.20|D68.5|D68.6", true, ctx.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("I21.|I22.|I23.|I25.2|I26.|I48.|I50.|I63.|I65.|I66.|I69.|I74.|I80.|I81.|I82.|I83.|Z95.", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK Einschreibung/Pauschale zur Einstellung auf dauerhafte Vitamin K-Antagonisten-Therapie (56091) bei entsprechender Verordnung möglich", action = ActionType.POTENTIAL, gnr = "56091", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean vitaminKPossible(RuleContext ctx, Patient patient) {
        // Blocks the suggestion in deputy and target-order cases, as the other potential rules do.
        if (patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        // Suggests 56091 when 0000 is present now and no 56091 appears over the range returned by
        // Quartal.getBisVorvorjahr. One of the two diagnosis tests must also match, which is the
        // inverse of vitaminKMissingDiagnosis.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("56091"), Quartal.getBisVorvorjahr(ctx.billingQuartal))
                && (patient.hasDiagnose("I24.0|I27.20|D68.5|D68.6", true, ctx.billingQuartal)
                || patient.hasDiagnoseBeginntMit("I21.|I22.|I23.|I25.2|I26.|I48.|I50.|I63.|I65.|I66.|I69.|I74.|I80.|I81.|I82.|I83.|Z95.", "G", ctx.billingQuartal));
    }

    /**
     * The annotation targets 56092, so when both codes are billed in the quarter it is 56092 that
     * the rule names.
     */
    @Rule(name = "HzV Bosch BKK Einschreibung/Pauschale zur Einstellung auf dauerhafte Vitamin K-Antagonisten-Therapie (56091) im Behandlungsfall nicht neben der Aufwandspauschale bei dauerhafter Vitamin K-Antagonisten-Therapie (56092) abrechenbar", action = ActionType.ENTFERNEN, gnr = "56092", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean vitaminKWithAufwandspauschale(RuleContext ctx, Patient patient) {
        // Both presence tests cover the whole billing quarter.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("56091"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("56092"), ctx.billingQuartal);
    }

    /**
     * Same structure as vitaminKWithoutContact, applied to 56092.
     */
    @Rule(name = "HzV Bosch BKK Aufwandspauschale bei dauerhafter Vitamin K-Antagonisten-Therapie (56092) nur neben Arzt-Patienten-Kontakt (0000) abrechenbar", action = ActionType.NACHTRAGEN, gnr = "0000", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean aufwandWithoutContact(RuleContext ctx, Patient patient) {
        // 56092 billed with no contract 0000 in the quarter.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("56092"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), ctx.billingQuartal);
    }

    /**
     * Same structure as vitaminKWithVertreter, applied to 56092.
     */
    @Rule(name = "HzV Bosch BKK Aufwandspauschale bei dauerhafter Vitamin K-Antagonisten-Therapie (56092) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)", action = ActionType.ENTFERNEN, gnr = "56092", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean aufwandWithVertreter(RuleContext ctx, Patient patient) {
        // 56092 together with 0004 or 0005 in the same quarter.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("56092"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * Two or more contract-56092 entries in the billing quarter.
     */
    @Rule(name = "HzV Bosch BKK Aufwandspauschale bei dauerhafter Vitamin K-Antagonisten-Therapie (56092) nur ein Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "56092", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean aufwandRepeated(RuleContext ctx, Patient patient) {
        // A single 56092 passes.
        return patient.getLeistungCount(Hzv.BW_BOSCHBKK.gnr("56092"), ctx.billingQuartal) > 1;
    }

    /**
     * Reminder to consider 56092 when 0000 is billed now, 56092 is not, and 56091 or 56092 was
     * billed in either of the two previous quarters.
     */
    @Rule(name = "HzV Bosch BKK dauerhafte Vitamin K-Antagonisten-Therapie (56091/56092) in Vorquartalen vorhanden, eventuell Aufwandspauschale bei dauerhafter Vitamin K-Antagonisten-Therapie (56092) im aktuellen Quartal abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "56092", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean vitaminKInPreviousQuartals(RuleContext ctx, Patient patient) {
        // Unlike vitaminKPossible, this rule does not look at diagnoses or at 0004 or 0005.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("56092"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("56091|56092"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2));
    }

    /**
     * Same diagnosis logic as vitaminKMissingDiagnosis, applied to 56092.
     */
    @Rule(name = "HzV Bosch BKK Aufwandspauschale bei dauerhafter Vitamin K-Antagonisten-Therapie (56092) ohne entsprechende gesicherte Diagnose", action = ActionType.UEBERPRUEFEN, gnr = "56092", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean aufwandMissingDiagnosis(RuleContext ctx, Patient patient) {
        // Flagged only when neither the exact codes nor the hasDiagnoseBeginntMit entries match.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("56092"), ctx.billingQuartal)
                && !patient.hasDiagnose("I24.0|I27.20|D68.5|D68.6", true, ctx.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("I21.|I22.|I23.|I25.2|I26.|I48.|I50.|I63.|I65.|I66.|I69.|I74.|I80.|I81.|I82.|I83.|Z95.", "G", ctx.billingQuartal);
    }

    // ── VERAH TopVersorgt ───────────────────────────────────────────────

    @Rule(name = "HzV Bosch BKK VERAH TopVersorgt (56565) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)", action = ActionType.ENTFERNEN, gnr = "0004|0005", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean verahWithVertreter(RuleContext ctx, Patient patient, String gnr) {
        // Fires when 56565 and the given code are both in the billing quarter.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("56565"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr(gnr), ctx.billingQuartal);
    }

    /**
     * Two or more contract-56565 entries in the billing quarter.
     */
    @Rule(name = "HzV Bosch BKK VERAH TopVersorgt (56565) nur ein Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "56565", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean verahRepeated(RuleContext ctx, Patient patient) {
        // A single 56565 passes.
        return patient.getLeistungCount(Hzv.BW_BOSCHBKK.gnr("56565"), ctx.billingQuartal) > 1;
    }

    /**
     * Annotated SkipRuleInSingleMode. Apart from per-patient checks, it depends on verahEligible,
     * which prepareBoschBkkState derives from all patients.
     */
    @Rule(name = "HzV Bosch BKK Teilnahme an VERAH TopVersorgt (56565) möglich", action = ActionType.POTENTIAL, gnr = "56565", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    @SkipRuleInSingleMode
    public static boolean verahPossible(RuleContext ctx, Patient patient) {
        // Deputy and target-order cases are excluded before the shared flag is read.
        if (patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        // Without any Bosch BKK patient billing 56565 in the quarter, as recorded by
        // prepareBoschBkkState, no patient is suggested.
        if (!verahEligible)
            return false;

        // The three parts mirror the other VERAH rules: an inclusion code must match through
        // hasDiagnose, matching verahMissingInclusionDiagnosis. None of the exclusion codes
        // through hasDiagnose, and none of the hasDiagnoseBeginntMit entries with "G", may match,
        // as in verahExcludedByDiagnosis. The "56565|0004|0005" test also repeats the early exit
        // above.
        return !patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("56565|0004|0005"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), ctx.billingQuartal)
                && patient.hasDiagnose("E11.01|E11.11|E11.20|E11.21|E11.30|E11.31|E11.40|E11.41|E11.50|E11.51|E11.60|E11.61|E11.72|E11.73|E11.74|E11.75|E11.80|E11.81|E11.91|E12.01|E12.11|E12.20|E12.21|E12.30|E12.31|E12.40|E12.41|E12.50|E12.51|E12.60|E12.61|E12.72|E12.73|E12.74|E12.75|E12.80|E12.81|E12.91|E13.01|E13.11|E13.20|E13.21|E13.30|E13.31|E13.40|E13.41|E13.50|E13.51|E13.60|E13.61|E13.72|E13.73|E13.74|E13.75|E13.80|E13.81|E13.91|I11.00|I11.01|I11.90|I11.91|I13.00|I13.01|I13.10|I13.11|I13.20|I13.21|I13.90|I13.91|I50.13|I50.14|I50.04|I50.05", true, ctx.billingQuartal)
                && !patient.hasDiagnose("Z51.5|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F03|F05.0|F05.1|H90.0|H90.2|H90.3|H90.5|H90.6|H90.8|H91.0|H91.8|H91.9|F80.1|F80.28|F80.8|F80.9|R47.8|H91.3|F70.1|F70.8|F70.9|F71.0|F71.1|F71.8|F71.9|F72.0|F72.1|F72.8|F72.9|F73.0|F73.1|F73.8|F73.9|F74.1|F74.8|F74.9|F78.1|F78.8|F78.9|F79.1|F79.8|F79.9|F84.4|", true, ctx.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8", "G", ctx.billingQuartal);
    }

    /**
     * Fires when 56565 is billed and either exclusion test matches. The exclusion lists are the
     * same two that verahPossible and verahInPreviousQuartals require to be absent.
     */
    @Rule(name = "HzV Bosch BKK Teilnahme an VERAH TopVersorgt (56565) wegen Ausschlussdiagnose nicht mehr möglich", action = ActionType.ENTFERNEN, gnr = "56565", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean verahExcludedByDiagnosis(RuleContext ctx, Patient patient) {
        // The || means one match in either list is enough to fire.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("56565"), ctx.billingQuartal)
                && (patient.hasDiagnose("Z51.5|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F03|F05.0|F05.1|H90.0|H90.2|H90.3|H90.5|H90.6|H90.8|H91.0|H91.8|H91.9|F80.1|F80.28|F80.8|F80.9|R47.8|H91.3|F70.1|F70.8|F70.9|F71.0|F71.1|F71.8|F71.9|F72.0|F72.1|F72.8|F72.9|F73.0|F73.1|F73.8|F73.9|F74.1|F74.8|F74.9|F78.1|F78.8|F78.9|F79.1|F79.8|F79.9|F84.4|", true, ctx.billingQuartal)
                || patient.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8", "G", ctx.billingQuartal));
    }

    /**
     * Inclusion counterpart: 56565 billed while none of the inclusion codes is a diagnosis this
     * quarter.
     */
    @Rule(name = "HzV Bosch BKK Teilnahme an VERAH TopVersorgt (56565) ohne entsprechende gesicherte Einschlussdiagnose", action = ActionType.UEBERPRUEFEN, gnr = "56565", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean verahMissingInclusionDiagnosis(RuleContext ctx, Patient patient) {
        // The inclusion list is the one verahPossible requires.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("56565"), ctx.billingQuartal)
                && !patient.hasDiagnose("E11.01|E11.11|E11.20|E11.21|E11.30|E11.31|E11.40|E11.41|E11.50|E11.51|E11.60|E11.61|E11.72|E11.73|E11.74|E11.75|E11.80|E11.81|E11.91|E12.01|E12.11|E12.20|E12.21|E12.30|E12.31|E12.40|E12.41|E12.50|E12.51|E12.60|E12.61|E12.72|E12.73|E12.74|E12.75|E12.80|E12.81|E12.91|E13.01|E13.11|E13.20|E13.21|E13.30|E13.31|E13.40|E13.41|E13.50|E13.51|E13.60|E13.61|E13.72|E13.73|E13.74|E13.75|E13.80|E13.81|E13.91|I11.00|I11.01|I11.90|I11.91|I13.00|I13.01|I13.10|I13.11|I13.20|I13.21|I13.90|I13.91|I50.13|I50.14|I50.04|I50.05", true, ctx.billingQuartal);
    }

    /**
     * Like verahPossible, but it needs 56565 in one of the two previous quarters instead of the
     * shared verahEligible flag, and it has no inclusion-diagnosis check.
     */
    @Rule(name = "HzV Bosch BKK Teilnahme an VERAH TopVersorgt (56565) in Vorquartalen vorhanden, eventuell Teilnahme an VERAH TopVersorgt (56565) im aktuellen Quartal abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "56565", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean verahInPreviousQuartals(RuleContext ctx, Patient patient) {
        // Exclusion diagnoses still block this reminder, as in verahPossible.
        return !patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("56565|0004|0005"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("56565"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))
                && patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), ctx.billingQuartal)
                && !patient.hasDiagnose("Z51.5|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F03|F05.0|F05.1|H90.0|H90.2|H90.3|H90.5|H90.6|H90.8|H91.0|H91.8|H91.9|F80.1|F80.28|F80.8|F80.9|R47.8|H91.3|F70.1|F70.8|F70.9|F71.0|F71.1|F71.8|F71.9|F72.0|F72.1|F72.8|F72.9|F73.0|F73.1|F73.8|F73.9|F74.1|F74.8|F74.9|F78.1|F78.8|F78.9|F79.1|F79.8|F79.9|F84.4|", true, ctx.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8", "G", ctx.billingQuartal);
    }

    // ── Allgemeines ─────────────────────────────────────────────────────

    @Rule(name = "HzV Bosch BKK KV-Schein Pseudoziffer (88192, 88194) ohne HzV-Schein Betreuungspauschale (0000, 0004)", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static String pseudoCodeReplacement(RuleContext ctx, Patient patient) {
        // Example: no 0000 or 0004 now, 88192 present, 0004 last quarter and no earlier 0000 gives
        // "0004". With 0000 in either previous quarter the answer is "0000", even if 0004 is also
        // there. With neither, it falls back to "0000".
        if (!patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000|0004"), ctx.billingQuartal)
                && patient.hasLeistung("88192|88194", ctx.billingQuartal)) {
            // 0000 is tested first, so it wins over 0004 when both appear in the two previous
            // quarters.
            if (patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2)))
                return "0000";
            // 0004 is returned only when no 0000 was found in the two previous quarters.
            if (patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0004"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2)))
                return "0004";
            // Fallback when neither code appears in those two quarters.
            return "0000";
        }
        // null means the situation does not apply to this patient.
        return null;
    }

    /**
     * Runs once per code, 88192 and 88194, wrapped as a contract code. It fires when that code
     * appears in the contract form, while pseudoCodeReplacement and betreuungsarztMismatch look
     * for the bare form.
     */
    @Rule(name = "HzV Bosch BKK Kennzeichnungsziffer {gnr} nur im KV-Schein abrechenbar, nicht im HzV-Schein", action = ActionType.ENTFERNEN, gnr = "88192|88194", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean pseudoCodeOnlyOnKvSchein(RuleContext ctx, Patient patient, String gnr) {
        // Presence in the billing quarter is enough to fire; no count is involved.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr(gnr), ctx.billingQuartal);
    }

    /**
     * Compares the LANR of the contract 0000/0004 entry with that of the bare 88192/88194 entry.
     * Each entry is the one getLeistung returns for 1L.
     */
    @Rule(name = "HzV Bosch BKK lebenslange Arztnummern im HzV-Schein und im KV-Schein sollten der gleiche Betreuungsarzt sein", action = ActionType.UEBERPRUEFEN, gnr = "0000/0004", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean betreuungsarztMismatch(RuleContext ctx, Patient patient) {
        // Both kinds of entry must exist before getLeistung is called, so neither lookup runs
        // without a match.
        if (patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000|0004"), ctx.billingQuartal)
                && patient.hasLeistung("88192|88194", ctx.billingQuartal)) {
            // Fires when the two LANRs differ. Example: 0000 under LANR A and 88194 under LANR B
            // gives true; the same LANR on both gives false.
            return !patient.getLeistung(Hzv.BW_BOSCHBKK.gnr("0000|0004"), 1L, ctx.billingQuartal).getLanr()
                    .equals(patient.getLeistung("88192|88194", 1L, ctx.billingQuartal).getLanr());
        }
        // Without both kinds of entry there is nothing to compare, so the rule does not fire.
        return false;
    }

    /**
     * The annotation's gnr is "0300*" and the code uses hasLeistungBeginntMit("0300"), so any bare
     * code starting with 0300 counts.
     */
    @Rule(name = "HzV Bosch BKK Doppelabrechnung von Betreuungspauschale (0000, 0004) im HzV-Schein und Versichertenpauschale (0300*) im KV-Schein ausgeschlossen", action = ActionType.ENTFERNEN, gnr = "0300*")
    @RuleRequirement(Quartale.AQ)
    public static boolean doubleBillingWithVersichertenpauschale(RuleContext ctx, Patient patient) {
        // Fires when a contract 0000 or 0004 exists alongside such a code in the billing quarter.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000|0004"), ctx.billingQuartal)
                && patient.hasLeistungBeginntMit("0300", ctx.billingQuartal);
    }

    /**
     * Runs once per listed code, checking the contract-wrapped form; the companion rule below
     * checks the bare form.
     */
    @Rule(name = "HzV Bosch BKK {gnr} bei HzV eingeschriebenen Patienten nicht zu Lasten der HzV-Abrechnung abrechenbar", action = ActionType.ENTFERNEN, gnr = "32025|32026|32027|32030|32031|32032|32035|32036|32037|32038|32039|32040|32041|32042|32045|32046|32047|32050|32051|32052|32055|32056|32057|32058|32059|32060|32061|32062|32063|32064|32065|32066|32067|32068|32069|32070|32071|32072|32073|32074|32075|32076|32077|32078|32079|32081|32082|32083|32084|32085|32086|32087|32089|32092|32094|32101|32103|32104|32105|32106|32107|32110|32111|32112|32113|32114|32115|32116|32117|32120|32121|32122|32123|32124|32125|32128|32880|32881|32882", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean hzvEnrolledNotOnHzvBilling(RuleContext ctx, Patient patient, String gnr) {
        // Both rules need contract 0000 in the quarter; 0004 alone does not trigger them.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr(gnr), ctx.billingQuartal);
    }

    /**
     * Same code list and 0000 condition as hzvEnrolledNotOnHzvBilling, but gnr is checked
     * unwrapped.
     */
    @Rule(name = "HzV Bosch BKK {gnr} bei HzV eingeschriebenen Patienten nicht zu Lasten der KV-Abrechnung abrechenbar", action = ActionType.ENTFERNEN, gnr = "32025|32026|32027|32030|32031|32032|32035|32036|32037|32038|32039|32040|32041|32042|32045|32046|32047|32050|32051|32052|32055|32056|32057|32058|32059|32060|32061|32062|32063|32064|32065|32066|32067|32068|32069|32070|32071|32072|32073|32074|32075|32076|32077|32078|32079|32081|32082|32083|32084|32085|32086|32087|32089|32092|32094|32101|32103|32104|32105|32106|32107|32110|32111|32112|32113|32114|32115|32116|32117|32120|32121|32122|32123|32124|32125|32128|32880|32881|32882")
    @RuleRequirement(Quartale.AQ)
    public static boolean hzvEnrolledNotOnKvBilling(RuleContext ctx, Patient patient, String gnr) {
        // Fires when the bare code is billed in the quarter while a contract 0000 is present.
        return patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), ctx.billingQuartal)
                && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    /**
     * Daily rule using getLeistungCountFromDate, so counts are per day: two 0000V on the same tag
     * fire the rule, while one each on two days does not.
     */
    @Rule(name = "Zuschlag Videosprech-Konsultation (0000V) nur ein Mal am Behandlungstag abrechenbar", action = ActionType.ENTFERNEN, gnr = "0000V", hzv = Hzv.BW_BOSCHBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean videoSurchargeDaily(RuleContext ctx, Patient patient, Date tag) {
        // The count is limited to tag within the billing quarter.
        return patient.getLeistungCountFromDate(Hzv.BW_BOSCHBKK.gnr("0000V"), ctx.billingQuartal, tag) > 1;
    }

    /**
     * Quarter-wide limit: four or more contract-0000V entries fire the rule, and three pass.
     */
    @Rule(name = "Zuschlag Videosprech-Konsultation (0000V) höchstens 3 Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "0000V", hzv = Hzv.BW_BOSCHBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean videoSurchargeRepeated(RuleContext ctx, Patient patient) {
        // Together with the daily rule this gives at most one per day and three per quarter.
        return patient.getLeistungCount(Hzv.BW_BOSCHBKK.gnr("0000V"), ctx.billingQuartal) > 3;
    }

    /** Organ donation consultation. */
    @Rule(name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich", action = ActionType.POTENTIAL, gnr = "01480")
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean organDonationPossible(RuleContext ctx, Patient patient, Action action) {
        // Returns false for any patient ctx.isHzvPatientInBillingQuartal reports as HzV in the
        // billing quarter, before anything else is checked.
        if (ctx.isHzvPatientInBillingQuartal(patient))
            return false;
        // Without a contract 0000 there is no entry to attach, so the suggestion stops here.
        if (!patient.hasLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), ctx.billingQuartal))
            return false;
        // The APK is built from the 0000 entry that getLeistung returns for 1L. setAPK runs before
        // the final check, so the action is changed even when the method then returns false.
        action.setAPK(new APK(patient.getLeistung(Hzv.BW_BOSCHBKK.gnr("0000"), 1L, ctx.billingQuartal)));
        // Suggests 01480 when no bare 01480 appears over the getBisVorjahr range. Age is taken on
        // new Date(), the time of the run, not on a billing date, and "> 13" means at least 14.
        return !patient.hasLeistung("01480", Quartal.getBisVorjahr(ctx.billingQuartal))
                && patient.getAlterAnTag(new Date()) > 13;
    }
}
