/*
 * Defines the gastroenterology checks in the PAUSCHALEN rule set as static boolean predicates over
 * a RuleContext and a Patient. appliesToSpecialty and isGastroPauschaleEligible are the two
 * methods marked @RulePrerequisite, and they decide whether the patient or context is in scope.
 * Every @Rule method reads only the patient's services, or for the 13435 checks its diagnoses, in
 * ctx.billingQuartal, and returns true when its condition holds. The rules fall into a few shapes:
 * a code counted more than once, two codes on the same tag, two codes anywhere in the quarter, an
 * add-on code without its base code, and a diagnosis check. The class keeps no mutable state, so
 * the methods do not depend on the order in which they are called.
 */
package com.bellano.kvdt.optimizer.rules.pauschalen.gastroenterology;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Date;

/**
 * The class has only static members. The shared specialtyCode constant is the only state held
 * here; everything else comes from the arguments of each call.
 */
@Rules(RuleCategory.PAUSCHALEN)
public class GastroenterologyRules {
  /**
   * Built once and reused on every appliesToSpecialty call. The literal "26" is the only value
   * that ties these rules to a Fachgruppe, so changing it changes which contexts pass that
   * prerequisite.
   */
  private static final LanrSuffixPredicate specialtyCode = new LanrSuffixPredicate("26");

  /**
   * Hands the whole decision to ctx.hasMatchingFachgruppe. No patient data is read, so under one
   * context the answer is the same for every patient.
   */
  @RulePrerequisite
  public static boolean appliesToSpecialty(RuleContext ctx) {
    return ctx.hasMatchingFachgruppe(specialtyCode);
  }

  /**
   * All three parts must hold. The quarter-based HZV check must be true, ctx.isHzvPatient must be
   * false, and at least one service in the billing quarter must start with one of the ten
   * prefixes. The || chain stops at the first match: a 13390 matches on 1339, and a 13401 matches
   * on 1340 with the remaining prefixes never queried. A patient with no services in the quarter
   * is never eligible.
   */
  @RulePrerequisite
  public static boolean isGastroPauschaleEligible(RuleContext ctx, Patient patient) {
    // Leistungen, deren Ziffer mit 1339 bis 1348 beginnt
    return ctx.isHzvPatientInBillingQuartal(patient)
        && !ctx.isHzvPatient(patient)
        && (patient.hasLeistungBeginntMit("1339", ctx.billingQuartal)
            || patient.hasLeistungBeginntMit("1340", ctx.billingQuartal)
            || patient.hasLeistungBeginntMit("1341", ctx.billingQuartal)
            || patient.hasLeistungBeginntMit("1342", ctx.billingQuartal)
            || patient.hasLeistungBeginntMit("1343", ctx.billingQuartal)
            || patient.hasLeistungBeginntMit("1344", ctx.billingQuartal)
            || patient.hasLeistungBeginntMit("1345", ctx.billingQuartal)
            || patient.hasLeistungBeginntMit("1346", ctx.billingQuartal)
            || patient.hasLeistungBeginntMit("1347", ctx.billingQuartal)
            || patient.hasLeistungBeginntMit("1348", ctx.billingQuartal));
  }

