package com.bellano.kvdt.optimizer.rules.hzv.gwq;

import static com.bellano.kvdt.optimizer.misc.Hzv.BUNDESWEIT_BKKSPECTRUM;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;
import java.util.Date;

@Rules(RuleCategory.HZV)
public class SpectrumKRules {
	private static final String ikList = "102122557|103725364|106431572|101931440|105723301|101922757|102031410|103526615|107832012|108036577|107829563|102122660|103523440|106329225|108035612|106492393|102137985|108036441";
/*Vertreterpauschale / Zielauftrag*/
	@Rule(
		name = "HzV spectrumK Vertreterpauschale (0004) nur 1 Mal im Behandlungsfall abrechenbar",
		action = ActionType.ENTFERNEN,
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		gnr = "0004")
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsVertreterpauschaleLimit(RuleContext context, Patient patient) {
		// Counts over the whole billing quarter, so two 0004 already give a hit and every entry
		// past the first is marked for removal.
		return patient.getLeistungCount(BUNDESWEIT_BKKSPECTRUM.gnr("0004"), context.billingQuartal) > 1;
	}
	
	/**
	 * Checked per treatment day and reported on 0005. A 0004 and a 0005 on different days of the
	 * quarter do not conflict.
	 */
	@Rule(
		name = "HzV spectrumK Vertreterpauschale (0004) am Behandlungstag nicht mit Zielauftragspauschale (0005) abrechenbar",
		action = ActionType.UEBERPRUEFEN,
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		gnr = "0005",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasVertreterAndZielauftrag(RuleContext context, Patient patient, Date tag) {
		return patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0004"), context.billingQuartal, tag) && patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0005"), context.billingQuartal, tag);
	}
	
	@Rule(
		name = "HzV spectrumK Vertreterpauschale (0004) benötigt mind. 1 Arzt-Patienten-Kontakt",
		action = ActionType.ENTFERNEN,
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		gnr = "0004")
	@RuleRequirement(Quartale.AQ)
	public static boolean lacksPatientContact0004(RuleContext context, Patient patient) {
		// Any 0000 in the quarter counts as the required contact, even on a different day than the
		// 0004, because no day is compared.
		if (patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal)) {
			return false;
		}
		return patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0004"), context.billingQuartal);
	}
	
	@Rule(
		name = "HzV spectrumK Zielauftragspauschale (0005) benötigt mind. 1 Arzt-Patienten-Kontakt",
		action = ActionType.ENTFERNEN,
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		gnr = "0005")
	@RuleRequirement(Quartale.AQ)
	public static boolean lacksPatientContact0005(RuleContext context, Patient patient) {
		// Same quarter-wide check as for 0004: one 0000 anywhere in the quarter clears every 0005.
		if (patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal)) {
			return false;
		}
		return patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0005"), context.billingQuartal);
	}
	/*Kleinchirurgischer Eingriff*/
	@Rule(
			name = "HzV spectrumK Kleinchirurgischer Eingriff höchstens 5 mal am Behandlungstag abrechenbar",
			action = ActionType.ENTFERNEN,
			hzv = BUNDESWEIT_BKKSPECTRUM,
			gnr = "02300/02301/02302/02300B/02301B/02302B/02300C/02301C/02302C/02300D/02301D/02302D/02300E/02301E/02302E",
			daily = true)
		@RuleRequirement(Quartale.AQ)
		public static boolean exceedsSmallSurgeryDailyLimit(RuleContext context, Patient patient, Date tag) {
			// Needs more than five entries of any variant on the day, together with one of the
			// listed diagnoses marked "G" in the quarter. A day with six entries but no such
			// diagnosis is not flagged by this rule.
			return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("02300|02301|02302|02300B|02301B|02302B|02300C|02301C|02302C|02300D|02301D|02302D|02300E|02301E|02302E"), context.billingQuartal, tag) > 5 &&
					patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G",context.billingQuartal);
		}
	
	/**
	 * Counterpart of the limit above: repeating one code on a day gets a review note only when
	 * none of the listed diagnoses exists in the quarter.
	 */
	@Rule(
		name = "HzV spectrumK Kleinchirurgischer Eingriff am Behandlungstag mehrfach nebeneinander ohne entsprechende Diagnose nicht abrechenbar",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02300|02301|02302|02300B|02301B|02302B|02300C|02301C|02302C|02300D|02301D|02302D|02300E|02301E|02302E",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasUnjustifiedSimultaneousSurgery(RuleContext context, Patient patient, Date tag, String gnr) {
		// gnr is the single code matched from the rule's list, so each code is counted on its own.
		// Two 02300 give a hit, but one 02300 plus one 02301 do not.
		return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr(gnr), context.billingQuartal, tag) > 1 &&
				!(patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G",context.billingQuartal));
	}
	
	// Chirurgischer Eingriff I
	
	@Rule(
			name = "HzV spectrumK Kleinchirurgischer Eingriff I (02300) zweiter Eingriff in 02300B umsetzen",
			action = ActionType.UEBERPRUEFEN,
			gnr = "02300",
			hzv = BUNDESWEIT_BKKSPECTRUM,
			daily = true)
		@RuleRequirement(Quartale.AQ)
		public static boolean hasSecondSurgery02300(RuleContext context, Patient patient, Date tag) {
			// Fires only when there are exactly two plain 02300 on the day. Once one is renamed to
			// 02300B, the count rules below take over, because they also count the renamed
			// variants.
			return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("02300"), context.billingQuartal, tag) == 2 &&
					patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
		}
	
	/**
	 * Flags a 02300B on a day without 02300, and only when one of the listed diagnoses is present.
	 * Without the diagnosis, a lone 02300B gives no hit here.
	 */
	@Rule(
		name = "HzV spectrumK Kleinchirurgischer Eingriff I zweiter Eingriff (02300B) nur neben 02300 abrechenbar",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02300B",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean isSecondSurgery02300BAlone(RuleContext context, Patient patient, Date tag) {
		return patient.hasLeistung("02300B", context.billingQuartal, tag) &&
				!patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("02300"), context.billingQuartal, tag) &&
				patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9 ", "G", context.billingQuartal);
	}
	
	@Rule(
		name = "HzV spectrumK Kleinchirurgischer Eingriff I dritter Eingriff in 02300C umsetzen",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02300|02300B",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasThirdSurgery02300(RuleContext context, Patient patient, Date tag) {
		// Counts 02300 and 02300B together. A day with 02300, 02300B and another 02300 gives 3, so
		// the third entry is due for 02300C. Counts of four or more give no hit here.
		return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("02300|02300B"), context.billingQuartal, tag) == 3 &&
				patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
	}
	
	@Rule(
		name = "HzV spectrumK Kleinchirurgischer Eingriff I vierter Eingriff in 02300D umsetzen",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02300|02300B|02300C",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasFourthSurgery02300(RuleContext context, Patient patient, Date tag) {
		return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("02300|02300B|02300C"), context.billingQuartal, tag) == 4 &&
				patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
	}
	
	@Rule(
		name = "HzV spectrumK Kleinchirurgischer Eingriff I fünfter Eingriff in 02300E umsetzen",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02300|02300B|02300C|02300D",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasFifthSurgery02300(RuleContext context, Patient patient, Date tag) {
		// Four entries across 02300 to 02300D plus one more give 5, so the fifth becomes 02300E.
		// 02300E itself is not counted, so a sixth entry is only caught by the daily limit of
		// five.
		return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("02300|02300B|02300C|02300D"), context.billingQuartal, tag) == 5 &&
				patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
	}
	
	// Chirurgischer Eingriff II
	
	@Rule(
			name = "HzV spectrumK Kleinchirurgischer Eingriff II (02301) zweiter Eingriff in 02301B umsetzen",
			action = ActionType.UEBERPRUEFEN,
			gnr = "02301",
			hzv = BUNDESWEIT_BKKSPECTRUM,
			daily = true)
		@RuleRequirement(Quartale.AQ)
		public static boolean hasSecondSurgery02301(RuleContext context, Patient patient, Date tag) {
			// Same rename chain as for 02300: exactly two plain 02301 on the day, with one of the
			// listed diagnoses, mark the second for 02301B.
			return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("02301"), context.billingQuartal, tag) == 2 &&
					patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
		}
	
	@Rule(
		name = "HzV GWQ Kleinchirurgischer Eingriff II zweiter Eingriff (02301B) nur neben 02301 abrechenbar",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02301B",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean isSecondSurgery02301BAlone(RuleContext context, Patient patient, Date tag) {
		return patient.hasLeistung("02301B", context.billingQuartal, tag) &&
				!patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("02301"), context.billingQuartal, tag) &&
				patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
	}
	
	@Rule(
		name = "HzV spectrumK Kleinchirurgischer Eingriff II dritter Eingriff in 02301C umsetzen",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02301|02301B",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasThirdSurgery02301(RuleContext context, Patient patient, Date tag) {
		return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("02301|02301B"), context.billingQuartal, tag) == 3 &&
				patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
	}
	
	@Rule(
		name = "HzV spectrumK Kleinchirurgischer Eingriff II vierter Eingriff in 02301D umsetzen",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02301|02301B|02301C",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasFourthSurgery02301(RuleContext context, Patient patient, Date tag) {
		return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("02301|02301B|02301C"), context.billingQuartal, tag) == 4 &&
				patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
	}
	
	@Rule(
		name = "HzV spectrumK Kleinchirurgischer Eingriff II fünfter Eingriff in 02301E umsetzen",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02301|02301B|02301C|02301D",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasFifthSurgery02301(RuleContext context, Patient patient, Date tag) {
		return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("02301|02301B|02301C|02301D"), context.billingQuartal, tag) == 5 &&
				patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
	}

	// Chirurgischer Eingriff III
	
	@Rule(
			name = "HzV spectrumK Kleinchirurgischer Eingriff III (02302) zweiter Eingriff in 02302B umsetzen",
			action = ActionType.UEBERPRUEFEN,
			gnr = "02302",
			hzv = BUNDESWEIT_BKKSPECTRUM,
			daily = true)
		@RuleRequirement(Quartale.AQ)
		public static boolean hasSecondSurgery02302(RuleContext context, Patient patient, Date tag) {
			// Same rename chain for 02302: exactly two plain entries on the day, with one of the
			// listed diagnoses, mark the second for 02302B.
			return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("02302"), context.billingQuartal, tag) == 2 &&
					patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
		}
	
	@Rule(
		name = "HzV spectrumK Kleinchirurgischer Eingriff III zweiter Eingriff (02302B) nur neben 02302 abrechenbar",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02302B",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean isSecondSurgery02302BAlone(RuleContext context, Patient patient, Date tag) {
		return patient.hasLeistung("02302B", context.billingQuartal, tag) &&
				!patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("02302"), context.billingQuartal, tag) &&
				patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
	}
	
	@Rule(
		name = "HzV spectrumK Kleinchirurgischer Eingriff III dritter Eingriff in 02302C umsetzen",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02302|02302B",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasThirdSurgery02302(RuleContext context, Patient patient, Date tag) {
		return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("02302|02302B"), context.billingQuartal, tag) == 3 &&
				patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
	}
	
	@Rule(
		name = "HzV spectrumK Kleinchirurgischer Eingriff III vierter Eingriff in 02302D umsetzen",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02302|02302B|02302C",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasFourthSurgery02302(RuleContext context, Patient patient, Date tag) {
		return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("02302|02302B|02302C"), context.billingQuartal, tag) == 4 &&
				patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
	}
	
	@Rule(
		name = "HzV spectrumK Kleinchirurgischer Eingriff III fünfter Eingriff in 02302E umsetzen",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02302|02302B|02302C|02302D",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasFifthSurgery02302(RuleContext context, Patient patient, Date tag) {
		return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("02302|02302B|02302C|02302D"), context.billingQuartal, tag) == 5 &&
				patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
	}
	
