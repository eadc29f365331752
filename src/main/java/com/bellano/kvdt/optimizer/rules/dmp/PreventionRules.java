/*
 * Prevention billing rules are evaluated per patient, and each annotated rule method returns true
 * when its flag (POTENTIAL, UEBERPRUEFEN or ENTFERNEN) applies. Two prerequisites run beside them:
 * loadHamburgLanrs fills two static LANR sets from every patient's services over the billing
 * quarter and the three before it, and isApplicable narrows which patients count. Rules select
 * patients by insurer IK lists kept as pipe-joined constants, by age on the date of a matching
 * service, by diagnoses, and by earlier billing of the same GNR. The U11 and J2 potential rules
 * read the static sets, so loadHamburgLanrs must have run first for the current context.
 */
package com.bellano.kvdt.optimizer.rules.dmp;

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
import com.bellano.kvdt.optimizer.SkipRuleInSingleMode;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Every member is static, so the class holds no per-instance state. The two LANR sets are shared
 * by all calls and are replaced on each Hamburg prerequisite run.
 */
@Rules(RuleCategory.VORSORGE)
public class PreventionRules {

	/**
	 * Each IK list is one "|"-joined string passed whole to patient.hasIk. A new entry must keep
	 * that separated form. This list is used only by the 01745 rule.
	 */
	private static final String aokRheinlandIks =
			"104212505|101519213|104112014|104112047|104112105|104112263|104212059|104212173|104212208|104212516|104212538"
			+ "|104212549|104212561|104212594|104212607|104412062|104412131|104412233|104512074|104512198|104512212|104612020"
			+ "|104612031|104612086|104612097|104612144|104612166|104612246|104812124|104812157|104812180|104812282|104912227"
			+ "|104912250|104912272|134280052";
	/**
	 * Read only by the 94501 rule.
	 */
	private static final String bkkVerbandIks =
			"103725342|103525909|108833355|104224634|105732324|104125509|102122557|103121137|107036370|103724272|103725547"
			+ "|105530331|105830517|108036145|103725364|106431572|106431652|105723301|108591499|107532042|102131240|107531187"
			+ "|108035576|102031410|108632900|109723913|103526615|107832012|105530126|105734543|108036577|102122660|103523440"
			+ "|106329225|102129930|103724238|108035612|106492393|105823040|105330168|108833505|106936311|104526376|107536262|108036441";
	/**
	 * Read by the 94503 screening rule, the Knappschaft U11 and J2 potential rules, and the three
	 * pending diagnosis rules, where it is alternated with technikerIks.
	 */
	private static final String knappschaftIks =
			"103505006|109906402|109906435|109919500|109990553|109919511|109905003|100105006|100705002|101005007|101305000"
			+ "|101505002|102105000|103105002|104405007|105505001|106005008|106205000|106305001|106405002|106505003|106905007"
			+ "|107405004|107705007|107805008|108005002|108405006|109305007|109505009|109705001|109990508|109906914";
	/**
	 * Read only by the 94500 rule.
	 */
	private static final String barmerGekIks =
			"104940005|100180008|100189303|100189450|100189483|100189688|100220404|100580002|100589307|100589454|100589487"
			+ "|100589682|100821753|100980006|100989301|100989458|100989481|100989686|101380002|101389307|101389454|101389487"
			+ "|101389682|101579001|101579216|101580004|101589309|101589412|101589456|101589478|101589489|101589684|101780006"
			+ "|101789301|101789458|101789481|101789686|101829081|101829092|101921299|101922837|101930724|101939006|102022237"
			+ "|102023626|102030340|102121738|102121830|102122136|102122307|102122318|102122329|102122363|102122385|102122432"
			+ "|102122465|102129849|102129850|102178509|102222525|102422162|103080003|103089308|103089455|103089488|103089683"
			+ "|103480007|103489302|103489459|103489482|103489687|103524054|103525475|103526283|104080005|104089300|104089457"
			+ "|104089480|104089685|104224601|104224612|104224725|104226987|104228477|104232360|104232371|104239915|104239926"
			+ "|104625708|104625764|104625946|104926508|104926520|104927053|104927064|104927554|104940539|104940620|104941197"
			+ "|104941847|104942791|104946216|104978011|105080008|105089303|105089450|105089483|105089688|105180009|105189304"
			+ "|105189451|105189484|105189689|105530342|106280002|106289307|106289454|106289487|106289682|106380003|106389308"
			+ "|106389455|106389488|106389683|106480004|106489309|106489456|106489489|106489684|106531799|106580005|106589300"
			+ "|106589457|106589480|106589685|106780007|106789302|106789459|106789482|106789687|107280004|107289309|107289456"
			+ "|107289489|107289684|107380005|107389300|107389457|107389480|107389685|107536295|107720471|107723178|107880000"
			+ "|107889305|107889452|107889485|107889680|108035770|108079454|108079808|108080004|108089309|108089456|108089489"
			+ "|108089684|108221468|108353709|108380007|108389302|108389459|108389482|108389687|108423714|108429311|108431963"
			+ "|108431996|108432009|108433077|108433102|108433180|108433191|108433237|108632773|108633525|108633536|108729553"
			+ "|108732809|108733310|108733467|108737597|108821362|108833516|108891573|108933573|108933653|109129662|109132576"
			+ "|109132612|109139915|109139926|109380009|109389304|109389451|109389484|109389689|109521270|109530670|109538031"
			+ "|109580001|109580012|109589306|109589453|109589486|109589681|109723490|109723888|109780003|109789308|109789455"
			+ "|109789488|109789683|109920810|109920821|109920832|109920843|109920854|109920865|109921296|109931937|109932095"
			+ "|109932108|109932119|109932120|109932131|109932186|109932222|109932346|109934985|109934996|109939003|109939014"
			+ "|109939025|109939036|109939047|109939058|109939069|109939070|109939081|109939092|109939105|109939116|109939127"
			+ "|109939138|109939149|109939150|109939161|109939172|109939183|109939194|109939207|109939218|109939229|109991291"
			+ "|109991304|104940005";
	/**
	 * Read by the 94502 screening rule, the Techniker U11 and J2 potential rules, and, together
	 * with knappschaftIks, the three pending diagnosis rules.
	 */
	private static final String technikerIks =
			"101576623|100177504|100577508|100977502|101300130|101302655|101377508|101575519|101576020|101576086|101576111"
			+ "|101576188|101576645|101576656|101576667|101577500|101578603|101588821|101588843|101589310|101777502|103077509"
			+ "|103477503|104077501|105077504|105177505|106277508|106377509|106477500|106577501|106777503|107277500|107377501"
			+ "|107877506|108077500|108377013|108377503|109377505|109577006|109577507|109777509";
	/**
	 * Shared by the 94504 screening rule and the 94510 follow-up rule, so a change here affects
	 * both.
	 */
	private static final String hekIks =
			"101570104|100171007|100571001|100971005|101371001|101571003|101771005|103071002|103471006|104071004|105071007"
			+ "|105171008|106271001|106371002|106471003|106571004|106771006|107271003|107371004|107871009|108071003|108371006"
			+ "|109371008|109571000|109771002";
	/**
	 * Shared by the 94505 skin screening rule and the 81103 pregnancy rule.
	 */
	private static final String bigDirektGesundIks =
			"103501080|103501091|104227169|104229582|104229606|108421335|108434261|109531476";

