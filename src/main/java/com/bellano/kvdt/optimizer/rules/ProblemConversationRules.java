/*
 * Checks one billing quarter's 03230 problem-oriented conversations against a shared budget and
 * per-LANR time limits. computeBudget sets two static counters from all patients' services. The
 * budget is half the number of conversation-related services, and the used count is the number of
 * existing 03230 entries. applyProblemConversation proposes 03230 on a day only while the used
 * count stays below the budget and the LANR's day and quarter times stay under their caps; it then
 * raises the counter and books the times, and the two release rules lower the counter again. The
 * other rules flag 03230 next to excluded codes or 30700, and propose a missing age-based
 * Versichertenpauschale.
 */
package com.bellano.kvdt.optimizer.rules;

import com.bellano.kvdt.data.EBM;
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
import com.bellano.kvdt.optimizer.SkipRuleInSingleMode;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;

import java.util.Date;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Regeln zum problemorientierten Gespräch (03230).
 */
@Rules(RuleCategory.GESPRAECHE)
public class ProblemConversationRules {
	private static final Logger LOGGER = LoggerFactory.getLogger(ProblemConversationRules.class);

	/**
	 * Matches any code beginning with 0300, such as 03001 or 03003H, plus 01435, 01436 and 88192;
	 * it drives the budget count and picks the reference service in the release rules.
	 */
	private final static Predicate<ScheinLeistung> CONVERSATION_FILTER = l -> l.getGnr().startsWith("0300")
			|| "01435".equals(l.getGnr()) || "01436".equals(l.getGnr()) || "88192".equals(l.getGnr());

	private final static LanrSuffixPredicate GNR_PREFIXES = new LanrSuffixPredicate("01", "02", "03");

	/**
	 * Pipe-separated list that is wider than CONVERSATION_FILTER: it adds 03220, 03221, their H
	 * forms, 03360 and 03362, so a day can qualify for 03230 through codes that do not count
	 * toward the budget.
	 */
	private static final String CONVERSATION_CODES = "03001|03002|03003|03004|03005|03001H|03002H|03003H|03004H|03005H|"
			+ "01435|01436|88192|" + "03220|03220H|" + "03221|03221H|" + "03360|03362";

	/**
	 * Static and private, so these values are shared by every patient of a run and are set only in
	 * computeBudget; the rules reading them depend on computeBudget having run for the current
	 * quarter.
	 */
	private static int conversationBudget;
	private static int conversationUsed;

	@RulePrerequisite
	public static boolean computeBudget(RuleContext context) {
		// Integer division: 41 matching services give a budget of 20, and a single one gives 0,
		// which makes applyProblemConversation refuse every patient.
		int budget = (int) context.kvdtData.getPatients().stream()
				.flatMap(p -> p.getLeistungen(context.billingQuartal).stream()).filter(CONVERSATION_FILTER).count();
		conversationBudget = budget / 2;

		// Existing 03230 entries count as used, so a quarter already at or above its budget gets
		// no new proposals.
		conversationUsed = (int) context.kvdtData.getPatients().stream()
				.flatMap(p -> p.getLeistungen(context.billingQuartal).stream())
				.filter(l -> "03230".equals(l.getGnr())).count();

		// Logs the used count, the budget, the raw conversation count and the number of patients
		// with any service in the quarter.
		LOGGER.info("  Budget Problemorientiertes Gespräch: " + conversationUsed + " / " + conversationBudget + " / "
				+ budget + " - " + context.kvdtData.getPatients().stream()
						.filter(p -> !p.getLeistungen(context.billingQuartal).isEmpty()).count());

		// Returns true unconditionally; the method's effect lies only in the two counters.
		return true;
	}

	/**
	 * Bestimmt die Fälle, für die die Regel an sich relevant ist.
	 * 
	 * @param context Context
	 * @param patient Patient
	 * @return true, if the {@link Rule} is relevant in this case.
	 */
	@RulePrerequisite
	public static boolean isPatientEligible(RuleContext context, Patient patient) {
		// A patient not matched by isHzvPatientInBillingQuartal is excluded, and so is one matched
		// by isHzvPatient; only patients passing the first check and failing the second remain
		// eligible.
		if (!context.isHzvPatientInBillingQuartal(patient))
			return false;

		if (context.isHzvPatient(patient))
			return false;

		return true;
	}

