package com.bellano.kvdt.optimizer.rules.hzv.gwq;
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
import java.util.Date;

@Rules(RuleCategory.HZV)
public class HzvKnappschaftRules {

    private static final String gnrCodes = "100105006|100705002|101005007|101305000|101505002|102105000|"
            + "103105002|103505006|104405007|105505001|106005008|106205000|106305001|106405002|106505003|"
            + "106905007|107405004|107705007|107805008|108005002|108405006|109305007|109505009|109705001|"
            + "109905003|109906048|109906710|109906914|109906925|109919500|109990508|109990553";

    @Rule(name = "HzV Knappschaft Zuschlag für Besuche bei Palliativpatienten (1490) ist nur durch Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "1490", hzv = Hzv.WL_KBS)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativeSurchargeNeedsBetreuer(RuleContext ctx, Patient p) {
        if (!p.hasLeistung(Hzv.WL_KBS.gnr("1490"), ctx.billingQuartal)) return false;
        if (!p.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), ctx.billingQuartal)) return false;
        // The two guards above run first, so both lookups below have an entry to return. Only the
        // entry picked by the 1L argument is compared for each code, not every occurrence in the
        // quarter.
        return p.getLeistung(Hzv.WL_KBS.gnr("1490"), 1L, ctx.billingQuartal).getLanr()
                .equals(p.getLeistung(Hzv.WL_KBS.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV Knappschaft Zuschlag für Besuche bei Palliativpatienten (1490) max. 10 Mal pro Quartal abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "1490", hzv = Hzv.WL_KBS)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativeSurchargeOver10PerQuarter(RuleContext ctx, Patient p) {
        // More than 10 means the 11th and later entries fire. The hasLeistung guard keeps quarters
        // without 1490 from reaching the count.
        return p.hasLeistung(Hzv.WL_KBS.gnr("1490"), ctx.billingQuartal)
                && p.getLeistungBeginntMitCount(Hzv.WL_KBS.gnr("1490"), ctx.billingQuartal) > 10;
    }

    @Rule(name = "HzV Knappschaft Zuschlag für Besuche bei Palliativpatienten (1490) nur 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "1490", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativeSurchargeOncePerDay(RuleContext ctx, Patient p, Date date) {
        // As a daily rule, this fires only when the count is greater than 1. A single 1490 on a
        // date passes.
        return p.getLeistungCountFromDate(Hzv.WL_KBS.gnr("1490"), ctx.billingQuartal, date) > 1;
    }

    @Rule(name = "HzV Knappschaft Zuschlag für Besuche bei Palliativpatienten (1490) im Behandlungsfall nur neben 0001 abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "1490", hzv = Hzv.WL_KBS)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativeSurchargeNeedsBasicFee(RuleContext ctx, Patient p) {
        // This fires when 1490 is in the quarter while 0001 appears nowhere in it. A 0001 on any
        // day of the quarter is enough to pass.
        if (p.hasLeistung(Hzv.WL_KBS.gnr("0001"), ctx.billingQuartal)) return false;
        return p.hasLeistung(Hzv.WL_KBS.gnr("1490"), ctx.billingQuartal);
    }

    @Rule(name = "HzV Knappschaft Zuschlag für Besuche bei Palliativpatienten (1490) möglich",
            action = ActionType.NACHTRAGEN, gnr = "1490", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativeSurchargePossible(RuleContext ctx, Patient p, Date date) {
        // A suggestion needs one of these visit codes on the same day. A day that already has
        // 0004|0005 or 1490 is skipped by the next two checks.
        if (!p.hasLeistung(Hzv.WL_KBS.gnr("1411P|1410|1413"), ctx.billingQuartal, date)) return false;
        if (p.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), ctx.billingQuartal, date)) return false;
        if (p.hasLeistung(Hzv.WL_KBS.gnr("1490"), ctx.billingQuartal, date)) return false;
        // The 10 matches the cap in palliativeSurchargeOver10PerQuarter. Once the count reaches
        // 10, no further 1490 is suggested, so accepting a suggestion cannot push the count to 11.
        if (p.getLeistungCountFromDate(Hzv.WL_KBS.gnr("1490"), ctx.billingQuartal, date) >= 10) return false;
        // The "G" qualifier is passed as it stands. The diagnosis is checked over the whole
        // quarter, not just on the date.
        return p.hasDiagnose("Z51.5", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme I nur in Ausnahmefällen am Behandlungstag mehrfach abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "01100", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitRepeatableInExceptions(RuleContext ctx, Patient p, Date date) {
        // The three variants are counted together. For example, 01100 plus 01100B on one day gives
        // 2 and is flagged for review.
        return p.getLeistungCountFromDate(Hzv.WL_KBS.gnr("01100|01100B|01100C"), ctx.billingQuartal, date) > 1;
    }

    @Rule(name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme I am Behandlungstag nicht neben 0005 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0005", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitNotWith0005(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("01100|01100B|01100C"), ctx.billingQuartal, date)
                && p.hasLeistung(Hzv.WL_KBS.gnr("0005"), ctx.billingQuartal, date);
    }

    @Rule(name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme I (2. am gleichen Tag) (01100B) nur neben 01100 abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "01100B", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean secondUnforeseenVisitNeedsFirst(RuleContext ctx, Patient p, Date date) {
        // This fires only when 01100B is billed on a day without a plain 01100. A plain 01100 on
        // the day exempts it.
        if (p.hasLeistung(Hzv.WL_KBS.gnr("01100"), ctx.billingQuartal, date)) return false;
        return p.hasLeistung(Hzv.WL_KBS.gnr("01100B"), ctx.billingQuartal, date);
    }

    @Rule(name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme I (2. am gleichen Tag) in 01100B umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "01101", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitSecondConvertTo01100B(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.WL_KBS.gnr("01101"), ctx.billingQuartal, date) == 2;
    }

    @Rule(name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme I (3. am gleichen Tag) in 01100C umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "01100|01100B", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitThirdConvertTo01100C(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.WL_KBS.gnr("01101|01101B"), ctx.billingQuartal, date) == 3;
    }

    @Rule(name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme I (3. am gleichen Tag) (01100C) nur neben 01100B abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "01100C", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean thirdUnforeseenVisitNeedsSecond(RuleContext ctx, Patient p, Date date) {
        // A 01100B on the same day exempts it. 01100C alone on a day fires.
        if (p.hasLeistung(Hzv.WL_KBS.gnr("01100B"), ctx.billingQuartal, date)) return false;
        return p.hasLeistung(Hzv.WL_KBS.gnr("01100C"), ctx.billingQuartal, date);
    }

    @Rule(name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme II in Ausnahmefällen am Behandlungstag mehrfach abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "01101|01101B|01101C", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisit2RepeatableInExceptions(RuleContext ctx, Patient p, Date date) {
        // The three variants are counted together. Any two of them on one day are flagged for
        // review.
        return p.getLeistungCountFromDate(Hzv.WL_KBS.gnr("01101|01101B|01101C"), ctx.billingQuartal, date) > 1;
    }

    @Rule(name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme II am Behandlungstag nicht neben 0005 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0005", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisit2NotWith0005(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("0005"), ctx.billingQuartal, date)
                && p.hasLeistung(Hzv.WL_KBS.gnr("01101|01101B|01101C"), ctx.billingQuartal, date);
    }

    @Rule(name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme II (2. am gleichen Tag) (01101B) nur neben 01101 abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "01101B", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisit2SecondNeedsFirst(RuleContext ctx, Patient p, Date date) {
        // This fires when 01101B appears on a day without a plain 01101.
        if (p.hasLeistung(Hzv.WL_KBS.gnr("01101"), ctx.billingQuartal, date)) return false;
        return p.hasLeistung(Hzv.WL_KBS.gnr("01101B"), ctx.billingQuartal, date);
    }

    @Rule(name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme II (3. am gleichen Tag) (01101C) nur neben 01101B abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "01101C", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisit2ThirdNeedsSecond(RuleContext ctx, Patient p, Date date) {
        // This fires when 01101C appears on a day without 01101B. A plain 01101 does not exempt
        // it.
        if (p.hasLeistung(Hzv.WL_KBS.gnr("01101B"), ctx.billingQuartal, date)) return false;
        return p.hasLeistung(Hzv.WL_KBS.gnr("01101C"), ctx.billingQuartal, date);
    }

    @Rule(name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme II (2. am gleichen Tag) in 01101B umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "01101", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisit2SecondConvertTo01101B(RuleContext ctx, Patient p, Date date) {
        // The test is exactly 2, not at least 2. With three 01101 entries on one day this rule
        // stays silent and unforeseenVisit2ThirdConvertTo01101C fires instead, so only one
        // conversion hint is raised.
        return p.getLeistungCountFromDate(Hzv.WL_KBS.gnr("01101"), ctx.billingQuartal, date) == 2;
    }

    @Rule(name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme II (3. am gleichen Tag) in 01101C umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "01101|01101B", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisit2ThirdConvertTo01101C(RuleContext ctx, Patient p, Date date) {
        // 01101 and 01101B are counted together. For example, 01101 twice plus 01101B once gives 3
        // and fires.
        return p.getLeistungCountFromDate(Hzv.WL_KBS.gnr("01101|01101B"), ctx.billingQuartal, date) == 3;
    }

    @Rule(name = "HzV Knappschaft Gesundheitsuntersuchung (01732) 1 Mal in 2 Kalenderjahren abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean healthCheckOncePerTwoYears(RuleContext ctx, Patient p, Date date) {
        // The earlier range is the OhneAq variant, so the billing quartal's own 01732 is not
        // counted against itself. Without it, a single first entry would match both checks and be
        // removed.
        return p.hasLeistung(Hzv.WL_KBS.gnr("01732"), Quartal.getBisVorjahrOhneAq(ctx.billingQuartal))
                && p.hasLeistung(Hzv.WL_KBS.gnr("01732"), ctx.billingQuartal);
    }

    @Rule(name = "HzV Knappschaft Gesundheitsuntersuchung (01732) alle 2 Kalenderjahren möglich",
            action = ActionType.POTENTIAL, gnr = "01732", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean healthCheckPossibleEveryTwoYears(RuleContext ctx, Patient p, Date date) {
        // Both the contract-mapped code and the plain code are checked. A health check billed
        // outside this contract, including 01732B, also blocks the suggestion.
        if (p.hasLeistung(Hzv.WL_KBS.gnr("01732|01732B"), Quartal.getBisVorjahr(ctx.billingQuartal))) return false;
        if (p.hasLeistung("01732|01732B", Quartal.getBisVorjahr(ctx.billingQuartal))) return false;
        // A suggestion is only made for a day that already carries 0000.
        if (!p.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, date)) return false;
        // Greater than 35 means 36 or older on that day, the same boundary at which
        // healthCheckOnlyFrom36 stops removing.
        return p.getAlterAnTag(date) > 35;
    }

    @Rule(name = "HzV Knappschaft Gesundheitsuntersuchung (01732) nur für Versicherten ab 36 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean healthCheckOnlyFrom36(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("01732"), ctx.billingQuartal, date)
                && p.getAlterAnTag(date) < 36;
    }

    @Rule(name = "HzV Knappschaft Gesundheitsuntersuchung (01732|01732B) am Behandlungstag neben 0005 nur in Ausnahmefällen abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "01732|01732B", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean healthCheckNotWith0005(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("0005"), ctx.billingQuartal, date)
                && p.hasLeistung(Hzv.WL_KBS.gnr("01732|01732B"), ctx.billingQuartal, date);
    }

    @Rule(name = "HzV Knappschaft Gesundheitsuntersuchung (01732|01732B) nur in Ausnahmefällen durch den Vertreterarzt abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "01732|01732B", hzv = Hzv.WL_KBS)
    @RuleRequirement(Quartale.AQ)
    public static boolean healthCheckOnlyBySubstitute(RuleContext ctx, Patient p) {
        // This check is quarter-wide, not daily. A 0004|0005 on any day flags any 01732|01732B in
        // the same quarter.
        return p.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.WL_KBS.gnr("01732|01732B"), ctx.billingQuartal);
    }

    @Rule(name = "HzV Knappschaft Einmalige Gesundheitsuntersuchung (01732B) nur 1 Mal im Alter zwischen 18 und 34 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01732B", hzv = Hzv.WL_KBS)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean oneTimeHealthCheckBetween18And34(RuleContext ctx, Patient p) {
        // Any earlier 01732B up to the getBisVorvorjahr bound, plus one in the billing quartal,
        // fires. A single 01732B in the current quarter alone never fires.
        return p.hasLeistung(Hzv.WL_KBS.gnr("01732B"), Quartal.getBisVorvorjahr(ctx.billingQuartal))
                && p.hasLeistung(Hzv.WL_KBS.gnr("01732B"), ctx.billingQuartal);
    }

    @Rule(name = "HzV Knappschaft Einmalige Gesundheitsuntersuchung (01732B) nur für Versicherten ab 18 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01732B", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean oneTimeHealthCheckOnlyFrom18(RuleContext ctx, Patient p, Date date) {
        // Together with oneTimeHealthCheckOnlyUpTo34, this allows ages 18 through 34 on the
        // treatment day. At 17 this rule removes it, and at 35 the other one does.
        return p.hasLeistung(Hzv.WL_KBS.gnr("01732B"), ctx.billingQuartal, date)
                && p.getAlterAnTag(date) < 18;
    }

    @Rule(name = "HzV Knappschaft Einmalige Gesundheitsuntersuchung (01732B) nur für Versicherten bis 34 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01732B", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean oneTimeHealthCheckOnlyUpTo34(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("01732B"), ctx.billingQuartal, date)
                && p.getAlterAnTag(date) > 34;
    }

    @Rule(name = "HzV Knappschaft Krebsfrüherkennungsuntersuchung Männer (01731) 1 Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.WL_KBS)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean menCancerScreeningOncePerYear(RuleContext ctx, Patient p) {
        // The first check ties the finding to the billing quartal. The count then needs more than
        // one 01731 over the getBisJahresanfang range.
        return p.hasLeistung(Hzv.WL_KBS.gnr("01731"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.WL_KBS.gnr("01731"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
    }

    @Rule(name = "HzV Knappschaft Krebsfrüherkennungsuntersuchung Männer (01731) 1 Mal im Kalenderjahr möglich",
            action = ActionType.POTENTIAL, gnr = "01731", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean menCancerScreeningPossible(RuleContext ctx, Patient p, Date date) {
        if (p.hasLeistung(Hzv.WL_KBS.gnr("01731"), Quartal.getBisJahresanfang(ctx.billingQuartal))) return false;
        if (p.hasLeistung("01731", Quartal.getBisJahresanfang(ctx.billingQuartal))) return false;
        // Putting "M" first makes this check null-safe. A missing or any other gender skips the
        // suggestion.
        if (!"M".equals(p.getGeschlecht())) return false;
        if (!p.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, date)) return false;
        if (p.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), ctx.billingQuartal, date)) return false;
        // Greater than 44 means 45 or older, the same boundary at which menCancerScreeningFrom45
        // stops removing.
        return p.getAlterAnTag(date) > 44;
    }

    @Rule(name = "HzV Knappschaft Krebsfrüherkennungsuntersuchung Männer (01731) für die Versicherten ab 45 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean menCancerScreeningFrom45(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("01731"), ctx.billingQuartal, date)
                && p.getAlterAnTag(date) < 45;
    }

    @Rule(name = "HzV Knappschaft Krebsfrüherkennungsuntersuchung Männer (01731) für die männlichen Versicherten abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.WL_KBS)
    @RuleRequirement(Quartale.AQ)
    public static boolean menCancerScreeningMaleOnly(RuleContext ctx, Patient p) {
        // A null or non-"M" gender is treated as not male, so 01731 is flagged for removal in that
        // case.
        if ("M".equals(p.getGeschlecht())) return false;
        return p.hasLeistung(Hzv.WL_KBS.gnr("01731"), ctx.billingQuartal);
    }

    @Rule(name = "HzV Knappschaft Krebsfrüherkennungsuntersuchung Männer (01731) am Behandlungstag nicht neben 0004|0005 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean menCancerScreeningNotWith0004Or0005(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("01731"), ctx.billingQuartal, date)
                && p.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), ctx.billingQuartal, date);
    }

    @Rule(name = "HzV Knappschaft Krebsfrüherkennung Haut (01745) 1 Mal innerhalb von 2 Kalenderjahren abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01745", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean skinCancerScreeningOncePerTwoYears(RuleContext ctx, Patient p, Date date) {
        // All three must hold. The mapped code must appear earlier (excluding the billing
        // quartal), the plain code must appear in the getBisVorjahr range, and the mapped code
        // must be billed now.
        return p.hasLeistung(Hzv.WL_KBS.gnr("01745"), Quartal.getBisVorjahrOhneAq(ctx.billingQuartal))
                && p.hasLeistung("01745", Quartal.getBisVorjahr(ctx.billingQuartal))
                && p.hasLeistung(Hzv.WL_KBS.gnr("01745"), ctx.billingQuartal);
    }

}
