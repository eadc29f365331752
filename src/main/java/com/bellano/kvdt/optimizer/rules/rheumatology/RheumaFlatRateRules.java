/*
 * Checks one patient's rheumatology flat-rate billing within ctx.billingQuartal; each rule method
 * returns true when its finding applies. Two prerequisite methods gate the rules. The practice
 * must match the LANR suffix predicate. The patient must pass two HZV checks and have a code found
 * by prefix 1369 or 137. Most rules mark a code for removal (ActionType.ENTFERNEN) when it was
 * billed more than once or alongside a listed conflicting code. Two rules read diagnoses: one asks
 * for review, the other suggests adding 13700. Only one rule narrows its check to a single
 * treatment date.
 */
package com.bellano.kvdt.optimizer.rules.rheumatology;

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

@Rules(RuleCategory.PAUSCHALEN)
public class RheumaFlatRateRules {
    /**
     * Uses the same suffix "31" as the hygiene surcharge rules, so both classes gate on the same
     * practices.
     */
    private static final LanrSuffixPredicate fachgruppe = new LanrSuffixPredicate("31");

    @RulePrerequisite
    public static boolean isInFachgruppe(RuleContext ctx) {
        return ctx.hasMatchingFachgruppe(fachgruppe);
    }

    @RulePrerequisite
    public static boolean isEligibleForFlatRate(RuleContext ctx, Patient patient) {
        // All three conditions must hold: isHzvPatientInBillingQuartal must be true, isHzvPatient
        // must be false, and at least one of the two prefix lookups must match. Either family
        // alone is enough, for example a quarter with only 13700 or only 13691.
        return ctx.isHzvPatientInBillingQuartal(patient) && !ctx.isHzvPatient(patient) && (patient.hasLeistungBeginntMit("1369", ctx.billingQuartal) || patient.hasLeistungBeginntMit("137", ctx.billingQuartal));
    }

