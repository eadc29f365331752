/*
 * Evaluates billing hints for preventive examinations and flu vaccinations, one patient at a time.
 * Each rule combines what the patient has already billed, their diagnoses, their age and their
 * insurer IK, and returns a boolean. The @RulePrerequisite methods act as gates on the RuleContext
 * and the patient. Each @Rule method carries its hint name, an action (UEBERPRUEFEN, POTENTIAL or
 * ENTFERNEN) and the codes in gnr, and @RuleRequirement names the quarter data it reads. All
 * fields are final String constants, so the rules share no mutable state and can be called in any
 * order. Most age tests use the date of a service whose code begins with 0300 or 0400, and each
 * first checks that such a service exists.
 */
package com.bellano.kvdt.optimizer.rules.vorsorge4;

import static com.bellano.kvdt.model.ActionType.ENTFERNEN;
import static com.bellano.kvdt.model.ActionType.POTENTIAL;
import static com.bellano.kvdt.model.ActionType.UEBERPRUEFEN;
import static com.bellano.kvdt.optimizer.misc.Quartale.AQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_VORJAHR;
import static com.bellano.kvdt.optimizer.misc.Quartale.VQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVQ;

import com.bellano.kvdt.data.ChronicCodeSets;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;

/**
 * The class holds only static methods and static final strings and has no constructor logic of its
 * own. Every rule can therefore be invoked without creating an object, and nothing one rule does
 * can affect another rule's result.
 */
@Rules(RuleCategory.VORSORGE)
public class VorsorgeRules {

  /**
   * Prerequisite that depends only on the context: it returns whatever worker.isKv reports for the
   * literal "Nordrhein". Because it takes no patient, it cannot tell one patient from another.
   */
  @RulePrerequisite
  public static boolean isNordrhein(RuleContext worker) {
    return worker.isKv("Nordrhein");
  }

  /**
   * Passes in one combination only: isHzvPatientInBillingQuartal must report true while
   * isHzvPatient reports false. The other combinations (true/true, false/false, false/true) return
   * false. Because of the short-circuit &&, isHzvPatient is not called at all when the first check
   * is false.
   */
  @RulePrerequisite
  public static boolean isPrerequisiteMet(RuleContext worker, Patient patient) {
    return worker.isHzvPatientInBillingQuartal(patient) && !worker.isHzvPatient(patient);
  }

  //@formatter:off
  private static final String ikListAokRheinland                 =  "103511004|103511048|103511093|103511128|103511139|103511151"
      + "|103511184|103511195|103511220|103511253|103511264|103511286"
      + "|103511413|103711017|103711028|103711039|103711051|103711073"
      + "|103711108|103711119|103711142|103711164|103711175|103711200"
      + "|103711211|103711233|103711244|103711277|104212505|101519213"
      + "|104112014|104112047|104112105|104112263|104212059|104212173"
      + "|104212208|104212516|104212538|104212549|104212561|104212594"
      + "|104212607|104412062|104412131|104412233|104512074|104512198"
      + "|104512212|104612020|104612031|104612086|104612097|104612144"
      + "|104612166|104612246|104812124|104812157|104812180|104812282"
      + "|104912227|104912250|104912272|134280052";

  /**
   * Pipe-separated IK alternatives in the same format that hasIk receives everywhere in this
   * class. The Techniker U10, U11 and J2 suggestions read this list on its own. It is also one of
   * the sixteen lists joined for the 89112T suggestion, so an edit here changes both groups of
   * rules.
   */
  private static final String ikListTechnikerKk                  =  "101576623|101576623|100177504|100577508|100977502|101300130"
      + "|101302655|101377508|101575519|101576020|101576086|101576111"
      + "|101576188|101576645|101576656|101576667|101577500|101578603"
      + "|101588821|101588843|101589310|101777502|103077509|103477503"
      + "|104077501|105077504|105177505|106277508|106377509|106477500"
      + "|106577501|106777503|107277500|107377501|107877506|108077500"
      + "|108377013|108377503|109377505|109577006|109577507|109777509";

  /**
   * Read only by the three Knappschaft suggestion rules (U10, U11, J2). Those rules share the
   * codes 81102, 81120 and 81121 with the Techniker rules, so one patient can match either list
   * and get the same code suggested.
   */
  private static final String ikListKnappschaft                  =  "103505006|109906402|109906435|109919500|109990553|109919511"
      + "|109905003|100105006|100705002|101005007|101305000|101505002"
      + "|102105000|103105002|104405007|105505001|106005008|106205000"
      + "|106305001|106405002|106505003|106905007|107405004|107705007"
      + "|107805008|108005002|108405006|109305007|109505009|109705001"
      + "|109990508|109906914";

  /**
   * Read only by isBkkVerbandU10Possible and isBkkVerbandU11Possible. Entries must stay nine
   * digits and be separated by a single pipe with no spaces, because the whole string is passed
   * unchanged to hasIk.
   */
  private static final String ikListBkkVerband                   =  "103725342|103720893|661430091|103525909|105530422|104626903"
      + "|104424830|103525567|103526659|103527466|103724294|100821957"
      + "|103727093|103729701|103724249|105732324|104125509|102122557"
      + "|101922110|102122410|102122955|103121046|102131320|100223522"
      + "|102121486|102423697|107036370|105530331|103736722|103725547"
      + "|103725525|103726069|103729778|103792572|105830517|101530753"
      + "|105230101|108891551|105821242|101530764|103723317|103725364"
      + "|103726548|103792663|106431652|106231821|106331764|106423925"
      + "|106431550|106431663|106431674|106431696|106432038|106531631"
      + "|106935274|106437453|106423630|105723301|105723312|105792190"
      + "|105792203|107532042|107536035|107536182|102031410|102022204"
      + "|102022248|102022501|102022863|102222013|102222024|102222035"
      + "|107835242|109723913|101120702|101121930|101131921|101132294"
      + "|101320043|101320236|101392368|102122294|103521790|103524350"
      + "|103526012|103527295|103527308|103527514|103726398|104124962"
      + "|104127157|104127215|104127567|104221492|104224678|104226464"
      + "|104424761|104424772|104424794|104424863|104428480|104523340"
      + "|104527220|104626889|104825254|104825846|104825879|104826108"
      + "|104826131|104826197|104830638|104892110|104892358|104892369"
      + "|104927008|104927714|105230383|105230418|105321236|105330179"
      + "|105330191|105530262|105830232|107923192|107930658|107934550"
      + "|108020999|108028394|108035348|108036134|108036463|108036474"
      + "|108036485|108036496|108036500|108036511|108036522|108036533"
      + "|108036544|108038181|108223541|108223596|108433215|108891584"
      + "|109528698|109528723|109530976|109531114|109737010|103526615"
      + "|103532065|104529255|100220415|100221472|100229891|100320611"
      + "|100323099|100334526|100721525|101323160|101520966|103524394"
      + "|103528274|103529457|103724352|103724374|103729621|103791504"
      + "|104228796|104230745|104234921|104831946|105332160|105923973"
      + "|106229451|107221809|107821703|108729450|108036577|108023140"
      + "|107829563|104627595|106329566|106329793|106331548|106331606"
      + "|106331617|106331640|106331775|106331811|106331877|107835311"
      + "|107835992|107836367|109033360|109331908|108030775|103121091"
      + "|103128851|103128862|103128873|103128884|103128895|103128908"
      + "|103128919|103128920|103128931|103128942|103128953|107836210"
      + "|108030786|108030797|108030800|108030811|108030822|108031914"
      + "|108032458|108032469|108032470|108037099|108037102|108037113"
      + "|108037124|108037135|108037146|108037157|108039650|108039661"
      + "|108091030|108091041|109531136|108038078|103123674|103128964"
      + "|108038089|108038090|108038103|106329236|106329225|101320032"
      + "|101392164|101392222|101392255|101520283|101320942|101392266"
      + "|101392460|108833505|107535751|108623102|108823455|108832946"
      + "|108891595|106936311|106928388|108036441|108021400";

