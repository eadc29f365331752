/*
 * Checks surgical flat fees and supplements for one billing quarter and suggests adding a
 * supplement where a suitable contact exists. Two @RulePrerequisite methods test the context's
 * Fachgruppe against the shared surgicalChapters predicate, and test the patient's HZV status and
 * 07-prefixed services. Every @Rule method is a static boolean check on the patient's services in
 * ruleContext.billingQuartal, sometimes narrowed to one day or one gnr value, and returns true
 * when the condition in its annotation is present. The two NACHTRAGEN rules also pick a contact
 * and store it on the passed Action through setAPK. The only static state is the surgicalChapters
 * predicate, which the prerequisite, the contact counts and the candidate filters all share.
 */
package com.bellano.kvdt.optimizer.rules.pauschalen2;

import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.LeistungPredicates;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * All members are static, so the class serves only as a container of rule methods under the
 * PAUSCHALEN category.
 */
@Rules(RuleCategory.PAUSCHALEN)
public class SurgicalFlatFeeRules {
	/**
	 * Predicate over the listed two-digit codes, used in three roles: it is matched against the
	 * context's Fachgruppe, it is passed to getAPKCount and getAPK to limit which contacts count,
	 * and it filters ScheinLeistung streams directly in the NACHTRAGEN rules. Changing the list
	 * changes all three at once.
	 */
	private static final LanrSuffixPredicate surgicalChapters = new LanrSuffixPredicate("06", "07", "08", "09", "11",
			"13", "14");

	/**
	 * Depends only on the context, with no patient involved; it is true when the Fachgruppe
	 * matches any code in surgicalChapters.
	 */
	@RulePrerequisite
	public static boolean hasSurgicalChapter(RuleContext ruleContext) {
		return ruleContext.hasMatchingFachgruppe(surgicalChapters);
	}
	/**
	 * All three conditions must hold, and they are evaluated left to right with short-circuit. The
	 * lookup for services starting with 07 therefore runs only after both HZV checks have passed.
	 */
	@RulePrerequisite
	public static boolean surgeryPrerequisite(RuleContext ruleContext, Patient patient) {
		return ruleContext.isHzvPatientInBillingQuartal(patient) && !ruleContext.isHzvPatient(patient)
				&& patient.hasLeistungBeginntMit("07", ruleContext.billingQuartal);
	}

