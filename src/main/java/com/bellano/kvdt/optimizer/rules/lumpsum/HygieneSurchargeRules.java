/*
 * Flags patients whose billing quarter has 19210 but not 19215, so that the 19215 surcharge can be
 * added. Two prerequisites gate the single rule: a class-level check of the practice Fachgruppe
 * against the suffix predicate, and a per-patient check that excludes HZV patients.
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

@Rules(RuleCategory.ZUSCHLAG)
public class HygieneSurchargeRules {
    /**
     * Read only by isPrerequisiteMet; holds the two suffixes "55" and "56".
     */
    private static final LanrSuffixPredicate prerequisiteCodes = new LanrSuffixPredicate("55", "56");

    @RulePrerequisite
    public static boolean isPrerequisiteMet(RuleContext context) {
        return context.hasMatchingFachgruppe(prerequisiteCodes);
    }

    @RulePrerequisite
    public static boolean isPatientEligible(RuleContext context, Patient patient) {
        return !context.isHzvPatient(patient);
    }

    @Rule(
            name = "Hygienezuschlag zu der Gebührenordnungsposition 19210 (19215)",
            action = ActionType.NACHTRAGEN,
            gnr = "19215"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hasMissingHygieneSurcharge(RuleContext context, Patient patient) {
        // Both lookups use only the billing quarter, so a 19210 from an earlier quarter does not
        // trigger the rule; e.g. 19210 present and 19215 absent gives true.
        return !patient.hasLeistung("19215", context.billingQuartal)
                && patient.hasLeistung("19210", context.billingQuartal);
    }
}
