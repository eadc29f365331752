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

import java.util.Date;

/**
 * Each method returns true when the billing state that its rule name forbids is present in the
 * patient's data. Methods flagged daily take the treatment day as an extra parameter. The others
 * look at the whole billing quarter.
 */
@Rules(RuleCategory.PAUSCHALEN)
public class PauschalenRules {

	private static final LanrSuffixPredicate chapter44Code = new LanrSuffixPredicate("44");

	@Rule(
			name = "Zusatzpauschale Koloskopie beim Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04514) am Behandlungstag nicht neben der {gnr} abrechenbar",
			daily = true,
			action = ActionType.ENTFERNEN,
			gnr = "01741|02300|02301|02302|02401|04518"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsKoloskopieOnDay(RuleContext context, Patient patient, String gnrCodes, Date day) {
		// Both codes must fall on the same treatment day. 04514 on one day and 01741 on another
		// day of the quarter does not make this true.
		return patient.hasLeistung("04514", context.billingQuartal, day) && patient.hasLeistung(gnrCodes, context.billingQuartal, day);
	}

	@Rule(
			name = "Zusatzpauschale Koloskopie beim Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04514) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|36881|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsKoloskopieInCase(RuleContext context, Patient patient, String gnrCodes) {
		// This is a case-level check. Any day in the billing quarter counts for both codes, so
		// they need not coincide.
		return patient.hasLeistung("04514", context.billingQuartal) && patient.hasLeistung(gnrCodes, context.billingQuartal);
	}

	@Rule(
			name = "Zuschlag zur 04511, 04513, 04514 (04515) nur neben der 04511, 04513, 04514 abrechenbar",
			action = ActionType.NACHTRAGEN,
			gnr = "04511/04513/04514"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean requiresBaseCodeForSurcharge(RuleContext context, Patient patient) {
		// The base codes checked here are hard-coded, and the gnr attribute is not passed in. Its
		// slash-separated list only names what to add. Keep the two lists in step when either
		// changes.
		return patient.hasLeistung("04515", context.billingQuartal) && !patient.hasLeistung("04511|04513|04514", context.billingQuartal);
	}

	@Rule(
			name = "Zuschlag zur 04511, 04513 und 04514 (04515) am Behandlungstag nicht neben der {gnr} abrechenbar",
			daily = true,
			action = ActionType.ENTFERNEN,
			gnr = "01742|04512"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsSurchargeOnDay(RuleContext context, Patient patient, String gnrCodes, Date day) {
		// Same-day check. A 04515 on a day without 01742 or 04512 passes, even if those codes
		// appear elsewhere in the quarter.
		return patient.hasLeistung("04515", context.billingQuartal, day) && patient.hasLeistung(gnrCodes, context.billingQuartal, day);
	}

	@Rule(
			name = "Zuschlag zur 04511, 04513, 04514 (04515) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|36881|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsSurchargeInCase(RuleContext context, Patient patient, String gnrCodes) {
		return patient.hasLeistung("04515", context.billingQuartal) && patient.hasLeistung(gnrCodes, context.billingQuartal);
	}

	@Rule(
			name = "Zusatzpauschale Rektoskopie beim Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04516) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
			daily = true,
			action = ActionType.ENTFERNEN,
			gnr = "04516"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean rectoscopyAgeExceeded(RuleContext context, Patient patient, Date day) {
		// The age is taken on the given day, and "> 20" allows ages 0 to 20. For a patient who
		// turns 21 mid-quarter, only the days from the birthday on are flagged. Earlier days in
		// the same quarter still pass.
		return patient.hasLeistung("04516", context.billingQuartal, day) && patient.getAlterAnTag(day) > 20;
	}

	@Rule(
			name = "Zusatzpauschale Rektoskopie beim Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04516) am Behandlungstag nicht neben der {gnr} abrechenbar",
			daily = true,
			action = ActionType.ENTFERNEN,
			gnr = "02300|02301|02302|03331|04331|08333|13257|30600"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsRectoscopyOnDay(RuleContext context, Patient patient, String gnrCodes, Date day) {
		// The same-day list differs from the case-level list of conflictsRectoscopyInCase. Codes
		// such as 13257 only conflict on the same day.
		return patient.hasLeistung("04516", context.billingQuartal, day) && patient.hasLeistung(gnrCodes, context.billingQuartal, day);
	}

	@Rule(
			name = "Zusatzpauschale Rektoskopie beim Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04516) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|13250|36881|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsRectoscopyInCase(RuleContext context, Patient patient, String gnrCodes) {
		return patient.hasLeistung("04516", context.billingQuartal) && patient.hasLeistung(gnrCodes, context.billingQuartal);
	}

	@Rule(
			name = "Zusatzpauschale (Teil-)Koloskopie und/oder Sigmoidoskopie beim Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04518) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
			daily = true,
			action = ActionType.ENTFERNEN,
			gnr = "04518"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean partialColonoscopyAgeExceeded(RuleContext context, Patient patient, Date day) {
		// Same age limit as 04516. An age of 21 or more on the treatment day makes this true, and
		// 20 still passes.
		return patient.hasLeistung("04518", context.billingQuartal, day) && patient.getAlterAnTag(day) > 20;
	}

	@Rule(
			name = "Zusatzpauschale (Teil-)Koloskopie und/oder Sigmoidoskopie beim Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04518) am Behandlungstag nicht neben der {gnr} abrechenbar",
			daily = true,
			action = ActionType.ENTFERNEN,
			gnr = "01741|02300|02301|02302|04514"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsPartialColonoscopyOnDay(RuleContext context, Patient patient, String gnrCodes, Date day) {
		// 04514 appears here as a same-day conflict, and 04518 appears in the daily list of
		// conflictsKoloskopieOnDay. So one day with both codes makes both rules true.
		return patient.hasLeistung("04518", context.billingQuartal, day) && patient.hasLeistung(gnrCodes, context.billingQuartal, day);
	}

	@Rule(
			name = "Zusatzpauschale (Teil-)Koloskopie und/oder Sigmoidoskopie beim Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04518) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|13422|36881|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsPartialColonoscopyInCase(RuleContext context, Patient patient, String gnrCodes) {
		// The case-level list matches the other 045xx surcharges except for 13422, which only
		// 04518 excludes.
		return patient.hasLeistung("04518", context.billingQuartal) && patient.hasLeistung(gnrCodes, context.billingQuartal);
	}

	@Rule(
			name = "zusätzliche Leistung(en) im Zusammenhang mit der 04514, 04518 (04520) nur neben der 04514, 04515, 04516, 04518 abrechenbar",
			action = ActionType.NACHTRAGEN,
			gnr = "04514/04515/04516/04517/04518"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean requiresBaseServiceForAdditional(RuleContext context, Patient patient) {
		// The required base list is hard-coded and separate from the gnr attribute. The
		// attribute's list is only what the NACHTRAGEN action names.
		return patient.hasLeistung("04520", context.billingQuartal) && !patient.hasLeistung("04514|04515|04516|04518", context.billingQuartal);
	}

	@Rule(
			name = "zusätzliche Leistung(en) im Zusammenhang mit der 04514, 04518 (04520) am Behandlungstag nicht neben der {gnr} abrechenbar",
			daily = true,
			action = ActionType.ENTFERNEN,
			gnr = "01742|02300|02301|02302|13423"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsAdditionalServiceOnDay(RuleContext context, Patient patient, String gnrCodes, Date day) {
		// Same-day check. 13423 only conflicts with 04520 when both are on one day.
		return patient.hasLeistung("04520", context.billingQuartal, day) && patient.hasLeistung(gnrCodes, context.billingQuartal, day);
	}

	@Rule(
			name = "zusätzliche Leistung(en) im Zusammenhang mit der 04514, 04518 (04520) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04564|04565|04566|04572|04573|04580|36881|36882|36883"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsAdditionalServiceInCase(RuleContext context, Patient patient, String gnrCodes) {
		// This list contains no 04590, unlike the other case-level lists in this class.
		return patient.hasLeistung("04520", context.billingQuartal) && patient.hasLeistung(gnrCodes, context.billingQuartal);
	}

	@Rule(
			name = "Zusatzpauschale Behandlung eines Lebertransplantatträgers (04523) nur ein Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04523"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean liverTransplantRepeated(RuleContext context, Patient patient) {
		// Counts the whole billing quarter. Exactly one 04523 passes, and a second one on any day
		// makes this true.
		return patient.getLeistungCount("04523", context.billingQuartal) > 1;
	}

	@Rule(
			name = "Zusatzpauschale Behandlung eines Lebertransplantatträgers (04523) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsLiverTransplantInCase(RuleContext context, Patient patient, String gnrCodes) {
		return patient.hasLeistung("04523", context.billingQuartal) && patient.hasLeistung(gnrCodes, context.billingQuartal);
	}

	@Rule(
			name = "Zusatzpauschale Behandlung eines Bauchspeicheldrüsen- oder Nieren-Bauchspeicheldrüsen-Transplantatträgers (04527) nur ein Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04527"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean pancreasTransplantRepeated(RuleContext context, Patient patient) {
		// Once per billing quarter. Zero or one passes, and two or more make this true.
		return patient.getLeistungCount("04527", context.billingQuartal) > 1;
	}

	@Rule(
			name = "Zusatzpauschale Behandlung eines Bauchspeicheldrüsen- oder Nieren-Bauchspeicheldrüsen-Transplantatträgers (04527) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|04561|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04530|04532|04534|04535|04536|04537|04538|04550|04551|04580|04590"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsPancreasTransplantInCase(RuleContext context, Patient patient, String gnrCodes) {
		// Here 04561 is listed, but 04560 and 04562 to 04573 are not, unlike in the
		// liver-transplant list.
		return patient.hasLeistung("04527", context.billingQuartal) && patient.hasLeistung(gnrCodes, context.billingQuartal);
	}

	@Rule(
			name = "Zusatzpauschale Durchführung einer Kapselendoskopie bei Erkrankungen des Dünndarms (04528) nur ein Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04528"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean capsuleEndoscopyRepeated(RuleContext context, Patient patient) {
		// Once per billing quarter, regardless of day.
		return patient.getLeistungCount("04528", context.billingQuartal) > 1;
	}

	@Rule(
			name = "Zusatzpauschale Durchführung einer Kapselendoskopie bei Erkrankungen des Dünndarms (04528) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsCapsuleEndoscopyInCase(RuleContext context, Patient patient, String gnrCodes) {
		return patient.hasLeistung("04528", context.billingQuartal) && patient.hasLeistung(gnrCodes, context.billingQuartal);
	}

	@Rule(
			name = "Zusatzpauschale Auswertung einer Untersuchung mittels Kapselendoskopie bei Erkrankungen des Dünndarms (04529) ist nur ein Mal im Behandlungsfall abrechenbar.",
			action = ActionType.ENTFERNEN,
			gnr = "04529"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean capsuleEvaluationRepeated(RuleContext context, Patient patient) {
		// Once per billing quarter, counted separately from 04528. One 04528 and one 04529 in the
		// same quarter pass.
		return patient.getLeistungCount("04529", context.billingQuartal) > 1;
	}

	@Rule(
			name = "Zusatzpauschale Auswertung einer Untersuchung mittels Kapselendoskopie bei Erkrankungen des Dünndarms (04529) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsCapsuleEvaluationInCase(RuleContext context, Patient patient, String gnrCodes) {
		return patient.hasLeistung("04529", context.billingQuartal) && patient.hasLeistung(gnrCodes, context.billingQuartal);
	}

	@Rule(
			name = "Zusatzpauschale pädiatrische Pneumologie (04530) nur ein Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04530"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean pediatricPneumologyRepeated(RuleContext context, Patient patient) {
		return patient.getLeistungCount("04530", context.billingQuartal) > 1;
	}

	@Rule(
			name = "Zusatzpauschale pädiatrische Pneumologie (04530) am Behandlungstag nicht neben der 02330 abrechenbar",
			daily = true,
			action = ActionType.ENTFERNEN,
			gnr = "02330"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsPneumologyOnDay(RuleContext context, Patient patient, Date day) {
		// The conflicting code is fixed here, and the method ignores the gnr attribute. Changing
		// gnr alone would not change what is checked.
		return patient.hasLeistung("04530", context.billingQuartal, day) && patient.hasLeistung("02330", context.billingQuartal, day);
	}

	@Rule(
			name = "Zusatzpauschale pädiatrische Pneumologie (04530) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|04536|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsPneumologyInCase(RuleContext context, Patient patient, String gnrCodes) {
		// Pairs are listed in both directions. For example, 04530 with 04514 in one quarter makes
		// this rule and conflictsKoloskopieInCase both true.
		return patient.hasLeistung("04530", context.billingQuartal) && patient.hasLeistung(gnrCodes, context.billingQuartal);
	}

	@Rule(
			name = "Zuschlag zur 04530 für die Durchführung eines unspezifischen bronchialen Provokationstests (04532) nur neben der 04530 abrechenbar",
			action = ActionType.NACHTRAGEN,
			gnr = "04530"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean requiresPneumologyForProvocation(RuleContext context, Patient patient) {
		// The 04530 only has to appear somewhere in the billing quarter, not on the same day as
		// 04532.
		return patient.hasLeistung("04532", context.billingQuartal) && !patient.hasLeistung("04530", context.billingQuartal);
	}

	@Rule(
			name = "Zuschlag zur 04530 für die Durchführung eines unspezifischen bronchialen Provokationstests (04532) nur ein Mal am Behandlungstag abrechenbar",
			daily = true,
			action = ActionType.ENTFERNEN,
			gnr = "04532"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean provocationRepeatedOnDay(RuleContext context, Patient patient, Date day) {
		// Evaluated per treatment day. More than one 04532 counted for that day makes this true,
		// and one per day on several days passes.
		return patient.getLeistungCountFromDate("04532", context.billingQuartal, day) > 1;
	}

	@Rule(
			name = "Zuschlag zur 04530 für die Durchführung eines unspezifischen bronchialen Provokationstests (04532) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|04536|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsProvocationInCase(RuleContext context, Patient patient, String gnrCodes) {
		// Unlike the 04530 list, this one has 36882 and 36883 but no 36881.
		return patient.hasLeistung("04532", context.billingQuartal) && patient.hasLeistung(gnrCodes, context.billingQuartal);
	}

	@Rule(
			name = "ergospirometrische Untersuchung (04534) für die Durchführung eines unspezifischen bronchialen Provokationstests (04532) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsErgospirometryInCase(RuleContext context, Patient patient, String gnrCodes) {
		// This checks 04534 against the listed codes for the billing quarter.
		return patient.hasLeistung("04534", context.billingQuartal) && patient.hasLeistung(gnrCodes, context.billingQuartal);
	}

	@Rule(
			name = "Schweißtest (04535) höchstens 2 Mal im Krankheitsfall abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04535"
	)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean sweatTestExceedsLimit(RuleContext context, Patient patient) {
		// The sickness case spans the billing quarter and the three before it, which is why all
		// four quarters are required. The first check means a case is only flagged when the
		// current quarter has a 04535 of its own. Example: one in the current quarter plus two in
		// earlier quarters gives 3 > 2 and is flagged. Three in earlier quarters with none now is
		// not flagged.
		return patient.hasLeistung("04535", context.billingQuartal)
				&& patient.getLeistungCount("04535", java.util.Arrays.asList(
				context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) > 2;
	}

}
