/*
 * Flags endocrinology lump-sum and supplement codes in the billing quarter for removal. Two
 * prerequisites gate the rules: the practice must match a specialist group through
 * ctx.hasMatchingFachgruppe, and the patient must pass the HZV checks and have a service starting
 * with 1334, 1335 or 1336. The rule methods then test three things: repeat billing by count
 * greater than one, coexistence with conflicting codes on a day or in the case, and the rtCGM
 * limit. That limit is the only check spanning four quarters, matching its wider RuleRequirement.
 * Every rule is annotated with action ENTFERNEN.
 */
package com.bellano.kvdt.optimizer.rules.endokrinologie;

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

import java.util.Arrays;
import java.util.Date;

@Rules(RuleCategory.PAUSCHALEN)
public class PauschalenRules {

    /**
     * Shared with ZuschlagRules, which builds its own predicate from the same "25".
     */
    private static final LanrSuffixPredicate leistungsgruppe = new LanrSuffixPredicate("25");

    @RulePrerequisite
    public static boolean isRuleActive(RuleContext ctx) {
        return ctx.hasMatchingFachgruppe(leistungsgruppe);
    }

    @RulePrerequisite
    public static boolean isRuleActiveForPatient(final RuleContext ctx, final Patient patient) {
        // The three prefixes cover the codes handled here. For example, 13341 starts with "1334",
        // 13350 with "1335" and 13360 with "1336", so a patient billed only 13360 still reaches
        // the rtCGM rules. A patient whose only endocrine code is outside these prefixes skips
        // every rule in the class.
        return (ctx.isHzvPatientInBillingQuartal(patient))
                && !ctx.isHzvPatient(patient)
                && (patient.hasLeistungBeginntMit("1334", ctx.billingQuartal)
                || patient.hasLeistungBeginntMit("1335", ctx.billingQuartal)
                || patient.hasLeistungBeginntMit("1336", ctx.billingQuartal));
    }

