/*
 * Reads the export line by line while keeping three pieces of state: the current section, the
 * current patient and the current Schein. PATIENT and KASSE lines fill a patient template. A
 * SCHEIN line copies that template into a new Schein. A following SCHEINGKV or SCHEINPKV line sets
 * the Schein's kind and files it in a con file. LEISTUNG and diagnosis lines then add to that
 * Schein object, which the con file already holds. PRAXISDATEN lines collect Betriebsstätten
 * across the whole file, and these are added to every con file only after the last line, so any
 * failing line stops the file before anything is handed on.
 */
package com.bellano.kvdt.importer;

import com.bellano.kvdt.model.AbrechnungType;
import com.bellano.kvdt.model.Arzt;
import com.bellano.kvdt.model.Betriebssteatte;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.Schein;
import com.bellano.kvdt.model.ScheinDiagnose;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.model.VirtualConFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Reads a practice-system export in UTF-8. A line "[SECTION]" names the AxarisContext of the
 * following lines, each a record of ";"-separated fields (dates yyyyMMdd, Quartal as in KVDT, e.g.
 * "42023"). Records of THERAPIE, DMP, LABOR, VERLAUFSDATEN and unknown sections are skipped.
 * One VirtualConFile is built per Quartal and AbrechnungType.
 */
public class AxarisImport extends AbstractFileImporter {

