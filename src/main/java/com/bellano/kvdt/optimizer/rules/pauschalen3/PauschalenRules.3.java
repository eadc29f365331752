package com.bellano.kvdt.optimizer.rules.pauschalen3;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;
import java.util.Set;

/**
 * Static checks for the PAUSCHALEN category. Each method returns true when the billing pattern
 * named in its rule is found, and the annotation's action says what to propose: remove, add,
 * review or flag a potential.
 */
@Rules(RuleCategory.PAUSCHALEN)
public class PauschalenRules {

  private static final LanrSuffixPredicate LANR_SUFFIX_44 = new LanrSuffixPredicate("44");
  private static Set<String> gnrs;

  // <editor-fold defaultstate="collapsed" desc="04350-04356 - Kindervorsorge">
  @Rule(
      name =
          "Untersuchung und Beurteilung der funktionellen Entwicklung (04350) am Behandlungstag nicht neben der 01711-01719, 01723, 04351, 04352, 04354 abrechenbar",
      gnr = "04350",
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isFunctionalDevelopmentExamConflict(
      RuleContext ctx, Patient p, Date date) {
    // Both sides are checked on the same date. A pipe-separated list matches if any number in it
    // is present, as the rule name's ranges show.
    return p.hasLeistung("04350", ctx.billingQuartal, date)
        && p.hasLeistung(
            "01711|01712|01713|01714|01715|01716|01717|01718|01719|01723|04351|04352|04354",
            ctx.billingQuartal,
            date);
  }

  @Rule(
      name =
          "Untersuchung und Beurteilung der funktionellen Entwicklung (04350) bis zu 2 Mal im Behandlungsfall abrechenbar",
      gnr = "04350",
      daily = true,
      action = ActionType.POTENTIAL)
  @RuleRequirement(Quartale.AQ)
  public static boolean isFunctionalDevelopmentExamOverLimit(RuleContext ctx, Patient p, Date date) {
    /*
     * Potential nur, wenn am Behandlungstag keine 01711-01719, 01723, 04350, 04351, 04352 oder 04354
     * abgerechnet ist, eine 0400x vorliegt und die Alters- sowie Anzahlgrenzen eingehalten sind.
     */
    if (p.hasLeistung(
        "01711|01712|01713|01714|01715|01716|01717|01718|01719|01723|04350|04351|04352|04354",
        ctx.billingQuartal,
        date)) {
      // This list also contains 04350 itself, so a day that already carries 04350 never yields a
      // potential, and neither does a day with any of the preventive or supplement numbers.
      return false;
    }

    // No potential is shown unless the quarter holds a service whose number begins with 0400.
    if (!p.hasLeistungBeginntMit("0400", ctx.billingQuartal)) {
      return false;
    }

    // After this check the case has at most one 04350, which leaves room for another under the
    // limit of two.
    if (p.getLeistungCount("04350", ctx.billingQuartal) > 1) {
      return false;
    }

    // The patient must be at most 5 years old on the treatment date.
    if (p.getAlterAnTag(date).intValue() > 5) {
      return false;
    }

    // The patient must also be at most 28 days old on the same date, or there is no potential.
    if (p.getAlterInTage(date).intValue() > 28) {
      return false;
    }

    // True for a case with no 04350 or with exactly one.
    return p.getLeistungCount("04350", ctx.billingQuartal) < 2;
  }

  @Rule(
      name =
          "orientierende entwicklungsneurologische Untersuchung (04351) am Behandlungstag nicht neben der 01711-01719, 01723, 04350, 04352, 04354, 35142 abrechenbar",
      gnr = "04351",
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isNeurodevelopmentExamConflict(RuleContext ctx, Patient p, Date date) {
    return p.hasLeistung("04351", ctx.billingQuartal, date)
        && p.hasLeistung(
            "01711|01712|01713|01714|01715|01716|01717|01718|01719|01723|04350|04352|04354|35142",
            ctx.billingQuartal,
            date);
  }

  @Rule(
      name = "Erhebung des vollständigen Entwicklungsstatus (04352) nur ein Mal im Behandlungsfall abrechenbar",
      gnr = "04352",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isFullDevelopmentStatusOverLimit(RuleContext ctx, Patient p) {
    // One 04352 per quarter is allowed. The rule fires from the second one on.
    return p.getLeistungCount("04352", ctx.billingQuartal) > 1;
  }

  @Rule(
      name =
          "Erhebung des vollständigen Entwicklungsstatus (04352) am Behandlungstag nicht neben der 01711-01719, 01723, 04350, 04351, 04354 abrechenbar",
      gnr = "04352",
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isFullDevelopmentStatusConflict(RuleContext ctx, Patient p, Date date) {
    return p.hasLeistung("04352", ctx.billingQuartal, date)
        && p.hasLeistung(
            "01711|01712|01713|01714|01715|01716|01717|01718|01719|01723|04350|04351|04354",
            ctx.billingQuartal,
            date);
  }

  @Rule(
      name = "orientierende Untersuchung der Sprachentwicklung (04353) nur ein Mal im Behandlungsfall abrechenbar",
      gnr = "04353",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isLanguageExamOverLimit(RuleContext ctx, Patient p) {
    return p.getLeistungCount("04353", ctx.billingQuartal) > 1;
  }

  /**
   * This list adds 01720 and 04335 and omits 04350 to 04352, unlike the lists for 04350 to 04352.
   */
  @Rule(
      name =
          "orientierende Untersuchung der Sprachentwicklung (04353) am Behandlungstag nicht neben der 01711-01720, 01723, 04335, 04354 abrechenbar",
      gnr = "04353",
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isLanguageExamConflict(RuleContext ctx, Patient p, Date date) {
    return p.hasLeistung("04353", ctx.billingQuartal, date)
        && p.hasLeistung(
            "01711|01712|01713|01714|01715|01716|01717|01718|01719|01720|01723|04335|04354",
            ctx.billingQuartal,
            date);
  }

  /**
   * For this add rule, gnr names the base services that could be added. 04354 and its base are
   * compared across the quarter, not per day.
   */
  @Rule(
      name =
          "Zuschlag zur 01712-01720, 01723 bei pathologischen Ergebnissen (04354) nur neben der 01712-01720, 01723 abrechenbar",
      gnr = "01712/01713/01714/01715/01716/01717/01718/01719/01720/01723",
      action = ActionType.NACHTRAGEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean lacksBaseForPathologicalSupplement(RuleContext ctx, Patient p) {
    return p.hasLeistung("04354", ctx.billingQuartal)
        && !p.hasLeistung(
            "01712|01713|01714|01715|01716|01717|01718|01719|01720|01723", ctx.billingQuartal);
  }

  @Rule(
      name =
          "Zuschlag zur 01712-01720, 01723 bei pathologischen Ergebnissen (04354) am Behandlungstag nicht neben der 04335, 04350, 04351, 04352, 04353 abrechenbar",
      gnr = "04354",
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isPathologicalSupplementConflict(RuleContext ctx, Patient p, Date date) {
    // 04354 conflicts only with these numbers on the same day. Its base services are handled by
    // the add rule above.
    return p.hasLeistung("04354", ctx.billingQuartal, date)
        && p.hasLeistung("04335|04350|04351|04352|04353", ctx.billingQuartal, date);
  }

  @Rule(
      name =
          "sozialpädiatrisch orientierte eingehende Beratung, Erörterung und/ oder Abklärung (04355) ohne entsprechende sozial-pädiatrische Diagnose",
      gnr = "04355",
      action = ActionType.UEBERPRUEFEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean hasSocialPaediatricExamWithoutDiagnosis(RuleContext ctx, Patient p) {
    // The case counts as diagnosed if any prefix matches with either the G or the V qualifier. The
    // rule fires only when both lookups miss.
    String pattern = "G25|G31|G40|G43|G44.2|G80|F45.0|F45.1|F45.2|F45.3|F45.4|F45.8|F6|F8|F9|R27.8|T73|T74";

    return p.hasLeistung("04355", ctx.billingQuartal)
        && !p.hasDiagnoseBeginntMit(pattern, "G", ctx.billingQuartal)
        && !p.hasDiagnoseBeginntMit(pattern, "V", ctx.billingQuartal);
  }

  @Rule(
      name =
          "Zuschlag im Zusammenhang mit der 04355 für die weiterführende sozialpädiatrisch orientierte Versorgung (04356) ohne entsprechende sozial-pädiatrische Diagnose",
      gnr = "04356",
      action = ActionType.UEBERPRUEFEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean hasSupplementWithoutDiagnosis(RuleContext ctx, Patient p) {
    String pattern = "G25|G31|G40|G43|G44.2|G80|F45.0|F45.1|F45.2|F45.3|F45.4|F45.8|F6|F8|F9|R27.8|T73|T74";
    return p.hasLeistung("04356", ctx.billingQuartal)
        && !p.hasDiagnoseBeginntMit(pattern, "G", ctx.billingQuartal)
        && !p.hasDiagnoseBeginntMit(pattern, "V", ctx.billingQuartal);
  }

  /**
   * gnr here is the missing base 04355, while the trigger is a 04356 in the quarter.
   */
  @Rule(
      name =
          "Zuschlag im Zusammenhang mit der 04355 für die weiterführende sozialpädiatrisch orientierte Versorgung (04356) nur neben der 04355 abrechenbar",
      gnr = "04355",
      action = ActionType.NACHTRAGEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean lacksSocialPaediatricBaseForSupplement(RuleContext ctx, Patient p) {
    return p.hasLeistung("04356", ctx.billingQuartal) && !p.hasLeistung("04355", ctx.billingQuartal);
  }

  @Rule(
      name = "sozialpädiatrisch orientierte eingehende Beratung, Erörterung und/ oder Abklärung (04355) nur ein Mal im Behandlungsfall abrechenbar",
      gnr = "04355",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isSocialPaediatricExamOverLimit(RuleContext ctx, Patient p) {
    return p.getLeistungCount("04355", ctx.billingQuartal) > 1;
  }

  @Rule(
      name =
          "sozialpädiatrisch orientierte eingehende Beratung, Erörterung und/ oder Abklärung (04355) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
      gnr = "04355",
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isSocialPaediatricExamConflict(RuleContext ctx, Patient p, Date date) {
    // The same exclusion list appears in the 04356 daily rule and in the 04355 potential rule.
    // Change all three together, or removal and potential will disagree.
    String gopString =
        "01205|01207|01210|01212|01214|01216|01218|30300|30301|30930|30931|30932|30933|30934|30935|35100|35110|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719";
    return p.hasLeistung("04355", ctx.billingQuartal, date)
        && p.hasLeistung(gopString, ctx.billingQuartal, date);
  }

  @Rule(
      name = "Zuschlag im Zusammenhang mit der 04355 für die weiterführende sozialpädiatrisch orientierte Versorgung (04356) höchstens 3 Mal im Krankheitsfall abrechenbar",
      gnr = "04356",
      action = ActionType.ENTFERNEN)
  @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
  public static boolean isSupplementOverLimit(RuleContext ctx, Patient p) {
    // The count covers the billing quarter and the three before it. The rule fires only if 04356
    // is in the billing quarter, so earlier excess alone flags nothing. Example: 2 in the previous
    // quarter and 2 now gives 4 > 3.
    return p.hasLeistung("04356", ctx.billingQuartal)
        && p.getLeistungCount(
                "04356",
                Arrays.asList(new Quartal[]{ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3}))
            > 3;
  }

  @Rule(
      name =
          "Zuschlag im Zusammenhang mit der 04355 für die weiterführende sozialpädiatrisch orientierte Versorgung (04356) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
      gnr = "04356",
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isSupplementConflict(RuleContext ctx, Patient p, Date date) {
    String gopString =
        "01205|01207|01210|01212|01214|01216|01218|30300|30301|30930|30931|30932|30933|30934|30935|35100|35110|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719";
    return p.hasLeistung("04356", ctx.billingQuartal, date)
        && p.hasLeistung(gopString, ctx.billingQuartal, date);
  }

  @Rule(
      name = "sozialpädiatrisch orientierte eingehende Beratung, Erörterung und/ oder Abklärung (04355) bei längerem sozial-pädiatrischem Gespräch möglich",
      gnr = "04355",
      daily = true,
      apk = ApkModus.KINDERARZT,
      action = ActionType.POTENTIAL)
  @RuleRequirement(Quartale.AQ)
  public static boolean isLongerSocialPaediatricConversationPossible(RuleContext ctx, Patient p, Date date) {
    String pattern = "G25|G31|G40|G43|G44.2|G80|F45.0|F45.1|F45.2|F45.3|F45.4|F45.8|F6|F8|F9|R27.8|T73|T74";
    String excludeGops =
      "01205|01207|01210|01212|01214|01216|01218|30300|30301|30930|30931|30932|30933|30934|30935|35100|35110|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719";

    // Unlike the review rules, a matching diagnosis with the G qualifier is required here, and one
    // with V alone is not enough. 04355 is checked across the whole quarter, while the excluded
    // numbers are checked only on this date.
    return p.hasLeistungBeginntMit("0400", ctx.billingQuartal)
        && !p.hasLeistung("04355", ctx.billingQuartal)
        && p.hasDiagnoseBeginntMit(pattern, "G", ctx.billingQuartal)
        && !p.hasLeistung(excludeGops, ctx.billingQuartal, date);
  }
  // </editor-fold>

  // region 04410 - Zusatzpauschale Kinderkardiologie

  @Rule(
      name = "Zusatzpauschale Kinderkardiologie (04410) nur ein Mal im Behandlungsfall abrechenbar",
      gnr = "04410",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isCardiologyFlatRateOverLimit(RuleContext ctx, Patient p) {
    return p.getLeistungCount("04410", ctx.billingQuartal) > 1;
  }

  @Rule(
      name = "Zusatzpauschale Kinderkardiologie (04410) am Behandlungstag nicht neben der {gnr} abrechenbar",
      gnr = "02300|02301|02302",
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isCardiologyFlatRateDailyConflict(RuleContext ctx, Patient p, String gnr, Date date) {
    // gnr comes from the annotation and is matched on the same date as 04410. The rule name fills
    // in {gnr} from the same value.
    return p.hasLeistung("04410", ctx.billingQuartal, date) && p.hasLeistung(gnr, ctx.billingQuartal, date);
  }

  @Rule(
      name = "Zusatzpauschale Kinderkardiologie (04410) im Behandlungsfall nicht neben der {gnr} abrechenbar",
      gnr = "02100|02330|02331|04220|04221|04220H|04221H|04241|04321|04322|04324|13545|33020|33021|33022|34283|36882|36883|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isCardiologyFlatRateCaseConflict(RuleContext ctx, Patient p, String gnr) {
    // This is a quarter-wide comparison, so 04410 and gnr on different days still conflict.
    return p.hasLeistung("04410", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
  }
  // endregion

  // region 04411 - Funktionsanalyse Herzschrittmacher

  @Rule(
      name =
          "Funktionsanalyse eines Herzschrittmachers zur antibradykarden Therapie (04411) bei Patienten welche sich nicht in Strahlentherapie befinden höchstens 5 Mal im Krankheitsfall abrechenbar",
      gnr = "04411",
      action = ActionType.ENTFERNEN)
  @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
  public static boolean isPacemakerAnalysisOverLimit(RuleContext ctx, Patient p) {
    // The limit of 5 counts 04411 across the billing quarter and the three before it. The rule
    // fires only when the billing quarter has one.
    return p.hasLeistung("04411", ctx.billingQuartal)
        && p.getLeistungCount(
                "04411",
                Arrays.asList(new Quartal[]{ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3}))
            > 5;
  }

  @Rule(
      name = "Funktionsanalyse eines Herzschrittmachers zur antibradykarden Therapie (04411) im Behandlungsfall nicht neben der {gnr} abrechenbar",
      gnr = "04220|04221|04220H|04221H|04413|04414|04415|04416|36881|36882|36883|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isPacemakerAnalysisCaseConflict(RuleContext ctx, Patient p, String gnr) {
    return p.hasLeistung("04411", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
  }
  // endregion

  // region 04413/04414 - Funktionsanalyse Kardioverter/Defibrillator

  @Rule(
      name =
          "Funktionsanalyse eines implantierten Kardioverters bzw. Defibrillators (04413) und 04414 bei Patienten welche sich nicht in Strahlentherapie befinden zusammen höchstens 5 Mal im Krankheitsfall abrechenbar",
      gnr = "04413",
      action = ActionType.ENTFERNEN)
  @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
  public static boolean isDefibrillatorAnalysisOverLimit(RuleContext ctx, Patient p) {
    // 04413 and 04414 share one limit of 5 over four quarters, for example 3 + 3 = 6 > 5. Only a
    // 04413 in the billing quarter triggers the rule, so 04414 alone never does.
    return p.hasLeistung("04413", ctx.billingQuartal)
        && p.getLeistungCount(
                "04413|04414",
                Arrays.asList(new Quartal[]{ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3}))
            > 5;
  }

  @Rule(
      name = "Funktionsanalyse eines implantierten Kardioverters bzw. Defibrillators (04413) am Behandlungstag nicht neben der 04414 abrechenbar",
      gnr = "04414",
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isDefibrillatorAnalysisDailyConflict(RuleContext ctx, Patient p, Date date) {
    // Both numbers must fall on the same date. On different days they pass this rule and are
    // limited only by the shared count above.
    return p.hasLeistung("04413", ctx.billingQuartal, date) && p.hasLeistung("04414", ctx.billingQuartal, date);
  }

  @Rule(
      name = "Funktionsanalyse eines implantierten Kardioverters bzw. Defibrillators (04413) im Behandlungsfall nicht neben der {gnr} abrechenbar",
      gnr = "04220|04221|04220H|04221H|04411|04415|04416|36881|36882|36883|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isDefibrillatorAnalysisCaseConflict(RuleContext ctx, Patient p, String gnr) {
    return p.hasLeistung("04413", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
  }

  /**
   * For this add rule, gnr names the missing base service (04413), not the 04414 that triggers it.
   */
  @Rule(
      name = "telemedizinische Funktionsanalyse eines implantierten Kardioverters bzw. Defibrillators (04414) nur neben der 04413 (ggf. auch in einer anderen Praxis) im Krankheitsfall abrechenbar",
      gnr = "04413",
      action = ActionType.NACHTRAGEN)
  @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
  public static boolean lacksDefibrillatorBaseForTelemedicine(RuleContext ctx, Patient p) {
    // A 04413 in any of the four quarters satisfies the base, but the 04414 must be in the billing
    // quarter.
    return p.hasLeistung("04414", ctx.billingQuartal)
        && !p.hasLeistung(
            "04413",
            Arrays.asList(new Quartal[]{ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3}));
  }
  // endregion

}
