package com.bellano.kvdt.optimizer.rules.hzv.gwq;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;

import java.util.Arrays;
import java.util.Date;

import static com.bellano.kvdt.optimizer.misc.Hzv.BUNDESWEIT_BKKSPECTRUM;
import static com.bellano.kvdt.optimizer.misc.Hzv.WL_EK;
import static com.bellano.kvdt.optimizer.misc.Quartale.AQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_VORJAHR;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_VORVORJAHR;
import static com.bellano.kvdt.optimizer.misc.Quartale.VQ;

// HzV spectrumK rule checks that decide whether health checks, cancer
// screenings, surcharges and newborn and infant screenings may be billed,
// and which billing items are duplicates or need a companion item.
@Rules(RuleCategory.HZV)
public class SpectrumKRules {

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Gesundheitsuntersuchung (01732) für Versicherten ab 35 Jahren abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01732",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ})
    public static boolean healthCheckUnder35Daily(RuleContext context,
                                                  Patient patient,
                                                  Date day) {

        // The leading false does not change the result. The rule returns true only when 01732 is
        // billed on this day and the patient is under 35 on that day.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01732"), context.billingQuartal, day)
                        && patient.getAlterAnTag(day) < 35
        );

    }

    @SuppressWarnings("unused")
    @Rule(
            name = "HzV spectrumK Gesundheitsuntersuchung (01732) nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01732",
            hzv = WL_EK
    )
    @RuleRequirement({AQ})
    public static boolean healthCheckByCarerOnly(RuleContext context,
                                                 Patient patient) {

        // Both guards return false unless 01732 and 0004|0005 are each billed in the quarter. The
        // LANR comparison below therefore only runs when both items exist.
        if (!patient.hasLeistung(WL_EK.gnr("01732"), context.billingQuartal)) return false;
        if (!patient.hasLeistung(WL_EK.gnr("0004|0005"), context.billingQuartal)) return false;

        // Compares the LANR of the 01732 entry with the LANR of the 0004|0005 entry, each fetched
        // with 1L. The rule returns true exactly when the two strings are equal.
        return patient
                .getLeistung(WL_EK.gnr("01732"), 1L, context.billingQuartal)
                .getLanr()
                .equals(
                        patient
                                .getLeistung(WL_EK.gnr("0004|0005"), 1L, context.billingQuartal)
                                .getLanr()
                );
    }

    @SuppressWarnings("unused")
    @Rule(
            name = "HzV spectrumK Beratung zur Früherkennung des kolorektalen Karzinoms (01740) einmalig je Versicherten ab 50 Jahren abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01740",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({BIS_VORVORJAHR})
    public static boolean colonCounselingRepeated(RuleContext context,
                                               Patient patient) {

        // Count > 1 means at least two 01740 in the range from getBisVorvorjahr. For example, one
        // billed two years ago plus one in the billing quarter gives 2 and fires. A single 01740
        // never fires.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01740"), context.billingQuartal)
                        && patient.getLeistungCount(BUNDESWEIT_BKKSPECTRUM.gnr("01740"), Quartal.getBisVorvorjahr(context.billingQuartal)) > 1
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Beratung zur Früherkennung des kolorektalen Karzinoms (01740) nur für Versicherten ab 50 Jahren abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01740",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ})
    public static boolean colonCounselingUnder50Daily(RuleContext context,
                                                      Patient patient,
                                                      Date day) {

        // Fires for 01740 billed on a day when the patient is younger than 50. Age is taken on the
        // treatment day, not at the end of the quarter.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01740"), context.billingQuartal, day)
                        && patient.getAlterAnTag(day) < 50
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Beratung zur Früherkennung des kolorektalen Karzinoms (01740) 1 Mal möglich",
            action = ActionType.POTENTIAL,
            gnr = "01740",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({BIS_VORVORJAHR})
    public static boolean colonCounselingPotential(RuleContext context,
                                                   Patient patient,
                                                   Date day) {

        // The counseling is a one-time item, so any 01740 already in the range up to the year
        // before last suppresses the suggestion.
        if (patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01740"), Quartal.getBisVorvorjahr(context.billingQuartal))) return false;

        // The bounds > 49 and < 54 limit the suggestion to ages 50 through 53 on a day that
        // carries 0000. A patient aged 54 gets no suggestion even without a prior 01740.
        return patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, day)
                && patient.getAlterAnTag(day) > 49
                && patient.getAlterAnTag(day) < 54;
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Hautkrebsscreening (01745) am Behandlungstag nicht neben 0004|0005 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01745",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ})
    public static boolean skinScreenWithBasicCheckSameDay(RuleContext context,
                                                          Patient patient,
                                                          Date day) {

        // The "|" pattern matches either 0004 or 0005. Both 01745 and one of these must fall on
        // the same day for the rule to fire, so items on different days of the quarter pass.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01745"), context.billingQuartal, day)
                        && patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal, day)
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            name = "HzV spectrumK Hautkrebsscreening (01745) nur 1 Mal in zwei Kalenderjahren abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01745",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({BIS_VORJAHR})
    public static boolean skinScreenRepeatedInTwoYears(RuleContext context,
                                                       Patient patient) {

        // Two calendar years means the previous year plus the current one. Two 01745 in that
        // range, for example one last year and one this quarter, give a count of 2 and fire.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01745"), context.billingQuartal)
                        && patient.getLeistungCount(BUNDESWEIT_BKKSPECTRUM.gnr("01745"), Quartal.getBisVorjahr(context.billingQuartal)) > 1
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Hautkrebsscreening (01745) 1 Mal in zwei Kalenderjahren möglich",
            action = ActionType.POTENTIAL,
            gnr = "01745",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({BIS_VORJAHR})
    public static boolean skinScreenPotential(RuleContext context,
                                              Patient patient,
                                              Date day) {

        // This first check uses the bare code pattern, without the spectrumK gnr prefix. Together
        // with the next check, a 01745 or 01746 billed in either form in the range stops the
        // suggestion.
        if (patient.hasLeistung("01745|01746", Quartal.getBisVorjahr(context.billingQuartal))) return false;

        if (patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01745|01746"), Quartal.getBisVorjahr(context.billingQuartal))) return false;

        // Suggests only when 0000 is billed in the quarter, no 0004|0005 is billed in the quarter,
        // and no 01732 falls on this day. Each failed condition returns false before the LANRs are
        // read.
        if (!patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal)) return false;
        if (patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal)) return false;
        if (patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01732"), context.billingQuartal, day)) return false;

        String lanrG00 = patient.getLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0000"), 1L, context.billingQuartal).getLanr();
        String lanrG0004 = patient.getLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), 1L, context.billingQuartal).getLanr();

        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, day)
                        && patient.getAlterAnTag(day) > 34
                        && lanrG00.equals(lanrG0004)
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Hautkrebsscreening (01745) nur für Versicherte ab 35 Jahren abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01745",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ})
    public static boolean skinScreenUnder35Daily(RuleContext context,
                                                 Patient patient,
                                                 Date day) {

        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01745"), context.billingQuartal, day)
                        && patient.getAlterAnTag(day) < 35
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Hautkrebsscreening (01745) innerhalb von 2 Kalenderjahren nicht neben 01746 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01745",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({BIS_VORJAHR})
    public static boolean skinScreenNotWithSurchargeLastYear(RuleContext context,
                                                 Patient patient,
                                                 Date day) {

        // Fires when a 01745 is anywhere in the billing quarter and a 01746 exists anywhere in the
        // range up to the previous year. The day parameter plays no part in the result.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01745"), context.billingQuartal)
                        && patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01746"), Quartal.getBisVorjahr(context.billingQuartal))
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Zuschlag HKS zur 01732 (01746) am Behandlungstag nicht neben 0004|0005 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01746",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ})
    public static boolean surchargeSameDayWithBasicCheck(RuleContext context,
                                                         Patient patient,
                                                         Date day) {

        // Same-day exclusion as for 01745. Items on different days within the quarter do not
        // trigger it.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01746"), context.billingQuartal, day)
                        && patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal, day)
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            name = "HzV spectrumK Zuschlag HKS (01746) nur 1 Mal in zwei Kalenderjahren abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01746",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({BIS_VORJAHR})
    public static boolean surchargeRepeatedInTwoYears(RuleContext context,
                                                      Patient patient) {

        // Two 01746 in the range up to the previous year fire the rule, as for 01745.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01746"), context.billingQuartal)
                        && patient.getLeistungCount(BUNDESWEIT_BKKSPECTRUM.gnr("01746"), Quartal.getBisVorjahr(context.billingQuartal)) > 1
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Zuschlag HKS (01746) 1 Mal in zwei Kalenderjahren möglich",
            action = ActionType.POTENTIAL,
            gnr = "01746",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({BIS_VORJAHR})
    public static boolean surchargePotential(RuleContext context,
                                             Patient patient,
                                             Date day) {

        // The "|" pattern matches either code. A 01746 or a 01745 anywhere in the range up to the
        // previous year blocks a new surcharge suggestion.
        if (patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01746|01745"), Quartal.getBisVorjahr(context.billingQuartal))) return false;

        // The surcharge is suggested only on a day that carries 01732 and has no 0004|0005 on that
        // same day.
        if (!patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01732"), context.billingQuartal, day)) return false;
        if (patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal, day)) return false;

        String lanrG0732 = patient.getLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01732"), 1L, context.billingQuartal).getLanr();
        String lanrG0004 = patient.getLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), 1L, context.billingQuartal).getLanr();

        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01732"), context.billingQuartal, day)
                        && patient.getAlterAnTag(day) > 34
                        && lanrG0732.equals(lanrG0004)
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Zuschlag HKS (01746) nur für Versicherte ab 35 Jahren abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01746",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ})
    public static boolean surchargeUnder35Daily(RuleContext context,
                                             Patient patient,
                                                Date day) {

        // Under 35 on the treatment day. A patient turning 35 later in the quarter is still
        // flagged for earlier days.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01746"), context.billingQuartal, day)
                        && patient.getAlterAnTag(day) < 35
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Zuschlag HKS (01746) nur neben 01732 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01746",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ})
    public static boolean surchargeOnlyWithHealthCheck(RuleContext context,
                                                Patient patient,
                                                Date day) {

        // The negation makes this fire on a day with 01746 but no 01732 on that same day. A 01732
        // on another day of the quarter does not satisfy it.
        return false
                || (
                !patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01732"), context.billingQuartal, day)
                        && patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01746"), context.billingQuartal, day)
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Erweitertes Neugeborenenscreening (01707) 1 Mal bis 5. Lebenswoche möglich",
            action = ActionType.POTENTIAL,
            gnr = "01707",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ, VQ})
    public static boolean neonatalScreenPotentialByWeek5(RuleContext context,
                                                         Patient patient,
                                                         Date day) {

        // Looking back over this quarter and the previous one covers the 35-day window even when
        // it crosses a quarter boundary. For example, a child born late in one quarter can still
        // be screened early in the next. Any earlier 01707 in either quarter ends the suggestion.
        if (patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01707"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) return false;

        // Fewer than 36 days means ages 0 to 35 days, which is the five weeks named in the rule.
        return patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, day)
                && patient.getAlterInTage(day) < 36;
    }

    @SuppressWarnings("unused")
    @Rule(
            name = "HzV spectrumK Erweitertes Neugeborenenscreening (01707) nur 1 Mal bis 5. Lebenswoche abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01707",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ, VQ})
    public static boolean neonatalScreenRepeatedByWeek5(RuleContext context,
                                                        Patient patient) {

        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01707"), context.billingQuartal)
                        && patient.getLeistungCount(BUNDESWEIT_BKKSPECTRUM.gnr("01707"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Erweitertes Neugeborenenscreening (01707) nur bis 5. Lebenswoche abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01707",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ})
    public static boolean neonatalScreenOnlyUntilWeek5Daily(RuleContext context,
                                                            Patient patient,
                                                            Date day) {

        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01707"), context.billingQuartal)
                        && patient.getAlterInTage(day) > 35
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            name = "HzV spectrumK Erweitertes Neugeborenenscreening (01707) im Behandlungsfall nicht neben 01709 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01709",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ})
    public static boolean neonatalScreenNotWithU9(RuleContext context,
                                               Patient patient) {

        // Both codes are checked over the whole billing quarter, and the rule targets 01709. When
        // both are billed in the quarter, the rule fires for 01709, not for 01707.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01707"), context.billingQuartal)
                        && patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01709"), context.billingQuartal)
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            name = "HzV spectrumK Kindervorsorgeuntersuchung U1 (01711) nur 1 Mal bis 2. Lebenstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01711",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ, VQ})
    public static boolean u1RepeatedByDay2(RuleContext context,
                                           Patient patient) {

        // Counts U1 over this quarter and the previous one, because the first days of life can
        // straddle a quarter boundary. Two entries give 2 and fire.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01711"), context.billingQuartal)
                        && patient.getLeistungCount(BUNDESWEIT_BKKSPECTRUM.gnr("01711"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Kindervorsorgeuntersuchung U1 (01711) 1 Mal bis 2. Lebenstag möglich",
            action = ActionType.POTENTIAL,
            gnr = "01711",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ, VQ})
    public static boolean u1PotentialByDay2(RuleContext context,
                                            Patient patient,
                                            Date day) {

        if (patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01711"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) return false;

        // Fewer than 3 days means days 0, 1 and 2. This mirrors u1OnlyUntilDay2Daily, which fires
        // from day 3 on.
        return patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, day)
                && patient.getAlterInTage(day) < 3;
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Kindervorsorgeuntersuchung U1 (01711) nur bis 2. Lebenstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01711",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ})
    public static boolean u1OnlyUntilDay2Daily(RuleContext context,
                                               Patient patient,
                                               Date day) {

        // Fires from day 3 of life on, for a U1 billed on this day.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01711"), context.billingQuartal, day)
                        && patient.getAlterInTage(day) > 2
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Kindervorsorgeuntersuchung U2 (01712) am 3. bis 14. Lebenstag möglich",
            action = ActionType.POTENTIAL,
            gnr = "01712",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ, VQ})
    public static boolean u2PotentialDay3To14(RuleContext context,
                                              Patient patient,
                                              Date day) {

        // Checks two quarters for the same boundary reason as U1. A U2 in either quarter blocks
        // another suggestion.
        if (patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01712"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) return false;

        // Ages 3 to 14 days inclusive. Together with u2OnlyFromDay3Daily (< 3) and
        // u2OnlyUntilDay14Daily (> 14), these rules split every age with no gap and no overlap.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, day)
                        && patient.getAlterInTage(day) > 2
                        && patient.getAlterInTage(day) < 15
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            name = "HzV spectrumK Kindervorsorgeuntersuchung U2 (01712) nur 1 Mal bis 14. Lebenstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01712",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ, VQ})
    public static boolean u2RepeatedBy14(RuleContext context,
                                         Patient patient) {

        // Two or more U2 across this quarter and the previous one fire the rule. A single U2
        // carried over from the previous quarter alone does not, because a 01712 must also be in
        // the billing quarter.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01712"), context.billingQuartal)
                        && patient.getLeistungCount(BUNDESWEIT_BKKSPECTRUM.gnr("01712"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Kindervorsorgeuntersuchung U2 (01712) nur bis 14. Lebenstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01712",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ})
    public static boolean u2OnlyUntilDay14Daily(RuleContext context,
                                                Patient patient,
                                                Date day) {

        // Fires from day 15 on.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01712"), context.billingQuartal, day)
                        && patient.getAlterInTage(day) > 14
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Kindervorsorgeuntersuchung U2 (01712) erst ab 3. Lebenstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01712",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ})
    public static boolean u2OnlyFromDay3Daily(RuleContext context,
                                              Patient patient,
                                              Date day) {

        // Fires on days 0 to 2, before the U2 window opens.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01712"), context.billingQuartal, day)
                        && patient.getAlterInTage(day) < 3
        );
    }

}
