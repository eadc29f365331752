/*
 * Under the ZUSCHLAG category, flags the hygiene surcharge 13295 for adding when a base flat rate
 * is billed without it in the quarter. The specialty prerequisite has the same body as in
 * FlatRateRules. The patient prerequisite requires a non-HZV patient with one of 13290–13292. The
 * single rule then checks whether 13295 is absent.
 */
package com.bellano.kvdt.optimizer.rules.angiology;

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

@Rules(RuleCategory.ZUSCHLAG)
public class SurchargeRules {

	private static final LanrSuffixPredicate specialtyCode = new LanrSuffixPredicate("24");

	/**
	 * Shared by the prerequisite and the rule, so both test the same three base flat rates.
	 */
	private static final String grundpauschaleCodes = "13290|13291|13292";

	@RulePrerequisite
	public static boolean inAngiologySpecialty(RuleContext ctx) {
		return ctx.hasMatchingFachgruppe(specialtyCode);
	}

	@RulePrerequisite
	public static boolean isEligibleForSurcharge(RuleContext ctx, Patient patient) {
		return !ctx.isHzvPatient(patient)
				&& patient.hasLeistung(grundpauschaleCodes, ctx.billingQuartal);
	}

	/**
	 * NACHTRAGEN action: 13291 billed without 13295 gives true, and once 13295 is present the
	 * result is false.
	 */
	@Rule(name = "Hygienezuschlag zu den Gebührenordnungspositionen 13290 bis 13292 (13295)", action = ActionType.NACHTRAGEN, gnr = "13295")
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurchargeMissing(RuleContext ctx, Patient patient) {
		return !patient.hasLeistung("13295", ctx.billingQuartal)
				&& patient.hasLeistung(grundpauschaleCodes, ctx.billingQuartal);
	}
}
