/*
 * Checks one patient's billing for one contract and region against a long set of billing rules,
 * each written as a static predicate over a RuleContext and a Patient. Two prerequisite methods
 * narrow the scope to the "Bayern" KV and to patients whose IK matches the ikNumbers pattern and
 * who hold the Hzv.BUNDESWEIT_TK contract. Each rule method reads billed service codes, counts and
 * diagnoses over quarter windows: the billing quarter, quartalMinus1 to quartalMinus3, or the
 * Quartal ranges back to the start of the year, the previous year or the year before. The
 * @RuleRequirement on each rule lists the quarter windows its body reads. Contract codes are built
 * with Hzv.BUNDESWEIT_TK.gnr, while plain strings such as "88192" or "01480" are looked up without
 * that wrapper. Most methods return a boolean finding, but pseudoZifferHzvSchein returns a
 * suggested code or null, and organDonationCounselingPossible also writes an APK into the Action
 * it is given.
 */
package com.bellano.kvdt.optimizer.rules.hzv.bkk;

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
import com.bellano.kvdt.optimizer.misc.LeistungPredicates;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;

/**
 * Every member is static and the only field is a constant string, so calls to one rule share no
 * mutable state with calls to another. Results depend only on the context, the patient and, for
 * daily rules, the date passed in.
 */
@Rules(RuleCategory.HZV)
public class HzvTkRules {

    /**
     * Joins the nine-digit entries with "|" into one string, which isEligiblePatient hands to
     * patient.hasIk. This is the same pipe-separated form the rules use for several service codes
     * at once, such as "0004|0005". Adding an entry means adding one more literal to this argument
     * list.
     */
    private static final String ikNumbers = String.join("|",
        "100171007",
        "100175502",
        "100177504",
        "100186801",
        "100189405",
        "100571001",
        "100575506",
        "100577508",
        "100586805",
        "100589409",
        "100971005",
        "100975500",
        "100977502",
        "100986809",
        "100989403",
        "101300130",
        "101302655",
        "101371001",
        "101375506",
        "101377508",
        "101386805",
        "101389409",
        "101520363",
        "101520900",
        "101570104",
        "101571003",
        "101575508",
        "101575519",
        "101576598",
        "101576623",
        "101577500",
        "101578603",
        "101586807",
        "101589310",
        "101589401",
        "101771005",
        "101775500",
        "101777502",
        "101786809",
        "101789403",
        "102171012",
        "102171023",
        "102171432",
        "102171864",
        "102400510",
        "102800499",
        "103071002",
        "103075507",
        "103077509",
        "103086806",
        "103089400",
        "103170002",
        "103471006",
        "103475501",
        "103477503",
        "103486800",
        "103489404",
        "104071004",
        "104075509",
        "104077501",
        "104086808",
        "104089402",
        "104621748",
        "104625695",
        "105071007",
        "105075502",
        "105077504",
        "105086801",
        "105089405",
        "105171008",
        "105175503",
        "105177505",
        "105186802",
        "105189406",
        "106271001",
        "106275506",
        "106277508",
        "106286805",
        "106289409",
        "106371002",
        "106375507",
        "106377509",
        "106386806",
        "106389400",
        "106471003",
        "106475508",
        "106477500",
        "106486807",
        "106489401",
        "106571004",
        "106575509",
        "106577501",
        "106586808",
        "106589402",
        "106771006",
        "106775501",
        "106777503",
        "106786800",
        "106789404",
        "107271003",
        "107275508",
        "107277500",
        "107286807",
        "107289401",
        "107371004",
        "107375509",
        "107377501",
        "107386808",
        "107389402",
        "107871009",
        "107875504",
        "107877506",
        "107886803",
        "107889407",
        "108071003",
        "108075508",
        "108077500",
        "108086807",
        "108089401",
        "108371006",
        "108375501",
        "108377013",
        "108377503",
        "108386800",
        "108389404",
        "108429333",
        "108429344",
        "108429355",
        "108429366",
        "108432429",
        "108433135",
        "108433146",
        "108433157",
        "108433168",
        "108433179",
        "108433692",
        "108434329",
        "108434363",
        "108537276",
        "108734300",
        "108734333",
        "109023665",
        "109371008",
        "109375503",
        "109377505",
        "109386802",
        "109389406",
        "109530885",
        "109530896",
        "109530998",
        "109571000",
        "109575505",
        "109577006",
        "109577507",
        "109586804",
        "109589408",
        "109720750",
        "109771002",
        "109775507",
        "109777509",
        "109786806",
        "109789400"
    );

    /**
     * Prerequisite that holds only when context.isKv matches the literal "Bayern". If the spelling
     * differs from what isKv compares against, this prerequisite is false for every context.
     */
    @RulePrerequisite
    public static boolean isBavaria(RuleContext context) {
        return context.isKv("Bayern");
    }

    /**
     * Prerequisite built from three tests joined by short-circuit &&: the patient's IK matches the
     * ikNumbers pattern, the context reports an HzV patient, and the patient holds the
     * Hzv.BUNDESWEIT_TK contract. When the IK test fails, the context and contract lookups are not
     * run at all.
     */
    @RulePrerequisite
    public static boolean isEligiblePatient(RuleContext context,Patient patient) {
        return patient.hasIk(ikNumbers) && context.isHzvPatient(patient) && patient.hasHzvVertrag(Hzv.BUNDESWEIT_TK);
    }

