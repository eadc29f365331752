/*
 * Billing checks for one HzV contract. Each check is a static boolean predicate over a RuleContext
 * and a Patient that reads billed Leistungen and Diagnosen. Most look only at ctx.billingQuartal;
 * frequency limits also look back through ctx.quartalMinus1 to quartalMinus4 or the Quartal ranges
 * getBisVorjahr, getBisVorvorjahr and getBisJahresanfang. Two @RulePrerequisite predicates test
 * the KV, the patient's IK and the Hzv.BUNDESWEIT_IKK contract, and each @Rule predicate returns a
 * boolean for the case its annotation names, tagged ENTFERNEN, UEBERPRUEFEN or POTENTIAL.
 * Predicates marked daily also take a Date and test Leistungen on that day, and the two that take
 * an Action store an APK built from the patient's 0000 Leistung on it. Apart from the constant IK
 * list the class holds no state.
 */
package com.bellano.kvdt.optimizer.rules.hzv.gwq;

import com.bellano.kvdt.data.ChronicCodeSets;
import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;

/**
 * Every member is static, so the predicates are reached through the class and need no instance.
 */
@Rules(RuleCategory.HZV)
public class HzvIkkClassicRules {

    /**
     * Pipe-separated IK numbers built by compile-time string concatenation into one constant,
     * handed whole to Patient.hasIk in isIkkClassicPatient. New entries go between pipes like the
     * existing ones, and each continuation line ends with a pipe so that numbers on adjacent lines
     * stay apart.
     */
    private static final String bundesweitIkNumbers = "101002970|101003005|101500154|101534564|101534575|101900443|102100389|" +
            "102100540|102300600|102700557|103500693|103500706|103500740|103500784|103500819|103500820|103500842|103500864|" +
            "103500886|103500900|103500944|103500999|103501013|103501024|103501046|103501068|103529026|103529071|103700719|" +
            "103700720|103700731|103700753|103700764|103700775|103700797|103700800|103700833|103700855|103700877|103700899|" +
            "103700924|103700935|103700957|103700968|103700979|103700980|103701004|103701059|103701071|104001441|104101113|" +
            "104201158|104401252|104401412|104501173|104601129|104601130|104601185|104601301|104601403|104801198|104801223|" +
            "105201516|105201527|105301540|105301551|105301562|105301584|105401530|105501575|105801603|105903116|106003120|" +
            "106103132|106801672|106801730|106901797|107001756|107001825|107101699|107101859|107202793|107401705|107401727|" +
            "107401807|107501784|107501864|107501900|107501955|107601843|107702776|107702787|107801878|107801890|107801947|" +
            "107902723|107902734|107902745|107902756|107902767|108001656|108001667|108001689|108001714|108001747|108001769|" +
            "108001770|108001816|108001838|108001883|108001918|108001929|108001930|108001963|108001974|108202717|108302002|" +
            "108303526|108402081|108403516|108502048|108502071|108502106|108602038|108602061|108702051|108702120|108702142|" +
            "108702175|108703508|108802165|108902019|108902111|108902133|108902155|108902199|109102024|109102091|109102182";

    /**
     * Looks only at the context's KV and at no patient, so it gives the same answer for every
     * patient checked against one ctx.
     */
    @RulePrerequisite
    public static boolean isWestfalenLippe(RuleContext ctx) {
        return ctx.isKv("Westfalen-Lippe");
    }

    /**
     * Three tests are joined with &&: the IK list, ctx.isHzvPatient and the contract flag.
     * Evaluation stops at the first false, so the contract lookup runs only for patients whose IK
     * matched and whom ctx treats as HzV patients.
     */
    @RulePrerequisite
    public static boolean isIkkClassicPatient(RuleContext ctx, Patient pat) {
        return pat.hasIk(bundesweitIkNumbers) && ctx.isHzvPatient(pat) && pat.hasHzvVertrag(Hzv.BUNDESWEIT_IKK);
    }

    /**
     * Counts contract GNR 0003 in the billing quarter. Two occurrences give a count of 2 and
     * return true, while a single one returns false, so only a repeat of the Pauschale is
     * reported.
     */
    @Rule(name = "HzV IKK classic Betreuungspauschale Chroniker (0003) nur 1 Mal im Behandlungsfall abrechenbar"
            , gnr = "0003", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean chronikerPauschaleMehrfach(RuleContext ctx, Patient pat) {
        return pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("0003"), ctx.billingQuartal) > 1;
    }

