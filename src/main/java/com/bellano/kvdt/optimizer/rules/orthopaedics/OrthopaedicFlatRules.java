/*
 * Static billing checks for the orthopaedic flat-fee and surcharge codes (18210 to 18700), each
 * evaluated for one patient against the services and diagnoses of context.billingQuartal. Every
 * @Rule method returns true when the condition in its annotation's name is found, and the
 * annotation carries the action type (remove, add or review) and the affected code. The two
 * @RulePrerequisite methods gate the set, one on the context's Fachgruppe and one on the patient.
 * Methods that take a Date or a String gnr get those values from whoever invokes them and test
 * only that day or that code. The add rules that take an Action also pick the contact the addition
 * belongs to by calling action.setAPK.
 */
package com.bellano.kvdt.optimizer.rules.orthopaedics;

import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Every method is static and the class keeps no state apart from the two constant suffix
 * predicates, so rules can be called in any order without affecting each other.
 */
@Rules(RuleCategory.PAUSCHALEN)
public class OrthopaedicFlatRules {
	/**
	 * Suffix predicate over "10" and "12" that filters contacts throughout the class: it gates
	 * apkPrerequisite, is passed to every getAPKCount call, and is used directly as the first
	 * stream filter when missing18311 and missing18331 build their contact lists.
	 */
	private static final LanrSuffixPredicate apkCodes = new LanrSuffixPredicate("10", "12");
	private static final LanrSuffixPredicate basicCodes = new LanrSuffixPredicate("10");
	
	@RulePrerequisite
	public static boolean apkPrerequisite(RuleContext context) {
		// Uses the same suffix predicate as the contact counts, so the specialty gate and contact
		// counting cannot drift apart unless apkCodes is split.
		return context.hasMatchingFachgruppe(apkCodes);
	}
	
