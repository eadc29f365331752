/*
 * Flags cataract operations and lens or material cost codes that appear on the same day without
 * their counterpart, for review, in Baden-Württemberg only. Each daily rule receives one code from
 * its gnr list and a date, and checks that date within the billing quarter. The rules come in
 * mirrored pairs: operation without cost, then cost without operation, first for lens cost and
 * then for material cost.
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

import java.util.Date;

/**
 * Prüfregeln zur Abrechnung von Katarakt-Operationen und Linsenkosten.
 *
 * <p>Diese Regeln gelten nur für Baden-Württemberg.</p>
 * <hr>
 * <p>
 *     This rule set checks the billing of cataract surgeries and related lens costs.
 * </p>
 * <p>
 *     This rule only applies to Baden-Württemberg.
 * </p>
 */
@Rules(RuleCategory.PAUSCHALEN)
public class CataractLensRules {

    /**
     * Region gate for the whole rule set; the rules below also repeat this isKv check themselves.
     */
    @RulePrerequisite
    public static boolean isBadenWuerttemberg(RuleContext context) {
        return context.isKv("Baden-Württemberg");
    }

    /**
     * Passes only when isHzvPatientInBillingQuartal is true and isHzvPatient is false; both
     * conditions must hold.
     */
    @RulePrerequisite
    public static boolean isEligiblePatient(RuleContext context, Patient patient) {
        return context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient);
    }

    /**
     * For each listed operation code and date, flags the day if that code was billed but no lens
     * cost code was; for example, 31350 on a day without 99001 returns true.
     */
    @Rule(name = "Katarakt OP ohne Kosten für Linse.",
          action = ActionType.UEBERPRUEFEN,
          gnr = "31350|31351|31331|31332|31333",
          daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean cataractSurgeryWithoutLensCost(RuleContext context, Patient patient, String ziffer, Date date) {
        // Returns false for any other KV, whatever the prerequisites returned.
        if (!context.isKv("Baden-Württemberg")) return false;
        // Lens cost is matched with hasLeistungBeginntMit, while the operation is looked up with
        // hasLeistung for the single code passed in.
        return patient.hasLeistung(ziffer, context.billingQuartal, date)
                && !patient.hasLeistungBeginntMit("99001", context.billingQuartal, date);
    }

    /**
     * Mirror of the rule above: a 99001 entry on a date with none of the five operation codes is
     * flagged.
     */
    @Rule(name = "Kosten für Linse ohne Katarakt OP.",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99001",
          daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean lensCostWithoutCataractSurgery(RuleContext context, Patient patient, String ziffer, Date date) {
        if (!context.isKv("Baden-Württemberg")) return false;
        return patient.hasLeistung(ziffer, context.billingQuartal, date)
                && !patient.hasLeistung("31350|31351|31331|31332|31333", context.billingQuartal, date);
    }

    /**
     * Same pattern as the lens rule, with material cost codes 99331 or 99333 in place of 99001.
     */
    @Rule(name = "Katarakt OP ohne Materialkosten",
          action = ActionType.UEBERPRUEFEN,
          gnr = "31350|31351|31331|31332|31333",
          daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean cataractSurgeryWithoutMaterialCost(RuleContext context, Patient patient, String ziffer, Date date) {
        if (!context.isKv("Baden-Württemberg")) return false;
        return patient.hasLeistung(ziffer, context.billingQuartal, date)
                && !patient.hasLeistungBeginntMit("99331|99333", context.billingQuartal, date);
    }

    @Rule(name = "Materialkosten ohne Katarakt OP.",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99331|99333",
          daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean materialCostWithoutCataractSurgery(RuleContext context, Patient patient, String ziffer, Date date) {
        if (!context.isKv("Baden-Württemberg")) return false;
        // These are the same five alternatives used as gnr by the operation-side rules, so each
        // pair stays symmetric only while both lists match.
        return patient.hasLeistung(ziffer, context.billingQuartal, date)
                && !patient.hasLeistung("31350|31351|31331|31332|31333", context.billingQuartal, date);
    }
}
