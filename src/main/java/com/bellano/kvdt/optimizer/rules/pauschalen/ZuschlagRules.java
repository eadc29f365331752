/*
 * Static rule predicates for psychotherapy surcharges (35591 to 35599) and related therapy codes
 * (35152, 35431, 35432, 35435, 35703 to 35719). Each rule returns true when the patient's billed
 * services should raise its message. Its @Rule annotation supplies the message template, the
 * ActionType (UEBERPRUEFEN or ENTFERNEN), the gnr codes and, where set, the daily flag. Two
 * @RulePrerequisite methods test the practice's Fachgruppe suffix and the patient's HZV status
 * plus a 35 match. Multi-quarter rules count over ctx.billingQuartal and quartalMinus1 to
 * quartalMinus3, the same four quarters their @RuleRequirement names. Daily rules look at one Date
 * inside the billing quarter, and the checkSurcharge methods also set parameter c on the passed
 * Action.
 */
package com.bellano.kvdt.optimizer.rules.pauschalen;

import com.bellano.kvdt.model.Action;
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

import java.util.Arrays;
import java.util.Date;

/**
 * Every rule below is a public static boolean method, so no instance of this class is needed to
 * evaluate any of them.
 */
@Rules(RuleCategory.PAUSCHALEN)
public class ZuschlagRules {

    /**
     * Built once from the four suffixes 60, 61, 68 and 69 and held in a static final field, so
     * every call of isPrerequisiteMet reuses the same predicate object.
     */
    private static final LanrSuffixPredicate fachgruppeSuffixes = new LanrSuffixPredicate("60", "61", "68", "69");

    /**
     * Practice-level gate that takes no patient, so its result depends only on what
     * ctx.hasMatchingFachgruppe reports for the suffix predicate.
     */
    @RulePrerequisite
    public static boolean isPrerequisiteMet(RuleContext ctx) {
        return ctx.hasMatchingFachgruppe(fachgruppeSuffixes);
    }
    
    /**
     * Patient-level gate built from three terms joined by short-circuit &&:
     * ctx.isHzvPatientInBillingQuartal must be true, ctx.isHzvPatient must be false, and
     * hasLeistungBeginntMit must match 35 in the billing quarter. The service lookup runs only
     * when both context checks pass.
     */
    @RulePrerequisite
    public static boolean isEligibleForSurcharge(RuleContext ctx, Patient patient) {
        return ctx.isHzvPatientInBillingQuartal(patient) && !ctx.isHzvPatient(patient) && patient.hasLeistungBeginntMit("35", ctx.billingQuartal);
    }
    
