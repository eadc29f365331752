/*
 * Pairs home-visit codes with the region-specific travel flat-rate codes. applyRegionalCodes fills
 * the static code strings from the RuleContext region, and every rule afterwards reads those same
 * static fields. Per day, homeVisitWithoutFlatRate and flatRateWithoutHomeVisit each return the
 * code to add, and flatRateAccompanyingVisit returns the flat rate to remove. multipleFlatRates
 * and multipleNightFlatRates list differing day or night flat rates within the quarter.
 * isHomeVisitCode and isFlatRateCode serve as APK predicates for picking the visit that the action
 * refers to.
 */
package com.bellano.kvdt.optimizer.rules;

import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.misc.LeistungPredicates;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

@Rules(RuleCategory.HAUS_UND_HEIM)
public class HomeVisitFlatRateRules {

    /**
     * Default visit codes. Only Baden-Württemberg and Thüringen replace them, and other regions
     * leave the current value as it stands.
     */
    private static String homeVisitCodes = "01410|01410H|01411|01412|01415";
    /**
     * Null until applyRegionalCodes matches a region. The rules split and match on this string, so
     * they depend on it having been set first.
     */
    private static String flatRateCodes;
    private static String dayFlatRateCodes;
    private static String nightFlatRateCodes;

    // Sets the regional flat-rate codes; the rules only apply in the listed regions
    @RulePrerequisite
    public static boolean applyRegionalCodes(RuleContext ctx) {
        // Regions are tested in a fixed order and the first match returns true. Each branch sets
        // the day and night lists and rebuilds flatRateCodes from them.
        if (ctx.isKv("Sachsen")) {
            dayFlatRateCodes = "93220|93222|93224|93226|93228|93230|93232|93234|93236";
            nightFlatRateCodes = "93221|93223|93225|93227|93229|93231|93233|93235|93237";
            flatRateCodes = dayFlatRateCodes + "|" + nightFlatRateCodes;
            return true;
        }

        if (ctx.isKv("Berlin")) {
            dayFlatRateCodes = "40220|40222|40224";
            nightFlatRateCodes = "40226|40228|40230";
            flatRateCodes = dayFlatRateCodes + "|" + nightFlatRateCodes;
            return true;
        }

        if (ctx.isKv("Brandenburg")) {
            dayFlatRateCodes = "97234|97235|97236";
            nightFlatRateCodes = "97237|97238|97239";
            flatRateCodes = dayFlatRateCodes + "|" + nightFlatRateCodes;
            return true;
        }

        if (ctx.isKv("Baden-Württemberg")) {
            homeVisitCodes = "01410|01411|01412|01415|01410H|01411H|01412H|01415H|01418N|01418H|01410P|01413P";
            dayFlatRateCodes = "40220|40222|40224|40226";
            nightFlatRateCodes = "40192|40228|40230";
            flatRateCodes = dayFlatRateCodes + "|" + nightFlatRateCodes;
            return true;
        }

        if (ctx.isKv("Thüringen")) {
            homeVisitCodes = "01410|01411|01412|01415|01410H|01411H|01412H|01418";
            dayFlatRateCodes = "97301|97302|97303|97304|97305|97306|97307|97308|97309";
            nightFlatRateCodes = "97321|97322|97323|97324|97325|97326|97327|97328|97329";
            flatRateCodes = dayFlatRateCodes + "|" + nightFlatRateCodes;
            return true;
        }

        if (ctx.isKv("Sachsen-Anhalt")) {
            dayFlatRateCodes = "90201|90202|90203";
            nightFlatRateCodes = "90212";
            flatRateCodes = dayFlatRateCodes + "|" + nightFlatRateCodes;
            return true;
        }

        // For a region not listed here, no code strings are set and false is returned.
        return false;
    }

    @RulePrerequisite
    public static boolean prerequisiteMet(RuleContext ctx, Patient patient) {
        return (ctx.isHzvPatientInBillingQuartal(patient) && !ctx.isHzvPatient(patient));
    }

