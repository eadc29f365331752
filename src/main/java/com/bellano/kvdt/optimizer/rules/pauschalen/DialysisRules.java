/*
 * Checks one patient's billed dialysis and related cost flat rates in the billing quarter, with
 * one static boolean method per rule, each tagged with a rule name, service number (gnr) and
 * action. Quarter-wide rules take the RuleContext and the Patient. The two weekly limits also take
 * an Action and attach the first entry of the offending week to it, and the daily rule takes a
 * day. The class keeps no state, and only the transmitter rules look back over the three quarters
 * before the billing quarter.
 */
package com.bellano.kvdt.optimizer.rules.pauschalen;

import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * Regeln zu Kostenpauschalen
 */
@Rules(RuleCategory.PAUSCHALEN)
public class DialysisRules {
	
	/**
	 * True only when isHzvPatientInBillingQuartal holds for the patient and isHzvPatient does not,
	 * both as reported by the context.
	 */
	@RulePrerequisite
	public static boolean isDialysisContext(RuleContext ctx, Patient pat) {
		return ctx.isHzvPatientInBillingQuartal(pat) && !ctx.isHzvPatient(pat);
	}

	@Rule(name="Kostenpauschale für Lagerung gemäß Kryo-RL (40700) nur ein Mal im Behandlungsfall abrechenbar", gnr="40700", action=ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean cryoStorageOnce(RuleContext ctx, Patient pat) {
		// A count above 1 means the service was billed at least twice in the quarter: two 40700
		// entries give 2 and the rule fires, while a single entry gives 1 and nothing fires.
		return pat.hasLeistung("40700", ctx.billingQuartal) && pat.getLeistungCount("40700", ctx.billingQuartal) > 1;
	}
	
	@Rule(name="Zuschlag zur 40700 für die Lagerung unter Quarantänebedingungen (40701) nur ein Mal im Behandlungsfall abrechenbar", gnr="40701", action=ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean quarantineStorageOnce(RuleContext ctx, Patient pat) {
		return pat.hasLeistung("40701", ctx.billingQuartal) && pat.getLeistungCount("40701", ctx.billingQuartal) > 1;
	}
	
	@Rule(name="Kostenpauschale für die Geräteausstattung des Patienten im Zusammenhang mit der Durchführung der Leistung(en) nach den GOP 13586 und/oder 13587 (40910) nur einmal im Behandlungsfall abrechenbar"
			, gnr="40910", action=ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean deviceEquipmentOnce(RuleContext ctx, Patient pat) {
		return pat.hasLeistung("40910", ctx.billingQuartal) && pat.getLeistungCount("40910", ctx.billingQuartal) > 1;
	}
	
	@Rule(name="Zuschlag zur Kostenpauschale 40823 oder 40824 für die Nachtdialyse (40840) max. dreimal in der Kalenderwoche abrechenbar", gnr="40840", action=ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean nightDialysisWeekly(RuleContext ctx, Patient pat, Action a) {
		if(!pat.hasLeistung("40840", ctx.billingQuartal))
			return false;
		// Groups the quarter's 40840 entries by calendar week and takes the first group with more
		// than three entries, so four night supplements in one week give size 4 and match, while
		// three in each of several weeks never do.
		final Optional<List<APK>> apks = pat.getLeistungenInKw("40840", ctx.billingQuartal).values().stream().filter(leistungen -> leistungen.size() > 3).findFirst();
		if(!apks.isPresent())
			return false;
		// The matched group holds at least four entries, so index 0 always exists, and attaching
		// it points the review at a concrete entry from the overfull week.
		a.setAPK(apks.get().get(0));
		return true;
	}
	
	@Rule(name="Zuschlag zur Kostenpauschale 40816 oder 40825 für die kontinuierliche zyklische Peritonealdialyse (40841) ohne abgerechnete Sachkostenpauschale", gnr="40841", action=ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean peritonealWithoutSachkosten(RuleContext ctx, Patient pat) {
		// The two base fees from the rule name are passed together as one pipe-joined string to a
		// single hasLeistung call.
		return pat.hasLeistung("40841", ctx.billingQuartal) && !pat.hasLeistung("40816|40825", ctx.billingQuartal);
	}
	
	@Rule(name="Zuschlag zur Kostenpauschale 40825 (40843) ohne abgerechnete Heimhämodialyse", gnr="40843", action=ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean homeDialysisSupplement(RuleContext ctx, Patient pat) {
		return pat.hasLeistung("40843", ctx.billingQuartal) && !pat.hasLeistung("40825", ctx.billingQuartal);
	}
	
	@Rule(name="Zuschlag zu den Kostenpauschalen 40817, 40819 oder 40826 für die kontinuierliche zyklische Peritonealdialyse (40842) "
			+ "nur dreimal in der Kalenderwoche abrechenbar", gnr="40842", action=ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean peritonealWeeklyLimit(RuleContext ctx, Patient pat, Action a) {
		if(!pat.hasLeistung("40842", ctx.billingQuartal))
			return false;
		final Optional<List<APK>> apks = pat.getLeistungenInKw("40842", ctx.billingQuartal).values().stream().filter(leistungen -> leistungen.size() > 3).findFirst();
		if(!apks.isPresent())
			return false;
		a.setAPK(apks.get().get(0));
		return true;
	}
	
	@Rule(name="Zuschlag zu den Kostenpauschalen 40817, 40819 oder 40826 für die kontinuierliche zyklische Peritonealdialyse (40842) "
			+ "dreimal in der Kalenderwoche abrechenbar", gnr="40842", action=ActionType.NACHTRAGEN, daily=true)
	@RuleRequirement(Quartale.AQ)
	public static boolean peritonealDailyWeekly(RuleContext ctx, Patient pat, Date day) {
		// Works per day: a day qualifies only if one of 40817, 40819 or 40826 is billed on it and
		// 40842 is not yet billed on that same day.
		if(!pat.hasLeistung("40817|40819|40826", ctx.billingQuartal, day) || pat.hasLeistung("40842", ctx.billingQuartal, day))
			return false;
		// Suggests adding 40842 while that day's week holds fewer than three; with two already
		// billed, 2 < 3 fires, and once a third exists it stops, so it never proposes a fourth
		// that peritonealWeeklyLimit would flag.
		return pat.getLeistungenInKw("40842", ctx.billingQuartal, day).size() < 3;
	}
	
	@Rule(name="Zuschlag zur Kostenpauschale 40110 für die Versendung von Untersuchungsmaterial (40102) ohne abgerechnete 40110", gnr="40102", action=ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean transportWithout40110(RuleContext ctx, Patient pat) {
		return pat.hasLeistung("40102", ctx.billingQuartal) && !pat.hasLeistung("40110", ctx.billingQuartal);
	}
	
	@Rule(name="Kostenpauschale für einen erforderlichen Transmitter im Zusammenhang mit der Durchführung "
			+ "der Leistungen nach den GOPs 04414, 04416, 13574, 13576 oder 13584 (40909) nur einmal im Krankheitsfall abrechenbar", gnr="40909", action=ActionType.ENTFERNEN)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean transmitterOnce(RuleContext ctx, Patient pat) {
		// Counts 40909 over the billing quarter and the three before it, the same four quarters
		// the requirement names. One entry now plus one two quarters back gives 2 and fires, while
		// an entry only in an earlier quarter fails the first test.
		return pat.hasLeistung("40909", ctx.billingQuartal) && pat.getLeistungCount("40909", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 1;
	}
	
	@Rule(name="Kostenpauschale für einen erforderlichen Transmitter im Zusammenhang mit der Durchführung "
			+ "der Leistungen nach den GOPs 04414, 04416, 13574, 13576 oder 13584 (40909) einmal im Krankheitsfall eventuell abrechenbar", gnr="40909", action=ActionType.UEBERPRUEFEN)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean transmitterPossible(RuleContext ctx, Patient pat) {
		// Proposes a review when 40909 is absent from all four quarters and a qualifying service
		// exists; 13584 counts only in the billing quarter, the other four numbers in any of the
		// four quarters.
		return !pat.hasLeistung("40909", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) && (
					pat.hasLeistung("13584", ctx.billingQuartal) || pat.hasLeistung("04414|04416|13574|13576", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)));
	}
	
	@Rule(name="Kostenpauschale für einen erforderlichen Transmitter (40909) ohne durchgeführte Leistungen nach den GOPs 04414, 04416, 13574, 13576 oder 13584",
			gnr="40909", action=ActionType.UEBERPRUEFEN)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean transmitterWithoutServices(RuleContext ctx, Patient pat) {
		// Mirrors transmitterPossible: 40909 billed now, 13584 absent now, and the other four
		// numbers absent across all four quarters.
		return pat.hasLeistung("40909", ctx.billingQuartal) && !pat.hasLeistung("13584", ctx.billingQuartal)
				&& !pat.hasLeistung("04414|04416|13574|13576",	Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3));
	}
}
