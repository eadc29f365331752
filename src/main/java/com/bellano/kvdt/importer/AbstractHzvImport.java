package com.bellano.kvdt.importer;

import com.bellano.kvdt.model.AbrechnungType;
import com.bellano.kvdt.model.Arzt;
import com.bellano.kvdt.model.Betriebssteatte;
import com.bellano.kvdt.model.ConFile;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.Schein;
import com.bellano.kvdt.model.ScheinDiagnose;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.misc.Hzv;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared step of the HzV file importers. Each reads its file as records (field name to value) and
 * hands every record to addRecord, which files it into one con file per quarter, BSNR and contract.
 * Field names are the FieldType names in lower case (e.g. "patient_name", "leistung_gnr",
 * "dauerdiagnose_icd") plus "vertragsidentifikator"; dates are yyyyMMdd, the quarter as in KVDT
 * (e.g. "22023"). A record holds one Schein's data and at most one Leistung, Diagnose and
 * Dauerdiagnose. The parse state lives in fields, so one instance must not read two files at once.
 */
abstract class AbstractHzvImport extends AbstractFileImporter {

	static final String VERTRAGSIDENTIFIKATOR = "vertragsidentifikator";

	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

	private File file;
	private Map<String, ConFile> files;
	private Map<String, Schein> scheine;

	@Override
	public void process(File file, InputStream inputStream, AbrechnungImporterSettings settings) throws AbrechnungImportException {
		this.file = file;
		this.files = new LinkedHashMap<>();
		this.scheine = new HashMap<>();
		try {
			readRecords(inputStream);
		} catch (IOException e) {
			throw new AbrechnungImportException("Fehler beim Einlesen der HzV-Datei: " + file.getName(), e);
		}

		for (ConFile conFile : files.values()) {
			if (settings.isOnlyMetadata())
				conFile.getScheine().clear();
			handOn(conFile);
		}
	}

	/**
	 * Reads the stream and calls addRecord for each record. Malformed input ends in error().
	 */
	abstract void readRecords(InputStream inputStream) throws IOException, AbrechnungImportException;

	AbrechnungImportException error(int line, String reason, Throwable cause) {
		return new AbrechnungImportException("Fehler beim Einlesen der HzV-Datei: " + file.getName() + " in Zeile " + line + ": " + reason, cause);
	}

