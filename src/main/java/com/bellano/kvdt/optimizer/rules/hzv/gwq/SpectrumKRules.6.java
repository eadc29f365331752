package com.bellano.kvdt.optimizer.rules.hzv.gwq;

import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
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
 * HzV rules for the BKK spectrum contract. Each method returns true when its rule applies to the
 * patient. Methods taking a Date are evaluated per billing day (daily = true).
 */
@Rules(RuleCategory.HZV)
public class SpectrumKRules {
	private static final String ikList = "102122557|103725364|106431572|101931440|105723301|101922757|102031410|103526615|107832012|108036577|107829563|102122660|103523440|106329225|108035612|106492393|102137985|108036441";

	@Rule(
		name = "HzV spectrumK Kindervorsorgeuntersuchung U9 (01719) nur 1 Mal bis 66. Lebensmonat abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "01719",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ })
	public static boolean isU9DuplicateInQuartal(final RuleContext ctx, final Patient patient) {

		// Fires only when a U9 is billed in the billing quarter and the count over the listed
		// quarters exceeds one. That includes the current one, so a single billing never fires.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01719"), ctx.billingQuartal)
			&& patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01719"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus3)) > 1;
	}

	@Rule(
		name = "HzV spectrumK Kindervorsorgeuntersuchung U9 (01719) nur bis 66. Lebensmonat möglich",
		action = ActionType.ENTFERNEN,
		gnr = "01719",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isU9OnlyUpTo66Months(final RuleContext ctx, final Patient patient, final Date date) {

		// 1980 days is 66 months counted at 30 days each, so a U9 on any later day is flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01719"), ctx.billingQuartal, date) && patient.getAlterInTage(date) > 1980;
	}

	@Rule(
		name = "HzV spectrumK Kindervorsorgeuntersuchung U9 (01719) erst ab 58. Lebensmonat möglich",
		action = ActionType.ENTFERNEN,
		gnr = "01719",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isU9OnlyFrom58Months(final RuleContext ctx, final Patient patient, final Date date) {

		// The 58th month begins after 57 months, 57 × 30 = 1710 days, so a U9 on day 1710 or
		// earlier is flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01719"), ctx.billingQuartal, date) && patient.getAlterInTage(date) < 1711;
	}

	@Rule(
		name = "HzV spectrumK Kindervorsorgeuntersuchung U10 (91710) bei 7-8 jährigen möglich",
		action = ActionType.POTENTIAL,
		gnr = "U10",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.BIS_VORJAHR })
	public static boolean isU10PotentialAge7To8(final RuleContext ctx, final Patient patient, final Date date) {

		// Any U10 billed in the range up to the previous year rules out the hint, even if the
		// child is still 7 or 8.
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("U10"), Quartal.getBisVorjahr(ctx.billingQuartal)))
			return false;

		// Whole years on the given date: "> 6 && < 9" covers ages 7 and 8. A 0000 billing on that
		// day in the billing quarter is required.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal, date)
			&& patient.getAlterAnTag(date) > 6
			&& patient.getAlterAnTag(date) < 9;
	}

