package com.bellano.kvdt.optimizer.rules.nephrology;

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

/**
 * Surcharge regeln fuer die nephrologische Grundversorgung (Fachgruppe 29).
 */
@Rules(RuleCategory.ZUSCHLAG)
public class NephrologySurchargeRules {

	private static final LanrSuffixPredicate specialtyCode = new LanrSuffixPredicate("29");

	/**
	 * Pipe-separated alternatives, so a patient qualifies with any one of the three base flat
	 * rates in the billing quarter.
	 */
	private static final String baseGnrs = "13590|13591|13592";

	/** GNRs, die neben dem Zuschlag 13594 erlaubt sind. */
	private static final String allowedGnrsWithout13594 = "|01444|01450|01640|01641|01642|01647|01648|01660|01670|01671|01672|13590|13591|13592|13595|13596|13597|13598|32001|";
	/** GNRs, die neben dem Zuschlag 13596 erlaubt sind. */
	private static final String allowedGnrsWithout13596 = "|01444|01450|01640|01641|01642|01647|01648|01660|01670|01671|01672|13590|13591|13592|13595|13594|13597|13598|32001|";

	@RulePrerequisite
	public static boolean matchesSpecialty(RuleContext context) {
		return context.hasMatchingFachgruppe(specialtyCode);
	}

	@RulePrerequisite
	public static boolean isEligible(RuleContext context, Patient patient) {
		// HzV patients never reach the rules below, and neither does anyone without a base flat
		// rate this quarter.
		return !context.isHzvPatient(patient)
				&& patient.hasLeistung(baseGnrs, context.billingQuartal);
	}

	@Rule(name = "Zuschlag nephrologische Grundversorgung 13594",
			action = ActionType.NACHTRAGEN,
			gnr = "13594")
	@RuleRequirement(Quartale.AQ)
	public static boolean needsSurcharge13594(RuleContext context, Patient patient) {
		// An already billed 13594 is never suggested twice. Each GNR is wrapped in pipes before
		// the lookup, so only whole codes match: "|1359|" is not found inside "|13590|". 13596
		// counts as allowed here.
		if (patient.hasLeistung("13594", context.billingQuartal))
			return false;
		// Wenn mindestens eine Leistung nicht in der erlaubten Liste ist, dann keinen Zuschlag
		if (patient.getLeistungen(context.billingQuartal)
				.stream()
				.anyMatch(leistung -> !allowedGnrsWithout13594.contains("|" + leistung.getGnr() + "|")))
			return false;
		// Mindestens eine erlaubte GNR muss vorhanden sein
		return patient.hasLeistung(allowedGnrsWithout13594, context.billingQuartal);
	}

	@Rule(name = "Zuschlag nephrologische Grundversorgung 13596",
			action = ActionType.NACHTRAGEN,
			gnr = "13596")
	@RuleRequirement(Quartale.AQ)
	public static boolean needsSurcharge13596(RuleContext context, Patient patient) {
		// Mirror of the 13594 rule, except that 13594 is on this allow list while 13596 is not.
		if (patient.hasLeistung("13596", context.billingQuartal))
			return false;
		// Wenn mindestens eine Leistung nicht in der erlaubten Liste ist, dann keinen Zuschlag
		if (patient.getLeistungen(context.billingQuartal)
				.stream()
				.anyMatch(leistung -> !allowedGnrsWithout13596.contains("|" + leistung.getGnr() + "|")))
			return false;
		// Mindestens eine erlaubte GNR muss vorhanden sein
		return patient.hasLeistung(allowedGnrsWithout13596, context.billingQuartal);
	}

	/**
	 * Unlike 13594 and 13596, other services in the quarter do not block this surcharge; only
	 * 01630 or an existing 13597 do.
	 */
	@Rule(name = "Zuschlag nephrologische Grundversorgung 13597",
			action = ActionType.NACHTRAGEN,
			gnr = "13597")
	@RuleRequirement(Quartale.AQ)
	public static boolean needsSurcharge13597(RuleContext context, Patient patient) {
		// Kein Zuschlag, wenn 01630 oder 13597 bereits abgerechnet ist
		if (patient.hasLeistung("01630|13597", context.billingQuartal))
			return false;
		// Mindestens eine Grundpauschale muss vorhanden sein
		return patient.hasLeistung(baseGnrs, context.billingQuartal);
	}

	@Rule(name = "Hygienezuschlag zu den Gebührenordnungspositionen 13590 bis 13592 (13595)",
			action = ActionType.NACHTRAGEN,
			gnr = "13595")
	@RuleRequirement(Quartale.AQ)
	public static boolean needsHygieneSurcharge13595(RuleContext context, Patient patient) {
		// Needs only a base flat rate; no allow list applies.
		if (patient.hasLeistung("13595", context.billingQuartal))
			return false;
		// Mindestens eine Grundpauschale muss vorhanden sein
		return patient.hasLeistung(baseGnrs, context.billingQuartal);
	}

}
