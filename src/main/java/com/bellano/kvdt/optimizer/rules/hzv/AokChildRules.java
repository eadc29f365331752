/*
 * Holds the HZV checks for the Hzv.BW_AOK children's contract. The two @RulePrerequisite methods
 * decide which practices and patients are checked at all. Each @Rule method then returns true when
 * the patient's billing matches the case named in its annotation. The KJE4/KJE4V rules pair a
 * billed code with whether listed diagnoses are present with qualifier "G" or "V" in the billing
 * quarter. The KJP4a/KJP4b rules look at the billing quarter and up to three earlier quarters, the
 * same window that their @RuleRequirement lists. Every method is static and only reads the
 * RuleContext and Patient it is given.
 */
package com.bellano.kvdt.optimizer.rules.hzv;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;

@Rules(RuleCategory.HZV)
public class AokChildRules {

	/**
	 * Pipe-joined IK numbers passed to Patient.hasIk. AokSurchargeRules, GastroPseudoCodeRule and
	 * KardioPseudoCodeRule hold the same string, so any edit here has to be repeated in those
	 * classes.
	 */
	private static final String ikList = "106818216|106818249|106818261|106918228|106918251|107018414|107018425"
			+ "|107018436|107118233|107118277|107310306|107415507|107415518|107415541|107415596|107515520"
			+ "|107515564|107515575|107515586|107615532|107615554|107815705|107815716|107815727|107815738"
			+ "|107815749|107815750|107815761|107815772|107815783|107815794|107815807|108018007|108018110"
			+ "|108018121|108018132|108018325|108018336|108018347|108018358|108018369|108018519|108018520"
			+ "|108018531|108018542|108018553|108018564";

	/**
	 * Built from the suffixes "34" through "46". Only inRegion uses it, through
	 * ctx.hasMatchingFachgruppe.
	 */
	private static final LanrSuffixPredicate codeRange = new LanrSuffixPredicate(
			"34", "35", "36", "37", "38", "39", "40", "41", "42", "43", "44", "45", "46");

	@RulePrerequisite
	public static boolean inRegion(RuleContext ctx) {
		// A practice with no matching Fachgruppe is rejected before the KV is checked, so both
		// conditions must pass.
		if (!ctx.hasMatchingFachgruppe(codeRange)) return false;
		return ctx.isKv("Baden-Württemberg");
	}

	@RulePrerequisite
	public static boolean eligibleForAok(RuleContext ctx, Patient pat) {
		// All three checks must hold. Because && short-circuits, the HZV lookups are skipped when
		// the IK does not match.
		return pat.hasIk(ikList) && ctx.isHzvPatient(pat) && pat.hasHzvVertrag(Hzv.BW_AOK);
	}

	@Rule(
			name = "HZV AOK Sozialpädiatrische Beratung und Koordination (KJE4) ohne entsprechende gesicherte Diagnose",
			action = ActionType.UEBERPRUEFEN,
			gnr = "KJE4",
			hzv = Hzv.BW_AOK,
			apk = ApkModus.KINDERARZT)
	@RuleRequirement({
		Quartale.AQ
	})
	public static boolean kje4WithoutDiagnosis(RuleContext ctx, Patient pat) {
		// True when KJE4 is billed in the billing quarter and none of the listed codes appears
		// with qualifier "G" in that same quarter.
		return pat.hasLeistung(Hzv.BW_AOK.gnr("KJE4"), ctx.billingQuartal)
				&& !pat.hasDiagnose("F43.0|F43.1|F43.2|F43.8|F80.0|F80.1|F80.20|F80.28|F80.3|F80.8|F81.0|F81.1|F81.2"
						+ "|F81.3|F81.8|F82.0|F82.1|F82.2|F83|F84.0|F84.1|F84.2|F84.3|F84.4|F84.5|F84.8|F88|F90.0"
						+ "|F90.1|F90.8|F91.0|F91.1|F91.2|F91.3|F91.8|F92.0|F92.8|F93.0|F93.1|F93.2|F93.3|F93.8"
						+ "|F94.0|F94.1|F94.2|F94.8|F95.0|F95.1|F95.2|F95.8|F98.00|F98.01|F98.02|F98.08|F98.1"
						+ "|F98.2|F98.3|F98.40|F98.41|F98.49|F98.5|F98.6|F98.80|F98.88|T73.0|T73.1|T73.2|T73.8"
						+ "|T74.0|T74.1|T74.2|T74.3|T74.8|Z62", "G", ctx.billingQuartal);
	}

