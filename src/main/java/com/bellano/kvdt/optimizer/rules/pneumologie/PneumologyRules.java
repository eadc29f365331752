/*
 * Checks one patient's pneumology billing entries in one billing quarter against fixed rules. Each
 * method is a static predicate that reads ctx.billingQuartal and the patient's recorded Leistungen
 * or diagnoses, and returns true when its annotated rule applies. Two prerequisite methods test
 * the practice's Fachgruppe through a shared LanrSuffixPredicate and whether the patient counts as
 * a pneumology case. The @Rule methods take a few shapes: a count above one within the quarter,
 * same-day pairs that take a Date, whole-case pairs, add-ons found without their base code, and
 * diagnosis checks for 13675. The only field is the final static predicate.
 */
package com.bellano.kvdt.optimizer.rules.pneumologie;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;

import java.util.Date;

/**
 * Pauschalen Pneumologie
 */
@Rules(RuleCategory.PAUSCHALEN)
public class PneumologyRules {

    /**
     * Single predicate instance built once with suffix "30" and reused by every call of
     * hasFachgruppe; the field is final, so the reference is never replaced.
     */
    private static final LanrSuffixPredicate fachgruppe = new LanrSuffixPredicate("30");

    /**
     * Passes the shared predicate to RuleContext.hasMatchingFachgruppe and returns its answer
     * unchanged; this class adds no logic of its own to the Fachgruppe test.
     */
    @RulePrerequisite
    public static boolean hasFachgruppe(RuleContext ctx) {
        return ctx.hasMatchingFachgruppe(fachgruppe);
    }

    /**
     * Needs all three parts: isHzvPatientInBillingQuartal must be true, isHzvPatient must be
     * false, and at least one of the five hasLeistungBeginntMit calls must match in the billing
     * quarter. The && chain stops at the first false part, and the || chain stops at the first
     * match, so with an entry matched by "1364" the later four calls are not made.
     */
    @RulePrerequisite
    public static boolean isEligiblePneumologyCase(RuleContext ctx, Patient patient) {
        return ctx.isHzvPatientInBillingQuartal(patient) && !ctx.isHzvPatient(patient) &&
                (patient.hasLeistungBeginntMit("1364", ctx.billingQuartal)
                        || patient.hasLeistungBeginntMit("1365", ctx.billingQuartal)
                        || patient.hasLeistungBeginntMit("1366", ctx.billingQuartal)
                        || patient.hasLeistungBeginntMit("1367", ctx.billingQuartal)
                        || patient.hasLeistungBeginntMit("1368", ctx.billingQuartal)
                );
    }

