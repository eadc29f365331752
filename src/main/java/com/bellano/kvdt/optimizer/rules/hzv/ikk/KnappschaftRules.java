/*
 * Billing-check predicates for the Hzv.SN_KBS contract, grouped by the @Rules, @RulePrerequisite
 * and @Rule annotations. Two prerequisites test the KV region and whether the patient is eligible.
 * Every @Rule method reads the patient's billed codes and diagnoses for context.billingQuartal, or
 * for a wider range built by Quartal helpers, and returns true when the finding in its rule name
 * holds; the ActionType in its annotation names the resulting action. Methods marked daily = true
 * take a Date and pass it on, so their checks concern that one day. No method keeps state; each
 * depends only on its arguments and the class constant.
 */
package com.bellano.kvdt.optimizer.rules.hzv.ikk;

import com.bellano.kvdt.data.ChronicCodeSets;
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
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Date;

/**
 * The class has only static members. Most codes are resolved through Hzv.SN_KBS.gnr, so they refer
 * to this contract's code space; a few checks use plain code strings or Hzv.SN_AOK on purpose.
 */
@Rules(RuleCategory.HZV)
public class KnappschaftRules {

	/**
	 * Pipe-separated list of IK numbers that isEligibleKbsPatient hands to Patient.hasIk as one
	 * string. To change eligibility, edit this string and keep the same pipe-separated form.
	 */
	private static final String ALLOWED_IKS = "100105006|100705002|101005007|101305000|101505002|102105000|103105002|103505006|104405007|105505001|106005008|106205000|106305001|106405002|106505003|106905007|107405004|107705007|107805008|108005002|108405006|109305007|109505009|109705001|109905003|109906048|109906710|109906914|109906925|109919500|109990508|109990553";

	/**
	 * Practice-level prerequisite: it takes no patient and is true only when RuleContext.isKv
	 * accepts the name "Sachsen".
	 */
	@RulePrerequisite
	public static boolean isSachsen(RuleContext context) {
		return context.isKv("Sachsen");
	}

	/**
	 * Patient-level prerequisite joining three tests with short-circuit &&: the patient's IK must
	 * match ALLOWED_IKS, the context must treat them as an HzV patient, and they must hold the
	 * SN_KBS contract. A patient whose IK is not listed is rejected without the other two calls
	 * being made.
	 */
	@RulePrerequisite
	public static boolean isEligibleKbsPatient(RuleContext context, Patient patient) {
		return patient.hasIk(ALLOWED_IKS)
				&& context.isHzvPatient(patient)
				&& patient.hasHzvVertrag(Hzv.SN_KBS);
	}

