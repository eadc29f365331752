/*
 * Evaluates prevention-examination billing rules for one patient against a RuleContext, and every
 * method returns a boolean that is true when its finding applies. The rules read the patient's
 * Leistung entries, diagnoses, IK and age, using ctx.billingQuartal and, for history checks, the
 * range Quartal.getBisVorjahr derives from it. Each of the codes 81102, 81120 and 81121 gets four
 * kinds of rule. The first flags a code missing despite a matching diagnosis and age. The second
 * flags a diagnosis missing for a billed code. The third flags a code counted more than once in
 * the history range. The fourth flags insurer-specific potential when the code is absent from that
 * range. The only shared state is the three final IK strings.
 */
package com.bellano.kvdt.optimizer.rules.vorsorge2;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

/**
 * Every rule method here takes the same (RuleContext, Patient) pair, and each guard that does not
 * hold ends evaluation with false.
 */
@Rules(RuleCategory.VORSORGE)
public class PreventionRules {

	/**
	 * Pipe-separated list of nine-digit IK codes, passed whole to patient.hasIk by the three
	 * potentialKnappschaft rules. Entries are joined by a single | with none leading or trailing,
	 * so a new code must be added in that form.
	 */
	private final static String knappschaftIks =
            "103505006"+
            "|109906402"+
            "|109906435"+
            "|109919500"+
            "|109990553"+
            "|109919511"+
            "|109905003"+
            "|100105006"+
			"|100705002"+
			"|101005007"+
			"|101305000"+
			"|101505002"+
			"|102105000"+
			"|103105002"+
			"|104405007"+
			"|105505001"+
			"|106005008"+
			"|106205000"+
			"|106305001"+
			"|106405002"+
			"|106505003"+
			"|106905007"+
			"|107405004"+
			"|107705007"+
			"|107805008"+
			"|108005002"+
			"|108405006"+
			"|109305007"+
			"|109505009"+
			"|109705001"+
			"|109990508"+
			"|109906914";

	/**
	 * Same pipe-separated format, read only by the three potentialTechniker rules.
	 */
	private final static String technikerIks =
			"101576623"+
							"|100177504"+
							"|100577508"+
							"|100977502"+
							"|101300130"+
							"|101302655"+
							"|101377508"+
							"|101575519"+
							"|101576020"+
							"|101576086"+
							"|101576111"+
							"|101576188"+
							"|101576645"+
							"|101576656"+
							"|101576667"+
							"|101577500"+
							"|101578603"+
							"|101588821"+
							"|101588843"+
							"|101589310"+
							"|101777502"+
							"|103077509"+
							"|103477503"+
							"|104077501"+
							"|105077504"+
							"|105177505"+
							"|106277508"+
							"|106377509"+
							"|106477500"+
							"|106577501"+
							"|106777503"+
							"|107277500"+
							"|107377501"+
							"|107877506"+
							"|108077500"+
							"|108377013"+
							"|108377503"+
							"|109377505"+
							"|109577006"+
							"|109577507"+
							"|109777509";

	/**
	 * Same format, read only by the three potentialAokNordost rules.
	 */
	private final static String aokNordostIks =
			"100395611"+
							"|100295017"+
							"|100395622"+
							"|100495315"+
							"|100395611"+
							"|100696012";

	/**
	 * Prerequisite: true only when isHzvPatientInBillingQuartal is true, isHzvPatient is false,
	 * and the context's KV matches the name Mecklenburg-Vorpommern.
	 */
	@RulePrerequisite
	public static boolean isMecklenburgVorpommernCandidate(RuleContext ctx, Patient patient){
		// && short-circuits, so isHzvPatient and isKv are consulted only after the billing-quarter
		// HZV check returns true.
		return ctx.isHzvPatientInBillingQuartal(patient) && (!ctx.isHzvPatient(patient) && ctx.isKv("Mecklenburg-Vorpommern"));
	}