    @Rule(
            name = "Hausbesuche ohne Wegepauschale",
            action = ActionType.NACHTRAGEN,
            daily = true
    )
    @RuleRequirement({ Quartale.AQ, Quartale.VQ })
    public static String homeVisitWithoutFlatRate(RuleContext ctx, Patient patient, Date day, Action action) {
        // A day with 01413 or 01413P is skipped before the other checks, so no flat rate is
        // suggested for it.
        if (patient.hasLeistung("01413|01413P", ctx.billingQuartal, day))
            return null;

        if (patient.hasLeistung(homeVisitCodes, ctx.billingQuartal, day)
                && !patient.hasLeistung(flatRateCodes, ctx.billingQuartal, day)) {
            // The APK is chosen with isHomeVisitCode for this day, so the action points at the
            // visit itself.
            action.setAPK(patient.getAPK(false, ctx.billingQuartal, 1L, HomeVisitFlatRateRules::isHomeVisitCode, day));

            // The list order wins over the quarter order: each code is checked in the current and
            // then the previous quarter before the next code is tried. In Berlin, for example, a
            // 40224 billed last quarter is returned unless 40220 or 40222 appears in either
            // quarter.
            for (String gnr : flatRateCodes.split("[|]")) {
                if (patient.hasLeistung(gnr, ctx.billingQuartal))
                    return gnr;
                if (patient.hasLeistung(gnr, ctx.quartalMinus1))
                    return gnr;
            }

            // With no earlier match, the first code of the region's combined list is suggested,
            // e.g. "40220" in Berlin.
            return flatRateCodes.split("[|]")[0];
        }

        return null;
    }

    @Rule(
            name = "Wegepauschale ohne Hausbesuche",
    action = ActionType.NACHTRAGEN,
            daily = true
    )
    @RuleRequirement({ Quartale.AQ, Quartale.VQ })
    public static String flatRateWithoutHomeVisit(RuleContext ctx, Patient patient, Date day, Action action) {
        if (!patient.hasLeistung(homeVisitCodes, ctx.billingQuartal, day)
                && patient.hasLeistung(flatRateCodes, ctx.billingQuartal, day)) {
            action.setAPK(patient.getAPK(false, ctx.billingQuartal, 1L, HomeVisitFlatRateRules::isFlatRateCode, day));

            // A home-visit code already used in this or the previous quarter is preferred, tried
            // in the order of homeVisitCodes.
            for (String gnr : homeVisitCodes.split("[|]")) {
                if (patient.hasLeistung(gnr, ctx.billingQuartal))
                    return gnr;
                if (patient.hasLeistung(gnr, ctx.quartalMinus1))
                    return gnr;
            }

            // The fixed fallback 01410 is returned even in regions whose list begins differently.
            return "01410";
        }

        return null;
    }

    @Rule(
            name = "Wegepauschale bei Mitbesuch",
    action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static String flatRateAccompanyingVisit(RuleContext ctx, Patient patient, Date day, Action action) {
        // A prefix test is used here, so 01413 and variants such as 01413P both mark the day as an
        // accompanying visit.
        if (patient.hasLeistung(flatRateCodes, ctx.billingQuartal, day)
                && patient.hasLeistungBeginntMit("01413", ctx.billingQuartal, day)) {
            action.setAPK(patient.getAPK(false, ctx.billingQuartal, 1L, HomeVisitFlatRateRules::isFlatRateCode, day));

            // This searches the whole quarter, not just the day. It returns the first listed flat
            // rate billed anywhere in the quarter, or null when none is found.
            for (String gnr : flatRateCodes.split("[|]"))
                if (patient.hasLeistung(gnr, ctx.billingQuartal))
                    return gnr;

            return null;
        }

        return null;
    }

    @Rule(
            name = "verschiedene Wegepauschalen",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(Quartale.AQ)
    public static String multipleFlatRates(RuleContext ctx, Patient patient) {
        // Distinct day codes are collected in the order getLeistungen yields them. Two different
        // codes, e.g. 40220 and 40222, produce "40220 / 40222", while a single code billed
        // repeatedly produces null.
        List<String> gnrs = patient.getLeistungen(ctx.billingQuartal).stream()
                .filter(LeistungPredicates.gnrIn(dayFlatRateCodes)).map(ScheinLeistung::getGnr).distinct().collect(Collectors.toList());
        if (gnrs.size() > 1)
            return String.join(" / ", gnrs);
        return null;
    }

    @Rule(
            name = "verschiedene Wegepauschalen (Nacht)",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(Quartale.AQ)
    public static String multipleNightFlatRates(RuleContext ctx, Patient patient) {
        List<String> gnrs = patient.getLeistungen(ctx.billingQuartal).stream()
                .filter(LeistungPredicates.gnrIn(nightFlatRateCodes)).map(ScheinLeistung::getGnr).distinct().collect(Collectors.toList());
        if (gnrs.size() > 1)
            return String.join(" / ", gnrs);
        return null;
    }

    private static boolean isHomeVisitCode(ScheinLeistung leistung) {
        // Padding both sides with "|" limits matches to whole codes: "01410" matches, but "0141"
        // or "1410" does not.
        return ("|" + homeVisitCodes + "|").contains("|" + leistung.getGnr() + "|");
    }

    private static boolean isFlatRateCode(ScheinLeistung leistung) {
        return ("|" + flatRateCodes + "|").contains("|" + leistung.getGnr() + "|");
    }
}
