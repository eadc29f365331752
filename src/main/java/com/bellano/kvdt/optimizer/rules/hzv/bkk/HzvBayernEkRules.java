/*
 * Holds billing-check rules for the Bavarian HzV contract named Hzv.BAYERN_EK. Each public static
 * method carries a @Rule or @RulePrerequisite annotation and answers one question about a Patient.
 * It reads the RuleContext for the billing quarter and the quarters before it. Boolean rules
 * return true when their condition holds, and the String rules return null or a code text. Codes
 * wrapped by Hzv.BAYERN_EK.gnr(...) and bare code strings are separate queries, so some rules
 * check both forms of the same number. Rules marked daily = true also receive a Date and query
 * that one day; the class keeps no mutable state, only constant code lists.
 */
package com.bellano.kvdt.optimizer.rules.hzv.bkk;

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
import com.bellano.kvdt.optimizer.misc.LeistungPredicates;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

@Rules(RuleCategory.HZV)
public class HzvBayernEkRules {

	// IK numbers of participating insurances
	private static final String ikNumbers = "100167999|100169991|100171007|100175502|100180008|100186801|100189290|100189303|"
									  + "100189450|100189483|100189688|100220404|100323282|"
									  + "100567993|100569995|100571001|100575506|100580002|100586805|100589294|100589307|100589454|100589487|100589682|100723572|100821753|"
									  + "100967997|100969999|100971005|100975500|100980006|100986809|100989298|100989301|100989458|100989481|100989686|101120677|"
									  + "101367993|101369995|101371001|101375506|101380002|101386805|101389294|101389307|101389454|101389487|101389682|"
									  + "101520103|101520147|101520352|101520363|101520454|101520900|101532301|"
									  + "101560000|101566701|101566745|101566790|101566814|101566825|101566858|"
									  + "101567995|101568008|101569997|101570104|101571003|101575508|101578000|101579001|101579216|101580004|101585065|101586807|"
									  + "101589296|101589309|101589412|101589456|101589478|101589489|101589684|101592235|101592612|"
									  + "101767997|101769999|101771005|101775500|101780006|101786809|101789298|101789301|101789458|101789481|101789686|"
									  + "101829081|101829092|101921299|101922837|101922859|101930724|101939006|"
									  + "102022237|102023626|102030340|"
									  + "102121738|102121830|102122136|102122307|102122318|102122329|102122363|102122385|102122432|102122465|102129849|102129850|102171012|102171023|102171432|102171864|102178509|102222525|"
									  + "102400510|102422162|102800499|"
									  + "103067994|103069996|103071002|103075507|103080003|103086806|103089295|103089308|103089455|103089488|103089683|"
									  + "103170002|"
									  + "103467998|103469990|103471006|103475501|103480007|103486800|103489299|103489302|103489459|103489482|103489687|"
									  + "103524054|103525475|103526283|103527616|"
									  + "103724330|103728301|"
									  + "104067996|104069998|104071004|104075509|104080005|104086808|104089297|104089300|104089457|104089480|104089685|"
									  + "104123437|104124029|"
									  + "104131368|104136911|104224601|104224612|104224725|104226987|104228477|104232360|104232371|104239915|104239926|104291260|"
									  + "104525068|104525080|104526387|104527231|104621624|104621748|104623125|104624400|104625376|104625695|104625708|104625719|104625764|104625946|104629508|104629699|104926508|104926520|104927053|104927064|104927554|104940005|104978011|"
									  + "105067999|105069991|105071007|105075502|105080008|105086801|105089290|105089303|105089450|105089688|"
									  + "105167990|105169992|105171008|105175503|105180009|105186802|105189291|105189304|105189451|105189689|"
									  + "105230087|105230098|"
									  + "105320805|105323535|105328426|105328437|105328448|105328459|105330204|105330215|105330226|105330453|"
									  + "105429872|105430056|105430114|105430249|105430250|105430307|105430396|105430409|105430498|"
									  + "105530320|105530342|"
									  + "105723356|105730037|"
									  + "105830016|105830528|105830540|105830608|105836717|"
									  + "105921210|"
									  + "106020655|106023705|106029734|106029803|106029814|106029825|106029836|"
									  + "106267993|106269995|106271001|106275506|106280002|106286805|106289294|106289307|106289454|106289487|106289682|"
									  + "106367994|106369996|106371002|106375507|106380003|106386806|106389295|106389308|106389455|106389683|"
									  + "106467995|106469997|106471003|106475508|106480004|106486807|106489296|106489309|106489456|106489489|106489684|"
									  + "106531799|"
									  + "106567996|106569998|106571004|106575509|106580005|106586808|106589297|106589300|106589457|106589480|106589685|"
									  + "106767998|106769990|106771006|106775501|106780007|106786800|106789299|106789302|106789459|106789482|106789687|"
									  + "107267995|107269997|107271003|107275508|107280004|107286807|107289296|107289309|107289456|107289489|107289684|"
									  + "107367996|107369998|107371004|107375509|107380005|107386808|107389297|107389300|107389457|107389480|107389685|"
									  + "107531940|107535396|107535409|107536295|"
									  + "107629981|107629992|"
									  + "107720471|107723178|"
									  + "107829712|107829723|"
									  + "107867991|107869993|107871009|107875504|107880000|107886803|107889292|107889305|107889452|107889485|107889680|"
									  + "107923615|"
									  + "107929713|"
									  + "108035770|"
									  + "108067995|108069997|108071003|108075508|108079808|108080004|108086807|108089296|108089309|108089456|108089489|108089684|"
									  + "108220764|108221468|"
									  + "108353709|"
									  + "108367998|108369990|108371006|108375501|108380007|108386800|108389299|108389302|108389459|108389482|108389687|"
									  + "108423714|108429311|108429333|108429344|108429355|108429366|"
									  + "108431963|108431996|108432009|108432429|"
									  + "108433077|108433102|108433135|108433146|108433157|108433168|108433179|108433180|108433191|108433237|108433692|"
									  + "108434329|108434341|108434363|108434706|"
									  + "108436639|108436753|"
									  + "108491341|108491454|108491671|"
									  + "108532512|108532863|"
									  + "108537276|108537301|108537334|108537915|108537926|"
									  + "108538288|108538299|"
									  + "108632773|108633525|108633536|"
									  + "108729553|"
									  + "108732809|108733309|108733310|108733467|108734300|108734333|108734710|108734812|108734890|108736643|108736701|108736767|108737553|108737597|"
									  + "108737962|108737973|108738202|108738224|108738510|108738543|108738623|108738656|108739474|"
									  + "108821362|108828757|108828768|"
									  + "108833516|108891528|108891573|108891686|"
									  + "108933573|108933619|108933653|"
									  + "108938681|108938716|108938738|108938772|108938794|108938829|"
									  + "108939409|108939410|"
									  + "109023665|"
									  + "109129662|109132565|109132598|109132656|109132725|"
									  + "109138834|109138878|"
									  + "109139915|109139926|"
									  + "109367990|109369992|109371008|109375503|109380009|109386802|109389291|109389304|109389451|109389689|"
									  + "109521270|109528825|109528836|109530670|109530885|109530896|109530921|109530998|109531034|109531056|109531067|109531089|109531261|109531330|"
									  + "109532353|109532386|"
									  + "109538031|"
									  + "109567992|109569994|109571000|109575505|109580001|109580012|109586804|109589293|109589306|109589453|109589486|109589681|"
									  + "109720750|109721341|109723490|109723582|109723888|"
									  + "109728257|"
									  + "109767994|109769996|109771002|109775507|109780003|109786806|109789295|109789308|109789455|109789488|109789683|"
									  + "109920810|109920821|109920832|109920843|109920854|109920865|"
									  + "109921296|"
									  + "109931937|109932095|109932108|109932119|109932120|109932131|109932186|109932197|"
									  + "109932222|"
									  + "109932346|"
									  + "109934985|109934996|"
									  + "109936590|"
									  + "109939003|109939014|109939025|109939036|109939047|109939058|109939069|109939070|109939081|109939092|109939105|109939116|"
									  + "109939127|109939138|109939149|109939150|109939161|109939172|109939183|109939194|109939207|109939218|109939229|"
									  + "109991291|109991304";

	/**
	 * These are pipe-separated entries of different lengths (F6, F32, F34.1), read only through
	 * hasDiagnoseBeginntMit by the two psychosomatic rules, so each entry works at its own level
	 * of detail in that begins-with lookup.
	 */
	private static final String psychosomaticIcdCodes = "F32|F33|F34.1|F40|F41|F42|F45|F44|F43|F50|F51|F52|F6|F90|F91|F92|F93|F94|F95|F96|F97|F98";

	// ICD-10 codes of specific diagnoses allowing the geriatric basic assessment for patients younger than 70
	private static final String organicDiagnosisCodes = "F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F04|F05.0|F05.1|F05.8|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F07.0|F07.1|F07.2|F07.8|F10.0|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F21|F22.0|F22.8|F23.0|F23.1|F23.2|F23.3|F23.8|F24|F25.0|F25.1|F25.2|F25.8|G20.1|G20.2|G21.1|G21.2|G21.3|G21.4|G21.8|G30.0|G30.1|G30.8|G30.9|G35.0|G35.1|G35.2|G35.3|I24.1|I25.3|I25.5|I69.0|I69.1|I69.2|I69.3|I69.4|R47.0|R47.1|Z74.0|Z74.1|Z74.2|Z74.3";
	// ICD-10 code prefixes identifying geriatric patients for the VERAH visit
	private static final String geriatricDiagnosisCodes = "F00|F01|F02|G30|G20.1|G20.2|E41|F03|F04|F05|F06|F07|F08|F09|F32|F33|F41|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G31|G32|G54.6|G81.0|G81.1|H81|H82|I60|I61|I62|I63|I64|I65|I66|I67|I68|I69|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R54|R64|U50|U51|Z74|Z99.3";

	/**
	 * Takes no patient, so its result depends only on the context; it compares the KV region
	 * through isKv with the literal name Bayern.
	 */
	@RulePrerequisite
	public static boolean isInBayern(RuleContext context) {
		return context.isKv("Bayern");
	}

