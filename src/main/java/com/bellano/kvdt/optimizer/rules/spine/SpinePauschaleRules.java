/*
 * Holds flat-rate checks for specialty group 52, built around the spine code 16232 and the
 * Tofersen code 02345. Two prerequisite methods narrow evaluation to that specialty and to
 * eligible patients. Each rule method returns a boolean computed from the patient's services,
 * diagnoses and APK counts in context.billingQuartal. Rules marked daily take a Date and compare
 * codes on that one day. The two rules whose gnr attribute lists several codes also take a String
 * gnr parameter, which the rule name refers to as {gnr}.
 */
package com.bellano.kvdt.optimizer.rules.spine;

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

import java.util.Date;

/**
 * Pauschalen-Regeln fuer Wirbelsaeule (Fachgruppe 52).
 */
@Rules(RuleCategory.PAUSCHALEN)
public class SpinePauschaleRules {
	/**
	 * LANR suffix predicate for "52"; besides matchesSpecialty it is passed to getAPKCount in two
	 * rules, so changing it also changes those counts.
	 */
	private static final LanrSuffixPredicate specialtyCode = new LanrSuffixPredicate("52");

	@RulePrerequisite
	public static boolean matchesSpecialty(RuleContext context) {
		return context.hasMatchingFachgruppe(specialtyCode);
	}

	@RulePrerequisite
	public static boolean isEligible(RuleContext context, Patient patient) {
		// All three conditions must hold together: isHzvPatientInBillingQuartal is true,
		// isHzvPatient is false, and hasLeistungBeginntMit finds the prefix "16" in the billing
		// quarter.
		return context.isHzvPatientInBillingQuartal(patient)
				&& !context.isHzvPatient(patient)
				&& patient.hasLeistungBeginntMit("16", context.billingQuartal);
	}

	@Rule(name = "Diagnostik und/oder Behandlung von Erkrankungen der Wirbelsäule bei Jugendlichen und Erwachsenen (16232) nur ein Mal im Behandlungsfall abrechenbar, "
			+ "es sei denn der Patient hat die Krankenkasse gewechselt",
			action = ActionType.ENTFERNEN,
			gnr = "16232")
	@RuleRequirement(Quartale.AQ)
	public static boolean isSpineCountExceeded(RuleContext context, Patient patient) {
		// The test is strictly greater than one: a single 16232 passes, and a second one makes the
		// count 2, so the rule fires.
		return patient.getLeistungCount("16232", context.billingQuartal) > 1;
	}

	@Rule(name = "Diagnostik und/oder Behandlung von Erkrankungen der Wirbelsäule bei Jugendlichen und Erwachsenen (16232) "
			+ "bei Vorliegen neurologischer Erkrankungen eventuell abrechenbar",
			action = ActionType.UEBERPRUEFEN,
			gnr = "16232",
			apk = ApkModus.NEUROCHIRURGIE)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasNeurologicalSpineConflict(RuleContext context, Patient patient) {
		// All five checks must hold. First, 16211 or 16212 is present, which comes first so that
		// getLeistung is only reached after hasLeistung has found one. Second, the age on the date
		// of the service that getLeistung returns for 1L is above 11, so 12 passes and 11 fails.
		// Third, there is more than one APK for the specialty predicate. Fourth, neither 16232 nor
		// 02360 is billed yet. Fifth, a diagnosis matches one of the listed prefixes, with "G"
		// passed as given.
		return patient.hasLeistung("16211|16212", context.billingQuartal)
				&& patient.getAlterAnTag(patient.getLeistung("16211|16212", 1L, context.billingQuartal).getDatum()).intValue() > 11
				&& patient.getAPKCount(true,
						context.billingQuartal,
						specialtyCode) > 1L
				&& !patient.hasLeistung("16232|02360", context.billingQuartal)
				&& patient.hasDiagnoseBeginntMit("M40|M41|M42|M43|M45|M46|M47|M48|M49|M50|M51|M53|M54|M80|M81|M76.3|Z98", "G", context.billingQuartal);
	}

