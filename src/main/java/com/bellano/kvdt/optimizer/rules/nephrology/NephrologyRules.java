/*
 * Holds the billing-check rules for nephrology flat fees, each a static predicate that the
 * optimizer framework finds through its annotations. The two @RulePrerequisite methods decide
 * whether the rules apply at all: one checks the physician's specialty group, and the other checks
 * the patient's services in the quarter. Each @Rule method returns true when its violation is
 * present, and the annotation names the code and the action (ENTFERNEN or NACHTRAGEN) to take.
 * Rules marked daily = true get a Date and check only that treatment day. All other rules read the
 * whole billing quarter from context.billingQuartal.
 */
package com.bellano.kvdt.optimizer.rules.nephrology;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;

import java.util.Date;

/**
 * Implements the EBM rules for Nephrologie.
 */
@Rules(RuleCategory.PAUSCHALEN)
public class NephrologyRules {

    /**
     * Built once and shared by every call to isNephrologe. It is static final, so the suffix it
     * matches cannot change while the program runs.
     */
    private static final LanrSuffixPredicate nephrologieFachgruppe = new LanrSuffixPredicate("29");

    /**
     * Validierung: Nephrologen
     */
    @RulePrerequisite
    public static boolean isNephrologe(RuleContext context) {
        // Passes the shared predicate to the context, so the logic for matching the specialty
        // group stays in RuleContext.
        return context.hasMatchingFachgruppe(nephrologieFachgruppe);
    }

    /**
     * Validierung: Patient mit Leistungen aus 1359x bis 1363x im Abrechnungsquartal
     */
    @RulePrerequisite
    public static boolean beginsNephrologyTreatment(RuleContext context, Patient patient) {
        // All three parts must hold. The first call must return true and isHzvPatient must return
        // false, and only then are the service prefixes read. The five prefix checks, 1359 to
        // 1363, are joined with ||, so evaluation stops at the first one the patient has in the
        // billing quarter. The && before them also short-circuits, so for a patient who fails
        // either HzV check no services are read at all.
        return context.isHzvPatientInBillingQuartal(patient) &&
                !context.isHzvPatient(patient) &&
                (
                    patient.hasLeistungBeginntMit("1359", context.billingQuartal) ||
                    patient.hasLeistungBeginntMit("1360", context.billingQuartal) ||
                    patient.hasLeistungBeginntMit("1361", context.billingQuartal) ||
                    patient.hasLeistungBeginntMit("1362", context.billingQuartal) ||
                    patient.hasLeistungBeginntMit("1363", context.billingQuartal)
                );
    }

    /**
     * GNR 13590: nur ein Mal im Behandlungsfall (Behandlung gesamt)
     */
    @Rule(name = "Grundpauschale Nephrologie 13590 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "13590"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean repeated13590(RuleContext context, Patient patient) {
        // Fires only when 13590 appears at least twice in the quarter. A count of 0 or 1 returns
        // false. For example, two entries of 13590 give a count of 2, 2 > 1 is true, and the
        // ENTFERNEN action in the annotation applies.
        return patient.getLeistungCount("13590", context.billingQuartal) > 1;
    }

    /**
     * GNR 13591: nur ein Mal im Behandlungsfall (Behandlung gesamt)
     */
    @Rule(name = "Grundpauschale Nephrologie 13591 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "13591"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean repeated13591(RuleContext context, Patient patient) {
        // Works the same way as repeated13590 but for code 13591. The threshold is strict, so
        // exactly one entry is allowed and a second one triggers removal.
        return patient.getLeistungCount("13591", context.billingQuartal) > 1;
    }

    /**
     * GNR 13592: nur ein Mal im Behandlungsfall (Behandlung gesamt)
     */
    @Rule(name = "Grundpauschale Nephrologie 13592 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "13592"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean repeated13592(RuleContext context, Patient patient) {
        // The third copy of the once-per-case count check, here for 13592. Because each base fee
        // is counted separately, one 13590 plus one 13592 makes none of these three rules fire.
        // That pairing is left to other rules.
        return patient.getLeistungCount("13592", context.billingQuartal) > 1;
    }