  /**
   * Read by the BKK Novitas U10, U11 and J2 suggestions. Those rules suggest the codes 91705,
   * 91706 and 91715, which the BKK Verband and Bergische rules use as well.
   */
  private static final String ikListBkkNovitas                   =  "104491707|101120735|101123260|101320225|101332332|101391700"
      + "|101391711|101392518|101520089|101520090|101520169|101520181"
      + "|101520329|101521547|101522105|101522116|101532152|101592587"
      + "|102022271|103524043|103524076|103524087|103524920|103524931"
      + "|103524942|103525135|103525464|103526001|103526864|103526897"
      + "|103527444|103527536|103601309|103725193|103725228|103726478"
      + "|104127088|104225292|104229296|104424829|104424874|104437993"
      + "|104491718|104521598|104525002|104525013|104525024|104525035"
      + "|104525046|104526252|104528130|104528744|104621258|104621726"
      + "|104628119|104628142|104826200|104926483|104926531|106331742"
      + "|107435293|107720596|107720643|108031300";

  /**
   * Holds two IKs. It is read by isBkkBergischeJ2Possible and is also joined into the combined
   * list for the 89112T suggestion.
   */
  private static final String ikListBkkBergische                 =  "104926702|104927473";

  /**
   * Read by all four LKK suggestion rules: U10 (91710), its questionnaire (91711), U11 (91712) and
   * its questionnaire (91713). Each of these rules tests the same list with the same age windows.
   */
  private static final String ikListLkk                          =  "108008880|106908874|108608820|108508863|108609148|108808844"
		  + "|108809059|105508890|105509083|102108731|101908748|102408723"
		  + "|105508787|105208795|106408802|109308818|110687794|110687896"
		  + "|100609049|108209075|109709049|101308719|109008837|109108850"
		  + "|103708773|103708751|104208769";

  //AOK-Rheinland einzeln
  private static final String ikListAokRheinlandSingle           =  "104212505";

  /**
   * Not used by any U or J rule. Its only reader is the joined IK string in
   * isFluVaccination89112TPossible.
   */
  private static final String ikListAokGeneral                   =  "104940005|100180008|100189303|100189450|100189483|100189688"
	      + "|100220404|100580002|100589307|100589454|100589487|100589682"
	      + "|100821753|100980006|100989301|100989458|100989481|100989686"
	      + "|101380002|101389307|101389454|101389487|101389682|101579001"
	      + "|101579216|101580004|101589309|101589412|101589456|101589478"
	      + "|101589489|101589684|101780006|101789301|101789458|101789481"
	      + "|101789686|101829081|101829092|101921299|101922837|101930724"
	      + "|101939006|102022237|102023626|102030340|102121738|102121830"
	      + "|102122136|102122307|102122318|102122329|102122363|102122385"
	      + "|102122432|102122465|102129849|102129850|102178509|102222525"
	      + "|102422162|103080003|103089308|103089455|103089488|103089683"
	      + "|103480007|103489302|103489459|103489482|103489687|103524054"
	      + "|103525475|103526283|104080005|104089300|104089457|104089480"
	      + "|104089685|104224601|104224612|104224725|104226987|104228477"
	      + "|104232360|104232371|104239915|104239926|104625708|104625764"
	      + "|104625946|104926508|104926520|104927053|104927064|104927554"
	      + "|104940539|104940620|104941197|104941847|104942791|104946216"
	      + "|104978011|105080008|105089303|105089450|105089483|105089688"
	      + "|105180009|105189304|105189451|105189484|105189689|105530342"
	      + "|106280002|106289307|106289454|106289487|106289682|106380003"
	      + "|106389308|106389455|106389488|106389683|106480004|106489309"
	      + "|106489456|106489489|106489684|106531799|106580005|106589300"
	      + "|106589457|106589480|106589685|106780007|106789302|106789459"
	      + "|106789482|106789687|107280004|107289309|107289456|107289489"
	      + "|107289684|107380005|107389300|107389457|107389480|107389685"
	      + "|107536295|107720471|107723178|107880000|107889305|107889452"
	      + "|107889485|107889680|108035770|108079454|108079808|108080004"
	      + "|108089309|108089456|108089489|108089684|108221468|108353709"
	      + "|108380007|108389302|108389459|108389482|108389687|108423714"
	      + "|108429311|108431963|108431996|108432009|108433077|108433102"
	      + "|108433180|108433191|108433237|108632773|108633525|108633536"
	      + "|108729553|108732809|108733310|108733467|108737597|108821362"
	      + "|108833516|108891573|108933573|108933653|109129662|109132576"
	      + "|109132612|109139915|109139926|109380009|109389304|109389451"
	      + "|109389484|109389689|109521270|109530670|109538031|109580001"
	      + "|109580012|109589306|109589453|109589486|109589681|109723490"
	      + "|109723888|109780003|109789308|109789455|109789488|109789683"
	      + "|109920810|109920821|109920832|109920843|109920854|109920865"
	      + "|109921296|109931937|109932095|109932108|109932119|109932120"
	      + "|109932131|109932186|109932222|109932346|109934985|109934996"
	      + "|109939003|109939014|109939025|109939036|109939047|109939058"
	      + "|109939069|109939070|109939081|109939092|109939105|109939116"
	      + "|109939127|109939138|109939149|109939150|109939161|109939172"
	      + "|109939183|109939194|109939207|109939218|109939229|109991291"
	      + "|109991304|104940005";

  /**
   * This list and the Satzung lists after it (Chronic, Single, Barmer, Large) are read only as
   * parts of the joined 89112T IK string. Their order in the join does not matter to a membership
   * test.
   */
  private static final String ikListSatzungSmall                 =  "103501080|103501091|104227169|104229582|104229606|108421335"
      + "|108434261|109531476";

  /**
   * Only read by the 89112T suggestion. It is in the same pipe-separated format, so it can be
   * concatenated with the others using "|".
   */
  private static final String ikListSatzungChronic               =  "102122660|101520158|102022146|102122740|102122897|102192459"
      + "|102722597|102732316|105430502|106020508|106023943|106229304"
      + "|106231295|106428247|106428292|108029306|108029373|108029384"
      + "|108029395|108029408|108029419|108029420|108029431|108031297"
      + "|108035827|108092623|108092634|108092645|108633375|108729461"
      + "|108729472|108729483|108729494|108891960|109033587|109033689";

  /**
   * A single IK with no separator. Joining with "|" still yields valid alternatives, because
   * String.join inserts the pipe between the lists.
   */
  private static final String ikListSatzungSingle                =  "104125509";
  /**
   * Four IKs, read only through the joined 89112T string.
   */
  private static final String ikListSatzungBarmer                =  "103526615|103524112|104927042|103532065";

