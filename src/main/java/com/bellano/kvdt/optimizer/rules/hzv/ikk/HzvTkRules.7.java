package com.bellano.kvdt.optimizer.rules.hzv.ikk;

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

import java.util.Arrays;
import java.util.Date;

/**
 * HzV rules for the nationwide TK contract (TK, KKH, HEK, hkk).
 */
@Rules(RuleCategory.HZV)
public class HzvTkRules {

	/**
	 * BIS_JAHRESANFANG matches the getBisJahresanfang range counted below. If the counted range
	 * changes, the requirement must change with it.
	 */
	@Rule(name = HzvTkKeys.RULE_SHARED_DECISION_MAKING_BJA,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.SHARED_DECISION_MAKING_DIGITAL,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean sharedDecisionMakingYearLimit(RuleContext context, Patient patient) {
		// The count includes the billing quarter, so "> 2" fires on the third use in the calendar
		// year. The check on the billing quarter keeps the finding from appearing in a quarter
		// that has no 00038.
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.SHARED_DECISION_MAKING_DIGITAL), context.billingQuartal)
				&& patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.SHARED_DECISION_MAKING_DIGITAL), Quartal.getBisJahresanfang(context.billingQuartal)) > 2;
	}

	/**
	 * All "only by care doctor" rules follow one pattern. The service is flagged for removal
	 * whenever any code of the PAUSCHALE group is billed in the same quarter.
	 */
	@Rule(name = HzvTkKeys.RULE_SHARED_DECISION_MAKING_BETREUARZT,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.SHARED_DECISION_MAKING_DIGITAL,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean sharedDecisionMakingOnlyByCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.SHARED_DECISION_MAKING_DIGITAL), context.billingQuartal)
				&& patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PAUSCHALE), context.billingQuartal);
	}

	@Rule(name = HzvTkKeys.RULE_VERAH_VISIT_BETREUARZT,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.VERAH_VISIT,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean verahVisitOnlyByCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERAH_VISIT), context.billingQuartal)
				&& patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PAUSCHALE), context.billingQuartal);
	}

	/**
	 * This rule has no gnr in its annotation. The code to remove comes from the return value, and
	 * null means no finding.
	 */
	@Rule(name = HzvTkKeys.RULE_VERAH_TELEMED_LIMIT,
			action = ActionType.ENTFERNEN,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static String verahTelemedicineVisitLimit(RuleContext context, Patient patient) {
		// 1416 and 1417 are counted together through the combined pattern, so eleven visits of
		// either kind in the billing quarter trip the limit. For example, eight 1417 plus three
		// 1416 gives a count of 11.
		if (patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERAH_VISIT_TELE_GROUP), context.billingQuartal) > 10) {
			// When the limit is exceeded, 1417 is the code returned if it is present. 1416 is
			// named only when no 1417 was billed in the quarter.
			if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERAH_VISIT), context.billingQuartal)) {
				return HzvTkKeys.VERAH_VISIT;
			}
			return HzvTkKeys.VERAH_VISIT_TELEMED;
		}
		// At ten visits or fewer, nothing is reported.
		return null;
	}

	/**
	 * This is a daily rule. Both codes are checked on the same date, and the rule fires only if
	 * 1417 and 1416 fall on one day.
	 */
	@Rule(name = HzvTkKeys.RULE_VERAH_NOT_TELEMED_DAILY,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.VERAH_VISIT,
			hzv = Hzv.BUNDESWEIT_TK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean verahVisitNotWithTelemedicineDaily(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERAH_VISIT), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERAH_VISIT_TELEMED), context.billingQuartal, date);
	}

	@Rule(name = HzvTkKeys.RULE_VERAH_REQUIRES_BETREUCONTACT,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.VERAH_VISIT,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean verahVisitRequiresDoctorContact(RuleContext context, Patient patient) {
		// The rule fires when the visit is billed but no VERSICHERTENPAUSCHALE appears anywhere in
		// the quarter. Any day counts as the doctor contact.
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERAH_VISIT), context.billingQuartal)
				&& !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERSICHERTENPAUSCHALE), context.billingQuartal);
	}

	@Rule(name = HzvTkKeys.RULE_VERAH_TELEMED_BETREUARZT,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.VERAH_VISIT_TELEMED,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean telemedicineVisitOnlyByCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERAH_VISIT_TELEMED), context.billingQuartal)
				&& patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PAUSCHALE), context.billingQuartal);
	}

	@Rule(name = HzvTkKeys.RULE_VERAH_TELEMED_REQUIRES_BETREUCONTACT,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.VERAH_VISIT_TELEMED,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean telemedicineVisitRequiresDoctorContact(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERAH_VISIT_TELEMED), context.billingQuartal)
				&& !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERSICHERTENPAUSCHALE), context.billingQuartal);
	}

	@Rule(name = HzvTkKeys.RULE_PALLIATIV_ONE_PER_CASE,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.PALLIATIV_VISIT,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeCareOncePerCase(RuleContext context, Patient patient) {
		// Two or more 0001 in the billing quarter exceed the once-per-case limit.
		return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PALLIATIV_VISIT), context.billingQuartal) > 1;
	}

	@Rule(name = HzvTkKeys.RULE_PALLIATIV_BETREUARZT,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.PALLIATIV_VISIT,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeCareOnlyByCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PALLIATIV_VISIT), context.billingQuartal)
				&& patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PAUSCHALE), context.billingQuartal);
	}

	@Rule(name = HzvTkKeys.RULE_PALLIATIV_DIAGNOSIS,
			action = ActionType.UEBERPRUEFEN,
			gnr = HzvTkKeys.PALLIATIV_VISIT,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeCareRequiresDiagnosis(RuleContext context, Patient patient) {
		// A secured ("G") Z51.5 in the billing quarter ends the check. Without it, any 0001 in the
		// quarter is only marked for review, not removed.
		if (patient.hasDiagnose(HzvTkKeys.Z515, "G", context.billingQuartal)) {
			return false;
		}
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PALLIATIV_VISIT), context.billingQuartal);
	}

	@Rule(name = HzvTkKeys.RULE_PALLIATIV_MAX_4_PER_PAT,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.PALLIATIV_VISIT,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.BIS_VORVORJAHR)
	public static boolean palliativeCareFourPerPatient(RuleContext context, Patient patient) {
		// The count runs back to the year before last. "> 4" fires on the fifth 0001 in that
		// window, and only in a quarter that itself bills 0001.
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PALLIATIV_VISIT), context.billingQuartal)
				&& patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PALLIATIV_VISIT), Quartal.getBisVorvorjahr(context.billingQuartal)) > 4;
	}

	@Rule(name = HzvTkKeys.RULE_PALLIATIV_REQUIRES_BETREUCONTACT,
			action = ActionType.UEBERPRUEFEN,
			gnr = HzvTkKeys.PALLIATIV_VISIT,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeCareRequiresDoctorContact(RuleContext context, Patient patient) {
		// Any VERSICHERTENPAUSCHALE in the quarter satisfies the contact. The result is a review
		// hint, not a removal.
		if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERSICHERTENPAUSCHALE), context.billingQuartal)) {
			return false;
		}
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PALLIATIV_VISIT), context.billingQuartal);
	}

	@Rule(name = HzvTkKeys.RULE_PALLIATIV_HOUSEVIS_SURCHARGE_POSSIBLE,
			action = ActionType.NACHTRAGEN,
			gnr = HzvTkKeys.HOUSE_VISIT_PALLIATIV_SURCHARGE,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeHouseVisitSurcharge(RuleContext context, Patient patient) {
		// No suggestion is made if 1490 is already billed. No suggestion is made either if the
		// PAUSCHALE group is present, because rule RULE_PALLIATIV_HOUSEVIS_BETREUARZT would then
		// remove it again.
		if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.HOUSE_VISIT_PALLIATIV_SURCHARGE), context.billingQuartal)) {
			return false;
		}
		if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PAUSCHALE), context.billingQuartal)) {
			return false;
		}
		// Suggesting 1490 needs both a house visit (01410) and a secured Z51.5 in the same
		// quarter.
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.HOUSE_VISIT), context.billingQuartal)
				&& patient.hasDiagnose(HzvTkKeys.Z515, "G", context.billingQuartal);
	}

	@Rule(name = HzvTkKeys.RULE_PALLIATIV_HOUSEVIS_BETREUARZT,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.HOUSE_VISIT_PALLIATIV_SURCHARGE,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeSurchargeOnlyByCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.HOUSE_VISIT_PALLIATIV_SURCHARGE), context.billingQuartal)
				&& patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PAUSCHALE), context.billingQuartal);
	}

	@Rule(name = HzvTkKeys.RULE_STOOL_FROM_51,
			action = ActionType.POTENTIAL,
			gnr = HzvTkKeys.STOOL_PROBE,
			hzv = Hzv.BUNDESWEIT_TK,
			daily = true)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean stoolTestFromAge51Possible(RuleContext context, Patient patient, Date date) {
		// The surcharge is not suggested when the PAUSCHALE group is billed, since the stool rules
		// would otherwise suggest something other rules remove. The same holds if 01737 already
		// appears since the start of the year.
		if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PAUSCHALE), context.billingQuartal)) {
			return false;
		}
		if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.STOOL_PROBE), Quartal.getBisJahresanfang(context.billingQuartal))) {
			return false;
		}

		// Age is taken on the day of the VERSICHERTENPAUSCHALE, and the accepted range is ages 50
		// to 54 inclusive. Age 50 is the 51st year of life and age 54 is the 55th, matching "ab
		// dem 51. LJ" and "bis 55. LJ".
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERSICHERTENPAUSCHALE), context.billingQuartal, date) &&
				patient.getAlterAnTag(date) > 49 && patient.getAlterAnTag(date) < 55;
	}

	@Rule(name = HzvTkKeys.RULE_STOOL_NOT_UNDER_51,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.STOOL_PROBE,
			hzv = Hzv.BUNDESWEIT_TK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean stoolTestOnlyFromAge51(RuleContext context, Patient patient, Date date) {
		// This rule fires for a 01737 billed on a day when the patient is 49 or younger, that is,
		// before the 51st year of life.
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.STOOL_PROBE), context.billingQuartal, date) &&
				patient.getAlterAnTag(date) < 50;
	}

	@Rule(name = HzvTkKeys.RULE_STOOL_UNDER_55_ONCE_PER_YEAR,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.STOOL_PROBE,
			hzv = Hzv.BUNDESWEIT_TK,
			daily = true)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean stoolTestUnder55OncePerYear(RuleContext context, Patient patient, Date date) {
		// This check applies only to ages 50 to 54 on that day. "> 1" over the range from the
		// start of the year flags the second stool test in the calendar year.
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERSICHERTENPAUSCHALE), context.billingQuartal, date) &&
				patient.getAlterAnTag(date) > 49 && patient.getAlterAnTag(date) < 55 &&
				patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.STOOL_PROBE), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.STOOL_PROBE), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
	}

	@Rule(name = HzvTkKeys.RULE_STOOL_FROM_56_LIMIT,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.STOOL_PROBE,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.BIS_VORVORJAHR)
	public static boolean stoolTestFrom56OncePerTwoYears(RuleContext context, Patient patient) {
		// There is no age check here, so the two-year limit also applies to patients under 55. A
		// second 01737 since the year before last fires the rule.
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.STOOL_PROBE), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.STOOL_PROBE), Quartal.getBisVorvorjahr(context.billingQuartal)) > 1;
	}

	@Rule(name = HzvTkKeys.RULE_STOOL_NOT_NEBEN_FIT,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.STOOL_PROBE,
			hzv = Hzv.BUNDESWEIT_TK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean stoolTestNotWithDaily01732(RuleContext context, Patient patient, Date date) {
		// This is a same-day exclusion. 01737 is flagged only when 01732 is billed on the same
		// date.
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.STOOL_PROBE), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.KOLOREKTAL_CA_DAILY), context.billingQuartal, date);
	}

	@Rule(name = HzvTkKeys.RULE_STOOL_FROM_56_POSSIBLE,
			action = ActionType.POTENTIAL,
			gnr = HzvTkKeys.STOOL_PROBE,
			hzv = Hzv.BUNDESWEIT_TK,
			daily = true)
	@RuleRequirement(Quartale.BIS_VORVORJAHR)
	public static boolean stoolTestFrom56Possible(RuleContext context, Patient patient, Date date) {
		// The early returns mirror stoolTestFromAge51Possible. The history check here, however,
		// spans back to the year before last, matching the once-in-two-years limit.
		if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PAUSCHALE), context.billingQuartal)) {
			return false;
		}
		if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.STOOL_PROBE), Quartal.getBisVorvorjahr(context.billingQuartal))) {
			return false;
		}

		// "> 54" starts at age 55, which is the 56th year of life.
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERSICHERTENPAUSCHALE), context.billingQuartal, date) &&
				patient.getAlterAnTag(date) > 54;
	}

	@Rule(name = HzvTkKeys.RULE_DIABETESLEBER_BETREUARZT,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.DIABETESLEBER_FRUEHERKENNUNG,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean diabetesLiverScreeningOnlyByCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.DIABETESLEBER_FRUEHERKENNUNG), context.billingQuartal)
				&& patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PAUSCHALE), context.billingQuartal);
	}

	@Rule(name = HzvTkKeys.RULE_DIABETESLEBER_NACHSORGE_INIT_NOT_KOMBI,
			action = ActionType.UEBERPRUEFEN,
			gnr = HzvTkKeys.DIABETESLEBER_FRUEHERKENNUNG,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean diabetesLiverScreeningNotWithFollowUp(RuleContext context, Patient patient) {
		// Billing 00028 and 00029 in the same quarter only triggers a review. Neither code is
		// removed automatically.
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.DIABETESLEBER_FRUEHERKENNUNG), context.billingQuartal)
				&& patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.DIABETESLEBER_NACHSORGE), context.billingQuartal);
	}

	@Rule(name = HzvTkKeys.RULE_DIABETESLEBER_ONCE_PER_YEAR,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.DIABETESLEBER_FRUEHERKENNUNG,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean diabetesLiverScreeningOncePerYear(RuleContext context, Patient patient) {
		// "> 1" flags the second 00028 counted from the start of the year, including the billing
		// quarter.
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.DIABETESLEBER_FRUEHERKENNUNG), context.billingQuartal)
				&& patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.DIABETESLEBER_FRUEHERKENNUNG), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
	}

	@Rule(name = HzvTkKeys.RULE_DIABETESLEBER_DIAGNOSIS,
			action = ActionType.UEBERPRUEFEN,
			gnr = HzvTkKeys.DIABETESLEBER_FRUEHERKENNUNG,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean diabetesLiverScreeningRequiresDiagnosis(RuleContext context, Patient patient) {
		// Any secured diagnosis whose code begins with one of the E10. to E14. prefixes clears the
		// check.
		if (patient.hasDiagnoseBeginntMit(HzvTkKeys.E10E14_GROUP, "G", context.billingQuartal)) {
			return false;
		}
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.DIABETESLEBER_FRUEHERKENNUNG), context.billingQuartal);
	}

	/**
	 * Keep the listed quarters in step with the quarters passed to hasDiagnose below.
	 */
	@Rule(name = HzvTkKeys.RULE_DIABETESLEBER_K778_EXCLUSION,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.DIABETESLEBER_FRUEHERKENNUNG,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean diabetesLiverScreeningK778Excluded(RuleContext context, Patient patient) {
		// The K77.8 lookup covers only quartalMinus1 to quartalMinus3, not the billing quarter
		// itself. That is why the requirement lists VQ, VVQ and VVVQ next to AQ.
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.DIABETESLEBER_FRUEHERKENNUNG), context.billingQuartal)
				&& patient.hasDiagnose(HzvTkKeys.K778, "G", Arrays.asList(new Quartal[]{context.quartalMinus1, context.quartalMinus2, context.quartalMinus3}));
	}

	@Rule(name = HzvTkKeys.RULE_DIABETESLEBER_NACHSORGE_BETREUARZT,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.DIABETESLEBER_NACHSORGE,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean diabetesLiverFollowUpOnlyByCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.DIABETESLEBER_NACHSORGE), context.billingQuartal)
				&& patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PAUSCHALE), context.billingQuartal);
	}

	static final class HzvTkKeys {

		/**
		 * This class holds constants only and is not meant to be instantiated.
		 */
		private HzvTkKeys() {}

		// Leistungen
		static final String SHARED_DECISION_MAKING_DIGITAL = "00038";
		static final String VERAH_VISIT = "1417";
		static final String VERAH_VISIT_TELEMED = "1416";
		/**
		 * This is a pipe-separated pattern covering both VERAH visit codes. It is used only for
		 * the combined count in verahTelemedicineVisitLimit.
		 */
		static final String VERAH_VISIT_TELE_GROUP = "1416|1417";
		static final String VERSICHERTENPAUSCHALE = "0000";
		static final String PALLIATIV_VISIT = "0001";
		static final String HOUSE_VISIT_PALLIATIV_SURCHARGE = "1490";
		static final String HOUSE_VISIT = "01410";
		static final String STOOL_PROBE = "01737";
		static final String KOLOREKTAL_CA_DAILY = "01732";
		static final String DIABETESLEBER_FRUEHERKENNUNG = "00028";
		static final String DIABETESLEBER_NACHSORGE = "00029";
		/**
		 * This is a pipe-separated pattern. Any code in it marks the quarter for the "only by care
		 * doctor" rules and blocks the suggestion rules.
		 */
		static final String PAUSCHALE = "0004|0005";

		// Diagnosen
		static final String Z515 = "Z51.5";
		static final String K778 = "K77.8";
		/**
		 * These entries are prefixes for hasDiagnoseBeginntMit, so the trailing dot keeps E100 and
		 * similar codes from matching.
		 */
		static final String E10E14_GROUP = "E10.|E11.|E12.|E13.|E14.";

		// Rules
		static final String RULE_SHARED_DECISION_MAKING_BJA = "HzV TK, KKH, HEK, hkk Modul \u201eShared-Decision-Making\u201c-Einsatz eines digitalen Moduls (00038) höchstens 2 Mal im Kalenderjahr abrechenbar";
		static final String RULE_SHARED_DECISION_MAKING_BETREUARZT = "HzV TK, KKH, HEK, hkk Modul \u201eShared-Decision-Making\u201c-Einsatz eines digitalen Moduls (00038) ist nur durch den Betreuarzt abrechenbar";
		static final String RULE_VERAH_VISIT_BETREUARZT = "HzV TK, KKH, HEK, hkk Besuch durch VERAH (1417) ist nur durch den Betreuarzt abrechenbar";
		static final String RULE_VERAH_TELEMED_LIMIT = "HzV TK, KKH, HEK, hkk Besuch durch VERAH (1417) und Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) höchstens 10 Mal insgesamt im Behandlungsfall abrechenbar";
		static final String RULE_VERAH_NOT_TELEMED_DAILY = "HzV TK, KKH, HEK, hkk Besuch durch VERAH (1417) am Behandlungstag nicht neben 1416 abrechenbar";
		static final String RULE_VERAH_REQUIRES_BETREUCONTACT = "HzV TK, KKH, HEK, hkk Besuch durch VERAH (1417) benötigt mind. einen Arzt-Patienten Kontakt";
		static final String RULE_VERAH_TELEMED_BETREUARZT = "HzV TK, KKH, HEK, hkk Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) ist nur durch den Betreuarzt abrechenbar";
		static final String RULE_VERAH_TELEMED_REQUIRES_BETREUCONTACT = "HzV TK, KKH, HEK, hkk Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) benötigt mind. einen Arzt-Patienten-Kontakt";
		static final String RULE_PALLIATIV_ONE_PER_CASE = "HzV TK, KKH, HEK, hkk Betreuung von Palliativpatienten (0001) 1 Mal im Behandlungsfall abrechenbar";
		static final String RULE_PALLIATIV_BETREUARZT = "HzV TK, KKH, HEK, hkk Betreuung von Palliativpatienten (0001) nur durch den Betreuarzt abrechenbar";
		static final String RULE_PALLIATIV_DIAGNOSIS = "HzV TK, KKH, HEK, hkk Betreuung von Palliativpatienten (0001) ohne entsprechende gesicherte Diagnose nicht abrechenbar";
		static final String RULE_PALLIATIV_MAX_4_PER_PAT = "HzV TK, KKH, HEK, hkk Betreuung von Palliativpatienten (0001) höchstens 4 Mal pro HzV-Patient abrechenbar";
		static final String RULE_PALLIATIV_REQUIRES_BETREUCONTACT = "HzV TK, KKH, HEK, hkk Betreuung von Palliativpatienten (0001) benötigt im Behandlungsfall einen Arzt-Patienten-Kontakt";
		static final String RULE_PALLIATIV_HOUSEVIS_SURCHARGE_POSSIBLE = "HzV TK, KKH, HEK, hkk Zuschlag auf den Hausbesuch für einen Besuch von Palliativpatienten (1490) möglich";
		static final String RULE_PALLIATIV_HOUSEVIS_BETREUARZT = "HzV TK, KKH, HEK, hkk Zuschlag auf den Hausbesuch für einen Besuch von Palliativpatienten (1490) ist nur durch den Betreuarzt abrechenbar";
		static final String RULE_STOOL_FROM_51 = "HzV TK, KKH, HEK, hkk Stuhlprobe (01737) ab dem 51. LJ 1x im Kalenderjahr möglich";
		static final String RULE_STOOL_NOT_UNDER_51 = "HzV TK, KKH, HEK, hkk Stuhlprobe (01737) erst ab dem 51. LJ abrechenbar";
		static final String RULE_STOOL_UNDER_55_ONCE_PER_YEAR = "HzV TK, KKH, HEK, hkk Stuhlprobe (01737) bis 55. LJ nur 1 Mal im Kalenderjahr abrechenbar";
		static final String RULE_STOOL_FROM_56_LIMIT = "HzV TK, KKH, HEK, hkk Stuhlprobe (01737) ab 56. LJ nur 1 Mal in 2 Kalenderjahren abrechenbar";
		static final String RULE_STOOL_NOT_NEBEN_FIT = "HzV TK, KKH, HEK, hkk Stuhlprobe (01737) am Behandlungstag nicht neben 01732 abrechenbar";
		static final String RULE_STOOL_FROM_56_POSSIBLE = "HzV TK Stuhlprobe (01737) ab 56. LJ bis zu 1 Mal in 2 Kalenderjahren möglich";
		static final String RULE_DIABETESLEBER_BETREUARZT = "HzV TK, KKH, HEK, hkk Früherkennung Diabetesleber (00028) ist nur durch den Betreuarzt abrechenbar";
		static final String RULE_DIABETESLEBER_NACHSORGE_INIT_NOT_KOMBI = "HzV TK, KKH, HEK, hkk Früherkennung Diabetesleber (00028) und Nachsorge (00029) im Behandlungsfall nicht nebeneinander abrechenbar";
		static final String RULE_DIABETESLEBER_ONCE_PER_YEAR = "HzV TK, KKH, HEK, hkk Früherkennung Diabetesleber (00028) nur 1 Mal im Kalenderjahr abrechenbar";
		static final String RULE_DIABETESLEBER_DIAGNOSIS = "HzV TK, KKH, HEK, hkk Früherkennung Diabetesleber (00028) nur mit gesicherter Diabetesdiagnose abrechenbar";
		static final String RULE_DIABETESLEBER_K778_EXCLUSION = "HzV TK, KKH, HEK, hkk Früherkennung Diabetesleber (00028) mit Diagnose K77.8 nicht abrechenbar";
		static final String RULE_DIABETESLEBER_NACHSORGE_BETREUARZT = "HzV TK, KKH, HEK, hkk Nachsorge Diabetesleber (00029) ist nur durch Betreuarzt abrechenbar";
	}
}
