/*
 * Reads billing data from a practice database over JDBC and turns it into VirtualConFile objects
 * holding Betriebssteatte, Schein, ScheinLeistung and ScheinDiagnose records. process opens one
 * connection with a single shared Statement and loads all practice sites and doctors once. It then
 * runs the GKV, HZV and private-invoice loaders, each over every quarter from two years back
 * through the current year. For each quarter, forEachQuarter clears the shared files and scheine
 * maps and lets the loader fill them through getOrCreateFile and the running currentFile field. It
 * then passes the results to abrechnungConsumer and, when storeData is set, to addConFile. Each
 * loader relies on its query returning rows sorted by identifier, so that all rows of one Schein
 * arrive together.
 */
package com.bellano.kvdt.importer;

import com.bellano.kvdt.model.AbrechnungType;
import com.bellano.kvdt.model.Arzt;
import com.bellano.kvdt.model.Betriebssteatte;
import com.bellano.kvdt.model.OPS;
import com.bellano.kvdt.model.PvsType;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.Schein;
import com.bellano.kvdt.model.ScheinDiagnose;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.model.VirtualConFile;
import com.bellano.kvdt.optimizer.misc.Hzv;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Optional;

/**
 * Importer chosen through canHandle for PvsType.TOMEDO. An instance keeps the state of a run in
 * its fields, so one process call must finish before another starts on the same object.
 */
public class TomedoImport extends AbstractSqlImporter {

        /**
         * parseDate only ever hands this format the first ten characters of a value, so any time
         * part of a timestamp text is cut off before parsing.
         */
        private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        /**
         * Shared by every query of a run and set in process. The loaders reach it as this.stmt
         * because each declares a local String of the same name. Running a new query on one
         * Statement closes its earlier ResultSet, so each result must be read fully before the
         * next query starts.
         */
        Statement stmt;

        /**
         * Files of the quarter being loaded, keyed by quarter text, billing type and contract
         * identifier. forEachQuarter clears it at the start of every quarter.
         */
        HashMap<String, VirtualConFile> files = new HashMap<>();
        /**
         * Practice sites by BSNR, each with its doctors. loadBetriebsstaetten fills it once and it
         * is never cleared, so every file of the run receives the same sites.
         */
        HashMap<String, Betriebssteatte> betriebsstaetten = new HashMap<>();
        /**
         * Scheine of the current quarter by identifier (the invoice identifier for private bills).
         * The diagnosis passes use it to find a row's Schein and to drop rows belonging to other
         * quarters.
         */
        HashMap<String, Schein> scheine = new HashMap<>();
        /**
         * Reset by getOrCreateFile for every result row; each new Schein is appended to whichever
         * file it points at when the Schein is created.
         */
        VirtualConFile currentFile;

        /**
         * With minYear two below currentYear, forEachQuarter covers three calendar years, that is
         * 12 quarters per loader. Both values are fixed when the object is created, not when
         * process runs.
         */
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int minYear = Calendar.getInstance().get(Calendar.YEAR) - 2;

        @Override
        public boolean canHandle(PvsType pvs) {
                return pvs == PvsType.TOMEDO;
        }

