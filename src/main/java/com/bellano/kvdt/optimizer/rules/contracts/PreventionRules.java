/*
 * Flags billing patterns for the child and youth check-up codes 99041, 99042, 99043, 81102, 81120
 * and 81121. Each method is a stateless static boolean test over a RuleContext and a Patient, and
 * the annotations attach the rule name, action type, code and quarter range. Four groups of rules
 * exist: a billed code whose matching Z00 diagnosis is missing, a code the patient could still get
 * by age and insurer, a code counted more than once up to the previous year, and a diagnosis
 * present while no code is billed. The two @RulePrerequisite methods combine KV, Fachgruppe and
 * HZV checks. The only shared state is the four immutable static constants.
 */
package com.bellano.kvdt.optimizer.rules.contracts;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

@Rules(RuleCategory.VORSORGE)
public class PreventionRules {
	/**
	 * Handed to hasMatchingFachgruppe in isThueringenRegion, so this list decides which
	 * Fachgruppen pass that prerequisite.
	 */
	private static final LanrSuffixPredicate vorsorgeCodes = new LanrSuffixPredicate(
			"01", "02", "03", "34", "35", "36", "37", "38", "39", "40", "41", "42", "43", "44", "45", "46");

	/**
	 * Pipe-joined IK list passed whole to patient.hasIk by the three AOK Plus potential rules;
	 * adding an IK means appending "|" and the number, with no spaces.
	 */
	private static final String aokIks = "105998018|105810615|106098317|106198615|107299005|107799614|107999013|108299314";
	/**
	 * Same format as aokIks, used only by the three TK potential rules.
	 */
	private static final String tkIks = "101576623|100177504|100577508|100977502|101300130|101302655|101377508|101575519|101576020|101576086|101576111|101576188|101576645|101576656|101576667|101577500|101578603|101588821|101588843|101589310|101777502|103077509|103477503|104077501|105077504|105177505|106277508|106377509|106477500|106577501|106777503|107277500|107377501|107877506|108077500|108377013|108377503|109377505|109577006|109577507|109777509";
	/**
	 * Same format as aokIks, used only by the three Knappschaft potential rules.
	 */
	private static final String knappschaftIks = "103505006|109906402|109906435|109919500|109990553|109919511|109905003|100105006|100705002|101005007|101305000|101505002|102105000|103105002|104405007|105505001|106005008|106205000|106305001|106405002|106505003|106905007|107405004|107705007|107805008|108005002|108405006|109305007|109505009|109705001|109990508|109906914";

	@RulePrerequisite
	public static boolean isThueringenRegion(final RuleContext context) {
		// Both conditions must hold: the context's KV must equal the string "Thüringen", and the
		// practice's Fachgruppe must match vorsorgeCodes.
		return context.isKv("Thüringen") && context.hasMatchingFachgruppe(vorsorgeCodes);
	}

