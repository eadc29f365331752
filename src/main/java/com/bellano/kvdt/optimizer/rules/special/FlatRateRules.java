/*
 * Flat-rate billing checks, written as static predicates. Each @Rule method receives a RuleContext
 * and a Patient and looks at the patient's billed codes and diagnoses for ctx.billingQuartal. It
 * returns true when the action named in its annotation should be raised for the annotated gnr. The
 * class also declares a @RulePrerequisite predicate, and every rule carries a @RuleRequirement
 * with a Quartale value. The rules that take an Action parameter rewrite that Action before they
 * return true.
 */
package com.bellano.kvdt.optimizer.rules.special;

import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Date;

@Rules(RuleCategory.PAUSCHALEN)
public class FlatRateRules {
  /**
   * All three conditions must hold: ctx.isHzvPatientInBillingQuartal is true, ctx.isHzvPatient is
   * false, and the KV is "Bayern". The && short-circuits left to right, so isKv is consulted only
   * after both Hzv checks have passed.
   */
  @RulePrerequisite
  public static boolean isBavarianPatient(RuleContext ctx, Patient patient) {
    return ctx.isHzvPatientInBillingQuartal(patient) && !ctx.isHzvPatient(patient) && ctx.isKv("Bayern");
  }

  /**
   * The annotation lists two codes and leistungsNummer is the one under test. When the rule fires,
   * the emitted action is redirected to 97190 rather than to that code.
   */
  @Rule(
      name = "Anästhesieleistungen bei zahnmedizinischer Versorgung bei Versicherten mit mangelnder Kooperationsfähigkeit bei geistiger und/oder schwerer Dyskinesie sowie bei Kindern mit mangelnder Kooperationsfähigkeit bis zur Vollendung des 12. Lebensjahres.",
      action = ActionType.NACHTRAGEN,
      gnr = "05330|05330Z"
  )
  @RuleRequirement(Quartale.AQ)
  public static boolean applyDyskinesiaAnaesthesia(RuleContext ctx,
                                                    Patient patient,
                                                    String leistungsNummer,
                                                    Action action) {
    // This is checked first, so a quarter that already holds 97190 never gets a second suggestion,
    // whatever else is billed.
    if (patient.hasLeistung("97190", ctx.billingQuartal)) {
      return false;
    } else if (!patient.hasLeistung(leistungsNummer, ctx.billingQuartal)) {
      return false;
    } else if (patient.hasDiagnoseBeginntMit("F00|F01|F02|F03|F70|F71|F72|F73|F74|F78|F79|F95|G10|G12|G13|G20|G21|G22|G23|G24|G25|G26|G30|G31|G32|G35|G40|G41|G70|G71|G72|G73|G80|G81|G82|Q90|Q91|Q92|Q93|Q95", "G", ctx.billingQuartal)) {
      // The APK comes from the first billed entry of leistungsNummer (index 1L). setGnr then
      // overwrites the annotation's code with 97190, so the added service is tied to the
      // anaesthesia code that was found.
      action.setAPK(new APK(patient.getLeistung(leistungsNummer, 1L, ctx.billingQuartal)));
      action.setGnr("97190");
      return true;
    } else {
      return false;
    }
  }

  @Rule(
      name = "Erstuntersuchung Behandlung von Dystonien mit Botulinumtoxin.",
      action = ActionType.NACHTRAGEN,
      gnr = "97191H"
  )
  @RuleRequirement(Quartale.BIS_VORVORJAHR)
  public static boolean dystoniaBotoxFirstTreatment(RuleContext ctx, Patient patient) {
    // Only this lookup spans Quartal.getBisVorvorjahr, so a 97191H billed anywhere in that range
    // blocks a new first examination. The service and diagnosis tests below look only at the
    // billing quarter.
    if (patient.hasLeistung("97191H", Quartal.getBisVorvorjahr(ctx.billingQuartal))) {
      return false;
    } else if (!patient.hasLeistung("16220|04330", ctx.billingQuartal)) {
      return false;
    } else {
      return patient.hasDiagnose("G24.1|G24.2|G24.3|G24.4|G24.5|G24.8|G24.9", true, ctx.billingQuartal);
    }
  }

  @Rule(
      name = "Injektionsbehandlung von Dystonien mit Botulinumtoxin.",
      action = ActionType.NACHTRAGEN,
      gnr = "97191I"
  )
  @RuleRequirement(Quartale.AQ)
  public static boolean dystoniaBotoxInjection(RuleContext ctx, Patient patient) {
    if (!patient.hasLeistung("16220|04330", ctx.billingQuartal)) {
      return false;
    } else if (patient.getLeistungCount("97191I", ctx.billingQuartal) >= 3) {
      return false;
    } else {
      return patient.hasDiagnose("G24.1|G24.2|G24.3|G24.4|G24.5|G24.8|G24.9", true, ctx.billingQuartal);
    }
  }

