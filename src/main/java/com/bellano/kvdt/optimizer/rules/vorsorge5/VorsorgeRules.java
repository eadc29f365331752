/*
 * Holds rule checks for the U10, U11 and J2 screening codes that the rule names list. Each check
 * takes a RuleContext and a Patient and returns a boolean, and the annotations attach its name,
 * action, GNRs and quarter window. loadScreeningLanrs runs as a context prerequisite and fills two
 * static LANR sets from all patients' Leistungen in the billing quarter and the three quarters
 * before it. The POTENTIAL rules read those sets, so that prerequisite must have returned true
 * before they run. UEBERPRUEFEN rules flag a billed code that has no matching Z00.1 or Z00.3
 * diagnosis, or such a diagnosis with no code. ENTFERNEN rules flag a code billed now whose count
 * over the getBisVorjahr window exceeds 1, and insurer groups are pipe-separated IK strings passed
 * to patient.hasIk.
 */
package com.bellano.kvdt.optimizer.rules.vorsorge5;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.SkipRuleInSingleMode;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Every member is static, so the two screening LANR sets below are shared by all patients and all
 * rule methods of the class, and no per-instance state exists.
 */
@Rules(RuleCategory.VORSORGE)
public class VorsorgeRules {

  /**
   * Pipe-separated IK list that is passed whole to patient.hasIk. Only potentialKnappschaftU10,
   * potentialKnappschaftU11 and potentialKnappschaftJ2 read it. The limitOnceKnappschaft rules
   * check no IK at all.
   */
  private static final String knappschaftIks = "103505006|109906402|109906435|109919500|109990553|109919511|109905003|100105006|100705002|101005007|"
  		+ "101305000|101505002|102105000|103105002|104405007|105505001|106005008|106205000|106305001|106405002|106505003|106905007|107405004|"
  		+ "107705007|107805008|108005002|108405006|109305007|109505009|109705001|109990508|109906914";

  /**
   * Pipe-separated IK list for the potentialTechniker rules. Like the other lists, it is one
   * string with its segments joined by '|' and handed to patient.hasIk as is.
   */
  private static final String tkIkkIks = "101576623|101576623|100177504|100577508|100977502|101300130|101302655|"
  		+ "101377508|101575519|101576020|101576086|101576111|101576188|101576645|101576656|101576667|101577500|"
  		+ "101578603|101588821|101588843|101589310|101777502|103077509|103477503|104077501|105077504|105177505|"
  		+ "106277508|106377509|106477500|106577501|106777503|107277500|107377501|107877506|108077500|108377013|"
  		+ "108377503|109377505|109577006|109577507|109777509";

  /**
   * Pipe-separated IK list read by every Aok-named method: the requiresAok diagnosis checks, the
   * age-based POTENTIAL methods limitOnceAokU10, limitOnceAokU11 and limitOnceAokJ2, and the
   * limitOnceAok...Billing removal rules.
   */
  private static final String aokIks = "107310373|106215397|106315014|106315025|106315058|106315069|106315070|"
  		+ "106315116|106315252|106315263|106315274|106315285|106315296|106415300|106415311|106415322|106415333|"
  		+ "106415344|106415377|106415388|106515209|106515210|106515232|107310373|109319309";
  
  private static final String unusedIks = "109303301|106201379|106301336|106301358|106301392|106401348|106401360|"
  		+ "106501383";
  
  /**
   * Pipe-separated IK list for the Bkk-named rules. Those rules write their GNR strings into the
   * method body and take no gnrs parameter.
   */
  private static final String bkkIks = "103525909|107536171|103121013|101320270|103121024|103192656|102122660|"
  		+ "106329236|106329225|103525567|103526659|103527466|105732324|106331593|104125509|102122557|101922110|"
  		+ "102122410|102122955|103121046|102131320|100223522|102121486|102423697|109033393|108633422|108733559|"
  		+ "108923003|108932480|108933276|108933642|109034964|109034975|109037488|109092000|109037569|107036370|"
  		+ "103724238|103723896|103724261|106231536|105530364|103736722|103725547|103725525|103726069|103729778|"
  		+ "103792572|108831386|107920634|105830517|101530753|105230101|108891551|105821242|101530764|108036145|"
  		+ "103723317|103725364|103726548|103792663|104491707|101320225|101332332|101391700|101392518|101520089|"
  		+ "101520090|101520169|101520181|101520329|101522116|101532152|101592587|102022271|103524043|103524076|"
  		+ "103524087|103524920|103524931|103524942|103525135|103525464|103526001|103526864|103526897|103527444|"
  		+ "103527536|103601309|103725193|103725228|103726478|104127088|104225292|104229296|104424829|104424874|"
  		+ "104437993|104525002|104525013|104525024|104525035|104525046|104526252|104528130|104628119|104628142|"
  		+ "104826200|104926483|104926531|106331742|107435293|108031300|104491718|101120735|101123260|101391711|"
  		+ "101521547|101522105|104521598|104528744|104621258|104621726|107720596|107720643|105723301|105723312|"
  		+ "105792190|105792203|107532042|107536035|107536182|108833505|107535751|108623102|108823455|108832946|"
  		+ "108891595|106936311|106928388|102031410|102022204|102022248|102022501|102022863|102222013|102222024|"
  		+ "102222035|107835242|108632900|105928809|105923461|105923508|105928810|106023486|106123476|109723913|"
  		+ "101120702|101121930|101131921|101132294|101320043|101320236|101392368|102122294|103521790|103524350|"
  		+ "103526012|103527295|103527308|103527514|103726398|104124962|104127157|104127215|104127567|104221492|"
  		+ "104224678|104226464|104424761|104424772|104424794|104424863|104428480|104523340|104527220|104626889|"
  		+ "104825254|104825846|104825879|104826108|104826131|104826197|104830638|104892110|104892358|104892369|"
  		+ "104927008|104927714|105230383|105230418|105321236|105330179|105330191|105530262|105830232|107923192|"
  		+ "107930658|107934550|108020999|108028394|108035348|108036134|108036463|108036474|108036485|108036496|"
  		+ "108036500|108036511|108036522|108036533|108036544|108038181|108223541|108223596|108433215|108891584|"
  		+ "109528698|109528723|109530976|109531114|109737010|103526615|103524112|104927042|103532065|107832012|"
  		+ "106935263|106935504|107435932|107535103|107835162|107836221|108491740|108492320|108492331|108633433|"
  		+ "107832023|101123395|107920462|107921577|108491751|105530126|107829563|104627595|106329566|106329793|"
  		+ "106331548|106331606|106331617|106331640|106331775|106331811|106331877|107835311|107835992|107836367|"
  		+ "109033360|109331908";

