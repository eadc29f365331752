/*
 * Checks the AOK Hessen preventive codes 91102, 91120 and 91121 for Hessen patients.
 * prepareAokLanrSets must run before the potential rules: it fills two static LANR sets from every
 * patient's services over four quarters, and the potential rules look up in those sets the LANR of
 * a patient service. Diagnosis rules flag a secured Z00.1 or Z00.3 when the matching code is
 * missing. Missing-diagnosis rules do the reverse. Potential rules add an age window, an AOK
 * Hessen IK and no earlier billing of the code. Removal rules catch repeat billing and billing for
 * patients without an AOK Hessen IK.
 */
package com.bellano.kvdt.optimizer.rules.dmp2;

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

@Rules(RuleCategory.VORSORGE)
public class VorsorgeRules {

	private static final String knappschaftIks = "103505006|109906402|109906435|109919500|109990553|109919511|109905003|100105006|100705002|101005007|101305000|101505002|102105000|103105002|104405007|105505001|"
			+ "106005008|106205000|106305001|106405002|106505003|106905007|107405004|107705007|107805008|108005002|108405006|109305007|109505009|109705001|109990508|109906914";
	private static final String extraCodes = "101576623|100177504|100577508|100977502|101300130|101302655|101377508|101575519|101576020|101576086|101576111|101576188|101576645|101576656"
			+ "|101576667|101577500|101578603|101588821|101588843|101589310|101777502|103077509|103477503|104077501|105077504|105177505|106277508|106377509|106477500|106577501|106777503|107277500|"
			+ "107377501|107877506|108077500|108377013|108377503|109377505|109577006|109577507|109777509";
	/**
	 * AOK Hessen IK list. hasIk with it gates the three potential rules, and a failing hasIk
	 * triggers the AOK-only removal rule.
	 */
	private static final String ikListAokHessen = "105313145|105213064|105213097|105213122|105213188|105313043|105313190|105313247|105413011|105413179|105513023|105513034|105513136|105513158|105513216|105613273|105713207|105713230|105813300|107018425";

	/**
	 * Static fields written by prepareAokLanrSets and read by the potential rules. They are shared
	 * by all patients and replaced whole on each Hessen run. Before the first such run they are
	 * null.
	 */
	private static Set<String> uUntersuchungLanrs, jUntersuchungLanrs;

	@RulePrerequisite
	public static boolean prepareAokLanrSets(RuleContext ruleContext) {
		// Outside Hessen the method returns false before building anything, so the sets keep
		// whatever state they had before.
		if (!ruleContext.isKv("Hessen")) {
			return false;
		}

		// Gathers the LANR of every service of every patient in the billing quarter and the three
		// before it whose GNR is one of the U-exam codes. The result is the set of doctors who
		// billed such an exam anywhere in the data.
		uUntersuchungLanrs = ruleContext.kvdtData.getPatients().stream()
				.flatMap(p -> p.getLeistungen(Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1, ruleContext.quartalMinus2, ruleContext.quartalMinus3)).stream())
				.filter(s -> "|01711|01712|01713|01714|01715|01716|01717|01723|01718|01719|81102|81120|91102|91120|".contains("|" + s.getGnr() + "|"))
				.map(ScheinLeistung::getLanr).collect(Collectors.toSet());

