/*
 * Ophthalmology billing checks for one quarter, written as static boolean methods that a rule
 * framework picks up by their annotations. Each @Rule method returns true when its condition on
 * the patient's services holds. The condition is a per-case limit, a same-day or same-case
 * conflict between codes, an age limit, or a limit across several quarters. The @Rule annotation
 * names the affected code and the action, and @RuleRequirement names the quarters the check reads.
 * collectLanrs first checks the Fachgruppe, then fills the static konservativeLanrs set from every
 * patient. checkKonservativeOnly06225 reads that set, so it depends on collectLanrs having run
 * first in the same process.
 */
package com.bellano.kvdt.optimizer.rules.pauschalen.augen;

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
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Pauschalenbedingungen für Augenärzte (Fachgruppen 05)
 */
@Rules(RuleCategory.PAUSCHALEN)
public class OphthalmologyRules {

    /**
     * Passed to ctx.hasMatchingFachgruppe in collectLanrs; the class Javadoc ties "05" to
     * ophthalmologists.
     */
    private static final LanrSuffixPredicate fachgruppe = new LanrSuffixPredicate("05");
    /**
     * Pipe-delimited, with a leading and a trailing pipe, so collectLanrs can test membership by
     * wrapping a code in pipes: "31101" becomes "|31101|" and is found, while "3110" becomes
     * "|3110|" and is not, even though it is a substring of "31101".
     */
    private static final String augenLeistungenGnr = "|31101|31102|31103|31104|31105|31106|31107|31108|31321|31322|31323|31324|31325|31326|31327|31328|31331|31332|31333|31334|31335|31336|31337|31338|31350|31351|31362|31364|36101|36102|36103|36104|36105|36106|36107|36108|36321|36322|36323|36324|36325|36326|36327|36328|36331|36332|36333|36334|36335|36336|36337|36338|36350|36351|36358|36364|";
    /**
     * Static and mutable, so it is shared by every context and holds whatever the last completed
     * collectLanrs call stored. It stays null until collectLanrs has passed its Fachgruppe check
     * once, and checkKonservativeOnly06225 dereferences it without a null check.
     */
    private static Set<String> konservativeLanrs;

    @RulePrerequisite
    public static boolean collectLanrs(RuleContext ctx) {
        // On a non-matching Fachgruppe this returns false before the set is written, so any
        // earlier contents of konservativeLanrs are left in place.
        if (!ctx.hasMatchingFachgruppe(fachgruppe)) return false;
        // Streams every patient's services in the billing quarter and keeps those whose code is in
        // augenLeistungenGnr. It then collects the billing LANR of each kept service; the set
        // removes duplicates, so a LANR appears once however often it billed.
        konservativeLanrs = ctx.kvdtData.getPatients().stream()
            .flatMap(p -> p.getLeistungen(ctx.billingQuartal).stream())
            .filter(l -> augenLeistungenGnr.contains("|" + l.getGnr() + "|"))
            .map(ScheinLeistung::getLanr)
            .collect(Collectors.toSet());
        // Returns true even when no listed code was billed; the set is then empty rather than
        // null.
        return true;
    }

    @RulePrerequisite
    public static boolean isEligibleForPauschale(RuleContext ctx, Patient patient) {
        // All three conditions must hold: the patient passes isHzvPatientInBillingQuartal, fails
        // isHzvPatient, and has at least one service in the billing quarter starting with "06".
        return ctx.isHzvPatientInBillingQuartal(patient)
            && !ctx.isHzvPatient(patient)
            && patient.hasLeistungBeginntMit("06", ctx.billingQuartal);
    }

