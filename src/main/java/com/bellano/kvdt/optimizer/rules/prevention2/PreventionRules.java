/*
 * Checks patients' billing data against preventive check-up rules for children and adolescents.
 * Each annotated static method takes a RuleContext and a Patient and returns true when its finding
 * applies. loadLanrs is a context-level prerequisite that runs only for the Saarland KV and fills
 * two shared sets of doctor numbers from the last four quarters. isApplicable is a per-patient
 * prerequisite based on HzV status. The rules then come in four kinds: a diagnosis present without
 * its code, a code without its diagnosis, hints for patients of the right age and IK group, and
 * removal of codes billed more than once; the hint rules read the shared sets, so loadLanrs must
 * have filled them first.
 */
package com.bellano.kvdt.optimizer.rules.prevention2;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.SkipRuleInSingleMode;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The Rules annotation files every rule here under the VORSORGE category. All members are static,
 * so the two LANR sets are shared by every rule call rather than held per patient.
 */
@Rules(com.bellano.kvdt.optimizer.RuleCategory.VORSORGE)
public class PreventionRules {

    /**
     * Pipe-separated list of IK numbers, passed as one string to patient.hasIk by the three
     * potentialKnappschaft rules; adding an IK means appending another pipe-joined entry.
     */
    private static final String KNAPPSCHAFT_IKS =
            "103505006|" +
                    "109906402|" +
                    "109906435|" +
                    "109919500|" +
                    "109990553|" +
                    "109919511|" +
                    "109905003|" +
                    "100105006|" +
                    "100705002|" +
                    "101005007|" +
                    "101305000|" +
                    "101505002|" +
                    "102105000|" +
                    "103105002|" +
                    "104405007|" +
                    "105505001|" +
                    "106005008|" +
                    "106205000|" +
                    "106305001|" +
                    "106405002|" +
                    "106505003|" +
                    "106905007|" +
                    "107405004|" +
                    "107705007|" +
                    "107805008|" +
                    "108005002|" +
                    "108405006|" +
                    "109305007|" +
                    "109505009|" +
                    "109705001|" +
                    "109990508|" +
                    "109906914";

    /**
     * Pipe-separated IK list passed as one string to patient.hasIk by the three potentialTk rules.
     */
    private static final String TK_IKS =
            "101576623|" +
                    "100177504|" +
                    "100577508|" +
                    "100977502|" +
                    "101300130|" +
                    "101302655|" +
                    "101377508|" +
                    "101575519|" +
                    "101576020|" +
                    "101576086|" +
                    "101576111|" +
                    "101576188|" +
                    "101576645|" +
                    "101576656|" +
                    "101576667|" +
                    "101577500|" +
                    "101578603|" +
                    "101588821|" +
                    "101588843|" +
                    "101589310|" +
                    "101777502|" +
                    "103077509|" +
                    "103477503|" +
                    "104077501|" +
                    "105077504|" +
                    "105177505|" +
                    "106277508|" +
                    "106377509|" +
                    "106477500|" +
                    "106577501|" +
                    "106777503|" +
                    "107277500|" +
                    "107377501|" +
                    "107877506|" +
                    "108077500|" +
                    "108377013|" +
                    "108377503|" +
                    "109377505|" +
                    "109577006|" +
                    "109577507|" +
                    "109777509";

    /**
     * Pipe-separated IK list passed as one string to patient.hasIk by the three potentialIkk
     * rules.
     */
    private static final String IKK_SUEDWEST_IKS =
            "109303301|" +
                    "106201379|" +
                    "106301336|" +
                    "106301358|" +
                    "106301392|" +
                    "106401348|" +
                    "106401360|" +
                    "106501383";

    /**
     * LANRs that billed one of the child check-up codes in the billing quarter or any of the three
     * before it. The U10 and U11 hint rules read this set. It stays null until loadLanrs has
     * passed its Saarland check.
     */
    private static Set<String> pediatricLanrs;
    /**
     * LANRs that billed 01720, 81121 or 98012 in the same four quarters. Only the J2 hint rules
     * read this set, and it is likewise null until loadLanrs has filled it.
     */
    private static Set<String> adolescentLanrs;

