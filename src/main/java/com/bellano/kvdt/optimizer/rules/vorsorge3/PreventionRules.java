/*
 * Evaluates one patient at a time against billing rules, each a public static method that returns
 * true when its finding applies. Every method reads only the patient's services, diagnoses, IK and
 * Scheine, either for context.billingQuartal or for ranges derived from it through
 * Quartal.getBisVorjahr, Quartal.getBisVorvorjahr or context.quartalMinus1. The methods keep no
 * state of their own. The only data they share are the constant IK lists, each passed whole as one
 * string to patient.hasIk. The @Rule annotation on each method carries the action type, the GNR
 * and, where set, the APK mode, and @RuleRequirement names the quarter ranges the method reads.
 * Methods with a String ziffer parameter test the code they are given instead of a fixed one.
 */
package com.bellano.kvdt.optimizer.rules.vorsorge3;

import com.bellano.kvdt.importer.ContainerType;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;

/**
 * Prevention rules for U10, U11 and J2 and for the Gesundheitsuntersuchung 01732.
 */
@Rules(RuleCategory.VORSORGE)
public class PreventionRules {

	/**
	 * Pipe-separated IK list, passed as a single string to patient.hasIk. Only the three
	 * Knappschaft potential rules read it, so an IK added here widens just those rules. These
	 * rules pair it with the 81xxx codes.
	 */
	private static final String knappschaftIks =
			"103505006|109906402|109906435|109919500|109990553|109919511|109905003|100105006|100705002|101005007|101305000|101505002|102105000|103105002|104405007|105505001|106005008|106205000|106305001|106405002|106505003|106905007|107405004|107705007|107805008|108005002|108405006|109305007|109505009|109705001|109990508|109906914";
	/**
	 * Pipe-separated IK list read only by the three Techniker KK potential rules. Like the
	 * Knappschaft list, it is combined with the 81102/81120/81121 codes rather than the 99xxx
	 * codes used for the other insurers.
	 */
	private static final String technikerKkIks =
			"101576623|100177504|100577508|100977502|101300130|101302655|101377508|101575519|101576020|101576086|101576111|101576188|101576645|101576656|101576667|101577500|101578603|101588821|101588843|101589310|101777502|103077509|103477503|104077501|105077504|105177505|106277508|106377509|106477500|106577501|106777503|107277500|107377501|107877506|108077500|108377013|108377503|109377505|109577006|109577507|109777509";
	/**
	 * Pipe-separated IK list with two readers: the three AOK Niedersachsen potential rules, and
	 * potentialGesundheitsuntersuchung, which uses it to exclude patients. An edit here therefore
	 * changes both the U/J reminders and the 01732 exclusion.
	 */
	private static final String aokNiedersachsenIks =
			"102114819|101814028|101814197|101814200|101814346|101814437|101814518|101900374|101900421|101900535|101900615|101914085|101914212|101914520|101914553|101914702|101914724|102000413|102000457|102000505|102014179|102014180|102014226|102014271|102014328|102014501|102100436|102100620|102114103|102114114|102114261|102114410|102114535|102114591|102114717|102200460|102214013|102214295|102300472|102314365|102314376|102314628|102314684|102400393|102400576|102414139|102414151|102414468|102414630|102414663|102500361|102500485|102500522|102514050|102514072|102514356|102514389|102514390|102514470|102600567|102614095|102614142|102614493|102614585|102700580|102714165|102714427|102714564|102714600|102714611|102714644|102814064|102814337|102814678|105903149|105903150";
	/**
	 * Pipe-separated IK list read only by the three AOK Nordwest potential rules. These rules
	 * check the 99216/99217/99220 codes.
	 */
	private static final String aokNordwestIks =
			"101317004|101317037|101317151|101317173|101317219|101317220|103411401|103511004|103511048|103511093|103511128|103511139|103511151|103511184|103511195|103511220|103511253|103511264|103511286|103511413|103711017|103711028|103711039|103711051|103711073|103711108|103711119|103711142|103711164|103711175|103711200|103711211|103711233|103711244|103711277";
	/**
	 * Pipe-separated IK list read only by the three AOK Rheinland/Hamburg potential rules, which
	 * check the 99xxx codes.
	 */
	private static final String aokRheinlandHamburgIks =
			"104212505|101519213|104112014|104112047|104112105|104112263|104212059|104212173|104212208|104212516|104212538|104212549|104212561|104212594|104212607|104412062|104412131|104412233|104512074|104512198|104512212|104612020|104612031|104612086|104612097|104612144|104612166|104612246|104812124|104812157|104812180|104812282|104912227|104912250|104912272|134280052";
	/**
	 * Pipe-separated IK list read only by the three Handelskrankenkasse potential rules, which
	 * check the 99xxx codes.
	 */
	private static final String handelskrankenkasseIks =
			"103170002|100186801|100586805|100986809|101386805|101586807|101786809|102400510|102800499|103086806|103486800|104086808|105086801|105186802|106286805|106386806|106486807|106586808|106786800|107286807|107386808|107886803|108086807|108386800|109386802|109586804|109786806";
	/**
	 * Pipe-separated IK list read only by the three IKK Gesund Plus potential rules, which check
	 * the 99xxx codes.
	 */
	private static final String ikkGesundPlusIks =
			"101202961|100902900|101002958|101102915|101102937|103100201";
	/**
	 * Pipe-separated IK list read only by potentialBkkU10 and potentialBkkU11, which check 99216
	 * and 99217.
	 */
	private static final String bkkIks =
			"101520078|100189461|100589465|100989469|101389465|101531220|101589467|101789469|102120076|102192471|103089466|103489460|104089468|105089461|106289465|106389466|106489467|106589468|106789460|107289467|107389468|107889463|108089467|108389460|108428980|108428991|108433113|108492569|108891539|108891653|109389462|109589464|109789466|103723317|103725364|103726548|103792663|105723301|105723312|105792190|105792203|106431572|106431583|106420977|106431652|106231821|106331764|106423925|106431550|106431663|106431674|106431696|106432038|106531631|106935274|101931440|101922917|101992035|102222057|108591499|102022191|102122476|105830539|108433099|108528286|108532794|108532932|108591503|108592241|108632784|108729018|108732171|108732525|108733332|108891540|108933049|108933492|102131240|101320214|101529260|102122820|102191470|103532270|104627528|106531802|107532042|107536035|107536182|101922757|109531045|101921814|102031410|102022204|102022248|102022501|102022863|102222013|102222024|102222035|107835242|108632900|109723913|100820488|101120702|101121930|101131921|101132294|101320043|101320236|101392368|102122294|103521790|103524350|103526012|103527295|103527308|103527514|103726398|104124962|104127157|104127215|104127567|104221492|104224678|104226464|104424761|104424772|104424794|104424863|104428480|104523340|104527220|104626889|104825254|104825846|104825879|104826108|104826131|104826197|104830638|104892110|104892358|104892369|104927008|104927714|105230383|105321236|105330179|105330191|105530262|105830232|105923461|105923508|105928809|105928810|106023486|106123476|107923192|107930658|107934550|108020999|108028394|108035348|108036134|108036463|108036474|108036485|108036496|108036500|108036511|108036522|108036533|108036544|108038181|108223541|108223596|108433215|108891584|109528698|109528723|109530976|109531114|109737010|103526615|103524112|104927042|103532065|107832012|106935263|106935504|107435932|107535103|107835162|107836221|108491740|108492320|108492331|108633433|107832023|101123395|107920462|107921577|108491751|105530126|105734543|105734554|105734565|105792123|107829563|104627595|106329566|106329793|106331548|106331606|106331617|106331640|106331775|106331811|106331877|107835311|107835992|107836367|109033360|109331908|109034270|108537642|103523440|101523297|101523446|103521632|103523565|103524430|103526432|103527397|103527672|105530364|106329236|106329225|107536262|102129930|101320269|101520136|102121761|102122341|102129941|102129952|102129963|102129974|102131455|102131466|102132070|102132081|102132218|102136746|102137462|103525384|103726412|103729529|104525057|104525104|104528711|105530353|108428844|108429446|108432269|108891619|105732324|103724238|103723896|103724261|106231536|108035612|101320247|106020600|107820029|107835093|107835743|108035031|108035188|108092177|108532738|108533385|108538164|108733285|108833561|108891631|109132689|106492393|100720660|101822610|102022260|102121863|102122352|102122374|102129008|102192426|102222251|102422685|102522221|102522584|102522653|102522880|102722600|103121079|103521789|103525419|103526591|103730668|104123687|104621588|104621771|104621942|104624035|104624411|104624912|104625673|104625742|104625753|104625800|104625822|104625833|104625924|104625935|104626776|104626787|104627129|104627334|104627356|104627458|104628460|104628609|104826222|104921650|104926494|105328415|105330157|105832052|106229532|106231854|106321396|106421228|106431685|106431845|106492406|107931170|109132554|105823040|105823051|103525567|103526659|103527466|108833505|107535751|108623102|108823455|108832946|108891595|102137985|102192017|108036441|108021400|108036145|105830517|101530753|101530764|105230101|105821242|108891551|108833674|108891608|105530331|103736722|107615532|103725525|103726069|103729778|103792572|103724272|103524101|103791489|102122557|101922110|102122410|102122955|103121046|102131320|100223522|102121486|102423697|102429648|102622120|102429659|103724249|103724294|100821957|103727093|103729701|108833355|108891982|105530444|105530422|107536171|102122660|101520158|102022146|102122740|102122897|102192459|102722597|102732316|105430502|106020508|106023943|106229304|106231295|106428247|106428292|108029306|108029373|108029384|108029395|108029408|108029419|108029420|108029431|108031297|108035827|108092623|108092634|108092645|108633375|108729461|108729472|108729483|108729494|108891960|109033587|109033689|108534160|101936606|101937424|102122795|103526294|103526330|105230270|108035769|108428515|108429060|108429106|108433204|108633068|108836600|108839464|109132634|108530850|102136735|108434318|108837428|108036577|108023140";

