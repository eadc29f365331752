/*
 * Checks the billing data of patients under the Hzv.BUNDESWEIT_IKK contract in the Hessen KV
 * region against contract rules, written as static predicates that carry annotations for the rule
 * framework. Each rule reads the Patient's billed codes, diagnoses and age for the quarters held
 * by the shared RuleContext, or for ranges built by Quartal helpers, and returns true when its
 * condition holds; its @Rule annotation names the action type and code for that finding. Methods
 * marked daily=true take a Date and test a single treatment day. The child-screening potentials
 * also take an Action and attach that day's 0000 entry as an APK whenever they return true. The
 * class keeps no mutable state: its two fields are static finals read by the prerequisites and the
 * screening potentials.
 */
package com.bellano.kvdt.optimizer.rules.hzv.bahnbkk;

import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.LeistungPredicates;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;

/**
 * Every method here is static and reads only its arguments and the two constant fields, so rules
 * share nothing between calls and their order of evaluation does not change any result.
 */
@Rules(RuleCategory.HZV)
public class HzvIkkRules {
	
	/**
	 * Pipe-separated list of IK numbers, handed whole to Patient.hasIk in isIkkPatient; adding or
	 * removing an entry changes which patients pass that prerequisite.
	 */
	private static final String ikNumbers = "101002970|101003005|101500154|101534564|101534575|101900443|102100389|102100540|102300600|102700557|103500693|103500706|103500740|103500784|103500819|103500820|103500842|103500864|103500886|103500900|103500944|103500999|103501013|103501024|103501046|103501068|103529026|103529071|103700719|103700720|103700731|103700753|103700764|103700775|103700797|103700800|103700833|103700855|103700877|103700899|103700924|103700935|103700957|103700968|103700979|103700980|103701004|103701059|103701071|104001441|104101113|104201158|104401252|104401412|104501173|104601129|104601130|104601185|104601301|104601403|104801198|104801223|105201516|105201527|105301540|105301551|105301562|105301584|105401530|105501575|105801603|105903116|106003120|106103132|106801672|106801730|106901797|107001756|107001825|107101699|107101859|107202793|107401705|107401727|107401807|107501784|107501864|107501900|107501955|107601843|107702776|107702787|107801878|107801890|107801947|107902723|107902734|107902745|107902756|107902767|108001656|108001667|108001689|108001714|108001747|108001769|108001770|108001816|108001838|108001883|108001918|108001929|108001930|108001963|108001974|108202717|108302002|108303526|108402081|108403516|108502048|108502071|108502106|108602038|108602061|108702051|108702120|108702142|108702175|108703508|108802165|108902019|108902111|108902133|108902155|108902199|109102024|109102091|109102182";
	
	/**
	 * Suffix filter passed as an extra argument to hasLeistung in each Kindervorsorge potential,
	 * so the 0000 entry on the day is checked together with these suffix values rather than on the
	 * code alone.
	 */
	private static final LanrSuffixPredicate ausschlussCodes = new LanrSuffixPredicate("01",
			"02", "03", "34", "35", "36", "37", "38", "39");
	
	/**
	 * Prerequisite on the context alone: true only when the RuleContext reports the KV region
	 * "Hessen", independent of any patient.
	 */
	@RulePrerequisite
	public static boolean isHessen(RuleContext context)
	{
		return context.isKv("Hessen");
	}
	
	/**
	 * Per-patient prerequisite that needs all three checks to pass: an IK from ikNumbers, HzV
	 * status according to the context, and an HzV contract of type BUNDESWEIT_IKK; the && chain
	 * stops at the first one that fails.
	 */
	@RulePrerequisite
	public static boolean isIkkPatient(RuleContext context, Patient patient)
	{
		return patient.hasIk(ikNumbers) && context.isHzvPatient(patient) && patient.hasHzvVertrag(Hzv.BUNDESWEIT_IKK);
	}
	
	/* Besondere Betreuungspauschale */
	
