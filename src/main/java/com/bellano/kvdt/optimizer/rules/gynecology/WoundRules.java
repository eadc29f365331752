/*
 * Screens a patient's billing-quarter services for cases around codes 02320 to 02328 that the
 * annotated rules act on. These cases are catheter and tube codes billed beside listed conflicting
 * codes, and laser epilation codes that lack diagnosis F64.0, appear twice on one day, sit beside
 * other codes, or exceed 32 across four quarters. Two static prerequisite checks test the
 * practice's Fachgruppe and the patient. Each rule method is a stateless static predicate that
 * returns true when its case is present, reading only the RuleContext quarters and the Patient's
 * services and diagnoses. The only shared field is the suffix predicate.
 */
package com.bellano.kvdt.optimizer.rules.gynecology;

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

/**
 * Wounds Rules - 0232x/02360
 *
 * This file contains rules for the positions 02320 to 02328 next to
 * conflicting positions, for patients with 08xxx positions.
 */
@Rules(RuleCategory.WUNDEN)
public class WoundRules {

    /**
     * Holds the suffixes "15", "16" and "17" for hasMatchingFachgruppe; as a static final it is
     * built once and reused by each call of hasWoundPrerequisite.
     */
    private static final LanrSuffixPredicate woundPrerequisiteCodes = new LanrSuffixPredicate("15","16","17");

    @RulePrerequisite
    public static boolean hasWoundPrerequisite(RuleContext context) {
        // Takes no patient, so its answer comes from the context alone.
        return context.hasMatchingFachgruppe(woundPrerequisiteCodes);
    }

    @RulePrerequisite
    public static boolean isWoundRuleApplicable(RuleContext context, Patient patient) {
        // All three must hold: isHzvPatientInBillingQuartal is true, isHzvPatient is false, and
        // some service code in the billing quarter begins with "08". Because && short-circuits,
        // hasLeistungBeginntMit runs only when both HZV checks have passed.
        return context.isHzvPatientInBillingQuartal(patient)
                && !context.isHzvPatient(patient)
                && patient.hasLeistungBeginntMit("08", context.billingQuartal);
    }