  /**
   * The longest of the 89112T-only lists. It starts on its own line after the field declaration,
   * and all later lines continue it with a leading pipe, so no extra separator is needed between
   * the pieces.
   */
  private static final String ikListSatzungLarge                 =
                                "105830016|100167999|100169991|100567993|100569995|100723572|100967997|100969999|101120677"
      + "|101367993|101369995|101520103|101520147|101520352|101520454|101532301|101536919|101536920|101554718"
      + "|101554730|101554752|101554763|101554785|101554821|101554832|101554843|101554876|101554898|101554923"
      + "|101554967|101554978|101557608|101557653|101560000|101560523|101560556|101560590|101560614|101560625"
      + "|101560636|101560658|101560670|101560681|101560705|101560716|101560749|101560761|101560783|101560807"
      + "|101560818|101560841|101560874|101560896|101560910|101560932|101560976|101560987|101561056|101561125"
      + "|101561136|101561216|101561238|101561249|101561261|101562570|101564399|101564413|101564446|101564457"
      + "|101564468|101564479|101564491|101564505|101564527|101564550|101564572|101564583|101564594|101564607"
      + "|101564641|101564674|101564721|101564754|101564834|101564845|101566778|101566825|101566858|101566870"
      + "|101566881|101566994|101567995|101568008|101568075|101569997|101583622|101583633|101583644|101583699"
      + "|101583713|101583724|101583735|101583746|101583779|101583791|101583826|101584166|101584202|101584213"
      + "|101585065|101585087|101585101|101592235|101592280|101592612|101767997|101769999|101922859|103067994"
      + "|103069996|103467998|103469990|103724330|103728301|104067996|104069998|104123437|104124029|104131368"
      + "|104136911|104221619|104224623|104525068|104525080|104527231|104624400|104629508|104629699|105067999"
      + "|105069991|105167990|105169992|105230087|105230098|105320805|105323535|105328426|105328437|105328448"
      + "|105328459|105330204|105330215|105330226|105330453|105334583|105429872|105430056|105430114|105430249"
      + "|105430250|105430307|105430396|105430409|105430498|105530320|105723356|105730037|105830528|105830540"
      + "|105830608|105836717|105921210|106020655|106023705|106029734|106267993|106269995|106367994|106369996"
      + "|106467995|106469997|106567996|106569998|106767998|106769990|106835364|106835375|106836387|106929904"
      + "|106932204|106935285|107135212|107135780|107267995|107269997|107367996|107369998|107429741|107435306"
      + "|107435408|107435419|107435420|107435590|107435603|107435910|107436158|107531940|107535396|107535409"
      + "|107535864|107536013|107536024|107536331|107621415|107629981|107629992|107635046|107635353|107635810"
      + "|107635832|107822975|107823603|107828185|107829712|107829723|107829734|107835060|107835139|107835173"
      + "|107836232|107867991|107869993|107929713|107929724|108028407|108035462|108035952|108036407|108067995"
      + "|108069997|108220764|108367998|108369990|108532863|108733309|108892095|109132565|109132725|109367990"
      + "|109369992|109567992|109569994|109721341|109767994|109769996";
  //@formatter:on

  @Rule(name = "LKK U10 ohne gesicherte Z00.1", action = UEBERPRUEFEN, //
      gnr = "91710|91711")
  @RuleRequirement(AQ)
  public static boolean checkLkkU10WithoutZ001(RuleContext context, Patient patient, String ziffer) {
    // Works on the code passed in ziffer rather than on a fixed literal, so the same body checks
    // each code named in gnr that it receives. It returns true only when that code was billed in
    // the billing quarter and hasDiagnose finds no Z00.1 with the true flag in the same quarter.
    // Without the service, the diagnosis lookup is skipped and the result is false.
    return patient.hasLeistung(ziffer, context.billingQuartal)
            && !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
  }

  /**
   * Same test as the LKK variant, but the method has no ziffer parameter. It always checks the
   * literal 91810, which matches its single gnr entry; if gnr is changed, the literal must change
   * with it.
   */
  @Rule(name = "AOK U10 ohne gesicherte Z00.1", action = UEBERPRUEFEN, //
      gnr = "91810")
  @RuleRequirement(AQ)
  public static boolean checkAokU10WithoutZ001(RuleContext context, Patient patient) {
    return patient.hasLeistung("91810", context.billingQuartal)
            && !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
  }

  /**
   * The body is identical to checkLkkU10WithoutZ001. Only the annotation differs (U11 codes 91712
   * and 91713), so editing the condition in one method does not change the other.
   */
  @Rule(name = "LKK U11 ohne gesicherte Z00.1", action = UEBERPRUEFEN, //
      gnr = "91712|91713")
  @RuleRequirement(AQ)
  public static boolean checkLkkU11WithoutZ001(RuleContext context, Patient patient, String ziffer) {
    return patient.hasLeistung(ziffer, context.billingQuartal)
            && !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
  }

  /**
   * Fixed-code counterpart for 91811. Like the U10 check, it flags a missing Z00.1 only when 91811
   * is present in the billing quarter.
   */
  @Rule(name = "AOK U11 ohne gesicherte Z00.1", action = UEBERPRUEFEN, //
      gnr = "91811")
  @RuleRequirement(AQ)
  public static boolean checkAokU11WithoutZ001(RuleContext context, Patient patient) {
    return patient.hasLeistung("91811", context.billingQuartal)
            && !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
  }

  /**
   * Same shape as the U checks, but it looks for Z00.3 instead of Z00.1, which pairs J2 (91812)
   * with its own diagnosis code.
   */
  @Rule(name = "AOK J2 ohne gesicherte Z00.3", action = UEBERPRUEFEN, //
      gnr = "91812")
  @RuleRequirement(AQ)
  public static boolean checkAokJ2WithoutZ003(RuleContext context, Patient patient) {
    return patient.hasLeistung("91812", context.billingQuartal)
            && !patient.hasDiagnose("Z00.3", true, context.billingQuartal);
  }

  /**
   * Tests 91715 against Z00.3. The name of this one method covers both the Bergische and the
   * Novitas J2, because both suggestions below use code 91715.
   */
  @Rule(name = "BKK - Die Bergische / BKK Novitas J2 ohne gesicherte Z00.3", //
      action = UEBERPRUEFEN, //
      gnr = "91715")
  @RuleRequirement(AQ)
  public static boolean checkBkkBergischeJ2WithoutZ003(RuleContext context, Patient patient) {
    return patient.hasLeistung("91715", context.billingQuartal)
            && !patient.hasDiagnose("Z00.3", true, context.billingQuartal);
  }

  /**
   * Tests 91705 against Z00.1. One check covers both BKK groups that use 91705, so an IK lookup is
   * not needed here.
   */
  @Rule(name = "BKK Verband / BKK Novitas U10 ohne gesicherte Z00.1", //
      action = UEBERPRUEFEN, //
      gnr = "91705")
  @RuleRequirement(AQ)
  public static boolean checkBkkVerbandU10WithoutZ001(RuleContext context, Patient patient) {
    return patient.hasLeistung("91705", context.billingQuartal)
            && !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
  }

  /**
   * Tests 91706 against Z00.1, with the same short-circuit as the other checks: no billed 91706
   * means false.
   */
  @Rule(name = "BKK Verband / BKK Novitas U11 ohne gesicherte Z00.1", //
      action = UEBERPRUEFEN, //
      gnr = "91706")
  @RuleRequirement(AQ)
  public static boolean checkBkkVerbandU11WithoutZ001(RuleContext context, Patient patient) {
    return patient.hasLeistung("91706", context.billingQuartal)
            && !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
  }

  /**
   * Tests 81102 against Z00.1. The method makes no IK check, so it applies whichever insurer list
   * led to 81102 being billed.
   */
  @Rule(name = "Techniker KK oder Knappschaft U10 ohne gesicherte Z00.1", //
      action = UEBERPRUEFEN, //
      gnr = "81102")
  @RuleRequirement(AQ)
  public static boolean checkTechnikerU10WithoutZ001(RuleContext context, Patient patient) {
    return patient.hasLeistung("81102", context.billingQuartal)
            && !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
  }

  /**
   * Tests 81120 against Z00.1. The structure is the same as the 81102 check, and only the literal
   * differs.
   */
  @Rule(name = "Techniker KK oder Knappschaft U11 ohne gesicherte Z00.1", //
      action = UEBERPRUEFEN, //
      gnr = "81120")
  @RuleRequirement(AQ)
  public static boolean checkTechnikerU11WithoutZ001(RuleContext context, Patient patient) {
    return patient.hasLeistung("81120", context.billingQuartal)
            && !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
  }

