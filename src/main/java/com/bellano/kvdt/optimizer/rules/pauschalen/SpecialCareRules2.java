/*
 * Holds static billing-rule checks for the SPEZIELLE_VERSORGUNGSBEREICHE category, each reading a
 * Patient's billed codes, diagnoses, contact counts and Scheine for the billing quarter and, where
 * needed, earlier quarters supplied by RuleContext. Each rule method carries @Rule metadata (name,
 * action type, target gnr, optional daily flag or apk mode) and a @RuleRequirement listing the
 * quarter spans it relies on. Most methods return a boolean condition; the two find methods return
 * the offending ScheinLeistung or null. Daily rules take a Date and use date-bound overloads, and
 * rules with a gnrs parameter test the codes passed in rather than a literal. The class-level
 * prerequisite is a separate @RulePrerequisite method, and setHivZuschlag30922Apk is the one rule
 * that writes to its Action argument.
 */
package com.bellano.kvdt.optimizer.rules.pauschalen;

import com.bellano.kvdt.importer.ContainerType;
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
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.LeistungPredicates;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import static java.util.Arrays.asList;

/**
 * All members are static, so no instance state exists. Apart from the lanrSuffixes field and
 * predicates built inside single methods, each rule reads only its own parameters, which lets
 * rules be evaluated in any order.
 */
@Rules(RuleCategory.SPEZIELLE_VERSORGUNGSBEREICHE)
public class SpecialCareRules2 {

    /**
     * Suffix filter shared by setHivZuschlag30922Apk, removeZuschlag30922 and removeZuschlag30924.
     * The APK count that decides all three rules and the APK written onto the action are therefore
     * built from the same three suffixes, so changing them here moves every HIV contact threshold
     * together.
     */
    private static final LanrSuffixPredicate lanrSuffixes = new LanrSuffixPredicate("01", "02", "03");

    /**
     * The prerequisite holds only when ctx.isHzvPatientInBillingQuartal is true and
     * ctx.isHzvPatient is false. A patient for whom both calls return true fails it, and so does
     * one for whom neither does.
     */
    @RulePrerequisite
    public static boolean prerequisiteMet(final RuleContext ctx, final Patient patient) {
        return ctx.isHzvPatientInBillingQuartal(patient) && !ctx.isHzvPatient(patient);
    }


