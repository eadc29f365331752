/*
 * Checks, per patient, whether surcharge codes can be added in the billing quarter for practices
 * whose specialty group matches the LANR suffixes 01 or 02. The practice-level prerequisite first
 * adds up the 03060 and 03061 entries of all patients into a static counter, then returns whether
 * the specialty group matches. A patient-level prerequisite filters out HzV patients. Each rule
 * returns false if its own code is already present, and otherwise requires a qualifying base code.
 * The two rules for 03060 and 03061 read and raise the shared counter.
 */
package com.bellano.kvdt.optimizer.rules.palliative;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;

/**
 * Zuschlagsregeln für die Fachgruppen 01 und 02.
 */
@Rules(RuleCategory.ZUSCHLAG)
public class GeneralSurcharges {

  /**
   * Built from the suffixes 01 and 02 and passed to context.hasMatchingFachgruppe in the practice
   * prerequisite.
   */
  private static final LanrSuffixPredicate baseGroup = new LanrSuffixPredicate("01", "02");
  // Anzahl der im Quartal bereits abgerechneten bzw. vorgeschlagenen 03060/03061 (Obergrenze 700)
  private static int napaCount;

  @RulePrerequisite
  public static boolean isBaseGroupPresent(RuleContext context) {
    // The counter is assigned here, not incremented, so each call starts from the entries already
    // in the data. This runs before the specialty check, so the counter is reset even when the
    // method returns false. Each matching entry counts with its multiplier. For example, one 03060
    // with multiplier 1 and one 03061 with multiplier 3 give 4. The sum covers both codes together
    // across every patient.
    napaCount = context.kvdtData.getPatients().stream()
        .flatMap(p -> p.getLeistungen(context.billingQuartal).stream())
        .filter(l -> l.getGnr().equals("03060") || l.getGnr().equals("03061"))
        .mapToInt(ScheinLeistung::ensureMultiplikator)
        .sum();
    return context.hasMatchingFachgruppe(baseGroup);
  }

  @RulePrerequisite
  public static boolean isNotHzvPatient(RuleContext context, Patient p) {
    // True only for patients that context.isHzvPatient does not flag.
    return !context.isHzvPatient(p);
  }

  /*
   * Allgemein
   */

  @Rule(name = "Zuschlag zu der Gebührenordnungsposition 03001, 03002, 03003, 03004, 03005 (03020)",
      action = ActionType.NACHTRAGEN, gnr = "03020"
  )
  @RuleRequirement(Quartale.AQ)
  public static boolean check03020Surcharge(RuleContext context, Patient patient) {
    // If 03020 is already billed in the quarter, there is nothing to add, so the base codes are
    // not checked.
    if (patient.hasLeistung("03020", context.billingQuartal)) {
      return false;
    }
    // The base codes are passed to hasLeistung as one pipe-separated pattern.
    return patient.hasLeistung("03001|03002|03003|03004|03005", context.billingQuartal);
  }

