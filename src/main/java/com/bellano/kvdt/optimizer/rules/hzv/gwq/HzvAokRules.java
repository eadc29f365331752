/*
 * Checks one patient's billing entries against the Westfalen-Lippe AOK HzV contract rules. Two
 * @RulePrerequisite methods gate the whole set, one by region and one by patient participation.
 * Each @Rule method then looks at the patient's service entries and diagnoses in the billing
 * quarter, sometimes narrowed to one date or to one code from its gnr list. Boolean rules return
 * true when their condition holds, and String rules return a code or null. The only shared state
 * is the two static vaccination tables: initAndCheckRegion clears and refills them, and
 * checkVaccinationDiagnosis and suggestVaccinationCode read them, so both find nothing until that
 * prerequisite has run.
 */
package com.bellano.kvdt.optimizer.rules.hzv.gwq;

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
import com.bellano.kvdt.optimizer.misc.LeistungPredicates;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

@Rules(RuleCategory.HZV)
public class HzvAokRules {

	/**
	 * Maps a vaccination diagnosis code to a pipe-joined string of vaccination service codes.
	 * suggestVaccinationCode looks it up by key, and checkVaccinationDiagnosis searches it
	 * backwards by substring. It is static and shared by all calls, and it stays empty until
	 * initAndCheckRegion fills it.
	 */
	private static final Map<String, String> diagnosisVaccineCodes = new HashMap<>();
	/**
	 * Maps a single vaccination service code to its German display text. It is read only when
	 * checkVaccinationDiagnosis builds the Impfung parameter. A code with no entry here gets an
	 * empty description.
	 */
	private static final Map<String, String> vaccineDescriptions = new HashMap<>();

	/**
	 * Pipe-joined IK list, passed unchanged as one string to Patient.hasIk in isAokHzvPatient.
	 */
	private static final String hzvIkNumbers = "103411401|101317004";

	/**
	 * Fills the vaccination lookup tables and checks if the provided context belongs to KV Westfalen-Lippe.
	 * 
	 * @return false if rules should be skipped
	 */
	@RulePrerequisite
	public static boolean initAndCheckRegion(RuleContext context) {
		// Clearing before refilling means a repeated call for another context rebuilds the same
		// content instead of keeping stale keys. The tables are filled before the region test, so
		// they are populated even when the method then returns false.
		diagnosisVaccineCodes.clear();
		// Each value joins service codes with the same | separator the gnr patterns below use, so
		// suggestVaccinationCode can pass a value straight to Hzv.WL_AOK.gnr and later swap | for
		// / for display.
		diagnosisVaccineCodes.put("Z23.5", "89124A|89124B|89124R"); // Tetanus
		diagnosisVaccineCodes.put("Z23.6", "89100A|89100B|89100R|89101A|89101B|89101R"); // Diphtherie
		diagnosisVaccineCodes.put("Z23.8",
				"89103A|89103B|89104A|89104B|89114|89115A|89115B|89115R|89118A|89118B|89119|89119R|89120|89120R"); // Sonstige_Infektionskrankheiten
		diagnosisVaccineCodes.put("Z24.0", "89121A|89121B|89121R|89122A|89122B|89122R"); // Paralytische_Poliomyelitis
		diagnosisVaccineCodes.put("Z24.1", "89102A|89102B|89102R|89102W|89134V"); // Fruehsommer_Meningoenzephalitis
		diagnosisVaccineCodes.put("Z24.4", "89113|89113A|89113B"); // Masern
		diagnosisVaccineCodes.put("Z24.6", "89105A|89105B|89105R|89106A|89106B|89107A|89107B|89107R|89108A|89108B|89108R"); // Virale_Hepatitis
		diagnosisVaccineCodes.put("Z25.1", "89111|89112"); // Grippe
		diagnosisVaccineCodes.put("Z25.8", "89110A|89110B|89125A|89125B|89126A|89126B|89127A|89127B|89128A|89128B|89129A|89129B"); // Sonstige_Impfungen
		diagnosisVaccineCodes.put("Z27.1", "89300A|89300B|89303|89303R"); // Kombinierte_Impfungen_Dtp_allein
		diagnosisVaccineCodes.put("Z27.3", "89400|89400R"); // Kombinierte_Impfungen_DT_P_IPV
		diagnosisVaccineCodes.put("Z27.4", "89301A|89301B"); // Kombinierte_Impfungen_MMR
		diagnosisVaccineCodes.put("Z27.8",
				"89201A|89201B|89201R|89202A|89202B|89202R|89302|89302R|89401A|89401B|89500A|89500B|89600A|89600B"); // Kombinierte_Impfungen_Sonstige

		// The two tables do not line up one-to-one. 89122W has a description but appears in no
		// diagnosis value, and 89134V appears in a diagnosis value but has no description.
		vaccineDescriptions.clear();
		vaccineDescriptions.put("89100A",
				"Diphtherie - Standardimpfung, Säuglinge, Kinder und Jugendliche bis 17 Jahre, erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89100B", "Diphtherie - Standardimpfung, Säuglinge, Kinder und Jugendliche bis 17 Jahre, letzte Dosis");
		vaccineDescriptions.put("89100R",
				"Diphtherie - Standardimpfung, Säuglinge, Kinder und Jugendliche bis 17 Jahre, Auffrischungsimpfung");
		vaccineDescriptions.put("89101A", "Diphtherie - Sonstige Indikationen, erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89101B", "Diphtherie - Sonstige Indikationen, letzte Dosis");
		vaccineDescriptions.put("89101R", "Diphtherie - Sonstige Indikationen, Auffrischungsimpfung");
		vaccineDescriptions.put("89102A", "Frühsommermeningo-Enzephalitis (FSME), erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89102B", "Frühsommermeningo-Enzephalitis (FSME), letzte Dosis");
		vaccineDescriptions.put("89102R", "Frühsommer-Meningoenzephalitis (FSME), Auffrischungsimpfung");
		vaccineDescriptions.put("89103A",
				"Haemophilus Influenzae b - Standardimpfung, Säuglinge und Kleinkinder, erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89103B", "Haemophilus Influenzae b - Standardimpfung, Säuglinge und Kleinkinder, letzte Dosis");
		vaccineDescriptions.put("89104A",
				"Haemophilus Influenzae b, sonstige Indikationen, erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89104B", "Haemophilus Influenzae b, sonstige Indikationen, letzte Dosis");
		vaccineDescriptions.put("89105A", "Hepatitis A, sonstige Indikationen, erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89105B", "Hepatitis A, sonstige Indikationen, letzte Dosis");
		vaccineDescriptions.put("89105R", "Hepatitis A, sonstige Indikationen, Auffrischungsimpfung");
		vaccineDescriptions.put("89106A",
				"Hepatitis B - Standardimpfung, Säuglinge, Kinder und Jugendliche bis 17 Jahre, erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89106B",
				"Hepatitis B - Standardimpfung, Säuglinge, Kinder und Jugendliche bis 17 Jahre, letzte Dosis");
		vaccineDescriptions.put("89107A", "Hepatitis B - Sonstige Indikationen, erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89107B", "Hepatitis B - Sonstige Indikationen, letzte Dosis");
		vaccineDescriptions.put("89107R", "Hepatitis B - Sonstige Indikationen, Auffrischungsimpfung");
		vaccineDescriptions.put("89108A", "Hepatitis B - Dialysepatienten, erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89108B", "Hepatitis B - Dialysepatienten, letzte Dosis");
		vaccineDescriptions.put("89108R", "Hepatitis B - Dialysepatienten, Auffrischungsimpfung");
		vaccineDescriptions.put("89110A",
				"Humane Papillomviren (HPV), Mädchen und weibl. Jugendliche, erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89110B", "Humane Papillomviren (HPV), Mädchen und weibl. Jugendliche, letzte Dosis");
		vaccineDescriptions.put("89111",
				"Influenza - Standardimpfung, Personen über 60 Jahre, erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89112", "Influenza - Sonstige Indikationen, erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89113", "Masern, Erwachsene, erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89113A",
				"Masern Standardimpfung - Kinder ab dem Alter von 11 Monaten, erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89113B", "Masern Standardimpfung - Kinder ab dem Alter von 11 Monaten, letzte Dosis");
		vaccineDescriptions.put("89114",
				"Meningokokken Konjugatimpfstoff - Standardimpfung, Kinder, erste Dosen Impfungen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89115A", "Meningokokken - Sonstige Indikationen, erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89115B", "Meningokokken - Sonstige Indikationen, letzte Dosis");
		vaccineDescriptions.put("89115R",
				"Meningokokken - Sonstige Indikationen, Auffrischungsimpfung (Keine routinemäßige Auffrischung)");
		vaccineDescriptions.put("89118A",
				"Pneumokokken-Konjugatimpfstoff (Standardimpfung), Kinder bis 24 Monate, erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89118B", "Pneumokokken-Konjugatimpfstoff (Standardimpfung), Kinder bis 24 Monate, letzte Dosis");
		vaccineDescriptions.put("89119", "Pneumokokken (Standardimpfung), Personen über 60 Jahre, erste Dosen");
		vaccineDescriptions.put("89119R",
				"Pneumokokken (Standardimpfung) Personen über 60 Jahre, Auffrischungsimpfung (Keine routinemäßige Auffrischung)");
		vaccineDescriptions.put("89120", "Pneumokokken, sonstige Indikation, erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89120R", "Pneumokokken, sonstige Indikationen, Auffrischungsimpfung");
		vaccineDescriptions.put("89121A",
				"Poliomyelitis (Kinderlähmung) (Standardimpfung), Säuglinge, Kinder und Jugendliche bis 17 Jahre, erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89121B",
				"Poliomyelitis (Kinderlähmung) Standardimpfung, Säuglinge, Kinder und Jugendliche bis 17 Jahre, letzte Dosis");
		vaccineDescriptions.put("89121R",
				"Poliomyelitis (Kinderlähmung) Standardimpfung, Säuglinge, Kinder und Jugendliche bis 17 Jahre, Auffrischungsimpfung");
		vaccineDescriptions.put("89122A", "Poliomyelitis - Sonstige Indikationen, erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89122B", "Poliomyelitis - Sonstige Indikationen, letzte Dosis");
		vaccineDescriptions.put("89122R",
				"Poliomyelitis - Sonstige Indikationen, Auffrischungsimpfung, Keine routinemäßige Auffrischungsimpfung");
		vaccineDescriptions.put("89122W", "Poliomyelitis - Sonstige Indikationen (berufliche bzw. Reiseindikation), letzte Dosis");
		vaccineDescriptions.put("89124A", "Tetanus (Wundstarrkrampf), erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89124B", "Tetanus (Wundstarrkrampf), letzte Dosis");
		vaccineDescriptions.put("89124R", "Tetanus (Wundstarrkrampf), Auffrischungsimpfung");
		vaccineDescriptions.put("89125A",
				"Varizellen (Standardimpfung), Säuglinge, Kinder und Jugendliche bis 17 Jahre, erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89125B",
				"Varizellen (Standardimpfung), Säuglinge, Kinder und Jugendliche bis 17 Jahre, letzte Dosis");
		vaccineDescriptions.put("89126A", "Varizellen - Sonstige Indikationen, erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89126B", "Varizellen - Sonstige Indikationen, letzte Dosis");
		vaccineDescriptions.put("89127A", "Rotavirus, erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89127B", "Rotavirus, letzte Dosis");
		vaccineDescriptions.put("89128A",
				"Herpes Zoster - Standardimpfung (Personen > 60 Jahre), erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89128B", "Herpes Zoster - Standardimpfung (Personen > 60 Jahre), letzte Dosis");
		vaccineDescriptions.put("89129A",
				"Herpes Zoster - Sonstige Indikationen bei Personen > 50 Jahre, erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89129B", "Herpes Zoster - Sonstige Indikationen bei Personen > 50 Jahre, letzte Dosis");
		vaccineDescriptions.put("89201A", "Diphtherie, Tetanus (Td), erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89201B", "Diphtherie, Tetanus (Td), letzte Dosis");
		vaccineDescriptions.put("89201R", "Diphtherie, Tetanus (Td), Auffrischimpfung");
		vaccineDescriptions.put("89202A",
				"Hepatitis A und Hepatitis B (HA - HB), erste Dosen bzw. unvollständige Impfserie, Nur bei Vorliegen der Indikationen für eine Hapatitis A und eine Hapatitis B - Impfung");
		vaccineDescriptions.put("89202B",
				"Hepatitis A und Hepatitis B (HA - HB), letzte Dosis, Nur bei Vorliegen der Indikationen für eine Hapatitis A und eine Hapatitis B - Impfung");
		vaccineDescriptions.put("89202R",
				"Hepatitis A und Hepatitis B (HA - HB), Auffrischungsimpfung, Nur bei Vorliegen der Indikationen für eine Hapatitis A und eine Hapatitis B - Impfung");
		vaccineDescriptions.put("89300A", "Diphterie, Pertussis, Tetanus (DTaP), erste Dosen bzw. unvollständige Impfzyklus");
		vaccineDescriptions.put("89300B", "Diphterie, Pertussis, Tetanus (DTaP), letzte Dosis");
		vaccineDescriptions.put("89301A", "Masern, Mumps, Röteln (MMR), erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89301B", "Masern, Mumps, Röteln (MMR), letzte Dosis");
		vaccineDescriptions.put("89302", "Diphtherie, Tetanus, Poliomyelitis (TdlPV), erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89302R",
				"Diphtherie, Tetanus, Poliomyelitis (TdlPV), Auffrischungsimpfung, keine routinemäßige Auffrischung");
		vaccineDescriptions.put("89303", "Diphtherie, Pertussis, Tetanus (Tdap), erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89303R", "Diphtherie, Pertussis, Tetanus (Tdap), Auffrischungsimpfung");
		vaccineDescriptions.put("89400",
				"Diphtherie, Pertussis, Tetanus, Poliomyelitis (TdapIPV), erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89400R", "Diphtherie, Pertussis, Tetanus, Poliomyelitis (TdapIPV), Auffrischungsimpfung");
		vaccineDescriptions.put("89401A", "Masern, Mumps, Röteln, Varizellen (MMRV), erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89401B", "Masern, Mumps, Röteln, Varizellen (MMRV), letzte Dosis");
		vaccineDescriptions.put("89500A",
				"Diphtherie, Pertussis, Tetanus, Poliomeylitis, Haemophilus influenzae Typ b (DtaP-IPV-Hib), erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89500B",
				"Diphtherie, Pertussis, Tetanus, Poliomeylitis, Haemophilus influenzae Typ b (DtaP-IPV-Hib), letzte Dosis");
		vaccineDescriptions.put("89600A",
				"Diphtherie, Pertussis, Tetanus, Poliomeylitis, Haemophilus influenzae Typ b, Hepatitis B (DtaP-IPV-Hib-HB), erste Dosen bzw. unvollständige Impfserie");
		vaccineDescriptions.put("89600B",
				"Diphtherie, Pertussis, Tetanus, Poliomeylitis, Haemophilus influenzae Typ b, Hepatitis B (DtaP-IPV-Hib-HB), letzte Dosis");

		// Only the KV test decides the result, so a patient-level check never runs for contexts
		// outside Westfalen-Lippe.
		return context.isKv("Westfalen-Lippe");
	}

