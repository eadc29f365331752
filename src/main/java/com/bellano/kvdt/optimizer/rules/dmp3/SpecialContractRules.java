/*
 * Holds one special-contract rule behind two prerequisites: the KV must be Sachsen, and the
 * patient must be HZV in the billing quarter without passing isHzvPatient. Unlike the DMP rules,
 * the rule method returns a boolean rather than a code.
 */
package com.bellano.kvdt.optimizer.rules.dmp3;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Quartale;

@Rules(RuleCategory.SONDERVERTRAEGE)
public class SpecialContractRules {

    @RulePrerequisite
    public static boolean isSaxonyRegion(final RuleContext ctx) {
        return ctx.isKv("Sachsen");
    }

    @RulePrerequisite
    public static boolean isEligible(final RuleContext ctx, final Patient patient) {
        return ctx.isHzvPatientInBillingQuartal(patient) && !ctx.isHzvPatient(patient);
    }

    @Rule(name = "Betreuungsstrukturverträge wurden gekündigt, 99671A, 99672A nicht mehr abrechenbar", action = ActionType.ENTFERNEN, gnr = "99671A|99672A")
    @RuleRequirement(Quartale.AQ)
    public static boolean hasServiceCode(final RuleContext ctx, final Patient patient, final String legacyData) {
        return patient.hasLeistung(legacyData, ctx.billingQuartal);
    }
}
