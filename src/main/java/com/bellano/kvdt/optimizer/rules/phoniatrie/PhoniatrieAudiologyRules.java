/*
 * Checks a patient's billed service codes in the 20xxx range against per-case, per-day, per-age
 * and multi-quarter limits, and against codes that may not be billed alongside them. Each rule is
 * a static method that returns true when its limit is broken. The annotations attach a code, an
 * action and the quarters the rule needs. Two prerequisite methods test the practice's group
 * against a shared predicate and test the patient's HZV status and services starting with "20".
 * Every check reads ruleContext.billingQuartal, and the multi-quarter rules also read
 * quartalMinus1 to quartalMinus3. No state changes between calls, so the methods can run in any
 * order.
 */
package com.bellano.kvdt.optimizer.rules.phoniatrie;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;

/**
 * The class-level annotation carries the category for every rule below. All members are static and
 * the only field is final, so no call can affect another call's result.
 */
@Rules(RuleCategory.PAUSCHALEN)
public class PhoniatrieAudiologyRules {

    /**
     * Built once and shared by all calls of hasPrefixService. The "20" argument matches the
     * leading digits of the codes checked in this class. The predicate is only handed to
     * ruleContext.hasMatchingFachgruppe and is never tested directly here.
     */
    private static final LanrSuffixPredicate servicePrefix = new LanrSuffixPredicate("20");

    /**
     * Marked as a prerequisite, with a result that comes entirely from the context's group
     * matching with the shared predicate. Changing how RuleContext matches groups therefore
     * changes which practices this method accepts.
     */
    @RulePrerequisite
    public static boolean hasPrefixService(RuleContext ruleContext) {
        return ruleContext.hasMatchingFachgruppe(servicePrefix);
    }
    
    /**
     * A second prerequisite, at patient level, which takes the patient alongside the context.
     */
    @RulePrerequisite
    public static boolean isPhoniatryPatient(RuleContext ruleContext,
                                             Patient patient) {
    	// All three parts must hold: the context must report the patient as HZV in the billing
    	// quarter, isHzvPatient must return false, and at least one service starting with "20"
    	// must exist in that quarter. Because of short-circuit &&, a patient who fails the first
    	// part never reaches the two later calls.
    	return ruleContext.isHzvPatientInBillingQuartal(patient) &&
                !ruleContext.isHzvPatient(patient) &&
                patient.hasLeistungBeginntMit("20",ruleContext.billingQuartal);
    }
    
    /**
     * Counts 20210 over the whole billing quarter. One entry gives a count of 1, which is not
     * above 1, so nothing is flagged. A second entry on any day raises the count to 2 and the
     * method returns true.
     */
    @Rule(name = "Grundpauschale Phoniatrie und Pädaudiologie 20210 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt" , action = ActionType.ENTFERNEN,
    		gnr = "20210")
    @RuleRequirement(Quartale.AQ)
    public static boolean grundpauschale20210Repeated(RuleContext ruleContext,
                                               	 Patient patient){
    	// The threshold is strict: "> 1" lets exactly one entry pass. Changing it to ">= 1" would
    	// flag every case that contains a single 20210.
    	return patient.getLeistungCount("20210", ruleContext.billingQuartal) > 1;
    }
    
    /**
     * Same shape as the 20210 check but for 20211. Each of the three codes has its own count, so
     * one 20210 plus one 20211 gives no hit here; that combination is judged only by the daily and
     * case conflict rules further down.
     */
    @Rule(name = "Grundpauschale Phoniatrie und Pädaudiologie 20211 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt" , action = ActionType.ENTFERNEN,
    		gnr = "20211")
    @RuleRequirement(Quartale.AQ)
    public static boolean grundpauschale20211Repeated(RuleContext ruleContext,
                                               	 Patient patient){ 
    	// Returns true once getLeistungCount reports two or more 20211 in the billing quarter,
    	// whatever the dates of those entries.
    	return patient.getLeistungCount("20211", ruleContext.billingQuartal) > 1;
    }
    
    /**
     * Per-case repeat check for 20212, built like the two before it. Only the billing quarter is
     * counted, so a 20212 from an earlier quarter never adds to this count.
     */
    @Rule(name = "Grundpauschale Phoniatrie und Pädaudiologie 20212 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt" , action = ActionType.ENTFERNEN,
    		gnr = "20212")
    @RuleRequirement(Quartale.AQ)
    public static boolean grundpauschale20212Repeated(RuleContext ruleContext,
                                               	 Patient patient){ 
    	// Example: entries on two different days of the quarter give a count of 2, and the method
    	// returns true.
    	return patient.getLeistungCount("20212", ruleContext.billingQuartal) > 1;
    }
    
