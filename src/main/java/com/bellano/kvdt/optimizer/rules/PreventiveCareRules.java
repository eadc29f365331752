/*
 * Holds preventive-care billing rules as static predicates over a RuleContext and a Patient,
 * grouped under RuleCategory.VORSORGE. Each method asks the Patient whether codes were billed
 * (hasLeistung, hasLeistungBeginntMit, getLeistungCount) or diagnoses recorded (hasDiagnose),
 * either in the billing quarter or in a lookback range taken from the context or from Quartal. It
 * returns true, or a non-null code, when its annotated action applies. Regional exceptions come
 * from context.isKv, and some methods write a dia parameter into the passed Action, matching the
 * {dia} placeholder in those rule names. The only shared state is the static final vorsorgeCodes
 * predicate.
 */
package com.bellano.kvdt.optimizer.rules;

import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;

import java.util.Arrays;
import java.util.Date;

import static com.bellano.kvdt.model.ActionType.ENTFERNEN;
import static com.bellano.kvdt.model.ActionType.NACHTRAGEN;
import static com.bellano.kvdt.model.ActionType.UEBERPRUEFEN;
import static com.bellano.kvdt.model.Quartal.getBisVorjahr;
import static com.bellano.kvdt.model.Quartal.getBisVorvorjahr;
import static com.bellano.kvdt.optimizer.misc.Quartale.AQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_JAHRESANFANG;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_VORJAHR;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_VORVORJAHR;
import static com.bellano.kvdt.optimizer.misc.Quartale.VQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVVQ;
import static com.bellano.kvdt.optimizer.rules.ApkModus.HAUSARZT;
import static com.bellano.kvdt.optimizer.rules.ApkModus.HA_DERMATOLOGIE;
import static com.bellano.kvdt.optimizer.rules.ApkModus.U_UNTERSUCHUNG;

@Rules(RuleCategory.VORSORGE)
public class PreventiveCareRules {

	/**
	 * Suffix set wrapped in a LanrSuffixPredicate and used only by rsvCounselingWithoutContact,
	 * through patient.hasAPK. Adding or removing a suffix changes only that rule's outcome in this
	 * class.
	 */
	private static final LanrSuffixPredicate vorsorgeCodes = new LanrSuffixPredicate("01", "02", "03", "34", "35", "36",
			"37", "38", "39", "40", "41", "42", "43", "44", "45", "46");

