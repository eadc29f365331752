/*
 * Enumerates treatment types with two-digit codes; toString yields the code, and fromCode maps a
 * code back through a map built at class load.
 */
package com.bellano.kvdt.optimizer.misc;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum Behandlungsart
{
    AMBULANTEBEHANDLUNG("00"),
    SELBSTAUSTELLUNG("20"),
    AUFTRAGSLEISTUNG("21"),
    KONSILIARUNTERSUCHUNG("23"),
    MIT_WEITERBEHANDLUNG("24"),
    STATIONAERE_MITBEHANDLUNG("26"),
    UEBERWEISUNG_LABOR_AUFTRAGSLEISTUNG("27"),
    ANFORDERUNGSSCHEIN_LABORGEMEINSCHAFT("28"),
    BELEGAERZTLICHE_BEHANDLUNG("30"),
    BELEGAERZTLICHE_MITBEHANDLUNG("31"),
    URLAUBSVERTRETUNG_BELEGAERZTLICH("32"),
    AERZTLICHER_NOTFALLDIENST("41"),
    URLAUBSVERTRETUNG("42"),
    NOTFALL("43"),
    NOTFALL_TAXI("44"),
    NOTFALL_RETTUNGSWAGEN("45"),
    ZENTRALER_NOTFALLDIENST("46");
    
    private String code;
    public String getCode()
    {
        return code;
    }
    
    Behandlungsart(String code)
    {
        this.code = code;
    }
    
    @Override
    public String toString()
    {
        return code;
    }
    
    /**
     * Keys are the codes upper-cased with Locale.ROOT, which leaves these digit codes unchanged;
     * the map is read-only after the static block.
     */
    private static final Map<String, Behandlungsart> codeMap;
    static {
        Map<String, Behandlungsart> map = new HashMap<>();
        for (Behandlungsart behandlungsart : Behandlungsart.values()) {
            map.put(behandlungsart.getCode().toUpperCase(Locale.ROOT), behandlungsart);
        }
        codeMap = Collections.unmodifiableMap(map);
    }
    /**
     * The argument is used as given; an unknown code such as "99", or null, returns null.
     */
    public static Behandlungsart fromCode(String code) {
        return codeMap.get(code);
    }
}
