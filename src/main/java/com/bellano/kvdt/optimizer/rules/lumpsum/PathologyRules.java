/*
 * Checks a patient's pathology and tumour-genetics billing against combination and frequency
 * limits; each rule returns true when the patient's Leistungen break it. Every rule reads codes
 * from the Patient through hasLeistung or a count method. The scope is the billing quarter, one
 * treatment day given by the Date argument, or the billing quarter plus the three before it. Two
 * @RulePrerequisite methods gate the rules: one matches the practice Fachgruppe against the suffix
 * predicate, the other filters patients by HZV status and by a billed code starting with "19". The
 * @Rule annotation carries each finding's code and action.
 */
package com.bellano.kvdt.optimizer.rules.lumpsum;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;

@Rules(RuleCategory.PAUSCHALEN)
public class PathologyRules {
    /**
     * A single suffix "56", narrower than the two-suffix predicate of the surcharge rules; only
     * isPrerequisiteMet reads it.
     */
    private static final LanrSuffixPredicate prerequisiteCodes = new LanrSuffixPredicate("56");

    @RulePrerequisite
    public static boolean isPrerequisiteMet(RuleContext context) {
        return context.hasMatchingFachgruppe(prerequisiteCodes);
    }

    @RulePrerequisite
    public static boolean isPatientEligible(RuleContext context, Patient patient) {
        // All three must hold: the HZV-in-billing-quarter check is true, the general HZV check is
        // false, and some code billed in the billing quarter starts with "19". The last test
        // matches a prefix, so any 19xxx code qualifies.
        return context.isHzvPatientInBillingQuartal(patient)
                && !context.isHzvPatient(patient)
                && patient.hasLeistungBeginntMit("19", context.billingQuartal);
    }

    @Rule(
            name = "Histologische oder zytologische Untersuchung eines Materials (19310) nicht neben 19317 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "19310",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hasHistologyConflict(RuleContext context, Patient patient, Date tag) {
        // Both lookups pass the treatment day, so 19310 and 19317 on different days of the same
        // quarter do not conflict. In every daily rule below, the Date parameter likewise selects
        // the day being checked.
        return patient.hasLeistung("19310", context.billingQuartal, tag)
                && patient.hasLeistung("19317", context.billingQuartal, tag);
    }

    @Rule(
            name = "Zuschlag zur 19310,19315,19319 unter Anwendung von Sonderverfahren (19312) eventuell abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "19312",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hasSurchargeCandidate(RuleContext context, Patient patient, Date tag) {
        // This lookup takes no day, so any 19310, 19315 or 19319 anywhere in the billing quarter
        // makes the rule true for whichever day is checked. The result is an UEBERPRUEFEN hint,
        // not a removal.
        return patient.hasLeistung("19310|19315|19319", context.billingQuartal);
    }

    @Rule(
            name = "Histologische oder zytologische Untersuchung eines Materials unter Anwendung eines immunchemischen Sonderverfahrens (19320) nicht neben 19321,19322 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "19320",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hasImmunoConflict(RuleContext context, Patient patient, Date tag) {
        // Several partner codes are passed as one '|'-joined string, the form this class uses
        // wherever a rule names more than one code in a single hasLeistung call.
        return patient.hasLeistung("19320", context.billingQuartal, tag)
                && patient.hasLeistung("19321|19322", context.billingQuartal, tag);
    }

    @Rule(
            name = "Immunhistochemischer und/oder immunzytochemischer Nachweis von Rezeptoren (19321) nicht neben 19317,19322 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "19321",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hasReceptorConflict(RuleContext context, Patient patient, Date tag) {
        // Same shape as the 19320 check, with 19321 as the anchor and "19317|19322" as the partner
        // string.
        return patient.hasLeistung("19321", context.billingQuartal, tag)
                && patient.hasLeistung("19317|19322", context.billingQuartal, tag);
    }

    @Rule(
            name = "Immunhistochemischer Nachweis des HER2-Rezeptors (19322) nicht neben 19317 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "19322",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hasHer2Conflict(RuleContext context, Patient patient, Date tag) {
        // Mirrors the 19310/19317 check, with 19322 as the anchor.
        return patient.hasLeistung("19322", context.billingQuartal, tag)
                && patient.hasLeistung("19317", context.billingQuartal, tag);
    }

