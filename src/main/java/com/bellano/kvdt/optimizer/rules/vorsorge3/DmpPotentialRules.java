/*
 * Marks DMP potential for patients in the Niedersachsen KV. Two prerequisites take a RuleContext.
 * Each of the six @Rule methods returns true when, in the billing quarter, the patient has a
 * Leistung starting with one of a pipe-separated set of prefixes and also a diagnosis starting
 * with one of a set of code prefixes together with the marker "G". The methods share no state and
 * read everything from the context and the patient.
 */
package com.bellano.kvdt.optimizer.rules.vorsorge3;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Quartale;

/**
 * Niedersachsen-spezifische DMP-Potenzialprüfungen.
 *
 * Es wird geprüft, ob ein Patient mit einer DMP-relevanten gesicherten Diagnose und
 * passender Grundpauschale ein DMP-Potenzial aufweist.
 */
@Rules(RuleCategory.DMP)
public class DmpPotentialRules {

    @RulePrerequisite
    public static boolean isNiedersachsen(RuleContext ctx) {
        // Compares against the literal KV name, so any other KV, or a differently spelled name,
        // makes this prerequisite false.
        return ctx.isKv("Niedersachsen");
    }

    @RulePrerequisite
    public static boolean isDmpEligible(RuleContext ctx, Patient patient) {
        return ctx.isHzvPatientInBillingQuartal(patient) && !ctx.isHzvPatient(patient);
    }

    @Rule(name = "DMP Diabetes Mellitus Typ 1 möglich", action = ActionType.POTENTIAL, gnr = "99570")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean isDiabetesType1Possible(RuleContext ctx, Patient patient) {
        // Both tests look at ctx.billingQuartal alone, even though the requirement names three
        // quarter values. The Leistung pattern "0300|0400|13" is shared by every rule here except
        // the breast-cancer one.
        return patient.hasLeistungBeginntMit("0300|0400|13", ctx.billingQuartal) && patient.hasDiagnoseBeginntMit("E10", "G", ctx.billingQuartal);
    }

    @Rule(name = "DMP Diabetes Mellitus Typ 2 möglich", action = ActionType.POTENTIAL, gnr = "99500")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean isDiabetesType2Possible(RuleContext ctx, Patient patient) {
        // Accepts two diagnosis prefixes in one pattern, so a patient coded with either E11 or E14
        // qualifies.
        return patient.hasLeistungBeginntMit("0300|0400|13", ctx.billingQuartal) && patient.hasDiagnoseBeginntMit("E11|E14", "G", ctx.billingQuartal);
    }

    @Rule(name = "DMP Brustkrebs möglich", action = ActionType.POTENTIAL, gnr = "99530")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean isBreastCancerPossible(RuleContext ctx, Patient patient) {
        // The only rule with a different Leistung prefix, "0821". Its diagnosis pattern covers
        // both C50 and D05.
        return patient.hasLeistungBeginntMit("0821", ctx.billingQuartal) && patient.hasDiagnoseBeginntMit("C50|D05", "G", ctx.billingQuartal);
    }

    @Rule(name = "DMP koronare Herzkrankheit (KHK) möglich", action = ActionType.POTENTIAL, gnr = "99540")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean isKhkPossible(RuleContext ctx, Patient patient) {
        return patient.hasLeistungBeginntMit("0300|0400|13", ctx.billingQuartal) && patient.hasDiagnoseBeginntMit("I25", "G", ctx.billingQuartal);
    }

    @Rule(name = "DMP Asthma bronchiale möglich", action = ActionType.POTENTIAL, gnr = "99550")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean isAsthmaPossible(RuleContext ctx, Patient patient) {
        return patient.hasLeistungBeginntMit("0300|0400|13", ctx.billingQuartal) && patient.hasDiagnoseBeginntMit("J45", "G", ctx.billingQuartal);
    }

    @Rule(name = "DMP COPD möglich", action = ActionType.POTENTIAL, gnr = "99560")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean isCopdPossible(RuleContext ctx, Patient patient) {
        return patient.hasLeistungBeginntMit("0300|0400|13", ctx.billingQuartal) && patient.hasDiagnoseBeginntMit("J44", "G", ctx.billingQuartal);
    }

}
