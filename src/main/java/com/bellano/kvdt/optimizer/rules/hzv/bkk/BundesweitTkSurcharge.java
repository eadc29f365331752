/*
 * Adds surcharge codes for patients in the nationwide TK HzV contract, built like the LKK rules.
 * One prerequisite checks the KV, and the other requires an IK from tkIks, HzV status and the
 * BUNDESWEIT_TK contract. The Z3 rule proposes the VERAH surcharge whenever the contract's 0003
 * service is billed in the billing quarter. The Z1 rule marks for checking those patients who
 * already have Z1 in that quarter. Neither rule writes to the Action it receives.
 */
package com.bellano.kvdt.optimizer.rules.hzv.bkk;

import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;

@Rules(RuleCategory.ZUSCHLAG_HZV)
public class BundesweitTkSurcharge {

	/**
	 * IK list in the same pipe-separated form as the LKK list and passed whole to hasIk. The split
	 * across concatenated literals only keeps lines short, since the result is one string.
	 */
	private static final String tkIks = "100171007|100175502|100177504|100186801|100189405|100571001|100575506|100577508|100586805|100589409|"
			+ "100971005|100975500|100977502|100986809|100989403|101300130|101302655|101371001|101375506|101377508|101386805|101389409|101520363|"
			+ "101520900|101570104|101571003|101575508|101575519|101576598|101576623|101577500|101578603|101586807|101589310|101589401|101771005|"
			+ "101775500|101777502|101786809|101789403|102171012|102171023|102171432|102171864|102400510|102800499|103071002|103075507|103077509|"
			+ "103086806|103089400|103170002|103471006|103475501|103477503|103486800|103489404|104071004|104075509|104077501|104086808|104089402|"
			+ "104621748|104625695|105071007|105075502|105077504|105086801|105089405|105171008|105175503|105177505|105186802|105189406|106271001|"
			+ "106275506|106277508|106286805|106289409|106371002|106375507|106377509|106386806|106389400|106471003|106475508|106477500|106486807|"
			+ "106489401|106571004|106575509|106577501|106586808|106589402|106771006|106775501|106777503|106786800|106789404|107271003|107275508|"
			+ "107277500|107286807|107289401|107371004|107375509|107377501|107386808|107389402|107871009|107875504|107877506|107886803|107889407|"
			+ "108071003|108075508|108077500|108086807|108089401|108371006|108375501|108377013|108377503|108386800|108389404|108429333|108429344|"
			+ "108429355|108429366|108432429|108433135|108433146|108433157|108433168|108433179|108433692|108434329|108434363|108537276|108734300|"
			+ "108734333|109023665|109371008|109375503|109377505|109386802|109389406|109530885|109530896|109530998|109571000|109575505|109577006|"
			+ "109577507|109586804|109589408|109720750|109771002|109775507|109777509|109786806|109789400";

	@RulePrerequisite
	public static boolean isBundesweitRegion(RuleContext context) {
		// Passes only when the context's KV is Bayern, the same test the LKK class uses.
		return context.isKv("Bayern");
	}

	@RulePrerequisite
	public static boolean isTkInsured(RuleContext context, Patient patient) {
		return patient.hasIk(tkIks) && context.isHzvPatient(patient) && patient.hasHzvVertrag(Hzv.BUNDESWEIT_TK);
	}

	@Rule(name = "HzV TK VERAH-Zuschlag Z3", action = ActionType.NACHTRAGEN, gnr = "Z3", hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean tkVerahSurcharge(RuleContext context, Patient patient, Action action) {
		// True whenever 0003 is billed in the billing quarter. Unlike the LKK VERAH rule, insured
		// type is not looked at, and no count or potential is set on the action.
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0003"), context.billingQuartal);
	}

	@Rule(name = "HzV TK Innovationszuschlag Z1 bei Erfüllung von mind. 4 Infrastrukturausstattungen möglich", action = ActionType.UEBERPRUEFEN, gnr = "Z1", hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean tkInnovationSurcharge(RuleContext context, Patient patient, Action action) {
		// Matches on Z1 already being billed in the billing quarter, so the UEBERPRUEFEN action
		// points at existing Z1 entries rather than suggesting new ones.
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("Z1"), context.billingQuartal);
	}

}
