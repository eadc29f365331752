/*
 * Checks one patient's billing data against the HE_EK contract, finding services to remove,
 * review, add or suggest. Two @RulePrerequisite methods test the KV and the patient's IK, HzV
 * status and contract; the @Rule methods then query the Patient through hasLeistung,
 * getLeistungCount and the diagnosis lookups. Each query names a window built from RuleContext:
 * billingQuartal alone, quartalMinus1 to quartalMinus3, or the ranges from Quartal.getBisVorjahr
 * and Quartal.getBisJahresanfang. Rules that take a Date are marked daily = true and test one
 * service day. The only shared state is two static code lists, and the Action-taking rules attach
 * an APK to the Action they receive.
 */
package com.bellano.kvdt.optimizer.rules.hzv.bahnbkk;

import com.bellano.kvdt.importer.ContainerType;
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
import com.bellano.kvdt.optimizer.misc.LeistungPredicates;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Rules for the HE_EK contract. Each public static method is a rule or prerequisite picked up by
 * its annotation; a true return, or a non-null String, is a finding.
 */
@Rules(RuleCategory.HZV)
public class HzvEkRules {

	/**
	 * Pipe-separated IK list passed whole to p.hasIk in isHessenEkPatient, so adding or removing
	 * an entry changes which patients pass that prerequisite. Entries use the same "|" separator
	 * as the code lists given to gnr and hasDiagnoseBeginntMit, and a stray space or missing
	 * separator would merge or split entries.
	 */
	private static final String ikNumbers = "100167999|100169991|100171007|100175502|100180008|100186801|100189290|100189303|100189450|100189483|100189688|100220404|100323282|100567993|100569995|100571001|100575506|100580002|100586805|100589294|100589307|100589454|100589487|100589682|100723572|100821753|100967997|100969999|100971005|100975500|100980006|100986809|100989298|100989301|100989458|100989481|100989686|101120677|101367993|101369995|101371001|101375506|101380002|101386805|101389294|101389307|101389454|101389487|101389682|101520103|101520147|101520352|101520363|101520454|101520900|101532301|101560000|101566701|101566745|101566790|101566814|101566825|101566858|101567995|101568008|101569997|101570104|101571003|101575508|101578000|101579001|101579216|101580004|101585065|101586807|101589296|101589309|101589412|101589456|101589478|101589489|101589684|101592235|101592612|101767997|101769999|101771005|101775500|101780006|101786809|101789298|101789301|101789458|101789481|101789686|101829081|101829092|101921299|101922837|101922859|101930724|101939006|102022237|102023626|102030340|102121738|102121830|102122136|102122307|102122318|102122329|102122363|102122385|102122432|102122465|102129849|102129850|102171012|102171023|102171432|102171864|102178509|102222525|102400510|102422162|102800499|103067994|103069996|103071002|103075507|103080003|103086806|103089295|103089308|103089455|103089488|103089683|103170002|103467998|103469990|103471006|103475501|103480007|103486800|103489299|103489302|103489459|103489482|103489687|103524054|103525475|103526283|103527616|103724330|103728301|104067996|104069998|104071004|104075509|104080005|104086808|104089297|104089300|104089457|104089480|104089685|104123437|104124029|104131368|104136911|104224601|104224612|104224725|104226987|104228477|104232360|104232371|104239915|104239926|104291260|104525068|104525080|104526387|104527231|104621624|104621748|104623125|104624400|104625376|104625695|104625708|104625719|104625764|104625946|104629508|104629699|104926508|104926520|104927053|104927064|104927554|104940005|104978011|105067999|105069991|105071007|105075502|105080008|105086801|105089290|105089303|105089450|105089688|105167990|105169992|105171008|105175503|105180009|105186802|105189291|105189304|105189451|105189689|105230087|105230098|105320805|105323535|105328426|105328437|105328448|105328459|105330204|105330215|105330226|105330453|105429872|105430056|105430114|105430249|105430250|105430307|105430396|105430409|105430498|105530320|105530342|105723356|105730037|105830016|105830528|105830540|105830608|105836717|105921210|106020655|106023705|106029734|106029803|106029814|106029825|106029836|106267993|106269995|106271001|106275506|106280002|106286805|106289294|106289307|106289454|106289487|106289682|106367994|106369996|106371002|106375507|106380003|106386806|106389295|106389308|106389455|106389683|106467995|106469997|106471003|106475508|106480004|106486807|106489296|106489309|106489456|106489489|106489684|106531799|106567996|106569998|106571004|106575509|106580005|106586808|106589297|106589300|106589457|106589480|106589685|106767998|106769990|106771006|106775501|106780007|106786800|106789299|106789302|106789459|106789482|106789687|107267995|107269997|107271003|107275508|107280004|107286807|107289296|107289309|107289456|107289489|107289684|107367996|107369998|107371004|107375509|107380005|107386808|107389297|107389300|107389457|107389480|107389685|107531940|107535396|107535409|107536295|107629981|107629992|107720471|107723178|107829712|107829723|107867991|107869993|107871009|107875504|107880000|107886803|107889292|107889305|107889452|107889485|107889680|107923615|107929713|108035770|108067995|108069997|108071003|108075508|108079808|108080004|108086807|108089296|108089309|108089456|108089489|108089684|108220764|108221468|108353709|108367998|108369990|108371006|108375501|108380007|108386800|108389299|108389302|108389459|108389482|108389687|108423714|108429311|108429333|108429344|108429355|108429366|108431963|108431996|108432009|108432429|108433077|108433102|108433135|108433146|108433157|108433168|108433179|108433180|108433191|108433237|108433692|108434329|108434341|108434363|108434706|108436639|108436753|108491341|108491454|108491671|108532512|108532863|108537276|108537301|108537334|108537915|108537926|108538288|108538299|108632773|108633525|108633536|108729553|108732809|108733309|108733310|108733467|108734300|108734333|108734710|108734812|108734890|108736643|108736701|108736767|108737553|108737597|108737962|108737973|108738202|108738224|108738510|108738543|108738623|108738656|108739474|108821362|108828757|108828768|108833516|108891528|108891573|108891686|108933573|108933619|108933653|108938681|108938716|108938738|108938772|108938794|108938829|108939409|108939410|109023665|109129662|109132565|109132598|109132656|109132725|109138834|109138878|109139915|109139926|109367990|109369992|109371008|109375503|109380009|109386802|109389291|109389304|109389451|109389689|109521270|109528825|109528836|109530670|109530885|109530896|109530921|109530998|109531034|109531056|109531067|109531089|109531261|109531330|109532353|109532386|109538031|109567992|109569994|109571000|109575505|109580001|109580012|109586804|109589293|109589306|109589453|109589486|109589681|109720750|109721341|109723490|109723582|109723888|109728257|109767994|109769996|109771002|109775507|109780003|109786806|109789295|109789308|109789455|109789488|109789683|109920810|109920821|109920832|109920843|109920854|109920865|109921296|109931937|109932095|109932108|109932119|109932120|109932131|109932186|109932197|109932222|109932346|109934985|109934996|109936590|109939003|109939014|109939025|109939036|109939047|109939058|109939069|109939070|109939081|109939092|109939105|109939116|109939127|109939138|109939149|109939150|109939161|109939172|109939183|109939194|109939207|109939218|109939229|109991291|109991304";

	/**
	 * Diagnosis prefixes, not full codes: they go to hasDiagnoseBeginntMit, so "F32" also covers
	 * "F32.1". Shared by psychosomatic35100WithoutGuidelineDiagnosis,
	 * psychosomatic35110WithoutSecuredGuidelineDiagnosis,
	 * psychosomatic35100WithNonGuidelineFDiagnosis, psychosomatic35110WithNonGuidelineFDiagnosis
	 * and both Action rules (guidelineDiagnosisWithoutPsychosomatic35100,
	 * guidelineDiagnosisWithoutPsychosomatic35110SecondContact), so an edit here changes all six at
	 * once.
	 */
	private static final String psychiatricDiagnosisCodes = "F31|F32|F33|F34|F38|F39|F40|F41|F42|F43|F44|F45|F48|F50|F51|F52|F53|F54|F55|F59|F60|F61|F62|F63|F64|F65|F66|F68|F69|F70|F71|F72|F73|F74|F78|F79|F90|F91|F92|F93|F94|F95|F96|F97|F98|F99|Z55|Z56|Z59|Z62|Z63|Z72|Z73|Z74";

	/**
	 * Context-only prerequisite with no patient parameter: it holds only when ctx.isKv("Hessen")
	 * is true, independent of any patient data.
	 */
	@RulePrerequisite
	public static boolean isHessenKv(RuleContext ctx) {
		return ctx.isKv("Hessen");
	}

