/*
 * Holds a table name, its column headers and the rows added so far, in insertion order.
 */
package com.bellano.kvdt.exporter;

import java.util.ArrayList;
import java.util.List;

public class Table {
    private String name;
    private int columnCount;
    private String[] header;
    private List<String[]> values;

    public Table(String name, String... header) {
        this.name = name;
        // The column count comes from the header; rows added later are stored as given.
        this.columnCount = header.length;
        this.header = header;
        this.values = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public int getColumns() {
        return columnCount;
    }

    public String[] getHeader() {
        return header;
    }

    /**
     * Returns the live list, so callers also see rows added afterwards.
     */
    public List<String[]> getValues() {
        return values;
    }

    public void addRow(String... values) {
        this.values.add(values);
    }
}
