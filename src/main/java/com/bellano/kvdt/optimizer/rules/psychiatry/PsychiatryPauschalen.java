/*
 * Checks billed psychiatric and neurological fee codes (the 212xx and 213xx ranges) against
 * per-quarter limits, same-day clashes and missing diagnoses. Each check is a static boolean
 * method that takes a RuleContext and a Patient. Methods marked daily also take a Date, and
 * methods whose @Rule lists several codes also take a String gnr. A method returns true when the
 * situation named in its @Rule holds. Two @RulePrerequisite methods gate the class on the shared
 * apkRange and on the patient's status. Most rules read only ruleContext.billingQuartal, while the
 * prior-quarter rules also read quartalMinus1 and quartalMinus2. The only state is the final
 * apkRange, and the only write made here is mitbetreuung21231Recorded setting an APK on its
 * Action.
 */
package com.bellano.kvdt.optimizer.rules.psychiatry;

import static com.bellano.kvdt.optimizer.misc.Quartale.AQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVQ;

import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;

@Rules(RuleCategory.PAUSCHALEN)
public class PsychiatryPauschalen {

	/**
	 * Shared by inApkRange and by the APK counts in neurologyMitbetreuungPotential,
	 * apkBelowTwo21230 and psychiatricMitbetreuungPotential. Changing its two bounds therefore
	 * moves the prerequisite and the 21230/21233 APK thresholds together.
	 */
	private static final LanrSuffixPredicate apkRange = new LanrSuffixPredicate("51", "58");

	/**
	 * Prerequisite on the context alone. It reads no patient data and only asks the context
	 * whether a Fachgruppe matches apkRange.
	 */
	@RulePrerequisite
	public static boolean inApkRange(RuleContext ruleContext) {
		return ruleContext.hasMatchingFachgruppe(apkRange);
	}

	/**
	 * Patient-level prerequisite in which all three tests must pass: isHzvPatientInBillingQuartal
	 * true, isHzvPatient false, and a billed code starting with "21" in the billing quarter. A
	 * patient billed only 01600 fails the third test.
	 */
	@RulePrerequisite
	public static boolean qualifiesForPsychiatry(RuleContext ruleContext, Patient patient) {
		return ruleContext.isHzvPatientInBillingQuartal(patient) && !ruleContext.isHzvPatient(patient)
				&& patient.hasLeistungBeginntMit("21", ruleContext.billingQuartal);
	}

