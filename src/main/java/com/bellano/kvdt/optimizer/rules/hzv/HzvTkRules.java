/*
 * Checks billing rules for patients in the nationwide TK HzV contract. Each annotated static
 * method looks at one Patient's billed services (Leistungen) and diagnoses in the billing quarter
 * held by a RuleContext, and returns whether its condition holds. Some methods also look at
 * earlier quarters or at one given day. Two prerequisite methods test the KV region, and whether
 * the patient's IK is in the constant hzvIkNumbers list, is an HzV patient and holds the
 * BUNDESWEIT_TK contract. The rule methods never call one another and share no mutable state; all
 * return boolean except getBetreuungspauschaleCode, which returns a code or null.
 */
package com.bellano.kvdt.optimizer.rules.hzv;

import com.bellano.kvdt.data.ChronicCodeSets;
import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.ScheinLeistung;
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
import java.util.stream.Collectors;

/**
 * Has only static members and no instance state, so the methods can run in any order and
 * repeatedly. The only field is the constant IK list used by isBundesweitTkPatient. The one method
 * with a side effect is isOrganDonationCounselingPossible, which changes the Action passed to it.
 */
@Rules(RuleCategory.HZV)
public class HzvTkRules {

    // Rule prerequisites
    @RulePrerequisite
    public static boolean isInBadenWuerttemberg(RuleContext context) {
        // Passes the KV name to the context as a string literal; the result depends only on the
        // context and never on a patient.
        return context.isKv("Baden-Württemberg");
    }

    /**
     * All three conditions must hold. The && chain stops at the first false operand, so the IK
     * lookup against hzvIkNumbers runs first, and the contract check runs only when the first two
     * pass. hzvIkNumbers is the pipe-joined list of nine-digit IK numbers declared at the end of
     * the class.
     */
    @RulePrerequisite
    public static boolean isBundesweitTkPatient(RuleContext context, Patient patient) {
        return patient.hasIk(hzvIkNumbers) &&
                context.isHzvPatient(patient) &&
                patient.hasHzvVertrag(Hzv.BUNDESWEIT_TK);

    }

    // Begin of Rules
    @Rule(
            name = "HzV TK Behandlungspauschale 0000 nur durch einen Arzt in der gleichen Betriebsstätte abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "0000",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkBehandlungspauschaleSingleDoctor(RuleContext context, Patient patient) {
        // Counts distinct doctors, not services: each 0000 entry of the billing quarter is mapped
        // to its LANR and collected into a set, so repeats collapse. Example: LANRs A, A, B give
        // the set {A, B} of size 2 and the rule fires; A, A, A give size 1 and it does not.
        // Matching uses equals on getGnr, so only entries whose code equals the gnr("0000") result
        // exactly are counted.
        return patient.getLeistungen(context.billingQuartal).stream()
                .filter(leistung -> Hzv.BUNDESWEIT_TK.gnr("0000").equals(leistung.getGnr()))
                .map(ScheinLeistung::getLanr)
                .collect(Collectors.toSet())
                .size() > 1;
    }



    /**
     * Fires when 0003 is billed in the billing quarter but no code from
     * ChronicCodeSets.joinChronicCodes() is found as a diagnosis in that quarter, searched with
     * the flag true. Only the billing quarter counts; a qualifying diagnosis from an earlier
     * quarter does not stop this rule.
     */
    @Rule(
            name = "HzV TK Chronikerpauschale (0003) ohne entsprechende gesicherte Diagnose",
            action = ActionType.UEBERPRUEFEN,
            gnr = "0003",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkChronikerWithoutDiagnosis(RuleContext context, Patient patient) {
        // The diagnosis lookup runs only when 0003 is present, because && skips the second operand
        // once the first is false.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0003"), context.billingQuartal) &&
                !patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, context.billingQuartal);
    }



    /**
     * getLeistungCount counts every 0003 entry in the billing quarter, so the rule fires from the
     * second one on. One entry gives 1 and no finding; two entries give 2 > 1 and the ENTFERNEN
     * action applies.
     */
    @Rule(
            name = "HzV TK Chronikerpauschale (0003) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0003",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkChronikerOncePerCase(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("0003"), context.billingQuartal) > 1;
    }



    /**
     * The annotation's gnr is 0000, the code to be added, while the trigger is 0003. The method
     * returns true when 0003 is billed in the billing quarter and 0000 is not.
     */
    @Rule(name = "HzV TK Chronikerpauschale (0003) nur neben der Behandlungspauschale (0000) abrechenbar",
    action = ActionType.NACHTRAGEN,
    gnr = "0000",
    hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean needsBehandlungspauschaleForChroniker(RuleContext context, Patient patient) {
        return !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0003"), context.billingQuartal);
    }



    /**
     * Suggests adding 0003 when the quarter already has 0000, has no 0003 yet, and has a chronic
     * diagnosis searched with the flag true. It is the counterpart of
     * checkChronikerWithoutDiagnosis, which fires on 0003 without such a diagnosis.
     */
    @Rule(
            name = "HzV TK Chronikerpauschale (0003) abrechenbar",
            action = ActionType.NACHTRAGEN,
            gnr = "0003",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isChronikerBillable(RuleContext context, Patient patient) {
        // A 0004 or 0005 in the billing quarter ends the check with false before any other lookup.
        // This matches checkChronikerOnlyByFamilyDoctor, which removes 0003 next to those codes;
        // without the guard this rule would suggest a code that the other rule then removes.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)){
            return false;
        }
        // Requiring 0003 to be absent stops the suggestion once the code has been added, so it
        // cannot overlap with checkChronikerOncePerCase.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0003"), context.billingQuartal) &&
                patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, context.billingQuartal);
    }