  @Rule(
      name = "Zusatzpauschale 03040 zu den Gebührenordnungspositionen 0300* und 03030 für die "
          + "Wahrnehmung des hausärztlichen Versorgungsauftrags", action = ActionType.NACHTRAGEN, gnr = "03040"
  )
  @RuleRequirement(Quartale.AQ)
  public static boolean check03040Surcharge(RuleContext context, Patient patient) {
    // These codes rule out 03040 in the billing quarter. The list contains 03040 itself, so an
    // existing 03040 also blocks a second proposal.
    String exclusions = "01741|02401|03040|09315|09316|09317|13250|13256|13300|13400|13401|13410"
        + "|13411|13421|13422|13423|13424|13425|13426|13430|13431|13545|13551|13560|13600|13601"
        + "|13602|13610|13611|13650|13660|13661|13662|13663|13664|17310|17311|17320|17321|17330"
        + "|17331|17332|17333|17340|17341|17350|17351|17360|17361|17362|17363|19310|19312|19313"
        + "|19314|19315|19317|19319|19320|19321|19322|19327|19328|19330|19332|30500|30501|30700"
        + "|30701|30702|30703|30704|30705|30706|30708|30710|30712|30720|30721|30722|30723|30724"
        + "|30730|30731|30740|30750|30751|30760|30780|30781|30790|30791|30900|30901|30902|30905"
        + "|32155|32156|32157|32158|32159|32160|32161|32163|32164|32165|32166|32167|32168|32169"
        + "|32170|32172|32175|32176|32177|32178|32179|32180|32181|32182|32185|32186|32187|32190"
        + "|32192|32193|32194|32195|32196|32197|32198|32203|32205|32206|32207|32208|32210|32211"
        + "|32212|32213|32214|32215|32216|32217|32218|32219|32220|32221|32222|32223|32224|32225"
        + "|32226|32227|32228|32229|32230|32231|32232|32233|32234|32235|32236|32237|32238|32240"
        + "|32242|32243|32244|32245|32246|32247|32248|32250|32251|32252|32253|32254|32257|32258"
        + "|32259|32260|32261|32262|32265|32267|32268|32269|32270|32271|32272|32273|32274|32277"
        + "|32278|32279|32280|32281|32283|32290|32291|32292|32293|32294|32300|32301|32302|32303"
        + "|32304|32305|32306|32307|32308|32309|32310|32311|32312|32313|32314|32315|32316|32317"
        + "|32318|32320|32321|32323|32324|32325|32330|32331|32332|32333|32334|32335|32336|32337"
        + "|32340|32341|32342|32343|32344|32345|32346|32350|32351|32352|32353|32354|32355|32356"
        + "|32357|32358|32359|32360|32361|32362|32363|32365|32366|32367|32368|32369|32370|32371"
        + "|32372|32373|32374|32375|32376|32377|32378|32379|32380|32381|32385|32386|32387|32388"
        + "|32389|32390|32391|32392|32393|32394|32395|32396|32397|32398|32400|32401|32402|32403"
        + "|32404|32405|32410|32411|32412|32413|32414|32415|32416|32420|32421|32426|32427|32430"
        + "|32435|32437|32438|32439|32440|32441|32442|32443|32444|32445|32446|32447|32448|32449"
        + "|32450|32451|32452|32453|32454|32455|32456|32457|32459|32460|32461|32462|32463|32465"
        + "|32466|32467|32468|32469|32470|32471|32472|32473|32474|32475|32476|32478|32479|32480"
        + "|32489|32490|32491|32492|32493|32494|32495|32496|32497|32498|32499|32500|32501|32502"
        + "|32503|32504|32505|32506|32507|32508|32509|32510|32520|32521|32522|32523|32524|32525"
        + "|32526|32527|32532|32533|32540|32541|32542|32543|32544|32545|32546|32550|32551|32552"
        + "|32553|32554|32555|32556|32557|32560|32561|32562|32563|32564|32565|32566|32567|32568"
        + "|32572|32573|32574|32575|32584|32585|32586|32587|32588|32589|32590|32591|32592|32593"
        + "|32594|32595|32596|32597|32598|32599|32600|32601|32602|32603|32604|32605|32606|32607"
        + "|32608|32609|32610|32611|32612|32613|32614|32615|32616|32617|32618|32619|32620|32621"
        + "|32622|32623|32624|32625|32626|32627|32628|32629|32630|32631|32632|32633|32634|32635"
        + "|32636|32637|32638|32639|32641|32642|32660|32661|32662|32663|32664|32670|32674|32680"
        + "|32681|32682|32683|32685|32686|32687|32688|32689|32690|32691|32692|32700|32701|32702"
        + "|32704|32705|32706|32707|32720|32721|32722|32723|32724|32725|32726|32727|32740|32741"
        + "|32742|32743|32744|32745|32746|32747|32748|32749|32750|32759|32760|32761|32762|32763"
        + "|32764|32765|32768|32769|32770|32772|32773|32774|32775|32777|32779|32780|32781|32782"
        + "|32784|32785|32786|32787|32788|32789|32790|32791|32792|32793|32794|32795|32800|32801"
        + "|32802|32803|32804|32805|32806|32807|32808|32809|32810|32815|32816|32817|32818|32820"
        + "|32821|32823|32824|32825|32827|32828|32830|32831|32832|32833|32834|32835|32837|32839"
        + "|32842|32843|32844|32845|32846|32847|32850|32851|32852|32853|32860|32861|32863|32864"
        + "|32865|32866|32867|32868|32869|32901|32902|32904|32906|32908|32910|32911|32915|32916"
        + "|32917|32918|32931|32932|32935|32937|32939|32940|32941|32942|32943|32945|32946|32947"
        + "|32948|32949|33020|33021|33022|33023|33030|33031|33063|33070|33071|33072|33073|33074"
        + "|33075|34210|34211|34212|34220|34221|34222|34223|34230|34231|34232|34233|34234|34235"
        + "|34236|34237|34238|34240|34241|34242|34243|34244|34245|34246|34247|34248|34250|34251"
        + "|34252|34255|34256|34257|34260|34270|34271|34272|34273|34274|34275|34280|34281|34282"
        + "|34283|34284|34285|34286|34287|34290|34291|34292|34293|34294|34295|34296|34297|34298"
        + "|34310|34311|34312|34320|34321|34322|34330|34340|34341|34342|34343|34344|34345|34350"
        + "|34351|34360|34500|34501|34503|34504|34505|34600|34601|34700|34701|34702|34703|35111"
        + "|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35163|35164|35165"
        + "|35166|35167|35168|35169|35173|35174|35175|35176|35177|35178|35179|35401|35402|35405"
        + "|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507"
        + "|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527"
        + "|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547"
        + "|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35593"
        + "|35594|35595|35596|35597|35598|35599|35703|35704|35705|35706|35707|35708|35709|35713"
        + "|35714|35715|35716|35717|35718|35719|86510|86512|86514|86516|86518|86520";

    // Any exclusion outweighs the base codes, which is why this check comes first.
    if (patient.hasLeistung(exclusions, context.billingQuartal)) {
      return false;
    }

    // The base codes are those of 03020 plus 03030.
    return patient.hasLeistung("03001|03002|03003|03004|03005|03030", context.billingQuartal);
  }

