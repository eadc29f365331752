/*
 * Checks the HIV pre-exposure prophylaxis codes 01920, 01921 and 01922 against four-quarter
 * limits, a missing Z29.22 diagnosis, a missing prior code, and same-day or too-early controls.
 * The prerequisites require a context Fachgruppe matched by vorsorgeGruppe and a patient who
 * passes the billing-quarter HZV check while isHzvPatient is false. The POTENTIAL rules receive an
 * Action and set its APK from getAPK before returning true. The daily rules receive a Date and
 * compare entries on that day. For each code, the Limit and Potential rules use matching
 * thresholds, so a code is suggested only while adding one more stays within the limit that the
 * removal rule enforces.
 */
package com.bellano.kvdt.optimizer.rules.vorsorge;

import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Optional;

@Rules(RuleCategory.VORSORGE)
public class VorsorgeRules {

    /**
     * Shared by the prerequisite and by every getAPK call below, so editing this list changes both
     * which contexts qualify and the group passed when the APK is chosen.
     */
    private static final LanrSuffixPredicate vorsorgeGruppe = new LanrSuffixPredicate(
            "01", "02", "03", "15", "16", "17", "18", "21", "35", "36", "37", "38",
            "39", "40", "41", "42", "43", "44", "45", "46", "67"
    );

    @RulePrerequisite
    public static boolean hasVorsorgeGruppe(RuleContext ctx) {
        return ctx.hasMatchingFachgruppe(vorsorgeGruppe);
    }

    @RulePrerequisite
    public static boolean isVorsorgeEligible(RuleContext ctx, Patient patient) {
        return ctx.isHzvPatientInBillingQuartal(patient) && !ctx.isHzvPatient(patient);
    }

