package com.bellano.kvdt.optimizer.rules.hzv.ikk;

import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

// BAHN-BKK HZV rules for diabetes, hypertension and pAVK screenings and their follow-ups.
@Rules(RuleCategory.HZV)
public class BahnBkkRules {

private static final String bahnBkkIks = "108434875|108539520|108734889|108939535|108939546|109531272|109920514|109920525|109920536|109920547|109920558|109920569|109928636|109929114|109929249|109936829|109936830|109936841|109936852|109936863|109936874|109937944|109937955|109938319|109938320|109938331|109938342|109938353|109938503";

private static final Map<String, String> cache = new HashMap<>();

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung Diabetische Neuropathie (00032) möglich", action = ActionType.POTENTIAL, gnr = "00033", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
public static boolean isPotentialDiabetesFollowUp00033(RuleContext ctx, Patient p) {
	// 1. Checks whether neuropathy tests have already been performed this quarter
	if (p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00032|00033"), ctx.billingQuartal))
		return false;

	// 2. Checks if a neuropathy screening (00032) was performed by the doctor of the
	//    hzv check-up during the last 3 quarters
	if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal))
		return false;
	// This lookup runs only after the check above confirms a 0000 this quarter. Its LANR is the
	// reference doctor for steps 2 and 3.
	ScheinLeistung ikk0000 = p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), 1L, ctx.billingQuartal);
	// The window is the three quarters before the billing quarter. The billing quarter itself is
	// already handled by step 1.
	if (p.getLeistungen(Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)).stream()
			.anyMatch(leistung -> leistung.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("00032")) && leistung.getLanr().equals(ikk0000.getLanr())))
		return false;

	// 3. Checks if the same doctor has already performed a diabetes check-up this quarter
	if (p.getLeistungen(ctx.billingQuartal).stream()
			.anyMatch(leistung -> (leistung.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004")) || leistung.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005"))) && leistung.getLanr().equals(ikk0000.getLanr())))
		return false;

	// 4. Checks for fewer than 2 follow-ups in the last 3 quarters
	// 5. Checks if a matching confirmed diagnosis exists this quarter
	return p.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00033"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) < 2
			&& p.hasDiagnose("E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7|G99.0|G59.0|G63.2", "G", ctx.billingQuartal);
}

/**
 * Flags 00033 when it was billed under the same LANR as a 0004 or 0005 in the billing quarter.
 */
@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "00033", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement(Quartale.AQ)
public static boolean isOnlyByTreatingDoctor00033(RuleContext ctx, Patient p) {
	// This rule only applies if both neuropathy test and diabetes check-up were performed this quarter
	if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00033"), ctx.billingQuartal))
		return false;
	// Both guards must pass before the two getLeistung lookups below, so each lookup has an entry
	// of its code to compare.
	if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal))
		return false;

	// Check if neuropathy test and diabetes check-up were performed by the same LANR
	return p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00033"), 1L, ctx.billingQuartal).getLanr()
			.equals(p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
}

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) ohne entsprechende gesicherte Diagnose", action = ActionType.UEBERPRUEFEN, gnr = "00033", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement(Quartale.AQ)
public static boolean isWithoutConfirmedDiagnosis00033(RuleContext ctx, Patient p) {
	// This check matches diagnosis codes by prefix, while isPotentialDiabetesFollowUp00033 uses
	// hasDiagnose with the same list. Keep the two lists in step. "G" limits the match to
	// confirmed diagnoses, as the rule name requires.
	if (p.hasDiagnoseBeginntMit("E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7|G99.0|G59.0|G63.2", "G", ctx.billingQuartal))
		return false;

	return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00033"), ctx.billingQuartal);
}

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur einmal im Kalenderjahr abrechenbar", action = ActionType.ENTFERNEN, gnr = "00034", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement({Quartale.AQ, Quartale.BIS_JAHRESANFANG})
public static boolean isAnnualLimitExceeded00034(RuleContext ctx, Patient p) {
	// Fires only if 00034 appears in the billing quarter, so a duplicate is reported in the
	// quarter that caused it. The count runs from the start of the year through the billing
	// quarter. For example, one 00034 in Q1 and one in Q3 gives a count of 2, and the Q3 entry is
	// flagged.
	return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), ctx.billingQuartal)
			&& p.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
}

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) und Nachsorge (00035) im Behandlungsfall nicht nebeneinander abrechenbar", action = ActionType.ENTFERNEN, gnr = "00034", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement(Quartale.AQ)
public static boolean isConflictingFollowUp00034(RuleContext ctx, Patient p) {
	// In the same quarter 00034 and 00035 exclude each other, and 00034 is the one marked for
	// removal.
	return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), ctx.billingQuartal)
			&& p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), ctx.billingQuartal);
}

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "00034", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement(Quartale.AQ)
public static boolean isOnlyByTreatingDoctor00034(RuleContext ctx, Patient p) {
	// This rule only applies if both pAVK screening and diabetes check-up were performed this quarter
	if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), ctx.billingQuartal))
		return false;
	// Both guards must pass before the two getLeistung lookups below.
	if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal))
		return false;

	// Check if pAVK screening and diabetes check-up were performed by the same LANR
	return p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), 1L, ctx.billingQuartal).getLanr()
			.equals(p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
}

