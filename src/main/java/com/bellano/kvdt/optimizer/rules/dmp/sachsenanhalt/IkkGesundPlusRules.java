/*
 * Billing checks for IKK gesund plus HzV cases in Sachsen-Anhalt, gated by two prerequisites on
 * the KV and on the patient's IK and HzV status. Each rule returns true to report a violation: a
 * count above a limit, two codes billed in the same quarter, an age below a threshold on a billing
 * day, or a missing depression diagnosis. Rules marked daily take a Date and pass it on to the
 * Patient lookups. Rules whose RuleRequirement lists AQ, VQ, VVQ and VVVQ count across the billing
 * quarter and the three before it. Only lacksDepressionDiagnosis uses UEBERPRUEFEN; the rest use
 * ENTFERNEN.
 */
package com.bellano.kvdt.optimizer.rules.dmp.sachsenanhalt;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Date;

@Rules(RuleCategory.HZV)
public class IkkGesundPlusRules {

	/**
	 * IK list in the same pipe-separated form that the prerequisite passes to hasIk.
	 */
	private static final String ikkIks = "101202961|100902900|101002958|101102915|101102937|103100201";
		
	@RulePrerequisite
	public static boolean inSachsenAnhalt(RuleContext context) {		
		return context.isKv("Sachsen-Anhalt");
	}
	
	@RulePrerequisite
	public static boolean isIkkPatient(RuleContext context, Patient patient) {
		// Same three conditions as the AOK prerequisite in a different order: an IK match, HzV
		// status in the billing quarter, and context.isHzvPatient false; && stops at the first
		// false one.
		return patient.hasIk(ikkIks) && context.isHzvPatientInBillingQuartal(patient)
				&& !context.isHzvPatient(patient);
	}
	
	@Rule(name="HzV IKK gesund plus Erweiterter Check up (99022) nicht neben den Laboruntersuchungen 32880-32882 abrechenbar"
			, action=ActionType.ENTFERNEN, gnr = "32880|32881|32882")
	@RuleRequirement(Quartale.AQ)
	public static boolean isCheckupWithLabs(RuleContext context, Patient patient, String gnr) {
		// Same pairing as in the AOK rules: true only when 99022 and the passed gnr are both in
		// the billing quarter.
		return patient.hasLeistung("99022", context.billingQuartal) && patient.hasLeistung(gnr, context.billingQuartal);
	}
	
