package com.bellano.kvdt.optimizer.rules;

import com.bellano.kvdt.importer.AbrechnungImporter;
import com.bellano.kvdt.importer.AbrechnungImporterSettings;
import com.bellano.kvdt.optimizer.PatientOptimizer;
import com.bellano.kvdt.optimizer.PatientOptimizerSettings;
import com.bellano.kvdt.optimizer.RuleCategory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Rules that came into billing/DmpRules, dmp3/ChildCheckupRules and pauschalen3/PauschalenRules
 * from their pieces fire on patients of the classes' KV and Fachgruppe; surcharges are flagged
 * only where they break their rule.
 */
class RulePiecesTest {

	@TempDir
	Path dir;

	/**
	 * Imports a con file of the quartal 2/2026 at the BSNR, LANR and Schein fields given and returns
	 * each consolidated action as "TYPE GNR text".
	 */
	private List<String> actions(String bsnr, String lanr, String... schein) throws Exception {
		List<String> fields = new ArrayList<>(List.of("8000", "con0", "9103", "20260705", "9204", "22026",
				"8000", "besa", "0201", bsnr, "0212", lanr,
				"8000", "0101", "4101", "22026", "4111", "109519005", "3101", "Klein", "3102", "Lena", "3103", "20200314",
				"5000", "20260402"));
		fields.addAll(List.of(schein));
		fields.addAll(List.of("8000", "con9"));
		StringBuilder content = new StringBuilder();
		for (int i = 0; i < fields.size(); i += 2)
			content.append(String.format("%03d%s%s\r\n", 9 + fields.get(i + 1).length(), fields.get(i), fields.get(i + 1)));
		Path con = dir.resolve(bsnr + ".con");
		Files.writeString(con, content, StandardCharsets.ISO_8859_1);

		AbrechnungImporter importer = new AbrechnungImporter(new AbrechnungImporterSettings());
		importer.process(con.toFile());
		PatientOptimizerSettings settings = new PatientOptimizerSettings();
		settings.setEnabledCategories(EnumSet.of(RuleCategory.DMP, RuleCategory.PAUSCHALEN));
		List<String> actions = new ArrayList<>();
		new PatientOptimizer(settings).optimize(importer.getData(),
				action -> actions.add(action.getActionType() + " " + action.getGnr() + " " + action.getText()));
		return actions;
	}

	@Test
	void piecesRulesFireOnPatientsOfTheirKvAndFachgruppe() throws Exception {
		// Baden-Württemberg: 99213 without 99214 (the piece's version of the rule, the base one
		// looked at 99212).
		assertTrue(actions("521234500", "123456701", "5001", "99213", "5099", "123456701")
				.contains("NACHTRAGEN 99214 Folgedokumentationspauschale ohne Betreuungspauschale"));

		// Sachsen, a paediatrician: U10 without Z00.1, and both palliative surcharges beside 04000.
		List<String> sachsen = actions("981234500", "123456734", "5001", "92302", "5099", "123456734",
				"5001", "04000", "5099", "123456734",
				"5001", "04371", "5099", "123456734", "5001", "37302", "5099", "123456734");
		assertTrue(sachsen.contains("UEBERPRUEFEN 92302 AOK Plus oder TK U10 ohne gesicherte Z00.1"), sachsen::toString);
		assertTrue(sachsen.contains("ENTFERNEN 04371 palliative Zuschläge zu Versichertenpauschalen (04371, 37302) sind nicht nebeneinander abrechenbar"),
				sachsen::toString);
	}

	@Test
	void surchargesAreFlaggedOnlyWhereTheyBreakTheirRule() throws Exception {
		String epaOncePerDay = "ENTFERNEN 01431 Zusatzpauschale zur 01430, 01435 und 01820 für ärztliche Tätigkeiten im Zusammenhang mit der elektronischen Patientenakte (01431) nur einmal am Behandlungstag abrechenbar am 02.04.2026";
		assertFalse(actions("721234500", "123456701", "5001", "01430", "5099", "123456701", "5001", "01431", "5099", "123456701")
				.contains(epaOncePerDay));
		assertTrue(actions("721234500", "123456701", "5001", "01430", "5099", "123456701", "5001", "01431", "5099", "123456701",
				"5001", "01431", "5099", "123456701").contains(epaOncePerDay));

		// A cardiologist's PFG surcharge beside its Grundpauschale only.
		List<String> cardiology = actions("721234500", "123456728", "5001", "13541", "5099", "123456728", "5001", "13543", "5099", "123456728");
		assertFalse(cardiology.stream().anyMatch(action -> action.startsWith("ENTFERNEN 13543 ")), cardiology::toString);
	}
}
