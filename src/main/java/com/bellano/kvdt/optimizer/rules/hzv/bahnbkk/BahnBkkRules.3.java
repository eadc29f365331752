package com.bellano.kvdt.optimizer.rules.hzv.bahnbkk;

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

// HZV rules for BAHN-BKK: children's check-ups (U6 to U9, U7a), the youth check-up (J1),
// and the diabetes screening and follow-up rules.
@Rules(RuleCategory.HZV)
public class BahnBkkRules {

	private static final String DIABETES_HZV_EXKLUSIONSDIAGNOSEN = "E10|E11|E12|E13|E14|I10|I11|I12|I13|I15";

	//Kindervorsorgeuntersuchungen U6, U7, U7a, U8, U9

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U6 (01716) im 9. bis 14. Lebensmonat m\u00f6glich", action = ActionType.POTENTIAL, gnr = "01716", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean u6Potential(RuleContext ruleContext, Patient patient, Date date) {
		// Kein Abrechnungspotential wenn im BQ oder VQ abgerechnet wurde
		if(patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01716"), Arrays.asList(new Quartal[]{ruleContext.billingQuartal, ruleContext.quartalMinus1}))) {
			// Any 01716 in the BQ or the previous quarter suppresses the potential for every day,
			// whatever its date.
			return false;
		}
		// Potential is reported only on days that carry a 0000 in the BQ. The age bounds are
		// strict, so only days 242 to 419 of life qualify.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ruleContext.billingQuartal, date) //wenn 0000 am Tag im BQ abgerechnet wurde und
				&& patient.getAlterInTage(date) > 241 && patient.getAlterInTage(date) < 420; //zwischen 9. und 14. Monat
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U6 (01716) nur einmal bis 14. Lebensmonat m\u00f6glich", action = ActionType.ENTFERNEN, gnr = "01716", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean u6OnlyOnce(RuleContext ruleContext, Patient patient) {
		// The BQ check comes first, so the rule fires only when a 01716 sits in the billing
		// quarter. Two entries found only in the previous quarter do not trigger it. Example: one
		// in VQ and one in BQ give a count of 2, and the rule fires.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01716"), ruleContext.billingQuartal) && //Leistung ist im BQ eingereicht
				patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01716"), Arrays.asList(new Quartal[]{ruleContext.billingQuartal, ruleContext.quartalMinus1})) > 1; //und sie wurde innerhalb der letzten 2 Quartale häufiger als einmal eingereicht
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U6 (01716) nur zwischen 9. und 14. Lebensmonat m\u00f6glich", action = ActionType.ENTFERNEN, gnr = "01716", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u6OutsideWindow(RuleContext ruleContext, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01716"), ruleContext.billingQuartal, date) && //Leistung ist eingereicht und
				(patient.getAlterInTage(date) < 241 || patient.getAlterInTage(date) > 420); //außerhalb der Altersgrenzen
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U7 (01717) im 20. bis 27. Lebensmonat m\u00f6glich", action = ActionType.POTENTIAL, gnr = "01717", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u7Potential(RuleContext ruleContext, Patient patient, Date date) {
		// Kein Abrechnungspotential wenn im BQ oder VQ abgerechnet wurde
		if(patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01717"), Arrays.asList(new Quartal[]{ruleContext.billingQuartal, ruleContext.quartalMinus1}))) {
			return false;
		}
		// Same pattern as U6; the strict bounds admit days 571 to 810 of life.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ruleContext.billingQuartal, date) //wenn 0000 am Tag im BQ abgerechnet wurde und
				&& patient.getAlterInTage(date) > 570 && patient.getAlterInTage(date) < 811; //zwischen 20. und 27. Monat
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U7 (01717) nur einmal bis 27. Lebensmonat m\u00f6glich", action = ActionType.ENTFERNEN, gnr = "01717", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean u7OnlyOnce(RuleContext ruleContext, Patient patient) {
		// Same BQ-first, two-quarter count as u6OnlyOnce: one 01717 in VQ plus one in BQ gives 2.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01717"), ruleContext.billingQuartal) && //Leistung ist im BQ eingereicht
				patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01717"), Arrays.asList(new Quartal[]{ruleContext.billingQuartal, ruleContext.quartalMinus1})) > 1; //und sie wurde innerhalb der letzten 2 Quartale häufiger als einmal eingereicht
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U7 (01717) nur zwischen 20. und 27. Lebensmonat m\u00f6glich", action = ActionType.ENTFERNEN, gnr = "01717", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u7OutsideWindow(RuleContext ruleContext, Patient patient, Date date) {
		// Ages 571 to 810 days pass, which is the same span u7Potential accepts.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01717"), ruleContext.billingQuartal, date) && //Leistung ist eingereicht und
				(patient.getAlterInTage(date) < 571 || patient.getAlterInTage(date) > 810); //Alter ist außerhalb der Altersgrenzen
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U7a (01723) im 33. bis 38. Lebensmonat m\u00f6glich", action = ActionType.POTENTIAL, gnr = "01723", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean u7aPotential(RuleContext ruleContext, Patient patient, Date date) {
		// Kein Abrechnungspotential wenn im BQ oder VQ abgerechnet wurde
		if(patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01723"), Arrays.asList(new Quartal[]{ruleContext.billingQuartal, ruleContext.quartalMinus1}))) {
			return false;
		}
		// The strict bounds admit days 961 to 1140 of life.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ruleContext.billingQuartal, date) //wenn 0000 am Tag im BQ abgerechnet wurde und
				&& patient.getAlterInTage(date) > 960 && patient.getAlterInTage(date) < 1141; //zwischen 33. und 38. Monat
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U7a (01723) nur einmal bis 38. Lebensmonat m\u00f6glich", action = ActionType.ENTFERNEN, gnr = "01723", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean u7aOnlyOnce(RuleContext ruleContext, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01723"), ruleContext.billingQuartal) && //Leistung ist im BQ eingereicht
				patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01723"), Arrays.asList(new Quartal[]{ruleContext.billingQuartal, ruleContext.quartalMinus1})) > 1; //und sie wurde innerhalb der letzten 2 Quartale häufiger als einmal eingereicht
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U7a (01723) nur zwischen 34. und 36. Lebensmonat m\u00f6glich", action = ActionType.ENTFERNEN, gnr = "01723", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u7aOutsideWindow(RuleContext ruleContext, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01723"), ruleContext.billingQuartal, date) && //Leistung ist eingereicht und
				(patient.getAlterInTage(date) < 960 || patient.getAlterInTage(date) > 1141); //Alter ist außerhalb der Altersgrenzen
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U8 (01718) im 43. bis 50. Lebensmonat m\u00f6glich", action = ActionType.POTENTIAL, gnr = "01718", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean u8Potential(RuleContext ruleContext, Patient patient, Date date) {
		// Kein Abrechnungspotential wenn im BQ oder VQ abgerechnet wurde
		if(patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01718"), Arrays.asList(new Quartal[]{ruleContext.billingQuartal, ruleContext.quartalMinus1}))) {
			return false;
		}
		// The strict bounds admit days 1261 to 1500 of life.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ruleContext.billingQuartal, date) //wenn 0000 am Tag im BQ abgerechnet wurde und
				&& patient.getAlterInTage(date) > 1260 && patient.getAlterInTage(date) < 1501; //zwischen 43. und 50. Monat
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U8 (01718) nur einmal bis 50. Lebensmonat m\u00f6glich", action = ActionType.ENTFERNEN, gnr = "01718", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean u8OnlyOnce(RuleContext ruleContext, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01718"), ruleContext.billingQuartal) && //Leistung ist im BQ eingereicht
				patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01718"), Arrays.asList(new Quartal[]{ruleContext.billingQuartal, ruleContext.quartalMinus1})) > 1; //und sie wurde innerhalb der letzten 2 Quartale häufiger als einmal eingereicht
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U8 (01718) nur zwischen 43. und 50. Lebensmonat m\u00f6glich", action = ActionType.ENTFERNEN, gnr = "01718", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u8OutsideWindow(RuleContext ruleContext, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01718"), ruleContext.billingQuartal, date) && //Leistung ist eingereicht und
				(patient.getAlterInTage(date) < 1260 || patient.getAlterInTage(date) > 1501); //Alter ist außerhalb der Altersgrenzen
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U9 (01719) im 58. bis 66. Lebensmonat m\u00f6glich", action = ActionType.POTENTIAL, gnr = "01719", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
	public static boolean u9Potential(RuleContext ruleContext, Patient patient, Date date) {
		// Kein Abrechnungspotential wenn im BQ, VQ oder VVQ abgerechnet wurde
		if(patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01719"), Arrays.asList(new Quartal[]{ruleContext.billingQuartal, ruleContext.quartalMinus1, ruleContext.quartalMinus2}))) {
			// Reached when 01719 appears anywhere in BQ, VQ or VVQ. U9 looks one quarter further
			// back than the U6 to U8 checks.
			return false;
		}
		// The strict bounds admit days 1711 to 1980 of life.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ruleContext.billingQuartal, date) //wenn 0000 am Tag im BQ abgerechnet wurde und
				&& patient.getAlterInTage(date) > 1710 && patient.getAlterInTage(date) < 1981; //zwischen 58. und 66. Monat
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U9 (01719) nur einmal bis 66. Lebensmonat m\u00f6glich", action = ActionType.ENTFERNEN, gnr = "01719", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
	public static boolean u9OnlyOnce(RuleContext ruleContext, Patient patient) {
		// The count spans three quarters, so an 01719 in VVQ plus one in BQ gives 2 and marks the
		// BQ entry.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01719"), ruleContext.billingQuartal) && //Leistung ist im BQ eingereicht
				patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01719"), Arrays.asList(new Quartal[]{ruleContext.billingQuartal, ruleContext.quartalMinus1, ruleContext.quartalMinus2})) > 1; //und sie wurde innerhalb der letzten 3 Quartale häufiger als einmal eingereicht
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U9 (01719) nur zwischen 58. und 66. Lebensmonat m\u00f6glich", action = ActionType.ENTFERNEN, gnr = "01719", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u9OutsideWindow(RuleContext ruleContext, Patient patient, Date date) {
		// Days 1711 to 1980 pass, which is the same span u9Potential accepts.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01719"), ruleContext.billingQuartal, date) && //Leistung ist eingereicht und
				(patient.getAlterInTage(date) < 1711 || patient.getAlterInTage(date) > 1980); //Alter ist außerhalb der Altersgrenzen
	}
	
	
	//Jugendgesundheitsuntersuchung J1
	
	@Rule(name = "HzV BAHN-BKK Jugendgesundheitsuntersuchung J1 (01720) im 13. bis 15. Lebensjahr m\u00f6glich", action = ActionType.POTENTIAL, gnr = "01720", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.BIS_VORVORJAHR})
	public static boolean j1Potential(RuleContext ruleContext, Patient patient, Date date) {
		// Kein Abrechnungspotential wenn seit dem Vorvorjahr abgerechnet wurde
		if(patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01720"), Quartal.getBisVorvorjahr(ruleContext.billingQuartal))) {
			// The look-back is whatever Quartal.getBisVorvorjahr returns for the BQ, so a single
			// J1 anywhere in that span blocks the potential on every day.
			return false;
		}
		// Unlike the U rules, this compares years, not days: > 11 and < 15 admit ages 12, 13 and
		// 14.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ruleContext.billingQuartal, date) //wenn 0000 am Tag im BQ abgerechnet wurde und
				&& patient.getAlterAnTag(date) > 11 && patient.getAlterAnTag(date) < 15; //zwischen 13. und 15. Lebensjahr
	}

	@Rule(name = "HzV BAHN-BKK Jugendgesundheitsuntersuchung J1 (01720) nur einmal bis 15. Lebensjahr m\u00f6glich", action = ActionType.ENTFERNEN, gnr = "01720", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({Quartale.AQ, Quartale.BIS_VORVORJAHR})
	public static boolean j1OnlyOnce(RuleContext ruleContext, Patient patient) {
		// A J1 in the BQ plus any other J1 in that span gives a count of 2 and marks the BQ entry.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01720"), ruleContext.billingQuartal) && //Leistung ist im BQ eingereicht
				patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01720"), Quartal.getBisVorvorjahr(ruleContext.billingQuartal)) > 1; //und sie wurde seit dem Vorvorjahr häufiger als einmal eingereicht
	}

	@Rule(name = "HzV BAHN-BKK Jugendgesundheitsuntersuchung J1 (01720) nur zwischen 13. und 15. Lebensjahr m\u00f6glich", action = ActionType.ENTFERNEN, gnr = "01720", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean j1OutsideWindow(RuleContext ruleContext, Patient patient, Date date) {
		// Keeps ages 12 to 14, the same span j1Potential accepts.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01720"), ruleContext.billingQuartal, date) && //Leistung ist eingereicht und
				(patient.getAlterAnTag(date) > 14 || patient.getAlterAnTag(date) < 12); //Alter ist außerhalb der Altersgrenzen
	}

	
	//Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) und Nachsorge (00031)
	
	@Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) nur einmal im Kalenderjahr abrechenbar", action = ActionType.ENTFERNEN, gnr = "00030", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({Quartale.AQ, Quartale.BIS_JAHRESANFANG})
	public static boolean diabetesScreeningOnceYearly(RuleContext ruleContext, Patient patient) {
		// The count covers the quarters from Quartal.getBisJahresanfang. If that range holds an
		// earlier 00030, a second one in the BQ gives 2 and flags the BQ entry.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00030"), ruleContext.billingQuartal) && //Leistung ist im BQ eingereicht
				patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00030"), Quartal.getBisJahresanfang(ruleContext.billingQuartal)) > 1; //und sie wurde im Kalenderjahr häufiger als einmal eingereicht
	}

	/**
	 * Both codes are looked up in the BQ only, so the order of entry does not matter. The rule
	 * targets 00030 and never 00031.
	 */
	@Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) und Nachsorge (00031) im Behandlungsfall nicht nebeneinander abrechenbar", action = ActionType.ENTFERNEN, gnr = "00030", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean screeningWithFollowUpConflict(RuleContext ruleContext, Patient patient) {
		// Diabetes-Nachsorge (00031) und Diabetes-Screening (00030) nicht im selben Behandlungsfall
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00030"), ruleContext.billingQuartal) //Leistung ist im BQ eingereicht und
				&& patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00031"), ruleContext.billingQuartal); //Code Diabetes-Nachsorge (00031) bereits eingetragen
	}

	@Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "00030", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean screeningOnlyByTreatingDoctor(RuleContext ruleContext, Patient patient) {
		if(!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00030"), ruleContext.billingQuartal)) {
			return false;
		}
		// Together with the check above, this lets the LANR comparison run only when the BQ holds
		// both an 00030 and a 0004 or 0005; if either is missing, the rule never fires.
		if(!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ruleContext.billingQuartal)) {
			return false;
		}
		// vergleicht die LANR der ersten 00030 mit der ersten 0004/0005
		return (patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00030"), 1L, ruleContext.billingQuartal).getLanr()
				.equals(patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ruleContext.billingQuartal).getLanr()));
	}

	@Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) nur mit gesicherter Diabetesdiagnose abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "00030", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean screeningRequiresDiabetesDiagnosis(RuleContext ruleContext, Patient patient) {
		// gesicherte Diagnose E1* im BQ vorhanden
		if(patient.hasDiagnoseBeginntMit("E1", "G", ruleContext.billingQuartal)) {
			// This is a prefix match: any diagnosis marked "G" that starts with E1 in the BQ
			// clears the check. Without one, the rule fires only if 00030 was billed in the BQ.
			return false;
		}
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00030"), ruleContext.billingQuartal); // Leistung ohne gesicherte Diabetesdiagnose
	}

	/**
	 * The complication check reads only the four previous quarters, not the BQ itself. The pattern
	 * lists alternative prefixes separated by |.
	 */
	@Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) nur ohne bisher bekannte neurologische Komplikationen abrechenbar", action = ActionType.ENTFERNEN, gnr = "00030", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
	public static boolean screeningNoNeuroComplications(RuleContext ruleContext, Patient patient) {
		// Abrechenbarkeit des Codes Diabetes-Screening ist ausgeschlossen, wenn schon früher nachgewiesen wurde, dass Diabetes bereits mit einer neurologischen Komplikation einhergeht.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00030"), ruleContext.billingQuartal) //wenn Leistung im BQ eingereicht ist UND
				&& patient.hasDiagnoseBeginntMit("E10.4|E11.4|E12.4|E13.4|E14.4|N31.1|N31.2", "G", Arrays.asList(new Quartal[]{ruleContext.quartalMinus1, ruleContext.quartalMinus2, ruleContext.quartalMinus3, ruleContext.quartalMinus4})); //in den 4 Vorquartalen eine gesicherte neurologische Komplikation diagnostiziert wurde
	}

	@Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes-Nachsorge (00031) nur einmal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "00031", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean followUpOncePerCase(RuleContext ruleContext, Patient patient) {
		// Counts within the BQ only: a single 00031 never fires, while two or more do.
		return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00031"), ruleContext.billingQuartal) > 1;//einmal je BQ abrechenbar
	}

}
