/*
 * Holds the billing-check rules for patients of the BW_EK HzV contract in the Baden-Württemberg
 * KV. Each rule is a static method that reads a Patient's billed codes (Leistungen) and diagnoses
 * through a RuleContext and returns true when its condition holds. Only pickUpSupplement returns
 * something else: a code string, or null. The two @RulePrerequisite methods narrow the input to
 * the KV region and to enrolled patients of the listed insurers. The rules share no state beyond
 * the IK list, and none depends on another's result.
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
import java.util.stream.Collectors;

/**
 * Groups the rules under RuleCategory.HZV. Every member is static, so the class is never
 * instantiated and holds no per-patient state. Each rule's answer comes only from its arguments.
 */
@Rules(RuleCategory.HZV)
public class HzvBwEkRules {

    /**
     * Insurer IK numbers, as one pipe-separated string with no spaces, passed whole to
     * Patient.hasIk in isBwEkPatient. Adding or removing an entry changes which patients pass that
     * prerequisite and so reach any rule below.
     */
    private static final String bwEkIkNumbers = "100167999|100169991|100171007|100175502|100180008|100186801|100189290|100189303|100189450|100189483|100189688|100220404|100323282|100567993|100569995|100571001|100575506|100580002|100586805|100589294|100589307|100589454|100589487|100589682|100723572|100821753|100967997|100969999|100971005|100975500|100980006|100986809|100989298|100989301|100989458|100989481|100989686|101120677|101367993|101369995|101371001|101375506|101380002|101386805|101389294|101389307|101389454|101389487|101389682|101520103|101520147|101520352|101520363|101520454|101520900|101532301|101560000|101566701|101566745|101566790|101566814|101566825|101566858|101567995|101568008|101569997|101570104|101571003|101575508|101578000|101579001|101579216|101580004|101585065|101586807|101589296|101589309|101589412|101589456|101589478|101589489|101589684|101592235|101592612|101767997|101769999|101771005|101775500|101780006|101786809|101789298|101789301|101789458|101789481|101789686|101829081|101829092|101921299|101922837|101922859|101930724|101939006|102022237|102023626|102030340|102121738|102121830|102122136|102122307|102122318|102122329|102122363|102122385|102122432|102122465|102129849|102129850|102171012|102171023|102171432|102171864|102178509|102222525|102400510|102422162|102800499|103067994|103069996|103071002|103075507|103080003|103086806|103089295|103089308|103089455|103089488|103089683|103170002|103467998|103469990|103471006|103475501|103480007|103486800|103489299|103489302|103489459|103489482|103489687|103524054|103525475|103526283|103527616|103724330|103728301|104067996|104069998|104071004|104075509|104080005|104086808|104089297|104089300|104089457|104089480|104089685|104123437|104124029|104131368|104136911|104224601|104224612|104224725|104226987|104228477|104232360|104232371|104239915|104239926|104291260|104525068|104525080|104526387|104527231|104621624|104621748|104623125|104624400|104625376|104625695|104625708|104625719|104625764|104625946|104629508|104629699|104926508|104926520|104927053|104927064|104927554|104940005|104978011|105067999|105069991|105071007|105075502|105080008|105086801|105089290|105089303|105089450|105089688|105167990|105169992|105171008|105175503|105180009|105186802|105189291|105189304|105189451|105189689|105230087|105230098|105320805|105323535|105328426|105328437|105328448|105328459|105330204|105330215|105330226|105330453|105429872|105430056|105430114|105430249|105430250|105430307|105430396|105430409|105430498|105530320|105530342|105723356|105730037|105830016|105830528|105830540|105830608|105836717|105921210|106020655|106023705|106029734|106029803|106029814|106029825|106029836|106267993|106269995|106271001|106275506|106280002|106286805|106289294|106289307|106289454|106289487|106289682|106367994|106369996|106371002|106375507|106380003|106386806|106389295|106389308|106389455|106389683|106467995|106469997|106471003|106475508|106480004|106486807|106489296|106489309|106489456|106489489|106489684|106531799|106567996|106569998|106571004|106575509|106580005|106586808|106589297|106589300|106589457|106589480|106589685|106767998|106769990|106771006|106775501|106780007|106786800|106789299|106789302|106789459|106789482|106789687|107267995|107269997|107271003|107275508|107280004|107286807|107289296|107289309|107289456|107289489|107289684|107367996|107369998|107371004|107375509|107380005|107386808|107389297|107389300|107389457|107389480|107389685|107531940|107535396|107535409|107536295|107629981|107629992|107720471|107723178|107829712|107829723|107867991|107869993|107871009|107875504|107880000|107886803|107889292|107889305|107889452|107889485|107889680|107923615|107929713|108035770|108067995|108069997|108071003|108075508|108079808|108080004|108086807|108089296|108089309|108089456|108089489|108089684|108220764|108221468|108353709|108367998|108369990|108371006|108375501|108380007|108386800|108389299|108389302|108389459|108389482|108389687|108423714|108429311|108429333|108429344|108429355|108429366|108431963|108431996|108432009|108432429|108433077|108433102|108433135|108433146|108433157|108433168|108433179|108433180|108433191|108433237|108433692|108434329|108434341|108434363|108434706|108436639|108436753|108491341|108491454|108491671|108532512|108532863|108537276|108537301|108537334|108537915|108537926|108538288|108538299|108632773|108633525|108633536|108729553|108732809|108733309|108733310|108733467|108734300|108734333|108734710|108734812|108734890|108736643|108736701|108736767|108737553|108737597|108737962|108737973|108738202|108738224|108738510|108738543|108738623|108738656|108739474|108821362|108828757|108828768|108833516|108891528|108891573|108891686|108933573|108933619|108933653|108938681|108938716|108938738|108938772|108938794|108938829|108939409|108939410|109023665|109129662|109132565|109132598|109132656|109132725|109138834|109138878|109139915|109139926|109367990|109369992|109371008|109375503|109380009|109386802|109389291|109389304|109389451|109389689|109521270|109528825|109528836|109530670|109530885|109530896|109530921|109530998|109531034|109531056|109531067|109531089|109531261|109531330|109532353|109532386|109538031|109567992|109569994|109571000|109575505|109580001|109580012|109586804|109589293|109589306|109589453|109589486|109589681|109720750|109721341|109723490|109723582|109723888|109728257|109767994|109769996|109771002|109775507|109780003|109786806|109789295|109789308|109789455|109789488|109789683|109920810|109920821|109920832|109920843|109920854|109920865|109921296|109931937|109932095|109932108|109932119|109932120|109932131|109932186|109932197|109932222|109932346|109934985|109934996|109936590|109939003|109939014|109939025|109939036|109939047|109939058|109939069|109939070|109939081|109939092|109939105|109939116|109939127|109939138|109939149|109939150|109939161|109939172|109939183|109939194|109939207|109939218|109939229|109991291|109991304";

    // ─── PREREQUISITES ───────────────────────────────────────────────────────

    @RulePrerequisite
    public static boolean isBadenWuerttemberg(RuleContext rc) {
        // Compares the KV name as a literal string. The spelling, including the umlaut, must match
        // what RuleContext.isKv expects, or no patient passes this prerequisite.
        return rc.isKv("Baden-Württemberg");
    }

    @RulePrerequisite
    public static boolean isBwEkPatient(RuleContext rc, Patient patient) {
        // All three conditions must hold: the IK is in the list above, the context treats the
        // patient as an HzV patient, and the patient carries the BW_EK contract. The && order
        // evaluates the IK match first and skips the later calls once one is false.
        return patient.hasIk(bwEkIkNumbers) && rc.isHzvPatient(patient) && patient.hasHzvVertrag(Hzv.BW_EK);
    }


    // ─── RULES ───────────────────────────────────────────────────────────────

