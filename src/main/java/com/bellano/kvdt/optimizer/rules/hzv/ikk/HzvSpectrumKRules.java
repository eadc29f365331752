/*
 * Checks one patient's billing data against the rules of the BUNDESWEIT_BKKSPECTRUM contract in
 * the Sachsen KV region, with one static predicate per rule. Two @RulePrerequisite methods test
 * the region and the patient: the IK must be in the constant list, the patient must be an HZV
 * patient and must hold the contract. Each @Rule method returns true when its finding applies, and
 * its annotation carries the action, the affected code and the daily flag. Daily methods receive a
 * Date and look only at that treatment day; the others look at the billing quarter or at the
 * quarter ranges named in @RuleRequirement. Service codes go through gnr before lookup, except
 * where a POTENTIAL rule also checks the plain code, and the class keeps no state besides the
 * constant IK list.
 */
package com.bellano.kvdt.optimizer.rules.hzv.ikk;

import com.bellano.kvdt.data.ChronicCodeSets;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;

import static com.bellano.kvdt.model.ActionType.ENTFERNEN;
import static com.bellano.kvdt.model.ActionType.NACHTRAGEN;
import static com.bellano.kvdt.model.ActionType.POTENTIAL;
import static com.bellano.kvdt.model.ActionType.UEBERPRUEFEN;

/**
 * BKK spectrumK Regeln für HZV im KV-Bereich Sachsen
 */
@Rules(RuleCategory.HZV)
public class HzvSpectrumKRules {

    /* Zugelassene IK-Nummern */
    private static final String spectrumKIkList = "102122557|103725364|106431572|101931440|105723301|101922757|102031410|103526615|107832012|108036577|107829563|102122660|103523440|106329225|108035612|106492393|102137985|108036441";

    // PREREQUISITES ****************************************************************************************
    /**
     * Abfrage der Voraussetzung: Sachsen
     *
     * @param context optimizer context
     * @return true, wenn Sachsen abgerechnet wird
     */
    @RulePrerequisite
    public static boolean isSaxony(RuleContext context) {
        // Passes the literal "Sachsen" to RuleContext.isKv. The region name has to match the
        // spelling that isKv compares against; if it does not, this prerequisite is false for
        // every patient.
        return context.isKv("Sachsen");
    }

    /**
     * Voraussetzung für die Berücksichtigung durch spectrumK Regeln
     *
     * @param context optimizer context
     * @param patient patient
     */
    @RulePrerequisite
    public static boolean isSpectrumKEligible(RuleContext context, Patient patient) {
        // All three conditions must hold and are checked left to right with short-circuiting. The
        // IK must appear in the '|'-joined spectrumKIkList, the context must treat the patient as
        // HZV, and the patient must carry the BUNDESWEIT_BKKSPECTRUM contract. A patient whose IK
        // is missing from the list fails here even with the contract, so adding an insurer means
        // extending the constant string.
        return patient.hasIk(spectrumKIkList)
                && context.isHzvPatient(patient)
                && patient.hasHzvVertrag(Hzv.BUNDESWEIT_BKKSPECTRUM);
    }


    // PeP - Pauschalen bei Chroniker ***************************************************************************
    @Rule(name = "HzV spectrumK Behandlungspauschale Chroniker (0003) 1 Mal im Behandlungsfall abrechenbar",
          action = ENTFERNEN, gnr = "0003", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.AQ)
    public static boolean limitChronicFlatRateOncePerCase(RuleContext context, Patient patient) {
        // Counts 0003 over the whole billing quarter. A count of 2 returns true and a single 0003
        // returns false. No dates are compared, so two entries on different days still trigger the
        // rule.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0003"), context.billingQuartal) > 1;
    }

    /**
     * Flags 0003 whenever any 0004 or 0005 appears in the same billing quarter. With both present
     * the rule returns true; with either one alone it returns false. As everywhere in this class,
     * several codes are handed to gnr as one '|'-joined string.
     */
    @Rule(name = "HzV spectrumK Behandlungspauschale Chroniker (0003) nur vom Betreuarzt abrechenbar",
          action = ENTFERNEN, gnr = "0003", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.AQ)
    public static boolean chronicFlatRateOnlyByCarePhysician(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0003"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal);
    }

