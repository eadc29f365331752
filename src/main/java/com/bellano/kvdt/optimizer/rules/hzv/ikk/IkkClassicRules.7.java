package com.bellano.kvdt.optimizer.rules.hzv.ikk;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;

/**
 * Each rule returns true when its action applies to the patient: ENTFERNEN rules flag a billed
 * code, UEBERPRUEFEN rules ask for a check, and POTENTIAL rules suggest a code that could still be
 * billed.
 */
@Rules(RuleCategory.HZV)
public class IkkClassicRules {

    @Rule(
            name = "HzV IKK classic Modul Einsatz von arriba (00038) ist nur durch Betreuarzt abrechenbar",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN,
            gnr = "00038"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean arribaOnlyByCareDoctor(RuleContext ruleContext, Patient patient) {
        // The rule fires when 0004 or 0005 is billed in the same quarter as 00038. The same
        // pattern is used for 3250, 3251, 03330A, 03330B and 1417 below.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00038"), ruleContext.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ruleContext.billingQuartal);
    }

    @Rule(
            name = "HzV IKK classic Ambulante geriatrische Betreuung (3250) max. 1 Mal je Versichertenteilnahmejahr abrechenbar",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN,
            gnr = "3250"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean geriatricCareMaxOncePerYear(RuleContext ruleContext, Patient patient) {
        // Same four-quarter window as the other 3250 rules.
        Quartal q1 = ruleContext.billingQuartal;
        Quartal q2 = ruleContext.quartalMinus1;
        Quartal q3 = ruleContext.quartalMinus2;
        Quartal q4 = ruleContext.quartalMinus3;

        // The count covers the billing quarter and the three before it. For example, 3250 in the
        // previous quarter and again now gives a count of 2, so the current one is flagged. The
        // first conjunct keeps a duplicate that lies entirely in earlier quarters from being
        // flagged now.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), q1)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("3250"), Arrays.asList(q1, q2, q3, q4)) > 1;
    }

    /**
     * daily rules are evaluated per date, so the 0000 contact and the age of at least 70 refer to
     * that day.
     */
    @Rule(
            name = "HzV IKK classic Ambulante geriatrische Betreuung (3250) 1 Mal je Versichertenteilnahmejahr möglich",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.POTENTIAL,
            gnr = "3250",
            daily = true
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean geriatricCarePotentialOncePerYear(RuleContext ruleContext, Patient patient, Date date) {
        // q1 to q4 are the billing quarter and the three before it, matching the four quarters in
        // the requirement annotation.
        Quartal q1 = ruleContext.billingQuartal;
        Quartal q2 = ruleContext.quartalMinus1;
        Quartal q3 = ruleContext.quartalMinus2;
        Quartal q4 = ruleContext.quartalMinus3;

        // Every condition here mirrors an ENTFERNEN rule so a suggestion never triggers a removal.
        // 3250 must be absent for four quarters, and 0004|0005 must be absent. Both prerequisites
        // must be present, although the removal rule fires only when both are missing. Age is
        // checked on the day. Keep the diagnosis list identical to the one in
        // geriatricCareRequiresDiagnosis.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), Arrays.asList(q1, q2, q3, q4))
                && patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), q1, date)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), q1)
                && patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03240"), Arrays.asList(q1, q2, q3, q4))
                && patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01410|01413|1417"), Arrays.asList(q1, q2))
                && patient.getAlterAnTag(date) >= 70
                && patient.hasDiagnose("A88.1|F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F03|F04|F05.0|F05.1|F05.8|F05.9|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F06.9|F07.0|F07.1|F07.2|F07.8|F07.9|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F10.9|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F20.9|F21|F22.0|F22.8|F22.9|F24|F25.0|F25.1|F25.2|F25.8|F25.9|G20.10|G20.11|G20.20|G20.21|G20.90|G20.91|G21.1|G21.2|G21.3|G21.4|G21.8|G21.9|G22|G23.2|G30.0|G30.1|G30.8|G30.9|G35.10|G35.11|G35.20|G35.21|G35.30|G35.31|G35.9|H81.0|H81.1|H81.2|H81.3|H81.4|H81.8|H81.9|H82|I25.20|I25.21|I25.22|I25.29|I25.5|I25.8|I25.9|I69.0|I69.1|I69.2|I69.3|I69.4|I69.8|R26.0|R26.1|R26.2|R26.3|R26.8|R29.6|R29.8|R42|R52.1|R52.2|R52.9|Z74.0|Z74.1|Z74.2|Z74.3|Z74.8|Z74.9", true, q1);
    }

    @Rule(
            name = "HzV IKK classic Ambulante geriatrische Betreuung (3250) ist nur durch Betreuarzt abrechenbar",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN,
            gnr = "3250"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricCareOnlyByCareDoctor(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), ruleContext.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ruleContext.billingQuartal);
    }

    @Rule(
            name = "HzV IKK classic Ambulante geriatrische Betreuung (3250) ohne entsprechende GOP nicht abrechenbar",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN,
            gnr = "3250"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean geriatricCareWithoutRequiredGop(RuleContext ruleContext, Patient patient) {
        Quartal q1 = ruleContext.billingQuartal;
        Quartal q2 = ruleContext.quartalMinus1;
        Quartal q3 = ruleContext.quartalMinus2;
        Quartal q4 = ruleContext.quartalMinus3;

        // This fires only when both prerequisites are missing. Having either 01410|01413|1417 in
        // the last two quarters or 03240 in the last four is enough to keep 3250.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), q1)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01410|01413|1417"), Arrays.asList(q1, q2))
                && !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03240"), Arrays.asList(q1, q2, q3, q4));
    }

    @Rule(
            name = "HzV IKK classic Ambulante geriatrische Betreuung (3250) erst ab dem 70. LJ abrechenbar",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN,
            gnr = "3250",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricCareFromAge70(RuleContext ruleContext, Patient patient, Date date) {
        // Age is taken on the day of the service. If a patient turns 70 mid-quarter, 3250 billed
        // before the birthday is flagged and 3250 billed after it is not.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), ruleContext.billingQuartal, date)
                && patient.getAlterAnTag(date) < 70;
    }

    @Rule(
            name = "HzV IKK classic Ambulante geriatrische Betreuung (3250) nur mit entsprechenden Diagnosen abrechenbar",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.UEBERPRUEFEN,
            gnr = "3250"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean geriatricCareRequiresDiagnosis(RuleContext ruleContext, Patient patient) {
        Quartal q1 = ruleContext.billingQuartal;
        Quartal q2 = ruleContext.quartalMinus1;
        Quartal q3 = ruleContext.quartalMinus2;
        Quartal q4 = ruleContext.quartalMinus3;

        // The diagnosis may come from any of the four quarters, while the potential rule needs it
        // in the billing quarter. A patient with a diagnosis only in an earlier quarter passes
        // here but gets no suggestion.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), q1)
                && !patient.hasDiagnose("A88.1|F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F03|F04|F05.0|F05.1|F05.8|F05.9|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F06.9|F07.0|F07.1|F07.2|F07.8|F07.9|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F10.9|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F20.9|F21|F22.0|F22.8|F22.9|F24|F25.0|F25.1|F25.2|F25.8|F25.9|G20.10|G20.11|G20.20|G20.21|G20.90|G20.91|G21.1|G21.2|G21.3|G21.4|G21.8|G21.9|G22|G23.2|G30.0|G30.1|G30.8|G30.9|G35.10|G35.11|G35.20|G35.21|G35.30|G35.31|G35.9|H81.0|H81.1|H81.2|H81.3|H81.4|H81.8|H81.9|H82|I25.20|I25.21|I25.22|I25.29|I25.5|I25.8|I25.9|I69.0|I69.1|I69.2|I69.3|I69.4|I69.8|R26.0|R26.1|R26.2|R26.3|R26.8|R29.6|R29.8|R42|R52.1|R52.2|R52.9|Z74.0|Z74.1|Z74.2|Z74.3|Z74.8|Z74.9", true, Arrays.asList(q1, q2, q3, q4));
    }

    @Rule(
            name = "HzV IKK classic Telefon-/Videofallkonferenz (3251) wird nur dem Betreuarzt vergütet",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN,
            gnr = "3251"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean videoConferenceOnlyByCareDoctor(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3251"), ruleContext.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ruleContext.billingQuartal);
    }

    @Rule(
            name = "HzV IKK classic Telefon-/Videofallkonferenz (3251) erst ab dem 70. LJ abrechenbar",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN,
            gnr = "3251",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean videoConferenceFromAge70(RuleContext ruleContext, Patient patient, Date date) {
        // Like geriatricCareFromAge70, this is evaluated per service date, so only services before
        // the 70th birthday are flagged.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3251"), ruleContext.billingQuartal, date)
                && patient.getAlterAnTag(date) < 70;
    }

    @Rule(
            name = "HzV IKK classic Telefon-/Videofallkonferenz (3251) ohne GOP 3250 nicht abrechenbar",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN,
            gnr = "3251"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean videoConferenceWithoutGeriatricCare(RuleContext ruleContext, Patient patient) {
        Quartal q1 = ruleContext.billingQuartal;
        Quartal q2 = ruleContext.quartalMinus1;
        Quartal q3 = ruleContext.quartalMinus2;
        Quartal q4 = ruleContext.quartalMinus3;

        // 3251 is kept if 3250 appears in any of the four quarters, not only in the billing
        // quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3251"), q1)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), Arrays.asList(q1, q2, q3, q4));
    }

    /**
     * Counts only the billing quarter, which is treated as the case here.
     */
    @Rule(
            name = "HzV IKK classic Telefon-/Videofallkonferenz (3251) max. 12 Mal im Behandlungsfall abrechenbar",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN,
            gnr = "3251"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean videoConferenceMaxTwelvePerCase(RuleContext ruleContext, Patient patient) {
        // Only the 13th and later billings fire. The potential rule stops at fewer than 12, so at
        // exactly 12 neither rule fires.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("3251"), ruleContext.billingQuartal) > 12;
    }

    @Rule(
            name = "HzV IKK classic Telefon-/Videofallkonferenz (3251) bis zu 12 Mal im Behandlungsfall möglich",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.POTENTIAL,
            gnr = "3251"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean videoConferencePotentialUpToTwelve(RuleContext ruleContext, Patient patient) {
        Quartal q1 = ruleContext.billingQuartal;
        Quartal q2 = ruleContext.quartalMinus1;
        Quartal q3 = ruleContext.quartalMinus2;
        Quartal q4 = ruleContext.quartalMinus3;

        // 3250 anywhere in the last four quarters is enough here, matching
        // videoConferenceWithoutGeriatricCare, so the suggestion never contradicts that removal.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), q1)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), q1)
                && patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), Arrays.asList(q1, q2, q3, q4))
                && patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("3251"), q1) < 12;
    }

    @Rule(
            name = "HzV IKK classic COPD-Screening (03330A) ist nur durch Betreuarzt abrechenbar",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN,
            gnr = "03330A"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean copdScreeningOnlyByCareDoctor(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330A"), ruleContext.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ruleContext.billingQuartal);
    }

    @Rule(
            name = "HzV IKK classic COPD-Screening (03330A) benötigt im Behandlungsfall einen Arzt-Patienten-Kontakt",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.UEBERPRUEFEN,
            gnr = "03330A"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean copdScreeningRequiresContact(RuleContext ruleContext, Patient patient) {
        // This is a check rather than a removal. It fires when 03330A is billed in the quarter
        // without any 0000.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330A"), ruleContext.billingQuartal)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ruleContext.billingQuartal);
    }

    @Rule(
            name = "HzV IKK classic COPD-Screening (03330A) max. 1 Mal im Kalenderjahr abrechenbar",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN,
            gnr = "03330A"
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean copdScreeningOncePerYear(RuleContext ruleContext, Patient patient) {
        // The count spans the quarters from the start of the billing quarter's calendar year. For
        // example, a screening in the first quarter and another in the third gives 2, and the rule
        // fires. The first conjunct limits flagging to a screening in the billing quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330A"), ruleContext.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("03330A"), Quartal.getBisJahresanfang(ruleContext.billingQuartal)) > 1;
    }

    @Rule(
            name = "HzV IKK classic COPD-Screening (03330A) erst ab dem 35. LJ abrechenbar",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN,
            gnr = "03330A",
            daily = true
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean copdScreeningFromAge35(RuleContext ruleContext, Patient patient, Date date) {
        // Age is checked on the service day, so a screening on the day before the 35th birthday is
        // flagged.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330A"), ruleContext.billingQuartal, date)
                && patient.getAlterAnTag(date) < 35;
    }

    @Rule(
            name = "HzV IKK classic COPD-Screening (03330A) nur ohne bisher bekannte COPD-Diagnose abrechenbar",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN,
            gnr = "03330A"
    )
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean copdScreeningWithoutKnownCopd(RuleContext ruleContext, Patient patient) {
        // The lookup uses the range from getBisVorvorjahr with the "G" qualifier, and its code
        // list is separate from the one used for 03330B.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330A"), ruleContext.billingQuartal)
                && patient.hasDiagnose("J44.19|J44.89|J44.99", "G", Quartal.getBisVorvorjahr(ruleContext.billingQuartal));
    }

    @Rule(
            name = "HzV IKK classic COPD Weiterbehandlung (03330B) ist nur durch Betreuarzt abrechenbar",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN,
            gnr = "03330B"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean copdFollowUpOnlyByCareDoctor(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330B"), ruleContext.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ruleContext.billingQuartal);
    }

    @Rule(
            name = "HzV IKK classic COPD Weiterbehandlung (03330B) benötigt im Behandlungsfall einen Arzt-Patienten-Kontakt",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.UEBERPRUEFEN,
            gnr = "03330B"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean copdFollowUpRequiresContact(RuleContext ruleContext, Patient patient) {
        // Same contact check as for 03330A, applied to 03330B.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330B"), ruleContext.billingQuartal)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ruleContext.billingQuartal);
    }

    /**
     * Only the billing quarter is counted, so one 03330B per quarter is allowed.
     */
    @Rule(
            name = "HzV IKK classic COPD Weiterbehandlung (03330B) 1 Mal im Behandlungsfall abrechenbar",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN,
            gnr = "03330B"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean copdFollowUpOncePerCase(RuleContext ruleContext, Patient patient) {
        // No hasLeistung guard is needed, because a count above 1 already implies the code is
        // billed.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("03330B"), ruleContext.billingQuartal) > 1;
    }

    @Rule(
            name = "HzV IKK classic COPD Weiterbehandlung (03330B) nur mit gesicherter COPD-Diagnose abrechenbar",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.UEBERPRUEFEN,
            gnr = "03330B"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean copdFollowUpRequiresDiagnosis(RuleContext ruleContext, Patient patient) {
        // Keep this list identical to the one in copdFollowUpPotentialPerQuarter so that check and
        // suggestion agree.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330B"), ruleContext.billingQuartal)
                && !patient.hasDiagnose("44.00|J44.01|J44.02|J44.10|J44.11|J44.12|J44.80|J44.81|J44.82|J44.90|J44.91|J44.92", true, ruleContext.billingQuartal);
    }

    @Rule(
            name = "HzV IKK classic COPD Weiterbehandlung (03330B) 1 Mal pro Quartal möglich",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.POTENTIAL,
            gnr = "03330B"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean copdFollowUpPotentialPerQuarter(RuleContext ruleContext, Patient patient) {
        // The suggestion appears only when 03330B is not yet billed, there is a 0000 contact,
        // neither 0004 nor 0005 is billed, and a listed diagnosis exists in the billing quarter.
        // This mirrors the contact, 0004|0005 and diagnosis rules for 03330B.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330B"), ruleContext.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ruleContext.billingQuartal)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ruleContext.billingQuartal)
                && patient.hasDiagnose("44.00|J44.01|J44.02|J44.10|J44.11|J44.12|J44.80|J44.81|J44.82|J44.90|J44.91|J44.92", true, ruleContext.billingQuartal);
    }

    @Rule(
            name = "HzV IKK classic Besuch durch VERAH (1417) ist nur durch Betreuarzt abrechenbar",
            hzv = Hzv.BUNDESWEIT_IKK,
            action = ActionType.ENTFERNEN,
            gnr = "1417"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean veraVisitOnlyByCareDoctor(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("1417"), ruleContext.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ruleContext.billingQuartal);
    }
}
