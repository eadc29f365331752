/*
 * Holds the billing rules for the problem-oriented consultation 04230 in the billing quarter. The
 * prerequisite computeBudget runs first: it sets two static fields, a consultation budget and a
 * count of consultations already used, and every apply and revoke rule reads these fields.
 * applyProblemGespraech suggests 04230 when the budget and the daily and quarterly check-time
 * limits allow it, then adds to the count and to both check times. The two revoke rules flag a
 * billed 04230 when the daily time or the budget has been exceeded, and lower the count and the
 * daily time again. The remaining rules flag 04230 beside conflicting codes and suggest the
 * missing age-based flat rate.
 */
package com.bellano.kvdt.optimizer.rules.pauschalen3;

import com.bellano.kvdt.data.EBM;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.SkipRuleInSingleMode;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Date;
import java.util.Map;
import java.util.function.Predicate;

@Rules(RuleCategory.GESPRAECHE)
public class ConsultationRules
{
	/**
	 * The computeBudget prerequisite fails unless the context has a Fachgruppe matching one of
	 * these LANR suffixes, and getAPK uses the same suffixes to choose the APK.
	 */
	private static final LanrSuffixPredicate kapitelGruppe = new LanrSuffixPredicate("34", "35", "36", "37", "38", "39", "40", "41", "42", "43", "44", "45", "46");
	
	/**
	 * Counts toward the budget, and picks each patient's position whose LANR and date key the
	 * check-time maps.
	 */
	private static final Predicate<ScheinLeistung> gespraechsLeistung = l -> l.getGnr().startsWith("0400") || "01435".equals(l.getGnr()) || "01436".equals(l.getGnr()) || "88192".equals(l.getGnr());

	/**
	 * Half the number of matching services across all patients, using integer division. For
	 * example, 7 matches give a budget of 3.
	 */
	private static int gespraechsBudget;
	
	/**
	 * Starts as the number of 04230 and 04231 already billed. The apply rule increments it, the
	 * revoke rules decrement it, and all three compare it with the budget.
	 */
	private static int gespraechsAnzahl;
	
	@RulePrerequisite
	public static boolean computeBudget(RuleContext ruleContext)
	{
		// The prerequisite is reported as unmet, and both static fields keep the values from any
		// earlier call.
		if (!ruleContext.hasMatchingFachgruppe(kapitelGruppe))
		{
			return false;
		}
		
		// The cast applies to the long count, and the division then truncates.
		gespraechsBudget = (int) ruleContext.kvdtData.getPatients().stream()
				.flatMap(p -> p.getLeistungen(ruleContext.billingQuartal).stream())
				.filter(gespraechsLeistung)
				.count() / 2;
		
		// Both codes are wrapped in pipes so that only whole codes match. A GNR such as "0423"
		// gives "|0423|", which is not in the string.
		gespraechsAnzahl = (int) ruleContext.kvdtData.getPatients().stream()
				.flatMap(p -> p.getLeistungen(ruleContext.billingQuartal).stream())
				.filter(l -> "|04230|04231|".contains("|" + l.getGnr() + "|"))
				.count();
		
		return true;
	}
	
	@RulePrerequisite
	public static boolean prerequisiteForGespraech(RuleContext ruleContext, Patient patient)
	{
		// The patient must count as HZV in the billing quarter without isHzvPatient holding, and
		// must have a service whose code begins with "04".
		return ruleContext.isHzvPatientInBillingQuartal(patient) && !ruleContext.isHzvPatient(patient) && patient.hasLeistungBeginntMit("04", ruleContext.billingQuartal);
	}
	
