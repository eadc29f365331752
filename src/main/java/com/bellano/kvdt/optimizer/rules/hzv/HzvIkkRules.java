/*
 * Billing-check rules for the Hzv.BW_IKK contract. Each annotated static method reads a Patient's
 * Leistungen, Diagnosen and age for the quarters the RuleContext exposes, and returns whether its
 * finding applies; one method returns a code string instead. The two @RulePrerequisite methods
 * gate the whole set: the context's KV must match, and the patient must pass the IK list, be an
 * HzV patient and hold this contract. The methods share only the constant code lists at the top.
 * Many rules come in pairs, such as a code without its diagnosis and the diagnosis without its
 * code, or a POTENTIAL age-window suggestion and a daily ENTFERNEN check on the billed date.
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
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

@SuppressWarnings("unused")
@Rules(RuleCategory.HZV)
public class HzvIkkRules {

	/**
	 * Pipe-separated list handed whole to patient.hasIk in isHzvIkkPatient. To add an entry,
	 * append it with a "|" separator and no spaces, since the string is built from concatenated
	 * literals.
	 */
	private static final String bwIkNumbers = "101002970|101003005|101500154|101534564|101534575|101900443|102100389|102100540|102300600|102700557|"
			+ "103500693|103500706|103500740|103500784|103500819|103500820|103500842|103500864|103500886|103500900|103500944|103500999|103501013|103501024|103501046|103501068|103529026|103529071|"
			+ "103700719|103700720|103700731|103700753|103700764|103700775|103700797|103700800|103700833|103700855|103700877|103700899|103700924|103700935|103700957|103700968|103700979|103700980|103701004|103701059|103701071|"
			+ "104001441|104101113|104201158|"
			+ "104401252|104401412|104501173|104601129|104601130|104601185|104601301|104601403|104801198|104801223|105201516|105201527|105301540|105301551|105301562|105301584|105401530|"
			+ "105501575|105801603|105903116|106003120|106103132|106801672|106801730|106901797|107001756|107001825|107101699|107101859|107202793|"
			+ "107401705|107401727|107401807|107501784|107501864|107501900|107501955|107601843|107702776|107702787|107801878|107801890|107801947|"
			+ "107902723|107902734|107902745|107902756|107902767|"
			+ "108001656|108001667|108001689|108001714|108001747|108001769|108001770|108001816|108001838|108001883|108001918|108001929|108001930|108001963|108001974|108202717|"
			+ "108302002|108303526|108402081|108403516|108502048|108502071|108502106|108602038|108602061|108702051|108702120|108702142|108702175|108703508|108802165|"
			+ "108902019|108902111|108902133|108902155|108902199|109102024|109102091|109102182";
	/**
	 * Pipe-separated prefixes for geriatricDiagnosesPossible, which matches them with
	 * hasDiagnoseBeginntMit. Short entries therefore cover whole families: "I6" matches any code
	 * that begins with I6, while "G20.1" matches only codes that begin with G20.1.
	 */
	private static final String geriatricDiagnoses = "E41|F00|F01|F02|F03|F04|F05|F06|F07|F08|F09|F32|F33|F41|G20.1|G20.2|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G30|G31|G32|G54.6|G81.0|G81.1|H81|H82|I6|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R54|R64|U50|U51|Z74|Z99.3";
	/**
	 * Static map from a German group label to a pipe-separated list of ICD-10 codes. It is filled
	 * once in the static initializer below, and none of the rule methods shown here read it.
	 */
	private static final Map<String,String> diagnosisGroups = new HashMap<>();
	static {
		// Each put adds one label with its codes. Because this is a HashMap, iteration order does
		// not follow insertion order, and a repeated label would replace the earlier list.
		diagnosisGroups.put("Atherosklerose der Extremitätenarterien","I70.21|I70.22|I70.23|I70.24|I70.25|I70.26");
		diagnosisGroups.put("Chronische Nierenkrankheit", "N18.1|N18.2|N18.3|N18.4|N18.5");
		diagnosisGroups.put("Chronischer Schmerz", "F45.40|F45.41|R52.1|R52.2");
		diagnosisGroups.put("Diabetes mellitus mit Komplikationen","E10.20|E10.21|E10.30|E10.31|E10.40|E10.41|E10.50|E10.51|E10.60|E10.61|E10.72|E10.73|E10.74|E10.75|E10.80|E10.81|E11.20|E11.21|E11.30|E11.31|E11.40|E11.41|E11.50|E11.51|E11.60|E11.61|E11.72|E11.73|E11.74|E11.75|E11.80|E11.81|E12.20|E12.21|E12.30|E12.31|E12.40|E12.41|E12.50|E12.51|E12.60|E12.61|E12.72|E12.73|E12.74|E12.75|E12.80|E12.81|E13.20|E13.21|E13.30|E13.31|E13.40|E13.41|E13.50|E13.51|E13.60|E13.61|E13.72|E13.73|E13.74|E13.75|E13.80|E13.81|G59.0|G63.2|H36.0");
		diagnosisGroups.put("Chronische Erkrankungen der Leber", "B18.0|B18.1|B18.2|B18.8|K73.0|K73.1|K73.2|K73.8|I85.9|K70.2|K70.3|K70.4|K71.7|K72.1|K74.0|K74.1|K74.2|K74.3|K74.4|K74.5|K74.6|K76.7");
		diagnosisGroups.put("Chronische Erkrankungen der Lunge","J43.0|J43.1|J43.2|J43.8|J43.9|J44.00|J44.01|J44.02|J44.03|J44.10|J44.11|J44.12|J44.13|J44.80|J44.81|J44.82|J44.83|J44.90|J44.91|J44.92|J44.93|J47|J84.0|J84.1|J84.8|J84.9|J96.10|J96.11|J96.19|J98.2|J98.3|J99.0|J99.1|J99.8");
		diagnosisGroups.put("Hypertonie mit Komplikationen, renovaskuläre Hypertonie","I11.00|I11.01|I11.90|I11.91|I12.00|I12.01|I12.90|I12.91|I13.00|I13.01|I13.10|I13.11|I13.20|I13.21|I13.90|I13.91|I15.00|I15.01|I15.10|I15.11|I15.20|I15.21|I15.80|I15.81|I15.90|I15.91|I67.4");
		diagnosisGroups.put("Kardiologische Erkrankungen","I47.0|I47.1|I47.2|I48.0|I48.1|I48.2|I48.3|I48.4|I48.9|I20.1|I20.8|I20.9|I25.10|I25.11|I25.12|I25.13|I25.14|I25.15|I25.16|I25.20|I25.21|I25.22|I25.3|I25.4|I25.5|I25.6|I25.8|I42.0|I42.1|I42.2|I42.3|I42.4|I42.5|I42.6|I42.7|I42.80|I42.88|I42.9|I43.0|I43.1|I43.2|I43.8|I50.00|I50.01|I50.02|I50.03|I50.04|I50.05|I50.11|I50.12|I50.13|I50.14|I51.4|I51.5");
		diagnosisGroups.put("Metastasen","C77.0|C77.1|C77.2|C77.3|C77.4|C77.5|C77.8|C77.9|C78.0|C78.1|C78.2|C78.3|C78.4|C78.5|C78.6|C78.7|C78.8|C79.0|C79.1|C79.2|C79.3|C79.4|C79.5|C79.6|C79.7|C79.81|C79.82|C79.83|C79.84|C79.85|C79.86|C79.88");
		diagnosisGroups.put("Neurologische Erkrankungen","G10|G20.00|G20.01|G20.10|G20.11|G20.20|G20.21|G21.0|G21.1|G21.2|G21.3|G21.4|G21.8|G23.0|G23.1|G23.2|G23.8|G24.0|G24.1|G24.2|G24.3|G24.4|G24.5|G24.8|G25.0|G25.1|G25.2|G25.3|G25.4|G25.5|G25.6|G25.80|G25.81|G25.88|G35.0|G35.10|G35.11|G35.20|G35.21|G35.30|G35.31|G36.0|G36.1|G36.8|G37.0|G37.1|G37.2|G37.5|G37.8|I69.0|I69.1|I69.2|I69.3|I69.4|I69.8");
		diagnosisGroups.put("Arthrose des Kniegelenks, des Hüftgelenks, der Beckenregion oder des Oberschenkels", "M16.0|M16.1|M16.2|M16.3|M16.4|M16.5|M16.6|M16.7|M17.0|M17.1|M17.2|M17.3|M17.4|M17.5|M19.05|M19.25|M19.85|M19.95");
		diagnosisGroups.put("Osteoporose mit pathologischer Fraktur, sonstige pathologische Frakturen", "M48.40|M48.41|M48.42|M48.43|M48.44|M48.45|M48.46|M48.47|M48.48|M48.50|M48.51|M48.52|M48.53|M48.54|M48.55|M48.56|M48.57|M48.58|M49.50|M49.51|M49.52|M49.53|M49.54|M49.55|M49.56|M49.57|M49.58|M80.00|M80.01|M80.02|M80.03|M80.04|M80.05|M80.06|M80.07|M80.08|M80.10|M80.11|M80.12|M80.13|M80.14|M80.15|M80.16|M80.17|M80.18|M80.20|M80.21|M80.22|M80.23|M80.24|M80.25|M80.26|M80.27|M80.28|M80.30|M80.31|M80.32|M80.33|M80.34|M80.35|M80.36|M80.37|M80.38|M80.40|M80.41|M80.42|M80.43|M80.44|M80.45|M80.46|M80.47|M80.48|M80.50|M80.51|M80.52|M80.53|M80.54|M80.55|M80.56|M80.57|M80.58|M80.80|M80.81|M80.82|M80.83|M80.84|M80.85|M80.86|M80.87|M80.88|M80.90|M80.91|M80.92|M80.93|M80.94|M80.95|M80.96|M80.97|M80.98|M90.70|M90.71|M90.72|M90.73|M90.74|M90.75|M90.76|M90.77|M90.78");
		diagnosisGroups.put("Mittelgradige/Schwere Depression", "F32.1|F32.2|F32.3|F33.1|F33.2|F33.3");
		diagnosisGroups.put("Zustand nach Transplantation", "Z94.0|Z94.1|Z94.2|Z94.3|Z94.4|Z94.5|Z94.6|Z94.7|Z94.80|Z94.81|Z94.88");
		diagnosisGroups.put("Brustkrebs", "C50.0|C50.1|C50.2|C50.3|C50.4|C50.5|C50.6|C50.8");
		diagnosisGroups.put("Rheumatoide Arthritis, Spondylosis ankylosans, Psoariasis-Arthropathie", "M05.00|M05.01|M05.02|M05.03|M05.04|M05.05|M05.06|M05.07|M05.08|M05.10|M05.11|M05.12|M05.13|M05.14|M05.15|M05.16|M05.17|M05.18|M05.20|M05.21|M05.22|M05.23|M05.24|M05.25|M05.26|M05.27|M05.28|M05.30|M05.31|M05.32|M05.33|M05.34|M05.35|M05.36|M05.37|M05.38|M05.80|M05.81|M05.82|M05.83|M05.84|M05.85|M05.86|M05.87|M05.88|M05.90|M05.91|M05.92|M05.93|M05.94|M05.95|M05.96|M05.97|M05.98|M06.00|M06.01|M06.02|M06.03|M06.04|M06.05|M06.06|M06.07|M06.08|M06.10|M06.11|M06.12|M06.13|M06.14|M06.15|M06.16|M06.17|M06.18|M06.20|M06.21|M06.22|M06.23|M06.24|M06.25|M06.26|M06.27|M06.28|M06.30|M06.31|M06.32|M06.33|M06.34|M06.35|M06.36|M06.37|M06.38|M06.40|M06.41|M06.42|M06.43|M06.44|M06.45|M06.46|M06.47|M06.48|M06.80|M06.81|M06.82|M06.83|M06.84|M06.85|M06.86|M06.87|M06.88|M06.90|M06.91|M06.92|M06.93|M06.94|M06.95|M06.96|M06.97|M06.98|L40.5|M45.00|M45.01|M45.02|M45.03|M45.04|M45.05|M45.06|M45.07|M45.08");
		diagnosisGroups.put("Chronisch entzündliche Darmerkrankungen","K50.0|K50.1|K50.80|K50.81|K50.82|K50.88|K51.0|K51.2|K51.3|K51.4|K51.5|K51.8");
		diagnosisGroups.put("Dekubitus", "L89.00|L89.01|L89.02|L89.03|L89.04|L89.05|L89.06|L89.07|L89.08|L89.10|L89.11|L89.12|L89.13|L89.14|L89.15|L89.16|L89.17|L89.18|L89.20|L89.21|L89.22|L89.23|L89.24|L89.25|L89.26|L89.27|L89.28|L89.30|L89.31|L89.32|L89.33|L89.34|L89.35|L89.36|L89.37|L89.38|L89.90|L89.91|L89.92|L89.93|L89.94|L89.95|L89.96|L89.97|L89.98");
	}
	
	/**
	 * Prerequisite that switches the whole rule set on only when the context's KV matches the
	 * given region string.
	 */
	@RulePrerequisite
	public static boolean isInBadenWuerttemberg(RuleContext context) {
		return context.isKv("Baden-Württemberg");
	}
	
	/**
	 * Prerequisite for each patient. All three checks must hold: the patient's IK is in
	 * bwIkNumbers, the context treats the patient as an HzV patient, and the patient has the
	 * Hzv.BW_IKK contract. The && chain stops at the first check that fails.
	 */
	@RulePrerequisite
	public static boolean isHzvIkkPatient(RuleContext context, Patient patient) {
		return patient.hasIk(bwIkNumbers) && context.isHzvPatient(patient) && patient.hasHzvVertrag(Hzv.BW_IKK);
	}
	
	/**
	 * Flags a contract 0000 billed by more than one doctor in the billing quarter.
	 */
	@Rule(gnr = "0000",
			name = "HzV IKK Behandlungspauschale 0000 nur durch einen Arzt in der gleichen Betriebsstätte abrechenbar",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasMultipleLanrFor0000(RuleContext context, Patient patient) {
		// Maps the quarter's 0000 entries to their LANR and collects them into a set, so repeated
		// LANRs count once. For example, two entries from the same LANR give size 1, which is not
		// flagged, while entries from two different LANRs give size 2, which is flagged.
		return patient.getLeistungen(context.billingQuartal).stream()
				.filter(leistung -> Hzv.BW_IKK.gnr("0000").equals(leistung.getGnr()))
				.map(ScheinLeistung::getLanr)
				.collect(Collectors.toSet()).size() > 1;
	}
	
	/**
	 * Flags a billed 0003 when the billing quarter has no chronic diagnosis from ChronicCodeSets
	 * with the flag true.
	 */
	@Rule(gnr = "0003",
			name = "HzV IKK Chronikerpauschale (0003) ohne entsprechende gesicherte Diagnose",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean lacksChronikerDiagnose(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("0003"), context.billingQuartal) && !patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, context.billingQuartal);
	}
	
	/**
	 * Flags the quarter when the contract 0003 occurs more than once. A single entry gives a count
	 * of 1 and passes.
	 */
	@Rule(gnr = "0003",
			name = "HzV IKK Chronikerpauschale (0003) nur ein Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasRepeatedChronikerpauschale(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.BW_IKK.gnr("0003"), context.billingQuartal) > 1;
	}
	
	/**
	 * Asks for a missing 0000 when 0003 is billed without it. The annotation's gnr is 0000 because
	 * 0000 is the code to add.
	 */
	@Rule(gnr = "0000",
			name = "HzV IKK Chronikerpauschale (0003) nur neben der Behandlungspauschale (0000) abrechenbar",
			action = ActionType.NACHTRAGEN,
			hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean lacksBetreuungspauschaleForChroniker(RuleContext context, Patient patient) {
		return !patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), context.billingQuartal) && patient.hasLeistung(Hzv.BW_IKK.gnr("0003"), context.billingQuartal);
	}
	
	/**
	 * Suggests adding 0003 when 0000 is billed, no 0003 is billed yet, and a chronic diagnosis is
	 * present.
	 */
	@Rule(gnr = "0003",
			name = "HzV IKK Chronikerpauschale (0003) abrechenbar",
			action = ActionType.NACHTRAGEN,
			hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean chronikerpauschaleBillable(RuleContext context, Patient patient) {
		// A quarter with 0004 or 0005 never gets the suggestion, which keeps this rule from
		// proposing what chronikerFromNonHausarzt would then remove.
		if (patient.hasLeistung(Hzv.BW_IKK.gnr("0004|0005"), context.billingQuartal))
			return false;
		return !patient.hasLeistung(Hzv.BW_IKK.gnr("0003"), context.billingQuartal) && patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), context.billingQuartal) &&
				patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, context.billingQuartal);
	}
	
	/**
	 * Flags a chronic diagnosis that was present in either of the two previous quarters but is
	 * missing now, provided 0000 is billed in the billing quarter.
	 */
	@Rule(gnr = "0000",
			name = "HzV IKK gesicherte Diagnose zu Chronikerpauschale (0003) in Vorquartalen vorhanden, fehlt im aktuellen Quartal",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.BW_IKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
	public static boolean diagnosisMissingFromPreviousQuarters(RuleContext context, Patient patient) {
		// Each of the three hasDiagnose calls reads one of the quarters AQ, VQ and VVQ, matching
		// the @RuleRequirement list. The previous-quarter check passes a list, so a hit in either
		// quarter is enough.
		return patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), context.billingQuartal) && 
				patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, Arrays.asList(context.quartalMinus1, context.quartalMinus2)) &&
				!patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, context.billingQuartal);
	}
	
	/**
	 * Removes 0003 when 0004 or 0005 is billed in the same quarter. The quarter is checked as a
	 * whole, not day by day.
	 */
	@Rule(gnr = "0003",
			name = "HzV IKK gesicherte Diagnose zu Chronikerpauschale (0003) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean chronikerFromNonHausarzt(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("0003"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.BW_IKK.gnr("0004|0005"), context.billingQuartal);
	}
	
	/**
	 * Removes a repeated 0004 within the billing quarter. A count of 2 or more triggers it.
	 */
	@Rule(gnr = "0004",
			name = "HzV IKK Vertreterpauschale (0004) muss nicht öfters als ein Mal im Behandlungsfall abgerechnet werden",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean repeatedVertreterpauschale(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.BW_IKK.gnr("0004"), context.billingQuartal) > 1;
	}
	
	/**
	 * Daily rule: it flags a date on which both 0004 and 0005 are billed. The date argument limits
	 * both lookups to that treatment day inside the billing quarter.
	 */
	@Rule(gnr = "0005",
			name = "HzV IKK Vertreterpauschale (0004) am Behandlungstag nicht neben der Zielauftragspauschale (0005) abrechenbar",
			action = ActionType.ENTFERNEN,
			daily = true,
			hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean vertreterAndZielauftragSameDay(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("0004"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.BW_IKK.gnr("0005"), context.billingQuartal, date);
	}
	
	/**
	 * Flags a 0005 billed in a quarter that also has 0000, when 0000 was also billed in at least
	 * one of the three previous quarters.
	 */
	@Rule(gnr = "0000",
			name = "HzV IKK Zielauftragspauschale (0005) nur bei Einrichtungswechsel abrechenbar, nicht in BAG oder MVZ",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.BW_IKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean zielauftragWithoutEinrichtungswechsel(RuleContext context, Patient patient) {
		// The look-back list covers VQ, VVQ and VVVQ, the same quarters the requirement annotation
		// lists. A 0000 in any one of them satisfies the middle condition.
		return patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), context.billingQuartal) && 
				patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) &&
				patient.hasLeistung(Hzv.BW_IKK.gnr("0005"), context.billingQuartal);
	}
	
	/**
	 * Flags contract 89111 billed without diagnosis Z25.1 (with flag true) in the same quarter.
	 */
	@Rule(gnr = "89111",
			name = "HzV IKK Influenza-Impfung (89111) ohne entsprechende gesicherte Impfdiagnose (Z25.1)",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean influenzaWithoutDiagnosis(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("89111"), context.billingQuartal) && !patient.hasDiagnose("Z25.1", true, context.billingQuartal);
	}
	
	/**
	 * Reverse of the rule above: flags Z25.1 in a quarter with 0000 but without 89111. Requiring
	 * 0000 keeps patients who were not billed under the contract this quarter out of the check.
	 */
	@Rule(gnr = "89111",
			name = "HzV IKK gesicherte Impfdiagnose (Z25.1) ohne Influenza-Impfung (89111)",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean vaccinationDiagnosisWithoutInfluenza(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), context.billingQuartal) && !patient.hasLeistung(Hzv.BW_IKK.gnr("89111"), context.billingQuartal) &&
				patient.hasDiagnose("Z25.1", true, context.billingQuartal);
	}
	
	/**
	 * Flags contract 89301B billed without diagnosis Z27.4 in the billing quarter.
	 */
	@Rule(gnr = "89301B",
			name = "HzV IKK Masern-Mumps-Röteln-Impfung (89301B) ohne entsprechende gesicherte Impfdiagnose (Z27.4)",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean masernWithoutDiagnosis(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("89301B"), context.billingQuartal) && !patient.hasDiagnose("Z27.4", true, context.billingQuartal);
	}
	
	/**
	 * Flags Z27.4 without 89301B, again only when 0000 is billed this quarter.
	 */
	@Rule(gnr = "89301B",
			name = "HzV IKK gesicherte Impfdiagnose (Z27.4) ohne Masern-Mumps-Röteln-Impfung (89301B)",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean diagnosisWithoutMasern(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), context.billingQuartal) && !patient.hasLeistung(Hzv.BW_IKK.gnr("89301B"), context.billingQuartal) &&
				patient.hasDiagnose("Z27.4", true, context.billingQuartal);
	}
	
	/**
	 * Flags Z51.5 that was present in the previous quarter but is missing now, for patients with
	 * 0000 this quarter.
	 */
	@Rule(gnr = "0000",
			name = "HzV IKK gesicherte pallivative Diagnose Z51.5 im Vorquartal vorhanden, fehlt im aktuellen Quartal",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.BW_IKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean palliativeDiagnosisMissing(RuleContext context, Patient patient) {
		// The current-quarter checks come first, so the previous quarter is read only when 0000 is
		// billed and Z51.5 is absent now.
		return patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), context.billingQuartal) && !patient.hasDiagnose("Z51.5", true, context.billingQuartal) &&
				patient.hasDiagnose("Z51.5", true, context.quartalMinus1);
	}
	
	/**
	 * Removes 01732 when the quarter also contains 0004 or 0005. This follows the same
	 * quarter-wide pattern as chronikerFromNonHausarzt.
	 */
	@Rule(gnr = "01732",
			name = "HzV IKK Gesundheitsvorsorgeuntersuchung (01732) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean gvuNotByHausarzt(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("01732"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.BW_IKK.gnr("0004|0005"), context.billingQuartal);
	}
	
	/**
	 * Suggests 01732 when no 01732 appears anywhere in the Quartal.getBisVorjahr window and the
	 * patient was at least 35 on the date of the 0000 entry.
	 */
	@Rule(gnr = "01732",
			name = "HzV IKK Gesundheitsvorsorgeuntersuchung (01732) ist alle 2 Kalenderjahre abrechenbar",
			action = ActionType.POTENTIAL,
			hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean gvuBiennial(RuleContext context, Patient patient) {
		// The contract form of 01732 in the look-back window suppresses the suggestion.
		if (patient.hasLeistung(Hzv.BW_IKK.gnr("01732"), Quartal.getBisVorjahr(context.billingQuartal)))
			return false;
		// The bare code 01732 is checked as well, so a prior 01732 billed without the contract
		// mapping also suppresses the suggestion.
		if (patient.hasLeistung("01732", Quartal.getBisVorjahr(context.billingQuartal)))
			return false;
		// Age is taken on the date of the 0000 entry that getLeistung returns for argument 1. That
		// date is read only after hasLeistung has confirmed a 0000 exists. "> 34" means 35 or
		// older, which matches gvuTooYoungOnDay's "< 35" boundary.
		return patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), context.billingQuartal) &&
				patient.getAlterAnTag(patient.getLeistung(Hzv.BW_IKK.gnr("0000"),1,context.billingQuartal).getDatum()) > 34;
	}
	
	/**
	 * Daily rule: removes 01732 on a date when the patient's age on that day is below 35. For
	 * example, age 34 is flagged and age 35 passes.
	 */
	@Rule(gnr = "01732",
			name = "HzV IKK Gesundheitsvorsorgeuntersuchung (01732) erst ab einem Alter von 35 Jahren +1 Tag abrechenbar",
			action = ActionType.ENTFERNEN,
			daily = true,
			hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean gvuTooYoungOnDay(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("01732"), context.billingQuartal, date) &&
				patient.getAlterAnTag(date) < 35;
	}
	
	/**
	 * Flags 01732 when the billing quarter has one and the window from the start of the year holds
	 * more than one. For example, 01732 in Q1 and Q3 with Q3 being billed gives a count of 2,
	 * which is flagged. If the only 01732 is in Q1 and Q3 is being billed, the first check fails
	 * and nothing is flagged.
	 */
	@Rule(gnr = "01732",
			name = "HzV IKK Gesundheitsvorsorgeuntersuchung (01732) nur ein Mal innerhalb von einem Kalenderjahren abrechenbar",
			action = ActionType.ENTFERNEN,
			hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean gvuOncePerYear(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("01732"), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.BW_IKK.gnr("01732"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
	}
	
	/**
	 * Flags 01732 billed without diagnosis Z00.0 in the billing quarter.
	 */
	@Rule(gnr = "01732",
            name = "HzV IKK jährlicher erweiterter Gesundheits-Check-Up (01732) ohne entsprechende gesicherte Diagnose (Z00.0)",
            action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
    public static boolean gvuMissingCheckupDiagnosis(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BW_IKK.gnr("01732"), context.billingQuartal) && !patient.hasDiagnose("Z00.0", true, context.billingQuartal);
    }
	
	/**
	 * Reverse pair: flags Z00.0 without 01732. Unlike the vaccine reverse rules, it does not
	 * require 0000.
	 */
	@Rule(gnr = "01732",
            name = "HzV IKK gesicherte Vorsorgediagnose ärztliche Allgemeinuntersuchung bei Personen ohne Beschwerden oder angegebene Diagnosen, Ärztliche Allgemeinuntersuchung, Check up (Z00.0) ohne jährlicher erweiterter Gesundheits-Check-Up (01732)",
            action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
    public static boolean checkupDiagnosisWithoutGvu(RuleContext context, Patient patient) {
        return !patient.hasLeistung(Hzv.BW_IKK.gnr("01732"), context.billingQuartal) && patient.hasDiagnose("Z00.0", true, context.billingQuartal);
    }
	
	/**
	 * Suggests U7 when 0000 is billed, no 01717 appears in the current or previous quarter, and
	 * the current age in months is between 20 and 27 inclusive. getAlterInMonate() takes no date
	 * here, unlike the daily rules.
	 */
	@Rule(gnr = "01717",
            name = "HzV IKK Kindervorsorgeuntersuchung U7 (01717) möglich",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BW_IKK,
            apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7Possible(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), context.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_IKK.gnr("01717"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) &&
					patient.getAlterInMonate() > 19 && patient.getAlterInMonate() < 28;
	}
	
	/**
	 * U7a suggestion: age 33 to 38 months inclusive, no 01723 in AQ or VQ, and 0000 this quarter.
	 */
	@Rule(gnr = "01723",
            name = "HzV IKK Kindervorsorgeuntersuchung U7a (01723) möglich",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BW_IKK,
            apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7aPossible(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), context.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_IKK.gnr("01723"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) &&
					patient.getAlterInMonate() > 32 && patient.getAlterInMonate() < 39;
	}
	
	/**
	 * U8 suggestion: age 43 to 50 months inclusive, no 01718 in AQ or VQ, and 0000 this quarter.
	 */
	@Rule(gnr = "01718",
            name = "HzV IKK Kindervorsorgeuntersuchung U8 (01718) möglich",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BW_IKK,
            apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean u8Possible(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), context.billingQuartal) &&
				!patient.hasLeistung(Hzv.BW_IKK.gnr("01718"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) &&
				patient.getAlterInMonate() > 42 && patient.getAlterInMonate() < 51;
	}
	
	/**
	 * U9 suggestion: age 58 to 66 months inclusive. The look-back for an earlier 01719 spans three
	 * quarters, AQ to VVQ.
	 */
	@Rule(gnr = "01719",
            name = "HzV IKK Kindervorsorgeuntersuchung U9 (01719) möglich",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BW_IKK,
            apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
	public static boolean u9Possible(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), context.billingQuartal) &&
				!patient.hasLeistung(Hzv.BW_IKK.gnr("01719"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2)) &&
				patient.getAlterInMonate() > 57 && patient.getAlterInMonate() < 67;
	}
	
	/**
	 * J1 suggestion: no 01720 anywhere in the Quartal.getBisVorvorjahr window, and an age of 12 to
	 * 15 years inclusive on the date of the 0000 entry.
	 */
	@Rule(gnr = "01720",
            name = "HzV IKK Jugendvorsorgeuntersuchung J1 (01720) möglich",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BW_IKK,
            apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.BIS_VORVORJAHR)
	public static boolean j1Possible(RuleContext context, Patient patient) {
		// getAlterAnTag is evaluated twice on the same 0000 date, once for each bound: "> 11" and
		// "< 16" give the 12 to 15 range that j1WrongAge also accepts.
		return patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), context.billingQuartal) && 
				!patient.hasLeistung(Hzv.BW_IKK.gnr("01720"), Quartal.getBisVorvorjahr(context.billingQuartal)) &&
				patient.getAlterAnTag(patient.getLeistung(Hzv.BW_IKK.gnr("0000"),1,context.billingQuartal).getDatum()) > 11 &&
				patient.getAlterAnTag(patient.getLeistung(Hzv.BW_IKK.gnr("0000"),1,context.billingQuartal).getDatum()) < 16;
	}
	
	/**
	 * Flags a U check-up code billed without Z00.1 in the billing quarter. The method checks
	 * whichever single code arrives in gnr, using its contract form.
	 */
	@Rule(gnr = "01711|01712|01713|01714|01715|01716|01717|01718|01719|01723",
            name = "HzV IKK U-Untersuchung {gnr} ohne entsprechende gesicherte Vorsorgediagnose (Z00.1)",
            action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean uUntersuchungMissingDiagnosis(RuleContext context, Patient patient, String gnr) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr(gnr), context.billingQuartal) &&
				!patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}
	
	/**
	 * Flags 01720 billed without diagnosis Z00.3 in the billing quarter.
	 */
	@Rule(gnr = "01720",
            name = "HzV IKK J-Untersuchung 01720 ohne entsprechende gesicherte Vorsorgediagnose (Z00.3)",
            action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean j1MissingDiagnosis(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("01720"), context.billingQuartal) &&
				!patient.hasDiagnose("Z00.3", true, context.billingQuartal);
	}
	
	/**
	 * Flags Z00.1 in a quarter that has 0000 but none of the U codes listed in the hasLeistung
	 * call.
	 */
	@Rule(gnr = "01711/01712/01713/01714/01715/01716/01717/01718/01719/01723",
            name = "HzV IKK gesicherte U-Vorsorgediagnose (Z00.1) ohne Abrechnungsziffer U-Untersuchung (01711-01719, 01723)",
            action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean uDiagnosisWithoutUUntersuchung(RuleContext context, Patient patient) {
		// The pipe list inside hasLeistung is what drives the check. The annotation's gnr uses "/"
		// separators and only labels the rule.
		return patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), context.billingQuartal) &&
				!patient.hasLeistung(Hzv.BW_IKK.gnr("01711|01712|01713|01714|01715|01716|01717|01718|01719|01723"), context.billingQuartal)
				&& patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}
	
	/**
	 * Flags Z00.3 with 0000 this quarter but no 01720.
	 */
	@Rule(gnr = "01720",
            name = "HzV IKK gesicherte J-Vorsorgediagnose (Z00.3) ohne Abrechnungsziffer J-Untersuchung (01720)",
            action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean j1DiagnosisWithoutJ1(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), context.billingQuartal) &&
				!patient.hasLeistung(Hzv.BW_IKK.gnr("01720"), context.billingQuartal) && 
				patient.hasDiagnose("Z00.3", true, context.billingQuartal);
	}
	
	/**
	 * Daily rule: removes 01717 on a date when the age in months on that day is below 19 or above
	 * 28, so 19 to 28 passes. The POTENTIAL rule u7Possible suggests only 20 to 27.
	 */
	@Rule(gnr = "01717",
            name = "HzV IKK Kindervorsorgeuntersuchung U7 (01717) ohne entsprechendes Alter des Patienten",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BW_IKK,
            apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.AQ)
	public static boolean u7WrongAge(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("01717"), context.billingQuartal, date) &&
				(patient.getAlterInMonate(date) < 19 || patient.getAlterInMonate(date) > 28);
	}
	
	/**
	 * Daily rule for 01723: flags below 32 or above 39 months, so 32 to 39 passes.
	 */
	@Rule(gnr = "01723",
            name = "HzV IKK Kindervorsorgeuntersuchung U7a (01723) ohne entsprechendes Alter des Patienten",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BW_IKK,
            apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.AQ)
	public static boolean u7aWrongAge(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("01723"), context.billingQuartal, date) &&
				(patient.getAlterInMonate(date) < 32 || patient.getAlterInMonate(date) > 39);
	}
	
	/**
	 * Daily rule for 01718: flags below 42 or above 51 months, so 42 to 51 passes.
	 */
	@Rule(gnr = "01718",
            name = "HzV IKK Kindervorsorgeuntersuchung U8 (01718) ohne entsprechendes Alter des Patienten",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BW_IKK,
            apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.AQ)
	public static boolean u8WrongAge(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("01718"), context.billingQuartal, date) &&
				(patient.getAlterInMonate(date) < 42 || patient.getAlterInMonate(date) > 51);
	}
	
	/**
	 * Daily rule for 01719: flags below 57 or above 67 months, so 57 to 67 passes.
	 */
	@Rule(gnr = "01719",
            name = "HzV IKK Kindervorsorgeuntersuchung U9 (01719) ohne entsprechendes Alter des Patienten",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BW_IKK,
            apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.AQ)
	public static boolean u9WrongAge(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("01719"), context.billingQuartal, date) &&
				(patient.getAlterInMonate(date) < 57 || patient.getAlterInMonate(date) > 67);
	}
	
	/**
	 * Daily rule for 01720: age in years on the date. Below 12 or above 15 is flagged, so 12 to 15
	 * passes, the same range j1Possible suggests.
	 */
	@Rule(gnr = "01720",
            name = "HzV IKK Jugendvorsorgeuntersuchung J1 (01720) ohne entsprechendes Alter des Patienten",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BW_IKK,
            apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.AQ)
	public static boolean j1WrongAge(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("01720"), context.billingQuartal, date) &&
				(patient.getAlterAnTag(date) < 12 || patient.getAlterAnTag(date) > 15);
	}
	
	/**
	 * Returns a code string when the finding applies and null when it does not. It fires when the
	 * quarter has 88192 or 88194 (bare codes) but neither contract 0000 nor 0004.
	 */
	@Rule(name = "HzV IKK KV-Schein Pseudoziffer (88192, 88194) ohne HzV-Schein Betreuungspauschale (0000, 0004)",
            action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static String kvScheinSubstituteGnr(RuleContext context, Patient patient) {
		// With 0000 or 0004 already billed this quarter, the method falls straight through to
		// null.
		if (!patient.hasLeistung(Hzv.BW_IKK.gnr("0000|0004"), context.billingQuartal)) {
			// Without 88192 or 88194, there is nothing to report.
			if (patient.hasLeistung("88192|88194", context.billingQuartal)) {
				// A 0000 in VQ or VVQ takes precedence. If both 0000 and 0004 appear there, "0000"
				// is returned.
				if (patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), Arrays.asList(context.quartalMinus1, context.quartalMinus2)))
					return "0000";
				if (patient.hasLeistung(Hzv.BW_IKK.gnr("0004"), Arrays.asList(context.quartalMinus1, context.quartalMinus2)))
					return "0004";
				else
					return "0000";
			}
		}
		// Null means no finding for this patient.
		return null;
	}
	
	/**
	 * Removes the contract form of 88192 or 88194, whichever arrives in gnr. Only the contract
	 * mapping is checked, not the bare code.
	 */
	@Rule(gnr = "88192|88194",
            name = "HzV IKK Kennzeichnungsziffer {gnr} nur im KV-Schein abrechenbar, nicht im HzV-Schein",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean kennzeichnungOnlyInKvSchein(RuleContext context, Patient patient, String gnr) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr(gnr), context.billingQuartal);
	}
	
	/**
	 * Flags a quarter that has both 0000/0004 and 88192/88194 when the LANRs of the entries that
	 * getLeistung returns for argument 1 differ.
	 */
	@Rule(gnr = "0000 / 0004",
			name = "HzV IKK lebenslange Arztnummern im HzV-Schein und im KV-Schein sollten der gleiche Betreuungsarzt sein",
			action = ActionType.UEBERPRUEFEN,
			hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean betreuungsarztMismatch(RuleContext context, Patient patient) {
		// The guard ensures both getLeistung calls find an entry before getLanr is read.
		if (patient.hasLeistung(Hzv.BW_IKK.gnr("0000|0004"), context.billingQuartal) && patient.hasLeistung("88192|88194", context.billingQuartal)) {
			// equals is called on the contract entry's LANR, so only that value is dereferenced
			// directly. The comparison covers just one entry from each group, not every entry.
			return !patient.getLeistung(Hzv.BW_IKK.gnr("0000|0004"), 1, context.billingQuartal).getLanr().equals(patient.getLeistung("88192|88194", 1, context.billingQuartal).getLanr());
		}
		return false;
	}
	
	/**
	 * Removes a bare code beginning with 0300 when 0000 or 0004 is billed. It has no hzv
	 * attribute, unlike most rules here.
	 */
	@Rule(gnr = "0300*",
            name = "HzV IKK Doppelabrechnung von Betreuungspauschale (0000, 0004) im HzV-Schein und Versichertenpauschale (0300*) im KV-Schein ausgeschlossen",
            action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean versichertenpauschaleDoubleBilled(RuleContext context, Patient patient) {
		// Exception: a code beginning with 03008 or 04008 together with one beginning with 88196
		// returns false. This matters because 03008 itself starts with 0300 and would otherwise be
		// flagged.
		if (patient.hasLeistungBeginntMit("03008|04008", context.billingQuartal) && patient.hasLeistungBeginntMit("88196", context.billingQuartal)) {
			return false;
		}
		// Prefix match, so "0300" catches 03000 through 03009 and any longer code sharing that
		// start.
		return patient.hasLeistung(Hzv.BW_IKK.gnr("0000|0004"), context.billingQuartal)
				&& patient.hasLeistungBeginntMit("0300", context.billingQuartal);
	}
	
	/**
	 * Removes the contract form of a listed lab code when 0000 is billed this quarter. The method
	 * checks the one code passed as gnr.
	 */
	@Rule(gnr = "32025|32026|32027|32030|32031|32032|32035|32036|32037|32038|32039|32040|32041|32042|32045|32046|32047|32050|32051|32052|32055|32056|32057|32058|32059|32060|32061|32062|32063|32064|32065|32066|32067|32068|32069|32070|32071|32072|32073|32074|32075|32076|32077|32078|32079|32081|32082|32083|32084|32085|32086|32087|32089|32092|32094|32101|32103|32104|32105|32106|32107|32110|32111|32112|32113|32114|32115|32116|32117|32118|32120|32121|32122|32123|32124|32125|32128|32880|32881|32882",
            name = "HzV IKK {gnr} bei HzV eingeschriebenen Patienten weder zu Lasten der HzV-Abrechnung abrechenbar",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean laborBilledOnHzvSchein(RuleContext context, Patient patient, String gnr) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), context.billingQuartal) && patient.hasLeistung(Hzv.BW_IKK.gnr(gnr), context.billingQuartal);
	}
	
	/**
	 * Same code list as the rule above, but it checks the bare code and has no hzv attribute.
	 * Together the two rules cover both billing forms of each code.
	 */
	@Rule(gnr = "32025|32026|32027|32030|32031|32032|32035|32036|32037|32038|32039|32040|32041|32042|32045|32046|32047|32050|32051|32052|32055|32056|32057|32058|32059|32060|32061|32062|32063|32064|32065|32066|32067|32068|32069|32070|32071|32072|32073|32074|32075|32076|32077|32078|32079|32081|32082|32083|32084|32085|32086|32087|32089|32092|32094|32101|32103|32104|32105|32106|32107|32110|32111|32112|32113|32114|32115|32116|32117|32118|32120|32121|32122|32123|32124|32125|32128|32880|32881|32882",
            name = "HzV IKK {gnr} bei HzV eingeschriebenen Patienten nicht zu Lasten der KV-Abrechnung abrechenbar",
            action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean laborBilledOnKvSchein(RuleContext context, Patient patient, String gnr) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), context.billingQuartal) && patient.hasLeistung(gnr, context.billingQuartal);
	}
	
	/**
	 * Daily rule: flags a date carrying both contract 01100 and 0005.
	 */
	@Rule(gnr = "0005",
            name = "HzV IKK unvorhergesehene Inanspruchnahme I (01100) am Behandlungstag nicht neben der Zielauftragspauschale (0005) abrechenbar",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean unforeseenIAndZielauftragSameDay(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("01100"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.BW_IKK.gnr("0005"), context.billingQuartal, date);
	}
	
	/**
	 * Daily rule: flags more than one 01100 on the same date. It asks for review (UEBERPRUEFEN)
	 * rather than removal.
	 */
	@Rule(gnr = "01100",
            name = "HzV IKK unvorhergesehene Inanspruchnahme I (01100) nur in begründeten Ausnahmefällen öfter als ein Mal am Behandlungstag abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            daily = true,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean unforeseenIRepeated(RuleContext context, Patient patient, Date date) {
		// getLeistungCountFromDate counts only entries on the given date within the billing
		// quarter. For example, two entries of 01100 on one day give 2, which is flagged.
		return patient.getLeistungCountFromDate(Hzv.BW_IKK.gnr("01100"), context.billingQuartal, date) > 1;
	}
	
	/**
	 * Daily rule: flags a date carrying both contract 01101 and 0005.
	 */
	@Rule(gnr = "0005",
            name = "HzV IKK unvorhergesehene Inanspruchnahme II (01101) am Behandlungstag nicht neben der Zielauftragspauschale (0005) abrechenbar",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean unforeseenIIAndZielauftragSameDay(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("01101"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.BW_IKK.gnr("0005"), context.billingQuartal, date);
	}
	
	/**
	 * Daily rule: flags two or more 01101 on the same date, for review.
	 */
	@Rule(gnr = "01101",
            name = "HzV IKK unvorhergesehene Inanspruchnahme II (01101) nur in begründeten Ausnahmefällen öfter als ein Mal am Behandlungstag abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            daily = true,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean unforeseenIIRepeated(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.BW_IKK.gnr("01101"), context.billingQuartal, date) > 1;
	}
	
	/**
	 * Daily rule: removes 02300 when 02301 or 02302 is billed on the same date, unless a diagnosis
	 * starting D22 or T01 (with argument "G") exists. That diagnosis check covers the whole
	 * billing quarter, not just the date.
	 */
	@Rule(gnr = "02300",
            name = "HzV IKK kleinchirurgischer Eingriff I (02300) am Behandlungstag nicht neben anderen kleinchirurgischen Eingriffen (02301, 02302) abrechenbar, Ausnahme Behandlung von Nävuszellnävussyndrom (D22*), Versorgung mehrerer offener Wunden (T01*)",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean kleinchirurgieAndOthersSameDay(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("02300"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.BW_IKK.gnr("02301|02302"), context.billingQuartal, date) &&
				!patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
	}
	
	/**
	 * Daily rule: two or more 02300 on one date are flagged, unless the quarter has a D22 or T01
	 * diagnosis.
	 */
	@Rule(gnr = "02300",
            name = "HzV IKK kleinchirurgischer Eingriff I (02300) am Behandlungstag nicht mehrfach abrechenbar, Ausnahme Behandlung von Nävuszellnävussyndrom (D22*), Versorgung mehrerer offener Wunden (T01*)",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean kleinchirurgieIRepeated(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.BW_IKK.gnr("02300"), context.billingQuartal, date) > 1 &&
					!patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
	}
	
	/**
	 * Daily cap that ignores diagnoses: the combined count of 02300, 02301 and 02302 on one date
	 * above 5 is flagged. For example, three 02300 plus three 02301 give 6, which is flagged. With
	 * the D22/T01 exception present, this is the only limit among these rules that still applies.
	 */
	@Rule(gnr = "02300",
            name = "HzV IKK kleinchirurgische Eingriffe (02300, 02301, 02302) am Behandlungstag bei Behandlung von Nävuszellnävussyndrom (D22*) oder Versorgung mehrerer offener Wunden (T01*) zusammen nicht öfter als 5 Mal abrechenbar",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean kleinchirurgieTotalOverFive(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.BW_IKK.gnr("02300|02301|02302"), context.billingQuartal, date) > 5;
	}
	
	/**
	 * Daily rule for 02301 together with 02302 on one date, skipped when D22 or T01 is present.
	 * The pairing of 02300 with 02301 is handled by kleinchirurgieAndOthersSameDay.
	 */
	@Rule(gnr = "02301",
            name = "HzV IKK kleinchirurgischer Eingriff II (02301) am Behandlungstag nicht neben anderen kleinchirurgischen Eingriffen (02300, 02302) abrechenbar, Ausnahme Behandlung von Nävuszellnävussyndrom (D22*) oder Versorgung mehrerer offener Wunden (T01*)",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean kleinchirurgieIIWithIII(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("02301"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.BW_IKK.gnr("02302"), context.billingQuartal, date) &&
				!patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
	}
	
	/**
	 * Daily rule: two or more 02301 on one date, unless D22 or T01 is present in the quarter.
	 */
	@Rule(gnr = "02301",
            name = "HzV IKK kleinchirurgischer Eingriff II (02301) am Behandlungstag nicht mehrfach abrechenbar, Ausnahme Behandlung von Nävuszellnävussyndrom (D22*) oder Versorgung mehrerer offener Wunden (T01*)",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean kleinchirurgieIIRepeated(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.BW_IKK.gnr("02301"), context.billingQuartal, date) > 1 &&
					!patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
	}
	
	/**
	 * Daily rule: two or more 02302 on one date, unless D22 or T01 is present in the quarter.
	 */
	@Rule(gnr = "02302",
            name = "HzV IKK kleinchirurgischer Eingriff III (02302) am Behandlungstag nicht mehrfach abrechenbar, Ausnahme Behandlung von Nävuszellnävussyndrom (D22*), Versorgung mehrerer offener Wunden (T01*)",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean kleinchirurgieIIIRepeated(RuleContext context, Patient patient, Date date) {
		return patient.getLeistungCountFromDate(Hzv.BW_IKK.gnr("02302"), context.billingQuartal, date) > 1 &&
					!patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
	}
	
	/**
	 * Suggests 03240 when any geriatricDiagnoses prefix matches this quarter and fewer than two
	 * 03240 appear in the three prior quarters. No 03240 may be billed now, 0000 must be billed,
	 * and the age on the 0000 date must be over 69, that is 70 or older.
	 */
	@Rule(gnr = "03240",
			name = "HzV IKK hausärztlich geriatrisches Basisassesment (03240) möglich",
			action = ActionType.POTENTIAL,
			hzv = Hzv.BW_IKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean geriatricDiagnosesPossible(RuleContext context, Patient patient) {
		// The 0000 existence check sits before the getLeistung call, so getDatum is only read once
		// an entry is known to exist.
		return patient.hasDiagnoseBeginntMit(geriatricDiagnoses, context.billingQuartal) && 
				patient.getLeistungCount(Hzv.BW_IKK.gnr("03240"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) < 2 &&
				!patient.hasLeistung(Hzv.BW_IKK.gnr("03240"), context.billingQuartal) &&
				patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), context.billingQuartal) &&
				patient.getAlterAnTag(patient.getLeistung(Hzv.BW_IKK.gnr("0000"),1,context.billingQuartal).getDatum()) > 69;
	}
	
	/**
	 * Removes 03240 billed now when two or more were billed in VQ to VVVQ. This makes a third
	 * within four quarters the trigger. For example, prior counts 1 and now 1 pass, while prior 2
	 * and now 1 are flagged. The "< 2" in geriatricDiagnosesPossible uses the same limit.
	 */
	@Rule(gnr = "03240",
            name = "HzV IKK hausärztlich geriatrisches Basisassessment (03240) höchstens 2 Mal im Versichertenteilnahmejahr abrechenbar",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BW_IKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean geriatricOncePerYear(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("03240"), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.BW_IKK.gnr("03240"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) > 1;
	}
	
	/**
	 * Removes 03240 billed more than once within the billing quarter.
	 */
	@Rule(gnr = "03240",
            name = "HzV IKK hausärztlich geriatrisches Basisassessment (03240) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean geriatricOncePerCase(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.BW_IKK.gnr("03240"), context.billingQuartal) > 1;
	}
	
	/**
	 * Removes 33042 when billed more than twice in the quarter. Two entries pass and three are
	 * flagged.
	 */
	@Rule(gnr = "33042",
            name = "HzV IKK abdominelle Sonographie (33042) höchstens 2 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean sonographyTooOften(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.BW_IKK.gnr("33042"), context.billingQuartal) > 2;
	}
	
	/**
	 * Removes the bare form of the code passed as gnr when 0000 is billed this quarter. It has no
	 * hzv attribute, matching laborBilledOnKvSchein.
	 */
	@Rule(gnr = "01100|01101|01611|01711|01712|01713|01714|01715|01716|01717|01718|01719|01720|01723|01732|02300|02301|02302|03220|03221|03240|03360|03362|03321|33012|33042|89100A|89100B|89100R|89101A|89101B|89101R|89102A|89102B|89102R|89102V|89102W|89102X|89103A|89103B|89104A|89104B|89105A|89105B|89105R|89105V|89105W|89105X|89106A|89106B|89107A|89107B|89107R|89107V|89107W|89107X|89108A|89108B|89108R|89110A|89110B|89111|89112|89112Y|89113|89113A|89113B|89113V|89113W|89114|89115A|89115B|89115R|89115V|89115W|89115X|89116A|89116B|89116R|89117A|89117B|89118A|89118B|89119|89119R|89120|89120R|89120V|89120X|89121A|89121B|89121R|89122A|89122B|89122R|89122V|89122W|89122X|89123|89124A|89124B|89124R|89125A|89125B|89126A|89126B|89126V|89126W|89127A|89127B|89128A|89128B|89129A|89129B|89130V|89130W|89130X|89131A|89131B|89131R|89131Y|89132V|89132W|89132X|89133Y|89133V|89133W|89134V|89134W|89134X|89200A|89200B|89201A|89201B|89201R|89202A|89202B|89202R|89202V|89202W|89202X|89203A|89203B|89300A|89300B|89301A|89301B|89301V|89301W|89302|89302R|89303|89303R|89303Y|89400|89400R|89401A|89401B|89401V|89401W|89500A|89500B|89600A|89600B",
            name = "HzV IKK {gnr} bei HzV Patienten nicht auf KV-Schein abrechenbar",
            action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean kvScheinSubstituteNotOnKv(RuleContext context, Patient patient, String gnr) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), context.billingQuartal) && patient.hasLeistung(gnr, context.billingQuartal);
	}
	
	/**
	 * Removes 01711 billed more than once in the billing quarter.
	 */
	@Rule(gnr = "01711",
            name = "HzV IKK Kindervorsorgeuntersuchung U1 (01711) nur einmal bis 2. Lebenstag möglich",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean u1MoreThanOnce(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.BW_IKK.gnr("01711"), context.billingQuartal) > 1;
	}
	
	/**
	 * Daily rule: removes 01711 on a date when the age in days is above 2. Ages 0, 1 and 2 pass.
	 */
	@Rule(gnr = "01711",
            name = "HzV IKK Kindervorsorgeuntersuchung U1 (01711) nur bis 2. Lebenstag möglich",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean u1OutsideFirstTwoDays(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("01711"), context.billingQuartal, date) &&
				patient.getAlterInTage(date) > 2;
	}
	
	/**
	 * Suggests U2 for ages of 3 to 14 days inclusive, with 0000 billed now and no 01712 in AQ or
	 * VQ.
	 */
	@Rule(gnr = "01712",
            name = "HzV IKK Kindervorsorgeuntersuchung U2 (01712) am 3. bis 14. Lebenstag möglich",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BW_IKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean u2Possible(RuleContext context, Patient patient) {
		// The age is measured against the system clock when the rule runs, not against a billing
		// date. Rerunning the rule on a later day can change the result.
		Date date = new Date();
		return patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), context.billingQuartal) && 
				!patient.hasLeistung(Hzv.BW_IKK.gnr("01712"), Arrays.asList(context.billingQuartal,context.quartalMinus1)) &&
				patient.getAlterInTage(date) > 2 && patient.getAlterInTage(date) < 15;
	}
	
	/**
	 * Removes 01712 when it appears now and the count across AQ and VQ is more than 1.
	 */
	@Rule(gnr = "01712",
            name = "HzV IKK Kindervorsorgeuntersuchung U2 (01712) nur einmal zwischen 3. und 14. Lebenstag möglich",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BW_IKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean u2RepeatedInWindow(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("01712"), context.billingQuartal) && 
				patient.getLeistungCount(Hzv.BW_IKK.gnr("01712"), Arrays.asList(context.billingQuartal,context.quartalMinus1)) > 1;
	}
	
	/**
	 * Daily rule: 01712 on a date with an age below 3 or above 14 days is flagged, the same 3 to
	 * 14 range that u2Possible suggests.
	 */
	@Rule(gnr = "01712",
            name = "HzV IKK Kindervorsorgeuntersuchung U2 (01712) erst ab 3. Lebenstag und nur bis 14. Lebenstag möglich",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean u2WrongAge(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("01712"), context.billingQuartal, date) &&
				(patient.getAlterInTage(date) < 3 || patient.getAlterInTage(date) > 14);
	}
	
	/**
	 * Suggests U3 for ages of 15 to 49 days inclusive, with 0000 now and no 01713 in AQ or VQ.
	 */
	@Rule(gnr = "01713",
            name = "HZV IKK Kindervorsorgeuntersuchung U3 (01713) in der 3. bis 8. Lebenswoche möglich",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BW_IKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean u3Possible(RuleContext context, Patient patient) {
		// As in u2Possible, the age is taken from the current system date.
		Date date = new Date();
		return patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), context.billingQuartal) && 
				!patient.hasLeistung(Hzv.BW_IKK.gnr("01713"), Arrays.asList(context.billingQuartal,context.quartalMinus1)) &&
				patient.getAlterInTage(date) > 14 && patient.getAlterInTage(date) < 50;
	}
	
	/**
	 * Removes 01713 when it appears now and more than once across AQ and VQ.
	 */
	@Rule(gnr = "01713",
            name = "HzV IKK Kindervorsorgeuntersuchung U3 (01713) nur einmal bis 8. Lebenswoche möglich",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BW_IKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean u3RepeatedInWindow(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("01713"), context.billingQuartal) && 
				patient.getLeistungCount(Hzv.BW_IKK.gnr("01713"), Arrays.asList(context.billingQuartal,context.quartalMinus1)) > 1;
	}
	
	/**
	 * Daily rule: 01713 with an age below 15 or above 49 days is flagged, matching u3Possible's
	 * range.
	 */
	@Rule(gnr = "01713",
            name = "HzV IKK Kindervorsorgeuntersuchung U3 (01713) nur zwischen 3. und 8. Lebenswoche möglich",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean u3WrongAge(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("01713"), context.billingQuartal, date) &&
				(patient.getAlterInTage(date) < 15 || patient.getAlterInTage(date) > 49);
	}
	
	/**
	 * Suggests U4 for ages of 31 to 135 days inclusive, with no 01714 in AQ to VVQ. The age is
	 * taken from the current system date.
	 */
	@Rule(gnr = "01714",
            name = "HZV IKK Kindervorsorgeuntersuchung U4 (01714) im 2. bis 4.5 Lebensmonat möglich",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BW_IKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
	public static boolean u4Possible(RuleContext context, Patient patient) {
		Date date = new Date();
		return patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), context.billingQuartal) && 
				!patient.hasLeistung(Hzv.BW_IKK.gnr("01714"), Arrays.asList(context.billingQuartal,context.quartalMinus1,context.quartalMinus2)) &&
				patient.getAlterInTage(date) > 30 && patient.getAlterInTage(date) < 136;
	}
	
	/**
	 * Removes 01714 when it appears now and more than once across AQ, VQ and VVQ.
	 */
	@Rule(gnr = "01714",
            name = "HzV IKK Kindervorsorgeuntersuchung U4 (01714) nur einmal bis 4.5 Lebensmonat möglich",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BW_IKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
	public static boolean u4RepeatedInWindow(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("01714"), context.billingQuartal) && 
				patient.getLeistungCount(Hzv.BW_IKK.gnr("01714"), Arrays.asList(context.billingQuartal,context.quartalMinus1,context.quartalMinus2)) > 1;
	}
	
	/**
	 * Daily rule: 01714 with an age below 30 or above 136 days is flagged, so 30 to 136 passes,
	 * one day wider on each side than u4Possible.
	 */
	@Rule(gnr = "01714",
            name = "HzV IKK Kindervorsorgeuntersuchung U4 (01714) nur zwischen 2. und 4.5 Lebensmonat möglich",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean u4WrongAge(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("01714"), context.billingQuartal, date) &&
				(patient.getAlterInTage(date) < 30 || patient.getAlterInTage(date) > 136);
	}
	
	/**
	 * Suggests U5 for ages of 121 to 240 days inclusive, with no 01715 in AQ to VVQ, based on the
	 * current system date.
	 */
	@Rule(gnr = "01715",
            name = "HZV IKK Kindervorsorgeuntersuchung U5 (01715) im 5. bis 8. Lebensmonat möglich",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BW_IKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
	public static boolean u5Possible(RuleContext context, Patient patient) {
		Date date = new Date();
		return patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), context.billingQuartal) && 
				!patient.hasLeistung(Hzv.BW_IKK.gnr("01715"), Arrays.asList(context.billingQuartal,context.quartalMinus1,context.quartalMinus2)) &&
				patient.getAlterInTage(date) > 120 && patient.getAlterInTage(date) < 241;
	}
	
	/**
	 * Removes 01715 when it appears now and more than once across AQ, VQ and VVQ.
	 */
	@Rule(gnr = "01715",
            name = "HzV IKK Kindervorsorgeuntersuchung U5 (01715) nur einmal bis 8. Lebensmonat möglich",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BW_IKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
	public static boolean u5RepeatedInWindow(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("01715"), context.billingQuartal) && 
				patient.getLeistungCount(Hzv.BW_IKK.gnr("01715"), Arrays.asList(context.billingQuartal,context.quartalMinus1,context.quartalMinus2)) > 1;
	}
	
	/**
	 * Daily rule: 01715 with an age below 120 or above 241 days is flagged, so 120 to 241 passes.
	 */
	@Rule(gnr = "01715",
            name = "HzV IKK Kindervorsorgeuntersuchung U5 (01715) nur zwischen 5. und 8. Lebensmonat möglich",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean u5WrongAge(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("01715"), context.billingQuartal, date) &&
				(patient.getAlterInTage(date) < 120 || patient.getAlterInTage(date) > 241);
	}
	
	/**
	 * Suggests U6 for ages of 241 to 420 days inclusive, with no 01716 in the four quarters AQ to
	 * VVVQ.
	 */
	@Rule(gnr = "01716",
            name = "HZV IKK Kindervorsorgeuntersuchung U6 (01716) im 9. bis 14. Lebensmonat möglich",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BW_IKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean u6Possible(RuleContext context, Patient patient) {
		Date date = new Date();
		return patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), context.billingQuartal) && 
				!patient.hasLeistung(Hzv.BW_IKK.gnr("01716"), Arrays.asList(context.billingQuartal,context.quartalMinus1,context.quartalMinus2,context.quartalMinus3)) &&
				patient.getAlterInTage(date) > 240 && patient.getAlterInTage(date) < 421;
	}
	
	/**
	 * Removes 01716 when it appears now and more than once across the four quarters AQ to VVVQ.
	 */
	@Rule(gnr = "01716",
            name = "HzV IKK Kindervorsorgeuntersuchung U6 (01716) nur einmal bis 14. Lebensmonat möglich",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BW_IKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean u6RepeatedInWindow(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("01716"), context.billingQuartal) && 
				patient.getLeistungCount(Hzv.BW_IKK.gnr("01716"), Arrays.asList(context.billingQuartal,context.quartalMinus1,context.quartalMinus2,context.quartalMinus3)) > 1;
	}
	
	/**
	 * Daily rule: 01716 with an age below 241 or above 420 days is flagged, the same range
	 * u6Possible suggests.
	 */
	@Rule(gnr = "01716",
            name = "HzV IKK Kindervorsorgeuntersuchung U6 (01716) nur zwischen 9. und 14. Lebensmonat möglich",
            action = ActionType.ENTFERNEN,
            daily = true,
            hzv = Hzv.BW_IKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean u6WrongAge(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BW_IKK.gnr("01716"), context.billingQuartal, date) &&
				(patient.getAlterInTage(date) < 241 || patient.getAlterInTage(date) > 420);
	}
	
	/**
	 * Suggests bare 01480 when none appears in the Quartal.getBisVorjahr window and the patient is
	 * over 13 (14 or older) on the current system date. It is the only rule here that receives and
	 * changes an Action.
	 */
	@Rule(gnr = "01480",
            name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich",
            action = ActionType.POTENTIAL)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean organDonationCounselingBiennial(RuleContext context, Patient patient, Action action) {
		// Returns false at once for a patient that the context treats as an HzV patient in the
		// billing quarter.
		if (context.isHzvPatientInBillingQuartal(patient))
			return false;
		// A contract 0000 must exist, because the next line builds the APK from it.
		if (!patient.hasLeistung(Hzv.BW_IKK.gnr("0000"), context.billingQuartal))
			return false;
		// The APK is attached to the action before the final check. It stays set even when the
		// method then returns false.
		action.setAPK(new APK(patient.getLeistung(Hzv.BW_IKK.gnr("0000"),1,context.billingQuartal)));
		// The look-back uses the bare code, so only 01480 entries without the contract mapping
		// suppress the suggestion.
		return !patient.hasLeistung("01480", Quartal.getBisVorjahr(context.billingQuartal)) &&
				patient.getAlterAnTag(new Date()) > 13;
	}
}