    /**
     * Fires when 13640 appears two or more times in the billing quarter: a count of 2 gives 2 > 1
     * and the rule asks for removal, while a count of 0 or 1 passes.
     */
    @Rule(name = "Grundpauschale Pneumologie 13640 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "13640")
    @RuleRequirement(Quartale.AQ)
    public static boolean isMultiple13640(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("13640", ctx.billingQuartal) > 1;
    }

    /**
     * Same count test as isMultiple13640, applied to 13641; the counted code and the annotation's
     * gnr are separate literals kept equal by hand.
     */
    @Rule(name = "Grundpauschale Pneumologie 13641 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "13641")
    @RuleRequirement(Quartale.AQ)
    public static boolean isMultiple13641(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("13641", ctx.billingQuartal) > 1;
    }

    /**
     * Same count test for 13642; each Grundpauschale is counted on its own, so one 13640 plus one
     * 13642 triggers none of these three rules.
     */
    @Rule(name = "Grundpauschale Pneumologie 13642 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "13642")
    @RuleRequirement(Quartale.AQ)
    public static boolean isMultiple13642(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("13642", ctx.billingQuartal) > 1;
    }

    /**
     * Daily rule: for the given date and the given gnr, true only when that gnr and a
     * Grundpauschale are both recorded on that day. The annotation's gnr holds two codes joined by
     * "|", its name carries a {gnr} placeholder, and the method receives gnr as a parameter.
     */
    @Rule(name = "Pneumologie Grundpauschalen (13640-13642) am Behandlungstag nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "01436|01953", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isDailyConflictWithGrundpauschale(RuleContext ctx, Patient patient, Date date, String gnr) {
        // The date-taking hasLeistung overload is used on both sides, so a Grundpauschale on one
        // day and 01436 on the next do not match.
        return patient.hasLeistung(gnr, ctx.billingQuartal, date) && patient.hasLeistung("13640|13641|13642", ctx.billingQuartal, date);
    }

    /**
     * Case rule over the whole quarter: gnr comes in as a parameter, the annotation lists the
     * three Grundpauschalen, and the rule holds when that code and a code from the long literal
     * are both present. No date is passed, so entries on different days of the quarter still
     * conflict.
     */
    @Rule(name = "Pneumologie Grundpauschalen (13640-13642) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar", action = ActionType.ENTFERNEN, gnr = "13640|13641|13642")
    @RuleRequirement(Quartale.AQ)
    public static boolean isCaseConflictWithGrundpauschale(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung(gnr, ctx.billingQuartal)  && patient.hasLeistung("01600|01601|13210|13211|13212|13390|13391|13392|13401|13410|13411|13412|13424|13425|13426|13430|13431|13435|13437|13439|13540|13541|13542|13545|13551|13560|13561|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13490|13491|13492|13494|13496|13497|13500|13501|13502|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13690|13691|13692|13694|13696|13697|13700|13701", ctx.billingQuartal);
    }

    /**
     * Count test for the PFG add-on 13644 within the quarter; hasConflictingLeistungForPFG also
     * targets 13644, so one case can be flagged for two different reasons.
     */
    @Rule(name = "Zuschlag zur pneumologisch-internistischen Grundversorgung (PFG) (13644) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "13644")
    @RuleRequirement(Quartale.AQ)
    public static boolean isMultiple13644(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("13644", ctx.billingQuartal) > 1;
    }

    /**
     * Count test for 13646; nothing here checks that 13644 is present, only that 13646 occurs more
     * than once.
     */
    @Rule(name = "Zuschlag zur 13644 (PFG) (13646) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "13646")
    @RuleRequirement(Quartale.AQ)
    public static boolean isMultiple13646(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("13646", ctx.billingQuartal) > 1;
    }

    /**
     * Count test for 13647; isMedikationConflict13647 below is the other rule that targets 13647
     * for removal.
     */
    @Rule(name = "Medikationszuschlag zur 13640-13642 (13647) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "13647")
    @RuleRequirement(Quartale.AQ)
    public static boolean isMultiple13647(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("13647", ctx.billingQuartal) > 1;
    }

    /**
     * Quarter-wide pair check: true when both 01630 and 13647 are present, on any days; the 01630
     * lookup runs first, so a quarter without 01630 never queries 13647.
     */
    @Rule(name = "Medikationszuschlag zur 13640-13642 (13647) im Behandlungsfall nicht neben der 01630 abrechenbar", action = ActionType.ENTFERNEN, gnr = "13647")
    @RuleRequirement(Quartale.AQ)
    public static boolean isMedikationConflict13647(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01630", ctx.billingQuartal)  && patient.hasLeistung("13647", ctx.billingQuartal);
    }

    /**
     * Count test for 13650 across the quarter; two 13650 entries on separate days still give a
     * count of 2 and fire.
     */
    @Rule(name = "Zusatzpauschale pneumologisch-diagnostischer Komplex (13650) nur ein Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "13650")
    @RuleRequirement(Quartale.AQ)
    public static boolean isMultiple13650(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("13650", ctx.billingQuartal) > 1;
    }

    /**
     * Daily pair check of 13650 and 02330 on the given date, with 02330 as the annotation's gnr
     * for the ENTFERNEN action rather than 13650; entries on different days do not match.
     */
    @Rule(name = "Zusatzpauschale pneumologisch-diagnostischer Komplex (13650) am Behandlungstag nicht neben der 02330 abrechenbar", action = ActionType.ENTFERNEN, gnr = "02330", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isDailyConflict13650With02330(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung("13650", ctx.billingQuartal, date) && patient.hasLeistung("02330", ctx.billingQuartal, date);
    }

    /**
     * Quarter-wide check of 13650 against a long fixed list. The list includes 13661, so a quarter
     * with both 13650 and 13661 trips this rule and isCaseConflict13661, whose list contains
     * 13650.
     */
    @Rule(name = "Zusatzpauschale pneumologisch-diagnostischer Komplex (13650) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar", action = ActionType.ENTFERNEN, gnr = "13650")
    @RuleRequirement(Quartale.AQ)
    public static boolean isCaseConflict13650(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("13650", ctx.billingQuartal) &&
                patient.hasLeistung("13210|13211|13212|13661|13250|13251|13252|13253|13254|13255|13256|13257|13258|13260|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13390|13391|13392|13394|13396|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|13435|13437|13439|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13690|13691|13692|13694|13696|13697|13700|13701", ctx.billingQuartal);
    }

    /**
     * NACHTRAGEN rule whose gnr is the base 13650, so the code named for addition is the missing
     * base, not the add-on 13651. The test is quarter-wide, so 13651 on one day and 13650 on
     * another already makes it false.
     */
    @Rule(name = "Zuschlag zur 13650 für die Durchführung eines unspezifischen bronchialen Provokationstests (13651) nur neben der 13650 abrechenbar", action = ActionType.NACHTRAGEN, gnr = "13650")
    @RuleRequirement(Quartale.AQ)
    public static boolean isProvocationAddOnMissingBase(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("13651", ctx.billingQuartal) && !patient.hasLeistung("13650", ctx.billingQuartal);
    }

    /**
     * Daily count: getLeistungCountFromDate receives 13651, the quarter and the date, and any
     * result above one fires, the same > 1 threshold as the quarter-wide counts.
     */
    @Rule(name = "Zuschlag zur 13650 für die Durchführung eines unspezifischen bronchialen Provokationstests (13651) nur ein Mal am Behandlungstag abrechenbar", action = ActionType.ENTFERNEN, gnr = "13651", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isMultiple13651Daily(RuleContext ctx, Patient patient, Date date) {
        return patient.getLeistungCountFromDate("13651", ctx.billingQuartal, date) > 1;
    }

    /**
     * Daily pair check of 13651 and 30122 on one date; here the add-on 13651 itself is the
     * annotation's gnr for removal.
     */
    @Rule(name = "Zuschlag zur 13650 für die Durchführung eines unspezifischen bronchialen Provokationstests (13651) am Behandlungstag nicht neben der 30122 abrechenbar", action = ActionType.ENTFERNEN, gnr = "13651", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isDailyConflict13651With30122(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung("13651", ctx.billingQuartal, date) && patient.hasLeistung("30122", ctx.billingQuartal, date);
    }

    /**
     * Same shape as isCaseConflict13650, with a list that adds 36882 and 36883 after 13661; each
     * list is its own literal, so an edit to one is not carried into the others.
     */
    @Rule(name = "Zuschlag zur 13650 für die Durchführung eines unspezifischen bronchialen Provokationstests (13651) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar", action = ActionType.ENTFERNEN, gnr = "13651")
    @RuleRequirement(Quartale.AQ)
    public static boolean isCaseConflict13651(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("13651", ctx.billingQuartal) &&
                patient.hasLeistung("13210|13211|13212|13661|36882|36883|13250|13251|13252|13253|13254|13255|13256|13257|13258|13260|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13390|13391|13392|13394|13396|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|13435|13437|13439|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13690|13691|13692|13694|13696|13697|13700|13701", ctx.billingQuartal);
    }

    /**
     * Quarter-wide check of 13660; unlike the 13651 list, this literal does not contain 13661.
     */
    @Rule(name = "ergospirometrische Untersuchung (13660) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar", action = ActionType.ENTFERNEN, gnr = "13660")
    @RuleRequirement(Quartale.AQ)
    public static boolean isCaseConflict13660(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("13660", ctx.billingQuartal) &&
                patient.hasLeistung("13210|13211|13212|36882|36883|13250|13251|13252|13253|13254|13255|13256|13257|13258|13260|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13390|13391|13392|13394|13396|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|13435|13437|13439|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13690|13691|13692|13694|13696|13697|13700|13701", ctx.billingQuartal);
    }

    /**
     * Daily check of 13661 against any of 02330, 04536 and 32247 on the given date; the gnr is
     * fixed in the annotation and the three partner codes sit in the method's own literal.
     */
    @Rule(name = "Bestimmung des Säurebasenhaushalts und Blutgasanalyse (13661) am Behandlungstag nicht neben der 02330, 04536, 32247 abrechenbar", action = ActionType.ENTFERNEN, gnr = "13661", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isDailyConflict13661(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung("13661", ctx.billingQuartal, date) && patient.hasLeistung("02330|04536|32247", ctx.billingQuartal, date);
    }

    /**
     * Case check of 13661 against a long list written as two literals joined with +; the second
     * begins with "|" so 13701 and 36881 stay separated. Both parts are constants, so Java joins
     * them into one string before hasLeistung sees it.
     */
    @Rule(name = "Bestimmung des Säurebasenhaushalts und Blutgasanalyse (13661) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar", action = ActionType.ENTFERNEN, gnr = "13661")
    @RuleRequirement(Quartale.AQ)
    public static boolean isCaseConflict13661(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("13661", ctx.billingQuartal) &&
                patient.hasLeistung("13210|13211|13212|13650|13651|13250|13251|13252|13253|13254|13255|13256|13257|13258|13260|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13390|13391|13392|13394|13396|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|13435|13437|13439|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13690|13691|13692|13694|13696|13697|13700|13701" +
                        "|36881|36882|36883|36884", ctx.billingQuartal);
    }

    /**
     * Daily pair check for 13662 with gnr from seven annotation codes; the parameters come as gnr
     * then date, the reverse of isDailyConflictWithGrundpauschale. 09315 is in this list but not
     * in the 13663 daily list.
     */
    @Rule(name = "Bronchoskopie (13662) am Behandlungstag nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "02300|02301|02302|02340|02341|02343|09315", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isDailyConflict13662(RuleContext ctx, Patient patient, String gnr, Date date) {
        return patient.hasLeistung("13662", ctx.billingQuartal, date) && patient.hasLeistung(gnr, ctx.billingQuartal, date);
    }

    /**
     * Quarter-wide check of 13662; no date is passed, so a listed code billed weeks apart from
     * 13662 in the same quarter still counts.
     */
    @Rule(name = "Bronchoskopie (13662) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar", action = ActionType.ENTFERNEN, gnr = "13662")
    @RuleRequirement(Quartale.AQ)
    public static boolean isCaseConflict13662(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("13662", ctx.billingQuartal) &&
                patient.hasLeistung("13210|13211|13212|36882|36883|13250|13251|13252|13253|13254|13255|13256|13257|13258|13260|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13390|13391|13392|13394|13396|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|13435|13437|13439|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13690|13691|13692|13694|13696|13697|13700|13701", ctx.billingQuartal);
    }

    /**
     * NACHTRAGEN rule naming 13662 when 13663 exists and 13662 is absent from the whole quarter;
     * with both present on different days the rule stays false.
     */
    @Rule(name = "Zuschlag zur 13662 (13663) nur neben der 13662 abrechenbar", action = ActionType.NACHTRAGEN, gnr = "13662")
    @RuleRequirement(Quartale.AQ)
    public static boolean isAddOn13663MissingBase(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("13663", ctx.billingQuartal) && !patient.hasLeistung("13662", ctx.billingQuartal);
    }

    /**
     * Daily pair check for 13663 with gnr from eight annotation codes; 34240 and 34241 appear here
     * but not in the 13662 daily rule.
     */
    @Rule(name = "Zuschlag zur 13662 (13663) am Behandlungstag nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "02300|02301|02302|02340|02341|02343|34240|34241", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isDailyConflictWithZuschlag13663(RuleContext ctx, Patient patient, String gnr, Date date) {
        return patient.hasLeistung("13663", ctx.billingQuartal, date) && patient.hasLeistung(gnr, ctx.billingQuartal, date);
    }

    /**
     * Case check for 13663; with 13662 absent the same case can also trip isAddOn13663MissingBase,
     * giving one removal and one addition for the same patient.
     */
    @Rule(name = "Zuschlag zur 13662 (13663) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar", action = ActionType.ENTFERNEN, gnr = "13663")
    @RuleRequirement(Quartale.AQ)
    public static boolean isCaseConflict13663(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("13663", ctx.billingQuartal) &&
                patient.hasLeistung("13210|13211|13212|36882|36883|13250|13251|13252|13253|13254|13255|13256|13257|13258|13260|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13390|13391|13392|13394|13396|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|13435|13437|13439|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13690|13691|13692|13694|13696|13697|13700|13701", ctx.billingQuartal);
    }

    /**
     * Same missing-base pattern as for 13663, applied to 13664; both add-ons name 13662, so a case
     * with both add-ons and no base trips both rules with the same code.
     */
    @Rule(name = "Zuschlag zur 13662 (13664) nur neben der 13662 abrechenbar", action = ActionType.NACHTRAGEN, gnr = "13662")
    @RuleRequirement(Quartale.AQ)
    public static boolean isAddOn13664MissingBase(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("13664", ctx.billingQuartal) && !patient.hasLeistung("13662", ctx.billingQuartal);
    }

    /**
     * Case check for 13664 with a shorter list than its neighbours; 13294 and 13543, for example,
     * are not in it, so those codes do not conflict with 13664 here.
     */
    @Rule(name = "Zuschlag zur 13662 (13664) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar", action = ActionType.ENTFERNEN, gnr = "13664")
    @RuleRequirement(Quartale.AQ)
    public static boolean isCaseConflict13664(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("13664", ctx.billingQuartal) &&
                patient.hasLeistung("13210|13211|13212|13250|13251|13252|13253|13254|13255|13256|13257|13258|13260|13290|13291|13292|13300|13301|13310|13311|13340|13341|13342|13350|13390|13391|13392|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|13435|13437|13439|13490|13491|13492|13500|13501|13502|13540|13541|13542|13545|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13600|13601|13602|13610|13611|13612|13620|13621|13622|13690|13691|13692|13700|13701|36882|36883", ctx.billingQuartal);
    }

    /**
     * Daily pair check for 13670 against six codes, the same six that open the 13662 and 13663
     * daily lists.
     */
    @Rule(name = "Thorakoskopie (13670) am Behandlungstag nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "02300|02301|02302|02340|02341|02343", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isDailyConflict13670(RuleContext ctx, Patient patient, String gnr, Date date) {
        return patient.hasLeistung("13670", ctx.billingQuartal, date) && patient.hasLeistung(gnr, ctx.billingQuartal, date);
    }

    /**
     * Quarter-wide check for 13670; 13670 must itself be present, so a case with listed codes but
     * no 13670 passes.
     */
    @Rule(name = "Thorakoskopie (13670) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar", action = ActionType.ENTFERNEN, gnr = "13670")
    @RuleRequirement(Quartale.AQ)
    public static boolean isCaseConflict13670(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("13670", ctx.billingQuartal) &&
                patient.hasLeistung("13210|13211|13212|36882|36883|13250|13251|13252|13253|13254|13255|13256|13257|13258|13260|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13390|13391|13392|13394|13396|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|13435|13437|13439|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13690|13691|13692|13694|13696|13697|13700|13701", ctx.billingQuartal);
    }

    /**
     * Count test for 13675: one entry passes, two in the quarter fire.
     */
    @Rule(name = "Zusatzpauschale Behandlung und/oder Betreuung mit einer gesicherten onkologischen Erkrankung bei laufender onkologischer Therapie oder Betreuung im Rahmen der Nachsorge (13675) nur ein Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "13675")
    @RuleRequirement(Quartale.AQ)
    public static boolean isMultiple13675(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("13675", ctx.billingQuartal) > 1;
    }

    /**
     * Uses action UEBERPRUEFEN instead of ENTFERNEN. True when 13675 is billed and
     * hasDiagnoseBeginntMit, given the code list, "G" and the quarter, finds no match; the list
     * mixes plain categories such as C34 with longer forms such as C39.8.
     */
    @Rule(name = "Zusatzpauschale Behandlung und/oder Betreuung mit einer gesicherten onkologischen Erkrankung bei laufender onkologischer Therapie oder Betreuung im Rahmen der Nachsorge (13675) ohne Vorliegen einer entsprechenden gesicherten onkologischen Diagnose", action = ActionType.UEBERPRUEFEN, gnr = "13675")
    @RuleRequirement(Quartale.AQ)
    public static boolean isMissingOncologyDiagnosis13675(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("13675", ctx.billingQuartal) &&
                !patient.hasDiagnoseBeginntMit("C33|C34|C35|C36|C37|C38|C39.8|C39.9|C45.0|C76.1|C77|C78|C79|C80", "G", ctx.billingQuartal);
    }

    /**
     * Mirror of isMissingOncologyDiagnosis13675 with an identical diagnosis literal, so changes
     * belong in both lists to keep the pair consistent. It also needs a Grundpauschale from 13640
     * to 13642, so a case with the diagnosis but no Grundpauschale is not offered 13675.
     */
    @Rule(name = "gesicherte pneumologisch-onkologische Diagnose ohne Zusatzpauschale pneumologische Onkologie (13675), wenn der Patient sich noch in aktueller Therapie oder innerhalb von 2 Jahren der Nachsorge befindet, 13675 möglich", action = ActionType.NACHTRAGEN, gnr = "13675")
    @RuleRequirement(Quartale.AQ)
    public static boolean isOncologyDiagnosisMissingAddOn13675(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("13640|13641|13642", ctx.billingQuartal) && !patient.hasLeistung("13675", ctx.billingQuartal) &&
                patient.hasDiagnoseBeginntMit("C33|C34|C35|C36|C37|C38|C39.8|C39.9|C45.0|C76.1|C77|C78|C79|C80", "G", ctx.billingQuartal);
    }

    /**
     * Case check with gnr passed in; the annotation's list is two constants joined by +, the
     * second starting with "|" to keep 13701 and 86510 apart. 13675 and the given gnr must both
     * appear somewhere in the quarter.
     */
    @Rule(name = "Zusatzpauschale Behandlung und/oder Betreuung mit einer gesicherten onkologischen Erkrankung bei laufender onkologischer Therapie oder Betreuung im Rahmen der Nachsorge (13675) im Behandlungsfall nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "13210|13211|13212|13250|36882|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13390|13391|13392|13394|13396|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|13435|13437|13439|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13690|13691|13692|13694|13696|13697|13700|13701" +
            "|86510|86512|86514|86516|86520")
    @RuleRequirement(Quartale.AQ)
    public static boolean isCaseConflict13675(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung("13675", ctx.billingQuartal) &&
                patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    /**
     * Count test for 13677 within the quarter.
     */
    @Rule(name = "Zusatzpauschale Behandlung eines Lungen- oder Herz-Lungen-Transplantatträgers (13677) nur ein Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "13677")
    @RuleRequirement(Quartale.AQ)
    public static boolean isMultiple13677(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("13677", ctx.billingQuartal) > 1;
    }

    /**
     * Case check for 13677 whose partner list lives in the annotation and reaches the method as
     * gnr, unlike isCaseConflict13662, where the list sits inside the method.
     */
    @Rule(name = "Zusatzpauschale Behandlung eines Lungen- oder Herz-Lungen-Transplantatträgers (13677) im Behandlungsfall nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "13210|13211|13212|13561|36881|36882|36883|13250|13251|13252|13253|13254|13255|13256|13257|13258|13260|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13390|13391|13392|13394|13396|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|13435|13437|13439|13490|13491|13492|13494|13496|13497|13500|13501|13502|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13690|13691|13692|13694|13696|13697|13700|13701")
    @RuleRequirement(Quartale.AQ)
    public static boolean isCaseConflict13677(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung("13677", ctx.billingQuartal) &&
                patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    /**
     * Case check for 13678; its list is the broadest here and carries codes such as 04538, 13298
     * and 13548 that the other lists lack.
     */
    @Rule(name = "FeNO-Messung zur Indikationsstellung einer Therapie mit Dupilumab (13678) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar", action = ActionType.ENTFERNEN, gnr = "13678")
    @RuleRequirement(Quartale.AQ)
    public static boolean isCaseConflict13678(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("13678", ctx.billingQuartal) &&
                patient.hasLeistung("04538|13210|13211|13212|13250|13251|13252|13253|13254|13255|13256|13257|13258|13260|13290|13291|13292|13294|13296|13297|13298|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13348|13350|13360|13390|13391|13392|13394|13396|13397|13398|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|13435|13437|13439|13490|13491|13492|13494|13496|13497|13498|13500|13501|13502|13505|13507|13540|13541|13542|13543|13544|13545|13547|13548|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13598|13600|13601|13602|13610|13611|13612|13620|13621|13622|13690|13691|13692|13694|13696|13697|13698|13700|13701|36881|36882|36883|36884", ctx.billingQuartal);
    }

    /**
     * Reverses the other case rules: instead of naming forbidden partners, it fires when 13644 is
     * present and some Leistung of the quarter has a gnr outside an allowed literal. 13644 is
     * itself in that literal, so its own entries never trip the rule.
     */
    @Rule(name = "Zuschlag zur pneumologisch-internistischen Grundversorgung (PFG) (13644) nur neben speziellen anderen Ziffern abrechenbar", action = ActionType.ENTFERNEN, gnr = "13644")
    @RuleRequirement(Quartale.AQ)
    public static boolean hasConflictingLeistungForPFG(RuleContext ctx, Patient patient) {
        // anyMatch stops at the first entry that fails. The test is String.contains on the whole
        // pipe-joined literal, a substring search: "13640" passes because it occurs in the text,
        // while a code such as 03000 does not and makes the rule true.
        return patient.hasLeistung("13644", ctx.billingQuartal) &&
                patient.getLeistungen(ctx.billingQuartal).stream()
                        .anyMatch(leistung -> !"01444|01450|01640|01641|01642|01644|01647|01648|01670|01671|01672|13640|13641|13642|13644|13645|13646|13647|13648|32001".contains(leistung.getGnr()));
    }
}
