/*
 * Holds the billing checks for home and care-home visits and their supplements, each as a static
 * method that takes a RuleContext and a Patient (some also a Date, an Action or a code string).
 * Each check reads the patient's billed services (Leistungen) for ctx.billingQuartal and up to
 * three earlier quarters through ctx.quartalMinus1 to ctx.quartalMinus3, and the quarters listed
 * in each @RuleRequirement line up with the fields the method reads. Boolean methods report a
 * finding for the code named in the annotation. String methods return the code to act on, or null
 * when nothing applies. The methods share no state, and the only write is findMissingCareFigure
 * changing the Action it is given.
 */
package com.bellano.kvdt.optimizer.rules;

import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;

import java.util.Date;

import static com.bellano.kvdt.model.ActionType.ENTFERNEN;
import static com.bellano.kvdt.model.ActionType.NACHTRAGEN;
import static com.bellano.kvdt.model.ActionType.UEBERPRUEFEN;
import static com.bellano.kvdt.optimizer.RuleCategory.HAUS_UND_HEIM;
import static com.bellano.kvdt.optimizer.misc.Quartale.AQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVVQ;

@Rules(HAUS_UND_HEIM)
public class HausUndHeimRules {
    /**
     * Holds only for a patient for whom isHzvPatientInBillingQuartal is true while isHzvPatient is
     * false.
     */
    @RulePrerequisite
    public static boolean checkPrerequisite(final RuleContext ctx, final Patient p) {
        return ctx.isHzvPatientInBillingQuartal(p) && !ctx.isHzvPatient(p);
    }

    @Rule(name = "{gnr} ist nur ein Mal im Behandlungsfall ansetzbar", action = ENTFERNEN,
            gnr = "37100 / 37102 / 37105")
    @RuleRequirement(AQ)
    public static boolean checkSingleVisitFee(final RuleContext ctx, final Patient p) {
        // All three codes are counted together as one pattern, so one 37100 plus one 37105 in the
        // same quarter gives 2 and is flagged.
        return p.getLeistungCount("37100|37102|37105", ctx.billingQuartal) > 1;
    }

    @Rule(name = "37100 ist höchstens zwei Mal im Krankheitsfall abrechenbar", action = ENTFERNEN, gnr = "37100")
    @RuleRequirement(value = {AQ, VQ, VVQ, VVVQ})
    public static boolean exceedsVisitFeeLimit(final RuleContext ctx, final Patient p) {
        // Only a 37100 in the billing quarter can be flagged; earlier quarters on their own never
        // trigger this rule.
        if (!p.hasLeistung("37100", ctx.billingQuartal)) {
            return false;
        }

        // Each earlier quarter adds at most 1, however often 37100 appears in it. For example,
        // 37100 in quartalMinus3 and quartalMinus1 gives 2, so the current one would be a third
        // and is flagged.
        var count = 0;
        count += p.hasLeistung("37100", ctx.quartalMinus3) ? 1 : 0;
        count += p.hasLeistung("37100", ctx.quartalMinus2) ? 1 : 0;
        count += p.hasLeistung("37100", ctx.quartalMinus1) ? 1 : 0;

        return count >= 2;
    }

    @Rule(name = "Koordinationspauschalen nicht im gleichen Behandlungsfall nebeneinander abrechnenbar", action = ENTFERNEN)
    @RuleRequirement(value = AQ)
    public static String findCoordinationConflict(final RuleContext ctx, final Patient p) {
        // The checks run in order and the first matching pair decides, so with all three codes
        // billed only this block is reached. If a code starting 01410 or 01413 is present, 37102
        // has its base and 37100 is returned; otherwise 37102 is returned.
        if (p.hasLeistung("37100", ctx.billingQuartal) && p.hasLeistung("37102", ctx.billingQuartal)) {
            if (p.hasLeistungBeginntMit("01410|01413", ctx.billingQuartal)) {
                return "37100";
            }
            else {
                return "37102";
            }
        }

        // When 37105 is present alongside either other code, 37105 is the one kept.
        if (p.hasLeistung("37100", ctx.billingQuartal) && p.hasLeistung("37105", ctx.billingQuartal)) {
            return "37100";
        }

        if (p.hasLeistung("37102", ctx.billingQuartal) && p.hasLeistung("37105", ctx.billingQuartal)) {
            return "37102";
        }

        // Null means none of the three coordination codes clash.
        return null;
    }

