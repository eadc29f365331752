/*
 * Checks one patient's billed services in the billing quarter against cardiology billing limits:
 * once-per-case caps, same-day and same-case exclusions, caps counted over four quarters, and
 * codes that need a companion code. Each @Rule method returns true when the services show the
 * situation its rule name describes, and the annotation attaches the action and the gnr list. All
 * methods are static, change nothing and read only the patient, the context's billingQuartal and
 * quartalMinus1..3, and the shared lanrSuffix field. The two @RulePrerequisite methods test the
 * practitioner group and whether a 1354x–1357x service was billed.
 */
package com.bellano.kvdt.optimizer.rules.flatrate.cardiology;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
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
 * Cardiology flat-rate rules.
 */
@Rules(RuleCategory.PAUSCHALEN)
public class CardiologyFlatRates {

    /**
     * Built once and shared by every call of inCardiologySpecialty; it holds only the suffix
     * string given here and is never reassigned.
     */
    private static final LanrSuffixPredicate lanrSuffix = new LanrSuffixPredicate("28");

    /**
     * Delegates the whole decision to the context, which matches its practitioner group data
     * against the shared suffix predicate.
     */
    @RulePrerequisite
    public static boolean inCardiologySpecialty(RuleContext ctx) {
        return ctx.hasMatchingFachgruppe(lanrSuffix);
    }

    /** Patient must have a cardiology service (1354x-1357x) in the billing quarter. */
    @RulePrerequisite
    public static boolean hasBasicCardiologyService(RuleContext ctx, Patient patient) {
        // Besides a service starting with one of the four prefixes, the code also needs
        // isHzvPatientInBillingQuartal to be true and isHzvPatient to be false; the && chain stops
        // at the first false term, so the prefix lookups run only when both context checks pass.
        return ctx.isHzvPatientInBillingQuartal(patient)
                && !ctx.isHzvPatient(patient)
                && (patient.hasLeistungBeginntMit("1354", ctx.billingQuartal)
                        || patient.hasLeistungBeginntMit("1355", ctx.billingQuartal)
                        || patient.hasLeistungBeginntMit("1356", ctx.billingQuartal)
                        || patient.hasLeistungBeginntMit("1357", ctx.billingQuartal));
    }

