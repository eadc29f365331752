package com.bellano.kvdt.optimizer.rules.dmp3;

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

/**
 * Vorsorge rules for the U10, U11 and J2 check-ups. The AOK Plus and TK lists share the 9230x
 * GNRs, and the Knappschaft list uses 811xx. Each check-up has three kinds of rule: a billed GNR
 * without the confirmed Z00 diagnosis, a check-up that could still be billed, and a GNR billed
 * more than once.
 */
@Rules(RuleCategory.VORSORGE)
public class ChildCheckupRules {
	/**
	 * Pipe-separated IK alternatives, passed whole to Patient.hasIk. Keep the same "|" format when
	 * adding or removing entries.
	 */
	private static final String AOK_PLUS_IKS = "105998018|105810615|106098317|106198615|107299005|107799614|107999013|108299314";
	private static final String TK_IKS = "101576623|100177504|100577508|100977502|101300130|101302655|101377508|101575519|101576020|101576086|101576111|101576188|101576645|101576656|101576667|101577500|101578603|101588821|101588843|101589310|101777502|103077509|103477503|104077501|105077504|105177505|106277508|106377509|106477500|106577501|106777503|107277500|107377501|107877506|108077500|108377013|108377503|109377505|109577006|109577507|109777509";
	private static final String KNAPPSCHAFT_IKS = "103505006|109906402|109906435|109919500|109990553|109919511|109905003|100105006|100705002|101005007|101305000|101505002|102105000|103105002|104405007|105505001|106005008|106205000|106305001|106405002|106505003|106905007|107405004|107705007|107805008|108005002|108405006|109305007|109505009|109705001|109990508|109906914";
	/**
	 * Prerequisite: the context must report KV Sachsen.
	 */
	@RulePrerequisite
	public static boolean isInSachsen(RuleContext context) {
		return context.isKv("Sachsen");
	}