  @Rule(name = "Zuschlag Näpa 03060", action = ActionType.NACHTRAGEN, gnr = "03060")
  @RuleRequirement(Quartale.AQ)
  public static boolean check03060Napa(RuleContext context, Patient patient) {
    // The limit check reads the shared counter. A value of 701 or more blocks the rule. At exactly
    // 700 the rule still returns true and raises the counter to 701. The value comes from
    // isBaseGroupPresent and is also raised by check03061Napa.
    if (patient.hasLeistung("03060", context.billingQuartal) || napaCount > 700) {
      return false;
    }
    if (patient.hasLeistung("03001|03002|03003|03004|03005|03030", context.billingQuartal)) {
      // The counter is raised only when the rule returns true. Each proposal therefore counts
      // against the limit at once, and later patients see the higher value.
      napaCount++;
      return true;
    } else {
      return false;
    }
  }

  @Rule(name = "Zuschlag Näpa 03061", action = ActionType.NACHTRAGEN, gnr = "03061")
  @RuleRequirement(Quartale.AQ)
  public static boolean check03061Napa(RuleContext context, Patient patient) {
    // This uses the same limit and the same counter as check03060Napa, so proposals of either code
    // draw on one shared budget.
    if (patient.hasLeistung("03061", context.billingQuartal) || napaCount > 700) {
      return false;
    }
    if (patient.hasLeistung("03001|03002|03003|03004|03005|03030", context.billingQuartal)) {
      // A patient who qualifies for both 03060 and 03061 raises the counter twice, once in each
      // rule.
      napaCount++;
      return true;
    } else {
      return false;
    }
  }

  @Rule(name = "Zuschlag Näpa 03064", action = ActionType.NACHTRAGEN, gnr = "03064")
  @RuleRequirement(Quartale.AQ)
  public static boolean check03064Napa(RuleContext context, Patient patient) {
    if (patient.hasLeistung("03064", context.billingQuartal)) {
      return false;
    }
    // 03064 depends only on 03062 in the billing quarter and does not touch the counter.
    return patient.hasLeistung("03062", context.billingQuartal);
  }

  @Rule(name = "Zuschlag Näpa 03065", action = ActionType.NACHTRAGEN, gnr = "03065")
  @RuleRequirement(Quartale.AQ)
  public static boolean check03065Napa(RuleContext context, Patient patient) {
    if (patient.hasLeistung("03065", context.billingQuartal)) {
      return false;
    }
    // 03065 depends only on 03063 in the billing quarter, following the same pattern as 03064.
    return patient.hasLeistung("03063", context.billingQuartal);
  }

  @Rule(name = "Zuschlag Chroniker 03222", action = ActionType.NACHTRAGEN, gnr = "03222")
  @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
  public static boolean check03222Chroniker(RuleContext context, Patient patient) {
    // Any of 03222, 01630 or 03362 in the billing quarter rules out the surcharge.
    if (patient.hasLeistung("03222|01630|03362", context.billingQuartal)) {
      return false;
    }
    // 01630 in any of the three preceding quarters also rules it out. This call uses the
    // hasLeistung overload that takes a list of quarters.
    if (patient.hasLeistung("01630",
        Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)
    )) {
      return false;
    }
    // This is a prefix match, so any code beginning with 03220 qualifies, not only the exact code.
    return patient.hasLeistungBeginntMit("03220", context.billingQuartal);
  }
}