    /**
     * The gnr attribute names the code that the ENTFERNEN action applies to, and the method
     * returns true when that code is billed too often.
     */
    @Rule(
            name =
                    "Grundpauschale Kardiologie 13540 nur ein Mal im Behandlungsfall abrechenbar, es"
                            + " sei denn der Patient hat die Krankenkasse gewechselt",
            gnr = "13540",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean limit13540Once(RuleContext ctx, Patient patient) {
        // The count covers only the billing quarter, and the rule fires from the second entry on:
        // a count of 2 returns true, while 1 or 0 returns false. The insurance-change case from
        // the rule name is not examined here.
        return patient.getLeistungCount("13540", ctx.billingQuartal) > 1;
    }

    @Rule(
            name =
                    "Grundpauschale Kardiologie 13541 nur ein Mal im Behandlungsfall abrechenbar, es"
                            + " sei denn der Patient hat die Krankenkasse gewechselt",
            gnr = "13541",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean limit13541Once(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("13541", ctx.billingQuartal) > 1;
    }

    @Rule(
            name =
                    "Grundpauschale Kardiologie 13542 nur ein Mal im Behandlungsfall abrechenbar, es"
                            + " sei denn der Patient hat die Krankenkasse gewechselt",
            gnr = "13542",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean limit13542Once(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("13542", ctx.billingQuartal) > 1;
    }

    /**
     * The gnr attribute lists two codes and the name carries a {gnr} placeholder; the method
     * receives a date and a code in otherGnr and checks both sides on that one date.
     */
    @Rule(
            name =
                    "Grundpauschalen Kardiologie (13540-13542) am Behandlungstag nicht neben der"
                            + " {gnr} abrechenbar",
            gnr = "01436|01953",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsDailyWithBasePauschale(
            RuleContext ctx,
            Patient patient,
            Date date,
            String otherGnr) {
        // Both lookups use the same date, so the rule fires only when a 1354x flat rate and the
        // other code fall on the same treatment day. A flat rate on one day and 01436 on another
        // returns false. The second argument is a pipe-joined list, the form hasLeistung is given
        // throughout this file.
        return patient.hasLeistung(otherGnr, ctx.billingQuartal, date)
                && patient.hasLeistung("13540|13541|13542", ctx.billingQuartal, date);
    }

    /**
     * Unlike most conflict rules here, the gnr attribute holds the three flat rates, while the
     * list of conflicting codes is fixed inside the method body.
     */
    @Rule(
            name =
                    "Grundpauschalen Kardiologie (13540-13542) im Behandlungsfall nicht neben"
                            + " speziellen anderen Ziffern abrechenbar",
            gnr = "13540|13541|13542",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWithBasePauschale(
            RuleContext ctx, Patient patient, String otherGnr) {
        // True only when the code passed in otherGnr and at least one code from the long list both
        // occur somewhere in the billing quarter; the dates do not matter here.
        return patient.hasLeistung(otherGnr, ctx.billingQuartal)
                && patient.hasLeistung(
                        "01600|01601|13210|13211|13212|13390|13391|13392|13401|13410|13411|13412"
                                + "|13424|13425|13426|13430|13431|13435|13437|13439|13290|13291|13292"
                                + "|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344"
                                + "|13346|13347|13350|13360|13490|13491|13492|13494|13496|13497|13500"
                                + "|13501|13502|13590|13591|13592|13594|13596|13597|13600|13601|13602"
                                + "|13610|13611|13612|13620|13621|13622|13640|13641|13642|13644|13646"
                                + "|13647|13650|13651|13660|13661|13662|13663|13664|13670|13675|13677"
                                + "|13678|13690|13691|13692|13694|13696|13697|13700|13701",
                        ctx.billingQuartal);
    }

    @Rule(
            name =
                    "Zuschlag zur kardiologischen Grundversorgung (PFG) (13543) nur ein Mal im"
                            + " Behandlungsfall abrechenbar, es sei denn der Patient hat die"
                            + " Krankenkasse gewechselt",
            gnr = "13543",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean limit13543Once(RuleContext ctx, Patient patient) {
        // Same pattern as the flat-rate caps: more than one 13543 in the billing quarter returns
        // true.
        return patient.getLeistungCount("13543", ctx.billingQuartal) > 1;
    }

    @Rule(
            name =
                    "Zuschlag zur 13543 (PFG) (13544) nur ein Mal im Behandlungsfall abrechenbar,"
                            + " es sei denn der Patient hat die Krankenkasse gewechselt",
            gnr = "13544",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean limit13544Once(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("13544", ctx.billingQuartal) > 1;
    }

    @Rule(
            name =
                    "Medikationszuschlag zur 13540-13542 (13547) nur ein Mal im Behandlungsfall"
                            + " abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            gnr = "13547",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean limit13547Once(RuleContext ctx, Patient patient) {
        // Only 13547 entries in the billing quarter are counted; 13540–13542 entries play no part
        // in this cap.
        return patient.getLeistungCount("13547", ctx.billingQuartal) > 1;
    }

    @Rule(
            name =
                    "Medikationszuschlag zur 13540-13542 (13547) im Behandlungsfall nicht neben der"
                            + " 01630 abrechenbar",
            gnr = "13547",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean medikationszuschlagConflict(RuleContext ctx, Patient patient) {
        // Both codes only need to appear somewhere in the billing quarter, on any days, for the
        // rule to fire.
        return patient.hasLeistung("01630", ctx.billingQuartal)
                && patient.hasLeistung("13547", ctx.billingQuartal);
    }

    @Rule(
            name =
                    "Zusatzpauschale Kardiologie I (13545) nur ein Mal im Behandlungsfall"
                            + " abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            gnr = "13545",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean limit13545Once(RuleContext ctx, Patient patient) {
        // A second 13545 in the billing quarter is enough to return true.
        return patient.getLeistungCount("13545", ctx.billingQuartal) > 1;
    }

    @Rule(
            name =
                    "Zusatzpauschale Kardiologie I (13545) am Behandlungstag nicht neben der {gnr}"
                            + " abrechenbar",
            gnr = "02300|02301|02302",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean zusatzpauschaleDailyConflict(
            RuleContext ctx,
            Patient patient,
            String otherGnr,
            Date date) {
        // The parameter order here is otherGnr, then date, which differs from
        // conflictsDailyWithBasePauschale. Both lookups use the same date, so 13545 and 02300 on
        // different days do not conflict.
        return patient.hasLeistung("13545", ctx.billingQuartal, date)
                && patient.hasLeistung(otherGnr, ctx.billingQuartal, date);
    }

    @Rule(
            name =
                    "Zusatzpauschale Kardiologie I (13545) im Behandlungsfall nicht neben der {gnr}"
                            + " abrechenbar",
            gnr = "02100|02101|02330|02331|03241|03321|03322|03324|04241|04321|04322|04324|04410"
                    + "|13210|13211|13212|13250|27321|27322|27323|27324|30500|33020|33021|33022|36881"
                    + "|36883|13251|13252|13253|13254|13255|13256|13257|13258|13260|13290|13291|13292"
                    + "|13294|13296|13297|13300|13301|13310|13311|13340|13341|13342|13344|13346"
                    + "|13347|13350|13360|13390|13391|13392|13394|13396|13397|13400|13401|13402"
                    + "|13410|13411|13412|13421|13422|13423|13424|13425|13426|13430|13431|13435"
                    + "|13437|13439|13490|13491|13492|13494|13496|13497|13500|13501|13502|13590"
                    + "|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612|13620"
                    + "|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661"
                    + "|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696"
                    + "|13697|13700|13701",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean zusatzpauschaleCaseConflict(
            RuleContext ctx, Patient patient, String otherGnr) {
        // Case-level check over the whole billing quarter: 13545 on one day and any single code
        // from the long gnr list on another day already returns true.
        return patient.hasLeistung("13545", ctx.billingQuartal)
                && patient.hasLeistung(otherGnr, ctx.billingQuartal);
    }

    @Rule(
            name =
                    "Elektrostimulation des Herzens (13551) am Behandlungstag nicht neben der {gnr}"
                            + " abrechenbar",
            gnr = "01222|02300|02301|02302",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean electrostimDailyConflict(
            RuleContext ctx,
            Patient patient,
            String otherGnr,
            Date date) {
        // Same-day check. 13551 and 01222 must both be recorded on the given date within the
        // billing quarter.
        return patient.hasLeistung("13551", ctx.billingQuartal, date)
                && patient.hasLeistung(otherGnr, ctx.billingQuartal, date);
    }

    @Rule(
            name =
                    "Elektrostimulation des Herzens (13551) im Behandlungsfall nicht neben der {gnr}"
                            + " abrechenbar",
            gnr = "13210|13211|13212|36881|36883|13250|13251|13252|13253|13254|13255|13256|13257"
                    + "|13258|13260|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340"
                    + "|13341|13342|13344|13346|13347|13350|13360|13390|13391|13392|13394|13396"
                    + "|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426"
                    + "|13430|13431|13435|13437|13439|13490|13491|13492|13494|13496|13497|13500|13501"
                    + "|13502|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612"
                    + "|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661"
                    + "|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697"
                    + "|13700|13701",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean electrostimCaseConflict(
            RuleContext ctx, Patient patient, String otherGnr) {
        // Any 13551 in the quarter together with the given other code anywhere in the quarter
        // returns true; the order of the two lookups does not change the result.
        return patient.hasLeistung("13551", ctx.billingQuartal)
                && patient.hasLeistung(otherGnr, ctx.billingQuartal);
    }

    @Rule(
            name =
                    "ergospirometrische Untersuchung (13560) im Behandlungsfall nicht neben der"
                            + " {gnr} abrechenbar",
            gnr = "13210|13211|13212|36881|36883|13250|13251|13252|13253|13254|13255|13256|13257"
                    + "|13258|13260|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340"
                    + "|13341|13342|13344|13346|13347|13350|13360|13390|13391|13392|13394|13396"
                    + "|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426"
                    + "|13430|13431|13435|13437|13439|13490|13491|13492|13494|13496|13497|13500|13501"
                    + "|13502|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612"
                    + "|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661"
                    + "|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697"
                    + "|13700|13701",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean ergospirometryCaseConflict(
            RuleContext ctx, Patient patient, String otherGnr) {
        // Only a case-level rule exists for 13560; the file has no same-day or per-case count rule
        // for this code.
        return patient.hasLeistung("13560", ctx.billingQuartal)
                && patient.hasLeistung(otherGnr, ctx.billingQuartal);
    }

    @Rule(
            name =
                    "Zusatzpauschale Behandlung eines Herz-Transplantatträgers (13561) nur ein Mal"
                            + " im Behandlungsfall abrechenbar, es sei denn der Patient hat die"
                            + " Krankenkasse gewechselt",
            gnr = "13561",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean limitTransplantSurcharge(RuleContext ctx, Patient patient) {
        // Counts 13561 in the billing quarter only; a count of 2 or more returns true.
        return patient.getLeistungCount("13561", ctx.billingQuartal) > 1;
    }

    @Rule(
            name =
                    "Zusatzpauschale Behandlung eines Herz-Transplantatträgers (13561) im"
                            + " Behandlungsfall nicht neben der {gnr} abrechenbar",
            gnr = "13210|13211|13212|36881|36883|13250|13251|13252|13253|13254|13255|13256|13257"
                    + "|13258|13260|13290|13291|13292|13294|13296|13297|13300|13301|13310|13311|13340"
                    + "|13341|13342|13344|13346|13347|13350|13360|13390|13391|13392|13394|13396"
                    + "|13397|13400|13401|13402|13410|13411|13412|13421|13422|13423|13424|13425|13426"
                    + "|13430|13431|13435|13437|13439|13490|13491|13492|13494|13496|13497|13500|13501"
                    + "|13502|13590|13591|13592|13594|13596|13597|13600|13601|13602|13610|13611|13612"
                    + "|13620|13621|13622|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661"
                    + "|13662|13663|13664|13670|13675|13677|13678|13690|13691|13692|13694|13696|13697"
                    + "|13700|13701",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean transplantCaseConflict(RuleContext ctx, Patient patient, String otherGnr) {
        // Uses the same gnr list as the 13551 and 13560 case rules, so a code that conflicts with
        // one of them also conflicts with 13561.
        return patient.hasLeistung("13561", ctx.billingQuartal)
                && patient.hasLeistung(otherGnr, ctx.billingQuartal);
    }

    // counted over the current and the three previous quarters
    @Rule(
            name =
                    "Funktionsanalyse eines Herzschrittmachers zur antibradykarden Therapie"
                            + " (13571) bei Patienten welche sich nicht in Strahlentherapie befinden"
                            + " höchstens 5 Mal im Krankheitsfall abrechenbar",
            gnr = "13571",
            action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean limitPacemakerAnalysis(RuleContext ctx, Patient patient) {
        // The early return keeps the rule quiet for patients whose 13571 entries lie only in
        // earlier quarters, even if those quarters already hold more than five.
        if (!patient.hasLeistung("13571", ctx.billingQuartal)) {
            return false;
        }
        // The list passed here matches the four quarters in the @RuleRequirement annotation. For
        // example, 2 entries now and 4 in earlier quarters give 6 and return true, while 5 in
        // total return false. Radiotherapy status, mentioned in the rule name, is not checked
        // here.
        return patient.getLeistungCount(
                        "13571",
                        Arrays.asList(new Quartal[]{ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3}))
                > 5;
    }

    @Rule(
            name =
                    "Funktionsanalyse eines Herzschrittmachers zur antibradykarden Therapie"
                            + " (13571) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            gnr = "13300|13301|13310|13311|13350|13400|13401|13402|13410|13411|13412|13421|13422"
                    + "|13423|13424|13425|13426|13430|13431|13435|13437|13439|13500|13501|13502"
                    + "|13573|13574|13575|13576|13600|13601|13602|13610|13611|13612|13620|13621"
                    + "|13622|13650|13651|13660|13661|13662|13663|13664|13670|13675|13678|13700"
                    + "|13701|36881|36883",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean pacemakerCaseConflict(RuleContext ctx, Patient patient, String otherGnr) {
        // 13573–13576 appear in this gnr list, so a pacemaker analysis and any ICD or CRT analysis
        // in the same quarter conflict at case level.
        return patient.hasLeistung("13571", ctx.billingQuartal)
                && patient.hasLeistung(otherGnr, ctx.billingQuartal);
    }

    // 13573 and 13574 share one counter over the current and the three previous quarters
    @Rule(
            name =
                    "(telemedizinische) Funktionsanalyse eines implantierten Kardioverters bzw."
                            + " Defibrillators (13573, 13574) bei Patienten welche sich nicht in"
                            + " Strahlentherapie befinden zusammen höchstens 5 Mal im Krankheitsfall"
                            + " abrechenbar",
            gnr = "13574|13573",
            action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean limitIcdAnalysis(RuleContext ctx, Patient patient) {
        // The guard fires when either code was billed in the current quarter; earlier entries
        // alone never trigger the cap.
        if (!patient.hasLeistung("13573|13574", ctx.billingQuartal)) {
            return false;
        }
        // 13573 and 13574 are counted together: 3 of 13573 plus 3 of 13574 across the four
        // quarters give 6 and return true, even though each code alone stays at 3.
        return patient.getLeistungCount(
                        "13573|13574",
                        Arrays.asList(new Quartal[]{ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3}))
                > 5;
    }

    @Rule(
            name =
                    "Funktionsanalyse eines implantierten Kardioverters bzw. Defibrillators (13573)"
                            + " am Behandlungstag nicht neben der 13574 abrechenbar",
            gnr = "13574",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean icdDailyConflict(
            RuleContext ctx, Patient patient, Date date) {
        // Both codes must fall on the same date; 13573 on one day and 13574 on the next do not
        // trigger this rule.
        return patient.hasLeistung("13573", ctx.billingQuartal, date)
                && patient.hasLeistung("13574", ctx.billingQuartal, date);
    }

    @Rule(
            name =
                    "Funktionsanalyse eines implantierten Kardioverters bzw. Defibrillators"
                            + " (13573) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            gnr = "13300|13301|13310|13311|13350|13400|13401|13402|13410|13411|13412|13421|13422"
                    + "|13423|13424|13425|13426|13430|13431|13435|13437|13439|13500|13501|13502"
                    + "|13571|13575|13576|13600|13601|13602|13610|13611|13612|13620|13621|13622"
                    + "|13650|13651|13660|13661|13662|13663|13664|13670|13675|13678|13700|13701"
                    + "|36881|36883",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean icdCaseConflict(RuleContext ctx, Patient patient, String otherGnr) {
        // The list includes 13571, 13575 and 13576 but not 13574, so pairing 13573 with 13574 is
        // handled only by the same-day rule above.
        return patient.hasLeistung("13573", ctx.billingQuartal)
                && patient.hasLeistung(otherGnr, ctx.billingQuartal);
    }

    @Rule(
            name =
                    "telemedizinische Funktionsanalyse eines implantierten Kardioverters bzw."
                            + " Defibrillators (13574) im Krankheitsfall nur neben der 13573"
                            + " abrechenbar",
            gnr = "13574",
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean requiresIcdCompanion(RuleContext ctx, Patient patient) {
        // Looks back over all four quarters, so a 13573 from any of the three previous quarters is
        // enough to return false. The action is UEBERPRUEFEN rather than ENTFERNEN.
        if (patient.hasLeistung(
                "13573",
                Arrays.asList(new Quartal[]{ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3}))) {
            return false;
        }
        // Reached only when no 13573 exists in the four quarters; it then returns true if 13574
        // was billed in the current quarter. A 13574 that exists only in earlier quarters returns
        // false.
        return patient.hasLeistung("13574", ctx.billingQuartal);
    }

    @Rule(
            name =
                    "telemedizinische Funktionsanalyse eines implantierten Kardioverters bzw."
                            + " Defibrillators (13574) im Behandlungsfall nicht neben der {gnr}"
                            + " abrechenbar",
            gnr = "13300|13301|13310|13311|13350|13400|13401|13402|13410|13411|13412|13421|13422"
                    + "|13423|13424|13425|13426|13430|13431|13435|13437|13439|13500|13501|13502"
                    + "|13571|13575|13576|13600|13601|13602|13610|13611|13612|13620|13621|13622"
                    + "|13650|13651|13660|13661|13662|13663|13664|13670|13675|13678|13700|13701"
                    + "|36881|36883",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean telemedIcdCaseConflict(RuleContext ctx, Patient patient, String otherGnr) {
        // Uses the same gnr list as the 13573 case rule, so 13573 and 13574 meet the same set of
        // case-level conflicts.
        return patient.hasLeistung("13574", ctx.billingQuartal)
                && patient.hasLeistung(otherGnr, ctx.billingQuartal);
    }

    // 13575 and 13576 share one counter over the current and the three previous quarters
    @Rule(
            name =
                    "(telemedizinische) Funktionsanalyse eines implantierten Systems zur kardialen"
                            + " Resynchronisationstherapie (CRT-P, CRT-D) (13575, 13576) bei Patienten"
                            + " welche sich nicht in Strahlentherapie befinden zusammen höchstens 5"
                            + " Mal im Krankheitsfall abrechenbar",
            gnr = "13575|13576",
            action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean limitCrtAnalysis(RuleContext ctx, Patient patient) {
        // Either CRT code in the current quarter opens the four-quarter count; without one, the
        // method returns false at once.
        if (!patient.hasLeistung("13575|13576", ctx.billingQuartal)) {
            return false;
        }
        // Shared counter as in limitIcdAnalysis: for example, 4 of 13575 and 2 of 13576 over the
        // four quarters give 6, which is more than 5, so the method returns true.
        return patient.getLeistungCount(
                        "13575|13576",
                        Arrays.asList(new Quartal[]{ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3}))
                > 5;
    }

    @Rule(
            name =
                    "Funktionsanalyse eines implantierten Systems zur kardialen"
                            + " Resynchronisationstherapie (CRT-P, CRT-D) (13575) am Behandlungstag"
                            + " nicht neben der 13576 abrechenbar",
            gnr = "13576",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean crtDailyConflict(
            RuleContext ctx, Patient patient, Date date) {
        // Same-day check between the two CRT analysis codes, using the same date for both lookups.
        return patient.hasLeistung("13575", ctx.billingQuartal, date)
                && patient.hasLeistung("13576", ctx.billingQuartal, date);
    }

    @Rule(
            name =
                    "Funktionsanalyse eines implantierten Systems zur kardialen"
                            + " Resynchronisationstherapie (CRT-P, CRT-D) (13575) im Behandlungsfall"
                            + " nicht neben der {gnr} abrechenbar",
            gnr = "13300|13301|13310|13311|13350|13400|13401|13402|13410|13411|13412|13421|13422"
                    + "|13423|13424|13425|13426|13430|13431|13435|13437|13439|13500|13501|13502"
                    + "|13571|13573|13574|13600|13601|13602|13610|13611|13612|13620|13621|13622"
                    + "|13650|13651|13660|13661|13662|13663|13664|13670|13675|13678|13700|13701"
                    + "|36881|36883",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean crtCaseConflict(RuleContext ctx, Patient patient, String otherGnr) {
        // The list holds the pacemaker and ICD codes 13571, 13573 and 13574 but not 13576, so
        // 13575 and 13576 conflict only when they fall on the same day.
        return patient.hasLeistung("13575", ctx.billingQuartal)
                && patient.hasLeistung(otherGnr, ctx.billingQuartal);
    }

    @Rule(
            name =
                    "telemedizinische Funktionsanalyse eines implantierten Systems zur kardialen"
                            + " Resynchronisationstherapie (CRT-P, CRT-D) (13576) im Behandlungsfall"
                            + " nicht neben der {gnr} abrechenbar",
            gnr = "13300|13301|13310|13311|13350|13400|13401|13402|13410|13411|13412|13421|13422"
                    + "|13423|13424|13425|13426|13430|13431|13435|13437|13439|13500|13501|13502"
                    + "|13571|13573|13574|13600|13601|13602|13610|13611|13612|13620|13621|13622"
                    + "|13650|13651|13660|13661|13662|13663|13664|13670|13675|13678|13700|13701"
                    + "|36881|36883",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean telemedCrtCaseConflict(RuleContext ctx, Patient patient, String otherGnr) {
        // Same gnr list as crtCaseConflict, so the two CRT codes meet the same case-level
        // conflicts.
        return patient.hasLeistung("13576", ctx.billingQuartal)
                && patient.hasLeistung(otherGnr, ctx.billingQuartal);
    }

    @Rule(
            name =
                    "Zuschlag zur 13571,13573,13575 (13577) nur neben der 13571,13573,13575"
                            + " abrechenbar",
            gnr = "13571|13573|13575",
            action = ActionType.NACHTRAGEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean surchargeRequiresCompanion(RuleContext ctx, Patient patient) {
        // Here the gnr attribute names the companion codes, not 13577, and the action is
        // NACHTRAGEN. The rule fires when 13577 is present and none of 13571, 13573 or 13575
        // appears anywhere in the billing quarter.
        return patient.hasLeistung("13577", ctx.billingQuartal)
                && !patient.hasLeistung("13571|13573|13575", ctx.billingQuartal);
    }

    // flags 13543 as soon as any service of the quarter is outside the allowed list
    @Rule(
            name =
                    "Zuschlag zur kardiologischen Grundversorgung (PFG) (13543) nur neben speziellen"
                            + " anderen Ziffern abrechenbar",
            gnr = "13543",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean pfgSurchargeRequiresCompanion(RuleContext ctx, Patient patient) {
        // Without 13543 in the billing quarter, no further check is made and the method returns
        // false.
        if (!patient.hasLeistung("13543", ctx.billingQuartal)) {
            return false;
        }
        // Includes 13543 itself, so the surcharge's own entry does not trip the check below.
        String allowedGnrs =
                "01444|01450|01640|01641|01642|01647|01648|01670|01671|01672|13540|13541|13542|13543|13544|13546"
                        + "|13547|13548|32001";
        // Each service's GNR is tested with String.contains against the joined list, that is, as a
        // substring. 13547 is found and returns no hit, while a 13545 is not found, so the method
        // returns true. A single service outside the list in the quarter is enough, whatever its
        // date.
        return patient.getLeistungen(ctx.billingQuartal).stream()
                .anyMatch(leistung -> !allowedGnrs.contains(leistung.getGnr()));
    }
}
