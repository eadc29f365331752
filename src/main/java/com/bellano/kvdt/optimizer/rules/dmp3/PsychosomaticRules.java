package com.bellano.kvdt.optimizer.rules.dmp3;

import com.bellano.kvdt.importer.ContainerType;
import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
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
import java.util.List;
import java.util.stream.Collectors;

/**
 * Review rules for psychosomatic codes 35100 and 35110, applied only to patients who pass
 * isEligible. A diagnosis "qualifies" when it matches one of the two constants below.
 */
@Rules(RuleCategory.GESPRAECHE)
public class PsychosomaticRules {
	/**
	 * These are exact diagnosis codes joined by "|" and are passed to hasDiagnose. convertTo35100
	 * writes the same codes out again, so change both places together.
	 */
	private static final String psychosomaticDiagnoses = "F39|F34.1|F41.2|F42.9|F43.2";
	/**
	 * These are code prefixes, so any code starting with one of them counts, and they are passed
	 * to hasDiagnoseBeginntMit. convertTo35100 repeats this list as well.
	 */
	private static final String psychosomaticDiagnosisPrefixes = "F32|F33|F45|F44|F43|F50|F51|F52|F60|F90|F91|F92|F93|F94|F95|F96|F97|F98";  
	
	@RulePrerequisite
	public static boolean isEligible(RuleContext context, Patient patient) {
		// All three conditions must hold: KV Sachsen, isHzvPatientInBillingQuartal true and
		// isHzvPatient false.
		return context.isKv("Sachsen") && context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient);
	}
	
	// 35100
	
	@Rule(name = "psychosomatische Ziffer 35100 ohne leitliniengerechte Diagnose (Diagnose F34.1, F39, F41.2, F42.9, F43.2 oder beginnend mit F32, F33, F43 bis F45, F50 bis F52, F60, F90 bis F98)", action = ActionType.UEBERPRUEFEN, gnr = "35100")
	@RuleRequirement(Quartale.AQ)
	public static boolean unjustified35100(RuleContext context, Patient patient) {
		// 35100 is flagged only when no qualifying diagnosis exists at any certainty, whether G, V
		// or A.
		return patient.hasLeistung("35100", context.billingQuartal) && 											// 35100
				!patient.hasDiagnose(psychosomaticDiagnoses, "G", context.billingQuartal) && 					// keine gesicherte Diagnose F34.1, F39, F41.2, F42.9, F43.2
				!patient.hasDiagnose(psychosomaticDiagnoses, "V", context.billingQuartal) && 					// keine Verdachtsdiagnose F34.1, F39, F41.2, F42.9, F43.2
				!patient.hasDiagnose(psychosomaticDiagnoses, "A", context.billingQuartal) && 					// keine Ausschlussdiagnose F34.1, F39, F41.2, F42.9, F43.2
				!patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisPrefixes, "G", context.billingQuartal) && 	// keine gesicherte Diagnose F32, F33, F45, F44, F43, F50, F51, F52, F60, F90, F91, F92, F93, F94, F95, F96, F97, F98
				!patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisPrefixes, "V", context.billingQuartal) && 	// keine Verdachtsdiagnose F32, F33, F45, F44, F43, F50, F51, F52, F60, F90, F91, F92, F93, F94, F95, F96, F97, F98
				!patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisPrefixes, "A", context.billingQuartal);	// keine Ausschlussdiagnose F32, F33, F45, F44, F43, F50, F51, F52, F60, F90, F91, F92, F93, F94, F95, F96, F97, F98
		
	}
	
	// 35110
	
	@Rule(name = "psychosomatische Ziffer 35110 ohne gesicherte leitliniengerechte Diagnose (gesicherte Diagnose F34.1, F39, F41.2, F42.9, F43.2 oder beginnend mit F32, F33, F43 bis F45, F50 bis F52, F60, F90 bis F98)", action = ActionType.UEBERPRUEFEN, gnr = "35110")
	@RuleRequirement(Quartale.AQ)
	public static boolean unjustified35110(RuleContext context, Patient patient) {
		// Unlike 35100, only a G diagnosis justifies 35110. A qualifying V or A diagnosis still
		// leaves 35110 flagged.
		return patient.hasLeistung("35110", context.billingQuartal) && 											// Ziffer 35110
				!patient.hasDiagnose(psychosomaticDiagnoses, "G", context.billingQuartal) && 					// keine gesicherte Diagnose F34.1, F39, F41.2, F42.9, F43.2
				!patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisPrefixes, "G", context.billingQuartal);	// keine gesicherte Diagnose F32, F33, F45, F44, F43, F50, F51, F52, F60, F90, F91, F92, F93, F94, F95, F96, F97, F98
	}
	
	// nicht leitliniengerechte Diagnose
	
	@Rule(name = "psychosomatische Ziffer 35100 mit gesicherter nicht leitliniengerechter F-Diagnose", action = ActionType.UEBERPRUEFEN, gnr = "35100")
	@RuleRequirement(Quartale.AQ)
	public static boolean nonGuidelineFDiagnosis35100(RuleContext context, Patient patient) {
		// These conditions are those of unjustified35100 plus a G diagnosis starting with F. Every
		// patient matched here is therefore also matched by unjustified35100.
		return patient.hasLeistung("35100", context.billingQuartal) && 											// Ziffer 35100
				!patient.hasDiagnose(psychosomaticDiagnoses, "G", context.billingQuartal) && 					// keine gesicherte Diagnose F34.1, F39, F41.2, F42.9, F43.2
				!patient.hasDiagnose(psychosomaticDiagnoses, "V", context.billingQuartal) && 					// keine Verdachtsdiagnose F34.1, F39, F41.2, F42.9, F43.2
				!patient.hasDiagnose(psychosomaticDiagnoses, "A", context.billingQuartal) && 					// keine Ausschlussdiagnose F34.1, F39, F41.2, F42.9, F43.2
				!patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisPrefixes, "G", context.billingQuartal) && 	// keine gesicherte Diagnose F32, F33, F45, F44, F43, F50, F51, F52, F60, F90, F91, F92, F93, F94, F95, F96, F97, F98
				!patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisPrefixes, "V", context.billingQuartal) && 	// keine Verdachtsdiagnose F32, F33, F45, F44, F43, F50, F51, F52, F60, F90, F91, F92, F93, F94, F95, F96, F97, F98
				!patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisPrefixes, "A", context.billingQuartal) && 	// keine Ausschlussdiagnose F32, F33, F45, F44, F43, F50, F51, F52, F60, F90, F91, F92, F93, F94, F95, F96, F97, F98
				patient.hasDiagnoseBeginntMit("F", "G", context.billingQuartal); 								// gesicherte Diagnose aus ICD F
	}
	
	@Rule(name = "psychosomatische Ziffer 35110 mit gesicherter nicht leitliniengerechter F-Diagnose", action = ActionType.UEBERPRUEFEN, gnr = "35110")
	@RuleRequirement(Quartale.AQ)
	public static boolean nonGuidelineFDiagnosis35110(RuleContext context, Patient patient) {
		// This rule also excludes qualifying V and A diagnoses, which unjustified35110 does not. A
		// patient with only a qualifying V diagnosis and another G F-diagnosis is flagged by
		// unjustified35110 but not here.
		return patient.hasLeistung("35110", context.billingQuartal) && 											// Ziffer 35110
				!patient.hasDiagnose(psychosomaticDiagnoses, "G", context.billingQuartal) && 					// keine gesicherte Diagnose F34.1, F39, F41.2, F42.9, F43.2
				!patient.hasDiagnose(psychosomaticDiagnoses, "V", context.billingQuartal) && 					// keine Verdachtsdiagnose F34.1, F39, F41.2, F42.9, F43.2
				!patient.hasDiagnose(psychosomaticDiagnoses, "A", context.billingQuartal) && 					// keine Ausschlussdiagnose F34.1, F39, F41.2, F42.9, F43.2
				!patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisPrefixes, "G", context.billingQuartal) && 	// keine gesicherte Diagnose F32, F33, F45, F44, F43, F50, F51, F52, F60, F90, F91, F92, F93, F94, F95, F96, F97, F98
				!patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisPrefixes, "V", context.billingQuartal) && 	// keine Verdachtsdiagnose F32, F33, F45, F44, F43, F50, F51, F52, F60, F90, F91, F92, F93, F94, F95, F96, F97, F98
				!patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisPrefixes, "A", context.billingQuartal) && 	// keine Ausschlussdiagnose F32, F33, F45, F44, F43, F50, F51, F52, F60, F90, F91, F92, F93, F94, F95, F96, F97, F98
				patient.hasDiagnoseBeginntMit("F", "G", context.billingQuartal); 								// gesicherte Diagnose aus ICD F
	}
	
	
	/**
	 * This rule suggests 35100 when a G qualifying diagnosis exists but no 35100, 35110 or 08521
	 * was billed. Referral cases are left out.
	 */
	@Rule(name = "gesicherte leitliniengerechte Diagnose ohne psychosomatische Ziffer (35100)", action = ActionType.UEBERPRUEFEN, gnr = "35100")
	@RuleRequirement(Quartale.AQ)
	public static boolean guidelineDiagnosisNoPsychoCode35100(RuleContext context, Patient patient, Action action) {
		if (
				patient.hasScheinInQuartal(context.billingQuartal) && 
				(
						patient.hasDiagnose(psychosomaticDiagnoses, "G", context.billingQuartal) || 
						patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisPrefixes, "G", context.billingQuartal)
						) && 
				!patient.hasSchein(ContainerType.UEBERWEISUNG, context.billingQuartal) && 
				!patient.hasLeistung("35100|35110|08521", context.billingQuartal)) {
			
			// These are the dates on which any listed service was billed. Membership uses
			// String.contains on the joined text, so any code that appears within it matches. The
			// list includes 03230 and must stay equal to the one in
			// guidelineDiagnosisSecondContact35110.
			List<Date> gnrsWithin35100ActionRange = patient.getLeistungen(context.billingQuartal)
					.stream()
					.filter(l -> "01205|01207|01210|01212|01214|01216|01218|03230|04230|04231|04355|04356|14220|14221|14222|14223|14310|14311|16220|21220|21221|22220|22221|22222|23220|30702|35100|35110|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35593|35594|35595|35596|35597|35598|35599|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719"
							.contains(l.getGnr()))
					.map(l -> l.getDatum())
					.collect(Collectors.toList());
			
			// Candidates dated on a day that already carries a listed service are excluded. The
			// rule then fires only if getAPK still finds a contact.
			APK apk = patient.getAPK(false, context.billingQuartal, 1L, l -> !gnrsWithin35100ActionRange.contains(l.getDatum()));
			
			// A null result means no usable contact was found, and the action stays untouched.
			if (apk != null) {
				action.setAPK(apk);
				return true;
			}
			
		}
		return false;
	}
	
	/**
	 * This rule suggests 35110 only when 35100 is already billed in the quarter and neither 35110
	 * nor 08521 is.
	 */
	@Rule(name = "gesicherte leitliniengerechte Diagnose ohne psychosomatische Ziffer 2ter Kontakt (35110)", action = ActionType.UEBERPRUEFEN, gnr = "35110")
	@RuleRequirement(Quartale.AQ)
	public static boolean guidelineDiagnosisSecondContact35110(RuleContext context, Patient patient, Action action) {
		if (patient.hasScheinInQuartal(context.billingQuartal) && (
				patient.hasDiagnose(psychosomaticDiagnoses, "G", context.billingQuartal) || 
				patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisPrefixes, "G", context.billingQuartal)
				) &&
				!patient.hasSchein(ContainerType.UEBERWEISUNG, context.billingQuartal) && 
				!patient.hasLeistung("35110|08521", context.billingQuartal) &&
				patient.hasLeistung("35100", context.billingQuartal)) {

			// This must stay equal to the list in guidelineDiagnosisNoPsychoCode35100.
			List<Date> gnrsWithin35100ActionRange = patient.getLeistungen(context.billingQuartal)
					.stream()
					.filter(l -> "01205|01207|01210|01212|01214|01216|01218|03230|04230|04231|04355|04356|14220|14221|14222|14223|14310|14311|16220|21220|21221|22220|22221|22222|23220|30702|35100|35110|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35593|35594|35595|35596|35597|35598|35599|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719"
							.contains(l.getGnr()))
					.map(l -> l.getDatum())
					.collect(Collectors.toList());
			
			// Days with a listed service are skipped here too, so a day that already has 35100 is
			// never offered.
			APK apk = patient.getAPK(false, context.billingQuartal, 1L, l -> !gnrsWithin35100ActionRange.contains(l.getDatum()));
			
			if (apk != null) {
				action.setAPK(apk);
				return true;
			}
		}

		
		
		return false;
	}
	
	// Umwandeln von 03230 in 35100
	
	@Rule(name = "03230 mit leitliniengerechter F-Diagnose (Diagnose F34.1, F39, F41.2, F42.9, F43.2 oder beginnend mit F32, F33, F43 bis F45, F50 bis F52, F60, F90 bis F98) bei entsprechender Genehmigung in 35100 umsetzen", action = ActionType.UEBERPRUEFEN, gnr = "35100", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean convertTo35100(RuleContext context, Patient patient, Date date) {
		// At least one qualifying diagnosis of any certainty is required. Without one, the method
		// returns false no matter what was billed that day.
		if (patient.hasDiagnose(psychosomaticDiagnoses, "G", context.billingQuartal) || 										// gesicherte Diagnose F34.1, F39, F41.2, F42.9, F43.2
				patient.hasDiagnose(psychosomaticDiagnoses, "V", context.billingQuartal) || 									// Verdachtsdiagnose F34.1, F39, F41.2, F42.9, F43.2
				patient.hasDiagnose(psychosomaticDiagnoses, "A", context.billingQuartal) ||									// Ausschlussdiagnose F34.1, F39, F41.2, F42.9, F43.2
				patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisPrefixes, "G", context.billingQuartal) ||					// gesicherte Diagnose beginnend mit F32, F33, F43 bis F45, F50 bis F52, F60, F90 bis F98
				patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisPrefixes, "V", context.billingQuartal) ||					// Verdachtsdiagnose beginnend mit F32, F33, F43 bis F45, F50 bis F52, F60, F90 bis F98
				patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisPrefixes, "A", context.billingQuartal)						// Ausschlussdiagnose beginnend mit F32, F33, F43 bis F45, F50 bis F52, F60, F90 bis F98
				) {
			// 03230 is missing from the same-day list on purpose, unlike the list in the rules
			// above. Otherwise the 03230 being converted would block its own suggestion. Only
			// 08521 is checked across the whole quarter; all other checks look at this date alone.
			return 
					patient.hasLeistung("03230", context.billingQuartal, date) && 								// 03230
					!patient.hasLeistung("01205|01207|01210|01212|01214|01216|01218|04230|04231|04355|04356|14220|14221|14222|14223|14310|14311|16220|21220|21221|22220|22221|22222|23220|30702|35100|35110|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35593|35594|35595|35596|35597|35598|35599|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719", context.billingQuartal, date) && // keine der aufgezählten Leistungen am selben Tag
					!patient.hasLeistung("08521", context.billingQuartal) &&									// keine 08521 im Quartal
					(
							patient.hasDiagnose("F39|F34.1|F41.2|F42.9|F43.2", "G", 						// gesicherte Diagnose F34.1, F39, F41.2, F42.9, F43.2
									context.billingQuartal) || 
							patient.hasDiagnose("F39|F34.1|F41.2|F42.9|F43.2", "V", 						// Verdachtsdiagnose F34.1, F39, F41.2, F42.9, F43.2
									context.billingQuartal) ||
							patient.hasDiagnose("F39|F34.1|F41.2|F42.9|F43.2", "A", 						// Ausschlussdiagnose F34.1, F39, F41.2, F42.9, F43.2
									context.billingQuartal) ||
							patient.hasDiagnoseBeginntMit("F32|F33|F45|F44|F43|F50|F51|F52|F60|F90|F91|F92|F93|F94|F95|F96|F97|F98", "G",
									context.billingQuartal) || 
							patient.hasDiagnoseBeginntMit("F32|F33|F45|F44|F43|F50|F51|F52|F60|F90|F91|F92|F93|F94|F95|F96|F97|F98", "V",
									context.billingQuartal) ||
							patient.hasDiagnoseBeginntMit("F32|F33|F45|F44|F43|F50|F51|F52|F60|F90|F91|F92|F93|F94|F95|F96|F97|F98", "A",
									context.billingQuartal)
							);
		}
		return false;
	}
}
