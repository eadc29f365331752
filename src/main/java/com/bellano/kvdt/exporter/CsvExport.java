/*
 * Writes tables as semicolon-separated files, one per table, named after the given path plus "-",
 * the table name and ".csv"; e.g. /out/run with table con gives /out/run-con.csv. Either process
 * writes the header and all rows already held in each Table, or rows are streamed. In streaming,
 * prepareExport opens one writer per table and writes its header, accept writes each row as it
 * arrives, and finishExport closes the writers. accept only works between prepareExport and
 * finishExport.
 */
package com.bellano.kvdt.exporter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.function.BiConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CsvExport implements BiConsumer<Table, String[]> {
    private static final Logger log = LoggerFactory.getLogger(CsvExport.class);

    private final String lineSeparator = System.getProperty("line.separator");
    private List<Table> tables;
    /**
     * Open writers of the streaming mode, keyed by the Table objects themselves; filled by
     * prepareExport and emptied by finishExport.
     */
    private final HashMap<Table, BufferedWriter> writers = new HashMap<>();

    public CsvExport(List<Table> tables) {
        this.tables = tables;
    }

    /**
     * Each file is opened and closed within the loop, so a later error leaves earlier files
     * complete.
     */
    public void process(File exportDirectory) throws IOException {
        for(Table table: tables) {
            try(BufferedWriter writer = new BufferedWriter(new FileWriter(exportDirectory + "-" + table.getName() + ".csv"))) {
                writer.write(toCsvLine(table.getHeader()));
                for(String[] values: table.getValues()) {
                    writer.write(toCsvLine(values));
                }
            }
        }
    }

    /**
     * Joins the escaped fields with ';' and ends with the platform line separator, e.g. ["a",
     * null, "b"] gives a;;b.
     */
    private String toCsvLine(String[] values) {
        StringWriter writer = new StringWriter();
        for(int i=0; i < values.length; i++) {
            if(i > 0) {
                writer.append(";");
            }
            writer.append(escapeField(values[i]));
        }
        writer.append(lineSeparator);
        return writer.toString();
    }

    // Felder mit Anführungszeichen, Semikolon oder Zeilenumbruch werden in
    // Anführungszeichen gesetzt, enthaltene Anführungszeichen verdoppelt.
    private String escapeField(String value)
    {
        // A null cell is written as an empty field.
        if(value == null) {
            return "";
        }

        boolean needsEscaping = false;
        // For example, 5"x becomes "5""x" and x;y becomes "x;y".
        if (value.contains("\""))
        {
            needsEscaping = true;
            value = value.replace("\"", "\"\"");
        }

        if (value.contains(";") || value.contains("\r") || value.contains("\n")) {
            needsEscaping = true;
        }

        if(needsEscaping) {
            return "\"" + value + "\"";
        }
        return value;
    }

    public void prepareExport(File exportDirectory) throws IOException {
        // Drops writers left from an earlier run without closing them; call finishExport first so
        // their rows are flushed.
        writers.clear();
        for(Table table: tables) {
            BufferedWriter writer = new BufferedWriter(new FileWriter(exportDirectory + "-" + table.getName() + ".csv"));
            writers.put(table, writer);
            writer.write(toCsvLine(table.getHeader()));
        }
    }

    @Override
    public void accept(Table table, String[] values) {
        try {
            // Throws NullPointerException if prepareExport opened no writer for this table.
            writers.get(table).write(toCsvLine(values));
        } catch (IOException e) {
            // A write error is logged and passed on to the caller, so the export fails.
            log.error("Fehler beim Schreiben in Datei für Tabelle " + table + ": " + toCsvLine(values), e);
            throw new UncheckedIOException(e);
        }
    }

    public void finishExport() throws IOException {
        // Closing flushes the buffered rows; rows written by accept may not reach the file until
        // this runs.
        for(BufferedWriter writer: writers.values()) {
            writer.close();
        }
        writers.clear();
    }
}
