/*
 * Holds rule predicates for the PAUSCHALEN category, which flag billed lump-sum codes in a
 * patient's case for removal or review. Two prerequisite methods gate the context and the patient.
 * The context must contain a Fachgruppe matched by the suffix "48", and the patient must pass both
 * HZV checks in isPauschaleEligible. Each rule method is static and reads only the patient's
 * recorded Leistungen for the quarters held in RuleContext. It returns true when the condition in
 * its @Rule name holds, while @RuleRequirement lists the quarters the rule draws on.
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

import java.util.Arrays;

@Rules(RuleCategory.PAUSCHALEN)
public class PauschaleRules {

    /**
     * Predicate built from the single suffix "48"; hasGruppe48 hands it to the context to test the
     * practice's Fachgruppen.
     */
    private static final LanrSuffixPredicate gruppe48 = new LanrSuffixPredicate("48");

    @RulePrerequisite
    public static boolean hasGruppe48(RuleContext ctx) {
        return ctx.hasMatchingFachgruppe(gruppe48);
    }

    @RulePrerequisite
    public static boolean isPauschaleEligible(RuleContext ctx, Patient patient) {
        // Both conditions must hold: isHzvPatientInBillingQuartal must report true while
        // isHzvPatient reports false, otherwise the method returns false.
        return ctx.isHzvPatientInBillingQuartal(patient) && !ctx.isHzvPatient(patient);
    }

    @Rule(
            name = "Konsiliarpauschale (12210) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01600|01601"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean konsiliarNeben(RuleContext ctx, Patient patient, String pseudoGnr) {
        // True only when the code passed as pseudoGnr and 12210 both appear in the billing
        // quarter, so the result depends on which code the caller supplies.
        return patient.hasLeistung(pseudoGnr, ctx.billingQuartal)
                && patient.hasLeistung("12210", ctx.billingQuartal);
    }

    @Rule(
            name = "Grundpauschale für Fachärzte für Laboratoriumsmedizin, Mikrobiologie und Infektionsepidemiologie, Transfusionsmedizin und ermächtigte Fachwissenschaftler der Medizin bei Probeneinsendungen (12220) im Behandlungsfall nicht neben der 01700, 01701 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "12220"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean grundpauschaleLabor(RuleContext ctx, Patient patient) {
        // The pipe-separated string is passed to hasLeistung as one argument, in the same form as
        // the gnr attributes, and 12220 must also be present in the billing quarter.
        return patient.hasLeistung("01700|01701", ctx.billingQuartal)
                && patient.hasLeistung("12220", ctx.billingQuartal);
    }

    @Rule(
            name = "Grundpauschale für Vertragsärzte aus nicht in der Nr. 12220 aufgeführten Arztgruppen bei Probeneinsendung (12225) im Behandlungsfall nicht neben der 01700, 01701 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "12225"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean grundpauschaleVertrag(RuleContext ctx, Patient patient) {
        // Same shape as grundpauschaleLabor, but it targets 12225 instead of 12220.
        return patient.hasLeistung("01700|01701", ctx.billingQuartal)
                && patient.hasLeistung("12225", ctx.billingQuartal);
    }

    @Rule(
            name = "Zuschlag zu den GOPs 01724 bis 01727 für die Befundübermittlung an die Eltern (01728) nur viermal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01728"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean befundZuschlagLimit(RuleContext ctx, Patient patient) {
        // The first check looks only at the billing quarter, while the other two span all four
        // quarters. The count must exceed 4, so 01728 entries of 2, 1, 1 and 1 give 5 > 4 and the
        // rule fires, while 4 in total does not.
        return patient.hasLeistung("01728", ctx.billingQuartal)
                && patient.hasLeistung("01724|01725|01726|01727",
                        Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
                && patient.getLeistungCount("01728",
                        Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 4;
    }

    @Rule(
            name = "Zuschlag zu den GOPs 01724 bis 01727 für die Befundübermittlung an die Eltern (01728) ohne abgerechnete Laboruntersuchungen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01728"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean befundZuschlagOhneLabor(RuleContext ctx, Patient patient) {
        // Only flags the case for review: it fires when 01728 is billed but none of 01724–01727 is
        // found, and it searches only the billing quarter, not the four quarters used by
        // befundZuschlagLimit.
        return patient.hasLeistung("01728", ctx.billingQuartal)
                && !patient.hasLeistung("01724|01725|01726|01727", ctx.billingQuartal);
    }
}