	@Rule(
		name = "HzV spectrumK Kindervorsorgeuntersuchung U10 (91710) nur 1 Mal bis 8 Jahre abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "91710",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement({ Quartale.BIS_VORJAHR })
	public static boolean isU10DuplicateBisVorjahr(final RuleContext ctx, final Patient patient) {

		// Fires only when 91710 is billed this quarter and appears more than once in the range
		// returned by Quartal.getBisVorjahr.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91710"), ctx.billingQuartal)
			&& patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91710"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
	}

	@Rule(
		name = "HzV spectrumK Kindervorsorgeuntersuchung U10 (91710) nur bis 8 Jahre abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "91710",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isU10OnlyUpTo8Years(final RuleContext ctx, final Patient patient, final Date date) {

		// Whole years: ages 9 and above are flagged, so an 8-year-old may still be billed.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91710"), ctx.billingQuartal, date) && patient.getAlterAnTag(date) > 8;
	}

	@Rule(
		name = "HzV spectrumK Kindervorsorgeuntersuchung U10 (91710) erst ab 7 Jahren abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "91710",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isU10OnlyFrom7Years(final RuleContext ctx, final Patient patient, final Date date) {

		// Ages 0 to 6 are flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91710"), ctx.billingQuartal, date) && patient.getAlterAnTag(date) < 7;
	}

	@Rule(
		name = "HzV spectrumK Kindervorsorgeuntersuchung U11 (91712) bei 9-10 jährigen möglich",
		action = ActionType.POTENTIAL,
		gnr = "91712",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.BIS_VORJAHR })
	public static boolean isU11PotentialAge9To10(final RuleContext ctx, final Patient patient, final Date date) {

		// Any earlier U11 in the range up to the previous year rules out the hint.
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91712"), Quartal.getBisVorjahr(ctx.billingQuartal)))
			return false;

		// Whole years: "> 8 && < 11" covers ages 9 and 10.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal, date)
			&& patient.getAlterAnTag(date) > 8
			&& patient.getAlterAnTag(date) < 11;
	}

	@Rule(
		name = "HzV spectrumK Kindervorsorgeuntersuchung U11 (91712) nur 1 Mal bis 10 Jahre abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "91712",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement({ Quartale.BIS_VORJAHR })
	public static boolean isU11DuplicateBisVorjahr(final RuleContext ctx, final Patient patient) {

		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91712"), ctx.billingQuartal)
			&& patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91712"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
	}

	@Rule(
		name = "HzV spectrumK Kindervorsorgeuntersuchung U11 (91712) nur bis 10 Jahre abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "91712",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isU11OnlyUpTo10Years(final RuleContext ctx, final Patient patient, final Date date) {

		// Ages 11 and above are flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91712"), ctx.billingQuartal, date) && patient.getAlterAnTag(date) > 10;
	}

	@Rule(
		name = "HzV spectrumK Kindervorsorgeuntersuchung U11 (91712) erst ab 9 Jahren abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "91712",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isU11OnlyFrom9Years(final RuleContext ctx, final Patient patient, final Date date) {

		// Ages 0 to 8 are flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91712"), ctx.billingQuartal, date) && patient.getAlterAnTag(date) < 9;
	}

	@Rule(
		name = "HzV spectrumK Jugendvorsorgeuntersuchung J2 (91121) bei 16-17 jährigen möglich",
		action = ActionType.POTENTIAL,
		gnr = "91712",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.BIS_VORJAHR })
	public static boolean isJ2PotentialAge16To17(final RuleContext ctx, final Patient patient, final Date date) {

		// Any earlier J2 in the range up to the previous year rules out the hint.
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91121"), Quartal.getBisVorjahr(ctx.billingQuartal)))
			return false;

		// Whole years: "> 15 && < 18" covers ages 16 and 17.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal, date)
			&& patient.getAlterAnTag(date) > 15
			&& patient.getAlterAnTag(date) < 18;
	}

	@Rule(
		name = "HzV spectrumK Jugendvorsorgeuntersuchung J2 (91121) nur 1 Mal bis 17 Jahre abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "91121",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement({ Quartale.BIS_VORJAHR })
	public static boolean isJ2DuplicateBisVorjahr(final RuleContext ctx, final Patient patient) {

		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91121"), ctx.billingQuartal)
			&& patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91121"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
	}

	@Rule(
		name = "HzV spectrumK Jugendvorsorgeuntersuchung J2 (91121) nur bis 17 Jahre abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "91121",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isJ2OnlyUpTo17Years(final RuleContext ctx, final Patient patient, final Date date) {

		// Ages 18 and above are flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91121"), ctx.billingQuartal, date) && patient.getAlterAnTag(date) > 17;
	}

	@Rule(
		name = "HzV spectrumK Jugendvorsorgeuntersuchung J2 (91121) erst ab 16 Jahren abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "91121",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isJ2OnlyFrom16Years(final RuleContext ctx, final Patient patient, final Date date) {

		// Ages 0 to 15 are flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91121"), ctx.billingQuartal, date) && patient.getAlterAnTag(date) < 16;
	}

	@Rule(
		name = "HzV spectrumK Jugendvorsorgeuntersuchung J1 (01720) im 13. bis 15. Lebensjahr möglich",
		action = ActionType.POTENTIAL,
		gnr = "01720",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.BIS_VORJAHR })
	public static boolean isJ1PotentialAge13To15(final RuleContext ctx, final Patient patient, final Date date) {

		// Any earlier J1 in the range up to the previous year rules out the hint.
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01720"), Quartal.getBisVorjahr(ctx.billingQuartal)))
			return false;

		// Whole years: "> 11 && < 15" covers ages 12, 13 and 14.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal, date)
			&& patient.getAlterAnTag(date) > 11
			&& patient.getAlterAnTag(date) < 15;
	}

