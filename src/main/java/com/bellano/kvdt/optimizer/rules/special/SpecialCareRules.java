/*
 * Special-care billing checks written as static predicates over RuleContext and Patient, all
 * scoped to ctx.billingQuartal. The two immunotherapy supplement rules fill the passed Action's
 * APK from the billed base service before returning true. The three PCR-swab rules are marked
 * daily and restrict their checks to the given Date. The @RulePrerequisite is the same
 * three-condition test used by the flat-rate rules.
 */
package com.bellano.kvdt.optimizer.rules.special;

import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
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

@Rules(RuleCategory.SPEZIELLE_VERSORGUNGSBEREICHE)
public class SpecialCareRules {
  @RulePrerequisite
  public static boolean isBavarianPatient(RuleContext ctx, Patient patient) {
    return ctx.isHzvPatientInBillingQuartal(patient) && !ctx.isHzvPatient(patient) && ctx.isKv("Bayern");
  }

  @Rule(
      name = "Zuschlag zur 30130 (97142) bei geeignetem Verfahren zur Terminerinnerung bei spezifischer Immuntherapie möglich.",
      action = ActionType.UEBERPRUEFEN,
      gnr = "97142"
  )
  @RuleRequirement(Quartale.AQ)
  public static boolean applyImmuntherapyFeeSupplement(RuleContext ctx, Patient patient, Action action) {
    // 97142 is checked first, so a quarter that already carries it returns false even when 30130
    // is billed. Otherwise the APK is copied from the first 30130 entry, which ties the suggested
    // supplement to that service.
    if (patient.hasLeistung("97142", ctx.billingQuartal)) {
      return false;
    } else if (patient.hasLeistung("30130", ctx.billingQuartal)) {
      action.setAPK(new APK(patient.getLeistung("30130", 1L, ctx.billingQuartal)));
      return true;
    }
    return false;
  }

  @Rule(
      name = "Zuschlag zur 30131 (97142A) bei geeignetem Verfahren zur Terminerinnerung bei spezifischer Immuntherapie möglich.",
      action = ActionType.UEBERPRUEFEN,
      gnr = "97142A"
  )
  @RuleRequirement(Quartale.AQ)
  public static boolean applyImmuntherapyFeeSupplementB(RuleContext ctx, Patient patient, Action action) {
    // Mirrors the 97142 rule, with 30131 as the base service and 97142A as the supplement. The APK
    // again comes from the first billed 30131.
    if (patient.hasLeistung("97142A", ctx.billingQuartal)) {
      return false;
    } else if (patient.hasLeistung("30131", ctx.billingQuartal)) {
      action.setAPK(new APK(patient.getLeistung("30131", 1L, ctx.billingQuartal)));
      return true;
    }
    return false;
  }

  @Rule(
      name = "Abstrichentnahme (PCR-Test) im Hausbesuch (98051) ohne Hausbesuch",
      action = ActionType.NACHTRAGEN,
      gnr = "01410",
      daily = true
  )
  @RuleRequirement(Quartale.AQ)
  public static boolean pcrSwabHomeVisit(RuleContext ctx, Patient patient, Date date) {
    // Both lookups take the date, so 98051 on a day without 01410 fires for that day. A 01410
    // billed on a different day of the quarter does not prevent it.
    return patient.hasLeistung("98051",ctx.billingQuartal, date) && !patient.hasLeistung("01410", ctx.billingQuartal, date);
  }

  @Rule(
      name = "Abstrichentnahme (PCR-Test) bei Mitbesuch (98052) ohne Mitbesuch",
      action = ActionType.NACHTRAGEN,
      gnr = "01413",
      daily = true
  )
  @RuleRequirement(Quartale.AQ)
  public static boolean pcrSwabAccompanyingVisit(RuleContext ctx, Patient patient, Date date) {
    // Same per-day pairing as the home-visit rule: 98052 on a date that lacks 01413 makes the rule
    // add 01413 for that date.
    return patient.hasLeistung("98052",ctx.billingQuartal, date) && !patient.hasLeistung("01413", ctx.billingQuartal, date);
  }

  @Rule(
      name = "Abstrichentnahme (PCR-Test) im Hausbesuch und Abstrichentnahme (PCR-Test) bei Mitbesuch am Behandlungstag nicht nebeneinander abrechenbar",
      action = ActionType.UEBERPRUEFEN,
      gnr = "98051/98052",
      daily = true
  )
  @RuleRequirement(Quartale.AQ)
  public static boolean pcrSwabVisitConflict(RuleContext ctx, Patient patient, Date date) {
    // both codes billed on the same day conflict with each other
    return patient.hasLeistung("98051",ctx.billingQuartal, date) && patient.hasLeistung("98052", ctx.billingQuartal, date);
  }
}
