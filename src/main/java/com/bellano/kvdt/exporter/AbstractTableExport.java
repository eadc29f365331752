/*
 * Base for exporters that turn model objects into string rows of named tables and hand each row,
 * together with its Table, to a row consumer set by constructor or setter. Subclasses build rows
 * with the shared formatting helpers and send them to the row consumer. In finish they pass their
 * tables to the finish consumer or delete conditions to the delete consumer.
 */
package com.bellano.kvdt.exporter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public abstract class AbstractTableExport {
    /**
     * Dates become yyyy-MM-dd and timestamps yyyy-MM-dd HH:mm:ss in the default time zone; both
     * formatters belong to this instance.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    protected BiConsumer<Table, String[]> rowConsumer;
    protected BiConsumer<Table, String> deleteConsumer;
    protected Consumer<Table> finishConsumer;

    public AbstractTableExport() {
    }

    public AbstractTableExport(BiConsumer<Table, String[]> rowConsumer) {
        this.rowConsumer = rowConsumer;
    }

    public abstract List<Table> getTables();

    public void setRowConsumer(BiConsumer<Table, String[]> rowConsumer) {
        this.rowConsumer = rowConsumer;
    }

    public void setDeleteConsumer(BiConsumer<Table, String> deleteConsumer) {
        this.deleteConsumer = deleteConsumer;
    }

    public void setFinishConsumer(Consumer<Table> finishConsumer) {
        this.finishConsumer = finishConsumer;
    }

    /**
     * A null date yields null, so the cell stays empty instead of failing.
     */
    protected String formatDate(Date date) {
        if(date == null) {
            return null;
        }
        return dateFormat.format(date);
    }

    protected String formatDateTime(Date date) {
        if(date == null) {
            return null;
        }
        return dateTimeFormat.format(date);
    }

    /**
     * Joins with a vertical bar, e.g. ["A", "B"] gives "A|B". An empty collection yields null, and
     * the collection itself must not be null.
     */
    protected String joinValues(Collection<String> values) {
        if(values.isEmpty()) {
            return null;
        }
        return values.stream().collect(Collectors.joining("|"));
    }

    /**
     * Does nothing here; subclasses override it to report their tables at the end.
     */
    public void finish() {
    }
}