	/**
	 * All three tests must hold, joined by short-circuit &&, so the IK check runs first and
	 * hasHzvVertrag is reached only for patients whose IK is listed and who are HzV patients in
	 * this context.
	 */
	@RulePrerequisite
	public static boolean isHessenEkPatient(RuleContext ctx, Patient p) {
		return p.hasIk(HzvEkRules.ikNumbers) && ctx.isHzvPatient(p) && p.hasHzvVertrag(Hzv.HE_EK);
	}

	/**
	 * Per-case cap through a plain count over the billing quarter: one 0001 gives 1 and passes,
	 * while 0001 on two days gives 2 > 1 and is a finding. Zero entries never flag.
	 */
	@Rule(name = "HzV EK Betreuung von Palliativpatienten (0001) einmal im Behandlungsfall abrechenbar", gnr = "0001", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeCareOncePerCase(RuleContext ctx, Patient p) {
		return p.getLeistungCount(Hzv.HE_EK.gnr("0001"), ctx.billingQuartal) > 1;
	}

	/**
	 * Evaluated once per service day d: 0000 and 0001 both on d flags, while 0000 on one day and
	 * 0001 on another gives no finding because both lookups carry the same d.
	 */
	@Rule(name = "HzV EK Betreuung von Palliativpatienten (0001) nicht neben 0000 abrechenbar", gnr = "0000", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeCareNotWith0000SameDay(RuleContext ctx, Patient p, Date d) {
		return p.hasLeistung(Hzv.HE_EK.gnr("0000"), ctx.billingQuartal, d) && p.hasLeistung(Hzv.HE_EK.gnr("0001"), ctx.billingQuartal, d);
	}

	/**
	 * The care-doctor condition is expressed as the absence of 0004 or 0005 on the same day; a
	 * 0001 next to either code on day d flags, and 0004 on a different day does not.
	 */
	@Rule(name = "HzV EK Betreuung von Palliativpatienten (0001) ist nur durch Betreuungsarzt abrechenbar", gnr = "0001", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeCareOnlyByCareDoctor(RuleContext ctx, Patient p, Date d) {
		return p.hasLeistung(Hzv.HE_EK.gnr("0001"), ctx.billingQuartal, d) && p.hasLeistung(Hzv.HE_EK.gnr("0004|0005"), ctx.billingQuartal, d);
	}

	/**
	 * Same count pattern as palliativeCareOncePerCase, applied to 0003: more than one 0003 in the
	 * billing quarter is a finding.
	 */
	@Rule(name = "HzV EK Besondere Betreuungspauschale für die Behandlung eines Patienten mit chronischer Erkrankung (0003) einmal im Behandlungsfall abrechenbar", gnr = "0003", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean chronicCareFlatRateOncePerCase(RuleContext ctx, Patient p) {
		return p.getLeistungCount(Hzv.HE_EK.gnr("0003"), ctx.billingQuartal) > 1;
	}

	@Rule(name = "HzV EK Besondere Betreuungspauschale für die Behandlung eines Patienten mit chronischer Erkrankung (0003) höchstens 4 mal pro Versichertenteilnahmejahr abrechenbar", gnr = "0003", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean chronicCareFlatRateMaxFourPerYear(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("0003"), ctx.billingQuartal) && p.getLeistungCount(Hzv.HE_EK.gnr("0003"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 4;
	}

	/**
	 * Quarter-level, not daily: 0003 without any 0000 on any day of the billing quarter yields
	 * UEBERPRUEFEN, not removal, so a 0000 on a different day than the 0003 satisfies it.
	 */
	@Rule(name = "HzV EK Besondere Betreuungspauschale für die Behandlung eines Patienten mit chronischer Erkrankung (0003) nur mit mind. einem Arzt-Patienten Kontakt abrechenbar", gnr = "0003", hzv = Hzv.HE_EK, action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean chronicCareFlatRateRequiresDoctorContact(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("0003"), ctx.billingQuartal) && !p.hasLeistung(Hzv.HE_EK.gnr("0000"), ctx.billingQuartal);
	}

	/**
	 * Same-day form of the 0004|0005 test used in palliativeCareOnlyByCareDoctor, here for 0003.
	 */
	@Rule(name = "HzV EK Betreuung von Palliativpatienten (0003) ist nur durch Betreuungsarzt abrechenbar", gnr = "0003", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean chronicCareFlatRateOnlyByCareDoctor(RuleContext ctx, Patient p, Date d) {
		return p.hasLeistung(Hzv.HE_EK.gnr("0003"), ctx.billingQuartal, d) && p.hasLeistung(Hzv.HE_EK.gnr("0004|0005"), ctx.billingQuartal, d);
	}

	/**
	 * More than one 0004 in the billing quarter is a finding; a single 0004 passes.
	 */
	@Rule(name = "HzV EK Vertreterpauschale (0004) einmal im Behandlungsfall abrechenbar", gnr = "0004", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean deputyFlatRateOncePerCase(RuleContext ctx, Patient p) {
		return p.getLeistungCount(Hzv.HE_EK.gnr("0004"), ctx.billingQuartal) > 1;
	}

	/**
	 * Daily: flags only when 0004 and 0005 fall on the same day d; the annotation names 0005 as
	 * the rule's code.
	 */
	@Rule(name = "HzV EK Vertreterpauschale (0004) am Behandlungstag nicht neben 0005 abrechenbar", gnr = "0005", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean deputyFlatRateNotWith0005SameDay(RuleContext ctx, Patient p, Date d) {
		return p.hasLeistung(Hzv.HE_EK.gnr("0004"), ctx.billingQuartal, d) && p.hasLeistung(Hzv.HE_EK.gnr("0005"), ctx.billingQuartal, d);
	}

	/**
	 * The annotation lists the codes with "/" while the code passes them with "|" to gnr; all four
	 * forms count together for day d, so any one of them billed for a patient under 35 flags.
	 */
	@Rule(name = "HzV EK Patient ist zu jung für Hautkrebsvorsorge (01745, 01746)", gnr = "01745/01745M/01746/01746M", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean skinCancerScreeningBeforeAge35(RuleContext ctx, Patient p, Date d) {
		// Age on the day of service; 35 is the first age that passes, matching the "> 34" in the
		// suggestion rule skinCancerScreeningBiennialPossible.
		return p.hasLeistung(Hzv.HE_EK.gnr("01745|01745M|01746|01746M"), ctx.billingQuartal, d) && p.getAlterAnTag(d) < 35;
	}

	/**
	 * Needs an entry in the billing quarter, then counts all four forms over the range from
	 * Quartal.getBisVorjahr; a count of 1 in that range never flags, so at least two entries there
	 * are needed.
	 */
	@Rule(name = "HzV EK Hautkrebsvorsorge (01745, 01746) nur alle 2 Kalenderjahre abrechenbar", gnr = "01745/01745M/01746/01746M", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean skinCancerScreeningOnlyEveryTwoYears(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("01745|01745M|01746|01746M"), ctx.billingQuartal)
				&& p.getLeistungCount(Hzv.HE_EK.gnr("01745|01745M|01746|01746M"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
	}

	/**
	 * The gnr parameter is looked up in two forms over the getBisVorjahr range, first mapped
	 * through Hzv.HE_EK.gnr and then as passed; a hit in either ends the check with false. Only
	 * that one code is checked, so an earlier 01745 does not stop a suggestion for 01746.
	 */
	@Rule(name = "HzV EK Hautkrebsscreening (01745, 01746) einmal in 2 Kalenderjahren abrechenbar", gnr = "01745/01745M/01746/01746M", hzv = Hzv.HE_EK, action = ActionType.POTENTIAL, daily = true)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean skinCancerScreeningBiennialPossible(RuleContext ctx, Patient p, String gnr, Date d) {
		if (p.hasLeistung(Hzv.HE_EK.gnr(gnr), Quartal.getBisVorjahr(ctx.billingQuartal))) {
			return false;
		}
		if (p.hasLeistung(gnr, Quartal.getBisVorjahr(ctx.billingQuartal))) {
			return false;
		}
		// Suggested only for days with a 0000 and age 35 or more on that day (> 34), the exact
		// complement of the "< 35" removal rule skinCancerScreeningBeforeAge35.
		return p.hasLeistung(Hzv.HE_EK.gnr("0000"), ctx.billingQuartal, d) && p.getAlterAnTag(d) > 34;
	}

	/**
	 * Daily age test for 01732: the age comes from getAlterAnTag(d) for the day of the service
	 * itself, so a 34-year-old flags and a 35-year-old passes.
	 */
	@Rule(name = "HzV EK Patient ist zu jung für Gesundheitsuntersuchung (01732)", gnr = "01732", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean healthCheckBeforeAge35(RuleContext ctx, Patient p, Date d) {
		return p.hasLeistung(Hzv.HE_EK.gnr("01732"), ctx.billingQuartal, d) && p.getAlterAnTag(d) < 35;
	}

	/**
	 * Same shape as skinCancerScreeningOnlyEveryTwoYears: a 01732 in the billing quarter plus more
	 * than one 01732 in the getBisVorjahr range flags.
	 */
	@Rule(name = "HzV EK Gesundheitsuntersuchung (01732) nur alle 2 Kalenderjahre abrechenbar", gnr = "01732", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean healthCheckOnlyEveryTwoYears(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("01732"), ctx.billingQuartal) && p.getLeistungCount(Hzv.HE_EK.gnr("01732"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
	}

	/**
	 * Evaluated per day d: with 0000 on three days of the quarter and no earlier 01732 in either
	 * form, every one of those days where the patient is 35 or older returns true.
	 */
	@Rule(name = "HzV EK Gesundheitsuntersuchung (01732) einmal in 2 Kalenderjahren abrechenbar", gnr = "01732", hzv = Hzv.HE_EK, action = ActionType.POTENTIAL, daily = true)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean healthCheckBiennialPossible(RuleContext ctx, Patient p, Date d) {
		// Same two-form check as in skinCancerScreeningBiennialPossible, with 01732 fixed.
		if (p.hasLeistung(Hzv.HE_EK.gnr("01732"), Quartal.getBisVorjahr(ctx.billingQuartal))) {
			return false;
		}
		if (p.hasLeistung("01732", Quartal.getBisVorjahr(ctx.billingQuartal))) {
			return false;
		}
		// 35 or older on day d, complementing the "< 35" in healthCheckBeforeAge35.
		return p.hasLeistung(Hzv.HE_EK.gnr("0000"), ctx.billingQuartal, d) && p.getAlterAnTag(d) > 34;
	}

	/**
	 * Age is taken on the day of the 01731 itself, so the same patient can flag for a 01731 on one
	 * day and pass for one on a later day after a birthday within the quarter.
	 */
	@Rule(name = "HzV EK Patient ist zu jung für Krebsfrüherkennungsuntersuchung Männer (01731)", gnr = "01731", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean menCancerScreeningBeforeAge45(RuleContext ctx, Patient p, Date d) {
		// 45 is the first age that passes; the suggestion rule menCancerScreeningYearlyPossible
		// uses "> 44" as its complement.
		return p.hasLeistung(Hzv.HE_EK.gnr("01731"), ctx.billingQuartal, d) && p.getAlterAnTag(d) < 45;
	}

	/**
	 * Year-to-date window from Quartal.getBisJahresanfang: a 01731 now plus a second one earlier
	 * in that range gives 2 > 1 and flags.
	 */
	@Rule(name = "HzV EK Krebsfrüherkennungsuntersuchung Männer (01731) nur einmal im Kalenderjahr abrechenbar", gnr = "01731", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean menCancerScreeningOncePerYear(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("01731"), ctx.billingQuartal)
				&& p.getLeistungCount(Hzv.HE_EK.gnr("01731"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
	}

	/**
	 * Two lookbacks with different windows: the plain 01731 over the getBisVorjahr range, and the
	 * mapped 01731 over the getBisJahresanfang range at the end. The plain-code check returns
	 * before getGeschlecht() is dereferenced, and the && chain stops at the sex test, so age and
	 * the later lookup run only for men.
	 */
	@Rule(name = "HzV EK Krebsfrüherkennungsuntersuchung Männer (01731) einmal im Kalenderjahr abrechenbar", gnr = "01731", hzv = Hzv.HE_EK, action = ActionType.POTENTIAL, daily = true)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean menCancerScreeningYearlyPossible(RuleContext ctx, Patient p, Date d) {
		if (p.hasLeistung("01731", Quartal.getBisVorjahr(ctx.billingQuartal))) {
			return false;
		}
		// getGeschlecht() is dereferenced, so it must be non-null for patients reaching this rule;
		// case is ignored, so "m" matches too. Age 45 or over (> 44) complements
		// menCancerScreeningBeforeAge45.
		return p.getGeschlecht().equalsIgnoreCase("M") && p.hasLeistung(Hzv.HE_EK.gnr("0000"), ctx.billingQuartal, d) && p.getAlterAnTag(d) > 44
				&& !p.hasLeistung(Hzv.HE_EK.gnr("01731"), Quartal.getBisJahresanfang(ctx.billingQuartal));
	}

	/**
	 * Year-to-date cap of one for 00030: an entry now plus any other in the getBisJahresanfang
	 * range flags.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) nur einmal im Kalenderjahr abrechenbar", gnr = "00030", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean lutsScreeningOncePerYear(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00030"), ctx.billingQuartal)
				&& p.getLeistungCount(Hzv.HE_EK.gnr("00030"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
	}

	/**
	 * Quarter-level exclusion: 00030 and 00031 anywhere in the billing quarter, on the same day or
	 * not, is a finding.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) und Nachsorge (00031) im Behandlungsfall nicht nebeneinander abrechenbar", gnr = "00030", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean lutsScreeningNotWithFollowUp00031(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00030"), ctx.billingQuartal) && p.hasLeistung(Hzv.HE_EK.gnr("00031"), ctx.billingQuartal);
	}

	/**
	 * Quarter-level form of the 0004|0005 test: a 0004 on any day of the quarter flags a 00030
	 * billed on another day, unlike the daily form in palliativeCareOnlyByCareDoctor.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) ist nur durch den Betreuungsarzt abrechenbar", gnr = "00030", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean lutsScreeningOnlyByCareDoctor(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00030"), ctx.billingQuartal)
				&& p.hasLeistung(Hzv.HE_EK.gnr("0004|0005"), ctx.billingQuartal);
	}


	/**
	 * Same shape as chronicCareFlatRateRequiresDoctorContact but with ENTFERNEN: 00030 with no
	 * 0000 anywhere in the billing quarter flags.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) benötigt mindestens einen persönlichen APK im Quartal", gnr = "00030", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean lutsScreeningRequiresPersonalContact(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00030"), ctx.billingQuartal)
				&& !p.hasLeistung(Hzv.HE_EK.gnr("0000"), ctx.billingQuartal);
	}

	/**
	 * Both parts must hold or the rule flags. Example: a "G" E11.9 matches the prefix E11, but
	 * without N31.1 the second negation is true and it flags. N31.1 alone, with no listed "G"
	 * prefix diagnosis, also flags.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) nur mit gesicherter Diabetesdiagnose abrechenbar", gnr = "00030", hzv = Hzv.HE_EK, action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean lutsScreeningRequiresDiabetesDiagnosis(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00030"), ctx.billingQuartal)
				&& (!p.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14|N31.2", "G", ctx.billingQuartal) || !p.hasDiagnose("N31.1", true, ctx.billingQuartal));
	}

	/**
	 * More than one 00031 in the billing quarter is a finding.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00031) einmal im Behandlungsfall abrechenbar", gnr = "00031", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean lutsFollowUpOncePerCase(RuleContext ctx, Patient p) {
		return p.getLeistungCount(Hzv.HE_EK.gnr("00031"), ctx.billingQuartal) > 1;
	}

	/**
	 * Suggests 00031 when there is a 0000 now, no 00030 or 00031 yet this quarter, a 00030 in one
	 * of the three previous quarters, and fewer than two 00031 there. Example: 00030 in
	 * quartalMinus2 and one 00031 in quartalMinus1 gives 1 < 2, so true; a second earlier 00031
	 * makes it false.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00031) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung LUTS (00030) möglich", gnr = "00031", hzv = Hzv.HE_EK, action = ActionType.POTENTIAL)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean lutsFollowUpPossibleTwiceWithinYear(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("0000"), ctx.billingQuartal)
				&& !p.hasLeistung(Hzv.HE_EK.gnr("00030|00031"), ctx.billingQuartal)
				&& p.hasLeistung(Hzv.HE_EK.gnr("00030"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
				&& p.getLeistungCount(Hzv.HE_EK.gnr("00031"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) < 2;
	}

	/**
	 * The care-doctor condition here is tested as the absence of any 0000 in the billing quarter,
	 * not as the presence of 0004|0005 as in lutsScreeningOnlyByCareDoctor.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00031) ist nur durch den Betreuungsarzt abrechenbar", gnr = "00031", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean lutsFollowUpOnlyByCareDoctor(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00031"), ctx.billingQuartal)
				&& !p.hasLeistung(Hzv.HE_EK.gnr("0000"), ctx.billingQuartal);
	}

	/**
	 * The prefixes stop after the first subcode digit, so E11.40 and E11.4 both match E11.4 while
	 * E11.9 matches none of this group.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00031) ohne entsprechende gesicherte Diagnose", gnr = "00031", hzv = Hzv.HE_EK, action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean lutsFollowUpWithoutDiagnosis(RuleContext ctx, Patient p) {
		// Same two-part test as lutsScreeningRequiresDiabetesDiagnosis: a "G" diagnosis from the
		// first group and one from the second are both needed; lacking either flags.
		return p.hasLeistung(Hzv.HE_EK.gnr("00031"), ctx.billingQuartal)
				&& (!p.hasDiagnoseBeginntMit("E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7", "G", ctx.billingQuartal) || !p.hasDiagnose("N31.1|N31.2", true, ctx.billingQuartal));
	}

	/**
	 * Year-to-date cap of one for 00032 over the getBisJahresanfang range.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) nur einmal im Kalenderjahr abrechenbar", gnr = "00032", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean neuropathyScreeningOncePerYear(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00032"), ctx.billingQuartal)
				&& p.getLeistungCount(Hzv.HE_EK.gnr("00032"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
	}

	/**
	 * Quarter-level exclusion of 00032 and 00033, independent of the days they fall on.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) und Nachsorge (00033) im Behandlungsfall nicht nebeneinander abrechenbar", gnr = "00032", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean neuropathyScreeningNotWithFollowUp00033(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00032"), ctx.billingQuartal) && p.hasLeistung(Hzv.HE_EK.gnr("00033"), ctx.billingQuartal);
	}

	/**
	 * Quarter-level 0004|0005 test for 00032, same shape as lutsScreeningOnlyByCareDoctor.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) ist nur durch den Betreuungsarzt abrechenbar", gnr = "00032", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean neuropathyScreeningOnlyByCareDoctor(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00032"), ctx.billingQuartal)
				&& p.hasLeistung(Hzv.HE_EK.gnr("0004|0005"), ctx.billingQuartal);
	}

	/**
	 * Same two-part test as lutsScreeningRequiresDiabetesDiagnosis with G99.0 added to the
	 * prefixes and G59.0|G63.2 as the second part. Example: a "G" E10.9 with a G63.2 passes, while
	 * E10.9 alone flags.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00032) nur mit gesicherter Diabetesdiagnose abrechenbar", gnr = "00032", hzv = Hzv.HE_EK, action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean neuropathyScreeningRequiresDiabetesDiagnosis(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00032"), ctx.billingQuartal)
				&& (!p.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14|G99.0", "G", ctx.billingQuartal) || !p.hasDiagnose("G59.0|G63.2", true, ctx.billingQuartal));
	}

	/**
	 * More than one 00033 in the billing quarter is a finding.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) einmal im Behandlungsfall abrechenbar", gnr = "00033", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean neuropathyFollowUpOncePerCase(RuleContext ctx, Patient p) {
		return p.getLeistungCount(Hzv.HE_EK.gnr("00033"), ctx.billingQuartal) > 1;
	}

	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung Diabetische Neuropathie (00032) möglich", gnr = "00033", hzv = Hzv.HE_EK, action = ActionType.POTENTIAL)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean neuropathyFollowUpPossibleTwiceWithinYear(RuleContext ctx, Patient p) {
		// Same lookback as lutsFollowUpPossibleTwiceWithinYear, for 00032 and 00033.
		return p.hasLeistung(Hzv.HE_EK.gnr("0000"), ctx.billingQuartal)
				&& !p.hasLeistung(Hzv.HE_EK.gnr("00032|00033"), ctx.billingQuartal)
				&& p.hasLeistung(Hzv.HE_EK.gnr("00032"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
				&& p.getLeistungCount(Hzv.HE_EK.gnr("00033"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) < 2;
	}

	/**
	 * Quarter-level 0004|0005 test for 00033, the same as the one for 00032.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) ist nur durch den Betreuungsarzt abrechenbar", gnr = "00033", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean neuropathyFollowUpOnlyByCareDoctor(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00033"), ctx.billingQuartal)
				&& p.hasLeistung(Hzv.HE_EK.gnr("0004|0005"), ctx.billingQuartal);
	}

	/**
	 * Like lutsFollowUpWithoutDiagnosis, but G99.0 joins the prefix group and the second part is
	 * G59.0|G63.2; lacking either part flags.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) ohne entsprechende gesicherte Diagnose", gnr = "00033", hzv = Hzv.HE_EK, action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean neuropathyFollowUpWithoutDiagnosis(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00033"), ctx.billingQuartal)
				&& (!p.hasDiagnoseBeginntMit("E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7|G99.0", "G", ctx.billingQuartal) || !p.hasDiagnose("G59.0|G63.2", true, ctx.billingQuartal));
	}

	/**
	 * Year-to-date cap of one for 00034 over the getBisJahresanfang range.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur einmal im Kalenderjahr abrechenbar", gnr = "00034", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean pavkScreeningOncePerYear(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00034"), ctx.billingQuartal)
				&& p.getLeistungCount(Hzv.HE_EK.gnr("00034"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
	}

	/**
	 * Quarter-level exclusion of 00034 next to 00035.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) und Nachsorge (00035) im Behandlungsfall nicht nebeneinander abrechenbar", gnr = "00034", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean pavkScreeningNotWithFollowUp00035(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00034"), ctx.billingQuartal) && p.hasLeistung(Hzv.HE_EK.gnr("00035"), ctx.billingQuartal);
	}

	/**
	 * Quarter-level 0004|0005 test for 00034.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) ist nur durch den Betreuungsarzt abrechenbar", gnr = "00034", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean pavkScreeningOnlyByCareDoctor(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00034"), ctx.billingQuartal)
				&& p.hasLeistung(Hzv.HE_EK.gnr("0004|0005"), ctx.billingQuartal);
	}

	/**
	 * Daily age test: 00034 on day d flags when getAlterAnTag(d) is below 65, so 64 flags and 65
	 * passes.
	 */
	@Rule(name = "HzV EK Patient ist zu jung für Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034)", gnr = "00034", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean pavkScreeningBeforeAge65(RuleContext ctx, Patient p, Date d) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00034"), ctx.billingQuartal, d) && p.getAlterAnTag(d) < 65;
	}

	/**
	 * Example: a "G" I10 alone passes, and so does a "G" E11.9; a patient with only an unflagged
	 * I10 flags because the lookup requires "G".
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur mit gesicherter Diabetes- oder Hypertoniediagnose abrechenbar", gnr = "00034", hzv = Hzv.HE_EK, action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean pavkScreeningRequiresDiabetesOrHypertension(RuleContext ctx, Patient p) {
		// Unlike lutsScreeningRequiresDiabetesDiagnosis and
		// neuropathyScreeningRequiresDiabetesDiagnosis, one "G" diagnosis starting with any listed
		// prefix is enough; there is no second check.
		return p.hasLeistung(Hzv.HE_EK.gnr("00034"), ctx.billingQuartal)
				&& !p.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14|I10|I70", "G", ctx.billingQuartal);
	}

	/**
	 * More than one 00035 in the billing quarter is a finding.
	 */
	@Rule(name = "Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) einmal im Behandlungsfall abrechenbar", gnr = "00035", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean pavkFollowUpOncePerCase(RuleContext ctx, Patient p) {
		return p.getLeistungCount(Hzv.HE_EK.gnr("00035"), ctx.billingQuartal) > 1;
	}

	@Rule(name = "Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung pAVK (00034) möglich", gnr = "00035", hzv = Hzv.HE_EK, action = ActionType.POTENTIAL)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean pavkFollowUpPossibleTwiceWithinYear(RuleContext ctx, Patient p) {
		// Same lookback as lutsFollowUpPossibleTwiceWithinYear, for 00034 and 00035.
		return p.hasLeistung(Hzv.HE_EK.gnr("0000"), ctx.billingQuartal)
				&& !p.hasLeistung(Hzv.HE_EK.gnr("00034|00035"), ctx.billingQuartal)
				&& p.hasLeistung(Hzv.HE_EK.gnr("00034"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
				&& p.getLeistungCount(Hzv.HE_EK.gnr("00035"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) < 2;
	}

	/**
	 * Quarter-level 0004|0005 test for 00035.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) ist nur durch den Betreuungsarzt abrechenbar", gnr = "00035", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean pavkFollowUpOnlyByCareDoctor(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00035"), ctx.billingQuartal)
				&& p.hasLeistung(Hzv.HE_EK.gnr("0004|0005"), ctx.billingQuartal);
	}

	/**
	 * The I70 prefix takes any I70 subcode, while the diabetes prefixes are limited to the .5 and
	 * .7 subcodes.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) ohne entsprechende gesicherte Diagnose", gnr = "00035", hzv = Hzv.HE_EK, action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean pavkFollowUpWithoutDiagnosis(RuleContext ctx, Patient p) {
		// Single prefix check as in pavkScreeningRequiresDiabetesOrHypertension; one matching "G"
		// diagnosis passes.
		return p.hasLeistung(Hzv.HE_EK.gnr("00035"), ctx.billingQuartal)
				&& !p.hasDiagnoseBeginntMit("I70|E10.5|E11.5|E12.5|E13.5|E14.5|E10.7|E11.7|E12.7|E13.7|E14.7", "G", ctx.billingQuartal);

	}

	/**
	 * Year-to-date cap of one for 00036 over the getBisJahresanfang range.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) nur einmal im Kalenderjahr abrechenbar", gnr = "00036", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean kidneyScreeningOncePerYear(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00036"), ctx.billingQuartal)
				&& p.getLeistungCount(Hzv.HE_EK.gnr("00036"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
	}

	/**
	 * Quarter-level exclusion of 00036 next to 00037.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) und Nachsorge (00037) im Behandlungsfall nicht nebeneinander abrechenbar", gnr = "00036", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean kidneyScreeningNotWithFollowUp00037(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00036"), ctx.billingQuartal) && p.hasLeistung(Hzv.HE_EK.gnr("00037"), ctx.billingQuartal);
	}

	/**
	 * Quarter-level 0004|0005 test for 00036.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) ist nur durch den Betreuungsarzt abrechenbar", gnr = "00036", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean kidneyScreeningOnlyByCareDoctor(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00036"), ctx.billingQuartal)
				&& p.hasLeistung(Hzv.HE_EK.gnr("0004|0005"), ctx.billingQuartal);
	}


	/**
	 * Two-part test like lutsScreeningRequiresDiabetesDiagnosis. Several prefixes end with a dot,
	 * such as "E11.", so a code stored as bare "E11" does not match them, while "N18" and "Z49"
	 * have no dot and cover every subcode.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) nur mit gesicherter Diabetes- oder Hypertoniediagnose abrechenbar", gnr = "00036", hzv = Hzv.HE_EK, action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean kidneyScreeningRequiresDiabetesOrHypertension(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00036"), ctx.billingQuartal)
				&& (!p.hasDiagnoseBeginntMit("E10.|E11.|E12.|E13.|E14.|I10.|I12.0|I13.1|I13.2|N18|Z49", "G", ctx.billingQuartal)
						|| !p.hasDiagnose("N19|Z99.2", true, ctx.billingQuartal));
	}

	/**
	 * More than one 00037 in the billing quarter is a finding.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positivem Befund (00037) einmal im Behandlungsfall abrechenbar", gnr = "00037", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean kidneyFollowUpOncePerCase(RuleContext ctx, Patient p) {
		return p.getLeistungCount(Hzv.HE_EK.gnr("00037"), ctx.billingQuartal) > 1;
	}

	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positivem Befund (00037) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung-chron. Nierenkrankheit (00036) möglich", gnr = "00037", hzv = Hzv.HE_EK, action = ActionType.POTENTIAL)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean kidneyFollowUpPossibleTwiceWithinYear(RuleContext ctx, Patient p) {
		// Same lookback as lutsFollowUpPossibleTwiceWithinYear, for 00036 and 00037.
		return p.hasLeistung(Hzv.HE_EK.gnr("0000"), ctx.billingQuartal)
				&& !p.hasLeistung(Hzv.HE_EK.gnr("00036|00037"), ctx.billingQuartal)
				&& p.hasLeistung(Hzv.HE_EK.gnr("00036"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
				&& p.getLeistungCount(Hzv.HE_EK.gnr("00037"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) < 2;
	}

	/**
	 * Quarter-level 0004|0005 test for 00037.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positivem Befund (00037) ist nur durch den Betreuungsarzt abrechenbar", gnr = "00037", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean kidneyFollowUpOnlyByCareDoctor(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00037"), ctx.billingQuartal)
				&& p.hasLeistung(Hzv.HE_EK.gnr("0004|0005"), ctx.billingQuartal);
	}

	/**
	 * Two-part test: a "G" prefix from the first group and an N19 or Z99.2 are both required. The
	 * first group uses I12 without a subcode here, where
	 * kidneyScreeningRequiresDiabetesOrHypertension uses I12.0.
	 */
	@Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorge (00037) ohne entsprechende gesicherte Diagnose", gnr = "00037", hzv = Hzv.HE_EK, action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean kidneyFollowUpWithoutDiagnosis(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00037"), ctx.billingQuartal)
				&& (!p.hasDiagnoseBeginntMit(
						"E10.2|E11.2|E12.2|E13.2|E14.2|E10.7|E11.7|E12.7|E13.7|E14.7|I12|I13.1|I13.2|N18|Z49", "G",
						ctx.billingQuartal)
				|| !p.hasDiagnose("N19|Z99.2", true, ctx.billingQuartal));
	}

	/**
	 * Per-quarter cap of one for 00038, counted over the billing quarter only.
	 */
	@Rule(name = "HzV EK Modul „Shared-Decision-Making“-Einsatz eines digitalen Moduls (00038) einmal im Behandlungsfall abrechenbar", gnr = "00038", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean sharedDecisionMakingOncePerCase(RuleContext ctx, Patient p) {
		return p.getLeistungCount(Hzv.HE_EK.gnr("00038"), ctx.billingQuartal) > 1;
	}

	@Rule(name = "HzV EK Modul „Shared-Decision-Making“-Einsatz eines digitalen Moduls (00038) höchstens 2 Mal im Kalenderjahr abrechenbar", gnr = "00038", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean sharedDecisionMakingMaxTwoPerYear(RuleContext ctx, Patient p) {
		// Yearly cap of two on top of the quarterly cap of one in sharedDecisionMakingOncePerCase:
		// entries in three quarters of the same year make the count 3, and the third is flagged.
		return p.hasLeistung(Hzv.HE_EK.gnr("00038"), ctx.billingQuartal)
				&& p.getLeistungCount(Hzv.HE_EK.gnr("00038"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 2;
	}

	/**
	 * Quarter-level 0004|0005 test for 00038.
	 */
	@Rule(name = "HzV EK Modul „Shared-Decision-Making“-Einsatz eines digitalen Moduls (00038) ist nur durch den Betreuungsarzt abrechenbar", gnr = "00038", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean sharedDecisionMakingOnlyByCareDoctor(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00038"), ctx.billingQuartal)
				&& p.hasLeistung(Hzv.HE_EK.gnr("0004|0005"), ctx.billingQuartal);
	}

	/**
	 * 00038 and 00039 anywhere in the same billing quarter flag, whatever their days.
	 */
	@Rule(name = "HzV EK Modul „Shared-Decision-Making“-Einsatz eines digitalen Moduls (00038) und Nachsorgekontrolle (00039) nicht nebeneinander abrechenbar", gnr = "00038", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean sharedDecisionMakingNotWithFollowUp00039(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00038"), ctx.billingQuartal)
				&& p.hasLeistung(Hzv.HE_EK.gnr("00039"), ctx.billingQuartal);
	}

	@Rule(name = "HzV EK Modul „Shared-Decision-Making“-Nachsorgekontrolle (00039) nur im Folgequartal nach Einsatz eines digitalen Moduls (00038) abrechenbar", gnr = "00039", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ })
	public static boolean sharedDecisionMakingFollowUpOnlyInNextQuarter(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00039"), ctx.billingQuartal)
				&& !p.hasLeistung(Hzv.HE_EK.gnr("00038"), ctx.quartalMinus1);
	}

	/**
	 * Counts 00039 in the billing quarter: two or more flag, one passes.
	 */
	@Rule(name = "HzV EK Modul „Shared-Decision-Making“-Nachsorgekontrolle (00039) einmal im Folgequartal nach Einsatz eines digitalen Moduls (00038) abrechenbar", gnr = "00038", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean sharedDecisionMakingFollowUpOncePerCase(RuleContext ctx, Patient p) {
		return p.getLeistungCount(Hzv.HE_EK.gnr("00039"), ctx.billingQuartal) > 1;
	}

	/**
	 * Quarter-level 0004|0005 test for 00039.
	 */
	@Rule(name = "HzV EK Modul „Shared-Decision-Making“-Nachsorgekontrolle (00039) ist nur durch den Betreuungsarzt abrechenbar", gnr = "00039", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean sharedDecisionMakingFollowUpOnlyByCareDoctor(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00039"), ctx.billingQuartal) && p.hasLeistung(Hzv.HE_EK.gnr("0004|0005"), ctx.billingQuartal);
	}

	/**
	 * 00039 with no 0000 anywhere in the billing quarter flags.
	 */
	@Rule(name = "HzV EK Modul „Shared-Decision-Making“-Nachsorgekontrolle (00039) benötigt mindestens einen persönlichen APK im Quartal", gnr = "00039", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean sharedDecisionMakingFollowUpRequiresPersonalContact(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00039"), ctx.billingQuartal)
				&& !p.hasLeistung(Hzv.HE_EK.gnr("0000"), ctx.billingQuartal);
	}

	/**
	 * Uses hasDiagnose, not the prefix lookup hasDiagnoseBeginntMit, with a fixed list of F32 and
	 * F33 codes; F32.2 is not among them, so a 00039 with only that diagnosis flags.
	 */
	@Rule(name = "HzV EK Modul „Shared-Decision-Making“-Nachsorgekontrolle (00039) ohne entsprechende gesicherte Diagnose", gnr = "00039", hzv = Hzv.HE_EK, action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean sharedDecisionMakingFollowUpWithoutDiagnosis(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("00039"), ctx.billingQuartal)
				&& !p.hasDiagnose("F32.0|F32.1|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4", true, ctx.billingQuartal);
	}

	/**
	 * Uses hasHzvLeistungBeginntMit, which takes the contract Hzv.HE_EK and a starting code
	 * instead of a mapped code; together with 0005 on the same day d it is a finding.
	 */
	@Rule(name = "HzV EK Unvorhergesehene Inanspruchnahme I (01100) am Behandlungstag nicht neben 0005 abrechenbar", gnr = "0005", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean unforeseenConsultation01100NotWith0005SameDay(RuleContext ctx, Patient p, Date d) {
		return p.hasHzvLeistungBeginntMit("01100", Hzv.HE_EK, ctx.billingQuartal, d)
				&& p.hasLeistung(Hzv.HE_EK.gnr("0005"), ctx.billingQuartal, d);
	}

	/**
	 * getLeistungCountFromDate counts only day d, and the three forms are summed. Example: 01100
	 * and 01100B on one day give 2 > 1 and yield UEBERPRUEFEN; the same two on different days give
	 * 1 each.
	 */
	@Rule(name = "HzV EK Unvorhergesehene Inanspruchnahme I (01100) in Ausnahmefällen mehrfach am Behandlungstag abrechenbar", gnr = "01100", hzv = Hzv.HE_EK, action = ActionType.UEBERPRUEFEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean unforeseenConsultation01100MultiplePerDay(RuleContext ctx, Patient p, Date d) {
		return p.getLeistungCountFromDate(Hzv.HE_EK.gnr("01100|01100B|01100C"), ctx.billingQuartal, d) > 1;
	}

	/**
	 * Same shape as unforeseenConsultation01100NotWith0005SameDay, for 01101.
	 */
	@Rule(name = "HzV EK Unvorhergesehene Inanspruchnahme II (01101) am Behandlungstag nicht mit 0005 abrechenbar", gnr = "0005", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean unforeseenConsultation01101NotWith0005SameDay(RuleContext ctx, Patient p, Date d) {
		return p.hasHzvLeistungBeginntMit("01101", Hzv.HE_EK, ctx.billingQuartal, d)
				&& p.hasLeistung(Hzv.HE_EK.gnr("0005"), ctx.billingQuartal, d);

	}

	/**
	 * Sums 01101, 01101B and 01101C on day d; more than one yields UEBERPRUEFEN.
	 */
	@Rule(name = "HzV EK Unvorhergesehene Inanspruchnahme II (01101) in Ausnahmefällen mehrfach am Behandlungstag abrechenbar", gnr = "01101", hzv = Hzv.HE_EK, action = ActionType.UEBERPRUEFEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean unforeseenConsultation01101MultiplePerDay(RuleContext ctx, Patient p, Date d) {
		return p.getLeistungCountFromDate(Hzv.HE_EK.gnr("01101|01101B|01101C"), ctx.billingQuartal, d) > 1;
	}

	/**
	 * Quarter-level 0004|0005 test for 01410.
	 */
	@Rule(name = "HzV EK Hausbesuch (01410) ist nur durch den Betreuungsarzt abrechenbar", gnr = "01410", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean homeVisitOnlyByCareDoctor(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("01410"), ctx.billingQuartal) && p.hasLeistung(Hzv.HE_EK.gnr("0004|0005"), ctx.billingQuartal);
	}

	/**
	 * The gnr parameter is one of the travel-allowance codes from the annotation, and the rule
	 * name carries a {gnr} placeholder; the finding needs a 01413-prefixed service and that mapped
	 * code on the same day d.
	 */
	@Rule(name = "HzV EK Mitbesuch (01413) am Behandlungstag nicht neben Wegepauschale {gnr} abrechenbar ", gnr = "40220|40222|40224|40226|40228|40230|40190|40192|98108|40240|40260", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean accompanyingVisitNotWithTravelAllowanceSameDay(RuleContext ctx, Patient p, String gnr, Date d) {
		return p.hasHzvLeistungBeginntMit("01413", Hzv.HE_EK, ctx.billingQuartal, d)
				&& p.hasLeistung(Hzv.HE_EK.gnr(gnr), ctx.billingQuartal, d);
	}

	/**
	 * Same-day exclusion: a 01413-prefixed service plus 01410 or 0004 on day d flags.
	 */
	@Rule(name = "HzV EK Mitbesuch (01413) am Behandlungstag nicht neben 01410 oder 0004 abrechenbar", gnr = "01413", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean accompanyingVisitNotWithHomeVisitOrDeputySameDay(RuleContext ctx, Patient p, Date d) {
		return p.hasHzvLeistungBeginntMit("01413", Hzv.HE_EK, ctx.billingQuartal, d)
				&& p.hasLeistung(Hzv.HE_EK.gnr("01410|0004"), ctx.billingQuartal, d);
	}

	/**
	 * Like lutsFollowUpOnlyByCareDoctor, this tests the absence of 0000 in the quarter rather than
	 * the presence of 0004|0005.
	 */
	@Rule(name = "HzV EK Mitbesuch (01413) ist nur durch den Betreuungsarzt abrechenbar", gnr = "01413", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean accompanyingVisitOnlyByCareDoctor(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("01413"), ctx.billingQuartal) && !p.hasLeistung(Hzv.HE_EK.gnr("0000"), ctx.billingQuartal);
	}

	/**
	 * Quarter-level 0004|0005 test for 1417.
	 */
	@Rule(name = "HzV EK Besuch durch VERAH (1417) ist nur durch den Betreuungsarzt abrechenbar", gnr = "1417", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean verahVisitOnlyByCareDoctor(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("1417"), ctx.billingQuartal)
				&& p.hasLeistung(Hzv.HE_EK.gnr("0004|0005"), ctx.billingQuartal);
	}

	@Rule(name = "HzV EK Hausärztlich-geriatrisches Basisassessment (03240) höchstens 2 Mal im Versichertenteilnahmejahr abrechenbar ", gnr = "03240", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean geriatricAssessmentMaxTwoPerYear(RuleContext ctx, Patient p) {
		// Four-quarter window as in chronicCareFlatRateMaxFourPerYear; a third 03240 in it flags.
		return p.hasLeistung(Hzv.HE_EK.gnr("03240"), ctx.billingQuartal) && p.getLeistungCount(Hzv.HE_EK.gnr("03240"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 2;
	}

	/**
	 * More than one 33042 in the billing quarter is a finding.
	 */
	@Rule(name = "HzV EK Abdominelle Sonographie (33042) einmal im Behandlungsfall abrechenbar", gnr = "33042", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean abdominalSonographyOncePerCase(RuleContext ctx, Patient p) {
		return p.getLeistungCount(Hzv.HE_EK.gnr("33042"), ctx.billingQuartal) > 1;
	}

	/**
	 * Daily: flags only when 35100 and 35110 share day d; on different days they pass.
	 */
	@Rule(name = "HzV EK Differentialdiagnostische Klärung psychosomatischer Krankheitszustände (35100) und Verbale Intervention (35110) am Behandlungstag nicht nebeneinander abrechenbar", gnr = "35110", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean psychosomaticDiagnosticsNotWithVerbalInterventionSameDay(RuleContext ctx, Patient p, Date d) {
		return p.hasLeistung(Hzv.HE_EK.gnr("35100"), ctx.billingQuartal, d) && p.hasLeistung(Hzv.HE_EK.gnr("35110"), ctx.billingQuartal, d);
	}

	/**
	 * Daily count of 35110 on day d: three pass, a fourth on the same day gives 4 > 3 and flags.
	 */
	@Rule(name = "HzV EK Verbale Intervention bei psychosomatischen Krankheitszuständen (35110) höchstens 3 Mal am Behandlungstag abrechenbar", gnr = "35110", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean verbalInterventionMaxThreePerDay(RuleContext ctx, Patient p, Date d) {
		return p.getLeistungCountFromDate(Hzv.HE_EK.gnr("35110"), ctx.billingQuartal, d) > 3;
	}

	/**
	 * Returns a String instead of a boolean so the finding can name the codes involved; null means
	 * no finding.
	 */
	@Rule(name = "HzV EK Wegepauschalen am Behandlungstag nicht nebeneinander abrechenbar", gnr = "40220/40222/40224/40226/40228/40230/40190/40192/98108/40240", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static String travelAllowancesNotCombinedSameDay(RuleContext ctx, Patient p, Date d) {
		// Keeps the quarter's services dated d whose code is in the mapped list, then maps them to
		// their codes. Date.equals compares exact millisecond values, so a stored date with a
		// different time of day does not match d.
		List<String> list = p.getLeistungen(ctx.billingQuartal).stream()
				.filter(x -> Hzv.HE_EK.gnr("40220|40222|40224|40226|40228|40230|40190|40192|98108|40240")
						.contains(x.getGnr()) && x.getDatum().equals(d))
				.map(ScheinLeistung::getGnr).distinct().collect(Collectors.toList());
		// distinct() counts kinds, not entries: 40220 twice on one day leaves one code and returns
		// null, while 40220 and 40222 give size 2 and return "40220 / 40222".
		if (list.size() > 1)
			return String.join(" / ", list);
		return null;
	}

	/**
	 * Quarter-level 0004|0005 test for 1490.
	 */
	@Rule(name = "HzV EK Zuschlag für Besuche bei Palliativpatienten (1490) ist nur durch den Betreuungsarzt abrechenbar", gnr = "1490", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeVisitSurchargeOnlyByCareDoctor(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("1490"), ctx.billingQuartal) && p.hasLeistung(Hzv.HE_EK.gnr("0004|0005"), ctx.billingQuartal);
	}

	/**
	 * Count over the whole billing quarter: ten 1490 pass, an eleventh gives 11 > 10 and flags.
	 */
	@Rule(name = "HzV EK Zuschlag für Besuche bei Palliativpatienten (1490) höchstens 10 Mal im Behandlungsfall abrechenbar", gnr = "1490", hzv = Hzv.HE_EK, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeVisitSurchargeMaxTenPerCase(RuleContext ctx, Patient p) {
		return p.getLeistungCount(Hzv.HE_EK.gnr("1490"), ctx.billingQuartal) > 10;
	}

	@Rule(name = "HzV EK Zuschlag für Besuche bei Palliativpatienten (1490) neben Besuch (01410) abrechenbar", gnr = "1490", hzv = Hzv.HE_EK, action = ActionType.NACHTRAGEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeVisitSurchargeWithHomeVisitPossible(RuleContext ctx, Patient p, Date d) {
		// Proposes adding 1490 on days with 01410 when Z51.1 is on file for the quarter and no 1490
		// exists that day; it does not look at the cap of ten in
		// palliativeVisitSurchargeMaxTenPerCase.
		return p.hasLeistung(Hzv.HE_EK.gnr("01410"), ctx.billingQuartal, d) && p.hasDiagnose("Z51.1", true, ctx.billingQuartal)
				&& !p.hasLeistung(Hzv.HE_EK.gnr("1490"), ctx.billingQuartal, d);
	}


	/**
	 * The annotation carries no hzv attribute; any mapped 88192 in the billing quarter is a
	 * finding.
	 */
	@Rule(name = "HzV EK Kennzeichnungsziffer (88192) ist nur im KV-Schein abzurechnen, nicht im HzV-Schein", gnr = "88192", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean marker88192OnlyOnKvSchein(RuleContext ctx, Patient p) {
		return p.hasLeistung(Hzv.HE_EK.gnr("88192"), ctx.billingQuartal);
	}

	@Rule(name = "HzV EK die lebenslangen Arztnummern im HzV-Schein und im KV-Schein sollten der gleiche Betreuungsarzt sein", gnr = "88192", action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean hzvAndKvCareDoctorLanrMismatch(RuleContext ctx, Patient p) {
		// Here the plain 88192 is the KV-side marker, while marker88192OnlyOnKvSchein looks at the
		// HE_EK-mapped form.
		if (p.hasLeistung("88192", ctx.billingQuartal)) {
			// getLanr is called on the returned APK without a null check, relying on the
			// hasLeistung test just above.
			String lanrKV = p.getAPK(false, ctx.billingQuartal, 1L, LeistungPredicates.gnrIn("88192")).getLanr();
			// Stays null when the quarter has neither a mapped 0000 nor a 0001-prefixed service,
			// and then the comparison below returns false.
			String lanrHzV = null;
			// A mapped 0000 takes precedence, and 0001 is consulted only when there is no 0000.
			if (p.hasLeistung(Hzv.HE_EK.gnr("0000"), ctx.billingQuartal)) {
				lanrHzV = p.getAPK(false, ctx.billingQuartal, 1L, LeistungPredicates.gnrIn(Hzv.HE_EK.gnr("0000"))).getLanr();
			} else if (p.hasHzvLeistungBeginntMit("0001", Hzv.HE_EK, ctx.billingQuartal)) {
				// gnrStartsWith lets any service starting with the mapped 0001 supply the contact,
				// unlike the exact gnrIn used for 0000.
				lanrHzV = p.getAPK(false, ctx.billingQuartal, 1L, LeistungPredicates.gnrStartsWith(Hzv.HE_EK.gnr("0001"))).getLanr();
			}
			// Flags when the two LANRs differ; if lanrKV is null while lanrHzV is set, equals
			// returns false and the rule flags.
			return lanrHzV != null && !lanrHzV.equals(lanrKV);
		}
		return false;
	}

	/**
	 * The gnr parameter is one of 03001 to 03005 from the annotation; there is no hzv attribute.
	 */
	@Rule(name = "HzV EK Doppelabrechnung von Betreuungspauschalen (0000, 0001) im HzV-Schein und der Versichertenpauschale (0300*) im KV-Schein ist ausgeschlossen", gnr = "03001|03002|03003|03004|03005", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean careFlatRateAndInsuredFlatRateDoubleBilling(RuleContext ctx, Patient p, String gnr) {
		// The exception comes first: a service starting with 03008 or 04008 together with one
		// starting with 88196 ends the check with false, whatever else is billed.
		if (p.hasLeistungBeginntMit("03008|04008", ctx.billingQuartal) && p.hasLeistungBeginntMit("88196", ctx.billingQuartal)) {
			return false;
		}
		// Flags when a mapped 0001 or 0000 and the plain gnr are both in the billing quarter, on
		// any days.
		return p.hasLeistung(Hzv.HE_EK.gnr("0001|0000"), ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
	}

	/**
	 * Returns the flat-rate code to propose, or null when there is nothing to report.
	 */
	@Rule(name = "HzV EK für Patienten welche mit der Pseudoziffer 88192 gekennzeichnet wurden HzV-Schein anlegen und Pauschale ansetzen ", hzv = Hzv.HE_EK, action = ActionType.UEBERPRUEFEN)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ })
	public static String marker88192NeedsHzvScheinAndFlatRate(RuleContext ctx, Patient p) {
		// Applies only when this quarter has 88192 and neither a mapped 0000 nor a mapped 0001.
		if (!p.hasLeistung(Hzv.HE_EK.gnr("0001|0000"), ctx.billingQuartal) && p.hasLeistung("88192", ctx.billingQuartal)) {
			// Looks back two quarters, so the @RuleRequirement lists AQ to VVQ; 0000 is checked
			// first and wins when both codes appear there.
			if (p.hasLeistung(Hzv.HE_EK.gnr("0000"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))) {
				return "0000";
			}
			if (p.hasLeistung(Hzv.HE_EK.gnr("0001"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))) {
				return "0001";
			}
			// With no 0000 or 0001 in either earlier quarter, 0000 is proposed.
			return "0000"; // Fallback
		}
		return null;
	}

	@Rule(name = "HzV EK psychosomatische Ziffer 35100 ohne leitliniengerechte Diagnose (Diagnose beginnend mit F31 bis F39, F40 bis F48, F50 bis F59, F60 bis F69, F70 bis F79, F90 bis F99, Z55, Z56, Z59, Z62, Z63, Z72 bis Z74)", gnr = "35100", hzv = Hzv.HE_EK, action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean psychosomatic35100WithoutGuidelineDiagnosis(RuleContext ctx, Patient p) {
		// For 35100 a listed diagnosis with any of the flags "G", "V" or "A" suffices; for 35110
		// (psychosomatic35110WithoutSecuredGuidelineDiagnosis) only "G" does.
		return p.hasLeistung(Hzv.HE_EK.gnr("35100"), ctx.billingQuartal)
				&& !p.hasDiagnoseBeginntMit(psychiatricDiagnosisCodes, "G", ctx.billingQuartal)
				&& !p.hasDiagnoseBeginntMit(psychiatricDiagnosisCodes, "V", ctx.billingQuartal)
				&& !p.hasDiagnoseBeginntMit(psychiatricDiagnosisCodes, "A", ctx.billingQuartal);
	}

	@Rule(name = "HzV EK psychosomatische Ziffer 35110 ohne gesicherte leitliniengerechte Diagnose (gesicherte Diagnose beginnend mit F31 bis F39, F40 bis F48, F50 bis F59, F60 bis F69, F70 bis F79, F90 bis F99, Z55, Z56, Z59, Z62, Z63, Z72 bis Z74)", gnr = "35110", hzv = Hzv.HE_EK, action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean psychosomatic35110WithoutSecuredGuidelineDiagnosis(RuleContext ctx, Patient p) {
		// Only "G" diagnoses count here, so a "V" F32 that satisfies
		// psychosomatic35100WithoutGuidelineDiagnosis does not satisfy this rule.
		return p.hasLeistung(Hzv.HE_EK.gnr("35110"), ctx.billingQuartal)
				&& !p.hasDiagnoseBeginntMit(psychiatricDiagnosisCodes, "G", ctx.billingQuartal);

	}

	@Rule(name = "HzV EK psychosomatische Ziffer 35100 mit gesicherter nicht leitliniengerechter F-Diagnose", gnr = "35100", hzv = Hzv.HE_EK, action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean psychosomatic35100WithNonGuidelineFDiagnosis(RuleContext ctx, Patient p) {
		// Same conditions as psychosomatic35100WithoutGuidelineDiagnosis plus a "G" diagnosis
		// starting with "F", so every patient flagged here is also flagged by
		// psychosomatic35100WithoutGuidelineDiagnosis.
		return p.hasLeistung(Hzv.HE_EK.gnr("35100"), ctx.billingQuartal)
				&& !p.hasDiagnoseBeginntMit(psychiatricDiagnosisCodes, "G", ctx.billingQuartal)
				&& !p.hasDiagnoseBeginntMit(psychiatricDiagnosisCodes, "V", ctx.billingQuartal)
				&& !p.hasDiagnoseBeginntMit(psychiatricDiagnosisCodes, "A", ctx.billingQuartal)
				&& p.hasDiagnoseBeginntMit("F", "G", ctx.billingQuartal);
	}

	@Rule(name = "HzV EK psychosomatische Ziffer 35110 mit gesicherter nicht leitliniengerechter F-Diagnose", gnr = "35110", hzv = Hzv.HE_EK, action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean psychosomatic35110WithNonGuidelineFDiagnosis(RuleContext ctx, Patient p) {
		// Likewise a narrower form of psychosomatic35110WithoutSecuredGuidelineDiagnosis: it adds a
		// "G" diagnosis starting with "F".
		return p.hasLeistung(Hzv.HE_EK.gnr("35110"), ctx.billingQuartal)
				&& !p.hasDiagnoseBeginntMit(psychiatricDiagnosisCodes, "G", ctx.billingQuartal)
				&& p.hasDiagnoseBeginntMit("F", "G", ctx.billingQuartal);
	}

	/**
	 * Needs a Schein in the quarter, a "G" diagnosis from psychiatricDiagnosisCodes, no
	 * UEBERWEISUNG Schein and no 35100, 35110 or 08521. Even then it returns true only when a
	 * contact outside the excluded days is found, and it attaches that APK to the Action.
	 */
	@Rule(name = "HzV EK gesicherte leitliniengerechte Diagnose ohne psychosomatische Ziffer (35100)", gnr = "35100", hzv = Hzv.HE_EK, action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean guidelineDiagnosisWithoutPsychosomatic35100(RuleContext ctx, Patient p, Action a) {
		if (p.hasScheinInQuartal(ctx.billingQuartal)
				&& p.hasDiagnoseBeginntMit(psychiatricDiagnosisCodes, "G", ctx.billingQuartal)
				&& !p.hasSchein(ContainerType.UEBERWEISUNG, ctx.billingQuartal)
				&& !p.hasLeistung(Hzv.HE_EK.gnr("35100|35110|08521"), ctx.billingQuartal)) {
			// Collects the dates of every service from the listed codes; repeated dates are
			// harmless because the list is only used through contains.
			List<Date> notValidDates = p.getLeistungen(ctx.billingQuartal).stream()
					.filter(x -> Hzv.HE_EK.gnr(
							"01205|01207|01210|01212|01214|01216|01218|03230|04230|04231|04355|04356|14220|14221|14222|14223|14310|14311|16220|21220|21221|22220|22221|22222|23220|30702|35100|35110|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35593|35594|35595|35596|35597|35598|35599|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719")
							.contains(x.getGnr()))
					.map(ans -> ans.getDatum()).collect(Collectors.toList());
			// The predicate rejects any contact dated on an excluded day. Example: contacts on
			// days A and B with a listed service on day A leave only day B as a candidate; if
			// every contact day is excluded, apk is null and the rule returns false.
			APK apk = p.getAPK(false, ctx.billingQuartal, 1L, ans -> !notValidDates.contains(ans.getDatum()));
			if (apk != null) {
				a.setAPK(apk);
				return true;
			}
		}

		return false;
	}

	@Rule(name = "HzV EK gesicherte leitliniengerechte Diagnose ohne psychosomatische Ziffer 2ter Kontakt (35110)", gnr = "35110", hzv = Hzv.HE_EK, action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean guidelineDiagnosisWithoutPsychosomatic35110SecondContact(RuleContext ctx, Patient p, Action a) {
		// Second-contact variant: it requires 35100 already present and no 35110 or 08521, and
		// otherwise uses the same Schein and diagnosis conditions as
		// guidelineDiagnosisWithoutPsychosomatic35100.
		if (p.hasScheinInQuartal(ctx.billingQuartal)
				&& p.hasDiagnoseBeginntMit(psychiatricDiagnosisCodes, "G", ctx.billingQuartal)
				&& !p.hasSchein(ContainerType.UEBERWEISUNG, ctx.billingQuartal)
				&& !p.hasLeistung(Hzv.HE_EK.gnr("35110|08521"), ctx.billingQuartal)
				&& p.hasLeistung(Hzv.HE_EK.gnr("35100"), ctx.billingQuartal)) {
			// The exclusion list contains 35100 itself, so the day of the existing 35100 is
			// excluded and any APK returned comes from another day.
			List<Date> notValidDates = p.getLeistungen(ctx.billingQuartal).stream()
					.filter(x -> Hzv.HE_EK.gnr(
							"01205|01207|01210|01212|01214|01216|01218|03230|04230|04231|04355|04356|14220|14221|14222|14223|14310|14311|16220|21220|21221|22220|22221|22222|23220|30702|35100|35110|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35593|35594|35595|35596|35597|35598|35599|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719")
							.contains(x.getGnr()))
					.map(ans -> ans.getDatum()).collect(Collectors.toList());
			// Same lookup as in guidelineDiagnosisWithoutPsychosomatic35100; a null result means
			// no finding.
			APK apk = p.getAPK(false, ctx.billingQuartal, 1L, ans -> !notValidDates.contains(ans.getDatum()));
			if (apk != null) {
				a.setAPK(apk);
				return true;
			}
		}
		return false;
	}

	/**
	 * No hzv attribute. Patients for whom ctx.isHzvPatientInBillingQuartal holds return false at
	 * once, and then a mapped 0000 in the billing quarter is required.
	 */
	@Rule(name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich", gnr = "01480", action = ActionType.POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean organDonationCounselingPossible(RuleContext ctx, Patient p, Action a) {
		if (ctx.isHzvPatientInBillingQuartal(p)) {
			return false;
		}
		if (!p.hasLeistung(Hzv.HE_EK.gnr("0000"), ctx.billingQuartal)) {
			return false;
		}

		// The APK is set before the final test, so the Action carries an APK built from the mapped
		// 0000 even when the method then returns false.
		a.setAPK(new APK(p.getLeistung(Hzv.HE_EK.gnr("0000"), 1L, ctx.billingQuartal)));
		// Age is computed on the current date via new Date(), not on a service day, so rerunning
		// the check later can change the result; > 13 means 14 or older. A plain 01480 in the
		// getBisVorjahr range blocks the suggestion.
		return !p.hasLeistung("01480", Quartal.getBisVorjahr(ctx.billingQuartal)) && p.getAlterAnTag(new Date()) > 13;
	}

}