	/**
	 * Determines if the patient participates in AOK HZV WL.
	 * 
	 * @return false if rules should be skipped
	 */
	@RulePrerequisite
	public static boolean isAokHzvPatient(RuleContext context, Patient patient) {
		// All three conditions must hold. Because && stops at the first false, the IK match runs
		// first, and the context and contract lookups are only reached for patients whose IK is in
		// hzvIkNumbers.
		return patient.hasIk(hzvIkNumbers) && context.isHzvPatient(patient) && patient.hasHzvVertrag(Hzv.WL_AOK);
	}

	/**
	 * Daily rule: the date narrows the count to one treatment day of the billing quarter. For
	 * example, two 0000 entries on the same date give 2 > 1 and the rule is true, while one entry
	 * on each of two dates leaves both days false.
	 */
	@Rule(
			name = "HzV AOK Arzt-Patienten-Kontakt (0000) nur einmal am Behandlungstag abrechenbar",
			gnr = "0000",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokContactDailyLimit(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.WL_AOK.gnr("0000"), context.billingQuartal, date) > 1;
	}

	/**
	 * Counts across the whole billing quarter, not per day. One 0004 passes, and a second makes
	 * the count 2, which flags it.
	 */
	@Rule(
			name = "HzV AOK Vertreterpauschale (0004) einmal im Behandlungsfall abrechenbar",
			gnr = "0004",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokVertreterLimit(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.WL_AOK.gnr("0004"), context.billingQuartal) > 1;
	}