  /**
   * Tests 81121 against Z00.3, the J2 code shared by the Techniker and Knappschaft rules.
   */
  @Rule(name = "Techniker KK oder Knappschaft J2 ohne gesicherte Z00.3", //
      action = UEBERPRUEFEN, //
      gnr = "81121")
  @RuleRequirement(AQ)
  public static boolean checkTechnikerJ2WithoutZ003(RuleContext context, Patient patient) {
    return patient.hasLeistung("81121", context.billingQuartal)
            && !patient.hasDiagnose("Z00.3", true, context.billingQuartal);
  }

  /**
   * Suggests 91810 when the age on the service date is strictly between 6 and 9, which admits
   * exactly 7 and 8. For example, a patient aged 6 or 9 on that date is rejected and a patient
   * aged 8 is accepted. The age is computed twice, once for each bound, from the same call with
   * argument 1L. The last operand rejects the suggestion if 91810 already appears in the range
   * from Quartal.getBisVorjahr. Unlike isAokU11Possible, there is no separate test for 91810 in
   * the billing quarter itself.
   */
  @Rule(name = "AOK Rheinland/Hamburg U10 Grundschulcheck (91810) bei 7 bis 8 jährigen möglich", //
      action = POTENTIAL, //
      gnr = "91810", //
      apk = ApkModus.U_UNTERSUCHUNG)
  @RuleRequirement(BIS_VORJAHR)
  public static boolean isAokRheinlandU10Possible(RuleContext context, Patient patient) {
    // hasLeistungBeginntMit is evaluated first, so getLeistungBeginntMit(...).getDatum() is
    // reached only when a service beginning with 0300 or 0400 exists in the billing quarter. hasIk
    // then limits the suggestion to ikListAokRheinland before any age is computed.
    return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
            && patient.hasIk(ikListAokRheinland)
            && 6 < patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            && patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            < 9
            && !patient.hasLeistung("91810", Quartal.getBisVorjahr(context.billingQuartal));
  }

  /**
   * Suggests 91811 for ages 9 and 10 (8 < age < 11). For example, age 8 fails, 9 passes, 10 passes
   * and 11 fails. Two early returns reject the suggestion first if 91811 is already billed in the
   * billing quarter or in the earlier range.
   */
  @Rule(name = "AOK Rheinland/Hamburg U11 (91811) bei 9 bis 10 jährigen möglich", //
      action = POTENTIAL, //
      gnr = "91811", //
      apk = ApkModus.U_UNTERSUCHUNG)
  @RuleRequirement(BIS_VORJAHR)
  public static boolean isAokU11Possible(RuleContext context, Patient patient) {
    // Already billed in the quarter under evaluation, so suggesting it again would duplicate the
    // code.
    if (patient.hasLeistung("91811", context.billingQuartal)) {
      return false;
    }
    // Any earlier billing of 91811 in the getBisVorjahr range also blocks the suggestion, so the
    // U11 is proposed at most until it has once been billed.
    if (patient.hasLeistung("91811", Quartal.getBisVorjahr(context.billingQuartal))) {
      return false;
    }
    // Uses the same order as the U10 rule: first the existence of a 0300/0400 service, then the IK
    // list, then the two age bounds taken from that service's date.
    return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
            && patient.hasIk(ikListAokRheinland)
            && 8 < patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            && patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            < 11;
  }

  /**
   * LKK counterpart of the 91810 suggestion, with the same 7-to-8 window and ikListLkk as the
   * insurer filter. The history check covers 91710 only.
   */
  @Rule(name = "LKK U10 Grundschulcheck (91710) bei 7 bis 8 jährigen möglich", //
      action = POTENTIAL, //
      gnr = "91710", //
      apk = ApkModus.U_UNTERSUCHUNG)
  @RuleRequirement(BIS_VORJAHR)
  public static boolean isLkkU10Possible(RuleContext context, Patient patient) {
    return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
            && patient.hasIk(ikListLkk)
            && 6 < patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            && patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            < 9
            && !patient.hasLeistung("91710", Quartal.getBisVorjahr(context.billingQuartal));
  }

  /**
   * Same window and IK list as isLkkU10Possible, but the history is checked for 91711 alone. A
   * patient with an earlier 91710 and no 91711 can therefore still get the questionnaire
   * suggested.
   */
  @Rule(name = "LKK U10 Dokumentation/Auswertung des Fragebogens (91711) bei 7 bis 8 jährigen möglich", //
      action = POTENTIAL, //
      gnr = "91711", //
      apk = ApkModus.U_UNTERSUCHUNG)
  @RuleRequirement(BIS_VORJAHR)
  public static boolean isLkkU10QuestionnairePossible(RuleContext context, Patient patient) {
    return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
            && patient.hasIk(ikListLkk)
            && 6 < patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            && patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            < 9
            && !patient.hasLeistung("91711", Quartal.getBisVorjahr(context.billingQuartal));
  }

  /**
   * Suggests 91712 for ages 9 and 10. Bounds 8 and 11 are both exclusive, so, for example, an age
   * of 11 on the service date rejects the suggestion.
   */
  @Rule(name = "LKK U11 (91712) bei 9 bis 10 jährigen möglich", //
      action = POTENTIAL, //
      gnr = "91712", //
      apk = ApkModus.U_UNTERSUCHUNG)
  @RuleRequirement(BIS_VORJAHR)
  public static boolean isLkkU11Possible(RuleContext context, Patient patient) {
    return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
            && patient.hasIk(ikListLkk)
            && 8 < patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            && patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            < 11
            && !patient.hasLeistung("91712", Quartal.getBisVorjahr(context.billingQuartal));
  }

  /**
   * Questionnaire code for the LKK U11. It uses the same window as isLkkU11Possible, and the
   * history is checked independently for 91713.
   */
  @Rule(name = "LKK U11 Dokumentation/Auswertung des Fragebogens (91713) bei 9 bis 10 jährigen möglich", //
      action = POTENTIAL, //
      gnr = "91713", //
      apk = ApkModus.U_UNTERSUCHUNG)
  @RuleRequirement(BIS_VORJAHR)
  public static boolean isLkkU11QuestionnairePossible(RuleContext context, Patient patient) {
    return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
            && patient.hasIk(ikListLkk)
            && 8 < patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            && patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            < 11
            && !patient.hasLeistung("91713", Quartal.getBisVorjahr(context.billingQuartal));
  }

  /**
   * J2 window: 15 < age < 18 admits 16 and 17. For example, a patient who is 18 on the 0300/0400
   * service date gets no suggestion. Only the two IKs in ikListBkkBergische qualify.
   */
  @Rule(name = "BKK - Die Bergische J2 (91715) bei 16 bis 17 jährigen möglich", //
      action = POTENTIAL, //
      gnr = "91715", //
      apk = ApkModus.U_UNTERSUCHUNG)
  @RuleRequirement(BIS_VORJAHR)
  public static boolean isBkkBergischeJ2Possible(RuleContext context, Patient patient) {
    return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
            && patient.hasIk(ikListBkkBergische)
            && 15 < patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            && patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            < 18
            && !patient.hasLeistung("91715", Quartal.getBisVorjahr(context.billingQuartal));
  }

  /**
   * Suggests 91705 for ages 7 and 8 for IKs in ikListBkkNovitas. The BKK Verband rule suggests the
   * same code for its own list.
   */
  @Rule(name = "BKK Novitas U10 (91705) bei 7 bis 8 jährigen möglich", //
      action = POTENTIAL, //
      gnr = "91705", //
      apk = ApkModus.U_UNTERSUCHUNG)
  @RuleRequirement(BIS_VORJAHR)
  public static boolean isBkkNovitasU10Possible(RuleContext context, Patient patient) {
    return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
            && patient.hasIk(ikListBkkNovitas)
            && 6 < patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            && patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            < 9
            && !patient.hasLeistung("91705", Quartal.getBisVorjahr(context.billingQuartal));
  }

