/*
 * Wound-care and puncture billing checks, each a static method that looks at one patient's billed
 * services and diagnoses for the quarter in ctx.billingQuartal. Each returns true, or a non-null
 * ScheinLeistung, when the condition named in its @Rule annotation holds. Methods with a Date
 * parameter and daily = true test one treatment day, the others test the whole quarter, and two
 * also read ctx.quartalMinus1. Most checks pair a GNR that must be present with a pipe-separated
 * list of codes that must appear beside it, or compare a count against a ceiling. The class holds
 * no state and no method calls another, so each result comes only from the context and patient it
 * is given.
 */
package com.bellano.kvdt.optimizer.rules.pauschalen;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.LeistungPredicates;

import java.util.Date;

@Rules(RuleCategory.WUNDEN)
public class WoundRules {

	/**
	 * True only when ctx.isHzvPatientInBillingQuartal reports the patient while ctx.isHzvPatient
	 * does not; if either lookup answers the other way the result is false. Both lookups go
	 * through the context rather than the patient object.
	 */
	@RulePrerequisite
	public static boolean isNonHzvPatientInBillingQuartal(RuleContext ctx, Patient p) {
		return ctx.isHzvPatientInBillingQuartal(p) && !ctx.isHzvPatient(p);
	}

	/**
	 * Carries disabled = true in its annotation, unlike every other rule here.
	 */
	@Rule(
		name = "Wunde 02300 ohne gängige Wunddiagnosen",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02300",
		disabled = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean wound02300WithoutCommonDiagnosis(RuleContext ctx, Patient p) {
		// Fires when 02300 is billed in the quarter and neither diagnosis check matches. The first
		// list goes to hasDiagnoseBeginntMit and holds three-character stems such as S01; the
		// second goes to hasDiagnose and holds full codes such as T14.1. Both checks are negated,
		// so one hit in either list makes the whole expression false.
		return p.hasLeistung("02300", ctx.billingQuartal)
				&& !p.hasDiagnoseBeginntMit("D22|S00|S01|S10|S11|S20|S21|S30|S31|S40|S41|S50|S51|S60|S61|S70|S71|S80|S81|S90|S91|T00|T01", ctx.billingQuartal)
				&& !p.hasDiagnose("T09.01|T09.1|T11.01|T11.1|T13.01|T13.1|T14.01|T14.1|T14.9", ctx.billingQuartal);
	}

	/**
	 * Lists VQ next to AQ in its requirement, matching the read of ctx.quartalMinus1 below.
	 */
	@Rule(
		name = "sekundäre Wundheilungsstörung im Vorquartal abgerechnet, im aktuellen Quartal noch nicht",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02310"
	)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean secondaryHealingRepeated(RuleContext ctx, Patient p) {
		// Three conditions in order: 02310 in the previous quarter, some code starting with 0300
		// in the billing quarter, and 02310 still absent from the billing quarter. Example: 02310
		// last quarter plus a 0300-prefixed code now gives true; adding 02310 now turns it false.
		return p.hasLeistung("02310", ctx.quartalMinus1)
				&& p.hasLeistungBeginntMit("0300", ctx.billingQuartal)
				&& !p.hasLeistung("02310", ctx.billingQuartal);
	}

	@Rule(
		name = "Behandlungskomplex chronisch venöser Ulcera cruris in Vorquartal abgerechnet, im aktuellen Quartal noch nicht",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02312"
	)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean ulcerCrurisRepeated(RuleContext ctx, Patient p) {
		// Same three-step shape as secondaryHealingRepeated, with 02312 in place of 02310 in both
		// the look-back and the absence check.
		return p.hasLeistung("02312", ctx.quartalMinus1)
				&& p.hasLeistungBeginntMit("0300", ctx.billingQuartal)
				&& !p.hasLeistung("02312", ctx.billingQuartal);
	}

	/**
	 * Tagged UEBERPRUEFEN rather than ENTFERNEN, like the other rules that hinge on a missing
	 * diagnosis.
	 */
	@Rule(
		name = "kleinchirurgischer Eingriff I und/oder primäre Wundversorgung und/oder Epilation (02300) ist ohne die Ansetzung der Diagnosen Nävuszellnävussyndrom D22* oder multipler Wunden T01* nur ein Mal pro Behandlungstag abrechenbar (eventuell D22* oder T01* ansetzen)",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02300",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean multipleSmallSurgeryPerDay(RuleContext ctx, Patient p, Date day) {
		// The count is per day, but the diagnosis test spans the whole quarter. Example: three
		// 02300 on one day and no D22 or T01 diagnosis gives 3 > 1, so true; one D22 diagnosis on
		// any day of the quarter makes it false.
		return p.getLeistungCountFromDate("02300", ctx.billingQuartal, day) > 1
				&& !p.hasDiagnoseBeginntMit("D22|T01", ctx.billingQuartal);
	}

	@Rule(
		name = "kleinchirurgischer Eingriff I und/oder primäre Wundversorgung und/oder Epilation (02300) ist höchstens 5 Mal am Behandlungstag abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02300",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean smallSurgery02300MaxFivePerDay(RuleContext ctx, Patient p, Date day) {
		// Strict greater-than: five entries on a day pass, six fire. Six 02300 on a day also
		// satisfy multipleSmallSurgeryPerDay when no D22 or T01 diagnosis exists, so both rules
		// can fire for the same day.
		return p.getLeistungCountFromDate("02300", ctx.billingQuartal, day) > 5;
	}

	@Rule(
		name = "kleinchirurgischer Eingriff I und/oder primäre Wundversorgung und/oder Epilation (02300) am Behandlungstag nicht neben spezifischen weiteren Ziffern abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02300",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean smallSurgery02300Conflict(RuleContext ctx, Patient p, Date day) {
		// Both lookups are tied to the same day. The list contains 02301 and 02302 but not 02300
		// itself, so 02300 alone never trips it, while a day with 02300 and 02301 also trips
		// suture02301Conflict, whose list contains 02300.
		return p.hasLeistung("02300", ctx.billingQuartal, day)
				&& p.hasLeistung("01741|02301|02302|02311|02321|02322|02323|02325|02326|02330|02331|02340|02341|02342|02343|02350|02360|03331|04331|04410|04511|04512|04513|04514|04516|04518|04520|05320|05330|05331|05340|05341|06331|06332|06340|06350|06351|06352|07310|07311|07330|07340|08311|08320|08330|08331|08332|08333|08334|08340|08341|09310|09315|09316|09317|09350|09351|09360|09361|09362|10320|10322|10324|10340|10341|10342|13257|13260|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13430|13431|13435|13545|13551|13662|13663|13670|15310|15321|15322|15323|16232|20334|26320|26321|26322|26323|26324|26325|26330|26340|26341|26350|26351|26352|30601|30610|30611|36882|18310|18311|18320|18330|18331|18340|18700|30500|30501|31820|31821|31822|31823|31824|31825|31826|31827|31828|31840|31841|34500|34501|34503|34504|34505|36820|36821|36822|36823|36824|36825|36826|36827|36828|36829|36840|36841", ctx.billingQuartal, day);
	}

	@Rule(
		name = "kleinchirurgischer Eingriff I und/oder primäre Wundversorgung und/oder Epilation (02300) am Behandlungstag nicht neben der 09329, 10343, 10344 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02300",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean smallSurgery02300With09329(RuleContext ctx, Patient p, Date day) {
		// Same shape as smallSurgery02300Conflict; its three codes are absent from that longer
		// list, so the two rules never overlap on them.
		return p.hasLeistung("02300", ctx.billingQuartal, day)
				&& p.hasLeistung("09329|10343|10344", ctx.billingQuartal, day);
	}

	@Rule(
		name = "kleinchirurgischer Eingriff I und/oder primäre Wundversorgung und/oder Epilation (02300) im Behandlungsfall nicht neben der 02310, 02312, 10330, 34291 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02300"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean smallSurgery02300CaseConflict(RuleContext ctx, Patient p) {
		// Quarter-wide with no day parameter: 02300 on one day and 02310, 02312, 10330 or 34291 on
		// any other day of the quarter still fire it. secondaryHealing02310CaseConflict lists
		// 02300 too, so a quarter with both 02300 and 02310 makes both rules true.
		return p.hasLeistung("02300", ctx.billingQuartal)
				&& p.hasLeistung("02310|02312|10330|34291", ctx.billingQuartal);
	}

	@Rule(
		name = "kleinchirurgischer Eingriff II und/oder primäre Wundversorgung mittels Naht (02301) ist ohne die Ansetzung der Diagnosen Nävuszellnävussyndrom D22* oder multipler Wunden T01* nur ein Mal pro Behandlungstag abrechenbar (eventuell D22* oder T01* ansetzen)",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02301",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean suture02301Repeated(RuleContext ctx, Patient p, Date day) {
		// Same counting and quarter-wide diagnosis test as multipleSmallSurgeryPerDay, applied to
		// 02301: two entries on one day without D22 or T01 fire it.
		return p.getLeistungCountFromDate("02301", ctx.billingQuartal, day) > 1
				&& !p.hasDiagnoseBeginntMit("D22|T01", ctx.billingQuartal);
	}

	@Rule(
		name = "kleinchirurgischer Eingriff II und/oder primäre Wundversorgung mittels Naht (02301) ist höchstens 5 Mal am Behandlungstag abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02301",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean suture02301MaxFive(RuleContext ctx, Patient p, Date day) {
		// Five 02301 on a day pass, six fire.
		return p.getLeistungCountFromDate("02301", ctx.billingQuartal, day) > 5;
	}

	@Rule(
		name = "kleinchirurgischer Eingriff II und/oder primäre Wundversorgung mittels Naht (02301) am Behandlungstag nicht neben spezifischen weiteren Ziffern abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02301",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean suture02301Conflict(RuleContext ctx, Patient p, Date day) {
		// Mirrors smallSurgery02300Conflict with 02300 in the list instead of 02301. The lists are
		// not identical: this one has no 02323, 02325, 02326 or 02330.
		return p.hasLeistung("02301", ctx.billingQuartal, day)
				&& p.hasLeistung("01741|02300|02302|02311|02321|02322|02331|02340|02341|02342|02343|02350|02360|03331|04331|04410|04511|04512|04513|04514|04516|04518|04520|05320|05330|05331|05340|05341|06331|06332|06340|06350|06351|06352|07310|07311|07330|07340|08311|08320|08330|08331|08332|08333|08334|08340|08341|09310|09315|09316|09317|09350|09351|09360|09361|09362|10320|10322|10324|10340|10341|10342|13257|13260|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13430|13431|13435|13545|13551|13662|13663|13670|15310|15321|15322|15323|16232|18310|18311|18320|18330|18331|18340|18700|20334|26320|26321|26322|26323|26324|26325|26330|26340|26341|26350|26351|26352|30500|30501|30601|30610|30611|31820|31821|31822|31823|31824|31825|31826|31827|31828|31840|31841|34500|34501|34503|34504|34505|36820|36821|36822|36823|36824|36825|36826|36827|36828|36829|36840|36841|36882", ctx.billingQuartal, day);
	}

	@Rule(
		name = "kleinchirurgischer Eingriff II und/oder primäre Wundversorgung mittels Naht (02301) am Behandlungstag nicht neben der 09329, 10343, 10344 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02301",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean suture02301With09329(RuleContext ctx, Patient p, Date day) {
		// Same three codes as the 02300 and 02302 variants, checked on the given day only.
		return p.hasLeistung("02301", ctx.billingQuartal, day)
				&& p.hasLeistung("09329|10343|10344", ctx.billingQuartal, day);
	}

	@Rule(
		name = "kleinchirurgischer Eingriff II und/oder primäre Wundversorgung mittels Naht (02301) im Behandlungsfall nicht neben der 02310, 02312, 10330, 34291 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02301"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean suture02301CaseConflict(RuleContext ctx, Patient p) {
		// Quarter-wide exclusion list identical to the 02300 and 02302 case rules.
		return p.hasLeistung("02301", ctx.billingQuartal)
				&& p.hasLeistung("02310|02312|10330|34291", ctx.billingQuartal);
	}

	@Rule(
		name = "kleinchirurgischer Eingriff III und/oder primäre Wundversorgung bei Säuglingen, Kleinkindern und Kindern mittels Naht (02302) ist ohne die Ansetzung der Diagnosen Nävuszellnävussyndrom D22* oder multipler Wunden T01* nur ein Mal pro Behandlungstag abrechenbar (eventuell D22* oder T01* ansetzen)",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02302",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean infantSuture02302Repeated(RuleContext ctx, Patient p, Date day) {
		// Same test as suture02301Repeated, applied to 02302.
		return p.getLeistungCountFromDate("02302", ctx.billingQuartal, day) > 1
				&& !p.hasDiagnoseBeginntMit("D22|T01", ctx.billingQuartal);
	}

	@Rule(
		name = "kleinchirurgischer Eingriff III und/oder primäre Wundversorgung bei Säuglingen, Kleinkindern und Kindern mittels Naht (02302) ist höchstens 5 Mal am Behandlungstag abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02302",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean infantSuture02302MaxFive(RuleContext ctx, Patient p, Date day) {
		// Five 02302 on a day pass, six fire.
		return p.getLeistungCountFromDate("02302", ctx.billingQuartal, day) > 5;
	}

	@Rule(
		name = "kleinchirurgischer Eingriff III und/oder primäre Wundversorgung bei Säuglingen, Kleinkindern und Kindern mittels Naht (02302) am Behandlungstag nicht neben spezifischen weiteren Ziffern abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02302",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean infantSuture02302Conflict(RuleContext ctx, Patient p, Date day) {
		// The list holds 02300 and 02301, and their lists hold 02302, so any same-day pairing
		// among these three codes fires a conflict rule for each code involved. Compared with the
		// 02301 list this one lacks 13257, 18320 and 18331.
		return p.hasLeistung("02302", ctx.billingQuartal, day)
				&& p.hasLeistung("01741|02300|02301|02311|02321|02322|02331|02340|02341|02342|02343|02350|02360|03331|04331|04410|04511|04512|04513|04514|04516|04518|04520|05320|05330|05331|05340|05341|06331|06332|06340|06350|06351|06352|07310|07311|07330|07340|08311|08320|08330|08331|08332|08333|08334|08340|08341|09310|09315|09316|09317|09350|09351|09360|09361|09362|10320|10322|10324|10340|10341|10342|13260|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13430|13431|13435|13545|13551|13662|13663|13670|15310|15321|15322|15323|16232|18310|18311|18330|18340|18700|20334|26320|26321|26322|26323|26324|26325|26330|26340|26341|26350|26351|26352|30500|30501|30601|30610|30611|31820|31821|31822|31823|31824|31825|31826|31827|31828|31840|31841|34500|34501|34503|34504|34505|36820|36821|36822|36823|36824|36825|36826|36827|36828|36829|36840|36841|36882", ctx.billingQuartal, day);
	}

	@Rule(
		name = "kleinchirurgischer Eingriff III und/oder primäre Wundversorgung bei Säuglingen, Kleinkindern und Kindern mittels Naht (02302) am Behandlungstag nicht neben der 09329, 10343, 10344 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02302",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean infantSuture02302With09329(RuleContext ctx, Patient p, Date day) {
		// Daily check against the same three codes as the 02300 and 02301 variants.
		return p.hasLeistung("02302", ctx.billingQuartal, day)
				&& p.hasLeistung("09329|10343|10344", ctx.billingQuartal, day);
	}

	@Rule(
		name = "kleinchirurgischer Eingriff III und/oder primäre Wundversorgung bei Säuglingen, Kleinkindern und Kindern mittels Naht (02302) im Behandlungsfall nicht neben der 02310, 02312, 10330, 34291 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02302"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean infantSuture02302CaseConflict(RuleContext ctx, Patient p) {
		// Quarter-wide list shared with the 02300 and 02301 case rules.
		return p.hasLeistung("02302", ctx.billingQuartal)
				&& p.hasLeistung("02310|02312|10330|34291", ctx.billingQuartal);
	}

	@Rule(
		name = "Behandlung einer/von sekundär heilenden Wunde(n) und/oder Decubitalulcus (-ulcera) (02310) am Behandlungstag nicht neben der 02312, 02313, 02350, 15323 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02310",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean secondaryHealing02310Conflict(RuleContext ctx, Patient p, Date day) {
		// Same-day only. 02311 is absent from this daily list and is caught instead by the
		// quarter-wide rule below.
		return p.hasLeistung("02310", ctx.billingQuartal, day)
				&& p.hasLeistung("02312|02313|02350|15323", ctx.billingQuartal, day);
	}

	@Rule(
		name = "Behandlung einer/von sekundär heilenden Wunde(n) und/oder Decubitalulcus (-ulcera) (02310) im Behandlungsfall nicht neben der 02300, 02301, 02302, 02311, 02340, 02341, 02360, 07340, 10330, 10340, 10341, 10342, 18340, 34291 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02310"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean secondaryHealing02310CaseConflict(RuleContext ctx, Patient p) {
		// Fourteen codes checked across the quarter. Several other case rules, such as those for
		// 02300, 02311 and 02340, list 02310 in turn, so each such pair makes two rules true.
		return p.hasLeistung("02310", ctx.billingQuartal)
				&& p.hasLeistung("02300|02301|02302|02311|02340|02341|02360|07340|10330|10340|10341|10342|18340|34291", ctx.billingQuartal);
	}

	@Rule(
		name = "Behandlung des diabetischen Fußes (02311) am Behandlungstag nicht neben der 02300, 02301, 02302, 02313, 02350, 02360, 10340, 10341, 10342, 30500, 30501 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02311",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean diabeticFoot02311Conflict(RuleContext ctx, Patient p, Date day) {
		// The day's list includes 02313, and compressionDailyConflict lists 02311, so a day with
		// both fires both rules.
		return p.hasLeistung("02311", ctx.billingQuartal, day)
				&& p.hasLeistung("02300|02301|02302|02313|02350|02360|10340|10341|10342|30500|30501", ctx.billingQuartal, day);
	}

	@Rule(
		name = "Behandlung des diabetischen Fußes (02311) im Behandlungsfall nicht neben der 02300, 02301, 02302, 02311, 02340, 02341, 02360, 07340, 10330, 10340, 10341, 10342, 18340, 34291 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02311"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean diabeticFoot02311CaseConflict(RuleContext ctx, Patient p) {
		// Checks nine codes across the quarter. 02312 is among them and ulcerCrurisCaseConflict
		// lists 02311, so a quarter with both codes fires both rules.
		return p.hasLeistung("02311", ctx.billingQuartal)
				&& p.hasLeistung("02310|02312|07310|07311|07340|10330|18310|18311|18340", ctx.billingQuartal);
	}

	@Rule(
		name = "Behandlungskomplex eines oder mehrerer chronisch venöser Ulcera cruris (02312) im Behandlungsfall höchstens 77 Mal abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02312"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean ulcerCrurisMaxCount(RuleContext ctx, Patient p) {
		// getLeistungCount covers the whole quarter with no day filter; 77 entries pass and the
		// 78th makes it true.
		return p.getLeistungCount("02312", ctx.billingQuartal) > 77;
	}

	@Rule(
		name = "Behandlungskomplex eines oder mehrerer chronisch venöser Ulcera cruris (02312) am Behandlungstag nicht neben der 02310, 02350, 02360, 07340, 10330, 18340 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02312",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean ulcerCrurisDailyConflict(RuleContext ctx, Patient p, Date day) {
		// Same-day check; 02310's daily list contains 02312 as well, so that pair fires on both
		// sides.
		return p.hasLeistung("02312", ctx.billingQuartal, day)
				&& p.hasLeistung("02310|02350|02360|07340|10330|18340", ctx.billingQuartal, day);
	}

	@Rule(
		name = "Behandlungskomplex eines oder mehrerer chronisch venöser Ulcera cruris (02312) im Behandlungsfall nicht neben der 02300, 02301, 02302, 02311, 07310, 07311, 10340, 10341, 10342, 18310, 18311 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02312"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean ulcerCrurisCaseConflict(RuleContext ctx, Patient p) {
		// Quarter-wide; the list holds the three small-surgery codes 02300, 02301 and 02302, each
		// of whose case rules lists 02312 back.
		return p.hasLeistung("02312", ctx.billingQuartal)
				&& p.hasLeistung("02300|02301|02302|02311|07310|07311|10340|10341|10342|18310|18311", ctx.billingQuartal);
	}

	@Rule(
		name = "Kompressionstherapie bei chronisch venöser Insuffizienz, postthrombotischem Syndrom, oberflächlichen und tiefen Beinvenenthrombosen, Lymphödem (02313) im Behandlungsfall höchstens 74 Mal abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02313"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean compressionMaxCount(RuleContext ctx, Patient p) {
		// Whole-quarter count: 74 entries pass, 75 fire.
		return p.getLeistungCount("02313", ctx.billingQuartal) > 74;
	}

	@Rule(
		name = "Kompressionstherapie bei chronisch venöser Insuffizienz, postthrombotischem Syndrom, oberflächlichen und tiefen Beinvenenthrombosen, Lymphödem (02313) am Behandlungstag nicht neben der 02310, 02311, 02350, 07340, 10330, 18340, 30501 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02313",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean compressionDailyConflict(RuleContext ctx, Patient p, Date day) {
		// Both lookups are tied to the given day. The daily lists of 02310 and 02311 include
		// 02313, so those pairings fire on both sides.
		return p.hasLeistung("02313", ctx.billingQuartal, day)
				&& p.hasLeistung("02310|02311|02350|10330|18340|30501", ctx.billingQuartal, day);
	}

	@Rule(
		name = "Blutentnahme durch Arterienpunktion (02330) am Behandlungstag nicht neben spezielle anderen Ziffern abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02330",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean arterialPunctureDailyConflict(RuleContext ctx, Patient p, Date day) {
		// The list includes 02331, and intraarterialInjectionDailyConflict lists 02330, so a day
		// holding both codes fires both rules.
		return p.hasLeistung("02330", ctx.billingQuartal, day)
				&& p.hasLeistung("01220|01221|01222|01856|01857|01913|02100|02101|02300|02331|02340|02341|04530|04536|05330|05331|05340|05370|05371|10340|13311|13650|13661|31821|31822|31823|31824|31825|31826|31827|31828|31840|31841|34283|34284|34285|34286|34287|34290|34291|34292|36821|36822|36823|36824|36825|36826|36827|36828|36829|36840|36841|36881|36882", ctx.billingQuartal, day);
	}

	@Rule(
		name = "Blutentnahme durch Arterienpunktion (02330) im Behandlungsfall nicht neben der 04410, 13545, 34291 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02330"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean arterialPunctureCaseConflict(RuleContext ctx, Patient p) {
		// Quarter-wide, with the same three codes as the 02331 case rule.
		return p.hasLeistung("02330", ctx.billingQuartal)
				&& p.hasLeistung("04410|13545|34291", ctx.billingQuartal);
	}

	@Rule(
		name = "intraarterielle Injektion (02331) am Behandlungstag nicht neben spezielle andere Ziffern abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02331",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean intraarterialInjectionDailyConflict(RuleContext ctx, Patient p, Date day) {
		// Same-day check; the list contains 02330 and the three small-surgery codes.
		return p.hasLeistung("02331", ctx.billingQuartal, day)
				&& p.hasLeistung("01220|01221|01222|01856|01857|01913|02100|02101|02300|02301|02302|02330|02340|02341|05330|05331|05340|10340|10341|10342|13311|31821|31822|31823|31824|31825|31826|31827|31828|31840|31841|34283|34284|34285|34286|34287|34290|34291|34292|34504|36821|36822|36823|36824|36825|36826|36827|36828|36829|36840|36841|36882", ctx.billingQuartal, day);
	}

	@Rule(
		name = "intraarterielle Injektion (02331) im Behandlungsfall nicht neben der 04410, 13545, 34291 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02331"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean intraarterialInjectionCaseConflict(RuleContext ctx, Patient p) {
		// Quarter-wide, with the same three codes as the 02330 case rule.
		return p.hasLeistung("02331", ctx.billingQuartal)
				&& p.hasLeistung("04410|13545|34291", ctx.billingQuartal);
	}

	@Rule(
		name = "Punktion I (02340) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02340",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean punction1DailyConflict(RuleContext ctx, Patient p, Date day) {
		// Neither this list nor 02341's contains 02340 or 02341, so those two on one day trip
		// neither rule. This list lacks 17371 and 17373, which only 02341's list holds.
		return p.hasLeistung("02340", ctx.billingQuartal, day)
				&& p.hasLeistung("01220|01221|01222|01781|01782|01787|02300|02301|02302|02321|02322|02330|02331|02342|02343|04513|05330|05331|05341|05350|05372|08320|08331|09315|09316|09317|10340|10341|10342|13412|13662|13663|13670|26341|31821|31822|31823|31824|31825|31826|31827|31828|31840|31841|34235|34236|34500|34501|34503|34504|34505|36821|36822|36823|36824|36825|36826|36827|36828|36829|36840|36841", ctx.billingQuartal, day);
	}

	@Rule(
		name = "Punktion I (02340) im Behandlungsfall nicht neben der 02310, 07310, 07311, 07320, 07330, 07340, 10330, 18310, 18311, 18320, 18330, 18340, 34291 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02340"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean punction1CaseConflict(RuleContext ctx, Patient p) {
		// Quarter-wide list identical to punction2CaseConflict's.
		return p.hasLeistung("02340", ctx.billingQuartal)
				&& p.hasLeistung("02310|07310|07311|07320|07330|07340|10330|18310|18311|18320|18330|18340|34291", ctx.billingQuartal);
	}

	@Rule(
		name = "Punktion II (02341) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02341",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean punction2DailyConflict(RuleContext ctx, Patient p, Date day) {
		// Otherwise the same list as punction1DailyConflict, plus 17371 and 17373.
		return p.hasLeistung("02341", ctx.billingQuartal, day)
				&& p.hasLeistung("01220|01221|01222|01781|01782|01787|02300|02301|02302|02321|02322|02330|02331|02342|02343|04513|05330|05331|05341|05350|05372|08320|08331|09315|09316|09317|10340|10341|10342|13412|13662|13663|13670|17371|17373|26341|31821|31822|31823|31824|31825|31826|31827|31828|31840|31841|34235|34236|34500|34501|34503|34504|34505|36821|36822|36823|36824|36825|36826|36827|36828|36829|36840|36841", ctx.billingQuartal, day);
	}

	@Rule(
		name = "Punktion II (02341)  im Behandlungsfall nicht neben der 02310, 07310, 07311, 07320, 07330, 07340, 10330, 18310, 18311, 18320, 18330, 18340, 34291 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02341"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean punction2CaseConflict(RuleContext ctx, Patient p) {
		// Same thirteen codes as punction1CaseConflict, checked across the quarter.
		return p.hasLeistung("02341", ctx.billingQuartal)
				&& p.hasLeistung("02310|07310|07311|07320|07330|07340|10330|18310|18311|18320|18330|18340|34291", ctx.billingQuartal);
	}

	@Rule(
		name = "Lumbalpunktion (02342) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02342",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean lumbarPunctureDailyConflict(RuleContext ctx, Patient p, Date day) {
		// Contains 02340 and 02341, whose daily lists contain 02342 in turn, so such a day fires
		// both rules. The order of codes in the string has no effect on the check.
		return p.hasLeistung("02342", ctx.billingQuartal, day)
				&& p.hasLeistung("01856|01913|02300|02301|02302|02340|02341|10340|10341|10342|31840|31841|34223|34503|34504|34505|36820|36821|36822|36823|36824|36825|36826|36827|36828|36829|36840|36841|05310|05315|05320|05330|05331|05340|05341|05350|05360|05361|05370|05371|05372", ctx.billingQuartal, day);
	}

	@Rule(
		name = "Lumbalpunktion (02342) im Behandlungsfall nicht neben der 34291 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02342"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean lumbarPunctureCaseConflict(RuleContext ctx, Patient p) {
		// A single code is passed as the list, so only 34291 anywhere in the quarter counts.
		return p.hasLeistung("02342", ctx.billingQuartal)
				&& p.hasLeistung("34291", ctx.billingQuartal);
	}

	@Rule(
		name = "Entlastungspunktion des Pleuraraums und/oder nichtoperative Pleuradrainage (02343) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02343",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean pleuraDailyConflict(RuleContext ctx, Patient p, Date day) {
		// Same-day check; 02340's and 02341's daily lists contain 02343, so either pairing fires
		// on both sides.
		return p.hasLeistung("02343", ctx.billingQuartal, day)
				&& p.hasLeistung("01781|01782|01787|02300|02301|02302|02340|02341|05330|05331|09315|09316|10340|10341|10342|13662|13663|13670|31821|31822|31823|31824|31825|31826|31827|31828|31840|31841|34503|34504|34505|36821|36822|36823|36824|36825|36826|36827|36828|36829|36840|36841", ctx.billingQuartal, day);
	}

	@Rule(
		name = "Entlastungspunktion des Pleuraraums und/oder nichtoperative Pleuradrainage (02343) im Behandlungsfall nicht neben der 34291 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02343"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean pleuraCaseConflict(RuleContext ctx, Patient p) {
		// Quarter-wide, checking only 34291, like the 02342 case rule.
		return p.hasLeistung("02343", ctx.billingQuartal)
				&& p.hasLeistung("34291", ctx.billingQuartal);
	}

	@Rule(
		name = "fixierender Verband (02350) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02350",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean fixierenderVerbandDailyConflict(RuleContext ctx, Patient p, Date day) {
		// Lists 02310 through 02313, and each of their daily lists contains 02350 in turn, so a
		// day with 02350 and any of them fires both rules.
		return p.hasLeistung("02350", ctx.billingQuartal, day)
				&& p.hasLeistung("02300|02301|02302|02310|02311|02312|02313|10340|10341|10342|27332|31614|31615|31616|31617|31618|31619|31620|31621", ctx.billingQuartal, day);
	}

	@Rule(
		name = "fixierender Verband (02350) im Behandlungsfall nicht neben der 07310, 07311, 07330, 07340, 10330, 18310, 18311, 18330, 18340, 34291 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02350"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean fixierenderVerbandCaseConflict(RuleContext ctx, Patient p) {
		// Quarter-wide; ten codes, including 34291 as in most case rules here.
		return p.hasLeistung("02350", ctx.billingQuartal)
				&& p.hasLeistung("07310|07311|07330|07340|10330|18310|18311|18330|18340|34291", ctx.billingQuartal);
	}

	@Rule(
		name = "Behandlung mit Lokalanästhetika (02360) im Behandlungsfall höchstens ein Mal abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02360"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean localAnestheticMaxOnce(RuleContext ctx, Patient p) {
		// Unlike the per-day ceilings above, this counts the whole quarter: a second 02360 on any
		// day fires it.
		return p.getLeistungCount("02360", ctx.billingQuartal) > 1;
	}

	@Rule(
		name = "Behandlung mit Lokalanästhetika (02360) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02360",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean localAnestheticDailyConflict(RuleContext ctx, Patient p, Date day) {
		// Same-day check; the small-surgery and 02311 and 02312 daily lists all contain 02360, so
		// those pairings fire on both sides.
		return p.hasLeistung("02360", ctx.billingQuartal, day)
				&& p.hasLeistung("01832|02300|02301|02302|02311|02312|06350|06351|06352|09315|09316|09317|09351|09360|09361|09362|10340|10341|10342|15321|15322|15323|26350|26351|26352|34503|34504|34505", ctx.billingQuartal, day);
	}

	@Rule(
		name = "Behandlung mit Lokalanästhetika (02360) im Behandlungsfall nicht neben der 02310, 02325, 02326, 07310, 07311, 07320,07330, 07340, 10330, 16232, 18310, 18311, 18320, 18330, 18331, 18340, 34291 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02360"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean localAnestheticCaseConflict(RuleContext ctx, Patient p) {
		// Quarter-wide; 02310's case list contains 02360, so a quarter with both codes fires both
		// rules.
		return p.hasLeistung("02360", ctx.billingQuartal)
				&& p.hasLeistung("02310|02325|02326|07310|07311|07320|07330|07340|10330|16232|18310|18311|18320|18330|18331|18340|34291", ctx.billingQuartal);
	}

	@Rule(
		name = "Zusatzpauschale für die Vakuumversiegelungstherapie zum intendiertensekundären Wundverschluss (02314) nur durch bestimmte Fachgruppen abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02314"
	)
	@RuleRequirement(Quartale.AQ)
	public static ScheinLeistung vacuumSurchargeForbiddenSpecialty(RuleContext ctx, Patient p) {
		// Instead of a boolean this returns the offending entry: the first 02314 in the quarter,
		// in the order getLeistungen yields, that the negated LanrSuffixPredicate keeps, i.e. one
		// the predicate itself rejects. With no such entry orElse yields null. Only one entry
		// comes back per call even when several qualify.
		return p.getLeistungen(ctx.billingQuartal).stream()
				.filter(LeistungPredicates.gnrIn("02314"))
				.filter(new LanrSuffixPredicate("01", "02", "03", "06", "08", "09", "13", "15", "19", "21", "24", "25", "50", "52", "11", "67").negate())
				.findFirst().orElse(null);
	}

	@Rule(
		name = "Zusatzpauschale für die Vakuumversiegelungstherapie zum intendiertensekundären Wundverschluss (02314) nur einmal am Behandlungstag abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "02314",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean vacuumSurchargeDailyCount(RuleContext ctx, Patient p, Date day) {
		// Day count over 1 fires, so a second 02314 on one day is enough.
		return p.getLeistungCountFromDate("02314", ctx.billingQuartal, day) > 1;
	}

	// Evaluated once per GNR listed in gnr; otherGnr receives the current one
	@Rule(
		name = "Zusatzpauschale für die Vakuumversiegelungstherapie zum intendiertensekundären Wundverschluss (02314) am Behandlungstag nicht neben der {gnr} abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "31401|36401",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean vacuumSurchargeConflict(RuleContext ctx, Patient p, String otherGnr, Date day) {
		// otherGnr is passed straight to hasLeistung, so the call for 31401 ignores 36401 and the
		// other way round; both need 02314 on the same day.
		return p.hasLeistung("02314", ctx.billingQuartal, day)
				&& p.hasLeistung(otherGnr, ctx.billingQuartal, day);
	}

	@Rule(
		name = "Zuschlag zu einem Eingriff des Abschnitts 31.2 für die Anlage eines Systems zur Vakuumversiegelung zum intendierten primären Wundverschluss (31401) nur durch bestimmte Fachgruppen abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "31401"
	)
	@RuleRequirement(Quartale.AQ)
	public static ScheinLeistung vacuumSystem31401ForbiddenSpecialty(RuleContext ctx, Patient p) {
		// Same stream as vacuumSurchargeForbiddenSpecialty, but the suffix list has ten entries
		// instead of sixteen: 01, 02, 03, 08, 24 and 25 are absent, so the two rules can judge
		// entries under those suffixes differently.
		return p.getLeistungen(ctx.billingQuartal).stream()
				.filter(LeistungPredicates.gnrIn("31401"))
				.filter(new LanrSuffixPredicate("06", "09", "13", "15", "19", "21", "50", "52", "11", "67").negate())
				.findFirst().orElse(null);
	}

	@Rule(
		name = "Zuschlag zu einem Eingriff des Abschnitts 31.2 für die Anlage eines Systems zur Vakuumversiegelung zum intendierten primären Wundverschluss (31401) nur einmal am Behandlungstag abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "31401",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean vacuumSystem31401DailyCount(RuleContext ctx, Patient p, Date day) {
		// Day count over 1 fires.
		return p.getLeistungCountFromDate("31401", ctx.billingQuartal, day) > 1;
	}

	@Rule(
		name = "Zuschlag zu einem Eingriff des Abschnitts 31.2 für die Anlage eines Systems zur Vakuumversiegelung zum intendierten primären Wundverschluss (31401) am Behandlungstag nicht neben der 36401 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "36401",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean vacuumSystem31401Conflict(RuleContext ctx, Patient p, Date day) {
		// Fires on a day holding both 31401 and 36401. vacuumSurchargeConflict covers each of
		// these codes against 02314 separately.
		return p.hasLeistung("31401", ctx.billingQuartal, day)
				&& p.hasLeistung("36401", ctx.billingQuartal, day);
	}

	@Rule(
		name = "Zuschlag zu einem Eingriff des Abschnitts 36.2 für die Anlage eines Systems zur Vakuumversiegelung zum intendierten primären Wundverschluss (36401) nur durch bestimmte Fachgruppen abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "36401"
	)
	@RuleRequirement(Quartale.AQ)
	public static ScheinLeistung vacuumSystem36401ForbiddenSpecialty(RuleContext ctx, Patient p) {
		// Suffix list identical to the 31401 rule; only the GNR filter differs.
		return p.getLeistungen(ctx.billingQuartal).stream()
				.filter(LeistungPredicates.gnrIn("36401"))
				.filter(new LanrSuffixPredicate("06", "09", "13", "15", "19", "21", "50", "52", "11", "67").negate())
				.findFirst().orElse(null);
	}

	@Rule(
		name = "Zuschlag zu einem Eingriff des Abschnitts 36.2 für die Anlage eines Systems zur Vakuumversiegelung zum intendierten primären Wundverschluss (36401) nur einmal am Behandlungstag abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "36401",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean vacuumSystem36401DailyCount(RuleContext ctx, Patient p, Date day) {
		// Day count over 1 fires.
		return p.getLeistungCountFromDate("36401", ctx.billingQuartal, day) > 1;
	}

	@Rule(
		name = "Kostenpauschale für die Vakuumpumpe im Zusammenhang mit der Durchführung der Leistung nach der GOP 02314 (40903) kann bei Mitgabe für den Zeitraum der Benutzung je Kalendertag abgerechnet werden",
		action = ActionType.UEBERPRUEFEN,
		gnr = "40903",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean vacuumPumpChargeable(RuleContext ctx, Patient p, Date day) {
		// Fires when 02314 is billed on the day but 40903 is not. Adding one 40903 for that day
		// turns it false, and a second 40903 is then caught by vacuumPumpDailyCount.
		return p.hasLeistung("02314", ctx.billingQuartal, day)
				&& !p.hasLeistung("40903", ctx.billingQuartal, day);
	}

	@Rule(
		name = "Kostenpauschale für die Vakuumpumpe im Zusammenhang mit der Durchführung der Leistung nach der GOP 02314 (40903) für den Zeitraum der Benutzung durch den Patienten nur einmal je Kalendertag abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "40903",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean vacuumPumpDailyCount(RuleContext ctx, Patient p, Date day) {
		// Day count over 1 fires. Unlike vacuumPumpChargeable this does not require 02314 on that
		// day.
		return p.getLeistungCountFromDate("40903", ctx.billingQuartal, day) > 1;
	}

}