    @Rule(name = "37102 ist nur als Zuschlag zu den Ziffern 01410 bzw. 01413 (evtl. inkl. Suffix) abrechenbar", action = NACHTRAGEN, daily = true)
    @RuleRequirement(value = AQ)
    public static String suggestMissingBase(final RuleContext ctx, final Patient p, final Date date) {
        // This check works per day: 37102 on the given date needs a code starting 01410 or 01413
        // on that same date. The returned string lists the base codes that could be added,
        // separated by slashes.
        if (p.hasLeistung("37102", ctx.billingQuartal, date)
                && !p.hasLeistungBeginntMit("01410|01413", ctx.billingQuartal, date)) {
            return "01410/01410H/01413/01413H/01413K/01413L/01413P";
        }

        return null;
    }

    @Rule(name = "37105 ist nur als Zuschlag zu den Ziffern 0300x, ggf. 03030 oder 0400x, ggf. 04030 bei Hausärzten oder Kinderärzten abrechenbar", action = ENTFERNEN, gnr = "37105", daily = true)
    @RuleRequirement(value = AQ)
    public static boolean isSupplementWithoutBase(final RuleContext ctx, final Patient p, final Date date) {
        // 37105 is flagged when no base is billed on that date: no code starting 0300 or 0400 and
        // neither 03030 nor 04030.
        return p.hasLeistung("37105", ctx.billingQuartal, date)
                && !p.hasLeistungBeginntMit("0300", ctx.billingQuartal, date)
                && !p.hasLeistungBeginntMit("0400", ctx.billingQuartal, date)
                && !p.hasLeistung("03030|04030", ctx.billingQuartal, date);
    }

    @Rule(name = "37113 ohne Betreuungsziffer (37100 oder 37102 oder 37105) im aktuellen Quartal", action = NACHTRAGEN, daily = true)
    @RuleRequirement(value = {AQ, VQ,VVQ})
    public static String findMissingCareFigure(final RuleContext ctx, final Patient p, final Date date, final Action action) {
        // 37113 is checked on the date, but the care codes are checked across the whole billing
        // quarter. The replacement is taken from the two previous quarters in this priority:
        // 37105, then 37102 (only when a 01410 or 01413 base is billed that day), then 37100.
        if (p.hasLeistung("37113", ctx.billingQuartal, date)
                && !p.hasLeistung("37100|37102|37105", ctx.billingQuartal)) {
            if (p.hasLeistung("37105", ctx.quartalMinus1) || p.hasLeistung("37105", ctx.quartalMinus2)) {
                return "37105";
            }

            if ((p.hasLeistung("37102", ctx.quartalMinus1) || p.hasLeistung("37102", ctx.quartalMinus2))
                    && p.hasLeistungBeginntMit("01410|01413", ctx.billingQuartal, date)) {
                return "37102";
            }

            if (p.hasLeistung("37100", ctx.quartalMinus1) || p.hasLeistung("37100", ctx.quartalMinus2)) {
                return "37100";
            }

            // If no earlier care code is found, the caller's Action is switched to UEBERPRUEFEN
            // and 37113 itself is returned, so the result asks for 37113 to be reviewed instead of
            // adding a code.
            action.setActionType(UEBERPRUEFEN);
            return "37113";
        }

        return null;
    }

    @Rule(name = "säumige Heimpatienten (eventuell nicht mehr im Heim betreut) / sonst Koordinationsziffer und Zuschläge möglich", action = NACHTRAGEN)
    @RuleRequirement(value = {AQ, VQ})
    public static String findStaleHomeSupplement(final RuleContext ctx, final Patient p) {
        // This fires when the patient had some 371 code last quarter, has none this quarter, and
        // still has a 0300, 0400, 03030 or 04030 service this quarter. The suggestion repeats last
        // quarter's care code. If last quarter held only other 371 codes, such as 37113 or 37120,
        // no branch matches and null is returned.
        if (!p.hasLeistungBeginntMit("371", ctx.billingQuartal) && p.hasLeistungBeginntMit("371", ctx.quartalMinus1)
                && (p.hasLeistungBeginntMit("0300", ctx.billingQuartal)
                || p.hasLeistungBeginntMit("0400", ctx.billingQuartal)
                || p.hasLeistung("03030|04030", ctx.billingQuartal))) {
            if (p.hasLeistung("37105", ctx.quartalMinus1)) {
                return "37105";
            }

            if (p.hasLeistung("37102", ctx.quartalMinus1) && p.hasLeistungBeginntMit("01410|01413", ctx.billingQuartal)) {
                return "37102";
            }

            if (p.hasLeistung("37100", ctx.quartalMinus1)) {
                return "37100";
            }
        }

        return null;
    }

