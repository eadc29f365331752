/*
 * Fills Tomedo tables in a PostgreSQL database with one practice's GKV, HzV and private billing
 * rows for quarter 1 of the current year, runs processSql over them and checks the ConMetadata it
 * builds. createTables runs once before the tests on the shared static connection: it drops
 * leftover tables, runs the schema script and inserts rows through insert. dropTablesAfterwards
 * removes the tables and closes the connection. A second test checks that a URL without the jdbc:
 * prefix is refused.
 */
package com.bellano.kvdt.importer;

import com.bellano.kvdt.model.Betriebssteatte;
import com.bellano.kvdt.model.ConMetadata;
import com.bellano.kvdt.model.PvsType;
import com.bellano.kvdt.model.Schein;
import com.bellano.kvdt.model.ScheinDiagnose;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.misc.Hzv;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the import against stubs/tomedo.sql in a local PostgreSQL (settings tomedo.url, tomedo.user,
 * tomedo.password as system properties or TOMEDO_URL, TOMEDO_USER, TOMEDO_PASSWORD). The tables are
 * created in public, as the import's SQL names them, and dropped afterwards.
 */
class TomedoImportTest {

	/**
	 * Each setting takes the system property first, then the environment variable, then the
	 * fallback given here.
	 */
	private static final String URL = setting("tomedo.url", "TOMEDO_URL", "jdbc:postgresql://localhost:5432/test");
	private static final String USER = setting("tomedo.user", "TOMEDO_USER", "postgres");
	private static final String PASSWORD = setting("tomedo.password", "TOMEDO_PASSWORD", "");
	/**
	 * These are the tables dropped before and after the run; insert and dropTables add the
	 * simban3_ prefix in schema public.
	 */
	private static final List<String> TABLES = List.of("aerzte", "gkv_scheine", "gkv_leistungen", "gkv_diagnosen",
			"hzv_scheine", "hzv_leistungen", "hzv_diagnosen", "privat_rechnungen", "privat_leistungen");
	/**
	 * Rows are dated in the current year and the expected keys are built from the same value, so
	 * the assertions do not depend on a fixed year.
	 */
	private static final int YEAR = LocalDate.now().getYear();
	/**
	 * The one BSNR used by both doctors and by every Schein and Rechnung, so each imported file
	 * must list exactly this Betriebsstaette.
	 */
	private static final String BSNR = "711234500";

	private static Connection connection;