	/**
	 * Holds the LANRs that billed any code in the first filter list of loadHamburgLanrs during the
	 * last four quarters. It stays null until that method runs for a Hamburg context. Each run
	 * replaces it, so it reflects only the latest such context.
	 */
	private static Set<String> hamburgGrundschulLanrs;
	/**
	 * Holds the LANRs that billed 01720 or 81121 in the same four quarters. Its lifecycle is the
	 * same as hamburgGrundschulLanrs, and only the two J2 potential rules read it.
	 */
	private static Set<String> hamburgJ2Lanrs;

	/**
	 * Builds both LANR sets from all patients in context.kvdtData, not just the one being checked.
	 * It returns true only when it has filled them.
	 */
	@RulePrerequisite
	public static boolean loadHamburgLanrs(RuleContext context) {
		// For a KV other than Hamburg, the method returns false before either set is assigned. The
		// sets then keep whatever an earlier Hamburg run left, or null.
		if (!context.isKv("Hamburg")) {
			return false;
		}

		// Flattens each patient's services in the billing quarter and the three preceding
		// quarters, keeps those whose GNR is in the list, and collects their LANRs into a set, so
		// repeats collapse. Wrapping the GNR in pipes matches whole codes only. For example,
		// "01711" becomes "|01711|" and is found, while a GNR "0171" becomes "|0171|" and is not.
		hamburgGrundschulLanrs = context.kvdtData.getPatients().stream()
				.flatMap(p -> p
						.getLeistungen(Arrays.asList(
								context.billingQuartal,
								context.quartalMinus1,
								context.quartalMinus2,
								context.quartalMinus3))
						.stream())
				.filter(l -> "|01711|01712|01713|01714|01715|01716|01717|01723|01718|01719|81102|81120|".contains("|"+l.getGnr()+"|"))
				.map(ScheinLeistung::getLanr)
				.collect(Collectors.toSet());

		// Runs the same four-quarter scan again with the two-code list. All patients are therefore
		// walked twice, once per set.
		hamburgJ2Lanrs = context.kvdtData.getPatients().stream()
				.flatMap(p -> p
						.getLeistungen(Arrays.asList(
								context.billingQuartal,
								context.quartalMinus1,
								context.quartalMinus2,
								context.quartalMinus3))
						.stream())
				.filter(l -> "|01720|81121|".contains("|"+l.getGnr()+"|"))
				.map(ScheinLeistung::getLanr)
				.collect(Collectors.toSet());

		return true;
	}


