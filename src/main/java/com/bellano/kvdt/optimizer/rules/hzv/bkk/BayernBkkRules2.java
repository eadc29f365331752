/*
 * Checks a patient's quarterly billing against the Bavarian HzV contract for a group of BKK
 * insurers, identified by the Hzv.BAYERN_BKK constant. Two prerequisites limit the checks to the
 * Bavarian KV and to enrolled patients of the listed insurers. Every method is static and
 * stateless. Each rule reads the billing quarter from the RuleContext and queries the Patient's
 * services and diagnoses, then returns true, or for one rule a code string, when its finding
 * applies. The @Rule annotation gives the finding's name, its action, the target code and, with
 * daily set, a per-date variant. @RuleRequirement names the quarters of history a rule reads, so
 * widening a lookback also means widening that list.
 */
package com.bellano.kvdt.optimizer.rules.hzv.bkk;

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
 * The class carries no instance state, so no rule depends on another having run first. The only
 * side effect in the class is the APK attached in organspendeBeratungPossible.
 */
@Rules(RuleCategory.HZV)
public class BayernBkkRules2 {

    /**
     * Insurer IKs joined by "|" into one string for patient.hasIk in the enrollment prerequisite.
     * A further insurer is added by appending "|" and its IK, with no spaces around the separator.
     */
    private static final String bkkInsuranceIks =
            "102020985" + "|" + "108023388" + "|" + "108036098" + "|" + "108036123";
    /**
     * Diagnosis code prefixes for the psychosomatic rules. Entries differ in length, for example
     * "F6" and "F34.1". psychosomatikWithoutDiagnose passes this string to hasDiagnose with the
     * flag true, while psychosomatikDiagnoseWithoutGnr passes it to hasDiagnoseBeginntMit with
     * "G", so an edit here changes both rules.
     */
    private static final String psychosomaticDiagnoses = "F32|F33|F34.1|F40|F41|F42|F45|F44|F43|F50|F51|F52|F6|F90|F91|F92|F93|F94|F95|F96|F97|F98";

    /************************************************************/
    // Prerequisites
    /************************************************************/

    @RulePrerequisite
    public static boolean isKvBayern(RuleContext context) {
        // Limits every rule in the class to contexts whose KV is Bavaria.
        return context.isKv("Bayern");
    }

    /**
     * All three conditions must hold. The IK match comes first, so a patient of any other insurer
     * is rejected before the enrollment lookups run.
     */
    @RulePrerequisite
    public static boolean isBoschBkkHzvPatient(RuleContext context, Patient patient) {
        return patient.hasIk(bkkInsuranceIks) &&
               context.isHzvPatient(patient) &&
               patient.hasHzvVertrag(Hzv.BAYERN_BKK);
    }


    /***** Bosch BKK  - Grundpauschale Vertreterpauschale Zielauftragspauschale Pflegepauschale ****/
    /************************************************************/
    // b) Grundpauschale
    /************************************************************/

