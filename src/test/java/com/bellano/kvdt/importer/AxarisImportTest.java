/*
 * Imports a sectioned text export, where bracketed section names are each followed by
 * semicolon-separated lines, through AbrechnungImporter.process. The importer puts GKV and PKV
 * Scheine into separate ConMetadata. The first test checks the practice, patient, Kasse, Leistung
 * and diagnosis fields that land in each; the other two check that errors name the offending line.
 */
package com.bellano.kvdt.importer;

import com.bellano.kvdt.model.AbrechnungType;
import com.bellano.kvdt.model.ConMetadata;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.Schein;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AxarisImportTest {

	/**
	 * The export has 26 lines. One patient has a GKV Schein with a Leistung, an acute diagnosis, a
	 * Dauerdiagnose and a LABOR section, and then a PKV Schein.
	 */
	private static final String EXPORT = """
			[HEADER]
			20240110
			[PRAXISDATEN]
			721234500;Praxis;12345;123456701;Dr.;Anna;Muster
			[PATIENT]
			17;Meier;Max;19600101;M;Weg 1;12345;Ort;A123456789;1
			[KASSE]
			104212505;AOK;72101;00
			[SCHEIN]
			42023;20231002;721234500
			[SCHEINGKV]
			24;;;;;;
			[LEISTUNG]
			20231002;03000;123456701;721234500;;
			[AKUTDIAGNOSE]
			I10.90;G;;
			[DIAGNOSE]
			E11.9;G;;
			[LABOR]
			ignored
			[SCHEIN]
			42023;20231005;721234500
			[SCHEINPKV]
			1
			[LEISTUNG]
			20231005;1;123456701;721234500;1;2.3
			""";

	/**
	 * Each call writes export.txt and uses a new importer with default settings.
	 */
	private AbrechnungImporter importFile(Path dir, String content) throws Exception {
		File file = dir.resolve("export.txt").toFile();
		Files.writeString(file.toPath(), content);
		AbrechnungImporter importer = new AbrechnungImporter(new AbrechnungImporterSettings());
		importer.process(file);
		return importer;
	}

	@Test
	void importsGkvAndPkvScheine(@TempDir Path dir) throws Exception {
		List<ConMetadata> conFiles = importFile(dir, EXPORT).getAllConFiles()
				.sorted(Comparator.comparing(ConMetadata::getAbrechnungsType)).toList();

		assertEquals(2, conFiles.size());
		ConMetadata gkv = conFiles.get(0);
		assertEquals(AbrechnungType.GKV, gkv.getAbrechnungsType());
		assertEquals(Quartal.get(2023, 4), gkv.getAbrechnungsquartal());
		assertEquals("721234500", gkv.getFirstBsnr());
		assertEquals("Muster", gkv.getBetriebsstaetten().get("721234500").getAerzte().get("123456701").getName());
		Schein schein = gkv.getScheine().get(0);
		assertEquals(ContainerType.UEBERWEISUNG, schein.getArt());
		assertEquals("Meier", schein.getPatientName());
		assertEquals("104212505", schein.getKostentraegerKennung());
		assertEquals("03000", schein.getLeistungen().get(0).getGnr());
		assertEquals("I10.90", schein.getDiagnosen().get(0).getIcdCode());
		assertEquals("E11.9", schein.getDauerdiagnosen().get(0).getIcdCode());

		Schein privat = conFiles.get(1).getScheine().get(0);
		assertEquals(AbrechnungType.PKV, conFiles.get(1).getAbrechnungsType());
		assertEquals(ContainerType.PRIVAT, privat.getArt());
		assertEquals(false, privat.getIsIgel());
		// The PKV gnr "1" is stored as "1-PRIVAT".
		assertEquals("1-PRIVAT", privat.getLeistungen().get(0).getGnr());
	}

	@Test
	void shortLineFailsWithLineNumber(@TempDir Path dir) {
		AbrechnungImportException e = assertThrows(AbrechnungImportException.class,
				() -> importFile(dir, "[HEADER]\n20240110\n[SCHEIN]\n42023\n"));
		assertTrue(e.getMessage().endsWith("in Zeile 4: 3 Felder erwartet: 42023"), e.getMessage());
	}

	@Test
	void leistungOfNewPatientBeforeItsScheinFails(@TempDir Path dir) {
		String export = EXPORT + "[PATIENT]\n18;Roth;Eva;19700101;W;;;;;1\n[KASSE]\n1;K;2;00\n[LEISTUNG]\n20231006;03000;1;2;;\n";
		AbrechnungImportException e = assertThrows(AbrechnungImportException.class, () -> importFile(dir, export));
		assertTrue(e.getMessage().endsWith("in Zeile 32: kein SCHEIN des Patienten vor dieser Zeile"), e.getMessage());
	}
}
