/*
 * Flags billing findings for patients in the Hzv.BW_BKK contract. Each @Rule method checks a
 * patient's service records (Leistungen) and diagnoses, mostly in context.billingQuartal and
 * sometimes in the earlier quarters its @RuleRequirement names. It returns true, or a code to add,
 * when the action in its annotation (check, remove, add, potential) applies. The two
 * @RulePrerequisite methods limit the rules to the Baden-Württemberg KV and to patients with a
 * listed IK in that contract. Rules marked daily = true take a Date and test only that day. The IK
 * list and the diagnosis cluster map are static and shared.
 */
package com.bellano.kvdt.optimizer.rules.hzv;

import com.bellano.kvdt.data.ChronicCodeSets;
import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Bundled requirements for BKK HZV (Baden-Württemberg).
 */
@Rules(value = RuleCategory.HZV)
public class HzvBkkRules {

  /**
   * One pipe-separated string of institution identifiers, passed whole to patient.hasIk in
   * isBkkHzvPatient; it is read nowhere else in this class. Adding an identifier means adding it
   * with a separating pipe, because a missing pipe would join two entries into one value that
   * matches neither.
   */
  private static final String bkkIkNumbers =
      "100189461|100220391|100589465|100821957|100989469|101002947|101002958|101002992|101102915|101102937|101120735|101123260|101202927|101202961|101320032|101320269|101320349|101320942|101332332|101389465|101391700|101391711|101392164|101392222|101392255|101392518|101520078|101520089|101520090|101520136|101520283|101522105|101522116|101529260|101530753|101530764|101532243|101532254|101589467|101592213|101789469|101892147|101936606|101937424|102020985|102022191|102120076|102121761|102122341|102122476|102122795|102122944|102123843|102129930|102129941|102129952|102129963|102129974|102131240|102131455|102131466|102132070|102132081|102132218|102136735|102136746|102137462|102192471|102422674|102423697|102429648|102429659|102522185|102522210|102522562|102522573|102522700|102522711|102529592|102529638|102622120|102734283|102822623|102822634|103089466|103100201|103121013|103121024|103121035|103121080|103121091|103121115|103121137|103121148|103121160|103121171|103123674|103128851|103128862|103128873|103128884|103128895|103128908|103128919|103128920|103128931|103128942|103128953|103128964|103192656|103489460|103501080|103501091|103524043|103524076|103524087|103524123|103524407|103524544|103524920|103524931|103524942|103525124|103525384|103525408|103525453|103525464|103525567|103525603|103525909|103525976|103526001|103526294|103526330|103526795|103526808|103526864|103526897|103526944|103527284|103527320|103527444|103527536|103527649|103532270|103601309|103720893|103721440|103723022|103723033|103723339|103723896|103723998|103724227|103724238|103724249|103724261|103724272|103724283|103724294|103724318|103724329|103724341|103725159|103725193|103725228|103725262|103725284|103725319|103725342|103725525|103725547|103725581|103725592|103725616|103725912|103725989|103726069|103726081|103726092|103726274|103726310|103726401|103726412|103726559|103727093|103727106|103727491|103728174|103729518|103729529|103729701|103729778|103736722|103791489|103791490|103791504|103792572|104089468|104124575|104124597|104124973|104127088|104127420|104127692|104127716|104220878|104224634|104224667|104224703|104225292|104226340|104227181|104227728|104227739|104227751|104227773|104227784|104227795|104228126|104229296|104229321|104229673|104230734|104234863|104234932|104234943|104424829|104424830|104424885|104427149|104427582|104437993|104491707|104491718|104521598|104521667|104525002|104525013|104525024|104525035|104525046|104525057|104525104|104526252|104526365|104526376|104528130|104528711|104528744|104621258|104621726|104624206|104626925|104627345|104628119|104628142|104629688|104821604|104825857|104825880|104826120|104826164|104826175|104826200|104826233|104826585|104826836|104827405|104829759|104923151|104926483|104926531|104926702|104926713|104926757|104926995|104927019|104927020|104927031|104927473|104927484|105089461|105189462|105228209|105230076|105230101|105321269|105330066|105330168|105330282|105334220|105334231|105379202|105530331|105530353|105530422|105530444|105732324|105734543|105792123|105792156|105821242|105823040|105823051|105830517|105830539|106021849|106201379|106201493|106231536|106289465|106301336|106301358|106301392|106331628|106331742|106389466|106401348|106401360|106423630|106431550|106431652|106431663|106437453|106489467|106501383|106531802|106589468|106789460|106928388|106935274|106935515|106936311|107023228|107031126|107035563|107035621|107035632|107035643|107035676|107035698|107035712|107036370|107289467|107389468|107435293|107435943|107535751|107535988|107536002|107536171|107536262|107536273|107536284|107538890|107720596|107720643|107721962|107729631|107821703|107835322|107835333|107836209|107836210|107889463|107920440|107923363|108021308|108023139|108023388|108030775|108030786|108030797|108030800|108030811|108030822|108031300|108031914|108032458|108032469|108032470|108033244|108034176|108034212|108035019|108035020|108035382|108035439|108035440|108035451|108035484|108035495|108035769|108036098|108036123|108037099|108037102|108037113|108037124|108037135|108037146|108037157|108038078|108038089|108038090|108038103|108039650|108039661|108089467|108091030|108091041|108223723|108223734|108223745|108223756|108223767|108223778|108223789|108223790|108223803|108223814|108223825|108223836|108223858|108228318|108389460|108423428|108428515|108428720|108428844|108429037|108429048|108429060|108429106|108429446|108431213|108432269|108432418|108433204|108433248|108433259|108433705|108433716|108433727|108433738|108433749|108433750|108433761|108433772|108433783|108433794|108433807|108433818|108433829|108433830|108433841|108433852|108433863|108433874|108433885|108433896|108433909|108433910|108433921|108433932|108433943|108433954|108433976|108433987|108433998|108434001|108434012|108434023|108434034|108434045|108434056|108434067|108434078|108434103|108434125|108434136|108434158|108434318|108434396|108434432|108434626|108434751|108434831|108436708|108436775|108436902|108436957|108437663|108491363|108491374|108491409|108491465|108491751|108528286|108530850|108532794|108532874|108532932|108533476|108533604|108534160|108537196|108537209|108537254|108537265|108537312|108537356|108537367|108537378|108537573|108537620|108537631|108537642|108537653|108537686|108537697|108537711|108537733|108537824|108537846|108537857|108537868|108537879|108539780|108591013|108591499|108591503|108592241|108623102|108632784|108633068|108633411|108633433|108634194|108729018|108732171|108732525|108733296|108733332|108734184|108734208|108734355|108734402|108734446|108734618|108734743|108734823|108736712|108736789|108736892|108736949|108736961|108737041|108737449|108737586|108737644|108737677|108737724|108737882|108738199|108738521|108738532|108738645|108738667|108739269|108739327|108791004|108791286|108791399|108823455|108828370|108832946|108833505|108836600|108837428|108837805|108837816|108891517|108891551|108891595|108891619|108933492|108934255|108938705|108938750|108938818|108938943|108938987|108939238|108939648|108939944|108939955|108939966|108991119|108991120|109021685|109028524|109028535|109028546|109028557|109028568|109028579|109028580|109028591|109034270|109131438|109132280|109132623|109132634|109132678|109132690|109134248|109138856|109139301|109303301|109389462|109528701|109530692|109530943|109530954|109530965|109530987|109531001|109531012|109531023|109531090|109531103|109531136|109531169|109531192|109531487|109589464|109789466|109928328|109928339|109928340|109928351|109928362|109938046|109939708|109991996|109992101|183121013";

  /**
   * Maps a cluster label to a pipe-separated list of ICD-10 codes. It is filled once in the static
   * initializer below and later only read, through getDiagnoseClusterCount in the three
   * multimorbidity rules. Those rules compare the returned count with 2 or 3, so adding or
   * splitting a cluster changes who qualifies for 56544.
   */
  private static final Map<String, String> diagnosisClusters = new HashMap<>();

