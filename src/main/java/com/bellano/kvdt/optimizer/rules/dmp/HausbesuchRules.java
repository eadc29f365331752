/*
 * Checks, day by day, how home-visit codes and their Wegepauschale codes appear together for
 * patients in the Hamburg KV. Two prerequisites come first: one tests the KV of the context, the
 * other tests each patient. Each daily rule then calls hasLeistung on one date of the billing
 * quarter and pairs the visit codes with their Wegepauschale codes. A missing counterpart gives
 * NACHTRAGEN. A regular visit with an acute Wegepauschale, or an acute visit with a regular one,
 * gives UEBERPRUEFEN. A Wegepauschale on the same day as 01413 gives ENTFERNEN.
 */
package com.bellano.kvdt.optimizer.rules.dmp;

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

@Rules(RuleCategory.HAUS_UND_HEIM)
public class HausbesuchRules {

	/**
	 * Returns true only when the context reports the Hamburg KV. Every other KV gets false here,
	 * before any rule below is tested.
	 */
	@RulePrerequisite
	public static boolean isHamburg(RuleContext ruleContext) {
		return ruleContext.isKv("Hamburg");
	}

	/**
	 * Both calls must come out a certain way for the patient to pass: isHzvPatientInBillingQuartal
	 * must be true and isHzvPatient must be false. The same test appears in every rule class of
	 * this package and in the dmp2 classes.
	 */
	@RulePrerequisite
	public static boolean isPatientEligible(RuleContext ruleContext, Patient patient) {
		return ruleContext.isHzvPatientInBillingQuartal(patient) && !ruleContext.isHzvPatient(patient);
	}
	
	// Regelhausbesuch (01410, 01414, 01721 oder 05230) ohne die Wegepauschale des Regelhausbesuchs,
	// akuter Hausbesuch (01411 oder 01412 oder 01415 oder 01418) und / oder die Wegepauschale des akuten Hausbesuchs
	
