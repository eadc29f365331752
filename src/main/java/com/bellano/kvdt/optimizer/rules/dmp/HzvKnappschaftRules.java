/*
 * Suggests HZV Knappschaft actions around code 81110 for Hamburg patients who pass the patient
 * prerequisite. Both rules require a service starting with 0300 in the billing quarter. Their
 * 81110 history windows split the cases: 81110 in the billing quarter or the two before blocks
 * enrolment, and 81110 in one of the three quarters before the billing quarter, but not in it,
 * yields the quarterly flat rate.
 */
package com.bellano.kvdt.optimizer.rules.dmp;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;

@Rules(RuleCategory.SONDERVERTRAEGE)
public class HzvKnappschaftRules {

	/**
	 * Pipe-separated IK list that the enrolment rule passes to hasIk. Its contents match the list
	 * of the same name in VorsorgeRules.
	 */
	private static final String knappschaftIks =
			"103505006|109906402|109906435|109919500|109990553|109919511|109905003|100105006|100705002|101005007|101305000|101505002|102105000|103105002|104405007|105505001|"
			+ "106005008|106205000|106305001|106405002|106505003|106905007|107405004|107705007|107805008|108005002|108405006|109305007|109505009|109705001|109990508|109906914";

	/**
	 * Returns true only for the Hamburg KV of the context.
	 */
	@RulePrerequisite
	public static boolean isHamburg(RuleContext ruleContext) {
		return ruleContext.isKv("Hamburg");
	}

	/**
	 * Same patient test as the other rule classes: in the HZV set for the billing quarter by
	 * isHzvPatientInBillingQuartal, yet not by isHzvPatient.
	 */
	@RulePrerequisite
	public static boolean isPatientEligible(RuleContext ruleContext, Patient patient) {
		return ruleContext.isHzvPatientInBillingQuartal(patient) && !ruleContext.isHzvPatient(patient);
	}

	@Rule(name = "HZV Knappschaft Einschreibung möglich", action = ActionType.POTENTIAL, gnr = "81110")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ })
	public static boolean hzvKnappschaftEinschreibung(RuleContext ruleContext, Patient patient) {
		// Enrolment is flagged when three things hold: the patient's IK is in the list, a service
		// starting with 0300 exists in the billing quarter, and 81110 is absent from the billing
		// quarter and from quartalMinus1 and quartalMinus2. For example, 81110 billed in
		// quartalMinus2 blocks the flag, while 81110 billed only in quartalMinus3 does not.
		return patient.hasIk(knappschaftIks)
				&& patient.hasLeistungBeginntMit("0300", ruleContext.billingQuartal)
				&& !patient.hasLeistung("81110", Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1, ruleContext.quartalMinus2));
	}

	@Rule(name = "HZV Knappschaft Quartalspauschale (81110) möglich", action = ActionType.NACHTRAGEN, gnr = "81110")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean hzvKnappschaftQuartalspauschale(RuleContext ruleContext, Patient patient) {
		// There is no IK check here. The rule proposes 81110 when a 0300 service is billed now,
		// 81110 is not yet billed now, and 81110 appears in one of the three preceding quarters.
		// For example, 81110 in quartalMinus1 makes this true, while the enrolment rule returns
		// false for the same patient.
		return patient.hasLeistungBeginntMit("0300", ruleContext.billingQuartal)
				&& !patient.hasLeistung("81110", ruleContext.billingQuartal)
				&& patient.hasLeistung("81110", Arrays.asList(ruleContext.quartalMinus1, ruleContext.quartalMinus2, ruleContext.quartalMinus3));
	}
}