	/**
	 * Both RuleContext checks must agree: isHzvPatientInBillingQuartal must be true and
	 * isHzvPatient false. If either fails, the patient is excluded.
	 */
	@RulePrerequisite
	public static boolean isApplicable(RuleContext context, Patient patient) {
		return context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient);
	}

	/**
	 * Flags a possible 01745 when the patient has a service starting with a listed prefix in the
	 * billing quarter, belongs to aokRheinlandIks, and has a Schein in that quarter. The age on
	 * that service's date must satisfy > 17 and < 35, so whole-year ages 18 through 34 pass. An
	 * age of 17 or 35 fails. No 01745 may appear in the getBisVorjahr range.
	 */
	@Rule(name = "Hautkrebsscreening AOK Rheinland/Hamburg und Nordwest (01745) möglich",
			apk = ApkModus.HA_DERMATOLOGIE, action = ActionType.POTENTIAL,
			gnr = "01745")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialSkinScreeningAok(RuleContext context, Patient patient) {
		// hasLeistungBeginntMit comes first in the && chain, so the getLeistungBeginntMit lookups
		// below run only when a matching service exists in the billing quarter. Moving it later
		// would run those lookups for patients without one.
		return patient.hasLeistungBeginntMit("03|10", context.billingQuartal)
				&& patient.hasIk(aokRheinlandIks)
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("03|10", 1, context.billingQuartal).getDatum()) > 17
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("03|10", 1, context.billingQuartal).getDatum()) < 35
				&& !patient.hasLeistung("01745", Quartal.getBisVorjahr(context.billingQuartal))
				&& patient.hasScheinInQuartal(context.billingQuartal);
	}

	/**
	 * Uses the same prefixes as the 01745 rule but has only the upper age bound. Every age below
	 * 35 passes, including 0.
	 */
	@Rule(name = "Hautkrebsscreening BKK-Verband (94501) möglich",
			apk = ApkModus.HA_DERMATOLOGIE, action = ActionType.POTENTIAL,
			gnr = "94501")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialSkinScreeningBkk(RuleContext context, Patient patient) {
		return patient.hasLeistungBeginntMit("03|10", context.billingQuartal)
				&& patient.hasIk(bkkVerbandIks)
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("03|10", 1, context.billingQuartal).getDatum()) < 35
				&& !patient.hasLeistung("94501", Quartal.getBisVorjahr(context.billingQuartal))
				&& patient.hasScheinInQuartal(context.billingQuartal);
	}

	/**
	 * Accepts only services starting with "10" and has no lower age bound. Its apk is DERMATOLOGIE
	 * rather than HA_DERMATOLOGIE.
	 */
	@Rule(name = "Hautkrebsscreening Knappschaft (94503) möglich",
			apk = ApkModus.DERMATOLOGIE, action = ActionType.POTENTIAL,
			gnr = "94503")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialSkinScreeningKnappschaft(RuleContext context, Patient patient) {
		return patient.hasLeistungBeginntMit("10", context.billingQuartal)
				&& patient.hasIk(knappschaftIks)
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("10", 1, context.billingQuartal).getDatum()) < 35
				&& !patient.hasLeistung("94503", Quartal.getBisVorjahr(context.billingQuartal))
				&& patient.hasScheinInQuartal(context.billingQuartal);
	}

	/**
	 * With > 14 and < 35, whole-year ages 15 through 34 pass. As in the other screening rules, the
	 * age comes from the date of the service returned for index 1.
	 */
	@Rule(name = "Hautkrebsscreening BARMER GEK (94500) möglich",
			apk = ApkModus.DERMATOLOGIE, action = ActionType.POTENTIAL,
			gnr = "94500")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialSkinScreeningBarmer(RuleContext context, Patient patient) {
		return patient.hasLeistungBeginntMit("10", context.billingQuartal)
				&& patient.hasIk(barmerGekIks)
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("10", 1, context.billingQuartal).getDatum()) > 14
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("10", 1, context.billingQuartal).getDatum()) < 35
				&& !patient.hasLeistung("94500", Quartal.getBisVorjahr(context.billingQuartal))
				&& patient.hasScheinInQuartal(context.billingQuartal);
	}

	/**
	 * Matches the 94500 rule in prefix, ages 15 through 34, and checks. Only the IK list and the
	 * GNR differ.
	 */
	@Rule(name = "Hautkrebsscreening Techniker (94502) möglich",
			apk = ApkModus.DERMATOLOGIE, action = ActionType.POTENTIAL,
			gnr = "94502")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialSkinScreeningTechniker(RuleContext context, Patient patient) {
		return patient.hasLeistungBeginntMit("10", context.billingQuartal)
				&& patient.hasIk(technikerIks)
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("10", 1, context.billingQuartal).getDatum()) > 14
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("10", 1, context.billingQuartal).getDatum()) < 35
				&& !patient.hasLeistung("94502", Quartal.getBisVorjahr(context.billingQuartal))
				&& patient.hasScheinInQuartal(context.billingQuartal);
	}

	/**
	 * With > 17 and < 35, ages 18 through 34 pass. The prefix is only "10".
	 */
	@Rule(name = "Hautkrebsscreening HEK (94504) möglich",
			apk = ApkModus.DERMATOLOGIE, action = ActionType.POTENTIAL,
			gnr = "94504")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialSkinScreeningHek(RuleContext context, Patient patient) {
		return patient.hasLeistungBeginntMit("10", context.billingQuartal)
				&& patient.hasIk(hekIks)
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("10", 1, context.billingQuartal).getDatum()) > 17
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("10", 1, context.billingQuartal).getDatum()) < 35
				&& !patient.hasLeistung("94504", Quartal.getBisVorjahr(context.billingQuartal))
				&& patient.hasScheinInQuartal(context.billingQuartal);
	}

	/**
	 * Triggers off a 94504 billed in the billing quarter rather than a prefix match. The age is
	 * taken on that 94504's date, ages 18 through 34 pass, and an earlier 94510 in the
	 * getBisVorjahr range blocks the flag. Unlike the screening rules, it makes no
	 * hasScheinInQuartal check.
	 */
	@Rule(name = "Hautkrebsscreening Auflichtmikroskopie HEK (94510) möglich",
			apk = ApkModus.DERMATOLOGIE, action = ActionType.POTENTIAL,
			gnr = "94510")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialLightMicroscopyHek(RuleContext context, Patient patient) {
		return patient.hasLeistung("94504", context.billingQuartal)
				&& patient.hasIk(hekIks)
				&& patient.getAlterAnTag(patient.getLeistung("94504", 1, context.billingQuartal).getDatum()) > 17
				&& patient.getAlterAnTag(patient.getLeistung("94504", 1, context.billingQuartal).getDatum()) < 35
				&& !patient.hasLeistung("94510", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Uses the same prefix and age logic as the 94501 rule: any age under 35 passes. It differs
	 * only by IK list and GNR.
	 */
	@Rule(name = "Hautkrebsscreening BIG direkt gesund (94505) möglich",
			apk = ApkModus.HA_DERMATOLOGIE, action = ActionType.POTENTIAL,
			gnr = "94505")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean potentialSkinScreeningBigDirect(RuleContext context, Patient patient) {
		return patient.hasLeistungBeginntMit("03|10", context.billingQuartal)
				&& patient.hasIk(bigDirektGesundIks)
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("03|10", 1, context.billingQuartal).getDatum()) < 35
				&& !patient.hasLeistung("94505", Quartal.getBisVorjahr(context.billingQuartal))
				&& patient.hasScheinInQuartal(context.billingQuartal);
	}

	/**
	 * Requires all of the following in the billing quarter: a listed VKNR, a service starting with
	 * "0821", a 01770, and one of six diagnoses with the true flag.
	 */
	@Rule(name = "gesund schwanger - Risikoscreening mit ausführlicher Beratung (81300) möglich",
			apk = ApkModus.GYNAEKOLOGIE, action = ActionType.POTENTIAL,
			gnr = "81300")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
	public static boolean potentialPregnancyRiskScreening(RuleContext context, Patient patient) {
		// The exclusion window is the billing quarter and the two before it. A 81300 billed in
		// quartalMinus3 therefore does not block a new flag.
		return patient.hasVknr("40401|19557|58430|24413|19402|19540|61493|61491|37436|40410|52405|18405", context.billingQuartal)
				&& patient.hasLeistungBeginntMit("0821", context.billingQuartal)
				&& patient.hasLeistung("01770", context.billingQuartal)
				&& patient.hasDiagnose("O09.0|O09.1|O09.2|O09.3|O09.4|O09.5", true, context.billingQuartal)
				&& !patient.hasLeistung("81300", Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2));
	}

	/**
	 * Requires a narrower diagnosis pair than 81300 and no 01770. The exclusion window covers only
	 * the billing quarter and quartalMinus1.
	 */
	@Rule(name = "gesund schwanger - Frühultraschall in der 4. bis zur vollendeten 8. SSW (81301) möglich",
			apk = ApkModus.GYNAEKOLOGIE, action = ActionType.POTENTIAL,
			gnr = "81301")
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean potentialEarlyUltrasound(RuleContext context, Patient patient) {
		return patient.hasVknr("40401|19557|58430|24413|19402|19540|61493|61491|37436|40410|52405|18405", context.billingQuartal)
				&& patient.hasLeistungBeginntMit("0821", context.billingQuartal)
				&& patient.hasDiagnose("O09.0|O09.1", true, context.billingQuartal)
				&& !patient.hasLeistung("81301", Arrays.asList(context.billingQuartal, context.quartalMinus1));
	}

	/**
	 * Uses the same VKNR and "0821" checks as 81300 but a different diagnosis pair. It excludes a
	 * 81302 found in any of the last three quarters, the billing quarter included.
	 */
	@Rule(name = "gesund schwanger - Infektionsscreening in der 16. bis zur vollendeten 24. SSW  (81302) möglich",
			apk = ApkModus.GYNAEKOLOGIE, action = ActionType.POTENTIAL,
			gnr = "81302")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
	public static boolean potentialInfectionScreening(RuleContext context, Patient patient) {
		return patient.hasVknr("40401|19557|58430|24413|19402|19540|61493|61491|37436|40410|52405|18405", context.billingQuartal)
				&& patient.hasLeistungBeginntMit("0821", context.billingQuartal)
				&& patient.hasDiagnose("O09.2|O09.3", true, context.billingQuartal)
				&& !patient.hasLeistung("81302", Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2));
	}

	/**
	 * Selects the patient by bigDirektGesundIks instead of a VKNR list. Otherwise it applies the
	 * same diagnosis pair and three-quarter exclusion as the 81302 rule.
	 */
	@Rule(name = "gesund schwanger BIG direkt gesund - Beratung und Infektionsscreening bei Schwangeren zwischen der 16. und 24. SSW (81103) möglich",
			apk = ApkModus.GYNAEKOLOGIE, action = ActionType.POTENTIAL,
			gnr = "81103")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
	public static boolean potentialPregnancyBigDirect(RuleContext context, Patient patient) {
		return patient.hasIk(bigDirektGesundIks)
				&& patient.hasLeistungBeginntMit("0821", context.billingQuartal)
				&& patient.hasDiagnose("O09.2|O09.3", true, context.billingQuartal)
				&& !patient.hasLeistung("81103", Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2));
	}

	/**
	 * Flags a 81102 billed in the billing quarter when diagnosis Z00.1 with the true flag is
	 * missing. The code checks no IK and no age, so any insurer's patient can match.
	 */
	@Rule(name = "Knappschaft/Techniker - U10: Grundschulcheck im Alter von 7 bis 8 Jahren (81102) "
			+ "nur mit gesicherter Z00.1 abrechenbar",
			action = ActionType.UEBERPRUEFEN,
			gnr = "81102")
	@RuleRequirement(Quartale.AQ)
	public static boolean pendingU10Check(RuleContext context, Patient patient) {
		return patient.hasLeistung("81102", context.billingQuartal)
				&& !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	/**
	 * Works like the 81102 check but for 81120. It also needs Z00.1 with the true flag and makes
	 * no IK or age test.
	 */
	@Rule(name = "Knappschaft/Techniker - U11: Untersuchung im Alter von 9 bis 10 Jahren (81120) "
			+ "nur mit gesicherter Z00.1 abrechenbar",
			action = ActionType.UEBERPRUEFEN,
			gnr = "81120")
	@RuleRequirement(Quartale.AQ)
	public static boolean pendingU11Check(RuleContext context, Patient patient) {
		return patient.hasLeistung("81120", context.billingQuartal)
				&& !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	/**
	 * Flags a possible 81120 for a Knappschaft patient aged 9 or 10 whose treating LANR billed a
	 * listed code within the last four quarters. Any 81120 in the getBisVorjahr range blocks the
	 * flag.
	 */
	@Rule(name = "Knappschaft U11: Untersuchung im Alter von 9 bis 10 Jahren (81120) möglich",
			action = ActionType.POTENTIAL, apk = ApkModus.U_UNTERSUCHUNG, gnr = "81120")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	@SkipRuleInSingleMode
	public static boolean potentialU11Knappschaft(RuleContext context, Patient patient) {
		// This early return guarantees that the getLeistungBeginntMit lookups below find a
		// service. The guard lists the prefixes as "0400|0300", while the age lookups list them as
		// "0300|0400".
		if (!patient.hasLeistungBeginntMit("0400|0300", context.billingQuartal)) {
			return false;
		}
		// The bounds > 8 and < 11 pass ages 9 and 10. The LANR is read from the service returned
		// for "0400|0300" and index 1, so it relies on loadHamburgLanrs having filled
		// hamburgGrundschulLanrs.
		return patient.hasIk(knappschaftIks)
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1, context.billingQuartal).getDatum()) > 8
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1, context.billingQuartal).getDatum()) < 11
				// nur LANRs, die in den letzten vier Quartalen entsprechende Leistungen abgerechnet haben
				&& hamburgGrundschulLanrs.contains(patient.getLeistungBeginntMit("0400|0300", 1, context.billingQuartal).getLanr())
				&& !patient.hasLeistung("81120", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Same flow as the Knappschaft U11 rule. The bounds > 15 and < 18 pass ages 16 and 17, and the
	 * LANR must be in hamburgJ2Lanrs.
	 */
	@Rule(name = "Knappschaft J2: Untersuchung im Alter von 16 bis 17 Jahren (81121) möglich",
			action = ActionType.POTENTIAL, apk = ApkModus.U_UNTERSUCHUNG, gnr = "81121")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	@SkipRuleInSingleMode
	public static boolean potentialJ2Knappschaft(RuleContext context, Patient patient) {
		if (!patient.hasLeistungBeginntMit("0400|0300", context.billingQuartal)) {
			return false;
		}
		return patient.hasIk(knappschaftIks)
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1, context.billingQuartal).getDatum()) > 15
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1, context.billingQuartal).getDatum()) < 18
				// nur LANRs, die in den letzten vier Quartalen entsprechende Leistungen abgerechnet haben
				&& hamburgJ2Lanrs.contains(patient.getLeistungBeginntMit("0400|0300", 1, context.billingQuartal).getLanr())
				&& !patient.hasLeistung("81121", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Flags a 81102 in the billing quarter once its count over the getBisVorjahr range exceeds
	 * one. A count of 2 flags removal; a count of 1 does not.
	 */
	@Rule(name = "Knappschaft/Techniker U10 (81102) nur 1 Mal im Leben abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "81102")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean removeU10Repeat(RuleContext context, Patient patient) {
		return patient.hasLeistung("81102", context.billingQuartal)
				&& patient.getLeistungCount("81102", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Uses the same count test as the 81102 rule, for 81120: two or more in the range trigger
	 * ENTFERNEN.
	 */
	@Rule(name = "Knappschaft/Techniker U11 (81120) nur 1 Mal im Leben abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "81120")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean removeU11Repeat(RuleContext context, Patient patient) {
		return patient.hasLeistung("81120", context.billingQuartal)
				&& patient.getLeistungCount("81120", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Uses the same count test for 81121. The billing quarter must contain one, and the range must
	 * hold more than one.
	 */
	@Rule(name = "Knappschaft/Techniker J2 (81121) nur 1 Mal im Leben abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "81121")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean removeJ2Repeat(RuleContext context, Patient patient) {
		return patient.hasLeistung("81121", context.billingQuartal)
				&& patient.getLeistungCount("81121", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Mirrors the Knappschaft U11 rule with technikerIks. It uses the same 9-to-10 age window and
	 * reads the same hamburgGrundschulLanrs set.
	 */
	@Rule(name = "Techniker KK U11: Untersuchung im Alter von 9 bis 10 Jahren (81120) möglich",
			action = ActionType.POTENTIAL, apk = ApkModus.U_UNTERSUCHUNG, gnr = "81120")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	@SkipRuleInSingleMode
	public static boolean potentialU11TechnikerKk(RuleContext context, Patient patient) {
		// Guard for the lookups below, with the same prefix order difference as in the Knappschaft
		// variant.
		if (!patient.hasLeistungBeginntMit("0400|0300", context.billingQuartal)) {
			return false;
		}
		return patient.hasIk(technikerIks)
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1, context.billingQuartal).getDatum()) > 8
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1, context.billingQuartal).getDatum()) < 11
				// nur LANRs, die in den letzten vier Quartalen entsprechende Leistungen abgerechnet haben
				&& hamburgGrundschulLanrs.contains(patient.getLeistungBeginntMit("0400|0300", 1, context.billingQuartal).getLanr())
				&& !patient.hasLeistung("81120", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * Mirrors the Knappschaft J2 rule with technikerIks. Ages 16 and 17 pass, and the LANR must be
	 * in hamburgJ2Lanrs.
	 */
	@Rule(name = "Techniker KK J2: Untersuchung im Alter von 16 bis 17 Jahren (81121) möglich",
			action = ActionType.POTENTIAL, apk = ApkModus.U_UNTERSUCHUNG, gnr = "81121")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	@SkipRuleInSingleMode
	public static boolean potentialJ2TechnikerKk(RuleContext context, Patient patient) {
		// Returns false when no service matches, so the lookups below are never made without a
		// match.
		if (!patient.hasLeistungBeginntMit("0400|0300", context.billingQuartal)) {
			return false;
		}
		return patient.hasIk(technikerIks)
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1, context.billingQuartal).getDatum()) > 15
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1, context.billingQuartal).getDatum()) < 18
				// nur LANRs, die in den letzten vier Quartalen entsprechende Leistungen abgerechnet haben
				&& hamburgJ2Lanrs.contains(patient.getLeistungBeginntMit("0400|0300", 1, context.billingQuartal).getLanr())
				&& !patient.hasLeistung("81121", Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * The inverse of the 81102 check: diagnosis Z00.1 is present, 81102 is absent, and the patient
	 * is Knappschaft or Techniker. The bounds > 6 and < 9 pass ages 7 and 8.
	 */
	@Rule(name = "Knappschaft/Techniker U-Vorsorgediagnose Z00.1 gesichert vorhanden und eventuell "
			+ "Abrechnungsziffer U-Untersuchung 81102 nicht angesetzt",
			action = ActionType.UEBERPRUEFEN, apk = ApkModus.U_UNTERSUCHUNG, gnr = "81102")
	@RuleRequirement(Quartale.AQ)
	public static boolean pendingU10Diagnosis(RuleContext context, Patient patient) {
		// The hasLeistungBeginntMit test leads the chain, so the age lookups at its end only run
		// once a matching service is known.
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& (patient.hasIk(knappschaftIks) || patient.hasIk(technikerIks))
				&& !patient.hasLeistung("81102", context.billingQuartal)
				&& patient.hasDiagnose("Z00.1", true, context.billingQuartal)
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1, context.billingQuartal).getDatum()) > 6
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1, context.billingQuartal).getDatum()) < 9;
	}

	/**
	 * Same pattern for 81120: Z00.1 is present, 81120 is absent, and the bounds > 8 and < 11 pass
	 * ages 9 and 10.
	 */
	@Rule(name = "Knappschaft/Techniker U-Vorsorgediagnose Z00.1 gesichert vorhanden und eventuell "
			+ "Abrechnungsziffer U-Untersuchung 81120 nicht angesetzt",
			action = ActionType.UEBERPRUEFEN, apk = ApkModus.U_UNTERSUCHUNG, gnr = "81120")
	@RuleRequirement(Quartale.AQ)
	public static boolean pendingU11Diagnosis(RuleContext context, Patient patient) {
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& (patient.hasIk(knappschaftIks) || patient.hasIk(technikerIks))
				&& !patient.hasLeistung("81120", context.billingQuartal)
				&& patient.hasDiagnose("Z00.1", true, context.billingQuartal)
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1, context.billingQuartal).getDatum()) > 8
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1, context.billingQuartal).getDatum()) < 11;
	}

	/**
	 * Same pattern for 81121 but keyed on diagnosis Z00.3. The bounds > 15 and < 18 pass ages 16
	 * and 17.
	 */
	@Rule(name = "Knappschaft/Techniker U-Vorsorgediagnose Z00.3 gesichert vorhanden und eventuell "
			+ "Abrechnungsziffer U-Untersuchung 81121 nicht angesetzt",
			action = ActionType.UEBERPRUEFEN, apk = ApkModus.U_UNTERSUCHUNG, gnr = "81121")
	@RuleRequirement(Quartale.AQ)
	public static boolean pendingJ2Diagnosis(RuleContext context, Patient patient) {
		return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& (patient.hasIk(knappschaftIks) || patient.hasIk(technikerIks))
				&& !patient.hasLeistung("81121", context.billingQuartal)
				&& patient.hasDiagnose("Z00.3", true, context.billingQuartal)
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1, context.billingQuartal).getDatum()) > 15
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1, context.billingQuartal).getDatum()) < 18;
	}
}
