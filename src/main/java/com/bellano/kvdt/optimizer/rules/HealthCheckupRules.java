/*
 * Flags 01745 for removal when 01732 is also billed in the same billing quarter. It applies only
 * to patients who pass the same Hzv-based prerequisite used by the geriatric and home-visit rules.
 * Being a single quarter-level check, it has no daily variant and reads no earlier quarters.
 */
package com.bellano.kvdt.optimizer.rules;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.misc.Quartale;

@Rules(RuleCategory.VORSORGE)
public class HealthCheckupRules {

    @RulePrerequisite
    public static boolean prerequisiteMet(RuleContext ctx, Patient patient) {
        return (ctx.isHzvPatientInBillingQuartal(patient) && !ctx.isHzvPatient(patient));
    }

    @Rule(
            name = "Gesundheitsuntersuchung bei Erwachsenen ab dem vollendeten 18. Lebensjahr gemäß der Gesundheitsuntersuchungs-Richtlinie (01732) im Behandlungsfall nicht neben der 01745 abrechenbar",
    action = ActionType.ENTFERNEN,
            gnr = "01745"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean healthCheckupConflict(RuleContext ctx, Patient patient) {
        // Both codes are looked up in the billing quarter as a whole, not per day, so a 01732 on
        // any date in the quarter causes 01745 to be flagged.
        return patient.hasLeistung("01745", ctx.billingQuartal)
                && patient.hasLeistung("01732", ctx.billingQuartal);
    }
}
