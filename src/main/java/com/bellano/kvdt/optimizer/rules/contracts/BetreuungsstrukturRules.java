/*
 * Flags the care-structure codes 99018A, 99018B and 99018C when they are billed in the billing
 * quarter. It applies in Thüringen to patients who pass the same Hzv prerequisite pair used by the
 * other contract rule classes.
 */
package com.bellano.kvdt.optimizer.rules.contracts;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Quartale;

@Rules(RuleCategory.SONDERVERTRAEGE)
public class BetreuungsstrukturRules {

    @RulePrerequisite
    public static boolean isThueringen(RuleContext context) {
        return context.isKv("Thüringen");
    }

    @RulePrerequisite
    public static boolean isCoveredPatient(RuleContext context, Patient inPatient) {
        // True only when isHzvPatientInBillingQuartal holds and isHzvPatient does not, so both
        // RuleContext answers must differ for a patient to qualify.
        return context.isHzvPatientInBillingQuartal(inPatient)
                && !context.isHzvPatient(inPatient);
    }

    @Rule(name = "Betreuungsstrukturverträge wurden gekündigt, 99018A, 99018B, 99018C nicht mehr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "99018A|99018B|99018C")
    @RuleRequirement({Quartale.AQ})
    public static boolean isBetreuungBilled(RuleContext context, Patient inPatient, String gnr) {
        // Only the billing quarter is checked, so these codes billed in earlier quarters raise
        // nothing.
        return inPatient.hasLeistung(gnr, context.billingQuartal);
    }

}