    /**
     * Reports that 35591 can still be billed. It returns true only when a listed base code is
     * present in the billing quarter and fewer than 10 entries of 35591 exist across the billing
     * quarter and the three quarters before it. With 7 such entries, {c} becomes 7 and the message
     * reads 7/10.
     */
    @Rule(name = "Zuschlag zur 35401,35402,35411,35412,35421,35422,35431,35432 (35591) bei entsprechender Mindestsprechstundenzahl bis zu 10 Mal im Krankheitsfall abrechenbar, aktuell {c}/10 abgerechnet",
    	  action = ActionType.UEBERPRUEFEN, gnr = "35591")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean checkSurcharge35591(RuleContext ctx, Patient patient, Action action) {
		// Without a base service in the billing quarter the rule returns false at once, and the
		// Action gets no parameter.
		if (! patient.hasLeistungBeginntMit("35401|35402|35411|35412|35421|35422|35431|35432", ctx.billingQuartal) ) {
			return false;
		}
		// The quarter list covers the billing quarter plus quartalMinus1 to quartalMinus3,
		// matching the four Quartale in @RuleRequirement. A count of exactly 10 ends the check
		// here.
		if ( patient.getLeistungCount("35591", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))  >=10 ) {
			return false;
		}
		// The count is queried a second time instead of being kept from the test above.
		// String.valueOf turns it into the text substituted for {c}.
		action.setParameter("c", String.valueOf(patient.getLeistungCount("35591", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))));
        return true;
	}



	/**
	 * Daily check that returns true only when both the passed code and 35591 are recorded for the
	 * given date within the billing quarter. The annotation's gnr is 14223.
	 */
	@Rule(name = "Zuschlag zur 35401,35402,35411,35412,35421,35422,35431,35432 (35591) am Behandlungstag nicht neben der {gnr} abrechenbar",
    	  action = ActionType.ENTFERNEN, gnr = "14223",
    	  daily = true)
    @RuleRequirement(Quartale.AQ)
	public static boolean conflictsSameDay35591(RuleContext ctx, Patient patient, String code, Date date) {
		// Both lookups use the same date, so 35591 on one day and the passed code on another day
		// of the quarter give false.
		if (patient.hasLeistung(code, ctx.billingQuartal, date) && patient.hasLeistung("35591", ctx.billingQuartal, date)) {
	 		return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Removal rule that fires from the eleventh entry. Ten entries give false here, and
	 * checkSurcharge35591 also returns false at 10, so that count raises neither message.
	 */
	@Rule(name = "Zuschlag zur 35401,35402,35411,35412,35421,35422,35431,35432 (35591) höchstens 10 mal im Krankheitsfall abrechenbar",
		  action = ActionType.ENTFERNEN, gnr = "35591")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
		public static boolean exceedsLimit35591(RuleContext ctx, Patient patient) {
		// The billing-quarter guard keeps excesses confined to earlier quarters from firing: 12
		// entries all in quartalMinus1 give false.
		if (patient.hasLeistung("35591", ctx.billingQuartal) && patient.getLeistungCount("35591", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 10) {
	 		return true;
		} else {
			return false;
		}
	}
	
    /**
     * Same two-stage check as checkSurcharge35591, applied to 35593 and its base codes 35503,
     * 35523, 35543 and 35703. The base code must be present first, then the surcharge total must
     * stay below 10.
     */
    @Rule(name = "Zuschlag zur 35503,35523,35543,35703 (35593) bei entsprechender Mindestsprechstundenzahl bis zu 10 Mal im Krankheitsfall abrechenbar, aktuell {c}/10 abgerechnet",
  	  action = ActionType.UEBERPRUEFEN, gnr = "35593")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean checkSurcharge35593(RuleContext ctx, Patient patient, Action action) {
		if (! patient.hasLeistungBeginntMit("35503|35523|35543|35703", ctx.billingQuartal) ) {
			return false;
		}
		// A total of 9 passes and shows 9/10, while 10 or more returns false with no parameter
		// set.
		if ( patient.getLeistungCount("35593", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))  >=10 ) {
			return false;
		}
		action.setParameter("c", String.valueOf(patient.getLeistungCount("35593", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))));
		return true;
	}
    
	/**
	 * Pairs the passed code with 35593 on the same date in the billing quarter. As with 35591, gnr
	 * names 14223 while the comparison uses the code argument.
	 */
	@Rule(name = "Zuschlag zur 35503,35523,35543,35703 (35593) am Behandlungstag nicht neben der {gnr} abrechenbar",
  	  action = ActionType.ENTFERNEN, gnr = "14223",
  	  daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsSameDay35593(RuleContext ctx, Patient patient, String code, Date date) {
		if (patient.hasLeistung(code, ctx.billingQuartal, date) && patient.hasLeistung("35593", ctx.billingQuartal, date)) {
	 		return true;
		} else {
			return false;
		}
	}

	/**
	 * Flags 35593 for removal when it appears in the billing quarter and the four-quarter total is
	 * above 10. The strict > lets the tenth entry stand.
	 */
	@Rule(name = "Zuschlag zur 35503,35523,35543,35703 (35593) höchstens 10 mal im Krankheitsfall abrechenbar",
		  action = ActionType.ENTFERNEN, gnr = "35593")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean exceedsLimit35593(RuleContext ctx, Patient patient) {
	if (patient.hasLeistung("35593", ctx.billingQuartal) && patient.getLeistungCount("35593", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 10) {
	 		return true;
		} else {
			return false;
		}
	}

	/**
	 * Applies the same pattern to 35594 with base codes 35504, 35524, 35544 and 35704. Only the
	 * number of 35594 entries decides the cap, not how many base services were billed.
	 */
	@Rule(name = "Zuschlag zur 35504,35524,35544,35704 (35594) bei entsprechender Mindestsprechstundenzahl bis zu 10 Mal im Krankheitsfall abrechenbar, aktuell {c}/10 abgerechnet",
	  action = ActionType.UEBERPRUEFEN, gnr = "35594")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean checkSurcharge35594(RuleContext ctx, Patient patient, Action action) {
		if (! patient.hasLeistungBeginntMit("35504|35524|35544|35704", ctx.billingQuartal) ) {
			return false;
		}
		if ( patient.getLeistungCount("35594", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))  >=10 ) {
			return false;
		}
		action.setParameter("c", String.valueOf(patient.getLeistungCount("35594", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))));
		return true;
	}

	/**
	 * Both hasLeistung calls take the same quarter and date. If the passed code is absent that
	 * day, the 35594 lookup is never evaluated.
	 */
	@Rule(name = "Zuschlag zur 35504,35524,35544,35704 (35594) am Behandlungstag nicht neben der {gnr} abrechenbar",
	  action = ActionType.ENTFERNEN, gnr = "14223",
	  daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsSameDay35594(RuleContext ctx, Patient patient, String code, Date date) {
		if (patient.hasLeistung(code, ctx.billingQuartal, date) && patient.hasLeistung("35594", ctx.billingQuartal, date)) {
	 		return true;
		} else {
			return false;
		}
	}

	/**
	 * The count call for 35594 runs only after the && finds at least one 35594 entry in the
	 * billing quarter.
	 */
	@Rule(name = "Zuschlag zur 35504,35524,35544,35704 (35594) höchstens 10 mal im Krankheitsfall abrechenbar",
		  action = ActionType.ENTFERNEN, gnr = "35594")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean exceedsLimit35594(RuleContext ctx, Patient patient) {
	if (patient.hasLeistung("35594", ctx.billingQuartal) && patient.getLeistungCount("35594", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 10) {
	 		return true;
		} else {
			return false;
		}
	}

	/**
	 * Surcharge check for 35595 over base codes 35505, 35525, 35545 and 35705. With no earlier
	 * 35595 entries it still returns true and sets c to 0.
	 */
	@Rule(name = "Zuschlag zur 35505,35525,35545,35705 (35595) bei entsprechender Mindestsprechstundenzahl bis zu 10 Mal im Krankheitsfall abrechenbar, aktuell {c}/10 abgerechnet",
	  action = ActionType.UEBERPRUEFEN, gnr = "35595")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean checkSurcharge35595(RuleContext ctx, Patient patient, Action action) {
		if (! patient.hasLeistungBeginntMit("35505|35525|35545|35705", ctx.billingQuartal) ) {
			return false;
		}
		if ( patient.getLeistungCount("35595", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))  >=10 ) {
			return false;
		}
		action.setParameter("c", String.valueOf(patient.getLeistungCount("35595", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))));
		return true;
	}

	/**
	 * Same-day conflict between the passed code and 35595, limited to the given date in the
	 * billing quarter.
	 */
	@Rule(name = "Zuschlag zur 35505,35525,35545,35705 (35595) am Behandlungstag nicht neben der {gnr} abrechenbar",
	  action = ActionType.ENTFERNEN, gnr = "14223",
	  daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsSameDay35595(RuleContext ctx, Patient patient, String code, Date date) {
		if (patient.hasLeistung(code, ctx.billingQuartal, date) && patient.hasLeistung("35595", ctx.billingQuartal, date)) {
	 		return true;
		} else {
			return false;
		}
	}

	/**
	 * Four-quarter cap for 35595. For example, 4, 3, 2 and 2 entries across the four quarters
	 * total 11 and give true, provided at least one of them is in the billing quarter.
	 */
	@Rule(name = "Zuschlag zur 35505,35525,35545,35705 (35595) höchstens 10 mal im Krankheitsfall abrechenbar",
		  action = ActionType.ENTFERNEN, gnr = "35595")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean exceedsLimit35595(RuleContext ctx, Patient patient) {
	if (patient.hasLeistung("35595", ctx.billingQuartal) && patient.getLeistungCount("35595", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 10) {
	 		return true;
		} else {
			return false;
		}
	}

	/**
	 * Check for 35596 against base codes 35506, 35526, 35546 and 35706. A false result covers both
	 * a missing base code and a reached cap, so false alone does not tell which case applied.
	 */
	@Rule(name = "Zuschlag zur 35506,35526,35546,35706 (35596) bei entsprechender Mindestsprechstundenzahl bis zu 10 Mal im Krankheitsfall abrechenbar, aktuell {c}/10 abgerechnet",
	  action = ActionType.UEBERPRUEFEN, gnr = "35596")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean checkSurcharge35596(RuleContext ctx, Patient patient, Action action) {
		if (! patient.hasLeistungBeginntMit("35506|35526|35546|35706", ctx.billingQuartal) ) {
			return false;
		}
		if ( patient.getLeistungCount("35596", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))  >=10 ) {
			return false;
		}
		action.setParameter("c", String.valueOf(patient.getLeistungCount("35596", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))));
		return true;
	}

	/**
	 * Unlike the daily checks for 35591 to 35595, this method takes no code argument. It tests the
	 * fixed code 14223 together with 35596 on the given date, and its gnr is 35596.
	 */
	@Rule(name = "Zuschlag zur 35506,35526,35546,35706 (35596) am Behandlungstag nicht neben der 14223 abrechenbar",
	  action = ActionType.ENTFERNEN, gnr = "35596",
	  daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsSameDay35596(RuleContext ctx, Patient patient, Date date) {
		if (patient.hasLeistung("14223", ctx.billingQuartal, date) && patient.hasLeistung("35596", ctx.billingQuartal, date)) {
	 		return true;
		} else {
			return false;
		}
	}

	/**
	 * Fires for 35596 once the four-quarter total passes 10 with an entry in the billing quarter.
	 * With 10 entries it returns false.
	 */
	@Rule(name = "Zuschlag zur 35506,35526,35546,35706 (35596) höchstens 10 mal im Krankheitsfall abrechenbar",
		  action = ActionType.ENTFERNEN, gnr = "35596")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean exceedsLimit35596(RuleContext ctx, Patient patient) {
	if (patient.hasLeistung("35596", ctx.billingQuartal) && patient.getLeistungCount("35596", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 10) {
	 		return true;
		} else {
			return false;
		}
	}

	/**
	 * Check for 35597 against base codes 35507, 35527, 35547 and 35707. Both getLeistungCount
	 * calls use the same four-quarter list, so the figure shown in {c} comes from the same query
	 * as the tested one.
	 */
	@Rule(name = "Zuschlag zur 35507,35527,35547,35707 (35597) bei entsprechender Mindestsprechstundenzahl bis zu 10 Mal im Krankheitsfall abrechenbar, aktuell {c}/10 abgerechnet",
	  action = ActionType.UEBERPRUEFEN, gnr = "35597")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean checkSurcharge35597(RuleContext ctx, Patient patient, Action action) {
		if (! patient.hasLeistungBeginntMit("35507|35527|35547|35707", ctx.billingQuartal) ) {
			return false;
		}
		if ( patient.getLeistungCount("35597", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))  >=10 ) {
			return false;
		}
		action.setParameter("c", String.valueOf(patient.getLeistungCount("35597", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))));
		return true;
	}

	/**
	 * Fixed-code daily check that returns true only when 14223 and 35597 both fall on the given
	 * date in the billing quarter.
	 */
	@Rule(name = "Zuschlag zur 35507,35527,35547,35707 (35597) am Behandlungstag nicht neben der 14223 abrechenbar",
	  action = ActionType.ENTFERNEN, gnr = "35597",
	  daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsSameDay35597(RuleContext ctx, Patient patient, Date date) {
		if (patient.hasLeistung("14223", ctx.billingQuartal, date) && patient.hasLeistung("35597", ctx.billingQuartal, date)) {
	 		return true;
		} else {
			return false;
		}
	}

	/**
	 * Removal limit for 35597: it returns true when the billing quarter has an entry and the
	 * four-quarter sum exceeds 10.
	 */
	@Rule(name = "Zuschlag zur 35507,35527,35547,35707 (35597) höchstens 10 mal im Krankheitsfall abrechenbar",
		  action = ActionType.ENTFERNEN, gnr = "35597")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean exceedsLimit35597(RuleContext ctx, Patient patient) {
	if (patient.hasLeistung("35597", ctx.billingQuartal) && patient.getLeistungCount("35597", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 10) {
	 		return true;
		} else {
			return false;
		}
	}

	/**
	 * Check for 35598 against base codes 35508, 35528, 35548 and 35708. It returns true while 0 to
	 * 9 surcharge entries are counted.
	 */
	@Rule(name = "Zuschlag zur 35508,35528,35548,35708 (35598) bei entsprechender Mindestsprechstundenzahl bis zu 10 Mal im Krankheitsfall abrechenbar, aktuell {c}/10 abgerechnet",
	  action = ActionType.UEBERPRUEFEN, gnr = "35598")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean checkSurcharge35598(RuleContext ctx, Patient patient, Action action) {
		if (! patient.hasLeistungBeginntMit("35508|35528|35548|35708", ctx.billingQuartal) ) {
			return false;
		}
		if ( patient.getLeistungCount("35598", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))  >=10 ) {
			return false;
		}
		action.setParameter("c", String.valueOf(patient.getLeistungCount("35598", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))));
		return true;
	}

	/**
	 * Returns true when 14223 and 35598 share the given date in the billing quarter. Entries on
	 * other days of that quarter do not count.
	 */
	@Rule(name = "Zuschlag zur 35508,35528,35548,35708 (35598) am Behandlungstag nicht neben der 14223 abrechenbar",
	  action = ActionType.ENTFERNEN, gnr = "35598",
	  daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsSameDay35598(RuleContext ctx, Patient patient, Date date) {
		if (patient.hasLeistung("14223", ctx.billingQuartal, date) && patient.hasLeistung("35598", ctx.billingQuartal, date)) {
	 		return true;
		} else {
			return false;
		}
	}

	/**
	 * Cap for 35598 with the same strict greater-than-10 boundary as the other surcharge limits.
	 */
	@Rule(name = "Zuschlag zur 35508,35528,35548,35708 (35598) höchstens 10 mal im Krankheitsfall abrechenbar",
		  action = ActionType.ENTFERNEN, gnr = "35598")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean exceedsLimit35598(RuleContext ctx, Patient patient) {
	if (patient.hasLeistung("35598", ctx.billingQuartal) && patient.getLeistungCount("35598", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 10) {
	 		return true;
		} else {
			return false;
		}
	}

	/**
	 * Check for 35599 against base codes 35509, 35529, 35549 and 35709. It follows the same order:
	 * base code first, then the cap test, then {c}.
	 */
	@Rule(name = "Zuschlag zur 35509,35529,35549,35709 (35599) bei entsprechender Mindestsprechstundenzahl bis zu 10 Mal im Krankheitsfall abrechenbar, aktuell {c}/10 abgerechnet",
	  action = ActionType.UEBERPRUEFEN, gnr = "35599")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean checkSurcharge35599(RuleContext ctx, Patient patient, Action action) {
		if (! patient.hasLeistungBeginntMit("35509|35529|35549|35709", ctx.billingQuartal) ) {
			return false;
		}
		if ( patient.getLeistungCount("35599", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))  >=10 ) {
			return false;
		}
		action.setParameter("c", String.valueOf(patient.getLeistungCount("35599", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))));
		return true;
	}

	/**
	 * Daily pairing of the fixed code 14223 with 35599 on the given date in the billing quarter.
	 */
	@Rule(name = "Zuschlag zur 35509,35529,35549,35709 (35599) am Behandlungstag nicht neben der 14223 abrechenbar",
	  action = ActionType.ENTFERNEN, gnr = "35599",
	  daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsSameDay35599(RuleContext ctx, Patient patient, Date date) {
		if (patient.hasLeistung("14223", ctx.billingQuartal, date) && patient.hasLeistung("35599", ctx.billingQuartal, date)) {
	 		return true;
		} else {
			return false;
		}
	}

	/**
	 * Removal limit for 35599 across the billing quarter and the three previous quarters,
	 * requiring an entry in the billing quarter.
	 */
	@Rule(name = "Zuschlag zur 35509,35529,35549,35709 (35599) höchstens 10 mal im Krankheitsfall abrechenbar",
		  action = ActionType.ENTFERNEN, gnr = "35599")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean exceedsLimit35599(RuleContext ctx, Patient patient) {
	if (patient.hasLeistung("35599", ctx.billingQuartal) && patient.getLeistungCount("35599", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 10) {
	 		return true;
		} else {
			return false;
		}
	}

    /**
     * Daily conflict between 35152 and the passed code, returning true when both are on the given
     * date in the billing quarter. Parameters arrive as date then code, the reverse of the 3559x
     * daily rules.
     */
    @Rule(name = "psychotherapeutische Akutbehandlung (35152) am Behandlungstag nicht neben der {gnr} abrechenbar",
    	  action = ActionType.ENTFERNEN,
    	  gnr = "01205|01207|01210|01212|01214|01216|01218|03230|04230|04231|04355|04356|04430|14220|14223|14310|14311|16220|16230|16231|16232|16233|21216|21220|21221|21230|21231|21232|21233|22213|22220|22221|22222|23220|35431|35432|35435|35100|35110|35141|35142|35151|35571|35572|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719",
    	  daily = true)
    @RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithAkutbehandlung(RuleContext ctx, Patient patient, Date date, String code) {
		if (patient.hasLeistung(code, ctx.billingQuartal, date) && patient.hasLeistung("35152", ctx.billingQuartal, date)) {
	 		return true;
		} else {
			return false;
		}
	}

    /**
     * Checks the reverse direction: gnr is 35152 itself, and the second lookup passes a
     * pipe-separated partner list. It returns true when 35152 and a match for that list share the
     * given date.
     */
    @Rule(name = "psychotherapeutische Akutbehandlung (35152) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
    	  action = ActionType.ENTFERNEN,
    	  gnr = "35152",
    	  daily = true)
    @RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithAkutPartners(RuleContext ctx, Patient patient, Date date) {
		if (patient.hasLeistung("35152", ctx.billingQuartal, date) && patient.hasLeistung("30702|35140|35150|35401|35402|35405|35411|35412|35415|35421|35422|35425|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559", ctx.billingQuartal, date)) {
	 		return true;
		} else {
			return false;
		}
	}
	
    /**
     * Cap of 24 for 35152 with four conditions: 35152 is in the billing quarter, the four-quarter
     * count exceeds 24, the age on the date of the 35152 entry that getLeistung returns for 1L is
     * above 20, and no diagnosis matches the F70 to F79 list. For example, 25 entries at age 40
     * without such a diagnosis give true, while the same at age 19 gives false.
     */
    @Rule(name = "psychotherapeutische Akutbehandlung (35152) höchstens 24 mal im Krankheitsfall abrechenbar",
    	  action = ActionType.ENTFERNEN,
    	  gnr = "35152")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean exceedsAkutLimit24(RuleContext ctx, Patient patient) {
		// The count test comes before the age lookup, so getLeistung and getAlterAnTag run only
		// after a 35152 entry is found and the total passes 24.
		if (patient.hasLeistung("35152", ctx.billingQuartal) && patient.getLeistungCount("35152", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 24 
				&& patient.getAlterAnTag(patient.getLeistung("35152", 1L, ctx.billingQuartal).getDatum()) > 20
				&& !patient.hasDiagnoseBeginntMit("F70|F71|F72|F73|F74|F75|F76|F77|F78|F79", ctx.billingQuartal)) {
	 		return true;
		} else {
   		return false;
		}
	}
    
    /**
     * Higher cap of 30 for 35152. Its age-or-diagnosis condition is the negation of the one in
     * exceedsAkutLimit24, so for whole-number ages each patient falls under exactly one cap. With
     * 28 entries at age 19 neither rule fires, while 31 entries at age 19 give true.
     */
    @Rule(name = "psychotherapeutische Akutbehandlung (35152) bis zum 21. Lebensjahr oder bei Vorliegen einer Intelligenzstörung (F70-F79) höchstens 30 mal im Krankheitsfall abrechenbar",
      	  action = ActionType.ENTFERNEN,
      	  gnr = "35152")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean exceedsAkutLimit30Young(RuleContext ctx, Patient patient) {
		// The inner parentheses keep the age-or-diagnosis test inside the && chain. Without them,
		// a matching diagnosis alone would make the whole condition true, however few entries
		// exist.
		if (patient.hasLeistung("35152", ctx.billingQuartal) && patient.getLeistungCount("35152", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 30 
				&& (patient.getAlterAnTag(patient.getLeistung("35152", 1L, ctx.billingQuartal).getDatum()) < 21
				|| patient.hasDiagnoseBeginntMit("F70|F71|F72|F73|F74|F75|F76|F77|F78|F79", ctx.billingQuartal))) {
	 		return true;
		} else {
		return false;
		}
	}

	/**
	 * Case-level conflict with no date argument, so 35152 and the passed code anywhere in the
	 * billing quarter give true, even on different days.
	 */
	@Rule(name = "psychotherapeutische Akutbehandlung (35152) im Behandlungsfall nicht neben der {gnr} abrechenbar",
		  action = ActionType.ENTFERNEN,
		  gnr = "03040|03220|03221|04040|04220|04221")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsAkutCase(RuleContext ctx, Patient patient, String code) {
		// Both lookups take only the billing quarter. A pairing that spans two quarters is
		// therefore not caught.
		if (patient.hasLeistung(code, ctx.billingQuartal) && patient.hasLeistung("35152", ctx.billingQuartal)) {
	 		return true;
		} else {
			return false;
		}
	}

	/**
	 * Cap of 12 for 35431 across the four quarters. The thirteenth entry gives true when at least
	 * one 35431 lies in the billing quarter.
	 */
	@Rule(name = "systemische Therapie (Kurzzeittherapie 1, Einzelbehandlung) (35431) höchstens 12 mal abrechenbar",
	  	  action = ActionType.ENTFERNEN,
	  	  gnr = "35431")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean exceedsKurzzeit1Limit(RuleContext ctx, Patient patient) {
		if (patient.hasLeistung("35431", ctx.billingQuartal) && patient.getLeistungCount("35431", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 12 
				) {
	 		return true;
		} else {
	   		return false;
		}
	}

	/**
	 * Day-level exclusion for 35431. The pairing of 35431 with 35152 appears both in this gnr list
	 * and in the one of conflictsWithAkutbehandlung.
	 */
	@Rule(name = "systemische Therapie (Kurzzeittherapie 1, Einzelbehandlung) (35431) am Behandlungstag nicht neben der {gnr} abrechenbar",
	  	  action = ActionType.ENTFERNEN,
	  	  gnr = "01205|01207|01210|01212|01214|01216|01218|03230|04230|04231|04355|04356|04430|14220|14221|14222|14310|14311|16220|16230|16231|16232|16233|21216|21220|21221|21230|21231|21232|21233|22213|22220|22221|22222|23220|30702|35100|35110|35140|35150|35151|35152",
	  	  daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsKurzzeit1Day(RuleContext ctx, Patient patient, Date date, String code) {
		if (patient.hasLeistung(code, ctx.billingQuartal, date) && patient.hasLeistung("35431", ctx.billingQuartal, date)) {
	 		return true;
		} else {
			return false;
			}
	}

    /**
     * Quarter-wide counterpart of conflictsKurzzeit1Day: the passed code and 35431 anywhere in the
     * billing quarter give true.
     */
    @Rule(name = "systemische Therapie (Kurzzeittherapie 1, Einzelbehandlung) (35431) im Behandlungsfall nicht neben der {gnr} abrechenbar",
  		  action = ActionType.ENTFERNEN,
  		  gnr = "03040|03220|03221|04040|04220|04221")
    @RuleRequirement(Quartale.AQ)
  	public static boolean conflictsKurzzeit1Case(RuleContext ctx, Patient patient, String code) {
  		if (patient.hasLeistung(code, ctx.billingQuartal) && patient.hasLeistung("35431", ctx.billingQuartal)) {
  	 		return true;
  		} else {
  			return false;
        }
  	}

	/**
	 * Same 12-entry cap, counted for 35432 alone. Entries of 35431 do not add to this total.
	 */
	@Rule(name = "systemische Therapie (Kurzzeittherapie 2, Einzelbehandlung) (35432) höchstens 12 mal abrechenbar",
	  	  action = ActionType.ENTFERNEN,
	  	  gnr = "35432")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean exceedsKurzzeit2Limit(RuleContext ctx, Patient patient) {
		if (patient.hasLeistung("35432", ctx.billingQuartal) && patient.getLeistungCount("35432", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 12 
				) {
	 		return true;
		} else {
	   		return false;
		}
	}

	/**
	 * Returns true when 35432 and the passed code fall on the same date in the billing quarter.
	 */
	@Rule(name = "systemische Therapie (Kurzzeittherapie 2, Einzelbehandlung) (35432) am Behandlungstag nicht neben der {gnr} abrechenbar",
	  	  action = ActionType.ENTFERNEN,
	  	  gnr = "01205|01207|01210|01212|01214|01216|01218|03230|04230|04231|04355|04356|04430|14220|14221|14222|14310|14311|16220|16230|16231|16232|16233|21216|21220|21221|21230|21231|21232|21233|22213|22220|22221|22222|23220|30702|35100|35110|35140|35150|35151|35152",
	  	  daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsKurzzeit2Day(RuleContext ctx, Patient patient, Date date, String code) {
		if (patient.hasLeistung(code, ctx.billingQuartal, date) && patient.hasLeistung("35432", ctx.billingQuartal, date)) {
	 		return true;
		} else {
			return false;
			}
	}

    /**
     * Returns true when 35432 and the passed code both appear anywhere in the billing quarter.
     */
    @Rule(name = "systemische Therapie (Kurzzeittherapie 2, Einzelbehandlung) (35432) im Behandlungsfall nicht neben der {gnr} abrechenbar",
  		  action = ActionType.ENTFERNEN,
  		  gnr = "03040|03220|03221|04040|04220|04221")
    @RuleRequirement(Quartale.AQ)
  	public static boolean conflictsKurzzeit2Case(RuleContext ctx, Patient patient, String code) {
  		if (patient.hasLeistung(code, ctx.billingQuartal) && patient.hasLeistung("35432", ctx.billingQuartal)) {
  	 		return true;
  		} else {
  			return false;
        }
  	}

	/**
	 * Daily exclusion for 35435, with the same gnr list as the 35431 and 35432 daily rules. No
	 * count cap for 35435 is defined in this class.
	 */
	@Rule(name = "systemische Therapie (Langzeittherapie, Einzelbehandlung) (35435) am Behandlungstag nicht neben der {gnr} abrechenbar",
	  	  action = ActionType.ENTFERNEN,
	  	  gnr = "01205|01207|01210|01212|01214|01216|01218|03230|04230|04231|04355|04356|04430|14220|14221|14222|14310|14311|16220|16230|16231|16232|16233|21216|21220|21221|21230|21231|21232|21233|22213|22220|22221|22222|23220|30702|35100|35110|35140|35150|35151|35152",
	  	  daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsLangzeitDay(RuleContext ctx, Patient patient, Date date, String code) {
		if (patient.hasLeistung(code, ctx.billingQuartal, date) && patient.hasLeistung("35435", ctx.billingQuartal, date)) {
	 		return true;
		} else {
			return false;
			}
	}

    /**
     * Quarter-level exclusion for 35435 against the same six codes used by the other case rules.
     */
    @Rule(name = "systemische Therapie (Langzeittherapie, Einzelbehandlung) (35435) im Behandlungsfall nicht neben der {gnr} abrechenbar",
  		  action = ActionType.ENTFERNEN,
  		  gnr = "03040|03220|03221|04040|04220|04221")
    @RuleRequirement(Quartale.AQ)
  	public static boolean conflictsLangzeitCase(RuleContext ctx, Patient patient, String code) {
  		if (patient.hasLeistung(code, ctx.billingQuartal) && patient.hasLeistung("35435", ctx.billingQuartal)) {
  	 		return true;
  		} else {
  			return false;
        }
  	}

	/**
	 * Counts the passed code itself rather than a fixed number, so each of 35703 to 35709 has its
	 * own 24-entry cap. For example, 20 entries of 35703 and 20 of 35704 give false for both.
	 */
	@Rule(name = "systemische Therapie (Kurzzeittherapie, Gruppenbehandlung) ({gnr}) höchstens 24 mal abrechenbar",
	  	  action = ActionType.ENTFERNEN,
	  	  gnr = "35703|35704|35705|35706|35707|35708|35709")
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean exceedsGruppenLimit24(RuleContext ctx, Patient patient, String code) {
		if (patient.hasLeistung(code, ctx.billingQuartal) && patient.getLeistungCount(code, Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 24 
				) {
	 		return true;
		} else {
	   		return false;
		}
	}

	/**
	 * Daily count limit that needs no hasLeistung guard, because a count of zero already fails the
	 * test.
	 */
	@Rule(name = "systemische Therapie (Kurzzeittherapie, Gruppenbehandlung) ({gnr}) höchstens 2 Mal am Behandlungstag abrechenbar",
	  	  action = ActionType.ENTFERNEN,
	  	  gnr = "35703|35704|35705|35706|35707|35708|35709",
	  	  daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsGruppenDailyLimit(RuleContext ctx, Patient patient, Date date, String code) {
		// getLeistungCountFromDate counts the code for the billing quarter and the given date. A
		// count of 3 gives true, while 2 gives false.
		if (patient.getLeistungCountFromDate(code, ctx.billingQuartal, date) > 2) {
	 		return true;
		} else {
			return false;
			}
	}

	/**
	 * Day-level exclusion for the short-term group codes. The passed code is checked against all
	 * seven of 35703 to 35709 at once.
	 */
	@Rule(name = "systemische Therapie (Kurzzeittherapie, Gruppenbehandlung) (35703 bis 35709) am Behandlungstag nicht neben der {gnr} abrechenbar",
		  action = ActionType.ENTFERNEN,
		  gnr = "01205|01207|01210|01212|01214|01216|01218|03230|04230|04231|04355|04356|04430|14220|14221|14222|14310|14311|16220|16230|16231|16232|16233|21216|21220|21221|21230|21231|21232|21233|22213|22220|22221|22222|23220|30702|35100|35110|35140|35150|35151|35152",
		  daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsGruppeKurzDay(RuleContext ctx, Patient patient, Date date, String code) {
		// The second lookup passes the whole pipe-separated range, so a match for any group code
		// on that date, together with the passed code, gives true.
		if (patient.hasLeistung(code, ctx.billingQuartal, date) && patient.hasLeistung("35703|35704|35705|35706|35707|35708|35709", ctx.billingQuartal, date)) {
			return true;
		} else {
			return false;
			}
	}

    /**
     * Quarter-level version of the group exclusion: the passed code and a match for 35703 to 35709
     * anywhere in the billing quarter give true.
     */
    @Rule(name = "systemische Therapie (Kurzzeittherapie, Gruppenbehandlung) (35703 bis 35709) im Behandlungsfall nicht neben der {gnr} abrechenbar",
  		  action = ActionType.ENTFERNEN,
  		  gnr = "03040|03220|03221|04040|04220|04221")
    @RuleRequirement(Quartale.AQ)
  	public static boolean conflictsGruppeKurzCase(RuleContext ctx, Patient patient, String code) {
  		if (patient.hasLeistung(code, ctx.billingQuartal) && patient.hasLeistung("35703|35704|35705|35706|35707|35708|35709", ctx.billingQuartal)) {
  	 		return true;
  		} else {
  			return false;
        }
  	}

    /**
     * Same count-above-2 test as exceedsGruppenDailyLimit, applied to each code in the 35713 to
     * 35719 range.
     */
    @Rule(name = "systemische Therapie (Langzeittherapie, Gruppenbehandlung) ({gnr}) höchstens 2 Mal am Behandlungstag abrechenbar",
  	  	  action = ActionType.ENTFERNEN,
  	  	  gnr = "35713|35714|35715|35716|35717|35718|35719",
  	  	  daily = true)
  	@RuleRequirement(Quartale.AQ)
  	public static boolean exceedsLangzeitGruppeDaily(RuleContext ctx, Patient patient, Date date, String code) {
  		if (patient.getLeistungCountFromDate(code, ctx.billingQuartal, date) > 2) {
  	 		return true;
  		} else {
  			return false;
  			}
  	}

  	/**
  	 * Daily exclusion for the long-term group codes, using the same gnr list as the short-term
  	 * group rule.
  	 */
  	@Rule(name = "systemische Therapie (Langzeittherapie, Gruppenbehandlung) (35713 bis 35719) am Behandlungstag nicht neben der {gnr} abrechenbar",
  		  action = ActionType.ENTFERNEN,
  		  gnr = "01205|01207|01210|01212|01214|01216|01218|03230|04230|04231|04355|04356|04430|14220|14221|14222|14310|14311|16220|16230|16231|16232|16233|21216|21220|21221|21230|21231|21232|21233|22213|22220|22221|22222|23220|30702|35100|35110|35140|35150|35151|35152",
  		  daily = true)
  	@RuleRequirement(Quartale.AQ)
  	public static boolean conflictsLangzeitGruppeDay(RuleContext ctx, Patient patient, Date date, String code) {
  		// A match for any of 35713 to 35719 on the date, together with the passed code, gives
  		// true.
  		if (patient.hasLeistung(code, ctx.billingQuartal, date) && patient.hasLeistung("35713|35714|35715|35716|35717|35718|35719", ctx.billingQuartal, date)) {
  	 		return true;
  		} else {
  			return false;
  			}
  	}

      /**
       * Quarter-wide exclusion for 35713 to 35719 against the six case-level codes, with no date
       * restriction inside the billing quarter.
       */
      @Rule(name = "systemische Therapie (Langzeittherapie, Gruppenbehandlung) (35713 bis 35719) im Behandlungsfall nicht neben der {gnr} abrechenbar",
    		  action = ActionType.ENTFERNEN,
    		  gnr = "03040|03220|03221|04040|04220|04221")
      @RuleRequirement(Quartale.AQ)
    	public static boolean conflictsLangzeitGruppeCase(RuleContext ctx, Patient patient, String code) {
    		if (patient.hasLeistung(code, ctx.billingQuartal) && patient.hasLeistung("35713|35714|35715|35716|35717|35718|35719", ctx.billingQuartal)) {
    	 		return true;
    		} else {
    			return false;
          }
    	}
}
