/*
 * Care-number rules for the Brandenburg KV, using 95051 for three AOK Nordost IKs and 95001/95002
 * for a long BKK IK list. The missing-number rules propose the code when it appears in one of the
 * three previous quarters and the billing quarter has a 0300-prefixed service but no care number.
 * The conflict rules flag the billing-quarter code when its LANR differs from the nearest earlier
 * one. The potential rule marks AOK patients seen ambulant in all four quarters without any 95051.
 */
package com.bellano.kvdt.optimizer.rules.sondervertraegebrandenburg;

import com.bellano.kvdt.importer.ContainerType;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.LeistungPredicates;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

@Rules(RuleCategory.SONDERVERTRAEGE)
public class CareNumberRules {

	@RulePrerequisite
	public static boolean isBrandenburgRegion(RuleContext context) {
		return context.isKv("Brandenburg");
	}

	@Rule(name = "HzV AOK Nordost eingeschriebene Patienten ohne Betreuungsziffer im aktuellen Quartal", action = ActionType.NACHTRAGEN, gnr = "95051")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean aokNordostCareNumberMissing(RuleContext context, Patient patient) {
		// This AOK Nordost IK list is repeated literally in the conflict and potential rules, so
		// any change must be made in all three places.
		if (patient.hasIk("100395611|100696012|109519005")) {
			// Betreuungsziffer in einem der drei Vorquartale
			if (patient.hasLeistung("95051", context.quartalMinus3) || patient.hasLeistung("95051", context.quartalMinus2)
					|| patient.hasLeistung("95051", context.quartalMinus1)) {
				// Aktuelles Quartal wird gemeldet, aber keine Betreuungsziffer
				return patient.hasLeistungBeginntMit("0300", context.billingQuartal) && !patient.hasLeistung("95051", context.billingQuartal);
			}
		}
		// Reached for other insurers and for AOK patients with no 95051 in any of the three
		// previous quarters.
		return false;
	}
	

	@Rule(name = "HzV AOK Nordost Betreuungsziffer durch aktuellen Arzt nur möglich, wenn Patient schriftlich seinen Hausarztwechsel erklärt hat", action = ActionType.ENTFERNEN, gnr = "95051")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean aokNordostCareNumberConflict(RuleContext context, Patient patient) {
		// Example: if LANR A billed 95051 now and LANR B billed it last quarter, the result is
		// true. If it is A in both quarters, the result is false. With no earlier 95051 at all,
		// otherLanr stays null and the rule is false.
		if (patient.hasIk("100395611|100696012|109519005") && patient.hasLeistung("95051", context.billingQuartal)) {
			// AOK Kranken-Ik mit Betreuungsziffer im aktuellen Quartal
			String lanr = patient.getAPK(false, context.billingQuartal, 1L, LeistungPredicates.gnrIn("95051")).getLanr();
			String otherLanr = null;
			// Nearest quarter first: the else-if chain stops at the first earlier quarter that has
			// 95051, so older quarters are ignored once one matches.
			if (patient.hasLeistung("95051", context.quartalMinus1)) {
				otherLanr = patient.getAPK(false, context.quartalMinus1, 1L, LeistungPredicates.gnrIn("95051")).getLanr();
			} else if (patient.hasLeistung("95051", context.quartalMinus2)) {
				otherLanr = patient.getAPK(false, context.quartalMinus2, 1L, LeistungPredicates.gnrIn("95051")).getLanr();
			} else if (patient.hasLeistung("95051", context.quartalMinus3)) {
				otherLanr = patient.getAPK(false, context.quartalMinus3, 1L, LeistungPredicates.gnrIn("95051")).getLanr();
			}
			// Wenn Lanr des aktuellen Ziffernerhebers ungleich LANR des Ziffernerhebers der letzten Quartale ist, könnte gefehlter Hausarztwechsel
			// vorliegen
			return otherLanr != null && !otherLanr.equals(lanr);
		}
		return false;
	}

	@Rule(name = "HzV BKK eingeschriebene Patienten ohne Betreuungsziffer im aktuellen Quartal", action = ActionType.NACHTRAGEN, gnr = "95002")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean bkkCareNumberMissing(RuleContext context, Patient patient) {
		// Unlike the AOK rules, this rule exits early when the IK does not match. The same BKK
		// list is repeated literally in bkkCareNumberConflict and must be kept in step.
		if (!patient.hasIk("103121013|108534160|109938503|103725342|102122660|103525909|106229304|107536171|108833355|108591499|104626889|105530422|"
				+ "101532301|103524101|104626903|105330157|104424794|106431572|107835333|103525567|105928809|104224634|103724294|103724249|"
				+ "109139915|104125509|102429648|102122557|109033393|103121137|107036370|103724272|104424830|107835071|107835743|104124597|"
				+ "105530364|103725547|105530331|105830539|105330431|108633433|108833674|106331593|108934142|105830517|108036145|107923192|"
				+ "103726081|106020600|105230076|103725364|102120076|106431652|101520181|105723301|101931440|107532042|102131240|101922757|"
				+ "108035576|101320043|107531187|108433099|109132678|102031410|108632900|103526615|107832012|109723913|104229606|106432038|"
				+ "108031424|103524407|105530126|107836243|105734543|108036577|106329566|109034270|108036123|100820488|101523446|108030775|"
				+ "108029306|101520078|104526376|107829563|103523440")){
			return false;
		}
		// 95001/95002 in einem der drei Vorquartale
		if (patient.hasLeistung("95001", context.quartalMinus3) || patient.hasLeistung("95001", context.quartalMinus2)
				|| patient.hasLeistung("95001", context.quartalMinus1) || patient.hasLeistung("95002", context.quartalMinus3)
				|| patient.hasLeistung("95002", context.quartalMinus2) || patient.hasLeistung("95002", context.quartalMinus1)) {
			// Aktuelles Quartal wird gemeldet, aber keine Betreuungsziffer
			return patient.hasLeistungBeginntMit("0300", context.billingQuartal) && !patient.hasLeistung("95002", context.billingQuartal);
		}
		// Reached when neither 95001 nor 95002 was billed in any of the three previous quarters.
		return false;
	}
	
