/*
 * Reports the missing hygiene surcharge 13215 for non-HZV patients with a Grundpauschale 13210 to
 * 13212 in the billing quarter, in Fachgruppen matched by a predicate built from 03 and 23. The
 * single rule uses ActionType.NACHTRAGEN.
 */
package com.bellano.kvdt.optimizer.rules.internalmedicine;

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
public class InternalMedicineSurchargeRules {

    private static final LanrSuffixPredicate chapter03Or23 = new LanrSuffixPredicate("03", "23");
    /**
     * Shared so that the prerequisite and the rule test the same code list.
     */
    private static final String gnr13210To13212 = "13210|13211|13212";

    @RulePrerequisite
    public static boolean hasChapter03Or23(RuleContext ctx) {
        return ctx.hasMatchingFachgruppe(chapter03Or23);
    }

    @RulePrerequisite
    public static boolean isSurchargeEligible(RuleContext ctx, Patient p) {
        return !ctx.isHzvPatient(p)
                && p.hasLeistung(gnr13210To13212, ctx.billingQuartal);
    }

    @Rule(name = "Hygienezuschlag zu den Gebührenordnungspositionen 13210 bis 13212 (13215)", action = ActionType.NACHTRAGEN, gnr = "13215")
    @RuleRequirement(Quartale.AQ)
    public static boolean needsHygieneSurcharge(RuleContext ctx, Patient p) {
        // Repeats the prerequisite's code test, so the method gives the same answer when evaluated
        // alone. A quarter that already has 13215 returns false, so no second 13215 is reported.
        return !p.hasLeistung("13215", ctx.billingQuartal)
                && p.hasLeistung(gnr13210To13212, ctx.billingQuartal);
    }
}
