package com.bellano.kvdt.optimizer.rules.hzv.gwq;
import static com.bellano.kvdt.model.Quartal.getBisJahresanfang;
import static com.bellano.kvdt.model.Quartal.getBisVorjahr;
import static com.bellano.kvdt.model.Quartal.getBisVorvorjahr;
import static com.bellano.kvdt.optimizer.misc.Hzv.BUNDESWEIT_TK;
import static com.bellano.kvdt.optimizer.misc.Quartale.AQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_JAHRESANFANG;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_VORJAHR;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_VORVORJAHR;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@Rules(value = RuleCategory.HZV)
public class HzvTkRules {

  /**
   * Returns true only when all three checks pass: the IK is in the list, the context treats the
   * patient as HzV, and the BUNDESWEIT_TK contract is present.
   */
  @RulePrerequisite
  public static boolean isTkPatient(RuleContext ctx, Patient patient) {

    // The IKs are one pipe-separated string built by concatenation. Every chunk after the first
    // must begin with "|", or the last entry of one chunk merges with the first entry of the next.
    if (!patient.hasIk(
            "100177504|100189405|100577508|100589409|100977502|100989403|101300130|101302655|101377508|101389409|101575519|101576598|101576623|101577500|101578603|101589310|101589401|101777502|101789403" +
            "|103077509|103089400|103477503|103489404|104077501|104089402|105077504|105089405|105177505|105189406|106277508|106289409|106377509|106389400|106477500|106489401|106577501|106589402" +
            "|106777503|106789404|107277500|107289401|107377501|107389402|107877506|107889407|108077500|108089401|108377013|108377503|108389404|109377505|109389406|109577006|109577507|109589408" +
            "|109777509|109789400|100175502|100575506|100975500|101375506|101520363|101520900|101575508|101775500|102171012|102171023|102171432|102171864|103075507|103475501|104075509|104621748" +
            "|104625695|105075502|105175503|106275506|106375507|106475508|106575509|106775501|107275508|107375509|107875504|108075508|108375501|108429333|108429344|108429355|108429366|108432429" +
            "|108433135|108433146|108433157|108433168|108433179|108433692|108434329|108434363|108537276|108734300|108734333|109023665|109375503|109530885|109530896|109530998|109575505|109720750" +
            "|109775507|100171007|100571001|100971005|101371001|101570104|101571003|101771005|103071002|103471006|104071004|105071007|105171008|106271001|106371002|106471003|106571004|106771006" +
            "|107271003|107371004|107871009|108071003|108371006|109371008|109571000|109771002|109938503|109937944"))
      return false;

    if (!ctx.isHzvPatient(patient))
      return false;

    return patient.hasHzvVertrag(BUNDESWEIT_TK);
  }