    /**
     * True when 0003 is billed in the quarter but no 0000 contact appears anywhere in that
     * quarter. A 0000 on any day clears the rule before 0003 is even looked up.
     */
    @Rule(name = "HzV IKK classic Betreuungspauschale Chroniker (0003) benötigt mind. einen Arzt-Patienten Kontakt"
            , gnr = "0003", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean chronikerPauschaleOhneKontakt(RuleContext ctx, Patient pat) {
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal)) {
            return false;
        }
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0003"), ctx.billingQuartal);
    }

    /**
     * The two guards return false unless the quarter holds both 0003 and at least one of 0004 or
     * 0005. As a result, the getLeistung calls in the final comparison are made only for codes
     * already known to be present in the quarter.
     */
    @Rule(name = "HzV IKK classic Betreuungspauschale Chroniker (0003) nur vom Betreuarzt abrechenbar"
            , gnr = "0003", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean chronikerPauschaleNurBetreuarzt(RuleContext ctx, Patient pat) {
        if (!pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0003"), ctx.billingQuartal)) {
            return false;
        }
        if (!pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }
        return pat.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0003"), 1L, ctx.billingQuartal).getLanr()
                .equals(pat.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
    }

    /**
     * The diagnosis set comes from ChronicCodeSets rather than an inline string, so it is shared
     * with other rules that use the same call. Any match in the quarter, tested with the true
     * flag, returns false; otherwise the result is whether 0003 was billed. The action is
     * UEBERPRUEFEN, so a hit is reported for review and not for removal.
     */
    @Rule(name = "HzV IKK classic Betreuungspauschale Chroniker (0003) nur mit Chroniker-Diagnose abrechenbar"
            , gnr = "0003", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean chronikerPauschaleOhneChronikerDiagnose(RuleContext ctx, Patient pat) {
        if (pat.hasDiagnose(ChronicCodeSets.joinWestfalenLippeIkkChronicCodes(), true, ctx.billingQuartal)) {
            return false;
        }
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0003"), ctx.billingQuartal);
    }

    /**
     * Uses the same count pattern as chronikerPauschaleMehrfach, applied to 0004: two or more 0004
     * in the quarter return true.
     */
    @Rule(name = "HzV IKK classic Vertreterpauschale (0004) nur 1 Mal im Behandlungsfall abrechenbar"
            , gnr = "0004", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean vertreterPauschaleMehrfach(RuleContext ctx, Patient pat) {
        return pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("0004"), ctx.billingQuartal) > 1;
    }

    /**
     * Daily check that is true only when both 0004 and 0005 fall on the given date within the
     * billing quarter. The annotation names 0005 with ENTFERNEN, so 0005 is the code this rule
     * targets even though the rule name starts with 0004.
     */
    @Rule(name = "HzV IKK Vertreterpauschale (0004) am Behandlungstag nicht neben 0005 abrechenbar",
            gnr = "0005", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean vertreterPauschaleNebenZielauftrag(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004"), ctx.billingQuartal, date)
                && pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0005"), ctx.billingQuartal, date);
    }

    /**
     * Mirrors chronikerPauschaleOhneKontakt with 0004 in place of 0003. A 0000 anywhere in the
     * quarter returns false; otherwise the result is whether 0004 is billed.
     */
    @Rule(name = "HzV IKK classic Vertreterpauschale (0004) benötigt mind. einen Arzt-Patienten-Kontakt"
            , gnr = "0004", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean vertreterPauschaleOhneKontakt(RuleContext ctx, Patient pat) {
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal)) {
            return false;
        }
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004"), ctx.billingQuartal);
    }

    /**
     * Follows the same contact pattern for 0005: the result is true only when 0005 is billed in a
     * quarter that holds no 0000.
     */
    @Rule(name = "HzV IKK classic Zielauftragspauschale (0005) benötigt mind. einen Arzt-Patienten-Kontakt",
            gnr = "0005", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean zielauftragsPauschaleOhneKontakt(RuleContext ctx, Patient pat) {
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal)) {
            return false;
        }
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0005"), ctx.billingQuartal);
    }

    /**
     * getLeistungCountFromDate counts 0005 on the given day only, so two 0005 on different days of
     * the quarter stay at a count of 1 each and do not trigger this rule.
     */
    @Rule(name = "HzV IKK classic Zielauftragspauschale (0005) nur 1 Mal am Behandlungstag abrechenbar"
            , gnr = "0005", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean zielauftragsPauschaleMehrfachAmTag(RuleContext ctx, Patient pat, Date date) {
        return pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("0005"), ctx.billingQuartal, date) > 1;
    }

    /**
     * Daily count of 1410: two visits billed on the same date return true, while one visit per day
     * never does, however many days carry one.
     */
    @Rule(name = "HzV IKK classic Besuch (1410) max. 1 Mal am Behandlungstag abrechenbar"
            , gnr = "1410", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean besuchMehrfachAmTag(RuleContext ctx, Patient pat, Date date) {
        return pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("1410"), ctx.billingQuartal, date) > 1;
    }

    /**
     * Applies the same per-day count to 1413: a second 1413 on one date returns true.
     */
    @Rule(name = "HzV IKK classic Mitbesuch (1413) 1 Mal am Behandlungstag abrechenbar"
            , gnr = "1413", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean mitbesuchMehrfachAmTag(RuleContext ctx, Patient pat, Date date) {
        return pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("1413"), ctx.billingQuartal, date) > 1;
    }

    /**
     * True when 1413 and 1410 both appear on the same date. The annotation targets 1413, so on
     * such a day 1413 is the one named for removal while 1410 stays.
     */
    @Rule(name = "HzV IKK classic Mitbesuch (1413) am Behandlungstag nicht neben 1410 abrechenbar"
            , gnr = "1413", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean mitbesuchNebenBesuch(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("1413"), ctx.billingQuartal, date)
                && pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("1410"), ctx.billingQuartal, date);
    }

    /**
     * Requires 01732 in the billing quarter twice over: once as the contract code from gnr and
     * once as the plain string "01732", which is passed without gnr. It then counts contract 01732
     * over the Quartal.getBisVorjahr range, where a count of 2 returns true and 1 returns false.
     */
    @Rule(name = "HzV IKK classic Gesundheitsuntersuchung (01732) nur 1 Mal in 2 Kalenderjahren abrechenbar"
            , gnr = "01732", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean gesundheitsuntersuchungMehrfachIn2Jahren(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01732"), ctx.billingQuartal) &&
                pat.hasLeistung("01732", ctx.billingQuartal) &&
                        pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01732"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
    }

    /**
     * Returns a suggestion only when no 01732 or 01732B has been billed before. The first three
     * guards check the getBisVorjahr range in contract form, for each code separately, and in
     * plain form, so a prior billing in either form blocks it. A 0004 or 0005 in the current
     * quarter also blocks it. After that, a 0000 on the given day and getAlterAnTag above 34
     * return true: age 35 passes, age 34 does not.
     */
    @Rule(name = "HzV IKK Gesundheitsuntersuchung (01732) ab 36. Lebensjahr möglich"
            , gnr = "01732", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean gesundheitsuntersuchungMoeglich(RuleContext ctx, Patient pat, Date date) {
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01732"), Quartal.getBisVorjahr(ctx.billingQuartal))) {
            return false;
        }
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01732B"), Quartal.getBisVorjahr(ctx.billingQuartal))) {
            return false;
        }
        if (pat.hasLeistung("01732|01732B", Quartal.getBisVorjahr(ctx.billingQuartal))) {
            return false;
        }
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }

        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal, date) &&
                pat.getAlterAnTag(date) > 34;
    }

    /**
     * This rule complements the age test in gesundheitsuntersuchungMoeglich. A 01732 on the date
     * at age 34 or below returns true, and age 35 returns false, so one age never satisfies both
     * rules.
     */
    @Rule(name = "HzV IKK classic Gesundheitsuntersuchung (01732) erst ab dem 36. Lebensjahr abrechenbar"
            , gnr = "01732", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean gesundheitsuntersuchungZuJung(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01732"), ctx.billingQuartal, date) &&
                pat.getAlterAnTag(date) < 35;
    }

    /**
     * Follows the guard structure of chronikerPauschaleNurBetreuarzt with 01732 in place of 0003.
     * Both 01732 and one of 0004 or 0005 must be in the quarter before any getLeistung call is
     * made.
     */
    @Rule(name = "HzV IKK classic Gesundheitsuntersuchung (01732) nur durch den Betreuarzt abrechenbar"
            , gnr = "01732", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean gesundheitsuntersuchungNurBetreuarzt(RuleContext ctx, Patient pat) {
        if (!pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01732"), ctx.billingQuartal)) {
            return false;
        }
        if (!pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }
        return pat.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("01732"), 1L, ctx.billingQuartal).getLanr()
                .equals(pat.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
    }

    /**
     * A 01732B on the date returns true for ages up to 17, so age 17 is reported and age 18 is
     * not.
     */
    @Rule(name = "HzV IKK classic Einmalige Gesundheitsuntersuchung (01732B) nur für Versicherten ab 18 abrechenbar"
            , gnr = "01732B", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean einmaligeGesundheitsuntersuchungUnter18(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01732B"), ctx.billingQuartal, date) &&
                pat.getAlterAnTag(date) < 18;
    }

    /**
     * This is the upper bound paired with einmaligeGesundheitsuntersuchungUnter18. Age 35 on the
     * date of a 01732B returns true, and age 34 does not, so together the two rules leave ages 18
     * to 34 unreported.
     */
    @Rule(name = "HzV IKK classic Einmalige Gesundheitsuntersuchung (01732B) nur für Versicherten bis 34 abrechenbar"
            , gnr = "01732B", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean einmaligeGesundheitsuntersuchungUeber34(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01732B"), ctx.billingQuartal, date) &&
                pat.getAlterAnTag(date) > 34;
    }

    /**
     * The guards block the suggestion when 01732B already exists in the getBisVorjahr range, in
     * either contract or plain form, or when 0004 or 0005 appears in that range. Only then are the
     * 0000 contact on the given day and the age window tested.
     */
    @Rule(name = "HzV IKK classic Einmalige Gesundheitsuntersuchung (01732B) im Alter zwischen 18 und 34 möglich"
            , gnr = "01732B", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean einmaligeGesundheitsuntersuchungMoeglich(RuleContext ctx, Patient pat, Date date) {
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01732B"), Quartal.getBisVorjahr(ctx.billingQuartal))) {
            return false;
        }
        if (pat.hasLeistung("01732B", Quartal.getBisVorjahr(ctx.billingQuartal))) {
            return false;
        }
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), Quartal.getBisVorjahr(ctx.billingQuartal))) {
            return false;
        }

        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal, date) &&
                pat.getAlterAnTag(date) > 18 && pat.getAlterAnTag(date) < 35;
    }

    @Rule(name = "HzV IKK classic Unvorhergesehene Inanspruchnahme I nur in Ausnahmefällen am Behandlungstag mehrfach abrechenbar"
            , gnr = "01100|01100B|01100C", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean inanspruchnahmeIMehrfachAmTag(RuleContext ctx, Patient pat, Date date) {
        return pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("01100|01100B|01100C"), ctx.billingQuartal, date) > 1;
    }

    /**
     * True when 0005 shares a date with any one of 01100, 01100B or 01100C. As in
     * vertreterPauschaleNebenZielauftrag, the annotation names 0005 as the code to remove.
     */
    @Rule(name = "HzV IKK classic Unvorhergesehene Inanspruchnahme I am Behandlungstag nicht neben 0005 abrechenbar"
            , gnr = "0005", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean inanspruchnahmeINebenZielauftrag(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0005"), ctx.billingQuartal, date) &&
                pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01100|01100B|01100C"), ctx.billingQuartal, date);
    }

    /**
     * True when 01100B appears on a date that carries no plain 01100. If both are on the same
     * date, the guard returns false before 01100B is checked.
     */
    @Rule(name = "HzV IKK classic Unvorhergesehene Inanspruchnahme I (2. am gleichen Tag) (01100B) nur neben 01100 abrechenbar"
            , gnr = "01100B", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean inanspruchnahmeIBOhne01100(RuleContext ctx, Patient pat, Date date) {
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01100"), ctx.billingQuartal, date)) {
            return false;
        }
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01100B"), ctx.billingQuartal, date);
    }

    /**
     * Follows the same pattern one step up the chain: a 01100C without a 01100B on the same date
     * returns true.
     */
    @Rule(name = "HzV IKK classic Unvorhergesehene Inanspruchnahme I (3. am gleichen Tag) (01100C) nur neben 01100B abrechenbar"
            , gnr = "01100C", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean inanspruchnahmeICOhne01100B(RuleContext ctx, Patient pat, Date date) {
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01100B"), ctx.billingQuartal, date)) {
            return false;
        }
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01100C"), ctx.billingQuartal, date);
    }

    /**
     * Tests for exactly two plain 01100 on a date. Three plain 01100 give a count of 3 and return
     * false here; that case is picked up by inanspruchnahmeIDritteUmsetzen, which counts 01100 and
     * 01100B together.
     */
    @Rule(name = "HzV IKK classic Unvorhergesehene Inanspruchnahme I - 2. am gleichen Tag in 01100B umsetzen"
            , gnr = "01100", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean inanspruchnahmeIZweiteUmsetzen(RuleContext ctx, Patient pat, Date date) {
        return pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("01100"), ctx.billingQuartal, date) == 2;
    }

    /**
     * Fires at exactly three codes when 01100 and 01100B are counted together. For example, 01100,
     * 01100B and 01100 on one day give 3 and return true, whereas four such codes return false.
     */
    @Rule(name = "HzV IKK classic Unvorhergesehene Inanspruchnahme I - 3. am gleichen Tag in 01100C umsetzen"
            , gnr = "01100|01100B", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean inanspruchnahmeIDritteUmsetzen(RuleContext ctx, Patient pat, Date date) {
        return pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("01100|01100B"), ctx.billingQuartal, date) == 3;
    }

    /**
     * Applies the same exact-two test to 01101: the second plain 01101 on a day is the one the
     * rule suggests converting to 01101B.
     */
    @Rule(name = "HzV IKK classic Unvorhergesehene Inanspruchnahme II - 2. am gleichen Tag in 01101B umsetzen"
            , gnr = "01101", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean inanspruchnahmeIIZweiteUmsetzen(RuleContext ctx, Patient pat, Date date) {
        return pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("01101"), ctx.billingQuartal, date) == 2;
    }

    /**
     * Counts 01101 and 01101B together and fires at exactly 3, mirroring
     * inanspruchnahmeIDritteUmsetzen for the II chain.
     */
    @Rule(name = "HzV IKK classic Unvorhergesehene Inanspruchnahme II - 3. am gleichen Tag in 01101C umsetzen"
            , gnr = "01101|01101B", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean inanspruchnahmeIIDritteUmsetzen(RuleContext ctx, Patient pat, Date date) {
        return pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("01101|01101B"), ctx.billingQuartal, date) == 3;
    }

    /**
     * Counts all three II variants per day, so any second one, for example 01101 plus 01101C,
     * returns true for review.
     */
    @Rule(name = "HzV IKK classic Unvorhergesehene Inanspruchnahme II nur in Ausnahmefällen am Behandlungstag mehrfach abrechenbar"
            , gnr = "01101|01101B|01101C", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean inanspruchnahmeIIMehrfachAmTag(RuleContext ctx, Patient pat, Date date) {
        return pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("01101|01101B|01101C"), ctx.billingQuartal, date) > 1;
    }

    /**
     * Mirrors inanspruchnahmeINebenZielauftrag: 0005 and any 01101 variant on the same date return
     * true, with 0005 named for removal.
     */
    @Rule(name = "HzV IKK classic Unvorhergesehene Inanspruchnahme II am Behandlungstag nicht neben 0005 abrechenbar"
            , gnr = "0005", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean inanspruchnahmeIINebenZielauftrag(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0005"), ctx.billingQuartal, date) &&
                pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01101|01101B|01101C"), ctx.billingQuartal, date);
    }

    /**
     * True when 01101B stands on a date without a plain 01101.
     */
    @Rule(name = "HzV IKK classic Unvorhergesehene Inanspruchnahme II (2. am gleichen Tag) (01101B) nur neben 01101 abrechenbar"
            , gnr = "01101B", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean inanspruchnahmeIIBOhne01101(RuleContext ctx, Patient pat, Date date) {
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01101"), ctx.billingQuartal, date)) {
            return false;
        }
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01101B"), ctx.billingQuartal, date);
    }

    /**
     * True when 01101C stands on a date without a 01101B.
     */
    @Rule(name = "HzV IKK classic Unvorhergesehene Inanspruchnahme II (3. am gleichen Tag) (01101C) nur neben 01101B abrechenbar"
            , gnr = "01101C", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean inanspruchnahmeIICOhne01101B(RuleContext ctx, Patient pat, Date date) {
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01101B"), ctx.billingQuartal, date)) {
            return false;
        }
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01101C"), ctx.billingQuartal, date);
    }

    /**
     * All three conditions must hold: 02300 on the date, a per-day count above five, and a
     * diagnosis found by hasDiagnoseBeginntMit("D22|T01") in the quarter. For example, six 02300
     * on one day with a matching diagnosis return true. Six without the diagnosis return false
     * here and are left to eingriffIMehrfachOhneDiagnose, because their count exceeds 1.
     */
    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff I (02300) am Behandlungstag höchstens fünfmal abrechenbar"
            , gnr = "02300", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean eingriffIMehrAlsFuenfmal(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("02300"), ctx.billingQuartal, date) &&
                pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("02300"), ctx.billingQuartal, date) > 5 &&
                pat.hasDiagnoseBeginntMit("D22|T01", ctx.billingQuartal);
    }

    /**
     * A matching D22 or T01 diagnosis anywhere in the quarter clears the rule. Without one, the
     * rule returns true when 02300 shares a date with 02301 or 02302.
     */
    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff I (02300) am Behandlungstag neben 02301|02302 ohne entsprechende Diagnose nicht abrechenbar"
            , gnr = "02300", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean eingriffINebenAnderenOhneDiagnose(RuleContext ctx, Patient pat, Date date) {
        if (pat.hasDiagnoseBeginntMit("D22|T01", ctx.billingQuartal)) {
            return false;
        }
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("02300"), ctx.billingQuartal, date) &&
                pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("02301|02302"), ctx.billingQuartal, date);
    }

    /**
     * Without a D22 or T01 diagnosis, any second 02300 on a date returns true, which already
     * covers the six-or-more case that eingriffIMehrAlsFuenfmal leaves to the with-diagnosis path.
     */
    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff I (02300) mehrfach am Behandlungstag ohne entsprechende Diagnose nicht abrechenbar"
            , gnr = "02300", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean eingriffIMehrfachOhneDiagnose(RuleContext ctx, Patient pat, Date date) {
        if (pat.hasDiagnoseBeginntMit("D22|T01", ctx.billingQuartal)) {
            return false;
        }
        return pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("02300"), ctx.billingQuartal, date) > 1;
    }

    /**
     * Mirrors eingriffINebenAnderenOhneDiagnose for 02301: without the diagnosis, 02301 on the
     * same date as 02300 or 02302 returns true.
     */
    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff II (02301) am Behandlungstag neben 02300|02302 ohne entsprechende Diagnose nicht abrechenbar"
            , gnr = "02301", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean eingriffIINebenAnderenOhneDiagnose(RuleContext ctx, Patient pat, Date date) {
        if (pat.hasDiagnoseBeginntMit("D22|T01", ctx.billingQuartal)) {
            return false;
        }
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("02301"), ctx.billingQuartal, date) &&
                pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("02300|02302"), ctx.billingQuartal, date);
    }

    /**
     * Applies the same with-diagnosis count as eingriffIMehrAlsFuenfmal to 02301: six on one date
     * plus a D22 or T01 diagnosis return true.
     */
    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff II (02301) am Behandlungstag höchstens fünfmal abrechenbar"
            , gnr = "02301", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean eingriffIIMehrAlsFuenfmal(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("02301"), ctx.billingQuartal, date) &&
                pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("02301"), ctx.billingQuartal, date) > 5 &&
                pat.hasDiagnoseBeginntMit("D22|T01", ctx.billingQuartal);
    }

    /**
     * Without a D22 or T01 diagnosis, a second 02301 on the same date returns true.
     */
    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff II (02301) mehrfach am Behandlungstag ohne entsprechende Diagnose nicht abrechenbar"
            , gnr = "02301", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean eingriffIIMehrfachOhneDiagnose(RuleContext ctx, Patient pat, Date date) {
        if (pat.hasDiagnoseBeginntMit("D22|T01", ctx.billingQuartal)) {
            return false;
        }
        return pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("02301"), ctx.billingQuartal, date) > 1;
    }

    /**
     * Completes the same pattern for 02302, returning true when 02302 falls on a date with 02300
     * or 02301 and no matching diagnosis exists in the quarter.
     */
    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff III (02302) am Behandlungstag neben 02300|02301 ohne entsprechende Diagnose nicht abrechenbar"
            , gnr = "02302", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean eingriffIIINebenAnderenOhneDiagnose(RuleContext ctx, Patient pat, Date date) {
        if (pat.hasDiagnoseBeginntMit("D22|T01", ctx.billingQuartal)) {
            return false;
        }
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("02302"), ctx.billingQuartal, date) &&
                pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("02300|02301"), ctx.billingQuartal, date);
    }

    /**
     * Requires 03240 in the billing quarter and then counts only the three previous quarters. One
     * 03240 now plus two in earlier quarters gives a count of 2, which returns true; one now plus
     * one earlier gives 1, which returns false. The annotation lists AQ through VVVQ to match
     * those four quarters.
     */
    @Rule(name = "HzV IKK classic Hausärztlich-geriatrisches Basisassessment (03240) höchstens 2 Mal im Versichertenteilnahmejahr abrechenbar"
            , gnr = "03240", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean basisassessmentMehrAlsZweimalImJahr(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03240"), ctx.billingQuartal) &&
                pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("03240"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 1;
    }

    /**
     * Counts 03240 per date: a second billing on the same day returns true.
     */
    @Rule(name = "HzV IKK classic Hausärztlich-geriatrisches Basisassessment (03240) höchstens 1 Mal am Behandlungstag abrechenbar"
            , gnr = "03240", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean basisassessmentMehrfachAmTag(RuleContext ctx, Patient pat, Date date) {
        return pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("03240"), ctx.billingQuartal, date) > 1;
    }

    /**
     * Counts 03321 per date: two on one day return true.
     */
    @Rule(name = "HzV IKK classic Belastungs-EKG (03321) max. 1 Mal am Behandlungstag abrechenbar"
            , gnr = "03321", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean belastungsEkgMehrfachAmTag(RuleContext ctx, Patient pat, Date date) {
        return pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("03321"), ctx.billingQuartal, date) > 1;
    }


    /**
     * Counts 33012 per date: two on one day return true.
     */
    @Rule(name = "HzV IKK classic Schilddrüsen-Sonographie (33012) max. 1 Mal am Behandlungstag abrechenbar"
            , gnr = "33012", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean schilddruesenSonographieMehrfachAmTag(RuleContext ctx, Patient pat, Date date) {
        return pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("33012"), ctx.billingQuartal, date) > 1;
    }

    /**
     * Counts 33042 over the whole quarter: three billings return true and two return false, so up
     * to two are accepted.
     */
    @Rule(name = "HzV IKK classic Abdominelle Sonographie (33042) höchstens 2 Mal im Behandlungsfall abrechenbar"
            , gnr = "33042", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean abdominelleSonographieMehrAlsZweimal(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("33042"), ctx.billingQuartal) &&
               pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("33042"), ctx.billingQuartal) > 2;
    }


    /**
     * An 01711 in either the billing quarter or quartalMinus1 blocks the suggestion. That
     * two-quarter window matches the AQ and VQ entries in the annotation. Otherwise the rule needs
     * a 0000 contact on the given date plus the age test.
     */
    @Rule(name = "HzV IKK classic Neugeborenenerstuntersuchung U1 (01711) 1 Mal bis 2. Lebenstag möglich"
            , gnr = "01711", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u1Moeglich(RuleContext ctx, Patient pat, Date date) {
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01711"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal, date) &&
                pat.getAlterAnTag(date) < 3;
    }


    /**
     * Requires 01711 in the billing quarter and then counts it over that quarter and the one
     * before. For example, one 01711 in VQ and one in AQ give a count of 2 and return true.
     */
    @Rule(name = "HzV IKK classic Neugeborenenerstuntersuchung U1 (01711) nur 1 Mal bis 2. Lebenstag abrechenbar"
            , gnr = "01711", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u1Mehrfach(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01711"), ctx.billingQuartal) &&
                pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01711"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    @Rule(name = "HzV IKK classic Neugeborenenerstuntersuchung U1 (01711) nur bis 2. Lebenstag abrechenbar"
            , gnr = "01711", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u1ZuAlt(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01711"), ctx.billingQuartal, date) &&
                pat.getAlterAnTag(date) < 2;
    }


    /**
     * A prior 01712 in the billing quarter or quartalMinus1 returns false; otherwise the rule
     * tests a 0000 on the date and the age window.
     */
    @Rule(name = "HzV IKK classic Neugeborenen-Basisuntersuchung U2 (01712) am 3. bis 14. Lebenstag möglich"
            , gnr = "01712", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u2Moeglich(RuleContext ctx, Patient pat, Date date) {
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01712"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal, date) &&
                pat.getAlterAnTag(date) > 2 && pat.getAlterAnTag(date) < 15;
    }


    /**
     * Applies the same two-quarter count as u1Mehrfach to 01712: any second billing across AQ and
     * VQ returns true, provided one of them is in the current quarter.
     */
    @Rule(name = "HzV IKK classic Neugeborenen-Basisuntersuchung U2 (01712) nur 1 Mal bis 14. Lebenstag abrechenbar"
            , gnr = "01712", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u2Mehrfach(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01712"), ctx.billingQuartal) &&
                pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01712"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    @Rule(name = "HzV IKK classic Neugeborenen-Basisuntersuchung U2 (01712) nur bis 14. Lebenstag abrechenbar"
            , gnr = "01712", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u2ZuAlt(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01712"), ctx.billingQuartal, date) &&
                pat.getAlterAnTag(date) > 15;
    }


    @Rule(name = "HzV IKK classic Neugeborenen-Basisuntersuchung U2 (01712) erst ab 3. Lebenstag abrechenbar"
            , gnr = "01712", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u2ZuJung(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01712"), ctx.billingQuartal, date) &&
                pat.getAlterAnTag(date) < 3;
    }


    /**
     * The age window is measured in days through getAlterInTage: 15 to 49 days pass. A child aged
     * 20 days with a 0000 that day returns true, while 14 or 50 days returns false. The guard
     * blocks the suggestion if 01713 already appears in AQ or VQ.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U3 (01713) in der 3. bis 8. Lebenswoche möglich"
            , gnr = "01713", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u3Moeglich(RuleContext ctx, Patient pat, Date date) {
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01713"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal, date) &&
                pat.getAlterInTage(date) > 14 && pat.getAlterInTage(date) < 50;
    }


    /**
     * Applies the two-quarter repeat count to 01713, so a billing in VQ plus one in AQ returns
     * true.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U3 (01713) nur einmal bis 8. Lebenswoche möglich"
            , gnr = "01713", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u3Mehrfach(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01713"), ctx.billingQuartal) &&
                pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01713"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    /**
     * Holds the upper bound of the u3Moeglich window in days: an 01713 at 50 days or older returns
     * true, and 49 days does not.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U3 (01713) nur bis 8. Lebenswoche möglich"
            , gnr = "01713", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u3ZuAlt(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01713"), ctx.billingQuartal, date) &&
                pat.getAlterInTage(date) > 49;
    }


    /**
     * Holds the lower bound: an 01713 before day 15 returns true, so together with u3ZuAlt only
     * days 15 to 49 pass, exactly the days u3Moeglich suggests.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U3 (01713) erst ab 3. Lebenswoche möglich"
            , gnr = "01713", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u3ZuJung(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01713"), ctx.billingQuartal, date) &&
                pat.getAlterInTage(date) < 15;
    }


    /**
     * The day-based window runs from 31 to 135 days. For example, 100 days with a 0000 on the date
     * and no 01714 in AQ or VQ returns true, while 30 or 136 days returns false.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U4 (01714) im 2. bis 4.5 Lebensmonat möglich"
            , gnr = "01714", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u4Moeglich(RuleContext ctx, Patient pat, Date date) {
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01714"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal, date) &&
                pat.getAlterInTage(date) > 30 && pat.getAlterInTage(date) < 136;
    }


    /**
     * Applies the two-quarter repeat count to 01714 across AQ and VQ.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U4 (01714) nur einmal bis 4.5 Lebensmonat möglich"
            , gnr = "01714", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u4Mehrfach(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01714"), ctx.billingQuartal) &&
                pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01714"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    /**
     * An 01714 at 136 days or more returns true, which is the upper bound of the u4Moeglich
     * window.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U4 (01714) nur bis 4.5 Lebensmonat möglich"
            , gnr = "01714", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u4ZuAlt(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01714"), ctx.billingQuartal, date) &&
                pat.getAlterInTage(date) > 135;
    }


    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U4 (01714) erst ab 2. Lebensmonat möglich"
            , gnr = "01714", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u4ZuJung(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01714"), ctx.billingQuartal, date) &&
                pat.getAlterInMonate(date) < 31;
    }


    /**
     * The day-based window runs from 121 to 240 days, and day 240 is the last day that suggests
     * U5. A prior 01715 in AQ or VQ blocks the suggestion.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U5 (01715) im 5. bis 8. Lebensmonat möglich"
            , gnr = "01715", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u5Moeglich(RuleContext ctx, Patient pat, Date date) {
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01715"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal, date) &&
                pat.getAlterInTage(date) > 120 && pat.getAlterInTage(date) < 241;
    }


    /**
     * Applies the two-quarter repeat count to 01715.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U5 (01715) nur einmal bis 8. Lebensmonat möglich"
            , gnr = "01715", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u5Mehrfach(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01715"), ctx.billingQuartal) &&
                pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01715"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    /**
     * An 01715 beyond 240 days returns true; day 240 itself passes.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U5 (01715) nur bis 8. Lebensmonat möglich"
            , gnr = "01715", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u5ZuAlt(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01715"), ctx.billingQuartal, date) &&
                pat.getAlterInTage(date) > 240;
    }


    /**
     * An 01715 at 120 days or fewer returns true, so with u5ZuAlt only days 121 to 240 pass.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U5 (01715) erst ab 5. Lebensmonat möglich"
            , gnr = "01715", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u5ZuJung(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01715"), ctx.billingQuartal, date) &&
                pat.getAlterInTage(date) < 121;
    }


    /**
     * The window runs from 241 to 420 days and starts the day after the U5 window ends: at 240
     * days u5Moeglich can fire, and at 241 days this rule can. A prior 01716 in AQ or VQ blocks
     * it.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U6 (01716) im 9. bis 14. Lebensmonat möglich"
            , gnr = "01716", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u6Moeglich(RuleContext ctx, Patient pat, Date date) {
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01716"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal, date) &&
                pat.getAlterInTage(date) > 240 && pat.getAlterInTage(date) < 421;
    }


    /**
     * Applies the two-quarter repeat count to 01716.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U6 (01716) nur einmal bis 14. Lebensmonat möglich"
            , gnr = "01716", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u6Mehrfach(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01716"), ctx.billingQuartal) &&
                pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01716"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    /**
     * An 01716 beyond 420 days returns true.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U6 (01716) nur bis 14. Lebensmonat möglich"
            , gnr = "01716", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u6ZuAlt(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01716"), ctx.billingQuartal, date) &&
                pat.getAlterInTage(date) > 420;
    }


    /**
     * An 01716 at 240 days or fewer returns true, which matches the lower bound of u6Moeglich.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U6 (01716) erst ab 9. Lebensmonat möglich"
            , gnr = "01716", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u6ZuJung(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01716"), ctx.billingQuartal, date) &&
                pat.getAlterInTage(date) < 241;
    }


    /**
     * The window runs from 571 to 810 days, with a prior 01717 in AQ or VQ blocking the
     * suggestion. For example, 700 days with a 0000 on the date returns true.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U7 (01717) im 20. bis 27. Lebensmonat möglich"
            , gnr = "01717", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7Moeglich(RuleContext ctx, Patient pat, Date date) {
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01717"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal, date) &&
                pat.getAlterInTage(date) > 570 && pat.getAlterInTage(date) < 811;
    }


    /**
     * Applies the two-quarter repeat count to 01717.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U7 (01717) nur einmal bis 27. Lebensmonat möglich"
            , gnr = "01717", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7Mehrfach(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01717"), ctx.billingQuartal) &&
                pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01717"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    /**
     * An 01717 beyond 810 days returns true.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U7 (01717) nur bis 27. Lebensmonat möglich"
            , gnr = "01717", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u7ZuAlt(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01717"), ctx.billingQuartal, date) &&
                pat.getAlterInTage(date) > 810;
    }


    /**
     * An 01717 at 570 days or fewer returns true, mirroring the lower bound in u7Moeglich.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U7 (01717) erst ab 20. Lebensmonat möglich"
            , gnr = "01717", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u7ZuJung(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01717"), ctx.billingQuartal, date) &&
                pat.getAlterInTage(date) < 571;
    }


    /**
     * Note that U7a uses GNR 01723, not the next number in the 0171x series. Its window runs from
     * 961 to 1140 days.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U7a (01723) im 33. bis 38. Lebensmonat möglich"
            , gnr = "01723", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7aMoeglich(RuleContext ctx, Patient pat, Date date) {
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01723"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal, date) &&
                pat.getAlterInTage(date) > 960 && pat.getAlterInTage(date) < 1141;
    }


    /**
     * Applies the two-quarter repeat count to 01723.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U7a (01723) nur einmal bis 38. Lebensmonat möglich"
            , gnr = "01723", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7aMehrfach(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01723"), ctx.billingQuartal) &&
                pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01723"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    /**
     * An 01723 beyond 1140 days returns true.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U7a (01723) nur bis 38. Lebensmonat möglich"
            , gnr = "01723", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u7aZuAlt(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01723"), ctx.billingQuartal, date) &&
                pat.getAlterInTage(date) > 1140;
    }


    /**
     * An 01723 at 960 days or fewer returns true.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U7a (01723) erst ab 33. Lebensmonat möglich"
            , gnr = "01723", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u7aZuJung(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01723"), ctx.billingQuartal, date) &&
                pat.getAlterInTage(date) < 961;
    }


    /**
     * The window runs from 1261 to 1500 days, with a prior 01718 in AQ or VQ blocking the
     * suggestion.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U8 (01718) im 43. bis 50. Lebensmonat möglich"
            , gnr = "01718", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u8Moeglich(RuleContext ctx, Patient pat, Date date) {
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01718"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal, date) &&
                pat.getAlterInTage(date) > 1260 && pat.getAlterInTage(date) < 1501;
    }


    /**
     * Applies the two-quarter repeat count to 01718.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U8 (01718) nur einmal bis 50. Lebensmonat möglich"
            , gnr = "01718", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u8Mehrfach(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01718"), ctx.billingQuartal) &&
                pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01718"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    /**
     * An 01718 beyond 1500 days returns true.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U8 (01718) nur bis 50. Lebensmonat möglich"
            , gnr = "01718", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u8ZuAlt(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01718"), ctx.billingQuartal, date) &&
                pat.getAlterInTage(date) > 1500;
    }


    /**
     * An 01718 at 1260 days or fewer returns true.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U8 (01718) erst ab 43. Lebensmonat möglich"
            , gnr = "01718", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u8ZuJung(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01718"), ctx.billingQuartal, date) &&
                pat.getAlterInTage(date) < 1261;
    }


    /**
     * The window runs from 1711 to 1980 days; for example, 1800 days with a 0000 on the date
     * returns true.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U9 (01719) im 58. bis 66. Lebensmonat möglich"
            , gnr = "01719", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u9Moeglich(RuleContext ctx, Patient pat, Date date) {
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01719"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal, date) &&
                pat.getAlterInTage(date) > 1710 && pat.getAlterInTage(date) < 1981;
    }


    /**
     * Unlike the other U checks, this one counts 01719 over three quarters, AQ, VQ and VVQ, which
     * matches the three entries in its annotation. One 01719 in VVQ plus one in AQ therefore
     * returns true.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U9 (01719) nur einmal bis 66. Lebensmonat möglich"
            , gnr = "01719", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean u9Mehrfach(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01719"), ctx.billingQuartal) &&
                pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01719"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2)) > 1;
    }


    /**
     * An 01719 beyond 1980 days returns true.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U9 (01719) nur bis 66. Lebensmonat möglich"
            , gnr = "01719", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u9ZuAlt(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01719"), ctx.billingQuartal, date) &&
                pat.getAlterInTage(date) > 1980;
    }


    /**
     * An 01719 at 1710 days or fewer returns true.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung U9 (01719) erst ab 58. Lebensmonat möglich"
            , gnr = "01719", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u9ZuJung(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01719"), ctx.billingQuartal, date) &&
                pat.getAlterInTage(date) < 1711;
    }


    /**
     * The blocking window for a prior 01720 is the getBisVorjahr range, not AQ and VQ as in the U
     * checks. Without a prior 01720, the rule needs a 0000 on the date and the age test in years
     * from getAlterAnTag.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung J1 (01720) im 13. bis 15. Lebensjahr möglich"
            , gnr = "01720", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean j1Moeglich(RuleContext ctx, Patient pat, Date date) {
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01720"), Quartal.getBisVorjahr(ctx.billingQuartal))) {
            return false;
        }

        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal, date) &&
                pat.getAlterAnTag(date) > 11 && pat.getAlterAnTag(date) < 16;
    }


    /**
     * Counts 01720 over the longer Quartal.getBisVorvorjahr range, once one is present in the
     * billing quarter; a count of 2 there returns true.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung J1 (01720) nur einmal bis 15. Lebensjahr möglich"
            , gnr = "01720", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean j1Mehrfach(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01720"), ctx.billingQuartal) &&
                pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01720"), Quartal.getBisVorvorjahr(ctx.billingQuartal)) > 1;
    }


    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung J1 (01720) nur bis 15. Lebensjahr möglich"
            , gnr = "01720", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean j1ZuAlt(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01720"), ctx.billingQuartal, date) &&
                pat.getAlterAnTag(date) > 14;
    }


    /**
     * An 01720 on a date when getAlterAnTag is 11 or lower returns true; age 12 is the first age
     * that passes.
     */
    @Rule(name = "HzV IKK classic Kindervorsorgeuntersuchung J1 (01720) erst ab 13. Lebensjahr möglich"
            , gnr = "01720", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean j1ZuJung(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01720"), ctx.billingQuartal, date) &&
                pat.getAlterAnTag(date) < 12;
    }


    /**
     * Any U examination code in the quarter returns false at once. Otherwise the result is true
     * when the quarter has a 0000 contact and a Z00.1 diagnosis tested with "G".
     */
    @Rule(name = "HzV IKK classic U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung vergessen"
            , gnr = "Z00.1", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean uVorsorgediagnoseOhneUntersuchung(RuleContext ctx, Patient pat) {
        // The list covers the U codes 01711 to 01719 together with 01723, the same set used in
        // uUntersuchungOhneVorsorgediagnose.
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01711|01712|01713|01714|01715|01716|01717|01718|01719|01723"), ctx.billingQuartal)) {
            return false;
        }
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal) &&
                pat.hasDiagnose("Z00.1", "G", ctx.billingQuartal);
    }


    /**
     * Mirrors uVorsorgediagnoseOhneUntersuchung for the J examination: Z00.3 with "G" and a 0000
     * in a quarter without 01720 return true.
     */
    @Rule(name = "HzV IKK classic J-Vorsorgediagnose Z00.3 gesichert vorhanden, eventuell Abrechnungsziffer J-Untersuchung vergessen"
            , gnr = "Z00.3", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean jVorsorgediagnoseOhneUntersuchung(RuleContext ctx, Patient pat) {
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01720"), ctx.billingQuartal)) {
            return false;
        }
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal) &&
                pat.hasDiagnose("Z00.3", "G", ctx.billingQuartal);
    }


    /**
     * Runs the reverse direction of uVorsorgediagnoseOhneUntersuchung. A Z00.1 with "G" clears the
     * rule; otherwise any billed U code returns true. This rule does not look for a 0000 contact.
     */
    @Rule(name = "HzV IKK classic U-Untersuchung erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.1"
            , gnr = "Z00.1", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean uUntersuchungOhneVorsorgediagnose(RuleContext ctx, Patient pat) {
        if (pat.hasDiagnose("Z00.1", "G", ctx.billingQuartal)) {
            return false;
        }
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01711|01712|01713|01714|01715|01716|01717|01718|01719|01723"), ctx.billingQuartal);
    }


    /**
     * Runs the reverse direction for J: an 01720 without a Z00.3 "G" diagnosis in the quarter
     * returns true.
     */
    @Rule(name = "HzV IKK classic J-Untersuchung erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.3"
            , gnr = "Z00.3", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean jUntersuchungOhneVorsorgediagnose(RuleContext ctx, Patient pat) {
        if (pat.hasDiagnose("Z00.3", "G", ctx.billingQuartal)) {
            return false;
        }
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01720"), ctx.billingQuartal);
    }


    /**
     * Counts 00030 from the getBisJahresanfang range, which is only consulted when 00030 is
     * present in the billing quarter. A count of 2 in that range returns true.
     */
    @Rule(name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) nur 1 Mal im Kalenderjahr abrechenbar"
            , gnr = "00030", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean lutsMehrfachImJahr(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00030"), ctx.billingQuartal) &&
                pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("00030"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
    }


    /**
     * Returns true when 00030 and 00031 both appear in the same quarter, regardless of date. The
     * result is for review only.
     */
    @Rule(name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) und Nachsorge (00031) im Behandlungsfall nicht nebeneinander abrechenbar"
            , gnr = "00030", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lutsNebenNachsorge(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00030"), ctx.billingQuartal) &&
                pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00031"), ctx.billingQuartal);
    }


    /**
     * Uses the same guard pair as the other NurBetreuarzt rules, with 00030. Both the code and one
     * of 0004 or 0005 must exist in the quarter before their getLanr values are fetched.
     */
    @Rule(name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) ist nur durch den Betreuarzt abrechenbar"
            , gnr = "00030", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lutsNurBetreuarzt(RuleContext ctx, Patient pat) {
        if (!pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00030"), ctx.billingQuartal)) {
            return false;
        }
        if (!pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }
        return pat.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("00030"), 1L, ctx.billingQuartal).getLanr()
                .equals(pat.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
    }


    /**
     * A diagnosis found by hasDiagnoseBeginntMit for E10 to E14 with "G" in the quarter clears the
     * rule; otherwise a billed 00030 returns true for review.
     */
    @Rule(name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) nur mit gesicherter Diabetesdiagnose abrechenbar"
            , gnr = "00030", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lutsOhneDiabetesDiagnose(RuleContext ctx, Patient pat) {
        if (pat.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14", "G", ctx.billingQuartal)) {
            return false;
        }
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00030"), ctx.billingQuartal);
    }


    @Rule(name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) mit bisher bekannter Diagnose E1*.4-, N31.1, N31.2* nicht abrechenbar"
            , gnr = "00030", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean lutsMitBekannterDiagnose(RuleContext ctx, Patient pat) {
        if (pat.hasDiagnose("E10.4|E11.4|E12.4|E13.4|E14.4|N31.1|N31.2", "G", Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4))) {
            return false;
        }
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00030"), ctx.billingQuartal);
    }


    /**
     * Counts 00031 over the quarter, so a second one returns true.
     */
    @Rule(name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Nachsorge (00031) 1 Mal im Behandlungsfall abrechenbar"
            , gnr = "00031", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lutsNachsorgeMehrfach(RuleContext ctx, Patient pat) {
        return pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("00031"), ctx.billingQuartal) > 1;
    }


    /**
     * Requires that the current quarter holds no 00030, no 00031 and no 0004 or 0005, but does
     * hold a 0000. An 00030 must appear in one of the three previous quarters, with fewer than two
     * 00031 across those same quarters. None of the listed diagnoses may be present in the billing
     * quarter, tested with the true flag. For example, 00030 in VVQ and one 00031 in VQ give a
     * count of 1, which is below 2, so the result is true; two earlier 00031 return false.
     */
    @Rule(name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Nachsorge (00031) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung LUTS (00030) möglich"
            , gnr = "00031", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean lutsNachsorgeMoeglich(RuleContext ctx, Patient pat) {
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00030"), ctx.billingQuartal)) {
            return false;
        }
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00031"), ctx.billingQuartal)) {
            return false;
        }
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }

        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal) &&
                pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00030"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) &&
                pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("00031"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) < 2 &&
                !pat.hasDiagnose("N31.1|N31.2|E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7", true, ctx.billingQuartal);
    }


    /**
     * Counts 00031 over the current and three previous quarters once one is present now. One in AQ
     * plus two earlier gives 3 and returns true; one now plus one earlier gives 2 and returns
     * false.
     */
    @Rule(name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Nachsorge (00031) max. 2 Mal innerhalb der 4 Quartale nach Durchführung der Früherkennungsuntersuchung LUTS (00030) abrechenbar"
            , gnr = "00031", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lutsNachsorgeMehrAlsZweimal(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00031"), ctx.billingQuartal) &&
                pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("00031"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 2;
    }


    /**
     * Uses the same guard pair as lutsNurBetreuarzt, with 00031.
     */
    @Rule(name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00031) nur durch den Betreuarzt abrechenbar"
            , gnr = "00031", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lutsNachsorgeNurBetreuarzt(RuleContext ctx, Patient pat) {
        if (!pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00031"), ctx.billingQuartal)) {
            return false;
        }
        if (!pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }
        return pat.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("00031"), 1L, ctx.billingQuartal).getLanr()
                .equals(pat.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
    }


    /**
     * Any of the listed diagnoses with "G" in quartalMinus1 to quartalMinus4 clears the rule. The
     * billing quarter itself is not searched, so a diagnosis recorded only in the current quarter
     * does not clear it.
     */
    @Rule(name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00031) ohne entsprechende gesicherte Diagnose nicht abrechenbar"
            , gnr = "00031", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean lutsNachsorgeOhneDiagnose(RuleContext ctx, Patient pat) {
        if (pat.hasDiagnose("E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7|N31.1|N31.2", "G", Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4))) {
            return false;
        }
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00031"), ctx.billingQuartal);
    }


    /**
     * Applies the calendar-year count of lutsMehrfachImJahr to 00032 over the getBisJahresanfang
     * range.
     */
    @Rule(name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) nur 1 Mal im Kalenderjahr abrechenbar"
            , gnr = "00032", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean neuropathieMehrfachImJahr(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00032"), ctx.billingQuartal) &&
                pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("00032"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
    }


    /**
     * True when 00032 and 00033 share a quarter. Unlike lutsNebenNachsorge, the action here is
     * ENTFERNEN.
     */
    @Rule(name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) und Nachsorge (00033) im Behandlungsfall nicht nebeneinander abrechenbar"
            , gnr = "00032", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean neuropathieNebenNachsorge(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00032"), ctx.billingQuartal) &&
                pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00033"), ctx.billingQuartal);
    }


    /**
     * Uses the same guard pair as lutsNurBetreuarzt, with 00032.
     */
    @Rule(name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) ist nur durch den Betreuarzt abrechenbar"
            , gnr = "00032", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean neuropathieNurBetreuarzt(RuleContext ctx, Patient pat) {
        if (!pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00032"), ctx.billingQuartal)) {
            return false;
        }
        if (!pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }
        return pat.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("00032"), 1L, ctx.billingQuartal).getLanr()
                .equals(pat.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
    }


    /**
     * A diagnosis found by hasDiagnoseBeginntMit for E10 to E14 with "G" clears the rule; a billed
     * 00032 without one returns true for review.
     */
    @Rule(name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) nur mit gesicherter Diabetesdiagnose abrechenbar"
            , gnr = "00032", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean neuropathieOhneDiabetesDiagnose(RuleContext ctx, Patient pat) {
        if (pat.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14", "G", ctx.billingQuartal)) {
            return false;
        }
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00032"), ctx.billingQuartal);
    }


    /**
     * Returns true when 00032 is billed now and one of the listed codes is found by
     * hasDiagnoseBeginntMit with "G" in any of the four previous quarters. A match in the current
     * quarter alone is not counted.
     */
    @Rule(name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) nur ohne bisher bekannte Neuropathie abrechenbar"
            , gnr = "00032", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean neuropathieMitBekannterNeuropathie(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00032"), ctx.billingQuartal) &&
                pat.hasDiagnoseBeginntMit("E10.4|E11.4|E12.4|E13.4|E14.4|G59.0|G63.2|G99.0", "G",
                        Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4));
    }


    /**
     * Counts 00033 over the quarter, so a second one returns true.
     */
    @Rule(name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) 1 Mal im Behandlungsfall abrechenbar"
            , gnr = "00033", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean neuropathieNachsorgeMehrfach(RuleContext ctx, Patient pat) {
        return pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("00033"), ctx.billingQuartal) > 1;
    }


    /**
     * Follows the same pattern as lutsNachsorgeMoeglich but has no 0004 or 0005 guard and no
     * diagnosis exclusion. It needs a 0000 now, an 00032 in the three previous quarters, and fewer
     * than two 00033 in those quarters.
     */
    @Rule(name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung Diabetische Neuropathie (00032) möglich"
            , gnr = "00033", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean neuropathieNachsorgeMoeglich(RuleContext ctx, Patient pat) {
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00032"), ctx.billingQuartal)) {
            return false;
        }
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00033"), ctx.billingQuartal)) {
            return false;
        }

        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal) &&
                pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00032"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) &&
                pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("00033"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) < 2;
    }


    /**
     * Counts 00033 over AQ to VVVQ, the same four quarters its annotation lists. Three or more
     * return true when one of them is in the current quarter.
     */
    @Rule(name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) max. 2 Mal innerhalb der 4 Quartale nach Durchführung der Früherkennungsuntersuchung Diabetische Neuropathie (00032) abrechenbar"
            , gnr = "00033", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean neuropathieNachsorgeMehrAlsZweimal(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00033"), ctx.billingQuartal) &&
                pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("00033"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 2;
    }


    /**
     * Uses the same guard pair as lutsNurBetreuarzt, with 00033.
     */
    @Rule(name = "HzV IKK classic Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) ist nur durch den Betreuungsarzt abrechenbar"
            , gnr = "00033", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean neuropathieNachsorgeNurBetreuarzt(RuleContext ctx, Patient pat) {
        if (!pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00033"), ctx.billingQuartal)) {
            return false;
        }
        if (!pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }
        return pat.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("00033"), 1L, ctx.billingQuartal).getLanr()
                .equals(pat.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
    }


    /**
     * The anchor is the plain 02300 on the date, while the count covers all fifteen variants of
     * 02300, 02301 and 02302 with their B to E suffixes. A diagnosis from the explicit D22 or T01
     * list in the quarter is also required. For example, one 02300 plus five 02301 variants gives
     * 6 and returns true with such a diagnosis.
     */
    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff höchstens 5 mal am Behandlungstag abrechenbar"
            , gnr = "02300|02301|02302|02300B|02301B|02302B|02300C|02301C|02302C|02300D|02301D|02302D|02300E|02301E|02302E",
            action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean eingriffeMehrAlsFuenfmal(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("02300"), ctx.billingQuartal, date) &&
                pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("02300|02301|02302|02300B|02301B|02302B|02300C|02301C|02302C|02300D|02301D|02302D|02300E|02301E|02302E"), ctx.billingQuartal, date) > 5 &&
                pat.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", ctx.billingQuartal);
    }


    /**
     * Without a diagnosis from the explicit list, the rule returns true when 02301 is on the date
     * and the combined fifteen-code count for that date exceeds 1. A day with only 02300 codes
     * does not pass the 02301 anchor and returns false here.
     */
    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff am Behandlungstag mehrfach nebeneinander ohne entsprechende Diagnose nicht abrechenbar"
            , gnr = "02300|02301|02302|02300B|02301B|02302B|02300C|02301C|02302C|02300D|02301D|02302D|02300E|02301E|02302E",
            action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean eingriffeMehrfachOhneDiagnose(RuleContext ctx, Patient pat, Date date) {
        if (pat.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", ctx.billingQuartal)) {
            return false;
        }

        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("02301"), ctx.billingQuartal, date) &&
                pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("02300|02301|02302|02300B|02301B|02302B|02300C|02301C|02302C|02300D|02301D|02302D|02300E|02301E|02302E"), ctx.billingQuartal, date) > 1;
    }


    /**
     * Targets the second plain 02300 on a date, and only when a listed D22 or T01 diagnosis
     * exists. Without the diagnosis, eingriffIMehrfachOhneDiagnose covers that day instead.
     */
    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff I (02300) zweiter Eingriff in 02300B umsetzen"
            , gnr = "02300", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean eingriffIZweiterUmsetzen(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("02300"), ctx.billingQuartal, date) &&
                pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("02300"), ctx.billingQuartal, date) == 2 &&
                pat.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", ctx.billingQuartal);
    }


    /**
     * True when a 02300B stands on a date without a plain 02300, but only when a listed diagnosis
     * is present in the quarter.
     */
    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff I zweiter Eingriff (02300B) nur neben 02300 abrechenbar"
            , gnr = "02300B", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean eingriffIBOhne02300(RuleContext ctx, Patient pat, Date date) {
        return !pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("02300"), ctx.billingQuartal, date) &&
                pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("02300B"), ctx.billingQuartal, date) &&
                pat.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", ctx.billingQuartal);
    }


    /**
     * Counts 02300 and 02300B together and fires at exactly 3. For example, 02300, 02300B and
     * 02300 give 3 and return true with a listed diagnosis.
     */
    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff I dritter Eingriff in 02300C umsetzen"
            , gnr = "02300|02300B", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean eingriffIDritterUmsetzen(RuleContext ctx, Patient pat, Date date) {
        return pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("02300|02300B"), ctx.billingQuartal, date) == 3 &&
                pat.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", ctx.billingQuartal);
    }


    /**
     * Counts 02300, 02300B and 02300C together and fires at exactly 4, the step that moves the
     * fourth code to 02300D.
     */
    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff I vierter Eingriff in 02300D umsetzen"
            , gnr = "02300|02300B|02300C", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean eingriffIVierterUmsetzen(RuleContext ctx, Patient pat, Date date) {
        return pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("02300|02300B|02300C"), ctx.billingQuartal, date) == 4 &&
                pat.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", ctx.billingQuartal);
    }


    /**
     * Counts the first four variants together and fires at exactly 5. A sixth code raises the
     * count to 6 and falls to eingriffIMehrAlsFuenfmal instead.
     */
    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff I fünfter Eingriff in 02300E umsetzen"
            , gnr = "02300|02300B|02300C|02300D", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean eingriffIFuenfterUmsetzen(RuleContext ctx, Patient pat, Date date) {
        return pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("02300|02300B|02300C|02300D"), ctx.billingQuartal, date) == 5 &&
                pat.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", ctx.billingQuartal);
    }


    /**
     * Applies the exact-two step of the 02300 chain to 02301, again only with a listed diagnosis.
     */
    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff II (02301) zweiter Eingriff in 02301B umsetzen"
            , gnr = "02301", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean eingriffIIZweiterUmsetzen(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("02301"), ctx.billingQuartal, date) &&
                pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("02301"), ctx.billingQuartal, date) == 2 &&
                pat.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", ctx.billingQuartal);
    }


    /**
     * True when 02301B stands on a date without a plain 02301 and a listed diagnosis is present.
     */
    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff II zweiter Eingriff (02301B) nur neben 02301 abrechenbar"
            , gnr = "02301B", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean eingriffIIBOhne02301(RuleContext ctx, Patient pat, Date date) {
        return !pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("02301"), ctx.billingQuartal, date) &&
                pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("02301B"), ctx.billingQuartal, date) &&
                pat.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", ctx.billingQuartal);
    }


    /**
     * Counts 02301 and 02301B together and fires at exactly 3.
     */
    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff II dritter Eingriff in 02301C umsetzen"
            , gnr = "02301|02301B", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean eingriffIIDritterUmsetzen(RuleContext ctx, Patient pat, Date date) {
        return pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("02301|02301B"), ctx.billingQuartal, date) == 3 &&
                pat.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", ctx.billingQuartal);
    }


    /**
     * Counts 02301 through 02301C together and fires at exactly 4.
     */
    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff II vierter Eingriff in 02301D umsetzen"
            , gnr = "02301|02301B|02301C", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean eingriffIIVierterUmsetzen(RuleContext ctx, Patient pat, Date date) {
        return pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("02301|02301B|02301C"), ctx.billingQuartal, date) == 4 &&
                pat.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", ctx.billingQuartal);
    }


    /**
     * Counts 02301 through 02301D together and fires at exactly 5.
     */
    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff II fünfter Eingriff in 02301E umsetzen"
            , gnr = "02301|02301B|02301C|02301D", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean eingriffIIFuenfterUmsetzen(RuleContext ctx, Patient pat, Date date) {
        return pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("02301|02301B|02301C|02301D"), ctx.billingQuartal, date) == 5 &&
                pat.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", ctx.billingQuartal);
    }


    /**
     * Applies the exact-two step to 02302 with a listed diagnosis.
     */
    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff III (02302) zweiter Eingriff in 02302B umsetzen"
            , gnr = "02302", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean eingriffIIIZweiterUmsetzen(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("02302"), ctx.billingQuartal, date) &&
                pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("02302"), ctx.billingQuartal, date) == 2 &&
                pat.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", ctx.billingQuartal);
    }


    /**
     * True when 02302B stands on a date without a plain 02302 and a listed diagnosis is present.
     */
    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff III zweiter Eingriff (02302B) nur neben 02302 abrechenbar"
            , gnr = "02302B", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean eingriffIIIBOhne02302(RuleContext ctx, Patient pat, Date date) {
        return !pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("02302"), ctx.billingQuartal, date) &&
                pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("02302B"), ctx.billingQuartal, date) &&
                pat.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", ctx.billingQuartal);
    }


    /**
     * Counts 02302 and 02302B together and fires at exactly 3.
     */
    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff III dritter Eingriff in 02302C umsetzen"
            , gnr = "02302|02302B", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean eingriffIIIDritterUmsetzen(RuleContext ctx, Patient pat, Date date) {
        return pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("02302|02302B"), ctx.billingQuartal, date) == 3 &&
                pat.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", ctx.billingQuartal);
    }


    /**
     * Counts 02302 through 02302C together and fires at exactly 4.
     */
    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff III vierter Eingriff in 02302D umsetzen"
            , gnr = "02302|02302B|02302C", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean eingriffIIIVierterUmsetzen(RuleContext ctx, Patient pat, Date date) {
        return pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("02302|02302B|02302C"), ctx.billingQuartal, date) == 4 &&
                pat.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", ctx.billingQuartal);
    }


    /**
     * Counts 02302 through 02302D together and fires at exactly 5.
     */
    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff III fünfter Eingriff in 02302E umsetzen"
            , gnr = "02302|02302B|02302C|02302D", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean eingriffIIIFuenfterUmsetzen(RuleContext ctx, Patient pat, Date date) {
        return pat.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("02302|02302B|02302C|02302D"), ctx.billingQuartal, date) == 5 &&
                pat.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", ctx.billingQuartal);
    }


    /**
     * Counts 00038 over the quarter, so a second one returns true.
     */
    @Rule(name = "HzV IKK classic Modul Einsatz von arriba (00038) 1 Mal im Behandlungsfall abrechenbar"
            , gnr = "00038", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean arribaMehrfach(RuleContext ctx, Patient pat) {
        return pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("00038"), ctx.billingQuartal) > 1;
    }


    /**
     * Unlike the 00030 to 00033 rules, no LANR is compared here. Any 0004 or 0005 in the same
     * quarter as 00038 returns true.
     */
    @Rule(name = "HzV IKK classic Modul Einsatz von arriba (00038) ist nur durch Betreuarzt abrechenbar"
            , gnr = "00038", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean arribaNurBetreuarzt(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("00038"), ctx.billingQuartal) &&
                pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal);
    }


    /**
     * True when 3250 is billed now and also in any of the three previous quarters. A single 3250
     * in VVVQ is enough to report the current one.
     */
    @Rule(name = "HzV IKK classic Ambulante geriatrische Betreuung (3250) max. 1 Mal je Versichertenteilnahmejahr abrechenbar"
            , gnr = "3250", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean geriatrischeBetreuungMehrfachImJahr(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), ctx.billingQuartal) &&
                pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3));

    }


    /**
     * Suggests 3250 only when all of the following hold: a 0000 now; no 0004 or 0005 now; no 3250
     * in the last four quarters; a 03240 in the last four quarters; one of 01410, 01413 or 1417 in
     * AQ or VQ; an age above 69; and a listed diagnosis in the billing quarter, tested with the
     * true flag. The age is taken on the getDatum of the 0000 fetched with index 1L, not on a
     * passed date; the first operand guarantees a 0000 exists before that fetch. Age 70 passes and
     * 69 fails.
     */
    @Rule(name = "HzV IKK classic Ambulante geriatrische Betreuung (3250) 1 Mal je Versichertenteilnahmejahr möglich"
            , gnr = "3250", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean geriatrischeBetreuungMoeglich(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal) &&
                !pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal) &&
                !pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) &&
                pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03240"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) &&
                pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01410|01413|1417"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) &&
                pat.getAlterAnTag(pat.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) > 69 &&
                pat.hasDiagnose("A88.1|F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F03|F04|F05.0|F05.1|F05.8|F05.9|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F06.9|F07.0|F07.1|F07.2|F07.8|F07.9|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F10.9|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F20.9|F21|F22.0|F22.8|F22.9|F24|F25.0|F25.1|F25.2|F25.8|F25.9|G20.10|G20.11|G20.20|G20.21|G20.90|G20.91|G21.1|G21.2|G21.3|G21.4|G21.8|G21.9|G22|G23.2|G30.0|G30.1|G30.8|G30.9|G35.10|G35.11|G35.20|G35.21|G35.30|G35.31|G35.9|H81.0|H81.1|H81.2|H81.3|H81.4|H81.8|H81.9|H82|I25.20|I25.21|I25.22|I25.29|I25.5|I25.8|I25.9|I69.0|I69.1|I69.2|I69.3|I69.4|I69.8|R26.0|R26.1|R26.2|R26.3|R26.8|R29.6|R29.8|R42|R52.1|R52.2|R52.9|Z74.0|Z74.1|Z74.2|Z74.3|Z74.8|Z74.9", true, ctx.billingQuartal);

    }


    /**
     * Any 0004 or 0005 in the same quarter as 3250 returns true; no LANR is compared.
     */
    @Rule(name = "HzV IKK classic Ambulante geriatrische Betreuung (3250) ist nur durch Betreuarzt abrechenbar"
            , gnr = "3250", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatrischeBetreuungNurBetreuarzt(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), ctx.billingQuartal) &&
                pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal);
    }


    /**
     * True only when 3250 is billed and both supporting codes are missing: no 01410, 01413 or 1417
     * in AQ or VQ, and no 03240 in the last four quarters. Either one being present returns false.
     */
    @Rule(name = "HzV IKK classic Ambulante geriatrische Betreuung (3250) ohne entsprechende GOP nicht abrechenbar"
            , gnr = "3250", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean geriatrischeBetreuungOhneGop(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), ctx.billingQuartal) &&
                !pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01410|01413|1417"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) &&
                !pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03240"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3));

    }


    /**
     * Age 69 on the date of a 3250 returns true and age 70 does not, which mirrors the age test
     * above 69 in geriatrischeBetreuungMoeglich.
     */
    @Rule(name = "HzV IKK classic Ambulante geriatrische Betreuung (3250) erst ab dem 70. LJ abrechenbar"
            , gnr = "3250", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatrischeBetreuungUnter70(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), ctx.billingQuartal, date) &&
                pat.getAlterAnTag(date) < 70;

    }


    /**
     * Uses the same diagnosis list as geriatrischeBetreuungMoeglich, but searches four quarters
     * rather than only the billing quarter. A matching diagnosis in VVVQ therefore clears a 3250
     * billed now.
     */
    @Rule(name = "HzV IKK classic Ambulante geriatrische Betreuung (3250) nur mit entsprechenden Diagnosen abrechenbar"
            , gnr = "3250", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean geriatrischeBetreuungOhneDiagnose(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), ctx.billingQuartal) &&

                !pat.hasDiagnose("A88.1|F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F03|F04|F05.0|F05.1|F05.8|F05.9|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F06.9|F07.0|F07.1|F07.2|F07.8|F07.9|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F10.9|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F20.9|F21|F22.0|F22.8|F22.9|F24|F25.0|F25.1|F25.2|F25.8|F25.9|G20.10|G20.11|G20.20|G20.21|G20.90|G20.91|G21.1|G21.2|G21.3|G21.4|G21.8|G21.9|G22|G23.2|G30.0|G30.1|G30.8|G30.9|G35.10|G35.11|G35.20|G35.21|G35.30|G35.31|G35.9|H81.0|H81.1|H81.2|H81.3|H81.4|H81.8|H81.9|H82|I25.20|I25.21|I25.22|I25.29|I25.5|I25.8|I25.9|I69.0|I69.1|I69.2|I69.3|I69.4|I69.8|R26.0|R26.1|R26.2|R26.3|R26.8|R29.6|R29.8|R42|R52.1|R52.2|R52.9|Z74.0|Z74.1|Z74.2|Z74.3|Z74.8|Z74.9",
                        true, Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3));
    }


    /**
     * Any 0004 or 0005 in the same quarter as 3251 returns true.
     */
    @Rule(name = "HzV IKK classic Telefon-/Videofallkonferenz (3251) ist nur durch Betreuarzt abrechenbar"
            , gnr = "3251", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean fallkonferenzNurBetreuarzt(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3251"), ctx.billingQuartal) &&
                pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal);
    }


    /**
     * Age 69 on the date of a 3251 returns true and age 70 does not.
     */
    @Rule(name = "HzV IKK classic Telefon-/Videofallkonferenz (3251) erst ab dem 70. LJ abrechenbar"
            , gnr = "3251", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean fallkonferenzUnter70(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3251"), ctx.billingQuartal, date) &&
                pat.getAlterAnTag(date) < 70;

    }


    /**
     * True when 3251 is billed and no 3250 appears in the current or three previous quarters.
     */
    @Rule(name = "HzV IKK classic Telefon-/Videofallkonferenz (3251) ohne GOP 3250 nicht abrechenbar"
            , gnr = "3251", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVVQ})
    public static boolean fallkonferenzOhne3250(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3251"), ctx.billingQuartal) &&
                !pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3));
    }


    /**
     * Counts 3251 over the quarter: 13 return true and 12 do not.
     */
    @Rule(name = "HzV IKK classic Telefon-/Videofallkonferenz (3251) max. 12 Mal im Behandlungsfall abrechenbar"
            , gnr = "3251", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean fallkonferenzMehrAlsZwoelfmal(RuleContext ctx, Patient pat) {
        return pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("3251"), ctx.billingQuartal) > 12;
    }


    /**
     * Needs a 0000 on the date, no 0004 or 0005, a 3250 in the last four quarters, fewer than 12
     * 3251 so far, and an age above 69. With 11 billed the rule still suggests one more; at 12 it
     * stops. Twelve is also the most that fallkonferenzMehrAlsZwoelfmal accepts.
     */
    @Rule(name = "HzV IKK classic Telefon-/Videofallkonferenz (3251) bis zu 12 Mal im Behandlungsfall möglich"
            , gnr = "3251", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVVQ})
    public static boolean fallkonferenzMoeglich(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal, date) &&
                !pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal) &&
                pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) &&
                pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("3251"), ctx.billingQuartal) < 12 &&
                pat.getAlterAnTag(date) > 69;
    }


    /**
     * Any 0004 or 0005 in the same quarter as 03330A returns true.
     */
    @Rule(name = "HzV IKK classic COPD-Screening (03330A) ist nur durch Betreuarzt abrechenbar"
            , gnr = "03330A", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean copdScreeningNurBetreuarzt(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330A"), ctx.billingQuartal) &&
                pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal);
    }


    /**
     * True when 03330A is billed in a quarter that has no 0000 contact.
     */
    @Rule(name = "HzV IKK classic COPD-Screening (03330A) benötigt im Behandlungsfall einen Arzt-Patienten-Kontakt"
            , gnr = "03330A", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean copdScreeningOhneKontakt(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330A"), ctx.billingQuartal) &&
                !pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal);
    }


    /**
     * Counts 03330A over the getBisJahresanfang range once one is present now; a count of 2
     * returns true.
     */
    @Rule(name = "HzV IKK classic COPD-Screening (03330A) max. 1 Mal im Kalenderjahr abrechenbar"
            , gnr = "03330A", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean copdScreeningMehrfachImJahr(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330A"), ctx.billingQuartal) &&
                pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("03330A"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
    }


    /**
     * Age 34 on the date of an 03330A returns true and age 35 does not.
     */
    @Rule(name = "HzV IKK classic COPD-Screening (03330A) erst ab dem 35. LJ abrechenbar"
            , gnr = "03330A", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean copdScreeningUnter35(RuleContext ctx, Patient pat, Date date) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330A"), ctx.billingQuartal, date) &&
                pat.getAlterAnTag(date) < 35;

    }


    /**
     * Searches the longer getBisVorvorjahr range for J44.19, J44.89 or J44.99, tested with the
     * true flag, and returns true if one is found alongside an 03330A now.
     */
    @Rule(name = "HzV IKK classic COPD-Screening (03330A) nur ohne bisher bekannte COPD-Diagnose abrechenbar"
            , gnr = "03330A", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean copdScreeningMitBekannterCopd(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330A"), ctx.billingQuartal) &&
                pat.hasDiagnose("J44.19|J44.89|J44.99", true, Quartal.getBisVorvorjahr(ctx.billingQuartal));
    }


    /**
     * Any 0004 or 0005 in the same quarter as 03330B returns true.
     */
    @Rule(name = "HzV IKK classic COPD Weiterbehandlung (03330B) ist nur durch Betreuarzt abrechenbar"
            , gnr = "03330B", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean copdWeiterbehandlungNurBetreuarzt(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330B"), ctx.billingQuartal) &&
                pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal);
    }


    /**
     * True when 03330B is billed in a quarter without a 0000.
     */
    @Rule(name = "HzV IKK classic COPD Weiterbehandlung (03330B) benötigt im Behandlungsfall einen Arzt-Patienten-Kontakt"
            , gnr = "03330B", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean copdWeiterbehandlungOhneKontakt(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330B"), ctx.billingQuartal) &&
                !pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal);
    }


    /**
     * Counts 03330B over the quarter, so a second one returns true.
     */
    @Rule(name = "HzV IKK classic COPD Weiterbehandlung (03330B) 1 Mal im Behandlungsfall abrechenbar"
            , gnr = "03330B", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean copdWeiterbehandlungMehrfach(RuleContext ctx, Patient pat) {
        return pat.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("03330B"), ctx.billingQuartal) > 1;
    }


    /**
     * The diagnosis list is the same one copdWeiterbehandlungMoeglich uses as a requirement. A
     * 03330B without any of those codes in the quarter, tested with the true flag, returns true.
     */
    @Rule(name = "HzV IKK classic COPD Weiterbehandlung (03330B) nur mit gesicherter COPD-Diagnose abrechenbar"
            , gnr = "03330B", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean copdWeiterbehandlungOhneDiagnose(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330B"), ctx.billingQuartal) &&
                !pat.hasDiagnose("J44.00|J44.01|J44.02|J44.10|J44.11|J44.12|J44.80|J44.81|J44.82|J44.90|J44.91|J44.92", true, ctx.billingQuartal);
    }


    /**
     * Suggests 03330B for a quarter with a 0000, no 0004 or 0005, a listed J44 diagnosis and no
     * 03330B yet. Once 03330B is billed the last operand turns false, so the suggestion stops.
     */
    @Rule(name = "HzV IKK classic COPD Weiterbehandlung (03330B) 1 Mal pro Quartal möglich"
            , gnr = "03330B", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean copdWeiterbehandlungMoeglich(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal) &&
                !pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal) &&
                pat.hasDiagnose("J44.00|J44.01|J44.02|J44.10|J44.11|J44.12|J44.80|J44.81|J44.82|J44.90|J44.91|J44.92", true, ctx.billingQuartal) &&
                !pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330B"), ctx.billingQuartal);
    }


    /**
     * Any 0004 or 0005 in the same quarter as 1417 returns true.
     */
    @Rule(name = "HzV IKK classic Besuch durch VERAH (1417) ist nur durch Betreuarzt abrechenbar"
            , gnr = "1417", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean verahBesuchNurBetreuarzt(RuleContext ctx, Patient pat) {
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("1417"), ctx.billingQuartal) &&
                pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * Unlike the other rules here, the annotation sets no hzv value. The method also takes an
     * Action, on which it stores an APK.
     */
    @Rule(name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich", gnr = "01480"
            , action = ActionType.POTENTIAL)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean organspendeBeratungMoeglich(RuleContext ctx, Patient pat, Action actn) {
        // A patient for whom ctx.isHzvPatientInBillingQuartal is true returns false before any
        // Leistung is read.
        if (ctx.isHzvPatientInBillingQuartal(pat)) {
            return false;
        }

        // This guard ensures the getLeistung call below is made only when a contract 0000 exists
        // in the quarter.
        if (!pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal)) {
            return false;
        }

        // The APK is set before the final test, so actn holds it whether the method then returns
        // true or false.
        actn.setAPK(new APK(pat.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), 1L, ctx.billingQuartal)));

        // Searches the plain code "01480", not the gnr form, over the getBisVorjahr range. Age is
        // taken on new Date(), the current system date, so the same patient can cross the limit
        // between runs: 14 passes and 13 fails.
        return !pat.hasLeistung("01480", Quartal.getBisVorjahr(ctx.billingQuartal)) && pat.getAlterAnTag(new Date()) > 13;
    }

    @Rule(name = "HzV IKK classic Hausärztlich-geriatrisches Basisassessment (03240) eventuell ansetzbar"
            , gnr = "03240", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean basisassessmentAnsetzbar(RuleContext ctx, Patient pat, Action actn) {
        // Without a 0000 in the quarter the rule returns false before getLeistung is called.
        if (!pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal)) {
            return false;
        }
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }

        // As in organspendeBeratungMoeglich, the APK is stored on actn before the remaining checks
        // and stays there whatever the result.
        actn.setAPK(new APK(pat.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), 1L, ctx.billingQuartal)));
        // The LANR is read back from the APK just built, so the filter below compares each earlier
        // 03240 against the LANR of the 0000 Leistung fetched with index 1L.
        String lanr = actn.getAPK().getLanr();

        // already billed by the same doctor within the last four quarters
        if (pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03240"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3),
                leis -> leis.getLanr().equals(lanr))) {
            return false;
        }

        // The diagnosis list is tested with the true flag in the billing quarter only, and the age
        // test uses new Date() rather than a treatment date. Age 60 passes and 59 fails.
        return pat.hasDiagnose("E41|F00|F01|F02|F03|F04|F05|F06|F07|F08|F09|F29|F32|F33|F41|F45.41|F69|F79.9|G20.1|G20.2|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G30|G31|G32|G54.6|G81.0|G81.1|H81|H82|I6|M62.50|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R52.2|R53|R54|R63.4|R64|R68.8|U50|U51|Z74|Z99.3",
                true, ctx.billingQuartal) &&
                pat.getAlterAnTag(new Date()) > 59;
    }


    /**
     * Uses the same diagnosis list as basisassessmentAnsetzbar but tests it with "G" instead of
     * the true flag. A 03240 billed in a quarter without a match returns true for review.
     */
    @Rule(name = "HzV IKK classic Hausärztlich-geriatrisches Basisassessment (03240) ohne geriatrische Diagnose nicht abrechenbar"
            , gnr = "03240", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean basisassessmentOhneDiagnose(RuleContext ctx, Patient pat) {
        if (pat.hasDiagnose("E41|F00|F01|F02|F03|F04|F05|F06|F07|F08|F09|F29|F32|F33|F41|F45.41|F69|F79.9|G20.1|G20.2|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G30|G31|G32|G54.6|G81.0|G81.1|H81|H82|I6|M62.50|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R52.2|R53|R54|R63.4|R64|R68.8|U50|U51|Z74|Z99.3",
                "G", ctx.billingQuartal)) {
            return false;
        }
        return pat.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03240"), ctx.billingQuartal);
    }

}