	@Rule(
			name = "HZV AOK Sozialpädiatrische Beratung und Koordination (KJE4V) ohne Verdachtsdiagnose",
			action = ActionType.UEBERPRUEFEN,
			gnr = "KJE4V",
			hzv = Hzv.BW_AOK,
			apk = ApkModus.KINDERARZT)
	@RuleRequirement({
		Quartale.AQ
	})
	public static boolean kje4vWithoutSuspicion(RuleContext ctx, Patient pat) {
		// This is the KJE4V counterpart. It uses a shorter code list and qualifier "V", so any "G"
		// entry alone does not satisfy it.
		return pat.hasLeistung(Hzv.BW_AOK.gnr("KJE4V"), ctx.billingQuartal)
				&& !pat.hasDiagnose("F43.0|F43.2|F43.8|F94.1|F94.2|F94.8|F98.80|F98.88|T73.0|T73.1|T73.2|T73.8"
						+ "|T74.0|T74.1|T74.2|T74.3|T74.8|Z62", "V", ctx.billingQuartal);
	}

	@Rule(
			name = "HZV AOK Sozialpädiatrische Beratung und Koordination (KJE4V) mit gesicherter Diagnose in KJE4 umsetzen",
			action = ActionType.UEBERPRUEFEN,
			gnr = "KJE4V",
			hzv = Hzv.BW_AOK,
			apk = ApkModus.KINDERARZT)
	@RuleRequirement({
		Quartale.AQ
	})
	public static boolean kje4vWithDiagnosis(RuleContext ctx, Patient pat) {
		// This is the inverse of kje4vWithoutSuspicion: KJE4V is billed and a listed code is
		// present as "G". It tests the shorter KJE4V list, not the longer list from
		// kje4WithoutDiagnosis.
		return pat.hasLeistung(Hzv.BW_AOK.gnr("KJE4V"), ctx.billingQuartal)
				&& pat.hasDiagnose("F43.0|F43.2|F43.8|F94.1|F94.2|F94.8|F98.80|F98.88|T73.0|T73.1|T73.2|T73.8"
						+ "|T74.0|T74.1|T74.2|T74.3|T74.8|Z62", "G", ctx.billingQuartal);
	}

	@Rule(
			name = "HZV AOK Sozialpädiatrische Beratung und Koordination (KJE4) mit Verdachtsdiagnose in KJE4V umsetzen",
			action = ActionType.UEBERPRUEFEN,
			gnr = "KJE4",
			hzv = Hzv.BW_AOK,
			apk = ApkModus.KINDERARZT)
	@RuleRequirement({
		Quartale.AQ
	})
	public static boolean kje4WithSuspicion(RuleContext ctx, Patient pat) {
		// This mirrors kje4vWithDiagnosis: KJE4 is billed, but a code from the KJE4V list appears
		// with qualifier "V".
		return pat.hasLeistung(Hzv.BW_AOK.gnr("KJE4"), ctx.billingQuartal)
				&& pat.hasDiagnose("F43.0|F43.2|F43.8|F94.1|F94.2|F94.8|F98.80|F98.88|T73.0|T73.1|T73.2|T73.8"
						+ "|T74.0|T74.1|T74.2|T74.3|T74.8|Z62", "V", ctx.billingQuartal);
	}

	@Rule(
			name = "HZV AOK Aufwandspauschale (KJP4a) im 1. Lebensjahr bei Einschreibung abrechenbar",
			action = ActionType.NACHTRAGEN,
			gnr = "KJP4a",
			hzv = Hzv.BW_AOK,
			apk = ApkModus.KINDERARZT)
	@RuleRequirement({
		Quartale.AQ,
		Quartale.VQ,
		Quartale.VVQ,
		Quartale.VVVQ
	})
	public static boolean kjp4aFirstYearAllowed(RuleContext ctx, Patient pat) {
		// Any earlier KJP4a or KJP4b in the billing quarter or the three before it blocks the
		// suggestion.
		if (pat.hasLeistung(Hzv.BW_AOK.gnr("KJP4a|KJP4b"), Arrays.asList(
				ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)))
			return false;

		// Requires 0000 in the billing quarter. This also ensures the getLeistung call in the age
		// check below has an entry to return.
		if (!pat.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal))
			return false;