	// 07210 Grundpauschale Chirurgie
	@Rule(name = "Grundpauschale Chirurgie 07210 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", gnr = "07210", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean grundpauschale07210Repeated(RuleContext ruleContext, Patient patient) {
		// Counts the 07210 entries in the billing quarter. A second 07210 gives 2 > 1 and returns
		// true, while a single entry or none returns false.
		return patient.getLeistungCount("07210", ruleContext.billingQuartal) > 1;
	}

	// 07211 Grundpauschale Chirurgie
	@Rule(name = "Grundpauschale Chirurgie 07211 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", gnr = "07211", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean grundpauschale07211Repeated(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("07211", ruleContext.billingQuartal) > 1;
	}

	// 07212 Grundpauschale Chirurgie
	@Rule(name = "Grundpauschale Chirurgie 07212 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", gnr = "07212", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean grundpauschale07212Repeated(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("07212", ruleContext.billingQuartal) > 1;
	}

	/**
	 * Daily rule that receives a day and a gnr, either 01436 or 01953, matching {gnr} in the name.
	 * It is true only when that gnr and at least one of 07210, 07211 or 07212 fall on that same
	 * day in the quarter.
	 */
	@Rule(name = "chirurgische Grundpauschalen (07210-07212) sind am Behandlungstag nicht neben der {gnr} abrechenbar", gnr = "01436|01953", action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean surgicalBaseDailyConflict(RuleContext ruleContext, Patient patient, Date day, String gnr) {
		return patient.hasLeistung(gnr, ruleContext.billingQuartal, day)
				&& patient.hasLeistung("07210|07211|07212", ruleContext.billingQuartal, day);
	}

	/**
	 * Case-level counterpart that takes no day. The gnr (01600 or 01601) and a chirurgische
	 * Grundpauschale only need to occur somewhere in the quarter, not on the same date.
	 */
	@Rule(name = "chirurgische Grundpauschalen (07210-07212) sind im Behandlungsfall nicht neben der {gnr} abrechenbar", gnr = "01600|01601", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean surgicalBaseCaseConflict(RuleContext ruleContext, Patient patient, String gnr) {
		return patient.hasLeistung(gnr, ruleContext.billingQuartal)
				&& patient.hasLeistung("07210|07211|07212", ruleContext.billingQuartal);
	}

	// 07220 Zuschlag für die chirurgische Grundversorgung (PFG)
	@Rule(name = "Zuschlag für die chirurgische Grundversorgung (PFG) (07220) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", gnr = "07220", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean pfg07220Repeated(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("07220", ruleContext.billingQuartal) > 1;
	}

	// 07222 Zuschlag zur 07220
	@Rule(name = "Zuschlag zur 07220 (07222) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", gnr = "07222", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean zuschlag07222Repeated(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("07222", ruleContext.billingQuartal) > 1;
	}

	// 07227 Medikationszuschlag
	@Rule(name = "Medikationszuschlag zur 07210-07212 (07227) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", gnr = "07227", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean medikation07227Repeated(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("07227", ruleContext.billingQuartal) > 1;
	}
	/**
	 * Unlike the count rules, no repetition is needed here: one 01630 and one 07227 anywhere in
	 * the quarter are enough to return true.
	 */
	@Rule(name = "Medikationszuschlag zur 07210-07212 (07227) ist im Behandlungsfall nicht neben der 01630 abrechenbar", gnr = "07227", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean medikation07227With01630(RuleContext ruleContext, Patient patient) {
		return patient.hasLeistung("01630", ruleContext.billingQuartal) && patient.hasLeistung("07227", ruleContext.billingQuartal);
	}

	// 07310 Zusatzpauschale
	// daily rules
	@Rule(name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (07310) am Behandlungstag nicht neben der {gnr} abrechenbar", gnr = "02300|02301|02302|02511", action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean musculoskeletal07310DailyConflict(RuleContext ruleContext, Patient patient, String gnr,
			Date day) {
		// True only when 07310 and the given gnr (02300, 02301, 02302 or 02511) fall on the same
		// day in the quarter. Either one alone on that day gives false.
		return patient.hasLeistung("07310", ruleContext.billingQuartal, day)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, day);
	}

	/**
	 * The conflicting range 31614–31621 is fixed in the body rather than supplied as gnr. For that
	 * reason the annotation's gnr names 07310 itself and the method takes no gnr parameter.
	 */
	@Rule(name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (07310) am Behandlungstag nicht neben 31614-31621 abrechenbar", gnr = "07310", action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean musculoskeletal07310DailyConflictWith31614(RuleContext ruleContext, Patient patient,
			Date day) {
		return patient.hasLeistung("07310", ruleContext.billingQuartal, day) && patient
				.hasLeistung("31614|31615|31616|31617|31618|31619|31620|31621", ruleContext.billingQuartal, day);
	}

	// case rules
	@Rule(name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (07310) ist nur bei Kindern bis zum Alter von 11 Jahren abrechenbar", gnr = "07310", action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean musculoskeletal07310NotChild(RuleContext ruleContext, Patient patient) {
		// Age is taken at the date of the 07310 entry fetched with index 1L, not at an evaluated
		// day. The && short-circuits, so getLeistung is called only once 07310 is known to exist.
		// Example: age 11 on that date gives 11 > 11, false; age 12 gives true and asks for
		// review.
		return patient.hasLeistung("07310", ruleContext.billingQuartal) && patient.getAlterAnTag(
				patient.getLeistung("07310", 1L, ruleContext.billingQuartal).getDatum()) > 11;
	}

	@Rule(name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (07310) ohne entsprechende gesicherte ICD-10 Diagnose des Kapitels S oder M", gnr = "07310", action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean musculoskeletal07310NoDiagnosis(RuleContext ruleContext, Patient patient) {
		// The pattern "M|S" lists both letters as alternative prefixes, checked with the qualifier
		// "G" across the quarter. The rule fires only when 07310 is present and neither prefix
		// matches.
		return patient.hasLeistung("07310", ruleContext.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit("M|S", "G", ruleContext.billingQuartal);
	}

	@Rule(name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (07310) erfordert mind. 3 Arzt-Patienten-Kontakte im Behandlungsfall", gnr = "07310", action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean musculoskeletal07310TooFewContacts(RuleContext ruleContext, Patient patient) {
		// Contacts are counted through getAPKCount with the flag false and the surgicalChapters
		// predicate, so only contacts accepted by that predicate count. Two such contacts give 2 <
		// 3 and flag the rule.
		return patient.hasLeistung("07310", ruleContext.billingQuartal)
				&& patient.getAPKCount(false, ruleContext.billingQuartal, surgicalChapters) < 3;
	}

	@Rule(name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (07310) im Behandlungsfall nicht neben  02311, 02312, 02340, 02341, 02350, 02360, 07311, 07320, 07330, 07340, 07345, 18310, 30214 abrechenbar", gnr = "07310", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean musculoskeletal07310CaseConflict(RuleContext ruleContext, Patient patient) {
		// The conflict list is written inline rather than passed as {gnr}, so one evaluation
		// covers all thirteen codes. Any single one of them in the quarter alongside 07310 returns
		// true.
		return patient.hasLeistung("07310", ruleContext.billingQuartal)
				&& patient.hasLeistung(
						"02311|02312|02340|02341|02350|02360|07311|07320|07330|07340|07345|18310|30214",
						ruleContext.billingQuartal);
	}

	@Rule(name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (07310) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", gnr = "07310", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean musculoskeletal07310Repeated(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("07310", ruleContext.billingQuartal) > 1;
	}
	// supplemental actions (07310)
	@Rule(name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (07310) bei Vorliegen von mind. 3 APK und geeigneter gesicherter Diagnose möglich", gnr = "07310", action = ActionType.NACHTRAGEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean applyMusculoskeletal07310(RuleContext ruleContext, Patient patient, Action action){
		// prerequisites
		if (patient.hasLeistung("02311|02312|02340|02341|02350|02360|07310|07311|07320|07330|07340|07345|18310|30214", ruleContext.billingQuartal)) return false;
		// Each guard returns false early and leaves the action unmodified. The exclusion list just
		// above also contains 07310 itself, so nothing is suggested once 07310 is already billed.
		// This existence check must stay before the age lookup below, so that getDatum is only
		// called when a 07210 or 07211 entry exists.
		if (!patient.hasLeistung("07210|07211", ruleContext.billingQuartal)) return false;
		// age
		if (patient.getAlterAnTag(patient.getLeistung("07210|07211", 1L, ruleContext.billingQuartal).getDatum()) > 11) return false;
		// Age guard above, by example: age 11 at the first 07210/07211 gives 11 > 11, false, and
		// evaluation continues. Here contacts are counted the same way as in
		// musculoskeletal07310TooFewContacts.
		if (patient.getAPKCount(false, ruleContext.billingQuartal, surgicalChapters)< 3) return false;
		// Uses the same diagnosis test as musculoskeletal07310NoDiagnosis, so a suggested 07310
		// meets that review condition.
		if (!patient.hasDiagnoseBeginntMit("M|S", "G", ruleContext.billingQuartal)) return false;
		// first contact without a surgery within 21 days and without a conflicting service on the same day
		Optional<ScheinLeistung> apkCandidate = patient.getLeistungen(ruleContext.billingQuartal).stream().filter(surgicalChapters).filter(l -> {
			// For each candidate l, the operation services are collected again from the whole
			// quarter. The list does not depend on l, so it is the same for every candidate.
			List<ScheinLeistung> dayCases = patient.getLeistungen(ruleContext.billingQuartal).stream().filter(LeistungPredicates.gnrIn(
					"31601|31602|31608|31609|31610|31611|31612|31613|31614|" +
					"31615|31616|31617|31618|31619|31620|31621|31622|31623|" +
					"31624|31625|31626|31627|31628|31629|31630|31631|31632|" +
					"31633|31634|31635|31636|31637")).collect(Collectors.toList());
			// A candidate passes only if no collected operation satisfies withinDays with its date
			// and 21. It must also have no service from 02300–02302, 02511 or 31614–31621 on the
			// same date, which mirrors the daily 07310 conflict rules. findFirst keeps the first
			// passing service in the order getLeistungen returns.
			return dayCases.stream().noneMatch(LeistungPredicates.withinDays(l.getDatum(), 21)) && !patient.hasLeistung("02300|02301|02302|02511|31614|31615|31616|31617|31618|31619|31620|31621", ruleContext.billingQuartal, l.getDatum());
		}).findFirst();

		// Without a passing contact the method returns false and does not modify the action.
		if (!apkCandidate.isPresent()) return false;
		// Records the chosen service on the action as an APK before reporting success.
		action.setAPK(new APK(apkCandidate.get()));
		return true;
	}

	// 07311 Zusatzpauschale
	// daily rules
	@Rule(name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (07311) am Behandlungstag nicht neben der {gnr} abrechenbar", gnr = "02300|02301|02302|02511", action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean musculoskeletal07311DailyConflict(RuleContext ruleContext, Patient patient, String gnr,
			Date day) {
		// Same-day test mirroring the 07310 daily rule: 07311 and the given gnr (02300, 02301,
		// 02302 or 02511) must share the day.
		return patient.hasLeistung("07311", ruleContext.billingQuartal, day)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, day);
	}

	@Rule(name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (07311) am Behandlungstag nicht neben 31614-31621 abrechenbar", gnr = "07311", action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean musculoskeletal07311DailyConflictWith31614(RuleContext ruleContext, Patient patient,
			Date day) {
		return patient.hasLeistung("07311", ruleContext.billingQuartal, day) && patient
				.hasLeistung("31614|31615|31616|31617|31618|31619|31620|31621", ruleContext.billingQuartal, day);
	}
	// case rules
	@Rule(name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (07311) ist nur bei Jugendlichen und Erwachsenen ab 12 Jahren abrechenbar", gnr = "07311", action = ActionType.UEBERPRUEFEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean musculoskeletal07311NotAdult(RuleContext ruleContext, Patient patient, Date day) {
		// Unlike the 07310 age rule, this one is daily and measures age on the evaluated day
		// itself. Age 11 on a day with 07311 gives 11 < 12 and flags the rule; age 12 does not.
		return patient.hasLeistung("07311", ruleContext.billingQuartal, day)
				&& patient.getAlterAnTag(day) < 12;
	}
	@Rule(name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (07311) ohne entsprechende gesicherte ICD-10 Diagnose des Kapitels S oder M", gnr = "07311", action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean musculoskeletal07311NoDiagnosis(RuleContext ruleContext, Patient patient) {
		return patient.hasLeistung("07311", ruleContext.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit("M|S", "G", ruleContext.billingQuartal);
	}
	@Rule(name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (07311) erfordert mind. 3 Arzt-Patienten-Kontakte im Behandlungsfall", gnr = "07311", action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean musculoskeletal07311TooFewContacts(RuleContext ruleContext, Patient patient) {
		return patient.hasLeistung("07311", ruleContext.billingQuartal)
				&& patient.getAPKCount(false, ruleContext.billingQuartal, surgicalChapters) < 2;
	}



	// 07311 Zusatzpauschale
	@Rule(name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (07311) im Behandlungsfall nicht neben der {gnr} abrechenbar", gnr = "02311|02312|02340|02341|02350|02360|07310|07320|07330|07340|07345|18311|30214", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean musculoskeletal07311CaseConflict(RuleContext ruleContext, Patient patient, String gnr) {
		// Takes a single gnr from the annotation's list, unlike the 07310 case rule, which tests
		// its whole list in one call. It is true when that gnr and 07311 both occur in the
		// quarter.
		return patient.hasLeistung("07311", ruleContext.billingQuartal)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal);
	}

	@Rule(name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (07311) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", gnr = "07311", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean musculoskeletal07311Repeated(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("07311", ruleContext.billingQuartal) > 1;
	}
	// supplemental actions (07311)
	@Rule(name = "Zusatzpauschale Behandlung und Diagnostik des Stütz- und Bewegungsapparats (07311) bei Vorliegen von mind. 3 APK und geeigneter gesicherter Diagnose möglich", gnr = "07311", action = ActionType.NACHTRAGEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean applyMusculoskeletal07311(RuleContext ruleContext, Patient patient, Action action){
		// prerequisites
		if (patient.hasLeistung("02311|02312|02340|02341|02350|02360|07310|07311|07320|07330|07340|07345|18310|30214", ruleContext.billingQuartal)) return false;
		// The guards mirror applyMusculoskeletal07310 except for the direction of the age test.
		// The exclusion list above also contains 07311, and a 07210 or 07211 must exist before its
		// date is used for age.
		if (!patient.hasLeistung("07210|07211", ruleContext.billingQuartal)) return false;
		// age
		if (patient.getAlterAnTag(patient.getLeistung("07210|07211", 1L, ruleContext.billingQuartal).getDatum()) < 12) return false;
		// Age guard above, by example: age 11 at the first 07210/07211 gives 11 < 12 and stops;
		// from 12 on, evaluation continues. The third-contact lookup inside the stream below
		// relies on this count of at least three contacts.
		if (patient.getAPKCount(false, ruleContext.billingQuartal, surgicalChapters)< 3) return false;
		// Uses the same diagnosis test as musculoskeletal07311NoDiagnosis.
		if (!patient.hasDiagnoseBeginntMit("M|S", "G", ruleContext.billingQuartal)) return false;
		// latest contact from the third one on without a surgery within 21 days and without a conflicting service on the same day
		Optional<ScheinLeistung> apkCandidate = patient.getLeistungen(ruleContext.billingQuartal).stream().filter(surgicalChapters)
				.filter(l -> !l.getDatum().before(patient.getAPK(false, ruleContext.billingQuartal, 3L, surgicalChapters).getDatum()))
				.sorted(Comparator.comparing(ScheinLeistung::getDatum).reversed())
				.filter(l -> {
			// The filter chain works in order. It drops candidates dated before the third counted
			// contact; a same-day candidate stays, because before is strict. It then sorts the
			// rest newest first, so findFirst yields the latest passing one. This operation list
			// adds the 311xx codes to the 316xx codes used for 07310 and is rebuilt for every
			// candidate.
			List<ScheinLeistung> dayCases = patient.getLeistungen(ruleContext.billingQuartal).stream().filter(LeistungPredicates.gnrIn(
					"31101|31102|31103|31104|31105|31106|31107|31108|"+
					"31111|31112|31113|31114|31115|31116|31117|31118|31121|"+
					"31122|31123|31124|31125|31126|31127|31128|31131|31132|"+
					"31133|31134|31135|31136|31137|31138|"+
					"31601|31602|31608|31609|31610|31611|31612|31613|31614|"+
					"31615|31616|31617|31618|31619|31620|31621|31622|31623|"+
					"31624|31625|31626|31627|31628|31629|31630|31631|31632|"+
					"31633|31634|31635|31636|31637")).collect(Collectors.toList());
			// Applies the same 21-day and same-day exclusion as applyMusculoskeletal07310. Because
			// of the descending sort, a later contact blocked by a nearby operation falls back to
			// the next older one, but never to one before the third contact.
			return dayCases.stream().noneMatch(LeistungPredicates.withinDays(l.getDatum(), 21)) && !patient.hasLeistung("02300|02301|02302|02511|31614|31615|31616|31617|31618|31619|31620|31621", ruleContext.billingQuartal, l.getDatum());
		}).findFirst();

		if (!apkCandidate.isPresent()) return false;
		// Records the latest passing contact on the action and reports success; on any earlier
		// false return the action is left untouched.
		action.setAPK(new APK(apkCandidate.get()));
		return true;
	}

	// 07320 Zusatzpauschale Visceralchirurgie
	// daily rules
	@Rule(name = "Zusatzpauschale Visceralchirurgie (07320) am Behandlungstag nicht neben der 31614-31621 und 31630-31637 abrechenbar", gnr = "07320", action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean visceral07320DailyConflict(RuleContext ruleContext, Patient patient, Date day) {
		// Two ranges, 31614–31621 and 31630–31637, are joined into one alternative pattern. Either
		// range on the same day as 07320 returns true.
		return patient.hasLeistung("07320", ruleContext.billingQuartal, day)
				&& patient.hasLeistung(
						"31614|31615|31616|31617|31618|31619|31620|31621|31630|"+
						"31631|31632|31633|31634|31635|31636|31637",
						ruleContext.billingQuartal, day);
	}

	// case rules
	@Rule(name = "Zusatzpauschale Visceralchirurgie (07320) im Behandlungsfall nicht neben der {gnr} abrechenbar", gnr = "02340|02341|02360|07310|07311|07330|07340|07345", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean visceral07320CaseConflict(RuleContext ruleContext, Patient patient, String gnr) {
		// True when 07320 and the supplied gnr both occur in the quarter, whatever their dates.
		return patient.hasLeistung("07320", ruleContext.billingQuartal)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal);
	}

	@Rule(name = "Zusatzpauschale Visceralchirurgie (07320) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", gnr = "07320", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean visceral07320Repeated(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("07320", ruleContext.billingQuartal) > 1;
	}

	// 07330 Zusatzpauschale Funktionsstörung der Hand
	// daily rules
	@Rule(name = "Zusatzpauschale Funktionsstörung der Hand (07330) am Behandlungstag nicht neben der {gnr} abrechenbar", gnr = "02300|02301|02302", action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hand07330DailyConflict(RuleContext ruleContext, Patient patient, String gnr, Date day) {
		// Same-day conflict with 02300, 02301 or 02302. Unlike the 07310 and 07311 rules, 02511 is
		// not in this rule's gnr list.
		return patient.hasLeistung("07330", ruleContext.billingQuartal, day)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal, day);
	}

	@Rule(name = "Zusatzpauschale Funktionsstörung der Hand (07330) am Behandlungstag nicht neben der 31614-31621 abrechenbar", gnr = "07330", action = ActionType.ENTFERNEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hand07330DailyConflictWith31614(RuleContext ruleContext, Patient patient, Date day) {
		return patient.hasLeistung("07330", ruleContext.billingQuartal, day)
				&& patient.hasLeistung("31614|31615|31616|31617|31618|31619|31620|31621", ruleContext.billingQuartal,
						day);
	}

	// case rules
	@Rule(name = "Zusatzpauschale Funktionsstörung der Hand (07330) im Behandlungsfall nicht neben der {gnr} abrechenbar", gnr = "02340|02341|02350|02360|18330|07310|07311|07320|07340|07345", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean hand07330CaseConflict(RuleContext ruleContext, Patient patient, String gnr) {
		// Case conflict against one supplied gnr. The list includes 18330 and the other
		// supplements but not 07330 itself.
		return patient.hasLeistung("07330", ruleContext.billingQuartal)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal);
	}

	@Rule(name = "Zusatzpauschale Funktionsstörung der Hand (07330) erfordert mind. 3 Arzt-Patienten-Kontakte im Behandlungsfall", gnr = "07330", action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean hand07330TooFewContacts(RuleContext ruleContext, Patient patient) {
		// Counts contacts the same way as the 07310 rule; two qualifying contacts give 2 < 3 and
		// ask for review.
		return patient.hasLeistung("07330", ruleContext.billingQuartal)
				&& patient.getAPKCount(false, ruleContext.billingQuartal, surgicalChapters) < 3;
	}

	@Rule(name = "Zusatzpauschale Funktionsstörung der Hand (07330) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", gnr = "07330", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean hand07330Repeated(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("07330", ruleContext.billingQuartal) > 1;
	}

	// 07345 Zusatzpauschale chirurgische Onkologie
	@Rule(name = "Zusatzpauschale chirurgische Onkologie (07345) ohne entsprechende gesicherte onkologische Diagnose", gnr = "07345", action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean oncology07345NoDiagnosis(RuleContext ruleContext, Patient patient) {
		// Flags 07345 when no diagnosis with qualifier "G" starts with any of the listed
		// C-prefixes. The pattern is split across two string literals, so the trailing '|' before
		// the join is needed to keep C39 and C40 separate.
		return patient.hasLeistung("07345", ruleContext.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit(
						"C15|C16|C17|C18|C19|C20|C21|C22|C23|C24|C25|C26|C34|C38|C39|"
								+ "C40|C41|C43|C44|C45|C46|C47|C48|C49|C50|C73|C74|C75|C76|C77|C78|C79|C80", "G",
						ruleContext.billingQuartal);

	}

	@Rule(name = "Zusatzpauschale chirurgische Onkologie (07345) im Behandlungsfall nicht neben der {gnr} abrechenbar", gnr = "07310|07311|07320|07330|86510|86512|86514|86516|86520", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean oncology07345CaseConflict(RuleContext ruleContext, Patient patient, String gnr) {
		// Case conflict against one supplied gnr, which may be one of the 865xx codes listed in
		// the annotation as well as the other supplements.
		return patient.hasLeistung("07345", ruleContext.billingQuartal)
				&& patient.hasLeistung(gnr, ruleContext.billingQuartal);
	}

	@Rule(name = "Zusatzpauschale chirurgische Onkologie (07345) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", gnr = "07345", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean oncology07345Repeated(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount("07345", ruleContext.billingQuartal) > 1;
	}

	@Rule(name = "Zuschlag zu einem Eingriff nach Abschnitt 31.2.4 oder 36.2.4 (01966) ohne abgerechnete OP-Leistungen", gnr = "01966", action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean opZuschlag01966WithoutOp(RuleContext ruleContext, Patient patient) {
		// 01966 needs at least one of the listed 3113x or 3613x services in the quarter. Without
		// any, it is flagged for review; how close in time they are is not checked.
		return patient.hasLeistung("01966", ruleContext.billingQuartal) && !patient.hasLeistung(
				"31131|31132|31133|31134|31135|31136|31137|31138|36131|36132|36133|36134|36135|36136|36137|36138",
				ruleContext.billingQuartal);
	}
}
