/*
 * Writes small con files into a temporary directory, runs them through AbrechnungImporter and
 * checks which patients and files the import keeps. conFile produces the line format the importer
 * reads, and patients runs a fresh importer over the given files in the given order. Each check
 * builds its own settings and importer, so no importer state carries from one check to the next.
 */
package com.bellano.kvdt.importer;

import com.bellano.kvdt.model.ConMetadata;
import com.bellano.kvdt.model.Patient;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class KVDTImportTest {

	@TempDir
	Path dir;

	/**
	 * Writes a con file of one Schein for patient Müller, Hans at the given BSNR.
	 */
	private File conFile(String name, String erstellungsdatum, String bsnr) throws Exception {
		// Pairs of field code and value in file order; only the creation date and the BSNR vary,
		// so two calls with the same date and BSNR write the same content under different names.
		String[][] fields = { { "8000", "con0" }, { "9103", erstellungsdatum }, { "9204", "22026" },
				{ "8000", "besa" }, { "0201", bsnr }, { "0212", "123456701" },
				{ "8000", "0101" }, { "4101", "22026" }, { "3101", "Müller" }, { "3102", "Hans" }, { "3103", "19520314" },
				{ "5000", "20260402" }, { "5001", "03000" }, { "5099", "123456701" }, { "8000", "con9" } };
		StringBuilder content = new StringBuilder();
		for (String[] field : fields)
			content.append(String.format("%03d%s%s\r\n", 9 + field[1].length(), field[0], field[1]));
		Path path = dir.resolve(name);
		Files.writeString(path, content, StandardCharsets.ISO_8859_1);
		return path.toFile();
	}

	private List<Patient> patients(AbrechnungImporterSettings settings, File... files) throws Exception {
		AbrechnungImporter importer = new AbrechnungImporter(settings);
		for (File file : files)
			importer.process(file);
		return importer.getData().getPatients();
	}

	@Test
	void mvzModeAndMappingDecideWhetherTwoBsnrsMakeTwoPatients() throws Exception {
		File first = conFile("a.con", "20260701", "381234500");
		File second = conFile("b.con", "20260701", "382222200");
		Path mapping = dir.resolve("mapping.txt");
		AbrechnungImporterSettings settings = new AbrechnungImporterSettings();

		// Default settings put both files, despite their different BSNRs, under a single patient.
		assertEquals(1, patients(settings, first, second).size());

		Files.writeString(mapping, "381234500-381234500\n382222200-382222200\n");
		settings = new AbrechnungImporterSettings();
		settings.setMode(AbrechnungImporterSettings.Mode.MVZ);
		settings.setBetriebsstaettenMappingPath(mapping.toString());
		// MVZ mode with each BSNR mapped to itself keeps the files apart as two patients.
		assertEquals(2, patients(settings, first, second).size());

		Files.writeString(mapping, "381234500-382222200\n");
		settings = new AbrechnungImporterSettings();
		settings.setMode(AbrechnungImporterSettings.Mode.MVZ);
		settings.setBetriebsstaettenMappingPath(mapping.toString());
		List<Patient> patients = patients(settings, first, second);
		// Mapping the first BSNR onto the second joins them again, and that one patient then holds
		// the Scheine of both files.
		assertEquals(1, patients.size());
		assertEquals(2, patients.get(0).getScheine().values().stream().mapToInt(List::size).sum());
	}

	@Test
	void laterErstellungsdatumWinsForOneKey() throws Exception {
		AbrechnungImporter importer = new AbrechnungImporter(new AbrechnungImporterSettings());
		importer.process(conFile("newer.con", "20260710", "381234500"));
		// Both files share a key. The older file is read after the newer one, yet only the newer
		// one is kept, so a file read later does not replace one with a later creation date.
		importer.process(conFile("older.con", "20260701", "381234500"));

		assertEquals(List.of("newer.con"), importer.getAllConFiles().map(ConMetadata::getFilename).collect(Collectors.toList()));
	}

	@Test
	void malformedLineNamesItsLineNumber() throws Exception {
		Path path = dir.resolve("broken.con");
		Files.writeString(path, "0138000con0\r\n017910320260701\r\n01x\r\n");

		AbrechnungImportException e = assertThrows(AbrechnungImportException.class,
				() -> new AbrechnungImporter(new AbrechnungImporterSettings()).process(path.toFile()));
		assertTrue(e.getMessage().endsWith("in Zeile 3"), e.getMessage());
	}
}