	@Rule(name = "Diagnostik und/oder Behandlung von Erkrankungen der Wirbelsäule bei Jugendlichen und Erwachsenen (16232) "
			+ "am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "16232",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean spineDayConflict(RuleContext context, Patient patient, Date date) {
		// Checked per date: the rule fires when 16232 and a code from the listed 3161x, 354xx and
		// 357xx set fall on the same day of the billing quarter.
		return patient.hasLeistung("16232", context.billingQuartal, date)
				&& patient.hasLeistung("31614|31615|31616|31617|31618|31619|31620|31621"
						+ "|35431|35432|35435|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719",
						context.billingQuartal, date);
	}

	@Rule(name = "Diagnostik und/oder Behandlung von Erkrankungen der Wirbelsäule bei Jugendlichen und Erwachsenen (16232) "
			+ "am Behandlungstag nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "02300|02301|02302|02511|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425"
					+ "|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519"
					+ "|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539"
					+ "|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean spineDayConflictWith(RuleContext context, Patient patient, String gnr, Date date) {
		// The gnr parameter fills {gnr} in the rule name; the rule fires when that code and 16232
		// are both billed on the given date.
		return patient.hasLeistung("16232", context.billingQuartal, date)
				&& patient.hasLeistung(gnr, context.billingQuartal, date);
	}

	@Rule(name = "Diagnostik und/oder Behandlung von Erkrankungen der Wirbelsäule bei Jugendlichen und Erwachsenen (16232) "
			+ "und weniger als 2 APK im aktuellen Quartal",
			action = ActionType.ENTFERNEN,
			gnr = "16232")
	@RuleRequirement(Quartale.AQ)
	public static boolean hasFewSpineApk(RuleContext context, Patient patient) {
		// Fires while 16232 is billed and the APK count is 0 or 1; at 2 the rule no longer
		// applies, matching the > 1L test in hasNeurologicalSpineConflict.
		return patient.hasLeistung("16232", context.billingQuartal)
				&& patient.getAPKCount(true,
						context.billingQuartal,
						specialtyCode) < 2L;
	}

	@Rule(name = "Diagnostik und/oder Behandlung von Erkrankungen der Wirbelsäule bei Jugendlichen und Erwachsenen (16232) "
			+ "im Behandlungsfall nicht neben der 02360 abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "02360")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithSpine02360(RuleContext context, Patient patient) {
		// Both codes are checked across the whole billing quarter, not per day, and the action
		// names 02360 as the code to remove.
		return patient.hasLeistung("16232", context.billingQuartal)
				&& patient.hasLeistung("02360", context.billingQuartal);
	}

	@Rule(name = "Zusatzpauschale für die Gabe von Tofersen (02345) nur fünfmal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "02345")
	@RuleRequirement(Quartale.AQ)
	public static boolean isTofersenCountExceeded(RuleContext context, Patient patient) {
		// Five 02345 entries pass; a sixth makes the count 6, which is above 5.
		return patient.getLeistungCount("02345", context.billingQuartal) > 5;
	}

	@Rule(name = "{gnr} nicht neben Zusatzpauschale für die Gabe von Tofersen (02345) abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "02340|02341|02342",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean tofersenDayConflictWith(RuleContext context, Patient patient, String gnr, Date date) {
		// Same-day test of the {gnr} code against 02345; here the action targets the listed code
		// rather than 02345.
		return patient.hasLeistung(gnr, context.billingQuartal, date)
				&& patient.hasLeistung("02345", context.billingQuartal, date);
	}

	@Rule(name = "Zusatzpauschale für die Gabe von Tofersen (02345) am Behandlungstag nicht neben 34503, 34505 abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "02345", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean tofersenDayConflict34503(RuleContext context, Patient patient, Date date) {
		// Unlike tofersenDayConflictWith, the conflicting codes 34503 and 34505 are fixed in the
		// code, and the removal targets 02345 itself.
		return patient.hasLeistung("34503|34505", context.billingQuartal, date)
				&& patient.hasLeistung("02345", context.billingQuartal, date);
	}

}