		// Same collection for the J-exam codes 01720, 81121 and 91121, which feeds the J2
		// potential rule.
		jUntersuchungLanrs = ruleContext.kvdtData.getPatients().stream()
				.flatMap(p -> p.getLeistungen(Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1, ruleContext.quartalMinus2, ruleContext.quartalMinus3)).stream())
				.filter(s -> "|01720|81121|91121|".contains("|" + s.getGnr() + "|"))
				.map(ScheinLeistung::getLanr).collect(Collectors.toSet());
		return true;
	}

	@RulePrerequisite
	public static boolean isPatientEligible(RuleContext ruleContext, Patient patient) {
		// Same patient test as the other rule classes: isHzvPatientInBillingQuartal true and
		// isHzvPatient false.
		return ruleContext.isHzvPatientInBillingQuartal(patient) && !ruleContext.isHzvPatient(patient);
	}

	@Rule(name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung 91102/81102 vergessen", action = ActionType.UEBERPRUEFEN, gnr = "91102/81102", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.AQ)
	public static boolean u10Untersuchungsdiagnose(RuleContext ruleContext, Patient patient) {
		// Needs all of the following in the billing quarter: a service starting with 0300 or 0400,
		// no 91102 or 81102, and Z00.1 through hasDiagnose with true. It also needs an age
		// strictly between 6 and 9 on the date of the service that getLeistungBeginntMit returns,
		// so 7 or 8 for whole-year ages. Because && short-circuits, the age lookups only run after
		// the prefix check found such a service.
		return patient.hasLeistungBeginntMit("0300|0400", ruleContext.billingQuartal) && !patient.hasLeistung("91102|81102", ruleContext.billingQuartal)
				&& patient.hasDiagnose("Z00.1", true, ruleContext.billingQuartal)
				&& 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum()) < 9;
	}

	@Rule(name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung 91120/81120 vergessen", action = ActionType.UEBERPRUEFEN, gnr = "91120/81120", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.AQ)
	public static boolean u11Untersuchungsdiagnose(RuleContext ruleContext, Patient patient) {
		// Same pattern for U11: no 91120 or 81120, Z00.1 present, and an age with 8 < age < 11, so
		// 9 or 10 for whole years.
		return patient.hasLeistungBeginntMit("0300|0400", ruleContext.billingQuartal) && !patient.hasLeistung("91120|81120", ruleContext.billingQuartal)
				&& patient.hasDiagnose("Z00.1", true, ruleContext.billingQuartal)
				&& 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum()) < 11;
	}

	@Rule(name = "J-Vorsorgediagnose Z00.3 gesichert vorhanden, eventuell Abrechnungsziffer J-Untersuchung 91121/81121 vergessen", action = ActionType.UEBERPRUEFEN, gnr = "91121/81121", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.AQ)
	public static boolean j2Untersuchungsdiagnose(RuleContext ruleContext, Patient patient) {
		// J2 variant: no 91121 or 81121, Z00.3 present, and an age with 15 < age < 18, so 16 or 17
		// for whole years.
		return patient.hasLeistungBeginntMit("0300|0400", ruleContext.billingQuartal) && !patient.hasLeistung("91121|81121", ruleContext.billingQuartal)
				&& patient.hasDiagnose("Z00.3", true, ruleContext.billingQuartal)
				&& 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum()) < 18;
	}

	// PRÄVENTION FÜR KINDER BEI DER AOK HESSEN

	// Vorsorgeuntersuchungen U10, U11 und J2 erfordern die Ansetzung der gesicherten Präventionsdiagnose

	// Vorsorge Dignosen Missing

	@Rule(name = "Prävention für Kinder bei der AOK Hessen - U10: Grundschulcheck im Alter von 7 bis 8 Jahren (91102) erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.1", action = ActionType.UEBERPRUEFEN, gnr = "91102")
	@RuleRequirement(Quartale.AQ)
	public static boolean u10DiagnoseMissing(RuleContext ruleContext, Patient patient) {
		// The reverse of the diagnosis rules: 91102 is billed in the billing quarter but Z00.1 is
		// not found with true. The U11 rule below also uses Z00.1, and the J2 rule uses Z00.3.
		return patient.hasLeistung("91102", ruleContext.billingQuartal) && !patient.hasDiagnose("Z00.1", true, ruleContext.billingQuartal);
	}

	@Rule(name = "Prävention für Kinder bei der AOK Hessen - U11: Untersuchung im Alter von 9 bis 10 Jahre  (91120) erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.1", action = ActionType.UEBERPRUEFEN, gnr = "91120")
	@RuleRequirement(Quartale.AQ)
	public static boolean u11DiagnoseMissing(RuleContext ruleContext, Patient patient) {
		return patient.hasLeistung("91120", ruleContext.billingQuartal) && !patient.hasDiagnose("Z00.1", true, ruleContext.billingQuartal);
	}

	@Rule(name = "Prävention für Jugendliche bei der AOK Hessen - J2: Untersuchung im Alter von 16 bis 17 Jahren (91121) erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.3", action = ActionType.UEBERPRUEFEN, gnr = "91121")
	@RuleRequirement(Quartale.AQ)
	public static boolean j2DiagnoseMissing(RuleContext ruleContext, Patient patient) {
		return patient.hasLeistung("91121", ruleContext.billingQuartal) && !patient.hasDiagnose("Z00.3", true, ruleContext.billingQuartal);
	}

	@Rule(name = "AOK Hessen U10 (91102) bei 7 bis 8 jährigen möglich", action = ActionType.POTENTIAL, gnr = "91102", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	@SkipRuleInSingleMode
	public static boolean aokU10Potential(RuleContext ruleContext, Patient patient) {
		// The early return means that getLeistungBeginntMit is only called below once a 0400 or
		// 0300 service is known to exist. The lines below read getDatum and getLanr from its
		// result.
		if (!patient.hasLeistungBeginntMit("0400|0300", ruleContext.billingQuartal)) {
			return false;
		}
		// Proposes 91102 when the patient has an AOK Hessen IK, is aged 7 or 8 on the service
		// date, and has no 91102 in the range Quartal.getBisVorjahr returns. The doctor of that
		// service must also be in uUntersuchungLanrs, which is null, and so fails here, unless
		// prepareAokLanrSets has already run.
		return patient.hasIk(ikListAokHessen)
				&& 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum()) < 9
				&& !patient.hasLeistung("91102", Quartal.getBisVorjahr(ruleContext.billingQuartal))
				&& uUntersuchungLanrs.contains(patient.getLeistungBeginntMit("0400|0300", 1L, ruleContext.billingQuartal).getLanr());
	}

	@Rule(name = "AOK Hessen U11 (91120) bei 9 bis 10 jährigen möglich", action = ActionType.POTENTIAL, gnr = "91120", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	@SkipRuleInSingleMode
	public static boolean aokU11Potential(RuleContext ruleContext, Patient patient) {
		if (!patient.hasLeistungBeginntMit("0400|0300", ruleContext.billingQuartal)) {
			return false;
		}
		// Same as the U10 potential rule, with the 9 to 10 age window and 91120, and again checked
		// against uUntersuchungLanrs.
		return patient.hasIk(ikListAokHessen)
				&& 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum()) < 11
				&& !patient.hasLeistung("91120", Quartal.getBisVorjahr(ruleContext.billingQuartal))
				&& uUntersuchungLanrs.contains(patient.getLeistungBeginntMit("0400|0300", 1L, ruleContext.billingQuartal).getLanr());
	}

	@Rule(name = "AOK Hessen J2 (91121) bei 16 bis 17 jährigen möglich", action = ActionType.POTENTIAL, gnr = "91121", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	@SkipRuleInSingleMode
	public static boolean aokJ2Potential(RuleContext ruleContext, Patient patient) {
		if (!patient.hasLeistungBeginntMit("0400|0300", ruleContext.billingQuartal)) {
			return false;
		}
		// The J2 potential looks up jUntersuchungLanrs instead. It is true only when the patient's
		// doctor billed one of 01720, 81121 or 91121 in the four quarters the prerequisite
		// covered.
		return patient.hasIk(ikListAokHessen)
				&& 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, ruleContext.billingQuartal).getDatum()) < 18
				&& !patient.hasLeistung("91121", Quartal.getBisVorjahr(ruleContext.billingQuartal))
				&& jUntersuchungLanrs.contains(patient.getLeistungBeginntMit("0400|0300", 1L, ruleContext.billingQuartal).getLanr());
	}

	@Rule(name = "AOK Hessen U10 (91102) nur 1 Mal im Leben abrechenbar", action = ActionType.ENTFERNEN, gnr = "91102")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean aokU10Einmalig(RuleContext ruleContext, Patient patient) {
		// Flags removal when 91102 is billed now and getLeistungCount over the getBisVorjahr range
		// exceeds 1. For example, a count of 2 gives true and a count of 1 gives false.
		return patient.hasLeistung("91102", ruleContext.billingQuartal) && patient.getLeistungCount("91102", Quartal.getBisVorjahr(ruleContext.billingQuartal)) > 1;
	}

	@Rule(name = "AOK Hessen U11 (91120) nur 1 Mal im Leben abrechenbar", action = ActionType.ENTFERNEN, gnr = "91120")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean aokU11Einmalig(RuleContext ruleContext, Patient patient) {
		// Same once-in-life count test for 91120.
		return patient.hasLeistung("91120", ruleContext.billingQuartal) && patient.getLeistungCount("91120", Quartal.getBisVorjahr(ruleContext.billingQuartal)) > 1;
	}

	@Rule(name = "AOK Hessen J2 (91121) nur 1 Mal im Leben abrechenbar", action = ActionType.ENTFERNEN, gnr = "91121")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean aokJ2Einmalig(RuleContext ruleContext, Patient patient) {
		// Same once-in-life count test for 91121.
		return patient.hasLeistung("91121", ruleContext.billingQuartal) && patient.getLeistungCount("91121", Quartal.getBisVorjahr(ruleContext.billingQuartal)) > 1;
	}

	@Rule(name = "AOK Hessen Vorsorge (91102,91120,91121) nur bei AOK Versicherten abrechenbar", action = ActionType.ENTFERNEN, gnr = "91102|91120|91121")
	@RuleRequirement(Quartale.AQ)
	public static boolean aokVorsorgeNurBeiAok(RuleContext ruleContext, Patient patient, String gnrs) {
		// Removal is flagged when the caller-supplied gnrs are billed in the billing quarter and
		// the patient's IK is not in ikListAokHessen.
		return patient.hasLeistung(gnrs, ruleContext.billingQuartal)
				&& !patient.hasIk(ikListAokHessen);
	}
}
