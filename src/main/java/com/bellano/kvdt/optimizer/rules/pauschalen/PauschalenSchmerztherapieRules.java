/*
 * Holds static rule predicates that read one patient's billed codes, diagnoses, contacts and age
 * and return true when the situation named in the rule's text applies. Each predicate gets a
 * RuleContext, which supplies billingQuartal and the three earlier quarters quartalMinus1..3, and
 * a Patient, whose lookups answer the question. Some predicates also get a code, a treatment date
 * or an Action. Rules marked daily take a Date and pass it to the date-taking lookups, so they
 * compare entries of a single day. The others look across the whole billing quarter, or across
 * four quarters for the case-limit rules.
 */
package com.bellano.kvdt.optimizer.rules.pauschalen;

import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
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
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;

/**
 * The class keeps no fields, and every predicate is static. Only transplantationDiagnosisUnsecured
 * and elonaPotential write anything, and they only set an APK on the Action passed to them. The
 * order of evaluation therefore does not change any result.
 */
@Rules(RuleCategory.PAUSCHALEN)
public class PauschalenSchmerztherapieRules {
  @RulePrerequisite
  public static boolean checkPrerequisite(final RuleContext holder, final Patient ctx) {
    // Both checks come from RuleContext, and the result is true only when the billing-quarter
    // check holds and the plain isHzvPatient check does not. No billed code is read here.
    return holder.isHzvPatientInBillingQuartal(ctx) && !holder.isHzvPatient(ctx);
  }

