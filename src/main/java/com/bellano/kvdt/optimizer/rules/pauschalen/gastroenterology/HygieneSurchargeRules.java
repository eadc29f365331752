/*
 * Flags surcharge 13395 with NACHTRAGEN when a patient's billing quarter holds 13390, 13391 or
 * 13392 but not 13395. The prerequisites check the practice's Fachgruppe against suffix "26" and
 * drop HZV patients and patients without any of those codes. The rule then repeats the base-code
 * test, so it holds on its own.
 */
package com.bellano.kvdt.optimizer.rules.pauschalen.gastroenterology;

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
 * Hygiene Surcharge Rules - 13395
 *
 * This file contains rules related to the Hygienezuschlag (hygiene surcharge) 13395,
 * which is related to the positions 13390-13392.
 */
@Rules(RuleCategory.ZUSCHLAG)
public class HygieneSurchargeRules {

    private static final LanrSuffixPredicate prerequisiteCodes = new LanrSuffixPredicate("26");
    /**
     * Shared by the patient prerequisite and the rule, so both test the same three codes.
     */
    private static final String hygieneCodes = "13390|13391|13392";

    @RulePrerequisite
    public static boolean hasPrerequisite(RuleContext context) {
        return context.hasMatchingFachgruppe(prerequisiteCodes);
    }

    @RulePrerequisite
    public static boolean isHygieneApplicable(RuleContext context, Patient patient) {
        // Returns false for HZV patients before the service lookup runs.
        return !context.isHzvPatient(patient)
                && patient.hasLeistung(hygieneCodes, context.billingQuartal);
    }

    @Rule(name = "Hygienezuschlag zu den Gebührenordnungspositionen 13390 bis 13392 (13395)",
            action = ActionType.NACHTRAGEN,
            gnr = "13395")
    @RuleRequirement(Quartale.AQ)
    public static boolean needsHygieneSurcharge(RuleContext context, Patient patient) {
        // Tests for the missing 13395 first: with 13391 billed and no 13395 it returns true, and
        // once 13395 is present it stays false however many base codes appear.
        return !patient.hasLeistung("13395", context.billingQuartal)
                && patient.hasLeistung(hygieneCodes, context.billingQuartal);
    }
}