    /**
     * Review finding for a contract 0004 in the billing quarter when a contract 0000 was billed in
     * either of the two preceding quarters. Both earlier quarters are read, so the requirement
     * lists AQ, VQ and VVQ.
     */
    @Rule(
        name = "HzV TK kontaktabhängige Vertreterpauschale (0004) in BAG oder MVZ nicht abrechenbar, nur bei Einrichtungswechsel des Patienten",
        action = ActionType.UEBERPRUEFEN,
        gnr="0004",
        hzv = Hzv.BUNDESWEIT_TK
     )
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ})
    public static boolean vertreterpauschaleInGroupPractice(RuleContext context,Patient patient) {
        // The history list holds only quartalMinus1 and quartalMinus2. Example: 0000 in
        // quartalMinus2, nothing in quartalMinus1 and 0004 now gives true. A 0000 only in the
        // billing quarter gives false, because the billing quarter is not part of that list.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),Arrays.asList(context.quartalMinus1,context.quartalMinus2)) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004"),context.billingQuartal);
    }

    /**
     * Removal finding based on the number of contract 0004 entries in the billing quarter.
     */
    @Rule(
        name = "HzV TK kontaktabhängige Vertreterpauschale (0004) nicht öfter als 1 Mal im Quartal abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr="0004",
        hzv = Hzv.BUNDESWEIT_TK
     )
    @RuleRequirement({Quartale.AQ})
    public static boolean vertreterpauschaleRepeated(RuleContext context,Patient patient) {
        // One entry gives 1 > 1, which is false. Two entries give true. Zero entries are also
        // false, so this rule needs no separate presence check.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("0004"),context.billingQuartal) > 1;
    }

    /**
     * Daily rule: it receives a date, and both lookups are narrowed to that date within the
     * billing quarter.
     */
    @Rule(
        name = "HzV TK kontaktabhängige Vertreterpauschale (0004) nicht neben Zielauftragspauschale (0005) am selben Tag abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr="0004",
	    daily = true,
        hzv = Hzv.BUNDESWEIT_TK
     )
    @RuleRequirement({Quartale.AQ})
    public static boolean vertreterpauschaleWithTargetDaily(RuleContext context,Patient patient,Date date) {
        // Only a single day carrying both 0004 and 0005 matches. A 0004 on one date and a 0005 on
        // another date in the same quarter gives false for each date.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004"),context.billingQuartal,date) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0005"),context.billingQuartal,date);
    }

    /**
     * Daily removal finding for 0005 on a date that also carries single services.
     */
    @Rule(
        name = "HzV TK Zielauftragspauschale (0005) nicht neben Einzelleistungen abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr="0005",
	    daily = true,
        hzv = Hzv.BUNDESWEIT_TK
     )
    @RuleRequirement({Quartale.AQ})
    public static boolean zielauftragWithSingleServices(RuleContext context,Patient patient,Date date) {
        // The second lookup passes "33012|33042" as one string, so either code on the same date is
        // enough. Example: 0005 and 33042 on the same date gives true, while 33012 on the day
        // after gives false for the 0005 date.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0005"),context.billingQuartal,date) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("33012|33042"),context.billingQuartal,date);
    }

    /**
     * Quarter-level removal finding for 0005, independent of dates.
     */
    @Rule(
        name = "HzV TK Zielauftragspauschale (0005) nicht innerhalb einer BAG/MVZ abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr="0005",
        hzv = Hzv.BUNDESWEIT_TK
     )
    @RuleRequirement({Quartale.AQ})
    public static boolean zielauftragInGroupPractice(RuleContext context,Patient patient) {
        // True as soon as contract 0005 and 0000 both appear anywhere in the billing quarter.
        // Their dates and their order play no part.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0005"),context.billingQuartal) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal);
    }
    
    /**
     * Review finding for 0001 when the palliative diagnosis is missing. Its action is
     * UEBERPRUEFEN, not ENTFERNEN.
     */
    @Rule(
        name = "HzV TK Pauschale Palliativpatienten (0001) ohne gesicherte Leitdiagnose Palliativbehandlung Z51.5",
        gnr = "0001",
        action = ActionType.UEBERPRUEFEN,
        hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean palliativeWithoutDiagnosis(RuleContext context,Patient patient) {
        // hasDiagnose is called with the flag argument true. So a Z51.5 recorded without that flag
        // counts as absent here, and 0001 with only such a diagnosis gives true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0001"),context.billingQuartal) &&
               !patient.hasDiagnose("Z51.5",true,context.billingQuartal);
    }

    /**
     * Suggests adding 0001 (action NACHTRAGEN) for patients with base contact and palliative
     * diagnosis but no 0001 yet.
     */
    @Rule(
        name = "HzV TK Pauschale gesicherte Leitdiagnose Palliativbehandlung Z51.5 bei einem hausärztlich betreuten Patienten vorhanden, ohne Pauschale Palliativmedizin (0001)",
        action = ActionType.NACHTRAGEN,
        gnr = "0001",
        hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean palliativeDiagnosisMissingPauschale(RuleContext context,Patient patient) {          
        // A contract 0004 in the billing quarter ends the check with false before any diagnosis is
        // read. Such patients never get the 0001 suggestion, whatever else is billed.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004"),context.billingQuartal)) return false;
        
        // All three tests must hold. Example: 0000 and a flagged Z51.5 without 0001 gives true.
        // Once 0001 is entered, the first test turns false and the suggestion disappears.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0001"),context.billingQuartal) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal) &&
               patient.hasDiagnose("Z51.5",true,context.billingQuartal);
    }

    /**
     * Removal finding for 0001 whenever 0004 or 0005 appears in the same quarter. Only
     * co-occurrence is checked; no doctor number or date is compared.
     */
    @Rule(
        name = "HzV TK Pauschale Palliativpatienten (0001) kann nur vom Betreuungsarzt abgerechnet werden",
        gnr = "0001",
        action = ActionType.ENTFERNEN,
        hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean palliativeOnlyByCaregiver(RuleContext context,Patient patient) {
        // The second lookup matches either code in the pipe string. Example: 0001 and 0005 on
        // different dates in the quarter still gives true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0001"),context.billingQuartal) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"),context.billingQuartal);
    }

    /**
     * Removal finding for 0001 when the quarter has no contract 0000. Here the presence of 0000 is
     * the only test for a personal contact.
     */
    @Rule(
        name = "HzV TK Pauschale Palliativpatienten (0001) erfordert mindestens 1 persönlichen APK",
        gnr = "0001",
        action = ActionType.ENTFERNEN,
        hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean palliativeRequiresPersonalApk(RuleContext context,Patient patient) {
        // Example: 0001 with 0004 but no 0000 gives true here, and the rule above fires as well.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0001"),context.billingQuartal) &&
               !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal);
    }

    /**
     * Returns a String instead of a boolean: null means no finding, and any other value is the
     * flat-rate code to suggest. The two preceding quarters are read, which is why VQ and VVQ are
     * required besides AQ.
     */
    @Rule(
        name = "HzV TK für Patienten welche mit der Pseudoziffer 88192 gekennzeichnet wurden, HzV-Schein anlegen und Pauschale ansetzen",
        action = ActionType.UEBERPRUEFEN ,
        hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ})
    public static String pseudoZifferHzvSchein(RuleContext context,Patient patient) {
        // If contract 0000 or 0004 is already billed in the billing quarter, there is nothing to
        // suggest, so null is returned before 88192 is even looked up.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000|0004"),context.billingQuartal)) return null;

        // 88192 is looked up as a plain code without the contract wrapper. Order decides the
        // result. Example: 0000 in quartalMinus1 and 0004 in quartalMinus2 yields "0000" because
        // the 0000 test runs first. Only a 0004 in the history yields "0004". No history at all
        // falls back to "0000".
        if(patient.hasLeistung("88192",context.billingQuartal)) {
            // suggest the flat rate billed in the previous quarters, defaulting to 0000
            if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),Arrays.asList(context.quartalMinus1,context.quartalMinus2))) return "0000";
            else if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004"),Arrays.asList(context.quartalMinus1,context.quartalMinus2))) return "0004";
            else return "0000";
        }

        // Without a plain 88192 in the billing quarter, the rule gives no finding.
        return null;
    }

    /**
     * The annotation has no hzv attribute, but the body looks only for 88192 wrapped by
     * Hzv.BUNDESWEIT_TK.gnr. A plain 88192 in the quarter does not make this true.
     */
    @Rule(
        name = "HzV TK die Kennzeichnungsziffer (88192) ist nur im KV-Schein abzurechnen, nicht im HzV-Schein",
        gnr = "88192",
        action = ActionType.ENTFERNEN
    )    
    @RuleRequirement({Quartale.AQ})
    public static boolean pseudoZifferOnlyKvSchein(RuleContext context,Patient patient) {
        // Presence of the wrapped code alone decides the result. No count, date or other code is
        // checked.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("88192"),context.billingQuartal);
    }

    /**
     * Review finding when the doctor number on the plain 88192 differs from the doctor number on
     * the contract base rate. The annotation carries no hzv attribute.
     */
    @Rule(
        name = "HzV TK die lebenslangen Arztnummern im HzV-Schein und im KV-Schein sollten der gleiche Betreuungsarzt sein",
        gnr = "88192",
        action = ActionType.UEBERPRUEFEN
    )    
    @RuleRequirement({Quartale.AQ})
    public static boolean lanrMismatchCaregiver(RuleContext context,Patient patient) {
        // Only patients with a plain 88192 in the billing quarter are compared. Everyone else
        // falls through to the final false.
        if(patient.hasLeistung("88192",context.billingQuartal)) {
            // getAPK is called with false, the billing quarter, 1L and a predicate matching plain
            // 88192, and getLanr is read straight from its result. This relies on getAPK returning
            // an APK whenever the hasLeistung test just above succeeded.
            String lanr = patient.getAPK(false,context.billingQuartal,1L,LeistungPredicates.gnrIn("88192")).getLanr();
            // Stays null when neither 0000 nor 0004 is billed. In that case the method returns
            // false instead of reporting a mismatch.
            String caregiverLanr = null;
            // 0000 is preferred. When both 0000 and 0004 are in the quarter, only the APK holding
            // 0000 supplies the comparison number.
            if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal)) {
                caregiverLanr = patient.getAPK(false,context.billingQuartal,1L,LeistungPredicates.gnrIn(Hzv.BUNDESWEIT_TK.gnr("0000"))).getLanr();
            } else if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004"),context.billingQuartal)) {
                // Reached only when there is no contract 0000 but there is a contract 0004. The
                // same getAPK arguments are used with a predicate on that code.
                caregiverLanr = patient.getAPK(false,context.billingQuartal,1L,LeistungPredicates.gnrIn(Hzv.BUNDESWEIT_TK.gnr("0004"))).getLanr();
            }
            // Plain string equality. Example: "A" against "A" gives false and "A" against "B"
            // gives true. A null lanr from the 88192 APK compares unequal to a non-null caregiver
            // number and so gives true.
            return caregiverLanr != null && !caregiverLanr.equals(lanr);
        }

        return false;
    }
       
    /**
     * Removal finding against the KV flat rate when a contract base or substitute rate exists in
     * the same quarter. The annotation has no hzv attribute.
     */
    @Rule(
        name = "HzV TK eine Doppelabrechnung von Betreuungspauschalen (0000 oder 0004) im HzV-Schein und der Versichertenpauschale (0300*) im KV-Schein ist ausgeschlossen",
        gnr = "0300*",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean doubleBillingVersichertenpauschale(RuleContext context,Patient patient) {
        // hasLeistungBeginntMit matches by prefix, so any plain code starting with 0300, for
        // example 03000 or 03005, counts, which mirrors the 0300* in the annotation. Either 0000
        // or 0004 in the contract satisfies the first test.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000|0004"),context.billingQuartal) &&
               patient.hasLeistungBeginntMit("0300",context.billingQuartal);
    }

    /**
     * Receives a gnr parameter. The annotation lists sixteen codes in one pipe-separated string,
     * and the body wraps the received value in Hzv.BUNDESWEIT_TK.gnr, so only contract entries of
     * that code match.
     */
    @Rule(
        name = "HzV TK {gnr} ist bei HzV eingeschriebenen Patienten nicht zu Lasten der HzV-Abrechnung abrechenbar",
        gnr = "32880|32881|32882|32030|32025|32031|32042|32035|32036|32037|32038|32039|32045|32026|32027|32028",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean gnrNotBillableHzv(RuleContext context,Patient patient,String gnr) {
        // Fires only when a contract 0000 is also billed in the quarter. A contract 32880 with
        // only a 0004, for example, gives false.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(gnr),context.billingQuartal);
    }

    /**
     * Same sixteen-code list as the rule above, but the annotation has no hzv attribute and the
     * body looks the received gnr up as a plain code.
     */
    @Rule(
        name = "HzV TK {gnr} ist bei HzV eingeschriebenen Patienten nicht zu Lasten der KV-Abrechnung abrechenbar",
        gnr = "32880|32881|32882|32030|32025|32031|32042|32035|32036|32037|32038|32039|32045|32026|32027|32028",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean gnrNotBillableKv(RuleContext context,Patient patient,String gnr) {
        // A contract 0000 is still required. Example: a plain 32030 together with contract 0000
        // gives true, and a plain 32030 alone gives false.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal) &&
               patient.hasLeistung(gnr,context.billingQuartal);
    }

    /**
     * Removal finding for the four listed codes when the contract base rate is also billed. The
     * annotation has no hzv attribute.
     */
    @Rule(
        name = "HzV TK Op-Vorbereitungsziffer ({gnr}) ist in der Grundpauschalen (0000) enthalten und damit nicht zu Lasten der Kasse abrechenbar",
        gnr = "31010|31011|31012|31013",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean opPreparationIncluded(RuleContext context,Patient patient,String gnr) {
        // The parentheses matter. Without them, && binds tighter than ||, so a contract entry of
        // the code would fire even without 0000. With them, either form of the code needs 0000 as
        // well.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(gnr),context.billingQuartal) ||
                patient.hasLeistung(gnr,context.billingQuartal)) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal);
    }

    /**
     * Review finding for 32135 or 32150 billed under the contract. It points toward the KV bill
     * instead of removing the entry.
     */
    @Rule(
        name = "HzV TK die Leistung {gnr} ist bei in die HzV eingeschriebenen Patienten über den KV-Schein abzurechnen",
        gnr = "32135|32150",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean gnrBillableViaKv(RuleContext context,Patient patient,String gnr) {
        // A single presence test is enough. No base rate, count or date is checked.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(gnr),context.billingQuartal);
    }

    /**
     * Removal finding for a contract 01410 visit billed together with a substitute or target flat
     * rate.
     */
    @Rule(
        name = "HzV TK Besuch (01410) ist nur durch den Betreuungsarzt abrechenbar",
        gnr = "01410",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean visitOnlyByCaregiver(RuleContext context,Patient patient,String gnr) {
        // The body tests 01410 directly, not the received gnr, together with either 0004 or 0005
        // anywhere in the quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01410"),context.billingQuartal) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"),context.billingQuartal);
    }

    /**
     * Removal finding for 01410 when there is no personal contact in the quarter.
     */
    @Rule(
        name = "HzV TK Besuch (01410) benötigt mindestens einen persönlichen APK im Quartal",
        gnr = "01410",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean visitRequiresPersonalApk(RuleContext context,Patient patient,String gnr) {
        // A contract 01410 without a contract 0000 in the billing quarter gives true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01410"),context.billingQuartal) &&
               !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal);
    }

    /**
     * Suggests adding the palliative visit surcharge 1490 to an existing visit.
     */
    @Rule(
        name = "HzV TK Zuschlag für Besuch bei Palliativpatient (1490) zu Besuch (01410) möglich",
        gnr = "1490",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.NACHTRAGEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean palliativeSurchargeAddable(RuleContext context,Patient patient) {
        // All three tests must hold: 01410 billed, 1490 not yet billed, and Z51.5 with the flag
        // true. Example: 01410 with a flagged Z51.5 gives true. After 1490 is entered, the second
        // test fails and the suggestion disappears.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01410"),context.billingQuartal) &&
               !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1490"),context.billingQuartal) &&
               patient.hasDiagnose("Z51.5",true,context.billingQuartal);
    }

    /**
     * The reverse of the rule above. 1490 is present but 01410 is missing, so the annotation's gnr
     * names 01410, the code to add.
     */
    @Rule(
        name = "HzV TK Zuschlag für Besuch bei Palliativpatient (1490) ohne Besuch (01410), d.h. diesen ev. nachtragen",
        gnr = "01410",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.NACHTRAGEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean surchargeWithoutVisit(RuleContext context,Patient patient) {
        // Quarter-level only. Example: 1490 in the quarter and no 01410 at all gives true,
        // whatever the dates are.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01410"),context.billingQuartal) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1490"),context.billingQuartal);
    }

    /**
     * Review finding for 1490 without a confirmed palliative diagnosis.
     */
    @Rule(
        name = "HzV TK Zuschlag für Besuch bei Palliativpatient (1490) ohne gesicherte Palliativdiagnose Z51.5",
        gnr = "1490",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean palliativeSurchargeNoDiagnosis(RuleContext context,Patient patient) {
        // The diagnosis test uses the flag argument true, as the other Z51.5 rules do, so an
        // unflagged Z51.5 still leaves the finding in place.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1490"),context.billingQuartal) &&
               !patient.hasDiagnose("Z51.5",true,context.billingQuartal);
    }

    /**
     * Review finding for the VERAH visit 1417 when neither chronic nor palliative flat rate is
     * billed.
     */
    @Rule(
        name = "HzV TK VERAH-Besuch (1417) ist nur bei chronisch Kranken (0003) und Palliativpatienten (0001) möglich",
        gnr = "1417",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean verahVisitChronicOnly(RuleContext context,Patient patient) {
        // "0003|0001" matches either code, so one of the two clears the finding. Example: 1417
        // with 0003 gives false, and 1417 with neither gives true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1417"),context.billingQuartal) &&
               !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0003|0001"),context.billingQuartal);
    }

    /**
     * Removal finding for 1417 whenever 0004 or 0005 also appears in the quarter.
     */
    @Rule(
        name = "HzV TK VERAH-Besuch (1417) ist nur durch Betreuungsarzt abrechenbar",
        gnr = "1417",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean verahVisitOnlyByCaregiver(RuleContext context,Patient patient) {
        // Co-occurrence in the billing quarter is enough. Dates and doctor numbers are not
        // compared.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1417"),context.billingQuartal) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"),context.billingQuartal);
    }

    /**
     * Removal finding for 1417 when the quarter holds no contract 0000.
     */
    @Rule(
        name = "HzV TK VERAH-Besuch (1417) benötigt mindestens einen persönlichen APK im Quartal",
        gnr = "1417",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean verahVisitRequiresApk(RuleContext context,Patient patient) {
        // Example: 1417 with only 0004 gives true, because 0004 does not satisfy the 0000 test.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1417"),context.billingQuartal) &&
               !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal);
    }

    /**
     * Cap on VERAH visits: the two codes 1417 and 1416 share one quarterly limit.
     */
    @Rule(
        name = "HzV TK VERAH-Besuch (1417) und Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) maximal 10 Mal im Quartal abrechenbar",
        gnr = "1417|1416",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean telemedicineVisitLimit(RuleContext context,Patient patient,String gnr) {
        // The count covers 1417 and 1416 in one call, so the limit of 10 applies to their sum.
        // Example: six 1417 and five 1416 give 11 > 10, which is true for whichever received gnr
        // is present. Exactly 10 in total gives false.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(gnr),context.billingQuartal) &&
               patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("1417|1416"),context.billingQuartal) > 10;
    }

    /**
     * Removal finding for 1417 with no personal contact in the quarter.
     */
    @Rule(
        name = "HzV TK VERAH-Besuch (1417) benötigt mindestens einen persönlichen APK im Quartal",
        gnr = "1417",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean verahVisitWithoutApkBasis(RuleContext context,Patient patient) {
        // True for a contract 1417 when no contract 0000 exists in the billing quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1417"),context.billingQuartal) &&
               !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal);
    }

    /**
     * Daily rule: both lookups are narrowed to the date passed in.
     */
    @Rule(
        name = "HzV TK Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) ist nicht neben VERAH-Besuch (1417) abrechenbar",
        gnr = "1417",
        daily = true,
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean verahAndTelemedicineSameDay(RuleContext context,Patient patient,Date date) {
        // Only a date carrying both the 1417 entry and an entry for the second code string
        // matches. Entries on different days of the quarter do not.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1417"),context.billingQuartal,date) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01416"),context.billingQuartal,date);
    }

    /**
     * Removal finding for 1416 without a personal contact in the quarter.
     */
    @Rule(
        name = "HzV TK Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) benötigt mindestens einen persönlichen APK im Quartal",
        gnr = "1416",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean telemedicineVisitRequiresApk(RuleContext context,Patient patient) {
        // A contract 1416 without a contract 0000 in the billing quarter gives true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1416"),context.billingQuartal) &&
               !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal);
    }

    /**
     * Removal finding for 1416 when a substitute or target flat rate is billed.
     */
    @Rule(
        name = "HzV TK Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) ist nur durch Betreuungsarzt abrechenbar",
        gnr = "1416",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean telemedicineVisitOnlyByCaregiver(RuleContext context,Patient patient) {
        // Either 0004 or 0005 anywhere in the quarter, together with 1416, gives true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1416"),context.billingQuartal) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"),context.billingQuartal);
    }

    /**
     * Removal finding for 1416 when the quarter lacks the base rate.
     */
    @Rule(
        name = "HzV TK Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) benötigt mindestens einen persönlichen APK im Quartal",
        gnr = "1416",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean telemedicineVisitNeedsApk(RuleContext context,Patient patient) {
        // Example: 1416 with 0001 but without 0000 gives true, because only 0000 counts here.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1416"),context.billingQuartal) &&
               !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal);
    }

    /**
     * POTENTIAL rule suggesting the health check 01732. The history back to the previous year is
     * read through Quartal.getBisVorjahr, hence the BIS_VORJAHR requirement. apk is set to
     * ApkModus.HAUSARZT.
     */
    @Rule(
        name = "HzV TK Gesundheitsvorsorgeuntersuchung ohne Hautkrebsscreening (01732) ist alle 2 Kalenderjahre abrechenbar",
        gnr = "01732",
        hzv = Hzv.BUNDESWEIT_TK,
        apk = ApkModus.HAUSARZT,
        action = ActionType.POTENTIAL
    )
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean healthCheckupBiennial(RuleContext context,Patient patient) {
        // Patients with a contract 0004 in the billing quarter are excluded before any history is
        // read.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004"),context.billingQuartal)) return false;
        // An earlier 01732, in the contract form here or in the plain form on the next line,
        // anywhere in the getBisVorjahr range blocks the suggestion. Checking both forms means a
        // plain 01732 also counts as already done.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"),Quartal.getBisVorjahr(context.billingQuartal))) return false;
        if(patient.hasLeistung("01732",Quartal.getBisVorjahr(context.billingQuartal))) return false;

        // Age is taken on the date of the contract 0000 entry that getLeistung returns for 1L. The
        // && makes sure getLeistung runs only after a 0000 is known to exist. Example: a patient
        // aged 34 on that date gets no suggestion, even if they turn 35 later in the quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal) &&
               patient.getAlterAnTag(patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),1L,context.billingQuartal).getDatum()) >= 35;
    }

    /**
     * Daily removal finding for 01732 billed before the minimum age.
     */
    @Rule(
        name = "HzV TK Gesundheitsvorsorgeuntersuchung ohne Hautkrebsscreening (01732) ist erst ab einem Alter von 35 Jahren +1 Tag abrechenbar",
        gnr = "01732",
        hzv = Hzv.BUNDESWEIT_TK,
	    daily = true,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean healthCheckupAgeUnder35(RuleContext context,Patient patient,Date date) {
        // Age is taken on the date being checked. If getAlterAnTag gives 34 on the 01732 date, the
        // result is true; 35 or more gives false.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"),context.billingQuartal,date) &&
               patient.getAlterAnTag(date) < 35;
    }

    /**
     * Removal finding for a repeated 01732 within the two-year range.
     */
    @Rule(
        name = "HzV TK Gesundheitsvorsorgeuntersuchung ohne Hautkrebsscreening (01732) ist nur 1 Mal innerhalb von 2 Kalenderjahren abrechenbar",
        gnr = "01732",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean healthCheckupOncePerTwoYears(RuleContext context,Patient patient) {
        // The history comes from getBisVorjahrOhneAq, so it leaves out the billing quarter. One
        // 01732 now plus one earlier gives true. Two entries that both fall in the current quarter
        // do not trigger this rule.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"),context.billingQuartal) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"),Quartal.getBisVorjahrOhneAq(context.billingQuartal));
    }

    /**
     * POTENTIAL rule suggesting the skin screening 01745 for patients with a base contact, reading
     * history back to the previous year.
     */
    @Rule(
        name = "HzV TK Hautkrebsscreening ohne Gesundheitsuntersuchung (01745) ist alle 2 Kalenderjahre abrechenbar",
        gnr = "01745",
        hzv = Hzv.BUNDESWEIT_TK,
        apk = ApkModus.HAUSARZT,
        action = ActionType.POTENTIAL
    )
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean skinScreeningBiennial(RuleContext context,Patient patient) {
        // Either 01745 or 01746 in the contract history blocks the suggestion, because the pipe
        // string matches both codes.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01745|01746"),Quartal.getBisVorjahr(context.billingQuartal))) return false;
        // The plain-code history is checked in the same way, so a plain 01746 from the previous
        // year also blocks the suggestion.
        if(patient.hasLeistung("01745|01746",Quartal.getBisVorjahr(context.billingQuartal))) return false;
                
        // Requires a contract 0000 and age 35 or more on that entry's date. getLeistung runs only
        // after the 0000 presence test has passed.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal) &&
               patient.getAlterAnTag(patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),1L,context.billingQuartal).getDatum()) >= 35;
    }

    /**
     * POTENTIAL rule suggesting the skin-screening surcharge 01746. It uses the same history,
     * base-rate and age tests as the 01745 rule above.
     */
    @Rule(
        name = "HzV TK Hautkrebsscreening zusätzlich zur Gesundheitsuntersuchung (01746) ist alle 2 Kalenderjahre abrechenbar",
        gnr = "01746",
        hzv = Hzv.BUNDESWEIT_TK,
        apk = ApkModus.HAUSARZT,
        action = ActionType.POTENTIAL
    )
    @RuleRequirement({Quartale.BIS_VORJAHR})

    public static boolean skinScreeningSurchargeBiennial(RuleContext context,Patient patient) {
        // Any plain 01745 or 01746 in the history up to the previous year ends the check with
        // false before the contract history is read.
        if(patient.hasLeistung("01745|01746",Quartal.getBisVorjahr(context.billingQuartal))) return false;
        
        // The contract history test comes first, then the 0000 presence, then the age of 35 or
        // more on the 0000 date. Short-circuiting keeps getLeistung from running without a 0000
        // entry.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01745|01746"),Quartal.getBisVorjahr(context.billingQuartal)) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal) &&
               patient.getAlterAnTag(patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),1L,context.billingQuartal).getDatum()) >= 35;
    }
    
    /**
     * Review finding for 01746 without 01732. The rule name suggests 01745 instead.
     */
    @Rule(
        name = "HzV TK Zuschlag Hautkrebsscreening (01746) ohne Gesundheitsuntersuchung (01732), eventuell als 01745 abrechenbar",
        gnr = "01746",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean skinSurchargeWithoutCheckup(RuleContext context,Patient patient) {
        // Quarter-level test. Example: 01746 in January and 01732 in March of the same quarter
        // gives false, because dates are not compared.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01746"),context.billingQuartal) &&
               !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"),context.billingQuartal);    
    }
    
    /**
     * Removal finding when screening and surcharge appear more than once in the billing quarter,
     * counted together.
     */
    @Rule(
        name = "HzV TK Hautkrebsscreening und Zuschlag Hautkrebsscreening sind innerhalb von 2 Kalenderjahren nur 1 Mal und nicht nebeneinander abrechenbar",
        gnr = "01745|01746",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean skinScreeningOncePerTwoYears(RuleContext context,Patient patient,String gnr) {
        // The count combines 01745 and 01746 in the billing quarter only. One of each gives 2 > 1,
        // which is true for whichever received gnr is present. Earlier years are not read here.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(gnr),context.billingQuartal) &&
               patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01745|01746"),context.billingQuartal) > 1;
    }
    
    /**
     * Daily removal finding for 01746 before age 35.
     */
    @Rule(
        name = "HzV TK Hautkrebsscreening zur Gesundheitsuntersuchung (01746) ist erst ab einem Alter von 35 Jahren +1 Tag abrechenbar",
        gnr = "01746",
        hzv = Hzv.BUNDESWEIT_TK,
	    daily = true,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean skinSurchargeAgeUnder35(RuleContext context,Patient patient,Date date) {
        // The age is taken on the checked date itself. A getAlterAnTag value of 34 gives true, and
        // 35 gives false.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01746"),context.billingQuartal,date) &&
               patient.getAlterAnTag(date) < 35;
    }
    
    /**
     * Daily removal finding for 01745 before age 35.
     */
    @Rule(
        name = "HzV TK Hautkrebsscreening (01745) ist erst ab einem Alter von 35 Jahren +1 Tag abrechenbar",
        gnr = "01745",
        hzv = Hzv.BUNDESWEIT_TK,
	    daily = true,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean skinScreeningAgeUnder35(RuleContext context,Patient patient,Date date) {
        // Same age test as for 01746: the result is true only when the service date shows an age
        // below 35.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01745"),context.billingQuartal,date) &&
               patient.getAlterAnTag(date) < 35;
    }

    /**
     * POTENTIAL rule suggesting 01731. It reads history back to the start of the year through
     * Quartal.getBisJahresanfang, hence the BIS_JAHRESANFANG requirement. apk is
     * ApkModus.HAUSARZT_UROLOGIE.
     */
    @Rule(
        name = "HzV TK Krebsvorsorge Mann (01731) möglich",
        gnr = "01731",
        hzv = Hzv.BUNDESWEIT_TK,
        apk = ApkModus.HAUSARZT_UROLOGIE,
        action = ActionType.POTENTIAL
    )
    @RuleRequirement({Quartale.BIS_JAHRESANFANG})
    public static boolean menCancerScreeningPossible(RuleContext context,Patient patient) {
        // Patients with a contract 0004 in the billing quarter are excluded first.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004"),context.billingQuartal)) return false;
        // A contract 01731 since the start of the year blocks the suggestion.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01731"),Quartal.getBisJahresanfang(context.billingQuartal))) return false;
        // A plain 01731 in the same range blocks it as well.
        if(patient.hasLeistung("01731",Quartal.getBisJahresanfang(context.billingQuartal))) return false;
        
        // Requires 0000, age 45 or more on that entry's date, and getGeschlecht equal to "M".
        // Writing "M".equals(...) means a null gender simply yields false instead of throwing.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal) &&
               patient.getAlterAnTag(patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),1L,context.billingQuartal).getDatum()) >= 45 &&
               "M".equals(patient.getGeschlecht());
    }
    
    /**
     * Not a daily rule. The age is taken on the date of the contract 01731 entry that getLeistung
     * returns for 1L, so only that one entry's date is tested.
     */
    @Rule(
        name = "HzV TK Krebsvorsorge Mann (01731) ist erst ab einem Alter von 45 Jahren +1 Tag abrechenbar",
        gnr = "01731",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean menCancerScreeningAgeUnder45(RuleContext context,Patient patient) {
        // Example: a 01731 entry on which the patient is 44 gives true. At 45 or older it gives
        // false.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01731"),context.billingQuartal) &&
               patient.getAlterAnTag(patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("01731"),1L,context.billingQuartal).getDatum()) < 45;
    }
    
    /**
     * Removal finding for more than one 01731 in the calendar year.
     */
    @Rule(
        name = "HzV TK Krebsvorsorge Mann (01731) ist nur ein Mal im Kalenderjahr abrechenbar",
        gnr = "01731",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.BIS_JAHRESANFANG})    
    public static boolean menCancerScreeningOncePerYear(RuleContext context,Patient patient) {
        // Counts contract 01731 entries over getBisJahresanfang. Example: one in the first quarter
        // and one in the current quarter give 2 > 1, which is true. A single entry gives false.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01731"),context.billingQuartal) &&
               patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01731"),Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
    }
    
    /**
     * Removal finding for 01731 when the gender is not male.
     */
    @Rule(
        name = "HzV TK Krebsvorsorge Mann (01731) ist nur bei Männern abrechenbar",
        gnr = "01731",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean menCancerScreeningMaleOnly(RuleContext context,Patient patient) {
        // Any getGeschlecht value other than "M", including null, counts as not male and fires the
        // rule when 01731 is present.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01731"),context.billingQuartal) &&
               !"M".equals(patient.getGeschlecht());
    }
    
    /**
     * Review finding for 01731 without the screening diagnosis Z12.5 (flag true).
     */
    @Rule(
        name = "HzV TK für die Krebsvorsorge Mann (01731) ist die Vorsorgediagnose Z12.5 gesichert zur Abrechung vorgesehen",
        gnr = "01731",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean menCancerDiagnosisRequired(RuleContext context,Patient patient) {
        // True when 01731 is billed and hasDiagnose finds no Z12.5 with the flag true in the
        // billing quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01731"),context.billingQuartal) &&
               !patient.hasDiagnose("Z12.5",true,context.billingQuartal);
    }

    /**
     * Suggests adding 01731 when the flagged diagnosis Z12.5 exists but the service is missing.
     */
    @Rule(
        name = "HzV TK Vorsorgediagnose Z12.5 gesichert wurde abgerechnet, die Krebsvorsorge Mann (01731) in der Ansetzung vergessen",
        gnr = "01731",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.NACHTRAGEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean menCancerDiagnosisMissingBilling(RuleContext context,Patient patient) {           
        // A contract 0004 in the quarter ends the check early, so such patients are never asked to
        // add 01731.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004"),context.billingQuartal)) return false;
        
        // Example: a flagged Z12.5 and no 01731 gives true. Once 01731 is entered, the suggestion
        // disappears. Gender and age are not checked here.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01731"),context.billingQuartal) &&
               patient.hasDiagnose("Z12.5",true,context.billingQuartal);
    }

    /**
     * POTENTIAL rule for U2. The billing quarter and the previous one are read, hence AQ and VQ.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U2 (01712) ist möglich",
        gnr = "01712",
        hzv = Hzv.BUNDESWEIT_TK,
        apk = ApkModus.U_UNTERSUCHUNG,
        action = ActionType.POTENTIAL
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ})
    public static boolean childCheckupU2Possible(RuleContext context,Patient patient) {
        // getAlterInTage takes no date argument, unlike getAlterAnTag. The strict bounds accept
        // ages of 3 to 14 days. A U2 already billed this quarter or last quarter suppresses the
        // suggestion.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01712"),Arrays.asList(context.billingQuartal,context.quartalMinus1)) &&
               patient.getAlterInTage() > 2 &&
               patient.getAlterInTage() < 15;
    }

    /**
     * POTENTIAL rule for U3, with the same two-quarter history test as U2.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U3 (01713) ist möglich",
        gnr = "01713",
        hzv = Hzv.BUNDESWEIT_TK,
        apk = ApkModus.U_UNTERSUCHUNG,
        action = ActionType.POTENTIAL
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ})
    public static boolean childCheckupU3Possible(RuleContext context,Patient patient) {
        // The bounds > 14 and < 50 accept ages of 15 to 49 days.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01713"),Arrays.asList(context.billingQuartal,context.quartalMinus1)) &&
               patient.getAlterInTage() > 14 &&
               patient.getAlterInTage() < 50;
    }

    /**
     * POTENTIAL rule for U4, with the same two-quarter history test.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U4 (01714) ist möglich",
        gnr = "01714",
        hzv = Hzv.BUNDESWEIT_TK,
        apk = ApkModus.U_UNTERSUCHUNG,
        action = ActionType.POTENTIAL
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ})
    public static boolean childCheckupU4Possible(RuleContext context,Patient patient) {
        // The bounds > 30 and < 136 accept ages of 31 to 135 days.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01714"),Arrays.asList(context.billingQuartal,context.quartalMinus1)) &&
               patient.getAlterInTage() > 30 &&
               patient.getAlterInTage() < 136;
    }

    /**
     * POTENTIAL rule for U5, with the same two-quarter history test.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U5 (01715) ist möglich",
        gnr = "01715",
        hzv = Hzv.BUNDESWEIT_TK,
        apk = ApkModus.U_UNTERSUCHUNG,
        action = ActionType.POTENTIAL
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ})
    public static boolean childCheckupU5Possible(RuleContext context,Patient patient) {
        // The bounds > 120 and < 241 accept ages of 121 to 240 days.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01715"),Arrays.asList(context.billingQuartal,context.quartalMinus1)) &&
               patient.getAlterInTage() > 120 &&
               patient.getAlterInTage() < 241;
    }

    /**
     * POTENTIAL rule for U6, with the same two-quarter history test.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U6 (01716) ist möglich",
        gnr = "01716",
        hzv = Hzv.BUNDESWEIT_TK,
        apk = ApkModus.U_UNTERSUCHUNG,
        action = ActionType.POTENTIAL
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ})
    public static boolean childCheckupU6Possible(RuleContext context,Patient patient) {
        // The bounds > 240 and < 421 accept ages of 241 to 420 days.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01716"),Arrays.asList(context.billingQuartal,context.quartalMinus1)) &&
               patient.getAlterInTage() > 240 &&
               patient.getAlterInTage() < 421;
    }

    /**
     * POTENTIAL rule for U7, with the same two-quarter history test.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U7 (01717) ist möglich",
        gnr = "01717",
        hzv = Hzv.BUNDESWEIT_TK,
        apk = ApkModus.U_UNTERSUCHUNG,
        action = ActionType.POTENTIAL
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ})
    public static boolean childCheckupU7Possible(RuleContext context,Patient patient) {
        // The bounds > 570 and < 811 accept ages of 571 to 810 days.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01717"),Arrays.asList(context.billingQuartal,context.quartalMinus1)) &&
               patient.getAlterInTage() > 570 &&
               patient.getAlterInTage() < 811;
    }

    /**
     * POTENTIAL rule for U7a, with the same two-quarter history test.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U7a (01723) ist möglich",
        gnr = "01723",
        hzv = Hzv.BUNDESWEIT_TK,
        apk = ApkModus.U_UNTERSUCHUNG,
        action = ActionType.POTENTIAL
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ})
    public static boolean childCheckupU7aPossible(RuleContext context,Patient patient) {
        // The bounds > 960 and < 1141 accept ages of 961 to 1140 days.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01723"),Arrays.asList(context.billingQuartal,context.quartalMinus1)) &&
               patient.getAlterInTage() > 960 &&
               patient.getAlterInTage() < 1141;
    }

    /**
     * POTENTIAL rule for U8, with the same two-quarter history test.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U8 (01718) ist möglich",
        gnr = "01718",
        hzv = Hzv.BUNDESWEIT_TK,
        apk = ApkModus.U_UNTERSUCHUNG,
        action = ActionType.POTENTIAL
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ})
    public static boolean childCheckupU8Possible(RuleContext context,Patient patient) {
        // The bounds > 1260 and < 1501 accept ages of 1261 to 1500 days.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01718"),Arrays.asList(context.billingQuartal,context.quartalMinus1)) &&
               patient.getAlterInTage() > 1260 &&
               patient.getAlterInTage() < 1501;
    }

    /**
     * POTENTIAL rule for U9. Unlike the other U rules, it reads three quarters, so VVQ is required
     * as well.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U9 (01719) ist möglich",
        gnr = "01719",
        hzv = Hzv.BUNDESWEIT_TK,
        apk = ApkModus.U_UNTERSUCHUNG,
        action = ActionType.POTENTIAL
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ})
    public static boolean childCheckupU9Possible(RuleContext context,Patient patient) {
        // A U9 in the billing quarter, quartalMinus1 or quartalMinus2 suppresses the suggestion.
        // The bounds accept ages of 1711 to 1980 days.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01719"),Arrays.asList(context.billingQuartal,context.quartalMinus1,context.quartalMinus2)) &&
               patient.getAlterInTage() > 1710 &&
               patient.getAlterInTage() < 1981;
    }

    /**
     * POTENTIAL rule for J1. History goes back to the year before last through
     * Quartal.getBisVorvorjahr, hence BIS_VORVORJAHR.
     */
    @Rule(
        name = "HzV TK Jugendvorsorgeuntersuchung J1 (01720) ist möglich",
        gnr = "01720",
        hzv = Hzv.BUNDESWEIT_TK,
        apk = ApkModus.U_UNTERSUCHUNG,
        action = ActionType.POTENTIAL
    )
    @RuleRequirement({Quartale.BIS_VORVORJAHR})
    public static boolean youthCheckupJ1Possible(RuleContext context,Patient patient) {
        // The age is taken on the contract 0000 date, and both age calls run only after the 0000
        // test passes. The strict bounds > 11 and < 16 accept ages 12 to 15. Any 01720 in the
        // history range blocks the suggestion.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal) &&
               !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"),Quartal.getBisVorvorjahr(context.billingQuartal)) &&
               patient.getAlterAnTag(patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),1L,context.billingQuartal).getDatum()) > 11 &&
               patient.getAlterAnTag(patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),1L,context.billingQuartal).getDatum()) < 16;
    }

    /**
     * Review finding for any of the nine U codes billed without the flagged diagnosis Z00.1. The
     * received gnr is wrapped in the contract code.
     */
    @Rule(
        name = "HzV TK U-Untersuchung {gnr} ohne Vorsorgediagnose Z00.1 gesichert vorhanden",
        gnr = "01712|01713|01714|01715|01716|01717|01718|01719|01723",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean childCheckupWithoutDiagnosis(RuleContext context,Patient patient,String gnr) {
        // Example: a contract 01715 with no Z00.1 flagged true in the quarter gives true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(gnr),context.billingQuartal) &&
               !patient.hasDiagnose("Z00.1",true,context.billingQuartal);
    }

    /**
     * Review finding for J1 (01720) without the flagged diagnosis Z00.3.
     */
    @Rule(
        name = "HzV TK J-Untersuchung {gnr} ohne Vorsorgediagnose Z00.3 gesichert vorhanden",
        gnr = "01720",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean youthCheckupWithoutDiagnosis(RuleContext context,Patient patient) {
        // True when 01720 is billed and no Z00.3 with the flag true is found in the billing
        // quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"),context.billingQuartal) &&
               !patient.hasDiagnose("Z00.3",true,context.billingQuartal);
    }

    /**
     * Suggests adding a U service when the flagged Z00.1 is present but none of the nine U codes
     * is billed.
     */
    @Rule(
        name = "HzV TK U-Vorsorgediagnose Z00.1 gesichert vorhanden und eventuell Abrechnungsziffer U-Untersuchung noch nicht angesetzt",
        gnr = "01712/01713/01714/01715/01716/01717/01718/01719/01723",
        action = ActionType.NACHTRAGEN,
        hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean childCheckupDiagnosisMissingBilling(RuleContext context,Patient patient) {           
        // Any one of the nine codes in the pipe string suppresses the suggestion. Example: a
        // flagged Z00.1 with a contract 01713 gives false; a flagged Z00.1 alone gives true.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01712|01713|01714|01715|01716|01717|01718|01719|01723"),context.billingQuartal) &&
               patient.hasDiagnose("Z00.1",true,context.billingQuartal);
    }

    /**
     * Suggests adding 01720 when the flagged Z00.3 is present but J1 is not billed.
     */
    @Rule(
        name = "HzV TK J-Vorsorgediagnose Z00.3 gesichert vorhanden und eventuell Abrechnungsziffer J-Untersuchung noch nicht angesetzt",
        action = ActionType.NACHTRAGEN,
        gnr = "01720",
        hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean youthCheckupDiagnosisMissingBilling(RuleContext context,Patient patient) {           
        // Age is not checked here. Only the missing service and the flagged diagnosis decide the
        // result.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"),context.billingQuartal) &&
               patient.hasDiagnose("Z00.3",true,context.billingQuartal);
    }

    /**
     * Review finding for vaccination codes matching 89*. The annotation has no hzv attribute, and
     * the received gnr is tested as given.
     */
    @Rule(
        name = "HzV TK Impfziffern ({gnr}) sind nur auf dem HzV-Schein abrechenbar",
        gnr = "89*",
        action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean vaccinationHzvOnly(RuleContext context,Patient patient,String gnr) {
        // A gnr for which Hzv.BUNDESWEIT_TK reports its contract identifier returns false at once,
        // so only codes without that identifier go on to the checks below.
        if(Hzv.BUNDESWEIT_TK.hasVertragsIdentifikator(gnr)) return false;
        // A plain vaccination code together with a contract 0000 in the same quarter raises the
        // review finding.
        return patient.hasLeistung(gnr,context.billingQuartal) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal);
    }

    /**
     * Removal finding for 31600 in either form when the base rate is billed.
     */
    @Rule(
        name = "HzV TK postoperative Betreuung (31600) ist nicht über den KV-Schein oder HzV-Schein abrechenbar",
        gnr = "31600",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean postoperativeCareNotBillable(RuleContext context,Patient patient) {
        // The 0000 test comes first, and the parentheses keep both forms of 31600 inside that
        // requirement. Without the parentheses, a plain 31600 alone would fire.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal) &&
               (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("31600"),context.billingQuartal) ||
                patient.hasLeistung("31600",context.billingQuartal));
    }

    /**
     * Removal finding for the seven listed device codes billed under the contract.
     */
    @Rule(
        name = "HzV TK gerätemedizinische Leistung {gnr} ist in der Grundpauschale (0000) enthalten",
        gnr = "03321|03322|03324|30130|30790|30791|30201",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean deviceServiceIncludedInBase(RuleContext context,Patient patient,String gnr) {
        // Only the received gnr in its contract form is tested. The body does not check for 0000,
        // even though the rule name refers to it.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(gnr),context.billingQuartal);
    }

    /**
     * Removal finding when contract 33042 exceeds two entries in the quarter.
     */
    @Rule(
        name = "HzV TK Sonographie Abdomen (33042) ist nicht öfter als 2 Mal im Quartal abrechenbar",
        gnr = "33042",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean abdomenSonographyLimit(RuleContext context,Patient patient) {
        // Two entries give false and three give true. No presence test is needed, because a count
        // of zero also gives false.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("33042"),context.billingQuartal) > 2;
    }

    /**
     * Removal finding for 33060 billed under the contract.
     */
    @Rule(
        name = "HzV TK CW-Doppler extrakranielle Gefäße (33060) kann nur über KV-Schein abgerechnet werden",
        gnr = "33060",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean dopplerCranialVesselsKvOnly(RuleContext context,Patient patient) {
        // Presence in the contract form alone decides the result. A plain 33060 never matches.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("33060"),context.billingQuartal);
    }

    /**
     * Removal finding for 33061 billed under the contract.
     */
    @Rule(
        name = "HzV TK CW-Doppler extremitätenversorgende Gefäße (33061) kann nur über KV-Schein abgerechnet werden",
        gnr = "33061",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean dopplerLimbVesselsKvOnly(RuleContext context,Patient patient) {
        // As with 33060, only the contract form of the code is tested.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("33061"),context.billingQuartal);
    }

    /**
     * Removal finding for 03240 beyond two entries in a four-quarter window, which is why AQ
     * through VVVQ are required.
     */
    @Rule(
        name = "HzV TK hausärztliches geriatrisches Basisassessment (03240) ist nur zwei Mal im Versichertenteilnahmejahr abrechenbar",
        gnr = "03240",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ})
    public static boolean geriatricAssessmentLimit(RuleContext context,Patient patient) {
        // The window is the billing quarter plus quartalMinus1 to quartalMinus3. Example: one
        // 03240 now and two in quartalMinus2 give 3 > 2, which is true. One now and one earlier
        // gives false.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("03240"),context.billingQuartal) &&
               patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("03240"),Arrays.asList(context.billingQuartal,context.quartalMinus1,context.quartalMinus2,context.quartalMinus3)) > 2;
    }

    /**
     * POTENTIAL rule suggesting 03240 for patients older than 69, reading the same four-quarter
     * window.
     */
    @Rule(
        name = "HzV TK hausärztliches geriatrisches Basisassessment (03240) Patient älter als 69 Jahre",
        gnr = "03240",
        hzv = Hzv.BUNDESWEIT_TK,
        apk = ApkModus.HAUSARZT,
        action = ActionType.POTENTIAL
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ})
    public static boolean geriatricAssessmentOver69(RuleContext context,Patient patient) {
        // If 03240 is already billed this quarter there is nothing to suggest, so the window count
        // below effectively covers only the three earlier quarters.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("03240"),context.billingQuartal)) return false;
        // Requires 0000, fewer than two 03240 entries in the window, and an age above 69 on the
        // 0000 date, which means 70 or older. Example: one earlier 03240 at age 72 gives true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal) &&
               patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("03240"),Arrays.asList(context.billingQuartal,context.quartalMinus1,context.quartalMinus2,context.quartalMinus3)) < 2 &&
               patient.getAlterAnTag(patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),1L,context.billingQuartal).getDatum()) > 69;
    }

    /**
     * POTENTIAL rule for patients under 70 who have a geriatric diagnosis. Its age test is the
     * complement of the rule above: at 69 only this rule can fire, and at 70 only the other.
     */
    @Rule(
        name = "HzV TK hausärztliches geriatrisches Basisassessment (03240) Patient jünger als 70 Jahre, es liegt eine spezifische geriatrische Diagnose vor",
        gnr = "03240",
        hzv = Hzv.BUNDESWEIT_TK,
        apk = ApkModus.HAUSARZT,
        action = ActionType.POTENTIAL
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ})
    public static boolean geriatricAssessmentGeriatricDiagnosis(RuleContext context,Patient patient) {
        // Exits early when 03240 is already in the billing quarter, as in the rule above.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("03240"),context.billingQuartal)) return false;
        // hasDiagnoseBeginntMit receives the listed prefixes as one pipe string, so a diagnosis
        // such as F01.1 matches the F01 prefix. Its second argument "G" is passed as given.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal) &&
               patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("03240"),Arrays.asList(context.billingQuartal,context.quartalMinus1,context.quartalMinus2,context.quartalMinus3)) < 2 &&
               patient.getAlterAnTag(patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),1L,context.billingQuartal).getDatum()) < 70 &&
               patient.hasDiagnoseBeginntMit("F00|F01|F02|G20.1|G20.2|G30","G",context.billingQuartal);
    }

    /**
     * Removal finding for plain 37305 or 37306 billed alongside the contract base or palliative
     * rate. The annotation has no hzv attribute.
     */
    @Rule(
        name = "HzV TK Zuschläge zu Hausbesuchen (37305) und dringenden Hausbesuchen (37306) sind nicht gegenüber der KVB abrechenbar",
        gnr = "37305|37306",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean homeVisitSurchargeNotKv(RuleContext context,Patient patient,String gnr) {
        // The second test accepts either 0000 or 0001. Example: a plain 37306 with only a contract
        // 0001 gives true.
        return patient.hasLeistung(gnr,context.billingQuartal) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000|0001"),context.billingQuartal);
    }

    /**
     * Removal finding for more than one 3001 in the calendar year.
     */
    @Rule(
        name = "HzV TK LUTS (Lower Urinary Tract Symptoms) (3001) ist nur ein Mal im Kalenderjahr abrechenbar",
        gnr = "3001",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.BIS_JAHRESANFANG})
    public static boolean lutsOncePerYear(RuleContext context,Patient patient) {
        // The count runs over getBisJahresanfang. Example: one in the first quarter and one now
        // give 2 > 1, which is true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3001"),context.billingQuartal) &&
               patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("3001"),Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
    }

    /**
     * Removal finding for 3001 together with its follow-up 3001N in the same quarter.
     */
    @Rule(
        name = "HzV TK LUTS (Lower Urinary Tract Symptoms) (3001) und Nachsorgekontrolle bei positiven Befund (3001N) im Behandlungsfall nicht nebeneinander abrechenbar",
        gnr = "3001",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean lutsWithFollowUpExclusive(RuleContext context,Patient patient) {
        // Both codes only need to appear in the billing quarter. Their dates are not compared.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3001"),context.billingQuartal) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3001N"),context.billingQuartal);
    }

    /**
     * Removal finding for 3001 when a substitute or target flat rate is billed.
     */
    @Rule(
        name = "HzV TK LUTS (Lower Urinary Tract Symptoms) (3001) ist nur durch Betreuungsarzt abrechenbar",
        gnr = "3001",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean lutsOnlyByCaregiver(RuleContext context,Patient patient) {
        // Either 0004 or 0005 in the quarter, together with 3001, gives true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3001"),context.billingQuartal) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"),context.billingQuartal);
    }

    /**
     * Removal finding for 3001 without a personal contact.
     */
    @Rule(
        name = "HzV TK LUTS (Lower Urinary Tract Symptoms) (3001) benötigt mindestens einen persönlichen APK im Quartal",
        gnr = "3001",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean lutsRequiresApk(RuleContext context,Patient patient) {
        // A contract 3001 and no contract 0000 in the billing quarter gives true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3001"),context.billingQuartal) &&
               !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal);
    }

    /**
     * Removal finding for a follow-up code billed more than once in the quarter. The received gnr
     * is one of the four N codes.
     */
    @Rule(
        name = "HzV TK Nachsorgekontrolle bei positiven Befund ({gnr}) nur ein Mal im Behandlungsfall abrechenbar",
        gnr = "3001N|3002N|3003N|3004N",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean followUpOncePerCase(RuleContext context,Patient patient,String gnr) {
        // Example: two 3002N entries in the quarter give true for 3002N. One 3001N and one 3002N
        // give false for each, because the count is per code.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr(gnr),context.billingQuartal) > 1;
    }

    /**
     * Removal finding based on earlier follow-ups. Four quarters are required because the three
     * preceding ones are read.
     */
    @Rule(
        name = "HzV TK Nachsorgekontrolle bei positiven Befund ({gnr}) höchstens zwei Mal im Krankheitsfall abrechenbar",
        gnr = "3001N|3002N|3003N|3004N",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ})
    public static boolean followUpLimitPerIllness(RuleContext context,Patient patient,String gnr) {
        // The count list holds quartalMinus3 to quartalMinus1 only, so the current entry is not
        // included. Example: one 3003N now and three earlier give true. Two earlier give false.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(gnr),context.billingQuartal) &&
               patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr(gnr),Arrays.asList(context.quartalMinus3,context.quartalMinus2,context.quartalMinus1)) > 2;
    }

    /**
     * Removal finding for a follow-up code when 0004 or 0005 is billed in the quarter.
     */
    @Rule(
        name = "HzV TK Nachsorgekontrolle bei positiven Befund ({gnr}) ist nur durch Betreuungsarzt abrechenbar",
        gnr = "3001N|3002N|3003N|3004N",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean followUpOnlyByCaregiver(RuleContext context,Patient patient,String gnr) {
        // The received N code in its contract form, plus either 0004 or 0005 anywhere in the
        // quarter, gives true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(gnr),context.billingQuartal) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"),context.billingQuartal);
    }

    /**
     * Removal finding for a follow-up code without a personal contact.
     */
    @Rule(
        name = "HzV TK Nachsorgekontrolle bei positiven Befund ({gnr}) benötigt mindestens einen persönlichen APK im Quartal",
        gnr = "3001N|3002N|3003N|3004N",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean followUpRequiresApk(RuleContext context,Patient patient,String gnr) {
        // Example: 3004N with no contract 0000 in the billing quarter gives true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(gnr),context.billingQuartal) &&
               !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal);
    }

    /**
     * Removal finding for more than one 3002 in the calendar year.
     */
    @Rule(
        name = "HzV TK diabetische Neuropathie (3002) ist nur ein Mal im Kalenderjahr abrechenbar",
        gnr = "3002",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.BIS_JAHRESANFANG})
    public static boolean neuropathyOncePerYear(RuleContext context,Patient patient) {
        // The count runs from the start of the year through the billing quarter. A second 3002 in
        // the same year makes the result true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3002"),context.billingQuartal) &&
               patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("3002"),Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
    }

    /**
     * Removal finding for 3002 together with 3002N in the billing quarter.
     */
    @Rule(
        name = "HzV TK diabetische Neuropathie (3002) und Nachsorgekontrolle bei positiven Befund (3002N) im Behandlungsfall nicht nebeneinander abrechenbar",
        gnr = "3002",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean neuropathyWithFollowUpExclusive(RuleContext context,Patient patient) {
        // Presence of both codes in the quarter decides the result, whatever their dates.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3002"),context.billingQuartal) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3002N"),context.billingQuartal);
    }

    /**
     * Removal finding for 3002 alongside 0004 or 0005.
     */
    @Rule(
        name = "HzV TK diabetische Neuropathie (3002) ist nur durch Betreuungsarzt abrechenbar",
        gnr = "3002",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean neuropathyOnlyByCaregiver(RuleContext context,Patient patient) {
        // Either code in the pipe string is enough for the second test.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3002"),context.billingQuartal) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"),context.billingQuartal);
    }

    /**
     * Removal finding for 3002 without the base rate.
     */
    @Rule(
        name = "HzV TK diabetische Neuropathie (3002) benötigt mindestens einen persönlichen APK im Quartal",
        gnr = "3002",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean neuropathyRequiresApk(RuleContext context,Patient patient) {
        // A contract 3002 without a contract 0000 in the billing quarter gives true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3002"),context.billingQuartal) &&
               !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal);
    }

    /**
     * Removal finding for more than one 3003 in the calendar year.
     */
    @Rule(
        name = "HzV TK pAVK (Leitlinien zur Diagnostik und Therapie der peripheren arteriellen Verschlusskrankheit) (3003) ist nur ein Mal im Kalenderjahr abrechenbar",
        gnr = "3003",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.BIS_JAHRESANFANG})
    public static boolean pavkOncePerYear(RuleContext context,Patient patient) {
        // Example: one 3003 in the second quarter and one in the current fourth quarter give 2 >
        // 1, which is true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3003"),context.billingQuartal) &&
               patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("3003"),Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
    }

    /**
     * Removal finding for 3003 with 3003N in the same quarter.
     */
    @Rule(
        name = "HzV TK pAVK (Leitlinien zur Diagnostik und Therapie der peripheren arteriellen Verschlusskrankheit) (3003) und Nachsorgekontrolle bei positiven Befund (3003N) im Behandlungsfall nicht nebeneinander abrechenbar",
        gnr = "3003",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean pavkWithFollowUpExclusive(RuleContext context,Patient patient) {
        // Only co-occurrence in the billing quarter is tested.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3003"),context.billingQuartal) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3003N"),context.billingQuartal);
    }

    /**
     * Removal finding for 3003 alongside 0004 or 0005.
     */
    @Rule(
        name = "HzV TK pAVK (Leitlinien zur Diagnostik und Therapie der peripheren arteriellen Verschlusskrankheit) (3003) ist nur durch Betreuungsarzt abrechenbar",
        gnr = "3003",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean pavkOnlyByCaregiver(RuleContext context,Patient patient) {
        // A 0005 anywhere in the quarter, together with 3003, gives true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3003"),context.billingQuartal) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"),context.billingQuartal);
    }

    /**
     * Removal finding for 3003 without the base rate.
     */
    @Rule(
        name = "HzV TK pAVK (Leitlinien zur Diagnostik und Therapie der peripheren arteriellen Verschlusskrankheit) (3003) benötigt mindestens einen persönlichen APK im Quartal",
        gnr = "3003",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean pavkRequiresApk(RuleContext context,Patient patient) {
        // True for a contract 3003 when no contract 0000 exists in the billing quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3003"),context.billingQuartal) &&
               !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal);
    }

    /**
     * Removal finding for more than one 3004 in the calendar year.
     */
    @Rule(
        name = "HzV TK chronische Nierenkrankheit (3004) ist nur ein Mal im Kalenderjahr abrechenbar",
        gnr = "3004",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.BIS_JAHRESANFANG})
    public static boolean kidneyDiseaseOncePerYear(RuleContext context,Patient patient) {
        // The count runs over getBisJahresanfang. A single 3004 gives false.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3004"),context.billingQuartal) &&
               patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("3004"),Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
    }

    /**
     * Removal finding for 3004 with 3004N in the same quarter.
     */
    @Rule(
        name = "HzV TK chronische Nierenkrankheit (3004) und Nachsorgekontrolle bei positiven Befund (3004N) im Behandlungsfall nicht nebeneinander abrechenbar",
        gnr = "3004",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean kidneyDiseaseWithFollowUpExclusive(RuleContext context,Patient patient) {
        // Both codes in the billing quarter give true, regardless of their dates.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3004"),context.billingQuartal) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3004N"),context.billingQuartal);
    }

    /**
     * Removal finding for 3004 alongside 0004 or 0005.
     */
    @Rule(
        name = "HzV TK chronische Nierenkrankheit (3004) ist nur durch Betreuungsarzt abrechenbar",
        gnr = "3004",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean kidneyDiseaseOnlyByCaregiver(RuleContext context,Patient patient) {
        // Either code of the pipe string, together with 3004, gives true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3004"),context.billingQuartal) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"),context.billingQuartal);
    }

    /**
     * Removal finding for 3004 without the base rate.
     */
    @Rule(
        name = "HzV TK chronische Nierenkrankheit (3004) benötigt mindestens einen persönlichen APK im Quartal",
        gnr = "3004",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean kidneyDiseaseRequiresApk(RuleContext context,Patient patient) {
        // A contract 3004 and no contract 0000 in the quarter gives true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3004"),context.billingQuartal) &&
               !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal);
    }

    /**
     * Removal finding for 3101 beyond two entries per calendar year.
     */
    @Rule(
        name = "HzV TK Einsatz von arriba (3101) ist nur zwei Mal im Kalenderjahr abrechenbar",
        gnr = "3101",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.BIS_JAHRESANFANG})
    public static boolean arribaLimitPerYear(RuleContext context,Patient patient) {
        // The limit is two. Example: entries in the first and second quarters plus one now give 3
        // > 2, which is true. Two in total give false.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3101"),context.billingQuartal) &&
               patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("3101"),Quartal.getBisJahresanfang(context.billingQuartal)) > 2;
    }

    /**
     * Removal finding for more than one 3101 in the billing quarter.
     */
    @Rule(
        name = "HzV TK Einsatz von arriba (3101) nur ein Mal im Behandlungsfall abrechenbar",
        gnr = "3101",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean arribaOncePerCase(RuleContext context,Patient patient,String gnr) {
        // The count is always on the fixed code 3101, not on the received gnr. Two entries in the
        // quarter give true.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("3101"),context.billingQuartal) > 1;
    }

    /**
     * Removal finding for 3101 alongside 0004 or 0005.
     */
    @Rule(
        name = "HzV TK Einsatz von arriba (3101) ist nur durch Betreuungsarzt abrechenbar",
        gnr = "3101",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean arribaOnlyByCaregiver(RuleContext context,Patient patient) {
        // Co-occurrence in the billing quarter alone decides the result.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3101"),context.billingQuartal) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"),context.billingQuartal);
    }

    /**
     * Removal finding for 3101 without the base rate.
     */
    @Rule(
        name = "HzV TK Einsatz von arriba (3101) benötigt mindestens einen persönlichen APK im Quartal",
        gnr = "3101",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean arribaRequiresApk(RuleContext context,Patient patient) {
        // A contract 3101 without a contract 0000 in the billing quarter gives true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3101"),context.billingQuartal) &&
               !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal);
    }

    /**
     * Removal finding for more than one U1 (01711) in the quarter.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U1 (01711) nur einmal bis 2. Lebenstag möglich",
        gnr = "01711",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean childCheckupU1OnceOnly(RuleContext context,Patient patient) {
        // One entry gives false and two give true.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01711"),context.billingQuartal) > 1;
    }

    /**
     * Daily removal finding for U1 billed too late.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U1 (01711) nur bis 2. Lebenstag möglich",
        gnr = "01711",
        hzv = Hzv.BUNDESWEIT_TK,
	    daily = true,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean childCheckupU1DayLimit(RuleContext context,Patient patient,Date date) {
        // An age above 2 on the service date gives true, so only dates with an age of 0, 1 or 2
        // pass.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01711"),context.billingQuartal,date) &&
               patient.getAlterAnTag(date) > 2;
    }

    /**
     * Removal finding for more than one U2 in the quarter.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U2 (01712) nur einmal zwischen 3. und 14. Lebenstag möglich",
        gnr = "01712",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean childCheckupU2OnceOnly(RuleContext context,Patient patient) {
        // A second 01712 entry in the billing quarter makes the count exceed 1.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01712"),context.billingQuartal) > 1;
    }

    /**
     * Daily removal finding for U2 outside its age window.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U2 (01712) erst ab 3. Lebenstag und nur bis 14. Lebenstag möglich",
        gnr = "01712",
        hzv = Hzv.BUNDESWEIT_TK,
	    daily = true,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean childCheckupU2DayWindow(RuleContext context,Patient patient,Date date) {
        // Ages 3 to 14 on the service date pass. Example: age 2 or age 15 gives true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01712"),context.billingQuartal,date) &&
               (patient.getAlterAnTag(date) < 3 || patient.getAlterAnTag(date) > 14);
    }

    /**
     * Removal finding for more than one U3 in the quarter.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U3 (01713) nur einmal bis 8. Lebenswoche möglich",
        gnr = "01713",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean childCheckupU3OnceOnly(RuleContext context,Patient patient) {
        // Two or more 01713 entries give true.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01713"),context.billingQuartal) > 1;
    }

    /**
     * Daily removal finding for U3 outside its age window.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U3 (01713) nur zwischen 3. und 8. Lebenswoche möglich",
        gnr = "01713",
        hzv = Hzv.BUNDESWEIT_TK,
	    daily = true,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean childCheckupU3DayWindow(RuleContext context,Patient patient,Date date) {
        // Ages 15 to 49 on the service date pass. Example: age 14 or age 50 gives true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01713"),context.billingQuartal,date) &&
               (patient.getAlterAnTag(date) < 15 || patient.getAlterAnTag(date) > 49);
    }

    /**
     * Removal finding for more than one U4 in the quarter.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U4 (01714) nur einmal bis 4.5 Lebensmonat möglich",
        gnr = "01714",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean childCheckupU4OnceOnly(RuleContext context,Patient patient) {
        // Two or more 01714 entries give true.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01714"),context.billingQuartal) > 1;
    }

    /**
     * Daily removal finding for U4 outside its age window.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U4 (01714) nur zwischen 2. und 4.5 Lebensmonat möglich",
        gnr = "01714",
        hzv = Hzv.BUNDESWEIT_TK,
	    daily = true,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean childCheckupU4DayWindow(RuleContext context,Patient patient,Date date) {
        // Ages 30 to 136 on the service date pass. Example: age 29 or age 137 gives true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01714"),context.billingQuartal,date) &&
               (patient.getAlterAnTag(date) < 30 || patient.getAlterAnTag(date) > 136);
    }

    /**
     * Removal finding for more than one U5 in the quarter.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U5 (01715) nur einmal bis 8. Lebensmonat möglich",
        gnr = "01715",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean childCheckupU5OnceOnly(RuleContext context,Patient patient) {
        // Two or more 01715 entries give true.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01715"),context.billingQuartal) > 1;
    }

    /**
     * Daily removal finding for U5 outside its age window.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U5 (01715) nur zwischen 5. und 8. Lebensmonat möglich",
        gnr = "01715",
        hzv = Hzv.BUNDESWEIT_TK,
	    daily = true,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean childCheckupU5DayWindow(RuleContext context,Patient patient,Date date) {
        // Ages 120 to 241 on the service date pass. Example: age 119 or age 242 gives true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01715"),context.billingQuartal,date) &&
               (patient.getAlterAnTag(date) < 120 || patient.getAlterAnTag(date) > 241);
    }
    
    /**
     * Removal finding for more than one U6 in the quarter.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U6 (01716) nur einmal bis 14. Lebensmonat möglich",
        gnr = "01716",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean childCheckupU6OnceOnly(RuleContext context,Patient patient) {
        // Two or more 01716 entries give true.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01716"),context.billingQuartal) > 1;
    }

    /**
     * Daily removal finding for U6 outside its age window.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U6 (01716) nur zwischen 9. und 14. Lebensmonat möglich",
        gnr = "01716",
        hzv = Hzv.BUNDESWEIT_TK,
	    daily = true,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean childCheckupU6DayWindow(RuleContext context,Patient patient,Date date) {
        // Ages 241 to 420 on the service date pass. Example: age 240 or age 421 gives true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01716"),context.billingQuartal,date) &&
               (patient.getAlterAnTag(date) < 241 || patient.getAlterAnTag(date) > 420);
    }

    /**
     * Removal finding for more than one U7 in the quarter.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U7 (01717) nur einmal bis 27. Lebensmonat möglich",
        gnr = "01717",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean childCheckupU7OnceOnly(RuleContext context,Patient patient) {
        // Two or more 01717 entries give true.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01717"),context.billingQuartal) > 1;
    }

    /**
     * Daily removal finding for U7 outside its age window.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U7 (01717) nur zwischen 20. und 27. Lebensmonat möglich",
        gnr = "01717",
        hzv = Hzv.BUNDESWEIT_TK,
	    daily = true,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean childCheckupU7DayWindow(RuleContext context,Patient patient,Date date) {
        // Ages 571 to 810 on the service date pass. Example: age 570 or age 811 gives true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01717"),context.billingQuartal,date) &&
               (patient.getAlterAnTag(date) < 571 || patient.getAlterAnTag(date) > 810);
    }

    /**
     * Removal finding for more than one U7a in the quarter.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U7a (01723) nur einmal bis 38. Lebensmonat möglich",
        gnr = "01723",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean childCheckupU7aOnceOnly(RuleContext context,Patient patient) {
        // Two or more 01723 entries give true.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01723"),context.billingQuartal) > 1;
    }

    /**
     * Daily removal finding for U7a outside its age window.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U7a (01723) nur zwischen 34. und 36. Lebensmonat möglich",
        gnr = "01723",
        hzv = Hzv.BUNDESWEIT_TK,
	    daily = true,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean childCheckupU7aDayWindow(RuleContext context,Patient patient,Date date) {
        // Ages 960 to 1141 on the service date pass. Example: age 959 or age 1142 gives true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01723"),context.billingQuartal,date) &&
               (patient.getAlterAnTag(date) < 960 || patient.getAlterAnTag(date) > 1141);
    }
    
    /**
     * Removal finding for more than one U8 in the quarter.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U8 (01718) nur einmal bis 50. Lebensmonat möglich",
        gnr = "01718",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean childCheckupU8OnceOnly(RuleContext context,Patient patient) {
        // Two or more 01718 entries give true.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01718"),context.billingQuartal) > 1;
    }

    /**
     * Daily removal finding for U8 outside its age window.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U8 (01718) nur zwischen 43. und 50. Lebensmonat möglich",
        gnr = "01718",
        hzv = Hzv.BUNDESWEIT_TK,
	    daily = true,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean childCheckupU8DayWindow(RuleContext context,Patient patient,Date date) {
        // Ages 1260 to 1501 on the service date pass. Example: age 1259 or age 1502 gives true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01718"),context.billingQuartal,date) &&
               (patient.getAlterAnTag(date) < 1260 || patient.getAlterAnTag(date) > 1501);
    }

    /**
     * Removal finding for more than one U9 in the quarter.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U9 (01719) nur einmal bis 66. Lebensmonat möglich",
        gnr = "01719",
        hzv = Hzv.BUNDESWEIT_TK,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean childCheckupU9OnceOnly(RuleContext context,Patient patient) {
        // Two or more 01719 entries give true.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01719"),context.billingQuartal) > 1;
    }

    /**
     * Daily removal finding for U9 outside its age window.
     */
    @Rule(
        name = "HzV TK Kindervorsorgeuntersuchung U9 (01719) nur zwischen 58. und 66. Lebensmonat möglich",
        gnr = "01719",
        hzv = Hzv.BUNDESWEIT_TK,
	    daily = true,
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean childCheckupU9DayWindow(RuleContext context,Patient patient,Date date) {
        // Ages 1711 to 1980 on the service date pass. Example: age 1710 or age 1981 gives true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01719"),context.billingQuartal,date) &&
               (patient.getAlterAnTag(date) < 1711 || patient.getAlterAnTag(date) > 1980);
    }

    /**
     * POTENTIAL rule for counselling code 01480. It takes an Action besides the context and
     * patient and writes an APK into it. The annotation has no hzv attribute and reads history
     * back to the previous year.
     */
    @Rule(
        name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich",
        gnr = "01480",
        action = ActionType.POTENTIAL
    )
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean organDonationCounselingPossible(RuleContext context,Patient patient,Action action) {
        if(context.isHzvPatientInBillingQuartal(patient)) return false;
        // Without a contract 0000 the rule returns false here. This check has to come before the
        // next line, which fetches that 0000 entry through getLeistung.
        if(!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),context.billingQuartal)) return false;

        // The APK is built from the 0000 entry that getLeistung returns for 1L and is set on the
        // action before the final test. The action therefore carries it even when the method then
        // returns false.
        action.setAPK(new APK(patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),1L,context.billingQuartal)));
        // A plain 01480 anywhere in the getBisVorjahr range blocks the suggestion. Age is taken on
        // new Date(), the moment the rule runs, so the same data can give a different result on a
        // later run. Older than 13 means 14 or more.
        return !patient.hasLeistung("01480",Quartal.getBisVorjahr(context.billingQuartal)) &&
               patient.getAlterAnTag(new Date()) > 13;
    }
}
