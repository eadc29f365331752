package com.bellano.kvdt.optimizer.rules.hzv.bkk;

import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;
import java.util.Date;

/**
 * Billing rules for the AOK Bayern HzV contract, among them the palliative care,
 * chronic care package, child checkup and organ donation rules.
 */
@Rules(RuleCategory.HZV)
public class AokHzvRules {
	private static final String psychiatricCodes = "F32|F33|F34.1|F40|F41|F42|F45|F44|F43|F50|F51|F52|F6|F90|F91|F92|F93|F94|F95|F96|F97|F98";

	@Rule(
			name = "HzV AOK Pauschale längere Palliativbehandlung bei onkologischer Grunderkrankung (0001C) ohne entsprechend gesichertes Krankheitsbild",
			action = ActionType.UEBERPRUEFEN, gnr = "0001C", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkPalliativeCancer(final RuleContext ruleContext, final Patient patient) {
		// Each alternative in the pipe list is matched as a prefix, and only diagnoses marked G in
		// the billing quarter count; the rule fires when 0001C is billed and none of them is
		// found.
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001C"), ruleContext.billingQuartal) && (!patient.hasDiagnoseBeginntMit(
				"C78.0|C78.1|C78.2|C78.3|C78.4|C78.5|C78.6|C78.7|C78.8|C79.0|C79.1|C79.2|C79.3|C79.4|C79.5|C79.6|C79.7|C79.81|C79.82|C79.83|C79.84|C79.85|C79.86|C79.88",
				"G", ruleContext.billingQuartal));
	}

	@Rule(
			name = "HzV AOK Pauschale längere Palliativbehandlung bei Erkrankungen mit Lähmungserscheinungen (0001D) ohne entsprechend gesichertes Krankheitsbild",
			action = ActionType.UEBERPRUEFEN, gnr = "0001D", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkPalliativeParalysis(final RuleContext ruleContext, final Patient patient) {
		// Same pattern as 0001C: fires when 0001D is billed without a confirmed diagnosis from
		// this paralysis list.
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001D"), ruleContext.billingQuartal)
				&& (!patient.hasDiagnoseBeginntMit(
				"G82.02|G82.03|G82.12|G82.13|G82.22|G82.23|G82.32|G82.33|G82.42|G82.43|G82.52|G82.53|G81.0|G81.1|G83.5",
				"G", ruleContext.billingQuartal));
	}

	@Rule(
			name = "HzV AOK Pauschale längere Palliativbehandlung durch Demenz begründet (0001E) ohne entsprechend gesichertes Krankheitsbild",
			action = ActionType.UEBERPRUEFEN, gnr = "0001E", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkPalliativeDementia(final RuleContext ruleContext, final Patient patient) {
		// Fires unless both groups are present: a confirmed F00 code and a confirmed G30 code must
		// each be recorded, so either group alone still triggers the check.
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001E"), ruleContext.billingQuartal)
				&& (!patient.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9", "G", ruleContext.billingQuartal)
						|| !patient.hasDiagnoseBeginntMit("G30.0|G30.1|G30.8|G30.9", "G", ruleContext.billingQuartal));
	}

	@Rule(
			name = "HzV AOK Pauschale längere Palliativbehandlung mit Mangelernährung (0001F) ohne entsprechend gesichertes Krankheitsbild",
			action = ActionType.UEBERPRUEFEN, gnr = "0001F", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkPalliativeMalnutrition(final RuleContext ruleContext, final Patient patient) {
		// Same pattern: fires when 0001F is billed without a confirmed diagnosis from this list.
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001F"), ruleContext.billingQuartal)
				&& (!patient.hasDiagnoseBeginntMit(
				"F50.00|F50.01|F50.2|F50.3|R54|R63.0|R63.3|R63.4|R63.6|R63.8|R64", "G",
				ruleContext.billingQuartal));
	}

	@Rule(
			name = "HzV AOK Pauschalen Palliativbehandlung nicht nebeneinander abrechenbar",
			action = ActionType.UEBERPRUEFEN, gnr = "0001/0001A/0001B/0001C/0001D/0001E/0001F", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkPalliativePackagesExclusive(final RuleContext ruleContext, final Patient patient) {
		// All listed codes are counted together, so two different packages and the same package
		// twice both exceed 1.
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0001|0001A|0001B|0001C|0001D|0001E|0001F"),
				ruleContext.billingQuartal) > 1;
	}

	@Rule(
			name = "HzV AOK Chronikerpauschale (0003) nur ein Mal im Behandlungsfall abrechnebar",
			action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChronicCarePackageOnce(final RuleContext ruleContext, final Patient patient) {
		// One 0003 per quarter passes; a second one triggers removal.
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0003"), ruleContext.billingQuartal) > 1;
	}

	@Rule(
			name = "HzV AOK Zielauftragspaushale DSP (Diabetologische Schwerpunktpraxis) (0005D) am Behandlungstag nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "0004|0005", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkDspSameDayAsGnr(final RuleContext ruleContext, final Patient patient, final Date date,
			final String gnrCode) {
		// Both codes must fall on the same date; 0005D on one day and 0004 or 0005 on another does
		// not fire. gnrCode is the code checked alongside 0005D.
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0005D"), ruleContext.billingQuartal, date)
				&& patient.hasLeistung(Hzv.BAYERN_AOK.gnr(gnrCode), ruleContext.billingQuartal, date);
	}

	@Rule(
			name = "HzV AOK Zielauftragspaushale DSP (Diabetologische Schwerpunktpraxis) (0005D) nur zwei Mal im Quartal abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "0005D", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkDspTwicePerQuarter(final RuleContext ruleContext, final Patient patient, final Date date,
			final String gnrCode) {
		// Counts across the whole billing quarter; two 0005D pass, a third triggers removal.
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0005D"), ruleContext.billingQuartal) > 2;
	}

	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U1 (01711) nur einmal bis 2. Lebenstag möglich",
			action = ActionType.ENTFERNEN, gnr = "01711", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU1Once(final RuleContext ruleContext, final Patient patient) {
		// The once checks for U1 to U9 count only within the billing quarter, so an entry from an
		// earlier quarter is not seen.
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("01711"), ruleContext.billingQuartal) > 1;
	}

	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U1 (01711) nur bis 2. Lebenstag möglich",
			action = ActionType.ENTFERNEN, gnr = "01711", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU1Window(final RuleContext ruleContext, final Patient patient, final Date date) {
		// Fires when getAlterAnTag on the service date exceeds 2; values up to and including 2
		// pass.
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01711"), ruleContext.billingQuartal, date) && patient
				.getAlterAnTag(date) > 2;
	}

	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U2 (01712) nur einmal zwischen 3. und 14. Lebenstag möglich",
			action = ActionType.ENTFERNEN, gnr = "01712", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU2Once(final RuleContext ruleContext, final Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("01712"), ruleContext.billingQuartal) > 1;
	}

	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U2 (01712) erst ab 3. Lebenstag und nur bis 14. Lebenstag möglich",
			action = ActionType.ENTFERNEN, gnr = "01712", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU2Window(final RuleContext ruleContext, final Patient patient, final Date date) {
		// Accepted range is 3 to 14 inclusive; anything outside fires.
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01712"), ruleContext.billingQuartal, date)
				&& (patient.getAlterAnTag(date) < 3 || patient.getAlterAnTag(date) > 14);
	}

	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U3 (01713) nur einmal bis 8. Lebenswoche möglich",
			action = ActionType.ENTFERNEN, gnr = "01713", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU3Once(final RuleContext ruleContext, final Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("01713"), ruleContext.billingQuartal) > 1;
	}

	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U3 (01713) nur zwischen 3. und 8. Lebenswoche möglich",
			action = ActionType.ENTFERNEN, gnr = "01713", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU3Window(final RuleContext ruleContext, final Patient patient, final Date date) {
		// Accepted range is 15 to 49 inclusive.
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01713"), ruleContext.billingQuartal, date)
				&& (patient.getAlterAnTag(date) < 15 || patient.getAlterAnTag(date) > 49);
	}

	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U4 (01714) nur einmal bis 4.5 Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01714", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU4Once(final RuleContext ruleContext, final Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("01714"), ruleContext.billingQuartal) > 1;
	}

	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U4 (01714) nur zwischen 2. und 4.5 Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01714", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU4Window(final RuleContext ruleContext, final Patient patient, final Date date) {
		// Accepted range is 30 to 136 inclusive.
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01714"), ruleContext.billingQuartal, date)
				&& (patient.getAlterAnTag(date) < 30 || patient.getAlterAnTag(date) > 136);
	}

	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U5 (01715) nur einmal bis 8. Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01715", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU5Once(final RuleContext ruleContext, final Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("01715"), ruleContext.billingQuartal) > 1;
	}

	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U5 (01715) nur zwischen 5. und 8. Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01715", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU5Window(final RuleContext ruleContext, final Patient patient, final Date date) {
		// Accepted range is 120 to 241 inclusive.
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01715"), ruleContext.billingQuartal, date)
				&& (patient.getAlterAnTag(date) < 120 || patient.getAlterAnTag(date) > 241);
	}

	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U6 (01716) nur einmal bis 14. Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01716", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU6Once(final RuleContext ruleContext, final Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("01716"), ruleContext.billingQuartal) > 1;
	}

	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U6 (01716) nur zwischen 9. und 14. Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01716", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU6Window(final RuleContext ruleContext, final Patient patient, final Date date) {
		// Accepted range is 241 to 420 inclusive; 241 also passes the U5 window, so a service at
		// that value passes both.
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01716"), ruleContext.billingQuartal, date)
				&& (patient.getAlterAnTag(date) < 241 || patient.getAlterAnTag(date) > 420);
	}

	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U7 (01717) nur einmal bis 27. Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01717", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU7Once(final RuleContext ruleContext, final Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("01717"), ruleContext.billingQuartal) > 1;
	}

	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U7 (01717) nur zwischen 20. und 27. Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01717", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU7Window(final RuleContext ruleContext, final Patient patient, final Date date) {
		// Accepted range is 571 to 810 inclusive.
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01717"), ruleContext.billingQuartal, date)
				&& (patient.getAlterAnTag(date) < 571 || patient.getAlterAnTag(date) > 810);
	}

	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U7a (01723) nur einmal bis 38. Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01723", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU7aOnce(final RuleContext ruleContext, final Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("01723"), ruleContext.billingQuartal) > 1;
	}

	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U7a (01723) nur zwischen 34. und 36. Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01723", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU7aWindow(final RuleContext ruleContext, final Patient patient, final Date date) {
		// Accepted range is 960 to 1141 inclusive.
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01723"), ruleContext.billingQuartal, date)
				&& (patient.getAlterAnTag(date) < 960 || patient.getAlterAnTag(date) > 1141);
	}

	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U8 (01718) nur einmal bis 50. Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01718", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU8Once(final RuleContext ruleContext, final Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("01718"), ruleContext.billingQuartal) > 1;
	}

	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U8 (01718) nur zwischen 43. und 50. Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01718", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU8Window(final RuleContext ruleContext, final Patient patient, final Date date) {
		// Accepted range is 1260 to 1501 inclusive.
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01718"), ruleContext.billingQuartal, date)
				&& (patient.getAlterAnTag(date) < 1260 || patient.getAlterAnTag(date) > 1501);
	}

	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U9 (01719) nur einmal bis 66. Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01719", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU9Once(final RuleContext ruleContext, final Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("01719"), ruleContext.billingQuartal) > 1;
	}

	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U9 (01719) nur zwischen 58. und 66. Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01719", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU9Window(final RuleContext ruleContext, final Patient patient, final Date date) {
		// Accepted range is 1711 to 1980 inclusive.
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01719"), ruleContext.billingQuartal, date)
				&& (patient.getAlterAnTag(date) < 1711 || patient.getAlterAnTag(date) > 1980);
	}

	/**
	 * Unlike the other rules, this one has no hzv binding and proposes 01480 as a potential
	 * service instead of checking one that was billed.
	 */
	@Rule(
			name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich",
			action = ActionType.POTENTIAL, gnr = "01480")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean checkOrganDonationAdvice(final RuleContext ruleContext, final Patient patient, final Action action) {
		// don't offer for hzv patients
		if (ruleContext.isHzvPatientInBillingQuartal(patient)) {
			return false;
		}
		// only for patients who are billed in this quartal
		if (!patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), ruleContext.billingQuartal)) {
			return false;
		}

		// APK selection
		final APK apk = new APK(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, ruleContext.billingQuartal));
		// The APK is attached before the two-year and age checks, so the action carries it even
		// when one of those later checks returns false.
		action.setAPK(apk);

		// only every other year
		if (patient.hasLeistung("01480", Quartal.getBisVorjahr(ruleContext.billingQuartal))) {
			return false;
		}
		// check age
		if (patient.getAlterAnTag(new Date()) <= 13) {
			return false;
		}

		return true;
	}
}
