/*
 * Checks cancer-screening codes against the patient's sex and flags mismatches in the M marking
 * for review. Two prerequisites gate every check: one excludes six KVs, and the other requires HzV
 * membership in the billing quarter while isHzvPatient returns false.
 */
package com.bellano.kvdt.optimizer.rules;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.misc.Quartale;

/**
 * Krebsfrüherkennung: Prüfung der M-Kennzeichnung nach Geschlecht.
 */

@Rules(RuleCategory.VORSORGE)
public class VorsorgeRules {

    /**
     * Negating the OR makes the result false as soon as any one of the isKv calls matches.
     */
    @RulePrerequisite
    public static boolean isRegionAllowed(RuleContext ctx) {
        // nicht in Brandenburg, Berlin, Hessen, Nordrhein, Westfalen-Lippe, Sachsen-Anhalt
        return !(ctx.isKv("Brandenburg")
            || ctx.isKv("Berlin")
            || ctx.isKv("Hessen")
            || ctx.isKv("Nordrhein")
            || ctx.isKv("Westfalen-Lippe")
            || ctx.isKv("Sachsen-Anhalt"));
    }

    @RulePrerequisite
    public static boolean isEligible(RuleContext ctx, Patient p) {
        return ctx.isHzvPatientInBillingQuartal(p) && !ctx.isHzvPatient(p);
    }

    // ── Männer ohne M-Kennzeichnung ──────────────────────────────────────────
    // Nicht geprüft in Schleswig-Holstein, Thüringen und Bayern

    @Rule(name = "Hautkrebsscreening oder Stuhltest oder Koloberatung bei Männern ohne M-Kennzeichnung",
          gnr = "01737|01740|01745|01746",
          action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHautkrebsscreeningMale(RuleContext ctx, Patient p, String gnr) {
        // Apart from the three excluded KVs, the sex value must equal "M" exactly and the unmarked
        // code must be billed in the quarter.
        return !(ctx.isKv("Schleswig-Holstein")
            || ctx.isKv("Thüringen")
            || ctx.isKv("Bayern"))
            && "M".equals(p.getGeschlecht())
            && p.hasLeistung(gnr, ctx.billingQuartal);
    }

    // ── Frauen mit M-Kennzeichnung ───────────────────────────────────────────

    @Rule(name = "Hautkrebsscreening oder Stuhltest oder Koloberatung bei Frauen mit M-Kennzeichnung",
          gnr = "01745M|01746M|01740M|01737M",
          action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHautkrebsscreeningFemaleMarked(RuleContext ctx, Patient p, String gnr) {
        // Any sex value other than "M" counts here, including null, so a patient with no recorded
        // sex and 01740M is flagged.
        return !"M".equals(p.getGeschlecht())
            && p.hasLeistung(gnr, ctx.billingQuartal);
    }
}
