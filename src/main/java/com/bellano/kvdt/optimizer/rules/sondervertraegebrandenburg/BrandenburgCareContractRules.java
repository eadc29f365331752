/*
 * Flags the Brandenburg care-structure codes 93511 to 93514 for removal, using the same scheme as
 * the Berlin rules. The prerequisites require the Brandenburg KV and a patient who counts as HzV
 * in the billing quarter but not as a current HzV patient. The rule checks only that the given gnr
 * is billed in the billing quarter.
 */
package com.bellano.kvdt.optimizer.rules.sondervertraegebrandenburg;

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
public class BrandenburgCareContractRules {

	@RulePrerequisite
	public static boolean isBrandenburgRegion(RuleContext context) {
		return context.isKv("Brandenburg");
	}

	@RulePrerequisite
	public static boolean isBrandenburgContractEnded(RuleContext context, Patient patient) {
		return context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient);
	}

	@Rule(name = "Betreuungsstrukturverträge wurden gekündigt, 93511-93514 nicht mehr abrechenbar", action = ActionType.ENTFERNEN, gnr = "93511|93512|93513|93514")
	@RuleRequirement(Quartale.AQ)
	public static boolean removeBrandenburgCareGnr(RuleContext context, Patient patient, String gnr) {
		return patient.hasLeistung(gnr, context.billingQuartal);
	}

}