	/**
	 * All three checks must pass: the patient's IK must be in ikNumbers, the context must count
	 * the patient as an HzV patient, and the patient must hold the BAYERN_EK contract. Because &&
	 * short-circuits, an IK outside the list ends the check before the context or the contract is
	 * asked.
	 */
	@RulePrerequisite
	public static boolean isBayernEkPatient(RuleContext context, Patient patient) {
		return patient.hasIk(ikNumbers) && context.isHzvPatient(patient) && patient.hasHzvVertrag(Hzv.BAYERN_EK);
	}

	/**
	 * Returns true for a 0002 billed in the billing quarter when no code from
	 * joinBayernEkOncologyCodes() is recorded with the true flag in that quarter.
	 * oncologyLeitdiagnoseWithoutPauschale reads the same diagnosis set from the opposite side.
	 */
	@Rule(name = "HzV EK Pauschale onkologischer Patient (0002) ohne gesicherte onkologische Diagnose", action = ActionType.UEBERPRUEFEN, gnr = "0002", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean oncologyPauschaleWithoutDiagnosis(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("0002"), context.billingQuartal)
			&& !patient.hasDiagnose(ChronicCodeSets.joinBayernEkOncologyCodes(), true, context.billingQuartal);
	}

	@Rule(name = "HzV EK onkologische Leitdiagnose ({dia}) bei einem hausärztlich betreuten Patienten vorhanden, ohne Pauschale onkologische Patienten (0002)", action = ActionType.UEBERPRUEFEN, gnr = "0002", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean oncologyLeitdiagnoseWithoutPauschale(RuleContext context, Patient patient, Action action) {
		// Without a matching oncology diagnosis the method exits before touching the action, so
		// the {dia} parameter is only filled when there is a code to show.
		if (!patient.hasDiagnose(ChronicCodeSets.joinBayernEkOncologyCodes(), true, context.billingQuartal))
			return false;
		// Fills the {dia} placeholder of the rule name with the first matching diagnosis of the
		// quarter. It is set before the billing checks below, so it stays set even when the method
		// then returns false.
		action.setParameter("dia", patient.getFirstDiagnose(ChronicCodeSets.joinBayernEkOncologyCodes(), context.billingQuartal));
		// With the diagnosis already confirmed, the result depends on the fees: true only when
		// 0002 is absent and a 0000 exists in the billing quarter. For example, 0000 plus an
		// oncology code but no 0002 returns true, while no 0000 at all returns false.
		return !patient.hasLeistung(Hzv.BAYERN_EK.gnr("0002"), context.billingQuartal)
			&& patient.hasDiagnose(ChronicCodeSets.joinBayernEkOncologyCodes(), true, context.billingQuartal)
			&& patient.hasLeistung(Hzv.BAYERN_EK.gnr("0000"), context.billingQuartal);
	}

	/**
	 * Counts every 0000 in the billing quarter; one or none returns false, and a second entry
	 * makes the count 2 and the rule true.
	 */
	@Rule(name = "HzV EK kontaktabhängige Grundpauschale (0000) ist nur ein Mal im Quartal abrechenbar", action = ActionType.ENTFERNEN, gnr = "0000", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean basicFeeOncePerQuarter(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_EK.gnr("0000"), context.billingQuartal) > 1;
	}

	/**
	 * Same count pattern as basicFeeOncePerQuarter, applied to 0003: a second 0003 in the billing
	 * quarter returns true.
	 */
	@Rule(name = "HzV EK Chronikerpauschale (0003) ist nur ein Mal im Quartal abrechenbar", action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean chronikerOncePerQuarter(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_EK.gnr("0003"), context.billingQuartal) > 1;
	}

	/**
	 * The care-doctor condition is expressed only through billed codes, and no doctor number is
	 * compared. A 0003 alongside 0004 or 0005 anywhere in the billing quarter returns true,
	 * whatever the dates.
	 */
	@Rule(name = "HzV EK Chronikerpauschale (0003) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean chronikerOnlyByCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("0003"), context.billingQuartal) && patient.hasLeistung(Hzv.BAYERN_EK.gnr("0004|0005"), context.billingQuartal);
	}

	/**
	 * The contact is taken from 0000 in the same quarter, so a 0003 with no 0000 returns true; the
	 * dates of the two entries are not compared.
	 */
	@Rule(name = "HzV EK Chronikerpauschale (0003) erfordert einen Arzt-Patienten-Kontakt", action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean chronikerRequiresContact(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("0003"), context.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_EK.gnr("0000"), context.billingQuartal);
	}

	/**
	 * Looks back two quarters: a 0004 in the billing quarter together with a 0000 in quartalMinus1
	 * or quartalMinus2 returns true. For example, a 0000 two quarters ago counts, but one three
	 * quarters ago lies outside the list and does not.
	 */
	@Rule(name = "HzV EK kontaktabhängige Vertreterpauschale (0004) in BAG oder MVZ nicht abrechenbar, nur bei Einrichtungswechsel des Patienten", action = ActionType.UEBERPRUEFEN, gnr = "0004", hzv = Hzv.BAYERN_EK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
	public static boolean substituteNotInBagOrMvz(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("0004"), context.billingQuartal)
			&& patient.hasLeistung(Hzv.BAYERN_EK.gnr("0000"), Arrays.asList(context.quartalMinus1, context.quartalMinus2));
	}

	/**
	 * The threshold is greater than 2, so up to two 0004 per quarter pass and a third makes the
	 * rule true.
	 */
	@Rule(name = "HzV EK kontaktabhängige Vertreterpauschale (0004) nicht öfter als 2 Mal im Quartal abrechenbar", action = ActionType.ENTFERNEN, gnr = "0004", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean substituteMaxTwicePerQuarter(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_EK.gnr("0004"), context.billingQuartal) > 2;
	}

	/**
	 * Checks one date at a time: true only when 0004 and 0005 share that date. The two on
	 * different days of the same quarter do not trigger it.
	 */
	@Rule(name = "HzV EK kontaktabhängige Vertreterpauschale (0004) nicht neben Zielauftragspauschale (0005) am selben Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "0004", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean substituteNotWithTargetSameDay(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("0004"), context.billingQuartal, date)
			&& patient.hasLeistung(Hzv.BAYERN_EK.gnr("0005"), context.billingQuartal, date);
	}

	/**
	 * Same count pattern for 0005: a second 0005 in the billing quarter returns true.
	 */
	@Rule(name = "HzV EK Zielauftragspauschale (0005) nur ein Mal im Quartal abrechenbar", action = ActionType.ENTFERNEN, gnr = "0005", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean targetFeeOncePerQuarter(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_EK.gnr("0005"), context.billingQuartal) > 1;
	}

	/**
	 * A second 0001 in the billing quarter makes the count 2 and returns true.
	 */
	@Rule(name = "HzV EK Zuschlag zur 0000 bei hausärztlicher Betreuung von Palliativpatienten (0001) nur ein Mal im Quartal abrechenbar", action = ActionType.ENTFERNEN, gnr = "0001", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeSurchargeOncePerQuarter(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_EK.gnr("0001"), context.billingQuartal) > 1;
	}

	/**
	 * Same code-based care-doctor test as chronikerOnlyByCareDoctor, applied to 0001: true when
	 * 0001 and 0004 or 0005 are in the same quarter.
	 */
	@Rule(name = "HzV EK Zuschlag zur 0000 bei hausärztlicher Betreuung von Palliativpatienten (0001) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "0001", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeSurchargeOnlyByCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("0001"), context.billingQuartal)
			&& patient.hasLeistung(Hzv.BAYERN_EK.gnr("0004|0005"), context.billingQuartal);
	}

	/**
	 * Passes the single code Z51.5 with the true flag to hasDiagnose for the whole quarter. A
	 * billed 0001 without that diagnosis returns true.
	 */
	@Rule(name = "HzV EK Zuschlag zur 0000 bei hausärztlicher Betreuung von Palliativpatienten (0001) ohne Leitdiagnose Palliativbehandlung Z51.5+G", action = ActionType.UEBERPRUEFEN, gnr = "0001", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeSurchargeWithoutDiagnosis(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("0001"), context.billingQuartal) && !patient.hasDiagnose("Z51.5", true, context.billingQuartal);
	}

	@Rule(name = "HzV EK Leitdiagnose Palliativbehandlung Z51.5+G bei einem hausärztlich betreuten Patienten vorhanden, ohne Pauschale Palliativmedizin (0001)", action = ActionType.NACHTRAGEN, gnr = "0001", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeDiagnosisMissingSurcharge(RuleContext context, Patient patient) {
		// Any 0004 in the quarter suppresses the suggestion before the diagnosis is read.
		if (patient.hasLeistung(Hzv.BAYERN_EK.gnr("0004"), context.billingQuartal))
			return false;
		// Suggests 0001 only when a 0000 exists, 0001 is still missing and Z51.5 is recorded. This
		// mirrors palliativeSurchargeWithoutDiagnosis, which covers the case where 0001 exists
		// without the diagnosis.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("0000"), context.billingQuartal)
			&& !patient.hasLeistung(Hzv.BAYERN_EK.gnr("0001"), context.billingQuartal)
			&& patient.hasDiagnose("Z51.5", true, context.billingQuartal);
	}

	@Rule(name = "HzV EK Zuschlag zur 0000 bei hausärztlicher Betreuung von onkologischen Patienten (0002) nur ein Mal im Quartal abrechenbar", action = ActionType.ENTFERNEN, gnr = "0001", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean oncologySurchargeOncePerQuarter(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_EK.gnr("0001"), context.billingQuartal) > 1;
	}

	/**
	 * The second code comes from the gnrCode parameter rather than a fixed pattern, and the
	 * annotation lists 0004|0005 for it. The method returns true when 0002 and that code are both
	 * billed in the quarter.
	 */
	@Rule(name = "HzV EK Zuschlag zur 0000 bei hausärztlicher Betreuung von onkologischen Patienten (0002) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "0004|0005", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean oncologySurchargeOnlyByCareDoctor(RuleContext context, Patient patient, String gnrCode) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("0002"), context.billingQuartal)
			&& patient.hasLeistung(Hzv.BAYERN_EK.gnr(gnrCode), context.billingQuartal);
	}

	/**
	 * Returns true for a 0002 with no 0000 in the billing quarter; chronikerRequiresContact
	 * applies the same test to 0003.
	 */
	@Rule(name = "HzV EK Pauschale onkologischer Patienten (0002) kann nur neben der 0000 abgerechnet werden", action = ActionType.UEBERPRUEFEN, gnr = "0002", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean oncologyPauschaleOnlyWithBasicFee(RuleContext context, Patient patient) {
		return !patient.hasLeistung(Hzv.BAYERN_EK.gnr("0000"), context.billingQuartal)
			&& patient.hasLeistung(Hzv.BAYERN_EK.gnr("0002"), context.billingQuartal);
	}

	/**
	 * Reports any contract-wrapped 88192 in the quarter. The bare 88192 read by
	 * careDoctorLanrMismatch and determinePauschaleForPseudoIdentifier is a separate query and is
	 * not matched here, and this annotation has no hzv attribute.
	 */
	@Rule(name = "HzV EK die Kennzeichungsziffer (88192) ist nur im KV-Schein abzurechnen, nicht im HzV-Schein", action = ActionType.ENTFERNEN, gnr = "88192")
	@RuleRequirement(Quartale.AQ)
	public static boolean identifierOnlyOnKvSchein(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("88192"), context.billingQuartal);
	}

	@Rule(name = "HzV EK die lebenslangen Arztnummern im HzV-Schein und im KV-Schein sollten der gleiche Betreuungsarzt sein", action = ActionType.UEBERPRUEFEN, gnr = "88192")
	@RuleRequirement(Quartale.AQ)
	public static boolean careDoctorLanrMismatch(RuleContext context, Patient patient) {
		// Starts from the bare 88192; without it there is no KV-side number to compare, and the
		// method falls through to false.
		if (patient.hasLeistung("88192", context.billingQuartal)) {
			// Reads the LANR from the APK that getAPK returns for entries matching the predicate
			// for 88192 in the billing quarter.
			String lanr = patient.getAPK(false, context.billingQuartal, 1L, LeistungPredicates.gnrIn("88192")).getLanr();
			// Stays null when none of the four contract fees is present, which makes the final
			// comparison return false.
			String otherLanr = null;
			// Checks 0000, 0001, 0002 and 0004 in that order and takes the LANR from the first one
			// present. For example, a patient with both 0001 and 0004 is compared against the 0001
			// APK, never the 0004 one.
			if (patient.hasLeistung(Hzv.BAYERN_EK.gnr("0000"), context.billingQuartal)) otherLanr = patient.getAPK(false, context.billingQuartal, 1L, LeistungPredicates.gnrIn(Hzv.BAYERN_EK.gnr("0000"))).getLanr();
			else if (patient.hasLeistung(Hzv.BAYERN_EK.gnr("0001"), context.billingQuartal)) otherLanr = patient.getAPK(false, context.billingQuartal, 1L, LeistungPredicates.gnrIn(Hzv.BAYERN_EK.gnr("0001"))).getLanr();
			else if (patient.hasLeistung(Hzv.BAYERN_EK.gnr("0002"), context.billingQuartal)) otherLanr = patient.getAPK(false, context.billingQuartal, 1L, LeistungPredicates.gnrIn(Hzv.BAYERN_EK.gnr("0002"))).getLanr();
			else if (patient.hasLeistung(Hzv.BAYERN_EK.gnr("0004"), context.billingQuartal)) otherLanr = patient.getAPK(false, context.billingQuartal, 1L, LeistungPredicates.gnrIn(Hzv.BAYERN_EK.gnr("0004"))).getLanr();
			// A mismatch needs a contract-side LANR to have been found. Because the call is
			// otherLanr.equals(lanr), a null KV-side LANR counts as different and returns true.
			return otherLanr != null && !otherLanr.equals(lanr);
		}
		return false;
	}

	@Rule(name = "HzV EK eine Doppelabrechnung von Betreuungspauschalen (0000, 0001, 0002 oder 0004) im HzV-Schein und der Versichertenpauschale (0300*) im KV-Schein ist ausgeschlossen", action = ActionType.ENTFERNEN, gnr = "0300*")
	@RuleRequirement(Quartale.AQ)
	public static boolean doubleBillingWithVersichertenpauschale(RuleContext context, Patient patient) {
		// Exception first: when the quarter has a code starting with 03008 or 04008 and also one
		// starting with 88196, the double-billing check is skipped entirely.
		if (patient.hasLeistungBeginntMit("03008|04008", context.billingQuartal) && patient.hasLeistungBeginntMit("88196", context.billingQuartal))
			return false;
		// Otherwise, any of the wrapped fees 0000, 0001, 0002 or 0004 plus any code beginning with
		// 0300 returns true. For example, 0000 with 03000 triggers, and 0000 with 03110 does not.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("0000|0001|0002|0004"), context.billingQuartal)
			&& patient.hasLeistungBeginntMit("0300", context.billingQuartal);
	}

	@Rule(name = "HzV EK für Patienten welche mit der Pseudoziffer 88192 gekennzeichnet wurden HzV-Schein anlegen und Pauschale ansetzen", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BAYERN_EK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
	public static String determinePauschaleForPseudoIdentifier(RuleContext context, Patient patient) {
		// Returns null when a contract fee 0000, 0001, 0002 or 0004 is already billed this
		// quarter, or when no bare 88192 is present. Only a patient marked with 88192 and without
		// an HzV fee reaches the look-back below.
		if (patient.hasLeistung(Hzv.BAYERN_EK.gnr("0000|0001|0002|0004"), context.billingQuartal) || !patient.hasLeistung("88192", context.billingQuartal))
			return null;
		// The priority order is fixed, and a 0000 in either of the two previous quarters wins over
		// everything below. For example, 0000 last quarter plus a current Z51.5 still yields 0000.
		if (patient.hasLeistung(Hzv.BAYERN_EK.gnr("0000"), Arrays.asList(context.quartalMinus1, context.quartalMinus2))) return "0000";
		// 0001 is chosen from its own two-quarter history or from a current Z51.5 diagnosis, and
		// this is tested before oncology.
		if (patient.hasLeistung(Hzv.BAYERN_EK.gnr("0001"), Arrays.asList(context.quartalMinus1, context.quartalMinus2)) ||
			patient.hasDiagnose("Z51.5", true, context.billingQuartal)) return "0001";
		// 0002 is chosen from its two-quarter history or from a current diagnosis in the oncology
		// set passed here.
		if (patient.hasLeistung(Hzv.BAYERN_EK.gnr("0002"), Arrays.asList(context.quartalMinus1, context.quartalMinus2)) ||
			patient.hasDiagnose(ChronicCodeSets.joinBayernAokOncologyCodes(), true, context.billingQuartal)) return "0002";
		// 0004 is taken only from history, because a 0004 in the current quarter already produced
		// null at the top.
		if (patient.hasLeistung(Hzv.BAYERN_EK.gnr("0004"), Arrays.asList(context.quartalMinus1, context.quartalMinus2))) return "0004";
		// This is the fallback when neither the look-back nor the diagnoses point elsewhere, so a
		// marked patient with no history gets 0000.
		return "0000";
	}

	/**
	 * The code in gnrCode is one of the annotation's list. It is reported only in its
	 * contract-wrapped form, and only when a 0000 is also billed in the quarter.
	 */
	@Rule(name = "HzV EK {gnr} ist bei HzV eingeschriebenen Patienten nicht zu Lasten der HzV-Abrechnung abrechenbar", action = ActionType.ENTFERNEN, gnr = "32880|32881|32882|32030|32025|32031|32042|32035|32036|32037|32038|32039|32045", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean excludedGnrWithinHzv(RuleContext context, Patient patient, String gnrCode) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("0000"), context.billingQuartal) && patient.hasLeistung(Hzv.BAYERN_EK.gnr(gnrCode), context.billingQuartal);
	}

	/**
	 * Uses the same list and the same 0000 gate, but looks up the bare code; between them the two
	 * rules cover both ways the code can be entered.
	 */
	@Rule(name = "HzV EK {gnr} ist bei HzV eingeschriebenen Patienten nicht zu Lasten der KV-Abrechnung abrechenbar", action = ActionType.ENTFERNEN, gnr = "32880|32881|32882|32030|32025|32031|32042|32035|32036|32037|32038|32039|32045")
	@RuleRequirement(Quartale.AQ)
	public static boolean excludedGnrForKv(RuleContext context, Patient patient, String gnrCode) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("0000"), context.billingQuartal) && patient.hasLeistung(gnrCode, context.billingQuartal);
	}