    /**
     * Looks for a chronic diagnosis that was documented before but not in the billing quarter.
     * Example: 0000 billed now, no 0003 now, a chronic diagnosis in quartalMinus1 and none in the
     * billing quarter gives true; the same diagnosis also in the billing quarter gives false. The
     * requirement lists VQ and VVQ besides AQ, and the method reads quartalMinus1 and
     * quartalMinus2 besides the billing quarter.
     */
    @Rule(
            name = "HzV TK gesicherte Diagnose zu Chronikerpauschale (0003) in Vorquartalen vorhanden, fehlt im aktuellen Quartal",
            action = ActionType.UEBERPRUEFEN,
            gnr = "0000",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean checkDiagnosisMissingInCurrentQuarter(RuleContext context, Patient patient) {
        // The history window is exactly the two previous quarters, passed as a list; a diagnosis
        // three quarters back is not considered.
        return !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0003"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal) &&
                patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, Arrays.asList(new Quartal[]{context.quartalMinus1, context.quartalMinus2})) &&
                !patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, context.billingQuartal);
    }



    /**
     * Fires when 0003 is billed in the same billing quarter as 0004 or 0005. The check covers the
     * whole quarter, not single days, so a 0004 on any day of the quarter is enough.
     */
    @Rule(
            name = "HzV TK Chronikerpauschale (0003) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)",
            action = ActionType.ENTFERNEN,
            gnr = "0003",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkChronikerOnlyByFamilyDoctor(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0003"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
    }



    /**
     * Same counting pattern as checkChronikerOncePerCase, applied to 0008: two or more entries in
     * the billing quarter fire the rule.
     */
    @Rule(
            name = "HzV TK Pflegeheimpauschale (0008) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0008",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPflegeheimOncePerCase(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("0008"), context.billingQuartal) > 1;
    }



    /**
     * The annotation names 0000 as the code to add; the trigger is a billed 0008 with no 0000 in
     * the billing quarter.
     */
    @Rule(
            name = "HzV TK Pflegeheimpauschale (0008) nur mit einem Hausarzt-Patienten-Kontakt (Kennzeichnung 0000) abrechenbar",
            action = ActionType.NACHTRAGEN,
            gnr = "0000",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean needsContactForPflegeheim(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0008"), context.billingQuartal) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal);
    }



    /**
     * Suggests carrying 0008 forward. It fires when 0008 was billed in quartalMinus1, the billing
     * quarter has 0000 but no 0008, and there is no 0004 or 0005. Only the directly preceding
     * quarter is read, and the requirement adds VQ for it. Example: 0008 two quarters back but not
     * in the last one gives false.
     */
    @Rule(
            name = "HzV TK Arzt-Patienten-Kontakt ohne Pflegeheimpauschale (0008), Pflegeheimpauschale im Vorquartal vorhanden",
            action = ActionType.NACHTRAGEN,
            gnr = "0008",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean checkPflegeheimPreviousQuarter(RuleContext context, Patient patient) {
        // Substitute (0004) and Zielauftrag (0005) cases are excluded first;
        // checkPflegeheimNotWithSubstitute would remove 0008 next to them.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)){
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0008"), context.quartalMinus1) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0008"), context.billingQuartal);
    }



    /**
     * The annotation's gnr holds 0004|0005, and the method takes a String gnr, which it passes
     * through Hzv.BUNDESWEIT_TK.gnr before the lookup. The result is true when 0008 and that code
     * are both billed in the billing quarter.
     */
    @Rule(
            name = "HzV TK Pflegeheimpauschale (0008) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)",
            action = ActionType.ENTFERNEN,
            gnr = "0004|0005",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean checkPflegeheimNotWithSubstitute(RuleContext context, Patient patient,
                                                           String gnr) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0008"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(gnr), context.billingQuartal);
    }



    /**
     * Same count-above-one test as the other once-per-case rules, but with UEBERPRUEFEN instead of
     * ENTFERNEN, so a second 0004 yields a review finding rather than a removal.
     */
    @Rule(
            name = "HzV TK Vertreterpauschale (0004) muss nicht öfter als ein Mal im Behandlungsfall abgerechnet werden",
            action = ActionType.UEBERPRUEFEN,
            gnr = "0004",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkVertreterOncePerCase(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("0004"), context.billingQuartal) > 1;
    }



    /**
     * True when 0004 is billed in the billing quarter without any 0000; the missing 0000 is tested
     * first, so the 0004 lookup runs only in that case.
     */
    @Rule(
            name = "HzV TK Vertreterpauschale (0004) ohne Kennzeichnung Arzt-Patienten-Kontakt (0000)",
            action = ActionType.UEBERPRUEFEN,
            gnr = "0000",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkVertreterWithoutContact(RuleContext context, Patient patient) {
        return !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004"), context.billingQuartal);
    }



    /**
     * With daily set, the method receives a Date, and both lookups are made for that day within
     * the billing quarter. The pair is therefore judged per day, and a 0004 and a 0005 on
     * different days do not fire it.
     */
    @Rule(
            name = "HzV TK Vertreterpauschale (0004) am Behandlungstag nicht neben Zielauftragspauschale (0005) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0004",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkVertreterNotWithZielauftragSameDay(RuleContext context, Patient patient, Date day) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004"), context.billingQuartal, day) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0005"), context.billingQuartal, day);
    }



    /**
     * Fires when 0000 is billed now, 0000 also appears in at least one of the three preceding
     * quarters, and 0005 is billed now. The requirement lists VQ through VVQQ's successor VVVQ for
     * that three-quarter list. Example: 0000 and 0005 in the billing quarter, with the only
     * earlier 0000 four quarters back, gives false.
     */
    @Rule(
            name = "HzV TK Zielauftrag (0005) nicht neben der 0000 innerhalb der gleichen BAG, MVZ abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "0000",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkZielauftragWithinBag(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"),
                        Arrays.asList(new Quartal[]{context.quartalMinus1, context.quartalMinus2, context.quartalMinus3})) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0005"), context.billingQuartal);
    }



    /**
     * Same shape as checkVertreterWithoutContact, with 0005 in place of 0004: a 0005 with no 0000
     * in the billing quarter produces a review finding.
     */
    @Rule(
            name = "HzV TK Zielauftragspauschale (0005) ohne Kennzeichnung Arzt-Patienten-Kontakt (0000)",
            action = ActionType.UEBERPRUEFEN,
            gnr = "0000",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkZielauftragWithoutContact(RuleContext context, Patient patient) {
        return !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0005"), context.billingQuartal);
    }



    /**
     * Quarter-wide test: 01732 together with 0004 or 0005 anywhere in the billing quarter fires
     * removal of 01732.
     */
    @Rule(
            name = "HzV TK Gesundheitsvorsorgeuntersuchung (01732) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)",
            action = ActionType.ENTFERNEN,
            gnr = "01732",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkCheckupOnlyByFamilyDoctor(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
    }



    /**
     * Suggests 01732 when none was billed in the span from getBisVorjahr, the quarter has 0000 and
     * no 0004/0005, and the patient is over 34 on the date of the 0000 service. Example: age 35 on
     * that date passes and age 34 does not, which agrees with checkCheckupMinAge, which removes
     * 01732 under 35.
     */
    @Rule(
            name = "HzV TK Gesundheitsvorsorgeuntersuchung (01732) alle zwei Jahre möglich",
            action = ActionType.POTENTIAL,
            gnr = "01732",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean isCheckupBiennialPossible(RuleContext context, Patient patient) {
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)){
            return false;
        }
        // History is searched with the code passed through Hzv.BUNDESWEIT_TK.gnr, over the span
        // returned by Quartal.getBisVorjahr for the billing quarter.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"), Quartal.getBisVorjahr(context.billingQuartal))){
            return false;
        }
        // Second history lookup, this time with the raw code "01732"; a hit under either form ends
        // the check with false.
        if(patient.hasLeistung("01732", Quartal.getBisVorjahr(context.billingQuartal))){
            return false;
        }
        // The && makes getLeistung run only after 0000 is known to exist in the billing quarter.
        // The age is taken on the date of the service getLeistung returns for 1L, not on today's
        // date.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal) &&
                patient.getAlterAnTag(patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), 1L, context.billingQuartal).getDatum()) > 34;
    }



    /**
     * Per-day check: fires when 01732 is billed on the given day and the patient's age on that day
     * is under 35.
     */
    @Rule(
            name = "HzV TK Gesundheitsvorsorgeuntersuchung (01732) erst ab einem Alter von 35 Jahren +1 Tag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01732",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkCheckupMinAge(RuleContext context, Patient patient, Date day) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"), context.billingQuartal, day) &&
                patient.getAlterAnTag(day) < 35;
    }



    /**
     * Counts 01732 over the whole billing quarter, apart from the day-level age check above; a
     * second entry fires removal.
     */
    @Rule(
            name = "HzV TK Gesundheitsvorsorgeuntersuchung (01732) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01732",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkCheckupOncePerCase(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01732"), context.billingQuartal) > 1;
    }



    /**
     * Works like isCheckupBiennialPossible, but for 01731. The history span comes from
     * getBisJahresanfang, the age must be over 44 on the date of the 0000 service, and the gender
     * must equal "M". String.equals is case-sensitive, so "m" does not qualify.
     */
    @Rule(
            name = "HzV TK Krebsvorsorge Mann (01731) möglich",
            action = ActionType.POTENTIAL,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean isMaleCancerScreeningPossible(RuleContext context, Patient patient) {
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)){
            return false;
        }
        // Both the gnr-wrapped code and, below, the raw "01731" are searched over the span
        // returned by getBisJahresanfang; either hit returns false.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01731"), Quartal.getBisJahresanfang(context.billingQuartal))){
            return false;
        }
        if(patient.hasLeistung("01731", Quartal.getBisJahresanfang(context.billingQuartal))){
            return false;
        }
        // Age 45 on the 0000 date passes and 44 fails, the same boundary as the under-45 removal
        // in checkMaleCancerScreeningMinAge. The gender test runs last, only after the age test
        // passes.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal) &&
                patient.getAlterAnTag(patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), 1L, context.billingQuartal).getDatum()) > 44 &&
                patient.getGeschlecht().equals("M");
    }



    /**
     * Day-level age limit: 01731 on the given day with an age under 45 on that day fires removal.
     */
    @Rule(
            name = "HzV TK Krebsvorsorge Mann (01731) erst ab einem Alter von 45 Jahren +1 Tag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkMaleCancerScreeningMinAge(RuleContext context, Patient patient, Date day) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01731"), context.billingQuartal, day) &&
                patient.getAlterAnTag(day) < 45;
    }



    /**
     * Fires for any 01731 billed in the quarter whenever the gender value is anything other than
     * exactly "M", including lower case or other values.
     */
    @Rule(
            name = "HzV TK Krebsvorsorge Mann (01731) nur bei Männern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkMaleCancerScreeningMenOnly(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01731"), context.billingQuartal) &&
                !patient.getGeschlecht().equals("M");
    }



    /**
     * Suggests 01745 based on a span from getBisVorjahr. Unlike the checkup and cancer-screening
     * suggestions, this method has no 0004|0005 guard, so a substitute case can still yield true.
     */
    @Rule(
            name = "HzV TK Hautkrebsscreening ab 35 Jahren (01745) alle 2 Kalenderjahre möglich",
            action = ActionType.POTENTIAL,
            gnr = "01745",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean isSkinCancerScreeningPossible(RuleContext context, Patient patient) {
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01745"), Quartal.getBisVorjahr(context.billingQuartal))){
            return false;
        }
        // The raw-code pattern also includes 01746, so a past 01746 blocks the suggestion, while
        // the gnr-wrapped search above uses 01745 alone.
        if(patient.hasLeistung("01745|01746", Quartal.getBisVorjahr(context.billingQuartal))){
            return false;
        }
        // Over 34 on the 0000 date: 35 passes and 34 does not, the same boundary as
        // checkSkinCancerScreeningMinAge.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal) &&
                patient.getAlterAnTag(patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), 1L, context.billingQuartal).getDatum()) > 34;
    }



    /**
     * Day-level age check for 01745: billed on the given day while the patient is under 35 on that
     * day.
     */
    @Rule(
            name = "HzV TK Hautkrebsscreening (01745) erst ab einem Alter von 35 Jahren +1 Tag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01745",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkSkinCancerScreeningMinAge(RuleContext context, Patient patient, Date day) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01745"), context.billingQuartal, day) &&
                patient.getAlterAnTag(day) < 35;
    }



    /**
     * The annotation names 0005, although the trigger is the pair 01100 and 0005; both lookups are
     * made for the given day within the billing quarter.
     */
    @Rule(
            name = "HzV TK unvorhergesehene Inanspruchnahme I (01100) am Behandlungstag nicht neben der Zielauftragspauschale (0005) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0005",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkUnforeseenVisitWithZielauftrag(RuleContext context, Patient patient, Date day) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01100"), context.billingQuartal, day) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0005"), context.billingQuartal, day);
    }



    /**
     * getLeistungCountFromDate is called with the given day; a count above one produces a review
     * finding rather than a removal.
     */
    @Rule(
            name = "HzV TK unvorhergesehene Inanspruchnahme I (01100) nur in begründeten Ausnahmefällen mehrfach am gleichen Tag abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01100",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkUnforeseenVisitMultipleSameDay(RuleContext context, Patient patient, Date day) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_TK.gnr("01100"), context.billingQuartal, day) > 1;
    }



    /**
     * Same rule as checkUnforeseenVisitWithZielauftrag, applied to 01101 with 0005 on the given
     * day.
     */
    @Rule(
            name = "HzV TK unvorhergesehene Inanspruchnahme II (01101) am Behandlungstag nicht neben der Zielauftragspauschale (0005) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0005",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkUnforeseenVisitIIWithZielauftrag(RuleContext context, Patient patient, Date day) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01101"), context.billingQuartal, day) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0005"), context.billingQuartal, day);
    }



    /**
     * Same per-day count as checkUnforeseenVisitMultipleSameDay, applied to 01101.
     */
    @Rule(
            name = "HzV TK unvorhergesehene Inanspruchnahme II (01101) nur in begründeten Ausnahmefällen mehrfach am gleichen Tag abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01101",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkUnforeseenVisitIIMultipleSameDay(RuleContext context, Patient patient, Date day) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_TK.gnr("01101"), context.billingQuartal, day) > 1;
    }



    /**
     * Fires when 02300 and either 02301 or 02302 are found for the same day, unless a diagnosis
     * beginning with D22 or T01 is found with "G". That exception is searched over the whole
     * billing quarter, not just the day, so such a diagnosis lifts the restriction for every day
     * of the quarter.
     */
    @Rule(
            name = "HzV TK kleinchirurgischer Eingriff I (02300) am Behandlungstag nicht neben anderen kleinchirurgischen Eingriffen (02301, 02302) abrechenbar, Ausnahme Behandlung von Nävuszellnävussyndrom (D22*), Versorgung mehrerer offener Wunden (T01*)",
            action = ActionType.ENTFERNEN,
            gnr = "02300",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkSmallSurgeryIWithOthers(RuleContext context, Patient patient, Date day) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("02300"), context.billingQuartal, day) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("02301|02302"), context.billingQuartal, day) &&
                !patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }



    /**
     * A count above one for 02300 on the given day fires the rule, with the same quarter-wide
     * D22/T01 exception as the rule above.
     */
    @Rule(
            name = "HzV TK kleinchirurgischer Eingriff I (02300) am Behandlungstag nicht mehrfach abrechenbar, Ausnahme Behandlung von Nävuszellnävussyndrom (D22*), Versorgung mehrerer offener Wunden (T01*)",
            action = ActionType.ENTFERNEN,
            gnr = "02300",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkSmallSurgeryIMultiple(RuleContext context, Patient patient, Date day) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_TK.gnr("02300"), context.billingQuartal, day) > 1 &&
                !patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }



    /**
     * No diagnosis test here: the combined count of 02300, 02301 and 02302 for the given day is
     * compared with 5, whether or not a D22 or T01 diagnosis exists. Example: three 02300 plus
     * three 02301 count 6 and fire; a count of 5 does not.
     */
    @Rule(
            name = "HzV TK kleinchirurgischen Eingriffe (02300, 02301, 02302) am Behandlungstag bei Behandlung von Nävuszellnävussyndrom (D22*) oder Versorgung mehrerer offener Wunden (T01*) zusammen nicht öfter als 5 Mal abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02300",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkSmallSurgeryGroupLimit(RuleContext context, Patient patient, Date day) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_TK.gnr("02300|02301|02302"), context.billingQuartal, day) > 5;
    }



    /**
     * Only the pair 02301 with 02302 is tested here; 02301 next to 02300 is already caught by
     * checkSmallSurgeryIWithOthers.
     */
    @Rule(
            name = "HzV TK kleinchirurgischer Eingriff II (02301) am Behandlungstag nicht neben anderen kleinchirurgischen Eingriffen (02300, 02302) abrechenbar, Ausnahme Behandlung von Nävuszellnävussyndrom (D22*) oder Versorgung mehrerer offener Wunden (T01*)",
            action = ActionType.ENTFERNEN,
            gnr = "02301",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkSmallSurgeryIIWithIII(RuleContext context, Patient patient, Date day) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("02301"), context.billingQuartal, day) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("02302"), context.billingQuartal, day) &&
                !patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }



    /**
     * Per-day duplicate check for 02301, with the quarter-wide D22/T01 exception.
     */
    @Rule(
            name = "HzV TK kleinchirurgischer Eingriff II (02301) am Behandlungstag nicht mehrfach abrechenbar, Ausnahme Behandlung von Nävuszellnävussyndrom (D22*) oder Versorgung mehrerer offener Wunden (T01*)",
            action = ActionType.ENTFERNEN,
            gnr = "02301",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkSmallSurgeryIIMultiple(RuleContext context, Patient patient, Date day) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_TK.gnr("02301"), context.billingQuartal, day) > 1 &&
                !patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }



    /**
     * Per-day duplicate check for 02302, with the same quarter-wide D22/T01 exception as the two
     * rules above.
     */
    @Rule(
            name = "HzV TK kleinchirurgischer Eingriff III (02302) am Behandlungstag nicht mehrfach abrechenbar, Ausnahme Behandlung von Nävuszellnävussyndrom (D22*), Versorgung mehrerer offener Wunden (T01*)",
            action = ActionType.ENTFERNEN,
            gnr = "02302",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkSmallSurgeryIIIMultiple(RuleContext context, Patient patient, Date day) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_TK.gnr("02302"), context.billingQuartal, day) > 1 &&
                !patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }



    /**
     * The annotation lists many codes, and the method takes a String gnr, which is searched as
     * given, without Hzv.BUNDESWEIT_TK.gnr, while 0000 is searched through it. The result is true
     * when the billing quarter has the HzV 0000 and also the plain code.
     */
    @Rule(
            name = "HzV TK {gnr} bei HzV Patienten nicht auf KV-Schein abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01611|01731|01732|01745|02300|02301|02302|03220|03221|03360|03362|03321|33012|33042|35100|35110|" +
                    "01100|01101|89100A|89100B|89100R|89101A|89101B|89101R|89102A|89102B|89102R|89102V|89102W|89102X|" +
                    "89103A|89103B|89104A|89104B|89105A|89105B|89105R|89105V|89105W|89105X|89106A|89106B|89107A|89107B|" +
                    "89107R|89107V|89107W|89107X|89108A|89108B|89108R|89110A|89110B|89111|89112|89112Y|89113|89113A|" +
                    "89113B|89113V|89113W|89114|89115A|89115B|89115R|89115V|89115W|89115X|89116A|89116B|89116R|89117A|" +
                    "89117B|89118A|89118B|89119|89119R|89120|89120R|89120V|89120X|89121A|89121B|89121R|89122A|89122B|" +
                    "89122R|89122V|89122W|89122X|89123|89124A|89124B|89124R|89125A|89125B|89126A|89126B|89126V|89126W|" +
                    "89127A|89127B|89128A|89128B|89129A|89129B|89130V|89130W|89130X|89131A|89131B|89131R|89131Y|" +
                    "89132V|89132W|89132X|89133Y|89133V|89133W|89134V|89134W|89134X|89200A|89200B|89201A|89201B|" +
                    "89201R|89202A|89202B|89202R|89202V|89202W|89202X|89203A|89203B|89300A|89300B|89301A|89301B|" +
                    "89301V|89301W|89302|89302R|89303|89303R|89303Y|89400|89400R|89401A|89401B|89401V|89401W|" +
                    "89500A|89500B|89600A|89600B",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkNotOnKvScheinForHzvPatient(RuleContext context, Patient patient,
                                                          String gnr) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal) &&
                patient.hasLeistung(gnr, context.billingQuartal);
    }



    /**
     * Once-per-case count for 33042 over the billing quarter; a second entry fires removal.
     */
    @Rule(
            name = "HzV TK abdominelle Sonographie (33042) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "33042",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkAbdominalSonographyOncePerCase(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("33042"), context.billingQuartal) > 1;
    }



    /**
     * Fires only when HIPST is billed in the billing quarter and more than one HIPST entry falls
     * in the span from getBisVorjahr. A HIPST only in past quarters never triggers removal on its
     * own.
     */
    @Rule(
            name = "HzV TK Überprüfung des Impfstatus (HIPST) nur ein Mal innerhalb von 2 Kalenderjahren abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "HIPST",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean checkImpfstatusOncePerTwoYears(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("HIPST"), context.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("HIPST"), Quartal.getBisVorjahr(context.billingQuartal)) > 1;
    }



    /**
     * Suggests HIPST when no HIPST lies in the getBisVorjahr span, 0000 is billed now, and no
     * 0004/0005 is present; no age or diagnosis condition applies.
     */
    @Rule(
            name = "HzV TK Überprüfung des Impfstatus (HIPST) alle 2 Kalenderjahre möglich",
            action = ActionType.POTENTIAL,
            gnr = "HIPST",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean isImpfstatusCheckPossible(RuleContext context, Patient patient) {
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)){
            return false;
        }
        return !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("HIPST"), Quartal.getBisVorjahr(context.billingQuartal)) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal);
    }



    /**
     * Same quarter-wide substitute exclusion as for 0003 and 01732, applied to HIPST.
     */
    @Rule(
            name = "HzV TK Überprüfung des Impfstatus (HIPST) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)",
            action = ActionType.ENTFERNEN,
            gnr = "HIPST",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkImpfstatusOnlyByFamilyDoctor(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("HIPST"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
    }



    /**
     * Returns a code instead of a boolean: null means no finding, and any other value is the
     * lump-sum code to review. Unlike the rules above, the annotation has no gnr attribute.
     */
    @Rule(
            name = "HzV TK KV-Schein Pseudoziffer (88192, 88194) ohne HzV-Schein Betreuungspauschale (0000, 0004)",
            action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static String getBetreuungspauschaleCode(RuleContext context, Patient patient) {
        // The branch is entered only when neither 0000 nor 0004 is billed through the HzV contract
        // in the billing quarter, but the raw pseudo codes 88192 or 88194 are.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000|0004"), context.billingQuartal) &&
                patient.hasLeistung("88192|88194", context.billingQuartal)) {
            // The two previous quarters decide which code to return; 0000 is tested first, so it
            // wins when both appear. Example: only 0004 in quartalMinus2 returns "0004"; 0000 and
            // 0004 both present returns "0000"; neither found returns "0000" from the fallback
            // below.
            if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), Arrays.asList(new Quartal[]{context.quartalMinus1, context.quartalMinus2}))){
                return "0000";
            }
            if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004"), Arrays.asList(new Quartal[]{context.quartalMinus1, context.quartalMinus2}))){
                return "0004";
            }
            return "0000";
        }
        // A patient who does not meet the entry condition gets null.
        return null;
    }


    /**
     * Unlike checkNotOnKvScheinForHzvPatient, the String gnr is passed through
     * Hzv.BUNDESWEIT_TK.gnr, so the rule fires when the pseudo code is found in that wrapped form
     * in the billing quarter.
     */
    @Rule(
            name = "HzV TK Kennzeichnungsziffer {gnr} nur im KV-Schein abrechenbar, nicht im HzV-Schein",
            action = ActionType.ENTFERNEN,
            gnr = "88192|88194",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPseudoZifferOnlyOnKvSchein(RuleContext context, Patient patient,
                                                          String gnr) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(gnr), context.billingQuartal);
    }



    /**
     * Compares doctors only when both sides exist: a 0000 or 0004 through the HzV contract, and a
     * raw 88192 or 88194. Each side gives the LANR of the entry getLeistung returns for 1L, and
     * the rule fires when the two LANRs differ; no other entries on either side are compared.
     */
    @Rule(
            name = "HzV TK lebenslange Arztnummern im HzV-Schein und im KV-Schein sollten der gleiche Betreuungsarzt sein",
            action = ActionType.UEBERPRUEFEN,
            gnr = "0000/0004",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkBetreuerLanrMatch(RuleContext context, Patient patient) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000|0004"), context.billingQuartal) &&
                patient.hasLeistung("88192|88194", context.billingQuartal)) {
            return !patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0000|0004"), 1L, context.billingQuartal).getLanr().equals(
                    patient.getLeistung("88192|88194", 1L, context.billingQuartal).getLanr());
        }
        // Without both sides there is nothing to compare, so the result is no finding.
        return false;
    }



    /**
     * Unlike the rules above, the annotation has no hzv attribute. The method uses prefix matching
     * through hasLeistungBeginntMit, so "0300" matches any code that starts with 0300.
     */
    @Rule(
            name = "HzV TK Doppelabrechnung von Betreuungspauschale (0000, 0004) im HzV-Schein und Versichertenpauschale (0300*) im KV-Schein ausgeschlossen",
            action = ActionType.ENTFERNEN,
            gnr = "0300*"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkVersichertenpauschaleDoubleBilling(RuleContext context, Patient patient) {
        // The exception is checked first: a code starting with 03008 or 04008, together with one
        // starting with 88196, returns false before the 0300 test. The order matters because 03008
        // itself starts with 0300 and would otherwise fire. Example: 03008 plus 88196 gives false;
        // 03000 next to an HzV 0000 gives true.
        if (patient.hasLeistungBeginntMit("03008|04008", context.billingQuartal) &&
                patient.hasLeistungBeginntMit("88196", context.billingQuartal)) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000|0004"), context.billingQuartal) &&
                patient.hasLeistungBeginntMit("0300", context.billingQuartal);
    }



    /**
     * Uses the same code list as checkNotOnKvSchein. This variant wraps the String gnr with
     * Hzv.BUNDESWEIT_TK.gnr, so it fires when the code appears in that form next to the HzV 0000
     * in the billing quarter.
     */
    @Rule(
            name = "HzV TK {gnr} bei HzV eingeschriebenen Patienten nicht zu Lasten der HzV-Abrechnung abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "32025|32026|32027|32030|32031|32032|32035|32036|32037|32038|32039|32040|32041|32042|32045|32046|32047|" +
                    "32050|32051|32052|32055|32056|32057|32058|32059|32060|32061|32062|32063|32064|32065|32066|32067|32068|" +
                    "32069|32070|32071|32072|32073|32074|32075|32076|32077|32078|32079|32081|32082|32083|32084|32085|32086|" +
                    "32087|32089|32092|32094|32101|32103|32104|32105|32106|32107|32110|32111|32112|32113|32114|32115|32116|" +
                    "32117|32120|32121|32122|32123|32124|32125|32128|32880|32881|32882",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkNotOnHzvSchein(RuleContext context, Patient patient,
                                              String gnr) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(gnr), context.billingQuartal);
    }



    /**
     * Mirror of checkNotOnHzvSchein: the String gnr is searched as given, without the wrapper, and
     * the annotation has no hzv attribute; the HzV 0000 is still required.
     */
    @Rule(
            name = "HzV TK {gnr} bei HzV eingeschriebenen Patienten nicht zu Lasten der KV-Abrechnung abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "32025|32026|32027|32030|32031|32032|32035|32036|32037|32038|32039|32040|32041|32042|32045|32046|32047|" +
                    "32050|32051|32052|32055|32056|32057|32058|32059|32060|32061|32062|32063|32064|32065|32066|32067|32068|" +
                    "32069|32070|32071|32072|32073|32074|32075|32076|32077|32078|32079|32081|32082|32083|32084|32085|32086|" +
                    "32087|32089|32092|32094|32101|32103|32104|32105|32106|32107|32110|32111|32112|32113|32114|32115|32116|" +
                    "32117|32120|32121|32122|32123|32124|32125|32128|32880|32881|32882"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkNotOnKvSchein(RuleContext context, Patient patient,
                                             String gnr) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal) &&
                patient.hasLeistung(gnr, context.billingQuartal);
    }



    /**
     * Counts 56609 over the span from getBisJahresanfang. Two entries in that span fire the rule
     * even when none is in the billing quarter, unlike checkLutsOncePerYear, which also needs one
     * in the billing quarter.
     */
    @Rule(
            name = "HzV TK Modul Diabetesleber (56609) nur ein Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "56609",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean checkDiabetesleberOncePerYear(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("56609"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
    }

    /**
     * The annotation names 56610, so the follow-up is the code targeted; 56609 and 56610 must both
     * be billed in the billing quarter.
     */
    @Rule(
            name = "HzV TK Modul Diabetesleber (56609) im Behandlungsfall nicht neben Modul Diabetesleber Nachsorge (56610) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "56610",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkDiabetesleberWithFollowUp(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56609"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56610"), context.billingQuartal);
    }



    /**
     * With 0000 in the billing quarter the method returns false at once; without it, any 56609
     * there fires removal. The rules for 56610 through 56618 below repeat this two-step shape.
     */
    @Rule(
            name = "HzV TK Modul Diabetesleber (56609) ist nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "56609",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkDiabetesleberOnlyByCarer(RuleContext context, Patient patient) {
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)){
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56609"), context.billingQuartal);
    }



    /**
     * Once-per-case count for 56610 over the billing quarter.
     */
    @Rule(
            name = "HzV TK Modul Diabetesleber Nachsorge (56610) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "56610",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkDiabetesleberFollowUpOncePerCase(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("56610"), context.billingQuartal) > 1;
    }



    /**
     * Suggests 56610 after a 56609 in one of the four preceding quarters, as long as fewer than
     * two 56610 fall in the three preceding quarters. The count window is one quarter shorter than
     * the 56609 window. Example: 56609 in quartalMinus4 plus 56610 in quartalMinus1 and
     * quartalMinus2 counts 2 and returns false; a single earlier 56610 returns true.
     */
    @Rule(
            name = "HzV TK Modul Diabetesleber Nachsorge (56610) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung Diabetesleber (56609) möglich",
            action = ActionType.POTENTIAL,
            gnr = "56610",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean isDiabetesleberFollowUpPossible(RuleContext context, Patient patient) {
        // The three early exits drop substitute cases and any quarter that already has 56610 or
        // 56609. The 56609 exit keeps the suggestion away from checkDiabetesleberWithFollowUp,
        // which removes 56610 next to 56609.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)){
            return false;
        }
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56610"), context.billingQuartal)){
            return false;
        }
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56609"), context.billingQuartal)){
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56609"), Arrays.asList(new Quartal[]{context.quartalMinus1,
                context.quartalMinus2, context.quartalMinus3, context.quartalMinus4})) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("56610"), Arrays.asList(new Quartal[]{context.quartalMinus1, context.quartalMinus2, context.quartalMinus3})) < 2;
    }



    /**
     * Fires only when 56611 is in the billing quarter and the span from getBisJahresanfang holds
     * more than one 56611.
     */
    @Rule(
            name = "HzV TK Modul LUTS (56611) nur ein Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "56611",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean checkLutsOncePerYear(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56611"), context.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("56611"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
    }



    /**
     * Fires when 56612 and 56611 are both billed now and 56611 also appears in one of the three
     * preceding quarters. A first 56611 with 56612 in the same quarter and no earlier 56611 does
     * not fire.
     */
    @Rule(
            name = "HzV TK Modul LUTS (56611) im Behandlungsfall nicht neben Modul LUTS Nachsorge (56612) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "56611",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkLutsWithFollowUp(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56612"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56611"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56611"), Arrays.asList(new Quartal[]{context.quartalMinus1, context.quartalMinus2, context.quartalMinus3}));
    }



    /**
     * Once-per-case count for 56612 over the billing quarter.
     */
    @Rule(
            name = "HzV TK Modul LUTS Nachsorge (56612) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "56612",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkLutsFollowUpOncePerCase(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("56612"), context.billingQuartal) > 1;
    }



    /**
     * Differs from the other follow-up suggestions: the 56611 history covers only the three
     * preceding quarters, and a 56611 in the billing quarter does not end the check.
     */
    @Rule(
            name = "HzV TK Modul LUTS Nachsorge (56612) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung LUTS (56611) möglich",
            action = ActionType.POTENTIAL,
            gnr = "56612",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isLutsFollowUpPossible(RuleContext context, Patient patient) {
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)){
            return false;
        }
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56612"), context.billingQuartal)){
            return false;
        }
        // Example: 56611 in quartalMinus3 and one 56612 in quartalMinus1 give a count of 1 < 2, so
        // the result is true; a second earlier 56612 gives false.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56611"), Arrays.asList(new Quartal[]{context.quartalMinus1, context.quartalMinus2, context.quartalMinus3})) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("56612"), Arrays.asList(new Quartal[]{context.quartalMinus1, context.quartalMinus2, context.quartalMinus3})) < 2;
    }



    /**
     * Fires when 56612 is billed now and the three preceding quarters already hold at least two,
     * making the current one at least the third. Example: 56612 in quartalMinus1 and quartalMinus2
     * plus one now fires.
     */
    @Rule(
            name = "HzV TK Modul LUTS Nachsorge (56612) höchstens 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung LUTS (56611) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "56612",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkLutsFollowUpAtMostTwice(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56612"), context.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("56612"),
                        Arrays.asList(new Quartal[]{context.quartalMinus1, context.quartalMinus2, context.quartalMinus3})) > 1;
    }



    /**
     * Same year-span count as checkDiabetesleberOncePerYear, applied to 56613.
     */
    @Rule(
            name = "HzV TK Modul Diabetische Neuropathie (56613) nur ein Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "56613",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean checkNeuropathyOncePerYear(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("56613"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
    }



    /**
     * Only the billing quarter is read, although the requirement lists VQ through VVVQ; 56614 is
     * targeted when it shares the quarter with 56613.
     */
    @Rule(
            name = "HzV TK Modul Diabetische Neuropathie (56613) im Behandlungsfall nicht neben Modul Diabetische Neuropathie Nachsorge (56614) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "56614",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkNeuropathyWithFollowUp(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56613"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56614"), context.billingQuartal);
    }



    /**
     * Once-per-case count for 56614 over the billing quarter.
     */
    @Rule(
            name = "HzV TK Modul Diabetische Neuropathie Nachsorge (56614) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "56614",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkNeuropathyFollowUpOncePerCase(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("56614"), context.billingQuartal) > 1;
    }



    /**
     * Suggests 56614 after a 56613 in the billing quarter or one of the four before it, while
     * fewer than two 56614 fall in the three preceding quarters.
     */
    @Rule(
            name = "HzV TK Modul Diabetische Neuropathie Nachsorge (56614) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung Diabetische Neuropathie (56613) möglich",
            action = ActionType.POTENTIAL,
            gnr = "56614",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean isNeuropathyFollowUpPossible(RuleContext context, Patient patient) {
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)){
            return false;
        }
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56614"), context.billingQuartal)){
            return false;
        }
        // Because the 56613 window includes the billing quarter, a 56613 billed now satisfies the
        // first condition by itself; checkNeuropathyWithFollowUp tests that same quarter for 56613
        // together with 56614.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56613"),
                Arrays.asList(new Quartal[]{context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3,
                context.quartalMinus4})) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("56614"),
                        Arrays.asList(new Quartal[]{context.quartalMinus1, context.quartalMinus2, context.quartalMinus3})) < 2;
    }



    /**
     * Same year-span count as checkDiabetesleberOncePerYear, applied to 56615.
     */
    @Rule(
            name = "HzV TK Modul pAVK (56615) nur ein Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "56615",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean checkPavkOncePerYear(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("56615"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
    }



    /**
     * Only the billing quarter is read; 56616 is targeted when it is billed there next to 56615.
     */
    @Rule(
            name = "HzV TK Modul pAVK (56615) im Behandlungsfall nicht neben Modul pAVK Nachsorge (56616) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "56616",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkPavkWithFollowUp(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56615"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56616"), context.billingQuartal);
    }



    /**
     * Once-per-case count for 56616 over the billing quarter.
     */
    @Rule(
            name = "HzV TK Modul pAVK Nachsorge (56616) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "56616",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPavkFollowUpOncePerCase(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("56616"), context.billingQuartal) > 1;
    }



    /**
     * Same structure as isNeuropathyFollowUpPossible for 56615 and 56616. The 56615 window spans
     * the billing quarter plus four earlier ones, and the 56616 count spans three.
     */
    @Rule(
            name = "HzV TK Modul pAVK Nachsorge (56616) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung pAVK (56615) möglich",
            action = ActionType.POTENTIAL,
            gnr = "56616",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean isPavkFollowUpPossible(RuleContext context, Patient patient) {
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)){
            return false;
        }
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56616"), context.billingQuartal)){
            return false;
        }
        // Example: 56615 in the billing quarter with no earlier 56616 counts 0 < 2 and returns
        // true; two 56616 in quartalMinus1 to quartalMinus3 return false.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56615"),
                Arrays.asList(new Quartal[]{context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3,
                context.quartalMinus4})) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("56616"),
                        Arrays.asList(new Quartal[]{context.quartalMinus1, context.quartalMinus2, context.quartalMinus3})) < 2;
    }



    /**
     * Same year-span count as checkDiabetesleberOncePerYear, applied to 56617.
     */
    @Rule(
            name = "HzV TK Modul Chronische Nierenkrankheit (56617) nur ein Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "56617",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean checkKidneyDiseaseOncePerYear(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("56617"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
    }



    /**
     * Only the billing quarter is read; 56618 is targeted when it is billed there next to 56617.
     */
    @Rule(
            name = "HzV TK Modul Chronische Nierenkrankheit (56617) im Behandlungsfall nicht neben Modul Chronische Nierenkrankheit Nachsorge (56618) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "56618",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkKidneyDiseaseWithFollowUp(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56617"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56618"), context.billingQuartal);
    }



    /**
     * Once-per-case count for 56618 over the billing quarter.
     */
    @Rule(
            name = "HzV TK Modul Chronische Nierenkrankheit Nachsorge (56618) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "56618",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkKidneyFollowUpOncePerCase(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("56618"), context.billingQuartal) > 1;
    }



    /**
     * Same structure as isPavkFollowUpPossible, applied to 56617 and 56618.
     */
    @Rule(
            name = "HzV TK Modul Chronische Nierenkrankheit Nachsorge (56618) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung Chronische Nierenkrankheit (56617) möglich",
            action = ActionType.POTENTIAL,
            gnr = "56618",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean isKidneyFollowUpPossible(RuleContext context, Patient patient) {
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)){
            return false;
        }
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56618"), context.billingQuartal)){
            return false;
        }
        // The 56617 window includes the billing quarter; the 56618 count covers only quartalMinus1
        // through quartalMinus3.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56617"),
                Arrays.asList(new Quartal[]{context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3,
                context.quartalMinus4})) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("56618"),
                        Arrays.asList(new Quartal[]{context.quartalMinus1, context.quartalMinus2, context.quartalMinus3})) < 2;
    }



    /**
     * Same carer check as checkDiabetesleberOnlyByCarer, applied to 56610: removal only when the
     * billing quarter has no 0000.
     */
    @Rule(
            name = "HzV TK Modul Diabetesleber Nachsorge (56610) ist nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "56610",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkDiabetesleberFollowUpOnlyByCarer(RuleContext context, Patient patient) {
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)){
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56610"), context.billingQuartal);
    }



    /**
     * Same carer check, applied to 56611.
     */
    @Rule(
            name = "HzV TK Modul LUTS (56611) ist nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "56611",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkLutsOnlyByCarer(RuleContext context, Patient patient) {
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)){
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56611"), context.billingQuartal);
    }



    /**
     * Same carer check, applied to 56612.
     */
    @Rule(
            name = "HzV TK Modul LUTS Nachsorge (56612) ist nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "56612",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkLutsFollowUpOnlyByCarer(RuleContext context, Patient patient) {
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)){
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56612"), context.billingQuartal);
    }



    /**
     * Same carer check, applied to 56613.
     */
    @Rule(
            name = "HzV TK Modul Diabetische Neuropathie (56613) ist nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "56613",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkNeuropathyOnlyByCarer(RuleContext context, Patient patient) {
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)){
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56613"), context.billingQuartal);
    }



    /**
     * Same carer check, applied to 56614.
     */
    @Rule(
            name = "HzV TK Modul Diabetische Neuropathie Nachsorge (56614) ist nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "56614",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkNeuropathyFollowUpOnlyByCarer(RuleContext context, Patient patient) {
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)){
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56614"), context.billingQuartal);
    }



    /**
     * Same carer check, applied to 56615.
     */
    @Rule(
            name = "HzV TK Modul pAVK (56615) ist nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "56615",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPavkOnlyByCarer(RuleContext context, Patient patient) {
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)){
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56615"), context.billingQuartal);
    }



    /**
     * Same carer check, applied to 56616.
     */
    @Rule(
            name = "HzV TK Modul pAVK Nachsorge (56616) ist nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "56616",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPavkFollowUpOnlyByCarer(RuleContext context, Patient patient) {
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)){
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56616"), context.billingQuartal);
    }



    /**
     * Same carer check, applied to 56617.
     */
    @Rule(
            name = "HzV TK Modul Chronische Nierenkrankheit (56617) ist nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "56617",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkKidneyDiseaseOnlyByCarer(RuleContext context, Patient patient) {
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)){
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56617"), context.billingQuartal);
    }



    /**
     * Same carer check, applied to 56618.
     */
    @Rule(
            name = "HzV TK Modul Chronische Nierenkrankheit Nachsorge (56618) ist nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "56618",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkKidneyFollowUpOnlyByCarer(RuleContext context, Patient patient) {
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)){
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56618"), context.billingQuartal);
    }



    /**
     * Suggests 56609 based on diagnoses over the billing quarter and the four preceding quarters:
     * a diabetes diagnosis with "G" is needed, and K77.8 with "G" blocks it. For an existing
     * 56609, only the billing quarter is checked; checkDiabetesleberOncePerYear counts the year
     * span separately.
     */
    @Rule(
            name = "HzV TK Modul Diabetesleber (56609) möglich, da entsprechende gesicherte Diagnose vorhanden ist",
            action = ActionType.POTENTIAL,
            gnr = "56609",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean isDiabetesleberScreeningPossible(RuleContext context, Patient patient) {
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)){
            return false;
        }
        if(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("56609"), context.billingQuartal)){
            return false;
        }
        // K77.8 is searched with hasDiagnose, while the diabetes codes use hasDiagnoseBeginntMit
        // with the prefixes E10 through E14; a hit here ends the check with false before the
        // diabetes lookup.
        if (patient.hasDiagnose("K77.8", "G", Arrays.asList(new Quartal[]{context.billingQuartal, context.quartalMinus1,
                context.quartalMinus2, context.quartalMinus3, context.quartalMinus4}))) {
            return false;
        }
        return patient.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14", "G",
                Arrays.asList(new Quartal[]{context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3,
                context.quartalMinus4}));
    }



    /**
     * The annotation has no hzv attribute. The method returns false for patients the context
     * reports as HzV patients in the billing quarter, then requires a 0000 through the
     * BUNDESWEIT_TK contract, and it changes the Action it receives.
     */
    @Rule(
            name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich",
            action = ActionType.POTENTIAL,
            gnr = "01480"
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean isOrganDonationCounselingPossible(RuleContext context, Patient patient, Action action) {

        if (context.isHzvPatientInBillingQuartal(patient)) {
            return false;
        }

        // The 0000 check runs before setAPK, which builds the APK from the 0000 service that
        // getLeistung returns for 1L.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)) {
            return false;
        }
        // The APK is set before the final test, so it stays on the Action even when the method
        // then returns false.
        action.setAPK(new APK(patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), 1L, context.billingQuartal)));
        // Age is measured on today's date through new Date(), not on a service date as in the
        // other age checks: age 14 passes and 13 does not. A 01480 found by the raw code in the
        // getBisVorjahr span also returns false.
        return (!patient.hasLeistung("01480", Quartal.getBisVorjahr(context.billingQuartal))) &&
                (patient.getAlterAnTag(new Date()) > 13);
    }



    // Begin of HZV BW-TK IK numbers
    private static final String hzvIkNumbers = "100171007|100175502|100177504|100186801|100189405" +
            "|100571001|100575506|100577508|100586805|100589409" +
            "|100971005|100975500|100977502|100986809|100989403" +
            "|101300130|101302655|101371001|101375506|101377508" +
            "|101386805|101389409|101520363|101520900|101570104" +
            "|101571003|101575508|101575519|101576598|101576623" +
            "|101577500|101578603|101586807|101589310|101589401" +
            "|101771005|101775500|101777502|101786809|101789403" +
            "|102171012|102171023|102171432|102171864|102400510" +
            "|102800499|103071002|103075507|103077509|103086806" +
            "|103089400|103170002|103471006|103475501|103477503" +
            "|103486800|103489404|104071004|104075509|104077501" +
            "|104086808|104089402|104621748|104625695|105071007" +
            "|105075502|105077504|105086801|105089405|105171008" +
            "|105175503|105177505|105186802|105189406|106271001" +
            "|106275506|106277508|106286805|106289409|106371002" +
            "|106375507|106377509|106386806|106389400|106471003" +
            "|106475508|106477500|106486807|106489401|106571004" +
            "|106575509|106577501|106586808|106589402|106771006" +
            "|106775501|106777503|106786800|106789404|107271003" +
            "|107275508|107277500|107286807|107289401|107371004" +
            "|107375509|107377501|107386808|107389402|107871009" +
            "|107875504|107877506|107886803|107889407|108071003" +
            "|108075508|108077500|108086807|108089401|108371006" +
            "|108375501|108377013|108377503|108386800|108389404" +
            "|108429333|108429344|108429355|108429366|108432429" +
            "|108433135|108433146|108433157|108433168|108433179" +
            "|108433692|108434329|108434363|108537276|108734300" +
            "|108734333|109023665|109371008|109375503|109377505" +
            "|109386802|109389406|109530885|109530896|109530998" +
            "|109571000|109575505|109577006|109577507|109586804" +
            "|109589408|109720750|109771002|109775507|109777509" +
            "|109786806|109789400";

}
