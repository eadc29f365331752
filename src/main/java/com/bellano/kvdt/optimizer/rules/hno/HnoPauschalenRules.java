/*
 * Checks ENT billing (codes 0930x–0937x and related) against a set of billing rules, one static
 * predicate per rule, each returning true when the patient's billed services break that rule. Two
 * prerequisite methods come first: one matches the practice's Fachgruppe through a shared
 * LANR-suffix predicate, the other tests the patient's eligibility. Each rule method reads only
 * the RuleContext and the Patient, plus a treatment date for daily rules and a code string for
 * rules whose name holds {gnr}. Most rules query only ruleContext.billingQuartal, while a few also
 * reach back through quartalMinus1 to quartalMinus3. The annotations carry the rule text, the
 * action, the affected code and the daily flag, and the static predicate is the only state the
 * methods share.
 */
package com.bellano.kvdt.optimizer.rules.hno;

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
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;

/**
 * Regeln für Hals-, Nasen- und Ohrenheilkunde (Fachgruppe 19)
 */
@Rules(RuleCategory.PAUSCHALEN)
public class HnoPauschalenRules {

	/**
	 * Built once with the suffix "19" and shared by every call of isGroup19Active. It holds no
	 * per-call data, so reusing it across contexts needs no reset.
	 */
	private static final LanrSuffixPredicate hnoGroup = new LanrSuffixPredicate("19");

	/**
	 * Marked as a prerequisite. It leaves the matching to the context and passes the shared suffix
	 * predicate, so the result depends only on the Fachgruppe data the context holds.
	 */
	@RulePrerequisite
	public static boolean isGroup19Active(RuleContext ruleContext) {
		// test if Fachgruppe is group 19
		return ruleContext.hasMatchingFachgruppe(hnoGroup);
	}

	/**
	 * All three conditions must hold, and && short-circuits: if isHzvPatientInBillingQuartal is
	 * false, the other two calls are never made. isHzvPatient must return false while the
	 * quarter-specific check returns true. The third call looks for a billed code with the prefix
	 * "09", and only in the billing quarter.
	 */
	@RulePrerequisite
	public static boolean isBasePauschaleEligible(RuleContext ruleContext, Patient patient) {
		// patient must have a GNR starting with 09 in the billing Quartal
		return ruleContext.isHzvPatientInBillingQuartal(patient) && !ruleContext.isHzvPatient(patient)
				&& patient.hasLeistungBeginntMit("09", ruleContext.billingQuartal);
	}

