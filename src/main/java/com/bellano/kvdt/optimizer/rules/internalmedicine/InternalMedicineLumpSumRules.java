/*
 * Static predicates that flag internal-medicine lump-sum and supplement codes in a patient's
 * services for removal. Two prerequisite methods test the context's Fachgruppe and the patient's
 * HZV status and billed codes. Every rule method is a stateless check of ctx and a Patient, and
 * the only shared state is the immutable chapter23 predicate. Most rules look only at
 * ctx.billingQuartal, while the 13578 and 01478 limits also count ctx.quartalMinus1 to
 * quartalMinus3. Each rule returns true when its stated limit is broken, and each carries
 * ActionType.ENTFERNEN.
 */
package com.bellano.kvdt.optimizer.rules.internalmedicine;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Date;

@Rules(RuleCategory.PAUSCHALEN)
public class InternalMedicineLumpSumRules {

    /**
     * Built once as a static constant; hasChapter23 is its only user in this class.
     */
    private static final LanrSuffixPredicate chapter23 = new LanrSuffixPredicate("23");

    @RulePrerequisite
    public static boolean hasChapter23(RuleContext ctx) {
        return ctx.hasMatchingFachgruppe(chapter23);
    }

    @RulePrerequisite
    public static boolean isGrundpauschaleEligible(RuleContext ctx, Patient p) {
        // True only if isHzvPatientInBillingQuartal holds, isHzvPatient does not, and some
        // billing-quarter service begins with one of the prefixes 1320 to 1328. Because these are
        // prefix tests, 13210 passes through 1321 and 13220 through 1322, while 13290 matches none
        // because 1329 is not listed.
        return ctx.isHzvPatientInBillingQuartal(p)
                && !ctx.isHzvPatient(p)
                && (p.hasLeistungBeginntMit("1320", ctx.billingQuartal)
                || p.hasLeistungBeginntMit("1321", ctx.billingQuartal)
                || p.hasLeistungBeginntMit("1322", ctx.billingQuartal)
                || p.hasLeistungBeginntMit("1323", ctx.billingQuartal)
                || p.hasLeistungBeginntMit("1324", ctx.billingQuartal)
                || p.hasLeistungBeginntMit("1325", ctx.billingQuartal)
                || p.hasLeistungBeginntMit("1326", ctx.billingQuartal)
                || p.hasLeistungBeginntMit("1327", ctx.billingQuartal)
                || p.hasLeistungBeginntMit("1328", ctx.billingQuartal));
    }

