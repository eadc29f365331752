package com.bellano.kvdt.optimizer.rules.hzv.gwq;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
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
 * Rules for the nationwide TK HzV contract. Each method returns true when its rule's action
 * applies to the patient. Code arguments are pipe-separated alternatives, and "G" limits diagnoses
 * to those marked G.
 */
@Rules(RuleCategory.HZV)
public class HzvTkRules {

  @Rule(
      gnr = "00030",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) ist nur durch den Betreuarzt abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.AQ)
  public static boolean lutsScreeningOnlyByTreatingDoctor(final RuleContext context, final Patient patient) {
    // Matches whenever a 0004 or 0005 sits in the same quarter as the 00030, whichever doctor
    // billed it.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
  }

  @Rule(
      gnr = "00030",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) nur mit gesicherter Diabetesdiagnose abrechenbar",
      action = ActionType.UEBERPRUEFEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.AQ)
  public static boolean lutsScreeningNeedsDiabetesDiagnosis(final RuleContext context, final Patient patient) {
    // A prefix match, so any subcode under E10 to E14 counts. Finding one ends the check, so only
    // a 00030 with no such diagnosis this quarter is flagged.
    if (patient.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14", "G", context.billingQuartal)) {
      return false;
    }
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), context.billingQuartal);
  }

  @Rule(
      gnr = "00030",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) mit bisher bekannter Diagnose E1*.4-, N31.1, N31.2* nicht abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ })
  public static boolean lutsScreeningNotWithKnownDiagnosis(final RuleContext context, final Patient patient) {
    // Only the four previous quarters are searched, not the billing quarter, so a diagnosis first
    // coded this quarter does not block the 00030. The window matches the quarters in the
    // RuleRequirement above.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), context.billingQuartal)
        && patient.hasDiagnose(
            "E10.4|E11.4|E12.4|E13.4|E14.4|N31.1|N31.2",
            "G",
            Arrays.asList(
                context.quartalMinus1,
                context.quartalMinus2,
                context.quartalMinus3,
                context.quartalMinus4));
  }

  @Rule(
      gnr = "00031",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorge (00031) 1 Mal im Behandlungsfall abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.AQ)
  public static boolean followUpOncePerCase(final RuleContext context, final Patient patient) {
    // A count above one already implies the code is present, so no separate presence check is
    // needed. A single 00031 never matches.
    return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00031"), context.billingQuartal) > 1;
  }

  @Rule(
      gnr = "00031",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorge (00031) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung LUTS (00030) möglich",
      action = ActionType.POTENTIAL,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
  public static boolean followUpPotentialWithinYear(final RuleContext context, final Patient patient) {
    // no screening this Quartal
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), context.billingQuartal)) {
      return false;
    }
    // no existing follow-up this Quartal
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00031"), context.billingQuartal)) {
      return false;
    }
    // HzV Check this Quartal
    if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)) {
      return false;
    }
    // ignore Behandlungsfaelle
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)) {
      return false;
    }
    final String lanr = patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), 1L, context.billingQuartal).getLanr();
    final String lanr2 = patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr();
    // The screening must lie in one of the three previous quarters. The early exit above already
    // rules out the billing quarter. Fewer than two earlier 00031 there leaves room for another
    // one.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"),
            Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))
        && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00031"),
            Arrays.asList(
                context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) < 2
        && lanr.equals(lanr2);
  }

  @Rule(
      gnr = "00031",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorge (00031) max. 2 Mal innerhalb der 4 Quartale nach Durchführung der Früherkennungsuntersuchung LUTS (00030) abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
  public static boolean followUpMaxTwoWithinFourQuarters(final RuleContext context, final Patient patient) {
    // The window is the billing quarter plus three previous ones, four in all. One 00031 in each
    // of minus1 and minus3 plus one now gives 3, which exceeds 2 and matches. Two in total does
    // not.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00031"), context.billingQuartal)
        && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00031"), Arrays.asList(
            context.billingQuartal,
            context.quartalMinus1,
            context.quartalMinus2,
            context.quartalMinus3)) > 2;
  }

  @Rule(
      gnr = "00031",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00031) nur durch den Betreuarzt abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.AQ)
  public static boolean followUpOnlyByTreatingDoctor(final RuleContext context, final Patient patient) {
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00031"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
  }

  @Rule(
      gnr = "00031",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00031) ohne entsprechende gesicherte Diagnose nicht abrechenbar",
      action = ActionType.UEBERPRUEFEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.AQ)
  public static boolean followUpNeedsDiagnosis(final RuleContext context, final Patient patient) {
    // E1x.4 and E1x.7 are matched by prefix, so deeper subcodes count. Any one of them ends the
    // check.
    if (patient.hasDiagnoseBeginntMit(
        "E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7",
        "G",
        context.billingQuartal)) {
      return false;
    }
    // Unlike the line above, N31.1 and N31.2 go through hasDiagnose rather than the prefix match.
    if (patient.hasDiagnose("N31.1|N31.2", "G", context.billingQuartal)) {
      return false;
    }
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00031"), context.billingQuartal);
  }

  @Rule(
      gnr = "00032",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) nur 1 Mal im Kalenderjahr abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.BIS_JAHRESANFANG)
  public static boolean neuropathyOncePerCalendarYear(final RuleContext context, final Patient patient) {
    // The count runs from the start of the calendar year up to the billing quarter. A 00032 in the
    // first quarter and another in the third gives 2, so the third-quarter case matches. A new
    // calendar year starts again at one.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), context.billingQuartal)
        && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00032"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
  }

  @Rule(
      gnr = "00032",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) und Nachsorge (00033) im Behandlungsfall nicht nebeneinander abrechenbar",
      action = ActionType.UEBERPRUEFEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement({ Quartale.AQ })
  public static boolean neuropathyNotWithFollowUp(final RuleContext context, final Patient patient) {
    // Both codes must be in the billing quarter. This rule only flags the pair for checking and
    // removes neither.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00033"), context.billingQuartal);
  }

  @Rule(
      gnr = "00032",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) ist nur durch den Betreuarzt abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.AQ)
  public static boolean neuropathyOnlyByTreatingDoctor(final RuleContext context, final Patient patient) {
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
  }

  @Rule(
      gnr = "00032",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) nur mit gesicherter Diabetesdiagnose abrechenbar",
      action = ActionType.UEBERPRUEFEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.AQ)
  public static boolean neuropathyNeedsDiabetesDiagnosis(final RuleContext context, final Patient patient) {
    // The same confirmed-diabetes prefix check as for 00030. A single matching diagnosis anywhere
    // in the billing quarter is enough to pass.
    if (patient.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14", "G", context.billingQuartal)) {
      return false;
    }
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), context.billingQuartal);
  }

  @Rule(
      gnr = "00032",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) nur ohne bisher bekannte Neuropathie abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ })
  public static boolean neuropathyNotWithKnownNeuropathy(final RuleContext context, final Patient patient) {
    // Matched by prefix over the four previous quarters only. Diabetic codes and the listed
    // G-codes block the 00032 alike.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), context.billingQuartal)
        && patient.hasDiagnoseBeginntMit(
            "E10.4|E11.4|E12.4|E13.4|E14.4|G59.0|G63.2|G99.0",
            "G",
            Arrays.asList(
                context.quartalMinus1,
                context.quartalMinus2,
                context.quartalMinus3,
                context.quartalMinus4));
  }

  @Rule(
      gnr = "00033",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) 1 Mal im Behandlungsfall abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.AQ)
  public static boolean positiveFollowUpOncePerCase(final RuleContext context, final Patient patient) {
    // Matches only on a second 00033 in the billing quarter. One alone never matches.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00033"), context.billingQuartal)
        && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00033"), context.billingQuartal) > 1;
  }

  @Rule(
      gnr = "00033",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung Diabetische Neuropathie (00032) möglich",
      action = ActionType.POTENTIAL,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
  public static boolean positiveFollowUpPotentialWithinYear(final RuleContext context, final Patient patient) {
    // no screening this Quartal
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), context.billingQuartal)) {
      return false;
    }
    // no existing follow-up this Quartal
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00033"), context.billingQuartal)) {
      return false;
    }
    // HzV Check this Quartal
    if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)) {
      return false;
    }
    // ignore Behandlungsfaelle
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)) {
      return false;
    }
    final String lanr = patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), 1L, context.billingQuartal).getLanr();
    final String lanr2 = patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr();
    // Mirrors the 00031 potential check, with 00032 as the screening in the three previous
    // quarters and fewer than two earlier 00033 there.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"),
            Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))
        && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00033"),
            Arrays.asList(
                context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) < 2
        && lanr.equals(lanr2);
  }

  @Rule(
      gnr = "00033",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) max. 2 Mal innerhalb der 4 Quartale nach Durchführung der Früherkennungsuntersuchung Diabetische Neuropathie (00032) abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
  public static boolean positiveFollowUpMaxTwoWithinFourQuarters(final RuleContext context, final Patient patient) {
    // The same four-quarter window as for 00031. A third 00033 across the billing quarter and the
    // three before it matches.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00033"), context.billingQuartal)
        && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00033"), Arrays.asList(
            context.billingQuartal,
            context.quartalMinus1,
            context.quartalMinus2,
            context.quartalMinus3)) > 2;
  }

  @Rule(
      gnr = "00033",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) ist nur durch den Betreuungsarzt abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.AQ)
  public static boolean positiveFollowUpOnlyByTreatingDoctor(final RuleContext context, final Patient patient) {
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00033"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
  }

  @Rule(
      gnr = "00034",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur 1 Mal im Kalenderjahr abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.BIS_JAHRESANFANG)
  public static boolean pavkOncePerCalendarYear(final RuleContext context, final Patient patient) {
    // The calendar-year count as for 00032. Only a second or later 00034 from the start of the
    // year onward matches.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), context.billingQuartal)
        && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00034"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
  }

  @Rule(
      gnr = "00034",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) und Nachsorge (00035) im Behandlungsfall nicht nebeneinander abrechenbar",
      action = ActionType.UEBERPRUEFEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.AQ)
  public static boolean pavkNotWithFollowUp(final RuleContext context, final Patient patient) {
    // Both codes in the billing quarter are flagged for checking, and neither is removed here.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00035"), context.billingQuartal);
  }

  @Rule(
      gnr = "00034",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur durch den Betreuarzt abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.AQ)
  public static boolean pavkOnlyByTreatingDoctor(final RuleContext context, final Patient patient) {
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
  }

  /**
   * With daily set, the method takes a date and checks only the 00034 on that date against the age
   * on that same day. A patient who turns 65 mid-quarter has services before the birthday flagged
   * and those after it not.
   */
  @Rule(
      gnr = "00034",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur für Versicherte ab 65 abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean screeningOnlyForAge65Plus(final RuleContext context, final Patient patient, final Date date) {
    // age before 65
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), context.billingQuartal, date)
        && patient.getAlterAnTag(date).intValue() < 65;
  }

  @Rule(
      gnr = "00034",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur mit gesicherter Diabetes- oder Hypertoniediagnose abrechenbar",
      action = ActionType.UEBERPRUEFEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.AQ)
  public static boolean pavkNeedsDiabetesOrHypertensionDiagnosis(final RuleContext context, final Patient patient) {
    // Prefix match over the listed diabetes and hypertension groups. Either group alone lets the
    // 00034 pass.
    if (patient.hasDiagnoseBeginntMit(
        "E10|E11|E12|E13|E14|I10|I11|I12|I13|I15",
        "G",
        context.billingQuartal)) {
      return false;
    }
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), context.billingQuartal);
  }

  @Rule(
      gnr = "00034",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur ohne bisher bekannte Atherosklerose abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ })
  public static boolean pavkNotWithKnownAtherosclerosis(final RuleContext context, final Patient patient) {
    // Only the four previous quarters are searched for "I70", not the billing quarter. The window
    // matches the quarters in the RuleRequirement.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), context.billingQuartal)
        && patient.hasDiagnose(
            "I70",
            "G",
            Arrays.asList(
                context.quartalMinus1,
                context.quartalMinus2,
                context.quartalMinus3,
                context.quartalMinus4));
  }

}
