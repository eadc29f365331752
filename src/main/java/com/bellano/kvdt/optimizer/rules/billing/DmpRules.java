/*
 * Flags DMP billing findings for a patient in Baden-Württemberg by testing the services and
 * diagnoses billed in the current quarter and, for some rules, in the one or two quarters before
 * it. Two @RulePrerequisite methods gate the patient, one on the KV and one on insurer IK and HzV
 * status. The @Rule methods are stateless static predicates: each returns true when its named
 * finding applies, and the annotation supplies the gnr, the action (NACHTRAGEN, ENTFERNEN,
 * UEBERPRUEFEN or POTENTIAL) and sometimes an apk. Rules with a String gnr parameter test the gnr
 * they are handed, while the others test fixed codes. The methods fall into diabetes, KHK and
 * asthma/COPD sections, then two cross-program checks.
 */
package com.bellano.kvdt.optimizer.rules.billing;

import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;

import java.util.Arrays;

import static com.bellano.kvdt.model.ActionType.ENTFERNEN;
import static com.bellano.kvdt.model.ActionType.NACHTRAGEN;
import static com.bellano.kvdt.model.ActionType.POTENTIAL;
import static com.bellano.kvdt.model.ActionType.UEBERPRUEFEN;
import static com.bellano.kvdt.optimizer.misc.Quartale.AQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVQ;
import static com.bellano.kvdt.optimizer.rules.ApkModus.HAUSARZT;
import static com.bellano.kvdt.optimizer.rules.ApkModus.KARDIOLOGIE;
import static com.bellano.kvdt.optimizer.rules.ApkModus.KINDERARZT;

/**
 * Every method is static and takes RuleContext first, then Patient, then optionally the gnr. The
 * only field is a constant, so rules can be evaluated in any order without side effects on one
 * another.
 */
@Rules(RuleCategory.DMP)
public class DmpRules {

    /**
     * The IK numbers are one pipe-separated string passed whole to Patient.hasIk. To add an entry,
     * append "|" and the number in the same form as the existing literals, with no spaces.
     */
    private static final String dmpIkList
            = "108008880|106908874|108608820|108508863|108609148|108808844|108809059|105508890|105509083|102108731|101908748|102408723"
            + "|105508787|105208795|106408802|109308818|110687794|110687896|100609049|108209075|109709049|101308719|109008837|109108850"
            + "|103708773|103708751|104208769";

    /**
     * True only when ctx.isKv accepts the exact literal. The literal contains "ü", so a
     * transliterated spelling would be a different string.
     */
    @RulePrerequisite
    public static boolean isBadenWuerttemberg(RuleContext ctx) {
        return ctx.isKv("Baden-Württemberg");
    }

	/**
	 * Excludes the patient when hasIk matches dmpIkList or ctx.isHzvPatient is true. Either
	 * condition alone is enough to fail the prerequisite.
	 */
	@RulePrerequisite
	public static boolean isEligiblePatient(RuleContext ctx, Patient p) {
		return !(p.hasIk(dmpIkList)) && !ctx.isHzvPatient(p);
	}
	
	/**
	 * True when 99213 is billed this quarter but 99214 is not. It mirrors the next rule (A and not
	 * B versus not A and B), so at most one of the two fires for a patient.
	 */
	@Rule(
			name = "Folgedokumentationspauschale ohne Betreuungspauschale",
			gnr = "99214",
			action = NACHTRAGEN)
	@RuleRequirement(AQ)
	public static boolean folgedokuPauschaleMissing(RuleContext ctx, Patient p) {
		return p.hasLeistung("99213", ctx.billingQuartal) && !p.hasLeistung("99214", ctx.billingQuartal);
	}
	
	/**
	 * When both 99213 and 99214 are billed, or neither is, this rule and the previous one both
	 * stay false.
	 */
	@Rule(
			name = "Betreuungspauschale ohne Folgedokumentationspauschale",
			gnr = "99213",
			action = NACHTRAGEN)
	@RuleRequirement(AQ)
	public static boolean betreuungPauschaleMissing(RuleContext ctx, Patient p) {
		return !p.hasLeistung("99213", ctx.billingQuartal) && p.hasLeistung("99214", ctx.billingQuartal);
	}	
	
	/**
	 * Pairs the handed gnr with 99211 in the billing quarter. Example: a patient with 99211 and
	 * 99213 returns true for gnr 99213, so 99213 is flagged for removal while 99211 stays.
	 */
	@Rule(
			name = "DMP-Ziffern nicht nebeneinander abrechenbar",
			gnr = "99213|99214|99219|99221",
			action = ENTFERNEN)
	@RuleRequirement(AQ)
	public static boolean dmpZiffernExclusive99211(RuleContext ctx, Patient p, String gnr) {
		return p.hasLeistung(gnr, ctx.billingQuartal) && p.hasLeistung("99211", ctx.billingQuartal);
	}
	
