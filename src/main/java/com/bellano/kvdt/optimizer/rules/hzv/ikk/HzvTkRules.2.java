package com.bellano.kvdt.optimizer.rules.hzv.ikk;

import com.bellano.kvdt.data.ChronicCodeSets;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@Rules(RuleCategory.HZV)
public class HzvTkRules {

  private static final Map<String, String> gnrCache = new HashMap<>();

  private static final String chronicDiagnosisCodes = "100171007|100571001|100971005|101371001|101570104|101571003|101771005|103071002|103471006|104071004|105071007|105171008|106271001|106371002|106471003|106571004|106771006|107271003|107371004|107871009|108071003|108371006|109371008|109571000|109771002";

  private static final String chronicDiagnosisCodesExtended =
      "100186801|100586805|100986809|101386805|101586807|101786809|102400510|102800499|103086806|103170002|103486800|104086808|105086801|105186802|106286805|106386806|106486807|106586808|106786800|107286807|107386808|107886803|108086807|108386800|109386802|109586804|109786806";

  @Rule(
      name = "HzV TK, KKH, HEK, hkk Betreuungspauschale Chroniker (0003) nur 1 Mal im Behandlungsfall abrechenbar",
      gnr = "0003",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean chronicFlatRateMoreThanOnce(RuleContext ruleContext, Patient patient) {
    // Counts within the quarter only, so one 0003 per quarter passes.
    return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("0003"), ruleContext.billingQuartal) > 1;
  }

