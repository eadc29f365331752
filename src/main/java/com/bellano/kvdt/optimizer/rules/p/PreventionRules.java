package com.bellano.kvdt.optimizer.rules.p;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

/**
 * Prevention rules for the U10, U11 and J2 examinations.
 */
@Rules(RuleCategory.VORSORGE)
public class PreventionRules {

    /**
     * Nine-digit IKs joined by "|" into a single string for hasIk, in the same alternation form as
     * the fee-code strings in this class. Entries must not carry spaces or a trailing "|". The
     * Knappschaft potential rules are the only ones that read this list.
     */
    private static final String knappschaftIks = "103505006|109906402|109906435|109919500|109990553|109919511|109905003|100105006|100705002|" +
            "101005007|101305000|101505002|102105000|103105002|104405007|105505001|106005008|106205000|106305001|106405002|106505003|" +
            "106905007|107405004|107705007|107805008|108005002|108405006|109305007|109505009|109705001|109990508|109906914";

    /**
     * Same format as knappschaftIks. Only the Techniker potential rules read it.
     */
    private static final String technikerIks = "101576623|100177504|100577508|100977502|101300130|101302655|101377508|101575519|101576020|" +
            "101576086|101576111|101576188|101576645|101576656|101576667|101577500|101578603|101588821|101588843|101589310|101777502|" +
            "103077509|103477503|104077501|105077504|105177505|106277508|106377509|106477500|106577501|106777503|107277500|107377501|" +
            "107877506|108077500|108377013|108377503|109377505|109577006|109577507|109777509";

    /**
     * Same format as knappschaftIks. Only the AOK potential rules read it, and they check the
     * 99055 codes rather than the 81xxx codes.
     */
    private static final String aokNordwestIks = "101317004|101317037|101317151|101317173|101317219|101317220|103411401|103511004|103511048|" +
            "103511093|103511128|103511139|103511151|103511184|103511195|103511220|103511253|103511264|103511286|103511413|103711017|" +
            "103711028|103711039|103711051|103711073|103711108|103711119|103711142|103711164|103711175|103711200|103711211|103711233|" +
            "103711244|103711277";

    /**
     * Whether these rules apply to the patient; only within the KV Schleswig-Holstein
     * @param context of the rule
     * @param patient patient model
     * @return eligibility
     */
    @RulePrerequisite
    public static boolean isPreventionEligible(final RuleContext context, final Patient patient) {
        // All three conditions must hold, in this order. The first needs
        // isHzvPatientInBillingQuartal to be true, and the second needs isHzvPatient to be false.
        // The KV name is compared as the literal "Schleswig-Holstein", so any change in spelling
        // there turns off every rule in this class.
        return context.isHzvPatientInBillingQuartal(patient) &&
                !context.isHzvPatient(patient) &&
                context.isKv("Schleswig-Holstein");
    }

