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
public class HzvAokVerahRule {

	private static final String aokIkList =
			"105998018|" +
					"106098317|" +
					"106198615|" +
					"107299005|" +
					"107799614|" +
					"107999013|" +
					"108299314";

	/**
	 * Schlägt den VERAH Zuschlag für P3 für Patienten vor, die in Sachsen in den HzV-Vertrag der AOK eingeschrieben sind,
	 * wenn im Quartal bereits eine P3, aber noch kein VERAH Zuschlag abgerechnet wurde.
	 */
	@Rule(
			name = "HzV AOK VERAH Zuschlag für chronisch Kranke (P3)",
			action = ActionType.NACHTRAGEN,
			gnr = "VERAH",
			hzv = Hzv.SN_AOK)
	@RuleRequirement({ Quartale.AQ })
	public static boolean verahSurchargeDue(RuleContext context, Patient patient) {
		// Only presence is checked: a single VERAH entry in the billing quarter blocks the
		// suggestion, so two P3 and one VERAH give false. Both codes come from Hzv.SN_AOK, the
		// same contract as the annotation's hzv.
		return !patient.hasLeistung(Hzv.SN_AOK.gnr("VERAH"), context.billingQuartal) // Quartal hat noch keine VERAH Ziffer
				&& patient.hasLeistung(Hzv.SN_AOK.gnr("0003"), context.billingQuartal); // aber P3
	}

	@RulePrerequisite
	public static boolean isInSachsen(RuleContext context) {
		return context.isKv("Sachsen");
	}

	@RulePrerequisite
	public static boolean isAokEnrolled(RuleContext context, Patient patient) {
		// The IK list, HzV status and the SN_AOK contract must all hold.
		return patient.hasIk(aokIkList)
				&& context.isHzvPatient(patient)
				&& patient.hasHzvVertrag(Hzv.SN_AOK);
	}
}
