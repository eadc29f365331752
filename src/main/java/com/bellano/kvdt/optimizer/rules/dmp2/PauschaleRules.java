/*
 * Matches cataract operation codes against lens cost codes, day by day, for the Hessen KV. Each
 * rule flags for review a date on which one side is billed and the other is not. The operation
 * side is tested as exact codes. The lens side is tested as prefixes.
 */
package com.bellano.kvdt.optimizer.rules.dmp2;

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

@Rules(RuleCategory.PAUSCHALEN)
public class PauschaleRules {

	/**
	 * Returns true only for the Hessen KV of the context.
	 */
	@RulePrerequisite
	public static boolean isHessen(RuleContext ruleContext) {
		return ruleContext.isKv("Hessen");
	}

	/**
	 * Same patient test as the other rule classes: isHzvPatientInBillingQuartal must be true and
	 * isHzvPatient must be false.
	 */
	@RulePrerequisite
	public static boolean isPatientEligible(RuleContext ruleContext, Patient patient) {
		return ruleContext.isHzvPatientInBillingQuartal(patient) && !ruleContext.isHzvPatient(patient);
	}

	@Rule(name = "Katarakt OP ohne Kosten für Linse.", action = ActionType.UEBERPRUEFEN, gnr = "31350|31351|31331|31332|31333", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean kataraktOpOhneLinse(RuleContext ruleContext, Patient patient, String gnrs, Date date) {
		// The body checks the KV again, so the rule itself yields false for any KV other than
		// Hessen.
		if (!ruleContext.isKv("Hessen")) {
			return false;
		}
		// The lens side uses hasLeistungBeginntMit, so any code starting with 90401, 90402 or
		// 90403 on the date counts. This matches the starred entries in the gnr of the lens rule
		// below.
		return patient.hasLeistung(gnrs, ruleContext.billingQuartal, date) && !patient.hasLeistungBeginntMit("90401|90402|90403", ruleContext.billingQuartal, date);
	}

	@Rule(name = "Kosten für Linse ohne Katarakt OP.", action = ActionType.UEBERPRUEFEN, gnr = "90401*|90402*|90403*", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean linseOhneKataraktOp(RuleContext ruleContext, Patient patient, String gnrs, Date date) {
		// Same KV check as in the operation rule, so a non-Hessen context returns false.
		if (!ruleContext.isKv("Hessen")) {
			return false;
		}
		// The caller-supplied gnrs are found on the date, but none of the five operation codes is,
		// tested with hasLeistung. That lens billing is then flagged for review.
		return patient.hasLeistung(gnrs, ruleContext.billingQuartal, date) && !patient.hasLeistung("31350|31351|31331|31332|31333", ruleContext.billingQuartal, date);
	}
}
