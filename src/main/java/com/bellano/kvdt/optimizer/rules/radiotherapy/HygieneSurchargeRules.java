/*
 * Checks one billing quartal for a missing hygiene surcharge. When a patient has 25210, 25211 or
 * 25214 but no 25215, the rule proposes adding 25215. Two prerequisite methods gate the check: one
 * tests the practice's Fachgruppe against the LANR-suffix predicate, and one excludes HZV
 * patients.
 */
package com.bellano.kvdt.optimizer.rules.radiotherapy;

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

/**
 * Optimization rules for Hygiene-Zuschläge (Kapitel 25).
 */
@Rules(RuleCategory.ZUSCHLAG)
public class HygieneSurchargeRules {

    /*
      Prerequisite Fachgruppe
     */
    private static final LanrSuffixPredicate prerequisiteCode =
            new LanrSuffixPredicate("65");

    /**
     * Prerequisite that the context matches the prerequisite Fachgruppe code.
     */
    @RulePrerequisite
    public static boolean hasPrerequisite(RuleContext context) {
        return context.hasMatchingFachgruppe(prerequisiteCode);
    }

    /**
     * This gate takes the patient as well as the context, so it applies to each patient rather
     * than to the whole practice; HZV patients yield false.
     */
    @RulePrerequisite
    public static boolean isNotExcluded(RuleContext context, Patient patient) {
        return !context.isHzvPatient(patient);
    }

    /*
      Hygienezuschlag zu den Gebührenordnungspositionen 25210, 25211 und 25214 25215
     */
    @Rule(name = "Hygienezuschlag zu den Gebührenordnungspositionen 25210, 25211 und " +
            "25214 (25215)",
            action = ActionType.NACHTRAGEN, gnr = "25215")
    @RuleRequirement(Quartale.AQ)
    public static boolean isHygieneSurchargeDue(RuleContext context, Patient patient) {
        // Both lookups use the same billing quartal, and any one of the three base codes is
        // enough. An existing 25215 suppresses the suggestion, so the surcharge is not proposed a
        // second time.
        return (patient.hasLeistung("25210|25211|25214", context.billingQuartal) &&
                !patient.hasLeistung("25215", context.billingQuartal));
    }
}
