/*
 * Suggests adding hygiene supplement 13345, through action NACHTRAGEN, for patients billed any
 * endocrinology Grundpauschale 13340 to 13342 in the billing quarter. The class prerequisite
 * matches the specialist group from "25", and the patient prerequisite requires a non-HZV patient
 * with one of those lump sums. The single rule then fires only while 13345 is still absent.
 */
package com.bellano.kvdt.optimizer.rules.endokrinologie;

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

    private static final LanrSuffixPredicate leistungsgruppe = new LanrSuffixPredicate("25");
    /**
     * Pipe-separated set used by both the patient gate and the rule so they test the same three
     * codes.
     */
    private static final String grundpauschaleGnrs = "13340|13341|13342";

    @RulePrerequisite
    public static boolean isRuleActive(RuleContext ctx) {
        return ctx.hasMatchingFachgruppe(leistungsgruppe);
    }

    @RulePrerequisite
    public static boolean isZuschlagApplicable(final RuleContext ctx, final Patient patient) {
        // Unlike the other rule classes, this gate does not call ctx.isHzvPatientInBillingQuartal;
        // only ctx.isHzvPatient must be false.
        return (!ctx.isHzvPatient(patient))
                && patient.hasLeistung(grundpauschaleGnrs, ctx.billingQuartal);
    }

    @Rule(
            name = "Hygienezuschlag zu den Gebührenordnungspositionen 13340 bis 13342 (13345)",
            action = ActionType.NACHTRAGEN, gnr = "13345")
    @RuleRequirement(Quartale.AQ)
    public static boolean isHygienezuschlagMissing(final RuleContext ctx, final Patient patient) {
        // Suppose 13341 is billed without 13345: this returns true. Once 13345 is present it
        // returns false, so the suggestion does not repeat.
        return !patient.hasLeistung("13345", ctx.billingQuartal)
                && patient.hasLeistung(grundpauschaleGnrs, ctx.billingQuartal);
    }
}
