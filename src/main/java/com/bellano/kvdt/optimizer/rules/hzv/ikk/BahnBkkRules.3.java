package com.bellano.kvdt.optimizer.rules.hzv.ikk;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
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

/**
 * HzV rules for the BAHN-BKK, among them the child health check
 * (U1 to U8) rules, which suggest or remove the examinations by age.
 */
@Rules(RuleCategory.HZV)
public class BahnBkkRules {

	private static final Map<String, String> cache = new HashMap<>();

	// U1 - U8
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U1 (01711) einmal bis 2. Lebenstag möglich", action = ActionType.POTENTIAL, gnr = "01711", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean suggestU1(RuleContext context, Patient patient, Date date) {
		// Leistung 01711 im aktuellen oder vorherigen Quartal?
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01711"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) return false;
		// Patient in HZV
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, date) && patient.getAlterInTage(date) < 3;
	}

	/**
	 * The duplicate rules take no date and run once per patient, not per day. They read
	 * quartalMinus1, so they list both the current and the previous quarter as required.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U1 (01711) nur einmal bis 2. Lebenstag möglich", action = ActionType.ENTFERNEN, gnr = "01711", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean removeDuplicateU1(RuleContext context, Patient patient) {
		// The count spans both quarters, so one 01711 in the previous quarter plus one in the
		// current one already counts as a duplicate. The first check makes the rule fire only when
		// the current quarter holds the code, so a pair in the previous quarter alone is not
		// flagged here.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01711"), context.billingQuartal) && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01711"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
	}

	/**
	 * This is evaluated per day (daily = true), with the age taken at that day. A U1 billed on day
	 * 3 or later is flagged, even when the first U1 was on time.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U1 (01711) nur bis 2. Lebenstag möglich", action = ActionType.ENTFERNEN, gnr = "01711", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean removeU1AfterDay2(RuleContext context, Patient patient, Date date) {
		// U1 is kept for ages 0 to 2 days. The "> 2" bound must stay the exact complement of the
		// "< 3" in suggestU1, or a suggested U1 would be removed at once, or an invalid one kept.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01711"), context.billingQuartal, date) && patient.getAlterInTage(date) > 2;
	}

	/**
	 * Like every suggest rule, this returns false once the code is present in the current or the
	 * previous quarter. An exam billed late in the previous quarter therefore suppresses the
	 * suggestion, even on a day that falls inside the age window. U2 is suggested for days 3 to 14
	 * inclusive.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U2 (01712) am 3. bis 14. Lebenstag möglich", action = ActionType.POTENTIAL, gnr = "01712", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean suggestU2(RuleContext context, Patient patient, Date date) {
		// Leistung 01712 im aktuellen oder vorherigen Quartal?
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01712"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) return false;
		// Patient in HZV und 3-14 Tage alt
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, date) && patient.getAlterInTage(date) > 2 && patient.getAlterInTage(date) < 15;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U2 (01712) nur einmal bis 14. Lebenstag möglich", action = ActionType.ENTFERNEN, gnr = "01712", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean removeDuplicateU2(RuleContext context, Patient patient) {
		// As with U1, both quarters are counted, but the rule fires only if the current quarter
		// holds 01712.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01712"), context.billingQuartal) && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01712"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U2 (01712) erst ab 3. Lebenstag möglich", action = ActionType.ENTFERNEN, gnr = "01712", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean removeU2BeforeDay3(RuleContext context, Patient patient, Date date) {
		// Together with removeU2AfterDay14, this flags every 01712 outside days 3 to 14. Both
		// bounds mirror the ones in suggestU2.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01712"), context.billingQuartal, date) && patient.getAlterInTage(date) < 3;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U2 (01712) nur bis 14. Lebenstag möglich", action = ActionType.ENTFERNEN, gnr = "01712", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean removeU2AfterDay14(RuleContext context, Patient patient, Date date) {
		// "> 14" is the complement of the "< 15" in suggestU2. Day 14 itself is still allowed.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01712"), context.billingQuartal, date) && patient.getAlterInTage(date) > 14;
	}

	/**
	 * U3 covers days 15 to 49 inclusive, and 49 days = 7 weeks. This starts right after the last
	 * U2 day.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U3 (01713) in der 3. bis 8. Lebenswoche möglich", action = ActionType.POTENTIAL, gnr = "01713", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean suggestU3(RuleContext context, Patient patient, Date date) {
		// Leistung 01713 im aktuellen oder vorherigen Quartal?
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01713"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) return false;
		// Patient in HZV und älter als 2 Wochen und höchstens 7 Wochen alt
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, date) && patient.getAlterInTage(date) > 14 && patient.getAlterInTage(date) < 50;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U3 (01713) nur einmal bis 8. Lebenswoche möglich", action = ActionType.ENTFERNEN, gnr = "01713", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean removeDuplicateU3(RuleContext context, Patient patient) {
		// One 01713 in each of the two quarters already gives a count of 2 here.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01713"), context.billingQuartal) && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01713"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U3 (01713) nur zwischen 3. und 8. Lebenswoche möglich", action = ActionType.ENTFERNEN, gnr = "01713", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean removeU3OutsideWeeks(RuleContext context, Patient patient, Date date) {
		// This keeps days 15 to 49 and flags everything else. The bounds must match suggestU3
		// exactly.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01713"), context.billingQuartal, date) && (patient.getAlterInTage(date) < 15 || patient.getAlterInTage(date) > 49);
	}

	/**
	 * Months are counted as 30 days. U4 covers days 31 to 135 inclusive, and 4.5 months × 30 =
	 * 135. Keep this range in step with removeU4OutsideMonths.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U4 (01714) im 2. bis 4.5 Lebensmonat möglich", action = ActionType.POTENTIAL, gnr = "01714", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean suggestU4(RuleContext context, Patient patient, Date date) {
		// Leistung 01714 im aktuellen oder vorherigen Quartal?
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01714"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) return false;
		// Patient in HZV und älter als 1 Monat und jünger 4.5 Monaten
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, date) && patient.getAlterInTage(date) > 30 && patient.getAlterInTage(date) < 136;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U4 (01714) nur einmal bis 4.5 Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01714", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean removeDuplicateU4(RuleContext context, Patient patient) {
		// The count includes quartalMinus1, so a U4 in the previous quarter plus one now is
		// flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01714"), context.billingQuartal) && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01714"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U4 (01714) nur zwischen 2. und 4.5 Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01714", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean removeU4OutsideMonths(RuleContext context, Patient patient, Date date) {
		// This keeps days 31 to 135, matching suggestU4.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01714"), context.billingQuartal, date) && (patient.getAlterInTage(date) < 31 || patient.getAlterInTage(date) > 135);
	}

	/**
	 * U5 covers days 121 to 240 inclusive (4 × 30 + 1 to 8 × 30). This overlaps U4 on days 121 to
	 * 135, so a child of that age can get both suggestions.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U5 (01715) im 5. bis 8. Lebensmonat möglich", action = ActionType.POTENTIAL, gnr = "01715", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean suggestU5(RuleContext context, Patient patient, Date date) {
		// Leistung 01715 im aktuellen oder vorherigen Quartal?
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01715"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) return false;
		// Patient in HZV und älter als 4 Monate und jünger 8 Monaten
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, date) && patient.getAlterInTage(date) > 120 && patient.getAlterInTage(date) < 241;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U5 (01715) nur einmal bis 8. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01715", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean removeDuplicateU5(RuleContext context, Patient patient) {
		// Two or more 01715 across both quarters are flagged, but only when the current quarter
		// has one.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01715"), context.billingQuartal) && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01715"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U5 (01715) nur zwischen 5. und 8. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01715", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean removeU5OutsideMonths(RuleContext context, Patient patient, Date date) {
		// This keeps days 121 to 240, matching suggestU5.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01715"), context.billingQuartal, date) && (patient.getAlterInTage(date) < 121 || patient.getAlterInTage(date) > 240);
	}

	/**
	 * U6 covers days 241 to 420 inclusive (8 × 30 + 1 to 14 × 30). It follows U5 with no gap.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U6 (01716) im 9. bis 14. Lebensmonat möglich", action = ActionType.POTENTIAL, gnr = "01716", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean suggestU6(RuleContext context, Patient patient, Date date) {
		// Leistung 01716 im aktuellen oder vorherigen Quartal?
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01716"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) return false;
		// Patient in HZV und älter als 8 Monate und jünger 14 Monaten
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, date) && patient.getAlterInTage(date) > 240 && patient.getAlterInTage(date) < 421;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U6 (01716) nur einmal bis 14. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01716", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean removeDuplicateU6(RuleContext context, Patient patient) {
		// The count includes quartalMinus1, so a U6 in the previous quarter plus one now is
		// flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01716"), context.billingQuartal) && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01716"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U6 (01716) nur zwischen 9. und 14. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01716", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean removeU6OutsideMonths(RuleContext context, Patient patient, Date date) {
		// This keeps days 241 to 420, matching suggestU6.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01716"), context.billingQuartal, date) && (patient.getAlterInTage(date) < 241 || patient.getAlterInTage(date) > 420);
	}

	/**
	 * U7 covers days 571 to 810 inclusive (19 × 30 + 1 to 27 × 30).
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U7 (01717) im 20. bis 27. Lebensmonat möglich", action = ActionType.POTENTIAL, gnr = "01717", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean suggestU7(RuleContext context, Patient patient, Date date) {
		// Leistung 01717 im aktuellen oder vorherigen Quartal?
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01717"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) return false;
		// Patient in HZV und älter als 19 Monate und jünger 27 Monaten
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, date) && patient.getAlterInTage(date) > 570 && patient.getAlterInTage(date) < 811;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U7 (01717) nur einmal bis 27. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01717", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean removeDuplicateU7(RuleContext context, Patient patient) {
		// Two or more 01717 across both quarters are flagged, but only when the current quarter
		// has one.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01717"), context.billingQuartal) && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01717"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U7 (01717) nur zwischen 20. und 27. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01717", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean removeU7OutsideMonths(RuleContext context, Patient patient, Date date) {
		// This keeps days 571 to 810, matching suggestU7.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01717"), context.billingQuartal, date) && (patient.getAlterInTage(date) < 571 || patient.getAlterInTage(date) > 810);
	}

	/**
	 * U7a covers days 961 to 1140 inclusive (32 × 30 + 1 to 38 × 30).
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U7a (01723) im 33. bis 38. Lebensmonat möglich", action = ActionType.POTENTIAL, gnr = "01723", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean suggestU7a(RuleContext context, Patient patient, Date date) {
		// Leistung 01723 im aktuellen oder vorherigen Quartal?
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01723"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) return false;
		// Patient in HZV und älter als 32 Monate und jünger 38 Monaten
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, date) && patient.getAlterInTage(date) > 960 && patient.getAlterInTage(date) < 1141;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U7a (01723) nur einmal bis 38. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01723", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean removeDuplicateU7a(RuleContext context, Patient patient) {
		// Two or more 01723 across both quarters are flagged, but only when the current quarter
		// has one.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01723"), context.billingQuartal) && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01723"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U7a (01723) nur zwischen 33. und 38. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01723", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean removeU7aOutsideMonths(RuleContext context, Patient patient, Date date) {
		// This keeps days 961 to 1140, matching suggestU7a.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01723"), context.billingQuartal, date) && (patient.getAlterInTage(date) < 961 || patient.getAlterInTage(date) > 1140);
	}

	/**
	 * U8 covers days 1261 to 1500 inclusive (42 × 30 + 1 to 50 × 30).
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U8 (01718) im 43. bis 50. Lebensmonat möglich", action = ActionType.POTENTIAL, gnr = "01718", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean suggestU8(RuleContext context, Patient patient, Date date) {
		// Leistung 01718 im aktuellen oder vorherigen Quartal?
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01718"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) return false;
		// Patient in HZV und älter als 42 Monate und jünger 50 Monaten
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, date) && patient.getAlterInTage(date) > 1260 && patient.getAlterInTage(date) < 1501;
	}
}
