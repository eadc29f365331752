/*
 * Flags the Berlin care-structure codes listed in the rule's gnr for removal. The prerequisites
 * require the Berlin KV and a patient who is HzV in the billing quarter by
 * isHzvPatientInBillingQuartal but not by isHzvPatient. The rule then only checks that the gnr it
 * receives is billed in the billing quarter.
 */
package com.bellano.kvdt.optimizer.rules.sondervertraegeberlin;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Quartale;

@Rules(RuleCategory.SONDERVERTRAEGE)
public class BerlinCareContractRules {

	@RulePrerequisite
	public static boolean isBerlinRegion(RuleContext context) {
		return context.isKv("Berlin");
	}

	@RulePrerequisite
	public static boolean isBerlinContractEnded(RuleContext context, Patient patient) {
		return context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient);
	}

	@Rule(name = "Betreuungsstrukturverträge wurden gekündigt, 99009-99012, 99040-99043 nicht mehr abrechenbar", action = ActionType.ENTFERNEN, gnr = "99009|99010|99011|99012|99040|99041|99042|99043")
	@RuleRequirement(Quartale.AQ)
	public static boolean removeBerlinCareGnr(RuleContext context, Patient patient, String gnr) {
		return patient.hasLeistung(gnr, context.billingQuartal);
	}

}