  @Rule(
      name =
          "Grundpauschale Schmerztherapie 30700 ist nur ein Mal im Behandlungsfall abrechenbar,"
              + " es sei denn der Patient hat die Krankenkasse gewechselt, dann ist diese Ziffer"
              + " eventuell mehrmals abrechenbar.",
      gnr = "30700",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean grundpauschaleRepeated(final RuleContext holder, final Patient ctx) {
    // The count covers the billing quarter only. A count of 2 returns true, so the rule fires,
    // while a single 30700 returns false.
    return ctx.getLeistungCount("30700", holder.billingQuartal) > 1;
  }

  /**
   * This runs once for a given date and gnr. Both the passed code and 30700 must be on that same
   * date, so 01436 on one day and 30700 on another day do not fire.
   */
  @Rule(
      name =
          "Grundpauschale Schmerztherapie (30700) am Behandlungstag nicht neben der {gnr}"
              + " abrechenbar",
      gnr = "01436|01953",
      action = ActionType.ENTFERNEN,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean grundpauschaleDailyConflict(
      final RuleContext holder, final Patient ctx, final Date date, final String gnr) {
    // The two checks are joined with &&, so the 30700 lookup only runs when the passed code exists
    // on that date.
    return ctx.hasLeistung(gnr, holder.billingQuartal, date)
        && ctx.hasLeistung("30700", holder.billingQuartal, date);
  }

  /**
   * This is the case-level counterpart of the daily rule above. It takes no Date, so the passed
   * code and 30700 only need to appear somewhere in the billing quarter.
   */
  @Rule(
      name =
          "Grundpauschale Schmerztherapie (30700) ist im Behandlungsfall nicht neben speziellen"
              + " anderen Ziffern abrechenbar",
      gnr = "01600|01601|03040|03220|03221|03230|04040|04220|04221|04230",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean grundpauschaleCaseConflict(final RuleContext holder, final Patient ctx, final String gnr) {
    // The lookups use the three-argument-free form, with no date, so entries on any day of the
    // quarter count.
    return ctx.hasLeistung(gnr, holder.billingQuartal) && ctx.hasLeistung("30700", holder.billingQuartal);
  }

  /**
   * This fires only when both codes exist and their first entries carry the same LANR. If a
   * colleague with another LANR billed the other Grundpauschale, the rule stays false.
   */
  @Rule(
      name =
          "Grundpauschale Schmerztherapie (30700) ist nicht im selben Arztfall neben einer anderen"
              + " Grundpauschale abrechenbar",
      gnr =
          "03001|03002|03003|03004|03005|04001|04002|04003|04004|04005|05210|05211|05212|06210"
              + "|06211|06212|07210|07211|07212|08210|08211|08212|09210|09211|09212|10210|1021"
              + "1|10212|11210|11211|11212|12210|12220|12225|13210|13211|13212|13290|13291|1329"
              + "2|13340|13341|13342|13390|13391|13392|13490|13491|13492|13540|13541|13542|135"
              + "90|13591|13592|13640|13641|13642|13690|13691|13692|14210|14211|15210|15211|152"
              + "12|16210|16211|16212|17210|18210|18211|18212|19210|19310|20210|20211|20212|212"
              + "10|21211|21212|22210|22211|22212|23210|23211|23212|23214|24210|24211|24212|252"
              + "10|25211|25212|26210|26211|26212|27210|27211|27212",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean grundpauschaleSameLanr(
      final RuleContext holder, final Patient ctx, final String gnr) {
    // The guard makes sure both getLeistung calls below refer to codes that are known to be
    // present before getLanr is read from them.
    if (ctx.hasLeistung(gnr, holder.billingQuartal) && ctx.hasLeistung("30700", holder.billingQuartal)) {
      // Index 1L selects one entry per code. Only those two entries' LANRs are compared, so a
      // later 30700 from the same LANR as gnr is not looked at.
      return ctx.getLeistung(gnr, 1L, holder.billingQuartal)
          .getLanr()
          .equals(ctx.getLeistung("30700", 1L, holder.billingQuartal).getLanr());
    }

    // The method reaches this line when either code is missing in the billing quarter.
    return false;
  }

  /**
   * This has the same shape as the 30700 repetition rule but counts 30701.
   */
  @Rule(
      name =
          "Zuschlag Schmerztherapie (30701) ist nur ein Mal im Behandlungsfall abrechenbar,"
              + " es sei denn der Patient hat die Krankenkasse gewechselt, dann ist diese Ziffer"
              + " eventuell mehrmals abrechenbar.",
      gnr = "30701",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean zuschlagRepeated(final RuleContext holder, final Patient ctx) {
    // For example, 30701 billed twice in the billing quarter gives a count of 2, which is greater
    // than 1, so the method returns true.
    return ctx.getLeistungCount("30701", holder.billingQuartal) > 1;
  }

  /**
   * The pair 01630 and 30701 is fixed in the body, so this predicate takes no gnr parameter,
   * unlike the list-driven conflict rules.
   */
  @Rule(
      name =
          "Zuschlag Schmerztherapie (30701) ist im Behandlungsfall nicht neben der 01630"
              + " abrechenbar.",
      gnr = "30701",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean zuschlagWith01630(final RuleContext holder, final Patient ctx) {
    // Both codes are looked up over the whole billing quarter, not per day.
    return ctx.hasLeistung("01630", holder.billingQuartal) && ctx.hasLeistung("30701", holder.billingQuartal);
  }

  /**
   * This counts 30702 in the billing quarter. One entry passes, and two or more fire the rule.
   */
  @Rule(
      name =
          "Zusatzpauschale Schmerztherapie (30702) ist nur ein Mal im Behandlungsfall abrechenbar,"
              + " es sei denn der Patient hat die Krankenkasse gewechselt, dann ist diese Ziffer"
              + " eventuell mehrmals abrechenbar.",
      gnr = "30702",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean zusatzpauschaleRepeated(final RuleContext holder, final Patient ctx) {
    return ctx.getLeistungCount("30702", holder.billingQuartal) > 1;
  }

  /**
   * This is a daily rule whose parameters come in the order gnr, date, which differs from
   * grundpauschaleDailyConflict. Both the passed code and 30702 must share the given date.
   */
  @Rule(
      name =
          "Zusatzpauschale Schmerztherapie (30702) ist nicht neben speziellen anderen Ziffern am"
              + " gleichen Tag abrechenbar.",
      gnr = "03030|04030|05360|30930|30931|30932|30933|35100|35110|35111|35112|35113|35120|3513"
          + "0|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35"
          + "421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513"
          + "|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|355"
          + "33|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|3"
          + "5553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35703|35704|35705"
          + "|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719",
      action = ActionType.ENTFERNEN,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean zusatzpauschaleDailyConflict(
      final RuleContext holder, final Patient ctx, final String gnr, final Date date) {
    // The 30702 lookup comes first, so the per-code lookup is skipped on days without 30702.
    return ctx.hasLeistung("30702", holder.billingQuartal, date)
        && ctx.hasLeistung(gnr, holder.billingQuartal, date);
  }

  /**
   * This is the case-wide version for 30702 with a shorter code list than the 30700 case conflict.
   * Dates are ignored.
   */
  @Rule(
      name =
          "Zusatzpauschale Schmerztherapie (30702) ist im Behandlungsfall nicht neben speziellen"
              + " anderen Ziffern abrechenbar.",
      gnr = "01600|01601|03040|03220|03221|04040|04220|04221",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean zusatzpauschaleCaseConflict(final RuleContext holder, final Patient ctx, final String gnr) {
    return ctx.hasLeistung("30702", holder.billingQuartal) && ctx.hasLeistung(gnr, holder.billingQuartal);
  }

  /**
   * This returns true when 30702 is present in the quarter and 30700 is absent. It is the exact
   * mirror of grundpauschaleNeedsZusatzpauschale, so for any patient at most one of the two fires,
   * and neither fires when both codes or neither code are billed.
   */
  @Rule(
      name =
          "Zusatzpauschale Schmerztherapie (30702) ist als Zuschlag nur im Zusammenhang mit der"
              + " Grundpauschale Schmerztherapie (30700) abrechenbar.",
      gnr = "30700",
      action = ActionType.NACHTRAGEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean zusatzpauschaleNeedsGrundpauschale(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("30702", holder.billingQuartal) && !ctx.hasLeistung("30700", holder.billingQuartal);
  }

  /**
   * This is the opposite direction of the rule above: 30700 is billed and 30702 is not. Having
   * both codes, or neither, returns false.
   */
  @Rule(
      name =
          "Grundpauschale Schmerztherapie (30700) ist meist im Zusammenhang mit der"
              + " Zusatzpauschale Schmerztherapie (30702) abzurechnen.",
      gnr = "30702",
      action = ActionType.NACHTRAGEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean grundpauschaleNeedsZusatzpauschale(final RuleContext holder, final Patient ctx) {
    // The negated 30702 check comes first. A patient with 30702 therefore never reaches the 30700
    // lookup.
    return !ctx.hasLeistung("30702", holder.billingQuartal) && ctx.hasLeistung("30700", holder.billingQuartal);
  }

  /**
   * This fires on 30704 without 30702 in the same billing quarter. Dates are not compared.
   */
  @Rule(
      name =
          "Zuschlag Schmerztherapie (30704) ist nur im Zusammenhang mit der"
              + " Zusatzpauschale (30702) abrechenbar.",
      gnr = "30702",
      action = ActionType.NACHTRAGEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean zuschlag30704NeedsZusatzpauschale(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("30704", holder.billingQuartal) && !ctx.hasLeistung("30702", holder.billingQuartal);
  }

  /**
   * This counts 30704 within the billing quarter only. A second entry makes the count 2 and fires
   * the rule.
   */
  @Rule(
      name = "Zuschlag Schmerztherapie (30704) ist nur ein Mal im Behandlungsfall abrechenbar.",
      gnr = "30704",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean zuschlag30704Repeated(final RuleContext holder, final Patient ctx) {
    return ctx.getLeistungCount("30704", holder.billingQuartal) > 1;
  }

  /**
   * This is a daily check with the fixed pair 30704 and 05360. Both must carry the given date.
   */
  @Rule(
      name = "Zuschlag Schmerztherapie (30704) ist nicht am gleichen Tag wie die Ziffer 05360"
              + " abrechenbar.",
      gnr = "05360",
      action = ActionType.ENTFERNEN,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean zuschlag30704DailyConflict(final RuleContext holder, final Patient ctx, final Date date) {
    return ctx.hasLeistung("30704", holder.billingQuartal, date)
        && ctx.hasLeistung("05360", holder.billingQuartal, date);
  }

  /**
   * The six-code list comes from the gnr attribute and arrives as the gnr parameter. It is paired
   * with 30704 anywhere in the quarter.
   */
  @Rule(
      name = "Zuschlag Schmerztherapie (30704) ist im Behandlungsfall nicht neben den Ziffern"
          + " 03040, 03220, 03221, 04040, 04220 oder 04221 abrechenbar.",
      gnr = "03040|03220|03221|04040|04220|04221",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean zuschlag30704CaseConflict(final RuleContext holder, final Patient ctx, final String gnr) {
    return ctx.hasLeistung("30704", holder.billingQuartal) && ctx.hasLeistung(gnr, holder.billingQuartal);
  }

  /**
   * This is a daily pairing of 01442 with 30706. Entries of the two codes on different days do not
   * trigger it.
   */
  @Rule(
      name =
          "Teilnahme an einer schmerztherapeutischen Fallkonferenz (30706) am Behandlungstag"
              + " nicht neben der 01442 abrechenbar",
      gnr = "01442",
      action = ActionType.ENTFERNEN,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean fallkonferenzDailyConflict(final RuleContext holder, final Patient ctx, final Date date) {
    return ctx.hasLeistung("01442", holder.billingQuartal, date)
        && ctx.hasLeistung("30706", holder.billingQuartal, date);
  }

  /**
   * This returns true when 30706 appears in the quarter without any 30700.
   */
  @Rule(
      name =
          "Teilnahme an einer schmerztherapeutischen Fallkonferenz (30706) nur neben der 30700"
              + " abrechenbar",
      gnr = "30700",
      action = ActionType.NACHTRAGEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean fallkonferenzNeedsGrundpauschale(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("30706", holder.billingQuartal) && !ctx.hasLeistung("30700", holder.billingQuartal);
  }

  /**
   * The forbidden codes, including 37320, are written into the body as one pipe-joined string. The
   * attribute gnr names 30706 itself rather than the other codes.
   */
  @Rule(
      name =
          "Teilnahme an einer schmerztherapeutischen Fallkonferenz (30706) ist im Behandlungsfall"
              + " nicht neben den Ziffern 03040, 03220, 03221, 04040, 04220, 04221 oder 37320"
              + " abrechenbar.",
      gnr = "30706",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean fallkonferenzCaseConflict(final RuleContext holder, final Patient ctx) {
    // The whole pipe-joined list is passed to hasLeistung as a single argument in the same form
    // the gnr attributes use.
    return ctx.hasLeistung("30706", holder.billingQuartal)
        && ctx.hasLeistung("03040|03220|03221|04040|04220|04221|37320", holder.billingQuartal);
  }

  /**
   * This has the same pattern as fallkonferenzNeedsGrundpauschale, applied to 30708.
   */
  @Rule(
      name =
          "Beratung und Erörterung und/oder Abklärung im Rahmen der Schmerztherapie (30708) ist"
              + " nur in Behandlungsfällen abrechenbar, in welchen auch die 30700 zur Abrechnung"
              + " kam.",
      gnr = "30700",
      action = ActionType.NACHTRAGEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean beratungNeedsGrundpauschale(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("30708", holder.billingQuartal) && !ctx.hasLeistung("30700", holder.billingQuartal);
  }

  /**
   * This suggests 30708 when it is not yet billed, 30700 is billed, and the patient has more than
   * one contact attributed to the LANR of the first 30700 entry.
   */
  @Rule(
      name =
          "Beratung und Erörterung und/oder Abklärung im Rahmen der Schmerztherapie (30708)"
              + " eventuell beim zweiten Arzt-Patienten-Kontakt und 10 Minuten Gesprächszeit"
              + " abrechenbar.",
      gnr = "30708",
      action = ActionType.NACHTRAGEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean beratungSecondContact(final RuleContext holder, final Patient ctx) {
    // The && chain stops at the first false check. The lambda below, which calls
    // getLeistung("30700", 1L, ...), is therefore only built after 30700 is confirmed present. The
    // predicate fetches that entry again for every item getAPKCount tests. Example: two matching
    // contacts give a count of 2, which is greater than 1, so the method returns true. A single
    // contact returns false.
    return !ctx.hasLeistung("30708", holder.billingQuartal)
        && ctx.hasLeistung("30700", holder.billingQuartal)
        && ctx.getAPKCount(
                true,
                holder.billingQuartal,
                leistung ->
                    leistung.getLanr().equals(ctx.getLeistung("30700", 1L, holder.billingQuartal).getLanr()))
            > 1;
  }

  /**
   * The 30708 lookup and the long fixed list are both restricted to the passed date. The list is
   * not shared with the other daily rules in this class.
   */
  @Rule(
      name =
          "Beratung und Erörterung und/oder Abklärung im Rahmen der Schmerztherapie (30708) ist"
              + " nicht am gleichen Tag neben anderen speziellen Ziffern abrechenbar.",
      gnr = "30708",
      action = ActionType.ENTFERNEN,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean beratungDailyConflict(final RuleContext holder, final Patient ctx, final Date date) {
    // The list is a single string built by concatenation. Each piece ends or begins at a "|"
    // boundary, so joining the pieces keeps every code intact.
    return ctx.hasLeistung("30708", holder.billingQuartal, date)
        && ctx.hasLeistung(
            "01440|01511|01512|01520|01521|01530|01531|01856|02100|02101|05320|05330|05331|05340|"
                + "05341|05350|05372|31820|31821|31822|31823|31824|31825|31826|31827|31828|31840|"
                + "31841|36820|36821|36822|36823|36824|36825|36826|36827|36828|36829|36840|36841",
            holder.billingQuartal,
            date);
  }

  /**
   * This is a case-wide exclusion of 30708 against the six codes 03040, 03220, 03221, 04040, 04220
   * and 04221 that recur throughout this class.
   */
  @Rule(
      name =
          "Beratung und Erörterung und/oder Abklärung im Rahmen der Schmerztherapie (30708) ist im"
              + " Behandlungsfall nicht neben den Ziffern 03040, 03220, 03221, 04040, 04220 oder"
              + " 04221 abrechenbar.",
      gnr = "30708",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean beratungCaseConflict(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("30708", holder.billingQuartal)
        && ctx.hasLeistung("03040|03220|03221|04040|04220|04221", holder.billingQuartal);
  }

  /**
   * This is a daily rule for 30710. Its fixed list adds 01910, 01911, 02100 and the 318xx/368xx
   * ranges on top of the codes shared with the other procedures below.
   */
  @Rule(
      name =
          "Infusion mit Betäubungsmitteln (30710) ist nicht am gleichen Tag neben anderen"
              + " speziellen Ziffern abrechenbar.",
      gnr = "30710",
      action = ActionType.ENTFERNEN,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean infusionDailyConflict(final RuleContext holder, final Patient ctx, final Date date) {
    // Some codes in this literal are split across the concatenation, for example "0" + "5341". The
    // joined string still reads 05341, so any edit must keep the pieces adjacent.
    return ctx.hasLeistung("30710", holder.billingQuartal, date)
        && ctx.hasLeistung(
            "01910|01911|02100|05360|05372|34503|34504|34505|05310|05315|05320|05330|05331|05340|0"
                + "5341|05350|31800|31801|31802|31820|31821|31822|31823|31824|31825|31826|31827|3"
                + "1828|31840|31841|36800|36801|36802|36820|36821|36822|36823|36824|36825|36826|36"
                + "827|36828|36829|36840|36841",
            holder.billingQuartal,
            date);
  }

  /**
   * This is a case-wide exclusion of 30710 against the recurring six codes, with no date involved.
   */
  @Rule(
      name =
          "Infusion mit Betäubungsmitteln (30710) ist im Behandlungsfall nicht neben den Ziffern"
              + " 03040, 03220, 03221, 04040, 04220 oder 04221 abrechenbar.",
      gnr = "30710",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean infusionCaseConflict(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("30710", holder.billingQuartal)
        && ctx.hasLeistung("03040|03220|03221|04040|04220|04221", holder.billingQuartal);
  }

  /**
   * This fires only when 30712 is billed in the current quarter and the four-quarter total exceeds
   * 5. Seven entries spread over earlier quarters alone return false. Six entries including one in
   * the billing quarter return true. It declares the four quarter requirements that match the
   * quarters it reads.
   */
  @Rule(
      name =
          "Anleitung Selbstanwendung der transkutanen elektrischen Nervenstimulation (TENS) (30712)"
              + " ist höchstens 5 Mal im Krankheitsfall abrechenbar.",
      gnr = "30712",
      action = ActionType.ENTFERNEN)
  @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
  public static boolean tensRepeatedInCase(final RuleContext holder, final Patient ctx) {
    // This uses the getLeistungCount overload that takes a List of quarters. Other rules below
    // pass the four quarters as separate arguments instead.
    return ctx.hasLeistung("30712", holder.billingQuartal)
        && ctx.getLeistungCount(
                "30712",
                Arrays.asList(
                    holder.billingQuartal,
                    holder.quartalMinus1,
                    holder.quartalMinus2,
                    holder.quartalMinus3))
            > 5;
  }

  /**
   * This is a daily conflict list for 30712. The same eighteen codes are repeated verbatim in the
   * per-procedure daily rules for 30720 through 30760, except 30750.
   */
  @Rule(
      name =
          "Anleitung Selbstanwendung der transkutanen elektrischen Nervenstimulation (TENS) (30712)"
              + " ist nicht am gleichen Tag neben anderen speziellen Ziffern abrechenbar.",
      gnr = "30712",
      action = ActionType.ENTFERNEN,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean tensDailyConflict(final RuleContext holder, final Patient ctx, final Date date) {
    // The date argument ties both lookups to the same treatment day.
    return ctx.hasLeistung("30712", holder.billingQuartal, date)
        && ctx.hasLeistung(
            "02101|05360|05372|31840|31841|34503|34504|34505|36840|36841|05310|05315|05320|05330|"
                + "05331|05340|05341|05350",
            holder.billingQuartal,
            date);
  }

  /**
   * This is a case-wide exclusion of 30712 against the recurring six codes.
   */
  @Rule(
      name =
          "Anleitung Selbstanwendung der transkutanen elektrischen Nervenstimulation (TENS) (30712)"
              + " ist im Behandlungsfall nicht neben den Ziffern 03040, 03220, 03221, 04040, 04220"
              + " oder 04221 abrechenbar.",
      gnr = "30712",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean tensCaseConflict(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("30712", holder.billingQuartal)
        && ctx.hasLeistung("03040|03220|03221|04040|04220|04221", holder.billingQuartal);
  }

  /**
   * This is the daily check for 30720 against the shared eighteen-code list.
   */
  @Rule(
      name =
          "Analgesie eines Hirnnerven oder eines Hirnnervenganglions (30720) ist nicht am gleichen"
              + " Tag neben anderen speziellen Ziffern abrechenbar.",
      gnr = "30720",
      action = ActionType.ENTFERNEN,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean analgesieDailyConflict(final RuleContext holder, final Patient ctx, final Date date) {
    // The list is fixed in the body. Changing it here does not affect the identical copies in the
    // neighbouring rules.
    return ctx.hasLeistung("30720", holder.billingQuartal, date)
        && ctx.hasLeistung(
            "02101|05360|05372|31840|31841|34503|34504|34505|36840|36841|05310|05315|05320|05330"
                + "|05331|05340|05341|05350",
            holder.billingQuartal,
            date);
  }

  /**
   * This is the case-wide check for 30720 against the recurring six codes.
   */
  @Rule(
      name =
          "Analgesie eines Hirnnerven oder eines Hirnnervenganglions (30720) ist im Behandlungsfall"
              + " nicht neben den Ziffern 03040, 03220, 03221, 04040, 04220 oder 04221"
              + " abrechenbar.",
      gnr = "30720",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean analgesieCaseConflict(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("30720", holder.billingQuartal)
        && ctx.hasLeistung("03040|03220|03221|04040|04220|04221", holder.billingQuartal);
  }

  /**
   * This is the daily check for 30721 against the shared eighteen-code list. Both must fall on the
   * passed date.
   */
  @Rule(
      name =
          "Sympathikusblockade (Injektion) am zervikalen Grenzstrang (30721) ist nicht am gleichen"
              + " Tag neben anderen speziellen Ziffern abrechenbar.",
      gnr = "30721",
      action = ActionType.ENTFERNEN,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean sympathikusZervikalDailyConflict(
      final RuleContext holder, final Patient ctx, final Date date) {
    return ctx.hasLeistung("30721", holder.billingQuartal, date)
        && ctx.hasLeistung(
            "02101|05360|05372|31840|31841|34503|34504|34505|36840|36841|05310|05315|05320|05330"
                + "|05331|05340|05341|05350",
            holder.billingQuartal,
            date);
  }

  /**
   * This is the case-wide check for 30721. Dates are ignored.
   */
  @Rule(
      name =
          "Sympathikusblockade (Injektion) am zervikalen Grenzstrang (30721) ist im"
              + " Behandlungsfall nicht neben den Ziffern 03040, 03220, 03221, 04040, 04220 oder"
              + " 04221 abrechenbar.",
      gnr = "30721",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean sympathikusZervikalCaseConflict(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("30721", holder.billingQuartal)
        && ctx.hasLeistung("03040|03220|03221|04040|04220|04221", holder.billingQuartal);
  }

  /**
   * This is the daily check for 30722 against the shared list.
   */
  @Rule(
      name =
          "Sympathikusblockade (Injektion) am thorakalen oder lumbalen Grenzstrang (30722) ist nicht"
              + " am gleichen Tag neben anderen speziellen Ziffern abrechenbar.",
      gnr = "30722",
      action = ActionType.ENTFERNEN,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean sympathikusThorakalDailyConflict(
      final RuleContext holder, final Patient ctx, final Date date) {
    return ctx.hasLeistung("30722", holder.billingQuartal, date)
        && ctx.hasLeistung(
            "02101|05360|05372|31840|31841|34503|34504|34505|36840|36841|05310|05315|05320|05330"
                + "|05331|05340|05341|05350",
            holder.billingQuartal,
            date);
  }

  /**
   * This is the case-wide check for 30722 against the six codes.
   */
  @Rule(
      name =
          "Sympathikusblockade (Injektion) am thorakalen oder lumbalen Grenzstrang (30722) ist im"
              + " Behandlungsfall nicht neben den Ziffern 03040, 03220, 03221, 04040, 04220 oder"
              + " 04221 abrechenbar.",
      gnr = "30722",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean sympathikusThorakalCaseConflict(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("30722", holder.billingQuartal)
        && ctx.hasLeistung("03040|03220|03221|04040|04220|04221", holder.billingQuartal);
  }

  /**
   * This is the daily check for 30723 against the shared list.
   */
  @Rule(
      name =
          "Ganglionäre Opioid-Applikation (30723) ist nicht am gleichen Tag neben anderen speziellen"
              + " Ziffern abrechenbar.",
      gnr = "30723",
      action = ActionType.ENTFERNEN,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean ganglionaerDailyConflict(final RuleContext holder, final Patient ctx, final Date date) {
    return ctx.hasLeistung("30723", holder.billingQuartal, date)
        && ctx.hasLeistung(
            "02101|05360|05372|31840|31841|34503|34504|34505|36840|36841|05310|05315|05320|05330"
                + "|05331|05340|05341|05350",
            holder.billingQuartal,
            date);
  }

  /**
   * This is the case-wide check for 30723 against the six codes.
   */
  @Rule(
      name =
          "Ganglionäre Opioid-Applikation (30723) ist im Behandlungsfall nicht neben den Ziffern"
              + " 03040, 03220, 03221, 04040, 04220 oder 04221 abrechenbar.",
      gnr = "30723",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean ganglionaerCaseConflict(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("30723", holder.billingQuartal)
        && ctx.hasLeistung("03040|03220|03221|04040|04220|04221", holder.billingQuartal);
  }

  /**
   * This is the daily check for 30724 against the shared list.
   */
  @Rule(
      name =
          "Analgesie eines oder mehrerer Spinalnerven und der Rami communicantes an den Foramina"
              + " intervertebralia (30724) ist nicht am gleichen Tag neben anderen speziellen"
              + " Ziffern abrechenbar.",
      gnr = "30724",
      action = ActionType.ENTFERNEN,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean spinalnervDailyConflict(final RuleContext holder, final Patient ctx, final Date date) {
    return ctx.hasLeistung("30724", holder.billingQuartal, date)
        && ctx.hasLeistung(
            "02101|05360|05372|31840|31841|34503|34504|34505|36840|36841|05310|05315|05320|05330"
                + "|05331|05340|05341|05350",
            holder.billingQuartal,
            date);
  }

  /**
   * This is the case-wide check for 30724 against the six codes.
   */
  @Rule(
      name =
          "Analgesie eines oder mehrerer Spinalnerven und der Rami communicantes an den Foramina"
              + " intervertebralia (30724) ist im Behandlungsfall nicht neben den Ziffern 03040,"
              + " 03220, 03221, 04040, 04220 oder 04221 abrechenbar.",
      gnr = "30724",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean spinalnervCaseConflict(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("30724", holder.billingQuartal)
        && ctx.hasLeistung("03040|03220|03221|04040|04220|04221", holder.billingQuartal);
  }

  /**
   * Unlike the neighbouring rules, the eighteen-code list sits in the gnr attribute and each code
   * arrives as the gnr parameter. The body pairs it with 30730 on the given date.
   */
  @Rule(
      name =
          "Intravenöse regionale Sympathikusblockade in Blutleere (30730) ist nicht am gleichen Tag"
              + " neben anderen speziellen Ziffern abrechenbar.",
      gnr =
          "02101|05360|05372|31840|31841|34503|34504|34505|36840|36841|05310|05315|05320|05330|"
              + "05331|05340|05341|05350",
      action = ActionType.ENTFERNEN,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean intravenousDailyConflict(
      final RuleContext holder, final Patient ctx, final String gnr, final Date date) {
    // This returns true for a single passed code. Only that code and 30730 are looked up for the
    // date.
    return ctx.hasLeistung("30730", holder.billingQuartal, date)
        && ctx.hasLeistung(gnr, holder.billingQuartal, date);
  }

  /**
   * This also takes its six codes through the gnr parameter instead of a literal in the body.
   */
  @Rule(
      name =
          "Intravenöse regionale Sympathikusblockade in Blutleere (30730) ist im Behandlungsfall"
              + " nicht neben den Ziffern 03040, 03220, 03221, 04040, 04220 oder 04221 abrechenbar.",
      gnr = "03040|03220|03221|04040|04220|04221",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean intravenousCaseConflict(final RuleContext holder, final Patient ctx, final String gnr) {
    return ctx.hasLeistung("30730", holder.billingQuartal) && ctx.hasLeistung(gnr, holder.billingQuartal);
  }

  /**
   * This has the same parameter-driven structure as intravenousDailyConflict, with 30731 as the
   * fixed code.
   */
  @Rule(
      name =
          "Plexusanalgesie, Spinal- oder Periduralanalgesie (30731) ist nicht am gleichen Tag neben"
              + " anderen speziellen Ziffern abrechenbar.",
      gnr =
          "02101|05360|05372|31840|31841|34503|34504|34505|36840|36841|05310|05315|05320|05330|"
              + "05331|05340|05341|05350",
      action = ActionType.ENTFERNEN,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean plexusDailyConflict(
      final RuleContext holder, final Patient ctx, final String gnr, final Date date) {
    return ctx.hasLeistung("30731", holder.billingQuartal, date)
        && ctx.hasLeistung(gnr, holder.billingQuartal, date);
  }

  /**
   * This is the case-wide check for 30731, with the six codes supplied through gnr.
   */
  @Rule(
      name =
          "Plexusanalgesie, Spinal- oder Periduralanalgesie (30731) ist im Behandlungsfall nicht"
              + " neben den Ziffern 03040, 03220, 03221, 04040, 04220 oder 04221 abrechenbar.",
      gnr = "03040|03220|03221|04040|04220|04221",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean plexusCaseConflict(final RuleContext holder, final Patient ctx, final String gnr) {
    return ctx.hasLeistung("30731", holder.billingQuartal) && ctx.hasLeistung(gnr, holder.billingQuartal);
  }

  /**
   * This is the daily check for 30740 against the shared eighteen-code list.
   */
  @Rule(
      name =
          "Überprüfung Langzeitanalgesie angelegten Plexus-, Peridural oder Spinalkatheters oder"
              + " programmierbaren Stimulationsgerätes (30740) ist nicht am gleichen Tag neben"
              + " anderen speziellen Ziffern abrechenbar.",
      gnr = "30740",
      action = ActionType.ENTFERNEN,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean langzeitDailyConflict(final RuleContext holder, final Patient ctx, final Date date) {
    return ctx.hasLeistung("30740", holder.billingQuartal, date)
        && ctx.hasLeistung(
            "02101|05360|05372|31840|31841|34503|34504|34505|36840|36841|05310|05315|05320|05330"
                + "|05331|05340|05341|05350",
            holder.billingQuartal,
            date);
  }

  /**
   * This is the case-wide check for 30740 against the six codes.
   */
  @Rule(
      name =
          "Überprüfung Langzeitanalgesie angelegten Plexus-, Peridural oder Spinalkatheters oder"
              + " programmierbaren Stimulationsgerätes (30740) ist im Behandlungsfall nicht neben"
              + " den Ziffern 03040, 03220, 03221, 04040, 04220 oder 04221 abrechenbar.",
      gnr = "30740",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean langzeitCaseConflict(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("30740", holder.billingQuartal)
        && ctx.hasLeistung("03040|03220|03221|04040|04220|04221", holder.billingQuartal);
  }

  /**
   * This rule uses its own short list of 02101, 02120 and 05360, not the shared eighteen-code
   * list.
   */
  @Rule(
      name =
          "Erstprogrammierung einer externen Medikamentenpumpe zur Langzeitanalgesie (30750) ist"
              + " nicht am gleichen Tag neben anderen speziellen Ziffern abrechenbar.",
      gnr = "30750",
      action = ActionType.ENTFERNEN,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean externePumpeDailyConflict(
      final RuleContext holder, final Patient ctx, final Date date) {
    // Both lookups are bound to the passed date.
    return ctx.hasLeistung("30750", holder.billingQuartal, date)
        && ctx.hasLeistung("02101|02120|05360", holder.billingQuartal, date);
  }

  /**
   * This is the case-wide check for 30750 against the six codes.
   */
  @Rule(
      name =
          "Erstprogrammierung einer externen Medikamentenpumpe zur Langzeitanalgesie (30750) ist im"
              + " Behandlungsfall nicht neben den Ziffern 03040, 03220, 03221, 04040, 04220 oder"
              + " 04221 abrechenbar.",
      gnr = "30750",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean externePumpeCaseConflict(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("30750", holder.billingQuartal)
        && ctx.hasLeistung("03040|03220|03221|04040|04220|04221", holder.billingQuartal);
  }

  /**
   * This is the daily check for 30751 against the shared list.
   */
  @Rule(
      name =
          "Langzeitanalgospasmolyse (30751) ist nicht am gleichen Tag neben anderen speziellen"
              + " Ziffern abrechenbar.",
      gnr = "30751",
      action = ActionType.ENTFERNEN,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean spasmolyseDailyConflict(final RuleContext holder, final Patient ctx, final Date date) {
    return ctx.hasLeistung("30751", holder.billingQuartal, date)
        && ctx.hasLeistung(
            "02101|05360|05372|31840|31841|34503|34504|34505|36840|36841|05310|05315|05320|05330"
                + "|05331|05340|05341|05350",
            holder.billingQuartal,
            date);
  }

  /**
   * This is the case-wide check for 30751 against the six codes.
   */
  @Rule(
      name =
          "Langzeitanalgospasmolyse (30751) ist im Behandlungsfall nicht neben den Ziffern 03040,"
              + " 03220, 03221, 04040, 04220 oder 04221 abrechenbar.",
      gnr = "30751",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean spasmolyseCaseConflict(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("30751", holder.billingQuartal)
        && ctx.hasLeistung("03040|03220|03221|04040|04220|04221", holder.billingQuartal);
  }

  /**
   * This is the daily check for 30760 against the shared list.
   */
  @Rule(
      name =
          "Dokumentierte Überwachung im Anschluss an die Gebührenordnungsposition 30710, 30721,"
              + " 30722, 30724 oder 30730 (30760) ist nicht am gleichen Tag neben anderen speziellen"
              + " Ziffern abrechenbar.",
      gnr = "30760",
      action = ActionType.ENTFERNEN,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean ueberwachungDailyConflict(
      final RuleContext holder, final Patient ctx, final Date date) {
    return ctx.hasLeistung("30760", holder.billingQuartal, date)
        && ctx.hasLeistung(
            "02101|05360|05372|31840|31841|34503|34504|34505|36840|36841|05310|05315|05320|05330"
                + "|05331|05340|05341|05350",
            holder.billingQuartal,
            date);
  }

  /**
   * This is the case-wide check for 30760 against the six codes.
   */
  @Rule(
      name =
          "Dokumentierte Überwachung im Anschluss an die Gebührenordnungsposition 30710, 30721,"
              + " 30722, 30724 oder 30730 (30760) ist im Behandlungsfall nicht neben den Ziffern"
              + " 03040, 03220, 03221, 04040, 04220 oder 04221 abrechenbar.",
      gnr = "30760",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean ueberwachungCaseConflict(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("30760", holder.billingQuartal)
        && ctx.hasLeistung("03040|03220|03221|04040|04220|04221", holder.billingQuartal);
  }

  /**
   * This is checked once per code in the gnr list, including the V-suffixed variants. It fires
   * when that code is billed in the quarter and hasDiagnose, called with flag true, finds neither
   * F45.41 nor R52.2.
   */
  @Rule(
      name =
          "Schmerztherapeutische Patienten benötigen in den meisten Fällen eine schmerztherapeutische"
              + " Diagnose F45.41 oder R52.2 (gesichert)",
      gnr =
          "30700|30702|30704|30705|30706|30706V|30708|30708V|30780|30780V|30781|30710|30720|3072"
              + "1|30722|30723|30724|30730|30731|30740|30750|30751|30760|30790|30791",
      action = ActionType.UEBERPRUEFEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean schmerztherapieDiagnosisMissing(
      final RuleContext holder, final Patient ctx, final String gnr) {
    // The diagnosis lookup is not tied to the passed code. One matching diagnosis anywhere in the
    // quarter clears every code in the list.
    return ctx.hasLeistung(gnr, holder.billingQuartal)
        && !ctx.hasDiagnose("F45.41|R52.2", true, holder.billingQuartal);
  }

  /**
   * This fires when 30710 is billed without any 30760 in the quarter. The count of each is not
   * compared, so one 30760 satisfies any number of 30710.
   */
  @Rule(
      name =
          "Infusion mit Betäubungsmitteln (30710) ist jeweils im Zusammenhang mit einer"
              + " Überwachung (30760) abzurechnen.",
      gnr = "30760",
      action = ActionType.NACHTRAGEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean infusionNeedsUeberwachung(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("30710", holder.billingQuartal) && !ctx.hasLeistung("30760", holder.billingQuartal);
  }

  /**
   * This has the same pattern for 30721. A single 30760 in the quarter keeps it false.
   */
  @Rule(
      name =
          "Sympathikusblockade (Injektion) am zervikalen Grenzstrang (30721) ist jeweils im"
              + " Zusammenhang mit einer Überwachung (30760) abzurechnen.",
      gnr = "30760",
      action = ActionType.NACHTRAGEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean zervikalNeedsUeberwachung(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("30721", holder.billingQuartal) && !ctx.hasLeistung("30760", holder.billingQuartal);
  }

  /**
   * This has the same pattern for 30722.
   */
  @Rule(
      name =
          "Sympathikusblockade (Injektion) am thorakalen oder lumbalen Grenzstrang (30722) ist"
              + " jeweils im Zusammenhang mit einer Überwachung (30760) abzurechnen.",
      gnr = "30760",
      action = ActionType.NACHTRAGEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean thorakalNeedsUeberwachung(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("30722", holder.billingQuartal) && !ctx.hasLeistung("30760", holder.billingQuartal);
  }

  /**
   * This has the same pattern for 30724.
   */
  @Rule(
      name =
          "Analgesie eines oder mehrerer Spinalnerven und der Rami communicantes an den Foramina"
              + " intervertebralia (30724) ist jeweils im Zusammenhang mit einer Überwachung"
              + " (30760) abzurechnen.",
      gnr = "30760",
      action = ActionType.NACHTRAGEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean spinalNeedsUeberwachung(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("30724", holder.billingQuartal) && !ctx.hasLeistung("30760", holder.billingQuartal);
  }

  /**
   * This has the same pattern for 30730.
   */
  @Rule(
      name =
          "Intravenöse regionale Sympathikusblockade in Blutleere (30730) ist jeweils im"
              + " Zusammenhang mit einer Überwachung (30760) abzurechnen.",
      gnr = "30760",
      action = ActionType.NACHTRAGEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean intravenousNeedsUeberwachung(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("30730", holder.billingQuartal) && !ctx.hasLeistung("30760", holder.billingQuartal);
  }

  /**
   * This is the reverse of the five rules above. It returns true when 30760 is billed and none of
   * 30710, 30721, 30722, 30724 or 30730 is in the quarter.
   */
  @Rule(
      name =
          "Neben der Überwachung (30760) sollte mindestens eine der folgenden Leistungen"
              + " abgerechnet werden 30710, 30721, 30722, 30724 oder 30730.",
      gnr = "30710/30721/30722/30724/30730",
      action = ActionType.NACHTRAGEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean ueberwachungNeedsLeistung(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("30760", holder.billingQuartal)
        && !ctx.hasLeistung("30710|30721|30722|30724|30730", holder.billingQuartal);
  }

  /**
   * This fires when some diagnosis beginning with Z94 exists but none with that prefix carries the
   * qualifier G. When the patient has an APK at index 1L, the Action receives it.
   */
  @Rule(
      name =
          "Zustand nach Organ- oder Gewebetransplantation (Z94.-) ohne entsprechende"
              + " Diagnosesicherheit",
      gnr = "Z94",
      action = ActionType.UEBERPRUEFEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean transplantationDiagnosisUnsecured(
      final RuleContext holder, final Patient ctx, final Action action) {
    // Both checks use prefix lookups. A Z94 diagnosis with G makes the whole condition false, even
    // if other Z94 entries lack it.
    if (ctx.hasDiagnoseBeginntMit("Z94", holder.billingQuartal)
        && !ctx.hasDiagnoseBeginntMit("Z94", "G", holder.billingQuartal)) {
      // The null check keeps setAPK from receiving null. The Action's APK is left untouched when
      // no such contact exists.
      if (ctx.getAPK(false, holder.billingQuartal, 1L) != null) {
        action.setAPK(ctx.getAPK(false, holder.billingQuartal, 1L));
      }

      // The rule fires even when no APK was attached.
      return true;
    }

    // The method reaches this line when no Z94 diagnosis exists or when one with qualifier G
    // exists.
    return false;
  }

  /**
   * This is a daily check pairing the 25335 lookup with 25336 on one date. This rule and the two
   * after it are the only ones here that set an apk mode.
   */
  @Rule(
      name =
          "Interstitielle LDR-Brachytherapie mit permanenter Seed-Implantation zur Behandlung von"
              + " Patienten mit lokal begrenztem Prostatakarzinom (25335) am Behandlungstag nicht"
              + " neben der 25336 abrechenbar",
      gnr = "25336",
      action = ActionType.ENTFERNEN,
      apk = ApkModus.UROLOGIE_STRAHLENTHERAPIE,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean brachyDailyConflict(final RuleContext holder, final Patient ctx, final Date date) {
    return ctx.hasLeistung("25335 ", holder.billingQuartal, date)
        && ctx.hasLeistung("25336", holder.billingQuartal, date);
  }

  /**
   * This fires when 25335 is in the billing quarter and the total over the current and three
   * earlier quarters is 2 or more.
   */
  @Rule(
      name =
          "Interstitielle LDR-Brachytherapie mit permanenter Seed-Implantation zur Behandlung von"
              + " Patienten mit lokal begrenztem Prostatakarzinom (25335) nur ein Mal im"
              + " Krankheitsfall abrechenbar",
      gnr = "25335",
      action = ActionType.ENTFERNEN,
      apk = ApkModus.UROLOGIE_STRAHLENTHERAPIE)
  @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
  public static boolean brachyRepeated(final RuleContext holder, final Patient ctx) {
    // The four quarters are passed here as separate arguments rather than as a List.
    return ctx.hasLeistung("25335", holder.billingQuartal)
        && ctx.getLeistungCount(
                "25335",
                holder.billingQuartal,
                holder.quartalMinus1,
                holder.quartalMinus2,
                holder.quartalMinus3)
            > 1;
  }

  /**
   * This has the same four-quarter pattern as brachyRepeated, applied to 25336. A 25336 billed
   * only in earlier quarters does not fire it.
   */
  @Rule(
      name =
          "Postimplantationskontrolle und Nachplanung zur interstitiellen LDR-Brachytherapie mit"
              + " permanenter Seed-Implantation zur Behandlung von Patienten mit lokal begrenztem"
              + " Prostatakarzinom (25336) nur ein Mal im Krankheitsfall abrechenbar",
      gnr = "25336",
      action = ActionType.ENTFERNEN,
      apk = ApkModus.UROLOGIE_STRAHLENTHERAPIE)
  @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
  public static boolean postImplantationRepeated(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("25336", holder.billingQuartal)
        && ctx.getLeistungCount(
                "25336",
                holder.billingQuartal,
                holder.quartalMinus1,
                holder.quartalMinus2,
                holder.quartalMinus3)
            > 1;
  }

  /**
   * This is a daily rule that counts 01602 through getLeistungCountFromDate for the given date.
   * Two copies on that day return true.
   */
  @Rule(
      name =
          "Gebührenordnungsposition für die Mehrfertigung (z. B. Kopie) eines Berichtes oder"
              + " Briefes (01602) nur ein Mal am Behandlungstag abrechenbar.",
      gnr = "01602",
      action = ActionType.ENTFERNEN,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean mehrfertigungDailyRepeated(
      final RuleContext holder, final Patient ctx, final Date date) {
    return ctx.getLeistungCountFromDate("01602", holder.billingQuartal, date) > 1;
  }

  /**
   * All three checks must hold: 01647, 01648, and at least one code of 01320, 01321 or 30700 in
   * the same quarter. Without the third code the rule stays false.
   */
  @Rule(
      name =
          "Zusatzpauschale zu den Versicherten-, Grund- und Konsiliarpauschalen sowie zur 01320,"
              + " 01321, 30700 im Zusammenhang mit der elektronischen Patientenakte (01647) im"
              + " Behandlungsfall nicht neben 01648 abrechenbar",
      gnr = "01647",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean elektronischePatientenakteConflict(
      final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("01647", holder.billingQuartal)
        && ctx.hasLeistung("01648", holder.billingQuartal)
        && ctx.hasLeistung("01320|01321|30700", holder.billingQuartal);
  }

  /**
   * This counts 01472 in the billing quarter. A count of 2 fires the rule.
   */
  @Rule(
      name =
          "Zusatzpauschale für die Verlaufskontrolle und die Auswertung der digitalen"
              + " Gesundheitsanwendung (DiGA) Vivira (01472) einmal im Behandlungsfall abrechenbar",
      gnr = "01472",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean divaRepeated(final RuleContext holder, final Patient ctx) {
    return ctx.getLeistungCount("01472", holder.billingQuartal) > 1;
  }

  /**
   * This reads four quarters but declares only Quartale.AQ. It fires when 01472 is in the billing
   * quarter and the four-quarter total is 3 or more. For example, one entry now plus one earlier
   * gives 2 and returns false.
   */
  @Rule(
      name =
          "Zusatzpauschale für die Verlaufskontrolle und die Auswertung der digitalen"
              + " Gesundheitsanwendung (DiGA) Vivira (01472) höchstens 2 Mal im Krankheitsfall"
              + " abrechenbar",
      gnr = "01472",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean divaCaseLimit(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("01472", holder.billingQuartal)
        && ctx.getLeistungCount(
                "01472",
                holder.billingQuartal,
                holder.quartalMinus1,
                holder.quartalMinus2,
                holder.quartalMinus3)
            > 2;
  }

  /**
   * This uses the BeginntMit variants of both the presence check and the count instead of the
   * exact-code lookups. It fires above 8 across the four quarters.
   */
  @Rule(
      name =
          "Fallbesprechung mit dem Jugendamt im Rahmen von Kooperationsvereinbarungen zum"
              + " Kinder- und Jugendschutz (01682) höchstens 8 Mal im Krankheitsfall abrechenbar",
      gnr = "01682",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean jugendamtCaseLimit(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistungBeginntMit("01682", holder.billingQuartal)
        && ctx.getLeistungBeginntMitCount(
                "01682",
                Arrays.asList(
                    holder.billingQuartal,
                    holder.quartalMinus1,
                    holder.quartalMinus2,
                    holder.quartalMinus3))
            > 8;
  }

  /**
   * This counts 01681 in the billing quarter. The rule fires on the second entry.
   */
  @Rule(
      name =
          "Meldung von Anhaltspunkten einer möglichen Kindeswohlgefährdung an das Jugendamt im"
              + " Rahmen des Kinder- und Jugendschutzes (01681) nur 1 Mal im Behandlungsfall"
              + " abrechenbar",
      gnr = "01681",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean kindeswohlRepeated(final RuleContext holder, final Patient ctx) {
    return ctx.getLeistungCount("01681", holder.billingQuartal) > 1;
  }

  /**
   * Both codes are given as one pipe-joined argument to both lookups. The rule fires when that
   * count exceeds 1.
   */
  @Rule(
      name =
          "Zusatzpauschale für die Verlaufskontrolle und die Auswertung der DiGA elona therapy"
              + " Depression (01479|01479V) einmal im Behandlungsfall abrechenbar",
      gnr = "01479/01479V",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean elonaRepeated(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("01479|01479V", holder.billingQuartal)
        && ctx.getLeistungCount("01479|01479V", holder.billingQuartal) > 1;
  }

  /**
   * This fires when a code is billed now and the four-quarter count for the pair exceeds 2, for
   * example one entry now and two earlier.
   */
  @Rule(
      name =
          "Zusatzpauschale für die Verlaufskontrolle und die Auswertung der DiGA elona therapy"
              + " Depression (01479|01479V) nur 2 Mal im Krankheitsfall abrechenbar",
      gnr = "01479/01479V",
      action = ActionType.ENTFERNEN)
  @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
  public static boolean elonaCaseLimit(final RuleContext holder, final Patient ctx) {
    return ctx.hasLeistung("01479|01479V", holder.billingQuartal)
        && ctx.getLeistungCount(
                "01479|01479V",
                Arrays.asList(
                    holder.billingQuartal,
                    holder.quartalMinus1,
                    holder.quartalMinus2,
                    holder.quartalMinus3))
            > 2;
  }

  /**
   * This is a daily rule. It returns true when a code of the pair is on that date and the
   * patient's age on that date is below 18 or above 65. Ages 18 and 65 pass.
   */
  @Rule(
      name =
          "Zusatzpauschale für die Verlaufskontrolle und die Auswertung der DiGA elona therapy"
              + " Depression (01479|01479V) ist nur zwischen 18 und 65 Jahren abrechenbar",
      gnr = "01479/01479V",
      action = ActionType.ENTFERNEN,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean elonaAgeRange(final RuleContext holder, final Patient ctx, final Date date) {
    // getAlterAnTag is evaluated with the same date in both branches. The || inside parentheses
    // keeps the age test bound to the presence check.
    return ctx.hasLeistung("01479|01479V", holder.billingQuartal, date)
        && (ctx.getAlterAnTag(date) < 18
        || ctx.getAlterAnTag(date) > 65);
  }

  /**
   * This suggests adding the DiGA code. The method returns true and attaches an APK only when the
   * code is absent in the billing quarter, at most one was billed over four quarters, the patient
   * is 18 to 65, and a suitable contact exists.
   */
  @Rule(
      name =
          "Zusatzpauschale für die Verlaufskontrolle und die Auswertung der DiGA elona therapy"
              + " Depression (01479|01479V) bis zu 2 Mal im Krankheitsfall abrechenbar",
      gnr = "01479/01479V",
      action = ActionType.POTENTIAL)
  @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
  public static boolean elonaPotential(
      final RuleContext holder, final Patient ctx, final Action action) {
    // An existing entry in the billing quarter ends the check at once. The other rules above
    // already handle repeats.
    if (ctx.hasLeistung("01479|01479V", holder.billingQuartal)) {
      return false;
    }

    // This counts over all four quarters. One earlier entry gives 1, which passes, and two give 2,
    // which returns false, matching the two-per-case limit.
    if (ctx.getLeistungCount(
            "01479|01479V",
            Arrays.asList(
                holder.billingQuartal,
                holder.quartalMinus1,
                holder.quartalMinus2,
                holder.quartalMinus3))
        > 1) {
      return false;
    }

    // Age is taken at new Date(), the moment the rule runs, not at a treatment date. The bounds 18
    // and 65 are inclusive.
    if (ctx.getAlterAnTag(new Date()) >= 18 && ctx.getAlterAnTag(new Date()) <= 65) {
      // getAPK gets the billing quarter, index 1L and a LanrSuffixPredicate built from the four
      // suffixes, so only a contact passing that predicate is chosen.
      final APK apk =
          ctx.getAPK(
              true,
              holder.billingQuartal,
              1L,
              new LanrSuffixPredicate("58", "51", "47", "60"));
      // Only a found contact leads to true. The Action is changed only on this path.
      if (apk != null) {
        action.setAPK(apk);
        return true;
      }

      // The age test passed, but no contact matched the suffix predicate, so nothing is suggested.
      return false;
    }

    // The method reaches this line when the patient's age at run time is below 18 or above 65.
    return false;
  }
}