    @Rule(
            name = "Beratung vor Beginn einer HIV-Präexpositionsprophylaxe (01920) höchstens dreimal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01920"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean hivBeratungLimit(RuleContext ctx, Patient patient) {
        // The billing-quarter check keeps the rule from firing on a quarter without 01920. For
        // example, 2 entries now and 2 earlier make 4 > 3, so the rule fires, while three in total
        // stays allowed.
        return patient.hasLeistung("01920", ctx.billingQuartal)
                && patient.getLeistungCount("01920",
                        Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 3;
    }

    @Rule(
            name = "Beratung vor Beginn einer HIV-Präexpositionsprophylaxe (01920) dreimal im Krankheitsfall möglich",
            action = ActionType.POTENTIAL,
            gnr = "01920"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean hivBeratungPotential(RuleContext ctx, Patient patient, Action action) {
        // Stops once three or more 01920 exist across the four quarters. At a count of 2 it
        // continues and proposes the third, which is the most hivBeratungLimit accepts.
        if (patient.getLeistungCount("01920",
                Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 2) return false;
        // Requires one of the listed codes in the billing quarter before 01920 is suggested.
        if (!patient.hasLeistung("03001|03002|03003|03004|03005|04001|04002|04003|04004|04005" +
                "|08210|08211|08212|10210|10211|10212|26210|26211|26212", ctx.billingQuartal)) return false;
        // Uses the same diagnosis call as hivBeratungDiagnose, so a suggested 01920 would not be
        // flagged there for a missing Z29.22.
        if (!patient.hasDiagnose("Z29.22", true, ctx.billingQuartal)) return false;
        // The Action is changed only after every check has passed; the early returns leave it
        // untouched.
        action.setAPK(patient.getAPK(true, ctx.billingQuartal, 1L, vorsorgeGruppe));
        return true;
    }

    @Rule(
            name = "Beratung vor Beginn einer HIV-Präexpositionsprophylaxe (01920) ohne gesicherte Diagnose Z29.22",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01920"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hivBeratungDiagnose(RuleContext ctx, Patient patient) {
        // Independent of the count rules: any 01920 in the billing quarter without this diagnosis
        // is flagged for review.
        return patient.hasLeistung("01920", ctx.billingQuartal)
                && !patient.hasDiagnose("Z29.22", true, ctx.billingQuartal);
    }

    @Rule(
            name = "Einleitung einer HIV-Präexpositionsprophylaxe (01921) einmal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01921"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean hivEinleitungLimit(RuleContext ctx, Patient patient) {
        // Fires at the second 01921 anywhere in the four quarters. For example, one last quarter
        // and one now give 2 > 1.
        return patient.hasLeistung("01921", ctx.billingQuartal)
                && patient.getLeistungCount("01921",
                        Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 1;
    }

    @Rule(
            name = "Einleitung einer HIV-Präexpositionsprophylaxe (01921) einmal im Krankheitsfall möglich",
            action = ActionType.POTENTIAL,
            gnr = "01921"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean hivEinleitungPotential(RuleContext ctx, Patient patient, Action action) {
        // Any 01921 in the four quarters blocks the proposal, matching the once-only limit in
        // hivEinleitungLimit.
        if (patient.hasLeistung("01921",
                Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))) return false;
        // A 01920 must exist somewhere in the same four quarters, so 01921 is only suggested after
        // 01920 has been billed.
        if (!patient.hasLeistung("01920",
                Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))) return false;
        if (!patient.hasDiagnose("Z29.22", true, ctx.billingQuartal)) return false;
        action.setAPK(patient.getAPK(true, ctx.billingQuartal, 1L, vorsorgeGruppe));
        return true;
    }

    @Rule(
            name = "Einleitung einer HIV-Präexpositionsprophylaxe (01921) ohne gesicherte Diagnose Z29.22",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01921"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hivEinleitungDiagnose(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01921", ctx.billingQuartal)
                && !patient.hasDiagnose("Z29.22", true, ctx.billingQuartal);
    }

    @Rule(
            name = "Kontrolle der HIV-Präexpositionsprophylaxe (01922) einmal im Behandlungsfall möglich",
            action = ActionType.POTENTIAL,
            gnr = "01922"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean hivKontrollePotential(RuleContext ctx, Patient patient, Action action) {
        // The control looks back only two quarters. It needs 01921 in the billing or previous
        // quarter and no 01922 already in the billing quarter, which keeps it to one per billing
        // quarter.
        if (patient.hasLeistung("01922", ctx.billingQuartal)) return false;
        if (!patient.hasLeistung("01921", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) return false;
        if (!patient.hasDiagnose("Z29.22", true, ctx.billingQuartal)) return false;
        action.setAPK(patient.getAPK(true, ctx.billingQuartal, 1L, vorsorgeGruppe));
        return true;
    }

    @Rule(
            name = "Kontrolle der HIV-Präexpositionsprophylaxe (01922) ohne gesicherte Diagnose Z29.22",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01922"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hivKontrolleDiagnose(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01922", ctx.billingQuartal)
                && !patient.hasDiagnose("Z29.22", true, ctx.billingQuartal);
    }

    @Rule(
            name = "Kontrolle der HIV-Präexpositionsprophylaxe (01922) ohne abgerechnete 01921",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01922"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean hivKontrolleOhneEinleitung(RuleContext ctx, Patient patient) {
        // Uses the same two-quarter window as hivKontrollePotential, so a 01921 from two quarters
        // back counts as missing here.
        return patient.hasLeistung("01922", ctx.billingQuartal)
                && !patient.hasLeistung("01921", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1));
    }

    @Rule(
            name = "Kontrolle der HIV-Präexpositionsprophylaxe (01922) am Behandlungstag nicht neben 01920 oder 01921 berechnungsfähig",
            action = ActionType.ENTFERNEN,
            gnr = "01922",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hivKontrolleSameDay(RuleContext ctx, Patient patient, Date date) {
        // Both lookups take the date, so 01922 and one of 01920 or 01921 must fall on the same
        // day. When they fall on different days of the quarter, the rule stays false.
        return patient.hasLeistung("01922", ctx.billingQuartal, date)
                && patient.hasLeistung("01920|01921", ctx.billingQuartal, date);
    }

    @Rule(
            name = "Kontrolle der HIV-Präexpositionsprophylaxe (01922) frühestens 4 Wochen nach Erbringung der 01921 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01922",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hivKontrolleWindow(RuleContext ctx, Patient patient, Date date) {
        // Days without 01922 return at once, so the date search below runs only on control days.
        if (!patient.hasLeistung("01922", ctx.billingQuartal, date)) return false;
        // latest 01921 on or before the given day
        Optional<Date> einleitung = patient.getLeistungen(ctx.billingQuartal).stream()
                .filter(l -> l.getGnr().equals("01921"))
                .map(ScheinLeistung::getDatum)
                .filter(d -> !d.after(date))
                .max(Comparator.naturalOrder());
        // Only billing-quarter entries are searched, and !d.after(date) keeps entries from the
        // same day. A 01921 from an earlier quarter is therefore not found, and the method falls
        // through to false.
        if (einleitung.isPresent()) {
            // The result is whatever hasLeistungInDaysBefore reports for the control day, the
            // latest 01921 date and the span 27.
            return patient.hasLeistungInDaysBefore(date, einleitung.get(), 27);
        }
        // When no 01921 falls on or before the day in this quarter, nothing is removed.
        return false;
    }
}