	/**
	 * Nothing is checked beyond presence: any contract-form entry of the code in gnrCode returns
	 * true.
	 */
	@Rule(name = "HzV EK {gnr} ist bei HzV eingeschriebenen Patienten über den KV-Schein abzurechnen", action = ActionType.UEBERPRUEFEN, gnr = "32026|32027|32128|32135|32150", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean gnrBillableViaKvSchein(RuleContext context, Patient patient, String gnrCode) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr(gnrCode), context.billingQuartal);
	}

	/**
	 * Per date and per code: the gnrCode variant, including the B and C suffixed forms in the
	 * list, and 0005 must fall on the same date.
	 */
	@Rule(name = "HzV EK Inanspruchnahme zur Unzeit {gnr} ist am gleichen Tag nicht neben dem Zielauftrag (0005) abrechenbar", action = ActionType.ENTFERNEN, gnr = "01101|01101B|01101C|01100|01100B|01100C", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean unzeitNotWithTargetSameDay(RuleContext context, Patient patient, String gnrCode, Date date) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr(gnrCode), context.billingQuartal, date)
			&& patient.hasLeistung(Hzv.BAYERN_EK.gnr("0005"), context.billingQuartal, date);
	}

	@Rule(name = "HzV EK im Hausbesuch (1410) kann auch eine Wegepauschale (4401, 4402, 4403, 4404) abgerechnet werden", action = ActionType.NACHTRAGEN, hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static String wegepauschaleForHausbesuch(RuleContext context, Patient patient, Date date) {
		// Two guards: a 1410 must exist on this date, and none of 4401 to 4404 may already be on
		// it. If either fails, the method returns null.
		if (!patient.hasLeistung(Hzv.BAYERN_EK.gnr("1410"), context.billingQuartal, date) ||
			patient.hasLeistung(Hzv.BAYERN_EK.gnr("4401|4402|4403|4404"), context.billingQuartal, date)) return null;
		// Looks back over the three previous quarters and reuses the first Wegepauschale found,
		// checked in the order 4401, 4402, 4403, 4404. For example, history with both 4402 and
		// 4404 returns 4402.
		if (patient.hasLeistung(Hzv.BAYERN_EK.gnr("4401"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))) return "4401";
		if (patient.hasLeistung(Hzv.BAYERN_EK.gnr("4402"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))) return "4402";
		if (patient.hasLeistung(Hzv.BAYERN_EK.gnr("4403"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))) return "4403";
		if (patient.hasLeistung(Hzv.BAYERN_EK.gnr("4404"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))) return "4404";
		return "4401"; // no Wegepauschale in the three previous quarters: suggest 4401
	}

	/**
	 * The reverse check on one date: a Wegepauschale without a 1410 returns true. Unlike
	 * wegepauschaleForHausbesuch, a 1413 on that date does not count as the visit here.
	 */
	@Rule(name = "HzV EK neben der Wegepauschale (4401, 4402, 4403, 4404) sollte auch immer ein Hausbesuch abgerechnet werden", action = ActionType.NACHTRAGEN, gnr = "1410", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean wegepauschaleWithoutHausbesuch(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("4401|4402|4403|4404"), context.billingQuartal, date)
			&& !patient.hasLeistung(Hzv.BAYERN_EK.gnr("1410"), context.billingQuartal, date);
	}

	@Rule(name = "HzV EK verschiedene Wegeziffern bei dem gleichen Patienten abgerechnet", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static String multipleWegeziffern(RuleContext context, Patient patient) {
		// Gathers the distinct codes among the quarter's entries that match the four Wegepauschale
		// patterns. Because of distinct(), one code billed several times counts once.
		List<String> existingWegeziffern = patient.getLeistungen(context.billingQuartal).stream()
			.filter(LeistungPredicates.gnrIn(Hzv.BAYERN_EK.gnr("4401|4402|4403|4404")))
			.map(ScheinLeistung::getGnr)
			.distinct()
			.collect(Collectors.toList());
		// Reports only when at least two different codes occur; a single repeated code gives null.
		if (existingWegeziffern.size() > 1) {
			// Joins the first four characters of each code with slashes. For example, two
			// different codes starting 4401 and 4403 return the text 4401/4403.
			return existingWegeziffern.stream().map(code -> code.substring(0, 4)).collect(Collectors.joining("/"));
		}
		return null;
	}

	/**
	 * The code in gnrCode is one of 4401 to 4404; true when it and a 1413 share the given date.
	 */
	@Rule(name = "HzV EK im Mitbesuch (1413) ist keine Wegepauschale (4401, 4402, 4403, 4404) abrechenbar", action = ActionType.ENTFERNEN, gnr = "4401|4402|4403|4404", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean wegepauschaleNotWithMitbesuch(RuleContext context, Patient patient, String gnrCode, Date date) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr(gnrCode), context.billingQuartal, date)
			&& patient.hasLeistung(Hzv.BAYERN_EK.gnr("1413"), context.billingQuartal, date);
	}

	/**
	 * Counts the 1413 entries for the given date. Two on one day return true, while 1413 on two
	 * different days does not.
	 */
	@Rule(name = "HzV EK Mitbesuch (1413) ist nicht mehrfach am gleichen Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "1413", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean mitbesuchOncePerDay(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.BAYERN_EK.gnr("1413"), context.billingQuartal, date) > 1;
	}

	/**
	 * True when 1413 and 0004 fall on the same date; the same codes on different days pass.
	 */
	@Rule(name = "HzV EK am Tag eine Mitbesuchs (1413) ist keine Vertreterpauschale (0004) abrechenbar", action = ActionType.ENTFERNEN, gnr = "1413", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean mitbesuchNotWithVertreter(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("1413"), context.billingQuartal, date)
			&& patient.hasLeistung(Hzv.BAYERN_EK.gnr("0004"), context.billingQuartal, date);
	}

	/**
	 * Tests 1410Z and 0005 together on one date; the annotation's gnr names 0005 as the code
	 * concerned.
	 */
	@Rule(name = "HzV EK Zuschlag zur 1410 für eilige Besuche / auch aus der Sprechstunde heraus / begleitender Transport (1410Z) ist nicht am selben Tag neben dem Zielauftrag (0005) abrechenbar", action = ActionType.ENTFERNEN, gnr = "0005", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean begleitenderTransportNotWithTarget(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("1410Z"), context.billingQuartal, date)
			&& patient.hasLeistung(Hzv.BAYERN_EK.gnr("0005"), context.billingQuartal, date);
	}

	/**
	 * Here gnrCode is only 01100 or 01101, a shorter list than in unzeitNotWithTargetSameDay. Each
	 * is paired with 1410Z on the same date.
	 */
	@Rule(name = "HzV EK Zuschlag zur 1410 für Besuche bei Inanspruchnahme zu Unzeiten (1410Z) ist nicht neben der Inanspruchnahme zu Unzeiten (01100 oder 01101) abrechenbar", action = ActionType.ENTFERNEN, gnr = "01100|01101", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean unzeitNotWithBegleitTransport(RuleContext context, Patient patient, String gnrCode, Date date) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr(gnrCode), context.billingQuartal, date)
			&& patient.hasLeistung(Hzv.BAYERN_EK.gnr("1410Z"), context.billingQuartal, date);
	}

	@Rule(name = "HzV EK Zuschlag für Besuch bei Palliativpatienten (1490) möglich", action = ActionType.NACHTRAGEN, gnr = "1490", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeVisitSurcharge(RuleContext context, Patient patient, Date date) {
		// Any 0004 in the quarter stops the suggestion, as in palliativeDiagnosisMissingSurcharge.
		if (patient.hasLeistung(Hzv.BAYERN_EK.gnr("0004"), context.billingQuartal))
			return false;
		// Suggests 1490 on a day that has a 1410 or 1413 but no 1490 yet, provided Z51.5 is
		// recorded. The diagnosis is checked for the whole quarter and is not tied to the date.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("1410|1413"), context.billingQuartal, date)
			&& !patient.hasLeistung(Hzv.BAYERN_EK.gnr("1490"), context.billingQuartal, date)
			&& patient.hasDiagnose("Z51.5", true, context.billingQuartal);
	}

	/**
	 * Runs per visit code (1410, 1413) and per date, returning true when 1490 is on the date but
	 * that particular visit code is not.
	 */
	@Rule(name = "HzV EK Zuschlag für Besuch bei Palliativpatienten (1490) ohne Hausbesuchsziffer (1410 oder 1413)", action = ActionType.NACHTRAGEN, gnr = "1410|1413", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeSurchargeWithoutHausbesuch(RuleContext context, Patient patient, String gnrCode, Date date) {
		return !patient.hasLeistung(Hzv.BAYERN_EK.gnr(gnrCode), context.billingQuartal, date)
			&& patient.hasLeistung(Hzv.BAYERN_EK.gnr("1490"), context.billingQuartal, date);
	}

	/**
	 * A 1490 anywhere in the quarter with no Z51.5 recorded for the quarter returns true.
	 */
	@Rule(name = "HzV EK Zuschlag für Besuch bei Palliativpatienten (1490) ohne gesicherte Palliativdiagnose Z51.5", action = ActionType.UEBERPRUEFEN, gnr = "1490", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeVisitWithoutDiagnosis(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("1490"), context.billingQuartal)
			&& !patient.hasDiagnose("Z51.5", true, context.billingQuartal);
	}

	@Rule(name = "HzV EK VERAH-Besuch (1417) ist nur bei chronisch Kranken (0003), Palliativpatienten (0001), Onko-Patienten (0002) " +
		"oder bei geriatrischen Patienten möglich", action = ActionType.UEBERPRUEFEN, gnr = "1417", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean verahVisitRestricted(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("1417"), context.billingQuartal) &&
			(!patient.hasLeistung(Hzv.BAYERN_EK.gnr("0003|0001|0002"), context.billingQuartal) ||
			 !patient.hasDiagnoseBeginntMit(geriatricDiagnosisCodes, "G", context.billingQuartal));
	}

	/**
	 * Here the care-doctor condition is the presence of 0000, not the 0004/0005 test used for
	 * 0003, 0001 and 03240. A 01732 with no 0000 in the quarter returns true.
	 */
	@Rule(name = "HzV EK die Gesundheitsvorsorgeuntersuchung (01732) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkupOnlyByCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("01732"), context.billingQuartal)
			&& !patient.hasLeistung(Hzv.BAYERN_EK.gnr("0000"), context.billingQuartal);
	}

	@Rule(name = "HzV EK die Gesundheitsvorsorgeuntersuchung (01732) ist alle 2 Kalenderjahre abrechenbar", action = ActionType.POTENTIAL, gnr = "01732", hzv = Hzv.BAYERN_EK, apk = ApkModus.HAUSARZT)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean checkupEveryTwoYears(RuleContext context, Patient patient) {
		// Any 0004 in the billing quarter rules out the suggestion.
		if (patient.hasLeistung(Hzv.BAYERN_EK.gnr("0004"), context.billingQuartal)) return false;
		// An earlier 01732 in the range given by Quartal.getBisVorjahr stops the suggestion. This
		// line and the next cover the contract-wrapped and the bare form.
		if (patient.hasLeistung(Hzv.BAYERN_EK.gnr("01732"), Quartal.getBisVorjahr(context.billingQuartal))) return false;
		if (patient.hasLeistung("01732", Quartal.getBisVorjahr(context.billingQuartal))) return false;
		// Age is read on the date of the 0000 entry that getLeistung returns. Because &&
		// short-circuits, that lookup runs only after a 0000 has been found. An age of 35 passes
		// the > 34 test and 34 does not.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("0000"), context.billingQuartal)
			&& !patient.hasLeistung("01732", Quartal.getBisVorjahr(context.billingQuartal))
			&& patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_EK.gnr("0000"), 1L, context.billingQuartal).getDatum()) > 34;
	}

	/**
	 * Per date: true when 01732 falls on a day where getAlterAnTag is below 35. A value of 35
	 * passes, which matches the > 34 threshold of checkupEveryTwoYears.
	 */
	@Rule(name = "HzV EK die Gesundheitsvorsorgeuntersuchung (01732) ist erst ab einem Alter von 35 Jahren +1 Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkupMinimumAge(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("01732"), context.billingQuartal, date)
			&& patient.getAlterAnTag(date) < 35;
	}

	/**
	 * Counts the wrapped 01732 over the getBisVorjahr range. When a 01732 is billed this quarter,
	 * a second entry in that range (count 2) returns true.
	 */
	@Rule(name = "HzV EK die Gesundheitsvorsorgeuntersuchung (01732) ist nur 1 Mal innerhalb von 2 Kalenderjahren abrechenbar", action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean checkupOncePerTwoYears(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("01732"), context.billingQuartal)
			&& patient.getLeistungCount(Hzv.BAYERN_EK.gnr("01732"), Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	@Rule(name = "HzV EK das Hautkrebsscreening (01745) ist jährlich abrechenbar", action = ActionType.POTENTIAL, gnr = "01745", hzv = Hzv.BAYERN_EK, apk = ApkModus.HAUSARZT)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean skinScreeningYearly(RuleContext context, Patient patient) {
		// Either 01745 or 01746 since the start of the year blocks the yearly suggestion. This
		// line and the next cover the wrapped and the bare form.
		if (patient.hasLeistung(Hzv.BAYERN_EK.gnr("01745|01746"), Quartal.getBisJahresanfang(context.billingQuartal))) return false;
		if (patient.hasLeistung("01745|01746", Quartal.getBisJahresanfang(context.billingQuartal))) return false;
		// Requires a 0000 and an age above 34 on its date, the same threshold as the health
		// check-up; the 0000 lookup runs only after hasLeistung has found one.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("0000"), context.billingQuartal)
			&& patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_EK.gnr("0000"), 1L, context.billingQuartal).getDatum()) > 34;
	}

	/**
	 * True when 01745 and either 0004 or 0005 share the given date.
	 */
	@Rule(name = "HzV EK das Hautkrebsscreening (01745) ist am selben Tag nicht neben der 0004 oder der 0005 abrechenbar", action = ActionType.ENTFERNEN, gnr = "01745", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean skinScreeningNotWithSubstitute(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("01745"), context.billingQuartal, date)
			&& patient.hasLeistung(Hzv.BAYERN_EK.gnr("0004|0005"), context.billingQuartal, date);
	}

	/**
	 * Counts over the year-start range: with a 01745 in the current quarter, a second entry
	 * returns true.
	 */
	@Rule(name = "HzV EK das Hautkrebsscreening (01745) ist nur ein Mal jährlich abrechenbar", action = ActionType.ENTFERNEN, gnr = "01745", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean skinScreeningOncePerYear(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("01745"), context.billingQuartal)
			&& patient.getLeistungCount(Hzv.BAYERN_EK.gnr("01745"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
	}

	/**
	 * Same age floor as checkupMinimumAge: an age below 35 on the service date returns true.
	 */
	@Rule(name = "HzV EK das Hautkrebsscreening (01745) ist erst ab einem Alter von 35 Jahren +1 Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "01745", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean skinScreeningMinimumAge(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("01745"), context.billingQuartal, date)
			&& patient.getAlterAnTag(date) < 35;
	}

	@Rule(name = "HzV EK Krebsvorsorge Mann (01731) möglich", action = ActionType.POTENTIAL, gnr = "01731", hzv = Hzv.BAYERN_EK, apk = ApkModus.HAUSARZT_UROLOGIE)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean maleCancerScreeningPossible(RuleContext context, Patient patient) {
		// A 01731 since the year start, in either form, blocks the suggestion.
		if (patient.hasLeistung(Hzv.BAYERN_EK.gnr("01731"), Quartal.getBisJahresanfang(context.billingQuartal))) return false;
		if (patient.hasLeistung("01731", Quartal.getBisJahresanfang(context.billingQuartal))) return false;
		// Needs a 0000, an age above 44 on its date (45 passes, 44 does not) and getGeschlecht
		// equal to M. Calling equals on the constant means a null gender gives false instead of
		// throwing.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("0000"), context.billingQuartal)
			&& patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_EK.gnr("0000"), 1L, context.billingQuartal).getDatum()) > 44
			&& "M".equals(patient.getGeschlecht());
	}

	/**
	 * True when 01731 falls on a date where the age is below 45; 45 itself passes.
	 */
	@Rule(name = "HzV EK die Krebsvorsorge Mann (01731) ist erst ab einem Alter von 45 Jahren +1 Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean maleCancerScreeningMinimumAge(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("01731"), context.billingQuartal, date)
			&& patient.getAlterAnTag(date) < 45;
	}

	/**
	 * With a 01731 in the current quarter, a second one within the year-start range returns true.
	 */
	@Rule(name = "HzV EK die Krebsvorsorge Mann (01731) ist nur ein Mal im Kalenderjahr abrechenbar", action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean maleCancerScreeningOncePerYear(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("01731"), context.billingQuartal)
			&& patient.getLeistungCount(Hzv.BAYERN_EK.gnr("01731"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
	}

	/**
	 * Calling equals on the constant means a null gender, or any value other than M, returns true
	 * when 01731 is billed.
	 */
	@Rule(name = "HzV EK die Krebsvorsorge Mann (01731) ist nur bei Männern abrechenbar", action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean maleCancerScreeningOnlyMen(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("01731"), context.billingQuartal)
			&& !"M".equals(patient.getGeschlecht());
	}

	/**
	 * A billed 01731 without a Z12.5 recorded with the true flag in the quarter returns true.
	 */
	@Rule(name = "HzV EK für die Krebsvorsorge Mann (01731) ist die Vorsorgediagnose Z12.5 gesichert zur Abrechung vorgesehen", action = ActionType.UEBERPRUEFEN, gnr = "01731", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean maleCancerScreeningDiagnosisRequired(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("01731"), context.billingQuartal)
			&& !patient.hasDiagnose("Z12.5", true, context.billingQuartal);
	}

	/**
	 * Mirror of maleCancerScreeningDiagnosisRequired: Z12.5 is recorded but 01731 is not billed.
	 * Gender and age are not checked here.
	 */
	@Rule(name = "HzV EK die Vorsorgediagnose Z12.5 gesichert wurde abgerechnet, die Krebsvorsorge Mann (01731) in der Ansetzung vergessen", action = ActionType.NACHTRAGEN, gnr = "01731", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean maleCancerScreeningMissingFromClaim(RuleContext context, Patient patient) {
		return !patient.hasLeistung(Hzv.BAYERN_EK.gnr("01731"), context.billingQuartal)
			&& patient.hasDiagnose("Z12.5", true, context.billingQuartal);
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U2 (01712) ist möglich", action = ActionType.POTENTIAL, gnr = "01712", hzv = Hzv.BAYERN_EK, apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean u2ScreeningPossible(RuleContext context, Patient patient) {
		// Suggests U2 when no 01712 exists in the billing or the previous quarter and
		// getAlterInTage is 3 to 14 inclusive (> 2 and < 15). getAlterInTage takes no date, unlike
		// getAlterAnTag, which the range rules further down use.
		return !patient.hasLeistung(Hzv.BAYERN_EK.gnr("01712"), Arrays.asList(context.billingQuartal, context.quartalMinus1))
			&& patient.getAlterInTage() > 2 && patient.getAlterInTage() < 15;
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U3 (01713) ist möglich", action = ActionType.POTENTIAL, gnr = "01713", hzv = Hzv.BAYERN_EK, apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean u3ScreeningPossible(RuleContext context, Patient patient) {
		// Same pattern for U3, with the window 15 to 49 inclusive.
		return !patient.hasLeistung(Hzv.BAYERN_EK.gnr("01713"), Arrays.asList(context.billingQuartal, context.quartalMinus1))
			&& patient.getAlterInTage() > 14 && patient.getAlterInTage() < 50;
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U4 (01714) ist möglich", action = ActionType.POTENTIAL, gnr = "01714", hzv = Hzv.BAYERN_EK, apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean u4ScreeningPossible(RuleContext context, Patient patient) {
		// Same pattern for U4, with the window 31 to 135 inclusive.
		return !patient.hasLeistung(Hzv.BAYERN_EK.gnr("01714"), Arrays.asList(context.billingQuartal, context.quartalMinus1))
			&& patient.getAlterInTage() > 30 && patient.getAlterInTage() < 136;
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U5 (01715) ist möglich", action = ActionType.POTENTIAL, gnr = "01715", hzv = Hzv.BAYERN_EK, apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean u5ScreeningPossible(RuleContext context, Patient patient) {
		// Same pattern for U5, with the window 121 to 240 inclusive.
		return !patient.hasLeistung(Hzv.BAYERN_EK.gnr("01715"), Arrays.asList(context.billingQuartal, context.quartalMinus1))
			&& patient.getAlterInTage() > 120 && patient.getAlterInTage() < 241;
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U6 (01716) ist möglich", action = ActionType.POTENTIAL, gnr = "01716", hzv = Hzv.BAYERN_EK, apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean u6ScreeningPossible(RuleContext context, Patient patient) {
		// Same pattern for U6, with the window 241 to 420 inclusive.
		return !patient.hasLeistung(Hzv.BAYERN_EK.gnr("01716"), Arrays.asList(context.billingQuartal, context.quartalMinus1))
			&& patient.getAlterInTage() > 240 && patient.getAlterInTage() < 421;
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U7 (01717) ist möglich", action = ActionType.POTENTIAL, gnr = "01717", hzv = Hzv.BAYERN_EK, apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean u7ScreeningPossible(RuleContext context, Patient patient) {
		// Same pattern for U7, with the window 571 to 810 inclusive.
		return !patient.hasLeistung(Hzv.BAYERN_EK.gnr("01717"), Arrays.asList(context.billingQuartal, context.quartalMinus1))
			&& patient.getAlterInTage() > 570 && patient.getAlterInTage() < 811;
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U7a (01723) ist möglich", action = ActionType.POTENTIAL, gnr = "01723", hzv = Hzv.BAYERN_EK, apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean u7aScreeningPossible(RuleContext context, Patient patient) {
		// Same pattern for U7a, with the window 961 to 1140 inclusive.
		return !patient.hasLeistung(Hzv.BAYERN_EK.gnr("01723"), Arrays.asList(context.billingQuartal, context.quartalMinus1))
			&& patient.getAlterInTage() > 960 && patient.getAlterInTage() < 1141;
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U8 (01718) ist möglich", action = ActionType.POTENTIAL, gnr = "01718", hzv = Hzv.BAYERN_EK, apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean u8ScreeningPossible(RuleContext context, Patient patient) {
		// Same pattern for U8, with the window 1261 to 1500 inclusive.
		return !patient.hasLeistung(Hzv.BAYERN_EK.gnr("01718"), Arrays.asList(context.billingQuartal, context.quartalMinus1))
			&& patient.getAlterInTage() > 1260 && patient.getAlterInTage() < 1501;
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U9 (01719) ist möglich", action = ActionType.POTENTIAL, gnr = "01719", hzv = Hzv.BAYERN_EK, apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
	public static boolean u9ScreeningPossible(RuleContext context, Patient patient) {
		// Looks back one quarter further than U2 to U8 (the billing quarter plus two previous
		// quarters), with the window 1711 to 1980 inclusive.
		return !patient.hasLeistung(Hzv.BAYERN_EK.gnr("01719"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2))
			&& patient.getAlterInTage() > 1710 && patient.getAlterInTage() < 1981;
	}

	@Rule(name = "HzV EK Jugendvorsorgeuntersuchung J1 (01720) ist möglich", action = ActionType.POTENTIAL, gnr = "01720", hzv = Hzv.BAYERN_EK, apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.BIS_VORVORJAHR)
	public static boolean j1ScreeningPossible(RuleContext context, Patient patient) {
		// Requires a 0000 this quarter, no 01720 in the getBisVorvorjahr range, and an age above
		// 11 and below 16 on the 0000 date, so 12 to 15. The 0000 lookup is done twice, both times
		// after hasLeistung has confirmed it.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("0000"), context.billingQuartal)
			&& !patient.hasLeistung(Hzv.BAYERN_EK.gnr("01720"), Quartal.getBisVorvorjahr(context.billingQuartal))
			&& patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_EK.gnr("0000"), 1L, context.billingQuartal).getDatum()) > 11
			&& patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_EK.gnr("0000"), 1L, context.billingQuartal).getDatum()) < 16;
	}

	@Rule(name = "HzV EK Vorsorgeuntersuchungen {gnr} sind nur ein Mal im Leben abrechenbar", action = ActionType.ENTFERNEN, gnr = "01712|01713|01714|01715|01716|01717|01718|01719|1725|1726|01723|01720|1724", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean screeningOnlyOnceInLife(RuleContext context, Patient patient, String gnrCode) {
		// Counts the code in gnrCode over the getBisVorjahr range. One entry now and one earlier
		// give a count of 2 and a true result; entries older than that range are not seen.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr(gnrCode), context.billingQuartal)
			&& patient.getLeistungCount(Hzv.BAYERN_EK.gnr(gnrCode), Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	@Rule(name = "HzV EK U-Untersuchung ohne Vorsorgediagnose Z00.1 gesichert vorhanden", action = ActionType.UEBERPRUEFEN, gnr = "01712|01713|01714|01715|01716|01717|01718|01719|01723|1725|1726|", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean uScreeningWithoutDiagnosis(RuleContext context, Patient patient, String gnrCode) {
		// Z00.1 is checked for the whole quarter, whichever U code gnrCode names.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr(gnrCode), context.billingQuartal)
			&& !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	@Rule(name = "HzV EK J-Untersuchung ohne Vorsorgediagnose Z00.3 gesichert vorhanden", action = ActionType.UEBERPRUEFEN, gnr = "01720|1724", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean jScreeningWithoutDiagnosis(RuleContext context, Patient patient) {
		// The body tests only 01720 against a Z00.3 recorded with the true flag in the quarter.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("01720"), context.billingQuartal)
			&& !patient.hasDiagnose("Z00.3", true, context.billingQuartal);
	}

	@Rule(name = "HzV EK U-Vorsorgediagnose Z00.1 gesichert vorhanden und eventuell Abrechnungsziffer U-Untersuchung noch nicht angesetzt", action = ActionType.NACHTRAGEN, gnr = "01712/01713/01714/01715/01716/01717/01718/01719/01723/1725/1726", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean uDiagnosisMissingScreeningCode(RuleContext context, Patient patient) {
		// Suggests a U code when Z00.1 is recorded but none of the listed U codes is billed in the
		// quarter.
		return !patient.hasLeistung(Hzv.BAYERN_EK.gnr("01712|01713|01714|01715|01716|01717|01718|01719|01723|1725|1726"), context.billingQuartal)
			&& patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	@Rule(name = "HzV EK J-Vorsorgediagnose Z00.3 gesichert vorhanden und eventuell Abrechnungsziffer J-Untersuchung noch nicht angesetzt", action = ActionType.NACHTRAGEN, gnr = "01720", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean jDiagnosisMissingScreeningCode(RuleContext context, Patient patient) {
		// Mirror of jScreeningWithoutDiagnosis: Z00.3 is recorded but 01720 is not billed.
		return !patient.hasLeistung(Hzv.BAYERN_EK.gnr("01720"), context.billingQuartal)
			&& patient.hasDiagnose("Z00.3", true, context.billingQuartal);
	}

	@Rule(name = "HzV EK Impfziffern ({gnr}) sind nur auf dem HzV-Schein abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "89*")
	@RuleRequirement(Quartale.AQ)
	public static boolean vaccinationOnlyOnHzvSchein(RuleContext context, Patient patient, String gnrCode) {
		if (Hzv.BAYERN_EK.hasVertragsIdentifikator(gnrCode)) return false; // skip GNRs carrying the HzV contract identifier
		// A bare 89 code together with a 0000 in the quarter returns true. Codes that already
		// carry the contract identifier returned false above.
		return patient.hasLeistung(gnrCode, context.billingQuartal)
			&& patient.hasLeistung(Hzv.BAYERN_EK.gnr("0000"), context.billingQuartal);
	}

	@Rule(name = "HzV EK OP-Vorbereitungsziffern ({gnr}) sind in der Grundpauschalen (0000) vorhanden und damit nicht zu Lasten der Kasse abrechenbar",
		  action = ActionType.ENTFERNEN, gnr = "31010|31011|31012|31013")
	@RuleRequirement(Quartale.AQ)
	public static boolean preOpPreparationWithBasicFee(RuleContext context, Patient patient, String gnrCode) {
		// Either form of the pre-op code counts, contract-wrapped or bare; together with a 0000 in
		// the quarter it returns true. This annotation has no hzv attribute.
		return (patient.hasLeistung(Hzv.BAYERN_EK.gnr(gnrCode), context.billingQuartal) || patient.hasLeistung(gnrCode, context.billingQuartal))
				&& patient.hasLeistung(Hzv.BAYERN_EK.gnr("0000"), context.billingQuartal);
	}

	@Rule(name = "HzV EK präoperative Leistungen (2003) sind nur ein Mal pro Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "2003", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean preOpServiceOncePerDay(RuleContext context, Patient patient, Date date) {
		// Counts 2003 for the given date, so a second entry on the same day returns true.
		return patient.getLeistungCountFromDate(Hzv.BAYERN_EK.gnr("2003"), context.billingQuartal, date) > 1;
	}

	@Rule(name = "HzV EK Psychosomatik / Differentialdiagnostik (35100) und die Verbale Intervention (35110) erfordern eine leitliniengerechte Diagnose", action = ActionType.UEBERPRUEFEN, gnr = "35100|35110|35110B|35110C", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean psychosomaticDiagnosisRequired(RuleContext context, Patient patient, String gnrCode) {
		// Any of 35100, 35110 or its B and C variants returns true when no diagnosis in the
		// quarter begins with an entry of psychosomaticIcdCodes under the G qualifier.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr(gnrCode), context.billingQuartal)
			&& !patient.hasDiagnoseBeginntMit(psychosomaticIcdCodes, "G", context.billingQuartal);
	}

	@Rule(name = "HzV EK gesicherte leitliniengerechte Diagnose ohne psychosomatische Ziffer ({gnr})", action = ActionType.UEBERPRUEFEN, gnr = "35100|35110", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean psychosomaticDiagnosisMissing(RuleContext context, Patient patient, String gnrCode) {
		// Reverse check: a matching diagnosis is present but the code in gnrCode is not billed.
		// The annotation lists only 35100 and 35110 for this rule.
		return !patient.hasLeistung(Hzv.BAYERN_EK.gnr(gnrCode), context.billingQuartal)
			&& patient.hasDiagnoseBeginntMit(psychosomaticIcdCodes, "G", context.billingQuartal);
	}

	@Rule(name = "HzV EK unidirektionaler Doppler (2000) ist nur ein Mal im Quartal abrechenbar", action = ActionType.ENTFERNEN, gnr = "2000", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean dopplerOncePerQuarter(RuleContext context, Patient patient) {
		// A second 2000 in the billing quarter returns true.
		return patient.getLeistungCount(Hzv.BAYERN_EK.gnr("2000"), context.billingQuartal) > 1;
	}

	@Rule(name = "HzV EK Akupunktur Eingangs- und Schlussdiagnostik (30790) ist nur über KV-Schein abrechenbar", action = ActionType.ENTFERNEN, gnr = "30790", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean acupunctureDiagnosticsKvOnly(RuleContext context, Patient patient) {
		// Presence alone is enough: any contract-form 30790 in the quarter returns true, and the
		// bare form is not queried.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("30790"), context.billingQuartal);
	}

	@Rule(name = "HzV EK Körperakupunktur (30791) ist nur über KV-Schein abrechenbar", action = ActionType.ENTFERNEN, gnr = "30791", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean bodyAcupunctureKvOnly(RuleContext context, Patient patient) {
		// Same presence-only test for 30791.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("30791"), context.billingQuartal);
	}

	@Rule(name = "HzV EK CW-Doppler extrakranielle Gefäße (33060) ist nicht am gleichen Tag wie der Uni-direktionale Doppler (2000) abrechenbar",
		  action = ActionType.ENTFERNEN, gnr = "2000", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean cwDopplerCerebralNotWithDoppler(RuleContext context, Patient patient, Date date) {
		// True when 33060 and 2000 fall on the same date.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("33060"), context.billingQuartal, date)
			&& patient.hasLeistung(Hzv.BAYERN_EK.gnr("2000"), context.billingQuartal, date);
	}

	@Rule(name = "HzV EK CW-Doppler extremitätenversorgende Gefäße (33061) ist nicht am gleichen Tag wie der Uni-direktionale Doppler (2000) abrechenbar",
		  action = ActionType.ENTFERNEN, gnr = "2000", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean cwDopplerExtremityNotWithDoppler(RuleContext context, Patient patient, Date date) {
		// Same same-day pairing as cwDopplerCerebralNotWithDoppler, using 33061.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("33061"), context.billingQuartal, date)
			&& patient.hasLeistung(Hzv.BAYERN_EK.gnr("2000"), context.billingQuartal, date);
	}

	@Rule(name = "HzV EK hausärztliches geriatrisches Basisassessment (03240) ist nur zwei Mal innerhalb des Kalenderjahres abrechenbar",
		  action = ActionType.ENTFERNEN, gnr = "03240", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean geriatricAssessmentTwicePerYear(RuleContext context, Patient patient) {
		// Counts over the year-start range: with a 03240 in the current quarter, a third entry
		// returns true.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("03240"), context.billingQuartal)
			&& patient.getLeistungCount(Hzv.BAYERN_EK.gnr("03240"), Quartal.getBisJahresanfang(context.billingQuartal)) > 2;
	}

	@Rule(name = "HzV EK hausärztliches geriatrisches Basisassessment (03240) ist nur durch Betreuungsarzt abrechenbar",
		  action = ActionType.ENTFERNEN, gnr = "03240", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean geriatricAssessmentOnlyByCareDoctor(RuleContext context, Patient patient) {
		// Same code-based care-doctor test as for 0003 and 0001: 03240 together with 0004 or 0005
		// in the quarter returns true.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("03240"), context.billingQuartal)
			&& patient.hasLeistung(Hzv.BAYERN_EK.gnr("0004|0005"), context.billingQuartal);
	}

	@Rule(name = "HzV EK hausärztliches geriatrisches Basisassessment (03240) benötigt mindestens einen persönlichen APK im Quartal",
		  action = ActionType.ENTFERNEN, gnr = "03240", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean geriatricAssessmentRequiresApk(RuleContext context, Patient patient) {
		// The personal contact is taken from 0000, so a 03240 without any 0000 in the quarter
		// returns true.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("03240"), context.billingQuartal)
			&& !patient.hasLeistung(Hzv.BAYERN_EK.gnr("0000"), context.billingQuartal);
	}

	@Rule(name = "HzV EK hausärztliches geriatrisches Basisassessment (03240) Patient älter als 69 Jahre", action = ActionType.POTENTIAL, gnr = "03240", hzv = Hzv.BAYERN_EK, apk = ApkModus.HAUSARZT)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean geriatricAssessmentOver69(RuleContext context, Patient patient) {
		// An existing 03240 this quarter, or any 0004, ends the suggestion early.
		if (patient.hasLeistung(Hzv.BAYERN_EK.gnr("0004"), context.billingQuartal) || patient.hasLeistung(Hzv.BAYERN_EK.gnr("03240"), context.billingQuartal)) return false;
		// Needs fewer than two 03240 since the year start, a 0000, and an age above 69 on the 0000
		// date. This age test is the complement of the < 70 test in
		// geriatricAssessmentSpecificDiagnosis, so for a whole-number age exactly one of the two
		// holds.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("0000"), context.billingQuartal)
			&& patient.getLeistungCount(Hzv.BAYERN_EK.gnr("03240"), Quartal.getBisJahresanfang(context.billingQuartal)) < 2
			&& patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_EK.gnr("0000"), 1L, context.billingQuartal).getDatum()) > 69;
	}

	@Rule(name = "HzV EK hausärztliches geriatrisches Basisassessment (03240) Patient jünger als 70 Jahre, es liegt eine spezifische geriatrische Diagnose vor", action = ActionType.POTENTIAL, gnr = "03240", hzv = Hzv.BAYERN_EK, apk = ApkModus.HAUSARZT)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean geriatricAssessmentSpecificDiagnosis(RuleContext context, Patient patient) {
		if (patient.hasLeistung(Hzv.BAYERN_EK.gnr("0004"), context.billingQuartal) || patient.hasLeistung(Hzv.BAYERN_EK.gnr("03240"), context.billingQuartal)) return false;
		// Below age 70, a diagnosis beginning with an entry of organicDiagnosisCodes under the G
		// qualifier is also required. The other conditions match geriatricAssessmentOver69.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("0000"), context.billingQuartal)
			&& patient.getLeistungCount(Hzv.BAYERN_EK.gnr("03240"), Quartal.getBisJahresanfang(context.billingQuartal)) < 2
			&& patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_EK.gnr("0000"), 1L, context.billingQuartal).getDatum()) < 70
			&& patient.hasDiagnoseBeginntMit(organicDiagnosisCodes, "G", context.billingQuartal);
	}

	@Rule(name = "HzV EK hausärztliche geriatrische Betreuung (03362) ist nur ein Mal im Quartal abrechenbar", action = ActionType.ENTFERNEN, gnr = "03362", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean geriatricCareOncePerQuarter(RuleContext context, Patient patient) {
		// A second 03362 in the billing quarter returns true.
		return patient.getLeistungCount(Hzv.BAYERN_EK.gnr("03362"), context.billingQuartal) > 1;
	}

	@Rule(name = "HzV EK hausärztliche geriatrische Betreuung (03362) möglich", action = ActionType.NACHTRAGEN, gnr = "03362", hzv = Hzv.BAYERN_EK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean geriatricCarePossible(RuleContext context, Patient patient) {
		// Suggests 03362 when a 03240 exists in this or any of the three previous quarters, a 0000
		// is billed now and 03362 is not. For example, a 03240 three quarters ago still qualifies,
		// but one four quarters ago does not.
		return !patient.hasLeistung(Hzv.BAYERN_EK.gnr("03362"), context.billingQuartal)
			&& patient.hasLeistung(Hzv.BAYERN_EK.gnr("03240"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))
			&& patient.hasLeistung(Hzv.BAYERN_EK.gnr("0000"), context.billingQuartal);
	}

	@Rule(name = "HzV EK hausärztliche geriatrische Betreuung (03362) ist nur durch Betreuungsarzt abrechenbar",
		  action = ActionType.ENTFERNEN, gnr = "03362", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean geriatricCareOnlyByCareDoctor(RuleContext context, Patient patient) {
		// True when 03362 and 0004 or 0005 are both in the quarter.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("03362"), context.billingQuartal)
			&& patient.hasLeistung(Hzv.BAYERN_EK.gnr("0004|0005"), context.billingQuartal);
	}

	@Rule(name = "HzV EK hausärztliche geriatrische Betreuung (03362) benötigt mindestens einen persönlichen APK im Quartal ",
		  action = ActionType.ENTFERNEN, gnr = "03362", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean geriatricCareRequiresApk(RuleContext context, Patient patient) {
		// A 03362 without any 0000 in the quarter returns true.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("03362"), context.billingQuartal)
			&& !patient.hasLeistung(Hzv.BAYERN_EK.gnr("0000"), context.billingQuartal);
	}

	@Rule(name = "HzV EK chronische Wunden (2310) kann nicht am gleichen Tag wie andere Wundziffer (2301) abgerechnet werden",
		  action = ActionType.ENTFERNEN, gnr = "2310", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean chronicWoundNotWithWound(RuleContext context, Patient patient, Date date) {
		// True when 2310 and 2301 fall on the same date.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("2310"), context.billingQuartal, date)
			&& patient.hasLeistung(Hzv.BAYERN_EK.gnr("2301"), context.billingQuartal, date);
	}

	@Rule(name = "HzV EK chronische Wunden (2310) ist maximal 4 mal im Quartal abrechenbar", action = ActionType.ENTFERNEN, gnr = "2310", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean chronicWoundMaxFourPerQuarter(RuleContext context, Patient patient) {
		// The threshold is greater than 4, so a fifth 2310 in the quarter returns true.
		return patient.getLeistungCount(Hzv.BAYERN_EK.gnr("2310"), context.billingQuartal) > 4;
	}

	@Rule(name = "HzV EK Chronikerpauschale (0003) höchstens vier Mal im Krankheitsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BAYERN_EK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean chronikerMaxFourPerCase(RuleContext context, Patient patient) {
		// Counts 0003 over the billing quarter and the three before it, and only if a 0003 is in
		// the current quarter. One per quarter gives 4 and passes; a fifth entry in that span
		// returns true.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("0003"), context.billingQuartal)
			&& patient.getLeistungCount(Hzv.BAYERN_EK.gnr("0003"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) > 4;
	}

	@Rule(name = "HzV EK Rufbereitschaft am Lebensende {gnr} nur ein Mal im Leben abrechenbar", action = ActionType.ENTFERNEN, gnr = "3730|3730B|3730C|3730D|3730E", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.BIS_VORVORJAHR)
	public static boolean endOfLifeOnlyOnceInLife(RuleContext context, Patient patient, String gnrCode) {
		// Counts the code in gnrCode over the getBisVorvorjahr range. With one entry in the
		// current quarter, a count of 2 or more returns true.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr(gnrCode), context.billingQuartal)
			&& patient.getLeistungCount(Hzv.BAYERN_EK.gnr(gnrCode), Quartal.getBisVorvorjahr(context.billingQuartal)) > 1;
	}

	@Rule(name = "HzV EK Rufbereitschaft am Lebensende {gnr} ohne entsprechende gesicherte Diagnose (Z51.5)", action = ActionType.UEBERPRUEFEN, gnr = "3730|3730B|3730C|3730D|3730E", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean endOfLifeWithoutDiagnosis(RuleContext context, Patient patient, String gnrCode) {
		// A billed variant from gnrCode without a Z51.5 recorded for the quarter returns true.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr(gnrCode), context.billingQuartal)
			&& !patient.hasDiagnose("Z51.5", true, context.billingQuartal);
	}

	@Rule(name = "HzV EK Rufbereitschaft am Lebensende {gnr} ist nur durch Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "3730|3730B|3730C|3730D|3730E", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean endOfLifeOnlyByCareDoctor(RuleContext context, Patient patient, String gnrCode) {
		// True when the variant and 0004 or 0005 are in the same quarter.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr(gnrCode), context.billingQuartal)
			&& patient.hasLeistung(Hzv.BAYERN_EK.gnr("0004|0005"), context.billingQuartal);
	}

	@Rule(name = "HzV EK Rufbereitschaft am Lebensende {gnr} benötigt mindestens einen persönlichen APK im Quartal", action = ActionType.ENTFERNEN, gnr = "3730|3730B|3730C|3730D|3730E", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean endOfLifeRequiresApk(RuleContext context, Patient patient, String gnrCode) {
		// A variant with no 0000 in the quarter returns true.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr(gnrCode), context.billingQuartal)
			&& !patient.hasLeistung(Hzv.BAYERN_EK.gnr("0000"), context.billingQuartal);
	}

	@Rule(name = "HzV EK Rufbereitschaft am Lebensende 3730B nur mit 3730 in Vorwoche abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "3730", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean endOfLife3730BRequires3730(RuleContext context, Patient patient) {
		// A 3730B with no 3730 anywhere in the billing quarter returns true. The following three
		// rules repeat this chain, each stage needing its direct predecessor.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("3730B"), context.billingQuartal)
			&& !patient.hasLeistung(Hzv.BAYERN_EK.gnr("3730"), context.billingQuartal);
	}

	@Rule(name = "HzV EK Rufbereitschaft am Lebensende 3730C nur mit 3730B in Vorwoche abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "3730B", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean endOfLife3730CRequires3730B(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("3730C"), context.billingQuartal)
			&& !patient.hasLeistung(Hzv.BAYERN_EK.gnr("3730B"), context.billingQuartal);
	}

	@Rule(name = "HzV EK Rufbereitschaft am Lebensende 3730D nur mit 3730C in Vorwoche abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "3730C", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean endOfLife3730DRequires3730C(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("3730D"), context.billingQuartal)
			&& !patient.hasLeistung(Hzv.BAYERN_EK.gnr("3730C"), context.billingQuartal);
	}

	@Rule(name = "HzV EK Rufbereitschaft am Lebensende 3730E nur mit 3730D in Vorwoche abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "3730D", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean endOfLife3730ERequires3730D(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("3730E"), context.billingQuartal)
			&& !patient.hasLeistung(Hzv.BAYERN_EK.gnr("3730D"), context.billingQuartal);
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U1 (01711) nur einmal bis 2. Lebenstag möglich", action = ActionType.ENTFERNEN, gnr = "01711", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean u1ScreeningOncePerCase(RuleContext context, Patient patient) {
		// The U1 to U9 count rules share this form: a second entry of the code within the billing
		// quarter returns true.
		return patient.getLeistungCount(Hzv.BAYERN_EK.gnr("01711"), context.billingQuartal) > 1;
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U1 (01711) nur bis 2. Lebenstag möglich", action = ActionType.ENTFERNEN, gnr = "01711", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u1OnlyUntilDayTwo(RuleContext context, Patient patient, Date date) {
		// Per date: true when 01711 falls on a day where getAlterAnTag is above 2, so values up to
		// 2 pass.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("01711"), context.billingQuartal, date) && patient.getAlterAnTag(date) > 2;
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U2 (01712) nur einmal zwischen 3. und 14. Lebenstag möglich", action = ActionType.ENTFERNEN, gnr = "01712", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean u2ScreeningOncePerCase(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_EK.gnr("01712"), context.billingQuartal) > 1;
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U2 (01712) erst ab 3. Lebenstag und nur bis 14. Lebenstag möglich", action = ActionType.ENTFERNEN, gnr = "01712", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u2DayRange(RuleContext context, Patient patient, Date date) {
		// Allowed ages on the service date are 3 to 14; anything outside returns true.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("01712"), context.billingQuartal, date)
			&& (patient.getAlterAnTag(date) < 3 || patient.getAlterAnTag(date) > 14);
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U3 (01713) nur einmal bis 8. Lebenswoche möglich", action = ActionType.ENTFERNEN, gnr = "01713", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean u3ScreeningOncePerCase(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_EK.gnr("01713"), context.billingQuartal) > 1;
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U3 (01713) nur zwischen 3. und 8. Lebenswoche möglich", action = ActionType.ENTFERNEN, gnr = "01713", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u3WeekRange(RuleContext context, Patient patient, Date date) {
		// Allowed ages on the service date are 15 to 49.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("01713"), context.billingQuartal, date)
			&& (patient.getAlterAnTag(date) < 15 || patient.getAlterAnTag(date) > 49);
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U4 (01714) nur einmal bis 4.5 Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01714", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean u4ScreeningOncePerCase(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_EK.gnr("01714"), context.billingQuartal) > 1;
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U4 (01714) nur zwischen 2. und 4.5 Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01714", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u4MonthRange(RuleContext context, Patient patient, Date date) {
		// Allowed ages on the service date are 30 to 136.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("01714"), context.billingQuartal, date)
			&& (patient.getAlterAnTag(date) < 30 || patient.getAlterAnTag(date) > 136);
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U5 (01715) nur einmal bis 8. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01715", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean u5ScreeningOncePerCase(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_EK.gnr("01715"), context.billingQuartal) > 1;
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U5 (01715) nur zwischen 5. und 8. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01715", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u5MonthRange(RuleContext context, Patient patient, Date date) {
		// Allowed ages on the service date are 120 to 241.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("01715"), context.billingQuartal, date)
			&& (patient.getAlterAnTag(date) < 120 || patient.getAlterAnTag(date) > 241);
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U6 (01716) nur einmal bis 14. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01716", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean u6ScreeningOncePerCase(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_EK.gnr("01716"), context.billingQuartal) > 1;
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U6 (01716) nur zwischen 9. und 14. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01716", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u6MonthRange(RuleContext context, Patient patient, Date date) {
		// Allowed ages on the service date are 241 to 420.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("01716"), context.billingQuartal, date)
			&& (patient.getAlterAnTag(date) < 241 || patient.getAlterAnTag(date) > 420);
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U7 (01717) nur einmal bis 27. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01717", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean u7ScreeningOncePerCase(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_EK.gnr("01717"), context.billingQuartal) > 1;
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U7 (01717) nur zwischen 20. und 27. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01717", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u7MonthRange(RuleContext context, Patient patient, Date date) {
		// Allowed ages on the service date are 571 to 810.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("01717"), context.billingQuartal, date)
			&& (patient.getAlterAnTag(date) < 571 || patient.getAlterAnTag(date) > 810);
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U7a (01723) nur einmal bis 38. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01723", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean u7aScreeningOncePerCase(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_EK.gnr("01723"), context.billingQuartal) > 1;
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U7a (01723) nur zwischen 34. und 36. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01723", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u7aMonthRange(RuleContext context, Patient patient, Date date) {
		// Allowed ages on the service date are 960 to 1141.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("01723"), context.billingQuartal, date)
			&& (patient.getAlterAnTag(date) < 960 || patient.getAlterAnTag(date) > 1141);
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U8 (01718) nur einmal bis 50. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01718", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean u8ScreeningOncePerCase(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_EK.gnr("01718"), context.billingQuartal) > 1;
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U8 (01718) nur zwischen 43. und 50. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01718", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u8MonthRange(RuleContext context, Patient patient, Date date) {
		// Allowed ages on the service date are 1260 to 1501.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("01718"), context.billingQuartal, date)
			&& (patient.getAlterAnTag(date) < 1260 || patient.getAlterAnTag(date) > 1501);
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U9 (01719) nur einmal bis 66. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01719", hzv = Hzv.BAYERN_EK)
	@RuleRequirement(Quartale.AQ)
	public static boolean u9ScreeningOncePerCase(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_EK.gnr("01719"), context.billingQuartal) > 1;
	}

	@Rule(name = "HzV EK Kindervorsorgeuntersuchung U9 (01719) nur zwischen 58. und 66. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01719", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u9MonthRange(RuleContext context, Patient patient, Date date) {
		// Allowed ages on the service date are 1711 to 1980.
		return patient.hasLeistung(Hzv.BAYERN_EK.gnr("01719"), context.billingQuartal, date)
			&& (patient.getAlterAnTag(date) < 1711 || patient.getAlterAnTag(date) > 1980);
	}

	@Rule(name = "Poststationäres Überleitungsmanagement während bzw. nach Krankenhausbehandlung (2004) ist max. 1 Mal pro Tag abrechenbar",
		  action = ActionType.ENTFERNEN, gnr = "2004", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean postStationaryCoordinationOncePerDay(RuleContext context, Patient patient, Date date) {
		// Counts 2004 for the given date, so two entries on one day return true.
		return patient.getLeistungCountFromDate(Hzv.BAYERN_EK.gnr("2004"), context.billingQuartal, date) > 1;
	}

	@Rule(name = "Postoperative hausärztliche Betreuung (2005) ist max. 1 Mal pro Tag abrechenbar",
		  action = ActionType.ENTFERNEN, gnr = "2005", hzv = Hzv.BAYERN_EK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean postOperativeCareOncePerDay(RuleContext context, Patient patient, Date date) {
		// Same per-day count for 2005.
		return patient.getLeistungCountFromDate(Hzv.BAYERN_EK.gnr("2005"), context.billingQuartal, date) > 1;
	}

	@Rule(name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich", action = ActionType.POTENTIAL, gnr = "01480")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean organDonationAdviceBiennial(RuleContext context, Patient patient, Action action) {
		// Returns false for anyone the context counts as an HzV patient in the billing quarter,
		// before any other lookup.
		if (context.isHzvPatientInBillingQuartal(patient)) return false;
		// Next, a contract-wrapped 0000 must be billed in the quarter.
		if (!patient.hasLeistung(Hzv.BAYERN_EK.gnr("0000"), context.billingQuartal)) return false;
		// Attaches an APK built from the 0000 entry to the action. It is set before the remaining
		// tests, so it stays set even when the method then returns false.
		action.setAPK(new APK(patient.getLeistung(Hzv.BAYERN_EK.gnr("0000"), 1L, context.billingQuartal)));
		// Requires no bare 01480 in the getBisVorjahr range and an age above 13. That age is taken
		// at new Date(), the moment the rule runs, not at a service date.
		return !patient.hasLeistung("01480", Quartal.getBisVorjahr(context.billingQuartal))
			&& patient.getAlterAnTag(new Date()) > 13;
	}

}
