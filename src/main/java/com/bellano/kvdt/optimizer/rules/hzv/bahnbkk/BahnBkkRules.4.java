package com.bellano.kvdt.optimizer.rules.hzv.bahnbkk;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;

@Rules(RuleCategory.HZV)
public class BahnBkkRules {
  /**
   * Alternatives are separated by '|', the same form used by every diagnosis and gnr filter in
   * this class.
   */
  private static final String DIABETES_HYPERTENSION_CODES =
      "E10|E11|E12|E13|E14|I10|I11|I12|I13|I15";

  /**
   * Potential 00031: not yet billed together with 00030/00031 this quartal, the doctor of the 0000
   * service has no 00030 in the last three quartals and no 0004/0005 this quartal, fewer than two
   * 00031 in the last three quartals and a matching confirmed diagnosis.
   */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle (00031) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung LUTS (00030) möglich",
      action = ActionType.POTENTIAL,
      gnr = "00031",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean suggestFollowUpComplication(RuleContext ctx, Patient patient) {
    // A suggestion is only made when neither 00030 nor 00031 is already billed in this quartal.
    if (patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("00030|00031"),
        ctx.billingQuartal)) {
      return false;
    }
    // This guard must stay before the lookup below. previousNkn is read from the 0000 services of
    // this quartal, so at least one has to exist.
    if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal)) {
      return false;
    }
    // Only the first 0000 service of the quartal sets the doctor. If several doctors billed 0000,
    // only that first doctor's LANR is compared in the next two checks.
    ScheinLeistung previousNkn =
        patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), 1L, ctx.billingQuartal);
    // An 00030 by the same doctor in any of the three previous quartals rules out the suggestion.
    if (patient
        .getLeistungen(Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
        .stream()
        .anyMatch(
            l ->
                l.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("00030"))
                    && l.getLanr().equals(previousNkn.getLanr()))) {
      return false;
    }
    // A 0004 or 0005 by that doctor in this quartal also rules out the suggestion.
    if (patient.getLeistungen(ctx.billingQuartal).stream()
        .anyMatch(
            l ->
                (l.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004"))
                        || l.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005")))
                    && l.getLanr().equals(previousNkn.getLanr()))) {
      return false;
    }
    // The limit counts the three previous quartals only, because this quartal's 00031 was already
    // ruled out above. With one earlier 00031 the suggestion is allowed; with two it is not. The
    // diagnosis uses hasDiagnose, while the check rule for 00031 uses hasDiagnoseBeginntMit on the
    // same list.
    return patient.getLeistungCount(
                Hzv.BUNDESWEIT_BAHNBKK.gnr("00031"),
                Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
            < 2
        && patient.hasDiagnose(
            "E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7|N31.1|N31.2",
            "G",
            ctx.billingQuartal);
  }

  /** Matches when 00031 was billed by the same doctor as 0004/0005. */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00031) ist nur durch den Betreuungsarzt abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "00031",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean removeFollowUpNotByTreatingDoctor(RuleContext ctx, Patient patient) {
    // Together with the next guard, this keeps both getLeistung lookups below from running when
    // either service is absent.
    if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00031"), ctx.billingQuartal)) {
      return false;
    }
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
        ctx.billingQuartal)) {
      return false;
    }
    // Only the first 00031 and the first 0004/0005 service of the quartal are compared. Further
    // services by other doctors are not looked at.
    return patient
        .getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00031"), 1L, ctx.billingQuartal)
        .getLanr()
        .equals(
            patient
                .getLeistung(
                    Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
                    1L,
                    ctx.billingQuartal)
                .getLanr());
  }

  /** Flags 00031 without a confirmed complication diagnosis. */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00031) ohne entsprechende gesicherte Diagnose",
      action = ActionType.UEBERPRUEFEN,
      gnr = "00031",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean flagFollowUpWithoutDiagnosis(RuleContext ctx, Patient patient) {
    if (patient.hasDiagnoseBeginntMit(
        "E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7|N31.1|N31.2",
        "G",
        ctx.billingQuartal)) {
      return false;
    }
    return patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("00031"), ctx.quartalMinus1);
  }

  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) nur einmal im Kalenderjahr abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "00032",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement({Quartale.AQ, Quartale.BIS_JAHRESANFANG})
  public static boolean removeNeuropathyRepeatPerYear(RuleContext ctx, Patient patient) {
    // The count starts from the year begin of quartalMinus1. The rule matches at three or more:
    // two 00032 give false, three give true.
    return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00032"), ctx.quartalMinus1)
        && patient.getLeistungCount(
                Hzv.BUNDESWEIT_BAHNBKK.gnr("00032"),
                Quartal.getBisJahresanfang(ctx.quartalMinus1))
            > 2;
  }

  /** 00032 and 00033 cannot be billed side by side. */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) und Nachsorge (00033) im Behandlungsfall nicht nebeneinander abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "00032",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean removeNeuropathyWithFollowUp(RuleContext ctx, Patient patient) {
    return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00032"), ctx.quartalMinus1)
        && patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00033"), ctx.quartalMinus1);
  }

  /** Matches when 00032 was billed by the same doctor as 0004/0005. */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) ist nur durch den Betreuungsarzt abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "00032",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean removeNeuropathyNotByCareDoctor(RuleContext ctx, Patient patient) {
    // Together with the next guard, this keeps both lookups below from running when either service
    // is missing.
    if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00032"), ctx.billingQuartal)) {
      return false;
    }
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
        ctx.billingQuartal)) {
      return false;
    }
    return patient
        .getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00032"), 1L, ctx.billingQuartal)
        .getLanr()
        .equals(
            patient
                .getLeistung(
                    Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
                    1L,
                    ctx.billingQuartal)
                .getLanr());
  }

  /** Flags 00032 without a confirmed diabetes diagnosis (E1x). */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) nur mit gesicherter Diabetesdiagnose abrechenbar",
      action = ActionType.UEBERPRUEFEN,
      gnr = "00032",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean flagNeuropathyWithoutDiagnosis(RuleContext ctx, Patient patient) {
    // The prefix E1 accepts any code starting with E1, not only the five listed for 00031.
    if (patient.hasDiagnoseBeginntMit("E1", "G", ctx.billingQuartal)) {
      return false;
    }
    return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00032"), ctx.quartalMinus1);
  }

  /**
   * 00032 must not be billed when neuropathy is already a confirmed diagnosis in the previous four
   * quartals.
   */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) nur ohne bisher bekannte Neuropathie abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "00032",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
  public static boolean removeNeuropathyWithoutPriorDiagnosis(RuleContext ctx, Patient patient) {
    // Only the four quartals before the billing quartal are searched. A neuropathy diagnosis
    // recorded only in the billing quartal does not trigger removal.
    if (!patient.hasDiagnoseBeginntMit(
        "E10.4|E11.4|E12.4|E13.4|E14.4|G59.0|G63.2|G99.0",
        "G",
        Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4))) {
      return false;
    }
    return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00032"), ctx.billingQuartal);
  }

  /** 00033 can be billed at most once per case. */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) einmal im Behandlungsfall abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "00033",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean removeFollowUpRepeatInCase(RuleContext ctx, Patient patient) {
    // The billing quartal stands for the case here, so a second 00033 in the same quartal triggers
    // the rule.
    return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00033"), ctx.billingQuartal)
        > 1;
  }

  /** Analogous to 00031, checked against 00032. */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung Diabetische Neuropathie (00032) möglich",
      action = ActionType.POTENTIAL,
      gnr = "00033",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
  public static boolean suggestNeuropathyFollowUpPotential(
      RuleContext ctx, Patient patient) {
    // These are the same steps as suggestFollowUpComplication, with 00032/00033 in place of
    // 00030/00031. The diagnosis list at the end is the same list used there.
    if (patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("00032|00033"),
        ctx.billingQuartal)) {
      return false;
    }
    if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal)) {
      return false;
    }
    // The first 0000 service decides the doctor, as in suggestFollowUpComplication. The guard
    // above ensures one exists.
    ScheinLeistung previousNkn =
        patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), 1L, ctx.billingQuartal);
    // An 00032 by the same doctor in any of the three previous quartals rules out the suggestion.
    if (patient
        .getLeistungen(Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
        .stream()
        .anyMatch(
            l ->
                l.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("00032"))
                    && l.getLanr().equals(previousNkn.getLanr()))) {
      return false;
    }
    // A 0004 or 0005 by that doctor in this quartal also rules out the suggestion.
    if (patient.getLeistungen(ctx.billingQuartal).stream()
        .anyMatch(
            l ->
                (l.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004"))
                        || l.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005")))
                    && l.getLanr().equals(previousNkn.getLanr()))) {
      return false;
    }
    // With one 00033 in the three previous quartals a suggestion is allowed; with two it is not.
    return patient.getLeistungCount(
                Hzv.BUNDESWEIT_BAHNBKK.gnr("00033"),
                Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
            < 2
        && patient.hasDiagnose(
            "E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7|N31.1|N31.2",
            "G",
            ctx.billingQuartal);
  }

  /** Matches when 00033 was billed by the same doctor as 0004/0005. */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) ist nur durch den Betreuungsarzt abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "00033",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean removeSecondFollowUpNotByTreatingDoctor(
      RuleContext ctx, Patient patient) {
    // Together with the next guard, this keeps both lookups below from running when either service
    // is missing.
    if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00033"), ctx.billingQuartal)) {
      return false;
    }
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
        ctx.billingQuartal)) {
      return false;
    }
    return patient
        .getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00033"), 1L, ctx.billingQuartal)
        .getLanr()
        .equals(
            patient
                .getLeistung(
                    Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
                    1L,
                    ctx.billingQuartal)
                .getLanr());
  }

  /** Flags 00033 without a confirmed complication diagnosis. */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) ohne entsprechende gesicherte Diagnose",
      action = ActionType.UEBERPRUEFEN,
      gnr = "00033",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean flagSecondFollowUpWithoutDiagnosis(RuleContext ctx, Patient patient) {
    // Compared with the 00031 check, this list also accepts G99.0, G59.0 and G63.2.
    if (patient.hasDiagnoseBeginntMit(
        "E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7|G99.0|G59.0|G63.2",
        "G",
        ctx.billingQuartal)) {
      return false;
    }
    return patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("00033"), ctx.billingQuartal);
  }

  /** 00034 only once per calendar year. */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur einmal im Kalenderjahr abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "00034",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement({Quartale.AQ, Quartale.BIS_JAHRESANFANG})
  public static boolean removeHypertensionScreeningYearly(RuleContext ctx, Patient patient) {
    // The count must exceed one, so it needs the 00034 of this quartal plus at least one more in
    // the range returned by getBisJahresanfang.
    return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), ctx.billingQuartal)
        && patient.getLeistungCount(
                Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"),
                Quartal.getBisJahresanfang(ctx.billingQuartal))
            > 1;
  }

  /** 00034 and 00035 cannot be billed side by side. */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) und Nachsorge (00035) im Behandlungsfall nicht nebeneinander abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "00034",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean removeScreeningWithFollowUpCase(RuleContext ctx, Patient patient) {
    // Both services are looked for in the same quartal. Either one billed alone does not match.
    return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), ctx.billingQuartal)
        && patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), ctx.billingQuartal);
  }

  /** Matches when 00034 was billed by the same doctor as 0004/0005. */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) ist nur durch den Betreuungsarzt abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "00034",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean removeScreeningNotByTreatingDoctor(RuleContext ctx, Patient patient) {
    // Together with the next guard, this keeps both lookups below from running when either service
    // is missing.
    if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), ctx.billingQuartal)) {
      return false;
    }
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
        ctx.billingQuartal)) {
      return false;
    }
    return patient
        .getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), 1L, ctx.billingQuartal)
        .getLanr()
        .equals(
            patient
                .getLeistung(
                    Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
                    1L,
                    ctx.billingQuartal)
                .getLanr());
  }

  /** 00034 requires the patient to be at least 66 years old on the day of the service. */
  @Rule(
      name =
          "HzV BAHN-BKK Patient ist zu jung für Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034)",
      action = ActionType.ENTFERNEN,
      gnr = "00034",
      hzv = Hzv.BUNDESWEIT_BAHNBKK,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean removeScreeningTooYoung(RuleContext ctx, Patient patient, Date tag) {
    // daily = true supplies the service day. Age is taken on that day, so a patient aged 65
    // triggers removal and one aged 66 does not.
    return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), ctx.billingQuartal, tag)
        && patient.getAlterAnTag(tag) < 66;
  }

  /** Flags 00034 without a confirmed diabetes or hypertension diagnosis. */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur mit gesicherter Diabetes- oder Hypertoniediagnose abrechenbar",
      action = ActionType.UEBERPRUEFEN,
      gnr = "00034",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean flagScreeningWithoutDiabetesDiagnosis(RuleContext ctx, Patient patient) {
    // Any confirmed code starting with one of the DIABETES_HYPERTENSION_CODES entries suppresses
    // the check.
    if (patient.hasDiagnoseBeginntMit(DIABETES_HYPERTENSION_CODES, "G", ctx.billingQuartal)) {
      return false;
    }
    return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), ctx.billingQuartal);
  }

  /**
   * 00034 must not be billed when atherosclerosis is already a confirmed diagnosis in the previous
   * four quartals.
   */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur ohne bisher bekannte Atherosklerose abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "00034",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
  public static boolean removeScreeningWithKnownAtherosclerosis(RuleContext ctx, Patient patient) {
    // I70 is searched only in the four previous quartals, not in the billing quartal itself.
    return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), ctx.billingQuartal)
        && patient.hasDiagnoseBeginntMit(
            "I70",
            "G",
            Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4));
  }

}