	/**
	 * getLeistungCount counts every 0004 entry in the billing quarter, so two entries give 2 > 1
	 * and the rule fires, while a single entry gives false.
	 */
	@Rule( name = "HzV Knappschaft Vertreterpauschale (0004) nur 1 Mal im Behandlungsfall abrechenbar",
		action = ActionType.ENTFERNEN, gnr="0004", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean vertreterpauschaleRepeated( RuleContext context, Patient patient ) {
		return patient.getLeistungCount( Hzv.SN_KBS.gnr("0004"), context.billingQuartal ) > 1;
	}

	/**
	 * Both hasLeistung calls receive today, so 0005 is flagged only when 0004 and 0005 share a
	 * date; 0004 on one day and 0005 on the next gives false.
	 */
	@Rule( name = "HzV Knappschaft Zielauftragspauschale (0005) am gleichen Tag nicht neben Vertreterpauschale abrechenbar",
		action = ActionType.ENTFERNEN, gnr="0005", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean zielauftragNextToVertreter( RuleContext context, Patient patient, Date today ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("0004"), context.billingQuartal, today )
			&& patient.hasLeistung( Hzv.SN_KBS.gnr("0005"), context.billingQuartal, today );
	}

	/**
	 * Returns false as soon as 0000 appears anywhere in the quarter, so any 0000 entry meets the
	 * contact requirement whatever its date. Otherwise the result is true only if 0004 is billed;
	 * a quarter with neither code gives false.
	 */
	@Rule( name = "HzV Knappschaft Vertreterpauschale (0004) benötigt mind. einen Arzt-Patienten-Kontakt",
		action = ActionType.ENTFERNEN, gnr="0004", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean vertreterRequiresContact( RuleContext context, Patient patient ) {
		if ( patient.hasLeistung( Hzv.SN_KBS.gnr("0000"), context.billingQuartal ) ) {
			return false;
		}

		return patient.hasLeistung( Hzv.SN_KBS.gnr("0004"), context.billingQuartal );
	}

	/**
	 * Same guard-then-check pattern as vertreterRequiresContact, applied to 0005: any 0000 in the
	 * quarter clears it, otherwise a billed 0005 triggers removal.
	 */
	@Rule( name = "HzV Knappschaft Zielauftragspauschale (0005) benötigt mind. einen Arzt-Patienten-Kontakt",
		action = ActionType.ENTFERNEN, gnr="0005", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean zielauftragRequiresContact( RuleContext context, Patient patient ) {
		if ( patient.hasLeistung( Hzv.SN_KBS.gnr("0000"), context.billingQuartal ) ) {
			return false;
		}

		return patient.hasLeistung( Hzv.SN_KBS.gnr("0005"), context.billingQuartal );
	}

	/**
	 * Counts 0001 over the whole quarter. A count of 1 passes, and 2 or more fires because the
	 * test is strictly greater than one.
	 */
	@Rule( name = "HzV Knappschaft Betreuung von Palliativpatienten (0001) nur 1 Mal im Behandlungsfall abrechenbar",
		action = ActionType.ENTFERNEN, gnr="0001", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean palliativeCareRepeated( RuleContext context, Patient patient ) {
		return patient.getLeistungCount( Hzv.SN_KBS.gnr("0001"), context.billingQuartal ) > 1;
	}

	/**
	 * A review rule rather than a removal: true only when 0000 and 0001 are both billed on the
	 * given date. The parameter is named date here but plays the same role as today in the other
	 * daily rules.
	 */
	@Rule( name = "HzV Knappschaft Betreuung von Palliativpatienten (0001) am Behandlungstag nicht neben 0000 abrechenbar",
		action = ActionType.UEBERPRUEFEN, gnr="0001", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean palliativeCareNextToContact( RuleContext context, Patient patient, Date date ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("0000"), context.billingQuartal, date )
			&& patient.hasLeistung( Hzv.SN_KBS.gnr("0001"), context.billingQuartal, date );
	}

	/**
	 * Flags 0001 for review when the quarter has no 0000 at all. A 0000 on any day of the quarter
	 * returns false at once, and a quarter without 0001 also gives false.
	 */
	@Rule( name = "HzV Knappschaft Betreuung von Palliativpatienten (0001) benötigt mind. einen Arzt-Patienten-Kontakt im Behandlungsfall",
		action = ActionType.UEBERPRUEFEN, gnr="0001", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean palliativeCareRequiresContact( RuleContext context, Patient patient ) {
		if ( patient.hasLeistung( Hzv.SN_KBS.gnr("0000"), context.billingQuartal ) ) {
			return false;
		}

		return patient.hasLeistung( Hzv.SN_KBS.gnr("0001"), context.billingQuartal );
	}

	/**
	 * Fires when 0001 and either 0004 or 0005, passed to gnr as a pipe-joined list, are both
	 * present somewhere in the quarter. 0001 alone does not fire, and the dates of the entries are
	 * not compared.
	 */
	@Rule( name = "HzV Knappschaft Betreuung von Palliativpatienten (0001) nur durch den Betreuarzt abrechenbar",
		action = ActionType.ENTFERNEN, gnr="0001", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean palliativeCareOnlyByCarer( RuleContext context, Patient patient ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("0001"), context.billingQuartal )
			&& patient.hasLeistung( Hzv.SN_KBS.gnr("0004|0005"), context.billingQuartal );
	}

	/**
	 * The early exit looks for diagnosis Z51.5 with the "G" argument in the billing quarter. Any
	 * match ends the check with false, so 0001 is flagged only when that diagnosis is missing and
	 * 0001 is billed.
	 */
	@Rule( name = "HzV Knappschaft Betreuung von Palliativpatienten (0001) nur mit entsprechender Palliativ-Diagnose abrechenbar",
		action = ActionType.UEBERPRUEFEN, gnr="0001", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean palliativeCareRequiresDiagnosis( RuleContext context, Patient patient ) {
		if ( patient.hasDiagnose( "Z51.5", "G", context.billingQuartal ) ) {
			return false;
		}

		return patient.hasLeistung( Hzv.SN_KBS.gnr("0001"), context.billingQuartal );
	}

	/**
	 * Counts 0003 over the quarter and fires from the second entry on: counts of 0 and 1 give
	 * false, and 2 gives true.
	 */
	@Rule( name = "HzV Knappschaft Betreuungspauschale Chroniker (P3) nur 1 Mal im Behandlungsfall abrechenbar",
		action = ActionType.ENTFERNEN, gnr="0003", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean chronicCareRepeated( RuleContext context, Patient patient ) {
		return patient.getLeistungCount( Hzv.SN_KBS.gnr("0003"), context.billingQuartal ) > 1;
	}

	/**
	 * Same contact guard as the other requires-contact rules, here for 0003: any 0000 in the
	 * quarter returns false before 0003 is looked at.
	 */
	@Rule( name = "HzV Knappschaft Betreuungspauschale Chroniker (P3) benötigt mind. einen Arzt-Patienten-Kontakt",
		action = ActionType.UEBERPRUEFEN, gnr="0003", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean chronicCareRequiresContact( RuleContext context, Patient patient ) {
		if ( patient.hasLeistung( Hzv.SN_KBS.gnr("0000"), context.billingQuartal ) ) {
			return false;
		}

		return patient.hasLeistung( Hzv.SN_KBS.gnr("0003"), context.billingQuartal );
	}

	/**
	 * Fires when 0003 and either 0004 or 0005 are both present in the quarter. Dates are not
	 * compared, so the codes may fall on different days.
	 */
	@Rule( name = "HzV Knappschaft Betreuungspauschale Chroniker (P3) nur durch den Betreuarzt abrechenbar",
		action = ActionType.ENTFERNEN, gnr="0003", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean chronicCareOnlyByCarer( RuleContext context, Patient patient ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("0003"), context.billingQuartal )
			&& patient.hasLeistung( Hzv.SN_KBS.gnr("0004|0005"), context.billingQuartal );
	}

	/**
	 * The diagnosis set comes from ChronicCodeSets.joinChronicCodes() and is passed with true to
	 * the boolean overload of hasDiagnose. If that set is found for the quarter the rule returns
	 * false; otherwise a billed 0003 is flagged for review. Editing the chronic code list
	 * therefore changes the outcome of this rule.
	 */
	@Rule( name = "HzV Knappschaft Betreuungspauschale Chroniker (P3) ohne entsprechende gesicherte Diagnose",
		action = ActionType.UEBERPRUEFEN, gnr="0003", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean chronicCareRequiresDiagnosis( RuleContext context, Patient patient ) {
		if ( patient.hasDiagnose( ChronicCodeSets.joinChronicCodes(), true, context.billingQuartal ) ) {
			return false;
		}

		return patient.hasLeistung( Hzv.SN_KBS.gnr("0003"), context.billingQuartal );
	}

	/**
	 * Quarter-wide co-occurrence check: 1490 together with 0004 or 0005 anywhere in the quarter
	 * fires removal of 1490.
	 */
	@Rule( name = "HzV Knappschaft Zuschlag für Besuche bei Palliativpatienten (1490) ist nur durch Betreuarzt abrechenbar",
		action = ActionType.ENTFERNEN, gnr="1490", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean palliativeVisitSurchargeOnlyByCarer( RuleContext context, Patient patient ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("1490"), context.billingQuartal )
			&& patient.hasLeistung( Hzv.SN_KBS.gnr("0004|0005"), context.billingQuartal );
	}

	/**
	 * The hasLeistung guard short-circuits before counting, although a count above ten already
	 * implies it. Eleven 1490 entries give 11 > 10 and fire; exactly ten do not.
	 * palliativeVisitSurchargePossible uses the matching bound < 10.
	 */
	@Rule( name = "HzV Knappschaft Zuschlag für Besuche bei Palliativpatienten (1490) max. 10 Mal pro Quartal abrechenbar",
		action = ActionType.ENTFERNEN, gnr="1490", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean palliativeVisitSurchargeMax10( RuleContext context, Patient patient ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("1490"), context.billingQuartal )
			&& patient.getLeistungCount( Hzv.SN_KBS.gnr("1490"), context.billingQuartal ) > 10;
	}

	/**
	 * Passes today to getLeistungCountFromDate, so the limit applies per day and not per quarter:
	 * a count of 2 for that day gives 2 > 1 and fires.
	 */
	@Rule( name = "HzV Knappschaft Zuschlag für Besuche bei Palliativpatienten (1490) nur 1 Mal am Behandlungstag abrechenbar",
		action = ActionType.ENTFERNEN, gnr="1490", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean palliativeVisitSurchargeDaily( RuleContext context, Patient patient, Date today ) {
		return patient.getLeistungCountFromDate( Hzv.SN_KBS.gnr("1490"), context.billingQuartal, today ) > 1;
	}

	/**
	 * Any 0001 in the quarter meets the requirement and returns false at once; otherwise any
	 * billed 1490 is flagged for review.
	 */
	@Rule( name = "HzV Knappschaft Zuschlag für Besuche bei Palliativpatienten (1490) im Behandlungsfall nur neben 0001 abrechenbar",
		action = ActionType.UEBERPRUEFEN, gnr="1490", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean palliativeVisitSurchargeNeedsPalliative( RuleContext context, Patient patient ) {
		if ( patient.hasLeistung( Hzv.SN_KBS.gnr("0001"), context.billingQuartal ) ) {
			return false;
		}

		return patient.hasLeistung( Hzv.SN_KBS.gnr("1490"), context.billingQuartal );
	}

	/**
	 * Suggests adding 1490 for one day. There are two early exits: the day already carries 0004 or
	 * 0005, or the day already has 1490. After that, all three conditions in the final expression
	 * must hold.
	 */
	@Rule( name = "HzV Knappschaft Zuschlag für Besuche bei Palliativpatienten (1490) möglich",
		action = ActionType.NACHTRAGEN, gnr="1490", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean palliativeVisitSurchargePossible( RuleContext context, Patient patient, Date today ) {
		if ( patient.hasLeistung( Hzv.SN_KBS.gnr("0004|0005"), context.billingQuartal, today ) ) {
			return false;
		}

		if ( patient.hasLeistung( Hzv.SN_KBS.gnr("1490"), context.billingQuartal, today ) ) {
			return false;
		}

		// The day must have 01410, the quarter must hold fewer than ten 1490 entries, and
		// diagnosis Z51.5 with "G" must be present in the quarter. With nine 1490 entries the
		// count test 9 < 10 passes and a tenth is suggested; at ten it stops, which matches the
		// limit in palliativeVisitSurchargeMax10.
		return patient.hasLeistung( Hzv.SN_KBS.gnr("01410"), context.billingQuartal, today )
			&& patient.getLeistungCount( Hzv.SN_KBS.gnr("1490"), context.billingQuartal ) < 10
			&& patient.hasDiagnose( "Z51.5", "G", context.billingQuartal );
	}

	/**
	 * Counts 01100, 01100B and 01100C together for the day. Any two of them on one day, for
	 * example 01100 and 01100B, give 2 > 1 and raise a review.
	 */
	@Rule( name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme I nur in Ausnahmefällen am Behandlungstag mehrfach abrechenbar",
		action = ActionType.UEBERPRUEFEN, gnr="01100/01100B/01100C", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean unforeseenCareIRepeated( RuleContext context, Patient patient, Date today ) {
		return patient.getLeistungCountFromDate( Hzv.SN_KBS.gnr("01100|01100B|01100C"), context.billingQuartal, today ) > 1;
	}

	/**
	 * Fires when 0005 shares a day with any of the six listed codes, which cover the base, B and C
	 * forms of both 01100 and 01101.
	 */
	@Rule( name = "HzV Knappschaft Zielauftragspauschale (0005) am Behandlungstag nicht neben Unvorhergesehene Inanspruchnahme I und II abrechenbar",
		action = ActionType.ENTFERNEN, gnr="0005", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean zielauftragNotWithUnforeseenCare( RuleContext context, Patient patient, Date today ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("01100|01100B|01100C|01101|01101B|01101C"), context.billingQuartal, today )
			&& patient.hasLeistung( Hzv.SN_KBS.gnr("0005"), context.billingQuartal, today );
	}

	/**
	 * Flags an 01100B on a day that has no plain 01100. If 01100 is present that day, the method
	 * returns false before 01100B is checked.
	 */
	@Rule( name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme I (2. am gleichen Tag) nur neben 01100 abrechenbar",
		action = ActionType.UEBERPRUEFEN, gnr="01100B", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean unforeseenCareIISecondNextToI( RuleContext context, Patient patient, Date today ) {
		if ( patient.hasLeistung( Hzv.SN_KBS.gnr("01100"), context.billingQuartal, today ) ) {
			return false;
		}

		return patient.hasLeistung( Hzv.SN_KBS.gnr("01100B"), context.billingQuartal, today );
	}

	/**
	 * Uses exact equality, so it fires only when the day's 01100 count is exactly two. Three plain
	 * entries give false here; unforeseenCareIIIConvert, which counts 01100 and 01100B together,
	 * fires on them instead.
	 */
	@Rule( name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme I (2. am gleichen Tag) in 01100B umsetzen",
		action = ActionType.UEBERPRUEFEN, gnr="01100", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean unforeseenCareISecondConvert( RuleContext context, Patient patient, Date today ) {
		return patient.getLeistungCountFromDate( Hzv.SN_KBS.gnr("01100"), context.billingQuartal, today ) == 2;
	}

	/**
	 * Adds up 01100 and 01100B for the day and fires only at exactly three. The entries 01100,
	 * 01100B and 01100 give 3 and fire; four such entries give false because the test is == 3.
	 */
	@Rule( name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme I (3. am gleichen Tag) in 01100C umsetzen",
		action = ActionType.UEBERPRUEFEN, gnr="01100/01100B", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean unforeseenCareIIIConvert( RuleContext context, Patient patient, Date today ) {
		return patient.getLeistungCountFromDate( Hzv.SN_KBS.gnr("01100|01100B"), context.billingQuartal, today ) == 3;
	}

	/**
	 * Same guard-then-check pattern one step up: 01100C without any 01100B on the same day is
	 * flagged, and a day holding 01100B returns false before 01100C is checked.
	 */
	@Rule( name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme I (3. am gleichen Tag) (01100C) nur neben 01100B abrechenbar",
		action = ActionType.UEBERPRUEFEN, gnr="01100C", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean unforeseenCareIIICNextToB( RuleContext context, Patient patient, Date today ) {
		if ( patient.hasLeistung( Hzv.SN_KBS.gnr("01100B"), context.billingQuartal, today ) ) {
			return false;
		}

		return patient.hasLeistung( Hzv.SN_KBS.gnr("01100C"), context.billingQuartal, today );
	}

	/**
	 * Same pattern as unforeseenCareIRepeated for the 01101 family: any two or more of 01101,
	 * 01101B and 01101C on one day raise a review.
	 */
	@Rule( name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme II in Ausnahmefällen am Behandlungstag mehrfach abrechenbar",
		action = ActionType.UEBERPRUEFEN, gnr="01101/01101B/01101C", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean unforeseenCareIIRepeated( RuleContext context, Patient patient, Date today ) {
		return patient.getLeistungCountFromDate( Hzv.SN_KBS.gnr("01101|01101B|01101C"), context.billingQuartal, today ) > 1;
	}

	/**
	 * An 01101 on the day meets the requirement and returns false; otherwise a same-day 01101B is
	 * flagged.
	 */
	@Rule( name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme II (2. am gleichen Tag) (01101B) nur neben 01101 abrechenbar",
		action = ActionType.UEBERPRUEFEN, gnr="01101B", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean unforeseenCareIIBNextToII( RuleContext context, Patient patient, Date today ) {
		if ( patient.hasLeistung( Hzv.SN_KBS.gnr("01101"), context.billingQuartal, today ) ) {
			return false;
		}

		return patient.hasLeistung( Hzv.SN_KBS.gnr("01101B"), context.billingQuartal, today );
	}

	/**
	 * 01101C on a day without 01101B is flagged; an 01101B on that day returns false first.
	 */
	@Rule( name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme II (3. am gleichen Tag) (01101C) nur neben 01101B abrechenbar",
		action = ActionType.UEBERPRUEFEN, gnr="01101C", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean unforeseenCareIIICNextToIIB( RuleContext context, Patient patient, Date today ) {
		if ( patient.hasLeistung( Hzv.SN_KBS.gnr("01101B"), context.billingQuartal, today ) ) {
			return false;
		}

		return patient.hasLeistung( Hzv.SN_KBS.gnr("01101C"), context.billingQuartal, today );
	}

	/**
	 * Exact match on two plain 01101 entries for the day. Three plain entries give false here and
	 * are caught by unforeseenCareIIIConvertII instead.
	 */
	@Rule( name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme II (2. am gleichen Tag) in 01101B umsetzen",
		action = ActionType.UEBERPRUEFEN, gnr="01101", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean unforeseenCareIISecondConvert( RuleContext context, Patient patient, Date today ) {
		return patient.getLeistungCountFromDate( Hzv.SN_KBS.gnr("01101"), context.billingQuartal, today ) == 2;
	}

	/**
	 * Counts 01101 and 01101B together for the day and fires only at exactly three, for example
	 * 01101, 01101 and 01101B.
	 */
	@Rule( name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme II (3. am gleichen Tag) in 01101C umsetzen",
		action = ActionType.UEBERPRUEFEN, gnr="01101/01101B", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean unforeseenCareIIIConvertII( RuleContext context, Patient patient, Date today ) {
		return patient.getLeistungCountFromDate( Hzv.SN_KBS.gnr("01101|01101B"), context.billingQuartal, today ) == 3;
	}

	/**
	 * Declares Quartale.BIS_VORJAHR because the count looks back. It fires when 01732 is billed in
	 * the current quarter and getLeistungCount over
	 * Quartal.getBisVorjahrOhneAq(context.billingQuartal) is above one; a single earlier entry in
	 * that range gives 1 and does not fire.
	 */
	@Rule( name = "HzV Knappschaft Gesundheitsuntersuchung (01732) nur 1 Mal in 2 Kalenderjahren abrechenbar",
		action = ActionType.ENTFERNEN, gnr="01732", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.BIS_VORJAHR )
	public static boolean checkupNotTwiceInTwoYears( RuleContext context, Patient patient) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("01732"), context.billingQuartal )
			&& patient.getLeistungCount( Hzv.SN_KBS.gnr("01732"), Quartal.getBisVorjahrOhneAq(context.billingQuartal) ) > 1;
	}

	/**
	 * Potential rule with three early exits: 01732 under SN_KBS or as a plain code over the
	 * Quartal.getBisVorjahr range, or 01732 under Hzv.SN_AOK in the current quarter. If none of
	 * these is found, it needs 0000 in the quarter and a minimum age.
	 */
	@Rule( name = "HzV Knappschaft Gesundheitsuntersuchung (01732) alle 2 Kalenderjahren möglich",
		action = ActionType.POTENTIAL, gnr="01732", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.BIS_VORJAHR )
	public static boolean checkupPossibleEveryTwoYears( RuleContext context, Patient patient) {
		if ( patient.hasLeistung( Hzv.SN_KBS.gnr("01732"), Quartal.getBisVorjahr(context.billingQuartal) ) ) {
			return false;
		}

		// The plain string "01732" is passed to hasLeistung directly instead of through
		// Hzv.SN_KBS.gnr, so this test looks for the code outside the contract's code space over
		// the same look-back range.
		if ( patient.hasLeistung("01732", Quartal.getBisVorjahr(context.billingQuartal) ) ) {
			return false;
		}

		if ( patient.hasLeistung( Hzv.SN_AOK.gnr("01732"), context.billingQuartal ) ) {
			return false;
		}

		// Age comes from new Date(), the moment the rule runs, and not from a treatment day. The
		// test > 34 means 35 or older, so a patient aged 34 gives false and one aged 35 gives
		// true.
		return patient.hasLeistung( Hzv.SN_KBS.gnr("0000"), context.billingQuartal )
			&& patient.getAlterAnTag( new Date() ) > 34;
	}

	/**
	 * Daily removal rule: 01732 on the given day for a patient whose age that day, from
	 * getAlterAnTag(today), is under 35. The checked day sets the age, so a patient who turns 35
	 * later in the quarter still fires for earlier days.
	 */
	@Rule( name = "HzV Knappschaft Gesundheitsuntersuchung (01732) nur für Versicherten ab 35 Jahre abrechenbar",
		action = ActionType.ENTFERNEN, gnr="01732", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean checkupAgeFrom35( RuleContext context, Patient patient, Date today) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("01732"), context.billingQuartal, today )
			&& patient.getAlterAnTag( today ) < 35;
	}

	/**
	 * Review rather than removal, and both codes must fall on the same given day.
	 */
	@Rule( name = "HzV Knappschaft Gesundheitsuntersuchung (01732) am Behandlungstag neben 0005 nur in Ausnahmefällen abrechenbar",
		action = ActionType.UEBERPRUEFEN, gnr="01732", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean checkupNotNextToZielauftrag( RuleContext context, Patient patient, Date today ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("01732"), context.billingQuartal, today )
			&& patient.hasLeistung( Hzv.SN_KBS.gnr("0005"), context.billingQuartal, today );
	}

	/**
	 * Quarter-wide: 01732 together with 0004 or 0005 anywhere in the quarter raises a review.
	 */
	@Rule( name = "HzV Knappschaft Gesundheitsuntersuchung (01732) nur in Ausnahmefällen durch den Vertreterarzt abrechenbar",
		action = ActionType.UEBERPRUEFEN, gnr="01732", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean checkupOnlyByDeputy( RuleContext context, Patient patient ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("01732"), context.billingQuartal )
			&& patient.hasLeistung( Hzv.SN_KBS.gnr("0004|0005"), context.billingQuartal );
	}

	/**
	 * Counts 01731 from the start of the year up to the billing quarter through
	 * Quartal.getBisJahresanfang, which is why the requirement is Quartale.BIS_JAHRESANFANG. A
	 * second entry anywhere in that range fires.
	 */
	@Rule( name = "HzV Knappschaft Krebsfrüherkennungsuntersuchung Männer (01731) 1 Mal im Kalenderjahr abrechenbar",
		action = ActionType.ENTFERNEN, gnr="01731", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.BIS_JAHRESANFANG )
	public static boolean menCancerScreeningOncePerYear( RuleContext context, Patient patient ) {
		return patient.getLeistungCount( Hzv.SN_KBS.gnr("01731"), Quartal.getBisJahresanfang(context.billingQuartal) ) > 1;
	}

	/**
	 * Potential rule with four early exits: 01731 under SN_KBS or as a plain code since the start
	 * of the year, 01731 under Hzv.SN_AOK in the current quarter, or 0004 or 0005 on the given
	 * day. Only after these does it check sex, a quarter 0000 and age.
	 */
	@Rule( name = "HzV Knappschaft Krebsfrüherkennungsuntersuchung Männer (01731) 1 Mal im Kalenderjahr möglich",
		action = ActionType.POTENTIAL, gnr="01731", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.BIS_JAHRESANFANG )
	public static boolean menCancerScreeningPossible( RuleContext context, Patient patient, Date today ) {
		if ( patient.hasLeistung( Hzv.SN_KBS.gnr("01731"), Quartal.getBisJahresanfang(context.billingQuartal) ) ) {
			return false;
		}

		if ( patient.hasLeistung( "01731", Quartal.getBisJahresanfang(context.billingQuartal) ) ) {
			return false;
		}

		if ( patient.hasLeistung( Hzv.SN_AOK.gnr("01731"), context.billingQuartal ) ) {
			return false;
		}

		if ( patient.hasLeistung( Hzv.SN_KBS.gnr("0004|0005"), context.billingQuartal, today ) ) {
			return false;
		}

		// String.equals makes the sex test exact and case-sensitive. Age > 44 means 45 or older
		// and is taken at new Date() rather than at today, while the 0000 check covers the whole
		// quarter.
		return patient.getGeschlecht().equals("M")
			&& patient.hasLeistung( Hzv.SN_KBS.gnr("0000"), context.billingQuartal )
			&& patient.getAlterAnTag( new Date() ) > 44;
	}

	/**
	 * Uses the age on the given day: 01731 billed on a day when the patient is 44 fires, and at 45
	 * it does not.
	 */
	@Rule( name = "HzV Knappschaft Krebsfrüherkennungsuntersuchung Männer (01731) für Versicherte ab 45 Jahre abrechenbar",
		action = ActionType.ENTFERNEN, gnr="01731", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean menCancerScreeningAgeFrom45( RuleContext context, Patient patient, Date today ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("01731"), context.billingQuartal, today )
			&& patient.getAlterAnTag( today ) < 45;
	}

	/**
	 * Because the equality is negated, any value of getGeschlecht other than exactly "M",
	 * including lower-case "m", fires whenever 01731 is billed in the quarter.
	 */
	@Rule( name = "HzV Knappschaft Krebsfrüherkennungsuntersuchung Männer (01731) nur für männliche Versicherte abrechenbar",
		action = ActionType.ENTFERNEN, gnr="01731", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean menCancerScreeningMaleOnly( RuleContext context, Patient patient ) {
		return ! patient.getGeschlecht().equals("M")
			&& patient.hasLeistung( Hzv.SN_KBS.gnr("01731"), context.billingQuartal );
	}

	/**
	 * Same-day test only: 01731 on a day that also carries 0004 or 0005 is removed. If the codes
	 * fall on different days, the rule stays false.
	 */
	@Rule( name = "HzV Knappschaft Krebsfrüherkennungsuntersuchung Männer (01731) am Behandlungstag nicht neben 0004|0005 abrechenbar",
		action = ActionType.ENTFERNEN, gnr="01731", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean menCancerScreeningNotNextToContact( RuleContext context, Patient patient, Date today ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("01731"), context.billingQuartal, today )
			&& patient.hasLeistung( Hzv.SN_KBS.gnr("0004|0005"), context.billingQuartal, today );
	}

	/**
	 * Fires when 2305 and either 0004 or 0005 appear anywhere in the quarter; dates are not
	 * compared.
	 */
	@Rule( name = "HzV Knappschaft Überleitungsmanagement - telefonisch (2305) nur durch Betreuarzt abrechenbar",
		action = ActionType.ENTFERNEN, gnr="2305", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean transitionManagementPhoneOnlyByCarer( RuleContext context, Patient patient ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("2305"), context.billingQuartal )
			&& patient.hasLeistung( Hzv.SN_KBS.gnr("0004|0005"), context.billingQuartal );
	}

	/**
	 * Same quarter-wide co-occurrence check as transitionManagementPhoneOnlyByCarer, applied to
	 * 2304.
	 */
	@Rule( name = "HzV Knappschaft Überleitungsmanagement - persönlich (2304) nur durch Betreuarzt abrechenbar",
		action = ActionType.ENTFERNEN, gnr="2304", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean transitionManagementPersonalOnlyByCarer( RuleContext context, Patient patient ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("2304"), context.billingQuartal )
			&& patient.hasLeistung( Hzv.SN_KBS.gnr("0004|0005"), context.billingQuartal );
	}

	/**
	 * Once-per-quarter limit for 02310: a count of two or more fires.
	 */
	@Rule( name = "HzV Knappschaft Versorgung chronischer Wunden (02310) nur 1 Mal im Behandlungsfall abrechenbar",
		action = ActionType.ENTFERNEN, gnr="02310", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean chronicWoundCareOnce( RuleContext context, Patient patient ) {
		return patient.getLeistungCount( Hzv.SN_KBS.gnr("02310"), context.billingQuartal ) > 1;
	}

	/**
	 * Flags every quarter that holds 02311 for review, with no further condition; the rule name
	 * asks for the conversion.
	 */
	@Rule( name = "HzV Knappschaft Behandlung diabetischer Fuß (02311) in 02311R oder 02311L umsetzen",
		action = ActionType.UEBERPRUEFEN, gnr="02311", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean diabeticFootConvert( RuleContext context, Patient patient ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("02311"), context.billingQuartal );
	}

	/**
	 * The hasLeistung call only short-circuits the count, so the result equals count > 1: two
	 * 03240 entries fire.
	 */
	@Rule( name = "HzV Knappschaft Hausärztlich geriatrisches Basisassessment (03240) nur 1 Mal im Behandlungsfall abrechenbar",
		action = ActionType.ENTFERNEN, gnr="03240", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean geriatricAssessmentOnce( RuleContext context, Patient patient ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("03240"), context.billingQuartal )
			&& patient.getLeistungCount( Hzv.SN_KBS.gnr("03240"), context.billingQuartal ) > 1;
	}

	/**
	 * 03240 together with 0004 or 0005 anywhere in the quarter fires removal.
	 */
	@Rule( name = "HzV Knappschaft Hausärztlich geriatrisches Basisassessment (03240) nur durch Betreuarzt abrechenbar",
		action = ActionType.ENTFERNEN, gnr="03240", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean geriatricAssessmentOnlyByCarer( RuleContext context, Patient patient ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("03240"), context.billingQuartal )
			&& patient.hasLeistung( Hzv.SN_KBS.gnr("0004|0005"), context.billingQuartal );
	}

	/**
	 * Uses the age on the given day from getAlterAnTag(today): a patient aged 59 fires, and one
	 * aged 60 does not.
	 */
	@Rule( name = "HzV Knappschaft Hausärztlich geriatrisches Basisassessment (03240) nur für Versicherte ab 60 Jahre abrechenbar",
		action = ActionType.ENTFERNEN, gnr="03240", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean geriatricAssessmentAgeFrom60( RuleContext context, Patient patient, Date today ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("03240"), context.billingQuartal, today )
				&& patient.getAlterAnTag( today ) < 60;
	}

	/**
	 * Per-day limit: more than one 01413 reported for the day fires.
	 */
	@Rule( name = "HzV Knappschaft Mitbesuch (01413) max. 1 Mal am Behandlungstag abrechenbar",
		action = ActionType.ENTFERNEN, gnr="01413", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean accompanyingVisitOncePerDay( RuleContext context, Patient patient, Date today ) {
		return patient.getLeistungCountFromDate( Hzv.SN_KBS.gnr("01413"), context.billingQuartal, today ) > 1;
	}

	/**
	 * Removes travel flat rates on a day that also has 01413; any one of WPA, WPB or WPC is
	 * enough.
	 */
	@Rule( name = "HzV Knappschaft Wegepauschale (WPA|WPB|WPC) am Behandlungstag nicht neben 01413 abrechenbar",
		action = ActionType.ENTFERNEN, gnr="WPA/WPB/WPC", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean travelFlatRateNotNextToVisit( RuleContext context, Patient patient, Date today ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("01413"), context.billingQuartal, today )
			&& patient.hasLeistung( Hzv.SN_KBS.gnr("WPA|WPB|WPC"), context.billingQuartal, today );
	}

	/**
	 * The annotation's gnr here is 01410. The condition needs both 01413 and 01410 on the same
	 * given day.
	 */
	@Rule( name = "HzV Knappschaft Mitbesuch (01413) am Behandlungstag nicht neben 01410 abrechenbar",
		action = ActionType.ENTFERNEN, gnr="01410", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean accompanyingVisitNotNextToHomeVisit( RuleContext context, Patient patient, Date today ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("01413"), context.billingQuartal, today )
			&& patient.hasLeistung( Hzv.SN_KBS.gnr("01410"), context.billingQuartal, today );
	}

	/**
	 * 01413 and 1417 on the same given day fire.
	 */
	@Rule( name = "HzV Knappschaft Mitbesuch (01413) am Behandlungstag nicht neben 1417 abrechenbar",
		action = ActionType.ENTFERNEN, gnr="01413", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean accompanyingVisitNotNextTo1417( RuleContext context, Patient patient, Date today ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("01413"), context.billingQuartal, today )
			&& patient.hasLeistung( Hzv.SN_KBS.gnr("1417"), context.billingQuartal, today );
	}

	/**
	 * Unlike the quarter-wide carer checks, this one is daily: 0005 or 0004 must fall on the same
	 * day as 01413 for it to fire.
	 */
	@Rule( name = "HzV Knappschaft Mitbesuch (01413) nur vom Betreuarzt abrechenbar",
		action = ActionType.ENTFERNEN, gnr="01413", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean accompanyingVisitOnlyByCarer( RuleContext context, Patient patient, Date today ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("01413"), context.billingQuartal, today )
			&& patient.hasLeistung( Hzv.SN_KBS.gnr("0005|0004"), context.billingQuartal, today );
	}

	/**
	 * Quarter limit of four: a fifth 01414 entry makes the count 5 > 4 and fires.
	 */
	@Rule( name = "HzV Knappschaft Heimbesuch (01414) max. 4 Mal im Behandlungsfall abrechenbar",
		action = ActionType.ENTFERNEN, gnr="01414", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean homeVisitMaxFourPerCase( RuleContext context, Patient patient ) {
		return patient.getLeistungCount( Hzv.SN_KBS.gnr("01414"), context.billingQuartal ) > 4;
	}

	/**
	 * Per-day limit of one 01414, alongside the quarter limit in homeVisitMaxFourPerCase.
	 */
	@Rule( name = "HzV Knappschaft Heimbesuch (01414) max. 1 Mal am Behandlungstag abrechenbar",
		action = ActionType.ENTFERNEN, gnr="01414", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean homeVisitOncePerDay( RuleContext context, Patient patient, Date today ) {
		return patient.getLeistungCountFromDate( Hzv.SN_KBS.gnr("01414"), context.billingQuartal, today ) > 1;
	}

	/**
	 * 01414 together with any of WPA, WPB or WPC on the same day fires.
	 */
	@Rule( name = "HzV Knappschaft Heimbesuch (01414) am Behandlungstag nicht neben WPA|WPB|WPC abrechenbar",
		action = ActionType.ENTFERNEN, gnr="01414", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean homeVisitNotNextToTravel( RuleContext context, Patient patient, Date today ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("01414"), context.billingQuartal, today )
			&& patient.hasLeistung( Hzv.SN_KBS.gnr("WPA|WPB|WPC"), context.billingQuartal, today );
	}

	/**
	 * 1417 together with 0004 or 0005 anywhere in the quarter fires removal.
	 */
	@Rule( name = "HzV Knappschaft Besuch durch VERAH bei Palliativpatienten (1417) nur durch Betreuarzt abrechenbar",
		action = ActionType.ENTFERNEN, gnr="1417", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean verahVisitOnlyByCarer( RuleContext context, Patient patient ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("1417"), context.billingQuartal )
				&& patient.hasLeistung( Hzv.SN_KBS.gnr("0004|0005"), context.billingQuartal );
	}

	/**
	 * Any 0001 in the quarter returns false; otherwise a billed 1417 is removed. Dates are not
	 * compared, so a 0001 billed after the 1417 day also meets the requirement.
	 */
	@Rule( name = "HzV Knappschaft Besuch durch VERAH bei Palliativpatienten (1417) im Behandlungsfall nur neben 0001 abrechenbar",
		action = ActionType.ENTFERNEN, gnr="1417", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean verahVisitNeedsFirst0001( RuleContext context, Patient patient ) {
		if ( patient.hasLeistung( Hzv.SN_KBS.gnr("0001"), context.billingQuartal ) ) {
			return false;
		}

		return patient.hasLeistung( Hzv.SN_KBS.gnr("1417"), context.billingQuartal );
	}

	/**
	 * 01410 and 01414 on the same given day raise a review.
	 */
	@Rule( name = "HzV Knappschaft Besuch (01410) am Behandlungstag nicht neben 01414 abrechenbar",
		action = ActionType.UEBERPRUEFEN, gnr="01410", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean homeVisitNotNextTo01414( RuleContext context, Patient patient, Date today ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("01410"), context.billingQuartal, today )
			&& patient.hasLeistung( Hzv.SN_KBS.gnr("01414"), context.billingQuartal, today );
	}

	/**
	 * Quarter limit of two: a third 33042 makes the count 3 > 2 and fires.
	 */
	@Rule( name = "HzV Knappschaft abdominelle Sonografie (33042) nur 2 Mal im Behandlungsfall abrechenbar",
		action = ActionType.ENTFERNEN, gnr="33042", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean abdominalSonoMaxTwo( RuleContext context, Patient patient ) {
		return patient.getLeistungCount( Hzv.SN_KBS.gnr("33042"), context.billingQuartal ) > 2;
	}

	/**
	 * Per-day limit of one 33042, alongside the quarter limit in abdominalSonoMaxTwo.
	 */
	@Rule( name = "HzV Knappschaft abdominelle Sonografie (33042) nur 1 Mal am Behandlungstag abrechenbar",
		action = ActionType.ENTFERNEN, gnr="33042", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean abdominalSonoOncePerDay( RuleContext context, Patient patient, Date today ) {
		return patient.getLeistungCountFromDate( Hzv.SN_KBS.gnr("33042"), context.billingQuartal, today ) > 1;
	}

	/**
	 * WPA is allowed only on a day with 01410 or 1490. Either code on that day returns false;
	 * otherwise a same-day WPA is removed. WPB and WPC follow in identical methods, so a change to
	 * the allowed companion codes has to be made in all three.
	 */
	@Rule( name = "HzV Knappschaft Wegepauschale Zone A (WPA) am Behandlungstag nur neben 01410|1490 abrechenbar",
		action = ActionType.ENTFERNEN, gnr="WPA", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean travelZoneANextToHomeVisit( RuleContext context, Patient patient, Date today ) {
		if ( patient.hasLeistung( Hzv.SN_KBS.gnr("01410|1490"), context.billingQuartal, today ) ) {
			return false;
		}

		return patient.hasLeistung( Hzv.SN_KBS.gnr("WPA"), context.billingQuartal, today );
	}

	/**
	 * Identical to the WPA rule above, applied to WPB.
	 */
	@Rule( name = "HzV Knappschaft Wegepauschale Zone B (WPB) am Behandlungstag nur neben 01410|1490 abrechenbar",
		action = ActionType.ENTFERNEN, gnr="WPB", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean travelZoneBNextToHomeVisit( RuleContext context, Patient patient, Date today ) {
		if ( patient.hasLeistung( Hzv.SN_KBS.gnr("01410|1490"), context.billingQuartal, today ) ) {
			return false;
		}

		return patient.hasLeistung( Hzv.SN_KBS.gnr("WPB"), context.billingQuartal, today );
	}

	/**
	 * Identical to the WPA rule above, applied to WPC.
	 */
	@Rule( name = "HzV Knappschaft Wegepauschale Zone C (WPC) am Behandlungstag nur neben 01410|1490 abrechenbar",
		action = ActionType.ENTFERNEN, gnr="WPC", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean travelZoneCNextToHomeVisit( RuleContext context, Patient patient, Date today ) {
		if ( patient.hasLeistung( Hzv.SN_KBS.gnr("01410|1490"), context.billingQuartal, today ) ) {
			return false;
		}

		return patient.hasLeistung( Hzv.SN_KBS.gnr("WPC"), context.billingQuartal, today );
	}

	/**
	 * Quarter limit of one for 0005: counts of two or more fire.
	 */
	@Rule( name = "HzV Knappschaft Zielauftragspauschale (0005) nur 1 Mal im Behandlungsfall abrechenbar",
		action = ActionType.ENTFERNEN, gnr="0005", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean zielauftragOncePerCase( RuleContext context, Patient patient ) {
		return patient.getLeistungCount( Hzv.SN_KBS.gnr("0005"), context.billingQuartal ) > 1;
	}

	/**
	 * Suggestion rule: it needs 0000 in the quarter, none of 0001, 0004 or 0005, and diagnosis
	 * Z51.5. The diagnosis is checked through the boolean overload of hasDiagnose with true, not
	 * with the "G" argument used by the other Z51.5 checks.
	 */
	@Rule( name = "HzV Knappschaft Betreuung von Palliativpatienten (0001) möglich",
		action = ActionType.NACHTRAGEN, gnr="0005", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean palliativeCarePossible( RuleContext context, Patient patient ) {
		if ( patient.hasLeistung( Hzv.SN_KBS.gnr("0001|0004|0005"), context.billingQuartal ) ) {
			return false;
		}

		return patient.hasLeistung( Hzv.SN_KBS.gnr("0000"), context.billingQuartal )
			&& patient.hasDiagnose( "Z51.5", true, context.billingQuartal );
	}

	/**
	 * Per-day limit of one 01100C.
	 */
	@Rule( name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme I (3. am gleichen Tag) (01100C) nur 1 Mal am am Behandlungstag abrechenbar",
		action = ActionType.ENTFERNEN, gnr="01100C", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean unforeseenCareIIICOncePerDay( RuleContext context, Patient patient, Date today ) {
		return patient.getLeistungCountFromDate( Hzv.SN_KBS.gnr("01100C"), context.billingQuartal, today ) > 1;
	}

	/**
	 * Per-day limit of one 01101C, the counterpart of unforeseenCareIIICOncePerDay in the 01101
	 * family.
	 */
	@Rule( name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme I (3. am gleichen Tag) (01101C) nur 1 Mal am am Behandlungstag abrechenbar",
		action = ActionType.ENTFERNEN, gnr="01101C", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean unforeseenCareIIICIIOncePerDay( RuleContext context, Patient patient, Date today ) {
		return patient.getLeistungCountFromDate( Hzv.SN_KBS.gnr("01101C"), context.billingQuartal, today ) > 1;
	}

	/**
	 * Per-day limit of one 2305, added to the quarter-wide check in
	 * transitionManagementPhoneOnlyByCarer.
	 */
	@Rule( name = "HzV Knappschaft Überleitungsmanagement - telefonisch (2305) nur 1 Mal am Behandlungstag abrechenbar",
		action = ActionType.ENTFERNEN, gnr="2305", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean transitionPhoneOncePerDay( RuleContext context, Patient patient, Date today ) {
		return patient.getLeistungCountFromDate( Hzv.SN_KBS.gnr("2305"), context.billingQuartal, today ) > 1;
	}

	/**
	 * Per-day limit of one 2304, added to the quarter-wide check in
	 * transitionManagementPersonalOnlyByCarer.
	 */
	@Rule( name = "HzV Knappschaft Überleitungsmanagement - persönlich (2304) nur 1 Mal am Behandlungstag abrechenbar",
		action = ActionType.ENTFERNEN, gnr="2304", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean transitionPersonalOncePerDay( RuleContext context, Patient patient, Date today ) {
		return patient.getLeistungCountFromDate( Hzv.SN_KBS.gnr("2304"), context.billingQuartal, today ) > 1;
	}

	/**
	 * Any 02312 in the quarter is flagged for review with no other condition, as
	 * diabeticFootConvert does for 02311.
	 */
	@Rule( name = "HzV Knappschaft Behandlungskomplex eines oder mehrerer chronisch venöser Ulcera cruris (02312) in 02312R oder 02312L umsetzen",
		action = ActionType.UEBERPRUEFEN, gnr="02312", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean ulcerCareConvert( RuleContext context, Patient patient ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("02312"), context.billingQuartal );
	}

	/**
	 * The 02311 side includes its R and L forms, so a code that has already been converted still
	 * conflicts with a 02310 in the quarter.
	 */
	@Rule( name = "HzV Knappschaft Behandlung diabetischer Fuß (02311) im Behandlungsfall nicht neben 02310 abrechenbar",
		action = ActionType.ENTFERNEN, gnr="02311", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean diabeticFootNotNextToWound( RuleContext context, Patient patient ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("02310"), context.billingQuartal )
			&& patient.hasLeistung( Hzv.SN_KBS.gnr("02311|02311R|02311L"), context.billingQuartal );
	}

	/**
	 * The 02312 side includes its R and L forms, while the 02311 side lists only the plain code.
	 * Dates are not compared, so the codes may be on different days of the quarter.
	 */
	@Rule( name = "HzV Knappschaft Behandlungskomplex eines oder mehrerer chronisch venöser Ulcera cruris (02312) nicht neben 02311 abrechenbar",
		action = ActionType.ENTFERNEN, gnr="02312", hzv=Hzv.SN_KBS )
	@RuleRequirement( Quartale.AQ )
	public static boolean ulcerCareNotNextToDiabeticFoot( RuleContext context, Patient patient ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("02311"), context.billingQuartal )
			&& patient.hasLeistung( Hzv.SN_KBS.gnr("02312|02312R|02312L"), context.billingQuartal );
	}

	/**
	 * 01413 and 01414 on the same given day fire removal.
	 */
	@Rule( name = "HzV Knappschaft Mitbesuch (01413) am Behandlungstag nicht neben 01414 abrechenbar",
		action = ActionType.ENTFERNEN, gnr="01413", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean accompanyingVisitNotNextTo01414Daily( RuleContext context, Patient patient, Date today ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("01413"), context.billingQuartal, today )
			&& patient.hasLeistung( Hzv.SN_KBS.gnr("01414"), context.billingQuartal, today );
	}

	/**
	 * Raises a review when WPA and either WPB or WPC share a day. Together with
	 * travelFlatRatesWPBandWPC, this covers every pair of different zones on one day.
	 */
	@Rule( name = "HzV Knappschaft unterschiedliche Wegepauschalen (WPA und WPB oder WPC) am Behandlungstag abgerechnet",
		action = ActionType.UEBERPRUEFEN, gnr="WPA", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean travelFlatRatesWPAandWPBorWPC( RuleContext context, Patient patient, Date today ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("WPA"), context.billingQuartal, today )
			&& patient.hasLeistung( Hzv.SN_KBS.gnr("WPB|WPC"), context.billingQuartal, today );
	}

	/**
	 * Covers the WPB and WPC pair. A day with all three zones fires both this rule and the WPA
	 * one.
	 */
	@Rule( name = "HzV Knappschaft unterschiedliche Wegepauschalen (WPB und WPC) am Behandlungstag abgerechnet",
		action = ActionType.UEBERPRUEFEN, gnr="WPB", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean travelFlatRatesWPBandWPC( RuleContext context, Patient patient, Date today ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("WPB"), context.billingQuartal, today )
			&& patient.hasLeistung( Hzv.SN_KBS.gnr("WPC"), context.billingQuartal, today );
	}

	/**
	 * Raises a review when 01410 is billed on a day with none of WPA, WPB or WPC. Because of the
	 * negation, one travel code of any zone on that day is enough to clear it.
	 */
	@Rule( name = "HzV Knappschaft Hausbesuch (01410) ohne Wegepauschale (WPA, WPB oder WPC)",
		action = ActionType.UEBERPRUEFEN, gnr="01410", hzv=Hzv.SN_KBS, daily = true )
	@RuleRequirement( Quartale.AQ )
	public static boolean homeVisitWithoutTravelFlatRate( RuleContext context, Patient patient, Date today ) {
		return patient.hasLeistung( Hzv.SN_KBS.gnr("01410"), context.billingQuartal, today )
			&& ! patient.hasLeistung( Hzv.SN_KBS.gnr("WPA|WPB|WPC"), context.billingQuartal, today );
	}
}