		// This rule needs 0000 to be absent in all three prior quarters, while kjp4bFirstYearLate
		// needs it in at least one of them. For the same patient and quarters, at most one of the
		// two rules returns true.
		if (pat.hasLeistung(
				Hzv.BW_AOK.gnr("0000"),
				Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)))
			return false;

		// The age is taken on the date of the 0000 entry found in the billing quarter. An age of 0
		// on that date passes and an age of 1 returns false.
		if (pat.getAlterAnTag(pat.getLeistung(Hzv.BW_AOK.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) >= 1)
			return false;

		return true;
	}

	@Rule(
			name = "HZV AOK Aufwandspauschale (KJP4b) im 1. Lebensjahr bei Einschreibung nachträglich abrechenbar",
			action = ActionType.NACHTRAGEN,
			gnr = "KJP4b",
			hzv = Hzv.BW_AOK,
			apk = ApkModus.KINDERARZT)
	@RuleRequirement({
		Quartale.AQ,
		Quartale.VQ,
		Quartale.VVQ,
		Quartale.VVVQ
	})
	public static boolean kjp4bFirstYearLate(RuleContext ctx, Patient pat) {
		// Uses the same four-quarter exclusion as kjp4aFirstYearAllowed.
		if (pat.hasLeistung(Hzv.BW_AOK.gnr("KJP4a|KJP4b"), Arrays.asList(
				ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)))
			return false;

		if (!pat.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal))
			return false;

		// This negated prior-quarter check is the only difference from kjp4aFirstYearAllowed.
		if (!pat.hasLeistung(
				Hzv.BW_AOK.gnr("0000"),
				Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)))
			return false;

		// Applies the same first-year age check on the billing-quarter 0000 date.
		if (pat.getAlterAnTag(pat.getLeistung(Hzv.BW_AOK.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) >= 1)
			return false;

		return true;
	}

	@Rule(
			name = "HZV AOK Aufwandspauschalen (KJP4a/KJP4b) nur einmalig abrechenbar",
			action = ActionType.UEBERPRUEFEN,
			gnr = "KJP4a/KJP4b",
			hzv = Hzv.BW_AOK,
			apk = ApkModus.KINDERARZT)
	@RuleRequirement({
		Quartale.AQ,
		Quartale.VQ,
		Quartale.VVQ,
		Quartale.VVVQ
	})
	public static boolean kjp4OncePerQuarter(RuleContext ctx, Patient pat) {
		// Needs a KJP4a or KJP4b in the billing quarter and more than one across the four
		// quarters. For example, KJP4a two quarters ago plus KJP4b now gives a count of 2, so the
		// result is true. Two earlier entries with none now give false, because the first
		// condition fails.
		return pat.hasLeistung(Hzv.BW_AOK.gnr("KJP4a|KJP4b"), ctx.billingQuartal)
				&& pat.getLeistungCount(Hzv.BW_AOK.gnr("KJP4a|KJP4b"), Arrays.asList(
						ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 1;
	}

	@Rule(
			name = "HZV AOK Aufwandspauschale ({gnr}) nur im 1. Lebensjahr abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "KJP4a|KJP4b",
			hzv = Hzv.BW_AOK,
			daily = true,
			apk = ApkModus.KINDERARZT)
	@RuleRequirement({
		Quartale.AQ
	})
	public static boolean kjpOnlyInFirstYear(RuleContext ctx, Patient pat, Date date, String gnr) {
		// Because daily = true, the method receives a date and a gnr. It returns true when that
		// code is billed on that date in the billing quarter and the patient's age on that date is
		// above 0.
		return pat.hasLeistung(Hzv.BW_AOK.gnr(gnr), ctx.billingQuartal, date)
				&& pat.getAlterAnTag(date) > 0;
	}
}
