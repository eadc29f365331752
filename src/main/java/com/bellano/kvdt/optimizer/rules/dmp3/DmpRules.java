/*
 * Holds billing checks for disease-management program codes. Each rule method takes a RuleContext,
 * a Patient and one SuffixedCode config, tests which codes the patient has in the billing quarter
 * and up to three earlier quarters, and returns the code to act on, or null when nothing applies.
 * The two prerequisite methods gate by region, Fachgruppe and HZV status. DMP_CODES is both the
 * list exposed through getPrograms and the set several rules scan directly to count or group
 * programs. Rules reading only billingQuartal list one @RuleRequirement entry, and those reading
 * quartalMinus3 list four.
 */
package com.bellano.kvdt.optimizer.rules.dmp3;

import com.bellano.kvdt.importer.ContainerType;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleConfigs;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.misc.SuffixedCode;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.List;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;

@Rules(RuleCategory.DMP)
public class DmpRules {

    /**
     * Suffix values matched by isSaxonyEligible, the only reader of this predicate.
     */
    private static final LanrSuffixPredicate FACHGRUPPEN = new LanrSuffixPredicate("01", "02", "03", "23", "25", "28", "30", "34", "36", "39", "40", "42", "45", "46");

    /**
     * The Fachgruppe predicate is consulted only after the KV test passes, since &&
     * short-circuits.
     */
    @RulePrerequisite
    public static boolean isSaxonyEligible(final RuleContext ctx) {
        return ctx.isKv("Sachsen")
                && ctx.hasMatchingFachgruppe(FACHGRUPPEN);
    }

    /**
     * Admits a patient who is HZV in the billing quarter yet fails isHzvPatient; a patient passing
     * both checks is excluded.
     */
    @RulePrerequisite
    public static boolean isEligible(final RuleContext ctx, final Patient patient) {
        return ctx.isHzvPatientInBillingQuartal(patient) && !ctx.isHzvPatient(patient);
    }

    /**
     * All four entries share one version pattern, and Asthma adds five more values. Only the DM2
     * entry calls setThird, so the getThird() guards below let those rules act for configs that
     * have a third value. COPD carries the note Asthma, which flagPotentialDmp uses to group the
     * COPD and Asthma entries.
     */
    private static final List<SuffixedCode> DMP_CODES = asList(
            new SuffixedCode().setValue("DMP DM2").setNote("DM2").setFirstSecond("99310", "99311").setFourth("E11").setThird("32022")
                    .setVersion("03001|03002|03003|03004|03005|13210|13211|13212"),
            new SuffixedCode().setValue("DMP KHK").setNote("KHK").setFirstSecond("99320", "99321").setFourth("I20|I21|I22|I23|I24|I25|Z95.1|Z95.5")
                    .setVersion("03001|03002|03003|03004|03005|13210|13211|13212"),
            new SuffixedCode().setValue("DMP COPD").setNote("Asthma").setFirstSecond("99360", "99361").setFourth("J44")
                    .setVersion("03001|03002|03003|03004|03005|13210|13211|13212"),
            new SuffixedCode().setValue("DMP Asthma").setNote("Asthma").setFirstSecond("99350", "99351").setFourth("J45")
                    .setVersion("03001|03002|03003|03004|03005|13210|13211|13212|04001|04002|04003|04004|04005")
    );

    /**
     * Returns DMP_CODES itself rather than a copy, so it is the same list the rules below read
     * when counting or grouping programs.
     */
    @RuleConfigs
    public static List<SuffixedCode> getPrograms() {
        return DMP_CODES;
    }

    @Rule(name = "Falsche Erstdokumentationsziffer ", action = ActionType.ENTFERNEN, apk = ApkModus.HA_KIA_INTERNISTALLE)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static String removeFirstDocCode(final RuleContext ctx, final Patient patient, final SuffixedCode config) {
        // Fires when first-A is billed now and the combined code already appears in the previous
        // quarter; first-A is the code to remove.
        if (config.hasFirstA(patient, ctx.billingQuartal) && config.hasCombined(patient, ctx.quartalMinus1)) {
            return config.getFirstA();
        }
        return null;
    }

