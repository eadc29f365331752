/*
 * Checks the basic fees 50510 to 50512 and the OCT services 50200 and 50201 for one patient in the
 * billing quarter. Two methods are marked as prerequisites. One requires the context to match one
 * of two LanrSuffixPredicate matchers held in static fields at the end of the class. The other
 * requires the HZV conditions and a billed basic fee. The quarter rules read counts, ages and
 * diagnoses, and the two daily OCT rules compare services on a single day.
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
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Date;

/**
 * Sonderregeln für spezielle Versorgungsbereiche
 */
@Rules(RuleCategory.SPEZIELLE_VERSORGUNGSBEREICHE)
public class SpecialCareRules {
	
	@RulePrerequisite
	public static boolean hasSpecialCode(RuleContext ctx) {
		// code66 and code05 are static final, so they are set when the class initialises, before
		// this method can run, even though they are declared below it.
		return ctx.hasMatchingFachgruppe(SpecialCareRules.code66) || ctx.hasMatchingFachgruppe(SpecialCareRules.code05);
	}
	
	@RulePrerequisite
	public static boolean isBasicFeeContext(RuleContext ctx, Patient pat) {
		// Besides the HZV conditions shared with the other rule classes, requires at least one of
		// 50510, 50511 or 50512 in the quarter.
		return ctx.isHzvPatientInBillingQuartal(pat) && !ctx.isHzvPatient(pat) && pat.hasLeistung("50510|50511|50512", ctx.billingQuartal);
	}
	