    @Rule(name = "Einführung einer Magenverweilsonde (02320) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02320",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean gastricTubeConflictDaily(RuleContext context, Patient patient, Date encounterDate) {
        // The codes are joined with "|" into one string that is passed whole to hasLeistung. Every
        // part is a literal, so Java folds the concatenation into a compile-time constant and
        // rebuilding it on each call costs nothing.
        final String conflicts = "01220|01221|01222|01856|01857|01913|"
                + "04513|05330|05331|05340|05370|05371|13412|"
                + "31821|31822|31823|31824|31825|31826|31827|31828|31840|31841|"
                + "36821|36822|36823|36824|36825|36826|36827|36828|36829|36840|36841";
        // Both lookups use the same encounterDate, so this rule fires only when 02320 and a
        // conflicting code fall on the same day; 02320 on one day and 01220 on the next gives
        // false.
        return patient.hasLeistung("02320", context.billingQuartal, encounterDate)
                && patient.hasLeistung(conflicts, context.billingQuartal, encounterDate);
    }

    @Rule(name = "Einführung einer Magenverweilsonde (02320) im Behandlungsfall nicht neben der 34291 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02320")
    @RuleRequirement(Quartale.AQ)
    public static boolean gastricTubeConflict(RuleContext context, Patient patient) {
        // No date is passed, so 02320 and 34291 anywhere in the billing quarter return true, even
        // when they fall on different days.
        return patient.hasLeistung("02320", context.billingQuartal)
                && patient.hasLeistung("34291", context.billingQuartal);
    }

    @Rule(name = "Legen eines suprapubischen Harnblasenkatheters (02321) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02321",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean suprapubicCatheterConflictDaily(RuleContext context, Patient patient, Date encounterDate) {
        // This list includes 02322, and the 02322 rule's list includes 02321, so when both codes
        // are billed on one day each rule returns true for its own code.
        final String conflicts = "01220|01221|01222|01856|01857|01913|"
                + "02300|02301|02302|02322|02340|02341|"
                + "05330|05331|05340|05370|05371|"
                + "10340|10341|10342|"
                + "31821|31822|31823|31824|31825|31826|31827|31828|31840|31841|"
                + "36821|36822|36823|36824|36825|36826|36827|36828|36829|36840|36841";
        return patient.hasLeistung("02321", context.billingQuartal, encounterDate)
                && patient.hasLeistung(conflicts, context.billingQuartal, encounterDate);
    }

    @Rule(name = "Legen eines suprapubischen Harnblasenkatheters (02321) im Behandlungsfall nicht neben der 34291 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02321")
    @RuleRequirement(Quartale.AQ)
    public static boolean suprapubicCatheterConflict(RuleContext context, Patient patient) {
        // This is the same quarter-wide check as for 02320, here for 02321.
        return patient.hasLeistung("02321", context.billingQuartal)
                && patient.hasLeistung("34291", context.billingQuartal);
    }

    @Rule(name = "Wechsel oder Entfernung eines suprapubischen Harnblasenkatheters (02322) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02322",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean suprapubicChangeConflictDaily(RuleContext context, Patient patient, Date encounterDate) {
        // This list contains 02321 and 02323, and both of those rules list 02322 in return. A day
        // with 02322 and 02323 therefore makes both the 02322 rule and the 02323 rule return true.
        final String conflicts = "01220|01221|01222|01856|01857|01913|"
                + "02300|02301|02302|02321|02323|02340|02341|"
                + "05330|05331|05340|05370|05371|"
                + "10340|10341|10342|"
                + "31821|31822|31823|31824|31825|31826|31827|31828|31840|31841|"
                + "36821|36822|36823|36824|36825|36826|36827|36828|36829|36840|36841";
        return patient.hasLeistung("02322", context.billingQuartal, encounterDate)
                && patient.hasLeistung(conflicts, context.billingQuartal, encounterDate);
    }

    @Rule(name = "Wechsel oder Entfernung eines suprapubischen Harnblasenkatheters (02322) im Behandlungsfall nicht neben der 34291 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02322")
    @RuleRequirement(Quartale.AQ)
    public static boolean suprapubicChangeConflict(RuleContext context, Patient patient) {
        return patient.hasLeistung("02322", context.billingQuartal)
                && patient.hasLeistung("34291", context.billingQuartal);
    }

    @Rule(name = "Legen und/oder Wechsel eines transurethralen Dauerkatheters (02323) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02323",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean urethralCatheterConflictDaily(RuleContext context, Patient patient, Date encounterDate) {
        // Beyond the shared conflict codes, this list adds 36501 to 36507, and from the 023xx
        // range it holds only 02300 and 02322.
        final String conflicts = "01220|01221|01222|01856|01913|"
                + "02300|02322|05330|05331|05340|05370|05371|"
                + "10340|"
                + "31821|31822|31823|31824|31825|31826|31827|31828|31840|31841|"
                + "36821|36822|36823|36824|36825|36826|36827|36828|36829|36840|36841|"
                + "36501|36502|36503|36504|36505|36506|36507";
        return patient.hasLeistung("02323", context.billingQuartal, encounterDate)
                && patient.hasLeistung(conflicts, context.billingQuartal, encounterDate);
    }

    @Rule(name = "Legen und/oder Wechsel eines transurethralen Dauerkatheters (02323) im Behandlungsfall nicht neben der 34291 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02323")
    @RuleRequirement(Quartale.AQ)
    public static boolean urethralCatheterConflict(RuleContext context, Patient patient) {
        return patient.hasLeistung("02323", context.billingQuartal)
                && patient.hasLeistung("34291", context.billingQuartal);
    }

    @Rule(name = "Epilation mittels Lasertechnik bei Mann-zu-Frau-Transsexualismus (02325, 02326) erfordert die Ansetzung der Diagnose F64.0",
            action = ActionType.UEBERPRUEFEN,
            gnr = "02325|02326")
    @RuleRequirement(Quartale.AQ)
    public static boolean epilationDiagnosisMissing(RuleContext context, Patient patient, String gnr) {
        // gnr arrives as an argument, while the annotation lists "02325|02326". The result is true
        // only when that code is in the quarter and hasDiagnose finds no F64.0 for the quarter.
        // The action is UEBERPRUEFEN, not the ENTFERNEN used by the conflict rules.
        return patient.hasLeistung(gnr, context.billingQuartal)
                && !patient.hasDiagnose("F64.0", true, context.billingQuartal);
    }

    @Rule(name = "Epilation mittels Lasertechnik bei Mann-zu-Frau-Transsexualismus (02325) ist nur "
            + "ein Mal pro Tag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02325",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean epilation02325RepeatDaily(RuleContext context, Patient patient, Date encounterDate) {
        // Counts 02325 on the encounter date only: one entry gives 1 and false, and a second entry
        // that day gives 2 and true.
        return patient.getLeistungCountFromDate("02325", context.billingQuartal, encounterDate) > 1;
    }

    @Rule(name = "Epilation mittels Lasertechnik bei Mann-zu-Frau-Transsexualismus (02326) ist nur "
            + "ein Mal pro Tag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02326",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean epilation02326RepeatDaily(RuleContext context, Patient patient, Date encounterDate) {
        // Uses the same threshold for 02326, counted separately, so one 02325 and one 02326 on the
        // same day trip neither rule.
        return patient.getLeistungCountFromDate("02326", context.billingQuartal, encounterDate) > 1;
    }

    @Rule(name = "Epilation mittels Lasertechnik bei Mann-zu-Frau-Transsexualismus (02325, 02326) "
            + "und Zuschlag 02327 sind in Summe im Krankheitsfall höchstens 32-Mal abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02325/02326/02327")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean epilationTotalLimit(RuleContext context, Patient patient) {
        final String gnrs = "02325|02326|02327";
        // The current-quarter check comes first, so earlier quarters alone never trigger the rule:
        // 40 entries over the three earlier quarters and none now gives false. With 30 earlier and
        // 3 now, the summed count is 33, which is over 32, so the rule returns true; a total of
        // exactly 32 returns false.
        return patient.hasLeistung(gnrs, context.billingQuartal)
                && patient.getLeistungCount(gnrs,
                        Arrays.asList(context.billingQuartal, context.quartalMinus1,
                                context.quartalMinus2, context.quartalMinus3)) > 32;
    }

    @Rule(name = "Epilation mittels Lasertechnik bei Mann-zu-Frau-Transsexualismus (02325, 02326) "
            + "am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02300|10340",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean epilationConflictDaily(RuleContext context, Patient patient,
            String conflicting, Date encounterDate) {
        // conflicting carries the other code to test; the annotation's gnr lists 02300 and 10340,
        // and the name holds a {gnr} slot for that code. Either 02325 or 02326 on the encounter
        // date, plus that code on the same date, returns true.
        return patient.hasLeistung("02325|02326", context.billingQuartal, encounterDate)
                && patient.hasLeistung(conflicting, context.billingQuartal, encounterDate);
    }

    @Rule(name = "Epilation mittels Lasertechnik bei Mann-zu-Frau-Transsexualismus (02325, 02326) "
            + "im Behandlungsfall nicht neben der 02360 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02360",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean epilationConflict02360Daily(RuleContext context, Patient patient, Date encounterDate) {
        // Both lookups take the encounter date, so 02360 counts only when it falls on the same day
        // as 02325 or 02326.
        return patient.hasLeistung("02325|02326", context.billingQuartal, encounterDate)
                && patient.hasLeistung("02360", context.billingQuartal, encounterDate);
    }

    @Rule(name = "Zuschlag zur Epilation mittels Lasertechnik bei Mann-zu-Frau-Transsexualismus "
            + "(02327, 02328) erfordert die Ansetzung der Diagnose F64.0",
            action = ActionType.UEBERPRUEFEN,
            gnr = "02327|02328")
    @RuleRequirement(Quartale.AQ)
    public static boolean surchargeDiagnosisMissing(RuleContext context, Patient patient, String gnr) {
        // Applies the same F64.0 test as for 02325 and 02326, here to the surcharge codes.
        return patient.hasLeistung(gnr, context.billingQuartal)
                && !patient.hasDiagnose("F64.0", true, context.billingQuartal);
    }

    @Rule(name = "Epilation mittels Lasertechnik bei Mann-zu-Frau-Transsexualismus (02326) und "
            + "Zuschlag 02327, 02328 sind in Summe im Krankheitsfall höchstens 32-Mal abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02326/02327/02328")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean surchargeTotalLimit(RuleContext context, Patient patient) {
        final String gnrs = "02326|02327|02328";
        // The window and threshold match epilationTotalLimit, but the set is 02326, 02327 and
        // 02328. 02325 is not counted here while 02328 is, so the two limits are summed
        // independently.
        return patient.hasLeistung(gnrs, context.billingQuartal)
                && patient.getLeistungCount(gnrs,
                        Arrays.asList(context.billingQuartal, context.quartalMinus1,
                                context.quartalMinus2, context.quartalMinus3)) > 32;
    }
}
