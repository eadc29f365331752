/*
 * Follows the same pseudo-code selection as GastroPseudoCodeRule, but for contract
 * Hzv.BW_AOK_KARDIO. After the KV and patient prerequisites pass, pickPseudoCode returns null when
 * P1 or P1UE is billed, or when 88192 and 88194 are both absent in the billing quarter. Otherwise
 * it returns a code string chosen from the two previous quarters.
 */
package com.bellano.kvdt.optimizer.rules.hzv;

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

import java.util.Arrays;

@Rules(RuleCategory.HZV)
public class KardioPseudoCodeRule {

	/**
	 * Same IK list as AokChildRules; changes must be repeated there.
	 */
	private static final String ikList = "106818216|106818249|106818261|106918228|106918251|107018414|107018425"
			+ "|107018436|107118233|107118277|107310306|107415507|107415518|107415541|107415596|107515520"
			+ "|107515564|107515575|107515586|107615532|107615554|107815705|107815716|107815727|107815738"
			+ "|107815749|107815750|107815761|107815772|107815783|107815794|107815807|108018007|108018110"
			+ "|108018121|108018132|108018325|108018336|108018347|108018358|108018369|108018519|108018520"
			+ "|108018531|108018542|108018553|108018564";

	@RulePrerequisite
	public static boolean inRegion(RuleContext ctx) {
		return ctx.isKv("Baden-Württemberg");
	}

	@RulePrerequisite
	public static boolean eligibleForKardio(RuleContext ctx, Patient pat) {
		return pat.hasIk(ikList) && ctx.isHzvPatient(pat) && pat.hasHzvVertrag(Hzv.BW_AOK_KARDIO);
	}

	@Rule(
			name = "HzV AOK KV-Schein Pseudoziffer (88192, 88194) ohne HzV-Schein Grundpauschale (P1, P1UE)",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.BW_AOK_KARDIO)
	@RuleRequirement({
		Quartale.AQ
	})
	public static String pickPseudoCode(RuleContext ctx, Patient pat) {
		// A billed P1 or P1UE in the billing quarter returns null before any other lookup.
		if (pat.hasLeistung(Hzv.BW_AOK_KARDIO.gnr("P1|P1UE"), ctx.billingQuartal))
			return null;

		// These codes are plain strings, not passed through Hzv.BW_AOK_KARDIO.gnr, and are checked
		// in the billing quarter only.
		if (!pat.hasLeistung("88192|88194", ctx.billingQuartal))
			return null;

		// The order matters. With 0000 and 0004 both present in the prior two quarters, the result
		// is "0000".
		if (pat.hasLeistung(Hzv.BW_AOK_KARDIO.gnr("0000"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2)))
			return "0000";

		if (pat.hasLeistung(Hzv.BW_AOK_KARDIO.gnr("0004"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2)))
			return "0004";

		// With neither code in quartalMinus1 or quartalMinus2, the default is "0000". For example,
		// a patient with only 0004 one quarter ago gets "0004", and one with nothing gets "0000".
		return "0000";
	}
}
