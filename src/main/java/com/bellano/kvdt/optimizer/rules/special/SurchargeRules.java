/*
 * Decides, for one patient and billing quarter, which surcharge codes should be added to the
 * patient's record. Each @Rule method is a stateless static predicate: it reads recorded services,
 * diagnoses, OPS keys and Scheine through Patient, scoped by context.billingQuartal, and returns
 * true when the trigger is present. Most methods also return false when the target code from their
 * annotation is already recorded. Methods marked daily take a Date and run every check against
 * that one day. Several of them, plus the child clarification rule, write an APK, count or
 * potential into the supplied Action, and only on their true path. One @RulePrerequisite method
 * tests HzV status and the KV region.
 */
package com.bellano.kvdt.optimizer.rules.special;

import com.bellano.kvdt.data.EBM;
import com.bellano.kvdt.importer.ContainerType;
import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Date;

/**
 * Surcharge rules (Zuschlag) for patient-specific treatments.
 */
@Rules(RuleCategory.ZUSCHLAG)
public class SurchargeRules {

    /**
     * True only when all three hold, checked in this order with short-circuiting: the patient
     * counts as an HzV patient for the billing quarter, isHzvPatient(patient) is nevertheless
     * false, and the context's KV is "Bayern". A patient for whom isHzvPatient is true fails here
     * even if the quarterly check passes.
     */
    @RulePrerequisite
    public static boolean checkBavariaPrerequisite(RuleContext context, Patient patient) {
        return context.isHzvPatientInBillingQuartal(patient)
            && !context.isHzvPatient(patient)
            && context.isKv("Bayern");
    }