  @Rule(
      name = "Behandlung von Spasmen und chronischer Migräne mit Botulinumtoxin.",
      action = ActionType.NACHTRAGEN,
      gnr = "97191J"
  )
  @RuleRequirement(Quartale.AQ)
  public static boolean spasmMigraineBotox(RuleContext ctx, Patient patient) {
    if (!patient.hasLeistung("16220|04430", ctx.billingQuartal)) {
      return false;
    } else if (patient.hasLeistung("97191J", ctx.billingQuartal)) {
      return false;
    } else {
      // Fires on any single diagnosis from the first list, or on a G81.1/G81.9 diagnosis paired
      // with one from I69.0–I69.4. A G81 diagnosis on its own is not enough.
      return patient.hasDiagnose("G51.3|G80.0|G80.1|G43.3", true, ctx.billingQuartal)
          || (patient.hasDiagnose("G81.1|G81.9", true, ctx.billingQuartal) && patient.hasDiagnose("I69.0|I69.1|I69.2|I69.3|I69.4", true, ctx.billingQuartal));
    }
  }

  @Rule(
      name = "Behandlung von übermäßigem Schwitzen mit Botulinumtoxin.",
      action = ActionType.NACHTRAGEN,
      gnr = "97191K"
  )
  @RuleRequirement(Quartale.AQ)
  public static boolean hyperhidrosisBotox(RuleContext ctx, Patient patient) {
    // Matches service codes by prefix, unlike the neighbouring Botulinumtoxin rules. Any billed
    // code that starts with one of the four listed values satisfies this step.
    if (!patient.hasLeistungBeginntMit("10210|10211|10212|16220", ctx.billingQuartal)) {
      return false;
    } else if (patient.hasLeistung("97191K", ctx.billingQuartal)) {
      return false;
    } else {
      return patient.hasDiagnose("R61.9", true, ctx.billingQuartal);
    }
  }

  @Rule(
      name = "Behandlung von Neudiabetikern, sofern alle Voraussetzungen (siehe Serviceschreiben Honorarverhandlungen) erfüllt sind.",
      action = ActionType.NACHTRAGEN,
      gnr = "97146"
  )
  @RuleRequirement(Quartale.BIS_VORVORJAHR)
  public static boolean neuroDiabetesTreatment(RuleContext ctx, Patient patient) {
    // Prefix match, so any code that starts with 0300 or 0400 counts as the required base service.
    if (!patient.hasLeistungBeginntMit("0300|0400", ctx.billingQuartal)) {
      return false;
    } else if (patient.hasLeistung("03220|03221|04220|04221|97146", ctx.billingQuartal)) {
      return false;
    } else if (!patient.hasDiagnose("E10|E11|E14", true, ctx.billingQuartal)) {
      return false;
    } else {
      // The diagnosis must be new: present in the billing quarter but absent from the range given
      // by Quartal.getBisVorVorjahrOhneAq. A patient coded E11 now and also in that earlier range
      // returns false.
      return !patient.hasDiagnose("E10|E11|E14", true, Quartal.getBisVorVorjahrOhneAq(ctx.billingQuartal));
    }
  }

  @Rule(
      name = "Sonographien im Zusammenhang mit Mammographien.",
      action = ActionType.NACHTRAGEN,
      gnr = "97191F"
  )
  @RuleRequirement(Quartale.AQ)
  public static boolean ultrasoundWithMammography(RuleContext ctx, Patient patient) {
    if (!patient.hasLeistung("33041", ctx.billingQuartal)) {
      return false;
    } else if (patient.hasLeistung("01750|34270|34275|97191F", ctx.billingQuartal)) {
      return false;
    } else {
      // Unlike most rules here, this diagnosis check passes the "V" argument instead of the
      // boolean flag.
      return patient.hasDiagnose("C50.0|C50.1|C50.2|C50.3|C50.4|C50.5|C50.6|C50.8|C50.9", "V", ctx.billingQuartal);
    }
  }

