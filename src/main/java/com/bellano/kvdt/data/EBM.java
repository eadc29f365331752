/*
 * Holds a fee catalog as a static map from code to EbmEntry, plus a set of APK codes, both loaded
 * once from CSV resources chosen by a KV string. load(String) opens the two resources and passes
 * them to load(InputStream) and loadAPK. Lookups cut any suffix after "/" or "|" and fall back to
 * 0 for unknown codes. Because each loader skips work while its collection is non-empty, switching
 * to another KV needs reset first.
 */
package com.bellano.kvdt.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Auslesen des EBMs und ähnlicher Werte
 */
public class EBM {
    private static final Logger logger = LoggerFactory.getLogger(EBM.class);
    /**
     * Keyed by the text before the first ";" of each catalog line; a repeated key keeps the last
     * line read.
     */
    private static Map<String, EbmEntry> catalog = new HashMap<>();
    /**
     * Holds national and regional APK lines together in one set.
     */
    private static Set<String> apkCodes = new HashSet<>();

    private EBM() {
    }

    /**
     * Geladene Daten verwerfen
     */
    public static void reset() {
        // Clearing both collections re-arms the load-once checks in load(InputStream) and loadAPK.
        catalog.clear();
        apkCodes.clear();
    }

    /**
     * EBM und zugehörige APK aus den Ressourcen laden
     *
     * @param kv zu verwendende KV
     */
    public static void load(String kv) {
        logger.info("EBM laden: " + kv);
        // A missing resource gives a null stream; try-with-resources accepts null, load then fails
        // in requireNonNull and logs it, and the APK step below still runs.
        try (InputStream ebmStream = EBM.class.getClassLoader().getResourceAsStream("EBM/" + kv + ".csv")) {
            EBM.load(ebmStream);
        } catch (IOException ex) {
            logger.error("Fehler beim Laden des EBM", ex);
        }
        logger.info("APK laden: " + kv);
        // Example: kv "X" reads EBM/APK/XAPK.csv, with no separator before "APK".
        try (InputStream apkStream = EBM.class.getClassLoader().getResourceAsStream("EBM/APK/" + kv + "APK.csv")) {
            EBM.loadAPK(apkStream);
        } catch (IOException ex) {
            logger.error("Fehler beim Laden der regionalen APK", ex);
        }
    }