/**
 * This is a daily rule, so age is taken on the day the 00034 was billed, not at the end of the
 * quarter.
 */
@Rule(name = "HzV BAHN-BKK Patient ist zu jung für Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034)", action = ActionType.ENTFERNEN, gnr = "00034", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
@RuleRequirement(Quartale.AQ)
public static boolean isPatientTooYoung00034(RuleContext ctx, Patient p, Date d) {
	// "< 66" is the exact complement of "> 65" in isPotentialPavkScreening. A 65-year-old is
	// flagged here and is never proposed there, so change both bounds together.
	return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), ctx.billingQuartal, d)
			&& p.getAlterAnTag(d) < 66;
}

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur mit gesicherter Diabetes- oder Hypertoniediagnose abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "00034", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement(Quartale.AQ)
public static boolean isWithoutConfirmedDiabetesOrHypertension(RuleContext ctx, Patient p) {
	// Prefix match, so E10 also covers every E10.x subcode, and likewise for the other codes.
	if (p.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14|I10|I11|I12|I13|I15", "G", ctx.billingQuartal))
		return false;

	return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), ctx.billingQuartal);
}

	/**
	 * Only the four quarters before the billing quarter are searched for I70, not the billing
	 * quarter itself. isPotentialPavkScreening uses the same window, so a proposal there does not
	 * trip this removal rule.
	 */
	@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur ohne bisher bekannte Atherosklerose abrechenbar", action = ActionType.ENTFERNEN, gnr = "00034", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
public static boolean isWithoutKnownAtherosclerosis(RuleContext ctx, Patient p) {
	return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), ctx.billingQuartal)
			&& p.hasDiagnoseBeginntMit("I70", "G", Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4));
}

/**
 * The checks run cheapest first, and the getLeistung lookups in the final expression come only
 * after the 0000 and 0004|0005 guards. The year-to-date 00034 check starts at quartalMinus1, so an
 * 00034 already billed this quarter does not block the proposal.
 */
@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) eventuell möglich", action = ActionType.POTENTIAL, gnr = "00034", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ, Quartale.BIS_JAHRESANFANG})
public static boolean isPotentialPavkScreening(RuleContext ctx, Patient p, Date d, Action a) {
	// Basic requirement: hzv check-up was performed on selected day
	if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal, d))
		return false;

	// Requires a diabetes check-up this quarter
	if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal))
		return false;

	// Check if a pAVK screening was performed in the current year up to the last quarter (ignoring the current quarter)
	if (p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), Quartal.getBisJahresanfang(ctx.quartalMinus1)))
		return false;

	// Check if patient has diagnosed atherosclerosis in last 4 quarters
	if (p.hasDiagnoseBeginntMit("I70", "G", Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4)))
		return false;

	// Proposes only when the 0000 doctor differs from the 0004|0005 doctor. If they were the same,
	// a resulting 00034 would be removed by isOnlyByTreatingDoctor00034. The age and diagnosis
	// conditions mirror isPatientTooYoung00034 and isWithoutConfirmedDiabetesOrHypertension.
	return !p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), 1L, ctx.billingQuartal).getLanr()
			.equals(p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr())
			&& p.getAlterAnTag(d) > 65
			&& p.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14|I10|I11|I12|I13|I15", "G", ctx.billingQuartal);
}

/**
 * Counts only the billing quarter. Two 00035 entries in it give a count of 2, which triggers
 * removal.
 */
@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) einmal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "00035", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement(Quartale.AQ)
public static boolean isRepeatedInCase00035(RuleContext ctx, Patient p) {
	// A patient with no 00035 gets a count of 0, so the rule does not fire.
	return p.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), ctx.billingQuartal) > 1;
}

/**
 * Proposes 00035 only if an 00034 exists in one of the three prior quarters and fewer than two
 * 00035 were billed there. For example, one 00035 in quartalMinus1 and one in quartalMinus3 gives
 * a count of 2, so nothing is proposed.
 */
