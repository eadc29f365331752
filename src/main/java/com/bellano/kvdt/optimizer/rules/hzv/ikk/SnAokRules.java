/*
 * Holds the checks for patients under the Hzv.SN_AOK contract. Each @Rule method inspects one
 * patient's billed codes, diagnoses and age and returns true, or in one case a non-null string,
 * when it finds the case its rule name describes. The annotation supplies the code, the ActionType
 * and, with daily = true, a Date parameter that limits the check to one treatment date. Two
 * @RulePrerequisite methods gate the rules: initVaccineTables fills the static vaccine maps and
 * checks the KV, and isSnAokPatient tests IK, HzV status and contract. The two vaccine rules read
 * the maps that initVaccineTables fills, so that method has to run before them. Most checks look
 * only at context.billingQuartal; the others widen the window to the previous quarters, or back to
 * the start of the year or the previous year, through Quartal helpers.
 */
package com.bellano.kvdt.optimizer.rules.hzv.ikk;

import com.bellano.kvdt.data.ChronicCodeSets;
import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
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
import java.util.HashMap;
import java.util.Map;

@Rules(RuleCategory.HZV)
public class SnAokRules {

	/**
	 * Rebuilds diagnosisToVaccines from scratch on every call, so a repeated call still leaves
	 * exactly one entry per diagnosis. vaccineNames is only written with put, so repeated calls
	 * overwrite the same keys with the same values. The tables are filled whatever this method
	 * returns; the boolean comes only from ruleContext.isKv with "Sachsen".
	 */
	@RulePrerequisite
	public static boolean initVaccineTables(RuleContext ruleContext) {
		// Without this clear, the lists from an earlier run would stay in the static map, although
		// diagnosisToVaccine would replace each key that is written again.
		diagnosisToVaccines.clear();
		// Each call stores its codes as one pipe-wrapped string, so Z23.5 becomes
		// "|89124A|89124B|89124R|". Both vaccine rules rely on this exact format, one for token
		// search and one for hasLeistung and display.
		diagnosisToVaccine("Z23.5", "89124A", "89124B", "89124R");
		diagnosisToVaccine("Z23.6", "89100A", "89100B", "89100R", "89101A", "89101B", "89101R");
		diagnosisToVaccine("Z23.7", "89116S");
		diagnosisToVaccine("Z23.8", "89103A", "89103B", "89104A", "89104B", "89114", "89114S", "89114Z", "89115A", "89115B", "89115R", "89118A", "89118B", "89119", "89119R", "89120", "89120R");
		diagnosisToVaccine("Z24.0", "89121A", "89121B", "89121R", "89121S", "89122A", "89122B", "89122R");
		diagnosisToVaccine("Z24.1", "89102A", "89102B", "89102R");
		diagnosisToVaccine("Z24.4", "89113", "89113S");
		diagnosisToVaccine("Z24.5", "89123S");
		diagnosisToVaccine("Z24.6", "89105A", "89105B", "89105R", "89105S", "89106A", "89106B", "89106S", "89107A", "89107B", "89107R", "89108A", "89108B", "89108R", "89202A", "89202B", "89202S");
		diagnosisToVaccine("Z25.1", "89111", "89111S", "89112", "89112N", "89112S");
		diagnosisToVaccine("Z25.8", "89110A", "89110B", "89125A", "89125B", "89126A", "89126B", "89127A", "89127B", "89128A", "89128B", "89129A", "89129B");
		diagnosisToVaccine("Z27.1", "89300A", "89300B", "89303", "89303R", "89303S");
		diagnosisToVaccine("Z27.3", "89400", "89400R", "89400S");
		diagnosisToVaccine("Z27.4", "89301", "89301A", "89301B", "89301S");
		diagnosisToVaccine("Z27.8", "89201A", "89201B", "89201R", "89302", "89302R", "89302S", "89401A", "89401B", "89500A", "89500B", "89600A", "89600B");
		// These names feed the {Impfung} text built in vaccinationWithoutDiagnosis. A code listed
		// in diagnosisToVaccines but missing here is still reported, but with an empty name
		// through getOrDefault.
		vaccineNames.put("89100A", "Schutzimpfung Diptherie (Standard)");
		vaccineNames.put("89100B", "Schutzimpfung Diptherie (Standard - letzte Dosis)");
		vaccineNames.put("89100R", "Schutzimpfung Diptherie (Standard - Auffrischung)");
		vaccineNames.put("89101A", "Schutzimpfung: Diphtherie - Sonstige Indikationen");
		vaccineNames.put("89101B", "Schutzimpfung: Diphtherie - Sonstige Indikationen - letzte Dosis");
		vaccineNames.put("89101R", "Schutzimpfung: Diphtherie - Sonstige Indikationen - Auffrischung");
		vaccineNames.put("89102A", "Schutzimpfung: FSME - erste Dosen");
		vaccineNames.put("89102B", "Schutzimpfung: FSME - letzte Dosis");
		vaccineNames.put("89102R", "Schutzimpfung: FSME - Auffrischung");
		vaccineNames.put("89103A", "Schutzimpfung: Haemophilus Influenzae b");
		vaccineNames.put("89103B", "Schutzimpfung: Haemophilus Influenzae b - Säuglinge und Kleinkinder - letzte Dosis");
		vaccineNames.put("89104A", "Haemophilus Influenzae b - Sonstige Indikationen - erste Dosis");
		vaccineNames.put("89104B", "Haemophilus Influenzae b - Sonstige Indikationen - letzte Dosis");
		vaccineNames.put("89105A", "Schutzimpfung: Hepatitis A - erste Dosen");
		vaccineNames.put("89105B", "Schutzimpfung: Hepatitis A - letzte Dosis");
		vaccineNames.put("89105R", "Schutzimpfung: Hepatitis A - Auffrischung");
		vaccineNames.put("89105S", "Satzungsimpfung: Hepatitis A");
		vaccineNames.put("89106A", "Schutzimpfung Hepatitis B (Standard) - erste Dosen");
		vaccineNames.put("89106B", "Schutzimpfung Hepatitis B (Standard) - letzte Dosis");
		vaccineNames.put("89106S", "Satzungsimpfung Hepatitis B");
		vaccineNames.put("89107A", "Schutzimpfung: Hepatitis B - Sonstige Indikationen - erste Dosen");
		vaccineNames.put("89107B", "Schutzimpfung: Hepatitis B - Sonstige Indikationen - letzte Dosis");
		vaccineNames.put("89107R", "Schutzimpfung: Hepatitis B - Sonstige Indikationen - Auffrischung");
		vaccineNames.put("89108A", "Schutzimpfung: Hepatitis B - erste Dosen");
		vaccineNames.put("89108B", "Schutzimpfung: Hepatitis B - letzte Dosis");
		vaccineNames.put("89108R", "Schutzimpfung: Hepatitis B - Auffrischung");
		vaccineNames.put("89110A", "Schutzimpfung: Humane Papillomviren (HPV) - erste Dosen");
		vaccineNames.put("89110B", "Schutzimpfung: Humane Papillomviren (HPV) - letzte Dosis");
		vaccineNames.put("89111", "Schutzimpfung Influenza (Standard)");
		vaccineNames.put("89111S", "Satzungsimpfung Influenza");
		vaccineNames.put("89112", "Indikationsimpfung: Influenza");
		vaccineNames.put("89112S", "Satzungsimpfung: Influenza nasal");
		vaccineNames.put("89113", "Schutzimpfung: Masern Erwachsene");
		vaccineNames.put("89113S", "Satzungsimpfung: Masern");
		vaccineNames.put("89114", "Schutzimpfung: Meningokokken erste Dosis");
		vaccineNames.put("89114S", "Satzungsimpfung: Meningokokken (Serogruppe C)");
		vaccineNames.put("89114Z", "Satzungsimpfung: Meningokokken (Serogruppe B)");
		vaccineNames.put("89115A", "Schutzimpfung: Meningokokken - erste Dosen");
		vaccineNames.put("89115B", "Schutzimpfung: Meningokokken - letzte Dosis");
		vaccineNames.put("89115R", "Schutzimpfung: Meningokokken - Auffrischung");
		vaccineNames.put("89116S", "Satzungsimpfung: Pertussis ");
		vaccineNames.put("89118A", "Schutzimpfung: Pneumokokken - erste Dosen");
		vaccineNames.put("89118B", "Schutzimpfung: Pneumokokken - letzte Dosis");
		vaccineNames.put("89119", "Standardimpfung: Pneumokokken - erste Dosen");
		vaccineNames.put("89119R", "Schutzimpfung: Pneumokokken: Wiederholungsimpfung Patienten über 60 Jahre");
		vaccineNames.put("89120", "Schutzimpfung: Pneumokokken - Kinderindikation");
		vaccineNames.put("89120R", "Schutzimpfung: Pneumokokken - Auffrischung");
		vaccineNames.put("89121A", "Schutzimpfung: Poliomyelitis (Kinderlähmung) - erste Dosen");
		vaccineNames.put("89121B", "Schutzimpfung: Poliomyelitis (Kinderlähmung) - letzte Dosis");
		vaccineNames.put("89121R", "Schutzimpfung: Poliomyelitis (Kinderlähmung) - Auffrischung");
		vaccineNames.put("89121S", "Satzungsimpfung: Poliomyelitis");
		vaccineNames.put("89122A", "Schutzimpfung: Poliomyelitis - erste Dosen");
		vaccineNames.put("89122B", "Schutzimpfung: Poliomyelitis - letzte Dosis");
		vaccineNames.put("89122R", "Schutzimpfung: Poliomyelitis - Auffrischung");
		vaccineNames.put("89123S", "Satzungsimpfung: Röteln");
		vaccineNames.put("89124A", "Tetanus-Impfung - erste Dosis Impfzyklus");
		vaccineNames.put("89124B", "Tetanus-Impfung - letzte Dosis Impfzyklus");
		vaccineNames.put("89124R", "Tetanus-Impfung - Auffrischung");
		vaccineNames.put("89125A", "Varizellenimpfung (Standardimpfung)- Säuglinge, Kinder und Jugendliche bis 17 Jahre - erste Dosen");
		vaccineNames.put("89125B", "Varizellenimpfung (Standardimpfung)- Säuglinge, Kinder und Jugendliche bis 17 Jahre - letzte Dosis");
		vaccineNames.put("89126A", "Indikationsimpfung: Varizellen - erste Dosen");
		vaccineNames.put("89126B", "Indikationsimpfung: Varizellen - letzte Dosis");
		vaccineNames.put("89127A", "Schutzimpfung: Rotaviren - erste Dosen");
		vaccineNames.put("89127B", "Schutzimpfung: Rotaviren - letzte Dosis");
		vaccineNames.put("89128A", "Herpes zoster Standardimpfung (Personen ≥ 60 Jahre) - erste Dosen");
		vaccineNames.put("89128B", "Herpes zoster Standardimpfung (Personen ≥ 60 Jahre) - letzte Dosis");
		vaccineNames.put("89129A", "Indikationsimpfung: Herpes zoster (Personen ≥ 50 Jahre) - erste Dosen");
		vaccineNames.put("89129B", "Indikationsimpfung: Herpes zoster (Personen ≥ 50 Jahre) - letzte Dosis");
		vaccineNames.put("89201A", "Schutzimpfung: Diphtherie, Tetanus (Td) (Erwachsene) - erste Dosen");
		vaccineNames.put("89201B", "Schutzimpfung: Diphtherie, Tetanus (Td) (Erwachsene) - letzte Dosis");
		vaccineNames.put("89201R", "Schutzimpfung: Diphtherie, Tetanus (Td) (Erwachsene) - Auffrischung");
		vaccineNames.put("89202A", "Indikationsimpfung: Hepatitis A und Hepatitis B (HA-HB) - erste Dosen");
		vaccineNames.put("89202B", "Indikationsimpfung: Hepatitis A und Hepatitis B (HA-HB) - letzte Dosis");
		vaccineNames.put("89202S", "Satzungsimpfung: Hepatitis A und B (HA - HB)");
		vaccineNames.put("89300A", "Schutzimpfung: Diphtherie, Pertussis, Tetanus (DTaP) - erste Dosen");
		vaccineNames.put("89300B", "Schutzimpfung: Diphtherie, Pertussis, Tetanus (DTaP) - letzte Dosis");
		vaccineNames.put("89301", "Schutzimpfung: Masern, Mumps, Röteln (MMR)");
		vaccineNames.put("89301A", "Schutzimpfung: Masern, Mumps, Röteln (MMR)");
		vaccineNames.put("89301B", "Schutzimpfung: Masern, Mumps, Röteln (MMR)");
		vaccineNames.put("89301S", "Satzungsimpfung: Masern, Mumps, Röteln (MMR)");
		vaccineNames.put("89302", "Schutzimpfung: Tetanus, Diphterie, Poliomyelitis (TdIPV)");
		vaccineNames.put("89302R", "Schutzimpfung: Tetanus, Diphterie, Poliomyelitis (TdIPV)");
		vaccineNames.put("89302S", "Satzungsimpfung: Tetanus, Diphterie, Poliomyelitis (TdIPV)");
		vaccineNames.put("89303", "Schutzimpfung: Diphtherie, Pertussis, Tetanus (Tdap)");
		vaccineNames.put("89303R", "Schutzimpfung: Diphtherie, Pertussis, Tetanus (Tdap) - Auffrischung");
		vaccineNames.put("89303S", "Satzungsimpfung: Diptherie, Pertussis, Tetanus (Tdap)");
		vaccineNames.put("89400", "Schutzimpfung: Diphtherie, Pertussis, Tetanus, Poliomyelititis (TdapIPV)");
		vaccineNames.put("89400R", "Schutzimpfung: Diphtherie, Pertussis, Tetanus, Poliomyelititis (TdapIPV) - Auffrischung");
		vaccineNames.put("89400S", "Satzungsimpfung: Diphtherie, Pertussis, Tetanus, Poliomyelititis (TdapIPV)");
		vaccineNames.put("89401A", "Schutzimpfung: Masern, Mumps, Röteln, Varizellen (MMRV) - erste Dosen");
		vaccineNames.put("89401B", "Schutzimpfung: Masern, Mumps, Röteln, Varizellen (MMRV) - letzte Dosis");
		vaccineNames.put("89500A", "Schutzimpfung: Diphtherie, Pertussis, Tetanus, Poliomyelitis, Hae-mophilus influenzae Typ b (DtaP-IPVHib) - erste Dosen");
		vaccineNames.put("89500B", "Schutzimpfung: Diphtherie, Pertussis, Tetanus, Poliomyelitis, Hae-mophilus influenzae Typ b (DtaP-IPVHib) - letzte Dosis");
		vaccineNames.put("89600A", "Schutzimpfung: Diphterie, Pertussis, Tetanus, Poliomyelitis, Haemophilus influenzae-b, Hepatitis B (DPTPolioHibHepB) - erste Dosen");
		vaccineNames.put("89600B", "Schutzimpfung: Diphterie, Pertussis, Tetanus, Poliomyelitis, Haemophilus influenzae-b, Hepatitis B (DPTPolioHibHepB) - letzte Dosis");

		// This runs only after both tables are filled, so a false result for another KV does not
		// leave them empty.
		return ruleContext.isKv("Sachsen");
	}