	/**
	 * Passes only when isHzvPatientInBillingQuartal is true and isHzvPatient is false.
	 */
	@RulePrerequisite
	public static boolean isPatientEligible(RuleContext context, Patient patient) {
			return context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient);
	}

	/**
	 * There is no IK check: 92302 is used for both the AOK Plus and the TK list, so the GNR alone
	 * selects the patient.
	 */
	@Rule(name = "AOK Plus oder TK U10 ohne gesicherte Z00.1", action = ActionType.UEBERPRUEFEN, gnr = "92302")
	@RuleRequirement(Quartale.AQ)
	public static boolean aokPlusU10MissingZ001(RuleContext context, Patient patient) {
		return patient.hasLeistung("92302", context.billingQuartal)
				&& !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	@Rule(name = "AOK Plus oder TK U11 ohne gesicherte Z00.1", action = ActionType.UEBERPRUEFEN, gnr = "92303")
	@RuleRequirement(Quartale.AQ)
	public static boolean aokPlusU11MissingZ001(RuleContext context, Patient patient) {
		return patient.hasLeistung("92303", context.billingQuartal)
				&& !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	@Rule(name = "AOK Plus oder TK J2 ohne gesicherte Z00.3", action = ActionType.UEBERPRUEFEN, gnr = "92304")
	@RuleRequirement(Quartale.AQ)
	public static boolean aokPlusJ2MissingZ003(RuleContext context, Patient patient) {
		return patient.hasLeistung("92304", context.billingQuartal)
				&& !patient.hasDiagnose("Z00.3", true, context.billingQuartal);
	}


	/**
	 * Same shape as the 9230x rules with the Knappschaft GNR. Z00.1 pairs with U10 and U11, and
	 * Z00.3 pairs with J2.
	 */
	@Rule(name = "Knappschaft U10 ohne gesicherte Z00.1", action = ActionType.UEBERPRUEFEN, gnr = "81102")
	@RuleRequirement(Quartale.AQ)
	public static boolean knappschaftU10MissingZ001(RuleContext context, Patient patient) {
		return patient.hasLeistung("81102", context.billingQuartal)
				&& !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	@Rule(name = "Knappschaft U11 ohne gesicherte Z00.1", action = ActionType.UEBERPRUEFEN, gnr = "81120")
	@RuleRequirement(Quartale.AQ)
	public static boolean knappschaftU11MissingZ001(RuleContext context, Patient patient) {
		return patient.hasLeistung("81120", context.billingQuartal)
				&& !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	@Rule(name = "Knappschaft J2 ohne gesicherte Z00.3", action = ActionType.UEBERPRUEFEN, gnr = "81121")
	@RuleRequirement(Quartale.AQ)
	public static boolean knappschaftJ2MissingZ003(RuleContext context, Patient patient) {
		return patient.hasLeistung("81121", context.billingQuartal)
				&& !patient.hasDiagnose("Z00.3", true, context.billingQuartal);
	}

	/**
	 * Order matters. hasLeistungBeginntMit must stay before both getLeistungBeginntMit calls,
	 * because && short-circuits and the lookup then only runs when a 0300/0400 service exists in
	 * the billing quarter. Age is taken on that service's date. The bounds are exclusive: 6 < age
	 * < 9 accepts 7 and 8, so a child who is already 9 on that date is out. The earlier-billing
	 * check reads the Quartal.getBisVorjahr range, which is why BIS_VORJAHR is required.
	 */
	@Rule(name = "AOK Plus U10 (92302) bei 7 bis 8 jährigen möglich", action = ActionType.POTENTIAL, gnr = "92302", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean aokPlusU10Possible(RuleContext context, Patient patient) {
		return patient.hasIk(AOK_PLUS_IKS) && patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("92302", Quartal.getBisVorjahr(context.billingQuartal))
				&& 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9;
	}

	/**
	 * Exclusive bounds: 8 < age < 11 accepts 9 and 10.
	 */
	@Rule(name = "AOK Plus U11 (92303) bei 9 bis 10 jährigen möglich", action = ActionType.POTENTIAL, gnr = "92303", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean aokPlusU11Possible(RuleContext context, Patient patient) {
		return patient.hasIk(AOK_PLUS_IKS) && patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("92303", Quartal.getBisVorjahr(context.billingQuartal))
				&& 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11;
	}

	/**
	 * Exclusive bounds: 15 < age < 18 accepts 16 and 17.
	 */
	@Rule(name = "AOK Plus J2 (92304) bei 16 bis 17 jährigen möglich", action = ActionType.POTENTIAL, gnr = "92304", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean aokPlusJ2Possible(RuleContext context, Patient patient) {
		return patient.hasIk(AOK_PLUS_IKS) && patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("92304", Quartal.getBisVorjahr(context.billingQuartal))
				&& 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18;
	}



	/**
	 * Same checks as the AOK Plus variant, using TK_IKS. Both emit 92302, so an IK present in both
	 * strings would raise both rules.
	 */
	@Rule(name = "TK U10 (92302) bei 7 bis 8 jährigen möglich", action = ActionType.POTENTIAL, gnr = "92302", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean tkU10Possible(RuleContext context, Patient patient) {
		return patient.hasIk(TK_IKS) && patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("92302", Quartal.getBisVorjahr(context.billingQuartal))
				&& 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9;
	}

	@Rule(name = "TK U11 (92303) bei 9 bis 10 jährigen möglich", action = ActionType.POTENTIAL, gnr = "92303", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean tkU11Possible(RuleContext context, Patient patient) {
		return patient.hasIk(TK_IKS) && patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("92303", Quartal.getBisVorjahr(context.billingQuartal))
				&& 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11;
	}

	@Rule(name = "TK J2 (92304) bei 16 bis 17 jährigen möglich", action = ActionType.POTENTIAL, gnr = "92304", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean tkJ2Possible(RuleContext context, Patient patient) {
		return patient.hasIk(TK_IKS) && patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("92304", Quartal.getBisVorjahr(context.billingQuartal))
				&& 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18;
	}


	/**
	 * The age windows match the 9230x rules. The history check looks only for 81102, so an earlier
	 * 92302 does not stop this rule.
	 */
	@Rule(name = "Knappschaft U10 (81102) bei 7 bis 8 jährigen möglich    ", action = ActionType.POTENTIAL, gnr = "81102", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean knappschaftU10Possible(RuleContext context, Patient patient) {
		return patient.hasIk(KNAPPSCHAFT_IKS) && patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("81102", Quartal.getBisVorjahr(context.billingQuartal))
				&& 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9;
	}

	@Rule(name = "Knappschaft U11 (81120) bei 9 bis 10 jährigen möglich", action = ActionType.POTENTIAL, gnr = "81120", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean knappschaftU11Possible(RuleContext context, Patient patient) {
		return patient.hasIk(KNAPPSCHAFT_IKS) && patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("81120", Quartal.getBisVorjahr(context.billingQuartal))
				&& 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11;
	}

	@Rule(name = "Knappschaft J2 (81121) bei 16 bis 17 jährigen möglich", action = ActionType.POTENTIAL, gnr = "81121", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean knappschaftJ2Possible(RuleContext context, Patient patient) {
		return patient.hasIk(KNAPPSCHAFT_IKS) && patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("81121", Quartal.getBisVorjahr(context.billingQuartal))
				&& 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18;
	}

	/**
	 * Fires only when 92302 is billed in the billing quarter and the count over the getBisVorjahr
	 * range exceeds 1. A count of exactly 1 is tolerated. There is no IK check.
	 */
	@Rule(name = "AOK Plus oder TK U10 (92302) öfter als 1 Mal im Leben abgerechnet", action = ActionType.ENTFERNEN, gnr = "92302")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean aokPlusU10RepeatedBilling(RuleContext context, Patient patient) {
		return patient.hasLeistung("92302", context.billingQuartal)
				&& patient.getLeistungCount("92302", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * The count uses 92303, matching gnr, even though the rule name shows 92302.
	 */
	@Rule(name = "AOK Plus oder TK U11 (92302) öfter als 1 Mal im Leben abgerechnet", action = ActionType.ENTFERNEN, gnr = "92303")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean aokPlusU11RepeatedBilling(RuleContext context, Patient patient) {
		return patient.hasLeistung("92303", context.billingQuartal)
				&& patient.getLeistungCount("92303", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	@Rule(name = "AOK Plus oder TK J2 (92304) öfter als 1 Mal im Leben abgerechnet", action = ActionType.ENTFERNEN, gnr = "92304")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean aokPlusJ2RepeatedBilling(RuleContext context, Patient patient) {
		return patient.hasLeistung("92304", context.billingQuartal)
				&& patient.getLeistungCount("92304", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Knappschaft counterpart: only 81102 is counted, so 9230x billings never add to this count.
	 */
	@Rule(name = "Knappschaft U10 (81102) öfter als 1 Mal im Leben abgerechnet", action = ActionType.ENTFERNEN, gnr = "81102")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean knappschaftU10RepeatedBilling(RuleContext context, Patient patient) {
		return patient.hasLeistung("81102", context.billingQuartal)
				&& patient.getLeistungCount("81102", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	@Rule(name = "Knappschaft U11 (81120) öfter als 1 Mal im Leben abgerechnet", action = ActionType.ENTFERNEN, gnr = "81120")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean knappschaftU11RepeatedBilling(RuleContext context, Patient patient) {
		return patient.hasLeistung("81120", context.billingQuartal)
				&& patient.getLeistungCount("81120", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	@Rule(name = "Knappschaft J2 (81121) öfter als 1 Mal im Leben abgerechnet", action = ActionType.ENTFERNEN, gnr = "81121")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean knappschaftJ2RepeatedBilling(RuleContext context, Patient patient) {
		return patient.hasLeistung("81121", context.billingQuartal)
				&& patient.getLeistungCount("81121", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}


	/**
	 * Reverse check: the confirmed Z00.1 is present but neither GNR is billed in the quarter. Both
	 * codes sit in one pipe list, so either one suppresses the hint. There is no IK check, so
	 * patients of any insurer within the 7–8 window can match. The same ordering rule applies:
	 * hasLeistungBeginntMit must precede the date lookups.
	 */
	@Rule(name = "U-Vorsorgediagnose Z00.1 vorhanden, eventuell Abrechnungsziffer U-Untersuchung 92302 / 81102 noch nicht angesetzt", gnr = "92302/81102 ", action = ActionType.UEBERPRUEFEN, apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.AQ)
	public static boolean u10MissingExamCode(RuleContext context, Patient patient) {
		return !patient.hasLeistung("92302|81102", context.billingQuartal) && patient.hasDiagnose("Z00.1", true, context.billingQuartal)
				&& patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9;
	}

	/**
	 * Same as the U10 check with the 9–10 window; either 92303 or 81120 suppresses it.
	 */
	@Rule(name = "U-Vorsorgediagnose Z00.1 vorhanden, eventuell Abrechnungsziffer U-Untersuchung 92303 / 81120 noch nicht angesetzt", gnr = "92303/81120", action = ActionType.UEBERPRUEFEN, apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.AQ)
	public static boolean u11MissingExamCode(RuleContext context, Patient patient) {
		return !patient.hasLeistung("92303|81120", context.billingQuartal) && patient.hasDiagnose("Z00.1", true, context.billingQuartal)
				&& patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11;
	}

	/**
	 * J2 version: Z00.3 with the 16–17 window; either 92304 or 81121 suppresses it.
	 */
	@Rule(name = "J-Vorsorgediagnose Z00.3 gesichert vorhanden und eventuell Abrechnungsziffer J-Untersuchung noch nicht angesetzt", action = ActionType.UEBERPRUEFEN, gnr = "81121/92304", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.AQ)
	public static boolean j2MissingExamCode(RuleContext context, Patient patient) {
		return !patient.hasLeistung("92304|81121", context.billingQuartal) && patient.hasDiagnose("Z00.3", true, context.billingQuartal)
				&& patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18;
	}
}
