/*
 * Checks the billing of patients enrolled in the Baden-Württemberg LKK HzV contract. Each rule is
 * a static method that inspects one Patient's services and diagnoses through a RuleContext and
 * returns whether the condition in its @Rule name is present. isBadenWuerttemberg and
 * isBwLkkPatient carry @RulePrerequisite and test the region and the patient's enrollment; the
 * other methods carry @Rule with an action type and a @RuleRequirement of Quartale values. A code
 * wrapped in Hzv.BW_LKK.gnr(...) is looked up as an HzV-contract service, while a bare code string
 * queries the KV billing, so several rules compare the two sides. No method writes class state;
 * the only shared value is the constant IK list.
 */
package com.bellano.kvdt.optimizer.rules.hzv;

import com.bellano.kvdt.data.ChronicCodeSets;
import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

@Rules(RuleCategory.HZV)
public class BwLkkRules {

	/**
	 * Pipe-separated IK numbers handed whole to Patient.hasIk; another fund is added by appending
	 * one more '|'-separated entry in the same format.
	 */
	final private static String bwLkkIkList = "100609049|102108731|103708751|103708773|104208769|105208795|105508787|105508890|106408802|106908874|108008880|108508863|108608820|108609148|108808844|108809059|109008837|109108850|109308818";
	
	/**
	 * Gates all rules of this class on the Baden-Württemberg KV by passing the region name
	 * literally, umlaut included, to RuleContext.isKv.
	 */
	@RulePrerequisite
	public static boolean isBadenWuerttemberg(RuleContext c) {
		return c.isKv("Baden-Württemberg");
	}
	
	/**
	 * All three tests must hold: the IK is in bwLkkIkList, the context counts the patient as HzV,
	 * and the patient has the BW_LKK contract. Because && short-circuits, the later lookups are
	 * skipped for patients of other funds.
	 */
	@RulePrerequisite
	public static boolean isBwLkkPatient(RuleContext c, Patient p) {
		return p.hasIk(bwLkkIkList) && c.isHzvPatient(p) && p.hasHzvVertrag(Hzv.BW_LKK);
	}
	
	// 0000
	@Rule(gnr = "0000", name = "HzV LKK Behandlungspauschale 0000 nur durch einen Arzt in der "
			+ "gleichen Betriebsstätte abrechenbar", action = ActionType.UEBERPRUEFEN, hzv=Hzv.BW_LKK )
	@RuleRequirement(Quartale.AQ)
	static public boolean checkPauschaleSingleLanr(RuleContext c, Patient p) {
		// Collects the LANR of every HzV 0000 in the billing quarter into a set, so repeats by one
		// doctor collapse. Example: three 0000 entries by two distinct LANRs give a set of size 2
		// and the rule fires; three by one LANR give size 1 and it stays silent. The filter is an
		// exact string comparison against getGnr.
		return p.getLeistungen(c.billingQuartal).stream()
			.filter(l -> Hzv.BW_LKK.gnr("0000").equals(l.getGnr()))
			.map(ScheinLeistung::getLanr)
			.collect(Collectors.toSet()).size()>1;
	}

	// 0003
	@Rule(gnr = "0003", name = "HzV LKK Chronikerpauschale (0003) ohne entsprechende gesicherte Diagnose", action = ActionType.UEBERPRUEFEN, hzv=Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkChronikerNoDiagnose(RuleContext c, Patient p) {
		// Fires when 0003 is billed in the quarter but no gesicherte diagnosis from the joined
		// chronic code sets is found in that same quarter; a chronic diagnosis from an earlier
		// quarter does not count here.
		return p.hasLeistung(Hzv.BW_LKK.gnr("0003"), c.billingQuartal) 
				&& !p.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, c.billingQuartal);
	}

	/**
	 * Counts 0003 across the whole billing quarter, so two entries on different days still fire;
	 * zero or one does not.
	 */
	@Rule(gnr = "0003", name = "HzV LKK Chronikerpauschale (0003) nur ein Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, hzv=Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkChronikerOncePerCase(RuleContext c, Patient p) {
		return p.getLeistungCount(Hzv.BW_LKK.gnr("0003"), c.billingQuartal)>1;
	}
	
	/**
	 * The finding is the missing 0000, hence gnr "0000" and NACHTRAGEN: 0003 present in the
	 * quarter with no 0000 at all.
	 */
	@Rule(gnr = "0000", name = "HzV LKK Chronikerpauschale (0003) nur neben der Behandlungspauschale (0000) abrechenbar", action = ActionType.NACHTRAGEN, hzv=Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkChronikerRequires0000(RuleContext c, Patient p) {
		return !p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal) && p.hasLeistung(Hzv.BW_LKK.gnr("0003"), c.billingQuartal);
	}
	
