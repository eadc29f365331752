/*
 * Proposes hygiene surcharge 11215 for practices whose specialty group matches LANR suffix 22. It
 * applies only to non-HzV patients with one of the codes 11210, 11211 or 11212 in the billing
 * quarter.
 */
package com.bellano.kvdt.optimizer.rules.zuschlag.hygiene;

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

@Rules(RuleCategory.ZUSCHLAG)
public class HygieneSurcharge {

  private static final LanrSuffixPredicate baseGroup = new LanrSuffixPredicate("22");
  /**
   * The prerequisite and the rule share this constant, so both test the same codes.
   */
  private static final String hygieneGnrs = "11210|11211|11212";

  @RulePrerequisite
  public static boolean hasBaseGroup(RuleContext context) {
    return context.hasMatchingFachgruppe(baseGroup);
  }

  @RulePrerequisite
  public static boolean isHygienePrerequisite(RuleContext context, Patient patient) {
    // Excludes HzV patients before checking that a hygiene code is present.
    return !context.isHzvPatient(patient) && patient
        .hasLeistung(hygieneGnrs, context.billingQuartal);
  }

  @Rule(name = "Hygienezuschlag zu den Gebührenordnungspositionen 11210 bis 11212 (11215)",
      action = ActionType.NACHTRAGEN, gnr = "11215"
  )
  @RuleRequirement(Quartale.AQ)
  public static boolean check11215Hygiene(RuleContext context, Patient patient) {
    // Repeats the hygiene-code check from the prerequisite, so the rule's result holds on its own.
    // An existing 11215 returns false.
    return !patient.hasLeistung("11215", context.billingQuartal) && patient
        .hasLeistung(hygieneGnrs, context.billingQuartal);
  }

}
