/*
 * Static rule predicates check billing of the child and youth prevention exams U10, U11 and J2,
 * using diagnosis codes, insurer IK numbers and the patient's age. Each method takes a RuleContext
 * and a Patient, some also a single code in leistungNr, and returns true when its finding applies.
 * They share one pattern: a service starting with 0300 or 0400 must exist in the billing quarter,
 * and the date of that service gives the age being tested. The rules fall into four groups: a
 * possibly forgotten exam code, an exam code without its diagnosis, potential exams for two IK
 * lists, and repeated billing.
 */
package com.bellano.kvdt.optimizer.rules.special;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

@Rules(RuleCategory.VORSORGE)
public class PreventionRules {

	/**
	 * Pipe-separated IK numbers passed whole to patient.hasIk by the three Knappschaft potential
	 * rules.
	 */
	private static final String ikListKnappschaft = "103505006|103505006|109906402|109906435|109919500|109990553|109919511|109905003|100105006"
			+ "|100705002|101005007|101305000|101505002|102105000|103105002|104405007|105505001"
			+ "|106005008|106205000|106305001|106405002|106505003|106905007|107405004|107705007"
			+ "|107805008|108005002|108405006|109305007|109505009|109705001|109990508|109906914";

	/**
	 * Pipe-separated IK numbers passed whole to patient.hasIk by the three Techniker KK potential
	 * rules.
	 */
	private static final String ikListTechnikerKk = "101576623|100177504|100577508|100977502|101300130|101302655|101377508|101575519"
			+ "|101576020|101576086|101576111|101576188|101576645|101576656|101576667|101577500"
			+ "|101578603|101588821|101588843|101589310|101777502|103077509|103477503|104077501"
			+ "|105077504|105177505|106277508|106377509|106477500|106577501|106777503|107277500"
			+ "|107377501|107877506|108077500|108377013|108377503|109377505|109577006|109577507|109777509";

