/*
 * Checks angiology base flat rates and their add-on codes within a patient's billing quarter,
 * under the PAUSCHALEN category. Two @RulePrerequisite methods gate the set. The first checks the
 * practice's specialty match through a shared LanrSuffixPredicate. The second checks the patient's
 * HZV status and looks for a service whose code starts with 1329, 1330 or 1331. Each @Rule method
 * is a static boolean predicate over a RuleContext and a Patient, and the annotation carries the
 * action and code list that go with a true result. Rules marked daily also take a Date, and every
 * rule here carries @RuleRequirement(Quartale.AQ). The predicates share no state beyond the
 * predicate field and ctx.billingQuartal.
 */
package com.bellano.kvdt.optimizer.rules.angiology;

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
public class FlatRateRules {

	/**
	 * Built once and reused by every call of inAngiologySpecialty. The suffix "24" is handed to
	 * LanrSuffixPredicate as it stands.
	 */
	private static final LanrSuffixPredicate specialtyCode = new LanrSuffixPredicate("24");

	/**
	 * The result is whatever ctx.hasMatchingFachgruppe reports for the shared predicate, so the
	 * specialty test itself lives in RuleContext and the predicate.
	 */
	@RulePrerequisite
	public static boolean inAngiologySpecialty(RuleContext ctx) {
		return ctx.hasMatchingFachgruppe(specialtyCode);
	}

	/**
	 * All three parts must hold, and the && chain short-circuits, so the prefix lookups run only
	 * when both HZV checks pass. The last part is a prefix match in the billing quarter. For
	 * example, 13290 matches "1329", 13301 matches "1330" and 13310 matches "1331", so any of them
	 * satisfies it.
	 */
	@RulePrerequisite
	public static boolean isEligibleForFlatRate(RuleContext ctx, Patient patient) {
		return ctx.isHzvPatientInBillingQuartal(patient)
				&& !ctx.isHzvPatient(patient)
				&& (patient.hasLeistungBeginntMit("1329", ctx.billingQuartal) || patient.hasLeistungBeginntMit("1330", ctx.billingQuartal)
						|| patient.hasLeistungBeginntMit("1331", ctx.billingQuartal));
	}