	/**
	 * Empty values count as missing. The record map is changed.
	 */
	void addRecord(Map<String, String> record, int line) throws AbrechnungImportException {
		record.values().removeIf(String::isEmpty);
		try {
			String vertrag = required(record, VERTRAGSIDENTIFIKATOR);
			String bsnr = required(record, "betriebsstaette_bsnr");
			Quartal quartal = Quartal.get(required(record, "schein_quartal"));

			String fileKey = quartal + "-" + bsnr + "-" + vertrag;
			ConFile conFile = files.get(fileKey);
			if (conFile == null) {
				conFile = new ConFile();
				conFile.setFile(file);
				conFile.setAbrechnungsType(AbrechnungType.HZV);
				conFile.setAbrechnungsquartal(quartal);
				conFile.setVertragsIdentifikator(vertrag);
				conFile.setErstellungsdatum(new Date(file.lastModified()));
				Betriebssteatte betriebsstaette = new Betriebssteatte();
				betriebsstaette.setBsnr(bsnr);
				conFile.addBetriebsstaette(bsnr, betriebsstaette);
				files.put(fileKey, conFile);
			}
			// The file time stands in until a record of this con file carries con0_erstellungsdatum.
			if (record.containsKey("con0_erstellungsdatum"))
				conFile.setErstellungsdatum(date(record.get("con0_erstellungsdatum")));
			Betriebssteatte betriebsstaette = conFile.getBetriebsstaetten().get(bsnr);
			if (record.containsKey("betriebsstaette_bezeichnung"))
				betriebsstaette.setBezeichnung(record.get("betriebsstaette_bezeichnung"));
			if (record.containsKey("betriebsstaette_plz"))
				betriebsstaette.setPlz(record.get("betriebsstaette_plz"));

			// The Leistung's LANR is the Arzt; its name comes from the arzt_ fields of the record.
			String lanr = record.get("leistung_lanr");
			if (lanr != null && !betriebsstaette.getAerzte().containsKey(lanr)) {
				Arzt arzt = new Arzt();
				arzt.setLanr(lanr);
				arzt.setTitel(record.get("arzt_titel"));
				arzt.setVorname(record.get("arzt_vorname"));
				arzt.setName(record.get("arzt_name"));
				betriebsstaette.getAerzte().put(lanr, arzt);
			}

			String scheinKey = fileKey + "-" + record.get("patient_nummer") + "-" + record.get("patient_name") + "-"
					+ record.get("patient_vorname") + "-" + record.get("patient_geburtsdatum");
			Schein schein = scheine.get(scheinKey);
			if (schein == null) {
				schein = new Schein();
				schein.setHzvVertrag(Hzv.get(vertrag));
				schein.setAbrechnungBsnr(bsnr);
				schein.setAbrechnungsVknr("");
				schein.setArt(ContainerType.HZV);
				schein.setAusstellungsdatum(date(record.get("schein_ausstellungsdatum")));
				schein.setKostentraegerAbrechnungsbereich("");
				schein.setKostentraegerKennung(record.get("schein_kostentraeger_kennung"));
				schein.setKostentraegerName(record.get("schein_kostentraeger_name"));
				schein.setPatientGeburtsdatum(date(record.get("patient_geburtsdatum")));
				schein.setPatientGeschlecht(record.get("patient_geschlecht"));
				schein.setPatientName(record.get("patient_name"));
				schein.setPatientNummer(record.get("patient_nummer"));
				schein.setPatientOrt(record.get("patient_ort"));
				schein.setPatientPlz(record.get("patient_plz"));
				schein.setPatientStrasse(record.get("patient_strasse"));
				schein.setPatientVersichertenArt(record.get("patient_versicherten_art"));
				schein.setPatientVersichertenId(record.get("patient_versicherten_id"));
				schein.setPatientVorname(record.get("patient_vorname"));
				schein.setQuartal(quartal);
				conFile.getScheine().add(schein);
				scheine.put(scheinKey, schein);
			}

			String gnr = record.get("leistung_gnr");
			if (gnr != null) {
				ScheinLeistung leistung = new ScheinLeistung();
				leistung.setArt(record.get("leistung_art"));
				leistung.setBsnr(record.get("leistung_bsnr"));
				leistung.setDatum(date(required(record, "leistung_tag")));
				// The contract is appended as in TomedoImport, e.g. "0000" under "ABC" gives "0000-ABC".
				leistung.setGnr(gnr + "-" + vertrag);
				leistung.setVertragsidentifikator(vertrag);
				leistung.setLanr(lanr);
				if (record.containsKey("leistung_multiplikator"))
					leistung.setMultiplikator(Integer.valueOf(record.get("leistung_multiplikator")));
				schein.getLeistungen().add(leistung);
			}

			addDiagnose(record, "diagnose", schein.getDiagnosen());
			addDiagnose(record, "dauerdiagnose", schein.getDauerdiagnosen());
		} catch (ParseException | RuntimeException e) {
			throw error(line, e.getMessage(), e);
		}
	}

	private void addDiagnose(Map<String, String> record, String prefix, List<ScheinDiagnose> diagnosen) {
		String icd = record.get(prefix + "_icd");
		if (icd == null)
			return;
		ScheinDiagnose diagnose = new ScheinDiagnose();
		diagnose.setIcdCode(icd);
		diagnose.setSicherheit(record.get(prefix + "_sicherheit"));
		diagnose.setLokalisation(record.get(prefix + "_lokalisation"));
		if (record.containsKey(prefix + "_erlauterung"))
			diagnose.getErlauterungen().add(record.get(prefix + "_erlauterung"));
		diagnosen.add(diagnose);
	}

	private String required(Map<String, String> record, String name) {
		String value = record.get(name);
		if (value == null)
			throw new IllegalArgumentException("Feld " + name + " fehlt");
		return value;
	}

	private Date date(String value) throws ParseException {
		return value == null ? null : dateFormat.parse(value);
	}
}