	@BeforeAll
	static void createTables() throws Exception {
		connection = DriverManager.getConnection(URL, USER, PASSWORD);
		// Removes tables left by a run that did not reach dropTablesAfterwards, so the script and
		// the inserts start on empty tables.
		dropTables();
		try (Statement stmt = connection.createStatement()) {
			// The path is relative, so the tests must run with the directory holding stubs as
			// working directory.
			stmt.execute(Files.readString(Path.of("stubs/tomedo.sql")));
		}
		String aerzte = "betriebsstaette_bsnr,betriebsstaette_bezeichnung,arzt_lanr,arzt_vorname,arzt_name";
		// Two doctors at the same BSNR; every imported file is expected to carry both.
		insert("aerzte", aerzte, BSNR, "Praxis am Markt", "123456701", "Anna", "Berg");
		insert("aerzte", aerzte, BSNR, "Praxis am Markt", "765432101", "Ben", "Kurz");

		insert("gkv_scheine", "schein_ident,betriebsstaette_bsnr,schein_jahr,schein_quartal,schein_untergruppe,"
				+ "schein_ausstellungsdatum,patient_name,patient_geburtsdatum,patient_ident",
				"G1", BSNR, YEAR, 1, "00", date(1, 10), "Muster", Date.valueOf("1960-05-01"), "P1");
		String gkvLeistung = "schein_ident,leistung_datum,leistung_gnr,leistung_bsnr,leistung_abrechner_lanr,"
				+ "leistung_erbringer_lanr,leistung_multiplikator,leistung_opschluessel,leistung_seitenlokalisationops,"
				+ "leistung_sachkosten";
		// The first Leistung has only a billing LANR and no OPS data. The second has only a
		// performing LANR plus OPS key, side and Sachkosten 250, and the test expects that
		// performing LANR on it.
		insert("gkv_leistungen", gkvLeistung, "G1", date(1, 10), "03000", BSNR, "123456701", null, 1, null, null, null);
		insert("gkv_leistungen", gkvLeistung, "G1", date(1, 12), "31101", BSNR, null, "765432101", 1, "5-056.40", "R", 250);
		String diagnose = "schein_ident,isdauerdiagnose,diagnose_icd,diagnose_sicherheit";
		// One acute and one permanent diagnosis, which the import is expected to keep in separate
		// lists.
		insert("gkv_diagnosen", diagnose, "G1", false, "J06.9", "G");
		insert("gkv_diagnosen", diagnose, "G1", true, "I10.90", "G");

		insert("hzv_scheine", "schein_ident,betriebsstaette_bsnr,schein_jahr,schein_quartal,vertragsidentifikator,patient_ident",
				"H1", BSNR, YEAR, 1, "AOK_BY_HZV_S15", "P2");
		insert("hzv_leistungen", "schein_ident,leistung_datum,leistung_gnr,leistung_abrechner_lanr,leistung_multiplikator",
				"H1", date(1, 11), "0000", "123456701", 1);

		String rechnung = "rechnung_ident,betriebsstaette_bsnr,druckdatum,patient_ident,patient_privatpatient,kartendaten_kassenname";
		// R1 belongs to a private patient and R2 to patient P1, who is not marked private. The
		// test expects R2 to become an IGeL Schein and takes R1's Kostentraeger number from the
		// digits that end its Kassenname.
		insert("privat_rechnungen", rechnung, "R1", BSNR, date(2, 1), "P3", true, "Private Kasse 168140000");
		insert("privat_rechnungen", rechnung, "R2", BSNR, date(2, 2), "P1", false, null);
		String privatLeistung = "rechnung_ident,leistung_datum,leistung_ziffer,leistung_abrechner_lanr,"
				+ "leistung_steigerungsfaktor,kostenincent,leistung_multiplikator";
		// Steigerungsfaktor 2.3 and kostenincent 1072 are expected back on the Leistung as 2.3 and
		// 1072.0.
		insert("privat_leistungen", privatLeistung, "R1", date(2, 1), "1", "123456701", new BigDecimal("2.3"), new BigDecimal("1072"), 1);
		insert("privat_leistungen", privatLeistung, "R2", date(2, 2), "5", "123456701", new BigDecimal("1.0"), new BigDecimal("466"), 1);
	}

	@AfterAll
	static void dropTablesAfterwards() throws Exception {
		dropTables();
		connection.close();
	}

