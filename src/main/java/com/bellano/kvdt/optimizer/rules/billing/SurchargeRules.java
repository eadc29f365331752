/*
 * Suggests surcharge codes to add (NACHTRAGEN) in the billing quarter. Each rule fires when a base
 * code was billed but its paired surcharge was not; for example, 03362 without 99985 triggers
 * 99985. The single prerequisite combines the HzV checks and the Baden-Württemberg test that
 * PreventionRules keeps in two separate methods. Every rule looks only at the billing quarter
 * (Quartale.AQ).
 */
package com.bellano.kvdt.optimizer.rules.billing;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Quartale;

@Rules(RuleCategory.ZUSCHLAG)
public class SurchargeRules {

    /**
     * All three conditions must hold: HzV in the billing quarter per the context, isHzvPatient
     * false, and KV Baden-Württemberg.
     */
    @RulePrerequisite
    public static boolean isSurchargeEligible(RuleContext context, Patient patient) {
        return context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient) && context.isKv("Baden-Württemberg");
    }

    /**
     * Once 99985 is present in the quarter the rule stops firing, so the same surcharge is not
     * suggested again after it has been added.
     */
    @Rule(name = "Zuschlag Hausärztlich-geriatrischer Betreuungskomplex (99985)", action = ActionType.NACHTRAGEN, gnr = "99985")
    @RuleRequirement(Quartale.AQ)
    public static boolean needsSurcharge99985(RuleContext context, Patient patient) {
        return !patient.hasLeistung("99985", context.billingQuartal)
                && patient.hasLeistung("03362", context.billingQuartal);
    }

    /**
     * The three base codes 01510, 01511 and 01512 reach hasLeistung as one pipe-joined string.
     */
    @Rule(name = "Zuschlag Förderung der onkologischen und/oder immunologischen Betreuung (99983)", action = ActionType.NACHTRAGEN, gnr = "99983")
    @RuleRequirement(Quartale.AQ)
    public static boolean needsSurcharge99983(RuleContext context, Patient patient) {
        return !patient.hasLeistung("99983", context.billingQuartal)
                && patient.hasLeistung("01510|01511|01512", context.billingQuartal);
    }

    /**
     * Pairing: base code 30130 triggers surcharge 99995.
     */
    @Rule(name = "Zuschlag zur 30130 für die ärztliche Betreuung (99995)", action = ActionType.NACHTRAGEN, gnr = "99995")
    @RuleRequirement(Quartale.AQ)
    public static boolean needsSurcharge99995(RuleContext context, Patient patient) {
        return !patient.hasLeistung("99995", context.billingQuartal)
                && patient.hasLeistung("30130", context.billingQuartal);
    }

    /**
     * Pairing: base code 30131 triggers surcharge 99991.
     */
    @Rule(name = "Zuschlag zur 30131 (99991)", action = ActionType.NACHTRAGEN, gnr = "99991")
    @RuleRequirement(Quartale.AQ)
    public static boolean needsSurcharge99991(RuleContext context, Patient patient) {
        return !patient.hasLeistung("99991", context.billingQuartal)
                && patient.hasLeistung("30131", context.billingQuartal);
    }

    /**
     * Pairing: base code 03060 triggers surcharge 99981.
     */
    @Rule(name = "Zuschlag zur 03060 (99981)", action = ActionType.NACHTRAGEN, gnr = "99981")
    @RuleRequirement(Quartale.AQ)
    public static boolean needsSurcharge99981(RuleContext context, Patient patient) {
        return !patient.hasLeistung("99981", context.billingQuartal)
                && patient.hasLeistung("03060", context.billingQuartal);
    }

    /**
     * Pairing: base code 03220 triggers surcharge 99957.
     */
    @Rule(name = "Zuschlag zur 03220 (99957)", action = ActionType.NACHTRAGEN, gnr = "99957")
    @RuleRequirement(Quartale.AQ)
    public static boolean needsSurcharge99957(RuleContext context, Patient patient) {
        return !patient.hasLeistung("99957", context.billingQuartal)
                && patient.hasLeistung("03220", context.billingQuartal);
    }

    /**
     * Pairing: base code 04220 triggers surcharge 99958.
     */
    @Rule(name = "Zuschlag zur 04220 (99958)", action = ActionType.NACHTRAGEN, gnr = "99958")
    @RuleRequirement(Quartale.AQ)
    public static boolean needsSurcharge99958(RuleContext context, Patient patient) {
        return !patient.hasLeistung("99958", context.billingQuartal)
                && patient.hasLeistung("04220", context.billingQuartal);
    }

    /**
     * Pairing: base code 01713 triggers surcharge 99959.
     */
    @Rule(name = "Zuschlag zur 01713 (99959)", action = ActionType.NACHTRAGEN, gnr = "99959")
    @RuleRequirement(Quartale.AQ)
    public static boolean needsSurcharge99959(RuleContext context, Patient patient) {
        return !patient.hasLeistung("99959", context.billingQuartal)
                && patient.hasLeistung("01713", context.billingQuartal);
    }
}
