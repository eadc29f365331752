/*
 * Checks one patient's billing data under the Westfalen-Lippe HzV contract Hzv.WL_EK against rules
 * on quotas, code combinations, age, sex, diagnoses and the billing doctor, each written as a
 * static boolean predicate. The two @RulePrerequisite methods decide from the KV region, the
 * insurer IK and the contract whether a patient is in scope. Each @Rule method then reads the
 * RuleContext's billing quarter, plus up to four earlier quarters where its @RuleRequirement lists
 * them, and queries the Patient's services, diagnoses, sex and age. Methods with daily = true take
 * a Date and judge a single treatment day. The methods share nothing except two constant code
 * strings, and only the two that take an Action write anything, namely an APK set on that action.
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

@Rules(RuleCategory.HZV)
public class HzvEkRules {

    /**
     * Pipe-separated IK numbers passed as one string to patient.hasIk. Only hasWestfalenLippeIk
     * reads it, so editing it changes which patients that prerequisite admits.
     */
    private static final String wlEkIkList = "100189303|100189688|100589307|100589682|100989301|100989686|101389307|101389682|101589309|101589684|101789301|101789686|102178509|103089308|103089683|103489302|103489687|104089300|104089685|105089303|105089688|105189304|105189689|106289307|106289682|106389308|106389683|106489309|106489684|106589300|106589685|106789302|106789687|107289309|107289684|107389300|107389685|107889305|107889680|108079808|108089309|108089684|108389302|108389687|109389304|109389689|109589306|109589681|109789308|109789683|107535409|107829712|107829723|107867991|107869993|107889292|108067995|108069997|108089296|108367998|108369990|108389299|109367990|109369992|109389291|109567992|109569994|109589293|109767994|109769996|109789295";
    /**
     * Visit codes that justify a travel allowance. The three travel-fee rules titled "nur in
     * Verbindung mit" pass it unchanged to hasLeistung for the treatment day. It mirrors the codes
     * in those rule titles, so the string and the titles have to change together.
     */
    private static final String visitGopList = "1410|1411|1411P|1490";

    /**
     * Context-only prerequisite: it compares the exact string Westfalen-Lippe through ctx.isKv and
     * never touches a patient, so it can be judged once per run.
     */
    @RulePrerequisite
    public static boolean isWestfalenLippe(RuleContext ctx) {
        return ctx.isKv("Westfalen-Lippe");
    }

    /**
     * Patient-level prerequisite joined with short-circuit &&. The IK test runs first, and
     * isHzvPatient and hasHzvVertrag(Hzv.WL_EK) are consulted only when it matches. All three must
     * hold, so a listed IK without a WL_EK contract is excluded.
     */
    @RulePrerequisite
    public static boolean hasWestfalenLippeIk(RuleContext ctx, Patient patient) {
        return patient.hasIk(wlEkIkList) && ctx.isHzvPatient(patient) && patient.hasHzvVertrag(Hzv.WL_EK);
    }

    //////////////////////////////////
    /////// Betreuungspauschale //////
    //////////////////////////////////

    @Rule(name = "HzV EK Besondere Betreuungspauschale (P3) (0003) nur 1 Mal im Behandlungsfall abrechenbar", gnr = "0003",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean limitBetreuungspauschaleToOnce(RuleContext ctx, Patient patient) {
        // Counts 0003 in the billing quarter. One entry is allowed, so a count of 2 returns true
        // and a count of 0 or 1 returns false.
        return patient.getLeistungCount(Hzv.WL_EK.gnr("0003"), ctx.billingQuartal) > 1;
    }

    @Rule(name = "HzV EK Besondere Betreuungspauschale (P3) (0003) benötigt einen Hausarzt-Patienten-Kontakt", gnr = "0003", hzv = Hzv.WL_EK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean betreuungRequiresPatientContact(RuleContext ctx, Patient p) {
        // Either 0000 or 0001 counts as the doctor-patient contact, and one guard covers both
        // before 0003 is looked up. For example, 0003 with 0001 gives false and 0003 alone gives
        // true.
        if (p.hasLeistung(Hzv.WL_EK.gnr("0000|0001"), ctx.billingQuartal))
            return false;
        // Only reached without a contact code. The rule then fires only if 0003 itself is billed,
        // so patients without 0003 are never reported.
        return p.hasLeistung(Hzv.WL_EK.gnr("0003"), ctx.billingQuartal);
    }

    @Rule(name = "HzV EK Besondere Betreuungspauschale (P3) (0003) nur durch den Betreuarzt abrechenbar", gnr = "0003",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean betreuungOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        // Without a 0003 entry there is nothing to judge. This guard also keeps the getLeistung
        // lookup below from running for a code the quarter does not contain.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("0003"), ctx.billingQuartal))
            return false;
        // 0004 and 0005 mark a deputy or referral case. If neither is billed in the quarter, no
        // second doctor is involved and the rule stays silent.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        // Compares the LANR on the 0003 entry with the LANR on the 0004/0005 entry, each taken
        // from getLeistung at index 1. Equal numbers mean the doctor who billed the deputy or
        // referral flat rate also billed 0003, which is the reported case. Different numbers
        // return false. Only these single entries are compared, not every entry of either code.
        return patient.getLeistung(Hzv.WL_EK.gnr("0003"), 1, ctx.billingQuartal).getLanr().equals(patient.getLeistung(Hzv.WL_EK.gnr("0004|0005"), 1, ctx.billingQuartal).getLanr());
    }
    @Rule(name = "HzV EK Besondere Betreuungspauschale (P3) (0003) ohne entsprechende gesicherte Diagnose", gnr = "0003", hzv = Hzv.WL_EK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean betreuungNoSecuredDiagnosis(RuleContext ctx, Patient p) {
        // The accepted diagnoses come from ChronicCodeSets.joinWestfalenLippeEkChronicCodes(). One
        // match in the billing quarter settles the check as false before 0003 is even looked up.
        if (p.hasDiagnose(ChronicCodeSets.joinWestfalenLippeEkChronicCodes(), true, ctx.billingQuartal))
            return false;
        // No matching chronic diagnosis was found, so any billed 0003 is sent for review rather
        // than removed, as the UEBERPRUEFEN action in the annotation shows.
        return p.hasLeistung(Hzv.WL_EK.gnr("0003"), ctx.billingQuartal);
    }

    @Rule(name = "HzV EK Besondere Betreuungspauschale (P3) (0003) abrechenbar", gnr = "0003",  hzv = Hzv.WL_EK,
            action = ActionType.NACHTRAGEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean betreuungAllowed(RuleContext ctx, Patient p) {
        // This suggestion rule never offers 0003 in a quarter with 0004 or 0005. That keeps it
        // consistent with betreuungOnlyByCareDoctor, which would otherwise flag the added code.
        if (p.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        // A 0000 in the quarter is required as the base flat rate that 0003 is suggested next to.
        if (!p.hasLeistung(Hzv.WL_EK.gnr("0000"), ctx.billingQuartal))
            return false;
        // Uses the same chronic code set and the same true argument as
        // betreuungNoSecuredDiagnosis, so a 0003 suggested here passes that review check.
        return p.hasDiagnose(ChronicCodeSets.joinWestfalenLippeEkChronicCodes(), true, ctx.billingQuartal);
    }

    ////////////////////////////////
    ////// Vertreter Pauschale /////
    ////////////////////////////////
    @Rule(name = "HzV EK Vertreterpauschale (0004) einmal im Behandlungsfall abrechenbar", gnr = "0004",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean limitVertreterpauschaleToOnce(RuleContext ctx, Patient patient) {
        // One 0004 per quarter. A second entry makes the count 2 and returns true.
        return patient.getLeistungCount(Hzv.WL_EK.gnr("0004"), ctx.billingQuartal) > 1;
    }

    @Rule(name = "HzV EK Vertreterpauschale (0004) am Behandlungstag nicht neben 0005 abrechenbar", gnr = "0005", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean vertreterNotWithZielauftrag(RuleContext ctx, Patient patient, Date day) {
        // Both codes must fall on the same day passed in. 0004 and 0005 on different days of the
        // quarter return false. The finding is reported against 0005, as set in the annotation.
        return patient.hasLeistung(Hzv.WL_EK.gnr("0004"), ctx.billingQuartal, day) && patient.hasLeistung(Hzv.WL_EK.gnr("0005"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK Vertreterpauschale (0004) benötigt einen Arzt-Patient-Kontakt", gnr = "0004",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean vertreterRequiresDoctorContact(RuleContext ctx, Patient patient) {
        // No day is passed, so a 0000 anywhere in the quarter satisfies the contact requirement,
        // even one on a different day from the 0004.
        if (patient.hasLeistung(Hzv.WL_EK.gnr("0000"), ctx.billingQuartal))
            return false;
        // Without 0000, the rule fires only when 0004 exists. Patients with neither code are never
        // flagged.
        return patient.hasLeistung(Hzv.WL_EK.gnr("0004"), ctx.billingQuartal);
    }

    ////////////////////////////////
    ////// Zielauftrag Pauschale /////
    ////////////////////////////////
    @Rule(name = "HzV EK Zielauftragspauschale (0005) nur 1 Mal im Behandlungsfall abrechenbar", gnr = "0005",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean limitZielauftragToOnce(RuleContext ctx, Patient patient) {
        // Same once-per-quarter count as for 0004, applied to 0005. Two entries give 2 > 1 and
        // return true.
        return patient.getLeistungCount(Hzv.WL_EK.gnr("0005"), ctx.billingQuartal) > 1;
    }

    @Rule(name = "HzV EK Zielauftragspauschale (0005) benötigt einen Arzt-Patient-Kontakt", gnr = "0005",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean zielauftragRequiresDoctorContact(RuleContext ctx, Patient patient) {
        // Same structure as vertreterRequiresDoctorContact, applied to 0005. A 0000 anywhere in
        // the quarter clears the finding, and only a billed 0005 can trigger it.
        if (patient.hasLeistung(Hzv.WL_EK.gnr("0000"), ctx.billingQuartal))
            return false;
        return patient.hasLeistung(Hzv.WL_EK.gnr("0005"), ctx.billingQuartal);
    }
    /////////////////////////////////////
    ////// Palliativ Betreuungspauschale /////
    ////////////////////////////////////
    @Rule(name = "HzV EK Pauschale für die hausärztliche Betreuung von Palliativpatienten (0001) nur 1 Mal im Behandlungsfall abrechenbar", gnr = "0001",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean limitPalliativToOnce(RuleContext ctx, Patient patient) {
        // Count of 0001 above 1 in the billing quarter flags the duplicate. A single entry gives 1
        // and returns false.
        return patient.getLeistungCount(Hzv.WL_EK.gnr("0001"), ctx.billingQuartal) > 1;
    }

    @Rule(name = "HzV EK Pauschale für die hausärztliche Betreuung von Palliativpatienten (0001) nicht neben 0000 abrechenbar", gnr = "0000", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativNotWithContact0000(RuleContext ctx, Patient patient, Date day) {
        // Daily conflict: 0000 and 0001 on the same day return true, and the annotation reports it
        // against 0000. The pair on separate days is not a conflict here.
        return patient.hasLeistung(Hzv.WL_EK.gnr("0000"), ctx.billingQuartal, day) && patient.hasLeistung(Hzv.WL_EK.gnr("0001"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK Pauschale für die hausärztliche Betreuung von Palliativpatienten (0001) benötigt einen Hausarzt-Patient-Kontakt", gnr = "0001",  hzv = Hzv.WL_EK,
            action = ActionType.NACHTRAGEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativRequiresHausarztContact(RuleContext ctx, Patient patient) {
        // Returns false as soon as 0000 or 0001 is billed anywhere in the billing quarter.
        if (patient.hasLeistung(Hzv.WL_EK.gnr("0000|0001"), ctx.billingQuartal))
            return false;
        // Otherwise the result is whether 0001 is billed in the quarter.
        return patient.hasLeistung(Hzv.WL_EK.gnr("0001"), ctx.billingQuartal);
    }

    @Rule(name = "HzV EK Pauschale für die hausärztliche Betreuung von Palliativpatienten (0001) nur mit entsprechender Palliativ-Diagnose abrechenbar", gnr = "0001", hzv = Hzv.WL_EK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativRequiresPalliativDiagnosis(RuleContext ctx, Patient p) {
        // Z51.5 with the "G" argument is the diagnosis this rule accepts. When it is present in
        // the billing quarter the check passes.
        if (p.hasDiagnose("Z51.5", "G", ctx.billingQuartal))
            return false;
        // Without that diagnosis, any billed 0001 is flagged for review rather than removal.
        return p.hasLeistung(Hzv.WL_EK.gnr("0001"), ctx.billingQuartal);
    }

    @Rule(name = "HzV EK Pauschale für die hausärztliche Betreuung von Palliativpatienten (0001) nur durch den Betreuarzt abrechenbar", gnr = "0001",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        // Same LANR comparison as betreuungOnlyByCareDoctor, applied to 0001. It fires only when
        // 0001 and 0004/0005 both exist in the quarter and their index-1 entries carry the same
        // LANR.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("0001"), ctx.billingQuartal))
            return false;
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        return patient.getLeistung(Hzv.WL_EK.gnr("0001"), 1, ctx.billingQuartal).getLanr().equals(patient.getLeistung(Hzv.WL_EK.gnr("0004|0005"), 1, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV EK Zuschlag für Besuche von Palliativpatienten (1490) nur durch Betreuarzt abrechenbar", gnr = "1490",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativVisitSurchargeOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        // The 1490 surcharge goes through the same three steps: it must be billed, a deputy or
        // referral code must exist, and the LANRs of the index-1 entries must be equal for a true
        // result.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("1490"), ctx.billingQuartal))
            return false;
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        return patient.getLeistung(Hzv.WL_EK.gnr("1490"), 1, ctx.billingQuartal).getLanr().equals(patient.getLeistung(Hzv.WL_EK.gnr("0004|0005"), 1, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV EK Zuschlag für Besuche von Palliativpatienten (1490) max. 10 Mal pro Quartal abrechenbar", gnr = "1490",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativVisitSurchargeMaxTenPerQuartal(RuleContext ctx, Patient patient) {
        // Quarter cap of 10. Eleven 1490 entries return true, ten do not.
        // palliativVisitSurchargePossible stops suggesting at 10, so its suggestions stay within
        // this cap.
        return patient.getLeistungCount(Hzv.WL_EK.gnr("1490"), ctx.billingQuartal) > 10;
    }

    @Rule(name = "HzV EK Zuschlag für Besuche von Palliativpatienten (1490) nur 1 Mal am Behandlungstag abrechenbar", gnr = "1490", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativVisitSurchargeOncePerDay(RuleContext ctx, Patient patient, Date day) {
        // Counts 1490 through getLeistungCountFromDate for the given day. Two entries that day
        // give 2 > 1 and return true.
        return patient.getLeistungCountFromDate(Hzv.WL_EK.gnr("1490"), ctx.billingQuartal, day) > 1;
    }

    @Rule(name = "HzV EK Zuschlag für Besuche von Palliativpatienten (1490) im Behandlungsfall nur neben 0001 abrechenbar", gnr = "1490", hzv = Hzv.WL_EK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativVisitSurchargeOnlyWithPalliativ(RuleContext ctx, Patient patient) {
        // A 0001 anywhere in the quarter allows 1490. The check is made across the quarter, not
        // per day, so 0001 and 1490 may fall on different days.
        if (patient.hasLeistung(Hzv.WL_EK.gnr("0001"), ctx.billingQuartal))
            return false;
        return patient.hasLeistung(Hzv.WL_EK.gnr("1490"), ctx.billingQuartal);
    }

    @Rule(name = "HzV EK Zuschlag für Besuche von Palliativpatienten (1490) nur neben 1410|1411P|1414 abrechenbar", gnr = "1490", hzv = Hzv.WL_EK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativVisitSurchargeOnlyWithVisitGop(RuleContext ctx, Patient patient) {
        // Accepts 1410, 1411P or 1414 anywhere in the quarter as the visit the surcharge belongs
        // to, as the rule title lists. A quarter with none of them and a billed 1490 goes to
        // review.
        if (patient.hasLeistung(Hzv.WL_EK.gnr("1410|1411P|1414"), ctx.billingQuartal))
            return false;
        return patient.hasLeistung(Hzv.WL_EK.gnr("1490"), ctx.billingQuartal);
    }

    @Rule(name = "HzV EK Zuschlag für Besuche bei Palliativpatienten (1490) möglich", gnr = "1490", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.NACHTRAGEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativVisitSurchargePossible(RuleContext ctx, Patient patient, Date day) {
        // Day-level suggestion. First it requires one of the visit codes 1411P, 1410 or 1414 on
        // this day, since the surcharge only accompanies a visit.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("1411P|1410|1414"), ctx.billingQuartal, day))
            return false;
        // No suggestion on a day with 0004 or 0005, keeping to the restriction that 1490 is only
        // for the care doctor.
        if (patient.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal, day))
            return false;
        // 1490 is already billed that day. A second one would trip
        // palliativVisitSurchargeOncePerDay, so nothing is suggested.
        if (patient.hasLeistung(Hzv.WL_EK.gnr("1490"), ctx.billingQuartal, day))
            return false;
        // The count runs across the quarter. Nine existing entries still allow a suggestion that
        // brings the total to 10; at 10 the cap from palliativVisitSurchargeMaxTenPerQuartal is
        // reached and the method returns false.
        if (patient.getLeistungCount(Hzv.WL_EK.gnr("1490"), ctx.billingQuartal) >= 10)
            return false;
        // Finally requires the Z51.5 diagnosis in the billing quarter, the same test
        // palliativRequiresPalliativDiagnosis uses, so a suggested 1490 passes that review.
        return patient.hasDiagnose("Z51.5", "G", ctx.billingQuartal);
    }

    ////////////////////////////////
    ////// LUTS Screening /////
    ////////////////////////////////
    @Rule(name = "HzV EK LUTS Diabetes Früherkennungsuntersuchung (00030) nur 1 Mal im Kalenderjahr abrechenbar", gnr = "00030",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean diabetesScreeningOncePerYear(RuleContext ctx, Patient patient) {
        // Only a 00030 billed in the current quarter is judged. Earlier entries in the year alone
        // never make this rule fire.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("00030"), ctx.billingQuartal))
            return false;
        // Counts 00030 over the quarter range from Quartal.getBisJahresanfang, matching the
        // BIS_JAHRESANFANG requirement. A total above 1, such as two entries in that range,
        // returns true.
        return (patient.getLeistungCount(Hzv.WL_EK.gnr("00030"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1);
    }

    @Rule(name = "HzV EK LUTS Diabetes Früherkennungsuntersuchung (00030) nicht neben 00031 abrechenbar", gnr = "00030", hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean diabetesScreeningNotWithFollowUp00031(RuleContext ctx, Patient patient) {
        // Screening and follow-up in the same quarter conflict, on any day.
        // followUpLutsNotWithScreening00030 checks the same pair and reports it under 00031, so
        // either code can be flagged.
        return patient.hasLeistung(Hzv.WL_EK.gnr("00030"), ctx.billingQuartal) && patient.hasLeistung(Hzv.WL_EK.gnr("00031"), ctx.billingQuartal);
    }

    @Rule(name = "HzV EK LUTS Diabetes Früherkennungsuntersuchung (00030) ohne gesicherte Diabetesdiagnose nicht abrechenbar", gnr = "00030", hzv = Hzv.WL_EK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean diabetesScreeningRequiresDiabetesDiagnosis(RuleContext ctx, Patient p) {
        // A diabetes diagnosis from E10 to E14, found through hasDiagnoseBeginntMit with "G" in
        // the billing quarter, clears the check. Without one, a billed 00030 is flagged for
        // review.
        if (p.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14", "G", ctx.billingQuartal))
            return false;
        return p.hasLeistung(Hzv.WL_EK.gnr("00030"), ctx.billingQuartal);
    }

    @Rule(name = "HzV EK LUTS Diabetes Früherkennungsuntersuchung (00030) mit bisher bekannter Diagnose E1*.4-, N31.1 und N31.2* nicht abrechenbar", gnr = "00030", hzv = Hzv.WL_EK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean diabetesScreeningExcludedByKnownDiagnosis(RuleContext ctx, Patient p) {
        // Looks back over five quarters: the billing quarter plus quartalMinus1 to quartalMinus4,
        // matching the five Quartale in the annotation. Any listed diagnosis in that window next
        // to a current 00030 returns true. Here hasDiagnose receives a list of quarters instead of
        // a single one.
        return p.hasLeistung(Hzv.WL_EK.gnr("00030"), ctx.billingQuartal) && p.hasDiagnose("E10.4|E11.4|E12.4|E13.4|E14.4|N31.1|N31.2", "G", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4));
    }

    @Rule(name = "HzV EK LUTS Diabetes Früherkennungsuntersuchung (00030) nur vom Betreuarzt abrechenbar", gnr = "00030",  hzv = Hzv.WL_EK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean diabetesScreeningOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        // LANR comparison for 00030, with the same guards as betreuungOnlyByCareDoctor. The
        // annotation sends a match to review rather than removal.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("00030"), ctx.billingQuartal))
            return false;
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        return patient.getLeistung(Hzv.WL_EK.gnr("00030"), 1, ctx.billingQuartal).getLanr().equals(patient.getLeistung(Hzv.WL_EK.gnr("0004|0005"), 1, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV EK LUTS Nachsorgekontrolle bei positivem Befund (00031) nur 1 Mal im Behandlungsfall abrechenbar", gnr = "00031",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean followUpLutsOnce(RuleContext ctx, Patient patient) {
        // One 00031 per quarter. The separate cap of two across four quarters is enforced by
        // followUpLutsMaxTwoWithinFourQuartals.
        return patient.getLeistungCount(Hzv.WL_EK.gnr("00031"), ctx.billingQuartal) > 1;
    }

    @Rule(name = "HzV EK LUTS Nachsorgekontrolle bei positivem Befund (00031) max. 2 Mal innerhalb der 4 Quartale nach Durchführung der Früherkennungsuntersuchung LUTS", gnr = "00031", hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean followUpLutsMaxTwoWithinFourQuartals(RuleContext ctx, Patient patient) {
        // Fires only when 00031 is billed now and the total over the billing quarter and
        // quartalMinus1 to quartalMinus3 exceeds 2. For example, one entry in each of
        // quartalMinus2, quartalMinus1 and the billing quarter gives 3 and returns true.
        return patient.hasLeistung(Hzv.WL_EK.gnr("00031"), ctx.billingQuartal) && patient.getLeistungCount(Hzv.WL_EK.gnr("00031"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 2;
    }

    @Rule(name = "HzV EK LUTS Nachsorgekontrolle bei positivem Befund (00031) im Behandlungsfall nicht neben 00030 abrechenbar", gnr = "00031",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean followUpLutsNotWithScreening00030(RuleContext ctx, Patient patient) {
        // Same condition as diabetesScreeningNotWithFollowUp00031, reported here under 00031.
        return patient.hasLeistung(Hzv.WL_EK.gnr("00030"), ctx.billingQuartal) && patient.hasLeistung(Hzv.WL_EK.gnr("00031"), ctx.billingQuartal);
    }

    @Rule(name = "HzV EK LUTS Nachsorgekontrolle bei positivem Befund (00031) nur vom Betreuarzt abrechenbar", gnr = "00031", hzv = Hzv.WL_EK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean followUpLutsOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        // LANR comparison for 00031. It fires only when 00031 and 0004/0005 are both billed and
        // their index-1 entries carry the same LANR, and it sends the case to review.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("00031"), ctx.billingQuartal))
            return false;
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        return patient.getLeistung(Hzv.WL_EK.gnr("00031"), 1, ctx.billingQuartal).getLanr().equals(patient.getLeistung(Hzv.WL_EK.gnr("0004|0005"), 1, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV EK LUTS Nachsorgekontrolle bei positivem Befund (00031) ohne entsprechende Diagnose nicht abrechenbar", gnr = "00031", hzv = Hzv.WL_EK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean followUpLutsRequiresDiagnosis(RuleContext ctx, Patient p) {
        // Accepts the .4 and .7 subcodes of E10 to E14 plus N31.1 and N31.2 in the billing
        // quarter. This list is wider than the exclusion list in
        // diabetesScreeningExcludedByKnownDiagnosis, which has no .7 codes.
        if (p.hasDiagnose("E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7|N31.1|N31.2", "G", ctx.billingQuartal))
            return false;
        return p.hasLeistung(Hzv.WL_EK.gnr("00031"), ctx.billingQuartal);
    }

    @Rule(name = "HzV EK LUTS Nachsorgekontrolle bei positivem Befund (00031) bis zu 2 Mal innerhalb der 4 Quartale nach Früherkennungsuntersuchung (00030) möglich", gnr = "00031", hzv = Hzv.WL_EK,
            action = ActionType.POTENTIAL)
    @RuleRequirement(Quartale.AQ)
    public static boolean followUpLutsPossibleWithinFourQuartals(RuleContext ctx, Patient p) {
        // No suggestion in a quarter that already has the screening 00030, because the two may not
        // be billed in the same quarter.
        if (p.hasLeistung(Hzv.WL_EK.gnr("00030"), ctx.billingQuartal))
            return false;
        // No suggestion when 00031 is already billed, since only one is allowed per quarter.
        if (p.hasLeistung(Hzv.WL_EK.gnr("00031"), ctx.billingQuartal))
            return false;
        // Quarters with 0004 or 0005 are skipped, as in the other suggestion rules, because the
        // follow-up is reserved for the care doctor.
        if (p.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        // A 0000 in the quarter is required as the contact the follow-up attaches to.
        if (!p.hasLeistung(Hzv.WL_EK.gnr("0000"), ctx.billingQuartal))
            return false;
        // Looks only at the three preceding quarters: there must be a 00030 in one of them and
        // fewer than two 00031 there. For example, 00030 in quartalMinus3 and one 00031 in
        // quartalMinus1 give a count of 1 < 2, so true. Two earlier follow-ups give false.
        return (p.hasLeistung(Hzv.WL_EK.gnr("00030"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) && p.getLeistungCount(Hzv.WL_EK.gnr("00031"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) < 2);
    }

    ///////////////////////////////
    ///// Diabetic Neuro //////////
    ///////////////////////////////
    @Rule(name = "HzV EK Früherkennungsuntersuchung Diabetische Neuropathie (00032) nur 1 Mal im Kalenderjahr abrechenbar", gnr = "00032",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean neuropathyScreeningOncePerYear(RuleContext ctx, Patient patient) {
        // Same pattern as diabetesScreeningOncePerYear, for 00032. The current quarter must hold
        // it, and the getBisJahresanfang range must hold more than one.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("00032"), ctx.billingQuartal))
            return false;
        return (patient.getLeistungCount(Hzv.WL_EK.gnr("00032"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1);
    }

    @Rule(name = "HzV EK Früherkennungsuntersuchung Diabetische Neuropathie (00032) im Behandlungsfall nicht neben 00033 abrechenbar", gnr = "00032",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean neuropathyScreeningNotWithFollowUp00033(RuleContext ctx, Patient patient) {
        // 00032 and 00033 in the same quarter conflict regardless of day or doctor. The finding is
        // reported against 00032.
        return patient.hasLeistung(Hzv.WL_EK.gnr("00033"), ctx.billingQuartal) && patient.hasLeistung(Hzv.WL_EK.gnr("00032"), ctx.billingQuartal);
    }

    @Rule(name = "HzV EK Früherkennungsuntersuchung Diabetische Neuropathie (00032) ist nur durch den Betreuarzt abrechenbar", gnr = "00032",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean neuropathyScreeningOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        // The 00032 case of the LANR comparison. Unlike the 00030 variant, a match here is marked
        // for removal.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("00032"), ctx.billingQuartal))
            return false;
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        return patient.getLeistung(Hzv.WL_EK.gnr("00032"), 1, ctx.billingQuartal).getLanr().equals(patient.getLeistung(Hzv.WL_EK.gnr("0004|0005"), 1, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV EK Früherkennungsuntersuchung Diabetische Neuropathie (00032) ohne gesicherte Diabetesdiagnose nicht abrechenbar", gnr = "00032", hzv = Hzv.WL_EK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean neuropathyScreeningRequiresDiabetesDiagnosis(RuleContext ctx, Patient p) {
        // Same E10 to E14 diabetes check as for 00030. Without it, a billed 00032 goes to review.
        if (p.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14", "G", ctx.billingQuartal))
            return false;
        return p.hasLeistung(Hzv.WL_EK.gnr("00032"), ctx.billingQuartal);
    }

    @Rule(name = "HzV EK Früherkennungsuntersuchung Diabetische Neuropathie (00032) mit bisher bekannter Diagnose E1*.4-, G59.0, G63.2 und G99.0- nicht abrechenbar", gnr = "00032", hzv = Hzv.WL_EK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean neuropathyScreeningExcludedByKnownDiagnosis(RuleContext ctx, Patient p) {
        // Five-quarter look-back as in diabetesScreeningExcludedByKnownDiagnosis, with G59.0,
        // G63.2 and G99.0 in place of N31.1 and N31.2.
        return p.hasLeistung(Hzv.WL_EK.gnr("00032"), ctx.billingQuartal) && p.hasDiagnose("E10.4|E11.4|E12.4|E13.4|E14.4|G59.0|G63.2|G99.0", "G", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4));
    }

    ///////////////////////////////
    ///// Diabetic Neuro Follow up //////////
    ///////////////////////////////
    @Rule(name = "HzV EK Diabetische Neuropathie-Nachsorgekontrolle bei positivem Befund (00033) nur 1 Mal im Behandlungsfall abrechenbar", gnr = "00033",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean neuropathyFollowUpOnce(RuleContext ctx, Patient patient) {
        // Once per quarter for 00033. Two entries return true.
        return patient.getLeistungCount(Hzv.WL_EK.gnr("00033"), ctx.billingQuartal) > 1;
    }

    @Rule(name = "HzV EK Diabetische Neuropathie-Nachsorgekontrolle bei positivem Befund (00033) ist nur durch den Betreuarzt abrechenbar", gnr = "00033",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean neuropathyFollowUpOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        // LANR comparison for 00033. Without 00033, or without a deputy or referral code in the
        // quarter, it returns false early.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("00033"), ctx.billingQuartal))
            return false;
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        return patient.getLeistung(Hzv.WL_EK.gnr("00033"), 1, ctx.billingQuartal).getLanr().equals(patient.getLeistung(Hzv.WL_EK.gnr("0004|0005"), 1, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV EK Diabetische Neuropathie-Nachsorgekontrolle bei positivem Befund (00033) max. 2 Mal innerhalb der 4 Quartale nach Durchführung der Früherkennungsuntersuchung \"Diabetische Neuropathie\" 00032 abrechenbar", gnr = "00033",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ,Quartale.VVVVQ})
    public static boolean neuropathyFollowUpMaxTwoWithinFourQuartals(RuleContext ctx, Patient patient) {
        // A four-quarter total of 00033 above 2 flags the entry, but only when one is billed in
        // the current quarter. For example, 0 + 1 + 1 + 1 = 3 across quartalMinus3 to the billing
        // quarter returns true.
        return patient.hasLeistung(Hzv.WL_EK.gnr("00033"), ctx.billingQuartal) && patient.getLeistungCount(Hzv.WL_EK.gnr("00033"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 2;
    }

    @Rule(name = "HzV EK Diabetische Neuropathie-Nachsorgekontrolle bei positivem Befund (00033) bis zu 2 Mal innerhalb der 4 Quartale nach Früherkennungsuntersuchung \"Diabetische Neuropathie\" 00032 möglich", gnr = "00033", hzv = Hzv.WL_EK,
            action = ActionType.POTENTIAL)
    @RuleRequirement(Quartale.AQ)
    public static boolean neuropathyFollowUpPossible(RuleContext ctx, Patient p) {
        // Same sequence as followUpLutsPossibleWithinFourQuartals with 00032 and 00033. It
        // excludes the current quarter when either code is present, skips deputy quarters and
        // requires a 0000.
        if (p.hasLeistung(Hzv.WL_EK.gnr("00032"), ctx.billingQuartal))
            return false;
        if (p.hasLeistung(Hzv.WL_EK.gnr("00033"), ctx.billingQuartal))
            return false;
        if (p.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        if (!p.hasLeistung(Hzv.WL_EK.gnr("0000"), ctx.billingQuartal))
            return false;
        // The prior screening must lie in quartalMinus1 to quartalMinus3, with fewer than two
        // 00033 there. For example, 00032 in quartalMinus1 and no earlier follow-ups give 0 < 2
        // and a suggestion.
        return (p.hasLeistung(Hzv.WL_EK.gnr("00032"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) && p.getLeistungCount(Hzv.WL_EK.gnr("00033"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) < 2);
    }

    @Rule(name = "HzV EK Diabetische Neuropathie-Nachsorgekontrolle bei positivem Befund (00033) ohne entsprechende gesicherte Diagnose nicht abrechenbar", gnr = "00033", hzv = Hzv.WL_EK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean neuropathyFollowUpRequiresDiagnosis(RuleContext ctx, Patient p) {
        // Uses hasDiagnoseBeginntMit, whereas followUpLutsRequiresDiagnosis uses hasDiagnose. The
        // list combines G59.0, G63.2 and G99.0 with the .4 and .7 subcodes of E10 to E14.
        if (p.hasDiagnoseBeginntMit("G59.0|G63.2|G99.0|E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7", "G", ctx.billingQuartal))
            return false;
        return p.hasLeistung(Hzv.WL_EK.gnr("00033"), ctx.billingQuartal);
    }

    ////////////////////////
    //// pAVK Screening ////
    ////////////////////////

    @Rule(name = "HzV EK pAVK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie (00034) nur 1 Mal im Kalenderjahr abrechenbar", gnr = "00034",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean pavkScreeningOncePerYear(RuleContext ctx, Patient patient) {
        // Same yearly pattern for 00034: it is judged only when 00034 is in the current quarter,
        // and more than one in the getBisJahresanfang range returns true.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("00034"), ctx.billingQuartal))
            return false;
        return (patient.getLeistungCount(Hzv.WL_EK.gnr("00034"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1);
    }

    @Rule(name = "HzV EK pAVK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie (00034) im Behandlungsfall nicht neben 00035 abrechenbar", gnr = "00034",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean pavkScreeningNotWithFollowUp00035(RuleContext ctx, Patient patient) {
        // 00034 and 00035 in the same quarter conflict, and the finding is reported against 00034.
        return patient.hasLeistung(Hzv.WL_EK.gnr("00034"), ctx.billingQuartal) && patient.hasLeistung(Hzv.WL_EK.gnr("00035"), ctx.billingQuartal);
    }

    @Rule(name = "HzV EK pAVK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie (00034) ist nur durch den Betreuarzt abrechenbar", gnr = "00034",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean pavkScreeningOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        // LANR comparison for 00034, marked for removal on a match.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("00034"), ctx.billingQuartal))
            return false;
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        return patient.getLeistung(Hzv.WL_EK.gnr("00034"), 1, ctx.billingQuartal).getLanr().equals(patient.getLeistung(Hzv.WL_EK.gnr("0004|0005"), 1, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV EK pAVK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie (00034) nur für Patienten über 65 abrechenbar", gnr = "00034",  hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean pavkScreeningOnlyForOver65(RuleContext ctx, Patient patient, Date day) {
        // Days without 00034 are skipped, so age is only read for a day that actually carries the
        // screening.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("00034"), ctx.billingQuartal, day))
            return false;
        // Age is taken on that treatment day. A patient aged 64 returns true, while one aged 65
        // passes.
        return patient.getAlterAnTag(day) < 65;
    }

    @Rule(name = "HzV EK pAVK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie (00034) nur mit gesicherter Diabetes- oder Hypertoniediagnose abrechenbar", gnr = "00034", hzv = Hzv.WL_EK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean pavkScreeningRequiresDiabetesOrHypertension(RuleContext ctx, Patient p) {
        // Diabetes E10 to E14 or hypertension I10 to I15 in the billing quarter satisfy the check.
        // Otherwise a billed 00034 is sent for review.
        if (p.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14|I10|I11|I12|I13|I14|I15", "G", ctx.billingQuartal))
            return false;
        return p.hasLeistung(Hzv.WL_EK.gnr("00034"), ctx.billingQuartal);
    }

    //////////////////////////
    //// pAVK Nachsorge //////
    //////////////////////////

    @Rule(name = "HzV EK pAVK Nachsorgekontrolle bei positiven Befund (00035) nur 1 Mal im Behandlungsfall abrechenbar", gnr = "00035",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean pavkFollowUpOncePerCase(RuleContext ctx, Patient patient) {
        // One 00035 per quarter. Two entries give 2 > 1.
        return patient.getLeistungCount(Hzv.WL_EK.gnr("00035"), ctx.billingQuartal) > 1;
    }

    @Rule(name = "HzV EK pAVK Nachsorgekontrolle bei positiven Befund (00035) max. 2 Mal innerhalb der 4 Quartale nach Durchführung der Früherkennungsuntersuchung pAVK 00034 abrechenbar", gnr = "00033",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ})
    public static boolean pavkFollowUpMaxTwoWithinFourQuartals(RuleContext ctx, Patient patient) {
        // A total of 00035 above 2 over the billing quarter and quartalMinus1 to quartalMinus3,
        // judged only when one is billed now. The annotation lists four quarters, matching what
        // the body reads.
        return patient.hasLeistung(Hzv.WL_EK.gnr("00035"), ctx.billingQuartal) && patient.getLeistungCount(Hzv.WL_EK.gnr("00035"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 2;
    }

    @Rule(name = "HzV EK pAVK Nachsorgekontrolle bei positiven Befund (00035) bis zu 2 Mal innerhalb der 4 Quartale nach Durchführung der Früherkennungsuntersuchung pAVK 00034 möglich", gnr = "00035", hzv = Hzv.WL_EK,
            action = ActionType.POTENTIAL)
    @RuleRequirement(Quartale.AQ)
    public static boolean pavkFollowUpPossible(RuleContext ctx, Patient p) {
        // The first four guards match the other follow-up suggestions: no 00034 or 00035 this
        // quarter, no 0004/0005, and a 0000 present.
        if (p.hasLeistung(Hzv.WL_EK.gnr("00034"), ctx.billingQuartal))
            return false;
        if (p.hasLeistung(Hzv.WL_EK.gnr("00035"), ctx.billingQuartal))
            return false;
        if (p.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        if (!p.hasLeistung(Hzv.WL_EK.gnr("0000"), ctx.billingQuartal))
            return false;
        // Needs a 00034 in one of the three prior quarters and fewer than two 00035 there. Unlike
        // the LUTS and neuropathy versions, passing this look-back is not enough on its own.
        if ((p.hasLeistung(Hzv.WL_EK.gnr("00034"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) && (p.getLeistungCount(Hzv.WL_EK.gnr("00035"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) < 2)))
            return p.hasDiagnose("I70.2|E10.5|E11.5|E12.5|E13.5|E14.5|E10.7|E11.7|E12.7|E13.7|E14.7", "G", ctx.billingQuartal);
        // Reached when no 00034 lies in the three prior quarters, or when two or more 00035 are
        // already billed there.
        return false;
    }

    @Rule(name = "HzV EK pAVK Nachsorgekontrolle bei positiven Befund (00035) ist nur durch den Betreuarzt abrechenbar", gnr = "00035",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean pavkFollowUpOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        // LANR comparison for 00035. Equal LANRs on the index-1 entries of 00035 and 0004/0005
        // return true.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("00035"), ctx.billingQuartal))
            return false;
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        return patient.getLeistung(Hzv.WL_EK.gnr("00035"), 1, ctx.billingQuartal).getLanr().equals(patient.getLeistung(Hzv.WL_EK.gnr("0004|0005"), 1, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV EK pAVK Nachsorgekontrolle bei positivem Befund (00035) ohne entsprechende gesicherte Diagnose nicht abrechenbar", gnr = "00035", hzv = Hzv.WL_EK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean pavkFollowUpRequiresDiagnosis(RuleContext ctx, Patient p) {
        // I70.2 and the .5 and .7 subcodes of E10 to E14 in the billing quarter satisfy the check.
        // Without them, a billed 00035 goes to review.
        if (p.hasDiagnose("I70.2|E10.5|E11.5|E12.5|E13.5|E14.5|E10.7|E11.7|E12.7|E13.7|E14.7", "G", ctx.billingQuartal))
            return false;
        return p.hasLeistung(Hzv.WL_EK.gnr("00035"), ctx.billingQuartal);
    }

    ////////////////////////////////
    ////// Chronic Kidney Early Detection /////
    ////////////////////////////////
    @Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie -chron. Nierenkrankheit (00036) nur 1 Mal im Kalenderjahr abrechenbar", gnr = "00036",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean renalScreeningOncePerYear(RuleContext ctx, Patient patient) {
        // Yearly limit for 00036, following diabetesScreeningOncePerYear. Two entries in the
        // getBisJahresanfang range return true while one is billed now.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("00036"), ctx.billingQuartal))
            return false;
        return (patient.getLeistungCount(Hzv.WL_EK.gnr("00036"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1);
    }

    @Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie -chron. Nierenkrankheit (00036) im Behandlungsfall nicht neben 00037 abrechenbar", gnr = "00036",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean renalScreeningNotWithFollowUp00037(RuleContext ctx, Patient patient) {
        // 00036 and 00037 in the same quarter conflict, and the finding is reported against 00036.
        return patient.hasLeistung(Hzv.WL_EK.gnr("00036"), ctx.billingQuartal) && patient.hasLeistung(Hzv.WL_EK.gnr("00037"), ctx.billingQuartal);
    }

    @Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie -chron. Nierenkrankheit (00036) ist nur durch den Betreuerarzt abrechenbar", gnr = "00036",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean renalScreeningOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        // LANR comparison for 00036, marked for removal on a match.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("00036"), ctx.billingQuartal))
            return false;
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        return patient.getLeistung(Hzv.WL_EK.gnr("00036"), 1, ctx.billingQuartal).getLanr().equals(patient.getLeistung(Hzv.WL_EK.gnr("0004|0005"), 1, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie chron. Nierenkrankheit (00036) nur mit gesicherter Diabetes oder Hypertoniediagnose abrechenbar", gnr = "00036", hzv = Hzv.WL_EK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ,Quartale.VVVVQ})
    public static boolean renalScreeningRequiresDiabetesOrHypertension(RuleContext ctx, Patient p) {
        // Unlike the single-quarter diabetes checks for 00030 and 00032, this one accepts a
        // diagnosis from any of five quarters. Hypertension here is only I10, narrower than the
        // I10 to I15 accepted for 00034.
        if (p.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14|I10", "G", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4)))
            return false;
        return p.hasLeistung(Hzv.WL_EK.gnr("00036"), ctx.billingQuartal);
    }

    @Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie chron. Nierenkrankheit (00036) ohne bisher bekannte Diagnose N18.,N18.8-,N19, I12.0-,I13.1-,I13.2-,Z49.-,Z99.2 abrechenbar", gnr = "00036", hzv = Hzv.WL_EK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ,Quartale.VVVVQ})
    public static boolean renalScreeningExcludedByKnownDiagnosis(RuleContext ctx, Patient p) {
        // Returns true when 00036 is billed now and any code from the list appears through
        // hasDiagnoseBeginntMit within the billing quarter and the four before it.
        return p.hasLeistung(Hzv.WL_EK.gnr("00036"), ctx.billingQuartal) && p.hasDiagnoseBeginntMit("N18|N18.8|N19|I12.0|I13.1|I13.2|Z49|Z99.2", "G", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4));
    }

    ////////////////////////////////////////
    ////// Chronic Kidney Early Detection Follow up /////
    ////////////////////////////////////////
    @Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie -Nachsorgekontrolle bei positivem Befund (00037) 1 Mal im Behandlungsfall abrechenbar", gnr = "00037", hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean renalFollowUpOnce(RuleContext ctx, Patient patient) {
        // One 00037 per quarter. A second entry returns true.
        return patient.getLeistungCount(Hzv.WL_EK.gnr("00037"), ctx.billingQuartal) > 1;
    }

    @Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie -Nachsorgekontrolle bei positivem Befund (00037) max. 2 Mal innerhalb der 4 Quartale nach Durchführung der Früherkennungsuntersuchung \"Chronische Nierenkrankheit\" 00036 abrechenbar", gnr = "00037", hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ})
    public static boolean renalFollowUpMaxTwoWithinFourQuartals(RuleContext ctx, Patient patient) {
        // A four-quarter total of 00037 above 2 flags it, judged only when 00037 is in the current
        // quarter. For example, two earlier follow-ups plus one now give 3.
        return patient.hasLeistung(Hzv.WL_EK.gnr("00037"), ctx.billingQuartal) && patient.getLeistungCount(Hzv.WL_EK.gnr("00037"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 2;
    }

    @Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie -Nachsorgekontrolle bei positivem Befund (00037) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung-chron. Nierenkrankheit (00036) möglich", gnr = "00037", hzv = Hzv.WL_EK,
            action = ActionType.POTENTIAL)
    @RuleRequirement(Quartale.AQ)
    public static boolean renalFollowUpPossible(RuleContext ctx, Patient p) {
        // Same guard sequence as the other follow-up suggestions. No 00036 or 00037 may be billed
        // this quarter, no 0004/0005 may be present, and a 0000 is required.
        if (p.hasLeistung(Hzv.WL_EK.gnr("00036"), ctx.billingQuartal))
            return false;
        if (p.hasLeistung(Hzv.WL_EK.gnr("00037"), ctx.billingQuartal))
            return false;
        if (p.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        if (!p.hasLeistung(Hzv.WL_EK.gnr("0000"), ctx.billingQuartal))
            return false;
        // Needs a 00036 in quartalMinus1 to quartalMinus3 and fewer than two 00037 there. Unlike
        // pavkFollowUpPossible, no diagnosis is checked before suggesting.
        return (p.hasLeistung(Hzv.WL_EK.gnr("00036"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) && p.getLeistungCount(Hzv.WL_EK.gnr("00037"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) < 2);
    }

    @Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie -Nachsorgekontrolle bei positivem Befund (00037) ist nur durch den Betreuerarzt abrechenbar", gnr = "00037", hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean renalFollowUpOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        // LANR comparison for 00037, following the same guards as the other care-doctor rules.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("00037"), ctx.billingQuartal))
            return false;
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        return patient.getLeistung(Hzv.WL_EK.gnr("00037"), 1, ctx.billingQuartal).getLanr().equals(patient.getLeistung(Hzv.WL_EK.gnr("0004|0005"), 1, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV EK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie Nachsorge (00037) ohne entsprechende gesicherte Diagnose", gnr = "00037", hzv = Hzv.WL_EK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean renalFollowUpRequiresDiagnosis(RuleContext ctx, Patient p) {
        // The accepted list is the one the rule checks with hasDiagnose in the billing quarter. It
        // includes E10.2 to E14.2, the .7 subcodes, and the renal and dialysis codes named for
        // 00036.
        if (p.hasDiagnose("E10.2|E11.2|E12.2|E13.2|E14.2|E10.7|E11.7|E12.7|E13.7|E14.7|I12.0|I13.1|I13.2|N18|N18.8|N19|Z49|Z99.2", "G", ctx.billingQuartal))
            return false;
        return p.hasLeistung(Hzv.WL_EK.gnr("00037"), ctx.billingQuartal);
    }

    ////////////////////////////////////////
    ////// Shared Decision Making Module  //////
    ////////////////////////////////////////
    @Rule(name = "HzV EK Modul „Shared-Decision-Making“-Einsatz eines digitalen Moduls (00038) 1 Mal im Behandlungsfall abrechenbar", gnr = "00038", hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean sdmModuleOncePerCase(RuleContext ctx, Patient patient) {
        // One 00038 per quarter. Two entries return true.
        return patient.getLeistungCount(Hzv.WL_EK.gnr("00038"), ctx.billingQuartal) > 1;
    }

    @Rule(name = "HzV EK Modul „Shared-Decision-Making“-Einsatz eines digitalen Moduls (00038) max. 2 Mal im Kalenderjahr abrechenbar", gnr = "00038", hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean sdmModuleMaxTwoPerYear(RuleContext ctx, Patient patient) {
        // Judged only when 00038 is billed in the current quarter, so a year with earlier entries
        // but none now is never flagged.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("00038"), ctx.billingQuartal))
            return false;
        // The limit here is two per range, not one. Three entries in the getBisJahresanfang range
        // return true and two do not.
        return patient.getLeistungCount(Hzv.WL_EK.gnr("00038"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 2;
    }

    @Rule(name = "HzV EK Modul „Shared-Decision-Making“-Einsatz eines digitalen Moduls (00038) ist nur durch den Betreuarzt abrechenbar", gnr = "00037", hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean sdmModuleOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        // LANR comparison for 00038. When no 0004/0005 is billed, it returns false before any LANR
        // is read.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("00038"), ctx.billingQuartal))
            return false;
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        return patient.getLeistung(Hzv.WL_EK.gnr("00038"), 1, ctx.billingQuartal).getLanr().equals(patient.getLeistung(Hzv.WL_EK.gnr("0004|0005"), 1, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV EK Modul „Shared-Decision-Making“-Einsatz eines digitalen Moduls (00038) im Behandlungsfall nicht neben 00039 abrechenbar", gnr = "00038", hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean sdmModuleNotWithFollowUp00039(RuleContext ctx, Patient patient) {
        // 00038 and 00039 in the same quarter conflict, reported against 00038.
        return patient.hasLeistung(Hzv.WL_EK.gnr("00038"), ctx.billingQuartal) && patient.hasLeistung(Hzv.WL_EK.gnr("00039"), ctx.billingQuartal);
    }

    //////////////////////////////////////
    ///// Shared Decision Making followup ////
    /////////////////////////////////////
    @Rule(name = "HzV EK Modul „Shared-Decision-Making“-Nachsorgekontrolle (00039) nur im Folgequartal nach Einsatz eines digitalen Moduls 00038 abrechenbar", gnr = "00039", hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean sdmFollowUpOnlyInFollowQuartal(RuleContext ctx, Patient patient) {
        // A 00038 in quartalMinus1 makes 00039 legitimate, which is why the annotation adds VQ.
        // Only the immediately preceding quarter counts, so a 00038 two quarters back does not
        // help.
        if (patient.hasLeistung(Hzv.WL_EK.gnr("00038"), ctx.quartalMinus1))
            return false;
        // Otherwise any 00039 in the billing quarter is flagged for removal.
        return patient.hasLeistung(Hzv.WL_EK.gnr("00039"), ctx.billingQuartal);
    }

    @Rule(name = "HzV EK Modul „Shared-Decision-Making“-Nachsorgekontrolle (00039) 1 Mal im Folgequartal nach Einsatz eines digitalen Moduls 00038 abrechenbar", gnr = "00039", hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean sdmFollowUpOncePerCase(RuleContext ctx, Patient patient) {
        // One 00039 per quarter. Two entries give 2 > 1.
        return patient.getLeistungCount(Hzv.WL_EK.gnr("00039"), ctx.billingQuartal) > 1;
    }

    @Rule(name = "HzV EK Modul „Shared-Decision-Making“-Nachsorgekontrolle (00039) ist nur durch den Betreuarzt abrechenbar", gnr = "00039",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean sdmFollowUpOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        // LANR comparison for 00039, marked for removal on a match.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("00039"), ctx.billingQuartal))
            return false;
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        return patient.getLeistung(Hzv.WL_EK.gnr("00039"), 1, ctx.billingQuartal).getLanr().equals(patient.getLeistung(Hzv.WL_EK.gnr("0004|0005"), 1, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV EK Modul „Shared-Decision-Making“-Nachsorgekontrolle (00039) benötigt einen Arzt-Patient-Kontakt", gnr = "00039",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean sdmFollowUpRequiresDoctorContact(RuleContext ctx, Patient patient) {
        // A 0000 anywhere in the billing quarter counts as the contact for 00039.
        if (patient.hasLeistung(Hzv.WL_EK.gnr("0000"), ctx.billingQuartal))
            return false;
        // Only a billed 00039 can trigger the finding once no contact was found.
        return patient.hasLeistung(Hzv.WL_EK.gnr("00039"), ctx.billingQuartal);
    }

    @Rule(name = "HzV EK Modul „Shared-Decision-Making“-Nachsorgekontrolle (00039) ohne entsprechende gesicherte Diagnose nicht abrechenbar", gnr = "00039", hzv = Hzv.WL_EK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean sdmFollowUpRequiresDiagnosis(RuleContext ctx, Patient p) {
        // The listed F32 and F33 subcodes in the billing quarter satisfy the check. Otherwise a
        // billed 00039 goes to review.
        if (p.hasDiagnose("F32.0|F32.1|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4", "G", ctx.billingQuartal))
            return false;
        return p.hasLeistung(Hzv.WL_EK.gnr("00039"), ctx.billingQuartal);
    }

    ////////////////////////////////////////
    /// Unforeseen Care Visit I ///////////
    ////////////////////////////////////////
    @Rule(name = "HzV EK Unvorhergesehene Inanspruchnahme I nur in Ausnahmefällen am Behandlungstag mehrfach abrechenbar", gnr = "01100", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitIMultipleAllowed(RuleContext ctx, Patient patient, Date day) {
        // Counts the three 01100 variants together for the day, so 01100 plus 01100B on one day
        // already gives 2 and triggers a review.
        return patient.getLeistungCountFromDate(Hzv.WL_EK.gnr("01100|01100B|01100C"), ctx.billingQuartal, day) > 1;
    }

    @Rule(name = "HzV EK Unvorhergesehene Inanspruchnahme I am Behandlungstag nicht neben 0005 abrechenbar", gnr = "0005", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitINotWithZielauftrag(RuleContext ctx, Patient patient, Date day) {
        // Any 01100 variant and 0005 on the same day conflict. The finding is reported against
        // 0005, per the annotation.
        return patient.hasLeistung(Hzv.WL_EK.gnr("01100|01100B|01100C"), ctx.billingQuartal, day) && patient.hasLeistung(Hzv.WL_EK.gnr("0005"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK Unvorhergesehene Inanspruchnahme I (2. am gleichen Tag) (01100B) nur neben 01100 abrechenbar", gnr = "01100B", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitISecondOnlyWithFirst(RuleContext ctx, Patient patient, Date day) {
        // 01100B on a day presupposes a first 01100 on that same day. With 01100 present the check
        // passes.
        if (patient.hasLeistung(Hzv.WL_EK.gnr("01100"), ctx.billingQuartal, day))
            return false;
        // Without it, a lone 01100B that day is sent for review.
        return patient.hasLeistung(Hzv.WL_EK.gnr("01100B"), ctx.billingQuartal, day);
    }
    @Rule(name = "HzV EK Unvorhergesehene Inanspruchnahme I (2. am gleichen Tag) in 01100B umsetzen", gnr = "01101", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitISecondConvert(RuleContext ctx, Patient patient, Date day) {
        // Fires only at exactly 2 for that day. One entry or three entries both return false.
        return patient.getLeistungCountFromDate(Hzv.WL_EK.gnr("01101"), ctx.billingQuartal, day) == 2;
    }

    @Rule(name = "HzV EK Unvorhergesehene Inanspruchnahme I (3. am gleichen Tag) in 01100C umsetzen", gnr = "01100|01100B", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitIThirdConvert(RuleContext ctx, Patient patient, Date day) {
        // Counts the two listed codes together for the day and fires only at exactly 3. For
        // example, two plus one gives 3 and true, while four gives false.
        return patient.getLeistungCountFromDate(Hzv.WL_EK.gnr("01101|01101B"), ctx.billingQuartal, day) == 3;
    }

    @Rule(name = "HzV EK Unvorhergesehene Inanspruchnahme I (3. am gleichen Tag) (01100C) nur neben 01100B abrechenbar", gnr = "01100C", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitIThirdOnlyWithSecond(RuleContext ctx, Patient patient, Date day) {
        // 01100C presupposes an 01100B on the same day. If it is present, the check passes.
        if (patient.hasLeistung(Hzv.WL_EK.gnr("01100B"), ctx.billingQuartal, day))
            return false;
        // Otherwise an 01100C on that day is sent for review.
        return patient.hasLeistung(Hzv.WL_EK.gnr("01100C"), ctx.billingQuartal, day);
    }
    ////////////////////////////////////////
    /// Unforeseen Care Visit II ///////////
    ////////////////////////////////////////
    @Rule(name = "HzV EK Unvorhergesehene Inanspruchnahme II in Ausnahmefällen am Behandlungstag mehrfach abrechenbar", gnr = "01101|01101B|01101C", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitIIMultipleAllowed(RuleContext ctx, Patient patient, Date day) {
        // All three 01101 variants are counted together for the day. Any total above 1 triggers a
        // review, because several on one day are only allowed in exceptional cases.
        return patient.getLeistungCountFromDate(Hzv.WL_EK.gnr("01101|01101B|01101C"), ctx.billingQuartal, day) > 1;
    }

    @Rule(name = "HzV EK Unvorhergesehene Inanspruchnahme II am Behandlungstag nicht neben 0005 abrechenbar", gnr = "0005", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitIINotWithZielauftrag(RuleContext ctx, Patient patient, Date day) {
        // 0005 and any 01101 variant on the same day conflict, checked per day and reported
        // against 0005.
        return patient.hasLeistung(Hzv.WL_EK.gnr("0005"), ctx.billingQuartal, day) && patient.hasLeistung(Hzv.WL_EK.gnr("01101|01101B|01101C"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK Unvorhergesehene Inanspruchnahme II (2. am gleichen Tag) (01101B) nur neben 01101 abrechenbar", gnr = "01101B", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitISecondOnlyWithFirst02(RuleContext ctx, Patient patient, Date day) {
        // 01101B needs a plain 01101 on the same day. Its presence ends the check as false.
        if (patient.hasLeistung(Hzv.WL_EK.gnr("01101"), ctx.billingQuartal, day))
            return false;
        // Without 01101, a billed 01101B on that day is sent for review.
        return patient.hasLeistung(Hzv.WL_EK.gnr("01101B"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK Unvorhergesehene Inanspruchnahme II (3. am gleichen Tag) (01101C) nur neben 01101B abrechenbar", gnr = "01101C", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitIIIThirdOnlyWithSecond02(RuleContext ctx, Patient patient, Date day) {
        // 01101C needs 01101B on the same day. With it present the check passes.
        if (patient.hasLeistung(Hzv.WL_EK.gnr("01101B"), ctx.billingQuartal, day))
            return false;
        // Otherwise an 01101C on that day is sent for review.
        return patient.hasLeistung(Hzv.WL_EK.gnr("01101C"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK Unvorhergesehene Inanspruchnahme II (2. am gleichen Tag) in 01101B umsetzen", gnr = "01101", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitIISecondConvert(RuleContext ctx, Patient patient, Date day) {
        // Exactly two 01101 on one day suggest recoding the second as 01101B. Three entries give
        // false.
        return patient.getLeistungCountFromDate(Hzv.WL_EK.gnr("01101"), ctx.billingQuartal, day) == 2;
    }

    @Rule(name = "HzV EK Unvorhergesehene Inanspruchnahme II (3. am gleichen Tag) in 01101C umsetzen", gnr = "01101|01101B", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitIIThirdConvert(RuleContext ctx, Patient patient, Date day) {
        // Exactly three entries of 01101 or 01101B on the day together suggest recoding the third
        // as 01101C. For example, 2 + 1 = 3 gives true.
        return patient.getLeistungCountFromDate(Hzv.WL_EK.gnr("01101|01101B"), ctx.billingQuartal, day) == 3;
    }
    ////////////////////////////////////////
    //// Health Check //////////////////////
    ////////////////////////////////////////
    @Rule(name = "HzV EK Gesundheitsuntersuchung (01732) 1 Mal in 2 Kalenderjahren abrechenbar", gnr = "01732", hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean healthCheckOncePerTwoYears(RuleContext ctx, Patient patient) {
        // Fires when 01732 is billed now and also appears in the Quartal.getBisVorjahr range, the
        // look-back named by BIS_VORJAHR. One earlier entry in that range is enough.
        return patient.hasLeistung(Hzv.WL_EK.gnr("01732"), ctx.billingQuartal) && patient.hasLeistung(Hzv.WL_EK.gnr("01732"), Quartal.getBisVorjahr(ctx.billingQuartal));
    }

    @Rule(name = "HzV EK Gesundheitsuntersuchung (01732) alle 2 Kalenderjahren möglich", gnr = "01732", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.POTENTIAL)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean healthCheckEveryTwoYearsPossible(RuleContext ctx, Patient patient, Date day) {
        // The contract-specific code and the plain 01732 are both searched over the same range, so
        // a health check billed either way blocks the suggestion.
        if (patient.hasLeistung(Hzv.WL_EK.gnr("01732"), Quartal.getBisVorjahr(ctx.billingQuartal)))
            return false;
        if (patient.hasLeistung("01732", Quartal.getBisVorjahr(ctx.billingQuartal)))
            return false;
        // The suggestion is tied to a treatment day carrying 0000, so it is offered per contact
        // day.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("0000"), ctx.billingQuartal, day))
            return false;
        // Age above 34 on that day, so 35 qualifies and 34 does not, consistent with
        // healthCheckMinAge35.
        return patient.getAlterAnTag(day) > 34;
    }

    @Rule(name = "HzV EK Gesundheitsuntersuchung (01732) für Versicherte ab dem vollendeten 35. Lebensjahr abrechenbar", gnr = "01732", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean healthCheckMinAge35(RuleContext ctx, Patient patient, Date ruleDate) {
        // Only days that carry 01732 are aged, so patients under 35 without the code are never
        // reported.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("01732"), ctx.billingQuartal, ruleDate))
            return false;
        // Age below 35 on the treatment day returns true. For example, a patient aged 34 is
        // flagged and one aged 35 is not.
        return patient.getAlterAnTag(ruleDate) < 35;
    }

    @Rule(name = "HzV EK Gesundheitsuntersuchung (01732) am Behandlungstag neben 0005 nur in Ausnahmefällen abrechenbar", gnr = "0005", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean healthCheckNotWithZielauftrag(RuleContext ctx, Patient patient, Date day) {
        // 01732 and 0005 on the same day go to review rather than removal, as the title allows
        // exceptions.
        return patient.hasLeistung(Hzv.WL_EK.gnr("01732"), ctx.billingQuartal, day) && patient.hasLeistung(Hzv.WL_EK.gnr("0005"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK Gesundheitsuntersuchung (01732) nur in Ausnahmefällen durch den Vertreterarzt abrechenbar", gnr = "01732", hzv = Hzv.WL_EK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean healthCheckOnlyByDeputy(RuleContext ctx, Patient patient) {
        // Unlike the LANR-comparing rules, this fires for any quarter holding both 01732 and
        // 0004/0005, whoever billed them.
        return patient.hasLeistung(Hzv.WL_EK.gnr("01732"), ctx.billingQuartal) && patient.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal);
    }

    ////////////////////////////////////////
    //// Men Cancer Screening ////////////
    ////////////////////////////////////////

    @Rule(name = "HzV EK Krebsfrüherkennungsuntersuchung Männer (01731) einmal im Kalenderjahr abrechenbar", gnr = "01731", hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ})
    public static boolean menCancerScreeningOncePerYear(RuleContext ctx, Patient patient) {
        // Counts 01731 over the billing quarter and the three before it, a rolling four-quarter
        // window rather than the getBisJahresanfang range used by the suggestion rule below. Two
        // entries return true.
        return patient.hasLeistung(Hzv.WL_EK.gnr("01731"), ctx.billingQuartal) && patient.getLeistungCount(Hzv.WL_EK.gnr("01731"), Arrays.asList(ctx.billingQuartal,ctx.quartalMinus1,ctx.quartalMinus2,ctx.quartalMinus3)) > 1;
    }

    @Rule(name = "HzV EK Krebsfrüherkennungsuntersuchung Männer (01731) für Versicherte ab 45 Lebensjahr abrechenbar", gnr = "01731", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean menCancerScreeningMinAge45(RuleContext ctx, Patient patient, Date ruleDate) {
        // Only a day carrying 01731 is aged, using that day for getAlterAnTag.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("01731"), ctx.billingQuartal, ruleDate))
            return false;
        // The threshold is below 44. Age 43 on the day returns true, and 44 returns false.
        return patient.getAlterAnTag(ruleDate) < 44;
    }

    @Rule(name = "HzV EK Krebsfrüherkennungsuntersuchung Männer (01731) am Behandlungstag nicht neben 0005 abrechenbar", gnr = "0005", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean menCancerScreeningNotWithZielauftrag(RuleContext ctx, Patient patient, Date day) {
        // 01731 and 0005 on the same day conflict, reported against 0005.
        return patient.hasLeistung(Hzv.WL_EK.gnr("01731"), ctx.billingQuartal, day) && patient.hasLeistung(Hzv.WL_EK.gnr("0005"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK Krebsfrüherkennungsuntersuchung Männer (01731) am Behandlungstag nicht neben 0004 abrechenbar", gnr = "0004", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean menCancerScreeningNotWithVertreter(RuleContext ctx, Patient patient, Date day) {
        // 01731 and 0004 on the same day conflict, reported against 0004.
        return patient.hasLeistung(Hzv.WL_EK.gnr("01731"), ctx.billingQuartal, day) && patient.hasLeistung(Hzv.WL_EK.gnr("0004"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK Krebsfrüherkennungsuntersuchung Männer (01731) für die männlichen Versicherten abrechenbar", gnr = "01731", hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean menCancerScreeningOnlyForMen(RuleContext ctx, Patient patient) {
        // The literal-first equals means a null sex value returns false rather than throwing. The
        // method continues only for sex "W".
        if(!"W".equals(patient.getGeschlecht()))
            return false;
        // With sex "W", a billed 01731 in the quarter returns true.
        return patient.hasLeistung(Hzv.WL_EK.gnr("01731"), ctx.billingQuartal);
    }

    @Rule(name = "HzV EK Krebsfrüherkennungsuntersuchung Männer (01731) 1 Mal im Kalenderjahr möglich", gnr = "01731", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.POTENTIAL)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean menCancerScreeningPossibleOncePerYear(RuleContext ctx, Patient patient, Date day) {
        // Any contract-specific 01731 in the getBisJahresanfang range blocks the yearly
        // suggestion.
        if (patient.hasLeistung(Hzv.WL_EK.gnr("01731"), Quartal.getBisJahresanfang(ctx.billingQuartal)))
            return false;
        // The plain 01731 is checked as well, so a screening billed outside the contract code also
        // counts.
        if (patient.hasLeistung("01731", Quartal.getBisJahresanfang(ctx.billingQuartal)))
            return false;
        // Only sex "M" continues. A null or any other value stops here because of the
        // literal-first equals.
        if (!"M".equals(patient.getGeschlecht()))
            return false;
        // Requires a 0000 on this treatment day, which ties the suggestion to a contact day.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("0000"), ctx.billingQuartal, day))
            return false;
        // The deputy check here is made per day, whereas most other suggestion rules check
        // 0004/0005 across the whole quarter.
        if (patient.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal, day))
            return false;
        // Age above 44 on that day, so 45 qualifies and 44 does not.
        return patient.getAlterAnTag(day) > 44;
    }

    ////////////////////////////////////////
    //// Extended Office Hours Consult  ////
    ////////////////////////////////////////
    @Rule(name = "HzV EK verlängerte Sprechzeit (0010) max. 2 Mal im Behandlungsfall abrechenbar", gnr = "0010", hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean extendedConsultationMaxTwo(RuleContext ctx, Patient patient) {
        // Up to two 0010 per quarter. Three entries return true.
        return patient.getLeistungCount(Hzv.WL_EK.gnr("0010"), ctx.billingQuartal) > 2;
    }

    @Rule(name = "HzV EK verlängerte Sprechzeit (0010) nur durch Betreuarzt abrechenbar", gnr = "0010",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean extendedConsultationOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        // LANR comparison for 0010, marked for removal when the index-1 entries share a LANR.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("0010"), ctx.billingQuartal))
            return false;
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        return patient.getLeistung(Hzv.WL_EK.gnr("0010"), 1, ctx.billingQuartal).getLanr().equals(patient.getLeistung(Hzv.WL_EK.gnr("0004|0005"), 1, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV EK verlängerte Sprechzeit (0010) am Behandlungstag nicht neben 35100 abrechenbar", gnr = "0010", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean extendedConsultationNotWith35100(RuleContext ctx, Patient patient, Date day) {
        // 0010 and 35100 on the same day conflict, reported against 0010.
        return patient.hasLeistung(Hzv.WL_EK.gnr("0010"), ctx.billingQuartal, day) && patient.hasLeistung(Hzv.WL_EK.gnr("35100"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK verlängerte Sprechzeit (0010) am Behandlungstag nicht neben 35110 abrechenbar", gnr = "0010", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean extendedConsultationNotWith35110(RuleContext ctx, Patient patient, Date day) {
        // Same daily conflict as above, with 35110.
        return patient.hasLeistung(Hzv.WL_EK.gnr("0010"), ctx.billingQuartal, day) && patient.hasLeistung(Hzv.WL_EK.gnr("35110"), ctx.billingQuartal, day);
    }

    ////////////////////////////////////////
    //// Transition management call   //////
    ////////////////////////////////////////

    @Rule(name = "HzV EK Überleitungsmanagement (telefonisch) (2305) nur durch Betreuungsarzt abrechenbar", gnr = "2305", hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean transitionPhoneOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        // Fires whenever 2305 and 0004/0005 both appear in the quarter. No LANR is compared,
        // unlike the other care-doctor rules.
        return patient.hasLeistung(Hzv.WL_EK.gnr("2305"), ctx.billingQuartal) && patient.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal);
    }

    @Rule(name = "HzV EK Überleitungsmanagement (persönlich) (2304) nur durch Betreuungsarzt abrechenbar", gnr = "2304", hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean transitionInPersonOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        // Same quarter-wide pairing for the in-person code 2304, without a LANR comparison.
        return patient.hasLeistung(Hzv.WL_EK.gnr("2304"), ctx.billingQuartal) && patient.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal);
    }

    //////////////////////////////
    ///// Postoperative Care ////
    //////////////////////////////
    @Rule(name = "HzV EK Postoperative hausärztliche Betreuung (2005) nur 1 Mal am Behandlungstag abrechenbar", gnr = "2005", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean postoperativeCareOncePerDay(RuleContext ctx, Patient patient, Date day) {
        // Two 2005 entries on one day return true. Separate days are not limited here.
        return patient.getLeistungCountFromDate(Hzv.WL_EK.gnr("2005"), ctx.billingQuartal, day) > 1;
    }

    ////////////////////////////////////////
    ///// Wound care  //////////////////////
    ////////////////////////////////////////
    @Rule(name = "HzV EK Versorgung chronischer Wunden (02310) nur 1 Mal im Behandlungsfall abrechenbar", gnr = "02310", hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean chronicWoundCareOncePerCase(RuleContext ctx, Patient patient) {
        // One 02310 per quarter. A second entry returns true.
        return patient.getLeistungCount(Hzv.WL_EK.gnr("02310"), ctx.billingQuartal) > 1;
    }

    @Rule(name = "HzV EK Behandlung diabetischer Fuß links (02311_L) max. 1 Mal am Behandlungstag abrechenbar", gnr = "02311_L", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean diabeticFootLeftOncePerDay(RuleContext ctx, Patient patient, Date day) {
        // Left and right are separate codes, so one 02311_L and one 02311_R on the same day pass
        // both rules. Only a repeat of the same side fires.
        return patient.getLeistungCountFromDate(Hzv.WL_EK.gnr("02311_L"), ctx.billingQuartal, day) > 1;
    }

    @Rule(name = "HzV EK Behandlung diabetischer Fuß rechts (02311_R) max. 1 Mal am Behandlungstag abrechenbar", gnr = "02311_R", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean diabeticFootRightOncePerDay(RuleContext ctx, Patient patient, Date day) {
        // Right-side counterpart of the rule above. Two 02311_R on one day return true.
        return patient.getLeistungCountFromDate(Hzv.WL_EK.gnr("02311_R"), ctx.billingQuartal, day) > 1;
    }

    @Rule(name = "HzV EK Behandlung chron. venöser Ulcera cruris links (02312_L) max. 1 Mal am Behandlungstag abrechenbar", gnr = "02312_L", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean venousUlcerLeftOncePerDay(RuleContext ctx, Patient patient, Date day) {
        // Daily limit for 02312_L, counted independently of 02312_R.
        return patient.getLeistungCountFromDate(Hzv.WL_EK.gnr("02312_L"), ctx.billingQuartal, day) > 1;
    }

    @Rule(name = "HzV EK Behandlung chron. venöser Ulcera cruris rechts (02312_R) max. 1 Mal am Behandlungstag abrechenbar", gnr = "02312_R", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean venousUlcerRightOncePerDay(RuleContext ctx, Patient patient, Date day) {
        // Daily limit for 02312_R. Two entries that day give 2 > 1.
        return patient.getLeistungCountFromDate(Hzv.WL_EK.gnr("02312_R"), ctx.billingQuartal, day) > 1;
    }

    //////////////////////////////
    ///// Geriatric screeening ///
    //////////////////////////////
    @Rule(name = "HzV EK Hausärztlich-geriatrisches Basisassessment (03240) nur 1 Mal im Behandlungsfall abrechenbar", gnr = "03240", hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricAssessmentOncePerCase(RuleContext ctx, Patient patient) {
        // One 03240 per quarter. Two entries return true.
        return patient.getLeistungCount(Hzv.WL_EK.gnr("03240"), ctx.billingQuartal) > 1;
    }

    @Rule(name = "HzV EK Hausärztlich-geriatrisches Basisassessment (03240) nur für Versicherte ab 61. Lebensjahr abrechenbar", gnr = "03240", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricAssessmentMinAge61(RuleContext ctx, Patient patient, Date day) {
        // Only a day with 03240 is aged, using that day.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("03240"), ctx.billingQuartal, day))
            return false;
        // Below 60 returns true. Age 59 is flagged and age 60 passes.
        return patient.getAlterAnTag(day) < 60;
    }

    @Rule(name = "HzV EK Hausärztlich-geriatrisches Basisassessment (03240) nur durch Betreuarzt abrechenbar", gnr = "03240",  hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricAssessmentOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        // LANR comparison for 03240, with the usual early returns when either code is absent.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("03240"), ctx.billingQuartal))
            return false;
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        return patient.getLeistung(Hzv.WL_EK.gnr("03240"), 1, ctx.billingQuartal).getLanr().equals(patient.getLeistung(Hzv.WL_EK.gnr("0004|0005"), 1, ctx.billingQuartal).getLanr());
    }

    ////////////////////////////////////////
    //// Unplanned urgent consult   ////////
    ////////////////////////////////////////

    @Rule(name = "HzV EK ungeplanter eiliger Besuch (1411) max. 3 Mal im Behandlungsfall abrechenbar", gnr = "1411", hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unplannedUrgentVisitMaxThree(RuleContext ctx, Patient p) {
        // A Z51.5 diagnosis in the billing quarter exempts the patient from the 1411 cap entirely.
        if (p.hasDiagnose("Z51.5", "G", ctx.billingQuartal))
            return false;
        // Without the exemption, four 1411 entries give 4 > 3 and return true, while three are
        // allowed.
        return p.hasLeistung(Hzv.WL_EK.gnr("1411"), ctx.billingQuartal) && p.getLeistungCount(Hzv.WL_EK.gnr("1411"), ctx.billingQuartal) > 3;
    }

    @Rule(name = "HzV EK ungeplanter eiliger Besuch (1411|1411P) am Behandlungstag nicht neben 0005 abrechenbar", gnr = "0005", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unplannedUrgentVisitNotWith0005(RuleContext ctx, Patient patient, Date day) {
        // Either 1411 or 1411P together with 0005 on the same day returns true, reported against
        // 0005.
        return patient.hasLeistung(Hzv.WL_EK.gnr("1411|1411P"), ctx.billingQuartal, day) && patient.hasLeistung(Hzv.WL_EK.gnr("0005"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK ungeplanter eiliger Besuch (1411) am Behandlungstag nicht zu Zeiten des Notfalldienstes abrechenbar", gnr = "1411", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unplannedUrgentVisitNotDuringEmergencyService(RuleContext ctx, Patient patient, Date day) {
        // 1411 on a day that also holds any of the listed codes goes to review. The title ties
        // those codes to emergency-service hours.
        return patient.hasLeistung(Hzv.WL_EK.gnr("1411"), ctx.billingQuartal, day) && patient.hasLeistung(Hzv.WL_EK.gnr("01205|01207|01210|01212|01214|01216|01218"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK ungeplanter eiliger Besuch (1411|1411P) max. 1 Mal am Behandlungstag abrechenbar", gnr = "1411|1411P", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unplannedUrgentVisitOncePerDay(RuleContext ctx, Patient patient, Date day) {
        // 1411 and 1411P are counted together per day, so one of each on the same day already
        // gives 2.
        return patient.getLeistungCountFromDate(Hzv.WL_EK.gnr("1411|1411P"), ctx.billingQuartal, day) > 1;
    }

    @Rule(name = "HzV EK ungeplanter eiliger Besuch (1411) bei Palliativpatienten in 1411P umsetzen", gnr = "1411", hzv = Hzv.WL_EK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unplannedUrgentVisitConvertToPalliativ(RuleContext ctx, Patient p) {
        // A 1411 in a quarter with Z51.5 is sent for review with the hint to recode it as 1411P.
        return p.hasLeistung(Hzv.WL_EK.gnr("1411"), ctx.billingQuartal) && p.hasDiagnose("Z51.5", "G", ctx.billingQuartal);
    }

    ////////////////////////////////////////
    //// Home Visit ////////////
    ////////////////////////////////////////

    @Rule(name = "HzV EK Besuch (1410) am Behandlungstag nicht neben 1413|1414|1417 abrechenbar", gnr = "1413|1414|1417", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean homeVisitNotWithJoinedVisit(RuleContext ctx, Patient patient, Date day) {
        // 1410 on the same day as 1413, 1414 or 1417 returns true, reported against those codes.
        return patient.hasLeistung(Hzv.WL_EK.gnr("1410"), ctx.billingQuartal, day) && patient.hasLeistung(Hzv.WL_EK.gnr("1413|1414|1417"), ctx.billingQuartal, day);
    }

    ////////////////////////////////////////
    //// Joined Visit ///////////////////
    ////////////////////////////////////////
    @Rule(name = "HzV EK Mitbesuch (1413) max. 1 Mal am Behandlungstag abrechenbar", gnr = "1413", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean joinedVisitOncePerDay(RuleContext ctx, Patient patient, Date day) {
        // Two 1413 on one day return true.
        return patient.getLeistungCountFromDate(Hzv.WL_EK.gnr("1413"), ctx.billingQuartal, day) > 1;
    }

    @Rule(name = "HzV EK Mitbesuch (1413) am Behandlungstag nicht neben Wegepauschale 4401 abrechenbar", gnr = "4401", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean joinedVisitNotWithWegepauschale4401(RuleContext ctx, Patient patient, Date day) {
        // 1413 and 4401 on the same day conflict. Unlike the 4402 and 4403 variants, this one
        // reports against 4401.
        return patient.hasLeistung(Hzv.WL_EK.gnr("1413"), ctx.billingQuartal, day) && patient.hasLeistung(Hzv.WL_EK.gnr("4401"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK Mitbesuch (1413) am Behandlungstag nicht neben Wegepauschale 4402 abrechenbar", gnr = "1413", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean joinedVisitNotWithWegepauschale4402(RuleContext ctx, Patient patient, Date day) {
        // Same daily conflict with 4402, reported against 1413.
        return patient.hasLeistung(Hzv.WL_EK.gnr("1413"), ctx.billingQuartal, day) && patient.hasLeistung(Hzv.WL_EK.gnr("4402"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK Mitbesuch (1413) am Behandlungstag nicht neben Wegepauschale 4403 abrechenbar", gnr = "1413", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean joinedVisitNotWithWegepauschale4403(RuleContext ctx, Patient patient, Date day) {
        // Same daily conflict with 4403, reported against 1413.
        return patient.hasLeistung(Hzv.WL_EK.gnr("1413"), ctx.billingQuartal, day) && patient.hasLeistung(Hzv.WL_EK.gnr("4403"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK Mitbesuch (1413) am Behandlungstag nicht neben 1417 abrechenbar", gnr = "1413", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean joinedVisitNotWithVerah1417(RuleContext ctx, Patient patient, Date day) {
        // 1413 and 1417 on the same day return true.
        return patient.hasLeistung(Hzv.WL_EK.gnr("1413"), ctx.billingQuartal, day) && patient.hasLeistung(Hzv.WL_EK.gnr("1417"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK Mitbesuch (1413) ist nur durch den Betreuarzt abrechenbar", gnr = "1413", hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean joinedVisitOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        // LANR comparison for 1413. It returns false early when 1413 or 0004/0005 is missing in
        // the quarter.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("1413"), ctx.billingQuartal))
            return false;
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        return patient.getLeistung(Hzv.WL_EK.gnr("1413"), 1, ctx.billingQuartal).getLanr().equals(patient.getLeistung(Hzv.WL_EK.gnr("0004|0005"), 1, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV EK Mitbesuch (1413) am Behandlungstag nicht neben Haus-, oder Heimbesuch 1410|1414 abrechenbar", gnr = "1413", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean joinedVisitNotWithHomeVisit(RuleContext ctx, Patient patient, Date day) {
        // 1413 on a day with 1410 or 1414 returns true. homeVisitNotWithJoinedVisit covers the
        // same pairing from the 1410 side.
        return patient.hasLeistung(Hzv.WL_EK.gnr("1413"), ctx.billingQuartal, day) && patient.hasLeistung(Hzv.WL_EK.gnr("1410|1414"), ctx.billingQuartal, day);
    }

    //////////////////////
    /// Nursing home visit ///
    /////////////////////
    @Rule(name = "HzV EK Heimbesuch (1414) max. 4 Mal im Behandlungsfall abrechenbar", gnr = "1414", hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean nursingHomeVisitMaxFour(RuleContext ctx, Patient patient) {
        // Up to four 1414 per quarter. Five entries return true.
        return patient.getLeistungCount(Hzv.WL_EK.gnr("1414"), ctx.billingQuartal) > 4;
    }

    @Rule(name = "HzV EK Heimbesuch (1414) nur 1 Mal am Behandlungstag abrechenbar", gnr = "1414", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean nursingHomeVisitOncePerDay(RuleContext ctx, Patient patient, Date day) {
        // Two 1414 on one day return true.
        return patient.getLeistungCountFromDate(Hzv.WL_EK.gnr("1414"), ctx.billingQuartal, day) > 1;
    }

    @Rule(name = "HzV EK Heimbesuch (1414) am Behandlungstag nicht neben Wegepauschale 4401 abrechenbar", gnr = "4401", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean nursingHomeVisitNotWithWegepauschale4401(RuleContext ctx, Patient patient, Date day) {
        // 1414 and 4401 on the same day conflict, reported against 4401.
        return patient.hasLeistung(Hzv.WL_EK.gnr("1414"), ctx.billingQuartal, day) && patient.hasLeistung(Hzv.WL_EK.gnr("4401"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK Heimbesuch (1414) am Behandlungstag nicht neben Wegepauschale 4402 abrechenbar", gnr = "4402", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean nursingHomeVisitNotWithWegepauschale4402(RuleContext ctx, Patient patient, Date day) {
        // Same daily conflict with 4402, reported against 4402.
        return patient.hasLeistung(Hzv.WL_EK.gnr("1414"), ctx.billingQuartal, day) && patient.hasLeistung(Hzv.WL_EK.gnr("4402"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK Heimbesuch (1414) am Behandlungstag nicht neben Wegepauschale 4403 abrechenbar", gnr = "4403", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean nursingHomeVisitNotWithWegepauschale4403(RuleContext ctx, Patient patient, Date day) {
        // Same daily conflict with 4403, reported against 4403.
        return patient.hasLeistung(Hzv.WL_EK.gnr("1414"), ctx.billingQuartal, day) && patient.hasLeistung(Hzv.WL_EK.gnr("4403"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK Heimbesuch (1414) am Behandlungstag nicht neben Besuch (1410) abrechenbar", gnr = "1414", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean nursingHomeVisitNotWithHomeVisit(RuleContext ctx, Patient patient, Date day) {
        // 1414 and 1410 on the same day conflict, reported against 1414.
        return patient.hasLeistung(Hzv.WL_EK.gnr("1414"), ctx.billingQuartal, day) && patient.hasLeistung(Hzv.WL_EK.gnr("1410"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK Besuch durch VERAH (1417) nur durch Betreuarzt abrechenbar", gnr = "1417", hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean verahVisitOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        // LANR comparison for 1417. It fires only when the index-1 entries of 1417 and 0004/0005
        // share a LANR.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("1417"), ctx.billingQuartal))
            return false;
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        return patient.getLeistung(Hzv.WL_EK.gnr("1417"), 1, ctx.billingQuartal).getLanr().equals(patient.getLeistung(Hzv.WL_EK.gnr("0004|0005"), 1, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV EK Besuch durch VERAH bei Palliativpatienten (1417) im Behandlungsfall nur neben 0001 abrechenbar", gnr = "1417", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean verahPalliativVisitOnlyWithPalliativ(RuleContext ctx, Patient p, Date day) {
        // A 0001 anywhere in the quarter is enough for the palliative context.
        if (p.hasLeistung(Hzv.WL_EK.gnr("0001"), ctx.billingQuartal))
            return false;
        // Only the 1417 test is limited to the given day. A quarter without 0001 reports each day
        // that carries 1417.
        return p.hasLeistung(Hzv.WL_EK.gnr("1417"), ctx.billingQuartal, day);
    }

    //////////////////
    ///// Ultrasound /////
    //////////////////
    @Rule(name = "HzV EK abdominelle Sonografie (33042) max. 2 Mal im Behandlungsfall abrechenbar", gnr = "33042", hzv = Hzv.WL_EK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean abdominalUltrasoundMaxTwo(RuleContext ctx, Patient patient) {
        // Up to two 33042 per quarter. Three entries return true.
        return patient.getLeistungCount(Hzv.WL_EK.gnr("33042"), ctx.billingQuartal) > 2;
    }

    @Rule(name = "HzV EK abdominelle Sonografie (33042) max. 1 Mal am Behandlungstag abrechenbar", gnr = "33042", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean abdominalUltrasoundOncePerDay(RuleContext ctx, Patient patient, Date day) {
        // Two 33042 on one day return true.
        return patient.getLeistungCountFromDate(Hzv.WL_EK.gnr("33042"), ctx.billingQuartal, day) > 1;
    }

    //////////////////////////////
    //// Travel allowance ////////
    //////////////////////////////

    @Rule(name = "HzV EK Wegepauschale (4401) am Behandlungstag nur in Verbindung mit GOP 1410|1411|1411P|1490 abrechenbar", gnr = "4401", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean travelFeeOnlyWithVisitGop(RuleContext ctx, Patient patient, Date day) {
        // Any code from visitGopList on this day satisfies the requirement for 4401.
        if (patient.hasLeistung(visitGopList, ctx.billingQuartal, day))
            return false;
        // Without a qualifying visit that day, a billed 4401 is flagged for removal.
        return patient.hasLeistung(Hzv.WL_EK.gnr("4401"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK Wegepauschale (4401) am Behandlungstag nicht neben 1417 abrechenbar", gnr = "4401", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean travelFeeNotWithVerah4401(RuleContext ctx, Patient patient, Date day) {
        // 4401 and 1417 on the same day conflict.
        return patient.hasLeistung(Hzv.WL_EK.gnr("1417"), ctx.billingQuartal, day) && patient.hasLeistung(Hzv.WL_EK.gnr("4401"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK Wegepauschale (4402) am Behandlungstag nur in Verbindung mit GOP 1410|1411|1411P|1490 abrechenbar", gnr = "4402", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean travelFee4402OnlyWithVisitGop(RuleContext ctx, Patient patient, Date day) {
        // Same visit requirement as for 4401, applied to 4402.
        if (patient.hasLeistung(visitGopList, ctx.billingQuartal, day))
            return false;
        // Without a qualifying visit that day, a billed 4402 is flagged.
        return patient.hasLeistung(Hzv.WL_EK.gnr("4402"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK Wegepauschale (4402) am Behandlungstag nicht neben 1417 abrechenbar", gnr = "4402", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean travelFee4402NotWithVerah(RuleContext ctx, Patient patient, Date day) {
        // 4402 and 1417 on the same day conflict.
        return patient.hasLeistung(Hzv.WL_EK.gnr("1417"), ctx.billingQuartal, day) && patient.hasLeistung(Hzv.WL_EK.gnr("4402"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK Wegepauschale (4403) am Behandlungstag nur in Verbindung mit GOP 1410|1411|1411P|1490 abrechenbar", gnr = "4403", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean travelFee4403OnlyWithVisitGop(RuleContext ctx, Patient patient, Date day) {
        // Same visit requirement, applied to 4403.
        if (patient.hasLeistung(visitGopList, ctx.billingQuartal, day))
            return false;
        // Without a qualifying visit that day, a billed 4403 is flagged.
        return patient.hasLeistung(Hzv.WL_EK.gnr("4403"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK Wegepauschale (4403) am Behandlungstag nicht neben 1417 abrechenbar", gnr = "4403", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean travelFee4403NotWithVerah(RuleContext ctx, Patient patient, Date day) {
        // 4403 and 1417 on the same day conflict.
        return patient.hasLeistung(Hzv.WL_EK.gnr("1417"), ctx.billingQuartal, day) && patient.hasLeistung(Hzv.WL_EK.gnr("4403"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK Wegepauschale (4401|4402|4403) am Behandlungstag neben 1410 möglich", gnr = "1410", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean travelFeePossibleWith1410(RuleContext ctx, Patient patient, Date day) {
        // The guard covers the whole quarter: any 4401, 4402 or 4403 anywhere in it suppresses the
        // hint for every 1410 day.
        if (patient.hasLeistung(Hzv.WL_EK.gnr("4401|4402|4403"), ctx.billingQuartal))
            return false;
        // Otherwise each day carrying 1410 produces a review hint that a travel allowance could be
        // billed.
        return patient.hasLeistung(Hzv.WL_EK.gnr("1410"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK Wegepauschale (4401|4402|4403) am Behandlungstag neben 1411 möglich", gnr = "1411", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean travelFeePossibleWith1411(RuleContext ctx, Patient patient, Date day) {
        // Same quarter-wide suppression as travelFeePossibleWith1410, here for days carrying 1411.
        if (patient.hasLeistung(Hzv.WL_EK.gnr("4401|4402|4403"), ctx.billingQuartal))
            return false;
        return patient.hasLeistung(Hzv.WL_EK.gnr("1411"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK Wegepauschale (4401|4402|4403) am Behandlungstag neben 1411P möglich", gnr = "1411P", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean travelFeePossibleWith1411P(RuleContext ctx, Patient patient, Date day) {
        // Same quarter-wide suppression for days carrying 1411P.
        if (patient.hasLeistung(Hzv.WL_EK.gnr("4401|4402|4403"), ctx.billingQuartal))
            return false;
        return patient.hasLeistung(Hzv.WL_EK.gnr("1411P"), ctx.billingQuartal, day);
    }

    @Rule(name = "HzV EK Wegepauschale (4401|4402|4403) am Behandlungstag neben 1490 möglich", gnr = "1490", hzv = Hzv.WL_EK, daily = true,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean travelFeePossibleWith1490(RuleContext ctx, Patient patient, Date day) {
        // Same quarter-wide suppression for days carrying 1490.
        if (patient.hasLeistung(Hzv.WL_EK.gnr("4401|4402|4403"), ctx.billingQuartal))
            return false;
        return patient.hasLeistung(Hzv.WL_EK.gnr("1490"), ctx.billingQuartal, day);
    }

    //////////////////////////////
    // Allowed outside of HZV ////
    //////////////////////////////

    @Rule(name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich", gnr = "01480",
            action = ActionType.POTENTIAL)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean organDonationCounselingPossible(RuleContext ctx, Patient patient, Action action) {
        // Any patient who counts as an HzV patient in the billing quarter is excluded at once. The
        // annotation names no hzv contract.
        if (ctx.isHzvPatientInBillingQuartal(patient))
            return false;
        // Still requires a WL_EK 0000 in the quarter, whose index-1 entry supplies the APK.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("0000"), ctx.billingQuartal))
            return false;
        // The APK is set before the remaining checks, so the action carries it even when the
        // method then returns false.
        action.setAPK(new APK(patient.getLeistung(Hzv.WL_EK.gnr("0000"), 1, ctx.billingQuartal)));
        // Any 01480 in the getBisVorjahr range blocks the suggestion, giving the spacing named in
        // the rule title.
        if (patient.hasLeistung("01480", Quartal.getBisVorjahr(ctx.billingQuartal)))
            return false;
        // Age is taken at the current system date through new Date(), not at a treatment day.
        // Above 13 means a 14-year-old qualifies and a 13-year-old does not.
        return patient.getAlterAnTag(new Date()).intValue() > 13;
    }

    ////////////////////////////////////////////
    // Rules with 0000, not specifying daily ///
    ////////////////////////////////////////////
    @Rule(name = "HzV EK Hausärztlich-geriatrisches Basisassessment (03240) eventuell ansetzbar", action = ActionType.UEBERPRUEFEN, gnr = "03240", hzv = Hzv.WL_EK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean geriatricAssessmentPossiblyApplicable(RuleContext ctx, Patient patient, Action action) {
        // A 0000 in the billing quarter is required, both as the contact and as the source of the
        // APK below.
        if (!patient.hasLeistung(Hzv.WL_EK.gnr("0000"), ctx.billingQuartal))
            return false;
        // Quarters with 0004 or 0005 are skipped, consistent with
        // geriatricAssessmentOnlyByCareDoctor.
        if (patient.hasLeistung(Hzv.WL_EK.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        // The APK is set from the index-1 0000 entry before the remaining checks, so it stays on
        // the action even when a later check returns false.
        action.setAPK(new APK(patient.getLeistung(Hzv.WL_EK.gnr("0000"), 1, ctx.billingQuartal)));
        // The LANR of that APK identifies the doctor whose own earlier assessments are checked
        // next.
        String doctor = action.getAPK().getLanr();
        // Filters 03240 entries to those with this LANR across the billing quarter and the three
        // before it, matching the four Quartale in the annotation. An assessment billed by another
        // doctor does not block the hint.
        if (patient.hasLeistung(Hzv.WL_EK.gnr("03240"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3), l -> l.getLanr().equals(doctor)))
            return false;
        // Needs one of the listed diagnoses in the billing quarter, passed with true rather than
        // "G". The same list appears in geriatricAssessmentRequiresGeriatricDiagnosis, so an edit
        // must be made in both places.
        if (!patient.hasDiagnose("E41|F00|F01|F02|F03|F04|F05|F06|F07|F08|F09|F29|F32|F33|F41|F45.41|F69|F79.9|G20.1|G20.2|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G30|G31|G32|G54.6|G81.0|G81.1|H81|H82|I6|M62.50|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R52.2|R53|R54|R63.4|R64|R68.8|U50|U51|Z74|Z99.3", true, ctx.billingQuartal))
            return false;
        // Age above 59 at the current date, so 60 qualifies. geriatricAssessmentMinAge61 flags
        // under 60 on the treatment day, so the two thresholds meet at 60.
        return patient.getAlterAnTag(new Date()).intValue() > 59;
    }

    //////////////////////////////
    ///// Geriatric screeening 2 ///
    //////////////////////////////

    @Rule(name = "HzV EK Hausärztlich-geriatrisches Basisassessment (03240) ohne geriatrische Diagnose nicht abrechenbar", gnr = "03240",  hzv = Hzv.WL_EK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricAssessmentRequiresGeriatricDiagnosis(RuleContext ctx, Patient p) {
        // Same diagnosis list as geriatricAssessmentPossiblyApplicable but with the "G" argument.
        // A match in the billing quarter clears the check.
        if (p.hasDiagnose("E41|F00|F01|F02|F03|F04|F05|F06|F07|F08|F09|F29|F32|F33|F41|F45.41|F69|F79.9|G20.1|G20.2|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G30|G31|G32|G54.6|G81.0|G81.1|H81|H82|I6|M62.50|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R52.2|R53|R54|R63.4|R64|R68.8|U50|U51|Z74|Z99.3", "G", ctx.billingQuartal))
            return false;
        // Without such a diagnosis, any 03240 in the billing quarter is sent for review rather
        // than removed.
        return p.hasLeistung(Hzv.WL_EK.gnr("03240"), ctx.billingQuartal);
    }

}
