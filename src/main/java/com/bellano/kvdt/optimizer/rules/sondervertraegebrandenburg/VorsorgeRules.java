/*
 * Checks Brandenburg billing data for the preventive examination codes 81102, 81120 and 81121. It
 * flags missing diagnoses, repeated billing, and examinations that are missing or still possible.
 * prepareLanrs acts as a prerequisite: it first limits the rules to the Brandenburg KV and to the
 * listed LANR suffix groups, then fills two static sets of LANRs that billed U- or J-examination
 * codes in the last four quarters. The POTENTIAL rules read those sets and the two IK lists, so
 * prepareLanrs must have returned true before they run. The annotations on each rule method carry
 * its action, GNR and required quarter range.
 */
package com.bellano.kvdt.optimizer.rules.sondervertraegebrandenburg;

import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.SkipRuleInSingleMode;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Set;
import java.util.stream.Collectors;

import static com.bellano.kvdt.model.ActionType.ENTFERNEN;
import static com.bellano.kvdt.model.ActionType.POTENTIAL;
import static com.bellano.kvdt.model.ActionType.UEBERPRUEFEN;
import static com.bellano.kvdt.optimizer.misc.Quartale.AQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_VORJAHR;
import static java.util.Arrays.asList;

/**
 * Holds only static members, so every rule shares the two LANR sets through static fields, and a
 * later successful prepareLanrs call replaces what an earlier one stored.
 */
@Rules(RuleCategory.VORSORGE)
public class VorsorgeRules {

	/**
	 * LANR suffixes passed to hasMatchingFachgruppe in prepareLanrs; if the context matches none
	 * of them, prepareLanrs returns false before any set is built.
	 */
	private static final LanrSuffixPredicate fachgruppen = new LanrSuffixPredicate(
		"01", "02", "03",
		"34", "35", "36", "37", "38",
		"39", "40", "41", "42", "43", "44", "45", "46");
	/**
	 * Pipe-separated IK numbers passed whole to Patient.hasIk by techniker10Possible,
	 * techniker11Possible and techniker16Possible; each continuation line follows a trailing pipe
	 * so adjacent entries do not run together.
	 */
	private static final String technikerIks = "101576623|100177504|100577508|100977502|101300130|101302655|101377508|" +
		"101575519|101576020|101576086|101576111|101576188|101576645|101576656|101576667|101577500|101578603|" +
		"101588821|101588843|101589310|101777502|103077509|103477503|104077501|105077504|105177505|106277508|" +
		"106377509|106477500|106577501|106777503|107277500|107377501|107877506|108077500|108377013|108377503|" +
		"109377505|109577006|109577507|109777509";
	/**
	 * Pipe-separated IK numbers passed whole to Patient.hasIk by the three knappschaft rules, in
	 * the same format as technikerIks.
	 */
	private static final String knappschaftIks = "103505006|103505006|109906402|109906435|109919500|109990553|109919511|109905003|" +
		"100105006|100705002|101005007|101305000|101505002|102105000|103105002|104405007|105505001|106005008|" +
		"106205000|106305001|106405002|106505003|106905007|107405004|107705007|107805008|108005002|108405006|" +
		"109305007|109505009|109705001|109990508|109906914";
	/**
	 * Null until prepareLanrs succeeds; each successful call assigns two new sets built from the
	 * current context's patients.
	 */
	private static Set<String> uUntersuchungLanrs, jUntersuchungLanrs;

	// Collects the LANRs that billed U- or J-examinations in the current and the three previous quarters
	@RulePrerequisite
	public static boolean prepareLanrs(RuleContext context) {
		// When this guard fails the sets are left untouched, so they keep an earlier run's
		// contents or stay null.
		if (!context.isKv("Brandenburg") || !context.hasMatchingFachgruppe(fachgruppen)) return false;
		// The code is wrapped in pipes before the contains check, so only whole codes match:
		// "01711" becomes "|01711|" and is found, while "0171" becomes "|0171|" and is not a
		// substring of the list.
		uUntersuchungLanrs = context.kvdtData.getPatients().stream()
			.flatMap(patient -> patient.getLeistungen(asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)).stream())
			.filter(leistung -> "|01711|01712|01713|01714|01715|01716|01717|01723|01718|01719|81102|81120|".contains("|" + leistung.getGnr() + "|"))
			.map(ScheinLeistung::getLanr)
			.collect(Collectors.toSet());