	/**
	 * The count covers only the billing quarter, so the threshold of 1 lets exactly one entry
	 * pass. For example, two 09210 entries give a count of 2 and the rule fires, while one entry
	 * gives 1 and none gives 0, and neither fires.
	 */
	@Rule(name = "Grundpauschale HNO 09210 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient " +
			"hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "09210")
	@RuleRequirement(Quartale.AQ)
	public static boolean hasRepeated09210(RuleContext ruleContext, Patient patient) {
		// Base Pauschale 09210 can only be given once per case
		return patient.getLeistungCount("09210", ruleContext.billingQuartal) > 1;
	}

	/**
	 * Same counting pattern as the 09210 rule, applied to 09211: the second 09211 in the billing
	 * quarter makes the count exceed 1.
	 */
	@Rule(name = "Grundpauschale HNO 09211 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient " +
			"hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "09211")
	@RuleRequirement(Quartale.AQ)
	public static boolean hasRepeated09211(RuleContext ruleContext, Patient patient) {
		// Base Pauschale 09211 can only be given once per case
		return patient.getLeistungCount("09211", ruleContext.billingQuartal) > 1;
	}

	/**
	 * Same counting pattern applied to 09212. Each Grundpauschale is counted on its own, so one
	 * 09210 plus one 09212 in the same quarter does not trigger any of these three rules.
	 */
	@Rule(name = "Grundpauschale HNO 09212 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient " +
			"hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "09212")
	@RuleRequirement(Quartale.AQ)
	public static boolean hasRepeated09212(RuleContext ruleContext, Patient patient) {
		// Base Pauschale 09212 can only be given once per case
		return patient.getLeistungCount("09212", ruleContext.billingQuartal) > 1;
	}

	/**
	 * A daily rule: both lookups take the treatment date, so the two codes must fall on the same
	 * day. The other code comes from the gnr parameter, not from a literal. For example, 01436 and
	 * 09211 on the same date give true, but 01436 on one day and 09211 on the next give false.
	 */
	@Rule(name = "HNO Grundpauschalen (09210-09212) am Behandlungstag nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN,
			gnr = "01436|01953", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyGrundpauschaleConflict(RuleContext ruleContext, Patient patient, Date date, String gnr) {
		// Base Pauschalen 09210-09212 besides GNR should be removed
		return patient.hasLeistung(gnr, ruleContext.billingQuartal, date)
				&& patient.hasLeistung("09210|09211|09212", ruleContext.billingQuartal, date);
	}

	/**
	 * The case-level counterpart of the daily check above, with no date argument: a match anywhere
	 * in the billing quarter is enough. For example, 01600 early in the quarter and 09210 weeks
	 * later still give true.
	 */
	@Rule(name = "HNO Grundpauschalen (09210-09212) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "01600|01601")
	@RuleRequirement(Quartale.AQ)
	public static boolean hasCaseGrundpauschaleConflict(RuleContext ruleContext, Patient patient, String gnr) {
		// Base Pauschalen 09210-09212 besides GNR should be removed
		return patient.hasLeistung(gnr, ruleContext.billingQuartal)
				&& patient.hasLeistung("09210|09211|09212", ruleContext.billingQuartal);
	}

	/**
	 * Threshold 1 over the billing quarter: a second 09220 in the same quarter makes the count 2
	 * and triggers removal.
	 */
	@Rule(name = "Zuschlag für die HNO Grundversorgung (PFG) (09220) nur ein Mal im Behandlungsfall abrechenbar, " +
			"es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "09220")
	@RuleRequirement(Quartale.AQ)
	public static boolean hasRepeated09220(RuleContext ruleContext, Patient patient) {
		// 09220 can only be given once per case
		return patient.getLeistungCount("09220", ruleContext.billingQuartal) > 1;
	}

	/**
	 * Same once-per-quarter count for 09222. The rule does not check whether 09220 is present; it
	 * only counts 09222 itself.
	 */
	@Rule(name = "Zuschlag zur 09220 (PFG) (09222) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der " +
			"Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "09222")
	@RuleRequirement(Quartale.AQ)
	public static boolean hasRepeated09222(RuleContext ruleContext, Patient patient) {
		// 09222 can only be given once per case
		return patient.getLeistungCount("09222", ruleContext.billingQuartal) > 1;
	}

	/**
	 * Same once-per-quarter count for 09227, kept apart from the 01630 conflict below: one 09227
	 * alongside 01630 triggers only that rule.
	 */
	@Rule(name = "Medikationszuschlag zur 09210-09212 (09227) nur ein Mal im Behandlungsfall abrechenbar, es sei " +
			"denn der Patient hat die Krankenkasse gewechselt",	action = ActionType.ENTFERNEN, gnr = "09227")
	@RuleRequirement(Quartale.AQ)
	public static boolean hasRepeated09227(RuleContext ruleContext, Patient patient) {
		// 09227 can only be given once per case
		return patient.getLeistungCount("09227", ruleContext.billingQuartal) > 1;
	}

	/**
	 * Case-level check: 01630 and 09227 may fall on different days of the billing quarter. The
	 * annotation names 09227 as the affected code, so 01630 stays untouched by this rule.
	 */
	@Rule(name = "Medikationszuschlag zur 09210-09212 (09227) im Behandlungsfall nicht neben der 01630 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09227")
	@RuleRequirement(Quartale.AQ)
	public static boolean hasMedikationConflict01630(RuleContext ruleContext, Patient patient) {
		// 09227 should be removed if 01630 exists
		return patient.hasLeistung("01630", ruleContext.billingQuartal)
				&& patient.hasLeistung("09227", ruleContext.billingQuartal);
	}

	/**
	 * The conflicting codes are a literal list here, not the gnr parameter, so a change to the
	 * list in the rule name must be repeated in this string. Both codes must fall on the given
	 * date.
	 */
	@Rule(name = "Tamponade der hinteren Nasenabschnitte und/oder des Nasenrachenraumes (09310) am Behandlungstag nicht neben " +
			"der 02300, 02301, 02302, 09360, 09361, 09362 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09310", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09310(RuleContext ruleContext, Patient patient, Date date) {
		// presence of any of these is sufficient to remove 09310
		return patient.hasLeistung("09310", ruleContext.billingQuartal, date)
				&& patient.hasLeistung("02300|02301|02302|09360|09361|09362", ruleContext.billingQuartal, date);
	}

	/**
	 * No date argument, so 09310 and 09329 anywhere in the billing quarter are enough. A same-day
	 * pair of the two is also caught here, because the daily 09310 list does not include 09329.
	 */
	@Rule(name = "Tamponade der hinteren Nasenabschnitte und/oder des Nasenrachenraumes (09310) im Behandlungsfall nicht neben " +
				"der 09329 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09310")
	@RuleRequirement(Quartale.AQ)
	public static boolean hasCaseConflict09310With09329(RuleContext ruleContext, Patient patient) {
		// 09310 should be removed if 09329 exists in the case
		return patient.hasLeistung("09310", ruleContext.billingQuartal)
				&& patient.hasLeistung("09329", ruleContext.billingQuartal);
	}

	/**
	 * The predicate needs both 09311 and 20310 on the same date, while the annotation's gnr is
	 * 20310, so 20310 is the code this rule names for removal.
	 */
	@Rule(name = "Lupenlaryngoskopie (09311) am Behandlungstag nicht neben der 20310 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "20310", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict20310(RuleContext ruleContext, Patient patient, Date date) {
		// 09311 and 20310 must not be billed on the same day
		return patient.hasLeistung("09311", ruleContext.billingQuartal, date)
				&& patient.hasLeistung("20310", ruleContext.billingQuartal, date);
	}

	/**
	 * Daily check with a literal list of five codes. For example, 09312 and 20312 on the same date
	 * give true, while 09312 with 09313 on a different date gives false.
	 */
	@Rule(name = "Schwebe- oder Stützlaryngoskopie (09312) am Behandlungstag nicht neben der 09313, 09314, 20311, 20312, 20313 " +
			"abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09312", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09312(RuleContext ruleContext, Patient patient, Date date) {
		// presence of any of these is sufficient to remove 09312
		return patient.hasLeistung("09312", ruleContext.billingQuartal, date)
				&& patient.hasLeistung("09313|09314|20311|20312|20313", ruleContext.billingQuartal, date);
	}

	/**
	 * Unlike the neighbouring rules, the action is UEBERPRUEFEN. Age is taken on the treatment
	 * date, not at the start of the quarter. For example, a child turning 5 mid-quarter is not
	 * flagged for a 09313 billed before the birthday (age 4), but is flagged for one billed after
	 * it (age 5 > 4).
	 */
	@Rule(name = "direkte Laryngoskopie mittels Endoskop bis zum vollendeten 5. Lebensjahr (09313) nur bis zum " +
			"vollendeten 5. Lebensjahr abrechenbar",
			action = ActionType.UEBERPRUEFEN, gnr = "09313", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsAgeLimit09313(RuleContext ruleContext, Patient patient, Date date) {
		// 09313 is only billable for patients younger than 5
		return patient.hasLeistung("09313", ruleContext.billingQuartal, date)
				&& patient.getAlterAnTag(date) > 4;
	}

	/**
	 * The conflicting code arrives through the gnr parameter, drawn from the three codes in the
	 * annotation. Its parameter order is gnr then date, which differs from the Grundpauschale
	 * daily rule.
	 */
	@Rule(name = "direkte Laryngoskopie mittels Endoskop bis zum vollendeten 5. Lebensjahr (09313) am Behandlungstag " +
			"nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09312|20311|20312", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09313WithGnr(RuleContext ruleContext, Patient patient, String gnr, Date date) {
		// presence of either of these is sufficient to remove 09313
		return patient.hasLeistung("09313", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
	}

	/**
	 * Daily check with a literal list. 09312 appears here and 09314 appears in the 09312 rule, so
	 * a same-day pair of the two makes both rules fire.
	 */
	@Rule(name = "stroboskopische Untersuchung der Stimmlippen (09314) am Behandlungstag nicht neben der " +
			"09312, 09318, 20313, 20314 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09314", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09314(RuleContext ruleContext, Patient patient, Date date) {
		// presence of any of these is sufficient to remove 09314
		return patient.hasLeistung("09314", ruleContext.billingQuartal, date)
				&& patient.hasLeistung("09312|09318|20313|20314", ruleContext.billingQuartal, date);
	}

	/**
	 * Eleven candidate codes are listed in the annotation, and the gnr parameter receives the one
	 * to test against 09315 on the given date. Both codes must share that date.
	 */
	@Rule(name = "Bronchoskopie (09315) am Behandlungstag nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "02300|02301|02302|02340|02341|02343|02360|09360|09361|09362|13662", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyBronchoscopyConflict(RuleContext ruleContext, Patient patient, String gnr, Date date) {
		// presence of any of these is sufficient to remove 09315
		return patient.hasLeistung("09315", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
	}

	/**
	 * NACHTRAGEN rule: the annotation's gnr is 09315, the code that is missing, not 09316, the
	 * code that triggered the rule. The check is case-level, so a 09315 on any day of the billing
	 * quarter satisfies it, even one on a different day from the 09316.
	 */
	@Rule(name = "Zuschlag zur 09315 (09316) nur neben der 09315 abrechenbar", action = ActionType.NACHTRAGEN, gnr = "09315")
	@RuleRequirement(Quartale.AQ)
	public static boolean lacksRequired09315For09316(RuleContext ruleContext, Patient patient) {
		// 09315 must accompany 09316
		return patient.hasLeistung("09316", ruleContext.billingQuartal)
				&& !patient.hasLeistung("09315", ruleContext.billingQuartal);
	}

	/**
	 * The candidate list repeats most of the 09315 list but adds 34240 and 34241 and leaves out
	 * 13662. Edit it on its own when the supplement rules change.
	 */
	@Rule(name = "Zuschlag zur 09315 (09316) am Behandlungstag nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "02300|02301|02302|02340|02341|02343|02360|09360|09361|09362|34240|34241", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09316(RuleContext ruleContext, Patient patient, String gnr, Date date) {
		// presence of any of these is sufficient to remove 09316
		return patient.hasLeistung("09316", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
	}

	/**
	 * Same daily pattern for 09317. Its candidate list leaves out 02343 and 13662, both of which
	 * the 09315 list has.
	 */
	@Rule(name = "Ösophagoskopie (09317) am Behandlungstag nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "02300|02301|02302|02340|02341|02360|09360|09361|09362", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09317(RuleContext ruleContext, Patient patient, String gnr, Date date) {
		// presence of any of these is sufficient to remove 09317
		return patient.hasLeistung("09317", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
	}

	/**
	 * Daily check against 09314, 20313 and 20314. The 09314 rule in turn lists 09318, so a
	 * same-day pair of 09314 and 09318 is flagged by both rules.
	 */
	@Rule(name = "Videostroboskopie (09318) am Behandlungstag nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09314|20313|20314", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09318(RuleContext ruleContext, Patient patient, String gnr, Date date) {
		// presence of any of these is sufficient to remove 09318
		return patient.hasLeistung("09318", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
	}

	/**
	 * Same-day conflict only. The case-level conflicts of 09320 with the hearing-aid codes are
	 * checked separately in the next rule.
	 */
	@Rule(name = "Tonschwellenaudiometrische Untersuchung (09320) am Behandlungstag nicht neben der 09321, 20320, 20321, 20338 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09320", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09320(RuleContext ruleContext, Patient patient, Date date) {
		// presence of any of these is sufficient to remove 09320
		return patient.hasLeistung("09320", ruleContext.billingQuartal, date)
				&& patient.hasLeistung("09321|20320|20321|20338", ruleContext.billingQuartal, date);
	}

	/**
	 * Case-level check: any of the six hearing-aid codes anywhere in the billing quarter removes
	 * 09320, whatever day it was billed on.
	 */
	@Rule(name = "Tonschwellenaudiometrische Untersuchung (09320) im Behandlungsfall nicht neben der 09372, 09373, 09374, 20372, 20373, 20374 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09320")
	@RuleRequirement(Quartale.AQ)
	public static boolean hasCaseConflict09320(RuleContext ruleContext, Patient patient) {
		// presence of any of these is sufficient to remove 09320
		return patient.hasLeistung("09320", ruleContext.billingQuartal)
				&& patient.hasLeistung("09372|09373|09374|20372|20373|20374", ruleContext.billingQuartal);
	}

	/**
	 * Literal list of eleven codes, all checked on the given date. 09320 is on this list and 09321
	 * is on the 09320 daily list, so a same-day pair triggers both rules.
	 */
	@Rule(name = "sprachaudiometrische Bestimmung(en) des Hörvermögens (09321) am Behandlungstag nicht neben der 09320, " +
			"09335, 09336, 20320, 20321, 20335, 20336, 09343, 20338, 20339, 20340 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09321", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09321(RuleContext ruleContext, Patient patient, Date date) {
		// presence of any of these is sufficient to remove 09321
		return patient.hasLeistung("09321", ruleContext.billingQuartal, date)
				&& patient.hasLeistung("09320|09335|09336|20320|20321|20335|20336|09343|20338|20339|20340", ruleContext.billingQuartal, date);
	}

	/**
	 * Case-level counterpart with the same six hearing-aid codes as the 09320 rule; any of them
	 * anywhere in the billing quarter is enough.
	 */
	@Rule(name = "sprachaudiometrische Bestimmung(en) des Hörvermögens (09321) im Behandlungsfall nicht neben der 09372, 09373, " +
			"09374, 20372, 20373, 20374 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09321")
	@RuleRequirement(Quartale.AQ)
	public static boolean hasCaseConflict09321(RuleContext ruleContext, Patient patient) {
		// presence of any of these is sufficient to remove 09321
		return patient.hasLeistung("09321", ruleContext.billingQuartal)
				&& patient.hasLeistung("09372|09373|09374|20372|20373|20374", ruleContext.billingQuartal);
	}

	/**
	 * NACHTRAGEN rule: the annotation names 09320, the missing code. It fires only when 09322 is
	 * present in the billing quarter and 09320 is absent from the whole quarter.
	 */
	@Rule(name = "Zuschlag zur 09320 für Kinderaudiometrie an einer sonstigen Kinderaudiometrieanlage (09322) nur neben " +
			"der 09320 abrechenbar", action = ActionType.NACHTRAGEN, gnr = "09320")
	@RuleRequirement(Quartale.AQ)
	public static boolean lacksRequired09320For09322(RuleContext ruleContext, Patient patient) {
		// 09320 must accompany 09322
		return patient.hasLeistung("09322", ruleContext.billingQuartal)
				&& !patient.hasLeistung("09320", ruleContext.billingQuartal);
	}

	/**
	 * Daily check. 09335 is on this list and 09322 is on the 09335 list, so a same-day pair of the
	 * two is flagged by both rules.
	 */
	@Rule(name = "Zuschlag zur 09320 für Kinderaudiometrie an einer sonstigen Kinderaudiometrieanlage (09322) am " +
			"Behandlungstag nicht neben der 09335, 20322, 20335, 20338 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09322", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09322(RuleContext ruleContext, Patient patient, Date date) {
		// presence of any of these is sufficient to remove 09322
		return patient.hasLeistung("09322", ruleContext.billingQuartal, date)
				&& patient.hasLeistung("09335|20322|20335|20338", ruleContext.billingQuartal, date);
	}

	/**
	 * Literal same-day list. 09324 is on it, and 09323 is on the 09324 list, so the pair conflicts
	 * in both directions.
	 */
	@Rule(name = "Reflexbestimmung an den Mittelohrmuskeln (09323) am Behandlungstag nicht neben der 09324, 20323, 20324, " +
			"20338 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09323", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09323(RuleContext ruleContext, Patient patient, Date date) {
		// presence of any of these is sufficient to remove 09323
		return patient.hasLeistung("09323", ruleContext.billingQuartal, date)
				&& patient.hasLeistung("09324|20323|20324|20338", ruleContext.billingQuartal, date);
	}

	/**
	 * Case-level check limited to 09372 and 20372, a shorter list than the 09320 and 09321 case
	 * rules use.
	 */
	@Rule(name = "Reflexbestimmung an den Mittelohrmuskeln (09323) im Behandlungsfall nicht neben der " +
			"09372, 20372 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09323")
	@RuleRequirement(Quartale.AQ)
	public static boolean hasCaseConflict09323(RuleContext ruleContext, Patient patient) {
		// presence of any of these is sufficient to remove 09323
		return patient.hasLeistung("09323", ruleContext.billingQuartal)
				&& patient.hasLeistung("09372|20372", ruleContext.billingQuartal);
	}

	/**
	 * Eight codes, including 01705 and 01706 outside the 09/20 ranges, each checked on the given
	 * date.
	 */
	@Rule(name = "Abklärung einer vestibulo-cochleären Erkrankung mittels Messung(en) otoakustischer Emissionen " +
			"(09324) am Behandlungstag nicht neben der 09323, 09327, 20323, 20324, 20327, 20371, 01705, 01706 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09324", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09324(RuleContext ruleContext, Patient patient, Date date) {
		// presence of any of these is sufficient to remove 09324
		return patient.hasLeistung("09324", ruleContext.billingQuartal, date)
				&& patient.hasLeistung("09323|09327|20323|20324|20327|20371|01705|01706", ruleContext.billingQuartal, date);
	}

	/**
	 * Daily check. 09327 is listed here, and the 09327 rule lists 09325, so both rules fire on a
	 * same-day pair.
	 */
	@Rule(name = "Prüfung der Labyrinthe mit nystagmographischer Aufzeichnung (09325) am Behandlungstag nicht neben " +
			"der 09327, 20325, 20327, 20371 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09325", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09325(RuleContext ruleContext, Patient patient, Date date) {
		// presence of any is sufficient to remove 09325
		return patient.hasLeistung("09325", ruleContext.billingQuartal, date)
				&& patient.hasLeistung("09327|20325|20327|20371", ruleContext.billingQuartal, date);
	}

	/**
	 * Same daily pattern for 09326, with a three-code list checked on the given date.
	 */
	@Rule(name = "Abklärung einer retro-cochleären Erkrankung (09326) am Behandlungstag nicht neben der " +
			"09327, 20326, 20327 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09326", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09326(RuleContext ruleContext, Patient patient, Date date) {
		// presence of any of these is sufficient to remove 09326
		return patient.hasLeistung("09326", ruleContext.billingQuartal, date)
				&& patient.hasLeistung("09327|20326|20327", ruleContext.billingQuartal, date);
	}

	/**
	 * The candidate codes come through gnr. 09324, 09325 and 09326 each list 09327 in their own
	 * daily rules, so a same-day pair such as 09324 plus 09327 makes both rules fire and names
	 * both codes for removal.
	 */
	@Rule(name = "Hörschwellenbestimmung (09327) am Behandlungstag nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09324|09325|09326|20324|20325|20326|20327", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09327(RuleContext ruleContext, Patient patient, String gnr, Date date) {
		// presence of any of these is sufficient to remove 09327
		return patient.hasLeistung("09327", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
	}

	/**
	 * Daily rule using the gnr parameter. With 09310 on the same day, this rule fires for 09329,
	 * and the case-level 09310 rule fires for 09310 as well.
	 */
	@Rule(name = "Zusatzpauschale bei der Behandlung eines Patienten mit akuter, schwer stillbarer Nasenblutung (09329) " +
			"am Behandlungstag nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "02300|02301|02302|09310|09360|09361|09362", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09329(RuleContext ruleContext, Patient patient, String gnr, Date date) {
		// presence of any of these is sufficient to remove 09329
		return patient.hasLeistung("09329", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
	}

	/**
	 * Same-day check only. The case-level conflicts of 09330 with 09331, 20330 and 20331 are in
	 * the next rule.
	 */
	@Rule(name = "Zusatzpauschale Untersuchung der Stimme (09330) am Behandlungstag nicht neben der 09332, 09333, " +
			"20332, 20333 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09330", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09330(RuleContext ruleContext, Patient patient, Date date) {
		// presence of any of these is sufficient to remove 09330
		return patient.hasLeistung("09330", ruleContext.billingQuartal, date)
				&& patient.hasLeistung("09332|09333|20332|20333", ruleContext.billingQuartal, date);
	}

	/**
	 * No date argument: 09330 and any of 09331, 20330 or 20331 in the same billing quarter are
	 * enough, even on different days.
	 */
	@Rule(name = "Zusatzpauschale Untersuchung der Stimme (09330) im Behandlungsfall nicht neben der 09331, 20330, 20331 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09330")
	@RuleRequirement(Quartale.AQ)
	public static boolean hasCaseConflict09330(RuleContext ruleContext, Patient patient) {
		// presence of any of these is sufficient to remove 09330
		return patient.hasLeistung("09330", ruleContext.billingQuartal)
				&& patient.hasLeistung("09331|20330|20331", ruleContext.billingQuartal);
	}

	/**
	 * Daily literal list. 09331 is not on the 09330 daily list, but 09330 conflicts with 09331 at
	 * case level through the rule above.
	 */
	@Rule(name = "Zusatzpauschale Untersuchung des Sprechens und der Sprache (09331) am Behandlungstag nicht " +
			"neben der 09332, 20330, 20331, 20332 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09331", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09331(RuleContext ruleContext, Patient patient, Date date) {
		// presence of any of these is sufficient to remove 09331
		return patient.hasLeistung("09331", ruleContext.billingQuartal, date)
				&& patient.hasLeistung("09332|20330|20331|20332", ruleContext.billingQuartal, date);
	}

	/**
	 * Daily rule with gnr drawn from three codes of the 20330–20332 range. 09332 also appears in
	 * the 09330 and 09331 daily lists.
	 */
	@Rule(name = "Zusatzpauschale Abklärung einer Aphasie, Dysarthrie und/oder Dysphagie (09332) am Behandlungstag nicht " +
			"neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "20330|20331|20332", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09332(RuleContext ruleContext, Patient patient, String gnr, Date date) {
		// presence of any of these is sufficient to remove 09332
		return patient.hasLeistung("09332", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
	}

	/**
	 * 09330 is on this list and 09333 is on the 09330 daily list, so a same-day pair makes both
	 * rules fire.
	 */
	@Rule(name = "Stimmfeldmessung (09333) am Behandlungstag nicht neben der 09330, 20330, 20333 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09333", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09333(RuleContext ruleContext, Patient patient, Date date) {
		// presence of any of these is sufficient to remove 09333
		return patient.hasLeistung("09333", ruleContext.billingQuartal, date)
				&& patient.hasLeistung("09330|20330|20333", ruleContext.billingQuartal, date);
	}

	/**
	 * The candidate codes come through gnr. 20338 is not among them, because the case-level rule
	 * below covers 20338 across the whole quarter.
	 */
	@Rule(name = "Zuschlag zur 09320 bei Kinderaudiometrie an einer speziellen Kinderaudiometrieanlage (09335) am " +
			"Behandlungstag nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09321|09322|20321|20322|20335", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09335(RuleContext ruleContext, Patient patient, String gnr, Date date) {
		// presence of any of these is sufficient to remove 09335
		return patient.hasLeistung("09335", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
	}

	/**
	 * Case-level check: 20338 anywhere in the billing quarter removes 09335, even on a different
	 * day.
	 */
	@Rule(name = "Zuschlag zur 09320 bei Kinderaudiometrie an einer speziellen Kinderaudiometrieanlage (09335) im " +
			"Behandlungsfall nicht neben der 20338 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09335")
	@RuleRequirement(Quartale.AQ)
	public static boolean hasCaseConflict09335With20338(RuleContext ruleContext, Patient patient) {
		// 09335 should be removed if 20338 exists
		return patient.hasLeistung("09335", ruleContext.billingQuartal)
				&& patient.hasLeistung("20338", ruleContext.billingQuartal);
	}

	/**
	 * NACHTRAGEN rule naming 09320 as the missing code. It shares that target with the 09322 rule,
	 * so a quarter with both 09322 and 09335 but no 09320 fires both.
	 */
	@Rule(name = "Zuschlag zur 09320 bei Kinderaudiometrie an einer speziellen Kinderaudiometrieanlage (09335) nur neben " +
			"der 09320 abrechenbar",
			action = ActionType.NACHTRAGEN, gnr = "09320")
	@RuleRequirement(Quartale.AQ)
	public static boolean lacksRequired09320For09335(RuleContext ruleContext, Patient patient) {
		// 09320 must accompany 09335
		return patient.hasLeistung("09335", ruleContext.billingQuartal)
				&& !patient.hasLeistung("09320", ruleContext.billingQuartal);
	}

	/**
	 * Daily literal list of six codes, checked against 09336 on the given date.
	 */
	@Rule(name = "Kindersprachaudiometrie an einer speziellen Kinderaudiometrieanlage (09336) am Behandlungstag " +
			"nicht neben der 09321, 20321, 20336, 20338, 20339, 20340 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09336", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09336(RuleContext ruleContext, Patient patient, Date date) {
		// presence of any of these is sufficient to remove 09336
		return patient.hasLeistung("09336", ruleContext.billingQuartal, date)
				&& patient.hasLeistung("09321|20321|20336|20338|20339|20340", ruleContext.billingQuartal, date);
	}

	/**
	 * Once-per-quarter count, using the same threshold-1 pattern as the Grundpauschalen: a second
	 * 09343 in the billing quarter gives a count of 2 and fires.
	 */
	@Rule(name = "Zusatzpauschale bei der Diagnostik des Tinnitus (09343) nur ein Mal im Behandlungsfall abrechenbar, " +
			"es sei denn der Patient hat die Krankenkasse gewechselt",
			action = ActionType.ENTFERNEN, gnr = "09343")
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsCount09343(RuleContext ruleContext, Patient patient) {
		// this can only be given once per case
		return patient.getLeistungCount("09343", ruleContext.billingQuartal) > 1;
	}

	/**
	 * Daily check with gnr from 09321 or 20321. 09343 is also on the 09321 daily list, so a
	 * same-day pair of 09321 and 09343 is flagged by both rules.
	 */
	@Rule(name = "Zusatzpauschale bei der Diagnostik des Tinnitus (09343) am Behandlungstag nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09321|20321", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyTinnitusConflict(RuleContext ruleContext, Patient patient, String gnr, Date date) {
		// presence of either of these is sufficient to remove 09343
		return patient.hasLeistung("09343", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
	}

	/**
	 * Case-level pair. The annotation's gnr is 20343, so 20343 is the code this rule names, even
	 * though the predicate needs 09343 too.
	 */
	@Rule(name = "Zusatzpauschale bei der Diagnostik des Tinnitus (09343) im Behandlungsfall nicht neben der 20343 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "20343")
	@RuleRequirement(Quartale.AQ)
	public static boolean hasCaseConflict09343With20343(RuleContext ruleContext, Patient patient) {
		// 09343 should be removed if 20343 exists
		return patient.hasLeistung("09343", ruleContext.billingQuartal)
				&& patient.hasLeistung( "20343", ruleContext.billingQuartal);
	}

	/**
	 * Same threshold-1 count over the billing quarter. Unlike the other count rules, its name has
	 * no clause for a change of insurer.
	 */
	@Rule(name = "Zusatzpauschale Behandlung und/oder Betreuung mit einer gesicherten onkologischen Erkrankung bei " +
			"laufender onkologischer Therapie oder Betreuung im Rahmen der Nachsorge (09345) nur ein Mal im " +
			"Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09345")
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsCount09345(RuleContext ruleContext, Patient patient) {
		// this can only be given once per case
		return patient.getLeistungCount("09345", ruleContext.billingQuartal) > 1;
	}

	/**
	 * Fires when 09345 is billed in the quarter but no diagnosis matches any of the listed
	 * prefixes with the "G" argument. It is flagged for review rather than removed. The prefix
	 * list must stay the same as the one in the next rule, or the two rules will disagree about
	 * the same diagnosis.
	 */
	@Rule(name = "Zusatzpauschale Behandlung und/oder Betreuung mit einer gesicherten onkologischen Erkrankung bei " +
			"laufender onkologischer Therapie oder Betreuung im Rahmen der Nachsorge (09345) ohne entsprechend " +
			"gesicherte Diagnose",
			action = ActionType.UEBERPRUEFEN, gnr = "09345")
	@RuleRequirement(Quartale.AQ)
	public static boolean lacksOncologyDiagnosis(RuleContext ruleContext, Patient patient) {
		// diagnosis must exist if 09345 is taken
		return patient.hasLeistung("09345", ruleContext.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit(
						"C0|C10|C11|C12|C13|C14|C30|C31|C32|C39.0|C46.2|C43.0|C43.1|C43.2|C43.3|C43.4|C44.0|C44.1"
								+"|C44.2|C44.3|C44.4|C49.0|C39.9|C76.0|C77|C78|C79|C80", "G", ruleContext.billingQuartal);
	}

	/**
	 * The mirror of the rule above, carrying apk = ApkModus.HNO: it prompts only when a
	 * Grundpauschale is billed, 09345 is not yet billed, and a matching diagnosis exists. For
	 * example, 09211 plus a C32 diagnosis with "G" and no 09345 gives true. Once 09345 is added,
	 * this rule stops firing, and the rule above then finds the diagnosis.
	 */
	@Rule(name = "Zusatzpauschale Behandlung und/oder Betreuung mit einer gesicherten onkologischen Erkrankung bei " +
			"laufender onkologischer Therapie oder Betreuung innerhalb von 2 Jahren der Nachsorge (09345) mit " +
			"entsprechend gesicherte Diagnose möglich",
			action = ActionType.UEBERPRUEFEN, gnr = "09345", apk = ApkModus.HNO)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasOncologyDiagnosisPossible(RuleContext ruleContext, Patient patient) {
		// alerts the user that 09345 is possible with a matching secured diagnosis
		return patient.hasLeistung("09210|09211|09212", ruleContext.billingQuartal) // only prompt for Grundpauschalen
				&& !patient.hasLeistung("09345", ruleContext.billingQuartal)
				&& patient.hasDiagnoseBeginntMit(
						"C0|C10|C11|C12|C13|C14|C30|C31|C32|C39.0|C46.2|C43.0|C43.1|C43.2|C43.3|C43.4|C44.0|C44.1"
						 +"|C44.2|C44.3|C44.4|C49.0|C39.9|C76.0|C77|C78|C79|C80", "G", ruleContext.billingQuartal);
	}

	/**
	 * Daily check with gnr drawn from the six codes in the annotation. 09350 is itself on the
	 * daily lists of 09360, 09361 and 09362, so those pairs conflict in both directions.
	 */
	@Rule(name = "Wechsel und/oder Entfernung einer pharyngo-trachealen Sprechprothese (09350) am Behandlungstag nicht " +
			"neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "02300|02301|02302|09360|09361|09362", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09350(RuleContext ruleContext, Patient patient, String gnr, Date date) {
		// presence of any of these is sufficient to remove 09350
		return patient.hasLeistung("09350", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
	}

	/**
	 * Allows two per day: a third 09351 on the same date gives a count of 3 > 2. Counts on other
	 * dates of the quarter do not add up.
	 */
	@Rule(name = "Anlage einer Paukenhöhlendrainage (09351) höchstens zwei Mal am Behandlungstag abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09351", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsDailyCount09351(RuleContext ruleContext, Patient patient, Date date) {
		// 09351 exceeds daily count
		return patient.getLeistungCountFromDate("09351", ruleContext.billingQuartal, date) > 2;
	}

	/**
	 * Daily check with gnr drawn from seven codes. It includes 02360, which the 09350 list leaves
	 * out.
	 */
	@Rule(name = "Anlage einer Paukenhöhlendrainage (09351) am Behandlungstag nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "02300|02301|02302|02360|09360|09361|09362", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09351(RuleContext ruleContext, Patient patient, String gnr, Date date) {
		// presence of any of these is sufficient to remove 09351
		return patient.hasLeistung("09351", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
	}

	/**
	 * The counterpart of the next rule, separated by the diagnosis test: without a D22 or T01
	 * prefix, the second 09360 on a date fires. The diagnosis is searched across the whole billing
	 * quarter, not on the date.
	 */
	@Rule(name = "kleinchirurgischer Eingriff I im Hals-Nasen-Ohren-Mund-Bereich (09360) ohne gesicherte D22* (Nävuszellnävussyndrom) " +
			"oder T01* (mehrere offene Wunden) höchstens ein Mal am Behandlungstag abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09360", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsDailyCount09360(RuleContext ruleContext, Patient patient, Date date) {
		// 09360 exceeds daily count
		return patient.getLeistungCountFromDate("09360", ruleContext.billingQuartal, date) > 1
				&& !patient.hasDiagnoseBeginntMit("D22|T01", "G", ruleContext.billingQuartal);
	}

	/**
	 * With a D22 or T01 diagnosis in the quarter, the limit rises to five per date. For example,
	 * three 09360 on one date with a T01 diagnosis fire neither rule, while six fire this one. The
	 * two rules never both fire, because their diagnosis conditions are negations of each other.
	 */
	@Rule(name = "kleinchirurgischer Eingriff I im Hals-Nasen-Ohren-Mund-Bereich (09360) mit gesicherter D22* (Nävuszellnävussyndrom) " +
			"oder T01* (mehrere offene Wunden) höchstens 5 Mal am Behandlungstag abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09360", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsDailyCount09360WithDiagnosis(RuleContext ruleContext, Patient patient, Date date) {
		// 09360 exceeds daily count
		return patient.getLeistungCountFromDate("09360", ruleContext.billingQuartal, date) > 5
				&& patient.hasDiagnoseBeginntMit("D22|T01", "G", ruleContext.billingQuartal);
	}

	/**
	 * Literal list of thirteen same-day codes, including 09361 and 09362, so two different small
	 * procedures on one date are flagged in each other's rules.
	 */
	@Rule(name = "kleinchirurgischer Eingriff I im Hals-Nasen-Ohren-Mund-Bereich (09360) am Behandlungstag nicht neben der 02300, 02301, 02302, " +
			"02360, 09310, 09315, 09316, 09317, 09350, 09351, 09361, 09362, 09329 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09360", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09360(RuleContext ruleContext, Patient patient, Date date) {
		// presence of any of these is sufficient to remove 09360
		return patient.hasLeistung("09360", ruleContext.billingQuartal, date)
				&& patient.hasLeistung("02300|02301|02302|02360|09310|09315|09316|09317|09350|09351|09361|09362|09329", ruleContext.billingQuartal, date);
	}

	/**
	 * Same diagnosis-dependent pair as for 09360, applied to 09361, with a limit of one per date
	 * when no D22 or T01 diagnosis is present.
	 */
	@Rule(name = "kleinchirurgischer Eingriff II im Hals-Nasen-Ohren-Mund-Bereich (09361) ohne gesicherte D22* (Nävuszellnävussyndrom) " +
				"oder T01* (mehrere offene Wunden) höchstens ein Mal am Behandlungstag abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09361", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsDailyCount09361(RuleContext ruleContext, Patient patient, Date date) {
		// 09361 exceeds daily count
		return patient.getLeistungCountFromDate("09361", ruleContext.billingQuartal, date) > 1
				&& !patient.hasDiagnoseBeginntMit("D22|T01", "G", ruleContext.billingQuartal);
	}

	/**
	 * Limit of five per date when a D22 or T01 diagnosis is present in the quarter. It cannot fire
	 * together with the rule above.
	 */
	@Rule(name = "kleinchirurgischer Eingriff II im Hals-Nasen-Ohren-Mund-Bereich (09361) mit gesicherter D22* (Nävuszellnävussyndrom) " +
				"oder T01* (mehrere offene Wunden) höchstens 5 Mal am Behandlungstag abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09361", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsDailyCount09361WithDiagnosis(RuleContext ruleContext, Patient patient, Date date) {
		// 09361 exceeds daily count
		return patient.getLeistungCountFromDate("09361", ruleContext.billingQuartal, date) > 5
				&& patient.hasDiagnoseBeginntMit("D22|T01", "G", ruleContext.billingQuartal);
	}

	/**
	 * The literal list is what the predicate tests; the rule name is separate text, so a change to
	 * one must be copied into the other. Both codes must fall on the given date.
	 */
	@Rule(name = "kleinchirurgischer Eingriff II im Hals-Nasen-Ohren-Mund-Bereich (09361) am Behandlungstag nicht neben der 02300, 02301, 02302, " +
			"02360, 09310, 09315, 09316, 09317, 09350, 09351, 09360, 09362, 09329 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09361", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09361(RuleContext ruleContext, Patient patient, Date date) {
		// presence of any of these is sufficient to remove 09361
		return patient.hasLeistung("09361", ruleContext.billingQuartal, date)
				&& patient.hasLeistung("02300|02301|02302|02360|09310|09315|09316|09317|09350|09351|09362|09329", ruleContext.billingQuartal, date);
	}

	/**
	 * Same diagnosis-dependent pair for 09362, with a limit of one per date when no D22 or T01
	 * diagnosis is present.
	 */
	@Rule(name = "kleinchirurgischer Eingriff III im Hals-Nasen-Ohren-Mund-Bereich (09362) ohne gesicherte D22* (Nävuszellnävussyndrom) " +
				"oder T01* (mehrere offene Wunden) höchstens ein Mal am Behandlungstag abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09362", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsDailyCount09362(RuleContext ruleContext, Patient patient, Date date) {
		// 09362 exceeds daily count
		return patient.getLeistungCountFromDate("09362", ruleContext.billingQuartal, date) > 1
				&& !patient.hasDiagnoseBeginntMit("D22|T01", "G", ruleContext.billingQuartal);
	}

	/**
	 * Limit of five per date when a D22 or T01 diagnosis exists anywhere in the billing quarter.
	 */
	@Rule(name = "kleinchirurgischer Eingriff III im Hals-Nasen-Ohren-Mund-Bereich (09362) mit gesicherter D22* (Nävuszellnävussyndrom) " +
				"oder T01* (mehrere offene Wunden) höchstens 5 Mal am Behandlungstag abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09362", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsDailyCount09362WithDiagnosis(RuleContext ruleContext, Patient patient, Date date) {
		// 09362 exceeds daily count
		return patient.getLeistungCountFromDate("09362", ruleContext.billingQuartal, date) > 5
				&& patient.hasDiagnoseBeginntMit("D22|T01", "G", ruleContext.billingQuartal);
	}

	/**
	 * Unlike the two literal lists above, the conflicting code arrives through gnr, and the
	 * parameter order is date before gnr.
	 */
	@Rule(name = "kleinchirurgischer Eingriff III im Hals-Nasen-Ohren-Mund-Bereich (09362) am Behandlungstag nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "02300|02301|02302|02360|09310|09315|09316|09317|09350|09351|09360|09361|09329", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09362(RuleContext ruleContext, Patient patient, Date date, String gnr) {
		// presence of any of these is sufficient to remove 09362
		return patient.hasLeistung("09362", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
	}

	/**
	 * Review rule, not removal: it fires when 09364 is billed in the quarter and no diagnosis
	 * starts with J32 under the "G" argument.
	 */
	@Rule(name = "Zusatzpauschale für die Nachsorge der operativen Behandlung eines Patienten mit chronischer Sinusitis " +
			"nach ICD J32.- (09364) ohne entsprechende gesicherten Diagnose",
			action = ActionType.UEBERPRUEFEN, gnr = "09364")
	@RuleRequirement(Quartale.AQ)
	public static boolean lacksSinusitisDiagnosis(RuleContext ruleContext, Patient patient) {
		// diagnosis must exist if 09364 is taken
		return patient.hasLeistung("09364", ruleContext.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit(
					"J32", "G", ruleContext.billingQuartal);
	}

	/**
	 * Per-date count: a second 09364 on the same date fires. Entries on other days are counted by
	 * the combined rule below.
	 */
	@Rule(name = "Zusatzpauschale für die Nachsorge der operativen Behandlung eines Patienten mit chronischer Sinusitis " +
			"nach ICD J32.- (09364) nur ein Mal am Behandlungstag abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09364", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsDailyCount09364(RuleContext ruleContext, Patient patient, Date date) {
		// 09364 exceeds daily count
		return patient.getLeistungCountFromDate("09364", ruleContext.billingQuartal, date) > 1;
	}

	/**
	 * Counts 09364 and 20364 together over the billing quarter. For example, 6 of one and 5 of the
	 * other give 11 > 10 and fire. The annotation's gnr uses a slash, not a pipe, to name both
	 * codes.
	 */
	@Rule(name = "Zusatzpauschale für die Nachsorge der operativen Behandlung eines Patienten mit chronischer Sinusitis " +
			"nach ICD J32.- (09364) und 20364 zusammen höchstens 10 Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09364/20364")
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsCombinedCount09364(RuleContext ruleContext, Patient patient) {
		// 09364/20364 exceeds combined count
		return patient.getLeistungCount("09364|20364", ruleContext.billingQuartal) > 10;
	}

	/**
	 * Per-date count: a second 09365 on one date fires, independent of the quarterly limit below.
	 */
	@Rule(name = "Zusatzpauschale für die postoperative Nachsorge nach Tympanoplastik Typ II bis V (09365) " +
			"nur ein Mal am Behandlungstag abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09365", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsDailyCount09365(RuleContext ruleContext, Patient patient, Date date) {
		// 09365 exceeds daily count
		return patient.getLeistungCountFromDate("09365", ruleContext.billingQuartal, date) > 1;
	}

	/**
	 * Combined quarterly limit of four: three 09365 plus two 20365 give 5 > 4 and fire.
	 */
	@Rule(name = "Zusatzpauschale für die postoperative Nachsorge nach Tympanoplastik Typ II bis V (09365) " +
			"und 20365 zusammen höchstens 4 Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09365/20365")
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsCombinedCount09365(RuleContext ruleContext, Patient patient) {
		// 09365/20365 exceeds combined count
		return patient.getLeistungCount("09365|20365", ruleContext.billingQuartal) > 4;
	}

	/**
	 * The first test needs 09372 in the billing quarter, so entries in earlier quarters alone
	 * never fire the rule. The count then spans the billing quarter and the three before it,
	 * matching the four Quartale in the requirement. For example, one 09372 two quarters back plus
	 * one now gives 2 > 1.
	 */
	@Rule(name = "Pauschale zur Neuverordnung eines Hörgerätes/von Hörgeräten beim Jugendlichen oder Erwachsenen " +
			"bei Schwerhörigkeit (09372) nur ein Mal im Krankheitsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09372")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean exceedsCount09372(RuleContext ruleContext, Patient patient) {
		// 09372 can only be taken once across last four quartal
		return patient.hasLeistung("09372", ruleContext.billingQuartal)
				&& patient.getLeistungCount("09372", Arrays.asList(ruleContext.billingQuartal,
					ruleContext.quartalMinus1, ruleContext.quartalMinus2, ruleContext.quartalMinus3)) > 1;
	}

	/**
	 * Same-day conflict with 09373 or 20373 only. Other hearing-test conflicts of 09372 are
	 * case-level, in the next rule.
	 */
	@Rule(name = "Pauschale zur Neuverordnung eines Hörgerätes/von Hörgeräten beim Jugendlichen oder Erwachsenen " +
			"bei Schwerhörigkeit (09372) am Behandlungstag nicht neben der 09373, 20373 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09372", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09372(RuleContext ruleContext, Patient patient, Date date) {
		// presence of any of these is sufficient to remove 09372
		return patient.hasLeistung("09372", ruleContext.billingQuartal, date)
				&& patient.hasLeistung("09373|20373", ruleContext.billingQuartal, date);
	}

	/**
	 * Case-level check with gnr drawn from eight codes. The 09320, 09321 and 09323 case rules list
	 * 09372 in turn, so each such pair is flagged in both directions.
	 */
	@Rule(name = "Pauschale zur Neuverordnung eines Hörgerätes/von Hörgeräten beim Jugendlichen oder Erwachsenen " +
			"bei Schwerhörigkeit (09372) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09320|09321|09323|09374|20320|20321|20323|20374")
	@RuleRequirement(Quartale.AQ)
	public static boolean hasCaseConflict09372(RuleContext ruleContext, Patient patient, String gnr) {
		// presence of any of these is sufficient to remove 09372
		return patient.hasLeistung("09372", ruleContext.billingQuartal)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal);
	}

	/**
	 * 09372 must be in the billing quarter, but 20372 may sit in any of the four quarters. For
	 * example, 20372 three quarters back plus 09372 now gives true.
	 */
	@Rule(name = "Pauschale zur Neuverordnung eines Hörgerätes/von Hörgeräten beim Jugendlichen oder Erwachsenen " +
			"bei Schwerhörigkeit (09372) im Krankheitsfall nicht neben der 20372 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09372")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean hasConflict09372With20372(RuleContext ruleContext, Patient patient) {
		// 09372 should be removed if 20372 exists in the last four Quartale
		return patient.hasLeistung("09372", ruleContext.billingQuartal)
				&& patient.hasLeistung("20372", Arrays.asList(ruleContext.billingQuartal,
					ruleContext.quartalMinus1, ruleContext.quartalMinus2, ruleContext.quartalMinus3));
	}

	/**
	 * Same four-quarter count as 09372: it fires only when 09373 is billed now and the total over
	 * the four quarters exceeds 1.
	 */
	@Rule(name = "Zusatzpauschale für die erste Nachuntersuchung nach erfolgter Hörgeräteversorgung beim " +
			"Jugendlichen oder Erwachsenen (09373) nur ein Mal im Krankheitsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09373")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean exceedsCount09373(RuleContext ruleContext, Patient patient) {
		// 09373 can only be taken once across last four Quartale
		return patient.hasLeistung("09373", ruleContext.billingQuartal)
				&& patient.getLeistungCount("09373", Arrays.asList(ruleContext.billingQuartal,
					ruleContext.quartalMinus1, ruleContext.quartalMinus2, ruleContext.quartalMinus3)) > 1;
	}

	/**
	 * Daily check with gnr drawn from 09374, 20372 and 20374, all on the given date.
	 */
	@Rule(name = "Zusatzpauschale für die erste Nachuntersuchung nach erfolgter Hörgeräteversorgung beim " +
			"Jugendlichen oder Erwachsenen (09373) am Behandlungstag nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09374|20372|20374", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09373(RuleContext ruleContext, Patient patient, String gnr, Date date) {
		// presence of any of these is sufficient to remove 09373
		return patient.hasLeistung("09373", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
	}

	/**
	 * Case-level conflict with the two hearing tests and their 20xxx counterparts anywhere in the
	 * billing quarter.
	 */
	@Rule(name = "Zusatzpauschale für die erste Nachuntersuchung nach erfolgter Hörgeräteversorgung beim " +
			"Jugendlichen oder Erwachsenen (09373) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09320|09321|20320|20321")
	@RuleRequirement(Quartale.AQ)
	public static boolean hasCaseConflict09373(RuleContext ruleContext, Patient patient, String gnr) {
		// presence of any of these is sufficient to remove 09373
		return patient.hasLeistung("09373", ruleContext.billingQuartal)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal);
	}

	/**
	 * 09373 is required now, while 20373 may fall in any of the four quarters. The requirement
	 * annotation lists the four Quartale this needs.
	 */
	@Rule(name = "Zusatzpauschale für die erste Nachuntersuchung nach erfolgter Hörgeräteversorgung beim " +
			"Jugendlichen oder Erwachsenen (09373) im Krankheitsfall nicht neben der 20373 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09373")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean hasConflict09373With20373(RuleContext ruleContext, Patient patient) {
		// 09373 should be removed if 20373 exists in the last four Quartale
		return patient.hasLeistung("09373", ruleContext.billingQuartal)
				&& patient.hasLeistung("20373", Arrays.asList(ruleContext.billingQuartal,
					ruleContext.quartalMinus1, ruleContext.quartalMinus2, ruleContext.quartalMinus3));
	}

	/**
	 * Limit of two across four quarters, and only when 09374 is billed now. For example, one entry
	 * in each of the last three quarters gives 3 > 2 and fires.
	 */
	@Rule(name = "Zusatzpauschale für die Nachsorge(n) bei Hörgeräteversorgung beim Jugendlichen oder Erwachsenen (09374) nur 2 Mal im Krankheitsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09374")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean exceedsCount09374(RuleContext ruleContext, Patient patient) {
		// 09374 can only be taken twice across last four Quartale
		return patient.hasLeistung("09374", ruleContext.billingQuartal)
				&& patient.getLeistungCount("09374", Arrays.asList(ruleContext.billingQuartal,
					ruleContext.quartalMinus1, ruleContext.quartalMinus2, ruleContext.quartalMinus3)) > 2;
	}

	/**
	 * Same-day check against 20373 alone. Other conflicts of 09374 are case-level, in the next
	 * rule.
	 */
	@Rule(name = "Zusatzpauschale für die Nachsorge(n) bei Hörgeräteversorgung beim Jugendlichen oder Erwachsenen (09374) am Behandlungstag nicht neben der 20373 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09374", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasDailyConflict09374(RuleContext ruleContext, Patient patient, Date date) {
		// 09374 should be removed if 20373 exists on the same day
		return patient.hasLeistung("09374", ruleContext.billingQuartal, date)
				&& patient.hasLeistung("20373", ruleContext.billingQuartal, date);
	}

	/**
	 * Case-level check with gnr drawn from six codes. It includes 20372 and 20374, which the 09373
	 * case rule leaves out.
	 */
	@Rule(name = "Zusatzpauschale für die Nachsorge(n) bei Hörgeräteversorgung beim Jugendlichen oder Erwachsenen (09374) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09320|09321|20320|20321|20372|20374")
	@RuleRequirement(Quartale.AQ)
	public static boolean hasCaseConflict09374(RuleContext ruleContext, Patient patient, String gnr) {
		// presence of any of these is sufficient to remove 09374
		return patient.hasLeistung("09374", ruleContext.billingQuartal)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal);
	}

	/**
	 * NACHTRAGEN rule whose gnr "09373/09374" names both possible missing codes. The lookback
	 * covers only the billing quarter and the one before it, matching the two Quartale required. A
	 * 09374 in the previous quarter therefore satisfies a 09375 billed now.
	 */
	@Rule(name = "Zuschlag zur 09373, 09374 für die Koordination des Arztes mit dem Hörgeräteakustiker (09375) nur " +
			"neben der 09373, 09374 abrechenbar",
			action = ActionType.NACHTRAGEN, gnr = "09373/09374")
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean lacksCoordinationWith09373Or09374(RuleContext ruleContext, Patient patient) {
		// 09375 can only be taken together with 09373 or 09374 (current or last Quartal)
		return patient.hasLeistung("09375", ruleContext.billingQuartal)
				&& !patient.hasLeistung("09373|09374", Arrays.asList(ruleContext.billingQuartal,
					ruleContext.quartalMinus1));
	}

	/**
	 * Per-date count: a second 09375 on the same date fires. The quarterly limit of two is checked
	 * separately below.
	 */
	@Rule(name = "Zuschlag zur 09373, 09374 für die Koordination des Arztes mit dem Hörgeräteakustiker (09375) nur " +
			"ein Mal am Behandlungstag abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09375", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsDailyCount09375(RuleContext ruleContext, Patient patient, Date date) {
		// 09375 can only be taken once per day
		return patient.getLeistungCountFromDate("09375", ruleContext.billingQuartal, date) > 1;
	}

	/**
	 * Allows two per billing quarter: a third 09375 gives 3 > 2. Entries in earlier quarters are
	 * not counted.
	 */
	@Rule(name = "Zuschlag zur 09373, 09374 für die Koordination des Arztes mit dem Hörgeräteakustiker (09375) im " +
			"Behandlungsfall höchstens 2 Mal abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "09375")
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsCount09375(RuleContext ruleContext, Patient patient) {
		// 09375 can only be taken twice per case
		return patient.getLeistungCount("09375", ruleContext.billingQuartal) > 2;
	}

	/**
	 * Case-level pair, with the annotation naming 20375 as the code to act on, while the predicate
	 * needs 09345 absent of no kind: it needs both 09375 and 20375 in the billing quarter.
	 */
	@Rule(name = "Zuschlag zur 09373, 09374 für die Koordination des Arztes mit dem Hörgeräteakustiker (09375) im " +
			"Behandlungsfall nicht neben der 20375 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "20375")
	@RuleRequirement(Quartale.AQ)
	public static boolean hasConflict09375With20375(RuleContext ruleContext, Patient patient) {
		// 09375 and 20375 must not be billed in the same case
		return patient.hasLeistung("09375", ruleContext.billingQuartal)
				&& patient.hasLeistung("20375", ruleContext.billingQuartal);
	}

	/**
	 * Case-level check with gnr drawn from five codes of the 865xx range. It is separate from the
	 * two diagnosis rules for 09345, so an oncology entry of this range with 09345 fires here
	 * whatever the diagnosis.
	 */
	@Rule(name = "Zusatzpauschale HNO Onkologie (09345) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "86510|86512|86514|86516|86520")
	@RuleRequirement(Quartale.AQ)
	public static boolean hasCaseConflictOnkologie(RuleContext ruleContext, Patient patient, String gnr) {
		// presence of any of these is sufficient to remove 09345
		return patient.hasLeistung("09345", ruleContext.billingQuartal)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal);
	}
}