    /**
     * Returns false for any KV other than Saarland. Otherwise it rebuilds both LANR sets from
     * every patient's services and returns true, and each such call replaces the earlier sets.
     * Codes are matched by wrapping getGnr() in pipes and searching the pipe-delimited literal.
     * For example, 01711 becomes "|01711|", which occurs, while a partial code such as 0171
     * becomes "|0171|", which does not, so only whole entries match. Collecting into a Set
     * collapses a doctor who billed many matching services into one entry.
     */
    @RulePrerequisite
    public static boolean loadLanrs(final RuleContext ruleContext) {
        // The early return comes before both streams, so a non-Saarland run leaves the sets as
        // they were, which is null if loadLanrs has never succeeded.
        if (!ruleContext.isKv("Saarland")) {
            return false;
        }
        // doctors who billed a child check-up in the current or one of the three previous quarters
        pediatricLanrs = ruleContext.kvdtData.getPatients().stream()
                .flatMap(patient -> patient.getLeistungen(Arrays.asList(
                                ruleContext.billingQuartal,
                                ruleContext.quartalMinus1,
                                ruleContext.quartalMinus2,
                                ruleContext.quartalMinus3
                        )).stream()
                )
                .filter(leistung -> "|01711|01712|01713|01714|01715|01716|01717|01723|01718|01719|81102|81120|98010|98011|"
                        .contains("|" + leistung.getGnr() + "|"))
                .map(ScheinLeistung::getLanr)
                .collect(Collectors.toSet());
        // doctors who billed an adolescent check-up in the current or one of the three previous quarters
        adolescentLanrs = ruleContext.kvdtData.getPatients().stream()
                .flatMap(patient -> patient.getLeistungen(Arrays.asList(
                                ruleContext.billingQuartal,
                                ruleContext.quartalMinus1,
                                ruleContext.quartalMinus2,
                                ruleContext.quartalMinus3
                        )).stream()
                )
                .filter(leistung -> "|01720|81121|98012|".contains("|" + leistung.getGnr() + "|"))
                .map(ScheinLeistung::getLanr)
                .collect(Collectors.toSet());
        // The sets are now non-null, but they may be empty if no patient has a matching service;
        // in that case the final contains check in every hint rule fails.
        return true;
    }

    /**
     * True only when isHzvPatientInBillingQuartal holds and isHzvPatient does not. A patient for
     * whom both are true, or for whom the first is false, is excluded.
     */
    @RulePrerequisite
    public static boolean isApplicable(final RuleContext ruleContext, final Patient patient) {
        return ruleContext.isHzvPatientInBillingQuartal(patient) && !ruleContext.isHzvPatient(patient);
    }

    /**
     * Flags a patient whose billing quarter has a service beginning with 0300 or 0400 and
     * diagnosis Z00.1 (queried with the flag true), but neither 98010 nor 81102. The patient's age
     * on that service's date must also lie strictly between 6 and 9.
     */
    @Rule(
            name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung 98010/81102 vergessen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "98010/81102",
            apk = ApkModus.U_UNTERSUCHUNG
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean checkU10Billing(final RuleContext ruleContext, final Patient patient) {
        // The hasLeistungBeginntMit test comes first, so the && short-circuit reaches the later
        // getLeistungBeginntMit(...).getDatum() calls only once such a service is known to exist.
        // The age bounds are exclusive: 6 and 9 fail, while 7 and 8 pass.
        return patient.hasLeistungBeginntMit("0300|0400", ruleContext.billingQuartal)
                && !patient.hasLeistung("98010|81102", ruleContext.billingQuartal)
                && patient.hasDiagnose("Z00.1", true, ruleContext.billingQuartal)
                && 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
                && 9 > patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum());
    }