	/**
	 * 99221 is left out of this rule's own gnr list because, with gnr 99221, the test would just
	 * check 99221 against itself. The 99211/99221 pair is already flagged by the rule above.
	 */
	@Rule(
			name = "DMP-Ziffern nicht nebeneinander abrechenbar",
			gnr = "99213|99214|99219",
			action = ENTFERNEN)
	@RuleRequirement(AQ)
	public static boolean dmpZiffernExclusive99221(RuleContext ctx, Patient p, String gnr) {
		return p.hasLeistung(gnr, ctx.billingQuartal) && p.hasLeistung("99221", ctx.billingQuartal);
	}	
	
	/**
	 * Needs 99213 now and none of the four documentation codes in either of the two previous
	 * quarters. Example: 99213 now and 99211 two quarters back gives false, because the earlier
	 * code counts as prior documentation.
	 */
	@Rule(
			name = "Folgedokumentationsziffer 99213 ohne Dokuziffern in 2 Vorquartalen, "
					+ "d.h. kann Ersteinschreibung 99211 oder erneutes Einschreiben 99219 oder 99221 sein",
			gnr = "99211",
			action = NACHTRAGEN)
	@RuleRequirement({AQ, VQ, VVQ})
	public static boolean firstContact99211(RuleContext ctx, Patient p) {
		return p.hasLeistung("99213", ctx.billingQuartal) && 
				!p.hasLeistung("99211|99213|99219|99221", Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2));
	}

	/**
	 * Three conditions must all hold. First, a documentation code in one of the two previous
	 * quarters. Second, a service beginning 0300 this quarter, or else 88194 for a patient without
	 * IK 107018425. Third, none of 99214, 99211, 99219 or 99221 this quarter. This 0300-or-88194
	 * clause recurs verbatim in several rules below, so a change to it must be copied to each.
	 */
	@Rule(
			name = "Patient ist betreut worden, daher Betreuungsziffer 99214 möglich",
			gnr = "99214",
			action = NACHTRAGEN)
	@RuleRequirement({AQ, VQ, VVQ})
	public static boolean betreuungPossible99214(RuleContext ctx, Patient p) {
		return 	p.hasLeistung("99211|99213|99219|99221", Arrays.asList(ctx.quartalMinus2, ctx.quartalMinus1)) && 
				(p.hasLeistungBeginntMit("0300", ctx.billingQuartal) || 
				(p.hasLeistung("88194", ctx.billingQuartal) && !p.hasIk("107018425"))) && 
				!p.hasLeistung("99214|99211|99219|99221", ctx.billingQuartal);
	}
	
	/**
	 * Suggests 32022 when hasLeistung finds the five-code DMP list in the billing quarter and
	 * 32022 itself is absent.
	 */
	@Rule(
			name = "Laborbefreiungsziffer 32022 eventuell vergessen",
			gnr = "32022",
			action = NACHTRAGEN)
	@RuleRequirement(AQ)
	public static boolean labExemptionMissing(RuleContext ctx, Patient p) {
		return p.hasLeistung("99211|99213|99214|99219|99221", ctx.billingQuartal) && !p.hasLeistung("32022", ctx.billingQuartal);
	}
	
	/**
	 * Checks diagnosis prefixes E11 to E14 with "G", and leaves out E10. Example: a patient with
	 * 99213 and only an E10 diagnosis triggers this rule but not dm1MissingDiagnosis, which
	 * accepts E10 and not E11.
	 */
	@Rule(
			name = "DMP DM2 {gnr} ohne gesicherte Leitdiagnose",
			gnr = "99211|99213|99214|99219|99221",
			action = UEBERPRUEFEN)
	@RuleRequirement(AQ)
	public static boolean dm2MissingDiagnosis(RuleContext ctx, Patient p, String gnr) {
		return p.hasLeistung(gnr, ctx.billingQuartal) && !p.hasDiagnoseBeginntMit("E11|E12|E13|E14", "G", ctx.billingQuartal);
	}
	
	/**
	 * Reads only the billing quarter and the one before it, which matches its shorter AQ, VQ
	 * requirement. True when 99214 is billed now, no 99211/99219/99221 was billed last quarter,
	 * and no 99213 was billed in either quarter.
	 */
	@Rule(
			name = "DMP DM1/2 Patienten mit Betreuungspauschale ohne Dokumentationsziffer in den letzten 2 Quartalen, Ausschreibung droht",
			gnr = "99214",
			action = ENTFERNEN)
	@RuleRequirement({AQ, VQ})
	public static boolean dm12RemovalWarning(RuleContext ctx, Patient p) {
		return p.hasLeistung("99214", ctx.billingQuartal) && 
				!p.hasLeistung("99211|99219|99221", ctx.quartalMinus1) && 
				!p.hasLeistung("99213", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1));
	}
	
	/**
	 * Limited to apk HAUSARZT. The diagnosis (E11 or E14, with "G") may fall in any of the three
	 * quarters read. The exclusion list omits 99214, so a history of 99214 alone does not block
	 * the suggestion.
	 */
	@Rule(
			name = "DMP DM2 möglich Hausärzte",
			gnr = "99211",
			action = POTENTIAL,
			apk = HAUSARZT)
	@RuleRequirement({AQ, VQ, VVQ})
	public static boolean dm2PossibleHausarzt(RuleContext ctx, Patient p) {
		return p.hasDiagnoseBeginntMit("E11|E14", "G", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2)) && 
				!p.hasLeistung("99211|99213|99219|99221", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2)) &&
				(p.hasLeistungBeginntMit("0300", ctx.billingQuartal) || 
				(p.hasLeistung("88194", ctx.billingQuartal) && !p.hasIk("107018425")));
	}
	
	/**
	 * Counts occurrences of the handed gnr in the billing quarter only. One occurrence passes,
	 * zero passes, and two or more flag the code for removal.
	 */
	@Rule(
			name = "{gnr} ist nur ein Mal im Behandlungsfall abrechenbar",
			gnr = "99211|99213|99214|99219|99221",
			action = ENTFERNEN)
	@RuleRequirement(AQ)
	public static boolean onlyOncePerCase(RuleContext ctx, Patient p, String gnr) {
		return p.getLeistungCount(gnr, ctx.billingQuartal) > 1;
	}
	
	/**
	 * Removes individual counselling codes (A/B variants) billed this quarter when the DMP code
	 * list is not found in the current quarter or either of the two before it.
	 */
	@Rule(
			name = "Patient muss für Einzelberatung im DMP eingeschrieben sein",
			gnr = "99216A|99216B|99217A|99217B",
			action = ENTFERNEN)
	@RuleRequirement({AQ, VQ, VVQ})
	public static boolean einzelberatungRequiresDmp(RuleContext ctx, Patient p, String gnr) {
		return p.hasLeistung(gnr, ctx.billingQuartal) && 
				!p.hasLeistung("99211|99213|99214|99219|99221", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2));
	}
	
	/**
	 * Same shape as dm2MissingDiagnosis, but it accepts E10 in place of E11. A patient with both
	 * E10 and E11 diagnoses passes both checks.
	 */
	@Rule(
			name = "DMP DM1 ohne gesicherte Leitdiagnose",
			gnr = "99211|99213|99214|99219|99221",
			action = UEBERPRUEFEN)
	@RuleRequirement(AQ)
	public static boolean dm1MissingDiagnosis(RuleContext ctx, Patient p, String gnr) {
		return p.hasLeistung(gnr, ctx.billingQuartal) && !p.hasDiagnoseBeginntMit("E10|E12|E13|E14", "G", ctx.billingQuartal);
	}
	
	/**
	 * Identical to dm2PossibleHausarzt except the diagnosis prefix is E10 only. A patient with
	 * both E10 and E11 and no DMP codes therefore gets both POTENTIAL findings for 99211.
	 */
	@Rule(
			name = "DMP DM1 möglich Hausärzte",
			gnr = "99211",
			action = POTENTIAL,
			apk = HAUSARZT)
	@RuleRequirement({AQ, VQ, VVQ})
	public static boolean dm1PossibleHausarzt(RuleContext ctx, Patient p) {
		return p.hasDiagnoseBeginntMit("E10", "G", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2)) && 
				!p.hasLeistung("99211|99213|99219|99221", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2)) &&
				(p.hasLeistungBeginntMit("0300", ctx.billingQuartal) || 
				(p.hasLeistung("88194", ctx.billingQuartal) && !p.hasIk("107018425")));
	}
	
	//KHK gnr = 99961|99964|99965|99966|99968|99977|99979
	
	@Rule(
			name = "Folgedokumentationspauschale ohne Betreuungspauschale (DMP KHK ohne DMP DM2)",
			gnr = "99965",
			action = NACHTRAGEN)
	@RuleRequirement(AQ)
	public static boolean khkFolgedokuMissing(RuleContext ctx, Patient p) {
		// Applies only when 99214 is not billed. When 99214 is present, the next rule asks for
		// 99966 instead of 99965, so the two rules split on whether 99214 is billed.
		return p.hasLeistung("99964", ctx.billingQuartal) && 
				!p.hasLeistung("99214|99965", ctx.billingQuartal);
	}
	
	@Rule(
			name = "Folgedokumentationspauschale ohne Betreuungspauschale (DMP KHK neben DMP DM2)",
			gnr = "99966",
			action = NACHTRAGEN)
	@RuleRequirement(AQ)
	public static boolean khkFolgedokuNebenDm2(RuleContext ctx, Patient p) {
		// The DM2-parallel counterpart of the previous rule. It requires 99964 and 99214 this
		// quarter, and 99966 must be absent.
		return p.hasLeistung("99964", ctx.billingQuartal) && 
				p.hasLeistung("99214", ctx.billingQuartal) && 
				!p.hasLeistung("99966", ctx.billingQuartal);
	}
	
	@Rule(
			name = "Betreuungspauschale ohne Folgedokumentationspauschale",
			gnr = "99964",
			action = NACHTRAGEN)
	@RuleRequirement(AQ)
	public static boolean betreuungKhkMissing(RuleContext ctx, Patient p) {
		// Reverse of the two rules above: 99965 or 99966 billed without 99964 suggests adding
		// 99964.
		return p.hasLeistung("99965|99966", ctx.billingQuartal) && !p.hasLeistung("99964", ctx.billingQuartal);
	}
	
	@Rule(
			name = "Betreuungspauschalen nicht nebeneinander abrechenbar",
			gnr = "99966",
			action = ENTFERNEN)
	@RuleRequirement(AQ)
	public static boolean betreuungPauschalenExclusive99966(RuleContext ctx, Patient p) {
		// When 99965 and 99966 are both billed, only 99966 is flagged. 99965 is never the removal
		// target here.
		return p.hasLeistung("99965", ctx.billingQuartal) && p.hasLeistung("99966", ctx.billingQuartal);
	}
	
	@Rule(
			name = "Betreuungspauschalen nicht nebeneinander abrechenbar",
			gnr = "99964|99965|99966|99977|99979",
			action = ENTFERNEN)
	@RuleRequirement(AQ)
	public static boolean betreuungExclusive99961(RuleContext ctx, Patient p, String gnr) {
		// 99961 is the dominant code: any listed code billed next to it is flagged, and 99961
		// itself is kept.
		return p.hasLeistung(gnr, ctx.billingQuartal) && p.hasLeistung("99961", ctx.billingQuartal);
	}
	
	@Rule(
			name = "Betreuungspauschalen nicht nebeneinander abrechenbar",
			gnr = "99964|99965|99966|99977",
			action = ENTFERNEN)
	@RuleRequirement(AQ)
	public static boolean betreuungExclusive99979(RuleContext ctx, Patient p, String gnr) {
		// 99961 is not in this list, so a 99961 plus 99979 pair is caught only by the rule above
		// with gnr 99979.
		return p.hasLeistung(gnr, ctx.billingQuartal) && p.hasLeistung("99979", ctx.billingQuartal);
	}	
	
	@Rule(
			name = "Folgedokumentationsziffer ohne Dokuziffern in 2 Vorquartalen, "
					+ "d.h. kann Ersteinschreibung 99961 oder erneutes Einschreiben 99977 oder 99979 sein",
			gnr = "99961",
			action = NACHTRAGEN)
	@RuleRequirement({AQ, VQ, VVQ})
	public static boolean firstBetreuung99961(RuleContext ctx, Patient p) {
		// KHK counterpart of firstContact99211. Example: 99964 now, and 99977 in the previous
		// quarter, gives false.
		return !p.hasLeistung("99961|99964|99977|99979", Arrays.asList(ctx.quartalMinus2, ctx.quartalMinus1)) &&
				p.hasLeistung("99964", ctx.billingQuartal);
	}
	
	@Rule(
			name = "Patient ist betreut worden, daher Betreuungsziffer möglich (ohne parallele Teilnahme am DMP DM2)",
			gnr = "99965",
			action = NACHTRAGEN)
	@RuleRequirement({AQ, VQ, VVQ})
	public static boolean betreuungPossible99965(RuleContext ctx, Patient p) {
		// Excludes the case where 99214 is billed this quarter, while betreuungPossible99966
		// requires 99214. For one patient, at most one of the two suggestions applies.
		return 	p.hasLeistung("99961|99964|99977|99979", Arrays.asList(ctx.quartalMinus2, ctx.quartalMinus1)) && 
				(p.hasLeistungBeginntMit("0300", ctx.billingQuartal) || 
				(p.hasLeistung("88194", ctx.billingQuartal) && !p.hasIk("107018425"))) && 
				!p.hasLeistung("99214|99965|99961|99977|99979", ctx.billingQuartal);
	}
	
	@Rule(
			name = "Patient ist betreut worden, daher Betreuungsziffer möglich (mit paralleler Teilnahme am DMP DM2)",
			gnr = "99966",
			action = NACHTRAGEN)
	@RuleRequirement({AQ, VQ, VVQ})
	public static boolean betreuungPossible99966(RuleContext ctx, Patient p) {
		// Same prior-quarter and practice checks as the previous rule, plus 99214 this quarter.
		// The exclusion list omits 99965, so a billed 99965 does not block this suggestion.
		return 	p.hasLeistung("99961|99964|99977|99979", Arrays.asList(ctx.quartalMinus2, ctx.quartalMinus1)) && 
				(p.hasLeistungBeginntMit("0300", ctx.billingQuartal) || 
				(p.hasLeistung("88194", ctx.billingQuartal) && !p.hasIk("107018425"))) && 
				!p.hasLeistung("99966|99961|99977|99979", ctx.billingQuartal)
				&& p.hasLeistung("99214", ctx.billingQuartal);
	}
	
	@Rule(
			name = "DMP KHK ohne gesicherte Leitdiagnose I25, I50",
			gnr = "99961|99964|99965|99966|99968|99977|99979",
			action = UEBERPRUEFEN)
	@RuleRequirement(AQ)
	public static boolean khkMissingDiagnosis(RuleContext ctx, Patient p, String gnr) {
		// Every KHK code in the list needs a diagnosis starting I25 or I50 with "G" in the billing
		// quarter itself. Diagnoses from earlier quarters are not read.
		return p.hasLeistung(gnr, ctx.billingQuartal) && !p.hasDiagnoseBeginntMit("I25|I50", "G", ctx.billingQuartal);
	}
	
	@Rule(
			name = "Betreuungspauschale 99965 oder 99966 "
					+ "ohne Dokumentationsziffer in den letzten 2 Quartalen, "
					+ "Ausschreibung droht",
			gnr = "99961",
			action = ENTFERNEN)
	@RuleRequirement({AQ, VQ})
	public static boolean betreuungWarning99961(RuleContext ctx, Patient p) {
		// Reads two quarters, matching AQ, VQ. Flags 99961 when 99965 or 99966 is billed, no
		// enrolment code was billed last quarter, and 99964 is absent in both quarters.
		return p.hasLeistung("99965|99966", ctx.billingQuartal) && 
				!p.hasLeistung("99961|99977|99979", ctx.quartalMinus1) &&
				!p.hasLeistung("99964", Arrays.asList(ctx.quartalMinus1, ctx.billingQuartal));
	}
	
	@Rule(
			name = "DMP KHK möglich Hausärzte",
			gnr = "99961",
			action = POTENTIAL,
			apk = HAUSARZT)
	@RuleRequirement({AQ, VQ, VVQ})
	public static boolean khkPossibleHausarzt(RuleContext ctx, Patient p) {
		// POTENTIAL for HAUSARZT. Uses the I25/I50 diagnosis across three quarters, no KHK codes
		// in those quarters, and the shared 0300-or-88194 clause.
		return p.hasDiagnoseBeginntMit("I25|I50", "G", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2)) && 
				!p.hasLeistung("99961|99964|99965|99966|99977|99979", Arrays.asList(ctx.quartalMinus2, ctx.quartalMinus1, ctx.billingQuartal)) &&
				(p.hasLeistungBeginntMit("0300", ctx.billingQuartal) || 
				(p.hasLeistung("88194", ctx.billingQuartal) && !p.hasIk("107018425")));
	}
	
	@Rule(
			name = "{gnr} ist nur ein Mal im Behandlungsfall abrechenbar",
			gnr = "99961|99964|99965|99966|99968|99977|99979",
			action = ENTFERNEN)
	@RuleRequirement(AQ)
	public static boolean khkOnlyOnce(RuleContext ctx, Patient p, String gnr) {
		// Same count-above-one test as onlyOncePerCase, applied to the KHK codes including 99968.
		return p.getLeistungCount(gnr, ctx.billingQuartal) > 1;
	}	
	
	@Rule(
			name = "DMP KHK gesicherte Leitdiagnose I25, I50 ohne fachärztl. Mitbehandlung 99968",
			gnr = "99968",
			apk = KARDIOLOGIE,
			action = UEBERPRUEFEN)
	@RuleRequirement(AQ)
	public static boolean khkMissingMitbehandlung(RuleContext ctx, Patient p) {
		// Only for apk KARDIOLOGIE. Needs one of 13540, 13541 or 13542, plus the I25/I50
		// diagnosis, in the billing quarter with no 99968.
		return p.hasLeistung("13540|13541|13542", ctx.billingQuartal) && 
				p.hasDiagnoseBeginntMit("I25|I50", "G", ctx.billingQuartal) &&
				!p.hasLeistung("99968", ctx.billingQuartal);
	}
	
	// Ende DMP KHK
	
	// Asthma-COPD gnr= 92001|92003|92005|92006|92007|92010|92012
	
	@Rule(
			name = "Folgedokumentationspauschale ohne Betreuungspauschale Hausärzte",
			gnr = "92006",
			action = NACHTRAGEN)
	@RuleRequirement(AQ)
	public static boolean folgedokuHausarzt(RuleContext ctx, Patient p) {
		// Asthma/COPD rules tell the two practice types apart by code prefix: 0300 for HAUSARZT
		// rules and 0400 for KINDERARZT rules. A practice with neither prefix gets no finding from
		// this rule pair.
		return p.hasLeistung("92003", ctx.billingQuartal) && 
				p.hasLeistungBeginntMit("0300", ctx.billingQuartal) && 
				!p.hasLeistung("92006", ctx.billingQuartal);
	}
	
	@Rule(
			name = "Folgedokumentationspauschale ohne Betreuungspauschale Kinderärzte",
			gnr = "92007",
			action = NACHTRAGEN)
	@RuleRequirement(AQ)
	public static boolean folgedokuKinderarzt(RuleContext ctx, Patient p) {
		// Pediatric twin of folgedokuHausarzt. It suggests 92007 instead of 92006 when a code
		// beginning 0400 is billed.
		return p.hasLeistung("92003", ctx.billingQuartal) && 
				p.hasLeistungBeginntMit("0400", ctx.billingQuartal) &&
				!p.hasLeistung("92007", ctx.billingQuartal);
	}
	
	@Rule(
			name = "Betreuungspauschale ohne Folgedokumentationspauschale Hausärzte",
			gnr = "92003",
			action = NACHTRAGEN)
	@RuleRequirement(AQ)
	public static boolean betreuungHausarzt(RuleContext ctx, Patient p) {
		// Reverse direction for general practice: 92006 with a 0300 code but without 92003
		// suggests 92003.
		return p.hasLeistung("92006", ctx.billingQuartal) && 
				p.hasLeistungBeginntMit("0300", ctx.billingQuartal) && 
				!p.hasLeistung("92003", ctx.billingQuartal);
	}
	
	@Rule(
			name = "Betreuungspauschale ohne Folgedokumentationspauschale Kinderärzte",
			gnr = "92003",
			action = NACHTRAGEN)
	@RuleRequirement(AQ)
	public static boolean betreuungKinderarzt(RuleContext ctx, Patient p) {
		// Pediatric reverse rule. Because both twins carry gnr 92003, a practice with both 0300
		// and 0400 codes could receive the same suggestion twice.
		return p.hasLeistung("92007", ctx.billingQuartal) && 
				p.hasLeistungBeginntMit("0400", ctx.billingQuartal) && 
				!p.hasLeistung("92003", ctx.billingQuartal);
	}
	
	@Rule(
			name = "Betreuungspauschale kann nicht neben Einschreibepauschale abgerechnet werden Hausärzte",
			gnr = "92006",
			action = ENTFERNEN)
	@RuleRequirement(AQ)
	public static boolean einschreibeExclusiveHausarzt(RuleContext ctx, Patient p) {
		// Unlike the pediatric variant below, this rule tests no practice prefix and no diagnosis.
		// Only 92006 alongside an enrolment code is needed.
		return p.hasLeistung("92006", ctx.billingQuartal) && 
				p.hasLeistung("92001|92005|92010|92012", ctx.billingQuartal);
	}
	
	@Rule(
			name = "Betreuungspauschale kann nicht neben Einschreibepauschale abgerechnet werden Kinderärzte",
			gnr = "92007",
			action = ENTFERNEN)
	@RuleRequirement(AQ)
	public static boolean einschreibeExclusiveKinderarzt(RuleContext ctx, Patient p) {
		// Fires only when 92007, a 0400 code, a J45 diagnosis with "G", and an enrolment code are
		// all billed this quarter.
		return p.hasLeistung("92007", ctx.billingQuartal) &&
				p.hasLeistungBeginntMit("0400", ctx.billingQuartal) && 
				p.hasDiagnoseBeginntMit("J45", "G", ctx.billingQuartal) && 
				p.hasLeistung("92001|92005|92010|92012", ctx.billingQuartal);
	}
	
	@Rule(
			name = "DMP-Ziffern nicht nebeneinander abrechenbar",
			gnr = "92001",
			action = ENTFERNEN)
	@RuleRequirement(AQ)
	public static boolean dmpExclusive92001(RuleContext ctx, Patient p) {
		// The exclusion rules form a chain with 92001 at the top, then 92012, then 92005, then
		// 92006. Example: 92001 and 92012 billed together make only this rule fire, flagging
		// 92001, because 92001 is absent from the 92012 rule's list.
		return p.hasLeistung("92001", ctx.billingQuartal) && 
				p.hasLeistung("92003|92005|92006|92007|92010|92012", ctx.billingQuartal);
	}
	
	@Rule(
			name = "DMP-Ziffern nicht nebeneinander abrechenbar",
			gnr = "92012",
			action = ENTFERNEN)
	@RuleRequirement(AQ)
	public static boolean dmpExclusive92012(RuleContext ctx, Patient p) {
		// 92001 is missing from this list, so 92012 is flagged only for conflicts with lower
		// codes.
		return p.hasLeistung("92012", ctx.billingQuartal) && 
				p.hasLeistung("92003|92005|92006|92007|92010", ctx.billingQuartal);
	}
	
	@Rule(
			name = "DMP-Ziffern nicht nebeneinander abrechenbar",
			gnr = "92005",
			action = ENTFERNEN)
	@RuleRequirement(AQ)
	public static boolean dmpExclusive92005(RuleContext ctx, Patient p) {
		// 92005 is flagged only next to 92003 or 92010. 92006 or 92007 alongside 92005 raise
		// nothing here.
		return p.hasLeistung("92005", ctx.billingQuartal) && 
				p.hasLeistung("92003|92010", ctx.billingQuartal);
	}
	
	@Rule(
			name = "DMP-Ziffern nicht nebeneinander abrechenbar",
			gnr = "92006",
			action = ENTFERNEN)
	@RuleRequirement(AQ)
	public static boolean dmpExclusive92006(RuleContext ctx, Patient p) {
		// When both practice-type codes appear, the general-practice code 92006 is the one flagged
		// and 92007 is kept.
		return p.hasLeistung("92006", ctx.billingQuartal) && 
				p.hasLeistung("92007", ctx.billingQuartal);
	}		
	
	@Rule(
			name = "Patient ist betreut worden, daher Betreuungsziffer möglich Hausärzte",
			gnr = "92006",
			action = NACHTRAGEN)
	@RuleRequirement({AQ, VQ, VVQ})
	public static boolean betreuungPossibleHausarzt(RuleContext ctx, Patient p) {
		// Prior-quarter documentation plus the shared 0300-or-88194 clause. The exclusion covers
		// 92006, 92001 and 92012, but not 92005 or 92010.
		return 	p.hasLeistung("92001|92003|92005|92010|92012", Arrays.asList(ctx.quartalMinus2, ctx.quartalMinus1)) && 
				(p.hasLeistungBeginntMit("0300", ctx.billingQuartal) || 
				(p.hasLeistung("88194", ctx.billingQuartal) && !p.hasIk("107018425"))) && 
				!p.hasLeistung("92006|92001|92012", ctx.billingQuartal);
	}
	
	@Rule(
			name = "Patient ist betreut worden, daher Betreuungsziffer möglich Kinderärzte",
			gnr = "92007",
			action = NACHTRAGEN)
	@RuleRequirement({AQ, VQ, VVQ})
	public static boolean betreuungPossibleKinderarzt(RuleContext ctx, Patient p) {
		// The pediatric variant replaces the 88194 alternative with a strict 0400 check. It also
		// requires a current-quarter J45 diagnosis with "G".
		return 	p.hasLeistung("92001|92003|92005|92010|92012", Arrays.asList(ctx.quartalMinus2, ctx.quartalMinus1)) && 
				p.hasLeistungBeginntMit("0400", ctx.billingQuartal) && 
				p.hasDiagnoseBeginntMit("J45", "G", ctx.billingQuartal) && 
				!p.hasLeistung("92007|92001|92012", ctx.billingQuartal);
	}	
	
	@Rule(
			name = "{gnr} ohne gesicherte Leitdiagnose J44 oder J45 Hausärzte",
			gnr = "92001|92003|92005|92006|92010|92012",
			action = UEBERPRUEFEN)
	@RuleRequirement(AQ)
	public static boolean diagnosisJ44J45Hausarzt(RuleContext ctx, Patient p, String gnr) {
		// Restricted to practices with a 0300 code. Accepts J44 or J45, so a COPD-only patient
		// passes here but would fail the pediatric rule.
		return p.hasLeistung(gnr, ctx.billingQuartal) && 
				p.hasLeistungBeginntMit("0300", ctx.billingQuartal) && 
				!p.hasDiagnoseBeginntMit("J44|J45", "G", ctx.billingQuartal);
	}	
	
	@Rule(
			name = "{gnr} ohne gesicherte Leitdiagnose J45 Kinderärzte",
			gnr = "92001|92003|92005|92007|92010|92012",
			action = UEBERPRUEFEN)
	@RuleRequirement(AQ)
	public static boolean diagnosisJ45Kinderarzt(RuleContext ctx, Patient p, String gnr) {
		// Pediatric check accepting only J45. Example: a 0400 practice billing 92003 for a patient
		// with a J44 diagnosis only returns true.
		return p.hasLeistung(gnr, ctx.billingQuartal) && 
				p.hasLeistungBeginntMit("0400", ctx.billingQuartal) && 
				!p.hasDiagnoseBeginntMit("J45", "G", ctx.billingQuartal);
	}	
	
	@Rule(
			name = "Patienten mit Betreuungsziffer ohne Dokumentationsziffer in den letzten 2 Quartalen, "
					+ "Ausschreibung droht Hausärzte",
			gnr = "92006",
			action = ENTFERNEN)
	@RuleRequirement({AQ, VQ})
	public static boolean betreuungWarningHausarzt(RuleContext ctx, Patient p) {
		// Reads the billing quarter and one prior quarter. 92003 absent from both, together with
		// no enrolment code last quarter, flags 92006.
		return p.hasLeistung("92006", ctx.billingQuartal) && 
				!p.hasLeistung("92001|92005|92010|92012", ctx.quartalMinus1) &&
				!p.hasLeistung("92003", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1));
	}	
	
	@Rule(
			name = "Patienten mit Betreuungsziffer ohne Dokumentationsziffer in den letzten 2 Quartalen, "
					+ "Ausschreibung droht Kinderärzte",
			gnr = "92007",
			action = ENTFERNEN)
	@RuleRequirement({AQ, VQ})
	public static boolean betreuungWarningKinderarzt(RuleContext ctx, Patient p) {
		// Same as the general-practice warning with 92007 as trigger. No 0400 prefix is checked
		// here.
		return p.hasLeistung("92007", ctx.billingQuartal) && 
				!p.hasLeistung("92001|92005|92010|92012", ctx.quartalMinus1) &&
				!p.hasLeistung("92003", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1));
	}	
	
	@Rule(
			name = "DMP Asthma-COPD möglich Hausärzte",
			gnr = "92001",
			action = POTENTIAL,
			apk = HAUSARZT)
	@RuleRequirement({AQ, VQ, VVQ})
	public static boolean asthmaCopdPossibleHausarzt(RuleContext ctx, Patient p) {
		// POTENTIAL for HAUSARZT. Takes the J44/J45 diagnosis from any of three quarters, and
		// blocks on prior asthma/COPD codes in the same window, 92006 and 92007 excepted.
		return p.hasDiagnoseBeginntMit("J44|J45", "G", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2)) && 
				!p.hasLeistung("92001|92003|92005|92010|92012", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2)) &&
				(p.hasLeistungBeginntMit("0300", ctx.billingQuartal) || 
				(p.hasLeistung("88194", ctx.billingQuartal) && !p.hasIk("107018425")));
	}	
	
	@Rule(
			name = "DMP Asthma möglich Kinderärzte",
			gnr = "92001",
			action = POTENTIAL,
			apk = KINDERARZT)
	@RuleRequirement({AQ, VQ, VVQ})
	public static boolean asthmaPossibleKinderarzt(RuleContext ctx, Patient p) {
		// Pediatric potential. Accepts only J45 and requires a 0400 code, with no 88194
		// alternative.
		return p.hasDiagnoseBeginntMit("J45", "G", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2)) && 
				!p.hasLeistung("92001|92003|92005|92010|92012", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2)) &&
				p.hasLeistungBeginntMit("0400", ctx.billingQuartal);
	}		
	
	@Rule(
			name = "{gnr} ist nur ein Mal im Behandlungsfall abrechenbar",
			gnr = "92001|92003|92005|92006|92007|92010|92012",
			action = ENTFERNEN)
	@RuleRequirement(AQ)
	public static boolean onlyOnce92(RuleContext ctx, Patient p, String gnr) {
		// Counts each asthma/COPD code in the billing quarter. More than one occurrence flags it.
		return p.getLeistungCount(gnr, ctx.billingQuartal) > 1;
	}
	
	// Ende Asthma-COPD

	@Rule(
			name = "Mitbehandlung i. S. von DMP (99226) nur bei Augenärzten, Nephrologen und fachärztlichen Internisten abrechenbar",
			gnr = "99226",
			action = ENTFERNEN)
	@RuleRequirement(AQ)
	public static boolean mitbehandlungExclusive(RuleContext ctx, Patient p) {
		// hasLeistungBeginntMit receives two prefixes, 06 and 13. 99226 is removed when no billed
		// service begins with either.
		return p.hasLeistung("99226", ctx.billingQuartal) && 
				!p.hasLeistungBeginntMit("06|13", ctx.billingQuartal);
	}
	
	@Rule(
			name = "DMP DM ({gnr}) nur mit entsprechender gesicherter Diagnose abrechenbar",
			gnr = "99211|99214|99217A|99217B|99221|99224|99225|99226|99241|99246|99247|99249|99251",
			action = UEBERPRUEFEN)
	@RuleRequirement(AQ)
	public static boolean dmDiagnosisRequired(RuleContext ctx, Patient p, String gnr) {
		// Its diagnosis list is wider than the DM1 and DM2 checks and includes O24. Example: 99211
		// with only an E10 diagnosis passes here but still triggers dm2MissingDiagnosis.
		return p.hasLeistung(gnr, ctx.billingQuartal) && 
				!p.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14|O24", "G", ctx.billingQuartal);
	}
}
