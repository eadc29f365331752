/*
 * Defines the ZUSCHLAG-category rule that proposes adding the surcharge 12215 where 12210 was
 * billed without it. It applies the same suffix-48 Fachgruppe prerequisite as the lump-sum rules.
 * Patient eligibility requires only that isHzvPatient is false.
 */
package com.bellano.kvdt.optimizer.rules.pauschalen4;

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
public class ZuschlagRules {

    private static final LanrSuffixPredicate gruppe48 = new LanrSuffixPredicate("48");

    @RulePrerequisite
    public static boolean hasGruppe48(RuleContext ctx) {
        return ctx.hasMatchingFachgruppe(gruppe48);
    }

    @RulePrerequisite
    public static boolean isZuschlagEligible(RuleContext ctx, Patient patient) {
        // Unlike the Pauschale and Vorsorge prerequisites, this one makes no billing-quarter HZV
        // check.
        return !ctx.isHzvPatient(patient);
    }

    @Rule(
            name = "Hygienezuschlag zu der Gebührenordnungsposition 12210 (12215)",
            action = ActionType.NACHTRAGEN,
            gnr = "12215"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hygieneZuschlag(RuleContext ctx, Patient patient) {
        // Returns false once 12215 is present, so the NACHTRAGEN action is not proposed again for
        // the same billing quarter.
        return !patient.hasLeistung("12215", ctx.billingQuartal)
                && patient.hasLeistung("12210", ctx.billingQuartal);
    }
}
