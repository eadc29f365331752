/*
 * Provides static boolean checks for child and youth prevention billing. Each check takes a
 * RuleContext and a Patient and is tagged with @Rule metadata (message, action type, code list,
 * APK mode) and with a @RuleRequirement naming the span of quarters it reads. There are four
 * kinds: hints that a code is missing when a prevention diagnosis is present, hints that a
 * diagnosis is missing for a billed code, hints that a code was billed repeatedly, and
 * insurer-specific potential hints that match the patient's IK against the private pipe-separated
 * lists. The age checks take the patient's age on the date of a service starting with 0300/0400
 * (or only 0400), and they rely on short-circuit && so that this service is looked up only after
 * hasLeistungBeginntMit has confirmed one exists in the billing quarter.
 */
package com.bellano.kvdt.optimizer.rules.prevention;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

@Rules(RuleCategory.VORSORGE)
public class PreventionRules {
	@RulePrerequisite
	public static boolean isBremenEligible(RuleContext context, Patient patient) {
		// Example: isHzvPatientInBillingQuartal true, isHzvPatient false and isKv("Bremen") true
		// gives true. If isHzvPatient were true instead, the result is false whatever the region.
		return context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient)
				&& context.isKv("Bremen");
	}

	/**
	 * Pipe-separated IK list for the insurer group named by the trailing comment.
	 * potentialKnappschaftU10, potentialKnappschaftU11 and potentialKnappschaftJ2 pass the whole
	 * string to patient.hasIk, so adding an IK means appending "|" plus the number, with no
	 * spaces.
	 */
	private static final String knappschaftIks = "103505006|109906402|109906435|109919500|109990553|109919511|109905003|100105006|100705002|101005007|101305000|101505002|102105000|103105002|104405007|105505001|106005008|106205000|106305001|106405002|106505003|106905007|107405004|107705007|107805008|108005002|108405006|109305007|109505009|109705001|109990508|109906914"; // Knappschaft
	/**
	 * IK list in the same pipe-separated form, read only by potentialTechnikerU10,
	 * potentialTechnikerU11 and potentialTechnikerJ2 through patient.hasIk.
	 */
	private static final String technikerIks = "101576623|100177504|100577508|100977502|101300130|101302655|101377508|101575519|101576020|101576086|101576111|101576188|101576645|101576656|101576667|101577500|101578603|101588821|101588843|101589310|101777502|103077509|103477503|104077501|105077504|105177505|106277508|106377509|106477500|106577501|106777503|107277500|107377501|107877506|108077500|108377013|108377503|109377505|109577006|109577507|109777509"; // Techniker
	/**
	 * A single IK with no separator. It is still handed to hasIk exactly like the multi-entry
	 * lists, by potentialAokBremenU10, potentialAokBremenU11 and potentialAokBremenJ2.
	 */
	private static final String aokBremenIk = "103119199"; // AOK Bremen
	/**
	 * The largest IK list. It is read only by potentialBkkU10 and potentialBkkU11; this class has
	 * no J2 potential rule using bkkIks.
	 */
	private static final String bkkIks = "101520078|100189461|100589465|100989469|101389465|101531220|101589467|101789469|102120076|102192471|103089466|103489460|104089468|105089461|106289465|106389466|106489467|106589468|106789460|107289467|107389468|107889463|108089467|108389460|108428980|108428991|108433113|108492569|108891539|108891653|109389462|109589464|109789466|103723317|103725364|103726548|103792663|105723301|105723312|105792190|105792203|106431572|106431583|106420977|106431652|106231821|106331764|106423925|106431550|106431663|106431674|106431696|106432038|106531631|106935274|101931440|101922917|101992035|102222057|108591499|102022191|102122476|105830539|108433099|108528286|108532794|108532932|108591503|108592241|108632784|108729018|108732171|108732525|108733332|108891540|108933049|108933492|102131240|101320214|101529260|102122820|102191470|103532270|104627528|106531802|107532042|107536035|107536182|101922757|109531045|101921814|102031410|102022204|102022248|102022501|102022863|102222013|102222024|102222035|107835242|108632900|109723913|100820488|101120702|101121930|101131921|101132294|101320043|101320236|101392368|102122294|103521790|103524350|103526012|103527295|103527308|103527514|103726398|104124962|104127157|104127215|104127567|104221492|104224678|104226464|104424761|104424772|104424794|104424863|104428480|104523340|104527220|104626889|104825254|104825846|104825879|104826108|104826131|104826197|104830638|104892110|104892358|104892369|104927008|104927714|105230383|105321236|105330179|105330191|105530262|105830232|105923461|105923508|105928809|105928810|106023486|106123476|107923192|107930658|107934550|108020999|108028394|108035348|108036134|108036463|108036474|108036485|108036496|108036500|108036511|108036522|108036533|108036544|108038181|108223541|108223596|108433215|108891584|109528698|109528723|109530976|109531114|109737010|103526615|103524112|104927042|103532065|107832012|106935263|106935504|107435932|107535103|107835162|107836221|108491740|108492320|108492331|108633433|107832023|101123395|107920462|107921577|108491751|105530126|105734543|105734554|105734565|105792123|107829563|104627595|106329566|106329793|106331548|106331606|106331617|106331640|106331775|106331811|106331877|107835311|107835992|107836367|109033360|109331908|109034270|108537642|103523440|101523297|101523446|103521632|103523565|103524430|103526432|103527397|103527672|105530364|106329236|106329225|107536262|102129930|101320269|101520136|102121761|102122341|102129941|102129952|102129963|102129974|102131455|102131466|102132070|102132081|102132218|102136746|102137462|103525384|103726412|103729529|104525057|104525104|104528711|105530353|108428844|108429446|108432269|108891619|105732324|103724238|103723896|103724261|106231536|108035612|101320247|106020600|107820029|107835093|107835743|108035031|108035188|108092177|108532738|108533385|108538164|108733285|108833561|108891631|109132689|106492393|100720660|101822610|102022260|102121863|102122352|102122374|102129008|102192426|102222251|102422685|102522221|102522584|102522653|102522880|102722600|103121079|103521789|103525419|103526591|103730668|104123687|104621588|104621771|104621942|104624035|104624411|104624912|104625673|104625742|104625753|104625800|104625822|104625833|104625924|104625935|104626776|104626787|104627129|104627334|104627356|104627458|104628460|104628609|104826222|104921650|104926494|105328415|105330157|105832052|106229532|106231854|106321396|106421228|106431685|106431845|106492406|107931170|109132554|105823040|105823051|103525567|103526659|103527466|108833505|107535751|108623102|108823455|108832946|108891595|102137985|102192017|108036441|108021400|108036145|105830517|101530753|101530764|105230101|105821242|108891551|108833674|108891608|105530331|103736722|107615532|103725525|103726069|103729778|103792572|103724272|103524101|103791489|102122557|101922110|102122410|102122955|103121046|102131320|100223522|102121486|102423697|102429648|102622120|102429659|103724249|103724294|100821957|103727093|103729701|108833355|108891982|105530444|105530422|107536171|102122660|101520158|102022146|102122740|102122897|102192459|102722597|102732316|105430502|106020508|106023943|106229304|106231295|106428247|106428292|108029306|108029373|108029384|108029395|108029408|108029419|108029420|108029431|108031297|108035827|108092623|108092634|108092645|108633375|108729461|108729472|108729483|108729494|108891960|109033587|109033689|108534160|101936606|101937424|102122795|103526294|103526330|105230270|108035769|108428515|108429060|108429106|108433204|108633068|108836600|108839464|109132634|108530850|102136735|108434318|108837428|108036577|108023140"; // Betriebskrankenkassen
	/**
	 * Short pipe-separated IK list, read by potentialIkkU10, potentialIkkU11 and potentialIkkJ2.
	 */
	private static final String ikkIks = "101202961|100902900|101002958|101102915|101102937|103100201"; // IKK Gesund Plus
	/**
	 * Pipe-separated IK list, read by potentialHkkU10, potentialHkkU11 and potentialHkkJ2.
	 */
	private static final String hkkIks = "103170002|100186801|100586805|100986809|101386805|101586807|101786809|102400510|102800499|103086806|103486800|104086808|105086801|105186802|106286805|106386806|106486807|106586808|106786800|107286807|107386808|107886803|108086807|108386800|109386802|109586804|109786806"; // Handelskrankenkasse (HKK)

	// U10 (Alter 7 bis 8 Jahre am Tag der ersten 0300/0400-Leistung)
	@Rule(name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung 81102C / 81102B / 81102 vergessen.", action = ActionType.NACHTRAGEN, gnr = "81102C/81102B/81102", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.AQ)
	public static boolean needs81102Billing(RuleContext context, Patient patient) {
		// True when the billing quarter has a service starting with 0300 or 0400, none of
		// 81102C/81102B/81102 was billed there, and hasDiagnose finds Z00.1 with the flag true.
		// The age is then read on that service's date and must satisfy 6 < age < 9, so only whole
		// ages 7 and 8 pass: age 6 fails the lower bound and age 9 the upper. The first condition
		// must stay first, because getLeistungBeginntMit is called only after a matching service
		// is known to exist.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("81102C|81102B|81102", context.billingQuartal)
				&& patient.hasDiagnose("Z00.1", true, context.billingQuartal)
				&& 6 < patient
						.getAlterAnTag(
								patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
						.intValue()
				&& patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()).intValue() < 9;
	}

	// U11
	@Rule(name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung 81120C / 81120B / 81120 vergessen.", action = ActionType.NACHTRAGEN, gnr = "81120C/81120B/81120", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.AQ)
	public static boolean needs81120Billing(RuleContext context, Patient patient) {
		// Same shape as needs81102Billing, with the 81120 code family and bounds 8 < age < 11.
		// Example: a patient who is 8 on the date of the anchoring service fails, ages 9 and 10
		// pass, and age 11 fails.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("81120C|81120B|81120", context.billingQuartal)
				&& patient.hasDiagnose("Z00.1", true, context.billingQuartal)
				&& 8 < patient
						.getAlterAnTag(
								patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
						.intValue()
				&& patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
						.intValue() < 11;
	}

	// J2
	@Rule(name = "J-Vorsorgediagnose Z00.3 gesichert vorhanden, eventuell Abrechnungsziffer J-Untersuchung vergessen.", action = ActionType.NACHTRAGEN, gnr = "81121C/81121B/81121", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.AQ)
	public static boolean needs81121Billing(RuleContext context, Patient patient) {
		// Checks for diagnosis Z00.3 instead of Z00.1, with the 81121 code family. The bounds 15 <
		// age < 18 admit only ages 16 and 17, again measured on the date of the 0300/0400 service
		// found with argument 1L.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("81121C|81121B|81121", context.billingQuartal)
				&& patient.hasDiagnose("Z00.3", true, context.billingQuartal)
				&& 15 < patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()).intValue()
				&& patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()).intValue() < 18;
	}

	// U10, Kinderarzt-Ziffern
	@Rule(name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung 99210A / 99216 / 99213 / 99210 vergessen.", action = ActionType.UEBERPRUEFEN, gnr = "99210A/99216/99213/99210", apk = ApkModus.KINDERARZT)
	@RuleRequirement(Quartale.AQ)
	public static boolean needs99210ABilling(RuleContext context, Patient patient) {
		// Uses the same conditions as needs81102Billing but checks the code set
		// 99210A/99216/99213/99210 and reports UEBERPRUEFEN under ApkModus.KINDERARZT rather than
		// NACHTRAGEN. A 7-year-old with Z00.1 and none of either code set billed therefore
		// satisfies both rules.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("99210A|99216|99213|99210", context.billingQuartal)
				&& patient.hasDiagnose("Z00.1", true, context.billingQuartal)
				&& 6 < patient
						.getAlterAnTag(
								patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
						.intValue()
				&& patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()).intValue() < 9;
	}

	// U11, Kinderarzt-Ziffern
	@Rule(name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung 99211A / 99217 / 99214 / 99211 vergessen.", action = ActionType.UEBERPRUEFEN, gnr = "99211A/99217/99214/99211", apk = ApkModus.KINDERARZT)
	@RuleRequirement(Quartale.AQ)
	public static boolean needs99211Billing(RuleContext context, Patient patient) {
		// Counterpart of needs81120Billing for the codes 99211A/99217/99214/99211. Age 9 or 10 on
		// the anchoring service date (8 < age < 11) together with a Z00.1 diagnosis and none of
		// these four codes in the billing quarter yields true.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("99211A|99217|99214|99211", context.billingQuartal)
				&& patient.hasDiagnose("Z00.1", true, context.billingQuartal)
				&& 8 < patient
						.getAlterAnTag(
								patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
						.intValue()
				&& patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
						.intValue() < 11;
	}

	// J2, Kinderarzt-Ziffern
	@Rule(name = "J-Vorsorgediagnose Z00.3 gesichert vorhanden, eventuell Abrechnungsziffer J-Untersuchung vergessen.", action = ActionType.UEBERPRUEFEN, gnr = "99212A/99215/99212", apk = ApkModus.KINDERARZT)
	@RuleRequirement(Quartale.AQ)
	public static boolean needs99212Billing(RuleContext context, Patient patient) {
		// Counterpart of needs81121Billing for the codes 99212A/99215/99212, keyed on Z00.3 and
		// ages 16 to 17. Any one of the three codes being present in the billing quarter
		// suppresses the rule.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("99212A|99215|99212", context.billingQuartal)
				&& patient.hasDiagnose("Z00.3", true, context.billingQuartal)
				&& 15 < patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()).intValue()
				&& patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()).intValue() < 18;
	}

	/**
	 * Unlike the needs* rules, this takes a single code in ziffer, drawn from the gnr list in the
	 * annotation's form, and performs no age or 0300/0400 check. Only the presence of that code
	 * and the absence of the diagnosis decide the result.
	 */
	@Rule(name = "Prävention für Kinder U10: Grundschulcheck im Alter von 7 bis 8 Jahren (99210A,99216,99213,99210,81102C,81102B,81102) erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.1", action = ActionType.UEBERPRUEFEN, gnr = "99210A|99216|99213|99210|81102C|81102B|81102")
	@RuleRequirement(Quartale.AQ)
	public static boolean requiresZ001ForU10Service(RuleContext context, Patient patient, String ziffer) {
		// Example: 81102 billed in the billing quarter and no Z00.1 found by hasDiagnose with the
		// flag true gives true. Adding Z00.1, or ziffer not being billed in that quarter, gives
		// false.
		return patient.hasLeistung(ziffer, context.billingQuartal)
				&& !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	/**
	 * Same test as requiresZ001ForU10Service, applied to the U11 code family: the patient's age is
	 * not re-checked here even though the message names ages 9 to 10.
	 */
	@Rule(name = "Prävention für Kinder U11: Untersuchung im Alter von 9 bis 10 Jahre  (99211A,99217,99214,99211,81120C,81120B,81120) erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.1", action = ActionType.UEBERPRUEFEN, gnr = "99211A|99217|99214|99211|81120C|81120B|81120")
	@RuleRequirement(Quartale.AQ)
	public static boolean requiresZ001ForU11Service(RuleContext context, Patient patient, String ziffer) {
		// True for a billed ziffer from the U11 family whenever Z00.1 is missing in the billing
		// quarter.
		return patient.hasLeistung(ziffer, context.billingQuartal)
				&& !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	/**
	 * Same test again, but for the J2 code family and diagnosis Z00.3. The method does not look at
	 * the patient's IK even though the message names two insurers.
	 */
	@Rule(name = "Prävention für Jugendliche bei der Knappschaft/TK - J2: Untersuchung im Alter von 16 bis 17 Jahre  (99212A,99215,99212,81121C,81121B,81121) erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.3", action = ActionType.UEBERPRUEFEN, gnr = "99212A|99215|99212|81121C|81121B|81121")
	@RuleRequirement(Quartale.AQ)
	public static boolean requiresZ003ForJ2Service(RuleContext context, Patient patient, String ziffer) {
		// Example: 99215 billed in the billing quarter without a Z00.3 found under the flag true
		// gives true.
		return patient.hasLeistung(ziffer, context.billingQuartal)
				&& !patient.hasDiagnose("Z00.3", true, context.billingQuartal);
	}

	// U10, Knappschaft
	@Rule(name = "Potential Knappschaft U10 (81102C) bei 7 bis 8 Jährigen.", action = ActionType.POTENTIAL, gnr = "81102C", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialKnappschaftU10(RuleContext context, Patient patient) {
		// True for a patient whose IK matches knappschaftIks and who is 7 or 8 on the date of the
		// 0300/0400 service, provided 81102C is absent from every quarter in the span returned by
		// Quartal.getBisVorjahr. That wider span is why the requirement is BIS_VORJAHR rather than
		// AQ. Only 81102C blocks the rule: a prior 81102B or 81102 does not.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& patient.hasIk(knappschaftIks)
				&& 6 < patient
						.getAlterAnTag(
								patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
						.intValue()
				&& patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()).intValue() < 9
				&& !patient.hasLeistung("81102C", Quartal.getBisVorjahr(context.billingQuartal));
	}

	// U11, Knappschaft
	@Rule(name = "Potential Knappschaft U11 (81120C) bei 9 bis 10 Jährigen.", action = ActionType.POTENTIAL, gnr = "81120C", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialKnappschaftU11(RuleContext context, Patient patient) {
		// Same pattern for 81120C with ages 9 and 10. The IK test sits before the age computation,
		// so patients outside knappschaftIks never reach the service-date lookup.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& patient.hasIk(knappschaftIks)
				&& 8 < patient
						.getAlterAnTag(
								patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
						.intValue()
				&& patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()).intValue() < 11
				&& !patient.hasLeistung("81120C", Quartal.getBisVorjahr(context.billingQuartal));
	}

	// J2, Knappschaft
	@Rule(name = "Potential Knappschaft J2 (81121C) bei 16 bis 17 Jährigen.", action = ActionType.POTENTIAL, gnr = "81121C", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialKnappschaftJ2(RuleContext context, Patient patient) {
		// J2 variant for 81121C with 15 < age < 18. A 16-year-old matching knappschaftIks with no
		// 81121C in the getBisVorjahr span is flagged. A 15-year-old is not, even if they turn 16
		// later in the quarter, because the age is fixed to the anchoring service date.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& patient.hasIk(knappschaftIks)
				&& 15 < patient
						.getAlterAnTag(
								patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
						.intValue()
				&& patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()).intValue() < 18
				&& !patient.hasLeistung("81121C", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Takes one code at a time in ziffer. The code must be billed in the billing quarter, and its
	 * occurrence count over the Quartal.getBisVorjahr span must exceed 1 for the ENTFERNEN hint to
	 * fire.
	 */
	@Rule(name = "U10 (99210A,99216,99213,99210,81102C,81102B,81102) öfter als 1 Mal im Leben abgerechnet.", action = ActionType.ENTFERNEN, gnr = "99210A|99216|99213|99210|81102C|81102B|81102")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean repeatedBillingU10(RuleContext context, Patient patient, String ziffer) {
		// Example: 81102 in the billing quarter with getLeistungCount returning 2 over the span
		// gives true. A count of 1 gives false, so the rule never fires on a code that is absent
		// from the billing quarter, however often it appeared before.
		return patient.hasLeistung(ziffer, context.billingQuartal)
				&& patient.getLeistungCount(ziffer, Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Identical logic to repeatedBillingU10, applied to the U11 code family listed in gnr.
	 */
	@Rule(name = "U11 (99211A,99217,99214,99211,81120C,81120B,81120) öfter als 1 Mal im Leben abgerechnet.", action = ActionType.ENTFERNEN, gnr = "99211A|99217|99214|99211|81120C|81120B|81120")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean repeatedBillingU11(RuleContext context, Patient patient, String ziffer) {
		// Each code is counted on its own: an 81120 and an 81120C in the span count once each for
		// their respective ziffer calls, not twice for either.
		return patient.hasLeistung(ziffer, context.billingQuartal)
				&& patient.getLeistungCount(ziffer, Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Identical logic for the J2 code family. No age or insurer filter applies, so any billed code
	 * from the list with more than one occurrence in the span is reported.
	 */
	@Rule(name = "J2 (99212A,99215,99212,81121C,81121B,81121) öfter als 1 Mal im Leben abgerechnet.", action = ActionType.ENTFERNEN, gnr = "99212A|99215|99212|81121C|81121B|81121")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean repeatedBillingJ2(RuleContext context, Patient patient, String ziffer) {
		// Example: 99212A in the billing quarter and a getLeistungCount of 3 over the span gives
		// true.
		return patient.hasLeistung(ziffer, context.billingQuartal)
				&& patient.getLeistungCount(ziffer, Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	// U10, TKK
	@Rule(name = "Potential Techniker KK U10  (81102B) bei 7 bis 8 Jährigen.", action = ActionType.POTENTIAL, gnr = "81102B", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialTechnikerU10(RuleContext context, Patient patient) {
		// Mirrors potentialKnappschaftU10, swapping in technikerIks and testing absence of 81102B
		// across the getBisVorjahr span. An earlier 81102C does not suppress this rule.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& patient.hasIk(technikerIks)
				&& 6 < patient
						.getAlterAnTag(
								patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
						.intValue()
				&& patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()).intValue() < 9
				&& !patient.hasLeistung("81102B", Quartal.getBisVorjahr(context.billingQuartal));
	}

	// U11, TKK
	@Rule(name = "Potential Techniker KK U11 (81120B) bei 9 bis 10 Jährigen.", action = ActionType.POTENTIAL, gnr = "81120B", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialTechnikerU11(RuleContext context, Patient patient) {
		// U11 variant against technikerIks: ages 9 or 10 on the 0300/0400 service date and no
		// 81120B in the span.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& patient.hasIk(technikerIks)
				&& 8 < patient
						.getAlterAnTag(
								patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
						.intValue()
				&& patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()).intValue() < 11
				&& !patient.hasLeistung("81120B", Quartal.getBisVorjahr(context.billingQuartal));
	}

	// J2, TKK
	@Rule(name = "Potential Techniker KK J2 (81121B) bei 16 bis 17 Jährigen.", action = ActionType.POTENTIAL, gnr = "81121B", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialTechnikerJ2(RuleContext context, Patient patient) {
		// J2 variant against technikerIks: ages 16 or 17 and no 81121B in the span. Both age
		// comparisons call getLeistungBeginntMit separately with the same arguments.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& patient.hasIk(technikerIks)
				&& 15 < patient
						.getAlterAnTag(
								patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
						.intValue()
				&& patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()).intValue() < 18
				&& !patient.hasLeistung("81121B", Quartal.getBisVorjahr(context.billingQuartal));
	}

	// U10, AOK Bremen
	@Rule(name = "Potential AOK Bremen/Bremerhaven U10  (99210A) bei 7 bis 8 Jährigen.", action = ActionType.POTENTIAL, gnr = "99210A", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL_KA)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialAokBremenU10(RuleContext context, Patient patient) {
		// From here on the insurer rules match only services starting with 0400, both in the guard
		// and for the date the age is measured on. A patient whose only matching service in the
		// quarter starts with 0300 does not satisfy the first condition. This one requires the IK
		// aokBremenIk, age 7 or 8, and no 99210A in the getBisVorjahr span.
		return patient.hasLeistungBeginntMit("0400", context.billingQuartal)
				&& patient.hasIk(aokBremenIk)
				&& 6 < patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()).intValue()
				&& patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()).intValue() < 9
				&& !patient.hasLeistung("99210A", Quartal.getBisVorjahr(context.billingQuartal));
	}

	// U11, AOK Bremen
	@Rule(name = "Potential AOK Bremen/Bremerhaven U11  (99211A)  bei 9 bis 10 Jährigen.", action = ActionType.POTENTIAL, gnr = "99211A", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL_KA)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialAokBremenU11(RuleContext context, Patient patient) {
		// U11 variant for aokBremenIk with code 99211A. Example: a patient aged 10 on the 0400
		// service date with no earlier 99211A gives true, while age 11 gives false.
		return patient.hasLeistungBeginntMit("0400", context.billingQuartal)
				&& patient.hasIk(aokBremenIk)
				&& 8 < patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()).intValue()
				&& patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()).intValue() < 11
				&& !patient.hasLeistung("99211A", Quartal.getBisVorjahr(context.billingQuartal));
	}

	// J2, AOK Bremen
	@Rule(name = "Potential AOK Bremen/Bremerhaven J2  (99212A) bei 16 bis 17 Jährigen.", action = ActionType.POTENTIAL, gnr = "99212A", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL_KA)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialAokBremenJ2(RuleContext context, Patient patient) {
		// J2 variant for aokBremenIk with code 99212A and 15 < age < 18; it reports under
		// ApkModus.J_UNTERSUCHUNG_POTENTIAL_KA instead of the U variant.
		return patient.hasLeistungBeginntMit("0400", context.billingQuartal)
				&& patient.hasIk(aokBremenIk)
				&& 15 < patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()).intValue()
				&& patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()).intValue() < 18
				&& !patient.hasLeistung("99212A", Quartal.getBisVorjahr(context.billingQuartal));
	}

	// U10, BKK
	@Rule(name = "Potential Betriebskrankenkassen (BKK) U10  (99216)  bei 7 bis 8 Jährigen.", action = ActionType.POTENTIAL, gnr = "99216", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL_KA)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialBkkU10(RuleContext context, Patient patient) {
		// Checks bkkIks with the 0400-only guard, age 7 or 8, and absence of 99216 in the span.
		// Other U10 codes such as 99210A billed earlier do not block it.
		return patient.hasLeistungBeginntMit("0400", context.billingQuartal)
				&& patient.hasIk(bkkIks)
				&& 6 < patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()).intValue()
				&& patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()).intValue() < 9
				&& !patient.hasLeistung("99216", Quartal.getBisVorjahr(context.billingQuartal));
	}

	// U11, BKK
	@Rule(name = "Potential Betriebskrankenkassen (BKK) U11  (99217)  bei 9 bis 10 Jährigen.", action = ActionType.POTENTIAL, gnr = "99217", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL_KA)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialBkkU11(RuleContext context, Patient patient) {
		// U11 variant for bkkIks with code 99217 and bounds 8 < age < 11. It is the last rule
		// reading bkkIks.
		return patient.hasLeistungBeginntMit("0400", context.billingQuartal)
				&& patient.hasIk(bkkIks)
				&& 8 < patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()).intValue()
				&& patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()).intValue() < 11
				&& !patient.hasLeistung("99217", Quartal.getBisVorjahr(context.billingQuartal));
	}

	// U10, IKK Gesund plus
	@Rule(name = "Potential IKK Gesund Plus U10  (99210) bei 7 bis 8 Jährigen.", action = ActionType.POTENTIAL, gnr = "99210", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL_KA)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialIkkU10(RuleContext context, Patient patient) {
		// Checks ikkIks, age 7 or 8 on the 0400 service date, and no 99210 in the getBisVorjahr
		// span.
		return patient.hasLeistungBeginntMit("0400", context.billingQuartal)
				&& patient.hasIk(ikkIks)
				&& 6 < patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()).intValue()
				&& patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()).intValue() < 9
				&& !patient.hasLeistung("99210", Quartal.getBisVorjahr(context.billingQuartal));
	}

	// U11, IKK Gesund plus
	@Rule(name = "Potential IKK Gesund Plus U11  (99211) bei 9 bis 10 Jährigen.", action = ActionType.POTENTIAL, gnr = "99211", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL_KA)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialIkkU11(RuleContext context, Patient patient) {
		// U11 variant for ikkIks with code 99211. An 8-year-old fails the strict lower bound even
		// with no prior 99211.
		return patient.hasLeistungBeginntMit("0400", context.billingQuartal)
				&& patient.hasIk(ikkIks)
				&& 8 < patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()).intValue()
				&& patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()).intValue() < 11
				&& !patient.hasLeistung("99211", Quartal.getBisVorjahr(context.billingQuartal));
	}

	// J2, IKK Gesund plus
	@Rule(name = "Potential IKK Gesund Plus J2 (99212) bei 16 bis 17 Jährigen.", action = ActionType.POTENTIAL, gnr = "99212", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL_KA)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialIkkJ2(RuleContext context, Patient patient) {
		// J2 variant for ikkIks with code 99212. The conditions run in the order service, IK,
		// lower age, upper age, history, so the history lookup runs last.
		return patient.hasLeistungBeginntMit("0400", context.billingQuartal)
				&& patient.hasIk(ikkIks)
				&& 15 < patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()).intValue()
				&& patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()).intValue() < 18
				&& !patient.hasLeistung("99212", Quartal.getBisVorjahr(context.billingQuartal));
	}

	// U10, Handelskrankenkasse HKK
	@Rule(name = "Potential Handelskrankenkasse (HKK) U10  (99213) bei 7 bis 8 Jährigen.", action = ActionType.POTENTIAL, gnr = "99213", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL_KA)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialHkkU10(RuleContext context, Patient patient) {
		// Checks hkkIks, age 7 or 8 on the 0400 service date, and absence of 99213 across the
		// span.
		return patient.hasLeistungBeginntMit("0400", context.billingQuartal)
				&& patient.hasIk(hkkIks)
				&& 6 < patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()).intValue()
				&& patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()).intValue() < 9
				&& !patient.hasLeistung("99213", Quartal.getBisVorjahr(context.billingQuartal));
	}

	// U11, Handelskrankenkasse HKK
	@Rule(name = "Potential Handelskrankenkasse (HKK) U11  (99214) bei 9 bis 10 Jährigen.", action = ActionType.POTENTIAL, gnr = "99214", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL_KA)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialHkkU11(RuleContext context, Patient patient) {
		// U11 variant for hkkIks with code 99214; ages 9 and 10 pass.
		return patient.hasLeistungBeginntMit("0400", context.billingQuartal)
				&& patient.hasIk(hkkIks)
				&& 8 < patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()).intValue()
				&& patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()).intValue() < 11
				&& !patient.hasLeistung("99214", Quartal.getBisVorjahr(context.billingQuartal));
	}

	// J2, Handelskrankenkasse HKK
	@Rule(name = "Potential Handelskrankenkasse (HKK) J2  (99215) bei 16 bis 17 Jährigen.", action = ActionType.POTENTIAL, gnr = "99215", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL_KA)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialHkkJ2(RuleContext context, Patient patient) {
		// J2 variant for hkkIks with code 99215. Example: a patient aged 17 on the 0400 service
		// date with no 99215 in the span is flagged, and age 18 is not.
		return patient.hasLeistungBeginntMit("0400", context.billingQuartal)
				&& patient.hasIk(hkkIks)
				&& 15 < patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()).intValue()
				&& patient.getAlterAnTag(
						patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()).intValue() < 18
				&& !patient.hasLeistung("99215", Quartal.getBisVorjahr(context.billingQuartal));
	}

}
