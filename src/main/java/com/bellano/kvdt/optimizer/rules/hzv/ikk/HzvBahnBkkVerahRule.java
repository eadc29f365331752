/*
 * Suggests adding the Bahn BKK VERAH surcharge Z3 in the billing quarter when the patient already
 * has a P3 (0003) there but no Z3 yet. Two methods marked as prerequisites gate the suggestion:
 * the practice's KV must be Sachsen, and the patient must match a listed IK, be an HzV patient and
 * hold the nationwide Bahn BKK HzV contract. All members are static; the IK list is the only
 * shared state.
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
public class HzvBahnBkkVerahRule {

	/**
	 * Each entry except the last ends with a pipe, so adding an IK means adding a pipe to the
	 * current final entry too.
	 */
	private static final String bahnBkkIkList =
			"108434875|" +
					"108539520|" +
					"108734889|" +
					"108939535|" +
					"108939546|" +
					"109531272|" +
					"109920514|" +
					"109920525|" +
					"109920536|" +
					"109920547|" +
					"109920558|" +
					"109920569|" +
					"109928636|" +
					"109929114|" +
					"109929249|" +
					"109936829|" +
					"109936830|" +
					"109936841|" +
					"109936852|" +
					"109936863|" +
					"109936874|" +
					"109937944|" +
					"109937955|" +
					"109938319|" +
					"109938320|" +
					"109938331|" +
					"109938342|" +
					"109938353|" +
					"109938503";

	/**
	 * Schlägt den VERAH Zuschlag Z3 für P3 für Patienten vor, die in Sachsen in den HzV-Vertrag der Bahn BKK eingeschrieben sind.
	 */
	@Rule(
			name = "HzV Bahn BKK VERAH-Zuschlag Z3 auf jede vergütete P3",
			action = ActionType.NACHTRAGEN,
			gnr = "Z3",
			hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({ Quartale.AQ })
	public static boolean verahSurchargeDue(RuleContext context, Patient patient) {
		// Quartal hat noch keine VERAH Ziffer
		// aber P3 ...
		return !patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("Z3"), context.billingQuartal)
				&& patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0003"), context.billingQuartal);
	}

	@RulePrerequisite
	public static boolean isInSachsen(RuleContext context) {
		// The KV is checked by its name string.
		return context.isKv("Sachsen");
	}

	@RulePrerequisite
	public static boolean isBahnBkkEnrolled(RuleContext context, Patient patient) {
		// Short-circuit order means the context and contract checks run only for patients whose IK
		// matched the list.
		return patient.hasIk(bahnBkkIkList)
				&& context.isHzvPatient(patient)
				&& patient.hasHzvVertrag(Hzv.BUNDESWEIT_BAHNBKK);
	}
}
