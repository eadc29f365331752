/*
 * Maps KV numbers to names from the KV.csv resource, read as UTF-8 on the first call to get and
 * kept in a static cache after that.
 */
package com.bellano.kvdt.data;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KV {
    private static final Logger logger = LoggerFactory.getLogger(KV.class);
    private static Map<String, String> cache = null;

    private KV() {
    }

    private static void loadEntries() {
        // The map is assigned before reading, so a failed or partial read still leaves a non-null
        // cache and get never retries.
        cache = new HashMap<>();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(Objects
                .requireNonNull(KV.class.getClassLoader().getResourceAsStream("KV.csv")), StandardCharsets.UTF_8))) {
            String zeile = "";
            while ((zeile = br.readLine()) != null) {
                int idx = zeile.indexOf(';');
                // A line without ";" throws here and ends the load, keeping earlier entries.
                String nummer = zeile.substring(0, idx);
                String name = zeile.substring(idx + 1);
                cache.put(nummer, name);
            }
        } catch (Exception ex) {
            logger.error("Fehler beim Laden der KV-Daten", ex);
        }
    }

    public static String get(String nummer) {
        if (cache == null) {
            loadEntries();
        }
        // Returns null for any number not found in the file.
        return cache.get(nummer);
    }
}