    /**
     * Same pattern as checkU10Billing, with codes 98011 and 81120 and the age window 8 < age < 11.
     */
    @Rule(
            name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung 98011/81120 vergessen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "98011/81120",
            apk = ApkModus.U_UNTERSUCHUNG
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean checkU11Billing(final RuleContext ruleContext, final Patient patient) {
        // Example: a patient aged 10 on the service date passes both bounds (8 < 10 and 11 > 10);
        // at 11 the second bound fails.
        return patient.hasLeistungBeginntMit("0300|0400", ruleContext.billingQuartal)
                && !patient.hasLeistung("98011|81120", ruleContext.billingQuartal)
                && patient.hasDiagnose("Z00.1", true, ruleContext.billingQuartal)
                && 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
                && 11 > patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum());
    }

    /**
     * Same pattern for the adolescent check, using diagnosis Z00.3 instead of Z00.1, codes 98012
     * and 81121, and the window 15 < age < 18.
     */
    @Rule(
            name = "J-Vorsorgediagnose Z00.3 gesichert vorhanden, eventuell Abrechnungsziffer J-Untersuchung 98012/81121 vergessen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "98012/81121",
            apk = ApkModus.U_UNTERSUCHUNG
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean checkJ2Billing(final RuleContext ruleContext, final Patient patient) {
        // Example: age 15 on the service date fails the first bound, 16 and 17 pass, and 18 fails
        // the second.
        return patient.hasLeistungBeginntMit("0300|0400", ruleContext.billingQuartal)
                && !patient.hasLeistung("98012|81121", ruleContext.billingQuartal)
                && patient.hasDiagnose("Z00.3", true, ruleContext.billingQuartal)
                && 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
                && 18 > patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum());
    }

