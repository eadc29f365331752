package com.bellano.kvdt.optimizer.rules.hzv.bkk;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;

// HzV rules of the Bavarian AOK contract: skin cancer screening, prostate
// screening, aneurysm counseling, and child and youth checkups.
@Rules(RuleCategory.HZV)
public class AokHzvRules {

	private static int counter = 0;

	/**
	 * HzV AOK Hautkrebsscreening zusätzlich zur Gesundheitsuntersuchung 01746 ist
	 * alle 2 Kalenderjahre abrechenbar
	 */
	@Rule(name = "HzV AOK Hautkrebsscreening zus\u00e4tzlich zur Gesundheitsuntersuchung (01746) ist alle 2 Kalenderjahre abrechenbar",
			action = ActionType.POTENTIAL,
			gnr = "01746",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.HAUSARZT)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean canBillSkinCancerScreeningAfterCheckup(RuleContext context, Patient patient) {

		// Nicht eintragen wenn ein Hautkrebsscreening (01745|01746) dieses oder
		// zurückliegendes Jahr abgerechnet wurde
		if (patient.hasLeistung("01745|01746", Quartal.getBisVorjahr(context.billingQuartal))) {
			// The plain codes are looked up here, not the contract-prefixed ones. Any 01745 or
			// 01746 in the window stops the suggestion before the flat-rate and age checks run.
			return false;
		}

		// Nicht eintragen wenn die Ziffer 0004 in diesem Quartal abgerechnet wurde
		if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), context.billingQuartal)) {
			return false;
		}

		// Nur wenn eine HzV-Pauschale (0000|0001|0002) in diesem Quartal abgerechnet wurde
		if (!patient.hasHzvLeistungBeginntMit("0000|0001|0002", Hzv.BAYERN_AOK, context.billingQuartal)) {
			// This requires a flat rate in the quarter, not just any HzV code. Patients seen only
			// for other services get no suggestion.
			return false;
		}

		// Erst ab 35 Jahren am Tag der ersten HzV-Pauschale
		if (patient.getAlterAnTag(patient
				.getLeistungBeginntMit(Hzv.BAYERN_AOK.gnr("0000|0001|0002"), 1L, context.billingQuartal).getDatum()) <= 34) {
			// The age is taken on the date of the first flat-rate record in the quarter, not the
			// billing date. The flat-rate check above is what this lookup relies on to find a
			// record, since getDatum is called on the result directly. Age 34 on that day returns
			// false. Age 35 lets the rule continue.
			return false;
		}

		// This final guard looks up the contract-prefixed codes through Hzv.BAYERN_AOK.gnr, while
		// the first check in this method uses the plain codes. Neither lookup may find a screening
		// in the window for the rule to suggest 01746.
		return !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01745"), Quartal.getBisVorjahr(context.billingQuartal))
				&& !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01746"), Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * HzV AOK Zuschlag Hautkrebsscreening 01746 ohne Gesundheitsuntersuchung 
	 * 01732 eventuell als Hautkrebsscreening 01745 abrechenbar
	 */
	@Rule(name = "HzV AOK Zuschlag Hautkrebsscreening (01746) ohne Gesundheitsuntersuchung (01732), eventuell als 01745 abrechenbar",
			action = ActionType.UEBERPRUEFEN,
			gnr = "01746",
			hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean skinCancerSurchargeWithoutCheckup(RuleContext context, Patient patient) {

		// This is only flagged for review, not removal. Both codes are checked in the same
		// quarter, so a 01732 in another quarter still leads to the hint.
		return    patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01746"), context.billingQuartal) 
				&& !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01732"), context.billingQuartal);
	}

	
	/**
     * HzV AOK: Die Hautkrebsvorsorgeleistungen 01745 und 01746 sind innerhalb von
     * 2 Kalenderjahren nur einmal und nicht nebeneinander abrechenbar.
     */
	@Rule(name = "HzV AOK Hautkrebsscreening und Zuschlag Hautkrebsscreening sind innerhalb von 2 Kalenderjahren nur 1 Mal und nicht nebeneinander abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "01745|01746",
			hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean removeDuplicateSkinCancerScreening(RuleContext context, Patient patient, String gnr) {
		// Both codes are counted together from the billing quarter back through the previous year.
		// Only the code passed in as gnr must sit in the current quarter. For example, 01745 last
		// year plus 01746 this quarter gives a count of 2, so 01746 is flagged. A single screening
		// gives 1 and is left alone.
		return    patient.hasLeistung(Hzv.BAYERN_AOK.gnr(gnr), context.billingQuartal)
				&& (   patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("01745|01746"), Quartal.getBisVorjahr(context.billingQuartal)) > 1 );
	}

	/**
	 * HzV AOK Hautkrebsscreening 01745 ist nur durch den Betreuungsarzt
	 * (HzV-Pauschale 0000|0001|0002 im Quartal) abrechenbar
	 */
	@Rule(name = "HzV AOK Hautkrebsscreening ohne Gesundheitsuntersuchung (01745) ist nur durch den Betreuungsarzt abrechenbar", 
			action = ActionType.ENTFERNEN, 
			gnr = "01745",
			hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean skinCancerScreeningRequiresCaregiver(RuleContext context, Patient patient) {
		// The caregiver here is whoever billed one of the flat rates 0000, 0001 or 0002 in the
		// same quarter. Without one of them, 01745 is marked for removal.
		return		 patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01745"), context.billingQuartal)
				&& !patient.hasHzvLeistungBeginntMit("0000|0001|0002", Hzv.BAYERN_AOK, context.billingQuartal);
	}

	
	/**
	 * HzV AOK Beratung zum Bauchaortenaneurysmascreening 1791A ist nur durch den
	 * Betreuungsarzt (HzV-Pauschale 0000|0001|0002 im Quartal) abrechenbar
	 */
	@Rule(name = "HzV AOK Beratung zum Bauchaortenaneurysmascreening (1791A) ist nur durch den Betreuungsarzt abrechenbar", 
			action = ActionType.ENTFERNEN, 
			gnr = "1791A",
			hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean aneurysmCounselingRequiresCaregiver(RuleContext context, Patient patient) {
		// This uses the same caregiver test as for 01745. 1791A is removed when no flat rate 0000,
		// 0001 or 0002 exists in the billing quarter.
		return    patient.hasLeistung(Hzv.BAYERN_AOK.gnr("1791A"), context.billingQuartal)
			   && !patient.hasHzvLeistungBeginntMit("0000|0001|0002", Hzv.BAYERN_AOK, context.billingQuartal);
	}
	
	
	/**
	 * HzV AOK Hautkrebsscreening zusätzlich zur Gesundheitsuntersuchung 01746 ist
	 * nur durch den Betreuungsarzt (HzV-Pauschale 0000|0001|0002 im Quartal) abrechenbar
	 */
	@Rule(name = "HzV AOK Hautkrebsscreening zus\u00e4tzlich zur Gesundheitsuntersuchung (01746) ist nur durch den Betreuungsarzt abrechenbar", 
			action = ActionType.ENTFERNEN, 
			gnr = "01746",
			hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean skinCancerSurchargeRequiresCaregiver(RuleContext context, Patient patient) {		
		// This uses the same caregiver test. A 01746 in a quarter without flat rate 0000, 0001 or
		// 0002 is marked for removal, independent of the age and interval rules.
		return		 patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01746"), context.billingQuartal)
				&& !patient.hasHzvLeistungBeginntMit("0000|0001|0002", Hzv.BAYERN_AOK, context.billingQuartal); 
	}

	
	/**
	 * HzV AOK Krebsvorsorge Mann 01731 möglich
	 */
	@Rule(name = "HzV AOK Krebsvorsorge Mann (01731) m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "01731",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.HAUSARZT_UROLOGIE)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean prostateScreeningPossibleForMen(RuleContext context, Patient patient) {

		// Nicht eintragen wenn die Ziffer 0004 in diesem Quartal abgerechnet wurde
		if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), context.billingQuartal)) {
			return false;
		}
		
		// Nicht eintragen wenn bereits seit Jahresanfang abgerechnet
		if (patient.hasLeistung("01731", Quartal.getBisJahresanfang(context.billingQuartal))) {
			return false;
		}
		
		// The && order matters. The 0000 check runs first, so getLeistung below finds a record
		// before getDatum is called on it. Age > 44 means the patient is at least 45 on the day of
		// the first 0000 in the quarter. "M".equals keeps a null gender from throwing; such a
		// patient simply does not qualify.
		return    patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal)
			   && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01731"), Quartal.getBisJahresanfang(context.billingQuartal))
			   && patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) > 44
			   && "M".equals(patient.getGeschlecht());
	}


	/**
	 * HzV AOK Krebsvorsorge Mann 01731 ist erst ab einem Alter von 45 Jahren 
	 * +  1 Tag abrechenbar
	 */
	@Rule(name = "HzV AOK Krebsvorsorge Mann (01731) ist erst ab einem Alter von 45 Jahren +1 Tag abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "01731",
			hzv = Hzv.BAYERN_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean prostateScreeningMinimumAge(RuleContext context, Patient patient, Date rechnungsdatum) {
			// This is evaluated once per billing date because of daily = true. It compares the age
			// on that date against 45. A patient who is 44 on the treatment day is flagged. From
			// the 45th birthday on, the entry stays.
			return 		   patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01731"), context.billingQuartal, rechnungsdatum) 
					   && patient.getAlterAnTag(rechnungsdatum) < 45;
	}


	/**
	 * HzV AOK Krebsvorsorge Mann 01731 nur einmal im Kalenderjahr
	 */
	@Rule(name = "HzV AOK Krebsvorsorge Mann (01731) ist nur ein Mal im Kalenderjahr abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "01731",
			hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean prostateScreeningOncePerYear(RuleContext context, Patient patient) {

		// Only a quarter that itself holds 01731 is flagged. Earlier duplicates are not removed
		// from quarters already billed.
		if (!patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01731"), context.billingQuartal)) {
			return false;
		}
		
		// The count runs from the start of the year up to the current quarter. Reaching here means
		// at least one 01731 is in the current quarter. For example, 01731 in the first and third
		// quarter, billed in the third, gives a count of 2 and is flagged. A lone 01731 gives 1
		// and stays.
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("01731"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
	}

	
	/**
	 * HzV Krebsvorsorge Mann ist nur bei Männern abrechenbar
	 */
	@Rule(name = "HzV AOK Krebsvorsorge Mann (01731) ist nur bei M\u00e4nnern abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "01731",
			hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean prostateScreeningMaleOnly(RuleContext context, Patient patient) {
		// A null or any non-"M" gender counts as not male. A patient with no gender recorded and a
		// 01731 in the quarter is therefore flagged.
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01731"), context.billingQuartal) && !"M".equals(patient.getGeschlecht());
	}

	
	/**
	 * HzV AOK für die Krebsvorsorge Mann 01731 muss die Vorsorgediagnose Z12.5 gesichert für  
	 * die Abrechnung vorgesehen sein.
	 */
	@Rule(name = "HzV AOK f\u00fcr die Krebsvorsorge Mann (01731) ist die Vorsorgediagnose Z12.5 gesichert zur Abrechung vorgesehen",
			action = ActionType.UEBERPRUEFEN,
			gnr = "01731",
			hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean prostateDiagnosisNotRecorded(RuleContext context, Patient patient) {
		// This is paired with the rule below. One fires when 01731 lacks a secured Z12.5, the
		// other when a secured Z12.5 lacks 01731. For a given quarter at most one of them is true.
		return    patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01731"), context.billingQuartal) 
			   && !patient.hasDiagnose("Z12.5", true, context.billingQuartal); 
	}
	

	/**
	 * HzV AOK Vorsorgediagnose Z12.5 gesichert wurde abgerechnet, 
	 * die Krebsvorsorge Mann 01731 wurde vergessen
	 */
	@Rule(name = "HzV AOK Vorsorgediagnose Z12.5 gesichert wurde abgerechnet, die Krebsvorsorge Mann (01731) in der Ansetzung vergessen",
			action = ActionType.NACHTRAGEN,
			gnr = "01731",
			hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean prostateScreeningMissingFromBilling(RuleContext context, Patient patient) {
		// The true argument restricts the match to the secured diagnosis, as the rule name states.
		// A Z12.5 that is not secured does not suggest adding 01731.
		return    !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01731"), context.billingQuartal) 
			   && patient.hasDiagnose("Z12.5", true, context.billingQuartal); 
	}

	
	
	/**
	 * Kindervorsorgeuntersuchung U2 01712 möglich
	 */
	@Rule(name = "HzV AOK Kindervorsorgeuntersuchung U2 (01712) ist m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "01712",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(value = {Quartale.AQ, Quartale.VQ})
	public static boolean childCheckupU2Possible(RuleContext context, Patient patient) {

		// U2
		return	!patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01712"), Arrays.asList(context.billingQuartal, context.quartalMinus1))
				&& patient.getAlterInTage() > (3 - 1)
				&& patient.getAlterInTage() < 15;
	}
	
	
	/**
	 * Kindervorsorgeuntersuchung U3 01713 möglich
	 */
	@Rule(name = "HzV AOK Kindervorsorgeuntersuchung U3 (01713) ist m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "01713",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(value = {Quartale.AQ, Quartale.VQ})
	public static boolean childCheckupU3Possible(RuleContext context, Patient patient) {

		// U3
		return	!patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01713"), Arrays.asList(context.billingQuartal, context.quartalMinus1))
				&& patient.getAlterInTage() > (15 - 1)
				&& patient.getAlterInTage() < 50;
	}
	

	/**
	 * Kindervorsorgeuntersuchung U4 01714 möglich
	 */
	@Rule(name = "HzV AOK Kindervorsorgeuntersuchung U4 (01714) ist m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "01714",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(value = {Quartale.AQ, Quartale.VQ})
	public static boolean childCheckupU4Possible(RuleContext context, Patient patient) {

		// U4
		return	! patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01714"), Arrays.asList(context.billingQuartal, context.quartalMinus1))
				&& patient.getAlterInTage() > (31 - 1)
				&& patient.getAlterInTage() < 136;
	}
	

	/**
	 * Kindervorsorgeuntersuchung U5 01715 möglich
	 */
	@Rule(name = "HzV AOK Kindervorsorgeuntersuchung U5 (01715) ist m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "01715",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(value = {Quartale.AQ, Quartale.VQ})
	public static boolean childCheckupU5Possible(RuleContext context, Patient patient) {

		// U5
		return	!patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01715"), Arrays.asList(context.billingQuartal, context.quartalMinus1))
				&& patient.getAlterInTage() > (121 - 1)
				&& patient.getAlterInTage() < 241;
	}
		

	/**
	 * Kindervorsorgeuntersuchung U6 01716 möglich
	 */
	@Rule(name = "HzV AOK Kindervorsorgeuntersuchung U6 (01716) ist m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "01716",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(value = {Quartale.AQ, Quartale.VQ})
	public static boolean childCheckupU6Possible(RuleContext context, Patient patient) {

		// U6
		return	!patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01716"), Arrays.asList(context.billingQuartal, context.quartalMinus1))
				&& patient.getAlterInTage() > (241 - 1)
				&& patient.getAlterInTage() < 421;
	}
		

	/**
	 * Kindervorsorgeuntersuchung U7 01717 möglich
	 */
	@Rule(name = "HzV AOK Kindervorsorgeuntersuchung U7 (01717) ist m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "01717",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(value = {Quartale.AQ, Quartale.VQ})
	public static boolean childCheckupU7Possible(RuleContext context, Patient patient) {

		// U7
		return	!patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01717"), Arrays.asList(context.billingQuartal, context.quartalMinus1))
				&& patient.getAlterInTage() > (571 - 1)
				&& patient.getAlterInTage() < 811;
	}
	

	/**
	 * Kindervorsorgeuntersuchung U7a 01723 möglich
	 */
	@Rule(name = "HzV AOK Kindervorsorgeuntersuchung U7a (01723) ist m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "01723",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(value = {Quartale.AQ, Quartale.VQ})
	public static boolean childCheckupU7aPossible(RuleContext context, Patient patient) {

		// U7a
		return	!patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01723"), Arrays.asList(context.billingQuartal, context.quartalMinus1))
				&& patient.getAlterInTage() > (961 - 1)
				&& patient.getAlterInTage() < 1141;
	}
	

	/**
	 * Kindervorsorgeuntersuchung U8 01718 möglich
	 */
	@Rule(name = "HzV AOK Kindervorsorgeuntersuchung U8 (01718) ist m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "01718",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(value = {Quartale.AQ, Quartale.VQ})
	public static boolean childCheckupU8Possible(RuleContext context, Patient patient) {

		// U8
		return	! patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01718"), Arrays.asList(context.billingQuartal, context.quartalMinus1))
				&& patient.getAlterInTage() > (1261 - 1)
				&& patient.getAlterInTage() < 1501;
	}
	
	
	/**
	 * Kindervorsorgeuntersuchung U9 01719 möglich
	 */
	@Rule(name = "HzV AOK Kindervorsorgeuntersuchung U9 (01719) ist m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "01719",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ})
	public static boolean childCheckupU9Possible(RuleContext context, Patient patient) {

		// U9
		return	! patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01719"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2))
				&& patient.getAlterInTage() > (1711 - 1)
				&& patient.getAlterInTage() < 1981;
	}
	

	/**
	 * Kindervorsorgeuntersuchung U10 1725 möglich
	 */
	@Rule(name = "HzV AOK Kindervorsorgeuntersuchung U10 (1725) ist m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "1725",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(value = {Quartale.BIS_VORJAHR})
	public static boolean childCheckupU10Possible(RuleContext context, Patient patient) {

		// U10
		return	 patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal)
			 && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("1725"), Quartal.getBisVorjahr(context.billingQuartal))
			&& patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) > 6
			&& patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) <  9;
	}
	
	
	/**
	 * Kindervorsorgeuntersuchung U11 1726 möglich
	 */
	@Rule(name = "HzV AOK Kindervorsorgeuntersuchung U11 (1726) ist m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "1726",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(value = {Quartale.BIS_VORJAHR})
	public static boolean childCheckupU11Possible(RuleContext context, Patient patient) {

		// U11
		return	 patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal)
			 && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("1726"), Quartal.getBisVorjahr(context.billingQuartal))
			&& patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) > 8
			&& patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) < 11;
	}
	

	/**
	 * Jugendvorsorgeuntersuchung J1 01720 möglich
	 */
	@Rule(name = "HzV AOK Jugendvorsorgeuntersuchung J1 (01720) ist m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "01720",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(value = {Quartale.BIS_VORVORJAHR})
	public static boolean youthCheckupJ1Possible(RuleContext context, Patient patient) {

		// J1
		return		 patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal)
				&& !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01720"), Quartal.getBisVorvorjahr(context.billingQuartal))
				&& patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) > 11
				&& patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) < 16;
	}
	

	/**
	 * Jugendvorsorgeuntersuchung J2 1724 möglich
	 */
	@Rule(name = "HzV AOK Jugendvorsorgeuntersuchung J2 (1724) ist m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "1724",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(value = {Quartale.BIS_VORJAHR})
	public static boolean youthCheckupJ2Possible(RuleContext context, Patient patient) {

		// J2
		return    patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal)
			   && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("1724"), Quartal.getBisVorjahr(context.billingQuartal))
			   && patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) > 15
			   && patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) < 18;
	}
	


	/**
	 * HzV AOK Hautkrebsscreening zur Gesundheitsuntersuchung 01746 ist erst ab einem Alter von  
	 * 35 Jahren + 1 Tag abrechenbar
	 */
	@Rule(name = "HzV AOK Hautkrebsscreening zur Gesundheitsuntersuchung (01746) ist erst ab einem Alter von 35 Jahren +1 Tag abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "01746",
			hzv = Hzv.BAYERN_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean skinCancerScreeningMinimumAge35(RuleContext context, Patient patient, Date rechnungsdatum) {
			// This is a per-date check like the 01731 age rule. Age 34 on the billing date flags
			// 01746. Age 35 or older passes.
			return 		   patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01746"), context.billingQuartal, rechnungsdatum) 
					   && patient.getAlterAnTag(rechnungsdatum) < 35;
	}


	
	/**
	 * HzV AOK Hautkrebsscreening 01745 ist erst ab einem Alter von  
	 * 18 Jahren + 1 Tag abrechenbar
	 */
	@Rule(name = "HzV AOK Hautkrebsscreening (01745) ist erst ab einem Alter von 18 Jahren +1 Tag abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "01745",
			hzv = Hzv.BAYERN_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean skinCancerScreeningMinimumAge18(RuleContext context, Patient patient, Date rechnungsdatum) {
			// This is a per-date check. Age 17 on the billing date flags 01745. Age 18 or older
			// passes.
			return 		   patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01745"), context.billingQuartal, rechnungsdatum) 
					   && patient.getAlterAnTag(rechnungsdatum) < 18;
	}

	
}
