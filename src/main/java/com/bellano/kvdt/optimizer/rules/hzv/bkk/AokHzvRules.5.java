package com.bellano.kvdt.optimizer.rules.hzv.bkk;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.SkipRuleInSingleMode;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;

import static com.bellano.kvdt.optimizer.misc.Hzv.BAYERN_AOK;

@Rules(RuleCategory.HZV)
public class AokHzvRules {

	/**
	 * These fields are static, so every patient checked in a run sees the same values. The ratio
	 * rule reads lastCount as the numerator and counter as the denominator.
	 */
	private static int counter;
	private static int lastCount;
	private static boolean batchFlag;

	// ==================== Preventive exams ====================

	@Rule(name = "HzV AOK U-Untersuchung {gnr} ohne Vorsorgediagnose Z00.1 gesichert vorhanden", hzv = BAYERN_AOK, gnr = "01712|01713|01714|01715|01716|01717|01718|01719|1725|1726|01723", action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkUExamWithoutPrevDiagnosis(RuleContext context, Patient patient, String gnr) {
		// The diagnosis check passes true, as every diagnosis check in this class does.
		return patient.hasLeistung(BAYERN_AOK.gnr(gnr), context.billingQuartal)
				&& !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	@Rule(name = "HzV AOK J-Untersuchung {gnr} ohne Vorsorgediagnose Z00.3 gesichert vorhanden", hzv = BAYERN_AOK, gnr = "01720|01724", action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkJExamWithoutPrevDiagnosis(RuleContext context, Patient patient, String gnr) {
		return patient.hasLeistung(BAYERN_AOK.gnr(gnr), context.billingQuartal)
				&& !patient.hasDiagnose("Z00.3", true, context.billingQuartal);
	}

	@Rule(name = "HzV AOK U-Vorsorgediagnose Z00.1 gesichert vorhanden und eventuell Abrechnungsziffer U-Untersuchung noch nicht angesetzt", hzv = BAYERN_AOK, gnr = "01712/01713/01714/01715/01716/01717/01718/01719/1725/1726/01723", action = ActionType.NACHTRAGEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean addMissingUExamForZ001(RuleContext context, Patient patient) {
		// There is no gnr parameter, so the codes are checked together. The rule fires only when
		// none of them is billed this quarter while Z00.1 is.
		return !patient.hasLeistung(BAYERN_AOK.gnr("01712|01713|01714|01715|01716|01717|01718|01719|1725|1726|01723"),
				context.billingQuartal)
				&& patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	@Rule(name = "HzV AOK J-Vorsorgediagnose Z00.3 gesichert vorhanden und eventuell Abrechnungsziffer J-Untersuchung noch nicht angesetzt", hzv = BAYERN_AOK, gnr = "01720/01724", action = ActionType.NACHTRAGEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean addMissingJExamForZ003(RuleContext context, Patient patient) {
		// Like the U-exam rule, this fires only when neither J-exam code is billed this quarter
		// while Z00.3 is.
		return !patient.hasLeistung(BAYERN_AOK.gnr("01720|01724"), context.billingQuartal)
				&& patient.hasDiagnose("Z00.3", true, context.billingQuartal);
	}

	@Rule(name = "HzV AOK Vorsorgeuntersuchungen {gnr} sind nur ein Mal im Leben abrechenbar", hzv = BAYERN_AOK, gnr = "01712|01713|01714|01715|01716|01717|01718|01719|1725|1726|01723|01720|1724", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkPreventiveOnlyOncePerLife(RuleContext context, Patient patient, String gnr) {
		// The code must be billed this quarter, so older duplicates alone do not trigger the rule.
		// For example, one entry now plus one in the earlier range gives a count of 2, which is
		// reported.
		return patient.hasLeistung(BAYERN_AOK.gnr(gnr), context.billingQuartal)
				&& patient.getLeistungCount(BAYERN_AOK.gnr(gnr),
						Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	// ==================== Impfziffern auf Kassenschein ====================

	@Rule(name = "HzV AOK Impfziffern ({gnr}) sind nur auf dem HzV-Schein abrechenbar", gnr = "89*", action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkVaccineOnlyOnHzvSlip(RuleContext context, Patient patient, String gnr) {
		// Codes for which BAYERN_AOK.hasVertragsIdentifikator holds are never reported. Only the
		// plain "89*" code is checked, and only next to the contract code 0000.
		if (BAYERN_AOK.hasVertragsIdentifikator(gnr)) {
			return false;
		}
		return patient.hasLeistung(gnr, context.billingQuartal)
				&& patient.hasLeistung(BAYERN_AOK.gnr("0000"), context.billingQuartal);
	}

	// ==================== OP-Vorbereitung / Grundpauschale ====================

	@Rule(name = "HzV AOK OP-Vorbereitungsziffer ({gnr}) ist in der Grundpauschalen (0000, 0001*, 0002) vorhanden und damit nicht zu Lasten der Kasse abrechenbar", gnr = "31010|31011|31012|31013", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkSurgeryPrepInBasicFee(RuleContext context, Patient patient, String gnr) {
		// Both the contract form and the plain form of the code count. The finding needs a base
		// fee whose code starts with 0000, 0001 or 0002.
		return (patient.hasLeistung(BAYERN_AOK.gnr(gnr), context.billingQuartal)
				|| patient.hasLeistung(gnr, context.billingQuartal))
				&& patient.hasHzvLeistungBeginntMit("0000|0001|0002", BAYERN_AOK, context.billingQuartal);
	}

	// ==================== Postoperative Betreuung (31600) ====================

	@Rule(name = "HzV AOK postoperative Betreuung (31600) ist nicht über den KV-Schein oder HzV-Schein abrechenbar", hzv = BAYERN_AOK, gnr = "31600", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkPostopCareNotBillable(RuleContext context, Patient patient) {
		// Either form of 31600 is reported, with no further condition.
		return patient.hasLeistung(BAYERN_AOK.gnr("31600"), context.billingQuartal)
				|| patient.hasLeistung("31600", context.billingQuartal);
	}

	// ==================== Long-term ECG ====================

	@Rule(name = "HzV AOK Aufzeichnung Langzeit-EKG (03322) ist nur ein Mal im Quartal abrechenbar", hzv = BAYERN_AOK, gnr = "03322", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkLongEcgRecordOncePerQuarter(RuleContext context, Patient patient) {
		// Up to one entry per quarter is allowed; only a second one is reported.
		return patient.getLeistungCount(BAYERN_AOK.gnr("03322"), context.billingQuartal) > 1;
	}

	@Rule(name = "HzV AOK Auswertung Langzeit-EKG (03241) ist nur über den KV-Schein abrechenbar", hzv = BAYERN_AOK, gnr = "03241", action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkLongEcgEvaluationKvOnly(RuleContext context, Patient patient) {
		return patient.hasLeistung(BAYERN_AOK.gnr("03241"), context.billingQuartal);
	}

	// ==================== Langzeit-Blutdruck (03324) ====================

	@Rule(name = "HzV AOK Langzeit-Blutdruckmessung (03324) ist nur ein Mal im Quartal abrechenbar", hzv = BAYERN_AOK, gnr = "03324", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkBloodPressureMonitorOncePerQuarter(RuleContext context, Patient patient) {
		// As with 03322, the first entry in the quarter passes and a second is reported.
		return patient.getLeistungCount(BAYERN_AOK.gnr("03324"), context.billingQuartal) > 1;
	}

	// ==================== AAA Screening / Abdomen-Sonografie ====================

	@Rule(name = "HzV AOK Sonographie Abdomen (33042) nicht am gleichen Tag wie das Bauchaortenaneurysmascreening (1791B) abrechenbar", hzv = BAYERN_AOK, gnr = "1791B", daily = true, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAbdomenUltrasoundNotSameDayAaaScreening(RuleContext context, Patient patient, Date date) {
		// Both codes must fall on the same date; the same pair on different days in the quarter is
		// not reported.
		return patient.hasLeistung(BAYERN_AOK.gnr("33042"), context.billingQuartal, date)
				&& patient.hasLeistung(BAYERN_AOK.gnr("1791B"), context.billingQuartal, date);
	}

	@Rule(name = "HzV AOK 1791C ist nicht neben Sonographie Abdomen (33042/33042A) abrechenbar", hzv = BAYERN_AOK, gnr = "1791C", daily = true, action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkCode1791CWithAbdomenUltrasound(RuleContext context, Patient patient, Date date) {
		// Either 33042 or 33042A on the same date as 1791C triggers a review.
		return patient.hasLeistung(BAYERN_AOK.gnr("33042|33042A"), context.billingQuartal, date)
				&& patient.hasLeistung(BAYERN_AOK.gnr("1791C"), context.billingQuartal, date);
	}

	@Rule(name = "HzV AOK Sonographie Abdomen (33042A) am gleichen Tag wie das Bauchaortenaneurysmascreening (1791B) abrechenbar", hzv = BAYERN_AOK, gnr = "33042A", daily = true, action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAbdomenUltrasoundSameDayAaaScreening(RuleContext context, Patient patient, Date date) {
		// The check is negated: it fires on days with 1791B but without 33042A, asking for a
		// review rather than a removal.
		return !patient.hasLeistung(BAYERN_AOK.gnr("33042A"), context.billingQuartal, date)
				&& patient.hasLeistung(BAYERN_AOK.gnr("1791B"), context.billingQuartal, date);
	}

	// ==================== Psychosomatic ====================

	@Rule(name = "HzV AOK Psychosomatik / Differentialdiagnostik (35100) ist nicht am gleichen Tag wie die verbale Intervention (35110) abrechenbar", hzv = BAYERN_AOK, gnr = "35110", daily = true, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkPsychosomaticNotSameDayAsVerbal(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(BAYERN_AOK.gnr("35100"), context.billingQuartal, date)
				&& patient.hasLeistung(BAYERN_AOK.gnr("35110"), context.billingQuartal, date);
	}

	@Rule(name = "HzV AOK psychosomatische verbale Intervention ({gnr}) ist maximal 3 Mal pro Tag abrechenbar", hzv = BAYERN_AOK, gnr = "35110|35110B|35110C", daily = true, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkVerbalInterventionMaxThreePerDay(RuleContext context, Patient patient, Date date) {
		// The three variants are counted together, so a fourth entry of any mix on one date is
		// reported.
		return patient.getLeistungCountFromDate(BAYERN_AOK.gnr("35110|35110B|35110C"),
				context.billingQuartal, date) > 3;
	}

	@Rule(name = "HzV AOK unidirektionaler Doppler (2000) ist nur ein Mal im Quartal abrechenbar", hzv = BAYERN_AOK, gnr = "2000", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkUnidirectionalDopplerOncePerQuarter(RuleContext context, Patient patient) {
		return patient.getLeistungCount(BAYERN_AOK.gnr("2000"), context.billingQuartal) > 1;
	}

	// ==================== Acupuncture ====================

	@Rule(name = "HzV AOK Akupunktur Eingangs- und Schlussdiagnostik (30790) ist nur ein Mal im Krankheitsfall abrechenbar", hzv = BAYERN_AOK, gnr = "30790", action = ActionType.ENTFERNEN)
	@RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ})
	public static boolean checkAcupunctureOncePerCase(RuleContext context, Patient patient) {
		// The window covers the billing quarter and the three before it, matching the four
		// quarters in @RuleRequirement. The code must also be billed in the current quarter, so a
		// repeat that lies wholly in the past is not reported again.
		return patient.hasLeistung(BAYERN_AOK.gnr("30790"), context.billingQuartal)
				&& patient.getLeistungCount(BAYERN_AOK.gnr("30790"),
				Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) > 1;
	}

	// ==================== Manual Medicine ====================

	@Rule(name = "HzV AOK Manualmedizin (30201) ist nur zwei Mal im Quartal abrechenbar", hzv = BAYERN_AOK, gnr = "30201", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkManualMedicineMaxTwicePerQuarter(RuleContext context, Patient patient) {
		// Two entries per quarter are allowed; a third is reported.
		return patient.getLeistungCount(BAYERN_AOK.gnr("30201"), context.billingQuartal) > 2;
	}

	// ==================== CW Doppler ====================

	@Rule(name = "HzV AOK CW-Doppler extrakranielle Gefäße (33060) ist nur zwei Mal im Quartal abrechenbar", hzv = BAYERN_AOK, gnr = "33060", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkCwDopplerMaxTwicePerQuarter(RuleContext context, Patient patient) {
		return patient.getLeistungCount(BAYERN_AOK.gnr("33060"), context.billingQuartal) > 2;
	}

	/**
	 * This rule is keyed on 2000 and checks 33060 on that date. A separate rule does the same for
	 * 33061.
	 */
	@Rule(name = "HzV AOK CW-Doppler extrakranielle Gefäße (33060) ist nicht am gleichen Tag wie der unidirektionale Doppler (2000) abrechenbar", hzv = BAYERN_AOK, gnr = "2000", daily = true, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkCwDopplerNotSameDayAsUnidirectional(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(BAYERN_AOK.gnr("33060"), context.billingQuartal, date)
				&& patient.hasLeistung(BAYERN_AOK.gnr("2000"), context.billingQuartal, date);
	}

	@Rule(name = "HzV AOK CW-Doppler extremitätenversorgende Gefäße (33061) ist nicht am gleichen Tag wie der unidirektionale Doppler (2000) abrechenbar", hzv = BAYERN_AOK, gnr = "2000", daily = true, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkCwDopplerExtremitySameDayAsUnidirectional(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(BAYERN_AOK.gnr("33061"), context.billingQuartal, date)
				&& patient.hasLeistung(BAYERN_AOK.gnr("2000"), context.billingQuartal, date);
	}

	// ==================== Batch-based psychosomatic ratio ====================

	@Rule(name = "HzV AOK Anzahl der abgerechneten psychosomatischen Ziffern (35100 und 35110) sollte 25% der Anzahl der Grundpauschalen (0000) nicht übersteigen", hzv = BAYERN_AOK, gnr = "35100|35110", action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	@SkipRuleInSingleMode
	public static boolean checkPsychosomaticRatioExceeded(RuleContext context, Patient patient) {
		// Only patients who billed 35100 or 35110 this quarter get the ratio finding, even though
		// the ratio itself is the same for everyone.
		if(!patient.hasLeistung(BAYERN_AOK.gnr("35100|35110"), context.billingQuartal)) return false;

		// This guard keeps the ratio from dividing by zero. With no counted base fees, any
		// lastCount above zero is reported.
		if(counter>0) {
			// The limit is strict. For example, 30/100 = 0.30 is reported, but 25/100 = 0.25 is
			// not.
			return (double)lastCount/(double)counter > 0.25d;
		}
		return lastCount > 0;
	}

	// ==================== Acupuncture QS Diagnosis ====================

	@Rule(name = "HzV AOK Akupunkturleistung ({gnr}) ohne Diagnose der Qualitätssicherungsvereinbarung Akupunktur", hzv = BAYERN_AOK, gnr = "30790|30791", action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAcupunctureWithoutQsDiagnosis(RuleContext context, Patient patient, String gnr) {
		return patient.hasLeistung(BAYERN_AOK.gnr(gnr), context.billingQuartal)
				&& !patient.hasDiagnose("M15.0|M15.3|M15.4|M15.8|M15.9|M17.0|M17.1|M17.2|M17.3|M17.4|M17.5|M17.6|M17.7|M17.8|M17.9|M40.05|M40.06|M40.07|M40.08|M40.15|M40.16|M40.17|M40.18|M40.25|M40.26|M40.27|M40.28|M40.35|M40.36|M40.37|M40.38|M40.45|M40.46|M40.47|M40.48|M40.55|M40.56|M40.57|M40.58|M41.05|M41.06|M41.07|M41.08|M41.15|M41.16|M41.17|M41.18|M41.25|M41.26|M41.27|M41.28|M41.35|M41.36|M41.37|M41.38|M41.45|M41.46|M41.47|M41.48|M41.55|M41.56|M41.57|M41.58|M41.85|M41.86|M41.87|M41.88|M41.95|M41.96|M41.97|M41.98|M42.05|M42.06|M42.07|M42.08|M42.15|M42.16|M42.17|M42.18|M42.95|M42.96|M42.97|M42.98|M43.05|M43.06|M43.07|M43.08|M43.15|M43.16|M43.17|M43.18|M43.25|M43.26|M43.27|M43.28|M43.55|M43.56|M43.57|M43.58|M43.85|M43.86|M43.87|M43.88|M43.95|M43.96|M43.97|M43.98|M45.05|M45.06|M45.07|M45.08|M46.05|M46.06|M46.07|M46.08|M46.25|M46.26|M46.27|M46.28|M46.35|M46.36|M46.37|M46.38|M46.45|M46.46|M46.47|M46.48|M46.55|M46.56|M46.57|M46.58|M46.85|M46.86|M46.87|M46.88|M46.95|M46.96|M46.97|M46.98|M47.05|M47.06|M47.07|M47.08|M47.15|M47.16|M47.17|M47.18|M47.25|M47.26|M47.27|M47.28|M47.85|M47.86|M47.87|M47.88|M47.95|M47.96|M47.97|M47.98|M48.05|M48.06|M48.07|M48.08|M48.15|M48.16|M48.17|M48.18|M48.25|M48.26|M48.27|M48.28|M48.35|M48.36|M48.37|M48.38|M48.45|M48.46|M48.47|M48.48|M48.55|M48.56|M48.57|M48.58|M48.85|M48.86|M48.87|M48.88|M48.95|M48.96|M48.97|M48.98|M49.05|M49.06|M49.07|M49.08|M49.15|M49.16|M49.17|M49.18|M49.25|M49.26|M49.27|M49.28|M49.35|M49.36|M49.37|M49.38|M49.45|M49.46|M49.47|M49.48|M49.55|M49.56|M49.57|M49.58|M49.85|M49.86|M49.87|M49.88|M51.0|M51.1|M51.2|M53.25|M53.26|M53.27|M53.28|M53.3|M53.85|M53.86|M53.87|M53.88|M53.95|M53.96|M53.97|M53.98|M54.15|M54.16|M54.17|M54.18|M54.4|M54.5|M54.85|M54.86|M54.87|M54.88|M54.95|M54.96|M54.97|M54.98|S32.00|S32.01|S32.02|S32.03|S32.04|S32.05|S32.1|S32.2|S32.3|S32.7|S32.81|S32.82|S32.83|S32.89|S33.0|S33.1|S33.10|S33.11|S33.12|S33.13|S33.14|S33.15|S33.2|S33.3|S33.4|S33.50|S33.51|S33.6|S33.7",
					true, context.billingQuartal);
	}

	// ==================== Geriatric Assessment ====================

	@Rule(name = "HzV AOK hausärztliches geriatrisches Basisassessment (03360) ist nur ein Mal im Kalenderjahr abrechenbar", hzv = BAYERN_AOK, gnr = "03360", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean checkGeriatricAssessmentOncePerYear(RuleContext context, Patient patient) {
		// The count runs over Quartal.getBisJahresanfang, which is why this rule requires
		// BIS_JAHRESANFANG instead of AQ. A second 03360 within that range is reported.
		return patient.hasLeistung(BAYERN_AOK.gnr("03360"), context.billingQuartal)
				&& patient.getLeistungCount(BAYERN_AOK.gnr("03360"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
	}

	@Rule(name = "HzV AOK hausärztliches geriatrisches Basisassessment (03360) ist nur durch Betreuungsarzt abrechenbar", hzv = BAYERN_AOK, gnr = "03360", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkGeriatricAssessmentOnlyByCareDoctor(RuleContext context, Patient patient) {
		// A 03360 is reported whenever 0004 or 0005 is billed in the same quarter.
		return patient.hasLeistung(BAYERN_AOK.gnr("03360"), context.billingQuartal)
				&& patient.hasLeistung(BAYERN_AOK.gnr("0004|0005"), context.billingQuartal);
	}

	@Rule(name = "HzV AOK hausärztliches geriatrisches Basisassessment (03360) benötigt mindestens einen persönlichen APK im Quartal", hzv = BAYERN_AOK, gnr = "03360", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkGeriatricAssessmentNeedsPersonalApk(RuleContext context, Patient patient) {
		// A 03360 is reported when no 0000 is billed in the quarter.
		return patient.hasLeistung(BAYERN_AOK.gnr("03360"), context.billingQuartal)
				&& !patient.hasLeistung(BAYERN_AOK.gnr("0000"), context.billingQuartal);
	}

}