	@Rule(name = "HzV BKK Betreuungsziffer durch aktuellen Arzt nur möglich, wenn Patient schriftlich seinen Hausarztwechsel erklärt hat", action = ActionType.ENTFERNEN, gnr = "95002")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean bkkCareNumberConflict(RuleContext context, Patient patient) {
		if (!patient.hasIk("103121013|108534160|109938503|103725342|102122660|103525909|106229304|107536171|108833355|108591499|104626889|105530422|"
				+ "101532301|103524101|104626903|105330157|104424794|106431572|107835333|103525567|105928809|104224634|103724294|103724249|"
				+ "109139915|104125509|102429648|102122557|109033393|103121137|107036370|103724272|104424830|107835071|107835743|104124597|"
				+ "105530364|103725547|105530331|105830539|105330431|108633433|108833674|106331593|108934142|105830517|108036145|107923192|"
				+ "103726081|106020600|105230076|103725364|102120076|106431652|101520181|105723301|101931440|107532042|102131240|101922757|"
				+ "108035576|101320043|107531187|108433099|109132678|102031410|108632900|103526615|107832012|109723913|104229606|106432038|"
				+ "108031424|103524407|105530126|107836243|105734543|108036577|106329566|109034270|108036123|100820488|101523446|108030775|"
				+ "108029306|101520078|104526376|107829563|103523440")){
			return false;
		}
		if (patient.hasLeistung("95002", context.billingQuartal)) {
			// BKK-Ik mit Betreuungsziffer im aktuellen Quartal
			String lanr = patient.getAPK(false, context.billingQuartal, 1L, LeistungPredicates.gnrIn("95002")).getLanr();
			// Stays null when none of the three previous quarters has 95001 or 95002, which makes
			// the rule false.
			String otherLanr = null;
			// Previous quarters accept either 95001 or 95002 and are searched newest first, while
			// the billing quarter is matched on 95002 alone.
			if (patient.hasLeistung("95001|95002", context.quartalMinus1)) {
				otherLanr = patient.getAPK(false, context.quartalMinus1, 1L, LeistungPredicates.gnrIn("95001|95002")).getLanr();
			} else if (patient.hasLeistung("95001|95002", context.quartalMinus2)) {
				otherLanr = patient.getAPK(false, context.quartalMinus2, 1L, LeistungPredicates.gnrIn("95001|95002")).getLanr();
			} else if (patient.hasLeistung("95001|95002", context.quartalMinus3)) {
				otherLanr = patient.getAPK(false, context.quartalMinus3, 1L, LeistungPredicates.gnrIn("95001|95002")).getLanr();
			}
			// Wenn Lanr des aktuellen Ziffernerhebers ungleich LANR des Ziffernerhebers der letzten Quartale ist, könnte gefehlter Hausarztwechsel
			// vorliegen
			return otherLanr != null && !otherLanr.equals(lanr);
		}
		return false;
	}

	@Rule(name = "HzV AOK Nordost möglich", action = ActionType.POTENTIAL, gnr = "95051", apk = ApkModus.HAUSARZT)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean aokNordostPotential(RuleContext context, Patient patient) {
		// für AOK Nordost möglich?
		if (!patient.hasIk("100395611|100696012|109519005")) {
			return false;
		}
		// Prüfen ob letzte vier Quartale arztbesuche waren
		if (patient.hasScheinArt(ContainerType.AMBULANT, context.quartalMinus3) && patient.hasScheinArt(ContainerType.AMBULANT, context.quartalMinus2)
				&& patient.hasScheinArt(ContainerType.AMBULANT, context.quartalMinus1)
				&& patient.hasScheinArt(ContainerType.AMBULANT, context.billingQuartal)) {
			// Runs only once ambulant Scheine exist in all four quarters. The patient then also
			// needs a Schein in the billing quarter and no 95051 in any of the four quarters. For
			// example, ambulant Scheine throughout but 95051 two quarters back gives false.
			return patient.hasScheinInQuartal(context.billingQuartal) && !patient.hasLeistung("95051", context.quartalMinus3)
					&& !patient.hasLeistung("95051", context.quartalMinus2) && !patient.hasLeistung("95051", context.quartalMinus1)
					&& !patient.hasLeistung("95051", context.billingQuartal);
		}
		// Also reached when any one of the four quarters lacks an ambulant Schein, so a single gap
		// fails the rule.
		return false;
	}

}
