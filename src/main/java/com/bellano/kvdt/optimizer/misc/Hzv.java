/*
 * Maps each HZV contract to its contract identifier and turns base service numbers into
 * contract-specific ones by appending "-" and that identifier. get() finds a constant by
 * identifier, ignoring case, and falls back to KEIN_HZV, whose gnr() leaves codes unchanged.
 * ENUM_KV_MAP lists which contracts apply in each region, and getPauschalen() supplies the
 * lump-sum codes of selected contracts, which isPauschale() checks a billed service against. Both
 * static maps are built once during class initialization, after all constants exist.
 */
package com.bellano.kvdt.optimizer.misc;

import com.bellano.kvdt.model.ScheinLeistung;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum Hzv {

    /**
     * Marker for "no contract"; mapSegments checks for it and returns codes untouched.
     */
    KEIN_HZV(""),

    // bundesweit
    BUNDESWEIT_IKK("SI_IKK_HZV"),
    BUNDESWEIT_TK("TK_HZV"),
    BUNDESWEIT_BKKGWQ("BKK_GWQ_HZV"),
    BUNDESWEIT_BKKSPECTRUM("BKK_SPECTRUM_HZV"),
    BUNDESWEIT_LKK("LKK_HZV"),
    BUNDESWEIT_HKK("HKK_HZV_NORD"),
    BUNDESWEIT_DAK("DAK_HZV"),
    BUNDESWEIT_BAHNBKK("BKK_BAHN_HZV"),

    // Bayern
    BAYERN_AOK("AOK_BY_HZV_S15"),
    BAYERN_BKK("BKK_BY_HZV"),
    BAYERN_EK("EK_BY_HZV_S12"),
    BAYERN_LKK("LKK_BY_HZV"),

    // Baden-Württemberg
    BW_AOK("AWH_01"),
    BW_AOK_MODUL("AOK_BW_IV_P"),
    BW_BKK("BKK_BW_HZV"),
    BW_BKKVAG("BKK_VAG_BW"),
    BW_BOSCHBKK("BKK_BOSCH_BW"),
    BW_EK("EK_BW_HZV"),
    BW_IKK("IKK_CL_BW_HZV"),
    BW_KBS("RV_KBS_BW_HZV"),
    BW_LKK("LKK_BW_HZV"),
    BW_AOK_PNEUMOLOGIE("AOK_FA_PNEUMO_BW"),
    BW_AOK_GASTRO("AOK_FA_GASTRO_BW"),
    BW_AOK_KARDIO("AOK_FA_KARDIO_BW"),
    BW_AOK_ORTH_CHIR("AOK_FA_OC_BW"),
    BW_AOK_PSYCH("AOK_FA_NPPP_BW"),
    BW_AOK_UROLOGIE("AOK_FA_URO_BW"),
    BW_AOK_NEPHRO("AOK_FR_NEPHRO_BW"),
    BW_BOSCHBKK_GASTRO("BKK_FA_GASTRO_BW"),
    BW_BOSCHBKK_KARDIO("BKK_FA_KARDIO_BW"),
    BW_BOSCHBKK_ORTH_CHIR("BKK_FA_OC_BW"),
    BW_BOSCHBKK_PSYCH("BKK_BOSCH_FA_BW"),
    BW_BOSCHBKK_UROLOGIE("BKK_FA_URO_BW"),
    BW_BOSCHBKK_PNEUMOLOGIE("BKK_FA_PNEUMO_BW"),
    BW_BKKVAG_GASTRO("VAG_FA_GASTRO_BW"),
    BW_BKKVAG_KARDIO("VAG_FA_KARDIO_BW"),
    BW_PSYCH("MEDI_FA_PT_BW"),
    BW_EK_DIABETOLOGIE("EK_FA_DIA_BW"),

    // Hamburg
    HH_AOK("AOK_HH_HZV"),
    HH_EK("EK_HH_HZV"),

    // Schleswig-Holstein
    SH_AOK("AOK_SH_HZV"),
    SH_EK("EK_SH_HZV"),

    // Sachsen-Anhalt
    ST_AOK("AOK_ST_HZV"),

    // Bremen
    HB_EK("EK_HB_HZV"),

    // Hessen
    HE_AOK("AOK_HE_HZV"),
    HE_BKKVAG("BKK_VAG_HE"),
    HE_EK("EK_HE_HZV"),

    // Rheinland-Pfalz
    RLP_AOK("AOK_RP_HZV"),
    RLP_EK("EK_RLP_HZV"),

    // Berlin
    BE_AOKIKK("AOK_IKK_BLN_HZV"),
    BE_EK("EK_BLN_HZV"),

    // Saarland
    SL_AOK("AOK_SL_HZV"),
    SL_EK("EK_SL_HZV"),

    // Sachsen
    SN_AOK("AOK_PLUS_HZV"),
    SN_EK("EK_SN_HZV"),
    SN_KBS("RV_KBS_SN_HZV"),

    // Westfalen-Lippe
    WL_AOK("AOK_WL_HZV"),
    WL_BKK("BKK_WL_HZV"),
    WL_EK("EK_WL_HZV"),
    WL_KBS("RV_KBS_WL_HZV"),
    WL_LKK("LKK_WL_HZV"),

    // Nordrhein
    NO_AOK("AOK_NO_HZV"),
    NO_BKK("BKK_NO_HZV"),
    NO_EK("EK_NO_HZV"),
    NO_KBS("RV_KBS_NO_HZV"),
    NO_LKK("LKK_NO_HZV")
    ;

    private final String vertragsIdentifikator;

    /**
     * Keys are upper-cased with Locale.ROOT so lookups do not depend on the default locale;
     * Collectors.toMap throws IllegalStateException if two constants share an identifier, so every
     * identifier here must stay distinct.
     */
    private static final Map<String, Hzv> byIdentifikator = Arrays.stream(Hzv.values())
            .collect(Collectors.toMap(hzv -> hzv.getVertragsIdentifikator().toUpperCase(Locale.ROOT), Function.identity()));

    /**
     * Keyed by region name; two regions map to empty sets, and BUNDESWEIT_TK appears in most of
     * the sets, so a contract can belong to several regions.
     */
    public static final Map<String, Set<Hzv>> ENUM_KV_MAP;

    static
    {
        final Map<String, Set<Hzv>> map = new HashMap<>();
        map.put("Baden-W\u00fcrttemberg", Stream.of(BW_AOK, BW_AOK_MODUL, BW_BKK, BW_BKKVAG, BW_BOSCHBKK, BW_EK, BW_IKK, BW_KBS,
                BW_LKK, BUNDESWEIT_TK, BW_AOK_PNEUMOLOGIE, BW_AOK_GASTRO, BW_AOK_KARDIO, BW_AOK_ORTH_CHIR, BW_AOK_PSYCH,
                BW_AOK_UROLOGIE, BW_AOK_NEPHRO, BW_BOSCHBKK_GASTRO, BW_BOSCHBKK_KARDIO, BW_BOSCHBKK_ORTH_CHIR, BW_BOSCHBKK_PSYCH, BW_BOSCHBKK_UROLOGIE,
                BW_BOSCHBKK_PNEUMOLOGIE, BW_BKKVAG_GASTRO, BW_BKKVAG_KARDIO, BW_PSYCH, BW_EK_DIABETOLOGIE).collect(Collectors.toSet()));
        map.put("Bayern", Stream.of(BAYERN_AOK, BAYERN_BKK, BAYERN_EK, BUNDESWEIT_IKK, BAYERN_LKK, BUNDESWEIT_TK).collect(Collectors.toSet()));
        map.put("Berlin", Stream.of(BE_AOKIKK, BUNDESWEIT_BKKGWQ, BUNDESWEIT_BKKSPECTRUM, BE_EK, BUNDESWEIT_IKK, BUNDESWEIT_TK).collect(Collectors.toSet()));
        map.put("Brandenburg", Stream.of(BUNDESWEIT_BKKGWQ, BUNDESWEIT_BKKSPECTRUM, BUNDESWEIT_IKK, BUNDESWEIT_TK).collect(Collectors.toSet()));
        map.put("Bremen", Stream.of(BUNDESWEIT_BKKGWQ, BUNDESWEIT_BKKSPECTRUM, HB_EK, BUNDESWEIT_HKK, BUNDESWEIT_IKK, BUNDESWEIT_TK).collect(Collectors.toSet()));
        map.put("Hamburg", Stream.of(HH_AOK, BUNDESWEIT_BKKGWQ, BUNDESWEIT_BKKSPECTRUM, HH_EK, BUNDESWEIT_HKK, BUNDESWEIT_IKK, BUNDESWEIT_TK).collect(Collectors.toSet()));
        map.put("Hessen", Stream.of(HE_AOK, BUNDESWEIT_BKKGWQ, BUNDESWEIT_BKKSPECTRUM, HE_BKKVAG, HE_EK, BUNDESWEIT_IKK, BUNDESWEIT_LKK, BUNDESWEIT_TK, BUNDESWEIT_BAHNBKK).collect(Collectors.toSet()));
        map.put("Mecklenburg-Vorpommern", Collections.emptySet());
        map.put("Niedersachsen", Stream.of(BUNDESWEIT_BKKGWQ, BUNDESWEIT_BKKSPECTRUM, BUNDESWEIT_IKK, BUNDESWEIT_TK).collect(Collectors.toSet()));
        map.put("Nordrhein", Stream.of(NO_AOK, NO_BKK, BUNDESWEIT_BKKSPECTRUM, NO_EK, BUNDESWEIT_IKK, NO_KBS, NO_LKK, BUNDESWEIT_TK).collect(Collectors.toSet()));
        map.put("Rheinland-Pfalz", Stream.of(RLP_AOK, BUNDESWEIT_BKKGWQ, BUNDESWEIT_BKKSPECTRUM, BUNDESWEIT_DAK, RLP_EK, BUNDESWEIT_IKK, BUNDESWEIT_LKK, BUNDESWEIT_TK).collect(Collectors.toSet()));
        map.put("Saarland", Stream.of(SL_AOK, BUNDESWEIT_BKKGWQ, BUNDESWEIT_BKKSPECTRUM, SL_EK, BUNDESWEIT_IKK, BUNDESWEIT_TK).collect(Collectors.toSet()));
        map.put("Sachsen", Stream.of(SN_AOK, BUNDESWEIT_BKKGWQ, BUNDESWEIT_BKKSPECTRUM, SN_EK, BUNDESWEIT_IKK, SN_KBS, BUNDESWEIT_TK, BUNDESWEIT_BAHNBKK).collect(Collectors.toSet()));
        map.put("Sachsen-Anhalt", Collections.emptySet());
        map.put("Schleswig-Holstein", Stream.of(SH_AOK, BUNDESWEIT_BKKGWQ, BUNDESWEIT_BKKSPECTRUM, SH_EK, BUNDESWEIT_IKK, BUNDESWEIT_TK).collect(Collectors.toSet()));
        map.put("Th\u00fcringen", Stream.of(BUNDESWEIT_BKKGWQ, BUNDESWEIT_BKKSPECTRUM, BUNDESWEIT_IKK, BUNDESWEIT_TK).collect(Collectors.toSet()));
        map.put("Westfalen-Lippe", Stream.of(WL_BKK, WL_EK, WL_KBS, WL_LKK, BUNDESWEIT_TK, WL_AOK).collect(Collectors.toSet()));

        // Only the outer map is wrapped as unmodifiable; the inner sets are whatever
        // Collectors.toSet or Collections.emptySet returned.
        ENUM_KV_MAP = Collections.unmodifiableMap(map);
    }

    Hzv(final String vertragsIdentifikator) {
        this.vertragsIdentifikator = vertragsIdentifikator;
    }

    public String getVertragsIdentifikator() {
        return vertragsIdentifikator;
    }

    @Override
    public String toString() {
        return vertragsIdentifikator;
    }

    /**
     * Splits on "|" first and then on "/" inside each part, suffixing every piece:
     * BUNDESWEIT_TK.gnr("0000|0001") gives "0000-TK_HZV|0001-TK_HZV", and "A/B|C" gives
     * "A-TK_HZV/B-TK_HZV|C-TK_HZV". For KEIN_HZV the outer mapSegments returns the input at once,
     * so no suffix is added.
     */
    public String gnr(final String gnr) {
        return mapSegments(gnr, "|", s -> {
            if (s.contains("/")) {
                return mapSegments(s, "/", this::formatWithIdentifikator);
            } else {
                return formatWithIdentifikator(s);
            }
        });
    }

    private String mapSegments(final String s, final String separator, final Function<String, String> segmentMapper) {
        if (this == KEIN_HZV) return s;
        // The separator is wrapped in a character class because "|" alone would be regex
        // alternation; String.split drops trailing empty pieces, so "0000|" is treated as "0000".
        return Stream.of(s.split("[" + separator + "]"))
                .map(segmentMapper)
                .collect(Collectors.joining(separator));
    }

    private String formatWithIdentifikator(final String s) {
        return String.format("%s-%s", s, this.vertragsIdentifikator);
    }

    /**
     * Returns the Pauschalen GNR codes of this HZV.
     *
     * @return the GNR codes, separated by |
     */
    public String getPauschalen() {
        // Each case calls gnr on the same constant as this, so the result equals this.gnr(...)
        // with fixed base codes; for example BAYERN_BKK gives
        // "0000-BKK_BY_HZV|0001-BKK_BY_HZV|0001Z-BKK_BY_HZV". Constants without a case, such as
        // BUNDESWEIT_DAK or HH_AOK, get "".
        switch (this) {
            case BUNDESWEIT_TK:
                return BUNDESWEIT_TK.gnr("0000|0001");
            case BUNDESWEIT_IKK:
                return BUNDESWEIT_IKK.gnr("0000");
            case BUNDESWEIT_LKK:
                return BUNDESWEIT_LKK.gnr("0000|0001");
            case BUNDESWEIT_BKKGWQ:
                return BUNDESWEIT_BKKGWQ.gnr("0000|0001");
            case BUNDESWEIT_BKKSPECTRUM:
                return BUNDESWEIT_BKKSPECTRUM.gnr("0000");

            // bayern
            case BAYERN_AOK:
                return BAYERN_AOK.gnr("0000|0001|0002");
            case BAYERN_EK:
                return BAYERN_EK.gnr("0000|0001|0002");
            case BAYERN_BKK:
                return BAYERN_BKK.gnr("0000|0001|0001Z");
            case BAYERN_LKK:
                return BAYERN_LKK.gnr("0000|0001|0002");

            // baden-wuerttemberg
            case BW_AOK:
                return BW_AOK.gnr("0000|0000F");
            case BW_IKK:
                return BW_IKK.gnr("0000");
            case BW_LKK:
                return BW_LKK.gnr("P2a|P2b");
            case BW_BKK:
                return BW_BKK.gnr("0000");
            case BW_BKKVAG:
                return BW_BKKVAG.gnr("0000");
            case BW_BOSCHBKK:
                return BW_BOSCHBKK.gnr("0000");
            case BW_EK:
                return BW_EK.gnr("0000");
            case BW_KBS:
                return BW_KBS.gnr("0000");

            // hessen
            case HE_AOK:
                return HE_AOK.gnr("0000|0001");
            case HE_EK:
                return HE_EK.gnr("0000|0001");
            case HE_BKKVAG:
                return HE_BKKVAG.gnr("0000");

            // sachsen
            case SN_AOK:
                return SN_AOK.gnr("0001|0002");
            case SN_EK:
                return SN_EK.gnr("0000|0001");
            case SN_KBS:
                return SN_KBS.gnr("0000|0001");

            default:
                return "";
        }
    }

    /**
     * Rebuilds the lump-sum codes of every constant on each call and compares them with exact
     * equality, so "0000-TK_HZV" matches while a bare "0000" or a lower-case variant does not.
     */
    public static boolean isPauschale(final ScheinLeistung l) {
        return Stream.of(Hzv.values())
                .map(Hzv::getPauschalen)
                .flatMap(s -> Stream.of(s.split("[|]")))
                .anyMatch(s -> s.equals(l.getGnr()));
    }

    /**
     * Checks only the ending, so "0001-SI_IKK_HZV" matches BUNDESWEIT_IKK; the "-" separator is
     * not required.
     */
    public boolean hasVertragsIdentifikator(final String gnr) {
        return gnr.endsWith(vertragsIdentifikator);
    }

    /**
     * Upper-cases the argument the same way the map keys were built; unknown identifiers yield
     * KEIN_HZV, and a null argument throws NullPointerException from toUpperCase.
     */
    public static Hzv get(final String vertragsIdentifikator) {
        return byIdentifikator.getOrDefault(vertragsIdentifikator.toUpperCase(Locale.ROOT), KEIN_HZV);
    }
}