	/**
	 * Pipe-separated IK list passed to Patient.hasIk as one string. Another IK is added by
	 * appending one more pipe-separated entry, the same separator the code lists in this class
	 * use.
	 */
	private static final String aokIks = "105998018|106098317|106198615|107299005|107799614|107999013|108299314";

	/**
	 * True only when all three tests pass: the IK is in aokIks, the context treats the patient as
	 * an HzV patient, and the patient holds the Hzv.SN_AOK contract. Because && short-circuits,
	 * the HzV and contract lookups run only for patients whose IK matches.
	 */
	@RulePrerequisite
	public static boolean isSnAokPatient(RuleContext ruleContext, Patient patient) {
		return patient.hasIk(aokIks) &&
				ruleContext.isHzvPatient(patient) &&
				patient.hasHzvVertrag(Hzv.SN_AOK);
	}

	/**
	 * The count covers the whole billing quarter, so a single 0003 gives 1 and passes. Two entries
	 * give 2 and fire, which marks the surplus for removal under ENTFERNEN.
	 */
	@Rule(name = "HzV AOK PLUS P3-Betreuungspauschale Chroniker (0003) max. 1 Mal im Behandlungsfall abrechenbar",
			gnr = "0003", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ})
	public static boolean chronikerPauschaleMaxOnce(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.SN_AOK.gnr("0003"), context.billingQuartal) > 1;
	}

	/**
	 * Fires when 0003 is billed in the quarter and no 0000 is billed there. The contact only needs
	 * to fall somewhere in the quarter, not on the 0003 date.
	 */
	@Rule(name = "HzV AOK PLUS P3-Betreuungspauschale Chroniker (0003) benötigt mind. einen Arzt-Patienten-Kontakt",
			gnr = "0003", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ})
	public static boolean chronikerRequiresContact(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("0003"), context.billingQuartal) &&
				!patient.hasLeistung(Hzv.SN_AOK.gnr("0000"), context.billingQuartal);
	}

	/**
	 * Compares the doctor number of the 0003 entry with that of the 0004/0005 entry, taking in
	 * each case the entry that getLeistung returns for 1L, and fires when the two are equal. The
	 * two early returns give false whenever either code is absent in the quarter, so getLeistung
	 * is only called once both codes are known to exist there.
	 */
	@Rule(name = "HzV AOK PLUS P3-Betreuungspauschale Chroniker (0003) nur vom Betreuarzt abrechenbar",
			gnr = "0003", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ})
	public static boolean chronikerOnlyByBetreuer(RuleContext context, Patient patient) {
		if (!patient.hasLeistung(Hzv.SN_AOK.gnr("0003"), context.billingQuartal)) {
			return false;
		}
		if (!patient.hasLeistung(Hzv.SN_AOK.gnr("0004|0005"), context.billingQuartal)) {
			return false;
		}
		return patient.getLeistung(Hzv.SN_AOK.gnr("0003"), 1L, context.billingQuartal).getLanr()
				.equals(
						patient.getLeistung(Hzv.SN_AOK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr());
	}

	/**
	 * Fires when 0003 is billed but none of the listed codes is on record with the "G" marker in
	 * the billing quarter. An accepted diagnosis is added by appending it to this pipe-separated
	 * string; the same list is not shared with onkologieNeedsDiagnosis, which keeps its own copy.
	 */
	@Rule(name = "HzV AOK PLUS P3-Betreuungspauschale Chroniker (0003) nur mit entsprechender Diagnose abrechenbar",
			gnr = "0003", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ})
	public static boolean chronikerRequiresDiagnosis(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("0003"), context.billingQuartal) &&
				!patient.hasDiagnose("B18.1|B18.2|B23.8|B24|C15.0|C15.1|C15.2|C15.3|C15.4|C15.5|C15.8|C16.0|C16.1|C16.2|C16.3|C16.4|C16.5|C16.8|C17.0|C17.1|C17.2|C17.3|C17.8|C18.0|C18.1|C18.2|C18.3|C18.4|C18.5|C18.6|C18.7|C18.8|C19|C20|C22.0|C22.1|C22.9|C23|C24.0|C25.0|C25.1|C25.2|C25.3|C25.4|C25.7|C25.8|C26.0|C32.9|C34.0|C34.1|C34.2|C34.3|C34.8|C48.2|C49.0|C49.1|C49.2|C49.3|C49.4|C49.5|C49.6|C49.8|C50.0|C50.1|C50.2|C50.3|C50.4|C50.5|C50.6|C50.8|C50.9|C53.9|C54.1|C54.9|C55|C56|C61|C62.9|C64|C67.0|C67.1|C67.2|C67.3|C67.4|C67.5|C67.6|C67.7|C67.8|C67.9|C68.0|C68.1|C68.8|C68.9|C71.0|C71.1|C71.2|C71.3|C71.4|C71.5|C71.6|C71.7|C71.8|C71.9|C77.0|C77.1|C77.2|C77.3|C77.4|C77.5|C77.8|C77.9|C78.0|C78.2|C78.5|C78.6|C78.7|C78.8|C79.2|C79.3|C79.5|C79.7|C79.81|C79.82|C79.83|C79.84|C79.85|C79.86|C79.88|C80.0|C80.9|C81.9|C82.9|C83.0|C83.3|C84.0|C85.1|C85.9|C90.00|C90.01|C91.00|C91.01|C91.10|C91.11|C92.00|C92.01|C92.10|C92.11|C92.90|C92.91|C95.90|C95.91|D41.0|D41.4|D43.2|D44.3|D46.4|D46.9|D48.1|D48.5|D48.6|D48.9|D59.1|D66|D67|D68.31|D68.32|D68.33|D68.34|D68.35|D68.38|D68.8|D68.9|D69.60|D69.61|D70.3|D70.6|D70.7|E10.20|E10.21|E10.30|E10.31|E10.40|E10.41|E10.50|E10.51|E10.60|E10.61|E10.72|E10.73|E10.74|E10.75|E10.80|E10.81|E10.90|E10.91|E11.20|E11.21|E11.30|E11.31|E11.40|E11.41|E11.50|E11.51|E11.60|E11.61|E11.72|E11.73|E11.74|E11.75|E11.80|E11.81|E11.90|E11.91|E13.90|E13.91|E14.20|E14.21|E14.30|E14.31|E14.40|E14.41|E14.50|E14.51|E14.60|E14.61|E14.72|E14.73|E14.74|E14.75|E14.80|E14.81|E14.90|E14.91|E20.9|E21.0|E21.1|E21.3|E22.1|E23.0|E23.2|E66.01|E66.02|E66.05|E66.11|E66.12|E66.15|E66.21|E66.22|E66.25|E66.81|E66.82|E66.85|E66.91|E66.92|E66.95|E71.3|E72.1|E83.1|E83.30|E83.31|E83.38|E83.39|E84.0|E84.1|E84.80|E84.87|E84.88|E88.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.3|F03|F06.6|F06.8|F06.9|F09|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F10.9|F11.2|F13.2|F19.1|F19.2|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F20.9|F21|F23.9|F25.0|F25.1|F25.2|F25.8|F25.9|F28|F29|F30.8|F31.0|F31.1|F31.3|F31.4|F31.6|F31.7|F31.8|F31.9|F32.0|F32.1|F32.2|F32.3|F32.8|F33.0|F33.1|F33.2|F33.3|F33.4|F33.8|F34.0|F34.1|F34.8|F34.9|F41.2|F45.40|F45.41|F50.00|F50.01|F50.08|F50.2|F60.1|F60.30|F60.31|F60.4|F60.5|F60.6|F60.7|F60.8|F60.9|F61|F62.80|F62.88|F68.8|F69|F90.0|F90.1|F90.9|G10|G12.2|G12.9|G20.00|G20.01|G20.10|G20.11|G20.20|G20.21|G21.0|G21.1|G21.2|G21.3|G21.4|G21.8|G24.3|G24.5|G24.8|G24.9|G25.0|G25.2|G25.80|G25.81|G25.88|G25.9|G30.1|G30.8|G30.9|G31.0|G31.1|G31.2|G31.9|G35.0|G35.10|G35.11|G35.20|G35.21|G35.30|G35.31|G35.9|G37.9|G40.00|G40.01|G40.02|G40.08|G40.09|G40.1|G40.2|G40.3|G40.4|G40.5|G40.6|G40.8|G62.0|G62.1|G62.80|G62.88|G63.2|G71.0|G80.0|G80.1|G80.2|G80.3|G80.4|G80.8|G81.0|G81.1|G82.10|G82.11|G82.12|G82.13|G82.19|G82.20|G82.21|G82.22|G82.23|G82.29|G82.30|G82.31|G82.32|G82.33|G82.39|G82.40|G82.41|G82.42|G82.43|G82.49|G82.50|G82.51|G82.52|G82.53|G82.59|G83.0|G83.1|G83.2|G83.3|G83.40|G83.41|G83.49|G83.5|G83.8|G91.1|G91.9|G93.1|G93.4|G93.80|G95.10|G95.18|G95.9|I05.8|I07.1|I08.0|I10.00|I10.01|I10.10|I10.11|I10.90|I10.91|I11.00|I11.01|I11.90|I11.91|I12.00|I12.01|I12.90|I12.91|I13.00|I13.01|I13.20|I13.21|I13.90|I13.91|I15.00|I15.01|I15.10|I15.11|I15.20|I15.21|I15.80|I15.81|I20.0|I20.1|I20.8|I25.0|I25.10|I25.11|I25.12|I25.13|I25.19|I25.20|I25.21|I25.22|I25.29|I25.5|I25.8|I25.9|I27.0|I27.20|I27.28|I27.9|I34.0|I35.0|I35.1|I35.2|I35.8|I36.1|I38|I42.0|I42.1|I42.2|I42.3|I42.4|I42.5|I42.6|I42.7|I42.80|I42.88|I42.9|I47.1|I47.2|I48.0|I48.1|I48.2|I48.3|I48.4|I50.00|I50.01|I50.11|I50.12|I50.13|I50.14|I50.9|I69.3|I69.4|I69.8|I70.0|I70.1|I70.20|I70.21|I70.22|I70.23|I70.24|I70.25|I70.26|I70.29|I70.8|I70.9|I73.0|I73.1|I73.8|I77.0|I77.1|I77.2|I77.3|I77.4|I77.5|I77.6|I77.8|I85.9|J43.8|J43.9|J44.00|J44.01|J44.02|J44.03|J44.09|J44.10|J44.11|J44.12|J44.13|J44.19|J44.80|J44.81|J44.82|J44.83|J44.89|J44.90|J44.91|J44.92|J44.93|J44.99|J45.0|J45.1|J45.8|J84.0|J84.1|J84.8|K20|K21.0|K21.9|K22.80|K22.88|K50.0|K50.1|K50.9|K51.8|K51.9|K70.3|K73.9|K74.6|M05.80|M05.81|M05.82|M05.83|M05.84|M05.85|M05.86|M05.87|M05.88|M06.00|M06.01|M06.02|M06.03|M06.04|M06.05|M06.06|M06.07|M06.08|M16.0|M16.1|M16.2|M16.3|M16.6|M16.7|M17.0|M17.1|M17.3|M17.4|M17.5|M34.9|M35.3|M35.9|M45.00|M45.01|M45.02|M45.03|M45.04|M45.05|M45.06|M45.07|M45.08|M48.00|M48.01|M48.02|M48.03|M48.04|M48.05|M48.06|M48.07|M48.08|M80.00|M80.01|M80.02|M80.03|M80.04|M80.06|M80.07|M80.08|M80.10|M80.11|M80.12|M80.13|M80.14|M80.15|M80.16|M80.17|M80.18|M80.20|M80.21|M80.22|M80.23|M80.24|M80.25|M80.26|M80.27|M80.28|M80.30|M80.31|M80.32|M80.33|M80.34|M80.35|M80.36|M80.37|M80.38|M80.40|M80.41|M80.42|M80.43|M80.44|M80.45|M80.46|M80.47|M80.48|M80.50|M80.51|M80.52|M80.53|M80.54|M80.55|M80.56|M80.57|M80.58|M80.80|M80.81|M80.82|M80.83|M80.84|M80.85|M80.86|M80.87|M80.88|M81.00|M81.01|M81.02|M81.03|M81.04|M81.05|M81.06|M81.07|M81.08|M81.50|M81.51|M81.52|M81.53|M81.54|M81.55|M81.56|M81.57|M81.58|M81.80|M81.81|M81.82|M81.83|M81.84|M81.85|M81.86|M81.87|M81.88|N08.3|N11.9|N12|N18.1|N18.2|N18.3|N18.4|N18.5|N18.80|N18.89|N19|N31.0|N31.1|N31.2|N31.80|N31.81|N31.82|N31.88|N31.9|Q21.0|Q25.3|T86.10|T86.11|T86.12|T86.19|Z21|Z49.0|Z49.1|Z49.2|Z94.0|Z94.1|Z94.2|Z94.4|Z94.7|Z99.2 ", "G", context.billingQuartal);
	}

	/**
	 * A quarter-wide count of 0004 above 1 reports every case of two or more 0004 entries in the
	 * same quarter.
	 */
	@Rule(name = "HzV AOK PLUS Vertretung eines HzV-Arztes (0004) nur 1 Mal im Behandlungsfall abrechenbar",
			gnr = "0004", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ})
	public static boolean vertretungMaxOnce(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.SN_AOK.gnr("0004"), context.billingQuartal) > 1;
	}

	/**
	 * Daily check that fires only when 0004 and 0005 are both billed on the given date within the
	 * billing quarter. The same pair on different dates of the quarter passes.
	 */
	@Rule(name = "HzV AOK PLUS Zielauftragspauschale (0005) am Behandlungstag nicht neben 0004 abrechenbar",
			gnr = "0005", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean zielauftragNotWith0004Daily(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("0004"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("0005"), context.billingQuartal, date);
	}

	/**
	 * A quarter-wide count above 1, so exactly one Belastungs-EKG is tolerated per quarter.
	 */
	@Rule(name = "HzV AOK PLUS Belastungs-EKG (03321) max. 1 Mal im Behandlungsfall abrechenbar",
			gnr = "03321", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ})
	public static boolean belastungsEkgMaxOnce(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.SN_AOK.gnr("03321"), context.billingQuartal) > 1;
	}

	/**
	 * Same pattern as belastungsEkgMaxOnce, applied to 03322.
	 */
	@Rule(name = "HzV AOK PLUS Langzeit-EKG (03322) max. 1 Mal im Behandlungsfall abrechenbar",
			gnr = "03322", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ})
	public static boolean langzeitEkgMaxOnce(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.SN_AOK.gnr("03322"), context.billingQuartal) > 1;
	}

	/**
	 * Same quarter-wide count above 1, here for the evaluation code 03241.
	 */
	@Rule(name = "HzV AOK PLUS Auswertung Langzeit-EKG (03241) max. 1 Mal im Behandlungsfall abrechenbar",
			gnr = "03241", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ})
	public static boolean langzeitEkgAuswertungMaxOnce(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.SN_AOK.gnr("03241"), context.billingQuartal) > 1;
	}

	/**
	 * The quarter limit is two, so the comparison is > 2: three entries give 3 and fire, two do
	 * not. sonografieAbdomenMaxOnceDaily adds a separate limit of one per date.
	 */
	@Rule(name = "HzV AOK PLUS Sonografie Abdomen (33042) max. 2 Mal im Behandlungsfall abrechenbar",
			gnr = "33042", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ})
	public static boolean sonografieAbdomenMaxTwo(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.SN_AOK.gnr("33042"), context.billingQuartal) > 2;
	}

	/**
	 * A diagnosis beginning with C81 or C96 anywhere in the billing quarter exempts every date.
	 * Otherwise the rule fires on any date that carries both 33042 and 33081.
	 */
	@Rule(name = "HzV AOK PLUS Sonografie Abdomen (33042) neben 33081 nur mit entsprechender Diagnose abrechenbar",
			gnr = "33042", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean sonografieAbdomenNeedsDiagnosis(RuleContext context, Patient patient, Date date) {
		// The exemption is tested over the whole quarter rather than the given date, and before
		// the date lookups, so exempt patients never reach them.
		if (patient.hasDiagnoseBeginntMit("C81|C96", context.billingQuartal)) {
			return false;
		}
		return patient.hasLeistung(Hzv.SN_AOK.gnr("33042"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("33081"), context.billingQuartal, date);
	}

	/**
	 * Age is taken on the service date. A patient who is 49 on the date of the ABI and turns 50
	 * later in the same quarter is still flagged for that date.
	 */
	@Rule(name = "HzV AOK PLUS ABI-Messung nur für Versicherte ab dem vollendeten 50. Lebensjahr abrechenbar",
			gnr = "ABI", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean abiMinAge50(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("ABI"), context.billingQuartal, date) && patient.getAlterAnTag(date) < 50;
	}

	/**
	 * Counts ABI over the billing quarter and the three quarters before it, a window of four
	 * quarters, and fires only if the current quarter itself holds an ABI. Example: one ABI now
	 * and two in quartalMinus2 give a count of 3 and fire; three ABI found only in earlier
	 * quarters are not reported here.
	 */
	@Rule(name = "HzV AOK PLUS ABI-Messung max. 2 Mal pro Versichertenteilnahmejahr abrechenbar",
			gnr = "ABI", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean abiMaxTwoPerYear(RuleContext context, Patient patient) {
		return (patient.hasLeistung(Hzv.SN_AOK.gnr("ABI"), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.SN_AOK.gnr("ABI"),
						Arrays.asList(context.billingQuartal,
								context.quartalMinus1,
								context.quartalMinus2,
								context.quartalMinus3)) > 2
		);
	}

	/**
	 * Fires when 35100 and 35110 fall on the same date; on different dates of the quarter they
	 * pass.
	 */
	@Rule(name = "HzV AOK PLUS Psychosomatik I (35100) am Behandlungstag nicht neben 35110 abrechenbar",
			gnr = "35100", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean psychosomatikINotWith35110(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("35100"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("35110"), context.billingQuartal, date);
	}

	/**
	 * The count for that date must stay at 1, so two 35100 on one day give 2 and fire.
	 */
	@Rule(name = "HzV AOK PLUS Psychosomatik I (35100) max. 1 Mal am Behandlungstag abrechenbar",
			gnr = "35100", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean psychosomatikIMaxOncePerDay(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("35100"), context.billingQuartal, date) > 1;
	}

	/**
	 * Uses equality, not >, so it reports exactly two plain 35110 on a date, the case where the
	 * second should be recoded. Three plain 35110 give 3, and this rule stays silent while the
	 * next rule reports.
	 */
	@Rule(name = "HzV AOK PLUS Psychosomatik II (35110) zweite Intervention als 35110B zu dokumentieren",
			gnr = "35110", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean psychosomatikIISecondIntervention(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("35110"), context.billingQuartal, date) == 2;
	}

	/**
	 * Counts 35110 and 35110B together and fires at exactly 3. Example: 35110, 35110B and one more
	 * 35110 on one date give 3, so the third should become 35110C.
	 */
	@Rule(name = "HzV AOK PLUS Psychosomatik II (35110B) dritte Intervention als 35110C zu dokumentieren",
			gnr = "35110/35110B", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean psychosomatikIIThirdIntervention(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("35110|35110B"), context.billingQuartal, date) == 3;
	}

	/**
	 * The second intervention excludes 35100 on the same date just as plain 35110 does in
	 * psychosomatikINotWith35110.
	 */
	@Rule(name = "HzV AOK PLUS Psychosomatik II zweite Intervention (35110B) am Behandlungstag nicht neben 35100 abrechenbar",
			gnr = "35110B", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean psychosomatikIIBNotWith35100(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("35110B"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("35100"), context.billingQuartal, date);
	}

	/**
	 * The same exclusion of 35100 on one date, extended to the third intervention code.
	 */
	@Rule(name = "HzV AOK PLUS Psychosomatik II dritte Intervention (35110C) am Behandlungstag nicht neben 35100 abrechenbar",
			gnr = "35110C", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean psychosomatikIICNotWith35100(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("35110C"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("35100"), context.billingQuartal, date);
	}

	/**
	 * Per-date count above 1; 35110B is meant to occur once per day.
	 */
	@Rule(name = "HzV AOK PLUS Psychosomatik II zweite Intervention (35110B) max. 1 Mal am Behandlungstag abrechenbar",
			gnr = "35110B", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean psychosomatikIIBMaxOncePerDay(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("35110B"), context.billingQuartal, date) > 1;
	}

	/**
	 * Per-date count above 1 for the third-intervention code.
	 */
	@Rule(name = "HzV AOK PLUS Psychosomatik II dritte Intervention (35110C) max. 1 Mal am Behandlungstag abrechenbar",
			gnr = "35110C", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean psychosomatikIICMaxOncePerDay(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("35110C"), context.billingQuartal, date) > 1;
	}

	/**
	 * 35110B on a date without any plain 35110 that day means the second intervention has no first
	 * one.
	 */
	@Rule(name = "HzV AOK PLUS Psychosomatik II zweite Intervention (35110B) nur neben 35110 abrechenbar",
			gnr = "35110B", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean psychosomatikIIBOnlyWith35110(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("35110B"), context.billingQuartal, date) &&
				!patient.hasLeistung(Hzv.SN_AOK.gnr("35110"), context.billingQuartal, date);
	}

	/**
	 * 35110C needs 35110B on the same date; the link from 35110B back to 35110 is checked by
	 * psychosomatikIIBOnlyWith35110, so the chain 35110, B, C is covered by the pair of rules.
	 */
	@Rule(name = "HzV AOK PLUS Psychosomatik II dritte Intervention (35110C) nur neben 35110B abrechenbar",
			gnr = "35110C", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean psychosomatikIICOnlyWithIIB(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("35110C"), context.billingQuartal, date) &&
				!patient.hasLeistung(Hzv.SN_AOK.gnr("35110B"), context.billingQuartal, date);
	}

	/**
	 * All three conditions must hold: 02300 on the date, at least one of 02301 or 02302 on the
	 * same date, and no diagnosis starting with D22 or T01 carrying the "G" marker anywhere in the
	 * billing quarter.
	 */
	@Rule(name = "HzV AOK PLUS Kleine Chirurgie I (02300) nur mit entsprechender Diagnose neben 02301 / 02302 abrechenbar",
			gnr = "02300", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleineChirurgieINeedsDiagnosis(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("02300"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("02301|02302"), context.billingQuartal, date) &&
				!patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
	}

	/**
	 * Counts every 02300, 02301 and 02302 variant on the date together. Five entries in any mix
	 * pass, and a sixth makes the count 6 and fires.
	 */
	@Rule(name = "HzV AOK PLUS Kleinchirurgischer Eingriff höchstens 5 mal am Behandlungstag abrechenbar",
			gnr = "02300/02301/02302/02300B/02301B/02302B/02300C/02301C/02302C/02300D/02301D/02302D/02300E/02301E/02302E", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleinchirurgischMaxFivePerDay(RuleContext context, Patient patient, String gnr, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("02300|02300B|02300C|02300D|02300E|02301|02301B|02301C|02301D|02301E|02302|02302B|02302C|02302D|02302E"), context.billingQuartal, date) > 5;
	}

	/**
	 * The explicit D22.x and T01.x list with the "G" marker exempts the whole quarter;
	 * kleineChirurgieINeedsDiagnosis instead passes the prefixes D22|T01 to hasDiagnoseBeginntMit.
	 * Without an exemption, any two small-surgery entries of any variant on one date give a count
	 * of 2 and fire.
	 */
	@Rule(name = "HzV AOK PLUS Kleinchirurgischer Eingriff am Behandlungstag mehrfach nebeneinander ohne entsprechende Diagnose nicht abrechenbar",
			gnr = "02300/02301/02302/02300B/02301B/02302B/02300C/02301C/02302C/02300D/02301D/02302D/02300E/02301E/02302E", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleinchirurgischMultipleNeedsDiagnosis(RuleContext context, Patient patient, Date date) {
		// Tested before the daily count so that an exempt patient is never counted.
		if (patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal)) {
			return false;
		}
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("02300|02301|02302|02300B|02301B|02302B|02300C|02301C|02302C|02300D|02301D|02302D|02300E|02301E|02302E"), context.billingQuartal, date) > 1;
	}

	/**
	 * First step of a ladder that renames the n-th 02300 of a day to B, C, D and E. Each step
	 * counts the plain code plus the suffixes already assigned and fires at exactly n. Example:
	 * two plain 02300 give 2 here; once the second is 02300B and a third 02300 is added,
	 * 02300|02300B counts 3 and the C step fires.
	 */
	@Rule(name = "HzV AOK PLUS Kleinchirurgischer Eingriff I (02300) zweiter Eingriff in 02300B umsetzen",
			gnr = "02300", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleineChirurgieISecondToB(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("02300"), context.billingQuartal, date) == 2;
	}
	/**
	 * A B entry is only valid beside plain 02300 on the same date; a lone 02300B fires.
	 */
	@Rule(name = "HzV AOK PLUS Kleine Chirurgie I zweiter Eingriff (02300B) nur neben 02300 abrechenbar",
			gnr = "02300B", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleineChirurgieIBOnlyWith02300(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("02300B"), context.billingQuartal, date) &&
				!patient.hasLeistung(Hzv.SN_AOK.gnr("02300"), context.billingQuartal, date);
	}

	/**
	 * Second step: fires at exactly 3 entries of 02300 and 02300B on the date, so the third entry
	 * should be 02300C.
	 */
	@Rule(name = "HzV AOK PLUS Kleinchirurgischer Eingriff I dritter Eingriff in 02300C umsetzen",
			gnr = "02300/02300B", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleineChirurgieIThirdToC(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("02300|02300B"), context.billingQuartal, date) == 3;
	}

	/**
	 * Third step: 02300, 02300B and 02300C together at exactly 4.
	 */
	@Rule(name = "HzV AOK PLUS Kleinchirurgischer Eingriff I vierter Eingriff in 02300D umsetzen",
			gnr = "02300/02300B/02300C", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleineChirurgieIFourthToD(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("02300|02300B|02300C"), context.billingQuartal, date) == 4;
	}

	/**
	 * Last step: exactly 5 entries of 02300 through 02300D on the date. A sixth 02300 is caught by
	 * the per-day limit in kleinchirurgischMaxFivePerDay, not by this ladder.
	 */
	@Rule(name = "HzV AOK PLUS Kleinchirurgischer Eingriff I fünfter Eingriff in 02300E umsetzen",
			gnr = "02300/02300B/02300C/02300D", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleineChirurgieIFifthToE(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("02300|02300B|02300C|02300D"), context.billingQuartal, date) == 5;
	}

	/**
	 * Each suffix requires its direct predecessor on the same date, so together with
	 * kleineChirurgieIBOnlyWith02300 the chain 02300, B, C, D, E has to be unbroken.
	 */
	@Rule(name = "HzV AOK PLUS Kleine Chirurgie I dritter Eingriff (02300C) nur neben 02300B abrechenbar",
			gnr = "02300C", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleineChirurgieICOnlyWithB(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("02300C"), context.billingQuartal, date) &&
				!patient.hasLeistung(Hzv.SN_AOK.gnr("02300B"), context.billingQuartal, date);
	}

	/**
	 * 02300D without 02300C on that date fires.
	 */
	@Rule(name = "HzV AOK PLUS Kleine Chirurgie I vierter Eingriff (02300D) nur neben 02300C abrechenbar",
			gnr = "02300D", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleineChirurgieIDOnlyWithC(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("02300D"), context.billingQuartal, date) &&
				!patient.hasLeistung(Hzv.SN_AOK.gnr("02300C"), context.billingQuartal, date);
	}

	/**
	 * 02300E without 02300D on that date fires.
	 */
	@Rule(name = "HzV AOK PLUS Kleine Chirurgie I fünfter Eingriff (02300E) nur neben 02300D abrechenbar",
			gnr = "02300E", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleineChirurgieIEOnlyWithD(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("02300E"), context.billingQuartal, date) &&
				!patient.hasLeistung(Hzv.SN_AOK.gnr("02300D"), context.billingQuartal, date);
	}

	/**
	 * Same ladder as for 02300, applied to 02301: exactly two plain 02301 on a date fire this
	 * step.
	 */
	@Rule(name = "HzV AOK PLUS Kleinchirurgischer Eingriff II (02301) zweiter Eingriff in 02301B umsetzen",
			gnr = "02301", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleinchirurgischIISecondToB(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("02301"), context.billingQuartal, date) == 2;
	}

	/**
	 * Counts 02301 and 02301B together and fires at exactly 3.
	 */
	@Rule(name = "HzV AOK PLUS Kleinchirurgischer Eingriff II dritter Eingriff in 02301C umsetzen",
			gnr = "02301/02301B", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleinchirurgischIIThirdToC(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("02301|02301B"), context.billingQuartal, date) == 3;
	}

	/**
	 * Fires at exactly 4 entries of 02301, 02301B and 02301C on the date.
	 */
	@Rule(name = "HzV AOK PLUS Kleinchirurgischer Eingriff II vierter Eingriff in 02301D umsetzen",
			gnr = "02301/02301B/02301C", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleinchirurgischIIFourthToD(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("02301|02301B|02301C"), context.billingQuartal, date) == 4;
	}

	/**
	 * Fires at exactly 5 entries of 02301 through 02301D on the date.
	 */
	@Rule(name = "HzV AOK PLUS Kleinchirurgischer Eingriff II fünfter Eingriff in 02301E umsetzen",
			gnr = "02301/02301B/02301C/02301D", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleinchirurgischIIFifthToE(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("02301|02301B|02301C|02301D"), context.billingQuartal, date) == 5;
	}

	/**
	 * 02301B is only valid beside plain 02301 on the same date.
	 */
	@Rule(name = "HzV AOK PLUS Kleine Chirurgie II zweiter Eingriff (02301B) nur neben 02301 abrechenbar",
			gnr = "02301B", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleineChirurgieIIBOnlyWith02301(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("02301B"), context.billingQuartal, date) &&
				!patient.hasLeistung(Hzv.SN_AOK.gnr("02301"), context.billingQuartal, date);
	}

	/**
	 * 02301C requires 02301B on the date.
	 */
	@Rule(name = "HzV AOK PLUS Kleine Chirurgie II dritter Eingriff (02301C) nur neben 02301B abrechenbar",
			gnr = "02301C", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleineChirurgieIICOnlyWithB(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("02301C"), context.billingQuartal, date) &&
				!patient.hasLeistung(Hzv.SN_AOK.gnr("02301B"), context.billingQuartal, date);
	}

	/**
	 * 02301D requires 02301C on the date.
	 */
	@Rule(name = "HzV AOK PLUS Kleine Chirurgie II vierter Eingriff (02301D) nur neben 02301C abrechenbar",
			gnr = "02301D", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleineChirurgieIIDOnlyWithC(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("02301D"), context.billingQuartal, date) &&
				!patient.hasLeistung(Hzv.SN_AOK.gnr("02301C"), context.billingQuartal, date);
	}

	/**
	 * 02301E requires 02301D on the date.
	 */
	@Rule(name = "HzV AOK PLUS Kleine Chirurgie II fünfter Eingriff (02301E) nur neben 02301D abrechenbar",
			gnr = "02301E", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleineChirurgieIIEOnlyWithD(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("02301E"), context.billingQuartal, date) &&
				!patient.hasLeistung(Hzv.SN_AOK.gnr("02301D"), context.billingQuartal, date);
	}

	/**
	 * Same ladder for 02302: exactly two plain 02302 on one date.
	 */
	@Rule(name = "HzV AOK PLUS Kleinchirurgischer Eingriff III (02302) zweiter Eingriff in 02302B umsetzen",
			gnr = "02302", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleinchirurgischIIISecondToB(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("02302"), context.billingQuartal, date) == 2;
	}

	/**
	 * Counts 02302 and 02302B together and fires at exactly 3.
	 */
	@Rule(name = "HzV AOK PLUS Kleinchirurgischer Eingriff III dritter Eingriff in 02302C umsetzen",
			gnr = "02302/02302B", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleinchirurgischIIIThirdToC(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("02302|02302B"), context.billingQuartal, date) == 3;
	}

	/**
	 * Fires at exactly 4 entries of 02302, 02302B and 02302C.
	 */
	@Rule(name = "HzV AOK PLUS Kleinchirurgischer Eingriff III vierter Eingriff in 02302D umsetzen",
			gnr = "02302/02302B/02302C", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleinchirurgischIIIFourthToD(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("02302|02302B|02302C"), context.billingQuartal, date) == 4;
	}

	/**
	 * Fires at exactly 5 entries of 02302 through 02302D.
	 */
	@Rule(name = "HzV AOK PLUS Kleine Chirurgie III fünfter Eingriff in 02302E umsetzen",
			gnr = "02302/02302B/02302C/02302D", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleineChirurgieIIIFifthToE(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("02302|02302B|02302C|02302D"), context.billingQuartal, date) == 5;
	}

	/**
	 * 02302B is only valid beside plain 02302 on the same date.
	 */
	@Rule(name = "HzV AOK PLUS Kleine Chirurgie III zweiter Eingriff (02302B) nur neben 02302 abrechenbar",
			gnr = "02302B", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleineChirurgieIIIBOnlyWith02302(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("02302B"), context.billingQuartal, date) &&
				!patient.hasLeistung(Hzv.SN_AOK.gnr("02302"), context.billingQuartal, date);
	}

	/**
	 * 02302C requires 02302B on the date.
	 */
	@Rule(name = "HzV AOK PLUS Kleine Chirurgie III dritter Eingriff (02302C) nur neben 02302B abrechenbar",
			gnr = "02302C", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleineChirurgieIIICOnlyWithB(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("02302C"), context.billingQuartal, date) &&
				!patient.hasLeistung(Hzv.SN_AOK.gnr("02302B"), context.billingQuartal, date);
	}

	/**
	 * 02302D requires 02302C on the date.
	 */
	@Rule(name = "HzV AOK PLUS Kleine Chirurgie III vierter Eingriff (02302D) nur neben 02302C abrechenbar",
			gnr = "02302D", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleineChirurgieIIIDOnlyWithC(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("02302D"), context.billingQuartal, date) &&
				!patient.hasLeistung(Hzv.SN_AOK.gnr("02302C"), context.billingQuartal, date);
	}

	/**
	 * 02302E requires 02302D on the date.
	 */
	@Rule(name = "HzV AOK PLUS Kleine Chirurgie III fünfter Eingriff (02302E) nur neben 02302D abrechenbar",
			gnr = "02302E", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean kleineChirurgieIIIEOnlyWithD(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("02302E"), context.billingQuartal, date) &&
				!patient.hasLeistung(Hzv.SN_AOK.gnr("02302D"), context.billingQuartal, date);
	}

	/**
	 * Counts 01731 from the start of the calendar year through Quartal.getBisJahresanfang and
	 * fires above one, but only when the billing quarter itself holds an 01731. Duplicates lying
	 * only in earlier quarters of the year are therefore not reported in this quarter.
	 */
	@Rule(name = "HzV AOK PLUS Krebsfrüherkennung Mann (01731) max. 1 Mal im Kalenderjahr abrechenbar",
			gnr = "01731", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.BIS_JAHRESANFANG})
	public static boolean krebsfrueherkennungMannOncePerYear(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("01731"), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.SN_AOK.gnr("01731"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
	}

	/**
	 * Age is taken on the service date. A 44-year-old who turns 45 later in the quarter still
	 * fires for the earlier date.
	 */
	@Rule(name = "HzV AOK PLUS Krebsfrüherkennung Mann (01731) nur für Versicherten ab 45 Jahre abrechenbar",
			gnr = "01731", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean krebsfrueherkennungMannMinAge45(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("01731"), context.billingQuartal, date) && patient.getAlterAnTag(date) < 45;
	}

	/**
	 * Suggests 01731 when no entry exists since the start of the year. It checks both the
	 * Hzv.SN_AOK.gnr form and the plain code, so a screening billed in either form suppresses the
	 * hint. It then needs a male patient, a 0000 in the quarter and an age above 44 measured on
	 * the current system date rather than on a service date.
	 */
	@Rule(name = "HzV AOK PLUS Krebsfrüherkennung Mann (01731) 1 Mal im Kalenderjahr möglich",
			gnr = "01731", action = ActionType.POTENTIAL, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.BIS_JAHRESANFANG})
	public static boolean krebsMannPossibleOncePerYear(RuleContext context, Patient patient) {
		if (patient.hasLeistung(Hzv.SN_AOK.gnr("01731"), Quartal.getBisJahresanfang(context.billingQuartal))) {
			return false;
		}
		if (patient.hasLeistung("01731", Quartal.getBisJahresanfang(context.billingQuartal))) {
			return false;
		}
		// The sex is compared with equals, so only the exact string "M" counts as male.
		return patient.getGeschlecht().equals("M") &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("0000"), context.billingQuartal) &&
				patient.getAlterAnTag(new Date()) > 44;
	}

	/**
	 * Any Geschlecht other than exactly "M" counts here as not male. The sex test comes first, so
	 * for male patients && skips the billing lookup.
	 */
	@Rule(name = "HzV AOK PLUS Krebsfrüherkennung Mann (01731) nur für männliche Versicherte abrechenbar",
			gnr = "01731", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ})
	public static boolean krebsMannOnlyMale(RuleContext context, Patient patient) {
		return !patient.getGeschlecht().equals("M") && patient.hasLeistung(Hzv.SN_AOK.gnr("01731"), context.billingQuartal);
	}

	/**
	 * Counts 01732 over the range from Quartal.getBisVorjahr and fires above 1, but only if the
	 * billing quarter holds an 01732.
	 */
	@Rule(name = "HzV AOK PLUS Check-up 35 (01732) max. 1 Mal alle 2 Kalenderjahre abrechenbar",
			gnr = "01732", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.BIS_VORJAHR})
	public static boolean checkupOncePerTwoYears(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("01732"), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.SN_AOK.gnr("01732"), Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Suggests a check-up only when all of these hold: neither 01732 nor 01745 is in the billing
	 * quarter, no 01732 appears in the getBisVorjahr range in either code form, a 0000 is billed
	 * now, and the patient is over 34 on the current system date.
	 */
	@Rule(name = "HzV AOK PLUS Check-up 35 (01732) 1 Mal in zwei Kalenderjahren möglich",
			gnr = "01732", action = ActionType.POTENTIAL, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.BIS_VORJAHR})
	public static boolean checkupPossibleInTwoYears(RuleContext context, Patient patient) {
		// 01745 counts here too because hautkrebsNotWithCheckup removes 01745 when both codes
		// share a quarter, so suggesting 01732 beside it would clash.
		if (patient.hasLeistung(Hzv.SN_AOK.gnr("01732|01745"), context.billingQuartal)) {
			return false;
		}
		if (patient.hasLeistung(Hzv.SN_AOK.gnr("01732"), Quartal.getBisVorjahr(context.billingQuartal))) {
			return false;
		}
		if (patient.hasLeistung("01732", Quartal.getBisVorjahr(context.billingQuartal))) {
			return false;
		}
		return patient.hasLeistung(Hzv.SN_AOK.gnr("0000"), context.billingQuartal) &&
				patient.getAlterAnTag(new Date()) > 34;
	}

	/**
	 * Age on the service date below 35 fires; the boundary matches the > 34 test of the suggestion
	 * rule.
	 */
	@Rule(name = "HzV AOK PLUS Check-up 35 (01732) nur für Versicherten ab dem vollendeten 35. Lebensjahr abrechenbar",
			gnr = "01732", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean checkupMinAge35(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("01732"), context.billingQuartal, date) && patient.getAlterAnTag(date) < 35;
	}

	/**
	 * The suggestion for 01745 is blocked by 01732 or 01746 in the billing quarter, and by any
	 * 01745 in the getBisVorjahr range in plain or contract form. It then needs a 0000 now and an
	 * age above 34 on the current date. The 01732 block mirrors hautkrebsNotWithCheckup.
	 */
	@Rule(name = "HzV AOK PLUS Hautkrebsscreening (01745) 1 Mal in zwei Kalenderjahren möglich",
			gnr = "01745", action = ActionType.POTENTIAL, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.BIS_VORJAHR})
	public static boolean hautkrebsPossibleInTwoYears(RuleContext context, Patient patient) {
		if (patient.hasLeistung(Hzv.SN_AOK.gnr("01732"), context.billingQuartal)) {
			return false;
		}
		if (patient.hasLeistung(Hzv.SN_AOK.gnr("01746"), context.billingQuartal)) {
			return false;
		}
		if (patient.hasLeistung(Hzv.SN_AOK.gnr("01745"), Quartal.getBisVorjahr(context.billingQuartal))) {
			return false;
		}
		if (patient.hasLeistung("01745", Quartal.getBisVorjahr(context.billingQuartal))) {
			return false;
		}
		return patient.hasLeistung(Hzv.SN_AOK.gnr("0000"), context.billingQuartal) &&
				patient.getAlterAnTag(new Date()) > 34;
	}

	/**
	 * Same count-above-one pattern over the getBisVorjahr range as checkupOncePerTwoYears, here
	 * for 01745.
	 */
	@Rule(name = "HzV AOK PLUS Hautkrebsscreening (01745) nur 1 Mal alle 2 Kalenderjahre abrechenbar",
			gnr = "01745", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.BIS_VORJAHR})
	public static boolean hautkrebsOncePerTwoYears(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("01745"), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.SN_AOK.gnr("01745"), Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Both codes anywhere in the same billing quarter fire, not only on one date.
	 */
	@Rule(name = "HzV AOK PLUS Hautkrebsscreening (01745) im Behandlungsfall nicht neben 01732 abrechenbar",
			gnr = "01745", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ})
	public static boolean hautkrebsNotWithCheckup(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("01745"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("01732"), context.billingQuartal);
	}

	/**
	 * Age on the service date below 35.
	 */
	@Rule(name = "HzV AOK PLUS Hautkrebsscreening (01745) nur für Versicherten ab dem vollendeten 35. Lebensjahr abrechenbar",
			gnr = "01745", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean hautkrebsMinAge35(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("01745"), context.billingQuartal, date) && patient.getAlterAnTag(date) < 35;
	}

	/**
	 * Suggests iFOBT for ages 50 to 54 on the current date, since > 49 and < 55 leave exactly that
	 * range. No 01737 may be found in the getBisVorjahr range in either code form, and a 0000 must
	 * be billed now.
	 */
	@Rule(name = "HzV AOK PLUS iFOBT (01737) einmal im Kalenderjahr bis zur Vollendung des 55. LJ möglich",
			gnr = "01737", action = ActionType.POTENTIAL, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.BIS_VORJAHR})
	public static boolean ifobtPossibleBefore55(RuleContext context, Patient patient) {
		if (patient.hasLeistung(Hzv.SN_AOK.gnr("01737"), Quartal.getBisVorjahr(context.billingQuartal))) {
			return false;
		}
		if (patient.hasLeistung("01737", Quartal.getBisVorjahr(context.billingQuartal))) {
			return false;
		}
		return patient.hasLeistung(Hzv.SN_AOK.gnr("0000"), context.billingQuartal) &&
				patient.getAlterAnTag(new Date()) > 49 &&
				patient.getAlterAnTag(new Date()) < 55;
	}

	/**
	 * Runs per date but counts over the year through getBisJahresanfang. It fires when more than
	 * one 01737 lies in that range and the age on the given date is 50 to 54. The count does not
	 * depend on the date, so every date of a patient in that age band gets the same result.
	 */
	@Rule(name = "HzV AOK PLUS iFOBT (01737) bis zur Vollendung des 55. LJ nur einmal im Kalenderjahr abrechenbar",
			gnr = "01737", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.BIS_JAHRESANFANG})
	public static boolean ifobtOncePerYearUnder55(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCount(Hzv.SN_AOK.gnr("01737"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1 &&
				patient.getAlterAnTag(date) > 49 &&
				patient.getAlterAnTag(date) < 55;
	}

	/**
	 * Age on the service date below 50 fires for the 01737 on that date.
	 */
	@Rule(name = "HzV AOK PLUS iFOBT (01737) nur für Patienten ab dem Alter von 50 abrechenbar",
			gnr = "01737", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean ifobtMinAge50(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("01737"), context.billingQuartal, date) && patient.getAlterAnTag(date) < 50;
	}

	/**
	 * Same exclusions as ifobtPossibleBefore55 but with only a lower bound: an age above 54 on the
	 * current date.
	 */
	@Rule(name = "HzV AOK PLUS iFOBT (01737) für Patienten ab dem Alter von 55 Jahren ohne Koloskopie alle 2 Kalenderjahre möglich",
			gnr = "01737", action = ActionType.POTENTIAL, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.BIS_VORJAHR})
	public static boolean ifobtPossibleFrom55(RuleContext context, Patient patient) {
		if (patient.hasLeistung(Hzv.SN_AOK.gnr("01737"), Quartal.getBisVorjahr(context.billingQuartal))) {
			return false;
		}
		if (patient.hasLeistung("01737", Quartal.getBisVorjahr(context.billingQuartal))) {
			return false;
		}
		return patient.hasLeistung(Hzv.SN_AOK.gnr("0000"), context.billingQuartal) &&
				patient.getAlterAnTag(new Date()) > 54;
	}

	/**
	 * Needs 01737 on the date, an age above 55 on that date, and more than one 01737 in the
	 * getBisVorjahr range. A patient who is exactly 55 on the date does not meet > 55, so this
	 * rule does not fire for that date.
	 */
	@Rule(name = "HzV AOK PLUS iFOBT (01737) für Patienten ab dem Alter von 55 Jahren ohne Koloskopie nur alle 2 Kalenderjahre abrechenbar",
			gnr = "01737", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.BIS_VORJAHR})
	public static boolean ifobtOlder55OncePerTwoYears(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("01737"), context.billingQuartal, date) &&
				patient.getAlterAnTag(date) > 55 &&
				patient.getLeistungCount(Hzv.SN_AOK.gnr("01737"), Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Fires when 0005 shares a date with any of the six 01100 and 01101 variants listed.
	 */
	@Rule(name = "HzV AOK PLUS Zielauftragspauschale (0005) am Behandlungstag nicht neben Unvorhergesehene Inanspruchnahme I und II abrechenbar",
			gnr = "0005", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean zielauftragNotWithUnvorhergesehene(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("0005"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("01100|01100B|01100C|01101|01101B|01101C"), context.billingQuartal, date);
	}

	/**
	 * Counts 01100, 01100B and 01100C together per date, so any two of them on one day give a
	 * review hint, whatever the mix.
	 */
	@Rule(name = "HzV AOK PLUS Inanspruchnahme zur Unzeit I nur in Ausnahmefällen am Behandlungstag mehrfach abrechenbar",
			gnr = "01100/01100B/01100C", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean unzeitIMultipleDaily(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("01100|01100B|01100C"), context.billingQuartal, date) > 1;
	}

	/**
	 * 01100B is only valid beside plain 01100 on the same date.
	 */
	@Rule(name = "HzV AOK PLUS Inanspruchnahme zur Unzeit I (01100B) (2. am gleichen Tag) nur neben 01100 abrechenbar",
			gnr = "01100B", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean unzeitIBOnlyWith01100(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("01100B"), context.billingQuartal, date) &&
				!patient.hasLeistung(Hzv.SN_AOK.gnr("01100"), context.billingQuartal, date);
	}

	/**
	 * 01100C requires 01100B on the date, which completes the chain 01100, B, C.
	 */
	@Rule(name = "HzV AOK PLUS Inanspruchnahme zur Unzeit I (01100C) (3. am gleichen Tag) nur neben 01100B abrechenbar",
			gnr = "01100C", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean unzeitICOnlyWithB(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("01100C"), context.billingQuartal, date) &&
				!patient.hasLeistung(Hzv.SN_AOK.gnr("01100B"), context.billingQuartal, date);
	}

	/**
	 * Same combined per-date count for the 01101 family: two or more in any mix give a review
	 * hint.
	 */
	@Rule(name = "HzV AOK PLUS Inanspruchnahme zur Unzeit II in Ausnahmefällen am Behandlungstag mehrfach abrechenbar",
			gnr = "01101/01101B/01101C", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean unzeitIIMultipleDaily(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("01101|01101B|01101C"), context.billingQuartal, date) > 1;
	}

	/**
	 * 01101B is only valid beside plain 01101 on the same date.
	 */
	@Rule(name = "HzV AOK PLUS Inanspruchnahme zur Unzeit II (01101B) (2. am gleichen Tag) nur neben 01101 abrechenbar",
			gnr = "01101B", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean unzeitIIBOnlyWith01101(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("01101B"), context.billingQuartal, date) &&
				!patient.hasLeistung(Hzv.SN_AOK.gnr("01101"), context.billingQuartal, date);
	}

	/**
	 * 01101C requires 01101B on the date.
	 */
	@Rule(name = "HzV AOK PLUS Inanspruchnahme zur Unzeit II (01101C) (3. am gleichen Tag) nur neben 01101B abrechenbar",
			gnr = "01101C", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean unzeitIICOnlyWithB(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("01101C"), context.billingQuartal, date) &&
				!patient.hasLeistung(Hzv.SN_AOK.gnr("01101B"), context.billingQuartal, date);
	}

	/**
	 * Exactly two plain 01100 on a date. The companion rule counting 01100|01100B fires at exactly
	 * three, which gives the same renaming ladder as the small-surgery codes.
	 */
	@Rule(name = "HzV AOK PLUS Inanspruchnahme zur Unzeit I (01100) nur 1 Mal am Behandlungstag abrechenbar - in 01100B umsetzen",
			gnr = "01100", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean unzeitIMaxOnceDailySecondToB(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("01100"), context.billingQuartal, date) == 2;
	}

	/**
	 * Counts 01100 and 01100B together and fires at exactly 3, so the third should become 01100C.
	 */
	@Rule(name = "HzV AOK PLUS Inanspruchnahme zur Unzeit I dritte am gleichen Tag in 01100C umsetzen",
			gnr = "01100/01100B", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean unzeitIThirdToC(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("01100|01100B"), context.billingQuartal, date) == 3;
	}

	/**
	 * More than one 01100C on a date fires for removal; the ladder ends at C.
	 */
	@Rule(name = "HzV AOK PLUS Inanspruchnahme zur Unzeit I (01100C) (3. am gleichen Tag) nur 1 Mal am Behandlungstag abrechenbar",
			gnr = "01100C", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean unzeitICMaxOnceDaily(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("01100C"), context.billingQuartal, date) > 1;
	}

	/**
	 * Exactly two plain 01101 on a date.
	 */
	@Rule(name = "HzV AOK PLUS Inanspruchnahme zur Unzeit II (01101) nur 1 Mal am Behandlungstag abrechenbar - in 01101B umsetzen",
			gnr = "01101", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean unzeitIISecondToB(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("01101"), context.billingQuartal, date) == 2;
	}

	/**
	 * Counts 01101 and 01101B together and fires at exactly 3.
	 */
	@Rule(name = "HzV AOK PLUS Inanspruchnahme zur Unzeit II dritte am gleichen Tag in 01101C umsetzen",
			gnr = "01101/01101B", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean unzeitIIThirdToC(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("01101|01101B"), context.billingQuartal, date) == 3;
	}

	/**
	 * More than one 01101C on a date fires for removal.
	 */
	@Rule(name = "HzV AOK PLUS Inanspruchnahme zur Unzeit II (01101C) (3. am gleichen Tag) nur 1 Mal am Behandlungstag abrechenbar",
			gnr = "01101C", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean unzeitIICMaxOnceDaily(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("01101C"), context.billingQuartal, date) > 1;
	}

	/**
	 * Fires whenever 01410 and any 0004 or 0005 appear in the same billing quarter. Unlike
	 * chronikerOnlyByBetreuer, it does not compare doctor numbers.
	 */
	@Rule(name = "HzV AOK PLUS Hausbesuch (01410) nur vom Betreuarzt abrechenbar",
			gnr = "01410", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ})
	public static boolean hausbesuchOnlyByBetreuer(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("01410"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("0004|0005"), context.billingQuartal);
	}

	/**
	 * The per-date count of 01410 must stay at 1.
	 */
	@Rule(name = "HzV AOK PLUS Hausbesuch (01410) nur 1 Mal am Behandlungstag abrechenbar",
			gnr = "01410", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean hausbesuchMaxOnceDaily(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("01410"), context.billingQuartal, date) > 1;
	}

	/**
	 * Same quarter-wide pairing with 0004 or 0005 as hausbesuchOnlyByBetreuer, for 01413.
	 */
	@Rule(name = "HzV AOK PLUS Mitbesuch (01413) nur vom Betreuarzt abrechenbar",
			gnr = "01413", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ})
	public static boolean mitbesuchOnlyByBetreuer(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("01413"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("0004|0005"), context.billingQuartal);
	}

	/**
	 * The per-date count of 01413 must stay at 1.
	 */
	@Rule(name = "HzV AOK PLUS Mitbesuch (01413) nur 1 Mal am Behandlungstag abrechenbar",
			gnr = "01413", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean mitbesuchMaxOnceDaily(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("01413"), context.billingQuartal, date) > 1;
	}

	/**
	 * The annotation names WPA|WPB|WPC as gnr, while the check looks for 01413 together with any
	 * of those codes on the same date.
	 */
	@Rule(name = "HzV AOK PLUS Mitbesuch (01413) am Behandlungstag nicht neben WPA|WPB|WPC abrechenbar",
			gnr = "WPA|WPB|WPC", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean mitbesuchNotWithWegepauschale(RuleContext context, Patient patient, String leistung, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("01413"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("WPA|WPB|WPC"), context.billingQuartal, date);
	}

	/**
	 * 01413 and 0004 on the same date fire; on different dates of the quarter they pass.
	 */
	@Rule(name = "HzV AOK PLUS Mitbesuch (01413) am Behandlungstag nicht neben 0004 abrechenbar",
			gnr = "01413", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean mitbesuchNotWith0004(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("01413"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("0004"), context.billingQuartal, date);
	}

	/**
	 * Fires when 01411 and 0005 share a date.
	 */
	@Rule(name = "HzV AOK PLUS Zielauftragspauschale (0005) nicht neben Dringender Besuch (01411)abrechenbar",
			gnr = "0005", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean zielauftragNotWithDringenderBesuch(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("01411"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("0005"), context.billingQuartal, date);
	}

	/**
	 * The per-date count of 01411 must stay at 1.
	 */
	@Rule(name = "HzV AOK PLUS Dringender Besuch (01411) max. 1 Mal am Behandlungstag abrechenbar",
			gnr = "01411", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean dringenderBesuchMaxOnceDaily(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("01411"), context.billingQuartal, date) > 1;
	}

	/**
	 * Fires when WPA shares a date with WPB or WPC; the following four rules check the same
	 * combinations pair by pair with their own gnr.
	 */
	@Rule(name = "HzV AOK PLUS Wegepauschale A (WPA) am Behandlungstag nicht neben WPB|WPC abrechenbar",
			gnr = "WPA", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean wegepauschaleANotWithBC(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("WPA"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("WPB|WPC"), context.billingQuartal, date);
	}

	/**
	 * The pair test is symmetric, so it fires on the same dates as wegepauschaleANotWithBC
	 * whenever WPB is the partner.
	 */
	@Rule(name = "HzV AOK PLUS Wegepauschale B (WPB) am Behandlungstag nicht neben WPA abrechenbar",
			gnr = "WPB", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean wegepauschaleBNotWithA(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("WPA"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("WPB"), context.billingQuartal, date);
	}

	/**
	 * WPB and WPC on one date.
	 */
	@Rule(name = "HzV AOK PLUS Wegepauschale B (WPB) am Behandlungstag nicht neben WPC abrechenbar",
			gnr = "WPB", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean wegepauschaleBNotWithC(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("WPC"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("WPB"), context.billingQuartal, date);
	}

	/**
	 * WPA and WPC on one date, checked under the WPC code.
	 */
	@Rule(name = "HzV AOK PLUS Wegepauschale C (WPC) am Behandlungstag nicht neben WPA abrechenbar",
			gnr = "WPC", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean wegepauschaleCNotWithA(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("WPA"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("WPC"), context.billingQuartal, date);
	}

	/**
	 * WPB and WPC on one date, checked under the WPC code; it covers the same pair as
	 * wegepauschaleBNotWithC.
	 */
	@Rule(name = "HzV AOK PLUS Wegepauschale C (WPC) am Behandlungstag nicht neben WPB abrechenbar",
			gnr = "WPC", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean wegepauschaleCNotWithB(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("WPC"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("WPB"), context.billingQuartal, date);
	}

	/**
	 * Uses the same four-quarter window as abiMaxTwoPerYear: the billing quarter plus three
	 * previous ones, with a count above 2 firing only if the current quarter has 03240.
	 */
	@Rule(name = "HzV AOK PLUS Geriatrie Basisassessment (03240) höchstens 2 Mal im Versichertenteilnahmejahr abrechenbar",
			gnr = "03240", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean geriatrieMaxTwoPerYear(RuleContext context, Patient patient) {
		return (patient.hasLeistung(Hzv.SN_AOK.gnr("03240"), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.SN_AOK.gnr("03240"),
						Arrays.asList(context.billingQuartal,
								context.quartalMinus1,
								context.quartalMinus2,
								context.quartalMinus3)) > 2
		);
	}

	/**
	 * Fires on a date with 03240 when the age that day is below 60.
	 */
	@Rule(name = "HzV AOK PLUS Geriatrie Basisassessment (03240) nur für Patienten ab 61. Lebensjahr abrechenbar",
			gnr = "03240", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean geriatrieMinAge61(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("03240"), context.billingQuartal, date) && patient.getAlterAnTag(date) < 60;
	}

	/**
	 * Fires when 0001 and any 0004 or 0005 appear in the same billing quarter, without comparing
	 * doctors.
	 */
	@Rule(name = "HzV AOK PLUS Betreuung von Palliativpatienten (0001) nur durch den Betreuarzt abrechenbar",
			gnr = "0001", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ})
	public static boolean palliativOnlyByBetreuer(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("0001"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("0004|0005"), context.billingQuartal);
	}

	/**
	 * The per-date count of 0001 must stay at 1.
	 */
	@Rule(name = "HzV AOK PLUS Betreuung von Palliativpatienten (0001) max. 1 Mal am Behandlungstag abrechenbar",
			gnr = "0001", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean palliativMaxOnceDaily(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("0001"), context.billingQuartal, date) > 1;
	}

	/**
	 * 0001 billed in the quarter with no 0000 anywhere in that quarter.
	 */
	@Rule(name = "HzV AOK PLUS Betreuung von Palliativpatienten (0001) benötigt im Behandlungsfall mind. einen Arzt-Patienten-Kontakt",
			gnr = "0001", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ})
	public static boolean palliativNeedsContact(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("0001"), context.billingQuartal) &&
				!patient.hasLeistung(Hzv.SN_AOK.gnr("0000"), context.billingQuartal);
	}

	/**
	 * Only Z51.5 with the "G" marker in the billing quarter satisfies the diagnosis requirement.
	 */
	@Rule(name = "HzV AOK PLUS Betreuung von Palliativpatienten (0001) ohne entsprechende Diagnose nicht abrechenbar",
			gnr = "0001", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ})
	public static boolean palliativNeedsDiagnosis(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("0001"), context.billingQuartal) &&
				!patient.hasDiagnose("Z51.5", "G", context.billingQuartal);
	}

	/**
	 * The same test as palliativNeedsContact with the operands swapped; && makes the order
	 * irrelevant to the result.
	 */
	@Rule(name = "HzV AOK PLUS Onkologische Betreuungspauschale (0002) benötigt im Behandlungsfall mind. einen Arzt-Patienten-Kontakt",
			gnr = "0002", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ})
	public static boolean onkologieNeedsContact(RuleContext context, Patient patient) {
		return !patient.hasLeistung(Hzv.SN_AOK.gnr("0000"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("0002"), context.billingQuartal);
	}

	/**
	 * A quarter-wide count of 0002 above 1.
	 */
	@Rule(name = "HzV AOK PLUS Onkologische Betreuungspauschale (0002) max. 1 Mal im Behandlungsfall abrechenbar",
			gnr = "0002", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ})
	public static boolean onkologieMaxOnce(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.SN_AOK.gnr("0002"), context.billingQuartal) > 1;
	}

	/**
	 * Same quarter-wide pairing with 0004 or 0005 as the other Betreuarzt rules.
	 */
	@Rule(name = "HzV AOK PLUS Onkologische Betreuungspauschale (0002) nur vom Betreuarzt abrechenbar",
			gnr = "0002", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ})
	public static boolean onkologieOnlyByBetreuer(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("0002"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("0004|0005"), context.billingQuartal);
	}

	/**
	 * Fires when 0002 is billed and none of the listed codes carries the "G" marker in the
	 * quarter. This list also holds entries ending in "-", such as C80.-, next to the full codes;
	 * they are passed to hasDiagnose unchanged.
	 */
	@Rule(name = "HzV AOK PLUS Onkologische Betreuungspauschale (0002) ohne entsprechende Diagnose nicht abrechenbar",
			gnr = "0002", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ})
	public static boolean onkologieNeedsDiagnosis(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("0002"), context.billingQuartal) &&
				!patient.hasDiagnose("C15.0|C15.1|C15.2|C15.3|C15.4|C15.5|C15.8|C16.0|C16.1|C16.2|C16.3|C16.4|C16.5|C16.8|C17.0|C17.1|C17.2|C17.3|C17.8|C18.0|C18.1|C18.2|C18.3|C18.4|C18.5|C18.6|C18.7|C18.8|C19|C20|C22.0|C22.1|C22.9|C23|C24.0|C25.0|C25.1|C25.2|C25.3|C25.4|C25.7|C25.8|C26.0|C32.9|C34.0|C34.1|C34.2|C34.3|C34.8|C48.2|C49.0|C49.1|C49.2|C49.3|C49.4|C49.5|C49.6|C49.8|C50.0|C50.1|C50.2|C50.3|C50.4|C50.5|C50.6|C50.8|C50.9|C53.9|C54.1|C54.9|C55|C56|C61|C62.9|C64|C67.0|C67.1|C67.2|C67.3|C67.4|C67.5|C67.6|C67.7|C67.8|C67.9|C68.0|C68.1|C68.8|C68.9|C71.0|C71.1|C71.2|C71.3|C71.4|C71.5|C71.6|C71.7|C71.8|C71.9|C77.0|C77.1|C77.2|C77.3|C77.4|C77.5|C77.8|C77.9|C78.0|C78.2|C78.5|C78.6|C78.7|C78.8|C79.2|C79.3|C79.5|C79.7|C79.8-|C79.81|C79.82|C79.83|C79.84|C79.85|C79.86|C79.88|C80.-|C80.0|C80.9|C81.9|C82.9|C83.0|C83.3|C84.0|C85.1|C85.9|C90.0-|C90.00|C90.01|C91.0-|C91.00|C91.01|C91.1-|C91.10|C91.11|C92.0-|C92.00|C92.01|C92.1-|C92.10|C92.11|C92.9-|C92.90|C92.91|C95.9-|C95.90|C95.91|D41.0|D41.4|D43.2|D44.3|D46.4|D46.9|D48.1|D48.5|D48.6|D48.9|D59.1-|D59.10|D59.18|D66|D67|D68.3-|D68.31|D68.32|D68.38|D68.8|D68.9|D69.6-|D69.60|D69.61|D70.3|D70.6|D70.7", "G", context.billingQuartal);
	}

	/**
	 * Fires when 01490 and any 0004 or 0005 share the billing quarter.
	 */
	@Rule(name = "HzV AOK PLUS Zuschlag für Besuche bei Palliativpatienten (01490) ist nur durch Betreuungsarzt abrechenbar",
			gnr = "01490", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ})
	public static boolean palliativZuschlagOnlyByBetreuer(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("01490"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("0004|0005"), context.billingQuartal);
	}

	/**
	 * More than ten 01490 in the billing quarter: the eleventh entry makes the count 11 and fires.
	 */
	@Rule(name = "HzV AOK PLUS Zuschlag für Besuche bei Palliativpatienten (01490) max. 10 Mal pro Quartal abrechenbar",
			gnr = "01490", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ})
	public static boolean palliativZuschlagMaxTen(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.SN_AOK.gnr("01490"), context.billingQuartal) > 10;
	}

	/**
	 * The per-date count of 01490 must stay at 1.
	 */
	@Rule(name = "HzV AOK PLUS Zuschlag für Besuche bei Palliativpatienten (01490) nur 1 Mal am Behandlungstag abrechenbar",
			gnr = "01490", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean palliativZuschlagMaxOnceDaily(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("01490"), context.billingQuartal, date) > 1;
	}

	/**
	 * A quarter-wide check: 0001 anywhere in the quarter is enough, even on a different date than
	 * 01490.
	 */
	@Rule(name = "HzV AOK PLUS Zuschlag für Besuche bei Palliativpatienten (01490) im Behandlungsfall nur neben 0001 abrechenbar",
			gnr = "01490", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ})
	public static boolean palliativZuschlagOnlyWith0001(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("01490"), context.billingQuartal) &&
				!patient.hasLeistung(Hzv.SN_AOK.gnr("0001"), context.billingQuartal);
	}

	/**
	 * 01490 on a date needs at least one of the visit codes 01410, 01411 or 01413 on that same
	 * date.
	 */
	@Rule(name = "HzV AOK PLUS Zuschlag für Besuche bei Palliativpatienten (01490) am Behandlungstag nur neben 01410|01411|01413 abrechenbar",
			gnr = "01490", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean palliativZuschlagOnlyWithVisit(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("01490"), context.billingQuartal, date) &&
				!patient.hasLeistung(Hzv.SN_AOK.gnr("01410|01411|01413"), context.billingQuartal, date);
	}

	/**
	 * Unlike the rules above, this annotation sets no hzv and uses the gnr pattern "89*". The
	 * String parameter quartal is used as the vaccine code: it goes to hasLeistung as the code and
	 * serves as the lookup key in both maps.
	 */
	@Rule(name = "Impfziffer {Impfung} ohne gesicherte Impfdiagnose {Diagnose}",
			gnr = "89*", action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean vaccinationWithoutDiagnosis(RuleContext context, Patient patient, Action action, String quartal) {
		// Only a code billed in the billing quarter goes further; otherwise the method returns
		// false.
		if (patient.hasLeistung(quartal, context.billingQuartal)) {
			// Reverse lookup: scans diagnosisToVaccines for the value containing "|code|", so the
			// delimiters keep 89114 from matching inside |89114S|. HashMap iteration order is
			// unspecified, so findFirst gives a fixed answer only while each code is listed under
			// one diagnosis. A code under no diagnosis yields "(keine passende Diagnose)", which
			// is then passed to hasDiagnose like any code.
			String diag = diagnosisToVaccines.entrySet().stream()
					.filter(e -> e.getValue().contains("|" + quartal + "|"))
					.map(Map.Entry::getKey)
					.findFirst()
					.orElse("(keine passende Diagnose)");
			// Label for the {Impfung} placeholder: the code, a space and the name, or just the
			// code and a space when vaccineNames has no entry.
			String impfung = quartal + " " + vaccineNames.getOrDefault(quartal, "");
			// The boolean form of hasDiagnose is used here, not the "G" marker form of the other
			// diagnosis checks.
			if (patient.hasDiagnose(diag, true, context.billingQuartal)) {
				return false;
			}
			// The parameters are set only on the path that reports, filling {Diagnose} and
			// {Impfung} in the rule name.
			action.setParameter("Diagnose", diag);
			action.setParameter("Impfung", impfung);
			return true;
		}
		return false;
	}

	/**
	 * Driven by a diagnosis code rather than a service code: the gnr list holds exactly the keys
	 * of diagnosisToVaccines, and apk is set to ApkModus.U_UNTERSUCHUNG. It returns null when
	 * there is nothing to report and otherwise the expected vaccine codes as text.
	 */
	@Rule(name = "gesicherte Impfdiagnose {input} ohne Impfziffer", gnr = "Z23.5|Z23.6|Z23.7|Z23.8|Z24.0|Z24.1|Z24.4|Z24.5|Z24.6|Z25.1|Z25.8|Z27.1|Z27.3|Z27.4|Z27.8", apk = ApkModus.U_UNTERSUCHUNG, action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static String vaccinationMissingForDiagnosis(RuleContext context, Patient patient, String code) {
		// Before initVaccineTables has run, or for a code not in the table, this yields "" and the
		// method returns null.
		String expected = diagnosisToVaccines.getOrDefault(code, "");
		if (expected.isEmpty()) {
			return null;
		}
		// All three must hold: a Schein in the billing quarter, a diagnosis beginning with the
		// code and carrying the "G" marker, and none of the mapped vaccine codes billed. The
		// pipe-wrapped string is passed to hasLeistung as stored.
		if (patient.hasScheinInQuartal(context.billingQuartal) &&
				patient.hasDiagnoseBeginntMit(code, "G", context.billingQuartal) &&
				!patient.hasLeistung(expected, context.billingQuartal)) {
			// Pipes become slashes for display, the outer delimiters included: Z23.5 yields
			// "/89124A/89124B/89124R/".
			return expected.replace("|", "/");
		}
		return null;
	}


	/**
	 * Maps a diagnosis code to its pipe-wrapped vaccine code list. It is written only by
	 * diagnosisToVaccine and cleared at the start of initVaccineTables; being static, its content
	 * is shared by every use of the class.
	 */
	private static final Map<String, String> diagnosisToVaccines = new HashMap<>();
	/**
	 * Maps a vaccine code to its display name, read through getOrDefault in
	 * vaccinationWithoutDiagnosis.
	 */
	private static final Map<String, String> vaccineNames = new HashMap<>();

	/**
	 * Adds a leading and a trailing pipe so every code, the first and last included, can be found
	 * by searching for "|code|". A second call with the same diagnosis replaces the earlier list.
	 */
	private static void diagnosisToVaccine(String diagnosis, String ... vaccines) {
		diagnosisToVaccines.put(diagnosis, "|" + String.join("|", vaccines) + "|");
	}

	/**
	 * Suggests 0003 for the current quarter when all of these hold: none of 0003, 0004 or 0005 is
	 * billed now, a 0000 is billed now, 0003 appears in the quarters quartalMinus1 and
	 * quartalMinus2 passed as a list, and a diagnosis from ChronicCodeSets.joinChronicCodes() is
	 * found both for those two quarters and for the current one.
	 */
	@Rule(name = "HzV AOK PLUS Chronikerpauschale (0003) in Vorquartalen vorhanden, fehlt im aktuellen Quartal",
			gnr = "0003", action = ActionType.POTENTIAL, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
	public static boolean chronikerMissingInCurrentQuarter(RuleContext context, Patient patient, Action action) {
		// 0004 or 0005 in the quarter blocks the suggestion just as an existing 0003 does.
		if (patient.hasLeistung(Hzv.SN_AOK.gnr("0003|0004|0005"), context.billingQuartal)) {
			return false;
		}
		// The 0000 entry is needed again later to build the APK, so without one the rule returns
		// before that point.
		if (!patient.hasLeistung(Hzv.SN_AOK.gnr("0000"), context.billingQuartal)) {
			return false;
		}
		if (!patient.hasLeistung(Hzv.SN_AOK.gnr("0003"), Arrays.asList(context.quartalMinus1, context.quartalMinus2))) {
			return false;
		}
		if (patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, Arrays.asList(context.quartalMinus1, context.quartalMinus2)) &&
				patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, context.billingQuartal)) {
			// The APK is built from the 0000 entry that getLeistung returns for 1L, which ties the
			// suggestion to that contact.
			action.setAPK(new APK(patient.getLeistung(Hzv.SN_AOK.gnr("0000"), 1L, context.billingQuartal)));
			return true;
		}
		return false;
	}

	/**
	 * 33043 and 33042 on the same date.
	 */
	@Rule(name = "HzV AOK PLUS Sonografie Uro-Genital-Organe (33043) am Behandlungstag nicht neben 33042 abrechenbar",
			gnr = "33043", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean sonografieUroNotWith33042(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("33043"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("33042"), context.billingQuartal, date);
	}

	/**
	 * 33081 and 33043 on the same date.
	 */
	@Rule(name = "HzV AOK PLUS Sonografie weiterer Organe oder Organteile (33081) ist nicht neben 33043 abrechenbar",
			gnr = "33081", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean sonografie33081NotWith33043(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("33081"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("33043"), context.billingQuartal, date);
	}

	/**
	 * Counts ABI only in the three previous quarters. With none in the current quarter, two or
	 * more there block the hint, while zero or one allow it. Example: a single ABI in
	 * quartalMinus2 gives 1, which is not > 1, so the suggestion can still be made.
	 */
	@Rule(name = "HzV AOK PLUS ABI-Messung bis zu 2 Mal pro Versichertenteilnahmejahr möglich",
			gnr = "ABI", action = ActionType.POTENTIAL, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean abiPossibleTwice(RuleContext context, Patient patient, Action action) {
		if (patient.hasLeistung(Hzv.SN_AOK.gnr("ABI"), context.billingQuartal)) {
			return false;
		}
		if (!patient.hasLeistung(Hzv.SN_AOK.gnr("0000"), context.billingQuartal)) {
			return false;
		}
		if (patient.getLeistungCount(Hzv.SN_AOK.gnr("ABI"),
				Arrays.asList(
						context.quartalMinus1,
						context.quartalMinus2,
						context.quartalMinus3)) > 1
		) {
			return false;
		}
		// The APK is attached before the age test because that test reads its date, so the action
		// keeps this APK even when the result is false. The patient must be above 49 on the date
		// of that 0000 entry.
		action.setAPK(new APK(patient.getLeistung(Hzv.SN_AOK.gnr("0000"), 1L, context.billingQuartal)));
		return patient.getAlterAnTag(action.getAPK().getDatum()) > 49;
	}

	/**
	 * Daily review hint: 01410 on a date with none of WPA, WPB or WPC that day.
	 */
	@Rule(name = "HzV AOK PLUS Hausbesuch (01410) ohne Wegepauschale (WPA, WPB oder WPC)",
			gnr = "01410", action = ActionType.UEBERPRUEFEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean hausbesuchNotWithWegepauschale(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("01410"), context.billingQuartal, date) &&
				!patient.hasLeistung(Hzv.SN_AOK.gnr("WPA|WPB|WPC"), context.billingQuartal, date);
	}

	/**
	 * Per-date count above 1; the quarter-wide limit of two sits in geriatrieMaxTwoPerYear.
	 */
	@Rule(name = "HzV AOK PLUS Hausärztlichgeriatrisches Basisassessment (03240) max. 1 Mal am Behandlungstag abrechenbar",
			gnr = "03240", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean basisassessmentMaxOnceDaily(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("03240"), context.billingQuartal, date) > 1;
	}

	/**
	 * The limit applies per billing quarter, counted over all dates.
	 */
	@Rule(name = "HzV AOK PLUS Sonografie Schilddrüse (33012) max. 1 Mal im Quartal abrechenbar",
			gnr = "33012", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.AQ})
	public static boolean schilddruesenMaxOncePerQuartal(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.SN_AOK.gnr("33012"), context.billingQuartal) > 1;
	}

	/**
	 * Adds a per-date limit of one to the quarter limit of two in sonografieAbdomenMaxTwo; both
	 * can fire for the same entries.
	 */
	@Rule(name = "HzV AOK PLUS Sonographie Abdomen (33042) max. 1 Mal am Behandlungstag abrechenbar",
			gnr = "33042", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK, daily = true)
	@RuleRequirement({Quartale.AQ})
	public static boolean sonografieAbdomenMaxOnceDaily(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.SN_AOK.gnr("33042"), context.billingQuartal, date) > 1;
	}

	/**
	 * Unlike checkupOncePerTwoYears, which counts, this rule tests presence. Any 99111A in the
	 * range from getBisVorjahrOhneAq together with one in the billing quarter is enough to fire.
	 */
	@Rule(name = "HzV AOK PLUS Bestimmung des Taillenumfangs und Dokumentation (99111A) ist nur 1 Mal alle zwei Kalenderjahre abrechenbar",
			gnr = "99111A", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.BIS_VORJAHR})
	public static boolean taillenumfangTwoYears(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("99111A"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("99111A"), Quartal.getBisVorjahrOhneAq(context.billingQuartal));
	}

	/**
	 * Same presence test over the getBisVorjahrOhneAq range as taillenumfangTwoYears, for 99111B.
	 */
	@Rule(name = "HzV AOK PLUS Bestimmung SKW / GFR (99111B) ist nur 1 Mal alle zwei Kalenderjahre abrechenbar",
			gnr = "99111B", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.BIS_VORJAHR})
	public static boolean skwGfrTwoYears(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("99111B"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("99111B"), Quartal.getBisVorjahrOhneAq(context.billingQuartal));
	}

	/**
	 * Same presence test as taillenumfangTwoYears, for 99111E.
	 */
	@Rule(name = "HzV AOK PLUS Empfehlung Primärpräventionsangebote (99111E) ist nur 1 Mal alle zwei Kalenderjahre abrechenbar",
			gnr = "99111E", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.BIS_VORJAHR})
	public static boolean praeventionTwoYears(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("99111E"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("99111E"), Quartal.getBisVorjahrOhneAq(context.billingQuartal));
	}

	/**
	 * Same presence test as taillenumfangTwoYears, for 99111G.
	 */
	@Rule(name = "HzV AOK PLUS Durchführung 75g oGTT (99111G) ist nur 1 Mal alle zwei Kalenderjahre abrechenba",
			gnr = "99111G", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.BIS_VORJAHR})
	public static boolean oGTTTwoYears(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("99111G"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("99111G"), Quartal.getBisVorjahrOhneAq(context.billingQuartal));
	}

	/**
	 * Same presence test as taillenumfangTwoYears, for 99111L.
	 */
	@Rule(name = "HzV AOK PLUS Laborbestimmung des Glukosewertes innerhalb des oGTT (99111L) ist nur 1 Mal alle zwei Kalenderjahre abrechenbar",
			gnr = "99111L", action = ActionType.ENTFERNEN, hzv = Hzv.SN_AOK)
	@RuleRequirement({Quartale.BIS_VORJAHR})
	public static boolean oGTTGlucoseTwoYears(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.SN_AOK.gnr("99111L"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.SN_AOK.gnr("99111L"), Quartal.getBisVorjahrOhneAq(context.billingQuartal));
	}


}