    @Rule(
            name = "Histologisch-topographie-spezifische Bestimmung(en) und Identifizierung(en) an morphologischem Untersuchungsgut (19332) nur neben Kap. 19.4 abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "19332",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hasTopographyConflict(RuleContext context, Patient patient, Date tag) {
        // Inverse check: true when 19332 is billed on the day but the long partner string finds
        // nothing on that day. Any code left out of this list makes the rule fire on days where
        // that code is the only partner, so a new partner code must be added here.
        return patient.hasLeistung("19332", context.billingQuartal, tag)
                && !patient.hasLeistung(
                "19401|19402|19403|19404|19410|19411|19421|19424|19426|19430|19431|19432|19433"
                        + "|19434|19435|19439|19450|19451|19452|19453|19456|19460|19461|19463|19464"
                        + "|19501|19502|19503|19504|19505|19506",
                context.billingQuartal, tag
        );
    }

    @Rule(
            name = "Grundpauschale tumorgenetische in-vitro-Diagnostik (19401) im Beghandlungsfall nicht neben Versicherten-, Grund- oder Konsiliarpauschale abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "19401"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hasBaseFeeConflict(RuleContext context, Patient patient) {
        // Quarter-wide, not daily: 19401 and any hit on the fee list within the billing quarter
        // trigger removal, whatever the days. The list is split across lines only for readability;
        // concatenation yields one '|'-joined string. Every fragment after the first must
        // therefore begin with '|', or two codes would fuse into one token.
        return patient.hasLeistung("19401", context.billingQuartal)
                && patient.hasLeistung(
                "03001|03002|03003|03004|03005|03030"
                        + "|04001|04002|04003|04004|04005|04030"
                        + "|01320|01321|01700|01701"
                        + "|05210|05211|05212|06210|06211|06212"
                        + "|07210|07211|07212|08210|08211|08212"
                        + "|09210|09211|09212|10210|10211|10212"
                        + "|11210|11211|11212|11301"
                        + "|12220|12225"
                        + "|13210|13211|13212|13290|13291|13292"
                        + "|13340|13341|13342|13390|13391|13392"
                        + "|13490|13491|13492|13540|13541|13542"
                        + "|13590|13591|13592|13640|13641|13642"
                        + "|13690|13691|13692"
                        + "|14210|14211|15210|15211|15212|16210|16211|16212"
                        + "|18210|18211|18212|19403"
                        + "|20210|20211|20212|21210|21211|21212|21213|21214|21215"
                        + "|22210|22211|22212|23210|23211|23212|23214"
                        + "|26210|26211|26212|27210|27211|27212|30700"
                        + "|12210|17210|19210|24210|24211|24212|25210|25211|25214",
                context.billingQuartal
        );
    }

    @Rule(
            name = "Grundpauschale tumorgenetische in-vitro-Diagnostik (19401) höchstens 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "19401"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hasRepeatedGeneticFee(RuleContext context, Patient patient) {
        // getLeistungCount counts 19401 in the billing quarter; e.g. two entries give 2 > 1, so
        // true, while a single one gives false.
        return patient.hasLeistung("19401", context.billingQuartal)
                && patient.getLeistungCount("19401", context.billingQuartal) > 1;
    }

    @Rule(
            name = "Grundpauschale tumorgenetische in-vitro-Diagnostik (19401) nicht neben 19501 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "19401",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hasLabConflictWith19501(RuleContext context, Patient patient, Date tag) {
        // Same-day only: 19401 and 19501 on different days of the quarter pass.
        return patient.hasLeistung("19401", context.billingQuartal, tag)
                && patient.hasLeistung("19501", context.billingQuartal, tag);
    }

