/*
 * Checks billing of DMP co-treatment code 99226 against referral slips in Baden-Württemberg, with
 * the same region and patient prerequisites as the other billing rule sets. One rule flags 99226
 * billed without a referral; the other suggests 99226 when a referral and a matching diagnosis
 * exist but the code is missing.
 */
package com.bellano.kvdt.optimizer.rules.billing;

import com.bellano.kvdt.importer.ContainerType;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Quartale;

@Rules(RuleCategory.DMP)
public class DmpRules2 {

    @RulePrerequisite
    public static boolean isBadenWuerttemberg(RuleContext context) {
        return context.isKv("Baden-Württemberg");
    }

    @RulePrerequisite
    public static boolean isEligiblePatient(RuleContext context, Patient patient) {
        return context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient);
    }

    /**
     * Quarter-level check without a date: true when 99226 appears anywhere in the billing quarter
     * but that quarter has no referral Schein.
     */
    @Rule(name = "Mitbehandlung i. S. von DMP (99226) nur auf Überweisungsschein abrechenbar",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99226")
    @RuleRequirement(Quartale.AQ)
    public static boolean dmpCoTreatmentRequiresReferral(RuleContext context, Patient patient) {
        return patient.hasLeistung("99226", context.billingQuartal)
                && !patient.hasScheinArt(ContainerType.UEBERWEISUNG, context.billingQuartal);
    }

    @Rule(name = "Mitbehandlung i. S. von DMP (99226) bei eingeschriebenen DMP Patienten möglich",
          action = ActionType.POTENTIAL,
          gnr = "99226")
    @RuleRequirement(Quartale.AQ)
    public static boolean dmpCoTreatmentPossibleForEnrolled(RuleContext context, Patient patient) {
        // Reported as potential only when 99226 is absent, a referral exists, and a diagnosis
        // matching E10 to E14 or O24 is present with marker "G"; for example, a referral plus an
        // E11 diagnosis marked G and no 99226 yields true, while a patient already billed 99226
        // never qualifies.
        return !patient.hasLeistung("99226", context.billingQuartal)
                && patient.hasScheinArt(ContainerType.UEBERWEISUNG, context.billingQuartal)
                && patient.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14|O24", "G", context.billingQuartal);
    }
}
