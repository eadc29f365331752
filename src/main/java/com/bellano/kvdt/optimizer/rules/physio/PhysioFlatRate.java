/*
 * Holds the billing checks for physical and rehabilitative medicine codes (27xxx) in the
 * PAUSCHALEN category. Two @RulePrerequisite methods gate every rule: the context must match the
 * "57" predicate, and the patient must pass the HZV checks and have a code starting with "27" in
 * the billing quarter. Each @Rule method returns true on a repeat, a count over its limit, a
 * forbidden pairing, or a missing base code. Its annotation carries the action, the gnr and, for
 * daily rules, a Date to compare on. The methods share only the constant predicate and read only
 * from ctx.billingQuartal and the patient.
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

import java.util.Date;

@Rules(RuleCategory.PAUSCHALEN)
public class PhysioFlatRate {

  /**
   * Built once, from the single value "57", and read only by matchesGroup.
   */
  private static final LanrSuffixPredicate codeGroup =
      new LanrSuffixPredicate("57");

  @RulePrerequisite
  public static boolean matchesGroup(RuleContext ctx) {
    // Takes no patient, so the result depends on the context alone.
    return ctx.hasMatchingFachgruppe(codeGroup);
  }

  @RulePrerequisite
  public static boolean isEligibleForPhysio(RuleContext ctx, Patient patient) {
    // All three parts must hold: isHzvPatientInBillingQuartal true, isHzvPatient false, and some
    // code beginning with "27" in the billing quarter. Because && short-circuits, the code lookup
    // runs only after both context checks pass.
    return ctx.isHzvPatientInBillingQuartal(patient)
        && !ctx.isHzvPatient(patient)
        && patient.hasLeistungBeginntMit("27", ctx.billingQuartal);
  }

  @Rule(
      name =
          "Grundpauschale Physikalische und Rehabilitative Medizin 27210 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
      action = ActionType.ENTFERNEN,
      gnr = "27210")
  @RuleRequirement(Quartale.AQ)
  public static boolean isRepeated27210(RuleContext ctx, Patient patient) {
    // Counts 27210 across the whole billing quarter. A count of 2 gives 2 > 1, which is true; a
    // count of 0 or 1 gives false.
    return patient.getLeistungCount("27210", ctx.billingQuartal) > 1;
  }

  @Rule(
      name =
          "Grundpauschale Physikalische und Rehabilitative Medizin 27211 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
      action = ActionType.ENTFERNEN,
      gnr = "27211")
  @RuleRequirement(Quartale.AQ)
  public static boolean isRepeated27211(RuleContext ctx, Patient patient) {
    // Same count-above-one test as the 27210 rule, applied to 27211.
    return patient.getLeistungCount("27211", ctx.billingQuartal) > 1;
  }

  @Rule(
      name =
          "Grundpauschale Physikalische und Rehabilitative Medizin 27212 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
      action = ActionType.ENTFERNEN,
      gnr = "27212")
  @RuleRequirement(Quartale.AQ)
  public static boolean isRepeated27212(RuleContext ctx, Patient patient) {
    // Same count-above-one test, applied to 27212.
    return patient.getLeistungCount("27212", ctx.billingQuartal) > 1;
  }

  @Rule(
      name =
          "Grundpauschalen Physikalische und Rehabilitative Medizin (27210-27212) am Behandlungstag nicht neben der {gnr} abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "01436|01953",
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsDailyWithGnr(
      RuleContext ctx, Patient patient, Date date, String codes) {
    // Both lookups use the same date, so a partner code on one day and 27211 on another gives
    // false. Here codes comes in as a parameter rather than a literal, and the annotation lists
    // 01436 and 01953.
    return patient.hasLeistung(codes, ctx.billingQuartal, date)
        && patient.hasLeistung("27210|27211|27212", ctx.billingQuartal, date);
  }

  @Rule(
      name =
          "Grundpauschalen Physikalische und Rehabilitative Medizin (27210-27212) sind im Behandlungsfall nicht neben der {gnr} abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "01600|01601")
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsInCaseWithGnr(RuleContext ctx, Patient patient, String codes) {
    // The quarter-wide form of the daily check: no date is passed, so a partner code and a base
    // code on different days of the quarter still give true.
    return patient.hasLeistung(codes, ctx.billingQuartal)
        && patient.hasLeistung("27210|27211|27212", ctx.billingQuartal);
  }

  @Rule(
      name =
          "Zuschlag für die Physikalische und Rehabilitative Medizin Grundversorgung (PFG) (27220) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
      action = ActionType.ENTFERNEN,
      gnr = "27220")
  @RuleRequirement(Quartale.AQ)
  public static boolean isRepeated27220(RuleContext ctx, Patient patient) {
    // A second 27220 in the quarter gives true; a single one gives false.
    return patient.getLeistungCount("27220", ctx.billingQuartal) > 1;
  }

  @Rule(
      name =
          "Zuschlag zu der (PFG) (27222) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
      action = ActionType.ENTFERNEN,
      gnr = "27222")
  @RuleRequirement(Quartale.AQ)
  public static boolean isRepeated27222(RuleContext ctx, Patient patient) {
    // Same once-per-quarter count, for 27222.
    return patient.getLeistungCount("27222", ctx.billingQuartal) > 1;
  }

  @Rule(
      name =
          "Medikationszuschlag zur 27210 bis 27212 (27227) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
      action = ActionType.ENTFERNEN,
      gnr = "27227")
  @RuleRequirement(Quartale.AQ)
  public static boolean isRepeated27227(RuleContext ctx, Patient patient) {
    // Same once-per-quarter count, for 27227.
    return patient.getLeistungCount("27227", ctx.billingQuartal) > 1;
  }

  @Rule(
      name =
          "Medikationszuschlag zur 27210 bis 27212 (27227) nicht neben dem Zuschlag für die  Erstellung des Medikationsplans (01630) abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "27227")
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsWithMedicationPlan(RuleContext ctx, Patient patient) {
    // Checked across the whole quarter with no date, so 01630 and 27227 on different days still
    // give true. The annotation's gnr names 27227, not 01630.
    return patient.hasLeistung("01630", ctx.billingQuartal)
        && patient.hasLeistung("27227", ctx.billingQuartal);
  }

  @Rule(
      name = "Funktioneller Ganzkörperstatus (27310) ist nur ein Mal im Behandlungsfall abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "27310")
  @RuleRequirement(Quartale.AQ)
  public static boolean isRepeated27310(RuleContext ctx, Patient patient) {
    // Once-per-quarter count for 27310: a count of 2 returns true.
    return patient.getLeistungCount("27310", ctx.billingQuartal) > 1;
  }

  @Rule(
      name =
          "Funktioneller Ganzkörperstatus (27310) ist nicht am gleichen Tag neben bestimmten anderen Ziffern abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "27310",
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsDailyFunctional(RuleContext ctx, Patient patient, Date date) {
    // Same-day test of 27310 against a fixed list of twenty codes that ends with 27311.
    // conflictsDailyNeuro holds the mirror test, so 27310 and 27311 on one date make both methods
    // return true, one under each gnr.
    return patient.hasLeistung("27310", ctx.billingQuartal, date)
        && patient.hasLeistung(
            "01205|01207|01210|01212|01214|01216|01218|01711|01712|01713|01714|01715|01716|01717|01718|01719|01720|01723|01732|27311",
            ctx.billingQuartal,
            date);
  }

  @Rule(
      name =
          "Funktioneller Ganzkörperstatus (27310) ist im Behandlungsfall nicht neben den Ziffern 13250, 27332 oder 27333 abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "27310")
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsInCaseFunctional(RuleContext ctx, Patient patient) {
    // A quarter-wide pairing. The same pairs, seen from 27332 or 27333, are also tested by
    // conflictsInCaseFunctionalSet and conflictsInCaseSurcharge.
    return patient.hasLeistung("27310", ctx.billingQuartal)
        && patient.hasLeistung("13250|27332|27333", ctx.billingQuartal);
  }

  @Rule(
      name = "Klinisch-neurologische Basisdiagnostik (27311) ist nur ein Mal im Behandlungsfall abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "27311")
  @RuleRequirement(Quartale.AQ)
  public static boolean isRepeated27311(RuleContext ctx, Patient patient) {
    // Once-per-quarter count for 27311.
    return patient.getLeistungCount("27311", ctx.billingQuartal) > 1;
  }

  @Rule(
      name =
          "Klinisch-neurologische Basisdiagnostik (27311) ist nicht am gleichen Tag neben bestimmten anderen Ziffern abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "27311",
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsDailyNeuro(RuleContext ctx, Patient patient, Date date) {
    // Same-day test of 27311 against eleven codes, including 27310. Its list is shorter than the
    // one in conflictsDailyFunctional.
    return patient.hasLeistung("27311", ctx.billingQuartal, date)
        && patient.hasLeistung(
            "01711|01712|01713|01714|01715|01716|01717|01718|01719|01723|27310",
            ctx.billingQuartal,
            date);
  }

  @Rule(
      name =
          "Klinisch-neurologische Basisdiagnostik (27311) ist im Behandlungsfall nicht neben den Ziffern 13250, 22230, 27332 oder 27333 abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "27311")
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsInCaseNeuro(RuleContext ctx, Patient patient) {
    // Quarter-wide test. Compared with the 27310 list, this list adds 22230.
    return patient.hasLeistung("27311", ctx.billingQuartal)
        && patient.hasLeistung("13250|22230|27332|27333", ctx.billingQuartal);
  }

  @Rule(
      name = "Belastungs-Elektrokardiographie (Belastungs-EKG) (27321) ist höchstens 3 Mal im Behandlungsfall abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "27321")
  @RuleRequirement(Quartale.AQ)
  public static boolean isOverEkgLimit(RuleContext ctx, Patient patient) {
    // Up to three per quarter are allowed. A count of 3 gives false and a count of 4 gives true.
    return patient.getLeistungCount("27321", ctx.billingQuartal) > 3;
  }

  @Rule(
      name =
          "Belastungs-Elektrokardiographie (Belastungs-EKG) (27321) ist nicht am gleichen Tag wie die Ziffer 13251 abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "13251",
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsDailyEkg(RuleContext ctx, Patient patient, String codes, Date date) {
    // Here the parameters arrive as codes before date, the reverse of conflictsDailyWithGnr. The
    // annotation's gnr is the partner code 13251, not 27321.
    return patient.hasLeistung("27321", ctx.billingQuartal, date)
        && patient.hasLeistung(codes, ctx.billingQuartal, date);
  }

  @Rule(
      name =
          "Belastungs-Elektrokardiographie (Belastungs-EKG) (27321) ist im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar.",
      action = ActionType.ENTFERNEN,
      gnr = "03321|04321|13250|13545|17330|17332")
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsInCaseEkg(RuleContext ctx, Patient patient, String codes) {
    // Quarter-wide test of 27321 against the codes parameter. The annotation lists six partner
    // codes.
    return patient.hasLeistung("27321", ctx.billingQuartal)
        && patient.hasLeistung(codes, ctx.billingQuartal);
  }

  @Rule(
      name =
          "Aufzeichnung eines Langzeit-EKG von mindestens 18 Stunden Dauer (27322) ist nicht am gleichen Tag wie die Ziffern 03322, 04322 oder 13252 abrechenbar.",
      action = ActionType.ENTFERNEN,
      gnr = "03322|04322|13252",
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsDailyLongEcg(RuleContext ctx, Patient patient, String codes, Date date) {
    // Same-day test of 27322 against the codes parameter. The annotation's gnr lists the partner
    // codes, not 27322.
    return patient.hasLeistung("27322", ctx.billingQuartal, date)
        && patient.hasLeistung(codes, ctx.billingQuartal, date);
  }

  @Rule(
      name =
          "Aufzeichnung eines Langzeit-EKG von mindestens 18 Stunden Dauer (27322) ist im Behandlungsfall nicht neben den Ziffern 13250, 13545 abrechenbar.",
      action = ActionType.ENTFERNEN,
      gnr = "13250|13545")
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsInCaseLongEcg(RuleContext ctx, Patient patient, String codes) {
    // The quarter-wide counterpart of the daily long-term ECG test, against the codes parameter.
    return patient.hasLeistung("27322", ctx.billingQuartal)
        && patient.hasLeistung(codes, ctx.billingQuartal);
  }

  @Rule(
      name =
          "Computergestützte Auswertung eines kontinuierlich aufgezeichneten Langzeit-EKG von mindestens 18 Stunden Dauer (27323) ist nicht am gleichen Tag wie die Ziffern 03241, 04241 oder 13253 abrechenbar.",
      action = ActionType.ENTFERNEN,
      gnr = "27323",
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsDailyComputedEcg(RuleContext ctx, Patient patient, Date date) {
    // Unlike the 27322 rules, this one fixes its partner list in the method rather than taking a
    // codes parameter.
    return patient.hasLeistung("27323", ctx.billingQuartal, date)
        && patient.hasLeistung("03241|04241|13253", ctx.billingQuartal, date);
  }

  @Rule(
      name =
          "Computergestützte Auswertung eines kontinuierlich aufgezeichneten Langzeit-EKG von mindestens 18 Stunden Dauer (27323) ist im Behandlungsfall nicht neben den Ziffern 13250, 13545 abrechenbar.",
      action = ActionType.ENTFERNEN,
      gnr = "27323")
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsInCaseComputedEcg(RuleContext ctx, Patient patient) {
    // Quarter-wide test of 27323 against 13250 or 13545.
    return patient.hasLeistung("27323", ctx.billingQuartal)
        && patient.hasLeistung("13250|13545", ctx.billingQuartal);
  }

  @Rule(
      name =
          "Langzeit-Blutdruckmessung (27324) ist nicht am gleichen Tag wie die Ziffern 03324, 04324 oder 13254 abrechenbar.",
      action = ActionType.ENTFERNEN,
      gnr = "27324",
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsDailyBloodPressure(RuleContext ctx, Patient patient, Date date) {
    // Same-day test of 27324 against three fixed partner codes.
    return patient.hasLeistung("27324", ctx.billingQuartal, date)
        && patient.hasLeistung("03324|04324|13254", ctx.billingQuartal, date);
  }

  @Rule(
      name =
          "Langzeit-Blutdruckmessung (27324) ist im Behandlungsfall nicht neben den Ziffern 13250, 13545 abrechenbar.",
      action = ActionType.ENTFERNEN,
      gnr = "27324")
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsInCaseBloodPressure(RuleContext ctx, Patient patient) {
    // Quarter-wide test of 27324 against 13250 or 13545.
    return patient.hasLeistung("27324", ctx.billingQuartal)
        && patient.hasLeistung("13250|13545", ctx.billingQuartal);
  }

  @Rule(
      name =
          "Spirographische Untersuchung (27330) ist nicht am gleichen Tag wie die Ziffern 03330, 04330 oder 13255 abrechenbar.",
      action = ActionType.ENTFERNEN,
      gnr = "27330",
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsDailySpirometry(RuleContext ctx, Patient patient, Date date) {
    // Same-day test of 27330 against three fixed partner codes.
    return patient.hasLeistung("27330", ctx.billingQuartal, date)
        && patient.hasLeistung("03330|04330|13255", ctx.billingQuartal, date);
  }

  @Rule(
      name = "Spirographische Untersuchung (27330) ist im Behandlungsfall nicht neben der Ziffer 13250 abrechenbar.",
      action = ActionType.ENTFERNEN,
      gnr = "27330")
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsInCaseSpirometry(RuleContext ctx, Patient patient) {
    // Quarter-wide test of 27330 against the single code 13250.
    return patient.hasLeistung("27330", ctx.billingQuartal)
        && patient.hasLeistung("13250", ctx.billingQuartal);
  }

  @Rule(
      name =
          "Abklärung einer peripheren neuromuskulären Erkrankung (27331) ist im Behandlungfall höchstens zwei Mal abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "27331")
  @RuleRequirement(Quartale.AQ)
  public static boolean isOverNeuromuscularLimit(RuleContext ctx, Patient patient) {
    // Two per quarter are allowed. A count of 2 gives false and a third entry gives true.
    return patient.getLeistungCount("27331", ctx.billingQuartal) > 2;
  }

  @Rule(
      name =
          "Abklärung einer peripheren neuromuskulären Erkrankung (27331) ist nicht am gleichen Tag neben den Ziffern 04437 oder 16322 abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "27331",
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsDailyNeuromuscular(RuleContext ctx, Patient patient, Date date) {
    // Same-day test of 27331 against 04437 or 16322.
    return patient.hasLeistung("27331", ctx.billingQuartal, date)
        && patient.hasLeistung("04437|16322", ctx.billingQuartal, date);
  }

  @Rule(
      name =
          "Physikalisch-rehabilitative Diagnostik und Therapie bei Schädigungen der Strukturen und Funktionen (27332) ist nur ein Mal im Behandlungsfall abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "27332")
  @RuleRequirement(Quartale.AQ)
  public static boolean isRepeated27332(RuleContext ctx, Patient patient) {
    // Once-per-quarter count for 27332.
    return patient.getLeistungCount("27332", ctx.billingQuartal) > 1;
  }

  @Rule(
      name =
          "Physikalisch-rehabilitative Diagnostik und Therapie bei Schädigungen der Strukturen und Funktionen (27332) ist nicht am gleichen Tag wie die Ziffer 02350 abrechenbar.",
      action = ActionType.ENTFERNEN,
      gnr = "02350",
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsDailyDiagnostics02350(RuleContext ctx, Patient patient, Date date) {
    // The annotation's gnr is 02350, the partner code, while 27332 is the code checked first.
    return patient.hasLeistung("27332", ctx.billingQuartal, date)
        && patient.hasLeistung("02350", ctx.billingQuartal, date);
  }

  @Rule(
      name =
          "Physikalisch-rehabilitative Diagnostik und Therapie bei Schädigungen der Strukturen und Funktionen (27332) ist im Behandlungsfall nicht neben den Ziffern 27310 oder 27311 abrechenbar.",
      action = ActionType.ENTFERNEN,
      gnr = "27310|27311")
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsInCaseFunctionalSet(RuleContext ctx, Patient patient, String codes) {
    // Quarter-wide test of 27332 against the codes parameter. The annotation's gnr lists 27310 and
    // 27311.
    return patient.hasLeistung("27332", ctx.billingQuartal)
        && patient.hasLeistung(codes, ctx.billingQuartal);
  }

  @Rule(
      name =
          "Zuschlag zu der Gebührenordnungsposition 27332 für jede weitere Untersuchung und Behandlung (27333), erfordert als Zuschlag die Ansetzung der 27332",
      action = ActionType.NACHTRAGEN,
      gnr = "27332")
  @RuleRequirement(Quartale.AQ)
  public static boolean requiresBase27332(RuleContext ctx, Patient patient) {
    // True only when 27333 is present and none of 27332, 27310 or 27311 is. So 27333 together with
    // 27310 does not ask for 27332 to be added; conflictsInCaseSurcharge flags that pairing
    // instead.
    return patient.hasLeistung("27333", ctx.billingQuartal)
        && !patient.hasLeistung("27332|27310|27311", ctx.billingQuartal);
  }

  @Rule(
      name =
          "Zuschlag zu der Gebührenordnungsposition 27332 für jede weitere Untersuchung und Behandlung (27333), ist höchstens 3 Mal im Behandlungsfall abrechenbar.",
      action = ActionType.ENTFERNEN,
      gnr = "27333")
  @RuleRequirement(Quartale.AQ)
  public static boolean isOverSurchargeLimit(RuleContext ctx, Patient patient) {
    // Up to three per quarter are allowed. A count of 4 gives true.
    return patient.getLeistungCount("27333", ctx.billingQuartal) > 3;
  }

  @Rule(
      name =
          "Zuschlag zu der Gebührenordnungsposition 27332 für jede weitere Untersuchung und Behandlung (27333), ist im Behandlungsfall nicht neben den Ziffern 27310 oder 27311 abrechenbar.",
      action = ActionType.ENTFERNEN,
      gnr = "27333")
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsInCaseSurcharge(RuleContext ctx, Patient patient) {
    // Quarter-wide test of 27333 against 27310 or 27311.
    return patient.hasLeistung("27333", ctx.billingQuartal)
        && patient.hasLeistung("27310|27311", ctx.billingQuartal);
  }
}