        @Override
        public void process(String connectionString, String user, String password) throws AbrechnungImportException {
                // A value without the JDBC prefix fails here with its own message, before
                // DriverManager is asked for a driver.
                if (!connectionString.startsWith("jdbc:")) {
                        throw new AbrechnungImportException(
                                        "Fehler beim Verbinden mit Tomedo Datenbank - keine JDBC Url");
                }
                // The connection and its Statement close when this block ends, so all loading has
                // to happen inside it. Any SQLException from a loader is rewrapped below as an
                // AbrechnungImportException.
                try (Connection connection = DriverManager.getConnection(connectionString, user, password)) {
                        // Auto-commit is switched off, and a forward-only, read-only cursor with a
                        // fetch size of 1000 is used, so the driver may fetch large results in
                        // batches. The PostgreSQL driver, whose ::int syntax the queries use,
                        // honours a fetch size only outside auto-commit mode.
                        connection.setAutoCommit(false);
                        stmt = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                                        ResultSet.CONCUR_READ_ONLY);
                        stmt.setFetchSize(1000);

                        // Must run first, because getOrCreateFile copies the loaded sites into
                        // every new file and forEachQuarter merges them in again before passing a
                        // file on.
                        loadBetriebsstaetten();
                        // Each loader walks all quarters before the next loader starts, so the
                        // GKV, HZV and private data of one quarter reach the consumer in three
                        // separate batches.
                        forEachQuarter(this::loadGkvScheine);
                        forEachQuarter(this::loadHzvScheine);
                        forEachQuarter(this::loadPrivatRechnungen);
                } catch (SQLException e) {
                        throw new AbrechnungImportException("Fehler beim Verbinden mit Tomedo Datenbank", e);
                }
        }

        /**
         * Runs the given loader for every quarter from minYear up to the current year,
         * hands the collected files to the consumer and stores them if enabled.
         */
        private void forEachQuarter(QuarterAction action) throws SQLException {
                for (int year = minYear; year <= currentYear; year++) {
                        for (int quarter = 1; quarter <= 4; quarter++) {
                                // Clearing both maps keeps one quarter's files and Scheine out of
                                // the next. The diagnosis passes depend on scheine holding only
                                // this quarter's entries.
                                files.clear();
                                scheine.clear();

                                action.accept(year, quarter);

                                // For each file, the file itself is handed over first. Its sites
                                // follow, after the shared sites have been merged in by BSNR, and
                                // then its Scheine.
                                if (abrechnungConsumer != null) {
                                        for (VirtualConFile file : files.values()) {
                                                abrechnungConsumer.accept(file);
                                                for (Betriebssteatte bssd : betriebsstaetten.values()) {
                                                        file.addBetriebsstaette(bssd.getBsnr(), bssd);
                                                }
                                                for (Betriebssteatte bssd : file.getBetriebsstaetten().values()) {
                                                        abrechnungConsumer.accept(bssd);
                                                }
                                                for (Schein schein : file.getScheine()) {
                                                        abrechnungConsumer.accept(schein);
                                                }
                                        }
                                }

                                // Storing happens after the consumer has seen every file of the
                                // quarter and does not depend on whether a consumer is set.
                                if (storeData) {
                                        for (VirtualConFile file : files.values()) {
                                                addConFile(file);
                                        }
                                }
                        }
                }
        }

        /**
         * Loads the GKV Scheine of one quarter with their services, then attaches diagnoses. The
         * service query returns one row per service joined with its Schein, ordered by
         * schein_ident. A Schein is built only when the identifier changes, so a Schein without
         * any service row is never created.
         */
        private void loadGkvScheine(int jahr, int quartal) throws SQLException {
                String stmt = "SELECT l.schein_ident, l.leistung_datum, l.leistung_gnr, l.leistung_bsnr, COALESCE(l.leistung_abrechner_lanr,l.leistung_erbringer_lanr) as leistung_abrechner_lanr, l.leistung_erbringer_lanr, l.leistung_art, l.leistung_multiplikator, l.leistung_opschluessel, l.leistung_seitenlokalisationops, l.leistung_asvteamnummer, l.leistung_sachkosten, s.betriebsstaette_bsnr, s.schein_jahr, s.schein_quartal,s.schein_tsvg_vermittlung_kontaktart,s.schein_abrechnungs_vknr,s.schein_kostentraeger_kennung,s.schein_kostentraeger_abrechnungsbereich,s.schein_kostentraeger_name,s.schein_skt_zusatzangaben,s.schein_ueberweiser_bsnr,s.schein_ueberweiser_lanr,s.schein_untergruppe,s.schein_ausstellungsdatum,s.schein_ueberweisung_an,s.schein_besondere_personengruppe,s.patient_name,s.patient_vorname,s.patient_geburtsdatum,s.patient_geschlecht,s.patient_versicherten_art,s.patient_versicherten_id,s.patient_strasse,s.patient_plz,s.patient_ort, s.patient_ident  FROM public.simban3_gkv_leistungen l JOIN public.simban3_gkv_scheine s on l.schein_ident = s.schein_ident where s.schein_jahr = "
                                + jahr
                                + " AND s.schein_quartal = " + quartal + " order by l.schein_ident";
                // Here this.stmt is the shared Statement, while plain stmt is the SQL text.
                ResultSet rs = this.stmt.executeQuery(stmt);

                String lastSchein = "";
                Schein currentSchein = new Schein();
                AbrechnungType art = AbrechnungType.GKV;
                while (rs.next()) {
                        String scheinIdent = rs.getString("schein_ident");
                        // The key is the quarter digit followed by the year digits; for example,
                        // quarter 3 of year Y gives "3Y".
                        Quartal quartalSchein = Quartal.get(rs.getString("schein_quartal") + rs.getString("schein_jahr"));
                        // Called for every row, not only for new Scheine, so currentFile always
                        // points at the GKV file of this row's quarter. GKV files use an empty
                        // contract identifier.
                        getOrCreateFile(quartalSchein, art, "");
                        // Relies on the ORDER BY: all rows of one Schein are adjacent. The
                        // identifier match ignores case.
                        if (!lastSchein
                                        .equalsIgnoreCase(scheinIdent)) {
                                currentSchein = new Schein();

                                currentSchein.setAbrechnungBsnr(rs.getString("betriebsstaette_bsnr"));
                                currentSchein.setAbrechnungsVknr(rs.getString("schein_abrechnungs_vknr"));
                                // schein_untergruppe must be non-null and non-empty, or substring
                                // throws and the whole import fails. A first character of "0" is
                                // replaced by "1", so "00" gives "0101" and a value starting with
                                // "2" gives "0102".
                                String subStr = rs.getString("schein_untergruppe").substring(0, 1);
                                currentSchein.setArt(ContainerType.get("010" + (subStr.equals("0") ? "1" : subStr)));
                                currentSchein.setAusstellungsdatum(parseDate(rs.getString("schein_ausstellungsdatum")));
                                currentSchein.setBesonderePersonengruppe(rs.getString("schein_besondere_personengruppe"));
                                currentSchein
                                                .setKostentraegerAbrechnungsbereich(rs.getString(
                                                                "schein_kostentraeger_abrechnungsbereich"));
                                currentSchein.setKostentraegerKennung(rs.getString("schein_kostentraeger_kennung"));
                                currentSchein.setKostentraegerName(rs.getString("schein_kostentraeger_name"));
                                currentSchein.setPatientGeburtsdatum(parseDate(rs.getString("patient_geburtsdatum")));
                                currentSchein.setPatientGeschlecht(rs.getString("patient_geschlecht"));
                                currentSchein.setPatientName(rs.getString("patient_name"));
                                currentSchein.setPatientNummer(rs.getString("patient_ident"));
                                currentSchein.setPatientOrt(rs.getString("patient_ort"));
                                currentSchein.setPatientPlz(rs.getString("patient_plz"));
                                currentSchein.setPatientStrasse(rs.getString("patient_strasse"));
                                // firstChar keeps only the first character of a longer value; for
                                // example, "12" becomes "1".
                                currentSchein.setPatientVersichertenArt(firstChar(rs.getString("patient_versicherten_art")));
                                currentSchein.setPatientVersichertenId(rs.getString("patient_versicherten_id"));
                                currentSchein.setPatientVorname(rs.getString("patient_vorname"));
                                currentSchein.setQuartal(quartalSchein);
                                currentSchein.setSktZusatzangaben(rs.getString("schein_skt_zusatzangaben"));
                                currentSchein.setTsvg(rs.getString("schein_tsvg_vermittlung_kontaktart"));
                                currentSchein.setUeberweiserBsnr(rs.getString("schein_ueberweiser_bsnr"));
                                currentSchein.setUeberweiserLanr(rs.getString("schein_ueberweiser_lanr"));
                                currentSchein.setUeberweisungAn(rs.getString("schein_ueberweisung_an"));
                                currentSchein.setUntergruppe(rs.getString("schein_untergruppe"));
                                // The Schein joins the file that getOrCreateFile chose for this
                                // same row.
                                currentFile.getScheine().add(currentSchein);

                                lastSchein = scheinIdent;
                                // Registered here so the diagnosis pass below can find the Schein
                                // by its identifier.
                                scheine.put(lastSchein, currentSchein);
                        }

                        // Every row adds one service to the current Schein, including the row that
                        // created it.
                        ScheinLeistung l = new ScheinLeistung();
                        l.setArt(rs.getString("leistung_art"));
                        l.setAsvteamnummer(rs.getString("leistung_asvteamnummer"));
                        l.setBsnr(rs.getString("leistung_bsnr"));
                        l.setDatum(parseDate(rs.getString("leistung_datum")));
                        l.setGnr(rs.getString("leistung_gnr"));
                        // The SQL COALESCE falls back to the performing doctor's LANR when no
                        // billing LANR is stored, so this value is null only when both are null.
                        l.setLanr(rs.getString("leistung_abrechner_lanr"));
                        // getInt returns 0 for SQL NULL, so a missing multiplier or missing
                        // material cost becomes 0.
                        l.setMultiplikator(rs.getInt("leistung_multiplikator"));
                        l.setErbringerLanr(rs.getString("leistung_erbringer_lanr"));
                        l.setSachkosten(rs.getInt("leistung_sachkosten"));
                        // A service row adds at most one OPS entry, and only when an OPS key is
                        // present. The side localisation may still be null.
                        if (rs.getString("leistung_opschluessel") != null) {
                                OPS op = new OPS();
                                op.setOpSchluessel(rs.getString("leistung_opschluessel"));
                                op.setSeitenLokalisation(rs.getString("leistung_seitenlokalisationops"));
                                l.getOpSchluessel().add(op);
                        }
                        currentSchein.getLeistungen().add(l);
                }
                rs.close();

                // Diagnoses are read for every Schein from minYear on, not only this quarter; the
                // loop skips rows whose Schein is missing from the scheine map. This pass starts
                // after the service ResultSet is closed, because both use the same Statement.
                stmt = "SELECT d.isdauerdiagnose, d.diagnose_icd, d.diagnose_sicherheit, d.diagnose_lokalisation, d.diagnose_erlauterung, d.schein_ident FROM public.simban3_gkv_diagnosen d JOIN public.simban3_gkv_scheine s on d.schein_ident = s.schein_ident where s.schein_jahr >="
                                + minYear + " order by d.schein_ident";
                rs = this.stmt.executeQuery(stmt);

                lastSchein = "";
                currentSchein = new Schein();
                while (rs.next()) {
                        String ident = rs.getString("schein_ident");
                        if (!lastSchein
                                        .equalsIgnoreCase(ident)) {
                                // An unknown identifier is skipped without updating lastSchein, so
                                // every further row of it is checked against the map again.
                                if (!scheine.containsKey(ident)) {
                                        continue;
                                }
                                currentSchein = scheine.get(ident);
                                lastSchein = ident;
                        }

                        ScheinDiagnose diagnose = new ScheinDiagnose();
                        // A missing ICD code is stored as an empty string rather than null.
                        diagnose.setIcdCode(nullToEmpty(rs.getString("diagnose_icd")));
                        diagnose.setLokalisation(rs.getString("diagnose_lokalisation"));
                        diagnose.setSicherheit(rs.getString("diagnose_sicherheit"));
                        if (rs.getString("diagnose_erlauterung") != null) {
                                diagnose.getErlauterungen().add(rs.getString("diagnose_erlauterung"));
                        }
                        // getBoolean yields false for SQL NULL, so a diagnosis without the flag
                        // counts as an ordinary diagnosis, not a permanent one.
                        if (rs.getBoolean("isdauerdiagnose")) {
                                currentSchein.getDauerdiagnosen().add(diagnose);
                        } else {
                                currentSchein.getDiagnosen().add(diagnose);
                        }
                }
                rs.close();
        }

        /**
         * Builds the site map from a table with one row per doctor and site. The first row of a
         * BSNR fixes the site's name and postal code, and later rows for that BSNR only add
         * doctors. A LANR already listed under the site keeps its first entry.
         */
        private void loadBetriebsstaetten() throws SQLException {
                ResultSet rs = stmt.executeQuery(
                                "SELECT betriebsstaette_bsnr,betriebsstaette_bezeichnung,betriebsstaette_plz,arzt_lanr,arzt_titel,arzt_vorname,arzt_name FROM public.simban3_aerzte");
                while (rs.next()) {
                        String bsnr = rs.getString("betriebsstaette_bsnr");
                        String bezeichnung = rs.getString("betriebsstaette_bezeichnung");
                        String plz = rs.getString("betriebsstaette_plz");
                        String lanr = rs.getString("arzt_lanr");
                        String titel = rs.getString("arzt_titel");
                        String vorname = rs.getString("arzt_vorname");
                        String name = rs.getString("arzt_name");

                        Betriebssteatte b;
                        if (betriebsstaetten.containsKey(bsnr)) {
                                b = betriebsstaetten.get(bsnr);
                        } else {
                                b = new Betriebssteatte();
                                b.setBsnr(bsnr);
                                b.setBezeichnung(bezeichnung);
                                b.setPlz(plz);
                                betriebsstaetten.put(bsnr, b);
                        }
                        if (!b.getAerzte().containsKey(lanr)) {
                                Arzt a = new Arzt();
                                a.setLanr(lanr);
                                a.setName(name);
                                a.setVorname(vorname);
                                a.setTitel(titel);
                                b.getAerzte().put(lanr, a);
                        }
                }
		rs.close();
        }

        /**
         * Loads the HZV Scheine of one quarter in the same way as loadGkvScheine. Here, however,
         * each row's contract identifier also selects the file, so a quarter yields one HZV file
         * per contract found in its rows.
         */
        private void loadHzvScheine(int jahr, int quartal) throws SQLException {
                String stmt = "SELECT l.schein_ident, l.leistung_datum, l.leistung_gnr, l.leistung_bsnr, COALESCE(l.leistung_abrechner_lanr,l.leistung_erbringer_lanr) as leistung_abrechner_lanr, l.leistung_erbringer_lanr, l.leistung_art, l.leistung_multiplikator, s.betriebsstaette_bsnr, s.schein_jahr, s.schein_quartal, s.schein_ausstellungsdatum, s.vertragsidentifikator, s.krankenkassenik, s.schein_kostentraeger_name, s.patient_name,s.patient_vorname,s.patient_geburtsdatum,s.patient_geschlecht,s.patient_versicherten_art,s.patient_versicherten_id,s.patient_strasse,s.patient_plz,s.patient_ort, s.patient_ident  FROM public.simban3_hzv_leistungen l JOIN public.simban3_hzv_scheine s on l.schein_ident = s.schein_ident where s.schein_jahr = "
                                + jahr
                                + " AND s.schein_quartal = " + quartal + " order by l.schein_ident";

                ResultSet rs = this.stmt.executeQuery(stmt);
                String lastSchein = "";
                Schein currentSchein = new Schein();
                AbrechnungType art = AbrechnungType.HZV;
                while (rs.next()) {
                        String scheinIdent = rs.getString("schein_ident");
                        Quartal quartalSchein = Quartal.get(rs.getString("schein_quartal") + rs.getString("schein_jahr"));
                        String vertSchl = rs.getString("vertragsidentifikator");
                        // The file key includes vertSchl, so services under different contracts in
                        // the same quarter land in separate files.
                        getOrCreateFile(quartalSchein, art, vertSchl);
                        
                        if (!lastSchein
                                        .equalsIgnoreCase(scheinIdent)) {
                                currentSchein = new Schein();

                                // The contract is looked up once per Schein, from the identifier
                                // on its first row.
                                currentSchein.setHzvVertrag(Hzv.get(vertSchl));
                                currentSchein.setAbrechnungBsnr(rs.getString("betriebsstaette_bsnr"));
                                // This source provides no VKNR or billing area for HZV Scheine, so
                                // both are set to empty strings.
                                currentSchein.setAbrechnungsVknr("");
                                currentSchein.setArt(ContainerType.HZV);
                                currentSchein.setAusstellungsdatum(parseDate(rs.getString("schein_ausstellungsdatum")));
                                currentSchein
                                                .setKostentraegerAbrechnungsbereich("");
                                // The insurer's IK fills the Kostenträger identifier that GKV
                                // Scheine take from schein_kostentraeger_kennung.
                                currentSchein.setKostentraegerKennung(rs.getString("krankenkassenik"));
                                currentSchein.setKostentraegerName(rs.getString("schein_kostentraeger_name"));
                                currentSchein.setPatientGeburtsdatum(parseDate(rs.getString("patient_geburtsdatum")));
                                currentSchein.setPatientGeschlecht(rs.getString("patient_geschlecht"));
                                currentSchein.setPatientName(rs.getString("patient_name"));
                                currentSchein.setPatientNummer(rs.getString("patient_ident"));
                                currentSchein.setPatientOrt(rs.getString("patient_ort"));
                                currentSchein.setPatientPlz(rs.getString("patient_plz"));
                                currentSchein.setPatientStrasse(rs.getString("patient_strasse"));
                                currentSchein.setPatientVersichertenArt(firstChar(rs.getString("patient_versicherten_art")));
                                currentSchein.setPatientVersichertenId(rs.getString("patient_versicherten_id"));
                                currentSchein.setPatientVorname(rs.getString("patient_vorname"));
                                currentSchein.setQuartal(quartalSchein);
                                currentFile.getScheine().add(currentSchein);
                                lastSchein = scheinIdent;
                                scheine.put(lastSchein, currentSchein);
                        }

                        ScheinLeistung l = new ScheinLeistung();
                        l.setArt(rs.getString("leistung_art"));
                        l.setBsnr(rs.getString("leistung_bsnr"));
                        l.setDatum(parseDate(rs.getString("leistung_datum")));
                        // The contract identifier is appended to the GNR after a hyphen; for
                        // example, GNR "A" under contract "B" becomes "A-B". The same number under
                        // different contracts therefore stays distinct.
                        l.setGnr(rs.getString("leistung_gnr") + "-" + vertSchl);
                        l.setVertragsidentifikator(vertSchl);
                        l.setLanr(rs.getString("leistung_abrechner_lanr"));
                        l.setMultiplikator(rs.getInt("leistung_multiplikator"));
                        l.setErbringerLanr(rs.getString("leistung_erbringer_lanr"));
                        currentSchein.getLeistungen().add(l);
                }
                rs.close();

                // Same diagnosis pass as for GKV, run against the HZV tables; only Scheine loaded
                // for this quarter receive rows.
                stmt = "SELECT d.isdauerdiagnose, d.diagnose_icd, d.diagnose_sicherheit, d.diagnose_lokalisation, d.diagnose_erlauterung, d.schein_ident FROM public.simban3_hzv_diagnosen d JOIN public.simban3_hzv_scheine s on d.schein_ident = s.schein_ident where s.schein_jahr >="
                                + minYear + " order by d.schein_ident";
                rs = this.stmt.executeQuery(stmt);

                lastSchein = "";
                currentSchein = new Schein();
                while (rs.next()) {
                        String ident = rs.getString("schein_ident");
                        if (!lastSchein
                                        .equalsIgnoreCase(ident)) {
                                if (!scheine.containsKey(ident)) {
                                        continue;
                                }
                                currentSchein = scheine.get(ident);
                                lastSchein = ident;
                        }
                        ScheinDiagnose diagnose = new ScheinDiagnose();
                        diagnose.setIcdCode(nullToEmpty(rs.getString("diagnose_icd")));
                        diagnose.setLokalisation(rs.getString("diagnose_lokalisation"));
                        diagnose.setSicherheit(rs.getString("diagnose_sicherheit"));
                        if (rs.getString("diagnose_erlauterung") != null) {
                                diagnose.getErlauterungen().add(rs.getString("diagnose_erlauterung"));
                        }
                        if (rs.getBoolean("isdauerdiagnose")) {
                                currentSchein.getDauerdiagnosen().add(diagnose);
                        } else {
                                currentSchein.getDiagnosen().add(diagnose);
                        }
                }
                rs.close();
        }

        /**
         * Loads the private invoices whose print date falls in the given quarter and turns each
         * invoice into a Schein. Year and quarter come from EXTRACT on druckdatum, so invoices
         * without a print date are excluded. Unlike the other loaders, this one has no diagnosis
         * pass.
         */
        private void loadPrivatRechnungen(int jahr, int quartal) throws SQLException {
                String stmt = "SELECT l.rechnung_ident, l.leistung_datum, l.leistung_ziffer, l.leistung_bsnr, COALESCE(l.leistung_abrechner_lanr,l.leistung_erbringer_lanr) as leistung_abrechner_lanr, l.leistung_erbringer_lanr, l.leistung_steigerungsfaktor, l.kostenincent, l.leistung_multiplikator, COALESCE(s.betriebsstaette_bsnr,l.leistung_bsnr) as betriebsstaette_bsnr , EXTRACT(YEAR FROM s.druckdatum)::int as schein_jahr, EXTRACT(QUARTER FROM s.druckdatum)::int as schein_quartal, s.druckdatum, s.patient_name,s.patient_vorname,s.patient_geburtsdatum,s.patient_geschlecht,s.versichertennummer,  s.patient_strasse,s.patient_plz,s.patient_ort, s.patient_ident, s.patient_privatpatient, s.kartendaten_kassenname, s.kartendaten_versichertenstatus   FROM public.simban3_privat_leistungen l JOIN public.simban3_privat_rechnungen s on l.rechnung_ident = s.rechnung_ident  where s.druckdatum is not null and EXTRACT(YEAR FROM s.druckdatum) = "
                                + jahr
                                + " AND EXTRACT(QUARTER FROM s.druckdatum) = " + quartal + " order by l.rechnung_ident";
                // The SQL COALESCE takes the service's BSNR as the billing BSNR when the invoice
                // has none.
                ResultSet rs = this.stmt.executeQuery(stmt);

                String lastSchein = "";
                Schein currentSchein = new Schein();
                AbrechnungType art = AbrechnungType.PKV;
                while (rs.next()) {
                        // Invoice identifiers play the role of Schein identifiers, both for
                        // grouping rows and as keys in scheine.
                        String ident = rs.getString("rechnung_ident");
                        // Year and quarter are cast to int in SQL, so getString yields plain
                        // digits and the Quartal key is built the same way as for GKV.
                        Quartal quartalSchein = Quartal.get(rs.getString("schein_quartal") + rs.getString("schein_jahr"));
                        getOrCreateFile(quartalSchein, art, "");

                        if (!lastSchein
                                        .equalsIgnoreCase(ident)) {
                                currentSchein = new Schein();

                                currentSchein.setAbrechnungBsnr(rs.getString("betriebsstaette_bsnr"));
                                currentSchein.setAbrechnungsVknr("");
                                currentSchein.setArt(ContainerType.PRIVAT);
                                currentSchein.setAusstellungsdatum(parseDate(rs.getString("druckdatum")));
                                currentSchein
                                                .setKostentraegerAbrechnungsbereich("");
                                // Splits the insurer name from the card data at its last space
                                // into a name and an identifier; see parseKostentraeger.
                                Kostentraeger kostentraeger = parseKostentraeger(rs.getString("kartendaten_kassenname"));
                                currentSchein.setKostentraegerKennung(kostentraeger.getKennung());
                                currentSchein.setKostentraegerName(kostentraeger.getName());
                                currentSchein.setPatientGeburtsdatum(parseDate(rs.getString("patient_geburtsdatum")));
                                currentSchein.setPatientGeschlecht(rs.getString("patient_geschlecht"));
                                currentSchein.setPatientName(rs.getString("patient_name"));
                                currentSchein.setPatientNummer(rs.getString("patient_ident"));
                                currentSchein.setPatientOrt(rs.getString("patient_ort"));
                                currentSchein.setPatientPlz(rs.getString("patient_plz"));
                                currentSchein.setPatientStrasse(rs.getString("patient_strasse"));
                                currentSchein.setPatientVersichertenId(rs.getString("versichertennummer"));
                                currentSchein.setPatientVorname(rs.getString("patient_vorname"));
                                currentSchein.setPatientVersichertenArt(mapVersichertenArt(rs.getString("kartendaten_versichertenstatus")));
                                currentSchein.setQuartal(quartalSchein);
                                // getBoolean yields false for SQL NULL, so an invoice with a
                                // missing private-patient flag is marked IGeL, just like any
                                // invoice of a non-private patient.
                                currentSchein.setIsIgel(!rs.getBoolean("patient_privatpatient"));

                                currentFile.getScheine().add(currentSchein);

                                lastSchein = ident;
                                scheine.put(lastSchein, currentSchein);
                        }

                        ScheinLeistung l = new ScheinLeistung();
                        l.setBsnr(rs.getString("leistung_bsnr"));
                        l.setDatum(parseDate(rs.getString("leistung_datum")));
                        l.setGnr(AbrechnungType.PKV.gnr(rs.getString("leistung_ziffer")));
                        l.setLanr(rs.getString("leistung_abrechner_lanr"));
                        l.setMultiplikator(rs.getInt("leistung_multiplikator"));
                        l.setErbringerLanr(rs.getString("leistung_erbringer_lanr"));
                        // Private services carry a Steigerungsfaktor and a value from kostenincent
                        // instead of an Art. getDouble returns 0.0 when either is NULL.
                        l.setSteigerungsfaktor(rs.getDouble("leistung_steigerungsfaktor"));
                        l.setWert(rs.getDouble("kostenincent"));
                        currentSchein.getLeistungen().add(l);
                }
                rs.close();
        }

        /**
         * Points currentFile at the file for the given quarter, billing type and contract
         * identifier, creating that file on first use. The key joins the quarter text, the type's
         * string form and vertSchl. A quarter therefore has one GKV file and one PKV file, each
         * keyed with an empty identifier, plus one HZV file per contract.
         */
        private void getOrCreateFile(Quartal quartal, AbrechnungType art, String vertSchl) {
                currentFile = null;
                currentFile = files.get(quartal.toString() + art
                                + vertSchl);
                if (currentFile == null) {
                        // A new file gets an empty name, the current time as creation date and
                        // every site loaded so far. It is put into files so later rows with the
                        // same key reuse it.
                        currentFile = new VirtualConFile("");
                        currentFile.setAbrechnungsType(art);
                        currentFile.setAbrechnungsquartal(quartal);
                        currentFile.setErstellungsdatum(new Date());
                        currentFile.setVertragsIdentifikator(vertSchl);
                        betriebsstaetten.forEach(currentFile::addBetriebsstaette);
                        files.put(quartal.toString() + art + vertSchl, currentFile);
                }
        }

        /**
         * Returns null for null or empty input and for text that fails to parse; in the failure
         * case the stack trace is printed. Only the first ten characters are parsed as yyyy-MM-dd.
         * A non-empty value shorter than ten characters makes substring throw instead of returning
         * null.
         */
        public Date parseDate(String dateStr) {
                if (dateStr == null || dateStr.length() == 0) {
                        return null;
                }
                try {
                        return sdf.parse(dateStr.substring(0, 10));
                } catch (ParseException e) {
                        e.printStackTrace();
                        return null;
                }
        }

        private String nullToEmpty(String value) {
                return Optional.ofNullable(value).orElse("");
        }

        /**
         * Returns null, and values of zero or one character, unchanged; longer values are cut to
         * their first character.
         */
        private String firstChar(String value) {
                if (value != null && value.length() > 1) {
                        return value.substring(0, 1);
                }
                return value;
        }

        /**
         * Trims the value and splits it at the last space, so "Alpha Kasse 123" gives the name
         * "Alpha Kasse" and the Kennung "123". Null input, or a value without any space, leaves
         * both fields at their empty defaults.
         */
        private Kostentraeger parseKostentraeger(String value) {
                Kostentraeger kostentraeger = new Kostentraeger();
                if (value != null) {
                        String trimmed = value.trim();
                        int lastSpace = trimmed.lastIndexOf(" ");
                        if (lastSpace != -1) {
                                kostentraeger.setName(trimmed.substring(0, lastSpace).trim());
                                kostentraeger.setKennung(trimmed.substring(lastSpace).trim());
                        }
                }
                return kostentraeger;
        }

        private String mapVersichertenArt(String value) {
                return "";
        }

        /**
         * Holds the two parts produced by parseKostentraeger. Both start as empty strings, so a
         * failed split still yields non-null values.
         */
        class Kostentraeger {
                private String kennung = "";
                private String name = "";

                public String getKennung() {
                        return kennung;
                }

                public void setKennung(String kennung) {
                        this.kennung = kennung;
                }

                public String getName() {
                        return name;
                }

                public void setName(String name) {
                        this.name = name;
                }
        }

        /**
         * Lets forEachQuarter take the loaders as method references while still letting them throw
         * SQLException, which the java.util.function interfaces do not declare.
         */
        @FunctionalInterface
        private interface QuarterAction {
                void accept(int year, int quarter) throws SQLException;
        }

}
