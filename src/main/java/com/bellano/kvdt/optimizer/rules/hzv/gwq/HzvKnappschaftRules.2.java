package com.bellano.kvdt.optimizer.rules.hzv.gwq;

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
import java.util.HashMap;
import java.util.Map;

@Rules(RuleCategory.HZV)
public class HzvKnappschaftRules {

	private static final Map<String, String> firstLookup = new HashMap<>();
	private static final Map<String, String> secondLookup = new HashMap<>();
	private static final String gnrCodes =
			"100105006" + "|" + "100705002" + "|" + "101005007" + "|" + "101305000" + "|" + "101505002" + "|"
			+ "102105000" + "|" + "103105002" + "|" + "103505006" + "|" + "104405007" + "|" + "105505001" + "|"
			+ "106005008" + "|" + "106205000" + "|" + "106305001" + "|" + "106405002" + "|" + "106505003" + "|"
			+ "106905007" + "|" + "107405004" + "|" + "107705007" + "|" + "107805008" + "|" + "108005002" + "|"
			+ "108405006" + "|" + "109305007" + "|" + "109505009" + "|" + "109705001" + "|" + "109905003" + "|"
			+ "109906048" + "|" + "109906710" + "|" + "109906914" + "|" + "109906925" + "|" + "109919500" + "|"
			+ "109990508" + "|" + "109990553";
	
	// HzV Knappschaft:
	
	@Rule(
			name = "HzV Knappschaft Vertreterpauschale (0004) am Behandlungstag nicht neben 0005 abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "0005",
			hzv = Hzv.WL_KBS,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean vertreterpauschaleNebenZielauftragDaily(final RuleContext context, final Patient patient,
			final Date date) {
		// Both codes must fall on the same date. Having 0004 and 0005 on different days of the
		// quarter does not trigger this rule.
		return patient.hasLeistung(Hzv.WL_KBS.gnr("0004"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.WL_KBS.gnr("0005"), context.billingQuartal, date);
	}
	
	@Rule(
			name = "HzV Knappschaft Vertreterpauschale (0004) ben\u00f6tigt mind. einen Arzt-Patienten-Kontakt",
			action = ActionType.ENTFERNEN,
			gnr = "0004",
			hzv = Hzv.WL_KBS)
	@RuleRequirement(Quartale.AQ)
	public static boolean vertreterpauschaleNeedsContact(final RuleContext context, final Patient patient) {
		// A single 0000 anywhere in the billing quarter counts as the contact, so the rule can
		// only fire when the quarter has no 0000 at all and 0004 was billed.
		if (patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), context.billingQuartal)) return false;
		return patient.hasLeistung(Hzv.WL_KBS.gnr("0004"), context.billingQuartal);
	}