	@Rule(name="HzV IKK gesund plus Hausbesuch VERAH - Besichtigung Umfeld (99798) nur 1x in derselben Sitzung abrechenbar"
			, action=ActionType.ENTFERNEN, gnr="99798", daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasRepeatedHomeVisit(RuleContext context, Patient patient, Date date) {
		// The count comes from getLeistungCountFromDate for the given date; more than 1 fires the
		// rule, so a single 99798 passes.
		return patient.getLeistungCountFromDate("99798", context.billingQuartal, date) > 1;
	}
	
	@Rule(name="HzV IKK gesund plus Hausbesuch VERAH - Einleitung Pflegemaßnahmen (99799) nur 1x in derselben Sitzung abrechenbar"
			, action=ActionType.ENTFERNEN, gnr="99799", daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasRepeatedCareVisit(RuleContext context, Patient patient, Date date) {
		// Same check as the 99798 rule, applied to 99799.
		return patient.getLeistungCountFromDate("99799", context.billingQuartal, date) > 1;
	}
	
	@Rule(name="HzV IKK gesund plus Weiterbehandlung Diabetes Typ 2 n. positivem Befund (99721) nur 1x im Behandlungsfall abrechenbar"
			, action=ActionType.ENTFERNEN, gnr="99721")
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsDiabetesCount(RuleContext context, Patient patient) {
		// More than one 99721 in the billing quarter fires; exactly one passes.
		return patient.getLeistungCount("99721", context.billingQuartal) > 1;
	}
	
	@Rule(name="HzV IKK gesund plus Arbeitsunfähigkeits-Check (99101) nur 1x im Behandlungsfall abrechenbar",
			action=ActionType.ENTFERNEN, gnr="99101")
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsArbeitsunfaehigkeitCount(RuleContext context, Patient patient) {
		return patient.getLeistungCount("99101", context.billingQuartal) > 1;
	}
	
	@Rule(name="HzV IKK gesund plus Motivation Patient zur Teilnahme am Programm Puls im Takt (99640) erst ab Beginn des 55. Lebensjahres abrechenbar"
			, action=ActionType.ENTFERNEN, gnr="99640", daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean isTooYoungForPulsImTakt(RuleContext context, Patient patient, Date date) {
		// The threshold of 54 treats the start of the 55th year of life as having turned 54: age
		// 53 on the date fires, age 54 passes. The hasLeistung guard keeps days without 99640 from
		// firing.
		return patient.hasLeistung("99640", context.billingQuartal, date)
				&& patient.getAlterAnTag(date) < 54;
	}
	
	@Rule(name="HzV IKK gesund plus Motivation Patient zur Teilnahme am Programm Puls im Takt (99640) nur 1x pro Versichertenteilnahmejahr abrechenbar"
			, action=ActionType.ENTFERNEN, gnr="99640")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean exceedsPulsImTaktYearlyCount(RuleContext context, Patient patient) {
		// The hasLeistung guard limits firing to billing quarters that contain 99640. The count
		// then spans the billing quarter and quartalMinus1 to quartalMinus3, the same four
		// quarters listed in RuleRequirement. Example: one 99640 now and one two quarters ago
		// gives 2 and fires.
		return patient.hasLeistung("99640", context.billingQuartal)
				&& patient.getLeistungCount("99640", context.billingQuartal,
						context.quartalMinus1, context.quartalMinus2, context.quartalMinus3) > 1;
	}
		
	@Rule(name="HzV IKK gesund plus Beratung und Begleitung während Programmteilnahme Puls im Takt (99641) erst ab Beginn des 55. Lebensjahres abrechenbar"
			, action=ActionType.ENTFERNEN, gnr="99641", daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean isTooYoungForBeratung(RuleContext context, Patient patient, Date date) {
		// Same age threshold as for 99640: 53 fires, 54 passes.
		return patient.hasLeistung("99641", context.billingQuartal, date)
				&& patient.getAlterAnTag(date) < 54;
	}
	
	@Rule(name="HzV IKK gesund plus Beratung und Begleitung während Programmteilnahme Puls im Takt (99641) nur 1x im Behandlungsfall abrechenbar"
			, action=ActionType.ENTFERNEN, gnr="99641")
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsBeratungCaseCount(RuleContext context, Patient patient) {
		// Once-per-case limit within the billing quarter; the four-quarter limit of 4 is checked
		// separately below.
		return patient.getLeistungCount("99641", context.billingQuartal) > 1;
	}
	
	@Rule(name="HzV IKK gesund plus Beratung und Begleitung während Programmteilnahme Puls im Takt (99641) nur maximal 4x im Krankheitsfall abrechenbar"
			, action=ActionType.ENTFERNEN, gnr="99641")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean exceedsBeratungIllnessCount(RuleContext context, Patient patient) {
		// Up to four 99641 across the four quarters pass; for example, two now and three in
		// earlier quarters give 5 and fire, but only when the billing quarter holds at least one
		// 99641.
		return patient.hasLeistung("99641", context.billingQuartal)
				&& patient.getLeistungCount("99641", context.billingQuartal,
						context.quartalMinus1, context.quartalMinus2, context.quartalMinus3) > 4;
	}
	
	@Rule(name="HzV IKK gesund plus Beratung und Begleitung während Programmteilnahme Puls im Takt (99641) im Behandlungsfall nicht neben 99640 abrechenbar"
			, action=ActionType.ENTFERNEN, gnr="99641")
	@RuleRequirement(Quartale.AQ)
	public static boolean hasPulsImTaktConflict(RuleContext context, Patient patient) {
		// Both 99640 and 99641 in the billing quarter fire this rule, and its gnr names 99641 as
		// the code concerned.
		return patient.hasLeistung("99640", context.billingQuartal) && patient.hasLeistung("99641", context.billingQuartal);
	}
	
	@Rule(name="HzV IKK gesund plus Beratung und Begleitung während Programmteilnahme Puls im Takt (99641) im Behandlungsfall nicht neben 99643 abrechenbar"
			, action=ActionType.ENTFERNEN, gnr="99641")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWith99643(RuleContext context, Patient patient) {
		// Mirror of the previous conflict, with 99643 as the other code.
		return patient.hasLeistung("99641", context.billingQuartal) && patient.hasLeistung("99643", context.billingQuartal);
	}
	
	@Rule(name="HzV IKK gesund plus Abschlussuntersuchung Puls im Takt (99643) erst ab Beginn des 55. Lebensjahres abrechenbar"
			, action=ActionType.ENTFERNEN, gnr="99643", daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean isTooYoungForAbschluss(RuleContext context, Patient patient, Date date) {
		// Same threshold of 54 applied to 99643.
		return patient.hasLeistung("99643", context.billingQuartal, date)
				&& patient.getAlterAnTag(date) < 54;
	}
	
	@Rule(name="HzV IKK gesund plus HzV IKK gesund plus Abschlussuntersuchung Puls im Takt (99643) nur 1x pro Versichertenteilnahmejahr abrechenbar"
			, action=ActionType.ENTFERNEN, gnr="99643")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean exceedsAbschlussYearlyCount(RuleContext context, Patient patient) {
		// Same four-quarter, more-than-one test as for 99640, applied to 99643.
		return patient.hasLeistung("99643", context.billingQuartal)
				&& patient.getLeistungCount("99643", context.billingQuartal,
						context.quartalMinus1, context.quartalMinus2, context.quartalMinus3) > 1;
	}
	
	@Rule(name="HzV IKK gesund plus Abschlussuntersuchung Puls im Takt (99643) im Behandlungsfall nicht neben 99640 abrechenbar"
			, action=ActionType.ENTFERNEN, gnr="99643")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsAbschlussWith99640(RuleContext context, Patient patient) {
		return patient.hasLeistung("99640", context.billingQuartal) && patient.hasLeistung("99643", context.billingQuartal);
	}
	
	@Rule(name="HzV IKK gesund plus Behandlung von Erwachsenen mit Neurodermitis (93247E) erst ab dem 18. Lebensjahr abrechenbar"
			, action=ActionType.ENTFERNEN, gnr="93247E", daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean isTooYoungForNeurodermitis(RuleContext context, Patient patient, Date date) {
		// Age 17 on the date fires; 18 passes.
		return patient.hasLeistung("93247E", context.billingQuartal, date)
				&& patient.getAlterAnTag(date) < 18;
	}
	
	@Rule(name="HzV IKK gesund plus Behandlung von Erwachsenen mit Neurodermitis (93247E) nur 1x im Behandlungsfall abrechenbar"
			, action=ActionType.ENTFERNEN, gnr="93247E")
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsNeurodermitisCount(RuleContext context, Patient patient) {
		// A second 93247E in the billing quarter fires.
		return patient.getLeistungCount("93247E", context.billingQuartal) > 1;
	}
	
	@Rule(name="HzV IKK gesund plus Behandlung von Erwachsenen mit Neurodermitis (93247E) nicht neben 99727 abrechenbar"
			, action=ActionType.ENTFERNEN, gnr="93247E")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsNeurodermitisWith99727(RuleContext context, Patient patient) {
		// True when 99727 and 93247E are both in the billing quarter.
		return patient.hasLeistung("99727", context.billingQuartal) && patient.hasLeistung("93247E", context.billingQuartal);
	}
	
	@Rule(name="HzV IKK gesund plus Weiterbehandlung bei spez. Befund depressive Störungen (99705) im Behandlungsfall nicht neben 99704 abrechenbar"
			, action=ActionType.ENTFERNEN, gnr="99705")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsDepressionWith99704(RuleContext context, Patient patient) {
		return patient.hasLeistung("99704", context.billingQuartal) && patient.hasLeistung("99705", context.billingQuartal);
	}
	
	@Rule(name="HzV IKK gesund plus Weiterbehandlung bei spez. Befund depressive Störungen (99705) ohne entsprechende Diagnose nicht abrechenbar"
			, action=ActionType.UEBERPRUEFEN, gnr="99705")
	@RuleRequirement(Quartale.AQ)
	public static boolean lacksDepressionDiagnosis(RuleContext context, Patient patient) {
		// Flags for review rather than removal: fires when 99705 is billed but hasDiagnose, called
		// with "G" and the billing quarter, finds none of the listed F32/F33 codes.
		return patient.hasLeistung("99705", context.billingQuartal)
				&& !patient.hasDiagnose("F32.0|F32.1|F32.2|F32.3|F32.8|F32.9|F33.0|F33.1|F33.2|F33.3|F33.4|F33.8|F33.9",
						"G", context.billingQuartal);
	}
	
	@Rule(name="HzV IKK gesund plus Weiterbehandlung bei positiven Befund Typ-2-Diabetes (99703) im Behandlungsfall nicht neben 99702P abrechenbar"
			, action=ActionType.ENTFERNEN, gnr="99703")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsDiabetesWith99702P(RuleContext context, Patient patient) {
		// Fires when 99703 shares the billing quarter with 99702P; the next two rules repeat this
		// pattern for 99842/99841P and 99844/99843P.
		return patient.hasLeistung("99703", context.billingQuartal) && patient.hasLeistung("99702P", context.billingQuartal);
	}
	
	@Rule(name="HzV IKK gesund plus Weiterbehandlung im Folgequartal bei positivem Befund Neuropathie (99842) im Behandlungsfall nicht neben 99841P abrechenbar"
			, action=ActionType.ENTFERNEN, gnr="99842")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsNeuropathieWith99841P(RuleContext context, Patient patient) {
		return patient.hasLeistung("99842", context.billingQuartal) && patient.hasLeistung("99841P", context.billingQuartal);
	}
	
	@Rule(name="HzV IKK gesund plus Weiterbehandlung im Folgequartal bei positivem Befund PAVK (99844) im Behandlungsfall nicht neben 99843P abrechenbar"
			, action=ActionType.ENTFERNEN, gnr="99844")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsPavkWith99843P(RuleContext context, Patient patient) {
		return patient.hasLeistung("99844", context.billingQuartal) && patient.hasLeistung("99843P", context.billingQuartal);
	}
}