	/**
	 * Returns true only from the second 13290 in the billing quarter onward. One entry gives a
	 * count of 1 and false, and two entries give 2 and true. The count looks only at the quarter,
	 * with no other condition in the code.
	 */
	@Rule(name = "Grundpauschale Angiologie 13290 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "13290")
	@RuleRequirement(Quartale.AQ)
	public static boolean limit13290Exceeded(RuleContext ctx, Patient patient) {
		return patient.getLeistungCount("13290", ctx.billingQuartal) > 1;
	}

	@Rule(name = "Grundpauschale Angiologie 13291 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "13291")
	@RuleRequirement(Quartale.AQ)
	public static boolean limit13291Exceeded(RuleContext ctx, Patient patient) {
		return patient.getLeistungCount("13291", ctx.billingQuartal) > 1;
	}

	@Rule(name = "Grundpauschale Angiologie 13292 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "13292")
	@RuleRequirement(Quartale.AQ)
	public static boolean limit13292Exceeded(RuleContext ctx, Patient patient) {
		return patient.getLeistungCount("13292", ctx.billingQuartal) > 1;
	}

	/**
	 * Daily rule: both lookups are narrowed to datum. So 13290 on one day and 01436 on another day
	 * gives false, while both on the same day gives true. The three flat-rate codes are passed as
	 * a single pipe-joined string.
	 */
	@Rule(name = "Grundpauschalen Angiologie (13290-13292) am Behandlungstag nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "01436|01953", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictingSameDay(RuleContext ctx, Patient patient, Date datum, String otherGnr) {
		return patient.hasLeistung(otherGnr, ctx.billingQuartal, datum)
				&& patient.hasLeistung("13290|13291|13292", ctx.billingQuartal, datum);
	}

	/**
	 * Quarter-wide form of the previous check. Any flat-rate code together with otherGnr anywhere
	 * in the billing quarter returns true, regardless of the day each was billed.
	 */
	@Rule(name = "Grundpauschalen Angiologie (13290-13292) im Behandlungsfall nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "01600|01601|13210|13211|13212|13390|13391|13392|13401|13410|13411|13412|13424|13425|13426|13430|13431|13435|13437|13439|13540|13541|13542|13545|13551|13560|13561|36881|36882|36884|13340|13341|13342|13344|13346|13347|13350|13360|13490|13491|13492|13494|13496|13497|13500|13501|13502|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|13701")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictingInCase(RuleContext ctx, Patient patient, String otherGnr) {
		return patient.hasLeistung("13290|13291|13292", ctx.billingQuartal)
				&& patient.hasLeistung(otherGnr, ctx.billingQuartal);
	}

	/**
	 * 13294 is checked twice in this class: by this count limit, and by the allowed-companion rule
	 * at the end.
	 */
	@Rule(name = "Zuschlag zur angiologisch-internistischen Grundversorgung (PFG) (13294) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "13294")
	@RuleRequirement(Quartale.AQ)
	public static boolean limit13294Exceeded(RuleContext ctx, Patient patient) {
		return patient.getLeistungCount("13294", ctx.billingQuartal) > 1;
	}

	@Rule(name = "Zuschlag zur 13294 (PFG) (13296) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "13296")
	@RuleRequirement(Quartale.AQ)
	public static boolean limit13296Exceeded(RuleContext ctx, Patient patient) {
		return patient.getLeistungCount("13296", ctx.billingQuartal) > 1;
	}

	/**
	 * 13297 has this count limit and also the fixed-partner conflict that follows.
	 */
	@Rule(name = "Medikationszuschlag zur 13290-13292 (13297) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "13297")
	@RuleRequirement(Quartale.AQ)
	public static boolean limit13297Exceeded(RuleContext ctx, Patient patient) {
		return patient.getLeistungCount("13297", ctx.billingQuartal) > 1;
	}

	/**
	 * The conflicting codes 01630 and 36881 are written into the body rather than the gnr list.
	 * For that reason the method takes no otherGnr, and gnr names only 13297.
	 */
	@Rule(name = "Medikationszuschlag zur 13290-13292 (13297) im Behandlungsfall nicht neben der 01630, 36881 abrechenbar", action = ActionType.ENTFERNEN, gnr = "13297")
	@RuleRequirement(Quartale.AQ)
	public static boolean medicationSurchargeConflict(RuleContext ctx, Patient patient) {
		return patient.hasLeistung("01630|36881", ctx.billingQuartal)
				&& patient.hasLeistung("13297", ctx.billingQuartal);
	}

	/**
	 * Same count-above-one test as the base flat rates, applied to 13300 in the billing quarter.
	 */
	@Rule(name = "Zusatzpauschale Angiologie (13300) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "13300")
	@RuleRequirement(Quartale.AQ)
	public static boolean limit13300Exceeded(RuleContext ctx, Patient patient) {
		return patient.getLeistungCount("13300", ctx.billingQuartal) > 1;
	}

	/**
	 * True when 13300 and otherGnr both appear in the billing quarter, on any days. The 13300
	 * lookup comes first, so the otherGnr lookup runs only for patients who have 13300.
	 */
	@Rule(name = "Zusatzpauschale Angiologie (13300) im Behandlungsfall nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "30500|33060|33061|33063|33070|33071|33072|33073|33075|33076|13210|13211|13212|13220|13222|13227|13250|13251|13252|13253|13254|13255|13256|13257|13258|13260|13340|13341|13342|13344|13346|13347|13350|13360|13390|13391|13392|13394|13396|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|13435|13437|13439|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|13701|36881|36883")
	@RuleRequirement(Quartale.AQ)
	public static boolean zusatzpauschaleConflict(RuleContext ctx, Patient patient, String otherGnr) {
		return patient.hasLeistung("13300", ctx.billingQuartal)
				&& patient.hasLeistung(otherGnr, ctx.billingQuartal);
	}

	/**
	 * Returns true only when 13301 is present and 13300 is absent in the quarter. Its action is
	 * UEBERPRUEFEN rather than removal.
	 */
	@Rule(name = "Laufband-Ergometrie im Zusammenhang mit der 13300 (13301) nur neben der 13300 abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "13301")
	@RuleRequirement(Quartale.AQ)
	public static boolean laufbandRequiresZusatz(RuleContext ctx, Patient patient, String otherGnr) {
		return patient.hasLeistung("13301", ctx.billingQuartal)
				&& !patient.hasLeistung("13300", ctx.billingQuartal);
	}

	/**
	 * The conflicting list is inline, so the annotation's gnr names only 13301. One call covers
	 * the whole list and returns a single result for the quarter.
	 */
	@Rule(name = "Laufband-Ergometrie im Zusammenhang mit der 13300 (13301) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar", action = ActionType.ENTFERNEN, gnr = "13301")
	@RuleRequirement(Quartale.AQ)
	public static boolean laufbandConflictInCase(RuleContext ctx, Patient patient) {
		return patient.hasLeistung("13301", ctx.billingQuartal)
				&& patient.hasLeistung("13210|13211|13212|13250|13251|13252|13253|13254|13255|13256|13257|13258|13260|13340|13341|13342|13344|13346|13347|13350|13360|13390|13391|13392|13394|13396|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|13435|13437|13439|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|13701|36881|36883",
						ctx.billingQuartal);
	}

	/**
	 * Same-day check: 13310 and otherGnr must both be billed on datum within the billing quarter.
	 */
	@Rule(name = "Zusatzpauschale intermittierende fibrinolytische Therapie und/oder Prostanoid-Therapie (13310) am Behandlungstag nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "01530|02100|02101", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean fibrinolyseConflictDaily(RuleContext ctx, Patient patient, String otherGnr, Date datum) {
		return patient.hasLeistung("13310", ctx.billingQuartal, datum)
				&& patient.hasLeistung(otherGnr, ctx.billingQuartal, datum);
	}

	/**
	 * Quarter-wide counterpart of the daily 13310 rule. The pair only has to occur somewhere in
	 * the billing quarter.
	 */
	@Rule(name = "Zusatzpauschale intermittierende fibrinolytische Therapie und/oder Prostanoid-Therapie (13310) im Behandlungsfall nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "01520|01521|13210|13211|13212|36881|36882|13250|13251|13252|13253|13254|13255|13256|13257|13258|13260|13340|13341|13342|13344|13346|13347|13350|13360|13390|13391|13392|13394|13396|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|13435|13437|13439|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|13701|36883")
	@RuleRequirement(Quartale.AQ)
	public static boolean fibrinolyseConflictInCase(RuleContext ctx, Patient patient, String otherGnr) {
		return patient.hasLeistung("13310", ctx.billingQuartal)
				&& patient.hasLeistung(otherGnr, ctx.billingQuartal);
	}

	/**
	 * Daily rule for 13311. Both codes must fall on datum, so the same pair on different days
	 * gives false.
	 */
	@Rule(name = "systemische fibrinolytische Therapie arterieller oder venöser Thrombosen bei belegärztlicher Behandlung (13311) am Behandlungstag nicht neben den {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "02100|02101|02330|02331", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean systemicLysisConflictDaily(RuleContext ctx, Patient patient, String otherGnr, Date datum) {
		return patient.hasLeistung("13311", ctx.billingQuartal, datum)
				&& patient.hasLeistung(otherGnr, ctx.billingQuartal, datum);
	}

	/**
	 * Like the 13301 rule, this checks an inline list against 13311 across the whole quarter and
	 * names only 13311 in gnr.
	 */
	@Rule(name = "systemische fibrinolytische Therapie arterieller oder venöser Thrombosen bei belegärztlicher Behandlung (13311) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar", action = ActionType.ENTFERNEN, gnr = "13311")
	@RuleRequirement(Quartale.AQ)
	public static boolean systemicLysisConflictInCase(RuleContext ctx, Patient patient) {
		return patient.hasLeistung("13311", ctx.billingQuartal)
				&& patient.hasLeistung("01520|01521|01530|01531|13210|13211|13212|36881|36882|36883|13250|13251|13252|13253|13254|13255|13256|13257|13258|13260|13340|13341|13342|13344|13346|13347|13350|13360|13390|13391|13392|13394|13396|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|13435|13437|13439|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|13701",
						ctx.billingQuartal);
	}

	/**
	 * 13294 is required first. Then every service in the quarter is scanned, and the result is
	 * true as soon as one service's code is not found in the pipe-joined allowed string by
	 * String.contains. For example, a quarter holding 13290 and 13294 gives false; adding 33060
	 * makes that entry fail contains, so the result is true.
	 */
	@Rule(name = "Zuschlag zur angiologisch-internistischen Grundversorgung (PFG) (13294) nur neben speziellen anderen Ziffern abrechenbar", action = ActionType.ENTFERNEN, gnr = "13294")
	@RuleRequirement(Quartale.AQ)
	public static boolean pfgRequiresOtherCodes(RuleContext ctx, Patient patient) {
		// any service outside the permitted list (including 13294 itself) violates the rule
		return patient.hasLeistung("13294", ctx.billingQuartal)
				&& patient.getLeistungen(ctx.billingQuartal).stream()
				.anyMatch(l -> !"01444|01450|01640|01641|01642|01647|01648|01670|01671|01672|13290|13291|13292|13294|13295|13296|13297|13298|32001".contains(l.getGnr()));
	}
}