    @Rule(name = "HzV spectrumK Behandlungspauschale Chroniker (0003) benötigt mind. 1 Arzt-Patienten-Kontakt",
          action = ENTFERNEN, gnr = "0003", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.AQ)
    public static boolean chronicFlatRateRequiresContact(RuleContext context, Patient patient) {
        // A 0000 anywhere in the quarter counts as the required contact, so the method returns
        // false before it looks at 0003.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal)){
            return false; // Patient war in Behandlung
        }
        // Reached only when the quarter has no 0000, and then any 0003 returns true. Example: a
        // quarter holding 0003 but no 0000 is flagged for removal.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0003"), context.billingQuartal);
    }

    /**
     * Unlike the contact rule, this one uses UEBERPRUEFEN, so a missing chronic diagnosis is
     * flagged for review rather than for removal. The diagnosis list comes from
     * ChronicCodeSets.joinSpectrumKChronicCodes(), so the set of accepted chronic codes is
     * maintained there and not here.
     */
    @Rule(name = "HzV spectrumK Behandlungspauschale Chroniker (0003) benötigt eine Chroniker Diagnose",
          action = UEBERPRUEFEN, gnr = "0003", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.AQ)
    public static boolean chronicFlatRateRequiresDiagnosis(RuleContext context, Patient patient) {
        // Only diagnoses with the "G" qualifier in the billing quarter count; the Z00 rules at the
        // end of the class, whose names call such a diagnosis gesichert, use the same qualifier. A
        // chronic code recorded with any other qualifier does not stop the rule.
        if(patient.hasDiagnose(ChronicCodeSets.joinSpectrumKChronicCodes(), "G", context.billingQuartal)){
            return false; // Chroniker gefunden
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0003"), context.billingQuartal);
    }

    /**
     * Suggests adding 0003 (NACHTRAGEN). It takes the three removal and review rules above in
     * reverse: there must be no 0003, 0004 or 0005 yet, there must be a 0000 contact, and there
     * must be a chronic G diagnosis. A 0003 added for a patient chosen here therefore passes
     * chronicFlatRateOnlyByCarePhysician, chronicFlatRateRequiresContact and
     * chronicFlatRateRequiresDiagnosis.
     */
    @Rule(name = "HzV spectrumK Behandlungspauschale Chroniker (0003) möglich",
          action = NACHTRAGEN, gnr = "0003", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.AQ)
    public static boolean chronicFlatRatePossible(RuleContext context, Patient patient) {
        // Checking 0004 and 0005 as well keeps the suggestion in line with
        // chronicFlatRateOnlyByCarePhysician. That rule would flag at once a 0003 added next to
        // either code.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0003|0004|0005"), context.billingQuartal)) {
            return false; // 0003, 0004, 0005 schon vorhanden
        }
        // Both conditions are needed. The contact code alone does not show a chronic condition,
        // and a chronic diagnosis without 0000 would leave a new 0003 failing
        // chronicFlatRateRequiresContact.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal) &&
           patient.hasDiagnose(ChronicCodeSets.joinSpectrumKChronicCodes(), "G", context.billingQuartal)) {
            return true;
        }
        return false;
    }

    @Rule(name = "HzV spectrumK Vertreterpauschale (0004) nur 1 Mal im Behandlungsfall abrechenbar",
          action = ENTFERNEN, gnr = "0004", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.AQ)
    public static boolean limitDeputyFlatRateOnce(RuleContext context, Patient patient) {
        // Counts 0004 over the whole quarter, so entries on two different days give 2 and return
        // true.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004"), context.billingQuartal) > 1;
    }

    /**
     * Because of daily = true the method receives the treatment day, and both lookups use that
     * date. A 0004 and a 0005 on different days of the quarter therefore do not trigger it.
     */
    @Rule(name = "HzV spectrumK Vertreterpauschale (0004) am Behandlungstag nicht mit Zielauftragspauschale (0005) abrechenbar",
          action = UEBERPRUEFEN, gnr = "0004", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean deputyFlatRateNotWithTargetOrderDaily(RuleContext context, Patient patient, Date date) {
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004"), context.billingQuartal, date) &&
           patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0005"), context.billingQuartal, date)) {
            return true; // 0004 und 0005 am Behandlungstag
        }
        return false;
    }

    /**
     * Same shape as the 0003 contact rule: one 0000 anywhere in the quarter clears every 0004, and
     * without it any 0004 is flagged for removal.
     */
    @Rule(name = "HzV spectrumK Vertreterpauschale (0004) benötigt mind. 1 Arzt-Patienten-Kontakt",
          action = ENTFERNEN, gnr = "0004", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.AQ)
    public static boolean deputyFlatRateRequiresContact(RuleContext context, Patient patient) {
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal)) {
            return false; // Patient war in Behandlung
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004"), context.billingQuartal);
    }

    @Rule(name = "HzV spectrumK Zielauftragspauschale (0005) benötigt mind. 1 Arzt-Patienten-Kontakt",
          action = ENTFERNEN, gnr = "0005", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.AQ)
    public static boolean targetOrderFlatRateRequiresContact(RuleContext context, Patient patient) {
        // Same pattern for 0005. The contact check covers the whole quarter, so a 0000 on any day
        // clears a 0005 billed on another day.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal)) {
            return false; // Patient war in Behandlung
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0005"), context.billingQuartal);
    }


    // Spezielle Leistungen *********************************************************************
    @Rule(name = "HzV spectrumK Unvorhergesehene Inanspruchnahme I (01100) nur in Ausnahmefällen am Behandlungstag mehrfach abrechenbar",
          action = UEBERPRUEFEN, gnr = "01100", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean limitUnforeseenIUsePerDay(RuleContext context, Patient patient, Date date) {
        // True when 01100 is on this day and the day's count is above 1, so two 01100 on one date
        // give true and one gives false. The cases of exactly two and exactly three entries are
        // also picked up by unforeseenISecondToB and unforeseenIThirdToC below.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01100"), context.billingQuartal, date) &&
                patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01100"), context.billingQuartal, date) > 1);
    }

    /**
     * Annotated for 0005 with ENTFERNEN. When the day holds any of 01100 or 01101, or their B and
     * C variants, together with a 0005, the 0005 is the code the finding is about.
     */
    @Rule(name = "HzV spectrumK Zielauftragspauschale (0005) am Behandlungstag nicht neben Unvorhergesehene Inanspruchnahme I und II abrechenbar",
          action = ENTFERNEN, gnr = "0005", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean targetOrderNotWithUnforeseenI(RuleContext context, Patient patient, Date date) {
        // Both lookups use the same date, so 01101 on one day and 0005 on another return false.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01100|01100B|01100C|01101|01101B|01101C"), context.billingQuartal, date) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0005"), context.billingQuartal, date);
    }

    @Rule(name = "HzV spectrumK Unvorhergesehene Inanspruchnahme I (2. am gleichen Tag) in 01100B umsetzen",
          action = UEBERPRUEFEN, gnr = "01100", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenISecondToB(RuleContext context, Patient patient, Date date) {
        // Matches exactly 2, not at least 2. Three plain 01100 on one day give 3 here and return
        // false; that day is caught by unforeseenIThirdToC, which counts 01100 and 01100B
        // together.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01100"), context.billingQuartal, date) == 2;
    }

    @Rule(name = "HzV spectrumK Unvorhergesehene Inanspruchnahme I (3. am gleichen Tag) in 01100C umsetzen",
          action = UEBERPRUEFEN, gnr = "01100/01100B", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenIThirdToC(RuleContext context, Patient patient, Date date) {
        // Counts 01100 and 01100B together and matches exactly 3. Example: 01100, 01100B and 01100
        // on one day give 3 and return true, while a fourth entry raises the count to 4 and this
        // rule returns false.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01100|01100B"), context.billingQuartal, date) == 3;
    }

    @Rule(name = "HzV spectrumK Unvorhergesehene Inanspruchnahme I (01100B) (2. am gleichen Tag) nur neben 01100 abrechenbar",
          action = UEBERPRUEFEN, gnr = "01100B", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenIBOnlyWithI(RuleContext context, Patient patient, Date date) {
        // An 01100 on the same date clears the check. Otherwise any 01100B that day returns true,
        // meaning the B variant was billed without its base code.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01100"), context.billingQuartal, date)) {
            return false; // 01100 vorhanden
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01100B"), context.billingQuartal, date);
    }

    @Rule(name = "HzV spectrumK Unvorhergesehene Inanspruchnahme I (01100C) (3. am gleichen Tag) nur neben 01100B abrechenbar",
          action = UEBERPRUEFEN, gnr = "01100C", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenICOnlyWithB(RuleContext context, Patient patient, Date date) {
        // Pairs C with B, not with the base code. A day holding 01100 and 01100C but no 01100B
        // still returns true.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01100B"), context.billingQuartal, date)) {
            return false; // 01100B vorhanden
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01100C"), context.billingQuartal, date);
    }

    @Rule(name = "HzV spectrumK Unvorhergesehene Inanspruchnahme II (01101) in Ausnahmefällen am Behandlungstag mehrfach abrechenbar",
          action = UEBERPRUEFEN, gnr = "01101", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean limitUnforeseenIIUsePerDay(RuleContext context, Patient patient, Date date) {
        // Same per-day test for 01101: it needs at least one 01101 on the date and a daily count
        // above 1.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01101"), context.billingQuartal, date) &&
                patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01101"), context.billingQuartal, date) > 1);
    }

    @Rule(name = "HzV spectrumK Unvorhergesehene Inanspruchnahme II (2. am gleichen Tag) (01101B) nur neben 01101 abrechenbar",
          action = UEBERPRUEFEN, gnr = "01101B", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenIIBOnlyWithII(RuleContext context, Patient patient, Date date) {
        // The 01101 chain mirrors the 01100 chain: 01101B needs a plain 01101 on the same date, or
        // it is flagged for review.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01101"), context.billingQuartal, date)) {
            return false; // 01101 vorhanden
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01101B"), context.billingQuartal, date);
    }

    @Rule(name = "HzV spectrumK Unvorhergesehene Inanspruchnahme II (3. am gleichen Tag) (01101C) nur neben 01101B abrechenbar",
          action = UEBERPRUEFEN, gnr = "01101C", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenIICOnlyWithB(RuleContext context, Patient patient, Date date) {
        // 01101C needs 01101B on the same date; a plain 01101 does not clear it.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01101B"), context.billingQuartal, date)) {
            return false; // 01101B vorhanden
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01101C"), context.billingQuartal, date);
    }

    @Rule(name = "HzV spectrumK Unvorhergesehene Inanspruchnahme II (2. am gleichen Tag) in 01101B umsetzen",
          action = UEBERPRUEFEN, gnr = "01101", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenIISecondToB(RuleContext context, Patient patient, Date date) {
        // Exactly two plain 01101 on the date. Three plain entries give 3, this rule returns
        // false, and unforeseenIIThirdToC picks the day up.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01101"), context.billingQuartal, date) == 2;
    }

    @Rule(name = "HzV spectrumK Unvorhergesehene Inanspruchnahme II (3. am gleichen Tag) in 01101C umsetzen",
          action = UEBERPRUEFEN, gnr = "01101/01101B", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenIIThirdToC(RuleContext context, Patient patient, Date date) {
        // Counts 01101 and 01101B together and expects exactly 3. A day with 01101, 01101B and a
        // plain 01101 matches.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01101|01101B"), context.billingQuartal, date) == 3;
    }

    /**
     * Adds up all fifteen small-surgery codes (02300, 02301 and 02302 with their B to E variants)
     * for the day, so the limit applies to the mix and not to each code. Example: three 02300 plus
     * three 02301B give 6 and return true, while five entries give false.
     */
    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff höchstens 5 mal am Behandlungstag abrechenbar",
          action = ENTFERNEN, gnr = "02300/02301/02302/02300B/02301B/02302B/02300C/02301C/02302C/02300D/02301D/02302D/02300E/02301E/02302E",
          hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean limitSmallSurgeryPerDay(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02300|02301|02302|02300B|02301B|02302B|02300C|02301C|02302C|02300D|02301D|02302D|02300E|02301E|02302E"),
                                                context.billingQuartal,
                                                date) > 5;
    }

    /**
     * Works in two steps: a matching diagnosis anywhere in the billing quarter clears the day, and
     * otherwise more than one small-surgery code on that day is flagged for review.
     */
    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff am Behandlungstag mehrfach nebeneinander ohne entsprechende Diagnose nicht abrechenbar",
          action = UEBERPRUEFEN, gnr = "02300/02301/02302/02300B/02301B/02302B/02300C/02301C/02302C/02300D/02301D/02302D/02300E/02301E/02302E",
          hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryAdjacentRequiresDiagnosis(RuleContext context, Patient patient, Date date) {
        // The diagnosis codes form a literal '|'-joined list passed straight to hasDiagnose with
        // qualifier "G" and without gnr. The lookup covers the billing quarter, not only the
        // treatment day.
        if(patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9",
                               "G", context.billingQuartal)) {
            return false;
        }
        // Uses the same fifteen-code list as limitSmallSurgeryPerDay. A day with 2 to 5 entries
        // and no qualifying diagnosis returns true here, while the limit rule still returns false.
        return (patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02300|02301|02302|02300B|02301B|02302B|02300C|02301C|02302C|02300D|02301D|02302D|02300E|02301E|02302E"),
                                                context.billingQuartal,
                                                date) > 1);
    }

    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff I (02300) zweiter Eingriff in 02300B umsetzen",
          action = UEBERPRUEFEN, gnr = "02300", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryISecondToB(RuleContext context, Patient patient, Date date) {
        // Counts only plain 02300 and needs exactly 2. A day that already holds 02300 and 02300B
        // counts 1 here and returns false.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02300"), context.billingQuartal, date) &&
                patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02300"), context.billingQuartal, date) == 2);
    }

    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff I zweiter Eingriff (02300B) nur neben 02300 abrechenbar",
          action = UEBERPRUEFEN, gnr = "02300B", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryIBOnly(RuleContext context, Patient patient, Date date) {
        // A plain 02300 on the same date clears the check; otherwise any 02300B on that date is
        // flagged.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02300"), context.billingQuartal, date)) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02300B"), context.billingQuartal, date);
    }

    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff I dritter Eingriff in 02300C umsetzen",
          action = UEBERPRUEFEN, gnr = "02300/02300B", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryIThird(RuleContext context, Patient patient, Date date) {
        // Cumulative count over 02300 and 02300B that must be exactly 3; for example 02300, 02300B
        // and 02300 give 3. Each later step in this chain adds one more variant to the list and
        // raises the expected count by one.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02300|02300B"), context.billingQuartal, date) == 3;
    }

    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff I dritter Eingriff (02300C) nur neben 02300B abrechenbar",
          action = UEBERPRUEFEN, gnr = "02300C", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryIThirdOnlyWithB(RuleContext context, Patient patient, Date date) {
        // 02300C needs 02300B on the same date; a plain 02300 alone does not satisfy it.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02300B"), context.billingQuartal, date)) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02300C"), context.billingQuartal, date);
    }

    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff I vierter Eingriff in 02300D umsetzen",
          action = UEBERPRUEFEN, gnr = "02300/02300B/02300C", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryIFourth(RuleContext context, Patient patient, Date date) {
        // Fourth step: 02300, 02300B and 02300C are summed and must give exactly 4. An entry
        // already recoded as 02300D is not in the list, so it does not raise this count.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02300|02300B|02300C"), context.billingQuartal, date) == 4;
    }

    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff I vierter Eingriff (02300D) nur neben 02300C abrechenbar",
          action = UEBERPRUEFEN, gnr = "02300D", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryIFourthOnlyWithC(RuleContext context, Patient patient, Date date) {
        // 02300D is checked only against 02300C on the same date.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02300C"), context.billingQuartal, date)) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02300D"), context.billingQuartal, date);
    }

    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff I fünfter Eingriff in 02300E umsetzen",
          action = UEBERPRUEFEN, gnr = "02300/02300B/02300C/02300D", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryIFifth(RuleContext context, Patient patient, Date date) {
        // Fifth step: four codes are summed and must give exactly 5. A sixth small-surgery entry
        // of any kind on that day is handled by limitSmallSurgeryPerDay, which flags it for
        // removal.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02300|02300B|02300C|02300D"), context.billingQuartal, date) == 5;
    }

    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff I fünfter Eingriff (02300E) nur neben 02300D abrechenbar",
          action = UEBERPRUEFEN, gnr = "02300E", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryIFifthOnlyWithD(RuleContext context, Patient patient, Date date) {
        // 02300E needs 02300D on the same date.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02300D"), context.billingQuartal, date)) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02300E"), context.billingQuartal, date);
    }

    /**
     * The 02301 chain repeats the 02300 chain code for code: exactly 2 plain entries, then 3, 4
     * and 5 over the growing variant list. Each variant must share its date with the variant
     * before it.
     */
    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff II (02301) zweiter Eingriff in 02301B umsetzen",
          action = UEBERPRUEFEN, gnr = "02301", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryIISecond(RuleContext context, Patient patient, Date date) {
        // The hasLeistung test before the count needs at least one plain 02301 on the date; the
        // count must then be exactly 2.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02301"), context.billingQuartal, date) &&
               patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02301"), context.billingQuartal, date) == 2;
    }

    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff II zweiter Eingriff (02301B) nur neben 02301 abrechenbar",
          action = UEBERPRUEFEN, gnr = "02301B", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryIIBOnly(RuleContext context, Patient patient, Date date) {
        // A plain 02301 on the date clears 02301B; without it the B variant is flagged.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02301"), context.billingQuartal, date)) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02301B"), context.billingQuartal, date);
    }

    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff II dritter Eingriff in 02301C umsetzen",
          action = UEBERPRUEFEN, gnr = "02301/02301B", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryIIThird(RuleContext context, Patient patient, Date date) {
        // Counts 02301 and 02301B together and expects exactly 3.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02301|02301B"), context.billingQuartal, date) == 3;
    }

    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff II dritter Eingriff (02301C) nur neben 02301B abrechenbar",
          action = UEBERPRUEFEN, gnr = "02301C", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryIIThirdOnlyWithB(RuleContext context, Patient patient, Date date) {
        // 02301C needs 02301B on the same date.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02301B"), context.billingQuartal, date)) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02301C"), context.billingQuartal, date);
    }

    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff II vierter Eingriff in 02301D umsetzen",
          action = UEBERPRUEFEN, gnr = "02301/02301B/02301C", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryIIFourth(RuleContext context, Patient patient, Date date) {
        // Counts three codes together and expects exactly 4.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02301|02301B|02301C"), context.billingQuartal, date) == 4;
    }

    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff II vierter Eingriff (02301D) nur neben 02301C abrechenbar",
          action = UEBERPRUEFEN, gnr = "02301D", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryIIFourthOnlyWithC(RuleContext context, Patient patient, Date date) {
        // 02301D needs 02301C on the same date.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02301C"), context.billingQuartal, date)) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02301D"), context.billingQuartal, date);
    }

    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff II fünfter Eingriff in 02301E umsetzen",
          action = UEBERPRUEFEN, gnr = "02301/02301B/02301C/02301D", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryIIFifth(RuleContext context, Patient patient, Date date) {
        // Counts four codes together and expects exactly 5.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02301|02301B|02301C|02301D"), context.billingQuartal, date) == 5;
    }

    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff II fünfter Eingriff (02301E) nur neben 02301D abrechenbar",
          action = UEBERPRUEFEN, gnr = "02301E", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryIIFifthOnlyWithD(RuleContext context, Patient patient, Date date) {
        // 02301E needs 02301D on the same date.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02301D"), context.billingQuartal, date)) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02301E"), context.billingQuartal, date);
    }

    /**
     * The 02302 chain follows the same steps as the 02300 and 02301 chains.
     */
    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff III (02302) zweiter Eingriff in 02302B umsetzen",
          action = UEBERPRUEFEN, gnr = "02302", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryIIISecond(RuleContext context, Patient patient, Date date) {
        // Needs at least one plain 02302 on the date and exactly two in total.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02302"), context.billingQuartal, date) &&
               patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02302"), context.billingQuartal, date) == 2;
    }

    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff III zweiter Eingriff (02302B) nur neben 02302 abrechenbar",
          action = UEBERPRUEFEN, gnr = "02302B", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryIIIBOnly(RuleContext context, Patient patient, Date date) {
        // A plain 02302 on the date clears 02302B.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02302"), context.billingQuartal, date)) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02302B"), context.billingQuartal, date);
    }

    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff III dritter Eingriff in 02302C umsetzen",
          action = UEBERPRUEFEN, gnr = "02302/02302B", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryIIIThird(RuleContext context, Patient patient, Date date) {
        // Counts 02302 and 02302B together and expects exactly 3.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02302|02302B"), context.billingQuartal, date) == 3;
    }

    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff III dritter Eingriff (02302C) nur neben 02302B abrechenbar",
          action = UEBERPRUEFEN, gnr = "02302C", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryIIIThirdOnlyWithB(RuleContext context, Patient patient, Date date) {
        // 02302C needs 02302B on the same date.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02302B"), context.billingQuartal, date)) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02302C"), context.billingQuartal, date);
    }

    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff III vierter Eingriff in 02302D umsetzen",
          action = UEBERPRUEFEN, gnr = "02302/02302B/02302C", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryIIIFourth(RuleContext context, Patient patient, Date date) {
        // Counts three codes together and expects exactly 4.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02302|02302B|02302C"), context.billingQuartal, date) == 4;
    }

    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff III vierter Eingriff (02302D) nur neben 02302C abrechenbar",
          action = UEBERPRUEFEN, gnr = "02302D", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryIIIFourthOnlyWithC(RuleContext context, Patient patient, Date date) {
        // 02302D needs 02302C on the same date.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02302C"), context.billingQuartal, date)) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02302D"), context.billingQuartal, date);
    }

    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff III fünfter Eingriff in 02302E umsetzen",
          action = UEBERPRUEFEN, gnr = "02302/02302B/02302C/02302D", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryIIIFifth(RuleContext context, Patient patient, Date date) {
        // Counts four codes together and expects exactly 5.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02302|02302B|02302C|02302D"), context.billingQuartal, date) == 5;
    }

    @Rule(name = "HzV spectrumK Kleinchirurgischer Eingriff III fünfter Eingriff (02302E) nur neben 02302D abrechenbar",
          action = UEBERPRUEFEN, gnr = "02302E", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryIIIFifthOnlyWithD(RuleContext context, Patient patient, Date date) {
        // 02302E needs 02302D on the same date.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02302D"), context.billingQuartal, date)) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("02302E"), context.billingQuartal, date);
    }

    @Rule(name = "HzV spectrumK Hausärztlichgeriatrisches Basisassessment (03240) höchstens 2 Mal im Versichertenteilnahmejahr abrechenbar",
          action = ENTFERNEN, gnr = "03240", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean limitGeriatricAssessmentPerEnrollmentYear(RuleContext context, Patient patient) {
        // Fires only when the current quarter contains 03240 and the four-quarter count is above
        // 2. Example: one 03240 in each of quartalMinus2, quartalMinus1 and the billing quarter
        // gives 3 and returns true; three entries that all lie in earlier quarters return false
        // here.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("03240"), context.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("03240"), Arrays.asList(context.billingQuartal,
                                                                                                context.quartalMinus1,
                                                                                                context.quartalMinus2,
                                                                                                context.quartalMinus3)) > 2);
    }

    @Rule(name = "HzV spectrumK Hausärztlichgeriatrisches Basisassessment (03240) nur bei Patienten ab dem 61. Lebensjahr abrechenbar",
          action = ENTFERNEN, gnr = "03240", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricAssessmentMinAge61(RuleContext context, Patient patient, Date date) {
        // Age comes from getAlterAnTag on the treatment day and is compared with < 60, so age 59
        // returns true and age 60 returns false.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("03240"), context.billingQuartal, date) &&
                patient.getAlterAnTag(date) < 60);
    }

    @Rule(name = "HzV spectrumK Hausärztlichgeriatrisches Basisassessment (03240) max. 1 Mal am Behandlungstag abrechenbar",
          action = ENTFERNEN, gnr = "03240", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean limitGeriatricAssessmentPerDay(RuleContext context, Patient patient, Date date) {
        // Count for a single day: two 03240 on one date give 2 and return true, while two on
        // different dates give 1 each and return false.
        return (patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("03240"), context.billingQuartal, date) > 1);
    }

    @Rule(name = "HzV spectrumK Schilddrüsen-Sonographie (33012) max. 1 Mal am Behandlungstag abrechenbar",
          action = ENTFERNEN, gnr = "33012", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean limitThyroidSonoPerDay(RuleContext context, Patient patient, Date date) {
        // Same per-day limit for 33012: a second entry on the same date returns true.
        return (patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("33012"), context.billingQuartal, date) > 1);
    }

    @Rule(name = "HzV spectrumK Abdominelle Sonographie (33042) max. 1 Mal am Behandlungstag abrechenbar",
          action = ENTFERNEN, gnr = "33042", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean limitAbdominalSonoPerDay(RuleContext context, Patient patient, Date date) {
        // Per-day limit for 33042; entries on different days are left to limitAbdominalSonoPerCase
        // below.
        return (patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("33042"), context.billingQuartal, date) > 1);
    }

    @Rule(name = "HzV spectrumK Abdominelle Sonographie (33042) höchstens 2 Mal im Behandlungsfall abrechenbar",
          action = ENTFERNEN, gnr = "33042", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.AQ)
    public static boolean limitAbdominalSonoPerCase(RuleContext context, Patient patient) {
        // Counts over the whole quarter, so three 33042 return true even when each is on a
        // different day, a case the daily rule above does not catch.
        return (patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("33042"), context.billingQuartal) > 2);
    }

    // SPEZIELLE BEHANDLUNGSRICHTUNGEN (SBR)
    @Rule(name = "HzV spectrumK Verbale Intervention (35110) am Behandlungstag nicht neben Differentialdiagnostische Klärung psychosomatischer Krankheitszustände (35100) abrechenbar",
          action = ENTFERNEN, gnr = "35110", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean verbalInterventionNotWithDiagnostics(RuleContext context, Patient patient, Date date) {
        // Removes 35110 when 35100 is on the same date; both lookups share the date argument.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35100"), context.billingQuartal, date) &&
               patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35110"), context.billingQuartal, date);
    }

    @Rule(name = "HzV spectrumK Verbale Intervention bei psychosomatischen Krankheitszuständen (35110) 2. Intervention als 35110B zu dokumentieren",
          action = UEBERPRUEFEN, gnr = "35110", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean verbalInterventionSecondAs35110B(RuleContext context, Patient patient, Date date) {
        // Exactly two plain 35110 on the date. A third plain entry gives 3, this rule returns
        // false, and verbalInterventionThirdAs35110C picks the day up.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35110"), context.billingQuartal, date) == 2;
    }

    @Rule(name = "HzV spectrumK Psychosomatik II zweite Intervention (35110B) nur neben 35110 abrechenbar",
          action = UEBERPRUEFEN, gnr = "35110B", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean verbalIntervention2OnlyWith35110(RuleContext context, Patient patient, Date date) {
        // Same logic as the other rules that allow a variant only next to another code, written
        // here as one expression: 35110B on the date and no plain 35110 on the same date.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35110B"), context.billingQuartal, date) &&
               !patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35110"), context.billingQuartal, date);
    }

    @Rule(name = "HzV spectrumK Verbale Intervention bei psychosomatischen Krankheitszuständen (35110) 3. Intervention als 35110C zu dokumentieren",
          action = UEBERPRUEFEN, gnr = "35110", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean verbalInterventionThirdAs35110C(RuleContext context, Patient patient, Date date) {
        // Counts 35110 and 35110B together and expects exactly 3; for example 35110, 35110B and
        // 35110 on one day.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35110|35110B"), context.billingQuartal, date) == 3;
    }

    @Rule(name = "HzV spectrumK Psychosomatik II dritte Intervention (35110C) nur neben 35110B abrechenbar",
          action = UEBERPRUEFEN, gnr = "35110C", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean verbalIntervention3OnlyWith35110B(RuleContext context, Patient patient, Date date) {
        // 35110C must be accompanied by 35110B on the date; the base code does not count.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35110C"), context.billingQuartal, date) &&
               !patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35110B"), context.billingQuartal, date);
    }

    // FESTE PAUSCHALEN A
    @Rule(name = "HzV spectrumK Videosprechstunde (OVS) nur 1 Mal im Behandlungsfall abrechenbar",
          action = ENTFERNEN, gnr = "OVS", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.AQ)
    public static boolean limitVideoConsultationPerCase(RuleContext context, Patient patient) {
        // Counts OVS over the billing quarter regardless of day; more than one returns true.
        return (patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("OVS"), context.billingQuartal) > 1);
    }


    // FESTE PAUSCHALEN B
    @Rule(name = "HzV spectrumK Krebsfrüherkennungsuntersuchung Mann (01731) nur 1 Mal im Kalenderjahr abrechenbar",
          action = ENTFERNEN, gnr = "01731", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean limitCancerScreeningMalePerYear(RuleContext context, Patient patient) {
        // Fires only when 01731 is in the current billing quarter. The count then runs over the
        // quarters returned by Quartal.getBisJahresanfang for that quarter, the range also named
        // in @RuleRequirement. Two entries in that range, one of them now, return true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01731"), context.billingQuartal) &&
               (patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01731"),
                                         Quartal.getBisJahresanfang(context.billingQuartal)) > 1);
    }

    @Rule(name = "HzV spectrumK Krebsfrüherkennungsuntersuchung Mann (01731) für Versicherte ab 45 Jahren abrechenbar",
          action = ENTFERNEN, gnr = "01731", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean cancerScreeningMaleMinAge45(RuleContext context, Patient patient, Date date) {
        // Age on the treatment day: 44 returns true and 45 returns false.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01731"), context.billingQuartal, date) &&
                patient.getAlterAnTag(date) < 45);
    }

    @Rule(name = "HzV spectrumK Krebsfrüherkennungsuntersuchung Mann (01731) am Behandlungstag nicht neben 0004 und 0005 abrechenbar",
          action = ENTFERNEN, gnr = "01731", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean cancerScreeningMaleNotWithDeputy(RuleContext context, Patient patient, Date date) {
        // Per-day check for 01731 together with 0004 or 0005 on the same date.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01731"), context.billingQuartal, date) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal, date));
    }

    /**
     * POTENTIAL suggestion worked out in four steps. Each of the first three returns false to
     * suppress the suggestion, and the last combines gender, contact and age.
     */
    @Rule(name = "HzV spectrumK Krebsfrüherkennungsuntersuchung Mann (01731) 1 Mal im Kalenderjahr möglich",
          action = POTENTIAL, gnr = "01731", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean cancerScreeningMalePossible(RuleContext context, Patient patient) {
        // Uses the same year range as limitCancerScreeningMalePerYear, so a patient with 01731
        // anywhere in that range gets no suggestion.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01731"),
                               Quartal.getBisJahresanfang(context.billingQuartal))) { // bereits vorhanden
            return false;
        }

        // The plain code 01731 is looked up without gnr, so a screening billed outside the
        // contract in that range also suppresses the suggestion.
        if(patient.hasLeistung("01731", Quartal.getBisJahresanfang(context.billingQuartal))) { // ohne HZV
            return false;
        }

        // Matches cancerScreeningMaleNotWithDeputy, except that here 0004 or 0005 anywhere in the
        // quarter suppresses the suggestion, not only on one day.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }

        // getGeschlecht() must not return null, because equals is called on it. Age uses new
        // Date(), the clock time of the run rather than a date in the billing quarter, so the same
        // data can give a different result when run later. With > 44 a 45-year-old qualifies.
        return (patient.getGeschlecht().equals("M") &&
                patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal) &&
                patient.getAlterAnTag(new Date()) > 44);
    }

    @Rule(name = "HzV spectrumK Krebsfrüherkennungsuntersuchung Mann (01731) nur für Männer abrechenbar",
          action = ENTFERNEN, gnr = "01731", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.AQ)
    public static boolean cancerScreeningMaleOnlyForMen(RuleContext context, Patient patient) {
        // Any gender value other than "M" returns true when 01731 is in the quarter; as above,
        // getGeschlecht() must not be null.
        return !patient.getGeschlecht().equals("M") &&
               patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01731"), context.billingQuartal);

    }

    @Rule(name = "HzV spectrumK Gesundheitsuntersuchung (01732) nur 1 Mal in zwei Kalenderjahren abrechenbar",
          action = ENTFERNEN, gnr = "01732", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean limitHealthCheckPerTwoYears(RuleContext context, Patient patient) {
        // The window comes from Quartal.getBisVorjahr and matches @RuleRequirement(BIS_VORJAHR).
        // The rule is true only when 01732 is in the current quarter and the window holds more
        // than one.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01732"), context.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01732"),
                                         Quartal.getBisVorjahr(context.billingQuartal)) > 1);
    }

    /**
     * Exits in order: 0004 or 0005 this quarter, an earlier contract 01732 in the window, a plain
     * 01732 in the window, a 01745 this quarter, and finally the positive case of a 0000 contact
     * and age above 34.
     */
    @Rule(name = "HzV spectrumK Gesundheitsuntersuchung (01732) 1 Mal in zwei Kalenderjahren möglich",
          action = POTENTIAL, gnr = "01732", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean healthCheckPossible(RuleContext context, Patient patient) {
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }

        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01732"), Quartal.getBisVorjahr(context.billingQuartal))){
            // Gesundheitsuntersuchung bereits vorhanden
            return false;
        }

        // The plain code is looked up without gnr, so a health check billed outside the contract
        // within the window also suppresses the suggestion.
        if(patient.hasLeistung("01732", Quartal.getBisVorjahr(context.billingQuartal))) { // ohne HZV
            return false;
        }

        // Once either screening is billed, the other suggestion stops: a 01745 here blocks 01732,
        // and skinScreeningPossible is blocked by 01732 in the same quarter.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01745"), context.billingQuartal)) {
            // alternativ Hautkrebsscreening
            return false;
        }

        // Age above 34 by today's date, so 35 qualifies and 34 does not; this lines up with the <
        // 35 removal threshold in healthCheckMinAge35.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal) &&
                patient.getAlterAnTag(new Date()) > 34);
    }

    @Rule(name = "HzV spectrumK Gesundheitsuntersuchung (01732) für Versicherte erst ab 35 Jahren abrechenbar",
          action = ENTFERNEN, gnr = "01732", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean healthCheckMinAge35(RuleContext context, Patient patient, Date date) {
        // Age on the treatment day: 34 returns true and 35 returns false.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01732"), context.billingQuartal, date) &&
                patient.getAlterAnTag(date) < 35);
    }

    @Rule(name = "HzV spectrumK Gesundheitsuntersuchung (01732) nur durch Betreuarzt abrechenbar",
          action = ENTFERNEN, gnr = "01732", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.AQ)
    public static boolean healthCheckOnlyByCarePhysician(RuleContext context, Patient patient) {
        // Same test as chronicFlatRateOnlyByCarePhysician, applied to 01732: any 0004 or 0005 in
        // the quarter next to it returns true.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01732"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal));
    }


    // FESTE PAUSCHALEN C
    @Rule(name = "HzV spectrumK Beratung zur Früherkennung des kolorektalen Karzinoms (01740) nur einmalig je Versicherten ab 50 Jahren abrechenbar",
          action = ENTFERNEN, gnr = "01740", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean colorectalAdviceOncePerPatient(RuleContext context, Patient patient) {
        // The window comes from Quartal.getBisVorvorjahr. The rule fires only with 01740 in the
        // current quarter and more than one 01740 in the window.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01740"), context.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01740"),
                                         Quartal.getBisVorvorjahr(context.billingQuartal)) > 1);
    }

    @Rule(name = "HzV spectrumK Beratung zur Früherkennung des kolorektalen Karzinoms (01740) nur für Versicherte ab 50 Jahre abrechenbar",
          action = ENTFERNEN, gnr = "01740", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean colorectalAdviceMinAge50(RuleContext context, Patient patient, Date date) {
        // Age on the treatment day: 49 returns true and 50 returns false.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01740"), context.billingQuartal, date) &&
                patient.getAlterAnTag(date) < 50);
    }


    // FESTE PAUSCHALEN D
    @Rule(name = "HzV spectrumK Hautkrebsscreening (01745) am Behandlungstag nicht neben 0004/0005/01732 abrechenbar",
          action = ENTFERNEN, gnr = "01745", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean skinScreeningNotAdjacent(RuleContext context, Patient patient, Date date) {
        // Per day: 01745 next to any of 0004, 0005 or 01732 on the same date.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01745"), context.billingQuartal, date) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005|01732"), context.billingQuartal, date));
    }

    @Rule(name = "HzV spectrumK Hautkrebsscreening (01745) nur 1 Mal in zwei Kalenderjahren abrechenbar",
          action = ENTFERNEN, gnr = "01745", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean limitSkinScreeningPerTwoYears(RuleContext context, Patient patient) {
        // Same window logic as limitHealthCheckPerTwoYears, applied to 01745.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01745"), context.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01745"),
                                         Quartal.getBisVorjahr(context.billingQuartal)) > 1);
    }

    /**
     * Built like healthCheckPossible, but the exclusion within the quarter covers 01732 and 01746
     * instead of 01745.
     */
    @Rule(name = "HzV spectrumK Hautkrebsscreening (01745) 1 Mal in zwei Kalenderjahren möglich",
          action = POTENTIAL, gnr = "01745", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean skinScreeningPossible(RuleContext context, Patient patient) {
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }

        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01745"), Quartal.getBisVorjahr(context.billingQuartal))){
            return false;
        }

        // Plain-code lookup without gnr, so a skin screening billed outside the contract in the
        // window also counts as already done.
        if(patient.hasLeistung("01745", Quartal.getBisVorjahr(context.billingQuartal))) { // ohne HZV
            return false;
        }

        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01732|01746"), context.billingQuartal)) {
            return false;
        }

        // Same contact requirement and age test as healthCheckPossible, again measured against
        // today's date.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal) &&
                patient.getAlterAnTag(new Date()) > 34);
    }

    @Rule(name = "HzV spectrumK Hautkrebsscreening (01745) nur für Versicherte ab 35 Jahre abrechenbar",
          action = ENTFERNEN, gnr = "01745", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean skinScreeningMinAge35(RuleContext context, Patient patient, Date date) {
        // Age on the treatment day: 34 returns true and 35 returns false.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01745"), context.billingQuartal, date) &&
                patient.getAlterAnTag(date) < 35);
    }

    @Rule(name = "HzV spectrumK Hautkrebsscreening (01745) innerhalb von 2 Kalenderjahren nicht neben 01746 abrechenbar",
          action = ENTFERNEN, gnr = "01745", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean skinScreeningNotWithSurcharge(RuleContext context, Patient patient) {
        // The windows differ: 01745 must be in the current quarter, while 01746 is searched over
        // the whole getBisVorjahr range, so a 01746 in that wider range still flags a new 01745.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01745"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01746"), Quartal.getBisVorjahr(context.billingQuartal)));
    }


    // FESTE PAUSCHALEN E
    @Rule(name = "HzV spectrumK Zuschlag HKS zur 01732 (01746) nur von Betreuarzt abrechenbar",
          action = ENTFERNEN, gnr = "01746", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.AQ)
    public static boolean surchargeOnlyByCarePhysician(RuleContext context, Patient patient) {
        // Same test as for 01732: 01746 together with any 0004 or 0005 in the quarter returns
        // true.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01746"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal));
    }

    @Rule(name = "HzV spectrumK Zuschlag HKS (01746) nur 1 Mal in zwei Kalenderjahren abrechenbar",
          action = ENTFERNEN, gnr = "01746", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean limitSurchargePerTwoYears(RuleContext context, Patient patient) {
        // The window comes from getBisVorjahr. The rule needs 01746 in the current quarter and
        // more than one in the window.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01746"), context.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01746"),
                                         Quartal.getBisVorjahr(context.billingQuartal)) > 1);
    }

    @Rule(name = "HzV spectrumK Zuschlag HKS (01746) 1 Mal in zwei Kalenderjahren möglich",
          action = POTENTIAL, gnr = "01746", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean surchargePossible(RuleContext context, Patient patient) {
        // Looks up both codes at once, so any contract 01745 or 01746 in the window suppresses the
        // suggestion.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01746|01745"), Quartal.getBisVorjahr(context.billingQuartal))) {
            return false;
        }

        // The same two codes are looked up in plain form, without gnr.
        if(patient.hasLeistung("01746|01745", Quartal.getBisVorjahr(context.billingQuartal))) { // ohne HZV
            return false;
        }

        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }

        // Unlike healthCheckPossible and skinScreeningPossible, this rule needs no 0000 contact;
        // its only positive test is age above 34 by today's date.
        return (patient.getAlterAnTag(new Date()) > 34);
    }

    @Rule(name = "HzV spectrumK Zuschlag HKS (01746) nur für Versicherte ab 35 Jahre abrechenbar",
          action = ENTFERNEN, gnr = "01746", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean surchargeMinAge35(RuleContext context, Patient patient, Date date) {
        // Age on the treatment day: 34 returns true and 35 returns false.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01746"), context.billingQuartal, date) &&
                patient.getAlterAnTag(date) < 35);
    }

    @Rule(name = "HzV spectrumK Zuschlag HKS (01746) nur neben 01732 abrechenbar",
          action = ENTFERNEN, gnr = "01746", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean surchargeOnlyNextToFollowUp(RuleContext context, Patient patient, Date date) {
        // The pairing is checked per date, so a 01732 on another day of the quarter does not clear
        // a 01746.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01732"), context.billingQuartal, date)) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01746"), context.billingQuartal, date);
    }


    // SONSTIGE LEISTUNGEN 1 (Vorsorge Vollziffern)
    @Rule(name = "HzV spectrumK Erweitertes Neugeborenenscreening (01707) 1 Mal bis 5. Lebenswoche möglich",
          action = POTENTIAL, gnr = "01707", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean neonatalScreeningPossible(RuleContext context, Patient patient) {
        // Looks back over the billing quarter and the quarter before it, matching
        // @RuleRequirement({AQ, VQ}), so a screening billed last quarter suppresses the
        // suggestion.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01707"), Arrays.asList(context.billingQuartal, // bereits vorhanden
                                                                                       context.quartalMinus1))) {
            return false;
        }
        // getAlterInTage is measured at the time of the run; day values 0 to 35 qualify and 36
        // does not.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal) &&
                patient.getAlterInTage(new Date()) < 36); // nur bis zur 5. Lebenswoche
    }

    @Rule(name = "HzV spectrumK Erweitertes Neugeborenenscreening (01707) nur 1 Mal bis 5. Lebenswoche abrechenbar",
          action = ENTFERNEN, gnr = "01707", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean limitNeonatalScreeningPerFiveWeeks(RuleContext context, Patient patient) {
        // Two-quarter window; the rule fires only when 01707 is in the current quarter and the two
        // quarters together hold more than one.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01707"), context.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01707"),
                                         Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1);
    }

    @Rule(name = "HzV spectrumK Erweitertes Neugeborenenscreening (01707) nur bis 5. Lebenswoche abrechenbar",
          action = ENTFERNEN, gnr = "01707", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean neonatalScreeningOnlyUntilWeek5(RuleContext context, Patient patient, Date date) {
        // Day age on the treatment day: 35 returns false and 36 returns true.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01707"), context.billingQuartal, date) &&
                patient.getAlterInTage(date) > 35); // spätestens am 36. Lebenstag
    }

    /**
     * The annotation names 01709, so that is the code reported for removal when 01707 and 01709
     * both appear anywhere in the billing quarter.
     */
    @Rule(name = "HzV spectrumK Erweitertes Neugeborenenscreening (01707) im Behandlungsfall nicht neben 01709 abrechenbar",
          action = ENTFERNEN, gnr = "01709", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ})
    public static boolean neonatalScreeningNotWithCaseFee(RuleContext context, Patient patient) {
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01707"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01709"), context.billingQuartal));
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U1 (01711) nur 1 Mal bis 2. Lebenstag abrechenbar",
          action = ENTFERNEN, gnr = "01711", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean limitU1PerFirstDays(RuleContext context, Patient patient) {
        // Same two-quarter window as the 01707 limit: the rule needs 01711 now and more than one
        // in the two quarters.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01711"), context.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01711"),
                                         Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1);
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U1 (01711) 1 Mal bis 2. Lebenstag möglich",
          action = POTENTIAL, gnr = "01711", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u1Possible(RuleContext context, Patient patient) {
        // A U1 already billed in the billing quarter or the quarter before it suppresses the
        // suggestion.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01711"), Arrays.asList(context.billingQuartal,
                                                                                       context.quartalMinus1))) {
            return false;
        }
        // Day ages 0 to 2 qualify (< 3), tested against today's date.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal) &&
                patient.getAlterInTage(new Date()) < 3); // nur bis zum 2. Lebenstag
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U1 (01711) nur bis 2. Lebenstag abrechenbar",
          action = ENTFERNEN, gnr = "01711", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u1OnlyUntilSecondDay(RuleContext context, Patient patient, Date date) {
        // On the treatment day a value of 2 returns false and 3 returns true.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01711"), context.billingQuartal, date) &&
                patient.getAlterInTage(date) > 2); // spätestens am 3. Lebenstag
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U2 (01712) am 3. bis 14. Lebenstag möglich",
          action = POTENTIAL, gnr = "01712", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u2Possible(RuleContext context, Patient patient) {
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01712"), Arrays.asList(context.billingQuartal, // bereits vorhanden
                                                                                       context.quartalMinus1))) {
            return false;
        }
        // Days 3 to 14 inclusive. The lower bound starts right after u1Possible's window, which
        // ends at day 2, so the two suggestions never apply on the same day.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal) &&
                patient.getAlterInTage(new Date()) > 2 &&
                patient.getAlterInTage(new Date()) < 15); // nur zwischen 3. und 14. Lebenstag
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U2 (01712) nur 1 Mal bis 14. Lebenstag abrechenbar",
          action = ENTFERNEN, gnr = "01712", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean limitU2Per14Days(RuleContext context, Patient patient) {
        // Two-quarter window; the rule needs 01712 now and more than one in total.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01712"), context.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01712"),
                                         Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1);
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U2 (01712) nur bis 14. Lebenstag abrechenbar",
          action = ENTFERNEN, gnr = "01712", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u2OnlyUntil14Days(RuleContext context, Patient patient, Date date) {
        // Flags 01712 from day 15 on; together with u2OnlyFromThirdDay, which flags days 0 to 2,
        // days 3 to 14 stay unflagged, the same span that u2Possible suggests.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01712"), context.billingQuartal, date) &&
                patient.getAlterInTage(date) > 14); // spätestens am 15. Lebenstag
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U2 (01712) erst ab 3. Lebenstag abrechenbar",
          action = ENTFERNEN, gnr = "01712", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u2OnlyFromThirdDay(RuleContext context, Patient patient, Date date) {
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01712"), context.billingQuartal, date) &&
                patient.getAlterInTage(date) < 3); // frühestens ab dem 3. Lebenstag
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U3 (01713) in der 3. bis 8. Lebenswoche möglich",
          action = POTENTIAL, gnr = "01713", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u3Possible(RuleContext context, Patient patient) {
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01713"), Arrays.asList(context.billingQuartal, // bereits vorhanden
                                                                                       context.quartalMinus1))) {
            return false;
        }
        // Days 15 to 59 inclusive, measured at the time of the run.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal) &&
                patient.getAlterInTage(new Date()) > 14 &&
                patient.getAlterInTage(new Date()) < 60); // nur zwischen der 3. und 8. Lebenswoche
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U3 (01713) nur 1 Mal bis 8. Lebenswoche abrechenbar",
          action = ENTFERNEN, gnr = "01713", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean limitU3Once(RuleContext context, Patient patient) {
        // Two-quarter window; the rule needs 01713 now and more than one in total.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01713"), context.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01713"),
                                         Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1);
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U3 (01713) nur bis 8. Lebenswoche abrechenbar",
          action = ENTFERNEN, gnr = "01713", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u3TooOld(RuleContext context, Patient patient, Date date) {
        // Day age above 59, so from day 60 on.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01713"), context.billingQuartal, date) &&
                patient.getAlterInTage(date) > 59); // nur bis zur 8. Lebenswoche
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U3 (01713) erst ab 3. Lebenswoche abrechenbar",
          action = ENTFERNEN, gnr = "01713", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u3TooYoung(RuleContext context, Patient patient, Date date) {
        // Day age below 14, so days 0 to 13.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01713"), context.billingQuartal, date) &&
                patient.getAlterInTage(date) < 14); // frühestens ab der 3. Lebenswoche
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U4 (01714) im 2. bis 4,5. Lebensmonat möglich",
          action = POTENTIAL, gnr = "01714", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean u4Possible(RuleContext context, Patient patient) {
        // U4 looks back over three quarters (billing, minus1, minus2), the same list as its
        // @RuleRequirement.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01714"), Arrays.asList(context.billingQuartal, // bereits vorhanden
                                                                                       context.quartalMinus1,
                                                                                       context.quartalMinus2))) {
            return false;
        }
        // Days 30 to 135 inclusive.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal) &&
                patient.getAlterInTage(new Date()) > 29 &&
                patient.getAlterInTage(new Date()) < 136); // nur im 2. - 4,5. Lebensmonat
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U4 (01714) nur 1 Mal bis 4,5. Lebensmonat abrechenbar",
          action = ENTFERNEN, gnr = "01714", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean limitU4Once(RuleContext context, Patient patient) {
        // Three-quarter window; the rule needs 01714 now and more than one in total.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01714"), context.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01714"),
                                         Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2)) > 1);
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U4 (01714) nur bis 4,5. Lebensmonat abrechenbar",
          action = ENTFERNEN, gnr = "01714", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u4TooOld(RuleContext context, Patient patient, Date date) {
        // Flags from day 136 on; together with the under-30 rule below, days 30 to 135 stay
        // unflagged, the same span as u4Possible.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01714"), context.billingQuartal, date) &&
                patient.getAlterInTage(date) > 135); // nur bis zum 4,5. Lebensmonat
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U4 (01714) erst ab 2. Lebensmonat abrechenbar",
          action = ENTFERNEN, gnr = "01714", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u4TooYoung(RuleContext context, Patient patient, Date date) {
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01714"), context.billingQuartal, date) &&
                patient.getAlterInTage(date) < 30); // frühestens ab dem 2. Lebensmonat
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U5 (01715) im 5. bis 8. Lebensmonat möglich",
          action = POTENTIAL, gnr = "01715", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean u5Possible(RuleContext context, Patient patient) {
        // Three-quarter look-back, as for U4.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01715"), Arrays.asList(context.billingQuartal, // bereits vorhanden
                                                                                       context.quartalMinus1,
                                                                                       context.quartalMinus2))) {
            return false;
        }
        // Days 120 to 239 inclusive.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal) &&
                patient.getAlterInTage(new Date()) > 119 &&
                patient.getAlterInTage(new Date()) < 240); // nur im 5. bis 8. Lebensmonat
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U5 (01715) nur 1 Mal bis 8. Lebensmonat abrechenbar",
          action = ENTFERNEN, gnr = "01715", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean limitU5Once(RuleContext context, Patient patient) {
        // Three-quarter window; the rule needs 01715 now and more than one in total.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01715"), context.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01715"),
                                         Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2)) > 1);
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U5 (01715) nur bis 8. Lebensmonat abrechenbar",
          action = ENTFERNEN, gnr = "01715", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u5TooOld(RuleContext context, Patient patient, Date date) {
        // Flags from day 240 on; together with the under-120 rule below, days 120 to 239 stay
        // unflagged, matching u5Possible.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01715"), context.billingQuartal, date) &&
                patient.getAlterInTage(date) > 239); // nur bis zum 8. Lebensmonat
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U5 (01715) erst ab 5. Lebensmonat abrechenbar",
          action = ENTFERNEN, gnr = "01715", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u5TooYoung(RuleContext context, Patient patient, Date date) {
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01715"), context.billingQuartal, date) &&
                patient.getAlterInTage(date) < 120); // frühestens ab dem 5. Lebensmonat
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U6 (01716) im 9. bis 14. Lebensmonat möglich",
          action = POTENTIAL, gnr = "01716", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean u6Possible(RuleContext context, Patient patient) {
        // Three-quarter look-back for 01716.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01716"), Arrays.asList(context.billingQuartal, // bereits vorhanden
                                                                                       context.quartalMinus1,
                                                                                       context.quartalMinus2))) {
            return false;
        }
        // Days 240 to 419 inclusive. The window starts the day after U5's window ends at 239, so
        // the two suggestions do not overlap.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal) &&
                patient.getAlterInTage(new Date()) > 239 &&
                patient.getAlterInTage(new Date()) < 420); // nur im 9. - 14. Lebensmonat
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U6 (01716) nur 1 Mal bis 14. Lebensmonat abrechenbar",
          action = ENTFERNEN, gnr = "01716", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean limitU6Once(RuleContext context, Patient patient) {
        // Three-quarter window; the rule needs 01716 now and more than one in total.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01716"), context.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01716"),
                                         Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2)) > 1);
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U6 (01716) nur bis 14. Lebensmonat abrechenbar",
          action = ENTFERNEN, gnr = "01716", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u6TooOld(RuleContext context, Patient patient, Date date) {
        // Flags from day 420 on; together with the under-240 rule below, days 240 to 419 stay
        // unflagged.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01716"), context.billingQuartal, date) &&
                patient.getAlterInTage(date) > 419); // nur bis zum 14. Lebensmonat
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U6 (01716) erst ab 9. Lebensmonat abrechenbar",
          action = ENTFERNEN, gnr = "01716", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u6TooYoung(RuleContext context, Patient patient, Date date) {
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01716"), context.billingQuartal, date) &&
                patient.getAlterInTage(date) < 240); // frühestens ab dem 9. Lebensmonat
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7 (01717) im 20. bis 27. Lebensmonat möglich",
          action = POTENTIAL, gnr = "01717", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean u7Possible(RuleContext context, Patient patient) {
        // U7 looks back over four quarters, matching its four-entry @RuleRequirement.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01717"), Arrays.asList(context.billingQuartal, // bereits vorhanden
                                                                                        context.quartalMinus1,
                                                                                        context.quartalMinus2,
                                                                                        context.quartalMinus3))) {
            return false;
        }
        // Days 570 to 809 inclusive.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal) &&
                patient.getAlterInTage(new Date()) > 569 &&
                patient.getAlterInTage(new Date()) < 810); // nur im 20. - 27. Lebensmonat
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7 (01717) nur 1 Mal bis 27. Lebensmonat abrechenbar",
          action = ENTFERNEN, gnr = "01717", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean limitU7Once(RuleContext context, Patient patient) {
        // Four-quarter window; the rule needs 01717 now and more than one in total.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01717"), context.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01717"),
                                         Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) > 1);
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7 (01717) nur bis 27. Lebensmonat abrechenbar",
          action = ENTFERNEN, gnr = "01717", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u7TooOld(RuleContext context, Patient patient, Date date) {
        // Flags from day 810 on; together with the under-570 rule below, days 570 to 809 stay
        // unflagged.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01717"), context.billingQuartal, date) &&
                patient.getAlterInTage(date) > 809); // nur bis zum 27. Lebensmonat
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7 (01717) erst ab 20. Lebensmonat abrechenbar",
          action = ENTFERNEN, gnr = "01717", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u7TooYoung(RuleContext context, Patient patient, Date date) {
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01717"), context.billingQuartal, date) &&
                patient.getAlterInTage(date) < 570); // frühestens ab dem 20. Lebensmonat
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7a (01723) im 33. bis 38. Lebensmonat möglich",
          action = POTENTIAL, gnr = "01723", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean u7aPossible(RuleContext context, Patient patient) {
        // U7a uses a three-quarter look-back.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01723"), Arrays.asList(context.billingQuartal, // bereits vorhanden
                                                                                       context.quartalMinus1,
                                                                                       context.quartalMinus2))) {
            return false;
        }
        // Days 960 to 1139 inclusive.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal) &&
                patient.getAlterInTage(new Date()) > 959 &&
                patient.getAlterInTage(new Date()) < 1140); // nur im 33. - 38. Lebensmonat
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7a (01723) nur 1 Mal bis 38. Lebensmonat abrechenbar",
          action = ENTFERNEN, gnr = "01723", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean limitU7aOnce(RuleContext context, Patient patient) {
        // Three-quarter window; the rule needs 01723 now and more than one in total.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01723"), context.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01723"),
                                         Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2)) > 1);
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7a (01723) nur bis 38. Lebensmonat abrechenbar",
          action = ENTFERNEN, gnr = "01723", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u7aTooOld(RuleContext context, Patient patient, Date date) {
        // Flags from day 1140 on; together with the under-960 rule below, days 960 to 1139 stay
        // unflagged.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01723"), context.billingQuartal, date) &&
                patient.getAlterInTage(date) > 1139); // nur bis zum 38. Lebensmonat
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7a (01723) erst ab 33. Lebensmonat abrechenbar",
          action = ENTFERNEN, gnr = "01723", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u7aTooYoung(RuleContext context, Patient patient, Date date) {
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01723"), context.billingQuartal, date) &&
                patient.getAlterInTage(date) < 960); // frühestens ab dem 33. Lebensmonat
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U8 (01718) im 43. bis 50. Lebensmonat möglich",
          action = POTENTIAL, gnr = "01718", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean u8Possible(RuleContext context, Patient patient) {
        // Three-quarter look-back for 01718.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01718"), Arrays.asList(context.billingQuartal, // bereits vorhanden
                                                                                       context.quartalMinus1,
                                                                                       context.quartalMinus2))) {
            return false;
        }
        // Days 1260 to 1499 inclusive.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal) &&
                patient.getAlterInTage(new Date()) > 1259 &&
                patient.getAlterInTage(new Date()) < 1500); // nur im 43. - 50. Lebensmonat
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U8 (01718) nur 1 Mal bis 50. Lebensmonat abrechenbar",
          action = ENTFERNEN, gnr = "01718", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean limitU8Once(RuleContext context, Patient patient) {
        // Three-quarter window; the rule needs 01718 now and more than one in total.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01718"), context.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01718"),
                                         Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2)) > 1);
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U8 (01718) nur bis 50. Lebensmonat abrechenbar",
          action = ENTFERNEN, gnr = "01718", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u8TooOld(RuleContext context, Patient patient, Date date) {
        // Flags from day 1500 on; together with the under-1260 rule below, days 1260 to 1499 stay
        // unflagged.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01718"), context.billingQuartal, date) &&
                patient.getAlterInTage(date) > 1499); // nur bis zum 50. Lebensmonat
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U8 (01718) erst ab 43. Lebensmonat abrechenbar",
          action = ENTFERNEN, gnr = "01718", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u8TooYoung(RuleContext context, Patient patient, Date date) {
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01718"), context.billingQuartal, date) &&
                patient.getAlterInTage(date) < 1260); // frühestens ab dem 43. Lebensmonat
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U9 (01719) im 58. bis 66. Lebensmonat möglich",
          action = POTENTIAL, gnr = "01719", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean u9Possible(RuleContext context, Patient patient) {
        // U9 looks back over four quarters, matching its @RuleRequirement.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01719"), Arrays.asList(context.billingQuartal, // bereits vorhanden
                                                                                       context.quartalMinus1,
                                                                                       context.quartalMinus2,
                                                                                       context.quartalMinus3))) {
            return false;
        }
        // Days 1710 to 1979 inclusive.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal) &&
                patient.getAlterInTage(new Date()) > 1709 &&
                patient.getAlterInTage(new Date()) < 1980); // nur im 58. - 66. Lebensmonat
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U9 (01719) nur 1 Mal bis 66. Lebensmonat abrechenbar",
          action = ENTFERNEN, gnr = "01719", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean limitU9Once(RuleContext context, Patient patient) {
        // Four-quarter window; the rule needs 01719 now and more than one in total.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01719"), context.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01719"),
                                         Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) > 1);
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U9 (01719) nur bis 66. Lebensmonat abrechenbar",
          action = ENTFERNEN, gnr = "01719", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u9TooOld(RuleContext context, Patient patient, Date date) {
        // Flags from day 1980 on; together with the under-1710 rule below, days 1710 to 1979 stay
        // unflagged.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01719"), context.billingQuartal, date) &&
                patient.getAlterInTage(date) > 1979); // nur bis zum 66. Lebensmonat
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U9 (01719) erst ab 58. Lebensmonat abrechenbar",
          action = ENTFERNEN, gnr = "01719", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u9TooYoung(RuleContext context, Patient patient, Date date) {
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01719"), context.billingQuartal, date) &&
                patient.getAlterInTage(date) < 1710); // frühestens ab dem 58. Lebensmonat
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U10 bei 7-8 jährigen möglich",
          action = POTENTIAL, gnr = "U10", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean u10Possible(RuleContext context, Patient patient) {
        // From U10 on the look-back switches from lists of quarters to the getBisVorvorjahr range,
        // matching @RuleRequirement(BIS_VORVORJAHR).
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("U10"), Quartal.getBisVorvorjahr(context.billingQuartal))) {
            return false;
        }
        // Age by today's date must be 7 or 8 (> 6 and < 9); from here on ages are whole values
        // from getAlterAnTag, not day counts.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal) &&
                patient.getAlterAnTag(new Date()) > 6 &&
                patient.getAlterAnTag(new Date()) < 9); // U10 nur im Alter von 7-8 Jahren möglich
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U10 nur 1 Mal bis 8 Jahre abrechenbar",
          action = ENTFERNEN, gnr = "U10", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean limitU10Once(RuleContext context, Patient patient) {
        // The rule needs U10 in the current quarter and more than one U10 in the getBisVorvorjahr
        // range.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("U10"), context.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("U10"),
                                         Quartal.getBisVorvorjahr(context.billingQuartal)) > 1);
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U10 nur bis 8 Jahre abrechenbar",
          action = ENTFERNEN, gnr = "U10", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u10TooOld(RuleContext context, Patient patient, Date date) {
        // Age on the treatment day above 8, so 9 returns true.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("U10"), context.billingQuartal, date) &&
                patient.getAlterAnTag(date) > 8); // U10 nur bis 8 Jahre
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U10 erst ab 7 Jahren abrechenbar",
          action = ENTFERNEN, gnr = "U10", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u10TooYoung(RuleContext context, Patient patient, Date date) {
        // Age on the treatment day below 7, so 6 returns true; together with the rule above, ages
        // 7 and 8 stay unflagged.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("U10"), context.billingQuartal, date) &&
                patient.getAlterAnTag(date) < 7);
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U11 bei 9-10 jährigen möglich",
          action = POTENTIAL, gnr = "U11", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean u11Possible(RuleContext context, Patient patient) {
        // Same getBisVorvorjahr look-back as U10.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("U11"), Quartal.getBisVorvorjahr(context.billingQuartal))) {
            return false;
        }
        // Ages 9 and 10 (> 8 and < 11).
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal) &&
                patient.getAlterAnTag(new Date()) > 8 &&
                patient.getAlterAnTag(new Date()) < 11); // U11 nur im Alter von 9-10 Jahren möglich
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U11 nur 1 Mal bis 10 Jahre abrechenbar",
          action = ENTFERNEN, gnr = "U11", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean limitU11Once(RuleContext context, Patient patient) {
        // The rule needs U11 now and more than one in the getBisVorvorjahr range.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("U11"), context.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("U11"),
                                         Quartal.getBisVorvorjahr(context.billingQuartal)) > 1);
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U11 nur bis 10 Jahre abrechenbar",
          action = ENTFERNEN, gnr = "U11", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u11TooOld(RuleContext context, Patient patient, Date date) {
        // Age 11 and above returns true.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("U11"), context.billingQuartal, date) &&
                patient.getAlterAnTag(date) > 10); // U11 nur bis 10 Jahre
    }

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U11 erst ab 9 Jahren abrechenbar",
          action = ENTFERNEN, gnr = "U11", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u11TooYoung(RuleContext context, Patient patient, Date date) {
        // Age 8 and below returns true, leaving 9 and 10 unflagged.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("U11"), context.billingQuartal, date) &&
                patient.getAlterAnTag(date) < 9); // U11 nur im Alter von 9 - 10 Jahren möglich
    }

    @Rule(name = "HzV spectrumK Jugendvorsorgeuntersuchung J2 bei 16-17 jährigen möglich",
          action = POTENTIAL, gnr = "J2", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean j2Possible(RuleContext context, Patient patient) {
        // Same getBisVorvorjahr look-back for J2.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("J2"), Quartal.getBisVorvorjahr(context.billingQuartal))) {
            return false;
        }
        // Ages 16 and 17 (> 15 and < 18).
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal) &&
                patient.getAlterAnTag(new Date()) > 15 &&
                patient.getAlterAnTag(new Date()) < 18); // J2 nur im Alter von 16-17 Jahren möglich
    }

    @Rule(name = "HzV spectrumK Jugendvorsorgeuntersuchung J2 nur 1 Mal bis 17 Jahre abrechenbar",
          action = ENTFERNEN, gnr = "J2", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean limitJ2Once(RuleContext context, Patient patient) {
        // The rule needs J2 now and more than one in the range.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("J2"), context.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("J2"),
                                         Quartal.getBisVorvorjahr(context.billingQuartal)) > 1);
    }

    @Rule(name = "HzV spectrumK Jugendvorsorgeuntersuchung J2 nur bis 17 Jahre abrechenbar",
          action = ENTFERNEN, gnr = "J2", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean j2TooOld(RuleContext context, Patient patient, Date date) {
        // Age 18 and above returns true.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("J2"), context.billingQuartal, date) &&
                patient.getAlterAnTag(date) > 17);
    }

    @Rule(name = "HzV spectrumK Jugendvorsorgeuntersuchung J2 erst ab 16 Jahren abrechenbar",
          action = ENTFERNEN, gnr = "J2", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean j2TooYoung(RuleContext context, Patient patient, Date date) {
        // Age 15 and below returns true, leaving 16 and 17 unflagged.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("J2"), context.billingQuartal, date) &&
                patient.getAlterAnTag(date) < 16);
    }

    @Rule(name = "HzV spectrumK Jugendvorsorgeuntersuchung J1 (01720) bei 12-14 jährigen möglich",
          action = POTENTIAL, gnr = "01720", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean j1Possible(RuleContext context, Patient patient) {
        // J1 is looked up by its numeric code 01720, over the same getBisVorvorjahr range.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01720"), Quartal.getBisVorvorjahr(context.billingQuartal))) {
            return false;
        }
        // Ages 12 to 14 (> 11 and < 15).
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal) &&
                patient.getAlterAnTag(new Date()) > 11 &&
                patient.getAlterAnTag(new Date()) < 15); // J1 nur im Alter von 12-14 Jahren möglich
    }

    @Rule(name = "HzV spectrumK Jugendvorsorgeuntersuchung J1 (01720) nur 1 Mal bis 14 Jahre abrechenbar",
          action = ENTFERNEN, gnr = "01720", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean limitJ1Once(RuleContext context, Patient patient) {
        // The rule needs 01720 now and more than one in the range.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01720"), context.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01720"),
                                         Quartal.getBisVorvorjahr(context.billingQuartal)) > 1);
    }

    @Rule(name = "HzV spectrumK Jugendvorsorgeuntersuchung J1 (01720) nur bis 14 Jahre abrechenbar",
          action = ENTFERNEN, gnr = "01720", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean j1TooOld(RuleContext context, Patient patient, Date date) {
        // Age 15 and above returns true.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01720"), context.billingQuartal, date) &&
                patient.getAlterAnTag(date) > 14);
    }

    @Rule(name = "HzV spectrumK Jugendvorsorgeuntersuchung J1 (01720) erst ab 12 Jahren abrechenbar",
          action = ENTFERNEN, gnr = "01720", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean j1TooYoung(RuleContext context, Patient patient, Date date) {
        // Age 11 and below returns true, leaving 12 to 14 unflagged.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01720"), context.billingQuartal, date) &&
                patient.getAlterAnTag(date) < 12);
    }

    /**
     * The code list covers the child examinations used in this class (01707, 01711 to 01719,
     * 01723, U10, U11). A code added to that family must be added both here and in
     * uExaminationRequiresDiagnosisZ001.
     */
    @Rule(name = "HzV spectrumK U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung vergessen",
          action = UEBERPRUEFEN, gnr = "Z00.1", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.AQ)
    public static boolean uExaminationBillingMissing(RuleContext context, Patient patient) {
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01707|01711|01712|01713|01714|01715|01716|01717|01718|01719|01723|U10|U11"),
                               context.billingQuartal)){
            return false;
        }
        // Needs a 0000 contact and a G-qualified Z00.1 in the quarter; no age test is made.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal) &&
                patient.hasDiagnose("Z00.1", "G", context.billingQuartal));
    }

    @Rule(name = "HzV spectrumK J-Vorsorgediagnose Z00.3 gesichert vorhanden, eventuell Abrechnungsziffer J-Untersuchung vergessen",
          action = UEBERPRUEFEN, gnr = "Z00.3", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.AQ)
    public static boolean jExaminationBillingMissing(RuleContext context, Patient patient) {
        // Same shape as the U check, for the youth examinations 01720 and J2 against diagnosis
        // Z00.3.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01720|J2"), context.billingQuartal)){
            return false;
        }
        return (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal) &&
                patient.hasDiagnose("Z00.3", "G", context.billingQuartal));
    }

    /**
     * The reverse of uExaminationBillingMissing: a billed U code without a G-qualified Z00.1 is
     * flagged. Codes and diagnosis are matched over the whole quarter, not per day.
     */
    @Rule(name = "HzV spectrumK U-Untersuchung erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.1",
          action = UEBERPRUEFEN, gnr = "Z00.1", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.AQ)
    public static boolean uExaminationRequiresDiagnosisZ001(RuleContext context, Patient patient) {
        if(patient.hasDiagnose("Z00.1", "G", context.billingQuartal)){
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01707|01711|01712|01713|01714|01715|01716|01717|01718|01719|01723|U10|U11"),
                                   context.billingQuartal);
    }

    /**
     * The reverse of jExaminationBillingMissing: 01720 or J2 in the quarter without a G-qualified
     * Z00.3 returns true.
     */
    @Rule(name = "HzV spectrumK J-Untersuchung erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.3",
          action = UEBERPRUEFEN, gnr = "Z00.3", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
    @RuleRequirement(Quartale.AQ)
    public static boolean jExaminationRequiresDiagnosisZ003(RuleContext context, Patient patient) {
        if(patient.hasDiagnose("Z00.3", "G", context.billingQuartal)){
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01720|J2"), context.billingQuartal);
    }

}
