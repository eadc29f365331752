/*
 * Holds the checks for the hygiene surcharge 17215 in specialty group 54. Two prerequisite methods
 * limit evaluation to that specialty and to patients for whom isHzvPatient is false. One rule,
 * with action NACHTRAGEN, tests the services of the billing quarter.
 */
package com.bellano.kvdt.optimizer.rules.hygiene;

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

/**
 * Surcharge regeln fuer den Hygienezuschlag 17215 (Fachgruppe 54).
 */
@Rules(RuleCategory.ZUSCHLAG)
public class HygieneSurchargeRules {

	/**
	 * LANR suffix predicate for "54", which matchesSpecialty hands to hasMatchingFachgruppe.
	 */
	private static final LanrSuffixPredicate specialtyCode = new LanrSuffixPredicate(
			"54");

	@RulePrerequisite
	public static boolean matchesSpecialty(RuleContext context) {
		return context.hasMatchingFachgruppe(specialtyCode);
	}

	@RulePrerequisite
	public static boolean isEligible(RuleContext context, Patient patient) {
		return !context.isHzvPatient(patient);
	}

	@Rule(name = "Hygienezuschlag zu der Gebührenordnungsposition 17210 (17215)",
			action = ActionType.NACHTRAGEN,
			gnr = "17215")
	@RuleRequirement(Quartale.AQ)
	public static boolean needsHygieneSurcharge17215(RuleContext context, Patient patient) {
		// True only when 17210 is billed in the billing quarter and 17215 is not; an existing
		// 17215 ends the check at the first test.
		return !patient.hasLeistung("17215", context.billingQuartal)
				&& patient.hasLeistung("17210", context.billingQuartal);
	}

}