    /**
     * The gnr parameter arrives from outside, and the annotation's gnr lists 01436|01953. The body
     * does not restrict gnr itself: whatever string is passed goes straight to hasLeistung for the
     * given date.
     */
    @Rule(name = "Grundpauschale Phoniatrie und Pädaudiologie (20210-20212) am Behandlungstag nicht neben der {gnr} abrechenbar",
            gnr = "01436|01953",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean grundpauschaleDailyWithGnr(RuleContext ruleContext, 
    											Patient patient, 
    											Date date, 
    											String gnr)
	{
		// Both lookups use the same quarter and the same date. A 01436 on one day and a 20211 on a
		// different day of the quarter therefore give false. The Grundpauschale side hands all
		// three codes 20210, 20211 and 20212 to hasLeistung as one |-joined string.
		return patient.hasLeistung(gnr, ruleContext.billingQuartal,date) && 
				patient.hasLeistung("20210|20211|20212", ruleContext.billingQuartal,date);
	}
    
    
    /**
     * The case-wide counterpart of the daily check above: there is no Date parameter, so
     * co-occurrence anywhere in the billing quarter is enough.
     */
    @Rule(name = "Grundpauschalen Phoniatrie und Pädaudiologie (20210-20212) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            gnr = "01600|01601",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean grundpauschaleCaseWithGnr(RuleContext ruleContext, 
    											Patient patient, 
    											String gnr)
	{
		// Example: 01600 billed early in the quarter and 20210 billed weeks later still return
		// true, because neither lookup is tied to a date.
		return patient.hasLeistung(gnr, ruleContext.billingQuartal) && 
				patient.hasLeistung("20210|20211|20212", ruleContext.billingQuartal);
	}
    
    /**
     * Repeat check for 20220 within the billing quarter. It reads no other code, so it is
     * independent of whether any Grundpauschale is present.
     */
    @Rule(name = "Zuschlag für die phoniatrisch-pädaudiologische Grundversorgung (PFG) (20220) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt" , action = ActionType.ENTFERNEN,
    		gnr = "20220")
    @RuleRequirement(Quartale.AQ)
    public static boolean pfgSurchargeRepeated(RuleContext ruleContext,
                                               	 Patient patient){
    	// True from the second 20220 in the quarter onward.
    	return patient.getLeistungCount("20220", ruleContext.billingQuartal) > 1;
    }
    
    /**
     * Same per-case limit for 20222. Its count is kept separate from 20220, so one of each gives
     * false here.
     */
    @Rule(name = "Zuschlag zur 20220 (PFG) (20222) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt" , action = ActionType.ENTFERNEN,
    		gnr = "20222")
    @RuleRequirement(Quartale.AQ)
    public static boolean pfg20222Repeated(RuleContext ruleContext,
                                               	 Patient patient){ 
    	// A count of 2 or more 20222 in the billing quarter returns true.
    	return patient.getLeistungCount("20222", ruleContext.billingQuartal) > 1;
    }
    
    /**
     * Per-case repeat limit for 20227, with the same "> 1" threshold used by the other
     * once-per-case rules.
     */
    @Rule(name = "Medikationszuschlag zur 20210-20212 (20227) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt" , action = ActionType.ENTFERNEN,
    		gnr = "20227")
    @RuleRequirement(Quartale.AQ)
    public static boolean medication20227Repeated(RuleContext ruleContext,
                                               	 Patient patient){ 
    	// Counts only 20227, never the 20210–20212 codes it is attached to.
    	return patient.getLeistungCount("20227", ruleContext.billingQuartal) > 1;
    }
    
    /**
     * The check is case-wide: 01630 on any date plus 20227 on any date of the billing quarter
     * returns true. The annotation's gnr is 20227, while the body requires both codes.
     */
    @Rule(name = "Medikationszuschlag zur 20210-20212 (20227) im Behandlungsfall nicht neben der 01630 abrechenbar" , action = ActionType.ENTFERNEN,
    		gnr = "20227")
    @RuleRequirement(Quartale.AQ)
    public static boolean medication20227WithLeistung01630(RuleContext ruleContext,
                                               	 Patient patient){ 
    	// The 01630 lookup runs first, so a quarter without 01630 returns false without the 20227
    	// lookup ever running.
    	return patient.hasLeistung("01630",ruleContext.billingQuartal) && patient.hasLeistung("20227", ruleContext.billingQuartal);
    }
    
    
    
    /**
     * The annotation's gnr is 09311, the partner code, not 20310. The body needs both codes on the
     * same treatment date.
     */
    @Rule(name = "Lupenlaryngoskopie (20310) am Behandlungstag nicht neben der 09311 abrechenbar",
          gnr = "09311",
          action = ActionType.ENTFERNEN,
          daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean laryngoskopy20310DailyConflict(RuleContext ruleContext, 
    																		 Patient patient, 
    																		 Date date)
	{
		// Example: 20310 and 09311 on the same day give true. The same two codes on consecutive
		// days give false, because each lookup is bound to the date.
		return patient.hasLeistung("20310", ruleContext.billingQuartal, date) && 
				patient.hasLeistung("09311", ruleContext.billingQuartal, date);
	}
    
    /**
     * Same-day conflict between 20311 and any of four codes, which are passed as one |-joined
     * string in a single lookup.
     */
    @Rule(name = "Schwebe- oder Stützlaryngoskopie (20311) am Behandlungstag nicht neben der 09312, 09313, 20312, 20313 abrechenbar",
          gnr = "20311",
          action = ActionType.ENTFERNEN,
          daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean laryngoscopy20311DailyConflict(RuleContext ruleContext, 
													Patient patient, 
													Date date)
	{
		// A single match among 09312, 09313, 20312 and 20313 on the date is enough for true once
		// 20311 is present that day.
		return patient.hasLeistung("20311", ruleContext.billingQuartal, date) && 
				patient.hasLeistung("09312|09313|20312|20313", ruleContext.billingQuartal, date);
	}
    
    /**
     * An age rule evaluated per treatment date, which is why it takes a Date even though it checks
     * only one code.
     */
    @Rule(name = "direkte Laryngoskopie bis zum vollendeten 5. Lebensjahr (20312) nur bis zum vollendeten 5. Lebensjahr abrechenbar",
          gnr = "20312",
          action = ActionType.ENTFERNEN,
          daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean directLaryngoscopyAgeLimit(RuleContext ruleContext, 
													Patient patient,
													Date date)
	{
		// getAlterAnTag(date) > 4 flags from age 5 on the treatment day: a patient aged 4 on that
		// date passes, one aged 5 is flagged. The age is taken on each checked date, so a birthday
		// inside the quarter can split the result between dates.
		return patient.hasLeistung("20312", ruleContext.billingQuartal,date) && 
				patient.getAlterAnTag(date) > 4;
	}
    
    
    /**
     * The partner codes come in through gnr; the annotation lists 09312|09313|20311. 20312 must
     * also be billed on that same date.
     */
    @Rule(name = "direkte Laryngoskopie bis zum vollendeten 5. Lebensjahr (20312) am Behandlungstag nicht neben der {gnr} abrechenbar",
          gnr = "09312|09313|20311",
          action = ActionType.ENTFERNEN,
          daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean directLaryngoscopyDailyConflict(RuleContext ruleContext, 
													Patient patient,
													String gnr,
													Date date)
	{
		// The 20312 lookup comes first, so days without 20312 return false before gnr is looked
		// up.
		return patient.hasLeistung("20312", ruleContext.billingQuartal,date) && 
				patient.hasLeistung(gnr, ruleContext.billingQuartal,date);
	}
    
    /**
     * The partner list is fixed in the body rather than taken from a parameter, and the
     * annotation's gnr names 20313 itself.
     */
    @Rule(name = "stroboskopische Untersuchung der Stimmlippen (20313) am Behandlungstag nicht neben der 09312, 09314, 09318, 20311, 20314 abrechenbar",
          gnr = "20313",
          action = ActionType.ENTFERNEN,
          daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean stroboscopyDailyConflict(RuleContext ruleContext, 
													Patient patient,
													Date date)
	{
		// True only when 20313 and at least one of the five listed codes share the date passed in.
		return patient.hasLeistung("20313", ruleContext.billingQuartal,date) && 
				patient.hasLeistung("09312|09314|09318|20311|20314", ruleContext.billingQuartal,date);
	}
    
    /**
     * Partner codes arrive through the gnr parameter, and their list sits in the annotation. The
     * body checks 20314 on the date against that parameter.
     */
    @Rule(name = "Videostroboskopie (20314) am Behandlungstag nicht neben der {gnr} abrechenbar",
          gnr = "09314|09138|20313",
          action = ActionType.ENTFERNEN,
          daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean videoStroboscopyDailyConflict(RuleContext ruleContext, 
													Patient patient,
													String gnr,
													Date date)
	{
		// Whatever string gnr holds is looked up for the same quarter and date as 20314.
		return patient.hasLeistung("20314", ruleContext.billingQuartal,date) && 
				patient.hasLeistung(gnr, ruleContext.billingQuartal,date);
	}
    
    /**
     * Same-day conflict for 20320 against four codes, one of them 20338, which has its own age and
     * case rules below.
     */
    @Rule(name = "tonschwellenaudiometrische Untersuchung (20320) am Behandlungstag nicht neben der 09320, 09321, 20321, 20338 abrechenbar",
          gnr = "20320",
          action = ActionType.ENTFERNEN,
          daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean toneThresholdAudiometryDailyConflict(RuleContext ruleContext, 
													Patient patient,
													Date date)
	{
		// Both lookups receive the identical quarter and date arguments, so only same-day pairs
		// count.
		return patient.hasLeistung("20320", ruleContext.billingQuartal, date) && 
				patient.hasLeistung("09320|09321|20321|20338", ruleContext.billingQuartal,date);
	}
    
    /**
     * A case-wide check with no date: 20320 and any of six codes anywhere in the billing quarter.
     */
    @Rule(name = "tonschwellenaudiometrische Untersuchung (20320) im Behandlungsfall nicht neben der 09372, 09373, 09374, 20372, 20373, 20374 abrechenbar",
          gnr = "20320",
          action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean toneThresholdAudiometryCaseConflict(RuleContext ruleContext, 
													Patient patient)
	{
		// Example: 20320 in the first month and 20372 in the last month of the quarter give true.
		return patient.hasLeistung("20320", ruleContext.billingQuartal) && 
				patient.hasLeistung("09372|09373|09374|20372|20373|20374", ruleContext.billingQuartal);
	}
    
    
    /**
     * The longest same-day partner list in the class. The string is built from two literals joined
     * with +, which yields one continuous |-joined code list.
     */
    @Rule(name = "sprachaudiometrische Bestimmung(en) des Hörvermögens (20321) am Behandlungstag nicht neben der 09320, 09321, 09335, 09336, 20320, 20335, 20336, 09343, 20338, 20339, 20340, 20343 abrechenbar",
          gnr = "20321",
          action = ActionType.ENTFERNEN,
          daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean speechAudiometryDailyConflict(RuleContext ruleContext, 
													Patient patient,
													Date date)
	{
		// The "|" at the end of the first literal keeps 09343 and 20338 apart after the
		// concatenation. Without it, the two codes would merge into one longer token.
		return patient.hasLeistung("20321", ruleContext.billingQuartal, date) && 
				patient.hasLeistung("09320|09321|09335|09336|20320|20335|20336|09343|"
						+ "20338|20339|20340|20343", ruleContext.billingQuartal,date);
	}
    
    
    /**
     * The case-wide counterpart for 20321, using the same six-code partner list as the 20320 case
     * rule.
     */
    @Rule(name = "sprachaudiometrische Bestimmung(en) des Hörvermögens (20321) im Behandlungsfall nicht neben der 09372, 09373, 09374, 20372, 20373, 20374 abrechenbar",
          gnr = "20321",
          action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean speechAudiometryCaseConflict(RuleContext ruleContext, 
													Patient patient)
	{
		// True when 20321 and any listed code appear anywhere in the billing quarter.
		return patient.hasLeistung("20321", ruleContext.billingQuartal) && 
				patient.hasLeistung("09372|09373|09374|20372|20373|20374", ruleContext.billingQuartal);
	}
    
    
    /**
     * A dependency rule, unlike the conflict rules: it fires when a required code is absent. The
     * action is NACHTRAGEN and the annotation's gnr is 20320, the missing code.
     */
    @Rule(name = "Zuschlag zur 20320 für Kinderaudiometrie an einer sonstigen Kinderaudiometrieanlage (20322) nur neben der 20320 abrechenbar",
          gnr = "20320",
          action = ActionType.NACHTRAGEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean childAudiometryAddOnRequired(RuleContext ruleContext, 
													Patient patient)
	{
		// Quarter-wide: 20322 present and 20320 absent on every day of the quarter. A 20320 on a
		// different day from the 20322 still satisfies the rule.
		return patient.hasLeistung("20322", ruleContext.billingQuartal) && !patient.hasLeistung("20320", ruleContext.billingQuartal);
	}
    
    /**
     * Same-day conflict for the 20322 add-on. It runs alongside the quarter-wide dependency rule
     * above, so one case can trigger both.
     */
    @Rule(name = "Zuschlag zur 20320 für Kinderaudiometrie an einer sonstigen Kinderaudiometrieanlage (20322) am Behandlungstag nicht neben der 09322, 09335, 20335, 20338 abrechenbar",
          gnr = "20322",
          action = ActionType.ENTFERNEN,
          daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean childAudiometryAddOnDailyConflict(RuleContext ruleContext, 
													Patient patient,
													Date date)
	{
		// 20322 with 09322, 09335, 20335 or 20338 on the same date returns true.
		return patient.hasLeistung("20322", ruleContext.billingQuartal, date) && 
				patient.hasLeistung("09322|09335|20335|20338", ruleContext.billingQuartal,date);
	}
    
    /**
     * Same-day conflict for 20323 against four codes passed as one string.
     */
    @Rule(name = "Reflexbestimmung an den Mittelohrmuskeln (20323) am Behandlungstag nicht neben der 09323, 09324, 20324, 20338 abrechenbar",
          gnr = "20323",
          action = ActionType.ENTFERNEN,
          daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean middleEarReflexDailyConflict(RuleContext ruleContext, 
													Patient patient,
													Date date)
	{
		// Only pairs on the date passed in count; the quarter argument bounds the lookup as in
		// every other rule.
		return patient.hasLeistung("20323", ruleContext.billingQuartal, date) && 
				patient.hasLeistung("09323|09324|20324|20338", ruleContext.billingQuartal,date);
	}
    
    /**
     * The case-wide rule for 20323. The annotation's trailing blank line has no effect.
     */
    @Rule(name = "Reflexbestimmung an den Mittelohrmuskeln (20323) im Behandlungsfall nicht neben der 09372, 20372 abrechenbar",
          gnr = "20323",
          action = ActionType.ENTFERNEN
          
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean middleEarReflexCaseConflict(RuleContext ruleContext, 
													Patient patient)
	{
		// 20323 and 09372 or 20372 anywhere in the billing quarter return true.
		return patient.hasLeistung("20323", ruleContext.billingQuartal) && 
				patient.hasLeistung("09372|20372", ruleContext.billingQuartal);
	}
    
    /**
     * Same-day conflict for 20324. The list includes two 017xx codes outside this chapter's
     * numbering.
     */
    @Rule(name = "Abklärung einer vestibulo-cochleären Erkrankung mittels Messung(en) otoakustischer Emissionen (20324) am Behandlungstag nicht neben der 09323, 09324, 09327, 20323, 20327, 20371, 01705, 01706 abrechenbar",
          gnr = "20324",
          action = ActionType.ENTFERNEN,
          daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean otoacousticEmissionDailyConflict(RuleContext ruleContext, 
													Patient patient,
													Date date)
	{
		// Eight partner codes in one lookup. Any one of them on the same date as 20324 yields
		// true.
		return patient.hasLeistung("20324", ruleContext.billingQuartal, date) && 
				patient.hasLeistung("09323|09324|09327|20323|20327|20371|01705|01706", ruleContext.billingQuartal,date);
	}
    
    
    /**
     * Same-day conflict for 20325 against four codes, including 20371, which has its own daily
     * check against 20325 further down.
     */
    @Rule(name = "Prüfung der Labyrinthe mit elektronystagmographischer Aufzeichnung mittels ENG/VNG Aufzeichnung (20325) am Behandlungstag nicht neben der 09325, 09327, 20327, 20371 abrechenbar",
    	gnr = "20325",
    	action = ActionType.ENTFERNEN,
    	daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean electronystagmographyDailyConflict(RuleContext ruleContext, 
    													Patient patient,
    													Date date)
    {
    	// Both lookups use the date argument, so the rule compares one treatment day at a time.
    	return patient.hasLeistung("20325", ruleContext.billingQuartal, date) &&
    			patient.hasLeistung("09325|09327|20327|20371", ruleContext.billingQuartal, date);
    }
    
       
    /**
     * Same-day conflict for 20326 against three codes.
     */
    @Rule(name = "Abklärung einer retro-cochleären Erkrankung (20326) am Behandlungstag nicht neben der 09326, 09327, 20327 abrechenbar",
    	gnr = "20326",
    	action = ActionType.ENTFERNEN,
    	daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean retrocochlearDailyConflict(RuleContext ruleContext, 
    													Patient patient,
    													Date date)
    {
    	// True when 20326 and any of 09326, 09327 or 20327 are billed on the date.
    	return patient.hasLeistung("20326", ruleContext.billingQuartal, date) &&
    			patient.hasLeistung("09326|09327|20327", ruleContext.billingQuartal, date);
    }
    
    
    /**
     * The partner list, which includes both 20324 and 20326, comes in through gnr, so the body
     * only supplies 20327 and the date.
     */
    @Rule(name = "Hörschwellenbestimmung (20327) am Behandlungstag nicht neben der {gnr} abrechenbar",
    	gnr = "09324|09325|09326|09327|20324|20325|20326",
    	action = ActionType.ENTFERNEN,
    	daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hearingThresholdDailyConflict(RuleContext ruleContext, 
    													Patient patient,
    													String gnr,
    													Date date)
    {
    	// Example: 20327 and 20325 on one day give true; 20327 alone on that day gives false.
    	return patient.hasLeistung("20327", ruleContext.billingQuartal, date) &&
    			patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
    }
    
    
    /**
     * Same-day conflict for 20330 against six codes from two series.
     */
    @Rule(name = "Zusatzpauschale Untersuchung der Stimme (20330) am Behandlungstag nicht neben der 09331, 09332, 09333, 20331, 20332, 20333 abrechenbar",
    	gnr = "20330",
    	action = ActionType.ENTFERNEN,
    	daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean voiceAddOnDailyConflict(RuleContext ruleContext, 
													Patient patient,
													Date date)
	{
		// Both codes must be billed on the very date under check.
		return patient.hasLeistung("20330", ruleContext.billingQuartal, date) && 
				patient.hasLeistung("09331|09332|09333|20331|20332|20333", ruleContext.billingQuartal,date);
	}
    
    /**
     * The case-wide rule for 20330. The annotation's gnr names 09330, the partner code.
     */
    @Rule(name = "Zusatzpauschale Untersuchung der Stimme (20330) im Behandlungsfall nicht neben der 09330 abrechenbar",
	    gnr = "09330",
	    action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean voiceAddOnCaseConflict(RuleContext ruleContext, 
    													Patient patient)
    {
    	// No date, so 20330 and 09330 on any two days of the quarter return true.
    	return patient.hasLeistung("20330", ruleContext.billingQuartal) &&
    			patient.hasLeistung("09330", ruleContext.billingQuartal);
    }
    
    
    /**
     * Same-day conflict for 20331, whose list includes 20330 and 20332, each of which also has its
     * own conflict rule.
     */
    @Rule(name = "Zusatzpauschale Untersuchung des Sprechens und der Sprache (20331) am Behandlungstag nicht neben der 09331, 09332, 20330, 20332 abrechenbar",
    	gnr = "20331",
    	action = ActionType.ENTFERNEN,
    	daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean speechAddOnDailyConflict(RuleContext ruleContext, 
    													Patient patient,
    													Date date)
    {
    	// True if 20331 and any of four listed codes share the date.
    	return patient.hasLeistung("20331", ruleContext.billingQuartal, date) &&
    			patient.hasLeistung("09331|09332|20330|20332", ruleContext.billingQuartal, date);
    }
    
    /**
     * Case-wide conflict between 20331 and 09330, built exactly like the 20330 rule above.
     */
    @Rule(name = "Zusatzpauschale Untersuchung des Sprechens und der Sprache (20331) im Behandlungsfall nicht neben der 09330 abrechenbar",
	    gnr = "09330",
	    action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean speechAddOnCaseConflict(RuleContext ruleContext, 
    													Patient patient)
    {
    	// Quarter-wide: any day with 20331 plus any day with 09330.
    	return patient.hasLeistung("20331", ruleContext.billingQuartal) &&
    			patient.hasLeistung("09330", ruleContext.billingQuartal);
    }
    
    /**
     * Partner codes arrive through gnr; the annotation lists five of them.
     */
    @Rule(name = "Zusatzpauschale Abklärung einer Aphasie, Dysarthrie und/oder Dysphagie (20332) am Behandlungstag nicht neben der {gnr} abrechenbar",
	    gnr = "09330|09331|09332|20330|20331",
	    action = ActionType.ENTFERNEN,
	    daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean aphasiaAddOnDailyConflict(RuleContext ruleContext, 
    													Patient patient,
    													String gnr,
    													Date date)
    {
    	// 20332 on the date combined with any code in gnr on that date returns true.
    	return patient.hasLeistung("20332", ruleContext.billingQuartal, date) &&
    			patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
    }
    
    /**
     * Same-day conflict for 20333 against three fixed codes.
     */
    @Rule(name = "Stimmfeldmessung (20333) am Behandlungstag nicht neben der 09330, 09333, 20330 abrechenbar",
	    gnr = "20333",
	    action = ActionType.ENTFERNEN,
	    daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean voiceFieldDailyConflict(RuleContext ruleContext, 
    													Patient patient,
    													Date date)
    {
    	// True when 20333 and 09330, 09333 or 20330 are billed on the date.
    	return patient.hasLeistung("20333", ruleContext.billingQuartal, date) &&
    			patient.hasLeistung("09330|09333|20330", ruleContext.billingQuartal, date);
    }
    
    
    /**
     * Partner codes arrive through gnr and lie outside the 20xxx range; the annotation lists
     * 02300|02301|02302.
     */
    @Rule(name = "Wechsel und/oder Entfernung einer pharyngo-trachealen Sprechprothese (20334) am Behandlungstag nicht neben der {gnr} abrechenbar",
	    gnr = "02300|02301|02302",
	    action = ActionType.ENTFERNEN,
	    daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean speechProsthesisDailyConflict(RuleContext ruleContext, 
    													Patient patient,
    													String gnr,
    													Date date)
    {
    	// 20334 on the date plus any code held in gnr on that date gives true.
    	return patient.hasLeistung("20334", ruleContext.billingQuartal, date) &&
    			patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
    }
    
    
    /**
     * The same-day partner list comes through gnr. A separate case-wide rule and a dependency rule
     * follow for the same code 20335.
     */
    @Rule(name = "Zuschlag zur 20320 bei Kinderaudiometrie an einer speziellen Kinderaudiometrieanlage (20335) am Behandlungstag nicht neben der {gnr} abrechenbar",
	    gnr = "09321|09322|09335|20321|20322",
	    action = ActionType.ENTFERNEN,
	    daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean childAudiometrySpecialDailyConflict(RuleContext ruleContext, 
    													Patient patient,
    													String gnr,
    													Date date)
    {
    	// True if 20335 and any gnr code share the date.
    	return patient.hasLeistung("20335", ruleContext.billingQuartal, date) &&
    			patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
    }
    
    
    /**
     * Case-wide conflict between 20335 and 20338. The three-part 20335 checks differ only in scope
     * and in whether a code must be present or absent.
     */
    @Rule(name = "Zuschlag zur 20320 bei Kinderaudiometrie an einer speziellen Kinderaudiometrieanlage (20335) im Behandlungsfall nicht neben der 20338 abrechenbar",
	    gnr = "20335",
	    action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean childAudiometrySpecialCaseConflict(RuleContext ruleContext, 
    													Patient patient)
    {
    	// Any 20335 and any 20338 in the billing quarter give true, whatever their dates.
    	return patient.hasLeistung("20335", ruleContext.billingQuartal) &&
    			patient.hasLeistung("20338", ruleContext.billingQuartal);
    }
    
    
    /**
     * Dependency rule with the NACHTRAGEN action: 20335 needs 20320 somewhere in the quarter. Its
     * structure mirrors the 20322 dependency rule.
     */
    @Rule(name = "Zuschlag zur 20320 bei Kinderaudiometrie an einer speziellen Kinderaudiometrieanlage (20335) nur neben der 20320 abrechenbar",
	    gnr = "20320",
	    action = ActionType.NACHTRAGEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean childAudiometrySpecialAddOnRequired(RuleContext ruleContext, 
    													Patient patient)
    {
    	// Example: 20335 on one day and 20320 on another day of the quarter make the negated
    	// lookup false, so the method returns false.
    	return patient.hasLeistung("20335",ruleContext.billingQuartal) &&
    			!patient.hasLeistung("20320", ruleContext.billingQuartal);
    }
    
    
    /**
     * Same-day conflict for 20336 against six fixed codes.
     */
    @Rule(name = "Kindersprachaudiometrie an einer speziellen Kinderaudiometrieanlage (20336) am Behandlungstag nicht neben der 09321, 09336, 20321, 20338, 20339, 20340 abrechenbar",
	    gnr = "20336",
	    action = ActionType.ENTFERNEN,
	    daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean childSpeechAudiometryDailyConflict(RuleContext ruleContext, 
    													Patient patient,
    													Date date)
    {
    	// The 20336 lookup runs first and short-circuits the partner lookup on days without 20336.
    	return patient.hasLeistung("20336",ruleContext.billingQuartal, date) &&
    			patient.hasLeistung("09321|09336|20321|20338|20339|20340", ruleContext.billingQuartal, date);
    }
    
    
    /**
     * Age rule for 20338, taken per treatment date.
     */
    @Rule(name = "Pauschale zur Neuverordnung eines Hörgerätes/von Hörgeräten beim Säugling, Kleinkind oder Kind bei Schwerhörigkeit (20338) nur bis zum vollendeten 12. Lebensjahr abrechenbar",
	    gnr = "20338",
	    action = ActionType.ENTFERNEN,
	    daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hearingAidLimitAgeTwelve(RuleContext ruleContext,
                                                   Patient patient,
                                                   Date date) {
        // > 11 flags from age 12 on the treatment day: a patient aged 11 passes, one aged 12 is
        // flagged.
        return patient.hasLeistung("20338" , ruleContext.billingQuartal, date) &&
                patient.getAlterAnTag(date) > 11;
    }

    @Rule(name = "Pauschale zur Neuverordnung eines Hörgerätes/von Hörgeräten beim Säugling, Kleinkind oder Kind bei Schwerhörigkeit (20338) nur ein Mal im Krankheitsfall abrechenbar",
	    gnr = "20338",
	    action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ})
    public static boolean hearingAidOncePerIllness(RuleContext ruleContext,
                                                   Patient patient) {
        // The first call requires 20338 in the current quarter, so duplicates that lie only in
        // earlier quarters do not fire here. Example: one 20338 in quartalMinus2 and one now give
        // a count of 2 and return true.
        return patient.hasLeistung("20338" , ruleContext.billingQuartal) &&
                patient.getLeistungCount("20338" , Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1, ruleContext.quartalMinus2, ruleContext.quartalMinus3)) > 1;
    }
    
    /**
     * The longest gnr list passed in by parameter: twelve codes across the 093xx and 203xx series.
     */
    @Rule(name = "Pauschale zur Neuverordnung eines Hörgerätes/von Hörgeräten beim Säugling, Kleinkind oder Kind bei Schwerhörigkeit (20338) am Behandlungstag nicht neben der {gnr} abrechenbar",
	    gnr = "09320|09321|09322|09323|09335|09336|20320|20321|20322|20323|20335|20336",
	    action = ActionType.ENTFERNEN,
	    daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hearingAidDailyConflict(RuleContext ruleContext,
                                                   Patient patient,
                                                   String gnr,
                                                   Date date) {
        // 20338 on the date plus any code in gnr on that same date returns true.
        return patient.hasLeistung("20338" , ruleContext.billingQuartal, date) &&
                patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
    }
    
    
    
    /**
     * Case-wide conflict between 20338 and 20340. The same pair is checked again from the 20340
     * side further down.
     */
    @Rule(name = "Pauschale zur Neuverordnung eines Hörgerätes/von Hörgeräten beim Säugling, Kleinkind oder Kind bei Schwerhörigkeit (20338) im Behandlungsfall nicht neben der 20340 abrechenbar",
	    gnr = "20340",
	    action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hearingAidCaseConflict20340(RuleContext ruleContext,
                                                   Patient patient){
        // Any 20338 and any 20340 in the billing quarter give true.
        return patient.hasLeistung("20338" , ruleContext.billingQuartal) &&
                patient.hasLeistung("20340", ruleContext.billingQuartal);
    }
    
    
    /**
     * Age rule for 20339 with the same threshold as 20338 and 20340.
     */
    @Rule(name = "Zusatzpauschale für die erste Nachuntersuchung nach erfolgter Hörgeräteversorgung beim Säugling, Kleinkind oder Kind (20339) nur bis zum vollendeten 12. Lebensjahr abrechenbar",
	    gnr = "20339",
	    action = ActionType.ENTFERNEN,
	    daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean firstFollowUpAgeLimit(RuleContext ruleContext,
                                                   Patient patient,
                                                   Date date) {
        // Example: aged 12 on the treatment day, so getAlterAnTag returns 12, which is above 11,
        // and the method returns true.
        return patient.hasLeistung("20339" , ruleContext.billingQuartal, date) &&
                patient.getAlterAnTag(date) > 11;
    }

    /**
     * Four-quarter repeat check for 20339, built the same way as the 20338 rule.
     */
    @Rule(name = "Zusatzpauschale für die erste Nachuntersuchung nach erfolgter Hörgeräteversorgung beim Säugling, Kleinkind oder Kind (20339) nur ein Mal im Krankheitsfall abrechenbar",
	    gnr = "20339",
	    action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ})
    public static boolean firstFollowUpOncePerIllness(RuleContext ruleContext,
                                                   Patient patient) {
        // True only when the current quarter has 20339 and the four-quarter total exceeds 1, for
        // example one entry in quartalMinus3 and one now.
        return patient.hasLeistung("20339" , ruleContext.billingQuartal) &&
                patient.getLeistungCount("20339" , Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1, ruleContext.quartalMinus2, ruleContext.quartalMinus3)) > 1;
    }
    
    /**
     * Partner codes arrive through gnr. The annotation's list includes 09340.
     */
    @Rule(name = "Zusatzpauschale für die erste Nachuntersuchung nach erfolgter Hörgeräteversorgung beim Säugling, Kleinkind oder Kind (20339) am Behandlungstag nicht neben der {gnr} abrechenbar",
	    gnr = "09321|09336|20321|20336|09340",
	    action = ActionType.ENTFERNEN,
	    daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean firstFollowUpDailyConflict(RuleContext ruleContext,
                                                   Patient patient,
                                                   String gnr,
                                                   Date date) {
        // Both lookups share the quarter and date, so only same-day pairs count.
        return patient.hasLeistung("20339" , ruleContext.billingQuartal, date) &&
                patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
    }    
    
    
    /**
     * Age rule for 20340 with the > 11 threshold.
     */
    @Rule(name = "Zusatzpauschale für die Nachsorge(n) bei Hörgeräteversorgung beim Säugling, Kleinkind oder Kind (20340) nur bis zum vollendeten 12. Lebensjahr abrechenbar",
	    gnr = "20340",
	    action = ActionType.ENTFERNEN,
	    daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean aftercareAgeLimit(RuleContext ruleContext,
                                                   Patient patient,
                                                   Date date) {
        // Evaluated per date: the same patient can pass on a date before their twelfth birthday
        // and be flagged on a later one.
        return patient.hasLeistung("20340" , ruleContext.billingQuartal, date) &&
                patient.getAlterAnTag(date) > 11;
    }
    
    /**
     * Same-day conflict for 20340, whose partner list includes 20339 and is passed through gnr.
     */
    @Rule(name = "Zusatzpauschale für die Nachsorge(n) bei Hörgeräteversorgung beim Säugling, Kleinkind oder Kind (20340) am Behandlungstag nicht neben der {gnr} abrechenbar",
	    gnr = "09321|09336|20321|20336|20339",
	    action = ActionType.ENTFERNEN,
	    daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean aftercareDailyConflict(RuleContext ruleContext,
                                                   Patient patient,
                                                   String gnr,
                                                   Date date) {
        // True when 20340 and any gnr code fall on the date.
        return patient.hasLeistung("20340" , ruleContext.billingQuartal, date) &&
                patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
    }
    
    /**
     * The reverse of the 20338/20340 case rule, so a case holding both codes fires both rules.
     */
    @Rule(name = "Zusatzpauschale für die Nachsorge(n) bei Hörgeräteversorgung beim Säugling, Kleinkind oder Kind (20340) im Behandlungsfall nicht neben der 20338 abrechenbar",
	    gnr = "20340",
	    action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean aftercareCaseConflict(RuleContext ruleContext,
                                                   Patient patient){
        // Quarter-wide, with no date: any 20340 and any 20338 return true.
        return patient.hasLeistung("20340", ruleContext.billingQuartal) &&
                patient.hasLeistung("20338", ruleContext.billingQuartal);
    }
    
    
    
    /**
     * Once-per-case limit for 20343 within the billing quarter.
     */
    @Rule(name = "Zusatzpauschale bei der Diagnostik des Tinnitus (20343) nur ein Mal im Behandlungsfall abrechenbar",
	    gnr = "20343",
	    action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean tinnitusOncePerCase(RuleContext ruleContext,
                                                   Patient patient){
        // The second 20343 in the quarter makes the count 2 and the result true.
        return patient.getLeistungCount("20343", ruleContext.billingQuartal) > 1;
    }
    
    /**
     * Same-day conflict for 20343; the partner codes come through gnr.
     */
    @Rule(name = "Zusatzpauschale bei der Diagnostik des Tinnitus (20343) am Behandlungstag nicht neben der {gnr} abrechenbar",
	    gnr = "09321|20321",
	    action = ActionType.ENTFERNEN,
	    daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean tinnitusDailyConflict(RuleContext ruleContext,
                                                   Patient patient,
                                                   String gnr,
                                                   Date date){
        // Only 20343 and a gnr code on the same date give true.
        return patient.hasLeistung("20343", ruleContext.billingQuartal, date) &&
                patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
    }
    
    /**
     * Case-wide conflict between 20343 and 09343.
     */
    @Rule(name = "Zusatzpauschale bei der Diagnostik des Tinnitus (20343) im Behandlungsfall nicht neben der 09343 abrechenbar",
	    gnr = "09343",
	    action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean tinnitusCaseConflict(RuleContext ruleContext,
                                                   Patient patient){
        // Both codes anywhere in the billing quarter return true.
        return patient.hasLeistung("20343", ruleContext.billingQuartal) &&
                patient.hasLeistung("09343", ruleContext.billingQuartal);
    }
    
    
    /**
     * The annotation's gnr is 20361, the partner code. The check needs 20360 and 20361 on the same
     * date.
     */
    @Rule(name = "Stimm- und/oder Sprachtherapie in Einzelbehandlung (20360) am Behandlungstag nicht neben der 20361 abrechenbar",
	    gnr = "20361",
	    action = ActionType.ENTFERNEN,
	    daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean therapyDailyConflict(RuleContext ruleContext,
                                                   Patient patient,
                                                   Date date){
        // Example: both on one day give true; on separate days, false.
        return patient.hasLeistung("20360", ruleContext.billingQuartal, date) &&
                patient.hasLeistung("20361", ruleContext.billingQuartal, date);
    }
    
    /**
     * Unlike the rules above, this rule checks a diagnosis rather than a service code; the action
     * is UEBERPRUEFEN.
     */
    @Rule(name = "Zusatzpauschale für die Nachsorge der operativen Behandlung eines Patienten mit chronischer Sinusitis nach ICD J32.- (20364) nur mit entsprechender gesicherter Diagnose abrechenbar",
	    gnr = "20364",
	    action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean sinusitisDiagnosisRequired(RuleContext ruleContext,
                                                   Patient patient){
        // Flags 20364 when hasDiagnoseBeginntMit finds no diagnosis starting with "J32" with the
        // "G" qualifier in the billing quarter. The diagnosis is checked for the whole quarter,
        // not for the date of the 20364.
        return patient.hasLeistung("20364", ruleContext.billingQuartal) &&
                !patient.hasDiagnoseBeginntMit("J32", "G", ruleContext.billingQuartal);
    }
    
    /**
     * Per-day limit for 20364. Its count comes from getLeistungCountFromDate with the treatment
     * date.
     */
    @Rule(name = "Zusatzpauschale für die Nachsorge der operativen Behandlung eines Patienten mit chronischer Sinusitis nach ICD J32.- (20364) nur ein Mal am Behandlungstag abrechenbar",
	    gnr = "20364",
	    action = ActionType.ENTFERNEN,
	    daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean sinusitisOncePerDay(RuleContext ruleContext,
                                                   Patient patient,
                                                   Date date){
        // True once the count returned for that date exceeds 1.
        return patient.getLeistungCountFromDate("20364", ruleContext.billingQuartal, date) > 1;
    }
    
    /**
     * A combined limit: both codes go into one count call as "20364|09364", and the threshold is
     * 10.
     */
    @Rule(name = "Zusatzpauschale für die Nachsorge der operativen Behandlung eines Patienten mit chronischer Sinusitis nach ICD J32.- (20364) und 09364 zusammen höchstens 10 Mal im Behandlungsfall abrechenbar",
	    gnr = "20364/09364",
	    action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean sinusitisCombinedLimit(RuleContext ruleContext,
                                                   Patient patient){
        // The result is true only when getLeistungCount for the pair reports more than 10 in the
        // quarter. A count of exactly 10 passes.
        return patient.getLeistungCount("20364|09364", ruleContext.billingQuartal) > 10;
    }
    
    /**
     * Per-day limit for 20365, with the same form as the 20364 rule.
     */
    @Rule(name = "Zusatzpauschale für die postoperative Nachsorge nach Tympanoplastik Typ II bis V (20365) nur ein Mal am Behandlungstag abrechenbar",
	    gnr = "20365",
	    action = ActionType.ENTFERNEN,
	    daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean tympanoplastyOncePerDay(RuleContext ruleContext,
                                                   Patient patient,
                                                   Date date){
        // A count above 1 for the date returns true.
        return patient.getLeistungCountFromDate("20365", ruleContext.billingQuartal, date) > 1;
    }
    
    /**
     * Combined limit over 20365 and 09365 with a threshold of 4.
     */
    @Rule(name = "Zusatzpauschale für die postoperative Nachsorge nach Tympanoplastik Typ II bis V (20365) und 09365 zusammen höchstens 4 Mal im Behandlungsfall abrechenbar",
	    gnr = "20365/09365",
	    action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean tympanoplastyCombinedLimit(RuleContext ruleContext,
                                                   Patient patient){
        // The pair is counted in one call; 5 or more reported in the quarter returns true, and 4
        // passes.
        return patient.getLeistungCount("20365|09365", ruleContext.billingQuartal) > 4;
    }
    
    /**
     * Per-case cap on 20370 alone, with no partner code.
     */
    @Rule(name = "Zusatzpauschale Abklärung einer Störung der zentral-auditiven Wahrnehmung (20370) höchstens 4 Mal im Behandlungsfall abrechenbar",
	    gnr = "20370",
	    action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean centralAuditionLimit(RuleContext ruleContext,
                                                   Patient patient){
        // The fifth 20370 in the billing quarter makes the count 5, which is above 4, so the
        // result is true.
        return patient.getLeistungCount("20370", ruleContext.billingQuartal) > 4;
    }
    
    /**
     * Once-per-case limit for 20371.
     */
    @Rule(name = "Anwendung und Auswertung des Aachener Aphasietests (AAT) (20371) nur ein Mal im Behandlungsfall abrechenbar",
	    gnr = "20371",
	    action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean aachenAphasiaOnce(RuleContext ruleContext,
                                                   Patient patient){
        // The count is taken over the billing quarter only.
        return patient.getLeistungCount("20371", ruleContext.billingQuartal) > 1;
    }
    
    /**
     * Same-day conflict for 20371; the partner codes arrive through gnr.
     */
    @Rule(name = "Anwendung und Auswertung des Aachener Aphasietests (AAT) (20371) am Behandlungstag nicht neben der {gnr} abrechenbar",
	    gnr = "09324|09325|20324|20325",
	    action = ActionType.ENTFERNEN,
	    daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean aachenAphasiaDailyConflict(RuleContext ruleContext,
                                                   Patient patient,
                                                   String gnr,
                                                   Date date){
        // True when 20371 and any gnr code share the date.
        return patient.hasLeistung("20371", ruleContext.billingQuartal, date) &&
                patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
    }
    
    /**
     * Case-wide conflict for 20371 against codes from other chapters, passed in through gnr.
     */
    @Rule(name = "Anwendung und Auswertung des Aachener Aphasietests (AAT) (20371) im Behandlungsfall nicht neben der {gnr} abrechenbar",
	    gnr = "16371|35600|35601|35602",
	    action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean aachenAphasiaCaseConflict(RuleContext ruleContext,
                                                   Patient patient, 
                                                   String gnr){
        // Any 20371 and any gnr code in the billing quarter give true.
        return patient.hasLeistung("20371", ruleContext.billingQuartal) &&
                patient.hasLeistung(gnr, ruleContext.billingQuartal);
    }
 
    
    @Rule(name = "Pauschale zur Neuverordnung eines Hörgerätes/von Hörgeräten beim Jugendlichen oder Erwachsenen bei Schwerhörigkeit (20372) nur ein Mal im Krankheitsfall abrechenbar",
	    gnr = "20372",
	    action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ})
    public static boolean hearingAidAdultOncePerIllness(RuleContext ruleContext,
                                                   Patient patient){
        // The current quarter must hold 20372 before the four-quarter total is compared. Example:
        // one entry in quartalMinus1 plus one now gives 2 and returns true.
        return patient.hasLeistung("20372", ruleContext.billingQuartal) &&
                patient.getLeistungCount("20372", Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1, ruleContext.quartalMinus2, ruleContext.quartalMinus3)) > 1;
    }
    
    
    /**
     * Same-day conflict for 20372 against 09373 and 20373.
     */
    @Rule(name = "Pauschale zur Neuverordnung eines Hörgerätes/von Hörgeräten beim Jugendlichen oder Erwachsenen bei Schwerhörigkeit (20372) am Behandlungstag nicht neben der 09373, 20373 abrechenbar",
	    gnr = "20372",
	    action = ActionType.ENTFERNEN,
	    daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hearingAidAdultDailyConflict(RuleContext ruleContext,
                                                   Patient patient,
                                                   Date date){
        // Both lookups are bound to the date argument.
        return patient.hasLeistung("20372", ruleContext.billingQuartal, date) &&
                patient.hasLeistung("09373|20373", ruleContext.billingQuartal, date);
    }
    
    /**
     * Case-wide conflict for 20372; the eight-code partner list comes through gnr.
     */
    @Rule(name = "Pauschale zur Neuverordnung eines Hörgerätes/von Hörgeräten beim Jugendlichen oder Erwachsenen bei Schwerhörigkeit (20372) im Behandlungsfall nicht neben der {gnr} abrechenbar",
	    gnr = "09320|09321|09323|09374|20320|20321|20323|20374",
	    action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hearingAidAdultCaseConflict(RuleContext ruleContext,
                                                   Patient patient,
                                                   String gnr){
        // Any 20372 and any gnr code in the billing quarter give true.
        return patient.hasLeistung("20372", ruleContext.billingQuartal) &&
                patient.hasLeistung(gnr, ruleContext.billingQuartal);
    }
    
    
    /**
     * Looks across quarters: the billing quarter must hold 09372 or 20372, and at least one of the
     * three previous quarters must hold either code.
     */
    @Rule(name = "Pauschale zur Neuverordnung eines Hörgerätes/von Hörgeräten beim Jugendlichen oder Erwachsenen bei Schwerhörigkeit (20372) im Krankheitsfall nicht neben der 09372 abrechenbar",
	    gnr = "09372",
	    action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ})
    public static boolean hearingAidAdultIllnessConflict(RuleContext ruleContext,
                                                   Patient patient){
        // Earlier quarters are passed as a list that excludes billingQuartal, so two entries in
        // the current quarter alone never fire this rule. Example: 09372 in quartalMinus1 and
        // 20372 now return true.
        return patient.hasLeistung("09372|20372", ruleContext.billingQuartal) &&
                patient.hasLeistung("09372|20372", Arrays.asList(ruleContext.quartalMinus1, ruleContext.quartalMinus2, ruleContext.quartalMinus3));
    }
    
    
    /**
     * Four-quarter repeat check for 20373, with the same structure as the 20372 rule.
     */
    @Rule(name = "Zusatzpauschale für die erste Nachuntersuchung nach erfolgter Hörgeräteversorgung beim Jugendlichen oder Erwachsenen (20373) nur ein Mal im Krankheitsfall abrechenbar",
	    gnr = "20373",
	    action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ})
    public static boolean adultFirstFollowUpOncePerIllness(RuleContext ruleContext,
                                                   Patient patient){
        // Requires 20373 in the current quarter; the count then spans billingQuartal and the three
        // preceding quarters.
        return patient.hasLeistung("20373", ruleContext.billingQuartal) &&
                patient.getLeistungCount("20373", Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1, ruleContext.quartalMinus2, ruleContext.quartalMinus3)) > 1;
    }
    
    /**
     * Same-day conflict for 20373; the four partner codes come through gnr.
     */
    @Rule(name = "Zusatzpauschale für die erste Nachuntersuchung nach erfolgter Hörgeräteversorgung beim Jugendlichen oder Erwachsenen (20373) am Behandlungstag nicht neben der {gnr} abrechenbar",
	    gnr = "09372|09374|20372|20374",
	    action = ActionType.ENTFERNEN,
	    daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean adultFirstFollowUpDailyConflict(RuleContext ruleContext,
                                                   Patient patient,
                                                   String gnr,
                                                   Date date){
        // True when 20373 and a gnr code fall on the same date.
        return patient.hasLeistung("20373", ruleContext.billingQuartal, date) &&
                patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
    }
    
    /**
     * Case-wide conflict for 20373; the partner codes come through gnr.
     */
    @Rule(name = "Zusatzpauschale für die erste Nachuntersuchung nach erfolgter Hörgeräteversorgung beim Jugendlichen oder Erwachsenen (20373) im Behandlungsfall nicht neben der {gnr} abrechenbar",
	    gnr = "09320|09321|20320|20321",
	    action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean adultFirstFollowUpCaseConflict(RuleContext ruleContext,
                                                   Patient patient,
                                                   String gnr){
        // Quarter-wide: 20373 and any gnr code anywhere in the billing quarter.
        return patient.hasLeistung("20373", ruleContext.billingQuartal) &&
                patient.hasLeistung(gnr, ruleContext.billingQuartal);
    }
    
    /**
     * Cross-quarter conflict between 09373 and 20373, with the same shape as the 09372/20372 rule.
     */
    @Rule(name = "Zusatzpauschale für die erste Nachuntersuchung nach erfolgter Hörgeräteversorgung beim Jugendlichen oder Erwachsenen (20373) im Krankheitsfall nicht neben der 09373 abrechenbar",
	    gnr = "09373",
	    action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ})
    public static boolean adultFirstFollowUpIllnessConflict(RuleContext ruleContext,
                                                   Patient patient){
        // The current quarter must hold either code and a previous quarter must hold either code.
        // Example: 20373 in quartalMinus3 and 20373 now return true.
        return patient.hasLeistung("09373|20373", ruleContext.billingQuartal) &&
                patient.hasLeistung("09373|20373", Arrays.asList(ruleContext.quartalMinus1, ruleContext.quartalMinus2, ruleContext.quartalMinus3));
    }
    
    
    /**
     * Four-quarter limit for 20374 with a threshold of 2 instead of 1.
     */
    @Rule(name = "Zusatzpauschale für die Nachsorge(n) bei Hörgeräteversorgung beim Jugendlichen oder Erwachsenen (20374) höchstens zwei Mal im Krankheitsfall abrechenbar",
	    gnr = "20374",
	    action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ})
    public static boolean adultAftercareTwicePerIllness(RuleContext ruleContext,
                                                   Patient patient){
        // Example: one entry in quartalMinus2, one in quartalMinus1 and one now give 3, which is
        // above 2, so the result is true. Two entries in total pass.
        return patient.hasLeistung("20374", ruleContext.billingQuartal) &&
                patient.getLeistungCount("20374", Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1, ruleContext.quartalMinus2, ruleContext.quartalMinus3)) > 2;
    }
    
    /**
     * Same-day conflict for 20374 against 09373 and 20373.
     */
    @Rule(name = "Zusatzpauschale für die Nachsorge(n) bei Hörgeräteversorgung beim Jugendlichen oder Erwachsenen (20374) am Behandlungstag nicht neben der 09373, 20373 abrechenbar",
	    gnr = "20374",
	    action = ActionType.ENTFERNEN,
	    daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean adultAftercareDailyConflict(RuleContext ruleContext,
                                                   Patient patient,
                                                   Date date){
        // Both lookups share the quarter and date, so only same-day pairs count.
        return patient.hasLeistung("20374", ruleContext.billingQuartal, date) &&
                patient.hasLeistung("09373|20373", ruleContext.billingQuartal, date);
    }
    
    /**
     * Case-wide conflict for 20374; the seven partner codes arrive through gnr.
     */
    @Rule(name = "Zusatzpauschale für die Nachsorge(n) bei Hörgeräteversorgung beim Jugendlichen oder Erwachsenen (20374) im Behandlungsfall nicht neben der {gnr} abrechenbar",
	    gnr = "09320|09321|09372|09374|20320|20321|20372",
	    action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean adultAftercareCaseConflict(RuleContext ruleContext,
                                                   Patient patient,
                                                   String gnr){
        // Any 20374 and any gnr code in the billing quarter give true.
        return patient.hasLeistung("20374", ruleContext.billingQuartal) &&
                patient.hasLeistung(gnr, ruleContext.billingQuartal);
    }
    
    
    @Rule(name = "Zuschlag zu den Gebührenordnungspositionen 20373 und 20374 für die Koordination des Arztes mit dem Hörgeräteakustiker (20375), erfordert als Zuschlag für die Ansetzung die 20373 oder die 20374.",
	    gnr = "20373/20374",
	    action = ActionType.NACHTRAGEN
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ})
    public static boolean coordinationAddOnRequired(RuleContext ruleContext,
                                                   Patient patient,
                                                   String gnr){
        // True when 20375 is in the current quarter and neither 20373 nor 20374 appears in the
        // current or previous quarter. A 20374 in quartalMinus1 is enough to return false.
        return patient.hasLeistung("20375", ruleContext.billingQuartal) &&
                !patient.hasLeistung("20373|20374", Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1));
    }
    
    /**
     * Per-day limit for 20375.
     */
    @Rule(name = "Zuschlag zur 20373, 20374 für die Koordination des Arztes mit dem Hörgeräteakustiker (20375), nur ein Mal am Behandlungstag abrechenbar",
	    gnr = "20375",
	    action = ActionType.ENTFERNEN,
	    daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean coordinationAddOnOncePerDay(RuleContext ruleContext,
                                                   Patient patient,
                                                   Date date){
        // A count above 1 for the treatment date returns true.
        return patient.getLeistungCountFromDate("20375", ruleContext.billingQuartal, date) > 1;
    }
    
    /**
     * Per-case cap of two for 20375.
     */
    @Rule(name = "Zuschlag zur 20373, 20374 für die Koordination des Arztes mit dem Hörgeräteakustiker (20375), höchstens 2 Mal im Behandlungsfall abrechenbar",
	    gnr = "20375",
	    action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean coordinationAddOnCaseLimit(RuleContext ruleContext,
                                                   Patient patient){
        // The third 20375 in the quarter brings the count to 3 and returns true.
        return patient.getLeistungCount("20375", ruleContext.billingQuartal) > 2;
    }
    
    /**
     * Case-wide conflict between 20375 and 09375; the 09375 lookup runs first.
     */
    @Rule(name = "Zuschlag zur 20373, 20374 für die Koordination des Arztes mit dem Hörgeräteakustiker (20375), im Behandlungsfall nicht neben der 09375 abrechenbar",
	    gnr = "20375",
	    action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean coordinationAddOnCaseConflict(RuleContext ruleContext,
                                                   Patient patient){
        // Any 09375 and any 20375 in the billing quarter give true.
        return patient.hasLeistung("09375", ruleContext.billingQuartal) &&
                patient.hasLeistung("20375", ruleContext.billingQuartal);
    }
    
    
    /**
     * Dependency rule for 20377 over the current and previous quarter. The gnr parameter is not
     * read in the body.
     */
    @Rule(name = "Zuschlag zur 20339, 20340 für die Koordination des Arztes mit dem Hörgeräteakustiker (20377), nur neben der 20339, 20340 abrechenbar",
	    gnr = "20339/20340",
	    action = ActionType.NACHTRAGEN
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ})
    public static boolean coordinationSecondAddOnRequired(RuleContext ruleContext,
                                                   Patient patient,
                                                   String gnr){
        // Example: 20377 now and 20339 only in quartalMinus1 make the negated lookup false, so the
        // method returns false.
        return patient.hasLeistung("20377", ruleContext.billingQuartal) &&
                !patient.hasLeistung("20339|20340", Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1));
    }
    
    /**
     * Per-day limit for 20377.
     */
    @Rule(name = "Zuschlag zur 20339, 20340 für die Koordination des Arztes mit dem Hörgeräteakustiker (20377), nur ein Mal am Behandlungstag abrechenbar",
	    gnr = "20377",
	    action = ActionType.ENTFERNEN,
	    daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean coordinationSecondOncePerDay(RuleContext ruleContext,
                                                   Patient patient,
                                                   Date date){
        // True once the count returned for that date exceeds 1.
        return patient.getLeistungCountFromDate("20377", ruleContext.billingQuartal, date) > 1;
    }
    
    /**
     * Per-case cap of two for 20377.
     */
    @Rule(name = "Zuschlag zur 20339, 20340 für die Koordination des Arztes mit dem Hörgeräteakustiker (20377), höchstens 2 Mal im Behandlungsfall abrechenbar",
	    gnr = "20377",
	    action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean coordinationSecondCaseLimit(RuleContext ruleContext,
                                                   Patient patient){
        // Three or more 20377 in the billing quarter return true.
        return patient.getLeistungCount("20377", ruleContext.billingQuartal) > 2;
    }
    
    
    /**
     * Dependency rule for 20378 with the same two-quarter lookback and partner pair as the 20377
     * rule. The gnr parameter is not read in the body.
     */
    @Rule(name = "Zuschlag zur 20339, 20340 für die Koordination des Arztes mit pädagogischen Einrichtungen (20378), nur neben der 20339, 20340 abrechenbar",
	    gnr = "20339/20340",
	    action = ActionType.NACHTRAGEN
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ})
    public static boolean pedagogicalAddOnRequired(RuleContext ruleContext,
                                                   Patient patient,
                                                   String gnr){
        // True when 20378 is billed now and neither 20339 nor 20340 appears in the current or
        // previous quarter.
        return patient.hasLeistung("20378", ruleContext.billingQuartal) &&
                !patient.hasLeistung("20339|20340", Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1));
    }
    
    /**
     * Per-day limit for 20378.
     */
    @Rule(name = "Zuschlag zur 20339, 20340 für die Koordination des Arztes mit pädagogischen Einrichtungen (20378), nur ein Mal am Behandlungstag abrechenbar",
	    gnr = "20378",
	    action = ActionType.ENTFERNEN,
	    daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean pedagogicalAddOnOncePerDay(RuleContext ruleContext,
                                                   Patient patient,
                                                   Date date){
        // The count for the treatment date must stay at 1 or below, or the result is true.
        return patient.getLeistungCountFromDate("20378", ruleContext.billingQuartal, date) > 1;
    }
    
    /**
     * Per-case cap of two for 20378, the last of three 20378 rules.
     */
    @Rule(name = "Zuschlag zur 20339, 20340 für die Koordination des Arztes mit pädagogischen Einrichtungen (20378), höchstens 2 Mal im Behandlungsfall abrechenbar",
	    gnr = "20378",
	    action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean pedagogicalAddOnCaseLimit(RuleContext ruleContext,
                                                   Patient patient){
        // The third entry in the billing quarter makes the count 3 and returns true.
        return patient.getLeistungCount("20378", ruleContext.billingQuartal) > 2;
    }
    

}