	/**
	 * Counts every 21210 in the billing quarter. A count of 1 passes, and a count of 2 or more
	 * returns true. The next five methods apply the same test to 21211 through 21215, each with
	 * its own literal code.
	 */
	@Rule(name = "Grundpauschale Psychiatrie 21210 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", gnr = "21210", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean repeated21210(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("21210", ruleContext.billingQuartal) > 1;
	}

	@Rule(name = "Grundpauschale Psychiatrie 21211 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", gnr = "21211", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean repeated21211(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("21211", ruleContext.billingQuartal) > 1;
	}

	@Rule(name = "Grundpauschale Psychiatrie 21212 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", gnr = "21212", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean repeated21212(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("21212", ruleContext.billingQuartal) > 1;
	}

	@Rule(name = "Grundpauschale für Fachärzte für Nervenheilkunde und Fachärzte für Neurologie und Psychiatrie 21213 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", gnr = "21213", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean repeated21213(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("21213", ruleContext.billingQuartal) > 1;
	}

	@Rule(name = "Grundpauschale für Fachärzte für Nervenheilkunde und Fachärzte für Neurologie und Psychiatrie 21214 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", gnr = "21214", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean repeated21214(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("21214", ruleContext.billingQuartal) > 1;
	}

	/**
	 * Each code is counted on its own, so 21213 once plus 21215 once in one quarter is flagged by
	 * none of these six counters.
	 */
	@Rule(name = "Grundpauschale für Fachärzte für Nervenheilkunde und Fachärzte für Neurologie und Psychiatrie 21215 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", gnr = "21215", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean repeated21215(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("21215", ruleContext.billingQuartal) > 1;
	}

	/**
	 * Both the gnr code and one of 21210-21212 must be found on the same date within the billing
	 * quarter. The same codes on two different days leave this false.
	 */
	@Rule(name = "Grundpauschalen Psychiatrie (21210-21212) am Behandlungstag nicht neben der {gnr} abrechenbar", gnr = "01436|01953", action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement({ AQ })
	public static boolean psychiatryGrundDailyGnr(RuleContext ruleContext, Patient patient, Date date, String gnr) {
		// The three Grundpauschalen are passed as one pipe-joined string, the same form used for
		// the gnr attribute values.
		return patient.hasLeistung(gnr, ruleContext.billingQuartal, date)
				&& patient.hasLeistung("21210|21211|21212", ruleContext.billingQuartal, date);
	}

	/**
	 * Quarter-wide counterpart of the daily rule. Without a date argument, hasLeistung looks at
	 * the whole billing quarter, so 01600 in one week and 21211 in another still returns true.
	 */
	@Rule(name = "Grundpauschalen Psychiatrie (21210-21212) sind im Behandlungsfall nicht neben der {gnr} abrechenbar", gnr = "01600|01601", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean psychiatryGrundCaseGnr(RuleContext ruleContext, Patient patient, String gnr) {
		return patient.hasLeistung(gnr, ruleContext.billingQuartal)
				&& patient.hasLeistung("21210|21211|21212", ruleContext.billingQuartal);
	}

	/**
	 * Same daily test as psychiatryGrundDailyGnr, applied to 21213-21215 with the identical gnr
	 * list 01436|01953.
	 */
	@Rule(name = "Grundpauschalen für Fachärzte für Nervenheilkunde und Fachärzte für Neurologie und Psychiatrie (21213-21215) am Behandlungstag nicht neben der {gnr} abrechenbar", gnr = "01436|01953", action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement({ AQ })
	public static boolean fachaerztePauschaleDailyGnr(RuleContext ruleContext, Patient patient, Date date,
			String gnr) {
		return patient.hasLeistung(gnr, ruleContext.billingQuartal, date)
				&& patient.hasLeistung("21213|21214|21215", ruleContext.billingQuartal, date);
	}

	/**
	 * Quarter-wide test for 21213-21215. Its gnr list 01600|01601 is identical to that of
	 * psychiatryGrundCaseGnr.
	 */
	@Rule(name = "Grundpauschalen für Fachärzte für Nervenheilkunde und Fachärzte für Neurologie und Psychiatrie (21213-21215) sind im Behandlungsfall nicht neben der {gnr} abrechenbar", gnr = "01600|01601", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean fachaerztePauschaleCaseGnr(RuleContext ruleContext, Patient patient, String gnr) {
		return patient.hasLeistung(gnr, ruleContext.billingQuartal)
				&& patient.hasLeistung("21213|21214|21215", ruleContext.billingQuartal);
	}

	/**
	 * Limit of five per quarter: five 21216 give false, and a sixth raises the count to 6 and
	 * returns true.
	 */
	@Rule(name = "Fremdanamnese und/oder Anleitung bzw. Betreuung von Bezugspersonen (21216) ist höchstens 5 Mal im Behandlungsfall abrechenbar", gnr = "21216", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean excessAnamnese21216(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("21216", ruleContext.billingQuartal) > 5;
	}

	/**
	 * Same-day clash between 21216 and the listed 35xxx codes. This method takes gnr before date,
	 * the reverse of psychiatryGrundDailyGnr.
	 */
	@Rule(name = "Fremdanamnese und/oder Anleitung bzw. Betreuung von Bezugspersonen (21216) ist nicht am gleichen Tag wie die {gnr} abrechenbar", gnr = "35150|35151|35152|35401|35402|"
			+ "35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|"
			+ "35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|"
			+ "35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|"
			+ "35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|"
			+ "35549|35553|35554|35555|35556|35557|35558|35559|35703|35704|35705|"
			+ "35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|"
			+ "35719", action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement({ AQ })
	public static boolean anamneseDailyGnr(RuleContext ruleContext, Patient patient, String gnr, Date date) {
		return patient.hasLeistung("21216", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
	}

	@Rule(name = "Fremdanamnese und/oder Anleitung bzw. Betreuung von Bezugspersonen (21216) in einem der beiden Vorquartale vorhanden, jedoch im aktuellen Quartal nicht angesetzt. Wenn eine Beratung mit einer Bezugsperson stattfand, so ist die 21216 ansezbar", gnr = "21216", action = ActionType.POTENTIAL)
	@RuleRequirement({ AQ, VQ, VVQ })
	public static boolean anamnesePotentialPriorQuarter(RuleContext ruleContext, Patient patient) {
		// All four tests must hold. Example: 21216 only in quartalMinus2, none in the billing
		// quarter, 21212 billed now and a Schein in the billing quarter give true. Billing 21216
		// now makes the second test false.
		return patient.hasLeistung("21216", Arrays.asList(ruleContext.quartalMinus1, ruleContext.quartalMinus2))
				&& !patient.hasLeistung("21216", ruleContext.billingQuartal)
				&& patient.hasLeistung("21210|21211|21212|21213|21214|21215", ruleContext.billingQuartal)
				&& patient.hasScheinInQuartal(ruleContext.billingQuartal);
	}

	/**
	 * At most three per quarter: a fourth 21217 makes the count 4 and the result true.
	 */
	@Rule(name = "supportive psychiatrische Behandlung (21217) ist höchstens 3 Mal im Behandlungsfall abrechenbar", gnr = "21217", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean excessSupportive21217(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("21217", ruleContext.billingQuartal) > 3;
	}

	/**
	 * The counters for 21218, 21219, 21225, 21226, 21227 and 21228 below all use the same
	 * more-than-one test as repeated21210, each on its own code.
	 */
	@Rule(name = "Zuschlag für die psychiatrische Grundversorgung (PFG) (21218) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", gnr = "21218", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean repeated21218(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("21218", ruleContext.billingQuartal) > 1;
	}

	@Rule(name = "Zuschlag zu der (PFG) (21219) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", gnr = "21219", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean repeated21219(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("21219", ruleContext.billingQuartal) > 1;
	}

	@Rule(name = "Zuschlag für die nervenheilkundliche Grundversorgung (PFG) (21225) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt.", gnr = "21225", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean repeated21225(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("21225", ruleContext.billingQuartal) > 1;
	}

	@Rule(name = "Zuschlag zu der 21225 (21226) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", gnr = "21226", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean repeated21226(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("21226", ruleContext.billingQuartal) > 1;
	}

	@Rule(name = "Medikationszuschlag zur 21210 bis 21212 (21227) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", gnr = "21227", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean repeated21227(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("21227", ruleContext.billingQuartal) > 1;
	}

	@Rule(name = "Medikationszuschlag zur 21213-21215 (21228) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", gnr = "21228", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean repeated21228(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("21228", ruleContext.billingQuartal) > 1;
	}

	/**
	 * Checked across the whole billing quarter rather than per date. 21227 and 21228 each have
	 * their own rule, so either one can be flagged alone when 01630 is present.
	 */
	@Rule(name = "Medikationszuschlag zur 21210 bis 21212 (21227) ist im Behandlungsfall nicht neben der 01630 abrechenbar", gnr = "21227", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean medication21227With01630(RuleContext ruleContext, Patient patient) {
		return patient.hasLeistung("21227", ruleContext.billingQuartal)
				&& patient.hasLeistung("01630", ruleContext.billingQuartal);
	}

	/**
	 * Mirror of medication21227With01630 for 21228. Both rules return true in a quarter that holds
	 * 21227, 21228 and 01630 together.
	 */
	@Rule(name = "Medikationszuschlag zur 21213-21215 (21228) ist im Behandlungsfall nicht neben der 01630 abrechenbar", gnr = "21228", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean medication21228With01630(RuleContext ruleContext, Patient patient) {
		return patient.hasLeistung("21228", ruleContext.billingQuartal)
				&& patient.hasLeistung("01630", ruleContext.billingQuartal);
	}

	/**
	 * 21221 is in this list and 21220 is in the list of groupTreatmentDailyGnr. A date carrying
	 * both codes therefore makes both methods return true.
	 */
	@Rule(name = "psychiatrisches Gespräch, psychiatrische Behandlung (21220) ist am Behandlungstag nicht neben der {gnr} abrechenbar", gnr = "01205|01207|01210|01212|01214|"
			+ "01216|01218|16220|21221|30930|30931|30932|30933|37300|37302|30300|"
			+ "30301|35100|35110|35111|35112|35113|35120|35130|35131|35140|35141|"
			+ "35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|"
			+ "35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|"
			+ "35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|"
			+ "35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|"
			+ "35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|"
			+ "35557|35558|35559|35571|35572|35573|35591|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|"
			+ "35719", action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement({ AQ })
	public static boolean psychiatricTalkDailyGnr(RuleContext ruleContext, Patient patient, String gnr, Date date) {
		// The fixed code 21220 is tested first and the gnr code second. Both lookups use the same
		// date and billing quarter.
		return patient.hasLeistung("21220", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
	}

	/**
	 * Same shape as psychiatricTalkDailyGnr, with 21221 as the fixed code. Its gnr list is not
	 * identical; for example, it has no 37300 or 37302.
	 */
	@Rule(name = "psychiatrische Behandlung (Gruppenbehandlung) (21221) ist am Behandlungstag nicht neben der {gnr} abrechenbar", gnr = "01205|01207|01210|01212|01214|"
			+ "01216|01218|16220|21220|30930|30931|30932|30933|30300|30301|35100|"
			+ "35110|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|"
			+ "35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|"
			+ "35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|"
			+ "35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|"
			+ "35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|"
			+ "35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|"
			+ "35559|35571|35572|35573|35591|35703|35704|35705|35706|35707|35708|"
			+ "35709|35713|35714|35715|35716|35717|35718|"
			+ "35719", action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement({ AQ })
	public static boolean groupTreatmentDailyGnr(RuleContext ruleContext, Patient patient, String gnr, Date date) {
		return patient.hasLeistung("21221", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
	}

	/**
	 * Quarter counter for 21230 with the same more-than-one threshold as the other
	 * Zusatzpauschalen counters.
	 */
	@Rule(name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in der häuslichen und/oder familiären Umgebung (21230) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", gnr = "21230", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean repeated21230(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("21230", ruleContext.billingQuartal) > 1;
	}

	/**
	 * Check hint for patients who may fit 21230. It shares its exclusion list, code tests and
	 * diagnosis list with psychiatricMitbetreuungPotential and differs only in the APK test. This
	 * method needs more than one APK; the other needs fewer than two.
	 */
	@Rule(name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in der häuslichen und/oder familiären Umgebung (21230) bei Vorliegen neurologischer Erkrankungen eventuell abrechenbar", gnr = "21230", apk = ApkModus.PSYCHIATRIE, action = ActionType.UEBERPRUEFEN, daily = true)
	@RuleRequirement({ AQ })
	public static boolean neurologyMitbetreuungPotential(RuleContext ruleContext, Patient patient, Date date) {
		// Early exit: any of these codes on the given date suppresses the hint for that date,
		// whatever the rest of the quarter holds.
		if (patient.hasLeistung("35150|35151|35152|37300|37302|35401|35402|35405|35411|35412|35415|35421|"
				+ "35422|35425|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|"
				+ "35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|"
				+ "35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559", ruleContext.billingQuartal,
				date)) {
			return false;
		}
		// Needs a Grundpauschale 21210-21215 in the quarter, none of 21230-21233, an APK count
		// above 1 against apkRange, and a listed diagnosis under "G" or "V". Example: three APK
		// and a diagnosis starting with F20 under "G" give true. One APK fails here, and the
		// patient falls to psychiatricMitbetreuungPotential instead.
		return patient.hasLeistung("21210|21211|21212|21213|21214|21215", ruleContext.billingQuartal)
				&& !patient.hasLeistung("21230|21231|21232|21233", ruleContext.billingQuartal)
				&& patient.getAPKCount(false, ruleContext.billingQuartal, apkRange) > 1
				&& (patient.hasDiagnoseBeginntMit(
						"F00|F01|F02|F07|F10|F11|F12|F13|F14|F15|F16|F20|F21|F22|F25|"
								+ "F28|F29|F30|F31.2|F31.4|F31.5|F32.2|F32.3|F33.3|F34.1|F41.1|F41.2|F42.1|F42.2|"
								+ "F50|F71.8|F72.1|F73.1|F79.1|F84|F94",
						"G", ruleContext.billingQuartal)
						|| patient.hasDiagnoseBeginntMit(
								"F00|F01|F02|F07|F10|F11|F12|F13|F14|F15|F16|F20|F21|F22|F25|"
										+ "F28|F29|F30|F31.2|F31.4|F31.5|F32.2|F32.3|F33.3|F34.1|F41.1|F41.2|F42.1|F42.2|"
										+ "F50|F71.8|F72.1|F73.1|F79.1|F84|F94",
								"V", ruleContext.billingQuartal));
	}

	/**
	 * Flags 21230 billed with zero or one APK matching apkRange. The < 2 test is the exact
	 * complement of the > 1 test in neurologyMitbetreuungPotential, so the two never both hold for
	 * one count.
	 */
	@Rule(name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in der häuslichen und/oder familiären Umgebung (21230) und weniger als 2 APK im aktuellen Quartal", gnr = "21230", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean apkBelowTwo21230(RuleContext ruleContext, Patient patient) {
		return patient.hasLeistung("21230", ruleContext.billingQuartal)
				&& patient.getAPKCount(false, ruleContext.billingQuartal, apkRange) < 2;
	}

	@Rule(name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in der häuslichen und/oder familiären Umgebung (21230) ohne entsprechende Diagnose", gnr = "21230", action = ActionType.UEBERPRUEFEN)
	@RuleRequirement({ AQ })
	public static boolean missingDiagnosis21230(RuleContext ruleContext, Patient patient) {
		// True only when 21230 is billed and neither the "G" nor the "V" lookup finds a listed
		// diagnosis. The same F-code list is written out again in mitbetreuung21231Recorded,
		// missingDiagnosis21231, psychiatricMitbetreuungPotential, missingDiagnosis21233,
		// psychiatricDiagnosisPriorQuarters and neurologyMitbetreuungPotential. All copies are
		// identical and must be kept in step.
		return patient.hasLeistung("21230", ruleContext.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit(
						"F00|F01|F02|F07|F10|F11|F12|F13|F14|F15|F16|F20|F21|F22|F25|"
								+ "F28|F29|F30|F31.2|F31.4|F31.5|F32.2|F32.3|F33.3|F34.1|F41.1|F41.2|F42.1|F42.2|"
								+ "F50|F71.8|F72.1|F73.1|F79.1|F84|F94",
						"G", ruleContext.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit(
						"F00|F01|F02|F07|F10|F11|F12|F13|F14|F15|F16|F20|F21|F22|F25|"
								+ "F28|F29|F30|F31.2|F31.4|F31.5|F32.2|F32.3|F33.3|F34.1|F41.1|F41.2|F42.1|F42.2|"
								+ "F50|F71.8|F72.1|F73.1|F79.1|F84|F94",
						"V", ruleContext.billingQuartal);
	}

	/**
	 * Quarter-wide exclusions between 21230 and 21231-21233. The rules for 21231, 21232 and 21233
	 * each list 21230 back, so a pair such as 21230 with 21232 is flagged from both sides.
	 */
	@Rule(name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in der häuslichen und/oder familiären Umgebung (21230) ist im Behandlungsfall nicht neben der {gnr} abrechenbar", gnr = "21231|"
			+ "21232|21233", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean mitbetreuung21230CaseGnr(RuleContext ruleContext, Patient patient, String gnr) {
		return patient.hasLeistung("21230", ruleContext.billingQuartal)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal);
	}

	/**
	 * Same-day clash for 21230. This list also includes 35431, 35432, 35435 and the 357xx codes,
	 * which the early exit in neurologyMitbetreuungPotential does not test.
	 */
	@Rule(name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in der häuslichen und/oder familiären Umgebung (21230) ist am Behandlungstag nicht neben der {gnr} abrechenbar", gnr =
			"35150|35151|35152|37300|37302|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|"
					+ "35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|"
					+ "35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|"
					+ "35553|35554|35555|35556|35557|35558|35559|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|"
					+ "35717|35718|35719", daily = true, action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean mitbetreuung21230DailyGnr(RuleContext ruleContext, Patient patient, String gnr, Date date) {
		// The date argument restricts both lookups to that single day. Unlike the quarter-wide
		// exclusion above, codes on different days never trigger this rule.
		return patient.hasLeistung("21230", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
	}

	/**
	 * Quarter counter for 21231: a second occurrence returns true.
	 */
	@Rule(name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in beschützenden Einrichtungen oder Pflege- und Altenheimen (21231) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", gnr = "21231", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean repeated21231(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("21231", ruleContext.billingQuartal) > 1;
	}

	/**
	 * Uses ActionType.NACHTRAGEN and takes the Action as a parameter, so it can attach an APK to
	 * that Action. Instead of an apkRange count, it needs two separate APK lookups that share one
	 * LANR.
	 */
	@Rule(name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in beschützenden Einrichtungen oder Pflege- und Altenheimen (21231) bei Vorliegen neurologischer Erkrankungen eventuell abrechenbar", gnr = "21231", action = ActionType.NACHTRAGEN, daily = true)
	@RuleRequirement({ AQ })
	public static boolean mitbetreuung21231Recorded(RuleContext ruleContext, Patient patient, Date date,
			Action action) {
		// Early exit on the given date, using the same code list as the early exit in
		// neurologyMitbetreuungPotential.
		if (patient.hasLeistung(
				"35150|35151|35152|37300|37302|35401|35402|35405|35411|35412|35415|35421|35422|35425|35503|35504|"
						+ "35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|"
						+ "35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|"
						+ "35547|35548|35549|35553|35554|35555|35556|35557|35558|35559",
				ruleContext.billingQuartal, date)) {
			return false;
		}
		// Finds an APK that holds a Leistung whose code is contained in the Grundpauschalen
		// string. The test is String.contains on the pipe-joined text, so a getGnr() of "21213"
		// matches.
		APK apk = patient.getAPK(false, ruleContext.billingQuartal, 1L,
				leistung -> "21210|21211|21212|21213|21214|21215".contains(leistung.getGnr()));
		// Second lookup of the same shape for the 01410-01415 codes, including 01410H and 01413H.
		// Either lookup returning null sends the method to the final false.
		APK otherApk = patient.getAPK(false, ruleContext.billingQuartal, 1L, leistung -> ("01410|01410H|01411|01412|"
				+ "01413|01413H|01415").contains(leistung.getGnr()));
		if (apk != null && otherApk != null) {
			// Blocks the result if 14314, 16231 or any of 21230-21233 is already billed in the
			// quarter. That is the exclusion list of mitbetreuung21231CaseGnr plus 21231 itself.
			// It also requires a listed diagnosis under "G" or "V".
			if (!patient.hasLeistung("14314|16231|21230|21231|21232|21233", ruleContext.billingQuartal)
					&& (patient.hasDiagnoseBeginntMit(
							"F00|F01|F02|F07|F10|F11|F12|F13|F14|F15|F16|F20|F21|F22|F25|"
									+ "F28|F29|F30|F31.2|F31.4|F31.5|F32.2|F32.3|F33.3|F34.1|F41.1|F41.2|F42.1|F42.2|"
									+ "F50|F71.8|F72.1|F73.1|F79.1|F84|F94",
							"G", ruleContext.billingQuartal)
							|| patient.hasDiagnoseBeginntMit(
									"F00|F01|F02|F07|F10|F11|F12|F13|F14|F15|F16|F20|F21|F22|F25|"
											+ "F28|F29|F30|F31.2|F31.4|F31.5|F32.2|F32.3|F33.3|F34.1|F41.1|F41.2|F42.1|F42.2|"
											+ "F50|F71.8|F72.1|F73.1|F79.1|F84|F94",
									"V", ruleContext.billingQuartal))) {
				// both contacts must belong to the same physician (LANR)
				if (apk.getLanr().equals(otherApk.getLanr())) {
					// setAPK runs only on this success path, just before returning true. A false
					// result leaves the Action untouched by this method.
					action.setAPK(apk);
					return true;
				}
			}
		}
		// Reached when a lookup found nothing, a code or diagnosis test failed, or the two LANR
		// values differ.
		return false;
	}

	/**
	 * Flags 21231 billed without any of the 01410-01415 codes in the quarter. The list matches the
	 * otherApk predicate in mitbetreuung21231Recorded, so keep both in step.
	 */
	@Rule(name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in beschützenden Einrichtungen oder Pflege- und Altenheimen (21231) erfordert die Ansetzung eines Hausbesuchs", gnr = "21231", action = ActionType.UEBERPRUEFEN)
	@RuleRequirement({ AQ })
	public static boolean housevisitRequired21231(RuleContext ruleContext, Patient patient) {
		return patient.hasLeistung("21231", ruleContext.billingQuartal) && !patient.hasLeistung(
				"01410|01410H|01411|01412|01413|01413H|01415", ruleContext.billingQuartal);
	}

	/**
	 * Same negated "G"/"V" diagnosis test as missingDiagnosis21230, applied to 21231.
	 */
	@Rule(name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in beschützenden Einrichtungen oder Pflege- und Altenheimen (21231) ohne entsprechende Diagnose", gnr = "21231", action = ActionType.UEBERPRUEFEN)
	@RuleRequirement({ AQ })
	public static boolean missingDiagnosis21231(RuleContext ruleContext, Patient patient) {
		return patient.hasLeistung("21231", ruleContext.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit(
						"F00|F01|F02|F07|F10|F11|F12|F13|F14|F15|F16|F20|F21|F22|F25|"
								+ "F28|F29|F30|F31.2|F31.4|F31.5|F32.2|F32.3|F33.3|F34.1|F41.1|F41.2|F42.1|F42.2|"
								+ "F50|F71.8|F72.1|F73.1|F79.1|F84|F94",
						"G", ruleContext.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit(
						"F00|F01|F02|F07|F10|F11|F12|F13|F14|F15|F16|F20|F21|F22|F25|"
								+ "F28|F29|F30|F31.2|F31.4|F31.5|F32.2|F32.3|F33.3|F34.1|F41.1|F41.2|F42.1|F42.2|"
								+ "F50|F71.8|F72.1|F73.1|F79.1|F84|F94",
						"V", ruleContext.billingQuartal);
	}

	/**
	 * 21231 is excluded against 14314 and 16231 as well as the other three Zusatzpauschalen.
	 */
	@Rule(name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in beschützenden Einrichtungen oder Pflege- und Altenheimen (21231) ist im Behandlungsfall nicht neben der {gnr} abrechenbar", gnr = "14314|"
			+ "16231|21230|21232|21233", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean mitbetreuung21231CaseGnr(RuleContext ruleContext, Patient patient, String gnr) {
		return patient.hasLeistung("21231", ruleContext.billingQuartal)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal);
	}

	/**
	 * Same-day clash list for 21231, which matches the 21230 list code for code.
	 */
	@Rule(name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in beschützenden Einrichtungen oder Pflege- und Altenheimen (21231) ist am Behandlungstag nicht neben der {gnr} abrechenbar", gnr =
			"35150|35151|35152|37300|37302|35401|35402|35405|35411|35412|35415|35421|35422|35425|"
					+ "35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|"
					+ "35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|"
					+ "35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35703|35704|35705|"
					+ "35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719", daily = true, action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean mitbetreuung21231DailyGnr(RuleContext ruleContext, Patient patient, String gnr, Date date) {
		return patient.hasLeistung("21231", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
	}

	/**
	 * Quarter counter for 21232: a second occurrence returns true.
	 */
	@Rule(name = "Zusatzpauschale ärztliche Koordination psychiatrischer Betreuung (21232) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", gnr = "21232", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean repeated21232(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("21232", ruleContext.billingQuartal) > 1;
	}

	/**
	 * 14240 appears in this exclusion list and in none of the other Zusatzpauschalen exclusion
	 * lists.
	 */
	@Rule(name = "Zusatzpauschale ärztliche Koordination psychiatrischer Betreuung (21232) ist im Behandlungsfall nicht neben der {gnr} abrechenbar", gnr = "14240|21230|"
			+ "21231|21233", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean koordination21232CaseGnr(RuleContext ruleContext, Patient patient, String gnr) {
		return patient.hasLeistung("21232", ruleContext.billingQuartal)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal);
	}

	/**
	 * Same-day clash for 21232. This list has no 37300 or 37302, which the daily lists for 21230,
	 * 21231 and 21233 include.
	 */
	@Rule(name = "Zusatzpauschale ärztliche Koordination psychiatrischer Betreuung (21232) ist am Behandlungstag nicht neben der {gnr} abrechenbar", gnr = "35150|35151|35152|35401|35402|35405|35411|"
			+ "35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|"
			+ "35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|"
			+ "35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35703|35704|"
			+ "35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719", daily = true, action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean koordination21232DailyGnr(RuleContext ruleContext, Patient patient, String gnr, Date date) {
		return patient.hasLeistung("21232", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
	}

	/**
	 * Quarter counter for 21233: a second occurrence returns true.
	 */
	@Rule(name = "Zusatzpauschale Mitbetreuung eines Patienten in der häuslichen und/oder familiären Umgebung (21233) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", gnr = "21233", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean repeated21233(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("21233", ruleContext.billingQuartal) > 1;
	}

	/**
	 * Counterpart of neurologyMitbetreuungPotential for 21233, with the same exclusion list, code
	 * tests and diagnoses.
	 */
	@Rule(name = "Zusatzpauschale Mitbetreuung eines Patienten in der häuslichen und/oder familiären Umgebung (21233) bei Vorliegen psychiatrischer Erkrankungen eventuell abrechenbar", gnr = "21233", apk = ApkModus.PSYCHIATRIE, action = ActionType.UEBERPRUEFEN, daily = true)
	@RuleRequirement({ AQ })
	public static boolean psychiatricMitbetreuungPotential(RuleContext ruleContext, Patient patient, Date date) {
		if (patient.hasLeistung("35150|35151|35152|37300|37302|35401|35402|35405|35411|35412|35415|35421|"
				+ "35422|35425|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|"
				+ "35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|"
				+ "35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559", ruleContext.billingQuartal,
				date)) {
			return false;
		}
		// Differs from the 21230 hint only by needing fewer than two APK against apkRange.
		// Example: one APK, 21214 billed, none of 21230-21233, and a diagnosis starting with F32.2
		// under "V" give true. Zero APK also passes.
		return patient.hasLeistung("21210|21211|21212|21213|21214|21215", ruleContext.billingQuartal)
				&& !patient.hasLeistung("21230|21231|21232|21233", ruleContext.billingQuartal)
				&& patient.getAPKCount(false, ruleContext.billingQuartal, apkRange) < 2
				&& (patient.hasDiagnoseBeginntMit(
						"F00|F01|F02|F07|F10|F11|F12|F13|F14|F15|F16|F20|F21|F22|F25|"
								+ "F28|F29|F30|F31.2|F31.4|F31.5|F32.2|F32.3|F33.3|F34.1|F41.1|F41.2|F42.1|F42.2|"
								+ "F50|F71.8|F72.1|F73.1|F79.1|F84|F94",
						"G", ruleContext.billingQuartal)
						|| patient.hasDiagnoseBeginntMit(
								"F00|F01|F02|F07|F10|F11|F12|F13|F14|F15|F16|F20|F21|F22|F25|"
										+ "F28|F29|F30|F31.2|F31.4|F31.5|F32.2|F32.3|F33.3|F34.1|F41.1|F41.2|F42.1|F42.2|"
										+ "F50|F71.8|F72.1|F73.1|F79.1|F84|F94",
								"V", ruleContext.billingQuartal));
	}

	@Rule(name = "Zusatzpauschale Mitbetreuung eines Patienten in der häuslichen und/oder familiären Umgebung (21233) ohne entsprechende Diagnose", gnr = "21233", action = ActionType.UEBERPRUEFEN)
	@RuleRequirement({ AQ })
	public static boolean missingDiagnosis21233(RuleContext ruleContext, Patient patient) {
		// Same negated "G"/"V" diagnosis test as missingDiagnosis21230, applied to 21233.
		return patient.hasLeistung("21233", ruleContext.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit(
						"F00|F01|F02|F07|F10|F11|F12|F13|F14|F15|F16|F20|F21|F22|F25|"
								+ "F28|F29|F30|F31.2|F31.4|F31.5|F32.2|F32.3|F33.3|F34.1|F41.1|F41.2|F42.1|F42.2|"
								+ "F50|F71.8|F72.1|F73.1|F79.1|F84|F94",
						"G", ruleContext.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit(
						"F00|F01|F02|F07|F10|F11|F12|F13|F14|F15|F16|F20|F21|F22|F25|"
								+ "F28|F29|F30|F31.2|F31.4|F31.5|F32.2|F32.3|F33.3|F34.1|F41.1|F41.2|F42.1|F42.2|"
								+ "F50|F71.8|F72.1|F73.1|F79.1|F84|F94",
						"V", ruleContext.billingQuartal);
	}

	/**
	 * 21233 is excluded against the other three Zusatzpauschalen in the billing quarter.
	 */
	@Rule(name = "Zusatzpauschale Mitbetreuung eines Patienten in der häuslichen und/oder familiären Umgebung (21233) ist im Behandlungsfall nicht neben der {gnr} abrechenbar", gnr = "21230|21231|"
			+ "21232", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean mitbetreuung21233CaseGnr(RuleContext ruleContext, Patient patient, String gnr) {
		return patient.hasLeistung("21233", ruleContext.billingQuartal)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal);
	}

	/**
	 * Same-day clash list for 21233, which matches the 21230 and 21231 lists.
	 */
	@Rule(name = "Zusatzpauschale Mitbetreuung eines Patienten in der häuslichen und/oder familiären Umgebung (21233) ist am Behandlungstag nicht neben der {gnr} abrechenbar", gnr =
			"35150|35151|35152|37300|37302|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|"
					+ "35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|"
					+ "35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|"
					+ "35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35703|35704|35705|35706|35707|"
					+ "35708|35709|35713|35714|35715|35716|35717|35718|35719", daily = true, action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean mitbetreuung21233DailyGnr(RuleContext ruleContext, Patient patient, String gnr, Date date) {
		return patient.hasLeistung("21233", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
	}

	@Rule(name = "psychiatrische Diagnose in den 2 Vorquartalen vorhanden, ohne dass diese Diagnose im aktuellen Quartal angesetzt wurde", gnr = "21233", apk = ApkModus.PSYCHIATRIE, action = ActionType.UEBERPRUEFEN)
	@RuleRequirement({ AQ, VQ, VVQ })
	public static boolean psychiatricDiagnosisPriorQuarters(RuleContext ruleContext, Patient patient) {
		// Flags a patient with a Grundpauschale, none of 21230-21233, and no listed diagnosis
		// under "G" or "V" in the billing quarter, but one in either prior quarter. Example: F20
		// under "G" two quarters back and no listed diagnosis now give true.
		return patient.hasLeistung("21210|21211|21212|21213|21214|21215", ruleContext.billingQuartal)
				&& !patient.hasLeistung("21230|21231|21232|21233", ruleContext.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit(
						"F00|F01|F02|F07|F10|F11|F12|F13|F14|F15|F16|F20|F21|F22|F25|"
								+ "F28|F29|F30|F31.2|F31.4|F31.5|F32.2|F32.3|F33.3|F34.1|F41.1|F41.2|F42.1|F42.2|"
								+ "F50|F71.8|F72.1|F73.1|F79.1|F84|F94",
						"G", ruleContext.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit(
						"F00|F01|F02|F07|F10|F11|F12|F13|F14|F15|F16|F20|F21|F22|F25|"
								+ "F28|F29|F30|F31.2|F31.4|F31.5|F32.2|F32.3|F33.3|F34.1|F41.1|F41.2|F42.1|F42.2|"
								+ "F50|F71.8|F72.1|F73.1|F79.1|F84|F94",
						"V", ruleContext.billingQuartal)
				&& (patient.hasDiagnoseBeginntMit(
						"F00|F01|F02|F07|F10|F11|F12|F13|F14|F15|F16|F20|F21|F22|F25|"
								+ "F28|F29|F30|F31.2|F31.4|F31.5|F32.2|F32.3|F33.3|F34.1|F41.1|F41.2|F42.1|F42.2|"
								+ "F50|F71.8|F72.1|F73.1|F79.1|F84|F94",
						"G", Arrays.asList(ruleContext.quartalMinus1, ruleContext.quartalMinus2))
						|| patient.hasDiagnoseBeginntMit(
								"F00|F01|F02|F07|F10|F11|F12|F13|F14|F15|F16|F20|F21|F22|F25|"
										+ "F28|F29|F30|F31.2|F31.4|F31.5|F32.2|F32.3|F33.3|F34.1|F41.1|F41.2|F42.1|F42.2|"
										+ "F50|F71.8|F72.1|F73.1|F79.1|F84|F94",
								"V", Arrays.asList(ruleContext.quartalMinus1, ruleContext.quartalMinus2)));
	}

	/**
	 * 21311 is in this list and 21310 is in the list of langzeitEegDailyGnr, so a date with both
	 * codes makes both rules return true.
	 */
	@Rule(name = "elektroenzephalographische Untersuchung (21310) ist am Behandlungstag nicht neben der {gnr} abrechenbar", gnr = "04434|04435|14320|14321|"
			+ "16310|16311|21311|30900|30901", action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement({ AQ })
	public static boolean eegDailyGnr(RuleContext ruleContext, Patient patient, String gnr, Date date) {
		return patient.hasLeistung("21310", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
	}

	/**
	 * Same shape as eegDailyGnr for 21311. Its list also includes 16231.
	 */
	@Rule(name = "langzeitelektroenzephalographische (Schlaf-) Untersuchung (21311) ist am Behandlungstag nicht neben der {gnr} abrechenbar", gnr = "04434|04435|14320|14321|"
			+ "16231|16310|16311|21310|30900|30901", action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement({ AQ })
	public static boolean langzeitEegDailyGnr(RuleContext ruleContext, Patient patient, String gnr, Date date) {
		return patient.hasLeistung("21311", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
	}

	/**
	 * Quarter counter for 21320: a second occurrence returns true.
	 */
	@Rule(name = "Elektronystagmo-/Okulographie, Blinkreflexprüfung (21320) nur ein Mal im Behandlungsfall abrechenbar", gnr = "21320", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean repeated21320(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("21320", ruleContext.billingQuartal) > 1;
	}

	/**
	 * Quarter-wide rather than daily: 21320 and 04439 on different days still return true.
	 */
	@Rule(name = "Elektronystagmo-/Okulographie, Blinkreflexprüfung (21320) ist im Behandlungsfall nicht neben der {gnr} abrechenbar", gnr = "04439|14330|16320", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean electronystagmusCaseGnr(RuleContext ruleContext, Patient patient, String gnr) {
		return patient.hasLeistung("21320", ruleContext.billingQuartal)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal);
	}

	/**
	 * Limit of two: two 21321 give false, and a third makes the count 3 and the result true.
	 */
	@Rule(name = "neurophysiologische Untersuchung (SEP, VEP, AEP, MEP) (21321) nur zwei Mal im Behandlungsfall abrechenbar", gnr = "21321", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean repeated21321(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("21321", ruleContext.billingQuartal) > 2;
	}

	/**
	 * Same-day test: 21321 and the gnr code must fall on the same date.
	 */
	@Rule(name = "neurophysiologische Untersuchung (SEP, VEP, AEP, MEP) (21321) ist am Behandlungstag nicht neben der {gnr} abrechenbar", gnr = "04436|14331|16321", action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement({ AQ })
	public static boolean neurophysiologyDailyGnr(RuleContext ruleContext, Patient patient, String gnr, Date date) {
		return patient.hasLeistung("21321", ruleContext.billingQuartal, date)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
	}

	/**
	 * Limit of three: three 21340 give false, and a fourth makes the count 4 and the result true.
	 */
	@Rule(name = "Testverfahren bei Demenzverdacht (21340) nur drei Mal im Behandlungsfall abrechenbar.", gnr = "21340", action = ActionType.ENTFERNEN)
	@RuleRequirement({ AQ })
	public static boolean repeated21340(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("21340", ruleContext.billingQuartal) > 3;
	}
}
