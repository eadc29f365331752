package com.bellano.kvdt.optimizer.rules.hzv;

import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;

@Rules(RuleCategory.ZUSCHLAG_HZV)
public class AokSurchargeRules {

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
	public static boolean eligibleForAok(RuleContext ctx, Patient pat) {
		// Applies the same three-part patient check as AokChildRules.eligibleForAok, with IK, HZV
		// status and contract all required.
		return pat.hasIk(ikList) && ctx.isHzvPatient(pat) && pat.hasHzvVertrag(Hzv.BW_AOK);
	}
}