    /**
     * The reverse of checkU10Billing: flags 81102 billed in the billing quarter without Z00.1
     * queried with true. The body tests neither IK nor age, so any patient billed 81102 there can
     * trigger it.
     */
    @Rule(
            name = "Prävention für Kinder bei der Knappschaft/TK - U10: Grundschulcheck im Alter von 7 bis 8 Jahren (81102) erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.1",
            action = ActionType.UEBERPRUEFEN,
            gnr = "81102"
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean requireZ001U10(final RuleContext ruleContext, final Patient patient) {
        return patient.hasLeistung("81102", ruleContext.billingQuartal)
                && !patient.hasDiagnose("Z00.1", true, ruleContext.billingQuartal);
    }

    /**
     * Same as requireZ001U10 for code 81120. Both U rules ask for Z00.1, while the J2 rules ask
     * for Z00.3.
     */
    @Rule(
            name = "Prävention für Kinder bei der Knappschaft/TK - U11: Untersuchung im Alter von 9 bis 10 Jahren (81120) erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.1",
            action = ActionType.UEBERPRUEFEN,
            gnr = "81120"
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean requireZ001U11(final RuleContext ruleContext, final Patient patient) {
        return patient.hasLeistung("81120", ruleContext.billingQuartal)
                && !patient.hasDiagnose("Z00.1", true, ruleContext.billingQuartal);
    }

    /**
     * Suggests 81102 when five conditions hold. The patient has a service beginning with 0400 or
     * 0300 in the billing quarter and an IK in KNAPPSCHAFT_IKS. On that service's date the patient
     * is 7 or 8 (6 < age < 9). There is no 81102 in the Quartal.getBisVorjahr range. The LANR of
     * that service is in pediatricLanrs.
     */
    @Rule(
            name = "Knappschaft U10 (81102) bei 7 bis 8 jährigen möglich",
            action = ActionType.POTENTIAL,
            gnr = "81102",
            apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
    )
    @RuleRequirement({Quartale.BIS_VORJAHR})
    @SkipRuleInSingleMode
    public static boolean potentialKnappschaftU10(final RuleContext ruleContext, final Patient patient) {
        // The early exit keeps the getLeistungBeginntMit(...) lookups below from running for
        // patients without such a service in the billing quarter.
        if (!patient.hasLeistungBeginntMit("0400|0300", ruleContext.billingQuartal)) {
            return false;
        }
        // The pediatricLanrs check comes last, so it is reached only after the IK, age and history
        // checks pass, and it needs loadLanrs to have filled the set. Example: an 8-year-old with
        // a listed IK and no earlier 81102 is suggested only if that service's LANR billed a child
        // check-up code in the last four quarters.
        return patient.hasIk(KNAPPSCHAFT_IKS)
                && 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
                && 9 > patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
                && !patient.hasLeistung("81102", Quartal.getBisVorjahr(ruleContext.billingQuartal))
                && pediatricLanrs.contains(patient.getLeistungBeginntMit("0400|0300", 1L, ruleContext.billingQuartal).getLanr());
    }

    /**
     * Same as potentialKnappschaftU10, with code 81120 and the window 8 < age < 11, which admits 9
     * and 10.
     */
    @Rule(
            name = "Knappschaft U11 (81120) bei 9 bis 10 jährigen möglich",
            action = ActionType.POTENTIAL,
            gnr = "81120",
            apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
    )
    @RuleRequirement({Quartale.BIS_VORJAHR})
    @SkipRuleInSingleMode
    public static boolean potentialKnappschaftU11(final RuleContext ruleContext, final Patient patient) {
        // Same guard as in the U10 hint: without it the service lookups below would run for
        // patients lacking a 0400/0300 service.
        if (!patient.hasLeistungBeginntMit("0400|0300", ruleContext.billingQuartal)) {
            return false;
        }
        // A patient already billed 81120 anywhere in the getBisVorjahr range is not suggested
        // again, which matches the once-only limit rules further down.
        return patient.hasIk(KNAPPSCHAFT_IKS)
                && 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
                && 11 > patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
                && !patient.hasLeistung("81120", Quartal.getBisVorjahr(ruleContext.billingQuartal))
                && pediatricLanrs.contains(patient.getLeistungBeginntMit("0400|0300", 1L, ruleContext.billingQuartal).getLanr());
    }

    /**
     * Same shape for 81121, with the window 15 < age < 18 (16 and 17). The doctor must appear in
     * adolescentLanrs rather than pediatricLanrs, and the apk mode is J_UNTERSUCHUNG_POTENTIAL.
     */
    @Rule(
            name = "Knappschaft J2 (81121) bei 16 bis 17 jährigen möglich",
            action = ActionType.POTENTIAL,
            gnr = "81121",
            apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL
    )
    @RuleRequirement({Quartale.BIS_VORJAHR})
    @SkipRuleInSingleMode
    public static boolean potentialKnappschaftJ2(final RuleContext ruleContext, final Patient patient) {
        if (!patient.hasLeistungBeginntMit("0400|0300", ruleContext.billingQuartal)) {
            return false;
        }
        // Example: a 17-year-old with a listed IK is not suggested if that service's LANR billed
        // none of 01720, 81121 or 98012 in the four quarters, even if it billed child codes such
        // as 01711.
        return patient.hasIk(KNAPPSCHAFT_IKS)
                && 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
                && 18 > patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
                && !patient.hasLeistung("81121", Quartal.getBisVorjahr(ruleContext.billingQuartal))
                && adolescentLanrs.contains(patient.getLeistungBeginntMit("0400|0300", 1L, ruleContext.billingQuartal).getLanr());
    }

    /**
     * Asks for removal of 81102 when the code appears in the billing quarter and getLeistungCount
     * over the getBisVorjahr range exceeds 1. Example: a count of 1 returns false and a count of 2
     * returns true. The body checks no IK, so it covers patients on either list.
     */
    @Rule(
            name = "Knappschaft/TK U10 (81102) nur 1 Mal im Leben abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "81102"
    )
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean limitKnappschaftU10Once(final RuleContext ruleContext, final Patient patient) {
        // Because of the hasLeistung test, the rule fires only when the billing quarter itself
        // contains 81102. A repeat lying entirely in earlier quarters raises nothing now.
        return patient.hasLeistung("81102", ruleContext.billingQuartal)
                && patient.getLeistungCount("81102", Quartal.getBisVorjahr(ruleContext.billingQuartal)) > 1;
    }

    /**
     * Same count rule as limitKnappschaftU10Once, applied to 81120.
     */
    @Rule(
            name = "Knappschaft/TK U11 (81120) nur 1 Mal im Leben abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "81120"
    )
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean limitKnappschaftU11Once(final RuleContext ruleContext, final Patient patient) {
        return patient.hasLeistung("81120", ruleContext.billingQuartal)
                && patient.getLeistungCount("81120", Quartal.getBisVorjahr(ruleContext.billingQuartal)) > 1;
    }

    /**
     * Same count rule applied to 81121; like the two before it, it ignores the IK.
     */
    @Rule(
            name = "Knappschaft/TK J2 (81121) öfter als 1 Mal im Leben abgerechnet.",
            action = ActionType.ENTFERNEN,
            gnr = "81121"
    )
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean limitKnappschaftJ2Once(final RuleContext ruleContext, final Patient patient) {
        return patient.hasLeistung("81121", ruleContext.billingQuartal)
                && patient.getLeistungCount("81121", Quartal.getBisVorjahr(ruleContext.billingQuartal)) > 1;
    }

    /**
     * Flags 81121 billed in the billing quarter without Z00.3 queried with true. Unlike the U10
     * and U11 checks, it wants Z00.3 rather than Z00.1.
     */
    @Rule(
            name = "Prävention für Jugendliche bei der Knappschaft/TK - J2: Untersuchung im Alter von 16 bis 17 Jahren (81121) erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.3",
            action = ActionType.UEBERPRUEFEN,
            gnr = "81121"
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean requireZ003KnappschaftJ2(final RuleContext ruleContext, final Patient patient) {
        return patient.hasLeistung("81121", ruleContext.billingQuartal)
                && !patient.hasDiagnose("Z00.3", true, ruleContext.billingQuartal);
    }

    /**
     * Identical to potentialKnappschaftU10 except that the IK must be in TK_IKS.
     */
    @Rule(
            name = "TK U10 (81102) bei 7 bis 8 jährigen möglich",
            action = ActionType.POTENTIAL,
            gnr = "81102",
            apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
    )
    @RuleRequirement({Quartale.BIS_VORJAHR})
    @SkipRuleInSingleMode
    public static boolean potentialTkU10(final RuleContext ruleContext, final Patient patient) {
        // As in the Knappschaft rules, this early exit protects the service lookups that follow.
        if (!patient.hasLeistungBeginntMit("0400|0300", ruleContext.billingQuartal)) {
            return false;
        }
        // An age of 6 < a < 9 on the service date admits 7 and 8. pediatricLanrs is the same
        // shared set the Knappschaft and IKK U10 hints use.
        return patient.hasIk(TK_IKS)
                && 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
                && 9 > patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
                && !patient.hasLeistung("81102", Quartal.getBisVorjahr(ruleContext.billingQuartal))
                && pediatricLanrs.contains(patient.getLeistungBeginntMit("0400|0300", 1L, ruleContext.billingQuartal).getLanr());
    }

    /**
     * Identical to potentialKnappschaftU11 except that the IK must be in TK_IKS.
     */
    @Rule(
            name = "TK U11 (81120) bei 9 bis 10 jährigen möglich",
            action = ActionType.POTENTIAL,
            gnr = "81120",
            apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
    )
    @RuleRequirement({Quartale.BIS_VORJAHR})
    @SkipRuleInSingleMode
    public static boolean potentialTkU11(final RuleContext ruleContext, final Patient patient) {
        if (!patient.hasLeistungBeginntMit("0400|0300", ruleContext.billingQuartal)) {
            return false;
        }
        // Example: age 9 passes both bounds (8 < 9 and 11 > 9), while age 11 fails because 11 > 11
        // is false.
        return patient.hasIk(TK_IKS)
                && 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
                && 11 > patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
                && !patient.hasLeistung("81120", Quartal.getBisVorjahr(ruleContext.billingQuartal))
                && pediatricLanrs.contains(patient.getLeistungBeginntMit("0400|0300", 1L, ruleContext.billingQuartal).getLanr());
    }

    /**
     * Identical to potentialKnappschaftJ2 except that the IK must be in TK_IKS.
     */
    @Rule(
            name = "TK J2 (81121) bei 16 bis 17 jährigen möglich",
            action = ActionType.POTENTIAL,
            gnr = "81121",
            apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL
    )
    @RuleRequirement({Quartale.BIS_VORJAHR})
    @SkipRuleInSingleMode
    public static boolean potentialTkJ2(final RuleContext ruleContext, final Patient patient) {
        if (!patient.hasLeistungBeginntMit("0400|0300", ruleContext.billingQuartal)) {
            return false;
        }
        // The final check uses adolescentLanrs, which was built only from 01720, 81121 and 98012.
        return patient.hasIk(TK_IKS)
                && 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
                && 18 > patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
                && !patient.hasLeistung("81121", Quartal.getBisVorjahr(ruleContext.billingQuartal))
                && adolescentLanrs.contains(patient.getLeistungBeginntMit("0400|0300", 1L, ruleContext.billingQuartal).getLanr());
    }

    /**
     * Same diagnosis check as requireZ001U10, but for code 98010.
     */
    @Rule(
            name = "Prävention für Kinder bei der IKK Südwest - U10: Grundschulcheck im Alter von 7 bis 8 Jahren (98010) erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.1",
            action = ActionType.UEBERPRUEFEN,
            gnr = "98010"
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean requireZ001IkkU10(final RuleContext ruleContext, final Patient patient) {
        return patient.hasLeistung("98010", ruleContext.billingQuartal)
                && !patient.hasDiagnose("Z00.1", true, ruleContext.billingQuartal);
    }

    /**
     * Same diagnosis check as requireZ001U11, but for code 98011.
     */
    @Rule(
            name = "Prävention für Kinder bei der IKK Südwest - U11: Untersuchung im Alter von 9 bis 10 Jahren (98011) erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.1",
            action = ActionType.UEBERPRUEFEN,
            gnr = "98011"
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean requireZ001IkkU11(final RuleContext ruleContext, final Patient patient) {
        return patient.hasLeistung("98011", ruleContext.billingQuartal)
                && !patient.hasDiagnose("Z00.1", true, ruleContext.billingQuartal);
    }

    /**
     * Suggests 98010 rather than 81102 for IKs in IKK_SUEDWEST_IKS. The age window and the
     * pediatricLanrs check match the other U10 hints.
     */
    @Rule(
            name = "IKK Südwest U10 (98010) bei 7 bis 8 jährigen möglich",
            action = ActionType.POTENTIAL,
            gnr = "98010",
            apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
    )
    @RuleRequirement({Quartale.BIS_VORJAHR})
    @SkipRuleInSingleMode
    public static boolean potentialIkkU10(final RuleContext ruleContext, final Patient patient) {
        if (!patient.hasLeistungBeginntMit("0400|0300", ruleContext.billingQuartal)) {
            return false;
        }
        // The history check looks only for 98010, so an earlier 81102 does not block this
        // suggestion.
        return patient.hasIk(IKK_SUEDWEST_IKS)
                && 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
                && 9 > patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
                && !patient.hasLeistung("98010", Quartal.getBisVorjahr(ruleContext.billingQuartal))
                && pediatricLanrs.contains(patient.getLeistungBeginntMit("0400|0300", 1L, ruleContext.billingQuartal).getLanr());
    }

    /**
     * Suggests 98011 for IKK_SUEDWEST_IKS patients aged 9 or 10 (8 < age < 11).
     */
    @Rule(
            name = "IKK Südwest U11 (98011) bei 9 bis 10 jährigen möglich",
            action = ActionType.POTENTIAL,
            gnr = "98011",
            apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
    )
    @RuleRequirement({Quartale.BIS_VORJAHR})
    @SkipRuleInSingleMode
    public static boolean potentialIkkU11(final RuleContext ruleContext, final Patient patient) {
        if (!patient.hasLeistungBeginntMit("0400|0300", ruleContext.billingQuartal)) {
            return false;
        }
        // Only a previous 98011 in the getBisVorjahr range stops this hint.
        return patient.hasIk(IKK_SUEDWEST_IKS)
                && 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
                && 11 > patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
                && !patient.hasLeistung("98011", Quartal.getBisVorjahr(ruleContext.billingQuartal))
                && pediatricLanrs.contains(patient.getLeistungBeginntMit("0400|0300", 1L, ruleContext.billingQuartal).getLanr());
    }

    /**
     * Suggests 98012 for IKK_SUEDWEST_IKS patients aged 16 or 17, where the doctor comes from
     * adolescentLanrs.
     */
    @Rule(
            name = "IKK Südwest J2 (98012) bei 16 bis 17 jährigen möglich",
            action = ActionType.POTENTIAL,
            gnr = "98012",
            apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL
    )
    @RuleRequirement({Quartale.BIS_VORJAHR})
    @SkipRuleInSingleMode
    public static boolean potentialIkkJ2(final RuleContext ruleContext, final Patient patient) {
        if (!patient.hasLeistungBeginntMit("0400|0300", ruleContext.billingQuartal)) {
            return false;
        }
        // Here too, the age is taken from the date of the service beginning with 0300 or 0400, and
        // the LANR from the service looked up with the prefixes in the order 0400, 0300.
        return patient.hasIk(IKK_SUEDWEST_IKS)
                && 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
                && 18 > patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
                && !patient.hasLeistung("98012", Quartal.getBisVorjahr(ruleContext.billingQuartal))
                && adolescentLanrs.contains(patient.getLeistungBeginntMit("0400|0300", 1L, ruleContext.billingQuartal).getLanr());
    }

    /**
     * Removal finding for 98010 under the same count rule as the 81102 limit. The code must be
     * present in the billing quarter and counted more than once in the getBisVorjahr range.
     */
    @Rule(
            name = "IKK Südwest U10 (98010) nur 1 Mal im Leben abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "98010"
    )
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean limitIkkU10Once(final RuleContext ruleContext, final Patient patient) {
        // getLeistungCount must return at least 2 for a true result, so a single billing of 98010
        // returns false.
        return patient.hasLeistung("98010", ruleContext.billingQuartal)
                && patient.getLeistungCount("98010", Quartal.getBisVorjahr(ruleContext.billingQuartal)) > 1;
    }

    /**
     * Same count rule applied to 98011.
     */
    @Rule(
            name = "IKK Südwest U11 (98011) nur 1 Mal im Leben abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "98011"
    )
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean limitIkkU11Once(final RuleContext ruleContext, final Patient patient) {
        return patient.hasLeistung("98011", ruleContext.billingQuartal)
                && patient.getLeistungCount("98011", Quartal.getBisVorjahr(ruleContext.billingQuartal)) > 1;
    }

    /**
     * Same count rule applied to 98012.
     */
    @Rule(
            name = "IKK Südwest J2 (98012) nur 1 Mal im Leben abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "98012"
    )
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean limitIkkJ2Once(final RuleContext ruleContext, final Patient patient) {
        return patient.hasLeistung("98012", ruleContext.billingQuartal)
                && patient.getLeistungCount("98012", Quartal.getBisVorjahr(ruleContext.billingQuartal)) > 1;
    }

    /**
     * Flags 98012 billed in the billing quarter without Z00.3 queried with true.
     */
    @Rule(
            name = "Prävention für Jugendliche bei der IKK Südwest - J2: Untersuchung im Alter von 16 bis 17 Jahren (98012) erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.3",
            action = ActionType.UEBERPRUEFEN,
            gnr = "98012"
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean requireZ003IkkJ2(final RuleContext ruleContext, final Patient patient) {
        // Every rule that reads only ruleContext.billingQuartal carries Quartale.AQ. Every rule
        // that calls Quartal.getBisVorjahr carries Quartale.BIS_VORJAHR.
        return patient.hasLeistung("98012", ruleContext.billingQuartal)
                && !patient.hasDiagnose("Z00.3", true, ruleContext.billingQuartal);
    }

}
