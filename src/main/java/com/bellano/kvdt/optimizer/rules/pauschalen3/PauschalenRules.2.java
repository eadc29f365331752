package com.bellano.kvdt.optimizer.rules.pauschalen3;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;
import java.util.Set;

// Rules for the palliative fees and surcharges (04370 to 04373) and for long-term ECG,
// exercise ECG, blood pressure, spirometry, proctoscopy, audiometry and development examinations.
@Rules(RuleCategory.PAUSCHALEN)
public class PauschalenRules {

	/**
	 * Passed as an extra filter to hasLeistung and hasLeistungBeginntMit in
	 * palliativeWithoutInitial and palliativeFeeWithoutDiagnosis. The other palliative checks do
	 * not pass it.
	 */
	private static final LanrSuffixPredicate chronicVisitCodes = new LanrSuffixPredicate("34", "35", "36", "37", "38", "39", "40", "41", "42", "43", "44", "45", "46");
	private static final LanrSuffixPredicate chapter44Code = new LanrSuffixPredicate("44");
	private static Set<String> cachedCodeSet;

	/* palliativmedizinische Versorgung, 04370 */
	@Rule(name = "gesicherte Diagnose Palliativbehandlung (Z51.5) vorhanden, ohne palliative Ersterhebung (04370, 37300) im aktuellen Quartal oder den 3 Vorquartalen", action = ActionType.NACHTRAGEN, gnr = "04370")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean addMissingInitialPalliative(RuleContext context, Patient patient) {
		// All four conditions must hold: a 0400* base code and Z51.5 in the billing quarter, and
		// neither 04370 nor 37300 in the billing quarter or the three before it. The quarter list
		// must stay in step with @RuleRequirement, which names the same four quarters.
		if (patient.hasLeistungBeginntMit("0400", context.billingQuartal)
				&& patient.hasDiagnose("Z51.5", true, context.billingQuartal)
				&& !patient.hasLeistung("04370", context.billingQuartal)
				&& !patient.hasLeistung("04370|37300", Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))) {
			return true;
		}