	@RulePrerequisite
	public static boolean prerequisitesMet(RuleContext context, Patient patient) {
		return context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient);
	}

	/**
	 * Flags 01732 billed in the billing quarter when Z00.0 is not recorded there. Like every
	 * hasDiagnose call in this class, it passes true as the second argument.
	 */
	@Rule(name = "Gesundheitsuntersuchung ohne gesicherte Z00.0", action = UEBERPRUEFEN, gnr = "01732")
	@RuleRequirement(AQ)
	public static boolean healthCheckWithoutDiagnosis(RuleContext context, Patient patient) {
		return patient.hasLeistung("01732", context.billingQuartal) && !patient.hasDiagnose("Z00.0", true, context.billingQuartal);
	}

	/**
	 * Returns a code instead of a boolean: the first listed U code billed in the billing quarter,
	 * or null when the rule does not apply.
	 */
	@Rule(name = "U1 bis U9 ohne gesicherte Z00.1", action = UEBERPRUEFEN)
	@RuleRequirement(AQ)
	public static String findU1ToU9WithoutDiagnosis(RuleContext context, Patient patient) {
		// The Z00.1 check does not depend on code, so if Z00.1 is present the loop never returns
		// and the method yields null. Otherwise the first match in list order wins: with 01713 and
		// 01715 both billed, it returns 01713.
		for (String code : "01711|01712|01713|01714|01715|01716|01717|01718|01719|01723".split("[|]")) {
			if (patient.hasLeistung(code, context.billingQuartal) && !patient.hasDiagnose("Z00.1", true, context.billingQuartal)) {
				return code;
			}
		}
		return null;
	}

	@Rule(name = "J1 ohne gesicherte Z00.3", action = UEBERPRUEFEN)
	@RuleRequirement(AQ)
	public static String findJ1WithoutDiagnosis(RuleContext context, Patient patient) {
		// Same loop shape as the U-code rule. Splitting a single code gives one element, so the
		// loop runs once and either returns 01720 or falls through to null.
		for (String code : "01720".split("[|]")) {
			if (patient.hasLeistung(code, context.billingQuartal) && !patient.hasDiagnose("Z00.3", true, context.billingQuartal)) {
				return code;
			}
		}
		return null;
	}

	/**
	 * Fires when gnr is billed now and getLeistungCount over the getBisVorjahr range exceeds 1. A
	 * count of exactly 1 passes, so only a second billing inside that range triggers removal.
	 */
	@Rule(name = "Vorsorgeuntersuchung {gnr} ist nur ein Mal im Leben abrechenbar", action = ENTFERNEN,
			gnr = "01711|01712|01713|01714|01715|01716|01717|01718|01719|01720|01723|01734")
	@RuleRequirement(BIS_VORJAHR)
	public static boolean isRepeatedOnceInLifetime(RuleContext context, Patient patient, String gnr) {
		return patient.hasLeistung(gnr, context.billingQuartal) && patient.getLeistungCount(gnr, getBisVorjahr(context.billingQuartal)) > 1;
	}

	@Rule(name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung vergessen",
			action = UEBERPRUEFEN, gnr = "01711/01712/01713/01714/01715/01716/01717/01718/01719/01723", apk = U_UNTERSUCHUNG)
	@RuleRequirement(AQ)
	public static boolean missingUCodeWithDiagnosis(RuleContext context, Patient patient) {
		// Needs Z00.1 without any listed U code, plus some code starting 0300 or 0400. Each
		// (!isKv(X) || !hasLeistung(...)) clause only matters inside region X. Elsewhere isKv is
		// false and the clause is true, while in X any of the listed regional codes suppresses the
		// rule.
		return !patient.hasLeistung("01711|01712|01713|01714|01715|01716|01717|01718|01719|01723", context.billingQuartal)
				&& patient.hasDiagnose("Z00.1", true, context.billingQuartal)
				&& (!context.isKv("Sachsen") || !patient.hasLeistung("92302|81102|92303|81120", context.billingQuartal))
				&& (!context.isKv("Hessen") || !patient.hasLeistung("81102|81120|91102|91120", context.billingQuartal))
				&& (!context.isKv("Baden-Württemberg") || !patient.hasLeistung("81102|81120", context.billingQuartal))
				&& patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal);
	}

	@Rule(name = "J-Vorsorgediagnose Z00.3 gesichert vorhanden, eventuell Abrechnungsziffer J-Untersuchung vergessen",
			action = UEBERPRUEFEN, gnr = "01720", apk = U_UNTERSUCHUNG)
	@RuleRequirement(AQ)
	public static boolean missingJCodeWithDiagnosis(RuleContext context, Patient patient) {
		// Same pattern as missingUCodeWithDiagnosis, using Z00.3 and 01720. Only Hessen has a
		// regional exclusion here.
		return !patient.hasLeistung("01720", context.billingQuartal)
				&& patient.hasDiagnose("Z00.3", true, context.billingQuartal)
				&& (!context.isKv("Hessen") || !patient.hasLeistung("81121|91121", context.billingQuartal))
				&& patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal);
	}

	@Rule(name = "01731 ohne gesicherte Z12.5", action = UEBERPRUEFEN, gnr = "01731")
	@RuleRequirement(AQ)
	public static boolean menCancerScreeningWithoutDiagnosis(RuleContext context, Patient patient) {
		// Never fires in Westfalen-Lippe. The isKv test comes first, so no patient lookups run for
		// that region.
		return !context.isKv("Westfalen-Lippe")
				&& patient.hasLeistung("01731", context.billingQuartal)
				&& !patient.hasDiagnose("Z12.5", true, context.billingQuartal);
	}

	@Rule(name = "Hautkrebsscreening {gnr} ohne entsprechend gesicherte Vorsorgediagnose {dia}", action = UEBERPRUEFEN,
			gnr = "01745|01746|01745M|01746M")
	@RuleRequirement(AQ)
	public static boolean skinScreeningWithoutDiagnosis(RuleContext context, Patient patient, String gnr, Action action) {
		// Returns before touching action, so dia is only set when gnr is billed in the billing
		// quarter.
		if (!patient.hasLeistung(gnr, context.billingQuartal)) {
			return false;
		}
		// Baden-Württemberg accepts only Z12.8, while every other region accepts Z12.8 or Z12.9.
		// The dia text mirrors the set actually checked.
		if (context.isKv("Baden-Württemberg")) {
			action.setParameter("dia", "Z12.8");
			return !patient.hasDiagnose("Z12.8", true, context.billingQuartal);
		}
		else {
			action.setParameter("dia", "Z12.8 oder Z12.9");
			return !patient.hasDiagnose("Z12.8|Z12.9", true, context.billingQuartal);
		}
	}

	@Rule(name = "Gesundheitsuntersuchung 01732 ohne entsprechende Laboruntersuchungen 32880-32882", action = NACHTRAGEN,
			gnr = "32880/32881/32882")
	@RuleRequirement({ AQ, VQ })
	public static boolean labWithoutHealthCheckMissing(RuleContext context, Patient patient) {
		// Fires when 01732 is billed now, none of 32880 to 32882 appears in the billing quarter or
		// the one before, and the patient is older than 34 on the date of the 01732 entry. The age
		// test comes last, so getLeistungBeginntMit runs only once 01732 is known to be present.
		// Aged 35 on that day fires; aged 34 does not.
		return patient.hasLeistung("01732", context.billingQuartal)
				&& !patient.hasLeistung("32880|32881|32882", Arrays.asList(new Quartal[] { context.billingQuartal, context.quartalMinus1 }))
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("01732", 1, context.billingQuartal).getDatum()) > 34;
	}

	/**
	 * Outside the two exempt cases, it needs a code starting 03 or 13 now and a lab code 32880 to
	 * 32882 in the billing or previous quarter. It also needs no 01732 in those two quarters, and
	 * not the combination of isHzvPatient with Westfalen-Lippe.
	 */
	@Rule(name = "Laboruntersuchungen 32880-32882 in AQ oder VQ ohne Gesundheitsuntersuchung 01732", action = UEBERPRUEFEN,
			gnr = "01732")
	@RuleRequirement({ AQ, VQ })
	public static boolean labWithoutHealthCheck(RuleContext context, Patient patient) {
		// Niedersachsen never fires, whatever the patient has.
		if (context.isKv("Niedersachsen")) {
			return false;
		}
		else if (context.isKv("Sachsen-Anhalt") && patient.hasLeistung("99022", context.billingQuartal)) {
			// Sachsen-Anhalt with 99022 in the billing quarter is exempt. The same exemption opens
			// diagnosisZ000WithoutHealthCheck and healthCheckNotYetBillable.
			return false;
		}
		else
			return patient.hasLeistungBeginntMit("03|13", context.billingQuartal)
					&& patient.hasLeistung("32880|32881|32882", Arrays.asList(new Quartal[] { context.billingQuartal, context.quartalMinus1 }))
					&& !patient.hasLeistung("01732", Arrays.asList(new Quartal[] { context.billingQuartal, context.quartalMinus1 }))
					&& !(context.isHzvPatient(patient) && context.isKv("Westfalen-Lippe"));
	}

	@Rule(name = "gesicherte Z00.0 ohne 01732", action = UEBERPRUEFEN, gnr = "01732", apk = HAUSARZT)
	@RuleRequirement(BIS_VORVORJAHR)
	public static boolean diagnosisZ000WithoutHealthCheck(RuleContext context, Patient patient) {
		// Fires for Z00.0 now with no 01732 or 32880 anywhere in the getBisVorvorjahr range. It
		// also requires that Sachsen or Thüringen have none of their listed regional codes in the
		// billing quarter, and that some code starting 0300 is billed now.
		if (context.isKv("Sachsen-Anhalt") && patient.hasLeistung("99022", context.billingQuartal)) {
			return false;
		}
		else
			return patient.hasDiagnose("Z00.0", true, context.billingQuartal)
					&& !patient.hasLeistung("01732|32880", getBisVorvorjahr(context.billingQuartal))
					&& !(context.isKv("Sachsen") && patient.hasLeistung("99130|99131", context.billingQuartal))
					&& !(context.isKv("Thüringen") && patient.hasLeistung("99729|99730", context.billingQuartal))
					&& patient.hasLeistungBeginntMit("0300", context.billingQuartal);
	}

	@Rule(name = "Hautkrebsscreening neben der Gesundheitsuntersuchung 01746/M ohne Gesundheitsuntersuchung 01732",
			action = NACHTRAGEN, gnr = "01732")
	@RuleRequirement(AQ)
	public static boolean skinScreeningWithoutHealthCheck(RuleContext context, Patient patient) {
		// Niedersachsen is excluded outright. Elsewhere it needs 01746 or 01746M now, with Z00.0
		// or any lab code 32880 to 32882 in the billing quarter, and no 01732 in that quarter.
		if (context.isKv("Niedersachsen")) {
			return false;
		}
		else
			return patient.hasLeistung("01746|01746M", context.billingQuartal)
					&& (patient.hasDiagnose("Z00.0", true, context.billingQuartal)
						|| patient.hasLeistung("32880|32881|32882", context.billingQuartal))
					&& !patient.hasLeistung("01732", context.billingQuartal);
	}

	/**
	 * The 01745 and 01745M rules share every check except the sex and region gate. Women qualify
	 * here in every region, and men only in Brandenburg, Berlin, Hessen, Nordrhein and
	 * Westfalen-Lippe. diagnosisWithoutSkinScreening01745M takes men in all other regions, so for
	 * one patient at most one of the two can fire.
	 */
	@Rule(name = "gesicherte {dia} ohne Hautkrebsscreening 01745", action = NACHTRAGEN,
			gnr = "01745", apk = ApkModus.HA_DERMATOLOGIE)
	@RuleRequirement(BIS_VORJAHR)
	public static boolean diagnosisWithoutSkinScreening01745(RuleContext context, Patient patient, Action action) {
		// dia is set on action before any check, so it is written even when the rule does not
		// fire.
		var dia = "Z12.8|Z12.9";
		if (context.isKv("Baden-Württemberg")) {
			dia = "Z12.8";
		}
		action.setParameter("dia", dia);
		// Beyond the gate, it needs a code starting 03 or 10 now and the dia diagnosis now. It
		// also needs no skin screening code in the getBisVorjahr range, no 01732 now, no regional
		// equivalent in that range for the current region, and a Schein in the billing quarter. A
		// patient whose getGeschlecht is neither W nor M never passes.
		return (
			"W".equals(patient.getGeschlecht())
			|| (
				"M".equals(patient.getGeschlecht())
				&& (
					context.isKv("Brandenburg")
					|| context.isKv("Berlin")
					|| context.isKv("Hessen")
					|| context.isKv("Nordrhein")
					|| context.isKv("Westfalen-Lippe")
				)
			)
		) &&
		patient.hasLeistungBeginntMit("03|10", context.billingQuartal) && 
		// gesicherte Diagnose Z12.8 (oder Z12.9)
		patient.hasDiagnose(dia, true, context.billingQuartal) &&
		// nicht bereits abgerechnet 01745, 01745M, 01746 oder 01746M
		!patient.hasLeistung("01745|01745M|01746|01746M", getBisVorjahr(context.billingQuartal)) &&
		// nicht im gleichen Schein neben Gesundheitsuntersuchung 01732
		!patient.hasLeistung("01732", context.billingQuartal) &&
		(!context.isKv("Sachsen") || !patient.hasLeistung("99190", getBisVorjahr(context.billingQuartal))) &&
		(!context.isKv("Hessen") || !patient.hasLeistung("93030|93031|93040|93041", getBisVorjahr(context.billingQuartal))) &&
		(!context.isKv("Sachsen-Anhalt") || !patient.hasLeistung("99130|99131", getBisVorjahr(context.billingQuartal))) &&
		(!context.isKv("Niedersachsen") || !patient.hasLeistung("99210|01745K|99214", getBisVorjahr(context.billingQuartal))) &&
		(!context.isKv("Saarland") || !patient.hasLeistung("98200", getBisVorjahr(context.billingQuartal))) &&
		(!context.isKv("Berlin") || !patient.hasLeistung("99400", getBisVorjahr(context.billingQuartal))) &&
		(!context.isKv("Westfalen-Lippe") || !patient.hasLeistung("91051|91051G|91051C|01745K|91051R|91051B|91051H|91051T", getBisVorjahr(context.billingQuartal))) &&
		(!context.isKv("Nordrhein") || !patient.hasLeistung("92701K|92701O|92701C|92701T|92701H|92701B|92701Q", getBisVorjahr(context.billingQuartal))) &&
		(!context.isKv("Brandenburg") || !patient.hasLeistung("94100", getBisVorjahr(context.billingQuartal))) &&
		(!context.isKv("Schleswig-Holstein") || !patient.hasLeistung("99473C|99473E|99473D|99470A|99472A", getBisVorjahr(context.billingQuartal))) &&
		(!context.isKv("Baden-Württemberg") || !patient.hasLeistung("99841|99843", getBisVorjahr(context.billingQuartal))) &&
		(!context.isKv("Thüringen") || !patient.hasLeistung("99191|99201|99200|99203|99203B|99129", getBisVorjahr(context.billingQuartal))) &&
		(!context.isKv("Hamburg") || !patient.hasLeistung("94501|94502|94500|94503|94505|94504", getBisVorjahr(context.billingQuartal))) &&
		(!context.isKv("Rheinland-Pfalz") || !patient.hasLeistung("92071|92071Q", getBisVorjahr(context.billingQuartal))) &&
		(!context.isKv("Mecklenburg-Vorpommern") || !patient.hasLeistung("99070|99070O", getBisVorjahr(context.billingQuartal))) &&
		(!context.isKv("Bremen") || !patient.hasLeistung("99225|99227|99230|99230M", getBisVorjahr(context.billingQuartal))) &&
		(!context.isKv("Bayern") || !patient.hasLeistung("97825|97825M|97826", getBisVorjahr(context.billingQuartal))) &&
		patient.hasScheinInQuartal(context.billingQuartal)
		;
	}

	@Rule(name = "gesicherte {dia} ohne Hautkrebsscreening 01745M", action = NACHTRAGEN,
			gnr = "01745M", apk = HA_DERMATOLOGIE)
	@RuleRequirement(BIS_VORJAHR)
	public static boolean diagnosisWithoutSkinScreening01745M(RuleContext context, Patient patient, Action action) {
		var dia = "Z12.8|Z12.9";
		if (context.isKv("Baden-Württemberg")) {
			dia = "Z12.8";
		}
		action.setParameter("dia", dia);
		// Mirror of diagnosisWithoutSkinScreening01745 for men outside the five listed regions.
		// Those five are excluded up front, so their regional clauses further down evaluate to
		// true whenever they are reached.
		return "M".equals(patient.getGeschlecht())
				&& !context.isKv("Brandenburg")
				&& !context.isKv("Berlin")
				&& !context.isKv("Hessen")
				&& !context.isKv("Nordrhein")
				&& !context.isKv("Westfalen-Lippe")
				&&
				patient.hasLeistungBeginntMit("03|10", context.billingQuartal)
				&&
				// gesicherte Diagnose Z12.8 (oder Z12.9)
				patient.hasDiagnose(dia, true, context.billingQuartal)
				&&
				// nicht bereits abgerechnet 01745, 01745M, 01746 oder 01746M
				!patient.hasLeistung("01745|01745M|01746|01746M", getBisVorjahr(context.billingQuartal))
				&&
				// nicht im gleichen Schein neben Gesundheitsuntersuchung 01732
				!patient.hasLeistung("01732", context.billingQuartal)
				&&
				(!context.isKv("Sachsen") || !patient.hasLeistung("99190", getBisVorjahr(context.billingQuartal)))
				&&
				(!context.isKv("Hessen") || !patient.hasLeistung("93031|93041", getBisVorjahr(context.billingQuartal)))
				&&
				(!context.isKv("Sachsen-Anhalt") || !patient.hasLeistung("99130|99131", getBisVorjahr(context.billingQuartal)))
				&&
				(!context.isKv("Niedersachsen") || !patient.hasLeistung("99210|01745K|99214", getBisVorjahr(context.billingQuartal)))
				&&
				(!context.isKv("Saarland") || !patient.hasLeistung("98200", getBisVorjahr(context.billingQuartal)))
				&&
				(!context.isKv("Berlin") || !patient.hasLeistung("99400", getBisVorjahr(context.billingQuartal)))
				&&
				(!context.isKv("Westfalen-Lippe") || !patient.hasLeistung("91051|91051G|91051C|01745K|91051R|91051B|91051H|91051T", getBisVorjahr(context.billingQuartal)))
				&&
				(!context.isKv("Nordrhein") || !patient.hasLeistung("92701K|92701O|92701C|92701T|92701H|92701B|92701Q", getBisVorjahr(context.billingQuartal)))
				&&
				(!context.isKv("Brandenburg") || !patient.hasLeistung("94100", getBisVorjahr(context.billingQuartal)))
				&&
				(!context.isKv("Schleswig-Holstein") || !patient.hasLeistung("99473C|99473E|99473D|99470A|99472A", getBisVorjahr(context.billingQuartal)))
				&&
				(!context.isKv("Baden-Württemberg") || !patient.hasLeistung("99841|99843", getBisVorjahr(context.billingQuartal)))
				&&
				(!context.isKv("Thüringen") || !patient.hasLeistung("99191|99201|99200|99203|99203B|99129", getBisVorjahr(context.billingQuartal)))
				&&
				(!context.isKv("Hamburg") || !patient.hasLeistung("94501|94502|94500|94503|94505|94504", getBisVorjahr(context.billingQuartal)))
				&&
				(!context.isKv("Rheinland-Pfalz") || !patient.hasLeistung("92071|92071Q", getBisVorjahr(context.billingQuartal)))
				&&
				(!context.isKv("Mecklenburg-Vorpommern") || !patient.hasLeistung("99070|99070O", getBisVorjahr(context.billingQuartal)))
				&&
				(!context.isKv("Bremen") || !patient.hasLeistung("99227|99225|99227|99230|99230M", getBisVorjahr(context.billingQuartal)))
				&&
				(!context.isKv("Bayern") || !patient.hasLeistung("97825|97825M|97826", getBisVorjahr(context.billingQuartal)))
				&&
				patient.hasScheinInQuartal(context.billingQuartal)
				;
	}

	@Rule(name = "gesicherte {dia} ohne Hautkrebsscreening 01746", action = NACHTRAGEN,
			gnr = "01746", apk = HA_DERMATOLOGIE)
	@RuleRequirement(BIS_VORJAHR)
	public static boolean diagnosisWithoutSkinScreening01746(RuleContext context, Patient patient, Action action) {
		var dia = "Z12.8|Z12.9";
		if (context.isKv("Baden-Württemberg")) {
			dia = "Z12.8";
		}
		action.setParameter("dia", dia);
		// Unlike the 01745 rules, this one requires 01732 in the billing quarter instead of
		// forbidding it. It has no region list, code-prefix or Schein check, and applies to women
		// only.
		return "W".equals(patient.getGeschlecht())
				&&
				// gesicherte Diagnose Z12.8 (oder Z12.9)
				patient.hasDiagnose(dia, true, context.billingQuartal)
				&&
				// nicht bereits abgerechnet 01745, 01745M, 01746 oder 01746M
				!patient.hasLeistung("01745|01745M|01746|01746M", getBisVorjahr(context.billingQuartal))
				&&
				// im gleichen Schein Gesundheitsuntersuchung 01732
				patient.hasLeistung("01732", context.billingQuartal)
				;
	}

	@Rule(name = "gesicherte {dia} ohne Hautkrebsscreening 01746M", action = NACHTRAGEN,
			gnr = "01746M", apk = HA_DERMATOLOGIE)
	@RuleRequirement(BIS_VORJAHR)
	public static boolean diagnosisWithoutSkinScreening01746M(RuleContext context, Patient patient, Action action) {
		var dia = "Z12.8|Z12.9";
		if (context.isKv("Baden-Württemberg")) {
			dia = "Z12.8";
		}
		action.setParameter("dia", dia);
		// Same checks as the 01746 rule but for men, again with no regional gate.
		return "M".equals(patient.getGeschlecht())
				&&
				// gesicherte Diagnose Z12.8 (oder Z12.9)
				patient.hasDiagnose(dia, true, context.billingQuartal)
				&&
				// nicht bereits abgerechnet 01745, 01745M, 01746 oder 01746M
				!patient.hasLeistung("01745|01745M|01746|01746M", getBisVorjahr(context.billingQuartal))
				&&
				// im gleichen Schein Gesundheitsuntersuchung 01732
				patient.hasLeistung("01732", context.billingQuartal)
				;
	}

	@Rule(name = "gesicherte Z12.5 ohne Krebsvorsorgeuntersuchung Männer 01731", action = NACHTRAGEN,
			gnr = "01731")
	@RuleRequirement(BIS_JAHRESANFANG)
	public static boolean z125WithoutCancerScreening(RuleContext context, Patient patient) {
		// Fires for Z12.5 now when 01731 appears nowhere in the getBisJahresanfang range, and only
		// if the patient has a Schein in the billing quarter.
		return patient.hasDiagnose("Z12.5", true, context.billingQuartal)
				&& !patient.hasLeistung("01731", Quartal.getBisJahresanfang(context.billingQuartal))
				&& patient.hasScheinInQuartal(context.billingQuartal);
	}

	@Rule(name = "Aufklärung zur Koloskopie 01740 schon ein Mal abgerechnet", action = ENTFERNEN,
			gnr = "01740")
	@RuleRequirement(BIS_VORJAHR)
	public static boolean colonoscopyInfoAlreadyBilled(RuleContext context, Patient patient) {
		// Same count-above-one pattern as isRepeatedOnceInLifetime, applied to 01740 over
		// getBisVorjahr.
		return patient.hasLeistung("01740", context.billingQuartal)
				&& patient.getLeistungCount("01740", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	@Rule(name = "Gesundheitsuntersuchung 01732 noch nicht wieder abrechenbar", action = ENTFERNEN,
			gnr = "01732")
	@RuleRequirement(BIS_VORVORJAHR)
	public static boolean healthCheckNotYetBillable(RuleContext context, Patient patient) {
		// Sachsen-Anhalt with 99022 is exempt, as in the other two 01732 rules, before any count
		// is taken.
		if (context.isKv("Sachsen-Anhalt") && patient.hasLeistung("99022", context.billingQuartal)) {
			return false;
		}
		// The count over getBisVorvorjahr must exceed 1, so a single 01732 in that range passes.
		return patient.hasLeistung("01732", context.billingQuartal)
				&& patient.getLeistungCount("01732", Quartal.getBisVorvorjahr(context.billingQuartal)) > 1;
	}

	@Rule(name = "Hautkrebsscreening {gnr} noch nicht wieder abrechenbar", action = ENTFERNEN,
			gnr = "01745|01745M|01746|01746M")
	@RuleRequirement(BIS_VORJAHR)
	public static boolean skinScreeningNotYetBillable(RuleContext context, Patient patient, String gnr) {
		// Counts all four skin screening codes together. With gnr 01746 billed now plus an earlier
		// 01745 in the range, the count is 2 and the rule fires, even though gnr itself appears
		// once.
		return patient.hasLeistung(gnr, context.billingQuartal)
				&& patient.getLeistungCount("01745|01745M|01746|01746M", Quartal.getBisVorjahr(context.billingQuartal))
						> 1;
	}

	@Rule(name = "Krebsvorsorgeuntersuchung Mann 01731 in diesem Jahr bereits abgerechnet", action = ENTFERNEN,
			gnr = "01731")
	@RuleRequirement(BIS_JAHRESANFANG)
	public static boolean menCancerScreeningAlreadyBilledThisYear(RuleContext context, Patient patient) {
		// Year-based variant: fires when 01731 appears more than once in the getBisJahresanfang
		// range.
		return patient.hasLeistung("01731", context.billingQuartal)
				&& patient.getLeistungCount("01731", Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
	}

	@Rule(name = "Stuhluntersuchung {gnr} noch nicht wieder abrechenbar", action = ENTFERNEN,
			gnr = "01737|01737M")
	@RuleRequirement(BIS_JAHRESANFANG)
	public static boolean stoolTestNotYetBillableThisYear(RuleContext context, Patient patient, String gnr) {
		// Applies at ages 50 to 54 inclusive on the date of the gnr entry, counting both stool
		// codes since getBisJahresanfang. Age 55 and over is handled by
		// stoolTestNotYetBillableLastYear, and under 50 by tooYoungForStoolTest. The getLeistung
		// lookups follow hasLeistung, so an entry is known to exist.
		return patient.hasLeistung(gnr, context.billingQuartal)
				&& patient.getLeistungCount("01737|01737M", Quartal.getBisJahresanfang(context.billingQuartal)) > 1
				&& patient.getAlterAnTag(patient.getLeistung(gnr, 1, context.billingQuartal).getDatum()) >= 50
				&& patient.getAlterAnTag(patient.getLeistung(gnr, 1, context.billingQuartal).getDatum()) <= 54;
	}

	@Rule(name = "Stuhluntersuchung {gnr} noch nicht wieder abrechenbar", action = ENTFERNEN,
			gnr = "01737|01737M")
	@RuleRequirement(BIS_VORJAHR)
	public static boolean stoolTestNotYetBillableLastYear(RuleContext context, Patient patient, String gnr) {
		// Aged 55 on the entry date, with a combined count of 2 for both stool codes in the
		// getBisVorjahr range, fires. Aged 54 goes to the year-based rule instead.
		return patient.hasLeistung(gnr, context.billingQuartal)
				&& patient.getLeistungCount("01737|01737M", Quartal.getBisVorjahr(context.billingQuartal)) > 1
				&& patient.getAlterAnTag(patient.getLeistung(gnr, 1, context.billingQuartal).getDatum()) > 54;
	}

	/**
	 * daily = true rules take a Date and pass the same value to hasLeistung and getAlterAnTag.
	 * Aged 17 on that date fires; aged 18 does not.
	 */
	@Rule(name = "Patient ist noch zu jung für die Gesundheitsuntersuchung 01732", action = ENTFERNEN,
			gnr = "01732", daily = true)
	@RuleRequirement(AQ)
	public static boolean tooYoungForHealthCheck(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung("01732", context.billingQuartal, date) && patient.getAlterAnTag(date) < 18;
	}

	@Rule(name = "Patient ist noch zu jung für das Hautkrebsscreening {gnr}", action = ENTFERNEN,
			gnr = "01745|01745M|01746|01746M", daily = true)
	@RuleRequirement(AQ)
	public static boolean tooYoungForSkinScreening(RuleContext context, Patient patient, String gnr, Date date) {
		// Threshold 35 for all four skin screening codes: aged 34 fires, aged 35 does not.
		return patient.hasLeistung(gnr, context.billingQuartal, date) && patient.getAlterAnTag(date) < 35;
	}

	@Rule(name = "Patient ist noch zu jung für das Screening auf Hepatitis-B- und/oder auf Hepatitis-C-Virusinfektion (01734)", action = ENTFERNEN,
		  gnr = "01734", daily = true)
	@RuleRequirement(AQ)
	public static boolean tooYoungForHepatitisScreening(RuleContext context, Patient patient, Date date) {
		// Same threshold of 35, applied to 01734.
		return patient.hasLeistung("01734", context.billingQuartal, date) && patient.getAlterAnTag(date) < 35;
	}

	@Rule(name = "Patient ist noch zu jung für die Krebsvorsorge Mann 01731", action = ENTFERNEN,
			gnr = "01731", daily = true)
	@RuleRequirement(AQ)
	public static boolean tooYoungForMenCancerScreening(RuleContext context, Patient patient, Date date) {
		// Threshold 45: aged 44 on the date fires, aged 45 does not.
		return patient.hasLeistung("01731", context.billingQuartal, date) && patient.getAlterAnTag(date) < 45;
	}

	@Rule(name = "Patient ist noch zu jung für die Stuhluntersuchung {gnr}", action = ENTFERNEN,
			gnr = "01737|01737M", daily = true)
	@RuleRequirement(AQ)
	public static boolean tooYoungForStoolTest(RuleContext context, Patient patient, String gnr, Date date) {
		// Threshold 50, which is also the lower bound of the 50 to 54 band in
		// stoolTestNotYetBillableThisYear.
		return patient.hasLeistung(gnr, context.billingQuartal, date) && patient.getAlterAnTag(date) < 50;
	}

	@Rule(name = "Patient ist noch zu jung für die Aufklärung zur Koloskopie {gnr}", action = ENTFERNEN,
			gnr = "01740|01740M", daily = true)
	@RuleRequirement(AQ)
	public static boolean tooYoungForColonoscopyInfo(RuleContext context, Patient patient, String gnr, Date date) {
		// Threshold 50, shared by 01740 and 01740M.
		return patient.hasLeistung(gnr, context.billingQuartal, date) && patient.getAlterAnTag(date) < 50;
	}

	@Rule(name = "Gesundheitsuntersuchung bei Erwachsenen ab dem vollendeten 18. Lebensjahr gemäß der "
			+ "Gesundheitsuntersuchungs-Richtlinie (01732) am Behandlungstag nicht neben der {gnr} abrechenbar", action = ENTFERNEN,
			gnr = "27310|32025|32033|32057|32060|32061|32062|32063", daily = true)
	@RuleRequirement(AQ)
	public static boolean healthCheckWithSameDayService(RuleContext context, Patient patient, String gnr, Date date) {
		// Fires when the gnr lookup and the 01732 lookup both match, using the same date and
		// billing quarter.
		return patient.hasLeistung(gnr, context.billingQuartal, date) && patient.hasLeistung("01732 ", context.billingQuartal, date);
	}

	@Rule(name = "koloskopischer Komplex gemäß Teil II. § 3 der Richtlinie für organisierte Krebsfrüherkennungsprogramme (oKFE-RL) (01741) "
			+ "am Behandlungstag nicht neben der {gnr} abrechenbar", action = ENTFERNEN,
			gnr = "02300|02301|02302|02401|04514|04518|10340|10342|13421|13422|13425|32110|32111|32112|32113|32114|32115|32116|32117|32120", daily = true)
	@RuleRequirement(AQ)
	public static boolean colonoscopyComplexWithSameDay(RuleContext context, Patient patient, String gnr, Date date) {
		// Same same-day pairing as healthCheckWithSameDayService, here with the 01741 lookup.
		return patient.hasLeistung(gnr, context.billingQuartal, date) && patient.hasLeistung("01741 ", context.billingQuartal, date);
	}
	
	@Rule(name = "Prophylaxe gegen RSV (01941) benötigt im Behandlungsfall mind. einen Arzt-Patienten-Kontakt", action = ENTFERNEN,
		  gnr = "01941")
	@RuleRequirement(AQ)
	public static boolean rsvProphylaxisWithoutContact(RuleContext context, Patient patient) {
		// Fires when 01941 is billed now and no code starting 03 or 04 appears in the billing
		// quarter.
		return patient.hasLeistung("01941", context.billingQuartal) &&
			   !patient.hasLeistungBeginntMit("03|04", context.billingQuartal);
	}

	@Rule(name = "Prophylaxe gegen RSV (01941) nur bis zum vollendeten 1. LJ abrechenbar", action = ENTFERNEN,
		  gnr = "01941", daily = true)
	@RuleRequirement(AQ)
	public static boolean rsvProphylaxisTooOld(RuleContext context, Patient patient, Date date) {
		// Age is compared with > 1, so aged 1 on the date does not fire and aged 2 does.
		return patient.hasLeistung("01941", context.billingQuartal, date) && patient.getAlterAnTag(date) > 1;
	}		
	
	@Rule(name = "Prophylaxe gegen RSV (01941) nur 1 Mal im Krankheitsfall abrechenbar", action = ENTFERNEN,
		  gnr = "01941")
	@RuleRequirement({ AQ, VQ, VVQ, VVVQ })
	public static boolean rsvProphylaxisRepeated(RuleContext context, Patient patient) {
		// Counts 01941 over the billing quarter and the three before it. A count of 2 fires; a
		// count of 1 does not.
		return patient.hasLeistung("01941", context.billingQuartal) &&
			   patient.getLeistungCount("01941", Arrays.asList(new Quartal[] { context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3 })) > 1;
	}
	
	@Rule(name = "Prophylaxe gegen RSV (01943) benötigt im Behandlungsfall einen Arzt-Patienten-Kontakt", action = ENTFERNEN,
		  gnr = "01943")
	@RuleRequirement(AQ)
	public static boolean rsvCounselingWithoutContact(RuleContext context, Patient patient) {
		// Contact is checked through hasAPK with the vorsorgeCodes suffix predicate, not by a code
		// prefix as in rsvProphylaxisWithoutContact.
		return patient.hasLeistung("01943", context.billingQuartal) &&
			   !patient.hasAPK(true, context.billingQuartal, vorsorgeCodes);
	}
	
	@Rule(name = "Aufklärung und Beratung zur Prophylaxe gegen RSV (01943) nur bis zum vollendeten 1. LJ abrechenbar", action = ENTFERNEN,
		  gnr = "01943", daily = true)
	@RuleRequirement(AQ)
	public static boolean rsvCounselingTooOld(RuleContext context, Patient patient, Date date) {
		// Same > 1 age test as rsvProphylaxisTooOld, applied to 01943.
		return patient.hasLeistung("01943", context.billingQuartal, date) && patient.getAlterAnTag(date) > 1;
	}
	
	@Rule(name = "Aufklärung und Beratung zur Prophylaxe gegen RSV (01943) nur 1 Mal im Krankheitsfall abrechenbar", action = ENTFERNEN,
		  gnr = "01943")
	@RuleRequirement({ AQ, VQ, VVQ, VVVQ })
	public static boolean rsvCounselingRepeated(RuleContext context, Patient patient) {
		// Same four-quarter count as rsvProphylaxisRepeated, applied to 01943.
		return patient.hasLeistung("01943", context.billingQuartal) &&
			   patient.getLeistungCount("01943", Arrays.asList(new Quartal[] { context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3 })) > 1;
	}
	
	@Rule(name = "Aufklärung und Beratung zur Prophylaxe gegen RSV (01943) im Krankheitsfall nicht neben 01941 abrechenbar", action = ENTFERNEN,
		  gnr = "01943")
	@RuleRequirement({ AQ, VQ, VVQ, VVVQ })
	public static boolean rsvCounselingWithRsvProphylaxis(RuleContext context, Patient patient) {
		// Fires when 01943 is billed now and 01941 appears anywhere in the same four quarters,
		// including the billing quarter itself.
		return patient.hasLeistung("01943", context.billingQuartal) &&
			   patient.hasLeistung("01941", Arrays.asList(new Quartal[] { context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3 }));
	}
}