	@Test
	void importsGkvHzvAndPrivatePerQuarterAndType() throws Exception {
		AbrechnungImporter importer = new AbrechnungImporter(new AbrechnungImporterSettings());
		// Reads every table over JDBC with the same credentials the inserts used.
		importer.processSql(PvsType.TOMEDO, URL, USER, PASSWORD);

		Map<String, ConMetadata> files = importer.getAllConFiles()
				.collect(Collectors.toMap(ConMetadata::getKey, file -> file));
		// With YEAR y, the GKV key reads y1-711234500--null-null-null-GKV; the HzV key adds the
		// contract id after the BSNR and the private key ends in PKV. One ConMetadata is therefore
		// expected per type.
		String gkvKey = YEAR + "1-" + BSNR + "--null-null-null-GKV";
		String hzvKey = YEAR + "1-" + BSNR + "-AOK_BY_HZV_S15-null-null-null-HZV";
		String pkvKey = YEAR + "1-" + BSNR + "--null-null-null-PKV";
		assertEquals(Set.of(gkvKey, hzvKey, pkvKey), files.keySet());
		for (ConMetadata file : files.values()) {
			// Each file repeats the practice with both doctors and the names taken from aerzte.
			Betriebssteatte bs = file.getBetriebsstaetten().get(BSNR);
			assertEquals(Set.of(BSNR), file.getBetriebsstaetten().keySet());
			assertEquals(Set.of("123456701", "765432101"), bs.getAerzte().keySet());
			assertEquals("Berg", bs.getAerzte().get("123456701").getName());
		}

		Schein gkv = single(files.get(gkvKey));
		assertEquals(ContainerType.AMBULANT, gkv.getArt());
		assertEquals(List.of("03000", "31101"), gkv.getLeistungen().stream().map(ScheinLeistung::getGnr).toList());
		// The Leistung without OPS columns gets an empty list, not null.
		assertTrue(gkv.getLeistungen().get(0).getOpSchluessel().isEmpty());
		ScheinLeistung op = gkv.getLeistungen().get(1);
		assertEquals("765432101", op.getLanr());
		assertEquals(250, op.getSachkosten());
		assertEquals("5-056.40", op.getOpSchluessel().get(0).getOpSchluessel());
		assertEquals("R", op.getOpSchluessel().get(0).getSeitenLokalisation());
		assertEquals(List.of("J06.9"), gkv.getDiagnosen().stream().map(ScheinDiagnose::getIcdCode).toList());
		assertEquals(List.of("I10.90"), gkv.getDauerdiagnosen().stream().map(ScheinDiagnose::getIcdCode).toList());

		Schein hzv = single(files.get(hzvKey));
		// The contract id selects Hzv.BAYERN_AOK, and each HzV GNR gets a hyphen and the contract
		// id appended.
		assertEquals(Hzv.BAYERN_AOK, hzv.getHzvVertrag());
		assertEquals("0000-AOK_BY_HZV_S15", hzv.getLeistungen().get(0).getGnr());

		List<Schein> privat = files.get(pkvKey).getScheine();
		// The private Scheine follow R1, then R2.
		assertEquals(List.of("P3", "P1"), privat.stream().map(Schein::getPatientNummer).toList());
		assertFalse(privat.get(0).getIsIgel());
		assertTrue(privat.get(1).getIsIgel());
		ScheinLeistung goae = privat.get(0).getLeistungen().get(0);
		// A GOÄ number gets the suffix -PRIVAT.
		assertEquals("1-PRIVAT", goae.getGnr());
		assertEquals(2.3, goae.getSteigerungsfaktor());
		assertEquals(1072.0, goae.getWert());
		assertEquals("168140000", privat.get(0).getKostentraegerKennung());
	}

	@Test
	void rejectsUrlThatIsNotJdbcBeforeConnecting() {
		AbrechnungImporter importer = new AbrechnungImporter(new AbrechnungImporterSettings());
		AbrechnungImportException e = assertThrows(AbrechnungImportException.class,
				() -> importer.processSql(PvsType.TOMEDO, URL.substring("jdbc:".length()), USER, PASSWORD));
		// A failed connection would carry the SQLException as cause.
		assertNull(e.getCause());
	}

	private static Schein single(ConMetadata file) {
		// Fails the test unless the file holds exactly one Schein.
		assertEquals(1, file.getScheine().size());
		return file.getScheine().get(0);
	}

	/**
	 * Dates in the current YEAR; the January Leistungen and the February Rechnungen all fall in
	 * quarter 1.
	 */
	private static Date date(int month, int day) {
		return Date.valueOf(LocalDate.of(YEAR, month, day));
	}

	private static void insert(String table, String columns, Object... values) throws Exception {
		// With n values the placeholders are n-1 copies of "?," plus a final "?", so three values
		// give ?,?,?. Zero values make repeat throw IllegalArgumentException.
		String sql = "INSERT INTO public.simban3_" + table + " (" + columns + ") VALUES ("
				+ "?,".repeat(values.length - 1) + "?)";
		try (PreparedStatement stmt = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				stmt.setObject(i + 1, values[i]);
			stmt.executeUpdate();
		}
	}

	private static void dropTables() throws Exception {
		try (Statement stmt = connection.createStatement()) {
			for (String table : TABLES)
				stmt.execute("DROP TABLE IF EXISTS public.simban3_" + table);
		}
	}

	private static String setting(String property, String variable, String fallback) {
		// The environment value serves as the property's default, so the property wins over the
		// variable; if both are unset, null falls through to the fallback.
		String value = System.getProperty(property, System.getenv(variable));
		return value != null ? value : fallback;
	}
}