	@Rule(name="HzV IKK Besondere Betreuungspauschale für die Behandlung chronisch kranker Patienten mit kontinuierlichem "
			+ "Betreuungsaufwand P3 (0003) einmal im Behandlungsfall abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="0003",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean betreuungspauschaleRepeated(RuleContext context, Patient patient) {
		// Counts 0003 in the billing quarter alone; two entries give 2 > 1 and trigger removal,
		// while one entry or none passes.
		return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("0003"), context.billingQuartal) > 1;
	}
	
	@Rule(name="HzV IKK Besondere Betreuungspauschale für die Behandlung chronisch kranker Patienten mit kontinuierlichem "
			+ "Betreuungsaufwand P3 (0003) höchstens 4 Mal im Versichertenteilnahmejahr abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="0003",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean betreuungspauschaleOverYearLimit(RuleContext context, Patient patient) {
		// Flags only when 0003 is billed in the current quarter and the sum over the current and
		// three previous quarters exceeds 4; one entry in each earlier quarter plus two now gives
		// 5 and triggers, while a fifth entry lying wholly in past quarters does not, because of
		// the first check.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0003"), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("0003"), 
						Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) > 4;
	}
	
	@Rule(name="HzV IKK Besondere Betreuungspauschale für die Behandlung chronisch kranker Patienten mit kontinuierlichem "
			+ "Betreuungsaufwand P3 (0003) ist nur vom Betreuarzt abrechenbar ",
			action=ActionType.ENTFERNEN,
			gnr="0003",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean betreuungspauschaleWithVertreter(RuleContext context, Patient patient) {
		// Any 0004 or 0005 in the quarter marks the case as one not handled by the Betreuarzt, so
		// 0003 billed in the same quarter is flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0003"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), context.billingQuartal);
	}
	
	@Rule(name="HzV IKK Besondere Betreuungspauschale für die Behandlung chronisch kranker Patienten mit kontinuierlichem "
			+ "Betreuungsaufwand P3 (0003) benötigt mindestens einen persönlichen APK im Quartal ",
			action=ActionType.ENTFERNEN,
			gnr="0003",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean betreuungspauschaleNeedsApk(RuleContext context, Patient patient) {
		// Needs at least one 0000 somewhere in the billing quarter; 0003 with no 0000 in that
		// quarter is flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0003"), context.billingQuartal) &&
				!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal);
	}
	
	/* Vertreterpauschale */
	
	@Rule(name="HzV IKK Vertreterpauschale (0004) nur einmal im Behandlungsfall abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="0004",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean vertreterpauschaleRepeated(RuleContext context, Patient patient) {
		// Quarter-wide count of 0004; a second entry gives 2 > 1.
		return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("0004"), context.billingQuartal) > 1;
	}
	
	@Rule(name="HzV IKK Vertreterpauschale (0004) am Behandlungstag nicht neben 0005 abrechenbar",
			action=ActionType.UEBERPRUEFEN,
			gnr="0005",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean vertreterNotWithZielauftrag(RuleContext context, Patient patient, Date date) {
		// Both codes must fall on the same date within the billing quarter; 0004 and 0005 on
		// different days of the quarter do not trigger this check.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0005"), context.billingQuartal, date);
	}
	
	/* Mitbesuch nur einmal am Behandlungstag */
	
	@Rule(name="HzV IKK Mitbesuch (01413) einmal am Behandlungstag abrechenbar ",
			action=ActionType.ENTFERNEN,
			gnr="01413",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean mitbesuchRepeated(RuleContext context, Patient patient, Date date) {
		// The first check makes sure 01413 is present on the date; the count from
		// getLeistungCountFromDate for that date must then exceed 1, so two 01413 on one day
		// trigger it.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01413"), context.billingQuartal, date) &&
				patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("01413"), context.billingQuartal, date) > 1;
	}
	
	@Rule(name="HzV IKK Mitbesuch (01413) am Behandlungstag nicht neben 01410 abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="01413",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean mitbesuchNotWith01410(RuleContext context, Patient patient, Date date) {
		// Same-day pairing of 01413 with 01410; 01410 on another day of the quarter does not
		// count.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01413"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01410"), context.billingQuartal, date);
	}
	
	/* Gesundheitsuntersuchung ab 36. Lebensjahr */
	
	@Rule(name="HzV IKK Gesundheitsuntersuchung (01732) nur einmal in 2 Kalenderjahren abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="01732",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean gesundheitsuntersuchungRepeated(RuleContext context, Patient patient) {
		// Counts 01732 across the quarters that Quartal.getBisVorjahr returns for the billing
		// quarter, and only when one is billed now; an earlier 01732 plus the current one gives 2
		// > 1.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01732"), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01732"), Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}
	
	@Rule(name="HzV IKK Gesundheitsuntersuchung (01732) ab 36. Lebensjahr möglich",
			action=ActionType.POTENTIAL,
			gnr="01732",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean gesundheitsuntersuchungPotential(RuleContext context, Patient patient, Date date) {
		// Kein Potential wenn bereits GUV bis Vorjahr
		if(patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01732"), Quartal.getBisVorjahr(context.billingQuartal)))
			return false;
		
		// The same look-back applied to the plain code "01732", which is not passed through gnr,
		// so an earlier 01732 that was not billed under the contract mapping also rules out the
		// potential.
		if(patient.hasLeistung("01732", Quartal.getBisVorjahr(context.billingQuartal)))
			return false;
		
		// Kein Potential wenn kein APK am Behandlungstag
		if(!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal, date))
			return false;
		
		// Age in whole years on the treatment day; 35 passes as 35 > 34, 34 does not, which
		// matches the < 35 limit in gesundheitsuntersuchungTooYoung.
		return patient.getAlterAnTag(date) > 34;
	}
	
	@Rule(name="HzV IKK Patient ist zu jung für Gesundheitsuntersuchung (01732)",
			action=ActionType.ENTFERNEN,
			gnr="01732",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean gesundheitsuntersuchungTooYoung(RuleContext context, Patient patient, Date date) {
		// Age is taken on the day the 01732 was billed, so a birthday inside the quarter decides
		// the result per day.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01732"), context.billingQuartal, date) &&
				patient.getAlterAnTag(date) < 35;
	}
	
	@Rule(name="HzV IKK Gesundheitsuntersuchung (01732) ist nur durch den Betreuarzt abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="01732",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean gesundheitsuntersuchungOnlyBetreuarzt(RuleContext context, Patient patient) {
		// Same Betreuarzt test as for 0003: any 0004 or 0005 in the quarter, on any day, flags
		// 01732.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01732"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), context.billingQuartal);
	}
	
	/* 01732B Einmalige Gesundheitsuntersuchung */
	
	@Rule(name="HzV IKK einmalige Gesundheitsuntersuchung (01732B) nur einmal abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="01732B",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement(Quartale.BIS_VORVORJAHR)
	public static boolean einmaligeGesundheitsuntersuchungRepeated(RuleContext context, Patient patient) {
		// Look-back from Quartal.getBisVorvorjahr; once 01732B is billed now, any earlier 01732B
		// in that range makes the count at least 2.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01732B"), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01732B"), Quartal.getBisVorvorjahr(context.billingQuartal)) > 1;
	}
	
	@Rule(name="HzV IKK Patient ist zu jung für einmalige Gesundheitsuntersuchung (01732B)",
			action=ActionType.ENTFERNEN,
			gnr="01732B",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean einmaligeGesundheitsuntersuchungTooYoung(RuleContext context, Patient patient, Date date) {
		// Lower bound of the accepted age band: 17 is flagged, 18 passes.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01732B"), context.billingQuartal, date) &&
				patient.getAlterAnTag(date) < 18;
	}
	
	@Rule(name="HzV IKK Patient ist zu alt für einmalige Gesundheitsuntersuchung (01732B)",
			action=ActionType.ENTFERNEN,
			gnr="01732B",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean einmaligeGesundheitsuntersuchungTooOld(RuleContext context, Patient patient, Date date) {
		// Upper bound: 35 is flagged, 34 passes, so together with the rule above the accepted ages
		// run from 18 to 34.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01732B"), context.billingQuartal, date) &&
				patient.getAlterAnTag(date) > 34;
	}
	
	@Rule(name="HzV IKK einmalige Gesundheitsuntersuchung (01732B) ist nur durch den Betreuarzt abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="01732B",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean einmaligeGesundheitsuntersuchungOnlyBetreuarzt(RuleContext context, Patient patient) {
		// Betreuarzt test for 01732B: 0004 or 0005 anywhere in the quarter flags it.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01732B"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), context.billingQuartal);
	}
	
	/* Unvorhergesehene Inanspruchnahme */
	
	@Rule(name="HzV IKK Unvorhergesehene Inanspruchnahme I (01100) in Ausnahmefällen mehrfach am Behandlungstag abrechenbar",
			action=ActionType.UEBERPRUEFEN,
			gnr="01100",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean unvorhergeseheneInanspruchnahme1Repeated(RuleContext context, Patient patient, Date date) {
		// The per-day count of 01100 above 1 raises a check (UEBERPRUEFEN), not a removal, because
		// repeats are allowed in exceptional cases.
		return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("01100"), context.billingQuartal, date) > 1;
	}
	
	@Rule(name="HzV IKK Unvorhergesehene Inanspruchnahme I (01100) am Behandlungstag nicht neben Zielauftrag (0005) abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="0005",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean zielauftragNotWithUnvorhergesehene1(RuleContext context, Patient patient, Date date) {
		// Same-day pairing of 0005 with 01100; the action removes 0005, the code named in the
		// annotation, not 01100.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0005"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01100"), context.billingQuartal, date);
	}
	
	@Rule(name="HzV IKK Unvorhergesehene Inanspruchnahme II (01101) am Behandlungstag nicht neben Zielauftrag (0005) abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="0005",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean zielauftragNotWithUnvorhergesehene2(RuleContext context, Patient patient, Date date) {
		// Same pattern as the rule above, with 01101 as the companion code; 0005 on the same date
		// is removed.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0005"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01101"), context.billingQuartal, date);
	}
	
	@Rule(name="HzV IKK Unvorhergesehene Inanspruchnahme II (01101) in Ausnahmefällen mehrfach am Behandlungstag abrechenbar",
			action=ActionType.UEBERPRUEFEN,
			gnr="01101",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean unvorhergeseheneInanspruchnahme2Repeated(RuleContext context, Patient patient, Date date) {
		// Per-day count of 01101 above 1 raises a check, as for 01100.
		return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("01101"), context.billingQuartal, date) > 1;
	}
	
	/* Kleinchirurgische Leistungen */
	
	@Rule(name="HzV IKK Kleinchirurgischer Eingriff I (02300) nicht neben 02301,02302 abrechenba",
			action=ActionType.ENTFERNEN,
			gnr="02300",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean kleinchirurgischNotWith2301(RuleContext context, Patient patient, Date date) {
		// 02300 on a day that also has 02301 or 02302 is flagged, unless a diagnosis starting with
		// D22 or T01 appears anywhere in the billing quarter, which suppresses the finding for
		// every day.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("02300"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("02301|02302"), context.billingQuartal, date) &&
				!patient.hasDiagnoseBeginntMit("D22|T01", context.billingQuartal);
	}
	
	@Rule(name="HzV IKK Kleinchirurgischer Eingriff höchstens 5 mal am Behandlungstag abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="02300/02301/02302",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean kleinchirurgischOverDailyLimit(RuleContext context, Patient patient, Date date) {
		// Sums all three codes on the day: three 02300 plus three 02301 gives 6 > 5; a D22 or T01
		// diagnosis prefix in the quarter lifts the limit.
		return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("02300|02301|02302"), context.billingQuartal, date) > 5 &&
				!patient.hasDiagnoseBeginntMit("D22|T01", context.billingQuartal);
	}
	
	@Rule(name="HzV IKK Kleinchirurgischer Eingriff II (02301) nicht neben 02302 abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="02301",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean kleinchirurgischNotWith2302(RuleContext context, Patient patient, Date date) {
		// Same-day pairing of 02301 with 02302 under the same D22/T01 exception.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("02301"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("02302"), context.billingQuartal, date) &&
				!patient.hasDiagnoseBeginntMit("D22|T01", context.billingQuartal);
	}
	
	/* Hausärztlich-geriatrisches Basisassessment  */
	
	@Rule(name="HzV EK Hausärztlich-geriatrisches Basisassessment (03240) höchstens 2 Mal im Versichertenteilnahmejahr abrechenbar ",
			action=ActionType.ENTFERNEN,
			gnr="03240",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean geriatrischesBasisassessmentOverLimit(RuleContext context, Patient patient) {
		// Yearly limit of 2 over the current and three previous quarters, applied only when 03240
		// is billed now; one entry in each of three quarters gives 3 > 2.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03240"), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("03240"), 
						Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) > 2;
	}
	
	/* 33042 Sonografie nur 2 mal im Behandlungsfall */
	
	@Rule(name="HzV EK Abdominelle Sonographie (33042) höchstens zwei mal im Behandlungsfall abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="33042",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean abdominalSonographyOverLimit(RuleContext context, Patient patient) {
		// Quarter-wide count; a third 33042 gives 3 > 2.
		return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("33042"), context.billingQuartal) > 2;
	}
	
	/* Kindervorsorgeuntersuchungen */
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchungen U1-U9, J1 am Behandlungstag nicht neben 0005 abrechenbar ",
			action=ActionType.ENTFERNEN,
			gnr="0005",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean zielauftragNotWithKindervorsorge(RuleContext context, Patient patient, Date date) {
		// Any one of the listed U and J codes on the date together with 0005 on the same date
		// flags 0005; the code list here does not contain 01720.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01711|01712|01713|01714|01715|01716|01717|01718|01719|01723"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0005"), context.billingQuartal, date);
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U1 (01711) einmal bis 2. Lebenstag möglich",
			action=ActionType.POTENTIAL,
			gnr="01711",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ })
	public static boolean u1KindervorsorgePotential(RuleContext context, Patient patient, Date date, Action action) {

		// Three conditions for the U1 potential: a 0000 on the day that passes the ausschlussCodes
		// filter, no 01711 in the current or previous quarter, and an age below 3 days, so days 0,
		// 1 and 2 qualify.
		if(patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal, date, ausschlussCodes) &&
				!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01711"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) &&
				patient.getAlterInTage(date) < 3) {
			// The APK is attached only on the true path, from the day's 0000 entry that
			// getLeistungAnTag returns, so the Action is left unchanged when the method returns
			// false.
			action.setAPK(new APK(patient.getLeistungAnTag(Hzv.BUNDESWEIT_IKK.gnr("0000"), 1L, context.billingQuartal, date)));
			return true;
		}
		else
			return false;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U1 (01711) nur einmal bis 2. Lebenstag möglich",
			action=ActionType.ENTFERNEN,
			gnr="01711",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ })
	public static boolean u1KindervorsorgeRepeated(RuleContext context, Patient patient) {
		// The look-back covers the current and the previous quarter, which matches the two-quarter
		// window of the U1 potential; two entries across them give 2 > 1.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01711"), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01711"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U1 (01711) nur bis 2. Lebenstag möglich",
			action=ActionType.ENTFERNEN,
			gnr="01711",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u1KindervorsorgeTooLate(RuleContext context, Patient patient, Date date) {
		// Same day-count scale as the potential: 3 days and older is flagged, 2 passes.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01711"), context.billingQuartal, date) &&
				patient.getAlterInTage(date) > 2;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U2 (01712) am 3. bis 14. Lebenstag möglich",
			action=ActionType.POTENTIAL,
			gnr="01712",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ })
	public static boolean u2KindervorsorgePotential(RuleContext context, Patient patient, Date date, Action action) {
		// U2 window in days of life: above 2 and below 15, which is days 3 to 14 inclusive, with
		// the same 0000 filter and the same two-quarter look-back as U1.
		if(patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal, date, ausschlussCodes) &&
				!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01712"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) &&
				patient.getAlterInTage(date) > 2 && patient.getAlterInTage(date) < 15) {
			// Attaches the day's 0000 entry as the APK, only when all three conditions held.
			action.setAPK(new APK(patient.getLeistungAnTag(Hzv.BUNDESWEIT_IKK.gnr("0000"), 1L, context.billingQuartal, date)));
			return true;
		}
		else
			return false;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U2 (01712) nur einmal bis 14. Lebenstag möglich",
			action=ActionType.ENTFERNEN,
			gnr="01712",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ })
	public static boolean u2KindervorsorgeRepeated(RuleContext context, Patient patient) {
		// Two-quarter count for 01712; a second entry flags it.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01712"), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01712"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U2 (01712) nur bis 14. Lebenstag möglich",
			action=ActionType.ENTFERNEN,
			gnr="01712",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u2KindervorsorgeTooLate(RuleContext context, Patient patient, Date date) {
		// Day 15 and later is flagged, the first day past the potential window.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01712"), context.billingQuartal, date) &&
				patient.getAlterInTage(date) > 14;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U2 (01712) erst ab 3. Lebenstag möglich",
			action=ActionType.ENTFERNEN,
			gnr="01712",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u2KindervorsorgeTooEarly(RuleContext context, Patient patient, Date date) {
		// Days 0 to 2 are flagged, the part before the potential window.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01712"), context.billingQuartal, date) &&
				patient.getAlterInTage(date) < 3;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U3 (01713) in der 3. bis 8. Lebenswoche möglich",
			action=ActionType.POTENTIAL,
			gnr="01713",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ })
	public static boolean u3KindervorsorgePotential(RuleContext context, Patient patient, Date date, Action action) {
		// U3 window of days 15 to 49 inclusive, with the same 0000 filter and two-quarter
		// look-back; on the true path the day's 0000 entry is attached as the APK.
		if(patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal, date, ausschlussCodes) &&
				!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01713"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) &&
				patient.getAlterInTage(date) > 14 && patient.getAlterInTage(date) < 50) {
			action.setAPK(new APK(patient.getLeistungAnTag(Hzv.BUNDESWEIT_IKK.gnr("0000"), 1L, context.billingQuartal, date)));
			return true;
		}
		else
			return false;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U3 (01713) nur einmal bis 8. Lebenswoche möglich",
			action=ActionType.ENTFERNEN,
			gnr="01713",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ })
	public static boolean u3KindervorsorgeRepeated(RuleContext context, Patient patient) {
		// Two-quarter count for 01713; a second entry flags it.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01713"), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01713"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U3 (01713) nur bis 8. Lebenswoche möglich",
			action=ActionType.ENTFERNEN,
			gnr="01713",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u3KindervorsorgeTooLate(RuleContext context, Patient patient, Date date) {
		// Day 50 and later is flagged; day 49 is the last accepted day.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01713"), context.billingQuartal, date) &&
				patient.getAlterInTage(date) > 49;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U3 (01713) erst ab 3. Lebenswoche möglich",
			action=ActionType.ENTFERNEN,
			gnr="01713",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u3KindervorsorgeTooEarly(RuleContext context, Patient patient, Date date) {
		// Before day 15 is flagged, which is where the potential window starts.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01713"), context.billingQuartal, date) &&
				patient.getAlterInTage(date) < 15;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U4 (01714) im 2. bis 4.5 Lebensmonat möglich",
			action=ActionType.POTENTIAL,
			gnr="01714",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ })
	public static boolean u4KindervorsorgePotential(RuleContext context, Patient patient, Date date, Action action) {
		// U4 window of days 31 to 135 inclusive; days 121 to 135 also fall inside the U5 window
		// below, so both potentials can hold on the same day.
		if(patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal, date, ausschlussCodes) &&
				!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01714"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) &&
				patient.getAlterInTage(date) > 30 && patient.getAlterInTage(date) < 136) {
			action.setAPK(new APK(patient.getLeistungAnTag(Hzv.BUNDESWEIT_IKK.gnr("0000"), 1L, context.billingQuartal, date)));
			return true;
		}
		else
			return false;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U4 (01714) nur einmal bis 4.5 Lebensmonat möglich",
			action=ActionType.ENTFERNEN,
			gnr="01714",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ })
	public static boolean u4KindervorsorgeRepeated(RuleContext context, Patient patient) {
		// Two-quarter count for 01714; a second entry flags it.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01714"), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01714"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U4 (01714) nur bis 4.5 Lebensmonat möglich",
			action=ActionType.ENTFERNEN,
			gnr="01714",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u4KindervorsorgeTooLate(RuleContext context, Patient patient, Date date) {
		// Day 136 and later is flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01714"), context.billingQuartal, date) &&
				patient.getAlterInTage(date) > 135;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U4 (01714) erst ab 2. Lebensmonat möglich",
			action=ActionType.ENTFERNEN,
			gnr="01714",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u4KindervorsorgeTooEarly(RuleContext context, Patient patient, Date date) {
		// Day 30 and earlier is flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01714"), context.billingQuartal, date) &&
				patient.getAlterInTage(date) < 31;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U5 (01715) im 5. bis 8. Lebensmonat möglich",
			action=ActionType.POTENTIAL,
			gnr="01715",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ })
	public static boolean u5KindervorsorgePotential(RuleContext context, Patient patient, Date date, Action action) {
		// U5 window of days 121 to 240 inclusive, with the same 0000 filter and two-quarter
		// look-back; the APK is set only when this holds.
		if(patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal, date, ausschlussCodes) &&
				!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01715"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) &&
				patient.getAlterInTage(date) > 120 && patient.getAlterInTage(date) < 241) {
			action.setAPK(new APK(patient.getLeistungAnTag(Hzv.BUNDESWEIT_IKK.gnr("0000"), 1L, context.billingQuartal, date)));
			return true;
		}
		else
			return false;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U5 (01715) nur einmal bis 8. Lebensmonat möglich",
			action=ActionType.ENTFERNEN,
			gnr="01715",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ })
	public static boolean u5KindervorsorgeRepeated(RuleContext context, Patient patient) {
		// Two-quarter count for 01715; a second entry flags it.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01715"), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01715"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U5 (01715) nur bis 8. Lebensmonat möglich",
			action=ActionType.ENTFERNEN,
			gnr="01715",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u5KindervorsorgeTooLate(RuleContext context, Patient patient, Date date) {
		// Day 241 and later is flagged, the same day on which the U6 window opens.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01715"), context.billingQuartal, date) &&
				patient.getAlterInTage(date) > 240;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U5 (01715) erst ab 5. Lebensmonat möglich",
			action=ActionType.ENTFERNEN,
			gnr="01715",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u5KindervorsorgeTooEarly(RuleContext context, Patient patient, Date date) {
		// Day 120 and earlier is flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01715"), context.billingQuartal, date) &&
				patient.getAlterInTage(date) < 121;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U6 (01716) im 9. bis 14. Lebensmonat möglich",
			action=ActionType.POTENTIAL,
			gnr="01716",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ })
	public static boolean u6KindervorsorgePotential(RuleContext context, Patient patient, Date date, Action action) {
		// U6 window of days 241 to 420 inclusive, with the same 0000 filter and two-quarter
		// look-back.
		if(patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal, date, ausschlussCodes) &&
				!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01716"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) &&
				patient.getAlterInTage(date) > 240 && patient.getAlterInTage(date) < 421) {
			action.setAPK(new APK(patient.getLeistungAnTag(Hzv.BUNDESWEIT_IKK.gnr("0000"), 1L, context.billingQuartal, date)));
			return true;
		}
		else
			return false;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U6 (01716) nur einmal bis 14. Lebensmonat möglich",
			action=ActionType.ENTFERNEN,
			gnr="01716",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ })
	public static boolean u6KindervorsorgeRepeated(RuleContext context, Patient patient) {
		// Two-quarter count for 01716; a second entry flags it.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01716"), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01716"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U6 (01716) nur bis 14. Lebensmonat möglich",
			action=ActionType.ENTFERNEN,
			gnr="01716",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u6KindervorsorgeTooLate(RuleContext context, Patient patient, Date date) {
		// Day 421 and later is flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01716"), context.billingQuartal, date) &&
				patient.getAlterInTage(date) > 420;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U6 (01716) erst ab 9. Lebensmonat möglich",
			action=ActionType.ENTFERNEN,
			gnr="01716",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u6KindervorsorgeTooEarly(RuleContext context, Patient patient, Date date) {
		// Day 240 and earlier is flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01716"), context.billingQuartal, date) &&
				patient.getAlterInTage(date) < 241;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U7 (01717) im 20. bis 27. Lebensmonat möglich",
			action=ActionType.POTENTIAL,
			gnr="01717",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ })
	public static boolean u7KindervorsorgePotential(RuleContext context, Patient patient, Date date, Action action) {
		// U7 window of days 571 to 810 inclusive, with the same 0000 filter and two-quarter
		// look-back.
		if(patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal, date, ausschlussCodes) &&
				!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01717"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) &&
				patient.getAlterInTage(date) > 570 && patient.getAlterInTage(date) < 811) {
			action.setAPK(new APK(patient.getLeistungAnTag(Hzv.BUNDESWEIT_IKK.gnr("0000"), 1L, context.billingQuartal, date)));
			return true;
		}
		else
			return false;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U7 (01717) nur einmal bis 27. Lebensmonat möglich",
			action=ActionType.ENTFERNEN,
			gnr="01717",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ })
	public static boolean u7KindervorsorgeRepeated(RuleContext context, Patient patient) {
		// Two-quarter count for 01717; a second entry flags it.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01717"), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01717"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U7 (01717) nur bis 27. Lebensmonat möglich",
			action=ActionType.ENTFERNEN,
			gnr="01717",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u7KindervorsorgeTooLate(RuleContext context, Patient patient, Date date) {
		// Day 811 and later is flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01717"), context.billingQuartal, date) &&
				patient.getAlterInTage(date) > 810;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U7 (01717) erst ab 20. Lebensmonat möglich",
			action=ActionType.ENTFERNEN,
			gnr="01717",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u7KindervorsorgeTooEarly(RuleContext context, Patient patient, Date date) {
		// Day 570 and earlier is flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01717"), context.billingQuartal, date) &&
				patient.getAlterInTage(date) < 571;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U7a (01723) im 33. bis 38. Lebensmonat möglich",
			action=ActionType.POTENTIAL,
			gnr="01723",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ })
	public static boolean u7aKindervorsorgePotential(RuleContext context, Patient patient, Date date, Action action) {
		// U7a, billed as 01723, uses days 961 to 1140 inclusive, with the same 0000 filter and
		// two-quarter look-back.
		if(patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal, date, ausschlussCodes) &&
				!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01723"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) &&
				patient.getAlterInTage(date) > 960 && patient.getAlterInTage(date) < 1141) {
			action.setAPK(new APK(patient.getLeistungAnTag(Hzv.BUNDESWEIT_IKK.gnr("0000"), 1L, context.billingQuartal, date)));
			return true;
		}
		else
			return false;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U7a (01723) nur einmal bis 38. Lebensmonat möglich",
			action=ActionType.ENTFERNEN,
			gnr="01723",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ })
	public static boolean u7aKindervorsorgeRepeated(RuleContext context, Patient patient) {
		// Two-quarter count for 01723; a second entry flags it.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01723"), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01723"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U7a (01723) nur bis 38. Lebensmonat möglich",
			action=ActionType.ENTFERNEN,
			gnr="01723",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u7aKindervorsorgeTooLate(RuleContext context, Patient patient, Date date) {
		// Day 1141 and later is flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01723"), context.billingQuartal, date) &&
				patient.getAlterInTage(date) > 1140;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U7a (01723) erst ab 33. Lebensmonat möglich",
			action=ActionType.ENTFERNEN,
			gnr="01723",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u7aKindervorsorgeTooEarly(RuleContext context, Patient patient, Date date) {
		// Day 960 and earlier is flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01723"), context.billingQuartal, date) &&
				patient.getAlterInTage(date) < 961;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U8 (01718) im 43. bis 50. Lebensmonat möglich",
			action=ActionType.POTENTIAL,
			gnr="01718",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ })
	public static boolean u8KindervorsorgePotential(RuleContext context, Patient patient, Date date, Action action) {
		// U8 window of days 1261 to 1500 inclusive, with the same 0000 filter and two-quarter
		// look-back.
		if(patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal, date, ausschlussCodes) &&
				!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01718"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) &&
				patient.getAlterInTage(date) > 1260 && patient.getAlterInTage(date) < 1501) {
			action.setAPK(new APK(patient.getLeistungAnTag(Hzv.BUNDESWEIT_IKK.gnr("0000"), 1L, context.billingQuartal, date)));
			return true;
		}
		else
			return false;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U8 (01718) nur einmal bis 50. Lebensmonat möglich",
			action=ActionType.ENTFERNEN,
			gnr="01718",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ })
	public static boolean u8KindervorsorgeRepeated(RuleContext context, Patient patient) {
		// Two-quarter count for 01718; a second entry flags it.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01718"), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01718"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U8 (01718) nur bis 50. Lebensmonat möglich",
			action=ActionType.ENTFERNEN,
			gnr="01718",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u8KindervorsorgeTooLate(RuleContext context, Patient patient, Date date) {
		// Day 1501 and later is flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01718"), context.billingQuartal, date) &&
				patient.getAlterInTage(date) > 1500;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U8 (01718) erst ab 43. Lebensmonat möglich",
			action=ActionType.ENTFERNEN,
			gnr="01718",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u8KindervorsorgeTooEarly(RuleContext context, Patient patient, Date date) {
		// Day 1260 and earlier is flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01718"), context.billingQuartal, date) &&
				patient.getAlterInTage(date) < 1261;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U9 (01719) im 58. bis 66. Lebensmonat möglich",
			action=ActionType.POTENTIAL,
			gnr="01719",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ })
	public static boolean u9KindervorsorgePotential(RuleContext context, Patient patient, Date date, Action action) {
		// U9 window of days 1711 to 1980 inclusive; unlike U1 to U8, the look-back spans three
		// quarters (current, quartalMinus1, quartalMinus2), matching the three markers in its
		// requirement.
		if(patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal, date, ausschlussCodes) &&
				!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01719"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2)) &&
				patient.getAlterInTage(date) > 1710 && patient.getAlterInTage(date) < 1981) {
			action.setAPK(new APK(patient.getLeistungAnTag(Hzv.BUNDESWEIT_IKK.gnr("0000"), 1L, context.billingQuartal, date)));
			return true;
		}
		else
			return false;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U9 (01719) nur einmal bis 66. Lebensmonat möglich",
			action=ActionType.ENTFERNEN,
			gnr="01719",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ })
	public static boolean u9KindervorsorgeRepeated(RuleContext context, Patient patient) {
		// Three-quarter count for 01719, the same range the U9 potential checks.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01719"), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01719"), 
						Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2)) > 1;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U9 (01719) nur bis 66. Lebensmonat möglich",
			action=ActionType.ENTFERNEN,
			gnr="01719",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u9KindervorsorgeTooLate(RuleContext context, Patient patient, Date date) {
		// Day 1981 and later is flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01719"), context.billingQuartal, date) &&
				patient.getAlterInTage(date) > 1980;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung U9 (01719) erst ab 58. Lebensmonat möglich",
			action=ActionType.ENTFERNEN,
			gnr="01719",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u9KindervorsorgeTooEarly(RuleContext context, Patient patient, Date date) {
		// Day 1710 and earlier is flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01719"), context.billingQuartal, date) &&
				patient.getAlterInTage(date) < 1711;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung J1 (01720) im 13. bis 15. Lebensjahr möglich",
			action=ActionType.POTENTIAL,
			gnr="01720",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.BIS_VORVORJAHR)
	public static boolean j1KindervorsorgePotential(RuleContext context, Patient patient, Date date, Action action) {
		// J1 measures age in years, not days: above 11 and below 16, so 12 to 15, and it looks
		// back over the Quartal.getBisVorvorjahr range instead of fixed quarters.
		if(patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal, date, ausschlussCodes) &&
				!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01720"), Quartal.getBisVorvorjahr(context.billingQuartal)) &&
				patient.getAlterAnTag(date) > 11 && patient.getAlterAnTag(date) < 16) {
			action.setAPK(new APK(patient.getLeistungAnTag(Hzv.BUNDESWEIT_IKK.gnr("0000"), 1L, context.billingQuartal, date)));
			return true;
		}
		else
			return false;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung J1 (01720) nur einmal bis 15. Lebensjahr möglich",
			action=ActionType.ENTFERNEN,
			gnr="01720",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement(Quartale.BIS_VORVORJAHR)
	public static boolean j1KindervorsorgeRepeated(RuleContext context, Patient patient) {
		// Count over the same getBisVorvorjahr range as the J1 potential, applied only when 01720
		// is billed now.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01720"), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01720"), Quartal.getBisVorvorjahr(context.billingQuartal)) > 1;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung J1 (01720) nur bis 15. Lebensjahr möglich",
			action=ActionType.ENTFERNEN,
			gnr="01720",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean j1KindervorsorgeTooLate(RuleContext context, Patient patient, Date date) {
		// Age in years on the billed day; 15 and older is flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01720"), context.billingQuartal, date) &&
				patient.getAlterAnTag(date) > 14;
	}
	
	@Rule(name="HzV IKK Kindervorsorgeuntersuchung J1 (01720) erst ab 13. Lebensjahr möglich",
			action=ActionType.ENTFERNEN,
			gnr="01720",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean j1KindervorsorgeTooEarly(RuleContext context, Patient patient, Date date) {
		// Age in years; 11 and younger is flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01720"), context.billingQuartal, date) &&
				patient.getAlterAnTag(date) < 12;
	}
	
	/* Indirekte EBM-Kennnummer */
	
	@Rule(name="HzV IKK die Kennzeichnungsziffer (88192) ist nur im KV-Schein abzurechnen, nicht im HzV-Schein",
			action=ActionType.UEBERPRUEFEN,
			gnr="88192",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean kennzeichnungsziffer88192Check(RuleContext context, Patient patient) {
		// Any 88192 billed under the contract mapping in the quarter raises a check; no other
		// condition applies.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("88192"), context.billingQuartal);
	}
	
	/* Betreuungsarzt 88192 vs HzV-Akte */
	
	@Rule(name="HzV IKK die lebenslangen Arztnummern im HzV-Schein und im KV-Schein sollten der gleiche Betreuungsarzt sein",
			action=ActionType.UEBERPRUEFEN,
			gnr="88192")
	@RuleRequirement(Quartale.AQ)
	public static boolean betreuungsarztMismatch(RuleContext context, Patient patient) {
		// The annotation carries no hzv attribute and the code is checked as plain "88192", so
		// this rule looks at the entry outside the HzV mapping.
		if(patient.hasLeistung("88192", context.billingQuartal)) {
			// LANR of the APK selected by getAPK for 88192 in the billing quarter; this is
			// dereferenced directly, so the call has to return an object whenever 88192 is
			// present.
			String lanr = patient.getAPK(false, context.billingQuartal, 1L, 
					LeistungPredicates.gnrIn("88192")).getLanr();
			
			// Stays null when no contract 0000 exists, which makes the rule return false below, so
			// a patient without an HzV 0000 is never reported here.
			String hzvLanr = null;
			
			// Only when a 0000 exists under the contract is its APK LANR read for the comparison.
			if(patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal)) {
				hzvLanr = patient.getAPK(false, context.billingQuartal, 1L,
						LeistungPredicates.gnrIn(Hzv.BUNDESWEIT_IKK.gnr("0000"))).getLanr();
			}
			// Reports only a real difference: both LANRs are known and differ; equals is called on
			// hzvLanr, which is non-null at this point.
			return hzvLanr != null && !hzvLanr.equals(lanr);
		}
		else
			return false;
	}
	
	/* Doppelabrechnung HZV-Schein/KV-Schein */
	
	@Rule(name="HzV IKK eine Doppelabrechnung von Behandlungspauschale (0000) im HzV-Schein und der Versichertenpauschale (0300*) im KV-Schein ist ausgeschlossen",
			action=ActionType.UEBERPRUEFEN,
			gnr="03001|03002|03003|03004|03005") 
	@RuleRequirement(Quartale.AQ)
	public static boolean behandlungspauschaleDoubleBilling(RuleContext context, Patient patient, String ziffer) {
		
		// Keine Meldung, wenn 03008/04008 zusammen mit 88196 abgerechnet wurde
		if(patient.hasLeistungBeginntMit("03008|04008", context.billingQuartal) && patient.hasLeistungBeginntMit("88196", context.billingQuartal)) {
			// Exemption: 03008 or 04008 together with 88196 anywhere in the quarter, each matched
			// by prefix, suppresses the double-billing report for every code.
			return false;
		}
		
		// ziffer is the code handed in by the caller and is checked as given, while 0000 goes
		// through the contract mapping; both only need to appear somewhere in the billing quarter.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal) && patient.hasLeistung(ziffer, context.billingQuartal);
	}
	
	/* HzV-Schein anlegen für Pseudoziffer */
	
	@Rule(name="HzV IKK für Patienten welche mit der Pseudoziffer 88192 gekennzeichnet wurden HzV-Schein anlegen und Pauschale ansetzen",
			action=ActionType.UEBERPRUEFEN,
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ })
	public static String hzvScheinForPseudoziffer(RuleContext context, Patient patient) {
		// Returns a code instead of a boolean: when 88192 is present in plain form but no contract
		// 0000 exists in the quarter, the caller receives the code to add.
		if(!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal) &&
				patient.hasLeistung("88192", context.billingQuartal)) {
			// The contract code to add; null on the other branch means nothing is proposed.
			return "0000";
		}
		else
			return null;
	}
	
	/* HzV-Module */
	
	// * Modul arriba (Arzneimittelberatung) *
	
	@Rule(name="HzV IKK classic Modul Einsatz von arriba (00038) 1 Mal im Behandlungsfall abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="00038",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean arribaRepeated(RuleContext context, Patient patient) {
		// Quarter-wide count of 00038; a second entry gives 2 > 1.
		return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("00038"), context.billingQuartal) > 1;
	}
	
	@Rule(name="HzV IKK classic Modul Einsatz von arriba (00038) ist nur durch Betreuarzt abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="00038",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean arribaOnlyBetreuarzt(RuleContext context, Patient patient) {
		// Betreuarzt test for 00038: 0004 or 0005 anywhere in the quarter flags it.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00038"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), context.billingQuartal);
	}
	
	/* Ambulante geriatrische Betreuung */
	
	@Rule(name="HzV IKK classic Ambulante geriatrische Betreuung (3250) max. 1 Mal je Versichertenteilnahmejahr abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="3250",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean geriatrischeBetreuungOverYearLimit(RuleContext context, Patient patient) {
		// Yearly limit of 1 over the current and three previous quarters, checked only when 3250
		// is billed now; an earlier 3250 in that window plus the current one gives 2.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("3250"),
						Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) > 1;
	}
	
	@Rule(name="HzV IKK classic Ambulante geriatrische Betreuung (3250) 1 Mal je Versichertenteilnahmejahr möglich",
			action=ActionType.POTENTIAL,
			gnr="3250",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean geriatrischeBetreuungPotential(RuleContext context, Patient patient, Date date) {
		// Every condition must hold: no 3250 in the four quarters, a 0000 on the day, no 0004 or
		// 0005 in the quarter, a 03240 in the four quarters, one of 01410, 01413 or 1417 in the
		// current or previous quarter, age at least 70 (70 > 69), and a listed diagnosis in the
		// billing quarter.
		return !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"),
						Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) &&
				patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal, date) &&
				!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03240"),
						Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) &&
				patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01410|01413|1417"),
						Arrays.asList(context.billingQuartal, context.quartalMinus1)) &&
				patient.getAlterAnTag(date) > 69 &&
				patient.hasDiagnose("A88.1|F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F03|F04|F05.0|F05.1|F05.8|F05.9|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F06.9|F07.0|F07.1|F07.2|F07.8|F07.9|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F10.9|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F20.9|F21|F22.0|F22.8|F22.9|F24|F25.0|F25.1|F25.2|F25.8|F25.9|G20.10|G20.11|G20.20|G20.21|G20.90|G20.91|G21.1|G21.2|G21.3|G21.4|G21.8|G21.9|G22|G23.2|G30.0|G30.1|G30.8|G30.9|G35.10|G35.11|G35.20|G35.21|G35.30|G35.31|G35.9|H81.0|H81.1|H81.2|H81.3|H81.4|H81.8|H81.9|H82|I25.20|I25.21|I25.22|I25.29|I25.5|I25.8|I25.9|I69.0|I69.1|I69.2|I69.3|I69.4|I69.8|R26.0|R26.1|R26.2|R26.3|R26.8|R29.6|R29.8|R42|R52.1|R52.2|R52.9|Z74.0|Z74.1|Z74.2|Z74.3|Z74.8|Z74.9",
						true, context.billingQuartal);
	}
	
	@Rule(name="HzV IKK classic Ambulante geriatrische Betreuung (3250) ist nur durch Betreuarzt abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="3250",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean geriatrischeBetreuungOnlyBetreuarzt(RuleContext context, Patient patient) {
		// Betreuarzt test for 3250: 0004 or 0005 anywhere in the quarter flags it.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), context.billingQuartal);
	}
	
	@Rule(name="HzV IKK classic Ambulante geriatrische Betreuung (3250) ohne entsprechende GOP nicht abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="3250",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean geriatrischeBetreuungWithoutGop(RuleContext context, Patient patient) {
		// Flags only when both qualifying sources are absent: no 01410, 01413 or 1417 in two
		// quarters and no 03240 in four; either one alone is enough to pass, whereas the potential
		// above requires both.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), context.billingQuartal) &&
				!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01410|01413|1417"),
						Arrays.asList(context.billingQuartal, context.quartalMinus1)) &&
				!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03240"),
						Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3));
	}
	
	@Rule(name="HzV IKK classic Ambulante geriatrische Betreuung (3250) erst ab dem 70. LJ abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="3250",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean geriatrischeBetreuungTooYoung(RuleContext context, Patient patient, Date date) {
		// Age in years on the billed day; 69 is flagged, 70 passes, the same limit as the
		// potential.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), context.billingQuartal, date) &&
				patient.getAlterAnTag(date) < 70;
	}
	
	@Rule(name="HzV IKK classic Ambulante geriatrische Betreuung (3250) nur mit entsprechenden Diagnosen abrechenbar",
			action=ActionType.UEBERPRUEFEN,
			gnr="3250",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean geriatrischeBetreuungWithoutDiagnose(RuleContext context, Patient patient) {
		// Same diagnosis list as the potential, but looked up over four quarters instead of the
		// billing quarter alone, and a miss only raises a check.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), context.billingQuartal) &&
				!patient.hasDiagnose("A88.1|F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F03|F04|F05.0|F05.1|F05.8|F05.9|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F06.9|F07.0|F07.1|F07.2|F07.8|F07.9|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F10.9|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F20.9|F21|F22.0|F22.8|F22.9|F24|F25.0|F25.1|F25.2|F25.8|F25.9|G20.10|G20.11|G20.20|G20.21|G20.90|G20.91|G21.1|G21.2|G21.3|G21.4|G21.8|G21.9|G22|G23.2|G30.0|G30.1|G30.8|G30.9|G35.10|G35.11|G35.20|G35.21|G35.30|G35.31|G35.9|H81.0|H81.1|H81.2|H81.3|H81.4|H81.8|H81.9|H82|I25.20|I25.21|I25.22|I25.29|I25.5|I25.8|I25.9|I69.0|I69.1|I69.2|I69.3|I69.4|I69.8|R26.0|R26.1|R26.2|R26.3|R26.8|R29.6|R29.8|R42|R52.1|R52.2|R52.9|Z74.0|Z74.1|Z74.2|Z74.3|Z74.8|Z74.9",
						true, Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3));
	}
	
	/* Telefon-/Videofallkonferenz */
	
	@Rule(name="HzV IKK classic Telefon-/Videofallkonferenz (3251) ist nur durch Betreuarzt abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="3251",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean fallkonferenzOnlyBetreuarzt(RuleContext context, Patient patient) {
		// Betreuarzt test for 3251: 0004 or 0005 anywhere in the quarter flags it.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3251"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), context.billingQuartal);
	}
	
	@Rule(name="HzV IKK classic Telefon-/Videofallkonferenz (3251) erst ab dem 70. LJ abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="3251",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean fallkonferenzTooYoung(RuleContext context, Patient patient, Date date) {
		// Age in years on the billed day; under 70 is flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3251"), context.billingQuartal, date) &&
				patient.getAlterAnTag(date) < 70;
	}
	
	@Rule(name="HzV IKK classic Telefon-/Videofallkonferenz (3251) ohne GOP 3250 nicht abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="3251",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean fallkonferenzWithoutGeriatrischeBetreuung(RuleContext context, Patient patient) {
		// Needs a 3250 within the current or three previous quarters; 3251 without one is removed.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3251"), context.billingQuartal) &&
				!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"),
						Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3));
	}
	
	@Rule(name="HzV IKK classic Telefon-/Videofallkonferenz (3251) max. 12 Mal im Behandlungsfall abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="3251",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean fallkonferenzOverLimit(RuleContext context, Patient patient) {
		// Quarter-wide count; the thirteenth 3251 gives 13 > 12.
		return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("3251"), context.billingQuartal) > 12;
	}
	
	@Rule(name="HzV IKK classic Telefon-/Videofallkonferenz (3251) bis zu 12 Mal im Behandlungsfall möglich",
			action=ActionType.POTENTIAL,
			gnr="3251",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean fallkonferenzPotential(RuleContext context, Patient patient) {
		// With 11 entries of 3251 in the quarter, 11 < 12 still reports a potential; at 12 it
		// stops, one short of the removal limit above. It also requires a 0000, no 0004 or 0005,
		// and a 3250 within four quarters.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal) &&
				!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"),
						Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) &&
				patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("3251"), context.billingQuartal) < 12;
	}
	
	/* COPD-Screening */
	
	@Rule(name="HzV IKK classic COPD-Screening (03330A) ist nur durch Betreuarzt abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="03330A",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean copdScreeningOnlyBetreuarzt(RuleContext context, Patient patient) {
		// Betreuarzt test for 03330A: 0004 or 0005 anywhere in the quarter flags it.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330A"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), context.billingQuartal);
	}
	
	@Rule(name="HzV IKK classic COPD-Screening (03330A) benötigt im Behandlungsfall einen Arzt-Patienten-Kontakt",
			action=ActionType.UEBERPRUEFEN,
			gnr="03330A",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean copdScreeningNeedsApk(RuleContext context, Patient patient) {
		// Needs a 0000 somewhere in the quarter; 03330A without one raises a check instead of a
		// removal.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330A"), context.billingQuartal) &&
				!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal);
	}
	
	@Rule(name="HzV IKK classic COPD-Screening (03330A) max. 1 Mal im Kalenderjahr abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="03330A",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean copdScreeningOverYearLimit(RuleContext context, Patient patient) {
		// Count over the quarters that Quartal.getBisJahresanfang returns for the billing quarter,
		// checked only when 03330A is billed now; a second entry in that range flags it.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330A"), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("03330A"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
	}
	
	@Rule(name="HzV IKK classic COPD-Screening (03330A) erst ab dem 35. LJ abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="03330A",
			hzv=Hzv.BUNDESWEIT_IKK,
			daily=true)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean copdScreeningTooYoung(RuleContext context, Patient patient, Date date) {
		// Age in years on the billed day; 34 is flagged, 35 passes.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330A"), context.billingQuartal, date) &&
				patient.getAlterAnTag(date) < 35;
	}
	
	@Rule(name="HzV IKK classic COPD-Screening (03330A) nur ohne bisher bekannte COPD-Diagnose abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="03330A",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement(Quartale.BIS_VORVORJAHR)
	public static boolean copdScreeningWithKnownCopd(RuleContext context, Patient patient) {
		// Any of the three J44 codes found with the qualifier "G" in the getBisVorvorjahr range
		// flags the screening.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330A"), context.billingQuartal) &&
				patient.hasDiagnose("J44.19|J44.89|J44.99", "G", Quartal.getBisVorvorjahr(context.billingQuartal));
	}
	
	/* COPD Weiterbehandlung */
	
	@Rule(name="HzV IKK classic COPD Weiterbehandlung (03330B) ist nur durch Betreuarzt abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="03330B",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean copdWeiterbehandlungOnlyBetreuarzt(RuleContext context, Patient patient) {
		// Betreuarzt test for 03330B: 0004 or 0005 anywhere in the quarter flags it.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330B"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), context.billingQuartal);
	}
	
	@Rule(name="HzV IKK classic COPD Weiterbehandlung (03330B) benötigt im Behandlungsfall einen Arzt-Patienten-Kontakt",
			action=ActionType.UEBERPRUEFEN,
			gnr="03330B",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean copdWeiterbehandlungNeedsApk(RuleContext context, Patient patient) {
		// Needs a 0000 in the quarter; a miss raises a check.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330B"), context.billingQuartal) &&
				!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal);
	}
	
	@Rule(name="HzV IKK classic COPD Weiterbehandlung (03330B) 1 Mal im Behandlungsfall abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="03330B",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean copdWeiterbehandlungRepeated(RuleContext context, Patient patient) {
		// Quarter-wide count of 03330B; a second entry flags it.
		return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("03330B"), context.billingQuartal) > 1;
	}
	
	@Rule(name="HzV IKK classic COPD Weiterbehandlung (03330B) nur mit gesicherter COPD-Diagnose abrechenbar",
			action=ActionType.UEBERPRUEFEN,
			gnr="03330B",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean copdWeiterbehandlungWithoutDiagnose(RuleContext context, Patient patient) {
		// Needs one of the listed J44 codes in the billing quarter; none found raises a check.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330B"), context.billingQuartal) &&
				!patient.hasDiagnose("J44.00|J44.01|J44.02|J44.10|J44.11|J44.12|J44.80|J44.81|J44.82|J44.90|J44.91|J44.92",
						true, context.billingQuartal);
	}
	
	@Rule(name="HzV IKK classic COPD Weiterbehandlung (03330B) 1 Mal pro Quartal möglich",
			action=ActionType.POTENTIAL,
			gnr="03330B",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean copdWeiterbehandlungPotential(RuleContext context, Patient patient) {
		// Potential once per quarter: no 03330B yet, a 0000 present, no 0004 or 0005, and a listed
		// J44 diagnosis in the same quarter.
		return !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330B"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal) &&
				!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), context.billingQuartal) &&
				patient.hasDiagnose("J44.00|J44.01|J44.02|J44.10|J44.11|J44.12|J44.80|J44.81|J44.82|J44.90|J44.91|J44.92",
						true, context.billingQuartal);
	}
	
	/* Besuch durch VERAH */
	
	@Rule(name="HzV IKK classic Besuch durch VERAH (1417) ist nur durch Betreuarzt abrechenbar",
			action=ActionType.ENTFERNEN,
			gnr="1417",
			hzv=Hzv.BUNDESWEIT_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean verahBesuchOnlyBetreuarzt(RuleContext context, Patient patient) {
		// Betreuarzt test for 1417: 0004 or 0005 anywhere in the quarter flags it.
		return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("1417"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), context.billingQuartal);
	}
	
	/* Potential-Rule für GOP 01480 alle 2 Jahre: Beratung und Aufklärung für Organ- und Gewebespende */
	
	@Rule(name="Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich",
			action=ActionType.POTENTIAL,
			gnr="01480")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean organDonationCounselingPotential(RuleContext context, Patient patient, Action action) {
		// Returns false at once for a patient the context marks as HzV in the billing quarter;
		// only the remaining patients go on to the 0000 check.
		if(context.isHzvPatientInBillingQuartal(patient))
			return false;
		else if(!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal))
			return false;
		else {
			// The APK is attached before the two-year and age checks, so it stays set on the
			// Action even when the method then returns false.
			action.setAPK(new APK(
					patient.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), 1L, context.billingQuartal)));
		}
	
		// Checks the plain "01480" over the getBisVorjahr range, and age is taken on the current
		// system date, not on a treatment date; 14 passes, 13 does not.
		return !patient.hasLeistung("01480", Quartal.getBisVorjahr(context.billingQuartal)) &&
				patient.getAlterAnTag(new Date()) > 13;
	}
}
