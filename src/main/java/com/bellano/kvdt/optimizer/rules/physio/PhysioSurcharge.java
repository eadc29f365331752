/*
 * Adds the hygiene surcharge 27215 in the ZUSCHLAG category for the "57" group. Two prerequisites
 * must pass first: the context must match the predicate, and the patient must not be an HZV
 * patient and must have a base code 27210, 27211 or 27212 in the quarter. After that, the single
 * rule asks for 27215 to be added when it is missing.
 */
package com.bellano.kvdt.optimizer.rules.physio;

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
public class PhysioSurcharge {

  private static final LanrSuffixPredicate codeGroup =
      new LanrSuffixPredicate("57");
  /**
   * The base codes, shared by the prerequisite and the rule so that both test the same set.
   */
  private static final String physioBaseCodes = "27210|27211|27212";

  @RulePrerequisite
  public static boolean matchesGroup(RuleContext ctx) {
    return ctx.hasMatchingFachgruppe(codeGroup);
  }

  @RulePrerequisite
  public static boolean isNotExcludedWithBase(RuleContext ctx, Patient patient) {
    // Unlike PhysioFlatRate, this gate does not call isHzvPatientInBillingQuartal; it only
    // excludes isHzvPatient.
    return !ctx.isHzvPatient(patient)
        && patient.hasLeistung(physioBaseCodes, ctx.billingQuartal);
  }

  @Rule(
      name = "Hygienezuschlag zu den Gebührenordnungspositionen 27210 bis 27212 (27215)",
      action = ActionType.NACHTRAGEN,
      gnr = "27215")
  @RuleRequirement(Quartale.AQ)
  public static boolean lacksPhysioHygieneSurcharge(RuleContext ctx, Patient patient) {
    // True when 27215 is absent and a base code is present. The second half repeats the
    // prerequisite's check.
    return !patient.hasLeistung("27215", ctx.billingQuartal)
        && patient.hasLeistung(physioBaseCodes, ctx.billingQuartal);
  }
}