    @Rule(name = "Falsche Erstdokumentationsziffer", action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static String removeFirstDocCodeVariant(final RuleContext ctx, final Patient patient, final SuffixedCode config) {
        // Same check as removeFirstDocCode, applied to second-A, and without an apk restriction.
        if (config.hasSecondA(patient, ctx.billingQuartal) && config.hasCombined(patient, ctx.quartalMinus1)) {
            return config.getSecondA();
        }
        return null;
    }

    @Rule(name = "Falsche Erstdokumentationsziffer (bereits anderes DMP vorhanden)", action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static String removeFirstDocWithOtherDmp(final RuleContext ctx, final Patient patient, final SuffixedCode config) {
        // The > 1 test here and the == 1 test in removeFirstDocNoOtherDmp are disjoint, so for a
        // given count at most one of the two remove/add pairs can fire.
        if (config.hasFirstA(patient, ctx.billingQuartal) && config.countMatching(patient, ctx.billingQuartal, DMP_CODES) > 1) {
            return config.getFirstA();
        }
        return null;
    }

    @Rule(name = "Richtige Erstdokumentationsziffer nachtragen (bereits anderes DMP vorhanden)", action = ActionType.NACHTRAGEN)
    @RuleRequirement(Quartale.AQ)
    public static String restoreFirstDocWithOtherDmp(final RuleContext ctx, final Patient patient, final SuffixedCode config) {
        // Same condition as removeFirstDocWithOtherDmp, so the two fire together: that rule
        // removes first-A, and this one supplies second-A in its place.
        if (config.hasFirstA(patient, ctx.billingQuartal) && config.countMatching(patient, ctx.billingQuartal, DMP_CODES) > 1) {
            return config.getSecondA();
        }
        return null;
    }

    @Rule(name = "Falsche Erstdokumentationsziffer (noch kein anderes DMP vorhanden)", action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static String removeFirstDocNoOtherDmp(final RuleContext ctx, final Patient patient, final SuffixedCode config) {
        // Second-A is billed while countMatching is exactly 1; a count of 0 or of 2 and more
        // leaves this pair silent.
        if (config.hasSecondA(patient, ctx.billingQuartal) && config.countMatching(patient, ctx.billingQuartal, DMP_CODES) == 1) {
            return config.getSecondA();
        }
        return null;
    }

    @Rule(name = "Richtige Erstdokumentationsziffer nachtragen (noch kein anderes DMP vorhanden)", action = ActionType.NACHTRAGEN)
    @RuleRequirement(Quartale.AQ)
    public static String restoreFirstDocNoOtherDmp(final RuleContext ctx, final Patient patient, final SuffixedCode config) {
        // Same condition as removeFirstDocNoOtherDmp, and returns first-A as the replacement for
        // the second-A code that rule removes.
        if (config.hasSecondA(patient, ctx.billingQuartal) && config.countMatching(patient, ctx.billingQuartal, DMP_CODES) == 1) {
            return config.getFirstA();
        }
        return null;
    }

    @Rule(name = "Falsche Folgedokumentationsziffer (Patient hat keine Folgedokumentation in letzten 2 Quartalen)", action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String removeFollowCodeNoRecent(final RuleContext ctx, final Patient patient, final SuffixedCode config) {
        // Returns first-B when it is billed now but neither first-B nor first-A appears in
        // quartalMinus1 or quartalMinus2; a single hit in either quarter suppresses the rule.
        if (config.hasFirstB(patient, ctx.billingQuartal)
                && !config.hasFirstB(patient, ctx.quartalMinus1)
                && !config.hasFirstB(patient, ctx.quartalMinus2)
                && !config.hasFirstA(patient, ctx.quartalMinus1)
                && !config.hasFirstA(patient, ctx.quartalMinus2)) {
            return config.getFirstB();
        }
        return null;
    }

    /**
     * Same rule name as the one above. This variant looks at second-B and second-A in the
     * previous quarters.
     */
    @Rule(name = "Falsche Folgedokumentationsziffer (Patient hat keine Folgedokumentation in letzten 2 Quartalen)", action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String removeFollowCodeNoRecentAlt(final RuleContext ctx, final Patient patient, final SuffixedCode config) {
        if (config.hasSecondB(patient, ctx.billingQuartal)
                && !config.hasSecondB(patient, ctx.quartalMinus1)
                && !config.hasSecondB(patient, ctx.quartalMinus2)
                && !config.hasSecondA(patient, ctx.quartalMinus1)
                && !config.hasSecondA(patient, ctx.quartalMinus2)) {
            return config.getSecondB();
        }
        return null;
    }

    @Rule(name = "Folgeziffer fehlt (Patient hat Dokumentation in letzten 2 Quartalen)", action = ActionType.NACHTRAGEN, apk = ApkModus.HA_KIA_INTERNISTALLE)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String addMissingFollowCode(final RuleContext ctx, final Patient patient, final SuffixedCode config) {
        // Reverse of removeFollowCodeNoRecent: first-B appears in one of the two previous quarters
        // but not now. A patient without a Schein in the billing quarter gets nothing, even with
        // earlier first-B codes.
        if ((config.hasFirstB(patient, ctx.quartalMinus2) || config.hasFirstB(patient, ctx.quartalMinus1))
                && !config.hasFirstB(patient, ctx.billingQuartal)
                && patient.hasScheinInQuartal(ctx.billingQuartal)) {
            return config.getFirstB();
        }
        return null;
    }

    @Rule(name = "Folgeziffer fehlt (Patient hat Dokumentation in letzten 2 Quartalen)", action = ActionType.NACHTRAGEN, apk = ApkModus.HA_KIA_INTERNISTALLE)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String addMissingFollowCodeAlt(final RuleContext ctx, final Patient patient, final SuffixedCode config) {
        if ((config.hasSecondB(patient, ctx.quartalMinus2) || config.hasSecondB(patient, ctx.quartalMinus1))
                && !config.hasSecondB(patient, ctx.billingQuartal)
                && patient.hasScheinInQuartal(ctx.billingQuartal)) {
            return config.getSecondB();
        }
        return null;
    }

    @Rule(name = "Laborbefreiungsziffer 32022 ansetzbar", action = ActionType.UEBERPRUEFEN, apk = ApkModus.HA_KIA_INTERNISTALLE)
    @RuleRequirement(Quartale.AQ)
    public static String checkLabExemptionCode(final RuleContext ctx, final Patient patient, final SuffixedCode config) {
        // Returns the third code, which for DM2 is 32022, when the combined code is billed now and
        // the third code is not; configs without a third value are skipped.
        if (config.getThird() != null && config.hasCombined(patient, ctx.billingQuartal) && !patient.hasLeistung(config.getThird(), ctx.billingQuartal)) {
            return config.getThird();
        }
        return null;
    }

    @Rule(name = "ohne gesicherte Leitdiagnose {input}", action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static String checkMissingGuidingDiagnosis(final RuleContext ctx, final Patient patient, final Action action, final SuffixedCode config) {
        // The input is set on every call before any test, so the action carries the fourth value
        // even when null is returned.
        action.setInput(config.getFourth());
        // Parts of the combined code, split on '|', are tried in order, and the first part billed
        // now is returned. The diagnosis test ignores s, so a diagnosis starting with the fourth
        // value (with "G") makes every part fall through to null.
        for (String s : config.getCombinedCode().split("[|]")) {
            if (patient.hasLeistung(s, ctx.billingQuartal) && !patient.hasDiagnoseBeginntMit(config.getFourth(), "G", ctx.billingQuartal)) {
                return s;
            }
        }
        return null;
    }

    @Rule(name = "Potential vorhanden", action = ActionType.POTENTIAL, apk = ApkModus.HAUSARZT_INTERNIST)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String flagPotentialDmp(final RuleContext ctx, final Patient patient, final SuffixedCode config) {
        if (patient.hasDiagnoseBeginntMit(config.getFourth(), "G", ctx.billingQuartal)) {
            // Candidates are the DMP_CODES entries sharing this config's note, so a COPD config
            // also scans the Asthma entry. Any candidate billed in the last three quarters ends
            // the rule with null, as does a 99318H or 99318L in that window for DM2.
            for (SuffixedCode candidate : DMP_CODES.stream().filter(other -> other.getNote().equals(config.getNote())).collect(toList())) {
                if (candidate.hasCombined(patient, ctx.billingQuartal) || candidate.hasCombined(patient, ctx.quartalMinus1) || candidate.hasCombined(patient, ctx.quartalMinus2)) {
                    return null;
                } else if (candidate.getNote().equals("DM2")
                        && patient.hasLeistung("99318H|99318L", asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2))) {
                    return null;
                }
            }
            // The version pattern must appear in the same three-quarter window. A countMatching of
            // 0 yields first-A, and any other count yields second-A.
            if (patient.hasLeistung(config.getVersion(), asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2))) {
                return config.countMatching(patient, ctx.billingQuartal, DMP_CODES) == 0 ? config.getFirstA() : config.getSecondA();
            }
        }
        return null;
    }

    @Rule(name = "Betreuungspauschale (99320C) ohne Erstdokumentation", action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String removeUnpairedBetreuungspauschale(final RuleContext ctx, final Patient patient, final SuffixedCode config) {
        // Returns first-C when it is billed now without first-A in this or the previous quarter; a
        // first-A two quarters back does not count.
        if (config.hasFirstC(patient, ctx.billingQuartal)
                && !config.hasFirstA(patient, ctx.billingQuartal)
                && !config.hasFirstA(patient, ctx.quartalMinus1)) {
            return config.getFirstC();
        }
        return null;
    }

    @Rule(name = "Erst-/Folgedokumentation nicht neben Betreuungspauschale abrechenbar", action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String removeFirstFollowWithPauschale(final RuleContext ctx, final Patient patient, final SuffixedCode config) {
        // The branches are checked in order and at most one code is returned. First-A wins when
        // first-C and first-A are billed now and first-A or first-B appears in either previous
        // quarter; the first-B branch looks back only at quartalMinus1.
        if (config.hasFirstC(patient, ctx.billingQuartal)
                && config.hasFirstA(patient, ctx.billingQuartal)
                && (config.hasFirstA(patient, ctx.quartalMinus1)
                    || config.hasFirstA(patient, ctx.quartalMinus2)
                    || config.hasFirstB(patient, ctx.quartalMinus1)
                    || config.hasFirstB(patient, ctx.quartalMinus2)
                )
        ) {
            return config.getFirstA();
        } else if (config.hasFirstC(patient, ctx.billingQuartal)
                && config.hasFirstB(patient, ctx.billingQuartal)
                && config.hasFirstB(patient, ctx.quartalMinus1)) {
            return config.getFirstB();
        }
        return null;
    }

    @Rule(name = "Mitbehandlung / Stoffwechseloptimierung bei Vorliegen einer Überweisung durch den koord. Vertragsarzt nach § 3 (99318H) abrechenbar", action = ActionType.NACHTRAGEN, gnr = "99318H")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static String addReferralTreatmentCode(final RuleContext ctx, final Patient patient, final SuffixedCode config) {
        // Apart from the getThird() guard, no test reads the config, so every config with a third
        // value gets the same result.
        if (patient.hasLeistung("99318H|99318L", ctx.billingQuartal)) {
            return null;
        }
        if (config.getThird() == null) {
            return null;
        }
        // addStoffwechselCode repeats this test with the UEBERWEISUNG check negated, so the two
        // never both fire.
        if (patient.hasLeistungBeginntMit("0300", ctx.billingQuartal)
                && patient.hasLeistung("99318H|99318L", asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
                && patient.hasScheinArt(ContainerType.UEBERWEISUNG, ctx.billingQuartal)) {
            return "99318H";
        }
        return null;
    }

    @Rule(name = "Mitbehandlung / Stoffwechseloptimierung bei Vorliegen einer Überweisung durch den koord. Vertragsarzt nach § 3 (99318H) ohne Überweisungsschein", action = ActionType.UEBERPRUEFEN, gnr = "99318H")
    @RuleRequirement(Quartale.AQ)
    public static String checkReferralWithoutSlip(final RuleContext ctx, final Patient patient, final SuffixedCode config) {
        // checkStoffwechselWithReferral covers the opposite case: 99318L billed together with an
        // UEBERWEISUNG Schein.
        if (config.getThird() == null) {
            return null;
        }
        if (patient.hasLeistung("99318H", ctx.billingQuartal)
                && !patient.hasScheinArt(ContainerType.UEBERWEISUNG, ctx.billingQuartal)) {
            return "99318H";
        }
        return null;
    }

    @Rule(name = "Mitbehandlung / Stoffwechseloptimierung bei Vorliegen einer Überweisung durch den koord. Vertragsarzt nach § 3 (99318H) nur ein Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "99318H")
    @RuleRequirement(Quartale.AQ)
    public static String removeRepeatedReferralCode(final RuleContext ctx, final Patient patient, final SuffixedCode config) {
        if (config.getThird() == null) {
            return null;
        }
        // A count above 1 already implies hasLeistung, so a single 99318H in the billing quarter
        // never triggers removal.
        if (patient.hasLeistung("99318H", ctx.billingQuartal)
                && patient.getLeistungCount("99318H", ctx.billingQuartal) > 1) {
            return "99318H";
        }
        return null;
    }

    @Rule(name = "Stoffwechseloptimierung ohne Vorliegen einer Überweisung durch den koord. Vertragsarzt nach § 3 (99318L) abrechenbar", action = ActionType.NACHTRAGEN, gnr = "99318L")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static String addStoffwechselCode(final RuleContext ctx, final Patient patient, final SuffixedCode config) {
        if (patient.hasLeistung("99318H|99318L", ctx.billingQuartal)) {
            return null;
        }
        // More than one 99318L across the three previous quarters blocks a new one. For example,
        // entries in quartalMinus1 and quartalMinus3 give 2 and return null, while a single
        // earlier entry still allows it.
        if (patient.getLeistungCount("99318L", asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 1) {
            return null;
        }
        if (config.getThird() == null) {
            return null;
        }
        if (patient.hasLeistungBeginntMit("0300", ctx.billingQuartal)
                && patient.hasLeistung("99318H|99318L", asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
                && !patient.hasScheinArt(ContainerType.UEBERWEISUNG, ctx.billingQuartal)) {
            return "99318L";
        }
        return null;
    }

    @Rule(name = "Stoffwechseloptimierung ohne Vorliegen einer Überweisung durch den koord. Vertragsarzt nach § 3 (99318L) mit Überweisungsschein in 99318H umsetzen", action = ActionType.UEBERPRUEFEN, gnr = "99318L")
    @RuleRequirement(Quartale.AQ)
    public static String checkStoffwechselWithReferral(final RuleContext ctx, final Patient patient, final SuffixedCode config) {
        if (config.getThird() == null) {
            return null;
        }
        if (patient.hasLeistung("99318L", ctx.billingQuartal)
                && patient.hasScheinArt(ContainerType.UEBERWEISUNG, ctx.billingQuartal)) {
            return "99318L";
        }
        return null;
    }

    @Rule(name = "Stoffwechseloptimierung ohne Vorliegen einer Überweisung durch den koord. Vertragsarzt nach § 3 (99318L) nur zwei Mal im Krankheitsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "99318L")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static String removeRepeatedStoffwechselCode(final RuleContext ctx, final Patient patient, final SuffixedCode config) {
        if (config.getThird() == null) {
            return null;
        }
        // Shares the prior-quarter count with addStoffwechselCode: with two or more earlier
        // 99318L, a 99318L billed now is returned for removal.
        if (patient.hasLeistung("99318L", ctx.billingQuartal)
                && patient.getLeistungCount("99318L", asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 1) {
            return "99318L";
        }
        return null;
    }
}