	@Rule(name="Es ist nur eine Grundpauschale (50510,50511,50512) im Behandlungsfall abrechenbar", gnr="50510/50511/50512", action=ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasMultipleBasicFees(RuleContext ctx, Patient p) {
		// Counts the three numbers as one pattern, so two entries give 2 and fire.
		return p.getLeistungCount("50510|50511|50512", ctx.billingQuartal) > 1;
	}

	@Rule(name="Grundpauschale für Versicherte bis zum vollendeten 5. Lebensjahr (50510) nur bis zum vollendeten 5. Lebensjahr abrechenbar", gnr="50510", action=ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean basicFeeUnder5(RuleContext ctx, Patient p) {
		// Ages above 4 are flagged, so a patient aged 5 in the billing quarter fires for 50510.
		return p.hasLeistung("50510", ctx.billingQuartal) && p.getAlter(ctx.billingQuartal) > 4;
	}
	
	@Rule(name="Grundpauschale für Versicherte ab Beginn des 6. bis zum vollendeten 59. Lebensjahr (50511) nur bis zum vollendeten 59. Lebensjahr abrechenbar", gnr="50511", action=ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean basicFee5To59(RuleContext ctx, Patient p) {
		// The allowed range is 5 to 58: age 4 or 59 fires, age 58 does not.
		return p.hasLeistung("50511", ctx.billingQuartal) && (p.getAlter(ctx.billingQuartal) < 5 || p.getAlter(ctx.billingQuartal) > 58);
	}
	
	@Rule(name="Grundpauschale für Versicherte ab Beginn des 60. Lebensjahres (50512) nur ab Beginn des 60. Lebensjahres abrechenbar", gnr="50512", action=ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean basicFeeFrom60(RuleContext ctx, Patient p) {
		// Ages 59 and up pass and 58 fires, so 59 is the first age allowed for 50512 and also the
		// first flagged for 50511.
		return p.hasLeistung("50512", ctx.billingQuartal) && p.getAlter(ctx.billingQuartal) < 59;
	}
	
	@Rule(name="Grundpauschalen (50510-50512) sind im Behandlungsfall nicht neben der 12220 berechnungsfähig", gnr="12220", action=ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean basicFeeWith12220(RuleContext ctx, Patient p) {
		return p.hasLeistung("50510|50511|50512", ctx.billingQuartal) && p.hasLeistung("12220", ctx.billingQuartal);
	}
	
	@Rule(name="Optische Kohärenztomographie am hinteren oder vorderen Augenabschnitt (50200) bei Patienten mit Augentumor bis zu viermal im Behandlungsfall möglich", gnr="50200", action=ActionType.POTENTIAL, apk=ApkModus.AUGE)
	@RuleRequirement(Quartale.AQ)
	public static boolean octAllowedUpToFour(RuleContext ctx, Patient p) {
		// Suggests more OCT while fewer than four 50200 are billed, one of 06210, 06211 or 06212
		// is present, and a listed tumour diagnosis is coded with qualifier G or V. At exactly
		// four, neither this rule nor octExceedsFour fires.
		return p.getLeistungCount("50200", ctx.billingQuartal) < 4 && p.hasLeistung("06210|06211|06212", ctx.billingQuartal) && (p.hasDiagnose("D31.2|D31.3|D31.9|C69.2|C69.3|C69.9|C72.3|D48.7", "G", ctx.billingQuartal)
				|| p.hasDiagnose("D31.2|D31.3|D31.9|C69.2|C69.3|C69.9|C72.3|D48.7", "V", ctx.billingQuartal));
	} 
	
	@Rule(name="Optische Kohärenztomographie am hinteren oder vorderen Augenabschnitt (50200) bei Patienten mit Augentumor nur viermal im Behandlungsfall abrechenbar", gnr="50200", action=ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean octExceedsFour(RuleContext ctx, Patient p) {
		return p.hasLeistung("50200", ctx.billingQuartal) && p.getLeistungCount("50200", ctx.billingQuartal) > 4;
	} 
	
	@Rule(name="Optische Kohärenztomographie am hinteren oder vorderen Augenabschnitt (50200) bei Patienten mit Augentumor ohne abgerechnete Diagnose", gnr="50200", action=ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean octWithoutDiagnosis(RuleContext ctx, Patient p) {
		// Flags 50200 when none of the tumour diagnoses is found under either qualifier, the
		// inverse of the diagnosis part of octAllowedUpToFour.
		return p.hasLeistung("50200", ctx.billingQuartal) && !p.hasDiagnose("D31.2|D31.3|D31.9|C69.2|C69.3|C69.9|C72.3|D48.7", "G", ctx.billingQuartal)
				&& !p.hasDiagnose("D31.2|D31.3|D31.9|C69.2|C69.3|C69.9|C72.3|D48.7", "V", ctx.billingQuartal);
	} 
	
	@Rule(name="Zuschlag zur GOP 50200 bei Durchführung eines OCT des hinteren und vorderen Augenabschnittes (50201) in einer Sitzung möglich", gnr="50201", action=ActionType.NACHTRAGEN, daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean octSupplementAdd(RuleContext ctx, Patient p, Date d) {
		// Per day: proposes 50201 on a day that has 50200 but no 50201 yet.
		return !p.hasLeistung("50201", ctx.billingQuartal, d) && p.hasLeistung("50200", ctx.billingQuartal, d);
	} 
	
	@Rule(name="Zuschlag zur GOP 50200 bei Durchführung eines OCT des hinteren und vorderen Augenabschnittes (50201) in derselben Sitzung abrechenbar", gnr="50201", action=ActionType.ENTFERNEN, daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean octSupplementSameSession(RuleContext ctx, Patient p, Date d) {
		// Inverse of the day check above: 50201 on a day without 50200 is marked for removal.
		return p.hasLeistung("50201", ctx.billingQuartal, d) && !p.hasLeistung("50200", ctx.billingQuartal, d);
	} 
	
	/**
	 * Matchers read by hasSpecialCode, built from the suffixes "66" and "05".
	 */
	private static final LanrSuffixPredicate code66 = new LanrSuffixPredicate("66");
	private static final LanrSuffixPredicate code05 = new LanrSuffixPredicate("05");
}
