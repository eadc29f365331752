/*
 * Proposes adding the hygiene surcharges 01858, 01859 and 01907 for a day on which their base
 * position was billed in the billing quarter but the surcharge was not. The prerequisite restricts
 * these rules to patients in the KV Sachsen for whom isHzvPatientInBillingQuartal holds but
 * isHzvPatient does not. Each daily rule checks its surcharge on the date first, then its base
 * position.
 */
package com.bellano.kvdt.optimizer.rules.dmp3;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Date;

@Rules(RuleCategory.SPEZIELLE_VERSORGUNGSBEREICHE)
public class HygieneSurchargeRules {

	@RulePrerequisite
	public static boolean isEligible(RuleContext context, Patient patient) {
		return context.isHzvPatientInBillingQuartal(patient) && 
				!context.isHzvPatient(patient) &&
				context.isKv("Sachsen");
	}
	
	@Rule(name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 01854 (01858)", action = ActionType.NACHTRAGEN, gnr = "01858", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge01858(RuleContext context, Patient patient, Date date) {
		// Checking the surcharge first keeps a surcharge already billed on this date from being
		// proposed a second time.
		if (patient.hasLeistung("01858", context.billingQuartal, date)) {
			return false;
		}
		
		return patient.hasLeistung("01854", context.billingQuartal, date);
	}
	
	@Rule(name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 01855 (01859)", action = ActionType.NACHTRAGEN, gnr = "01859", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge01859(RuleContext context, Patient patient, Date date) {
		if (patient.hasLeistung("01859", context.billingQuartal, date)) {
			return false;
		}
		
		return patient.hasLeistung("01855", context.billingQuartal, date);
	}
	
	@Rule(name = "Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 01904 und 01905 (01907)", action = ActionType.NACHTRAGEN, gnr = "01907", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge01907(RuleContext context, Patient patient, Date date) {
		if (patient.hasLeistung("01907", context.billingQuartal, date)) {
			return false;
		}
		
		// The pipe-separated list lets either base position match, so a day with only 01905 and no
		// 01907 returns true.
		return patient.hasLeistung("01904|01905", context.billingQuartal, date);
	}
}
