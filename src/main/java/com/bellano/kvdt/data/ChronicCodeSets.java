/*
 * Keeps one static set of code lines per contract list, filled from streams the caller supplies
 * and read back either as the raw set or as one "|"-joined string. Each load method reads its
 * stream line by line into its own set and returns at once if that set already holds entries, so
 * the first load that stores anything stays for the life of the class. Errors are logged, not
 * thrown, so a failed load shows up only as an empty or short joined string. A join method returns
 * an empty string until its matching load has run.
 */
package com.bellano.kvdt.data;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hält die Chroniker- und Onkologie-Listen für verschiedene HzV-Verträge
 */
public class ChronicCodeSets {

    private static final Logger logger = LoggerFactory.getLogger(ChronicCodeSets.class);
    /**
     * Shared by loadChronic, getChronicCodes and joinChronicCodes; it is the only set here with a
     * getter that hands out the set itself.
     */
    private static Set<String> chronicCodes = new HashSet<>();
    /**
     * Each of the following sets is written by exactly one load method and read by exactly one
     * join method; the class has no reset, so none of them is ever cleared.
     */
    private static Set<String> bayernAokChronicCodes = new HashSet<>();
    private static Set<String> bayernAokOncologyCodes = new HashSet<>();
    private static Set<String> bayernEkOncologyCodes = new HashSet<>();
    private static Set<String> bayernBkkChronicCodes = new HashSet<>();
    private static Set<String> bayernIkkChronicCodes = new HashSet<>();
    private static Set<String> bayernBoschBkkChronicCodes = new HashSet<>();
    private static Set<String> hessenAokChronicCodes = new HashSet<>();
    private static Set<String> westfalenLippeAokChronicCodes = new HashSet<>();
    private static Set<String> westfalenLippeIkkChronicCodes = new HashSet<>();
    private static Set<String> westfalenLippeEkChronicCodes = new HashSet<>();
    private static Set<String> spectrumKChronicCodes = new HashSet<>();

    /**
     * Private constructor: all state is static and is used through the class.
     */
    private ChronicCodeSets() {
    }

    public static void loadChronic(InputStream chronicStream) {
        // The non-empty test serves as the loaded flag. An empty stream leaves the set empty, so a
        // later call reads again, while a load that fails after some lines keeps those lines and
        // blocks any retry.
        if (!chronicCodes.isEmpty()) {
            // nicht zweimal laden
            return;
        }
        try {
            // A null stream makes requireNonNull throw inside the try, so it ends in the error log
            // instead of reaching the caller. The reader uses the platform default charset and the
            // caller keeps ownership of the stream and must close it.
            BufferedReader br = new BufferedReader(new InputStreamReader(Objects.requireNonNull(chronicStream)));
            String zeile = "";
            while ((zeile = br.readLine()) != null) {
                // Each whole line is stored as read, without trimming, so a blank line or trailing
                // spaces become entries of their own; duplicate lines collapse into one entry.
                chronicCodes.add(zeile);
            }
        } catch (Exception ex) {
            logger.error("Fehler beim Laden der Chroniker-Daten", ex);
        }
    }

