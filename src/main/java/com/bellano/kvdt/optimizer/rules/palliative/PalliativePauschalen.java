/*
 * Holds the billing rules for palliative flat fees and a number of other EBM codes as static
 * predicates over a RuleContext and a Patient. Each method is either a @RulePrerequisite or a
 * @Rule. Each @Rule carries its name, an action type (ENTFERNEN, NACHTRAGEN, UEBERPRUEFEN or
 * POTENTIAL), the codes it concerns and, where set, a daily flag. Its @RuleRequirement lists the
 * Quartale values whose data it reads. The methods keep no state of their own and share only the
 * static palliativCodes predicate. Most only query the patient, but a few write an APK or a
 * message parameter onto the passed Action before they return. The later rules apply the same
 * same-day exclusion, per-case exclusion and count-limit patterns to codes outside the palliative
 * chapter.
 */
package com.bellano.kvdt.optimizer.rules.palliative;

import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;

/**
 * The class-level category applies to every rule below, including the later ones whose names
 * concern ECG, dementia tests, telemonitoring and NäPa visits rather than palliative fees.
 */
@Rules(RuleCategory.PAUSCHALEN)
public class PalliativePauschalen {

	/**
	 * Built once and shared by the Fachgruppe prerequisite, the diagnosis checks and every APK
	 * lookup below, so changing its suffix list changes all of them together.
	 */
	private static final LanrSuffixPredicate palliativCodes = new LanrSuffixPredicate("01", "02", "03");

	/**
	 * Reads only the context, not the patient: the Fachgruppe match against palliativCodes alone
	 * decides whether this prerequisite holds.
	 */
	@RulePrerequisite
	public static boolean isPalliativRelevant(RuleContext ctx) {
		return ctx.hasMatchingFachgruppe(palliativCodes);
	}

	@RulePrerequisite
	public static boolean hasPalliativPrerequisite(RuleContext ctx, Patient patient) {
		// The three conditions are joined with short-circuit &&, so the patient's prefix lookup
		// for codes starting with 03 runs only after both HZV checks have passed. The first HZV
		// check is scoped to the billing quarter and the second is not.
		return ctx.isHzvPatientInBillingQuartal(patient)
				&& !ctx.isHzvPatient(patient)
				&& patient.hasLeistungBeginntMit("03", ctx.billingQuartal);
	}

	@Rule(name = "03371 ist nur ein Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03371")
	@RuleRequirement(Quartale.AQ)
	public static boolean is03371RepeatedInCase(RuleContext ctx, Patient patient) {
		// Counts only entries in the billing quarter, so a single 03371 passes, while two or more
		// make the rule fire.
		return patient.getLeistungCount("03371", ctx.billingQuartal) > 1;
	}