	@Rule(
		name = "HzV spectrumK Jugendvorsorgeuntersuchung J1 (01720) nur 1 Mal bis 14 Jahre abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "01720",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement({ Quartale.BIS_VORJAHR })
	public static boolean isJ1DuplicateBisVorjahr(final RuleContext ctx, final Patient patient) {

		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01720"), ctx.billingQuartal)
			&& patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01720"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
	}

	@Rule(
		name = "HzV spectrumK Jugendvorsorgeuntersuchung J1 (01720) nur bis 14 Jahre abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "01720",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isJ1OnlyUpTo14Years(final RuleContext ctx, final Patient patient, final Date date) {

		// Ages 15 and above are flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01720"), ctx.billingQuartal, date) && patient.getAlterAnTag(date) > 14;
	}

	@Rule(
		name = "HzV spectrumK Jugendvorsorgeuntersuchung J1 (01720) erst ab 12 Jahren abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "01720",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isJ1OnlyFrom12Years(final RuleContext ctx, final Patient patient, final Date date) {

		// Ages 0 to 11 are flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01720"), ctx.billingQuartal, date) && patient.getAlterAnTag(date) < 12;
	}

	@Rule(
		name = "HzV spectrumK U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung vergessen",
		action = ActionType.UEBERPRUEFEN,
		gnr = "Z00.1",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isUDiagnosisMissing(final RuleContext ctx, final Patient patient) {

		// If any U-exam code in this list is billed this quarter, the diagnosis is explained and
		// no hint is given. This list must match the one in isUExaminationWithoutDiagnosis.
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01707|01711|01712|01713|01714|01715|01716|01717|01718|01719|01723|91710|91712"), ctx.billingQuartal))
			return false;

		// Only a confirmed ("G") Z00.1 together with a 0000 billing in the billing quarter raises
		// the hint.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal)
			&& patient.hasDiagnose("Z00.1", "G", ctx.billingQuartal);
	}

	@Rule(
		name = "HzV spectrumK J-Vorsorgediagnose Z00.3 gesichert vorhanden, eventuell Abrechnungsziffer J-Untersuchung vergessen",
		action = ActionType.UEBERPRUEFEN,
		gnr = "Z00.3",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isJDiagnosisMissing(final RuleContext ctx, final Patient patient) {

		// A billed J1 or J2 explains the Z00.3 diagnosis. Keep these codes in step with
		// isJExaminationWithoutDiagnosis.
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01720|91121"), ctx.billingQuartal))
			return false;

		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal)
			&& patient.hasDiagnose("Z00.3", "G", ctx.billingQuartal);
	}

	@Rule(
		name = "HzV spectrumK U-Untersuchung erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.1",
		action = ActionType.UEBERPRUEFEN,
		gnr = "Z00.1",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isUExaminationWithoutDiagnosis(final RuleContext ctx, final Patient patient) {

		// This is the reverse of isUDiagnosisMissing: a confirmed Z00.1 anywhere in the quarter
		// satisfies every U-exam billed.
		if (patient.hasDiagnose("Z00.1", "G", ctx.billingQuartal))
			return false;

		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01707|01711|01712|01713|01714|01715|01716|01717|01718|01719|01723|91710|91712"), ctx.billingQuartal);
	}

	@Rule(
		name = "HzV spectrumK J-Untersuchung erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.3",
		action = ActionType.UEBERPRUEFEN,
		gnr = "Z00.3",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isJExaminationWithoutDiagnosis(final RuleContext ctx, final Patient patient) {

		// This is the reverse of isJDiagnosisMissing: a confirmed Z00.3 in the quarter satisfies
		// any J1 or J2.
		if (patient.hasDiagnose("Z00.3", "G", ctx.billingQuartal))
			return false;

		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01720|91121"), ctx.billingQuartal);
	}

	@Rule(
		name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich",
		action = ActionType.POTENTIAL,
		gnr = "01480")
	@RuleRequirement({ Quartale.BIS_VORJAHR })
	public static boolean isOrganDonationCounselingPotential(final RuleContext ctx, final Patient patient, final Action action) {

		if (ctx.isHzvPatientInBillingQuartal(patient))
			return false;

		if (!patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal))
			return false;

		// The APK is set before the final check, so the action carries the 0000 billing's APK even
		// when the rule returns false.
		action.setAPK(new APK(patient.getLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), 1L, ctx.billingQuartal)));

		// Code 01480 is checked without the HzV prefix. Age is taken on today's date, so "> 13"
		// means 14 or older at the time of the run.
		return !patient.hasLeistung("01480", Quartal.getBisVorjahr(ctx.billingQuartal)) && patient.getAlterAnTag(new Date()) > 13;
	}

	@Rule(
		name = "HzV spectrumK Hausärztlich-geriatrisches Basisassessment (03240) eventuell ansetzbar",
		action = ActionType.UEBERPRUEFEN,
		gnr = "03240",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean isGeriatricAssessmentPotential(final RuleContext ctx, final Patient patient, final Action action) {

		if (!patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal))
			return false;

		// A 0004 or 0005 billing in the billing quarter suppresses the hint.
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), ctx.billingQuartal))
			return false;

		// The APK comes from the 0000 billing and supplies the LANR used to filter earlier 03240
		// billings below.
		action.setAPK(new APK(patient.getLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), 1L, ctx.billingQuartal)));
		final String lanr = action.getAPK().getLanr();

		// Only earlier 03240 billings by the same LANR as the selected 0000 billing suppress the
		// hint; billings by other doctors do not.
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("03240"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus2, ctx.quartalMinus2, ctx.quartalMinus3), leistung -> leistung.getLanr().equals(lanr)))
			return false;

		// This code list must stay identical to the one in isGeriatricAssessmentNoDiagnosis, or a
		// diagnosis could prompt the service here and then be flagged as missing there. Age is
		// measured on today's date, not a billing date, so "> 59" means 60 or older now.
		return patient.hasDiagnose("E41|F00|F01|F02|F03|F04|F05|F06|F07|F08|F09|F29|F32|F33|F41|F45.41|F69|F79.9|G20.1|G20.2|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G30|G31|G32|G54.6|G81.0|G81.1|H81|H82|I6|M62.50|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R52.2|R53|R54|R63.4|R64|R68.8|U50|U51|Z74|Z99.3", true, ctx.billingQuartal)
			&& patient.getAlterAnTag(new Date()) > 59;
	}

	@Rule(
		name = "HzV spectrumK Hausärztlich-geriatrisches Basisassessment (03240) ohne geriatrische Diagnose nicht abrechenbar",
		action = ActionType.UEBERPRUEFEN,
		gnr = "03240",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isGeriatricAssessmentNoDiagnosis(final RuleContext ctx, final Patient patient) {

		// Same list as in isGeriatricAssessmentPotential, but here only confirmed diagnoses ("G")
		// count.
		if (patient.hasDiagnose("E41|F00|F01|F02|F03|F04|F05|F06|F07|F08|F09|F29|F32|F33|F41|F45.41|F69|F79.9|G20.1|G20.2|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G30|G31|G32|G54.6|G81.0|G81.1|H81|H82|I6|M62.50|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R52.2|R53|R54|R63.4|R64|R68.8|U50|U51|Z74|Z99.3", "G", ctx.billingQuartal))
			return false;

		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("03240"), ctx.billingQuartal);
	}
}
