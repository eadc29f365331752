/*
 * Feeds the three HzV formats through AbrechnungImporter.process: CSV with a header row, XML with
 * one satz element per record, and KVDT field lines. importSingleSchein checks the parts all three
 * share: one HZV file with the contract, the practice's doctor and one Schein whose gnr carries
 * the contract as a suffix. Each test then checks what its own format adds, and a malformed CSV
 * line must name its line number.
 */
package com.bellano.kvdt.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bellano.kvdt.model.AbrechnungType;
import com.bellano.kvdt.model.ConMetadata;
import com.bellano.kvdt.model.Schein;
import com.bellano.kvdt.optimizer.misc.Hzv;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The three HzV file formats, each read through AbrechnungImporter.process.
 */
class HzvImportTest {

	/**
	 * The assertions map this Vertragsidentifikator to Hzv.BAYERN_AOK.
	 */
	private static final String VERTRAG = "AOK_BY_HZV_S15";
	/**
	 * The XML test uses these CSV column names as its attribute names.
	 */
	private static final String HEADER = "vertragsidentifikator;betriebsstaette_bsnr;schein_quartal;patient_nummer;patient_name;leistung_tag;leistung_gnr;leistung_lanr;diagnose_icd;dauerdiagnose_icd\n";

	@TempDir
	Path dir;

	/**
	 * JUnit creates a new test instance for each test, so every test starts with an empty
	 * importer.
	 */
	private AbrechnungImporter importer = new AbrechnungImporter(new AbrechnungImporterSettings());

	private Schein importSingleSchein(String name, String content) throws Exception {
		File file = dir.resolve(name).toFile();
		Files.writeString(file.toPath(), content);
		importer.process(file);

		List<ConMetadata> conFiles = importer.getAllConFiles().toList();
		assertEquals(1, conFiles.size());
		ConMetadata conFile = conFiles.get(0);
		assertEquals(AbrechnungType.HZV, conFile.getAbrechnungsType());
		assertEquals(VERTRAG, conFile.getVertragsIdentifikator());
		assertTrue(conFile.getBetriebsstaetten().get("711234500").getAerzte().containsKey("123456701"));
		assertEquals(1, conFile.getScheine().size());

		Schein schein = conFile.getScheine().get(0);
		assertEquals(ContainerType.HZV, schein.getArt());
		assertEquals(Hzv.BAYERN_AOK, schein.getHzvVertrag());
		assertEquals("Muster", schein.getPatientName());
		// The gnr read from the file, 0000, is stored as "0000-" followed by the contract id.
		assertEquals("0000-" + VERTRAG, schein.getLeistungen().get(0).getGnr());
		return schein;
	}

	@Test
	void textRecordsOfOnePatientFormOneSchein() throws Exception {
		Schein schein = importSingleSchein("hzv.csv", HEADER
				+ VERTRAG + ";711234500;22023;1;Muster;20230403;0000;123456701;J06.9;\n"
				+ VERTRAG + ";711234500;22023;1;Muster;;;;;I10.90\n");
		assertEquals("J06.9", schein.getDiagnosen().get(0).getIcdCode());
		assertEquals("I10.90", schein.getDauerdiagnosen().get(0).getIcdCode());

		AbrechnungImporterSettings settings = new AbrechnungImporterSettings();
		// With only metadata, the same file yields its ConMetadata but no Scheine.
		settings.setOnlyMetadata(true);
		AbrechnungImporter metadata = new AbrechnungImporter(settings);
		metadata.process(dir.resolve("hzv.csv").toFile());
		assertTrue(metadata.getAllConFiles().findFirst().get().getScheine().isEmpty());
	}

	@Test
	void xml() throws Exception {
		Schein schein = importSingleSchein("hzv.xml", "<hzv>\n<satz vertragsidentifikator=\"" + VERTRAG
				+ "\" betriebsstaette_bsnr=\"711234500\" schein_quartal=\"22023\" patient_name=\"Muster\""
				+ " leistung_tag=\"20230403\" leistung_gnr=\"0000\" leistung_lanr=\"123456701\" diagnose_icd=\"J06.9\"/>\n</hzv>\n");
		assertEquals("J06.9", schein.getDiagnosen().get(0).getIcdCode());
	}

	@Test
	void fieldLines() throws Exception {
		Schein schein = importSingleSchein("hzv.dat", fpt("8000", "hzv0", "4999", VERTRAG, "9103", "20230930", "0201", "711234500",
				"4101", "22023", "3101", "Muster", "5000", "20230403", "5001", "0000", "5099", "123456701", "3673", "I10.90"));
		assertEquals("I10.90", schein.getDauerdiagnosen().get(0).getIcdCode());
		// The creation date is compared with midnight of that day in the default time zone, as
		// SimpleDateFormat parses it.
		assertEquals(new SimpleDateFormat("yyyyMMdd").parse("20230930"), importer.getAllConFiles().findFirst().get().getErstellungsdatum());
	}

	@Test
	void malformedLineNamesItsLine() throws Exception {
		File file = dir.resolve("hzv.csv").toFile();
		Files.writeString(file.toPath(), HEADER
				+ VERTRAG + ";711234500;22023;1;Muster;20230403;0000;123456701;J06.9;\n"
				+ VERTRAG + ";711234500\n");
		AbrechnungImportException e = assertThrows(AbrechnungImportException.class, () -> importer.process(file));
		assertTrue(e.getMessage().contains("Zeile 3"), e.getMessage());
	}

	/**
	 * Field lines with their KVDT length prefix, from pairs of identifier and value.
	 */
	private static String fpt(String... idsAndValues) {
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < idsAndValues.length; i += 2) {
			// The length prefix is 9 plus the value's length: three digits, the four-character
			// identifier and CRLF. For example, 3101 with Muster gives "0153101Muster" plus CRLF.
			lines.append(String.format("%03d%s%s\r\n", 9 + idsAndValues[i + 1].length(), idsAndValues[i], idsAndValues[i + 1]));
		}
		return lines.toString();
	}
}
