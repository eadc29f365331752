/*
 * Adds the radiology hygiene surcharge 24215 in the ZUSCHLAG category for the "62", "63" and "64"
 * group. Its gate excludes only HZV patients. So, unlike PhysioSurcharge, the check for a base
 * code sits inside the rule itself rather than in a prerequisite.
 */
package com.bellano.kvdt.optimizer.rules.radiology;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;

@Rules(RuleCategory.ZUSCHLAG)
public class HygieneSurcharge {

  private static final LanrSuffixPredicate codeGroup =
      new LanrSuffixPredicate("62", "63", "64");

  @RulePrerequisite
  public static boolean matchesGroup(RuleContext ctx) {
    return ctx.hasMatchingFachgruppe(codeGroup);
  }

  @RulePrerequisite
  public static boolean isNotExcluded(RuleContext ctx, Patient patient) {
    // This gate has no base-code condition, so every non-HZV patient in a matching context reaches
    // the rule.
    return !ctx.isHzvPatient(patient);
  }

  @Rule(
      name = "Hygienezuschlag zu den Gebührenordnungspositionen 24210 bis 24212 (24215)",
      action = ActionType.NACHTRAGEN,
      gnr = "24215")
  @RuleRequirement(Quartale.AQ)
  public static boolean lacksHygieneSurcharge(RuleContext ctx, Patient patient) {
    // True only when some base code from 24210 to 24212 is present and 24215 is not. For example,
    // a patient with 24211 and no 24215 returns true, while a patient with no base code returns
    // false.
    return patient.hasLeistung("24210|24211|24212", ctx.billingQuartal)
        && !patient.hasLeistung("24215", ctx.billingQuartal);
  }
}
