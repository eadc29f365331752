/*
 * Checks the radiology consult flat rates 24210 to 24212 in the PAUSCHALEN category. The same
 * two-step gate as the physio rules applies: the context must match a predicate built from "62",
 * "63" and "64", and the patient must pass the HZV checks and have a code starting with "24".
 * Three rules flag a repeat of one flat rate within the quarter. A fourth flags any flat rate that
 * appears alongside a visit code in the same quarter.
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

@Rules(RuleCategory.PAUSCHALEN)
public class ConsultFlatRate {

  /**
   * The predicate holds three values, so a context matching any one of the three groups may pass.
   */
  private static final LanrSuffixPredicate codeGroup =
      new LanrSuffixPredicate("62", "63", "64");

  @RulePrerequisite
  public static boolean matchesGroup(RuleContext ctx) {
    return ctx.hasMatchingFachgruppe(codeGroup);
  }

  @RulePrerequisite
  public static boolean isEligibleForConsult(RuleContext ctx, Patient patient) {
    // All three parts must hold, and && stops at the first one that fails. The prefix "24" covers
    // every code of the 24xxx block, not only the three flat rates.
    return ctx.isHzvPatientInBillingQuartal(patient)
        && !ctx.isHzvPatient(patient)
        && patient.hasLeistungBeginntMit("24", ctx.billingQuartal);
  }

  @Rule(
      name =
          "Konsiliarpauschale Radiologie 24210 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
      action = ActionType.ENTFERNEN,
      gnr = "24210")
  @RuleRequirement(Quartale.AQ)
  public static boolean isRepeated24210(RuleContext ctx, Patient patient) {
    // Counts 24210 across the quarter. A count of 2 returns true.
    return patient.getLeistungCount("24210", ctx.billingQuartal) > 1;
  }

  @Rule(
      name =
          "Konsiliarpauschale Radiologie 24211 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
      action = ActionType.ENTFERNEN,
      gnr = "24211")
  @RuleRequirement(Quartale.AQ)
  public static boolean isRepeated24211(RuleContext ctx, Patient patient) {
    // Same once-per-quarter count, for 24211.
    return patient.getLeistungCount("24211", ctx.billingQuartal) > 1;
  }

  @Rule(
      name =
          "Konsiliarpauschale Radiologie 24212 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
      action = ActionType.ENTFERNEN,
      gnr = "24212")
  @RuleRequirement(Quartale.AQ)
  public static boolean isRepeated24212(RuleContext ctx, Patient patient) {
    // Same once-per-quarter count, for 24212.
    return patient.getLeistungCount("24212", ctx.billingQuartal) > 1;
  }

  @Rule(
      name =
          "Konsiliarpauschale Radiologie (24210-24212) sind im Behandlungsfall nicht neben den Ziffern 01600, 01601, 01602 abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "01600|01601|01602")
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsWithVisitCodes(RuleContext ctx, Patient patient, String codes) {
    // Quarter-wide pairing with no date, so a visit code on one day and a flat rate on another
    // still give true. The partner list comes from the codes parameter; the annotation names
    // 01600, 01601 and 01602.
    return patient.hasLeistung(codes, ctx.billingQuartal)
        && patient.hasLeistung("24210|24211|24212", ctx.billingQuartal);
  }
}
