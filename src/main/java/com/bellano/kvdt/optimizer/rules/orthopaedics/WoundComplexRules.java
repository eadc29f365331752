/*
 * Checks billing of the orthopaedic wound complex 18340 against a once-per-quarter limit, same-day
 * and quarter-wide exclusions, and a minimum number of contacts. Prerequisites gate the rules on
 * the practice Fachgruppe and on a patient filter that needs a code starting with "18" in the
 * billing quarter. Every rule then reads the patient's codes for the billing quarter only.
 */
package com.bellano.kvdt.optimizer.rules.orthopaedics;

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

import java.util.Date;

@Rules(RuleCategory.WUNDEN)
public class WoundComplexRules {
    /**
     * Used twice: by the Fachgruppe prerequisite and as the filter passed to getAPKCount in the
     * contact rule, so changing the suffixes affects both.
     */
    private static final LanrSuffixPredicate prerequisiteCodes = new LanrSuffixPredicate("10", "12");

    @RulePrerequisite
    public static boolean isPrerequisiteMet(RuleContext context) {
        return context.hasMatchingFachgruppe(prerequisiteCodes);
    }

    @RulePrerequisite
    public static boolean isPatientEligible(RuleContext context, Patient patient) {
        return context.isHzvPatientInBillingQuartal(patient)
                && !context.isHzvPatient(patient)
                && patient.hasLeistungBeginntMit("18", context.billingQuartal);
    }

    @Rule(
            name = "Wundbehandlungskomplex Orthopädie (18340) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "18340"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hasRepeatedComplex(RuleContext context, Patient patient) {
        // No separate presence test is needed, since a count above 1 already implies 18340 is
        // billed; e.g. two entries give 2 > 1, so true.
        return patient.getLeistungCount("18340", context.billingQuartal) > 1;
    }

    @Rule(
            name = "Wundbehandlungskomplex Orthopädie (18340) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02300|02301|02302|02312|02313",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hasSameDayConflict(RuleContext context, Patient patient, String gnr, Date tag) {
        // The partner code arrives as the gnr argument, not as a literal. The method therefore
        // checks whatever code its caller supplies, while the annotation's gnr holds the
        // '|'-joined list of five codes.
        return patient.hasLeistung("18340", context.billingQuartal, tag)
                && patient.hasLeistung(gnr, context.billingQuartal, tag);
    }

    @Rule(
            name = "Wundbehandlungskomplex Orthopädie (18340) am Behandlungstag nicht neben 31614-31621 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "18340",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hasSameDayConflictWithCodeRange(RuleContext context, Patient patient, Date tag) {
        // The range 31614–31621 from the rule name is spelled out code by code in one '|'-joined
        // string.
        return patient.hasLeistung("18340", context.billingQuartal, tag)
                && patient.hasLeistung("31614|31615|31616|31617|31618|31619|31620|31621",
                context.billingQuartal, tag);
    }

    @Rule(
            name = "Wundbehandlungskomplex Orthopädie (18340) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02310|02311|02340|02341|02350|02360|18310|18311|18320|18330|18700|30214"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hasCaseConflict(RuleContext context, Patient patient, String gnr) {
        // Quarter-wide counterpart of the same-day rule; it again takes the partner code from its
        // gnr parameter.
        return patient.hasLeistung("18340", context.billingQuartal)
                && patient.hasLeistung(gnr, context.billingQuartal);
    }

    @Rule(
            name = "Wundbehandlungskomplex Orthopädie (18340) erfordert mind. 5 Arzt-Patienten-Kontakte im Behandlungsfall",
            action = ActionType.UEBERPRUEFEN,
            gnr = "18340"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hasTooFewContacts(RuleContext context, Patient patient) {
        return patient.hasLeistung("18340", context.billingQuartal)
                && patient.getAPKCount(false, context.billingQuartal, prerequisiteCodes) < 5;
    }
}
