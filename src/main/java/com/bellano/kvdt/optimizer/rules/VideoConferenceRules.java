/*
 * Limits the video case conference code 01443 with three rules. The first limits how many times it
 * is billed across four quarters, the second blocks it on a day alongside listed codes, and the
 * third requires a personal APK in recent quarters. Unlike the other rule classes, the
 * prerequisite here only excludes Hzv patients and does not check isHzvPatientInBillingQuartal.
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

import java.util.Arrays;
import java.util.Date;

@Rules(RuleCategory.HAUS_UND_HEIM)
public class VideoConferenceRules {

    @RulePrerequisite
    public static boolean prerequisiteMet(RuleContext ctx, Patient patient) {
        return !ctx.isHzvPatient(patient);
    }

    @Rule(
            name = "Videofallkonferenz mit den an der Versorgung des Patienten beteiligten Pflegefachkräften bzw. Pflegekräften (01443) nur dreimal im Krankheitsfall abrechenbar",
    action = ActionType.ENTFERNEN,
            gnr = "01443"
    )
    @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
    public static boolean videoConferenceLimit(RuleContext ctx, Patient patient) {
        // The count spans the current quarter and the three before it. Four occurrences, e.g. two
        // now and two in quartalMinus2, exceed 3 and trigger the rule, while exactly three do not.
        return patient.hasLeistung("01443", ctx.billingQuartal)
                && patient.getLeistungCount("01443", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 3;
    }

    @Rule(
            name = "Videofallkonferenz mit den an der Versorgung des Patienten beteiligten Pflegefachkräften bzw. Pflegekräften (01443) nicht neben 01442, 01758, 30210, 30706, 30948, 37120, 37320, 37400, 37720 und 37804 abrechenbar",
    action = ActionType.ENTFERNEN,
            gnr = "01443",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean videoConferenceOverlap(RuleContext ctx, Patient patient, Date day) {
        // Both lookups are limited to the same day, so an excluded code on another day of the
        // quarter does not count.
        return patient.hasLeistung("01443", ctx.billingQuartal, day)
                && patient.hasLeistung("01442|01758|30210|30706|30948|37120|37320|37400|37720|37804", ctx.billingQuartal, day);
    }

    @Rule(
            name = "Videofallkonferenz mit den an der Versorgung des Patienten beteiligten Pflegefachkräften bzw. Pflegekräften (01443) ohne persönlichen APK.",
    action = ActionType.ENTFERNEN,
            gnr = "01443"
    )
    @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ })
    public static boolean videoConferenceWithoutApk(RuleContext ctx, Patient patient) {
        // Only three quarters are searched here, matching the AQ, VQ and VVQ requirement. The
        // first argument true is the same flag that the geriatric rules pass to their APK calls.
        return patient.hasLeistung("01443", ctx.billingQuartal)
                && !patient.hasAPK(true, Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2));
    }
}