	@Rule(
			name = "HzV Knappschaft Zielauftragspauschale (0005) ben\u00f6tigt mind. einen Arzt-Patienten-Kontakt",
			action = ActionType.ENTFERNEN,
			gnr = "0005",
			hzv = Hzv.WL_KBS)
	@RuleRequirement(Quartale.AQ)
	public static boolean zielauftragspauschaleNeedsContact(final RuleContext context, final Patient patient) {
		if (patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), context.billingQuartal)) return false;
		return patient.hasLeistung(Hzv.WL_KBS.gnr("0005"), context.billingQuartal);
	}
	
	@Rule(
			name = "HzV Knappschaft Betreuung von Palliativpatienten (0001) nur 1 Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "0001",
			hzv = Hzv.WL_KBS)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeOnlyOncePerCase(final RuleContext context, final Patient patient) {
		return patient.getLeistungCount(Hzv.WL_KBS.gnr("0001"), context.billingQuartal) > 1;
	}

	@Rule(
			name = "HzV Knappschaft Betreuung von Palliativpatienten (0001) am Behandlungstag nicht neben 0000 abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "0000",
			hzv = Hzv.WL_KBS,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeNotWithBaseDaily(final RuleContext context, final Patient patient, final Date date) {
		return patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.WL_KBS.gnr("0001"), context.billingQuartal, date);
	}
	
	@Rule(
			name = "HzV Knappschaft Betreuung von Palliativpatienten (0001) ben\u00f6tigt mind. einen Arzt-Patienten-Kontakt",
			action = ActionType.UEBERPRUEFEN,
			gnr = "0001",
			hzv = Hzv.WL_KBS,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeNeedsContactDaily(final RuleContext context, final Patient patient, final Date date) {
		// 0001 billed on a day without contact (0000) while a contact exists elsewhere in the quarter
		if (!patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), context.billingQuartal)) return false;
		if (!patient.hasLeistung(Hzv.WL_KBS.gnr("0001"), context.billingQuartal, date)) return false;
		// True only for a day that has 0001 but no 0000 of its own.
		return !patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), context.billingQuartal, date);
	}
	
	@Rule(
			name = "HzV Knappschaft Betreuung von Palliativpatienten (0001) nur durch den Betreuarzt abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "0001",
			hzv = Hzv.WL_KBS)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeOnlyByCaregiver(final RuleContext context, final Patient patient) {
		if (!patient.hasLeistung(Hzv.WL_KBS.gnr("0001"), context.billingQuartal)) return false;

		// Both guards must stay ahead of the getLeistung calls below, whose results are
		// dereferenced without a null check.
		if (!patient.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), context.billingQuartal)) return false;

		// Only one entry of each code is compared. Further 0001 or 0004/0005 entries billed under
		// other LANRs are not looked at.
		String lanr0001 = patient.getLeistung(Hzv.WL_KBS.gnr("0001"), 1L, context.billingQuartal).getLanr();
		
		String lanr0004 = patient.getLeistung(Hzv.WL_KBS.gnr("0004|0005"), 1L, context.billingQuartal).getLanr();
		
		// violated when 0001 was billed by the same doctor who billed a substitute flat rate
		return lanr0001.equals(lanr0004);
	}
	
	@Rule(
			name = "HzV Knappschaft Betreuung von Palliativpatienten (0001) nur mit entsprechender Palliativ-Diagnose abrechenbar",
			action = ActionType.UEBERPRUEFEN,
			gnr = "0001",
			hzv = Hzv.WL_KBS)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeRequiresDiagnosis(final RuleContext context, final Patient patient) {
		{
			// The diagnosis check comes first, so a patient with Z51.5 passes whether or not 0001
			// was billed.
			if (patient.hasDiagnose("Z51.5", "G", context.billingQuartal)) return false;
		}
		if (!patient.hasLeistung(Hzv.WL_KBS.gnr("0001"), context.billingQuartal)) return false;
		
		// Reached only when 0001 was billed without the Z51.5 diagnosis.
		return true;
	}
	
	@Rule(
			name = "HzV Knappschaft Betreuungspauschale Chroniker P3 (0003) nur 1 Mal im Behandlungsfall abrechenbar",
			action = ActionType.UEBERPRUEFEN,
			gnr = "0003",
			hzv = Hzv.WL_KBS)
	@RuleRequirement(Quartale.AQ)
	public static boolean chronicCareOnlyOncePerCase(final RuleContext context, final Patient patient) {
		// Same count check as for 0001, but a second 0003 is flagged for review rather than
		// removed.
		return patient.getLeistungCount(Hzv.WL_KBS.gnr("0003"), context.billingQuartal) > 1;
	}
	
	@Rule(
			name = "HzV Knappschaft Betreuungspauschale Chroniker P3 (0003) ben\u00f6tigt mind. einen Hausarzt-Patienten-Kontakt",
			action = ActionType.ENTFERNEN,
			gnr = "0003",
			hzv = Hzv.WL_KBS)
	@RuleRequirement(Quartale.AQ)
	public static boolean chronicCareNeedsContact(final RuleContext context, final Patient patient) {
		{
			// Any 0000 in the quarter satisfies the contact requirement.
			if (patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), context.billingQuartal)) return false;
		}
		return patient.hasLeistung(Hzv.WL_KBS.gnr("0003"), context.billingQuartal);
	}

	@Rule(
			name = "HzV Knappschaft Behandlungspauschale Chroniker (0003) nur vom Betreuarzt abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "0003",
			hzv = Hzv.WL_KBS)
	@RuleRequirement(Quartale.AQ)
	public static boolean chronicCareOnlyByCaregiver(final RuleContext context, final Patient patient) {
		if (!patient.hasLeistung(Hzv.WL_KBS.gnr("0003"), context.billingQuartal)) return false;

		// Same ordering as for 0001: both guards must run before the unchecked getLeistung calls.
		if (!patient.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), context.billingQuartal)) return false;

		String lanr0003 = patient.getLeistung(Hzv.WL_KBS.gnr("0003"), 1L, context.billingQuartal).getLanr();
		String lanr = patient.getLeistung(Hzv.WL_KBS.gnr("0004|0005"), 1L, context.billingQuartal).getLanr();

		// A violation means the LANR on 0003 matches the one on a 0004/0005 entry.
		return lanr0003.equals(lanr);
	}

}