	/**
	 * Suggests adding 0003 when a 0000 exists, 0003 does not, and a chronic diagnosis is on file
	 * this quarter. The early return on 0004/0005 keeps this hint from proposing a 0003 that
	 * checkChronikerNotDeputy would then ask to remove.
	 */
	@Rule(gnr = "0003", name = "HzV LKK Chronikerpauschale (0003) abrechenbar", action = ActionType.NACHTRAGEN, hzv=Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkChronikerBillable(RuleContext c, Patient p) {
		// not billable if Vertreter (0004) or Zielauftragsfall (0005) used
		if (p.hasLeistung(Hzv.BW_LKK.gnr("0004|0005"), c.billingQuartal)) {
			return false;
		}
		// hint if behandlungspauschale used and chronic code present
		return p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal) 
				&& !p.hasLeistung(Hzv.BW_LKK.gnr("0003"), c.billingQuartal)
				&& p.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, c.billingQuartal);
	}
	
	/**
	 * The two quarters before the billing quarter are passed as one list, so a chronic diagnosis
	 * in either is enough; together with a 0000 now and no chronic diagnosis now the rule fires. A
	 * diagnosis three quarters back is not looked at.
	 */
	@Rule(gnr = "0000", name = "HzV LKK gesicherte Diagnose zu Chronikerpauschale (0003) im Vorquartal vorhanden, fehlt im aktuellen Quartal", action = ActionType.UEBERPRUEFEN, hzv=Hzv.BW_LKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
	static public boolean checkDiagnosisPriorQuarter(RuleContext c, Patient p) {
		return p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal)
			&& p.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true,
					Arrays.asList(c.quartalMinus1, c.quartalMinus2))
			&& !p.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, c.billingQuartal);
	}

	/**
	 * The counterpart of the early return in checkChronikerBillable: 0003 together with either
	 * 0004 or 0005 in the same quarter means removal.
	 */
	@Rule(gnr = "0003", name = "HzV LKK Chronikerpauschale (0003) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)", action = ActionType.ENTFERNEN, hzv=Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkChronikerNotDeputy(RuleContext c, Patient p) {
		return p.hasLeistung(Hzv.BW_LKK.gnr("0003"), c.billingQuartal)
				&& p.hasLeistung(Hzv.BW_LKK.gnr("0004|0005"), c.billingQuartal);
	}
	
	// 0004
	@Rule(gnr = "0004", name = "HzV LKK Vertreterpauschale (0004) muss nicht öfter als ein Mal im Quartal abgerechnet werden", action = ActionType.UEBERPRUEFEN, hzv=Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkDeputyOncePerQuarter(RuleContext c, Patient p) {
		// More than one 0004 in the quarter fires, but only as a review hint; the count spans the
		// whole quarter, not a single day.
		return p.getLeistungCount(Hzv.BW_LKK.gnr("0004"), c.billingQuartal)>1;
	}

	/**
	 * Runs per treatment day: both 0004 and 0005 must fall on that same date, so the two on
	 * different days of the quarter never fire.
	 */
	@Rule(gnr = "0004", name = "HzV LKK Vertreterpauschale (0004) am Behandlungstag nicht neben der Zielauftragspauschale (0005) abrechenbar", action = ActionType.UEBERPRUEFEN, hzv=Hzv.BW_LKK, daily=true)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkDeputyNotWithTargetDaily(RuleContext c, Patient p, Date day) {
		return p.hasLeistung(Hzv.BW_LKK.gnr("0004"), c.billingQuartal, day)
				&& p.hasLeistung(Hzv.BW_LKK.gnr("0005"), c.billingQuartal, day);
	}

	// 0005
	@Rule(gnr = "0000", name = "HzV LKK Zielauftrag (0005) nicht neben der 0000 innerhalb der gleichen BAG, MVZ abrechenbar", action = ActionType.UEBERPRUEFEN, hzv=Hzv.BW_LKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
	static public boolean checkTargetNotWith0000(RuleContext c, Patient p) {
		// Needs all three: 0000 in the billing quarter, 0000 in any of the three prior quarters,
		// and 0005 in the billing quarter. Without the prior-quarter 0000 the rule stays silent
		// even when 0000 and 0005 share the current quarter.
		return p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal)
				&& p.hasLeistung(Hzv.BW_LKK.gnr("0000"), Arrays.asList(c.quartalMinus1, c.quartalMinus2, c.quartalMinus3))
				&& p.hasLeistung(Hzv.BW_LKK.gnr("0005"), c.billingQuartal);
	}

	// 0008
	@Rule(gnr = "0008", name = "HzV LKK Pflegeheimpauschale (0008) nur ein Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, hzv=Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkPflegeheimOncePerCase(RuleContext c, Patient p) {
		// Same quarter-wide count as the 0003 case rule; a second 0008 anywhere in the quarter
		// fires removal.
		return p.getLeistungCount(Hzv.BW_LKK.gnr("0008"), c.billingQuartal)>1;
	}
	
	@Rule(gnr = "0000", name = "HzV LKK Pflegeheimpauschale (0008) nur mit einem Hausarzt-Patienten-Kontakt (Kennzeichnung 0000) abrechenbar", action = ActionType.NACHTRAGEN, hzv=Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkPflegeheimRequires0000(RuleContext c, Patient p) {
		// 0008 without any 0000 in the quarter fires, and the action is to add the 0000.
		return p.hasLeistung(Hzv.BW_LKK.gnr("0008"), c.billingQuartal) && !p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal);
	}

	/**
	 * Only the immediately preceding quarter is searched for 0008, so a 0008 two quarters back
	 * does not trigger the suggestion.
	 */
	@Rule(gnr = "0008", name = "HzV LKK Arzt-Patienten-Kontakt ohne Pflegeheimpauschale (0008), Pflegeheimpauschale im Vorquartal vorhanden", action = ActionType.NACHTRAGEN, hzv=Hzv.BW_LKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	static public boolean checkPflegeheimPriorQuarter(RuleContext c, Patient p) {
		// not billable if Vertreter (0004) or Zielauftragsfall (0005) used
		if (p.hasLeistung(Hzv.BW_LKK.gnr("0004|0005"), c.billingQuartal)) {
			return false;
		}
		// Fires when last quarter had 0008, this quarter has a 0000, and this quarter still lacks
		// 0008; the earlier 0004/0005 return keeps deputy and target cases out.
		return p.hasLeistung(Hzv.BW_LKK.gnr("0008"), c.quartalMinus1) && p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal)
				&& !p.hasLeistung(Hzv.BW_LKK.gnr("0008"), c.billingQuartal);
	}

	// 01732
	@Rule(gnr = "01732", name = "HzV LKK Gesundheitsvorsorgeuntersuchung (01732) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)", action = ActionType.ENTFERNEN, hzv=Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkHealthCheckNotDeputy(RuleContext c, Patient p) {
		// 01732 billed in the same quarter as either 0004 or 0005 fires removal; the day of each
		// service plays no part.
		return p.hasLeistung(Hzv.BW_LKK.gnr("01732"), c.billingQuartal) 
				&& p.hasLeistung(Hzv.BW_LKK.gnr("0004|0005"), c.billingQuartal);
	}

	/**
	 * Suggests 01732 at most once per calendar year. The early returns come first, so the age
	 * lookup is reached only when neither the HzV code nor the bare KV code 01732 appears in the
	 * range from Quartal.getBisJahresanfang. Age is taken on the date of the first 0000 of the
	 * quarter and must exceed 34, so 35 or older; the preceding hasLeistung(0000) test keeps
	 * getLeistung from being called when no 0000 exists.
	 */
	@Rule(gnr = "01732", name = "HzV LKK Gesundheitsvorsorgeuntersuchung (01732) jedes Kalenderjahr möglich", action = ActionType.POTENTIAL, hzv=Hzv.BW_LKK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	static public boolean isHealthCheckPossible(RuleContext c, Patient p) {
		// not possible if Vertreter (0004) or Zielauftragsfall (0005) used
		if (p.hasLeistung(Hzv.BW_LKK.gnr("0004|0005"), c.billingQuartal)) {
			return false;
		}
		// not possible if already billed
		if (p.hasLeistung(Hzv.BW_LKK.gnr("01732"), Quartal.getBisJahresanfang(c.billingQuartal))) {
			return false;
		}
		// not possible if billed in KV schein
		if (p.hasLeistung("01732", Quartal.getBisJahresanfang(c.billingQuartal))) {
			return false;
		}
		// possible if age>34 on the day of the first 0000 and Hausarzt
		return p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal)
				&& p.getAlterAnTag(p.getLeistung(Hzv.BW_LKK.gnr("0000"), 1L, c.billingQuartal).getDatum())>34;
	}

	/**
	 * Runs per service day: an age below 35 on that day fires removal, so a patient who is exactly
	 * 35 on the day passes.
	 */
	@Rule(gnr = "01732", name = "HzV LKK Gesundheitsvorsorgeuntersuchung (01732) erst ab einem Alter von 35 Jahren +1 Tag abrechenbar", action = ActionType.ENTFERNEN, hzv=Hzv.BW_LKK, daily=true)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkHealthCheckAgeDaily(RuleContext c, Patient p, Date day) {
		return p.hasLeistung(Hzv.BW_LKK.gnr("01732"), c.billingQuartal, day) 
				&& p.getAlterAnTag(day)<35;
	}

	/**
	 * Needs 01732 in the billing quarter and more than one in the year range. The first condition
	 * stops an earlier duplicate from being reported again in a later quarter that has no 01732 of
	 * its own.
	 */
	@Rule(gnr = "01732", name = "HzV LKK Gesundheitsvorsorgeuntersuchung (01732) nur ein Mal im Kalenderjahr abrechenbar", action = ActionType.ENTFERNEN, hzv=Hzv.BW_LKK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	static public boolean checkHealthCheckOncePerYear(RuleContext c, Patient p) {
		return p.hasLeistung(Hzv.BW_LKK.gnr("01732"), c.billingQuartal) 
				&&  p.getLeistungCount(Hzv.BW_LKK.gnr("01732"), Quartal.getBisJahresanfang(c.billingQuartal))>1;
	}

	/**
	 * 01732 billed this quarter with no gesicherte Z00.0 in that quarter fires a review hint.
	 */
	@Rule(gnr = "01732", name = "HzV LKK jährlicher erweiterter Gesundheits-Check-Up (01732) ohne entsprechende gesicherte Vorsorgediagnose (Z00.0)", action = ActionType.UEBERPRUEFEN, hzv=Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkHealthCheckNeedsZ000(RuleContext c, Patient p) {
		return p.hasLeistung(Hzv.BW_LKK.gnr("01732"), c.billingQuartal) 
				&& !p.hasDiagnose("Z00.0", true, c.billingQuartal);
	}

	/**
	 * The reverse check: Z00.0 on file without 01732. Requiring an HzV 0000 limits the hint to
	 * patients seen under the contract this quarter; the other diagnosis-without-service rules
	 * below follow the same pattern.
	 */
	@Rule(gnr = "01732", name = "HzV LKK gesicherte Vorsorgediagnose ärztliche Allgemeinuntersuchung bei Personen ohne Beschwerden oder angegebene "
			+ "Diagnosen, Ärztliche Allgemeinuntersuchung, Check up (Z00.0) ohne jährlicher erweiterter Gesundheits-Check-Up (01732)", action = ActionType.UEBERPRUEFEN, hzv=Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkZ000WithoutHealthCheck(RuleContext c, Patient p) {
		return p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal)
				&& !p.hasLeistung(Hzv.BW_LKK.gnr("01732"), c.billingQuartal)
				&& p.hasDiagnose("Z00.0", true, c.billingQuartal);
	}

	// U/J-Vorsorge
	
	// U7 01717
	@Rule(gnr = "01717", name = "HzV LKK Kindervorsorgeuntersuchung U7 (01717) möglich", action = ActionType.POTENTIAL, hzv=Hzv.BW_LKK, apk=ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	static public boolean isU7Possible(RuleContext c, Patient p) {
		// U7 hint: a 0000 now, no 01717 in this or the previous quarter, and getAlterInMonate()
		// strictly between 19 and 28, i.e. 20 to 27 months. The age call passes no reference date,
		// unlike the daily age checks.
		return p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal)
				&& !p.hasLeistung(Hzv.BW_LKK.gnr("01717"), Arrays.asList(c.billingQuartal, c.quartalMinus1))
				&& p.getAlterInMonate()>19 && p.getAlterInMonate()<28;
	}
	
	// U7a 01723
	@Rule(gnr = "01723", name = "HzV LKK Kindervorsorgeuntersuchung U7a (01723) möglich", action = ActionType.POTENTIAL, hzv=Hzv.BW_LKK, apk=ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	static public boolean isU7aPossible(RuleContext c, Patient p) {
		// Same shape as the U7 hint for 01723, with the month window 33 to 38.
		return p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal)
				&& !p.hasLeistung(Hzv.BW_LKK.gnr("01723"), Arrays.asList(c.billingQuartal, c.quartalMinus1))
				&& p.getAlterInMonate()>32 && p.getAlterInMonate()<39;
	}
	
	// U8 01718
	@Rule(gnr = "01718", name = "HzV LKK Kindervorsorgeuntersuchung U8 (01718) möglich", action = ActionType.POTENTIAL, hzv=Hzv.BW_LKK, apk=ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	static public boolean isU8Possible(RuleContext c, Patient p) {
		// Same shape for 01718, with the month window 43 to 50.
		return p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal)
				&& !p.hasLeistung(Hzv.BW_LKK.gnr("01718"), Arrays.asList(c.billingQuartal, c.quartalMinus1))
				&& p.getAlterInMonate()>42 && p.getAlterInMonate()<51;
	}
	
	// U9 01719
	@Rule(gnr = "01719", name = "HzV LKK Kindervorsorgeuntersuchung U9 (01719) möglich", action = ActionType.POTENTIAL, hzv=Hzv.BW_LKK, apk=ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
	static public boolean isU9Possible(RuleContext c, Patient p) {
		// For 01719 the history reaches back two quarters rather than one, and the month window is
		// 58 to 66.
		return p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal)
				&& !p.hasLeistung(Hzv.BW_LKK.gnr("01719"), Arrays.asList(c.billingQuartal, c.quartalMinus1, c.quartalMinus2))
				&& p.getAlterInMonate()>57 && p.getAlterInMonate()<67;
	}
	
	// J1 01720
	@Rule(gnr = "01720", name = "HzV LKK Jugendvorsorgeuntersuchung J1 (01720) möglich", action = ActionType.POTENTIAL, hzv=Hzv.BW_LKK, apk=ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement({Quartale.BIS_VORVORJAHR})
	static public boolean isJ1Possible(RuleContext c, Patient p) {
		// J1 hint: no 01720 in the range from Quartal.getBisVorvorjahr, and age on the first
		// 0000's date above 11 and below 16, so 12 to 15. getLeistung is called once for each
		// bound and returns the same first 0000 both times.
		return p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal)
				&& !p.hasLeistung(Hzv.BW_LKK.gnr("01720"), Quartal.getBisVorvorjahr(c.billingQuartal))
				&& p.getAlterAnTag(p.getLeistung(Hzv.BW_LKK.gnr("0000"), 1L, c.billingQuartal).getDatum())>11
				&& p.getAlterAnTag(p.getLeistung(Hzv.BW_LKK.gnr("0000"), 1L, c.billingQuartal).getDatum())<16;
	}
	
	// u01717, u01718, u01719, u01723
	@Rule(gnr = "01717|01718|01719|01723", 
			name = "HzV LKK U-Untersuchung ({gnr}) ohne entsprechende gesicherte Vorsorgediagnose (Z00.1)", 
			action = ActionType.UEBERPRUEFEN, hzv=Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkUExaminationNeedsZ001(RuleContext c, Patient p, String gnr) {
		// gnr is looked up as an HzV code, and one diagnosis, Z00.1, serves all four U codes, so a
		// single Z00.1 satisfies any of them.
		return p.hasLeistung(Hzv.BW_LKK.gnr(gnr), c.billingQuartal) 
				&& !p.hasDiagnose("Z00.1", true, c.billingQuartal);
	}
	
	@Rule(gnr = "01720", 
			name = "HzV LKK J-Untersuchung (01720) ohne entsprechende gesicherte Vorsorgediagnose (Z00.3)", 
			action = ActionType.UEBERPRUEFEN, hzv=Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkJExaminationNeedsZ003(RuleContext c, Patient p) {
		// 01720 billed this quarter without a gesicherte Z00.3 in that quarter fires a review
		// hint.
		return p.hasLeistung(Hzv.BW_LKK.gnr("01720"), c.billingQuartal) 
				&& !p.hasDiagnose("Z00.3", true, c.billingQuartal);
	}
	
	// z001 
	@Rule(name = "HzV LKK gesicherte U-Vorsorgediagnose (Z00.1) ohne Abrechnungsziffer U-Untersuchung (01717, 01718, 01719, 01723)", 
			gnr = "01717/01718/01719/01723", 
			action = ActionType.UEBERPRUEFEN, hzv = Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkZ001WithoutUExamination(RuleContext c, Patient p) {
		// The four U codes are passed as one pipe list, so billing any one of them silences this
		// rule.
		return p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal)
				&& !p.hasLeistung(Hzv.BW_LKK.gnr("01717|01718|01719|01723"), c.billingQuartal) 
				&& p.hasDiagnose("Z00.1", true, c.billingQuartal);
	}
	
	// z003
	@Rule(name = "HzV LKK gesicherte J-Vorsorgediagnose (Z00.3) ohne Abrechnungsziffer J-Untersuchung (01720)", 
			gnr = "01720", 
			action = ActionType.UEBERPRUEFEN, hzv = Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkZ003WithoutJExamination(RuleContext c, Patient p) {
		// Z00.3 with a 0000 but without 01720 this quarter fires a review hint.
		return p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal)
				&& !p.hasLeistung(Hzv.BW_LKK.gnr("01720"), c.billingQuartal) 
				&& p.hasDiagnose("Z00.3", true, c.billingQuartal);
	}
	
	@Rule(gnr = "01717", name = "HzV LKK Kindervorsorgeuntersuchung U7 (01717) ohne entsprechendes Alter des Patienten", 
			action = ActionType.ENTFERNEN, hzv = Hzv.BW_LKK, apk=ApkModus.U_UNTERSUCHUNG, daily=true)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkU7AgeDaily(RuleContext c, Patient p, Date day) {
		// Uses the age in months on the service day, and the bounds are exclusive in the failing
		// direction: exactly 19 or 28 months does not fire.
		return p.hasLeistung(Hzv.BW_LKK.gnr("01717"), c.billingQuartal, day)
				&& (p.getAlterInMonate(day)<19 || p.getAlterInMonate(day)>28);
	}

	@Rule(gnr = "01723", name = "HzV LKK Kindervorsorgeuntersuchung U7a (01723) ohne entsprechendes Alter des Patienten", 
			action = ActionType.ENTFERNEN, hzv = Hzv.BW_LKK, apk=ApkModus.U_UNTERSUCHUNG, daily=true)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkU7aAgeDaily(RuleContext c, Patient p, Date day) {
		// Day-based month check for U7a; 32 and 39 months themselves pass.
		return p.hasLeistung(Hzv.BW_LKK.gnr("01723"), c.billingQuartal, day) 
				&& (p.getAlterInMonate(day)<32 || p.getAlterInMonate(day)>39);
	}

	@Rule(gnr = "01718", name = "HzV LKK Kindervorsorgeuntersuchung U8 (01718) ohne entsprechendes Alter des Patienten", 
			action = ActionType.ENTFERNEN, hzv = Hzv.BW_LKK, apk=ApkModus.U_UNTERSUCHUNG, daily=true)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkU8AgeDaily(RuleContext c, Patient p, Date day) {
		// Day-based month check for U8; 42 and 51 months themselves pass.
		return p.hasLeistung(Hzv.BW_LKK.gnr("01718"), c.billingQuartal, day) 
				&& (p.getAlterInMonate(day)<42 || p.getAlterInMonate(day)>51);
	}

	@Rule(gnr = "01719", name = "HzV LKK Kindervorsorgeuntersuchung U9 (01719) ohne entsprechendes Alter des Patienten", 
			action = ActionType.ENTFERNEN, hzv = Hzv.BW_LKK, apk=ApkModus.U_UNTERSUCHUNG, daily=true)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkU9AgeDaily(RuleContext c, Patient p, Date day) {
		// Day-based month check for U9; 57 and 67 months themselves pass.
		return p.hasLeistung(Hzv.BW_LKK.gnr("01719"), c.billingQuartal, day) 
				&& (p.getAlterInMonate(day)<57 || p.getAlterInMonate(day)>67);
	}

	@Rule(gnr = "01720", name = "HzV LKK Jugendvorsorgeuntersuchung J1 (01720) ohne entsprechendes Alter des Patienten", 
			action = ActionType.ENTFERNEN, hzv = Hzv.BW_LKK, apk=ApkModus.U_UNTERSUCHUNG, daily=true)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkJ1AgeDaily(RuleContext c, Patient p, Date day) {
		// J1 uses getAlterAnTag on the service day rather than months; ages 12 to 15 inclusive
		// pass, 11 or 16 fires removal.
		return p.hasLeistung(Hzv.BW_LKK.gnr("01720"), c.billingQuartal, day) 
				&& (p.getAlterAnTag(day)<12 || p.getAlterAnTag(day)>15);
	}
	
	// impfungen
	
	// influenza 89111 z251
	@Rule(gnr = "89111", name = "HzV LKK Influenza-Impfung (89111) ohne entsprechende gesicherte Impfdiagnose (Z25.1)", 
			action = ActionType.UEBERPRUEFEN, hzv = Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkInfluenzaNeedsZ251(RuleContext c, Patient p) {
		// 89111 billed this quarter without a gesicherte Z25.1 in that quarter fires a review
		// hint.
		return p.hasLeistung(Hzv.BW_LKK.gnr("89111"), c.billingQuartal) 
				&& !p.hasDiagnose("Z25.1", true, c.billingQuartal);
	}
	
	@Rule(name = "HzV LKK gesicherte Impfdiagnose (Z25.1) ohne Influenza-Impfung (89111)", 
			action = ActionType.UEBERPRUEFEN, gnr = "89111", hzv = Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkZ251WithoutInfluenza(RuleContext c, Patient p) {
		// The reverse: Z25.1 with a 0000 but no 89111 in the quarter.
		return p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal)
				&& !p.hasLeistung(Hzv.BW_LKK.gnr("89111"), c.billingQuartal)
				&& p.hasDiagnose("Z25.1", true, c.billingQuartal);
	}
	
	// mmr 89301B z274
	@Rule(gnr = "89301B", name = "HzV LKK Masern-Mumps-Röteln-Impfung (89301B) ohne entsprechende gesicherte Impfdiagnose (Z27.4)", 
			action = ActionType.UEBERPRUEFEN, hzv = Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkMmrNeedsZ274(RuleContext c, Patient p) {
		// 89301B billed this quarter without a gesicherte Z27.4 fires a review hint.
		return p.hasLeistung(Hzv.BW_LKK.gnr("89301B"), c.billingQuartal)
				&& !p.hasDiagnose("Z27.4", true, c.billingQuartal);
	}
	
	@Rule(name = "HzV LKK gesicherte Impfdiagnose (Z27.4) ohne Masern-Mumps-Röteln-Impfung (89301B)", 
			action = ActionType.UEBERPRUEFEN, gnr = "89301B", hzv = Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkZ274WithoutMmr(RuleContext c, Patient p) {
		// The reverse: Z27.4 with a 0000 but no 89301B in the quarter.
		return p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal)
				&& !p.hasLeistung(Hzv.BW_LKK.gnr("89301B"), c.billingQuartal)
				&& p.hasDiagnose("Z27.4", true, c.billingQuartal);
	}
	
	// z515
	@Rule(name = "HzV LKK gesicherte palliative Diagnose Z51.5 im Vorquartal vorhanden, fehlt im aktuellen Quartal", 
			action = ActionType.UEBERPRUEFEN, gnr = "0000", hzv = Hzv.BW_LKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	static public boolean checkPalliativeZ515PriorQuarter(RuleContext c, Patient p) {
		// Only the immediately preceding quarter is searched for Z51.5; it must be missing now
		// while a 0000 is billed this quarter.
		return p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal)
				&& !p.hasDiagnose("Z51.5", true, c.billingQuartal)
				&& p.hasDiagnose("Z51.5", true, c.quartalMinus1);
	}
	
	// 01100 01101
	@Rule(gnr = "0005", name = "HzV LKK Unvorhergesehene Inanspruchnahme I (01100) am Behandlungstag nicht neben der "
			+ "Zielauftragspauschale (0005) abrechenbar", action = ActionType.ENTFERNEN, hzv=Hzv.BW_LKK, daily=true)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkUnforeseen1NotWithTargetDaily(RuleContext c, Patient p, Date day) {
		// Runs per day: 01100 and 0005 on the same date fire removal; on different days of the
		// quarter they do not.
		return p.hasLeistung(Hzv.BW_LKK.gnr("01100"), c.billingQuartal, day)
				&& p.hasLeistung(Hzv.BW_LKK.gnr("0005"), c.billingQuartal, day);
	}

	@Rule(gnr = "01100", name = "HzV LKK Unvorhergesehene Inanspruchnahme I (01100) nur in begründeten Ausnahmefällen öfter als ein "
			+ "Mal am Behandlungstag abrechenbar", action = ActionType.UEBERPRUEFEN, hzv=Hzv.BW_LKK, daily=true)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkUnforeseen1MultipleDaily(RuleContext c, Patient p, Date day) {
		// Counts HzV 01100 entries through getLeistungCountFromDate with the given day; more than
		// one fires a review hint.
		return p.getLeistungCountFromDate(Hzv.BW_LKK.gnr("01100"), c.billingQuartal, day)>1;
	}

	@Rule(gnr = "0005", name = "HzV LKK Unvorhergesehene Inanspruchnahme II (01101) am Behandlungstag nicht neben der "
			+ "Zielauftragspauschale (0005) abrechenbar", action = ActionType.ENTFERNEN, hzv=Hzv.BW_LKK, daily=true)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkUnforeseen2NotWithTargetDaily(RuleContext c, Patient p, Date day) {
		// Same-day test as for 01100, applied to 01101 and 0005.
		return p.hasLeistung(Hzv.BW_LKK.gnr("01101"), c.billingQuartal, day)
				&& p.hasLeistung(Hzv.BW_LKK.gnr("0005"), c.billingQuartal, day);
	}

	@Rule(gnr = "01101", name = "HzV LKK Unvorhergesehene Inanspruchnahme II (01101) nur in begründeten Ausnahmefällen öfter als ein "
			+ "Mal am Behandlungstag abrechenbar", action = ActionType.UEBERPRUEFEN, hzv=Hzv.BW_LKK, daily=true)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkUnforeseen2MultipleDaily(RuleContext c, Patient p, Date day) {
		// Same count test as for 01100, applied to 01101.
		return p.getLeistungCountFromDate(Hzv.BW_LKK.gnr("01101"), c.billingQuartal, day)>1;
	}
	
	
	// Krebsvorsorge

	// 01731 Krebsvorsorge Mann
	@Rule(gnr = "01731", name = "HzV LKK Krebsvorsorge Mann (01731) möglich", action = ActionType.POTENTIAL, hzv=Hzv.BW_LKK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	static public boolean isProstateScreeningPossible(RuleContext c, Patient p) {
		// not possible if Vertreter (0004) or Zielauftragsfall (0005) used
		if (p.hasLeistung(Hzv.BW_LKK.gnr("0004|0005"), c.billingQuartal)) {
			// A 0004 or 0005 in the quarter ends the check at once, so neither the year lookup nor
			// the age test runs for deputy or target cases.
			return false;
		}
		// not possible if already billed
		if (p.hasLeistung(Hzv.BW_LKK.gnr("01731"), Quartal.getBisJahresanfang(c.billingQuartal))) {
			return false;
		}
		// not possible if billed in KV schein
		if (p.hasLeistung("01731", Quartal.getBisJahresanfang(c.billingQuartal))) {
			// Past this point 01731 appears in neither billing since the start of the year. The
			// final test then needs a 0000, age above 44 (45 or older) on the first 0000's date,
			// and getGeschlecht equal to "M".
			return false;
		}
		// possible if age>44 on the day of the first 0000 and Hausarzt, and male
		return p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal)
				&& p.getAlterAnTag(p.getLeistung(Hzv.BW_LKK.gnr("0000"), 1L, c.billingQuartal).getDatum())>44
				&& p.getGeschlecht().equals("M");
	}

	@Rule(gnr = "01731", name = "HzV LKK Krebsvorsorge Mann (01731) erst ab einem Alter von 45 Jahren +1 Tag abrechenbar", action = ActionType.ENTFERNEN, hzv=Hzv.BW_LKK, daily=true)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkProstateScreeningAgeDaily(RuleContext c, Patient p, Date day) {
		// Runs per service day: an age below 45 on that day fires removal.
		return p.hasLeistung(Hzv.BW_LKK.gnr("01731"), c.billingQuartal, day) 
				&& p.getAlterAnTag(day)<45;
	}

	@Rule(gnr = "01731", name = "HzV LKK Krebsvorsorge Mann (01731) nur ein Mal im Kalenderjahr abrechenbar", action = ActionType.ENTFERNEN, hzv=Hzv.BW_LKK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	static public boolean checkProstateScreeningOncePerYear(RuleContext c, Patient p) {
		// As with 01732, the billing-quarter test keeps an older duplicate in the year range from
		// being reported again in a quarter without 01731.
		return p.hasLeistung(Hzv.BW_LKK.gnr("01731"), c.billingQuartal) 
				&&  p.getLeistungCount(Hzv.BW_LKK.gnr("01731"), Quartal.getBisJahresanfang(c.billingQuartal))>1;
	}

	@Rule(gnr = "01731", name = "HzV LKK Krebsvorsorge Mann (01731) nur bei Männern abrechenbar", action = ActionType.ENTFERNEN, hzv=Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkProstateScreeningMaleOnly(RuleContext c, Patient p) {
		// Any getGeschlecht value other than exactly "M" fires removal when 01731 is billed.
		return p.hasLeistung(Hzv.BW_LKK.gnr("01731"), c.billingQuartal) 
				&& !p.getGeschlecht().equals("M");
	}

	@Rule(gnr = "01731", name = "HzV LKK Krebsvorsorge Mann (01731) ohne entsprechende gesicherte Diagnose (Z12.5)", action = ActionType.UEBERPRUEFEN, hzv=Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkProstateScreeningNeedsZ125(RuleContext c, Patient p) {
		// 01731 billed this quarter without a gesicherte Z12.5 in that quarter fires a review
		// hint.
		return p.hasLeistung(Hzv.BW_LKK.gnr("01731"), c.billingQuartal) 
				&& !p.hasDiagnose("Z12.5", true, c.billingQuartal);
	}
	
	@Rule(name = "HzV LKK gesicherte Vorsorgediagnose spezielle Verfahren zur Untersuchung auf Neubildung der Prostata (Z12.5) ohne Krebsvorsorge Mann (01731)", 
			action = ActionType.UEBERPRUEFEN, gnr = "01731", hzv = Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkZ125WithoutProstateScreening(RuleContext c, Patient p) {
		// The reverse: Z12.5 with a 0000 but no 01731 in the quarter.
		return p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal)
				&& !p.hasLeistung(Hzv.BW_LKK.gnr("01731"), c.billingQuartal)
				&& p.hasDiagnose("Z12.5", true, c.billingQuartal);
	}

	// 01745 Hautkrebsscreening
	@Rule(gnr = "01745", name = "HzV LKK Hautkrebsscreening ab 35 Jahren (01745) alle 2 Kalenderjahre möglich", 
			action = ActionType.POTENTIAL, hzv=Hzv.BW_LKK)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	static public boolean isSkinScreeningPossible(RuleContext c, Patient p) {
		// not possible if already billed
		if (p.hasLeistung(Hzv.BW_LKK.gnr("01745"), Quartal.getBisVorjahr(c.billingQuartal))) {
			// Both lookups use the range from Quartal.getBisVorjahr. The KV-side lookup also
			// matches 01746, so either KV code billed in that range suppresses the hint; otherwise
			// a 0000 and age above 34 on its first date are required.
			return false;
		}
		// not possible if billed in KV schein
		if (p.hasLeistung("01745|01746", Quartal.getBisVorjahr(c.billingQuartal))) {
			return false;
		}
		// possible if age>34 on the day of the first 0000 and Hausarzt
		return p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal)
				&& p.getAlterAnTag(p.getLeistung(Hzv.BW_LKK.gnr("0000"), 1L, c.billingQuartal).getDatum())>34;
	}

	@Rule(gnr = "01745", name = "HzV LKK Hautkrebsscreening (01745) nur einmal innerhalb von 2 Kalenderjahren abrechenbar", action = ActionType.ENTFERNEN, hzv=Hzv.BW_LKK)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	static public boolean checkSkinScreeningOncePerTwoYears(RuleContext c, Patient p) {
		// Needs 01745 this quarter and more than one in the getBisVorjahr range, so a single
		// earlier screening alone is not reported from a quarter without 01745.
		return p.hasLeistung(Hzv.BW_LKK.gnr("01745"), c.billingQuartal) 
				&&  p.getLeistungCount(Hzv.BW_LKK.gnr("01745"), Quartal.getBisVorjahr(c.billingQuartal))>1;
	}

	@Rule(gnr = "01745", name = "HzV LKK Hautkrebsscreening (01745) sollte nicht durch Vertreterarzt abgerechnet werden", action = ActionType.ENTFERNEN, hzv=Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkSkinScreeningNotDeputy(RuleContext c, Patient p) {
		// Only 0004 is tested here, so a target case (0005) with 01745 does not fire this rule.
		return p.hasLeistung(Hzv.BW_LKK.gnr("01745"), c.billingQuartal) 
				&&  p.hasLeistung(Hzv.BW_LKK.gnr("0004"), c.billingQuartal);
	}

	@Rule(gnr = "01745", name = "HzV LKK Hautkrebsscreening (01745) erst ab einem Alter von 35 Jahren +1 Tag abrechenbar", 
			action = ActionType.ENTFERNEN, hzv=Hzv.BW_LKK, daily=true)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkSkinScreeningAgeDaily(RuleContext c, Patient p, Date day) {
		// Runs per service day: an age below 35 on that day fires removal.
		return p.hasLeistung(Hzv.BW_LKK.gnr("01745"), c.billingQuartal, day) 
				&&  p.getAlterAnTag(day)<35;
	}
	
	@Rule(gnr = "01745", name = "HzV LKK Hautkrebsscreening (01745) ohne entsprechende gesicherte Diagnose (Z12.8)", action = ActionType.UEBERPRUEFEN, hzv=Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkSkinScreeningNeedsZ128(RuleContext c, Patient p) {
		// 01745 billed this quarter without a gesicherte Z12.8 in that quarter fires a review
		// hint.
		return p.hasLeistung(Hzv.BW_LKK.gnr("01745"), c.billingQuartal) 
				&& !p.hasDiagnose("Z12.8", true, c.billingQuartal);
	}
	
	@Rule(gnr = "01745", name = "HzV LKK gesicherte Vorsorgediagnose spezielle Verfahren zur Untersuchung auf Neubildungen sonstiger "
			+ "Lokalisationen (Z12.8) ohne Hautkrebsscreening (01745)", 
			action = ActionType.UEBERPRUEFEN, hzv = Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkZ128WithoutSkinScreening(RuleContext c, Patient p) {
		// The reverse: Z12.8 with a 0000 but no 01745 in the quarter.
		return p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal) 
				&& !p.hasLeistung(Hzv.BW_LKK.gnr("01745"), c.billingQuartal) 
				&& p.hasDiagnose("Z12.8", true, c.billingQuartal);
	}

	// 56092 Aufwandspauschale bei dauerhafter Vitamin K-Antagonisten-Therapie
	@Rule(gnr = "0000", name = "HzV LKK Aufwandspauschale bei dauerhafter Vitamin K-Antagonisten-Therapie (56092) nur neben Arzt-Patienten-Kontakt "
			+ "(0000) abrechenbar", action = ActionType.NACHTRAGEN, hzv = Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkVitaminKRequires0000(RuleContext c, Patient p) {
		// The finding is the missing 0000: 56092 is billed but no 0000 is in the quarter, so the
		// action is to add it.
		return p.hasLeistung(Hzv.BW_LKK.gnr("56092"), c.billingQuartal) 
				&& !p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal);
	}

	@Rule(name = "HzV LKK Aufwandspauschale bei dauerhafter Vitamin K-Antagonisten-Therapie (56092) nur durch Hausarzt abrechenbar, nicht im "
			+ "Vertreterfall (0004) oder Zielauftragsfall (0005)", 
			action = ActionType.ENTFERNEN, gnr = "56092", hzv = Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkVitaminKNotDeputy(RuleContext c, Patient p) {
		// 56092 in the same quarter as either 0004 or 0005 fires removal.
		return p.hasLeistung(Hzv.BW_LKK.gnr("56092"), c.billingQuartal) 
				&& p.hasLeistung(Hzv.BW_LKK.gnr("0004|0005"), c.billingQuartal);
	}

	@Rule(name = "HzV LKK Aufwandspauschale bei dauerhafter Vitamin K-Antagonisten-Therapie (56092) nur ein Mal im Behandlungsfall abrechenbar", 
				action = ActionType.ENTFERNEN, gnr = "56092", hzv = Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkVitaminKOncePerCase(RuleContext c, Patient p) {
		// A second 56092 anywhere in the quarter fires removal.
		return p.getLeistungCount(Hzv.BW_LKK.gnr("56092"), c.billingQuartal)>1;
	}
	
	@Rule(gnr = "56092", name = "HzV LKK Aufwandspauschale bei dauerhafter Vitamin K-Antagonisten-Therapie (56092) in Vorquartalen vorhanden, "
			+ "fehlt im aktuellen Quartal", action = ActionType.UEBERPRUEFEN, hzv=Hzv.BW_LKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
	static public boolean checkVitaminKPriorQuarter(RuleContext c, Patient p) {
		// not billable if Vertreter (0004) or Zielauftragsfall (0005) used
		if (p.hasLeistung(Hzv.BW_LKK.gnr("0004|0005"), c.billingQuartal)) {
			// Deputy and target cases leave before the history is read, as in the other
			// prior-quarter suggestions.
			return false;
		}
		// Fires when either of the two previous quarters had 56092, this quarter has a 0000, and
		// 56092 is missing now.
		return p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal) 
				&& !p.hasLeistung(Hzv.BW_LKK.gnr("56092"), c.billingQuartal)
				&& p.hasLeistung(Hzv.BW_LKK.gnr("56092"), Arrays.asList(c.quartalMinus1, c.quartalMinus2));
	}
	
	@Rule(gnr = "56092", name = "HzV LKK Aufwandspauschale bei dauerhafter Vitamin K-Antagonisten-Therapie (56092) ohne entsprechende "
			+ "gesicherte Diagnose", action = ActionType.UEBERPRUEFEN, hzv=Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	static public boolean checkVitaminKNeedsDiagnosis(RuleContext c, Patient p) {
		// Fires only when both lookups fail: no exact gesicherte diagnosis from the first list and
		// no diagnosis whose code starts with any prefix in the second list. A match in either
		// list satisfies the rule.
		return p.hasLeistung(Hzv.BW_LKK.gnr("56092"), c.billingQuartal)
				&& !p.hasDiagnose("I24.0|I27.20|D68.5|D68.6", true, c.billingQuartal)
				&& !p.hasDiagnoseBeginntMit("I21.|I22.|I23.|I25.2|I26.|I48.|I50.|I63.|I65.|I66.|I69.|I74.|I80.|I81.|I82.|I83.|Z95.", "G", c.billingQuartal);
	}
	
	// Pseudoziffern
	@Rule(name = "HzV LKK KV-Schein Pseudoziffer (88192, 88194) ohne HzV-Schein Betreuungspauschale (0000, 0004)", 
			action = ActionType.UEBERPRUEFEN, hzv = Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	public static String suggestBetreuungGnr(RuleContext c, Patient p) {
		// null is the no-finding result. Nothing is suggested when 0000 or 0004 is already on the
		// HzV side, or when neither 88192 nor 88194 is on the KV side.
		if (p.hasLeistung(Hzv.BW_LKK.gnr("0000|0004"), c.billingQuartal)) return null;
		if (!p.hasLeistung("88192|88194", c.billingQuartal)) return null;
		// The code is chosen from the two prior quarters: a prior 0000 wins, else a prior 0004,
		// and with neither it defaults to 0000. Example: 88194 now, no HzV flat rate now, 0004
		// last quarter and no 0000 in either prior quarter gives "0004".
		if (p.hasLeistung(Hzv.BW_LKK.gnr("0000"), Arrays.asList(c.quartalMinus1, c.quartalMinus2))) {
			return "0000";
		} else if (p.hasLeistung(Hzv.BW_LKK.gnr("0004"), Arrays.asList(c.quartalMinus1, c.quartalMinus2))) {
			return "0004";
		} else return "0000";
	}
	
	@Rule(gnr = "88192|88194", name = "HzV LKK Kennzeichnungsziffer {gnr} nur im KV-Schein abrechenbar, nicht im HzV-Schein", 
		action = ActionType.ENTFERNEN, hzv = Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkPseudoNotInHzvSchein(RuleContext c, Patient p, String gnr) {
		// True whenever gnr is found as an HzV-contract service; these marker codes are only valid
		// on the KV billing.
		return p.hasLeistung(Hzv.BW_LKK.gnr(gnr), c.billingQuartal);
	}
	
	@Rule(gnr = "0000/0004", name = "HzV LKK lebenslange Arztnummern im HzV-Schein und im KV-Schein sollten der gleiche Betreuungsarzt sein", 
			action = ActionType.UEBERPRUEFEN, hzv = Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkPseudoLanrMismatch(RuleContext c, Patient p) {
		// Compares the LANR of the first HzV 0000/0004 with that of the first KV 88192/88194. The
		// guard makes sure both getLeistung calls find an entry; without it the rule returns
		// false, and only these first entries are compared.
		if (p.hasLeistung(Hzv.BW_LKK.gnr("0000|0004"), c.billingQuartal) 
				&& p.hasLeistung("88192|88194", c.billingQuartal)) {
			return !p.getLeistung(Hzv.BW_LKK.gnr("0000|0004"), 1L, c.billingQuartal).getLanr().equals(
					p.getLeistung("88192|88194", 1L, c.billingQuartal).getLanr());
		}
		return false;
	}
	
	// Versichertenpauschale 0300* (nicht geprüft bei 03008/04008 zusammen mit 88196)
	@Rule(gnr = "03000", name = "HzV LKK Doppelabrechnung von Betreuungspauschale (0000, 0004) im HzV-Schein und Versichertenpauschale (0300*) im KV-Schein ausgeschlossen", 
			action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkVersichertenpauschaleConflict(RuleContext c, Patient p) {
		// The exemption comes first: codes starting 03008 or 04008 together with one starting
		// 88196 silence the rule. Otherwise an HzV 0000/0004 plus any code beginning 0300, such as
		// 03000 or 03008, fires removal.
		if (p.hasLeistungBeginntMit("03008|04008", c.billingQuartal)
				&& p.hasLeistungBeginntMit("88196", c.billingQuartal)) return false;
		return p.hasLeistung(Hzv.BW_LKK.gnr("0000|0004"), c.billingQuartal)
				&& p.hasLeistungBeginntMit("0300", c.billingQuartal);
	}
	
	// 32025 ff.
	@Rule(name = "HzV LKK {gnr} bei HzV eingeschriebenen Patienten nicht zu Lasten der HzV-Abrechnung abrechenbar", 
			action = ActionType.ENTFERNEN, gnr = "32025|32026|32027|32030|32031|32032|32035|32036|32037|32038|32039|32040|32041|32042|32045|32046|32047|32050|32051|32052|32055|32056|32057|32058|32059|32060|32061|32062|32063|32064|32065|32066|32067|32068|32069|32070|32071|32072|32073|32074|32075|32076|32077|32078|32079|32081|32082|32083|32084|32085|32086|32087|32089|32092|32094|32101|32103|32104|32105|32106|32107|32110|32111|32112|32113|32114|32115|32116|32117|32120|32121|32122|32123|32124|32125|32880|32881|32882",  
			hzv = Hzv.BW_LKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkGnrWithHzvBilling(RuleContext c, Patient p, String gnr) {
		// Uses the same code list as checkGnrWithKvBilling; this rule looks gnr up as an HzV code
		// and the other as a bare KV code, and both need an HzV 0000 in the quarter.
		return p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal)
				&& p.hasLeistung(Hzv.BW_LKK.gnr(gnr), c.billingQuartal);
	}
	
	@Rule(name = "HzV LKK {gnr} bei HzV eingeschriebenen Patienten nicht zu Lasten der KV-Abrechnung abrechenbar", 
			action = ActionType.ENTFERNEN, gnr = "32025|32026|32027|32030|32031|32032|32035|32036|32037|32038|32039|32040|32041|32042|32045|32046|32047|32050|32051|32052|32055|32056|32057|32058|32059|32060|32061|32062|32063|32064|32065|32066|32067|32068|32069|32070|32071|32072|32073|32074|32075|32076|32077|32078|32079|32081|32082|32083|32084|32085|32086|32087|32089|32092|32094|32101|32103|32104|32105|32106|32107|32110|32111|32112|32113|32114|32115|32116|32117|32120|32121|32122|32123|32124|32125|32880|32881|32882")
	@RuleRequirement(Quartale.AQ)
	public static boolean checkGnrWithKvBilling(RuleContext c, Patient p, String gnr) {
		// gnr is looked up as a bare code on the KV billing, for patients who also have an HzV
		// 0000 in the quarter.
		return p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal)
				&& p.hasLeistung(gnr, c.billingQuartal);
	}
	
	@Rule(name = "HzV LKK {gnr} bei HzV Patienten nicht auf KV-Schein abrechenbar", 
			action = ActionType.ENTFERNEN, gnr = "01100|01101|01731|01732|01745|03220|03221|03360|03362|89100A|89100B|89100R|89101A|89101B|89101R|89102A|89102B|89102R|89102V|89102W|89102X|89103A|89103B|89104A|89104B|89105A|89105B|89105R|89105V|89105W|89105X|89106A|89106B|89107A|89107B|89107R|89107V|89107W|89107X|89108A|89108B|89108R|89110A|89110B|89111|89112|89112Y|89113|89113A|89113B|89113V|89113W|89114|89115A|89115B|89115R|89115V|89115W|89115X|89116A|89116B|89116R|89117A|89117B|89118A|89118B|89119|89119R|89120|89120R|89120V|89120X|89121A|89121B|89121R|89122A|89122B|89122R|89122V|89122W|89122X|89123|89124A|89124B|89124R|89125A|89125B|89126A|89126B|89126V|89126W|89127A|89127B|89128A|89128B|89129A|89129B|89130V|89130W|89130X|89131A|89131B|89131R|89131Y|89132V|89132W|89132X|89133Y|89133V|89133W|89134V|89134W|89134X|89200A|89200B|89201A|89201B|89201R|89202A|89202B|89202R|89202V|89202W|89202X|89203A|89203B|89300A|89300B|89301A|89301B|89301V|89301W|89302|89302R|89303|89303R|89303Y|89400|89400R|89401A|89401B|89401V|89401W|89500A|89500B|89600A|89600B")
	@RuleRequirement(Quartale.AQ)
	public static boolean checkGnrNotOnKvForHzv(RuleContext c, Patient p, String gnr) {
		// Same pattern for the listed preventive, vaccination and other codes: a bare KV entry of
		// gnr next to an HzV 0000 in the quarter fires removal.
		return p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal)
				&& p.hasLeistung(gnr, c.billingQuartal);
	}
	
	// check 1480
	@Rule(gnr = "01480", name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich", action = ActionType.POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	static public boolean checkOrganDonationPossible(RuleContext c, Patient p, Action a) {
		// not possible if Hzv patient in this quarter
		if (c.isHzvPatientInBillingQuartal(p)) {
			// Patients the context counts as HzV in the billing quarter are excluded before
			// anything else is read.
			return false;
		}
		if (!p.hasLeistung(Hzv.BW_LKK.gnr("0000"), c.billingQuartal)) {
			return false;
		}
		// The APK is built from the first HzV 0000 and set on the Action before the remaining
		// checks, so it stays attached even when the method then returns false.
		a.setAPK(new APK(p.getLeistung(Hzv.BW_LKK.gnr("0000"), 1L, c.billingQuartal)));
		// not possible if already billed or too young
		if (p.hasLeistung("01480", Quartal.getBisVorjahr(c.billingQuartal))
				|| p.getAlterAnTag(new Date())<=13) {
			// Age is taken on the current date rather than a service date; 13 or younger returns
			// false, so 14 is the first passing age, and any 01480 in the getBisVorjahr range also
			// returns false.
			return false;
		}
		return true;
	}
}
