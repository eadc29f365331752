package com.bellano.kvdt.optimizer.rules.hzv.ikk;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;

// HZV IKK classic rules for diabetes LUTS, diabetic neuropathy, their follow-up examinations
// and the arriba module.
@Rules(RuleCategory.HZV)
public class IkkClassicRules {

    /**
     * In diesem Schein: J-Untersuchung -> Erfordert die Ansetzung der gesicherten Diagnose Z00.3
     */
    @Rule(
            name = "HzV IKK classic J-Untersuchung erfordert die Ansetzung der gesicherten Prävention" +
                    "sdiagnose Z00.3",
            gnr = "Z00.3",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean jUntersuchungNeedsZ003Diagnose(RuleContext ctx, Patient patient) {
        // Only a secured ("G") Z00.3 in the billing quarter satisfies the rule. Once it is
        // present, 01720 is not looked at.
        if (patient.hasDiagnose("Z00.3", "G", ctx.billingQuartal)) {return false;}
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01720"), ctx.billingQuartal);
    }

    /**
     * In diesem Schein: Früherkennung der Begleiterkrankungen von Diabetes-LUTS 1 Mal im Kalenderjahr
     * abrechenbar
     */
    @Rule(
            name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) nu" +
                    "r 1 Mal im Kalenderjahr abrechenbar",
            gnr = "00030",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean diabetesLutsOncePerYear(RuleContext ctx, Patient patient) {
        // The second lookup reaches back to the start of the calendar year, the same span named by
        // the BIS_JAHRESANFANG requirement. The rule fires only if 00030 is also billed in the
        // current quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00030"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00030"),
                Quartal.getBisJahresanfang(ctx.billingQuartal));
    }

    /**
     * In diesem Schein: Früherkennung der Begleiterkrankungen von Diabetes-LUTS und Nachsorge im Beh
     * andlungsfall nicht nebeneinander abrechenbar
     */
    @Rule(
            name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) un" +
                    "d Nachsorge (00031) im Behandlungsfall nicht nebeneinander abrechenbar",
            gnr = "00030",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean diabetesLutsNotWithFollowUp(RuleContext ctx, Patient patient) {
        // The treatment case is taken as the billing quarter, so both codes must fall in that
        // quarter for the rule to fire.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00030"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00031"), ctx.billingQuartal);
    }