		// Second pass over the same four quarters using only the J-examination codes; a LANR that
		// billed codes from both lists ends up in both sets.
		jUntersuchungLanrs = context.kvdtData.getPatients().stream()
			.flatMap(patient -> patient.getLeistungen(asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)).stream())
			.filter(leistung -> "|01720|81121|".contains("|" + leistung.getGnr() + "|"))
			.map(ScheinLeistung::getLanr)
			.collect(Collectors.toSet());

		return true;
	}

	/**
	 * The two context checks are separate methods; this prerequisite selects only patients for
	 * whom the billing-quarter check holds and isHzvPatient does not.
	 */
	@RulePrerequisite
	public static boolean isEligible(RuleContext context, Patient patient) {
		return context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient);
	}

	/**
	 * Fires when 81102 is billed in the billing quarter but no Z00.1 with the true flag exists in
	 * that quarter; the two rules below use the same flag, which their names call gesichert.
	 */
	@Rule(
		name = "Techniker KK oder Knappschaft U10 ohne gesicherte Z00.1",
		action = UEBERPRUEFEN,
		gnr = "81102"
	)
	@RuleRequirement(AQ)
	public static boolean u10WithoutZ001(RuleContext context, Patient patient) {
		return
			patient.hasLeistung("81102", context.billingQuartal) &&
				!patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	/**
	 * Same check as u10WithoutZ001, applied to 81120.
	 */
	@Rule(
		name = "Techniker KK oder Knappschaft U11 ohne gesicherte Z00.1",
		action = UEBERPRUEFEN,
		gnr = "81120"
	)
	@RuleRequirement(AQ)
	public static boolean u11WithoutZ001(RuleContext context, Patient patient) {
		return
			patient.hasLeistung("81120", context.billingQuartal) &&
				!patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	/**
	 * Same check for 81121, but it requires diagnosis Z00.3 instead of Z00.1.
	 */
	@Rule(
		name = "Techniker KK oder Knappschaft J2 ohne gesicherte Z00.3",
		action = UEBERPRUEFEN,
		gnr = "81121"
	)
	@RuleRequirement(AQ)
	public static boolean j2WithoutZ003(RuleContext context, Patient patient) {
		return
			patient.hasLeistung("81121", context.billingQuartal) &&
				!patient.hasDiagnose("Z00.3", true, context.billingQuartal);
	}

	/**
	 * Counts 81102 over the quarters from Quartal.getBisVorjahr. With one earlier billing the
	 * count is 1 and the rule does not fire; with two it is 2 and the rule fires, provided 81102
	 * is also billed in the billing quarter.
	 */
	@Rule(
		name = "Techniker KK oder Knappschaft U10 (81102) öfter als 1 Mal im Leben abgerechnet.",
		action = ENTFERNEN,
		gnr = "81102"
	)
	@RuleRequirement(BIS_VORJAHR)
	public static boolean u10RepeatedBisVorjahr(RuleContext context, Patient patient) {
		return
			patient.hasLeistung("81102", context.billingQuartal) &&
				patient.getLeistungCount("81102", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Same count-above-one test as u10RepeatedBisVorjahr, applied to 81120.
	 */
	@Rule(
		name = "Techniker KK oder Knappschaft U11 (81120) öfter als 1 Mal im Leben abgerechnet",
		action = ENTFERNEN,
		gnr = "81120"
	)
	@RuleRequirement(BIS_VORJAHR)
	public static boolean u11RepeatedBisVorjahr(RuleContext context, Patient patient) {
		return
			patient.hasLeistung("81120", context.billingQuartal) &&
				patient.getLeistungCount("81120", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Same count-above-one test as u10RepeatedBisVorjahr, applied to 81121.
	 */
	@Rule(
		name = "Techniker KK oder Knappschaft J2 (81121) öfter als 1 Mal im Leben abgerechnet",
		action = ENTFERNEN,
		gnr = "81121"
	)
	@RuleRequirement(BIS_VORJAHR)
	public static boolean j2RepeatedBisVorjahr(RuleContext context, Patient patient) {
		return
			patient.hasLeistung("81121", context.billingQuartal) &&
				patient.getLeistungCount("81121", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * The && order matters: hasLeistungBeginntMit runs first, so getLeistungBeginntMit is called
	 * only for patients who have a 0300/0400 service in the billing quarter. Age is taken on that
	 * service's date. The test 6 < age < 9 admits 7 and 8 for whole years, so a child who is 9 on
	 * that date is not flagged.
	 */
	@Rule(
		name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung 81102 nicht angesetzt",
		action = UEBERPRUEFEN,
		gnr = "81102",
		apk = ApkModus.U_UNTERSUCHUNG
	)
	@RuleRequirement(AQ)
	public static boolean u10MissingApk(RuleContext context, Patient patient) {
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
			!patient.hasLeistung("81102", context.billingQuartal) &&
			patient.hasDiagnose("Z00.1", true, context.billingQuartal) &&
			6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
			patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9;
	}

	/**
	 * Same pattern as u10MissingApk for 81120, with the window 8 < age < 11, for example 9 or 10.
	 */
	@Rule(
		name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung 81120 nicht angesetzt",
		action = UEBERPRUEFEN,
		gnr = "81120",
		apk = ApkModus.U_UNTERSUCHUNG
	)
	@RuleRequirement(AQ)
	public static boolean u11MissingApk(RuleContext context, Patient patient) {
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
			!patient.hasLeistung("81120", context.billingQuartal) &&
			patient.hasDiagnose("Z00.1", true, context.billingQuartal) &&
			8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
			patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11;
	}

	/**
	 * Same pattern with diagnosis Z00.3 and the window 15 < age < 18, for example 16 or 17.
	 */
	@Rule(
		name = "J-Vorsorgediagnose Z00.3 gesichert vorhanden und eventuell Abrechnungsziffer J-Untersuchung noch nicht angesetzt",
		action = UEBERPRUEFEN,
		gnr = "81121",
		apk = ApkModus.U_UNTERSUCHUNG
	)
	@RuleRequirement(AQ)
	public static boolean j2MissingApk(RuleContext context, Patient patient) {
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
			!patient.hasLeistung("81121", context.billingQuartal) &&
			patient.hasDiagnose("Z00.3", true, context.billingQuartal) &&
			15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
			patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18;
	}

	/**
	 * Fires only when all of these hold: an IK from technikerIks, age 7 or 8 on the service date,
	 * a service LANR found in uUntersuchungLanrs, and no 81102 in the getBisVorjahr quarters.
	 * Because uUntersuchungLanrs is read directly, this rule depends on a prior successful
	 * prepareLanrs.
	 */
	@Rule(
		name = "Techniker KK U10 (81102) bei 7 bis 8 jährigen möglich",
		action = POTENTIAL,
		gnr = "81102",
		apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(BIS_VORJAHR)
	@SkipRuleInSingleMode
	public static boolean techniker10Possible(RuleContext context, Patient patient) {
		// This early return keeps the getLeistungBeginntMit lookups below from running for
		// patients with no such service in the billing quarter.
		if (!patient.hasLeistungBeginntMit("0400|0300", context.billingQuartal)) return false;
		return patient.hasIk(technikerIks)
			&&
			6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && // Age for U10 - too early
			patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9 && // Age for U10 - too late
			uUntersuchungLanrs.contains(patient.getLeistungBeginntMit("0400|0300", 1L, context.billingQuartal).getLanr()) && // Recent U-Lanr
			!patient.hasLeistung("81102", Quartal.getBisVorjahr(context.billingQuartal)); // Never been performed before
	}

	/**
	 * Same chain as techniker10Possible for 81120, with the window 8 < age < 11.
	 */
	@Rule(
		name = "Techniker KK U11 (81120) bei 9 bis 10 jährigen möglich",
		action = POTENTIAL,
		gnr = "81120",
		apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(BIS_VORJAHR)
	@SkipRuleInSingleMode
	public static boolean techniker11Possible(RuleContext context, Patient patient) {
		if (!patient.hasLeistungBeginntMit("0400|0300", context.billingQuartal)) return false;
		return patient.hasIk(technikerIks)
			&&
			8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && // Age for U11 - too early
			patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11 && // Age for U11 - too late
			uUntersuchungLanrs.contains(patient.getLeistungBeginntMit("0400|0300", 1L, context.billingQuartal).getLanr()) && // Recent U-Lanr
			!patient.hasLeistung("81120", Quartal.getBisVorjahr(context.billingQuartal)); // Never been performed before
	}

	/**
	 * Same chain as techniker10Possible, but it checks the IK against knappschaftIks.
	 */
	@Rule(
		name = "Knappschaft U10 (81102) bei 7 bis 8 jährigen möglich  ",
		action = POTENTIAL,
		gnr = "81102",
		apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(BIS_VORJAHR)
	@SkipRuleInSingleMode
	public static boolean knappschaft10Possible(RuleContext context, Patient patient) {
		if (!patient.hasLeistungBeginntMit("0400|0300", context.billingQuartal)) return false;
		return patient.hasIk(knappschaftIks)
			&&
			6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && // Age for U10 - too early
			patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9 && // Age for U10 - too late
			uUntersuchungLanrs.contains(patient.getLeistungBeginntMit("0400|0300", 1L, context.billingQuartal).getLanr()) && // Recent U-Lanr
			!patient.hasLeistung("81102", Quartal.getBisVorjahr(context.billingQuartal)); // Never been performed before
	}

	/**
	 * Same chain as techniker11Possible, but it checks the IK against knappschaftIks.
	 */
	@Rule(
		name = "Knappschaft U11 (81120) bei 9 bis 10 jährigen möglich",
		action = POTENTIAL,
		gnr = "81120",
		apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(BIS_VORJAHR)
	@SkipRuleInSingleMode
	public static boolean knappschaft11Possible(RuleContext context, Patient patient) {
		if (!patient.hasLeistungBeginntMit("0400|0300", context.billingQuartal)) return false;
		return patient.hasIk(knappschaftIks)
			&&
			8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && // Age for U11 - too early
			patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11 && // Age for U11 - too late
			uUntersuchungLanrs.contains(patient.getLeistungBeginntMit("0400|0300", 1L, context.billingQuartal).getLanr()) && // Recent U-Lanr
			!patient.hasLeistung("81120", Quartal.getBisVorjahr(context.billingQuartal)); // Never been performed before
	}

	/**
	 * Same chain as the U rules, but the service LANR must be in jUntersuchungLanrs, the window is
	 * 15 < age < 18, and the code is 81121.
	 */
	@Rule(
		name = "Techniker KK J2 (81121) bei 16 bis 17 jährigen möglich",
		action = POTENTIAL,
		gnr = "81121",
		apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(BIS_VORJAHR)
	@SkipRuleInSingleMode
	public static boolean techniker16Possible(RuleContext context, Patient patient) {
		if (!patient.hasLeistungBeginntMit("0400|0300", context.billingQuartal)) return false;
		return patient.hasIk(technikerIks)
			&&
			15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && // Age for J2 - too early
			patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18 && // Age for J2 - too late
			jUntersuchungLanrs.contains(patient.getLeistungBeginntMit("0400|0300", 1L, context.billingQuartal).getLanr()) && // Recent J-Lanr
			!patient.hasLeistung("81121", Quartal.getBisVorjahr(context.billingQuartal)); // Never been performed before
	}

	/**
	 * Same chain as techniker16Possible, but it checks the IK against knappschaftIks.
	 */
	@Rule(
		name = "Knappschaft J2 (81121) bei 16 bis 17 jährigen möglich",
		action = POTENTIAL,
		gnr = "81121",
		apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(BIS_VORJAHR)
	@SkipRuleInSingleMode
	public static boolean knappschaft16Possible(RuleContext context, Patient patient) {
		if (!patient.hasLeistungBeginntMit("0400|0300", context.billingQuartal)) return false;
		return patient.hasIk(knappschaftIks)
			&&
			15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && // Age for J2 - too early
			patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18 && // Age for J2 - too late
			jUntersuchungLanrs.contains(patient.getLeistungBeginntMit("0400|0300", 1L, context.billingQuartal).getLanr()) && // Recent J-Lanr
			!patient.hasLeistung("81121", Quartal.getBisVorjahr(context.billingQuartal)); // Never been performed before
	}
}
