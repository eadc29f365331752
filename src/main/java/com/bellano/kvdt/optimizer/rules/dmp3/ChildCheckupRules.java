/*
 * Decides, for one patient in the billing quarter, which billing items to check, remove, add or
 * suggest. It does this through static boolean predicates, each tagged with @Rule metadata (action
 * type, GNR, and for some daily evaluation or an APK mode) and a @RuleRequirement quarter scope.
 * Every predicate reads the Patient only through query calls: billed services, diagnoses, IK and
 * age on a date. These are keyed by ctx.billingQuartal or by the range Quartal.getBisVorjahr
 * returns for it. No rule assigns a field or calls another rule, so their order does not matter.
 * The only state held in the class is the three constant IK lists, each read by the
 * possible-check-up rules of one payer.
 */
package com.bellano.kvdt.optimizer.rules.dmp3;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Date;

/**
 * Holds the cataract OP and lens-cost checks, plus one NACHTRAGEN rule for each hygiene surcharge
 * from 31020 to 31082. Each surcharge rule looks at a single day. It fires when one of the base
 * codes named in its rule text is billed that day and the surcharge itself is not.
 *
 * Vorsorge rules for the U10, U11 and J2 check-ups. The AOK Plus and TK lists share the 9230x
 * GNRs, and the Knappschaft list uses 811xx. Each check-up has three kinds of rule: a billed GNR
 * without the confirmed Z00 diagnosis, a check-up that could still be billed, and a GNR billed
 * more than once.
 */
@Rules(RuleCategory.PAUSCHALEN)
public class ChildCheckupRules
{
	/**
	 * Pipe-joined IK list handed unchanged to patient.hasIk by the AOK Plus U10, U11 and J2
	 * possible rules; adding an IK here widens only those three rules.
	 */
	private static final String AOK_PLUS_IKS = "105998018|105810615|106098317|106198615|107299005|107799614|107999013|108299314";
	/**
	 * Pipe-joined IK list read only by the TK U10, U11 and J2 possible rules; the Z00 and
	 * repeated-billing rules for 92302 to 92304 never consult it.
	 */
	private static final String TK_IKS = "101576623|100177504|100577508|100977502|101300130|101302655|101377508|101575519|101576020|101576086|101576111|101576188|101576645|101576656|101576667|101577500|101578603|101588821|101588843|101589310|101777502|103077509|103477503|104077501|105077504|105177505|106277508|106377509|106477500|106577501|106777503|107277500|107377501|107877506|108077500|108377013|108377503|109377505|109577006|109577507|109777509";
	/**
	 * Pipe-joined IK list read only by the Knappschaft possible rules for 81102, 81120 and 81121;
	 * the Knappschaft Z00 and repeat checks do not test the IK.
	 */
	private static final String KNAPPSCHAFT_IKS = "103505006|109906402|109906435|109919500|109990553|109919511|109905003|100105006|100705002|101005007|101305000|101505002|102105000|103105002|104405007|105505001|106005008|106205000|106305001|106405002|106505003|106905007|107405004|107705007|107805008|108005002|108405006|109305007|109505009|109705001|109990508|109906914";


	/**
	 * Marked as a prerequisite and depends on the context alone, not on any patient, so it gives
	 * the same answer for every patient in one run.
	 */
	@RulePrerequisite
	public static boolean isInSachsen(RuleContext ctx)
	{
		// The region is matched by the literal "Sachsen" passed to ctx.isKv; changing that text
		// changes which KV makes this prerequisite true.
		return ctx.isKv("Sachsen");
	}

	/**
	 * Patient-level prerequisite built from two context queries: it is true only when
	 * isHzvPatientInBillingQuartal reports true and isHzvPatient reports false for the same
	 * patient.
	 */
	@RulePrerequisite
	public static boolean isPatientEligible(RuleContext ctx, Patient patient)
	{
		return ctx.isHzvPatientInBillingQuartal(patient) && !ctx.isHzvPatient(patient);
	}