    /**
     * EBM aus Stream laden
     *
     * @param ebmStream InputStream mit der EBM-Liste
     */
    public static void load(InputStream ebmStream) {
        if (!catalog.isEmpty()) {
            // zur Vermeidung von Mehrfach-Ladungen des Katalogs
            return;
        }
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(Objects.requireNonNull(ebmStream)));
            String zeile = "";
            while ((zeile = br.readLine()) != null) {
                int idx = zeile.indexOf(';');
                // A line without ";" gives idx -1, so substring throws; the catch ends the whole
                // load at that line and keeps the entries already put.
                String gnr = zeile.substring(0, idx);
                catalog.put(gnr, new EbmEntry(zeile.substring(idx + 1)));
            }
        } catch (Exception ex) {
            logger.error("Fehler beim Laden des EBM", ex);
        }
    }

    /**
     * APKs laden (bundesweite aus den Ressourcen, regionale aus dem Stream)
     *
     * @param apkStream InputStream mit APK-Liste
     */
    public static void loadAPK(InputStream apkStream) {
        if (!apkCodes.isEmpty()) {
            // zur Vermeidung von Mehrfach-Ladungen
            return;
        }
        // The two lists are read in separate try blocks, so a failure in one still loads the
        // other. Both end up in the same set and cannot be told apart later.
        // bundesweite APK
        try (BufferedReader br = new BufferedReader(new InputStreamReader(Objects
                .requireNonNull(EBM.class.getClassLoader().getResourceAsStream("EBM/APK/BundesweitAPK.csv"))))) {
            String zeile = "";
            while ((zeile = br.readLine()) != null) {
                apkCodes.add(zeile);
            }
        } catch (Exception ex) {
            logger.error("Fehler beim Laden der bundesweiten APK", ex);
        }
        try {
            // regionale APK
            BufferedReader br = new BufferedReader(new InputStreamReader(Objects.requireNonNull(apkStream)));
            String zeile = "";
            while ((zeile = br.readLine()) != null) {
                apkCodes.add(zeile);
            }
        } catch (Exception ex) {
            logger.error("Fehler beim Laden der regionalen APK", ex);
        }
    }

    /**
     * Liefert den Wert für eine Ziffer
     *
     * @param gnr Ziffer laut EBM
     * @return Wert, im Fehlerfall 0
     */
    public static Float getWert(String gnr) {
        if (gnr == null || gnr.isEmpty()) {
            return 0.0f;
        }
        // Example: "03000/H" becomes "03000|H" and then "03000"; a code with neither separator
        // passes unchanged.
        gnr = gnr.replace("/", "|");
        // nur der Teil vor dem ersten Trenner ist die Ziffer
        gnr = gnr.split("[|]")[0];
        if (!catalog.containsKey(gnr)) {
            logger.debug("Ziffer {} nicht im EBM-Katalog", gnr);
            // Unknown codes return 0 after a debug log, the same as null or empty input, so
            // callers cannot tell these cases apart.
            return 0.0f;
        }
        return catalog.get(gnr).getWert();
    }

    /**
     * Same normalization and 0 fallbacks as getWert, returning the entry's getZeitTag value
     * instead.
     */
    public static int getZeitTag(String gnr) {
        if (gnr == null || gnr.isEmpty()) {
            return 0;
        }
        gnr = gnr.replace("/", "|");
        gnr = gnr.split("[|]")[0];
        if (!catalog.containsKey(gnr)) {
            logger.debug("Ziffer {} nicht im EBM-Katalog (Prüfzeit-Tag benötigt)", gnr);
            return 0;
        }
        return catalog.get(gnr).getZeitTag();
    }

    /**
     * Same normalization and 0 fallbacks as getWert, returning the entry's getZeitQuartal value.
     */
    public static int getZeitQuartal(String gnr) {
        if (gnr == null || gnr.isEmpty()) {
            return 0;
        }
        gnr = gnr.replace("/", "|");
        gnr = gnr.split("[|]")[0];
        if (!catalog.containsKey(gnr)) {
            logger.debug("Ziffer {} nicht im EBM-Katalog (Prüfzeit-Quartal benötigt)", gnr);
            return 0;
        }
        return catalog.get(gnr).getZeitQuartal();
    }

    public static List<String> listGnrStartWith(String azifferPrefix) {
        // Matches on the full catalog keys as loaded; an empty prefix returns every key, in
        // HashMap order.
        return catalog.keySet().stream().filter(key -> key.startsWith(azifferPrefix)).collect(Collectors.toList());
    }

    public static List<String> listGnrStartWithHzv(String azifferPrefix, String hzv) {
        // Keeps keys that start with the prefix and end with hzv, then cuts each at its first "-".
        // Example: key "03000-X" with prefix "030" and hzv "X" gives "03000". Every matching key
        // must contain "-".
        return catalog
                .keySet()
                .stream()
                .filter(key -> key.startsWith(azifferPrefix) && key.endsWith(hzv))
                .map(key -> key.substring(0, key.indexOf("-")))
                .collect(Collectors.toList());
    }

    public static String getHausarztPauschalen() {
        // Returns a fixed string and does not consult the loaded catalog.
        return "0300";
    }

    public static String getGrundpauschalen() {
        // Fixed "|"-separated list in the same format the join methods of ChronicCodeSets produce;
        // it does not depend on the loaded catalog.
        return "03001|03002|03003|03004|03005|03030|04001|04002|04003|04004|04005|04030|01320|01321|01700|01701|05210|05211|05212|06210|06211|06212|07210|07211|07212|08210|08211|08212|09210|09211|09212|10210|10211|10212|11210|11211|11212|11301|12220|12225|13210|13211|13212|13290|13291|13292|13340|13341|13342|13390|13391|13392|13490|13491|13492|13540|13541|13542|13590|13591|13592|13640|13641|13642|13690|13691|13692|14210|14211|15210|15211|15212|16210|16211|16212|18210|18211|18212|19401|19403|20210|20211|20212|21210|21211|21212|21213|21214|21215|22210|22211|22212|23210|23211|23212|23214|26210|26211|26212|27210|27211|27212|30700";
    }

    public static Set<String> getApks() {
        // Returns the live set, not a copy, so a caller's changes affect later reads and the
        // load-once check in loadAPK.
        return apkCodes;
    }
}
