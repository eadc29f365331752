/*
 * Flags a missing VERAH surcharge for BKK Spectrum HzV patients in Sachsen. The prerequisites
 * select the Sachsen KV and patients with a listed IK, context.isHzvPatient true and the
 * BUNDESWEIT_BKKSPECTRUM contract, and the single rule reports with NACHTRAGEN that Z2 should be
 * added.
 */
package com.bellano.kvdt.optimizer.rules.hzv.ikk;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;

@Rules(RuleCategory.ZUSCHLAG_HZV)
public class BkkSpectrumRules {

	private static final String bkkSpectrumIks = "102122557|103725364|106431572|101931440|105723301|101922757|102031410|103526615|107832012|108036577|107829563|102122660|103523440|106329225|108035612|106492393|102137985|108036441";
	
	@RulePrerequisite
	public static boolean inSachsen(RuleContext context) {
		return context.isKv("Sachsen");
	}
	
	@RulePrerequisite
	public static boolean isBkkSpectrumPatient(RuleContext context, Patient patient) {
		// Unlike the Sachsen-Anhalt prerequisites, isHzvPatient must be true here, and the patient
		// also needs the BKK Spectrum contract.
		return patient.hasIk(bkkSpectrumIks) && context.isHzvPatient(patient) 
				&& patient.hasHzvVertrag(Hzv.BUNDESWEIT_BKKSPECTRUM);
	}
	
	@Rule(name="HzV BKK Spectrum VERAH Zuschlag Z2 auf P3", action=ActionType.NACHTRAGEN, gnr="Z2", hzv=Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement(Quartale.AQ)
	public static boolean isZ2Missing(RuleContext context, Patient patient) {
		// Both codes come from the contract's gnr mapping; the rule fires when 0003 is billed in
		// the billing quarter but Z2 is not.
		return !patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("Z2"), context.billingQuartal)
				&& patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0003"), context.billingQuartal);
	}
}