/*GOP01100	      Unvorhergesehene ärztliche  Inanspruchnahme I*/
	
	@Rule(
		name = "HzV spectrumK Unvorhergesehene Inanspruchnahme I und II am Behandlungstag nicht neben 0005 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "0005",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasUnforeseenWithZielauftrag(RuleContext context, Patient patient, Date tag) {
		// Any of the six unforeseen-visit codes, including the renamed B and C variants, conflicts
		// with a 0005 on the same day. The removal is reported on 0005.
		return patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0005"), context.billingQuartal, tag) && patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01100|01100B|01100C|01101|01101B|01101C"), context.billingQuartal, tag);
	}
	

	@Rule(
			name = "HzV spectrumK Unvorhergesehene Inanspruchnahme I (2. am gleichen Tag) in 01100B umsetzen",
			action = ActionType.UEBERPRUEFEN,
			gnr = "01100",
			hzv = BUNDESWEIT_BKKSPECTRUM,
			daily = true)
		@RuleRequirement(Quartale.AQ)
		public static boolean hasSecondUnforeseenI(RuleContext context, Patient patient, Date tag) {
			// Counts only unrenamed 01100, so exactly two give a hit. After one is renamed to
			// 01100B, the third-visit rule below counts both.
			return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("01100"), context.billingQuartal, tag) == 2;
		}
	
	@Rule(
		name = "HzV EK Unvorhergesehene Inanspruchnahme I nur in Ausnahmefällen am Behandlungstag mehrfach abrechenbar",
		action = ActionType.UEBERPRUEFEN,
		gnr = "01100",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasMultipleUnforeseenI(RuleContext context, Patient patient, Date tag) {
		// Unlike the rename rules, all three variants count here. Any second 01100-type entry on
		// the day gets a review note, even after renaming.
		return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("01100|01100B|01100C"), context.billingQuartal, tag) > 1;
	}
	
	@Rule(
		name = "HzV EK Unvorhergesehene Inanspruchnahme II in Ausnahmefällen am Behandlungstag mehrfach abrechenbar",
		action = ActionType.UEBERPRUEFEN,
		gnr = "01101|01101B|01101C",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasMultipleUnforeseenII(RuleContext context, Patient patient, Date tag) {
		// Same check for 01101: a second entry of any of its variants on the day gets a review
		// note.
		return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("01101|01101B|01101C"), context.billingQuartal, tag) > 1;
	}

	@Rule(
		name = "HzV spectrumK Unvorhergesehene Inanspruchnahme I (3. am gleichen Tag) in 01100C umsetzen",
		action = ActionType.UEBERPRUEFEN,
		gnr = "01100|01100B",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasThirdUnforeseenI(RuleContext context, Patient patient, Date tag) {
		// 01100, 01100B and a further 01100 give 3, so the third entry is due for 01100C. Counts
		// of four or more are not flagged here.
		return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("01100|01100B"), context.billingQuartal, tag) == 3;
	}
	
	
}