	@Rule(name = "problemorientiertes Gespräch 03230 möglich", action = ActionType.UEBERPRUEFEN, gnr = "03230", daily = true)
	@RuleRequirement({ Quartale.AQ })
	@SkipRuleInSingleMode
	public static boolean applyProblemConversation(RuleContext context, Patient patient, Date day, Action action) {
		// Any 03230 or 30700 already in the quarter stops the proposal, so at most one 03230 is
		// proposed per quarter.
		if (patient.hasLeistung("30700|03230", context.billingQuartal))
			return false;

		// nicht neben speziellen anderen Ziffern am selben Tag
		if (patient.hasLeistung(
				"03370|03372|03373" + "|35100|35110|35150|35151|35152|35163|35164|35165|35166|35167|35168|35169|35173|35174|35175"
						+ "|35176|35177|35178|35179" + "|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435"
						+ "|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525"
						+ "|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549"
						+ "|35553|35554|35555|35556|35557|35558|35559" + "|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715"
						+ "|35716|35717|35718|35719" + "|37300|37302|37305|37306" + "|37711",
				context.billingQuartal, day))
			return false;

		// APK muss schon vorhanden sein
		if (patient.getAPK(false, context.billingQuartal, 1L, GNR_PREFIXES) == null)
			return false;

		// Checked before the time lookups, so no time is booked once the budget is used up.
		if (conversationUsed >= conversationBudget)
			return false;

		if (!patient.hasLeistung(CONVERSATION_CODES, context.billingQuartal, day))
			return false;

		// The day's matching conversation service supplies the LANR and the date under which times
		// are checked and booked; the hasLeistung check above makes sure the day has such a code.
		ScheinLeistung conversationCode = patient.getLeistungAnTag(CONVERSATION_CODES, 1L, context.billingQuartal, day);

		// Expects the day map to hold an entry for this LANR; a date without an entry counts as 0.
		int usedDailyTime = context.kvdtData.getPruefzeitenTag()
				.get(conversationCode.getLanr())
				.getOrDefault(conversationCode.getDatum(), 0);
		// The test uses >=, so reaching the cap exactly is refused: with 700 used and a 03230 day
		// time of 20, the total of 720 is rejected.
		if (usedDailyTime + EBM.getZeitTag("03230") >= 12 * 60)
			return false;

		int usedQuarterTime = context.kvdtData.getPruefzeitenQuartal()
				.get(conversationCode.getLanr())
				.getOrDefault(context.billingQuartal, 0);
		// Same rule for the quarter, with a cap of 13*60*60 = 46800.
		if (usedQuarterTime + EBM.getZeitQuartal("03230") >= 13 * 60 * 60)
			return false;

		// Booking happens only after every check has passed, so a refused proposal leaves the
		// counters and times unchanged, and later patients in the run see the reduced budget and
		// time.
		conversationUsed += 1;
		context.kvdtData.getPruefzeitenTag().get(conversationCode.getLanr()).put(conversationCode.getDatum(),
				usedDailyTime + EBM.getZeitTag("03230"));
		context.kvdtData.getPruefzeitenQuartal().get(conversationCode.getLanr()).put(context.billingQuartal,
				usedQuarterTime + EBM.getZeitQuartal("03230"));

		action.setAPK(new APK(conversationCode));

		return true;
	}

	@Rule(name = "problemorientiertes Gespräch 03230 über Tagesprüfzeit", action = ActionType.UEBERPRUEFEN, gnr = "03230")
	@RuleRequirement({ Quartale.AQ })
	@SkipRuleInSingleMode
	public static boolean releaseOverDailyTime(RuleContext context, Patient patient) {
		// Takes the quarter's first CONVERSATION_FILTER service, not necessarily the one on the
		// 03230 day; its LANR and date decide which day time is read and reduced. A patient with
		// only 03220 or 03221 yields false here.
		ScheinLeistung conversationCode = patient.getLeistungen(context.billingQuartal).stream()
				.filter(CONVERSATION_FILTER).findFirst().orElse(null);
		if (conversationCode == null)
			return false;

		int usedDailyTime = context.kvdtData.getPruefzeitenTag()
				.get(conversationCode.getLanr())
				.getOrDefault(conversationCode.getDatum(), 0);

		// Fires when the patient has a 03230 and that day's booked time is at or above 12*60; it
		// returns one unit of budget and subtracts one 03230 day time.
		if (patient.hasLeistung("03230", context.billingQuartal) && usedDailyTime >= 12 * 60) {
			conversationUsed -= 1;
			context.kvdtData.getPruefzeitenTag().get(conversationCode.getLanr()).put(conversationCode.getDatum(),
					usedDailyTime - EBM.getZeitTag("03230"));
			return true;
		}

		return false;
	}