  static {
    // Each entry is one cluster. A patient whose secured diagnoses fall into several codes of the
    // same cluster still touches only that one key, so the count the rules see rises only across
    // different keys.
    diagnosisClusters.put("Atherosklerose",
        "I70.21|I70.22|I70.23|I70.24|I70.25|I70.26");
    diagnosisClusters.put("Chronische Nierenkrankheit",
        "N18.1|N18.2|N18.3|N18.4|N18.5");
    diagnosisClusters.put("Chronischer Schmerz",
        "F45.40|F45.41|R52.1|R52.2");
    // The diabetes value is built by string concatenation, so each continuation must start with a
    // pipe. Otherwise the last code of one line and the first of the next would fuse into one
    // unmatched token.
    diagnosisClusters.put("Diabetes mellitus",
        "E10.20|E10.21|E10.30|E10.31|E10.40|E10.41|E10.50|E10.51|E10.60|E10.61|E10.72|E10.73|E10.74|E10.75|E10.80|E10.81|E10.90|E10.91"
            + "|E11.20|E11.21|E11.30|E11.31|E11.40|E11.41|E11.50|E11.51|E11.60|E11.61|E11.72|E11.73|E11.74|E11.75|E11.80|E11.81|E11.90|E11.91"
            + "|E12.20|E12.21|E12.30|E12.31|E12.40|E12.41|E12.50|E12.51|E12.60|E12.61|E12.72|E12.73|E12.74|E12.75|E12.80|E12.81|E12.90|E12.91"
            + "|E13.20|E13.21|E13.30|E13.31|E13.40|E13.41|E13.50|E13.51|E13.60|E13.61|E13.72|E13.73|E13.74|E13.75|E13.80|E13.81|E13.90|E13.91"
            + "|G59.0|G63.2|H36.0");
    diagnosisClusters.put("Chronische Erkrankungen der Leber",
        "B18.0|B18.11|B18.12|B18.13||B18.14|B18.19|B18.2|B18.8|K73.0|K73.1|K73.2|K73.8|I85.9|K70.2|K70.3|K70.40|K70.41|K70.42|K70.48|K71.7|K72.10|K72.18|K74.0|K74.1|K74.2|K74.3|K74.4|K74.5|K74.6|K76.7");
    diagnosisClusters.put("Chronische Erkrankungen der Lunge",
        "J43.0|J43.1|J43.2|J43.8|J43.9|J44.00|J44.01|J44.02|J44.03|J44.10|J44.11|J44.12|J44.13|J44.80|J44.81|J44.82|J44.83|J44.90|J44.91|J44.92|J44.93|J47|J84.00|J84.01|J84.10|J84.11|J84.80|J84.81|J84.90|J84.91|J96.10|J96.11|J96.19|J98.2|J98.3|J99.0|J99.1|J99.21|J99.22|J99.23|J99.8");
    diagnosisClusters.put("Hypertonie mit Komplikationen, renovaskuläre Hypertonie",
        "I11.00|I11.01|I11.90|I11.91|I12.00|I12.01|I12.90|I12.91|I13.00|I13.01|I13.10|I13.11|I13.20|I13.21|I13.90|I13.91|I15.00|I15.01|I15.10|I15.11|I15.20|I15.21|I15.80|I15.81|I15.90|I15.91|I67.4");
    // Split across two concatenated literals like the diabetes entry; the leading pipe on the
    // second literal keeps I25.8 and I27.0 as separate codes.
    diagnosisClusters.put("Kardiologische Erkrankungen",
        "I47.0|I47.1|I47.2|I48.0|I48.1|I48.2|I48.3|I48.9|I20.1|I20.8|I20.9|I25.10|I25.11|I25.12|I25.13|I25.14|I25.15|I25.16|I25.20|I25.21|I25.22|I25.3|I25.4|I25.5|I25.6|I25.8"
            + "|I27.0|I27.1|I27.20|I27.28|I27.8|I27.9|I42.0|I42.1|I42.2|I42.3|I42.4|I42.5|I42.6|I42.7|I42.80|I42.88|I42.9|I43.0|I43.1|I43.2|I43.8|I50.00|I50.01|I50.11|I50.12|I50.13|I50.14|I51.5");
    diagnosisClusters.put("Metastasen",
        "C77.0|C77.1|C77.2|C77.3|C77.4|C77.5|C77.8|C77.9|C78.0|C78.1|C78.2|C78.3|C78.4|C78.5|C78.6|C78.7|C78.8|C79.0|C79.1|C79.2|C79.3|C79.4|C79.5|C79.6|C79.7|C79.81|C79.82|C79.83|C79.84|C79.85|C79.86|C79.88");
    diagnosisClusters.put("Neurologische Erkrankungen",
        "G10|G20.00|G20.01|G20.10|G20.11|G20.20|G20.21|G21.0|G21.1|G21.2|G21.3|G21.4|G21.8|G23.0|G23.1|G23.2|G23.3|G23.8|G24.0|G24.1|G24.2|G24.3|G24.4|G24.5|G24.8|G25.0|G25.1|G25.2|G25.3|G25.4|G25.5|G25.6|G25.80|G25.81|G25.88|G35.0|G35.10|G35.11|G35.20|G35.21|G35.30|G35.31|G36.0|G36.1|G36.8|G37.0|G37.1|G37.2|G37.5|G37.8|I69.0|I69.1|I69.2|I69.3|I69.4|I69.8");
    diagnosisClusters.put("Arthrose des Kniegelenks, des Hüftgelenks, der Beckenregion oder des Oberschenkels",
        "M16.0|M16.1|M16.2|M16.3|M16.4|M16.5|M16.6|M16.7|M17.0|M17.1|M17.2|M17.3|M17.4|M17.5|M19.05|M19.25|M19.85|M19.95");
    diagnosisClusters.put("Mittelgradige/Schwere Depression",
        "F32.1|F32.2|F32.3|F33.1|F33.2|F33.3");
    diagnosisClusters.put("Zustand nach Transplantation",
        "Z94.0|Z94.1|Z94.2|Z94.3|Z94.4|Z94.5|Z94.6|Z94.7|Z94.80|Z94.81|Z94.88");
    diagnosisClusters.put("Brustkrebs",
        "C50.0|C50.1|C50.2|C50.3|C50.4|C50.5|C50.6|C50.8");
    // Three concatenated blocks of rheumatic codes. The final block adds the psoriatic and
    // spondylitis codes to the same key, so they count as the same cluster as the M05/M06 codes
    // rather than a separate one.
    diagnosisClusters.put("Rheumatoide Arthritis, Spondylosis ankylosans, Psoariasis-Arthropathie",
        "M05.00|M05.01|M05.02|M05.03|M05.04|M05.05|M05.06|M05.07|M05.08|M05.10|M05.11|M05.12|M05.13|M05.14|M05.15|M05.16|M05.17|M05.18|M05.20|M05.21|M05.22|M05.23|M05.24|M05.25|M05.26|M05.27|M05.28|M05.30|M05.31|M05.32|M05.33|M05.34|M05.35|M05.36|M05.37|M05.38|M05.80|M05.81|M05.82|M05.83|M05.84|M05.85|M05.86|M05.87|M05.88|M05.90|M05.91|M05.92|M05.93|M05.94|M05.95|M05.96|M05.97|M05.98"
            + "|M06.00|M06.01|M06.02|M06.03|M06.04|M06.05|M06.06|M06.07|M06.08|M06.10|M06.11|M06.12|M06.13|M06.14|M06.15|M06.16|M06.17|M06.18|M06.20|M06.21|M06.22|M06.23|M06.24|M06.25|M06.26|M06.27|M06.28|M06.30|M06.31|M06.32|M06.33|M06.34|M06.35|M06.36|M06.37|M06.38|M06.40|M06.41|M06.42|M06.43|M06.44|M06.45|M06.46|M06.47|M06.48|M06.80|M06.81|M06.82|M06.83|M06.84|M06.85|M06.86|M06.87|M06.88|M06.90|M06.91|M06.92|M06.93|M06.94|M06.95|M06.96|M06.97|M06.98"
            + "|L40.5|M45.00|M45.01|M45.02|M45.03|M45.04|M45.05|M45.06|M45.07|M45.08");
    diagnosisClusters.put("Chronisch entzündliche Darmerkrankungen",
        "K50.0|K50.1|K50.80|K50.81|K50.82|K50.88|K51.0|K51.2|K51.3|K51.4|K51.5|K51.8");
    diagnosisClusters.put("Dekubitus",
        "L89.00|L89.01|L89.02|L89.03|L89.04|L89.05|L89.06|L89.07|L89.08|L89.10|L89.11|L89.12|L89.13|L89.14|L89.15|L89.16|L89.17|L89.18|L89.20|L89.21|L89.22|L89.23|L89.24|L89.25|L89.26|L89.27|L89.28|L89.30|L89.31|L89.32|L89.33|L89.34|L89.35|L89.36|L89.37|L89.38|L89.90|L89.91|L89.92|L89.93|L89.94|L89.95|L89.96|L89.97|L89.98|L97|L98.4");
    diagnosisClusters.put("Sucht/Alkohol",
        "F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|G62.1");
    diagnosisClusters.put("Paresen",
        "G80.0|G80.1|G80.2|G80.3|G80.4|G80.8|G80.9|G81.0|G81.1|G82.02|G82.03|G82.12|G82.13|G82.22|G82.23|G82.32|G82.33|G82.42|G82.43|G82.52|G82.53|G83.0|G83.1|G83.2|G83.3");
    diagnosisClusters.put("Gerinnungsstörungen",
        "D66|D67|D68.00|D68.01|D68.1|D68.20|D68.21|D68.22|D68.23|D68.24|D68.25|D68.26|D68.28|D68.31|D68.32|D68.4|D68.5|D68.6|D68.8|D69.1|D69.2|D69.3|D69.40|D69.41|D69.52|D69.53|D69.57|D69.58|D69.60|D69.61|D69.80|D69.88");
  }