	@Rule(name="problemorientiertes Gespräch 04230 möglich", action=ActionType.UEBERPRUEFEN, gnr="04230")
	@RuleRequirement({Quartale.AQ})
	@SkipRuleInSingleMode
	public static boolean applyProblemGespraech(RuleContext ruleContext, Patient patient, Date date, Action action)
	{
		// If the patient has 30700 anywhere in the quarter, 04230 is never suggested.
		if (patient.hasLeistung("30700", ruleContext.billingQuartal))
		{
			return false;
		}
		
		// These codes are checked on the given date only, not across the whole quarter.
		if (patient.hasLeistung("04370|04372|04373|35100|35110|35150|35151|35152|37300|37302|37305|37306|35401|35402|35405|35411|35412|35415|35421|35422|35425|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559", ruleContext.billingQuartal, date))
		{
			return false;
		}
		
		// Without an APK from a matching Fachgruppe there is nothing to attach to the action at
		// the end of the method.
		if (patient.getAPK(false, ruleContext.billingQuartal, 1L, kapitelGruppe) == null)
		{
			return false;
		}
		
		// nur das gesamte Gesprächsbudget wird geprüft, nicht das nach Alter
		if (gespraechsAnzahl >= gespraechsBudget)
		{
			return false;
		}
		
		// The first conversation-type service decides which LANR and date are charged with the
		// check time.
		ScheinLeistung gespraechsPosition = patient.getLeistungen(ruleContext.billingQuartal).stream()
				.filter(gespraechsLeistung)
				.findFirst()
				.orElse(null);
		
		if (gespraechsPosition == null)
		{
			return false;
		}
		
		// check tagespruefzeit
		int zeitTag = ruleContext.kvdtData.getPruefzeitenTag().get(gespraechsPosition.getLanr()).getOrDefault(gespraechsPosition.getDatum(), 0);
		// Equality also rejects the suggestion. For example, if the day already holds 715 and
		// 04230 adds 5, the total reaches 720 and no suggestion is made.
		if (zeitTag + EBM.getZeitTag("04230") >= 720)
		{
			return false;
		}
		
		// check quartalspruefzeit
		int zeitQuartal = ruleContext.kvdtData.getPruefzeitenQuartal().get(gespraechsPosition.getLanr()).getOrDefault(ruleContext.billingQuartal, 0);
		// The quarterly limit works the same way: reaching 46800 exactly also blocks the
		// suggestion.
		if (zeitQuartal + EBM.getZeitQuartal("04230") >= 46800)
		{
			return false;
		}
		
		// A suggestion needs 04221, 04221H, 03360 or 03362, or more than two APKs in the quarter.
		if (!patient.hasLeistung("04230", ruleContext.billingQuartal))
		{
			if (patient.hasLeistung("04221|04221H|03360|03362", ruleContext.billingQuartal) || patient.getAPKCount(true, ruleContext.billingQuartal) > 2)
			{
				// The count and both check times are updated at once, so patients checked later in
				// the same run see the reduced budget and time.
				gespraechsAnzahl++;
				ruleContext.kvdtData.getPruefzeitenTag().get(gespraechsPosition.getLanr()).put(gespraechsPosition.getDatum(), zeitTag + EBM.getZeitTag("04230"));
				ruleContext.kvdtData.getPruefzeitenQuartal().get(gespraechsPosition.getLanr()).put(ruleContext.billingQuartal, zeitQuartal + EBM.getZeitQuartal("04230"));
				
				action.setAPK(patient.getAPK(false, ruleContext.billingQuartal, 1L, kapitelGruppe));
				return true;
			}
		}
		
		return false;
	}
	
	@Rule(name="problemorientiertes Gespräch 04230 über Tagesprüfzeit", action=ActionType.UEBERPRUEFEN, gnr="04230")
	@RuleRequirement({Quartale.AQ})
	@SkipRuleInSingleMode
	public static boolean revokeByDailyTime(RuleContext ruleContext, Patient patient)
	{
		ScheinLeistung gespraechsPosition = patient.getLeistungen(ruleContext.billingQuartal).stream()
				.filter(gespraechsLeistung)
				.findFirst()
				.orElse(null);
		
		if (gespraechsPosition == null)
		{
			return false;
		}
		
		// check tagespruefzeit
		int zeitTag = ruleContext.kvdtData.getPruefzeitenTag().get(gespraechsPosition.getLanr()).getOrDefault(gespraechsPosition.getDatum(), 0);
		
		// Only the daily time is reduced here, and the quarterly check time is left unchanged.
		if (patient.hasLeistung("04230", ruleContext.billingQuartal) && zeitTag >= 720)
		{
			gespraechsAnzahl--;
			
			ruleContext.kvdtData.getPruefzeitenTag().get(gespraechsPosition.getLanr()).put(gespraechsPosition.getDatum(), zeitTag - EBM.getZeitTag("04230"));
			
			return true;
		}
		
		return false;
	}
	
