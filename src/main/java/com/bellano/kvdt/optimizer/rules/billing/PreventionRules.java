/*
 * Flags prevention-related billing findings for a patient. Flu vaccination codes 89111, 89112 and
 * 89133 are checked against age and chronic diagnoses. Child and youth check-ups 81102, 81120 and
 * 81121 are checked against their Z00.1/Z00.3 diagnoses, age windows and lifetime repeats, and
 * missed check-ups are reported as potential for patients whose IK is on one of two fixed lists.
 * Each rule is a static predicate over a RuleContext and a Patient that returns true when its
 * finding applies; its annotations supply the message, action type, billing code, APK mode and the
 * quarter range it needs (AQ or BIS_VORJAHR). Two prerequisite methods test the KV region and the
 * patient's HzV status. Conditions are chained with && so each dated lookup runs only after an
 * existence check on the same code has passed.
 */
package com.bellano.kvdt.optimizer.rules.billing;

import com.bellano.kvdt.data.ChronicCodeSets;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

@Rules(RuleCategory.VORSORGE)
public class PreventionRules {

    /**
     * Depends only on the context, not on any patient, so its answer is the same for every patient
     * checked against one context.
     */
    @RulePrerequisite
    public static boolean isBadenWuerttemberg(RuleContext context) {
        return context.isKv("Baden-Württemberg");
    }

