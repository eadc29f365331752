/*
 * Static billing checks for oncology and hematology flat-fee codes, grouped under one rule
 * category. Each @Rule method returns true when a patient's services in the billing quarter break
 * one condition, and the annotation's action then targets the codes in its gnr attribute. Two
 * @RulePrerequisite methods gate eligibility: one on the practice context alone, one per patient.
 * Most checks fall into three patterns: a code counted more than once in the quarter, a code
 * billed together with a conflicting code, or a code billed without a required diagnosis. The
 * class holds no per-call state; every method reads only the RuleContext quarter fields and the
 * Patient's recorded services and diagnoses.
 */
package com.bellano.kvdt.optimizer.rules.onkologie;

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

import java.util.Arrays;
import java.util.Date;

/**
 * All members are static, so the category given here covers every rule method without any instance
 * being created.
 */
@Rules(RuleCategory.PAUSCHALEN)
public class OncologyFlatFeeRules {

	/**
	 * This is the only field, built once from the string "27" and read only by isFlatFeeEligible.
	 */
	private static final LanrSuffixPredicate gnr27 = new LanrSuffixPredicate("27");

	@RulePrerequisite
	public static boolean isFlatFeeEligible(RuleContext ruleContext) {
		// The practice-level gate delegates entirely to the context; no other condition is added
		// here.
		return ruleContext.hasMatchingFachgruppe(gnr27);
	}

	@RulePrerequisite
	public static boolean isBasicFlatFeeEligible(RuleContext ruleContext, Patient patient) {
		// Both HZV calls take the same patient, and the result needs the quarter-scoped one to be
		// true while the plain one is false. After that, any service starting with "1349" or
		// "1350" qualifies: for example, 13490 matches through its "1349" prefix and 13500 through
		// "1350".
		return ruleContext.isHzvPatientInBillingQuartal(patient) && !ruleContext.isHzvPatient(patient)
				&& (patient.hasLeistungBeginntMit("1349", ruleContext.billingQuartal)
						|| patient.hasLeistungBeginntMit("1350", ruleContext.billingQuartal));
	}