    /**
     * Fires when a patient who has at least one code from the entry group also shows exactly three
     * of the four service groups counted below. It is the counterpart of 97009B, which needs all
     * four, so the two rules never fire for the same patient and quarter.
     */
    @Rule(
        name = "Sicherstellungszuschlag für Hausärzte 97009A.",
        action = ActionType.NACHTRAGEN,
        gnr = "97009A"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean primaryCareSupplementA(RuleContext context, Patient patient) {
        // Entry gate: without any of these codes in the billing quarter, neither the counting nor
        // the existing-97009A check runs.
        if (!patient.hasLeistung("03001|03002|03003|03004|03005|03030", context.billingQuartal)) {
            return false;
        }

        // Each of the four hasLeistung calls adds at most one to total, no matter how many codes
        // in its list are present. total therefore ranges from 0 to 4.
        int total = 0;
        if (patient.hasLeistung("02300|02301|02302|02310|02311|02312|02313", context.billingQuartal)) total++;
        if (patient.hasLeistung("01410|01411|01412", context.billingQuartal)) total++;
        if (patient.hasLeistung("03330", context.billingQuartal)) total++;
        if (patient.hasLeistung("33000|33001|33002|33010|33011|33012|33040|33041|33042|33043|33044|33050|33051|33052|33060|33061|33062|33076|33080|33081|33090|33091|33092", context.billingQuartal)) total++;
        
        // Example: entries 02300, 01410 and 03330 but nothing from the 33xxx list give 1+1+1+0 =
        // 3, so 97009A is proposed unless already billed. With a 33xxx code as well, total is 4
        // and this returns false.
        return total == 3 && !patient.hasLeistung("97009A", context.billingQuartal);
    }

    /**
     * Same entry gate and same four counted groups as 97009A, but it fires only when the count
     * exceeds three.
     */
    @Rule(
        name = "Sicherstellungszuschlag für Hausärzte 97009B.",
        action = ActionType.NACHTRAGEN,
        gnr = "97009B"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean primaryCareSupplementB(RuleContext context, Patient patient) {
        if (!patient.hasLeistung("03001|03002|03003|03004|03005|03030", context.billingQuartal)) {
            return false;
        }

        // The counted groups must match the ones in primaryCareSupplementA exactly. Otherwise the
        // "exactly three" and "more than three" split would no longer divide patients between the
        // two rules.
        int total = 0;
        if (patient.hasLeistung("02300|02301|02302|02310|02311|02312|02313", context.billingQuartal)) total++;
        if (patient.hasLeistung("01410|01411|01412", context.billingQuartal)) total++;
        if (patient.hasLeistung("03330", context.billingQuartal)) total++;
        if (patient.hasLeistung("33000|33001|33002|33010|33011|33012|33040|33041|33042|33043|33044|33050|33051|33052|33060|33061|33062|33076|33080|33081|33090|33091|33092", context.billingQuartal)) total++;

        // total can never exceed 4, so total > 3 means all four groups are present. Example:
        // 02301, 01411, 03330 and 33010 give 4, and 97009B is proposed unless already recorded in
        // the quarter.
        return total > 3 && !patient.hasLeistung("97009B", context.billingQuartal);
    }

    /**
     * Needs 20370 in the quarter, one of the listed F81/F90/R48.8 diagnoses, no existing 97191P,
     * and a Schein in the billing quarter. Only this rule in the class sets both count and
     * potential on the Action.
     */
    @Rule(
        name = "Zuschlag für die Durchführung eines Abklärungsgesprächs bei Kindern unter 18 Jahren mit bestimmten Krankheitsbildern.",
        action = ActionType.NACHTRAGEN,
        gnr = "97191P"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean childClarificationTalkSurcharge(RuleContext context, Patient patient, Action action) {
        // The three early returns run before any Action mutation, so a rejected patient leaves the
        // Action exactly as received.
        if (!patient.hasLeistung("20370", context.billingQuartal)) return false;
        if (!patient.hasDiagnose("F81.0|F81.8|F81.9|R48.8|F90.0|F90.1|F90.8", true, context.billingQuartal)) return false;
        if (patient.hasLeistung("97191P", context.billingQuartal)) return false;
        
        // The Action is changed only after the Schein check passes. The count is fixed at 1, and
        // the potential is the EBM value looked up for the same code the annotation adds.
        if (patient.hasScheinInQuartal(context.billingQuartal)) {
            action.setCount(1);
            action.setPotential(EBM.getWert("97191P"));
            return true;
        }
        return false;
    }

    /**
     * Quarterly rule for 97145. It refuses first when 97145 already exists, then needs a trigger
     * service and a K50/K51 diagnose.
     */
    @Rule(
        name = "Zuschlag Behandlung von Patient mit chronisch-entzündlicher Darmerkrankung.",
        action = ActionType.NACHTRAGEN,
        gnr = "97145"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean crohnsColitisSurcharge(RuleContext context, Patient patient, Action action) {
        if (patient.hasLeistung("97145", context.billingQuartal)) return false;
        // The trigger is either one of the six listed codes or a passing hasLeistungBeginntMit
        // check with "0400". Either branch alone is enough to reach the diagnose test.
        if (patient.hasLeistung("13210|13211|13212|13390|13391|13392", context.billingQuartal) || 
            patient.hasLeistungBeginntMit("0400", context.billingQuartal)) {
            // With a trigger present, the result is exactly the diagnose check. Without one, the
            // method falls through to false and never queries diagnoses.
            return patient.hasDiagnose("K50.0|K50.1|K50.80|K50.81|K50.82|K50.88|K50.9|K51.0|K51.2|K51.3|K51.4|K51.5|K51.8|K51.9", true, context.billingQuartal);
        }
        return false;
    }

    /**
     * Daily rule. For the given date, it needs 02310 and no 97144I on that same day, so one 97144I
     * can be proposed per qualifying day rather than once per quarter.
     */
    @Rule(
        name = "Zuschlag Behandlung chronischer Wunden.",
        action = ActionType.NACHTRAGEN,
        gnr = "97144I",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean chronicWoundSurcharge(RuleContext context, Patient patient, Action action, Date date) {
        // Both hasLeistung calls pass the date, so a 97144I from another day of the quarter does
        // not block this day.
        if (patient.hasLeistung("02310", context.billingQuartal, date) && !patient.hasLeistung("97144I", context.billingQuartal, date)) {
            // The APK is built from the 02310 entry that getLeistungAnTag returns for this date,
            // so the proposed 97144I is attached to the same entry that triggered it.
            action.setAPK(new APK(patient.getLeistungAnTag("02310", 1L, context.billingQuartal, date)));
            return true;
        }
        return false;
    }

    /**
     * Daily rule pairing 09329 with 97191N. It has the same structure as chronicWoundSurcharge:
     * presence and absence are both tested on the given date, and the APK comes from that day's
     * 09329 entry.
     */
    @Rule(
        name = "Zuschlag Behandlung von autem, schwer stillbarem Nasenbluten.",
        action = ActionType.NACHTRAGEN,
        gnr = "97191N",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean nosebleedSurcharge(RuleContext context, Patient patient, Action action, Date date) {
        // The date-scoped check keeps a 97191N billed on a different day from suppressing this
        // one.
        if (patient.hasLeistung("09329", context.billingQuartal, date) && !patient.hasLeistung("97191N", context.billingQuartal, date)) {
            action.setAPK(new APK(patient.getLeistungAnTag("09329", 1L, context.billingQuartal, date)));
            return true;
        }
        return false;
    }

    /**
     * Daily rule for 97144O, triggered by 06343 on the given date, with the APK taken from that
     * day's 06343 entry.
     */
    @Rule(
        name = "Bestimmung und/oder Anpassung vergrößender Sehhilfen und/oder Einweisung in den Gebrauch von Fernrohr-, Lupenbrillen oder elektronischer Sehhilfen (Bildschirmvergrößerung).",
        action = ActionType.NACHTRAGEN,
        gnr = "97144O",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean visualAidSurcharge(RuleContext context, Patient patient, Action action, Date date) {
        if (patient.hasLeistung("06343", context.billingQuartal, date) && !patient.hasLeistung("97144O", context.billingQuartal, date)) {
            action.setAPK(new APK(patient.getLeistungAnTag("06343", 1L, context.billingQuartal, date)));
            return true;
        }
        return false;
    }

    /**
     * Daily rule for 97190N, triggered by 34460 on the given date. The APK comes from that day's
     * 34460 entry.
     */
    @Rule(
        name = "Bestrahlungsplanung MRT",
        action = ActionType.NACHTRAGEN,
        gnr = "97190N",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean mriRadiationPlanning(RuleContext context, Patient patient, Action action, Date date) {
        if (patient.hasLeistung("34460", context.billingQuartal, date) && !patient.hasLeistung("97190N", context.billingQuartal, date)) {
            action.setAPK(new APK(patient.getLeistungAnTag("34460", 1L, context.billingQuartal, date)));
            return true;
        }
        return false;
    }

    /**
     * Daily rule for 97144Q that adds a Schein condition to the usual date-scoped pair check.
     */
    @Rule(
        name = "Betreuung und Leitung von Geburten",
        action = ActionType.NACHTRAGEN,
        gnr = "97144Q",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean birthSupervisionSurcharge(RuleContext context, Patient patient, Action action, Date date) {
        // The first two checks are limited to the date, but the BELEG_BEHANDLUNG Schein check
        // covers the whole billing quarter. Any such Schein in the quarter satisfies it.
        if (patient.hasLeistung("08411", context.billingQuartal, date) && !patient.hasLeistung("97144Q", context.billingQuartal, date) && 
            patient.hasSchein(ContainerType.BELEG_BEHANDLUNG, context.billingQuartal)) {
            action.setAPK(new APK(patient.getLeistungAnTag("08411", 1L, context.billingQuartal, date)));
            return true;
        }
        return false;
    }

    /**
     * Daily rule for 97190M, triggered by 34360 on the given date. The APK comes from that day's
     * 34360 entry.
     */
    @Rule(
        name = "CT-gestützte Bestrahlungsplanung",
        action = ActionType.NACHTRAGEN,
        gnr = "97190M",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean ctRadiationPlanning(RuleContext context, Patient patient, Action action, Date date) {
        if (patient.hasLeistung("34360", context.billingQuartal, date) && !patient.hasLeistung("97190M", context.billingQuartal, date)) {
            action.setAPK(new APK(patient.getLeistungAnTag("34360", 1L, context.billingQuartal, date)));
            return true;
        }
        return false;
    }

    /**
     * Quarterly rule: proposes 97200 when 01212 appears in the quarter and 97200 does not. The
     * absence check comes first and short-circuits the trigger lookup.
     */
    @Rule(
        name = "Fortführung der Strukturpauschale (97200)",
        action = ActionType.NACHTRAGEN,
        gnr = "97200"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean structuralFlatRate(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97200", context.billingQuartal) && patient.hasLeistung("01212", context.billingQuartal);
    }

    /**
     * Quarterly pair check, 95163 triggering 97163H. The three night-travel rules differ only in
     * their code pairs.
     */
    @Rule(
        name = "Zuschlag zum Zeitanteil der Nachtwegepauschalen im organisierten Fahrdienst des Bereitschaftsdienstes 97163H",
        action = ActionType.NACHTRAGEN,
        gnr = "97163H"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean nightTravelSurcharge97163(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97163H", context.billingQuartal) && patient.hasLeistung("95163", context.billingQuartal);
    }

    /**
     * Quarterly pair check, 95165 triggering 97165H.
     */
    @Rule(
        name = "Zuschlag zum Zeitanteil der Nachtwegepauschalen im organisierten Fahrdienst des Bereitschaftsdienstes 97165H",
        action = ActionType.NACHTRAGEN,
        gnr = "97165H"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean nightTravelSurcharge97165(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97165H", context.billingQuartal) && patient.hasLeistung("95165", context.billingQuartal);
    }

    /**
     * Quarterly pair check, 95167 triggering 97167H.
     */
    @Rule(
        name = "Zuschlag zum Zeitanteil der Nachtwegepauschalen im organisierten Fahrdienst des Bereitschaftsdienstes 97167H",
        action = ActionType.NACHTRAGEN,
        gnr = "97167H"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean nightTravelSurcharge97167(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97167H", context.billingQuartal) && patient.hasLeistung("95167", context.billingQuartal);
    }

    /**
     * Unlike most rules here, an existing 97144L does not block this one. It keeps firing while
     * fewer than 63 entries of 97144L are recorded in the quarter and 01415 or 01415N is present.
     */
    @Rule(
        name = "Dringende Besuche in Heimen 97144L",
        action = ActionType.NACHTRAGEN,
        gnr = "97144L"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean urgentHomeVisit(RuleContext context, Patient patient) {
        // Example: with 62 recorded 97144L entries the count test passes and the rule can fire
        // again; at 63 it returns false regardless of the trigger.
        return patient.getLeistungCount("97144L", context.billingQuartal) < 63 && patient.hasLeistung("01415|01415N", context.billingQuartal);
    }

    /**
     * Quarterly rule for 97910R. It uses the hasLeistungBeginntMit check for the 10210/10211/10212
     * trigger, whereas surchargeFeeItemR tests the same three codes with hasLeistung.
     */
    @Rule(
        name = "Förderung der Behandlung von Psoriasis 97910R",
        action = ActionType.NACHTRAGEN,
        gnr = "97910R"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean psoriasisTreatmentFunding(RuleContext context, Patient patient) {
        // All three conditions must hold. The diagnose list is L40.0 through L40.5 plus L40.8 and
        // L40.9.
        return !patient.hasLeistung("97910R", context.billingQuartal) && 
               patient.hasLeistungBeginntMit("10210|10211|10212", context.billingQuartal) && 
               patient.hasDiagnose("L40.0|L40.1|L40.2|L40.3|L40.4|L40.5|L40.8|L40.9", true, context.billingQuartal);
    }

    /**
     * Quarterly rule for 97190P: any code from the listed trigger string suffices when 97190P is
     * not yet recorded.
     */
    @Rule(
        name = "Förderung der Palliativversorgung 97190P",
        action = ActionType.NACHTRAGEN,
        gnr = "97190P"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativeCareFunding(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97190P", context.billingQuartal) && 
               patient.hasLeistung("03370|0337|04370|04373|37300|37306", context.billingQuartal);
    }

    /**
     * Quarterly pair check, 30500 triggering 97190T.
     */
    @Rule(
        name = "Förderung des phlebologischen Basiskomplexes 97190T",
        action = ActionType.NACHTRAGEN,
        gnr = "97190T"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean phlebologyBaseFunding(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97190T", context.billingQuartal) && patient.hasLeistung("30500", context.billingQuartal);
    }

    /**
     * Adds 97190S when 06320 is present, the patient was under 5 on the date of the 06320 entry
     * fetched by getLeistung, and a qualifying diagnose exists.
     */
    @Rule(
        name = "Förderung von Schielbehandlungen bei Kindern bis zum 5. Lebensjahr 97190S",
        action = ActionType.NACHTRAGEN,
        gnr = "97190S"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean strabismusChildFunding(RuleContext context, Patient patient) {
        // The 06320 presence check sits before the age lookup in the same && chain, so
        // getLeistung("06320", ...) is only reached when such an entry exists. Moving the age test
        // earlier would query an entry that may be absent.
        if (!patient.hasLeistung("97190S", context.billingQuartal) && patient.hasLeistung("06320", context.billingQuartal) && 
            patient.getAlterAnTag(patient.getLeistung("06320", 1L, context.billingQuartal).getDatum()) < 5) {
            // Diagnose condition: any H49 or H50 code alone qualifies. H52.3 qualifies only
            // together with one of the H53 codes, so a patient with H52.3 but no H53 code is
            // rejected.
            return patient.hasDiagnose("H49.0|H49.1|H49.2|H49.3|H49.4|H49.8|H49.9|H50.0|H50.1|H50.2|H50.3|H50.4|H50.5|H50.6|H50.8|H50.9", true, context.billingQuartal) || 
                   (patient.hasDiagnose("H52.3", true, context.billingQuartal) && 
                    patient.hasDiagnose("H53.0|H53.1|H53.2|H53.3|H53.4|H53.5|H53.6|H53.8|H53.9", true, context.billingQuartal));
        }
        return false;
    }

    /**
     * Quarterly rule for 97190U: needs 14220 and one of F84.0, F84.1 or F84.5. The four autism
     * rules share this diagnose list and differ only in trigger and target.
     */
    @Rule(
        name = "Gespräche bei Patienten mit Autismus 97190U",
        action = ActionType.NACHTRAGEN,
        gnr = "97190U"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean autismTalkSurchargeU(RuleContext context, Patient patient) {
        // The absence check comes first, so the service and diagnose lookups are skipped once
        // 97190U exists.
        return !patient.hasLeistung("97190U", context.billingQuartal) && patient.hasLeistung("14220", context.billingQuartal) && 
               patient.hasDiagnose("F84.0|F84.1|F84.5", true, context.billingQuartal);
    }

    /**
     * Same diagnose list as 97190U, with 14221 as the trigger.
     */
    @Rule(
        name = "Gespräche bei Patienten mit Autismus 97190V",
        action = ActionType.NACHTRAGEN,
        gnr = "97190V"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean autismTalkSurchargeV(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97190V", context.billingQuartal) && patient.hasLeistung("14221", context.billingQuartal) && 
               patient.hasDiagnose("F84.0|F84.1|F84.5", true, context.billingQuartal);
    }

    /**
     * Same diagnose list, with 16220 as the trigger.
     */
    @Rule(
        name = "Gespräche bei Patienten mit Autismus 97190W",
        action = ActionType.NACHTRAGEN,
        gnr = "97190W"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean autismTalkSurchargeW(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97190W", context.billingQuartal) && patient.hasLeistung("16220", context.billingQuartal) && 
               patient.hasDiagnose("F84.0|F84.1|F84.5", true, context.billingQuartal);
    }

    /**
     * Same diagnose list, with 21220 as the trigger.
     */
    @Rule(
        name = "Gespräche bei Patienten mit Autismus 97190X",
        action = ActionType.NACHTRAGEN,
        gnr = "97190X"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean autismTalkSurchargeX(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97190X", context.billingQuartal) && patient.hasLeistung("21220", context.billingQuartal) && 
               patient.hasDiagnose("F84.0|F84.1|F84.5", true, context.billingQuartal);
    }

    /**
     * 14220 triggers 97144F without any diagnose condition. A patient with 14220 and F84.0 can
     * therefore be proposed both 97144F and 97190U.
     */
    @Rule(
        name = "Kinder- und Jugendlichenpsychiatrisches Einzel- und Gruppengespräch 97144F",
        action = ActionType.NACHTRAGEN,
        gnr = "97144F"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean childPsychiatryTalkF(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97144F", context.billingQuartal) && patient.hasLeistung("14220", context.billingQuartal);
    }

    /**
     * 14221 triggers 97144G with no diagnose condition. It overlaps the trigger of
     * autismTalkSurchargeV.
     */
    @Rule(
        name = "Kinder- und Jugendlichenpsychiatrisches Einzel- und Gruppengespräch 97144G",
        action = ActionType.NACHTRAGEN,
        gnr = "97144G"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean childPsychiatryTalkG(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97144G", context.billingQuartal) && patient.hasLeistung("14221", context.billingQuartal);
    }

    /**
     * 21220 triggers 97144J with no diagnose condition. It overlaps the trigger of
     * autismTalkSurchargeX.
     */
    @Rule(
        name = "Psychiatrisches Einzel- und Gruppengespräch 97144J",
        action = ActionType.NACHTRAGEN,
        gnr = "97144J"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean psychiatryTalkJ(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97144J", context.billingQuartal) && patient.hasLeistung("21220", context.billingQuartal);
    }

    /**
     * Quarterly pair check, 21221 triggering 97144K.
     */
    @Rule(
        name = "Psychiatrisches Einzel- und Gruppengespräch 97144K",
        action = ActionType.NACHTRAGEN,
        gnr = "97144K"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean psychiatryTalkK(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97144K", context.billingQuartal) && patient.hasLeistung("21221", context.billingQuartal);
    }

    /**
     * Quarterly pair check, 08310 triggering 97144M.
     */
    @Rule(
        name = "Harninkontinenzbehandlung 97144M",
        action = ActionType.NACHTRAGEN,
        gnr = "97144M"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean incontinenceTreatment(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97144M", context.billingQuartal) && patient.hasLeistung("08310", context.billingQuartal);
    }

    /**
     * Proposes 97191C for 02300 unless 97191C exists or any of the listed OPS keys is recorded in
     * the quarter. The three minor-surgery rules share one exclusion list.
     */
    @Rule(
        name = "Kleinchirurgische Eingriffe 97191C",
        action = ActionType.NACHTRAGEN,
        gnr = "97191C"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean minorSurgeryC(RuleContext context, Patient patient) {
        // The OPS exclusion is quarter-wide, so a listed key anywhere in the billing quarter
        // blocks the surcharge even if 02300 was on another day.
        return !patient.hasLeistung("97191C", context.billingQuartal) && patient.hasLeistung("02300", context.billingQuartal) && 
               !patient.hasOPSchluessel("5-787.06|5-787.0c|5-787.0w|5-490.0|5-491.15|5-540.1|5-250.2|5-273.3|5-273.4|5-273.45", context.billingQuartal);
    }

    /**
     * Same OPS exclusion as 97191C, with 02301 as the trigger.
     */
    @Rule(
        name = "Kleinchirurgische Eingriffe 97191D",
        action = ActionType.NACHTRAGEN,
        gnr = "97191D"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean minorSurgeryD(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97191D", context.billingQuartal) && patient.hasLeistung("02301", context.billingQuartal) && 
               !patient.hasOPSchluessel("5-787.06|5-787.0c|5-787.0w|5-490.0|5-491.15|5-540.1|5-250.2|5-273.3|5-273.4|5-273.45", context.billingQuartal);
    }

    /**
     * Same OPS exclusion as 97191C, with 02302 as the trigger.
     */
    @Rule(
        name = "Kleinchirurgische Eingriffe 97191E",
        action = ActionType.NACHTRAGEN,
        gnr = "97191E"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean minorSurgeryE(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97191E", context.billingQuartal) && patient.hasLeistung("02302", context.billingQuartal) && 
               !patient.hasOPSchluessel("5-787.06|5-787.0c|5-787.0w|5-490.0|5-491.15|5-540.1|5-250.2|5-273.3|5-273.4|5-273.45", context.billingQuartal);
    }

    /**
     * Quarterly pair check, 34270 triggering 97192L.
     */
    @Rule(
        name = "Kurative Mammographie 97192L",
        action = ActionType.NACHTRAGEN,
        gnr = "97192L"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean curativeMammography(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97192L", context.billingQuartal) && patient.hasLeistung("34270", context.billingQuartal);
    }

    /**
     * All three checks are limited to the same date: no 97192A that day, a visit code from
     * 01410/01411/01412/01415/01418, and 02322. A visit on one day and 02322 on another do not
     * qualify.
     */
    @Rule(
        name = "Legen, Wechsel und ENTFERNEN von Harnblasenkathetern bei Hausbesuchen 97192A",
        action = ActionType.NACHTRAGEN,
        gnr = "97192A"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean catheterHouseCallA(RuleContext context, Patient patient, Date date) {
        return !patient.hasLeistung("97192A", context.billingQuartal, date) && 
               patient.hasLeistung("01410|01411|01412|01415|01418", context.billingQuartal, date) && 
               patient.hasLeistung("02322", context.billingQuartal, date);
    }

    /**
     * Same visit codes and date scoping as catheterHouseCallA, but the procedure trigger is 02323
     * and the target is 97192B.
     */
    @Rule(
        name = "Legen, Wechsel und ENTFERNEN von Harnblasenkathetern bei Hausbesuchen 97192B",
        action = ActionType.NACHTRAGEN,
        gnr = "97192B"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean catheterHouseCallB(RuleContext context, Patient patient, Date date) {
        return !patient.hasLeistung("97192B", context.billingQuartal, date) && 
               patient.hasLeistung("01410|01411|01412|01415|01418", context.billingQuartal, date) && 
               patient.hasLeistung("02323", context.billingQuartal, date);
    }

    /**
     * Quarterly pair check, 08320 triggering 97144D.
     */
    @Rule(
        name = "Mammastanzbiopsien und Vakuumbiopsien 97144D",
        action = ActionType.NACHTRAGEN,
        gnr = "97144D"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean mammaBiopsySurchargeD(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97144D", context.billingQuartal) && patient.hasLeistung("08320", context.billingQuartal);
    }

    /**
     * Quarterly pair check, 34274 triggering 97144E.
     */
    @Rule(
        name = "Mammastanzbiopsien und Vakuumbiopsien 97144E",
        action = ActionType.NACHTRAGEN,
        gnr = "97144E"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean mammaBiopsySurchargeE(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97144E", context.billingQuartal) && patient.hasLeistung("34274", context.billingQuartal);
    }

    /**
     * Either 01949 or 01950 in the quarter triggers 97011 when it is not yet recorded.
     */
    @Rule(
        name = "Methadon-Substitutionsbehandlung ",
        action = ActionType.NACHTRAGEN,
        gnr = "97011"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean methadoneSubstitution(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97011", context.billingQuartal) && patient.hasLeistung("01949|01950", context.billingQuartal);
    }

    /**
     * Quarterly pair check, 02342 triggering 97036.
     */
    @Rule(
        name = "Multiple Sklerose in der fachärztlichen Versorgung 97036",
        action = ActionType.NACHTRAGEN,
        gnr = "97036"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean multipleSclerosisA(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97036", context.billingQuartal) && patient.hasLeistung("02342", context.billingQuartal);
    }

    /**
     * Quarterly pair check, 02100 triggering 97037.
     */
    @Rule(
        name = "Multiple Sklerose in der fachärztlichen Versorgung 97037",
        action = ActionType.NACHTRAGEN,
        gnr = "97037"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean multipleSclerosisB(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97037", context.billingQuartal) && patient.hasLeistung("02100", context.billingQuartal);
    }

    /**
     * 16211 or 16212 triggers 97039.
     */
    @Rule(
        name = "Multiple Sklerose in der fachärztlichen Versorgung 97039",
        action = ActionType.NACHTRAGEN,
        gnr = "97039"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean multipleSclerosisC(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97039", context.billingQuartal) && patient.hasLeistung("16211|16212", context.billingQuartal);
    }

    /**
     * Needs no 97191Y, a passing hasLeistungBeginntMit check against the listed code string
     * including "0300" and "0400", and one of the E84 diagnoses. No age is checked in this method.
     */
    @Rule(
        name = "Mukoviszidose bei Erwachsenen über 18 Jahre 97191Y",
        action = ActionType.NACHTRAGEN,
        gnr = "97191Y"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean cysticFibrosisAdult(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97191Y", context.billingQuartal) && 
               patient.hasLeistungBeginntMit("09211|09212|13211|13212|13391|13392|13641|13642|0300|0400", context.billingQuartal) && 
               patient.hasDiagnose("E84.0|E84.1|E84.80|E84.87|E84.88|E84.9", true, context.billingQuartal);
    }

    /**
     * Any one of the eight listed codes triggers 97190L when it is absent from the quarter.
     */
    @Rule(
        name = "Onkologie 97190L",
        action = ActionType.NACHTRAGEN,
        gnr = "97190L"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean oncologySurcharge(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97190L", context.billingQuartal) && 
               patient.hasLeistung("07345|08345|09345|10345|13435|13675|15345|26315", context.billingQuartal);
    }

    /**
     * Quarterly pair check, 34600 triggering 97191L.
     */
    @Rule(
        name = "Osteodensitometrie 97191L",
        action = ActionType.NACHTRAGEN,
        gnr = "97191L"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean osteodensitometryA(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97191L", context.billingQuartal) && patient.hasLeistung("34600", context.billingQuartal);
    }

    /**
     * Quarterly pair check, 34601 triggering 97191M.
     */
    @Rule(
        name = "Osteodensitometrie 97191M",
        action = ActionType.NACHTRAGEN,
        gnr = "97191M"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean osteodensitometryB(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97191M", context.billingQuartal) && patient.hasLeistung("34601", context.billingQuartal);
    }

    /**
     * The psychosomatic rules map one trigger each to a 97190 target. Codes with and without the R
     * suffix are separate triggers, so 22210 leads to 97190B while 22210R leads to 97190C.
     */
    @Rule(
        name = "Psychosomatische Medizin und Psychotherapie 97190B",
        action = ActionType.NACHTRAGEN,
        gnr = "97190B"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean psychosomaticMedicineB(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97190B", context.billingQuartal) && patient.hasLeistung("22210", context.billingQuartal);
    }

    /**
     * 22210R, not 22210, triggers 97190C.
     */
    @Rule(
        name = "Psychosomatische Medizin und Psychotherapie 97190C",
        action = ActionType.NACHTRAGEN,
        gnr = "97190C"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean psychosomaticMedicineC(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97190C", context.billingQuartal) && patient.hasLeistung("22210R", context.billingQuartal);
    }

    /**
     * 22211 triggers 97190D.
     */
    @Rule(
        name = "Psychosomatische Medizin und Psychotherapie 97190D",
        action = ActionType.NACHTRAGEN,
        gnr = "97190D"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean psychosomaticMedicineD(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97190D", context.billingQuartal) && patient.hasLeistung("22211", context.billingQuartal);
    }

    /**
     * 22211R triggers 97190E.
     */
    @Rule(
        name = "Psychosomatische Medizin und Psychotherapie 97190E",
        action = ActionType.NACHTRAGEN,
        gnr = "97190E"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean psychosomaticMedicineE(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97190E", context.billingQuartal) && patient.hasLeistung("22211R", context.billingQuartal);
    }

    /**
     * 22212 triggers 97190F.
     */
    @Rule(
        name = "Psychosomatische Medizin und Psychotherapie 97190F",
        action = ActionType.NACHTRAGEN,
        gnr = "97190F"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean psychosomaticMedicineF(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97190F", context.billingQuartal) && patient.hasLeistung("22212", context.billingQuartal);
    }

    /**
     * 22212R triggers 97190G.
     */
    @Rule(
        name = "Psychosomatische Medizin und Psychotherapie 97190G",
        action = ActionType.NACHTRAGEN,
        gnr = "97190G"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean psychosomaticMedicineG(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97190G", context.billingQuartal) && patient.hasLeistung("22212R", context.billingQuartal);
    }

    /**
     * 22220 triggers 97190H.
     */
    @Rule(
        name = "Psychosomatische Medizin und Psychotherapie 97190H",
        action = ActionType.NACHTRAGEN,
        gnr = "97190H"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean psychosomaticMedicineH(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97190H", context.billingQuartal) && patient.hasLeistung("22220", context.billingQuartal);
    }

    /**
     * 22221 triggers 97190I.
     */
    @Rule(
        name = "Psychosomatische Medizin und Psychotherapie 97190I",
        action = ActionType.NACHTRAGEN,
        gnr = "97190I"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean psychosomaticMedicineI(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97190I", context.billingQuartal) && patient.hasLeistung("22221", context.billingQuartal);
    }

    /**
     * 22222 triggers 97190J.
     */
    @Rule(
        name = "Psychosomatische Medizin und Psychotherapie 97190J",
        action = ActionType.NACHTRAGEN,
        gnr = "97190J"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean psychosomaticMedicineJ(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97190J", context.billingQuartal) && patient.hasLeistung("22222", context.billingQuartal);
    }

    /**
     * 22230 triggers 97190K.
     */
    @Rule(
        name = "Psychosomatische Medizin und Psychotherapie 97190K",
        action = ActionType.NACHTRAGEN,
        gnr = "97190K"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean psychosomaticMedicineK(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97190K", context.billingQuartal) && patient.hasLeistung("22230", context.billingQuartal);
    }

    /**
     * 13701 triggers 97191Q. The suffixed 13701I is handled separately by
     * rheumatologyDiagnosticsR.
     */
    @Rule(
        name = "Rheumatologische Funktionsdiagnostik 97191Q",
        action = ActionType.NACHTRAGEN,
        gnr = "97191Q"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean rheumatologyDiagnosticsQ(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97191Q", context.billingQuartal) && patient.hasLeistung("13701", context.billingQuartal);
    }

    /**
     * 13701I triggers 97191R.
     */
    @Rule(
        name = "Rheumatologische Funktionsdiagnostik 97191R",
        action = ActionType.NACHTRAGEN,
        gnr = "97191R"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean rheumatologyDiagnosticsR(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97191R", context.billingQuartal) && patient.hasLeistung("13701I", context.billingQuartal);
    }

    /**
     * Uses the hasLeistungBeginntMit check with "30700", unlike the 97144A to C rules, which test
     * single exact codes.
     */
    @Rule(
        name = "Schmerztherapie 97144",
        action = ActionType.NACHTRAGEN,
        gnr = "97144"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean painTherapy(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97144", context.billingQuartal) && patient.hasLeistungBeginntMit("30700", context.billingQuartal);
    }

    /**
     * Quarterly pair check, 30702 triggering 97144A.
     */
    @Rule(
        name = "Schmerztherapie 97144A",
        action = ActionType.NACHTRAGEN,
        gnr = "97144A"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean painTherapyA(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97144A", context.billingQuartal) && patient.hasLeistung("30702", context.billingQuartal);
    }

    /**
     * Quarterly pair check, 30704 triggering 97144B.
     */
    @Rule(
        name = "Schmerztherapie 97144B",
        action = ActionType.NACHTRAGEN,
        gnr = "97144B"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean painTherapyB(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97144B", context.billingQuartal) && patient.hasLeistung("30704", context.billingQuartal);
    }

    /**
     * Quarterly pair check, 30706 triggering 97144C.
     */
    @Rule(
        name = "Schmerztherapie 97144C",
        action = ActionType.NACHTRAGEN,
        gnr = "97144C"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean painTherapyC(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97144C", context.billingQuartal) && patient.hasLeistung("30706", context.billingQuartal);
    }

    /**
     * Needs 20331 and either F80.0 or F80.1 alone, or F80.2 combined with one code from the second
     * list. Example: F80.2 with Q35.1 qualifies, while F80.2 alone does not.
     */
    @Rule(
        name = "Sprachuntersuchung bei Kindern mit bestimmten Krankheitsbildern 97191O",
        action = ActionType.NACHTRAGEN,
        gnr = "97191O"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean speechExamForChildren(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97191O", context.billingQuartal) && patient.hasLeistung("20331", context.billingQuartal) && 
               (patient.hasDiagnose("F80.0|F80.1", true, context.billingQuartal) || 
                (patient.hasDiagnose("F80.2", true, context.billingQuartal) && 
                 patient.hasDiagnose("F83|Q35.1|Q35.3|Q35.5|Q35.7|Q35.9|Q36.0|Q36.1|Q36.9|Q37.0|Q37.1|Q37.2|Q37.3|Q37.4|Q37.5|Q37.8|Q37.9|Q90.9", true, context.billingQuartal)));
    }

    /**
     * All four conditions must hold in the quarter: no 97192H, one of 32720/32772/32773, one of
     * 26210/26211/26212, and diagnose N30.0.
     */
    @Rule(
        name = "Zuschlag für Laboruntersuchungen bei Harnwegsinfekten 97192H",
        action = ActionType.NACHTRAGEN,
        gnr = "97192H"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean urinaryInfectionLabSurcharge(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97192H", context.billingQuartal) && 
               patient.hasLeistung("32720|32772|32773", context.billingQuartal) && 
               patient.hasLeistung("26210|26211|26212", context.billingQuartal) &&
               patient.hasDiagnose("N30.0", true, context.billingQuartal);
    }

    /**
     * Uses the same trigger codes as psoriasisTreatmentFunding but with the hasLeistung check, and
     * targets 97190R.
     */
    @Rule(
        name = "Zuschlag zu der Gebührenordnungsposition 40824, 40826, 40827 (97190R)",
        action = ActionType.NACHTRAGEN,
        gnr = "97190R"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean surchargeFeeItemR(RuleContext context, Patient patient) {
        return !patient.hasLeistung("97190R", context.billingQuartal) &&
               patient.hasLeistung("10210|10211|10212", context.billingQuartal) &&
               patient.hasDiagnose("L40.4|L40.1|L40.2|L40.3|L40.4|L40.5|L40.8|L40.9", true, context.billingQuartal);
    }

    /**
     * The annotation's gnr holds eleven codes separated by "|", and the method receives a single
     * code as gnr rather than a literal. One body therefore serves every entry: it fires when the
     * base code 97310 exists and that particular code does not.
     */
    @Rule(
        name = "Zuschlag zur DV-Pausch.DMP D1-ICT-Beh.o.Insulinpumpe 97310 ({gnr})",
        action = ActionType.NACHTRAGEN,
        gnr = "97310A|97310B|97310C|97310D|97310E|97310F|97310G|97310H|97310I|97310J|97310K"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dmpInsulinPumpSurcharge97310(RuleContext context, Patient patient, String gnr) {
        // Only the passed gnr is tested for absence, so an existing 97310A does not block 97310B.
        return patient.hasLeistung("97310", context.billingQuartal) && !patient.hasLeistung(gnr, context.billingQuartal);
    }

    /**
     * Same pattern as the 97310 rule, with base code 97320 and its eleven suffixed codes.
     */
    @Rule(
        name = "Zuschlag zur DV-Pausch.DMP D1-ICT-Beh.o.Insulinpumpe 97320 ({gnr})",
        action = ActionType.NACHTRAGEN,
        gnr = "97320A|97320B|97320C|97320D|97320E|97320F|97320G|97320H|97320I|97320J|97320K"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dmpInsulinPumpSurcharge97320(RuleContext context, Patient patient, String gnr) {
        return patient.hasLeistung("97320", context.billingQuartal) && !patient.hasLeistung(gnr, context.billingQuartal);
    }

    /**
     * Same pattern, with base code 97321.
     */
    @Rule(
        name = "Zuschlag zur DV-Pausch. DMP D2-Aufkl.Berat.Motiv. 97321 ({gnr})",
        action = ActionType.NACHTRAGEN,
        gnr = "97321A|97321B|97321C|97321D|97321E|97321F|97321G|97321H|97321I|97321J|97321K"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean dmpCounselingSurcharge(RuleContext context, Patient patient, String gnr) {
        return patient.hasLeistung("97321", context.billingQuartal) && !patient.hasLeistung(gnr, context.billingQuartal);
    }

    /**
     * Same pattern, with base code 97333.
     */
    @Rule(
        name = "Zuschlag zur DV-Betreuungspauschale Gestationsdiabetes 97333 ({gnr})",
        action = ActionType.NACHTRAGEN,
        gnr = "97333A|97333B|97333C|97333D|97333E|97333F|97333G|97333H|97333I|97333J|97333K"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean gestationalDiabetesSurcharge(RuleContext context, Patient patient, String gnr) {
        return patient.hasLeistung("97333", context.billingQuartal) && !patient.hasLeistung(gnr, context.billingQuartal);
    }

    /**
     * Daily rule: any of 03360/03362/30980/30988 on the given date, with no 97010A that day. The
     * apk mode in the annotation is HAUSARZT_KINDERARZT, and the method itself sets nothing on an
     * Action.
     */
    @Rule(
        name = "Zuschlag Geriatrie",
        action = ActionType.NACHTRAGEN,
        gnr = "97010A",
        daily = true,
        apk = ApkModus.HAUSARZT_KINDERARZT
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricsSurcharge(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung("03360|03362|30980|30988", context.billingQuartal, date) && !patient.hasLeistung("97010A", context.billingQuartal, date);
    }

    /**
     * Daily rule for 97010B: any of the sixteen listed codes on the date, with no 97010B on that
     * date.
     */
    @Rule(
        name = "Zuschlag Palliativmedizin",
        action = ActionType.NACHTRAGEN,
        gnr = "97010B",
        daily = true,
        apk = ApkModus.HAUSARZT_KINDERARZT
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativeMedicineSurcharge(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung("03370|03371|03372|03373|04370|04371|04372|04373|37300|37302|37305|37306|37314|37317|37318|37320", context.billingQuartal, date) && !patient.hasLeistung("97010B", context.billingQuartal, date);
    }

    /**
     * Daily rule for 97010C with an extra quarter-wide ceiling on the trigger codes.
     */
    @Rule(
        name = "Zuschlag Heimbetreuung",
        action = ActionType.NACHTRAGEN,
        gnr = "97010C",
        daily = true,
        apk = ApkModus.HAUSARZT_KINDERARZT
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean homeCareSurcharge(RuleContext context, Patient patient, Date date) {
        // The count covers the whole quarter, not the date. Six or more trigger entries in the
        // quarter reject every day; with five or fewer, the date-scoped check below decides.
        if (patient.getLeistungCount("01415|01442|37100|37102|37105|37120", context.billingQuartal) > 5) return false;
        return patient.hasLeistung("01415|01442|37100|37102|37105|37120", context.billingQuartal, date) && !patient.hasLeistung("97010C", context.billingQuartal, date);
    }

    /**
     * Daily rule for 97010D, with the same quarter-wide ceiling pattern as homeCareSurcharge
     * applied to its own trigger list.
     */
    @Rule(
        name = "Zuschlag Team",
        action = ActionType.NACHTRAGEN,
        gnr = "97010D",
        daily = true,
        apk = ApkModus.HAUSARZT_KINDERARZT
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean teamSurcharge(RuleContext context, Patient patient, Date date) {
        // Example: five entries from 03062/03063/38100/38105/38200/38205 in the quarter pass this
        // gate; a sixth makes the rule return false on every date.
        if (patient.getLeistungCount("03062|03063|38100|38105|38200|38205", context.billingQuartal) > 5) return false;
        return patient.hasLeistung("03062|03063|38100|38105|38200|38205", context.billingQuartal, date) && !patient.hasLeistung("97010D", context.billingQuartal, date);
    }

    /**
     * Daily rule: 01713 on the date triggers 97010E unless 97010E is already recorded that day.
     */
    @Rule(
        name = "Zuschlag U3",
        action = ActionType.NACHTRAGEN,
        gnr = "97010E",
        daily = true,
        apk = ApkModus.HAUSARZT_KINDERARZT
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean u3Surcharge(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung("01713", context.billingQuartal, date) && !patient.hasLeistung("97010E", context.billingQuartal, date);
    }

    /**
     * Daily rule: 01714 on the date triggers 97010F.
     */
    @Rule(
        name = "Zuschlag U4",
        action = ActionType.NACHTRAGEN,
        gnr = "97010F",
        daily = true,
        apk = ApkModus.HAUSARZT_KINDERARZT
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean u4Surcharge(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung("01714", context.billingQuartal, date) && !patient.hasLeistung("97010F", context.billingQuartal, date);
    }

    /**
     * Daily rule: 01720 on the date triggers 97010G.
     */
    @Rule(
        name = "Zuschlag J1",
        action = ActionType.NACHTRAGEN,
        gnr = "97010G",
        daily = true,
        apk = ApkModus.HAUSARZT_KINDERARZT
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean j1Surcharge(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung("01720", context.billingQuartal, date) && !patient.hasLeistung("97010G", context.billingQuartal, date);
    }

    /**
     * Daily rule: 04355 or 04356 on the date triggers 97010H unless 97010H is recorded that day.
     */
    @Rule(
        name = "Zuschlag Sozialpädiatrie",
        action = ActionType.NACHTRAGEN,
        gnr = "97010H",
        daily = true,
        apk = ApkModus.HAUSARZT_KINDERARZT
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean socialPaediatricsSurcharge(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung("04355|04356", context.billingQuartal, date) && !patient.hasLeistung("97010H", context.billingQuartal, date);
    }
}
