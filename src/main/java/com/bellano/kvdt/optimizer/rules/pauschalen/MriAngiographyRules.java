/*
 * Flags MRT angiographies of chapter 34.4.7 that are billed on the same day as other MRT
 * examinations or as each other, under the same context prerequisite as the dialysis rules. Both
 * checks are daily and receive the specific gnr being tested and the day.
 */
package com.bellano.kvdt.optimizer.rules.pauschalen;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Date;

/**
 * Regeln zu MRT-Angiographien (Kapitel 34.4.7).
 */
@Rules(RuleCategory.PAUSCHALEN)
public class MriAngiographyRules {
	
	@RulePrerequisite
	public static boolean isMriContext(RuleContext ctx, Patient pat) {
		return ctx.isHzvPatientInBillingQuartal(pat) && !ctx.isHzvPatient(pat);
	}

	@Rule(name="MRT-Angiographien des Kap. 34.4.7 bei besonderer Begründung neben MRT-Untersuchungen der Kapitel 34.4.1 bis 34.4.6 abrechenbar", 
			gnr="34470|34475|34480|34485|34486|34489|34490",
			action=ActionType.UEBERPRUEFEN,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean mriAngioWithMri(RuleContext ctx, Patient p, String gnr, Date day) {
		// Fires when the given angiography number and at least one of the listed MRT examination
		// numbers are billed on the same day.
		return p.hasLeistung(gnr, ctx.billingQuartal, day) && p.hasLeistung("34410|34411|34420|34421|34422|34430|34431|34440|34441|34442|34450|34451|34452|34460", ctx.billingQuartal, day);
	}
	
	@Rule(name="Mehrere MRT-Angiographien des Kap. 34.4.7 in derselben Sitzung nur mit Begründung möglich", 
			gnr="34470|34475|34480|34485|34486|34489|34490",
			action=ActionType.UEBERPRUEFEN,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean multipleMriAngio(RuleContext ctx, Patient p, String gnr, Date day) {
		// The given gnr must be billed on the day, and the count of the seven angiography numbers,
		// taken with that day, must exceed 1; 34470 plus 34475 gives 2 and fires.
		return p.hasLeistung(gnr, ctx.billingQuartal, day) && p.getLeistungCountFromDate("34470|34475|34480|34485|34486|34489|34490", ctx.billingQuartal, day) > 1;
	}

}
