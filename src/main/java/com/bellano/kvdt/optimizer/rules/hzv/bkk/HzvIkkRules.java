/*
 * Holds the billing-check rules for one HzV contract, Hzv.BUNDESWEIT_IKK, as static methods under
 * @Rules(RuleCategory.HZV); they share no mutable state, and only the IK_NUMBERS constant is
 * common to them. Two @RulePrerequisite methods check the KV region and whether the patient
 * belongs to the contract, and each @Rule method checks one finding. A rule returns true when its
 * finding applies, except hzvScheinFuerPseudoziffer, which returns a code or null. Each @Rule
 * annotation names the action (ENTFERNEN, UEBERPRUEFEN, NACHTRAGEN, POTENTIAL), the code or code
 * pattern concerned, and optionally daily or apk; daily rules also take a Date. Each rule body
 * reads the Patient for entries, diagnoses and age, and reads the RuleContext for the billing
 * quarter and the one to three quarters before it. The one rule that takes an Action also writes
 * to it.
 */
package com.bellano.kvdt.optimizer.rules.hzv.bkk;

import com.bellano.kvdt.data.ChronicCodeSets;
import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.LeistungPredicates;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Date;

import static com.bellano.kvdt.model.ActionType.ENTFERNEN;
import static com.bellano.kvdt.model.ActionType.NACHTRAGEN;
import static com.bellano.kvdt.model.ActionType.POTENTIAL;
import static com.bellano.kvdt.model.ActionType.UEBERPRUEFEN;
import static com.bellano.kvdt.optimizer.misc.Quartale.AQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_JAHRESANFANG;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_VORJAHR;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_VORVORJAHR;
import static com.bellano.kvdt.optimizer.misc.Quartale.VQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVVQ;
import static java.util.Arrays.asList;

@Rules(RuleCategory.HZV)
public class HzvIkkRules {

    /**
     * Pipe-separated list of numbers, handed unchanged as one string to patient.hasIk in
     * isIkkHzvPatient and read nowhere else. The literals are concatenated, and every literal
     * after the first starts with "|", so each join leaves exactly one separator between
     * neighbours. To add an entry, append "|" plus the digits with no spaces, because the string
     * is passed on exactly as written.
     */
    private static final String IK_NUMBERS = "101002970|101003005|101500154|101534564|101534575|101900443|102100389|102100540|102300600|102700557" +
            "|103500693|103500706|103500740|103500784|103500819|103500820|103500842|103500864|103500886|103500900|103500944|103500999" +
            "|103501013|103501024|103501046|103501068" +
            "|103529026|103529071" +
            "|103700719|103700720|103700731|103700753|103700764|103700775|103700797|103700800|103700833|103700855|103700877|103700899" +
            "|103700924|103700935|103700957|103700968|103700979|103700980|103701004|103701059|103701071" +
            "|104001441" +
            "|104101113" +
            "|104201158" +
            "|104401252|104401412" +
            "|104501173" +
            "|104601129|104601130|104601185|104601301|104601403" +
            "|104801198|104801223" +
            "|105201516|105201527" +
            "|105301540|105301551|105301562|105301584" +
            "|105401530" +
            "|105501575" +
            "|105801603" +
            "|105903116" +
            "|106003120" +
            "|106103132" +
            "|106801672|106801730" +
            "|106901797" +
            "|107001756|107001825" +
            "|107101699|107101859" +
            "|107202793" +
            "|107401705|107401727|107401807" +
            "|107501784|107501864|107501900|107501955" +
            "|107601843" +
            "|107702776|107702787" +
            "|107801878|107801890|107801947" +
            "|107902723|107902734|107902745|107902756|107902767" +
            "|108001656|108001667|108001689|108001714|108001747|108001769|108001770|108001816|108001838|108001883|108001918|108001929|108001930|108001963|108001974" +
            "|108202717" +
            "|108302002|108303526" +
            "|108402081|108403516" +
            "|108502048|108502071|108502106" +
            "|108602038|108602061" +
            "|108702051|108702120|108702142|108702175|108703508" +
            "|108802165" +
            "|108902019|108902111|108902133|108902155|108902199" +
            "|109102024|109102091|109102182";

    /**
     * Takes only the context, so the result is the same for every patient; it passes when ctx.isKv
     * accepts the literal region name "Bayern".
     */
    @RulePrerequisite
    public static boolean isKvBayern(RuleContext ctx) {
        return ctx.isKv("Bayern");
    }

    /**
     * Patient-level gate for the contract rules in this class.
     */
    @RulePrerequisite
    public static boolean isIkkHzvPatient(RuleContext ctx, Patient patient) {
        // The three checks are joined with && and short-circuit from left to right: the patient's
        // IK is matched against IK_NUMBERS first, and the HzV enrolment and contract checks run
        // only when that match succeeds. All three must hold.
        return patient.hasIk(IK_NUMBERS) && ctx.isHzvPatient(patient) && patient.hasHzvVertrag(Hzv.BUNDESWEIT_IKK);
    }

    /*
     * Allgemeine Vertragsregeln
     */

