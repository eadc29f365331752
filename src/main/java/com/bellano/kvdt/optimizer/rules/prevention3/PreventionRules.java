/*
 * Evaluates a patient's billing data against prevention-examination rules, each a static boolean
 * predicate over a RuleContext and a Patient, marked with @Rule, @RuleRequirement and
 * @RulePrerequisite annotations for the enclosing rule framework. isApplicable is the gate for the
 * whole set. The rule methods fall into four groups: review rules that pair a Z00.1 or Z00.3
 * diagnosis with a missing service code, rules that demand the diagnosis when a code is billed,
 * potential rules that match the patient's IK against a constant list and an age window, and
 * removal rules that count repeats over a longer span. The only shared state is the set of
 * pipe-separated constant strings, and no method writes a field. Every age test measures age on
 * the date of the service that getLeistungBeginntMit finds for the 0300/0400 prefixes in the
 * billing quarter.
 */
package com.bellano.kvdt.optimizer.rules.prevention3;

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

/**
 * Every member is static and the only fields are constants, so the rule methods can be evaluated
 * in any order without affecting one another.
 */
@Rules(RuleCategory.VORSORGE)
public class PreventionRules {
	
	/**
	 * Pipe-separated IK codes passed whole to patient.hasIk by the three Knappschaft potential
	 * rules (U10, U11, J2); a new code is added by appending another '|' entry without spaces,
	 * like the other lists.
	 */
	private static final String knappschaftIks = "103505006|109906402|109906435|109919500|109990553|109919511|109905003|100105006|100705002|101005007|101305000|101505002|102105000|103105002|104405007|105505001|106005008|106205000|106305001|106405002|106505003|106905007|107405004|107705007|107805008|108005002|108405006|109305007|109505009|109705001|109990508|109906914";
	/**
	 * IK list read by the three Techniker potential rules, which share the Knappschaft rules' age
	 * windows and codes 81102, 81120 and 81121.
	 */
	private static final String technikerKkIks = "101576623|100177504|100577508|100977502|101300130|101302655|101377508|101575519|101576020|101576086|101576111|101576188|101576645|101576656|101576667|101577500|101578603|101588821|101588843|101589310|101777502|103077509|103477503|104077501|105077504|105177505|106277508|106377509|106477500|106577501|106777503|107277500|107377501|107877506|108077500|108377013|108377503|109377505|109577006|109577507|109777509";
	/**
	 * IK list read by potentialAokHessenU10, U11 and J2, which check the 9173x codes instead of
	 * the 811xx codes.
	 */
	private static final String aokHessenNiedersachsenIks = "105313145|105213064|105213097|105213122|105213188|105313043|105313190|105313247|105413011|105413179|105513023|105513034|105513136|105513158|105513216|105613273|105713207|105713230|105813300|102114819|101814028|101814197|101814200|101814346|101814437|101814518|101900374|101900421|101900535|101900615|101914085|101914212|101914520|101914553|101914702|101914724|102000413|102000457|102000505|102014179|102014180|102014226|102014271|102014328|102014501|102100436|102100620|102114103|102114114|102114261|102114410|102114535|102114591|102114717|102200460|102214013|102214295|102300472|102314365|102314376|102314628|102314684|102400393|102400576|102414139|102414151|102414468|102414630|102414663|102500361|102500485|102500522|102514050|102514072|102514356|102514389|102514390|102514470|102600567|102614095|102614142|102614493|102614585|102700580|102714165|102714427|102714564|102714600|102714611|102714644|102814064|102814337|102814678|105903149|105903150";
	/**
	 * IK list read only by the U10 and U11 Rheinland/Hamburg rules; there is no J2 rule for this
	 * list.
	 */
	private static final String aokRheinlandHamburgIks = "104212505|101519213|104112014|104112047|104112105|104112263|104212059|104212173|104212208|104212516|104212538|104212549|104212561|104212594|104212607|104412062|104412131|104412233|104512074|104512198|104512212|104612020|104612031|104612086|104612097|104612144|104612166|104612246|104812124|104812157|104812180|104812282|104912227|104912250|104912272|134280052";
	/**
	 * IK list for the BKK U10/U11 rules; some entries, such as 104491707, also appear in
	 * bkkNovitasIks, so one patient can match both these rules and the Novitas J2 rule.
	 */
	private static final String bkkIks = "103725342|103720893|103525909|101532301|104626903|103724249|105732324|104125509|102122557|101922110|102122410|102122955|103121046|102131320|100223522|102121486|102423697|107036370|105530331|103736722|103725547|103725525|103726069|103729778|103792572|105830517|101530753|105230101|108891551|105821242|101530764|103723317|103725364|103726548|103792663|106431572|106431583|106420977|106431652|106231821|106331764|106423925|106431550|106431663|106431674|106431696|106432038|106531631|106935274|106437453|106423630|105723301|105723312|105792190|105792203|107532042|107536035|107536182|102031410|102022204|102022248|102022501|102022863|102222013|102222024|102222035|107835242|109723913|101120702|101121930|101131921|101132294|101320043|101320236|101392368|102122294|103521790|103524350|103526012|103527295|103527308|103527514|103726398|104124962|104127157|104127215|104127567|104221492|104224678|104226464|104424761|104424772|104424794|104424863|104428480|104523340|104527220|104626889|104825254|104825846|104825879|104826108|104826131|104826197|104830638|104892110|104892358|104892369|104927008|104927714|105230383|105230418|105321236|105330179|105330191|105530262|105830232|107923192|107930658|107934550|108020999|108028394|108035348|108036134|108036463|108036474|108036485|108036496|108036500|108036511|108036522|108036533|108036544|108038181|108223541|108223596|108433215|108891584|109528698|109528723|109530976|109531114|109737010|103526615|103524112|104927042|103532065|108036577|108023140|107829563|104627595|106329566|106329793|106331548|106331606|106331617|106331640|106331775|106331811|106331877|107835311|107835992|107836367|109033360|109331908|108030775|103121091|103128851|103128862|103128873|103128884|103128895|103128908|103128919|103128920|103128931|103128942|103128953|107836210|108030786|108030797|108030800|108030811|108030822|108031914|108032458|108032469|108032470|108037099|108037102|108037113|108037124|108037135|108037146|108037157|108039650|108039661|108091030|108091041|109531136|108038078|103123674|103128964|108038089|108038090|108038103|106329236|106329225|103724238|103723896|103724261|106231536|104491707|101320225|101332332|101391700|101392518|101520089|101520090|101520169|101520181|101520329|101522116|101532152|101592587|102022271|103524043|103524076|103524087|103524920|103524931|103524942|103525135|103525464|103526001|103526864|103526897|103527444|103527536|103601309|103725193|103725228|103726478|104127088|104225292|104229296|104424829|104424874|104437993|104525002|104525013|104525024|104525035|104525046|104526252|104528130|104628119|104628142|104826200|104926483|104926531|106331742|107435293|108031300|104491718|101120735|101123260|101391711|101521547|101522105|104521598|104528744|104621258|104621726|107720596|107720643|101320032|101392164|101392222|101392255|101520283|101320942|101392266|101392460|103525567|103526659|103527466|108833505|107535751|108623102|108823455|108832946|108891595|104529255|100220415|100221472|100229891|100320611|100323099|100334526|100721525|101323160|101520966|103524394|103528274|103529457|103724352|103724374|103729621|103791504|104228796|104230745|104234921|104831946|105332160|105923973|106229451|107221809|107821703|108729450|108036441|108021400";
	/**
	 * Two-entry IK list used only by potentialBergischeKkJ2.
	 */
	private static final String bergischeKkIks = "104926702|104927473";
	/**
	 * IK list used only by potentialBkkNovitasJ2, which checks the same code 91715 as the
	 * Bergische rule.
	 */
	private static final String bkkNovitasIks = "104491707|101120735|101123260|101320225|101332332|101391700|101391711|101392518|101520089|101520090|101520169|101520181|101520329|101521547|101522105|101522116|101532152|101592587|102022271|103524043|103524076|103524087|103524920|103524931|103524942|103525135|103525464|103526001|103526864|103526897|103527444|103527536|103601309|103725193|103725228|103726478|104127088|104225292|104229296|104424829|104424874|104437993|104491718|104521598|104525002|104525013|104525024|104525035|104525046|104526252|104528130|104528744|104621258|104621726|104628119|104628142|104826200|104926483|104926531|106331742|107435293|107720596|107720643|108031300";
	/**
	 * IK list read by the two Landwirtschaftliche potential rules, which check codes 91717 and
	 * 91718.
	 */
	private static final String landwirtschaftlicheKkIks = "108008880|106908874|108608820|108508863|108609148|108808844|108809059|105508890|105509083|102108731|101908748|102408723|105508787|105208795|106408802|109308818|110687794|110687896|100609049|108209075|109709049|101308719|109008837|109108850|103708773|103708751|104208769";

	
	/**
	 * Prerequisite for the prevention rules; they only apply in Westfalen-Lippe.
	 * @param context
	 * @param patient
	 * @return Prerequisite
	 */
	@RulePrerequisite
	public static boolean isApplicable(final RuleContext context, final Patient patient) {
		// The checks run left to right and stop at the first false. The result is true only when
		// isHzvPatientInBillingQuartal is true, isHzvPatient is false and the context's KV matches
		// "Westfalen-Lippe".
		return  context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient) && context.isKv("Westfalen-Lippe");
	}
	
	/**
	 * Review rule (UEBERPRUEFEN): it asks for a check rather than removing anything, and it reads
	 * only the billing quarter, which matches the AQ requirement.
	 */
	@Rule(
			name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung 91730 / 91705 / 91717 / 81102 vergessen.",
			action = ActionType.UEBERPRUEFEN,
			gnr = "91730/91705/91717/81102", apk = ApkModus.U_UNTERSUCHUNG
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkU10Z001Missing(final RuleContext context, final Patient patient) {
		// Fires when a 0300/0400 service and the Z00.1 diagnosis exist, none of the four U10 codes
		// is billed, and the age lies strictly between 6 and 9. For example, age 8 passes 6 < 8 <
		// 9 and age 9 fails. The leading hasLeistungBeginntMit check must stay first, because &&
		// then skips the later getLeistungBeginntMit(...).getDatum() calls when no such service
		// exists.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
				!patient.hasLeistung("91730|91705|91717|81102", context.billingQuartal) &&			
				patient.hasDiagnose("Z00.1", true, context.billingQuartal) &&
				6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
				patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9;	
	}
	
	/**
	 * U11 counterpart of the U10 review rule, with its own four codes and a higher age window.
	 */
	@Rule(
			name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung 91731 / 91706 / 91718 / 81120 vergessen.",
			action = ActionType.UEBERPRUEFEN,
			gnr = "91731/91706/91718/81120", apk = ApkModus.U_UNTERSUCHUNG
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkU11Z001Missing(final RuleContext context, final Patient patient) {
		// Same structure as checkU10Z001Missing with 8 < age < 11, so ages 9 and 10 pass. For
		// whole-year ages the window does not overlap U10's 7–8, so an 8-year-old is reported only
		// by the U10 rule.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
				!patient.hasLeistung("91731|91706|91718|81120", context.billingQuartal) &&			
				patient.hasDiagnose("Z00.1", true, context.billingQuartal) &&
				8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
				patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11;
	}
	
	/**
	 * J2 review rule, keyed to diagnosis Z00.3 and three codes; the method checks its own pipe
	 * literal, not the slash-separated gnr text in the annotation.
	 */
	@Rule(
			name = "J-Vorsorgediagnose Z00.3 gesichert vorhanden, eventuell Abrechnungsziffer J-Untersuchung vergessen.",
			action = ActionType.UEBERPRUEFEN,
			gnr = "91732/91715 / 81121", apk = ApkModus.U_UNTERSUCHUNG
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkJ2Z003Missing(final RuleContext context, final Patient patient) {
		// Requires 15 < age < 18: ages 16 and 17 pass, while 15 and 18 fail. The age is computed
		// twice from the same service date, once for each bound.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
				!patient.hasLeistung("91732|91715|81121", context.billingQuartal) &&			
				patient.hasDiagnose("Z00.3", true, context.billingQuartal) &&
				15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
				patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18;
	}
	
	/**
	 * From here on, three rules test the codes passed in gnrs instead of a literal; the
	 * annotation's gnr lists the same U10 codes.
	 */
	@Rule(
			name = "Prävention für Kinder U10: Grundschulcheck im Alter von 7 bis 8 Jahren (81102,91705,91717,91730) erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.1",
			action = ActionType.UEBERPRUEFEN,
			gnr = "81102|91705|91717|91730"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean requireZ001ForU10(final RuleContext context, final Patient patient, final String gnrs) {
		// True when any pipe-separated code in gnrs is billed in the quarter while Z00.1 is
		// absent. No age test is made here: only the code and the diagnosis decide.
		return patient.hasLeistung(gnrs, context.billingQuartal) &&
				!patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}
	
	/**
	 * U11 variant of the diagnosis requirement; like the others in this group it reads only the
	 * billing quarter.
	 */
	@Rule(
			name = "Prävention für Kinder U11: Untersuchung im Alter von 9 bis 10 Jahre  (81120,91706,91718,91731) erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.1",
			action = ActionType.UEBERPRUEFEN,
			gnr = "81120|91706|91718|91731"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean requireZ001ForU11(final RuleContext context, final Patient patient, final String gnrs) {
		// One billed code from gnrs is enough to trigger the rule. A Z00.1 entry anywhere in the
		// billing quarter, as hasDiagnose checks it with the true flag, suppresses it.
		return patient.hasLeistung(gnrs, context.billingQuartal) &&
				!patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}
	
	/**
	 * J2 variant: the codes need Z00.3 instead of Z00.1.
	 */
	@Rule(
			name = "Prävention für Jugendliche bei der Knappschaft/TK - J2: Untersuchung im Alter von 16 bis 17 Jahre  (81121,91715,91732) erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.3",
			action = ActionType.UEBERPRUEFEN,
			gnr = "81121|91715|91732"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean requireZ003ForJ2(final RuleContext context, final Patient patient, final String gnrs) {
		// Mirrors requireZ001ForU11 but tests Z00.3. A patient with only Z00.1 therefore still
		// triggers this rule when a J2 code is billed.
		return patient.hasLeistung(gnrs, context.billingQuartal) &&
				!patient.hasDiagnose("Z00.3", true, context.billingQuartal);
	}

	/**
	 * Potential rules carry BIS_VORJAHR because their last condition looks back through
	 * Quartal.getBisVorjahr rather than only the billing quarter.
	 */
	@Rule(
			name = "Potential Knappschaft U10 (81102) bei 7 bis 8 Jährigen.",
			action = ActionType.POTENTIAL,
			gnr = "81102", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialKnappschaftU10(final RuleContext context, final Patient patient) {
		// Combines a 0300/0400 service in the billing quarter, an IK from knappschaftIks, an age
		// of 7 or 8 on that service's date, and no 81102 in the range from Quartal.getBisVorjahr.
		// Example: an 8-year-old with no 81102 in that range is reported, while one with 81102
		// there is not.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
				patient.hasIk(knappschaftIks) &&
				6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
				patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9 &&
				!patient.hasLeistung("81102", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Knappschaft U11 potential, checking code 81120 for the 9–10 window.
	 */
	@Rule(
			name = "Potential Knappschaft U11 (81120) bei 9 bis 10 Jährigen.",
			action = ActionType.POTENTIAL,
			gnr = "81120", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialKnappschaftU11(final RuleContext context, final Patient patient) {
		// Same sequence as the U10 rule with 8 < age < 11; the look-back uses 81120 alone, so an
		// earlier 91706 does not suppress this rule.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
				patient.hasIk(knappschaftIks) &&
				8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
				patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11 &&
				!patient.hasLeistung("81120", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Knappschaft J2 potential; it uses the J_UNTERSUCHUNG_POTENTIAL apk mode, unlike the U rules.
	 */
	@Rule(
			name = "Potential Knappschaft J2 (81121) bei 16 bis 17 Jährigen.",
			action = ActionType.POTENTIAL,
			gnr = "81121", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialKnappschaftJ2(final RuleContext context, final Patient patient) {
		// Age must be 16 or 17 (15 < age < 18), and 81121 must be absent from the look-back range.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
				patient.hasIk(knappschaftIks) &&
				15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
				patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18 &&
				!patient.hasLeistung("81121", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Removal rule (ENTFERNEN) that counts occurrences over the longer BIS_VORJAHR span instead of
	 * testing for presence.
	 */
	@Rule(
			name = "U10 (81102,91705,91717,91730) öfter als 1 Mal im Leben abgerechnet.",
			action = ActionType.ENTFERNEN,
			gnr = "81102|91705|91717|91730"
	)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean removeRepeatedU10(final RuleContext context, final Patient patient, final String gnrs) {
		// The code must be billed in the current quarter, and getLeistungCount over the
		// getBisVorjahr range must exceed 1. For example, a count of 2 fires and a count of 1 does
		// not. All codes in gnrs are counted together, so one 81102 plus one 91730 also gives 2.
		return patient.hasLeistung(gnrs, context.billingQuartal) &&
				patient.getLeistungCount(gnrs, Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * U11 removal rule; the annotation lists the four U11 codes.
	 */
	@Rule(
			name = "U11 (81120,91706,91718,91731) öfter als 1 Mal im Leben abgerechnet.",
			action = ActionType.ENTFERNEN,
			gnr = "81120|91706|91718|91731"
	)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean removeRepeatedU11(final RuleContext context, final Patient patient, final String gnrs) {
		// Same counting as removeRepeatedU10. A zero count cannot fire because the first condition
		// already needs a billed code in the quarter.
		return patient.hasLeistung(gnrs, context.billingQuartal) &&
				patient.getLeistungCount(gnrs, Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * J2 removal rule covering the three J2 codes.
	 */
	@Rule(
			name = "J2 (81121,91715,91732) öfter als 1 Mal im Leben abgerechnet.",
			action = ActionType.ENTFERNEN,
			gnr = "81121|91715|91732"
	)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean removeRepeatedJ2(final RuleContext context, final Patient patient, final String gnrs) {
		// Fires only when the quarter has a J2 code and the look-back count across 81121, 91715
		// and 91732 together is above 1.
		return patient.hasLeistung(gnrs, context.billingQuartal) &&
				patient.getLeistungCount(gnrs, Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Potential Techniker KK
	 */
	@Rule(
			name = "Potential Techniker KK U10  (81102) bei 7 bis 8 Jährigen.",
			action = ActionType.POTENTIAL,
			gnr = "81102", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialTechnikerU10(final RuleContext context, final Patient patient) {
		// Same test as the Knappschaft U10 rule, but the IK must be in technikerKkIks; both rules
		// check 81102 in the look-back range.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
				patient.hasIk(technikerKkIks) &&
				6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
				patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9 &&
				!patient.hasLeistung("81102", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Techniker U11 potential with code 81120.
	 */
	@Rule(
			name = "Potential Techniker KK U11 (81120) bei 9 bis 10 Jährigen.",
			action = ActionType.POTENTIAL,
			gnr = "81120", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialTechnikerU11(final RuleContext context, final Patient patient) {
		// An age of 9 or 10 on the service date passes. If the patient's IK is in both the
		// Techniker and Knappschaft lists, both U11 rules report.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
				patient.hasIk(technikerKkIks) &&
				8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
				patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11 &&
				!patient.hasLeistung("81120", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Techniker J2 potential with code 81121.
	 */
	@Rule(
			name = "Potential Techniker KK J2 (81121) bei 16 bis 17 Jährigen.",
			action = ActionType.POTENTIAL,
			gnr = "81121", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialTechnikerJ2(final RuleContext context, final Patient patient) {
		// Age window 16–17. The 81121 look-back uses the getBisVorjahr range, not the billing
		// quarter alone.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
				patient.hasIk(technikerKkIks) &&
				15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
				patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18 &&
				!patient.hasLeistung("81121", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Potential AOK Hessen und AOK Niedersachsen
	 */
	@Rule(
			name = "Potential AOK Hessen und AOK Niedersachen U10  (91730) bei 7 bis 8 Jährigen.",
			action = ActionType.POTENTIAL,
			gnr = "91730", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialAokHessenU10(final RuleContext context, final Patient patient) {
		// AOK Hessen/Niedersachsen U10: the look-back checks 91730 instead of 81102, while the age
		// window stays 7–8.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
				patient.hasIk(aokHessenNiedersachsenIks) &&
				6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
				patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9 &&
				!patient.hasLeistung("91730", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * U11 variant for the same IK list, with code 91731.
	 */
	@Rule(
			name = "Potential AOK Hessen und AOK Niedersachen U11  (91731) bei 9 bis 10 Jährigen.",
			action = ActionType.POTENTIAL,
			gnr = "91731", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialAokHessenU11(final RuleContext context, final Patient patient) {
		// True only for ages 9 or 10 with no 91731 in the look-back range. An earlier 81120 does
		// not suppress it, because only 91731 is tested.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
				patient.hasIk(aokHessenNiedersachsenIks) &&
				8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
				patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11 &&
				!patient.hasLeistung("91731", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * J2 variant for the AOK Hessen/Niedersachsen list, with code 91732.
	 */
	@Rule(
			name = "Potential AOK Hessen und AOK Niedersachen J2  (91732) bei 16 bis 17 Jährigen.",
			action = ActionType.POTENTIAL,
			gnr = "91732", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialAokHessenJ2(final RuleContext context, final Patient patient) {
		// Passes for ages 16–17 when no 91732 is found in the getBisVorjahr range.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
				patient.hasIk(aokHessenNiedersachsenIks) &&
				15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
				patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18 &&
				!patient.hasLeistung("91732", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Potential AOK Rheinland/Hamburg
	 */
	@Rule(
			name = "Potential AOK Rheinland/Hamburg  U10  (91730) bei 7 bis 8 Jährigen.",
			action = ActionType.POTENTIAL,
			gnr = "91730", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialAokRheinlandU10(final RuleContext context, final Patient patient) {
		// Rheinland/Hamburg U10: same code 91730 as the Hessen rule, but matched against
		// aokRheinlandHamburgIks.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
				patient.hasIk(aokRheinlandHamburgIks) &&
				6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
				patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9 &&
				!patient.hasLeistung("91730", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Rheinland/Hamburg U11 with code 91731; this list has no J2 rule.
	 */
	@Rule(
			name = "Potential AOK Rheinland/Hamburg  U11  (91731) bei 9 bis 10 Jährigen.",
			action = ActionType.POTENTIAL,
			gnr = "91731", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialAokRheinlandU11(final RuleContext context, final Patient patient) {
		// Age 9 or 10 and no 91731 in the look-back; otherwise identical to potentialAokHessenU11
		// except for the IK list.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
				patient.hasIk(aokRheinlandHamburgIks) &&
				8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
				patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11 &&
				!patient.hasLeistung("91731", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Potential BKK´en
	 */
	@Rule(
			name = "Potential BKK´en  U10  (91705) bei 7 bis 8 Jährigen.",
			action = ActionType.POTENTIAL,
			gnr = "91705", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialBkkU10(final RuleContext context, final Patient patient) {
		// BKK U10 potential: IK in bkkIks, age 7 or 8, and no 91705 in the look-back range.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
				patient.hasIk(bkkIks) &&
				6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
				patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9 &&
				!patient.hasLeistung("91705", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * BKK U11 potential with code 91706.
	 */
	@Rule(
			name = "Potential BKK´en  U11  (91706) bei 9 bis 10 Jährigen.",
			action = ActionType.POTENTIAL,
			gnr = "91706", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialBkkU11(final RuleContext context, final Patient patient) {
		// Same structure as the other U11 potentials, checking 91706 against bkkIks.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
				patient.hasIk(bkkIks) &&
				8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
				patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11 &&
				!patient.hasLeistung("91706", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Potential BERGISCHE KRANKENKASSE
	 */
	@Rule(
			name = "Potential Bergischen KK J2  (91715) bei 16 bis 17 Jährigen.",
			action = ActionType.POTENTIAL,
			gnr = "91715", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialBergischeKkJ2(final RuleContext context, final Patient patient) {
		// J2 potential for the two-entry Bergische list; the look-back checks 91715.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
				patient.hasIk(bergischeKkIks) &&
				15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
				patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18 &&
				!patient.hasLeistung("91715", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Novitas J2 potential; its IK list shares entries with bkkIks, though the BKK rules cover
	 * only U10/U11.
	 */
	@Rule(
			name = "Potential BKK NOVITAS J2  (91715) bei 16 bis 17 Jährigen.",
			action = ActionType.POTENTIAL,
			gnr = "91715", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialBkkNovitasJ2(final RuleContext context, final Patient patient) {
		// Same conditions as potentialBergischeKkJ2 but with bkkNovitasIks. An IK in both lists
		// would make both J2 rules report 91715.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
				patient.hasIk(bkkNovitasIks) &&
				15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
				patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18 &&
				!patient.hasLeistung("91715", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Potential Landwirtschaftliche Krankenkasse
	 */
	@Rule(
			name = "Potential Landwirtschaftliche Krankenkasse U10 (91717) bei 7 bis 8 Jährigen.",
			action = ActionType.POTENTIAL,
			gnr = "91717", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialLandwirtschaftU10(final RuleContext context, final Patient patient) {
		// U10 potential for landwirtschaftlicheKkIks with code 91717 and the 7–8 window.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
				patient.hasIk(landwirtschaftlicheKkIks) &&
				6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
				patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9 &&
				!patient.hasLeistung("91717", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * U11 potential for the same list with code 91718.
	 */
	@Rule(
			name = "Potential Landwirtschaftliche Krankenkasse U11  (91718) bei 9 bis 10 Jährigen.",
			action = ActionType.POTENTIAL,
			gnr = "91718", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL
	)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialLandwirtschaftU11(final RuleContext context, final Patient patient) {
		// Fires for ages 9–10 when 91718 is absent from the getBisVorjahr range; like every
		// potential rule, it first needs a 0300/0400 service in the billing quarter.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
				patient.hasIk(landwirtschaftlicheKkIks) &&
				8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
				patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11 &&
				!patient.hasLeistung("91718", Quartal.getBisVorjahr(context.billingQuartal));
	}
}