    // 13340
    @Rule(
            name = "Grundpauschale Endokrinologie 13340 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN, gnr = "13340")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkGrundpauschale13340Repeat(final RuleContext ctx, final Patient patient) {
        // Repeat check as in the other Grundpauschale rules: two 13340 entries give count 2 and
        // fire, one does not.
        return patient.getLeistungCount("13340", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "Grundpauschale Endokrinologie 13341 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN, gnr = "13341")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkGrundpauschale13341Repeat(final RuleContext ctx, final Patient patient) {
        return patient.getLeistungCount("13341", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "Grundpauschale Endokrinologie 13342 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN, gnr = "13342")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkGrundpauschale13342Repeat(final RuleContext ctx, final Patient patient) {
        return patient.getLeistungCount("13342", ctx.billingQuartal) > 1;
    }

    /**
     * 13340–13342 (Grundpauschale) (GOP) am Behandlungstag nicht neben 01436 oder 01953 abrechenbar.
     */
    @Rule(
            name = "Grundpauschalen Endokrinologie (13340-13342) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01436|01953", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean grundpauschaleConflictsSameDay(final RuleContext ctx,
                                                         final Patient patient,
                                                         final Date date,
                                                         final String linked) {
        // Parameter order here is date before linked, the reverse of the dermatology same-day
        // rule. Three Grundpauschale codes are passed as one pipe-separated string, the same form
        // the gnr attribute uses. So any of 13340, 13341 or 13342 on that date together with the
        // linked code makes this true.
        return patient.hasLeistung(linked, ctx.billingQuartal, date)
                && patient.hasLeistung("13340|13341|13342", ctx.billingQuartal, date);
    }

    /**
     * • 13340–13342 (Grundpauschale) (GOP) im Behandlungsfall nicht neben den unter gnr genannten Leistungen abrechenbar.
     */
    @Rule(
            name = "Grundpauschalen Endokrinologie (13340-13342) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01600|01601|13210|13211|13212|13390|13391|13392|13401|13410|13411|13412|13424|13425|13426|13430|13431|13435|13437|13439|13540|13541|13542|13545|13551|13560|13561|36882|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13490|13491|13492|13494|13496|13497|13500|13501|13502|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|13701")
    @RuleRequirement(Quartale.AQ)
    public static boolean grundpauschaleConflictsInCase(final RuleContext ctx,
                                                        final Patient patient,
                                                        final String linked) {
        // No date is involved. For example, 13341 early in the quarter and 13210 weeks later still
        // fires.
        return (patient.hasLeistung("13340|13341|13342", ctx.billingQuartal))
                && patient.hasLeistung(linked, ctx.billingQuartal);
    }

    // 13344
    @Rule(
            name = "Zuschlag zur endokrinologisch-internistischen Grundversorgung (PFG) (13344) ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN, gnr = "13344")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPfgRepeat(final RuleContext ctx, final Patient patient) {
        // Fires from the second 13344 in the quarter on.
        return patient.getLeistungCount("13344", ctx.billingQuartal) > 1;
    }

    // 13346
    @Rule(
            name = "Zuschlag zur 13344 (PFG) (13346) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN, gnr = "13346")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPfgZuschlagRepeat(final RuleContext ctx, final Patient patient) {
        // Same count rule for 13346, applied on its own regardless of whether 13344 is present.
        return patient.getLeistungCount("13346", ctx.billingQuartal) > 1;
    }

    // 13347
    @Rule(
            name = "Medikationszuschlag zur 13340-13342 (13347) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN, gnr = "13347")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkMedikationszuschlagRepeat(final RuleContext ctx, final Patient patient) {
        return patient.getLeistungCount("13347", ctx.billingQuartal) > 1;
    }

    /**
     * • 13347 (GOP) im Behandlungsfall nicht neben 01630 abrechenbar
     */
    @Rule(
            name = "Medikationszuschlag zur 13340-13342 (13347) im Behandlungsfall nicht neben der 01630 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "13347")
    @RuleRequirement(Quartale.AQ)
    public static boolean medikationszuschlagConflictsWith01630(final RuleContext ctx, final Patient patient) {
        // Here gnr lists only 13347, and the conflicting 01630 is fixed in the body instead of
        // arriving through a linked parameter. So the rule fires only when both codes are in the
        // quarter.
        return patient.hasLeistung("01630", ctx.billingQuartal)
                && patient.hasLeistung("13347", ctx.billingQuartal);
    }

    // 13350
    @Rule(
            name = "Zusatzpauschale morphologische Veränderungen einer Hormondrüse oder gesicherte Hormonüber- oder -unterfunktion (13350) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN, gnr = "13350")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkMorphologieZuschlagRepeat(final RuleContext ctx, final Patient patient) {
        return patient.getLeistungCount("13350", ctx.billingQuartal) > 1;
    }

    /**
     * • 13350 Zusatzpauschale morphologische Veränderungen einer Hormondrüse oder gesicherte Hormonüber- oder -unterfunktion (GOP) im Behandlungsfall nicht neben den unten aufgeführten Leistungen abrechenbar.
     */
    @Rule(
            name = "Zusatzpauschale morphologische Veränderungen einer Hormondrüse oder gesicherte Hormonüber- oder -unterfunktion (13350) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "13350")
    @RuleRequirement(Quartale.AQ)
    public static boolean morphologieZuschlagConflictsInCase(final RuleContext ctx, final Patient patient) {
        // The conflict list is hard-coded and joined into one pipe-separated string, unlike the
        // case rule above, where the list sits in gnr. Any single listed code in the quarter next
        // to 13350 makes this true; adding a code means editing this string, not the annotation.
        return patient.hasLeistung("13350", ctx.billingQuartal)
                && patient.hasLeistung("13210|13211|13212|13250|13251|13252|13253|13254|13255|13256|13257|13258|13260|"
                        + "13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13390|13391|13392|13394|13396|13397|"
                        + "13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|13435|13437|"
                        + "13439|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|"
                        + "13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13600|"
                        + "13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|"
                        + "13660|13661|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|"
                        + "13701|36881|36882|36883|36884", ctx.billingQuartal);
    }

    /**
     * • 13360 Anleitung zur Selbstanwendung eines Real-Time-Messgerätes zur kontinuierlichen interstitiellen Glukosemessung (rtCGM) (GOP) nur 7x pro Krankheitsfall (AQ, VQ, VVQ, VVVQ) pro Patient abrechenbar
     */
    @Rule(
            name = "Anleitung zur Selbstanwendung eines Real-Time-Messgerätes zur kontinuierlichen interstitiellen Glukosemessung (rtCGM) (13360) nur 7 Mal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "13360")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean rtCgmExceedsSevenPerIllness(final RuleContext ctx, final Patient patient) {
        // Two conditions apply. First, 13360 must be in the billing quarter, so eight entries
        // spread only over the three earlier quarters never fire. Second, the count across the
        // billing quarter and the three before it must exceed 7. For example, 3 + 2 + 2 + 1 = 8
        // fires, while 7 in total passes. The four quarters passed match the four in
        // RuleRequirement.
        return patient.hasLeistung("13360", ctx.billingQuartal)
                && patient.getLeistungCount("13360", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 7;
    }

    /**
     * 13360 Anleitung zur Selbstanwendung eines Real-Time-Messgerätes zur kontinuierlichen interstitiellen Glukosemessung (rtCGM) (GOP) im Behandlungsfall nicht neben 13505, 13507, 13652, 13678, 36881 oder 36883 abrechenbar.
     */
    @Rule(
            name = "Anleitung zur Selbstanwendung eines Real-Time-Messgerätes zur kontinuierlichen interstitiellen Glukosemessung (rtCGM) (13360) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "13360")
    @RuleRequirement(Quartale.AQ)
    public static boolean rtCgmConflictsInCase(final RuleContext ctx, final Patient patient) {
        // Same-case conflict over the billing quarter only, with the six conflicting codes
        // hard-coded in one pipe-separated string.
        return patient.hasLeistung("13360", ctx.billingQuartal)
                && patient.hasLeistung("13505|13507|13652|13678|36881|36883", ctx.billingQuartal);
    }

    // 13344: only allowed if every other Leistung in the quarter is one of the listed GNRs
    @Rule(
            name = "Zuschlag zur endokrinologisch-internistischen Grundversorgung (PFG) (13344) nur neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "13344")
    @RuleRequirement(Quartale.AQ)
    public static boolean pfgRequiresOtherGnr(final RuleContext ctx, final Patient patient) {
        // anyMatch looks for one other service whose code is neither 13344 nor in the allowed
        // string, which is checked with String.contains. Take a patient with 13344 and 13340:
        // nothing matches, so the result is false and 13344 stays. Adding 01600 makes the result
        // true. The stream covers every service returned for the billing quarter, with no date
        // limit.
        return patient.hasLeistung("13344", ctx.billingQuartal)
                && patient.getLeistungen(ctx.billingQuartal).stream().anyMatch(x ->
                !"13344".equals(x.getGnr())
                        && !("01444|01450|01640|01641|01642|01647|01648|01670|01671|01672|13340|13341|13342|13345|13346|13347|13348|32001").contains(x.getGnr())
        );
    }

}