  @Rule(
      name = "HzV TK, KKH, HEK, hkk Betreuungspauschale Chroniker (0003) ben\u00f6tigt im Behandlungsfall einen Arzt-Patienten-Kontakt",
      gnr = "0003",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.UEBERPRUEFEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean chronicFlatRateWithoutContact(RuleContext ruleContext, Patient patient) {
    // Any 0000 in the quarter satisfies the contact requirement, even if it falls on a different
    // day from the 0003. Without 0003 the rule never fires.
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal)) {
      return false;
    }
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0003"), ruleContext.billingQuartal);
  }

  @Rule(
      name = "HzV TK, KKH, HEK, hkk Betreuungspauschale Chroniker (0003) nur vom Betreuarzt abrechenbar",
      gnr = "0003",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean chronicFlatRateNotByCareDoctor(RuleContext ruleContext, Patient patient) {
    // "0004|0005" matches either code. If the same case has a deputy or target-order flat rate, it
    // was not handled by the care doctor alone.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0003"), ruleContext.billingQuartal)
        && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal);
  }

  @Rule(
      name = "HzV TK, KKH, HEK, hkk Betreuungspauschale Chroniker (0003) nur mit Chroniker-Diagnose abrechenbar",
      gnr = "0003",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.UEBERPRUEFEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean chronicFlatRateWithoutChronicDiagnosis(RuleContext ruleContext, Patient patient) {
    // Any diagnosis from the joined chronic code sets in the quarter clears this rule, whichever
    // day it was recorded.
    if (patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, ruleContext.billingQuartal)) {
      return false;
    }
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0003"), ruleContext.billingQuartal);
  }

  @Rule(
      name = "HzV TK, KKH, HEK, hkk Vertreterpauschale (0004) nur 1 Mal im Behandlungsfall abrechenbar",
      gnr = "0004",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean deputyFlatRateMoreThanOnce(RuleContext ruleContext, Patient patient) {
    return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("0004"), ruleContext.billingQuartal) > 1;
  }

  @Rule(
      name = "HzV TK, KKH, HEK, hkk Vertreterpauschale (0004) am Behandlungstag nicht neben 0005 abrechenbar",
      gnr = "0005",
      hzv = Hzv.BUNDESWEIT_TK,
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean deputyFlatRateWithTargetOrderSameDay(RuleContext ruleContext, Patient patient, Date date) {
    // Both codes must fall on the same date. The two codes on different days of the quarter do not
    // trigger this.
    return (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004"), ruleContext.billingQuartal, date) &&
        patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0005"), ruleContext.billingQuartal, date));
  }

  @Rule(
      name = "HzV TK, KKH, HEK, hkk Vertreterpauschale (0004) ben\u00f6tigt im Behandlungsfall einen Arzt-Patienten-Kontakt",
      gnr = "0004",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.UEBERPRUEFEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean deputyFlatRateWithoutContact(RuleContext ruleContext, Patient patient) {
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal)) {
      return false;
    }
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004"), ruleContext.billingQuartal);
  }

  @Rule(
      name = "HzV TK, KKH, HEK, hkk Zielauftragspauschale (0005) ben\u00f6tigt im Behandlungsfall einen Arzt-Patienten-Kontakt",
      gnr = "0005",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.UEBERPRUEFEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean targetOrderFlatRateWithoutContact(RuleContext ruleContext, Patient patient) {
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal)) {
      return false;
    }
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0005"), ruleContext.billingQuartal);
  }

  @Rule(
      name = "HzV TK, KKH, HEK, hkk Zielauftragspauschale (0005) nur 1 Mal am Behandlungstag abrechenbar",
      gnr = "0005",
      hzv = Hzv.BUNDESWEIT_TK,
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean targetOrderFlatRateMoreThanOncePerDay(RuleContext ruleContext, Patient patient, Date date) {
    // This counts only entries on the given date, so one 0005 on each of several days is allowed.
    return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_TK.gnr("0005"), ruleContext.billingQuartal, date) > 1;
  }

  @Rule(
      name = "HzV TK, KKH, HEK, hkk ePA-Start (1640) nur vom Betreuarzt abrechenbar",
      gnr = "1640",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean epaStartNotByCareDoctor(RuleContext ruleContext, Patient patient) {
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1640"), ruleContext.billingQuartal)
        && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal);
  }

  @Rule(
      name = "HzV TK, KKH, HEK, hkk ePA-Start (1640) max. 1 Mal je Versichertenteilnahme abrechenbar",
      gnr = "1640",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.BIS_VORVORJAHR)
  public static boolean epaStartMoreThanOncePerEnrollment(RuleContext ruleContext, Patient patient) {
    // Only the quarter being billed can trigger this rule. The earlier window excludes that
    // quarter, so the current 1640 is never counted against itself. The rule fires only when that
    // earlier window already holds more than one 1640.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1640"), ruleContext.billingQuartal)
        && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("1640"), Quartal.getBisVorVorjahrOhneAq(ruleContext.billingQuartal)) > 1;
  }

  @Rule(
      name = "HzV TK, KKH, HEK, hkk ePA-Aktualisierung (1641) nur 1 Mal im Behandlungsfall abrechenbar",
      gnr = "1641",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean epaUpdateMoreThanOnce(RuleContext ruleContext, Patient patient) {
    return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("1641"), ruleContext.billingQuartal) > 1;
  }

  @Rule(
      name = "HzV TK, KKH, HEK, hkk ePA-Aktualisierung (1641) nur vom Betreuarzt abrechenbar",
      gnr = "1641",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean epaUpdateNotByCareDoctor(RuleContext ruleContext, Patient patient) {
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1641"), ruleContext.billingQuartal) &&
        patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal);
  }

  @Rule(
      name = "HzV TK, KKH, HEK, hkk Videosprechstunde (OVS) nur 1 Mal im Behandlungsfall abrechenbar",
      gnr = "OVS",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean videoConsultationMoreThanOnce(RuleContext ruleContext, Patient patient) {
    return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("OVS"), ruleContext.billingQuartal) > 1;
  }

  @Rule(
      name = "HzV TK, KKH, HEK, hkk Krebsfr\u00fcherkennungsuntersuchung M\u00e4nner (01731) nur 1 Mal im Kalenderjahr abrechenbar",
      gnr = "01731",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.BIS_JAHRESANFANG)
  public static boolean cancerScreeningMenMoreThanOncePerYear(RuleContext ruleContext, Patient patient) {
    // This counts from the start of the calendar year through the quarter being billed, current
    // quarter included. One screening in Q1 and another in Q3 gives a count of 2, so the rule
    // fires.
    return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01731"), Quartal.getBisJahresanfang(ruleContext.billingQuartal)) > 1;
  }

  @Rule(
      name = "HzV TK, KKH, HEK, hkk Krebsfr\u00fcherkennungsuntersuchung M\u00e4nner (01731) nur f\u00fcr Versicherte ab 45 Jahren abrechenbar",
      gnr = "01731",
      hzv = Hzv.BUNDESWEIT_TK,
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean cancerScreeningMenUnderAge(RuleContext ruleContext, Patient patient, Date date) {
    // This age check uses the age on the day the service was billed, not at the quarter start. A
    // patient who turns 45 mid-quarter is only removed for days before the birthday.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01731"), ruleContext.billingQuartal, date) &&
        patient.getAlterAnTag(date) < 45;
  }

  @Rule(
      name = "HzV TK, KKH, HEK, hkk Krebsfr\u00fcherkennungsuntersuchung M\u00e4nner (01731) 1 Mal im Kalenderjahr m\u00f6glich",
      gnr = "01731",
      hzv = Hzv.BUNDESWEIT_TK,
      daily = true,
      action = ActionType.POTENTIAL)
  @RuleRequirement(Quartale.BIS_JAHRESANFANG)
  public static boolean cancerScreeningMenPotential(RuleContext ruleContext, Patient patient, Date date) {
    // Nicht mehr als 1 Mal im Kalenderjahr
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01731"), Quartal.getBisJahresanfang(ruleContext.billingQuartal))) {
      return false;
    }
    // This repeats the lookup with the bare number "01731", not passed through
    // Hzv.BUNDESWEIT_TK.gnr. A screening billed under either form then blocks the suggestion.
    if (patient.hasLeistung("01731", Quartal.getBisJahresanfang(ruleContext.billingQuartal))) {
      return false;
    }
    // Nur durch den Betreuarzt (keine Vertreter- oder Zielauftragspauschale)
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal)) {
      return false;
    }
    // Nur männliche Patienten
    if (!patient.getGeschlecht().equals("M")) {
      return false;
    }
    // Arzt-Patienten-Kontakt am Behandlungstag
    if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal, date)) {
      return false;
    }
    // Ab 45 Jahren
    if (patient.getAlterAnTag(date) <= 44) {
      return false;
    }
    return true;
  }

  @Rule(
      name = "HzV TK, KKH, HEK, hkk Krebsfr\u00fcherkennungsuntersuchung M\u00e4nner (01731) nur bei m\u00e4nnlichen Versicherten abrechenbar",
      gnr = "01731",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean cancerScreeningMenNotMale(RuleContext ruleContext, Patient patient) {
    return !patient.getGeschlecht().equals("M") && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01731"), ruleContext.billingQuartal);
  }

  @Rule(
      name = "HzV TK, KKH, HEK, hkk Krebsfr\u00fcherkennungsuntersuchung M\u00e4nner (01731) nur durch den Betreuarzt abrechenbar",
      gnr = "01731",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean cancerScreeningMenNotByCareDoctor(RuleContext ruleContext, Patient patient) {
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01731"), ruleContext.billingQuartal) &&
        patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal);
  }

  @Rule(
      name = "HzV TK, KKH, HEK, hkk Gesundheitsuntersuchung (01732) nur 1 Mal in 2 Kalenderjahren abrechenbar",
      gnr = "01732",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.BIS_VORJAHR)
  public static boolean healthCheckMoreThanOnceInTwoYears(RuleContext ruleContext, Patient patient) {
    // The earlier window excludes the quarter being billed, so one 01732 in that quarter alone
    // never triggers this. It fires only when an earlier 01732 exists up to the previous year.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"), ruleContext.billingQuartal) &&
        patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"), Quartal.getBisVorjahrOhneAq(ruleContext.billingQuartal));
  }


  @Rule(
      name = "HzV TK, KKH, HEK, hkk Gesundheitsuntersuchung (01732) ab dem 36. Lebensjahr m\u00f6glich",
      gnr = "01732",
      hzv = Hzv.BUNDESWEIT_TK,
      daily = true,
      action = ActionType.POTENTIAL)
  @RuleRequirement(Quartale.BIS_VORJAHR)
  public static boolean healthCheckPotential(RuleContext ruleContext, Patient patient, Date date) {
    // Nicht mehr als 1 Mal in 2 Kalenderjahren
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"), Quartal.getBisVorjahr(ruleContext.billingQuartal))) {
      return false;
    }
    // This repeats the lookup with the bare number, so a prior 01732 under either form blocks the
    // suggestion.
    if (patient.hasLeistung("01732", Quartal.getBisVorjahr(ruleContext.billingQuartal))) {
      return false;
    }
    // Nur durch den Betreuarzt (keine Vertreter- oder Zielauftragspauschale)
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal)) {
      return false;
    }
    // Kein Hautkrebsscreening
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01745"), ruleContext.billingQuartal)) {
      return false;
    }
    // Arzt-Patienten-Kontakt am Behandlungstag
    if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal, date)) {
      return false;
    }
    // Ab dem 36. Lebensjahr
    if (patient.getAlterAnTag(date) <= 34) {
      return false;
    }
    return true;
  }


  @Rule(
      name = "HzV TK, KKH, HEK, hkk Gesundheitsuntersuchung (01732) erst ab dem 36. Lebensjahr abrechenbar",
      gnr = "01732",
      hzv = Hzv.BUNDESWEIT_TK,
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean healthCheckUnderAge(RuleContext ruleContext, Patient patient, Date date) {
    // The rule fires below 35, so 35 is the first age at which 01732 stays.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"), ruleContext.billingQuartal, date) &&
        patient.getAlterAnTag(date) < 35;
  }

  @Rule(
      name = "HzV TK, KKH, HEK, hkk Gesundheitsuntersuchung (01732) ist nur durch den Betreuarzt abrechenbar",
      gnr = "01732",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean healthCheckNotByCareDoctor(RuleContext ruleContext, Patient patient) {
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"), ruleContext.billingQuartal) &&
        patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal);
  }

  @Rule(
      name = "HzV TK, KKH, HEK, hkk Hautkrebsscreening (01745) nur 1 Mal in 2 Kalenderjahren abrechenbar",
      gnr = "01745",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.BIS_VORJAHR)
  public static boolean skinCancerScreeningMoreThanOnceInTwoYears(RuleContext ruleContext, Patient patient) {
    // This has the same window logic as healthCheckMoreThanOnceInTwoYears. The current quarter is
    // left out of the earlier lookup.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01745"), ruleContext.billingQuartal) &&
        patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01745"), Quartal.getBisVorjahrOhneAq(ruleContext.billingQuartal));
  }


  @Rule(
      name = "HzV TK, KKH, HEK, hkk Hautkrebsscreening (01745) ab dem 36. Lebensjahr m\u00f6glich",
      gnr = "01745",
      hzv = Hzv.BUNDESWEIT_TK,
      daily = true,
      action = ActionType.POTENTIAL)
  @RuleRequirement(Quartale.BIS_VORJAHR)
  public static boolean skinCancerScreeningPotential(RuleContext ruleContext, Patient patient, Date date) {
    // Nicht mehr als 1 Mal in 2 Kalenderjahren
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01745"), Quartal.getBisVorjahr(ruleContext.billingQuartal))) {
      return false;
    }
    // This repeats the lookup with the bare number, so a prior 01745 under either form blocks the
    // suggestion.
    if (patient.hasLeistung("01745", Quartal.getBisVorjahr(ruleContext.billingQuartal))) {
      return false;
    }
    // Nur durch den Betreuarzt (keine Vertreter- oder Zielauftragspauschale)
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal)) {
      return false;
    }
    // Kein Gesundheitscheck-Up
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"), ruleContext.billingQuartal)) {
      return false;
    }
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01746"), ruleContext.billingQuartal)) {
      return false;
    }
    // Arzt-Patienten-Kontakt am Behandlungstag
    if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal, date)) {
      return false;
    }
    // Ab dem 36. Lebensjahr
    if (patient.getAlterAnTag(date) <= 34) {
      return false;
    }
    return true;
  }

  @Rule(
      name = "HzV TK, KKH, HEK, hkk Hautkrebsscreening (01745) am Behandlungstag nicht neben 0004|0005 abrechenbar",
      gnr = "01745",
      hzv = Hzv.BUNDESWEIT_TK,
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean skinCancerScreeningWithDeputyOrTargetOrderSameDay(RuleContext ruleContext, Patient patient, Date date) {
    // Both checks are tied to the same date. A deputy or target-order flat rate on another day of
    // the quarter does not trigger this.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01745"), ruleContext.billingQuartal, date) &&
        patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal, date);
  }

  @Rule(
      name = "HzV TK, KKH, HEK, hkk Hautkrebsscreening (01745) im Behandlungsfall nicht neben 01732|01746 abrechenbar",
      gnr = "01745",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean skinCancerScreeningWithHealthCheck(RuleContext ruleContext, Patient patient) {
    // Unlike the daily rule above, this one applies to the whole quarter. A 01732 or 01746 on any
    // day conflicts with the 01745.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01745"), ruleContext.billingQuartal) &&
        patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732|01746"), ruleContext.billingQuartal);
  }


}