	@RulePrerequisite
	public static boolean isPatientEligible(final RuleContext context, final Patient patient) {
		// True only when the patient counts as HZV for the billing quarter while isHzvPatient is
		// false; if both checks return the same value, the result is false.
		return context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient);
	}

	@Rule(name = "AOK Plus U10 ohne gesicherte Z00.1", action = ActionType.UEBERPRUEFEN, gnr = "99041")
	@RuleRequirement(Quartale.AQ)
	public static boolean aokU10WithoutZ001(final RuleContext context, final Patient patient) {
		// Fires when 99041 is billed this quarter but no Z00.1 is found for that quarter with the
		// flag true; it checks no IK list itself.
		return patient.hasLeistung("99041", context.billingQuartal)
				&& !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	@Rule(name = "AOK Plus U11 ohne gesicherte Z00.1", action = ActionType.UEBERPRUEFEN, gnr = "99042")
	@RuleRequirement(Quartale.AQ)
	public static boolean aokU11WithoutZ001(final RuleContext context, final Patient patient) {
		// Same test as aokU10WithoutZ001, applied to 99042.
		return patient.hasLeistung("99042", context.billingQuartal)
				&& !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	@Rule(name = "AOK Plus J2 ohne gesicherte Z00.3", action = ActionType.UEBERPRUEFEN, gnr = "99043")
	@RuleRequirement(Quartale.AQ)
	public static boolean aokJ2WithoutZ003(final RuleContext context, final Patient patient) {
		// Same pattern, but J2 (99043) is paired with Z00.3 instead of Z00.1.
		return patient.hasLeistung("99043", context.billingQuartal)
				&& !patient.hasDiagnose("Z00.3", true, context.billingQuartal);
	}

	@Rule(name = "Knappschaft oder TK U10 ohne gesicherte Z00.1", action = ActionType.UEBERPRUEFEN, gnr = "81102")
	@RuleRequirement(Quartale.AQ)
	public static boolean knappschaftOrTkU10WithoutZ001(final RuleContext context, final Patient patient) {
		// Looks only at code 81102, so it covers Knappschaft and TK patients alike without
		// consulting tkIks or knappschaftIks.
		return patient.hasLeistung("81102", context.billingQuartal)
				&& !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	@Rule(name = "Knappschaft oder TK U11 ohne gesicherte Z00.1", action = ActionType.UEBERPRUEFEN, gnr = "81120")
	@RuleRequirement(Quartale.AQ)
	public static boolean knappschaftOrTkU11WithoutZ001(final RuleContext context, final Patient patient) {
		// Same test as knappschaftOrTkU10WithoutZ001, applied to 81120.
		return patient.hasLeistung("81120", context.billingQuartal)
				&& !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	@Rule(name = "Knappschaft oder TK J2 ohne gesicherte Z00.3", action = ActionType.UEBERPRUEFEN, gnr = "81121")
	@RuleRequirement(Quartale.AQ)
	public static boolean knappschaftOrTkJ2WithoutZ003(final RuleContext context, final Patient patient) {
		// Pairs 81121 with Z00.3, like the AOK J2 rule.
		return patient.hasLeistung("81121", context.billingQuartal)
				&& !patient.hasDiagnose("Z00.3", true, context.billingQuartal);
	}

	@Rule(name = "AOK Plus U10 (99041) bei 7 bis 8 jährigen möglich", action = ActionType.POTENTIAL, gnr = "99041", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean aokU10Possible(final RuleContext context, final Patient patient) {
		// The && chain short-circuits, so getLeistungBeginntMit runs only after
		// hasLeistungBeginntMit found a "0300|0400" service this quarter. Age is taken on that
		// service's date, and the bounds 6 < age < 9 accept only 7 and 8. For example, a child
		// aged 8 on that date passes and one aged 9 fails. The last check suppresses the hint if
		// 99041 already appears in the BisVorjahr range.
		return patient.hasLeistungBeginntMit("0300|0400",
				context.billingQuartal)
				&& patient.hasIk(aokIks)
				&& 6 < patient
						.getAlterAnTag(patient
								.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal)
								.getDatum())
						.intValue()
				&& patient.getAlterAnTag(patient
						.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal)
						.getDatum()).intValue() < 9
				&& !patient.hasLeistung("99041", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Same structure as aokU10Possible, with bounds 8 < age < 11 (ages 9 and 10) and code 99042.
	 */
	@Rule(name = "AOK Plus U11 (99042) bei 9 bis 10 jährigen möglich", action = ActionType.POTENTIAL, gnr = "99042", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean aokU11Possible(final RuleContext context, final Patient patient) {
		// A patient aged 8 on the service date fails the first bound, so the U10 and U11 windows
		// never overlap.
		return patient.hasLeistungBeginntMit("0300|0400",
				context.billingQuartal)
				&& patient.hasIk(aokIks)
				&& 8 < patient
						.getAlterAnTag(patient
								.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal)
								.getDatum())
						.intValue()
				&& patient.getAlterAnTag(patient
						.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
						.intValue() < 11
				&& !patient.hasLeistung("99042", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Bounds 15 < age < 18 accept only 16 and 17, checked against code 99043.
	 */
	@Rule(name = "AOK Plus J2 (99043) bei 16 bis 17 jährigen möglich", action = ActionType.POTENTIAL, gnr = "99043", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean aokJ2Possible(final RuleContext context, final Patient patient) {
		// Unlike the U rules, the result carries J_UNTERSUCHUNG_POTENTIAL, which comes from the
		// annotation, not from this expression.
		return patient.hasLeistungBeginntMit("0300|0400",
				context.billingQuartal)
				&& patient.hasIk(aokIks)
				&& 15 < patient
						.getAlterAnTag(patient
								.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal)
								.getDatum())
						.intValue()
				&& patient.getAlterAnTag(patient
						.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal)
						.getDatum()).intValue() < 18
				&& !patient.hasLeistung("99043", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Same logic as aokU10Possible but gated on tkIks and checked against code 81102.
	 */
	@Rule(name = "TK U10 (81102) bei 7 bis 8 jährigen möglich", action = ActionType.POTENTIAL, gnr = "81102", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean tkU10Possible(final RuleContext context, final Patient patient) {
		// Age is computed on the date of the service returned for "0300|0400", not on the current
		// day, so a birthday later in the quarter does not change the result.
		return patient.hasLeistungBeginntMit("0300|0400",
				context.billingQuartal)
				&& patient.hasIk(tkIks)
				&& 6 < patient
						.getAlterAnTag(patient
								.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal)
								.getDatum())
						.intValue()
				&& patient.getAlterAnTag(patient
						.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal)
						.getDatum()).intValue() < 9
				&& !patient.hasLeistung("81102", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * TK variant of the U11 window: ages 9 and 10, code 81120.
	 */
	@Rule(name = "TK U11 (81120) bei 9 bis 10 jährigen möglich", action = ActionType.POTENTIAL, gnr = "81120", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean tkU11Possible(final RuleContext context, final Patient patient) {
		// An earlier 81120 anywhere in the BisVorjahr range blocks the hint, whichever insurer
		// billed it.
		return patient.hasLeistungBeginntMit("0300|0400",
				context.billingQuartal)
				&& patient.hasIk(tkIks)
				&& 8 < patient
						.getAlterAnTag(patient
								.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal)
								.getDatum())
						.intValue()
				&& patient.getAlterAnTag(patient
						.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal)
						.getDatum()).intValue() < 11
				&& !patient.hasLeistung("81120", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * TK variant of the J2 window: ages 16 and 17, code 81121.
	 */
	@Rule(name = "TK J2 (81121) bei 16 bis 17 jährigen möglich", action = ActionType.POTENTIAL, gnr = "81121", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean tkJ2Possible(final RuleContext context, final Patient patient) {
		// Same ordering rule as the other potential checks: the IK test follows the service test,
		// and the age lookups come last.
		return patient.hasLeistungBeginntMit("0300|0400",
				context.billingQuartal)
				&& patient.hasIk(tkIks)
				&& 15 < patient
						.getAlterAnTag(patient
								.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal)
								.getDatum())
						.intValue()
				&& patient.getAlterAnTag(patient
						.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal)
						.getDatum()).intValue() < 18
				&& !patient.hasLeistung("81121", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Knappschaft variant of the U10 window. It reuses 81102, so a patient whose IK sits in both
	 * tkIks and knappschaftIks would match both rules.
	 */
	@Rule(name = "Knappschaft U10 (81102) bei 7 bis 8 jährigen möglich", action = ActionType.POTENTIAL, gnr = "81102", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean knappschaftU10Possible(final RuleContext context, final Patient patient) {
		// Ages 7 and 8 pass, because 6 < age and age < 9 are both evaluated on the same service
		// date.
		return patient.hasLeistungBeginntMit("0300|0400",
				context.billingQuartal)
				&& patient.hasIk(knappschaftIks)
				&& 6 < patient
						.getAlterAnTag(patient
								.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal)
								.getDatum())
						.intValue()
				&& patient.getAlterAnTag(patient
						.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal)
						.getDatum()).intValue() < 9
				&& !patient.hasLeistung("81102", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Knappschaft variant of the U11 window: ages 9 and 10, code 81120.
	 */
	@Rule(name = "Knappschaft U11 (81120) bei 9 bis 10 jährigen möglich", action = ActionType.POTENTIAL, gnr = "81120", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean knappschaftU11Possible(final RuleContext context, final Patient patient) {
		// Identical to tkU11Possible except that the IK list is knappschaftIks.
		return patient.hasLeistungBeginntMit("0300|0400",
				context.billingQuartal)
				&& patient.hasIk(knappschaftIks)
				&& 8 < patient
						.getAlterAnTag(patient
								.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal)
								.getDatum())
						.intValue()
				&& patient.getAlterAnTag(patient
						.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal)
						.getDatum()).intValue() < 11
				&& !patient.hasLeistung("81120", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Knappschaft variant of the J2 window: ages 16 and 17, code 81121.
	 */
	@Rule(name = "Knappschaft J2 (81121) bei 16 bis 17 jährigen möglich", action = ActionType.POTENTIAL, gnr = "81121", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean knappschaftJ2Possible(final RuleContext context, final Patient patient) {
		// Identical to tkJ2Possible except for the IK list.
		return patient.hasLeistungBeginntMit("0300|0400",
				context.billingQuartal)
				&& patient.hasIk(knappschaftIks)
				&& 15 < patient
						.getAlterAnTag(patient
								.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal)
								.getDatum())
						.intValue()
				&& patient.getAlterAnTag(patient
						.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal)
						.getDatum()).intValue() < 18
				&& !patient.hasLeistung("81121", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Suggests removal when the code is billed this quarter and its count across the BisVorjahr
	 * range exceeds 1. For example, a count of 2 fires and a count of 1 does not.
	 */
	@Rule(name = "AOK Plus U10 (99041) öfter als 1 Mal im Leben abgerechnet", action = ActionType.ENTFERNEN, gnr = "99041")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean aokU10RepeatedBilling(final RuleContext context, final Patient patient) {
		// The current-quarter check comes first, so a history of repeated billings alone never
		// fires this rule.
		return patient.hasLeistung("99041", context.billingQuartal)
				&& patient.getLeistungCount("99041", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Same repeat test as aokU10RepeatedBilling, applied to 99042.
	 */
	@Rule(name = "AOK Plus U11 (99042) öfter als 1 Mal im Leben abgerechnet", action = ActionType.ENTFERNEN, gnr = "99042")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean aokU11RepeatedBilling(final RuleContext context, final Patient patient) {
		return patient.hasLeistung("99042", context.billingQuartal)
				&& patient.getLeistungCount("99042", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Same repeat test, applied to 99043.
	 */
	@Rule(name = "AOK Plus J2 (99043) öfter als 1 Mal im Leben abgerechnet", action = ActionType.ENTFERNEN, gnr = "99043")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean aokJ2RepeatedBilling(final RuleContext context, final Patient patient) {
		return patient.hasLeistung("99043", context.billingQuartal)
				&& patient.getLeistungCount("99043", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Counts only 81102 and checks no IK, so billings made under either insurer add to one total.
	 */
	@Rule(name = "Knappschaft oder TK U10 (81102) öfter als 1 Mal im Leben abgerechnet", action = ActionType.ENTFERNEN, gnr = "81102")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean knappschaftOrTkU10RepeatedBilling(final RuleContext context, final Patient patient) {
		return patient.hasLeistung("81102", context.billingQuartal)
				&& patient.getLeistungCount("81102", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Same repeat test as knappschaftOrTkU10RepeatedBilling, applied to 81120.
	 */
	@Rule(name = "Knappschaft oder TK U11 (81120) öfter als 1 Mal im Leben abgerechnet", action = ActionType.ENTFERNEN, gnr = "81120")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean knappschaftOrTkU11RepeatedBilling(final RuleContext context, final Patient patient) {
		return patient.hasLeistung("81120", context.billingQuartal)
				&& patient.getLeistungCount("81120", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Same repeat test, applied to 81121.
	 */
	@Rule(name = "Knappschaft oder TK J2 (81121) öfter als 1 Mal im Leben abgerechnet", action = ActionType.ENTFERNEN, gnr = "81121")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean knappschaftOrTkJ2RepeatedBilling(final RuleContext context, final Patient patient) {
		return patient.hasLeistung("81121", context.billingQuartal)
				&& patient.getLeistungCount("81121", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	@Rule(name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden und eventuell Abrechnungsziffer U-Untersuchung 81102/99041/99012 noch nicht angesetzt", gnr = "81102/99041", action = ActionType.UEBERPRUEFEN, apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.AQ)
	public static boolean uExamReviewU10(final RuleContext context, final Patient patient) {
		// The reverse of the WithoutZ001 rules: Z00.1 is present while neither 81102 nor 99041 is
		// billed this quarter, and age on the "0300|0400" service date is 7 or 8. The IK is not
		// checked, so either insurer's code satisfies the "not yet billed" test.
		return patient.hasLeistungBeginntMit("0300|0400",
				context.billingQuartal)
				&& !patient.hasLeistung("81102|99041", context.billingQuartal)
				&& patient.hasDiagnose("Z00.1", true, context.billingQuartal)
				&& 6 < patient
						.getAlterAnTag(patient
								.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal)
								.getDatum())
						.intValue()
				&& patient.getAlterAnTag(patient
						.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal)
						.getDatum()).intValue() < 9;
	}

	/**
	 * Same review as uExamReviewU10 for the U11 codes 81120 and 99042, with ages 9 and 10.
	 */
	@Rule(name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden und eventuell Abrechnungsziffer U-Untersuchung 81120/99042/99013 noch nicht angesetzt", gnr = "81120/99042", action = ActionType.UEBERPRUEFEN, apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.AQ)
	public static boolean uExamReviewU11(final RuleContext context, final Patient patient) {
		// Because age ranges 7–8 and 9–10 are disjoint, at most one of the two U review rules
		// fires for the same service date.
		return patient.hasLeistungBeginntMit("0300|0400",
				context.billingQuartal)
				&& !patient.hasLeistung("81120|99042", context.billingQuartal)
				&& patient.hasDiagnose("Z00.1", true, context.billingQuartal)
				&& 8 < patient
						.getAlterAnTag(patient
								.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal)
								.getDatum())
						.intValue()
				&& patient.getAlterAnTag(patient
						.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
						.intValue() < 11;
	}

	/**
	 * J2 review: Z00.3 is present, neither 81121 nor 99043 is billed, and age is 16 or 17.
	 */
	@Rule(name = "J-Vorsorgediagnose Z00.3 gesichert vorhanden und eventuell Abrechnungsziffer J-Untersuchung noch nicht angesetzt", action = ActionType.UEBERPRUEFEN, gnr = "81121/99043", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.AQ)
	public static boolean jExamReviewJ2(final RuleContext context, final Patient patient) {
		// Only the quarter given by context.billingQuartal is checked for Z00.3 and the two codes,
		// so a J2 billed in an earlier quarter does not stop this rule.
		return patient.hasLeistungBeginntMit("0300|0400",
				context.billingQuartal)
				&& !patient.hasLeistung("81121|99043", context.billingQuartal)
				&& patient.hasDiagnose("Z00.3", true, context.billingQuartal)
				&& 15 < patient
						.getAlterAnTag(patient
								.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal)
								.getDatum())
						.intValue()
				&& patient.getAlterAnTag(patient
						.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal)
						.getDatum()).intValue() < 18;
	}
}
