package com.bellano.kvdt.optimizer.rules.hzv.ikk;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;

/**
 * Each public static method is one rule that returns true when it applies to the patient, and to
 * the given date where the rule is daily. The quarters listed in RuleRequirement match those the
 * body reads, so AQ alone means only the billing quarter is consulted.
 */
@Rules(RuleCategory.HZV)
public class IkkClassicRules {

  /**
   * Every surgery rule in this group also needs a diagnosis matching "D22|T01" with "G" in the
   * billing quarter. Without it none of them fires, whatever the counts.
   */
  @RuleRequirement(Quartale.AQ)
  @Rule(
      name =
          "HzV IKK classic Kleinchirurgischer Eingriff I zweiter Eingriff (02300B) nur neben 02300 abrechenbar",
      action = ActionType.UEBERPRUEFEN,
      gnr = "02300B",
      daily = true,
      hzv = Hzv.BUNDESWEIT_IKK)
  public static boolean secondSurgeryNeedsFirst(RuleContext context, Patient patient, Date date) {
    // 02300B is matched as written, while 02300 goes through the IKK code mapping. The rule fires
    // when 02300B is on the date, the mapped 02300 is not on that same day, and the diagnosis
    // condition holds.
    return (patient.hasLeistung("02300B", context.billingQuartal, date))
        && !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("02300"), context.billingQuartal, date)
        && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
  }

  @RuleRequirement(Quartale.AQ)
  @Rule(
      name =
          "HzV IKK classic Kleinchirurgischer Eingriff I dritter Eingriff in 02300C umsetzen",
      action = ActionType.UEBERPRUEFEN,
      gnr = "02300|02300B",
      daily = true,
      hzv = Hzv.BUNDESWEIT_IKK)
  public static boolean thirdSmallSurgeryI(
      RuleContext context, Patient patient, String gnr, Date date) {
    // The count must equal 3 exactly, not be at least 3, so each surgery rule covers one position
    // only. A day with four entries trips the fourth-surgery rule and not this one. The same
    // pattern holds for the 4 and 5 checks in the rules below.
    return (patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr(gnr), context.billingQuartal, date) == 3)
        && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
  }

  @RuleRequirement(Quartale.AQ)
  @Rule(
      name =
          "HzV IKK classic Kleinchirurgischer Eingriff I vierter Eingriff in 02300D umsetzen",
      action = ActionType.UEBERPRUEFEN,
      gnr = "02300|02300B|02300C",
      daily = true,
      hzv = Hzv.BUNDESWEIT_IKK)
  public static boolean fourthSmallSurgeryI(
      RuleContext context, Patient patient, String gnr, Date date) {
    return (patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr(gnr), context.billingQuartal, date) == 4)
        && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
  }

  @RuleRequirement(Quartale.AQ)
  @Rule(
      name =
          "HzV IKK classic Kleinchirurgischer Eingriff I fünfter Eingriff in 02300E umsetzen",
      action = ActionType.UEBERPRUEFEN,
      gnr = "02300|02300B|02300C|02300D",
      daily = true,
      hzv = Hzv.BUNDESWEIT_IKK)
  public static boolean fifthSmallSurgeryI(
      RuleContext context, Patient patient, String gnr, Date date) {
    return (patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr(gnr), context.billingQuartal, date) == 5)
        && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
  }

  @RuleRequirement(Quartale.AQ)
  @Rule(
      name =
          "HzV IKK classic Kleinchirurgischer Eingriff II (02301) zweiter Eingriff in 02301B umsetzen",
      action = ActionType.UEBERPRUEFEN,
      gnr = "02301",
      daily = true,
      hzv = Hzv.BUNDESWEIT_IKK)
  public static boolean secondSmallSurgeryII(RuleContext context, Patient patient, Date date) {
    // Only 02301 itself is counted. A second 02301 on the same day makes the count 2 and triggers
    // the suggestion to use 02301B.
    return (patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("02301"), context.billingQuartal, date) == 2)
        && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
  }

  @RuleRequirement(Quartale.AQ)
  @Rule(
      name =
          "HzV IKK classic Kleinchirurgischer Eingriff II zweiter Eingriff (02301B) nur neben 02301 abrechenbar",
      action = ActionType.UEBERPRUEFEN,
      gnr = "02301B",
      daily = true,
      hzv = Hzv.BUNDESWEIT_IKK)
  public static boolean secondSurgeryIIOnlyWithFirst(RuleContext context, Patient patient, Date date) {
    // Mirrors secondSurgeryNeedsFirst: 02301B is matched as written and 02301 through the mapping.
    return (patient.hasLeistung("02301B", context.billingQuartal, date))
        && !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("02301"), context.billingQuartal, date)
        && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
  }

  @RuleRequirement(Quartale.AQ)
  @Rule(
      name =
          "HzV IKK classic Kleinchirurgischer Eingriff II dritter Eingriff in 02301C umsetzen",
      action = ActionType.UEBERPRUEFEN,
      gnr = "02301|02301B",
      daily = true,
      hzv = Hzv.BUNDESWEIT_IKK)
  public static boolean thirdSmallSurgeryII(
      RuleContext context, Patient patient, String gnr, Date date) {
    return (patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr(gnr), context.billingQuartal, date) == 3)
        && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
  }

  @RuleRequirement(Quartale.AQ)
  @Rule(
      name =
          "HzV IKK classic Kleinchirurgischer Eingriff II vierter Eingriff in 02301D umsetzen",
      action = ActionType.UEBERPRUEFEN,
      gnr = "02301|02301B|02301C",
      daily = true,
      hzv = Hzv.BUNDESWEIT_IKK)
  public static boolean fourthSmallSurgeryII(
      RuleContext context, Patient patient, String gnr, Date date) {
    return (patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr(gnr), context.billingQuartal, date) == 4)
        && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
  }

  @RuleRequirement(Quartale.AQ)
  @Rule(
      name =
          "HzV IKK classic Kleinchirurgischer Eingriff II fünfter Eingriff in 02301E umsetzen",
      action = ActionType.UEBERPRUEFEN,
      gnr = "02301|02301B|02301C|02301D",
      daily = true,
      hzv = Hzv.BUNDESWEIT_IKK)
  public static boolean fifthSmallSurgeryII(
      RuleContext context, Patient patient, String gnr, Date date) {
    return (patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr(gnr), context.billingQuartal, date) == 5)
        && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
  }

  @RuleRequirement(Quartale.AQ)
  @Rule(
      name =
          "HzV IKK classic Kleinchirurgischer Eingriff III (02302) zweiter Eingriff in 02302B umsetzen",
      action = ActionType.UEBERPRUEFEN,
      gnr = "02302",
      daily = true,
      hzv = Hzv.BUNDESWEIT_IKK)
  public static boolean secondSmallSurgeryIII(RuleContext context, Patient patient, Date date) {
    return (patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("02302"), context.billingQuartal, date) == 2)
        && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
  }

  @RuleRequirement(Quartale.AQ)
  @Rule(
      name =
          "HzV IKK classic Kleinchirurgischer Eingriff III zweiter Eingriff (02302B) nur neben 02302 abrechenbar",
      action = ActionType.UEBERPRUEFEN,
      gnr = "02302B",
      daily = true,
      hzv = Hzv.BUNDESWEIT_IKK)
  public static boolean secondSurgeryIIIOnlyWithFirst(RuleContext context, Patient patient, Date date) {
    // Mirrors secondSurgeryNeedsFirst: 02302B is matched as written and 02302 through the mapping.
    return (patient.hasLeistung("02302B", context.billingQuartal, date))
        && !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("02302"), context.billingQuartal, date)
        && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
  }

  @RuleRequirement(Quartale.AQ)
  @Rule(
      name =
          "HzV IKK classic Kleinchirurgischer Eingriff III dritter Eingriff in 02302C umsetzen",
      action = ActionType.UEBERPRUEFEN,
      gnr = "02302|02302B",
      daily = true,
      hzv = Hzv.BUNDESWEIT_IKK)
  public static boolean thirdSmallSurgeryIII(
      RuleContext context, Patient patient, String gnr, Date date) {
    return (patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr(gnr), context.billingQuartal, date) == 3)
        && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
  }

  @RuleRequirement(Quartale.AQ)
  @Rule(
      name =
          "HzV IKK classic Kleinchirurgischer Eingriff III vierter Eingriff in 02302D umsetzen",
      action = ActionType.UEBERPRUEFEN,
      gnr = "02302|02302B|02302C",
      daily = true,
      hzv = Hzv.BUNDESWEIT_IKK)
  public static boolean fourthSmallSurgeryIII(
      RuleContext context, Patient patient, String gnr, Date date) {
    return (patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr(gnr), context.billingQuartal, date) == 4)
        && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
  }

  @RuleRequirement(Quartale.AQ)
  @Rule(
      name =
          "HzV IKK classic Kleinchirurgischer Eingriff III fünfter Eingriff in 02302E umsetzen",
      action = ActionType.UEBERPRUEFEN,
      gnr = "02302|02302B|02302C|02302D",
      daily = true,
      hzv = Hzv.BUNDESWEIT_IKK)
  public static boolean fifthSmallSurgeryIII(
      RuleContext context, Patient patient, String gnr, Date date) {
    return (patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr(gnr), context.billingQuartal, date) == 5)
        && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
  }

  @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
  @Rule(
      name =
          "HzV IKK classic Hausärztlich-geriatrisches Basisassessment (03240) höchstens 2 Mal im Versichertenteilnahmejahr abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "03240",
      hzv = Hzv.BUNDESWEIT_IKK)
  public static boolean limitGeriatricBasisassessmentPerYear(RuleContext context, Patient patient) {
    // Fires only when 03240 is billed in the current quarter and more than one was billed in the
    // three quarters before it. For example, one in VQ, one in VVVQ and one now puts three into
    // four quarters, so the current one is flagged. Entries inside the current quarter are not
    // counted by this rule; two on one day are caught by the per-day rule below.
    return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03240"), context.billingQuartal)
        && (patient.getLeistungCount(
                Hzv.BUNDESWEIT_IKK.gnr("03240"),
                Arrays.asList(
                    context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))
            > 1);
  }

  @RuleRequirement(Quartale.AQ)
  @Rule(
      name =
          "HzV IKK classic Hausärztlich-geriatrisches Basisassessment (03240) höchstens 1 Mal am Behandlungstag abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "03240",
      daily = true,
      hzv = Hzv.BUNDESWEIT_IKK)
  public static boolean limitGeriatricBasisassessmentPerDay(RuleContext context, Patient patient, Date date) {
    // Fires from the second 03240 on one date onward, so the first entry of the day is never
    // flagged.
    return (patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("03240"), context.billingQuartal, date) > 1);
  }

  @RuleRequirement(Quartale.AQ)
  @Rule(
      name = "HzV IKK classic Belastungs-EKG (03321) max. 1 Mal am Behandlungstag abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "03321",
      daily = true,
      hzv = Hzv.BUNDESWEIT_IKK)
  public static boolean limitExerciseEcgPerDay(RuleContext context, Patient patient, Date date) {
    // Fires from the second 03321 on one date onward.
    return (patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("03321"), context.billingQuartal, date) > 1);
  }

  @RuleRequirement(Quartale.AQ)
  @Rule(
      name =
          "HzV IKK classic Schilddrüsen-Sonographie (33012) max. 1 Mal am Behandlungstag abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "33012",
      daily = true,
      hzv = Hzv.BUNDESWEIT_IKK)
  public static boolean limitThyroidSonographyPerDay(RuleContext context, Patient patient, Date date) {
    // Fires from the second 33012 on one date onward.
    return (patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("33012"), context.billingQuartal, date) > 1);
  }

  @RuleRequirement(Quartale.AQ)
  @Rule(
      name =
          "HzV IKK classic Abdominelle Sonographie (33042) höchstens 2 Mal im Behandlungsfall abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "33042",
      hzv = Hzv.BUNDESWEIT_IKK)
  public static boolean limitAbdominalSonographyPerCase(RuleContext context, Patient patient) {
    // Counted over the whole billing quarter rather than per day. Two entries pass, and the third
    // makes this true.
    return (patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("33042"), context.billingQuartal) > 2);
  }


  // --------------------------------------------------------------------------------------------
  // Kindergesundheit / check-ups
  // --------------------------------------------------------------------------------------------

  @RuleRequirement({Quartale.AQ, Quartale.VQ})
  @Rule(
      name =
          "HzV IKK classic Neugeborenenerstuntersuchung U1 (01711) 1 Mal bis 2. Lebenstag möglich",
      action = ActionType.POTENTIAL,
      gnr = "01711",
      hzv = Hzv.BUNDESWEIT_IKK,
      daily = true)
  public static boolean u1PossibleUntilDay2(RuleContext context, Patient patient, Date date) {
    // Any 01711 in this or the previous quarter suppresses the suggestion. Reading quartalMinus1
    // is why VQ is required here.
    if (patient.hasLeistung(
        Hzv.BUNDESWEIT_IKK.gnr("01711"), Arrays.asList(context.billingQuartal, context.quartalMinus1)))
      return false;
    // An age below 3 days means days 0 to 2. u1OnlyUntilDay2 removes at above 2, so suggestion and
    // removal split the days with no gap and no overlap.
    return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal, date)
        && patient.getAlterInTage(date) < 3;
  }

  @RuleRequirement({Quartale.AQ, Quartale.VQ})
  @Rule(
      name =
          "HzV IKK classic Neugeborenenerstuntersuchung U1 (01711) nur 1 Mal bis 2. Lebenstag abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "01711",
      hzv = Hzv.BUNDESWEIT_IKK)
  public static boolean limitU1PerCase(RuleContext context, Patient patient) {
    // Counts across the current and previous quarter, so a U1 billed just before the quarter
    // boundary still counts. The rule fires only if the current quarter holds one of the entries.
    return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01711"), context.billingQuartal)
        && (patient.getLeistungCount(
                Hzv.BUNDESWEIT_IKK.gnr("01711"),
                Arrays.asList(context.billingQuartal, context.quartalMinus1))
            > 1);
  }

  @RuleRequirement({Quartale.AQ})
  @Rule(
      name = "HzV IKK classic Neugeborenenerstuntersuchung U1 (01711) nur bis 2. Lebenstag abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "01711",
      hzv = Hzv.BUNDESWEIT_IKK,
      daily = true)
  public static boolean u1OnlyUntilDay2(RuleContext context, Patient patient, Date date) {
    // Only the billing quarter and the given date are read, which is why AQ alone is required.
    return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01711"), context.billingQuartal, date)
        && patient.getAlterInTage(date) > 2;
  }

  @RuleRequirement({Quartale.AQ, Quartale.VQ})
  @Rule(
      name =
          "HzV IKK classic Neugeborenen-Basisuntersuchung U2 (01712) am 3. bis 14. Lebenstag möglich",
      action = ActionType.POTENTIAL,
      gnr = "01712",
      hzv = Hzv.BUNDESWEIT_IKK,
      daily = true)
  public static boolean u2PossibleDay3To14(RuleContext context, Patient patient, Date date) {
    if (patient.hasLeistung(
        Hzv.BUNDESWEIT_IKK.gnr("01712"), Arrays.asList(context.billingQuartal, context.quartalMinus1)))
      return false;
    // Ages 3 to 14 inclusive. u2OnlyDay3To14 removes below 3 or above 14, which is the exact
    // complement of this range.
    return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal, date)
        && patient.getAlterInTage(date) > 2
        && patient.getAlterInTage(date) < 15;
  }

  @RuleRequirement({Quartale.AQ, Quartale.VQ})
  @Rule(
      name =
          "HzV IKK classic Neugeborenen-Basisuntersuchung U2 (01712) nur 1 Mal bis 14. Lebenstag abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "01712",
      hzv = Hzv.BUNDESWEIT_IKK)
  public static boolean limitU2PerCase(RuleContext context, Patient patient) {
    // Same two-quarter window as the U1 limit: a second 01712 in the current or previous quarter
    // is flagged while one sits in the current quarter.
    return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01712"), context.billingQuartal)
        && (patient.getLeistungCount(
                Hzv.BUNDESWEIT_IKK.gnr("01712"),
                Arrays.asList(context.billingQuartal, context.quartalMinus1))
            > 1);
  }

  @RuleRequirement({Quartale.AQ})
  @Rule(
      name =
          "HzV IKK classic Neugeborenen-Basisuntersuchung U2 (01712) erst am 3. bis 14. Lebenstag möglich",
      action = ActionType.ENTFERNEN,
      gnr = "01712",
      hzv = Hzv.BUNDESWEIT_IKK,
      daily = true)
  public static boolean u2OnlyDay3To14(RuleContext context, Patient patient, Date date) {
    return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01712"), context.billingQuartal, date)
        && (patient.getAlterInTage(date) < 3 || patient.getAlterInTage(date) > 14);
  }

  @RuleRequirement({Quartale.AQ, Quartale.VQ})
  @Rule(
      name =
          "HzV IKK classic Kindervorsorgeuntersuchung U3 (01713) in der 3. bis 8. Lebenswoche möglich",
      action = ActionType.POTENTIAL,
      gnr = "01713",
      hzv = Hzv.BUNDESWEIT_IKK,
      daily = true)
  public static boolean u3PossibleWeek3To8(RuleContext context, Patient patient, Date date) {
    if (patient.hasLeistung(
        Hzv.BUNDESWEIT_IKK.gnr("01713"), Arrays.asList(context.billingQuartal, context.quartalMinus1)))
      return false;
    // Ages 15 to 49 inclusive. u3OnlyWeek3To8 removes below 15 or above 49, which is the exact
    // complement of this range.
    return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal, date)
        && patient.getAlterInTage(date) > 14
        && patient.getAlterInTage(date) < 50;
  }

  @RuleRequirement({Quartale.AQ, Quartale.VQ})
  @Rule(
      name = "HzV IKK classic Kindervorsorgeuntersuchung U3 (01713) nur 1 Mal bis 8. Lebenswoche abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "01713",
      hzv = Hzv.BUNDESWEIT_IKK)
  public static boolean limitU3PerCase(RuleContext context, Patient patient) {
    // Same two-quarter window as the U1 limit, applied to 01713.
    return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01713"), context.billingQuartal)
        && (patient.getLeistungCount(
                Hzv.BUNDESWEIT_IKK.gnr("01713"),
                Arrays.asList(context.billingQuartal, context.quartalMinus1))
            > 1);
  }

  @RuleRequirement({Quartale.AQ})
  @Rule(
      name =
          "HzV BAHN-BKK Kindervorsorgeuntersuchung U3 (01713) nur zwischen 3. und 8. Lebenswoche möglich",
      action = ActionType.ENTFERNEN,
      gnr = "01713",
      hzv = Hzv.BUNDESWEIT_IKK,
      daily = true)
  public static boolean u3OnlyWeek3To8(RuleContext context, Patient patient, Date date) {
    return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01713"), context.billingQuartal, date)
        && (patient.getAlterInTage(date) < 15 || patient.getAlterInTage(date) > 49);
  }

  @RuleRequirement({Quartale.AQ, Quartale.VQ})
  @Rule(
      name =
          "HzV BAHN-BKK Kindervorsorgeuntersuchung U4 (01714) im 2. bis 4.5 Lebensmonat möglich",
      action = ActionType.POTENTIAL,
      gnr = "01714",
      hzv = Hzv.BUNDESWEIT_IKK,
      daily = true)
  public static boolean u4PossibleMonth2To4(RuleContext context, Patient patient, Date date) {
    if (patient.hasLeistung(
        Hzv.BUNDESWEIT_IKK.gnr("01714"), Arrays.asList(context.billingQuartal, context.quartalMinus1)))
      return false;
    // Ages 31 to 135 days inclusive, and only on a date that also carries the mapped 0000 code.
    return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal, date)
        && patient.getAlterInTage(date) > 30
        && patient.getAlterInTage(date) < 136;
  }

}
