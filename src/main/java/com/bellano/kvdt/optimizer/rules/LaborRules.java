/*
 * Checks the laboratory exemption codes (320xx) against the services and diagnoses that call for
 * them, using the same HZV prerequisite as the other rule groups. Every rule returns a boolean and
 * asks for review (UEBERPRUEFEN). Four rules look only at the billing quarter.
 * isLabExemptionLapsed compares the previous quarter with the current one.
 */
package com.bellano.kvdt.optimizer.rules;

import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;

import static com.bellano.kvdt.model.ActionType.UEBERPRUEFEN;
import static com.bellano.kvdt.optimizer.RuleCategory.LABOR;
import static com.bellano.kvdt.optimizer.misc.Quartale.AQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VQ;

@Rules(LABOR)
public class LaborRules {
    @RulePrerequisite
    public static boolean checkPrerequisite(final RuleContext ctx, final Patient p) {
        return ctx.isHzvPatientInBillingQuartal(p) && !ctx.isHzvPatient(p);
    }

    @Rule(name = "Patient in Substitutionsbehandlung ohne Laborbefreiungsziffer 32014", action = UEBERPRUEFEN, gnr = "32014")
    @RuleRequirement(AQ)
    public static boolean lacksSubstitutionLabExemption(final RuleContext ctx, final Patient p) {
        // Each S-suffixed variant is listed explicitly next to its plain code. The rule flags any
        // of these substitution-treatment services that has no 32014 in the same quarter.
        return p.hasLeistung("01950|01951|01952|01955|01956|32137|32137S" +
                        "|32140|32140S|32142|32142S|32143|32143S|32144|32144S" +
                        "|32145|32145S|32146|32146S", ctx.billingQuartal)
                && !p.hasLeistung("32014", ctx.billingQuartal);
    }

    @Rule(name = "Bestimmung INR/Tromboplastinzeit (32026) ohne Laborbefreiungsziffer 32015", action = UEBERPRUEFEN, gnr = "32015")
    @RuleRequirement(AQ)
    public static boolean lacksInrExemption(final RuleContext ctx, final Patient p) {
        return p.hasLeistung("32026", ctx.billingQuartal)
                && !p.hasLeistung("32015", ctx.billingQuartal);
    }

    @Rule(name = "Bestimmung des Blutzuckers bei Diabetes Mellitus ohne Laborbefreiungsziffer 32022", action = UEBERPRUEFEN, gnr = "32022")
    @RuleRequirement(AQ)
    public static boolean lacksGlucoseExemption(final RuleContext ctx, final Patient p) {
        // The diagnosis lookup takes the prefixes E10 to E14 together with the qualifier "G". A
        // blood-sugar service (32025, 32057 or 32094) then requires 32022 in the quarter.
        return p.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14", "G", ctx.billingQuartal)
                && p.hasLeistung("32025|32057|32094", ctx.billingQuartal)
                && !p.hasLeistung("32022", ctx.billingQuartal);
    }

    @Rule(name = "Laborbefreiungsziffer 32022 ohne manifestierten Diabetes Mellitus", action = UEBERPRUEFEN, gnr = "32022")
    @RuleRequirement(AQ)
    public static boolean lacksDiabetesDiagnosis(final RuleContext ctx, final Patient p) {
        // This is the reverse of lacksGlucoseExemption: here 32022 is billed without a matching
        // diagnosis. Both rules report under gnr 32022.
        return p.hasLeistung("32022", ctx.billingQuartal)
                && !p.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14", "G", ctx.billingQuartal);
    }

    @Rule(name = "Laborbefreiungsziffer {gnr} im Vorquartal jedoch nicht im aktuellen Quartal", action = UEBERPRUEFEN, gnr = "32004|32005|32006|32008|32009|32011|32012|32014|32015|32017|32018|32020|32021|32022|32023|32024")
    @RuleRequirement({AQ, VQ})
    public static boolean isLabExemptionLapsed(final RuleContext ctx, final Patient p, final String gnrs) {
        // An exemption code billed last quarter is expected again when the patient is seen this
        // quarter, which is shown by a code starting 0300. The flag is raised when none of gnrs
        // appears now.
        return p.hasLeistung(gnrs, ctx.quartalMinus1)
                && p.hasLeistungBeginntMit("0300", ctx.billingQuartal)
                && !p.hasLeistung(gnrs, ctx.billingQuartal);
    }
}
