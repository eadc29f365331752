/*
 * Flags patients who were billed 13690, 13691 or 13692 in the billing quarter but have no
 * surcharge 13695, so that 13695 can be added (ActionType.NACHTRAGEN). Two prerequisite methods
 * gate the rule. The practice must match the LANR suffix predicate. The patient must not be an HZV
 * patient and must already carry one of the three base codes in that quarter.
 */
package com.bellano.kvdt.optimizer.rules.rheumatology;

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
    private static final LanrSuffixPredicate fachgruppe = new LanrSuffixPredicate("31");
    /**
     * The prerequisite and the rule both pass this pipe-joined string to hasLeistung as a single
     * argument.
     */
    private static final String grundpauschalenGnrs = "13690|13691|13692";

    @RulePrerequisite
    public static boolean isInFachgruppe(RuleContext ctx) {
        return ctx.hasMatchingFachgruppe(fachgruppe);
    }

    @RulePrerequisite
    public static boolean isEligibleForHygiene(RuleContext ctx, Patient patient) {
        // Short-circuits, so hasLeistung is only consulted for patients for whom isHzvPatient
        // returns false.
        return !ctx.isHzvPatient(patient) && patient.hasLeistung(grundpauschalenGnrs, ctx.billingQuartal);
    }

    @Rule(
            name = "Hygienezuschlag zu den Gebührenordnungspositionen 13690 bis 13692 (13695)",
            gnr = "13695",
            action = ActionType.NACHTRAGEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksHygieneSurcharge(RuleContext ctx, Patient patient) {
        // Example: a quarter with 13691 and no 13695 returns true. A quarter that already has
        // 13695, or that has none of 13690 to 13692, returns false.
        return !patient.hasLeistung("13695", ctx.billingQuartal) && patient.hasLeistung(grundpauschalenGnrs, ctx.billingQuartal);
    }
}