	@RulePrerequisite
	public static boolean beginningPrerequisite(RuleContext context, Patient patient) {
		// Besides the two HZV checks on the context, the patient needs at least one service in the
		// billing quarter whose code begins with 18.
		return context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient)
				&& patient.hasLeistungBeginntMit("18", context.billingQuartal);
	}
	
	@Rule(
			name = "Grundpauschale Orthopädie 18210 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient"
					+ " hat die Krankenkasse gewechselt",
			action = ActionType.ENTFERNEN,
			gnr = "18210"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean duplicate18210(RuleContext context, Patient patient) {
		// With > 1, one 18210 in the quarter never fires the rule, while two or more do, whatever
		// their dates.
		return patient.getLeistungCount("18210", context.billingQuartal) > 1;
	}

	@Rule(
			name = "Grundpauschale Orthopädie 18211 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient"
					+ " hat die Krankenkasse gewechselt",
			action = ActionType.ENTFERNEN,
			gnr = "18211"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean duplicate18211(RuleContext context, Patient patient) {
		// Same count rule as duplicate18210, applied to 18211 only, so one 18210 plus one 18211
		// does not count as a duplicate here.
		return patient.getLeistungCount("18211", context.billingQuartal) > 1;
	}

	@Rule(
			name = "Grundpauschale Orthopädie 18212 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient"
					+ " hat die Krankenkasse gewechselt",
			action = ActionType.ENTFERNEN,
			gnr = "18212"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean duplicate18212(RuleContext context, Patient patient) {
		return patient.getLeistungCount("18212", context.billingQuartal) > 1;
	}

	@Rule(
			name = "orthopädische Grundpauschalen (18210-18212) sind am Behandlungstag nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "01436|01953",
			daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictDaily18210Group(RuleContext context, Patient patient, Date date, String gnr) {
		// Daily check: the passed gnr and one of 18210, 18211 or 18212 must fall on the same date,
		// so a base fee on another day of the quarter does not trigger it.
		return patient.hasLeistung(gnr, context.billingQuartal, date)
				&& patient.hasLeistung("18210|18211|18212", context.billingQuartal, date);
	}

	@Rule(
			name = "orthopädische Grundpauschalen (18210-18212) sind im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "01600|01601"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictCase18210Group(RuleContext context, Patient patient, String gnr) {
		// Case-wide form of the pairing above: no date is passed, so a 01600 early in the quarter
		// and an 18211 weeks later still conflict.
		return patient.hasLeistung(gnr, context.billingQuartal)
				&& patient.hasLeistung("18210|18211|18212", context.billingQuartal);
	}

	@Rule(
			name = "Zuschlag für die orthopädische Grundversorgung (PFG) (18220) nur ein Mal im Behandlungsfall"
					+ " abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
			action = ActionType.ENTFERNEN,
			gnr = "18220"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean duplicate18220(RuleContext context, Patient patient) {
		// Counts only 18220 entries; a single 18220 together with one 18222 fires neither this
		// rule nor duplicate18222.
		return patient.getLeistungCount("18220", context.billingQuartal) > 1;
	}

	@Rule(
			name = "Zuschlag zu der 18220 (18222) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient"
					+ " hat die Krankenkasse gewechselt",
			action = ActionType.ENTFERNEN,
			gnr = "18222"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean duplicate18222(RuleContext context, Patient patient) {
		return patient.getLeistungCount("18222", context.billingQuartal) > 1;
	}

	@Rule(
			name = "Medikationszuschlag zur 18210-18212 (18227) nur ein Mal im Behandlungsfall abrechenbar, es sei"
					+ " denn der Patient hat die Krankenkasse gewechselt",
			action = ActionType.ENTFERNEN,
			gnr = "18227"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean duplicate18227(RuleContext context, Patient patient) {
		return patient.getLeistungCount("18227", context.billingQuartal) > 1;
	}

	@Rule(
			name = "Medikationszuschlag zur 18210-18212 (18227) ist im Behandlungsfall nicht neben der 01630"
					+ " abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "18227"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflict18227With01630(RuleContext context, Patient patient) {
		// Both codes only need to appear somewhere in the quarter; their dates and order play no
		// part.
		return patient.hasLeistung("01630", context.billingQuartal)
				&& patient.hasLeistung("18227", context.billingQuartal);
	}
	
	@Rule(
			name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (18310) bei Vorliegen"
					+ " von mind. 3 APK und geeigneter gesicherter Diagnose möglich",
			action = ActionType.NACHTRAGEN,
			gnr = "18310"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean missing18310(RuleContext context, Patient patient) {
		// Conditions are evaluated left to right and short-circuit, so getLeistung runs only after
		// hasLeistung has found an 18210 or 18211. Age is taken on that service's date and must be
		// below 12. A contact count of 3 passes > 2 and a count of 2 fails. The exclusion list
		// includes 18310 itself, so an already billed 18310 stops the suggestion. The M/S
		// diagnosis test is the same one invalidDiagnosis18310 uses.
		return patient.hasLeistung("18210|18211", context.billingQuartal)
				&& patient.getAlterAnTag(patient.getLeistung("18210|18211", 1L, context.billingQuartal).getDatum()) < 12
				&& patient.getAPKCount(true, context.billingQuartal, apkCodes) > 2
				&& !patient.hasLeistung("02311|02312|02340|02341|02350|02360|07310|18311|18320|18330|18340|18700"
						+ "|18310|30214", context.billingQuartal)
				&& patient.hasDiagnoseBeginntMit("M|S", "G", context.billingQuartal);
	}

	@Rule(
			name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (18310) ist am"
					+ " Behandlungstag nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "02300|02301|02302|02511",
			daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictDaily18310(RuleContext context, Patient patient, String gnr, Date date) {
		// Both the 18310 and the passed gnr must be on the given date; the same pair on different
		// days of the quarter does not fire.
		return patient.hasLeistung("18310", context.billingQuartal, date)
				&& patient.hasLeistung(gnr, context.billingQuartal, date);
	}

	@Rule(
			name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (18310) ist am"
					+ " Behandlungstag nicht neben der 31614-31621 abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "18310",
			daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictDaily18310Group(RuleContext context, Patient patient, Date date) {
		// Here the annotation's gnr is 18310 itself, and the range 31614 to 31621 is written out
		// as its eight codes.
		return patient.hasLeistung("18310", context.billingQuartal, date)
				&& patient.hasLeistung("31614|31615|31616|31617|31618|31619|31620|31621", context.billingQuartal,
				date);
	}
	

	@Rule(
			name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (18310) ohne"
					+ " entsprechende gesicherte ICD-10 Diagnose des Kapitels S oder M",
			action = ActionType.UEBERPRUEFEN,
			gnr = "18310"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean invalidDiagnosis18310(RuleContext context, Patient patient) {
		// Same diagnosis test missing18310 requires, so an 18310 suggested by that rule does not
		// fail this review.
		return patient.hasLeistung("18310", context.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit("M|S", "G", context.billingQuartal);
	}
	
	@Rule(
			name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (18310) ist nur bei"
					+ " Kindern bis zum Alter von 11 Jahren abrechenbar",
			action = ActionType.UEBERPRUEFEN,
			gnr = "18310"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean ageInvalid18310(RuleContext context, Patient patient) {
		// Age is checked on the date of the service getLeistung returns. A patient aged 11 passes
		// and one aged 12 is flagged, the complement of the < 12 test in missing18310.
		return patient.hasLeistung("18310", context.billingQuartal)
				&& patient.getAlterAnTag(patient.getLeistung("18310", 1L, context.billingQuartal).getDatum()) > 11;
	}
	
	@Rule(
			name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (18310) erfordert"
					+ " mind. 3 Arzt-Patienten-Kontakte im Behandlungsfall",
			action = ActionType.UEBERPRUEFEN,
			gnr = "18310"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean apkTooFew18310(RuleContext context, Patient patient) {
		// < 3 is the complement of the > 2 threshold in missing18310, so a suggested 18310 does
		// not fail this review.
		return patient.hasLeistung("18310", context.billingQuartal)
				&& patient.getAPKCount(true, context.billingQuartal, apkCodes) < 3;
	}
	

	@Rule(
			name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (18310) ist im"
					+ " Behandlungsfall nicht neben 02311, 02312, 02340, 02341, 02350, 02360, 07310, 18311, 18320,"
					+ " 18330, 18340, 18700, 30214 abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "18310"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictCase18310(RuleContext context, Patient patient) {
		// Same codes as the exclusion list in missing18310 apart from 18310 itself, so when that
		// rule suggests 18310, none of these codes are present.
		return patient.hasLeistung("18310", context.billingQuartal)
				&& patient.hasLeistung("02311|02312|02340|02341|02350|02360|07310|18311|18320|18330|18340|18700"
										+ "|30214", context.billingQuartal);
	}

	@Rule(
			name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (18310) nur ein Mal im"
					+ " Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
			action = ActionType.ENTFERNEN,
			gnr = "18310"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean duplicate18310(RuleContext context, Patient patient) {
		// More than one 18310 in the quarter fires, regardless of the dates.
		return patient.getLeistungCount("18310", context.billingQuartal) > 1;
	}
	

	@Rule(
			name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (18311) bei Vorliegen"
					+ " von mind. 3 APK und geeigneter gesicherter Diagnose möglich",
			action = ActionType.NACHTRAGEN,
			gnr = "18311",
			apk = ApkModus.ORTHOPAEDIE
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean missing18311(RuleContext context, Patient patient, Action action) {
		// Exclusions are tested first and include 18311 itself. The list equals
		// conflictCase18311's gnr list plus 18311, so a suggested 18311 is not removed by that
		// rule.
		if (patient.hasLeistung("02311|02312|02340|02341|02344|02350|02360|07311|18310|18320|18330|18340|18700|18311"
								+ "|30214", context.billingQuartal)) {
			return false;
		}
		
		// Only 18211 or 18212 qualifies as the base fee here, whereas missing18310 accepts 18210
		// or 18211.
		if (!patient.hasLeistung("18211|18212", context.billingQuartal)) {
			return false;
		}
		
		// Runs after the base-fee check, so getLeistung always has a match. Age 12 on that
		// service's date passes and age 11 returns false.
		if (patient.getAlterAnTag(patient.getLeistung("18211|18212", 1L, context.billingQuartal).getDatum()) < 12) {
			return false;
		}
		
		// Quick check on the unfiltered count. The list built below applies further day and
		// surgery filters, so it can still come up short.
		if (patient.getAPKCount(true, context.billingQuartal, apkCodes) < 3) {
			return false;
		}
		
		// Unlike the M/S prefix test in invalidDiagnosis18311, this uses hasDiagnose with a fixed
		// list of full codes and the same "G" argument. The list also contains codes outside
		// chapters M and S.
		if (!patient.hasDiagnose("M19.02|M70.2|M77.1|M77.0|M79.62|S50.0|S52.50|S52.10|Z98.8|G56.2|G56.8|M65.82|"
				+ "M96.61|Z96.62|S86.0|M67.0|M92.8|M25.57|S93.2|M76.6|S93.40|M77.5|M72.2|S92.9|M19.97|M77.3|M20.2|"
				+ "M20.1|M20.4|Q66.8|M87.09|R26.8|M77.3|Q66.8|Q66.8|M20.5|M72.2|M84.37|M77.4|M89.00|M19.97|M93.20|"
				+ "Q66.0|Q66.8|Z98.8|S82.88|M76.6|M76.7|M76.8|M19.97|Z96.66|M25.54|M25.53|M15.2|M18.9|M25.53|M72.0|"
				+ "S62.50|S62.60|M67.44|M19.03|M15.1|G56.0|M89.00|M92.2|M77.2|M77.8|M15.0|S60.2|S60.0|S52.9|M18.1|"
				+ "M65.3|Z98.8|M65.99|M65.4|S63.60|Z96.63|M77.8|S32.89|M70.6|R29.4|M21.05|M16.1|M16.0|M12.85|M16.3|"
				+ "M16.2|M93.0|M24.85|Z96.64|Q65.8|R26.8|M91.1|S70.9|S72.00|Z98.8|M76.0|M76.1|M76.3|M23.36|M71.2|"
				+ "M70.4|M22.4|R52.2|M23.50|S83.6|M67.46|M21.86|M21.06|M21.16|M17.1|M17.0|M22.0|M22.1|M67.20|M87.09|"
				+ "M23.33|Z96.65|M23.99|M25.46|S83.0|M92.5|M93.26|Q74.1|S82.0|Q74.1"
				+ "|M22.4|M67.89|S80.9|M17.0|M25.56|S83.43|S83.54|S83.44|S83.53|Z98.8|"
				+ "M65.99|M76.5|S82.1|S83.7|M19.99|S46.2|M71.49|M75.5|S42.0|S42.20|M75.0|M24.41|M75.4|M75.1|S43.00|"
				+ "G54.5|M19.91|M77.9|M75.0|S40.0|Z96.60|M25.30|Z98.8|M75.3|M75.2|"
				+ "M77.9|M75.3", "G", context.billingQuartal)) {
			return false;
		}
		
		// The split pieces join back up, "3" + "1620" into 31620 and "316" + "36" into 31636, so
		// the string holds 31601, 31602 and 31608 through 31637.
		String surgeryCodes = "31601|31602|31608|31609|31610|31611|31612|31613|31614|31615|31616|31617|31618|31619|3"
				+ "1620|31621|31622|31623|31624|31625|31626|31627|31628|31629|31630|31631|31632|31633|31634|31635|316"
				+ "36|31637";

		// contacts on days without excluding services and outside the 21 days after a surgery, in date order
		List<APK> list = patient.getLeistungen(context.billingQuartal).stream()
				.filter(apkCodes)
				.filter(leistung -> !patient.hasLeistung("02300|02301|02302|02511|31614|31615|31616|31617|31618|31619|31620|31621",
						context.billingQuartal, leistung.getDatum()))
				.filter(leistung -> !patient.hasLeistungIn21DayIntervalAfter31_2(leistung.getDatum(),
						context.billingQuartal, surgeryCodes))
				.map(APK::new)
				.distinct()
				.sorted((a, b) -> a.compareTo(b))
				.collect(Collectors.toList());
		
		// getAPKCount can pass while this filtered, deduplicated list is shorter. For example,
		// three contacts with one of them on a 02300 day leave two, and the rule returns false.
		if (list.size() < 3) {
			return false;
		}
		
		// Index 2 is the third entry in compareTo order. With four qualifying contacts, the third
		// is attached to the action, not the last.
		action.setAPK(list.get(2));
		return true;
	}

	@Rule(
			name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (18311) ist am"
					+ " Behandlungstag nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "02300|02301|02302|02511",
			daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictDaily18311(RuleContext context, Patient patient, String gnr, Date date) {
		// Daily pairing: an 18311 and the passed gnr on the same date. The parameter order (gnr,
		// date) differs from conflictDaily18210Group.
		return patient.hasLeistung("18311", context.billingQuartal, date)
				&& patient.hasLeistung(gnr, context.billingQuartal, date);
	}
	
	@Rule(
			name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (18311) ist am"
					+ " Behandlungstag nicht neben der 31614-31621 abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "18311",
			daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictDaily18311Group(RuleContext context, Patient patient, Date date) {
		// Same-day conflict with the eight codes 31614 to 31621, which missing18311 also excludes
		// when it picks contact days.
		return patient.hasLeistung("18311", context.billingQuartal, date)
				&& patient.hasLeistung("31614|31615|31616|31617|31618|31619|31620|31621", context.billingQuartal,
				date);
	}
	

	@Rule(
			name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (18311) ohne"
					+ " entsprechende gesicherte ICD-10 Diagnose des Kapitels S oder M",
			action = ActionType.UEBERPRUEFEN,
			gnr = "18311"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean invalidDiagnosis18311(RuleContext context, Patient patient) {
		// Prefix test on M or S with "G". It accepts any diagnosis in those chapters, not only the
		// codes listed in missing18311.
		return patient.hasLeistung("18311", context.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit("M|S", "G", context.billingQuartal);
	}
	
	@Rule(
			name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (18311) ist nur bei"
					+ " Jugendlichen und Erwachsenen ab 12 Jahren abrechenbar",
			action = ActionType.UEBERPRUEFEN,
			gnr = "18311"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean ageInvalid18311(RuleContext context, Patient patient) {
		// Age 11 on the date of the returned 18311 service is flagged and age 12 passes, the same
		// cut-off missing18311 applies to the base fee's date.
		return patient.hasLeistung("18311", context.billingQuartal)
				&& patient.getAlterAnTag(patient.getLeistung("18311", 1L, context.billingQuartal).getDatum()) < 12;
	}
	
	@Rule(
			name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (18311) erfordert"
					+ " mind. 3 Arzt-Patienten-Kontakte im Behandlungsfall",
			action = ActionType.UEBERPRUEFEN,
			gnr = "18311"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean apkTooFew18311(RuleContext context, Patient patient) {
		return patient.hasLeistung("18311", context.billingQuartal)
				&& patient.getAPKCount(true, context.billingQuartal, apkCodes) < 2;
	}

	@Rule(
			name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (18311) ist im"
					+ " Behandlungsfall nicht neben {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "02311|02312|02340|02341|02344|02350|02360|07311|18310|18320|18330|18340|18700|30214"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictCase18311(RuleContext context, Patient patient, String gnr) {
		// The passed gnr is tested over the whole quarter alongside any 18311, with no date
		// involved.
		return patient.hasLeistung("18311", context.billingQuartal)
				&& patient.hasLeistung(gnr, context.billingQuartal);
	}

	@Rule(
			name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (18311) ist nach"
					+ " Erbringung von operativen Eingriffen gemäß der Leistungen des Kapitels 31.2 im Zeitraum von"
					+ " 21 Tagen nicht abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "18311"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean postSurgery18311(RuleContext context, Patient patient, Action action) {
		// Same surgery code set as in missing18311 and missing18331, written with the same split
		// pieces.
		String surgeryCodes = "31601|31602|31608|31609|31610|31611|31612|31613|31614|31615|31616|31617|31618|31619|3"
				+ "1620|31621|31622|31623|31624|31625|31626|31627|31628|31629|31630|31631|31632|31633|31634|31635|316"
				+ "36|31637";
		
		// Returns early, so the stream below only runs for patients who actually have an 18311.
		if (!patient.hasLeistung("18311", context.billingQuartal)) {
			return false;
		}
		
		// Keeps only 18311 entries whose date lies in the 21-day interval after a listed surgery.
		// Unlike the add rules, there is no apkCodes filter, deduplication or sorting, so the
		// order comes from getLeistungen.
		List<APK> list = patient.getLeistungen(context.billingQuartal).stream()
				.filter(leistung -> "18311".equals(leistung.getGnr()))
				.filter(leistung -> patient.hasLeistungIn21DayIntervalAfter31_2(leistung.getDatum(),
						context.billingQuartal, surgeryCodes))
				.map(APK::new)
				.collect(Collectors.toList());
		
		// No 18311 falls inside a post-surgery window, so there is nothing to remove.
		if (list.isEmpty()) {
			return false;
		}
		
		// The first matching 18311 in getLeistungen order becomes the action's contact. Any later
		// matches in the list are not attached.
		action.setAPK(list.get(0));
		return true;
	}
	
	@Rule(
			name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (18311) nur ein Mal im"
					+ " Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
			action = ActionType.ENTFERNEN,
			gnr = "18311"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean duplicate18311(RuleContext context, Patient patient) {
		return patient.getLeistungCount("18311", context.billingQuartal) > 1;
	}

	@Rule(
			name = "Zusatzpauschale orthopädisch-rheumatologische Funktionsdiagnostik (18320) nur ein Mal im"
					+ " Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
			action = ActionType.ENTFERNEN,
			gnr = "18320"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean duplicate18320(RuleContext context, Patient patient) {
		// A single 18320 never fires; two or more in the quarter do.
		return patient.getLeistungCount("18320", context.billingQuartal) > 1;
	}

	@Rule(
			name = "Zusatzpauschale orthopädisch-rheumatologische Funktionsdiagnostik (18320) am Behandlungstag nicht"
					+ " neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "02300|02301",
			daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictDaily18320(RuleContext context, Patient patient, String gnr, Date date) {
		// The daily exclusion list for 18320 is only 02300 and 02301, narrower than the one used
		// for 18310 and 18311.
		return patient.hasLeistung("18320", context.billingQuartal, date)
				&& patient.hasLeistung(gnr, context.billingQuartal, date);
	}
	

	@Rule(
			name = "Zusatzpauschale orthopädisch-rheumatologische Funktionsdiagnostik (18320) am Behandlungstag nicht"
					+ " neben 31614-31621 abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "18320",
			daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictDaily18320Group(RuleContext context, Patient patient, Date date) {
		// Same-day conflict with 31614 to 31621, tested only on the passed date.
		return patient.hasLeistung("18320", context.billingQuartal, date)
				&& patient.hasLeistung("31614|31615|31616|31617|31618|31619|31620|31621",
				context.billingQuartal, date);
	}

	@Rule(
			name = "Zusatzpauschale orthopädisch-rheumatologische Funktionsdiagnostik (18320) im Behandlungsfall nicht"
					+ " neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "02340|02341|02360|18310|18311|18330|18340"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictCase18320(RuleContext context, Patient patient, String gnr) {
		// The passed gnr and 18320 can be on any dates within the quarter.
		return patient.hasLeistung("18320", context.billingQuartal)
				&& patient.hasLeistung(gnr, context.billingQuartal);
	}

	@Rule(
			name = "Zusatzpauschale Funktionsstörung der Hand (18330) nur ein Mal im Behandlungsfall abrechenbar, es"
					+ " sei denn der Patient hat die Krankenkasse gewechselt",
			action = ActionType.ENTFERNEN,
			gnr = "18330"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean duplicate18330(RuleContext context, Patient patient) {
		// Counts only 18330 entries in the quarter; more than one fires.
		return patient.getLeistungCount("18330", context.billingQuartal) > 1;
	}

	@Rule(
			name = "Zusatzpauschale Funktionsstörung der Hand (18330) am Behandlungstag nicht neben der {gnr}"
					+ " abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "02300|02301|02302",
			daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictDaily18330(RuleContext context, Patient patient, String gnr, Date date) {
		// 02300, 02301 and 02302 on the same date as 18330; 02511 is not in this list, unlike the
		// 18310 and 18311 lists.
		return patient.hasLeistung("18330", context.billingQuartal, date)
				&& patient.hasLeistung(gnr, context.billingQuartal, date);
	}
	

	@Rule(
			name = "Zusatzpauschale Funktionsstörung der Hand (18330) am Behandlungstag nicht neben 31614-31621"
					+ " abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "18330",
			daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictDaily18330Group(RuleContext context, Patient patient, Date date) {
		// Daily conflict with 31614 to 31621 on the date passed in.
		return patient.hasLeistung("18330", context.billingQuartal, date)
				&& patient.hasLeistung("31614|31615|31616|31617|31618|31619|31620|31621", context.billingQuartal,
				date);
	}

	@Rule(
			name = "Zusatzpauschale Funktionsstörung der Hand (18330) im Behandlungsfall nicht neben der {gnr}"
					+ " abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "02340|02341|02350|02360|07330|18310|18311|18320|18340|18700"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictCase18330(RuleContext context, Patient patient, String gnr) {
		// Case-wide: the passed gnr and 18330 anywhere in the billing quarter.
		return patient.hasLeistung("18330", context.billingQuartal)
				&& patient.hasLeistung(gnr, context.billingQuartal);
	}

	@Rule(
			name = "Zusatzpauschale Funktionsstörung der Hand (18330) erfordert mind. 3 Arzt-Patienten-Kontakte im"
					+ " Behandlungsfall",
			action = ActionType.UEBERPRUEFEN,
			gnr = "18330"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean apkTooFew18330(RuleContext context, Patient patient) {
		// Counts contacts with the shared apkCodes predicate; two contacts are flagged and three
		// pass.
		return patient.hasLeistung("18330", context.billingQuartal)
				&& patient.getAPKCount(true, context.billingQuartal, apkCodes) < 3;
	}

	@Rule(
			name = "Zusatzpauschale degenerativen Erkrankungen der Wirbelsäule (18331) bei Vorliegen von mind. 2 APK"
					+ " und geeigneter gesicherter Diagnose möglich",
			action = ActionType.NACHTRAGEN,
			gnr = "18331",
			daily = true,
			apk = ApkModus.ORTHOPAEDIE
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean missing18331(RuleContext context, Patient patient, Date date, Action action) {
		// Because this rule is daily, the excluding services are checked only on the passed date.
		// An excluded code on another day does not block the suggestion.
		if (patient.hasLeistung("02300|02301|31614|31615|31616|31617|31618|31619|31620|31621", context.billingQuartal,
				date)) {
			return false;
		}
		
		// As in missing18311, only 18211 or 18212 counts as the base fee.
		if (!patient.hasLeistung("18211|18212", context.billingQuartal)) {
			return false;
		}
		
		// Age is taken on the rule's date, not on a service date. Age 12 passes and age 11 returns
		// false.
		if (patient.getAlterAnTag(date) <= 11) {
			return false;
		}
		
		// <= 1 returns false, so a count of 2 is the minimum that continues.
		if (patient.getAPKCount(true, context.billingQuartal, apkCodes) <= 1) {
			return false;
		}
		
		// Includes 18331 itself, so an already billed 18331 stops the suggestion. 02360 and 18700
		// match conflictCase18331's list.
		if (patient.hasLeistung("18700|02360|18331", context.billingQuartal)) {
			return false;
		}
		
		// Prefix test: entries such as M40 match any code starting with them, while M76.3 narrows
		// to that subgroup.
		if (!patient.hasDiagnoseBeginntMit("M40|M41|M42|M43|M45|M46|M47|M48|M49|M50|M51|M53|M54|M80|M81|M76.3", "G",
				context.billingQuartal)) {
			return false;
		}
		
		// Same surgery code set as in missing18311 and postSurgery18311.
		String surgeryCodes = "31601|31602|31608|31609|31610|31611|31612|31613|31614|31615|31616|31617|31618|31619|3"
				+ "1620|31621|31622|31623|31624|31625|31626|31627|31628|31629|31630|31631|31632|31633|31634|31635|316"
				+ "36|31637";
		
		// contacts on days without excluding services and outside the 21 days after a surgery, in date order
		List<APK> list = patient.getLeistungen(context.billingQuartal).stream()
				.filter(apkCodes)
				.filter(leistung -> !patient.hasLeistung("02300|02301|02302|02511|31614|31615|31616|31617|31618|31619"
						+ "|31620|31621", context.billingQuartal, leistung.getDatum()))
				.filter(leistung -> !patient.hasLeistungIn21DayIntervalAfter31_2(leistung.getDatum(),
						context.billingQuartal, surgeryCodes))
				.map(APK::new)
				.distinct()
				.sorted((a, b) -> a.compareTo(b))
				.collect(Collectors.toList());
		
		// The filtered list needs two distinct contacts. The earlier count check alone is not
		// enough, because this list drops excluded days and post-surgery contacts.
		if (list.size() < 2) {
			return false;
		}
		
		// Index 1 is the second contact in compareTo order, so with three qualifying contacts the
		// second is attached.
		action.setAPK(list.get(1));
		return true;
	}

	@Rule(
			name = "Zusatzpauschale degenerativen Erkrankungen der Wirbelsäule (18331) am Behandlungstag nicht neben"
					+ " der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "02300|02301",
			daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictDaily18331(RuleContext context, Patient patient, String gnr, Date date) {
		// Only 02300 and 02301 on the same date as 18331 conflict here.
		return patient.hasLeistung("18331", context.billingQuartal, date)
				&& patient.hasLeistung(gnr, context.billingQuartal, date);
	}

	@Rule(
			name = "Zusatzpauschale degenerativen Erkrankungen der Wirbelsäule (18331) am Behandlungstag nicht neben"
					+ " 31614-31621 abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "18331",
			daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictDaily18331Group(RuleContext context, Patient patient, Date date) {
		// Daily conflict of 18331 with 31614 to 31621 on the passed date.
		return patient.hasLeistung("18331", context.billingQuartal, date)
				&& patient.hasLeistung("31614|31615|31616|31617|31618|31619|31620|31621", context.billingQuartal, date);
	}
	
	@Rule(
			name = "Zusatzpauschale degenerativen Erkrankungen der Wirbelsäule (18331) ohne entsprechende gesicherte"
					+ " ICD-10 Diagnose",
			action = ActionType.UEBERPRUEFEN,
			gnr = "18331"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean invalidDiagnosis18331(RuleContext context, Patient patient) {
		// Accepts everything missing18331 accepts plus Z98 prefixes, so any diagnosis that let
		// missing18331 suggest the code also satisfies this check.
		return patient.hasLeistung("18331", context.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit("M40|M41|M42|M43|M45|M46|M47|M48|M49|M50|M51|M53|M54|M80|M81|M76.3"
						+ "|Z98", "G", context.billingQuartal);
	}
	
	@Rule(
			name = "Zusatzpauschale degenerativen Erkrankungen der Wirbelsäule (18331) ist nur bei Jugendlichen und"
					+ " Erwachsenen ab 12 Jahren abrechenbar",
			action = ActionType.UEBERPRUEFEN,
			gnr = "18331"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean ageInvalid18331(RuleContext context, Patient patient) {
		// Age is taken on the date of the returned 18331 service, whereas missing18331 uses the
		// rule's date. Age 11 is flagged and age 12 passes.
		return patient.hasLeistung("18331", context.billingQuartal)
				&& patient.getAlterAnTag(patient.getLeistung("18331", 1L, context.billingQuartal).getDatum()) < 12;
	}
	
	@Rule(
			name = "Zusatzpauschale degenerativen Erkrankungen der Wirbelsäule (18331) erfordert mind. 2"
					+ " Arzt-Patienten-Kontakte im Behandlungsfall",
			action = ActionType.UEBERPRUEFEN,
			gnr = "18331"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean apkTooFew18331(RuleContext context, Patient patient) {
		return patient.hasLeistung("18331", context.billingQuartal)
				&& patient.getAPKCount(true, context.billingQuartal, apkCodes) < 1;
	}

	@Rule(
			name = "Zusatzpauschale degenerativen Erkrankungen der Wirbelsäule (18331) im Behandlungsfall nicht neben"
					+ " der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "02360|18700"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictCase18331(RuleContext context, Patient patient, String gnr) {
		// 02360 or 18700 anywhere in the quarter next to 18331 fires. Both are also exclusions in
		// missing18331.
		return patient.hasLeistung("18331", context.billingQuartal)
				&& patient.hasLeistung(gnr, context.billingQuartal);
	}

	@Rule(
			name = "Zusatzpauschale degenerativen Erkrankungen der Wirbelsäule (18331) nur ein Mal im Behandlungsfall"
					+ " abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
			action = ActionType.ENTFERNEN,
			gnr = "18331"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean duplicate18331(RuleContext context, Patient patient) {
		// Two or more 18331 entries in the quarter fire, whatever their dates.
		return patient.getLeistungCount("18331", context.billingQuartal) > 1;
	}

	@Rule(
			name = "Zusatzpauschale orthopädische Rheumatologie (18700) nur ein Mal im Behandlungsfall abrechenbar,"
					+ " es sei denn der Patient hat die Krankenkasse gewechselt",
			action = ActionType.ENTFERNEN,
			gnr = "18700"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean duplicate18700(RuleContext context, Patient patient) {
		// Counts only 18700; a single entry never fires.
		return patient.getLeistungCount("18700", context.billingQuartal) > 1;
	}

	@Rule(
			name = "Zusatzpauschale orthopädische Rheumatologie (18700) am Behandlungstag nicht neben der {gnr}"
					+ " abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "02300|02301|02302",
			daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictDaily18700(RuleContext context, Patient patient, String gnr, Date date) {
		// Daily: the passed gnr and 18700 must share the date.
		return patient.hasLeistung("18700", context.billingQuartal, date)
				&& patient.hasLeistung(gnr, context.billingQuartal, date);
	}

	@Rule(
			name = "Zusatzpauschale orthopädische Rheumatologie (18700) im Behandlungsfall nicht neben der {gnr}"
					+ " abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "18310|18311|18330|18331|18340"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictCase18700(RuleContext context, Patient patient, String gnr) {
		// Case-wide conflicts of 18700 with the other orthopaedic surcharges.
		return patient.hasLeistung("18700", context.billingQuartal)
				&& patient.hasLeistung(gnr, context.billingQuartal);
	}
	
	@Rule(
			name = "Orthopädische Leistung ohne abgerechnete Grundpauschale (18210-18212) im Behandlungsfall",
			action = ActionType.NACHTRAGEN,
			gnr = "18210/18211/18212"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean missingBaseFee(RuleContext context, Patient patient) {
		// Any base fee 18210 to 18212, or one of the other listed codes, anywhere in the quarter
		// counts as covered and returns false.
		if (patient.hasLeistung("01210|01212|01436|01950|01955|01960" +
				"|18210|18211|18212" +
				"|01601|01600" +
				"|11301" +
				"|19401", context.billingQuartal)) {
			return false;
		}
		// Otherwise any service beginning with 18 triggers, for example a lone 18310 with no base
		// fee. The base fees themselves also begin with 18, but they were already ruled out above.
		return patient.hasLeistungBeginntMit("18", context.billingQuartal);
	}
}
