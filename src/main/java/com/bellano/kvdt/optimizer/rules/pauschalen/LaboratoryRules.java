/*
 * Static predicates that flag laboratory billing entries of a patient in the billing quarter; each
 * returns true when the situation named in its Rule annotation is present. One prerequisite method
 * decides whether the class applies to a patient at all, and every rule method carries a Rule
 * annotation (name, ENTFERNEN or UEBERPRUEFEN action, pipe-separated gnr list) plus a
 * RuleRequirement on Quartale.AQ. Methods marked daily = true take a Date and query services on
 * that day, the others look at the whole billing quarter, and the prenatal limit also counts the
 * three preceding quarters. The methods share no state, and only checkBaseFeeRepeat writes to its
 * Action argument.
 */
package com.bellano.kvdt.optimizer.rules.pauschalen;

import com.bellano.kvdt.model.APK;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Puts every rule in this class in the PAUSCHALEN category, next to the Rules annotation on each
 * method.
 */
@Rules(RuleCategory.PAUSCHALEN)
public class LaboratoryRules {

    private static final Logger log = LoggerFactory.getLogger(LaboratoryRules.class);

    /**
     * Prerequisite for the class, taking the same context and patient as the rule methods.
     */
    @RulePrerequisite
    public static boolean isApplicable(RuleContext ctx, Patient patient) {
        // True only when the first context check holds and the second one fails for the same
        // patient. Both calls read only ctx and patient, so their order has no side effect.
        return ctx.isHzvPatientInBillingQuartal(patient) && !ctx.isHzvPatient(patient);
    }