  /**
   * Suggests 91706 for ages 9 and 10. An earlier 91706 in the getBisVorjahr range blocks it,
   * whichever list it was billed under.
   */
  @Rule(name = "BKK Novitas U11 (91706) bei 9 bis 10 jährigen möglich", //
      action = POTENTIAL, //
      gnr = "91706", //
      apk = ApkModus.U_UNTERSUCHUNG)
  @RuleRequirement(BIS_VORJAHR)
  public static boolean isBkkNovitasU11Possible(RuleContext context, Patient patient) {
    return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
            && patient.hasIk(ikListBkkNovitas)
            && 8 < patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            && patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            < 11
            && !patient.hasLeistung("91706", Quartal.getBisVorjahr(context.billingQuartal));
  }

  /**
   * Uses 91715, the same code as the Bergische J2 rule. An earlier 91715 therefore blocks both
   * suggestions, and a patient matching both IK lists would pass both rules for the same code.
   */
  @Rule(name = "BKK Novitas J2 (91715) bei 16 bis 17 jährigen möglich", //
      action = POTENTIAL, //
      gnr = "91715", //
      apk = ApkModus.U_UNTERSUCHUNG)
  @RuleRequirement(BIS_VORJAHR)
  public static boolean isBkkNovitasJ2Possible(RuleContext context, Patient patient) {
    return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
            && patient.hasIk(ikListBkkNovitas)
            && 15 < patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            && patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            < 18
            && !patient.hasLeistung("91715", Quartal.getBisVorjahr(context.billingQuartal));
  }

  /**
   * Suggests 81102 for ages 7 and 8 for IKs in ikListTechnikerKk. The Knappschaft U10 rule
   * suggests the same code.
   */
  @Rule(name = "Techniker KK U10 (81102) bei 7 bis 8 jährigen möglich", //
      action = POTENTIAL, //
      gnr = "81102", //
      apk = ApkModus.U_UNTERSUCHUNG)
  @RuleRequirement(BIS_VORJAHR)
  public static boolean isTechnikerU10Possible(RuleContext context, Patient patient) {
    return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
            && patient.hasIk(ikListTechnikerKk)
            && 6 < patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            && patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            < 9
            && !patient.hasLeistung("81102", Quartal.getBisVorjahr(context.billingQuartal));
  }

  /**
   * Suggests 81120 for ages 9 and 10. The age is read from the date of the 0300/0400 service, not
   * from the quarter, so a birthday within the quarter matters.
   */
  @Rule(name = "Techniker KK U11 (81120) bei 9 bis 10 jährigen möglich", //
      action = POTENTIAL, //
      gnr = "81120", //
      apk = ApkModus.U_UNTERSUCHUNG)
  @RuleRequirement(BIS_VORJAHR)
  public static boolean isTechnikerU11Possible(RuleContext context, Patient patient) {
    return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
            && patient.hasIk(ikListTechnikerKk)
            && 8 < patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            && patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            < 11
            && !patient.hasLeistung("81120", Quartal.getBisVorjahr(context.billingQuartal));
  }

  /**
   * Suggests 81121 for ages 16 and 17 (bounds 15 and 18, both exclusive). The rule name ends with
   * a trailing space, which becomes part of the stored name.
   */
  @Rule(name = "Techniker KK J2 (81121) bei 16 bis 17 jährigen möglich ", //
      action = POTENTIAL, //
      gnr = "81121", //
      apk = ApkModus.U_UNTERSUCHUNG)
  @RuleRequirement(BIS_VORJAHR)
  public static boolean isTechnikerJ2Possible(RuleContext context, Patient patient) {
    return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
            && patient.hasIk(ikListTechnikerKk)
            && 15 < patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            && patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            < 18
            && !patient.hasLeistung("81121", Quartal.getBisVorjahr(context.billingQuartal));
  }

  /**
   * Same logic as isTechnikerU10Possible, with ikListKnappschaft as the filter. The rule name
   * carries trailing spaces, which become part of the stored name.
   */
  @Rule(name = "Knappschaft U10 (81102) bei 7 bis 8 jährigen möglich   ", //
      action = POTENTIAL, //
      gnr = "81102", //
      apk = ApkModus.U_UNTERSUCHUNG)
  @RuleRequirement(BIS_VORJAHR)
  public static boolean isKnappschaftU10Possible(RuleContext context, Patient patient) {
    return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
            && patient.hasIk(ikListKnappschaft)
            && 6 < patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            && patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            < 9
            && !patient.hasLeistung("81102", Quartal.getBisVorjahr(context.billingQuartal));
  }

  /**
   * Suggests 81120 for ages 9 and 10 for IKs in ikListKnappschaft. The history check is shared in
   * effect with the Techniker U11, because the code is the same.
   */
  @Rule(name = "Knappschaft U11 (81120) bei 9 bis 10 jährigen möglich", //
      action = POTENTIAL, //
      gnr = "81120", //
      apk = ApkModus.U_UNTERSUCHUNG)
  @RuleRequirement(BIS_VORJAHR)
  public static boolean isKnappschaftU11Possible(RuleContext context, Patient patient) {
    return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
            && patient.hasIk(ikListKnappschaft)
            && 8 < patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            && patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            < 11
            && !patient.hasLeistung("81120", Quartal.getBisVorjahr(context.billingQuartal));
  }

  /**
   * Suggests 81121 for ages 16 and 17 for IKs in ikListKnappschaft.
   */
  @Rule(name = "Knappschaft J2 (81121) bei 16 bis 17 jährigen möglich", //
      action = POTENTIAL, //
      gnr = "81121", //
      apk = ApkModus.U_UNTERSUCHUNG)
  @RuleRequirement(BIS_VORJAHR)
  public static boolean isKnappschaftJ2Possible(RuleContext context, Patient patient) {
    return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
            && patient.hasIk(ikListKnappschaft)
            && 15 < patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            && patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            < 18
            && !patient.hasLeistung("81121", Quartal.getBisVorjahr(context.billingQuartal));
  }

  /**
   * Suggests 91705 for ages 7 and 8 for IKs in ikListBkkVerband. The rule name contains a double
   * space, which becomes part of the stored name.
   */
  @Rule(name = "BKK Verband  U10 (91705) bei 7 bis 8 jährigen möglich", //
      action = POTENTIAL, //
      gnr = "91705", //
      apk = ApkModus.U_UNTERSUCHUNG)
  @RuleRequirement(BIS_VORJAHR)
  public static boolean isBkkVerbandU10Possible(RuleContext context, Patient patient) {
    return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
            && patient.hasIk(ikListBkkVerband)
            && 6 < patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            && patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            < 9
            && !patient.hasLeistung("91705", Quartal.getBisVorjahr(context.billingQuartal));
  }

  /**
   * Suggests 91706 for ages 9 and 10 for IKs in ikListBkkVerband.
   */
  @Rule(name = "BKK Verband U11 (91706) bei 9 bis 10 jährigen möglich", //
      action = POTENTIAL, //
      gnr = "91706", //
      apk = ApkModus.U_UNTERSUCHUNG)
  @RuleRequirement(BIS_VORJAHR)
  public static boolean isBkkVerbandU11Possible(RuleContext context, Patient patient) {
    return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
            && patient.hasIk(ikListBkkVerband)
            && 8 < patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            && patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
            < 11
            && !patient.hasLeistung("91706", Quartal.getBisVorjahr(context.billingQuartal));
  }

  /**
   * Flags removal when the code in ziffer is billed in the billing quarter and getLeistungCount
   * over the getBisVorjahr range exceeds 1. For example, a count of 1 returns false and a count of
   * 2 returns true. The check is per code, so an earlier 91710 does not count toward 91711.
   */
  @Rule(name = "LKK U10 bzw. Fragebogen (91710, 91711) öfter als 1 Mal im "
          + "Leben abgerechnet", action = ENTFERNEN, //
      gnr = "91710|91711")
  @RuleRequirement(BIS_VORJAHR)
  public static boolean removeLkkU10RepeatedBilling(RuleContext context, Patient patient, String ziffer) {
    return patient.hasLeistung(ziffer, context.billingQuartal)
            && patient.getLeistungCount(ziffer, Quartal.getBisVorjahr(context.billingQuartal)) > 1;
  }

