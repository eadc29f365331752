/*
 * Runs Main end to end on KVDT files built from pairs of field identifier and value, then checks
 * the rows written to the action CSV. run writes each pair as a length-prefixed line to a
 * temporary file and calls Main with an output prefix. It then reads the "-Aktion" table, projects
 * four columns and sorts the rows, so the assertions do not depend on the order in which rules
 * run.
 */
package com.bellano.kvdt;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class OptimizeTest {

	/**
	 * JUnit supplies a new directory for each test, so output from one test never reaches another.
	 */
	@TempDir
	Path dir;

	@Test
	void startWritesTheActionsOfLaborVorsorgePauschalenAndDmpRules() throws Exception {
		// Klein has an INR test without its Laborbefreiungsziffer, Schmitz a Corona vaccination
		// without the diagnosis U11.9, Weber 03000 on two days beside only Z00.0 (rules of gnr
		// "0300*") and the Berlin DMP DM2 code 99101 without E11.
		String[][] fields = { { "8000", "con0" }, { "9103", "20260705" }, { "9204", "22026" },
				{ "8000", "besa" }, { "0201", "721234500" }, { "0212", "123456701" },
				{ "8000", "0101" }, { "3000", "1001" }, { "4101", "22026" }, { "4111", "109519005" },
				{ "3101", "Klein" }, { "3102", "Hans" }, { "3103", "19520314" },
				{ "5000", "20260402" }, { "5001", "03000" }, { "5099", "123456701" }, { "5001", "32026" }, { "5099", "123456701" },
				{ "8000", "0101" }, { "3000", "1002" }, { "4101", "22026" }, { "4111", "101575519" },
				{ "3101", "Schmitz" }, { "3102", "Erika" }, { "3103", "19801122" },
				{ "5000", "20260512" }, { "5001", "03000" }, { "5099", "123456701" }, { "5001", "88345A" }, { "5099", "123456701" },
				{ "8000", "0101" }, { "3000", "1003" }, { "4101", "22026" }, { "4111", "109519005" },
				{ "3101", "Weber" }, { "3102", "Otto" }, { "3103", "19500101" },
				{ "5000", "20260402" }, { "5001", "03000" }, { "5099", "123456701" }, { "5001", "99101" }, { "5099", "123456701" },
				{ "5000", "20260415" }, { "5001", "03000" }, { "5099", "123456701" }, { "6001", "Z00.0" }, { "6003", "G" },
				{ "8000", "con9" } };
		// The whole list must match exactly, so any further rule that fires on this data fails the
		// test. The double space in the Corona message is part of the expected text.
		assertEquals(List.of(
				"ENTFERNEN;03000;Versichertenpauschale kann nur ein Mal im Behandlungsfall abgerechnet werden;123456701",
				"UEBERPRUEFEN;03000;03000 ohne kurative Diagnose;123456701",
				"UEBERPRUEFEN;32015;Bestimmung INR/Tromboplastinzeit (32026) ohne Laborbefreiungsziffer 32015;123456701",
				"UEBERPRUEFEN;32022;DMP DM2 Laborbefreiungsziffer 32022 eventuell vergessen/ansetzbar;123456701",
				"UEBERPRUEFEN;88345A;Corona-Impfziffer 88345A  ohne gesicherte Impfdiagnose U11.9;123456701",
				"UEBERPRUEFEN;99101;DMP DM2 ohne gesicherte Leitdiagnose E11;123456701"), run(fields));
	}

	@Test
	void secondChronicFeeCountsTheContactsOfOneDoctorOnTheDay() throws Exception {
		// Two APK-Ziffern of one doctor on 2 April block 03221 there; on 5 May each of two doctors
		// bills one, so 03221 is proposed for that day.
		String[][] fields = { { "8000", "con0" }, { "9103", "20260705" }, { "9204", "22026" },
				{ "8000", "besa" }, { "0201", "721234500" }, { "0212", "123456701" }, { "0212", "987654301" },
				{ "8000", "0101" }, { "3000", "2001" }, { "4101", "22026" }, { "4111", "109519005" },
				{ "3101", "Lang" }, { "3102", "Anna" }, { "3103", "19500101" },
				{ "5000", "20260402" }, { "5001", "03000" }, { "5099", "123456701" }, { "5001", "03030" }, { "5099", "123456701" },
				{ "5001", "03220" }, { "5099", "123456701" },
				{ "5000", "20260505" }, { "5001", "03030" }, { "5099", "123456701" }, { "5001", "01320" }, { "5099", "987654301" },
				{ "6001", "I10.90" }, { "6003", "G" }, { "8000", "con9" } };
		// Other rows are filtered out first, so only the rows about 03221 are compared.
		assertEquals(List.of("NACHTRAGEN;03221;Chroniker mit erster Chronikerpauschale 03220 und mindestens ein weiterer "
				+ "Arzt-Patienten-Kontakt ohne zweite Chronikerpauschale 03221 am 05.05.2026;123456701"),
				run(fields).stream().filter(row -> row.contains("03221")).toList());
	}

	private List<String> run(String[][] fields) throws Exception {
		StringBuilder content = new StringBuilder();
		for (String[] field : fields)
			content.append(String.format("%03d%s%s\r\n", 9 + field[1].length(), field[0], field[1]));
		Path con = dir.resolve("test.con");
		Files.writeString(con, content, StandardCharsets.ISO_8859_1);

		// Main must report 0. The "--output" value is a prefix, which is why the tables appear as
		// out-<name>.csv.
		assertEquals(0, Main.run(new String[] { "--output", dir.resolve("out").toString(), con.toString() }));

		// The header row is skipped, and cells 5, 7, 6 and 9 are joined in the order the expected
		// rows use.
		return Files.readAllLines(dir.resolve("out-Aktion.csv")).stream().skip(1)
				.map(line -> line.split(";"))
				.map(cells -> String.join(";", cells[5], cells[7], cells[6], cells[9]))
				.sorted().toList();
	}
}
