/*
 * Checks billing entries for fee codes 13250 to 13260 under the PAUSCHALEN category, so that
 * conflicting or repeated entries can be removed or flagged for review. Two prerequisite methods
 * narrow where the checks apply. One works per context, using a LANR suffix predicate. The other
 * works per patient, using HZV status and the presence of a 13-prefixed service in the billing
 * quarter. Each rule is a stateless static predicate over the RuleContext and Patient, and daily
 * rules also get a Date. Per-case rules read all services in context.billingQuartal, daily rules
 * only those on the given day, and the class shares no state except the static predicate.
 */
package com.bellano.kvdt.optimizer.rules.flatfee;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;

import java.util.Date;

/**
 * The annotation files every method here under the flat-fee category; a method returns true when
 * the billing situation described in its Rule name is present for the patient.
 */
@Rules(RuleCategory.PAUSCHALEN)
public class FlatFeeRules
{
	/**
	 * Built once and shared by all calls to isApplicableQuarter; the pipe-separated suffixes 23
	 * through 31 are the only Fachgruppe suffixes that make this rule set apply.
	 */
	private static final LanrSuffixPredicate lanrSuffixPredicate = new LanrSuffixPredicate("23|24|25|26|27|28|29|30|31");

	/**
	 * Context-level gate: it takes no patient, so its result depends only on the practice data in
	 * the context.
	 */
	@RulePrerequisite
	public static boolean isApplicableQuarter(final RuleContext context)
	{
		// Delegates the whole decision to the context, which compares its Fachgruppe data against
		// the shared suffix predicate.
		return context.hasMatchingFachgruppe(lanrSuffixPredicate);
	}

	/**
	 * Patient-level gate: if it returns false, none of the patient's 13xxx services are of
	 * interest to these rules.
	 */
	@RulePrerequisite
	public static boolean isApplicable(final RuleContext context, final Patient patient)
	{
		// All three conditions must hold, and && stops at the first false one. The HZV checks
		// therefore run first, and the service lookup for a code starting with "13" in the billing
		// quarter runs only for patients who pass both.
		return context.isHzvPatientInBillingQuartal(patient)
				&& !context.isHzvPatient(patient)
				&& patient.hasLeistungBeginntMit("13", context.billingQuartal);
	}

	/**
	 * Per-case rule with a count threshold: unlike the conflict rules it looks only at 13250 and
	 * ignores other codes.
	 */
	@Rule(
			name = "Zusatzpauschale fachinternistische Behandlung (13250) ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
			action = ActionType.ENTFERNEN,
			gnr = "13250")
	@RuleRequirement(Quartale.AQ)
	public static boolean isRepeatedInCase(final RuleContext context, final Patient patient)
	{
		// Strictly greater than one: two 13250 entries in the quarter give 2 > 1, which is true;
		// one entry or none gives false, so a single legitimate entry is never reported.
		return patient.getLeistungCount("13250", context.billingQuartal) > 1;
	}
	
