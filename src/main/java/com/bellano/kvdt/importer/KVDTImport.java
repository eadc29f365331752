/*
 * Parses a KVDT billing file line by line into a ConFile holding Betriebsstaetten with their
 * Aerzte and Scheine with Leistungen, Diagnosen and OPS entries. process decodes the stream, skips
 * a UTF-8 BOM, splits each line into a four-character field id and a value, and hands both to
 * dispatchField. A SATZART line switches the current container type: it first finishes the
 * previous container, then starts a new Schein for the four Schein types. Every other line goes to
 * the header, Betriebsstaette or Schein handler for the current type. Those handlers write into
 * whichever Betriebsstaette, Arzt, Schein, Leistung, OPS or Diagnose was created last, so field
 * order in the file decides where each value lands.
 */
package com.bellano.kvdt.importer;

import com.bellano.kvdt.model.AbrechnungType;
import com.bellano.kvdt.model.Arzt;
import com.bellano.kvdt.model.Betriebssteatte;
import com.bellano.kvdt.model.ConFile;
import com.bellano.kvdt.model.OPS;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.Schein;
import com.bellano.kvdt.model.ScheinDiagnose;
import com.bellano.kvdt.model.ScheinLeistung;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class KVDTImport extends AbstractFileImporter {

	/**
	 * Lookup from a BSNR to the Abrechnungs-BSNR, taken from the settings on each process call.
	 */
	private Map<String, String> betriebsstaettenMapping;

	/**
	 * Highest Quartal seen in any header. resetState does not clear it, so it carries over across
	 * process calls on the same instance.
	 */
	private Quartal latestQuartal = null;
	private ConFile conFile = null;
	private ContainerType containerType = null;
	/**
	 * Mapped BSNR taken from the first BSNR line that has a mapping entry, and copied into each
	 * Schein started after it.
	 */
	private String abrechnungBsnr = null;
	private Betriebssteatte betriebsstaette = null;
	private Arzt arzt = null;
	private Schein schein = null;

	/**
	 * Date from the last LEISTUNG_TAG line, applied to each later GNR until the next TAG. Starting
	 * a new Schein does not clear it.
	 */
	private Date leistungDatum = null;
	private ScheinLeistung scheinLeistung = null;
	private ScheinDiagnose scheinDiagnose = null;
	private OPS ops = null;

	/**
	 * Parses every date field. A value not in yyyyMMdd form raises ParseException, which process
	 * wraps with the field id and value.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

	/**
	 * Set by checkComplete once the Quartal, a first BSNR and the creation date are all known.
	 */
	private boolean complete = false;

	@Override
	public void process(File file, InputStream input, AbrechnungImporterSettings settings) throws AbrechnungImportException {
		this.betriebsstaettenMapping = settings.getBetriebsstaettenMapping();

		// Clears the cursors so no object from an earlier file is written to; latestQuartal is
		// kept.
		resetState();

		this.conFile = new ConFile();
		this.conFile.setFile(file);
		this.conFile.setAbrechnungsType(AbrechnungType.GKV);

		// Kept outside the reader so the generic error message can name the line that failed.
		int lineNumber = 0;
		try {
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, Charset.forName("ISO-8859-15")))) {

				// Umgehen von UTF-8, BOM
				reader.mark(4);
				// In ISO-8859-15 a UTF-8 BOM decodes to the three chars 0xEF 0xBB 0xBF. If they
				// lead the stream they stay consumed; otherwise reset returns to the mark. A
				// single 0xFEFF char is also left consumed.
				final int one = reader.read();
				if (one != 0xFEFF) {
					final int two = reader.read();
					final int three = reader.read();
					if (0xEF != one || 0xBB != two || 0xBF != three) {
						reader.reset(); // Not UTF-8 BOM mark, reset file reader
					}
				}

				String line, fieldType, fieldValue = "";
				while ((line = reader.readLine()) != null) {
					lineNumber++;
					if (line.isEmpty())
						continue;

					// The first three chars are a length prefix and are ignored. For "0138000con0"
					// the field id is "8000" and the value is "con0". A non-empty line shorter
					// than seven chars throws, and process reports it with its line number.
					fieldType = line.substring(3, 7);
					fieldValue = line.substring(7);

					try {
						dispatchField(FieldType.get(fieldType), fieldValue);
					} catch (ParseException e) {
						throw new AbrechnungImportException("Feld " + fieldType + " " + FieldType.get(fieldType) + " konnte nicht geparst werden: " + fieldValue, e);
					}

					// With onlyMetadata the loop ends as soon as complete is set, so the rest of
					// the file is never dispatched.
					if (settings.isOnlyMetadata() && this.complete)
						break; // stop reading the file

				}

				// storeData decides whether the built ConFile is kept at all; startSchein checks
				// the same flag for each Schein.
				if (this.storeData)
					this.addConFile(conFile);

			}
		}

		catch (AbrechnungImportException abrechnungImportException) {
			// Rethrown as is, so the generic handler below does not wrap it a second time.
			throw abrechnungImportException;
		}

		catch (Exception e) {
			// Covers IO errors and runtime errors such as a non-numeric Multiplikator, a short
			// line or a missing cursor object.
			throw new AbrechnungImportException("Fehler beim Einlesen der KVDT-Datei: " + file.getName() + " in Zeile " + lineNumber, e);
		}
	}

	/**
	 * conFile and the mapping are not touched here because process sets them itself.
	 */
	private void resetState() {
		this.containerType = null;
		this.abrechnungBsnr = null;
		this.betriebsstaette = null;
		this.arzt = null;
		this.schein = null;
		this.leistungDatum = null;
		this.scheinLeistung = null;
		this.scheinDiagnose = null;
		this.complete = false;
		this.ops = null;
	}

	/**
	 * 
	 * Dispatches the fields for each container according the to row type (defined by FieldType)
	 * 
	 * @param fieldType FieldType to be processed
	 * @param fieldValue Value for the field
	 * @throws ParseException if conversions or parsings fail
	 */
	private void dispatchField(FieldType fieldType, String fieldValue) throws ParseException {

		// A SATZART value names the next container, so the current one must be finished before
		// containerType changes.
		if (fieldType == FieldType.SATZART) {
			if (this.containerType != null) {
				finishContainer();
			}
			this.containerType = ContainerType.get(fieldValue);
			startSchein();
			return;
		}

		// Before any SATZART line containerType is null, and this switch throws
		// NullPointerException, which process reports with the line number.
		switch (this.containerType) {
		case CON0:
		case ADT0:
			handleHeaderField(fieldType, fieldValue);
			break;

		case BETRIEBSSTAETTENDATEN:
			handleBetriebsstaetteField(fieldType, fieldValue);
			break;

		case AMBULANT:
		case UEBERWEISUNG:
		case BELEG_BEHANDLUNG:
		case NOTFALL:
			handleScheinField(fieldType, fieldValue);
			break;

		default:
			break;
		}
	}

	/**
	 * Handles the beginning of a new container. For Schein containers a new Schein is created.
	 */
	private void startSchein() {
		switch (this.containerType) {
		case AMBULANT:
		case UEBERWEISUNG:
		case BELEG_BEHANDLUNG:
		case NOTFALL:
			// Stamped with the Abrechnungs-BSNR known at this point, so only Betriebsstaetten
			// lines read earlier affect it.
			this.schein = new Schein();
			this.schein.setArt(this.containerType);
			this.schein.setAbrechnungBsnr(this.abrechnungBsnr);
			if (this.storeData)
				this.conFile.getScheine().add(this.schein);

			break;

		default:
			break;
		}
	}

	/**
	 * Handles a finished container. This depends on the type of container. Based on the type, containers might not
	 * be finished in the order they appear within the file.
	 */
	private void finishContainer() {
		switch (this.containerType) {
		case ADT0:

			// The ConFile and its Betriebsstaetten are handed out when the ADT0 container ends,
			// that is when the next SATZART line arrives.
			if (abrechnungConsumer != null) {
				abrechnungConsumer.accept(this.conFile);

				for (Betriebssteatte betriebssteatte : this.conFile.getBetriebsstaetten().values()) {
					abrechnungConsumer.accept(betriebssteatte);
				}
			}

			break;

		case AMBULANT:
		case UEBERWEISUNG:
		case BELEG_BEHANDLUNG:
		case NOTFALL:
			// Passes the Schein once all its lines have been read, because the next SATZART line
			// is what triggers this.
			if (abrechnungConsumer != null) {
				abrechnungConsumer.accept(this.schein);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * Handles fields specific for containers CON0 and ADT0
	 * 
	 * @param fieldType FieldType to be processed
	 * @param fieldValue Value for the field
	 * @throws ParseException if conversions or parsings fail
	 */
	private void handleHeaderField(FieldType fieldType, String fieldValue) throws ParseException {

		// CHECKSTYLE:OFF
		switch (fieldType) {
		case CON0_ERSTELLUNGSDATUM: {
			// Each of the three completeness fields calls checkComplete right after it is set.
			conFile.setErstellungsdatum(dateFormat.parse(fieldValue));
			checkComplete();
			break;
		}
		case ABRECHNUNGSQUARTAL: {
			Quartal quartal = Quartal.get(fieldValue);
			conFile.setAbrechnungsquartal(quartal);
			// Keeps the maximum over all headers read by this instance. If an earlier file had a
			// later Quartal, that Quartal stays.
			if (latestQuartal == null || quartal.compareTo(latestQuartal) > 0) {
				latestQuartal = quartal;
			}
			checkComplete();
			break;
		}

		default:
			break;
		}
		// CHECKSTYLE:ON

	}

	/***
	 * 
	 * Handles fields specific for container BETRIEBSSTAETTENDATEN
	 * 
	 * @param fieldType FieldType to be processed
	 * @param fieldValue Value for the field
	 */
	private void handleBetriebsstaetteField(FieldType fieldType, String fieldValue) {

		// CHECKSTYLE:OFF
		switch (fieldType) {
		case BETRIEBSSTAETTE_BSNR: {
			// If the mapping has no entry, get gives null and the next BSNR line tries again.
			if (this.abrechnungBsnr == null) {
				this.abrechnungBsnr = this.betriebsstaettenMapping.get(fieldValue);
			}

			// A repeated BSNR reuses the stored object, so later fields update it instead of
			// adding a duplicate.
			if (this.conFile.getBetriebsstaetten().containsKey(fieldValue)) {
				this.betriebsstaette = this.conFile.getBetriebsstaetten().get(fieldValue);
			} else {
				this.betriebsstaette = new Betriebssteatte();
				this.betriebsstaette.setBsnr(fieldValue);
				this.conFile.addBetriebsstaette(fieldValue, this.betriebsstaette);
				checkComplete();
			}
			break;
		}
		case BETRIEBSSTAETTE_BEZEICHNUNG: {
			// Applies to the Betriebsstaette of the last BSNR line. Before any BSNR line it is
			// null and the call fails.
			this.betriebsstaette.setBezeichnung(fieldValue);
			break;
		}
		case BETRIEBSSTAETTE_PLZ: {
			this.betriebsstaette.setPlz(fieldValue);
			break;
		}
		case ARZT_LANR: {
			// LANRs are unique within one Betriebsstaette, and the Arzt fields that follow write
			// into this cursor.
			if (this.betriebsstaette.getAerzte().containsKey(fieldValue)) {
				this.arzt = this.betriebsstaette.getAerzte().get(fieldValue);
			} else {
				this.arzt = new Arzt();
				this.arzt.setLanr(fieldValue);
				this.betriebsstaette.getAerzte().put(fieldValue, this.arzt);
			}
			break;
		}
		case ARZT_TITEL: {
			this.arzt.setTitel(fieldValue);
			break;
		}
		case ARZT_VORNAME: {
			this.arzt.setVorname(fieldValue);
			break;
		}
		case ARZT_NAMENSZUSATZ: {
			this.arzt.setNamenszusatz(fieldValue);
			break;
		}
		case ARZT_NAME: {
			this.arzt.setName(fieldValue);
			break;
		}

		default:
			break;
		}
		// CHECKSTYLE:ON
	}

	/**
	 * 
	 * Handles fields specific for the containers AMBULANT, UEBERWEISUNG, BELEG_BEHANDLUNG and NOTFALL
	 * 
	 * @param fieldType FieldType to be processed
	 * @param fieldValue Value for the field
	 * @throws ParseException if parsings fail
	 */
	private void handleScheinField(FieldType fieldType, String fieldValue) throws ParseException {

		// CHECKSTYLE:OFF
		switch (fieldType) {
		case SCHEIN_QUARTAL:
			// Every Schein field writes into the Schein started by the last SATZART line.
			this.schein.setQuartal(Quartal.get(fieldValue));
			break;

		case SCHEIN_ABRECHNUNGS_VKNR:
			this.schein.setAbrechnungsVknr(fieldValue);
			break;

		case SCHEIN_KOSTENTRAEGER_KENNUNG:
			this.schein.setKostentraegerKennung(fieldValue);
			break;

		case SCHEIN_KOSTENTRAEGER_NAME:
			this.schein.setKostentraegerName(fieldValue);
			break;

		case SCHEIN_KOSTENTRAEGER_ABRECHNUNGSBEREICH:
			this.schein.setKostentraegerAbrechnungsbereich(fieldValue);
			break;

		case SCHEIN_BESONDERE_PERSONENGRUPPE:
			this.schein.setBesonderePersonengruppe(fieldValue);
			break;

		case SCHEIN_SKT_ZUSATZANGABEN:
			this.schein.setSktZusatzangaben(fieldValue);
			break;

		case SCHEIN_UNTERGRUPPE:
			this.schein.setUntergruppe(fieldValue);
			break;

		case SCHEIN_TSVG_VERMITTLUNG_KONTAKTART:
			this.schein.setTsvg(fieldValue);
			break;

		case SCHEIN_AUSSTELLUNGSDATUM:
			this.schein.setAusstellungsdatum(dateFormat.parse(fieldValue));
			break;

		case PATIENT_NUMMER:
			this.schein.setPatientNummer(fieldValue);
			break;

		case PATIENT_VERSICHERTEN_ID:
			this.schein.setPatientVersichertenId(fieldValue);
			break;

		case PATIENT_VERSICHERTEN_ART:
			this.schein.setPatientVersichertenArt(fieldValue);
			break;

		case PATIENT_NAME:
			this.schein.setPatientName(fieldValue);
			break;

		case PATIENT_VORNAME:
			this.schein.setPatientVorname(fieldValue);
			break;

		case PATIENT_GEBURTSDATUM:
			this.schein.setPatientGeburtsdatum(dateFormat.parse(fieldValue));
			break;

		case PATIENT_PLZ:
			this.schein.setPatientPlz(fieldValue);
			break;

		case PATIENT_ORT:
			this.schein.setPatientOrt(fieldValue);
			break;

		case PATIENT_STRASSE:
			this.schein.setPatientStrasse(fieldValue);
			break;

		case PATIENT_GESCHLECHT:
			this.schein.setPatientGeschlecht(fieldValue);
			break;

		case SCHEIN_UEBERWEISER_BSNR:
			this.schein.setUeberweiserBsnr(fieldValue);
			break;

		case SCHEIN_UEBERWEISER_LANR:
			this.schein.setUeberweiserLanr(fieldValue);
			break;

		case SCHEIN_UEBERWEISUNG_AN:
			this.schein.setUeberweisungAn(fieldValue);
			break;

		case LEISTUNG_TAG:
			this.leistungDatum = dateFormat.parse(fieldValue);
			break;

		case LEISTUNG_GNR:
			// Each GNR starts a new Leistung, dated with the last LEISTUNG_TAG and with Sachkosten
			// set to zero so the additions below start from 0. The Leistung lines that follow
			// apply to it until the next GNR.
			this.scheinLeistung = new ScheinLeistung();
			this.schein.getLeistungen().add(this.scheinLeistung);
			this.scheinLeistung.setGnr(fieldValue);
			this.scheinLeistung.setDatum(this.leistungDatum);
			this.scheinLeistung.setSachkosten(0);
			break;
			
		case LEISTUNG_ASVTEAMNUMMER:
			this.scheinLeistung.setAsvteamnummer(fieldValue);
			break;

		case LEISTUNG_BSNR:
			this.scheinLeistung.setBsnr(fieldValue);
			break;

		case LEISTUNG_LANR:
			this.scheinLeistung.setLanr(fieldValue);
			break;

		case LEISTUNG_ART:
			this.scheinLeistung.setArt(fieldValue);
			break;

		case LEISTUNG_MULTIPLIKATOR:
			// A non-numeric value throws NumberFormatException, not ParseException, so process
			// reports it with the generic line-number message.
			this.scheinLeistung.setMultiplikator(Integer.parseInt(fieldValue));
			break;

		case LEISTUNG_OPSCHLUESSEL:
			// Each key adds a new OPS, and a following Seitenlokalisation applies to the last one.
			this.ops = new OPS();
			ops.setOpSchluessel(fieldValue);
			this.scheinLeistung.getOpSchluessel().add(ops);
			break;
			
		case LEISTUNG_SEITENLOKALISATIONOPS:
			this.ops.setSeitenLokalisation(fieldValue);
			break;

		// Two lines with 150 and 250 under one GNR give 400.
		case LEISTUNG_SACHKOSTEN:
			// Sachkosten of a Leistung are summed up
			this.scheinLeistung.setSachkosten(this.scheinLeistung.getSachkosten() + Integer.valueOf(fieldValue));
			break;

		case LEISTUNG_UMUHRZEIT:
			this.scheinLeistung.setUhrzeit(fieldValue);
			break;

		case DIAGNOSE_ICD:
		case DAUERDIAGNOSE_ICD:
			// Both kinds share one cursor, so SICHERHEIT, LOKALISATION and ERLAUTERUNG lines
			// attach to the last ICD of either kind.
			this.scheinDiagnose = new ScheinDiagnose();
			this.scheinDiagnose.setIcdCode(fieldValue);
			if (fieldType == FieldType.DIAGNOSE_ICD) {
				this.schein.getDiagnosen().add(this.scheinDiagnose);
			} else {
				this.schein.getDauerdiagnosen().add(this.scheinDiagnose);
			}
			break;

		case DIAGNOSE_SICHERHEIT:
		case DAUERDIAGNOSE_SICHERHEIT:
			this.scheinDiagnose.setSicherheit(fieldValue);
			break;

		case DIAGNOSE_LOKALISATION:
		case DAUERDIAGNOSE_LOKALISATION:
			this.scheinDiagnose.setLokalisation(fieldValue);
			break;

		case DIAGNOSE_ERLAUTERUNG:
		case DAUERDIAGNOSE_ERLAUTERUNG:
			// Explanations accumulate, so several lines add several entries.
			this.scheinDiagnose.getErlauterungen().add(fieldValue);
			break;

		default:
			break;
		}
		// CHECKSTYLE:ON
	}

	private void checkComplete() {
		// Needs all three values. Each caller runs it right after setting one of them, so the
		// order of these fields in the file does not matter.
		if (this.conFile.getAbrechnungsquartal() != null && this.conFile.getFirstBsnr() != null && this.conFile.getErstellungsdatum() != null) {
			this.complete = true;
		}
	}

	@Override
	public boolean canReadFile(File file) {
		// Uses FileReader with the platform default charset, unlike process.
		try (final BufferedReader reader = new BufferedReader(new FileReader(file))) {
			// Umgehen von UTF-8, BOM
			reader.mark(4);
			final int one = reader.read();
			if (one != 0xFEFF) {
				final int two = reader.read();
				final int three = reader.read();
				if (0xEF != one || 0xBB != two || 0xBF != three) {
					reader.reset(); // Not UTF-8 BOM mark, reset file reader
				}
			}
			final String line = reader.readLine();
			if (line == null) {
				// An empty file, or one holding only a BOM, is rejected.
				return false;
			}

			// Accepts the file only when its first line is exactly this string, field 8000 with
			// value con0, so trailing spaces reject it.
			return "0138000con0".equals(line);
		} catch (final IOException e) {
			// An unreadable file is reported as not readable rather than as an error.
			return false;
		}
	}

}