    @Rule(hzv = Hzv.BW_EK, gnr = "0000", action = ActionType.UEBERPRUEFEN, name = "HzV EK Behandlungspauschale 0000 nur durch einen Arzt in der gleichen Betriebsstätte abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkSingleLanrFor0000(RuleContext rc, Patient patient) {
        // Collects the LANR of every BW_EK 0000 entry in the billing quarter into a set, so
        // repeated LANRs count once. For example, three 0000 entries with LANRs A, A and B give
        // the set {A, B} of size 2, so the rule returns true. With no 0000 entry the set is empty
        // and the result is false.
        return patient.getLeistungen(rc.billingQuartal).stream()
                .filter(sl -> Hzv.BW_EK.gnr("0000").equals(sl.getGnr()))
                .map(ScheinLeistung::getLanr)
                .collect(Collectors.toSet()).size() > 1;
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "0003", action = ActionType.UEBERPRUEFEN, name = "HzV EK Chronikerpauschale (0003) ohne entsprechende gesicherte Diagnose")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkChronikerWithoutDiagnose(RuleContext rc, Patient patient) {
        // True when 0003 is billed this quarter but hasDiagnose finds none of the codes from
        // ChronicCodeSets.joinChronicCodes() in the same quarter. Only the billing quarter is
        // checked, so a chronic diagnosis from an earlier quarter does not prevent the flag.
        return patient.hasLeistung(Hzv.BW_EK.gnr("0003"), rc.billingQuartal)
                && !patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "0003", action = ActionType.ENTFERNEN, name = "HzV EK Chronikerpauschale (0003) nur ein Mal im Behandlungsfall abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean removeDuplicateChroniker(RuleContext rc, Patient patient) {
        // Counts 0003 entries in the billing quarter. Exactly one is allowed: a count of 2 or more
        // returns true, while 0 or 1 returns false.
        return patient.getLeistungCount(Hzv.BW_EK.gnr("0003"), rc.billingQuartal) > 1;
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "0000", action = ActionType.NACHTRAGEN, name = "HzV EK Chronikerpauschale (0003) nur neben der Behandlungspauschale (0000) abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean chronikerRequiresBehandlung(RuleContext rc, Patient patient) {
        // Flags a 0003 billed without any 0000 in the same quarter. It is the reverse of
        // chronikerBillable, which requires 0000 to be present.
        return !patient.hasLeistung(Hzv.BW_EK.gnr("0000"), rc.billingQuartal)
                && patient.hasLeistung(Hzv.BW_EK.gnr("0003"), rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "0003", action = ActionType.NACHTRAGEN, name = "HzV EK Chronikerpauschale (0003) abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean chronikerBillable(RuleContext rc, Patient patient) {
        // leistung 0003 is not billable when submitting with 0004 or 0005 scheine
        if (patient.hasLeistung(Hzv.BW_EK.gnr("0004|0005"), rc.billingQuartal)) return false;
        // After the 0004/0005 exit above, all three must hold: 0000 is billed, 0003 is not yet
        // billed, and a chronic-code diagnosis exists in the billing quarter. Because an existing
        // 0003 makes the result false, this rule and removeDuplicateChroniker never both fire just
        // because 0003 is present.
        return patient.hasLeistung(Hzv.BW_EK.gnr("0000"), rc.billingQuartal)
                && !patient.hasLeistung(Hzv.BW_EK.gnr("0003"), rc.billingQuartal)
                && patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "0000", action = ActionType.UEBERPRUEFEN,
            name = "HzV EK gesicherte Diagnose zu Chronikerpauschale (0003) in Vorquartalen vorhanden, fehlt im aktuellen Quartal")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean diagnoseMissingInCurrentQuartal(RuleContext rc, Patient patient) {
        // Looks for a chronic diagnosis in the two previous quarters (quartalMinus1,
        // quartalMinus2), which is why AQ, VQ and VVQ are required. The rule fires only when that
        // diagnosis is absent in the billing quarter, 0000 is billed and 0003 is not. Example: a
        // chronic code in VQ, none in AQ, 0000 present and no 0003 gives true.
        return !patient.hasLeistung(Hzv.BW_EK.gnr("0003"), rc.billingQuartal)
                && patient.hasLeistung(Hzv.BW_EK.gnr("0000"), rc.billingQuartal)
                && patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, Arrays.asList(rc.quartalMinus1, rc.quartalMinus2))
                && !patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "0003", action = ActionType.ENTFERNEN, name = "HzV EK Chronikerpauschale (0003) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)")
    @RuleRequirement(Quartale.AQ)
    public static boolean chronikerOnlyByHausarzt(RuleContext rc, Patient patient) {
        // True when 0003 and a 0004 or 0005 code are both billed in the quarter, on any days.
        // chronikerBillable uses the same 0004|0005 test as its early exit, so the two rules
        // cannot both be true for one patient.
        return patient.hasLeistung(Hzv.BW_EK.gnr("0003"), rc.billingQuartal) &&
                patient.hasLeistung(Hzv.BW_EK.gnr("0004|0005"), rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "0004", action = ActionType.UEBERPRUEFEN, name = "HzV EK Vertreterpauschale (0004) muss nicht öfter als ein Mal im Behandlungsfall abgerechnet werden")
    @RuleRequirement(Quartale.AQ)
    public static boolean vertreterCountExceeded(RuleContext rc, Patient patient) {
        // Same count pattern as removeDuplicateChroniker, applied to 0004: two or more entries in
        // the billing quarter return true.
        return patient.getLeistungCount(Hzv.BW_EK.gnr("0004"), rc.billingQuartal) > 1;
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "0000", action = ActionType.UEBERPRUEFEN, name = "HzV EK Vertreterpauschale (0004) ohne Kennzeichnung Arzt-Patienten-Kontakt (0000)")
    @RuleRequirement(Quartale.AQ)
    public static boolean vertreterWithoutArztKontakt(RuleContext rc, Patient patient) {
        // True when 0004 is billed this quarter with no 0000 anywhere in the quarter. The dates of
        // the two codes are not compared.
        return patient.hasLeistung(Hzv.BW_EK.gnr("0004"), rc.billingQuartal)
                && !patient.hasLeistung(Hzv.BW_EK.gnr("0000"), rc.billingQuartal);
    }

    /**
     * Like every daily rule here, it receives the day to check. Both codes must be billed on that
     * same date; 0004 and 0005 on different days of the quarter do not match.
     */
    @Rule(hzv = Hzv.BW_EK, gnr = "0004", daily = true, action = ActionType.ENTFERNEN, name = "HzV EK Vertreterpauschale (0004) am Behandlungstag nicht neben Zielauftragspauschale (0005) abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean vertreterNotWithZielauftragSameDay(RuleContext rc, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BW_EK.gnr("0004"), rc.billingQuartal, date)
                && patient.hasLeistung(Hzv.BW_EK.gnr("0005"), rc.billingQuartal, date);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "0000", action = ActionType.UEBERPRUEFEN,
            name = "HzV EK Zielauftrag (0005) nicht neben der 0000 innerhalb der gleichen BAG, MVZ abrechenbar")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean zielauftragNotWithBagMvz(RuleContext rc, Patient patient) {
        // Needs four quarters of data because it checks 0000 in the three previous quarters as
        // well as in the billing quarter. It returns true only when 0000 appears in both spans and
        // 0005 is also billed this quarter. A 0000 only in the current quarter is not enough.
        return patient.hasLeistung(Hzv.BW_EK.gnr("0000"), rc.billingQuartal)
                && patient.hasLeistung(Hzv.BW_EK.gnr("0000"), Arrays.asList(rc.quartalMinus1, rc.quartalMinus2, rc.quartalMinus3))
                && patient.hasLeistung(Hzv.BW_EK.gnr("0005"), rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "0000", action = ActionType.UEBERPRUEFEN, name = "HzV EK Zielauftragspauschale (0005) ohne Kennzeichnung Arzt-Patienten-Kontakt (0000)")
    @RuleRequirement(Quartale.AQ)
    public static boolean zielauftragWithoutKontakt(RuleContext rc, Patient patient) {
        // Mirrors vertreterWithoutArztKontakt for 0005: 0005 is billed in the quarter, but 0000 is
        // not.
        return !patient.hasLeistung(Hzv.BW_EK.gnr("0000"), rc.billingQuartal)
                && patient.hasLeistung(Hzv.BW_EK.gnr("0005"), rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "01732", action = ActionType.ENTFERNEN, name = "HzV EK Gesundheitsvorsorgeuntersuchung (01732) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)")
    @RuleRequirement(Quartale.AQ)
    public static boolean gvuOnlyByHausarzt(RuleContext rc, Patient patient) {
        // Same pattern as chronikerOnlyByHausarzt for the contract form of 01732: it fires when
        // 01732 and a 0004 or 0005 code are both billed in the quarter.
        return patient.hasLeistung(Hzv.BW_EK.gnr("01732"), rc.billingQuartal)
                && patient.hasLeistung(Hzv.BW_EK.gnr("0004|0005"), rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "01732", action = ActionType.POTENTIAL, name = "HzV EK Gesundheitsvorsorgeuntersuchung (01732) alle zwei Jahre möglich")
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean gvuPotentialBiennial(RuleContext rc, Patient patient) {
        // A patient with a 0004 or 0005 code in the quarter is never offered this potential,
        // matching the removal rule gvuOnlyByHausarzt.
        if (patient.hasLeistung(Hzv.BW_EK.gnr("0004|0005"), rc.billingQuartal)) return false;
        // Two lookups cover the range from Quartal.getBisVorjahr: one for the contract form of
        // 01732 and one for the plain code 01732. An earlier 01732 in either form suppresses the
        // suggestion.
        if (patient.hasLeistung(Hzv.BW_EK.gnr("01732"), Quartal.getBisVorjahr(rc.billingQuartal))) return false;
        if (patient.hasLeistung("01732", Quartal.getBisVorjahr(rc.billingQuartal))) return false;
        // The hasLeistung check runs first, so getLeistung is only reached when a 0000 entry
        // exists in the billing quarter. The age is taken on that entry's date and must exceed 34
        // as an int. An age of 34 gives false and 35 gives true, which matches the 35-year limit
        // in gvuRemovedBeforeAge35.
        return patient.hasLeistung(Hzv.BW_EK.gnr("0000"), rc.billingQuartal)
                && patient.getAlterAnTag(patient.getLeistung(Hzv.BW_EK.gnr("0000"), 1L, rc.billingQuartal).getDatum()).intValue() > 34;
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "01732", daily = true, action = ActionType.ENTFERNEN, name = "HzV EK Gesundheitsvorsorgeuntersuchung (01732) erst ab einem Alter von 35 Jahren +1 Tag abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean gvuRemovedBeforeAge35(RuleContext rc, Patient patient, Date date) {
        // Checks the age on the day being examined, not on the day of the 0000 entry. An age of 34
        // on that date returns true, so the entry is flagged; from 35 on it returns false.
        return patient.hasLeistung(Hzv.BW_EK.gnr("01732"), rc.billingQuartal, date)
                && patient.getAlterAnTag(date).intValue() < 35;
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "01732", action = ActionType.ENTFERNEN, name = "HzV EK Gesundheitsvorsorgeuntersuchung (01732) nur ein Mal im Behandlungsfall abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean gvuOncePerCase(RuleContext rc, Patient patient) {
        // Same once-per-quarter count as the other OncePerCase rules: two or more 01732 entries
        // return true.
        return patient.getLeistungCount(Hzv.BW_EK.gnr("01732"), rc.billingQuartal) > 1;
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "01731", action = ActionType.POTENTIAL, name = "HzV EK Krebsvorsorge Mann (01731) möglich")
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean krebsvorsorgeMannPotential(RuleContext rc, Patient patient) {
        // The same three early exits as gvuPotentialBiennial, except that the history span comes
        // from Quartal.getBisJahresanfang rather than getBisVorjahr.
        if (patient.hasLeistung(Hzv.BW_EK.gnr("0004|0005"), rc.billingQuartal)) return false;
        if (patient.hasLeistung(Hzv.BW_EK.gnr("01731"), Quartal.getBisJahresanfang(rc.billingQuartal))) return false;
        if (patient.hasLeistung("01731", Quartal.getBisJahresanfang(rc.billingQuartal))) return false;
        // Requires a 0000 entry this quarter and an age above 44 on that entry's date, so 45 is
        // the first qualifying age. The patient's Geschlecht must equal "M" exactly; any other
        // value returns false.
        return patient.hasLeistung(Hzv.BW_EK.gnr("0000"), rc.billingQuartal)
                && patient.getAlterAnTag(patient.getLeistung(Hzv.BW_EK.gnr("0000"), 1L, rc.billingQuartal).getDatum()).intValue() > 44
                && patient.getGeschlecht().equals("M");
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "01731", daily = true, action = ActionType.ENTFERNEN, name = "HzV EK Krebsvorsorge Mann (01731) erst ab einem Alter von 45 Jahren +1 Tag abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkKrebsvorsorgeMannBeforeAge45(RuleContext rc, Patient patient, Date date) {
        // Day-level counterpart of the age test above: 01731 on a date when the patient's age is
        // 44 or less returns true.
        return patient.hasLeistung(Hzv.BW_EK.gnr("01731"), rc.billingQuartal, date)
                && patient.getAlterAnTag(date).intValue() < 45;
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "01731", action = ActionType.ENTFERNEN, name = "HzV EK Krebsvorsorge Mann (01731) nur bei Männern abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean krebsvorsorgeMannMaleOnly(RuleContext rc, Patient patient) {
        // Uses the same exact match on "M" as krebsvorsorgeMannPotential, so any Geschlecht value
        // other than "M" makes a billed 01731 return true.
        return patient.hasLeistung(Hzv.BW_EK.gnr("01731"), rc.billingQuartal)
                && !patient.getGeschlecht().equals("M");
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "01745", action = ActionType.POTENTIAL, name = "HzV EK Hautkrebsscreening ab 35 Jahren (01745) alle 2 Kalenderjahre möglich")
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean hautkrebsPotential(RuleContext rc, Patient patient) {
        // Same structure as gvuPotentialBiennial for 01745.
        if (patient.hasLeistung(Hzv.BW_EK.gnr("0004|0005"), rc.billingQuartal)) return false;
        if (patient.hasLeistung(Hzv.BW_EK.gnr("01745"), Quartal.getBisVorjahr(rc.billingQuartal))) return false;
        // The plain-code history check covers both 01745 and 01746, so an earlier 01746 also
        // blocks the suggestion. The contract-form check on the line above covers 01745 only.
        if (patient.hasLeistung("01745|01746", Quartal.getBisVorjahr(rc.billingQuartal))) return false;
        return patient.hasLeistung(Hzv.BW_EK.gnr("0000"), rc.billingQuartal)
                && patient.getAlterAnTag(patient.getLeistung(Hzv.BW_EK.gnr("0000"), 1L, rc.billingQuartal).getDatum()).intValue() > 34;
    }

    /**
     * Same day-level age test as gvuRemovedBeforeAge35, applied to 01745: an age of 34 on the
     * checked date returns true.
     */
    @Rule(hzv = Hzv.BW_EK, gnr = "01745", daily = true, action = ActionType.ENTFERNEN, name = "HzV EK Hautkrebsscreening (01745) erst ab einem Alter von 35 Jahren +1 Tag abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean hautkrebsBeforeAge35(RuleContext rc, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BW_EK.gnr("01745"), rc.billingQuartal, date) && patient.getAlterAnTag(date).intValue() < 35;
    }

    /**
     * The name contains {gnr}, and the method takes a gnr parameter. That code is passed to
     * hasLeistung as given, without Hzv.BW_EK.gnr, unlike the 0000 check beside it. The rule fires
     * when the patient has the contract-form 0000 and that plain code in the billing quarter.
     */
    @Rule(hzv = Hzv.BW_EK, action = ActionType.ENTFERNEN, name = "HzV EK {gnr} bei HzV Patienten nicht auf KV-Schein abrechenbar",
            gnr = "01611|01731|01732|01745|03220|03221|03360|03362|03321|33012|33042|35100|35110|89100A|89100B|89100R|89101A|89101B|89101R|89102A|89102B|89102R|89102V|89102W|89102X|89103A|89103B|89104A|89104B|89105A|89105B|89105R|89105V|89105W|89105X|89106A|89106B|89107A|89107B|89107R|89107V|89107W|89107X|89108A|89108B|89108R|89110A|89110B|89111|89112|89112Y|89113|89113A|89113B|89113V|89113W|89114|89115A|89115B|89115R|89115V|89115W|89115X|89116A|89116B|89116R|89117A|89117B|89118A|89118B|89119|89119R|89120|89120R|89120V|89120X|89121A|89121B|89121R|89122A|89122B|89122R|89122V|89122W|89122X|89123|89124A|89124B|89124R|89125A|89125B|89126A|89126B|89126V|89126W|89127A|89127B|89128A|89128B|89129A|89129B|89130V|89130W|89130X|89131A|89131B|89131R|89131Y|89132V|89132W|89132X|89133Y|89133V|89133W|89134V|89134W|89134X|89200A|89200B|89201A|89201B|89201R|89202A|89202B|89202R|89202V|89202W|89202X|89203A|89203B|89300A|89300B|89301A|89301B|89301V|89301W|89302|89302R|89303|89303R|89303Y|89400|89400R|89401A|89401B|89401V|89401W|89500A|89500B|89600A|89600B")
    @RuleRequirement(Quartale.AQ)
    public static boolean forbiddenOnKvScheinForHzv(RuleContext rc, Patient patient, String gnr) {
        return patient.hasLeistung(Hzv.BW_EK.gnr("0000"), rc.billingQuartal)
                && patient.hasLeistung(gnr, rc.billingQuartal);
    }

    /**
     * Two or more contract-form 33042 entries in the billing quarter return true.
     */
    @Rule(hzv = Hzv.BW_EK, gnr = "33042", action = ActionType.ENTFERNEN, name = "HzV EK abdominelle Sonographie (33042) nur ein Mal im Behandlungsfall abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean sonographieOncePerCase(RuleContext rc, Patient patient) {
        return patient.getLeistungCount(Hzv.BW_EK.gnr("33042"), rc.billingQuartal) > 1;
    }

    /**
     * Needs both 35100 and 35110 on the checked date; the same pair on separate days returns
     * false.
     */
    @Rule(hzv = Hzv.BW_EK, gnr = "35110", daily = true, action = ActionType.ENTFERNEN, name = "HzV EK differentialdiagnostische Klärung psychosomatischer Krankheitszustände (35100) am Behandlungstag nicht neben der verbalen Intervention bei psychosomatischen Krankheitszuständen (35110) abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean psychoDiagnosticSameDay(RuleContext rc, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BW_EK.gnr("35100"), rc.billingQuartal, date)
                && patient.hasLeistung(Hzv.BW_EK.gnr("35110"), rc.billingQuartal, date);
    }

    /**
     * Returns true once the count from getLeistungCountFromDate for 35110 and the date exceeds 3.
     * Example: four entries give 4 > 3, so true; three give false.
     */
    @Rule(hzv = Hzv.BW_EK, gnr = "35110", daily = true, action = ActionType.ENTFERNEN, name = "HzV EK verbale Intervention bei psychosomatischen Krankheitszuständen (35110) höchstens 3 Mal am Behandlungstag abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean verbalInterventionMaxThreeDaily(RuleContext rc, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BW_EK.gnr("35110"), rc.billingQuartal, date) > 3;
    }

    /**
     * The annotation's gnr uses a slash, not the pipe used elsewhere, and the method takes no gnr
     * parameter. The suggestion is skipped when either 35100 or 35110 is already billed, or when
     * 0000 is missing.
     */
    @Rule(hzv = Hzv.BW_EK, gnr = "35100/35110", action = ActionType.POTENTIAL, name = "HzV EK Leistungen der Richtlinie Psychotherapie (35100, 35110) bei 15 Minuten Gespräch, entsprechender Dokumentation möglich")
    @RuleRequirement(Quartale.AQ)
    public static boolean psychotherapyPotential(RuleContext rc, Patient patient) {
        if (patient.hasLeistung(Hzv.BW_EK.gnr("35100|35110"), rc.billingQuartal)) return false;
        if (!patient.hasLeistung(Hzv.BW_EK.gnr("0000"), rc.billingQuartal)) return false;
        // The F-code list here is repeated word for word in psychosomaticWithoutDiagnosis. Each
        // copy is separate, so a change to one does not change the other. The same "G" argument is
        // passed in both.
        return patient.hasDiagnoseBeginntMit("F32|F33|F34.1|F40|F41|F42|F43|F44|F45|F50|F51|F52|F60|F61|F62|F63|F64|F65|F66|F67|F68|F69|F90|F91|F92|F93|F94|F95|F96|F97|F98", "G", rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "35100|35110", action = ActionType.UEBERPRUEFEN, name = "HzV EK psychosomatische Leistunge ({gnr}) ohne leitliniengerechete Diagnose")
    @RuleRequirement(Quartale.AQ)
    public static boolean psychosomaticWithoutDiagnosis(RuleContext rc, Patient patient, String gnr) {
        // The gnr parameter is wrapped with Hzv.BW_EK.gnr before lookup, unlike
        // forbiddenOnKvScheinForHzv. True when that code is billed and no diagnosis in the F-code
        // list is found in the billing quarter.
        return patient.hasLeistung(Hzv.BW_EK.gnr(gnr), rc.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("F32|F33|F34.1|F40|F41|F42|F43|F44|F45|F50|F51|F52|F60|F61|F62|F63|F64|F65|F66|F67|F68|F69|F90|F91|F92|F93|F94|F95|F96|F97|F98", "G", rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "HIPST", action = ActionType.ENTFERNEN, name = "HzV EK Überprüfung des Impfstatus (HIPST) nur ein Mal innerhalb von 2 Kalenderjahren abrechenbar")
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean hipstOncePerTwoYears(RuleContext rc, Patient patient) {
        // Fires only when HIPST is billed in the current quarter and the count over the
        // Quartal.getBisVorjahr range is above 1. Example: a count of 2 over that range returns
        // true, and a count of 1 returns false.
        return patient.hasLeistung(Hzv.BW_EK.gnr("HIPST"), rc.billingQuartal)
                && patient.getLeistungCount(Hzv.BW_EK.gnr("HIPST"), Quartal.getBisVorjahr(rc.billingQuartal)) > 1;
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "HIPST", action = ActionType.POTENTIAL, name = "HzV EK Überprüfung des Impfstatus (HIPST) alle 2 Kalenderjahre möglich")
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean hipstPotential(RuleContext rc, Patient patient) {
        if (patient.hasLeistung(Hzv.BW_EK.gnr("0004|0005"), rc.billingQuartal)) return false;
        // After the 0004/0005 exit, a suggestion is made only when no HIPST appears over the
        // getBisVorjahr range and 0000 is billed this quarter.
        return !patient.hasLeistung(Hzv.BW_EK.gnr("HIPST"), Quartal.getBisVorjahr(rc.billingQuartal))
                && patient.hasLeistung(Hzv.BW_EK.gnr("0000"), rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "HIPST", action = ActionType.ENTFERNEN, name = "HzV EK Überprüfung des Impfstatus (HIPST) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)")
    @RuleRequirement(Quartale.AQ)
    public static boolean hipstOnlyByHausarzt(RuleContext rc, Patient patient) {
        // Same pattern as chronikerOnlyByHausarzt: HIPST together with a 0004 or 0005 code in the
        // quarter returns true.
        return patient.hasLeistung(Hzv.BW_EK.gnr("HIPST"), rc.billingQuartal)
                && patient.hasLeistung(Hzv.BW_EK.gnr("0004|0005"), rc.billingQuartal);
    }

    /**
     * Returns a code string instead of a boolean: null means no finding, otherwise the returned
     * code ("0000" or "0004") is the one the finding concerns.
     */
    @Rule(hzv = Hzv.BW_EK, action = ActionType.UEBERPRUEFEN, name = "HzV EK KV-Schein Pseudoziffer (88192, 88194) ohne HzV-Schein Betreuungspauschale (0000, 0004)")
    @RuleRequirement(Quartale.AQ)
    public static String pseudoziffernWithoutBetreuung(RuleContext rc, Patient patient) {
        // An existing contract-form 0000 or 0004 in the billing quarter ends the check with null
        // before the KV codes are examined.
        if (patient.hasLeistung(Hzv.BW_EK.gnr("0000|0004"), rc.billingQuartal)) return null;
        if (patient.hasLeistung("88192|88194", rc.billingQuartal)) {
            // 0000 is checked before 0004 in the two previous quarters, so if both appear, "0000"
            // wins. Example: 88192 this quarter and 0004 only in quartalMinus1 returns "0004".
            // With neither code in the history, the fallback below returns "0000".
            if (patient.hasLeistung(Hzv.BW_EK.gnr("0000"), Arrays.asList(rc.quartalMinus1, rc.quartalMinus2))) return "0000";
            if (patient.hasLeistung(Hzv.BW_EK.gnr("0004"), Arrays.asList(rc.quartalMinus1, rc.quartalMinus2))) return "0004";
            return "0000";
        }
        return null;
    }

    /**
     * Passes gnr through Hzv.BW_EK.gnr, so only the contract-form 88192 or 88194 triggers removal.
     * The plain KV codes are the ones that pseudoziffernWithoutBetreuung and
     * betreuungsarztMismatch look for.
     */
    @Rule(hzv = Hzv.BW_EK, gnr = "88192|88194", action = ActionType.ENTFERNEN, name = "HzV EK Kennzeichnungsziffer {gnr} nur im KV-Schein abrechenbar, nicht im HzV-Schein")
    @RuleRequirement(Quartale.AQ)
    public static boolean kennzeichnungsziffernOnlyKvSchein(RuleContext rc, Patient patient, String gnr) {
        return patient.hasLeistung(Hzv.BW_EK.gnr(gnr), rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "0000/0004", action = ActionType.UEBERPRUEFEN, name = "HzV EK lebenslange Arztnummern im HzV-Schein und im KV-Schein sollten der gleiche Betreuungsarzt sein")
    @RuleRequirement(Quartale.AQ)
    public static boolean betreuungsarztMismatch(RuleContext rc, Patient patient) {
        // Both early exits make sure each side has an entry, so the getLeistung calls below are
        // only reached when both codes exist in the quarter.
        if (!patient.hasLeistung(Hzv.BW_EK.gnr("0000|0004"), rc.billingQuartal)) return false;
        if (!patient.hasLeistung("88192|88194", rc.billingQuartal)) return false;
        // Compares the LANR of only the one entry each getLeistung call returns. Other 0000/0004
        // or 88192/88194 entries with different LANRs are not checked. Any difference between the
        // two compared LANRs returns true.
        return !patient.getLeistung(Hzv.BW_EK.gnr("0000|0004"), 1L, rc.billingQuartal).getLanr()
                .equals(patient.getLeistung("88192|88194", 1L, rc.billingQuartal).getLanr());
    }

    /**
     * The annotation has no hzv value, and the gnr pattern 0300* matches the prefix test on "0300"
     * in the body.
     */
    @Rule(gnr = "0300*", action = ActionType.ENTFERNEN, name = "HzV EK Doppelabrechnung von Betreuungspauschale (0000, 0004) im HzV-Schein und Versichertenpauschale (0300*) im KV-Schein ausgeschlossen")
    @RuleRequirement(Quartale.AQ)
    public static boolean doppelabrechnungVersichertenpauschale(RuleContext rc, Patient patient) {
        // Exemption checked first: when some code starting with 03008 or 04008 and some code
        // starting with 88196 are both present, the result is false whatever else is billed.
        // Example: 03008 with 0000 and no 88196 passes this exemption and then returns true below,
        // because 03008 also starts with 0300.
        if (patient.hasLeistungBeginntMit("03008|04008", rc.billingQuartal) && patient.hasLeistungBeginntMit("88196", rc.billingQuartal)) return false;
        return patient.hasLeistung(Hzv.BW_EK.gnr("0000|0004"), rc.billingQuartal) && patient.hasLeistungBeginntMit("0300", rc.billingQuartal);
    }

    /**
     * Its gnr list is identical to the one in forbiddenKvBilling, but each rule keeps its own
     * copy, so an edit to one does not change the other. Here the code is looked up in its
     * contract form through Hzv.BW_EK.gnr.
     */
    @Rule(hzv = Hzv.BW_EK, action = ActionType.ENTFERNEN, name = "HzV EK {gnr} bei HzV eingeschriebenen Patienten nicht zu Lasten der HzV-Abrechnung abrechenbar",
            gnr = "32025|32026|32027|32030|32031|32032|32035|32036|32037|32038|32039|32040|32041|32042|32045|32046|32047|32050|32051|32052|32055|32056|32057|32058|32059|32060|32061|32062|32063|32064|32065|32066|32067|32068|32069|32070|32071|32072|32073|32074|32075|32076|32077|32078|32079|32081|32082|32083|32084|32085|32086|32087|32089|32092|32094|32101|32103|32104|32105|32106|32107|32110|32111|32112|32113|32114|32115|32116|32117|32120|32121|32122|32123|32124|32125|32880|32881|32882")
    @RuleRequirement(Quartale.AQ)
    public static boolean forbiddenHzvBilling(RuleContext rc, Patient patient, String gnr) {
        return patient.hasLeistung(Hzv.BW_EK.gnr("0000"), rc.billingQuartal)
                && patient.hasLeistung(Hzv.BW_EK.gnr(gnr), rc.billingQuartal);
    }

    /**
     * Counterpart of forbiddenHzvBilling with no hzv value in the annotation. The gnr is checked
     * as a plain code, while 0000 is still looked up in its contract form.
     */
    @Rule(action = ActionType.ENTFERNEN, name = "HzV EK {gnr} bei HzV eingeschriebenen Patienten nicht zu Lasten der KV-Abrechnung abrechenbar",
            gnr = "32025|32026|32027|32030|32031|32032|32035|32036|32037|32038|32039|32040|32041|32042|32045|32046|32047|32050|32051|32052|32055|32056|32057|32058|32059|32060|32061|32062|32063|32064|32065|32066|32067|32068|32069|32070|32071|32072|32073|32074|32075|32076|32077|32078|32079|32081|32082|32083|32084|32085|32086|32087|32089|32092|32094|32101|32103|32104|32105|32106|32107|32110|32111|32112|32113|32114|32115|32116|32117|32120|32121|32122|32123|32124|32125|32880|32881|32882")
    @RuleRequirement(Quartale.AQ)
    public static boolean forbiddenKvBilling(RuleContext rc, Patient patient, String gnr) {
        return patient.hasLeistung(Hzv.BW_EK.gnr("0000"), rc.billingQuartal)
                && patient.hasLeistung(gnr, rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "0000", action = ActionType.UEBERPRUEFEN,
            name = "HzV EK gesicherte palliative Diagnose Z51.5 im Vorquartal vorhanden, fehlt im aktuellen Quartal")
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean palliativeDiagnosisMissing(RuleContext rc, Patient patient) {
        // Needs AQ and VQ only: Z51.5 in quartalMinus1 but not in the billing quarter, with 0000
        // billed this quarter.
        return patient.hasLeistung(Hzv.BW_EK.gnr("0000"), rc.billingQuartal)
                && !patient.hasDiagnose("Z51.5", true, rc.billingQuartal)
                && patient.hasDiagnose("Z51.5", true, rc.quartalMinus1);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56609", action = ActionType.ENTFERNEN, name = "HzV EK Modul Diabetesleber (56609) nur ein Mal im Kalenderjahr abrechenbar")
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean diabetesleberOncePerYear(RuleContext rc, Patient patient) {
        // Counts 56609 over the Quartal.getBisJahresanfang span rather than one quarter. A count
        // of 2 or more returns true even when none of them is in the billing quarter, unlike
        // lutsOncePerYear.
        return patient.getLeistungCount(Hzv.BW_EK.gnr("56609"), Quartal.getBisJahresanfang(rc.billingQuartal)) > 1;
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56610", action = ActionType.ENTFERNEN, name = "HzV EK Modul Diabetesleber (56609) im Behandlungsfall nicht neben Modul Diabetesleber Nachsorge (56610) abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean diabetesleberNachsorgeWithFrueh(RuleContext rc, Patient patient) {
        // True when both module codes are billed in the billing quarter. The earlier quarters
        // named in nothing here are not checked.
        return patient.hasLeistung(Hzv.BW_EK.gnr("56609"), rc.billingQuartal)
                && patient.hasLeistung(Hzv.BW_EK.gnr("56610"), rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56609", action = ActionType.ENTFERNEN, name = "HzV EK Modul Diabetesleber (56609) ist nur durch Betreuarzt abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean diabetesleberOnlyBetreuer(RuleContext rc, Patient patient) {
        // Having 0000 in the quarter is what passes this check. Without it, any billed 56609
        // returns true. The same two-line pattern repeats in the other OnlyBetreuer rules below
        // for codes 56610 to 56618.
        if (patient.hasLeistung(Hzv.BW_EK.gnr("0000"), rc.billingQuartal)) return false;
        return patient.hasLeistung(Hzv.BW_EK.gnr("56609"), rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56610", action = ActionType.ENTFERNEN, name = "HzV EK Modul Diabetesleber Nachsorge (56610) nur ein Mal im Behandlungsfall abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean diabetesleberNachsorgeOncePerCase(RuleContext rc, Patient patient) {
        // Two or more 56610 entries in the billing quarter return true.
        return patient.getLeistungCount(Hzv.BW_EK.gnr("56610"), rc.billingQuartal) > 1;
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56610", action = ActionType.POTENTIAL, name = "HzV EK Modul Diabetesleber Nachsorge (56610) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung Diabetesleber (56609) möglich")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean diabetesleberNachsorgePotential(RuleContext rc, Patient patient) {
        if (patient.hasLeistung(Hzv.BW_EK.gnr("0004|0005"), rc.billingQuartal)) return false;
        if (patient.hasLeistung(Hzv.BW_EK.gnr("56610"), rc.billingQuartal)) return false;
        if (patient.hasLeistung(Hzv.BW_EK.gnr("56609"), rc.billingQuartal)) return false;
        // Requires 56609 in one of the four previous quarters; 56609 in the current quarter has
        // already returned false above. Fewer than two 56610 entries in the three previous
        // quarters are allowed. Example: one 56610 in VQ gives 1 < 2, so true; 56610 in VQ and VVQ
        // gives false.
        return patient.hasLeistung(Hzv.BW_EK.gnr("56609"), Arrays.asList(rc.quartalMinus1, rc.quartalMinus2, rc.quartalMinus3, rc.quartalMinus4))
                && patient.getLeistungCount(Hzv.BW_EK.gnr("56610"), Arrays.asList(rc.quartalMinus1, rc.quartalMinus2, rc.quartalMinus3)) < 2;
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56611", action = ActionType.ENTFERNEN, name = "HzV EK Modul LUTS (56611) nur ein Mal im Kalenderjahr abrechenbar")
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean lutsOncePerYear(RuleContext rc, Patient patient) {
        // Unlike the other once-per-year rules, this one also needs 56611 in the billing quarter,
        // so earlier duplicates alone do not trigger it.
        return patient.hasLeistung(Hzv.BW_EK.gnr("56611"), rc.billingQuartal)
                && patient.getLeistungCount(Hzv.BW_EK.gnr("56611"), Quartal.getBisJahresanfang(rc.billingQuartal)) > 1;
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56611", action = ActionType.ENTFERNEN, name = "HzV EK Modul LUTS (56611) im Behandlungsfall nicht neben Modul LUTS Nachsorge (56612) abrechenbar")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean lutsWithNachsorge(RuleContext rc, Patient patient) {
        // Besides 56612 and 56611 in the billing quarter, it also needs 56611 in one of the three
        // previous quarters. That earlier check is why four quarters are required.
        return patient.hasLeistung(Hzv.BW_EK.gnr("56612"), rc.billingQuartal)
                && patient.hasLeistung(Hzv.BW_EK.gnr("56611"), rc.billingQuartal)
                && patient.hasLeistung(Hzv.BW_EK.gnr("56611"), Arrays.asList(rc.quartalMinus1, rc.quartalMinus2, rc.quartalMinus3));
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56612", action = ActionType.ENTFERNEN, name = "HzV EK Modul LUTS Nachsorge (56612) nur ein Mal im Behandlungsfall abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean lutsNachsorgeOncePerCase(RuleContext rc, Patient patient) {
        // Two or more 56612 entries in the billing quarter return true.
        return patient.getLeistungCount(Hzv.BW_EK.gnr("56612"), rc.billingQuartal) > 1;
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56612", action = ActionType.POTENTIAL, name = "HzV EK Modul LUTS Nachsorge (56612) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung LUTS (56611) möglich")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean lutsNachsorgePotential(RuleContext rc, Patient patient) {
        if (patient.hasLeistung(Hzv.BW_EK.gnr("0004|0005"), rc.billingQuartal)) return false;
        if (patient.hasLeistung(Hzv.BW_EK.gnr("56612"), rc.billingQuartal)) return false;
        // Only the three previous quarters are searched for 56611, and the 56612 count over the
        // same quarters must be below 2. Unlike diabetesleberNachsorgePotential, a 56611 in the
        // current quarter does not cause an early exit.
        return patient.hasLeistung(Hzv.BW_EK.gnr("56611"), Arrays.asList(rc.quartalMinus1, rc.quartalMinus2, rc.quartalMinus3))
                && patient.getLeistungCount(Hzv.BW_EK.gnr("56612"), Arrays.asList(rc.quartalMinus1, rc.quartalMinus2, rc.quartalMinus3)) < 2;
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56612", action = ActionType.ENTFERNEN, name = "HzV EK Modul LUTS Nachsorge (56612) höchstens 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung LUTS (56611) abrechenbar")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean lutsNachsorgeMaxTwo(RuleContext rc, Patient patient) {
        // Fires when 56612 is billed now and at least two 56612 entries appear in the three
        // previous quarters, which would make this one the third.
        return patient.hasLeistung(Hzv.BW_EK.gnr("56612"), rc.billingQuartal)
                && patient.getLeistungCount(Hzv.BW_EK.gnr("56612"), Arrays.asList(rc.quartalMinus1, rc.quartalMinus2, rc.quartalMinus3)) > 1;
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56613", action = ActionType.ENTFERNEN, name = "HzV EK Modul Diabetische Neuropathie (56613) nur ein Mal im Kalenderjahr abrechenbar")
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean neuropathieOncePerYear(RuleContext rc, Patient patient) {
        // Same span count as diabetesleberOncePerYear: two or more 56613 entries since the
        // getBisJahresanfang start return true.
        return patient.getLeistungCount(Hzv.BW_EK.gnr("56613"), Quartal.getBisJahresanfang(rc.billingQuartal)) > 1;
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56614", action = ActionType.ENTFERNEN, name = "HzV EK Modul Diabetische Neuropathie (56613) im Behandlungsfall nicht neben Modul Diabetische Neuropathie Nachsorge (56614) abrechenbar")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean neuropathieWithNachsorge(RuleContext rc, Patient patient) {
        // Only the billing quarter is checked, even though the annotation asks for four quarters
        // of data.
        return patient.hasLeistung(Hzv.BW_EK.gnr("56613"), rc.billingQuartal)
                && patient.hasLeistung(Hzv.BW_EK.gnr("56614"), rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56614", action = ActionType.ENTFERNEN, name = "HzV EK Modul Diabetische Neuropathie Nachsorge (56614) nur ein Mal im Behandlungsfall abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean neuropathieNachsorgeOncePerCase(RuleContext rc, Patient patient) {
        // Two or more 56614 entries in the billing quarter return true.
        return patient.getLeistungCount(Hzv.BW_EK.gnr("56614"), rc.billingQuartal) > 1;
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56614", action = ActionType.POTENTIAL, name = "HzV EK Modul Diabetische Neuropathie Nachsorge (56614) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung Diabetische Neuropathie (56613) möglich")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean neuropathieNachsorgePotential(RuleContext rc, Patient patient) {
        if (patient.hasLeistung(Hzv.BW_EK.gnr("0004|0005"), rc.billingQuartal)) return false;
        if (patient.hasLeistung(Hzv.BW_EK.gnr("56614"), rc.billingQuartal)) return false;
        // The 56613 search includes the billing quarter as well as the four previous quarters. The
        // 56614 count covers only the three previous quarters and must stay below 2.
        return patient.hasLeistung(Hzv.BW_EK.gnr("56613"), Arrays.asList(rc.billingQuartal, rc.quartalMinus1, rc.quartalMinus2, rc.quartalMinus3, rc.quartalMinus4))
                && patient.getLeistungCount(Hzv.BW_EK.gnr("56614"), Arrays.asList(rc.quartalMinus1, rc.quartalMinus2, rc.quartalMinus3)) < 2;
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56615", action = ActionType.ENTFERNEN, name = "HzV EK Modul pAVK (56615) nur ein Mal im Kalenderjahr abrechenbar")
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean pavkOncePerYear(RuleContext rc, Patient patient) {
        // Two or more 56615 entries over the getBisJahresanfang span return true.
        return patient.getLeistungCount(Hzv.BW_EK.gnr("56615"), Quartal.getBisJahresanfang(rc.billingQuartal)) > 1;
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56616", action = ActionType.ENTFERNEN, name = "HzV EK Modul pAVK (56615) im Behandlungsfall nicht neben Modul pAVK Nachsorge (56616) abrechenbar")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean pavkWithNachsorge(RuleContext rc, Patient patient) {
        // Both 56615 and 56616 in the billing quarter; earlier quarters are not read.
        return patient.hasLeistung(Hzv.BW_EK.gnr("56615"), rc.billingQuartal)
                && patient.hasLeistung(Hzv.BW_EK.gnr("56616"), rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56616", action = ActionType.ENTFERNEN, name = "HzV EK Modul pAVK Nachsorge (56616) nur ein Mal im Behandlungsfall abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean pavkNachsorgeOncePerCase(RuleContext rc, Patient patient) {
        // Two or more 56616 entries in the billing quarter return true.
        return patient.getLeistungCount(Hzv.BW_EK.gnr("56616"), rc.billingQuartal) > 1;
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56616", action = ActionType.POTENTIAL, name = "HzV EK Modul pAVK Nachsorge (56616) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung pAVK (56615) möglich")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean pavkNachsorgePotential(RuleContext rc, Patient patient) {
        if (patient.hasLeistung(Hzv.BW_EK.gnr("0004|0005"), rc.billingQuartal)) return false;
        if (patient.hasLeistung(Hzv.BW_EK.gnr("56616"), rc.billingQuartal)) return false;
        // Same shape as neuropathieNachsorgePotential: 56615 in the current or four previous
        // quarters, and fewer than two 56616 entries in the three previous quarters.
        return patient.hasLeistung(Hzv.BW_EK.gnr("56615"), Arrays.asList(rc.billingQuartal, rc.quartalMinus1, rc.quartalMinus2, rc.quartalMinus3, rc.quartalMinus4))
                && patient.getLeistungCount(Hzv.BW_EK.gnr("56616"), Arrays.asList(rc.quartalMinus1, rc.quartalMinus2, rc.quartalMinus3)) < 2;
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56617", action = ActionType.ENTFERNEN, name = "HzV EK Modul Chronische Nierenkrankheit (56617) nur ein Mal im Kalenderjahr abrechenbar")
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean nierenOncePerYear(RuleContext rc, Patient patient) {
        // Two or more 56617 entries over the getBisJahresanfang span return true.
        return patient.getLeistungCount(Hzv.BW_EK.gnr("56617"), Quartal.getBisJahresanfang(rc.billingQuartal)) > 1;
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56618", action = ActionType.ENTFERNEN, name = "HzV EK Modul Chronische Nierenkrankheit (56617) im Behandlungsfall nicht neben Modul Chronische Nierenkrankheit Nachsorge (56618) abrechenbar")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean nierenWithNachsorge(RuleContext rc, Patient patient) {
        // Both 56617 and 56618 in the billing quarter; earlier quarters are not read.
        return patient.hasLeistung(Hzv.BW_EK.gnr("56617"), rc.billingQuartal)
                && patient.hasLeistung(Hzv.BW_EK.gnr("56618"), rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56618", action = ActionType.ENTFERNEN, name = "HzV EK Modul Chronische Nierenkrankheit Nachsorge (56618) nur ein Mal im Behandlungsfall abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean nierenNachsorgeOncePerCase(RuleContext rc, Patient patient) {
        // Two or more 56618 entries in the billing quarter return true.
        return patient.getLeistungCount(Hzv.BW_EK.gnr("56618"), rc.billingQuartal) > 1;
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56618", action = ActionType.POTENTIAL, name = "HzV EK Modul Chronische Nierenkrankheit Nachsorge (56618) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung Chronische Nierenkrankheit (56617) möglich")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean nierenNachsorgePotential(RuleContext rc, Patient patient) {
        if (patient.hasLeistung(Hzv.BW_EK.gnr("0004|0005"), rc.billingQuartal)) return false;
        if (patient.hasLeistung(Hzv.BW_EK.gnr("56618"), rc.billingQuartal)) return false;
        // Same shape as neuropathieNachsorgePotential, applied to 56617 and 56618.
        return patient.hasLeistung(Hzv.BW_EK.gnr("56617"), Arrays.asList(rc.billingQuartal, rc.quartalMinus1, rc.quartalMinus2, rc.quartalMinus3, rc.quartalMinus4))
                && patient.getLeistungCount(Hzv.BW_EK.gnr("56618"), Arrays.asList(rc.quartalMinus1, rc.quartalMinus2, rc.quartalMinus3)) < 2;
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56610", action = ActionType.ENTFERNEN, name = "HzV EK Modul Diabetesleber Nachsorge (56610) ist nur durch Betreuarzt abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean diabetesleberNachsorgeOnlyBetreuer(RuleContext rc, Patient patient) {
        // Same pattern as diabetesleberOnlyBetreuer: a billed 56610 with no 0000 in the quarter
        // returns true.
        if (patient.hasLeistung(Hzv.BW_EK.gnr("0000"), rc.billingQuartal)) return false;
        return patient.hasLeistung(Hzv.BW_EK.gnr("56610"), rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56611", action = ActionType.ENTFERNEN, name = "HzV EK Modul LUTS (56611) ist nur durch Betreuarzt abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean lutsOnlyBetreuer(RuleContext rc, Patient patient) {
        // Same pattern: a billed 56611 with no 0000 in the quarter returns true.
        if (patient.hasLeistung(Hzv.BW_EK.gnr("0000"), rc.billingQuartal)) return false;
        return patient.hasLeistung(Hzv.BW_EK.gnr("56611"), rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56612", action = ActionType.ENTFERNEN, name = "HzV EK Modul LUTS Nachsorge (56612) ist nur durch Betreuarzt abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean lutsNachsorgeOnlyBetreuer(RuleContext rc, Patient patient) {
        // Same pattern: a billed 56612 with no 0000 in the quarter returns true.
        if (patient.hasLeistung(Hzv.BW_EK.gnr("0000"), rc.billingQuartal)) return false;
        return patient.hasLeistung(Hzv.BW_EK.gnr("56612"), rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56613", action = ActionType.ENTFERNEN, name = "HzV EK Modul Diabetische Neuropathie (56613) ist nur durch Betreuarzt abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean neuropathieOnlyBetreuer(RuleContext rc, Patient patient) {
        // Same pattern: a billed 56613 with no 0000 in the quarter returns true.
        if (patient.hasLeistung(Hzv.BW_EK.gnr("0000"), rc.billingQuartal)) return false;
        return patient.hasLeistung(Hzv.BW_EK.gnr("56613"), rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56614", action = ActionType.ENTFERNEN, name = "HzV EK Modul Diabetische Neuropathie Nachsorge (56614) ist nur durch Betreuarzt abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean neuropathieNachsorgeOnlyBetreuer(RuleContext rc, Patient patient) {
        // Same pattern: a billed 56614 with no 0000 in the quarter returns true.
        if (patient.hasLeistung(Hzv.BW_EK.gnr("0000"), rc.billingQuartal)) return false;
        return patient.hasLeistung(Hzv.BW_EK.gnr("56614"), rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56615", action = ActionType.ENTFERNEN, name = "HzV EK Modul pAVK (56615) ist nur durch Betreuarzt abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean pavkOnlyBetreuer(RuleContext rc, Patient patient) {
        // Same pattern: a billed 56615 with no 0000 in the quarter returns true.
        if (patient.hasLeistung(Hzv.BW_EK.gnr("0000"), rc.billingQuartal)) return false;
        return patient.hasLeistung(Hzv.BW_EK.gnr("56615"), rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56616", action = ActionType.ENTFERNEN, name = "HzV EK Modul pAVK Nachsorge (56616) ist nur durch Betreuarzt abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean pavkNachsorgeOnlyBetreuer(RuleContext rc, Patient patient) {
        // Same pattern: a billed 56616 with no 0000 in the quarter returns true.
        if (patient.hasLeistung(Hzv.BW_EK.gnr("0000"), rc.billingQuartal)) return false;
        return patient.hasLeistung(Hzv.BW_EK.gnr("56616"), rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56617", action = ActionType.ENTFERNEN, name = "HzV EK Modul Chronische Nierenkrankheit (56617) ist nur durch Betreuarzt abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean nierenOnlyBetreuer(RuleContext rc, Patient patient) {
        // Same pattern: a billed 56617 with no 0000 in the quarter returns true.
        if (patient.hasLeistung(Hzv.BW_EK.gnr("0000"), rc.billingQuartal)) return false;
        return patient.hasLeistung(Hzv.BW_EK.gnr("56617"), rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56618", action = ActionType.ENTFERNEN, name = "HzV EK Modul Chronische Nierenkrankheit Nachsorge (56618) ist nur durch Betreuarzt abrechenbar")
    @RuleRequirement(Quartale.AQ)
    public static boolean nierenNachsorgeOnlyBetreuer(RuleContext rc, Patient patient) {
        // Same pattern: a billed 56618 with no 0000 in the quarter returns true.
        if (patient.hasLeistung(Hzv.BW_EK.gnr("0000"), rc.billingQuartal)) return false;
        return patient.hasLeistung(Hzv.BW_EK.gnr("56618"), rc.billingQuartal);
    }

    @Rule(hzv = Hzv.BW_EK, gnr = "56609", action = ActionType.POTENTIAL, name = "HzV EK Modul Diabetesleber (56609) möglich, da entsprechende gesicherte Diagnose vorhanden ist")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean diabetesleberPotential(RuleContext rc, Patient patient) {
        if (patient.hasLeistung(Hzv.BW_EK.gnr("0004|0005"), rc.billingQuartal)) return false;
        if (patient.hasLeistung(Hzv.BW_EK.gnr("56609"), rc.billingQuartal)) return false;
        // A K77.8 diagnosis with the "G" argument anywhere in the five quarters (current plus four
        // previous) rules the suggestion out. This check runs before the diabetes check.
        if (patient.hasDiagnose("K77.8", "G", Arrays.asList(rc.billingQuartal, rc.quartalMinus1, rc.quartalMinus2, rc.quartalMinus3, rc.quartalMinus4))) return false;
        // Suggests 56609 when any diagnosis matching the E10 to E14 list with "G" appears in the
        // same five quarters. A 0000 entry is not required by this rule.
        return patient.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14", "G", Arrays.asList(rc.billingQuartal, rc.quartalMinus1, rc.quartalMinus2, rc.quartalMinus3, rc.quartalMinus4));
    }

    /**
     * Takes an Action argument and writes to it, unlike the boolean rules above. The annotation
     * has no hzv value.
     */
    @Rule(gnr = "01480", action = ActionType.POTENTIAL, name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich")
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean organDonationAdvicePotential(RuleContext rc, Patient patient, Action action) {
        // Returns false for a patient the context treats as an HzV patient in the billing quarter.
        // Only the remaining patients continue, and they still need a contract-form 0000 entry,
        // checked on the next line.
        if (rc.isHzvPatientInBillingQuartal(patient)) return false;
        if (!patient.hasLeistung(Hzv.BW_EK.gnr("0000"), rc.billingQuartal)) return false;
        // Runs before the final condition, so the action receives an APK built from the 0000 entry
        // even when the method then returns false. Moving this line below the return check would
        // change that.
        action.setAPK(new APK(patient.getLeistung(Hzv.BW_EK.gnr("0000"), 1L, rc.billingQuartal)));
        // The age is taken at new Date(), the current date when the rule runs, not on any service
        // date. It must exceed 13 as an int, so 14 is the first qualifying age. An earlier plain
        // 01480 over the getBisVorjahr span blocks the suggestion.
        return !patient.hasLeistung("01480", Quartal.getBisVorjahr(rc.billingQuartal)) && patient.getAlterAnTag(new Date()).intValue() > 13;
    }

}
