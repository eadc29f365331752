package com.bellano.kvdt.optimizer.rules.hzv.bahnbkk;

import com.bellano.kvdt.model.Action;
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

// BAHN-BKK rule checks for SDM follow-up, VERAH and telemedicine visits,
// palliative care and preventive exams.
@Rules(RuleCategory.HZV)
public class BahnBkkRules {

  private static final String BAHNBKK_IK_NUMBERS =
      "109928636|109936829|109937944|109938320|109938503|109938331|"
          + "109936852|109936874|109531272|109920514|109920525|109920569|"
          + "109920536|109920547|109920558|109936830|109937955|109936841|"
          + "109936863|109938319|109938342|109929114|109929249|109938353";
  private static final String DIABETES_HYPERTENSION_CODES =
      "E10|E11|E12|E13|E14|I10|I11|I12|I13|I15";

  /**
   * 00039
   *
   * <p>Die Nachsorgekontrolle bei Shared Decision Making ist nur durch den Betreuarzt abrechenbar.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Modul „Shared-Decision-Making“-Nachsorgekontrolle bei positivem Befund"
              + " (00039) nur durch den Betreuarzt abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "00039",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean sdmFollowupOnlyByCareDoctor(RuleContext context, Patient patient) {
    // Without a 00039 in the billing quarter there is nothing to check, so the rule is not
    // violated.
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("00039"), context.billingQuartal)) {
      return false;
    }
    // With no 0004 or 0005 in the quarter there is no entry to compare against, and the rule stays
    // silent. Running both guards first means getLanr is only read from entries known to exist.
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
      return false;
    }
    // Compares the LANR of the 00039 entry with that of the 0004/0005 entry, both fetched by
    // getLeistung with 1L. A different LANR reports a violation.
    return !(patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00039"), 1L, context.billingQuartal).getLanr()
        .equals(
            patient.getLeistung(
                    Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal)
                .getLanr()));
  }

  /**
   * 00039
   *
   * <p>Greift, wenn in den vier Vorquartalen eine gesicherte Depression (F32/F33) diagnostiziert
   * wurde und die Nachsorgekontrolle abgerechnet ist.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Modul „Shared-Decision-Making“-Nachsorgekontrolle bei positivem Befund"
              + " (00039) nur ohne vorher bekannte Depression abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "00039",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement({
    Quartale.AQ,
    Quartale.VQ,
    Quartale.VVQ,
    Quartale.VVVQ,
    Quartale.VVVVQ
  })
  public static boolean sdmFollowupWithoutDepression(RuleContext context, Patient patient) {
    // Only the four quarters before the billing quarter are searched. A depression coded only in
    // the billing quarter does not trigger the rule. The diagnosis must carry the qualifier "G".
    // The RuleRequirement on this method lists these quarters, so their data is available.
    if (!patient.hasDiagnoseBeginntMit(
        "F32.0|F32.1|F32.2|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4",
        "G",
        Arrays.asList(
            context.quartalMinus1,
            context.quartalMinus2,
            context.quartalMinus3,
            context.quartalMinus4))) {
      return false;
    }
    // A prior depression alone is no violation; the rule fires only when 00039 is actually billed
    // in the current quarter.
    return patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("00039"), context.billingQuartal);
  }

  /**
   * 1417
   *
   * <p>Nur durch den Betreuungsarzt abrechenbar.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Besuch durch VERAH (1417) ist nur durch den Betreuungsarzt abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "1417",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean verahVisitOnlyByCareDoctor(RuleContext context, Patient patient) {
    // Same two guards as for 00039. If there is no 1417 or no 0004/0005 in the quarter, there is
    // nothing to compare, and getLanr is never read from an absent entry.
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("1417"), context.billingQuartal)) {
      return false;
    }
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
      return false;
    }
    return patient.getLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("1417"), 1L, context.billingQuartal)
        .getLanr()
        .equals(
            patient.getLeistung(
                    Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal)
                .getLanr());
  }

  /**
   * 1416, 1417
   *
   * <p>Diese beiden Leistungen (1416 und 1417) sind höchstens 10 Mal zusammen pro Patient im
   * Behandlungsfall abrechenbar.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @param action the action to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Besuch durch VERAH (1417) und Besuch durch VERAH bei Einsatz"
              + " telemedizinischer Ausstattung (1416) höchstens 10 Mal zusammen im"
              + " Behandlungsfall abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "1417",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement({
    Quartale.AQ,
    Quartale.VQ,
    Quartale.VVQ,
    Quartale.VVVQ,
    Quartale.VVVVQ
  })
  public static boolean verahVisitsMaxTenTogether(
      RuleContext context, Patient patient, Action action) {
    // The limit counts 1416 and 1417 together for the billing quarter. The check only runs when at
    // least one 1417 is billed, so 1416 alone is never flagged here. Example: 4 × 1416 + 7 × 1417
    // = 11, which is more than 10 and a violation; 3 + 7 = 10 is allowed.
    return patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("1417"), context.billingQuartal)
        && patient.getLeistungCount(
                    Hzv.BUNDESWEIT_BAHNBKK.gnr("1416"), context.billingQuartal)
                + patient.getLeistungCount(
                    Hzv.BUNDESWEIT_BAHNBKK.gnr("1417"), context.billingQuartal)
            > 10;
  }

  /**
   * 1417
   *
   * <p>Am selben Behandlungstag nicht neben 1416 abrechenbar.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @param date the date to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Besuch durch VERAH (1417) am Behandlungstag nicht neben 1416 abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "1417",
      hzv = Hzv.BUNDESWEIT_BAHNBKK,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean verahVisitNotWithTelemedicineDaily(
      RuleContext context, Patient patient, Date date) {
    // Evaluated once per treatment day (daily = true). Both codes must fall on the same date, so
    // 1416 and 1417 on different days of the quarter are allowed.
    return patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("1416"), context.billingQuartal, date)
        && patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("1417"), context.billingQuartal, date);
  }

  /**
   * 1417
   *
   * <p>Beim Besuch durch eine/n VERAH muss im Behandlungsfall mind. ein Arzt-Patienten-Kontakt
   * dokumentiert sein.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Besuch durch VERAH (1417) benötigt im Behandlungsfall mind. 1"
              + " Arzt-Patienten-Kontakt",
      action = ActionType.UEBERPRUEFEN,
      gnr = "1417",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean verahVisitNeedsDoctorContact(RuleContext context, Patient patient) {
    // The check treats any 0000 in the billing quarter as the required doctor-patient contact. The
    // result is reported with UEBERPRUEFEN, not ENTFERNEN.
    return patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("1417"), context.billingQuartal)
        && !patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal);
  }

  /**
   * 1417
   *
   * <p>Besuche durch VERAH dürfen im gleichen Behandlungsfall nur neben 0001/0003 berechnet
   * werden.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Besuch durch VERAH (1417) im Behandlungsfall nur neben 0001/0003"
              + " abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "1417",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean verahVisitOnlyWithConsultation(RuleContext context, Patient patient) {
    // Either 0001 or 0003 anywhere in the billing quarter satisfies the rule; it need not fall on
    // the day of the visit.
    return patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("1417"), context.billingQuartal)
        && !patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("0001|0003"), context.billingQuartal);
  }

  /**
   * 1417
   *
   * <p>Besuch durch VERAH ist max. 1 Mal pro Tag berechnungsfähig.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @param date the date to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Besuch durch VERAH (1417) am Behandlungstag max. 1 Mal abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "1417",
      hzv = Hzv.BUNDESWEIT_BAHNBKK,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean verahVisitOncePerDay(
      RuleContext context, Patient patient, Date date) {
    // Counts only entries on the given date. Example: two 1417 entries on one day give 2 > 1 and
    // are flagged; one 1417 on each of several days is fine.
    return patient.getLeistungCountFromDate(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("1417"), context.billingQuartal, date)
        > 1;
  }

  /**
   * 1416
   *
   * <p>Nur durch den Betreuungsarzt abrechenbar.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416)"
              + " ist nur durch den Betreuungsarzt abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "1416",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean telemedVisitOnlyByCareDoctor(RuleContext context, Patient patient) {
    // Same guards as the other care-doctor rules: a missing 1416 or missing 0004/0005 means no
    // violation, and no LANR is read from an absent entry.
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("1416"), context.billingQuartal)) {
      return false;
    }
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
      return false;
    }
    return patient.getLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("1416"), 1L, context.billingQuartal)
        .getLanr()
        .equals(
            patient.getLeistung(
                    Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal)
                .getLanr());
  }

  /**
   * 1416
   *
   * <p>Beim Besuch durch eine/n VERAH mit telemedizinischer Ausstattung muss im Behandlungsfall
   * mind. ein Arzt-Patienten-Kontakt dokumentiert sein.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416)"
              + " benötigt im Behandlungsfall mind. 1 Arzt-Patienten-Kontakt",
      action = ActionType.UEBERPRUEFEN,
      gnr = "1416",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean telemedVisitNeedsDoctorContact(RuleContext context, Patient patient) {
    // Same 0000 contact check as for 1417, reported with UEBERPRUEFEN.
    return patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("1416"), context.billingQuartal)
        && !patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal);
  }

  /**
   * 1416
   *
   * <p>Besuche durch VERAH mit telemedizinischer Ausstattung dürfen im gleichen Behandlungsfall nur
   * neben 0001/0003 berechnet werden.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416)"
              + " im Behandlungsfall nur neben 0001/0003 abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "1416",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean telemedVisitOnlyWithConsultation(
      RuleContext context, Patient patient) {
    // 0001 or 0003 anywhere in the billing quarter is enough; the day of the 1416 does not matter.
    return patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("1416"), context.billingQuartal)
        && !patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("0001|0003"), context.billingQuartal);
  }

  /**
   * 1416
   *
   * <p>Besuch durch VERAH mit telemedizinischer Ausstattung ist max. 1 Mal pro Tag
   * berechnungsfähig.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @param date the date to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416)"
              + " am Behandlungstag max. 1 Mal abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "1416",
      hzv = Hzv.BUNDESWEIT_BAHNBKK,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean telemedVisitOncePerDay(
      RuleContext context, Patient patient, Date date) {
    // Per-day limit for 1416 alone. Billing 1416 and 1417 on the same day is handled separately,
    // by verahVisitNotWithTelemedicineDaily.
    return patient.getLeistungCountFromDate(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("1416"), context.billingQuartal, date)
        > 1;
  }

  /**
   * 0001
   *
   * <p>Wird zum Nachtragen vorgeschlagen, wenn 0000 und eine gesicherte Diagnose Z51.5 vorliegen
   * und 0001 noch fehlt.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Betreuung von Palliativpatienten (0001) einmal im Behandlungsfall"
              + " abrechenbar",
      action = ActionType.NACHTRAGEN,
      gnr = "0001",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean palliativeCareOncePerCase(RuleContext context, Patient patient) {
    // A suggestion to add 0001 requires a 0000 in the billing quarter.
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal)) {
      return false;
    }
    if (patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
      return false;
    }
    // If 0001 is already billed there is nothing to add. Repeated 0001 entries are the concern of
    // palliativeCareOnlyOnce.
    if (patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0001"), context.billingQuartal)) {
      return false;
    }
    return !(patient.getLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), 1L, context.billingQuartal)
        .getLanr()
        .equals(
            patient.getLeistung(
                    Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal)
                .getLanr())) && patient.hasDiagnose("Z51.5", "G", context.billingQuartal);
  }

  /**
   * 0001
   *
   * <p>Diese Leistung ist nur 1 Mal im Behandlungsfall abrechenbar.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Betreuung von Palliativpatienten (0001) nur einmal im Behandlungsfall"
              + " abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "0001",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean palliativeCareOnlyOnce(RuleContext context, Patient patient) {
    // More than one 0001 in the billing quarter is a violation. Example: two entries give 2 > 1.
    return patient.getLeistungCount(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("0001"), context.billingQuartal)
        > 1;
  }

  /**
   * 0001
   *
   * <p>Die Leistung 0001 darf nur abgerechnet werden, wenn eine gesicherte Diagnose Z51.5 (Code:
   * Z51.5G) aus dem aktuellen Quartal vorhanden ist.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Betreuung von Palliativpatienten (0001) ohne entsprechende gesicherte"
              + " Diagnose (Z51.5G)",
      action = ActionType.UEBERPRUEFEN,
      gnr = "0001",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean palliativeCareWithoutDiagnosis(RuleContext context, Patient patient) {
    // The diagnosis is checked first. Only a Z51.5 with qualifier "G" in the billing quarter
    // counts, so a Z51.5 from an earlier quarter does not satisfy the rule.
    if (patient.hasDiagnose("Z51.5", "G", context.billingQuartal)) {
      return false;
    }
    return patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0001"), context.billingQuartal);
  }

  /**
   * 0001
   *
   * <p>Die Betreuung von Palliativpatienten ist nur durch den Betreuungsarzt abrechenbar.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Betreuung von Palliativpatienten (0001) ist nur durch den Betreuungsarzt"
              + " abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "0001",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean palliativeCareOnlyByCareDoctor(RuleContext context, Patient patient) {
    // No 0001, or no 0004/0005 to compare with, means no violation; both guards keep getLanr off
    // absent entries.
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0001"), context.billingQuartal)) {
      return false;
    }
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
      return false;
    }
    return patient.getLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("0001"), 1L, context.billingQuartal)
        .getLanr()
        .equals(
            patient.getLeistung(
                    Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal)
                .getLanr());
  }

  /**
   * 0001
   *
   * <p>Bei der Betreuung von Palliativpatienten muss im Behandlungsfall mind. ein Arzt-Patienten-
   * Kontakt dokumentiert sein.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Betreuung von Palliativpatienten (0001) benötigt im Behandlungsfall mind."
              + " 1 Arzt-Patienten-Kontakt",
      action = ActionType.UEBERPRUEFEN,
      gnr = "0001",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean palliativeCareNeedsDoctorContact(RuleContext context, Patient patient) {
    // Same 0000 contact check as for 1416 and 1417, reported with UEBERPRUEFEN.
    return patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("0001"), context.billingQuartal)
        && !patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal);
  }

  /**
   * 0001
   *
   * <p>Die Leistung 0001 darf im Leben eines Versicherten max. 4 Mal abgerechnet werden.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Betreuung von Palliativpatienten (0001) max. 4 Mal im Leben pro HzV-Patient"
              + " abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "0001",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.BIS_VORVORJAHR)
  public static boolean palliativeCareMaxFourLifetime(RuleContext context, Patient patient) {
    // Counts 0001 over the quarter range that Quartal.getBisVorvorjahr returns for the billing
    // quarter, matching the BIS_VORVORJAHR requirement; entries outside that range are not
    // counted. Example: a fifth 0001 gives 5 > 4 and is flagged, while four are allowed.
    return patient.getLeistungCount(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("0001"), Quartal.getBisVorvorjahr(context.billingQuartal))
        > 4;
  }

  /**
   * 1490
   *
   * <p>Nur durch den Betreuarzt abrechenbar.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Zuschlag Besuche von Palliativpatienten (1490) ist nur durch Betreuarzt"
              + " abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "1490",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean palliativeSurchargeOnlyByCareDoctor(RuleContext context, Patient patient) {
    // No 1490, or no 0004/0005 in the quarter, means nothing to compare; the guards keep getLanr
    // off absent entries.
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("1490"), context.billingQuartal)) {
      return false;
    }
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
      return false;
    }
    return patient.getLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("1490"), 1L, context.billingQuartal)
        .getLanr()
        .equals(
            patient.getLeistung(
                    Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal)
                .getLanr());
  }

  /**
   * 1490
   *
   * <p>Der Zuschlag darf am Behandlungstag nur neben 01410 abgerechnet werden.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @param date the date to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Zuschlag Besuche von Palliativpatienten (1490) nur neben 01410 möglich",
      action = ActionType.UEBERPRUEFEN,
      gnr = "1490",
      hzv = Hzv.BUNDESWEIT_BAHNBKK,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean palliativeSurchargeWithout1410Daily(
      RuleContext context, Patient patient, Date date) {
    // A 1410 on the same date clears the day before 1490 is looked at. Days without any 1490 never
    // report.
    if (patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("1410"), context.billingQuartal, date)) {
      return false;
    }
    return patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("1490"), context.billingQuartal, date);
  }

  /**
   * 1490
   *
   * <p>Ist am Behandlungstag 01410 bei gesicherter Diagnose Z51.5 abgerechnet, aber weder 1490
   * noch 0004/0005, wird der Zuschlag zum Nachtragen vorgeschlagen.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @param date the date to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Zuschlag Besuche von Palliativpatienten (1490) neben 01410 möglich",
      action = ActionType.NACHTRAGEN,
      gnr = "1490",
      hzv = Hzv.BUNDESWEIT_BAHNBKK,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean palliativeSurchargeWith1410Daily(
      RuleContext context, Patient patient, Date date) {
    // Nothing is suggested when the day already carries 1490, 0004 or 0005; any one of them is
    // enough to skip the day.
    if (patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("1490|0004|0005"), context.billingQuartal, date)) {
      return false;
    }
    // The 1410 must be on the given date, but the Z51.5 "G" diagnosis may be coded on any day of
    // the billing quarter.
    return patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("1410"), context.billingQuartal, date)
        && patient.hasDiagnose("Z51.5", "G", context.billingQuartal);
  }

  /**
   * Z00.1
   *
   * <p>Weist bei vorhandenem 0000 ohne abgerechnete U-Untersuchung auf eine eventuell vergessene
   * Abrechnungsziffer hin.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell"
              + " Abrechnungsziffer U-Untersuchung vergessen",
      action = ActionType.UEBERPRUEFEN,
      gnr = "Z00.1",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean uPreventionDiagnosisMissing(RuleContext context, Patient patient) {
    // Any one of the listed U-exam codes in the billing quarter clears the hint.
    if (patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("01707|01711|01712|01713|01714|01715|01716|01717|01718|01719|01723"),
        context.billingQuartal)) {
      return false;
    }
    return patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal);
  }

  /**
   * Z00.3
   *
   * <p>Weist bei vorhandenem 0000 ohne abgerechnete J-Untersuchung (01720) auf eine eventuell
   * vergessene Abrechnungsziffer hin.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK J-Vorsorgediagnose Z00.3 gesichert vorhanden, eventuell"
              + " Abrechnungsziffer J-Untersuchung vergessen",
      action = ActionType.UEBERPRUEFEN,
      gnr = "Z00.3",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean jPreventionDiagnosisMissing(RuleContext context, Patient patient) {
    // A 01720 anywhere in the billing quarter clears the hint.
    if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01720"), context.billingQuartal)) {
      return false;
    }
    return patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal);
  }

  /**
   * Z00.1
   *
   * <p>U-Untersuchungen erfordern die gesicherte Präventionsdiagnose Z00.1.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK U-Untersuchung erfordert die Ansetzung der gesicherten Präventionsdiagnose"
              + " Z00.1",
      action = ActionType.UEBERPRUEFEN,
      gnr = "Z00.1",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean uExamRequiresPreventionDiagnosis(RuleContext context, Patient patient) {
    // One Z00.1 with qualifier "G" in the billing quarter covers every U-exam billed in that
    // quarter.
    if (patient.hasDiagnose("Z00.1", "G", context.billingQuartal)) {
      return false;
    }
    return patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("01707|01711|01712|01713|01714|01715|01716|01717|01718|01719|01723"),
        context.billingQuartal);
  }

}