    @Rule(
            name = "HIV Betreuungsziffer (30920) bei entsprechender Qualifikation abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "30920")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkHivBetreuungQualified(final RuleContext ctx, final Patient patient) {
        // All three checks must pass. First, a B24-prefixed diagnosis with qualifier G in the
        // billing quarter or any of the three before it. Second, a code starting with 0300 in the
        // billing quarter. Third, no 30920 yet in the billing quarter. Example: B24 coded G only
        // in quartalMinus3 still satisfies the first check, because the list holds all four
        // quarters.
        return patient.hasDiagnoseBeginntMit("B24", "G", asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3
        ))
                && patient.hasLeistungBeginntMit("0300", ctx.billingQuartal)
                && !patient.hasLeistung("30920", ctx.billingQuartal);
    }

    @Rule(
            name = "HIV Betreuungsziffer (30920) in Vorquartal ohne 30920 im aktuellen Quartal möglich ",
            action = ActionType.NACHTRAGEN,
            gnr = "30920")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean addHivBetreuungPreviousQuarter(final RuleContext ctx, final Patient patient) {
        // Looks for an earlier 30920 instead of a diagnosis. The first list holds only the three
        // previous quarters, so 30920 must come from history, while a 0300-prefixed code must be
        // present now. A patient who already has 30920 in the billing quarter never matches,
        // whatever the history.
        return patient.hasLeistung("30920", asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
                && patient.hasLeistungBeginntMit("0300", ctx.billingQuartal)
                && !patient.hasLeistung("30920", ctx.billingQuartal);
    }

    @Rule(
            name = "HIV Betreuungsziffer {gnr} ohne Leitdiagnose B24 (Gesichert) ",
            action = ActionType.UEBERPRUEFEN,
            gnr = "30920|30922|30924")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean checkHivWithoutLeitdiagnose(final RuleContext ctx, final Patient patient, final String gnrs) {
        // The diagnosis check here covers only the billing quarter, so a G-qualified B24 recorded
        // in an earlier quarter does not stop this review. The codes to look for arrive in gnrs
        // rather than being written into the call.
        return patient.hasLeistung(gnrs, ctx.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("B24", "G", ctx.billingQuartal);
    }

    @Rule(
            name = "HIV Zuschlag 30922 möglich ",
            action = ActionType.NACHTRAGEN,
            gnr = "30922")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean setHivZuschlag30922Apk(final RuleContext ctx, final Patient patient, final Action action) {
        // The APK is written onto the action before the condition below is evaluated, so the
        // action is changed even when the method returns false. It uses the same lanrSuffixes
        // filter and the same 2L value that the count comparison checks against.
        action.setAPK(patient.getAPK(true, ctx.billingQuartal, 2L, lanrSuffixes));
        // Requires exactly two counted contacts. With 1 or 3 the equality fails, so the condition
        // holds only at a count of 2, and only while 30922 is still absent from the billing
        // quarter.
        return patient.hasLeistung("30920", ctx.billingQuartal)
                && patient.getAPKCount(true, ctx.billingQuartal, lanrSuffixes) == 2L
                && !patient.hasLeistung("30922", ctx.billingQuartal);
    }

    @Rule(
            name = "HIV Zuschlag 30922 entfernen, da nur ein Arzt-Patienten-Kontakt ",
            action = ActionType.ENTFERNEN,
            gnr = "30922")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeZuschlag30922(final RuleContext ctx, final Patient patient) {
        // Strictly below 2: a count of 0 or 1 triggers removal, while a count of 2 keeps 30922.
        // This is the same boundary at which setHivZuschlag30922Apk starts to match.
        return patient.hasLeistung("30922", ctx.billingQuartal)
                && patient.getAPKCount(true, ctx.billingQuartal, lanrSuffixes) < 2L;
    }

    @Rule(
            name = "HIV Zuschlag 30924 entfernen, da weniger als 3 Arzt-Patienten-Kontakte",
            action = ActionType.ENTFERNEN,
            gnr = "30924")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeZuschlag30924(final RuleContext ctx, final Patient patient) {
        // Uses <= 2 rather than < 2, so counts of 0, 1 and 2 all trigger and only 3 or more
        // contacts keep 30924. Example: two contacts leave 30922 alone (2 < 2 is false) but remove
        // 30924 (2 <= 2 is true).
        return patient.hasLeistung("30924", ctx.billingQuartal)
                && patient.getAPKCount(true, ctx.billingQuartal, lanrSuffixes) <= 2L;
    }

    @Rule(
            name = "allergologisch-diagnostischer Komplex von Allergien vom Spättyp (Typ IV) (30110) ist nur ein Mal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30110")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean removeRepeatedAllergyComplexTypeIV(final RuleContext ctx, final Patient patient) {
        // Four-quarter pattern used throughout this class: the code must be in the billing
        // quarter, and its count over the billing quarter plus the three before it must exceed
        // one. The presence check stops history alone from triggering. Two 30110 entries in
        // quartalMinus2 and none now give false. One now plus one in quartalMinus1 gives a count
        // of 2 and true.
        return patient.hasLeistung("30110", ctx.billingQuartal)
                && patient.getLeistungCount("30110", asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3
        )) > 1;
    }

    @Rule(
            name = "allergologisch-diagnostischer Komplex von Allergien vom Spättyp (Typ IV) (30110) im Behandlungsfall nicht neben der 30111 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30111")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeAllergyTypeIWithTypeIV(final RuleContext ctx, final Patient patient) {
        // Both codes only need to appear somewhere in the billing quarter, not on the same day.
        // The annotation's gnr is 30111, not 30110.
        return patient.hasLeistung("30110", ctx.billingQuartal)
                && patient.hasLeistung("30111", ctx.billingQuartal);
    }

    @Rule(
            name = "allergologisch-diagnostischer Komplex von Allergie vom Soforttyp (Typ I) (30111) ist nur ein Mal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30111")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean removeRepeatedAllergyComplexTypeI(final RuleContext ctx, final Patient patient) {
        // Same four-quarter check as the 30110 rule, with its own count, so a patient can trigger
        // both rules in one quarter independently.
        return patient.hasLeistung("30111", ctx.billingQuartal)
                && patient.getLeistungCount("30111", asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3
        )) > 1;
    }

    @Rule(
            name = "rhinomanometrischer Provokationstest (30120) höchstens 2 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30120",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeExcessRhinoProvokationDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Counts 30120 on the given date through getLeistungCountFromDate. Three entries on one
        // day give 3 > 2 and trigger; two do not. No separate presence check is needed, because a
        // count above 2 implies the code exists.
        return patient.getLeistungCountFromDate("30120", ctx.billingQuartal, date) > 2;
    }

    @Rule(
            name = "rhinomanometrischer Provokationstest (30120) im Behandlungsfall nicht neben der 13250, 13258 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30120")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeRhinoProvokationWithNasalTest(final RuleContext ctx, final Patient patient) {
        // Quarter-level exclusion: 30120 together with 13250 or 13258, passed as one pipe-joined
        // string, anywhere in the billing quarter, regardless of which day each was billed.
        return patient.hasLeistung("30120", ctx.billingQuartal)
                && patient.hasLeistung("13250|13258", ctx.billingQuartal);
    }

    @Rule(
            name = "subkutaner Provokationstest (30121) im Behandlungsfall höchstens 5 Mal abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30121")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeExcessSubkutanProvokation(final RuleContext ctx, final Patient patient) {
        // Reads only the billing quarter. Six 30121 entries give 6 > 5 and trigger; five are still
        // allowed.
        return patient.getLeistungCount("30121", ctx.billingQuartal) > 5;
    }

    @Rule(
            name = "subkutaner Provokationstest (30121) im Behandlungsfall nicht neben der 13250, 13258 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30121")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeSubkutanProvokationWithNasalTest(final RuleContext ctx, final Patient patient) {
        // Same quarter-level exclusion against 13250 and 13258 as the 30120 rule, applied to
        // 30121.
        return patient.hasLeistung("30121", ctx.billingQuartal)
                && patient.hasLeistung("13250|13258", ctx.billingQuartal);
    }

    @Rule(
            name = "bronchialer Provokationstest (30122) am Behandlungstag nicht neben der 13651 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "13651",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeBronchialProvokationDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Both codes must be present on the same date through the date-bound hasLeistung overload.
        // The annotation's gnr is 13651, the partner code, rather than 30122.
        return patient.hasLeistung("30122", ctx.billingQuartal, date)
                && patient.hasLeistung("13651", ctx.billingQuartal, date);
    }

    @Rule(
            name = "bronchialer Provokationstest (30122) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "13250|13258")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeBronchialProvokationWithGnr(final RuleContext ctx, final Patient patient, final String gnrs) {
        // Quarter-level: 30122 together with any code in gnrs anywhere in the billing quarter. The
        // partner codes come in as a parameter instead of being written into the call, and they
        // appear in the annotation as 13250|13258.
        return patient.hasLeistung("30122", ctx.billingQuartal)
                && patient.hasLeistung(gnrs, ctx.billingQuartal);
    }

    @Rule(
            name = "oraler Provokationstest (30123) im Behandlungsfall nicht neben der 13250, 13258 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30123")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeOralProvokationWithNasalTest(final RuleContext ctx, final Patient patient) {
        // Same structure as the 30120 and 30121 quarter-level exclusions, checking 30123 against
        // 13250 and 13258.
        return patient.hasLeistung("30123", ctx.billingQuartal)
                && patient.hasLeistung("13250|13258", ctx.billingQuartal);
    }

    @Rule(
            name = "Zuschlag Hyposensibilisierungsbehandlung (30131) am Behandlungstag höchstens 4 Mal abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30131",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeExcessHyposensZuschlagDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Five 30131 entries on one day give 5 > 4 and trigger; four is the most that passes.
        return patient.getLeistungCountFromDate("30131", ctx.billingQuartal, date) > 4;
    }

    @Rule(
            name = "manualmedizinischer Eingriff an den Extremitäten (30200) im Behandlungsfall höchstens 2 Mal abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30200")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeExcessManualExtremity(final RuleContext ctx, final Patient patient) {
        // Quarter limit of two: a third 30200 in the billing quarter gives 3 > 2 and triggers.
        return patient.getLeistungCount("30200", ctx.billingQuartal) > 2;
    }

    @Rule(
            name = "manualmedizinischer Eingriff an den Extremitäten (30200) am Behandlungstag nicht neben der 30201 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30200",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeManualExtremityWith30201Daily(final RuleContext ctx, final Patient patient, final Date date) {
        // Both codes must carry the same date. 30200 and 30201 billed on different days of the
        // quarter do not trigger this rule.
        return patient.hasLeistung("30200", ctx.billingQuartal, date)
                && patient.hasLeistung("30201", ctx.billingQuartal, date);
    }

    @Rule(
            name = "sensomotorische Einzelübungsbehandlung (30300) am Behandlungstag nicht neben der 04355, 04356, 14220, 14221, 14310, 14311, 16220, 21220, 21221, 30301, 30400, 30401, 30402, 30410, 30411, 30420, 30421, 30430, 30431 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30300",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeEinzeluebungWithOthersDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Day-level exclusion of 30300 against a pipe-joined list passed as one string. Only this
        // string is checked, not the code list in the rule name, so the two must be kept in step
        // when either changes.
        return patient.hasLeistung("30300", ctx.billingQuartal, date)
                && patient.hasLeistung("04355|04356|14220|14221|14310|14311|16220|21220|21221|30301|30400|30401|30402|30410|30411|30420|30421|30430|30431", ctx.billingQuartal, date);
    }

    @Rule(
            name = "sensomotorische Gruppenübungsbehandlung (30301) am Behandlungstag nicht neben der 04355, 04356, 14220, 14221, 14310, 14311, 16220, 21220, 21221, 30300, 30400, 30401, 30402, 30410, 30411, 30420, 30421, 30430, 30431, 30402A, 30400A, 30401A, 30420A, 30410A, 30411A, 30431A, 30421A, 30430A abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30301",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeGruppenuebungWithOthersDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Unlike the 30300 rule, this list also holds A-suffixed forms of the 304xx codes. An
        // entry coded 30400A on the same day is therefore tested as well as one coded 30400.
        return patient.hasLeistung("30301", ctx.billingQuartal, date)
                && patient.hasLeistung("04355|04356|14220|14221|14310|14311|16220|21220|21221|30300|30400|30401|30402|30410|30411|30420|30421|30430|30431|30402A|30400A|30401A|30420A|30410A|30411A|30431A|30421A|30430A", ctx.billingQuartal, date);
    }

    @Rule(
            name = "Massagetherapie (30400) nur ein Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30400",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeExcessMassageDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Counts 30400 and 30400A together. One of each on the same day gives 2 > 1 and triggers,
        // just as two plain 30400 entries would.
        return patient.getLeistungCountFromDate("30400|30400A", ctx.billingQuartal, date) > 1;
    }

    @Rule(
            name = "Massagetherapie (30400) am Behandlungstag nicht neben der 30300, 30301, 30401, 30402, 30410, 30411, 30420, 30421 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30400",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeMassageWithOthersDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // The subject side accepts 30400 or 30400A, and the partner list holds both plain and A
        // forms of the other codes, so any mix of forms on one day is caught. The 30401, 30402,
        // 30410, 30411, 30420 and 30421 rules below repeat this pattern, each leaving its own code
        // out of its partner list.
        return patient.hasLeistung("30400|30400A", ctx.billingQuartal, date)
                && patient.hasLeistung("30300|30301|30401|30402|30410|30411|30420|30421|30401A|30402A|30410A|30411A|30420A|30421A", ctx.billingQuartal, date);
    }

    @Rule(
            name = "intermittierende apparative Kompressionstherapie (30401) ohne entsprechende gesicherte Diagnose",
            action = ActionType.UEBERPRUEFEN,
            gnr = "30401")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean checkKompressionDiagnosis(final RuleContext ctx, final Patient patient) {
        // Review rather than removal: 30401 or 30401A is billed, but no diagnosis beginning with
        // any of the listed entries and carrying qualifier G exists in the billing quarter. All
        // accepted diagnosis starts are passed as one pipe-joined string.
        return patient.hasLeistung("30401|30401A", ctx.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("I70.20|I70.21|R60.0|I83.0|I87.0|I87.2|I89.0|L97|M43.0|Q27.8|Q82.0|T93", "G", ctx.billingQuartal);
    }

    @Rule(
            name = "intermittierende apparative Kompressionstherapie (30401) am Behandlungstag nicht neben der 30300, 30301, 30400, 30402, 30410, 30411, 30420, 30421 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30401",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeKompressionWithOthersDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Same plain-and-A pairing as removeMassageWithOthersDaily, applied to 30401 with 30401
        // and 30401A left out of the partner list.
        return patient.hasLeistung("30401|30401A", ctx.billingQuartal, date)
                && patient.hasLeistung("30300|30301|30400|30402|30410|30411|30420|30421|30400A|30402A|30410A|30411A|30420A|30421A", ctx.billingQuartal, date);
    }

    @Rule(
            name = "Unterwasserdruckstrahlmassage (30402) am Behandlungstag nicht neben der 30300, 30301, 30400, 30401, 30410, 30411, 30420, 30421 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30402",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeUnterwasserWithOthersDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Same plain-and-A pairing for 30402; its partner list omits 30402 and 30402A but includes
        // 30401 and 30401A.
        return patient.hasLeistung("30402|30402A", ctx.billingQuartal, date)
                && patient.hasLeistung("30300|30301|30400|30401|30410|30411|30420|30421|30400A|30401A|30410A|30411A|30420A|30421A", ctx.billingQuartal, date);
    }

    @Rule(
            name = "Atemgymnastik (Einzelbehandlung) (30410) am Behandlungstag nicht neben der 30300, 30301, 30400, 30401, 30402, 30411, 30420, 30421 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30410",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeAtemEinzelWithOthersDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Same plain-and-A pairing for 30410; its partner list omits 30410 and 30410A but includes
        // the 30411 forms.
        return patient.hasLeistung("30410|30410A", ctx.billingQuartal, date)
                && patient.hasLeistung("30300|30301|30400|30401|30402|30411|30420|30421|30400A|30401A|30402A|30411A|30420A|30421A", ctx.billingQuartal, date);
    }

    @Rule(
            name = "Atemgymnastik (Gruppenbehandlung) (30411) am Behandlungstag nicht neben der 30300, 30301, 30400, 30401, 30402, 30410, 30420, 30421 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30411",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeAtemGruppeWithOthersDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Same plain-and-A pairing for 30411; its partner list omits 30411 and 30411A but includes
        // the 30410 forms.
        return patient.hasLeistung("30411|30411A", ctx.billingQuartal, date)
                && patient.hasLeistung("30300|30301|30400|30401|30402|30410|30420|30421|30400A|30401A|30402A|30410A|30420A|30421A", ctx.billingQuartal, date);
    }

    @Rule(
            name = "Krankengymnastik (Einzelbehandlung) 30420 am Behandlungstag nicht neben der 08310, 26313, 30300, 30301, 30400, 30401, 30402, 30410, 30411, 30421 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30420",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeKrankengymnastikEinzelDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Besides the physical-therapy group, this partner list adds 08310 and 26313, which the
        // 30300 to 30411 rules do not carry. The 30421 rule below mirrors this.
        return patient.hasLeistung("30420|30420A", ctx.billingQuartal, date)
                && patient.hasLeistung("08310|26313|30300|30301|30400|30401|30402|30410|30411|30421|30400A|30401A|30402A|30410A|30411A|30421A", ctx.billingQuartal, date);
    }

    @Rule(
            name = "Krankengymnastik (Gruppenbehandlung) 30421 am Behandlungstag nicht neben der 08310, 26313, 30300, 30301, 30400, 30401, 30402, 30410, 30411, 30420 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30421",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeKrankengymnastikGruppeDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Mirror of the 30420 rule: the 30421 forms are the subject, and 30420 with 30420A move
        // into the partner list.
        return patient.hasLeistung("30421|30421A", ctx.billingQuartal, date)
                && patient.hasLeistung("08310|26313|30300|30301|30400|30401|30402|30410|30411|30420|30400A|30401A|30402A|30410A|30411A|30420A", ctx.billingQuartal, date);
    }

    @Rule(
            name = "selektive Phototherapie (30430) am Behandlungstag nicht neben der 30300, 30301, 10350 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30430",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removePhototherapieDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // 30430 is accepted in plain or A form, but the partners 30300, 30301 and 10350 are
        // checked in plain form only.
        return patient.hasLeistung("30430|30430A", ctx.billingQuartal, date)
                && patient.hasLeistung("30300|30301|10350", ctx.billingQuartal, date);
    }

    @Rule(
            name = "Zuschlag zur selektiven Phototherapie (30431) am Behandlungstag nicht neben der 30300, 30301, 10350 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30431",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removePhototherapieZuschlagDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Same partner set as the 30430 rule, applied to the surcharge code 30431 and its A form.
        return patient.hasLeistung("30431|30431A", ctx.billingQuartal, date)
                && patient.hasLeistung("30300|30301|10350", ctx.billingQuartal, date);
    }

    @Rule(
            name = "phlebologischer Basiskomplex (30500) am Behandlungstag nicht neben der 02300, 02301, 02302, 02311, 10340, 10341, 10342 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30500",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removePhlebologischDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Day-level: 30500 and any of the seven listed codes on the same date.
        return patient.hasLeistung("30500", ctx.billingQuartal, date)
                && patient.hasLeistung("02300|02301|02302|02311|10340|10341|10342", ctx.billingQuartal, date);
    }

    @Rule(
            name = "phlebologischer Basiskomplex (30500) im Behandlungsfall nicht neben der 03040, 03220, 03220H, 03221, 03221H, 04040, 04220, 04220H, 04221, 04211H, 13300, 13545, 33061, 36882 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30500")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removePhlebologischWithVenousTreatment(final RuleContext ctx, final Patient patient) {
        // The quarter-level partner list mixes plain codes with H-suffixed ones such as 03220H, so
        // an H-coded entry in the billing quarter counts as well.
        return patient.hasLeistung("30500", ctx.billingQuartal)
                && patient.hasLeistung("03040|03220|03220H|03221|03221H|04040|04220|04220H|04221|04211H|13300|13545|33061|36882", ctx.billingQuartal);
    }

    @Rule(
            name = "phlebologischer Basiskomplex (30500) höchstens ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30500")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeRepeatedPhlebologisch(final RuleContext ctx, final Patient patient) {
        // Reads the billing quarter only; any second 30500 gives 2 > 1 and triggers.
        return patient.getLeistungCount("30500", ctx.billingQuartal) > 1;
    }


    @Rule(
            name = "Verödung von Varizen (30501) höchstens 10 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30501")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeExcessVarizenVeroedung(final RuleContext ctx, final Patient patient) {
        // Eleven 30501 entries in the billing quarter give 11 > 10 and trigger; ten are allowed.
        return patient.getLeistungCount("30501", ctx.billingQuartal) > 10;
    }

    @Rule(
            name = "Verödung von Varizen (30501) am Behandlungstag nicht neben der 02300, 02301, 02302, 02311, 02313, 10340, 10341, 10342 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30501",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeVarizenVeroedungDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Day-level partner list for 30501. Unlike the 30500 daily list, it also includes 02313.
        return patient.hasLeistung("30501", ctx.billingQuartal, date)
                && patient.hasLeistung("02300|02301|02302|02311|02313|10340|10341|10342", ctx.billingQuartal, date);
    }

    @Rule(
            name = "Verödung von Varizen (30501) im Behandlungsfall nicht neben der 03040, 03220, 03220H, 03221, 03221H, 04040, 04220, 04220H, 04221, 04211H abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30501")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeVarizenWithVenousTreatment(final RuleContext ctx, final Patient patient) {
        // Quarter-level exclusion of 30501, using the same H-suffix-including list as the 30500
        // rule but without its trailing 13300, 13545, 33061 and 36882.
        return patient.hasLeistung("30501", ctx.billingQuartal)
                && patient.hasLeistung("03040|03220|03220H|03221|03221H|04040|04220|04220H|04221|04211H", ctx.billingQuartal);
    }

    @Rule(
            name = "Zusatzpauschale Prokto-/Rektoskopie (30600) am Behandlungstag nicht neben der 03331, 04331, 04516, 08333, 10340, 10341, 10342, 13250, 13257, 26350, 26351, 26352 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30600",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeProktoskopieDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Day-level: 30600 with any of twelve listed partner codes on the same date.
        return patient.hasLeistung("30600", ctx.billingQuartal, date)
                && patient.hasLeistung("03331|04331|04516|08333|10340|10341|10342|13250|13257|26350|26351|26352", ctx.billingQuartal, date);
    }

    @Rule(
            name = "Zusatzpauschale Prokto-/Rektoskopie (30600) im Behandlungsfall nicht neben der 13260 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30600")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeProktoskopieWith13260(final RuleContext ctx, final Patient patient) {
        // Quarter-level: 30600 and 13260 anywhere in the billing quarter, not necessarily on the
        // same day.
        return patient.hasLeistung("30600", ctx.billingQuartal)
                && patient.hasLeistung("13260", ctx.billingQuartal);
    }

    @Rule(
            name = "Zuschlag zur 30600 für die Polypentfernung(en) (30601) am Behandlungstag nicht neben der 02300, 02301, 02302, 08334, 10340, 10341, 10342, 26350, 26351, 26352 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30601",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removePolypZuschlagDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Day-level partner list for the surcharge 30601. It differs from the 30600 list, for
        // example by containing 08334 and the 023xx codes.
        return patient.hasLeistung("30601", ctx.billingQuartal, date)
                && patient.hasLeistung("02300|02301|02302|08334|10340|10341|10342|26350|26351|26352", ctx.billingQuartal, date);
    }

    @Rule(
            name = "Zuschlag zur 30600 für die Polypentfernung(en) (30601) im Behandlungsfall nicht neben der 13260 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30601")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removePolypZuschlagWith13260(final RuleContext ctx, final Patient patient) {
        // Same quarter-level 13260 exclusion as for 30600, applied to 30601.
        return patient.hasLeistung("30601", ctx.billingQuartal)
                && patient.hasLeistung("13260", ctx.billingQuartal);
    }

    @Rule(
            name = "Behandlung(en) von Hämorrhoiden (30610) am Behandlungstag nicht neben der 02300, 02301, 02302, 10340, 10341, 10342, 26350, 26351, 26352 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30610",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeHaemorrhoidenDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Day-level: 30610 with any of the listed 023xx, 1034x or 2635x codes on the same date.
        return patient.hasLeistung("30610", ctx.billingQuartal, date)
                && patient.hasLeistung("02300|02301|02302|10340|10341|10342|26350|26351|26352", ctx.billingQuartal, date);
    }

    @Rule(
            name = "Entfernung von Hämorrhoiden (30611) am Behandlungstag nicht neben der 02300, 02301, 02302, 10340, 10341, 10342, 26350, 26351, 26352 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30611",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeHaemorrhoidenEntfernungDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Identical partner list to the 30610 rule, applied to 30611.
        return patient.hasLeistung("30611", ctx.billingQuartal, date)
                && patient.hasLeistung("02300|02301|02302|10340|10341|10342|26350|26351|26352", ctx.billingQuartal, date);
    }

    @Rule(
            name = "Erstverordnung Soziotherapie (30810) nur ein Mal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30810")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean removeRepeatedSoziotherapieErst(final RuleContext ctx, final Patient patient) {
        // Four-quarter pattern: 30810 must be present now, and more than one 30810 across the
        // billing quarter and the three before it triggers.
        return patient.hasLeistung("30810", ctx.billingQuartal)
                && patient.getLeistungCount("30810", asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3
        )) > 1;
    }

    @Rule(
            name = "Erstverordnung Soziotherapie (30810) am Behandlungstag nicht neben der 30811 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30811",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeSoziotherapieWith30811Daily(final RuleContext ctx, final Patient patient, final Date date) {
        // Same-date pairing of 30810 and 30811. The annotation's gnr is 30811, the follow-up code.
        return patient.hasLeistung("30810", ctx.billingQuartal, date)
                && patient.hasLeistung("30811", ctx.billingQuartal, date);
    }

    @Rule(
            name = "Überprüfung der Indikation zur Folgeverordnung Soziotherapie (30811) im Behandlungsfall höchstens 2 Mal abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30811")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeExcessSoziotherapieFolge(final RuleContext ctx, final Patient patient) {
        // Billing-quarter limit of two: a third 30811 gives 3 > 2 and triggers.
        return patient.getLeistungCount("30811", ctx.billingQuartal) > 2;
    }

    @Rule(
            name = "kardiorespiratorische Polygraphie (30900) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04434|04435|14320|14321|16310|16311|21310|21311",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removePolygraphieWithGnrDaily(final RuleContext ctx, final Patient patient, final String gnrs, final Date date) {
        // 30900 is fixed in the call, and the partner codes arrive as gnrs. Both must be present
        // on the same date.
        return patient.hasLeistung("30900", ctx.billingQuartal, date)
                && patient.hasLeistung(gnrs, ctx.billingQuartal, date);
    }

    @Rule(
            name = "kardiorespiratorische Polygraphie (30900) am Behandlungstag nicht neben der 30901 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30900",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removePolygraphieWith30901Daily(final RuleContext ctx, final Patient patient, final Date date) {
        // Same-date pairing of 30900 and 30901. The same day is also caught by
        // removePolysomnographieWithGnrDaily, whose gnrs includes 30900.
        return patient.hasLeistung("30900", ctx.billingQuartal, date)
                && patient.hasLeistung("30901", ctx.billingQuartal, date);
    }

    @Rule(
            name = "kardiorespiratorische Polygraphie (30900) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "03040|03220|03220H|03221|03221H|04040|04220|04220H|04221|04221H")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removePolygraphieWithGnrPerCase(final RuleContext ctx, final Patient patient, final String gnrs) {
        // Quarter-level: 30900 in the billing quarter with any of the gnrs codes, which include
        // H-suffixed forms.
        return patient.hasLeistung("30900", ctx.billingQuartal)
                && patient.hasLeistung(gnrs, ctx.billingQuartal);
    }

    @Rule(
            name = "kardiorespiratorische Polysomnographie (30901) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04434|04435|14320|14321|16310|16311|21310|21311|30900",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removePolysomnographieWithGnrDaily(final RuleContext ctx, final Patient patient, final String gnrs, final Date date) {
        // The gnrs for this rule extends the 30900 daily list with 30900 itself. 30900 and 30901
        // on one day are therefore caught here as well as by removePolygraphieWith30901Daily.
        return patient.hasLeistung("30901", ctx.billingQuartal, date)
                && patient.hasLeistung(gnrs, ctx.billingQuartal, date);
    }

    @Rule(
            name = "kardiorespiratorische Polysomnographie (30901) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "03040|03220|03220H|03221|03221H|04040|04220|04220H|04221|04221H")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removePolysomnographieWithGnrPerCase(final RuleContext ctx, final Patient patient, final String gnrs) {
        // Same quarter-level structure as the 30900 rule, with 30901 as the subject.
        return patient.hasLeistung("30901", ctx.billingQuartal)
                && patient.hasLeistung(gnrs, ctx.billingQuartal);
    }

    @Rule(
            name = "krankheitspezifische neuropsychologische Diagnostik mittels Testverfahren (30930) am Behandlungstag nicht neben der 01205, 01207, 01210, 01212, 01214, 01216, 01218, 04355, 04356, 14220, 14221, 14222, 14310, 14311, 16220, 21220, 21221, 22220, 22221, 22222, 23220, 30702 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30930",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeNeuropsychDiagnostikDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Day-level: 30930 with any of the 22 listed codes on the same date.
        return patient.hasLeistung("30930", ctx.billingQuartal, date)
                && patient.hasLeistung("01205|01207|01210|01212|01214|01216|01218|04355|04356|14220|14221|14222|14310|14311|16220|21220|21221|22220|22221|22222|23220|30702", ctx.billingQuartal, date);
    }

    @Rule(
            name = "probatorische Sitzung (30931) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01205|01207|01210|01212|01214|01216|01218|04355|04356|14220|14221|14222|14310|14311|16220|21220|21221|22220|22221|22222|23220|30702|30932|30933",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeProbesitzungDaily(final RuleContext ctx, final Patient patient, final String gnrs, final Date date) {
        // The gnrs for 30931 is the 30930 partner list plus 30932 and 30933. A probatory session
        // on the same day as either therapy code is therefore caught.
        return patient.hasLeistung("30931", ctx.billingQuartal, date)
                && patient.hasLeistung(gnrs, ctx.billingQuartal, date);
    }

    @Rule(
            name = "neuropsychologische Therapie (Einzelbehandlung) (30932) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01205|01207|01210|01212|01214|01216|01218|04355|04356|14220|14221|14222|14310|14311|16220|21220|21221|22220|22221|22222|23220|30702|30931",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeNeuropsychEinzelDaily(final RuleContext ctx, final Patient patient, final String gnrs, final Date date) {
        // The gnrs for 30932 is the 30930 partner list plus 30931, so the pairing with 30931 is
        // checked from both sides.
        return patient.hasLeistung("30932", ctx.billingQuartal, date)
                && patient.hasLeistung(gnrs, ctx.billingQuartal, date);
    }

    @Rule(
            name = "neuropsychologische Therapie (Gruppenbehandlung) (30933) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01205|01207|01210|01212|01214|01216|01218|04355|04356|14220|14221|14222|14310|14311|16220|21220|21221|22220|22221|22222|23220|30702|30931",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeNeuropsychGruppeDaily(final RuleContext ctx, final Patient patient, final String gnrs, final Date date) {
        // Same gnrs as the 30932 rule, with 30933 as the subject.
        return patient.hasLeistung("30933", ctx.billingQuartal, date)
                && patient.hasLeistung(gnrs, ctx.billingQuartal, date);
    }

    @Rule(
            name = "Erstellung eines Therapieplans (30934) nur ein Mal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30934")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean removeRepeatedTherapieplan(final RuleContext ctx, final Patient patient) {
        // Four-quarter pattern for 30934: present now, and more than one across the billing
        // quarter and the three before it.
        return patient.hasLeistung("30934", ctx.billingQuartal)
                && patient.getLeistungCount("30934", asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3
        )) > 1;
    }

    @Rule(
            name = "Erstellung eines Therapieplans (30934) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04355|04356",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeTherapieplanWithGnrDaily(final RuleContext ctx, final Patient patient, final String gnrs, final Date date) {
        // Same-date pairing of 30934 with any code in gnrs (04355 or 04356 in the annotation).
        return patient.hasLeistung("30934", ctx.billingQuartal, date)
                && patient.hasLeistung(gnrs, ctx.billingQuartal, date);
    }

    @Rule(
            name = "Bericht bei Therapieverlängerung im Einzelfall (30935) nur ein Mal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30935")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean removeRepeatedTherapieverlaengerungBericht(final RuleContext ctx, final Patient patient) {
        // Four-quarter pattern for 30935. An entry in quartalMinus3 plus one now gives a count of
        // 2 and triggers.
        return patient.hasLeistung("30935", ctx.billingQuartal)
                && patient.getLeistungCount("30935", asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3
        )) > 1;
    }

    @Rule(
            name = "Bericht bei Therapieverlängerung im Einzelfall (30935) am Behandlungstag nicht neben der 04355, 04356 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30935",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeTherapieverlaengerungDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Same-date pairing of 30935 with 04355 or 04356, written into the call rather than passed
        // as gnrs.
        return patient.hasLeistung("30935", ctx.billingQuartal, date)
                && patient.hasLeistung("04355|04356", ctx.billingQuartal, date);
    }

    @Rule(
            name = "Erhebung des MRSA-Status eines Risikopatienten (30940) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30940")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeExcessMrsaStatus(final RuleContext ctx, final Patient patient) {
        // Billing-quarter count only; a second 30940 gives 2 > 1.
        return patient.getLeistungCount("30940", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "Behandlung und Betreuung eines Risikopatienten (30942) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30942")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeExcessRisikopatientBetreuung(final RuleContext ctx, final Patient patient) {
        // Billing-quarter count only; a second 30942 triggers.
        return patient.getLeistungCount("30942", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "Abklärungs-Diagnostik einer Kontaktperson nach erfolgloser Sanierung eines MRSA-Trägers (30946) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30946")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeExcessMrsaKontaktDiagnostik(final RuleContext ctx, final Patient patient) {
        // Billing-quarter count only; a second 30946 triggers.
        return patient.getLeistungCount("30946", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "Teilnahme an einer MRSA-Fall- und/oder regionalen Netzwerkkonferenz (30948) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30948")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeExcessMrsaNetzwerkkonferenz(final RuleContext ctx, final Patient patient) {
        // Billing-quarter count only; a second 30948 triggers.
        return patient.getLeistungCount("30948", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "Bestätigung einer MRSA-Besiedelung durch Abstriche (30950) nur ein Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30950",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeMrsaBestaetigungDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Per-day limit of one for 30950. It works with the quarter limit below: one entry on each
        // of two days passes both rules, while a third day trips the quarter rule.
        return patient.getLeistungCountFromDate("30950", ctx.billingQuartal, date) > 1;
    }

    @Rule(
            name = "Bestätigung einer MRSA-Besiedelung durch Abstriche (30950) nur zwei Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30950")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeExcessMrsaBestaetigung(final RuleContext ctx, final Patient patient) {
        // Quarter limit of two for 30950. Three single-entry days give 3 > 2, even though each day
        // passes the daily rule.
        return patient.getLeistungCount("30950", ctx.billingQuartal) > 2;
    }

    @Rule(
            name = "Ausschluss einer MRSA-Besiedelung durch Abstriche (30952) nur ein Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30952",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeMrsaAusschlussDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Per-day limit of one for 30952, paired with the quarter limit of two below, in the same
        // way as the 30950 rules.
        return patient.getLeistungCountFromDate("30952", ctx.billingQuartal, date) > 1;
    }

    @Rule(
            name = "Ausschluss einer MRSA-Besiedelung durch Abstriche (30952) nur zwei Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30952")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeExcessMrsaAusschluss(final RuleContext ctx, final Patient patient) {
        // Quarter limit of two for 30952: a third entry in the billing quarter triggers.
        return patient.getLeistungCount("30952", ctx.billingQuartal) > 2;
    }

    @Rule(
            name = "gezielter MRSA-Nachweis auf chromogenem Selektivnährboden (30954) am Behandlungstag nicht neben der 32837 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30954",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeMrsaNachweisWith32837Daily(final RuleContext ctx, final Patient patient, final Date date) {
        // Same-date pairing of 30954 and 32837.
        return patient.hasLeistung("30954", ctx.billingQuartal, date)
                && patient.hasLeistung("32837", ctx.billingQuartal, date);
    }

    @Rule(
            name = "gezielter MRSA-Nachweis auf chromogenem Selektivnährboden (30954) nur neben der 30950, 30952 abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "30954")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean checkMrsaNachweisNurNebenAbstrich(final RuleContext ctx, final Patient patient) {
        // Review when 30954 has neither 30950 nor 30952 anywhere in the billing quarter. The check
        // is quarter-wide, so a 30950 on another day satisfies it.
        return patient.hasLeistung("30954", ctx.billingQuartal)
                && !patient.hasLeistung("30950|30952", ctx.billingQuartal);
    }

    @Rule(
            name = "Nachweis der Koagulase und/oder des Clumpingfaktors zur Erregeridentifikation nur bei positivem Nachweis gemäß 30954 (30956) nur neben der 30950, 30952 abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "30956")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean checkKoagulaseNurNebenAbstrich(final RuleContext ctx, final Patient patient) {
        // Same quarter-wide companion check as the 30954 rule, applied to 30956.
        return patient.hasLeistung("30956", ctx.billingQuartal)
                && !patient.hasLeistung("30950|30952", ctx.billingQuartal);
    }

    @Rule(
            name = "Nachweis der Koagulase und/oder des Clumpingfaktors zur Erregeridentifikation nur bei positivem Nachweis gemäß 30954 (30956) am Behandlungstag nicht neben der 32837 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30956",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeKoagulaseWith32837Daily(final RuleContext ctx, final Patient patient, final Date date) {
        // Same-date pairing of 30956 with 32837, matching the 30954 daily rule.
        return patient.hasLeistung("30956", ctx.billingQuartal, date)
                && patient.hasLeistung("32837", ctx.billingQuartal, date);
    }

    @Rule(
            name = "spezialisierte geriatrische Diagnostik und Versorgung erst ab Beginn des 71. Lebensjahrs abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30980|30981|30984|30985|30986|30988")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeGeriatrieBeforeAge71(final RuleContext ctx, final Patient patient, final String gnrs) {
        // The hasLeistung guard runs first, so getLeistung is only asked for codes the billing
        // quarter holds. Age is taken on the date of the entry that getLeistung returns for gnrs
        // and 1L. intValue() < 70 means age 69 triggers and 70 does not. Only that one entry's
        // date is used, not every listed code.
        return patient.hasLeistung(gnrs, ctx.billingQuartal)
                && patient.getAlterAnTag(patient.getLeistung(gnrs, 1L, ctx.billingQuartal).getDatum()).intValue() < 70;
    }

    @Rule(
            name = "Abklärung vor der Durchführung eines weiterführenden geriatrischen Assessments durch einen Arzt gemäß Nr. 1 der Präambel des Abschnitts 30.13 (30980) nur ein Mal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30980")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean removeRepeatedGeriatrieAbklaerung30980(final RuleContext ctx, final Patient patient) {
        // Four-quarter pattern for 30980: present now, and a count above one over the four
        // quarters.
        return patient.hasLeistung("30980", ctx.billingQuartal)
                && patient.getLeistungCount("30980", asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3
        )) > 1;
    }

    @Rule(
            name = "Abklärung vor der Durchführung eines weiterführenden geriatrischen Assessments durch einen Arzt gemäß Nr. 2 der Präambel des Abschnitts 30.13 (30981) nur ein Mal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30981")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean removeRepeatedGeriatrieAbklaerung30981(final RuleContext ctx, final Patient patient) {
        // Four-quarter pattern for 30981, counted separately from 30980.
        return patient.hasLeistung("30981", ctx.billingQuartal)
                && patient.getLeistungCount("30981", asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3
        )) > 1;
    }

    @Rule(
            name = "weiterführendes geriatrisches Assessment (30984) höchstens ein Mal in Krankheitsfall abrechenbar, es sei denn es besteht eine ausführliche medizinische Notwendigkeit",
            action = ActionType.ENTFERNEN,
            gnr = "30984")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean removeRepeatedGeriatrieAssessment30984(final RuleContext ctx, final Patient patient) {
        // Four-quarter pattern for 30984. Both an earlier and a current 30984 are needed to reach
        // a count of 2.
        return patient.hasLeistung("30984", ctx.billingQuartal)
                && patient.getLeistungCount("30984", asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3
        )) > 1;
    }

    @Rule(
            name = "weiterführendes geriatrisches Assessment (30984) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "03360|03362|30988",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeGeriatrieAssessmentWithGnrDaily(final RuleContext ctx, final Patient patient, final String gnrs, final Date date) {
        // Same-date pairing of 30984 with any gnrs code. The gnrs list includes 30988, which is
        // also paired with 30984 from the other side by removeGeriatrieKoordinationWith30984Daily.
        return patient.hasLeistung("30984", ctx.billingQuartal, date)
                && patient.hasLeistung(gnrs, ctx.billingQuartal, date);
    }

    @Rule(
            name = "Zuschlag zur Gebührenordnungsposition 30984 für die Fortsetzung des weiterführenden geriatrischen Assessments (30985) höchstens 2 Mal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30985")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean removeExcessGeriatrieZuschlag30985(final RuleContext ctx, final Patient patient) {
        // Limit of two over four quarters. Two 30985 entries pass; a third anywhere in the span
        // triggers, provided one is in the billing quarter.
        return patient.hasLeistung("30985", ctx.billingQuartal)
                && patient.getLeistungCount("30985", asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3
        )) > 2;
    }

    @Rule(
            name = "Zuschlag zur Gebührenordnungsposition 30985 für die Fortsetzung des weiterführenden geriatrischen Assessments (30986) höchstens 2 Mal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30986")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean removeExcessGeriatrieZuschlag30986(final RuleContext ctx, final Patient patient) {
        // Same limit of two over four quarters, applied to 30986.
        return patient.hasLeistung("30986", ctx.billingQuartal)
                && patient.getLeistungCount("30986", asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3
        )) > 2;
    }

    @Rule(
            name = "Zuschlag zur 03362, 16230,16231, 21230, 21231 für die Einleitung und Koordination der Therapiemaßnahmen nach multiprofessioneller geriatrischer Diagnostik (30988) höchstens ein Mal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30988")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean removeRepeatedGeriatrieKoordination30988(final RuleContext ctx, final Patient patient) {
        // Four-quarter pattern for 30988 with a limit of one.
        return patient.hasLeistung("30988", ctx.billingQuartal)
                && patient.getLeistungCount("30988", asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3
        )) > 1;
    }

    @Rule(
            name = "Zuschlag zur 03362, 16230,16231, 21230, 21231 für die Einleitung und Koordination der Therapiemaßnahmen nach multiprofessioneller geriatrischer Diagnostik (30988) nur neben der 03362, 16230,16231, 21230, 21231 abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "30988")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean checkGeriatrieKoordinationNurNeben(final RuleContext ctx, final Patient patient) {
        // Review when 30988 has none of 03362, 16230, 16231, 21230 or 21231 anywhere in the
        // billing quarter.
        return patient.hasLeistung("30988", ctx.billingQuartal)
                && !patient.hasLeistung("03362|16230|16231|21230|21231", ctx.billingQuartal);
    }

    @Rule(
            name = "Zuschlag zur 03362, 16230,16231, 21230, 21231 für die Einleitung und Koordination der Therapiemaßnahmen nach multiprofessioneller geriatrischer Diagnostik (30988) am Behandlungstag nicht neben der 30984 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30988",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeGeriatrieKoordinationWith30984Daily(final RuleContext ctx, final Patient patient, final Date date) {
        // Same-date pairing of 30988 and 30984.
        return patient.hasLeistung("30988", ctx.billingQuartal, date)
                && patient.hasLeistung("30984", ctx.billingQuartal, date);
    }

    @Rule(
            name = "Zuschlag zur 03362, 16230, 16231, 21230, 21231 für die Einleitung und Koordination der Therapiemaßnahmen gemäß multiprofessioneller geriatrischer Diagnostik nach Durchführung eines weiterführenden geriatrischen Assessments gemäß Gebührenordnungsposition 30984 (30988) nur innerhalb von vier Wochen nach der 30984 abrechnebar",
            action = ActionType.ENTFERNEN,
            gnr = "30988")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeGeriatrieKoordinationAfterFourWeeks(final RuleContext ctx, final Patient patient) {
        // No 30988 in the billing quarter leaves nothing to check.
        if (!patient.hasLeistung("30988", ctx.billingQuartal)) {
            return false;
        }
        // Only the billing quarter is searched for 30984. A 30988 without a 30984 in this quarter
        // therefore triggers straight away.
        if (!patient.hasLeistung("30984", ctx.billingQuartal)) {
            return true;
        }

        // Compares the dates of the entries that getLeistung returns for 1L of each code, with 28
        // days as the span. The rule name calls this four weeks. The result is negated, so the
        // rule fires whenever hasLeistungInDaysBefore reports false for that pair of dates.
        return !patient.hasLeistungInDaysBefore(
                patient.getLeistung("30988", 1L, ctx.billingQuartal).getDatum(),
                patient.getLeistung("30984", 1L, ctx.billingQuartal).getDatum(),
                28
        );
    }

    @Rule(
            name = "sonographische Untersuchung des Abdomens (33042) ist im Behandlungfalls höchstens 2 Mal abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "33042")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeExcessAbdomenSonographie(final RuleContext ctx, final Patient patient) {
        // Billing-quarter limit of two; a third 33042 triggers.
        return patient.getLeistungCount("33042", ctx.billingQuartal) > 2;
    }

    @Rule(
            name = "sonographische Untersuchung des Abdomens (33042) am Behandlungstag nicht neben der 01205, 01207, 01773, 01781, 01782, 01787, 01831, 01902, 01904, 01906, 08341, 33043 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "33042",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeAbdomenSonographieWithOthersDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Day-level: 33042 with any of the twelve listed codes, including 33043, on the same date.
        return patient.hasLeistung("33042", ctx.billingQuartal, date)
                && patient.hasLeistung("01205|01207|01773|01781|01782|01787|01831|01902|01904|01906|08341|33043", ctx.billingQuartal, date);
    }

    @Rule(
            name = "sonographische Untersuchung des Abdomens (33042) am Behandlungstag ohne entsprechende gesicherte Diagnose nicht neben der 33081 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "33042",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeAbdomenSonographieWithoutDiagnosisDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Three conditions: 33042 and 33081 on the same date, and no diagnosis starting with the
        // listed C prefixes anywhere in the billing quarter. This call passes no qualifier
        // argument, unlike the G-qualified diagnosis checks elsewhere.
        return patient.hasLeistung("33042", ctx.billingQuartal, date)
                && patient.hasLeistung("33081", ctx.billingQuartal, date)
                && !patient.hasDiagnoseBeginntMit("C81|C82|C83|C84|C85|C86|C88|C90|C91|C92|C93|C94|C95|C96", ctx.billingQuartal);
    }

    @Rule(
            name = "sonographische Untersuchung des Abdomens (33042) am Behandlungstag nicht neben der 31630, 31631, 31632, 31633, 31634, 31635, 31636, 31637, 31682, 31683, 31684, 31685, 31686, 31687, 31688, 31689, 31695, 31696, 31697, 31698, 31699, 31700, 31701, 31702 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "33042",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeAbdomenSonographieWithMrtDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Day-level: 33042 with any of the 24 listed 316xx or 317xx codes on the same date.
        return patient.hasLeistung("33042", ctx.billingQuartal, date)
                && patient.hasLeistung("31630|31631|31632|31633|31634|31635|31636|31637|31682|31683|31684|31685|31686|31687|31688|31689|31695|31696|31697|31698|31699|31700|31701|31702", ctx.billingQuartal, date);
    }

    @Rule(
            name = "sonographische Untersuchung des Abdomens (33042) im Behandlungsfall nicht neben der 01772, 01780, 26330 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "33042")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeAbdomenSonographieWith01772(final RuleContext ctx, final Patient patient) {
        // Quarter-level: 33042 with 01772, 01780 or 26330 anywhere in the billing quarter.
        return patient.hasLeistung("33042", ctx.billingQuartal)
                && patient.hasLeistung("01772|01780|26330", ctx.billingQuartal);
    }

    @Rule(
            name = "Zuschlag im Zusammenhang mit der 01949, 01950, 01953, 01955 für das therapeutische Gespräch (01952) nur neben der 01949, 01950, 01953, 01955 abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01952")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean checkTherapeutischesGespraechNurNeben(final RuleContext ctx, final Patient patient) {
        // Review when 01952 is billed with none of 01949, 01950, 01953 or 01955 in the billing
        // quarter.
        return patient.hasLeistung("01952", ctx.billingQuartal)
                && !patient.hasLeistung("01949|01950|01953|01955", ctx.billingQuartal);
    }

    @Rule(
            name = "Zuschlag im Zusammenhang mit der 01949, 01950, 01955 für das therapeutische Gespräch (01952) höchstens 4 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01952")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeExcessTherapeutischesGespraech(final RuleContext ctx, final Patient patient) {
        // A count above four already implies presence. Five 01952 entries in the billing quarter
        // give 5 > 4 and trigger.
        return patient.hasLeistung("01952", ctx.billingQuartal)
                && patient.getLeistungCount("01952", ctx.billingQuartal) > 4;
    }

    @Rule(
            name = "Zuschlag im Zusammenhang mit der 01949, 01950, 01953, 01955 für das therapeutische Gespräch (01952) am Behandlungstag nicht neben der 01960 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01960",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeTherapeutischesGespraechWith01960Daily(final RuleContext ctx, final Patient patient, final Date date) {
        // Same-date pairing. The annotation's gnr is 01960, not 01952.
        return patient.hasLeistung("01960", ctx.billingQuartal, date)
                && patient.hasLeistung("01952", ctx.billingQuartal, date);
    }

    @Rule(
            name = "substitutionsgestützte Behandlung opioidabhängiger mit einem Depotpräparat (01953) ohne entsprechende Diagnose (F11.*)",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01953")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean checkSubstitutionDepotDiagnosis(final RuleContext ctx, final Patient patient) {
        // Review when 01953 is billed but no F11-prefixed diagnosis with qualifier G exists in the
        // billing quarter.
        return patient.hasLeistung("01953", ctx.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("F11", "G", ctx.billingQuartal);
    }

    @Rule(
            name = "substitutionsgestützte Behandlung opioidabhängiger mit einem Depotpräparat (01953) am Behandlungstag nicht neben der Versicherten-, Grund-, Konsiliarpauschale abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01953",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeSubstitutionDepotWithGrundpauschaleDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Long day-level partner list passed as one string. Any one of these codes on the same
        // date as 01953 triggers.
        return patient.hasLeistung("01953", ctx.billingQuartal, date)
                && patient.hasLeistung("01100|01101|01102|01205|01207|01210|01212|01214|01216|01320|01321|01418|01700|01701|01949|01950|01955|01956|01960|03001|03002|03003|03004|03005|03030|04001|04002|04003|04004|04005|04030|05210|05211|05212|06210|06211|06212|07210|07211|07212|08210|08211|08212|09210|09211|09212|10210|10211|10212|11210|11211|11212|11301|12210|12220|12225|13210|13211|13212|13290|13291|13292|13340|13341|13342|13390|13391|13392|13490|13491|13492|13540|13541|13542|13590|13591|13592|13640|13641|13642|13690|13691|13692|14210|14211|15210|15211|15212|16210|16211|16212|17210|18210|18211|18212|19210|19401|19403|20210|20211|20212|21210|21211|21212|21213|21214|21215|22210|22211|22212|23210|23211|23212|23214|24210|24211|24212|25210|25211|25214|26210|26211|26212|27210|27211|27212|30700",
                ctx.billingQuartal, date);
    }

    @Rule(
            name = "Voruntersuchung im Rahmen der Erprobungs-Richtlinie MRgFUSTUF inklusive der notwendigen bildgebenden Verfahren nur ein Mal möglich",
            action = ActionType.ENTFERNEN,
            gnr = "61050")
    @RuleRequirement(value = {Quartale.BIS_VORVORJAHR})
    public static boolean removeRepeatedMrgfusVoruntersuchung(final RuleContext ctx, final Patient patient) {
        // 61050 must be in the billing quarter and also in the span from
        // Quartal.getBisVorVorjahrOhneAq, and one earlier entry is enough because hasLeistung is
        // used rather than a count. If that span included the billing quarter, the current entry
        // alone would satisfy the second check.
        return patient.hasLeistung("61050", ctx.billingQuartal)
                && patient.hasLeistung("61050", Quartal.getBisVorVorjahrOhneAq(ctx.billingQuartal));
    }

    @Rule(
            name = "manualmedizinischer Eingriff an der Wirbelsäule (30201) ohne Begründung nur zweimal im Behandlungsfall abrechenbar, bei Mehrfachabrechnung Begründung notwendig.",
            action = ActionType.UEBERPRUEFEN,
            gnr = "30201")
    @RuleRequirement(value = {Quartale.BIS_VORVORJAHR})
    public static boolean removeExcessWirbelsaeulenManual(final RuleContext ctx, final Patient patient) {
        // Review, not removal, when the billing quarter holds more than two 30201 entries: three
        // trigger.
        return patient.getLeistungCount("30201", ctx.billingQuartal) > 2;
    }

    @Rule(
            name = "manualmedizinischer Eingriff an der Wirbelsäule (30201) ohne entsprechende gesicherte Diagnose (M40-M54).",
            action = ActionType.UEBERPRUEFEN,
            gnr = "30201")
    @RuleRequirement(value = {Quartale.BIS_VORVORJAHR})
    public static boolean checkWirbelsaeulenManualDiagnosis(final RuleContext ctx, final Patient patient) {
        // Review when 30201 is billed without a G-qualified diagnosis starting with one of the
        // listed M prefixes in the billing quarter.
        return patient.hasLeistung("30201", ctx.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("M40|M41|M42|M43|M45|M46|M47|M48|M49|M50|M51|M52|M53|M54", "G", ctx.billingQuartal);
    }

    @Rule(
            name = "Indikationsstellung zur Behandlung eines Patienten mit Tumortherapiefeldern (TTF) (30310) nur einmal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30310")
    @RuleRequirement(value = {Quartale.BIS_VORJAHR})
    public static boolean removeRepeatedTumortherapiefelder(final RuleContext ctx, final Patient patient) {
        // Counts 30310 over the span from Quartal.getBisVorjahr without a current-quarter presence
        // check. Any two entries within that span trigger, whichever quarters they fall in.
        return patient.getLeistungCount("30310", Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
    }

    @Rule(
            name = "Zusatzpauschale Behandlung und/oder Betreuung eines Patienten mit Tumortherapiefeldern (TTF) (30311) nur einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30311")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeExcessTumortherapiefelderPauschale(final RuleContext ctx, final Patient patient) {
        // Billing-quarter limit of one for 30311.
        return patient.getLeistungCount("30311", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "Zusatzpauschale Behandlung und/oder Betreuung eines Patienten mit Tumortherapiefeldern (TTF) (30311) im Arztfall nicht neben der 13500 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "13500")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeTumortherapiefelderWithArztfall13500(final RuleContext ctx, final Patient patient) {
        // Without 30311 there is nothing to compare.
        if (!patient.hasLeistung("30311", ctx.billingQuartal)) {
            return false;
        }
        // Without 13500 there is nothing to compare either. With both guards passed, getLeistung
        // is only called for codes the billing quarter holds.
        if (!patient.hasLeistung("13500", ctx.billingQuartal)) {
            return false;
        }
        // Decided by LANR equality of the entries getLeistung returns for 1L of each code. 30311
        // and 13500 from different LANRs give false. The annotation's gnr is 13500.
        return patient.getLeistung("30311", 1L, ctx.billingQuartal)
                .getLanr()
                .equals(patient.getLeistung("13500", 1L, ctx.billingQuartal).getLanr());
    }

    @Rule(
            name = "Zusatzpauschale für die Entscheidung über die Ausrichtung von Tumortherapiefeldern (TTF) zur Behandlung des Glioblastoms (30312) bis zu dreimal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30312")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeExcessGlioblastomTtf(final RuleContext ctx, final Patient patient, final Action action) {
        // Billing-quarter limit of three: a fourth 30312 gives 4 > 3.
        return patient.getLeistungCount("30312", ctx.billingQuartal) > 3;
    }

    @Rule(
            name = "Voruntersuchung im Rahmen der Erprobungs-Richtlinie MRgFUS-TUF inklusive der notwendigen bildgebenden Verfahren (61050) am Behandlungstag nicht neben der 61051 und 61052 abrechenbar.",
            action = ActionType.ENTFERNEN,
            gnr = "61050",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeMrgfusVoruntersuchungDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Same-date pairing of 61050 with 61051 or 61052.
        return patient.hasLeistung("61050", ctx.billingQuartal, date)
                && patient.hasLeistung("61051|61052", ctx.billingQuartal, date);
    }

    @Rule(
            name = "Magnetresonanztomographie-gesteuerte hochfokussierte Ultraschalltherapie zur Behandlung des Uterusmyoms im Rahmen der Erprobungs-Richtlinie MRgFUS-TUF (61051) nur ein Mal im Leben abrechenbar.",
            action = ActionType.ENTFERNEN,
            gnr = "61051")
    @RuleRequirement(value = {Quartale.BIS_VORVORJAHR})
    public static boolean removeRepeatedMrgfusUterusmyom(final RuleContext ctx, final Patient patient) {
        // Same pattern as the 61050 repeat rule: 61051 now and any 61051 in the
        // getBisVorVorjahrOhneAq span.
        return patient.hasLeistung("61051", ctx.billingQuartal)
                && patient.hasLeistung("61051", Quartal.getBisVorVorjahrOhneAq(ctx.billingQuartal));
    }

    @Rule(
            name = "Magnetresonanztomographie-gesteuerte hochfokussierte Ultraschalltherapie zur Behandlung des Uterusmyoms im Rahmen der Erprobungs-Richtlinie MRgFUS-TUF (61051) am Behandlungstag nicht neben der 61052 abrechenbar.",
            action = ActionType.ENTFERNEN,
            gnr = "61052",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeMrgfusUterusmyomDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Same-date pairing of 61051 and 61052. The annotation's gnr is 61052.
        return patient.hasLeistung("61051", ctx.billingQuartal, date)
                && patient.hasLeistung("61052", ctx.billingQuartal, date);
    }

    @Rule(
            name = "Nachuntersuchung(en) im Rahmen der Erprobungs-Richtlinie MRgFUS-TUF inklusive der notwendigen bildgebenden Verfahren (61052) nur ein Mal im Leben abrechenbar.",
            action = ActionType.ENTFERNEN,
            gnr = "61052")
    @RuleRequirement(value = {Quartale.BIS_VORVORJAHR})
    public static boolean removeRepeatedMrgfusNachuntersuchung(final RuleContext ctx, final Patient patient) {
        // 61052 now and any 61052 in the getBisVorVorjahrOhneAq span.
        return patient.hasLeistung("61052", ctx.billingQuartal)
                && patient.hasLeistung("61052", Quartal.getBisVorVorjahrOhneAq(ctx.billingQuartal));
    }

    @Rule(
            name = "Pauschale für die Nachsorge von Patienten der Interventionsgruppe in der 1.-8. Woche nach Implantation eines PA-Drucksensors (61060) nur ein Mal im Leben abrechenbar.",
            action = ActionType.ENTFERNEN,
            gnr = "61060")
    @RuleRequirement(value = {Quartale.BIS_VORVORJAHR})
    public static boolean removeRepeatedPaDrucksensorNachsorgeWoche1(final RuleContext ctx, final Patient patient) {
        // 61060 now and any 61060 in the getBisVorVorjahrOhneAq span.
        return patient.hasLeistung("61060", ctx.billingQuartal)
                && patient.hasLeistung("61060", Quartal.getBisVorVorjahrOhneAq(ctx.billingQuartal));
    }

    @Rule(
            name = "Pauschale für die Nachsorge von Patienten der Interventionsgruppe in der 9.-52. Woche nach Implantation eines PA-Drucksensors (61061) nur ein Mal im Leben abrechenbar.",
            action = ActionType.ENTFERNEN,
            gnr = "61061")
    @RuleRequirement(value = {Quartale.BIS_VORVORJAHR})
    public static boolean removeRepeatedPaDrucksensorNachsorgeWoche9(final RuleContext ctx, final Patient patient) {
        // 61061 now and any 61061 in the getBisVorVorjahrOhneAq span.
        return patient.hasLeistung("61061", ctx.billingQuartal)
                && patient.hasLeistung("61061", Quartal.getBisVorVorjahrOhneAq(ctx.billingQuartal));
    }

    @Rule(
            name = "Pauschale für die Versorgung von Patienten der Kontrollgruppe in der 1.-52. Woche (61062) nur ein Mal im Leben abrechenbar.",
            action = ActionType.ENTFERNEN,
            gnr = "61062")
    @RuleRequirement(value = {Quartale.BIS_VORVORJAHR})
    public static boolean removeRepeatedPaDrucksensorKontrollgruppe(final RuleContext ctx, final Patient patient) {
        // 61062 now and any 61062 in the getBisVorVorjahrOhneAq span.
        return patient.hasLeistung("61062", ctx.billingQuartal)
                && patient.hasLeistung("61062", Quartal.getBisVorVorjahrOhneAq(ctx.billingQuartal));
    }

    @Rule(
            name = "Pauschale für die Nachsorge von Patienten der Interventionsgruppe ab der 53. Woche nach Implantation eines PA-Drucksensors (61063) nur einmal im Behandlungsfall abrechenbar.",
            action = ActionType.ENTFERNEN,
            gnr = "61063")
    @RuleRequirement(value = {Quartale.BIS_VORVORJAHR})
    public static boolean removeRepeatedPaDrucksensorNachsorgeAb53(final RuleContext ctx, final Patient patient) {
        // 61063 now and any 61063 in the getBisVorVorjahrOhneAq span. This is the same check as
        // the other 6106x rules, although the name speaks of the Behandlungsfall.
        return patient.hasLeistung("61063", ctx.billingQuartal)
                && patient.hasLeistung("61063", Quartal.getBisVorVorjahrOhneAq(ctx.billingQuartal));
    }

    @Rule(
            name = "Pauschale für Auftragsleistungen der Abschnitte 12.2 und 32.2.3 im Rahmen der Erp-RL (61064) nur ein Mal im Leben abrechenbar.",
            action = ActionType.ENTFERNEN,
            gnr = "61064")
    @RuleRequirement(value = {Quartale.BIS_VORVORJAHR})
    public static boolean removeRepeatedErpAuftragsleistung(final RuleContext ctx, final Patient patient) {
        // 61064 now and any 61064 in the getBisVorVorjahrOhneAq span.
        return patient.hasLeistung("61064", ctx.billingQuartal)
                && patient.hasLeistung("61064", Quartal.getBisVorVorjahrOhneAq(ctx.billingQuartal));
    }

    @Rule(
            name = "Extrakorporale Stoßwellentherapie beim Fersenschmerz bei Fasciitis plantaris (30440) nur durch bestimmte Fachgruppen abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30440")
    @RuleRequirement(value = {Quartale.AQ})
    public static ScheinLeistung findStosswellenFachgruppeLeistung(final RuleContext ctx, final Patient patient) {
        // Returns the first 30440 entry of the billing quarter whose LANR does not satisfy the
        // suffix predicate for 10, 11 or 57, because that predicate is negated. It returns null
        // when no 30440 exists or every 30440 entry matches one of those suffixes.
        return patient.getLeistungen(ctx.billingQuartal)
                .stream()
                .filter(LeistungPredicates.gnrIn("30440"))
                .filter(new LanrSuffixPredicate("10", "11", "57").negate())
                .findFirst()
                .orElse(null);
    }

    @Rule(
            name = "Voruntersuchung im Rahmen der TES-RP Erp-RL (61080) nur ein Mal im Leben abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "61080")
    @RuleRequirement(value = {Quartale.BIS_VORVORJAHR})
    public static boolean removeRepeatedTesVoruntersuchung(final RuleContext ctx, final Patient patient) {
        // Uses Quartal.getBisVorvorjahr, a different helper from getBisVorVorjahrOhneAq above,
        // together with a count. 61080 must be in the billing quarter, and more than one 61080
        // must lie in the span, so a single entry never triggers.
        return patient.hasLeistung("61080", ctx.billingQuartal)
                && patient.getLeistungCount("61080", Quartal.getBisVorvorjahr(ctx.billingQuartal)) > 1;
    }

    @Rule(
            name = "Pauschale für die Trainingsphase im Rahmen der TES-RP Erp-RL inklusive der Untersuchungen (61081) nur ein Mal im Leben abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "61081")
    @RuleRequirement(value = {Quartale.BIS_VORVORJAHR})
    public static boolean removeExcessTesTrainingsphase(final RuleContext ctx, final Patient patient) {
        // No billing-quarter presence check. Two 61081 entries anywhere in the getBisVorvorjahr
        // span trigger.
        return patient.getLeistungCount("61081", Quartal.getBisVorvorjahr(ctx.billingQuartal)) > 1;
    }

    @Rule(
            name = "Pauschale für Visite nach der Trainingsphase im Rahmen der TES-RP Erp-RL (61082) nur dreimal im Leben abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "61082")
    @RuleRequirement(value = {Quartale.BIS_VORVORJAHR})
    public static boolean removeExcessTesVisite(final RuleContext ctx, final Patient patient) {
        // A fourth 61082 in the getBisVorvorjahr span gives 4 > 3 and triggers; three are allowed.
        return patient.getLeistungCount("61082", Quartal.getBisVorvorjahr(ctx.billingQuartal)) > 3;
    }

    @Rule(
            name = "Kostenpauschale für den Sprechstundenbedarf im Zusammenhang mit der Durchführung der Leistungen aus Abschnitt 61.6.2 (61083) nur für Krankenhäuser abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "61083")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean checkSprechstundenbedarfKrankenhaus(final RuleContext ctx, final Patient patient) {
        // Every occurrence is flagged for review; the billing side is not checked here
        return patient.hasLeistung("61083", ctx.billingQuartal);
    }

    @Rule(
            name = "Extrakorporale Stoßwellentherapie beim Fersenschmerz bei Fasciitis plantaris (30440) ohne gesicherte M72.2 in den beiden Vorquartalen",
            action = ActionType.ENTFERNEN,
            gnr = "30440")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean removeStosswellenWithoutM722(final RuleContext ctx, final Patient patient) {
        // Uses hasDiagnose rather than hasDiagnoseBeginntMit, with qualifier G, over the billing
        // quarter and the two before it. A 30440 without M72.2 in any of these three quarters
        // triggers, which matches the AQ, VQ, VVQ requirement.
        return patient.hasLeistung("30440", ctx.billingQuartal)
                && !patient.hasDiagnose("M72.2", "G", asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2
        ));
    }

    @Rule(
            name = "Substitutionsgestützte Behandlung Opioidabhängiger (01950) nur einmal pro Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01950",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeExcessOpioidSubstitutionDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Per-day limit of one: two 01950 entries on one date give 2 > 1.
        return patient.getLeistungCountFromDate("01950", ctx.billingQuartal, date) > 1;
    }

    @Rule(
            name = "Substitutionsgestützte Behandlung Opioidabhängiger (01950) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01950",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeOpioidSubstitutionWithOthersDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Day-level partner list for 01950. Compared with the 01953 list, it omits 01205, 01949,
        // 01950, 01955, 01956 and 01960 and adds 01218 and 37706.
        return patient.hasLeistung("01950", ctx.billingQuartal, date)
                && patient.hasLeistung("01100|01101|01102|01207|01210|01212|01214|01216|01218|01320|01321|01418|01700|01701|03001|03002|03003|03004|03005|03030|04001|04002|04003|04004|04005|04030|05210|05211|05212|06210|06211|06212|07210|07211|07212|08210|08211|08212|09210|09211|09212|10210|10211|10212|11210|11211|11212|11301|12210|12220|12225|13210|13211|13212|13290|13291|13292|13340|13341|13342|13390|13391|13392|13490|13491|13492|13540|13541|13542|13590|13591|13592|13640|13641|13642|13690|13691|13692|14210|14211|15210|15211|15212|16210|16211|16212|17210|18210|18211|18212|19210|19401|19403|20210|20211|20212|21210|21211|21212|21213|21214|21215|22210|22211|22212|23210|23211|23212|23214|24210|24211|24212|25210|25211|25214|26210|26211|26212|27210|27211|27212|30700|37706", ctx.billingQuartal, date);
    }

    @Rule(
            name = "Substitutionsgestützte Behandlung Opioidabhängiger (01950) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01950")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeOpioidSubstitutionWithKomplexDiagnosis(final RuleContext ctx, final Patient patient) {
        // All four conditions must hold: 01950 and one of the listed 014xx codes in the billing
        // quarter, a G-qualified F11-prefixed diagnosis, and at least one further diagnosis that
        // passes the stream test below.
        return patient.hasLeistung("01950", ctx.billingQuartal)
                && patient.hasLeistung("01410|01411|01412|01413|01414|01415|01420|01440", ctx.billingQuartal)
                && patient.hasDiagnoseBeginntMit("F11", "G", ctx.billingQuartal)
                && patient.getDiagnosen(ctx.billingQuartal)
                .stream()
                .anyMatch(diagnose -> {
                    // The further diagnosis must not start with F11 on its cleaned ICD code and
                    // must carry qualifier G. F11.2 G plus J45 G gives true. F11.2 G alone gives
                    // false, as does a non-F11 diagnosis with another qualifier.
                    return !diagnose.getIcdCodeClean().startsWith("F11")
                            && diagnose.getSicherheit().equals("G");
                });
    }

    @Rule(
            name = "Substitutionsgestützte Behandlung Opioidabhängiger (01950) im Behandlungsfall nicht neben 01430 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01430")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeOpioidSubstitutionWith01430(final RuleContext ctx, final Patient patient) {
        // Same diagnosis logic as removeOpioidSubstitutionWithKomplexDiagnosis, but the partner
        // code is 01430, which is also the annotation's gnr.
        return patient.hasLeistung("01950", ctx.billingQuartal)
                && patient.hasLeistung("01430", ctx.billingQuartal)
                && patient.hasDiagnoseBeginntMit("F11", "G", ctx.billingQuartal)
                && patient.getDiagnosen(ctx.billingQuartal)
                .stream()
                .anyMatch(diagnose -> {
                    return !diagnose.getIcdCodeClean().startsWith("F11")
                            && diagnose.getSicherheit().equals("G");
                });
    }

    @Rule(
            name = "Substitutionsgestützte Behandlung Opioidabhängiger (01950) am Behandlungstag nicht neben 01205 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01205",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeOpioidSubstitutionWith01205Daily(final RuleContext ctx, final Patient patient, final Date date) {
        // Same-date pairing of 01950 and 01205. The annotation's gnr is 01205.
        return patient.hasLeistung("01950", ctx.billingQuartal, date)
                && patient.hasLeistung("01205", ctx.billingQuartal, date);
    }

    @Rule(
            name = "Orale Hyposensibilisierungsbehandlung (30134) einmal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30134",
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeExcessOralHyposensDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Per-day limit of one for 30134: two entries on one date trigger.
        return patient.getLeistungCountFromDate("30134", ctx.billingQuartal, date) > 1;
    }

    @Rule(
            name = "Extrakorporale Stoßwellentherapie beim Fersenschmerz bei Fasciitis plantaris (30440) in höchstens 2 aufeinanderfolgenden Quartalen abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "30440")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean removeStosswellenOverConsecutiveQuarters(final RuleContext ctx, final Patient patient) {
        // Fires only when 30440 appears in each of three consecutive quarters: billing,
        // quartalMinus1 and quartalMinus2. A gap in either earlier quarter keeps it false.
        return patient.hasLeistung("30440", ctx.billingQuartal)
                && patient.hasLeistung("30440", ctx.quartalMinus1)
                && patient.hasLeistung("30440", ctx.quartalMinus2);
    }

    @Rule(
            name = "Extrakorporale Stoßwellentherapie beim Fersenschmerz bei Fasciitis plantaris (30440) bei gesicherter Diagnose M72.2 eventuell bis zu 3x je Fuß möglich",
            action = ActionType.POTENTIAL,
            gnr = "30440")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkStosswellenPotentialPerFoot(final RuleContext ctx, final Patient patient) {
        // All conditions must hold. Fewer than six 30440 entries over four quarters, so five still
        // qualify. Not both earlier quarters already billed with 30440, which keeps clear of the
        // three-quarter rule above. A code starting with 18 or 27 now. G-qualified M72.2 in
        // quartalMinus1 and quartalMinus2 but not in the billing quarter.
        return patient.getLeistungCount("30440", asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3
        )) < 6
                && (!patient.hasLeistung("30440", ctx.quartalMinus1) || !patient.hasLeistung("30440", ctx.quartalMinus2))
                && patient.hasLeistungBeginntMit("18|27", ctx.billingQuartal)
                && patient.hasDiagnose("M72.2", "G", ctx.quartalMinus1)
                && patient.hasDiagnose("M72.2", "G", ctx.quartalMinus2)
                && !patient.hasDiagnose("M72.2", "G", ctx.billingQuartal);
    }

    @Rule(
            name = "Basis-Assessment bei Long-Covid (37800) am Behandlungstag nicht neben 01732, 03220, 03360, 03370, 04220, 04370 und 37801 berechnungsfähig",
            gnr = "37800",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeLongCovidBasisAssessmentWith37800Daily(final RuleContext ctx, final Patient patient, final Date date) {
        // Day-level: 37800 with any of the seven listed codes, including 37801, on the same date.
        return patient.hasLeistung("37800", ctx.billingQuartal, date)
                && patient.hasLeistung("01732|03220|03360|03370|04220|04370|37801", ctx.billingQuartal, date);
    }

    @Rule(
            name = "Basis-Assessment bei Long-Covid (37800) nur einmal im Krankheitsfall abrechenbar",
            gnr = "37800",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean removeRepeatedLongCovidBasisAssessment(final RuleContext ctx, final Patient patient) {
        // Four-quarter pattern for 37800 with a limit of one.
        return patient.hasLeistung("37800", ctx.billingQuartal)
                && patient.getLeistungCount("37800", asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3
        )) > 1;
    }

    @Rule(
            name = "Basis-Assessment bei Long-Covid (37800) einmal im Krankheitsfall möglich",
            gnr = "37800",
            action = ActionType.POTENTIAL,
            apk = ApkModus.HAUSARZT_KINDERARZT
    )
    @RuleRequirement(value = {Quartale.VVVQ})
    public static boolean checkLongCovidBasisAssessmentPotential(final RuleContext ctx, final Patient patient) {
        // No 37800 in the billing quarter or the three before it, a 0300x or 0400x code now, and
        // U09.9 with qualifier G or V in the billing quarter. The requirement annotation lists
        // only VVVQ, while the body reads all four quarters.
        return !patient.hasLeistung("37800", asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3
        ))
                && patient.hasLeistung("03001|03002|03003|03004|03005|04001|04002|04003|04004|04005", ctx.billingQuartal)
                && (patient.hasDiagnose("U09.9", "G", ctx.billingQuartal) || patient.hasDiagnose("U09.9", "V", ctx.billingQuartal));
    }

    @Rule(
            name = "Basis-Assessment bei Long-Covid (37800) angesetzt ohne abgerechnete Diagnose",
            gnr = "37800",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean checkLongCovidBasisAssessmentUnbilled(final RuleContext ctx, final Patient patient) {
        // Review when 37800 is billed but U09.9 is absent in the billing quarter with both
        // qualifier G and qualifier V.
        return patient.hasLeistung("37800", ctx.billingQuartal)
                && !patient.hasDiagnose("U09.9", "G", ctx.billingQuartal)
                && !patient.hasDiagnose("U09.9", "V", ctx.billingQuartal);
    }

    @Rule(
            name = "Zuschlag zum Basis-Assessment bei Long-Covid (37801) am Behandlungstag nicht neben 37800 berechnungsfähig",
            gnr = "37801",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeLongCovidZuschlagWith37800Daily(final RuleContext ctx, final Patient patient, final Date date) {
        // Same-date pairing of 37801 and 37800. The annotation's gnr is 37801.
        return patient.hasLeistung("37801", ctx.billingQuartal, date)
                && patient.hasLeistung("37800", ctx.billingQuartal, date);
    }

    @Rule(
            name = "Zuschlag zum Basis-Assessment bei Long-Covid (37801) nur zweimal im Krankheitsfall abrechenbar",
            gnr = "37801",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean removeExcessLongCovidZuschlag37801(final RuleContext ctx, final Patient patient) {
        // Four-quarter limit of two for 37801: a third entry, with one in the billing quarter,
        // triggers.
        return patient.hasLeistung("37801", ctx.billingQuartal)
                && patient.getLeistungCount("37801", asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3
        )) > 2;
    }

    @Rule(
            name = "Zuschlag zum Basis-Assessment bei Long-Covid (37801) zweimal im Krankheitsfall möglich",
            gnr = "37801",
            action = ActionType.POTENTIAL,
            apk = ApkModus.HAUSARZT_KINDERARZT
    )
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkLongCovidZuschlagPotential(final RuleContext ctx, final Patient patient) {
        // Four conditions: fewer than two 37801 across four quarters, a 0300x or 0400x code now, a
        // code from the first diagnosis list with qualifier G or V, and a code from the U50 and
        // U51 list with qualifier G or V, all in the billing quarter.
        return patient.getLeistungCount("37801", asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3
        )) < 2
                && patient.hasLeistung("03001|03002|03003|03004|03005|04001|04002|04003|04004|04005", ctx.billingQuartal)
                && (patient.hasDiagnose("U09.9|U10.9|U12.9|G90.80|G93.3|I95.1", "G", ctx.billingQuartal)
                || patient.hasDiagnose("U09.9|U10.9|U12.9|G90.80|G93.3|I95.1", "V", ctx.billingQuartal))
                && (patient.hasDiagnose("U50.40|U50.41|U50.50|U50.51|U51.20|U50.21", "G", ctx.billingQuartal)
                || patient.hasDiagnose("U50.40|U50.41|U50.50|U50.51|U51.20|U50.21", "V", ctx.billingQuartal));
    }

    @Rule(
            name = "Zuschlag zum Basis-Assessment bei Long-Covid (37801) angesetzt ohne abgerechnete Diagnose",
            gnr = "37801",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean checkLongCovidZuschlagUnbilled(final RuleContext ctx, final Patient patient) {
        // Review when 37801 is billed and none of the first-list diagnoses carries qualifier G or
        // V, and none of the U50 and U51 codes is found. That last check calls hasDiagnose without
        // a qualifier argument.
        return patient.hasLeistung("37801", ctx.billingQuartal)
                && !patient.hasDiagnose("U09.9|U10.9|U12.9|G90.80|G93.3|I95.1", "G", ctx.billingQuartal)
                && !patient.hasDiagnose("U09.9|U10.9|U12.9|G90.80|G93.3|I95.1", "V", ctx.billingQuartal)
                && !patient.hasDiagnose("U50.40|U50.41|U50.50|U50.51|U51.20|U50.21", ctx.billingQuartal);
    }

    @Rule(
            name = "Zuschlag zur Versicherten- oder Grundpauschale bei Long-Covid (37802) am Behandlungstag nicht neben 03220, 04220, 14240, 14313, 14314, 16230, 16231, 16233, 21230, 21231, 21232, 21233, 37100, 37102, 37105, 37113, 37120 berechnungsfähig",
            gnr = "37802",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeLongCovidPauschale37802WithOthersDaily(final RuleContext ctx, final Patient patient, final Date date) {
        return patient.hasLeistung("37802", ctx.billingQuartal, date)
                && patient.hasLeistung("37802|03220|04220|14240|14313|14314|16230|16231|16233|21230|21231|21232|21233|37100|37102|37105|37113|37120", ctx.billingQuartal, date);
    }

    @Rule(
            name = "Zuschlag zur Versicherten- oder Grundpauschale bei Long-Covid (37802) nur einmal im Behandlungsfall abrechenbar",
            gnr = "37802",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeExcessLongCovidPauschale37802(final RuleContext ctx, final Patient patient) {
        // Billing-quarter limit of one for 37802.
        return patient.getLeistungCount("37802", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "Zuschlag zur Versicherten- oder Grundpauschale bei Long-Covid (37802) angesetzt ohne Long-Covid-Diagnose",
            gnr = "37802",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean checkLongCovidPauschale37802Unbilled(final RuleContext ctx, final Patient patient) {
        // Review when 37802 is billed but U09.9 is absent in the billing quarter with both
        // qualifier G and qualifier V.
        return patient.hasLeistung("37802", ctx.billingQuartal)
                && !patient.hasDiagnose("U09.9", "G", ctx.billingQuartal)
                && !patient.hasDiagnose("U09.9", "V", ctx.billingQuartal);
    }

    @Rule(
            name = "Zuschlag zur Versicherten- oder Grundpauschale bei Long-Covid (37802) bei Vorliegen der Ergebnisse des Basis-Assessments entsprechend der GOP 37800 möglich",
            gnr = "37802",
            action = ActionType.POTENTIAL,
            apk = ApkModus.HAUSARZT_KINDERARZT
    )
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkLongCovidPauschale37802Potential(final RuleContext ctx, final Patient patient) {
        // Potential only when 37802 is absent now, a 0300x or 0400x code and U09.9 (G or V) are in
        // the billing quarter, and 37800 appears in the billing quarter or any of the three before
        // it.
        return !patient.hasLeistung("37802", ctx.billingQuartal)
                && patient.hasLeistung("03001|03002|03003|03004|03005|04001|04002|04003|04004|04005", ctx.billingQuartal)
                && (patient.hasDiagnose("U09.9", "G", ctx.billingQuartal) || patient.hasDiagnose("U09.9", "V", ctx.billingQuartal))
                && patient.hasLeistung("37800", asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3
        ));
    }

    @Rule(
            name = "Zuschlag zur Versicherten- oder Grundpauschale bei Long-Covid (37802) nur neben Versicherten- oder Grundpauschale abrechenbar",
            gnr = "37802",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean checkLongCovidPauschale37802NurNeben(final RuleContext ctx, final Patient patient) {
        // Review when 37802 has none of the 0300x or 0400x codes in the billing quarter.
        return patient.hasLeistung("37802", ctx.billingQuartal)
                && !patient.hasLeistung("03001|03002|03003|03004|03005|04001|04002|04003|04004|04005", ctx.billingQuartal);
    }

    @Rule(
            name = "Fallbesprechung für die Versorgung von Patienten mit Long-Covid ({gnr}) am Behandlungstag nicht neben 01442, 01443, 01758, 30210, 30706, 30948, 37120, 37320, 37400, 37720 berechnungsfähig",
            gnr = "37804|37804V",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeFallbesprechungWithOthersDaily(final RuleContext ctx, final Patient patient, final Date date, final String gnrs) {
        // gnrs holds the Fallbesprechung codes. Here the date parameter comes before gnrs in the
        // signature, unlike the other rules that take both.
        return patient.hasLeistung(gnrs, ctx.billingQuartal, date)
                && patient.hasLeistung("01442|01443|01758|30210|30706|30948|37120|37320|37400|37720", ctx.billingQuartal, date);
    }

    @Rule(
            name = "Fallbesprechung für die Versorgung von Patienten mit Long-Covid (37804/37804V) nur fünf Mal im Krankheitsfall abrechenbar",
            gnr = "37804/37804V",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean removeExcessFallbesprechung(final RuleContext ctx, final Patient patient) {
        // Counts 37804 and 37804V together over four quarters: six entries give 6 > 5, provided
        // one of them is in the billing quarter.
        return patient.hasLeistung("37804|37804V", ctx.billingQuartal)
                && patient.getLeistungCount("37804|37804V", asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3
        )) > 5;
    }

    @Rule(
            name = "Fallbesprechung für die Versorgung von Patienten mit Long-Covid (37804/37804V) fünf Mal im Krankheitsfall möglich",
            gnr = "37804/37804V",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkFallbesprechungPotential(final RuleContext ctx, final Patient patient) {
        // Fewer than five across four quarters: with four earlier entries the condition still
        // holds, and a fifth ends it. A 0300x or 0400x code and U09.9 (G or V) must also be
        // present now.
        return patient.getLeistungCount("37804|37804V", asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3
        )) < 5
                && patient.hasLeistung("03001|03002|03003|03004|03005|04001|04002|04003|04004|04005", ctx.billingQuartal)
                && (patient.hasDiagnose("U09.9", "G", ctx.billingQuartal) || patient.hasDiagnose("U09.9", "V", ctx.billingQuartal));
    }

    @Rule(
            name = "Pauschale für die Versorgung von Patienten mit Long-Covid (37806) am Behandlungstag nicht neben 01442, 01443, 01758, 30210, 30706, 30948, 37120, 37320, 37400, 37720 berechnungsfähig",
            gnr = "37806",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeLongCovidPauschale37806WithOthersDaily(final RuleContext ctx, final Patient patient, final Date date) {
        // Day-level: 37806 with any of the same ten partner codes used by the Fallbesprechung
        // rule.
        return patient.hasLeistung("37806", ctx.billingQuartal, date)
                && patient.hasLeistung("01442|01443|01758|30210|30706|30948|37120|37320|37400|37720", ctx.billingQuartal, date);
    }

    @Rule(
            name = "Pauschale für die Versorgung von Patienten mit Long-Covid (37806) nur zwei Mal im Krankheitsfall abrechenbar",
            gnr = "37806",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean removeExcessLongCovidPauschale37806(final RuleContext ctx, final Patient patient) {
        // Four-quarter limit of two for 37806: a third entry, with one in the billing quarter,
        // triggers.
        return patient.hasLeistung("37806", ctx.billingQuartal)
                && patient.getLeistungCount("37806", asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3
        )) > 2;
    }

    @Rule(
            name = "Pauschale für die Versorgung von Patienten mit Long-Covid (37806) zwei Mal im Krankheitsfall möglich",
            gnr = "37806",
            action = ActionType.POTENTIAL,
            apk = ApkModus.KARDIO_PNEUMO_NEURO
    )
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkLongCovidPauschale37806Potential(final RuleContext ctx, final Patient patient) {
        // Checked on the context before any patient data. When hasMatchingFachgruppe does not
        // accept the predicate for 28, 30 and 53, the rule returns false at once.
        if (!ctx.hasMatchingFachgruppe(new LanrSuffixPredicate("28", "30", "53"))) {
            return false;
        }

        // With no 37806 allowed now, the count below two comes only from the three earlier
        // quarters: one 37806 in quartalMinus2 gives 1 < 2 and qualifies, two do not. An
        // UEBERWEISUNG Schein and U09.9 (G or V) must also be in the billing quarter.
        return !patient.hasLeistung("37806", ctx.billingQuartal)
                && patient.getLeistungCount("37806", asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3
        )) < 2
                && patient.hasSchein(ContainerType.UEBERWEISUNG, ctx.billingQuartal)
                && (patient.hasDiagnose("U09.9", "G", ctx.billingQuartal) || patient.hasDiagnose("U09.9", "V", ctx.billingQuartal));
    }

    @Rule(
            name = "Pauschale für die Versorgung von Patienten mit Long-Covid (37806) nur einmal im Behandlungsfall abrechenbar",
            gnr = "37806",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean removeRepeatedLongCovidPauschale37806(final RuleContext ctx, final Patient patient) {
        // Billing-quarter limit of one for 37806, complementing the four-quarter limit of two
        // above.
        return patient.getLeistungCount("37806", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "Pauschale für die Versorgung von Patienten mit Long-Covid (37806) nur auf Überweisung des Überweisung des koordinierenden Arztes",
            gnr = "37806",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean checkLongCovidPauschale37806Ueberweisung(final RuleContext ctx, final Patient patient) {
        // Review when 37806 is billed but the billing quarter has no Schein of
        // ContainerType.UEBERWEISUNG.
        return patient.hasLeistung("37806", ctx.billingQuartal)
                && !patient.hasSchein(ContainerType.UEBERWEISUNG, ctx.billingQuartal);
    }

    @Rule(
            name = "Pauschale für die Versorgung von Patienten mit Long-Covid (37806) nur durch Ärzte der genannten Fachgruppen abrechenbar",
            gnr = "37806",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(value = {Quartale.AQ})
    public static ScheinLeistung findLongCovidPauschale37806Fachgruppe(final RuleContext ctx, final Patient patient) {
        // the LANR digits from index 7 on carry the Fachgruppe
        final List<ScheinLeistung> leistungen = patient.getLeistungen(ctx.billingQuartal)
                .stream()
                .filter(leistung -> leistung.getGnr().startsWith("37806"))
                .filter(leistung -> !asList("28", "30", "53", "58").contains(leistung.getLanr().substring(7)))
                .collect(Collectors.toList());

        // An empty list maps to null. Otherwise the first entry is returned: a code starting with
        // 37806 whose LANR ending is outside 28, 30, 53 and 58. Because startsWith is used,
        // suffixed variants of 37806 are included.
        if (leistungen.isEmpty()) {
            return null;
        }
        return leistungen.get(0);
    }
}
