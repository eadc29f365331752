package com.bellano.kvdt.optimizer.rules.hzv.bkk;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.SkipRuleInSingleMode;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;

import static com.bellano.kvdt.model.Quartal.getBisVorjahr;
import static com.bellano.kvdt.model.Quartal.getBisVorjahrOhneAq;
import static com.bellano.kvdt.optimizer.misc.Hzv.BAYERN_AOK;
import static com.bellano.kvdt.optimizer.misc.LeistungPredicates.gnrIn;

//@formatter:off
@Rules(RuleCategory.HZV)
public class AokHzvRules {

	private static int counter;
	private static int lastCount;
	private static boolean batchFlag;

	@Rule(name = "HzV AOK Mitbesuch (1413) ist nicht mehrfach am gleichen Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "1413", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkMitbesuchSameDay(RuleContext context, Patient patient, Date date) {
		// A non-null result flags the day. The 2L argument, where the other lookups use 1L, is
		// what separates a repeated 1413 from a single one on that date.
		return patient.getAPK(false, context.billingQuartal, 2L, gnrIn(BAYERN_AOK.gnr("1413")), date) != null;
	}

	@Rule(name = "HzV AOK am Tag eines Mitbesuches (1413) ist keine Vertreterpauschale (0004) abrechenbar", action = ActionType.ENTFERNEN, gnr = "1413", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkMitbesuchWithVertreterpauschale(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(BAYERN_AOK.gnr("1413"), context.billingQuartal, date) && patient.hasLeistung(BAYERN_AOK.gnr("0004"), context.billingQuartal, date);
	}

	@Rule(name = "HzV AOK Zuschlag zur 1410 für Besuche bei Inanspruchnahme zu Unzeiten (1410Z) ist nicht neben der Inanspruchnahme zu Unzeiten (01100.2) abrechenbar", action = ActionType.ENTFERNEN, gnr = "01100.2", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkZuschlagUnzeitenWithUnzeiten(RuleContext context, Patient patient, Date date) {
		// The rule's gnr is 01100.2, so that service is the one removed when both fall on the same
		// day.
		return patient.hasLeistung(BAYERN_AOK.gnr("1410Z"), context.billingQuartal, date) && patient.hasLeistung(BAYERN_AOK.gnr("01100.2"), context.billingQuartal, date);
	}

	@Rule(
		name = "HzV AOK VERAH-Besuch (1417) ist nur bei chronisch Kranken (0003), Palliativpatienten (0001*), Onko-Patienten (0002) oder bei geriatrischen Patienten möglich",
		action = ActionType.UEBERPRUEFEN,
		gnr = "1417",
		hzv = Hzv.BAYERN_AOK
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkVerahVisitIndication(RuleContext context, Patient patient) {
		// The flag is raised only when 1417 is billed and none of the indications is present. Any
		// one of them is enough: an enrollment service starting 0003/0001/0002, or a diagnosis
		// from either list with the "G" argument. Entries match as prefixes, so "F04" also covers
		// its subcodes.
		return patient.hasLeistung(BAYERN_AOK.gnr("1417"), context.billingQuartal) && !(
			patient.hasHzvLeistungBeginntMit("0003|0001|0002", BAYERN_AOK, context.billingQuartal)
			|| patient.hasDiagnoseBeginntMit(
				"F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F04|F05.0|F05.1|F05.8|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F07.0|F07.1|F07.2|F07.8|F10.0|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F21|F22.0|F22.8|F23.0|F23.1|F23.2|F23.3|F23.8|F24|F25.0|F25.1|F25.2|F25.8|G20.1|G20.2|G21.1|G21.2|G21.3|G21.4|G21.8|G30.0|G30.1|G30.8|G30.9|G35.0|G35.1|G35.2|G35.3|I24.1|I25.3|I25.5|I69.0|I69.1|I69.2|I69.3|I69.4|R47.0|R47.1|Z74.0|Z74.1|Z74.2|Z74.3", "G", context.billingQuartal)
			|| patient.hasDiagnoseBeginntMit(
				"E41|F03|F04|F05|F06|F07|F08|F09|F32|F33|F41|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G31|G32|G54.6|G81.0|G81.1|H81|H82|I60|I61|I62|I63|I64|I65|I66|I67|I68|I69|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R54|R64|U50|U51|Z74|Z99.3", "G", context.billingQuartal)
		);
	}

	@Rule(name = "HzV AOK VERAH-Besuch (1417) ist nur maximal 3 Mal im Quartal abrechenbar", action = ActionType.ENTFERNEN, gnr = "1417", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkVerahVisitQuarterLimit(RuleContext context, Patient patient) {
		// Three visits per quarter are allowed. The fourth makes the count 4 and triggers removal.
		return patient.getLeistungCount(BAYERN_AOK.gnr("1417"), context.billingQuartal) > 3;
	}

	@Rule(name = "HzV AOK Gesundheitsvorsorgeuntersuchung ohne Hautkrebsscreening (01732) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkHealthCheckCarePhysician(RuleContext context, Patient patient) {
		return patient.hasLeistung(BAYERN_AOK.gnr("01732"), context.billingQuartal) && !patient.hasHzvLeistungBeginntMit("0000|0001|0002", BAYERN_AOK, context.billingQuartal);
	}

	@Rule(name = "HzV AOK Gesundheitsvorsorgeuntersuchung ohne Hautkrebsscreening (01732) ist erst ab einem Alter von 35 Jahren +1 Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkHealthCheckMinAge(RuleContext context, Patient patient, Date date) {
		// Age is taken on the day of the service: 34 on that date removes it, 35 keeps it.
		return patient.hasLeistung(BAYERN_AOK.gnr("01732"), context.billingQuartal, date) && patient.getAlterAnTag(date) < 35;
	}

	@Rule(name = "HzV AOK Gesundheitsvorsorgeuntersuchung ohne Hautkrebsscreening (01732) ist alle 2 Kalenderjahre abrechenbar", action = ActionType.POTENTIAL, gnr = "01732", apk = ApkModus.HAUSARZT, hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean checkHealthCheckBiennial(RuleContext context, Patient patient) {
		// A 0004 this quarter suppresses the suggestion. The other potential rules below start
		// with the same check.
		if (patient.hasLeistung(BAYERN_AOK.gnr("0004"), context.billingQuartal)) {
			return false;
		}

		// HzV 01732 since the previous year?
		if (patient.hasLeistung(BAYERN_AOK.gnr("01732"), getBisVorjahr(context.billingQuartal))) {
			return false;
		}

		// plain 01732 since the previous year?
		if (patient.hasLeistung("01732", getBisVorjahr(context.billingQuartal))) {
			return false;
		}

		// enrolled in this hzv?
		if (!patient.hasHzvLeistungBeginntMit("0000|0001|0002", BAYERN_AOK, context.billingQuartal)) {
			return false;
		}

		// Age is taken on the date of the first 0000/0001/0002 service this quarter, not on the
		// billing day. This lookup relies on the enrollment check above finding such a service, so
		// keep that check first. > 34 means 35 completed years: a patient aged 34 on that date
		// gets no suggestion, one aged 35 does.
		return patient.getAlterAnTag(patient.getLeistungBeginntMit(BAYERN_AOK.gnr("0000|0001|0002"), 1L, context.billingQuartal).getDatum()) > 34;
	}

	@Rule(name = "HzV AOK Gesundheitsvorsorgeuntersuchung ohne Hautkrebsscreening (01732) ist nur 1 Mal innerhalb von 2 Kalenderjahren abrechenbar", action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean checkHealthCheckOncePerTwoYears(RuleContext context, Patient patient) {
		// this quarter?
		if (!patient.hasLeistung(BAYERN_AOK.gnr("01732"), context.billingQuartal)) {
			return false;
		}

		// earlier quarters since the previous year?
		if (patient.hasLeistung(BAYERN_AOK.gnr("01732"), getBisVorjahrOhneAq(context.billingQuartal))) {
			return true;
		}

		return false;
	}

	@Rule(name = "HzV AOK Zuschlag zur Gesundheitsuntersuchung ab 45 Jahren (1790) ist erst ab einem Alter von 45 Jahren +1 Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "1790", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkSurchargeMinAge(RuleContext context, Patient patient, Date date) {
		// 44 on the service date removes the surcharge, and 45 keeps it.
		return patient.hasLeistung(BAYERN_AOK.gnr("1790"), context.billingQuartal, date) && patient.getAlterAnTag(date) < 45;
	}

	@Rule(name = "HzV AOK Zuschlag zur Gesundheitsuntersuchung ab 45 Jahren (1790) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "1790", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkSurchargeCarePhysician(RuleContext context, Patient patient) {
		return !patient.hasHzvLeistungBeginntMit("0000|0001|0002", BAYERN_AOK, context.billingQuartal) &&
			   patient.hasLeistung(BAYERN_AOK.gnr("1790"), context.billingQuartal);
	}

	@Rule(name = "HzV AOK Zuschlag zur Gesundheitsuntersuchung ab 45 Jahren (1790) ist alle 2 Kalenderjahre abrechenbar", action = ActionType.NACHTRAGEN, gnr = "1790", apk = ApkModus.HAUSARZT, hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	@SkipRuleInSingleMode
	public static boolean checkSurchargeBiennial(RuleContext context, Patient patient) {

		// substitute flat rate this quarter?
		if (patient.hasLeistung(BAYERN_AOK.gnr("0004"), context.billingQuartal)) {
			return false;
		}

		if (!batchFlag) {
			return false;
		}

		// enrolled in this hzv?
		if (!patient.hasHzvLeistungBeginntMit("0000|0001|0002", BAYERN_AOK, context.billingQuartal)) {
			return false;
		}

		// 01732 this quarter?
		if (!patient.hasLeistung(BAYERN_AOK.gnr("01732"), context.billingQuartal)) {
			return false;
		}

		// 01732 >= 45 years old?
		if (patient.getAlterAnTag(patient.getLeistung(BAYERN_AOK.gnr("01732"), 1L, context.billingQuartal).getDatum()) <= 44) {
			return false;
		}

		// no surcharge this quarter yet? add it
		return !patient.hasLeistung(BAYERN_AOK.gnr("1790"), context.billingQuartal);
	}

	@Rule(name = "HzV AOK Zuschlag zur Gesundheitsuntersuchung ab 45 Jahren (1790) ist nur neben der Gesundheitsuntersuchung ab 35 Jahren (01732) abrechenbar", action = ActionType.ENTFERNEN, gnr = "1790", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkSurchargeRequiresHealthCheck(RuleContext context, Patient patient, Date date) {
		// Both services must fall on the same date. A 1790 with 01732 on another day of the
		// quarter is still removed.
		return patient.hasLeistung(BAYERN_AOK.gnr("1790"), context.billingQuartal, date) && !patient.hasLeistung(BAYERN_AOK.gnr("01732"), context.billingQuartal, date);
	}

	@Rule(name = "HzV AOK Zuschlag zur Gesundheitsuntersuchung ab 45 Jahren (1790) ist nur 1 Mal innerhalb von 2 Kalenderjahren abrechenbar", action = ActionType.ENTFERNEN, gnr = "1790", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean checkSurchargeOncePerTwoYears(RuleContext context, Patient patient) {
		// this quarter?
		if (!patient.hasLeistung(BAYERN_AOK.gnr("1790"), context.billingQuartal)) {
			return false;
		}

		// earlier quarters since the previous year?
		if (patient.hasLeistung(BAYERN_AOK.gnr("1790"), getBisVorjahrOhneAq(context.billingQuartal))) {
			return true;
		}

		return false;
	}

	@Rule(name = "HzV AOK Beratung zum Ultraschallscreening Bauchaorta (1791A) ist erst ab einem Lebensalter von 65 Jahren abrechenbar", action = ActionType.ENTFERNEN, gnr = "1791A", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAortaAdviceMinAge(RuleContext context, Patient patient) {
		// The && short-circuits, so the date lookup runs only when a 1791A exists. Age is taken on
		// the date of the first 1791A this quarter, and under 65 removes it.
		return patient.hasLeistung(BAYERN_AOK.gnr("1791A"), context.billingQuartal) &&
				patient.getAlterAnTag(patient.getLeistung(BAYERN_AOK.gnr("1791A"), 1L, context.billingQuartal).getDatum()) < 65;
	}

	@Rule(name = "HzV AOK Ultraschallscreening Bauchaorta (1791B) ist erst ab einem Lebensalter von 65 Jahren abrechenbar", action = ActionType.ENTFERNEN, gnr = "1791B", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAortaScreeningMinAge(RuleContext context, Patient patient) {
		// Same as the 1791A age rule: the first 1791B this quarter decides, and the lookup runs
		// only after the presence check.
		return patient.hasLeistung(BAYERN_AOK.gnr("1791B"), context.billingQuartal) &&
				patient.getAlterAnTag(patient.getLeistung(BAYERN_AOK.gnr("1791B"), 1L, context.billingQuartal).getDatum()) < 65;
	}

	@Rule(name = "HzV AOK Beratung zum Ultraschallscreening Bauchaorta (1791A)", action = ActionType.POTENTIAL, gnr = "1791A", apk = ApkModus.HAUSARZT, hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean checkAortaAdviceDue(RuleContext context, Patient patient) {
		if (patient.hasLeistung(BAYERN_AOK.gnr("0004"), context.billingQuartal)) {
			return false;
		}

		// The window is the billing quarter plus the four before it, five quarters in all. > 64
		// means at least 65 on the date of the first 0000 this quarter. Only patients whose gender
		// is exactly "M" qualify, and a null gender yields false.
		return patient.hasLeistung(BAYERN_AOK.gnr("0000"), context.billingQuartal) &&
			   !patient.hasHzvLeistungBeginntMit("1791A", BAYERN_AOK, Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4)) &&
			   patient.getAlterAnTag(patient.getLeistung(BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) > 64 &&
			   "M".equals(patient.getGeschlecht()); // nur für Männer!
	}

	@Rule(name = "HzV AOK Ultraschallscreening Bauchaorta (1791B)", action = ActionType.POTENTIAL, gnr = "1791B", apk = ApkModus.HAUSARZT, hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean checkAortaScreeningDue(RuleContext context, Patient patient) {
		if (patient.hasLeistung(BAYERN_AOK.gnr("0004"), context.billingQuartal)) {
			return false;
		}

		// Same window, age and gender limits as the 1791A suggestion, applied to 1791B.
		return patient.hasLeistung(BAYERN_AOK.gnr("0000"), context.billingQuartal) &&
				!patient.hasHzvLeistungBeginntMit("1791B", BAYERN_AOK, Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4)) &&
			   	patient.getAlterAnTag(patient.getLeistung(BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) > 64 &&
			   	"M".equals(patient.getGeschlecht()); // nur für Männer!
	}

	@Rule(name = "HzV AOK Beratung zum Ultraschallscreening Bauchaorta (1791A) ist nur ein Mal im Leben abrechenbar", action = ActionType.ENTFERNEN, gnr = "1791A", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean checkAortaAdviceOnceInLifetime(RuleContext context, Patient patient) {
		// Earlier 1791A is looked for only in the four previous quarters. Adding the billing
		// quarter would let the 1791A just found match itself. A plain 01747 in those quarters
		// also counts.
		return patient.hasLeistung(BAYERN_AOK.gnr("1791A"), context.billingQuartal) &&
			   (patient.hasLeistung(BAYERN_AOK.gnr("1791A"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4)) ||
					patient.hasLeistung("01747", Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4)));
	}

	@Rule(name = "HzV AOK Beratung zum Ultraschallscreening Bauchaorta (1791A) ist nicht neben 1791C abrechenbar", action = ActionType.ENTFERNEN, gnr = "1791A", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean checkAortaAdviceExcludesC(RuleContext context, Patient patient) {
		// Here the billing quarter is included, because 1791C is a different code and cannot match
		// the 1791A itself.
		return patient.hasLeistung(BAYERN_AOK.gnr("1791A"), context.billingQuartal) &&
				patient.hasLeistung(BAYERN_AOK.gnr("1791C"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4));
	}

	@Rule(name = "HzV AOK Ultraschallscreening Bauchaorta (1791B) ist nicht neben 1791C abrechenbar", action = ActionType.ENTFERNEN, gnr = "1791B", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean checkAortaScreeningExcludesC(RuleContext context, Patient patient) {
		return patient.hasLeistung(BAYERN_AOK.gnr("1791B"), context.billingQuartal) &&
				patient.hasLeistung(BAYERN_AOK.gnr("1791C"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4));
	}

	@Rule(name = "HzV AOK 1791C ist nicht neben 1791A/B abrechenbar", action = ActionType.ENTFERNEN, gnr = "1791C", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean checkAortaConsultationExcludesAB(RuleContext context, Patient patient) {
		// Only the four previous quarters are searched for 1791A or 1791B. A same-quarter conflict
		// is raised by the two rules above from the A/B side.
		return patient.hasLeistung(BAYERN_AOK.gnr("1791C"), context.billingQuartal) &&
				patient.hasLeistung(BAYERN_AOK.gnr("1791A|1791B"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4));
	}

	@Rule(name = "HzV AOK Ultraschallscreening Bauchaorta (1791B) ist nur ein Mal im Leben abrechenbar", action = ActionType.ENTFERNEN, gnr = "1791B", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean checkAortaScreeningOnceInLifetime(RuleContext context, Patient patient) {
		// As with 1791A, the current quarter is excluded to avoid a self-match, and a plain 01748
		// counts as an earlier screening.
		return patient.hasLeistung(BAYERN_AOK.gnr("1791B"), context.billingQuartal) &&
				(patient.hasLeistung(BAYERN_AOK.gnr("1791B"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4)) ||
						patient.hasLeistung("01748", Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4)));
	}

	@Rule(name = "HzV AOK Hautkrebsscreening ohne Gesundheitsuntersuchung (01745) ist alle 2 Kalenderjahre abrechenbar", action = ActionType.POTENTIAL, gnr = "01745", apk = ApkModus.HAUSARZT, hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean checkSkinCancerScreeningWithoutCheckupBiennial(RuleContext context, Patient patient) {
		if (patient.hasLeistung(BAYERN_AOK.gnr("0004"), context.billingQuartal)) {
			return false;
		}

		// HzV 01745 since the previous year?
		if (patient.hasLeistung(BAYERN_AOK.gnr("01745"), getBisVorjahr(context.billingQuartal))) {
			return false;
		}

		// plain 01745/01746 since the previous year?
		if (patient.hasLeistung("01745|01746", getBisVorjahr(context.billingQuartal))) {
			return false;
		}

		// enrolled in this hzv?
		if (!patient.hasHzvLeistungBeginntMit("0000|0001|0002", BAYERN_AOK, context.billingQuartal)) {
			return false;
		}

		// > 17 means at least 18 on the date of the first enrollment service this quarter. A
		// contract-coded 01746 since the previous year also blocks the suggestion.
		return patient.getAlterAnTag(patient.getLeistungBeginntMit(BAYERN_AOK.gnr("0000|0001|0002"), 1L, context.billingQuartal).getDatum()) > 17 &&
			   !patient.hasLeistung(BAYERN_AOK.gnr("01746"), getBisVorjahr(context.billingQuartal));
	}

}
//@formatter:on