	/////////////////////////
	// prevention in Niedersachsen
	/////////////////////////

	@RulePrerequisite
	public static boolean isNiedersachsenEligible(RuleContext context, Patient patient) {
		// Three conditions joined by && and evaluated left to right with short-circuit.
		// isHzvPatientInBillingQuartal must be true, isHzvPatient must be false, and isKv must
		// match the string "Niedersachsen". If the first test fails, neither of the other two
		// context lookups runs. The method takes the same (context, patient) pair as the rules
		// below.
		return context.isHzvPatientInBillingQuartal(patient) && ! context.isHzvPatient(patient) && context.isKv("Niedersachsen");
	}

	/**
	 * Flags a patient with a Z00.1 diagnosis (flag true) in the billing quarter who also has a
	 * service matching 0300|0400 there, is in the U10 age window, and has neither 99216 nor 81102
	 * billed in that quarter. Age is measured on the date of the service returned by
	 * getLeistungBeginntMit.
	 */
	@Rule(name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung 99216 / 81102 vergessen.",
			action = ActionType.UEBERPRUEFEN, 
			apk = ApkModus.U_UNTERSUCHUNG, 
			gnr = "99216/81102"
			)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkU10Examination(RuleContext context, Patient patient) {
		// The hasLeistungBeginntMit test comes first, so the two getLeistungBeginntMit lookups,
		// whose results are dereferenced through getDatum, run only once a matching service is
		// known to exist. Both bounds use the same service date. With whole-year ages, 6 < age < 9
		// accepts 7 and 8: a child who is 8 on that date passes, one who is 9 does not.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) && !patient.hasLeistung("99216|81102", context.billingQuartal) && patient.hasDiagnose("Z00.1", true, context.billingQuartal) && 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9;
	}

