/*
 * Adds surcharge codes for patients in the Bayern LKK HzV contract. Two prerequisites limit the
 * rules to the Bayern KV and to HzV patients who have an IK from lkkIks and the BAYERN_LKK
 * contract. Three rules then look at the contract's 0000 or 0003 service in the billing quarter.
 * P2A and P2B split patients billed 0000 by insured type, member versus pensioner. The VERAH rule
 * counts the qualifying services to fill the action's count and value.
 */
package com.bellano.kvdt.optimizer.rules.hzv.bkk;

import com.bellano.kvdt.data.EBM;
import com.bellano.kvdt.model.Action;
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
import com.bellano.kvdt.optimizer.misc.Versichertenart;

@Rules(RuleCategory.ZUSCHLAG_HZV)
public class BayernLkkSurcharge {

	/**
	 * Pipe-separated IK list, passed whole to hasIk in the same form as the other IK arguments in
	 * these rules, so a new IK is appended as one more pipe-separated entry.
	 */
	private static final String lkkIks = "100609049|102108731|103708751|103708773|104208769|105208795|105508787|105508890|"
			+ "106408802|106908874|108008880|108508863|108608820|108609148|108808844|108809059|109008837|109108850|109308818";

	@RulePrerequisite
	public static boolean isBayernRegion(RuleContext context) {
		return context.isKv("Bayern");
	}

	@RulePrerequisite
	public static boolean isLkkInsured(RuleContext context, Patient patient) {
		return patient.hasIk(lkkIks) && context.isHzvPatient(patient) && patient.hasHzvVertrag(Hzv.BAYERN_LKK);
	}

	@Rule(name = "HzV LKK Zuschlag Grundpauschale P2A", action = ActionType.NACHTRAGEN, gnr = "P2A", hzv = Hzv.BAYERN_LKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasBasicFeeP2a(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), context.billingQuartal) && patient.isVersichertenArt(Versichertenart.MITGLIED);
	}

	@Rule(name = "HzV LKK Zuschlag Grundpauschale P2B", action = ActionType.NACHTRAGEN, gnr = "P2B", hzv = Hzv.BAYERN_LKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasBasicFeeP2b(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), context.billingQuartal) && patient.isVersichertenArt(Versichertenart.RENTNER);
	}

	@Rule(name = "HzV LKK Zuschlag VERAH", action = ActionType.NACHTRAGEN, gnr = "VERAH", hzv = Hzv.BAYERN_LKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean lkkVerahSurcharge(RuleContext context, Patient patient, Action action) {
		// count ends at 0, 1 or 2. For example, a pensioner with both 0000 and 0003 in the billing
		// quarter gives 2, a member with only 0003 gives 1, and a member with only 0000 gives 0.
		int count = 0;
		if (patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0000"), context.billingQuartal) && patient.isVersichertenArt(Versichertenart.RENTNER)) {
			count++;
		}
		if (patient.hasLeistung(Hzv.BAYERN_LKK.gnr("0003"), context.billingQuartal)) {
			count++;
		}
		if (count > 0) {
			// The action is filled only on a match: count becomes the number of qualifying
			// services and potential becomes the EBM value of the contract's VERAH code. With
			// count 0 the action is left untouched and false is returned.
			action.setCount(count);
			action.setPotential(EBM.getWert(Hzv.BAYERN_LKK.gnr("VERAH")));
			return true;
		}
		return false;
	}

}