@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung pAVK (00034) möglich", action = ActionType.POTENTIAL, gnr = "00035", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
public static boolean isPotentialFollowUp00035(RuleContext ctx, Patient p) {
	// Basic requirement: hzv check-up was performed this quarter
	if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal))
		return false;

	// Check if a diabetes check-up was already performed this quarter
	if (p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal))
		return false;

	// Check if pAVK screening has been performed this quarter
	if (p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), ctx.billingQuartal))
		return false;

	// Check if there was a follow-up this quarter
	if (p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), ctx.billingQuartal))
		return false;

	// Hzv check-up and diabetes check-up must have the same LANR
	if (!p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), 1L, ctx.billingQuartal).getLanr()
			.equals(p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr()))
		return false;

	// Checks if pAVK screening was performed by any doctor in the last 3 quarters
	return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
			&& p.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) < 2
			&& p.hasDiagnose("I70.2|E10.5|E11.5|E12.5|E13.5|E14.5|E10.7|E11.7|E12.7|E13.7|E14.7", "G", ctx.billingQuartal);
}

/**
 * Flags 00035 when it was billed under the same LANR as a 0004 or 0005 in the billing quarter.
 */
@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "00035", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement(Quartale.AQ)
public static boolean isOnlyByTreatingDoctor00035(RuleContext ctx, Patient p) {
	// This rule only applies if both follow-up test and diabetes check-up were performed this quarter
	if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), ctx.billingQuartal))
		return false;
	// Both guards must pass before the two getLeistung lookups below.
	if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal))
		return false;

	// Check if follow-up test and diabetes check-up were performed by the same LANR
	return p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), 1L, ctx.billingQuartal).getLanr()
			.equals(p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
}

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) ohne entsprechende gesicherte Diagnose", action = ActionType.UEBERPRUEFEN, gnr = "00035", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
public static boolean isWithoutConfirmedDiagnosis00035(RuleContext ctx, Patient p) {
	// Prefix match. Unlike isPotentialFollowUp00035, which uses hasDiagnose, this also accepts
	// subcodes below the listed codes.
	if (p.hasDiagnoseBeginntMit("I70.2|E10.5|E11.5|E12.5|E13.5|E14.5|E10.7|E11.7|E12.7|E13.7|E14.7", "G", ctx.billingQuartal))
		return false;

	return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), ctx.billingQuartal);
}

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) nur einmal im Kalenderjahr abrechenbar", action = ActionType.ENTFERNEN, gnr = "00036", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement({Quartale.AQ, Quartale.BIS_JAHRESANFANG})
public static boolean isAnnualLimitExceeded00036(RuleContext ctx, Patient p) {
	// Same pattern as the 00034 annual limit. The current quarter must contain an 00036, and the
	// count runs from the start of the year through the billing quarter, so a second 00036 this
	// year means a count above 1.
	return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"), ctx.billingQuartal)
			&& p.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
}

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) und Nachsorge (00037) im Behandlungsfall nicht nebeneinander abrechenbar", action = ActionType.ENTFERNEN, gnr = "00036", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement(Quartale.AQ)
public static boolean isConflictingFollowUp00036(RuleContext ctx, Patient p) {
	// In the same quarter 00036 and 00037 exclude each other, and 00036 is the one marked for
	// removal.
	return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"), ctx.billingQuartal)
			&& p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00037"), ctx.billingQuartal);
}

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "00036", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement(Quartale.AQ)
public static boolean isOnlyByTreatingDoctor00036(RuleContext ctx, Patient p) {
	// This rule only applies if both test and diabetes check-up were performed this quarter
	if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"), ctx.billingQuartal))
		return false;
	// Both guards must pass before the two getLeistung lookups below.
	if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal))
		return false;

	// Check if nephropathy test and diabetes check-up were performed by the same LANR
	return p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"), 1L, ctx.billingQuartal).getLanr()
			.equals(p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
}

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) nur mit gesicherter Diabetes- oder Hypertoniediagnose abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "00036", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement(Quartale.AQ)
public static boolean isWithoutConfirmedDiagnosis00036(RuleContext ctx, Patient p) {
	// Uses the same prefix list as isWithoutConfirmedDiabetesOrHypertension for 00034, so a change
	// to the qualifying diagnoses belongs in both.
	if (p.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14|I10|I11|I12|I13|I15", "G", ctx.billingQuartal))
		return false;

	return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"), ctx.billingQuartal);
}

}
