/*
 * Builds one GKV con file in memory with a practice, a doctor and a Schein with one Leistung, and
 * serializes it with KvdtSerializer. It then reads the JSON back through
 * AbrechnungImporter.process and checks that the file name, quartal, practice, doctor and Schein
 * fields survive. Finally it runs Main on the same JSON and checks the date written to the Schein
 * table.
 */
package com.bellano.kvdt.importer;

import com.bellano.kvdt.Main;
import com.bellano.kvdt.model.AbrechnungType;
import com.bellano.kvdt.model.Arzt;
import com.bellano.kvdt.model.Betriebssteatte;
import com.bellano.kvdt.model.ConMetadata;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.Schein;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.model.VirtualConFile;
import com.bellano.kvdt.model.VirtualConFileList;
import com.bellano.kvdt.model.json.KvdtSerializer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class JsonImportTest {

	@Test
	void importsSerializedConFiles(@TempDir Path dir) throws Exception {
		// The name given here is the one read back through getFilename, not the file name on disk.
		VirtualConFile con = new VirtualConFile("abrechnung.con");
		con.setAbrechnungsType(AbrechnungType.GKV);
		con.setAbrechnungsquartal(Quartal.get(2023, 4));
		con.setErstellungsdatum(new Date());
		Betriebssteatte bst = new Betriebssteatte();
		bst.setBsnr("721234500");
		Arzt arzt = new Arzt();
		arzt.setLanr("123456701");
		bst.getAerzte().put(arzt.getLanr(), arzt);
		con.addBetriebsstaette(bst.getBsnr(), bst);
		Schein schein = new Schein();
		schein.setArt(ContainerType.AMBULANT);
		schein.setQuartal(Quartal.get(2023, 4));
		schein.setPatientName("Muster");
		// Noon rather than midnight keeps the calendar day unchanged when the instant is shown in
		// a zone a few hours away from Berlin.
		Date day = Date.from(LocalDateTime.of(2023, 10, 2, 12, 0).atZone(ZoneId.of("Europe/Berlin")).toInstant());
		schein.setAusstellungsdatum(day);
		ScheinLeistung leistung = new ScheinLeistung();
		leistung.setGnr("03000");
		leistung.setDatum(day);
		leistung.setLanr("123456701");
		schein.getLeistungen().add(leistung);
		con.getScheine().add(schein);
		VirtualConFileList list = new VirtualConFileList();
		list.add(con);
		File file = dir.resolve("export.json").toFile();
		// The list holds a single con file, so the importer must return exactly one ConMetadata.
		Files.writeString(file.toPath(), KvdtSerializer.serialize(list));

		AbrechnungImporter importer = new AbrechnungImporter(new AbrechnungImporterSettings());
		importer.process(file);

		List<ConMetadata> conFiles = importer.getAllConFiles().toList();
		assertEquals(1, conFiles.size());
		ConMetadata read = conFiles.get(0);
		assertEquals("abrechnung.con", read.getFilename());
		assertEquals(Quartal.get(2023, 4), read.getAbrechnungsquartal());
		assertEquals("721234500", read.getFirstBsnr());
		assertEquals("123456701", read.getBetriebsstaetten().get("721234500").getAerzte().get("123456701").getLanr());
		Schein readSchein = read.getScheine().get(0);
		assertEquals(ContainerType.AMBULANT, readSchein.getArt());
		assertEquals("Muster", readSchein.getPatientName());
		assertEquals("03000", readSchein.getLeistungen().get(0).getGnr());

		assertEquals(0, Main.run(new String[] { "--output", dir.resolve("out").toString(), file.toString() }));
		// This checks cell 4 of the first data row of the Schein table, counting from 0, after the
		// header.
		assertEquals("2023-10-02", Files.readAllLines(dir.resolve("out-Schein.csv")).get(1).split(";")[4]);
	}
}