	/**
	 * Both codes must fall on the given date. A 0004 on one day and a 01731 on another day keeps
	 * each daily evaluation false.
	 */
	@Rule(
			name = "HzV AOK Vertreterpauschale (0004) am Behandlungstag nicht neben 01731 abrechenbar",
			gnr = "01731",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokVertreterWith01731(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("0004"), context.billingQuartal, date)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("01731"), context.billingQuartal, date);
	}

	/**
	 * Quarter-level test that ignores dates. It is true when a 0004 exists somewhere in the
	 * quarter and no 0000 exists anywhere in it.
	 */
	@Rule(
			name = "HzV AOK Vertreterpauschale (0004) ohne Arzt-Patient-Kontakt nicht abrechenbar",
			gnr = "0004",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokVertreterWithoutContact(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("0004"), context.billingQuartal)
				&& !patient.hasLeistung(Hzv.WL_AOK.gnr("0000"), context.billingQuartal);
	}

	/**
	 * Same-date pairing test. Only a 0005 and a 0004 on the very same day make it true.
	 */
	@Rule(
			name = "HzV AOK Zielauftragspauschale (0005) am Behandlungstag nicht neben 0004 abrechenbar",
			gnr = "0004",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokZielauftragWith0004(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("0005"), context.billingQuartal, date)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("0004"), context.billingQuartal, date);
	}

	/**
	 * The early return lets any 0000 in the quarter suppress the rule. The result is therefore
	 * true only when 0005 is present and 0000 is absent.
	 */
	@Rule(
			name = "HzV AOK Zielauftragspauschale (0005) ohne Arzt-Patient-Kontakt nicht abrechenbar",
			gnr = "0000",
			action = ActionType.NACHTRAGEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokZielauftragWithoutContact(RuleContext context, Patient patient) {
		if (patient.hasLeistung(Hzv.WL_AOK.gnr("0000"), context.billingQuartal)) {
			return false;
		}

		return patient.hasLeistung(Hzv.WL_AOK.gnr("0005"), context.billingQuartal);
	}

	/**
	 * Same-day pairing of 0005 and 01731, the same pattern as checkAokVertreterWith01731 with 0005
	 * in place of 0004.
	 */
	@Rule(
			name = "HzV AOK Zielauftragspauschale (0005) am Behandlungstag nicht neben 01731 abrechenbar",
			gnr = "01731",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokZielauftragWith01731(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("0005"), context.billingQuartal, date)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("01731"), context.billingQuartal, date);
	}

	/**
	 * Quarter limit of one. The second 0001 makes the count exceed 1.
	 */
	@Rule(
			name = "HzV AOK Pauschale für die hausärztliche Betreuung von Palliativpatienten (0001) nur 1 Mal im Behandlungsfall abrechenbar",
			gnr = "0001",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokPalliativeLimit(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.WL_AOK.gnr("0001"), context.billingQuartal) > 1;
	}

	/**
	 * Flags the quarter when 0001 and 0000 both occur, on any days.
	 */
	@Rule(
			name = "HzV AOK Pauschale für die hausärztliche Betreuung von Palliativpatienten (0001) im Behandlungsfall nicht neben 0000 abrechenbar",
			gnr = "0000",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokPalliativeWith0000(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("0001"), context.billingQuartal)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("0000"), context.billingQuartal);
	}

	/**
	 * Requires a 0001 in the billing quarter, then counts 0001 over the range
	 * Quartal.getBisVorvorjahr builds from that quarter. Exactly five counted entries stays false,
	 * and six makes the count exceed 5.
	 */
	@Rule(
			name = "HzV AOK Pauschale für die hausärztliche Betreuung von Palliativpatienten (0001) höchstens 5 mal im Leben abrechenbar",
			gnr = "0001",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.BIS_VORVORJAHR)
	public static boolean checkAokPalliativeLifetimeLimit(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("0001"), context.billingQuartal)
				&& patient.getLeistungCount(Hzv.WL_AOK.gnr("0001"), Quartal.getBisVorvorjahr(context.billingQuartal)) > 5;
	}

	/**
	 * Calls hasDiagnose with the flag true for Z51.5. If no such diagnosis exists in the billing
	 * quarter, a 0001 there is flagged.
	 */
	@Rule(
			name = "HzV AOK Pauschale für die hausärztliche Betreuung von Palliativpatienten (0001) nur mit entsprechender Palliativ-Diagnose abrechenbar",
			gnr = "0001",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokPalliativeDiagnosis(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("0001"), context.billingQuartal)
				&& !patient.hasDiagnose("Z51.5", true, context.billingQuartal);
	}

	/**
	 * Inverse of checkAokPalliativeDiagnosis. It is true when 0000 is billed, Z51.5 is present and
	 * no 0001 exists in the quarter.
	 */
	@Rule(
			name = "HzV AOK Arzt-Patienten-Kontakt (0000) mit Palliativ-Diagnose in Pauschale für die hausärztliche Betreuung von Palliativpatienten (0001) umsetzen",
			gnr = "0000",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokContactPalliativeDiagnosis(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("0000"), context.billingQuartal)
				&& patient.hasDiagnose("Z51.5", true, context.billingQuartal)
				&& !patient.hasLeistung(Hzv.WL_AOK.gnr("0001"), context.billingQuartal);
	}

	/**
	 * The two guards return false unless the quarter holds both a 0001 and a 0004|0005 entry, so
	 * the getLeistung calls below only run when both were found. The result compares the two
	 * LANRs, and since equals is called on the 0001 entry's LANR, that value must not be null.
	 */
	@Rule(
			name = "HzV AOK Pauschale für die hausärztliche Betreuung von Palliativpatienten (0001) nur vom Betreuarzt abrechenbar",
			gnr = "0001",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokPalliativeCareDoctor(RuleContext context, Patient patient) {
		if (!patient.hasLeistung(Hzv.WL_AOK.gnr("0001"), context.billingQuartal)) {
			return false;
		}

		if (!patient.hasLeistung(Hzv.WL_AOK.gnr("0004|0005"), context.billingQuartal)) {
			return false;
		}

		return patient.getLeistung(Hzv.WL_AOK.gnr("0001"), 1L, context.billingQuartal).getLanr()
				.equals(patient.getLeistung(Hzv.WL_AOK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr());
	}

	/**
	 * Quarter limit of one for 0003, the same count > 1 pattern as the other once-per-quarter
	 * rules.
	 */
	@Rule(
			name = "HzV AOK Besondere Betreuungspauschale (P3) (0003) nur einmal im Behandlungsfall abrechenbar",
			gnr = "0003",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokBetreuungLimit(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.WL_AOK.gnr("0003"), context.billingQuartal) > 1;
	}

	/**
	 * Returns a code instead of a boolean, and null means nothing to add. With a 0003 and neither
	 * 0000 nor 0001 in the quarter, a Z51.5 diagnosis selects 0001 and its absence selects 0000.
	 * For example, a 0003 patient without Z51.5 gets 0000.
	 */
	@Rule(
			name = "HzV AOK Besondere Betreuungspauschale (P3) (0003) ohne Hausarzt-Patienten-Kontakt (0000/0001) nicht abrechenbar",
			action = ActionType.NACHTRAGEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static String suggestAokBetreuungContact(RuleContext context, Patient patient) {
		if (!patient.hasLeistung(Hzv.WL_AOK.gnr("0003"), context.billingQuartal)) {
			return null;
		}

		if (patient.hasLeistung(Hzv.WL_AOK.gnr("0000|0001"), context.billingQuartal)) {
			return null;
		}

		if (patient.hasDiagnose("Z51.5", true, context.billingQuartal)) {
			return "0001";
		} else {
			return "0000";
		}
	}

	/**
	 * The accepted diagnoses come from ChronicCodeSets.joinWestfalenLippeAokChronicCodes and go
	 * straight into hasDiagnose with the flag true. A 0003 with none of them in the quarter is
	 * flagged.
	 */
	@Rule(
			name = "HzV AOK Besondere Betreuungspauschale (P3) (0003) ohne entsprechende gesicherte Diagnose",
			gnr = "0003",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokBetreuungDiagnosis(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("0003"), context.billingQuartal)
				&& !patient.hasDiagnose(ChronicCodeSets.joinWestfalenLippeAokChronicCodes(), true, context.billingQuartal);
	}

	/**
	 * A 0003 or a 0004 in the quarter suppresses this rule. Otherwise it is true when 0000 is
	 * billed and one of the same chronic diagnoses used by checkAokBetreuungDiagnosis is present.
	 */
	@Rule(
			name = "HzV AOK Arzt-Patienten-Kontakt (0000) mit entsprechender gesicherter Diagnose ohne Besondere Betreuungspauschale (P3) (0003)",
			gnr = "0003",
			action = ActionType.NACHTRAGEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokContactWithBetreuungDiagnosis(RuleContext context, Patient patient) {
		if (patient.hasLeistung(Hzv.WL_AOK.gnr("0003|0004"), context.billingQuartal)) {
			return false;
		}

		return patient.hasLeistung(Hzv.WL_AOK.gnr("0000"), context.billingQuartal)
				&& patient.hasDiagnose(ChronicCodeSets.joinWestfalenLippeAokChronicCodes(), true, context.billingQuartal);
	}

	/**
	 * True whenever a 0003 shares the quarter with a 0004|0005 entry. No LANR is compared, so
	 * which doctor billed either entry does not matter here.
	 */
	@Rule(
			name = "HzV AOK Besondere Betreuungspauschale (P3) (0003) ist nur durch Betreuungsarzt abrechenbar",
			gnr = "0003",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokBetreuungCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("0003"), context.billingQuartal)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("0004|0005"), context.billingQuartal);
	}

	/**
	 * Same quarter-level pairing as checkAokBetreuungCareDoctor, applied to 1490.
	 */
	@Rule(
			name = "HzV AOK Zuschlag für Besuche bei Palliativpatienten (1490) ist nur durch Betreuungsarzt abrechenbar",
			gnr = "1490",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokPalliativeSurchargeCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("1490"), context.billingQuartal)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("0004|0005"), context.billingQuartal);
	}

	/**
	 * The limit is written as count > 10, so the eleventh 1490 in a quarter is the first one that
	 * makes this true.
	 */
	@Rule(
			name = "HzV AOK Zuschlag für Besuche bei Palliativpatienten (1490) max. 10 Mal im Behandlungsfall abrechenbar",
			gnr = "1490",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokPalliativeSurchargeLimit(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.WL_AOK.gnr("1490"), context.billingQuartal) > 10;
	}

	/**
	 * Quarter-level test. A 1410|1411 on any day of the quarter satisfies it, so the visit need
	 * not share a date with the 1490.
	 */
	@Rule(
			name = "HzV AOK Zuschlag für Besuche bei Palliativpatienten (1490) nur neben Besuch abrechenbar",
			gnr = "1490",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokPalliativeSurchargeWithVisit(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("1490"), context.billingQuartal)
				&& !patient.hasLeistung(Hzv.WL_AOK.gnr("1410|1411"), context.billingQuartal);
	}

	/**
	 * Returns false once any 1490 exists. Otherwise it needs a 1410|1411 visit and a Z51.5
	 * diagnosis in the quarter, which is the same combination checkAokPalliativeSurchargeWithVisit
	 * expects around an existing 1490.
	 */
	@Rule(
			name = "HzV AOK Zuschlag für Besuche bei Palliativpatienten (1490) neben Besuch möglich",
			gnr = "1490",
			action = ActionType.NACHTRAGEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean suggestAokPalliativeSurchargeWithVisit(RuleContext context, Patient patient) {
		if (patient.hasLeistung(Hzv.WL_AOK.gnr("1490"), context.billingQuartal)) {
			return false;
		}

		return patient.hasLeistung(Hzv.WL_AOK.gnr("1410|1411"), context.billingQuartal)
				&& patient.hasDiagnose("Z51.5", true, context.billingQuartal);
	}

	/**
	 * True when the quarter has a 1490 but no 0001 anywhere in it.
	 */
	@Rule(
			name = "HzV AOK Zuschlag für Besuche bei Palliativpatienten (1490) nur neben 0001 abrechenbar",
			gnr = "1490",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokPalliativeSurchargeWith0001(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("1490"), context.billingQuartal)
				&& !patient.hasLeistung(Hzv.WL_AOK.gnr("0001"), context.billingQuartal);
	}

	/**
	 * Same-day pairing: an 01100 and a 0005 on the given date.
	 */
	@Rule(
			name = "HzV AOK Unvorhergesehene Inanspruchnahme zu Unzeit 1 (01100) nicht neben 0005 abrechenbar",
			gnr = "01100",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokUnforeseenVisitWith0005(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("01100"), context.billingQuartal, date)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("0005"), context.billingQuartal, date);
	}

	/**
	 * Counts 01100 on the given date. A second entry that day flags it, and this rule is marked
	 * UEBERPRUEFEN where the 0005 pairing above is ENTFERNEN.
	 */
	@Rule(
			name = "HzV AOK Unvorhergesehene Inanspruchnahme zu Unzeit 1 (01100) nur mit entsprechender Begründung mehrfach am Behandlungstag abrechenbar",
			gnr = "01100",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokUnforeseenVisitRepeat(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.WL_AOK.gnr("01100"), context.billingQuartal, date) > 1;
	}

	/**
	 * Same as checkAokUnforeseenVisitWith0005 with 01101 in place of 01100.
	 */
	@Rule(
			name = "HzV AOK Unvorhergesehene Inanspruchnahme zu Unzeit 2 (01101) nicht neben 0005 abrechenbar",
			gnr = "01101",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokUnforeseenVisit2With0005(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("01101"), context.billingQuartal, date)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("0005"), context.billingQuartal, date);
	}

	/**
	 * Per-day count for 01101. Two entries on one date give 2 > 1.
	 */
	@Rule(
			name = "HzV AOK Unvorhergesehene Inanspruchnahme zu Unzeit 2 (01101) nur mit entsprechender Begründung mehrfach am Behandlungstag abrechenbar",
			gnr = "01101",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokUnforeseenVisit2Repeat(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.WL_AOK.gnr("01101"), context.billingQuartal, date) > 1;
	}

	/**
	 * Requires a 01732 in the billing quarter and then counts 01732 over the range
	 * Quartal.getBisVorjahr returns. The rule is true once that count exceeds one.
	 */
	@Rule(
			name = "HzV AOK Gesundheitsuntersuchung (01732) 1 Mal in 2 Kalenderjahren abrechenbar",
			gnr = "01732",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean checkAokHealthCheckBiennial(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("01732"), context.billingQuartal)
				&& patient.getLeistungCount(Hzv.WL_AOK.gnr("01732"), Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Any 01732 in the getBisVorjahr range stops the suggestion. Otherwise it needs a 0000|0001 on
	 * the given date and an age above 34 on that date, so a patient who is 35 on the visit day
	 * qualifies and one who is 34 does not.
	 */
	@Rule(
			name = "HzV AOK Gesundheitsuntersuchung (01732) alle 2 Kalenderjahren möglich",
			gnr = "01732",
			action = ActionType.POTENTIAL,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean suggestAokHealthCheck(RuleContext context, Patient patient, Date date) {
		if (patient.hasLeistung(Hzv.WL_AOK.gnr("01732"), Quartal.getBisVorjahr(context.billingQuartal))) {
			return false;
		}

		return patient.hasLeistung(Hzv.WL_AOK.gnr("0000|0001"), context.billingQuartal, date)
				&& patient.getAlterAnTag(date) > 34;
	}

	/**
	 * Age below 35 on the service date is the exact complement of the > 34 test in
	 * suggestAokHealthCheck, so every age falls on one side only.
	 */
	@Rule(
			name = "HzV AOK Gesundheitsuntersuchung (01732) in 01732B umsetzen",
			gnr = "01732",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokHealthCheckAge(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("01732"), context.billingQuartal, date) && patient.getAlterAnTag(date) < 35;
	}

	/**
	 * Needs 01732 and 0005 on the given date, and the billing-quarter entries must then show more
	 * than one distinct LANR. The stream keeps entries whose gnr equals the value Hzv.WL_AOK.gnr
	 * yields for 01732|0005|0000, maps each to its LANR and collects them into a set. Repeated
	 * LANRs count once, so LANRs A, A and B give a size of 2 and the rule is true.
	 */
	@Rule(
			name = "HzV AOK Gesundheitsuntersuchung (01732) nicht allein neben 0005 abrechenbar",
			gnr = "01732",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokHealthCheckWith0005(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("01732"), context.billingQuartal, date)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("0005"), context.billingQuartal, date) && patient
						.getLeistungen(context.billingQuartal)
						.stream()
						.filter(leistung -> Hzv.WL_AOK.gnr("01732|0005|0000").equals(leistung.getGnr()))
						.map(ScheinLeistung::getLanr)
						.collect(Collectors.toSet())
						.size() > 1;
	}

	/**
	 * Flags a 01732B billed on a date when the patient is younger than 18.
	 */
	@Rule(
			name = "HzV AOK Patient ist noch zu jung für einmalige Gesundheitsuntersuchung (01732B)",
			gnr = "01732B",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokHealthCheckBTooYoung(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("01732B"), context.billingQuartal, date) && patient.getAlterAnTag(date) < 18;
	}

	/**
	 * The 01732B lookup has no date filter, so an entry on any day of the quarter counts, while
	 * age is measured on the given date. An age above 34 there makes it true.
	 */
	@Rule(
			name = "HzV AOK einmalige Gesundheitsuntersuchung (01732B) in 01732 umsetzen",
			gnr = "01732B",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean convertAokHealthCheckBToA(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("01732B"), context.billingQuartal) && patient.getAlterAnTag(date) > 34;
	}

	/**
	 * Requires a 01732B in the billing quarter and then counts 01732B over the
	 * Quartal.getBisVorvorjahr range. The rule is true when that count exceeds one.
	 */
	@Rule(
			name = "HzV AOK einmalige Gesundheitsuntersuchung (01732B) nur einmalig abrechenbar",
			gnr = "01732",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.BIS_VORVORJAHR)
	public static boolean checkAokHealthCheckBOnce(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("01732B"), context.billingQuartal)
				&& patient.getLeistungCount(Hzv.WL_AOK.gnr("01732B"), Quartal.getBisVorvorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * code holds one entry from the pipe list 01745|01746, and each code is counted on its own.
	 * One 01745 and one 01746 therefore do not add up here; the next two rules handle that
	 * pairing.
	 */
	@Rule(
			name = "HzV AOK Hautkrebsscreening ({gnr}) 1 Mal in 2 Kalenderjahren abrechenbar",
			gnr = "01745|01746",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean checkAokSkinScreeningBiennial(RuleContext context, Patient patient, String code) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr(code), context.billingQuartal)
				&& patient.getLeistungCount(Hzv.WL_AOK.gnr(code), Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Checks a 01745 in the billing quarter against any 01746 in the getBisVorjahr range. The
	 * following rule is the same check with the two codes swapped.
	 */
	@Rule(
			name = "HzV AOK Hautkrebsscreening (01745) in 2 Kalenderjahren nicht neben 01746 abrechenbar",
			gnr = "01745",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean checkAokSkinScreening01745With01746(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("01745"), context.billingQuartal)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("01746"), Quartal.getBisVorjahr(context.billingQuartal));
	}

	@Rule(
			name = "HzV AOK Hautkrebsscreening neben GU (01746) in 2 Kalenderjahren nicht neben 01745 abrechenbar",
			gnr = "01746",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean checkAokSkinScreening01746With01745(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("01746"), context.billingQuartal)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("01745"), Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Any 01745|01746 in the getBisVorjahr range stops the suggestion. Otherwise it needs a
	 * 0000|0001 on the given date and age above 34 then, the same thresholds as
	 * suggestAokHealthCheck.
	 */
	@Rule(
			name = "HzV AOK Hautkrebsscreening (01745) alle 2 Kalenderjahren möglich",
			gnr = "01745",
			action = ActionType.POTENTIAL,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean suggestAokSkinScreening(RuleContext context, Patient patient, Date date) {
		if (patient.hasLeistung(Hzv.WL_AOK.gnr("01745|01746"), Quartal.getBisVorjahr(context.billingQuartal))) {
			return false;
		}

		return patient.hasLeistung(Hzv.WL_AOK.gnr("0000|0001"), context.billingQuartal, date) && patient.getAlterAnTag(date) > 34;
	}

	/**
	 * Runs once per code from 01745|01746. The screening code is matched with
	 * hasLeistungBeginntMit and 0005 with plain hasLeistung, both limited to the given date.
	 */
	@Rule(
			name = "HzV AOK Hautkrebsscreening ({gnr}) nicht neben 0005 abrechenbar",
			gnr = "01745|01746",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokSkinScreeningWith0005(RuleContext context, Patient patient, String code, Date date) {
		return patient.hasLeistungBeginntMit(Hzv.WL_AOK.gnr(code), context.billingQuartal, date)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("0005"), context.billingQuartal, date);
	}

	/**
	 * Three guards return false unless the quarter holds a 01745, a 01746 and a 0004. Only then
	 * are the LANRs compared: one from the entry fetched for 01745|01746 and one from the 0004
	 * entry, with equals called on the screening entry's LANR.
	 */
	@Rule(
			name = "HzV AOK Hautkrebsscreening (01745 / 01746) nicht neben 0004 abrechenbar",
			gnr = "0004",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokVertreterWithSkinScreening(RuleContext context, Patient patient) {
		if (!patient.hasLeistungBeginntMit(Hzv.WL_AOK.gnr("01745"), context.billingQuartal)) {
			return false;
		}

		if (!patient.hasLeistungBeginntMit(Hzv.WL_AOK.gnr("01746"), context.billingQuartal)) {
			return false;
		}

		if (!patient.hasLeistung(Hzv.WL_AOK.gnr("0004"), context.billingQuartal)) {
			return false;
		}

		return patient.getLeistungBeginntMit(Hzv.WL_AOK.gnr("01745|01746"), 1L, context.billingQuartal).getLanr()
				.equals(patient.getLeistung(Hzv.WL_AOK.gnr("0004"), 1L, context.billingQuartal).getLanr());
	}

	/**
	 * True when a 01745 and a 01732 fall on the same date.
	 */
	@Rule(
			name = "HzV AOK Hautkrebsscreening (01745) neben GU ist als 01746 zu dokumentieren",
			gnr = "01745",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokSkinScreeningDocumentation(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("01745"), context.billingQuartal, date)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("01732"), context.billingQuartal, date);
	}

	/**
	 * A 01732 on the given date with no 01745|01746 anywhere in the getBisVorjahr range raises
	 * this rule. A screening billed on another day inside that range suppresses it.
	 */
	@Rule(
			name = "HzV AOK Hautkrebsscreening neben GU (01746) eventuell erbracht aber nicht abgerechnet",
			gnr = "01746",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean checkAokSkinScreening01746Documented(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("01732"), context.billingQuartal, date)
				&& !patient.hasLeistung(Hzv.WL_AOK.gnr("01745|01746"), Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Runs per code from 01745|01746 and flags one billed on a date when the patient is under 35,
	 * the same cut-off as the > 34 suggestion rules.
	 */
	@Rule(
			name = "HzV AOK Patient ist noch zu jung für Hautkrebsscreening ({gnr}})",
			gnr = "01745|01746",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokSkinScreeningTooYoung(RuleContext context, Patient patient, String code, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr(code), context.billingQuartal, date) && patient.getAlterAnTag(date) < 35;
	}

	/**
	 * Same-day pairing of 01746 with 0004. It differs from checkAokVertreterWithSkinScreening,
	 * which works on the whole quarter.
	 */
	@Rule(
			name = "HzV AOK Hautkrebsscreening neben GU (01746) nicht neben 0004 abrechenbar",
			gnr = "0004",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokSkinScreening01746With0004(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("01746"), context.billingQuartal, date)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("0004"), context.billingQuartal, date);
	}

	/**
	 * Requires a 01731 in the billing quarter, then counts 01731 over the range
	 * Quartal.getBisJahresanfang returns. The rule is true when that count exceeds one.
	 */
	@Rule(
			name = "HzV AOK Krebsfrüherkennungsuntersuchung Männer (01731) einmal im Kalenderjahr abrechenbar",
			gnr = "01731",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean checkAokMenCancerScreeningYearly(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("01731"), context.billingQuartal)
				&& patient.getLeistungCount(Hzv.WL_AOK.gnr("01731"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
	}

	/**
	 * Age below 45 on the service date. suggestAokMenCancerScreening uses the complementary > 44.
	 */
	@Rule(
			name = "HzV AOK Patient ist noch zu jung für Krebsfrüherkennungsuntersuchung Männer (01731)",
			gnr = "01731",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokMenCancerScreeningTooYoung(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("01731"), context.billingQuartal, date) && patient.getAlterAnTag(date) < 45;
	}

	/**
	 * Gender is tested first, and equals is called on getGeschlecht, so that value must not be
	 * null. Any value other than M combined with a 01731 in the quarter makes the rule true.
	 */
	@Rule(
			name = "HzV AOK Krebsfrüherkennungsuntersuchung Männer (01731) nur bei Männern abrechenbar",
			gnr = "01731",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokMenCancerScreeningGender(RuleContext context, Patient patient) {
		return !patient.getGeschlecht().equals("M") && patient.hasLeistung(Hzv.WL_AOK.gnr("01731"), context.billingQuartal);
	}

	/**
	 * Any 01731 in the getBisJahresanfang range stops it. Otherwise it needs gender M, a 0000|0001
	 * on the given date and an age above 44, so a 45-year-old man qualifies.
	 */
	@Rule(
			name = "HzV AOK Krebsfrüherkennungsuntersuchung Männer (01731) 1 Mal im Kalenderjahr möglich",
			gnr = "01731",
			action = ActionType.POTENTIAL,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean suggestAokMenCancerScreening(RuleContext context, Patient patient, Date date) {
		if (patient.hasLeistung(Hzv.WL_AOK.gnr("01731"), Quartal.getBisJahresanfang(context.billingQuartal))) {
			return false;
		}

		return patient.getGeschlecht().equals("M") && patient.hasLeistung(Hzv.WL_AOK.gnr("0000|0001"), context.billingQuartal, date)
				&& patient.getAlterAnTag(date) > 44;
	}

	/**
	 * Quarter limit of one for 0010.
	 */
	@Rule(
			name = "HzV AOK verlängerte Sprechzeit (0010) nur 1 Mal im Behandlungsfall abrechenbar",
			gnr = "0010",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokExtendedConsultationLimit(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.WL_AOK.gnr("0010"), context.billingQuartal) > 1;
	}

	/**
	 * True when 0010 and 0003 both occur in the quarter, on any days.
	 */
	@Rule(
			name = "HzV AOK verlängerte Sprechzeit (0010) im Behandlungsfall nicht neben P3 abrechenbar",
			gnr = "0010",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokExtendedConsultationWith0003(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("0010"), context.billingQuartal)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("0003"), context.billingQuartal);
	}

	/**
	 * Quarter-level pairing of 0010 with 0004|0005, without comparing LANRs.
	 */
	@Rule(
			name = "HzV AOK verlängerte Sprechzeit (0010) ist nur durch Betreuungsarzt abrechenbar",
			gnr = "0010",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokExtendedConsultationCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("0010"), context.billingQuartal)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("0004|0005"), context.billingQuartal);
	}

	/**
	 * Quarter-level pairing of 2305 with 0004|0005, without comparing LANRs.
	 */
	@Rule(
			name = "HzV AOK Überleitungsmanagement tel. (2305) nur vom Betreuarzt abrechenbar",
			gnr = "2305",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokTransitionPhoneCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("2305"), context.billingQuartal)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("0004|0005"), context.billingQuartal);
	}

	/**
	 * Per-day limit of one for 2305. Two entries on the given date give 2 > 1.
	 */
	@Rule(
			name = "HzV AOK Überleitungsmanagement tel. (2305) nur ein Mal am Behandlungstag abrechenbar",
			gnr = "2305",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokTransitionPhoneDaily(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.WL_AOK.gnr("2305"), context.billingQuartal, date) > 1;
	}

	/**
	 * Per-day limit of one for 2304, the same pattern as checkAokTransitionPhoneDaily.
	 */
	@Rule(
			name = "HzV AOK Überleitungsmanagement pers. (2304) nur ein Mal am Behandlungstag abrechenbar",
			gnr = "2304",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokTransitionPersonalDaily(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.WL_AOK.gnr("2304"), context.billingQuartal, date) > 1;
	}

	/**
	 * Quarter-level pairing of 2304 with 0004|0005, without comparing LANRs.
	 */
	@Rule(
			name = "HzV AOK Überleitungsmanagement pers. (2304) nur vom Betreuarzt abrechenbar",
			gnr = "2304",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokTransitionPersonalCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("2304"), context.billingQuartal)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("0004|0005"), context.billingQuartal);
	}

	/**
	 * Quarter limit of one for 02310.
	 */
	@Rule(
			name = "HzV AOK Versorgung chronischer Wunden (02310) nur 1 Mal im Behandlungsfall abrechenbar",
			gnr = "02310",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokChronicWoundLimit(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.WL_AOK.gnr("02310"), context.billingQuartal) > 1;
	}

	/**
	 * Quarter limit of one for 03240 within the billing quarter. checkAokGeriatricAssessmentYearly
	 * covers the preceding quarters.
	 */
	@Rule(
			name = "HzV AOK Hausärztlich-geriatrisches Basisassessment (03240) nur 1 Mal im Behandlungsfall abrechenbar",
			gnr = "03240",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokGeriatricAssessmentLimit(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.WL_AOK.gnr("03240"), context.billingQuartal) > 1;
	}

	@Rule(
			name = "HzV AOK Hausärztlich-geriatrisches Basisassessment (03240) nur 2 Mal im Versichertenteilnahmejahr abrechenbar",
			gnr = "03240",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean checkAokGeriatricAssessmentYearly(RuleContext context, Patient patient) {
		// Requires a 03240 in the billing quarter and counts 03240 only in the three preceding
		// quarters. For example, one entry in quartalMinus1 and one in quartalMinus3 give 2 > 1,
		// and together with the current one that is three entries in four quarters.
		return patient.hasLeistung(Hzv.WL_AOK.gnr("03240"), context.billingQuartal) && patient.getLeistungCount(Hzv.WL_AOK.gnr("03240"), Arrays.asList(
				context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) > 1;
	}

	/**
	 * Flags a 03240 when the patient is under 60 on that date. suggestAokGeriatricAssessment uses
	 * the matching > 59.
	 */
	@Rule(
			name = "HzV AOK Hausärztlich-geriatrisches Basisassessment (03240) nur für Versicherte ab 61. Lebensjahr abrechenbar",
			gnr = "03240",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokGeriatricAssessmentAge(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("03240"), context.billingQuartal, date)
				&& patient.getAlterAnTag(date) < 60;
	}

	/**
	 * Quarter-level pairing of 03240 with 0004|0005, without comparing LANRs.
	 */
	@Rule(
			name = "HzV AOK Hausärztlich-geriatrisches Basisassessment (03240) ist nur durch Betreuungsarzt abrechenbar",
			gnr = "03240",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokGeriatricAssessmentCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("03240"), context.billingQuartal)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("0004|0005"), context.billingQuartal);
	}

	@Rule(
			name = "HzV AOK ungeplanter eiliger Besuch (1411) max. 3 Mal im Behandlungsfall abrechenbar",
			gnr = "1411",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokUrgentVisitLimit(RuleContext context, Patient patient) {
		// Both parts must hold: more than three 1411 in the quarter and no Z51.5 diagnosis. Four
		// visits without the diagnosis are flagged, while any number of visits with it are not.
		return patient.getLeistungCount(Hzv.WL_AOK.gnr("1411"), context.billingQuartal) > 3
				&& !patient.hasDiagnose("Z51.5", true, context.billingQuartal);
	}

	/**
	 * Same-day pairing of 1411 with 0005.
	 */
	@Rule(
			name = "HzV AOK ungeplanter eiliger Besuch (1411) am Behandlungstag nicht neben 0005 abrechenbar",
			gnr = "1411",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokUrgentVisitWith0005(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("1411"), context.billingQuartal, date)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("0005"), context.billingQuartal, date);
	}

	/**
	 * A 1411 on a date that also carries any code from the fixed list 01205 to 01218 shown below
	 * raises this rule.
	 */
	@Rule(
			name = "HzV AOK ungeplanter eiliger Besuch (1411) am Behandlungstag nicht zu Zeiten des Notfalldienstes abrechenbar",
			gnr = "1411",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokUrgentVisitEmergencyHours(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("1411"), context.billingQuartal, date) && patient
				.hasLeistung(Hzv.WL_AOK.gnr("01205|01207|01210|01212|01214|01216|01218"), context.billingQuartal, date);
	}

	/**
	 * Per-day limit of one for 1413.
	 */
	@Rule(
			name = "HzV AOK Mitbesuch (1413) max. 1 Mal am Behandlungstag abrechenbar",
			gnr = "1413",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokCoVisitDaily(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.WL_AOK.gnr("1413"), context.billingQuartal, date) > 1;
	}

	/**
	 * Same-day pairing of 1413 with 4401.
	 */
	@Rule(
			name = "HzV AOK Mitbesuch (1413) am Behandlungstag nicht neben Wegepauschale 4401 abrechenbar",
			gnr = "4401",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokCoVisitWith4401(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("1413"), context.billingQuartal, date)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("4401"), context.billingQuartal, date);
	}

	/**
	 * Same-day pairing of 1413 with 4402.
	 */
	@Rule(
			name = "HzV AOK Mitbesuch (1413) am Behandlungstag nicht neben Wegepauschale 4402 abrechenbar",
			gnr = "4402",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokCoVisitWith4402(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("1413"), context.billingQuartal, date)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("4402"), context.billingQuartal, date);
	}

	/**
	 * Same-day pairing of 1413 with 4403.
	 */
	@Rule(
			name = "HzV AOK Mitbesuch (1413) am Behandlungstag nicht neben Wegepauschale 4403 abrechenbar",
			gnr = "1413",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokCoVisitWith4403(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("1413"), context.billingQuartal, date)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("4403"), context.billingQuartal, date);
	}

	/**
	 * Same-day pairing of 1413 with 1410.
	 */
	@Rule(
			name = "HzV AOK Mitbesuch (1413) am Behandlungstag nicht neben 1410 abrechenbar",
			gnr = "1410",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokCoVisitWith1410(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("1413"), context.billingQuartal, date)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("1410"), context.billingQuartal, date);
	}

	/**
	 * Same-day pairing of 1413 with 1417.
	 */
	@Rule(
			name = "HzV AOK Mitbesuch (1413) am Behandlungstag nicht neben 1417 abrechenbar",
			gnr = "1413",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokCoVisitWith1417(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("1413"), context.billingQuartal, date)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("1417"), context.billingQuartal, date);
	}

	/**
	 * Quarter-level pairing of 1417 with 0004|0005, without comparing LANRs.
	 */
	@Rule(
			name = "HzV AOK Besuch durch VERAH (1417) ist nur durch Betreuungsarzt abrechenbar",
			gnr = "1417",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokVerahCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("1417"), context.billingQuartal)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("0004|0005"), context.billingQuartal);
	}

	/**
	 * Per-day limit of one for 1417.
	 */
	@Rule(
			name = "HzV AOK Besuch durch VERAH (1417) nur ein Mal am Behandlungstag abrechenbar",
			gnr = "1417",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokVerahDaily(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.WL_AOK.gnr("1417"), context.billingQuartal, date) > 1;
	}

	/**
	 * True when the quarter has a 1417 but no 0001 anywhere in it.
	 */
	@Rule(
			name = "HzV AOK Besuch durch VERAH (1417) nur neben 0001 abrechenbar",
			gnr = "1417",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokVerahWith0001(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("1417"), context.billingQuartal)
				&& !patient.hasLeistung(Hzv.WL_AOK.gnr("0001"), context.billingQuartal);
	}

	/**
	 * Quarter limit of two. The third 33042 makes the count exceed 2.
	 */
	@Rule(
			name = "HzV AOK abdominelle Sonografie (33042) max. 2 Mal im Behandlungsfall abrechenbar",
			gnr = "33042",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokAbdominalSonographyLimit(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.WL_AOK.gnr("33042"), context.billingQuartal) > 2;
	}

	/**
	 * Unlike the 1490 visit rule, this check is per day. A 4401 on a date with none of
	 * 1410|1411|1411P|1490 on that same date is flagged.
	 */
	@Rule(
			name = "HzV AOK Wegepauschale (4401) am Behandlungstag nur neben (1410/1411/1411P/1490) abrechenbar",
			gnr = "4401",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokTravelFlatRateWithVisit(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("4401"), context.billingQuartal, date)
				&& !patient.hasLeistung(Hzv.WL_AOK.gnr("1410|1411|1411P|1490"), context.billingQuartal, date);
	}

	/**
	 * Same-day pairing of 4401 with 1417.
	 */
	@Rule(
			name = "HzV AOK Wegepauschale (4401) am Behandlungstag nicht neben 1417 abrechenbar",
			gnr = "4401",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokTravelFlatRateWith1417(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("4401"), context.billingQuartal, date)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("1417"), context.billingQuartal, date);
	}

	/**
	 * Same-day pairing of 4401 with 4402.
	 */
	@Rule(
			name = "HzV AOK Wegepauschale (4401) am Behandlungstag nicht neben 4402 abrechenbar",
			gnr = "4401",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokTravelFlatRateWith4402(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("4401"), context.billingQuartal, date)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("4402"), context.billingQuartal, date);
	}

	/**
	 * Same-day pairing of 4401 with 4403.
	 */
	@Rule(
			name = "HzV AOK Wegepauschale (4401) am Behandlungstag nicht neben 4403 abrechenbar",
			gnr = "4401",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokTravelFlatRateWith4403(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("4401"), context.billingQuartal, date)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("4403"), context.billingQuartal, date);
	}

	/**
	 * Runs once for each of 4401, 4402 and 4403. Each run tests only its own code, so a visit day
	 * that already has a 4401 is still true for the 4402 and 4403 runs.
	 */
	@Rule(
			name = "HzV AOK Besuch ({gnr}) ohne Wegepauschale",
			gnr = "4401|4402|4403",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokVisitWithoutTravelFlatRate(RuleContext context, Patient patient, String code, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("1410|1411|1411P|1490"), context.billingQuartal, date)
				&& !patient.hasLeistung(Hzv.WL_AOK.gnr(code), context.billingQuartal, date);
	}

	/**
	 * Checks 1410 against the whole travel group 4401|4402|4403 on the same date. Any one of them
	 * on that day keeps the rule false.
	 */
	@Rule(
			name = "HzV AOK Wegepauschale (4401|4402|4403) am Behandlungstag neben 1410 möglich",
			gnr = "1410",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokTravelFlatRateWith1410(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("1410"), context.billingQuartal, date)
				&& !patient.hasLeistung(Hzv.WL_AOK.gnr("4401|4402|4403"), context.billingQuartal, date);
	}

	/**
	 * Same as checkAokTravelFlatRateWith1410 for 1411.
	 */
	@Rule(
			name = "HzV AOK Wegepauschale (4401|4402|4403) am Behandlungstag neben 1411 möglich",
			gnr = "1411",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokTravelFlatRateWith1411(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("1411"), context.billingQuartal, date)
				&& !patient.hasLeistung(Hzv.WL_AOK.gnr("4401|4402|4403"), context.billingQuartal, date);
	}

	/**
	 * Same as checkAokTravelFlatRateWith1410 for 1411P.
	 */
	@Rule(
			name = "HzV AOK Wegepauschale (4401|4402|4403) am Behandlungstag neben 1411P möglich",
			gnr = "1411P",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokTravelFlatRateWith1411P(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("1411P"), context.billingQuartal, date)
				&& !patient.hasLeistung(Hzv.WL_AOK.gnr("4401|4402|4403"), context.billingQuartal, date);
	}

	/**
	 * Same as checkAokTravelFlatRateWith1410 for 1490.
	 */
	@Rule(
			name = "HzV AOK Wegepauschale (4401|4402|4403) am Behandlungstag neben 1490 möglich",
			gnr = "1490",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokTravelFlatRateWith1490(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("1490"), context.billingQuartal, date)
				&& !patient.hasLeistung(Hzv.WL_AOK.gnr("4401|4402|4403"), context.billingQuartal, date);
	}

	/**
	 * Per-day test: a 4402 on a date with none of 1410|1411|1411P|1490 on that date.
	 */
	@Rule(
			name = "HzV AOK Wegepauschale (4402) am Behandlungstag nur neben (1410/1411/1411P/1490) abrechenbar",
			gnr = "4402",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokTravelFlatRate4402WithVisit(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("4402"), context.billingQuartal, date)
				&& !patient.hasLeistung(Hzv.WL_AOK.gnr("1410|1411|1411P|1490"), context.billingQuartal, date);
	}

	/**
	 * Same-day pairing of 4402 with 1417.
	 */
	@Rule(
			name = "HzV AOK Wegepauschale (4402) am Behandlungstag nicht neben 1417 abrechenbar",
			gnr = "4402",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokTravelFlatRate4402With1417(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("4402"), context.billingQuartal, date)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("1417"), context.billingQuartal, date);
	}

	/**
	 * Same-day pairing of 4402 with 4403. The 4401 pairs are covered by the 4401 rules above.
	 */
	@Rule(
			name = "HzV AOK Wegepauschale (4402) am Behandlungstag nicht neben 4403 abrechenbar",
			gnr = "4402",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokTravelFlatRate4402With4403(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("4402"), context.billingQuartal, date)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("4403"), context.billingQuartal, date);
	}

	/**
	 * Per-day test: a 4403 on a date with none of 1410|1411|1411P|1490 on that date.
	 */
	@Rule(
			name = "HzV AOK Wegepauschale (4403) am Behandlungstag nur neben (1410/1411/1411P/1490) abrechenbar",
			gnr = "4403",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokTravelFlatRate4403WithVisit(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("4403"), context.billingQuartal, date)
				&& !patient.hasLeistung(Hzv.WL_AOK.gnr("1410|1411|1411P|1490"), context.billingQuartal, date);
	}

	/**
	 * Same-day pairing of 4403 with 1417.
	 */
	@Rule(
			name = "HzV AOK Wegepauschale (4403) am Behandlungstag nicht neben 1417 abrechenbar",
			gnr = "4403",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokTravelFlatRate4403With1417(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("4403"), context.billingQuartal, date)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("1417"), context.billingQuartal, date);
	}

	/**
	 * Age below 61 on the service date. suggestAokPavkScreening requires the complementary > 60.
	 */
	@Rule(
			name = "HzV AOK Patient ist zu jung für Früherkennung pAVK (00044)",
			gnr = "00044",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokPavkScreeningAge(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("00044"), context.billingQuartal, date) && patient.getAlterAnTag(date) < 61;
	}

	/**
	 * Quarter-level pairing of 00044 with 0004|0005, without comparing LANRs.
	 */
	@Rule(
			name = "HzV AOK Früherkennung pAVK (00044) ist nur durch Betreuungsarzt abrechenbar",
			gnr = "00044",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokPavkScreeningCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("00044"), context.billingQuartal)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("0004|0005"), context.billingQuartal);
	}

	/**
	 * Requires a 00044 in the billing quarter and counts 00044 over the getBisJahresanfang range.
	 * The rule is true when that count exceeds one.
	 */
	@Rule(
			name = "HzV AOK Früherkennung pAVK (00044) ist nur ein Mal im Kalenderjahr abrechenbar",
			gnr = "00044",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean checkAokPavkScreeningYearly(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("00044"), context.billingQuartal)
				&& patient.getLeistungCount(Hzv.WL_AOK.gnr("00044"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
	}

	/**
	 * Returns a code and does not test for both codes at once. A single 00044 or a single 00045 is
	 * enough to return non-null. An I70.2-prefixed diagnosis with G selects 00044, otherwise 00045
	 * is returned.
	 */
	@Rule(
			name = "HzV AOK Früherkennung pAVK (00044) nicht neben 00045 abrechenbar",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static String suggestAokPavkScreeningVariant(RuleContext context, Patient patient) {
		if (!patient.hasLeistung(Hzv.WL_AOK.gnr("00044|00045"), context.billingQuartal)) {
			return null;
		}

		if (patient.hasDiagnoseBeginntMit("I70.2", "G", context.billingQuartal)) {
			return "00044";
		} else {
			return "00045";
		}
	}

	/**
	 * Same structure as suggestAokPavkScreeningVariant with 00046. Either code alone leads to a
	 * result, and the I70.2 prefix with G selects 00044, otherwise 00046.
	 */
	@Rule(
			name = "HzV AOK Früherkennung pAVK (00044) im Behandlungsfall nicht neben 00046 abrechenbar",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static String suggestAokPavkScreeningWith00046Variant(RuleContext context, Patient patient) {
		if (!patient.hasLeistung(Hzv.WL_AOK.gnr("00044|00046"), context.billingQuartal)) {
			return null;
		}

		if (patient.hasDiagnoseBeginntMit("I70.2", "G", context.billingQuartal)) {
			return "00044";
		} else {
			return "00046";
		}
	}

	/**
	 * The diagnosis test is a prefix match over I10|I11|I12|I13 with G. A 00044 with none of these
	 * in the quarter is flagged.
	 */
	@Rule(
			name = "HzV AOK Früherkennung pAVK (00044) ohne entsprechende gesicherte Diagnose",
			gnr = "00044",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokPavkScreeningDiagnosis(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("00044"), context.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit("I10|I11|I12|I13", "G", context.billingQuartal);
	}

	/**
	 * Two exclusions come first: any 00045|00046 in the billing quarter, and any 00044 in the
	 * getBisJahresanfang range. After that it needs a 0000 on the date, an I10 to I13 prefix
	 * diagnosis, no I70.2 prefix diagnosis, and an age above 60, so a 61-year-old qualifies.
	 */
	@Rule(
			name = "HzV AOK Früherkennung pAVK (00044) möglich",
			gnr = "00044",
			action = ActionType.POTENTIAL,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean suggestAokPavkScreening(RuleContext context, Patient patient, Date date) {
		if (patient.hasLeistung(Hzv.WL_AOK.gnr("00045|00046"), context.billingQuartal)) {
			return false;
		}

		if (patient.hasLeistung(Hzv.WL_AOK.gnr("00044"), Quartal.getBisJahresanfang(context.billingQuartal))) {
			return false;
		}

		return patient.hasLeistung(Hzv.WL_AOK.gnr("0000"), context.billingQuartal, date)
				&& patient.hasDiagnoseBeginntMit("I10|I11|I12|I13", "G", context.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit("I70.2", "G", context.billingQuartal)
				&& patient.getAlterAnTag(date) > 60;
	}

	/**
	 * True when a 00044 and a 00046 share the quarter and an I70.2-prefixed diagnosis with G
	 * exists.
	 */
	@Rule(
			name = "HzV AOK Früherkennung pAVK (00044) in 00046 umsetzen",
			gnr = "00044",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean convertAokPavkScreeningTo00046(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("00044"), context.billingQuartal)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("00046"), context.billingQuartal)
				&& patient.hasDiagnoseBeginntMit("I70.2", "G", context.billingQuartal);
	}

	/**
	 * Age below 61 on the service date, the same cut-off as checkAokPavkScreeningAge.
	 */
	@Rule(
			name = "HzV AOK Patient ist zu jung für Statuserhebung pAVK (00045)",
			gnr = "00045",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokPavkStatusAge(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("00045"), context.billingQuartal, date) && patient.getAlterAnTag(date) < 61;
	}

	/**
	 * Requires a 00045 in the billing quarter and counts 00045 over the getBisVorvorjahr range.
	 * The rule is true when that count exceeds one.
	 */
	@Rule(
			name = "HzV AOK Statuserhebung pAVK (00045) ist nur ein Mal abrechenbar",
			gnr = "00045",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.BIS_VORVORJAHR)
	public static boolean checkAokPavkStatusLimit(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("00045"), context.billingQuartal)
				&& patient.getLeistungCount(Hzv.WL_AOK.gnr("00045"), Quartal.getBisVorvorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Quarter-level pairing of 00045 with 00046, on any days.
	 */
	@Rule(
			name = "HzV AOK Statuserhebung pAVK (00045) im Behandlungsfall nicht neben 00046 abrechenbar",
			gnr = "00045",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokPavkStatusWith00046(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("00045"), context.billingQuartal)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("00046"), context.billingQuartal);
	}

	/**
	 * Quarter-level pairing of 00045 with 0004|0005, without comparing LANRs.
	 */
	@Rule(
			name = "HzV AOK Statuserhebung pAVK (00045) ist nur durch Betreuungsarzt abrechenbar",
			gnr = "00045",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokPavkStatusCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("00045"), context.billingQuartal)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("0004|0005"), context.billingQuartal);
	}

	/**
	 * A 00045 with no I70.2-prefixed diagnosis with G in the quarter is flagged.
	 */
	@Rule(
			name = "HzV AOK Statuserhebung pAVK (00045) ohne entsprechende gesicherte Diagnose",
			gnr = "00045",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokPavkStatusDiagnosis(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("00045"), context.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit("I70.2", "G", context.billingQuartal);
	}

	/**
	 * Quarter limit of one for 00046.
	 */
	@Rule(
			name = "HzV AOK Nachkontrolle pAVK (00046) nur ein Mal im Behandlungsfall abrechenbar",
			gnr = "00046",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokPavkFollowUpLimit(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.WL_AOK.gnr("00046"), context.billingQuartal) > 1;
	}

	@Rule(
			name = "HzV AOK Nachkontrolle pAVK (00046) bis zu 4 mal innerhalb der 6 Quartale nach der Früherkennungsuntersuchung pAVK abrechenbar",
			gnr = "00046",
			action = ActionType.POTENTIAL,
			hzv = Hzv.WL_AOK)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ, Quartale.VVVVVQ, Quartale.VVVVVVQ })
	public static boolean suggestAokPavkFollowUp(RuleContext context, Patient patient) {
		// An existing 00046 in the billing quarter ends the check. After that the six preceding
		// quarters are counted: three earlier 00046 still allow a suggestion, and a fourth makes
		// the count exceed 3 and blocks it.
		if (patient.hasLeistung(Hzv.WL_AOK.gnr("00046"), context.billingQuartal)) {
			return false;
		}

		if (patient.getLeistungCount(Hzv.WL_AOK.gnr("00046"), Arrays.asList(context.quartalMinus1, context.quartalMinus2,
				context.quartalMinus3, context.quartalMinus4, context.quartalMinus5, context.quartalMinus6)) > 3) {
			return false;
		}

		// The final conditions are a 0000 in the billing quarter, a 00044 within the six preceding
		// quarters, and an I70.2-prefixed diagnosis with G.
		return patient.hasLeistung(Hzv.WL_AOK.gnr("0000"), context.billingQuartal)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("00044"), Arrays.asList(context.quartalMinus1, context.quartalMinus2,
						context.quartalMinus3, context.quartalMinus4, context.quartalMinus5, context.quartalMinus6))
				&& patient.hasDiagnoseBeginntMit("I70.2", "G", context.billingQuartal);
	}

	@Rule(
			name = "HzV AOK Nachkontrolle pAVK (00046) nur 4 mal innerhalb der 6 Quartale nach der Früherkennungsuntersuchung pAVK abrechenbar",
			gnr = "00046",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ, Quartale.VVVVVQ, Quartale.VVVVVVQ })
	public static boolean checkAokPavkFollowUpQuarterLimit(RuleContext context, Patient patient) {
		// Requires a 00046 in the billing quarter, then counts 00046 in the list of preceding
		// quarters passed here, quartalMinus1 to quartalMinus5. It is true when that count exceeds
		// 4.
		return patient.hasLeistung(Hzv.WL_AOK.gnr("00046"), context.billingQuartal) && patient.getLeistungCount(
				Hzv.WL_AOK.gnr("00046"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3,
						context.quartalMinus4, context.quartalMinus5)) > 4;
	}

	@Rule(
			name = "HzV AOK Nachkontrolle pAVK (00046) ohne 00044 innerhalb der letzten 6 Quartale",
			gnr = "00046",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ, Quartale.VVVVVQ, Quartale.VVVVVVQ })
	public static boolean checkAokPavkFollowUpWithout00044(RuleContext context, Patient patient) {
		// A 00046 is flagged when neither 00044 nor 00045 appears in any of the six preceding
		// quarters. An entry in the billing quarter itself does not count.
		return patient.hasLeistung(Hzv.WL_AOK.gnr("00046"), context.billingQuartal)
				&& !patient.hasLeistung(Hzv.WL_AOK.gnr("00044|00045"),
						Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3,
								context.quartalMinus4, context.quartalMinus5, context.quartalMinus6));
	}

	/**
	 * Quarter-level pairing of 00046 with 0004|0005, without comparing LANRs.
	 */
	@Rule(
			name = "HzV AOK Nachkontrolle pAVK (00046) ist nur durch Betreuungsarzt abrechenbar",
			gnr = "00046",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokPavkFollowUpCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("00046"), context.billingQuartal)
				&& patient.hasLeistung(Hzv.WL_AOK.gnr("0004|0005"), context.billingQuartal);
	}

	/**
	 * A 00046 with no I70.2-prefixed diagnosis with G in the quarter is flagged.
	 */
	@Rule(
			name = "HzV AOK Nachkontrolle pAVK (00046) ohne entsprechende gesicherte Diagnose",
			gnr = "00046",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokPavkFollowUpDiagnosis(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("00046"), context.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit("I70.2", "G", context.billingQuartal);
	}

	/**
	 * Per-day limit of one for 2005.
	 */
	@Rule(
			name = "HzV AOK Postoperative hausärztliche Betreuung (2005) nur ein Mal am Behandlungstag abrechenbar",
			gnr = "2005",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokPostoperativeVisitDaily(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.WL_AOK.gnr("2005"), context.billingQuartal, date) > 1;
	}

	/**
	 * code is the concrete service code picked by the 89* pattern. The rule fires when that code
	 * is billed and no diagnosis starting with Z2 marked G exists in the quarter. It then fills
	 * the two name parameters before returning true.
	 */
	@Rule(
			name = "Impfziffer {Impfung} ohne gesicherte Impfdiagnose {Diagnose}",
			gnr = "89*",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkVaccinationDiagnosis(RuleContext context, Patient patient, Action action, String code) {
		if (patient.hasLeistung(Hzv.WL_AOK.gnr(code), context.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit("Z2", "G", context.billingQuartal)) {

			// Reverse lookup through diagnosisVaccineCodes. contains tests substrings of the
			// pipe-joined value, so 89113 also matches inside 89113A. When several keys match,
			// HashMap order decides which one findFirst returns. With no match, or with the table
			// still empty, the fallback text is used.
			String diagnosisName = diagnosisVaccineCodes.entrySet().stream()
					.filter(entry -> entry.getValue().contains(code))
					.map(Map.Entry::getKey)
					.findFirst()
					.orElse("(keine passende Diagnose)");

			// A code missing from vaccineDescriptions produces the code followed by a single
			// space.
			String vaccineName = code + " " + vaccineDescriptions.getOrDefault(code, "");

			// The parameter names Diagnose and Impfung are the same words as the placeholders in
			// this rule's name.
			action.setParameter("Diagnose", diagnosisName);
			action.setParameter("Impfung", vaccineName);

			return true;
		}
		return false;
	}

	/**
	 * The gnr list contains more diagnoses than diagnosisVaccineCodes has keys, so several of
	 * them, such as U11.9 or Z29.8, can only end at the first null return.
	 */
	@Rule(
			name = "gesicherte Impfdiagnose {input} ohne Impfziffer",
			gnr = "U11.9|Z23.0|Z23.1|Z23.5|Z23.6|Z23.7|Z23.8|Z24.0|Z24.1|Z24.2|Z24.3|Z24.4|Z24.5|Z24.6|Z25.1|Z25.8|Z27.1|Z27.3|Z27.4|Z27.8|Z29.8",
			action = ActionType.UEBERPRUEFEN, apk = ApkModus.U_UNTERSUCHUNG,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static String suggestVaccinationCode(RuleContext context, Patient patient, String code) {
		// An unknown diagnosis maps to an empty string, and the isEmpty check turns that into null
		// before any patient data is read.
		String orDefault = diagnosisVaccineCodes.getOrDefault(code, "");
		if (orDefault.isEmpty()) {
			return null;
		}

		// All three must hold: a Schein in the billing quarter, the diagnosis as a G-marked prefix
		// match, and none of the mapped service codes billed.
		if (patient.hasScheinInQuartal(context.billingQuartal)
				&& patient.hasDiagnoseBeginntMit(code, "G", context.billingQuartal)
				&& !patient.hasLeistung(Hzv.WL_AOK.gnr(orDefault), context.billingQuartal)) {
			// The result is the mapped list with / instead of |. For example, Z25.1 yields
			// 89111/89112.
			return orDefault.replace("|", "/");
		}
		return null;
	}

	/**
	 * Any 88192 matched through Hzv.WL_AOK.gnr in the billing quarter makes the rule true, with no
	 * further condition.
	 */
	@Rule(
			name = "HzV AOK die Kennzeichnungsziffer (88192) ist nur im KV-Schein abzurechnen, nicht im HzV-Schein",
			gnr = "88192",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkPseudoCodeNotInKvSchein(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.WL_AOK.gnr("88192"), context.billingQuartal);
	}

	@Rule(
			name = "HzV AOK die lebenslangen Arztnummern im HzV-Schein und im KV-Schein sollten der gleiche Betreuungsarzt sein",
			gnr = "88192",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkPseudoCodeCareDoctorMatch(RuleContext context, Patient patient) {
		// Unlike the rule above, 88192 is looked up here as a plain code, not through
		// Hzv.WL_AOK.gnr.
		if (patient.hasLeistung("88192", context.billingQuartal)) {
			// getAPK is called with false, the billing quarter, 1L and a gnrIn predicate. The same
			// call shape is used below for the other LANR.
			String lanr = patient.getAPK(false, context.billingQuartal, 1L, LeistungPredicates.gnrIn("88192")).getLanr();
			String otherLanr = null;
			// 0000 takes precedence. The 0001 entry is only consulted when the quarter has no
			// 0000.
			if (patient.hasLeistung(Hzv.WL_AOK.gnr("0000"), context.billingQuartal)) {
				otherLanr = patient.getAPK(false, context.billingQuartal, 1L, LeistungPredicates.gnrIn(Hzv.WL_AOK.gnr("0000"))).getLanr();
			} else if (patient.hasLeistung(Hzv.WL_AOK.gnr("0001"), context.billingQuartal)) {
				otherLanr = patient.getAPK(false, context.billingQuartal, 1L, LeistungPredicates.gnrIn(Hzv.WL_AOK.gnr("0001"))).getLanr();
			}

			// With neither 0000 nor 0001, otherLanr stays null and the result is false. Otherwise
			// the rule is true only when the two LANRs differ.
			return otherLanr != null && !otherLanr.equals(lanr);
		}
		return false;
	}

	/**
	 * This rule has no hzv attribute, and it looks up 0000 as a plain code. code is one of 03001
	 * to 03005 from the gnr list and is matched with hasLeistungBeginntMit, so both entries must
	 * exist in the billing quarter.
	 */
	@Rule(
			name = "HzV AOK eine Doppelabrechnung von Betreuungspauschale (0000) im HzV-Schein und der Versichertenpauschale (0300*) im KV-Schein ist ausgeschlossen",
			gnr = "03001|03002|03003|03004|03005",
			action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkBetreuungVersichertenDuplicate(RuleContext context, Patient patient, String code) {
		return patient.hasLeistung("0000", context.billingQuartal) && patient.hasLeistungBeginntMit(code, context.billingQuartal);
	}

	@Rule(
			name = "HzV AOK für Patienten welche mit der Pseudoziffer 88192 gekennzeichnet wurden HzV-Schein anlegen und Pauschale ansetzen",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ })
	public static String suggestPseudoCodeHzvFlatRate(RuleContext context, Patient patient) {

		// Proceeds only when the quarter has none of 0000|0001|0002|0004 and does have a plain
		// 88192. Otherwise it returns null.
		if (!patient.hasLeistung(Hzv.WL_AOK.gnr("0000|0001|0002|0004"), context.billingQuartal)
				&& patient.hasLeistung("88192", context.billingQuartal)) {

			// A 0000 in either of the two preceding quarters selects 0000 at once.
			if (patient.hasLeistung(Hzv.WL_AOK.gnr("0000"),
					Arrays.asList(context.quartalMinus1, context.quartalMinus2))) {
				return "0000";
			} else if (!patient.hasLeistung(Hzv.WL_AOK.gnr("0001"),
					Arrays.asList(context.quartalMinus1, context.quartalMinus2))
					&& !patient.hasDiagnose("Z51.5", true, context.billingQuartal)) {
				return "0000";
			}

			// Reached when an earlier 0001 or a current Z51.5 exists. For example, a patient with
			// Z51.5 and no earlier 0000 gets 0001.
			return "0001";
		}
		return null;
	}

	@Rule(
			name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich",
			gnr = "01480",
			action = ActionType.POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean checkOrganDonationCounselingBiennial(RuleContext context, Patient patient, Action action) {
		// Patients flagged as HzV in the billing quarter are excluded first, so this rule only
		// applies to other patients who still carry a 0000 matched through Hzv.WL_AOK.gnr.
		if (context.isHzvPatientInBillingQuartal(patient)) {
			return false;
		}

		if (!patient.hasLeistung(Hzv.WL_AOK.gnr("0000"), context.billingQuartal)) {
			return false;
		}

		// The APK is attached before the final test, so the action carries it even when the method
		// then returns false.
		action.setAPK(new APK(patient.getLeistung(Hzv.WL_AOK.gnr("0000"), 1L, context.billingQuartal)));

		// 01480 is looked up as a plain code over the getBisVorjahr range. Age is taken at the
		// current system date, not at a service date, and must be above 13.
		return !patient.hasLeistung("01480", Quartal.getBisVorjahr(context.billingQuartal))
				&& patient.getAlterAnTag(new Date()) > 13;
	}

	@Rule(
			name = "HzV AOK Hausärztlich-geriatrisches Basisassessment (03240) eventuell ansetzbar",
			gnr = "03240",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean suggestAokGeriatricAssessment(RuleContext context, Patient patient, Action action) {
		// Requires a 0000 and no 0004|0005 in the billing quarter before the action is touched.
		if (!patient.hasLeistung(Hzv.WL_AOK.gnr("0000"), context.billingQuartal)) {
			return false;
		}

		if (patient.hasLeistung(Hzv.WL_AOK.gnr("0004|0005"), context.billingQuartal)) {
			return false;
		}

		// The APK built from the 0000 entry also supplies the LANR used by the filter below, so
		// this line must come before that check.
		action.setAPK(new APK(patient.getLeistung(Hzv.WL_AOK.gnr("0000"), 1L, context.billingQuartal)));
		String lanr = action.getAPK().getLanr();

		// Only 03240 entries billed by that same LANR in the current or the three preceding
		// quarters block the suggestion. An entry by another doctor does not.
		if (patient.hasLeistung(Hzv.WL_AOK.gnr("03240"), Arrays.asList(context.billingQuartal, context.quartalMinus1,
				context.quartalMinus2, context.quartalMinus3), leistung -> leistung.getLanr().equals(lanr))) {
			return false;
		}

		// Needs one of the listed geriatric diagnoses with the flag true, and an age above 59 at
		// the current system date, so a 60-year-old qualifies.
		return patient.hasDiagnose("E41|F00|F01|F02|F03|F04|F05|F06|F07|F08|F09|F29|F32|F33|F41|F45.41|F69|F79.9|G20.1|G20.2|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G30|G31|G32|G54.6|G81.0|G81.1|H81|H82|I6|M62.50|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R52.2|R53|R54|R63.4|R64|R68.8|U50|U51|Z74|Z99.3",
				true, context.billingQuartal) && patient.getAlterAnTag(new Date()) > 59;
	}

	@Rule(
			name = "HzV AOK Hausärztlich-geriatrisches Basisassessment (03240) ohne geriatrische Diagnose nicht abrechenbar",
			gnr = "03240",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.WL_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAokGeriatricAssessmentNoDiagnosis(RuleContext context, Patient patient) {
		// Uses the same diagnosis list as suggestAokGeriatricAssessment, but passes G instead of
		// true. Any match returns false, and otherwise the result is whether 03240 is billed in
		// the quarter.
		if (patient.hasDiagnose("E41|F00|F01|F02|F03|F04|F05|F06|F07|F08|F09|F29|F32|F33|F41|F45.41|F69|F79.9|G20.1|G20.2|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G30|G31|G32|G54.6|G81.0|G81.1|H81|H82|I6|M62.50|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R52.2|R53|R54|R63.4|R64|R68.8|U50|U51|Z74|Z99.3",
				"G", context.billingQuartal)) {
			return false;
		}

		return patient.hasLeistung(Hzv.WL_AOK.gnr("03240"), context.billingQuartal);
	}

}