    /**
     * True only when the context reports HzV for the patient in the billing quarter while
     * isHzvPatient is false; a patient for whom both calls return true is excluded.
     */
    @RulePrerequisite
    public static boolean isPatientEligible(RuleContext context, Patient patient) {
        return context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient);
    }

    /**
     * Flags 89111 when the patient is younger than 60 on the date of the entry getLeistung returns
     * for 89111 in the billing quarter: age 59 is flagged, 60 is not. hasLeistung comes first, so
     * the dated lookup only runs once an entry is known to exist.
     */
    @Rule(name = "Grippeimpfung 89111 überprüfen Patient muss über 60 Jahre alt sein.", action = ActionType.UEBERPRUEFEN, gnr = "89111")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkFlu89111Under60(RuleContext context, Patient patient) {
        return patient.hasLeistung("89111", context.billingQuartal)
                && patient.getAlterAnTag(patient.getLeistung("89111", 1L, context.billingQuartal).getDatum()) < 60;
    }

    /**
     * Flags 89112 when the quarter has no diagnosis from the joined chronic code set, using the
     * same true flag as every diagnosis check in these rules.
     */
    @Rule(name = "Grippeimpfung 89112 überprüfen Patient benötigt chronische Diagnose.", action = ActionType.UEBERPRUEFEN, gnr = "89112")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkFlu89112Chronic(RuleContext context, Patient patient) {
        return patient.hasLeistung("89112", context.billingQuartal)
                && !patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, context.billingQuartal);
    }

    /**
     * Flags 89112 from age 60 on (age > 59) at its entry's date; together with the chronic rule
     * above, 89112 passes both checks only for chronically diagnosed patients aged 59 or less.
     */
    @Rule(name = "Grippeimpfung 89112 muss unter 60 Jahre alt sein.", action = ActionType.UEBERPRUEFEN, gnr = "89112")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkFlu89112Over59(RuleContext context, Patient patient) {
        return patient.hasLeistung("89112", context.billingQuartal)
                && patient.getAlterAnTag(patient.getLeistung("89112", 1L, context.billingQuartal).getDatum()) > 59;
    }

    /**
     * Inverse of checkFlu89112Chronic: 89133 is flagged when a chronic diagnosis is present in the
     * quarter.
     */
    @Rule(name = "Grippeimpfung 89133 überprüfen Patient hat chronische Diagnose ggf 89112 ansetzen.", action = ActionType.UEBERPRUEFEN, gnr = "89133")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkFlu89133Chronic(RuleContext context, Patient patient) {
        return patient.hasLeistung("89133", context.billingQuartal) &&
                patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, context.billingQuartal);
    }

    /**
     * Same age bound as for 89112: 89133 is flagged at 60 or older on the date of its entry.
     */
    @Rule(name = "Grippeimpfung 89133 muss unter 60 Jahre alt sein.", action = ActionType.UEBERPRUEFEN, gnr = "89133")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkFlu89133Over59(RuleContext context, Patient patient) {
        return patient.hasLeistung("89133", context.billingQuartal)
                && patient.getAlterAnTag(patient.getLeistung("89133", 1L, context.billingQuartal).getDatum()) > 59;
    }

    /**
     * Suggests a missed 81102 when the quarter has an entry matched by hasLeistungBeginntMit
     * against "0300|0400", no 81102, and Z00.1, and the patient's age at that entry's date lies
     * strictly between 6 and 9. With whole-year ages, 7 and 8 pass while 6 and 9 do not. Both
     * bounds repeat the same lookup, so they test the same date.
     */
    @Rule(name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung 81102 vergessen.",
            action = ActionType.UEBERPRUEFEN, gnr = "81102", apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkU81102Missing(RuleContext context, Patient patient) {
        return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
                && !patient.hasLeistung("81102", context.billingQuartal)
                && patient.hasDiagnose("Z00.1", true, context.billingQuartal)
                && 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                && patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9;
    }

    /**
     * Same pattern as checkU81102Missing for 81120, with the window 8 < age < 11, so ages 9 and
     * 10.
     */
    @Rule(name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung 81120 vergessen.",
            action = ActionType.UEBERPRUEFEN, gnr = "81120", apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkU81120Missing(RuleContext context, Patient patient) {
        return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
                && !patient.hasLeistung("81120", context.billingQuartal)
                && patient.hasDiagnose("Z00.1", true, context.billingQuartal)
                && 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                && patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11;
    }

    /**
     * Same pattern for 81121, with diagnosis Z00.3 in place of Z00.1 and the window 15 < age < 18,
     * so ages 16 and 17.
     */
    @Rule(name = "J-Vorsorgediagnose Z00.3 gesichert vorhanden, eventuell Abrechnungsziffer J-Untersuchung vergessen.",
            action = ActionType.UEBERPRUEFEN, gnr = "81121", apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkJ81121Missing(RuleContext context, Patient patient) {
        return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
                && !patient.hasLeistung("81121", context.billingQuartal)
                && patient.hasDiagnose("Z00.3", true, context.billingQuartal)
                && 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                && patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18;
    }

    /**
     * Reverse direction of checkU81102Missing: 81102 is billed but Z00.1 is absent from the
     * quarter. No age is checked here.
     */
    @Rule(name = "Prävention für Kinder U10: Grundschulcheck im Alter von 7 bis 8 Jahren (81102) erfordert die Ansetzung der Z00.1",
            action = ActionType.UEBERPRUEFEN, gnr = "81102")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkChild81102Diagnosis(RuleContext context, Patient patient) {
        return patient.hasLeistung("81102", context.billingQuartal)
                && !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
    }

    /**
     * Same check as checkChild81102Diagnosis, applied to 81120 with Z00.1.
     */
    @Rule(name = "Prävention für Kinder U11: Untersuchung im Alter von 9 bis 10 Jahre  (81120) erfordert die Ansetzung der gesicherten Z00.1",
            action = ActionType.UEBERPRUEFEN, gnr = "81120")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkChild81120Diagnosis(RuleContext context, Patient patient) {
        return patient.hasLeistung("81120", context.billingQuartal)
                && !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
    }

    /**
     * Same check for 81121, which requires Z00.3 instead of Z00.1.
     */
    @Rule(name = "Prävention für Jugendliche bei der Knappschaft/TK - J2: Untersuchung im Alter von 16 bis 17 Jahre  (81121) erfordert die Ansetzung der gesicherten Z00.3",
            action = ActionType.UEBERPRUEFEN, gnr = "81121")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkYouth81121Diagnosis(RuleContext context, Patient patient) {
        return patient.hasLeistung("81121", context.billingQuartal)
                && !patient.hasDiagnose("Z00.3", true, context.billingQuartal);
    }

    /**
     * Pipe-separated IK list passed whole to patient.hasIk. It is shared by
     * potentialKnappschaftU10, U11 and J2, so any edit changes all three rules.
     */
    private static final String knappschaftIks = "103505006|103505006|109906402|109906435|109919500|109990553|" +
            "109919511|109905003|100105006|100705002|101005007|101305000|101505002|102105000|103105002|" +
            "104405007|105505001|106005008|106205000|106305001|106405002|106505003|106905007|107405004|" +
            "107705007|107805008|108005002|108405006|109305007|109505009|109705001|109990508|109906914";
    /**
     * Reports a potential 81102 when four conditions hold: the quarter has a "0300|0400" entry,
     * the patient's IK matches knappschaftIks, the age at that entry's date is 7 or 8 (6 < age <
     * 9), and no 81102 exists in the range Quartal.getBisVorjahr derives from the billing quarter.
     * That wider history range is why this rule requires BIS_VORJAHR rather than AQ.
     */
    @Rule(name = "Potential Knappschaft U10 (81102) bei 7 bis 8 Jährigen.",
            action = ActionType.POTENTIAL, gnr = "81102", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean potentialKnappschaftU10(RuleContext context, Patient patient) {
        return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
                && patient.hasIk(knappschaftIks)
                && 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                && patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9
                && !patient.hasLeistung("81102", Quartal.getBisVorjahr(context.billingQuartal));
    }

    /**
     * Same as potentialKnappschaftU10, applied to 81120 with the 9 to 10 window (8 < age < 11).
     */
    @Rule(name = "Potential Knappschaft U11 (81120) bei 9 bis 10 Jährigen.",
            action = ActionType.POTENTIAL, gnr = "81120", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean potentialKnappschaftU11(RuleContext context, Patient patient) {
        return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
                && patient.hasIk(knappschaftIks)
                && 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                && patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11
                && !patient.hasLeistung("81120", Quartal.getBisVorjahr(context.billingQuartal));
    }

    /**
     * Same for 81121 with the 16 to 17 window (15 < age < 18); unlike the U rules it uses
     * ApkModus.J_UNTERSUCHUNG_POTENTIAL.
     */
    @Rule(name = "Potential Knappschaft J2 (81121) bei 16 bis 17 Jährigen.",
            action = ActionType.POTENTIAL, gnr = "81121", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean potentialKnappschaftJ2(RuleContext context, Patient patient) {
        return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
                && patient.hasIk(knappschaftIks)
                && 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                && patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18
                && !patient.hasLeistung("81121", Quartal.getBisVorjahr(context.billingQuartal));
    }

    /**
     * Marks 81102 for removal when it is billed this quarter and getLeistungCount finds more than
     * one 81102 in the getBisVorjahr range. A count of 2 is flagged; a count of 1 is not.
     */
    @Rule(name = "U10 (81102) öfter als 1 Mal im Leben abgerechnet ",
            action = ActionType.ENTFERNEN, gnr = "81102")
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean repeatU10Billed(RuleContext context, Patient patient) {
        return patient.hasLeistung("81102", context.billingQuartal)
                && patient.getLeistungCount("81102", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
    }

    /**
     * Same repeat check for 81120.
     */
    @Rule(name = "U11 (81120) öfter als 1 Mal im Leben abgerechnet ",
            action = ActionType.ENTFERNEN, gnr = "81120")
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean repeatU11Billed(RuleContext context, Patient patient) {
        return patient.hasLeistung("81120", context.billingQuartal)
                && patient.getLeistungCount("81120", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
    }

    /**
     * Same repeat check for 81121.
     */
    @Rule(name = "J2 (81121) öfter als 1 Mal im Leben abgerechnet.",
            action = ActionType.ENTFERNEN, gnr = "81121")
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean repeatJ2Billed(RuleContext context, Patient patient) {
        return patient.hasLeistung("81121", context.billingQuartal)
                && patient.getLeistungCount("81121", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
    }

    /**
     * IK list for the Techniker potential rules, passed to hasIk in the same way as
     * knappschaftIks.
     */
    private static final String technikerKkIks = "101576623|100177504|100577508|100977502|101300130|101302655|101377508|" +
            "101575519|101576020|101576086|101576111|101576188|101576645|101576656|101576667|101577500|101578603|" +
            "101588821|101588843|101589310|101777502|103077509|103477503|104077501|105077504|105177505|106277508|" +
            "106377509|106477500|106577501|106777503|107277500|107377501|107877506|108077500|108377013|108377503|" +
            "109377505|109577006|109577507|109777509";
    /**
     * Same conditions as potentialKnappschaftU10, but matched against technikerKkIks.
     */
    @Rule(name = "Potential Techniker KK U10  (81102) bei 7 bis 8 Jährigen.",
            action = ActionType.POTENTIAL, gnr = "81102", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean potentialTechnikerU10(RuleContext context, Patient patient) {
        return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
                && patient.hasIk(technikerKkIks)
                && 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                && patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9
                && !patient.hasLeistung("81102", Quartal.getBisVorjahr(context.billingQuartal));
    }

    /**
     * Same conditions as potentialKnappschaftU11, but matched against technikerKkIks.
     */
    @Rule(name = "Potential Techniker KK U11 (81120) bei 9 bis 10 Jährigen.",
            action = ActionType.POTENTIAL, gnr = "81120", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean potentialTechnikerU11(RuleContext context, Patient patient) {
        return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
                && patient.hasIk(technikerKkIks)
                && 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                && patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11
                && !patient.hasLeistung("81120", Quartal.getBisVorjahr(context.billingQuartal));
    }

    /**
     * Same conditions as potentialKnappschaftJ2, but matched against technikerKkIks.
     */
    @Rule(name = "Potential Techniker KK J2 (81121) bei 16 bis 17 Jährigen.",
            action = ActionType.POTENTIAL, gnr = "81121", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean potentialTechnikerJ2(RuleContext context, Patient patient) {
        return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
                && patient.hasIk(technikerKkIks)
                && 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                && patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18
                && !patient.hasLeistung("81121", Quartal.getBisVorjahr(context.billingQuartal));
    }
}