  @Rule(
      name = "Begleitung eines MRTs bei Patienten mit Herzschrittmacher.",
      action = ActionType.UEBERPRUEFEN,
      gnr = "97191",
      apk = ApkModus.KARDIOLOGIE
  )
  @RuleRequirement(Quartale.AQ)
  public static boolean pacemakerMriAccompaniment(RuleContext ctx, Patient patient, Date date) {
    // Both service checks are bound to the given date, so 01410 must be present and 97191 absent
    // on that same day. The Z95.0 diagnosis may sit anywhere in the quarter.
    if (!patient.hasLeistung("01410", ctx.billingQuartal, date)) {
      return false;
    } else if (patient.hasLeistung("97191", ctx.billingQuartal, date)) {
      return false;
    } else {
      return patient.hasDiagnose("Z95.0", true, ctx.billingQuartal);
    }
  }

  @Rule(
      name = "Kennzeichnung zur Dokumentation von Arzt-Patientenkontakten (99215) ohne abgerechnete Grundpauschale",
      action = ActionType.UEBERPRUEFEN,
      gnr = "99215"
  )
  @RuleRequirement(Quartale.AQ)
  public static boolean flagPatientContact99215(RuleContext ctx, Patient patient) {
    // True when 99215 is billed and none of 03001–03005 appears in the same quarter. Then 99215
    // stands without a base flat rate and is flagged for review.
    return patient.hasLeistung("99215", ctx.billingQuartal) && !patient.hasLeistung("03001|03002|03003|03004|03005", ctx.billingQuartal);
  }

  @Rule(
      name = "Anbringen/Nachjustierung von Nagelkorrekturspangen (97191A/97191B) ohne gesicherte Diagnose abgerechnet",
      action = ActionType.UEBERPRUEFEN,
      gnr = "97191A/97191B"
  )
  @RuleRequirement(Quartale.AQ)
  public static boolean nailBraceWithoutDiagnosis(RuleContext ctx, Patient patient) {
    // Either brace code starts the check, and the rule fires only when L60.0 is not diagnosed.
    // With neither code billed it returns false.
    if (patient.hasLeistung("97191A|97191B", ctx.billingQuartal)) {
      return !patient.hasDiagnose("L60.0", true, ctx.billingQuartal);
    }
    return false;
  }

  @Rule(
      name = "Anbringen von Nagelkorrekturspangen (97191A) höchstens 10 Mal im Behandlungsfall abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "97191A"
  )
  @RuleRequirement(Quartale.AQ)
  public static boolean limitNailBraceApplication(RuleContext ctx, Patient patient) {
    // The test is strictly greater than ten. Ten entries pass, and the eleventh makes this removal
    // rule fire.
    return patient.getLeistungCount("97191A", ctx.billingQuartal) > 10;
  }

  @Rule(
      name = "Nachjustierung von Nagelkorrekturspangen (97191B) höchstens 10 Mal im Behandlungsfall abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "97191B"
  )
  @RuleRequirement(Quartale.AQ)
  public static boolean limitNailBraceAdjustment(RuleContext ctx, Patient patient) {
    return patient.getLeistungCount("97191B", ctx.billingQuartal) > 10;
  }

  @Rule(
      name = "Anbringen von Nagelkorrekturspangen (97191A) bis zu 10 Mal im Behandlungsfall möglich",
      action = ActionType.POTENTIAL,
      gnr = "97191A",
      apk = ApkModus.HA_ORTHO_DERMATOLOGIE
  )
  @RuleRequirement(Quartale.AQ)
  public static boolean potentialNailBraceApplication(RuleContext ctx, Patient patient) {
    // The test is strictly below ten, so nine entries can still produce a suggestion while ten
    // cannot. The removal rule above acts only beyond ten.
    if (patient.getLeistungCount("97191A", ctx.billingQuartal) < 10) {
      // Requires one of 18210, 18211 or 18212 in the quarter, and then an L60.0 diagnosis.
      if (patient.hasLeistung("18210|18211|18212", ctx.billingQuartal)) {
        return patient.hasDiagnose("L60.0", true, ctx.billingQuartal);
      }
    }
    return false;
  }

  @Rule(
      name = "Nachjustierung von Nagelkorrekturspangen (97191B) bis zu 10 Mal im Behandlungsfall möglich",
      action = ActionType.POTENTIAL,
      gnr = "97191B",
      apk = ApkModus.HA_ORTHO_DERMATOLOGIE
  )
  @RuleRequirement(Quartale.AQ)
  public static boolean potentialNailBraceAdjustment(RuleContext ctx, Patient patient) {
    // Uses the same count threshold as the application rule, applied to 97191B.
    if (patient.getLeistungCount("97191B", ctx.billingQuartal) < 10) {
      // Here the preceding service looked for is 98191A. L60.0 must still be diagnosed for the
      // suggestion.
      if (patient.hasLeistung("98191A", ctx.billingQuartal)) {
        return patient.hasDiagnose("L60.0", true, ctx.billingQuartal);
      }
    }
    return false;
  }
}