	/**
	 * Same shape as checkU10Examination, but for 99217/81120 and the window 8 < age < 11, which is
	 * 9 and 10 in whole years. The two windows do not overlap, so a 9-year-old can trigger this
	 * rule but not the U10 one.
	 */
	@Rule(name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung 99217 / 81120 vergessen.",
			action = ActionType.UEBERPRUEFEN, 
			apk = ApkModus.U_UNTERSUCHUNG, 
			gnr = "99217/81120"
			)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkU11Examination(RuleContext context, Patient patient) {
		// An age of exactly 8 fails here because 8 < 8 is false, but it passes the U10 check. An
		// age of 11 fails both checks. The same Z00.1 diagnosis serves both rules, so only the age
		// and the codes decide which one fires.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) && !patient.hasLeistung("99217|81120", context.billingQuartal) && patient.hasDiagnose("Z00.1", true, context.billingQuartal) && 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11;
	}

	/**
	 * J2 variant. It requires Z00.3 instead of Z00.1, excludes 99220/81121, and uses the window 15
	 * < age < 18, so 16 and 17 pass in whole years.
	 */
	@Rule(name = "J-Vorsorgediagnose Z00.3 gesichert vorhanden, eventuell Abrechnungsziffer J-Untersuchung vergessen.",
			action = ActionType.UEBERPRUEFEN, 
			apk = ApkModus.U_UNTERSUCHUNG, 
			gnr = "99220/81121"
			)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkJ2Examination(RuleContext context, Patient patient) {
		// A 15-year-old fails the lower bound and an 18-year-old the upper one. Only the
		// diagnosis, the bounds and the code list differ from the two checks above, so a change to
		// the shared age or service logic has to be repeated in all three.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) && !patient.hasLeistung("99220|81121", context.billingQuartal) && patient.hasDiagnose("Z00.3", true, context.billingQuartal) && 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18;
	}