	/**
	 * The gnr attribute lists two codes and the name carries a {gnr} placeholder, matching the
	 * String gnr parameter that this method tests against.
	 */
	@Rule(
			name = "Zusatzpauschale fachinternistische Behandlung (13250) am Behandlungstag nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "30600|32247",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithCodeDaily(final RuleContext context, final Patient patient, final Date day, final String gnr)
	{
		// Both lookups use the same day, so 13250 on one date and 30600 on another date in the
		// same quarter does not count as a conflict.
		return patient.hasLeistung("13250", context.billingQuartal, day)
			&& patient.hasLeistung(gnr, context.billingQuartal, day);
	}

	/**
	 * Case-wide conflict check for 13250 against a fixed list of other codes anywhere in the
	 * billing quarter.
	 */
	@Rule(
			name = "Zusatzpauschale fachinternistische Behandlung (13250) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "13250")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithOtherCodesInCase(final RuleContext context, final Patient patient)
	{
		// The list includes the companion codes 13251 to 13260 but not 13250 itself, so a second
		// 13250 is left to isRepeatedInCase. A conflict needs 13250 plus at least one listed code
		// in the same quarter, even on different days.
		return patient.hasLeistung("13250", context.billingQuartal)
		       && patient.hasLeistung("03241|03321|03322|03324|03330|03331|04241|04321|04322|04324|04330|04331|" +
		                                      "04516|04536|08333|08334|" +
		                                      "13300|13301|13310|13311|13350|13410|13411|13412|13430|13431|13437|13500|13501|13502|13545|" +
		                                      "13551|13560|13561|13600|13601|13602|13610|13611|13612|13620|13621|13622|13650|13651|13660|" +
		                                      "13661|13662|13663|13664|13670|13675|13677|13678|13700|13701|" +
		                                      "22230|27310|27311|27321|27322|27323|27324|27330|30110|30111|30120|30121|30122|30123|" +
		                                      "36881|36882|36883|36884|" +
		                                      "13251|13252|13253|13254|13255|13256|13257|13258|13260", context.billingQuartal);
	}

	/**
	 * Same-day rule for 13251; the codes in its name match the pattern checked below, so the name
	 * and the pattern must be edited together.
	 */
	@Rule(
			name = "elektrokardiographische Untersuchung (Belastungs-EKG) (13251) am Behandlungstag nicht neben der 03321, 04321, 17330, 17332, 27321 abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "13251",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithEcgDaily(final RuleContext context, final Patient patient, final Date day)
	{
		// Returns false when 13251 is absent that day, whatever else was billed; the second lookup
		// only matters once 13251 is present.
		return patient.hasLeistung("13251", context.billingQuartal, day)
				&& patient.hasLeistung("03321|04321|17330|17332|27321", context.billingQuartal, day);
	}


	/**
	 * Case-wide conflict check for 13251 across the billing quarter.
	 */
	@Rule(
			name = "elektrokardiographische Untersuchung (Belastungs-EKG) (13251)  im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "13251")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithEcgInCase(final RuleContext context, final Patient patient)
	{
		// This list is not shared with the other per-case rules. For example, it contains none of
		// 13590 to 13622 and not 13678, while the 13253 list contains them, so each list must be
		// changed on its own.
		return patient.hasLeistung("13251", context.billingQuartal)
				&& patient.hasLeistung("13250|13545|13551|13560|13561|" +
										"36881|36882|36883|36884|" +
										"13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|" +
										"13340|13341|13342|13344|13346|13347|13350|13360|" +
										"13390|13391|13392|13394|13396|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|" +
										"13426|13430|13431|13435|13437|13439|13490|13491|13492|13494|13496|13497|13500|13501|13502|13640|13641|" +
										"13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|" +
										"13690|13691|13692|13694|13696|13697|13700|13701", context.billingQuartal);
	}

	/**
	 * Same-day rule for 13252 against three specific codes.
	 */
	@Rule(
			name = "Aufzeichnung eines Langzeit-EKG von mindestens 18 Stunden Dauer (13252) am Behandlungstag nicht neben der 03322, 04322, 27322 abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "13252",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithHolterDaily(final RuleContext context, final Patient patient, final Date day)
	{
		// Example: 13252 and 27322 on the same date returns true; the same two codes on different
		// dates return false.
		return patient.hasLeistung("13252", context.billingQuartal, day)
				&& patient.hasLeistung("03322|04322|27322", context.billingQuartal, day);
	}

	/**
	 * Case-wide conflict check for 13252 across the billing quarter.
	 */
	@Rule(
			name = "Aufzeichnung eines Langzeit-EKG von mindestens 18 Stunden Dauer (13252) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "13252")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithHolterInCase(final RuleContext context, final Patient patient)
	{
		// Almost the same as the 13253 list further down, but without 13678. Copying one list over
		// the other would change which services are reported for 13252.
		return patient.hasLeistung("13252", context.billingQuartal)
				&& patient.hasLeistung("13250|13545|13551|13560|13561|36881|36882|36883|36884|13290|13291|13292|13294|" +
										"13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13390|13391|13392|" +
										"13394|13396|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|" +
										"13435|13437|13439|13490|13491|13492|13494|13496|13497|13500|13501|13502|13590|13591|13592|13594|13596|" +
										"13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|" +
										"13651|13660|13661|13662|13663|13664|13670|13675|13677|13690|13691|13692|13694|13696|13697|13700|13701",
							   context.billingQuartal);
	}

	/**
	 * Same-day rule for 13253; the name again repeats the checked codes verbatim.
	 */
	@Rule(
			name = "computergestützte Auswertung eines kontinuierlich aufgezeichneten Langzeit-EKG von mindestens 18 Stunden Dauer (13253) am Behandlungstag nicht neben der 03241, 04241, 27323 abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "13253",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithComputerHolterDaily(final RuleContext context, final Patient patient, final Date day)
	{
		// Uses the day-scoped hasLeistung overload, which takes the day as its third argument; the
		// per-case rules call the two-argument form.
		return patient.hasLeistung("13253", context.billingQuartal, day)
				&& patient.hasLeistung("03241|04241|27323", context.billingQuartal, day);
	}

	/**
	 * Case-wide conflict check for 13253 across the billing quarter.
	 */
	@Rule(
			name = "computergestützte Auswertung eines kontinuierlich aufgezeichneten Langzeit-EKG von mindestens 18 Stunden Dauer (13253) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "13253")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithComputerHolterInCase(final RuleContext context, final Patient patient)
	{
		// The conflict list is passed as one long pipe-separated string; a missing "|" at a
		// concatenation boundary would merge two codes into one token.
		return patient.hasLeistung("13253", context.billingQuartal)
				&& patient.hasLeistung("13250|13545|13551|13560|13561|36881|36882|36883|36884|13290|13291|13292|13294|" +
										"13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13390|13391|13392|" +
										"13394|13396|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|" +
										"13435|13437|13439|13490|13491|13492|13494|13496|13497|13500|13501|13502|13590|13591|13592|13594|13596|" +
										"13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|" +
										"13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|13701",
						   context.billingQuartal);
	}

	/**
	 * Same-day rule for 13254 against three specific codes.
	 */
	@Rule(
			name = "Langzeit-Blutdruckmessung (13254) am Behandlungstag nicht neben der 03324, 04324, 27324 abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "13254",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithBloodPressureDaily(final RuleContext context, final Patient patient, final Date day)
	{
		// Both conditions are scoped to the billing quarter and the given day.
		return patient.hasLeistung("13254", context.billingQuartal, day)
				&& patient.hasLeistung("03324|04324|27324", context.billingQuartal, day);
	}

	/**
	 * Case-wide conflict check for 13254 across the billing quarter.
	 */
	@Rule(
			name = "Langzeit-Blutdruckmessung (13254) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "13254")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithBloodPressureInCase(final RuleContext context, final Patient patient)
	{
		// Like the 13251 list, this one has no 13590 to 13622 codes, but unlike it, it contains
		// 13678.
		return patient.hasLeistung("13254", context.billingQuartal)
				&& patient.hasLeistung("13250|13545|13551|13560|13561|36881|36882|36883|36884|13290|13291|13292|13294|13296|" +
										"13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13390|13391|" +
										"13392|13394|13396|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|" +
										"13430|13431|13435|13437|13439|13490|13491|13492|13494|13496|13497|13500|13501|13502|13640|13641|" +
										"13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13690|" +
										"13691|13692|13694|13696|13697|13700|13701", context.billingQuartal);
	}

	/**
	 * Same-day rule for 13255 against three specific codes.
	 */
	@Rule(
			name = "spirographische Untersuchung (13255) am Behandlungstag nicht neben der 03330, 04330, 27330 abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "13255",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithSpirometryDaily(final RuleContext context, final Patient patient, final Date day)
	{
		// True only if 13255 and at least one of 03330, 04330 or 27330 were billed on the given
		// day.
		return patient.hasLeistung("13255", context.billingQuartal, day)
				&& patient.hasLeistung("03330|04330|27330", context.billingQuartal, day);
	}

	/**
	 * Case-wide conflict check for 13255 across the billing quarter.
	 */
	@Rule(
			name = "spirographische Untersuchung (13255) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "13255")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithSpirometryInCase(final RuleContext context, final Patient patient)
	{
		// This list contains the same codes as the 13253 list, wrapped differently.
		return patient.hasLeistung("13255", context.billingQuartal)
				&& patient.hasLeistung("13250|13545|13551|13560|13561|36881|36882|36883|36884|" +
										"13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|" +
										"13347|13350|13360|13390|13391|13392|13394|13396|13397|13400|13401|13402|13410|13411|13412|" +
										"13421|13422|13423|13424|13425|13426|13430|13431|13435|13437|13439|13490|13491|13492|13494|" +
										"13496|13497|13500|13501|13502|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|" +
										"13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|" +
										"13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|13701",
							   context.billingQuartal);
	}

	/**
	 * Same-day rule for 13256; it has six conflicting codes, more than the other daily rules for
	 * 13251 to 13255.
	 */
	@Rule(
			name = "Bestimmung der Blutgase und des Säure-Basen-Status (13256) am Behandlungstag nicht neben der 01857, 04536, 05350, 05372, 32247, 36884 abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "13256",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithBloodGasDaily(final RuleContext context, final Patient patient, final Date day)
	{
		// 32247 and 36884 in this pattern also appear in other rules (the 13250 daily rule and the
		// per-case lists), so a day can trigger several rules at once.
		return patient.hasLeistung("13256", context.billingQuartal, day)
				&& patient.hasLeistung("01857|04536|05350|05372|32247|36884", context.billingQuartal, day);
	}

	/**
	 * Case-wide conflict check for 13256 across the billing quarter.
	 */
	@Rule(
			name = "Bestimmung der Blutgase und des Säure-Basen-Status (13256) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "13256")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithBloodGasInCase(final RuleContext context, final Patient patient)
	{
		// Starts with the 0456x and 0457x codes, which appear in no other list here, and otherwise
		// follows the 13253 list.
		return patient.hasLeistung("13256", context.billingQuartal)
				&& patient.hasLeistung("04560|04561|04562|04564|04565|04566|04572|04573|13250|13545|13551|13560|13561|" +
										"36881|36882|36883|36884|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|" +
										"13341|13342|13344|13346|13347|13350|13360|13390|13391|13392|13394|13396|13397|13400|13401|" +
										"13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|13435|13437|13439|" +
										"13490|13491|13492|13494|13496|13497|13500|13501|13502|13590|13591|13592|13594|13596|13597|" +
										"13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646|13647|" +
										"13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|" +
										"13696|13697|13700|13701", context.billingQuartal);
	}

	/**
	 * Same-day rule for 13257 against seven codes, including 30600, which the 13250 daily rule
	 * also tests.
	 */
	@Rule(
			name = "Zusatzpauschale Prokto-/Rektoskopie (13257) am Behandlungstag nicht neben der 02300, 02301, 03331, 04331, 04516, 08333, 30600 abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "13257",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithProctoscopyDaily(final RuleContext context, final Patient patient, final Date day)
	{
		// Returns false when none of the listed codes falls on the day, even if they appear
		// elsewhere in the quarter.
		return patient.hasLeistung("13257", context.billingQuartal, day)
				&& patient.hasLeistung("02300|02301|03331|04331|04516|08333|30600", context.billingQuartal, day);
	}

	/**
	 * Case-wide conflict check for 13257 across the billing quarter.
	 */
	@Rule(
			name = "Zusatzpauschale Prokto-/Rektoskopie (13257) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "13257")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithProctoscopyInCase(final RuleContext context, final Patient patient)
	{
		// Note that 13260 is not in this list, so billing 13257 with its supplement 13260 does not
		// trigger this rule.
		return patient.hasLeistung("13257", context.billingQuartal)
				&& patient.hasLeistung("13250|13545|13551|13560|13561|36881|36882|36883|36884|13290|13291|13292|13294|" +
										"13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13390|13391|" +
										"13392|13394|13396|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|" +
										"13430|13431|13435|13437|13439|13490|13491|13492|13494|13496|13497|13500|13501|13502|13590|13591|" +
										"13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|" +
										"13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13690|13691|" +
										"13692|13694|13696|13697|13700|13701", context.billingQuartal);
	}

	/**
	 * Second count-based rule, written the same way as isRepeatedInCase but for 13258.
	 */
	@Rule(
			name = "allergologische Basisdiagnostik (einschl. Kosten) (13258)  nur ein Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "13258")
	@RuleRequirement(Quartale.AQ)
	public static boolean isRepeatedAllergyBasic(final RuleContext context, final Patient patient)
	{
		// Example: three 13258 entries give 3 > 1, which is true; a single entry gives false.
		return patient.getLeistungCount("13258", context.billingQuartal) > 1;
	}

	/**
	 * Case-wide conflict check for 13258 across the billing quarter.
	 */
	@Rule(
			name = "allergologische Basisdiagnostik (einschl. Kosten) (13258) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "13258")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithAllergyInCase(final RuleContext context, final Patient patient)
	{
		// Adds 30110 to 30123 to the common list; these also appear in the 13250 list but in none
		// of the other lists here.
		return patient.hasLeistung("13258", context.billingQuartal)
				&& patient.hasLeistung("13250|13545|13551|13560|13561|30110|30111|30120|30121|30122|30123|36881|36882|36883|36884|" +
										"13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|" +
										"13350|13360|13390|13391|13392|13394|13396|13397|13400|13401|13402|13410|13411|13412|13421|13422|" +
										"13423|13424|13425|13426|13430|13431|13435|13437|13439|13490|13491|13492|13494|13496|13497|13500|" +
										"13501|13502|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|" +
										"13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|" +
										"13677|13678|13690|13691|13692|13694|13696|13697|13700|13701", context.billingQuartal);
	}

	/**
	 * Same-day rule for 13260 against four specific codes.
	 */
	@Rule(
			name = "Zuschlag zur 13257 für Polypenentfernung(en) (13260) am Behandlungstag nicht neben der 02300, 02301, 02302, 08334 abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "13260",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithPolypectomyDaily(final RuleContext context, final Patient patient, final Date day)
	{
		// True only when 13260 and one of the listed codes share the given day.
		return patient.hasLeistung("13260", context.billingQuartal, day)
				&& patient.hasLeistung("02300|02301|02302|08334", context.billingQuartal, day);
	}

	/**
	 * Unlike the other rules, this one uses UEBERPRUEFEN instead of ENTFERNEN. It reports a
	 * missing companion code, not a conflict.
	 */
	@Rule(
			name = "Zuschlag zur 13257 für Polypenentfernung(en) (13260) nur neben der 13257 abrechenbar",
			action = ActionType.UEBERPRUEFEN,
			gnr = "13260")
	@RuleRequirement(Quartale.AQ)
	public static boolean missesProctoscopyCompanion(final RuleContext context, final Patient patient)
	{
		// The check is case-wide, not daily: 13257 anywhere in the billing quarter satisfies it,
		// even on a different day than 13260. No 13260 at all returns false.
		return patient.hasLeistung("13260", context.billingQuartal)
				&& !patient.hasLeistung("13257", context.billingQuartal);
	}

	/**
	 * Case-wide conflict check for 13260 across the billing quarter.
	 */
	@Rule(
			name = "Zuschlag zur 13257 für Polypenentfernung(en) (13260) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "13260")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithPolypectomyInCase(final RuleContext context, final Patient patient)
	{
		// Adds 30600 and 30601 to the common list, while 13257 is left out, so the rule above,
		// which requires 13257, and this one cannot contradict each other.
		return patient.hasLeistung("13260", context.billingQuartal)
				&& patient.hasLeistung("13250|13545|13551|13560|13561|30600|30601|36881|36882|36883|36884|13290|13291|13292|13294|" +
										"13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13390|13391|" +
										"13392|13394|13396|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426|" +
										"13430|13431|13435|13437|13439|13490|13491|13492|13494|13496|13497|13500|13501|13502|13590|13591|" +
										"13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620|13621|13622|13640|13641|13642|" +
										"13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677|13678|13690|13691|" +
										"13692|13694|13696|13697|13700|13701", context.billingQuartal);
	}
}