  /**
   * Same count rule for the U11 codes 91712 and 91713, each counted separately through ziffer.
   */
  @Rule(name = "LKK U11 bzw. Fragebogen (91712, 91713) öfter als 1 Mal im "
          + "Leben abgerechnet", action = ENTFERNEN, //
      gnr = "91712|91713")
  @RuleRequirement(BIS_VORJAHR)
  public static boolean removeLkkU11RepeatedBilling(RuleContext context, Patient patient, String ziffer) {
    return patient.hasLeistung(ziffer, context.billingQuartal)
            && patient.getLeistungCount(ziffer, Quartal.getBisVorjahr(context.billingQuartal)) > 1;
  }

  /**
   * Counts 91715 without any IK filter, so the threshold of more than one earlier record applies
   * to the Bergische and Novitas J2 alike.
   */
  @Rule(name = "BKK - Die Bergische oder BKK Novitas J2 (91715) öfter als 1 "
          + "Mal im Leben abgerechnet", //
      action = ENTFERNEN, //
      gnr = "91715")
  @RuleRequirement(BIS_VORJAHR)
  public static boolean removeBkkBergischeJ2Repeated(RuleContext context, Patient patient) {
    return patient.hasLeistung("91715", context.billingQuartal)
            && patient.getLeistungCount("91715", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
  }

  /**
   * Removal check for 91705, using the same "more than one" threshold over the getBisVorjahr
   * range.
   */
  @Rule(name = "BKK Verband oder BKK Novitas U10 (91705) öfter als 1 Mal im "
          + "Leben abgerechnet", //
      action = ENTFERNEN, //
      gnr = "91705")
  @RuleRequirement(BIS_VORJAHR)
  public static boolean removeBkkVerbandU10Repeated(RuleContext context, Patient patient) {
    return patient.hasLeistung("91705", context.billingQuartal)
            && patient.getLeistungCount("91705", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
  }

  /**
   * Removal check for 91706. A current billing with exactly one earlier record still returns
   * false.
   */
  @Rule(name = "BKK Verband oder BKK Novitas U11 (91706) öfter als 1 Mal im "
          + "Leben abgerechnet", //
      action = ENTFERNEN, //
      gnr = "91706")
  @RuleRequirement(BIS_VORJAHR)
  public static boolean removeBkkVerbandU11Repeated(RuleContext context, Patient patient) {
    return patient.hasLeistung("91706", context.billingQuartal)
            && patient.getLeistungCount("91706", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
  }

  /**
   * Removal check for 81102, shared by both insurer groups that bill this code.
   */
  @Rule(name = "Techniker KK oder Knappschaft U10 (81102) öfter als 1 Mal im"
          + " Leben abgerechnet", action = ENTFERNEN, //
      gnr = "81102")
  @RuleRequirement(BIS_VORJAHR)
  public static boolean removeTechnikerU10Repeated(RuleContext context, Patient patient) {
    return patient.hasLeistung("81102", context.billingQuartal)
            && patient.getLeistungCount("81102", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
  }

  /**
   * Removal check for 81120, using the same rule as the other count checks.
   */
  @Rule(name = "Techniker KK oder Knappschaft U11 (81120) öfter als 1 Mal im "
          + "Leben abgerechnet", action = ENTFERNEN, //
      gnr = "81120")
  @RuleRequirement(BIS_VORJAHR)
  public static boolean removeTechnikerU11Repeated(RuleContext context, Patient patient) {
    return patient.hasLeistung("81120", context.billingQuartal)
            && patient.getLeistungCount("81120", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
  }

  /**
   * Removal check for 81121, the shared J2 code.
   */
  @Rule(name = "Techniker KK oder Knappschaft J2 (81121) öfter als 1 Mal im "
          + "Leben abgerechnet", action = ENTFERNEN, //
      gnr = "81121")
  @RuleRequirement(BIS_VORJAHR)
  public static boolean removeTechnikerJ2Repeated(RuleContext context, Patient patient) {
    return patient.hasLeistung("81121", context.billingQuartal)
            && patient.getLeistungCount("81121", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
  }

  /**
   * Flags a patient aged 7 or 8 who has a 0300/0400 service and a Z00.1 diagnosis but no 91810 or
   * 81102 in the billing quarter. The gnr attribute uses "/" as separator and lists 81102, 91705,
   * 91710 and 91712, while the body tests only 91810 and 81102 for absence. Editing one of the two
   * does not change the other.
   */
  @Rule(name = "U-Vorsorgediagnose Z00.1 vorhanden und eventuell Abrechnungs"
          + "ziffer U10 (91810 / 81102) noch nicht angesetzt", //
      gnr = "81102/91705/91710/91712",
      action = UEBERPRUEFEN, //
      apk = ApkModus.U_UNTERSUCHUNG)
  @RuleRequirement(AQ)
  public static boolean checkUDiagnosisU10NotBilled(RuleContext context, Patient patient) {
    return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
            && (!patient.hasLeistung("91810|81102", context.billingQuartal))
            && patient.hasDiagnose("Z00.1", true, context.billingQuartal)
            && 6 < patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
                    && patient
                            .getAlterAnTag(
                                    patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                            .intValue()
                    < 9;
  }

  /**
   * U11 counterpart: ages 9 and 10 with Z00.1 and neither 91811 nor 81120 in the billing quarter.
   * The absence test is a single hasLeistung call with both codes as pipe-separated alternatives,
   * so either one being present returns false.
   */
  @Rule(name = "U-Vorsorgediagnose Z00.1 vorhanden und eventuell Abrechnungs"
          + "ziffer U-Untersuchung U11 (91811 / 81120) noch nicht angesetzt", //
      gnr = "81120/91706/91711/91713",
      action = UEBERPRUEFEN, //
      apk = ApkModus.U_UNTERSUCHUNG)
  @RuleRequirement(AQ)
  public static boolean checkUDiagnosisU11NotBilled(RuleContext context, Patient patient) {
    return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
            && (!patient.hasLeistung("91811|81120", context.billingQuartal))
            && patient.hasDiagnose("Z00.1", true, context.billingQuartal)
            && 8 < patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
                    && patient
                            .getAlterAnTag(
                                    patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                            .intValue()
                    < 11;
  }

  /**
   * J variant: ages 16 and 17 with Z00.3 and none of 81121, 91715 or 91812 billed in the billing
   * quarter. Unlike the U rules, the absence test covers all three codes listed in gnr.
   */
  @Rule(name = "J-Vorsorgediagnose Z00.3 gesichert vorhanden und eventuell Abr"
          + "echnungsziffer J-Untersuchung noch nicht angesetzt", //
      action = UEBERPRUEFEN, //
      gnr = "81121/91715/91812",
      apk = ApkModus.U_UNTERSUCHUNG)
  @RuleRequirement(AQ)
  public static boolean checkJDiagnosisNotBilled(RuleContext context, Patient patient) {
    return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
            && (!patient.hasLeistung("81121|91715|91812", context.billingQuartal))
            && patient.hasDiagnose("Z00.3", true, context.billingQuartal)
            && 15 < patient
                    .getAlterAnTag(
                            patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                    .intValue()
                    && patient
                            .getAlterAnTag(
                                    patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
                            .intValue()
                    < 18;
  }

  /**
   * Flags 89111 when the age on the date of the 89111 record returned with argument 1L is below
   * 60. For example, age 59 on that day triggers the flag and age 60 does not. hasLeistung guards
   * the lookup so getLeistung is reached only when 89111 exists.
   */
  @Rule(name = "Grippeimpfung 89111 überprüfen Patient muss über 60 Jahre alt " + "sein", action = UEBERPRUEFEN, gnr = "89111")
  @RuleRequirement(AQ)
  public static boolean checkFluVaccination89111Age(RuleContext context, Patient patient) {
    return patient.hasLeistung("89111", context.billingQuartal)
            && patient.getAlterAnTag(patient.getLeistung("89111", 1L, context.billingQuartal).getDatum()).intValue()
            < 60;
  }

  /**
   * ChronicCodeSets.joinChronicCodes supplies all chronic diagnosis codes as one alternatives
   * string. The flag triggers when 89112 is billed and none of those codes is found with the true
   * flag in the billing quarter.
   */
  @Rule(name = "Grippeimpfung 89112 überprüfen Patient benötigt chronische " + "Diagnose", action = UEBERPRUEFEN, gnr = "89112")
  @RuleRequirement(AQ)
  public static boolean checkFluVaccination89112ChronicDiagnosis(RuleContext context, Patient patient) {
    return patient.hasLeistung("89112", context.billingQuartal)
            && !patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, context.billingQuartal);
  }

  /**
   * The complement of the 89111 age check: 89112 is flagged from age 60 upward (> 59). For
   * example, 59 passes unflagged and 60 is flagged. Here too the age is taken on the 89112 service
   * date.
   */
  @Rule(name = "Grippeimpfung 89112 muss unter 60 Jahre alt sein", action = UEBERPRUEFEN, gnr = "89112")
  @RuleRequirement(AQ)
  public static boolean checkFluVaccination89112Age(RuleContext context, Patient patient) {
    return patient.hasLeistung("89112", context.billingQuartal)
            && patient.getAlterAnTag(patient.getLeistung("89112", 1L, context.billingQuartal).getDatum()).intValue()
            > 59;
  }

  /**
   * Any 89111 or 89112 in the billing quarter or in either of the two previous quarters blocks the
   * suggestion. That is why the requirement lists three quarters. Otherwise the age from getAlter
   * for the billing quarter must exceed 59. For example, 60 returns true and 59 falls through to
   * false.
   */
  @Rule(name = "Grippeimpfung bei über 60 jährigen möglich.", //
      action = POTENTIAL, //
      gnr = "89111")
  @RuleRequirement({AQ, VQ, VVQ})
  public static boolean isFluVaccination89111Possible(RuleContext context, Patient patient) {
    if (patient.hasLeistung("89111|89112",
        Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2))) {
      return false;
    }
    if (patient.getAlter(context.billingQuartal).intValue() > 59) {
      return true;
    }
    return false;
  }

  /**
   * The checks run from cheapest to most specific: the practice's Fachgruppe first, then a chronic
   * diagnosis, then vaccination history, then age. Each step can only turn the result to false.
   */
  @Rule(name = "Grippeimpfung bei unter 60 jährigen Chronikern möglich", //
      action = POTENTIAL, //
      gnr = "89112", //
      apk = ApkModus.HAUSARZT_KINDERARZT)
  @RuleRequirement({AQ, VQ, VVQ})
  public static boolean isFluVaccination89112Possible(RuleContext context, Patient patient) {
    // Only contexts where hasMatchingFachgruppe accepts a LanrSuffixPredicate built from the
    // suffixes 01, 02, 03, 34 or 40 continue. Every other context gets no suggestion.
    if (!context.hasMatchingFachgruppe(new LanrSuffixPredicate("01", "02", "03", "34", "40"))) {
      return false;
    }

    // This call uses the string flag "G" instead of the boolean true used by the check rules. It
    // looks across all chronic codes from ChronicCodeSets in the billing quarter.
    if (!patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), "G", context.billingQuartal)) {
      return false;
    }

    // Uses the same three-quarter window as the 89111 suggestion, so an earlier 89111 also blocks
    // 89112.
    if (patient.hasLeistung("89111|89112",
        Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2))) {
      return false;
    }

    // Strictly below 60 (for example, 59 is accepted and 60 is not). Together with
    // isFluVaccination89111Possible, each age falls on exactly one side of the threshold.
    return patient.getAlter(context.billingQuartal).intValue() < 60;
  }

  /**
   * Uses the same threshold as checkFluVaccination89112Age (> 59), but takes the age from getAlter
   * for the billing quarter rather than from the 89112 service date. Because the two rules compute
   * age differently, near a birthday one of them can fire while the other does not.
   */
  @Rule(name = "Grippeimpfung 89112 bei über 60jährigen in 89111 umsetzen", action = UEBERPRUEFEN, gnr = "89111")
  @RuleRequirement(AQ)
  public static boolean convertFluVaccination89112To89111(RuleContext context, Patient patient) {
    return patient.hasLeistung("89112", context.billingQuartal)
            && patient.getAlter(context.billingQuartal).intValue() > 59;
  }

  /**
   * Suggests 89112T for patients under 60 whose IK appears in the joined list. Unlike
   * isFluVaccination89112Possible, it requires no chronic diagnosis and checks no history of 89111
   * or 89112.
   */
  @Rule(name = "Grippeimpfung als Satzungsimpfung (89112T) bei unter 60-Jährigen möglich", //
      action = POTENTIAL, //
      gnr = "89112T", //
      apk = ApkModus.HAUSARZT_KINDERARZT)
  @RuleRequirement(AQ)
  public static boolean isFluVaccination89112TPossible(RuleContext context, Patient patient) {

    // The same Fachgruppe gate as the 89112 suggestion, with the same five suffixes.
    if (!context.hasMatchingFachgruppe(new LanrSuffixPredicate("01", "02", "03", "34", "40"))) {
      return false;
    }

    // only suggested from October to March
    int month = LocalDate.now().getMonthValue();
    // The month comes from the system clock at run time, not from the billing quarter. Running the
    // same data in May returns false, while running it in November or February can return true.
    // Months 4 through 9 are rejected, and 10, 11, 12, 1, 2 and 3 pass.
    if (month > 3 && month < 10) {
      return false;
    }

    // Only an earlier 89112T in the three-quarter window blocks this suggestion. Earlier 89111 or
    // 89112 billings do not.
    if (patient.hasLeistung("89112T",
        Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2))) {
      return false;
    }

    // String.join rebuilds one alternatives string from sixteen constants on every call, and hasIk
    // tests the patient's IK against it. Most of these constants are declared below this method,
    // which Java allows because static fields are initialised before any static method can run.
    // ikListAokRheinland, ikListKnappschaft, ikListBkkVerband, ikListBkkNovitas and ikListLkk are
    // not part of the join.
    return patient.getAlter(context.billingQuartal).intValue() < 60
        && patient.hasIk(String.join("|", Arrays.asList(ikListAokRheinlandSingle, ikListAokGeneral, ikListBkkBergische,
            ikListSatzungSmall, ikListSatzungChronic, ikListSatzungSingle, ikListSatzungBarmer, ikListSatzungLarge,
            ikListHausarzt, ikListVerbandExtra, ikListAbsender, ikListSingleBkk, ikListSatzungMixed, ikListSatzungBig,
            ikListTechnikerKk, ikListGeneralTail)));
  }

  //@formatter:off
  private static final String ikListHausarzt = "103500693|101003005|101534564|101900443|102100389|102100540|102700557"
      + "|103500740|103500784|103500819|103500820|103500842|103500864"
      + "|103500886|103500900|103500944|103500999|103501013|103501024"
      + "|103501046|103501068|103529026|103700719|103700720|103700731"
      + "|103700753|103700764|103700775|103700797|103700800|103700833"
      + "|103700855|103700877|103700899|103700924|103700935|103700957"
      + "|103700968|103700979|103700980|103701004|103701059|103701071"
      + "|104001441|104101113|104101146|104201158|104201249|104401161"
      + "|104401207|104401252|104401412|104501173|104501264|104501286"
      + "|104501435|104601129|104601130|104601185|104601210|104601301"
      + "|104601403|104801198|104801223|104801234|104801427|104901291"
      + "|104901315|104901326|108303526|108402081|108403516|108502048"
      + "|108502071|108502106|108602038|108602061|108702051|108702120"
      + "|108702142|108702175|108703508|108802165|108902019|108902111"
      + "|108902133|108902155|108902199|109102024|109102091|109102182"
      + "|108001963|105801603|106801672|106801730|106901797|107001756"
      + "|107001825|107101699|107101859|107401705|107401727|107401807"
      + "|107501784|107501864|107501900|107501955|107601843|107801878"
      + "|107801890|107801947|108001667|108001689|108001714|108001747"
      + "|108001769|108001770|108001816|108001838|108001883|108001918"
      + "|108001929|108001930|107202793|101002970|101534575|103500706"
      + "|103529071|105201516|105201527|105301540|105301551|105301562"
      + "|105301584|105401530|105501575|105801590|106003120|106103132"
      + "|107202704|107702776|107702787|107902723|107902734|107902745"
      + "|107902756|107902767|108001974|108202717|105903116|101500154";

  /**
   * Read only through the joined 89112T string. Adding an IK here makes it eligible for that
   * suggestion and for no other rule.
   */
  private static final String ikListVerbandExtra = "102171012|100175502|100575506|100975500|101375506|101520363|101520900"
      + "|101575508|101775500|102172422|102173127|102173786|102187771"
      + "|103075507|103475501|104075509|104621748|104625695|105075502"
      + "|105175503|106275506|106375507|106475508|106575509|106775501"
      + "|107275508|107375509|107875504|108075508|108375501|108429333"
      + "|108429344|108429355|108429366|108432429|108433135|108433146"
      + "|108433157|108433168|108433179|108433692|108891664|109023665"
      + "|109375503|109530885|109530998|109575505|109720750|109775507";

  /**
   * Only read by the 89112T join.
   */
  private static final String ikListAbsender = "108035612|101320247|106020600|107820029|107835093|107835743|108035031"
      + "|108035188|108092177|108532738|108533385|108538164|108733285"
      + "|108833561|108891631|109132689|108034508|108092202";

  /**
   * A single IK with no pipe, joined with the other lists by String.join.
   */
  private static final String ikListSingleBkk = "101520078";

  /**
   * Only read by the 89112T join. Like the other lists, it must not start or end with a pipe, or
   * the join would produce an empty alternative.
   */
  private static final String ikListSatzungMixed =  "106492393|100720660|101822610|102022260|102121863|102122352|102122374"
      + "|102129008|102192426|102222251|102422685|102522221|102522584"
      + "|102522653|102522880|102722600|103121079|103521789|103525419"
      + "|103526591|103730668|104123687|104621588|104621771|104621942"
      + "|104624035|104624411|104624912|104625673|104625742|104625753"
      + "|104625800|104625822|104625833|104625924|104625935|104626776"
      + "|104626787|104627129|104627334|104627356|104627458|104628460"
      + "|104628609|104826222|104921650|104926494|105328415|105330157"
      + "|105832052|106229532|106231854|106321396|106421228|106431685"
      + "|106431845|106492406|107931170|109132554";

  /**
   * Only read by the 89112T join.
   */
  private static final String ikListSatzungBig =  "108433896|108433248|101320349|101892147|102734283|103527284|103726401"
      + "|104427582|104626925|104825857|104825880|104826836|104926713"
      + "|105334220|105334231|107031126|107035563|107035621|107035632"
      + "|107035643|107035676|107035698|107035712|107535988|107536284"
      + "|107835878|107836209|108021308|108033244|108034176|108034212"
      + "|108035019|108035020|108035382|108035439|108035440|108035451"
      + "|108035484|108035495|108423428|108428720|108433259|108433705"
      + "|108433716|108433727|108433738|108433749|108433750|108433761"
      + "|108433772|108433783|108433794|108433807|108433818|108433829"
      + "|108433830|108433841|108433852|108433863|108433874|108433885"
      + "|108433909|108433910|108433921|108433932|108433943|108433954"
      + "|108433976|108433987|108433998|108434001|108434012|108434023"
      + "|108434034|108434045|108434056|108434067|108434078|108434103"
      + "|108434125|108434136|108434158|108532874|108533476|108634194"
      + "|108733296|108734184|108734208|108934255|109131438|109132623"
      + "|109134248|108223858|104821604|107023228|107821326|108023139"
      + "|108223723|108223734|108223745|108223756|108223767|108223778"
      + "|108223789|108223790|108223803|108223814|108223825|108223836"
      + "|108228318|109132280";

  /**
   * The last list in the join. Its contents affect only the 89112T suggestion.
   */
  private static final String ikListGeneralTail = "104526376|100220415|100221472|100229891|100320611|100323099|100334526"
      + "|100721525|101320338|101323160|101520012|101520966|103524065"
      + "|103524123|103524214|103524361|103524372|103524383|103524394"
      + "|103524407|103524441|103524452|103524474|103524496|103524522"
      + "|103524533|103524544|103525124|103525408|103525420|103525442"
      + "|103525453|103525603|103525954|103525976|103525998|103526660"
      + "|103526693|103526795|103526808|103526853|103526875|103526944"
      + "|103526955|103526966|103527262|103527320|103527649|103528274"
      + "|103529457|103721440|103723339|103724227|103724250|103724283"
      + "|103724329|103724341|103724352|103724363|103724374|103725159"
      + "|103725160|103725217|103725262|103725284|103725319|103725558"
      + "|103725592|103725989|103726263|103726274|103726310|103726559"
      + "|103727106|103727491|103727629|103728174|103729518|103729621"
      + "|103791490|103791504|104224667|104224703|104226340|104227181"
      + "|104227728|104227739|104227751|104227773|104227784|104227795"
      + "|104228796|104229321|104229673|104230734|104230745|104234863"
      + "|104234921|104234943|104424841|104424885|104424896|104427149"
      + "|104526365|104529255|104529288|104826175|104826233|104826585"
      + "|104827405|104829759|104831946|104926757|104926995|104927019"
      + "|104927031|104927484|105228209|105230463|105230577|105230599"
      + "|105330282|105332160|105923973|106224387|106229451|107221809"
      + "|107821703|107835322|107923181|108533604|108723249|108729450"
      + "|108733321|108891562";
  //@formatter:on

  @Rule(name = "Grippeimpfung als Satzungsimpfung (89112T) nur bei unter "
          + "60-Jährigen abrechenbar", action = ENTFERNEN, //
      gnr = "89112T", daily = true)
  @RuleRequirement(AQ)
  public static boolean removeSatzungFluVaccinationOverAge(RuleContext context, Patient patient, Date date) {
    // A daily rule: it receives a Date and checks 89112T on that day within the billing quarter,
    // together with the age on the same day. Age 60 or more (> 59) flags removal. For example, a
    // patient who turns 60 mid-quarter is flagged only for services on or after that birthday.
    return patient.hasLeistung("89112T", context.billingQuartal, date) && patient.getAlterAnTag(date).intValue() > 59;
  }

  @Rule(name = "Grippeimpfung als Satzungsimpfung (89112T) mit chronischer Diagnose als Indikationsimpfung 89112 abrechnen", //
      action = UEBERPRUEFEN, //
      gnr = "89112T", daily = true)
  @RuleRequirement(AQ)
  public static boolean checkSatzungFluVaccinationChronicDiagnosis(RuleContext context, Patient patient, Date date) {
    // Flags an 89112T billed on the given day when the patient is under 60 on that day and has a
    // chronic code with flag "G". The diagnosis is searched over the whole billing quarter, not
    // only the date. The age bound mirrors the removal rule above, so for a single date at most
    // one of the two can return true.
    return patient.hasLeistung("89112T", context.billingQuartal, date)
            && patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), "G", context.billingQuartal)
            && patient.getAlterAnTag(date).intValue() < 60;
  }

}