  /**
   * LANRs that billed any of the child codes matched in loadScreeningLanrs during the billing
   * quarter or the three quarters before it. The U10 and U11 potential rules read it. It stays
   * null until loadScreeningLanrs gets past its KV check, and each successful call replaces it
   * wholesale.
   */
  private static Set<String> childScreeningLanrs;
  /**
   * Same as childScreeningLanrs but built from the youth code list. Only the J2 potential methods
   * read it: potentialKnappschaftJ2, potentialTechnikerJ2, limitOnceAokJ2 and potentialBkkJ2.
   */
  private static Set<String> youthScreeningLanrs;

  /**
   * Only for Rheinland-Pfalz: collects the LANRs that billed child or youth screenings in the quartals of the context
   */
  @RulePrerequisite
  public static boolean loadScreeningLanrs(RuleContext ruleContext) {
    // Outside the Rheinland-Pfalz KV the prerequisite fails and both sets are left as they were.
    // The potential rules that dereference them therefore depend on this check having passed.
    if (!ruleContext.isKv("Rheinland-Pfalz")) {
      return false;
    }
    // Streams all patients and flattens each patient's Leistungen from four quarters: the billing
    // quarter plus quartalMinus1 to quartalMinus3. It keeps the LANR of each Leistung whose GNR is
    // in the child list. Wrapping the GNR in pipes before contains means only whole codes match:
    // '81102' becomes '|81102|' and is found, while '8110' becomes '|8110|' and is not, although
    // 8110 occurs inside the list text. Collecting to a set drops duplicate LANRs.
    childScreeningLanrs = ruleContext.kvdtData.getPatients().stream() //
        .flatMap(possibleScreening -> possibleScreening.getLeistungen(
            Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1, ruleContext.quartalMinus2,
                ruleContext.quartalMinus3))
            .stream()) //
        .filter(leistung -> "|01711|01712|01713|01714|01715|01716|01717|01723|01718|01719|81102|81102B|81102C|81102I|81120|81120B|81120C|81120I|91102|91102A|91120|91120A|91123|"
            .contains("|" + leistung.getGnr() + "|"))
        .map(leistung -> leistung.getLanr()).collect(Collectors.toSet());
    // A second, independent pass over the same four quarters, using the youth code list with the
    // same pipe wrapping. '81121B' matches as '|81121B|', but a code that only begins with 81121
    // and is not listed does not.
    youthScreeningLanrs = ruleContext.kvdtData.getPatients().stream() //
        .flatMap(possibleScreening -> possibleScreening.getLeistungen(
            Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1, ruleContext.quartalMinus2,
                ruleContext.quartalMinus3))
            .stream()) //
        .filter(leistung -> "|01720|81121|81121B|81121C|81121I|91121|91121A|"
            .contains("|" + leistung.getGnr() + "|")) //
        .map(leistung -> leistung.getLanr()).collect(Collectors.toSet());
    // True is returned only after both assignments, so a true result means both sets have been
    // built for this context.
    return true;
  }

  /**
   * Patient prerequisite shared by all rules of this class
   */
  @RulePrerequisite
  public static boolean isPatientEligible(RuleContext ruleContext, Patient patient) {
    // A patient is eligible only when isHzvPatientInBillingQuartal is true and isHzvPatient is
    // false. If both return true, or both return false, the patient is excluded.
    return ruleContext.isHzvPatientInBillingQuartal(patient) && !ruleContext.isHzvPatient(patient);
  }

  /*
   * Global U-Untersuchung requirements and constraints
   * 
   * Leistung 81102B, 81102C, 81102I
   */

  @Rule(name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung 81102B/81102C/81102I/91102/91102A/81102/92193 vergessen", action = ActionType.UEBERPRUEFEN, //
      gnr = "81102B/81102C/81102I/91102/91102A/81102/92193", apk = ApkModus.U_UNTERSUCHUNG)
  @RuleRequirement(Quartale.AQ)
  public static boolean missingU10Billing(RuleContext ruleContext, Patient patient) {
    // Flags a possibly forgotten U10 code when all of these hold. The patient has a Leistung
    // starting with 0300 or 0400 this quarter and none of the listed codes. The patient has a
    // Z00.1 diagnosis with the true flag. The age on the date of the Leistung that
    // getLeistungBeginntMit returns for argument 1 is strictly between 6 and 9. The existence test
    // comes first, so getDatum is reached only when such a Leistung exists. Example: age 8 passes,
    // age 9 fails the < 9 test.
    return patient.hasLeistungBeginntMit("0300|0400", ruleContext.billingQuartal) //
        && !patient.hasLeistung("81102B|81102C|81102I|91102|91102A|81102|92193", ruleContext.billingQuartal) //
        && patient.hasDiagnose("Z00.1", true, ruleContext.billingQuartal)
        && patient.getAlterAnTag(
        patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) > 6 //
        && patient.getAlterAnTag(
        patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum())< 9;
  }

  /*
   * Global U-Untersuchung requirements and constraints
   * 
   * Leistung 81120B, 81120C, 81120I
   */

  @Rule(name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung 81120B/81120C/81120I/91120/91120A/81120 vergessen", action = ActionType.UEBERPRUEFEN, //
      gnr = "81120B/81120C/81120I/91120/91120A/81120", apk = ApkModus.U_UNTERSUCHUNG)
  @RuleRequirement(Quartale.AQ)
  public static boolean missingU11Billing(RuleContext ruleContext, Patient patient) {
    // Same pattern as missingU10Billing but with the U11 code group and the bounds > 8 and < 11,
    // so ages 9 and 10 qualify. For whole-year ages the two ranges do not overlap. A 7-year-old
    // with Z00.1 can therefore fire missingU10Billing but never this rule.
    return patient.hasLeistungBeginntMit("0300|0400", ruleContext.billingQuartal) //
        && !patient.hasLeistung("81120B|81120C|81120I|91120|91120A|81120", ruleContext.billingQuartal) //
        && patient.hasDiagnose("Z00.1", true, ruleContext.billingQuartal)
        && patient.getAlterAnTag(
        patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) > 8 //
        && patient.getAlterAnTag(
        patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum())< 11;
  }


  /*
   * Global J-Untersuchung requirements and constraints
   * 
   */

  @Rule(name = "J-Vorsorgediagnose Z00.3 gesichert vorhanden, eventuell Abrechnungsziffer J-Untersuchung 81121B/81121C/81121I/91121/91121A/81121 vergessen", action = ActionType.UEBERPRUEFEN, //
      gnr = "81121B/81121C/81121I/91121/91121A/81121", apk = ApkModus.U_UNTERSUCHUNG)
  @RuleRequirement(Quartale.AQ)
  public static boolean missingJ2Billing(RuleContext ruleContext, Patient patient) {
    // J2 variant: it checks diagnosis Z00.3 instead of Z00.1 and uses the bounds > 15 and < 18.
    // Example: a 17-year-old with Z00.3 and no code from the 81121 group fires, while at 18 the <
    // 18 test fails.
    return patient.hasLeistungBeginntMit("0300|0400", ruleContext.billingQuartal) //
        && !patient.hasLeistung("81121B|81121C|81121I|91121|91121A|81121", ruleContext.billingQuartal) //
        && patient.hasDiagnose("Z00.3", true, ruleContext.billingQuartal)
        && patient.getAlterAnTag(
        patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) > 15 //
        && patient.getAlterAnTag(
        patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum())< 18;
  }

  /*
   * Knappschaft/TK/IKK Südwest requirements and constraints
   */

  @Rule(name = "Prävention für Kinder Knappschaft/TK/IKK Südwest - U10: Grundschulcheck im Alter von 7 bis 8 Jahren "
      + "(81102, 81102B, 81102C, 81102I) erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.1",
      action = ActionType.UEBERPRUEFEN, gnr = "81102|81102B|81102C|81102I")
  @RuleRequirement(Quartale.AQ)
  public static boolean requiresU10Diagnosis(RuleContext ruleContext, Patient patient, String gnrs) {
    // The reverse of missingU10Billing: any code from gnrs billed this quarter without a Z00.1
    // diagnosis (true flag) fires. The codes arrive through the gnrs parameter. Unlike
    // requiresAokU10Diagnosis and requiresBkkU10Diagnosis, no IK list and no age are checked here.
    return patient.hasLeistung(gnrs, ruleContext.billingQuartal) //
        && !patient.hasDiagnose("Z00.1", true, ruleContext.billingQuartal);
  }

  /**
   * U11 counterpart of requiresU10Diagnosis, checked against the same Z00.1 code. A single Z00.1
   * in the billing quarter therefore clears both rules at once.
   */
  @Rule(name = "Prävention für Kinder Knappschaft/TK/IKK Südwest - U11: Untersuchung im Alter von 9 bis 10"
      + " Jahren (81120, 81120B, 81120C, 81120I) erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.1",
      action = ActionType.UEBERPRUEFEN, gnr = "81120|81120B|81120C|81120I")
  @RuleRequirement(Quartale.AQ)
  public static boolean requiresU11Diagnosis(RuleContext ruleContext, Patient patient, String gnrs) {
    return patient.hasLeistung(gnrs, ruleContext.billingQuartal) //
        && !patient.hasDiagnose("Z00.1", true, ruleContext.billingQuartal);
  }

  @Rule(name = "Prävention für Jugendliche Knappschaft/TK/IKK Südwest - J2: Untersuchung im Alter von 16 bis 17"
      + " Jahren (81121, 81121B, 81121C, 81121I) erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.3",
      action = ActionType.UEBERPRUEFEN, gnr = "81121|81121B|81121C|81121I")
  @RuleRequirement(Quartale.AQ)
  public static boolean requiresJ2Diagnosis(RuleContext ruleContext, Patient patient, String gnrs) {
    // J2 counterpart, checked against Z00.3. A Z00.1 diagnosis does not clear it, and Z00.3 does
    // not clear the two U rules above.
    return patient.hasLeistung(gnrs, ruleContext.billingQuartal) //
        && !patient.hasDiagnose("Z00.3", true, ruleContext.billingQuartal);
  }

  /*
   * U10
   * Knappschaft
   * 
   * Leistung 81102
   */

  @Rule(name = "Knappschaft U10 (81102) bei 7 bis 8 jährigen möglich", //
      action = ActionType.POTENTIAL, gnr = "81102", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
  @RuleRequirement(Quartale.BIS_VORJAHR)
  @SkipRuleInSingleMode
  public static boolean potentialKnappschaftU10(RuleContext ruleContext, Patient patient) {
    // Patients with no Leistung starting with 0400 or 0300 this quarter exit early. Every
    // getLeistungBeginntMit lookup below relies on such a Leistung existing.
    if (!patient.hasLeistungBeginntMit("0400|0300", ruleContext.billingQuartal)) {
      return false;
    }
    // Reports a potential when all of these hold. hasIk accepts knappschaftIks. The age on the
    // matched Leistung's date is above 6 and below 9. No 81102 appears in the getBisVorjahr
    // window. The LANR on that Leistung is in childScreeningLanrs. Example: an 8-year-old with no
    // 81102 in the window, seen by a doctor who billed 01711 for any patient in one of the four
    // scanned quarters, is reported. The same child seen by a doctor outside the set is not.
    return patient.hasIk(knappschaftIks)
          && patient.getAlterAnTag( //
          patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) > 6
          && patient.getAlterAnTag( //
          patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) < 9
          && !patient.hasLeistung("81102", Quartal.getBisVorjahr(ruleContext.billingQuartal))
          && childScreeningLanrs.contains(patient
          .getLeistungBeginntMit("0400|0300", 1, ruleContext.billingQuartal).getLanr());
  }

  /*
   * U11
   * Knappschaft
   * 
   * Leistung 81120
   */

  @Rule(name = "Knappschaft U11 (81120) bei 9 bis 10 jährigen möglich", //
      action = ActionType.POTENTIAL, gnr = "81120", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
  @RuleRequirement(Quartale.BIS_VORJAHR)
  @SkipRuleInSingleMode
  public static boolean potentialKnappschaftU11(RuleContext ruleContext, Patient patient) {
    // Same guard as in potentialKnappschaftU10, needed before the age and LANR lookups below.
    if (!patient.hasLeistungBeginntMit("0400|0300", ruleContext.billingQuartal)) {
      return false;
    }
    // U11 form of potentialKnappschaftU10: the bounds are > 8 and < 11, and the history check uses
    // 81120 alone, not its lettered variants. The LANR must again be in childScreeningLanrs.
    return patient.hasIk(knappschaftIks)
          && patient.getAlterAnTag( //
          patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) > 8
          && patient.getAlterAnTag( //
          patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) < 11
          && !patient.hasLeistung("81120", Quartal.getBisVorjahr(ruleContext.billingQuartal))
          && childScreeningLanrs.contains(patient
          .getLeistungBeginntMit("0400|0300", 1, ruleContext.billingQuartal).getLanr());
  }

  /*
   * J2
   * Knappschaft
   * 
   * Leistung 81121
   */

  @Rule(name = "Knappschaft J2 (81121) bei 16 bis 17 jährigen möglich", //
      action = ActionType.POTENTIAL, gnr = "81121", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL)
  @RuleRequirement(Quartale.BIS_VORJAHR)
  @SkipRuleInSingleMode
  public static boolean potentialKnappschaftJ2(RuleContext ruleContext, Patient patient) {
    // Same early exit as the two rules above.
    if (!patient.hasLeistungBeginntMit("0400|0300", ruleContext.billingQuartal)) {
      return false;
    }
    // J2 form: ages above 15 and below 18, with the history check on 81121. The LANR is looked up
    // in youthScreeningLanrs, so a doctor who billed only child codes in the scanned quarters does
    // not count here.
    return patient.hasIk(knappschaftIks)
          && patient.getAlterAnTag( //
          patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) > 15
          && patient.getAlterAnTag( //
          patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) < 18
          && !patient.hasLeistung("81121", Quartal.getBisVorjahr(ruleContext.billingQuartal))
          && youthScreeningLanrs.contains(patient
          .getLeistungBeginntMit("0400|0300", 1, ruleContext.billingQuartal).getLanr());
  }

  /*
   * U10
   * Knappschaft/TK/IKK Südwest
   * Just once per lifetime
   * 
   * Leistung 81102, 81102B, 81102C, 81102I
   */

  @Rule(name = "Knappschaft/TK/IKK Südwest U10 (81102, 81102B, 81102C, 81102I) nur 1 Mal im Leben abrechenbar", //
      action = ActionType.ENTFERNEN, gnr = "81102|81102B|81102C|81102I")
  @RuleRequirement(Quartale.BIS_VORJAHR)
  public static boolean limitOnceKnappschaftU10(RuleContext ruleContext, Patient patient, String gnrs) {
    // Fires when a code from gnrs is billed this quarter and getLeistungCount over the
    // getBisVorjahr window exceeds 1. Example: a count of 2 triggers removal, while a count of 1
    // does not. The whole pipe-separated group is passed as one argument, and no IK list is
    // checked.
    return patient.hasLeistung(gnrs, ruleContext.billingQuartal) //
      && patient.getLeistungCount(gnrs, Quartal.getBisVorjahr(ruleContext.billingQuartal)) > 1;
  }

  /*
   * U11
   * Knappschaft/TK/IKK Südwest
   * Just once per lifetime
   * 
   * Leistung 81120, 81120B, 81120C, 81120I
   */

  @Rule(name = "Knappschaft/TK/IKK Südwest U11 (81120, 81120B, 81120C, 81120I) nur 1 Mal im Leben abrechenbar", //
      action = ActionType.ENTFERNEN, gnr = "81120|81120B|81120C|81120I")
  @RuleRequirement(Quartale.BIS_VORJAHR)
  public static boolean limitOnceKnappschaftU11(RuleContext ruleContext, Patient patient, String gnrs) {
    // U11 group with the same > 1 threshold. The current-quarter test comes first, so the count is
    // computed only for patients who billed the group now.
    return patient.hasLeistung(gnrs, ruleContext.billingQuartal) //
        && patient.getLeistungCount(gnrs, Quartal.getBisVorjahr(ruleContext.billingQuartal)) > 1;
  }

  /*
   * J2
   * Knappschaft/TK/IKK Südwest
   * Just once per lifetime
   * 
   * Leistung 81121, 81121B, 81121C, 81121I
   */

  @Rule(name = "Knappschaft/TK/IKK Südwest J2 (81121, 81121B, 81121C, 81121I) nur 1 Mal im Leben abrechenbar", //
      action = ActionType.ENTFERNEN, gnr = "81121|81121B|81121C|81121I")
  @RuleRequirement(Quartale.BIS_VORJAHR)
  public static boolean limitOnceKnappschaftJ2(RuleContext ruleContext, Patient patient, String gnrs) {
    // J2 group with the same structure and threshold as the two rules above.
    return patient.hasLeistung(gnrs, ruleContext.billingQuartal) //
        && patient.getLeistungCount(gnrs, Quartal.getBisVorjahr(ruleContext.billingQuartal)) > 1;
  }

  /*
   * U10
   * Techniker KK
   * 
   * Leistung 81102
   */

  @Rule(name = "Techniker KK U10 (81102) bei 7 bis 8 jährigen möglich", //
      action = ActionType.POTENTIAL, gnr = "81102", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
  @RuleRequirement(Quartale.BIS_VORJAHR)
  @SkipRuleInSingleMode
  public static boolean potentialTechnikerU10(RuleContext ruleContext, Patient patient) {
    // Same early exit as in the Knappschaft potential rules.
    if (!patient.hasLeistungBeginntMit("0400|0300", ruleContext.billingQuartal)) {
      return false;
    }
    // Same conditions as potentialKnappschaftU10, but with tkIkkIks as the IK list. A patient
    // accepted by both lists is reported by both rules.
    return patient.hasIk(tkIkkIks)
          && patient.getAlterAnTag( //
          patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) > 6
          && patient.getAlterAnTag( //
          patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) < 9
          && !patient.hasLeistung("81102", Quartal.getBisVorjahr(ruleContext.billingQuartal))
          && childScreeningLanrs.contains(patient
          .getLeistungBeginntMit("0400|0300", 1, ruleContext.billingQuartal).getLanr());
  }
    
  /*
   * U11
   * Techniker KK
   * 
   * Leistung 81120
   */

  @Rule(name = "Techniker KK U11 (81120) bei 9 bis 10 jährigen möglich", //
      action = ActionType.POTENTIAL, gnr = "81120", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
  @RuleRequirement(Quartale.BIS_VORJAHR)
  @SkipRuleInSingleMode
  public static boolean potentialTechnikerU11(RuleContext ruleContext, Patient patient) {
    if (!patient.hasLeistungBeginntMit("0400|0300", ruleContext.billingQuartal)) {
      // Guard needed before the lookups below.
      return false;
    }
    // tkIkkIks U11 check: ages above 8 and below 11, no 81120 in the window, and the LANR in
    // childScreeningLanrs.
    return patient.hasIk(tkIkkIks)
          && patient.getAlterAnTag( //
          patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) > 8
          && patient.getAlterAnTag( //
          patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) < 11
          && !patient.hasLeistung("81120", Quartal.getBisVorjahr(ruleContext.billingQuartal))
          && childScreeningLanrs.contains(patient
          .getLeistungBeginntMit("0400|0300", 1, ruleContext.billingQuartal).getLanr());
  }

  /*
   * J2
   * Techniker KK
   * 
   * Leistung 81121
   */

  @Rule(name = "Techniker KK J2 (81121) bei 16 bis 17 jährigen möglich", //
      action = ActionType.POTENTIAL, gnr = "81121", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL)
  @RuleRequirement(Quartale.BIS_VORJAHR)
  @SkipRuleInSingleMode
  public static boolean potentialTechnikerJ2(RuleContext ruleContext, Patient patient) {
    if (!patient.hasLeistungBeginntMit("0400|0300", ruleContext.billingQuartal)) {
      // Guard needed before the lookups below.
      return false;
    }
    // tkIkkIks J2 check. Like every J2 potential rule, it reads youthScreeningLanrs.
    return patient.hasIk(tkIkkIks)
          && patient.getAlterAnTag( //
          patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) > 15
          && patient.getAlterAnTag( //
          patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) < 18
          && !patient.hasLeistung("81121", Quartal.getBisVorjahr(ruleContext.billingQuartal))
          && youthScreeningLanrs.contains(patient
          .getLeistungBeginntMit("0400|0300", 1, ruleContext.billingQuartal).getLanr());
  }

  /*
   * AOK Rheinland-Pfalz und Saarland requirements and constraints
   */

  @Rule(name = "Prävention für Kinder bei der AOK Rheinland-Pfalz" + // 
      " und Saarland - U10: " +                   // 
      "Grundschulcheck im Alter von 7 bis 8 Jahren (91102, 91102A) erfordert " +         //
      "die Ansetzung der gesicherten Prävention" +                //
      "sdiagnose Z00.1",                          //
      action = ActionType.UEBERPRUEFEN, gnr = "91102|91102A")
  @RuleRequirement(Quartale.AQ)
  public static boolean requiresAokU10Diagnosis(RuleContext ruleContext, Patient patient, String gnrs) {
    // Unlike requiresU10Diagnosis, this variant first requires hasIk to accept aokIks. It then
    // needs a code from gnrs this quarter and no Z00.1 with the true flag. Patients outside the
    // list never reach the Leistung lookup because hasIk is evaluated first.
    return patient.hasIk(aokIks) //
        && patient.hasLeistung(gnrs, ruleContext.billingQuartal) //
        && !patient.hasDiagnose("Z00.1", true, ruleContext.billingQuartal);
  }

  @Rule(name = "Prävention für Kinder bei der AOK Rheinland-Pfalz" + // 
      " und Saarland - U11: " +                   // 
      "Untersuchung im Alter von 9 bis 10" +  //
      " Jahren (91120, 91120A) erfordert " + //
      "die Ansetzung der gesicherten Prävention" +                //
      "sdiagnose Z00.1",                          //
      action = ActionType.UEBERPRUEFEN, gnr = "91120|91120A")
  @RuleRequirement(Quartale.AQ)
  public static boolean requiresAokU11Diagnosis(RuleContext ruleContext, Patient patient, String gnrs) {
    // U11 counterpart for aokIks, cleared by the same Z00.1 diagnosis.
    return patient.hasIk(aokIks) //
        && patient.hasLeistung(gnrs, ruleContext.billingQuartal) //
        && !patient.hasDiagnose("Z00.1", true, ruleContext.billingQuartal);
  }

  /*
   * AOK Rheinland-Pfalz und Saarland
   * 
   * Leistung 91102, 91102A
   */

  @Rule(name = "AOK Rheinland-Pfalz und Saarland U10 (91102, 91102A)" + //
      " bei 7 bis 8 jährigen möglich", action = ActionType.POTENTIAL, gnr = "91102/91102A", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
  @RuleRequirement(Quartale.BIS_VORJAHR)
  @SkipRuleInSingleMode
  public static boolean limitOnceAokU10(RuleContext ruleContext, Patient patient) {
    if (!patient.hasLeistungBeginntMit("0400|0300", ruleContext.billingQuartal)) {
      // Patients with no Leistung starting with 0400 or 0300 this quarter exit here.
      return false;
    }
    // Requires aokIks, an age above 6 and below 9, no code from the pair 91102|91102A in the
    // getBisVorjahr window, and the LANR in childScreeningLanrs. A past 91102A alone therefore
    // blocks the report, although the rule suggests 91102.
    return patient.hasIk(aokIks) //
          && patient.getAlterAnTag( //
          patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) > 6
          && patient.getAlterAnTag( //
          patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) < 9
          && !patient.hasLeistung("91102|91102A", Quartal.getBisVorjahr(ruleContext.billingQuartal))
          && childScreeningLanrs.contains(patient
          .getLeistungBeginntMit("0400|0300", 1, ruleContext.billingQuartal).getLanr());
  }

  /*
   * AOK Rheinland-Pfalz und Saarland
   * 
   * Leistung 91120, 91120A
   */

  @Rule(name = "AOK Rheinland-Pfalz und Saarland U11 (91120, 91120A)" + //
      " bei 9 bis 10 jährigen möglich", action = ActionType.POTENTIAL, gnr = "91120/91120A", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
  @RuleRequirement(Quartale.BIS_VORJAHR)
  @SkipRuleInSingleMode
  public static boolean limitOnceAokU11(RuleContext ruleContext, Patient patient) {
    if (!patient.hasLeistungBeginntMit("0400|0300", ruleContext.billingQuartal)) {
      return false;
    }
    // U11 form: ages above 8 and below 11, history checked over 91120|91120A, and the LANR in
    // childScreeningLanrs.
    return patient.hasIk(aokIks) //
          && patient.getAlterAnTag( //
          patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) > 8
          && patient.getAlterAnTag( //
          patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) < 11
          && !patient.hasLeistung("91120|91120A", Quartal.getBisVorjahr(ruleContext.billingQuartal))
          && childScreeningLanrs.contains(patient
          .getLeistungBeginntMit("0400|0300", 1, ruleContext.billingQuartal).getLanr());
  }

  /*
   * AOK Rheinland-Pfalz und Saarland
   * 
   * Leistung 91121, 91121A
   */

  @Rule(name = "AOK Rheinland-Pfalz und Saarland J2 (91121, 91121A)" + //
      " bei 16 bis 17 jährigen möglich", action = ActionType.POTENTIAL, gnr = "91121/91121A", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL)
  @RuleRequirement(Quartale.BIS_VORJAHR)
  @SkipRuleInSingleMode
  public static boolean limitOnceAokJ2(RuleContext ruleContext, Patient patient) {
    if (!patient.hasLeistungBeginntMit("0400|0300", ruleContext.billingQuartal)) {
      return false;
    }
    // J2 form: ages above 15 and below 18, history checked over 91121|91121A, and the LANR in
    // youthScreeningLanrs.
    return patient.hasIk(aokIks) //
          && patient.getAlterAnTag( //
          patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) > 15
          && patient.getAlterAnTag( //
          patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) < 18
          && !patient.hasLeistung("91121|91121A", Quartal.getBisVorjahr(ruleContext.billingQuartal))
          && youthScreeningLanrs.contains(patient
          .getLeistungBeginntMit("0400|0300", 1, ruleContext.billingQuartal).getLanr());
  }

  /*
   * AOK Rheinland-Pfalz und Saarland
   * Just once per lifetime for each service
   * 
   * Leistung 91102, 91102A
   */

  @Rule(name = "AOK Rheinland-Pfalz und Saarland U10" + //
    " (91102, 91102A)" + " nur 1 Mal im Leben abrechenbar", //
      action = ActionType.ENTFERNEN, gnr = "91102|91102A")
  @RuleRequirement(Quartale.BIS_VORJAHR)
  public static boolean limitOnceAokU10Billing(RuleContext ruleContext, Patient patient, String gnrs) {
    // Removal check for the aokIks group. The code must be billed now, hasIk must accept aokIks,
    // and the count over the window must exceed 1. The IK test is the only condition beyond
    // limitOnceKnappschaftU10.
    return patient.hasLeistung(gnrs, ruleContext.billingQuartal) //
      && patient.hasIk(aokIks) //
      && patient.getLeistungCount(gnrs, Quartal.getBisVorjahr(ruleContext.billingQuartal)) > 1;
  }

  /*
   * AOK Rheinland-Pfalz und Saarland
   * Just once per lifetime for each service
   * 
   * Leistung 91120, 91120A
   */

  @Rule(name = "AOK Rheinland-Pfalz und Saarland U11" + //
    " (91120, 91120A)" + " nur 1 Mal im Leben abrechenbar", //
      action = ActionType.ENTFERNEN, gnr = "91120|91120A")
  @RuleRequirement(Quartale.BIS_VORJAHR)
  public static boolean limitOnceAokU11Billing(RuleContext ruleContext, Patient patient, String gnrs) {
    // U11 pair 91120|91120A, with the same three conditions and the > 1 threshold.
    return patient.hasLeistung(gnrs, ruleContext.billingQuartal) //
      && patient.hasIk(aokIks) //
      && patient.getLeistungCount(gnrs, Quartal.getBisVorjahr(ruleContext.billingQuartal)) > 1;
  }

  /*
   * AOK Rheinland-Pfalz und Saarland
   * Just once per lifetime for each service
   * 
   * Leistung 91121, 91121A
   */

  @Rule(name = "AOK Rheinland-Pfalz und Saarland J2" + //
    " (91121, 91121A)" + " nur 1 Mal im Leben abrechenbar", //
      action = ActionType.ENTFERNEN, gnr = "91121|91121A")
  @RuleRequirement(Quartale.BIS_VORJAHR)
  public static boolean limitOnceAokJ2Billing(RuleContext ruleContext, Patient patient, String gnrs) {
    // J2 pair 91121|91121A, with the same three conditions and the > 1 threshold.
    return patient.hasLeistung(gnrs, ruleContext.billingQuartal) //
      && patient.hasIk(aokIks) //
      && patient.getLeistungCount(gnrs, Quartal.getBisVorjahr(ruleContext.billingQuartal)) > 1;
  }

  /*
   * J2
   * AOK Rheinland-Pfalz und Saarland
   * 
   * Leistung 91121, 91121A
   */

  @Rule(name = "Prävention für Jugendliche bei der AOK Rheinland-Pfalz und Saarland - J2: Untersuchung im " +
      "Alter von 16 bis 17 Jahren (91121, 91121A) erfordert " +                  //
      "die Ansetzung der gesicherten Prävention" +           //
      "sdiagnose Z00.3", action = ActionType.UEBERPRUEFEN, gnr = "91121|91121A")
  @RuleRequirement(Quartale.AQ)
  public static boolean requiresAokJ2Diagnosis(RuleContext ruleContext, Patient patient, String gnrs) {
    // J2 diagnosis check for aokIks. It requires Z00.3, so a Z00.1 entered for a U code in the
    // same quarter does not clear it.
    return patient.hasIk(aokIks) //
        && patient.hasLeistung(gnrs, ruleContext.billingQuartal) //
        && !patient.hasDiagnose("Z00.3", true, ruleContext.billingQuartal);
  }

  /*
   * BKK´en Rheinland-Pfalz requirements and constraints
   */

  @Rule(name = "Prävention für Kinder bei der BKK´en Rheinland-Pfalz - U10: " +                    //
      "Grundschulcheck im Alter von 7 bis 8 Jahren (91102) erfordert " + //
      "die Ansetzung der gesicherten Prävention" +        //
      "sdiagnose Z00.1", action = ActionType.UEBERPRUEFEN, gnr = "91102")
  @RuleRequirement(Quartale.AQ)
  public static boolean requiresBkkU10Diagnosis(RuleContext ruleContext, Patient patient) {
    // Bkk variant with the single code 91102 written into the body instead of a gnrs parameter, so
    // 91102A is not among the codes it tests.
    return patient.hasIk(bkkIks) //
        && patient.hasLeistung("91102", ruleContext.billingQuartal) //
        && !patient.hasDiagnose("Z00.1", true, ruleContext.billingQuartal);
  }

  @Rule(name = "Prävention für Kinder bei der BKK´en Rheinland-Pfalz - U11: " +                    //
      "Untersuchung im Alter von 9 bis 10" +                       //
      " Jahren (91120) erfordert " +                  //
      "die Ansetzung der gesicherten Prävention" +        //
      "sdiagnose Z00.1", action = ActionType.UEBERPRUEFEN, gnr = "91120")
  @RuleRequirement(Quartale.AQ)
  public static boolean requiresBkkU11Diagnosis(RuleContext ruleContext, Patient patient) {
    // U11 counterpart on the single code 91120, cleared by Z00.1.
    return patient.hasIk(bkkIks) //
        && patient.hasLeistung("91120", ruleContext.billingQuartal) //
        && !patient.hasDiagnose("Z00.1", true, ruleContext.billingQuartal);
  }

  /*
   * BKK´en RLP
   * 
   * Leistung 91102
   */

  @Rule(name = "BKK´en Rheinland-Pfalz U10 (91102)" + //
    " bei 7 bis 8 jährigen möglich", action = ActionType.POTENTIAL, gnr = "91102", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
  @RuleRequirement(Quartale.BIS_VORJAHR)
  @SkipRuleInSingleMode
  public static boolean potentialBkkU10(RuleContext ruleContext, Patient patient) {
    if (!patient.hasLeistungBeginntMit("0400|0300", ruleContext.billingQuartal)) {
      // Patients with no Leistung starting with 0400 or 0300 this quarter exit here.
      return false;
    }
    // Requires bkkIks, an age above 6 and below 9, no 91102 in the getBisVorjahr window, and the
    // LANR in childScreeningLanrs.
    return patient.hasIk(bkkIks)
          && patient.getAlterAnTag( //
          patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) > 6
          && patient.getAlterAnTag( //
          patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) < 9
          && !patient.hasLeistung("91102", Quartal.getBisVorjahr(ruleContext.billingQuartal))
          && childScreeningLanrs.contains(patient
          .getLeistungBeginntMit("0400|0300", 1, ruleContext.billingQuartal).getLanr());
  }

  /*
   * BKK´en RLP
   * 
   * Leistung 91120
   */

  @Rule(name = "BKK´en Rheinland-Pfalz U11 (91120)" + //
    " bei 9 bis 10 jährigen möglich", action = ActionType.POTENTIAL, gnr = "91120", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
  @RuleRequirement(Quartale.BIS_VORJAHR)
  @SkipRuleInSingleMode
  public static boolean potentialBkkU11(RuleContext ruleContext, Patient patient) {
    if (!patient.hasLeistungBeginntMit("0400|0300", ruleContext.billingQuartal)) {
      return false;
    }
    // bkkIks U11 check: ages above 8 and below 11, no 91120 in the window, and the LANR in
    // childScreeningLanrs.
    return patient.hasIk(bkkIks)
          && patient.getAlterAnTag( //
          patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) > 8
          && patient.getAlterAnTag( //
          patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) < 11
          && !patient.hasLeistung("91120", Quartal.getBisVorjahr(ruleContext.billingQuartal))
          && childScreeningLanrs.contains(patient.getLeistungBeginntMit("0400|0300", 1, ruleContext.billingQuartal).getLanr());
  }

  /*
   * BKK´en RLP
   * 
   * Leistung 91121
   */

  @Rule(name = "BKK´en Rheinland-Pfalz J2 (91121)" + //
    " bei 16 bis 17 jährigen möglich", action = ActionType.POTENTIAL, gnr = "91121", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL)
  @RuleRequirement(Quartale.BIS_VORJAHR)
  @SkipRuleInSingleMode
  public static boolean potentialBkkJ2(RuleContext ruleContext, Patient patient) {
    if (!patient.hasLeistungBeginntMit("0400|0300", ruleContext.billingQuartal)) {
      return false;
    }
    // bkkIks J2 check: ages above 15 and below 18, no 91121 in the window, and the LANR in
    // youthScreeningLanrs.
    return patient.hasIk(bkkIks)
          && patient.getAlterAnTag( //
          patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) > 15
          && patient.getAlterAnTag( //
          patient.getLeistungBeginntMit("0300|0400", 1, ruleContext.billingQuartal).getDatum()) < 18
          && !patient.hasLeistung("91121", Quartal.getBisVorjahr(ruleContext.billingQuartal))
          && youthScreeningLanrs.contains(patient.getLeistungBeginntMit("0400|0300", 1, ruleContext.billingQuartal).getLanr());
  }

  /*
   * BKK´en RLP
   * Just once per lifetime for each service
   * 
   * Leistung 91102
   */

  @Rule(name = "BKK´en Rheinland-Pfalz U10 (91102)" + //
    " nur 1 Mal im Leben abrechenbar", //
      action = ActionType.ENTFERNEN, gnr = "91102")
  @RuleRequirement(Quartale.BIS_VORJAHR)
  public static boolean limitOnceBkkU10(RuleContext ruleContext, Patient patient) {
    // Removal check on the single code 91102 for bkkIks. A patient billed 91102 now, with a count
    // of 2 over the window, is flagged.
    return patient.hasLeistung("91102", ruleContext.billingQuartal) //
      && patient.hasIk(bkkIks) //
      && patient.getLeistungCount("91102", Quartal.getBisVorjahr(ruleContext.billingQuartal)) > 1;
  }

  /*
   * BKK´en RLP
   * Just once per lifetime for each service
   * 
   * Leistung 91120
   */

  @Rule(name = "BKK´en Rheinland-Pfalz U11 (91120)" + //
    " nur 1 Mal im Leben abrechenbar", //
      action = ActionType.ENTFERNEN, gnr = "91120")
  @RuleRequirement(Quartale.BIS_VORJAHR)
  public static boolean limitOnceBkkU11(RuleContext ruleContext, Patient patient) {
    // Same removal check on 91120: it must be billed now, bkkIks must be accepted, and the count
    // must exceed 1.
    return patient.hasLeistung("91120", ruleContext.billingQuartal) //
      && patient.hasIk(bkkIks) //
      && patient.getLeistungCount("91120", Quartal.getBisVorjahr(ruleContext.billingQuartal)) > 1;
  }

  /*
   * BKK´en RLP
   * Just once per lifetime for each service
   * 
   * Leistung 91121
   */

  @Rule(name = "BKK´en Rheinland-Pfalz J2 (91121)" + //
    " nur 1 Mal im Leben abrechenbar", //
      action = ActionType.ENTFERNEN, gnr = "91121")
  @RuleRequirement(Quartale.BIS_VORJAHR)
  public static boolean limitOnceBkkJ2(RuleContext ruleContext, Patient patient) {
    // Same removal check on 91121 with the > 1 threshold.
    return patient.hasLeistung("91121", ruleContext.billingQuartal) //
      && patient.hasIk(bkkIks) //
      && patient.getLeistungCount("91121", Quartal.getBisVorjahr(ruleContext.billingQuartal)) > 1;
  }

  /*
   * J2
   * BKK´en RLP
   * 
   * Leistung 91121
   */

  @Rule(name = "Prävention für Jugendliche bei der BKK´en Rheinland-Pfalz - J2: Untersuchung im " +
      "Alter von 16 bis 17 Jahren (91121) erfordert " +                  //
      "die Ansetzung der gesicherten Prävention" +        //
      "sdiagnose Z00.3", action = ActionType.UEBERPRUEFEN, gnr = "91121")
  @RuleRequirement(Quartale.AQ)
  public static boolean requiresBkkJ2Diagnosis(RuleContext ruleContext, Patient patient) {
    // J2 diagnosis check for bkkIks on the single code 91121. It requires Z00.3 with the true flag
    // in the billing quarter.
    return patient.hasIk(bkkIks) //
        && patient.hasLeistung("91121", ruleContext.billingQuartal) //
        && !patient.hasDiagnose("Z00.3", true, ruleContext.billingQuartal);
  }

}