	@Rule(name="problemorientiertes Gespräch 04230 über Gesprächsbudget", action=ActionType.UEBERPRUEFEN, gnr="04230")
	@RuleRequirement({Quartale.AQ})
	@SkipRuleInSingleMode
	public static boolean revokeByBudget(RuleContext ruleContext, Patient patient)
	{
		ScheinLeistung gespraechsPosition = patient.getLeistungen(ruleContext.billingQuartal).stream()
				.filter(gespraechsLeistung)
				.findFirst()
				.orElse(null);
		
		if (gespraechsPosition == null)
		{
			return false;
		}
		
		// check tagespruefzeit
		int zeitTag = ruleContext.kvdtData.getPruefzeitenTag().get(gespraechsPosition.getLanr()).getOrDefault(gespraechsPosition.getDatum(), 0);
		
		// The test is strictly greater than, while the apply rule stops at equal. A count equal to
		// the budget is therefore allowed.
		if (patient.hasLeistung("04230", ruleContext.billingQuartal) && gespraechsAnzahl > gespraechsBudget)
		{
			gespraechsAnzahl--;
			
			ruleContext.kvdtData.getPruefzeitenTag().get(gespraechsPosition.getLanr()).put(gespraechsPosition.getDatum(), zeitTag - EBM.getZeitTag("04230"));
			
			return true;
		}
		
		return false;
	}
	
	@Rule(name="problemorientiertes ärztliches Gespräch (04230) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar", action=ActionType.ENTFERNEN, gnr="04230", daily=true)
	@RuleRequirement({Quartale.AQ})
	public static boolean conflictsWithSpecialCodes(RuleContext ruleContext, Patient patient, Date date)
	{
		// Both services must fall on the same date, which makes this a daily conflict.
		return patient.hasLeistung("04230", ruleContext.billingQuartal, date) && 
				patient.hasLeistung("04370|04372|04373|35100|35110|35150|35151|35152|37300|37302|37305|37306|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719", ruleContext.billingQuartal, date);
	}
	
	@Rule(name="problemorientiertes ärztliches Gespräch (04230) im Behandlungsfall nicht neben der 30700 abrechenbar", action=ActionType.ENTFERNEN, gnr="04230")
	@RuleRequirement({Quartale.AQ})
	public static boolean conflictsWith30700(RuleContext ruleContext, Patient patient)
	{
		// Both codes are checked across the whole quarter, with no date.
		return patient.hasLeistung("04230", ruleContext.billingQuartal) && patient.hasLeistung("30700", ruleContext.billingQuartal);
	}
	
	@Rule(name="problemorientiertes Gespräch (04230) ohne Versichertenpauschale {ziffer}", action=ActionType.NACHTRAGEN, gnr="04230", daily=true)
	@RuleRequirement({Quartale.AQ})
	public static String addVersichertenpauschale(RuleContext ruleContext, Patient patient, Date date, Action action)
	{
		// In Baden-Württemberg, a patient with 94001S never gets this suggestion.
		if (ruleContext.isKv("Baden-Württemberg"))
		{
			if (patient.hasLeistung("94001S", ruleContext.billingQuartal))
			{
				return null;
			}
		}

		// A flat rate is only missing when 04230 is billed and none of 04001 to 04005 is present.
		if (!patient.hasLeistung("04230", ruleContext.billingQuartal) || patient.hasLeistung("04001|04002|04003|04004|04005", ruleContext.billingQuartal))
		{
			return null;
		}
		
		// The age on the treatment day picks the band, and the same code is both set as the
		// "ziffer" parameter and returned. For example, age 17 gives 04002, age 54 gives 04004 and
		// age 80 gives 04005.
		if (patient.getAlterAnTag(date) < 4)
		{
			action.setParameter("ziffer", "04001");
			return "04001";
		}
		
		if (patient.getAlterAnTag(date) >= 4 && patient.getAlterAnTag(date) < 18)
		{
			action.setParameter("ziffer", "04002");
			return "04002";
		}
		
		if (patient.getAlterAnTag(date) >= 18 && patient.getAlterAnTag(date) < 54)
		{
			action.setParameter("ziffer", "04003");
			return "04003";
		}
		
		if (patient.getAlterAnTag(date) >= 54 && patient.getAlterAnTag(date) < 75)
		{
			action.setParameter("ziffer", "04004");
			return "04004";
		}
		
		if (patient.getAlterAnTag(date) >= 75)
		{
			action.setParameter("ziffer", "04005");
			return "04005";
		}
		
		return null;
	}

}
