/*
 * Exports examples/sample.con through Main and checks rows of the resulting CSV tables: con, BS,
 * BS_Arzt, Schein, Schein_Leistung and Schein_Diagnose. A second test runs the examples directory
 * with --only-metadata and checks that the Schein table holds only its header.
 */
package com.bellano.kvdt;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TableExportTest {

	@TempDir
	Path dir;

	/**
	 * Names resolve against the "out" prefix passed to Main, so "con" reads out-con.csv.
	 */
	private List<String> table(String name) throws Exception {
		return Files.readAllLines(dir.resolve("out-" + name + ".csv"));
	}

	@Test
	void startWritesTheSixTablesOfTheSampleFile() throws Exception {
		// The sample path is relative, so the test expects to run from the project root.
		assertEquals(0, Main.run(new String[] { "--output", dir.resolve("out").toString(), "examples/sample.con" }));

		assertEquals(List.of("Key_con0;Datei_Name;Datei_Erstellungsdatum;Datei_Abrechnungsquartal;Datei_VertragsIdentifikator;Abrechnungs_Art",
				"0;sample.con;2026-07-05 00:00:00;20262;;GKV"), table("con"));
		// subList(1, 2) skips the header and checks only the first data row.
		assertEquals(List.of("0;381234500;Hausarztpraxis Am Markt;40210"), table("BS").subList(1, 2));
		assertEquals(List.of("0;381234500;123456701;Berger;Anna;Dr. med.;"), table("BS_Arzt").subList(1, 2));

		List<String> scheine = table("Schein");
		// The expected size of 3 is the header plus two Scheine.
		assertEquals(3, scheine.size());
		assertEquals("0;0;AMBULANT;00;2026-04-02;20262;A123456789;1;Müller;Hans;1952-03-14;Bahnstr. 1;40210;Düsseldorf;M;38825;109519005;AOK Rheinland/Hamburg;00;;;;;;;1001;",
				scheine.get(1));
		assertEquals("0;1;UEBERWEISUNG;24;2026-05-10;20262;B987654321;1;Schmitz;Erika;1980-11-22;;;;W;38825;101575519;Techniker Krankenkasse;;;381111100;765432101;;;;1002;",
				scheine.get(2));

		assertEquals(List.of(
				"0;0;0;03000;2026-04-02;381234500;123456701;;;;;;0;;;;;;;;",
				"0;0;1;03230;2026-04-02;;123456701;;2;;;;0;;;;;;;;",
				"0;0;2;02300;2026-04-15;;123456701;;;5-893.0;;R;400;;;;;;;;",
				"0;1;3;03000;2026-05-12;;123456701;;;;;;0;;;;;;;;"), table("Schein_Leistung").subList(1, 5));
		assertEquals(List.of(
				"0;0;0;D;E11.9;G;;Typ-2-Diabetes",
				"0;0;1;DD;I10.90;G;;",
				"0;1;2;D;J06.9;G;;"), table("Schein_Diagnose").subList(1, 4));
	}

	@Test
	void onlyMetadataStopsAfterTheHeader() throws Exception {
		// The exit code is not checked here; only the table sizes are asserted.
		Main.run(new String[] { "--only-metadata", "--output", dir.resolve("out").toString(), "examples" });

		assertEquals(2, table("con").size());
		assertEquals(1, table("Schein").size());
	}
}