	/**
	 * SimpleDateFormat keeps parse state, so one instance must not parse in two threads at once.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

	/**
	 * Only an exact first line "[HEADER]" is accepted; a file that cannot be read counts as
	 * unreadable.
	 */
	@Override
	public boolean canReadFile(File file) {
		try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			return "[HEADER]".equals(reader.readLine());
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void process(File file, InputStream inputStream, AbrechnungImporterSettings settings) throws AbrechnungImportException {
		// The mapping is applied only to a Schein's Abrechnung-BSNR; PRAXISDATEN Betriebsstätten
		// keep the BSNR as written.
		Map<String, String> betriebsstaettenMapping = settings.getBetriebsstaettenMapping();
		Map<String, Betriebssteatte> betriebsstaetten = new LinkedHashMap<>();
		Map<String, VirtualConFile> files = new LinkedHashMap<>();
		// The file time is used until a HEADER line is read; a con file keeps the date it was
		// created with.
		Date erstellungsdatum = new Date(file.lastModified());
		// Lines before the first section line are UNKNOWN and fall into the default branch.
		AxarisContext context = AxarisContext.UNKNOWN;
		// patient is only a template for copying; schein is the target of the LEISTUNG and
		// diagnosis lines.
		Schein patient = null;
		Schein schein = null;

		// Blank lines and section lines are counted too, so the number in an error message is the
		// file's line.
		int lineNumber = 0;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				lineNumber++;
				if (line.isBlank())
					continue;
				// The section name is matched exactly against the AxarisContext names, case
				// included.
				if (line.startsWith("[") && line.endsWith("]")) {
					String name = line.substring(1, line.length() - 1);
					context = Arrays.stream(AxarisContext.values()).filter(c -> c.name().equals(name))
							.findFirst().orElse(AxarisContext.UNKNOWN);
					continue;
				}

				switch (context) {
				// A later HEADER line changes the date only for con files created after it.
				case HEADER: {
					// erstellungsdatum
					erstellungsdatum = date(fields(line, 1)[0]);
					break;
				}
				case PRAXISDATEN: {
					// bsnr;bezeichnung;plz;lanr;titel;vorname;name - one line per Arzt
					String[] f = fields(line, 7);
					// Several Ärzte of one BSNR share one Betriebsstätte; each line overwrites its
					// Bezeichnung and PLZ, and a repeated LANR replaces the earlier Arzt.
					Betriebssteatte betriebsstaette = betriebsstaetten.computeIfAbsent(f[0], bsnr -> new Betriebssteatte());
					betriebsstaette.setBsnr(f[0]);
					betriebsstaette.setBezeichnung(f[1]);
					betriebsstaette.setPlz(f[2]);
					Arzt arzt = new Arzt();
					arzt.setLanr(f[3]);
					arzt.setTitel(f[4]);
					arzt.setVorname(f[5]);
					arzt.setName(f[6]);
					betriebsstaette.getAerzte().put(f[3], arzt);
					break;
				}
				case PATIENT: {
					// nummer;name;vorname;geburtsdatum;geschlecht;strasse;plz;ort;versichertenId;versichertenArt
					String[] f = fields(line, 10);
					patient = new Schein();
					schein = null; // a new patient ends the previous patient's Schein
					patient.setPatientNummer(f[0]);
					patient.setPatientName(f[1]);
					patient.setPatientVorname(f[2]);
					patient.setPatientGeburtsdatum(date(f[3]));
					patient.setPatientGeschlecht(f[4]);
					patient.setPatientStrasse(f[5]);
					patient.setPatientPlz(f[6]);
					patient.setPatientOrt(f[7]);
					patient.setPatientVersichertenId(f[8]);
					patient.setPatientVersichertenArt(f[9]);
					break;
				}
				case KASSE: {
					// kennung;name;vknr;abrechnungsbereich - of the current patient
					String[] f = fields(line, 4);
					// A KASSE line before any PATIENT line fails here on the null patient and is
					// reported with its line number.
					patient.setKostentraegerKennung(f[0]);
					patient.setKostentraegerName(f[1]);
					patient.setAbrechnungsVknr(f[2]);
					patient.setKostentraegerAbrechnungsbereich(f[3]);
					break;
				}
				case SCHEIN: {
					// quartal;ausstellungsdatum;bsnr - starts a Schein of the current patient
					String[] f = fields(line, 3);
					// The patient and Kasse data are copied now, so a KASSE line after this SCHEIN
					// line does not reach it.
					schein = new Schein();
					schein.setQuartal(Quartal.get(f[0]));
					schein.setAusstellungsdatum(date(f[1]));
					// A BSNR with no mapping is kept, e.g. an unmapped "123456789" stays
					// "123456789".
					schein.setAbrechnungBsnr(betriebsstaettenMapping.getOrDefault(f[2], f[2]));
					schein.setPatientNummer(patient.getPatientNummer());
					schein.setPatientName(patient.getPatientName());
					schein.setPatientVorname(patient.getPatientVorname());
					schein.setPatientGeburtsdatum(patient.getPatientGeburtsdatum());
					schein.setPatientGeschlecht(patient.getPatientGeschlecht());
					schein.setPatientStrasse(patient.getPatientStrasse());
					schein.setPatientPlz(patient.getPatientPlz());
					schein.setPatientOrt(patient.getPatientOrt());
					schein.setPatientVersichertenId(patient.getPatientVersichertenId());
					schein.setPatientVersichertenArt(patient.getPatientVersichertenArt());
					schein.setKostentraegerKennung(patient.getKostentraegerKennung());
					schein.setKostentraegerName(patient.getKostentraegerName());
					schein.setAbrechnungsVknr(patient.getAbrechnungsVknr());
					schein.setKostentraegerAbrechnungsbereich(patient.getKostentraegerAbrechnungsbereich());
					break;
				}
				case SCHEINGKV: {
					// untergruppe;besonderePersonengruppe;sktZusatzangaben;tsvg;ueberweiserBsnr;ueberweiserLanr;ueberweisungAn
					String[] f = fields(line, 7);
					// The first digit of the Untergruppe picks the Schein kind, "0" meaning ambulant:
					// "00" gives 0101, "24" gives 0102.
					String subStr = f[0].substring(0, 1);
					// An Untergruppe starting with a digit that has no Satzart, e.g. "5x" giving
					// "0105", gets ContainerType.UNKNOWN; an empty Untergruppe fails in substring.
					schein.setArt(ContainerType.get("010" + (subStr.equals("0") ? "1" : subStr)));
					schein.setUntergruppe(f[0]);
					schein.setBesonderePersonengruppe(f[1]);
					schein.setSktZusatzangaben(f[2]);
					schein.setTsvg(f[3]);
					schein.setUeberweiserBsnr(f[4]);
					schein.setUeberweiserLanr(f[5]);
					schein.setUeberweisungAn(f[6]);
					// The Schein is filed before its LEISTUNG lines are read; they reach the con
					// file through the same object. A SCHEIN with neither a SCHEINGKV nor a
					// SCHEINPKV line is never filed.
					addSchein(files, file, erstellungsdatum, AbrechnungType.GKV, schein, settings);
					break;
				}
				case SCHEINPKV: {
					// privatpatient (1 for a private patient, otherwise the Schein is IGeL)
					String[] f = fields(line, 1);
					schein.setArt(ContainerType.PRIVAT);
					schein.setIsIgel(!"1".equals(f[0]));
					addSchein(files, file, erstellungsdatum, AbrechnungType.PKV, schein, settings);
					break;
				}
				case LEISTUNG: {
					// datum;gnr;lanr;bsnr;multiplikator;steigerungsfaktor - of the current Schein
					String[] f = fields(line, 6);
					// The message given here becomes the error text when no SCHEIN has been read
					// for the current patient.
					Objects.requireNonNull(schein, "kein SCHEIN des Patienten vor dieser Zeile");
					ScheinLeistung leistung = new ScheinLeistung();
					leistung.setDatum(date(f[0]));
					// Only a Schein marked PRIVAT has its code passed through
					// AbrechnungType.PKV.gnr; a LEISTUNG before its SCHEINGKV or SCHEINPKV line
					// sees no kind yet and keeps the code as read.
					leistung.setGnr(schein.getArt() == ContainerType.PRIVAT ? AbrechnungType.PKV.gnr(f[1]) : f[1]);
					leistung.setLanr(f[2]);
					leistung.setBsnr(f[3]);
					// An empty field gives null; a non-numeric one throws and is reported with its
					// line.
					leistung.setMultiplikator(f[4].isEmpty() ? null : Integer.valueOf(f[4]));
					leistung.setSteigerungsfaktor(f[5].isEmpty() ? null : Double.valueOf(f[5]));
					schein.getLeistungen().add(leistung);
					break;
				}
				// Both sections share the same fields and checks and differ only in the list they
				// fill.
				case AKUTDIAGNOSE:
				case DIAGNOSE: {
					// icd;sicherheit;lokalisation;erlaeuterung - DIAGNOSE holds the Dauerdiagnosen
					String[] f = fields(line, 4);
					Objects.requireNonNull(schein, "kein SCHEIN des Patienten vor dieser Zeile");
					ScheinDiagnose diagnose = new ScheinDiagnose();
					diagnose.setIcdCode(f[0]);
					diagnose.setSicherheit(f[1]);
					diagnose.setLokalisation(f[2]);
					if (!f[3].isEmpty())
						diagnose.getErlauterungen().add(f[3]);
					(context == AxarisContext.AKUTDIAGNOSE ? schein.getDiagnosen() : schein.getDauerdiagnosen()).add(diagnose);
					break;
				}
				default:
					break;
				}
			}
		} catch (Exception e) {
			// Every exception, including a null patient or a too-short line, ends the whole file
			// with its line number.
			throw new AbrechnungImportException("Fehler beim Einlesen der Axaris-Datei: " + file.getName() + " in Zeile " + lineNumber + ": " + e.getMessage(), e);
		}