    /**
     * The gnr list holds seven codes, and the method gets targetGnr as a separate argument next to
     * the date, because daily = true.
     */
    @Rule(name = "Harnstreifentest gemäß Anlage 1 der GesundheitsuntersuchungsRichtlinie auf Eiweiß, Glukose, Erythrozyten, Leukozyten und Nitrit (32880) am Behandlungstag nicht neben der {gnr} abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "32025|32033|32057|32060|32061|32062|32063",
          daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkUrineStripDailyConflict(RuleContext ctx, Patient patient, String targetGnr, Date date) {
        // Both codes must appear on the same date within the billing quarter; 32880 on a different
        // day of the quarter does not trigger the rule.
        return patient.hasLeistung(targetGnr, ctx.billingQuartal, date) && patient.hasLeistung("32880", ctx.billingQuartal, date);
    }

    /**
     * Returns true when 32150 was billed and none of the three diagnosis lookups finds a match.
     */
    @Rule(name = "Troponin - Test (32150) ohne entsprechend abgerechnete Diagnose (R07.3,R07.4,I24.9,I20.0,I20.8,I20.9,I21.40,I21.41)", 
          action = ActionType.UEBERPRUEFEN, 
          gnr = "32150")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkTroponinWithoutDiagnosis(RuleContext ctx, Patient patient) {
        // Exits early without any diagnosis lookup when 32150 is absent in the billing quarter.
        if (!patient.hasLeistung("32150", ctx.billingQuartal)) return false;
        
        // The three lookups differ in the second argument ("V", "G", "A"), and only the "G" lookup
        // also accepts R07.3 and R07.4. Example: 32150 with only R07.4 under "G" makes the second
        // term false, so this rule returns false and the next rule handles that case.
        return !patient.hasDiagnose("I24.9|I20.0|I20.8|I20.9|I21.40|I21.41", "V", ctx.billingQuartal)
            && !patient.hasDiagnose("I24.9|I20.0|I20.8|I20.9|I21.40|I21.41|R07.3|R07.4", "G", ctx.billingQuartal)
            && !patient.hasDiagnose("I24.9|I20.0|I20.8|I20.9|I21.40|I21.41", "A", ctx.billingQuartal);
    }

    /**
     * Covers the case the previous rule leaves out: 32150 billed with R07.3 or R07.4 under "G" but
     * no I-code under any of the three markers.
     */
    @Rule(name = "Troponin - Test (32150) mit Diagnose (R07.3,R07.4) ohne entsprechend abgerechnete Diagnose (I24.9,I20.0,I20.8,I20.9,I21.40,I21.41)", 
          action = ActionType.UEBERPRUEFEN, 
          gnr = "32150")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkTroponinWithDiagnosis(RuleContext ctx, Patient patient) {
        // Same early exit as in checkTroponinWithoutDiagnosis, so a patient without 32150 never
        // reaches the diagnosis lookups.
        if (!patient.hasLeistung("32150", ctx.billingQuartal)) return false;
        
        // The first three terms repeat the I-code lookups without the R07 codes, and the last term
        // requires an R07 code under "G". A patient with R07.3 under "G" and I20.0 under "A"
        // returns false.
        return !patient.hasDiagnose("I24.9|I20.0|I20.8|I20.9|I21.40|I21.41", "V", ctx.billingQuartal)
            && !patient.hasDiagnose("I24.9|I20.0|I20.8|I20.9|I21.40|I21.41", "G", ctx.billingQuartal)
            && !patient.hasDiagnose("I24.9|I20.0|I20.8|I20.9|I21.40|I21.41", "A", ctx.billingQuartal)
            && patient.hasDiagnose("R07.3|R07.4", "G", ctx.billingQuartal);
    }

    /**
     * Quarter-wide limit of one, with no date argument because daily is not set.
     */
    @Rule(name = "Nukleinsäurenachweis von HAV (32845) höchstens einmal im Behandlungsfall abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "32845")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHavNucleicAcidLimit(RuleContext ctx, Patient patient) {
        // The strict comparison lets one billing through: a count of 1 gives false, and a second
        // 32845 in the quarter (count 2) gives true.
        return patient.getLeistungCount("32845", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Nukleinsäurenachweis von HEV (32846) höchstens einmal im Behandlungsfall abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "32846")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHevNucleicAcidLimit(RuleContext ctx, Patient patient) {
        // Same threshold as the HAV rule: true from the second 32846 in the billing quarter
        // onward.
        return patient.getLeistungCount("32846", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Nukleinsäurenachweis von HDV (32847) höchstens einmal im Behandlungsfall abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "32847")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHdvNucleicAcidLimit(RuleContext ctx, Patient patient) {
        // Same threshold again for 32847: count 2 or higher returns true.
        return patient.getLeistungCount("32847", ctx.billingQuartal) > 1;
    }

    /**
     * The rule removes the entries in its gnr list when they share a day with 01936.
     */
    @Rule(name = "Nachweis von Neisseria gonorrhoeae und/oder Chlamydien (01936) nicht neben {gnr} abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "32852|32839",
          daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkNeisseriaChlamydiaDaily(RuleContext ctx, Patient patient, Date date) {
        // Passes the whole gnr list as one pipe-separated string instead of a targetGnr argument,
        // so this method has no per-code parameter.
        return patient.hasLeistung("01936", ctx.billingQuartal, date) 
            && patient.hasLeistung("32852|32839", ctx.billingQuartal, date);
    }

    @Rule(name = "Nachweis von Neisseria gonorrhoeae und/oder Chlamydien (01936) höchstens einmal im Behandlungsfall abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "01936")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkNeisseriaLimit(RuleContext ctx, Patient patient) {
        // Same one-per-quarter threshold as the nucleic acid limits above, applied to 01936.
        return patient.getLeistungCount("01936", ctx.billingQuartal) > 1;
    }

    /**
     * Limit of two, counted across the billing quarter and the three quarters before it.
     */
    @Rule(name = "Pränatale Untersuchung fetaler DNA aus mütterlichem Blut auf das Vorliegen einer Trisomie 13, 18 oder 21 (01870) höchstens zweimal im Krankheitsfall abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "01870")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPrenatalTestLimit(RuleContext ctx, Patient patient) {
        // The first term keeps older quarters from triggering the rule alone: two 01870 in earlier
        // quarters and none now gives false. One now plus two earlier makes a count of 3, which is
        // above 2, so it gives true.
        return patient.hasLeistung("01870", ctx.billingQuartal)
            && patient.getLeistungCount("01870", ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3) > 2;
    }

    /**
     * Quarter-wide conflict without a date, unlike the daily conflicts around it.
     */
    @Rule(name = "Pränatale Untersuchung fetaler DNA aus mütterlichem Blut auf das Vorliegen einer Trisomie 13, 18 oder 21 (01870) im Behandlungsfall nicht neben {gnr} abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "11301")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPrenatalTestWith11301(RuleContext ctx, Patient patient) {
        // True when 01870 and 11301 both appear anywhere in the billing quarter, even on different
        // days.
        return patient.hasLeistung("01870", ctx.billingQuartal)
            && patient.hasLeistung("11301", ctx.billingQuartal);
    }

    /**
     * Daily conflict of 32683 with either of two codes, queried together as one pipe-separated
     * string.
     */
    @Rule(name = "Nukleinsäurenachweis von Erregern von Parasitosen bei immundefizienten Patienten (32683) nicht neben {gnr} abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "32680|32833",
          daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkParasitosisDaily(RuleContext ctx, Patient patient, Date date) {
        // Both lookups use the same date, so 32683 and 32680 on different days of the quarter
        // return false.
        return patient.hasLeistung("32683", ctx.billingQuartal, date) 
            && patient.hasLeistung("32680|32833", ctx.billingQuartal, date);
    }

    @Rule(name = "Nukleinsäurenachweis von Herpes-simplex-Virus Typ 1 und Typ 2 bei immundefizienten Patienten (32800) nicht neben 32785 abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "32785",
          daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHerpesSimplexDaily(RuleContext ctx, Patient patient, Date date) {
        // Same-day pairing of 32800 with 32785. checkHerpesSimplexDuplicateDaily below runs the
        // same lookup under the same rule name.
        return patient.hasLeistung("32800", ctx.billingQuartal, date) 
            && patient.hasLeistung("32785", ctx.billingQuartal, date);
    }

    @Rule(name = "Nukleinsäurenachweis von Varicella-Zoster-Virus bei immundefizienten Patienten (32801) nicht neben 32630 abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "32630",
          daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkVaricellaZosterDaily(RuleContext ctx, Patient patient, Date date) {
        // Same-day pairing of 32801 with 32630.
        return patient.hasLeistung("32801", ctx.billingQuartal, date) 
            && patient.hasLeistung("32630", ctx.billingQuartal, date);
    }

    @Rule(name = "Nukleinsäurenachweis von Listeria spp. bei immundefizienten Patienten (32803) nicht neben 32594 abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "32594",
          daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkListeriaDaily(RuleContext ctx, Patient patient, Date date) {
        // Same-day pairing of 32803 with 32594.
        return patient.hasLeistung("32803", ctx.billingQuartal, date) 
            && patient.hasLeistung("32594", ctx.billingQuartal, date);
    }

    @Rule(name = "Nukleinsäurenachweis von Adenoviren aus Konjunktivalabstrich (32809) nicht neben 32601 abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "32601",
          daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkAdenovirusDaily(RuleContext ctx, Patient patient, Date date) {
        // Same-day pairing of 32809 with 32601.
        return patient.hasLeistung("32809", ctx.billingQuartal, date) 
            && patient.hasLeistung("32601", ctx.billingQuartal, date);
    }

    /**
     * Limit of three per billing quarter for 32815.
     */
    @Rule(name = "Quantitative Bestimmung der Hepatitis D-Virus-RNA (32815) höchstens dreimal im Behandlungsfall abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "32815")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHdvRnaLimit(RuleContext ctx, Patient patient) {
        // Count 3 returns false; a fourth 32815 in the quarter makes the count 4 and returns true.
        return patient.getLeistungCount("32815", ctx.billingQuartal) > 3;
    }

    @Rule(name = "Quantitative Bestimmung der Hepatitis B-Virus-DNA zur Diagnostik einer HBV-Reaktivierung (32817) höchstens dreimal im Behandlungsfall abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "32817")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHbvDnaLimit(RuleContext ctx, Patient patient) {
        // Same limit of three: true from the fourth 32817 in the billing quarter.
        return patient.getLeistungCount("32817", ctx.billingQuartal) > 3;
    }

    /**
     * Daily conflict of 32817 with 01866, separate from the quarter-wide 32817 limit above.
     */
    @Rule(name = "Quantitative Bestimmung der Hepatitis B-Virus-DNA zur Diagnostik einer HBV-Reaktivierung (32817) am Behandlungstag nicht neben 01866 abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "32817",
          daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHbvDnaDaily(RuleContext ctx, Patient patient, Date date) {
        // Both codes must appear on the same date; the rule's gnr is 32817 itself, not 01866.
        return patient.hasLeistung("32817", ctx.billingQuartal, date) 
            && patient.hasLeistung("01866", ctx.billingQuartal, date);
    }

    /**
     * Once per treatment day for 32816, checked for each date because daily = true.
     */
    @Rule(name = "Nukleinsäurenachweis des beta-Coronavirus SARS-CoV-2 (32816) einmal am Behandlungstag abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "32816",
          daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkSarsCov2Daily(RuleContext ctx, Patient patient, Date date) {
        // The hasLeistung term asks whether 32816 appears on the date at all, and the count term
        // requires more than one 32816 from getLeistungCountFromDate for that date.
        return patient.hasLeistung("32816", ctx.billingQuartal, date)
            && patient.getLeistungCountFromDate("32816", ctx.billingQuartal, date) > 1;
    }

    /**
     * Quarter-wide cap of five for 32816, on top of the once-per-day rule above.
     */
    @Rule(name = "Nukleinsäurenachweis des beta-Coronavirus SARS-CoV-2 (32816) höchstens 5 Mal im Behandlungsfall abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "32816")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkSarsCov2Limit(RuleContext ctx, Patient patient) {
        // Five 32816 in the quarter return false and a sixth returns true. The hasLeistung term
        // only adds a lookup before the count.
        return patient.hasLeistung("32816", ctx.billingQuartal)
            && patient.getLeistungCount("32816", ctx.billingQuartal) > 5;
    }

    @Rule(name = "Nukleinsäurenachweis von Mycobacterium tuberculosis (32830) einmal im Behandlungsfall abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "32830")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkTuberculosisLimit(RuleContext ctx, Patient patient) {
        // True from the second 32830 in the billing quarter; with no 32830 the first term stops
        // evaluation.
        return patient.hasLeistung("32830", ctx.billingQuartal)
            && patient.getLeistungCount("32830", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Nukleinsäurenachweis von Zytomegalie-Virus (32831) nicht neben {gnr} abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "32602|32603",
          daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkCmvDaily(RuleContext ctx, Patient patient, String targetGnr, Date date) {
        // Checks 32831 against the single targetGnr passed in, not the whole gnr list, on the
        // given date.
        return patient.hasLeistung("32831", ctx.billingQuartal, date) 
            && patient.hasLeistung(targetGnr, ctx.billingQuartal, date);
    }

    @Rule(name = "Nukleinsäurenachweis von Toxoplasma (32833) nicht neben 32683 abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "32683",
          daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkToxoplasmaDaily(RuleContext ctx, Patient patient, Date date) {
        // The reverse of checkParasitosisDaily: here 32833 is the service checked and 32683 is the
        // rule's gnr.
        return patient.hasLeistung("32833", ctx.billingQuartal, date) 
            && patient.hasLeistung("32683", ctx.billingQuartal, date);
    }

    @Rule(name = "Nukleinsäurenachweis von HCV (32835) am Behandlungstag nicht neben 01867 abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "01867",
          daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHcvDaily(RuleContext ctx, Patient patient, Date date) {
        // Same-day pairing of 32835 with 01867, separate from the quarter-wide 32835 limit that
        // follows.
        return patient.hasLeistung("32835", ctx.billingQuartal, date) 
            && patient.hasLeistung("01867", ctx.billingQuartal, date);
    }

    @Rule(name = "Nukleinsäurenachweis von HCV (32835) einmal im Behandlungsfall abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "32835")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHcvLimit(RuleContext ctx, Patient patient) {
        // One 32835 per billing quarter: count 2 or more returns true.
        return patient.hasLeistung("32835", ctx.billingQuartal)
            && patient.getLeistungCount("32835", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Nukleinsäurenachweis von MRSA (32837) nicht neben {gnr} abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "30954|30956",
          daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkMrsaDaily(RuleContext ctx, Patient patient, String targetGnr, Date date) {
        // Same-day pairing of 32837 with the targetGnr passed in.
        return patient.hasLeistung("32837", ctx.billingQuartal, date) 
            && patient.hasLeistung(targetGnr, ctx.billingQuartal, date);
    }

    @Rule(name = "Nukleinsäurenachweis von Chlamydien (32839) nicht neben {gnr} abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "01816|01840|01915|32851|32852",
          daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkChlamydiaDaily(RuleContext ctx, Patient patient, String targetGnr, Date date) {
        // Same-day pairing of 32839 with the targetGnr passed in, which can be one of five listed
        // codes.
        return patient.hasLeistung("32839", ctx.billingQuartal, date) 
            && patient.hasLeistung(targetGnr, ctx.billingQuartal, date);
    }

    @Rule(name = "Nukleinsäurenachweis von Chlamydien (32839) nicht neben 01936 abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "32839",
          daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkChlamydiaWith01936Daily(RuleContext ctx, Patient patient, Date date) {
        // Here the removed code is 32839 itself, while checkNeisseriaChlamydiaDaily lists 32839 on
        // the other side of the same pairing.
        return patient.hasLeistung("32839", ctx.billingQuartal, date) 
            && patient.hasLeistung("01936", ctx.billingQuartal, date);
    }

    @Rule(name = "Nukleinsäurenachweis von Mykoplasmen (32842) am Behandlungstag nicht neben {gnr} abrechenbar", 
          action = ActionType.ENTFERNEN, 
          gnr = "32851|32852",
          daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkMycoplasmaDaily(RuleContext ctx, Patient patient, String targetGnr, Date date) {
        // Same-day pairing of 32842 with the targetGnr passed in.
        return patient.hasLeistung("32842", ctx.billingQuartal, date) 
            && patient.hasLeistung(targetGnr, ctx.billingQuartal, date);
    }

    /**
     * Receives both targetGnr and the Action, so a hit can name the specific service concerned.
     */
    @Rule(name = "Grundpauschale für Vertragsärzte für die Erbringung von Laborleistungen bzw. Probeneinsendungen ({gnr}) nur ein Mal im Arztfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "01700|01701|12220|12225|32001")
    @RuleRequirement({ Quartale.AQ })
    public static boolean checkBaseFeeRepeat(RuleContext ctx, Patient patient, String targetGnr, Action action) {
        // Quick test on the whole quarter before scanning: fewer than two entries of targetGnr can
        // never include one doctor billing it twice.
        if (patient.hasLeistung(targetGnr, ctx.billingQuartal)
                          && patient.getLeistungCount(targetGnr, ctx.billingQuartal) >= 2) {
            // Gathers every quarter service matching targetGnr, in the order getLeistungen returns
            // them; that order decides which service is marked.
            List<ScheinLeistung> leistungen = patient.getLeistungen(ctx.billingQuartal).stream()
                          .filter(LeistungPredicates.gnrIn(targetGnr)).collect(Collectors.toList());
            // mark the first service whose doctor (LANR) billed it more than once
            for (ScheinLeistung leistung : leistungen) {
                // The count is per LANR, not per patient. Example: two 01700 from two different
                // doctors pass the quarter test with count 2, but each LANR count is 1, so the
                // loop ends and the method returns false.
                if (patient.getLeistungCountByLanr(targetGnr, leistung.getLanr(), ctx.billingQuartal) > 1) {
                    // Sets the APK on the Action before returning true, so the action refers to
                    // this service. No later entries are inspected.
                    action.setAPK(new APK(leistung));
                    return true;
                }
            }
        }
        // Reached when the quarter test fails or no LANR has more than one entry; the Action is
        // then left untouched.
        return false;
    }

    /**
     * Flags 01701 for review when none of the listed base numbers appears in the quarter.
     */
    @Rule(name = "Grundpauschale für Vertragsärzte für die Erbringung von Laborleistungen (01701) ohne entsprechende Basisnummer", action = ActionType.UEBERPRUEFEN, gnr = "01701")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkBaseFeeNumberMissing(RuleContext ctx, Patient patient) {
        // The base numbers may fall on any day of the billing quarter, because neither lookup
        // takes a date.
        return patient.hasLeistung("01701", ctx.billingQuartal) && !patient.hasLeistung(
                          "01763|01767|01769|01800|01802|01812|01816|01827|01828|01833|01840",
                          ctx.billingQuartal);
    }

    @Rule(name = "Quantitative Bestimmung der Hepatitis C-Virus-RNA (32823) höchstens 3 Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "32823")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHcvRnaLimit(RuleContext ctx, Patient patient) {
        // Count 3 is allowed; a fourth 32823 in the quarter returns true.
        return patient.getLeistungCount("32823", ctx.billingQuartal) > 3;
    }

    /**
     * Quarter-wide conflict between 32824 and the targetGnr passed in, with no date argument.
     */
    @Rule(name = "Quantitative Bestimmung der HIV-RNA (32824) im Behandlungsfall nicht neben {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "32376|32378")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHivRnaWithGnr(RuleContext ctx, Patient patient, String targetGnr) {
        // Both services only need to appear somewhere in the billing quarter, not on the same day.
        return patient.hasLeistung("32824", ctx.billingQuartal) && patient.hasLeistung(targetGnr,
                          ctx.billingQuartal);
    }

    @Rule(name = "Quantitative Bestimmung der HIV-RNA (32824) nicht neben 32850 abrechenbar", action = ActionType.ENTFERNEN, gnr = "32850", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHivRnaDaily(RuleContext ctx, Patient patient, Date date) {
        // Same-day pairing of 32824 with 32850, while the previous rule covers 32376 and 32378
        // quarter-wide.
        return patient.hasLeistung("32824", ctx.billingQuartal, date) && patient.hasLeistung("32850",
                          ctx.billingQuartal, date);
    }

    @Rule(name = "Quantitative Bestimmung der HIV-RNA (32824) höchstens 3 Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "32824")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHivRnaLimit(RuleContext ctx, Patient patient) {
        // True from the fourth 32824 in the billing quarter.
        return patient.getLeistungCount("32824", ctx.billingQuartal) > 3;
    }

    @Rule(name = "Bestimmung des Hepatitis C-Virus-Genotyps (32827) einmal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "32827")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHcvGenotypeLimit(RuleContext ctx, Patient patient) {
        // True from the second 32827 in the billing quarter.
        return patient.getLeistungCount("32827", ctx.billingQuartal) > 1;
    }

    /**
     * Rule name, gnr and lookup match checkHerpesSimplexDaily exactly, so one same-day pair of
     * 32800 and 32785 satisfies both methods.
     */
    @Rule(name = "Nukleinsäurenachweis von Herpes-simplex-Virus Typ 1 und Typ 2 bei immundefizienten Patienten (32800) nicht neben 32785 abrechenbar", action = ActionType.ENTFERNEN, gnr = "32785", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHerpesSimplexDuplicateDaily(RuleContext ctx, Patient patient, Date date) {
        // The lookup is the same as in checkHerpesSimplexDaily: 32800 and 32785 on the same date.
        return patient.hasLeistung("32800", ctx.billingQuartal, date) && patient.hasLeistung(
                          "32785", ctx.billingQuartal, date);
    }

    @Rule(name = "Nukleinsäurenachweis von einem oder mehreren der nachfolgend aufgeführten Erreger sexuell übertragbarer Infektionen (32852) am Behandlungstag nicht neben {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "01816|01840|01915|01936|32703|32785|32839|32842", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkStiPathogenDaily(RuleContext ctx, Patient patient, String targetGnr,
                          Date date) {
        // Same-day pairing of 32852 with targetGnr. Since 01936, 32839 and 32842 are in this list,
        // such a pair also satisfies the 32852 pairings in rules above that start from the other
        // code.
        return patient.hasLeistung("32852", ctx.billingQuartal, date) && patient.hasLeistung(
                          targetGnr, ctx.billingQuartal, date);
    }

    @Rule(name = "Nukleinsäurenachweis von einem oder mehreren der nachfolgend aufgeführten Erreger akuter respiratorischer Infektionen (32851) am Behandlungstag nicht neben {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "32589|32592|32595|32600|32601|32604|32609|32610|32622|32625|32628|32704|32786|32787|32788|32789|32839|32842", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkRespiratoryPathogenDaily(RuleContext ctx, Patient patient,
                          String targetGnr, Date date) {
        // Same-day pairing of 32851 with targetGnr from a list of eighteen codes.
        return patient.hasLeistung("32851", ctx.billingQuartal, date) && patient.hasLeistung(
                          targetGnr, ctx.billingQuartal, date);
    }

    @Rule(name = "Nukleinsäurenachweis von einem oder mehreren der nachfolgend aufgeführten Erreger akuter gastrointestinaler Infektionen (32853) am Behandlungstag nicht neben {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "32601|32604|32609|32610|32789|32790", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkGastrointestinalPathogenDaily(RuleContext ctx, Patient patient,
                          String targetGnr, Date date) {
        // Same-day pairing of 32853 with targetGnr.
        return patient.hasLeistung("32853", ctx.billingQuartal, date) && patient.hasLeistung(
                          targetGnr, ctx.billingQuartal, date);
    }

    /**
     * Review rule for repeated 32030 where at least one entry carries no examination detail in
     * getArt.
     */
    @Rule(name = "Mehrfache Berechnung der orientierenden Untersuchung (32030) ohne Angabe der Untersuchung", action = ActionType.UEBERPRUEFEN, gnr = "32030")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkOrientierendeUntersuchung(RuleContext ctx, Patient patient) {
        // Requires two or more 32030 in the quarter and at least one of them with a null or empty
        // art. The null test comes first so isEmpty is never called on null. Example: two 32030,
        // one with art "Urin" and one with an empty art, returns true.
        return patient.getLeistungCount("32030", ctx.billingQuartal) > 1 && patient
                          .getLeistungen(ctx.billingQuartal).stream()
                          .filter(l -> "32030".equals(l.getGnr())).anyMatch(
                                            l -> l.getArt() == null || l.getArt().isEmpty());
    }
}