  /**
   * Gate for the whole class: the rules apply only when the context's KV matches the exact label
   * passed here, so the string must equal the label the context compares against.
   */
  @RulePrerequisite
  public static boolean isBadenWuerttemberg(RuleContext context) {
    // Delegates entirely to RuleContext.isKv with the fixed region label.
    return context.isKv("Baden-Württemberg");
  }

  /**
   * Second gate, evaluated per patient. All three conditions must hold: a listed IK, HzV enrolment
   * according to the context, and the BW_BKK contract on the patient.
   */
  @RulePrerequisite
  public static boolean isBkkHzvPatient(RuleContext context, Patient patient) {
    // The && chain short-circuits left to right, so the IK lookup in the long identifier string
    // runs first. The context and contract checks run only for patients whose IK matched.
    return patient.hasIk(bkkIkNumbers) &&
        context.isHzvPatient(patient) &&
        patient.hasHzvVertrag(Hzv.BW_BKK);
  }

  /**
   * Flags the base fee 0000 when it was billed under more than one LANR in the quarter.
   */
  @Rule(name = "HzV GWQ BKK Behandlungspauschale 0000 nur durch einen Arzt in der gleichen Betriebsstätte abrechenbar",
      action = ActionType.UEBERPRUEFEN, gnr = "0000", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean hasMultipleLanrFor0000(RuleContext context, Patient patient) {
    // Keeps the quarter's records whose GNR equals the contract form of 0000, maps each to its
    // LANR and collects them into a set, so duplicates collapse. Two records by LANR A and one by
    // B give the set {A, B} of size 2 and true. Three records all by A give size 1 and false. With
    // no 0000 the set is empty and the result is false.
    return patient.getLeistungen(context.billingQuartal).stream()
        .filter(leistung -> Hzv.BW_BKK.gnr("0000").equals(leistung.getGnr()))
        .map(ScheinLeistung::getLanr)
        .collect(Collectors.toSet()).size() > 1;
  }

  /**
   * Flags 0003 billed in the quarter without a secured chronic diagnosis in that same quarter.
   */
  @Rule(name = "HzV GWQ BKK Chronikerpauschale (0003) ohne entsprechende gesicherte Diagnose",
      action = ActionType.UEBERPRUEFEN, gnr = "0003", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean lacksChronicDiagnosis(RuleContext context, Patient patient) {
    // The chronic code list comes from ChronicCodeSets.joinChronicCodes(), which the other chronic
    // rules below also use. The boolean true passed to hasDiagnose is the same flag those rules
    // pass, so all chronic checks test the same kind of diagnosis.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("0003"), context.billingQuartal)
        && !patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, context.billingQuartal);
  }

  /**
   * Remove rule for 0003 appearing more than once in the billing quarter.
   */
  @Rule(name = "HzV GWQ BKK Chronikerpauschale (0003) nur ein Mal im Behandlungsfall abrechenbar",
      action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean chronicFeeBilledMoreThanOnce(RuleContext context, Patient patient) {
    // Strictly greater than 1: one 0003 is allowed, and a second one makes this true.
    return patient.getLeistungCount(Hzv.BW_BKK.gnr("0003"), context.billingQuartal) > 1;
  }

  /**
   * Suggests adding 0000 when 0003 exists without it. The annotation's gnr is therefore 0000, the
   * code to add, not 0003.
   */
  @Rule(name = "HzV GWQ BKK Chronikerpauschale (0003) nur neben der Behandlungspauschale (0000) abrechenbar",
      action = ActionType.NACHTRAGEN, gnr = "0000", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean chronicWithoutBasePauschale(RuleContext context, Patient patient) {
    // True only for the combination of 0000 absent and 0003 present; with neither code, or with
    // both, it is false.
    return !patient.hasLeistung(Hzv.BW_BKK.gnr("0000"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BW_BKK.gnr("0003"), context.billingQuartal);
  }

  // Chronic fee missing although 0000 and an eligible diagnosis are present.
  @Rule(name = "HzV GWQ BKK Chronikerpauschale (0003) abrechenbar",
      action = ActionType.NACHTRAGEN, gnr = "0003", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean chronicBillable(RuleContext context, Patient patient) {
    // not in a Vertreter (0004) or Zielauftrag (0005) case
    if (patient.hasLeistung(Hzv.BW_BKK.gnr("0004|0005"), context.billingQuartal))
      return false;
    // Reached only when neither 0004 nor 0005 is in the quarter. It then needs 0000 present, 0003
    // still missing and a secured chronic diagnosis. The missing-0003 test keeps this from firing
    // again once the fee has been added.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("0000"), context.billingQuartal)
        && !patient.hasLeistung(Hzv.BW_BKK.gnr("0003"), context.billingQuartal)
        && patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, context.billingQuartal);
  }

  /**
   * Draws on the two previous quarters as well as the current one, which is why the requirement
   * lists AQ, VQ and VVQ.
   */
  @Rule(name = "HzV GWQ BKK gesicherte Diagnose zu Chronikerpauschale (0003) in Vorquartalen vorhanden, fehlt im aktuellen Quartal",
      action = ActionType.UEBERPRUEFEN, gnr = "0000", hzv = Hzv.BW_BKK)
  @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
  public static boolean diagnosisMissingInCurrentQuarter(RuleContext context, Patient patient) {
    // True when 0000 is billed without 0003 now, a secured chronic diagnosis exists in quarter
    // minus 1 or minus 2, and none exists in the current quarter. Example: diabetes coded in VQ,
    // nothing chronic coded in AQ, 0000 billed and 0003 not billed gives true. With 0003 already
    // billed it is false, and lacksChronicDiagnosis covers that case instead.
    return !patient.hasLeistung(Hzv.BW_BKK.gnr("0003"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BW_BKK.gnr("0000"), context.billingQuartal)
        && patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true,
            Arrays.asList(context.quartalMinus1, context.quartalMinus2))
        && !patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, context.billingQuartal);
  }

  /**
   * Remove rule: 0003 billed in a quarter that also has a substitute (0004) or referral (0005)
   * case.
   */
  @Rule(name = "HzV GWQ BKK Chronikerpauschale (0003) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)",
      action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean chronikerOnlyByHausarzt(RuleContext context, Patient patient) {
    // Quarter-wide check, not per day: any 0004 or 0005 in the quarter together with any 0003
    // triggers it.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("0003"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BW_BKK.gnr("0004|0005"), context.billingQuartal);
  }

  /**
   * Check rule, not removal: a second 0004 in the quarter is only flagged for review.
   */
  @Rule(name = "HzV GWQ BKK Vertreterpauschale (0004) muss nicht öfter als ein Mal im Behandlungsfall abgerechnet werden",
      action = ActionType.UEBERPRUEFEN, gnr = "0004", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean vertreterBilledMoreThanOnce(RuleContext context, Patient patient) {
    // True from the second 0004 record onward; a count of exactly 1 passes.
    return patient.getLeistungCount(Hzv.BW_BKK.gnr("0004"), context.billingQuartal) > 1;
  }

  /**
   * Suggests adding 0000 when the substitute fee 0004 is present without it.
   */
  @Rule(name = "HzV GWQ BKK Vertreterpauschale (0004) ohne Kennzeichnung Arzt-Patienten-Kontakt (0000)",
      action = ActionType.NACHTRAGEN, gnr = "0000", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean vertreterWithoutContact(RuleContext context, Patient patient) {
    // Mirrors chronicWithoutBasePauschale with 0004 in place of 0003.
    return !patient.hasLeistung(Hzv.BW_BKK.gnr("0000"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BW_BKK.gnr("0004"), context.billingQuartal);
  }

  /**
   * Daily rule: the caller supplies the date, and both codes must fall on that same day.
   */
  @Rule(name = "HzV GWQ BKK Vertreterpauschale (0004) am Behandlungstag nicht neben Zielauftragspauschale (0005) abrechenbar",
      action = ActionType.ENTFERNEN, gnr = "0004", hzv = Hzv.BW_BKK, daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean vertreterWithZielauftragSameDay(RuleContext context, Patient patient, Date date) {
    // 0004 and 0005 on different days of the quarter do not trigger this. Only a shared date
    // counts.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("0004"), context.billingQuartal, date)
        && patient.hasLeistung(Hzv.BW_BKK.gnr("0005"), context.billingQuartal, date);
  }

  /**
   * Uses the current quarter and up to three earlier ones, matching the four quarters listed in
   * the requirement.
   */
  @Rule(name = "HzV GWQ BKK Zielauftrag (0005) nicht neben der 0000 innerhalb der gleichen BAG, MVZ abrechenbar",
      action = ActionType.ENTFERNEN, gnr = "0000", hzv = Hzv.BW_BKK)
  @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
  public static boolean zielauftragWith0000Conflict(RuleContext context, Patient patient) {
    // True when 0000 is billed now, 0000 was also billed in any of the three preceding quarters,
    // and 0005 is billed now. With no earlier 0000 the rule stays false even if 0000 and 0005 meet
    // in the current quarter.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("0000"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BW_BKK.gnr("0000"),
            Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))
        && patient.hasLeistung(Hzv.BW_BKK.gnr("0005"), context.billingQuartal);
  }

  /**
   * Check rule for 0005 billed without 0000 in the same quarter. Unlike the 0004 counterpart, it
   * asks for review instead of suggesting 0000.
   */
  @Rule(name = "HzV GWQ BKK Zielauftragspauschale (0005) ohne Kennzeichnung Arzt-Patienten-Kontakt (0000)",
      action = ActionType.UEBERPRUEFEN, gnr = "0000", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean zielauftragWithout0000(RuleContext context, Patient patient) {
    // Same presence and absence pattern as vertreterWithoutContact, applied to 0005.
    return !patient.hasLeistung(Hzv.BW_BKK.gnr("0000"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BW_BKK.gnr("0005"), context.billingQuartal);
  }

  /**
   * Remove rule for the health check 01732 in a quarter with a 0004 or 0005 case.
   */
  @Rule(name = "HzV GWQ BKK Gesundheitsvorsorgeuntersuchung (01732) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)",
      action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean gvuByHausarztOnly(RuleContext context, Patient patient) {
    // Any 0004 or 0005 in the quarter is enough. The day of the 01732 is not compared.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("01732"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BW_BKK.gnr("0004|0005"), context.billingQuartal);
  }

  /**
   * Reports a possible 01732 for the current calendar year, looking back from the billing quarter
   * to the start of the year.
   */
  @Rule(name = "HzV GWQ BKK Gesundheitsvorsorgeuntersuchung (01732) ein Mal im Kalenderjahr möglich",
      action = ActionType.POTENTIAL, gnr = "01732", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.BIS_JAHRESANFANG)
  public static boolean gvuOncePerYearPossible(RuleContext context, Patient patient) {
    // Substitute and referral cases never qualify, so they are excluded before any lookup.
    if (patient.hasLeistung(Hzv.BW_BKK.gnr("0004|0005"), context.billingQuartal))
      return false;
    // An 01732 already billed under the contract since the start of the year rules the suggestion
    // out.
    if (patient.hasLeistung(Hzv.BW_BKK.gnr("01732"),
        Quartal.getBisJahresanfang(context.billingQuartal)))
      return false;
    // The plain code without the contract mapping is checked as well, so an 01732 billed outside
    // the contract this year also blocks the suggestion.
    if (patient.hasLeistung("01732", Quartal.getBisJahresanfang(context.billingQuartal)))
      return false;
    // Age is taken on the date of the first 0000 record in the quarter; getLeistung runs only
    // after hasLeistung confirmed a 0000 exists. With the threshold > 34, an age of 35 passes and
    // 34 does not.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("0000"), context.billingQuartal)
        && patient
            .getAlterAnTag(patient
                .getLeistung(Hzv.BW_BKK.gnr("0000"), 1L, context.billingQuartal)
                .getDatum())
        > 34;
  }

  /**
   * Daily remove rule: an 01732 on the given date for a patient younger than 35 on that date.
   */
  @Rule(name = "HzV GWQ BKK Gesundheitsvorsorgeuntersuchung (01732) erst ab einem Alter von 35 Jahren +1 Tag abrechenbar",
      action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BW_BKK, daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean gvuOnlyFromAge35(RuleContext context, Patient patient, Date date) {
    // Age is measured on the service date itself, not on the 0000 date the potential rule uses.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("01732"), context.billingQuartal, date)
        && patient.getAlterAnTag(date) < 35;
  }

  /**
   * Remove rule for a second 01732 in the billing quarter.
   */
  @Rule(name = "HzV GWQ BKK Gesundheitsvorsorgeuntersuchung (01732) nur ein Mal im Behandlungsfall abrechenbar",
      action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean gvuOncePerCase(RuleContext context, Patient patient) {
    // Counts contract-mapped 01732 records only; a count of 2 or more triggers the rule.
    return patient.getLeistungCount(Hzv.BW_BKK.gnr("01732"), context.billingQuartal) > 1;
  }

  /**
   * Same structure as gvuOncePerYearPossible for the code 01731, with an added sex check.
   */
  @Rule(name = "HzV GWQ BKK Krebsvorsorge Mann (01731) möglich",
      action = ActionType.POTENTIAL, gnr = "01731", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.BIS_JAHRESANFANG)
  public static boolean krebsvorsorgeMannPossible(RuleContext context, Patient patient) {
    // Substitute and referral cases are excluded first, as in the other potential rules.
    if (patient.hasLeistung(Hzv.BW_BKK.gnr("0004|0005"), context.billingQuartal))
      return false;
    // An 01731 billed under the contract since the start of the year blocks the suggestion.
    if (patient.hasLeistung(Hzv.BW_BKK.gnr("01731"),
        Quartal.getBisJahresanfang(context.billingQuartal)))
      return false;
    // A plain-code 01731 billed since the start of the year also blocks it.
    if (patient.hasLeistung("01731", Quartal.getBisJahresanfang(context.billingQuartal)))
      return false;
    // Needs 0000 this quarter, an age above 44 on the first 0000 date (45 passes) and sex "M".
    // getGeschlecht() is the receiver of equals here, so it must return a value.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("0000"), context.billingQuartal)
        && patient
            .getAlterAnTag(patient
                .getLeistung(Hzv.BW_BKK.gnr("0000"), 1L, context.billingQuartal)
                .getDatum())
        > 44
        && patient.getGeschlecht().equals("M");
  }

  /**
   * Daily remove rule: 01731 on the given date when the age on that date is below 45.
   */
  @Rule(name = "HzV GWQ BKK Krebsvorsorge Mann (01731) erst ab einem Alter von 45 Jahren +1 Tag abrechenbar",
      action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.BW_BKK, daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean krebsvorsorgeMannFromAge45(RuleContext context, Patient patient, Date date) {
    // An age of 44 on the service date triggers removal; 45 does not.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("01731"), context.billingQuartal, date)
        && patient.getAlterAnTag(date) < 45;
  }

  /**
   * Remove rule for 01731 billed for a patient whose sex is not "M".
   */
  @Rule(name = "HzV GWQ BKK Krebsvorsorge Mann (01731) nur bei Männern abrechenbar",
      action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean krebsvorsorgeMannMenOnly(RuleContext context, Patient patient) {
    // Exact, case-sensitive match: any value other than "M" counts as not male.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("01731"), context.billingQuartal)
        && !patient.getGeschlecht().equals("M");
  }

  /**
   * Potential rule for the skin cancer screening 01745 once per calendar year, using the same
   * checks as the other screening potentials.
   */
  @Rule(name = "HzV GWQ BKK Hautkrebsscreening ab 35 Jahren (01745) ein Mal im Kalenderjahr möglich",
      action = ActionType.POTENTIAL, gnr = "01745", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.BIS_JAHRESANFANG)
  public static boolean hautkrebsscreeningPossible(RuleContext context, Patient patient) {
    // Substitute and referral cases are excluded first.
    if (patient.hasLeistung(Hzv.BW_BKK.gnr("0004|0005"), context.billingQuartal))
      return false;
    // A contract-mapped 01745 since the start of the year blocks the suggestion.
    if (patient.hasLeistung(Hzv.BW_BKK.gnr("01745"),
        Quartal.getBisJahresanfang(context.billingQuartal)))
      return false;
    // Plain 01745 or 01746 since the start of the year also blocks it, so either of the two codes
    // billed outside the contract counts as this year's screening.
    if (patient.hasLeistung("01745|01746", Quartal.getBisJahresanfang(context.billingQuartal)))
      return false;
    // Needs 0000 this quarter and an age above 34 on the date of the first 0000.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("0000"), context.billingQuartal)
        && patient
            .getAlterAnTag(patient
                .getLeistung(Hzv.BW_BKK.gnr("0000"), 1L, context.billingQuartal)
                .getDatum())
        > 34;
  }

  /**
   * Daily remove rule for 01745 billed under age 35, together with 0000 in the quarter.
   */
  @Rule(name = "HzV GWQ BKK Hautkrebsscreening (01745) erst ab einem Alter von 35 Jahren +1 Tag abrechenbar",
      action = ActionType.ENTFERNEN, gnr = "01745", hzv = Hzv.BW_BKK, daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean hautkrebsscreeningFromAge35(RuleContext context, Patient patient, Date date) {
    // The 0000 and 01745 lookups span the whole quarter; only the age is evaluated on the supplied
    // date.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("0000"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BW_BKK.gnr("01745"), context.billingQuartal)
        && patient.getAlterAnTag(date) < 35;
  }

  /**
   * Needs the previous quarter's diagnoses, hence VQ next to AQ.
   */
  @Rule(name = "HzV GWQ BKK gesicherte palliative Diagnose Z51.5 im Vorquartal vorhanden, fehlt im aktuellen Quartal",
      action = ActionType.UEBERPRUEFEN, gnr = "0000", hzv = Hzv.BW_BKK)
  @RuleRequirement({Quartale.AQ, Quartale.VQ})
  public static boolean palliativeDiagnosisMissing(RuleContext context, Patient patient) {
    // True when 0000 is billed now, Z51.5 is missing as a secured diagnosis in the current
    // quarter, and present in quarter minus 1. Z51.5 in both quarters, or in neither, gives false.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("0000"), context.billingQuartal)
        && !patient.hasDiagnose("Z51.5", true, context.billingQuartal)
        && patient.hasDiagnose("Z51.5", true, context.quartalMinus1);
  }

  /**
   * Daily remove rule whose target is 0005, not 01100: when both share a day, the referral fee is
   * the one marked for removal.
   */
  @Rule(name = "HzV GWQ BKK unvorhergesehene Inanspruchnahme I (01100) am Behandlungstag nicht neben der Zielauftragspauschale (0005) abrechenbar",
      action = ActionType.ENTFERNEN, gnr = "0005", hzv = Hzv.BW_BKK, daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean unforeseenIConflict(RuleContext context, Patient patient, Date date) {
    // Both lookups take the supplied date, so the codes must meet on the same day.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("01100"), context.billingQuartal, date)
        && patient.hasLeistung(Hzv.BW_BKK.gnr("0005"), context.billingQuartal, date);
  }

  /**
   * Review rule for more than one 01100 on one day.
   */
  @Rule(name = "HzV GWQ BKK unvorhergesehene Inanspruchnahme I (01100) nur in begründeten Ausnahmefällen mehrfach am gleichen Tag abrechenbar",
      action = ActionType.UEBERPRUEFEN, gnr = "01100", hzv = Hzv.BW_BKK, daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean unforeseenIMultiple(RuleContext context, Patient patient, Date date) {
    // Counts only records on the given date; two 01100 on different days leave each day at 1 and
    // do not trigger.
    return patient.getLeistungCountFromDate(Hzv.BW_BKK.gnr("01100"), context.billingQuartal, date)
        > 1;
  }

  /**
   * Same as unforeseenIConflict for 01101: the 0005 on that day is marked for removal.
   */
  @Rule(name = "HzV GWQ BKK unvorhergesehene Inanspruchnahme II (01101) am Behandlungstag nicht neben der Zielauftragspauschale (0005) abrechenbar",
      action = ActionType.ENTFERNEN, gnr = "0005", hzv = Hzv.BW_BKK, daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean unforeseenIIConflict(RuleContext context, Patient patient, Date date) {
    // Same-day pairing of 01101 and 0005.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("01101"), context.billingQuartal, date)
        && patient.hasLeistung(Hzv.BW_BKK.gnr("0005"), context.billingQuartal, date);
  }

  /**
   * Review rule for 01101 billed more than once on a day.
   */
  @Rule(name = "HzV GWQ BKK unvorhergesehene Inanspruchnahme II (01101) nur in begründeten Ausnahmefällen mehrfach am gleichen Tag abrechenbar",
      action = ActionType.UEBERPRUEFEN, gnr = "01101", hzv = Hzv.BW_BKK, daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean unforeseenIIMultiple(RuleContext context, Patient patient, Date date) {
    // Per-day count; a threshold of > 1 allows exactly one.
    return patient.getLeistungCountFromDate(Hzv.BW_BKK.gnr("01101"), context.billingQuartal, date)
        > 1;
  }

  /**
   * Daily remove rule for 02300 together with 02301 or 02302 on one day, waived when a D22 or T01
   * diagnosis exists.
   */
  @Rule(name = "HzV GWQ BKK kleinchirurgischer Eingriff I (02300) am Behandlungstag nicht neben anderen kleinchirurgischen Eingriffen (02301, 02302) abrechenbar, Ausnahme Behandlung von Nävuszellnävussyndrom (D22*), Versorgung mehrerer offener Wunden (T01*)",
      action = ActionType.ENTFERNEN, gnr = "02300", hzv = Hzv.BW_BKK, daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean kleinchirurgieIConflict(RuleContext context, Patient patient, Date date) {
    // The procedure codes are matched on the given date, but the diagnosis exception is searched
    // across the whole quarter. A D22 coded on another day of the quarter still waives the rule.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("02300"), context.billingQuartal, date)
        && patient.hasLeistung(Hzv.BW_BKK.gnr("02301|02302"), context.billingQuartal, date)
        && !patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
  }

  /**
   * Daily remove rule for 02300 more than once on one day, with the same diagnosis exception.
   */
  @Rule(name = "HzV GWQ BKK kleinchirurgischer Eingriff I (02300) am Behandlungstag nicht mehrfach abrechenbar, Ausnahme Behandlung von Nävuszellnävussyndrom (D22*), Versorgung mehrerer offener Wunden (T01*)",
      action = ActionType.ENTFERNEN, gnr = "02300", hzv = Hzv.BW_BKK, daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean kleinchirurgieIMultiple(RuleContext context, Patient patient, Date date) {
    // Example: two 02300 on one day with no D22 or T01 diagnosis in the quarter gives true. With a
    // T01 diagnosis anywhere in the quarter it gives false.
    return patient.getLeistungCountFromDate(Hzv.BW_BKK.gnr("02300"), context.billingQuartal, date)
        > 1
        && !patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
  }

  /**
   * Caps the combined daily count of the three procedure codes. Unlike the neighbouring rules, it
   * applies whatever the diagnoses.
   */
  @Rule(name = "HzV GWQ BKK kleinchirurgischen Eingriffe (02300, 02301, 02302) am Behandlungstag bei Behandlung von Nävuszellnävussyndrom (D22*) oder Versorgung mehrerer offener Wunden (T01*) zusammen nicht öfter als 5 Mal abrechenbar",
      action = ActionType.ENTFERNEN, gnr = "02300", hzv = Hzv.BW_BKK, daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean kleinchirurgieTotalOver5(RuleContext context, Patient patient, Date date) {
    // One count across all three codes on the date. Three 02300 plus three 02301 make 6, which
    // exceeds 5, so the rule fires. Five in total does not.
    return patient
        .getLeistungCountFromDate(Hzv.BW_BKK.gnr("02300|02301|02302"), context.billingQuartal, date)
        > 5;
  }

  /**
   * Daily remove rule for 02301 together with 02302 on one day. The 02300 pairing is already
   * handled by kleinchirurgieIConflict.
   */
  @Rule(name = "HzV GWQ BKK kleinchirurgischer Eingriff II (02301) am Behandlungstag nicht neben anderen kleinchirurgischen Eingriffen (02300, 02302) abrechenbar, Ausnahme Behandlung von Nävuszellnävussyndrom (D22*) oder Versorgung mehrerer offener Wunden (T01*)",
      action = ActionType.ENTFERNEN, gnr = "02301", hzv = Hzv.BW_BKK, daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean kleinchirurgieIIConflict(RuleContext context, Patient patient, Date date) {
    // Same-day 02301 and 02302 without a D22 or T01 diagnosis in the quarter triggers removal of
    // 02301.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("02301"), context.billingQuartal, date)
        && patient.hasLeistung(Hzv.BW_BKK.gnr("02302"), context.billingQuartal, date)
        && !patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
  }

  /**
   * Daily remove rule for a repeated 02301 on one day.
   */
  @Rule(name = "HzV GWQ BKK kleinchirurgischer Eingriff II (02301) am Behandlungstag nicht mehrfach abrechenbar, Ausnahme Behandlung von Nävuszellnävussyndrom (D22*) oder Versorgung mehrerer offener Wunden (T01*)",
      action = ActionType.ENTFERNEN, gnr = "02301", hzv = Hzv.BW_BKK, daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean kleinchirurgieIIMultiple(RuleContext context, Patient patient, Date date) {
    // The per-day count must exceed 1, and the quarter-wide diagnosis exception must be absent.
    return patient.getLeistungCountFromDate(Hzv.BW_BKK.gnr("02301"), context.billingQuartal, date)
        > 1
        && !patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
  }

  /**
   * Daily remove rule for a repeated 02302 on one day.
   */
  @Rule(name = "HzV GWQ BKK kleinchirurgischer Eingriff III (02302) am Behandlungstag nicht mehrfach abrechenbar, Ausnahme Behandlung von Nävuszellnävussyndrom (D22*), Versorgung mehrerer offener Wunden (T01*)",
      action = ActionType.ENTFERNEN, gnr = "02302", hzv = Hzv.BW_BKK, daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean kleinchirurgieIIIMultiple(RuleContext context, Patient patient, Date date) {
    // Same pattern as the two repeat rules above, applied to 02302.
    return patient.getLeistungCountFromDate(Hzv.BW_BKK.gnr("02302"), context.billingQuartal, date)
        > 1
        && !patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
  }

  /**
   * Multi-code rule: the gnr list in the annotation is passed in as gnrs, and "{gnr}" in the name
   * stands for the matched code. It targets codes billed on the KV side while the patient has a
   * contract 0000.
   */
  @Rule(name = "HzV GWQ BKK {gnr} bei HzV Patienten nicht auf KV-Schein abrechenbar",
      action = ActionType.ENTFERNEN, gnr = "01611|01731|01732|01745|02300|02301|02302|03220|03221|03360|03362|03321|33012|33042|01100|01101|35100|35110"
      + "|89100A|89100B|89100R|89101A|89101B|89101R|89102A|89102B|89102R|89102V|89102W|89102X|89103A|89103B|89104A|89104B|89105A|89105B|89105R|89105V|89105W|89105X|89106A|89106B|89107A|89107B|89107R|89107V|89107W|89107X|89108A|89108B|89108R|89110A|89110B|89111|89112|89112Y|89113|89113A|89113B|89113V|89113W|89114|89115A|89115B|89115R|89115V|89115W|89115X|89116A|89116B|89116R|89117A|89117B|89118A|89118B|89119|89119R|89120|89120R|89120V|89120X|89121A|89121B|89121R|89122A|89122B|89122R|89122V|89122W|89122X|89123|89124A|89124B|89124R|89125A|89125B|89126A|89126B|89126V|89126W|89127A|89127B|89128A|89128B|89129A|89129B|89130V|89130W|89130X|89131A|89131B|89131R|89131Y|89132V|89132W|89132X|89133Y|89133V|89133W|89134V|89134W|89134X|89200A|89200B|89201A|89201B|89201R|89202A|89202B|89202R|89202V|89202W|89202X|89203A|89203B|89300A|89300B|89301A|89301B|89301V|89301W|89302|89302R|89303|89303R|89303Y|89400|89400R|89401A|89401B|89401V|89401W|89500A|89500B|89600A|89600B")
  @RuleRequirement(Quartale.AQ)
  public static boolean billedWithBkkFeeNotOnKvSchein(RuleContext context, Patient patient, String gnrs) {
    // gnrs is passed to hasLeistung unmapped, so the plain KV codes are matched. The 0000 check
    // uses the contract form. Without a 0000 in the quarter nothing is flagged.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("0000"), context.billingQuartal)
        && patient.hasLeistung(gnrs, context.billingQuartal);
  }

  /**
   * Remove rule once 33042 exceeds two records in the quarter.
   */
  @Rule(name = "HzV GWQ BKK abdominelle Sonographie (33042) höchstens 2 Mal im Behandlungsfall abrechenbar",
      action = ActionType.ENTFERNEN, gnr = "33042", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean sonographyMaxTwice(RuleContext context, Patient patient) {
    // A third 33042 makes the count 3, which exceeds 2 and triggers the rule.
    return patient.getLeistungCount(Hzv.BW_BKK.gnr("33042"), context.billingQuartal) > 2;
  }

  /**
   * Uses the range back to the previous year, per the requirement, to enforce one HIPST per two
   * calendar years.
   */
  @Rule(name = "HzV GWQ BKK Überprüfung des Impfstatus (HIPST) nur ein Mal innerhalb von 2 Kalenderjahren abrechenbar",
      action = ActionType.ENTFERNEN, gnr = "HIPST", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.BIS_VORJAHR)
  public static boolean impfstatusOncePerTwoYears(RuleContext context, Patient patient) {
    // Needs a HIPST in the billing quarter and more than one HIPST in the range returned by
    // Quartal.getBisVorjahr. Whether that range includes the current quarter decides if the
    // current record is one of the counted two.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("HIPST"), context.billingQuartal)
        && patient.getLeistungCount(Hzv.BW_BKK.gnr("HIPST"),
            Quartal.getBisVorjahr(context.billingQuartal)) > 1;
  }

  /**
   * Potential rule suggesting HIPST when none appears in the two-year range.
   */
  @Rule(name = "HzV GWQ BKK Überprüfung des Impfstatus (HIPST) alle 2 Kalenderjahre möglich",
      action = ActionType.POTENTIAL, gnr = "HIPST", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.BIS_VORJAHR)
  public static boolean impfstatusPossible(RuleContext context, Patient patient) {
    // Substitute and referral cases are excluded first, consistent with impfstatusByHausarztOnly.
    if (patient.hasLeistung(Hzv.BW_BKK.gnr("0004|0005"), context.billingQuartal))
      return false;
    // True when no contract HIPST appears in the range back to the previous year and a 0000 is
    // billed in the current quarter.
    return !patient.hasLeistung(Hzv.BW_BKK.gnr("HIPST"), Quartal.getBisVorjahr(context.billingQuartal))
        && patient.hasLeistung(Hzv.BW_BKK.gnr("0000"), context.billingQuartal);
  }

  /**
   * Remove rule for HIPST in a quarter with 0004 or 0005.
   */
  @Rule(name = "HzV GWQ BKK Überprüfung des Impfstatus (HIPST) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)",
      action = ActionType.ENTFERNEN, gnr = "HIPST", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean impfstatusByHausarztOnly(RuleContext context, Patient patient) {
    // Quarter-wide presence test for both codes; their dates are not compared.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("HIPST"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BW_BKK.gnr("0004|0005"), context.billingQuartal);
  }

  /**
   * Returns a String instead of a boolean. null means no finding, and a code names the base fee to
   * suggest for the contract record.
   */
  @Rule(name = "HzV GWQ BKK KV-Schein Pseudoziffer (88192, 88194) ohne HzV-Schein Betreuungspauschale (0000, 0004)",
      action = ActionType.UEBERPRUEFEN, hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.AQ)
  public static String pseudoziffernReplacementCode(RuleContext context, Patient patient) {
    // No finding when the contract already has 0000 or 0004, or when neither marker code 88192 nor
    // 88194 is billed.
    if (patient.hasLeistung(Hzv.BW_BKK.gnr("0000|0004"), context.billingQuartal)
        || !patient.hasLeistung("88192|88194", context.billingQuartal))
      return null;
    // The last two quarters decide the suggestion, and 0000 wins over 0004. Example: 0004 in VQ
    // and 0000 in VVQ returns "0000".
    if (patient.hasLeistung(Hzv.BW_BKK.gnr("0000"),
        Arrays.asList(context.quartalMinus1, context.quartalMinus2)))
      return "0000";
    // Reached only without an earlier 0000; an earlier 0004 returns "0004".
    if (patient.hasLeistung(Hzv.BW_BKK.gnr("0004"),
        Arrays.asList(context.quartalMinus1, context.quartalMinus2)))
      return "0004";
    // With no 0000 or 0004 in the two previous quarters, the default suggestion is "0000".
    return "0000";
  }

  /**
   * Multi-code rule: gnrs receives the codes 88192 and 88194 from the annotation.
   */
  @Rule(name = "HzV GWQ BKK Kennzeichnungsziffer {gnr} nur im KV-Schein abrechenbar, nicht im HzV-Schein",
      action = ActionType.ENTFERNEN, gnr = "88192|88194", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean pseudoziffenOnlyKvSchein(RuleContext context, Patient patient, String gnrs) {
    // Here gnrs is passed through the contract mapping, so it matches marker codes found among the
    // contract records. The plain KV codes are what pseudoziffernReplacementCode expects.
    return patient.hasLeistung(Hzv.BW_BKK.gnr(gnrs), context.billingQuartal);
  }

  /**
   * Review rule comparing the LANR on the contract base fee with the LANR on the KV marker code.
   */
  @Rule(name = "HzV GWQ BKK lebenslange Arztnummern im HzV-Schein und im KV-Schein sollten der gleiche Betreuungsarzt sein",
      action = ActionType.UEBERPRUEFEN, gnr = "0000/0004", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean arztnummerMismatch(RuleContext context, Patient patient) {
    // Both sides must exist, or there is nothing to compare and the rule returns false.
    if (!patient.hasLeistung(Hzv.BW_BKK.gnr("0000|0004"), context.billingQuartal)
        || !patient.hasLeistung("88192|88194", context.billingQuartal))
      return false;
    // Compares only the first record on each side, fetched with index 1L. Later records with other
    // LANRs do not affect the outcome.
    return !patient.getLeistung(Hzv.BW_BKK.gnr("0000|0004"), 1L, context.billingQuartal).getLanr()
        .equals(patient.getLeistung("88192|88194", 1L, context.billingQuartal).getLanr());
  }

  /**
   * Remove rule for the KV fee family 0300* when the contract base fee 0000 or 0004 is also
   * billed.
   */
  @Rule(name = "HzV GWQ BKK Doppelabrechnung von Betreuungspauschale (0000, 0004) im HzV-Schein und Versichertenpauschale (0300<notextile>*</notextile>) im KV-Schein ausgeschlossen",
      action = ActionType.ENTFERNEN, gnr = "0300*")
  @RuleRequirement(Quartale.AQ)
  public static boolean versichertenpauschaleDoubleBilled(RuleContext context, Patient patient) {
    // exception: 03008/04008 billed together with 88196
    if (patient.hasLeistungBeginntMit("03008|04008", context.billingQuartal)
        && patient.hasLeistungBeginntMit("88196", context.billingQuartal))
      return false;
    // hasLeistungBeginntMit matches by prefix, so "0300" covers codes such as 03000 and 03008. The
    // exception above runs first because 03008 would otherwise match here and be flagged.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("0000|0004"), context.billingQuartal)
        && patient.hasLeistungBeginntMit("0300", context.billingQuartal);
  }

  /**
   * Multi-code rule for the 32xxx codes billed under the contract. The list passes through the
   * contract mapping before matching.
   */
  @Rule(name = "HzV GWQ BKK {gnr} bei HzV eingeschriebenen Patienten nicht zu Lasten der HzV-Abrechnung abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "32025|32026|32027|32030|32031|32032|32035|32036|32037|32038|32039|32040|32041|32042|32045|32046|32047|32050|32051|32052"
          + "|32055|32056|32057|32058|32059|32060|32061|32062|32063|32064|32065|32066|32067|32068|32069|32070|32071|32072|32073|32074|32075"
          + "|32076|32077|32078|32079|32081|32082|32083|32084|32085|32086|32087|32089|32092|32101|32103|32104|32105|32106|32107|32110|32111"
          + "|32112|32113|32114|32115|32116|32117|32120|32121|32122|32123|32124|32125|32128|32880|32881|32882",
      hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean excludedGnrWithHzv(RuleContext context, Patient patient, String gnrs) {
    // Both checks use contract-mapped codes: a 0000 plus any mapped code from the list triggers
    // removal.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("0000"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BW_BKK.gnr(gnrs), context.billingQuartal);
  }

  /**
   * Same code list as excludedGnrWithHzv, but matched against the plain KV codes.
   */
  @Rule(name = "HzV GWQ BKK {gnr} bei HzV eingeschriebenen Patienten nicht zu Lasten der KV-Abrechnung abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "32025|32026|32027|32030|32031|32032|32035|32036|32037|32038|32039|32040|32041|32042|32045|32046|32047|32050|32051|32052"
          + "|32055|32056|32057|32058|32059|32060|32061|32062|32063|32064|32065|32066|32067|32068|32069|32070|32071|32072|32073|32074|32075"
          + "|32076|32077|32078|32079|32081|32082|32083|32084|32085|32086|32087|32089|32092|32101|32103|32104|32105|32106|32107|32110|32111"
          + "|32112|32113|32114|32115|32116|32117|32120|32121|32122|32123|32124|32125|32128|32880|32881|32882")
  @RuleRequirement(Quartale.AQ)
  public static boolean excludedGnrWithKv(RuleContext context, Patient patient, String gnrs) {
    // Only the gnrs lookup differs from excludedGnrWithHzv: it is not mapped, so KV records are
    // matched.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("0000"), context.billingQuartal)
        && patient.hasLeistung(gnrs, context.billingQuartal);
  }

  /**
   * Suggests adding 56544 when at least three diagnosis clusters are covered in the quarter.
   */
  @Rule(name = "HzV GWQ BKK Versorgungsleistung Multimorbidität (56544) möglich",
      action = ActionType.NACHTRAGEN, gnr = "56544", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean multimorbiditaetPossible(RuleContext context, Patient patient) {
    // Substitute and referral cases cannot receive 56544; see multimorbiditaetByHausarztOnly.
    if (patient.hasLeistung(Hzv.BW_BKK.gnr("0004|0005"), context.billingQuartal))
      return false;
    // Needs 0000, no 56544 yet, and a cluster count above 2. Diabetes, chronic kidney disease and
    // depression give 3 and qualify; two clusters give 2 and do not.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("0000"), context.billingQuartal)
        && !patient.hasLeistung(Hzv.BW_BKK.gnr("56544"), context.billingQuartal)
        && patient.getDiagnoseClusterCount(context.billingQuartal, diagnosisClusters) > 2;
  }

  /**
   * Review rule for 56544 billed with fewer than three clusters.
   */
  @Rule(name = "HzV GWQ BKK Versorgungsleistung Multimorbidität (56544) benötigt mindestens drei verschiedene gesicherte Grunderkrankungen",
      action = ActionType.UEBERPRUEFEN, gnr = "56544", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean multimorbiditaetNeedsThreeClusters(RuleContext context, Patient patient) {
    // The boundary mirrors the potential rule: a count of 2 triggers review, 3 does not.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("56544"), context.billingQuartal)
        && patient.getDiagnoseClusterCount(context.billingQuartal, diagnosisClusters) < 3;
  }

  /**
   * Compares this quarter's cluster count with the previous quarter's.
   */
  @Rule(name = "HzV GWQ BKK gesicherte Diagnose zu Versorgungsleistung Multimorbidität (56544) im Vorquartal vorhanden, im aktuellen Quartal unvollständig",
      action = ActionType.UEBERPRUEFEN, gnr = "0000", hzv = Hzv.BW_BKK)
  @RuleRequirement({Quartale.AQ, Quartale.VQ})
  public static boolean multimorbiditaetVorquartal(RuleContext context, Patient patient) {
    // True when 0000 is billed, the current count is below 3 and the previous quarter's is above
    // 2. Example: 3 clusters in VQ and 2 in AQ gives true.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("0000"), context.billingQuartal)
        && patient.getDiagnoseClusterCount(context.billingQuartal, diagnosisClusters) < 3
        && patient.getDiagnoseClusterCount(context.quartalMinus1, diagnosisClusters) > 2;
  }

  /**
   * Review rule for 56544 billed without 0000.
   */
  @Rule(name = "HzV GWQ BKK Versorgungsleistung Multimorbidität (56544) nur neben der Behandlungspauschale (0000) abrechenbar",
      action = ActionType.UEBERPRUEFEN, gnr = "56544", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean multimorbiditaetOnlyWithBase(RuleContext context, Patient patient) {
    // Quarter-wide presence check on both codes.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("56544"), context.billingQuartal)
        && !patient.hasLeistung(Hzv.BW_BKK.gnr("0000"), context.billingQuartal);
  }

  /**
   * Remove rule for 56544 exceeding two records per quarter.
   */
  @Rule(name = "HzV GWQ BKK Versorgungsleistung Multimorbidität (56544) höchstens 2 Mal im Behandlungsfall abrechenbar",
      action = ActionType.ENTFERNEN, gnr = "56544", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean multimorbiditaetMaxTwice(RuleContext context, Patient patient) {
    // A third record makes the count exceed 2.
    return patient.getLeistungCount(Hzv.BW_BKK.gnr("56544"), context.billingQuartal) > 2;
  }

  /**
   * Daily remove rule for two 56544 on one day.
   */
  @Rule(name = "HzV GWQ BKK Versorgungsleistung Multimorbidität (56544) nur ein Mal am Behandlungstag abrechenbar",
      action = ActionType.ENTFERNEN, gnr = "56544", hzv = Hzv.BW_BKK, daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean multimorbiditaetOncePerDay(RuleContext context, Patient patient, Date date) {
    // Only records on the supplied date are counted.
    return patient.getLeistungCountFromDate(Hzv.BW_BKK.gnr("56544"), context.billingQuartal, date)
        > 1;
  }

  /**
   * Suggests a second 56544 when one exists and there were at least two 0000 contacts.
   */
  @Rule(name = "HzV GWQ BKK Versorgungsleistung Multimorbidität (56544) 2 Mal im Behandlungsfall abrechenbar",
      action = ActionType.NACHTRAGEN, gnr = "56544", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean multimorbiditaetTwicePerCase(RuleContext context, Patient patient) {
    // Example: one 56544 and two 0000 records gives true. Two 56544 records fail the < 2 test, and
    // a single 0000 fails the > 1 test.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("56544"), context.billingQuartal)
        && patient.getLeistungCount(Hzv.BW_BKK.gnr("56544"), context.billingQuartal) < 2
        && patient.getLeistungCount(Hzv.BW_BKK.gnr("0000"), context.billingQuartal) > 1;
  }

  /**
   * Remove rule for 56544 in a quarter with 0004 or 0005.
   */
  @Rule(name = "HzV GWQ BKK Versorgungsleistung Multimorbidität (56544) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)",
      action = ActionType.ENTFERNEN, gnr = "56544", hzv = Hzv.BW_BKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean multimorbiditaetByHausarztOnly(RuleContext context, Patient patient) {
    // Presence of both in the quarter triggers removal; dates are not compared.
    return patient.hasLeistung(Hzv.BW_BKK.gnr("56544"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BW_BKK.gnr("0004|0005"), context.billingQuartal);
  }

  /**
   * Potential rule for 01480 every two years, for patients who are not HzV-enrolled in the billing
   * quarter.
   */
  @Rule(name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich",
      action = ActionType.POTENTIAL, gnr = "01480")
  @RuleRequirement(Quartale.BIS_VORJAHR)
  public static boolean organDonationPossible(RuleContext context, Patient patient, Action action) {
    // not for HzV patients
    if (context.isHzvPatientInBillingQuartal(patient))
      return false;
    // must have Arzt-Patienten-Kontakt (0000)
    if (!patient.hasLeistung(Hzv.BW_BKK.gnr("0000"), context.billingQuartal))
      return false;
    // Reached only after a 0000 was confirmed, so getLeistung finds a record. The first 0000 is
    // attached to the action as its APK before the final test, even when that test later returns
    // false.
    action.setAPK(new APK(patient.getLeistung(Hzv.BW_BKK.gnr("0000"), 1L, context.billingQuartal)));
    // True when no plain 01480 appears in the range back to the previous year and the age is above
    // 13. The age is measured on the current date at evaluation time, not on a service date.
    return !patient.hasLeistung("01480", Quartal.getBisVorjahr(context.billingQuartal))
        && patient.getAlterAnTag(new Date()) > 13;
  }
}