    @Rule(
            name = "Grundpauschale tumorgenetische in-vitro-Diagnostik (19401) im Krankheitsfall nicht neben einigen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "19401"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean hasCrossQuarterConflict(RuleContext context, Patient patient) {
        // The anchor 19401 must be in the billing quarter, but the partner codes are looked up in
        // the list of four quarters: the billing quarter and the three before it. These match the
        // four Quartale values in @RuleRequirement. E.g. 11230 billed two quarters earlier still
        // makes the rule true.
        return patient.hasLeistung("19401", context.billingQuartal)
                && patient.hasLeistung(
                "11210|11211|11212|11230|11233|11234|11235|11236|11301|11302|11303",
                Arrays.asList(context.billingQuartal,
                        context.quartalMinus1,
                        context.quartalMinus2,
                        context.quartalMinus3)
        );
    }

    @Rule(
            name = "Zuschlag für eine wissenschaftliche ärztliche Beurteilung komplexer krankheitsrelevanter tumorgenetischer Analysen im individuellen Kontext (19402) nur neben der 19410,19411,19421,19424,19426,19432,19450,19453,19464,19503 bis 19506 abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "19402"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean hasNonCombinableAnalysis(RuleContext context, Patient patient) {
        // Negated lookup over two quarters, the billing quarter and the one before, matching AQ
        // and VQ. It is true only when 19402 is billed now and the partner string finds nothing in
        // either quarter.
        return patient.hasLeistung("19402", context.billingQuartal)
                && !patient.hasLeistung(
                "19410|19411|19421|19424|19426|19432|19450|19453|19456|19464|19503|19504|19505|19506",
                Arrays.asList(context.billingQuartal, context.quartalMinus1)
        );
    }

    @Rule(
            name = "Laborgrundpauschale Tumorgenetik (19403) nicht neben 19501 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "19403",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hasLabFeeConflict(RuleContext context, Patient patient, Date tag) {
        return patient.hasLeistung("19403", context.billingQuartal, tag)
                && patient.hasLeistung("19501", context.billingQuartal, tag);
    }

    @Rule(
            name = "Untersuchung einer Mikrosatelliteninstabilität im Tumormaterial (19426) höchstens 1 Mal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "19426"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean hasRepeatedMsiTest(RuleContext context, Patient patient) {
        // The presence test uses the billing quarter alone, but the count spans four quarters.
        // E.g. one 19426 now and one in the previous quarter give a count of 2 > 1, so true. A
        // lone 19426 three quarters back with none now gives false, because the first test fails.
        return patient.hasLeistung("19426", context.billingQuartal)
                && patient.getLeistungCount("19426",
                Arrays.asList(context.billingQuartal,
                        context.quartalMinus1,
                        context.quartalMinus2,
                        context.quartalMinus3)) > 1;
    }

    @Rule(
            name = "Untersuchung einer Mikrosatelliteninstabilität im Tumormaterial (19426) im Krankheitsfall nicht neben 11432,19464 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "19426"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean hasMsiTestConflict(RuleContext context, Patient patient) {
        // 19426 in the billing quarter plus a hit on "11432|19464" in any of the four quarters of
        // the window.
        return patient.hasLeistung("19426", context.billingQuartal)
                && patient.hasLeistung(
                "11432|19464",
                Arrays.asList(context.billingQuartal,
                        context.quartalMinus1,
                        context.quartalMinus2,
                        context.quartalMinus3)
        );
    }

    @Rule(
            name = "Laut Fachinformation obligater Nachweis oder Ausschluss von Mutationen in den Genen BRCA1 und BRCA2 im Tumormaterial zur Indikationsstellung einer gezielten medikamentösen Behandlung (19456) im Krankheitsfall nicht neben 11601 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "19456"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean hasBrcaTestConflict(RuleContext context, Patient patient) {
        // Same four-quarter pattern, with the single partner 11601.
        return patient.hasLeistung("19456", context.billingQuartal)
                && patient.hasLeistung(
                "11601",
                Arrays.asList(context.billingQuartal,
                        context.quartalMinus1,
                        context.quartalMinus2,
                        context.quartalMinus3)
        );
    }

