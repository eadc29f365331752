package com.bellano.kvdt.data;

/**
 * One line of an EBM catalogue after its code: "wert;pruefzeitTag;pruefzeitQuartal", the value in
 * Euro and both Prüfzeiten in minutes. An empty field counts as 0.
 */
public class EbmEntry {
    private final Float wert;
    private final int zeitTag;
    private final int zeitQuartal;

    public EbmEntry(String line) {
        String[] fields = line.split(";", -1);
        wert = fields[0].isEmpty() ? 0.0f : Float.parseFloat(fields[0].replace(',', '.'));
        zeitTag = fields.length > 1 && !fields[1].isEmpty() ? Integer.parseInt(fields[1]) : 0;
        zeitQuartal = fields.length > 2 && !fields[2].isEmpty() ? Integer.parseInt(fields[2]) : 0;
    }

    public Float getWert() {
        return wert;
    }

    public int getZeitTag() {
        return zeitTag;
    }

    public int getZeitQuartal() {
        return zeitQuartal;
    }
}