    @Rule(name = "Mitbesuchszuschlag für den Besuch eines Patienten im Pflegeheim mit Kooperationsvertrag (37113) möglich", action = NACHTRAGEN, gnr = "37113", daily = true)
    @RuleRequirement(value = {AQ, VQ, VVQ})
    public static boolean canAddVisitSupplement(final RuleContext ctx, final Patient p, final Date date) {
        // Any 371 code in the billing quarter or the two before counts as care-home history.
        // Adding 37113 is suggested only on a day with a 01413 code and no 37113 yet.
        return (p.hasLeistungBeginntMit("371", ctx.quartalMinus2)
                || p.hasLeistungBeginntMit("371", ctx.quartalMinus1)
                || p.hasLeistungBeginntMit("371", ctx.billingQuartal))
                && p.hasLeistungBeginntMit("01413", ctx.billingQuartal, date)
                && !p.hasLeistung("37113", ctx.billingQuartal, date);
    }

    @Rule(name = "Mitbesuchsziffer 01413 (evtl. inkl. Suffix) möglich", action = NACHTRAGEN, gnr = "01413", daily = true)
    @RuleRequirement(value = AQ)
    public static boolean canAddCoVisitCode(final RuleContext ctx, final Patient p, final Date date) {
        // 01413 and 01413H appear in the exact list, and the prefix check also covers every 01413
        // variant. Any one of these codes on the date blocks the suggestion.
        return p.hasLeistung("37113", ctx.billingQuartal, date)
                && !p.hasLeistung("01413|01413H|01100|01101|01410|01411|01412|01414|01415|01418|01721|05230",
                ctx.billingQuartal, date)
                && !p.hasLeistungBeginntMit("01413", ctx.billingQuartal, date);
    }

    @Rule(name = "Zuschlag zur 01413 für den Besuch eines Patienten im Pflegeheim mit Kooperationsvertrag (37113) nur neben 01413 abrechenbar, nicht neben 01410, 01411, 01412", action = UEBERPRUEFEN, gnr = "01410|01411|01412", daily = true)
    @RuleRequirement(value = AQ)
    public static boolean isSupplementConflicting(final RuleContext ctx, final Patient p, final String gnrs, final Date date) {
        // The gnrs argument is matched as given. The rule holds when 37113 and one of those codes
        // share a date that has no code starting 01413.
        return p.hasLeistung("37113", ctx.billingQuartal, date)
                && p.hasLeistung(gnrs, ctx.billingQuartal, date)
                && !p.hasLeistungBeginntMit("01413", ctx.billingQuartal, date);
    }

    @Rule(name = "37120 Fallkonferenzpauschale öfter als drei Mal im Krankheitsfall abgerechnet / Höchstmenge erreicht", action = ENTFERNEN, gnr = "37120")
    @RuleRequirement(value = {AQ, VQ, VVQ, VVVQ})
    public static boolean exceedsCaseConferenceLimit(final RuleContext ctx, final Patient p) {
        // This counts occurrences, not quarters, and compares getGnr exactly, so suffixed variants
        // of 37120 are not counted. For example, two in the billing quarter plus two in
        // quartalMinus1 gives 4, which is over 3.
        long leistungen = 0;
        leistungen += p.getLeistungen(ctx.billingQuartal).stream().filter(l -> "37120".equals(l.getGnr())).count();
        leistungen += p.getLeistungen(ctx.quartalMinus1).stream().filter(l -> "37120".equals(l.getGnr())).count();
        leistungen += p.getLeistungen(ctx.quartalMinus2).stream().filter(l -> "37120".equals(l.getGnr())).count();
        leistungen += p.getLeistungen(ctx.quartalMinus3).stream().filter(l -> "37120".equals(l.getGnr())).count();

        // The rule also requires a 37120 in the billing quarter, so an excess found only in past
        // quarters is not flagged.
        return p.hasLeistung("37120", ctx.billingQuartal) && leistungen > 3;

    }
}