    /**
     * Grundpauschale (13590-13592) nicht neben speziellen Leistungen am Behandlungstag
     */
    @Rule(name = "Grundpauschalen Nephrologie (13590-13592) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01436|01953",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWithGrundpauschaleDaily(RuleContext context, Patient patient, Date date, String otherGnr) {
        // Both checks use the same date, so the conflict only counts when otherGnr and a base fee
        // fall on the same treatment day. The framework supplies otherGnr from the annotation's
        // gnr list. The base-fee codes go to hasLeistung as one pipe-joined string. A 01436 on
        // Monday and a 13590 on Tuesday do not fire this rule.
        return patient.hasLeistung(otherGnr, context.billingQuartal, date) &&
                patient.hasLeistung("13590|13591|13592", context.billingQuartal, date);
    }

    /**
     * Grundpauschale (13590-13592) nicht neben speziellen Leistungen im Behandlungsfall
     */
    @Rule(name = "Grundpauschalen Nephrologie (13590-13592) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01600|01601|13210|13211|13212|13390|13391|13392|13401|" +
                    "13410|13411|13412|13424|13425|13426|13430|13431|13435|13437|13540|13541|13542|13545|13551|" +
                    "13560|13561|36882|13290|13291|13292|13294|13296|13297|13300|13301|" +
                    "13310|13311|13340|13341|13342|13344|13346|13347|13350|13360|13490|13491|13492|13494|13496|" +
                    "13497|13500|13501|13502|13640|13641|13642|13644|13646|13647|13650|13651|13660|13661|13662|13663|13664|" +
                    "13670|13675|13677|13678|13690|13691|13692|13694|13696|13697|13700|13701"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWithGrundpauschale(RuleContext context, Patient patient, String otherGnr) {
        // The case-level version of the check above. It takes no date and looks across the whole
        // billing quarter. It first tests for a base fee and then for the otherGnr passed in, so a
        // patient without any base fee never reaches the second lookup.
        return patient.hasLeistung("13590|13591|13592", context.billingQuartal) &&
                patient.hasLeistung(otherGnr, context.billingQuartal);
    }

    /**
     * Zuschlag zur nephrologischen Grundversorgung (PFG) (13594) nur ein Mal im Behandlungsfall
     */
    @Rule(name = "Zuschlag zur nephrologischen Grundversorgung (PFG) (13594) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "13594"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean repeatedPfg13594(RuleContext context, Patient patient) {
        // Fires when the PFG surcharge 13594 is counted more than once in the billing quarter. Its
        // presence with other codes is checked separately in pfgRequiresOtherServices near the end
        // of the class.
        return patient.getLeistungCount("13594", context.billingQuartal) > 1;
    }

    /**
     * Zuschlag 13594 (13596) nur ein Mal im Behandlungsfall
     */
    @Rule(name = "Zuschlag zur 13594 (PFG) (13596) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "13596"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean repeatedZuschlag13596(RuleContext context, Patient patient) {
        // The same strict "> 1" count rule, applied to surcharge 13596. One entry per quarter
        // passes, and two or more return true.
        return patient.getLeistungCount("13596", context.billingQuartal) > 1;
    }

    /**
     * Medikationszuschlag (13597) nur ein Mal im Behandlungsfall
     */
    @Rule(name = "Medikationszuschlag zur 13590-13592 (13597) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "13597"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean repeatedMedikation13597(RuleContext context, Patient patient) {
        // Limits 13597 to one entry per quarter by count. A separate rule,
        // medikationConflict01630, can still remove a single 13597 when 01630 is also billed.
        return patient.getLeistungCount("13597", context.billingQuartal) > 1;
    }

    /**
     * Medikationszuschlag (13597) im Behandlungsfall nicht neben der 01630
     */
    @Rule(name = "Medikationszuschlag zur 13590-13592 (13597) im Behandlungsfall nicht neben der 01630 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "13597"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean medikationConflict01630(RuleContext context, Patient patient) {
        // Both lookups cover the whole quarter with no date, so 01630 and 13597 on different days
        // still conflict. The rule fires whatever the number of entries of each code, as long as
        // both are present.
        return patient.hasLeistung("01630", context.billingQuartal) &&
                patient.hasLeistung("13597", context.billingQuartal);
    }

    /**
     * Zusatzpauschale kontinuierliche Betreuung eines chronisch niereninsuffizienten Patienten (13600) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt.
     */
    @Rule(name = "Zusatzpauschale kontinuierliche Betreuung eines chronisch niereninsuffizienten Patienten (13600) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "13600"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean repeatedBetreuung13600(RuleContext context, Patient patient) {
        // Fires when 13600 is counted more than once in the billing quarter. Returns false when
        // there are zero or one entries.
        return patient.getLeistungCount("13600", context.billingQuartal) > 1;
    }

    /**
     * Zusatzpauschale 13600 nicht neben speziellen anderen Ziffern im Behandlungsfall
     */
    @Rule(name = "Zusatzpauschale kontinuierliche Betreuung eines chronisch niereninsuffizienten Patienten (13600) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "13210|13211|13212|13250|13252|13253|" +
                    "13255|13256|13257|13258|" +
                    "13260|13602|13290|13291|13292|13294|13296|" +
                    "13297|13300|13301|13310|13311|" +
                    "13340|13341|13342|13344|13346|" +
                    "13347|13350|13360|13390|13391|" +
                    "13392|13394|13396|13397|13400|" +
                    "13401|13402|13410|13411|13412|" +
                    "13421|13422|13423|13424|13425|" +
                    "13426|13430|13431|13435|13437|" +
                    "13439|13490|13491|13492|13494|" +
                    "13496|13497|13500|13501|13502|" +
                    "13540|13541|13542|13543|13544|13545|" +
                    "13547|13551|13560|13561|13571|" +
                    "13573|13574|13575|13576|13640|" +
                    "13641|13642|13644|13646|13647|" +
                    "13650|13651|13660|13661|13662|" +
                    "13663|13664|13670|13675|13677|" +
                    "13678|13690|13691|13692|13694|" +
                    "13696|13697|13700|13701|32247|" +
                    "36881|36882|36883|36884"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean betreuungConflict13600(RuleContext context, Patient patient, String otherGnr) {
        // Takes each excluded code as otherGnr from the annotation. The excluded list contains
        // 13602, and dialyseConflict13602 lists 13600, so a quarter holding both 13600 and 13602
        // makes both rules fire, each naming its own code for removal.
        return patient.hasLeistung("13600", context.billingQuartal) && patient.hasLeistung(otherGnr, context.billingQuartal);
    }

    /**
     * Zusatzpauschale 13601 nur ein Mal im Behandlungsfall
     */
    @Rule(name = "Zusatzpauschale Behandlung eines Nieren-Transplantatträgers (13601) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "13601"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean repeatedTransplant13601(RuleContext context, Patient patient) {
        // Allows one entry of 13601 per billing quarter. A second entry makes the count 2 and the
        // rule true.
        return patient.getLeistungCount("13601", context.billingQuartal) > 1;
    }

    /**
     * Zusatzpauschale 13601 nicht neben speziellen anderen Ziffern im Behandlungsfall
     */
    @Rule(name = "Zusatzpauschale Behandlung eines Nieren-Transplantatträgers (13601) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "13210|13211|13212|13250|13252|13253|" +
                    "13255|13256|13257|13258|" +
                    "13260|13602|32247|13290|13291|13292|13294|13296|" +
                    "13297|13300|13301|13310|13311|" +
                    "13340|13341|13342|13344|13346|" +
                    "13347|13350|13360|13390|13391|" +
                    "13392|13394|13396|13397|13400|" +
                    "13401|13402|13410|13411|13412|" +
                    "13421|13422|13423|13424|13425|" +
                    "13426|13430|13431|13435|13437|" +
                    "13439|13490|13491|13492|13494|" +
                    "13496|13497|13500|13501|13502|" +
                    "13540|13541|13542|13543|13544|13545|" +
                    "13547|13551|13560|13561|13571|" +
                    "13573|13574|13575|13576|13640|" +
                    "13641|13642|13644|13646|13647|" +
                    "13650|13651|13660|13661|13662|" +
                    "13663|13664|13670|13675|13677|" +
                    "13678|13690|13691|13692|13694|" +
                    "13696|13697|13700|13701|36881|" +
                    "36882|36883|36884"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean transplantConflict13601(RuleContext context, Patient patient, String otherGnr) {
        // Uses the same otherGnr style as betreuungConflict13600. The excluded list also holds
        // 13602 and 32247, so 13601 and 13602 together in one quarter are caught both here and in
        // dialyseConflict13602, which lists 13601.
        return patient.hasLeistung("13601", context.billingQuartal) && patient.hasLeistung(otherGnr, context.billingQuartal);
    }

    /**
     * Zusatzpauschale der kontinuierlicher Betreuung eines dialysepflichtigen Patienten (13602) nur ein Mal im Behandlungsfall
     */
    @Rule(name = "Zusatzpauschale kontinuierliche Betreuung eines dialysepflichtigen Patienten (13602) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "13602"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean repeatedDialyse13602(RuleContext context, Patient patient) {
        // Fires when 13602 is counted more than once in the billing quarter.
        return patient.getLeistungCount("13602", context.billingQuartal) > 1;
    }

    /**
     * Zusatzpauschale der kontinuierlicher Betreuung eines dialysepflichtigen Patienten (13602) im Behandlungsfall nicht neben speziellen anderen Ziffern
     */
    @Rule(name = "Zusatzpauschale kontinuierliche Betreuung eines dialysepflichtigen Patienten (13602) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "13602"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dialyseConflict13602(RuleContext context, Patient patient) {
        // Unlike the 13600 and 13601 checks, this one puts the excluded codes directly into the
        // call instead of taking an otherGnr parameter. The annotation's gnr is just 13602, so the
        // method runs once for the whole list. The list includes 13600 and 13601, so it mirrors
        // the two rules above.
        return patient.hasLeistung("13602", context.billingQuartal) && patient.hasLeistung("13210|13211|13212|13250|13252|13253|" +
                "13255|13256|13257|13258|" +
                "13260|13600|13601|32247|13290|13291|13292|13294|13296|" +
                "13297|13300|13301|13310|13311|" +
                "13340|13341|13342|13344|13346|" +
                "13347|13350|13360|13390|13391|" +
                "13392|13394|13396|13397|13400|" +
                "13401|13402|13410|13411|13412|" +
                "13421|13422|13423|13424|13425|" +
                "13426|13430|13431|13435|13437|" +
                "13439|13490|13491|13492|13494|" +
                "13496|13497|13500|13501|13502|" +
                "13540|13541|13542|13543|13544|13545|" +
                "13547|13551|13560|13561|13571|" +
                "13573|13574|13575|13576|13640|" +
                "13641|13642|13644|13646|13647|" +
                "13650|13651|13660|13661|13662|" +
                "13663|13664|13670|13675|13677|" +
                "13678|13690|13691|13692|13694|" +
                "13696|13697|13700|13701|36881|" +
                "36882|36883|36884", context.billingQuartal);
    }

    /**
     * Zusatzpauschale der ärztliche Betreuung bei Hämodialyse als Zentrums- bzw. Praxishämodialyse, Heimdialyse oder zentralisierter Heimdialyse (13610) am Behandlungstag nicht
     * neben speziellen anderen Ziffern
     */
    @Rule(name = "Zusatzpauschale ärztliche Betreuung bei Hämodialyse als Zentrums- bzw. Praxishämodialyse, Heimdialyse oder zentralisierter Heimdialyse (13610) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "13610",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean haemodialysisDaily13610(RuleContext context, Patient patient, Date date) {
        // A same-day conflict. 13610 and any of the eight listed codes must fall on the given
        // date. The same eight-code list is repeated in the daily checks for 13611, 13612, 13620,
        // 13621 and 13622, so a change to it must be made in all six places.
        return patient.hasLeistung("13610", context.billingQuartal, date) && patient.hasLeistung("01102|01510|01511|01512|" +
                "01520|01521|01530|01531", context.billingQuartal, date);
    }

    /**
     * Zusatzpauschale der ärztliche Betreuung bei Hämodialyse als Zentrums- bzw. Praxishämodialyse, Heimdialyse oder zentralisierter Heimdialyse (13610) im Behandlungsfall nicht
     * neben speziellen anderen Ziffern
     */
    @Rule(name = "Zusatzpauschale ärztliche Betreuung bei Hämodialyse als Zentrums- bzw. Praxishämodialyse, Heimdialyse oder zentralisierter Heimdialyse (13610) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "13610"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean haemodialysisConflict13610(RuleContext context, Patient patient) {
        // A quarter-wide conflict for 13610 with a hard-coded exclusion list. The list matches the
        // one used for 13611, 13612, 13620, 13621 and 13622, and it leaves out 13600, 13601 and
        // 13602, unlike dialyseConflict13602.
        return patient.hasLeistung("13610", context.billingQuartal) && patient.hasLeistung("13210|13211|" +
                "13212|13250|13252|13253|" +
                "13255|13256|13257|13258|" +
                "13260|32247|13290|13291|" +
                "13292|13294|13296|13297|" +
                "13300|13301|13310|13311|" +
                "13340|13341|13342|13344|" +
                "13346|13347|13350|13360|" +
                "13390|13391|13392|13394|" +
                "13396|13397|13400|13401|" +
                "13402|13410|13411|13412|" +
                "13421|13422|13423|13424|" +
                "13425|13426|13430|13431|" +
                "13435|13437|13439|13490|" +
                "13491|13492|13494|13496|" +
                "13497|13500|13501|13502|" +
                "13540|13541|13542|13543|" +
                "13544|13545|13547|13551|" +
                "13560|13561|13571|13573|" +
                "13574|13575|13576|13640|" +
                "13641|13642|13644|13646|" +
                "13647|13650|13651|13660|" +
                "13661|13662|13663|13664|" +
                "13670|13675|13677|13678|" +
                "13690|13691|13692|13694|" +
                "13696|13697|13700|13701|" +
                "36881|36882|36883|36884", context.billingQuartal);
    }

    /**
     * Zusatzpauschale der ärztlichen Peritonealdialyse (CAPD oder CCPD) (13611) am Behandlungstag nicht neben speziellen anderen Ziffern
     */
    @Rule(name = "Zusatzpauschale ärztliche Peritonealdialyse (CAPD oder CCPD) (13611) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "13611",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean peritonealDaily13611(RuleContext context, Patient patient, Date date) {
        // The daily check for peritoneal dialysis 13611, with the same date parameter and the same
        // eight-code list as haemodialysisDaily13610.
        return patient.hasLeistung("13611", context.billingQuartal, date) && patient.hasLeistung("01102|01510|01511|01512|" +
                "01520|01521|01530|01531", context.billingQuartal, date);
    }

    /**
     * Zusatzpauschale der ärztlichen Peritonealdialyse (CAPD oder CCPD) (13611) im Behandlungsfall nicht neben speziellen anderen Ziffern
     */
    @Rule(name = "Zusatzpauschale ärztliche Peritonealdialyse (CAPD oder CCPD) (13611) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "13611"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean peritonealConflict13611(RuleContext context, Patient patient) {
        // Mirrors haemodialysisConflict13610 with 13611 as the first code. Because the first
        // hasLeistung short-circuits, patients without 13611 in the quarter never have the long
        // list looked up.
        return patient.hasLeistung("13611", context.billingQuartal) && patient.hasLeistung("13210|13211|" +
                "13212|13250|13252|13253|" +
                "13255|13256|13257|13258|" +
                "13260|32247|13290|13291|" +
                "13292|13294|13296|13297|" +
                "13300|13301|13310|13311|" +
                "13340|13341|13342|13344|" +
                "13346|13347|13350|13360|" +
                "13390|13391|13392|13394|" +
                "13396|13397|13400|13401|" +
                "13402|13410|13411|13412|" +
                "13421|13422|13423|13424|" +
                "13425|13426|13430|13431|" +
                "13435|13437|13439|13490|" +
                "13491|13492|13494|13496|" +
                "13497|13500|13501|13502|" +
                "13540|13541|13542|13543|" +
                "13544|13545|13547|13551|" +
                "13560|13561|13571|13573|" +
                "13574|13575|13576|13640|" +
                "13641|13642|13644|13646|" +
                "13647|13650|13651|13660|" +
                "13661|13662|13663|13664|" +
                "13670|13675|13677|13678|" +
                "13690|13691|13692|13694|" +
                "13696|13697|13700|13701|" +
                "36881|36882|36883|36884", context.billingQuartal);
    }

    /**
     * Zuschlag zur 13610, 13611 für die Durchführung einer Trainingsdialyse (13612) nur neben 13610 oder 13611
     */
    @Rule(name = "Zuschlag zur 13610, 13611 für die Durchführung einer Trainingsdialyse (13612) nur neben der 13610, 13611 abrechenbar",
            action = ActionType.NACHTRAGEN,
            gnr = "13610/13611"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean trainingRequiresBase(RuleContext context, Patient patient) {
        // The only NACHTRAGEN rule in the class. It fires when 13612 is billed in the quarter but
        // neither 13610 nor 13611 is, and the action then asks for the base code to be added, not
        // for 13612 to be removed. Its annotation gnr separates the two codes with "/" rather than
        // the "|" used elsewhere.
        return patient.hasLeistung("13612", context.billingQuartal) && !patient.hasLeistung("13610|13611", context.billingQuartal);
    }

    /**
     * Zuschlag zur 13610, 13611 für die Durchführung einer Trainingsdialyse (13612) am Behandlungstag nicht neben speziellen anderen Ziffern
     */
    @Rule(name = "Zuschlag zur 13610, 13611 für die Durchführung einer Trainingsdialyse (13612) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "13612",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean trainingDaily13612(RuleContext context, Patient patient, Date date) {
        // The daily check for the training surcharge 13612. It fires only when 13612 and one of
        // the eight listed codes share the given date.
        return patient.hasLeistung("13612", context.billingQuartal, date) && patient.hasLeistung("01102|01510|01511|01512|" +
                "01520|01521|01530|01531", context.billingQuartal, date);
    }

    /**
     * Zuschlag zur 13610, 13611 für die Durchführung einer Trainingsdialyse (13612) im Behandlungsfall nicht neben speziellen anderen Ziffern
     */
    @Rule(name = "Zuschlag zur 13610, 13611 für die Durchführung einer Trainingsdialyse (13612) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "13612"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean trainingConflict13612(RuleContext context, Patient patient) {
        // The quarter-wide exclusion check for 13612. It shares its code list with the other
        // dialysis and apheresis case checks.
        return patient.hasLeistung("13612", context.billingQuartal) && patient.hasLeistung("13210|13211|" +
                "13212|13250|13252|13253|" +
                "13255|13256|13257|13258|" +
                "13260|32247|13290|13291|" +
                "13292|13294|13296|13297|" +
                "13300|13301|13310|13311|" +
                "13340|13341|13342|13344|" +
                "13346|13347|13350|13360|" +
                "13390|13391|13392|13394|" +
                "13396|13397|13400|13401|" +
                "13402|13410|13411|13412|" +
                "13421|13422|13423|13424|" +
                "13425|13426|13430|13431|" +
                "13435|13437|13439|13490|" +
                "13491|13492|13494|13496|" +
                "13497|13500|13501|13502|" +
                "13540|13541|13542|13543|" +
                "13544|13545|13547|13551|" +
                "13560|13561|13571|13573|" +
                "13574|13575|13576|13640|" +
                "13641|13642|13644|13646|" +
                "13647|13650|13651|13660|" +
                "13661|13662|13663|13664|" +
                "13670|13675|13677|13678|" +
                "13690|13691|13692|13694|" +
                "13696|13697|13700|13701|" +
                "36881|36882|36883|36884", context.billingQuartal);
    }

    /**
     * Zusatzpauschale der ärztlichen Betreuung bei LDL-Apherese (13620) am Behandlungstag nicht neben speziellen anderen Ziffern
     */
    @Rule(name = "Zusatzpauschale ärztliche Betreuung bei LDL-Apherese (13620) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "13620",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean ldlApheresisDaily13620(RuleContext context, Patient patient, Date date) {
        // The same-day check for LDL apheresis 13620. It uses the shared eight-code list, and the
        // given date limits both lookups.
        return patient.hasLeistung("13620", context.billingQuartal, date) && patient.hasLeistung("01102|01510|01511|01512|" +
                "01520|01521|01530|01531", context.billingQuartal, date);
    }

    /**
     * Zusatzpauschale der ärztlichen Betreuung bei LDL-Apherese (13620) im Behandlungsfall nicht neben speziellen anderen Ziffern
     */
    @Rule(name = "Zusatzpauschale ärztliche Betreuung bei LDL-Apherese (13620) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "13620"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean ldlApheresisConflict13620(RuleContext context, Patient patient) {
        // The case-level exclusion check for 13620. It returns true only when 13620 and at least
        // one listed code both appear in the billing quarter.
        return patient.hasLeistung("13620", context.billingQuartal) && patient.hasLeistung("13210|13211|" +
                "13212|13250|13252|13253|" +
                "13255|13256|13257|13258|" +
                "13260|32247|13290|13291|" +
                "13292|13294|13296|13297|" +
                "13300|13301|13310|13311|" +
                "13340|13341|13342|13344|" +
                "13346|13347|13350|13360|" +
                "13390|13391|13392|13394|" +
                "13396|13397|13400|13401|" +
                "13402|13410|13411|13412|" +
                "13421|13422|13423|13424|" +
                "13425|13426|13430|13431|" +
                "13435|13437|13439|13490|" +
                "13491|13492|13494|13496|" +
                "13497|13500|13501|13502|" +
                "13540|13541|13542|13543|" +
                "13544|13545|13547|13551|" +
                "13560|13561|13571|13573|" +
                "13574|13575|13576|13640|" +
                "13641|13642|13644|13646|" +
                "13647|13650|13651|13660|" +
                "13661|13662|13663|13664|" +
                "13670|13675|13677|13678|" +
                "13690|13691|13692|13694|" +
                "13696|13697|13700|13701|" +
                "36881|36882|36883|36884", context.billingQuartal);
    }

    /**
     * Zusatzpauschale der ärztlichen Betreuung bei einer Apherese bei rheumatoider Arthritis (13621) am Behandlungstag nicht neben speziellen anderen Ziffern
     */
    @Rule(name = "Zusatzpauschale ärztliche Betreuung bei einer Apherese bei rheumatoider Arthritis (13621) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "13621",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean arthritisApheresisDaily13621(RuleContext context, Patient patient, Date date) {
        // The same-day check for apheresis 13621. It follows the same pattern as the other daily
        // rules in this group.
        return patient.hasLeistung("13621", context.billingQuartal, date) && patient.hasLeistung("01102|01510|01511|01512|" +
                "01520|01521|01530|01531", context.billingQuartal, date);
    }

    /**
     * Zusatzpauschale der ärztlichen Betreuung bei einer Apherese bei rheumatoider Arthritis (13621) im Behandlungsfall nicht neben speziellen anderen Ziffern
     */
    @Rule(name = "Zusatzpauschale ärztliche Betreuung bei einer Apherese bei rheumatoider Arthritis (13621) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "13621"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean arthritisApheresisConflict13621(RuleContext context, Patient patient) {
        // The quarter-wide exclusion check for 13621. The list is unchanged from the other
        // apheresis and dialysis case rules.
        return patient.hasLeistung("13621", context.billingQuartal) && patient.hasLeistung("13210|13211|" +
                "13212|13250|13252|13253|" +
                "13255|13256|13257|13258|" +
                "13260|32247|13290|13291|" +
                "13292|13294|13296|13297|" +
                "13300|13301|13310|13311|" +
                "13340|13341|13342|13344|" +
                "13346|13347|13350|13360|" +
                "13390|13391|13392|13394|" +
                "13396|13397|13400|13401|" +
                "13402|13410|13411|13412|" +
                "13421|13422|13423|13424|" +
                "13425|13426|13430|13431|" +
                "13435|13437|13439|13490|" +
                "13491|13492|13494|13496|" +
                "13497|13500|13501|13502|" +
                "13540|13541|13542|13543|" +
                "13544|13545|13547|13551|" +
                "13560|13561|13571|13573|" +
                "13574|13575|13576|13640|" +
                "13641|13642|13644|13646|" +
                "13647|13650|13651|13660|" +
                "13661|13662|13663|13664|" +
                "13670|13675|13677|13678|" +
                "13690|13691|13692|13694|" +
                "13696|13697|13700|13701|" +
                "36881|36882|36883|36884", context.billingQuartal);
    }

    /**
     * Zusatzpauschale der ärztlichen Betreuung bei LDL-Apherese (13622) nur ein Mal pro Behandlungswoche
     */
    @Rule(name = "Zusatzpauschale ärztliche Betreuung bei LDL-Apherese (13622) nur ein Mal pro Behandlungswoche abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "13622"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean ldlApheresisWeeklyLimit13622(RuleContext context, Patient patient) {
        // Unlike the count checks elsewhere, this one delegates to isOverWeekCount with a limit of
        // 1, so it works per week instead of per quarter. How weeks are grouped is decided inside
        // Patient.
        return patient.isOverWeekCount("13622", context.billingQuartal, 1);
    }

    /**
     * Zusatzpauschale der ärztlichen Betreuung bei LDL-Apherese (13622) am Behandlungstag nicht neben speziellen anderen Ziffern
     */
    @Rule(name = "Zusatzpauschale ärztliche Betreuung bei LDL-Apherese (13622) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "13622",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean ldlApheresisDaily13622(RuleContext context, Patient patient, Date date) {
        // The same-day check for LDL apheresis 13622. It is separate from the weekly limit above,
        // so one entry can break both rules.
        return patient.hasLeistung("13622", context.billingQuartal, date) && patient.hasLeistung("01102|01510|01511|01512|" +
                "01520|01521|01530|01531", context.billingQuartal, date);
    }

    /**
     * Zusatzpauschale der ärztlichen Betreuung bei LDL-Apherese (13622) im Behandlungsfall nicht neben speziellen anderen Ziffern
     */
    @Rule(name = "Zusatzpauschale ärztliche Betreuung bei LDL-Apherese (13622) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "13622"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean ldlApheresisConflict13622(RuleContext context, Patient patient) {
        // The case-level exclusion check for 13622. It uses the same code list and short-circuit
        // order as the other apheresis case checks.
        return patient.hasLeistung("13622", context.billingQuartal) && patient.hasLeistung("13210|13211|" +
                "13212|13250|13252|13253|" +
                "13255|13256|13257|13258|" +
                "13260|32247|13290|13291|" +
                "13292|13294|13296|13297|" +
                "13300|13301|13310|13311|" +
                "13340|13341|13342|13344|" +
                "13346|13347|13350|13360|" +
                "13390|13391|13392|13394|" +
                "13396|13397|13400|13401|" +
                "13402|13410|13411|13412|" +
                "13421|13422|13423|13424|" +
                "13425|13426|13430|13431|" +
                "13435|13437|13439|13490|" +
                "13491|13492|13494|13496|" +
                "13497|13500|13501|13502|" +
                "13540|13541|13542|13543|" +
                "13544|13545|13547|13551|" +
                "13560|13561|13571|13573|" +
                "13574|13575|13576|13640|" +
                "13641|13642|13644|13646|" +
                "13647|13650|13651|13660|" +
                "13661|13662|13663|13664|" +
                "13670|13675|13677|13678|" +
                "13690|13691|13692|13694|" +
                "13696|13697|13700|13701|" +
                "36881|36882|36883|36884", context.billingQuartal);
    }

    /**
     * Zuschlag zur nephrologischen Grundversorgung (PFG) nur neben speziellen Leistungen
     */
    @Rule(name = "Zuschlag zur nephrologischen Grundversorgung (PFG) (13594) nur neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "13594"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean pfgRequiresOtherServices(RuleContext context, Patient patient) {
        // True when 13594 is in the quarter and at least one service has a code outside the listed
        // set. The test is String.contains on the joined text, a substring check. For example, a
        // 13590 matches the text, so it is excluded, while a 03000 does not, so anyMatch returns
        // true. Since 13594 is itself in the list, a quarter holding only 13594 gives false, and
        // so does an empty service list.
        return patient.hasLeistung("13594", context.billingQuartal) && patient
                .getLeistungen(context.billingQuartal)
                .stream()
                .anyMatch(v -> !("01444|01450|01640|01641|01642|01647|01648|" +
                "01670|01671|01672|13590|13591|" +
                "13592|13594|13595|13596|13597|13598|32001").contains(v.getGnr()));
    }
}