    /**
     * The duplicate rules in this class all follow one pattern: count the code's entries in the
     * billing quarter and fire when the count exceeds one.
     */
    @Rule(
            name = "Grundpauschale Rheumatologie 13690 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            gnr = "13690",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isDuplicate13690(RuleContext ctx, Patient patient) {
        // Example: 13690 entered on two days gives a count of 2 and true. A single entry or none
        // gives false.
        return patient.getLeistungCount("13690", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "Grundpauschale Rheumatologie 13691 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            gnr = "13691",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isDuplicate13691(RuleContext ctx, Patient patient) {
        // A count of 1 for 13691 returns false, even if 13690 or 13692 was also billed, because
        // only this one code is counted.
        return patient.getLeistungCount("13691", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "Grundpauschale Rheumatologie 13692 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            gnr = "13692",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isDuplicate13692(RuleContext ctx, Patient patient) {
        // Same test as the other base-code rules, counted for 13692 only.
        return patient.getLeistungCount("13692", ctx.billingQuartal) > 1;
    }

    /**
     * daily = true, and the method takes a treatmentDate, so this rule is evaluated per treatment
     * date rather than per quarter.
     */
    @Rule(
            name = "rheumatologische Grundpauschalen (13690-13692) am Behandlungstag nicht neben der {gnr} abrechenbar",
            gnr = "01436|01953",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWithDailyGrundpauschale(RuleContext ctx, Patient patient, Date treatmentDate, String gnr) {
        // Both lookups use the three-argument hasLeistung with treatmentDate. Example: 01436 and
        // 13690 on the same day give true. The same two codes on different days of the quarter
        // give false.
        return patient.hasLeistung(gnr, ctx.billingQuartal, treatmentDate) && patient.hasLeistung("13690|13691|13692", ctx.billingQuartal, treatmentDate);
    }

    @Rule(
            name = "rheumatologische Grundpauschalen (13690-13692) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            gnr = "13690|13691|13692",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWithCaseGrundpauschale(RuleContext ctx, Patient patient, String gnr) {
        // Unlike the daily rule, both lookups span the whole quarter. The gnr argument plus any
        // one code from the long list anywhere in the quarter gives true, whatever the dates.
        return patient.hasLeistung(gnr, ctx.billingQuartal) && patient.hasLeistung("01600|01601|13210|13211|13212|13390|13391|13392|13401|13410|13411|13412|13424|13425|13426|13430|13431|13435|13437|13439|13540|13541|13542|13545|13551|13560|13561|36882|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13490|13491|13492|13494|13496|13497|13500|13501|13502|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678", ctx.billingQuartal);
    }

    @Rule(
            name = "Zuschlag zur rheumatologisch-internistischen Grundversorgung (PFG) (13694) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            gnr = "13694",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isDuplicate13694(RuleContext ctx, Patient patient) {
        // Example: 13694 billed once returns false. Billed three times, the count is 3 and the
        // rule returns true.
        return patient.getLeistungCount("13694", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "Zuschlag zur 13694 (PFG) (13696) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            gnr = "13696",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isDuplicate13696(RuleContext ctx, Patient patient) {
        // Counts only 13696 itself. Whether 13694 is present plays no part.
        return patient.getLeistungCount("13696", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "Medikationszuschlag zur 13690-13692 (13697) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            gnr = "13697",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isDuplicate13697(RuleContext ctx, Patient patient) {
        // Counts only 13697 itself. Whether 13690 to 13692 are present plays no part.
        return patient.getLeistungCount("13697", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "Medikationszuschlag zur 13690-13692 (13697) im Behandlungsfall nicht neben der 01630 abrechenbar",
            gnr = "13697",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWithMedikationszuschlag(RuleContext ctx, Patient patient) {
        // Both codes are looked up across the whole quarter, so the order and the dates of 01630
        // and 13697 do not matter.
        return patient.hasLeistung("01630", ctx.billingQuartal) && patient.hasLeistung("13697", ctx.billingQuartal);
    }

    @Rule(
            name = "Zusatzpauschale Behandlung Rheumatologie (13700) nur ein Mal im Behandlungsfall abrechenbar.",
            gnr = "13700",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isDuplicate13700(RuleContext ctx, Patient patient) {
        // Two or more 13700 entries in the quarter return true. One entry returns false.
        return patient.getLeistungCount("13700", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "Zusatzpauschale Behandlung Rheumatologie (13700) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            gnr = "13210|13211|13212|36881|36882|36883|13250|13251|13252|13253|13254|13255|13256|13257|13258|13260|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13390|13391|13392|13394|13396|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|13435|13437|13439|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWith13700Case(RuleContext ctx, Patient patient, String gnr) {
        // Fires when 13700 and the gnr argument both occur anywhere in the quarter, for example
        // 13700 together with 13250.
        return patient.hasLeistung("13700", ctx.billingQuartal) && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    /**
     * Uses ActionType.UEBERPRUEFEN, so the code is flagged for checking rather than removed.
     */
    @Rule(
            name = "Zusatzpauschale Behandlung Rheumatologie (13700) ohne entsprechende rheumatologische Diagnose",
            gnr = "13700",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksRheumaDiagnosis13700(RuleContext ctx, Patient patient, String gnr) {
        // True only if 13700 is billed and neither diagnosis lookup matches. The first list goes
        // through hasDiagnoseBeginntMit, the exact codes through hasDiagnose. Example: 13700 with
        // M05.80 returns false; 13700 with only M54 returns true. The gnr parameter is not read.
        return patient.hasLeistung("13700", ctx.billingQuartal) && !patient.hasDiagnoseBeginntMit("M07|M13|M14.8|M30|M31.3|M31.5|M31.6|M31.7|M32|M34.9|M35|M45|M46.8|M79", ctx.billingQuartal) && !patient.hasDiagnose("M02.80|M05.80|M06.00|M06.99", ctx.billingQuartal);
    }

    /**
     * Needs a base code 13690 to 13692, no 13700, and a listed diagnosis. Both diagnosis lookups
     * here get the extra "G" argument, which the review rule's lookups do not. A diagnosis can
     * therefore satisfy the review rule without qualifying for this suggestion.
     */
    @Rule(
            name = "rheumatologisch gesicherte Diagnose ohne 13700, 13700 möglich",
            gnr = "13700",
            action = ActionType.NACHTRAGEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean missing13700Billing(RuleContext ctx, Patient patient, String gnr) {
        // only confirmed ("G") diagnoses qualify for suggesting 13700
        return patient.hasLeistung("13690|13691|13692", ctx.billingQuartal) && !patient.hasLeistung("13700", ctx.billingQuartal) && (
                patient.hasDiagnoseBeginntMit("M07|M13|M14.8|M30|M31.3|M31.5|M31.6|M31.7|M32|M34.9|M35|M45|M46.8|M79", "G", ctx.billingQuartal)
                        || patient.hasDiagnose("M02.80|M05.80|M06.00|M06.99", "G", ctx.billingQuartal)
        );
    }

    @Rule(
            name = "Zusatzpauschale rheumatologische Funktionsdiagnostik bzw. rheumatologisches Assessment (13701) nur ein Mal im Behandlungsfall abrechenbar",
            gnr = "13701",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isDuplicate13701(RuleContext ctx, Patient patient) {
        // Two or more 13701 entries in the quarter return true. One entry or none returns false.
        return patient.getLeistungCount("13701", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "Zusatzpauschale rheumatologische Funktionsdiagnostik bzw. rheumatologisches Assessment (13701) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            gnr = "13210|13211|13212|36881|36882|36883|13250|13251|13252|13253|13254|13255|13256|13257|13258|13260|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13390|13391|13392|13394|13396|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|13435|13437|13439|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWith13701Case(RuleContext ctx, Patient patient, String gnr) {
        // Mirrors the 13700 case conflict with the same code list, but keys on 13701.
        return patient.hasLeistung("13701", ctx.billingQuartal) && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    /**
     * True when 13694 is billed and at least one other entry in the quarter has a gnr outside the
     * allowed list. Membership is a String.contains test on the pipe-joined list, not a split into
     * separate codes. Example: 13694 with 13690 and 13697 returns false; adding 03000 makes it
     * true.
     */
    @Rule(
            name = "Zuschlag zur rheumatologisch-internistischen Grundversorgung (PFG) (13694) nur neben speziellen anderen Ziffern abrechenbar",
            gnr = "13694",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean pfgRequiresOtherBilling(RuleContext ctx, Patient patient) {
        // flags any other billed code outside the allowed companion list (13694 itself excluded)
        return patient.hasLeistung("13694", ctx.billingQuartal) && patient.getLeistungen(ctx.billingQuartal).stream().anyMatch(leistung -> !"13694".equals(leistung.getGnr()) && !"01444|01450|01640|01641|01642|01647|01648|01670|01671|01672|13690|13691|13692|13695|13696|13697|13698|32001".contains(leistung.getGnr()));
    }
}