	@Rule(name = "Grundpauschale Onkologie/Hämatologie 13490 nur ein Mal im Behandlungsfall abrechenbar, "
			+ "es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "13490")
	@RuleRequirement(Quartale.AQ)
	public static boolean basicFee13490Repeated(RuleContext ruleContext, Patient patient) {
		// The threshold is a count above one in the billing quarter: a single 13490 passes, and a
		// second one makes the rule fire. The count is not split by insurer.
		return patient.getLeistungCount("13490", ruleContext.billingQuartal) > 1;
	}

	@Rule(name = "Grundpauschale Onkologie/Hämatologie 13491 nur ein Mal im Behandlungsfall abrechenbar, "
			+ "es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "13491")
	@RuleRequirement(Quartale.AQ)
	public static boolean basicFee13491Repeated(RuleContext ruleContext, Patient patient) {
		// Same count-above-one test as basicFee13490Repeated, applied to 13491.
		return patient.getLeistungCount("13491", ruleContext.billingQuartal) > 1;
	}

	@Rule(name = "Grundpauschale Onkologie/Hämatologie 13492 nur ein Mal im Behandlungsfall abrechenbar, "
			+ "es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "13492")
	@RuleRequirement(Quartale.AQ)
	public static boolean basicFee13492Repeated(RuleContext ruleContext, Patient patient) {
		// Same count-above-one test, applied to 13492.
		return patient.getLeistungCount("13492", ruleContext.billingQuartal) > 1;
	}

	/**
	 * With daily = true and a Date parameter, this check is scoped to one treatment day, and the
	 * {gnr} placeholder in the name refers to the gnr argument.
	 */
	@Rule(name = "Grundpauschalen Onkologie/Hämatologie (13490-13492) am Behandlungstag nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "01436|01953", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasSameDayConflict(RuleContext ruleContext, Patient patient, Date date, String gnr) {
		// Both lookups use the same date, so 01436 on one day and 13490 on the next do not trigger
		// it. The three basic fees are passed as one pipe-joined string, the same form the gnr
		// attributes use.
		return patient.hasLeistung(gnr, ruleContext.billingQuartal, date)
				&& patient.hasLeistung("13490|13491|13492", ruleContext.billingQuartal, date);
	}

	@Rule(name = "Grundpauschalen Onkologie/Hämatologie (13490-13492) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar", action = ActionType.ENTFERNEN, gnr = "13490|13491|13492")
	@RuleRequirement(Quartale.AQ)
	public static boolean hasFlatFeeConflict(RuleContext ruleContext, Patient patient, String gnr) {
		// No date is passed, so the two codes only need to appear somewhere in the billing
		// quarter, even on different days. Here gnr carries the basic fee being checked, and the
		// long literal holds the conflicting codes.
		return patient.hasLeistung(gnr, ruleContext.billingQuartal)
                && patient.hasLeistung("01600|01601|13210|13211|13212|13390|13391|13392|13401|13410|13411|13412|13424|13425|"
				+ "13426|13430|13431|13435|13437|13439|13540|13541|13542|13545|13551|13560|13561|36882|13290|13291|13292|13294|13296|"
				+ "13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13590|13591|13592|13594|13596|13597|13600|"
				+ "13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|"
				+ "13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|13701", ruleContext.billingQuartal);
	}

	@Rule(name = "Zuschlag zur hämato-/onkologischen Grundversorgung (PFG) (13494) nur ein Mal im Behandlungsfall abrechenbar, "
			+ "es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "13494")
	@RuleRequirement(Quartale.AQ)
	public static boolean pfgSupplementRepeated13494(RuleContext ruleContext, Patient patient) {
		// Count-above-one test for 13494 in the billing quarter; two entries fire it.
		return patient.getLeistungCount("13494", ruleContext.billingQuartal) > 1;
	}

	@Rule(name = "Zuschlag zur 13494 (PFG) (13496) nur ein Mal im Behandlungsfall abrechenbar, "
			+ "es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "13496")
	@RuleRequirement(Quartale.AQ)
	public static boolean pfgSupplementRepeated13496(RuleContext ruleContext, Patient patient) {
		// Count-above-one test for 13496, independent of whether 13494 is present.
		return patient.getLeistungCount("13496", ruleContext.billingQuartal) > 1;
	}

	@Rule(name = "Medikationszuschlag zur 13490-13492 (13497) nur ein Mal im Behandlungsfall abrechenbar, "
			+ "es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "13497")
	@RuleRequirement(Quartale.AQ)
	public static boolean medicationSupplementRepeated13497(RuleContext ruleContext, Patient patient) {
		// Count-above-one test for 13497 in the billing quarter.
		return patient.getLeistungCount("13497", ruleContext.billingQuartal) > 1;
	}

	@Rule(name = "Medikationszuschlag zur 13490-13492 (13497) im Behandlungsfall nicht neben der 01630 abrechenbar", action = ActionType.ENTFERNEN, gnr = "13497")
	@RuleRequirement(Quartale.AQ)
	public static boolean medicationSupplementConflict01630(RuleContext ruleContext, Patient patient) {
		// This is a fixed pair with no gnr parameter: the rule fires only when both 01630 and
		// 13497 appear in the same billing quarter.
		return patient.hasLeistung("01630", ruleContext.billingQuartal) && patient.hasLeistung("13497", ruleContext.billingQuartal);
	}

	@Rule(name = "Zusatzpauschale Behandlung gesicherte, primär hämatologische und/oder onkologische und/oder "
			+ "immunologische Systemerkrankung (13500) nur ein Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "13500")
	@RuleRequirement(Quartale.AQ)
	public static boolean sustainedCareRepeated13500(RuleContext ruleContext, Patient patient) {
		// Count-above-one test for 13500 in the billing quarter.
		return patient.getLeistungCount("13500", ruleContext.billingQuartal) > 1;
	}

	/**
	 * Unlike hasFlatFeeConflict, the gnr attribute here holds the conflict list and not the code
	 * being checked. The method mirrors that by fixing 13500 as a literal and passing gnr as the
	 * partner code.
	 */
	@Rule(name = "Zusatzpauschale Behandlung gesicherte, primär hämatologische und/oder onkologische und/oder immunologische "
			+ "Systemerkrankung (13500) im Behandlungsfall nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN,
			gnr = "13210|13211|13212|36881|36882|36883|13250|13251|13252|13253|13254|13255|13256|13257|13258|13260|13290|"
			+ "13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13390|13391|13392|"
			+ "13394|13396|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|13435|13437|13439|"
			+ "13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|"
			+ "13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|"
			+ "13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|13701")
	@RuleRequirement(Quartale.AQ)
	public static boolean sustainedCareConflict(RuleContext ruleContext, Patient patient, String gnr) {
		// The order of the two lookups does not change the result, since both must be true.
		return patient.hasLeistung("13500", ruleContext.billingQuartal)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal);
	}

	@Rule(name = "Zusatzpauschale intensivierte Nachbetreuung nach allogener(n) oder autologer(n) "
			+ "Transplantation(en) hämatopoetischer Stammzellen (13501) nur ein Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "13501")
	@RuleRequirement(Quartale.AQ)
	public static boolean transplantFollowUpRepeated13501(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("13501", ruleContext.billingQuartal) > 1;
	}

	/**
	 * Same conflict list and structure as sustainedCareConflict, with 13501 as the fixed code. A
	 * change to one list does not carry over to the other copies.
	 */
	@Rule(name = "Zusatzpauschale intensivierte Nachbetreuung nach allogener(n) oder autologer(n) Transplantation(en) "
			+ "hämatopoetischer Stammzellen (13501) im Behandlungsfall nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN,
			gnr = "13210|13211|13212|36881|36882|36883|13250|13251|13252|13253|13254|13255|13256|13257|13258|13260|13290|"
			+ "13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13390|13391|13392|"
			+ "13394|13396|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|13435|13437|13439|"
			+ "13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|"
			+ "13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|"
			+ "13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|13701")
	@RuleRequirement(Quartale.AQ)
	public static boolean transplantFollowUpConflict(RuleContext ruleContext, Patient patient, String gnr) {
		// For example, 13501 and 13250 anywhere in the same quarter make this true.
		return patient.hasLeistung("13501", ruleContext.billingQuartal)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal);
	}

	@Rule(name = "Zusatzpauschale intensive, aplasieinduzierende und/oder toxizitätsadaptierte antiproliferative Behandlung "
			+ "(13502) nur ein Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "13502")
	@RuleRequirement(Quartale.AQ)
	public static boolean intensiveTherapyRepeated13502(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("13502", ruleContext.billingQuartal) > 1;
	}

	/**
	 * Third copy of the same conflict list, here paired with the fixed code 13502.
	 */
	@Rule(name = "Zusatzpauschale intensive, aplasieinduzierende und/oder toxizitätsadaptierte antiproliferative Behandlung "
			+ "(13502) im Behandlungsfall nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN,
			gnr = "13210|13211|13212|36881|36882|36883|13250|13251|13252|13253|13254|13255|13256|13257|13258|13260|13290|"
			+ "13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13390|13391|13392|"
			+ "13394|13396|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|13435|13437|13439|"
			+ "13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|"
			+ "13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|"
			+ "13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|13701")
	@RuleRequirement(Quartale.AQ)
	public static boolean intensiveTherapyConflict(RuleContext ruleContext, Patient patient, String gnr) {
		return patient.hasLeistung("13502", ruleContext.billingQuartal)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal);
	}

	/**
	 * This is the only rule in the class using UEBERPRUEFEN; all the others use ENTFERNEN.
	 */
	@Rule(name = "Aderlass mit Entnahme von mindestens 200 ml Blut (13505) ohne entsprechende "
			+ "gesicherte Diagnose (D45, E83.1)", action = ActionType.UEBERPRUEFEN, gnr = "13505")
	@RuleRequirement(Quartale.AQ)
	public static boolean bloodletWithoutDiagnosis(RuleContext ruleContext, Patient patient) {
		// It fires when 13505 is billed in the quarter but neither D45 nor E83.1 is found by
		// hasDiagnose for that quarter. If 13505 is absent, the diagnosis lookup is skipped by
		// short-circuit evaluation.
		return patient.hasLeistung("13505", ruleContext.billingQuartal)
				&& !patient.hasDiagnose("D45|E83.1", true, ruleContext.billingQuartal);
	}

	@Rule(name = "Aderlass mit Entnahme von mindestens 200 ml Blut (13505) im Behandlungsfall speziellen anderen Ziffern abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "13505")
	@RuleRequirement(Quartale.AQ)
	public static boolean bloodletConflict(RuleContext ruleContext, Patient patient) {
		// Unlike the 13500 to 13502 rules, the conflict list is a literal in the body, and the gnr
		// attribute names only 13505. This list also contains codes such as 13220 and 13298 that
		// the gnr-attribute lists do not.
		return patient.hasLeistung("13505", ruleContext.billingQuartal)
				&& patient.hasLeistung("13210|13211|13212|13220|13222|13227|13228|13250|13251|13252|13253|13254|13255|13256|"
						+ "13257|13258|13260|13290|13291|13292|13294|13296|13297|13298|13300|13301|13310|13311|13340|13341|13342|"
						+ "13344|13346|13347|13348|13350|13360|13390|13391|13392|13394|13396|13397|13398|13400|13401|13402|13410|"
						+ "13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|13435|13437|13439|13540|13541|13542|13543|"
						+ "13544|13545|13547|13548|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|"
						+ "13597|13598|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|"
						+ "13648|13650|13651|13652|13660|13661|13662|13663|13664|13670|13675|13677|13678|13678|13690|13691|13692|"
						+ "13694|13696|13697|13698|13700|13701|36881|36882|36883", ruleContext.billingQuartal);
	}

	/**
	 * The four quarter requirements match the four quarters read by the method body.
	 */
	@Rule(name = "Erörterung der Besonderheiten des biomarkerbasierten Tests bei Patientinnen mit primärem Mammakarzinom "
			+ "(13507) ist höchstens 5 mal im Krankheitsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "13507")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean biomarkerRepeatedOverFiveQuarters(RuleContext ruleContext, Patient patient) {
		// The first guard means the rule only fires when 13507 is in the current quarter. The
		// total then spans it and the three preceding quarters: counts of 2, 2, 1 and 1 give 6 and
		// fire the rule, while 2, 1, 1 and 1 give 5 and pass.
		return patient.hasLeistung("13507", ruleContext.billingQuartal)
				&& patient.getLeistungCount("13507", Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1,
						ruleContext.quartalMinus2, ruleContext.quartalMinus3)) > 5;
	}

	@Rule(name = "Erörterung der Besonderheiten des biomarkerbasierten Tests bei Patientinnen mit primärem Mammakarzinom "
			+ "(13507) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar", action = ActionType.ENTFERNEN, gnr = "13507")
	@RuleRequirement(Quartale.AQ)
	public static boolean biomarkerConflict(RuleContext ruleContext, Patient patient) {
		// This check is scoped to the billing quarter only, unlike the four-quarter count above.
		// Its list starts at 13290, so 13210 to 13260 do not conflict with 13507 here.
		return patient.hasLeistung("13507", ruleContext.billingQuartal)
				&& patient.hasLeistung("13290|13291|13292|13294|13296|13297|13298|13300|13301|13310|13311|13340|13341|13342|"
						+ "13344|13346|13347|13348|13350|13360|13390|13391|13392|13394|13396|13397|13398|13400|13401|13402|13410|"
						+ "13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|13435|13437|13439|13540|13541|13542|13543|"
						+ "13544|13545|13547|13548|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|"
						+ "13597|13598|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|"
						+ "13648|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|"
						+ "13697|13698|13700|13701|36881|36882|36883", ruleContext.billingQuartal);
	}

	/**
	 * Membership in the companion list is tested with String.contains on the pipe-joined literal.
	 * A quarter holding only 13494 and 13490 has no element that passes both negations, so
	 * anyMatch is false. Adding 01600 makes anyMatch true and the rule fire. A quarter with 13494
	 * alone also yields false, because the only element is excluded by the first negation.
	 */
	@Rule(name = "Zuschlag zur hämato-/onkologischen Grundversorgung (PFG) (13494) nur neben speziellen anderen Ziffern "
			+ "abrechenbar", action = ActionType.ENTFERNEN, gnr = "13494")
	@RuleRequirement(Quartale.AQ)
	public static boolean pfgSupplementRequiresOtherCode(RuleContext ruleContext, Patient patient) {
		// flags any other billed code besides 13494 that is not among the allowed companion codes
		return patient.hasLeistung("13494", ruleContext.billingQuartal)
                && patient.getLeistungen(ruleContext.billingQuartal).stream()
				.anyMatch(leistung -> !"13494".equals(leistung.getGnr())
						&& !"01444|01450|01640|01641|01642|01647|01648|01670|01671|01672|13490|13491|13492|13495|13496|13497|13498|32001".contains(leistung.getGnr()));
	}

}
