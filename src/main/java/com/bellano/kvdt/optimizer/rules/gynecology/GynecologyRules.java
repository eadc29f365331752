/*
 * Checks a patient's gynecology billing for conflicts, repeats and missing companion codes. Each
 * public static method is a predicate that returns true when its condition holds. Its @Rule
 * annotation supplies the message, the fee code (gnr) and the action (ENTFERNEN, UEBERPRUEFEN or
 * NACHTRAGEN) that go with that result. The two @RulePrerequisite methods hold the practice-level
 * and patient-level conditions. Most predicates read the patient's Leistungen for
 * context.billingQuartal only, daily ones narrow that to one Date, and a few also read the three
 * quarters before it. The only shared state is one final static predicate, and no method keeps
 * state between calls.
 */
package com.bellano.kvdt.optimizer.rules.gynecology;

import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;

import java.util.Arrays;
import java.util.Date;

import static com.bellano.kvdt.model.ActionType.ENTFERNEN;
import static com.bellano.kvdt.model.ActionType.NACHTRAGEN;
import static com.bellano.kvdt.model.ActionType.UEBERPRUEFEN;
import static com.bellano.kvdt.optimizer.misc.Quartale.AQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVVQ;

@Rules(RuleCategory.PAUSCHALEN)
public class GynecologyRules {

    /**
     * Built once and reused on every hasCodeGroup call. The four suffix strings are handed to
     * LanrSuffixPredicate as they stand, and that class decides how they are matched.
     */
    private static final LanrSuffixPredicate codeGroup = new LanrSuffixPredicate("15", "16", "17", "18");

    /**
     * Practice-level gate: it is true when the context reports a Fachgruppe accepted by codeGroup.
     * It takes no Patient, so within one context it gives the same answer for every patient.
     */
    @RulePrerequisite
    public static boolean hasCodeGroup(RuleContext context) {
        return context.hasMatchingFachgruppe(codeGroup);
    }

    /**
     * Patient-level gate made of three conditions joined by short-circuit &&, so each later call
     * runs only if the earlier ones passed. The patient must satisfy isHzvPatientInBillingQuartal,
     * must not satisfy isHzvPatient, and must have a Leistung in the billing quarter whose code
     * starts with "08". A patient billed only with 01xxx codes fails the last test.
     */
    @RulePrerequisite
    public static boolean isEligiblePatient(RuleContext context, Patient patient) {
        return context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient) && patient.hasLeistungBeginntMit("08",
                context.billingQuartal);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Grundpauschalen Gynäkologie
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "Grundpauschale Gynäkologie 08210 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die " +
                    "Krankenkasse gewechselt",
            gnr = "08210", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean check08210Repeated(RuleContext context, Patient patient) {

        // Counts 08210 entries across the whole billing quarter, on any dates. One entry gives
        // false; a second entry makes the count 2, and 2 > 1 makes the rule fire with ENTFERNEN.
        return patient.getLeistungCount("08210", context.billingQuartal) > 1;
    }