	@Rule(name = "Regelhausbesuch (01410, 01414, 01721, 05230) ohne Wegepauschale", action = ActionType.NACHTRAGEN, gnr = "97234/97235/97236/97160", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean regelhausbesuchOhneWegepauschale(RuleContext ruleContext, Patient patient, Date date) {
		// True when the regular visit codes are found on the given date but the Wegepauschale
		// codes 97234, 97235, 97236 and 97160 are not. The annotation's gnr names those
		// Wegepauschale codes as the ones to add. For example, 01410 alone on a date gives true,
		// while 01410 with 97235 on the same date gives false.
		return patient.hasLeistung("01410|01414|01721|05230", ruleContext.billingQuartal, date)
				&& !patient.hasLeistung("97234|97235|97236|97160", ruleContext.billingQuartal, date);
	}

	/**
	 * Acute counterpart of the rule above. It pairs the visit codes 01411, 01412, 01415 and 01418
	 * with the acute Wegepauschale codes 97237, 97238, 97239 and 97161, and it also looks only at
	 * the same date.
	 */
	@Rule(name = "Akuthausbesuch (01411, 01412, 01415, 01418) ohne Wegepauschale", action = ActionType.NACHTRAGEN, gnr = "97237/97238/97239/97161", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean akuthausbesuchOhneWegepauschale(RuleContext ruleContext, Patient patient, Date date) {
		return patient.hasLeistung("01411|01412|01415|01418", ruleContext.billingQuartal, date)
				&& !patient.hasLeistung("97237|97238|97239|97161", ruleContext.billingQuartal, date);
	}

	//Wegepauschale der Regelhausbesuchs ohne die erbrachte Leistung Regelhausbesuch am gleichen Behandlungstag
	
	@Rule(name = "Wegepauschale des Regelhausbesuchs ohne Regelhausbesuch (01410, 01414, 01721, 05230)", action = ActionType.NACHTRAGEN, gnr = "01410/01414/01721/05230", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean wegepauschaleOhneRegelhausbesuch(RuleContext ruleContext, Patient patient, Date date) {
		// Reverse of the regular-visit check: a regular Wegepauschale is on the date but the visit
		// is not. The gnr therefore proposes adding the visit codes. For example, 97234 alone on a
		// date gives true, and 97234 with 01414 gives false.
		return !patient.hasLeistung("01410|01414|01721|05230", ruleContext.billingQuartal, date)
				&& patient.hasLeistung("97234|97235|97236|97160", ruleContext.billingQuartal, date);

	}

	//Wegepauschale des akuten Hausbesuchs ohne die erbrachte Leistung Akuter Hausbesuch am gleichen Behandlungstag
	
	@Rule(name = "Wegepauschale des Akuthausbesuchs ohne Akuthausbesuch (01411, 01412, 01415, 01418)", action = ActionType.NACHTRAGEN, gnr = "01411/01412/01415/01418", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean wegepauschaleOhneAkuthausbesuch(RuleContext ruleContext, Patient patient, Date date) {
		// Same reverse test for the acute pair: an acute Wegepauschale without an acute visit on
		// that date proposes the acute visit codes.
		return !patient.hasLeistung("01411|01412|01415|01418", ruleContext.billingQuartal, date)
				&& patient.hasLeistung("97237|97238|97239|97161", ruleContext.billingQuartal, date);
	}

	// Regelhausbesuch (01410, 01414, 01721 oder 05230) und die Wegepauschale des akuten Hausbesuchs,
	
	@Rule(name = "Regelhausbesuch und Akuthausbesuchswegepauschale am Behandlungstag nicht nebeneinander abrechenbar, es sei denn der Patient wurde mehrfach am gleichen "
			+ "Tag besucht", action = ActionType.UEBERPRUEFEN, gnr = "97237|97238|97239|97161", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean regelhausbesuchWegepauschaleKonflikt(RuleContext ruleContext, Patient patient, String gnrs, Date date) {
		// The gnrs argument comes from the caller and is looked up on the same date as the regular
		// visit codes. The action is UEBERPRUEFEN, not ENTFERNEN, because the rule name allows
		// both codes when the patient was visited more than once that day.
		return patient.hasLeistung("01410|01414|01721|05230", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnrs, ruleContext.billingQuartal, date);
	}
	
	// akuter Hausbesuch (01411 oder 01412 oder 01415 oder 01418) und / oder die Wegepauschale des Regelhausbesuchs
	
	@Rule(name = "Akuthausbesuch und Regelhausbesuchswegepauschale am Behandlungstag nicht nebeneinander abrechenbar, es sei denn der Patient wurde mehrfach am gleichen "
			+ "Tag besucht", action = ActionType.UEBERPRUEFEN, gnr = "97234|97235|97236|97160", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean akuthausbesuchWegepauschaleKonflikt(RuleContext ruleContext, Patient patient, String gnrs, Date date) {
		// Mirror of the conflict above: an acute visit together with the caller-supplied gnrs on
		// one date. The annotation lists the regular Wegepauschale codes for gnr.
		return patient.hasLeistung("01411|01412|01415|01418", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnrs, ruleContext.billingQuartal, date);

	}
	
	//Wegepauschale zur Abrechnung von Hausbesuch bei Mitbesuch am gleichen Behandlungstag
	
	@Rule(name = "Wegepauschale bei Mitbesuch", action = ActionType.ENTFERNEN, gnr = "97234|97235|97236|97160|97237|97238|97239|97161", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean wegepauschaleBeiMitbesuch(RuleContext ruleContext, Patient patient, String gnrs, Date date) {
		// When 01413 and the caller-supplied gnrs share a date, the rule proposes ENTFERNEN. The
		// gnr list covers both the regular and the acute Wegepauschale codes.
		return patient.hasLeistung("01413", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnrs, ruleContext.billingQuartal, date);
	}
}
