/*
 * Defines billing checks for a Sachsen-Anhalt HzV contract: two prerequisites decide which
 * contexts and patients are examined, and each rule method returns true when the patient's
 * services break a limit. The prerequisites need the KV to be Sachsen-Anhalt and the patient to
 * match the listed IKs, with context.isHzvPatient false but isHzvPatientInBillingQuartal true. The
 * rules flag 99022 billed together with a lab code, or a once-per-case code billed more than once.
 * All of them read only the billing quarter and use ENTFERNEN.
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

@Rules(RuleCategory.HZV)
public class AokSachsenAnhaltRules {
	
	/**
	 * Pipe-separated IK list that is passed whole to patient.hasIk.
	 */
	private static final String sachsenAnhaltIks = "101097008|101020723|101020745|101023511|101097019|101120494|101120713|101121280|101123373|101123556|101131395|101197316";
		
	@RulePrerequisite
	public static boolean inSachsenAnhalt(RuleContext context) {		
		return context.isKv("Sachsen-Anhalt");
	}
	
	@RulePrerequisite
	public static boolean isAokPatient(RuleContext context, Patient patient) {
		// All three conditions must hold, so a patient who matches an IK but counts as an HzV
		// patient per isHzvPatient is excluded.
		return patient.hasIk(sachsenAnhaltIks) 
				&& !context.isHzvPatient(patient)
				&& context.isHzvPatientInBillingQuartal(patient);
	}
	
	@Rule(name="HzV AOK Sachsen-Anhalt erweiterter Check up im Rahmen des Hausarztprogramms AOK Sachsen-Anhalt (99022) nicht neben den Laboruntersuchungen 32880-32882 abrechenbar"
			, action=ActionType.ENTFERNEN, gnr = "32880|32881|32882")
	@RuleRequirement(Quartale.AQ)
	public static boolean isCheckupWithLabs(RuleContext context, Patient patient, String gnr) {
		// Fires only when 99022 and the passed gnr are both billed in the billing quarter; for
		// example, 99022 with 32881 returns true, while 32881 alone returns false.
		return patient.hasLeistung("99022", context.billingQuartal) && patient.hasLeistung(gnr, context.billingQuartal);
	}	
		
	@Rule(name="HzV AOK Sachsen-Anhalt Früherkennung von Komplikationen u. Folgeerkrankungen bei neurogener Blasenfunktionsstörung (99760) nur 1x im Behandlungsfall abrechenbar"
			, action=ActionType.ENTFERNEN, gnr = "99760")
	@RuleRequirement(Quartale.AQ)
	public static boolean isRepeatedBlasenCheckup(RuleContext context, Patient patient) {
		// A count of 1 passes and 2 or more fires; the same pattern repeats below for 99761,
		// 99762, 99763 and 99723.
		return patient.getLeistungCount("99760", context.billingQuartal) > 1;
	}
			
	@Rule(name="HzV AOK Sachsen-Anhalt Früherkennung von Komplikationen bei chronisch respiratorischer Insuffizienz (99761) nur 1x im Behandlungsfall abrechenbar"
			, action=ActionType.ENTFERNEN, gnr = "99761")
	@RuleRequirement(Quartale.AQ)
	public static boolean isRepeatedRespiratoryCheckup(RuleContext context, Patient patient) {
		return patient.getLeistungCount("99761", context.billingQuartal) > 1;
	}	
			
	@Rule(name="HzV AOK Sachsen-Anhalt Früherkennung von Komplikationen u. Folgeerkrankungen bei COPD-Pat. m. pulmonaler Herzerkrankung (99672) nur 1x im Behandlungsfall abrechenbar"
			, action=ActionType.ENTFERNEN, gnr = "99762")
	@RuleRequirement(Quartale.AQ)
	public static boolean isRepeatedCopdCheckup(RuleContext context, Patient patient) {
		return patient.getLeistungCount("99762", context.billingQuartal) > 1;
	}	
	
	@Rule(name="HzV AOK Sachsen-Anhalt Verhinderung von Komplikationen u. Folgeerkrankungen bei Hemi-Para- oder Tetraparese/-plegie (99673) nur 1x im Behandlungsfall abrechenbar"
			, action=ActionType.ENTFERNEN, gnr = "99763")
	@RuleRequirement(Quartale.AQ)
	public static boolean isRepeatedParaCheckup(RuleContext context, Patient patient) {
		return patient.getLeistungCount("99763", context.billingQuartal) > 1;
	}	
			
	@Rule(name="HzV AOK Sachsen-Anhalt Früherkennung Demenzerkrankung - Weiterbetreuung bei positivem Befund (99723) nur 1x im Behandlungsfall abrechenbar"
			, action=ActionType.ENTFERNEN, gnr = "99723")
	@RuleRequirement(Quartale.AQ)
	public static boolean isRepeatedDementiaCheckup(RuleContext context, Patient patient) {
		return patient.getLeistungCount("99723", context.billingQuartal) > 1;
	}
}
