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
import java.util.HashMap;
import java.util.Map;

/**
 * Each static method is one rule and returns true when it applies. Methods taking a day are run
 * per treatment day (daily = true). RuleRequirement names the quarter ranges a rule reads, and "|"
 * in a code string matches either code.
 */
@Rules(RuleCategory.HZV)
public class BahnBkkRules {
    private static final String DEPRESSION_ICD_CODES = "F32.0|F32.1|F32.2|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4";
    private static final Map<String, String> FIRST_CODE_MAP = new HashMap<>();
    private static final Map<String, String> SECOND_CODE_MAP = new HashMap<>();

    /**
     * ePA-Start (1640) nur durch Betreuarzt abrechenbar
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK ePA-Start (1640) nur durch Betreuarzt abrechenbar",
            gnr = "1640", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkEpaStart(RuleContext context, Patient p) {
        // Flags 1640 whenever 0004 or 0005 is billed anywhere in the same quarter, not necessarily
        // on the same day.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("1640"), context.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal);
    }

    /**
     * ePA-Aktualisierung (1641) nur durch Betreuarzt abrechenbar
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK ePA-Aktualisierung (1641) nur durch Betreuarzt abrechenbar",
            gnr = "1641", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkEpaUpdate(RuleContext context, Patient p) {
        // Same quarter-wide pairing as for 1640: any 0004 or 0005 in the quarter flags 1641.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("1641"), context.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal);
    }

    /**
     * ePA-Aktualisierung nur einmal pro Behandlungsfall
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK ePA-Aktualisierung (1641) nur einmal im Behandlungsfall abrechenbar",
            gnr = "1641", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkEpaUpdateOnce(RuleContext context, Patient p) {
        // The billing quarter stands for the treatment case here, so a second 1641 in it is
        // flagged.
        return p.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("1641"), context.billingQuartal) > 1;
    }

    /**
     * Videosprechstunden-Pauschale nur einmal pro Behandlungsfall
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Videosprechstunde (OVS) nur einmal im Behandlungsfall abrechenbar",
            gnr = "OVS", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkVideoConsultationOnce(RuleContext context, Patient p) {
        // A second OVS in the billing quarter is flagged; the quarter stands for the treatment
        // case.
        return p.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("OVS"), context.billingQuartal) > 1;
    }

    /**
     * Krebsfrüherkennungsuntersuchung Mann (01731) nur einmal pro Jahr
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Krebsfrüherkennungsuntersuchung Mann (01731) nur einmal im Kalenderjahr abrechenbar",
            gnr = "01731", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.BIS_JAHRESANFANG})
    public static boolean checkMaleCancerScreeningOncePerYear(RuleContext context, Patient p) {
        // The count covers the range back to the start of the year. Requiring a 01731 in the
        // billing quarter as well means that earlier billings alone never raise this rule.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01731"), context.billingQuartal) &&
                p.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01731"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
    }

    /**
     * Patient muss mindestens 45 Jahre alt sein
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @param day     Behandlungstag
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Patient ist zu jung für Krebsfrüherkennungsuntersuchung Mann (01731)",
            gnr = "01731", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkMaleCancerScreeningTooYoung(RuleContext context, Patient p, Date day) {
        // Age is taken on the treatment day, so a patient turning 45 mid-quarter is flagged only
        // for days before the birthday.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01731"), context.billingQuartal, day) &&
                p.getAlterAnTag(day) < 45;
    }

    /**
     * Krebsfrüherkennungsuntersuchung Mann (01731) einmal pro Jahr möglich
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @param day     Behandlungstag
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Krebsfrüherkennungsuntersuchung Mann (01731) einmal im Kalenderjahr möglich",
            gnr = "01731", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({Quartale.BIS_JAHRESANFANG})
    public static boolean potentialMaleCancerScreening(RuleContext context, Patient p, Date day) {
        // The contract-mapped code and, on the next check, the bare code are both looked up, so a
        // 01731 billed in either form earlier in the year suppresses the hint.
        if (p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01731"), Quartal.getBisJahresanfang(context.billingQuartal)))
            return false;
        if (p.hasLeistung("01731", Quartal.getBisJahresanfang(context.billingQuartal)))
            return false;
        // Needs 0000 on that day, an age of at least 45 (44 gets no hint), and no 0004 or 0005 on
        // that day.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, day) && p.getAlterAnTag(day) > 44 &&
                !p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal, day);

    }

    /**
     * Krebsfrüherkennungsuntersuchung Mann (01731) nur bei männlichen Patienten
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Krebsfrüherkennungsuntersuchung Mann (01731) nur bei Männern abrechenbar",
            gnr = "01731", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkMaleCancerScreeningMaleOnly(RuleContext context, Patient p) {
        // The comparison is exact and case-sensitive; any other value, including lowercase "m",
        // leads to a flag whenever 01731 was billed.
        if (p.getGeschlecht().equals("M"))
            return false;
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01731"), context.billingQuartal);
    }

    /**
     * Krebsfrüherkennungsuntersuchung Mann (01731) nur beim Betreuarzt
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Krebsfrüherkennungsuntersuchung Mann (01731) nur durch Betreuarzt abrechenbar",
            gnr = "01731", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkMaleCancerScreeningByDoctor(RuleContext context, Patient p) {
        if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01731"), context.billingQuartal))
            return false;
        if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal))
            return false;
        // The guards above ensure both codes exist before their entries are fetched. The rule
        // fires only when the first 01731 entry and the first 0004/0005 entry carry the same LANR.
        return p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01731"), 1L, context.billingQuartal).getLanr()
                .equals(p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr());
    }

    /**
     * Gesundheitsuntersuchung (01732) nur einmal in zwei Jahren möglich
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Gesundheitsuntersuchung (01732) nur einmal in zwei Kalenderjahren abrechenbar",
            gnr = "01732", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean checkHealthCheckupOncePerTwoYears(RuleContext context, Patient p) {
        // Fires only when the billing quarter holds a 01732 and the range back to the previous
        // year holds more than one.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), context.billingQuartal) &&
                p.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), Quartal.getBisVorjahr(context.billingQuartal)) > 1;
    }

    /**
     * Gesundheitsuntersuchung (01732) nur einmal in zwei Jahren möglich
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @param day     Behandlungstag
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Gesundheitsuntersuchung (01732) einmal in zwei Kalenderjahren möglich",
            gnr = "01732", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean potentialHealthCheckup(RuleContext context, Patient p, Date day) {
        if (p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), Quartal.getBisVorjahr(context.billingQuartal)))
            return false;
        if (p.hasLeistung("01732", Quartal.getBisVorjahr(context.billingQuartal)))
            return false;
        // Hautkrebs-Screening im Quartal
        if (p.hasLeistung("01745", context.billingQuartal))
            return false;
        // Needs 0000 on that day, an age of at least 35 (34 gets no hint), and no 0004 or 0005 on
        // that day.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, day) && p.getAlterAnTag(day) > 34 &&
                !p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal, day);

    }

    /**
     * Patient muss mindestens 35 Jahre alt sein
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @param day     Behandlungstag
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Patient ist zu jung für Gesundheitsuntersuchung (01732)",
            gnr = "01732", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkHealthCheckupTooYoung(RuleContext context, Patient p, Date day) {
        // Age on the treatment day; 34 is flagged, 35 passes.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), context.billingQuartal, day) &&
                p.getAlterAnTag(day) < 35;
    }

    /**
     * Gesundheitsuntersuchung (01732) nur beim Betreuarzt
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Gesundheitsuntersuchung (01732) nur durch Betreuarzt abrechenbar",
            gnr = "01732", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkHealthCheckupByDoctor(RuleContext context, Patient p) {
        if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), context.billingQuartal))
            return false;
        if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal))
            return false;
        // The guards above ensure both codes exist before their entries are fetched. The rule
        // fires only when the first entries of 01732 and of 0004/0005 carry the same LANR.
        return p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), 1L, context.billingQuartal).getLanr()
                .equals(p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr());
    }

    /**
     * Hautkrebsscreening (01745) nicht neben 0004 / 0005 abrechenbar
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @param day     Behandlungstag
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Hautkrebsscreening (01745) nicht neben 0004 / 0005 abrechenbar",
            gnr = "01745", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkSkinCancerNotWithHealthCheckup(RuleContext context, Patient p, Date day) {
        if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745"), context.billingQuartal, day))
            return false;
        if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal, day))
            return false;
        // The guards are limited to the treatment day, but the LANR comparison reads the first
        // entries of the whole billing quarter.
        return p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745"), 1L, context.billingQuartal).getLanr()
                .equals(p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr());
    }

    /**
     * Hautkrebsscreening (01745) nur einmal in zwei Jahren möglich
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Hautkrebsscreening (01745) nur einmal in zwei Kalenderjahren abrechenbar",
            gnr = "01745", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean checkSkinCancerOncePerTwoYears(RuleContext context, Patient p) {
        // Same pattern as 01732: a 01745 this quarter plus more than one across the range back to
        // the previous year.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745"), context.billingQuartal) &&
                p.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745"), Quartal.getBisVorjahr(context.billingQuartal)) > 1;
    }

    /**
     * Hautkrebsscreening (01745) nur einmal in zwei Jahren möglich
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @param day     Behandlungstag
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Hautkrebsscreening (01745) einmal in zwei Kalenderjahren möglich",
            gnr = "01745", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean potentialSkinCancerScreening(RuleContext context, Patient p, Date day) {
        // Either 01745 or 01746, mapped or bare, back to the previous year suppresses the hint,
        // since the supplement counts as a screening too.
        if (p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745|01746"), Quartal.getBisVorjahr(context.billingQuartal)))
            return false;
        if (p.hasLeistung("01745|01746", Quartal.getBisVorjahr(context.billingQuartal)))
            return false;
        // Gesundheitsuntersuchung im Quartal
        if (p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), context.billingQuartal))
            return false;
        // Same conditions as the 01732 hint: 0000 on that day, age at least 35, no 0004 or 0005
        // that day.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, day) && p.getAlterAnTag(day) > 34 &&
                !p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal, day);

    }

    /**
     * Patient muss mindestens 35 Jahre alt sein
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @param day     Behandlungstag
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Patient ist zu jung für Hautkrebsscreening (01745)",
            gnr = "01745", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkSkinCancerTooYoung(RuleContext context, Patient p, Date day) {
        // Age on the treatment day; 34 is flagged, 35 passes.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745"), context.billingQuartal, day) &&
                p.getAlterAnTag(day) < 35;
    }

    /**
     * Hautkrebsscreening (01745) nicht neben Gesundheitsuntersuchung (01732) / Zuschlag möglich
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Hautkrebsscreening (01745) im Behandlungsfall nicht neben 01732 / 01746 abrechenbar",
            gnr = "01745", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkSkinCancerWithSupplement(RuleContext context, Patient p) {
        // Quarter-wide check: a 01732 or 01746 on any day of the quarter flags 01745, not only one
        // on the same day.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745"), context.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732|01746"), context.billingQuartal);
    }

    /**
     * Zuschlag (01746) nur alle zwei Jahre
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Zuschlag HKS zur 01732 (01746) nur einmal in zwei Kalenderjahren abrechenbar",
            gnr = "01746", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean checkSurchargeOncePerTwoYears(RuleContext context, Patient p) {
        // Uses a range that leaves out the billing quarter, so any earlier 01746 in that range
        // triggers removal; two 01746 within the billing quarter alone are not caught by this
        // check.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01746"), context.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01746"), Quartal.getBisVorjahrOhneAq(context.billingQuartal));
    }

    /**
     * Zuschlag HKS zur 01732 (01746) nur einmal in zwei Jahren möglich
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @param day     Behandlungstag
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Zuschlag HKS zur 01732 (01746) einmal in zwei Kalenderjahren möglich",
            gnr = "01746", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({Quartale.BIS_VORVORJAHR})
    public static boolean potentialSurcharge(RuleContext context, Patient p, Date day) {
        // The bare code is checked as well as the contract-mapped code, so a 01745 or 01746 billed
        // in either form back to the year before last suppresses the hint. This window reaches
        // further back than the 01745 hint's.
        if (p.hasLeistung("01745|01746", Quartal.getBisVorvorjahr(context.billingQuartal)))
            return false;
        if (p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745|01746"), Quartal.getBisVorvorjahr(context.billingQuartal)))
            return false;
        // Unlike the other hints, this needs no 0000 and does not exclude 0004/0005; it only needs
        // a 01732 on the same day and an age of at least 35.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), context.billingQuartal, day) && p.getAlterAnTag(day) > 34;
    }

    /**
     * Patient muss mindestens 35 Jahre alt sein
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @param day     Behandlungstag
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Patient ist zu jung für Zuschlag HKS zur 01732 (01746)",
            gnr = "01746", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkSurchargeTooYoung(RuleContext context, Patient p, Date day) {
        // Age on the treatment day; 34 is flagged, 35 passes.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01746"), context.billingQuartal, day) &&
                p.getAlterAnTag(day) < 35;
    }

    /**
     * Zuschlag nur neben Gesundheitsuntersuchung (01732) abrechenbar
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @param day     Behandlungstag
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Zuschlag HKS zur 01732 (01746) nur neben 01732 abrechenbar",
            gnr = "01746", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkSurchargeOnlyWithHealthCheckup(RuleContext context, Patient p, Date day) {
        // A 01732 on the same day clears the supplement. A 01732 on another day of the quarter
        // does not, and this case is only marked for checking, not removal.
        if (p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), context.billingQuartal, day))
            return false;
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01746"), context.billingQuartal, day);
    }

    /**
     * Erweitertes Neugeborenenscreening (01707) einmal bis 5. Lebenswoche möglich
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @param day     Behandlungstag
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK erweitertes Neugeborenenscreening (01707) einmal bis 5. Lebenswoche möglich",
            gnr = "01707", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean potentialNewbornScreening(RuleContext context, Patient p, Date day) {
        // The first 35 days of life can span a quarter boundary, so a 01707 already billed in the
        // previous quarter also suppresses the hint.
        if (p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01707"), Arrays.asList(context.billingQuartal, context.quartalMinus1)))
            return false;
        // Age is counted in days on the treatment day: day 35 still gets the hint, day 36 does
        // not, matching the removal rule below.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, day) && p.getAlterInTage(day) < 36;
    }

    /**
     * 01707 nur einmal in aktuellem und Vorquartal abrechenbar
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK erweitertes Neugeborenenscreening (01707) nur einmal bis 5. Lebenswoche möglich",
            gnr = "01707", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean checkNewbornScreeningOncePerWindow(RuleContext context, Patient p) {
        // Only fires when the billing quarter itself holds a 01707, so two billings both in the
        // previous quarter are not flagged here.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01707"), context.billingQuartal) &&
                p.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01707"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
    }

    /**
     * 01707 nur bis 5. Lebenswoche abrechenbar
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @param day     Behandlungstag
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK erweitertes Neugeborenenscreening (01707) nur bis 5. Lebenswoche möglich",
            gnr = "01707", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkNewbornScreeningAfterWindow(RuleContext context, Patient p, Date day) {
        // Mirrors the hint's window: day 35 passes, day 36 and later is flagged for removal.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01707"), context.billingQuartal, day) && p.getAlterInTage(day) > 35;
    }

}