	/**
	 * Flags a possibly forgotten 81102. The conditions are a 0300|0400 entry this quarter, no
	 * 81102 this quarter, the Z00.1 diagnosis matched with the true flag, and an age of 7 or 8.
	 */
	@Rule(name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung 81102 vergessen.", action = ActionType.UEBERPRUEFEN, gnr = "81102", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.AQ)
	public static boolean missingU10Untersuchung(RuleContext ctx, Patient patient) {
		// This guard comes first because the age lines below fetch a 0300|0400 entry and read its
		// date. That fetch only runs once this check has passed.
		if(!patient.hasLeistungBeginntMit("0300|0400", ctx.billingQuartal)) return false;
		// An 81102 already billed in the billing quarter means nothing is missing.
		if(patient.hasLeistung("81102", ctx.billingQuartal)) return false;
		// The second argument is true, matching the secured Z00.1 that the rule name describes,
		// and the search is limited to the billing quarter.
		if(!patient.hasDiagnose("Z00.1", true, ctx.billingQuartal)) return false;
		// Age is computed on the date of the entry getLeistungBeginntMit returns for 0300|0400
		// with argument 1L. Ages up to 6 are rejected here.
		if(6 >= patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ctx.billingQuartal).getDatum())) return false;
		// Ages of 9 and above are rejected, leaving only 7 and 8. For example, age 8 gives 6 >= 8
		// false and 9 <= 8 false, so it reaches true, while age 9 stops here.
		if(9 <= patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ctx.billingQuartal).getDatum())) return false;
		return true;
	}

	/**
	 * Same checks as missingU10Untersuchung, applied to 81120 with a window of 9 to 10 years.
	 */
	@Rule(name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung 81120 vergessen.", action = ActionType.UEBERPRUEFEN, gnr = "81120", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.AQ)
	public static boolean missingU11Untersuchung(RuleContext ctx, Patient patient) {
		if(!patient.hasLeistungBeginntMit("0300|0400", ctx.billingQuartal)) return false;
		if(patient.hasLeistung("81120", ctx.billingQuartal)) return false;
		if(!patient.hasDiagnose("Z00.1", true, ctx.billingQuartal)) return false;
		// Example: age 10 passes both bounds, while age 8 is rejected on this line and age 11 on
		// the next.
		if(8 >= patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ctx.billingQuartal).getDatum())) return false;
		if(11 <= patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ctx.billingQuartal).getDatum())) return false;
		return true;
	}

	/**
	 * Same pattern for 81121, but it requires Z00.3 and ages 16 or 17.
	 */
	@Rule(name = "J-Vorsorgediagnose Z00.3 gesichert vorhanden, eventuell Abrechnungsziffer J-Untersuchung vergessen.", action = ActionType.UEBERPRUEFEN, gnr = "81121", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.AQ)
	public static boolean missingJ2Untersuchung(RuleContext ctx, Patient patient) {
		if(!patient.hasLeistungBeginntMit("0300|0400", ctx.billingQuartal)) return false;
		if(patient.hasLeistung("81121", ctx.billingQuartal)) return false;
		if(!patient.hasDiagnose("Z00.3", true, ctx.billingQuartal)) return false;
		// The bounds 15 >= age and 18 <= age leave 16 and 17, so an 18-year-old is rejected by the
		// following line.
		if(15 >= patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ctx.billingQuartal).getDatum())) return false;
		if(18 <= patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ctx.billingQuartal).getDatum())) return false;
		return true;
	}

	/**
	 * Reverse of missingU10Untersuchung: 81102 is billed this quarter but no Z00.1 matches with
	 * the true flag. No age or 0300|0400 condition applies.
	 */
	@Rule(name = "Prävention für Kinder U10: Grundschulcheck im Alter von 7 bis 8 Jahren (81102) erfordert die Ansetzung der gesicherten Z00.1", action = ActionType.UEBERPRUEFEN, gnr = "81102")
	@RuleRequirement(Quartale.AQ)
	public static boolean u10DiagnoseRequired(RuleContext ctx, Patient patient) {
		if(!patient.hasLeistung("81102", ctx.billingQuartal)) return false;
		// This uses the same true-flagged lookup as the missing rules, so a Z00.1 that fails that
		// match still lets the rule fire.
		if(patient.hasDiagnose("Z00.1", true, ctx.billingQuartal)) return false;
		return true;
	}

	/**
	 * Same as u10DiagnoseRequired, but for 81120, and it still checks Z00.1.
	 */
	@Rule(name = "Prävention für Kinder U11: Untersuchung im Alter von 9 bis 10 Jahre  (81120) erfordert die Ansetzung der Präventionsdiagnose Z00.1", action = ActionType.UEBERPRUEFEN, gnr = "81120")
	@RuleRequirement(Quartale.AQ)
	public static boolean u11DiagnoseRequired(RuleContext ctx, Patient patient) {
		if(!patient.hasLeistung("81120", ctx.billingQuartal)) return false;
		if(patient.hasDiagnose("Z00.1", true, ctx.billingQuartal)) return false;
		return true;
	}

	/**
	 * Same as u10DiagnoseRequired, but for 81121, and it requires Z00.3. The method checks no IK.
	 */
	@Rule(name = "Prävention für Jugendliche bei der Knappschaft, TK - J2: Untersuchung im Alter von 16 bis 17 Jahre  (81121) erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.3", action = ActionType.UEBERPRUEFEN, gnr = "81121")
	@RuleRequirement(Quartale.AQ)
	public static boolean j2DiagnoseRequired(RuleContext ctx, Patient patient) {
		if(!patient.hasLeistung("81121", ctx.billingQuartal)) return false;
		if(patient.hasDiagnose("Z00.3", true, ctx.billingQuartal)) return false;
		return true;
	}
	/**
	 * Potential rule. The conditions are a 0300|0400 entry this quarter, an IK in knappschaftIks,
	 * an age of 7 or 8 on that entry's date, and no 81102 anywhere in the getBisVorjahr range.
	 */
	@Rule(name = "Potential Knappschaft U10 (81102) bei 7 bis 8 Jährigen.", action = ActionType.POTENTIAL, gnr = "81102", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialKnappschaftU10(RuleContext ctx, Patient patient) {
		if(!patient.hasLeistungBeginntMit("0300|0400", ctx.billingQuartal)) return false;
		// The IK test runs before the age lookups, so patients whose IK is not in the list never
		// reach them.
		if(!patient.hasIk(knappschaftIks)) return false;

		if(6 >= patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ctx.billingQuartal).getDatum())) return false;
		if(9 <= patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ctx.billingQuartal).getDatum())) return false;

		// A single 81102 in the history range suppresses the potential, and only that range is
		// consulted for the code.
		if(patient.hasLeistung("81102", Quartal.getBisVorjahr(ctx.billingQuartal))) return false;
		return true;
	}

	/**
	 * Same as potentialKnappschaftU10, but for 81120 with ages 9 to 10.
	 */
	@Rule(name = "Potential Knappschaft U11 (81120) bei 9 bis 10 Jährigen.", action = ActionType.POTENTIAL, gnr = "81120", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialKnappschaftU11(RuleContext ctx, Patient patient) {
		if(!patient.hasLeistungBeginntMit("0300|0400", ctx.billingQuartal)) return false;
		if(!patient.hasIk(knappschaftIks)) return false;

		if(8 >= patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ctx.billingQuartal).getDatum())) return false;
		if(11 <= patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ctx.billingQuartal).getDatum())) return false;

		// History check for 81120 over the getBisVorjahr range, placed after the IK and age
		// filters.
		if(patient.hasLeistung("81120", Quartal.getBisVorjahr(ctx.billingQuartal))) return false;
		return true;
	}

	/**
	 * Same structure for 81121 with ages 16 to 17, and apk is J_UNTERSUCHUNG_POTENTIAL instead of
	 * the U variant.
	 */
	@Rule(name = "Potential Knappschaft J2 (81121) bei 16 bis 17 Jährigen.", action = ActionType.POTENTIAL, gnr = "81121", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialKnappschaftJ2(RuleContext ctx, Patient patient) {
		if(!patient.hasLeistungBeginntMit("0300|0400", ctx.billingQuartal)) return false;
		if(!patient.hasIk(knappschaftIks)) return false;

		if(15 >= patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ctx.billingQuartal).getDatum())) return false;
		if(18 <= patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ctx.billingQuartal).getDatum())) return false;

		// Any 81121 in the history range ends the rule with false.
		if(patient.hasLeistung("81121", Quartal.getBisVorjahr(ctx.billingQuartal))) return false;
		return true;
	}

	/**
	 * Removal rule: true when 81102 is billed this quarter and getLeistungCount over the
	 * getBisVorjahr range exceeds 1.
	 */
	@Rule(name = "U10 (81102) öfter als 1 Mal im Leben abgerechnet   ", action = ActionType.ENTFERNEN, gnr = "81102")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean u10RepeatedBilling(RuleContext ctx, Patient patient) {
		if(!patient.hasLeistung("81102", ctx.billingQuartal)) return false;

		// Example: a count of 1 returns false here and a count of 2 reaches true. A count of 0
		// also returns false even though 81102 was found in the billing quarter.
		if(patient.getLeistungCount("81102", Quartal.getBisVorjahr(ctx.billingQuartal)) <= 1) return false;

		return true;
	}

	/**
	 * Same count test for 81120, so two or more entries in the history range are needed.
	 */
	@Rule(name = "U11 (81120) öfter als 1 Mal im Leben abgerechnet   ", action = ActionType.ENTFERNEN, gnr = "81120")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean u11RepeatedBilling(RuleContext ctx, Patient patient) {
		if(!patient.hasLeistung("81120", ctx.billingQuartal)) return false;
		if(patient.getLeistungCount("81120", Quartal.getBisVorjahr(ctx.billingQuartal)) <= 1) return false;

		return true;
	}

	/**
	 * Same count test for 81121.
	 */
	@Rule(name = "J2 (81121) öfter als 1 Mal im Leben abgerechnet.", action = ActionType.ENTFERNEN, gnr = "81121")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean j2RepeatedBilling(RuleContext ctx, Patient patient) {
		if(!patient.hasLeistung("81121", ctx.billingQuartal)) return false;
		if(patient.getLeistungCount("81121", Quartal.getBisVorjahr(ctx.billingQuartal)) <= 1) return false;
		return true;
	}

	/**
	 * Same conditions as potentialKnappschaftU10, except that the IK must be in technikerIks.
	 */
	@Rule(name = "Potential Techniker KK U10  (81102) bei 7 bis 8 Jährigen.", action = ActionType.POTENTIAL, gnr = "81102", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialTechnikerU10(RuleContext ctx, Patient patient) {
		if(!patient.hasLeistungBeginntMit("0300|0400", ctx.billingQuartal)) return false;
		if(!patient.hasIk(technikerIks)) return false;

		if(6 >= patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ctx.billingQuartal).getDatum())) return false;
		if(9 <= patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ctx.billingQuartal).getDatum())) return false;

		if(patient.hasLeistung("81102", Quartal.getBisVorjahr(ctx.billingQuartal))) return false;
		return true;
	}

	/**
	 * Same conditions as potentialKnappschaftU11, with technikerIks.
	 */
	@Rule(name = "Potential Techniker KK U11 (81120) bei 9 bis 10 Jährigen.", action = ActionType.POTENTIAL, gnr = "81120", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialTechnikerU11(RuleContext ctx, Patient patient) {
		if(!patient.hasLeistungBeginntMit("0300|0400", ctx.billingQuartal)) return false;
		if(!patient.hasIk(technikerIks)) return false;

		if(8 >= patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ctx.billingQuartal).getDatum())) return false;
		if(11 <= patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ctx.billingQuartal).getDatum())) return false;

		if(patient.hasLeistung("81120", Quartal.getBisVorjahr(ctx.billingQuartal))) return false;
		return true;
	}

	/**
	 * Same conditions as potentialKnappschaftJ2, with technikerIks and the J apk mode.
	 */
	@Rule(name = "Potential Techniker KK J2 (81121) bei 16 bis 17 Jährigen.", action = ActionType.POTENTIAL, gnr = "81121", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialTechnikerJ2(RuleContext ctx, Patient patient) {
		if(!patient.hasLeistungBeginntMit("0300|0400", ctx.billingQuartal)) return false;
		if(!patient.hasIk(technikerIks)) return false;

		if(15 >= patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ctx.billingQuartal).getDatum())) return false;
		if(18 <= patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ctx.billingQuartal).getDatum())) return false;

		if(patient.hasLeistung("81121", Quartal.getBisVorjahr(ctx.billingQuartal))) return false;
		return true;
	}
	/**
	 * Same conditions as potentialKnappschaftU10, except that the IK must be in aokNordostIks.
	 */
	@Rule(name = "Potential AOK Nordost U10  (81102)  bei 7 bis 8 Jährigen.", action = ActionType.POTENTIAL, gnr = "81102", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialAokNordostU10(RuleContext ctx, Patient patient) {
		if(!patient.hasLeistungBeginntMit("0300|0400", ctx.billingQuartal)) return false;
		if(!patient.hasIk(aokNordostIks)) return false;

		if(6 >= patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ctx.billingQuartal).getDatum())) return false;
		if(9 <= patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ctx.billingQuartal).getDatum())) return false;

		if(patient.hasLeistung("81102", Quartal.getBisVorjahr(ctx.billingQuartal))) return false;
		return true;
	}

	/**
	 * Same conditions as potentialKnappschaftU11, with aokNordostIks and ages 9 to 10.
	 */
	@Rule(name = "Potential AOK Nordost U11  (81120) bei 9 bis 10 Jährigen.", action = ActionType.POTENTIAL, gnr = "81120", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialAokNordostU11(RuleContext ctx, Patient patient) {
		if(!patient.hasLeistungBeginntMit("0300|0400", ctx.billingQuartal)) return false;
		if(!patient.hasIk(aokNordostIks)) return false;

		if(8 >= patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ctx.billingQuartal).getDatum())) return false;
		if(11 <= patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ctx.billingQuartal).getDatum())) return false;

		if(patient.hasLeistung("81120", Quartal.getBisVorjahr(ctx.billingQuartal))) return false;
		return true;
	}

	/**
	 * Same conditions as potentialKnappschaftJ2, with aokNordostIks and ages 16 to 17.
	 */
	@Rule(name = "Potential AOK Nordost J2  (81121) bei 16 bis 17 Jährigen.", action = ActionType.POTENTIAL, gnr = "81121", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialAokNordostJ2(RuleContext ctx, Patient patient) {
		if(!patient.hasLeistungBeginntMit("0300|0400", ctx.billingQuartal)) return false;
		if(!patient.hasIk(aokNordostIks)) return false;

		if(15 >= patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ctx.billingQuartal).getDatum())) return false;
		if(18 <= patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ctx.billingQuartal).getDatum())) return false;

		// As in every potential rule, the history check comes last, so it runs only for patients
		// who passed the entry, IK and age filters.
		if(patient.hasLeistung("81121", Quartal.getBisVorjahr(ctx.billingQuartal))) return false;
		return true;
	}
}