    @Rule(
            name = "HzV IKK Grundpauschale (0000) ist maximal 1 Mal im Quartal abrechenbar",
            action = ENTFERNEN,
            gnr = "0000",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean grundpauschaleMehrfach(RuleContext ctx, Patient patient) {
        // Counts only contract-form 0000 entries in the billing quarter, so a plain 0000 entry is
        // not counted; two contract entries give a count of 2 and flag the rule, and one entry
        // does not.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal) > 1;
    }

    /**
     * This rule and chronikerpauschaleAnsetzbar use the same diagnosis set,
     * joinBayernIkkChronicCodes, with the same true flag and quarter. This rule needs 0003 present
     * and the other needs it absent, so the two cannot both fire for one patient in one quarter.
     */
    @Rule(
            name = "HzV IKK Chronikerpauschale (0003) angesetzt ohne gesicherte, endstellig codierte Diagnose",
            action = UEBERPRUEFEN,
            gnr = "0003",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean chronikerpauschaleOhneDiagnose(RuleContext ctx, Patient patient) {
        // Flags when contract 0003 is present and no diagnosis from the chronic code set (true
        // flag) is found in the billing quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0003"), ctx.billingQuartal) &&
                !patient.hasDiagnose(ChronicCodeSets.joinBayernIkkChronicCodes(), true, ctx.billingQuartal);
    }

    @Rule(
            name = "HzV IKK Chronikerpauschale (0003) ansetzbar",
            action = NACHTRAGEN,
            gnr = "0003",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean chronikerpauschaleAnsetzbar(RuleContext ctx, Patient patient) {
        // Returns early for patients with a contract 0004 in the quarter, so 0003 is never
        // suggested next to 0004, whatever the diagnoses.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004"), ctx.billingQuartal)) return false;
        // Suggests 0003 only when all three hold: no 0003 yet, a contract 0000 exists, and a
        // chronic-set diagnosis with the true flag exists. Example: 0000 and a matching diagnosis
        // but no 0003 gives true; adding 0003 makes this rule false and hands the case to the
        // rules that check an existing 0003.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0003"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal) &&
                patient.hasDiagnose(ChronicCodeSets.joinBayernIkkChronicCodes(), true, ctx.billingQuartal);
    }

    @Rule(
            name = "HzV IKK kontaktabhängige Vertreterpauschale (0004) in BAG oder MVZ nicht abrechenbar, nur bei Einrichtungswechsel des Patienten",
            action = UEBERPRUEFEN,
            gnr = "0004",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement({AQ, VQ, VVQ})
    public static boolean vertreterpauschaleInBagOderMvz(RuleContext ctx, Patient patient) {
        // Flags when contract 0004 is in the billing quarter and contract 0000 appears in either
        // of the two previous quarters. Example: 0000 only in quartalMinus2 still flags, because
        // the parentheses make the two older quarters an OR. The three quarters read here match
        // the {AQ, VQ, VVQ} requirement.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004"), ctx.billingQuartal) &&
                (patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.quartalMinus2) ||
                 patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.quartalMinus1));
    }

    @Rule(
            name = "HzV IKK kontaktabhängige Vertreterpauschale (0004) nicht öfter als 1 Mal im Quartal abrechenbar",
            action = ENTFERNEN,
            gnr = "0004",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean vertreterpauschaleMehrfach(RuleContext ctx, Patient patient) {
        // Same counting pattern as for 0000: two or more contract 0004 entries in the quarter flag
        // the rule.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("0004"), ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "HzV IKK kontaktabhängige Vertreterpauschale (0004) nicht neben Zielauftragspauschale (0005) am selben Tag abrechenbar",
            action = ENTFERNEN,
            gnr = "0004",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean vertreterpauschaleNebenZielauftrag(RuleContext ctx, Patient patient, Date date) {
        // The date overload of hasLeistung restricts both checks to the single day passed in for
        // this daily rule, so 0004 and 0005 on different days of the quarter do not flag.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004"), ctx.billingQuartal, date) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0005"), ctx.billingQuartal, date);
    }

    @Rule(
            name = "HzV IKK Zielauftragspauschale (0005) nicht neben {gnr} abrechenbar",
            action = ENTFERNEN,
            gnr = "03221|33012|33042",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean zielauftragNebenLeistung(RuleContext ctx, Patient patient, String gnr, Date date) {
        // The gnr parameter carries one code from the annotation's list; the method turns it into
        // contract form and requires it together with contract 0005 on the same date.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0005"), ctx.billingQuartal, date) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr(gnr), ctx.billingQuartal, date);
    }

    // Liefert die anzusetzende Pauschale oder null
    @Rule(
            name = "HzV IKK für Patienten welche mit der Pseudoziffer 88192 gekennzeichnet wurden HzV-Schein anlegen und Pauschale ansetzen",
            action = UEBERPRUEFEN,
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement({AQ, VQ, VVQ})
    public static String hzvScheinFuerPseudoziffer(RuleContext ctx, Patient patient) {
        // Entry condition: neither contract 0000 nor contract 0004 in the billing quarter, while
        // the plain, non-contract 88192 is present. Without 88192, or once either contract code
        // exists, the method returns null.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000|0004"), ctx.billingQuartal) &&
                patient.hasLeistung("88192", ctx.billingQuartal)) {
            // Looks at quartalMinus1 and quartalMinus2 together, and 0000 wins over 0004. Example:
            // 0004 last quarter and 0000 two quarters back returns "0000"; only 0004 in those
            // quarters returns "0004"; neither returns "0000", so a patient with 88192 and no
            // history still gets 0000.
            if (patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), asList(ctx.quartalMinus1, ctx.quartalMinus2)))
                return "0000";
            else if (patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004"), asList(ctx.quartalMinus1, ctx.quartalMinus2)))
                return "0004";
            else
                return "0000";
        }
        // Null means the rule has nothing to suggest for this patient.
        return null;
    }

    @Rule(
            name = "HzV IKK die Kennzeichnungsziffer (88192) ist nur im KV-Schein abzurechnen, nicht im HzV-Schein",
            action = ENTFERNEN,
            gnr = "88192"
    )
    @RuleRequirement(AQ)
    public static boolean kennzeichnungszifferImHzvSchein(RuleContext ctx, Patient patient) {
        // Checks the contract form of 88192, while hzvScheinFuerPseudoziffer and
        // abweichenderBetreuungsarzt check the plain form, so only an 88192 recorded in contract
        // form is flagged here. The annotation carries no hzv attribute.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("88192"), ctx.billingQuartal);
    }

    @Rule(
            name = "HzV IKK die lebenslangen Arztnummern im HzV-Schein und im KV-Schein sollten der gleiche Betreuungsarzt sein",
            action = UEBERPRUEFEN,
            gnr = "88192"
    )
    @RuleRequirement(AQ)
    public static boolean abweichenderBetreuungsarzt(RuleContext ctx, Patient patient) {
        // The comparison below runs only when plain 88192 is present; otherwise the method returns
        // false.
        if (patient.hasLeistung("88192", ctx.billingQuartal)) {
            // Takes the LANR from the APK that getAPK selects for 88192 entries; the other
            // arguments are passed unchanged in all three getAPK calls of this method.
            String hausarztAPK = patient.getAPK(false, ctx.billingQuartal, 1L, LeistungPredicates.gnrIn("88192")).getLanr();
            // Stays null when neither 0000 nor 0004 is in contract form this quarter, and null
            // makes the method return false.
            String arztAPK = null;
            // 0000 takes precedence: when both 0000 and 0004 exist, only the 0000 contact's LANR
            // is compared.
            if (patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal)) {
                arztAPK = patient.getAPK(false, ctx.billingQuartal, 1L, LeistungPredicates.gnrIn(Hzv.BUNDESWEIT_IKK.gnr("0000"))).getLanr();
            } else if (patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004"), ctx.billingQuartal)) {
                arztAPK = patient.getAPK(false, ctx.billingQuartal, 1L, LeistungPredicates.gnrIn(Hzv.BUNDESWEIT_IKK.gnr("0004"))).getLanr();
            }
            // equals is called on arztAPK, so a null hausarztAPK simply compares unequal and flags
            // the patient instead of throwing.
            return arztAPK != null && !arztAPK.equals(hausarztAPK);
        }
        return false;
    }

    @Rule(
            name = "HzV IKK eine Doppelabrechnung von Betreuungspauschalen (0000, 0004) im HzV-Schein und der Versichertenpauschale (0300x) im KV-Schein ist ausgeschlossen",
            action = ENTFERNEN,
            gnr = "0300*"
    )
    @RuleRequirement(AQ)
    public static boolean doppelabrechnungVersichertenpauschale(RuleContext ctx, Patient patient) {
        // Needs a contract 0000 or 0004, plus a plain code starting with "0300" found by
        // hasLeistungBeginntMit, so any code with that prefix, such as 03000 or 03001, matches.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000|0004"), ctx.billingQuartal) &&
                patient.hasLeistungBeginntMit("0300", ctx.billingQuartal);
    }

    @Rule(
            name = "HzV IKK {gnr} ist bei HzV eingeschriebenen Patienten nicht zu Lasten der HzV-Abrechnung abrechenbar",
            action = ENTFERNEN,
            gnr = "32880|32881|32882|32030|32025|32031|32042|32035|32036|32037|32038|32039|32045",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean leistungNichtZuLastenHzv(RuleContext ctx, Patient patient, String gnr) {
        // Requires contract 0000 and the given gnr in contract form. leistungNichtZuLastenKv is
        // the same check with gnr in plain form, so between them both forms of each listed code
        // are covered.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr(gnr), ctx.billingQuartal);
    }

    @Rule(
            name = "HzV IKK {gnr} ist bei HzV eingeschriebenen Patienten nicht zu Lasten KV-Abrechnung abrechenbar",
            action = ENTFERNEN,
            gnr = "32880|32881|32882|32030|32025|32031|32042|32035|32036|32037|32038|32039|32045"
    )
    @RuleRequirement(AQ)
    public static boolean leistungNichtZuLastenKv(RuleContext ctx, Patient patient, String gnr) {
        // Unlike the HzV variant above, this annotation has no hzv attribute and gnr is checked as
        // written, while 0000 is still required in contract form.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal) && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(
            name = "HzV IKK {gnr} ist bei HzV eingeschriebenen Patienten über den KV-Schein abzurechnen",
            action = UEBERPRUEFEN,
            gnr = "32135|32150",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean leistungUeberKvSchein(RuleContext ctx, Patient patient, String gnr) {
        // Has no other condition: any contract-form 32135 or 32150 in the quarter flags for
        // review, one code per call through gnr.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr(gnr), ctx.billingQuartal);
    }

    @Rule(
            name = "HzV IKK Inanspruchnahme zur Unzeit Tag (01100/01100B/01100C) ist nicht neben dem Zielauftrag (0005) am selben Tag abrechenbar",
            action = ENTFERNEN,
            gnr = "0005",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean unzeitTagNebenZielauftrag(RuleContext ctx, Patient patient, Date date) {
        // Same-day check: contract 0005 plus any of the three listed variants on the given date.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0005"), ctx.billingQuartal, date) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01100|01100B|01100C"), ctx.billingQuartal, date);
    }

    @Rule(
            name = "HzV IKK Inanspruchnahme zur Unzeit Nacht (01101/01101B/01101C) ist nicht neben dem Zielauftrag (0005) am selben Tag abrechenbar",
            action = ENTFERNEN,
            gnr = "0005",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean unzeitNachtNebenZielauftrag(RuleContext ctx, Patient patient, Date date) {
        // Same pattern as the daytime rule above, with the night variants.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0005"), ctx.billingQuartal, date) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01101|01101B|01101C"), ctx.billingQuartal, date);
    }

    @Rule(
            name = "HzV IKK Gesundheitsvorsorgeuntersuchung ohne Hautkrebsscreening (01732*) ist nur durch den Betreuungsarzt abrechenbar",
            action = ENTFERNEN,
            gnr = "01732*",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean gesundheitsuntersuchungNurBetreuungsarzt(RuleContext ctx, Patient patient) {
        // The "*" in "01732*" is part of the pattern passed to gnr, so every code it matches
        // counts. The second check flags when 0004 or 0005 is also in the quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01732*"), ctx.billingQuartal) &&         // Ansetzung 01732*
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal); // Ärztlich abgerechnete Betreuungspauschalen
    }

    @Rule(
            name = "HzV IKK Gesundheitsvorsorgeuntersuchung ohne Hautkrebsscreening (01732*) benötigt mindestens einen persönlichen APK im Quartal",
            action = ENTFERNEN,
            gnr = "01732*",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean gesundheitsuntersuchungOhneApk(RuleContext ctx, Patient patient) {
        // Flags a 01732* entry when the quarter has no contract 0000.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01732*"), ctx.billingQuartal) &&       // Ansetzung 01732*
                !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal); // Ärztlich abgerechnete Fallpauschale
    }

    @Rule(
            name = "HzV IKK Gesundheitsvorsorgeuntersuchung ohne Hautkrebsscreening (01732) ist alle 2 Kalenderjahre abrechenbar",
            action = POTENTIAL,
            gnr = "01732",
            hzv = Hzv.BUNDESWEIT_IKK,
            apk = ApkModus.HAUSARZT
    )
    @RuleRequirement(BIS_VORJAHR)
    public static boolean gesundheitsuntersuchungMoeglich(RuleContext ctx, Patient patient) {
        // Exits in order: first a contract 0004 this quarter, then any 01732 in the getBisVorjahr
        // range in contract form, then in plain form, so an earlier 01732 in either form blocks
        // the suggestion.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004"), ctx.billingQuartal)) return false;
        if (patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01732"), Quartal.getBisVorjahr(ctx.billingQuartal))) return false;
        if (patient.hasLeistung("01732", Quartal.getBisVorjahr(ctx.billingQuartal))) return false;
        // The && guarantees getLeistung for the first 0000 runs only after hasLeistung has
        // confirmed one exists. Age is taken on that entry's date, and > 34 admits an integer age
        // of 35 but not 34.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal) &&             // Ansetzung 0000
                patient.getAlterAnTag(patient.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) > 34; // Alter mindestens 35 Jahre
    }

    @Rule(
            name = "HzV IKK Gesundheitsvorsorgeuntersuchung ohne Hautkrebsscreening (01732B) ein Mal im Leben abrechenbar",
            action = POTENTIAL,
            gnr = "01732B",
            hzv = Hzv.BUNDESWEIT_IKK,
            apk = ApkModus.HAUSARZT
    )
    @RuleRequirement(BIS_VORVORJAHR)
    public static boolean gesundheitsuntersuchungEinmaligMoeglich(RuleContext ctx, Patient patient) {
        // Unlike the 01732 potential rule, only the contract form of 01732B is searched in the
        // getBisVorvorjahr range; a plain 01732B does not block.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004"), ctx.billingQuartal)) return false;
        // The two age checks both read the date of the first contract 0000 and admit integer ages
        // 18 through 34. Example: 17 fails > 17, 35 fails < 35.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal) &&                          // Ansetzung 0000
                !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01732B"), Quartal.getBisVorvorjahr(ctx.billingQuartal))  && // Keine 01732B davor
                patient.getAlterAnTag(patient.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) > 17 &&  // Alter mindestens 18 Jahre und
                patient.getAlterAnTag(patient.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) < 35;    // Alter unter 35 Jahre
    }

    @Rule(
            name = "HzV IKK Gesundheitsvorsorgeuntersuchung ohne Hautkrebsscreening (01732) ist erst ab einem Alter von 35 Jahren +1 Tag abrechenbar",
            action = ENTFERNEN,
            gnr = "01732",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean gesundheitsuntersuchungZuJung(RuleContext ctx, Patient patient, Date date) {
        // Checks age on the day of the entry itself, not the quarter's first 0000, so an entry
        // dated before the threshold birthday flags even if later entries in the quarter come
        // after it.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01732"), ctx.billingQuartal, date) &&    // Ansetzung
                patient.getAlterAnTag(date) < 35;                                       // Alter noch nicht 35 Jahre
    }

    @Rule(
            name = "HzV IKK Gesundheitsvorsorgeuntersuchung ohne Hautkrebsscreening (01732B) ist nur zwischen 18 und 34 Jahren abrechenbar",
            action = ENTFERNEN,
            gnr = "01732B",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean gesundheitsuntersuchungEinmaligAlter(RuleContext ctx, Patient patient, Date date) {
        // Complement of the 18-to-34 window in gesundheitsuntersuchungEinmaligMoeglich: integer
        // ages 17 and below or 35 and above flag.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01732B"), ctx.billingQuartal, date) && // Ansetzung 01732B
                (patient.getAlterAnTag(date) < 18 || patient.getAlterAnTag(date) > 34);     // Alter nicht zwischen 17 und 35 Jahren
    }

    @Rule(
            name = "HzV IKK Gesundheitsvorsorgeuntersuchung ohne Hautkrebsscreening (01732) ist nur 1 Mal innerhalb von 2 Kalenderjahren abrechenbar",
            action = ENTFERNEN,
            gnr = "01732",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(BIS_VORJAHR)
    public static boolean gesundheitsuntersuchungZuHaeufig(RuleContext ctx, Patient patient) {
        // Runs only when 01732 is present this quarter, then counts contract 01732 entries over
        // the range from Quartal.getBisVorjahr, the same range the potential rule searches; a
        // count above 1 flags.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01732"), ctx.billingQuartal) && // Ansetzung
                patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01732"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1; // Keine weitere Ansetzung bis Vorjahr
    }

    @Rule(
            name = "HzV IKK Krebsvorsorge Mann (01731) möglich",
            action = POTENTIAL,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_IKK,
            apk = ApkModus.HAUSARZT_UROLOGIE
    )
    @RuleRequirement(BIS_JAHRESANFANG)
    public static boolean krebsvorsorgeMannMoeglich(RuleContext ctx, Patient patient) {
        // Both the contract and plain forms of 01731 in the getBisJahresanfang range suppress the
        // suggestion, so either recording blocks a second one in the period.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01731"), Quartal.getBisJahresanfang(ctx.billingQuartal))) return false;
        if (patient.hasLeistung("01731", Quartal.getBisJahresanfang(ctx.billingQuartal))) return false;
        // Age at the first 0000 must be above 44, so 45 passes. "M".equals puts the literal first,
        // so a null gender gives false instead of an exception.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal) &&         // Ansetzung 0000
                patient.getAlterAnTag(patient.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) > 44 && // Mindestens 45Jahre alt
                "M".equals(patient.getGeschlecht());
    }

    @Rule(
            name = "HzV IKK Krebsvorsorge Mann (01731) ist erst ab einem Alter von 45 Jahren +1 Tag abrechenbar",
            action = ENTFERNEN,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean krebsvorsorgeMannZuJung(RuleContext ctx, Patient patient) {
        // Age is read on the date of the first contract 01731 in the quarter, so a later 01731
        // entry in the same quarter is not checked by this rule.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01731"), ctx.billingQuartal) &&     // Ansetzung 01731 im Quartal
                patient.getAlterAnTag(patient.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("01731"), 1L, ctx.billingQuartal).getDatum()) < 45;    // Alter noch nicht 45Jahre
    }

    @Rule(
            name = "HzV IKK Krebsvorsorge Mann (01731) ist nur ein Mal im Kalenderjahr abrechenbar",
            action = ENTFERNEN,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(BIS_JAHRESANFANG)
    public static boolean krebsvorsorgeMannZuHaeufig(RuleContext ctx, Patient patient) {
        // Counts contract 01731 entries over the getBisJahresanfang range; more than one flags,
        // and the first check limits this to quarters that contain 01731.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01731"), ctx.billingQuartal) &&    // Ansetzung 01731 im Quartal
                patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01731"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1; // Keine weitere Ansetzung bis Jahresanfang
    }

    @Rule(
            name = "HzV IKK Krebsvorsorge Mann (01731) ist nur bei Männern abrechenbar",
            action = ENTFERNEN,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean krebsvorsorgeMannNichtMaennlich(RuleContext ctx, Patient patient) {
        // Literal-first equals: a null gender counts as not "M", so a 01731 entry for a patient
        // with no recorded gender is flagged.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01731"), ctx.billingQuartal) &&
                !"M".equals(patient.getGeschlecht());
    }

    @Rule(
            name = "HzV IKK für die Krebsvorsorge Mann (01731) ist die Vorsorgediagnose Z12.5 gesichert zur Abrechung vorgesehen",
            action = UEBERPRUEFEN,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean krebsvorsorgeMannOhneDiagnose(RuleContext ctx, Patient patient) {
        // The diagnosis must be found with the true flag in the billing quarter; a Z12.5 with the
        // flag false, or one from an earlier quarter, still flags.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01731"), ctx.billingQuartal) &&    // Ansetzung 01731 im Quartal
                (!patient.hasDiagnose("Z12.5",
                        true,
                        ctx.billingQuartal
                ));
    }

    @Rule(
            name = "HzV IKK Vorsorgediagnose Z12.5 gesichert wurde abgerechnet, die Krebsvorsorge Mann (01731) in der Ansetzung vergessen",
            action = NACHTRAGEN,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean krebsvorsorgeMannNachtragen(RuleContext ctx, Patient patient) {
        // Mirror of krebsvorsorgeMannOhneDiagnose: Z12.5 (true flag) without 01731 suggests adding
        // it, so for a given quarter at most one of the two fires.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01731"), ctx.billingQuartal) &&    // keine Ansetzung 01731 im Quartal
                patient.hasDiagnose("Z12.5",
                        true,
                        ctx.billingQuartal
                )
                ;
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U2 (01712) ist möglich",
            action = POTENTIAL,
            gnr = "01712",
            hzv = Hzv.BUNDESWEIT_IKK,
            apk = ApkModus.U_UNTERSUCHUNG
    )
    @RuleRequirement({AQ, VQ})
    public static boolean u2Moeglich(RuleContext ctx, Patient patient) {
        // Blocks the suggestion when 01712 exists in the billing or previous quarter. The strict
        // bounds admit getAlterInTage values 3 through 14; the later U-rules use the same pattern
        // with their own bounds.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01712"), asList(ctx.billingQuartal, ctx.quartalMinus1)) && // Keine Ansetzung 01712 im Quartal oder im Vorquartal
                patient.getAlterInTage() > 2 && patient.getAlterInTage() < 15;                         // Alter über 2 und unter 15 Tage
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U3 (01713) ist möglich",
            action = POTENTIAL,
            gnr = "01713",
            hzv = Hzv.BUNDESWEIT_IKK,
            apk = ApkModus.U_UNTERSUCHUNG
    )
    @RuleRequirement({AQ, VQ})
    public static boolean u3Moeglich(RuleContext ctx, Patient patient) {
        // Admits getAlterInTage values 15 through 49, the same range u3AusserhalbZeitraum lets
        // pass.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01713"), asList(ctx.billingQuartal, ctx.quartalMinus1)) && // Keine Ansetzung 01713 im Quartal oder im Vorquartal
                patient.getAlterInTage() > 14 && patient.getAlterInTage() < 50;                         // Alter über 14 und unter 50 Tage
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U4 (01714) ist möglich",
            action = POTENTIAL,
            gnr = "01714",
            hzv = Hzv.BUNDESWEIT_IKK,
            apk = ApkModus.U_UNTERSUCHUNG
    )
    @RuleRequirement({AQ, VQ})
    public static boolean u4Moeglich(RuleContext ctx, Patient patient) {
        // Admits getAlterInTage values 31 through 135.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01714"), asList(ctx.billingQuartal, ctx.quartalMinus1)) && // Keine Ansetzung 01714 im Quartal oder im Vorquartal
                patient.getAlterInTage() > 30 && patient.getAlterInTage() < 136;                        // Alter über 30 und unter 136 Tage
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U5 (01715) ist möglich",
            action = POTENTIAL,
            gnr = "01715",
            hzv = Hzv.BUNDESWEIT_IKK,
            apk = ApkModus.U_UNTERSUCHUNG
    )
    @RuleRequirement({AQ, VQ})
    public static boolean u5Moeglich(RuleContext ctx, Patient patient) {
        // Admits getAlterInTage values 121 through 240.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01715"), asList(ctx.billingQuartal, ctx.quartalMinus1)) && // Keine Ansetzung 01715 im Quartal oder im Vorquartal
                patient.getAlterInTage() > 120 && patient.getAlterInTage() < 241;                       // Alter über 120 und unter 241 Tage
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U6 (01716) ist möglich",
            action = POTENTIAL,
            gnr = "01716",
            hzv = Hzv.BUNDESWEIT_IKK,
            apk = ApkModus.U_UNTERSUCHUNG
    )
    @RuleRequirement({AQ, VQ})
    public static boolean u6Moeglich(RuleContext ctx, Patient patient) {
        // Admits getAlterInTage values 241 through 420, the same range u6AusserhalbZeitraum lets
        // pass.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01716"), asList(ctx.billingQuartal, ctx.quartalMinus1)) && // Keine Ansetzung 01716 im Quartal oder im Vorquartal
                patient.getAlterInTage() > 240 && patient.getAlterInTage() < 421;                       // Alter über 240 und unter 421 Tage
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U7 (01717) ist möglich",
            action = POTENTIAL,
            gnr = "01717",
            hzv = Hzv.BUNDESWEIT_IKK,
            apk = ApkModus.U_UNTERSUCHUNG
    )
    @RuleRequirement({AQ, VQ})
    public static boolean u7Moeglich(RuleContext ctx, Patient patient) {
        // Admits getAlterInTage values 571 through 810, the same range u7AusserhalbZeitraum lets
        // pass.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01717"), asList(ctx.billingQuartal, ctx.quartalMinus1)) && // Keine Ansetzung 01717 im Quartal oder im Vorquartal
                patient.getAlterInTage() > 570 && patient.getAlterInTage() < 811;                       // Alter über 570 und unter 811 Tage
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U7a (01723) ist möglich",
            action = POTENTIAL,
            gnr = "01723",
            hzv = Hzv.BUNDESWEIT_IKK,
            apk = ApkModus.U_UNTERSUCHUNG
    )
    @RuleRequirement({AQ, VQ})
    public static boolean u7aMoeglich(RuleContext ctx, Patient patient) {
        // Admits getAlterInTage values 961 through 1140.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01723"), asList(ctx.billingQuartal, ctx.quartalMinus1)) && // Keine Ansetzung 01723 im Quartal oder im Vorquartal
                patient.getAlterInTage() > 960 && patient.getAlterInTage() < 1141;          // Alter über 960 und unter 1141 Tage
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U8 (01718) ist möglich",
            action = POTENTIAL,
            gnr = "01718",
            hzv = Hzv.BUNDESWEIT_IKK,
            apk = ApkModus.U_UNTERSUCHUNG
    )
    @RuleRequirement({AQ, VQ})
    public static boolean u8Moeglich(RuleContext ctx, Patient patient) {
        // Admits getAlterInTage values 1261 through 1500.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01718"), asList(ctx.billingQuartal, ctx.quartalMinus1)) && // Keine Ansetzung 01718 im Quartal oder im Vorquartal
                patient.getAlterInTage() > 1260 && patient.getAlterInTage() < 1501;         // Alter über 1260 und unter 1501 Tage
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U9 (01719) ist möglich",
            action = POTENTIAL,
            gnr = "01719",
            hzv = Hzv.BUNDESWEIT_IKK,
            apk = ApkModus.U_UNTERSUCHUNG
    )
    @RuleRequirement({AQ, VQ, VVQ})
    public static boolean u9Moeglich(RuleContext ctx, Patient patient) {
        // The only U rule here that also looks at quartalMinus2, matching its {AQ, VQ, VVQ}
        // requirement; it admits getAlterInTage values 1711 through 1980.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01719"), asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2)) && // Keine Ansetzung 01719 im Quartal oder in den zwei Vorquartalen
                patient.getAlterInTage() > 1710 && patient.getAlterInTage() < 1981;            // Alter über 1710 und unter 1981 Tage
    }

    @Rule(
            name = "HzV IKK Jugendvorsorgeuntersuchung J1 (01720) ist möglich",
            action = POTENTIAL,
            gnr = "01720",
            hzv = Hzv.BUNDESWEIT_IKK,
            apk = ApkModus.U_UNTERSUCHUNG
    )
    @RuleRequirement(BIS_VORVORJAHR)
    public static boolean j1Moeglich(RuleContext ctx, Patient patient) {
        // Uses the same pattern as the 01732B potential rule: contract 0000 present, no contract
        // 01720 in the getBisVorvorjahr range, and age at the first 0000's date from 12 through
        // 15. This rule has no early exit for 0004.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal) &&                          // Ansetzung 0000
                !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01720"), Quartal.getBisVorvorjahr(ctx.billingQuartal))  && // Keine 01720 davor
                patient.getAlterAnTag(patient.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) > 11 &&  // Alter mindestens 12 Jahre und
                patient.getAlterAnTag(patient.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) < 16;    // Alter unter 16 Jahre
    }

    @Rule(
            name = "HzV IKK U-Untersuchung ohne Vorsorgediagnose Z00.1 gesichert vorhanden",
            action = UEBERPRUEFEN,
            gnr = "01712|01713|01714|01715|01716|01717|01718|01719|01723",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean uUntersuchungOhneDiagnose(RuleContext ctx, Patient patient, String gnr) {
        // Called with one U code in gnr; flags when that code is present but the quarter has no
        // Z00.1 with the true flag, so a quarter with two different U codes and no diagnosis
        // produces one finding per code.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr(gnr), ctx.billingQuartal) &&        // Ansetzung U-Untersuchung im Quartal
                !patient.hasDiagnose("Z00.1",
                        true,
                        ctx.billingQuartal
                );
    }

    @Rule(
            name = "HzV IKK J-Untersuchung ohne Vorsorgediagnose Z00.3 gesichert vorhanden",
            action = UEBERPRUEFEN,
            gnr = "01720",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean jUntersuchungOhneDiagnose(RuleContext ctx, Patient patient) {
        // Same check as for the U codes, for the single code 01720 and diagnosis Z00.3.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01720"), ctx.billingQuartal) &&        // Ansetzung 01720
                !patient.hasDiagnose("Z00.3",
                        true,
                        ctx.billingQuartal
                );
    }

    @Rule(
            name = "HzV IKK U-Vorsorgediagnose Z00.1 gesichert vorhanden und eventuell Abrechnungsziffer U-Untersuchung noch nicht angesetzt",
            action = NACHTRAGEN,
            gnr = "01712/01713/01714/01715/01716/01717/01718/01719/01723",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean uUntersuchungNachtragen(RuleContext ctx, Patient patient) {
        // Passes all U codes in one pipe list, so any one of them present suppresses the
        // suggestion; Z00.1 with the true flag is the trigger.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01712|01713|01714|01715|01716|01717|01718|01719|01723"), ctx.billingQuartal) &&        // Keine Ansetzung U-Untersuchung im Quartal
                patient.hasDiagnose("Z00.1",
                        true,
                        ctx.billingQuartal
                );
    }

    @Rule(
            name = "HzV IKK J-Vorsorgediagnose Z00.3 gesichert vorhanden und eventuell Abrechnungsziffer J-Untersuchung noch nicht angesetzt",
            action = NACHTRAGEN,
            gnr = "01720",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean jUntersuchungNachtragen(RuleContext ctx, Patient patient) {
        // Mirror of jUntersuchungOhneDiagnose: Z00.3 present and 01720 absent suggests 01720.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01720"), ctx.billingQuartal) &&        // Keine Ansetzung 01720 im Quartal
                patient.hasDiagnose("Z00.3",
                        true,
                        ctx.billingQuartal
                );
    }

    @Rule(
            name = "HzV IKK Impfziffern ({gnr}) sind nur auf dem HzV-Schein abrechenbar",
            action = UEBERPRUEFEN,
            gnr = "89*"
    )
    @RuleRequirement(AQ)
    public static boolean impfzifferImKvSchein(RuleContext ctx, Patient patient, String gnr) {
        // gnr comes from the "89*" pattern. Codes that already carry the contract identifier
        // return false here, so only plain-form codes go on to be checked.
        if (Hzv.BUNDESWEIT_IKK.hasVertragsIdentifikator(gnr)) return false;
        // A plain 89 code flags only when a contract 0000 shows the patient was cared for under
        // the contract this quarter.
        return patient.hasLeistung(gnr, ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal);
    }

    @Rule(
            name = "HzV IKK präoperative Leistung ({gnr}) ist in den Grundpauschalen enthalten und damit nicht zu Lasten der Kasse abrechenbar",
            action = ENTFERNEN,
            gnr = "31010|31011|31012|31013"
    )
    @RuleRequirement(AQ)
    public static boolean praeoperativeLeistung(RuleContext ctx, Patient patient, String gnr) {
        // Either form of gnr counts, so the code is flagged whether it was recorded under the
        // contract or as a plain code, provided contract 0000 exists.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr(gnr), ctx.billingQuartal) || patient.hasLeistung(gnr, ctx.billingQuartal)) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal);
    }

    @Rule(
            name = "HzV IKK Sonographie Abdomen (33042) ist maximal 2 Mal im Quartal abrechenbar",
            action = ENTFERNEN,
            gnr = "33042",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean sonographieAbdomenZuHaeufig(RuleContext ctx, Patient patient) {
        // Three or more contract 33042 entries in the quarter flag; two are allowed.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("33042"), ctx.billingQuartal) > 2;
    }

    @Rule(
            name = "HzV IKK {gnr} ist nicht gesondert abrechenbar, da diese in der 0000 enthalten ist",
            action = ENTFERNEN,
            gnr = "03322|03324|35100|35110|30130|30790|30791|30201",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean leistungInGrundpauschaleEnthalten(RuleContext ctx, Patient patient, String gnr) {
        // No count or extra condition: a single contract-form entry of the given code flags
        // removal.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr(gnr), ctx.billingQuartal);
    }

    @Rule(
            name = "HzV IKK CW-Doppler extrakranielle Gefäße oder extremitätenversorgende Gefäße (33060, 33061) sind nur über den KV-Schein abrechenbar",
            action = UEBERPRUEFEN,
            gnr = "33060|33061",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean cwDopplerImHzvSchein(RuleContext ctx, Patient patient) {
        // Any contract 33060 or 33061 in the quarter is flagged for review; no other entries are
        // consulted.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("33060|33061"), ctx.billingQuartal);
    }

    @Rule(
            name = "HzV IKK hausärztliches geriatrisches Basisassessment (03240) ist nur 2 Mal im Versichertenteilnahmejahr abrechenbar",
            action = ENTFERNEN,
            gnr = "03240",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement({AQ, VQ, VVQ, VVVQ})
    public static boolean basisassessmentZuHaeufig(RuleContext ctx, Patient patient) {
        // Counts over four quarters, billing quarter through quartalMinus3. Example: one entry now
        // and two in earlier quarters give 3 > 2 and flag; one now and one earlier give 2 and
        // pass. The first check limits the finding to quarters that contain an entry.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03240"), ctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("03240"),
                        asList(ctx.billingQuartal,
                                ctx.quartalMinus1,
                                ctx.quartalMinus2,
                                ctx.quartalMinus3
                        )
                ) > 2;
    }

    @Rule(
            name = "HzV IKK hausärztliches geriatrisches Basisassessment (03240) Patient älter als 69 Jahre",
            action = POTENTIAL,
            gnr = "03240",
            hzv = Hzv.BUNDESWEIT_IKK,
            apk = ApkModus.HAUSARZT
    )
    @RuleRequirement({AQ, VQ, VVQ, VVVQ})
    public static boolean basisassessmentAb70Moeglich(RuleContext ctx, Patient patient) {
        // Because the billing quarter has no 03240 after this exit, the count below in effect
        // covers only the three earlier quarters.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03240"), ctx.billingQuartal)) return false;
        // Suggests 03240 when contract 0000 exists, fewer than two 03240 entries appear in the
        // four-quarter window, and age on the first 0000's date is above 69. Example: one entry
        // two quarters back gives count 1 < 2 and passes.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("03240"),
                        asList(ctx.billingQuartal,
                                ctx.quartalMinus1,
                                ctx.quartalMinus2,
                                ctx.quartalMinus3
                        )
                ) < 2 &&
                patient.getAlterAnTag(patient.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) > 69;
    }

    @Rule(
            name = "HzV IKK hausärztliches geriatrisches Basisassessment (03240) Patient jünger als 70 Jahre, es liegt eine spezifische geriatrische Diagnose vor",
            action = POTENTIAL,
            gnr = "03240",
            hzv = Hzv.BUNDESWEIT_IKK,
            apk = ApkModus.HAUSARZT
    )
    @RuleRequirement({AQ, VQ, VVQ, VVVQ})
    public static boolean basisassessmentMitGeriatrischerDiagnoseMoeglich(RuleContext ctx, Patient patient) {
        // Same early exit and count limit as basisassessmentAb70Moeglich, whose age condition (>
        // 69) is the complement of < 70 here, so for integer ages only one of the two age branches
        // can pass.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03240"), ctx.billingQuartal)) return false;
        // Below 70 a diagnosis is needed instead of the age: hasDiagnoseBeginntMit matches codes
        // by the listed prefixes, with "G" as its second argument, in the billing quarter only.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("03240"),
                        asList(ctx.billingQuartal,
                                ctx.quartalMinus1,
                                ctx.quartalMinus2,
                                ctx.quartalMinus3
                        )
                ) < 2 &&
                patient.getAlterAnTag(patient.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), 1L, ctx.billingQuartal).getDatum()) < 70 &&
                patient.hasDiagnoseBeginntMit("F00|F01|F02|G20.1|G20.2|G30",
                        "G",
                        ctx.billingQuartal
                );
    }

    @Rule(
            name = "HzV IKK Chronikerpauschale (0003) höchstens ein Mal im Behandlungsfall abrechenbar",
            action = ENTFERNEN,
            gnr = "0003",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean chronikerpauschaleMehrfach(RuleContext ctx, Patient patient) {
        // Two or more contract 0003 entries in the same quarter flag removal.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("0003"), ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "HzV IKK Chronikerpauschale (0003) ohne persönlichen Arzt-Patienten-Kontakt angesetzt",
            action = ENTFERNEN,
            gnr = "0003",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean chronikerpauschaleOhneApk(RuleContext ctx, Patient patient) {
        // getAPKCount below 1 means zero contacts of the kind selected by the true argument in the
        // billing quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0003"), ctx.billingQuartal) &&
                patient.getAPKCount(true, ctx.billingQuartal) < 1;
    }

    @Rule(
            name = "HzV IKK Chronikerpauschale (0003) höchstens vier Mal im Krankheitsfall abrechenbar",
            action = ENTFERNEN,
            gnr = "0003",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement({AQ, VQ, VVQ, VVVQ})
    public static boolean chronikerpauschaleImKrankheitsfallZuHaeufig(RuleContext ctx, Patient patient) {
        // Counts over the four quarters read here. Example: one 0003 in each of the four quarters
        // gives 4 and passes; the count exceeds 4 only if some quarter holds two entries.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0003"), ctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("0003"),
                        asList(ctx.billingQuartal,
                                ctx.quartalMinus1,
                                ctx.quartalMinus2,
                                ctx.quartalMinus3
                        )
                ) > 4;
    }

    /*
     * Default Vertragsregeln
     */

    @Rule(
            name = "HzV IKK Mitbesuch (01413) nur ein Mal am Behandlungstag abrechenbar",
            action = ENTFERNEN,
            gnr = "01413",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean mitbesuchMehrfachAmTag(RuleContext ctx, Patient patient, Date date) {

        // The count is limited to the given date within the billing quarter, so two 01413 entries
        // on different days do not flag, while two on one day do.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_IKK.gnr("01413"), ctx.billingQuartal, date) > 1;
    }

    @Rule(
            name = "HzV IKK Mitbesuch (01413) am Behandlungstag nicht neben der 01410 abrechenbar",
            action = ENTFERNEN,
            gnr = "01413",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean mitbesuchNebenBesuch(RuleContext ctx, Patient patient, Date date) {
        // Same-day pair check: contract 01413 and contract 01410 on the date passed in.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01413"), ctx.billingQuartal, date) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01410"), ctx.billingQuartal, date);
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U1 (01711) nur einmal bis 2. Lebenstag möglich",
            action = ENTFERNEN,
            gnr = "01711",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean u1Mehrfach(RuleContext ctx, Patient patient) {
        // Counts only within the billing quarter; U1 entries in different quarters are not
        // compared by this rule. The other U*Mehrfach rules below work the same way.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01711"), ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U1 (01711) nur bis 2. Lebenstag möglich",
            action = ENTFERNEN,
            gnr = "01711",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean u1AusserhalbZeitraum(RuleContext ctx, Patient patient, Date date) {
        // Flags when getAlterAnTag on the entry's date exceeds 2, so values up to 2 pass.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01711"), ctx.billingQuartal, date) &&
                patient.getAlterAnTag(date) > 2;
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U2 (01712) nur einmal zwischen 3. und 14. Lebenstag möglich",
            action = ENTFERNEN,
            gnr = "01712",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean u2Mehrfach(RuleContext ctx, Patient patient) {
        // More than one contract 01712 in the billing quarter flags.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01712"), ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U2 (01712) erst ab 3. Lebenstag und nur bis 14. Lebenstag möglich",
            action = ENTFERNEN,
            gnr = "01712",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean u2AusserhalbZeitraum(RuleContext ctx, Patient patient, Date date) {
        // Values 3 through 14 from getAlterAnTag(date) pass; anything outside flags.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01712"), ctx.billingQuartal, date) &&
                (patient.getAlterAnTag(date) < 3 || patient.getAlterAnTag(date) > 14);
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U3 (01713) nur einmal bis 8. Lebenswoche möglich",
            action = ENTFERNEN,
            gnr = "01713",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean u3Mehrfach(RuleContext ctx, Patient patient) {
        // More than one contract 01713 in the billing quarter flags.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01713"), ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U3 (01713) nur zwischen 3. und 8. Lebenswoche möglich",
            action = ENTFERNEN,
            gnr = "01713",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean u3AusserhalbZeitraum(RuleContext ctx, Patient patient, Date date) {
        // Values 15 through 49 pass; the same range u3Moeglich suggests.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01713"), ctx.billingQuartal, date) &&
                (patient.getAlterAnTag(date) < 15 || patient.getAlterAnTag(date) > 49);
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U4 (01714) nur einmal bis 4.5 Lebensmonat möglich",
            action = ENTFERNEN,
            gnr = "01714",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean u4Mehrfach(RuleContext ctx, Patient patient) {
        // More than one contract 01714 in the billing quarter flags.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01714"), ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U4 (01714) nur zwischen 2. und 4.5 Lebensmonat möglich",
            action = ENTFERNEN,
            gnr = "01714",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean u4AusserhalbZeitraum(RuleContext ctx, Patient patient, Date date) {
        // Values 30 through 136 from getAlterAnTag(date) pass.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01714"), ctx.billingQuartal, date) &&
                (patient.getAlterAnTag(date) < 30 || patient.getAlterAnTag(date) > 136);
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U5 (01715) nur einmal bis 8. Lebensmonat möglich",
            action = ENTFERNEN,
            gnr = "01715",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean u5Mehrfach(RuleContext ctx, Patient patient) {
        // More than one contract 01715 in the billing quarter flags.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01715"), ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U5 (01715) nur zwischen 5. und 8. Lebensmonat möglich",
            action = ENTFERNEN,
            gnr = "01715",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean u5AusserhalbZeitraum(RuleContext ctx, Patient patient, Date date) {
        // Values 120 through 241 from getAlterAnTag(date) pass.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01715"), ctx.billingQuartal, date) &&
                (patient.getAlterAnTag(date) < 120 || patient.getAlterAnTag(date) > 241);
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U6 (01716) nur einmal bis 14. Lebensmonat möglich",
            action = ENTFERNEN,
            gnr = "01716",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean u6Mehrfach(RuleContext ctx, Patient patient) {
        // More than one contract 01716 in the billing quarter flags.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01716"), ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U6 (01716) nur zwischen 9. und 14. Lebensmonat möglich",
            action = ENTFERNEN,
            gnr = "01716",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean u6AusserhalbZeitraum(RuleContext ctx, Patient patient, Date date) {
        // Values 241 through 420 pass.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01716"), ctx.billingQuartal, date) &&
                (patient.getAlterAnTag(date) < 241 || patient.getAlterAnTag(date) > 420);
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U7 (01717) nur einmal bis 27. Lebensmonat möglich",
            action = ENTFERNEN,
            gnr = "01717",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean u7Mehrfach(RuleContext ctx, Patient patient) {
        // More than one contract 01717 in the billing quarter flags.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01717"), ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U7 (01717) nur zwischen 20. und 27. Lebensmonat möglich",
            action = ENTFERNEN,
            gnr = "01717",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean u7AusserhalbZeitraum(RuleContext ctx, Patient patient, Date date) {
        // Values 571 through 810 pass.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01717"), ctx.billingQuartal, date) &&
                (patient.getAlterAnTag(date) < 571 || patient.getAlterAnTag(date) > 810);
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U7a (01723) nur einmal bis 38. Lebensmonat möglich",
            action = ENTFERNEN,
            gnr = "01723",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean u7aMehrfach(RuleContext ctx, Patient patient) {
        // More than one contract 01723 in the billing quarter flags.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01723"), ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U7a (01723) nur zwischen 34. und 36. Lebensmonat möglich",
            action = ENTFERNEN,
            gnr = "01723",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean u7aAusserhalbZeitraum(RuleContext ctx, Patient patient, Date date) {
        // Values 960 through 1141 from getAlterAnTag(date) pass.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01723"), ctx.billingQuartal, date) &&
                (patient.getAlterAnTag(date) < 960 || patient.getAlterAnTag(date) > 1141);
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U8 (01718) nur einmal bis 50. Lebensmonat möglich",
            action = ENTFERNEN,
            gnr = "01718",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean u8Mehrfach(RuleContext ctx, Patient patient) {
        // More than one contract 01718 in the billing quarter flags.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01718"), ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U8 (01718) nur zwischen 43. und 50. Lebensmonat möglich",
            action = ENTFERNEN,
            gnr = "01718",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean u8AusserhalbZeitraum(RuleContext ctx, Patient patient, Date date) {
        // Values 1260 through 1501 from getAlterAnTag(date) pass.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01718"), ctx.billingQuartal, date) &&
                (patient.getAlterAnTag(date) < 1260 || patient.getAlterAnTag(date) > 1501);
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U9 (01719) nur einmal bis 66. Lebensmonat möglich",
            action = ENTFERNEN,
            gnr = "01719",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean u9Mehrfach(RuleContext ctx, Patient patient) {
        // More than one contract 01719 in the billing quarter flags.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("01719"), ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "HzV IKK Kindervorsorgeuntersuchung U9 (01719) nur zwischen 58. und 66. Lebensmonat möglich",
            action = ENTFERNEN,
            gnr = "01719",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean u9AusserhalbZeitraum(RuleContext ctx, Patient patient, Date date) {
        // Values 1711 through 1980 pass.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01719"), ctx.billingQuartal, date) &&
                (patient.getAlterAnTag(date) < 1711 || patient.getAlterAnTag(date) > 1980);
    }

    /*
     * Classic Vertragsregeln
     */

    @Rule(
            name = "HzV IKK classic Modul Einsatz von arriba (3101) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ENTFERNEN,
            gnr = "3101",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean arribaMehrfach(RuleContext ctx, Patient patient) {
        // More than one contract 3101 entry in the billing quarter flags.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("3101"), ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "HzV IKK classic Modul Einsatz von arriba (3101) ist nur durch Betreuarzt abrechenbar",
            action = ENTFERNEN,
            gnr = "3101",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean arribaNurBetreuarzt(RuleContext ctx, Patient patient) {
        // Shares its shape with several later rules: the code flags when 0004 or 0005 is also in
        // the quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3101"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal);
    }

    @Rule(
            name = "HzV IKK classic Ambulante geriatrische Betreuung (3250) max. 1 Mal je Versichertenteilnahmejahr abrechenbar",
            action = ENTFERNEN,
            gnr = "3250",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement({AQ, VQ, VVQ, VVVQ})
    public static boolean geriatrischeBetreuungMehrfach(RuleContext ctx, Patient patient) {
        // The billing quarter is passed as a one-element list; the rule flags when 3250 is there
        // and also in any of the three earlier quarters, which gives a four-quarter window.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), asList(ctx.billingQuartal)) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3));
    }

    @Rule(
            name = "HzV IKK classic Ambulante geriatrische Betreuung (3250) 1 Mal je Versichertenteilnahmejahr möglich",
            action = POTENTIAL,
            gnr = "3250",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true
    )
    @RuleRequirement({AQ, VQ, VVQ, VVVQ})
    public static boolean geriatrischeBetreuungMoeglich(RuleContext ctx, Patient patient, Date date) {
        // Each condition must hold: contract 0000 on this exact date; no 0004 or 0005 in the
        // quarter; no 3250 in four quarters; 03240 somewhere in four quarters; 01410, 01413 or
        // 1417 in this or the previous quarter; age above 69 on the date; and a listed diagnosis
        // (true flag) in the billing quarter only. The diagnosis string is identical to the one in
        // geriatrischeBetreuungOhneDiagnose, so a change to the list has to be made in both.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal, date) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), asList(
                        ctx.billingQuartal,
                        ctx.quartalMinus1,
                        ctx.quartalMinus2,
                        ctx.quartalMinus3)) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03240"), asList(
                        ctx.billingQuartal,
                        ctx.quartalMinus1,
                        ctx.quartalMinus2,
                        ctx.quartalMinus3)) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01410|01413|1417"), asList(
                        ctx.billingQuartal,
                        ctx.quartalMinus1)) &&
                patient.getAlterAnTag(date) > 69 &&
                patient.hasDiagnose("A88.1|F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F03|F04|F05.0|F05.1|F05.8|F05.9|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F06.9|F07.0|F07.1|F07.2|F07.8|F07.9|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F10.9|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F20.9|F21|F22.0|F22.8|F22.9|F24|F25.0|F25.1|F25.2|F25.8|F25.9|G20.10|G20.11|G20.20|G20.21|G20.90|G20.91|G21.1|G21.2|G21.3|G21.4|G21.8|G21.9|G22|G23.2|G30.0|G30.1|G30.8|G30.9|G35.10|G35.11|G35.20|G35.21|G35.30|G35.31|G35.9|H81.0|H81.1|H81.2|H81.3|H81.4|H81.8|H81.9|H82|I25.20|I25.21|I25.22|I25.29|I25.5|I25.8|I25.9|I69.0|I69.1|I69.2|I69.3|I69.4|I69.8|R26.0|R26.1|R26.2|R26.3|R26.8|R29.6|R29.8|R42|R52.1|R52.2|R52.9|Z74.0|Z74.1|Z74.2|Z74.3|Z74.8|Z74.9",
                        true,
                        ctx.billingQuartal
                );
    }

    @Rule(
            name = "HzV IKK classic Ambulante geriatrische Betreuung (3250) ist nur durch Betreuarzt abrechenbar",
            action = ENTFERNEN,
            gnr = "3250",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean geriatrischeBetreuungNurBetreuarzt(RuleContext ctx, Patient patient) {
        // Flags 3250 when 0004 or 0005 is in the quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal);
    }

    @Rule(
            name = "HzV IKK classic Ambulante geriatrische Betreuung (3250) ohne entsprechende GOP nicht abrechenbar",
            action = ENTFERNEN,
            gnr = "3250",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement({AQ, VQ, VVQ, VVVQ})
    public static boolean geriatrischeBetreuungOhneGop(RuleContext ctx, Patient patient) {
        // Flags only when both prerequisites are missing. Example: 03240 three quarters back with
        // no visit code still passes, and so does a visit code with no 03240.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("01410|01413|1417"), asList(
                        ctx.billingQuartal,
                        ctx.quartalMinus1)) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03240"), asList(
                        ctx.billingQuartal,
                        ctx.quartalMinus1,
                        ctx.quartalMinus2,
                        ctx.quartalMinus3));
    }

    @Rule(
            name = "HzV IKK classic Ambulante geriatrische Betreuung (3250) erst ab dem 70. LJ abrechenbar",
            action = ENTFERNEN,
            gnr = "3250",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean geriatrischeBetreuungZuJung(RuleContext ctx, Patient patient, Date date) {
        // Checks age on the day of the 3250 entry; values below 70 flag.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), ctx.billingQuartal, date) &&
                patient.getAlterAnTag(date) < 70;
    }

    @Rule(
            name = "HzV IKK classic Ambulante geriatrische Betreuung (3250) nur mit entsprechenden Diagnosen abrechenbar",
            action = UEBERPRUEFEN,
            gnr = "3250",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement({AQ, VQ, VVQ, VVVQ})
    public static boolean geriatrischeBetreuungOhneDiagnose(RuleContext ctx, Patient patient) {
        // Searches the diagnosis list across all four quarters, while
        // geriatrischeBetreuungMoeglich requires the diagnosis in the billing quarter, so an older
        // diagnosis satisfies this check but not the suggestion.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), ctx.billingQuartal) &&
                !patient.hasDiagnose("A88.1|F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F03|F04|F05.0|F05.1|F05.8|F05.9|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F06.9|F07.0|F07.1|F07.2|F07.8|F07.9|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F10.9|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F20.9|F21|F22.0|F22.8|F22.9|F24|F25.0|F25.1|F25.2|F25.8|F25.9|G20.10|G20.11|G20.20|G20.21|G20.90|G20.91|G21.1|G21.2|G21.3|G21.4|G21.8|G21.9|G22|G23.2|G30.0|G30.1|G30.8|G30.9|G35.10|G35.11|G35.20|G35.21|G35.30|G35.31|G35.9|H81.0|H81.1|H81.2|H81.3|H81.4|H81.8|H81.9|H82|I25.20|I25.21|I25.22|I25.29|I25.5|I25.8|I25.9|I69.0|I69.1|I69.2|I69.3|I69.4|I69.8|R26.0|R26.1|R26.2|R26.3|R26.8|R29.6|R29.8|R42|R52.1|R52.2|R52.9|Z74.0|Z74.1|Z74.2|Z74.3|Z74.8|Z74.9",
                        true,
                        asList(ctx.billingQuartal,
                                ctx.quartalMinus1,
                                ctx.quartalMinus2,
                                ctx.quartalMinus3));
    }

    @Rule(
            name = "HzV IKK classic Telefon-/Videofallkonferenz (3251) ist nur durch Betreuarzt abrechenbar",
            action = ENTFERNEN,
            gnr = "3251",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean fallkonferenzNurBetreuarzt(RuleContext ctx, Patient patient) {
        // Flags 3251 when 0004 or 0005 is in the quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3251"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal);
    }

    @Rule(
            name = "HzV IKK classic Telefon-/Videofallkonferenz (3251) erst ab dem 70. LJ abrechenbar",
            action = ENTFERNEN,
            gnr = "3251",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean fallkonferenzZuJung(RuleContext ctx, Patient patient, Date date) {
        // Checks age on the day of the 3251 entry; values below 70 flag.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3251"), ctx.billingQuartal, date) &&
                patient.getAlterAnTag(date) < 70;
    }

    @Rule(
            name = "HzV IKK classic Telefon-/Videofallkonferenz (3251) ohne GOP 3250 nicht abrechenbar",
            action = ENTFERNEN,
            gnr = "3251",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement({AQ, VQ, VVQ, VVVQ})
    public static boolean fallkonferenzOhneGeriatrischeBetreuung(RuleContext ctx, Patient patient) {
        // A 3250 in any of the four quarters is enough to keep a current 3251.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3251"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("3250"), asList(
                        ctx.billingQuartal,
                        ctx.quartalMinus1,
                        ctx.quartalMinus2,
                        ctx.quartalMinus3));
    }

    @Rule(
            name = "HzV IKK classic Telefon-/Videofallkonferenz (3251) max. 12 Mal im Behandlungsfall abrechenbar",
            action = ENTFERNEN,
            gnr = "3251",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement({AQ})
    public static boolean fallkonferenzZuHaeufig(RuleContext ctx, Patient patient) {
        // Counts 3251 as a plain code string in the billing quarter; 13 entries flag, 12 do not.
        return patient.getLeistungCount("3251", ctx.billingQuartal) > 12;
    }

    @Rule(
            name = "HzV IKK classic Telefon-/Videofallkonferenz (3251) bis zu 12 Mal im Behandlungsfall möglich",
            action = POTENTIAL,
            gnr = "3251",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement({AQ, VQ, VVQ, VVVQ})
    public static boolean fallkonferenzMoeglich(RuleContext ctx, Patient patient) {
        // Every code in this rule is passed in plain form, without Hzv.BUNDESWEIT_IKK.gnr. The
        // count limit < 12 pairs with > 12 in fallkonferenzZuHaeufig: at exactly 12 entries
        // neither rule fires.
        return patient.hasLeistung("0000", ctx.billingQuartal) &&
                !patient.hasLeistung("0004|0005", ctx.billingQuartal) &&
                patient.hasLeistung("3250", asList(
                        ctx.billingQuartal,
                        ctx.quartalMinus1,
                        ctx.quartalMinus2,
                        ctx.quartalMinus3)) &&
                patient.getLeistungCount("3251", ctx.billingQuartal) < 12;
    }

    @Rule(
            name = "HzV IKK classic COPD-Screening (03330A) ist nur durch Betreuarzt abrechenbar",
            action = ENTFERNEN,
            gnr = "03330A",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean copdScreeningNurBetreuarzt(RuleContext ctx, Patient patient) {
        // Flags 03330A when 0004 or 0005 is in the quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330A"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal);
    }

    @Rule(
            name = "HzV IKK classic COPD-Screening (03330A) benötigt im Behandlungsfall einen Arzt-Patienten-Kontakt",
            action = UEBERPRUEFEN,
            gnr = "03330A",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean copdScreeningOhneApk(RuleContext ctx, Patient patient) {
        // Flags 03330A when the quarter has no contract 0000.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330A"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal);
    }

    @Rule(
            name = "HzV IKK classic COPD-Screening (03330A) max. 1 Mal im Kalenderjahr abrechenbar",
            action = ENTFERNEN,
            gnr = "03330A",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(BIS_JAHRESANFANG)
    public static boolean copdScreeningZuHaeufig(RuleContext ctx, Patient patient) {
        // Flags when 03330A is in the billing quarter and hasLeistung also finds it in the range
        // from Quartal.getBisJahresanfang.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330A"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330A"), Quartal.getBisJahresanfang(ctx.billingQuartal));
    }

    @Rule(
            name = "HzV IKK classic COPD-Screening (03330A) erst ab dem 35. LJ abrechenbar",
            action = ENTFERNEN,
            gnr = "03330A",
            hzv = Hzv.BUNDESWEIT_IKK,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean copdScreeningZuJung(RuleContext ctx, Patient patient, Date date) {
        // Checks age on the day of the 03330A entry; values below 35 flag.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330A"), ctx.billingQuartal, date) &&
                patient.getAlterAnTag(date) < 35;
    }

    @Rule(
            name = "HzV IKK classic COPD-Screening (03330A) nur ohne bisher bekannte COPD-Diagnose abrechenbar",
            action = ENTFERNEN,
            gnr = "03330A",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(BIS_VORVORJAHR)
    public static boolean copdScreeningMitCopdDiagnose(RuleContext ctx, Patient patient) {
        // The COPD diagnoses (true flag) are searched across the getBisVorvorjahr range, so a
        // matching diagnosis in any quarter of that range flags the screening.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330A"), ctx.billingQuartal) &&
                patient.hasDiagnose("J44.19|J44.89|J44.99", true, Quartal.getBisVorvorjahr(ctx.billingQuartal));
    }

    @Rule(
            name = "HzV IKK classic COPD Weiterbehandlung (03330B) ist nur durch Betreuarzt abrechenbar",
            action = ENTFERNEN,
            gnr = "03330B",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean copdWeiterbehandlungNurBetreuarzt(RuleContext ctx, Patient patient) {
        // Flags 03330B when 0004 or 0005 is in the quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330B"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal);
    }

    @Rule(
            name = "HzV IKK classic COPD Weiterbehandlung (03330B) benötigt im Behandlungsfall einen Arzt-Patienten-Kontakt",
            action = UEBERPRUEFEN,
            gnr = "03330B",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean copdWeiterbehandlungOhneApk(RuleContext ctx, Patient patient) {
        // Flags 03330B when the quarter has no contract 0000.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330B"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal);
    }

    @Rule(
            name = "HzV IKK classic COPD Weiterbehandlung (03330B) 1 Mal im Behandlungsfall abrechenbar",
            action = ENTFERNEN,
            gnr = "03330B",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean copdWeiterbehandlungMehrfach(RuleContext ctx, Patient patient) {
        // Two or more contract 03330B entries in the quarter flag.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("03330B"), ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "HzV IKK classic COPD Weiterbehandlung (03330B) nur mit gesicherter COPD-Diagnose abrechenbar",
            action = UEBERPRUEFEN,
            gnr = "03330B",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean copdWeiterbehandlungOhneDiagnose(RuleContext ctx, Patient patient) {
        // This J44 list is the same string used in copdWeiterbehandlungMoeglich; it is checked
        // only in the billing quarter with the true flag.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330B"), ctx.billingQuartal) &&
                !patient.hasDiagnose("J44.00|J44.01|J44.02|J44.10|J44.11|J44.12|J44.80|J44.81|J44.82|J44.90|J44.91|J44.92",
                        true,
                        ctx.billingQuartal
                );
    }

    @Rule(
            name = "HzV IKK classic COPD Weiterbehandlung (03330B) 1 Mal pro Quartal möglich",
            action = POTENTIAL,
            gnr = "03330B",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean copdWeiterbehandlungMoeglich(RuleContext ctx, Patient patient) {
        // Suggests 03330B under the same conditions copdWeiterbehandlungOhneDiagnose and
        // copdWeiterbehandlungMehrfach check, and the final absence check keeps it from firing
        // once 03330B exists.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal) &&
                patient.hasDiagnose("J44.00|J44.01|J44.02|J44.10|J44.11|J44.12|J44.80|J44.81|J44.82|J44.90|J44.91|J44.92",
                        true,
                        ctx.billingQuartal
                ) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("03330B"), ctx.billingQuartal);
    }

    @Rule(
            name = "HzV IKK classic Besuch durch VERAH (1417) wird nur dem Betreuarzt vergütet",
            action = ENTFERNEN,
            gnr = "1417",
            hzv = Hzv.BUNDESWEIT_IKK
    )
    @RuleRequirement(AQ)
    public static boolean verahBesuchNurBetreuarzt(RuleContext ctx, Patient patient) {
        // Flags 1417 when 0004 or 0005 is in the quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("1417"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), ctx.billingQuartal);
    }

    /*
    Allgemeine Regeln
     */
    /*
    01480 Beratung über Organ- und Gewebespenden
      § 2 Transplantationsgesetz

     */
    @Rule(
            name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich",
            action = POTENTIAL,
            gnr = "01480"
    )
    @RuleRequirement(BIS_VORJAHR)
    public static boolean organspendeBeratungMoeglich(RuleContext ctx, Patient patient, Action action) {
        // HZV Patienten ausschliessen
        if (ctx.isHzvPatientInBillingQuartal(patient)) return false;

        // Without a contract 0000 the method returns false before the action is touched.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), ctx.billingQuartal))
            return false;
        // Attaches an APK built from the first contract 0000 entry to the passed Action before the
        // remaining checks run, so the action carries this APK even when the method then returns
        // false.
        action.setAPK(new APK(patient.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), 1L, ctx.billingQuartal)));
        // A plain 01480 anywhere in the getBisVorjahr range blocks the suggestion. Age is taken at
        // new Date(), the time the rule runs, and must be above 13.
        return !patient.hasLeistung("01480", Quartal.getBisVorjahr(ctx.billingQuartal)) &&
                patient.getAlterAnTag(new Date()) > 13;
    }

}
