/*
 * Imports one semicolon-separated HzV CSV with three patients, each under a different contract,
 * runs the optimizer with only HZV rules and checks that each patient got the expected action. The
 * optimizer hands every action to a list, and assertFired searches that list by patient, type, GNR
 * and rule text.
 */
package com.bellano.kvdt.optimizer.rules;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bellano.kvdt.importer.AbrechnungImporter;
import com.bellano.kvdt.importer.AbrechnungImporterSettings;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.optimizer.PatientOptimizer;
import com.bellano.kvdt.optimizer.PatientOptimizerSettings;
import com.bellano.kvdt.optimizer.RuleCategory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The merged hzv/ikk rule sets BahnBkkRules, HzvTkRules and IkkClassicRules: for one patient of each
 * contract in a Saxon HzV file, the optimizer fires a rule that came from a piece.
 */
class HzvIkkPiecesTest {

	/**
	 * Column names of the CSV; every row below has one value for each, with empty values as
	 * adjacent semicolons.
	 */
	private static final String HEADER = "vertragsidentifikator;betriebsstaette_bsnr;schein_quartal;patient_name;patient_geburtsdatum;patient_geschlecht;schein_kostentraeger_kennung;leistung_tag;leistung_gnr;leistung_lanr;diagnose_icd;diagnose_sicherheit\n";

	@TempDir
	Path dir;

	@Test
	void pieceRulesFireForTheirContracts() throws Exception {
		File file = dir.resolve("hzv.csv").toFile();
		// All rows share BSNR, quarter 42023 and birth date; the patient names Bahn, Tk and Ikk
		// are what assertFired matches on.
		Files.writeString(file.toPath(), HEADER
				// BAHN-BKK: VERAH visit 1417 beside 1416 on the same day
				+ "BKK_BAHN_HZV;981234500;42023;Bahn;19500101;M;108434875;20231005;1416;123456701;;\n"
				+ "BKK_BAHN_HZV;981234500;42023;Bahn;19500101;M;108434875;20231005;1417;123456701;;\n"
				// TK: chronic flat rate 0003 twice in the case
				+ "TK_HZV;981234500;42023;Tk;19500101;M;100177504;20231005;0003;123456701;;\n"
				+ "TK_HZV;981234500;42023;Tk;19500101;M;100177504;20231110;0003;123456701;;\n"
				// IKK classic: 0003 without a chronic diagnosis
				+ "SI_IKK_HZV;981234500;42023;Ikk;19500101;M;101002970;20231005;0000;123456701;J06.9;G\n"
				+ "SI_IKK_HZV;981234500;42023;Ikk;19500101;M;101002970;20231005;0003;123456701;;\n");

		AbrechnungImporter importer = new AbrechnungImporter(new AbrechnungImporterSettings());
		importer.process(file);
		PatientOptimizerSettings settings = new PatientOptimizerSettings();
		// Only HZV rules run, so no other category adds actions.
		settings.setEnabledCategories(EnumSet.of(RuleCategory.HZV));
		List<Action> actions = new ArrayList<>();
		new PatientOptimizer(settings).optimize(importer.getData(), actions::add);

		assertFired(actions, "Bahn", ActionType.ENTFERNEN, "1417",
				"HzV BAHN-BKK Besuch durch VERAH (1417) am Behandlungstag nicht neben 1416 abrechenbar");
		assertFired(actions, "Tk", ActionType.ENTFERNEN, "0003",
				"HzV TK, KKH, HEK, hkk Betreuungspauschale Chroniker (0003) nur 1 Mal im Behandlungsfall abrechenbar");
		assertFired(actions, "Ikk", ActionType.UEBERPRUEFEN, "0003",
				"HzV IKK classic Betreuungspauschale Chroniker (0003) nur mit Chroniker-Diagnose abrechenbar");
	}

	private static void assertFired(List<Action> actions, String patient, ActionType type, String gnr, String rule) {
		// An action passes only if patient name, action type and GNR match and its text contains
		// the rule phrase; on failure the message lists every collected action.
		assertTrue(actions.stream().anyMatch(a -> a.getPatient().getName().equals(patient) && a.getActionType() == type
				&& a.getGnr().equals(gnr) && a.getText().contains(rule)), patient + ": " + rule + " in " + actions);
	}
}
