/*
 * Holds the billing checks for the HzV contract Hzv.BW_BKKVAG. Each @Rule method inspects one
 * patient's services and diagnoses. It returns true, or in kvPseudoziffer a code, when an entry
 * should be reviewed, added, removed or offered, according to its ActionType. The two
 * @RulePrerequisite methods check the KV region and the patient's IK, HzV status and contract.
 * isRegionEligible also fills the static verahRegionEligible flag from every listed insurer's
 * patients, and verahPotential reads that flag, so it needs isRegionEligible to have run on the
 * same data first. Most rules test contract-qualified codes from Hzv.BW_BKKVAG.gnr in
 * ctx.billingQuartal, some look back up to quartalMinus5 or over the Quartal year windows, and
 * some compare with the plain KV code to catch overlap between the two cases.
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
import com.bellano.kvdt.optimizer.SkipRuleInSingleMode;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

/**
 * All members are static and there is no instance state. The only mutable field,
 * verahRegionEligible, is shared by every call in the process and keeps its last value between
 * runs.
 */
@Rules(RuleCategory.HZV)
public class HzvBkkVagRules {

	// IK numbers of the health insurers covered by this contract
	private static final String IK_PATIENTEN =
			"100220415|100221472|100223522|100229891|100320611|100323099|100334526|100623230|100720660|" +
			"101120735|101123260|101123395|101320043|101320236|101320247|101320269|101320338|101322966|" +
			"101323160|101328688|101328699|101332332|101391700|101391711|101392368|101392518|101520089|" +
			"101520090|101520136|101520158|101520169|101520181|101520329|101521547|101522105|101522116|" +
			"101523446|101530753|101530764|101532152|101532301|101592235|101592371|101592587|101592612|" +
			"101921814|101922096|101922109|101922110|101922757|101922848|101931440|101992035|" +
			"102022146|102022204|102022248|102022271|102022501|102022863|102031410|102121486|102121761|" +
			"102122341|102122410|102122557|102122660|102122740|102122897|102122944|102122955|102123843|" +
			"102129930|102129941|102129952|102129963|102129974|102131320|102131455|102131466|102132070|" +
			"102132081|102132218|102136746|102137462|102137985|102192017|102192426|102192459|102222013|" +
			"102222024|102222035|102222057|102229760|102422674|102423697|102429648|102429659|102622120|" +
			"102722063|102722597|102723019|102732316|102822623|102822634|103121013|103121024|103121046|" +
			"103521632|103521790|103523440|103523565|103524043|103524076|103524087|103524101|103524112|" +
			"103524441|103524452|103524474|103524522|103524533|103524920|103524931|103524942|103525384|" +
			"103525419|103525464|103525567|103525909|103525998|103526001|103526432|103526591|103526615|" +
			"103526659|103526660|103526864|103526897|103526966|103527262|103527308|103527397|103527444|" +
			"103527466|103527536|103527672|103528274|103532065|103601309|103723317|103724272|103724341|" +
			"103725193|103725364|103726081|103726092|103726398|103726412|103726548|103727106|103729529|" +
			"103730668|103791489|103791490|103791504|103792663|104123437|104124029|104124575|104124973|" +
			"104125509|104127088|104127420|104127692|104127716|104131368|104136911|104220878|104220958|" +
			"104224634|104225292|104227169|104228115|104229296|104229582|104229606|104424772|104424794|" +
			"104424829|104424830|104424863|104437993|104491707|104491718|104521598|104521667|104525002|" +
			"104525013|104525024|104525035|104525046|104525057|104525068|104525080|104525104|104526252|" +
			"104528130|104528711|104528744|104621258|104621588|104621646|104621726|104624035|104624206|" +
			"104624411|104624901|104624912|104625673|104625684|104625731|104625753|104625786|104625800|" +
			"104625822|104625833|104625924|104625935|104626776|104626787|104626889|104626903|104627334|" +
			"104627345|104627356|104627458|104627595|104628119|104628142|104628222|104628233|104629688|" +
			"104691721|104692481|104692492|104826108|104826131|104826197|104826200|104826222|104827370|" +
			"104892369|104921650|104923151|104926483|104926494|104926531|104927008|104927020|104927042|" +
			"104927714|105230101|105230418|105321236|105328415|105330157|105330179|105330191|105530262|" +
			"105530331|105530353|105530364|105530422|105530444|105723301|105723312|105732324|105734543|" +
			"105792123|105792190|105792203|105821242|105823040|105823051|105830232|105830517|105830539|" +
			"105923461|105923508|105928809|105928810|106020508|106020600|106023486|106023943|106123476|" +
			"106229304|106229532|106231295|106231821|106231854|106321396|106323640|106329225|106329236|" +
			"106329566|106329577|106329793|106329862|106331548|106331606|106331617|106331640|106331742|" +
			"106331764|106331775|106331811|106331877|106420977|106421228|106423630|106423925|106431550|" +
			"106431572|106431583|106431652|106431663|106431674|106431685|106431696|106431845|106432038|" +
			"106437453|106492393|106492406|106492439|106492440|106531631|106928388|106935263|106935274|" +
			"106935504|106936311|107029279|107035687|107036370|107429785|107435293|107435921|107435932|" +
			"107436410|107531187|107532042|107535103|107535114|107535751|107535977|107536035|107536057|" +
			"107536079|107536160|107536171|107536182|107536308|107536433|107720596|107720643|107820029|" +
			"107821554|107821703|107829563|107829574|107832012|107832023|107835071|107835093|107835151|" +
			"107835162|107835242|107835311|107835322|107835333|107835743|107836221|107836243|107920634|" +
			"107921577|107923192|107923363|107930658|107934550|108021400|108023140|108029306|108029373|" +
			"108029384|108029395|108029408|108029419|108029420|108029431|108031297|108031300|108031424|" +
			"108034508|108035031|108035188|108035348|108035576|108035612|108035792|108035827|108035849|" +
			"108035883|108036145|108036441|108036544|108036577|108092177|108092202|108092623|108092634|" +
			"108092645|108220764|108421335|108428844|108429446|108432269|108433215|108434261|108434660|" +
			"108434795|108434831|108436775|108436800|108436957|108437663|108491352|108491363|108491409|" +
			"108491465|108491751|108491875|108532738|108533385|108537232|108537243|108537389|108537390|" +
			"108537653|108537686|108537697|108537824|108537868|108537879|108537904|108538164|108539633|" +
			"108539780|108591013|108591160|108591901|108591956|108623102|108632900|108633422|108633433|" +
			"108723249|108729461|108729472|108729483|108729494|108733285|108733559|108734630|108734652|" +
			"108734787|108734823|108736789|108736814|108736949|108736961|108736994|108737041|108737074|" +
			"108737519|108737677|108737882|108737893|108738213|108738521|108738532|108738612|108791004|" +
			"108791173|108791286|108791889|108791890|108791936|108823455|108828370|108831386|108832946|" +
			"108833355|108833505|108833561|108833674|108891551|108891584|108891595|108891608|108891619|" +
			"108891631|108891960|108891982|108923003|108928736|108932480|108933049|108933642|108934142|" +
			"108938670|108938761|108938783|108938954|108939249|108939740|108939751|108939944|108939955|" +
			"108939966|108991916|108991927|108991949|109033360|109033393|109033587|109034964|109034975|" +
			"109037488|109037569|109092000|109132689|109132849|109138867|109331908|109530954|109530965|" +
			"109530987|109531001|109531012|109531045|109531078|109531114|109531476|109723913|109737010";