    /**
     * Presence of U10 Z00.1 diagnosis without charging corresponding fee code / "U-Untersuchung"
     * @param context of the rule
     * @param patient patient model
     * @return true if Z00.1 is present but no corresponding fee code was billed
     */
    @Rule(
            name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung 99055B / 81102 vergessen.",
            action = ActionType.UEBERPRUEFEN,
            gnr = "99055B/81102",
            apk = ApkModus.U_UNTERSUCHUNG
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkU10Billing(final RuleContext context, final Patient patient) {
        // Raises the missing-fee hint only when all five conditions hold. U10 and U11 share
        // diagnosis Z00.1, so the age window alone decides which hint appears. The bounds 6 < age
        // < 9 and 8 < age < 11 do not overlap, so a whole age of 7 or 8 gives U10, 9 or 10 gives
        // U11, and one patient never gets both. The presence check comes first, and &&
        // short-circuits, so the date lookup only runs once an entry starting with 0300 or 0400
        // exists in the billing quarter.
        return  patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
                !patient.hasLeistung("99055B|81102", context.billingQuartal) &&
                patient.hasDiagnose("Z00.1", true, context.billingQuartal) &&
                6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
                patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9;
    }

    /**
     * Presence of U11 Z00.1 diagnosis without charging corresponding fee code / "U-Untersuchung"
     * @param context of the rule
     * @param patient patient model
     * @return true if Z00.1 is present but no corresponding fee code was billed
     */
    @Rule(
            name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung 99055C / 81120 vergessen.",
            action = ActionType.UEBERPRUEFEN,
            gnr = "99055C/81120",
            apk = ApkModus.U_UNTERSUCHUNG
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkU11Billing(final RuleContext context, final Patient patient) {
        // Both bounds are strict, so whole ages 9 and 10 pass and 8 and 11 fail. This window
        // touches the U10 window (7 to 8) but does not overlap it, so Z00.1 maps to only one of
        // the two hints. Keep the leading presence check ahead of the date lookup so the lookup
        // only runs when a matching entry exists.
        return  patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
                !patient.hasLeistung("99055C|81120", context.billingQuartal) &&
                patient.hasDiagnose("Z00.1", true, context.billingQuartal) &&
                8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
                patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11;
    }

    /**
     * Presence of J2 Z00.3 diagnosis without charging corresponding fee code / "J-Untersuchung"
     * @param context of the rule
     * @param patient patient model
     * @return true if Z00.3 is present but no corresponding fee code was billed
     */
    @Rule(
            name = "J-Vorsorgediagnose Z00.3 gesichert vorhanden, eventuell Abrechnungsziffer J-Untersuchung vergessen.",
            action = ActionType.UEBERPRUEFEN,
            gnr = "99055D/81121",
            apk = ApkModus.U_UNTERSUCHUNG
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkJ2Billing(final RuleContext context, final Patient patient) {
        // Uses Z00.3, not Z00.1. The window 15 < age < 18 admits whole ages 16 and 17. The age is
        // taken on the date of the 0300/0400 entry returned by the lookup, not on the quarter's
        // end. A child who turns 16 late in the quarter can therefore still fall outside the
        // window.
        return  patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
                !patient.hasLeistung("99055D|81121", context.billingQuartal) &&
                patient.hasDiagnose("Z00.3", true, context.billingQuartal) &&
                15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
                patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18;
    }

    /**
     * Presence of U10 billing codes without charging corresponding diagnosis code Z00.1
     * @param context of the rule
     * @param patient patient model
     * @param gnr which charge
     * @return true if code but no corresponding diagnosis
     */
    @Rule(
            name = "Prävention für Kinder U10: Grundschulcheck im Alter von 7 bis 8 Jahren (81102,99055B) erfordert die Ansetzung der " +
                    "gesicherten Präventionsdiagnose Z00.1",
            action = ActionType.UEBERPRUEFEN,
            gnr = "81102|99055B"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean requireU10Diagnosis(final RuleContext context, final Patient patient, final String gnr) {
        // U10 and U11 run the same check against Z00.1. They differ only in the gnr list on the
        // annotation. The true argument matches the one in checkU10Billing and checkU11Billing, so
        // both directions test the same form of Z00.1.
        return patient.hasLeistung(gnr, context.billingQuartal) &&
                !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
    }

    /**
     * Presence of U11 billing codes without charging corresponding diagnosis code Z00.1
     * @param context of the rule
     * @param patient patient model
     * @param gnr which charge
     * @return true if code but no corresponding diagnosis
     */
    @Rule(
            name = "Prävention für Kinder U11: Untersuchung im Alter von 9 bis 10 Jahre  (81120,99055C) erfordert die Ansetzung der gesicherten " +
                    "Präventionsdiagnose Z00.1",
            action = ActionType.UEBERPRUEFEN,
            gnr = "81120|99055C"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean requireU11Diagnosis(final RuleContext context, final Patient patient, final String gnr) {
        // Identical logic to requireU10Diagnosis. The gnr list on the annotation is the only thing
        // that separates U11 from U10.
        return patient.hasLeistung(gnr, context.billingQuartal) &&
                !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
    }

    /**
     * Presence of J2 billing codes without charging corresponding diagnosis code Z00.3
     * @param context of the rule
     * @param patient patient model
     * @param gnr which charge
     * @return true if code but no corresponding diagnosis
     */
    @Rule(
            name = "Prävention für Jugendliche bei der Knappschaft/TK - J2: Untersuchung im Alter von 16 bis 17 Jahre  (81121,99055D) erfordert " +
                    "die Ansetzung der gesicherten Präventionsdiagnose Z00.3",
            action = ActionType.UEBERPRUEFEN,
            gnr = "81121|99055D"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean requireJ2Diagnosis(final RuleContext context, final Patient patient, final String gnr) {
        // Checks Z00.3 with the same true argument that checkJ2Billing uses for the reverse
        // direction.
        return patient.hasLeistung(gnr, context.billingQuartal) &&
                !patient.hasDiagnose("Z00.3", true, context.billingQuartal);
    }

    /**
     * Knappschaft patients aged 7 to 8 for whom U10 (81102) has not been billed up to the previous year
     * @param context of the rule
     * @param patient patient model
     * @return true if all criteria are met
     */
    @Rule(name = "Potential Knappschaft U10 (81102) bei 7 bis 8 Jährigen.",
            action = ActionType.POTENTIAL,
            gnr = "81102",
            apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean checkKnappschaftU10Potential(final RuleContext context, final Patient patient) {
        // The history check looks up only 81102, the code named in gnr. An earlier 99055B
        // therefore does not suppress this hint. The window 6 < age < 9 admits whole ages 7 and 8.
        // The range comes from Quartal.getBisVorjahr, not from the billing quarter, which matches
        // the BIS_VORJAHR requirement on the annotation.
        return  patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
                patient.hasIk(knappschaftIks) &&
                6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
                patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9 &&
                !patient.hasLeistung("81102", Quartal.getBisVorjahr(context.billingQuartal));
    }

    /**
     * Knappschaft patients aged 9 to 10 for whom U11 (81120) has not been billed up to the previous year
     * @param context of the rule
     * @param patient patient model
     * @return true if all criteria are met
     */
    @Rule(name = "Potential Knappschaft U11 (81120) bei 9 bis 10 Jährigen.",
            action = ActionType.POTENTIAL,
            gnr = "81120",
            apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean checkKnappschaftU11Potential(final RuleContext context, final Patient patient) {
        // Same structure as the U10 check: membership in knappschaftIks, ages 9 to 10, and no
        // 81120 in the range up to the previous year. Only 81120 counts as an earlier billing
        // here.
        return  patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
                patient.hasIk(knappschaftIks) &&
                8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
                patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11 &&
                !patient.hasLeistung("81120", Quartal.getBisVorjahr(context.billingQuartal));
    }

    /**
     * Knappschaft patients aged 16 to 17 for whom J2 (81121) has not been billed up to the previous year
     * @param context of the rule
     * @param patient patient model
     * @return true if all criteria are met
     */
    @Rule(name = "Potential Knappschaft J2 (81121) bei 16 bis 17 Jährigen.",
            action = ActionType.POTENTIAL,
            gnr = "81121",
            apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean checkKnappschaftJ2Potential(final RuleContext context, final Patient patient) {
        // Ages 16 to 17, checked through the strict bounds 15 and 18. Only 81121 in the range up
        // to the previous year suppresses the hint.
        return  patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
                patient.hasIk(knappschaftIks) &&
                15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
                patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18 &&
                !patient.hasLeistung("81121", Quartal.getBisVorjahr(context.billingQuartal));
    }

    /**
     * U10 billed more than once up to the previous year
     * @param context of the rule
     * @param patient patient model
     * @param gnr further specifies which item
     * @return true if all criteria are met
     */
    @Rule(name = "U10 (81102,99055B) öfter als 1 Mal im Leben abgerechnet.",
            action = ActionType.ENTFERNEN,
            gnr = "81102|99055B"
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean checkU10Repeated(final RuleContext context, final Patient patient, final String gnr) {
        // Fires only when this quarter bills gnr and the count over the getBisVorjahr range is at
        // least 2. A single earlier billing, count 1, does not trigger it. The billing-quarter
        // check runs first, so the history count is not fetched for patients without a current
        // entry.
        return  patient.hasLeistung(gnr, context.billingQuartal) &&
                patient.getLeistungCount(gnr, Quartal.getBisVorjahr(context.billingQuartal)) > 1;
    }

    /**
     * U11 billed more than once up to the previous year
     * @param context of the rule
     * @param patient patient model
     * @param gnr further specifies which item
     * @return true if all criteria are met
     */
    @Rule(name = "U11 (81120,99055C) öfter als 1 Mal im Leben abgerechnet.",
            action = ActionType.ENTFERNEN,
            gnr = "81120|99055C"
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean checkU11Repeated(final RuleContext context, final Patient patient, final String gnr) {
        // Same threshold as U10: a count of 2 or more up to the previous year, plus a current
        // entry for the same gnr.
        return  patient.hasLeistung(gnr, context.billingQuartal) &&
                patient.getLeistungCount(gnr, Quartal.getBisVorjahr(context.billingQuartal)) > 1;
    }

    /**
     * J2 billed more than once up to the previous year
     * @param context of the rule
     * @param patient patient model
     * @param gnr further specifies which item
     * @return true if all criteria are met
     */
    @Rule(name = "J2 (81121,99055D) öfter als 1 Mal im Leben abgerechnet.",
            action = ActionType.ENTFERNEN,
            gnr = "81121|99055D"
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean checkJ2Repeated(final RuleContext context, final Patient patient, final String gnr) {
        // Same threshold: more than one earlier billing of gnr, together with a billing in the
        // current quarter.
        return  patient.hasLeistung(gnr, context.billingQuartal) &&
                patient.getLeistungCount(gnr, Quartal.getBisVorjahr(context.billingQuartal)) > 1;
    }

    /**
     * TK patients aged 7 to 8 for whom U10 (81102) has not been billed up to the previous year
     * @param context of the rule
     * @param patient patient model
     * @return true if all criteria are met
     */
    @Rule(name = "Potential Techniker KK U10  (81102) bei 7 bis 8 Jährigen.",
            action = ActionType.POTENTIAL,
            gnr = "81102",
            apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean checkTechnikerU10Potential(final RuleContext context, final Patient patient) {
        // Uses technikerIks in place of knappschaftIks. The window (ages 7 to 8) and the history
        // check (81102 only) are the same as in checkKnappschaftU10Potential.
        return  patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
                patient.hasIk(technikerIks) &&
                6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
                patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9 &&
                !patient.hasLeistung("81102", Quartal.getBisVorjahr(context.billingQuartal));
    }

    /**
     * TK patients aged 9 to 10 for whom U11 (81120) has not been billed up to the previous year
     * @param context of the rule
     * @param patient patient model
     * @return true if all criteria are met
     */
    @Rule(name = "Potential Techniker KK U11 (81120) bei 9 bis 10 Jährigen.",
            action = ActionType.POTENTIAL,
            gnr = "81120",
            apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean checkTechnikerU11Potential(final RuleContext context, final Patient patient) {
        // Ages 9 to 10, and only 81120 counts as an earlier billing.
        return  patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
                patient.hasIk(technikerIks) &&
                8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
                patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11 &&
                !patient.hasLeistung("81120", Quartal.getBisVorjahr(context.billingQuartal));
    }

    /**
     * TK patients aged 16 to 17 for whom J2 (81121) has not been billed up to the previous year
     * @param context of the rule
     * @param patient patient model
     * @return true if all criteria are met
     */
    @Rule(name = "Potential Techniker KK J2 (81121) bei 16 bis 17 Jährigen.",
            action = ActionType.POTENTIAL,
            gnr = "81121",
            apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean checkTechnikerJ2Potential(final RuleContext context, final Patient patient) {
        // Ages 16 to 17, and only 81121 counts as an earlier billing.
        return  patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
                patient.hasIk(technikerIks) &&
                15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
                patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18 &&
                !patient.hasLeistung("81121", Quartal.getBisVorjahr(context.billingQuartal));
    }

    /**
     * AOK Nordwest patients aged 7 to 8 for whom U10 (99055B) has not been billed up to the previous year
     * @param context of the rule
     * @param patient patient model
     * @return true if all criteria are met
     */
    @Rule(name = "Potential AOK Nordwest U10  (99055B)  bei 7 bis 8 Jährigen.",
            action = ActionType.POTENTIAL,
            gnr = "99055B",
            apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean checkAokU10Potential(final RuleContext context, final Patient patient) {
        // This list is billed under the 99055 codes, so the history check looks up 99055B. An
        // earlier 81102 does not suppress the hint.
        return  patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
                patient.hasIk(aokNordwestIks) &&
                6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
                patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9 &&
                !patient.hasLeistung("99055B", Quartal.getBisVorjahr(context.billingQuartal));
    }

    /**
     * AOK Nordwest patients aged 9 to 10 for whom U11 (99055C) has not been billed up to the previous year
     * @param context of the rule
     * @param patient patient model
     * @return true if all criteria are met
     */
    @Rule(name = "Potential AOK Nordwest U11  (99055C) bei 9 bis 10 Jährigen.",
            action = ActionType.POTENTIAL,
            gnr = "99055C",
            apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean checkAokU11Potential(final RuleContext context, final Patient patient) {
        // Ages 9 to 10, and only 99055C in the range up to the previous year suppresses the hint.
        return  patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
                patient.hasIk(aokNordwestIks) &&
                8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
                patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11 &&
                !patient.hasLeistung("99055C", Quartal.getBisVorjahr(context.billingQuartal));
    }

    /**
     * AOK Nordwest patients aged 16 to 17 for whom J2 (99055D) has not been billed up to the previous year
     * @param context of the rule
     * @param patient patient model
     * @return true if all criteria are met
     */
    @Rule(name = "Potential AOK Nordwest J2  (99055D) bei 16 bis 17 Jährigen.",
            action = ActionType.POTENTIAL,
            gnr = "99055D",
            apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean checkAokJ2Potential(final RuleContext context, final Patient patient) {
        // Ages 16 to 17, and only 99055D in the range up to the previous year suppresses the hint.
        return  patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
                patient.hasIk(aokNordwestIks) &&
                15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
                patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18 &&
                !patient.hasLeistung("99055D", Quartal.getBisVorjahr(context.billingQuartal));
    }

}