    @Rule(name = "Grundpauschale Innere Medizin 13210 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "13210")
    @RuleRequirement(Quartale.AQ)
    public static boolean is13210Duplicate(RuleContext ctx, Patient p) {
        // A count above one means the code appears at least twice in the billing quarter, so zero
        // or one occurrence returns false. The 13211 and 13212 checks below use the same pattern.
        return p.getLeistungCount("13210", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Grundpauschale Innere Medizin 13211 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "13211")
    @RuleRequirement(Quartale.AQ)
    public static boolean is13211Duplicate(RuleContext ctx, Patient p) {
        return p.getLeistungCount("13211", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Grundpauschale Innere Medizin 13212 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "13212")
    @RuleRequirement(Quartale.AQ)
    public static boolean is13212Duplicate(RuleContext ctx, Patient p) {
        return p.getLeistungCount("13212", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Grundpauschalen Innere Medizin (13210-13212) am Behandlungstag nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "01436|01953", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWithDailyGnr(RuleContext ctx, Patient p, Date tag, String gnr) {
        // Both checks take the day tag, so a Grundpauschale on one day and gnr on another day does
        // not trigger. The second argument is a pipe-separated code list, written in the same form
        // as the rule's gnr attribute.
        return p.hasLeistung(gnr, ctx.billingQuartal, tag)
                && p.hasLeistung("13210|13211|13212", ctx.billingQuartal, tag);
    }

    @Rule(name = "Grundpauschalen Innere Medizin (13210-13212) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar", action = ActionType.ENTFERNEN, gnr = "13210|13211|13212")
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWithSpecialCodes(RuleContext ctx, Patient p, String gnr) {
        // Unlike the daily rule above, this passes no date and checks the whole billing quarter. A
        // gnr and a listed conflicting code billed on different days therefore still return true.
        return p.hasLeistung(gnr, ctx.billingQuartal)
                && p.hasLeistung("01600|01601|13340|13341|13342|13344|13346|13347|13350|13390|13391|13392|13401"
                        + "|13410|13411|13412|13424|13430|13431|13540|13541|13542|13545|13551|13560|13561"
                        + "|36881|36882|36883|36884"
                        + "|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13490|13491|13492|13494|13496|13497"
                        + "|13500|13501|13502|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612"
                        + "|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664"
                        + "|13670|13675|13677|13690|13691|13692|13694|13696|13697|13700|13701",
                        ctx.billingQuartal);
    }

    @Rule(name = "Zuschlag für die internistische Grundversorgung (PFG) (13220) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "13220")
    @RuleRequirement(Quartale.AQ)
    public static boolean is13220Duplicate(RuleContext ctx, Patient p) {
        // 13220, 13222 and 13227 use the same more-than-once test, limited to the billing quarter.
        return p.getLeistungCount("13220", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Zuschlag zur 13220 (PFG) (13222) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "13222")
    @RuleRequirement(Quartale.AQ)
    public static boolean is13222Duplicate(RuleContext ctx, Patient p) {
        return p.getLeistungCount("13222", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Medikationszuschlag zur 13210-13212 (13227) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "13227")
    @RuleRequirement(Quartale.AQ)
    public static boolean is13227Duplicate(RuleContext ctx, Patient p) {
        return p.getLeistungCount("13227", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Medikationszuschlag zur 13210-13212 (13227) im Behandlungsfall nicht neben der 01630 abrechenbar", action = ActionType.ENTFERNEN, gnr = "13227")
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWith01630(RuleContext ctx, Patient p) {
        // Both codes are checked across the quarter, not per day, and the fixed 13227 repeats the
        // rule's gnr attribute.
        return p.hasLeistung("01630", ctx.billingQuartal)
                && p.hasLeistung("13227", ctx.billingQuartal);
    }

    @Rule(name = "Indikationsstellung zur Überwachung eines Patienten im Rahmen des Telemonitoring bei Herzinsuffizienz gemäß Nr. 37 Anlage I (13578) im Behandlungsfall nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "03325|04325")
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWithTelemonitoringGnr(RuleContext ctx, Patient p, String gnr) {
        // Quarter-wide presence of 13578 together with gnr is enough to return true; no day or
        // count is compared.
        return p.hasLeistung("13578", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale für die Betreuung eines Patienten im Rahmen des Telemonitoring bei Herzinsuffizienz gemäß Nr. 37 Anlage I (13579) im Behandlungsfall nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "03326|04326")
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWithTelemonitoringBonus(RuleContext ctx, Patient p, String gnr) {
        // Same quarter-wide presence test as above, here for 13579.
        return p.hasLeistung("13579", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale für die Betreuung eines Patienten im Rahmen des Telemonitoring bei Herzinsuffizienz gemäß Nr. 37 Anlage I (13579) nur einmal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "13579")
    @RuleRequirement(Quartale.AQ)
    public static boolean is13579Duplicate(RuleContext ctx, Patient p) {
        // Only counts within the billing quarter; earlier quarters are not looked at here.
        return p.getLeistungCount("13579", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Indikationsstellung zur Überwachung eines Patienten im Rahmen des Telemonitoring bei Herzinsuffizienz gemäß Nr. 37 Anlage I (13578) höchstens 3 Mal im Krankheitsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "13578")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean is13578OverLimit(RuleContext ctx, Patient p) {
        // Counts across the billing quarter and the three quarters before it, four in all, as four
        // Quartale values are listed above. For example, two in the billing quarter plus two in
        // quartalMinus2 give 4 > 3 and flag 13578, while three in total do not.
        return p.getLeistungCount("13578", ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3) > 3;
    }

    @Rule(name = "Zusatzpauschale für die Verlaufskontrolle und die Auswertung der digitalen Gesundheitsanwendung (DiGA) Kranus Lutera (01478) ist nur 1x im Krankheitsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "01478")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean is01478Duplicate(RuleContext ctx, Patient p) {
        // The hasLeistung guard limits the finding to patients who billed 01478 in the billing
        // quarter. One now and one in quartalMinus2 give a count of 2 and return true, but two in
        // earlier quarters and none now return false.
        return p.hasLeistung("01478", ctx.billingQuartal)
                && p.getLeistungCount("01478", ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3) > 1;
    }

    @Rule(name = "Zusatzpauschale für die Verlaufskontrolle und die Auswertung der digitalen Gesundheitsanwendung (DiGA) Kranus Lutera (01478) ist ausschließlich bei männlichen Versicherten berechnungsfähig", action = ActionType.ENTFERNEN, gnr = "01478")
    @RuleRequirement(Quartale.AQ)
    public static boolean isNonMaleInsured(RuleContext ctx, Patient p) {
        // Calling "M".equals tolerates a null gender, which then counts as not male and flags
        // 01478.
        return p.hasLeistung("01478", ctx.billingQuartal) && !"M".equals(p.getGeschlecht());
    }

    @Rule(name = "Zusatzpauschale für die Verlaufskontrolle und die Auswertung der digitalen Gesundheitsanwendung (DiGA) Kranus Lutera (01478) ist erst ab Vollendung des 18. Lebensjahres berechnungsfähig", action = ActionType.ENTFERNEN, gnr = "01478", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isUnder18OnDay(RuleContext ctx, Patient p, Date tag) {
        // Checked per service day, so age is taken on tag itself; a patient aged 17 on that day is
        // flagged even if 18 on a later day.
        return p.hasLeistung("01478", ctx.billingQuartal, tag) && p.getAlterAnTag(tag) < 18;
    }
}