	@Rule(name = "problemorientiertes Gespräch 03230 über Gesprächsbudget", action = ActionType.UEBERPRUEFEN, gnr = "03230")
	@RuleRequirement({ Quartale.AQ })
	@SkipRuleInSingleMode
	public static boolean releaseOverBudget(RuleContext context, Patient patient) {
		ScheinLeistung conversationCode = patient.getLeistungen(context.billingQuartal).stream()
				.filter(CONVERSATION_FILTER).findFirst().orElse(null);
		if (conversationCode == null)
			return false;

		int usedDailyTime = context.kvdtData.getPruefzeitenTag()
				.get(conversationCode.getLanr())
				.getOrDefault(conversationCode.getDatum(), 0);

		// The comparison is strictly greater: with a budget of 20 and 21 used, it fires and brings
		// the count back to 20, but at 20 used it does not fire.
		if (patient.hasLeistung("03230", context.billingQuartal) && conversationUsed > conversationBudget) {
			conversationUsed -= 1;
			context.kvdtData.getPruefzeitenTag().get(conversationCode.getLanr()).put(conversationCode.getDatum(),
					usedDailyTime - EBM.getZeitTag("03230"));
			return true;
		}

		return false;
	}

	@Rule(name = "problemorientiertes ärztliches Gespräch (03230) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar", action = ActionType.ENTFERNEN, gnr = "03230", daily = true)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isExcludedOnDay(RuleContext context, Patient patient, Date day) {
		// Uses the same exclusion list as applyProblemConversation, so it matches exactly the days
		// where an existing 03230 sits next to a code that would have blocked the proposal.
		return patient.hasLeistung("03230", context.billingQuartal, day)
				&& patient.hasLeistung(
						"03370|03372|03373" + "|35100|35110|35150|35151|35152|35163|35164|35165|35166|35167|35168|35169|35173|35174|35175"
								+ "|35176|35177|35178|35179" + "|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435"
								+ "|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525"
								+ "|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549"
								+ "|35553|35554|35555|35556|35557|35558|35559"
								+ "|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719" + "|37300|37302|37305|37306"
								+ "|37711",
						context.billingQuartal, day);
	}

	@Rule(name = "problemorientiertes ärztliches Gespräch (03230) im Behandlungsfall nicht neben der 30700 abrechenbar", action = ActionType.ENTFERNEN, gnr = "03230")
	@RuleRequirement({ Quartale.AQ })
	public static boolean isExcludedWith30700(RuleContext context, Patient patient) {
		// Checks the whole quarter, not each day: a 30700 on any day matches every 03230.
		return patient.hasLeistung("03230", context.billingQuartal) && patient.hasLeistung("30700", context.billingQuartal);
	}

	@Rule(name = "problemorientiertes Gespräch (03230) ohne Versichertenpauschale {ziffer}", action = ActionType.NACHTRAGEN, gnr = "03230", daily = true)
	@RuleRequirement({ Quartale.AQ })
	public static String addAgeBasedPauschale(RuleContext context, Patient patient, Date day,
			Action action) {
		if (!patient.hasLeistung("03230", context.billingQuartal))
			return null;

		// Any plain or H-variant Versichertenpauschale from 03001 to 03005 in the quarter means
		// nothing is missing.
		if (patient.hasLeistung("03001|03002|03003|03004|03005", context.billingQuartal) || patient.hasLeistung("03001H|03002H|03003H|03004H|03005H", context.billingQuartal))
			return null;

		// The APK comes from the quarter's 03230 entry, not from the given day.
		action.setAPK(new APK(patient.getLeistung("03230", 1L, context.billingQuartal)));

		// finde richtige Versichertenpauschale nach Alter
		if (patient.getAlterAnTag(day) < 4) {
			action.setParameter("ziffer", "03001");
			return "03001";
		} else if (patient.getAlterAnTag(day) >= 4 && patient.getAlterAnTag(day) < 18) {
			action.setParameter("ziffer", "03002");
			return "03002";
		} else if (patient.getAlterAnTag(day) >= 18 && patient.getAlterAnTag(day) < 54) {
			action.setParameter("ziffer", "03003");
			return "03003";
		} else if (patient.getAlterAnTag(day) >= 54 && patient.getAlterAnTag(day) < 75) {
			action.setParameter("ziffer", "03004");
			return "03004";
		} else if (patient.getAlterAnTag(day) >= 75) {
			action.setParameter("ziffer", "03005");
			return "03005";
		}

		return null;
	}
}