    /**
     * In diesem Schein: Früherkennung der Begleiterkrankungen von Diabetes-LUTS ist nur durch den B
     * etreuarzt abrechenbar
     */
    @Rule(
            name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) is" +
                    "t nur durch den Betreuarzt abrechenbar",
            gnr = "00030",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean diabetesLutsOnlyByCarer(RuleContext ctx, Patient patient) {
        // The comparison below reads one entry of each code, so the method leaves early unless
        // both are billed in this quarter.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00030"), ctx.billingQuartal)) return false;
        // Either 0004 or 0005 is accepted as the second code.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal)) return false;
        return patient.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("00030"), 1L, ctx.billingQuartal).getLanr()
                .equals(patient.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), 1L,
                        ctx.billingQuartal).getLanr());
    }

    /**
     * In diesem Schein: Früherkennung der Begleiterkrankungen von Diabetes-LUTS nur mit gesicherter
     * Diabetesdiagnose abrechenbar
     */
    @Rule(
            name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) nu" +
                    "r mit gesicherter Diabetesdiagnose abrechenbar",
            gnr = "00030",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean diabetesLutsNeedsDiabetesDiagnosis(RuleContext ctx, Patient patient) {
        // The diabetes codes are matched by prefix, so any secured E10 to E14 subcode, for example
        // E11.90, satisfies the requirement and suppresses the check.
        if (patient.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14", "G", ctx.billingQuartal)) {return false;}
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00030"), ctx.billingQuartal);
    }

    /**
     * In diesem Schein: Früherkennung der Begleiterkrankungen von Diabetes-LUTS mit bisher bekannter
     * Diagnose E1*.4-, N31.1, N31.2* nicht abrechenbar
     */
    @Rule(
            name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) mi" +
                    "t bisher bekannter Diagnose E1*.4-, N31.1, N31.2* nicht abrechenbar",
            gnr = "00030",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean diabetesLutsBlockedByKnownDiagnosis(RuleContext ctx, Patient patient) {
        // The history check covers only the four quarters before the billing quarter. A diagnosis
        // first recorded in the billing quarter itself does not count here. The requirement above
        // loads exactly those five quarters.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00030"), ctx.billingQuartal)
                && patient.hasDiagnose("E10.4|E11.4|E12.4|E13.4|E14.4|N31.1", "G", Arrays.asList(
                ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4))
                && patient.hasDiagnoseBeginntMit("N31.2", "G", Arrays.asList(
                ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4));
    }

    /**
     * In diesem Schein: Früherkennung der Begleiterkrankungen von Diabetes-Nachsorge 1 Mal im Behand
     * lungsfall abrechenbar
     */
    @Rule(
            name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Nachsorge (0003" +
                    "1) 1 Mal im Behandlungsfall abrechenbar",
            gnr = "00031",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean followUpOncePerCase(RuleContext ctx, Patient patient) {
        // One entry per quarter is allowed. The rule fires only from the second entry on, and zero
        // or one entry passes.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("00031"), ctx.billingQuartal) > 1;
    }

    /**
     * In diesem Schein: Früherkennungsuntersuchung LUTS -> Früherkennung der Begleiterkrankungen von
     * Diabetes-Nachsorge (00031) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung
     * LUTS möglich
     */
    @Rule(
            name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Nachsorge (0003" +
                    "1) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung LUTS (00030)" +
                    " möglich",
            gnr = "00031",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.POTENTIAL
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean followUpPotentialAfterLuts(RuleContext ctx, Patient patient) {
        // Nothing is suggested once either code is already billed in this quarter. This also keeps
        // the suggestion from overlapping with the removal rules for these codes.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00030|00031"), ctx.billingQuartal)) return false;
        // 0000 must be present because its entry supplies the LANR used further down.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal)) return false;
        // Both groups must be present. A bladder code alone or a diabetes complication code alone
        // is not enough.
        if (!patient.hasDiagnose("N31.1|N31.2", true, ctx.billingQuartal)
                || !patient.hasDiagnose(
                "E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7",
                true, ctx.billingQuartal)) return false;
        // The 0000 entry's LANR is the reference doctor for both searches below. The guard two
        // checks up ensures such an entry exists.
        ScheinLeistung leistung = patient.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), 1L, ctx.billingQuartal);
        // Only the three quarters before the billing quarter are searched, and only entries billed
        // under the same LANR as the 0000 entry.
        boolean leistungResult = patient.getLeistungen(Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2,
                        ctx.quartalMinus3))
                .stream()
                .anyMatch(e -> e.getGnr().equals(Hzv.BUNDESWEIT_IKK.gnr("00030"))
                        && e.getLanr().equals(leistung.getLanr()));
        if (leistungResult) {return false;}
        // Only the billing quarter is searched here, and each code is compared on its own, not
        // through the combined pattern.
        boolean leistungEbm = patient.getLeistungen(ctx.billingQuartal)
                .stream().anyMatch(e -> (e.getGnr().equals(Hzv.BUNDESWEIT_IKK.gnr("0004"))
                        || e.getGnr().equals(Hzv.BUNDESWEIT_IKK.gnr("0005"))) &&
                        e.getLanr().equals(leistung.getLanr()));
        if (leistungEbm) {return false;}
        // The billing quarter can be left out of this count because the first check already
        // returned when 00031 is billed there. Zero or one earlier 00031 yields a suggestion; two
        // do not.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("00031"),
                Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) < 2;
    }

    /**
     * In diesem Schein: Früherkennung der Begleiterkrankungen von Diabetes-Nachsorge (00031) max. 2
     * Mal innerhalb der 4 Quartale nach Durchführung der Früherkennungsuntersuchung LUTS abrechenbar
     */
    @Rule(
            name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Nachsorge (0003" +
                    "1) max. 2 Mal innerhalb der 4 Quartale nach Durchführung der Früherkennungsuntersuch" +
                    "ung LUTS (00030) abrechenbar",
            gnr = "00031",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean followUpMaxTwoInFourQuartals(RuleContext ctx, Patient patient) {
        // The billing quarter is included in the count. Example: one 00031 in this quarter and one
        // in each of two earlier quarters gives 3 > 2, so the rule fires. The first condition
        // ensures the flagged entry lies in this quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00031"), ctx.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("00031"), Arrays.asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 2;
    }

    /**
     * In diesem Schein: Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei po
     * sitiven Befund (00031) nur durch den Betreuarzt abrechenbar
     */
    @Rule(
            name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontro" +
                    "lle bei positiven Befund (00031) nur durch den Betreuarzt abrechenbar",
            gnr = "00031",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean followUpPositiveFindingOnlyByCarer(RuleContext ctx, Patient patient) {
        // The comparison below reads one entry of each code, so the method leaves early unless
        // both are billed in this quarter.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00031"), ctx.billingQuartal)) return false;
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal)) return false;
        return patient.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("00031"), 1L, ctx.billingQuartal)
                .getLanr().equals(patient.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), 1L,
                ctx.billingQuartal).getLanr());
    }

    /**
     * In diesem Schein: Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei po
     * sitiven Befund (00031) ohne entsprechende gesicherte Diagnose nicht abrechenbar
     */
    @Rule(
            name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontro" +
                    "lle bei positiven Befund (00031) ohne entsprechende gesicherte Diagnose nicht abrech" +
                    "enbar",
            gnr = "00031",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean followUpPositiveFindingNeedsDiagnosis(RuleContext ctx, Patient patient) {
        // The code string is split across two lines only for length; the pieces join to "E13.7"
        // again. Every code here, N31.2 included, is matched by prefix, so subcodes such as N31.20
        // also satisfy the check.
        if (patient.hasDiagnoseBeginntMit(
                "E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13" +
                        ".7|E14.7|N31.1|N31.2", "G", ctx.billingQuartal)) return false;
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00031"), ctx.billingQuartal);
    }

    /**
     * In diesem Schein: Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie 1
     * Mal im Kalenderjahr abrechenbar
     */
    @Rule(
            name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neu" +
                    "ropathie (00032) nur 1 Mal im Kalenderjahr abrechenbar",
            gnr = "00032",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean neuropathyOncePerYear(RuleContext ctx, Patient patient) {
        // The second lookup reaches back to the start of the calendar year, the same span named by
        // the BIS_JAHRESANFANG requirement. The rule fires only if 00032 is also billed in the
        // current quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00032"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00032"),
                Quartal.getBisJahresanfang(ctx.billingQuartal));
    }

    /**
     * In diesem Schein: Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie u
     * nd Nachsorge im Behandlungsfall nicht nebeneinander abrechenbar
     */
    @Rule(
            name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neu" +
                    "ropathie (00032) und Nachsorge (00033) im Behandlungsfall nicht nebeneinander abrechen" +
                    "bar",
            gnr = "00032",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean neuropathyNotWithFollowUp33(RuleContext ctx, Patient patient) {
        // The treatment case is taken as the billing quarter, so both codes must fall in that
        // quarter for the rule to fire.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00032"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00033"), ctx.billingQuartal);
    }

    /**
     * In diesem Schein: Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie i
     * st nur durch den Betreuarzt abrechenbar
     */
    @Rule(
            name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neu" +
                    "ropathie (00032) ist nur durch den Betreuarzt abrechenbar",
            gnr = "00032",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean neuropathyOnlyByCarer(RuleContext ctx, Patient patient) {
        // The comparison below reads one entry of each code, so the method leaves early unless
        // both are billed in this quarter.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00032"), ctx.billingQuartal)) return false;
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal)) return false;
        return patient.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("00032"), 1L, ctx.billingQuartal).getLanr()
                .equals(patient.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), 1L,
                        ctx.billingQuartal).getLanr());
    }

    /**
     * In diesem Schein: Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie n
     * ur mit gesicherter Diabetesdiagnose abrechenbar
     */
    @Rule(
            name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neu" +
                    "ropathie (00032) nur mit gesicherter Diabetesdiagnose abrechenbar",
            gnr = "00032",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean neuropathyNeedsDiabetesDiagnosis(RuleContext ctx, Patient patient) {
        // The diabetes codes are matched by prefix, so any secured E10 to E14 subcode, for example
        // E11.90, satisfies the requirement and suppresses the check.
        if (patient.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14", "G", ctx.billingQuartal)) {return false;}
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00032"), ctx.billingQuartal);
    }

    /**
     * In diesem Schein: Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie n
     * ur ohne bisher bekannte Neuropathie abrechenbar
     */
    @Rule(
            name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neu" +
                    "ropathie (00032) nur ohne bisher bekannte Neuropathie abrechenbar",
            gnr = "00032",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean neuropathyOnlyWithoutKnownNeuropathy(RuleContext ctx, Patient patient) {
        // Only the four quarters before the billing quarter are searched, so a neuropathy code
        // recorded for the first time in the billing quarter does not trigger this rule.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00032"), ctx.billingQuartal)
                && patient.hasDiagnose("E10.4|E11.4|E12.4|E13.4|E14.4|G59.0|G63.2|G99.0", "G",
                Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4));
    }

    /**
     * In diesem Schein: Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei po
     * sitiven Befund (00033) 1 Mal im Behandlungsfall abrechenbar
     */
    @Rule(
            name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontro" +
                    "lle bei positiven Befund (00033) 1 Mal im Behandlungsfall abrechenbar",
            gnr = "00033",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean followUp33OncePerCase(RuleContext ctx, Patient patient) {
        // One entry per quarter is allowed. The rule fires only from the second entry on, and zero
        // or one entry passes.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("00033"), ctx.billingQuartal) > 1;
    }

    /**
     * In diesem Schein: Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei po
     * sitiven Befund (00033) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung Dia
     * betische Neuropathie möglich
     */
    @Rule(
            name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontro" +
                    "lle bei positiven Befund (00033) bis zu 2 Mal innerhalb eines Jahres nach Früherkennu" +
                    "ngsuntersuchung Diabetische Neuropathie (00032) möglich",
            gnr = "00033",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.POTENTIAL
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean followUp33PotentialAfterNeuropathy(RuleContext ctx, Patient patient) {
        // Nothing is suggested once either code is already billed in this quarter. This also keeps
        // the suggestion from overlapping with the removal rules for these codes.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00032|00033"), ctx.billingQuartal)) return false;
        // 0000 must be present because its entry supplies the LANR used further down.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal)) return false;
        // Both groups must be present. A neuropathy code alone or a diabetes complication code
        // alone is not enough.
        if (!patient.hasDiagnose("G59.0|G63.2|G99.0-|G99.00|G99.08", true, ctx.billingQuartal)
                || !patient.hasDiagnose(
                "E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7",
                true, ctx.billingQuartal)) return false;
        // The 0000 entry's LANR is the reference doctor for both searches below. The guard two
        // checks up ensures such an entry exists.
        ScheinLeistung leistung = patient.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), 1L, ctx.billingQuartal);
        // Only the three quarters before the billing quarter are searched, and only entries billed
        // under the same LANR as the 0000 entry.
        boolean leistungResult = patient.getLeistungen(Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2,
                        ctx.quartalMinus3))
                .stream()
                .anyMatch(e -> e.getGnr().equals(Hzv.BUNDESWEIT_IKK.gnr("00032"))
                        && e.getLanr().equals(leistung.getLanr()));
        if (leistungResult) {return false;}
        // Only the billing quarter is searched here, and each code is compared on its own, not
        // through the combined pattern.
        boolean leistungEbm = patient.getLeistungen(ctx.billingQuartal)
                .stream().anyMatch(e -> (e.getGnr().equals(Hzv.BUNDESWEIT_IKK.gnr("0004"))
                        || e.getGnr().equals(Hzv.BUNDESWEIT_IKK.gnr("0005"))) &&
                        e.getLanr().equals(leistung.getLanr()));
        if (leistungEbm) {return false;}
        // The billing quarter can be left out of this count because the first check already
        // returned when 00033 is billed there. Zero or one earlier 00033 yields a suggestion; two
        // do not.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("00033"),
                Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) < 2;
    }

    /**
     * In diesem Schein: Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei po
     * sitiven Befund (00033) max. 2 Mal innerhalb der 4 Quartale nach Durchführung der Früherkennung
     * suntersuchung Diabetische Neuropathie abrechenbar
     */
    @Rule(
            name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontro" +
                    "lle bei positiven Befund (00033) max. 2 Mal innerhalb der 4 Quartale nach Durchführun" +
                    "g der Früherkennungsuntersuchung Diabetische Neuropathie (00032) abrechenbar",
            gnr = "00033",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean followUp33MaxTwoInFourQuartals(RuleContext ctx, Patient patient) {
        // The billing quarter's own 00033 is not in the counted range. With two 00033 entries in
        // the four prior quarters, the current one would be the third and the rule fires. A single
        // earlier entry plus the current one makes two, which passes.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00033"), ctx.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("00033"), Arrays.asList(
                ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4)) > 1;
    }

    /**
     * In diesem Schein: Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei po
     * sitiven Befund (00033) ist nur durch den Betreuungsarzt abrechenbar
     */
    @Rule(
            name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontro" +
                    "lle bei positiven Befund (00033) ist nur durch den Betreuungsarzt abrechenbar",
            gnr = "00033",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean followUp33OnlyByCarer(RuleContext ctx, Patient patient) {
        // The comparison below reads one entry of each code, so the method leaves early unless
        // both are billed in this quarter.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00033"), ctx.billingQuartal)) return false;
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal)) return false;
        return patient.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("00033"), 1L, ctx.billingQuartal)
                .getLanr().equals(patient.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), 1L,
                ctx.billingQuartal).getLanr());
    }

    /**
     * In diesem Schein: Modul Einsatz von arriba (00038) 1 Mal im Behandlungsfall abrechenbar
     */
    @Rule(
            name = "HzV IKK classic Modul Einsatz von arriba (00038) 1 Mal im Behandlungsfall abrechen" +
                    "bar",
            gnr = "00038",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean arribaModuleOncePerCase(RuleContext ctx, Patient patient) {
        // One entry per quarter is allowed. The rule fires only from the second entry on, and zero
        // or one entry passes.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("00038"), ctx.billingQuartal) > 1;
    }

}