    //Grundpauschale innerhalb eines Betreuungsfalls nur 1 Mal im Quartal abrechenbar
    @Rule(name = "HzV Bosch BKK kontaktabhängige Grundpauschale (0000) öfter als 1 Mal im Quartal abgerechnet",
            action = ActionType.ENTFERNEN,
            gnr = "0000",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean grundpauschaleMoreThanOnce(RuleContext context, Patient patient) {
        // The count covers the whole billing quarter and the threshold is strictly greater than
        // one: one 0000 passes, and a second one makes the rule fire.
        return patient.getLeistungCount(Hzv.BAYERN_BKK.gnr("0000"), context.billingQuartal) > 1;
    }

    //Grundpauschale nicht vom Vertreter abrechenbar
    @Rule(name = "HzV Bosch BKK kontaktabhängige Grundpauschale (0000) kann nur von Betreuungsarzt abgerechnet werden",
            action = ActionType.ENTFERNEN,
            gnr = "0000",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean grundpauschaleByVertreter(RuleContext context, Patient patient) {
        // A VP or ZP entry anywhere in the quarter counts as a deputy billing, not only one on the
        // same day. For example, 0000 on one date and VP weeks later still returns true. The
        // "ZP|VP" string is a set of alternative codes, a form used throughout the file.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0000"), context.billingQuartal) &&
               patient.hasLeistung(Hzv.BAYERN_BKK.gnr("ZP|VP"), context.billingQuartal);
    }


    /************************************************************/
    // c) Pauschalen
    /************************************************************/

    //Chronikerpauschale nur mit den definierten Diagnosen abrechnabar
    @Rule(name = "HzV Bosch BKK Chronikerpauschale (BBP)  angesetzt ohne gesicherte, endstellig codierte Diagnose",
            action = ActionType.UEBERPRUEFEN,
            gnr = "BBP",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean chronikerpauschaleWithoutDiagnose(RuleContext context, Patient patient) {
        // Fires when BBP is billed but no code from the contract's chronic code set in
        // ChronicCodeSets is found with the flag true in the quarter. Its BBP condition is the
        // inverse of the one in chronikerpauschaleMissing, so the two rules never fire together.
        return  patient.hasLeistung(Hzv.BAYERN_BKK.gnr("BBP"), context.billingQuartal ) &&
                !patient.hasDiagnose(ChronicCodeSets.joinBayernBoschBkkChronicCodes(), true, context.billingQuartal);
    }

    //Chronikerpauschale nur ansetzbar wenn gesicherte Diagnose, Bosch BKK angekreuzt und Chronikerpositionsnummer fehlt
    @Rule(name = "HzV Bosch BKK Chronikerpauschale (BBP) ansetzbar",
            action = ActionType.NACHTRAGEN,
            gnr = "BBP",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean chronikerpauschaleMissing(RuleContext context, Patient patient) {
        // When 0004 is billed in the quarter, the method stops before any other lookup and never
        // suggests BBP. palliativzuschlagMissing and impfstatusPossible begin with the same early
        // exit.
        if(patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0004"),  context.billingQuartal)){
            return false;
        }
        // The suggestion needs three things together: no BBP yet, a 0000 that shows the patient
        // was seen, and a chronic diagnosis found by the same lookup as in
        // chronikerpauschaleWithoutDiagnose.
        return  !patient.hasLeistung(Hzv.BAYERN_BKK.gnr("BBP"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0000"), context.billingQuartal) &&
                patient.hasDiagnose(ChronicCodeSets.joinBayernBoschBkkChronicCodes(), true, context.billingQuartal);
    }


    //Chronikerpauschale nur vom Betreuer abrechenbar - Verdacht auf Kodierfehler
    @Rule(name = "HzV Bosch BKK Chronikerpauschale (BBP) kann nur vom Betreuungsarzt abgerechnet werden",
            action = ActionType.ENTFERNEN,
            gnr = "BBP",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean chronikerpauschaleByVertreter(RuleContext context, Patient patient) {
        // Same deputy test as for 0000. Any VP or ZP in the quarter makes a billed BBP removable.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("BBP"), context.billingQuartal) &&
               patient.hasLeistung(Hzv.BAYERN_BKK.gnr("ZP|VP"), context.billingQuartal);
    }

    //Chronikerpauschale nur 1 Mal im Quartal abrechenbar
    @Rule(name = "HzV Bosch BKK Chronikerpauschale (BBP) öfter als 1 Mal im Quartal abgerechnet",
            action = ActionType.ENTFERNEN,
            gnr = "BBP",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean chronikerpauschaleMoreThanOnce(RuleContext context, Patient patient) {
        // A strict greater-than, so exactly one BBP per quarter is allowed.
        return patient.getLeistungCount(Hzv.BAYERN_BKK.gnr("BBP"), context.billingQuartal) > 1;
    }

    //Chronikerpauschale nicht neben Palliativzuschlag abrechenbar
    @Rule(name = "HzV Bosch BKK Chronikerpauschale (BBP) und Zuschlag für hausärztliche Betreuung von Palliativpatienten (0001Z) nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "BBP",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean chronikerpauschaleWithPalliativzuschlag(RuleContext context, Patient patient) {
        // Both codes are looked up over the whole quarter. The BBP is flagged for removal even if
        // the two entries fall on different days.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("BBP"), context.billingQuartal) &&
               patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0001Z"), context.billingQuartal);
    }


    /************************************************************/
    // d) kontaktabhängige Vertreterpauschale
    /************************************************************/

     //kontaktabhängige Vertreterpauschale nur 1 Mal im Quartal
     @Rule(name = "HzV Bosch BKK kontaktabhängige Vertreterpauschale (VP) nicht öfter als 1 Mal im Quartal abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "VP",
            hzv = Hzv.BAYERN_BKK
     )
     @RuleRequirement(Quartale.AQ)
     public static boolean vertreterpauschaleMoreThanOnce(RuleContext context, Patient patient) {
         // A second VP in the same quarter triggers removal. The day of each entry plays no part.
         return patient.getLeistungCount(Hzv.BAYERN_BKK.gnr("VP"), context.billingQuartal) > 1;
     }

    //Vertreterpauschale und Zielauftragspauschale nicht am selben Tag
    @Rule(name = "HzV Bosch BKK kontaktabhängige Vertreterpauschale (VP) nicht neben Zielauftragspauschale (ZP) am selben Tag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "ZP",
            hzv = Hzv.BAYERN_BKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean vertreterpauschaleWithZielauftragSameDay(RuleContext context, Patient patient, Date date) {
        // Because the rule is daily, both lookups take the same date. VP on one day and ZP on
        // another therefore returns false, and only a same-day pair flags the ZP.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("VP"), context.billingQuartal, date) &&
               patient.hasLeistung(Hzv.BAYERN_BKK.gnr("ZP"), context.billingQuartal, date);
    }

    //Vertreterpauschale nicht neben Grundpauschale (BAG/MVZ)
    @Rule(name = "HzV Bosch BKK kontaktabhängige Vertreterpauschale (VP) nicht innerhalb einer BAG/MVZ abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "VP",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean vertreterpauschaleWithinBag(RuleContext context, Patient patient) {
        // Any 0000 next to a VP in the quarter flags the VP. The code does not look at practice
        // structure directly: the co-occurrence of the two codes stands in for that condition.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("VP"), context.billingQuartal) &&
               patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0000"), context.billingQuartal);
    }

    /************************************************************/
    // e) kontaktabhängige Zielauftragspauschale
    /************************************************************/

    @Rule(name = "HzV Bosch BKK Zielauftragspauschale (ZP) nicht neben {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "03321|33012|33042|35100|35110|35110B|35110C",
            hzv = Hzv.BAYERN_BKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean zielauftragspauschaleWithGnrSameDay(RuleContext context, Patient patient, String gnr, Date date) {
        // gnr is one of the codes listed in the annotation and is looked up under the contract's
        // codes on the same date as the ZP. A ZP on a day with, say, 33042 returns true, while the
        // same pair on different days does not.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("ZP"), context.billingQuartal, date) &&
               patient.hasLeistung(Hzv.BAYERN_BKK.gnr(gnr), context.billingQuartal, date);
    }

    //Zielauftragspauschale nicht neben Grundpauschale (BAG/MVZ)
    @Rule(name = "HzV Bosch BKK Zielauftragspauschale (ZP) nicht innerhalb einer BAG/MVZ abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "ZP",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean zielauftragspauschaleWithinBag(RuleContext context, Patient patient) {
        // Mirrors vertreterpauschaleWithinBag for ZP: a quarter holding both ZP and 0000 flags the
        // ZP.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("ZP"), context.billingQuartal) &&
               patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0000"), context.billingQuartal);
    }


    /************************************************************/
    // h) Pauschale bei Pflegeheimbesuchen
    /************************************************************/

    //kontaktabhängige Pflegeheimpauschale nur durch Betreuer abrechenbar - Verdacht auf Kodierfehler
    @Rule(name = "HzV Bosch BKK Pflegeheimpauschale (0008) ist nur durch den Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0008",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean pflegeheimpauschaleByVertreter(RuleContext context, Patient patient) {
        // Uses the same VP or ZP test as the other deputy rules, whatever the date.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0008"), context.billingQuartal) &&
               patient.hasLeistung(Hzv.BAYERN_BKK.gnr("ZP|VP"), context.billingQuartal);
    }

    //kontaktabhängige Pflegeheimpauschale nur 1 Mal im Quartal abrechenbar
    @Rule(name = "HzV Bosch BKK Pflegeheimpauschale (0008) ist nur ein Mal im Quartal abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0008",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean pflegeheimpauschaleMoreThanOnce(RuleContext context, Patient patient) {
        // A strict greater-than, so the second 0008 in a quarter is the first one reported.
        return patient.getLeistungCount(Hzv.BAYERN_BKK.gnr("0008"), context.billingQuartal) > 1;
    }

    //kontaktabhängige Pflegeheimpauschale nur neben Grundpauschale abrechenbar
    @Rule(name = "HzV Bosch BKK Pflegeheimpauschale (0008) ist nur als Zuschlag zur Grundpauschale (0000) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0008",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean pflegeheimpauschaleWithoutGrundpauschale(RuleContext context, Patient patient) {
        // 0008 is only valid alongside a 0000 in the same quarter, so 0008 with no 0000 at all is
        // flagged.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0008"), context.billingQuartal) &&
              !patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0000"), context.billingQuartal);
    }

    //Pflegeheimpauschale nur nachtragbar wenn Patient im Vorgängerquartal eine Pflegeheimpauschale erhalten hat.
    @Rule(name = "HzV Bosch BKK Zuschlag Pflegeheimpauschale (0008) eventuell möglich, da der Patient im Vorquartal diese Pauschale erhalten hat",
            action = ActionType.NACHTRAGEN,
            gnr = "0008",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean pflegeheimpauschaleFromPreviousQuartal(RuleContext context, Patient patient) {
        // This needs the quarter's own data plus the two before it, which is why VQ and VVQ are
        // required. For example, with 0000 but no 0008 now, and 0008 only two quarters back, the
        // rule still suggests 0008. An 0008 already billed now stops the suggestion.
        return !patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0008"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0000"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0008"), Arrays.asList(context.quartalMinus1, context.quartalMinus2));
    }


    /************************************************************/
    // i) Zuschlag für die hausärztliche Betreuung von Palliativpatienten
    /************************************************************/

    @Rule(name = "HzV Bosch BKK Zuschlag für die hausärztliche Betreuung von Palliativpatienten (0001Z) ohne gesicherte Leitdiagnose Palliativbehandlung Z51.5",
            action = ActionType.UEBERPRUEFEN,
            gnr = "0001Z",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativzuschlagWithoutDiagnose(RuleContext context, Patient patient) {
        // Fires when 0001Z is billed but Z51.5 is not found through hasDiagnose with the flag true
        // in the billing quarter.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0001Z"),  context.billingQuartal ) &&
               !patient.hasDiagnose("Z51.5", true, context.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK gesicherte Leitdiagnose Palliativbehandlung Z51.5 bei einem hausärztlich betreuten Patienten vorhanden, ohne Zuschlag für die hausärztliche Betreuung von Palliativpatienten (0001Z)",
            action = ActionType.NACHTRAGEN,
            gnr = "0001Z",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativzuschlagMissing(RuleContext context, Patient patient) {
        // Same 0004 early exit as chronikerpauschaleMissing: with 0004 billed, no 0001Z is
        // suggested.
        if(patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0004"),  context.billingQuartal)){
            return false;
        }
        // Suggests 0001Z only when it is absent, Z51.5 is present with the flag true, and a 0000
        // shows a visit. It is the inverse of palliativzuschlagWithoutDiagnose in the 0001Z
        // condition, so the two never fire together.
        return !patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0001Z"),  context.billingQuartal ) &&
               patient.hasDiagnose("Z51.5", true, context.billingQuartal) &&
               patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0000"), context.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK kontaktabhängige Vertreterpauschale (VP) nicht neben Zuschlag für die hausärztliche Betreuung von Palliativpatienten (0001Z) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "VP",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean vertreterpauschaleWithPalliativzuschlag(RuleContext context, Patient patient) {
        // Any VP next to a 0001Z in the quarter is flagged for removal, regardless of dates.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0001Z"),  context.billingQuartal ) &&
               patient.hasLeistung(Hzv.BAYERN_BKK.gnr("VP"), context.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK Zielauftragspauschale (ZP) nicht neben Zuschlag für die hausärztliche Betreuung von Palliativpatienten (0001Z) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "ZP",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean zielauftragspauschaleWithPalliativzuschlag(RuleContext context, Patient patient) {
        // Same as the VP rule above, but for ZP.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0001Z"),  context.billingQuartal ) &&
               patient.hasLeistung(Hzv.BAYERN_BKK.gnr("ZP"), context.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK Zuschlag für die hausärztliche Betreuung von Palliativpatienten (0001Z) öfter als 1 Mal im Quartal abgerechnet",
            action = ActionType.ENTFERNEN,
            gnr = "0001Z",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativzuschlagMoreThanOnce(RuleContext context, Patient patient) {
        // A second 0001Z in the quarter triggers removal.
        return patient.getLeistungCount(Hzv.BAYERN_BKK.gnr("0001Z"), context.billingQuartal) > 1;
    }


    /************************************************************/
    // j) Patient ohne Hzv-Vertrag oder ohne Betreuungsarzt
    /************************************************************/

    @Rule(name = "HzV Bosch BKK für Patienten welche mit der Pseudoziffer 88192 gekennzeichnet wurden HzV-Schein anlegen und Pauschale ansetzen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "0000|VP",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String hzvScheinForMarkedPatient(RuleContext context, Patient patient) {
        // The return value is a String: null means no finding, and a non-null value names the code
        // to suggest. A finding needs neither 0000 nor VP under the contract, together with the
        // raw marker 88192, which is looked up without Hzv.BAYERN_BKK.gnr, so it is the entry on
        // the non-contract side.
        if(!patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0000|VP"),  context.billingQuartal ) &&
           patient.hasLeistung("88192",  context.billingQuartal)){
            // The previous two quarters decide which code to suggest, which is why VQ and VVQ are
            // required. A VP in either of them leads to "VP". Otherwise, including a patient with
            // no history at all, the result is "0000".
            if(patient.hasLeistung(Hzv.BAYERN_BKK.gnr("VP"), Arrays.asList(context.quartalMinus1, context.quartalMinus2))) {
                return "VP";
            } else {
                return "0000";
            }
        }
        // No marker, or a pauschale already billed under the contract, means no finding.
        return null;
    }


    /************************************************************/
    // k) Abrechnungsausschlüsse bei Ziffern ohne Pauschalen
    /************************************************************/

    @Rule(name = "HzV Bosch BKK die Kennzeichnungsziffer (88192) ist nur im KV-Schein abzurechnen, nicht im HzV-Schein",
            action = ActionType.ENTFERNEN,
            gnr = "88192"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean kennzeichnungszifferInHzvSchein(RuleContext context, Patient patient) {
        // Unlike most rules here, the annotation has no hzv attribute. The method flags 88192
        // whenever it appears under the contract's codes in the quarter; the raw 88192 used by
        // other rules is not looked at.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("88192"), context.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK die lebenslangen Arztnummern im HzV-Schein und im KV-Schein sollten der gleiche Betreuungsarzt sein",
            action = ActionType.UEBERPRUEFEN,
            gnr = "0000",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean differentLanrInHzvAndKvSchein(RuleContext context, Patient patient) {
        // The LANR comparison runs only when both entries exist, because getLeistung is called
        // only inside this branch.
        if(patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0000"),  context.billingQuartal ) &&
           patient.hasLeistung("88192",  context.billingQuartal)) {
            // Compares the LANR of the entry fetched with index 1 for the contract's 0000 against
            // the one for the raw 88192. With several entries, only those two are compared.
            return !patient.getLeistung(Hzv.BAYERN_BKK.gnr("0000"), 1, context.billingQuartal).getLanr().equals(
                   patient.getLeistung("88192", 1, context.billingQuartal).getLanr());
        }
        // Without both entries there is nothing to compare, so the rule stays silent.
        return false;
    }

    @Rule(name = "HzV Bosch BKK eine Doppelabrechnung von Betreuungspauschale (0000, VP, ZP) im HzV-Schein und der " +
                 "Versichertenpauschale (0300x) im KV-Schein ist ausgeschlossen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "0300*"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean doubleBillingWithVersichertenpauschale(RuleContext context, Patient patient) {
        // Exception first: a code beginning with 03008 or 04008 together with one beginning with
        // 88196 suppresses the finding entirely, whatever else is billed.
        if(patient.hasLeistungBeginntMit("03008|04008",  context.billingQuartal ) &&
           patient.hasLeistungBeginntMit("88196",  context.billingQuartal)) {
            // This early false takes priority even when 0000, VP or ZP and a 0300 code are all
            // present.
            return false;
        } else {
            // Otherwise the rule flags any quarter that has a contract pauschale (0000, VP or ZP)
            // and any code starting with "0300". The prefix match catches every 0300x variant.
            return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0000|VP|ZP"),  context.billingQuartal ) &&
                    patient.hasLeistungBeginntMit("0300",  context.billingQuartal);
        }
    }


    /**
     * This rule and gnrBilledViaKv share the same list of codes. This one looks the code up under
     * the contract's codes; the other looks up the raw code.
     */
    @Rule(name = "HzV Bosch BKK {gnr} ist bei HzV eingeschriebenen Patienten nicht zu Lasten der HzV-Abrechnung abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "32880|32881|32882|32030|32025|32031|32042|32035|32036|32037|32038|32039|32045|32026|32027|32128",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean gnrBilledViaHzv(RuleContext context, Patient patient, String gnr) {
        // Both lookups cover the whole quarter. The 0000 serves as the sign that the patient is
        // billed under the contract at all.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0000"), context.billingQuartal) &&
               patient.hasLeistung(Hzv.BAYERN_BKK.gnr(gnr), context.billingQuartal);
    }

    /**
     * The annotation has no hzv attribute, because the removal targets the non-contract entry.
     */
    @Rule(name = "HzV Bosch BKK {gnr} ist bei HzV eingeschriebenen Patienten nicht zu Lasten der KV-Abrechnung abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "32880|32881|32882|32030|32025|32031|32042|32035|32036|32037|32038|32039|32045|32026|32027|32128"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean gnrBilledViaKv(RuleContext context, Patient patient, String gnr) {
        // The raw gnr is passed without Hzv.BAYERN_BKK.gnr, so only entries outside the contract's
        // codes are matched.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0000"), context.billingQuartal) &&
               patient.hasLeistung(gnr, context.billingQuartal);
    }


    /**
     * OP preparation codes are covered by the 0000, so they are flagged on either side of billing.
     */
    @Rule(name = "HzV Bosch BKK OP-Vorbereitungsziffern ({gnr}) sind in der Grundpauschale (0000) vorhanden " +
                 "und damit nicht zu Lasten der Kasse abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "31010|31011|31012|31013"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean opVorbereitungWithGrundpauschale(RuleContext context, Patient patient, String gnr) {
        // The parentheses matter: 0000 must be present, and then either the raw code or the
        // contract-coded variant is enough. Without them, a raw 31010 alone would trigger the
        // rule.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0000"), context.billingQuartal) &&
              (patient.hasLeistung(gnr, context.billingQuartal) ||
               patient.hasLeistung(Hzv.BAYERN_BKK.gnr(gnr), context.billingQuartal));
    }

    /**
     * UEBERPRUEFEN rather than ENTFERNEN: the finding asks for the code to be moved to the KV
     * side, not deleted.
     */
    @Rule(name = "HzV Bosch BKK {gnr} ist bei in die HzV eingeschriebenen Patienten über den KV-Schein abzurechnen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "32135|32150",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean gnrToBeBilledViaKv(RuleContext context, Patient patient, String gnr) {
        // Checks only the contract-coded variant of gnr. The raw KV entry is the intended place
        // and is not examined.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0000"), context.billingQuartal) &&
               patient.hasLeistung(Hzv.BAYERN_BKK.gnr(gnr), context.billingQuartal);
    }


    /************************************************************/
    // l) Inanspruchnahme zur Unzeit
    /************************************************************/

    @Rule(name = "HzV Bosch BKK Inanspruchnahme zur Unzeit Tag (01100/01100B/01100C) ist nicht neben dem Zielauftrag (ZP) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "ZP",
            hzv = Hzv.BAYERN_BKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unzeitTagWithZielauftrag(RuleContext context, Patient patient, java.util.Date date) {
        // Daily: ZP and any of the three 01100 variants must fall on the same date to flag the ZP.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("ZP"), context.billingQuartal, date) &&
               patient.hasLeistung(Hzv.BAYERN_BKK.gnr("01100|01100B|01100C"), context.billingQuartal, date);
    }

    @Rule(name = "HzV Bosch BKK Inanspruchnahme zur Unzeit Nacht (01101/01101B/01101C) ist nicht neben dem Zielauftrag (ZP) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "ZP",
            hzv = Hzv.BAYERN_BKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unzeitNachtWithZielauftrag(RuleContext context, Patient patient, java.util.Date date) {
        // Same pattern as the daytime rule, for the 01101 variants.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("ZP"), context.billingQuartal, date) &&
               patient.hasLeistung(Hzv.BAYERN_BKK.gnr("01101|01101B|01101C"), context.billingQuartal, date);
    }


    /************************************************************/
    // m) Nicht-Pauschalenziffern
    /************************************************************/

    @Rule(name = "HzV Bosch BKK Überprüfung Impfstatus (8989) alle 2 Kalenderjahre möglich",
            action = ActionType.POTENTIAL,
            gnr = "8989",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean impfstatusPossible(RuleContext context, Patient patient) {
        // 0004 in the quarter suppresses this suggestion, as it does in the other suggestion
        // rules.
        if(patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0004"),  context.billingQuartal)){
            return false;
        }
        // Needs a 0000 now and no 8989 anywhere in the range from Quartal.getBisVorjahr. That
        // range is why the requirement is BIS_VORJAHR rather than AQ.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0000"),  context.billingQuartal) &&
               !patient.hasLeistung(Hzv.BAYERN_BKK.gnr("8989"), Quartal.getBisVorjahr( context.billingQuartal));
    }

    @Rule(name = "HzV Bosch BKK Überprüfung Impfstatus (8989) ist nur 1 Mal alle 2 Kalenderjahre abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "8989",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean impfstatusWithinTwoYears(RuleContext context, Patient patient) {
        // The lookback uses getBisVorjahrOhneAq, so the 8989 billed now is not matched against
        // itself; only an earlier 8989 in that range triggers removal.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("8989"), context.billingQuartal) &&
               patient.hasLeistung(Hzv.BAYERN_BKK.gnr("8989"), Quartal.getBisVorjahrOhneAq(context.billingQuartal));
    }

    @Rule(name = "HzV Bosch BKK Überprüfung Impfstatus (8989) ist nur durch Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "8989",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean impfstatusByVertreter(RuleContext context, Patient patient) {
        // Deputy test using the "VP|ZP" set, as in the other deputy rules.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("8989"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BAYERN_BKK.gnr("VP|ZP"), context.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK Einschaltung der Patientenbegleitung (2008) ist nur durch Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "2008",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean patientenbegleitungByVertreter(RuleContext context, Patient patient) {
        // Same deputy test, for 2008.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("2008"), context.billingQuartal) &&
               patient.hasLeistung(Hzv.BAYERN_BKK.gnr("VP|ZP"), context.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK Einschaltung der Patientenbegleitung (2008) benötigt mindestens einen persönlichen APK im Quartal",
            action = ActionType.ENTFERNEN,
            gnr = "2008",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean patientenbegleitungWithoutApk(RuleContext context, Patient patient) {
        // The personal APK named in the rule is tested as the presence of a 0000 in the quarter.
        // 2008 without any 0000 is flagged.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("2008"), context.billingQuartal) &&
               !patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0000"), context.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK Einschaltung der Patientenbegleitung (2008) ist nur 1 Mal im Quartal abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "2008",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean patientenbegleitungMoreThanOnce(RuleContext context, Patient patient) {
         // A strict greater-than: the second 2008 in the quarter triggers removal.
         return patient.getLeistungCount(Hzv.BAYERN_BKK.gnr("2008"), context.billingQuartal) > 1;
    }

    /**
     * A 2008Z without a 2008 is read as a forgotten 2008, so this rule suggests adding the 2008
     * instead of removing the surcharge.
     */
    @Rule(name = "HzV Bosch BKK Geriatriezuschlag in Fällen der Patientenbegleitung (2008Z) nur neben Einschaltung " +
                 "der Patientenbegleitung (2008) möglich, ev. wurde 2008 vergessen",
            action = ActionType.NACHTRAGEN,
            gnr = "2008",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean patientenbegleitungMissingForGeriatriezuschlag(RuleContext context, Patient patient) {
         // Fires only when 2008 is missing and 2008Z exists, so it cannot fire together with
         // geriatriezuschlagPossible, which requires 2008.
         return !patient.hasLeistung(Hzv.BAYERN_BKK.gnr("2008"), context.billingQuartal) &&
                 patient.hasLeistung(Hzv.BAYERN_BKK.gnr("2008Z"), context.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK Geriatriezuschlag in Fällen der Patientenbegleitung (2008Z) neben Einschaltung " +
                 "der Patientenbegleitung (2008) ev. möglich",
            action = ActionType.NACHTRAGEN,
            gnr = "2008Z",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatriezuschlagPossible(RuleContext context, Patient patient) {
        // Because && short-circuits, getLeistung runs only after a 2008 is known to exist. Age is
        // taken on that entry's date: 70 qualifies, while 69 qualifies only with a dementia or
        // Parkinson-type prefix diagnosis marked "G".
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("2008"), context.billingQuartal) &&
              !patient.hasLeistung(Hzv.BAYERN_BKK.gnr("2008Z"), context.billingQuartal) &&
              (patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_BKK.gnr("2008"),1,
                                     context.billingQuartal).getDatum()) > 69 ||
               patient.hasDiagnoseBeginntMit("F00|F01|F02|G30|G20.1|G20.2", "G", context.billingQuartal));
    }

    @Rule(name = "HzV Bosch BKK Geriatriezuschlag in Fällen der Patientenbegleitung (2008Z) ist nur bei " +
                 "Patienten älter 69 Jahren oder bei Vorliegen von schwerer Demenz, Alzheimer oder " +
                 "Parkinson abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "2008Z",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatriezuschlagNotEligible(RuleContext context, Patient patient) {
        // The inverse condition, but age is taken on the 2008Z entry's date. For example, a
        // patient aged 69 on that date with none of the listed prefixes is flagged, while age 70
        // or any listed diagnosis clears it.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("2008Z"), context.billingQuartal) &&
           patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_BKK.gnr("2008Z"),
                   1, context.billingQuartal).getDatum()) <= 69 && !patient.hasDiagnoseBeginntMit(
                   "F00|F01|F02|G30|G20.1|G20.2", "G", context.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK abdominelle Sonographie (33042) öfter als 2 Mal im Quartal abgerechnet",
            action = ActionType.ENTFERNEN,
            gnr = "33042",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean sonographieMoreThanTwice(RuleContext context, Patient patient) {
        // The third 33042 in a quarter is the first one flagged.
        return patient.getLeistungCount(Hzv.BAYERN_BKK.gnr("33042"), context.billingQuartal) > 2;
    }

    @Rule(name = "HzV Bosch BKK Psychosomatik / Differentialdiagnostik (35100) ist nicht am gleichen Tag wie " +
                 "die verbale Intervention (35110) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "35100",
            hzv = Hzv.BAYERN_BKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean psychosomatikWithVerbaleInterventionSameDay(RuleContext context, Patient patient, java.util.Date date) {
        // Daily: 35100 and 35110 only conflict on the same date. On different days both stay.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("35100"), context.billingQuartal, date) &&
               patient.hasLeistung(Hzv.BAYERN_BKK.gnr("35110"), context.billingQuartal, date);
    }

    @Rule(name = "HzV Bosch BKK psychosomatische verbale Intervention ({gnr}) ist maximal 3 Mal pro Tag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "35100",
            hzv = Hzv.BAYERN_BKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean verbaleInterventionMoreThanThreePerDay(RuleContext context, Patient patient, java.util.Date date) {
        // Counts all three 35110 variants together for the rule's date. A fourth entry, in any mix
        // of variants, crosses the limit of three.
        return patient.getLeistungCountFromDate(Hzv.BAYERN_BKK.gnr("35110|35110B|35110C"), context.billingQuartal, date) > 3;
    }

    @Rule(name = "HzV Bosch BKK Psychosomatik / Differentialdiagnostik (35100) und die verbale Intervention (35110)" +
                 " erfordern eine leitliniengerechte Diagnose",
            action = ActionType.UEBERPRUEFEN,
            gnr = "35100|35110|35110B|35110C",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean psychosomatikWithoutDiagnose(RuleContext context, Patient patient, String gnr) {
        // Runs once per code in the annotation. Each billed psychosomatic code without a matching
        // diagnosis, tested with the flag true, gets its own finding.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr(gnr), context.billingQuartal) &&
                !patient.hasDiagnose(psychosomaticDiagnoses, true, context.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK gesicherte leitliniengerechte Diagnose ohne psychosomatische Ziffer ({gnr})",
            action = ActionType.UEBERPRUEFEN,
            gnr = "35100|35110",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean psychosomatikDiagnoseWithoutGnr(RuleContext context, Patient patient, String gnr) {
        // Uses hasDiagnoseBeginntMit with "G", a different lookup from the one above. Each of
        // 35100 and 35110 is suggested separately when it is missing and a matching diagnosis
        // exists.
        return !patient.hasLeistung(Hzv.BAYERN_BKK.gnr(gnr), context.billingQuartal) &&
                 patient.hasDiagnoseBeginntMit(psychosomaticDiagnoses, "G",context.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK CW-Doppler extrakranielle Gefäße (33060) kann nur über KV-Schein abgerechnet werden",
            action = ActionType.ENTFERNEN,
            gnr = "33060",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean cwDopplerExtrakraniellInHzv(RuleContext context, Patient patient) {
        // Any contract-coded 33060 in the quarter is flagged, with no further condition.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("33060"), context.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK CW-Doppler extremitätenversorgende Gefäße (33061) kann nur über KV-Schein abgerechnet werden",
            action = ActionType.ENTFERNEN,
            gnr = "33061",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean cwDopplerExtremitaetenInHzv(RuleContext context, Patient patient) {
        // Same rule for 33061.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("33061"), context.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK hausärztliches geriatrisches Basisassessment (03240) ist nur zwei Mal im Versichertenteilnahmejahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "03240",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean basisassessmentMoreThanTwice(RuleContext context, Patient patient) {
        // The count spans four quarters: the billing quarter and the three before it, all
        // required. For example, one 03240 each in VVQ, VQ and the billing quarter gives 3, which
        // is above 2 and flags the current entry.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("03240"), context.billingQuartal) &&
               patient.getLeistungCount(Hzv.BAYERN_BKK.gnr("03240"), Arrays.asList(context.billingQuartal,
                                        context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) > 2;
    }

    @Rule(name = "HzV Bosch BKK hausärztliches geriatrisches Basisassessment (03240) Patient älter als 69 Jahre",
            action = ActionType.POTENTIAL,
            gnr = "03240",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean basisassessmentOlderThan69(RuleContext context, Patient patient) {
        // A 03240 already billed now ends the check, which keeps this suggestion apart from
        // basisassessmentMoreThanTwice.
        if(patient.hasLeistung(Hzv.BAYERN_BKK.gnr("03240"), context.billingQuartal)){
            return false;
        }
        // Needs 0000, fewer than two 03240 in the four-quarter window, and age above 69 on the
        // 0000 date. Because of the early exit, the count comes only from the three earlier
        // quarters.
        return (patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0000"), context.billingQuartal)) &&
               (patient.getLeistungCount(Hzv.BAYERN_BKK.gnr("03240"), Arrays.asList(context.billingQuartal,
                                         context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) < 2) &&
               patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_BKK.gnr("0000"),
                                     1,context.billingQuartal).getDatum()) > 69;
    }

    @Rule(name = "HzV Bosch BKK hausärztliches geriatrisches Basisassessment (03240) Patient jünger als 70 Jahre, " +
                 "es liegt eine spezifische geriatrische Diagnose vor",
            action = ActionType.POTENTIAL,
            gnr = "03240",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean basisassessmentGeriatricDiagnose(RuleContext context, Patient patient) {
        // Same early exit as the age-based suggestion.
        if(patient.hasLeistung(Hzv.BAYERN_BKK.gnr("03240"), context.billingQuartal)){
            return false;
        }
        // The age condition below 70 is the complement of the one above 69 in
        // basisassessmentOlderThan69, so for whole-year ages at most one of the two suggestions
        // fires. Age 69 needs one of the geriatric diagnosis prefixes marked "G".
        return (patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0000"), context.billingQuartal)) &&
               (patient.getLeistungCount(Hzv.BAYERN_BKK.gnr("03240"), Arrays.asList(context.billingQuartal,
                                         context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) < 2) &&
        patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_BKK.gnr("0000"),
                              1,context.billingQuartal).getDatum()) < 70 &&
        patient.hasDiagnoseBeginntMit("F00|F01|F02|G20.1|G20.2|G30", "G", context.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK Rufbereitschaft am Lebensende {gnr} nur ein Mal im Leben abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "3730|3730B|3730C|3730D|3730E",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean rufbereitschaftMoreThanOnceInLife(RuleContext context, Patient patient, String gnr) {
        // The count is taken over the range from Quartal.getBisVorvorjahr, which is why
        // BIS_VORVORJAHR is required. It runs once per variant, so each code is counted on its
        // own.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr(gnr), context.billingQuartal) &&
                patient.getLeistungCount(Hzv.BAYERN_BKK.gnr(gnr), Quartal.getBisVorvorjahr(context.billingQuartal)) > 1;
    }

    @Rule(name = "HzV Bosch BKK Rufbereitschaft am Lebensende {gnr} ohne entsprechende gesicherte Diagnose (Z51.5)",
            action = ActionType.UEBERPRUEFEN,
            gnr = "3730|3730B|3730C|3730D|3730E",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean rufbereitschaftWithoutDiagnose(RuleContext context, Patient patient, String gnr) {
        // Each billed variant is checked separately for Z51.5 with the flag true.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr(gnr),context.billingQuartal) &&
              !patient.hasDiagnose("Z51.5", true, context.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK Rufbereitschaft am Lebensende {gnr} nur durch Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "3730|3730B|3730C|3730D|3730E",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean rufbereitschaftByVertreter(RuleContext context, Patient patient, String gnr) {
        // Deputy test using the "VP|ZP" set, applied per variant.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr(gnr), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BAYERN_BKK.gnr("VP|ZP"), context.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK Rufbereitschaft am Lebensende {gnr} benötigt mindestens einen persönlichen APK im Quartal",
            action = ActionType.ENTFERNEN,
            gnr = "3730|3730B|3730C|3730D|3730E",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean rufbereitschaftWithoutApk(RuleContext context, Patient patient, String gnr) {
        // The personal APK is again tested as the presence of a 0000 in the quarter.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr(gnr), context.billingQuartal) &&
              !patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0000"), context.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK Rufbereitschaft am Lebensende 3730B nur mit 3730 in Vorwoche abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "3730",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean rufbereitschaft3730BWithout3730(RuleContext context, Patient patient) {
        // The first link in a chain of four rules: each later variant needs the one before it in
        // the same quarter. Each rule's annotation targets the missing predecessor code.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3730B"), context.billingQuartal) &&
              !patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3730"), context.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK Rufbereitschaft am Lebensende 3730C nur mit 3730B in Vorwoche abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "3730B",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean rufbereitschaft3730CWithout3730B(RuleContext context, Patient patient) {
        // Chain step: 3730C requires 3730B within the billing quarter.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3730C"), context.billingQuartal) &&
              !patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3730B"), context.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK Rufbereitschaft am Lebensende 3730D nur mit 3730C in Vorwoche abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "3730C",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean rufbereitschaft3730DWithout3730C(RuleContext context, Patient patient) {
        // Chain step: 3730D requires 3730C.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3730D"), context.billingQuartal) &&
              !patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3730C"), context.billingQuartal);
    }

    @Rule(name = "HzV Bosch BKK Rufbereitschaft am Lebensende 3730E nur mit 3730D in Vorwoche abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "3730D",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean rufbereitschaft3730EWithout3730D(RuleContext context, Patient patient) {
        // Last chain step: 3730E requires 3730D.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3730E"), context.billingQuartal) &&
              !patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3730D"), context.billingQuartal);
    }

    @Rule(name = "HzV BKK LUTS (Lower Urinary Tract Symptoms) (3001) und Nachsorgekontrolle bei positiven Befund (3001N) im Behandlungsfall nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "3001",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean lutsWithNachsorge(RuleContext context, Patient patient) {
        // Both codes in the same quarter flag the 3001, whatever their dates.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3001"),  context.billingQuartal) &&
               patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3001N"), context.billingQuartal);
    }

    @Rule(name = "HzV BKK LUTS (Lower Urinary Tract Symptoms) (3001) ist nur durch Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "3001",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean lutsByVertreter(RuleContext context, Patient patient) {
        // Deputy test using the "VP|ZP" set.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3001"),  context.billingQuartal) &&
               patient.hasLeistung(Hzv.BAYERN_BKK.gnr("VP|ZP"), context.billingQuartal);
    }

    @Rule(name = "HzV BKK LUTS (Lower Urinary Tract Symptoms) (3001) benötigt mindestens einen persönlichen APK im Quartal",
            action = ActionType.ENTFERNEN,
            gnr = "3001",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean lutsWithoutApk(RuleContext context, Patient patient) {
         // The personal APK is tested as the presence of a 0000.
         return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3001"), context.billingQuartal) &&
               !patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0000"), context.billingQuartal);
    }

    @Rule(name = "HzV BKK Nachsorgekontrolle bei positiven Befund (3001N) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "3001N",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean lutsNachsorgeMoreThanOnce(RuleContext context, Patient patient) {
        // The second 3001N in a quarter triggers removal.
        return patient.getLeistungCount(Hzv.BAYERN_BKK.gnr("3001N"), context.billingQuartal) > 1;
    }

    @Rule(name = "HzV BKK Nachsorgekontrolle bei positiven Befund (3001N) höchstens zwei Mal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "3001N",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean lutsNachsorgeMoreThanTwiceInKrankheitsfall(RuleContext context, Patient patient) {
        // The count covers only the three previous quarters, not the billing quarter, while a
        // 3001N now is still required. For example, one 3001N in each of VVVQ, VVQ and VQ gives 3,
        // and a fourth now is flagged.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3001N"), context.billingQuartal) &&
               patient.getLeistungCount(Hzv.BAYERN_BKK.gnr("3001N"),
                                        Arrays.asList(context.quartalMinus3, context.quartalMinus2,
                                                      context.quartalMinus1)) > 2;
    }

    @Rule(name = "HzV BKK Nachsorgekontrolle bei positiven Befund (3001N) ist nur durch Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "3001N",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean lutsNachsorgeByVertreter(RuleContext context, Patient patient) {
        // This deputy test looks for 0004 or 0005 in the quarter instead of the VP or ZP used by
        // most other rules.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3001N"), context.billingQuartal) &&
               patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0004|0005"), context.billingQuartal);
    }

    @Rule(name = "HzV BKK Nachsorgekontrolle bei positiven Befund (3001N) benötigt mindestens einen persönlichen APK im Quartal",
            action = ActionType.ENTFERNEN,
            gnr = "3001N",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean lutsNachsorgeWithoutApk(RuleContext context, Patient patient) {
        // The personal APK is tested as the presence of a 0000.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3001N"),  context.billingQuartal) &&
              !patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0000"), context.billingQuartal);
    }

    @Rule(name = "HzV BKK pAVK (Diagnostik und Therapie der peripheren arteriellen Verschlusskrankheit) (3003) ist nur ein Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "3003",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean pavkMoreThanOncePerYear(RuleContext context, Patient patient) {
        // Needs 3003 now and more than one 3003 in the range from Quartal.getBisJahresanfang,
        // which is why BIS_JAHRESANFANG is required.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3003"),  context.billingQuartal) &&
               patient.getLeistungCount(Hzv.BAYERN_BKK.gnr("3003"),
                       Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
    }

    @Rule(name = "HzV BKK pAVK (Diagnostik und Therapie der peripheren arteriellen Verschlusskrankheit) (3003) und Nachsorgekontrolle bei positiven Befund (3003N) im Behandlungsfall nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "3003",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean pavkWithNachsorge(RuleContext context, Patient patient) {
        // Both codes in one quarter flag the 3003, regardless of dates.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3003"), context.billingQuartal) &&
               patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3003N"), context.billingQuartal);
    }

    @Rule(name = "HzV BKK pAVK (Diagnostik und Therapie der peripheren arteriellen Verschlusskrankheit) (3003) ist nur durch Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "3003",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean pavkByVertreter(RuleContext context, Patient patient) {
        // Deputy test using 0004 or 0005, as in lutsNachsorgeByVertreter.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3003"),  context.billingQuartal) &&
               patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0004|0005"), context.billingQuartal);
    }

    @Rule(name = "HzV BKK pAVK (Diagnostik und Therapie der peripheren arteriellen Verschlusskrankheit) (3003) benötigt mindestens einen persönlichen APK im Quartal",
            action = ActionType.ENTFERNEN,
            gnr = "3003",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean pavkWithoutApk(RuleContext context, Patient patient) {
        // The personal APK is tested as the presence of a 0000.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3003"),  context.billingQuartal) &&
              !patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0000"), context.billingQuartal);
    }

    @Rule(name = "HzV BKK Einsatz von arriba (3101) höchstens 2 Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "3101",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean arribaMoreThanTwicePerYear(RuleContext context, Patient patient) {
        // Same year window as the 3003 rule, but the limit is two, so the third 3101 in the range
        // is flagged.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3101"),  context.billingQuartal) &&
               patient.getLeistungCount(Hzv.BAYERN_BKK.gnr("3101"),
                                        Quartal.getBisJahresanfang(context.billingQuartal)) > 2;
    }

    @Rule(name = "HzV BKK Einsatz von arriba (3101) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "3101",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean arribaMoreThanOnce(RuleContext context, Patient patient) {
        // Within a single quarter the limit is one. This rule and the yearly rule can both fire on
        // the same entries.
        return patient.getLeistungCount(Hzv.BAYERN_BKK.gnr("3101"), context.billingQuartal) > 1;
    }

    @Rule(name = "HzV BKK Einsatz von arriba (3101) und Nachsorgekontrolle bei positiven Befund (3101N) " +
                 "im Behandlungsfall nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "3101",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean arribaWithNachsorge(RuleContext context, Patient patient) {
        // Both codes in one quarter flag the 3101.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3101"), context.billingQuartal) &&
               patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3101N"), context.billingQuartal);
    }

    @Rule(name = "HzV BKK Einsatz von arriba (3101) ist nur durch Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "3101",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean arribaByVertreter(RuleContext context, Patient patient) {
        // Deputy test using 0004 or 0005.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3101"),  context.billingQuartal) &&
               patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0004|0005"), context.billingQuartal);
    }

    @Rule(name = "HzV BKK Einsatz von arriba (3101) benötigt mindestens einen persönlichen APK im Quartal ",
            action = ActionType.ENTFERNEN,
            gnr = "3101",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean arribaWithoutApk(RuleContext context, Patient patient) {
        // The personal APK is tested as the presence of a 0000.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3101"),  context.billingQuartal) &&
                !patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0000"), context.billingQuartal);
    }

    @Rule(name = "HzV BKK Nachsorgekontrolle bei positiven Befund (3101N) angesetzt ohne gesicherte, " +
                 "endstellig codierte Diagnose",
            action = ActionType.UEBERPRUEFEN,
            gnr = "3101N",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean arribaNachsorgeWithoutDiagnose(RuleContext context, Patient patient) {
        // The diagnosis test is a prefix match marked "G" over the listed F32 and F33 subcodes. A
        // bare F32 without a subcode matches none of them.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3101N"), context.billingQuartal) &&
                !patient.hasDiagnoseBeginntMit("F32.0|F32.1|F32.2|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4",
                                               "G", context.billingQuartal);
    }

    @Rule(name = "HzV BKK Nachsorgekontrolle bei positiven Befund (3101N) ohne Einsatz von arriba (3101) im Vorquartal",
            action = ActionType.ENTFERNEN,
            gnr = "3101N",
            hzv = Hzv.BAYERN_BKK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean arribaNachsorgeWithoutArribaInPreviousQuartal(RuleContext context, Patient patient) {
        // Looks only at quartalMinus1, so only VQ is required. A 3101 two quarters back does not
        // satisfy this rule.
        return patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3101N"), context.billingQuartal) &&
              !patient.hasLeistung(Hzv.BAYERN_BKK.gnr("3101"), context.quartalMinus1);
    }



    /************************************************************/
    // n) Hausärztliche Leistungen
    /************************************************************/

    @Rule(name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich",
            action = ActionType.POTENTIAL,
            gnr = "01480"
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean organspendeBeratungPossible(RuleContext context, Patient patient, Action action) {
        //Not a hzvPatient: Patient is treated via KV Vertrag!
        if(context.isHzvPatientInBillingQuartal(patient)) {
            // The annotation has no hzv attribute and the method receives an Action. The rule
            // applies only to patients who are not HzV patients in the billing quarter.
            return false;
        }
        //KV Beratung only if the BKK Grundpauschale was billed
        if(!patient.hasLeistung(Hzv.BAYERN_BKK.gnr("0000"), context.billingQuartal)) {
            // Without the contract 0000 there is no entry to build the APK from, so this check
            // must come before getLeistung.
            return false;
        }
        // Attaches an APK built from the 0000 entry to the action before the final test. The
        // action is therefore changed even when the method then returns false.
        action.setAPK(new APK(patient.getLeistung(Hzv.BAYERN_BKK.gnr("0000"),1 ,
                      context.billingQuartal)));
        // Needs no 01480 in the range from getBisVorjahr, and an age above 13 measured on the
        // current date, not on a billing date. A patient who turns 14 today qualifies.
        return !patient.hasLeistung("01480", Quartal.getBisVorjahr(context.billingQuartal)) &&
                patient.getAlterAnTag(new Date()) > 13;
    }

}