  /**
   * A count of 2 or more in the billing quarter returns true, while 0 or 1 returns false. Counts
   * are kept per code, so one 13390 plus one 13391 passes both this rule and the 13391 rule. The
   * other repeat rules, for 13391, 13392, 13394, 13396, 13397, 13425, 13426, 13435, 13437 and
   * 13439, use the same count-above-one test.
   */
  @Rule(
      name =
          "Grundpauschale Gastroenterologie 13390 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
      gnr = "13390",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean repeatsGrundpauschale13390(RuleContext ctx, Patient patient) {
    return patient.getLeistungCount("13390", ctx.billingQuartal) > 1;
  }

  @Rule(
      name =
          "Grundpauschale Gastroenterologie 13391 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
      gnr = "13391",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean repeatsGrundpauschale13391(RuleContext ctx, Patient patient) {
    return patient.getLeistungCount("13391", ctx.billingQuartal) > 1;
  }

  @Rule(
      name =
          "Grundpauschale Gastroenterologie 13392 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
      gnr = "13392",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean repeatsGrundpauschale13392(RuleContext ctx, Patient patient) {
    return patient.getLeistungCount("13392", ctx.billingQuartal) > 1;
  }

  /**
   * Both lookups receive the same tag, so the rule is true only when a code from gnr and a
   * Grundpauschale fall on one day. For example, a 01436 on Monday and a 13390 on Tuesday leave it
   * false. This method takes tag before gnr, while the other daily rules in the class take gnr
   * before tag.
   */
  @Rule(
      daily = true,
      name =
          "Grundpauschalen Gastroenterologie (13390-13392) am Behandlungstag nicht neben der {gnr} abrechenbar",
      gnr = "01436|01953",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsDailyWithGrundpauschale(
      RuleContext ctx, Patient patient, Date tag, String gnr) {
    // The three Grundpauschalen are passed as one pipe-joined string, the same form the gnr
    // attributes use. One call therefore covers 13390, 13391 and 13392.
    return patient.hasLeistung(gnr, ctx.billingQuartal, tag)
        && patient.hasLeistung("13390|13391|13392", ctx.billingQuartal, tag);
  }

  /**
   * Neither lookup is limited to a day. Any Grundpauschale plus any listed code anywhere in the
   * billing quarter makes this true, for example a 13390 in the first week and a 13545 in the
   * last. This is the only rule in the class that sets apk. The Grundpauschalen themselves do not
   * appear in the gnr list.
   */
  @Rule(
      name =
          "Grundpauschalen Gastroenterologie (13390-13392) im Behandlungsfall nicht neben der {gnr} abrechenbar",
      gnr =
          "01600|01601|13210|13211|13212|13540|13541|13542|13545|13551|13560|13561|36882|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13490|13491|13492|13494|13496|13497|13500|13501|13502|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|13701",
      action = ActionType.ENTFERNEN,
      apk = ApkModus.GASTRO)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsCaseWithGrundpauschale(
      RuleContext ctx, Patient patient, String gnr) {
    return patient.hasLeistung("13390|13391|13392", ctx.billingQuartal)
        && patient.hasLeistung(gnr, ctx.billingQuartal);
  }

  @Rule(
      name =
          "Zuschlag zur gastroenterologisch-internistischen Grundversorgung (PFG) (13394) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
      gnr = "13394",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean repeatsZuschlagPfg13394(RuleContext ctx, Patient patient) {
    return patient.getLeistungCount("13394", ctx.billingQuartal) > 1;
  }

  @Rule(
      name =
          "Zuschlag zur 13394 (PFG) (13396) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
      gnr = "13396",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean repeatsZuschlag13396(RuleContext ctx, Patient patient) {
    return patient.getLeistungCount("13396", ctx.billingQuartal) > 1;
  }

  @Rule(
      name =
          "Medikationszuschlag zur 13390-13392 (13397) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
      gnr = "13397",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean repeatsMedikationszuschlag13397(RuleContext ctx, Patient patient) {
    return patient.getLeistungCount("13397", ctx.billingQuartal) > 1;
  }

  /**
   * In this rule the gnr attribute names the flagged code 13397 itself. The conflicting 01630 is
   * hard-coded in both the rule name and the check, which is why the name has no {gnr}
   * placeholder. The rule is true only when both codes occur in the billing quarter, not
   * necessarily on the same day.
   */
  @Rule(
      name =
          "Medikationszuschlag zur 13390-13392 (13397) im Behandlungsfall nicht neben der 01630 abrechenbar",
      gnr = "13397",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsMedikationszuschlagWith01630(RuleContext ctx, Patient patient) {
    return patient.hasLeistung("01630", ctx.billingQuartal)
        && patient.hasLeistung("13397", ctx.billingQuartal);
  }

  /**
   * This list contains 13411 and 13412, and the daily rules for 13411 and 13412 list 13400 in
   * turn. A 13400 and a 13411 on one day therefore satisfy both this rule and
   * conflictsDailyWithProthese13411, each from its own side.
   */
  @Rule(
      daily = true,
      name =
          "Zusatzpauschale Ösophago-Gastroduodenoskopie (13400) am Behandlungstag nicht neben der {gnr} abrechenbar",
      gnr = "02300|02301|02302|02400|13411|13412|13430|13431",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsDailyWithOesophagoGastroduodenoskopie(
      RuleContext ctx, Patient patient, String gnr, Date tag) {
    return patient.hasLeistung("13400", ctx.billingQuartal, tag)
        && patient.hasLeistung(gnr, ctx.billingQuartal, tag);
  }

  /**
   * This gnr string is character for character the one used by the 13402 and 13423 case rules. The
   * 13421 case rule holds the same codes in another order, and the 13422 rule adds 04518 in front.
   * Each list is its own literal, so editing one leaves the others unchanged.
   */
  @Rule(
      name =
          "Zusatzpauschale Ösophago-Gastroduodenoskopie (13400) im Behandlungsfall nicht neben der {gnr} abrechenbar",
      gnr =
          "13300|13301|13310|13350|13500|13501|13502|13545|13551|13560|13561|13571|13573|13574|13575|13576|13600|13601|13602|13610|13611|13612|13620|13621|13622|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13700|13701|36881|36882|36883|13251|13252|13253|13254|13255|13256|13257|13258|13260",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsCaseWithOesophagoGastroduodenoskopie(
      RuleContext ctx, Patient patient, String gnr) {
    return patient.hasLeistung("13400", ctx.billingQuartal)
        && patient.hasLeistung(gnr, ctx.billingQuartal);
  }

  /**
   * Returns true when 13401 is in the billing quarter and 13400 is not. The check covers the whole
   * quarter, so a 13400 on a different day from the 13401 still makes it false. UEBERPRUEFEN is
   * used only by this check, the similar checks for 13402, 13423 and 13424, and the two 13435
   * diagnosis checks; every other rule here uses ENTFERNEN.
   */
  @Rule(
      name =
          "zusätzliche Leistung(en) im Zusammenhang mit der 13400 (13401) nur neben der 13400 abrechenbar",
      gnr = "13401",
      action = ActionType.UEBERPRUEFEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean requiresOesophagoAddon13401(RuleContext ctx, Patient patient, String gnr) {
    return patient.hasLeistung("13401", ctx.billingQuartal)
        && !patient.hasLeistung("13400", ctx.billingQuartal);
  }

  @Rule(
      daily = true,
      name =
          "zusätzliche Leistung(en) im Zusammenhang mit der 13400 (13401) am Behandlungstag nicht neben der {gnr} abrechenbar",
      gnr = "02300|02301|02302",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsDailyWithAddon13401(
      RuleContext ctx, Patient patient, String gnr, Date tag) {
    return patient.hasLeistung("13401", ctx.billingQuartal, tag)
        && patient.hasLeistung(gnr, ctx.billingQuartal, tag);
  }

  /**
   * This list is broader than the 13400 case list. It also holds 13210 to 13212, the 13290 to
   * 13297 group, and 13543, 13544 and 13547. A 13401 can therefore meet a case conflict that its
   * base 13400 would not.
   */
  @Rule(
      name =
          "zusätzliche Leistung(en) im Zusammenhang mit der 13400 (13401) im Behandlungsfall nicht neben der {gnr} abrechenbar",
      gnr =
          "13210|13211|13212|13251|13252|13253|13254|13255|13256|13257|13258|13260|36881|36882|36883|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|13701",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsCaseWithAddon13401(
      RuleContext ctx, Patient patient, String gnr) {
    return patient.hasLeistung("13401", ctx.billingQuartal)
        && patient.hasLeistung(gnr, ctx.billingQuartal);
  }

  /**
   * A patient with neither 13402 nor 13400 returns false, because the first lookup already fails.
   * A 13402 with a 13400 anywhere in the billing quarter also returns false.
   */
  @Rule(
      name =
          "Polypektomie(n) im Zusammenhang mit der 13400 (13402) nur neben der 13400 abrechenbar",
      gnr = "13402",
      action = ActionType.UEBERPRUEFEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean requiresPolypectomy13402(
      RuleContext ctx, Patient patient, String gnr) {
    return patient.hasLeistung("13402", ctx.billingQuartal)
        && !patient.hasLeistung("13400", ctx.billingQuartal);
  }

  /**
   * The list contains 13423, and the daily rule for 13423 lists 13402. A same-day 13402 and 13423
   * therefore make both rules true.
   */
  @Rule(
      daily = true,
      name =
          "Polypektomie(n) im Zusammenhang mit der 13400 (13402) am Behandlungstag nicht neben der {gnr} abrechenbar",
      gnr = "02300|02301|02302|13423",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsDailyWithPolypectomy13402(
      RuleContext ctx, Patient patient, String gnr, Date tag) {
    return patient.hasLeistung("13402", ctx.billingQuartal, tag)
        && patient.hasLeistung(gnr, ctx.billingQuartal, tag);
  }

  @Rule(
      name =
          "Polypektomie(n) im Zusammenhang mit der 13400 (13402) im Behandlungsfall nicht neben der {gnr} abrechenbar",
      gnr =
          "13300|13301|13310|13350|13500|13501|13502|13545|13551|13560|13561|13571|13573|13574|13575|13576|13600|13601|13602|13610|13611|13612|13620|13621|13622|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13700|13701|36881|36882|36883|13251|13252|13253|13254|13255|13256|13257|13258|13260",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsCaseWithPolypectomy13402(
      RuleContext ctx, Patient patient, String gnr) {
    return patient.hasLeistung("13402", ctx.billingQuartal)
        && patient.hasLeistung(gnr, ctx.billingQuartal);
  }

  /**
   * Only the 02300 to 02302 group is checked on the day. A 13410 on the same day as a 13400 is
   * caught neither here nor by the 13400 daily rule, whose list lacks 13410.
   */
  @Rule(
      daily = true,
      name =
          "Bougierung des Ösophagus oder Kardiasprengung (13410) am Behandlungstag nicht neben der {gnr} abrechenbar",
      gnr = "02300|02301|02302",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsDailyWithBougierung13410(
      RuleContext ctx, Patient patient, String gnr, Date tag) {
    return patient.hasLeistung("13410", ctx.billingQuartal, tag)
        && patient.hasLeistung(gnr, ctx.billingQuartal, tag);
  }

  /**
   * The case lists for 13410, 13411 and 13412 are identical and include 13250. The 13401 and 13424
   * case lists do not contain 13250.
   */
  @Rule(
      name =
          "Bougierung des Ösophagus oder Kardiasprengung (13410) im Behandlungsfall nicht neben der {gnr} abrechenbar",
      gnr =
          "13210|13211|13212|36881|36882|36883|13250|13251|13252|13253|13254|13255|13256|13257|13258|13260|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|13701",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsCaseWithBougierung13410(
      RuleContext ctx, Patient patient, String gnr) {
    return patient.hasLeistung("13410", ctx.billingQuartal)
        && patient.hasLeistung(gnr, ctx.billingQuartal);
  }

  /**
   * The 13400 in this list mirrors the 13411 in the 13400 daily list. A same-day pair is therefore
   * reported by both rules, one from each side.
   */
  @Rule(
      daily = true,
      name =
          "Einsetzen einer Ösophagusprothese (13411) am Behandlungstag nicht neben der {gnr} abrechenbar",
      gnr = "02300|02301|02302|13400",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsDailyWithProthese13411(
      RuleContext ctx, Patient patient, String gnr, Date tag) {
    return patient.hasLeistung("13411", ctx.billingQuartal, tag)
        && patient.hasLeistung(gnr, ctx.billingQuartal, tag);
  }

  @Rule(
      name =
          "Einsetzen einer Ösophagusprothese (13411) im Behandlungsfall nicht neben der {gnr} abrechenbar",
      gnr =
          "13210|13211|13212|36881|36882|36883|13250|13251|13252|13253|13254|13255|13256|13257|13258|13260|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|13701",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsCaseWithProthese13411(
      RuleContext ctx, Patient patient, String gnr) {
    return patient.hasLeistung("13411", ctx.billingQuartal)
        && patient.hasLeistung(gnr, ctx.billingQuartal);
  }

  /**
   * Apart from the 02300 group and 13400, this is the only daily list in the class with 02320,
   * 02340 and 02341. A same-day 13412 and 13400 also trips the 13400 daily rule, whose list holds
   * 13412.
   */
  @Rule(
      daily = true,
      name =
          "perkutane Gastrostomie (13412) am Behandlungstag nicht neben der {gnr} abrechenbar",
      gnr = "02300|02301|02302|02320|02340|02341|13400",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsDailyWithGastrostomie13412(
      RuleContext ctx, Patient patient, String gnr, Date tag) {
    return patient.hasLeistung("13412", ctx.billingQuartal, tag)
        && patient.hasLeistung(gnr, ctx.billingQuartal, tag);
  }

  @Rule(
      name =
          "perkutane Gastrostomie (13412) im Behandlungsfall nicht neben der {gnr} abrechenbar",
      gnr =
          "13210|13211|13212|36881|36882|36883|13250|13251|13252|13253|13254|13255|13256|13257|13258|13260|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|13701",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsCaseWithGastrostomie13412(
      RuleContext ctx, Patient patient, String gnr) {
    return patient.hasLeistung("13412", ctx.billingQuartal)
        && patient.hasLeistung(gnr, ctx.billingQuartal);
  }

  /**
   * This list holds 13422, 13430 and 13431. The daily rules for 13422, 13430 and 13431 each list
   * 13421 back, so a same-day 13421 with any of them satisfies two rules. 02401 appears only in
   * this daily list.
   */
  @Rule(
      daily = true,
      name = "Zusatzpauschale Koloskopie (13421) am Behandlungstag nicht neben der {gnr} abrechenbar",
      gnr = "01741|02300|02301|02302|02401|13422|13430|13431",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsDailyWithKoloskopie13421(
      RuleContext ctx, Patient patient, String gnr, Date tag) {
    return patient.hasLeistung("13421", ctx.billingQuartal, tag)
        && patient.hasLeistung(gnr, ctx.billingQuartal, tag);
  }

  @Rule(
      name = "Zusatzpauschale Koloskopie (13421) im Behandlungsfall nicht neben der {gnr} abrechenbar",
      gnr =
          "13251|13252|13253|13254|13255|13256|13257|13258|13260|13300|13301|13310|13350|13500|13501|13502|13545|13551|13560|13561|13571|13573|13574|13575|13576|13600|13601|13602|13610|13611|13612|13620|13621|13622|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13700|13701|36881|36882|36883",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsCaseWithKoloskopie13421(
      RuleContext ctx, Patient patient, String gnr) {
    return patient.hasLeistung("13421", ctx.billingQuartal)
        && patient.hasLeistung(gnr, ctx.billingQuartal);
  }

  /**
   * Besides 01741 and the 02300 group, this list holds only 13421, the mirror of the 13422 entry
   * in the 13421 daily list.
   */
  @Rule(
      daily = true,
      name =
          "Zusatzpauschale (Teil-)Koloskopie (13422) am Behandlungstag nicht neben der {gnr} abrechenbar",
      gnr = "01741|02300|02301|02302|13421",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsDailyWithTeilKoloskopie13422(
      RuleContext ctx, Patient patient, String gnr, Date tag) {
    return patient.hasLeistung("13422", ctx.billingQuartal, tag)
        && patient.hasLeistung(gnr, ctx.billingQuartal, tag);
  }

  @Rule(
      name =
          "Zusatzpauschale (Teil-)Koloskopie (13422) im Behandlungsfall nicht neben der {gnr} abrechenbar",
      gnr =
          "04518|13300|13301|13310|13350|13500|13501|13502|13545|13551|13560|13561|13571|13573|13574|13575|13576|13600|13601|13602|13610|13611|13612|13620|13621|13622|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13700|13701|36881|36882|36883|13251|13252|13253|13254|13255|13256|13257|13258|13260",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsCaseWithTeilKoloskopie13422(
      RuleContext ctx, Patient patient, String gnr) {
    return patient.hasLeistung("13422", ctx.billingQuartal)
        && patient.hasLeistung(gnr, ctx.billingQuartal);
  }

  /**
   * The pipe-joined "13421|13422" is one argument, so either base code anywhere in the billing
   * quarter makes this false. For example, a 13423 on one day with a 13422 on another returns
   * false. The rule is true only for a 13423 with neither base code.
   */
  @Rule(
      name =
          "zusätzliche Leistung(en) im Zusammenhang mit der 13421, 13422 (13423) nur neben der 13421, 13422 abrechenbar",
      gnr = "13423",
      action = ActionType.UEBERPRUEFEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean requiresKoloskopieAddon13423(
      RuleContext ctx, Patient patient, String gnr) {
    return patient.hasLeistung("13423", ctx.billingQuartal)
        && !patient.hasLeistung("13421|13422", ctx.billingQuartal);
  }

  /**
   * 13402 here mirrors the 13423 entry in the 13402 daily list. 01742 and 04520 appear in no other
   * daily list in the class.
   */
  @Rule(
      daily = true,
      name =
          "zusätzliche Leistung(en) im Zusammenhang mit der 13421, 13422 (13423) am Behandlungstag nicht neben der {gnr} abrechenbar",
      gnr = "01742|02300|02301|02302|04520|13402",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsDailyWithKoloskopieAddon13423(
      RuleContext ctx, Patient patient, String gnr, Date tag) {
    return patient.hasLeistung("13423", ctx.billingQuartal, tag)
        && patient.hasLeistung(gnr, ctx.billingQuartal, tag);
  }

  @Rule(
      name =
          "zusätzliche Leistung(en) im Zusammenhang mit der 13421, 13422 (13423) im Behandlungsfall nicht neben der {gnr} abrechenbar",
      gnr =
          "13300|13301|13310|13350|13500|13501|13502|13545|13551|13560|13561|13571|13573|13574|13575|13576|13600|13601|13602|13610|13611|13612|13620|13621|13622|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13700|13701|36881|36882|36883|13251|13252|13253|13254|13255|13256|13257|13258|13260",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsCaseWithKoloskopieAddon13423(
      RuleContext ctx, Patient patient, String gnr) {
    return patient.hasLeistung("13423", ctx.billingQuartal)
        && patient.hasLeistung(gnr, ctx.billingQuartal);
  }

  /**
   * Any one of the three base codes in the quarter is enough to return false. A 13424 next to a
   * 13421 passes, as does one next to a 13400. This is the only add-on check in the class that
   * accepts both upper-GI and colon base codes.
   */
  @Rule(
      name =
          "Laservaporisation(en) und/oder Argon-Plasma-Koagulation(en) im Zusammenhang mit der 13400, 13421, 13422 (13424) nur neben der 13400, 13421, 13422 abrechenbar",
      gnr = "13424",
      action = ActionType.UEBERPRUEFEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean requiresLaserAddon13424(
      RuleContext ctx, Patient patient, String gnr) {
    return patient.hasLeistung("13424", ctx.billingQuartal)
        && !patient.hasLeistung("13400|13421|13422", ctx.billingQuartal);
  }

  /**
   * Unlike the 13400 and 13421 daily rules, this one lists only the 02300 group. A same-day 13424
   * with its base code is never flagged here.
   */
  @Rule(
      daily = true,
      name =
          "Laservaporisation(en) und/oder Argon-Plasma-Koagulation(en) im Zusammenhang mit der 13400, 13421, 13422 (13424) am Behandlungstag nicht neben der {gnr} abrechenbar",
      gnr = "02300|02301|02302",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsDailyWithLaserAddon13424(
      RuleContext ctx, Patient patient, String gnr, Date tag) {
    return patient.hasLeistung("13424", ctx.billingQuartal, tag)
        && patient.hasLeistung(gnr, ctx.billingQuartal, tag);
  }

  @Rule(
      name =
          "Laservaporisation(en) und/oder Argon-Plasma-Koagulation(en) im Zusammenhang mit der 13400, 13421, 13422 (13424) im Behandlungsfall nicht neben der {gnr} abrechenbar",
      gnr =
          "13210|13211|13212|36881|36882|36883|13251|13252|13253|13254|13255|13256|13257|13258|13260|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|13701",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsCaseWithLaserAddon13424(
      RuleContext ctx, Patient patient, String gnr) {
    return patient.hasLeistung("13424", ctx.billingQuartal)
        && patient.hasLeistung(gnr, ctx.billingQuartal);
  }

  /**
   * The rule text names no insurer-change exception. The check is still the same count above one
   * as in the other repeat rules.
   */
  @Rule(
      name =
          "Zusatzpauschale Durchführung einer Kapselendoskopie bei Erkrankungen des Dünndarms (13425) nur ein Mal im Behandlungsfall abrechenbar",
      gnr = "13425",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean repeatsKapselendoskopie13425(RuleContext ctx, Patient patient) {
    return patient.getLeistungCount("13425", ctx.billingQuartal) > 1;
  }

  /**
   * 13430 and 13431 here mirror the 13425 entry in their own daily lists. A same-day 13425 and
   * 13430 therefore makes both rules true.
   */
  @Rule(
      daily = true,
      name =
          "Zusatzpauschale Durchführung einer Kapselendoskopie bei Erkrankungen des Dünndarms (13425) am Behandlungstag nicht neben der {gnr} abrechenbar",
      gnr = "01741|13430|13431",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsDailyWithKapselendoskopie13425(
      RuleContext ctx, Patient patient, String gnr, Date tag) {
    return patient.hasLeistung("13425", ctx.billingQuartal, tag)
        && patient.hasLeistung(gnr, ctx.billingQuartal, tag);
  }

  /**
   * Unlike the 13410 to 13412 lists, this one has neither 13210 to 13212 nor 13250. The 13426 case
   * rule uses the same codes.
   */
  @Rule(
      name =
          "Zusatzpauschale Durchführung einer Kapselendoskopie bei Erkrankungen des Dünndarms (13425) im Behandlungsfall nicht neben der {gnr} abrechenbar",
      gnr =
          "36881|36882|36883|13251|13252|13253|13254|13255|13256|13257|13258|13260|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|13701",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsCaseWithKapselendoskopie13425(
      RuleContext ctx, Patient patient, String gnr) {
    return patient.hasLeistung("13425", ctx.billingQuartal)
        && patient.hasLeistung(gnr, ctx.billingQuartal);
  }

  @Rule(
      name =
          "Zusatzpauschale Auswertung einer Untersuchung mittels Kapselendoskopie bei Erkrankungen des Dünndarms (13426) nur ein Mal im Behandlungsfall abrechenbar",
      gnr = "13426",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean repeatsKapselauswertung13426(RuleContext ctx, Patient patient) {
    return patient.getLeistungCount("13426", ctx.billingQuartal) > 1;
  }

  @Rule(
      name =
          "Zusatzpauschale Auswertung einer Untersuchung mittels Kapselendoskopie bei Erkrankungen des Dünndarms (13426) im Behandlungsfall nicht neben der {gnr} abrechenbar",
      gnr =
          "36881|36882|36883|13251|13252|13253|13254|13255|13256|13257|13258|13260|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|13701",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsCaseWithKapselauswertung13426(
      RuleContext ctx, Patient patient, String gnr) {
    return patient.hasLeistung("13426", ctx.billingQuartal)
        && patient.hasLeistung(gnr, ctx.billingQuartal);
  }

  /**
   * 34250 appears only in this daily list and the 13431 daily list. Each of these two lists names
   * the other code, so a same-day 13430 and 13431 satisfy both rules.
   */
  @Rule(
      daily = true,
      name =
          "Zusatzpauschale bilio-pankreatische Diagnostik (13430) am Behandlungstag nicht neben der {gnr} abrechenbar",
      gnr = "02300|02301|02302|13400|13421|13425|13431|34250",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsDailyWithBiliopankreatischeDiagnostik13430(
      RuleContext ctx, Patient patient, String gnr, Date tag) {
    return patient.hasLeistung("13430", ctx.billingQuartal, tag)
        && patient.hasLeistung(gnr, ctx.billingQuartal, tag);
  }

  @Rule(
      name =
          "Zusatzpauschale bilio-pankreatische Diagnostik (13430) im Behandlungsfall nicht neben der {gnr} abrechenbar",
      gnr =
          "13210|13211|13212|13250|36881|36882|36883|13251|13252|13253|13254|13255|13256|13257|13258|13260|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|13701",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsCaseWithBiliopankreatischeDiagnostik13430(
      RuleContext ctx, Patient patient, String gnr) {
    return patient.hasLeistung("13430", ctx.billingQuartal)
        && patient.hasLeistung(gnr, ctx.billingQuartal);
  }

  /**
   * This matches the 13430 daily list, except that 13430 takes the place of 13431.
   */
  @Rule(
      daily = true,
      name =
          "Zusatzpauschale bilio-pankreatische Therapie (13431) am Behandlungstag nicht neben der {gnr} abrechenbar",
      gnr = "02300|02301|02302|13400|13421|13425|13430|34250",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsDailyWithBiliopankreatischeTherapie13431(
      RuleContext ctx, Patient patient, String gnr, Date tag) {
    return patient.hasLeistung("13431", ctx.billingQuartal, tag)
        && patient.hasLeistung(gnr, ctx.billingQuartal, tag);
  }

  /**
   * The 13430 and 13431 case lists are identical and open with 13210 to 13212 and 13250.
   */
  @Rule(
      name =
          "Zusatzpauschale bilio-pankreatische Therapie (13431) im Behandlungsfall nicht neben der {gnr} abrechenbar",
      gnr =
          "13210|13211|13212|13250|36881|36882|36883|13251|13252|13253|13254|13255|13256|13257|13258|13260|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|13701",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsCaseWithBiliopankreatischeTherapie13431(
      RuleContext ctx, Patient patient, String gnr) {
    return patient.hasLeistung("13431", ctx.billingQuartal)
        && patient.hasLeistung(gnr, ctx.billingQuartal);
  }

  @Rule(
      name =
          "Zusatzpauschale Behandlung und/oder Betreuung mit einer gesicherten onkologischen Erkrankung bei laufender onkologischer Therapie oder Betreuung im Rahmen der Nachsorge (13435) nur ein Mal im Behandlungsfall abrechenbar",
      gnr = "13435",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean repeatsOnkologieZuschlag13435(RuleContext ctx, Patient patient) {
    return patient.getLeistungCount("13435", ctx.billingQuartal) > 1;
  }

  /**
   * The rule is true when 13435 is billed in the quarter and no diagnosis there matches any listed
   * entry together with the argument "G". C76.2 is the only entry given below the three-character
   * level. The same code list and "G" are repeated verbatim in requiresOnkologieZuschlag13435. The
   * two rules stay complementary only while both strings are equal.
   */
  @Rule(
      name =
          "Zusatzpauschale Behandlung und/oder Betreuung mit einer gesicherten onkologischen Erkrankung bei laufender onkologischer Therapie oder Betreuung im Rahmen der Nachsorge (13435) ohne entsprechende gesicherte onkologische Diagnose",
      gnr = "13435",
      action = ActionType.UEBERPRUEFEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean lacksOnkologieDiagnose13435(RuleContext ctx, Patient patient) {
    return patient.hasLeistung("13435", ctx.billingQuartal)
        && !patient.hasDiagnoseBeginntMit(
            "C15|C16|C17|C18|C19|C20|C21|C22|C23|C24|C25|C26|C76.2|C77|C78|C79|C80",
            "G",
            ctx.billingQuartal);
  }

  /**
   * This rule requires 13435 to be absent, while lacksOnkologieDiagnose13435 requires it to be
   * present. At most one of the two can be true for a patient in a given quarter. For example, a
   * Grundpauschale, a matching diagnosis and no 13435 fires this rule; adding a 13435 makes it
   * false.
   */
  @Rule(
      name =
          "gesicherte gastroenterologisch-onkologische Diagnose ohne Zusatzpauschale gastroenterologische Onkologie (13435), wenn der Patient sich noch in aktueller Therapie oder innerhalb von 2 Jahren der Nachsorge befindet, 13435 möglich",
      gnr = "13435",
      action = ActionType.UEBERPRUEFEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean requiresOnkologieZuschlag13435(RuleContext ctx, Patient patient) {
    return patient.hasLeistung("13390|13391|13392", ctx.billingQuartal)
        && // hat Grundpauschale Gastroenterologie
        !patient.hasLeistung(
            "13435", ctx.billingQuartal) // hat nicht bereits Zusatzpauschale Onkologie
        && patient.hasDiagnoseBeginntMit(
            "C15|C16|C17|C18|C19|C20|C21|C22|C23|C24|C25|C26|C76.2|C77|C78|C79|C80",
            "G",
            ctx.billingQuartal); // gesicherte gastro-onkologische Diagnose
  }

  /**
   * The name hard-codes 02300 instead of using {gnr}. If the gnr attribute changes, the text no
   * longer matches the code that is checked.
   */
  @Rule(
      daily = true,
      name =
          "Zusatzpauschale Behandlung und/oder Betreuung mit einer gesicherten onkologischen Erkrankung bei laufender onkologischer Therapie oder Betreuung im Rahmen der Nachsorge (13435) am Behandlungstag nicht neben der 02300 abrechenbar",
      gnr = "02300",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsDailyWithOnkologie13435(
      RuleContext ctx, Patient patient, String gnr, Date tag) {
    return patient.hasLeistung("13435", ctx.billingQuartal, tag)
        && patient.hasLeistung(gnr, ctx.billingQuartal, tag);
  }

  /**
   * This is the 13425 list with 86510, 86512, 86514, 86516 and 86520 appended. These codes occur
   * in no other list in the class.
   */
  @Rule(
      name =
          "Zusatzpauschale Behandlung und/oder Betreuung mit einer gesicherten onkologischen Erkrankung bei laufender onkologischer Therapie oder Betreuung im Rahmen der Nachsorge (13435) im Behandlungsfall nicht neben der {gnr} abrechenbar",
      gnr =
          "36881|36882|36883|13251|13252|13253|13254|13255|13256|13257|13258|13260|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|13701|86510|86512|86514|86516|86520",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsCaseWithOnkologie13435(
      RuleContext ctx, Patient patient, String gnr) {
    return patient.hasLeistung("13435", ctx.billingQuartal)
        && patient.hasLeistung(gnr, ctx.billingQuartal);
  }

  @Rule(
      name =
          "Zusatzpauschale Behandlung eines Lebertransplantatträgers (13437) nur ein Mal im Behandlungsfall abrechenbar",
      gnr = "13437",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean repeatsLebertransplantatZuschlag13437(
      RuleContext ctx, Patient patient) {
    return patient.getLeistungCount("13437", ctx.billingQuartal) > 1;
  }

  /**
   * This list holds 13210 to 13212 and 13250 as well as the full 13590 to 13622 block, and so it
   * is wider than the 13425 and 13426 lists.
   */
  @Rule(
      name =
          "Zusatzpauschale Behandlung eines Lebertransplantatträgers (13437) im Behandlungsfall nicht neben der {gnr} abrechenbar",
      gnr =
          "13210|13211|13212|13250|13251|13252|13253|13254|13255|13256|13257|13258|13260|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|13701|36881|36882|36883",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsCaseWithLebertransplantat13437(
      RuleContext ctx, Patient patient, String gnr) {
    return patient.hasLeistung("13437", ctx.billingQuartal)
        && patient.hasLeistung(gnr, ctx.billingQuartal);
  }

  @Rule(
      name =
          "Zusatzpauschale Behandlung eines Bauchspeicheldrüsen- oder Nieren-Bauchspeicheldrüsen-Transplantatträgers (13439) nur ein Mal im Behandlungsfall abrechenbar",
      gnr = "13439",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean repeatsTransplantatZuschlag13439(RuleContext ctx, Patient patient) {
    return patient.getLeistungCount("13439", ctx.billingQuartal) > 1;
  }

  /**
   * Compared with the 13437 list, this one adds 32247. It lacks 13251 and 13254, and from the
   * 13590 to 13622 block it keeps only 13601 and 13622. A 13439 beside a 13600 is therefore not
   * flagged.
   */
  @Rule(
      name =
          "Zusatzpauschale Behandlung eines Bauchspeicheldrüsen- oder Nieren-Bauchspeicheldrüsen-Transplantatträgers (13439) im Behandlungsfall nicht neben der {gnr} abrechenbar",
      gnr =
          "13210|13211|13212|13250|13252|13253|13255|13256|13257|13258|13260|13601|13622|32247|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13490|13491|13492|13494|13496|13497|13500|13501|13502|13540|13541|13542|13543|13544|13545|13547|13551|13560|13561|13571|13573|13574|13575|13576|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|13701|36881|36882|36883",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean conflictsCaseWithTransplantat13439(
      RuleContext ctx, Patient patient, String gnr) {
    return patient.hasLeistung("13439", ctx.billingQuartal)
        && patient.hasLeistung(gnr, ctx.billingQuartal);
  }

  /**
   * The rule is true when 13394 is in the quarter and at least one other service in the same
   * quarter is outside the allowed set. A single disallowed code is enough, even if allowed ones
   * are also billed. With no 13394, the stream is never consulted.
   */
  @Rule(
      name =
          "Zuschlag zur gastroenterologisch-internistischen Grundversorgung (PFG) (13394) nur neben speziellen anderen Ziffern abrechenbar",
      gnr = "13394",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean requiresPfgZuschlagSpecialCodes13394(RuleContext ctx, Patient patient) {
    // Entries for 13394 are skipped first. Each remaining code is then tested with String.contains
    // against the pipe-joined allow list. Example: 13394 with 13390 gives false, because "13390"
    // occurs in the string. 13394 with 13390 and 13400 gives true, because "13400" does not.
    return patient.hasLeistung("13394", ctx.billingQuartal)
        && patient.getLeistungen(ctx.billingQuartal).stream()
            .anyMatch(
                l ->
                    !"13394".equals(l.getGnr())
                        && !"01444|01450|01640|01641|01642|01647|01648|01670|01671|01672|13390|13391|13392|13395|13396|13397|13398|32001"
                        .contains(l.getGnr()));
  }
}