	/**
	 * True only when context.isHzvPatientInBillingQuartal is true, context.isHzvPatient is false
	 * and the KV is Bayern; the && chain stops at the first false check.
	 */
	@RulePrerequisite
	public static boolean requiresBayern(RuleContext context, Patient patient) {
		return context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient) && context.isKv("Bayern");
	}

	/**
	 * Fires when a 0300/0400 service exists, no U10 code is billed in the billing quarter, secured
	 * Z00.1 is present and the age is 7 or 8. For example, age 8 passes 6 < 8 < 9, while age 9
	 * fails the upper bound.
	 */
	@Rule(
		name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung 81102C / 81102B / 81102 vergessen.",
		action = ActionType.UEBERPRUEFEN,
		gnr = "81102C / 81102B / 81102",
		apk = ApkModus.U_UNTERSUCHUNG
	)
	@RuleRequirement(value = Quartale.AQ)
	public static boolean u10UntersuchungMissing(RuleContext context, Patient patient) {
		// The presence check comes first, so the date lookups below only run once such a service
		// is known to exist in the billing quarter.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("81102C|81102B|81102", context.billingQuartal) 
				&& patient.hasDiagnose("Z00.1", true, context.billingQuartal) 
				&& 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) 
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9;
	}

	/**
	 * Same pattern as the U10 check, with the U11 codes and bounds 8 < age < 11, so only ages 9
	 * and 10 qualify.
	 */
	@Rule(name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung 81120C / 81120B / 81120 vergessen.",
		action = ActionType.UEBERPRUEFEN,
		gnr = "81120C / 81120B / 81120",
		apk = ApkModus.U_UNTERSUCHUNG
	)
	@RuleRequirement(value = Quartale.AQ)
	static public boolean u11UntersuchungMissing(RuleContext context, Patient patient) {
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("81120C|81120B|81120", context.billingQuartal)
				&& patient.hasDiagnose("Z00.1", true, context.billingQuartal)
				&& 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11;
	}

	/**
	 * Same pattern with the J2 codes and diagnosis Z00.3; bounds 15 < age < 18 accept only ages 16
	 * and 17.
	 */
	@Rule(
		name = "J-Vorsorgediagnose Z00.3 gesichert vorhanden, eventuell Abrechnungsziffer J-Untersuchung vergessen.",
		action = ActionType.UEBERPRUEFEN,
		gnr = "81121C/81121B / 81121",
		apk = ApkModus.U_UNTERSUCHUNG
	)
	@RuleRequirement(value = Quartale.AQ)
	static public boolean j2UntersuchungMissing(RuleContext context, Patient patient) {
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("81121C|81121B|81121", context.billingQuartal)
				&& patient.hasDiagnose("Z00.3", true, context.billingQuartal)
				&& 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18;
	}

	/**
	 * Inverse of the missing-code check: the given code was billed in the billing quarter but
	 * secured Z00.1 is absent. Age is not checked here.
	 */
	@Rule(
		name = "Prävention für Kinder U10: Grundschulcheck im Alter von 7 bis 8 Jahren (81102,81102B,81102C) erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.1",
		action = ActionType.UEBERPRUEFEN,
		gnr = "81102|81102B|81102C"
	)
	@RuleRequirement(value = Quartale.AQ)
	static public boolean u10WithoutZ001(RuleContext context, Patient patient, String leistungNr) {
		return patient.hasLeistung(leistungNr, context.billingQuartal) && !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	/**
	 * Same test as the U10 version, for a U11 code, again requiring secured Z00.1.
	 */
	@Rule(
		name = "Prävention für Kinder U11: Untersuchung im Alter von 9 bis 10 Jahre  (81120,81120B,81120C) erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.1",
		action = ActionType.UEBERPRUEFEN,
		gnr = "81120|81120B|81120C"
	)
	@RuleRequirement(value = Quartale.AQ)
	static public boolean u11WithoutZ001(RuleContext context, Patient patient, String leistungNr) {
		return patient.hasLeistung(leistungNr, context.billingQuartal) && !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	/**
	 * Same test for a J2 code, but it requires secured Z00.3 rather than Z00.1.
	 */
	@Rule(
		name = "Prävention für Jugendliche bei der Knappschaft/TK - J2: Untersuchung im Alter von 16 bis 17 Jahre  (81121,81121B,81121C) erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.3",
		action = ActionType.UEBERPRUEFEN,
		gnr = "81121|81121B|81121C"
	)
	@RuleRequirement(Quartale.AQ)
	static public boolean j2WithoutZ003(RuleContext context, Patient patient, String leistungNr) {
		return patient.hasLeistung(leistungNr, context.billingQuartal) && !patient.hasDiagnose("Z00.3", true, context.billingQuartal);
	}

	/**
	 * Reports a possible U10 for a patient whose IK matches the Knappschaft list, who is aged 7 or
	 * 8 on the 0300/0400 service date, and who has neither 81102 nor 81102C in the
	 * Quartal.getBisVorjahr range of the billing quarter.
	 */
	@Rule(
		name = "Potential Knappschaft U10  (81102, 81102C) bei 7 bis 8 Jährigen.",
		action = ActionType.POTENTIAL,
		gnr = "81102/81102C",
		apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	static public boolean potentialKnappschaftU10(RuleContext context, Patient patient) {
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& patient.hasIk(ikListKnappschaft)
				&& 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9
				&& !patient.hasLeistung("81102|81102C", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Knappschaft U11 potential: ages 9 or 10, with 81120 and 81120C absent from the getBisVorjahr
	 * range.
	 */
	@Rule(
		name = "Potential Knappschaft U11  (81120 oder 81120C) bei 9 bis 10 Jährigen.",
		action = ActionType.POTENTIAL,
		gnr = "81120/81120C",
		apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	static public boolean potentialKnappschaftU11(RuleContext context, Patient patient) {
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& patient.hasIk(ikListKnappschaft)
				&& 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11
				&& !patient.hasLeistung("81120|81120C", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Knappschaft J2 potential: ages 16 or 17, with 81121 and 81121C absent from the getBisVorjahr
	 * range.
	 */
	@Rule(
		name = "Potential Knappschaft J2  (81121 oder 81121C) bei 16 bis 17 Jährigen.",
		action = ActionType.POTENTIAL,
		gnr = "81121|81121C",
		apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	static public boolean potentialKnappschaftJ2(RuleContext context, Patient patient) {
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& patient.hasIk(ikListKnappschaft)
				&& 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18
				&& !patient.hasLeistung("81121|81121C", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Fires when the code is billed in the billing quarter and getLeistungCount over the
	 * getBisVorjahr range returns more than 1. For example, a count of 2 fires and a count of 1
	 * does not.
	 */
	@Rule(name = "U10 (81102,81102B,81102C) öfter als 1 Mal im Leben abgerechnet.", action = ActionType.ENTFERNEN, gnr = "81102|81102B|81102C")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	static public boolean u10RepeatedBilling(RuleContext context, Patient patient, String leistungNr) {
		return patient.hasLeistung(leistungNr, context.billingQuartal)
				&& patient.getLeistungCount(leistungNr, Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Same repeated-billing test for a single U11 code.
	 */
	@Rule(name = "U11 (81120,81120B,81120C) öfter als 1 Mal im Leben abgerechnet.", action = ActionType.ENTFERNEN, gnr = "81120|81120B|81120C")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	static public boolean u11RepeatedBilling(RuleContext context, Patient patient, String leistungNr) {
		return patient.hasLeistung(leistungNr, context.billingQuartal)
				&& patient.getLeistungCount(leistungNr, Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Same repeated-billing test for a single J2 code.
	 */
	@Rule(name = "J2 (81121,81121B,81121C) öfter als 1 Mal im Leben abgerechnet.", action = ActionType.ENTFERNEN, gnr = "81121|81121B|81121C")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	static public boolean j2RepeatedBilling(RuleContext context, Patient patient, String leistungNr) {
		return patient.hasLeistung(leistungNr, context.billingQuartal)
				&& patient.getLeistungCount(leistungNr, Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Techniker KK version of the U10 potential check. It checks the history for 81102 and 81102B,
	 * whereas the Knappschaft rule checks 81102 and 81102C.
	 */
	@Rule(
		name = "Potential Techniker KK U10  (81102 oder 81102B) bei 7 bis 8 Jährigen.",
		action = ActionType.POTENTIAL,
		gnr = "81102/81102B",
		apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	static public boolean potentialTechnikerKkU10(RuleContext context, Patient patient) {
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& patient.hasIk(ikListTechnikerKk)
				&& 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9
				&& !patient.hasLeistung("81102|81102B", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Techniker KK U11 potential: ages 9 or 10, with 81120 and 81120B absent from the
	 * getBisVorjahr range.
	 */
	@Rule(
		name = "Techniker KK U11 (81120 oder 81120B) bei 9 bis 10 jährigen möglich",
		action = ActionType.POTENTIAL,
		gnr = "81120/81120B",
		apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	static public boolean potentialTechnikerKkU11(RuleContext context, Patient patient) {
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& patient.hasIk(ikListTechnikerKk)
				&& 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11
				&& !patient.hasLeistung("81120|81120B", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Techniker KK J2 potential: ages 16 or 17, with 81121 and 81121B absent from the
	 * getBisVorjahr range.
	 */
	@Rule(
		name = "Potential Techniker KK J2  (81121 oder 81121B) bei 16 bis 17 Jährigen.",
		action = ActionType.POTENTIAL,
		gnr = "81121/81121B",
		apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	static public boolean potentialTechnikerKkJ2(RuleContext context, Patient patient) {
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& patient.hasIk(ikListTechnikerKk)
				&& 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18
				&& !patient.hasLeistung("81121|81121B", Quartal.getBisVorjahr(context.billingQuartal));
	}
}
