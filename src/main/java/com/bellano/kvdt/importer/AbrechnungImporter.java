/*
 * Sends an input file to the first registered file importer that accepts it, or a PVS type to the
 * first matching SQL importer, and then merges what all importers stored into one KVDTData. The
 * fixed importer list is the shared state: the setters pass each option on to every importer, and
 * getData reads all stored con files back through getAllConFiles. getData takes the latest
 * Abrechnungsquartal, loads the EBM of its KV, builds patients, doctors and Fachgruppen, and then
 * adds up Prüfzeiten per doctor. Data exists only after process or processSql has run with
 * storeData on; otherwise getData returns null.
 */
package com.bellano.kvdt.importer;

import com.bellano.kvdt.data.EBM;
import com.bellano.kvdt.exporter.KvdtConsumer;
import com.bellano.kvdt.model.Arzt;
import com.bellano.kvdt.model.ConMetadata;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.PvsType;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.Schein;
import com.bellano.kvdt.model.ScheinLeistung;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbrechnungImporter {

    private static final Logger logger = LoggerFactory.getLogger(AbrechnungImporter.class);
    AbrechnungImporterSettings settings;

    /**
     * Order sets precedence: process and processSql stop at the first importer that accepts the
     * input, so an earlier entry wins when two could read the same file.
     */
    private List<AbstractAbrechnungImporter> importers = Arrays.asList(
            new KVDTImport(),
            new HzvImport(),
            new HzvXmlImport(),
            new HzvFptImport(),
            new AxarisImport(),
            new TomedoImport(),
            new JsonImport()
    );

    public AbrechnungImporter(AbrechnungImporterSettings settings) {
        this.settings = settings;
    }

    /**
     * If no importer accepts the file, nothing is read and no exception is thrown. The
     * try-with-resources closes the stream before the loop breaks. FileNotFoundException must be
     * caught before its supertype IOException, or the compiler rejects the second catch.
     */
    public void process(File file) throws AbrechnungImportException {
        try {
            for (AbstractFileImporter importer : fileImporters().toList()) {
                if (importer.canReadFile(file)) {
                    try (FileInputStream in = new FileInputStream(file)) {
                        importer.process(file, in, settings);
                    }
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            throw new AbrechnungImportException("Datei nicht gefunden", e);
        } catch (IOException e) {
            throw new AbrechnungImportException("Fehler beim Einlesen", e);
        }
    }

    /**
     * When no SQL importer handles the given PVS type, the method returns without importing
     * anything.
     */
    public void processSql(PvsType pvsType, String url, String username, String password) throws AbrechnungImportException {
        for (AbstractSqlImporter importer : sqlImporters().toList()) {
            if (importer.canHandle(pvsType)) {
                importer.process(url, username, password);
                return;
            }
        }
    }

    public void setStoreData(boolean storeData) {
        importers.forEach(importer -> importer.setStoreData(storeData));
    }

    public void setAbrechnungConsumer(KvdtConsumer kvdtConsumer) {
        importers.forEach(importer -> importer.setAbrechnungConsumer(kvdtConsumer));
    }

    /**
     * The null return keeps the later .get() calls from failing on an empty stream. EBM.load must
     * run before assignPruefzeiten and computePruefzeiten, which both query EBM. The KV comes from
     * the first latest-quartal con file found, and that order follows the importer list and each
     * importer's hash-map iteration.
     */
    public KVDTData getData() {
        if (getAllConFiles().findFirst().isEmpty())
            return null;

        KVDTData data = new KVDTData();

        // EBM
        data.setKV(getLatestQuartalConFiles().map(ConMetadata::getKV).findFirst().get());
        logger.info("Lade EBM: {}", data.getKV());
        EBM.load(data.getKV());

        // meta
        data.setAbrechnungsquartal(getLatestQuartal());
        // Quartale cover every stored con file, not only the latest quartal, so assignPruefzeiten
        // also visits older quartale.
        data.setQuartale(getAllConFiles().map(ConMetadata::getAbrechnungsquartal).collect(Collectors.toSet()));
        data.setHauptbetriebsstaetten(getLatestQuartalConFiles().map(ConMetadata::getFirstBsnr).distinct().collect(Collectors.toList()));
        data.setAerzte(getAerzte());
        data.setPatients(getPatients());
        data.setFachgruppen(getFachgruppen());

        // abrechnungType
        data.setAbrechnungType(getAllConFiles().map(ConMetadata::getAbrechnungsType).distinct().collect(Collectors.toSet()));

        assignPruefzeiten(data);
        computePruefzeiten(data);

        return data;
    }

    /**
     * Builds a fresh stream on each call, so every caller sees the con files stored at that
     * moment.
     */
    public Stream<ConMetadata> getAllConFiles() {
        return importers.stream().flatMap(AbstractAbrechnungImporter::getConFiles);
    }

    private Stream<ConMetadata> getLatestQuartalConFiles() {
        // Computed once before filtering, so the latest quartal is not recalculated for each
        // element.
        Quartal maxQuartal = getLatestQuartal();
        return getAllConFiles().filter(con -> con.getAbrechnungsquartal().equals(maxQuartal));
    }

    /**
     * Optional.get throws NoSuchElementException when no con files are stored. getData checks for
     * that case first.
     */
    private Quartal getLatestQuartal() {
        return getAllConFiles()
                .map(ConMetadata::getAbrechnungsquartal)
                .max(Quartal::compareTo).get();
    }

    /**
     * Doctors come from every Betriebsstätte of the latest-quartal con files. They are
     * deduplicated by equals and sorted by Arzt's natural order.
     */
    private List<Arzt> getAerzte() {
        return getLatestQuartalConFiles()
                .flatMap(con -> con.getBetriebsstaetten().values().stream())
                .flatMap(bsnr -> bsnr.getAerzte().values().stream())
                .distinct()
                .sorted()
                .collect(Collectors.toList());
    }

    /**
     * The Fachgruppe is characters 8 and 9 of the LANR, so a LANR ending in "01" yields "01". A
     * LANR shorter than nine characters throws StringIndexOutOfBoundsException.
     */
    private List<String> getFachgruppen() {
        return getAerzte().stream().map(arzt -> arzt.getLanr().substring(7, 9))
                .distinct().collect(Collectors.toList());
    }

    /**
     * The key decides which Scheine belong to one patient. In MVZ mode the Abrechnung BSNR is
     * prefixed, so the same person billed at two Betriebsstätten becomes two patients. Otherwise
     * only name, first name and birth date are joined with "-".
     */
    private String buildScheinKey(Schein schein) {
        return switch (settings.getMode()) {
            case MVZ -> String.format("%s-%s-%s-%s",
                    schein.getAbrechnungBsnr(),
                    schein.getPatientName(),
                    schein.getPatientVorname(),
                    schein.getPatientGeburtsdatum()
            );
            default -> String.format("%s-%s-%s",
                    schein.getPatientName(),
                    schein.getPatientVorname(),
                    schein.getPatientGeburtsdatum()
            );
        };
    }

    /**
     * Patients are built from the Scheine of all con files. The first Schein for a key creates the
     * Patient, and each later Schein with that key is merged into it.
     */
    private List<Patient> getPatients() {
        Map<String, Patient> patienten = new HashMap<>();
        getAllConFiles()
                .flatMap(conFile -> conFile.getScheine().stream())
                .forEach(schein -> {
                    String key = buildScheinKey(schein);

                    Patient patient = patienten.get(key);
                    if (patient != null) {
                        patient.merge(schein);
                    } else {
                        patienten.put(key, new Patient(schein));
                    }
                });

        // keep only Patienten with leistungen in the latest four quartale
        var maxQuartal = getLatestQuartal();
        return patienten.values().stream()
                .filter(patient -> !patient.getLeistungen(maxQuartal).isEmpty()
                        || !patient.getLeistungen(maxQuartal.getDelta(-1)).isEmpty()
                        || !patient.getLeistungen(maxQuartal.getDelta(-2)).isEmpty()
                        || !patient.getLeistungen(maxQuartal.getDelta(-3)).isEmpty())
                .collect(Collectors.toList());
    }

    /**
     * EBM must already be loaded. Times are set both on the patient's own Leistungen and on the
     * Leistungen of each of its Scheine, so both views carry EBM times for every stored quartal.
     */
    private void assignPruefzeiten(KVDTData data) {
        for (Patient patient : data.getPatients()) {
            for (Quartal quartal : data.getQuartale()) {
                for (ScheinLeistung leistung : patient.getLeistungen(quartal)) {
                    leistung.setPrfZeitQuartal(EBM.getZeitQuartal(leistung.getGnr()));
                    leistung.setPrfZeitTag(EBM.getZeitTag(leistung.getGnr()));
                }
                for (Schein schein : patient.getScheine(quartal)) {
                    schein.getLeistungen().forEach(leistung -> {
                        leistung.setPrfZeitQuartal(EBM.getZeitQuartal(leistung.getGnr()));
                        leistung.setPrfZeitTag(EBM.getZeitTag(leistung.getGnr()));
                    });
                }
            }
        }
    }

    /**
     * Zuordnen der Prüfzeiten
     */
    private void computePruefzeiten(KVDTData data) {
        // Clearing first keeps totals from an earlier call from being carried over.
        data.getPruefzeitenQuartal().clear();
        data.getPruefzeitenTag().clear();

        // berechne Zeit je Tag und Quartal
        Map<String, Arzt> aerzte = getAerzte().stream().collect(Collectors.toMap(Arzt::getLanr, arzt -> arzt));
        // Resets each doctor's running times and creates an empty map per doctor, so every
        // latest-quartal doctor has an entry even without Leistungen.
        aerzte.values().forEach(arzt -> {
            arzt.clearTimes();
            data.getPruefzeitenQuartal().put(arzt.getLanr(), new HashMap<>());
            data.getPruefzeitenTag().put(arzt.getLanr(), new HashMap<>());
        });
        getLatestQuartalConFiles().forEach(con -> {
            for (Schein schein : con.getScheine()) {
                for (ScheinLeistung leistung : schein.getLeistungen()) {
                    leistung.setPrfZeitQuartal(EBM.getZeitQuartal(leistung.getGnr()));
                    leistung.setPrfZeitTag(EBM.getZeitTag(leistung.getGnr()));

                    Arzt arzt = aerzte.get(leistung.getLanr());
                    // A Leistung whose LANR is not a doctor of the latest quartal still gets its
                    // EBM times set but adds to no total.
                    if (arzt == null)
                        continue;
                    // The added time is Prüfzeit times the multiplier: a 10-minute Leistung with
                    // multiplier 2 adds 20 to the quartal total, and the line below does the same
                    // for the day.
                    arzt.addTime(con.getAbrechnungsquartal(), leistung.ensurePrfZeitQuartal() * leistung.ensureMultiplikator());
                    arzt.addTime(leistung.getDatum(), leistung.ensurePrfZeitTag() * leistung.ensureMultiplikator());

                    // Each step overwrites the entry with the running total, so once the loop ends
                    // the maps hold the full sum per doctor and per quartal or day.
                    data.getPruefzeitenQuartal().get(arzt.getLanr()).put(con.getAbrechnungsquartal(), arzt.getTime(con.getAbrechnungsquartal()));
                    data.getPruefzeitenTag().get(arzt.getLanr()).put(leistung.getDatum(), arzt.getTime(leistung.getDatum()));
                }
            }
        });
    }

    /**
     * True as soon as any file importer accepts the file, matching the file importers that process
     * would try.
     */
    public boolean canReadFile(File file) {
        return fileImporters().anyMatch(importer -> importer.canReadFile(file));
    }

    /**
     * Keeps only importers that are AbstractFileImporter instances. sqlImporters below does the
     * same for AbstractSqlImporter, and an importer that is neither appears in neither stream.
     */
    public Stream<AbstractFileImporter> fileImporters() {
        return importers.stream()
                .filter(importer -> importer instanceof AbstractFileImporter)
                .map(importer -> (AbstractFileImporter) importer);
    }

    public Stream<AbstractSqlImporter> sqlImporters() {
        return importers.stream()
                .filter(importer -> importer instanceof AbstractSqlImporter)
                .map(importer -> (AbstractSqlImporter) importer);
    }
}