	// Geriatric diagnoses for Behandlungsauftrag hausärztlich-geriatrisches Basisassessment (03240)
	private static final String DIAGNOSEN_GERIATRIE =
			"E41|F00|F01|F02|F03|F04|F05|F06|F07|F08|F09|F32|F33|F41|G20.1|G20.2|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|" +
			"G30|G31|G32|G54.6|G81.0|G81.1|H81|H82|I6|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|" +
			"R13|R15|R26|R29.6|R32|R41|R42|R52.1|R54|R64|U50|U51|Z74|Z99.3";

	// GNR codes for vaccinations that qualify for Impfzuschlag
	private static final String IMPFCODES = "89100A|89100B|89100R|89101A|89101B|89101R|89102A|89102B|89102R|89103A|89103B|89104A|89104B|89105A|89105B|89105R|89106A|89106B|89107A|89107B|89107R|89108A|89108B|89108R|89110A|89110B|89111|89112|89113|89113A|89113B|89114|89115A|89115B|89115R|89116A|89116B|89116R|89117A|89117B|89118A|89118B|89119|89119R|89120|89120R|89121A|89121B|89121R|89122A|89122B|89122R|89123|89124A|89124B|89124R|89125A|89125B|89126A|89126B|89127A|89127B|89128A|89128B|89129A|89129B|89131A|89131B|89131R|89132|89133|89200A|89200B|89201A|89201B|89201R|89202A|89202B|89202R|89203A|89203B|89300A|89300B|89301A|89301B|89302|89302R|89303|89303R|89400|89400R|89401A|89401B|89500A|89500B|89600A|89600B|89600F";

	// Set when any patient of the listed insurers already has VERAH TopVersorgt (56565) billed
	private static boolean verahRegionEligible = false;

	// --- Prerequisites ---

	@RulePrerequisite
	public static boolean isRegionEligible(RuleContext ctx) {
		// Any other KV makes this prerequisite fail. This path also returns before the VERAH flag
		// below is recomputed.
		if (!ctx.isKv("Baden-Württemberg")) {
			return false;
		}
		// Check if at least one patient of the listed insurers has VERAH TopVersorgt (56565) in the billing quarter
		verahRegionEligible = ctx.kvdtData.getPatients().stream()
				.filter(patient -> patient.hasIk(IK_PATIENTEN))
				.flatMap(p -> p.getLeistungen(ctx.billingQuartal).stream())
				.anyMatch(l -> Hzv.BW_BKKVAG.gnr("56565").equals(l.getGnr()));
		// Eligibility depends only on the KV check. The stream above only sets the flag, so a
		// quarter with no 56565 at all still returns true here.
		return true;
	}

	/**
	 * All three tests must hold, evaluated left to right with short-circuiting. hasIk gets the
	 * whole pipe-joined IK_PATIENTEN string in one call.
	 */
	@RulePrerequisite
	public static boolean isPatientEligible(RuleContext ctx, Patient pat) {
		return pat.hasIk(IK_PATIENTEN) &&
				ctx.isHzvPatient(pat) &&
				pat.hasHzvVertrag(Hzv.BW_BKKVAG);
	}

	/**
	 * Puts the LANR of every contract 0000 entry in the billing quarter into a set, so duplicates
	 * collapse. More than one distinct value triggers. Example: entries by LANRs A, A, B give the
	 * set {A, B} of size 2, so true. Three entries all by A give size 1, so false, and so does a
	 * patient with no 0000.
	 */
	@Rule(name = "HzV VAG BKK Behandlungspauschale 0000 nur durch einen Arzt in der gleichen Betriebsstätte abrechenbar",
			action = ActionType.UEBERPRUEFEN, gnr = "0000", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasConflictingPauschaleLanr(RuleContext ctx, Patient pat) {
		return pat.getLeistungen(ctx.billingQuartal).stream()
				.filter(l -> Hzv.BW_BKKVAG.gnr("0000").equals(l.getGnr()))
				.map(ScheinLeistung::getLanr)
				.collect(Collectors.toSet())
				.size() > 1;
	}

	/**
	 * True when 0003 is billed but no diagnosis from ChronicCodeSets.joinChronicCodes() is present
	 * in the billing quarter. The action here is UEBERPRUEFEN, while chronikerDuplicate uses
	 * ENTFERNEN.
	 */
	@Rule(name = "HzV VAG BKK Chronikerpauschale (0003) ohne entsprechende gesicherte Diagnose",
			action = ActionType.UEBERPRUEFEN, gnr = "0003", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean chronikerWithoutDiagnosis(RuleContext ctx, Patient pat) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0003"), ctx.billingQuartal) &&
				!pat.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, ctx.billingQuartal);
	}

	/**
	 * Counts contract 0003 entries in the billing quarter. Zero or one passes. Two or more
	 * trigger, e.g. 0003 entered on two visits gives count 2.
	 */
	@Rule(name = "HzV VAG BKK Chronikerpauschale (0003) nur ein Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean chronikerDuplicate(RuleContext ctx, Patient pat) {
		return pat.getLeistungCount(Hzv.BW_BKKVAG.gnr("0003"), ctx.billingQuartal) > 1;
	}