  /*
  Betreuungspauschale Chroniker - einmal im Behandlungsfall
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Betreuungspauschale Chroniker (0003) einmal im Behandlungsfall abrechenbar",
      gnr = "0003",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(AQ)
  public static boolean betreuungspauschaleChronikerMehrfach(RuleContext ctx, Patient patient) {
    // One 0003 in the quarter passes. The rule fires from the second entry on, and never fires
    // when there is none.
    return patient.getLeistungCount(BUNDESWEIT_TK.gnr("0003"), ctx.billingQuartal) > 1;
  }

  /*
  Betreuungspauschale Chroniker - nur mit mind. einem Arzt-Pateinten Kontakt
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Betreuungspauschale Chroniker (0003) nur mit mind. einem Arzt-Pateinten Kontakt abrechenbar",
      gnr = "0003",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(AQ)
  public static boolean betreuungspauschaleChronikerOhneKontakt(RuleContext ctx, Patient patient) {
    // Any 0000 in the quarter counts as a doctor-patient contact. The rule fires only for a 0003
    // with no 0000 in the same quarter.
    if (patient.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal))
      return false;

    return patient.hasLeistung(BUNDESWEIT_TK.gnr("0003"), ctx.billingQuartal);
  }

  /*
  Behandlungspauschale Chroniker - nur vom Betreuarzt abrechenbar
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Behandlungspauschale Chroniker (0003) nur vom Betreuarzt abrechenbar",
      gnr = "0003",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(AQ)
  public static boolean betreuungspauschaleChronikerNichtBetreuarzt(RuleContext ctx, Patient patient) {
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("0003"), ctx.billingQuartal))
      return false;

    // Either 0004 or 0005 in the quarter marks the 0003 as not billed by the Betreuarzt.
    return patient.hasLeistung(BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal);
  }

  /*
  Vertreterpauschale - einmal im Behandlungsfall
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Vertreterpauschale (0004) einmal im Behandlungsfall abrechenbar",
      gnr = "0004",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(AQ)
  public static boolean vertreterpauschaleMehrfach(RuleContext ctx, Patient patient) {
    return patient.getLeistungCount(BUNDESWEIT_TK.gnr("0004"), ctx.billingQuartal) > 1;
  }

  /*
  Vertreterpauschale am Behandlungstag nicht neben Zielauftragspauschale
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Vertreterpauschale (0004) am Behandlungstag nicht neben 0005 abrechenbar",
      gnr = "0005",
      action = ActionType.UEBERPRUEFEN,
      hzv = BUNDESWEIT_TK,
      daily = true)
  @RuleRequirement(AQ)
  public static boolean vertreterpauschaleNebenZielauftrag(RuleContext ctx, Patient patient, Date date) {
    // Both codes must fall on the same date. The same pair on different days in the quarter does
    // not fire.
    return patient.hasLeistung(BUNDESWEIT_TK.gnr("0004"), ctx.billingQuartal, date)
        && patient.hasLeistung(BUNDESWEIT_TK.gnr("0005"), ctx.billingQuartal, date);
  }

  /*
  Vertreterpauschale - nur mit mind. einem Arzt-Pateinten-Kontakt
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Vertreterpauschale (0004) benötigt mind. einen Arzt-Patienten-Kontakt",
      gnr = "0004",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(AQ)
  public static boolean vertreterpauschaleOhneKontakt(RuleContext ctx, Patient patient) {
    if (patient.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal))
      return false;

    return patient.hasLeistung(BUNDESWEIT_TK.gnr("0004"), ctx.billingQuartal);
  }

  /*
  Zielauftragspauschale - nur mit mind. einem Arzt-Pateinten-Kontakt
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Zielauftragspauschale (0005) benötigt mind. einen Arzt-Patienten-Kontakt",
      gnr = "0005",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(AQ)
  public static boolean zielauftragspauschaleOhneKontakt(RuleContext ctx, Patient patient) {
    if (patient.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal))
      return false;

    return patient.hasLeistung(BUNDESWEIT_TK.gnr("0005"), ctx.billingQuartal);
  }

  /*
  Zielauftragspauschale - einmal am Behandlungstag
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Zielauftragspauschale (0005) nur 1 Mal am Behandlungstag abrechenbar",
      gnr = "0005",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK,
      daily = true)
  @RuleRequirement(AQ)
  public static boolean zielauftragspauschaleMehrfachAmTag(RuleContext ctx, Patient patient, Date date) {
    // The count is limited to the given date, so a single 0005 on each of several days passes.
    return patient.getLeistungCountFromDate(BUNDESWEIT_TK.gnr("0005"), ctx.billingQuartal, date) > 1;
  }

  /*
  ePA-Start - nur Betreuarzt abrechenbar
   */
  @Rule(
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK ePA-Start (1640) nur vom Betreuarzt abrechenbar",
      gnr = "1640",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(AQ)
  public static boolean epaStartNichtBetreuarzt(RuleContext ctx, Patient patient) {
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("1640"), ctx.billingQuartal))
      return false;

    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal))
      return false;

    // The two guards above must stay before these lookups so that both codes exist in the quarter
    // when their entries are fetched. The rule fires when the LANR on the 1640 entry equals the
    // LANR on the 0004|0005 entry.
    return patient
            .getLeistung(BUNDESWEIT_TK.gnr("1640"), 1L, ctx.billingQuartal)
            .getLanr()
            .equals(
                patient
                    .getLeistung(BUNDESWEIT_TK.gnr("0004|0005"), 1L, ctx.billingQuartal)
                    .getLanr());
  }

  /*
  ePA-Start - max. 1 Mal je Versichertenteilnahme
   */
  @Rule(
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK ePA-Start (1640) max. 1 Mal je Versichertenteilnahme abrechenbar",
      gnr = "1640",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(BIS_VORVORJAHR)
  public static boolean epaStartMehrfach(RuleContext ctx, Patient patient) {
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("1640"), ctx.billingQuartal))
      return false;

    // A 1640 in the current quarter is required first. The rule then counts every 1640 back to the
    // start of the Vorvorjahr range, so a second entry anywhere in that window fires it.
    return patient.getLeistungCount(BUNDESWEIT_TK.gnr("1640"), getBisVorvorjahr(ctx.billingQuartal)) > 1;
  }

  /*
  ePA-Aktualisierung - 1 Mal im Behandlungsfall
   */
  @Rule(
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK ePA-Aktualisierung (1641) nur 1 Mal im Behandlungsfall abrechenbar",
      gnr = "1641",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(AQ)
  public static boolean epaAktualisierungMehrfach(RuleContext ctx, Patient patient) {
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("1641"), ctx.billingQuartal))
      return false;

    // The count above 1 already implies the presence check. The check exits early for patients
    // without a 1641.
    return patient.getLeistungCount(BUNDESWEIT_TK.gnr("1641"), ctx.billingQuartal) > 1;
  }

  /*
  ePA-Aktualisierung - nur Betreuarzt abrechenbar
   */
  @Rule(
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK ePA-Aktualisierung (1641) nur vom Betreuarzt abrechenbar",
      gnr = "1641",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(AQ)
  public static boolean epaAktualisierungNichtBetreuarzt(RuleContext ctx, Patient patient) {
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("1641"), ctx.billingQuartal))
      return false;

    // Either 0004 or 0005 in the quarter marks the 1641 as not billed by the Betreuarzt.
    return patient.hasLeistung(BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal);
  }

  /*
  Videosprechstunde - 1 Mal im Behandlungsfall
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Videosprechstunde (OVS) einmal im Behandlungsfall abrechenbar",
      gnr = "OVS",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(AQ)
  public static boolean videosprechstundeMehrfach(RuleContext ctx, Patient patient) {
    // The count is per billing quarter: two OVS entries in one quarter fire, and one each in
    // separate quarters do not.
    return patient.getLeistungCount(BUNDESWEIT_TK.gnr("OVS"), ctx.billingQuartal) > 1;
  }

  /*
  Krebsfrüherkennungsuntersuchungen von Männern - 1 Mal im Kalenderjahr
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Krebsfrüherkennungsuntersuchung Männer (01731) nur 1 Mal im Kalenderjahr abrechenbar",
      gnr = "01731",
      action = ActionType.POTENTIAL,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(BIS_JAHRESANFANG)
  public static boolean krebsfrueherkennungMehrfachImJahr(RuleContext ctx, Patient patient) {
    // Counts 01731 from the start of the year with getLeistungBeginntMitCount, unlike the other
    // counts in this class. It fires only when a 01731 falls in the billing quarter.
    return patient.hasLeistung(BUNDESWEIT_TK.gnr("01731"), ctx.billingQuartal)
        && patient.getLeistungBeginntMitCount(
            BUNDESWEIT_TK.gnr("01731"), getBisJahresanfang(ctx.billingQuartal)) > 1;
  }

  /*
  Krebsfrüherkennungsuntersuchungen von Männern - nur von einem Versicherten ab 45 Jahren
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Krebsfrüherkennungsuntersuchung Männer (01731) nur für Versicherten ab 45 Jahren abrechenbar",
      gnr = "01731",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK,
      daily = true)
  @RuleRequirement(AQ)
  public static boolean krebsfrueherkennungUnter45(RuleContext ctx, Patient patient, Date date) {
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("01731"), ctx.billingQuartal, date)) return false;
    // Age is taken on the treatment date, so one patient can fall on either side of 45 within the
    // same quarter.
    return patient.getAlterAnTag(date) < 45;
  }

  /*
  Krebsfrüherkennungsuntersuchungen von Männern - 1 Mal im Kalenderjahr möglich
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Krebsfrüherkennungsuntersuchung Männer (01731) 1 Mal im Kalenderjahr möglich",
      gnr = "01731",
      action = ActionType.POTENTIAL,
      hzv = BUNDESWEIT_TK,
      daily = true)
  @RuleRequirement(BIS_JAHRESANFANG)
  public static boolean krebsfrueherkennungMoeglich(RuleContext ctx, Patient patient, Date date) {
    // Any 01731 since the start of the year suppresses the hint, so it is offered at most once per
    // calendar year.
    if (patient.hasLeistung(BUNDESWEIT_TK.gnr("01731"), getBisJahresanfang(ctx.billingQuartal)))
      return false;
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal)) return false;
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal))
      return false;
    // Both codes were confirmed in the quarter just above, so both lookups have an entry to read.
    String lanrKVG =
        patient.getLeistung(BUNDESWEIT_TK.gnr("0000"), 1L, ctx.billingQuartal).getLanr();
    String lanrHVG =
        patient.getLeistung(BUNDESWEIT_TK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr();
    // The age threshold is inclusive from 45: a patient aged 44 on the date fails and one aged 45
    // passes. A null gender fails because "M".equals(null) is false. The hint also needs a 0000 on
    // this exact date and the same LANR on 0000 and 0004|0005.
    return patient.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, date)
        && patient.getAlterAnTag(date) > 44
        && "M".equals(patient.getGeschlecht())
        && lanrKVG.equals(lanrHVG);
  }

  /**
   * Flags any 01731 in the quarter when the gender is anything other than "M", including null.
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Krebsfrüherkennungsuntersuchung Männer (01731) ist nur bei Männern abrechenbar ",
      gnr = "01731",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(AQ)
  public static boolean krebsfrueherkennungNichtMann(RuleContext ctx, Patient patient) {
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("01731"), ctx.billingQuartal))
      return false;
    return !"M".equals(patient.getGeschlecht());
  }

  /*
  Krebsfrüherkennungsuntersuchungen von Männern - nur Betreuarzt
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Krebsfrüherkennungsuntersuchung Männer (01731) ist nur durch den Betreuarzt abrechenbar",
      gnr = "01731",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(AQ)
  public static boolean krebsfrueherkennungNichtBetreuarzt(RuleContext ctx, Patient patient) {
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("01731"), ctx.billingQuartal))
      return false;
    // Either 0004 or 0005 in the quarter marks the 01731 as not billed by the Betreuarzt.
    return patient.hasLeistung(BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal);
  }

  /*
  Gesundheitsuntersuchungen - 1 Mal in 2 Kalenderjahren
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Gesundheitsuntersuchung (01732) nur 1 Mal in 2 Kalenderjahren abrechenbar",
      gnr = "01732",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(BIS_VORJAHR)
  public static boolean gesundheitsuntersuchungMehrfach(RuleContext ctx, Patient patient) {
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("01732"), ctx.billingQuartal))
      return false;

    // A 01732 in the current quarter is required. A second one from the start of the previous year
    // onward fires the rule.
    return patient.getLeistungCount(BUNDESWEIT_TK.gnr("01732"), getBisVorjahr(ctx.billingQuartal)) > 1;
  }

  /*
  Gesundheitsuntersuchungen - ab dem 36. Lebensjahr möglich
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Gesundheitsuntersuchung (01732) ab dem 36. Lebensjahr möglich",
      gnr = "01732",
      action = ActionType.POTENTIAL,
      hzv = BUNDESWEIT_TK,
      daily = true)
  @RuleRequirement(BIS_VORJAHR)
  public static boolean gesundheitsuntersuchungMoeglich(RuleContext ctx, Patient patient, Date date) {
    // Any 01732 from the start of the previous year onward suppresses the hint.
    if (patient.hasLeistung(BUNDESWEIT_TK.gnr("01732"), getBisVorjahr(ctx.billingQuartal)))
      return false;

    // A 01745 anywhere in the billing quarter also suppresses the hint.
    if (patient.hasLeistung(BUNDESWEIT_TK.gnr("01745"), ctx.billingQuartal))
      return false;

    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal))
      return false;

    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal))
      return false;

    String lanrKVP =
        patient.getLeistung(BUNDESWEIT_TK.gnr("0000"), 1L, ctx.billingQuartal).getLanr();
    String lanrHVG =
        patient.getLeistung(BUNDESWEIT_TK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr();

    // An age above 34 is needed, so 35 on the date qualifies and 34 does not. The LANR on 0000
    // must equal the LANR on 0004|0005.
    return patient.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, date)
        && patient.getAlterAnTag(date) > 34
        && lanrKVP.equals(lanrHVG);
  }

  /*
  Gesundheitsuntersuchungen - erst ab dem 36. Lebensjahr
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Gesundheitsuntersuchung (01732) erst ab dem 36. Lebensjahr abrechenbar",
      gnr = "01732",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK,
      daily = true)
  @RuleRequirement(AQ)
  public static boolean gesundheitsuntersuchungUnter35(RuleContext ctx, Patient patient, Date date) {
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("01732"), ctx.billingQuartal, date)) return false;
    // This is the counterpart of the threshold above: 34 is flagged and 35 passes.
    return patient.getAlterAnTag(date) < 35;
  }

  /*
  Gesundheitsuntersuchungen - nur Betreuarzt
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Gesundheitsuntersuchung (01732) ist nur durch den Betreuarzt abrechenbar",
      gnr = "01732",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(AQ)
  public static boolean gesundheitsuntersuchungNichtBetreuarzt(RuleContext ctx, Patient patient) {
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("01732"), ctx.billingQuartal))
      return false;
    // Either 0004 or 0005 in the quarter marks the 01732 as not billed by the Betreuarzt.
    return patient.hasLeistung(BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal);
  }

  /*
  Hautkrebsscreening - nur einmal in 2 Kalenderjahren
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Hautkrebsscreening (01745) nur einmal in 2 Kalenderjahren abrechenbar",
      gnr = "01745",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(BIS_VORVORJAHR)
  public static boolean hautkrebsscreeningMehrfach(RuleContext ctx, Patient patient) {
    if (patient.getLeistungCount(BUNDESWEIT_TK.gnr("01745"), getBisVorvorjahr(ctx.billingQuartal))
        > 2) return false;
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal)) return false;
    return patient.hasLeistung(BUNDESWEIT_TK.gnr("01745"), ctx.billingQuartal)
        && patient.getLeistungCount(BUNDESWEIT_TK.gnr("01745"), getBisJahresanfang(ctx.billingQuartal)) > 1;
  }

  /*
  Hautkrebsscreening - ab dem 36. Lebensjahr möglich
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Hautkrebsscreening (01745) ab dem 36. Lebensjahr möglich",
      gnr = "01745",
      action = ActionType.POTENTIAL,
      hzv = BUNDESWEIT_TK,
      daily = true)
  @RuleRequirement(BIS_VORJAHR)
  public static boolean hautkrebsscreeningMoeglich(RuleContext ctx, Patient patient, Date date) {
    if (patient.hasLeistung(BUNDESWEIT_TK.gnr("01745"), getBisVorjahr(ctx.billingQuartal)))
      return false;
    // Passes the raw codes instead of BUNDESWEIT_TK.gnr(...), so 01745 and 01746 are looked up as
    // plain codes.
    if (patient.hasLeistung("01745|01746", getBisVorjahr(ctx.billingQuartal)))
      return false;
    // Here a 0004 or 0005 on the same date excludes the hint. The other hints instead require
    // these codes somewhere in the quarter.
    return patient.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, date)
        && !patient.hasLeistung(
            BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal, date)
        && patient.getAlterAnTag(date) > 34;
  }

  /*
  Hautkrebsscreening - am Behandlungstag nicht neben Vertreter- oder Zielauftragspauschale
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Hautkrebsscreening (01745) am Behandlungstag nicht neben 0004|0005 abrechenbar",
      gnr = "01745",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK,
      daily = true)
  @RuleRequirement(AQ)
  public static boolean hautkrebsscreeningNebenVertreter(RuleContext ctx, Patient patient, String shouldHave, Date date) {
    // Both codes must fall on the same date. The 01745 is what gets removed.
    return patient.hasLeistung(BUNDESWEIT_TK.gnr("01745"), ctx.billingQuartal, date)
        && patient.hasLeistung(BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal, date);
  }

  private static final Map<String, String> diagnoseGnrs = new HashMap<>();

  private static final Map<String, String> diagnosisLookup = new HashMap<>();

}
