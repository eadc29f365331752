package com.bellano.kvdt.optimizer.rules.pauschalen3;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.SkipRuleInSingleMode;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.LeistungPredicates;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;
import java.util.Set;

/**
 * Optimization rules for the PAUSCHALEN category.
 *
 * Each static method carries a {@link Rule} annotation describing the check
 * and a {@link RuleRequirement} listing the quarters it needs.
 */
@Rules(RuleCategory.PAUSCHALEN)
public class PauschalenRules {

	/**
	 * Matched against the practice's LANRs in shouldAddCoordinationSupplement; without a LANR
	 * ending in 44 that rule never suggests 04433.
	 */
	private static final LanrSuffixPredicate chapter44Code = new LanrSuffixPredicate("44");

	// LANRs checked against the 0400x Leistungen of the 04433 rule
	private static Set<String> cachedCodeSet;

	// ── 04414 / 04413: telemedizinische Funktionsanalyse ────────────────

	/**
	 * "telemedizinische Funktionsanalyse eines implantierten Kardioverters bzw.
	 * Defibrillators (04414) und 04413 bei Patienten welche sich nicht in
	 * Strahlentherapie befinden zusammen höchstens 5 Mal im Krankheitsfall
	 * abrechenbar"
	 *
	 * Counts 04413 and 04414 together over the current and the three previous quarters.
	 * Result: ENTFERNEN.
	 */
	@Rule(
			name = "telemedizinische Funktionsanalyse eines implantierten Kardioverters bzw. Defibrillators (04414)"
					+ " und 04413 bei Patienten welche sich nicht in Strahlentherapie befinden zusammen "
					+ "höchstens 5 Mal im Krankheitsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "04414")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean exceedsDefibrillatorAnalysisLimit(final RuleContext ctx, final Patient p) {
		// The rule fires only when 04414 is billed in the current quarter, so older 04413/04414
		// alone never trigger it. The count spans the current and three previous quarters and must
		// exceed 5. Example: 2 this quarter plus 4 earlier gives 6 and is flagged; exactly 5
		// passes.
		return p.hasLeistung("04414", ctx.billingQuartal)
				&& p.getLeistungCount("04413|04414",
						Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 5;
	}

	/**
	 * "telemedizinische Funktionsanalyse eines implantierten Kardioverters bzw.
	 * Defibrillators (04414) im Behandlungsfall nicht neben der
	 * {gnr} abrechenbar"
	 */
	@Rule(name = "telemedizinische Funktionsanalyse eines implantierten Kardioverters bzw. Defibrillators "
			+ "(04414) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|04411|04415|04416|36881|36882|36883|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithDefibrillatorAnalysis(final RuleContext ctx, final Patient p, final String gnr) {
		// Both codes need only appear somewhere in the billing quarter, not on the same day. 04413
		// is not in the list because it is limited only through the combined count.
		return p.hasLeistung("04414", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
	}

	/**
	 * "Funktionsanalyse eines implantierten Systems zur kardialen
	 * Resynchronisationstherapie (CRT-P, CRT-D) (04415) und 04416 bei Patienten
	 * welche sich nicht in Strahlentherapie befinden zusammen höchstens 5 Mal im
	 * Krankheitsfall abrechenbar"
	 *
	 * Counts 04415 and 04416 together over the current and the three previous quarters.
	 * Result: ENTFERNEN.
	 */
	@Rule(
			name = "Funktionsanalyse eines implantierten Systems zur kardialen Resynchronisationstherapie (CRT-P, CRT-D) (04415) "
					+ "und 04416 bei Patienten welche sich nicht in Strahlentherapie befinden zusammen "
					+ "höchstens 5 Mal im Krankheitsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "04415")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean exceedsCrtAnalysisLimit(final RuleContext ctx, final Patient p) {
		// This uses the same combined count as exceedsCrtPairLimit, so a patient with both 04415
		// and 04416 this quarter and more than 5 in total is reported by both rules. A total of 5
		// over the four quarters is still allowed.
		return p.hasLeistung("04415", ctx.billingQuartal)
				&& p.getLeistungCount("04415|04416",
						Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 5;
	}

	/**
	 * "Funktionsanalyse eines implantierten Systems zur kardialen
	 * Resynchronisationstherapie (CRT-P, CRT-D) (04415) am Behandlungstag nicht
	 * neben der 04416 abrechenbar"
	 */
	@Rule(name = "Funktionsanalyse eines implantierten Systems zur kardialen Resynchronisationstherapie (CRT-P, CRT-D) "
			+ "(04415) am Behandlungstag nicht neben der 04416 abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04416",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsCrtSameDay(final RuleContext ctx, final Patient p, final Date tag) {
		// Both codes must fall on the same tag. The same pair on different days of the quarter is
		// not caught here, but conflictsWithCrtAnalysis does not list 04416 either.
		return p.hasLeistung("04415", ctx.billingQuartal, tag) && p.hasLeistung("04416", ctx.billingQuartal, tag);
	}

	/**
	 * "Funktionsanalyse eines implantierten Systems zur kardialen
	 * Resynchronisationstherapie (CRT-P, CRT-D) (04415) im Behandlungsfall nicht
	 * neben der {gnr} abrechenbar"
	 */
	@Rule(name = "Funktionsanalyse eines implantierten Systems zur kardialen Resynchronisationstherapie "
			+ "(CRT-P, CRT-D) (04415) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|04411|04413|04414|36881|36882|36883|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithCrtAnalysis(final RuleContext ctx, final Patient p, final String gnr) {
		// Both codes need only appear somewhere in the billing quarter. 04416 is absent from the
		// list and is handled per day by conflictsCrtSameDay.
		return p.hasLeistung("04415", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
	}

	// ── 04416: telemedizinische Funktionsanalyse CRT ────────────────────

	/**
	 * "telemedizinische Funktionsanalyse eines implantierten Systems zur kardialen
	 * Resynchronisationstherapie (CRT-P, CRT-D) (04416) nur neben der 04415
	 * (ggf. auch in einer anderen Praxis) im Krankheitsfall abrechenbar"
	 *
	 * If 04416 is billed without a 04415 in the current or the three previous
	 * quarters, 04415 should be added.
	 *
	 * Result: NACHTRAGEN.
	 */
	@Rule(name = "telemedizinische Funktionsanalyse eines implantierten Systems zur kardialen Resynchronisationstherapie"
			+ " (CRT-P, CRT-D) (04416) nur neben der 04415 (ggf. auch in einer anderen Praxis) im Krankheitsfall"
			+ " abrechenbar",
			action = ActionType.NACHTRAGEN, gnr = "04415")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean missingCrtPartnerAnalysis(final RuleContext ctx, final Patient p) {
		// Any 04415 in the current or the three previous quarters satisfies the rule. Only when
		// all four quarters lack it is 04415 suggested for addition, and only if 04416 is billed
		// now.
		return p.hasLeistung("04416", ctx.billingQuartal)
				&& !p.hasLeistung("04415",
						Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3));
	}

	/**
	 * "telemedizinische Funktionsanalyse eines implantierten Systems zur kardialen
	 * Resynchronisationstherapie (CRT-P, CRT-D) (04416) und 04415 bei Patienten
	 * welche sich nicht in Strahlentherapie befinden zusammen höchstens 5 Mal im
	 * Krankheitsfall abrechenbar"
	 *
	 * Counts 04415 and 04416 together over the current and the three previous quarters.
	 * Result: ENTFERNEN.
	 */
	@Rule(name = "telemedizinische Funktionsanalyse eines implantierten Systems zur kardialen Resynchronisationstherapie"
			+ " (CRT-P, CRT-D) (04416) und 04415 bei Patienten welche sich nicht in Strahlentherapie befinden zusammen "
			+ "höchstens 5 Mal im Krankheitsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "04416")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean exceedsCrtPairLimit(final RuleContext ctx, final Patient p) {
		// This mirrors exceedsCrtAnalysisLimit but is anchored on 04416. Example: 3 × 04416 now
		// plus 3 × 04415 earlier gives 6, which is flagged.
		return p.hasLeistung("04416", ctx.billingQuartal)
				&& p.getLeistungCount("04415|04416",
						Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 5;
	}

	/**
	 * "telemedizinische Funktionsanalyse eines implantierten Systems zur kardialen
	 * Resynchronisationstherapie (CRT-P, CRT-D) (04416) im Behandlungsfall nicht
	 * neben der {gnr} abrechenbar"
	 */
	@Rule(name = "telemedizinische Funktionsanalyse eines implantierten Systems zur kardialen Resynchronisationstherapie "
			+ "(CRT-P, CRT-D) (04416) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|04411|04413|04414|36881|36882|36883|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithCrtSystemAnalysis(final RuleContext ctx, final Patient p, final String gnr) {
		// Both codes need only appear somewhere in the billing quarter. 04415 is absent from the
		// list, so 04415 and 04416 together are checked only per day.
		return p.hasLeistung("04416", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
	}

	// ── 04419: ergospirometrische Untersuchung ──────────────────────────

	/**
	 * "ergospirometrische Untersuchung (04419) im Behandlungsfall nicht neben der
	 * {gnr} abrechenbar"
	 */
	@Rule(name = "ergospirometrische Untersuchung (04419) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|36881|36882|36883|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithErgospirometry(final RuleContext ctx, final Patient p, final String gnr) {
		// Both codes need only appear somewhere in the billing quarter, not on the same day.
		return p.hasLeistung("04419", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
	}

	// ── 04420: Behandlung eines Herz-Transplantatträgers ────────────────

	/**
	 * "Behandlung eines Herz-Transplantatträgers (04420) nur ein Mal im
	 * Behandlungsfall abrechenbar"
	 */
	@Rule(
			name = "Behandlung eines Herz-Transplantattr\u00e4gers (04420) nur ein Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "04420")
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsHeartTransplantLimit(final RuleContext ctx, final Patient p) {
		// A count above 1 means the second 04420 in the quarter is flagged; the first is allowed.
		return p.getLeistungCount("04420", ctx.billingQuartal) > 1;
	}

	/**
	 * "Behandlung eines Herz-Transplantatträgers (04420) im Behandlungsfall nicht
	 * neben der {gnr} abrechenbar"
	 */
	@Rule(name = "Behandlung eines Herz-Transplantattr\u00e4gers (04420) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|36881|36882|36883|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithHeartTransplantCare(final RuleContext ctx, final Patient p, final String gnr) {
		// Both codes need only appear somewhere in the billing quarter. A repeated 04420 is
		// handled by exceedsHeartTransplantLimit.
		return p.hasLeistung("04420", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
	}

	// ── 04430: neuropädiatrisches Gespräch ──────────────────────────────

	/**
	 * "neuropädiatrisches Gespräch, Behandlung, Beratung, Erörterung und/oder
	 * Abklärung (Einzelbehandlung) (04430) am Behandlungstag nicht neben der
	 * {gnr} abrechenbar"
	 */
	@Rule(
			name = "neuropädiatrisches Gespräch, Behandlung, Beratung, Erörterung und/oder Abklärung "
					+ "(Einzelbehandlung) (04430) am Behandlungstag nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithNeuropaedicConsultDaily(final RuleContext ctx, final Patient p, final String gnr,
			final Date tag) {
		// Both codes must fall on the same tag. On different days of the quarter these codes do
		// not conflict with 04430.
		return p.hasLeistung("04430", ctx.billingQuartal, tag) && p.hasLeistung(gnr, ctx.billingQuartal, tag);
	}

	/**
	 * "neuropädiatrisches Gespräch, Behandlung, Beratung, Erörterung und/oder
	 * Abklärung (Einzelbehandlung) (04430) im Behandlungsfall nicht neben der
	 * {gnr} abrechenbar"
	 */
	@Rule(name = "neuropädiatrisches Gespräch, Behandlung, Beratung, Erörterung und/oder Abklärung "
			+ "(Einzelbehandlung) (04430) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|04410|04411|04413|04414|04415|04416|04419|04420|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithNeuropaedicConsult(final RuleContext ctx, final Patient p, final String gnr) {
		// This is the quarter-wide counterpart of conflictsWithNeuropaedicConsultDaily, with a
		// different code list. Both codes need only appear somewhere in the billing quarter.
		return p.hasLeistung("04430", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
	}

	// ── 04431: ausführliche neurologisch-motoskopische Untersuchung ────

	/**
	 * "ausführliche neurologisch-motoskopische Untersuchung bei einem Säugling,
	 * Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04431) nur bis zum
	 * vollendeten 21. Lebensjahr abrechenbar"
	 */
	@Rule(name = "ausführliche neurologisch-motoskopische Untersuchung bei einem Säugling, Kleinkind, Kind, "
			+ "Jugendlichen oder Heranwachsenden (04431) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04431",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean isNeuromotorExamTooOld(final RuleContext ctx, final Patient p, final Date tag) {
		// The age is taken on the treatment day, not at the end of the quarter. Age 20 passes and
		// 21 is flagged. If the 21st birthday falls mid-quarter, only the days from then on are
		// caught.
		return p.hasLeistung("04431", ctx.billingQuartal, tag) && p.getAlterAnTag(tag) > 20;
	}

	/**
	 * "ausführliche neurologisch-motoskopische Untersuchung bei einem Säugling,
	 * Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04431) höchstens zwei
	 * Mal im Behandlungsfall abrechenbar"
	 */
	@Rule(name = "ausführliche neurologisch-motoskopische Untersuchung bei einem Säugling, Kleinkind, Kind, "
			+ "Jugendlichen oder Heranwachsenden (04431) höchstens zwei Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04431")
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsNeuromotorExamLimit(final RuleContext ctx, final Patient p) {
		// A count above 2 means the third 04431 in the quarter is flagged; two are allowed.
		return p.getLeistungCount("04431", ctx.billingQuartal) > 2;
	}

	/**
	 * "ausführliche neurologisch-motoskopische Untersuchung bei einem Säugling,
	 * Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04431) im Behandlungsfall
	 * nicht neben der {gnr} abrechenbar"
	 */
	@Rule(name = "ausführliche neurologisch-motoskopische Untersuchung bei einem Säugling, Kleinkind, Kind, "
			+ "Jugendlichen oder Heranwachsenden (04431) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "01711|01712|01713|01714|01715|01716|01717|01718|01719|01720|01723|04220|04221|04220H|04221H|04410|04411|04413|04414|04415|04416|04419|04420|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithNeuromotorExam(final RuleContext ctx, final Patient p, final String gnr) {
		// Both codes need only appear somewhere in the billing quarter. This list also includes
		// 01711 to 01723, which the other 044xx lists do not.
		return p.hasLeistung("04431", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
	}

	// ── 04433: Koordination der neuropädiatrischen Betreuung ────────────

	/**
	 * "Zusatzpauschale Koordination der neuropädiatrischen Betreuung (04433) ohne
	 * entsprechende neurologische Diagnose"
	 */
	@Rule(name = "Zusatzpauschale Koordination der neuropädiatrischen Betreuung (04433) ohne entsprechende "
			+ "neurologische Diagnose",
			action = ActionType.UEBERPRUEFEN,
			gnr = "04433")
	@RuleRequirement(Quartale.AQ)
	public static boolean coordinationWithoutNeuroDiagnosis(final RuleContext ctx, final Patient p) {
		// The diagnosis list and the "G" argument must stay identical to those in
		// shouldAddCoordinationSupplement. Otherwise that rule could suggest adding 04433 and this
		// rule would then flag the same patient. Entries are prefixes: "F7" covers F70 to F79,
		// while "G90.60" matches only that code and its subcodes.
		return p.hasLeistung("04433", ctx.billingQuartal) && !p.hasDiagnoseBeginntMit(
				"F7|F83|F84|F85|F86|F87|F88|F89|F90|"
						+ "G1|G20|G21|G22|G23|G24|G25|G32|G33|G34|G35|G36|G37|G40|G41|G43|G5|G60|G61|G62|G63|G64|"
						+ "G70|G71|G72|G73|G80|G81|G82|G83|G90.60|G91|G92|G93|G94|"
						+ "Q01|Q02|Q03|Q04|Q05|Q06|Q07|Q08|Q09|Q10|Q11|Q12|Q13|Q14|Q15|Q16|Q17|Q18|"
						+ "Q71|Q72|Q73|Q74|Q76|Q77|Q78|Q85|Q86|Q87|Q9|"
						+ "S06.1|S06.2|S06.3|S06.4|S06.5|S06.6|S06.7|S06.8|S06.9",
				"G", ctx.billingQuartal);
	}

	/**
	 * "Zusatzpauschale Koordination der neuropädiatrischen Betreuung (04433) mit
	 * entsprechender gesicherter Diagnose und persönlichem Arzt-Patienten-Kontakt
	 * möglich"
	 *
	 * Suggests adding 04433 when the practice matches the LANR suffix 44, a 0400x
	 * Leistung is billed this quarter, 04433 is not yet billed, the patient has a
	 * gesicherte qualifying diagnosis and one of the 0400x Leistungen was billed
	 * under a LANR from {@code cachedCodeSet}.
	 */
	@Rule(name = "Zusatzpauschale Koordination der neuropädiatrischen Betreuung (04433) mit entsprechender gesicherter"
			+ " Diagnose und persönlichem Arzt-Patienten-Kontakt möglich",
			action = ActionType.NACHTRAGEN, gnr = "04433",
			apk = ApkModus.KINDERARZT)
	@RuleRequirement(Quartale.AQ)
	@SkipRuleInSingleMode
	public static boolean shouldAddCoordinationSupplement(final RuleContext ctx, final Patient p) {
		// ── requires: a LANR matching the suffix 44 ──
		if (!ctx.hasMatchingFachgruppe(chapter44Code)) {
			// Checks run cheapest first, so the diagnosis and LANR scans are reached only for
			// patients in a practice with a matching LANR.
			return false;
		}

		// ── requires: a 0400x Leistung this quarter ──
		if (!p.hasLeistungBeginntMit("0400", ctx.billingQuartal)) {
			// Without any 0400x Leistung this quarter the final LANR check could never match, so
			// the rule stops here.
			return false;
		}

		// ── nothing to add if the supplement (04433) is already billed ──
		if (p.hasLeistung("04433", ctx.billingQuartal)) {
			// The suggestion is skipped once 04433 exists. A second 04433 would be caught by
			// exceedsCoordinationLimit.
			return false;
		}

		// ── qualifies when the patient has a gesicherte neuro diagnosis ──
		if (p.hasDiagnoseBeginntMit("F7|F83|F84|F85|F86|F87|F88|F89|F90|"
				+ "G1|G20|G21|G22|G23|G24|G25|G32|G33|G34|G35|G36|G37|G40|G41|G43|G5|G60|G61|G62|G63|G64|"
				+ "G70|G71|G72|G73|G80|G81|G82|G83|G90.60|G91|G92|G93|G94|"
				+ "Q01|Q02|Q03|Q04|Q05|Q06|Q07|Q08|Q09|Q10|Q11|Q12|Q13|Q14|Q15|Q16|Q17|Q18|"
				+ "Q71|Q72|Q73|Q74|Q76|Q77|Q78|Q85|Q86|Q87|Q9|"
				+ "S06.1|S06.2|S06.3|S06.4|S06.5|S06.6|S06.7|S06.8|S06.9", "G", ctx.billingQuartal)) {
			// ── and a 0400x Leistung was billed under one of the listed LANRs ──
			if (p.getLeistungen(ctx.billingQuartal).stream() //
					.filter(LeistungPredicates.gnrStartsWith("0400")) //
					.anyMatch(l -> cachedCodeSet.contains(l.getLanr()))) {
				// This LANR test runs only after every cheaper check has passed. A 0400x Leistung
				// billed under a LANR outside cachedCodeSet does not count, even if another 0400x
				// exists this quarter.
				return true;
			}
		}

		// This is reached when either the qualifying diagnosis or the LANR-matched 0400x Leistung
		// is absent.
		return false;
	}

	/**
	 * "Zusatzpauschale Koordination der neuropädiatrischen Betreuung (04433) nur
	 * ein Mal im Behandlungsfall abrechenbar"
	 */
	@Rule(name = "Zusatzpauschale Koordination der neuropädiatrischen Betreuung (04433) nur ein Mal im "
			+ "Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "04433")
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsCoordinationLimit(final RuleContext ctx, final Patient p) {
		// A count above 1 means the second 04433 in the quarter is flagged; the first is allowed.
		return p.getLeistungCount("04433", ctx.billingQuartal) > 1;
	}

	/**
	 * "Zusatzpauschale Koordination der neuropädiatrischen Betreuung (04433) im
	 * Behandlungsfall nicht neben der {gnr} abrechenbar"
	 */
	@Rule(name = "Zusatzpauschale Koordination der neuropädiatrischen Betreuung (04433) im Behandlungsfall nicht "
			+ "neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|04410|04411|04413|04414|04415|04416|04419|04420|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithCoordinationSupplement(final RuleContext ctx, final Patient p,
			final String gnr) {
		// Both codes need only appear somewhere in the billing quarter, not on the same day.
		return p.hasLeistung("04433", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
	}

	// ── 04434: elektroenzephalographische Untersuchung ─────────────────

	/**
	 * "elektroenzephalographische Untersuchung bei einem Neugeborenen, Säugling,
	 * Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04434) nur bis zum
	 * vollendeten 21. Lebensjahr abrechenbar"
	 */
	@Rule(name = "elektroenzephalographische Untersuchung bei einem Neugeborenen, Säugling, Kleinkind, Kind, "
			+ "Jugendlichen oder Heranwachsenden (04434) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04434",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean isEegTooOld(final RuleContext ctx, final Patient p, final Date tag) {
		// The age is taken on the treatment day. Age 20 passes and 21 or older is flagged, so each
		// day is judged separately.
		return p.hasLeistung("04434", ctx.billingQuartal, tag) && p.getAlterAnTag(tag) > 20;
	}

	/**
	 * "elektroenzephalographische Untersuchung bei einem Neugeborenen, Säugling,
	 * Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04434) am Behandlungstag
	 * nicht neben der {gnr} abrechenbar"
	 */
	@Rule(
			name = "elektroenzephalographische Untersuchung bei einem Neugeborenen, Säugling, Kleinkind, Kind, "
					+ "Jugendlichen oder Heranwachsenden (04434) am Behandlungstag nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04435|14320|14321|16310|16311|21310|21311|30900|30901",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithEegDaily(final RuleContext ctx, final Patient p, final String gnr,
			final Date tag) {
		// Both codes must fall on the same tag. 04434 and 04435 on different days of the quarter
		// are not caught.
		return p.hasLeistung("04434", ctx.billingQuartal, tag) && p.hasLeistung(gnr, ctx.billingQuartal, tag);
	}

	/**
	 * "elektroenzephalographische Untersuchung bei einem Neugeborenen, Säugling,
	 * Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04434) im Behandlungsfall
	 * nicht neben der {gnr} abrechenbar"
	 */
	@Rule(name = "elektroenzephalographische Untersuchung bei einem Neugeborenen, Säugling, Kleinkind, Kind, "
			+ "Jugendlichen oder Heranwachsenden (04434) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|04321|04322|04410|04411|04413|04414|04415|04416|04419|04420|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithEeg(final RuleContext ctx, final Patient p, final String gnr) {
		// This is the quarter-wide counterpart of conflictsWithEegDaily. Both codes need only
		// appear somewhere in the billing quarter.
		return p.hasLeistung("04434", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
	}

	// ── 04435: pädiatrische Schlaf-EEG-Untersuchung ────────────────────

	/**
	 * "pädiatrische Schlaf-EEG-Untersuchung bei einem Neugeborenen, Säugling,
	 * Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04435) nur bis zum
	 * vollendeten 21. Lebensjahr abrechenbar"
	 */
	@Rule(name = "pädiatrische Schlaf-EEG-Untersuchung bei einem Neugeborenen, Säugling, Kleinkind, Kind, "
			+ "Jugendlichen oder Heranwachsenden (04435) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04435",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean isSleepEegTooOld(final RuleContext ctx, final Patient p, final Date tag) {
		// The age is taken on the treatment day. Age 20 passes and 21 or older is flagged, so each
		// day is judged separately.
		return p.hasLeistung("04435", ctx.billingQuartal, tag) && p.getAlterAnTag(tag) > 20;
	}
}