		for (VirtualConFile conFile : files.values()) {
			// Every con file gets all Betriebsstätten of the file, whatever its Quartal or type;
			// doing this after the loop also counts PRAXISDATEN lines that come after the Scheine.
			betriebsstaetten.forEach(conFile::addBetriebsstaette);
			handOn(conFile);
		}
	}

	/**
	 * Puts the Schein into the con file of its Quartal and AbrechnungType. In metadata-only mode
	 * the con file is made but gets no Scheine.
	 */
	private void addSchein(Map<String, VirtualConFile> files, File file, Date erstellungsdatum, AbrechnungType art, Schein schein, AbrechnungImporterSettings settings) {
		// The key joins Quartal and AbrechnungType, so a GKV Schein and a PKV Schein of one
		// Quartal go into two con files.
		VirtualConFile conFile = files.computeIfAbsent(schein.getQuartal().toString() + art, key -> {
			VirtualConFile created = new VirtualConFile(file.getName());
			created.setAbrechnungsType(art);
			created.setAbrechnungsquartal(schein.getQuartal());
			created.setErstellungsdatum(erstellungsdatum);
			return created;
		});
		// In metadata-only mode the con file is still created, so the Quartal and type are
		// reported.
		if (!settings.isOnlyMetadata())
			conFile.getScheine().add(schein);
	}

	private String[] fields(String line, int count) {
		// The limit -1 keeps trailing empty fields: "a;;" gives three fields. Extra fields beyond
		// count are ignored.
		String[] fields = line.split(";", -1);
		if (fields.length < count)
			throw new IllegalArgumentException(count + " Felder erwartet: " + line);
		return fields;
	}

	/**
	 * An empty field gives null; text that does not parse as yyyyMMdd throws a ParseException,
	 * which is reported with its line.
	 */
	private Date date(String value) throws ParseException {
		return value.isEmpty() ? null : dateFormat.parse(value);
	}
}