	/**
	 * gnr is one code from the annotation's list and date is the session day. The rule fires only
	 * when 03371 and that code both appear on the same date within the billing quarter. 03220 and
	 * 03220H are listed separately, so each variant is tested on its own.
	 */
	@Rule(name = "03371 schließt in derselben Sitzung andere Ziffern aus",
			action = ActionType.ENTFERNEN,
			gnr = "03220|03220H|03360|03362|03372|03373|37305|37306",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03371SameSession(RuleContext ctx, Patient patient, String gnr, Date date) {
		return (patient.hasLeistung("03371", ctx.billingQuartal, date)
				&& patient.hasLeistung(gnr, ctx.billingQuartal, date));
	}

	/**
	 * Same same-day test as for 03371. This list adds 03230 and 03371 and omits 03372 itself.
	 * suggest03372Possible blocks on exactly this list, so a suggested 03372 never collides with
	 * this removal rule.
	 */
	@Rule(name = "03372 schließt in derselben Sitzung andere Ziffern aus",
			action = ActionType.ENTFERNEN,
			gnr = "03220|03220H|03230|03360|03362|03371|03373|37305|37306",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03372SameSession(RuleContext ctx, Patient patient, String gnr, Date date) {
		return (patient.hasLeistung("03372", ctx.billingQuartal, date)
				&& patient.hasLeistung(gnr, ctx.billingQuartal, date));
	}

	/**
	 * Widest of the three palliative add-on exclusions: on top of the 03372 list it covers the
	 * 01100 to 01218 group. suggest03373Possible excludes this identical list on the day.
	 */
	@Rule(name = "03373 schließt in derselben Sitzung andere Ziffern aus",
			action = ActionType.ENTFERNEN,
			gnr = "01100|01101|01102|01205|01207|01210|01212|01214|01216|01218|03220|03220H|03230|03360|03362|03371|03372|37305|37306",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03373SameSession(RuleContext ctx, Patient patient, String gnr, Date date) {
		return (patient.hasLeistung("03373", ctx.billingQuartal, date)
				&& patient.hasLeistung(gnr, ctx.billingQuartal, date));
	}

	/**
	 * Each early return cuts off one precondition in turn: a palliative code in the last four
	 * quarters, a Grundpauschale in the billing quarter, then an urgent visit code on the day.
	 * Only then is the day itself checked.
	 */
	@Rule(name = "03373 eventuell möglich, dringender Besuch bei Patienten fand statt",
			action = ActionType.NACHTRAGEN,
			gnr = "03373",
			daily = true)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean suggest03373Possible(RuleContext ctx, Patient patient, Date date) {
		// Check palliative Pauschalen in den letzten Quartalen
		if (!patient.hasLeistungBeginntMit("0337|373", ctx.quartalMinus3)
				&& !patient.hasLeistungBeginntMit("0337|373", ctx.quartalMinus2)
				&& !patient.hasLeistungBeginntMit("0337|373", ctx.quartalMinus1)
				&& !patient.hasLeistungBeginntMit("0337|373", ctx.billingQuartal)) {
			return false;
		}

		// Check Grundpauschale im aktuellen Quartal
		if (!patient.hasLeistungBeginntMit("0300", ctx.billingQuartal)) {
			return false;
		}

		// Only the three urgent-visit codes qualify here. The 01410 group leads to
		// suggest03372Possible instead, which keeps the two suggestions apart on a given day.
		if (!patient.hasLeistung("01411|01412|01415", ctx.billingQuartal, date)) {
			return false;
		}

		// Check if already recorded or excluded on this day
		return (!patient.hasLeistung("03373", ctx.billingQuartal, date)
				&& !patient.hasLeistung(
						"01100|01101|01102|01205|01207|01210|01212|01214|01216|01218|03220|03220H|03230|03360|03362|03371|03372|37305|37306",
						ctx.billingQuartal, date));
	}

	/**
	 * Counterpart to the visit step in suggest03373Possible: it fires when 03373 is recorded on a
	 * date that has none of 01411, 01412 or 01415. The annotation's gnr points the suggestion at
	 * 01411.
	 */
	@Rule(name = "03373 ohne dringenden Besuch, bitte Besuchsziffer prüfen",
			action = ActionType.NACHTRAGEN,
			gnr = "01411",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean flag03373MissingVisitCode(RuleContext ctx, Patient patient, Date date) {
		return (patient.hasLeistung("03373", ctx.billingQuartal, date)
				&& !patient.hasLeistung("01411|01412|01415", ctx.billingQuartal, date));
	}

	/**
	 * Same four-step structure as suggest03373Possible, but it is keyed to the 01410/01413 visit
	 * group (including their H variants) and to 03372's own exclusion list.
	 */
	@Rule(name = "03372 eventuell möglich, Besuch oder Mitbesuch bei Patienten fand statt",
			action = ActionType.NACHTRAGEN,
			gnr = "03372",
			daily = true)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean suggest03372Possible(RuleContext ctx, Patient patient, Date date) {
		// Check palliative Pauschalen in den letzten Quartalen
		if (!patient.hasLeistungBeginntMit("0337|373", ctx.quartalMinus3)
				&& !patient.hasLeistungBeginntMit("0337|373", ctx.quartalMinus2)
				&& !patient.hasLeistungBeginntMit("0337|373", ctx.quartalMinus1)
				&& !patient.hasLeistungBeginntMit("0337|373", ctx.billingQuartal)) {
			return false;
		}

		// Check Grundpauschale im aktuellen Quartal
		if (!patient.hasLeistungBeginntMit("0300", ctx.billingQuartal)) {
			return false;
		}

		// Without one of these visit codes on the day, the 03372 suggestion is withheld. Days with
		// an urgent-visit code go to suggest03373Possible instead.
		if (!patient.hasLeistung("01410|01410H|01413|01413H", ctx.billingQuartal, date)) {
			return false;
		}

		// Check if already recorded or excluded on this day
		return (!patient.hasLeistung("03372", ctx.billingQuartal, date)
				&& !patient.hasLeistung("03220|03220H|03230|03360|03362|03371|03373|37305|37306",
						ctx.billingQuartal, date));
	}

	/**
	 * Fires when 03372 is on a date without any code of the 01410/01413 group, mirroring the visit
	 * requirement in suggest03372Possible.
	 */
	@Rule(name = "03372 ohne Besuch oder Mitbesuch, bitte Besuchsziffer prüfen",
			action = ActionType.NACHTRAGEN,
			gnr = "01410",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean flag03372MissingVisitCode(RuleContext ctx, Patient patient, Date date) {
		return (patient.hasLeistung("03372", ctx.billingQuartal, date)
				&& !patient.hasLeistung("01410|01410H|01413|01413H", ctx.billingQuartal, date));
	}

	/**
	 * Returns a code string instead of a boolean: null means nothing to add, otherwise it names
	 * which add-on fits the day. The annotation gives no gnr because the code is chosen here.
	 */
	@Rule(name = "03370 ohne 03371 oder 03372 oder 03373 am gleichen Tag",
			action = ActionType.NACHTRAGEN,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static String derive03370Companion(RuleContext ctx, Patient patient, Date date, Action action) {
		// Applies only to days with 03370 and none of the add-ons 03371, 03372, 03373, 37305 or
		// 37306. If an add-on is already present, the method returns null.
		if (patient.hasLeistung("03370", ctx.billingQuartal, date)
				&& !patient.hasLeistung("03371|03372|03373|37305|37306", ctx.billingQuartal, date)) {
			// The APK is taken from the first 03370 entry of that day and set before the branch
			// below. Every non-null return therefore carries it.
			action.setAPK(new APK(patient.getLeistungAnTag("03370", 1L, ctx.billingQuartal, date)));
			// The order of the branches matters. The 01410 group is tested first, so a day with
			// both 01410 and 01411 yields 03372. Example: 03370 plus 01413H on the date gives
			// "03372". 03370 plus 01415 gives "03373". 03370 alone falls through to "03371".
			if (patient.hasLeistung("01410|01410H|01413|01413H", ctx.billingQuartal, date)) {
				return "03372";
			} else if (patient.hasLeistung("01411|01412|01415", ctx.billingQuartal, date)) {
				return "03373";
			} else {
				return "03371";
			}
		}
		return null;
	}

	/**
	 * Unlike the visit-based suggestions, the Grundpauschale must fall on the same date here, and
	 * any code starting with 0141 on that date blocks it. Days with a visit code are left to the
	 * 03372 and 03373 rules.
	 */
	@Rule(name = "03371 eventuell möglich, Patientenvorstellung in Praxis fand statt",
			action = ActionType.NACHTRAGEN,
			gnr = "03371",
			daily = true)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean suggest03371Possible(RuleContext ctx, Patient patient, Date date) {
		// Same four-quarter look-back as the other palliative suggestions: a match in any one of
		// the quarters lets the method continue.
		if (!patient.hasLeistungBeginntMit("0337|373", ctx.quartalMinus3)
				&& !patient.hasLeistungBeginntMit("0337|373", ctx.quartalMinus2)
				&& !patient.hasLeistungBeginntMit("0337|373", ctx.quartalMinus1)
				&& !patient.hasLeistungBeginntMit("0337|373", ctx.billingQuartal)) {
			return false;
		}
		// The final clause is scoped to the whole billing quarter, not the date. Any 03371 or
		// 37302 in the quarter stops the suggestion, which keeps it in line with
		// is03371RepeatedInCase and exclude03371With37302.
		return (patient.hasLeistungBeginntMit("0300", ctx.billingQuartal, date)
				&& !patient.hasLeistung("03220|03220H|03360|03362|03372|03373|37305|37306",
						ctx.billingQuartal, date)
				&& !patient.hasLeistungBeginntMit("0141", ctx.billingQuartal, date)
				&& !patient.hasLeistung("03371|37302", ctx.billingQuartal));
	}

	/**
	 * The gnr pattern uses trailing asterisks, unlike the exact codes elsewhere. hasLeistung is
	 * given palliativCodes as a further filter, so only entries that pass that predicate count.
	 */
	@Rule(name = "Palliativziffer im aktuellen Quartal abgerechnet, gesicherte Diagnose Palliativbehandlung (Z51.5) fehlt",
			action = ActionType.UEBERPRUEFEN,
			gnr = "0337*|373*")
	@RuleRequirement(Quartale.AQ)
	public static boolean checkPalliativeDiagnosisAbsent(RuleContext ctx, Patient patient, String gnr) {
		return (patient.hasLeistung(gnr, ctx.billingQuartal, palliativCodes)
				&& !patient.hasDiagnose("Z51.5", true, ctx.billingQuartal));
	}

	/**
	 * Two early exits come first: the patient has no APK passing palliativCodes in the billing
	 * quarter, or the context is KV Westfalen-Lippe and one of the listed 915xx codes is billed
	 * that quarter. This rule needs an APK, while suggestPalliativeDiagnosisPotential needs its
	 * absence, so at most one of the two can fire for a patient.
	 */
	@Rule(name = "gesicherte Diagnose Palliativbehandlung (Z51.5) vorhanden, ohne Palliativziffern im aktuellen Quartal",
			action = ActionType.UEBERPRUEFEN,
			gnr = "03370/03371/03372/03373/Kap. 37.3",
			apk = ApkModus.HAUSARZT)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean checkPalliativeDiagnosisPresent(RuleContext ctx, Patient patient, Action action) {
		if (patient.getAPK(true, ctx.billingQuartal, 1L, palliativCodes) == null) {
			return false;
		}
		if (ctx.isKv("Westfalen-Lippe") && patient.hasLeistung(
				"91501|91502|91503|91505|91502S|91502T|91504|91504S|91504T|91506", ctx.billingQuartal)) {
			return false;
		}
		// The APK is set before the final result is computed, so the action carries it even when
		// the method then returns false.
		action.setAPK(patient.getAPK(true, ctx.billingQuartal, 1L, palliativCodes));
		// The look-back spans the billing quarter and the three quarters before it, and it counts
		// only entries that pass palliativCodes. One palliative code anywhere in that window
		// suppresses the check.
		return (patient.hasDiagnose("Z51.5", true, ctx.billingQuartal)
				&& !patient.hasLeistung(
						"03370|03371|03372|03373|37300|37302|37305|37306|37314|37317|37318|37320",
						Arrays.asList(ctx.quartalMinus3, ctx.quartalMinus2, ctx.quartalMinus1, ctx.billingQuartal),
						palliativCodes));
	}

	/**
	 * This is the mirror of checkPalliativeDiagnosisPresent, with an inverted APK test and no KV
	 * exit. It leaves the Action untouched, and its only requirement is the billing quarter.
	 */
	@Rule(name = "gesicherte Diagnose Palliativbehandlung (Z51.5) vorhanden, Palliativziffer im aktuellen Quartal möglich",
			action = ActionType.POTENTIAL,
			gnr = "03370/03371/03372/03373/Kap. 37.3",
			apk = ApkModus.HAUSARZT)
	@RuleRequirement(Quartale.AQ)
	public static boolean suggestPalliativeDiagnosisPotential(RuleContext ctx, Patient patient) {
		if (patient.getAPK(true, ctx.billingQuartal, 1L, palliativCodes) != null) {
			return false;
		}
		// The code list and the four-quarter window match checkPalliativeDiagnosisPresent, so the
		// same billing history makes either both rules stay silent or lets exactly one of them
		// fire.
		return (patient.hasDiagnose("Z51.5", true, ctx.billingQuartal)
				&& !patient.hasLeistung(
						"03370|03371|03372|03373|37300|37302|37305|37306|37314|37317|37318|37320",
						Arrays.asList(ctx.quartalMinus3, ctx.quartalMinus2, ctx.quartalMinus1, ctx.billingQuartal),
						palliativCodes));
	}

	/**
	 * Fires only when 03370 is in the billing quarter and also in at least one of the three prior
	 * quarters. A 03370 found only in earlier quarters does not fire it. Two 03370 entries that
	 * both fall in the billing quarter also do not, because only presence is tested.
	 */
	@Rule(name = "03370 ist nur ein Mal im Krankheitsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03370")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean is03370OncePerIllness(RuleContext ctx, Patient patient) {
		return (patient.hasLeistung("03370", ctx.billingQuartal)
				&& patient.hasLeistung("03370", Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)));
	}

	/**
	 * This rule and exclude37300With03370 form a pair. Each removes its own code when that code is
	 * billed now and the other appears anywhere in the four-quarter window. If both are in the
	 * billing quarter, both rules fire.
	 */
	@Rule(name = "palliative Ersterhebungen 03370 und 37300 sind im Krankheitsfall nicht nebeneinander abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03370")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean exclude03370With37300(RuleContext ctx, Patient patient) {
		return (patient.hasLeistung("03370", ctx.billingQuartal)
				&& patient.hasLeistung("37300", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)));
	}

	/**
	 * Mirror of exclude03370With37300, targeting 37300: here 37300 must be in the billing quarter,
	 * while 03370 may sit in any of the four quarters.
	 */
	@Rule(name = "palliative Ersterhebungen 37300 und 03370 sind im Krankheitsfall nicht nebeneinander abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "37300")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean exclude37300With03370(RuleContext ctx, Patient patient) {
		return (patient.hasLeistung("03370", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
				&& patient.hasLeistung("37300", ctx.billingQuartal));
	}

	/**
	 * The requirement lists only three quarters, matching the diagnosis look-back over
	 * quartalMinus1 and quartalMinus2. As elsewhere, a missing palliative APK stops the check
	 * before any diagnosis lookup.
	 */
	@Rule(name = "gesicherte Diagnose Palliativbehandlung (Z51.5) in den letzten 2 Vorquartalen vorhanden, wurde jedoch im aktuellen Quartal nicht abgerechnet",
			action = ActionType.UEBERPRUEFEN, gnr = "Z51.5")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ })
	public static boolean checkPalliativeDiagnosisMissingInCurrent(RuleContext ctx, Patient patient) {
		if (patient.getAPK(true, ctx.billingQuartal, 1L, palliativCodes) == null) {
			return false;
		}
		// Example: Z51.5 recorded in quartalMinus1 but not in the billing quarter fires the rule.
		// Z51.5 found only in quartalMinus3 does not.
		return (!patient.hasDiagnose("Z51.5", true, ctx.billingQuartal)
				&& patient.hasDiagnose("Z51.5", true, Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2)));
	}

	/**
	 * Proposes 03370 when earlier quarters show palliative add-ons but no initial assessment has
	 * been billed. Any 03370 or 37300 in the four-quarter window ends the rule at once.
	 */
	@Rule(name = "palliative Behandlung in Vorquartalen ohne palliative Ersterhebung (03370) im aktuellen Quartal",
			action = ActionType.NACHTRAGEN,
			gnr = "03370",
			apk = ApkModus.HAUSARZT,
			daily = true)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean suggestPalliativeCareFromPriorQuarters(RuleContext ctx, Patient patient, Date date) {
		if (patient.hasLeistung("03370|37300",
				Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))) {
			return false;
		}
		// The add-on look-back covers only the three prior quarters, not the billing quarter. The
		// same-day exclusion list equals exclude03370SameSession's gnr list, so a suggested 03370
		// does not clash with that rule on the day.
		return (patient.hasLeistungBeginntMit("0300", ctx.billingQuartal)
				&& patient.hasLeistung("03371|03372|03373",
						Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
				&& !patient.hasLeistung("03220|03220H|03230|03360|03362",
						ctx.billingQuartal, date));
	}

	/**
	 * Same-day pattern: the rule fires when 03370 and the code in gnr share a date in the billing
	 * quarter.
	 */
	@Rule(name = "03370 schließt in derselben Sitzung {gnr} aus",
			action = ActionType.ENTFERNEN,
			gnr = "03220|03220H|03230|03360|03362",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03370SameSession(RuleContext ctx, Patient patient, String gnr, Date date) {
		return (patient.hasLeistung("03370", ctx.billingQuartal, date)
				&& patient.hasLeistung(gnr, ctx.billingQuartal, date));
	}

	/**
	 * The Grundpauschale is looked for anywhere in the billing quarter, not on the day of the
	 * 03371. One matching code in the quarter keeps every 03371 entry.
	 */
	@Rule(name = "03371 erfordert als Zuschlag zur 0300X die Ansetzung der Grundpauschale im gleichen Quartal",
			action = ActionType.ENTFERNEN, gnr = "03371")
	@RuleRequirement(Quartale.AQ)
	public static boolean require03371Grundpauschale(RuleContext ctx, Patient patient) {
		return (patient.hasLeistung("03371", ctx.billingQuartal)
				&& !patient.hasLeistungBeginntMit("0300", ctx.billingQuartal));
	}

	/**
	 * Only 03371 is targeted for removal when both add-ons are in the billing quarter; 37302
	 * stays.
	 */
	@Rule(name = "palliative Zuschläge zu Versichertenpauschalen (03371, 37302) können nicht nebeneinander abgerechnet werden",
			action = ActionType.ENTFERNEN, gnr = "03371")
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03371With37302(RuleContext ctx, Patient patient) {
		return (patient.hasLeistung("03371", ctx.billingQuartal)
				&& patient.hasLeistung("37302", ctx.billingQuartal));
	}

	/**
	 * Performs the same quarter-wide test for a code starting with 0300 as
	 * require03371Grundpauschale, applied here to 03372.
	 */
	@Rule(name = "palliativer Zuschlag 03372 erfordert einen persönlichen Arzt-Patienten-Kontakt",
			action = ActionType.ENTFERNEN, gnr = "03372")
	@RuleRequirement(Quartale.AQ)
	public static boolean require03372PersonalContact(RuleContext ctx, Patient patient) {
		return (patient.hasLeistung("03372", ctx.billingQuartal)
				&& !patient.hasLeistungBeginntMit("0300", ctx.billingQuartal));
	}

	/**
	 * Performs the same quarter-wide test for a code starting with 0300, applied to 03373.
	 */
	@Rule(name = "palliativer Zuschlag 03373 erfordert einen persönlichen Arzt-Patienten-Kontakt",
			action = ActionType.ENTFERNEN, gnr = "03373")
	@RuleRequirement(Quartale.AQ)
	public static boolean require03373PersonalContact(RuleContext ctx, Patient patient) {
		return (patient.hasLeistung("03373", ctx.billingQuartal)
				&& !patient.hasLeistungBeginntMit("0300", ctx.billingQuartal));
	}

	/**
	 * Same presence test as is03370OncePerIllness: 37300 now and in at least one of the three
	 * prior quarters. Repeats that fall only within the billing quarter do not fire it.
	 */
	@Rule(name = "37300 ist nur ein Mal im Krankheitsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "37300")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean limit37300OncePerIllness(RuleContext ctx, Patient patient) {
		return (patient.hasLeistung("37300", ctx.billingQuartal)
				&& patient.hasLeistung("37300", Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)));
	}

	/**
	 * This list extends the palliative same-day exclusions to codes starting with 04, 16 and 21,
	 * together with their H variants where listed.
	 */
	@Rule(name = "37300 schließt in derselben Sitzung andere Ziffern aus",
			action = ActionType.ENTFERNEN,
			gnr = "03220|03220H|03230|03360|03362|04220|04220H|04230|16220|16230|16231|16233|21220|21230|21231|21233",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude37300SameSession(RuleContext ctx, Patient patient, String gnr, Date date) {
		return (patient.hasLeistung("37300", ctx.billingQuartal, date)
				&& patient.hasLeistung(gnr, ctx.billingQuartal, date));
	}

	/**
	 * Count-based within the billing quarter: the second 37302 makes the rule fire.
	 */
	@Rule(name = "37302 ist nur ein Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "37302")
	@RuleRequirement(Quartale.AQ)
	public static boolean limit37302OncePerCase(RuleContext ctx, Patient patient) {
		return patient.getLeistungCount("37302", ctx.billingQuartal) > 1;
	}

	/**
	 * Uses the same exclusion list as exclude37300SameSession. check37302Approval also stops on
	 * exactly this list for the day.
	 */
	@Rule(name = "37302 schließt in der selben Sitzung andere Ziffern aus",
			action = ActionType.ENTFERNEN,
			gnr = "03220|03220H|03230|03360|03362|04220|04220H|04230|16220|16230|16231|16233|21220|21230|21231|21233",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude37302SameSession(RuleContext ctx, Patient patient, String gnr, Date date) {
		return (patient.hasLeistung("37302", ctx.billingQuartal, date)
				&& patient.hasLeistung(gnr, ctx.billingQuartal, date));
	}

	/**
	 * Quarter-wide rather than daily: 37302 and any of the listed codes anywhere in the billing
	 * quarter fire the rule.
	 */
	@Rule(name = "37302 und Ziffern des Heimkoordinationkapitels 37.2 sind im Behandlungsfall nicht nebeneinander abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "37100|37102|37105|37113|37120")
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude37302HomeCare(RuleContext ctx, Patient patient, String gnr) {
		return (patient.hasLeistung("37302", ctx.billingQuartal)
				&& patient.hasLeistung(gnr, ctx.billingQuartal));
	}

	/**
	 * Ends with UEBERPRUEFEN rather than NACHTRAGEN, and it takes prefixes 0437 and 0400 besides
	 * 0337, 373 and 0300. Both palliative code families therefore qualify.
	 */
	@Rule(name = "37302 mit entsprechender Genehmigung eventuell möglich, Patientenvorstellung in Praxis fand statt",
			action = ActionType.UEBERPRUEFEN,
			gnr = "37302",
			daily = true)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean check37302Approval(RuleContext ctx, Patient patient, Date date, Action action) {
		// The look-back list also contains the billing quarter itself, so a current palliative
		// code is enough to pass.
		if (!patient.hasLeistungBeginntMit("0337|0437|373", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))) {
			return false;
		}
		if (!patient.hasLeistungBeginntMit("0300|0400", ctx.billingQuartal)) {
			return false;
		}
		// This is the same list as the gnr list of exclude37302SameSession, checked on the date,
		// so the suggestion does not collide with that removal rule.
		if (patient.hasLeistung(
				"03220|03220H|03230|03360|03362|04220|04220H|04230|16220|16230|16231|16233|21220|21230|21231|21233",
				ctx.billingQuartal, date)) {
			return false;
		}
		// The filter accepts every entry, so any APK on this date in the billing quarter satisfies
		// the check, regardless of which code it belongs to.
		if (patient.getAPK(true, ctx.billingQuartal, 1L, leistung -> true, date) == null) {
			return false;
		}
		// These blockers mirror limit37302OncePerCase, exclude03371With37302 and
		// exclude37302HomeCare. Any 37302, 03371 or listed 37.2 code in the quarter stops the
		// suggestion.
		return (!patient.hasLeistung("37302", ctx.billingQuartal)
				&& !patient.hasLeistung("03371|37100|37102|37105|37113|37120", ctx.billingQuartal));
	}

	/**
	 * Same-day exclusion for 37305. The list includes the 0437x add-ons, 37306 and 37314.
	 */
	@Rule(name = "37305 schließt in derselben Sitzung andere Ziffern aus",
			action = ActionType.ENTFERNEN,
			gnr = "03220|03220H|03230|03360|03362|03371|03372|03373|04220|04220H|04230|04371|04372|04373|37306|37314",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude37305SameSession(RuleContext ctx, Patient patient, String gnr, Date date) {
		return (patient.hasLeistung("37305", ctx.billingQuartal, date)
				&& patient.hasLeistung(gnr, ctx.billingQuartal, date));
	}

	/**
	 * Quarter-wide: 37305 and a listed home-coordination code anywhere in the billing quarter fire
	 * the rule.
	 */
	@Rule(name = "37305 und Ziffern des Heimkoordinationkapitels 37.2 sind im Behandlungsfall nicht nebeneinander abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "37100|37102|37113|37120")
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude37305HomeCare(RuleContext ctx, Patient patient, String gnr) {
		return (patient.hasLeistung("37305", ctx.billingQuartal)
				&& patient.hasLeistung(gnr, ctx.billingQuartal));
	}

	/**
	 * The checks run in this order: palliative history over four quarters, no conflicting code on
	 * the day, a visit of the 01410/01413 group on the day, and finally no 37.2 code in the
	 * quarter.
	 */
	@Rule(name = "37305 eventuell möglich, Besuch oder Mitbesuch bei Patienten fand statt",
			action = ActionType.NACHTRAGEN,
			gnr = "37305",
			daily = true)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean suggest37305Possible(RuleContext ctx, Patient patient, Date date) {
		if (!patient.hasLeistungBeginntMit("0337|0437|373", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))) {
			return false;
		}
		// The list is exclude37305SameSession's list plus 37305 itself, so one lookup covers both
		// a conflict and an already recorded 37305 on that day.
		if (patient.hasLeistung(
				"03220|03220H|03230|03360|03362|03371|03372|03373|04220|04220H|04230|04371|04372|04373|37306|37314|37305",
				ctx.billingQuartal, date)) {
			return false;
		}
		if (!patient.hasLeistung("01410|01410H|01413|01413H", ctx.billingQuartal, date)) {
			return false;
		}
		return (!patient.hasLeistung("37100|37102|37105|37113|37120", ctx.billingQuartal));
	}

	/**
	 * Fires when 37305 sits on a date without any code of the 01410/01413 group, matching the
	 * visit requirement in suggest37305Possible.
	 */
	@Rule(name = "37305 ohne Besuch oder Mitbesuch, bitte Besuchziffer prüfen",
			action = ActionType.NACHTRAGEN,
			gnr = "01410",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean flag37305MissingVisitCode(RuleContext ctx, Patient patient, Date date) {
		return (patient.hasLeistung("37305", ctx.billingQuartal, date)
				&& !patient.hasLeistung("01410|01410H|01413|01413H", ctx.billingQuartal, date));
	}

	/**
	 * Broadest same-day list for the add-ons: on top of the 37305 list it covers the 01100 to
	 * 01218 group, with 37305 taking the place of 37306.
	 */
	@Rule(name = "37306 schließt in derselben Sitzung andere Ziffern aus",
			action = ActionType.ENTFERNEN,
			gnr = "01100|01101|01102|01205|01207|01210|01212|01214|01216|01218|03220|03220H|03230|03360|03362|03371|03372|03373|04220|04220H|04230|04371|04372|04373|37305|37314",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude37306SameSession(RuleContext ctx, Patient patient, String gnr, Date date) {
		return (patient.hasLeistung("37306", ctx.billingQuartal, date)
				&& patient.hasLeistung(gnr, ctx.billingQuartal, date));
	}

	/**
	 * Quarter-wide check of 37306 against the 37.2 codes, which here include 37105.
	 */
	@Rule(name = "37306 und Ziffern des Heimkoordinationkapitels 37.2 sind im Behandlungsfall nicht nebeneinander abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "37100|37102|37105|37113|37120")
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude37306HomeCare(RuleContext ctx, Patient patient, String gnr) {
		return (patient.hasLeistung("37306", ctx.billingQuartal)
				&& patient.hasLeistung(gnr, ctx.billingQuartal));
	}

	/**
	 * Like suggest37305Possible, except that it requires an urgent visit code (01411, 01412 or
	 * 01415) instead of the 01410 group. The 37.2 check also comes before the day checks, so a
	 * quarter with a home-coordination code ends the rule early.
	 */
	@Rule(name = "37306 eventuell möglich, dringender Besuch bei Patienten fand statt",
			action = ActionType.NACHTRAGEN,
			gnr = "37306",
			daily = true)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean suggest37306Possible(RuleContext ctx, Patient patient, Date date) {
		if (!patient.hasLeistungBeginntMit("0337|0437|373", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))) {
			return false;
		}
		if (patient.hasLeistung("37100|37102|37105|37113|37120", ctx.billingQuartal)) {
			return false;
		}
		if (!patient.hasLeistung("01411|01412|01415", ctx.billingQuartal, date)) {
			return false;
		}
		// The excluded list is identical to exclude37306SameSession's, so a proposed 37306 would
		// not be removed on the same day.
		return (!patient.hasLeistung("37306", ctx.billingQuartal, date)
				&& !patient.hasLeistung(
						"01100|01101|01102|01205|01207|01210|01212|01214|01216|01218|03220|03220H|03230|03360|03362|03371|03372|03373|04220|04220H|04230|04371|04372|04373|37305|37314",
						ctx.billingQuartal, date));
	}

	/**
	 * Fires when 37306 is on a date that has none of the urgent visit codes. This is the reverse
	 * of the visit step in suggest37306Possible.
	 */
	@Rule(name = "37306 ohne dringenden Besuch, bitte Besuchziffer prüfen",
			action = ActionType.NACHTRAGEN,
			gnr = "01411",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean flag37306MissingVisitCode(RuleContext ctx, Patient patient, Date date) {
		return (patient.hasLeistung("37306", ctx.billingQuartal, date)
				&& !patient.hasLeistung("01411|01412|01415", ctx.billingQuartal, date));
	}

	/**
	 * The second 37314 in the billing quarter makes the rule fire.
	 */
	@Rule(name = "37314 ist nur ein Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "37314")
	@RuleRequirement(Quartale.AQ)
	public static boolean limit37314OncePerCase(RuleContext ctx, Patient patient) {
		return patient.getLeistungCount("37314", ctx.billingQuartal) > 1;
	}

	/**
	 * Daily exclusion in which 37314 removes 37305 or 37306 on the same date.
	 */
	@Rule(name = "37314 schließt in der selben Sitzung andere Ziffern aus",
			action = ActionType.ENTFERNEN,
			gnr = "37305|37306",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude37314SameSession(RuleContext ctx, Patient patient, String gnr, Date date) {
		return (patient.hasLeistung("37314", ctx.billingQuartal, date)
				&& patient.hasLeistung(gnr, ctx.billingQuartal, date));
	}

	/**
	 * Presence-based like is03370OncePerIllness: 37317 must be in the billing quarter and in at
	 * least one of the three prior quarters.
	 */
	@Rule(name = "37317 ist nur ein Mal im Krankheitsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "37317")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean limit37317OncePerIllness(RuleContext ctx, Patient patient) {
		return (patient.hasLeistung("37317", ctx.billingQuartal)
				&& patient.hasLeistung("37317", Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)));
	}

	/**
	 * The threshold is strict: seven entries in the billing quarter pass, and the eighth fires the
	 * rule.
	 */
	@Rule(name = "37318 ist höchstens 7 Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "37318")
	@RuleRequirement(Quartale.AQ)
	public static boolean limit37318Count(RuleContext ctx, Patient patient) {
		return patient.getLeistungCount("37318", ctx.billingQuartal) > 7;
	}

	/**
	 * Counts across the billing quarter and the three prior ones, but fires only if 37320 is also
	 * billed now. Example: two in the billing quarter and four earlier give 6 > 5, so the rule
	 * fires. Six entries that all lie in earlier quarters do not fire it.
	 */
	@Rule(name = "37320 ist höchstens 5 Mal im Krankheitsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "37320")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean limit37320Count(RuleContext ctx, Patient patient) {
		return (patient.hasLeistung("37320", ctx.billingQuartal)
				&& patient.getLeistungCount("37320", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 5);
	}

	/**
	 * Quarter-wide exclusion of 37320 against 30706 and the listed 37.2 codes.
	 */
	@Rule(name = "37320 ist im Behandlungsfall nicht neben der 30706 und den Heimversorgungsleistungen des Kapitels 37.2 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "30706|37100|37102|37105|37113|37120")
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude37320WithHomeCare(RuleContext ctx, Patient patient, String gnr) {
		return (patient.hasLeistung("37320", ctx.billingQuartal)
				&& patient.hasLeistung(gnr, ctx.billingQuartal));
	}

	/**
	 * Reports how many 37320 entries exist across the four quarters through the {c} placeholder.
	 * It needs a palliative code of either family in the billing quarter.
	 */
	@Rule(name = "palliative Fallkonferenz 37320 ist im Krankheitsfall 5 Mal abrechenbar, aktuell {c}/5 abgerechnet",
			action = ActionType.UEBERPRUEFEN,
			gnr = "37320")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean check37320CaseConferenceCount(RuleContext ctx, Patient patient, Action action) {
		if (!patient.hasLeistungBeginntMit("0337|0437|373", ctx.billingQuartal)) {
			return false;
		}
		// At five or more the method returns false without setting the parameter. Below five,
		// limit37320Count fires only above five, so at exactly five neither rule fires.
		if (patient.getLeistungCount("37320", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) >= 5) {
			return false;
		}
		// The count is computed again with the same arguments, so it equals the value just tested.
		// Example: one in the billing quarter and two earlier set c to "3", and the rule returns
		// true.
		action.setParameter("c", String.valueOf(patient.getLeistungCount("37320", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))));
		return true;
	}

	/**
	 * Same-day exclusion: 03062 and the code in gnr on one date within the billing quarter.
	 */
	@Rule(name = "NäPa-Besuch (03062) am Behandlungstag nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "38100|38105", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03062SameDay(RuleContext ctx, Patient patient, String gnr, Date date) {
		return (patient.hasLeistung("03062", ctx.billingQuartal, date)
				&& patient.hasLeistung(gnr, ctx.billingQuartal, date));
	}

	/**
	 * Not marked daily and has no date parameter, so the same-day and same-doctor match is done
	 * here by comparing each entry's date and LANR.
	 */
	@Rule(name = "{gnr} am Behandlungstag nicht neben anderen Ziffern durch selben Arzt abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03062|03063")
	@RuleRequirement(Quartale.AQ)
	public static boolean excludeVisitSameDoctor(RuleContext ctx, Patient patient, String gnr, Action action) {
		// Walks every billing-quarter entry whose code equals gnr exactly. The first one that has
		// a matching partner ends the search with true.
		for (ScheinLeistung leistung : patient.getLeistungen(ctx.billingQuartal)) {
			if (leistung.getGnr().equals(gnr)) {
				// A partner is any other entry in the quarter with a different code, not starting
				// with 8 or 9, by the same LANR, on the same date, and not in the list below.
				// Example: 03062 by one LANR on a day plus 03220 by that LANR on that day fires
				// the rule. A listed code such as 32004, or another LANR, does not.
				if (patient.hasLeistung(other -> {
					return !other.getGnr().equals(gnr)
							&& !other.getGnr().startsWith("8") && !other.getGnr().startsWith("9")
							&& other.getLanr().equals(leistung.getLanr())
							&& other.getDatum().equals(leistung.getDatum())
							&& !Arrays.asList("03064", "03065", "03322", "31600", "32004", "32005", "32006", "32007",
									"32008", "32009", "32011", "32012", "32014", "32015", "32017", "32018", "32020",
									"32021", "32022", "32023", "32024", "32025", "32026", "32031", "32035", "32038",
									"32042", "32057", "32058", "32064", "32065", "32066", "32068", "32070", "32071",
									"32081", "32082", "32083", "32094", "32101", "32112", "32113", "32114", "32115",
									"32120", "32122", "32135", "32137", "32140", "32141", "32142", "32143", "32144",
									"32145", "32146", "32147", "32148", "32151", "32155", "32156", "32157", "32159",
									"32163", "32168", "32169", "32172", "32176", "32177", "32178", "32179", "32185",
									"32186", "32197", "32203", "32208", "32212", "32213", "32214", "32215", "32216",
									"32217", "32218", "32219", "32220", "32221", "32222", "32228", "32237", "32292",
									"32293", "32305", "32309", "32310", "32314", "32320", "32321", "32324", "32330",
									"32331", "32332", "32333", "32334", "32335", "32336", "32337", "32342", "32351",
									"32359", "32361", "32367", "32368", "32370", "32371", "32374", "32376", "32379",
									"32380", "32390", "32391", "32392", "32394", "32395", "32396", "32397", "32400",
									"32401", "32411", "32412", "32426", "32427", "32435", "32446", "32447", "32459",
									"32461", "32489", "32490", "32491", "32520", "32521", "32522", "32523", "32524",
									"32525", "32526", "32527", "32565", "32566", "32567", "32568", "32569", "32570",
									"32571", "32574", "32575", "32584", "32586", "32587", "32590", "32592", "32593",
									"32594", "32600", "32602", "32603", "32611", "32612", "32613", "32614", "32615",
									"32619", "32620", "32621", "32623", "32624", "32626", "32629", "32630", "32636",
									"32640", "32660", "32662", "32664", "32680", "32700", "32701", "32705", "32707",
									"32720", "32721", "32722", "32723", "32724", "32725", "32726", "32727", "32740",
									"32743", "32745", "32746", "32747", "32748", "32749", "32750", "32759", "32760",
									"32761", "32762", "32763", "32764", "32768", "32772", "32773", "32774", "32775",
									"32777", "32780", "32781", "32782", "32784", "32786", "32789", "32790", "32791",
									"32792", "32793", "32804", "32805", "32806", "32807", "32808", "32809", "32810",
									"32815", "32817", "32821", "32823", "32824", "32825", "32827", "32828", "32830",
									"32832", "32833", "32833", "32834", "32835", "32837", "32839", "32842", "32843",
									"32844", "32850", "32851", "32852", "32853", "32901", "32902", "32904", "32906",
									"32908", "32910", "32911", "32915", "32916", "32917", "32918", "32939", "32940",
									"32941", "32942", "32943")
									.contains(other.getGnr());
				}, ctx.billingQuartal)) {
					// The APK is taken from the first entry with code gnr, not necessarily the one
					// that matched. It is set only when found, and the method returns true either
					// way.
					if (patient.getAPK(false, ctx.billingQuartal, 1L,
							l -> l.getGnr().equals(gnr)) != null) {
						action.setAPK(patient.getAPK(false, ctx.billingQuartal, 1L, l -> l.getGnr().equals(gnr)));
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same-day pattern as exclude03062SameDay, keyed to 03063.
	 */
	@Rule(name = "NäPa-Mitbesuch (03063) am Behandlungstag nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "38100|38105", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03063SameDay(RuleContext ctx, Patient patient, String gnr, Date date) {
		return (patient.hasLeistung("03063", ctx.billingQuartal, date)
				&& patient.hasLeistung(gnr, ctx.billingQuartal, date));
	}

	/**
	 * Daily exclusion: 03241 on a date together with 13253 or 27323 on that date.
	 */
	@Rule(name = "computergestützte Auswertung eines kontinuierlich aufgezeichneten Langzeit-EKG von mindestens 18 Stunden Dauer (03241) am Behandlungstag nicht neben der 13253, 27323 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03241", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03241SameDay(RuleContext ctx, Patient patient, Date date) {
		return (patient.hasLeistung("03241", ctx.billingQuartal, date)
				&& patient.hasLeistung("13253|27323", ctx.billingQuartal, date));
	}

	/**
	 * Quarter-wide counterpart of exclude03241SameDay: 13250 or 13545 anywhere in the billing
	 * quarter suffices.
	 */
	@Rule(name = "computergestützte Auswertung eines kontinuierlich aufgezeichneten Langzeit-EKG von mindestens 18 Stunden Dauer (03241) im Behandlungsfall nicht neben der 13250, 13545 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03241")
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03241OtherCase(RuleContext ctx, Patient patient) {
		return (patient.hasLeistung("03241", ctx.billingQuartal)
				&& patient.hasLeistung("13250|13545", ctx.billingQuartal));
	}

	/**
	 * Strict threshold: three 03242 entries in the billing quarter pass, and the fourth fires the
	 * rule.
	 */
	@Rule(name = "Testverfahren bei Demenzverdacht (03242) höchstens 3 Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03242")
	@RuleRequirement(Quartale.AQ)
	public static boolean limit03242Tests(RuleContext ctx, Patient patient) {
		return patient.getLeistungCount("03242", ctx.billingQuartal) > 3;
	}

	/**
	 * Quarter-wide: 03242 and 03360 anywhere in the billing quarter fire the rule, whatever their
	 * dates.
	 */
	@Rule(name = "Testverfahren bei Demenzverdacht (03242) im Behandlungsfall nicht neben der 03360 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03242")
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03242WithVisit(RuleContext ctx, Patient patient) {
		return (patient.hasLeistung("03242", ctx.billingQuartal)
				&& patient.hasLeistung("03360", ctx.billingQuartal));
	}

	/**
	 * Daily exclusion of 03321 against 13251, 17330 and 17332 on the same date.
	 */
	@Rule(name = "Belastungs-Elektrokardiographie (Belastungs-EKG) (03321) am Behandlungstag nicht neben der 13251, 17330, 17332 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03321", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03321SameDay(RuleContext ctx, Patient patient, Date date) {
		return (patient.hasLeistung("03321", ctx.billingQuartal, date)
				&& patient.hasLeistung("13251|17330|17332", ctx.billingQuartal, date));
	}

	/**
	 * Quarter-wide exclusion of 03321 against 13250, 13545 and 27321.
	 */
	@Rule(name = "Belastungs-Elektrokardiographie (Belastungs-EKG) (03321) im Behandlungsfall nicht neben der 13250, 13545, 27321 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03321")
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03321OtherCase(RuleContext ctx, Patient patient) {
		return (patient.hasLeistung("03321", ctx.billingQuartal)
				&& patient.hasLeistung("13250|13545|27321", ctx.billingQuartal));
	}

	/**
	 * Daily exclusion of 03322 against 13252 and 27322.
	 */
	@Rule(name = "Aufzeichnung eines Langzeit-EKG von mindestens 18 Stunden Dauer (03322) am Behandlungstag nicht neben der 13252, 27322 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03322", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03322SameDay(RuleContext ctx, Patient patient, Date date) {
		return (patient.hasLeistung("03322", ctx.billingQuartal, date)
				&& patient.hasLeistung("13252|27322", ctx.billingQuartal, date));
	}

	/**
	 * Quarter-wide exclusion of 03322 against 13250 and 13545.
	 */
	@Rule(name = "Aufzeichnung eines Langzeit-EKG von mindestens 18 Stunden Dauer (03322) im Behandlungsfall nicht neben der 13250, 13545 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03322")
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03322OtherCase(RuleContext ctx, Patient patient) {
		return (patient.hasLeistung("03322", ctx.billingQuartal)
				&& patient.hasLeistung("13250|13545", ctx.billingQuartal));
	}

	/**
	 * Daily exclusion of 03324 against 13254 and 27324.
	 */
	@Rule(name = "Langzeit-Blutdruckmessung (03324) am Behandlungstag nicht neben der 13254, 27324 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03324", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03324SameDay(RuleContext ctx, Patient patient, Date date) {
		return (patient.hasLeistung("03324", ctx.billingQuartal, date)
				&& patient.hasLeistung("13254|27324", ctx.billingQuartal, date));
	}

	/**
	 * Quarter-wide exclusion of 03324 against 13250 and 13545.
	 */
	@Rule(name = "Langzeit-Blutdruckmessung (03324) im Behandlungsfall nicht neben der 13250, 13545 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03324")
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03324OtherCase(RuleContext ctx, Patient patient) {
		return (patient.hasLeistung("03324", ctx.billingQuartal)
				&& patient.hasLeistung("13250|13545", ctx.billingQuartal));
	}

	/**
	 * Daily exclusion of 03330 against 13255, 27330 and 31013.
	 */
	@Rule(name = "spirographische Untersuchung (03330) am Behandlungstag nicht neben der 13255, 27330, 31013 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03330", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03330SameDay(RuleContext ctx, Patient patient, Date date) {
		return (patient.hasLeistung("03330", ctx.billingQuartal, date)
				&& patient.hasLeistung("13255|27330|31013", ctx.billingQuartal, date));
	}

	/**
	 * Quarter-wide exclusion of 03330 against 13250 alone.
	 */
	@Rule(name = "spirographische Untersuchung (03330) im Behandlungsfall nicht neben der 13250 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03330")
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03330OtherCase(RuleContext ctx, Patient patient) {
		return (patient.hasLeistung("03330", ctx.billingQuartal)
				&& patient.hasLeistung("13250", ctx.billingQuartal));
	}

	/**
	 * Daily exclusion of 03331 against seven codes on the same date.
	 */
	@Rule(name = "prokto-/rektoskopischer Untersuchungskomplex (03331) am Behandlungstag nicht neben der 02300, 02301, 02302, 04516, 08333, 13257, 30600 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03331", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03331SameDay(RuleContext ctx, Patient patient, Date date) {
		return (patient.hasLeistung("03331", ctx.billingQuartal, date)
				&& patient.hasLeistung("02300|02301|02302|04516|08333|13257|30600",
						ctx.billingQuartal, date));
	}

	/**
	 * Quarter-wide exclusion of 03331 against 13250.
	 */
	@Rule(name = "prokto-/rektoskopischer Untersuchungskomplex (03331) im Behandlungsfall nicht neben der 13250 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03331")
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03331OtherCase(RuleContext ctx, Patient patient) {
		return (patient.hasLeistung("03331", ctx.billingQuartal)
				&& patient.hasLeistung("13250", ctx.billingQuartal));
	}

	/**
	 * Daily exclusion of 03335 against 01718, 03351 and 03352.
	 */
	@Rule(name = "orientierende audiometrische Untersuchung nach vorausgegangener, dokumentierter, auffälliger Hörprüfung (03335) am Behandlungstag nicht neben der 01718, 03351, 03352 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03335", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03335SameDay(RuleContext ctx, Patient patient, Date date) {
		return (patient.hasLeistung("03335", ctx.billingQuartal, date)
				&& patient.hasLeistung("01718|03351|03352", ctx.billingQuartal, date));
	}

	/**
	 * Age is taken on the service date through getAlterAnTag. With > 11, a patient aged 11 on that
	 * day keeps 03350, while age 12 fires the rule.
	 */
	@Rule(name = "orientierende entwicklungsneurologische Untersuchung eines Neugeborenen, Säuglings, Kleinkindes oder Kindes (03350) nur bis zum vollendeten 12. Lebensjahr abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03350", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean limit03350Age(RuleContext ctx, Patient patient, Date date) {
		return (patient.hasLeistung("03350", ctx.billingQuartal, date)
				&& patient.getAlterAnTag(date) > 11);
	}

	/**
	 * Daily exclusion: the 01711 to 01719 range from the rule name is spelled out code by code,
	 * together with 01723, 03352 and 35142.
	 */
	@Rule(name = "orientierende entwicklungsneurologische Untersuchung eines Neugeborenen, Säuglings, Kleinkindes oder Kindes (03350) am Behandlungstag nicht neben der 01711-01719, 01723, 03352, 35142 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03350", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03350SameDay(RuleContext ctx, Patient patient, Date date) {
		return (patient.hasLeistung("03350", ctx.billingQuartal, date)
				&& patient.hasLeistung("01711|01712|01713|01714|01715|01716|01717|01718|01719|01723|03352|35142",
						ctx.billingQuartal, date));
	}

	/**
	 * Same age test as limit03350Age with the bound 17: age 17 on the date passes, and 18 fires
	 * the rule.
	 */
	@Rule(name = "orientierende Untersuchung der Sprachentwicklung eines Säuglings, Kleinkindes, Kindes oder Jugendlichen (03351) nur bis zum vollendeten 18. Lebensjahr abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03351", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean limit03351Age(RuleContext ctx, Patient patient, Date date) {
		return (patient.hasLeistung("03351", ctx.billingQuartal, date)
				&& patient.getAlterAnTag(date) > 17);
	}

	/**
	 * Daily exclusion of 03351. The spelled-out range runs to 01720 here, and 03335 and 03352 are
	 * added.
	 */
	@Rule(name = "orientierende Untersuchung der Sprachentwicklung eines Säuglings, Kleinkindes, Kindes oder Jugendlichen (03351) am Behandlungstag nicht neben der 01711-01720, 01723, 03335, 03352 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03351", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03351SameDay(RuleContext ctx, Patient patient, Date date) {
		return (patient.hasLeistung("03351", ctx.billingQuartal, date)
				&& patient.hasLeistung(
						"01711|01712|01713|01714|01715|01716|01717|01718|01719|01720|01723|03335|03352",
						ctx.billingQuartal, date));
	}

	/**
	 * Daily exclusion of 03352 against 03335, 03350 and 03351, which is the reverse direction of
	 * the two rules above.
	 */
	@Rule(name = "Zuschlag zur 01712-01720, 01723 für die Erbringung des Inhalts der 03350, 03351 bei pathologischem Ergebnis einer Kinderfrüherkennungs- bzw. Jugendgesundheitsuntersuchung (03352) am Behandlungstag nicht neben der 03335, 03350, 03351 abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03352", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03352SameDay(RuleContext ctx, Patient patient, Date date) {
		return (patient.hasLeistung("03352", ctx.billingQuartal, date)
				&& patient.hasLeistung("03335|03350|03351", ctx.billingQuartal, date));
	}

	/**
	 * Same pattern as limit37320Count with a limit of seven: 03355 must be in the billing quarter,
	 * and more than seven across the four quarters fires the rule.
	 */
	@Rule(name = "Anleitung zur Selbstanwendung eines Real-Time-Messgerätes zur kontinuierlichen interstitiellen Glukosemessung (rtCGM) (03355) höchstens 7 mal im Krankheitsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03355")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean limit03355Count(RuleContext ctx, Patient patient) {
		return (patient.hasLeistung("03355", ctx.billingQuartal)
				&& patient.getLeistungCount("03355", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 7);
	}

	/**
	 * Depends on the KV as well as the code: 03040 is removed only when the context is KV
	 * Schleswig-Holstein.
	 */
	@Rule(name = "Zusatzpauschale zur Versichertenpauschale (03040) wird durch KV gesetzt",
			action = ActionType.ENTFERNEN, gnr = "03040")
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03040KvSet(RuleContext ctx, Patient patient) {
		return (patient.hasLeistung("03040", ctx.billingQuartal)
				&& ctx.isKv("Schleswig-Holstein"));
	}

	/**
	 * Quarter-wide exclusion of 03325 against the code in gnr.
	 */
	@Rule(name = "Indikationsstellung zur Überwachung eines Patienten im Rahmen des Telemonitoring bei Herzinsuffizienz gemäß Nr. 37 Anlage I (03325) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "04325|13578")
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03325Telemonitoring(RuleContext ctx, Patient patient, String gnr) {
		return (patient.hasLeistung("03325", ctx.billingQuartal)
				&& patient.hasLeistung(gnr, ctx.billingQuartal));
	}

	/**
	 * Quarter-wide exclusion of 03326 against the code in gnr.
	 */
	@Rule(name = "Zusatzpauschale für die Betreuung eines Patienten im Rahmen des Telemonitoring bei Herzinsuffizienz gemäß Nr. 37 Anlage I (03326) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "04326|13579")
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03326Telemonitoring(RuleContext ctx, Patient patient, String gnr) {
		return (patient.hasLeistung("03326", ctx.billingQuartal)
				&& patient.hasLeistung(gnr, ctx.billingQuartal));
	}

	/**
	 * The second 03326 in the billing quarter fires the rule.
	 */
	@Rule(name = "Zusatzpauschale für die Betreuung eines Patienten im Rahmen des Telemonitoring bei Herzinsuffizienz gemäß Nr. 37 Anlage I (03326) nur einmal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03326")
	@RuleRequirement(Quartale.AQ)
	public static boolean limit03326OncePerCase(RuleContext ctx, Patient patient) {
		return patient.getLeistungCount("03326", ctx.billingQuartal) > 1;
	}

	/**
	 * Uses the varargs overload of getLeistungCount over four quarters and fires on the count
	 * alone. Unlike limit37320Count, no 03325 is needed in the billing quarter; four entries in
	 * total fire it.
	 */
	@Rule(name = "Indikationsstellung zur Überwachung eines Patienten im Rahmen des Telemonitoring bei Herzinsuffizienz gemäß Nr. 37 Anlage I (03325) höchstens 3 Mal im Krankheitsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03325")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean limit03325Count(RuleContext ctx, Patient patient) {
		return patient.getLeistungCount("03325", ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3) > 3;
	}

	/**
	 * Fires only for KV Sachsen when 03064 is in the billing quarter.
	 */
	@Rule(name = "Zusatzpauschale zum Besuch der NäPA (03064) wird durch KV gesetzt",
			action = ActionType.ENTFERNEN, gnr = "03064")
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03064KvSet(RuleContext ctx, Patient patient) {
		return (patient.hasLeistung("03064", ctx.billingQuartal) && ctx.isKv("Sachsen"));
	}

	/**
	 * Fires only for KV Sachsen when 03065 is in the billing quarter, following the same pattern
	 * as exclude03064KvSet.
	 */
	@Rule(name = "Zusatzpauschale zum Besuch der NÄPA bei einem weiteren Patienten (03065) wird durch KV gesetzt",
			action = ActionType.ENTFERNEN, gnr = "03065")
	@RuleRequirement(Quartale.AQ)
	public static boolean exclude03065KvSet(RuleContext ctx, Patient patient) {
		return (patient.hasLeistung("03065", ctx.billingQuartal) && ctx.isKv("Sachsen"));
	}
}
