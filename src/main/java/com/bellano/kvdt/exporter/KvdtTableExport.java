/*
 * Flattens parsed con files into six tables: con file, practice site, physician, Schein, Leistung
 * and Diagnose. Each row is keyed by the con index and, below the Schein, also by the Schein
 * index. Counters start at -1 and only increase, so ids stay unique across all files fed into one
 * instance. Site and Schein rows use the con index of the last accepted con file, which is why
 * process sends each con file before its sites and Scheine. With a delete consumer set, the con
 * indices seen are remembered so finish can ask for removal of rows from all tables that belong to
 * none of them.
 */
package com.bellano.kvdt.exporter;

import com.bellano.kvdt.model.Arzt;
import com.bellano.kvdt.model.Betriebssteatte;
import com.bellano.kvdt.model.ConMetadata;
import com.bellano.kvdt.model.OPS;
import com.bellano.kvdt.model.Schein;
import com.bellano.kvdt.model.ScheinDiagnose;
import com.bellano.kvdt.model.ScheinLeistung;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class KvdtTableExport extends AbstractTableExport implements KvdtConsumer {
    private final Table conTable = new Table(
            "con",
            "Key_con0",
            "Datei_Name",
            "Datei_Erstellungsdatum",
            "Datei_Abrechnungsquartal",
            "Datei_VertragsIdentifikator",
            "Abrechnungs_Art");
    private final Table bsTable = new Table(
            "BS",
            "Key_con0",
            "BS_BSNR_NBSNR",
            "BS_Bezeichnung",
            "BS_PLZ");
    private final Table arztTable = new Table(
            "BS_Arzt",
            "Key_con0",
            "BS_BSNR_NBSNR",
            "BS_Arzt_LANR",
            "BS_Arzt_NameOErlaeuterung",
            "BS_Arzt_Vorname",
            "BS_Arzt_Titel",
            "BS_Arzt_Kuerzel");
    private final Table scheinTable = new Table(
            "Schein",
            "Key_con0",
            "Schein_Nummer",
            "Schein_Art",
            "Schein_Untergruppe",
            "Schein_Ausstellungsdatum",
            "Schein_Behandlungsquartal",
            "Patient_VersichertenID",
            "Patient_VersichertenartMFR",
            "Patient_Name",
            "Patient_Vorname",
            "Patient_Geburtsdatum",
            "Patient_Strasse",
            "Patient_PLZ",
            "Patient_Wohnort",
            "Patient_Geschlecht",
            "Schein_Abrechnungs_VKNR",
            "Schein_Krankenkassennummer_IK",
            "Schein_Kostentraegername",
            "Schein_KTAB",
            "Schein_SKT_Zusatzangaben",
            "Schein_Ueberweiser_BSNR",
            "Schein_Ueberweiser_LANR",
            "Schein_UeberweisungAn",
            "Schein_Besondere_Personengruppe",
            "Schein_Tsvg",
            "Patient_Nummer",
            "istIgel");
    private final Table leistungTable = new Table(
            "Schein_Leistung",
            "Key_con0",
            "Schein_Nummer",
            "leistung_id",
            "Leistung_GOP",
            "Leistung_Tag",
            "Leistung_BSNR_DesOrtes",
            "Leistung_LANR",
            "Leistung_ArtDerUntersuchung",
            "Leistung_Multiplikator",
            "Leistung_OPSchluessel",
            "Leistung_ASVTeamnummer",
            "Leistung_SeitenlokalisationOps",
            "Leistung_Sachkosten",
            "Leistung_Uhrzeit",
            "Leistung_Erbringer_LANR",
            "Leistung_Steigerungsfaktor",
            "Leistung_Wert",
            "Leistung_Legende",
            "Leistung_Arzt_Kuerzel",
            "Leistung_Arzt_Kuerzel_Erbringer",
            "Leistung_Gesamt_Wert");
    private final Table diagnoseTable = new Table(
            "Schein_Diagnose",
            "Key_con0",
            "Schein_Nummer",
            "diagnose_id",
            "Diagnose_Art",
            "Diagnose_ICD",
            "Diagnose_Sicherheit",
            "Diagnose_Seitenlokalisation",
            "Diagnose_Erlaeuterung"
    );
    /**
     * Current con id; accept(ConMetadata) increments it and later site and Schein rows reuse it.
     */
    private int conIndex = -1;
    private int scheinIndex = -1;
    /**
     * Leistung and diagnose ids keep counting across all Scheine and con files rather than
     * restarting per Schein.
     */
    private int leistungIndex = -1;
    private int diagnoseIndex = -1;

    /**
     * Con ids to keep when finish builds the delete conditions; only filled while a delete
     * consumer is set.
     */
    private final Map<ConMetadata, Integer> conIndexByMetadata = new HashMap<>();

    public KvdtTableExport() {
    }

    /**
     * Rows go into the tables' own value lists through Table::addRow, and the given files are
     * processed at once, so getTables returns filled tables afterwards.
     */
    public KvdtTableExport(Collection<ConMetadata> conFiles) {
        super(Table::addRow);
        process(conFiles);
    }

    public void process(Collection<ConMetadata> conFiles) {
        // Without a row consumer nothing is exported and the counters stay unchanged.
        if(rowConsumer != null) {
            for (ConMetadata conFile : conFiles) {
                // conIndex wird in accept hochgezählt
                this.accept(conFile);
                // Sites come from the values of the con file's map, in that map's iteration order.
                conFile.getBetriebsstaetten().values().forEach(this::accept);
                conFile.getScheine().forEach(this::accept);
            }
        }
    }

    @Override
    public List<Table> getTables() {
        return Arrays.asList(conTable, bsTable, arztTable,
                scheinTable, leistungTable, diagnoseTable);
    }

    /**
     * The con file needs a quarter and a billing type, since toString is called on both.
     */
    public String[] conData(ConMetadata conFile, int id) {
        return new String[]{
                String.valueOf(id),
                conFile.getFilename(),
                formatDateTime(conFile.getErstellungsdatum()),
                conFile.getAbrechnungsquartal().toString(),
                conFile.getVertragsIdentifikator(),
                conFile.getAbrechnungsType().toString(),
        };
    }

    public String[] bsnrData(int conId, Betriebssteatte betriebssteatte) {
        return new String[]{
                String.valueOf(conId),
                betriebssteatte.getBsnr(),
                betriebssteatte.getBezeichnung(),
                betriebssteatte.getPlz()
        };
    }

    public String[] lanrData(int conId, Betriebssteatte betriebssteatte, Arzt arzt) {
        return new String[]{
                String.valueOf(conId),
                betriebssteatte.getBsnr(),
                arzt.getLanr(),
                arzt.getName(),
                arzt.getVorname(),
                arzt.getTitel(),
                arzt.getArztkuerzel(),
        };
    }

    /**
     * istIgel stays null when unknown instead of becoming the text "null".
     */
    public String[] scheinData(int conId, Schein schein, int id) {
        return new String[]{
                String.valueOf(conId),
                String.valueOf(id),
                schein.getArt().toString(),
                schein.getUntergruppe(),
                formatDate(schein.getAusstellungsdatum()),
                schein.getQuartal().toString(),
                schein.getPatientVersichertenId(),
                schein.getPatientVersichertenArt(),
                schein.getPatientName(),
                schein.getPatientVorname(),
                formatDate(schein.getPatientGeburtsdatum()),
                schein.getPatientStrasse(),
                schein.getPatientPlz(),
                schein.getPatientOrt(),
                schein.getPatientGeschlecht(),
                schein.getAbrechnungsVknr(),
                schein.getKostentraegerKennung(),
                schein.getKostentraegerName(),
                schein.getKostentraegerAbrechnungsbereich(),
                schein.getSktZusatzangaben(),
                schein.getUeberweiserBsnr(),
                schein.getUeberweiserLanr(),
                schein.getUeberweisungAn(),
                schein.getBesonderePersonengruppe(),
                schein.getTsvg(),
                schein.getPatientNummer(),
                schein.getIsIgel() != null ? String.valueOf(schein.getIsIgel()) : null,
        };
    }

    /**
     * OPS keys and their side localisations go into two parallel '|'-joined cells; e.g. two OPS
     * entries A and B give "A|B", and no OPS entries give null in both cells. Null numbers stay
     * null rather than becoming "null".
     */
    public String[] leistungData(int conId, int scheinId, ScheinLeistung leistung, int id) {
        return new String[]{
                String.valueOf(conId),
                String.valueOf(scheinId),
                String.valueOf(id),
                leistung.getGnr(),
                formatDate(leistung.getDatum()),
                leistung.getBsnr(),
                leistung.getLanr(),
                leistung.getArt(),
                leistung.getMultiplikator() != null ? String.valueOf(leistung.getMultiplikator()) : null,
                joinValues(leistung.getOpSchluessel().stream().map(OPS::getOpSchluessel).collect(Collectors.toList())),
                leistung.getAsvteamnummer(),
                joinValues(leistung.getOpSchluessel().stream().map(OPS::getSeitenLokalisation).collect(Collectors.toList())),
                leistung.getSachkosten() != null ? String.valueOf(leistung.getSachkosten()) : null,
                leistung.getUhrzeit(),
                leistung.getErbringerLanr(),
                leistung.getSteigerungsfaktor() != null ? String.valueOf(leistung.getSteigerungsfaktor()) : null,
                leistung.getWert() != null ? String.valueOf(leistung.getWert()) : null,
                leistung.getLegende(),
                leistung.getArztkuerzel(),
                leistung.getArztkuerzelErbringer(),
                leistung.getGesamtWert() !=null ? String.valueOf(leistung.getGesamtWert()) : null,
        };
    }

    /**
     * art marks the source list: D for the Schein's diagnoses, DD for its Dauerdiagnosen.
     */
    public String[] diagnoseData(int conId, int scheinId, ScheinDiagnose diagnose, String art, int id) {
        return new String[]{
                String.valueOf(conId),
                String.valueOf(scheinId),
                String.valueOf(id),
                art,
                diagnose.getIcdCode(),
                diagnose.getSicherheit(),
                diagnose.getLokalisation(),
                joinValues(diagnose.getErlauterungen()),
        };
    }

    @Override
    public void accept(ConMetadata conFile) {
        if(rowConsumer == null) {
            return;
        }
        conIndex++;
        rowConsumer.accept(conTable, conData(conFile, conIndex));
        // The id is recorded only if a delete consumer was already set at this call.
        if(deleteConsumer != null) {
            conIndexByMetadata.put(conFile, conIndex);
        }
    }

    @Override
    public void accept(Betriebssteatte betriebssteatte) {

        if(rowConsumer == null) {
            return;
        }
        // Uses conIndex unchanged, so a site accepted before any con file gets -1. The site gets
        // one row, then each physician at that site gets one row.
        rowConsumer.accept(bsTable, bsnrData(conIndex, betriebssteatte));
        for(Arzt arzt: betriebssteatte.getAerzte().values()) {
            rowConsumer.accept(arztTable, lanrData(conIndex, betriebssteatte, arzt));
        }
    }

    @Override
    public void accept(Schein schein) {
        if(rowConsumer == null) {
            return;
        }
        // With scheinIndex 2 and diagnoseIndex 4, a Schein with two diagnoses and one
        // Dauerdiagnose gets id 3. Its diagnoses get ids 5 and 6 with art D, and the Dauerdiagnose
        // gets 7 with art DD.
        scheinIndex++;
        rowConsumer.accept(scheinTable, scheinData(conIndex, schein, scheinIndex));

        for(ScheinLeistung leistung: schein.getLeistungen()) {
            leistungIndex++;
            rowConsumer.accept(leistungTable, leistungData(conIndex, scheinIndex, leistung, leistungIndex));
        }

        for(ScheinDiagnose diagnose: schein.getDiagnosen()) {
            diagnoseIndex++;
            rowConsumer.accept(diagnoseTable, diagnoseData(conIndex, scheinIndex, diagnose, "D", diagnoseIndex));
        }

        // Dauerdiagnosen share the diagnose counter, so their ids follow the Schein's plain
        // diagnoses.
        for(ScheinDiagnose diagnose: schein.getDauerdiagnosen()) {
            diagnoseIndex++;
            rowConsumer.accept(diagnoseTable, diagnoseData(conIndex, scheinIndex, diagnose, "DD", diagnoseIndex));
        }
    }


    @Override
    public void replace(ConMetadata existingConFile, ConMetadata newConFile) {
        // Only the old file's id is dropped from the keep list, so its rows fall under the delete
        // condition in finish.
        conIndexByMetadata.remove(existingConFile);
    }

    @Override
    public void finish() {
        // Every table is passed to the finish consumer before any delete condition is built.
        if(finishConsumer != null) {
            getTables().forEach(finishConsumer);
        }

        if(deleteConsumer == null) {
            return;
        }

        // Zeilen aller nicht mehr erfassten Con-Ids werden gelöscht.
        for(Table table: getTables()) {
            // With kept ids 0 and 2 the clause is Key_con0 NOT IN ('0','2'), listed in the map's
            // iteration order. With none kept it is 1=1, which matches every row. Each table has a
            // Key_con0 column, so the same clause is sent for all six.
            String whereClause = conIndexByMetadata.isEmpty() ? "1=1" : String.format("Key_con0 NOT IN (%s)",
                    conIndexByMetadata.values().stream()
                            .map(integer -> String.format("'%d'", integer))
                            .collect(Collectors.joining(",")));

            deleteConsumer.accept(table, whereClause);
        }

    }
}