    /**
     * This check and the next two count with the prefix query getLeistungBeginntMitCount, whereas
     * the supplement limits from 06220 onward use the exact getLeistungCount.
     */
    @Rule(name = "Grundpauschale Augenheilkunde 06210 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
        action = ActionType.ENTFERNEN, gnr = "06210")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkGrundpauschale06210Limit(RuleContext ctx, Patient patient) {
        // Two or more 06210 entries in the quarter give true; a single entry gives 1 > 1, which is
        // false.
        return patient.getLeistungBeginntMitCount("06210", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Grundpauschale Augenheilkunde 06211 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
        action = ActionType.ENTFERNEN, gnr = "06211")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkGrundpauschale06211Limit(RuleContext ctx, Patient patient) {
        return patient.getLeistungBeginntMitCount("06211", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Grundpauschale Augenheilkunde 06212 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
        action = ActionType.ENTFERNEN, gnr = "06212")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkGrundpauschale06212Limit(RuleContext ctx, Patient patient) {
        return patient.getLeistungBeginntMitCount("06212", ctx.billingQuartal) > 1;
    }

    /**
     * The gnr argument matches the {gnr} placeholder in the rule name, and the annotation lists
     * 01436 and 01953 as its values; daily = true supplies the day to compare.
     */
    @Rule(name = "Grundpauschale Augenheilkunde (06210-06212) am Behandlungstag nicht neben der {gnr} abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "01436|01953", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictWithPauschaleOnDay(RuleContext ctx, Patient patient, Date day, String gnr) {
        // Both the given code and one of the Grundpauschalen must fall on the same day; the
        // Grundpauschalen are passed as one pipe-separated string of alternatives.
        return patient.hasLeistung(gnr, ctx.billingQuartal, day)
            && patient.hasLeistungBeginntMit("06210|06211|06212", ctx.billingQuartal, day);
    }

    /**
     * Case-wide version of the previous check: the gnr values 01600 and 01601 are compared against
     * the whole billing quarter, not a single day.
     */
    @Rule(name = "Grundpauschalen Augenheilkunde (06210-06212) im Behandlungsfall nicht neben der {gnr} abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "01600|01601")
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictWithPauschaleInCase(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung(gnr, ctx.billingQuartal)
            && patient.hasLeistungBeginntMit("06210|06211|06212", ctx.billingQuartal);
    }

    @Rule(name = "Zuschlag für die augenärztliche Grundversorgung (PFG) (06220) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
        action = ActionType.ENTFERNEN, gnr = "06220")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPfg06220Limit(RuleContext ctx, Patient patient) {
        // Uses an exact-code count, so only entries billed as "06220" itself count toward the
        // limit of one.
        return patient.getLeistungCount("06220", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Zuschlag zur 06220 (PFG) (06222) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
        action = ActionType.ENTFERNEN, gnr = "06222")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPfg06222Limit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("06222", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Zuschlag zu den Grundpauschalen Augenheilkunde (06225) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
        action = ActionType.ENTFERNEN, gnr = "06225")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPfg06225Limit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("06225", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Medikationszuschlag zur 06210-06212 (06227) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
        action = ActionType.ENTFERNEN, gnr = "06227")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkMedikationszuschlagLimit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("06227", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Medikationszuschlag zur 06210-06212 (06227) ist im Behandlungsfall nicht neben der 01630 abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06227")
    @RuleRequirement(Quartale.AQ)
    public static boolean medikationszuschlagConflict01630(RuleContext ctx, Patient patient) {
        // Both codes only need to appear somewhere in the billing quarter, not on the same day;
        // the 06227 entry is the one targeted for removal.
        return patient.hasLeistung("01630", ctx.billingQuartal)
            && patient.hasLeistung("06227", ctx.billingQuartal);
    }

    @Rule(name = "fortlaufende Tonometrie (06310) am Behandlungstag nicht neben der 31716-31731 abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06310", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean tonometrieConflictDaily(RuleContext ctx, Patient patient, Date day) {
        // 06310 is flagged when any one of the sixteen codes 31716 to 31731 is billed on the same
        // day.
        return patient.hasLeistung("06310", ctx.billingQuartal, day)
            && patient.hasLeistung("31716|31717|31718|31719|31720|31721|31722|31723|31724|31725|31726|31727|31728|31729|31730|31731",
                ctx.billingQuartal, day);
    }

    @Rule(name = "elektrophysiologische Untersuchung (06312) nur ein Mal im Behandlungsfall abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06312")
    @RuleRequirement(Quartale.AQ)
    public static boolean elektrophysiologieLimit(RuleContext ctx, Patient patient) {
        // More than one 06312 in the billing quarter gives true.
        return patient.getLeistungCount("06312", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Zusatzpauschale Untersuchung und Behandlung einer krankhaften Störung des binokularen Sehens für Versicherte bis zum vollendeten 5. Lebensjahr (06320) nur bis zum vollendeten 5. Lebensjahr abrechenbar",
        action = ActionType.UEBERPRUEFEN, gnr = "06320", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkAgeLimitDaily06320(RuleContext ctx, Patient patient, Date day) {
        // The action is UEBERPRUEFEN, so the entry is marked for review rather than removal. If
        // 06320 is billed on a day when getAlterAnTag returns 5, then 5 > 4 makes the check true;
        // at age 4 it stays false.
        return patient.hasLeistung("06320", ctx.billingQuartal, day)
            && patient.getAlterAnTag(day) > 4;
    }

    @Rule(name = "Zusatzpauschale Untersuchung und Behandlung einer krankhaften Störung des binokularen Sehens für Versicherte bis zum vollendeten 5. Lebensjahr (06320) nur ein Mal im Behandlungsfall abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06320")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkLimit06320(RuleContext ctx, Patient patient) {
        // Per-case limit of one for 06320, counted over the billing quarter.
        return patient.getLeistungCount("06320", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Zusatzpauschale Untersuchung und Behandlung einer krankhaften Störung des binokularen Sehens für Versicherte bis zum vollendeten 5. Lebensjahr (06320) im Behandlungsfall nicht neben der 06321 abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06321")
    @RuleRequirement(Quartale.AQ)
    public static boolean conflict06320With06321(RuleContext ctx, Patient patient) {
        // When 06320 and 06321 both appear in the case, the annotation targets 06321, so 06320 is
        // the code that is kept.
        return patient.hasLeistung("06320", ctx.billingQuartal)
            && patient.hasLeistung("06321", ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale Untersuchung und ggf. Behandlung einer krankhaften Störung des binokularen Sehens für Versicherte ab Beginn des 6. Lebensjahres (06321) nur ab dem Beginn des 6. Lebensjahrs abrechenbar",
        action = ActionType.UEBERPRUEFEN, gnr = "06321", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkAgeLimitDaily06321(RuleContext ctx, Patient patient, Date day) {
        // Mirror of the 06320 age check at the same boundary: age 4 on the service day gives true,
        // while age 5 or more gives false. Together the two checks split billing days between
        // 06320 and 06321 at age 5.
        return patient.hasLeistung("06321", ctx.billingQuartal, day)
            && patient.getAlterAnTag(day) < 5;
    }

    @Rule(name = "Zusatzpauschale Untersuchung und ggf. Behandlung einer krankhaften Störung des binokularen Sehens für Versicherte ab Beginn des 6. Lebensjahres (06321) nur ein Mal im Behandlungsfall abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06321")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkLimit06321(RuleContext ctx, Patient patient) {
        // Per-case limit of one for 06321.
        return patient.getLeistungCount("06321", ctx.billingQuartal) > 1;
    }

    @Rule(name = "fluoreszenzangiographische Untersuchung der terminalen Strombahn am Augenhintergrund (06331) am Behandlungstag nicht neben der {gnr} abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "02100|02101|02300|02301|02302|06350|06351|06352", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean angiographyConflictDaily(RuleContext ctx, Patient patient, String gnr, Date day) {
        // 06331 and the given code must both be billed on the same day; the annotation lists eight
        // candidate codes for gnr.
        return patient.hasLeistung("06331", ctx.billingQuartal, day)
            && patient.hasLeistung(gnr, ctx.billingQuartal, day);
    }

    @Rule(name = "fluoreszenzangiographische Untersuchung der terminalen Strombahn am Augenhintergrund (06331) im Behandlungsfall nicht neben der 06332 abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06331")
    @RuleRequirement(Quartale.AQ)
    public static boolean angiographyConflict06332(RuleContext ctx, Patient patient) {
        // When both codes appear in the billing quarter, the annotation targets 06331 for removal.
        return patient.hasLeistung("06331", ctx.billingQuartal)
            && patient.hasLeistung("06332", ctx.billingQuartal);
    }

    @Rule(name = "photodynamische Therapie(n) mit Verteporfin (06332) nur ein Mal im Behandlungsfall abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06332")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkLimit06332(RuleContext ctx, Patient patient) {
        // More than one 06332 in the billing quarter gives true.
        return patient.getLeistungCount("06332", ctx.billingQuartal) > 1;
    }

    @Rule(name = "photodynamische Therapie(n) mit Verteporfin (06332) am Behandlungstag nicht neben der {gnr} abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "02100|02101|02300|02301|02302|06350|06351|06352", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean photodynamicConflictDaily(RuleContext ctx, Patient patient, String gnr, Date day) {
        // Same-day conflict list as the 06331 check, this time tested against 06332.
        return patient.hasLeistung("06332", ctx.billingQuartal, day)
            && patient.hasLeistung(gnr, ctx.billingQuartal, day);
    }

    @Rule(name = "Zusatzpauschale für die Betreuung nach intravitrealer Medikamenteneingabe am rechten Auge (06334) nur neben der 31371, 31373, 36371, 36373 abrechenbar",
        action = ActionType.NACHTRAGEN, gnr = "31371/31373/36371/36373", apk = ApkModus.AUGE)
    @RuleRequirement(Quartale.AQ)
    public static boolean requires06334WithInjection(RuleContext ctx, Patient patient) {
        // True when 06334 is billed but none of the four injection codes appears in the quarter.
        // The action is NACHTRAGEN with ApkModus.AUGE, and the annotation lists the codes
        // separated by slashes while the query separates them by pipes.
        return patient.hasLeistung("06334", ctx.billingQuartal)
            && !patient.hasLeistung("31371|31373|36371|36373", ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale für die Betreuung nach intravitrealer Medikamenteneingabe am rechten Auge (06334) innerhalb von 12 Monaten höchstens 6 Mal abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06334")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkLimit06334Per12Months(RuleContext ctx, Patient patient) {
        // The count covers the billing quarter plus the three before it, matching the four
        // quarters in @RuleRequirement. The hasLeistung guard means older quarters alone never
        // trigger the check: counts of 3+2+1+1 = 7 give true, but with 0 in the current quarter
        // the result is false whatever came before.
        return patient.hasLeistung("06334", ctx.billingQuartal)
            && patient.getLeistungCount("06334", Arrays.asList(new Quartal[]{ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3})) > 6;
    }

    @Rule(name = "Zusatzpauschale für die Betreuung nach intravitrealer Medikamenteneingabe am rechten Auge (06334) innerhalb von 26 Tagen nur ein Mal abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06334")
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean checkLimit06334Per26Days(RuleContext ctx, Patient patient) {
        // Fires when hasDayInterval returns false for a 26-day span over the current and previous
        // quarter. The previous quarter is included so that a service late in that quarter is
        // weighed against one early in the current quarter.
        return patient.hasLeistung("06334", ctx.billingQuartal)
            && !patient.hasDayInterval("06334", Arrays.asList(new Quartal[]{ctx.billingQuartal, ctx.quartalMinus1}), 26);
    }

    @Rule(name = "optische Kohärenztomographie am rechten Auge zur Diagnostik (06336) im Behandlungsfall nicht neben der {gnr} abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06334|06338")
    @RuleRequirement(Quartale.AQ)
    public static boolean octConflictWithDiagnostic(RuleContext ctx, Patient patient, String gnr) {
        // The annotation targets gnr (06334 or 06338), so when either appears alongside 06336 in
        // the quarter, that code rather than 06336 is the one removed.
        return patient.hasLeistung(gnr, ctx.billingQuartal)
            && patient.hasLeistung("06336", ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale für die Betreuung nach intravitrealer Medikamenteneingabe am linken Auge (06335) nur neben der 31372, 31373, 36372, 36373 abrechenbar",
        action = ActionType.NACHTRAGEN, gnr = "31372/31373/36372/36373", apk = ApkModus.AUGE)
    @RuleRequirement(Quartale.AQ)
    public static boolean requires06335WithInjection(RuleContext ctx, Patient patient) {
        // Left-eye counterpart of the 06334 injection check: 06335 needs one of 31372, 31373,
        // 36372 or 36373 in the same quarter.
        return patient.hasLeistung("06335", ctx.billingQuartal)
            && !patient.hasLeistung("31372|31373|36372|36373", ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale für die Betreuung nach intravitrealer Medikamenteneingabe am linken Auge (06335) innerhalb von 12 Monaten höchstens 6 Mal abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06335")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkLimit06335Per12Months(RuleContext ctx, Patient patient) {
        // Same four-quarter count as for 06334; it only fires when 06335 is also billed in the
        // current quarter.
        return patient.hasLeistung("06335", ctx.billingQuartal)
            && patient.getLeistungCount("06335", Arrays.asList(new Quartal[]{ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3})) > 6;
    }

    @Rule(name = "Zusatzpauschale für die Betreuung nach intravitrealer Medikamenteneingabe am linken Auge (06335) innerhalb von 26 Tagen nur ein Mal abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06335")
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean checkLimit06335Per26Days(RuleContext ctx, Patient patient) {
        // 26-day spacing check for 06335 over the current and previous quarter.
        return patient.hasLeistung("06335", ctx.billingQuartal)
            && !patient.hasDayInterval("06335", Arrays.asList(new Quartal[]{ctx.billingQuartal, ctx.quartalMinus1}), 26);
    }

    @Rule(name = "optische Kohärenztomographie am linken Auge zur Diagnostik (06337) im Behandlungsfall nicht neben der {gnr} abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06335|06339")
    @RuleRequirement(Quartale.AQ)
    public static boolean octConflictLeftEye(RuleContext ctx, Patient patient, String gnr) {
        // Left-eye counterpart: 06335 or 06339 is targeted when it appears alongside 06337 in the
        // case.
        return patient.hasLeistung(gnr, ctx.billingQuartal)
            && patient.hasLeistung("06337", ctx.billingQuartal);
    }

    @Rule(name = "optische Kohärenztomographie am rechten Auge zur Diagnostik (06336) nur ein Mal im Behandlungsfall abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06336")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkLimit06336(RuleContext ctx, Patient patient) {
        // More than one 06336 in the billing quarter gives true.
        return patient.getLeistungCount("06336", ctx.billingQuartal) > 1;
    }

    @Rule(name = "optische Kohärenztomographie am rechten Auge zur Diagnostik (06336) innerhalb von 26 Tagen nur ein Mal abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06336")
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean checkLimit06336Per26Days(RuleContext ctx, Patient patient) {
        // 26-day spacing check for 06336, which also reaches into the previous quarter.
        return patient.hasLeistung("06336", ctx.billingQuartal)
            && !patient.hasDayInterval("06336", Arrays.asList(new Quartal[]{ctx.billingQuartal, ctx.quartalMinus1}), 26);
    }

    @Rule(name = "optische Kohärenztomographie am linken Auge zur Diagnostik (06337) nur ein Mal im Behandlungsfall abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06337")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkLimit06337(RuleContext ctx, Patient patient) {
        // More than one 06337 in the billing quarter gives true.
        return patient.getLeistungCount("06337", ctx.billingQuartal) > 1;
    }

    @Rule(name = "optische Kohärenztomographie am linken Auge zur Diagnostik (06337) innerhalb von 26 Tagen nur ein Mal abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06337")
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean checkLimit06337Per26Days(RuleContext ctx, Patient patient) {
        // 26-day spacing check for 06337 over the current and previous quarter.
        return patient.hasLeistung("06337", ctx.billingQuartal)
            && !patient.hasDayInterval("06337", Arrays.asList(new Quartal[]{ctx.billingQuartal, ctx.quartalMinus1}), 26);
    }

    @Rule(name = "optische Kohärenztomographie am rechten Auge zur Therapiesteuerung (06338) nur ein Mal am Behandlungstag abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06338", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkLimit06338Daily(RuleContext ctx, Patient patient, Date day) {
        // Counts 06338 with getLeistungCountFromDate for the given day, so two entries on that one
        // day give true, while single entries on different days do not.
        return patient.getLeistungCountFromDate("06338", ctx.billingQuartal, day) > 1;
    }

    @Rule(name = "optische Kohärenztomographie am rechten Auge zur Therapiesteuerung (06338) innerhalb von 26 Tagen nur ein Mal abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06338")
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean checkLimit06338Per26Days(RuleContext ctx, Patient patient) {
        // 26-day spacing check for 06338; it only fires when 06338 appears in the current quarter.
        return patient.hasLeistung("06338", ctx.billingQuartal)
            && !patient.hasDayInterval("06338", Arrays.asList(new Quartal[]{ctx.billingQuartal, ctx.quartalMinus1}), 26);
    }

    @Rule(name = "optische Kohärenztomographie am rechten Auge zur Therapiesteuerung (06338) innerhalb von 12 Monaten höchstens 6 Mal abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06338")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkLimit06338Per12Months(RuleContext ctx, Patient patient) {
        // Four-quarter limit of six for 06338, guarded by its presence in the current quarter.
        return patient.hasLeistung("06338", ctx.billingQuartal)
            && patient.getLeistungCount("06338", Arrays.asList(new Quartal[]{ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3})) > 6;
    }

    @Rule(name = "optische Kohärenztomographie am linken Auge zur Therapiesteuerung (06339) nur ein Mal am Behandlungstag abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06339", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkLimit06339Daily(RuleContext ctx, Patient patient, Date day) {
        // Same-day limit of one for 06339.
        return patient.getLeistungCountFromDate("06339", ctx.billingQuartal, day) > 1;
    }

    @Rule(name = "optische Kohärenztomographie am linken Auge zur Therapiesteuerung (06339) innerhalb von 26 Tagen nur ein Mal abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06339")
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean checkLimit06339Per26Days(RuleContext ctx, Patient patient) {
        // 26-day spacing check for 06339 over the current and previous quarter.
        return patient.hasLeistung("06339", ctx.billingQuartal)
            && !patient.hasDayInterval("06339", Arrays.asList(new Quartal[]{ctx.billingQuartal, ctx.quartalMinus1}), 26);
    }

    @Rule(name = "optische Kohärenztomographie am linken Auge zur Therapiesteuerung (06339) innerhalb von 12 Monaten höchstens 6 Mal abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06339")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkLimit06339Per12Months(RuleContext ctx, Patient patient) {
        // Four-quarter limit of six for 06339; seven entries over the four quarters, with at least
        // one in the current quarter, give true.
        return patient.hasLeistung("06339", ctx.billingQuartal)
            && patient.getLeistungCount("06339", Arrays.asList(new Quartal[]{ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3})) > 6;
    }

    @Rule(name = "Anpassung einer Verbandlinse (06340) nur ein Mal im Behandlungsfall abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06340")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkLimit06340(RuleContext ctx, Patient patient) {
        // More than one 06340 in the billing quarter gives true.
        return patient.getLeistungCount("06340", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Anpassung einer Verbandlinse (06340) am Behandlungstag nicht neben der 02300, 02301, 02302, 06350, 06351, 06352, 31708-31731 abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06340", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflict06340Daily(RuleContext ctx, Patient patient, Date day) {
        // The range 31708 to 31731 from the rule name is written out code by code, because the
        // query matches listed codes rather than a range.
        return patient.hasLeistung("06340", ctx.billingQuartal, day)
            && patient.hasLeistung("02300|02301|02302|06350|06351|06352|31708|31709|31710|31711|31712|31713|31714|31715|31716|31717|31718|31719|31720|31721|31722|31723|31724|31725|31726|31727|31728|31729|31730|31731",
                ctx.billingQuartal, day);
    }

    @Rule(name = "Erstanpassung und Auswahl der Kontaktlinse(n) (06341) nur ein Mal im Behandlungsfall abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06341")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkLimit06341(RuleContext ctx, Patient patient) {
        // More than one 06341 in the billing quarter gives true.
        return patient.getLeistungCount("06341", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Erstanpassung und Auswahl der Kontaktlinse(n) (06341) im Behandlungsfall nicht neben der {gnr} abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06340|06342")
    @RuleRequirement(Quartale.AQ)
    public static boolean conflict06341(RuleContext ctx, Patient patient, String gnr) {
        // The annotation targets gnr (06340 or 06342) when it appears with 06341 in the case. A
        // case holding both 06341 and 06342 therefore also meets conflict06342 below, and both
        // checks target 06342.
        return patient.hasLeistung("06341", ctx.billingQuartal)
            && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "Prüfung auf Sitz und Verträglichkeit von verordneten Kontaktlinsen (06342) nur ein Mal im Behandlungsfall abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06342")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkLimit06342(RuleContext ctx, Patient patient) {
        // More than one 06342 in the billing quarter gives true.
        return patient.getLeistungCount("06342", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Prüfung auf Sitz und Verträglichkeit von verordneten Kontaktlinsen (06342) im Behandlungsfall nicht neben der 06340, 06341 abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06342")
    @RuleRequirement(Quartale.AQ)
    public static boolean conflict06342(RuleContext ctx, Patient patient) {
        // 06342 itself is targeted when either 06340 or 06341 appears in the billing quarter.
        return patient.hasLeistung("06342", ctx.billingQuartal)
            && patient.hasLeistung("06340|06341", ctx.billingQuartal);
    }

    @Rule(name = "Bestimmung und/oder Anpassung und/oder Einweisung in den Gebrauch von Fernrohr-, Lupenbrillen oder elektronischen Sehhilfen (06343) nur ein Mal im Behandlungsfall abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06343")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkLimit06343(RuleContext ctx, Patient patient) {
        // More than one 06343 in the billing quarter gives true.
        return patient.getLeistungCount("06343", ctx.billingQuartal) > 1;
    }

    @Rule(name = "kleinchirurgischer Eingriff I im Augenbereich (06350) ohne gesicherte D22* (Nävuszellnävussyndrom), T01* (mehrere offene Wunden) höchstens ein Mal am Behandlungstag abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06350", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkLimit06350Daily(RuleContext ctx, Patient patient, Date day) {
        // The day count must exceed one and no diagnosis starting D22 or T01 with qualifier "G"
        // may exist anywhere in the billing quarter. The diagnosis is therefore checked per
        // quarter, while the count is per day.
        return patient.getLeistungCountFromDate("06350", ctx.billingQuartal, day) > 1
            && !patient.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "kleinchirurgischer Eingriff I im Augenbereich (06350) mit gesicherter D22* (Nävuszellnävussyndrom), T01* (mehrere offene Wunden) höchstens 5 Mal am Behandlungstag abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06350", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkLimit06350WithD22Daily(RuleContext ctx, Patient patient, Date day) {
        // Counterpart of the previous check, applying when the diagnosis is present. With three
        // 06350 on one day, the previous check fires if the diagnosis is absent; if it is present,
        // 3 > 5 is false and neither check fires.
        return patient.getLeistungCountFromDate("06350", ctx.billingQuartal, day) > 5
            && patient.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "kleinchirurgischer Eingriff I im Augenbereich (06350) am Behandlungstag nicht neben der 02300, 02301, 02302, 02360, 06331, 06332, 06340, 06351, 06352 abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06350", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflict06350Daily(RuleContext ctx, Patient patient, Date day) {
        // 06350 is flagged when any of the nine listed codes falls on the same day.
        return patient.hasLeistung("06350", ctx.billingQuartal, day)
            && patient.hasLeistung("02300|02301|02302|02360|06331|06332|06340|06351|06352",
                ctx.billingQuartal, day);
    }

    @Rule(name = "kleinchirurgischer Eingriff II im Augenbereich (06351) ohne gesicherte D22* (Nävuszellnävussyndrom), T01* (mehrere offene Wunden) höchstens ein Mal am Behandlungstag abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06351", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkLimit06351Daily(RuleContext ctx, Patient patient, Date day) {
        // Same-day limit of one for 06351 when no secured D22 or T01 diagnosis exists in the
        // quarter.
        return patient.getLeistungCountFromDate("06351", ctx.billingQuartal, day) > 1
            && !patient.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "kleinchirurgischer Eingriff II im Augenbereich (06351) mit gesicherter D22* (Nävuszellnävussyndrom), T01* (mehrere offene Wunden) höchstens 5 Mal am Behandlungstag abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06351", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkLimit06351WithD22Daily(RuleContext ctx, Patient patient, Date day) {
        // Same-day limit of five for 06351 when a secured D22 or T01 diagnosis exists in the
        // quarter.
        return patient.getLeistungCountFromDate("06351", ctx.billingQuartal, day) > 5
            && patient.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "kleinchirurgischer Eingriff II im Augenbereich (06351) am Behandlungstag nicht neben der 02300, 02301, 02302, 02360, 06331, 06332, 06340, 06350, 06352 abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06351", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflict06351Daily(RuleContext ctx, Patient patient, Date day) {
        // Same-day conflict list for 06351; it lists 06350 and 06352 in place of the code itself.
        return patient.hasLeistung("06351", ctx.billingQuartal, day)
            && patient.hasLeistung("02300|02301|02302|02360|06331|06332|06340|06350|06352",
                ctx.billingQuartal, day);
    }

    @Rule(name = "kleinchirurgischer Eingriff III im Augenbereich (06352) ohne gesicherte D22* (Nävuszellnävussyndrom), T01* (mehrere offene Wunden) höchstens ein Mal am Behandlungstag abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06352", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkLimit06352Daily(RuleContext ctx, Patient patient, Date day) {
        // Same-day limit of one for 06352 when no secured D22 or T01 diagnosis exists in the
        // quarter.
        return patient.getLeistungCountFromDate("06352", ctx.billingQuartal, day) > 1
            && !patient.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "kleinchirurgischer Eingriff III im Augenbereich (06352) mit gesicherter D22* (Nävuszellnävussyndrom), T01* (mehrere offene Wunden) höchstens 5 Mal am Behandlungstag abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06352", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkLimit06352WithD22Daily(RuleContext ctx, Patient patient, Date day) {
        // Same-day limit of five for 06352 when a secured D22 or T01 diagnosis exists.
        return patient.getLeistungCountFromDate("06352", ctx.billingQuartal, day) > 5
            && patient.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "Kleinchirurgischer Eingriff III im Augenbereich (06352) ist nicht am gleichen Tag neben den Ziffern 02300, 02301, 02302, 02360, 06331, 06332, 06340, 06350 oder 06351 abrechenbar.",
        action = ActionType.ENTFERNEN, gnr = "06352", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflict06352Daily(RuleContext ctx, Patient patient, Date day) {
        // Same-day conflict list for 06352; it lists 06350 and 06351 in place of the code itself.
        return patient.hasLeistung("06352", ctx.billingQuartal, day)
            && patient.hasLeistung("02300|02301|02302|02360|06331|06332|06340|06350|06351",
                ctx.billingQuartal, day);
    }

    @Rule(name = "06225 nur von ausschließlich konservativ tätigen Ärzten abrechenbar",
        action = ActionType.ENTFERNEN, gnr = "06225")
    @RuleRequirement(Quartale.AQ)
    @SkipRuleInSingleMode
    public static boolean checkKonservativeOnly06225(RuleContext ctx, Patient patient) {
        // getAPK is asked for an entry in the billing quarter matching the exact code 06225. A
        // null result leads to false, so the dereference below only runs when such an entry
        // exists.
        if (patient.hasLeistung("06225", ctx.billingQuartal)
            && patient.getAPK(false, ctx.billingQuartal, 1L, 
                l -> l.getGnr().equals("06225")) != null) {
        // Repeats the same getAPK call and returns true when that entry's LANR is in
        // konservativeLanrs, the LANRs collectLanrs found billing one of the augenLeistungenGnr
        // codes. It throws NullPointerException if collectLanrs never got past its Fachgruppe
        // check.
        return konservativeLanrs.contains(patient.getAPK(false, ctx.billingQuartal, 1L, 
            l -> l.getGnr().equals("06225")).getLanr());
        }
        // Reached when the patient has no 06225 or getAPK returns null for it.
        return false;
    }

    @Rule(name = "gesicherte Sekundärdiagnose (H28.0,H36.0) ohne entspr. gesicherte Primärdiagnose",
        action = ActionType.ENTFERNEN, gnr = "00000")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkSecondaryWithoutPrimary(RuleContext ctx, Patient patient, Action action) {
        // Requires a Schein in the quarter and a diagnosis H28.0 or H36.0 with qualifier "G",
        // while no "G" diagnosis may start with any of the listed E10 to E14 prefixes. H28.0 is
        // matched with hasDiagnose, whereas the E codes are matched with hasDiagnoseBeginntMit.
        if (patient.hasScheinInQuartal(ctx.billingQuartal)
            && patient.hasDiagnose("H28.0|H36.0", "G", ctx.billingQuartal)
            && !patient.hasDiagnoseBeginntMit("E10.3|E11.3|E12.3|E13.3|E14.3"
                + "|E10.72|E10.73|E11.72|E11.73|E12.72|E12.73|E13.72|E13.73|E14.72|E14.73|E14.74|E14.75",
                "G", ctx.billingQuartal)) {
        // The passed-in action is changed only on the true path: it receives the getAPK result for
        // the quarter, this time without a filter.
        action.setAPK(patient.getAPK(false, ctx.billingQuartal, 1L));
        return true;
        }
        // On false the action argument is left unchanged.
        return false;
    }
}