    @Rule(
            name = "Zytologische Untersuchung eines oder mehrerer Abstriche(s) von der Portio-Oberfläche und/oder aus dem Zervixkanal (19327) bei gleichem Material am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar.",
            action = ActionType.UEBERPRUEFEN,
            gnr = "19327",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hasCytologyConflict(RuleContext context, Patient patient, Date tag) {
        // A daily review hint; the code does not compare the material, so every day with 19327 and
        // a hit on the listed codes is reported.
        return patient.hasLeistung("19327", context.billingQuartal, tag)
                && patient.hasLeistung(
                "01762|01766|01826|08315|19310|19320|19321|19322",
                context.billingQuartal, tag
        );
    }

    @Rule(
            name = "Zytologische Untersuchung eines oder mehrerer Abstriche(s) von der Portio-Oberfläche und/oder aus dem Zervixkanal (19327) nur 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "19327",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hasRepeatedCytology(RuleContext context, Patient patient, Date tag) {
        // The rule fires when getLeistungCountFromDate, given the day, returns more than 1; e.g.
        // two 19327 entries on that day give true.
        return patient.hasLeistung("19327", context.billingQuartal, tag)
                && patient.getLeistungCountFromDate("19327", context.billingQuartal, tag) > 1;
    }

    @Rule(
            name = "DNA- und/oder mRNA-Nachweis ausschließlich von High-Risk-HPV-Typen sowie Genotypisierung auf HPV-Typ 16 und HPV-Typ 18, sofern High-Risk-HPV-Typen nachweisbar sind (19328) am Behandlungstag nicht neben {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01763|01767",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hasHpvConflict(RuleContext context, Patient patient, Date tag) {
        // The @Rule gnr names 01763|01767 rather than 19328, so the finding is attached to the
        // partner codes, not to 19328.
        return patient.hasLeistung("19328", context.billingQuartal, tag)
                && patient.hasLeistung("01763|01767", context.billingQuartal, tag);
    }

    @Rule(
            name = "DNA- und/oder mRNA-Nachweis ausschließlich von High-Risk-HPV-Typen sowie Genotypisierung auf HPV-Typ 16 und HPV-Typ 18, sofern High-Risk-HPV-Typen nachweisbar sind (19328) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "19328"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hasRepeatedHpvTest(RuleContext context, Patient patient) {
        // Quarter-scoped count: two 19328 entries in the billing quarter give 2 > 1, so true.
        return patient.hasLeistung("19328", context.billingQuartal)
                && patient.getLeistungCount("19328", context.billingQuartal) > 1;
    }

    @Rule(
            name = "Nachweis oder Ausschluss von allen bekannten MET-Exon-14-Skipping-Mutationen (19465) höchstens 2 Mal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "19465"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean hasRepeatedMetTest(RuleContext context, Patient patient) {
        // Two per four-quarter window are allowed, so the count must exceed 2. E.g. one now, one
        // in the previous quarter and one three quarters back give 3, so true. The two rules that
        // follow have the same shape.
        return patient.hasLeistung("19465", context.billingQuartal)
                && patient.getLeistungCount("19465",
                Arrays.asList(context.billingQuartal,
                        context.quartalMinus1,
                        context.quartalMinus2,
                        context.quartalMinus3)) > 2;
    }

    @Rule(
            name = "Gezielte Bestimmung von ESR1-Mutationen unter Verwendung von zirkulierender Tumor DNA (19466) nur zwei Mal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "19466"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean hasRepeatedEsr1Test(RuleContext context, Patient patient) {
        // Same threshold of more than 2 across the four quarters, applied to 19466.
        return patient.hasLeistung("19466", context.billingQuartal)
                && patient.getLeistungCount("19466",
                Arrays.asList(context.billingQuartal,
                        context.quartalMinus1,
                        context.quartalMinus2,
                        context.quartalMinus3)) > 2;
    }

    @Rule(
            name = "Bestimmung des PIK3CA- und ESR1-Mutationsstatus unter Verwendung von zirkulierender Tumor-DNA (19467) nur zwei Mal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "19467"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean hasRepeatedPik3caEsr1Test(RuleContext context, Patient patient) {
        // Same rule for 19467; each code is counted on its own, so 19466 and 19467 entries are not
        // added together.
        return patient.hasLeistung("19467", context.billingQuartal)
                && patient.getLeistungCount("19467",
                Arrays.asList(context.billingQuartal,
                        context.quartalMinus1,
                        context.quartalMinus2,
                        context.quartalMinus3)) > 2;
    }
}
