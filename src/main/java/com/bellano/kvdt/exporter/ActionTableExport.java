/*
 * Writes each received Action as one row of the single Aktion table, numbering rows consecutively
 * from 0 in arrival order. Patient, rule category, GOP and practice data are copied into string
 * cells. finish hands the table to the finish consumer if one is set.
 */
package com.bellano.kvdt.exporter;

import com.bellano.kvdt.model.Action;

import java.util.Arrays;
import java.util.List;

public class ActionTableExport extends AbstractTableExport implements ActionConsumer {
    private Table actionTable = new Table(
            "Aktion",
            "id",
            "Patient_Name",
            "Patient_Vorname",
            "Patient_Geburtsdatum",
            "Aktion_Kategorie",
            "Aktion_Art",
            "Aktion_Text",
            "Aktion_GOP",
            "Aktion_Wert",
            "Leistung_LANR",
            "Leistung_BSNR",
            "Leistung_Tag",
            "Leistung_Anzahl",
            "Patient_Nummer");
    /**
     * Starts at -1 so the first accepted action gets id 0.
     */
    private int rowCount = -1;

    @Override
    public List<Table> getTables() {
        return Arrays.asList(actionTable);
    }

    /**
     * The action must have a patient and a first rule with a category. Without an APK the LANR,
     * BSNR and day cells are empty strings, not null.
     */
    public String[] actionData(Action action, int id) {
        return new String[]{
                String.valueOf(id),
                action.getPatient().getName(),
                action.getPatient().getVorname(),
                formatDate(action.getPatient().getGeburtsdatum()),
                action.getFirstRule().getCategory().getTitle(),
                String.valueOf(action.getActionType()),
                action.getText(),
                action.getGnr(),
                String.valueOf(action.getPotential()),
                action.getAPK() != null ? action.getAPK().getLanr() : "",
                action.getAPK() != null ? action.getAPK().getBsnr() : "",
                action.getAPK() != null ? formatDate(action.getAPK().getDatum()) : "",
                String.valueOf(action.getCount()),
                action.getPatient().getPatientNummer(),
        };
    }

    @Override
    public void accept(Action action) {
        // The row consumer must be set before the first call, since it is used without a null
        // check.
        rowCount++;
        rowConsumer.accept(actionTable, actionData(action, rowCount));
    }

    @Override
    public void finish() {
        if(finishConsumer != null) {
            finishConsumer.accept(actionTable);
        }
    }
}
