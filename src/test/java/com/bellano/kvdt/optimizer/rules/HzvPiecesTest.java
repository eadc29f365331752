/*
 * Each parameter row builds an HzV CSV and a KV con file for a single patient, imports both into
 * one importer, runs the HZV rules and checks that an ENTFERNEN action came from the named rule
 * method. The CSV has one row per GNR; the con file repeats the patient's BSNR, IK, names and
 * birth date and holds a single Leistung on the same day.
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

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * For each HzV rule class merged from pieces, one patient of its contract on whom a rule that came
 * from a piece fires. The patient's HzV Leistungen all fall on one day; the KV con file holds 88192,
 * which marks the HzV participation.
 */
class HzvPiecesTest {

	@TempDir
	Path dir;

	@ParameterizedTest
	@CsvSource(delimiter = ';', value = {
			"461234500;BKK_BAHN_HZV;109928636;0000 00038 00039;arriba00038NebenNachsorge00039",
			"711234500;AOK_BY_HZV_S15;108310400;0000 03324 03324;checkBloodPressureMonitorOncePerQuarter",
			"201234500;RV_KBS_WL_HZV;109905003;0000 0001;palliativeNotWithBaseDaily",
			"201234500;TK_HZV;100177504;0000 0003 0003;betreuungspauschaleChronikerMehrfach",
			"201234500;BKK_SPECTRUM_HZV;102122557;0005 01100;hasUnforeseenWithZielauftrag" })
	void pieceRuleFiresForPatientOfContract(String bsnr, String vertrag, String ik, String gnrs, String rule) throws Exception {
		// Header of the HzV CSV; each appended row has one value per column, in this order.
		StringBuilder hzv = new StringBuilder("vertragsidentifikator;betriebsstaette_bsnr;schein_quartal;schein_kostentraeger_kennung;"
				+ "patient_name;patient_vorname;patient_geburtsdatum;leistung_tag;leistung_gnr;leistung_lanr\n");
		// One CSV row per GNR, all on the same day of quarter 12024 and billed by the same LANR.
		for (String gnr : gnrs.split(" "))
			hzv.append(String.join(";", vertrag, bsnr, "12024", ik, "Muster", "Eva", "19500101", "20240115", gnr, "123456701")).append('\n');
		Files.writeString(dir.resolve("hzv.csv"), hzv);
		StringBuilder con = new StringBuilder();
		String[][] fields = { { "8000", "con0" }, { "9103", "20240405" }, { "9204", "12024" }, { "8000", "besa" }, { "0201", bsnr },
				{ "0212", "123456701" }, { "8000", "0101" }, { "4101", "12024" }, { "4111", ik }, { "3101", "Muster" }, { "3102", "Eva" },
				{ "3103", "19500101" }, { "3110", "W" }, { "5000", "20240115" }, { "5001", "88192" }, { "5099", "123456701" }, { "8000", "con9" } };
		for (String[] field : fields)
			con.append(String.format("%03d%s%s\r\n", 9 + field[1].length(), field[0], field[1]));
		Files.writeString(dir.resolve("kv.con"), con, StandardCharsets.ISO_8859_1);

		AbrechnungImporter importer = new AbrechnungImporter(new AbrechnungImporterSettings());
		// Both files go through the same importer, HzV CSV first, so getData holds both together.
		importer.process(dir.resolve("hzv.csv").toFile());
		importer.process(dir.resolve("kv.con").toFile());
		PatientOptimizerSettings settings = new PatientOptimizerSettings();
		settings.setEnabledCategories(EnumSet.of(RuleCategory.HZV));
		List<Action> actions = new ArrayList<>();
		new PatientOptimizer(settings).optimize(importer.getData(), actions::add);

		// Matches on the first rule's method name instead of the action text; on failure the
		// message lists every action's rule method and type.
		assertTrue(actions.stream().anyMatch(a -> a.getActionType() == ActionType.ENTFERNEN
				&& a.getFirstRule().getMethod().getName().equals(rule)), rule + " not among " + actions.stream()
				.map(a -> a.getFirstRule().getMethod().getName() + " " + a.getActionType()).toList());
	}
}