	/**
	 * The annotation's gnr is 0000, not 0003: the finding is the missing 0000 alongside an
	 * existing 0003. chronikerBillable covers the reverse case.
	 */
	@Rule(name = "HzV VAG BKK Chronikerpauschale (0003) nur neben der Behandlungspauschale (0000) abrechenbar",
			action = ActionType.NACHTRAGEN, gnr = "0000", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean chronikerWithoutBetreuung(RuleContext ctx, Patient pat) {
		return !pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000"), ctx.billingQuartal) &&
				pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0003"), ctx.billingQuartal);
	}

	/**
	 * Suggests adding 0003 when 0000 is billed, 0003 is not, and a chronic diagnosis exists. The
	 * early substitute check mirrors chronikerVertreterConflict, which removes 0003 in that same
	 * case. Without it the two rules would contradict each other.
	 */
	@Rule(name = "HzV VAG BKK Chronikerpauschale (0003) abrechenbar",
			action = ActionType.NACHTRAGEN, gnr = "0003", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean chronikerBillable(RuleContext ctx, Patient pat) {
		// Not billable in the Vertreter (0004) or Zielauftrag (0005) case
		if (pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0004|0005"), ctx.billingQuartal)) {
			return false;
		}
		// Requiring that 0003 is absent keeps this suggestion from overlapping with
		// chronikerDuplicate once the code is billed.
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000"), ctx.billingQuartal) &&
				!pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0003"), ctx.billingQuartal) &&
				pat.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, ctx.billingQuartal);
	}

	/**
	 * Only when 0000 is billed now without 0003, checks the two previous quarters for a chronic
	 * diagnosis that is missing in the billing quarter. Example: present in quartalMinus2, absent
	 * in quartalMinus1 and now, gives true. If it is present now, the result is false and
	 * chronikerBillable applies instead.
	 */
	@Rule(name = "HzV VAG BKK gesicherte Diagnose zu Chronikerpauschale (0003) in Vorquartalen vorhanden, fehlt im aktuellen Quartal",
			action = ActionType.UEBERPRUEFEN, gnr = "0000", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
	public static boolean chronikerDiagnoseMissing(RuleContext ctx, Patient pat) {
		return !pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0003"), ctx.billingQuartal) &&
				pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000"), ctx.billingQuartal) &&
				pat.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2)) &&
				!pat.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, ctx.billingQuartal);
	}

	/**
	 * The pattern 0004|0005 makes either substitute code, together with 0003 in the same quarter,
	 * trigger removal of 0003.
	 */
	@Rule(name = "HzV VAG BKK Chronikerpauschale (0003) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)",
			action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean chronikerVertreterConflict(RuleContext ctx, Patient pat) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0003"), ctx.billingQuartal) &&
				pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0004|0005"), ctx.billingQuartal);
	}

	/**
	 * Same count test as chronikerDuplicate: a second 0008 in the billing quarter triggers
	 * removal.
	 */
	@Rule(name = "HzV VAG BKK Pflegeheimpauschale (0008) nur ein Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "0008", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean pflegeheimDuplicate(RuleContext ctx, Patient pat) {
		return pat.getLeistungCount(Hzv.BW_BKKVAG.gnr("0008"), ctx.billingQuartal) > 1;
	}

	/**
	 * 0008 without any 0000 in the billing quarter asks for 0000 to be added; the annotation's gnr
	 * is 0000.
	 */
	@Rule(name = "HzV VAG BKK Pflegeheimpauschale (0008) nur mit einem Hausarzt-Patienten-Kontakt (Kennzeichnung 0000) abrechenbar",
			action = ActionType.NACHTRAGEN, gnr = "0000", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean pflegeheimWithoutKontakt(RuleContext ctx, Patient pat) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0008"), ctx.billingQuartal) &&
				!pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000"), ctx.billingQuartal);
	}

	/**
	 * Looks back only at quartalMinus1, so a 0008 two quarters ago does not count. Fires when the
	 * patient has a 0000 now but no 0008 this quarter.
	 */
	@Rule(name = "HzV VAG BKK Arzt-Patienten-Kontakt ohne Pflegeheimpauschale (0008), Pflegeheimpauschale im Vorquartal vorhanden",
			action = ActionType.UEBERPRUEFEN, gnr = "0008", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean pflegeheimPriorQuarter(RuleContext ctx, Patient pat) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0008"), ctx.quartalMinus1) &&
				pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000"), ctx.billingQuartal) &&
				!pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0008"), ctx.billingQuartal);
	}

	/**
	 * Same count test as the other duplicate rules, but with UEBERPRUEFEN instead of ENTFERNEN. A
	 * second 0004 is reported rather than removed.
	 */
	@Rule(name = "HzV VAG BKK Vertreterpauschale (0004) muss nicht öfter als ein Mal im Behandlungsfall abgerechnet werden",
			action = ActionType.UEBERPRUEFEN, gnr = "0004", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean vertreterDuplicate(RuleContext ctx, Patient pat) {
		return pat.getLeistungCount(Hzv.BW_BKKVAG.gnr("0004"), ctx.billingQuartal) > 1;
	}

	/**
	 * Reports 0004 without 0000 in the billing quarter. Unlike pflegeheimWithoutKontakt, the
	 * action is UEBERPRUEFEN, not NACHTRAGEN.
	 */
	@Rule(name = "HzV VAG BKK Vertreterpauschale (0004) ohne Kennzeichnung Arzt-Patienten-Kontakt (0000)",
			action = ActionType.UEBERPRUEFEN, gnr = "0000", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean vertreterWithoutKontakt(RuleContext ctx, Patient pat) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0004"), ctx.billingQuartal) &&
				!pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000"), ctx.billingQuartal);
	}

	/**
	 * Daily rule: the Date parameter narrows both lookups to one treatment day. 0004 on one day
	 * and 0005 on another day of the same quarter do not trigger. Both on the same day remove
	 * 0004.
	 */
	@Rule(name = "HzV VAG BKK Vertreterpauschale (0004) am Behandlungstag nicht neben Zielauftragspauschale (0005) abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "0004", hzv = Hzv.BW_BKKVAG, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean vertreterZielauftragConflict(RuleContext ctx, Patient pat, Date day) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0004"), ctx.billingQuartal, day) &&
				pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0005"), ctx.billingQuartal, day);
	}

	@Rule(name = "HzV VAG BKK Zielauftrag (0005) nicht neben der 0000 innerhalb der gleichen BAG, MVZ abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "0000", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean zielauftragConflict(RuleContext ctx, Patient pat) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000"), ctx.billingQuartal) &&
				pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) &&
				pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0005"), ctx.billingQuartal);
	}

	/**
	 * Same check as vertreterWithoutKontakt, but for 0005: 0005 without 0000 in the billing
	 * quarter is reported for review.
	 */
	@Rule(name = "HzV VAG BKK Zielauftragspauschale (0005) ohne Kennzeichnung Arzt-Patienten-Kontakt (0000)",
			action = ActionType.UEBERPRUEFEN, gnr = "0000", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean zielauftragWithoutKontakt(RuleContext ctx, Patient pat) {
		return !pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000"), ctx.billingQuartal) &&
				pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0005"), ctx.billingQuartal);
	}

	/**
	 * Either substitute code next to 01732 in the same quarter removes 01732. The gvuPotential
	 * check for the same case keeps the two rules consistent.
	 */
	@Rule(name = "HzV VAG BKK Gesundheitsvorsorgeuntersuchung (01732) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)",
			action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean gvuVertreterConflict(RuleContext ctx, Patient pat) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("01732"), ctx.billingQuartal) &&
				pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0004|0005"), ctx.billingQuartal);
	}

	/**
	 * The checks run in order: substitute case, then the contract code, then the plain code over
	 * Quartal.getBisVorjahr. Any hit returns false before the age is evaluated.
	 */
	@Rule(name = "HzV VAG BKK Gesundheitsvorsorgeuntersuchung (01732) alle zwei Jahre möglich",
			action = ActionType.POTENTIAL, gnr = "01732", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean gvuPotential(RuleContext ctx, Patient pat) {
		// Not possible if substitute applied
		if (pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0004|0005"), ctx.billingQuartal)) {
			return false;
		}
		// Not possible if GVU already done in current or prior year
		if (pat.hasLeistung(Hzv.BW_BKKVAG.gnr("01732"), Quartal.getBisVorjahr(ctx.billingQuartal))) {
			// Checking both the contract-qualified and the plain form means a GVU billed on either
			// case blocks the suggestion.
			return false;
		}
		// Also check the plain EBM number (KV-Schein)
		if (pat.hasLeistung("01732", Quartal.getBisVorjahr(ctx.billingQuartal))) {
			return false;
		}
		// The age is taken on the date of the 0000 entry fetched with index 1L. Short-circuiting
		// on && makes sure hasLeistung has confirmed a 0000 before getLeistung is called. "> 34"
		// means 35 or older: 34 on that date gives false, 35 gives true.
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000"), ctx.billingQuartal) &&
				pat.getAlterAnTag(pat.getLeistung(Hzv.BW_BKKVAG.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) > 34;
	}

	/**
	 * Complement of the age test in gvuPotential, applied per service day. Age 34 on the day of
	 * 01732 removes it; 35 keeps it.
	 */
	@Rule(name = "HzV VAG BKK Gesundheitsvorsorgeuntersuchung (01732) erst ab einem Alter von 35 Jahren +1 Tag abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BW_BKKVAG, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean gvuTooYoung(RuleContext ctx, Patient pat, Date day) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("01732"), ctx.billingQuartal, day) &&
				pat.getAlterAnTag(day) < 35;
	}

	/**
	 * A second 01732 in the billing quarter triggers removal; one or none passes.
	 */
	@Rule(name = "HzV VAG BKK Gesundheitsvorsorgeuntersuchung (01732) nur ein Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean gvuDuplicate(RuleContext ctx, Patient pat) {
		return pat.getLeistungCount(Hzv.BW_BKKVAG.gnr("01732"), ctx.billingQuartal) > 1;
	}

	/**
	 * Same pattern as gvuPotential, but the look-back window is Quartal.getBisJahresanfang instead
	 * of getBisVorjahr. It also adds an age floor above 44 and a sex check.
	 */
	@Rule(name = "HzV VAG BKK Krebsvorsorge Mann (01731) möglich",
			action = ActionType.POTENTIAL, gnr = "01731", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean krebsvorsorgePotential(RuleContext ctx, Patient pat) {
		if (pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0004|0005"), ctx.billingQuartal)) {
			return false;
		}
		// The contract-qualified code and the plain code are tested separately, so a screening
		// billed on either case within the window blocks the suggestion.
		if (pat.hasLeistung(Hzv.BW_BKKVAG.gnr("01731"), Quartal.getBisJahresanfang(ctx.billingQuartal))) {
			return false;
		}
		if (pat.hasLeistung("01731", Quartal.getBisJahresanfang(ctx.billingQuartal))) {
			return false;
		}
		// Age 44 on the 0000 date gives false and 45 gives true. getGeschlecht() is only read once
		// the age test has passed, and only the exact value "M" qualifies.
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000"), ctx.billingQuartal) &&
				pat.getAlterAnTag(pat.getLeistung(Hzv.BW_BKKVAG.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) > 44 &&
				pat.getGeschlecht().equals("M");
	}

	/**
	 * Per-day age floor matching the "> 44" in krebsvorsorgePotential. Age 44 on the service day
	 * removes 01731.
	 */
	@Rule(name = "HzV VAG BKK Krebsvorsorge Mann (01731) erst ab einem Alter von 45 Jahren +1 Tag abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.BW_BKKVAG, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean krebsvorsorgeTooYoung(RuleContext ctx, Patient pat, Date day) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("01731"), ctx.billingQuartal, day) &&
				pat.getAlterAnTag(day) < 45;
	}

	/**
	 * String.equals is exact and case-sensitive, so any value other than "M", including "m",
	 * counts as not male here.
	 */
	@Rule(name = "HzV VAG BKK Krebsvorsorge Mann (01731) nur bei Männern abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean krebsvorsorgeNotMale(RuleContext ctx, Patient pat) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("01731"), ctx.billingQuartal) &&
				!pat.getGeschlecht().equals("M");
	}

	/**
	 * Either 01745 or 01746 on either case within Quartal.getBisVorjahr blocks the suggestion. The
	 * age floor is the same "> 34" as in gvuPotential.
	 */
	@Rule(name = "HzV VAG BKK Hautkrebsscreening ab 35 Jahren (01745) alle 2 Kalenderjahre möglich",
			action = ActionType.POTENTIAL, gnr = "01745", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean hautkrebsPotential(RuleContext ctx, Patient pat) {
		if (pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0004|0005"), ctx.billingQuartal)) {
			return false;
		}
		// Not possible if screening already done in current or prior year (01745 or 01746)
		if (pat.hasLeistung(Hzv.BW_BKKVAG.gnr("01745|01746"), Quartal.getBisVorjahr(ctx.billingQuartal))) {
			return false;
		}
		if (pat.hasLeistung("01745|01746", Quartal.getBisVorjahr(ctx.billingQuartal))) {
			return false;
		}
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000"), ctx.billingQuartal) &&
				pat.getAlterAnTag(pat.getLeistung(Hzv.BW_BKKVAG.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) > 34;
	}

	/**
	 * Only 01745 is tested per day; 01746 entries are not age-checked by this rule.
	 */
	@Rule(name = "HzV VAG BKK Hautkrebsscreening (01745) erst ab einem Alter von 35 Jahren +1 Tag abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "01745", hzv = Hzv.BW_BKKVAG, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hautkrebsTooYoung(RuleContext ctx, Patient pat, Date day) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("01745"), ctx.billingQuartal, day) &&
				pat.getAlterAnTag(day) < 35;
	}

	/**
	 * Counts the code passed in gnr, contract-qualified. When gnr is a single code, duplicates are
	 * counted per code. Example: two 89100A entries trigger, while one 89100A plus one 89100B do
	 * not.
	 */
	@Rule(name = "HzV VAG BKK Impfzuschlag je Impfung nur ein Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = IMPFCODES, hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean impfzuschlagDuplicate(RuleContext ctx, Patient pat, String gnr) {
		return pat.getLeistungCount(Hzv.BW_BKKVAG.gnr(gnr), ctx.billingQuartal) > 1;
	}

	/**
	 * Z51.5 present in quartalMinus1 but absent now, with a 0000 this quarter, triggers review. A
	 * Z51.5 only two quarters back is not reported.
	 */
	@Rule(name = "HzV VAG BKK gesicherte palliative Diagnose Z51.5 im Vorquartal vorhanden, fehlt im aktuellen Quartal",
			action = ActionType.UEBERPRUEFEN, gnr = "0000", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean palliativDiagnoseMissing(RuleContext ctx, Patient pat) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000"), ctx.billingQuartal) &&
				!pat.hasDiagnose("Z51.5", true, ctx.billingQuartal) &&
				pat.hasDiagnose("Z51.5", true, ctx.quartalMinus1);
	}

	/**
	 * Suggests 03240 when a geriatric diagnosis prefix from DIAGNOSEN_GERIATRIE is present now,
	 * 03240 is not billed now, a 0000 exists, and the patient is over 69 on the 0000 date. Fewer
	 * than two 03240 must appear in the three prior quarters.
	 */
	@Rule(name = "HzV VAG BKK hausärztlich geriatrisches Basisassessment (03240) möglich",
			action = ActionType.POTENTIAL, gnr = "03240", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean geriatricPotential(RuleContext ctx, Patient pat) {
		// A prior-quarter count of 0 or 1 still allows the suggestion. At 2, the four-quarter
		// window of current plus three prior quarters is treated as full, matching the "> 1" limit
		// in geriatricTooMany.
		return pat.hasDiagnoseBeginntMit(DIAGNOSEN_GERIATRIE, ctx.billingQuartal) &&
				pat.getLeistungCount(Hzv.BW_BKKVAG.gnr("03240"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) < 2 &&
				!pat.hasLeistung(Hzv.BW_BKKVAG.gnr("03240"), ctx.billingQuartal) &&
				pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000"), ctx.billingQuartal) &&
				pat.getAlterAnTag(pat.getLeistung(Hzv.BW_BKKVAG.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) > 69;
	}

	/**
	 * Fires when 03240 is billed now and the three prior quarters already hold two or more.
	 * Example: prior count 2 plus one now makes three within four quarters, so the current one is
	 * removed.
	 */
	@Rule(name = "HzV VAG BKK hausärztlich geriatrisches Basisassessment (03240) höchstens 2 Mal im Versichertenteilnahmejahr abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03240", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean geriatricTooMany(RuleContext ctx, Patient pat) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("03240"), ctx.billingQuartal) &&
				pat.getLeistungCount(Hzv.BW_BKKVAG.gnr("03240"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 1;
	}

	/**
	 * Per-quarter limit: a second 03240 in the billing quarter is removed regardless of earlier
	 * quarters.
	 */
	@Rule(name = "HzV VAG BKK hausärztlich geriatrisches Basisassessment (03240) nur ein Mal im Quartal abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "03240", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean geriatricDuplicateQuarter(RuleContext ctx, Patient pat) {
		return pat.getLeistungCount(Hzv.BW_BKKVAG.gnr("03240"), ctx.billingQuartal) > 1;
	}

	/**
	 * gnr is tested in its plain form, without Hzv.BW_BKKVAG.gnr, so this matches the KV-side
	 * entry. The contract 0000 shows the patient is handled in the HzV case that quarter.
	 */
	@Rule(name = "HzV VAG BKK {gnr} bei HzV Patienten nicht auf KV-Schein abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "01731|01732|01745|03220|03221|03240|03360|03362|33012|33042|89100A|89100B|89100R|89101A|89101B|89101R|89102A|89102B|89102R|89102V|89102W|89102X|89103A|89103B|89104A|89104B|89105A|89105B|89105R|89105V|89105W|89105X|89106A|89106B|89107A|89107B|89107R|89107V|89107W|89107X|89108A|89108B|89108R|89110A|89110B|89111|89112|89112Y|89113|89113A|89113B|89113V|89113W|89114|89115A|89115B|89115R|89115V|89115W|89115X|89116A|89116B|89116R|89117A|89117B|89118A|89118B|89119|89119R|89120|89120R|89120V|89120X|89121A|89121B|89121R|89122A|89122B|89122R|89122V|89122W|89122X|89123|89124A|89124B|89124R|89125A|89125B|89126A|89126B|89126V|89126W|89127A|89127B|89128A|89128B|89129A|89129B|89130V|89130W|89130X|89131A|89131B|89131R|89131Y|89132V|89132W|89132X|89133Y|89133V|89133W|89134V|89134W|89134X|89200A|89200B|89201A|89201B|89201R|89202A|89202B|89202R|89202V|89202W|89202X|89203A|89203B|89300A|89300B|89301A|89301B|89301V|89301W|89302|89302R|89303|89303R|89303Y|89400|89400R|89401A|89401B|89401V|89401W|89500A|89500B|89600A|89600B",
			hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean kvScheinConflictsHzv(RuleContext ctx, Patient pat, String gnr) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000"), ctx.billingQuartal) &&
				pat.hasLeistung(gnr, ctx.billingQuartal);
	}

	/**
	 * Limit of two: two entries of 33042 pass, a third triggers removal.
	 */
	@Rule(name = "HzV VAG BKK abdominelle Sonographie (33042) höchstens 2 Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "33042", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean abdominalSonoTooMany(RuleContext ctx, Patient pat) {
		return pat.getLeistungCount(Hzv.BW_BKKVAG.gnr("33042"), ctx.billingQuartal) > 2;
	}

	/**
	 * Because the window runs up to now, one HIPST this quarter plus one earlier in the window
	 * gives a count of 2 and triggers. A single HIPST now gives 1 and passes.
	 */
	@Rule(name = "HzV VAG BKK Überprüfung des Impfstatus (HIPST) nur ein Mal innerhalb von 2 Kalenderjahren abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "HIPST", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean hipstDuplicate(RuleContext ctx, Patient pat) {
		// Billed in this quarter and more than once from the previous year up to now
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("HIPST"), ctx.billingQuartal) &&
				pat.getLeistungCount(Hzv.BW_BKKVAG.gnr("HIPST"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
	}

	/**
	 * Unlike gvuPotential, only the contract-qualified HIPST is checked, and there is no age
	 * condition. A 0000 in the billing quarter is the only positive requirement.
	 */
	@Rule(name = "HzV VAG BKK Überprüfung des Impfstatus (HIPST) alle 2 Kalenderjahre möglich",
			action = ActionType.POTENTIAL, gnr = "HIPST", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean hipstPotential(RuleContext ctx, Patient pat) {
		// Not possible with substitute (0004/0005)
		if (pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0004|0005"), ctx.billingQuartal)) {
			return false;
		}
		// Not possible if HIPST already billed within last 2 calendar years
		if (pat.hasLeistung(Hzv.BW_BKKVAG.gnr("HIPST"), Quartal.getBisVorjahr(ctx.billingQuartal))) {
			return false;
		}
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000"), ctx.billingQuartal);
	}

	/**
	 * Either substitute code next to HIPST in the billing quarter removes HIPST. This is the same
	 * pattern as the other "nur durch Hausarzt" rules.
	 */
	@Rule(name = "HzV VAG BKK Überprüfung des Impfstatus (HIPST) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)",
			action = ActionType.ENTFERNEN, gnr = "HIPST", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean hipstWithoutHausarzt(RuleContext ctx, Patient pat) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("HIPST"), ctx.billingQuartal) &&
				pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0004|0005"), ctx.billingQuartal);
	}

	/**
	 * 56091 without 0000 asks for 0000 to be added, as in pflegeheimWithoutKontakt.
	 */
	@Rule(name = "HzV VAG BKK Einschreibung/Pauschale zur Einstellung auf dauerhafte Vitamin K-Antagonisten-Therapie (56091) nur neben Arzt-Patienten-Kontakt (0000) abrechenbar",
			action = ActionType.NACHTRAGEN, gnr = "0000", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean vkaWithoutKontakt(RuleContext ctx, Patient pat) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("56091"), ctx.billingQuartal) &&
				!pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000"), ctx.billingQuartal);
	}

	/**
	 * Removes 56091 when 0004 or 0005 is billed in the same quarter.
	 */
	@Rule(name = "HzV VAG BKK Einschreibung/Pauschale zur Einstellung auf dauerhafte Vitamin K-Antagonisten-Therapie (56091) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)",
			action = ActionType.ENTFERNEN, gnr = "56091", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean vkaHausarztOnly(RuleContext ctx, Patient pat) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("56091"), ctx.billingQuartal) &&
				pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0004|0005"), ctx.billingQuartal);
	}

	@Rule(name = "HzV VAG BKK Einschreibung/Pauschale zur Einstellung auf dauerhafte Vitamin K-Antagonisten-Therapie (56091) nur einmalig durch betreuenden Hausarzt abrechenbar (erstmalig in Betrachtungsquartal + 5 Vorquartale)",
			action = ActionType.ENTFERNEN, gnr = "56091", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ, Quartale.VVVVVQ})
	public static boolean vkaOnceOnly(RuleContext ctx, Patient pat) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("56091"), ctx.billingQuartal) &&
				pat.hasLeistung(Hzv.BW_BKKVAG.gnr("56091"),
						Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4, ctx.quartalMinus5));
	}

	/**
	 * Triggers only if the patient matches neither list: the exact codes via hasDiagnose nor the
	 * prefixes via hasDiagnoseBeginntMit. vkaPotential and aufwandDiagnoseMissing use the same two
	 * strings, so changes must be made in all three.
	 */
	@Rule(name = "HzV VAG BKK Einschreibung/Pauschale zur Einstellung auf dauerhafte Vitamin K-Antagonisten-Therapie (56091) ohne entsprechende gesicherte Diagnose",
			action = ActionType.UEBERPRUEFEN, gnr = "56091", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean vkaDiagnoseMissing(RuleContext ctx, Patient pat) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("56091"), ctx.billingQuartal) &&
				!pat.hasDiagnose("I24.0|I27.20|D68.5|D68.6", true, ctx.billingQuartal) &&
				!pat.hasDiagnoseBeginntMit("I21.|I22.|I23.|I25.2|I26.|I48.|I50.|I63.|I65.|I66.|I69.|I74.|I80.|I81.|I82.|I83.|Z95.", "G", ctx.billingQuartal);
	}

	/**
	 * The window here is Quartal.getBisVorvorjahr, longer than the getBisVorjahr windows used by
	 * the screening rules.
	 */
	@Rule(name = "HzV VAG BKK Einschreibung/Pauschale zur Einstellung auf dauerhafte Vitamin K-Antagonisten-Therapie (56091) bei entsprechender Verordnung möglich",
			action = ActionType.POTENTIAL, gnr = "56091", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.BIS_VORVORJAHR)
	public static boolean vkaPotential(RuleContext ctx, Patient pat) {
		if (pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0004|0005"), ctx.billingQuartal)) {
			return false;
		}
		// Unlike vkaDiagnoseMissing, a match in either diagnosis list is enough; the two lists are
		// combined with ||.
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000"), ctx.billingQuartal) &&
				!pat.hasLeistung(Hzv.BW_BKKVAG.gnr("56091"), Quartal.getBisVorvorjahr(ctx.billingQuartal)) && // not billed since the year before last
				(pat.hasDiagnose("I24.0|I27.20|D68.5|D68.6", true, ctx.billingQuartal) ||
				pat.hasDiagnoseBeginntMit("I21.|I22.|I23.|I25.2|I26.|I48.|I50.|I63.|I65.|I66.|I69.|I74.|I80.|I81.|I82.|I83.|Z95.", "G", ctx.billingQuartal));
	}

	/**
	 * When both are billed in the quarter, the removal targets 56092, not 56091.
	 */
	@Rule(name = "HzV VAG BKK Einschreibung/Pauschale zur Einstellung auf dauerhafte Vitamin K-Antagonisten-Therapie (56091) im Behandlungsfall nicht neben der Aufwandspauschale bei dauerhafter Vitamin K-Antagonisten-Therapie (56092) abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "56092", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean vkaWithAufwand(RuleContext ctx, Patient pat) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("56091"), ctx.billingQuartal) &&
				pat.hasLeistung(Hzv.BW_BKKVAG.gnr("56092"), ctx.billingQuartal);
	}

	/**
	 * 56092 without 0000 asks for 0000 to be added.
	 */
	@Rule(name = "HzV VAG BKK Aufwandspauschale bei dauerhafter Vitamin K-Antagonisten-Therapie (56092) nur neben Arzt-Patienten-Kontakt (0000) abrechenbar",
			action = ActionType.NACHTRAGEN, gnr = "0000", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean aufwandWithoutKontakt(RuleContext ctx, Patient pat) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("56092"), ctx.billingQuartal) &&
				!pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000"), ctx.billingQuartal);
	}

	/**
	 * Removes 56092 next to 0004 or 0005 in the same quarter.
	 */
	@Rule(name = "HzV VAG BKK Aufwandspauschale bei dauerhafter Vitamin K-Antagonisten-Therapie (56092) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)",
			action = ActionType.ENTFERNEN, gnr = "56092", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean aufwandHausarztOnly(RuleContext ctx, Patient pat) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("56092"), ctx.billingQuartal) &&
				pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0004|0005"), ctx.billingQuartal);
	}

	/**
	 * A second 56092 in the billing quarter triggers removal.
	 */
	@Rule(name = "HzV VAG BKK Aufwandspauschale bei dauerhafter Vitamin K-Antagonisten-Therapie (56092) nur ein Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "56092", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean aufwandDuplicate(RuleContext ctx, Patient pat) {
		return pat.getLeistungCount(Hzv.BW_BKKVAG.gnr("56092"), ctx.billingQuartal) > 1;
	}

	/**
	 * A 56091 or 56092 in either of the two previous quarters, a 0000 now and no 56092 now trigger
	 * review. There is no diagnosis check here.
	 */
	@Rule(name = "HzV VAG BKK dauerhafte Vitamin K-Antagonisten-Therapie (56091/56092) in Vorquartalen vorhanden, eventuell Aufwandspauschale bei dauerhafter Vitamin K-Antagonisten-Therapie (56092) im aktuellen Quartal abrechenbar",
			action = ActionType.UEBERPRUEFEN, gnr = "56092", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
	public static boolean vkaPriorQuarters(RuleContext ctx, Patient pat) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000"), ctx.billingQuartal) &&
				!pat.hasLeistung(Hzv.BW_BKKVAG.gnr("56092"), ctx.billingQuartal) &&
				pat.hasLeistung(Hzv.BW_BKKVAG.gnr("56091|56092"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2));
	}

	/**
	 * Same diagnosis test as vkaDiagnoseMissing, applied to 56092.
	 */
	@Rule(name = "HzV VAG BKK Aufwandspauschale bei dauerhafter Vitamin K-Antagonisten-Therapie (56092) ohne entsprechende gesicherte Diagnose",
			action = ActionType.UEBERPRUEFEN, gnr = "56092", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean aufwandDiagnoseMissing(RuleContext ctx, Patient pat) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("56092"), ctx.billingQuartal) &&
				!pat.hasDiagnose("I24.0|I27.20|D68.5|D68.6", true, ctx.billingQuartal) &&
				!pat.hasDiagnoseBeginntMit("I21.|I22.|I23.|I25.2|I26.|I48.|I50.|I63.|I65.|I66.|I69.|I74.|I80.|I81.|I82.|I83.|Z95.", "G", ctx.billingQuartal);
	}

	/**
	 * The annotation's gnr is 0004|0005, so the removal targets the substitute code, not 56565.
	 * The gnr parameter is passed through Hzv.BW_BKKVAG.gnr.
	 */
	@Rule(name = "HzV VAG BKK VERAH TopVersorgt (56565) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)",
			action = ActionType.ENTFERNEN, gnr = "0004|0005", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean verahHausarztOnly(RuleContext ctx, Patient pat, String gnr) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("56565"), ctx.billingQuartal) &&
				pat.hasLeistung(Hzv.BW_BKKVAG.gnr(gnr), ctx.billingQuartal);
	}

	/**
	 * A second 56565 in the billing quarter triggers removal.
	 */
	@Rule(name = "HzV VAG BKK VERAH TopVersorgt (56565) nur ein Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "56565", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean verahDuplicate(RuleContext ctx, Patient pat) {
		return pat.getLeistungCount(Hzv.BW_BKKVAG.gnr("56565"), ctx.billingQuartal) > 1;
	}

	/**
	 * Reads the shared verahRegionEligible flag. It therefore gives meaningful results only after
	 * isRegionEligible has scanned the current data set.
	 */
	@Rule(name = "HzV VAG BKK Teilnahme an VERAH TopVersorgt (56565) möglich",
			action = ActionType.POTENTIAL, gnr = "56565", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	@SkipRuleInSingleMode
	public static boolean verahPotential(RuleContext ctx, Patient pat) {
		if (pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0004|0005"), ctx.billingQuartal)) {
			return false;
		}
		// If no patient of the listed insurers has 56565 in the billing quarter, the flag is false
		// and no patient gets this suggestion.
		if (!verahRegionEligible) {
			return false;
		}
		// Needs an inclusion diagnosis, a 0000, and neither exclusion list. verahExcluded and
		// verahPriorQuarters use the same exclusion strings, so a patient suggested here is not
		// removed by verahExcluded.
		return !pat.hasLeistung(Hzv.BW_BKKVAG.gnr("56565|0004|0005"), ctx.billingQuartal) &&
				pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000"), ctx.billingQuartal) &&
				pat.hasDiagnose("E11.01|E11.11|E11.20|E11.21|E11.30|E11.31|E11.40|E11.41|E11.50|E11.51|E11.60|E11.61|E11.72|E11.73|E11.74|E11.75|E11.80|E11.81|E11.91|E12.01|E12.11|E12.20|E12.21|E12.30|E12.31|E12.40|E12.41|E12.50|E12.51|E12.60|E12.61|E12.72|E12.73|E12.74|E12.75|E12.80|E12.81|E12.91|E13.01|E13.11|E13.20|E13.21|E13.30|E13.31|E13.40|E13.41|E13.50|E13.51|E13.60|E13.61|E13.72|E13.73|E13.74|E13.75|E13.80|E13.81|E13.91|I11.00|I11.01|I11.90|I11.91|I13.00|I13.01|I13.10|I13.11|I13.20|I13.21|I13.90|I13.91|I50.13|I50.14|I50.04|I50.05",
						true, ctx.billingQuartal) &&
				!pat.hasDiagnose("Z51.5|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F03|F05.0|F05.1|H90.0|H90.2|H90.3|H90.5|H90.6|H90.8|H91.0|H91.8|H91.9|F80.1|F80.28|F80.8|F80.9|R47.8|H91.3|F70.1|F70.8|F70.9|F71.0|F71.1|F71.8|F71.9|F72.0|F72.1|F72.8|F72.9|F73.0|F73.1|F73.8|F73.9|F74.1|F74.8|F74.9|F78.1|F78.8|F78.9|F79.1|F79.8|F79.9|F84.4|",
						true, ctx.billingQuartal) &&
				!pat.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8", "G", ctx.billingQuartal);
	}

	/**
	 * A match in either exclusion list, exact or prefix, removes a billed 56565.
	 */
	@Rule(name = "HzV VAG BKK Teilnahme an VERAH TopVersorgt (56565) wegen Ausschlussdiagnose nicht mehr möglich",
			action = ActionType.ENTFERNEN, gnr = "56565", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean verahExcluded(RuleContext ctx, Patient pat) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("56565"), ctx.billingQuartal) &&
				(pat.hasDiagnose("Z51.5|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F03|F05.0|F05.1|H90.0|H90.2|H90.3|H90.5|H90.6|H90.8|H91.0|H91.8|H91.9|F80.1|F80.28|F80.8|F80.9|R47.8|H91.3|F70.1|F70.8|F70.9|F71.0|F71.1|F71.8|F71.9|F72.0|F72.1|F72.8|F72.9|F73.0|F73.1|F73.8|F73.9|F74.1|F74.8|F74.9|F78.1|F78.8|F78.9|F79.1|F79.8|F79.9|F84.4|",
						true, ctx.billingQuartal) ||
				pat.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8", "G", ctx.billingQuartal));
	}

	/**
	 * Only the inclusion list is tested; patients with an exclusion diagnosis are handled by
	 * verahExcluded.
	 */
	@Rule(name = "HzV VAG BKK Teilnahme an VERAH TopVersorgt (56565) ohne entsprechende gesicherte Einschlussdiagnose",
			action = ActionType.UEBERPRUEFEN, gnr = "56565", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean verahInclusionDiagnoseMissing(RuleContext ctx, Patient pat) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("56565"), ctx.billingQuartal) &&
				!pat.hasDiagnose("E11.01|E11.11|E11.20|E11.21|E11.30|E11.31|E11.40|E11.41|E11.50|E11.51|E11.60|E11.61|E11.72|E11.73|E11.74|E11.75|E11.80|E11.81|E11.91|E12.01|E12.11|E12.20|E12.21|E12.30|E12.31|E12.40|E12.41|E12.50|E12.51|E12.60|E12.61|E12.72|E12.73|E12.74|E12.75|E12.80|E12.81|E12.91|E13.01|E13.11|E13.20|E13.21|E13.30|E13.31|E13.40|E13.41|E13.50|E13.51|E13.60|E13.61|E13.72|E13.73|E13.74|E13.75|E13.80|E13.81|E13.91|I11.00|I11.01|I11.90|I11.91|I13.00|I13.01|I13.10|I13.11|I13.20|I13.21|I13.90|I13.91|I50.13|I50.14|I50.04|I50.05",
						true, ctx.billingQuartal);
	}

	/**
	 * Unlike verahPotential, this rule neither checks the inclusion list nor reads the region
	 * flag. A 56565 in either of the two previous quarters, a 0000 now, and no exclusion diagnosis
	 * are enough.
	 */
	@Rule(name = "HzV VAG BKK Teilnahme an VERAH TopVersorgt (56565) in Vorquartalen vorhanden, eventuell Teilnahme an VERAH TopVersorgt (56565) im aktuellen Quartal abrechenbar",
			action = ActionType.UEBERPRUEFEN, gnr = "56565", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
	public static boolean verahPriorQuarters(RuleContext ctx, Patient pat) {
		return !pat.hasLeistung(Hzv.BW_BKKVAG.gnr("56565|0004|0005"), ctx.billingQuartal) &&
				pat.hasLeistung(Hzv.BW_BKKVAG.gnr("56565"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2)) &&
				pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000"), ctx.billingQuartal) &&
				!pat.hasDiagnose("Z51.5|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F03|F05.0|F05.1|H90.0|H90.2|H90.3|H90.5|H90.6|H90.8|H91.0|H91.8|H91.9|F80.1|F80.28|F80.8|F80.9|R47.8|H91.3|F70.1|F70.8|F70.9|F71.0|F71.1|F71.8|F71.9|F72.0|F72.1|F72.8|F72.9|F73.0|F73.1|F73.8|F73.9|F74.1|F74.8|F74.9|F78.1|F78.8|F78.9|F79.1|F79.8|F79.9|F84.4|",
						true, ctx.billingQuartal) &&
				!pat.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8", "G", ctx.billingQuartal);
	}

	/**
	 * Returns the code to report, or null when the rule does not apply. It applies when a KV
	 * pseudo code 88192 or 88194 is present but neither contract 0000 nor 0004 is billed this
	 * quarter.
	 */
	@Rule(name = "HzV VAG BKK KV-Schein Pseudoziffer (88192, 88194) ohne HzV-Schein Betreuungspauschale (0000, 0004)",
			action = ActionType.UEBERPRUEFEN, hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static String kvPseudoziffer(RuleContext ctx, Patient pat) {
		if (!pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000|0004"), ctx.billingQuartal) &&
				pat.hasLeistung("88192|88194", ctx.billingQuartal)) {
			// Prefers 0000 when it was billed in either of the two previous quarters. Example:
			// 0004 in quartalMinus1 and 0000 in quartalMinus2 return "0000". Only 0004 in those
			// quarters returns "0004".
			if (pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))) {
				return "0000";
			}
			if (pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0004"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))) {
				return "0004";
			}
			// With neither code in the two previous quarters, 0000 is the default.
			return "0000";
		}
		return null;
	}

	/**
	 * Tests the contract-qualified form of the pseudo codes, while kvPseudoziffer and lanrMismatch
	 * test the plain form.
	 */
	@Rule(name = "HzV VAG BKK Kennzeichnungsziffer {gnr} nur im KV-Schein abrechenbar, nicht im HzV-Schein",
			action = ActionType.ENTFERNEN, gnr = "88192|88194", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean kennzeichnungKvOnly(RuleContext ctx, Patient pat, String gnr) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr(gnr), ctx.billingQuartal);
	}

	@Rule(name = "HzV VAG BKK lebenslange Arztnummern im HzV-Schein und im KV-Schein sollten der gleichen Betreuungsarzt sein",
			action = ActionType.UEBERPRUEFEN, gnr = "0000/0004", hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean lanrMismatch(RuleContext ctx, Patient pat) {
		// Both hasLeistung calls run first, so getLeistung below is only asked for codes known to
		// be present.
		if (pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000|0004"), ctx.billingQuartal) &&
				pat.hasLeistung("88192|88194", ctx.billingQuartal)) {
			String lanrHzv = pat.getLeistung(Hzv.BW_BKKVAG.gnr("0000|0004"), 1L, ctx.billingQuartal).getLanr();
			String lanrKv = pat.getLeistung("88192|88194", 1L, ctx.billingQuartal).getLanr();
			// Only these two fetched entries are compared, not every entry of the quarter.
			// Example: the HzV entry by LANR A and the KV pseudo code by B give true; the same
			// LANR gives false.
			return !lanrHzv.equals(lanrKv);
		}
		return false;
	}

	/**
	 * hasLeistungBeginntMit matches by prefix on the plain code. Example: 03000 matches "0300",
	 * while 03040 does not. Unlike most rules here, the annotation has no hzv attribute.
	 */
	@Rule(name = "HzV VAG BKK Doppelabrechnung von Betreuungspauschale (0000, 0004) im HzV-Schein und Versichertenpauschale (0300*) im KV-Schein ausgeschlossen",
			action = ActionType.ENTFERNEN, gnr = "0300*")
	@RuleRequirement(Quartale.AQ)
	public static boolean versichertenpauschaleConflict(RuleContext ctx, Patient pat) {
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000|0004"), ctx.billingQuartal) &&
				pat.hasLeistungBeginntMit("0300", ctx.billingQuartal);
	}

	@Rule(name = "HzV VAG BKK {gnr} bei HzV eingeschriebenen Patienten nicht zu Lasten der HzV-Abrechnung abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "32025|32026|32027|32030|32031|32032|32035|32036|32037|32038|32039|32040|32041|32042|32045|" +
			"32046|32047|32050|32051|32052|32055|32056|32057|32058|32059|32060|32061|32062|32063|32064|" +
			"32065|32066|32067|32068|32069|32070|32071|32072|32073|32074|32075|32076|32077|32078|32079|" +
			"32081|32082|32083|32084|32085|32086|32087|32089|32092|32094|32101|32103|32104|32105|32106|" +
			"32107|32110|32111|32112|32113|32114|32115|32116|32117|32120|32121|32122|32123|32124|32125|" +
			"32128|32880|32881|32882",
			hzv = Hzv.BW_BKKVAG)
	@RuleRequirement(Quartale.AQ)
	public static boolean hzvExcludedGnr(RuleContext ctx, Patient pat, String gnr) {
		// Same code list as kvExcludedGnr, but gnr is tested in its contract-qualified form, so
		// this finds the code on the HzV side.
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000"), ctx.billingQuartal) &&
				pat.hasLeistung(Hzv.BW_BKKVAG.gnr(gnr), ctx.billingQuartal);
	}

	@Rule(name = "HzV VAG BKK {gnr} bei HzV eingeschriebenen Patienten nicht zu Lasten der KV-Abrechnung abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "32025|32026|32027|32030|32031|32032|32035|32036|32037|32038|32039|32040|32041|32042|32045|" +
			"32046|32047|32050|32051|32052|32055|32056|32057|32058|32059|32060|32061|32062|32063|32064|" +
			"32065|32066|32067|32068|32069|32070|32071|32072|32073|32074|32075|32076|32077|32078|32079|" +
			"32081|32082|32083|32084|32085|32086|32087|32089|32092|32094|32101|32103|32104|32105|32106|" +
			"32107|32110|32111|32112|32113|32114|32115|32116|32117|32120|32121|32122|32123|32124|32125|" +
			"32128|32880|32881|32882")
	@RuleRequirement(Quartale.AQ)
	public static boolean kvExcludedGnr(RuleContext ctx, Patient pat, String gnr) {
		// gnr is tested in its plain form, so this finds the KV-side entry for a patient with a
		// contract 0000.
		return pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000"), ctx.billingQuartal) &&
				pat.hasLeistung(gnr, ctx.billingQuartal);
	}

	@Rule(name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich",
			action = ActionType.POTENTIAL, gnr = "01480")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean organspendeBeratungPotential(RuleContext ctx, Patient pat, Action action) {
		// Returns false for patients that ctx.isHzvPatientInBillingQuartal reports as HzV in the
		// billing quarter. Only the remaining patients are checked for a contract 0000 next.
		if (ctx.isHzvPatientInBillingQuartal(pat)) {
			return false;
		}
		if (!pat.hasLeistung(Hzv.BW_BKKVAG.gnr("0000"), ctx.billingQuartal)) {
			return false;
		}
		// setAPK runs before the final test, so the action carries the APK built from the 0000
		// entry even when the method then returns false.
		action.setAPK(new APK(pat.getLeistung(Hzv.BW_BKKVAG.gnr("0000"), 1L, ctx.billingQuartal)));
		// The age is taken on the current date via new Date(), not on a service date. "> 13" means
		// 14 or older today.
		return !pat.hasLeistung("01480", Quartal.getBisVorjahr(ctx.billingQuartal)) &&
				pat.getAlterAnTag(new Date()) > 13;
	}
}