    /**
     * Same load-once pattern as loadChronic, filling bayernAokChronicCodes for
     * joinBayernAokChronicCodes.
     */
    public static void loadBayernAokChronic(InputStream chronicStream) {
        if (!bayernAokChronicCodes.isEmpty()) {
            // nicht zweimal laden
            return;
        }
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(Objects.requireNonNull(chronicStream)));
            String zeile = "";
            while ((zeile = br.readLine()) != null) {
                bayernAokChronicCodes.add(zeile);
            }
        } catch (Exception ex) {
            logger.error("Fehler beim Laden der HzV Bayern AOK Chroniker-Daten", ex);
        }
    }

    /**
     * Same pattern, filling bayernAokOncologyCodes; the parameter is named for oncology data but
     * is read exactly like the chronic streams.
     */
    public static void loadBayernAokOncology(InputStream oncologyStream) {
        if (!bayernAokOncologyCodes.isEmpty()) {
            // nicht zweimal laden
            return;
        }
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(Objects.requireNonNull(oncologyStream)));
            String zeile = "";
            while ((zeile = br.readLine()) != null) {
                bayernAokOncologyCodes.add(zeile);
            }
        } catch (Exception ex) {
            logger.error("Fehler beim Laden der HzV Bayern AOK Onkologie-Daten", ex);
        }
    }

    /**
     * Same pattern, filling bayernEkOncologyCodes for joinBayernEkOncologyCodes.
     */
    public static void loadBayernEkOncology(InputStream oncologyStream) {
        if (!bayernEkOncologyCodes.isEmpty()) {
            // nicht zweimal laden
            return;
        }
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(Objects.requireNonNull(oncologyStream)));
            String zeile = "";
            while ((zeile = br.readLine()) != null) {
                bayernEkOncologyCodes.add(zeile);
            }
        } catch (Exception ex) {
            logger.error("Fehler beim Laden der HzV Bayern EK Onkologie-Daten", ex);
        }
    }

    /**
     * Same pattern, filling bayernBkkChronicCodes; its own non-empty check is independent of the
     * other sets, so load order between methods does not matter.
     */
    public static void loadBayernBkkChronic(InputStream chronicStream) {
        if (!bayernBkkChronicCodes.isEmpty()) {
            // nicht zweimal laden
            return;
        }
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(Objects.requireNonNull(chronicStream)));
            String zeile = "";
            while ((zeile = br.readLine()) != null) {
                bayernBkkChronicCodes.add(zeile);
            }
        } catch (Exception ex) {
            logger.error("Fehler beim Laden der HzV Bayern BKK Chroniker-Daten", ex);
        }
    }

    /**
     * Same pattern, filling bayernIkkChronicCodes for joinBayernIkkChronicCodes.
     */
    public static void loadBayernIkkChronic(InputStream chronicStream) {
        if (!bayernIkkChronicCodes.isEmpty()) {
            // nicht zweimal laden
            return;
        }
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(Objects.requireNonNull(chronicStream)));
            String zeile = "";
            while ((zeile = br.readLine()) != null) {
                bayernIkkChronicCodes.add(zeile);
            }
        } catch (Exception ex) {
            logger.error("Fehler beim Laden der HzV Bayern IKK Chroniker-Daten", ex);
        }
    }

    /**
     * Same pattern, filling bayernBoschBkkChronicCodes for joinBayernBoschBkkChronicCodes.
     */
    public static void loadBayernBoschBkkChronic(InputStream chronicStream) {
        if (!bayernBoschBkkChronicCodes.isEmpty()) {
            // nicht zweimal laden
            return;
        }
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(Objects.requireNonNull(chronicStream)));
            String zeile = "";
            while ((zeile = br.readLine()) != null) {
                bayernBoschBkkChronicCodes.add(zeile);
            }
        } catch (Exception ex) {
            logger.error("Fehler beim Laden der HzV Bayern Bosch BKK Chroniker-Daten", ex);
        }
    }

    /**
     * Same pattern, filling hessenAokChronicCodes for joinHessenAokChronicCodes.
     */
    public static void loadHessenAokChronic(InputStream chronicStream) {
        if (!hessenAokChronicCodes.isEmpty()) {
            // nicht zweimal laden
            return;
        }
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(Objects.requireNonNull(chronicStream)));
            String zeile = "";
            while ((zeile = br.readLine()) != null) {
                hessenAokChronicCodes.add(zeile);
            }
        } catch (Exception ex) {
            logger.error("Fehler beim Laden der HzV Hessen AOK Chroniker-Daten", ex);
        }
    }

    /**
     * Same pattern, filling westfalenLippeAokChronicCodes for joinWestfalenLippeAokChronicCodes.
     */
    public static void loadWestfalenLippeAokChronic(InputStream chronicStream) {
        if (!westfalenLippeAokChronicCodes.isEmpty()) {
            // nicht zweimal laden
            return;
        }
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(Objects.requireNonNull(chronicStream)));
            String zeile = "";
            while ((zeile = br.readLine()) != null) {
                westfalenLippeAokChronicCodes.add(zeile);
            }
        } catch (Exception ex) {
            logger.error("Fehler beim Laden der HzV Westfalen Lippe AOK Chroniker-Daten", ex);
        }
    }

    /**
     * Same pattern, filling westfalenLippeIkkChronicCodes for joinWestfalenLippeIkkChronicCodes.
     */
    public static void loadWestfalenLippeIkkChronic(InputStream chronicStream) {
        if (!westfalenLippeIkkChronicCodes.isEmpty()) {
            // nicht zweimal laden
            return;
        }
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(Objects.requireNonNull(chronicStream)));
            String zeile = "";
            while ((zeile = br.readLine()) != null) {
                westfalenLippeIkkChronicCodes.add(zeile);
            }
        } catch (Exception ex) {
            logger.error("Fehler beim Laden der HzV WestfalenLippe IKK Chroniker-Daten", ex);
        }
    }

    /**
     * Same pattern, filling westfalenLippeEkChronicCodes for joinWestfalenLippeEkChronicCodes.
     */
    public static void loadWestfalenLippeEkChronic(InputStream chronicStream) {
        if (!westfalenLippeEkChronicCodes.isEmpty()) {
            // nicht zweimal laden
            return;
        }
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(Objects.requireNonNull(chronicStream)));
            String zeile = "";
            while ((zeile = br.readLine()) != null) {
                westfalenLippeEkChronicCodes.add(zeile);
            }
        } catch (Exception ex) {
            logger.error("Fehler beim Laden der HzV WestfalenLippe EK Chroniker-Daten", ex);
        }
    }

    /**
     * Same pattern, filling spectrumKChronicCodes for joinSpectrumKChronicCodes.
     */
    public static void loadSpectrumKChronic(InputStream chronicStream) {
        if (!spectrumKChronicCodes.isEmpty()) {
            // nicht zweimal laden
            return;
        }
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(Objects.requireNonNull(chronicStream)));
            String zeile = "";
            while ((zeile = br.readLine()) != null) {
                spectrumKChronicCodes.add(zeile);
            }
        } catch (Exception ex) {
            logger.error("Fehler beim Laden der HzV SpectrumK Chroniker-Daten", ex);
        }
    }

    /**
     * Returns the live set, not a copy: entries a caller adds or removes change what
     * joinChronicCodes later produces, and emptying it lets loadChronic read again.
     */
    public static Set<String> getChronicCodes() {
        return chronicCodes;
    }

    public static String joinChronicCodes() {
        // HashSet iteration order is unspecified, so the codes come out in no fixed order rather
        // than file order; an empty set gives an empty string. Example: codes A and B give "A|B"
        // or "B|A".
        return chronicCodes.stream().collect(Collectors.joining("|"));
    }

    /**
     * Each remaining join method builds its string the same way from its own set, so it reflects
     * only what that set's load method stored.
     */
    public static String joinBayernAokChronicCodes() {
        return bayernAokChronicCodes.stream().collect(Collectors.joining("|"));
    }

    public static String joinBayernAokOncologyCodes() {
        return bayernAokOncologyCodes.stream().collect(Collectors.joining("|"));
    }

    public static String joinBayernEkOncologyCodes() {
        return bayernEkOncologyCodes.stream().collect(Collectors.joining("|"));
    }

    public static String joinBayernBkkChronicCodes() {
        return bayernBkkChronicCodes.stream().collect(Collectors.joining("|"));
    }

    public static String joinBayernIkkChronicCodes() {
        return bayernIkkChronicCodes.stream().collect(Collectors.joining("|"));
    }

    public static String joinBayernBoschBkkChronicCodes() {
        return bayernBoschBkkChronicCodes.stream().collect(Collectors.joining("|"));
    }

    public static String joinHessenAokChronicCodes() {
        return hessenAokChronicCodes.stream().collect(Collectors.joining("|"));
    }

    public static String joinWestfalenLippeAokChronicCodes() {
        return westfalenLippeAokChronicCodes.stream().collect(Collectors.joining("|"));
    }

    public static String joinWestfalenLippeIkkChronicCodes() {
        return westfalenLippeIkkChronicCodes.stream().collect(Collectors.joining("|"));
    }

    public static String joinWestfalenLippeEkChronicCodes() {
        return westfalenLippeEkChronicCodes.stream().collect(Collectors.joining("|"));
    }

    /**
     * Joins spectrumKChronicCodes; returns an empty string if loadSpectrumKChronic has not stored
     * any line yet.
     */
    public static String joinSpectrumKChronicCodes() {
        return spectrumKChronicCodes.stream().collect(Collectors.joining("|"));
    }
}