		return false;
	}

	@Rule(name = "palliative Behandlung ohne palliative Ersterhebung (04370, 37300) im aktuellen Quartal oder den 3 Vorquartalen", action = ActionType.NACHTRAGEN, gnr = "04370")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean palliativeWithoutInitial(RuleContext context, Patient patient) {
		// This is a prefix match, so "0437|373" hits any code starting with 0437 or 373. For
		// example, a quarter with only 04372 returns true unless 04370 or 37300 appears in one of
		// the four quarters.
		if (patient.hasLeistungBeginntMit("0437|373", context.billingQuartal, chronicVisitCodes)
				&& !patient.hasLeistung("04370", context.billingQuartal)
				&& !patient.hasLeistung("04370|37300", Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))) {
			return true;
		}

		return false;
	}

	/**
	 * Checks only the code handed in as gnr, filtered by chronicVisitCodes, in the billing
	 * quarter. If Z51.5 is missing in that quarter, the code is flagged.
	 */
	@Rule(name = "Palliativziffer im aktuellen Quartal abgerechnet, gesicherte Diagnose Palliativbehandlung (Z51.5) fehlt", action = ActionType.UEBERPRUEFEN, gnr = "0437*|373*")
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeFeeWithoutDiagnosis(RuleContext context, Patient patient, String gnr) {
		// Palliativziffer im aktuellen Quartal abgerechnet, gesicherte Diagnose Palliativbehandlung (Z51.5) fehlt
		if (patient.hasLeistung(gnr, context.billingQuartal, chronicVisitCodes)
				&& !patient.hasDiagnose("Z51.5", true, context.billingQuartal)) {
			return true;
		}

		return false;
	}

	/* allgemeine pallative Versorgung, 04371, 37302 */
	@Rule(name = "gesicherte Diagnose Palliativbehandlung (Z51.5) ohne palliative Behandlung im aktuellen Quartal", action = ActionType.UEBERPRUEFEN, gnr = "04370", apk = ApkModus.KINDERARZT)
	@RuleRequirement(Quartale.AQ)
	public static boolean diagnosisWithoutPalliativeFee(RuleContext context, Patient patient) {
		if (patient.hasLeistungBeginntMit("0400", context.billingQuartal)
				&& patient.hasDiagnose("Z51.5", true, context.billingQuartal)
				&& !patient.hasLeistungBeginntMit("0437|373", context.billingQuartal)) {
			return true;
		}

		return false;
	}

	@Rule(name = "palliative Behandlung in den beiden Vorquartalen ohne palliative Behandlung im aktuellen Quartal", action = ActionType.NACHTRAGEN, gnr = "04370")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ })
	public static boolean palliativeInPriorQuarters(RuleContext context, Patient patient) {
		if (patient.hasLeistungBeginntMit("0400", context.billingQuartal)
				&& !patient.hasLeistungBeginntMit("0437|373", context.billingQuartal)
				&& patient.hasLeistungBeginntMit("0437|373", Arrays.asList(context.quartalMinus1, context.quartalMinus2))) {
			return true;
		}

		return false;
	}

	@Rule(name = "04371 ist nur ein Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "04371")
	@RuleRequirement(Quartale.AQ)
    public static boolean exceedsSingleSurcharge(RuleContext context, Patient patient) {
        // Zero or one 04371 in the quarter passes; a second one is reported.
        if (patient.getLeistungCount("04371", context.billingQuartal) > 1) {
            return true;
        }

        return false;
    }

	/**
	 * 04371 is checked against any 0400* code in the same quarter, not on the same day.
	 */
	@Rule(name = "04371 erfordert als Zuschlag zur 0400X die Ansetzung der Grundpauschale im gleichen Quartal", action = ActionType.ENTFERNEN, gnr = "04371")
	@RuleRequirement(Quartale.AQ)
	public static boolean surchargeWithoutBasic(RuleContext context, Patient patient) {
		if (patient.hasLeistung("04371", context.billingQuartal)
				&& !patient.hasLeistungBeginntMit("0400", context.billingQuartal)) {
			return true;
		}
		
		return false;
	}

	/**
	 * Both codes must fall on the same date. gnr is the code reported for removal, so 04371 itself
	 * is kept and the other code goes.
	 */
	@Rule(name = "04371 schließt in der selben Sitzung andere Ziffern aus", action = ActionType.ENTFERNEN, gnr = "04220|04220H|04372|04373|37305|37306", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean excludeSameDaySurcharge(RuleContext context, Patient patient, String gnr, Date date) {
		if (patient.hasLeistung("04371", context.billingQuartal, date)
				&& patient.hasLeistung(gnr, context.billingQuartal, date)) {
			return true;
		}

		return false;
	}

	/**
	 * Suggests 04371 for one day. The checks run in this order: palliative history over four
	 * quarters, a 0400* base code in the quarter, same-day exclusions, any 0141* code that day,
	 * then 04371 or 37302 anywhere in the quarter. The first failing check returns false.
	 */
	@Rule(name = "04371 möglich, Patientenvorstellung in Praxis fand statt", action = ActionType.NACHTRAGEN, gnr = "04371", daily = true)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean surchargePossibleVisit(RuleContext context, Patient patient, Date date) {
		// im aktuellen oder den 3 Vorquartalen abgerechnete palliative Behandlung
		if (!patient.hasLeistungBeginntMit("0437|373", Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))) {
			return false;
		}

		if (! patient.hasLeistungBeginntMit("0400", context.billingQuartal)) {
			return false;
		}

		// Patientenvorstellung in Praxis fand statt
		if (patient.hasLeistung("04220|04220H|04372|04373|37305|37306", context.billingQuartal, date)) {
			// This list equals the gnr list of excludeSameDaySurcharge, so a suggested 04371 on
			// such a day would at once trigger that removal rule. Keep both lists identical.
			return false;
		}
		
		if (patient.hasLeistungBeginntMit("0141", context.billingQuartal, date)) {
			// Any code starting with 0141 that day marks a visit rather than a practice contact.
			// That day is left to the 04372 and 04373 rules.
			return false;
		}
		
		// noch keine 04371 abgerechnet
		// TODO: was ist, wenn 04371 immer und immer wieder nötig ist?
		if (patient.hasLeistung("04371|37302", context.billingQuartal)) {
			// This check covers the whole quarter, not one day. Once 04371 or 37302 is billed
			// anywhere in the quarter, no further day is suggested, in line with
			// exceedsSingleSurcharge and surchargeConflict.
			return false;
		}

		return true;
	}

	@Rule(name = "palliative Zuschläge zu Versichertenpauschalen (04371, 37302) sind nicht nebeneinander abrechenbar", action = ActionType.ENTFERNEN, gnr = "04371")
	@RuleRequirement(Quartale.AQ)
	public static boolean surchargeConflict(RuleContext context, Patient patient) {
		if (patient.hasLeistung("04371", context.billingQuartal)
				&& patient.hasLeistung("37302", context.billingQuartal)) {
			return true;
		}

		return false;
	}

	/* Zuschlag bei Besuch oder Mitbesuch, 04372 */
	@Rule(name = "04372 erfordert einen persönlichen Arzt-Patienten-Kontakt", action = ActionType.ENTFERNEN, gnr = "04372")
	@RuleRequirement(Quartale.AQ)
	public static boolean visitRequiresContact(RuleContext context, Patient patient) {
		// The contact is checked as a 0400* code anywhere in the billing quarter, not on the day
		// of 04372.
		if (patient.hasLeistung("04372", context.billingQuartal)
				&& !patient.hasLeistungBeginntMit("0400", context.billingQuartal)) {
			return true;
		}

		return false;
	}

	@Rule(name = "04372 schließt in der selben Sitzung andere Ziffern aus", action = ActionType.ENTFERNEN, gnr = "04220|04220H|04230|04371|04373|37305|37306", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean excludeSameDayVisit(RuleContext context, Patient patient, String gnr, Date date) {
		if (patient.hasLeistung("04372", context.billingQuartal, date)
				&& patient.hasLeistung(gnr, context.billingQuartal, date)) {
			return true;
		}

		return false;
	}

	@Rule(name = "04372 eventuell möglich, Besuch oder Mitbesuch bei Patienten fand statt", action = ActionType.NACHTRAGEN, gnr = "04372", daily = true)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean visitPossibleDaily(RuleContext context, Patient patient, Date date) {
		// im aktuellen oder den 3 Vorquartalen abgerechnete palliative Behandlung
		if (!patient.hasLeistungBeginntMit("0437|373", Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))) {
			return false;
		}

		if (! patient.hasLeistungBeginntMit("0400", context.billingQuartal)) {
			return false;
		}

		// Besuch oder Mitbesuch bei Patienten fand statt
		if (!patient.hasLeistung("01410|01410H|01413|01413H", context.billingQuartal, date)) {
			// Only the ordinary visit codes 01410, 01413 and their H variants count here. The
			// urgent codes 01411, 01412 and 01415 lead to 04373 instead.
			return false;
		}
		
		// 04372 nicht bereits abgerechnet
		if (patient.hasLeistung("04372", context.billingQuartal, date)) {
			return false;
		}
		
		// keine ausschließenden Ziffern am gleichen Tag
		if (patient.hasLeistung("04220|04220H|04230|04371|04373|37305|37306", context.billingQuartal, date)) {
			// Same list as the gnr of excludeSameDayVisit, so a suggested 04372 never collides
			// with that removal rule on the same day. Keep both lists equal.
			return false;
		}
		
		return true;
	}
	
	/**
	 * Reports 01410 as the code to add, even though any of 01410, 01410H, 01413 or 01413H would
	 * satisfy the check.
	 */
	@Rule(name = "04372 ohne Besuch oder Mitbesuch, bitte Besuchziffer prüfen", action = ActionType.NACHTRAGEN, gnr = "01410", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean visitMissingBesuch(RuleContext context, Patient patient, Date date) {
		if (patient.hasLeistung("04372", context.billingQuartal, date)
				&& !patient.hasLeistung("01410|01410H|01413|01413H", context.billingQuartal, date)) {
			return true;
		}
		
		return false;
	}

	/* Zuschlag bei dringendem Besuch, 04373 */
	@Rule(name = "04373 schließt in der selben Sitzung andere Ziffern aus", action = ActionType.ENTFERNEN, gnr = "01100|01101|01102|01205|01207|01210|01212|01214|01216|01218|04220|04220H|04230|04371|04372|37305|37306", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean excludeSameDayUrgent(RuleContext context, Patient patient, String gnr, Date date) {
		if (patient.hasLeistung("04373", context.billingQuartal, date)
				&& patient.hasLeistung(gnr, context.billingQuartal, date)) {
			return true;
		}

		return false;
	}

	@Rule(name = "04373 erfordert einen persönlichen Arzt-Patienten-Kontakt", action = ActionType.ENTFERNEN, gnr = "04373")
	@RuleRequirement(Quartale.AQ)
	public static boolean urgentRequiresContact(RuleContext context, Patient patient) {
		if (patient.hasLeistung("04373", context.billingQuartal)
				&& !patient.hasLeistungBeginntMit("0400", context.billingQuartal)) {
			return true;
		}

		return false;
	}

	@Rule(name = "04373 eventuell möglich, dringender Besuch bei Patienten fand statt", action = ActionType.NACHTRAGEN, gnr = "04373")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean urgentPossibleDaily(RuleContext context, Patient patient, Date date) {
		// im aktuellen oder den 3 Vorquartalen abgerechnete palliative Behandlung
		if (!patient.hasLeistungBeginntMit("0437|373", Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))) {
			return false;
		}

		if (! patient.hasLeistungBeginntMit("0400", context.billingQuartal)) {
			return false;
		}

		// dringender Besuch bei Patienten fand statt
		if (!patient.hasLeistung("01411|01412|01415", context.billingQuartal, date)) {
			return false;
		}
		
		// 04373 nicht bereits abgerechnet
		if (patient.hasLeistung("04373", context.billingQuartal, date)) {
			return false;
		}
		
		// keine ausschließenden Ziffern am gleichen Tag
		if (patient.hasLeistung("01100|01101|01102|01205|01207|01210|01212|01214|01216|01218|04220|04220H|04230|04371|04372|37305|37306", context.billingQuartal, date)) {
			// Same list as the gnr of excludeSameDayUrgent. Keep both lists equal, or a suggested
			// 04373 would at once be reported for removal.
			return false;
		}
		
		// Only this suggestion also needs a Schein in the billing quarter; the 04371 and 04372
		// suggestions do not check for one.
		return patient.hasScheinInQuartal(context.billingQuartal);
	}

	@Rule(name = "04373 ohne dringenden Besuch, bitte Besuchsziffer prüfen", action = ActionType.NACHTRAGEN, gnr = "01411")
	@RuleRequirement(Quartale.AQ)
	public static boolean urgentMissingVisitCode(RuleContext context, Patient patient, Date date) {
		if (patient.hasLeistung("04373", context.billingQuartal, date)
				&& !patient.hasLeistung("01411|01412|01415", context.billingQuartal, date)) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the surcharge code to add for a day that has 04370 but none of 04371, 04372, 04373,
	 * 37305 or 37306. Null means there is nothing to suggest. The checks run in order and the
	 * first match wins, so a day with both 01410 and 01411 yields 04372.
	 */
	@Rule(name = "04370 ohne 04371 oder 04372 oder 04373 am gleichen Tag", action = ActionType.NACHTRAGEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static String sameDayFallbackCode(RuleContext context, Patient patient, Date date) {
		if (patient.hasLeistung("04370", context.billingQuartal, date)
				&& !patient.hasLeistung("04371|04372|04373|37305|37306", context.billingQuartal, date)) {
			
			if (patient.hasLeistung("01410|01410H|01413|01413H", context.billingQuartal, date)) {
				return "04372";
			}

			if (patient.hasLeistung("01411|01412|01415", context.billingQuartal, date)) {
				return "04373";
			}

			// no visit code (0141*) that day: surcharge for the contact in the practice
			if (!patient.hasLeistungBeginntMit("0141", context.billingQuartal, date)) {
				return "04371";
			}
			
			// Reached when the day has a 0141* code that is none of the listed visit codes; such a
			// day still gets 04372. For example, 04370 with 01411 gives "04373", and 04370 with no
			// 0141* code gives "04371".
			return "04372";
		}
		
		return null;
	}

	/* Langzeit-EKG, 04241 */
	@Rule(name = "computergestützte Auswertung eines kontinuierlich aufgezeichneten Langzeit-EKG von mindestens 18 Stunden Dauer (04241) am Behandlungstag nicht neben der 13253, 27323 abrechenbar", action = ActionType.ENTFERNEN, gnr = "04241", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean ekgExcludesDaily(RuleContext context, Patient patient, Date date) {
		// Daily exclusions compare codes on the same date only. The matching ...ExcludesCase rules
		// compare the whole billing quarter.
		return patient.hasLeistung("04241", context.billingQuartal, date)
				&& patient.hasLeistung("13253|27323", context.billingQuartal, date);
	}

	@Rule(name = "computergestützte Auswertung eines kontinuierlich aufgezeichneten Langzeit-EKG von mindestens 18 Stunden Dauer (04241) im Behandlungsfall nicht neben der 04410, 13250, 13545 abrechenbar", action = ActionType.ENTFERNEN, gnr = "04241")
	@RuleRequirement(Quartale.AQ)
	public static boolean ekgExcludesCase(RuleContext context, Patient patient) {
		return patient.hasLeistung("04241", context.billingQuartal)
				&& patient.hasLeistung("04410|13250|13545", context.billingQuartal);
	}

	/* Belastungs-EKG, 04321 */
	@Rule(name = "Belastungs-Elektrokardiographie (Belastungs-EKG) (04321) am Behandlungstag nicht neben der 13251, 17330, 17332 abrechenbar", action = ActionType.ENTFERNEN, gnr = "04321", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exerciseEkgExcludesDaily(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung("04321", context.billingQuartal, date)
				&& patient.hasLeistung("13251|17330|17332", context.billingQuartal, date);
	}

	@Rule(name = "Belastungs-Elektrokardiographie (Belastungs-EKG) (04321) im Behandlungsfall nicht neben der 04410, 04434, 13250, 13545, 27321 abrechenbar", action = ActionType.ENTFERNEN, gnr = "04321")
	@RuleRequirement(Quartale.AQ)
	public static boolean exerciseEkgExcludesCase(RuleContext context, Patient patient) {
		return patient.hasLeistung("04321", context.billingQuartal)
				&& patient.hasLeistung("04410|04434|13250|13545|27321", context.billingQuartal);
	}

	/* Langzeit-EKG, 04322 */
	@Rule(name = "Aufzeichnung Langzeit-EKG von mindestens 18 Stunden Dauer (04322) am Behandlungstag nicht neben der 13252, 27322 abrechenbar", action = ActionType.ENTFERNEN, gnr = "04322", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean longEkgExcludesDaily(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung("04322", context.billingQuartal, date)
				&& patient.hasLeistung("13252|27322", context.billingQuartal, date);
	}

	@Rule(name = "Aufzeichnung Langzeit-EKG von mindestens 18 Stunden Dauer (04322) im Behandlungsfall nicht neben der 04410, 04434, 13250, 13545 abrechenbar", action = ActionType.ENTFERNEN, gnr = "04322")
	@RuleRequirement(Quartale.AQ)
	public static boolean longEkgExcludesCase(RuleContext context, Patient patient) {
		return patient.hasLeistung("04322", context.billingQuartal)
				&& patient.hasLeistung("04410|04434|13250|13545", context.billingQuartal);
	}

	/* Langzeit-Blutdruckmessung, 04324 */
	@Rule(name = "Langzeit-Blutdruckmessung (04324) am Behandlungstag nicht neben der 13254, 27324 abrechenbar", action = ActionType.ENTFERNEN, gnr = "04324", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean bloodPressureExcludesDaily(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung("04324", context.billingQuartal, date)
				&& patient.hasLeistung("13254|27324", context.billingQuartal, date);
	}

	@Rule(name = "Langzeit-Blutdruckmessung (04324) im Behandlungsfall nicht neben der 04410, 13250, 13545 abrechenbar", action = ActionType.ENTFERNEN, gnr = "04324")
	@RuleRequirement(Quartale.AQ)
	public static boolean bloodPressureExcludesCase(RuleContext context, Patient patient) {
		return patient.hasLeistung("04324", context.billingQuartal)
				&& patient.hasLeistung("04410|13250|13545", context.billingQuartal);
	}

	/* spirographische Untersuchung, 04330 */
	@Rule(name = "spirographische Untersuchung (04330) am Behandlungstag nicht neben der 13255, 27330, 31013 abrechenbar", action = ActionType.ENTFERNEN, gnr = "04330", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean spirometryExcludesDaily(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung("04330", context.billingQuartal, date)
				&& patient.hasLeistung("13255|27330|31013", context.billingQuartal, date);
	}

	@Rule(name = "spirographische Untersuchung (04330) im Behandlungsfall nicht neben der 13250 abrechenbar", action = ActionType.ENTFERNEN, gnr = "04330")
	@RuleRequirement(Quartale.AQ)
	public static boolean spirometryExcludesCase(RuleContext context, Patient patient) {
		return patient.hasLeistung("04330", context.billingQuartal)
				&& patient.hasLeistung("13250", context.billingQuartal);
	}

	/* Prokto-/rektoskopischer Untersuchungskomplex, 04331 */
	@Rule(name = "prokto-/rektoskopischer Untersuchungskomplex (04331) am Behandlungstag nicht neben der 02300, 02301, 02302, 04516, 08333, 13257, 30600 abrechenbar", action = ActionType.ENTFERNEN, gnr = "04331", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean proctoExcludesDaily(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung("04331", context.billingQuartal, date)
				&& patient.hasLeistung("02300|02301|02302|04516|08333|13257|30600", context.billingQuartal, date);
	}

	@Rule(name = "prokto-/rektoskopischer Untersuchungskomplex (04331) im Behandlungsfall nicht neben der 13250 abrechenbar", action = ActionType.ENTFERNEN, gnr = "04331")
	@RuleRequirement(Quartale.AQ)
	public static boolean proctoExcludesCase(RuleContext context, Patient patient) {
		return patient.hasLeistung("04331", context.billingQuartal)
				&& patient.hasLeistung("13250", context.billingQuartal);
	}

	/* orientierende audiometrische Untersuchung, 04335 */
	@Rule(name = "orientierende audiometrische Untersuchung nach vorausgegangener, dokumentierter, auffälliger Hörprüfung (04335) am Behandlungstag nicht neben der 01718, 04353, 04354 abrechenbar", action = ActionType.ENTFERNEN, gnr = "04335", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean audiometryExcludesDaily(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung("04335", context.billingQuartal, date)
				&& patient.hasLeistung("01718|04353|04354", context.billingQuartal, date);
	}

	@Rule(name = "Untersuchung und Beurteilung der funktionellen Entwicklung (04350) nur bis zum vollendeten 6. Lebensjahr abrechenbar", action = ActionType.ENTFERNEN, gnr = "04350", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean developmentAgeLimit(RuleContext context, Patient patient, Date date) {
		// A getAlterAnTag value of 5 passes; 6 or more is reported.
		return patient.hasLeistung("04350", context.billingQuartal, date)
				&& patient.getAlterAnTag(date) > 5;
	}

	@Rule(name = "Untersuchung und Beurteilung der funktionellen Entwicklung (04350) höchstens 2 Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "04350")
	@RuleRequirement(Quartale.AQ)
	public static boolean developmentCountLimit(RuleContext context, Patient patient) {
		// Two 04350 in the quarter pass; a third is the first one reported.
		return patient.getLeistungCount("04350", context.billingQuartal) > 2;
	}

}