	/**
	 * Daily check run with the gnr the caller passes in and the given day. A day carrying 31331
	 * but no 99101 returns true, and 99101 on a different day of the quarter does not change that,
	 * because both lookups use the same date.
	 */
	@Rule(
		name = "Katarakt OP ohne Kosten für Linse.",
		action = ActionType.UEBERPRUEFEN,
		gnr = "31350|31351|31331|31332|31333",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean kataraktWithoutLensCost(RuleContext ctx, Patient patient, String gnr, Date day)
	{
		// The gnr argument, not a fixed code, is looked up first; 99101 is then tested on the same
		// quarter and day, so both conditions refer to one treatment day.
		return patient.hasLeistung(gnr, ctx.billingQuartal, day)
			&& !patient.hasLeistung("99101", ctx.billingQuartal, day);
	}

	/**
	 * Mirror of the cataract check from the lens-cost side. It returns true for a day with 99101
	 * and none of the five OP codes that kataraktWithoutLensCost lists. A day that has both sets
	 * makes neither rule fire.
	 */
	@Rule(name = "Kosten für Linse ohne Katarakt OP.",
		action = ActionType.UEBERPRUEFEN,
		gnr = "99101",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean lensCostWithoutCataract(RuleContext ctx, Patient patient, String gnr, Date day)
	{
		// The OP codes here are the same pipe-joined string as in the gnr attribute of
		// kataraktWithoutLensCost; the two lists must be changed together or the pair stops being
		// symmetric.
		return patient.hasLeistung("99101", ctx.billingQuartal, day)
			&& !patient.hasLeistung("31350|31351|31331|31332|31333", ctx.billingQuartal, day);
	}

	/**
	 * Quarter-wide limit with no day parameter, so every 99101 in the billing quarter counts
	 * toward one total regardless of which day it was billed.
	 */
	@Rule(name = "Sachkosten Katarakt OP (99101) nur zwei Mal im Behandlungsfall abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "99101")
	@RuleRequirement(Quartale.AQ)
	public static boolean cataractLensBillingLimit(RuleContext ctx, Patient patient, String gnr)
	{
		// Strictly greater than 2: a count of 2 returns false and a count of 3 returns true, so
		// two lens-cost entries per quarter pass and the third triggers removal.
		return patient.getLeistungCount("99101", ctx.billingQuartal) > 2;
	}

	/**
	 * Checks the surcharge first, so a day that already carries 31020 returns false without
	 * looking at 31271. A day with 31271 only returns true, a day with 31271 and 31020 returns
	 * false, and a day with neither returns false.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31271 (31020)",
		action = ActionType.NACHTRAGEN,
		gnr = "31020",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31020(RuleContext ctx, Patient patient, Date date)
	{
		// This early exit is the same in every surcharge rule below: the surcharge code in the if
		// must equal the rule's gnr attribute, or the rule keeps asking to add a code that is
		// already there.
		if(patient.hasLeistung("31020", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31271", ctx.billingQuartal, date);

	}

	/**
	 * The method returns a boolean, so a day with 31342 billed twice gives the same single true
	 * result as a day with it once; this check never asks for two surcharges.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31342 (31021)",
		action = ActionType.NACHTRAGEN,
		gnr = "31021",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31021(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31021", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31342", ctx.billingQuartal, date);

	}

	/**
	 * The three base codes are joined into one pipe-separated string, the same form the gnr
	 * attributes use. A day with only 31373 and no 31022 is enough to return true.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31371, 31372 und 31373 (31022)",
		action = ActionType.NACHTRAGEN,
		gnr = "31022",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31022(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31022", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31371|31372|31373", ctx.billingQuartal, date);

	}

	/**
	 * The date parameter scopes both lookups to one day. A 31023 billed on another day of the
	 * quarter therefore does not stop a true result for a day with 31101 and no 31023.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31101 (31023)",
		action = ActionType.NACHTRAGEN,
		gnr = "31023",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31023(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31023", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31101", ctx.billingQuartal, date);

	}

	/**
	 * Each surcharge rule checks only its own code. A day with both 31101 and 31102 is handled by
	 * this rule and the 31023 rule independently, and can give two true results.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31102 (31024)",
		action = ActionType.NACHTRAGEN,
		gnr = "31024",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31024(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31024", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31102", ctx.billingQuartal, date);

	}

	/**
	 * Base code 31341 against surcharge 31025. Billing 31025 on that day is the only way to turn a
	 * true result false while 31341 stays billed.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31341 (31025)",
		action = ActionType.NACHTRAGEN,
		gnr = "31025",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31025(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31025", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31341", ctx.billingQuartal, date);

	}

	/**
	 * Returns true on a day with 31301 and no 31026. Removing 31301 from that day also ends the
	 * result, because the final lookup then fails.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31301 (31026)",
		action = ActionType.NACHTRAGEN,
		gnr = "31026",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31026(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31026", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31301", ctx.billingQuartal, date);

	}

	/**
	 * Either 31231 or 31242 on the day qualifies. A day with both still yields one true result,
	 * since the rule can only ask for 31027 once per evaluation.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31231 und 31242 (31027)",
		action = ActionType.NACHTRAGEN,
		gnr = "31027",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31027(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31027", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31231|31242", ctx.billingQuartal, date);

	}

	/**
	 * Single base code 31171. A day with 31171 and 31028 returns false at the first check, before
	 * 31171 is looked up.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31171 (31028)",
		action = ActionType.NACHTRAGEN,
		gnr = "31028",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31028(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31028", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31171", ctx.billingQuartal, date);

	}

	/**
	 * Base code 31103 for surcharge 31029. As in every rule of this group, the quarter passed is
	 * ctx.billingQuartal, so services from earlier quarters never count.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31103 (31029)",
		action = ActionType.NACHTRAGEN,
		gnr = "31029",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31029(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31029", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31103", ctx.billingQuartal, date);

	}

	/**
	 * Returns true for a day with 31121 and no 31030. The same day may also be picked up by 31031
	 * only if 31122 or 31302 is billed there too.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31121 (31030)",
		action = ActionType.NACHTRAGEN,
		gnr = "31030",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31030(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31030", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31121", ctx.billingQuartal, date);

	}

	/**
	 * Two base codes, 31122 and 31302, share surcharge 31031. A day with 31302 alone and no 31031
	 * returns true.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31122 und 31302 (31031)",
		action = ActionType.NACHTRAGEN,
		gnr = "31031",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31031(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31031", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31122|31302", ctx.billingQuartal, date);

	}

	/**
	 * Single base code 31281 for surcharge 31032. A day that has 31282 instead falls to the 31045
	 * rule, not to this one.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31281 (31032)",
		action = ActionType.NACHTRAGEN,
		gnr = "31032",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31032(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31032", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31281", ctx.billingQuartal, date);

	}

	/**
	 * Base code 31232 against surcharge 31033. A day with 31231 but not 31232 is not seen here; it
	 * is handled by the 31027 rule.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31232 (31033)",
		action = ActionType.NACHTRAGEN,
		gnr = "31033",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31033(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31033", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31232", ctx.billingQuartal, date);

	}

	/**
	 * Three base codes, 31211, 31221 and 31321, share surcharge 31034. A day with 31221 and no
	 * 31034 returns true.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31211, 31221 und 31321 (31034)",
		action = ActionType.NACHTRAGEN,
		gnr = "31034",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31034(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31034", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31211|31221|31321", ctx.billingQuartal, date);

	}

	/**
	 * Single base code 31096 for surcharge 31035. A day with 31097 instead is handled by the 31036
	 * rule.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31096 (31035)",
		action = ActionType.NACHTRAGEN,
		gnr = "31035",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31035(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31035", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31096", ctx.billingQuartal, date);

	}

	/**
	 * Two base codes, 31097 and 31364, share surcharge 31036. The gnr attribute holds the
	 * surcharge 31036, which is also the code tested in the early exit below.
	 */
	@Rule(
		name =
			"31036 Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31097 und 31364 (31036)",
		action = ActionType.NACHTRAGEN,
		gnr = "31036",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31036(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31036", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31097|31364", ctx.billingQuartal, date);

	}

	/**
	 * Base code 31141 for surcharge 31037. The neighbouring codes 31142 and 31143 map to the 31045
	 * and 31049 rules instead.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31141 (31037)",
		action = ActionType.NACHTRAGEN,
		gnr = "31037",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31037(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31037", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31141", ctx.billingQuartal, date);

	}

	/**
	 * Single base code 31131 against surcharge 31038. A day with 31131 and 31038 both present
	 * returns false.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31131 (31038)",
		action = ActionType.NACHTRAGEN,
		gnr = "31038",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31038(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31038", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31131", ctx.billingQuartal, date);

	}

	/**
	 * Two base codes, 31132 and 31362, share surcharge 31039. A day with 31362 and no 31039
	 * returns true even when 31132 is absent.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31132 und 31362 (31039)",
		action = ActionType.NACHTRAGEN,
		gnr = "31039",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31039(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31039", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31132|31362", ctx.billingQuartal, date);

	}

	/**
	 * Three base codes, 31111, 31201 and 31311, share surcharge 31040. A day with 31311 alone and
	 * no 31040 returns true.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31111, 31201 und 31311 (31040)",
		action = ActionType.NACHTRAGEN,
		gnr = "31040",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31040(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31040", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31111|31201|31311", ctx.billingQuartal, date);

	}

	/**
	 * Single base code 31104 for surcharge 31041. Like every rule in this group, it takes no gnr
	 * parameter, so the codes live only in the annotation and body.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31104 (31041)",
		action = ActionType.NACHTRAGEN,
		gnr = "31041",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31041(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31041", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31104", ctx.billingQuartal, date);

	}

	/**
	 * Four base codes, 31112, 31222, 31272 and 31322, share surcharge 31042. A day with 31272 and
	 * no 31042 returns true. Adding 31042 makes the first check return false before 31272 is
	 * looked up.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31112, 31222, 31272 und 31322 (31042)",
		action = ActionType.NACHTRAGEN,
		gnr = "31042",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31042(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31042", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31112|31222|31272|31322", ctx.billingQuartal, date);

	}

	/**
	 * 31331 is in this base list and in the cataract OP list. A day with 31331, no 31043 and no
	 * 99101 is flagged both here and by kataraktWithoutLensCost.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31251 und 31331 (31043)",
		action = ActionType.NACHTRAGEN,
		gnr = "31043",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31043(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31043", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31251|31331", ctx.billingQuartal, date);

	}

	/**
	 * Two base codes, 31113 and 31273, share surcharge 31044. A day with 31113 and no 31044
	 * returns true.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31113 und 31273 (31044)",
		action = ActionType.NACHTRAGEN,
		gnr = "31044",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31044(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31044", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31113|31273", ctx.billingQuartal, date);

	}

	/**
	 * Three base codes, 31142, 31282 and 31292, share surcharge 31045. A day with 31292 alone and
	 * no 31045 returns true.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31142, 31282 und 31292 (31045)",
		action = ActionType.NACHTRAGEN,
		gnr = "31045",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31045(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31045", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31142|31282|31292", ctx.billingQuartal, date);

	}

	/**
	 * Single base code 31213 for surcharge 31046. A day with 31212 instead belongs to the 31048
	 * rule.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31213 (31046)",
		action = ActionType.NACHTRAGEN,
		gnr = "31046",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31046(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31046", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31213", ctx.billingQuartal, date);

	}

	/**
	 * Two base codes, 31114 and 31324, share surcharge 31047. A day with 31324 and no 31047
	 * returns true.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31114 und 31324 (31047)",
		action = ActionType.NACHTRAGEN,
		gnr = "31047",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31047(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31047", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31114|31324", ctx.billingQuartal, date);

	}

	/**
	 * Five base codes share surcharge 31048. A day billing 31152 and 31252 together and no 31048
	 * returns true once, not once per base code.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31152, 31172, 31202, 31212 und 31252 (31048)",
		action = ActionType.NACHTRAGEN,
		gnr = "31048",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31048(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31048", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31152|31172|31202|31212|31252", ctx.billingQuartal, date);

	}

	/**
	 * Seven base codes share surcharge 31049. Any one of them, for example 31263, on a day without
	 * 31049 is enough for true.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31123, 31133, 31143, 31243, 31263, 31283 und 31293 (31049)",
		action = ActionType.NACHTRAGEN,
		gnr = "31049",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31049(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31049", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31123|31133|31143|31243|31263|31283|31293", ctx.billingQuartal, date);

	}

	/**
	 * Single base code 31105 for surcharge 31050. A day with 31105 and 31050 already billed
	 * returns false at the first check.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31105 (31050)",
		action = ActionType.NACHTRAGEN,
		gnr = "31050",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31050(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31050", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31105", ctx.billingQuartal, date);

	}

	/**
	 * 31332 is both a base code here and a cataract OP code. A day with 31332, no 31051 and no
	 * 99101 gives a true result in this rule and in kataraktWithoutLensCost.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31312, 31319 und 31332 (31051)",
		action = ActionType.NACHTRAGEN,
		gnr = "31051",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31051(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31051", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31312|31319|31332", ctx.billingQuartal, date);

	}

	/**
	 * Two base codes, 31233 and 31323, share surcharge 31052. A day with 31323 alone and no 31052
	 * returns true.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31233 und 31323 (31052)",
		action = ActionType.NACHTRAGEN,
		gnr = "31052",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31052(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31052", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31233|31323", ctx.billingQuartal, date);

	}

	/**
	 * Seven base codes share surcharge 31053. A day with 31294 and no 31053 returns true. A day
	 * with 31293 instead falls to the 31049 rule.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31124, 31134, 31144, 31244, 31274, 31284 und 31294 (31053)",
		action = ActionType.NACHTRAGEN,
		gnr = "31053",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31053(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31053", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31124|31134|31144|31244|31274|31284|31294", ctx.billingQuartal, date);

	}

	/**
	 * Single base code 31125 for surcharge 31054. A day with 31125 but also 31054 returns false.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31125 (31054)",
		action = ActionType.NACHTRAGEN,
		gnr = "31054",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31054(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31054", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31125", ctx.billingQuartal, date);

	}

	/**
	 * Single base code 31223 for surcharge 31055. A day with 31222 instead is handled by the 31042
	 * rule.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31223 (31055)",
		action = ActionType.NACHTRAGEN,
		gnr = "31055",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31055(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31055", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31223", ctx.billingQuartal, date);

	}

	/**
	 * 31333 appears in this base list and in the cataract OP list. A day with 31333 and neither
	 * 31056 nor 99101 is flagged both here and by kataraktWithoutLensCost.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31153, 31173, 31303 und 31333 (31056)",
		action = ActionType.NACHTRAGEN,
		gnr = "31056",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31056(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31056", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31153|31173|31303|31333", ctx.billingQuartal, date);

	}

	/**
	 * Two base codes, 31174 and 31234, share surcharge 31057. A day with 31234 and no 31057
	 * returns true.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31174 und 31234 (31057)",
		action = ActionType.NACHTRAGEN,
		gnr = "31057",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31057(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31057", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31174|31234", ctx.billingQuartal, date);

	}

	/**
	 * Single base code 31191 for surcharge 31058. A day with 31192 instead belongs to the 31059
	 * rule.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31191 (31058)",
		action = ActionType.NACHTRAGEN,
		gnr = "31058",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31058(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31058", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31191", ctx.billingQuartal, date);

	}

	/**
	 * Single base code 31192 for surcharge 31059. A day with 31191 and 31192 both billed is
	 * flagged by this rule and the 31058 rule separately.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31192 (31059)",
		action = ActionType.NACHTRAGEN,
		gnr = "31059",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31059(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31059", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31192", ctx.billingQuartal, date);

	}

	/**
	 * Single base code 31126 for surcharge 31060. A day with 31126 and no 31060 returns true.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31126 (31060)",
		action = ActionType.NACHTRAGEN,
		gnr = "31060",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31060(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31060", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31126", ctx.billingQuartal, date);

	}

	/**
	 * Two base codes, 31115 and 31334, share surcharge 31061. 31334 is not in the cataract OP
	 * list, so a day with it is not flagged by kataraktWithoutLensCost.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31115 und 31334 (31061)",
		action = ActionType.NACHTRAGEN,
		gnr = "31061",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31061(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31061", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31115|31334", ctx.billingQuartal, date);

	}

	/**
	 * Single base code 31162 for surcharge 31062. A day with 31163 instead belongs to the 31068
	 * rule.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31162 (31062)",
		action = ActionType.NACHTRAGEN,
		gnr = "31062",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31062(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31062", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31162", ctx.billingQuartal, date);

	}

	/**
	 * Three base codes, 31106, 31116 and 31236, share surcharge 31063. A day with 31236 and no
	 * 31063 returns true.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31106, 31116 und 31236 (31063)",
		action = ActionType.NACHTRAGEN,
		gnr = "31063",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31063(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31063", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31106|31116|31236", ctx.billingQuartal, date);

	}

	/**
	 * The longest base list in this group, with eight codes, all sharing surcharge 31064. A day
	 * with any one of them, for example 31335, and no 31064 returns true.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31135, 31145, 31245, 31255, 31275, 31295, 31325 und 31335 (31064)",
		action = ActionType.NACHTRAGEN,
		gnr = "31064",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31064(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31064", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31135|31145|31245|31255|31275|31295|31325|31335", ctx.billingQuartal, date);

	}

	/**
	 * Single base code 31253 for surcharge 31065. A day with 31253 already paired with 31065
	 * returns false.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31253 (31065)",
		action = ActionType.NACHTRAGEN,
		gnr = "31065",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31065(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31065", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31253", ctx.billingQuartal, date);

	}

	/**
	 * Single base code 31117 for surcharge 31066. A day with 31116 instead belongs to the 31063
	 * rule.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31117 (31066)",
		action = ActionType.NACHTRAGEN,
		gnr = "31066",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31066(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31066", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31117", ctx.billingQuartal, date);

	}

	/**
	 * Two base codes, 31246 and 31276, share surcharge 31067. A day with 31276 and no 31067
	 * returns true.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31246 und 31276 (31067)",
		action = ActionType.NACHTRAGEN,
		gnr = "31067",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31067(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31067", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31246|31276", ctx.billingQuartal, date);

	}

	/**
	 * Four base codes, 31163, 31193, 31203 and 31313, share surcharge 31068. A day with 31203
	 * alone and no 31068 returns true.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31163, 31193, 31203 und 31313 (31068)",
		action = ActionType.NACHTRAGEN,
		gnr = "31068",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31068(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31068", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31163|31193|31203|31313", ctx.billingQuartal, date);

	}

	/**
	 * Two base codes, 31247 and 31277, share surcharge 31069. A day with 31247 and no 31069
	 * returns true.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31247 und 31277 (31069)",
		action = ActionType.NACHTRAGEN,
		gnr = "31069",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31069(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31069", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31247|31277", ctx.billingQuartal, date);

	}

	/**
	 * Three base codes, 31136, 31224 and 31254, share surcharge 31070. A day with 31254 and no
	 * 31070 returns true.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31136, 31224 und 31254 (31070)",
		action = ActionType.NACHTRAGEN,
		gnr = "31070",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31070(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31070", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31136|31224|31254", ctx.billingQuartal, date);

	}

	/**
	 * Two base codes, 31127 and 31137, share surcharge 31071. A day with 31137 alone and no 31071
	 * returns true.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31127 und 31137 (31071)",
		action = ActionType.NACHTRAGEN,
		gnr = "31071",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31071(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31071", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31127|31137", ctx.billingQuartal, date);

	}

	/**
	 * Single base code 31216 for surcharge 31072. A day with 31216 and no 31072 returns true.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31216 (31072)",
		action = ActionType.NACHTRAGEN,
		gnr = "31072",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31072(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31072", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31216", ctx.billingQuartal, date);

	}

	/**
	 * Seven base codes share surcharge 31073. A day with 31304 and no 31073 returns true. A day
	 * with 31305 instead falls to the 31076 rule.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31154, 31164, 31194, 31204, 31214, 31304 und 31314 (31073)",
		action = ActionType.NACHTRAGEN,
		gnr = "31073",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31073(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31073", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31154|31164|31194|31204|31214|31304|31314", ctx.billingQuartal, date);

	}

	/**
	 * Three base codes, 31225, 31235 and 31285, share surcharge 31074. A day with 31285 and no
	 * 31074 returns true.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31225, 31235 und 31285 (31074)",
		action = ActionType.NACHTRAGEN,
		gnr = "31074",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31074(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31074", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31225|31235|31285", ctx.billingQuartal, date);

	}

	/**
	 * Single base code 31315 for surcharge 31075. A day with 31314 instead is handled by the 31073
	 * rule.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31315 (31075)",
		action = ActionType.NACHTRAGEN,
		gnr = "31075",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31075(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31075", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31315", ctx.billingQuartal, date);

	}

	/**
	 * Seven base codes share surcharge 31076. A day with 31215 alone and no 31076 returns true.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31155, 31165, 31175, 31195, 31205, 31215 und 31305 (31076)",
		action = ActionType.NACHTRAGEN,
		gnr = "31076",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31076(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31076", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31155|31165|31175|31195|31205|31215|31305", ctx.billingQuartal, date);

	}

	/**
	 * Four base codes, 31146, 31226, 31256 and 31286, share surcharge 31077. A day with 31286 and
	 * no 31077 returns true.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31146, 31226, 31256 und 31286 (31077)",
		action = ActionType.NACHTRAGEN,
		gnr = "31077",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31077(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31077", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31146|31226|31256|31286", ctx.billingQuartal, date);

	}

	/**
	 * Single base code 31316 for surcharge 31078. A day with 31316 and 31078 both billed returns
	 * false.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu der Gebührenordnungsposition 31316 (31078)",
		action = ActionType.NACHTRAGEN,
		gnr = "31078",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31078(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31078", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31316", ctx.billingQuartal, date);

	}

	/**
	 * Three base codes, 31147, 31227 and 31237, share surcharge 31079. A day with 31227 and no
	 * 31079 returns true.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31147, 31227 und 31237 (31079)",
		action = ActionType.NACHTRAGEN,
		gnr = "31079",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31079(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31079", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31147|31227|31237", ctx.billingQuartal, date);

	}

	/**
	 * Six base codes share surcharge 31080. A day with 31306 and no 31080 returns true. A day with
	 * 31307 instead belongs to the 31082 rule.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31156, 31166, 31176, 31196, 31206 und 31306 (31080)",
		action = ActionType.NACHTRAGEN,
		gnr = "31080",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31080(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31080", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31156|31166|31176|31196|31206|31306", ctx.billingQuartal, date);

	}

	/**
	 * Two base codes, 31197 and 31287, share surcharge 31081. A day with 31197 and no 31081
	 * returns true.
	 */
	@Rule(
		name = "Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31197 und 31287 (31081)",
		action = ActionType.NACHTRAGEN,
		gnr = "31081",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31081(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31081", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31197|31287", ctx.billingQuartal, date);

	}

	/**
	 * Six base codes share surcharge 31082. A day with 31257 and no 31082 returns true. This is
	 * the last rule in the hygiene series that starts at 31020.
	 */
	@Rule(
		name =
			"Zuschlag für zusätzlichen Hygieneaufwand zu den Gebührenordnungspositionen 31157, 31167, 31177, 31207, 31257 und 31307 (31082)",
		action = ActionType.NACHTRAGEN,
		gnr = "31082",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hygieneSurcharge31082(RuleContext ctx, Patient patient, Date date)
	{
		if(patient.hasLeistung("31082", ctx.billingQuartal, date))
		{
			return false;
		}

		return patient.hasLeistung("31157|31167|31177|31207|31257|31307", ctx.billingQuartal, date);

	}

	/**
	 * Works over the whole billing quarter, not a day. 92302 anywhere in the quarter, with no
	 * Z00.1 found by hasDiagnose with the flag true, returns true. No IK list is checked, so the
	 * rule applies to any payer.
	 */
	@Rule(name = "AOK Plus oder TK U10 ohne gesicherte Z00.1", action = ActionType.UEBERPRUEFEN, gnr = "92302")
	@RuleRequirement(Quartale.AQ)
	public static boolean aokPlusU10MissingZ001(RuleContext context, Patient patient) {
		return patient.hasLeistung("92302", context.billingQuartal)
				&& !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	/**
	 * Uses the same diagnosis as the U10 check, Z00.1. One Z00.1 in the quarter therefore clears
	 * both the 92302 and the 92303 rule.
	 */
	@Rule(name = "AOK Plus oder TK U11 ohne gesicherte Z00.1", action = ActionType.UEBERPRUEFEN, gnr = "92303")
	@RuleRequirement(Quartale.AQ)
	public static boolean aokPlusU11MissingZ001(RuleContext context, Patient patient) {
		return patient.hasLeistung("92303", context.billingQuartal)
				&& !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	/**
	 * The J2 code is paired with Z00.3, not Z00.1. A quarter with 92304 and only a Z00.1 diagnosis
	 * returns true.
	 */
	@Rule(name = "AOK Plus oder TK J2 ohne gesicherte Z00.3", action = ActionType.UEBERPRUEFEN, gnr = "92304")
	@RuleRequirement(Quartale.AQ)
	public static boolean aokPlusJ2MissingZ003(RuleContext context, Patient patient) {
		return patient.hasLeistung("92304", context.billingQuartal)
				&& !patient.hasDiagnose("Z00.3", true, context.billingQuartal);
	}


	/**
	 * Knappschaft counterpart of the 92302 check, with the same Z00.1 test and quarter scope,
	 * applied to 81102.
	 */
	@Rule(name = "Knappschaft U10 ohne gesicherte Z00.1", action = ActionType.UEBERPRUEFEN, gnr = "81102")
	@RuleRequirement(Quartale.AQ)
	public static boolean knappschaftU10MissingZ001(RuleContext context, Patient patient) {
		return patient.hasLeistung("81102", context.billingQuartal)
				&& !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	/**
	 * Knappschaft U11 code 81120 with the Z00.1 test. A quarter holding 81120 and Z00.1 only as an
	 * unconfirmed entry is not cleared unless hasDiagnose with true accepts it.
	 */
	@Rule(name = "Knappschaft U11 ohne gesicherte Z00.1", action = ActionType.UEBERPRUEFEN, gnr = "81120")
	@RuleRequirement(Quartale.AQ)
	public static boolean knappschaftU11MissingZ001(RuleContext context, Patient patient) {
		return patient.hasLeistung("81120", context.billingQuartal)
				&& !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	/**
	 * Knappschaft J2 code 81121 checked against Z00.3. As in the other five diagnosis rules, a
	 * missing service makes the && chain false before the diagnosis is queried.
	 */
	@Rule(name = "Knappschaft J2 ohne gesicherte Z00.3", action = ActionType.UEBERPRUEFEN, gnr = "81121")
	@RuleRequirement(Quartale.AQ)
	public static boolean knappschaftJ2MissingZ003(RuleContext context, Patient patient) {
		return patient.hasLeistung("81121", context.billingQuartal)
				&& !patient.hasDiagnose("Z00.3", true, context.billingQuartal);
	}

	/**
	 * Age window 6 < age < 9, so with whole-year ages only 7 and 8 pass. A child aged 9 on the
	 * service date fails, because 9 < 9 is false. The age is taken on the date of the service that
	 * getLeistungBeginntMit returns for the prefixes 0300 and 0400.
	 */
	@Rule(name = "AOK Plus U10 (92302) bei 7 bis 8 jährigen möglich", action = ActionType.POTENTIAL, gnr = "92302", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean aokPlusU10Possible(RuleContext context, Patient patient) {
		// The prefix check runs before the age lookup in the && chain, so getLeistungBeginntMit is
		// only called when a 0300 or 0400 service exists in the quarter. 92302 is then searched
		// over the getBisVorjahr range, not just the billing quarter. Both age bounds repeat the
		// same lookup, so they read one date.
		return patient.hasIk(AOK_PLUS_IKS) && patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("92302", Quartal.getBisVorjahr(context.billingQuartal))
				&& 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9;
	}

	/**
	 * Same structure as the U10 rule with the window 8 < age < 11, so ages 9 and 10 pass. A
	 * 10-year-old passes, while an 11-year-old fails because 11 < 11 is false.
	 */
	@Rule(name = "AOK Plus U11 (92303) bei 9 bis 10 jährigen möglich", action = ActionType.POTENTIAL, gnr = "92303", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean aokPlusU11Possible(RuleContext context, Patient patient) {
		// A 92303 anywhere in the getBisVorjahr range stops the suggestion, even when the IK,
		// prefix and age conditions all hold.
		return patient.hasIk(AOK_PLUS_IKS) && patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("92303", Quartal.getBisVorjahr(context.billingQuartal))
				&& 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11;
	}

	/**
	 * Window 15 < age < 18, so ages 16 and 17 pass. A 15-year-old on the service date fails the
	 * lower bound because 15 < 15 is false.
	 */
	@Rule(name = "AOK Plus J2 (92304) bei 16 bis 17 jährigen möglich", action = ActionType.POTENTIAL, gnr = "92304", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean aokPlusJ2Possible(RuleContext context, Patient patient) {
		// The IK test comes first, so a patient whose IK is not in AOK_PLUS_IKS is rejected before
		// any service or age query runs.
		return patient.hasIk(AOK_PLUS_IKS) && patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("92304", Quartal.getBisVorjahr(context.billingQuartal))
				&& 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18;
	}



	/**
	 * Identical to aokPlusU10Possible except that the IK list is TK_IKS. A patient matching both
	 * lists would be suggested 92302 by both rules.
	 */
	@Rule(name = "TK U10 (92302) bei 7 bis 8 jährigen möglich", action = ActionType.POTENTIAL, gnr = "92302", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean tkU10Possible(RuleContext context, Patient patient) {
		// Ages 7 and 8 pass under 6 < age < 9. The age comes from the date of the 0300 or 0400
		// service, not from the end of the quarter.
		return patient.hasIk(TK_IKS) && patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("92302", Quartal.getBisVorjahr(context.billingQuartal))
				&& 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9;
	}

	/**
	 * TK variant of the U11 suggestion, with the window 8 < age < 11 and 92303 searched over the
	 * getBisVorjahr range.
	 */
	@Rule(name = "TK U11 (92303) bei 9 bis 10 jährigen möglich", action = ActionType.POTENTIAL, gnr = "92303", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean tkU11Possible(RuleContext context, Patient patient) {
		// A 92303 in any quarter of that range blocks the suggestion. The billing quarter's own
		// services matter here only through the prefix and age checks.
		return patient.hasIk(TK_IKS) && patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("92303", Quartal.getBisVorjahr(context.billingQuartal))
				&& 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11;
	}

	/**
	 * TK variant of the J2 suggestion. A 17-year-old passes because 17 < 18, and an 18-year-old
	 * does not.
	 */
	@Rule(name = "TK J2 (92304) bei 16 bis 17 jährigen möglich", action = ActionType.POTENTIAL, gnr = "92304", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean tkJ2Possible(RuleContext context, Patient patient) {
		// Same lookup order as the other suggestion rules: IK list, then a prefix service in the
		// quarter, then absence of 92304 in the range, then the two age bounds.
		return patient.hasIk(TK_IKS) && patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("92304", Quartal.getBisVorjahr(context.billingQuartal))
				&& 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18;
	}


	/**
	 * Knappschaft U10 suggestion using 81102 and KNAPPSCHAFT_IKS, with the same 6 < age < 9 window
	 * as the 92302 rules.
	 */
	@Rule(name = "Knappschaft U10 (81102) bei 7 bis 8 jährigen möglich    ", action = ActionType.POTENTIAL, gnr = "81102", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean knappschaftU10Possible(RuleContext context, Patient patient) {
		// Only 81102 is searched in the range. A 92302 billed earlier does not stop this
		// suggestion for a patient whose IK is in the Knappschaft list.
		return patient.hasIk(KNAPPSCHAFT_IKS) && patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("81102", Quartal.getBisVorjahr(context.billingQuartal))
				&& 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9;
	}

	/**
	 * Knappschaft U11 suggestion for 81120, with ages 9 and 10 passing under 8 < age < 11.
	 */
	@Rule(name = "Knappschaft U11 (81120) bei 9 bis 10 jährigen möglich", action = ActionType.POTENTIAL, gnr = "81120", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean knappschaftU11Possible(RuleContext context, Patient patient) {
		// As in the other eight suggestion rules, the age bounds are exclusive on both sides.
		// Widening the window means changing both literals.
		return patient.hasIk(KNAPPSCHAFT_IKS) && patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("81120", Quartal.getBisVorjahr(context.billingQuartal))
				&& 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11;
	}

	/**
	 * Knappschaft J2 suggestion for 81121, with ages 16 and 17 passing under 15 < age < 18.
	 */
	@Rule(name = "Knappschaft J2 (81121) bei 16 bis 17 jährigen möglich", action = ActionType.POTENTIAL, gnr = "81121", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean knappschaftJ2Possible(RuleContext context, Patient patient) {
		// 81121 must be absent from the whole getBisVorjahr range. A single earlier 81121 turns
		// the result false.
		return patient.hasIk(KNAPPSCHAFT_IKS) && patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& !patient.hasLeistung("81121", Quartal.getBisVorjahr(context.billingQuartal))
				&& 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18;
	}

	/**
	 * Requires 92302 in the billing quarter and a count above 1 over the getBisVorjahr range. A
	 * count of 1 returns false and 2 returns true. A quarter without 92302 returns false whatever
	 * the history holds.
	 */
	@Rule(name = "AOK Plus oder TK U10 (92302) öfter als 1 Mal im Leben abgerechnet", action = ActionType.ENTFERNEN, gnr = "92302")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean aokPlusU10RepeatedBilling(RuleContext context, Patient patient) {
		// The presence check keeps the rule from firing for patients whose repeated 92302 lies
		// only in earlier quarters.
		return patient.hasLeistung("92302", context.billingQuartal)
				&& patient.getLeistungCount("92302", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Counts 92303, the code in this rule's gnr attribute, over the getBisVorjahr range. A count
	 * of 2 with 92303 in the billing quarter returns true.
	 */
	@Rule(name = "AOK Plus oder TK U11 (92302) öfter als 1 Mal im Leben abgerechnet", action = ActionType.ENTFERNEN, gnr = "92303")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean aokPlusU11RepeatedBilling(RuleContext context, Patient patient) {
		return patient.hasLeistung("92303", context.billingQuartal)
				&& patient.getLeistungCount("92303", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Same structure for 92304. With exactly one 92304 in the range and one in the billing
	 * quarter, the result depends on whether getBisVorjahr's range includes the billing quarter.
	 */
	@Rule(name = "AOK Plus oder TK J2 (92304) öfter als 1 Mal im Leben abgerechnet", action = ActionType.ENTFERNEN, gnr = "92304")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean aokPlusJ2RepeatedBilling(RuleContext context, Patient patient) {
		return patient.hasLeistung("92304", context.billingQuartal)
				&& patient.getLeistungCount("92304", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Knappschaft U10 repeat check on 81102. It needs 81102 in the billing quarter and more than
	 * one in the getBisVorjahr range.
	 */
	@Rule(name = "Knappschaft U10 (81102) öfter als 1 Mal im Leben abgerechnet", action = ActionType.ENTFERNEN, gnr = "81102")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean knappschaftU10RepeatedBilling(RuleContext context, Patient patient) {
		return patient.hasLeistung("81102", context.billingQuartal)
				&& patient.getLeistungCount("81102", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Knappschaft U11 repeat check on 81120. It uses the same threshold of greater than 1, so two
	 * counted entries trigger removal.
	 */
	@Rule(name = "Knappschaft U11 (81120) öfter als 1 Mal im Leben abgerechnet", action = ActionType.ENTFERNEN, gnr = "81120")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean knappschaftU11RepeatedBilling(RuleContext context, Patient patient) {
		return patient.hasLeistung("81120", context.billingQuartal)
				&& patient.getLeistungCount("81120", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * Knappschaft J2 repeat check on 81121. Like the other repeat rules, it tests no IK list, so
	 * it applies to any patient billed 81121.
	 */
	@Rule(name = "Knappschaft J2 (81121) öfter als 1 Mal im Leben abgerechnet", action = ActionType.ENTFERNEN, gnr = "81121")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean knappschaftJ2RepeatedBilling(RuleContext context, Patient patient) {
		return patient.hasLeistung("81121", context.billingQuartal)
				&& patient.getLeistungCount("81121", Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}


	/**
	 * Flags a quarter with a Z00.1 diagnosis but neither 92302 nor 81102, for a patient aged 7 or
	 * 8 on the 0300 or 0400 service date. With no IK test, it covers all payers. The U11 rule
	 * below uses the same diagnosis, so a 9-year-old is routed there instead of here.
	 */
	@Rule(name = "U-Vorsorgediagnose Z00.1 vorhanden, eventuell Abrechnungsziffer U-Untersuchung 92302 / 81102 noch nicht angesetzt", gnr = "92302/81102 ", action = ActionType.UEBERPRUEFEN, apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.AQ)
	public static boolean u10MissingExamCode(RuleContext context, Patient patient) {
		// Billing either 92302 or 81102 in the quarter ends the check at its first condition. The
		// age lookup runs only after the prefix test has confirmed a 0300 or 0400 service exists.
		return !patient.hasLeistung("92302|81102", context.billingQuartal) && patient.hasDiagnose("Z00.1", true, context.billingQuartal)
				&& patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& 6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9;
	}

	/**
	 * Counterpart for U11: Z00.1 present, neither 92303 nor 81120 billed, and an age of 9 or 10
	 * under 8 < age < 11. An 8-year-old with Z00.1 is caught by the U10 rule instead.
	 */
	@Rule(name = "U-Vorsorgediagnose Z00.1 vorhanden, eventuell Abrechnungsziffer U-Untersuchung 92303 / 81120 noch nicht angesetzt", gnr = "92303/81120", action = ActionType.UEBERPRUEFEN, apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.AQ)
	public static boolean u11MissingExamCode(RuleContext context, Patient patient) {
		// Because the age windows 7–8 and 9–10 do not overlap, one Z00.1 quarter can trigger at
		// most one of the U10 and U11 missing-code rules.
		return !patient.hasLeistung("92303|81120", context.billingQuartal) && patient.hasDiagnose("Z00.1", true, context.billingQuartal)
				&& patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& 8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11;
	}

	/**
	 * J2 counterpart keyed on Z00.3 with the window 15 < age < 18. A 16-year-old with Z00.3 and
	 * neither 92304 nor 81121 in the quarter returns true.
	 */
	@Rule(name = "J-Vorsorgediagnose Z00.3 gesichert vorhanden und eventuell Abrechnungsziffer J-Untersuchung noch nicht angesetzt", action = ActionType.UEBERPRUEFEN, gnr = "81121/92304", apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(Quartale.AQ)
	public static boolean j2MissingExamCode(RuleContext context, Patient patient) {
		// Either 92304 or 81121 in the quarter makes the result false at the first condition. The
		// diagnosis and age are checked only after that.
		return !patient.hasLeistung("92304|81121", context.billingQuartal) && patient.hasDiagnose("Z00.3", true, context.billingQuartal)
				&& patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal)
				&& 15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum())
				&& patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18;
	}
}