    @Rule(
            name = "Grundpauschale Gynäkologie 08211 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die " +
                    "Krankenkasse gewechselt",
            gnr = "08211", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean check08211Repeated(RuleContext context, Patient patient) {

        // The same count-above-one test as check08210Repeated, applied to 08211.
        return patient.getLeistungCount("08211", context.billingQuartal) > 1;
    }

    @Rule(
            name = "Grundpauschale Gynäkologie 08212 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die " +
                    "Krankenkasse gewechselt.",
            gnr = "08212", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean check08212Repeated(RuleContext context, Patient patient) {

        // Each Grundpauschale is counted on its own, so a quarter with one 08210 and one 08212
        // trips neither this rule nor check08210Repeated.
        return patient.getLeistungCount("08212", context.billingQuartal) > 1;
    }

    /**
     * Marked daily and taking a Date, so both hasLeistung calls are limited to that one date:
     * 01436 on Monday and 08210 on Tuesday do not conflict. The parameters come as Date then gnr,
     * while conflict08310DailyWithGnr and the later daily rules take gnr then Date; keep each
     * signature as it is when editing.
     */
    @Rule(
            name = "Grundpauschalen Gynäkologie (08210-08212) am Behandlungstag nicht neben der {gnr} abrechenbar",
            gnr = "01436|01953", action = ENTFERNEN, daily = true)
    @RuleRequirement(AQ)
    public static boolean conflictGynDailyWithGnr(RuleContext context, Patient patient, Date date, String gnr) {

        return patient.hasLeistung(gnr, context.billingQuartal, date) && patient.hasLeistung("08210|08211|08212", context.billingQuartal,
                date);
    }

    /**
     * Case-level counterpart of conflictGynDailyWithGnr. It takes no Date, so the two codes only
     * need to appear somewhere in the billing quarter, even on different days. gnr is forwarded
     * unchanged as the first hasLeistung argument, so this method adds no logic per code.
     */
    @Rule(
            name = "Grundpauschalen Gynäkologie (08210-08212) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            gnr = "01600|01601", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean conflictGynCaseWithGnr(RuleContext context, Patient patient, String gnr) {

        return patient.hasLeistung(gnr, context.billingQuartal) && patient.hasLeistung("08210|08211|08212", context.billingQuartal);
    }

    /**
     * Same-day check with 01828 written into the body instead of passed as gnr. The annotation's
     * gnr is 01828, so 01828 is the code marked for removal, not the Grundpauschale.
     */
    @Rule(
            name = "Grundpauschalen Gynäkologie (08210-08212) am Behandlungstag nicht neben der 01828 abrechenbar",
            gnr = "01828", action = ENTFERNEN, daily = true)
    @RuleRequirement(AQ)
    public static boolean conflictGynDailyWith01828(RuleContext context, Patient patient, Date date) {

        return patient.hasLeistung("01828", context.billingQuartal, date) && patient.hasLeistung("08210|08211|08212", context.billingQuartal,
                date);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Zuschläge zu den Grundpauschalen
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "Zuschlag für die gynäkologische Grundversorgung (PFG) (08220) nur ein Mal im Behandlungsfall abrechenbar, es sei denn " +
                    "der Patient hat die Krankenkasse gewechselt",
            gnr = "08220", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean check08220Repeated(RuleContext context, Patient patient) {

        // Count-above-one test for 08220 over the billing quarter, built like the Grundpauschale
        // repeat checks.
        return patient.getLeistungCount("08220", context.billingQuartal) > 1;
    }

    @Rule(
            name = "Zuschlag zu der 08220 (08222) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die " +
                    "Krankenkasse gewechselt",
            gnr = "08222", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean check08222Repeated(RuleContext context, Patient patient) {

        // The same test for 08222; it does not check whether 08220 is present.
        return patient.getLeistungCount("08222", context.billingQuartal) > 1;
    }

    @Rule(
            name = "Medikationszuschlag zur 08210-08212 (08227) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die " +
                    "Krankenkasse gewechselt",
            gnr = "08227", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean check08227Repeated(RuleContext context, Patient patient) {

        // The same test for 08227.
        return patient.getLeistungCount("08227", context.billingQuartal) > 1;
    }

    @Rule(
            name = "Entnahme von Venenblut für den Varicella-Zoster-Virus-Antikörper-Nachweis im Rahmen der Empfängnisregelung (01828) nur ein " +
                    "Mal im Krankheitsfall abrechenbar",
            gnr = "01828", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean check01828VaricellaRepeated(RuleContext context, Patient patient) {

        // The first guard keeps the rule quiet when 01828 was billed only in earlier quarters. The
        // count then covers the billing quarter and the three quarters before it. One 01828 now
        // and one two quarters back gives 2 > 1 and fires; two earlier entries with none now give
        // false before any counting.
        return patient.hasLeistung("01828", context.billingQuartal)
                && patient.getLeistungCount("01828", Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2,
                context.quartalMinus3)) > 1;
    }

    @Rule(
            name = "Medikationszuschlag zur 08210 bis 08212 (08227) nicht neben dem Zuschlag für die Erstellung des Medikationsplans (01630) " +
                    "abrechenbar",
            gnr = "08227", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean conflictMedikation01630(RuleContext context, Patient patient) {

        // Case-level: 01630 and 08227 each need to appear somewhere in the billing quarter, not on
        // the same day. The removal target is 08227.
        return patient.hasLeistung("01630", context.billingQuartal) && patient.hasLeistung("08227", context.billingQuartal);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Zuschlag zur Grundpauschale im Rahmen der Reproduktionsmedizin
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "Zuschlag zur Grundpauschale im Rahmen der Reproduktionsmedizin (08230) nur ein Mal im Behandlungsfall abrechenbar, es sei " +
                    "denn der Patient hat die Krankenkasse gewechselt",
            gnr = "08230", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean check08230Repeated(RuleContext context, Patient patient) {

        // Count-above-one test for 08230 over the billing quarter.
        return patient.getLeistungCount("08230", context.billingQuartal) > 1;
    }

    @Rule(
            name = "Zuschlag zur Grundpauschale im Rahmen der Reproduktionsmedizin (08230) ist nur im Zusammenhang mit den Ziffern 08530, " +
                    "08531, 08535, 08550, 08555, 08558, 08635 abrechenbar",
            gnr = "08230", action = UEBERPRUEFEN)
    @RuleRequirement(AQ)
    public static boolean check08230RequiresReproduction(RuleContext context, Patient patient) {

        // Fires for review when 08230 is billed and none of the listed reproduction codes is. A
        // single listed code on any day of the quarter is enough to keep it false.
        return patient.hasLeistung("08230", context.billingQuartal) && !patient.hasLeistung(
                "08530|08531|08535|08550|08555|08558|08635", context.billingQuartal);
    }

    @Rule(
            name = "Zuschlag zur Grundpauschale im Rahmen der Reproduktionsmedizin (08230) ev. möglich, da dieser im Zusammenhang mit " +
                    "folgenden Ziffern 08530, 08531, 08535, 08550, 08555, 08558, 08635 abrechenbar ist",
            gnr = "08230", action = NACHTRAGEN)
    @RuleRequirement(AQ)
    public static boolean suggest08230ReproductionSupplement(RuleContext context, Patient patient) {

        // The exact inverse pairing of check08230RequiresReproduction: this needs 08230 absent and
        // a listed code present, so the two can never both be true for one patient. When both are
        // present, or both are absent, neither fires.
        return !patient.hasLeistung("08230", context.billingQuartal) && patient.hasLeistung("08530|08531|08535|08550|08555|08558|08635",
                context.billingQuartal);
    }

    @Rule(
            name = "Zuschlag zur Grundpauschale im Rahmen der Reproduktionsmedizin (08230) ist nur im Zusammenhang mit den gynäkologischen " +
                    "Grundpauschalen abrechenbar",
            gnr = "08210/08211/082112", action = NACHTRAGEN)
    @RuleRequirement(AQ)
    public static boolean check08230RequiresGynFee(RuleContext context, Patient patient) {

        // Fires when 08230 is billed in the quarter with no Grundpauschale. The action is
        // NACHTRAGEN, so the result points at adding a Grundpauschale, not at removing 08230.
        return patient.hasLeistung("08230", context.billingQuartal) && !patient.hasLeistung("08210|08211|08212", context.billingQuartal);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Zuschlag zur Grundpauschale im Rahmen der Geburtshilfe
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "Zuschlag zur Grundpauschale im Rahmen der Geburtshilfe (08231) nur ein Mal im Behandlungsfall abrechenbar",
            gnr = "08231", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean check08231Repeated(RuleContext context, Patient patient) {

        // Count-above-one test for 08231, the same as the other once-per-case checks.
        return patient.getLeistungCount("08231", context.billingQuartal) > 1;
    }

    @Rule(
            name = "Zuschlag zur Grundpauschale im Rahmen der Geburtshilfe (08231) ist nur im Zusammenhang mit den Ziffern 08410, 08411, " +
                    "08412, 08413, 08414, 08415, 08416  abrechenbar",
            gnr = "08231", action = UEBERPRUEFEN)
    @RuleRequirement(AQ)
    public static boolean check08231RequiresBirth(RuleContext context, Patient patient) {

        // The same structure as check08230RequiresReproduction, with the birth codes 08410 through
        // 08416 as the required companions; any one of them anywhere in the quarter satisfies it.
        return patient.hasLeistung("08231", context.billingQuartal) && !patient.hasLeistung("08410|08411|08412|08413|08414|08415|08416",
                context.billingQuartal);
    }

    @Rule(
            name = "Zuschlag zur Grundpauschale im Rahmen der Geburtshilfe (08231) ev. möglich, da dieser im Zusammenhang mit den Ziffern " +
                    "08410, 08411, 08412, 08413, 08414, 08415, 08416 abrechenbar ist",
            gnr = "08231", action = NACHTRAGEN)
    @RuleRequirement(AQ)
    public static boolean suggest08231Birth(RuleContext context, Patient patient) {

        // The inverse of check08231RequiresBirth; the two are mutually exclusive because one
        // requires 08231 and the other requires its absence.
        return !patient.hasLeistung("08231", context.billingQuartal) && patient.hasLeistung("08410|08411|08412|08413|08414|08415|08416",
                context.billingQuartal);
    }

    @Rule(
            name = "Zuschlag zur Grundpauschale im Rahmen der Geburtshilfe (08231) ist nur im Zusammenhang mit den gynäkologischen " +
                    "Grundpauschalen abrechenbar",
            gnr = "08210/08211/082112", action = NACHTRAGEN)
    @RuleRequirement(AQ)
    public static boolean check08231RequiresGynFees(RuleContext context, Patient patient) {

        // Parallel to check08230RequiresGynFee: 08231 without any of 08210, 08211 or 08212 in the
        // billing quarter triggers a NACHTRAGEN result.
        return patient.hasLeistung("08231", context.billingQuartal) && !patient.hasLeistung("08210|08211|08212", context.billingQuartal);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // apparative Untersuchung bei Harninkontinenz, Urethro(-zysto)skopie und Zuschläge
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "apparative Untersuchung einer Patientin mit Harninkontinenz (08310) ist nur ein Mal im Behandlungsfall abrechenbar, es " +
                    "sei denn die Patientin hat die Krankenkasse gewechselt",
            gnr = "08310", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean check08310Repeated(RuleContext context, Patient patient) {

        // Count-above-one test for 08310 over the billing quarter.
        return patient.getLeistungCount("08310", context.billingQuartal) > 1;
    }

    @Rule(
            name = "apparative Untersuchung einer Patientin mit Harninkontinenz (08310) am Behandlungstag nicht neben der {gnr} abrechenbar",
            gnr = "08311|30420|30421", action = ENTFERNEN, daily = true)
    @RuleRequirement(AQ)
    public static boolean conflict08310DailyWithGnr(RuleContext context, Patient patient, String gnr, Date date) {

        // Both codes must fall on the given date. A day with 08310 and 08311 also satisfies
        // conflictUrethroscopyDaily, whose gnr list contains 08310, so that day meets the
        // conditions of both rules.
        return patient.hasLeistung("08310", context.billingQuartal, date) && patient.hasLeistung(gnr, context.billingQuartal, date);
    }

    @Rule(
            name = "Urethro(-zysto)skopie (08311) am Behandlungstag nicht neben der {gnr} abrechenbar",
            gnr = "02300|02301|02302|08310|26311", action = ENTFERNEN, daily = true)
    @RuleRequirement(AQ)
    public static boolean conflictUrethroscopyDaily(RuleContext context, Patient patient, String gnr, Date date) {

        // Same-day pattern for 08311. gnr is forwarded unchanged, so the conflicting code set is
        // whatever the rule machinery binds from the annotation's list.
        return patient.hasLeistung("08311", context.billingQuartal, date) && patient.hasLeistung(gnr, context.billingQuartal, date);
    }

    @Rule(
            name = "Zuschlag zur 08311 für die transurethrale Therapie mit Botulinumtoxin (08312) am Behandlungstag nur fünfmal abrechenbar",
            gnr = "08312", action = ENTFERNEN, daily = true)
    @RuleRequirement(AQ)
    public static boolean check08312DailyLimit(RuleContext context, Patient patient, Date date) {

        // Counts 08312 through getLeistungCountFromDate with the given date. Five entries are
        // still accepted; a sixth gives 6 > 5 and fires.
        return patient.getLeistungCountFromDate("08312", context.billingQuartal, date) > 5;
    }


    @Rule(
            name = "Zuschlag zur 08311 für die transurethrale Therapie mit Botulinumtoxin (08312) im Behandlungsfall nur 15 mal abrechenbar",
            gnr = "08312", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean check08312CaseLimit(RuleContext context, Patient patient) {

        // Quarter-wide cap, independent of the daily cap. Three days with five entries each reach
        // 15 and pass both rules. A fourth day with one more entry makes 16, which fires here
        // while check08312DailyLimit stays false.
        return patient.getLeistungCount("08312", context.billingQuartal) > 15;
    }

    @Rule(
            name = "Zuschlag zur 08311 für die transurethrale Therapie mit Botulinumtoxin (08312) erfordert die Ansetzung einer " +
                    "entsprechenden gesicherten Diagnose",
            gnr = "08312", action = UEBERPRUEFEN)
    @RuleRequirement(AQ)
    public static boolean check08312DiagnosisRequired(RuleContext context, Patient patient) {

        // The diagnosis codes go to hasDiagnose as one pipe-joined string, together with the
        // literal true and the billing quarter. If that returns false while 08312 is billed, the
        // rule asks for review instead of removal.
        return patient.hasLeistung("08312", context.billingQuartal) && !patient.hasDiagnose("N31.0|N31.1|N31.80|N31.82|N31.88|N31.9|N32.8",
                true, context.billingQuartal);
    }

    @Rule(
            name = "im Zusammenhang  mit dem Zuschlag zu der Gebührenordnungsposition 08311 für die transurethrale Therapie mit " +
                    "Botulinumtoxin (08312) ist eventuell auch die Kostenpauschale für zystoskopische Nadeln, Kanülen und Katheter " +
                    "(40161) abrechenbar",
            gnr = "40161", action = NACHTRAGEN)
    @RuleRequirement(AQ)
    public static boolean suggest40161Companion(RuleContext context, Patient patient) {

        // The trigger is 08311, checked across the whole quarter with no date. Any 08311 in the
        // quarter with no 40161 in the quarter produces the NACHTRAGEN suggestion.
        return patient.hasLeistung("08311", context.billingQuartal) && !patient.hasLeistung("40161", context.billingQuartal);
    }

    @Rule(
            name = "Zuschlag zur 08311 für die transurethrale Therapie mit Botulinumtoxin (08312) am Behandlungstag nicht neben der {gnr} " +
                    "abrechenbar",
            gnr = "26316", action = ENTFERNEN, daily = true)
    @RuleRequirement(AQ)
    public static boolean conflict08312DailyWithGnr(RuleContext context, Patient patient, String gnr, Date date) {

        // Same-day conflict between 08312 and the bound gnr, built like the other daily conflict
        // checks.
        return patient.hasLeistung("08312", context.billingQuartal, date) && patient.hasLeistung(gnr, context.billingQuartal, date);
    }

    @Rule(
            name = "Zuschlag zur 08312 Beobachtung nach Botoxtherapie (08313) am Behandlungstag nur ein Mal abrechenbar",
            gnr = "08313", action = ENTFERNEN, daily = true)
    @RuleRequirement(AQ)
    public static boolean check08313DailyRepeated(RuleContext context, Patient patient, Date date) {

        // Per-date count for 08313: one entry passes, and a second on the same date gives 2 > 1.
        return patient.getLeistungCountFromDate("08313", context.billingQuartal, date) > 1;
    }

    @Rule(
            name = "Zuschlag zur 08312 Beobachtung nach Botoxtherapie (08313) ist höchstens 3 mal im Krankheitsfall abrechenbar",
            gnr = "08313", action = ENTFERNEN)
    @RuleRequirement({AQ, VQ, VVQ, VVVQ})
    public static boolean check08313CaseLimit(RuleContext context, Patient patient) {

        // Unlike most rules here, the requirement annotation lists four Quartale values, and the
        // count covers four quarters. The current-quarter guard comes first. Two entries now and
        // two in the previous quarter give 4 > 3 and fire; five entries only in earlier quarters
        // give false.
        return patient.hasLeistung("08313", context.billingQuartal) && patient.getLeistungCount("08313", Arrays.asList(context.billingQuartal,
                context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) > 3;
    }

    @Rule(
            name = "Zuschlag zur 08312 Beobachtung nach Botoxtherapie (08313) am Behandlungstag nicht neben der {gnr} abrechenbar",
            gnr = "02100|26317", action = ENTFERNEN, daily = true)
    @RuleRequirement(AQ)
    public static boolean conflict08313DailyWithGnr(RuleContext context, Patient patient, String gnr, Date date) {

        // Same-day conflict of 08313 with the bound gnr.
        return patient.hasLeistung("08313", context.billingQuartal, date) && patient.hasLeistung(gnr, context.billingQuartal, date);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Stanzbiopsie(n) der Mamma, ...
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "Stanzbiopsie(n) der Mamma unter Ultraschallsicht (08320) am Behandlungstag nicht neben der {gnr} abrechenbar",
            gnr = "02300|02301|02302|02340|02341|33041|33091|33092", action = ENTFERNEN, daily = true)
    @RuleRequirement(AQ)
    public static boolean conflict08320DailyWithGnr(RuleContext context, Patient patient, String gnr, Date date) {

        // Same-day conflict of 08320 with the bound gnr. Biopsies on one day and 02300 on another
        // do not trigger it.
        return patient.hasLeistung("08320", context.billingQuartal, date) && patient.hasLeistung(gnr, context.billingQuartal, date);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Einlegen, Wechseln oder Entfernen eines Ringes oder Pessars ...
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "Einlegen, Wechseln oder Entfernen eines Ringes oder Pessars, intrauterin oder vaginal (08330) am Behandlungstag nicht " +
                    "neben der 01830, 02300, 02301, 02302 abrechenbar",
            gnr = "08330", action = ENTFERNEN, daily = true)
    @RuleRequirement(AQ)
    public static boolean conflict08330DailyWith01830(RuleContext context, Patient patient, Date date) {

        // The conflicting codes are fixed in the body, and the annotation's gnr is 08330, so 08330
        // is the code marked for removal when any of them shares its date.
        return patient.hasLeistung("08330", context.billingQuartal, date) && patient.hasLeistung("01830|02300|02301|02302",
                context.billingQuartal, date);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // subkutane Applikation eines Depot-Kontrazeptivums ...
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "subkutane Applikation eines Depot-Kontrazeptivums (08331) am Behandlungstag nicht neben der 01830, 01831, 01832, 02300, " +
                    "02301, 02302, 02340, 02341 abrechenbar",
            gnr = "08331", action = ENTFERNEN, daily = true)
    @RuleRequirement(AQ)
    public static boolean conflict08331DailyWithGnr(RuleContext context, Patient patient, Date date) {

        // The same fixed-list, same-day structure for 08331; the removal target is 08331.
        return patient.hasLeistung("08331", context.billingQuartal, date) && patient.hasLeistung("01830|01831|01832|02300|02301|02302|02340|02341",
                context.billingQuartal, date);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Vaginoskopie bei einem Kind bis zum vollendeten 12. Lebensjahr ...
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "Vaginoskopie bei einem Kind bis zum vollendeten 12. Lebensjahr oder bei Patientinnen mit Vaginalstenose (08332) am " +
                    "Behandlungstag nicht neben der 02300, 02301, 02302 abrechenbar",
            gnr = "08332", action = ENTFERNEN, daily = true)
    @RuleRequirement(AQ)
    public static boolean conflict08332Daily(RuleContext context, Patient patient, Date date) {

        // The same structure for 08332 against 02300, 02301 and 02302.
        return patient.hasLeistung("08332", context.billingQuartal, date) && patient.hasLeistung("02300|02301|02302", context.billingQuartal,
                date);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Zusatzpauschale Prokto- / Rektoskopie ...
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "Zusatzpauschale Prokto-/Rektoskopie (08333) am Behandlungstag nicht neben der 02300, 02301, 02302, 03331, 04331, 04516, " +
                    "13257, 30600 abrechenbar",
            gnr = "08333", action = ENTFERNEN, daily = true)
    @RuleRequirement(AQ)
    public static boolean conflict08333Daily(RuleContext context, Patient patient, Date date) {

        // Same-day check for 08333 against a fixed list. conflict08333CaseWith13250 handles 13250
        // across the whole case.
        return patient.hasLeistung("08333", context.billingQuartal, date) && patient.hasLeistung(
                "02300|02301|02302|03331|04331|04516|13257|30600", context.billingQuartal, date);
    }

    @Rule(
            name = "Zusatzpauschale Prokto-/Rektoskopie (08333) im Behandlungsfall nicht neben der 13250 abrechenbar",
            gnr = "08333", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean conflict08333CaseWith13250(RuleContext context, Patient patient) {

        // Case-level: 08333 and 13250 anywhere in the billing quarter conflict, even on different
        // days.
        return patient.hasLeistung("08333", context.billingQuartal) && patient.hasLeistung("13250", context.billingQuartal);
    }

    @Rule(
            name = "Zuschlag zur 08333 für die Polypentfernung(en) (08334) am Behandlungstag nicht neben der 02300, 02301, 02302, 13260, " +
                    "30601 abrechenbar",
            gnr = "08334", action = ENTFERNEN, daily = true)
    @RuleRequirement(AQ)
    public static boolean conflict08334Daily(RuleContext context, Patient patient, Date date) {

        // Same-day check for 08334. It does not check that 08333 is present.
        return patient.hasLeistung("08334", context.billingQuartal, date) && patient.hasLeistung("02300|02301|02302|13260|30601",
                context.billingQuartal, date);
    }

    @Rule(
            name = "Zuschlag zur 08333 für die Polypentfernung(en) (08334) im Behandlungsfall nicht neben der 13250 abrechenbar",
            gnr = "08334", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean conflict08334CaseWith13250(RuleContext context, Patient patient) {

        // The case-level 13250 conflict, mirrored for 08334.
        return patient.hasLeistung("08334", context.billingQuartal) && patient.hasLeistung("13250", context.billingQuartal);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Gewinnung von Zellmaterial aus der Gebärmutterhöhle, einschl. Kosten
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "Gewinnung von Zellmaterial aus der Gebärmutterhöhle, einschl. Kosten (08340) am Behandlungstag nicht neben der 02300, " +
                    "02301, 02302 abrechenbar",
            gnr = "08340", action = ENTFERNEN, daily = true)
    @RuleRequirement(AQ)
    public static boolean conflict08340Daily(RuleContext context, Patient patient, Date date) {

        // Same-day check for 08340 against 02300, 02301 and 02302.
        return patient.hasLeistung("08340", context.billingQuartal, date) && patient.hasLeistung("02300|02301|02302", context.billingQuartal,
                date);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Prüfung der Eileiter auf Durchgängigkeit mittels sonographischer Kontrastmitteluntersuchung
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "Prüfung der Eileiter auf Durchgängigkeit mittels sonographischer Kontrastmitteluntersuchung (08341) im Behandlungsfall " +
                    "höchstens 1 Mal abrechenbar",
            gnr = "08341", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean check08341CaseLimit(RuleContext context, Patient patient) {

        // Count-above-one test for 08341 over the billing quarter.
        return patient.getLeistungCount("08341", context.billingQuartal) > 1;
    }

    @Rule(
            name = "Prüfung der Eileiter auf Durchgängigkeit mittels sonographischer Kontrastmitteluntersuchung (08341) am Behandlungstag " +
                    "nicht neben der 02300, 02301, 02302, 33042, 33043, 33044, 33090 abrechenbar",
            gnr = "08341", action = ENTFERNEN, daily = true)
    @RuleRequirement(AQ)
    public static boolean conflict08341Daily(RuleContext context, Patient patient, Date date) {

        // Same-day conflict of 08341 with the fixed list of codes.
        return patient.hasLeistung("08341", context.billingQuartal, date) && patient.hasLeistung("02300|02301|02302|33042|33043|33044|33090",
                context.billingQuartal, date);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Zusatzpauschale Behandlung und/oder Betreuung gynäkologische Onkologie
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "Zusatzpauschale Behandlung und/oder Betreuung gynäkologische Onkologie (08345) im Behandlungsfall höchstens 1 Mal " +
                    "abrechenbar",
            gnr = "08345", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean check08345CaseLimit(RuleContext context, Patient patient) {

        // Count-above-one test for 08345 over the billing quarter.
        return patient.getLeistungCount("08345", context.billingQuartal) > 1;
    }

    @Rule(
            name = "Zusatzpauschale Behandlung und/oder Betreuung gynäkologische Onkologie (08345) ohne entsprechende gesicherte Diagnose",
            gnr = "08345", action = UEBERPRUEFEN)
    @RuleRequirement(AQ)
    public static boolean check08345Diagnosis(RuleContext context, Patient patient) {

        // The C-code list and the literal "G" are passed to hasDiagnoseBeginntMit for the billing
        // quarter only. A false result while 08345 is billed leads to review, not removal.
        return patient.hasLeistung("08345", context.billingQuartal) && !patient.hasDiagnoseBeginntMit(
                "C50|C51|C52|C53|C54|C55|C56|C57|C58|C76.3|C77|C78|C79|C80", "G", context.billingQuartal);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Erörterung der Besonderheiten des biomarkerbasierten Tests bei Patientinnen mit primärem Mammakarzinom
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "Erörterung der Besonderheiten des biomarkerbasierten Tests bei Patientinnen mit primärem Mammakarzinom (08347) ist " +
                    "höchstens 5 mal im Krankheitsfall abrechenbar",
            gnr = "08347", action = ENTFERNEN)
    @RuleRequirement({AQ, VQ, VVQ, VVVQ})
    public static boolean check08347CaseLimit(RuleContext context, Patient patient) {

        // Four-quarter lookback with a limit of 5, guarded by a current-quarter entry. Three
        // entries now and three one quarter back give 6 > 5 and fire; exactly five across the four
        // quarters passes.
        return patient.hasLeistung("08347", context.billingQuartal) && patient.getLeistungCount("08347", Arrays.asList(context.billingQuartal,
                context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) > 5;
    }

    @Rule(
            name = "Erörterung der Besonderheiten des biomarkerbasierten Tests bei Patientinnen mit primärem Mammakarzinom (08347) im " +
                    "Behandlungsfall nicht neben der 13507 abrechenbar",
            gnr = "08347", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean conflict08347CaseWith13507(RuleContext context, Patient patient) {

        // Case-level conflict between 08347 and 13507, with both codes checked in the billing
        // quarter only.
        return patient.hasLeistung("08347", context.billingQuartal) && patient.hasLeistung("13507", context.billingQuartal);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Verweilen im Gebärraum
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "Verweilen im Gebärraum (08410) am Behandlungstag nicht neben der 01440 abrechenbar",
            gnr = "01440", action = ENTFERNEN, daily = true)
    @RuleRequirement(AQ)
    public static boolean conflict08410Daily(RuleContext context, Patient patient, Date date) {

        // The annotation's gnr is 01440, so 01440 is the code marked for removal when it shares a
        // date with 08410.
        return patient.hasLeistung("08410", context.billingQuartal, date) && patient.hasLeistung("01440", context.billingQuartal, date);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Leitung und Betreuung einer komplizierten Geburt
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "Zuschlag zur 08411 bei Leitung und Betreuung einer komplizierten Geburt (08412) ist nur im Zusammenhang mit der " +
                    "08411 abrechenbar",
            gnr = "08411", action = NACHTRAGEN, daily = true)
    @RuleRequirement(AQ)
    public static boolean suggest08411Companion(RuleContext context, Patient patient, Date date) {

        // The companion must be on the same date. 08412 on one day and 08411 on another day of the
        // quarter still fires, because both calls are limited to the given date.
        return patient.hasLeistung("08412", context.billingQuartal, date) && !patient.hasLeistung("08411", context.billingQuartal, date);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // äußere Wendung / innere oder kombinierte Wendung
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "äußere Wendung (08413) am Behandlungstag nicht neben der inneren oder kombinierten Wendung (08414) abrechenbar",
            gnr = "08413", action = ENTFERNEN, daily = true)
    @RuleRequirement(AQ)
    public static boolean conflict08413Daily(RuleContext context, Patient patient, Date date) {

        // Same-day conflict between 08413 and 08414; the removal target is 08413.
        return patient.hasLeistung("08413", context.billingQuartal, date) && patient.hasLeistung("08414", context.billingQuartal, date);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Zuschlag bei Schnittgeburten
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "Zuschlag bei Schnittgeburten (08415) ist nur im Zusammenhang mit der 08411 abrechenbar",
            gnr = "08411", action = NACHTRAGEN, daily = true)
    @RuleRequirement(AQ)
    public static boolean suggest08415Companion(RuleContext context, Patient patient, Date date) {

        // Same-day companion check: 08415 without 08411 on that date suggests adding 08411.
        return patient.hasLeistung("08415", context.billingQuartal, date) && !patient.hasLeistung("08411", context.billingQuartal, date);
    }

    @Rule(
            name = "Zuschlag bei Schnittgeburten (08415) am Behandlungstag nicht neben der Entfernung der Nachgeburt (08416) abrechenbar",
            gnr = "08416", action = ENTFERNEN, daily = true)
    @RuleRequirement(AQ)
    public static boolean conflict08415Daily(RuleContext context, Patient patient, Date date) {

        // Same-day conflict between 08415 and 08416. The annotation's gnr makes 08416 the removal
        // target.
        return patient.hasLeistung("08415", context.billingQuartal, date) && patient.hasLeistung("08416", context.billingQuartal, date);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Entfernung der Nachgeburt
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "Entfernung der Nachgeburt (08416) ist nur im Zusammenhang mit der 08411 abrechenbar",
            gnr = "08411", action = NACHTRAGEN, daily = true)
    @RuleRequirement(AQ)
    public static boolean suggest08416Companion(RuleContext context, Patient patient, Date date) {

        // Same-day companion check: 08416 without 08411 on that date suggests adding 08411.
        return patient.hasLeistung("08416", context.billingQuartal, date) && !patient.hasLeistung("08411", context.billingQuartal, date);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Beratung des Ehepaares
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "Beratung des Ehepaares einschließlich einer Bescheinigung nach Nr. 15 (08521) im Behandlungsfall nicht neben der " +
                    "35100, 35110 abrechenbar",
            gnr = "08521", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean conflict08521CaseWith35100(RuleContext context, Patient patient) {

        // Case-level: 08521 with either 35100 or 35110 anywhere in the billing quarter conflicts.
        return patient.hasLeistung("08521", context.billingQuartal) && patient.hasLeistung("35100|35110", context.billingQuartal);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // intrazervikale, intrauterine oder intratubare homologe Insemination
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "intrazervikale, intrauterine oder intratubare homologe Insemination im Spontanzyklus (08530) im Behandlungsfall nicht " +
                    "neben der 08550 abrechenbar",
            gnr = "08530", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean conflict08530With08550(RuleContext context, Patient patient) {

        // Case-level conflict with 08550. A quarter with 08530 and 08550 also satisfies
        // conflictIvfWithGnr, so both rules can fire with different removal targets.
        return patient.hasLeistung("08530", context.billingQuartal) && patient.hasLeistung("08550", context.billingQuartal);
    }

    @Rule(
            name = "intrazervikale, intrauterine oder intratubare homologe Insemination nach hormoneller Stimulation mit Gonadotropinen " +
                    "(08531) im Behandlungsfall nicht neben der 08550 abrechenbar",
            gnr = "08531", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean conflict08531With08550(RuleContext context, Patient patient) {

        // The same as conflict08530With08550, for 08531.
        return patient.hasLeistung("08531", context.billingQuartal) && patient.hasLeistung("08550", context.billingQuartal);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Gewinnung und Untersuchung(en) des Spermas
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "Gewinnung und Untersuchung(en) des Spermas (08540) im Behandlungsfall nicht neben der 32190 abrechenbar",
            gnr = "08540", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean conflict08540With32190(RuleContext context, Patient patient) {

        // Case-level conflict between 08540 and 32190 within the billing quarter.
        return patient.hasLeistung("08540", context.billingQuartal) && patient.hasLeistung("32190", context.billingQuartal);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // In-vitro-Fertilisation (IVF)
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "In-vitro-Fertilisation (IVF) (08550) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            gnr = "08530|08531", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean conflictIvfWithGnr(RuleContext context, Patient patient, String gnr) {

        // The IVF view of the 08530/08531 conflicts. Here 08550 is required, and the bound gnr is
        // the other code.
        return patient.hasLeistung("08550", context.billingQuartal) && patient.hasLeistung(gnr, context.billingQuartal);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // humangenetische Abklärung
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "humangenetische Abklärung (08570) im Behandlungsfall nicht neben der 01790, 01791, 01792, 01835, 01836, 01837, 08571, " +
                    "08572 abrechenbar",
            gnr = "08570", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean conflict08570CaseWith01790Group(RuleContext context, Patient patient) {

        // Case-level conflict of 08570 with a fixed group of codes, all checked in the billing
        // quarter only.
        return patient.hasLeistung("08570", context.billingQuartal) && patient.hasLeistung(
                "01790|01791|01792|01835|01836|01837|08571|08572", context.billingQuartal);
    }

    @Rule(
            name = "humangenetische Abklärung (08570) im Krankheitsfall nicht neben der 11230, 11233 abrechenbar",
            gnr = "08570", action = ENTFERNEN)
    @RuleRequirement({AQ, VQ, VVQ, VVVQ})
    public static boolean conflict08570IllnessWith11230(RuleContext context, Patient patient) {

        // The guard requires 08570 in the billing quarter only, while 11230 or 11233 may come from
        // any of the four quarters. 08570 now with 11233 three quarters back fires; the reverse
        // timing does not.
        return patient.hasLeistung("08570", context.billingQuartal) && patient.hasLeistung("11230|11233", Arrays.asList(context.billingQuartal,
                context.quartalMinus1, context.quartalMinus2, context.quartalMinus3));
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // ausführliches schriftliches ... Gutachten
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "ausführliches schriftliches wissenschaftlich begründetes humangenetisches Gutachten zyto- und/oder molekulargenetischer " +
                    "Untersuchungen (08571) im Behandlungsfall nicht neben der 01790, 01791, 01792, 01793, 01835, 01836, 01837, 01838, " +
                    "08570, 08572 abrechenbar",
            gnr = "08571", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean conflict08571CaseWithGroup(RuleContext context, Patient patient) {

        // Case-level conflict of 08571 with a fixed group that includes 08570 and 08572. A quarter
        // with 08570 and 08571 therefore satisfies both conflict08570CaseWith01790Group and this
        // rule.
        return patient.hasLeistung("08571", context.billingQuartal) && patient.hasLeistung(
                "01790|01791|01792|01793|01835|01836|01837|01838|08570|08572", context.billingQuartal);
    }

    @Rule(
            name = "ausführliches schriftliches wissenschaftlich begründetes humangenetisches Gutachten zyto- und/oder molekulargenetischer " +
                    "Untersuchungen (08571) im Krankheitsfall nicht neben der 11230, 11233 abrechenbar",
            gnr = "08571", action = ENTFERNEN)
    @RuleRequirement({AQ, VQ, VVQ, VVVQ})
    public static boolean conflict08571IllnessWith11230(RuleContext context, Patient patient) {

        // The same four-quarter lookback as conflict08570IllnessWith11230, applied to 08571.
        return patient.hasLeistung("08571", context.billingQuartal) && patient.hasLeistung("11230|11233", Arrays.asList(context.billingQuartal,
                context.quartalMinus1, context.quartalMinus2, context.quartalMinus3));
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // humangenetische Beratung und Begutachtung
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "humangenetische Beratung und Begutachtung im Zusammenhang mit evidentem genetischen und/oder teratogenen Risiko " +
                    "(08572) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            gnr = "01790|01791|01792|01835|01836|01837|08570|08571|11230|11233", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean conflict08572WithGnr(RuleContext context, Patient patient, String gnr) {

        // Case-level conflict of 08572 with the bound gnr. Its gnr list includes 11230 and 11233,
        // but only the billing quarter is read, unlike the four-quarter rules for 08570 and 08571.
        return patient.hasLeistung("08572", context.billingQuartal) && patient.hasLeistung(gnr, context.billingQuartal);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Chromosomenanalyse aus Zellen des hämatopoetischen Systems
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "Chromosomenanalyse aus Zellen des hämatopoetischen Systems (08573) im Behandlungsfall nicht neben der 01791, 01793, " +
                    "01836, 01838 abrechenbar",
            gnr = "08573", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean conflict08573WithGroup(RuleContext context, Patient patient) {

        // Case-level conflict of 08573 with a fixed group of codes.
        return patient.hasLeistung("08573", context.billingQuartal) && patient.hasLeistung("01791|01793|01836|01838",
                context.billingQuartal);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // spezielle Darstellung der Strukturen einzelner Chromosomen
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "spezielle Darstellung der Strukturen einzelner Chromosomen (08574) im Krankheitsfall nicht neben der 11501, 11502, " +
                    "11503 abrechenbar",
            gnr = "11501|11502|11503", action = ENTFERNEN)
    @RuleRequirement({AQ, VQ, VVQ, VVVQ})
    public static boolean conflict08574IllnessWithGnr(RuleContext context, Patient patient, String gnr) {

        // 08574 must be in the billing quarter, and the bound gnr may be in any of the four
        // quarters. The requirement annotation lists the same four Quartale values as the other
        // lookback rules.
        return patient.hasLeistung("08574", context.billingQuartal) && patient.hasLeistung(gnr, Arrays.asList(context.billingQuartal,
                context.quartalMinus1, context.quartalMinus2, context.quartalMinus3));
    }

    @Rule(
            name = "spezielle Darstellung der Strukturen einzelner Chromosomen (08574) ist nur im Zusammenhang mit der 08573 abrechenbar",
            gnr = "08573", action = NACHTRAGEN)
    @RuleRequirement(AQ)
    public static boolean suggest08573Companion(RuleContext context, Patient patient) {

        // Case-level companion check: 08574 anywhere in the quarter without 08573 anywhere in the
        // quarter suggests adding 08573.
        return patient.hasLeistung("08574", context.billingQuartal) && !patient.hasLeistung("08573", context.billingQuartal);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Zusatzpauschalen ohne Grundpauschale
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "Zusatzpauschalen für Beobachtung und Betreuung (01510, 01511, 01512) ohne Grundpauschale (08210, 08211, 08212)",
            gnr = "08210/08211/08212", action = NACHTRAGEN)
    @RuleRequirement(AQ)
    public static boolean suggest08210Companion(RuleContext context, Patient patient) {

        // Fires when any of 01510, 01511 or 01512 is billed in the quarter and none of 08210,
        // 08211 or 08212 is. The action is NACHTRAGEN, so the result asks for a Grundpauschale to
        // be added.
        return patient.hasLeistung("01510|01511|01512", context.billingQuartal) && !patient.hasLeistung("08210|08211|08212", context.billingQuartal);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Zusatzpauschale gynäkologische Onkologie
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Rule(
            name = "Zusatzpauschale gynäkologische Onkologie (08345) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            gnr = "86510|86512|86514|86516|86520", action = ENTFERNEN)
    @RuleRequirement(AQ)
    public static boolean conflict08345WithGnr(RuleContext context, Patient patient, String gnr) {

        // Case-level conflict of 08345 with the bound gnr. It runs separately from
        // check08345CaseLimit and check08345Diagnosis, so one 08345 entry can meet the conditions
        // of more than one rule.
        return patient.hasLeistung("08345", context.billingQuartal) && patient.hasLeistung(gnr, context.billingQuartal);
    }
}
