/*
 * Flags wound-treatment code 10330 for removal. Each rule method carries action ENTFERNEN and
 * returns true when 10330 is billed more than once, or appears alongside a conflicting code on the
 * same day or in the same quarter. The two prerequisite methods gate the rules, first by
 * specialist group and then per patient. Every check reads ctx.billingQuartal, so results only
 * ever reflect that one quarter.
 */
package com.bellano.kvdt.optimizer.rules.dermatology;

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
public class WundenRules {

    /**
     * Built once and shared by every call to isRuleActive.
     */
    private static final LanrSuffixPredicate leistungsgruppe = new LanrSuffixPredicate("21");

    @RulePrerequisite
    public static boolean isRuleActive(RuleContext ctx) {
        return ctx.hasMatchingFachgruppe(leistungsgruppe);
    }

    /**
     * A patient qualifies only when three things hold. ctx.isHzvPatientInBillingQuartal must be
     * true, ctx.isHzvPatient must be false, and some service in the billing quarter must begin
     * with "10", as 10330 itself does.
     */
    @RulePrerequisite
    public static boolean isRuleActiveForPatient(final RuleContext ctx, final Patient patient) {
        return (ctx.isHzvPatientInBillingQuartal(patient))
                && !ctx.isHzvPatient(patient)
                && patient.hasLeistungBeginntMit("10", ctx.billingQuartal);
    }

    // 10330
    @Rule(
            name = "Behandlungskomplex einer ausgedehnten offenen Wunde (10330) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN, gnr = "10330")
    @RuleRequirement(Quartale.AQ)
    public static boolean isBilledMoreThanOnce(final RuleContext ctx, final Patient patient) {
        // One 10330 gives count 1 and passes; a second in the quarter makes the count 2 and the
        // rule fires.
        return patient.getLeistungCount("10330", ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "Behandlungskomplex einer ausgedehnten offenen Wunde (10330) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "02312|02313", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsSameDay(final RuleContext ctx, final Patient patient, final String linked, final Date date) {
        // Both codes must fall on the given date; 10330 on one day and 02312 on another leaves
        // this false. The linked code is looked up exactly as the literal 10330 is.
        return patient.hasLeistung("10330", ctx.billingQuartal, date) && patient.hasLeistung(linked, ctx.billingQuartal, date);
    }

    @Rule(
            name = "Behandlungskomplex einer ausgedehnten offenen Wunde (10330) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "02300|02301|02302|02310|02311|02340|02341|02350|02360|10320|10322|10324|10340|10342|30214")
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsInCase(final RuleContext ctx, final Patient patient, final String linked) {
        // Unlike the daily rule, there is no date argument, so the two codes may sit on different
        // days of the quarter.
        return patient.hasLeistung("10330", ctx.billingQuartal) && patient.hasLeistung(linked, ctx.billingQuartal);
    }

}