	/**
	 * Inverse of checkU10Examination: the code is billed but the diagnosis is missing. There is no
	 * age or 0300|0400 condition here, so any patient with the supplied ziffer in the billing
	 * quarter can match.
	 */
	@Rule(name = "Prävention für Kinder U10: Grundschulcheck im Alter von 7 bis 8 Jahren (81102,99216) erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.1",
			action = ActionType.UEBERPRUEFEN, 
			gnr = "81102|99216"
			)
	@RuleRequirement(Quartale.AQ)
	public static boolean requireU10Diagnosis(RuleContext context, Patient patient, String ziffer) {
		// Both lookups use context.billingQuartal, so a Z00.1 recorded in another quarter does not
		// satisfy the requirement. Result: true when ziffer is billed and Z00.1 (flag true) is
		// absent.
		return patient.hasLeistung(ziffer, context.billingQuartal) && !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	/**
	 * U11 counterpart of requireU10Diagnosis, checking the same Z00.1 diagnosis. A single Z00.1 in
	 * the billing quarter therefore satisfies the U10 and U11 requirements at once.
	 */
	@Rule(name = "Prävention für Kinder U11: Untersuchung im Alter von 9 bis 10 Jahre  (81120,99217) erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.1", 
			action = ActionType.UEBERPRUEFEN, 
			gnr = "81120|99217"
			)
	@RuleRequirement(Quartale.AQ)
	public static boolean requireU11Diagnosis(RuleContext context, Patient patient, String ziffer) {
		// Same two billing-quarter lookups as in requireU10Diagnosis; only the codes the caller
		// supplies differ.
		return patient.hasLeistung(ziffer, context.billingQuartal) && !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	/**
	 * J2 counterpart; the required diagnosis is Z00.3 rather than Z00.1. No IK check is made, so
	 * the rule applies regardless of the patient's insurer.
	 */
	@Rule(name = "Prävention für Jugendliche bei der Knappschaft/TK - J2: Untersuchung im Alter von 16 bis 17 Jahre  (81121,99220) erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.3",
			action = ActionType.UEBERPRUEFEN, 
			gnr = "81121|99220"
			)
	@RuleRequirement(Quartale.AQ)
	public static boolean requireJ2Diagnosis(RuleContext context, Patient patient, String ziffer) {
		// True when ziffer is billed in the billing quarter and no Z00.3 (flag true) exists in
		// that same quarter. Z00.1 does not count here.
		return patient.hasLeistung(ziffer, context.billingQuartal) && !patient.hasDiagnose("Z00.3", true, context.billingQuartal);
	}

	//////////
	// Potential reminder Knappschaft Praevention
	//////////

	@Rule(name = "Potential Knappschaft U10 (81102) bei 7 bis 8 Jährigen.", 
			action = ActionType.POTENTIAL, 
			apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL, 
			gnr = "81102"
			)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialKnappschaftU10(RuleContext context, Patient patient) {
		// The patient needs a 0300|0400 service in the billing quarter, an IK in knappschaftIks,
		// an age of 7 or 8 on that service's date, and no 81102 anywhere in
		// Quartal.getBisVorjahr(billingQuartal). The IK test precedes the age lookups, so patients
		// of other insurers skip the date lookups. The final negated check is what stops the
		// reminder once 81102 has been billed in that range.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) && patient.hasIk(knappschaftIks) && 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && patient.getAlterAnTag( patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9 && ! patient.hasLeistung("81102", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Knappschaft reminder for 81120. The window 8 < age < 11 selects 9 and 10, and a prior 81120
	 * in the getBisVorjahr range suppresses it.
	 */
	@Rule(name = "Potential Knappschaft U11 (81120) bei 9 bis 10 Jährigen.",
			action = ActionType.POTENTIAL, 
			apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL, 
			gnr = "81120"
			)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialKnappschaftU11(RuleContext context, Patient patient) {
		// Example: an IK from knappschaftIks, age 10 on the service date and no earlier 81120
		// gives true. At age 11 the upper bound fails, and a single earlier 81120 makes the last
		// conjunct false.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) && patient.hasIk(knappschaftIks) && 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && patient.getAlterAnTag( patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11 && ! patient.hasLeistung("81120", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Knappschaft J2 reminder for 81121. Unlike the U10/U11 reminders, it uses the APK mode
	 * J_UNTERSUCHUNG_POTENTIAL.
	 */
	@Rule(name = "Potential Knappschaft J2 (81121) bei 16 bis 17 Jährigen.", 
			action = ActionType.POTENTIAL, 
			apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL, 
			gnr = "81121"
			)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialKnappschaftJ2(RuleContext context, Patient patient) {
		// The window 15 < age < 18 selects 16 and 17. Only 81121 is checked in the earlier range,
		// so a billed 99220 does not suppress this reminder.
		return patient.hasLeistungBeginntMit("0300|0400",context.billingQuartal) && patient.hasIk(knappschaftIks) && 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && patient.getAlterAnTag( patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18 && ! patient.hasLeistung("81121", Quartal.getBisVorjahr(context.billingQuartal));
	}

	//////////
	// Repeated billing of U10, U11 and J2
	//////////

	@Rule(name = "U10 (81102,99216) öfter als 1 Mal im Leben abgerechnet.",
			action = ActionType.ENTFERNEN, 
			gnr = "81102|99216"
			)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean repeatedU10Billing(RuleContext context, Patient patient, String ziffer) {
		// True when ziffer is billed in the billing quarter and getLeistungCount over
		// Quartal.getBisVorjahr returns at least 2 (1 < count). A count of 1 gives false, 2 or
		// more gives true. Only the given ziffer is counted, so one 81102 and one 99216 are not
		// added together into a repeat.
		return patient.hasLeistung(ziffer, context.billingQuartal) && 1 < patient.getLeistungCount(ziffer, Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Same repeat check for U11 codes 81120 and 99217, with the ENTFERNEN action.
	 */
	@Rule(name = "U11 (81120,99217) öfter als 1 Mal im Leben abgerechnet.",
			action = ActionType.ENTFERNEN, 
			gnr = "81120|99217"
			)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean repeatedU11Billing(RuleContext context, Patient patient, String ziffer) {
		// Each ziffer is counted on its own over the getBisVorjahr range, with the same threshold
		// 1 < count as for U10.
		return patient.hasLeistung(ziffer, context.billingQuartal) && 1 < patient.getLeistungCount(ziffer, Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Same repeat check for J2 codes 81121 and 99220. There is no age condition, so the count
	 * alone decides.
	 */
	@Rule(name = "J2 (81121,99220) öfter als 1 Mal im Leben abgerechnet.",
			action = ActionType.ENTFERNEN, 
			gnr = "81121|99220"
			)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean repeatedJ2Billing(RuleContext context, Patient patient, String ziffer) {
		// A count of 2 or more for the supplied ziffer in the getBisVorjahr range, together with a
		// billing in the billing quarter, yields true.
		return patient.hasLeistung(ziffer, context.billingQuartal) && 1 < patient.getLeistungCount(ziffer, Quartal.getBisVorjahr(context.billingQuartal));
	}

	//////////
	// Potential reminder Techniker KK Praevention
	//////////

	@Rule(name = "Potential Techniker KK U10  (81102) bei 7 bis 8 Jährigen.",
			action = ActionType.POTENTIAL, 
			apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL, 
			gnr = "81102"
			)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialTechnikerKkU10(RuleContext context, Patient patient) {
		// TK reminder with the same structure as potentialKnappschaftU10. It swaps in
		// technikerKkIks and checks 81102, for an age of 7 or 8 on the date of the 0300|0400
		// service.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) && patient.hasIk(technikerKkIks) && 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && patient.getAlterAnTag( patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9 && ! patient.hasLeistung("81102", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * TK reminder for 81120 at ages 9 to 10 (8 < age < 11).
	 */
	@Rule(name = "Potential Techniker KK U11 (81120) bei 9 bis 10 Jährigen.",
			action = ActionType.POTENTIAL, 
			apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL, 
			gnr = "81120"
			)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialTechnikerKkU11(RuleContext context, Patient patient) {
		// Returns false as soon as hasIk fails, so the age and earlier-service lookups run only
		// for IKs in technikerKkIks.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) && patient.hasIk(technikerKkIks) && 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && patient.getAlterAnTag( patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11 && ! patient.hasLeistung("81120", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * TK J2 reminder for 81121. Like the other J2 reminders, it uses the APK mode
	 * J_UNTERSUCHUNG_POTENTIAL.
	 */
	@Rule(name = "Potential Techniker KK J2 (81121) bei 16 bis 17 Jährigen.",
			action = ActionType.POTENTIAL, 
			apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL, 
			gnr = "81121"
			)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialTechnikerKkJ2(RuleContext context, Patient patient) {
		// Ages 16 and 17 pass. A previously billed 81121 in the getBisVorjahr range suppresses the
		// reminder.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) && patient.hasIk(technikerKkIks) && 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && patient.getAlterAnTag( patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18 && ! patient.hasLeistung("81121", Quartal.getBisVorjahr(context.billingQuartal));
	}

	//////////
	// Potential reminder AOK Niedersachsen Praevention
	//////////

	@Rule(name = "Potential AOK Niedersachsen U10  (99216)  bei 7 bis 8 Jährigen.",
			action = ActionType.POTENTIAL, 
			apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL, 
			gnr = "99216"
			)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialAokNiedersachsenU10(RuleContext context, Patient patient) {
		// For this insurer the reminder checks 99216 rather than 81102. A patient here with only
		// 81102 in the earlier range still gets the reminder. The age window is 7 to 8.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) && patient.hasIk(aokNiedersachsenIks) && 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && patient.getAlterAnTag( patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9 && ! patient.hasLeistung("99216", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * AOK Niedersachsen reminder for 99217 at ages 9 to 10.
	 */
	@Rule(name = "Potential AOK Niedersachsen U11  (99217) bei 9 bis 10 Jährigen.",
			action = ActionType.POTENTIAL, 
			apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL, 
			gnr = "99217"
			)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialAokNiedersachsenU11(RuleContext context, Patient patient) {
		// The conjuncts are in the same order as the other U11 reminders; only the IK list and the
		// code 99217 differ.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) && patient.hasIk(aokNiedersachsenIks) && 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && patient.getAlterAnTag( patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11 && ! patient.hasLeistung("99217", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * AOK Niedersachsen J2 reminder for 99220 with APK mode J_UNTERSUCHUNG_POTENTIAL.
	 */
	@Rule(name = "Potential AOK Niedersachsen J2  (99220) bei 16 bis 17 Jährigen.",
			action = ActionType.POTENTIAL, 
			apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL, 
			gnr = "99220"
			)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialAokNiedersachsenJ2(RuleContext context, Patient patient) {
		// Example: age 17 on the service date with no 99220 in the getBisVorjahr range gives true,
		// and age 18 gives false.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) && patient.hasIk(aokNiedersachsenIks) && 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && patient.getAlterAnTag( patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18 && ! patient.hasLeistung("99220", Quartal.getBisVorjahr(context.billingQuartal));
	}

	//////////
	// Potential reminder AOK Nordwest Praevention
	//////////

	@Rule(name = "Potential AOK Nordwest U10  (99216)  bei 7 bis 8 Jährigen.",
			action = ActionType.POTENTIAL, 
			apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL, 
			gnr = "99216"
			)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialAokNordwestU10(RuleContext context, Patient patient) {
		// AOK Nordwest U10 reminder. It matches the AOK Niedersachsen version except for the IK
		// list aokNordwestIks.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) && patient.hasIk(aokNordwestIks) && 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && patient.getAlterAnTag( patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9 && ! patient.hasLeistung("99216", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * AOK Nordwest reminder for 99217 at ages 9 to 10.
	 */
	@Rule(name = "Potential AOK Nordwest U11  (99217) bei 9 bis 10 Jährigen.",
			action = ActionType.POTENTIAL, 
			apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL, 
			gnr = "99217"
			)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialAokNordwestU11(RuleContext context, Patient patient) {
		// Suppressed once 99217 appears in Quartal.getBisVorjahr(billingQuartal); a billed 81120
		// does not suppress it.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) && patient.hasIk(aokNordwestIks) && 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && patient.getAlterAnTag( patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11 && ! patient.hasLeistung("99217", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * AOK Nordwest J2 reminder for 99220.
	 */
	@Rule(name = "Potential AOK Nordwest J2  (99220) bei 16 bis 17 Jährigen.",
			action = ActionType.POTENTIAL, 
			apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL, 
			gnr = "99220"
			)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialAokNordwestJ2(RuleContext context, Patient patient) {
		// Ages 16 and 17 pass. As elsewhere, the age is taken on the date of the 0300|0400
		// service, not on the current date.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) && patient.hasIk(aokNordwestIks) && 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && patient.getAlterAnTag( patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18 && ! patient.hasLeistung("99220", Quartal.getBisVorjahr(context.billingQuartal));
	}

	//////////
	// Potential reminder AOK Rheinland/Hamburg Praevention
	//////////

	@Rule(name = "Potential AOK Rheinland/Hamburg U10  (99216)  bei 7 bis 8 Jährigen.",
			action = ActionType.POTENTIAL, 
			apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL, 
			gnr = "99216"
			)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialAokRheinlandHamburgU10(RuleContext context, Patient patient) {
		// AOK Rheinland/Hamburg U10 reminder using aokRheinlandHamburgIks and 99216, for ages 7
		// and 8.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) && patient.hasIk(aokRheinlandHamburgIks) && 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && patient.getAlterAnTag( patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9 && ! patient.hasLeistung("99216", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * AOK Rheinland/Hamburg reminder for 99217 at ages 9 to 10.
	 */
	@Rule(name = "Potential AOK Rheinland/Hamburg U11  (99217) bei 9 bis 10 Jährigen.",
			action = ActionType.POTENTIAL, 
			apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL, 
			gnr = "99217"
			)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialAokRheinlandHamburgU11(RuleContext context, Patient patient) {
		// Same conjunct order as the other U11 reminders; the IK test precedes the date lookups.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) && patient.hasIk(aokRheinlandHamburgIks) && 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && patient.getAlterAnTag( patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11 && ! patient.hasLeistung("99217", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * AOK Rheinland/Hamburg J2 reminder for 99220.
	 */
	@Rule(name = "Potential AOK Rheinland/Hamburg J2  (99220) bei 16 bis 17 Jährigen.",
			action = ActionType.POTENTIAL, 
			apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL, 
			gnr = "99220"
			)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialAokRheinlandHamburgJ2(RuleContext context, Patient patient) {
		// True for ages 16 and 17 when no 99220 is billed in the getBisVorjahr range.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) && patient.hasIk(aokRheinlandHamburgIks) && 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && patient.getAlterAnTag( patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18 && ! patient.hasLeistung("99220", Quartal.getBisVorjahr(context.billingQuartal));
	}

	//////////
	// Potential reminder Handelskrankenkasse Praevention
	//////////

	@Rule(name = "Potential Handelskrankenkasse U10  (99216)  bei 7 bis 8 Jährigen.",
			action = ActionType.POTENTIAL, 
			apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL, 
			gnr = "99216"
			)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialHandelskrankenkasseU10(RuleContext context, Patient patient) {
		// Handelskrankenkasse U10 reminder using handelskrankenkasseIks and 99216, for ages 7 and
		// 8.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) && patient.hasIk(handelskrankenkasseIks) && 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && patient.getAlterAnTag( patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9 && ! patient.hasLeistung("99216", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Handelskrankenkasse reminder for 99217 at ages 9 to 10.
	 */
	@Rule(name = "Potential Handelskrankenkasse U11  (99217) bei 9 bis 10 Jährigen.",
			action = ActionType.POTENTIAL, 
			apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL, 
			gnr = "99217"
			)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialHandelskrankenkasseU11(RuleContext context, Patient patient) {
		// An age of exactly 9 on the service date passes (8 < 9 < 11), provided there is no
		// earlier 99217.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) && patient.hasIk(handelskrankenkasseIks) && 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && patient.getAlterAnTag( patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11 && ! patient.hasLeistung("99217", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Handelskrankenkasse J2 reminder for 99220.
	 */
	@Rule(name = "Potential Handelskrankenkasse J2  (99220) bei 16 bis 17 Jährigen.",
			action = ActionType.POTENTIAL, 
			apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL, 
			gnr = "99220"
			)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialHandelskrankenkasseJ2(RuleContext context, Patient patient) {
		// Ages 16 and 17 pass; the suppressing lookup covers only 99220.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) && patient.hasIk(handelskrankenkasseIks) && 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && patient.getAlterAnTag( patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18 && ! patient.hasLeistung("99220", Quartal.getBisVorjahr(context.billingQuartal));
	}

	//////////
	// Potential reminder IKK Gesund Plus Praevention
	//////////

	@Rule(name = "Potential IKK Gesund Plus U10  (99216)  bei 7 bis 8 Jährigen.",
			action = ActionType.POTENTIAL, 
			apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL, 
			gnr = "99216"
			)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialIkkGesundPlusU10(RuleContext context, Patient patient) {
		// IKK Gesund Plus U10 reminder using ikkGesundPlusIks and 99216, for ages 7 and 8.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) && patient.hasIk(ikkGesundPlusIks) && 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && patient.getAlterAnTag( patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9 && ! patient.hasLeistung("99216", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * IKK Gesund Plus reminder for 99217 at ages 9 to 10.
	 */
	@Rule(name = "Potential IKK Gesund Plus U11  (99217) bei 9 bis 10 Jährigen.",
			action = ActionType.POTENTIAL, 
			apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL, 
			gnr = "99217"
			)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialIkkGesundPlusU11(RuleContext context, Patient patient) {
		// Same structure as the other U11 reminders; only the IK list differs.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) && patient.hasIk(ikkGesundPlusIks) && 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && patient.getAlterAnTag( patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11 && ! patient.hasLeistung("99217", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * IKK Gesund Plus J2 reminder for 99220.
	 */
	@Rule(name = "Potential IKK Gesund Plus J2  (99220) bei 16 bis 17 Jährigen.",
			action = ActionType.POTENTIAL, 
			apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL, 
			gnr = "99220"
			)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialIkkGesundPlusJ2(RuleContext context, Patient patient) {
		// True for ages 16 and 17 when no 99220 is found in the getBisVorjahr range.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) && patient.hasIk(ikkGesundPlusIks) && 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && patient.getAlterAnTag( patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18 && ! patient.hasLeistung("99220", Quartal.getBisVorjahr(context.billingQuartal));
	}

	//////////
	// Potential reminder BKK Praevention
	//////////

	@Rule(name = "Potential BKK´en U10  (99216)  bei 7 bis 8 Jährigen.",
			action = ActionType.POTENTIAL, 
			apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL, 
			gnr = "99216"
			)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialBkkU10(RuleContext context, Patient patient) {
		// BKK U10 reminder using bkkIks and 99216, for ages 7 and 8.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) && patient.hasIk(bkkIks) && 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && patient.getAlterAnTag( patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9 && ! patient.hasLeistung("99216", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * BKK reminder for 99217 at ages 9 to 10.
	 */
	@Rule(name = "Potential BKK´en U11  (99217) bei 9 bis 10 Jährigen.",
			action = ActionType.POTENTIAL, 
			apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL, 
			gnr = "99217"
			)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialBkkU11(RuleContext context, Patient patient) {
		// Suppressed by a billed 99217 in Quartal.getBisVorjahr(billingQuartal); otherwise it has
		// the same structure as the other U11 reminders.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) && patient.hasIk(bkkIks) && 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) && patient.getAlterAnTag( patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11 && ! patient.hasLeistung("99217", Quartal.getBisVorjahr(context.billingQuartal));
	}

	//////////
	// Gesundheitsuntersuchung
	//////////

	@Rule(name = "Gesundheitsuntersuchung 01732 möglich",
			action = ActionType.POTENTIAL,
			apk = ApkModus.HAUSARZT,
			gnr = "01732"
			)
	@RuleRequirement(Quartale.BIS_VORVORJAHR)
	public static boolean potentialGesundheitsuntersuchung(RuleContext context, Patient patient) {
		// only for the Fachgruppen 01, 02 and 03
		if (!context.hasMatchingFachgruppe(new LanrSuffixPredicate("01", "02", "03"))) {
			// hasMatchingFachgruppe depends only on the context, so in a practice without a
			// matching group every patient gets false before any patient data is read.
			return false;
		}
		// AOK Niedersachsen patients with 99315 or 99308 up to the previous year are excluded
		if (patient.hasIk(aokNiedersachsenIks)
				&& patient.hasLeistung("99315|99308", Quartal.getBisVorjahr(context.billingQuartal))) {
			// hasIk is checked first, so the 99315|99308 lookup over Quartal.getBisVorjahr runs
			// only for AOK Niedersachsen patients; other insurers reach the age test even if they
			// have these codes. The age test that follows uses new Date(), the day the rule runs,
			// not a service date. With whole-year ages, a 34-year-old therefore becomes eligible
			// on the first run after turning 35 (35 > 34). The Schein and 01732 checks both use
			// the getBisVorvorjahr range.
			return false;
		}
		// older than 34, with an ambulant Schein and without 01732 up to the year before last
		return (patient.getAlterAnTag(new Date()) > 34)
				&& patient.hasSchein(ContainerType.AMBULANT, Quartal.getBisVorvorjahr(context.billingQuartal))
				&& !patient.hasLeistung("01732", Quartal.getBisVorvorjahr(context.billingQuartal));
	}
	

	/**
	 * Asks for 01732 to be added. The conditions are: 01746 or 01746M is billed in the billing
	 * quarter, together with either a Z00.0 diagnosis (flag true) or one of 32880, 32881 and 32882
	 * in that quarter, and none of 01732, 99315 and 99308 appears there.
	 */
	@Rule(name = "Hautkrebsscreening neben der Gesundheitsuntersuchung 01746/M ohne " +
			"Gesundheitsuntersuchung 01732", action = ActionType.NACHTRAGEN, gnr = "01732")
	@RuleRequirement(Quartale.AQ)
	public static boolean checkHautkrebsscreening(RuleContext context, Patient patient) {
		// The parentheses make the diagnosis and the lab codes alternatives. Without them, &&
		// would bind first, and a lab code billed without 01746 and without 01732/99315/99308
		// would satisfy the rule on its own.
		return patient.hasLeistung("01746|01746M", context.billingQuartal)
				&& (patient.hasDiagnose("Z00.0", true, context.billingQuartal)
				|| patient.hasLeistung("32880|32881|32882", context.billingQuartal))
				&& !patient.hasLeistung("01732|99315|99308", context.billingQuartal);
	}

	@Rule(name = "Laboruntersuchungen 32880-32882 in AQ oder VQ ohne " +
			"Gesundheitsuntersuchung 01732", action = ActionType.NACHTRAGEN, gnr = "01732")
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean checkLaboruntersuchung(RuleContext context, Patient patient) {
		// The 03|13 pattern is checked only in the billing quarter. The lab codes and the
		// excluding codes 01732/99315/99308 are checked across both quarters of the Arrays.asList.
		// Example: 32881 in the previous quarter with 01732 in the billing quarter gives false,
		// because a 01732 in either quarter counts.
		return patient.hasLeistungBeginntMit("03|13", context.billingQuartal)
				&& patient.hasLeistung("32880|32881|32882", Arrays.asList(context.billingQuartal, context.quartalMinus1))
				&& !patient.hasLeistung("01732|99315|99308", Arrays.asList(context.billingQuartal, context.quartalMinus1));
	}
}
