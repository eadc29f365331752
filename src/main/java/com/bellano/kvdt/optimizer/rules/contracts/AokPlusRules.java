/*
 * Groups Thüringen billing checks for AOK PLUS special contracts. Prerequisite methods test the KV
 * region, the patient's Hzv status and the institution code. Rule methods look at the billing
 * quarter and flag three cases: the listed CARDIO Plus GNRs; CRP code 99286 billed for a patient
 * whose IK is not in the list, or under a LANR suffix other than 01, 02 or 03; and 99286 billed
 * more than once on one date. All methods are static and share only the constant IK string.
 */
package com.bellano.kvdt.optimizer.rules.contracts;

import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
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

@Rules(RuleCategory.SONDERVERTRAEGE)
public class AokPlusRules {

    // Institution codes (IK) of the AOK PLUS
    private static final String aokPlusIks = "105998018|105810615|"
            + "106098317|106198615|"
            + "107299005|107799614|"
            + "107999013|108299314";

    @RulePrerequisite
    public static boolean isThueringen(RuleContext context) {
        return context.isKv("Thüringen");
    }

    /**
     * Same Hzv pair as isCoveredPatient, narrowed to patients whose IK matches the pipe-separated
     * aokPlusIks string handed to hasIk.
     */
    @RulePrerequisite
    public static boolean isAokPlusInsured(RuleContext context, Patient inPatient) {
        return context.isHzvPatientInBillingQuartal(inPatient)
                && !context.isHzvPatient(inPatient)
                && inPatient.hasIk(aokPlusIks);
    }

    @RulePrerequisite
    public static boolean isCoveredPatient(RuleContext context, Patient inPatient) {
        return context.isHzvPatientInBillingQuartal(inPatient)
                && !context.isHzvPatient(inPatient);
    }

    @Rule(name = "AOK CARDIO Plus seit 01.07.2023 nicht mehr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "99300|99301|99303|99304|99305|99306|99308|99308D")
    @RuleRequirement({Quartale.AQ})
    public static boolean matchesGnr(RuleContext context, Patient inPatient, String gnr) {
        // Only the billing quarter is searched for the given gnr, so a CARDIO Plus code billed in
        // earlier quarters returns false here.
        return inPatient.hasLeistung(gnr, context.billingQuartal);
    }

    @Rule(name = "Messung des quantitativen C-reaktiven Proteins (CRP) mittels Point-of-Care-Testgeräten (99286) nur bei Versicherten der AOK PLUS abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "99286")
    @RuleRequirement({Quartale.AQ})
    public static boolean isCrpBilledOutsideAokPlus(RuleContext context, Patient inPatient) {
        // Tests the IK directly rather than through isAokPlusInsured, so any edit to aokPlusIks
        // changes both this rule and that prerequisite.
        return inPatient.hasLeistung("99286", context.billingQuartal)
                && !inPatient.hasIk(aokPlusIks);
    }

    @Rule(name = "Messung des quantitativen C-reaktiven Proteins (CRP) mittels Point-of-Care-Testgeräten (99286) nur von Hausärzten abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "99286")
    @RuleRequirement({Quartale.AQ})
    public static boolean flagCrpNonPhysician(RuleContext context, Patient inPatient, Action action) {
        // 99286 billed under a LANR whose suffix is not 01, 02 or 03
        if (inPatient.hasLeistung("99286", context.billingQuartal, new LanrSuffixPredicate("01", "02", "03").negate())) {
            // The negated suffix predicate is built a second time to pick the entry attached as
            // APK, so a change to the allowed suffixes must be made in both calls before true is
            // returned.
            action.setAPK(new APK(inPatient.getLeistung("99286", 1L, context.billingQuartal, new LanrSuffixPredicate("01", "02", "03").negate())));
            return true;
        }
        return false;
    }

    @Rule(name = "Messung des quantitativen C-reaktiven Proteins (CRP) mittels Point-of-Care-Testgeräten (99286) je Versicherten max. 1x am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "99286",
            daily = true
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isCrpRepeatedDaily(RuleContext context, Patient inPatient, Date inDate) {
        // Counts 99286 entries on inDate within the billing quarter: one entry gives 1 > 1, false,
        // and two on the same date give 2 > 1, true.
        return inPatient.getLeistungCountFromDate("99286", context.billingQuartal, inDate) > 1;
    }
}
