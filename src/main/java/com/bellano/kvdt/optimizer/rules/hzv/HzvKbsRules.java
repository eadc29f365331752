/*
 * Defines the checks the optimizer runs for patients in the Baden-Württemberg KBS HzV contract.
 * Each public static method is a predicate over a RuleContext and a Patient, and its annotations
 * carry the rule name, action, code and quarter scope. Most rules return true when the billing
 * situation named in the rule holds. Some rules also take a Date, and run per day when marked
 * daily, or take a leistungCode for rules whose gnr lists several codes. The two prerequisite
 * methods gate the rest, and the only shared state is two constant code strings. Codes passed
 * through Hzv.BW_KBS.gnr are queried in their contract form, while bare strings such as
 * "88192|88194" are queried as written.
 */
package com.bellano.kvdt.optimizer.rules.hzv;

import com.bellano.kvdt.data.ChronicCodeSets;
import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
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

import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import static com.bellano.kvdt.model.ActionType.ENTFERNEN;
import static com.bellano.kvdt.model.ActionType.NACHTRAGEN;
import static com.bellano.kvdt.model.ActionType.POTENTIAL;
import static com.bellano.kvdt.model.ActionType.UEBERPRUEFEN;
import static com.bellano.kvdt.optimizer.misc.Quartale.AQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_JAHRESANFANG;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_VORJAHR;
import static com.bellano.kvdt.optimizer.misc.Quartale.VQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVVQ;
import static java.util.Arrays.asList;

/**
 * Contains rules concerning the HzV contract KBS in Baden-Württemberg.
 */
@Rules(RuleCategory.HZV)
public class HzvKbsRules {

    /**
     * Pipe-separated IK numbers handed to Patient.hasIk as one string in isKbsPatient. To add or
     * remove an entry, edit this literal and keep the "|" separators between entries.
     */
    private static final String hzvIkNumbers =
        "100105006|100705002|101005007|101305000|101505002|102105000|103105002|103505006|104405007|105505001|" +
            "106005008|106205000|106305001|106405002|106505003|106905007|107405004|107705007|107805008|108005002|" +
            "108405006|109305007|109505009|109705001|109905003|109906048|109906710|109906914|109906925|109919500|" +
            "109990508|109990553";
    /**
     * Pipe-separated diagnosis codes, used only by geriatricAssessmentPotential through the
     * two-argument hasDiagnoseBeginntMit. It is a single string, so a new code must be joined with
     * "|" and no spaces.
     */
    private static final String geriatricDiagnoses =
        "E41|F00|F01|F02|F03|F04|F05|F06|F07|F08|F09|F32|F33|F41|G20.1|G20.2|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|" +
            "G30|G31|G32|G54.6|G81.0|G81.1|H81|H82|I6|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|" +
            "R29.6|R32|R41|R42|R52.1|R54|R64|U50|U51|Z74|Z99.3";

    /**
     * Prerequisite that holds only when the context's KV equals the literal region name. The
     * umlaut in the string must match exactly what RuleContext.isKv compares against.
     */
    @RulePrerequisite
    public static boolean isInBadenWuerttemberg(final RuleContext context) {
        return context.isKv("Baden-Württemberg");
    }

    /**
     * Patient-level prerequisite combining three conditions, evaluated left to right with
     * short-circuit. First comes an IK match against hzvIkNumbers, then HzV enrollment as the
     * context sees it, then a BW_KBS contract on the patient itself.
     */
    @RulePrerequisite
    public static boolean isKbsPatient(final RuleContext context, final Patient patient) {
        // All three checks must pass. A patient with a matching IK who is not flagged as an HzV
        // patient by the context is excluded here.
        return patient.hasIk(hzvIkNumbers) && context.isHzvPatient(patient) && patient
            .hasHzvVertrag(Hzv.BW_KBS);
    }

    /**
     * Flags a 0000 billed under more than one LANR in the billing quarter. Each matching entry's
     * LANR is collected into a set, so repeated LANRs count once.
     */
    @Rule(
        name = "HzV KBS Behandlungspauschale " +
            "0000 nur durch einen Arzt in der gleichen Betriebsstätte abrechenbar",
        action = UEBERPRUEFEN,
        gnr = "0000",
        hzv = Hzv.BW_KBS)
    @RuleRequirement(AQ)
    public static boolean hasMultipleLanrFor0000(final RuleContext context, final Patient patient) {
        // Entries are matched by exact equality with the contract form of 0000. Example: LANRs A,
        // A, B give the set {A, B} of size 2, which is more than 1, so the rule is true. LANRs A
        // and A give size 1, so it is false.
        return patient.getLeistungen(context.billingQuartal).stream()
            .filter(l -> Hzv.BW_KBS.gnr("0000").equals(l.getGnr())).map(ScheinLeistung::getLanr)
            .collect(Collectors.toSet()).size() > 1;
    }

    /**
     * Fires when 0003 is billed this quarter but none of the chronic codes from ChronicCodeSets is
     * recorded for the quarter with the boolean flag set to true.
     */
    @Rule(
        name = "HzV KBS Chronikerpauschale (0003) ohne " + "entsprechende gesicherte Diagnose",
        action = UEBERPRUEFEN,
        gnr = "0003",
        hzv = Hzv.BW_KBS)
    @RuleRequirement(AQ)
    public static boolean chronicCareWithoutDiagnosis(final RuleContext context, final Patient patient) {
        // joinChronicCodes supplies the diagnosis set. The same call with the same flag appears in
        // addChronicCare and chronicDiagnosisMissingThisQuarter, so changing it here without
        // changing those would make the rules disagree.
        return patient.hasLeistung(Hzv.BW_KBS.gnr("0003"),
            context.billingQuartal) && !patient.hasDiagnose(ChronicCodeSets
            .joinChronicCodes(), true, context.billingQuartal);
    }

    /**
     * Removal rule for a second or further 0003 in the billing quarter. The count covers the whole
     * quarter, not a single day.
     */
    @Rule(
        name = "HzV KBS Chronikerpauschale (0003) nur ein Mal im Behandlungsfall abrechenbar",
        action = ENTFERNEN,
        gnr = "0003",
        hzv = Hzv.BW_KBS)
    @RuleRequirement(AQ)
    public static boolean chronicCareRepeated(final RuleContext context, final Patient patient) {
        // Example: two 0003 entries give a count of 2, which is more than 1, so the rule is true.
        // A single entry gives false.
        return patient.getLeistungCount(Hzv.BW_KBS.gnr("0003"), context.billingQuartal) > 1;
    }

    /**
     * Suggests adding 0000 when 0003 is present in the quarter but 0000 is not. Its annotation gnr
     * is 0000 because 0000 is the code to add.
     */
    @Rule(
        name =
            "HzV KBS Chronikerpauschale (0003) nur neben der Behandlungspauschale (0000) abrechenbar",
        action = NACHTRAGEN,
        gnr = "0000",
        hzv = Hzv.BW_KBS)
    @RuleRequirement(AQ)
    public static boolean addBasicCareFor0003(final RuleContext context, final Patient patient) {
        // The negated 0000 check comes first, so the 0003 lookup runs only when 0000 is absent.
        return !patient.hasLeistung(Hzv.BW_KBS.gnr("0000"), context.billingQuartal) && patient
            .hasLeistung(Hzv.BW_KBS.gnr("0003"), context.billingQuartal);
    }

    /**
     * Suggests adding 0003 when the quarter already has 0000, lacks 0003, and has a chronic
     * diagnosis with the flag set.
     */
    @Rule(name = "HzV KBS Chronikerpauschale (0003) abrechenbar", action = NACHTRAGEN, gnr = "0003",
        hzv = Hzv.BW_KBS)
    @RuleRequirement(AQ)
    public static boolean addChronicCare(final RuleContext context, final Patient patient) {
        // Quarters containing 0004 or 0005 are excluded up front. This mirrors
        // chronicCareWithDeputy, which removes 0003 in exactly that situation, so the two rules
        // cannot both fire.
        if ((patient.hasLeistung(Hzv.BW_KBS.gnr("0004|0005"), context.billingQuartal))) return false;
        // Example: 0000 is present, 0003 is absent and a chronic code is present, so the rule is
        // true. Adding 0003 would then make chronicCareWithoutDiagnosis false and
        // chronicCareRepeated stay false.
        return patient.hasLeistung(Hzv.BW_KBS.gnr("0000"),
            context.billingQuartal) && !patient.hasLeistung(Hzv.BW_KBS.gnr("0003"),
            context.billingQuartal) && patient.hasDiagnose(ChronicCodeSets
            .joinChronicCodes(), true, context.billingQuartal);
    }

    /**
     * Review rule for a chronic diagnosis that appears in the two prior quarters but not in the
     * billing quarter, while 0000 is billed and 0003 is not.
     */
    @Rule(
        name =
            "HzV KBS gesicherte Diagnose zu Chronikerpauschale (0003) in " +
                "Vorquartalen vorhanden, fehlt im aktuellen Quartal",
        action = UEBERPRUEFEN,
        gnr = "0000",
        hzv = Hzv.BW_KBS)
    @RuleRequirement({ AQ, VQ, VVQ })
    public static boolean chronicDiagnosisMissingThisQuarter(final RuleContext context,
                                                             final Patient patient) {
        // The earlier quarters are passed to hasDiagnose as a list of quartalMinus1 and
        // quartalMinus2. The current quarter is then checked separately with the same code set and
        // flag, so the rule only fires when the current quarter lacks the diagnosis.
        return !patient.hasLeistung(Hzv.BW_KBS.gnr("0003"),
            context.billingQuartal) && patient.hasLeistung(Hzv.BW_KBS.gnr("0000"),
            context.billingQuartal) && patient.hasDiagnose(ChronicCodeSets
            .joinChronicCodes(), true, Arrays.asList(context.quartalMinus1,
            context.quartalMinus2)) && !patient.hasDiagnose(ChronicCodeSets
            .joinChronicCodes(), true, context.billingQuartal);
    }

    /**
     * Removal rule for 0003 in any quarter that also contains 0004 or 0005. It is the counterpart
     * of the early exit in addChronicCare.
     */
    @Rule(
        name =
            "HzV KBS Chronikerpauschale (0003) nur durch Hausarzt abrechenbar, nicht im " +
                "Vertreterfall (0004) oder Zielauftragsfall (0005)",
        action = ENTFERNEN,
        gnr = "0003",
        hzv = Hzv.BW_KBS)
    @RuleRequirement(AQ)
    public static boolean chronicCareWithDeputy(final RuleContext context, final Patient patient) {
        // Both lookups cover the whole billing quarter, not a single day. A 0004 on any date
        // therefore conflicts with a 0003 on any other date.
        return patient.hasLeistung(Hzv.BW_KBS.gnr("0003"),
            context.billingQuartal) && patient.hasLeistung(Hzv.BW_KBS.gnr("0004|0005"),
            context.billingQuartal);
    }

    /**
     * Review rule, not a removal rule, for more than one 0004 in the billing quarter.
     */
    @Rule(
        name =
            "HzV KBS Vertreterpauschale (0004) muss nicht öfter als ein Mal " +
                "im Behandlungsfall abgerechnet werden",
        action = UEBERPRUEFEN,
        gnr = "0004",
        hzv = Hzv.BW_KBS)
    @RuleRequirement(AQ)
    public static boolean deputyCareRepeated(final RuleContext context, final Patient patient) {
        // Example: three 0004 entries give a count of 3, which is more than 1, so the rule is
        // true.
        return patient.getLeistungCount(Hzv.BW_KBS.gnr("0004"), context.billingQuartal) > 1;
    }

    /**
     * Review rule for 0004 billed in a quarter that has no 0000.
     */
    @Rule(
        name =
            "HzV KBS Vertreterpauschale (0004) ohne Kennzeichnung Arzt-Patienten-Kontakt (0000)",
        action = UEBERPRUEFEN,
        gnr = "0000",
        hzv = Hzv.BW_KBS)
    @RuleRequirement(AQ)
    public static boolean deputyCareWithoutContact(final RuleContext context,
                                                   final Patient patient) {
        // The absence of 0000 is tested first. Quarters that already have 0000 skip the 0004
        // lookup.
        return !patient.hasLeistung(Hzv.BW_KBS.gnr("0000"),
            context.billingQuartal) && patient.hasLeistung(Hzv.BW_KBS.gnr("0004"),
            context.billingQuartal);
    }

    /**
     * Daily rule: removes 0004 when 0004 and 0005 both appear on the same date. Entries on
     * different days of the quarter do not trigger it.
     */
    @Rule(
        name =
            "HzV KBS Vertreterpauschale (0004) am Behandlungstag nicht neben " +
                "Zielauftragspauschale (0005) abrechenbar",
        action = ENTFERNEN,
        gnr = "0004",
        hzv = Hzv.BW_KBS,
        daily = true)
    @RuleRequirement(AQ)
    public static boolean deputyWithTargetSameDay(final RuleContext context, final Patient patient,
                                                  final Date date) {
        // Both hasLeistung calls take the billing quarter and the date, narrowing the match to
        // that one day.
        return patient.hasLeistung(Hzv.BW_KBS.gnr("0004"),
            context.billingQuartal,
            date) && patient.hasLeistung(Hzv.BW_KBS.gnr("0005"),
            context.billingQuartal,
            date);
    }

    /**
     * Review rule for a 0005 in a quarter where 0000 appears both now and in at least one of the
     * three preceding quarters. It needs data for those earlier quarters.
     */
    @Rule(
        name =
            "HzV KBS Zielauftrag (0005) nicht neben der 0000 innerhalb der gleichen " +
                "BAG, MVZ abrechenbar",
        action = UEBERPRUEFEN,
        gnr = "0000",
        hzv = Hzv.BW_KBS)
    @RuleRequirement({ AQ, VQ, VVQ, VVVQ })
    public static boolean targetCareWithContact(final RuleContext context, final Patient patient) {
        // The second 0000 check passes quartalMinus1 to quartalMinus3 as one list. A patient whose
        // only 0000 is in the billing quarter therefore does not trigger the rule.
        return patient.hasLeistung(Hzv.BW_KBS.gnr("0000"),
            context.billingQuartal) && patient.hasLeistung(Hzv.BW_KBS.gnr("0000"),
            asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) && patient
            .hasLeistung(Hzv.BW_KBS.gnr("0005"), context.billingQuartal);
    }

    /**
     * Review rule for 0005 in a quarter without 0000. It parallels deputyCareWithoutContact.
     */
    @Rule(
        name =
            "HzV KBS Zielauftragspauschale (0005) ohne Kennzeichnung Arzt-Patienten-Kontakt " +
                "(0000)",
        action = UEBERPRUEFEN,
        gnr = "0000",
        hzv = Hzv.BW_KBS)
    @RuleRequirement(AQ)
    public static boolean targetCareWithoutContact(final RuleContext context,
                                                   final Patient patient) {
        // The negated 0000 check short-circuits, so the 0005 lookup runs only when 0000 is
        // missing.
        return !patient.hasLeistung(Hzv.BW_KBS.gnr("0000"),
            context.billingQuartal) && patient.hasLeistung(Hzv.BW_KBS.gnr("0005"),
            context.billingQuartal);
    }

    /**
     * Removes 01732 from any billing quarter that also contains 0004 or 0005, matching the pattern
     * of chronicCareWithDeputy.
     */
    @Rule(
        name = "HzV KBS Gesundheitsvorsorgeuntersuchung (01732) nur durch Hausarzt abrechenbar, " +
            "nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)",
        action = ENTFERNEN,
        gnr = "01732",
        hzv = Hzv.BW_KBS)
    @RuleRequirement(AQ)
    public static boolean checkupWithDeputy(final RuleContext context, final Patient patient) {
        // Both conditions are checked over the whole billing quarter.
        return patient.hasLeistung(Hzv.BW_KBS.gnr("01732"),
            context.billingQuartal) && patient.hasLeistung(Hzv.BW_KBS.gnr("0004|0005"),
            context.billingQuartal);
    }

    /**
     * Suggests 01732 when no 0004 or 0005 is present this quarter, no 01732 exists in either code
     * form over the getBisVorjahr range, and the patient was older than 34 on the first 0000 date.
     */
    @Rule(
        name = "HzV KBS Gesundheitsvorsorgeuntersuchung (01732) alle zwei Jahre möglich",
        action = POTENTIAL,
        gnr = "01732",
        hzv = Hzv.BW_KBS)
    @RuleRequirement(BIS_VORJAHR)
    public static boolean checkupBiennialPotential(final RuleContext context,
                                                   final Patient patient) {
        // Deputy or target-order quarters are excluded first. This keeps the suggestion from
        // contradicting checkupWithDeputy, which would remove 01732 in those quarters.
        if (patient.hasLeistung(Hzv.BW_KBS.gnr("0004|0005"),
            context.billingQuartal)) return false;
        // Wurde schon einmal durch HzV abgerechnet.
        if (patient.hasLeistung(Hzv.BW_KBS.gnr("01732"),
            Quartal.getBisVorjahr(context.billingQuartal))) return false;
        // The bare "01732" string is checked in addition to the contract form above, so an earlier
        // 01732 billed outside the contract also blocks the suggestion. The 0000 check before
        // getLeistung ensures getLeistung is only reached when a 0000 entry exists. Age is then
        // taken on the date of the entry returned for index 1. Example: age 34 gives false and age
        // 35 gives true, which matches checkupTooYoungOnDay's threshold of under 35.
        if (patient.hasLeistung("01732", Quartal.getBisVorjahr(context.billingQuartal)))
            return false;
        // Und Betreuungspauschale darf abgerechnet werden und Patient muss das richtige Alter haben.
        return patient.hasLeistung(Hzv.BW_KBS.gnr("0000"),
            context.billingQuartal) && patient.getAlterAnTag(patient.getLeistung(Hzv.BW_KBS
            .gnr("0000"), 1, context.billingQuartal).getDatum()) > 34;
    }

    /**
     * Daily removal rule for 01732 on a date when the patient is younger than 35.
     */
    @Rule(
        name =
            "HzV KBS Gesundheitsvorsorgeuntersuchung (01732) erst ab einem Alter " +
                "von 35 Jahren +1 Tag abrechenbar",
        action = ENTFERNEN,
        gnr = "01732",
        hzv = Hzv.BW_KBS,
        daily = true)
    @RuleRequirement(AQ)
    public static boolean checkupTooYoungOnDay(final RuleContext context, final Patient patient,
                                               final Date date) {
        // Age is measured on the rule's date, not on a 0000 date. Example: a patient who is 34 on
        // the date of the 01732 gives true, and one who is 35 gives false.
        return patient.hasLeistung(Hzv.BW_KBS.gnr("01732"),
            context.billingQuartal,
            date) && patient.getAlterAnTag(date) < 35;
    }

    /**
     * Removes the second or any further 01732 in the billing quarter.
     */
    @Rule(
        name = "HzV KBS Gesundheitsvorsorgeuntersuchung (01732) nur ein Mal im Behandlungsfall abrechenbar",
        action = ENTFERNEN,
        gnr = "01732",
        hzv = Hzv.BW_KBS)
    @RuleRequirement(AQ)
    public static boolean checkupRepeated(final RuleContext context, final Patient patient) {
        // Example: two 01732 entries in the quarter give a count of 2, which is more than 1, so
        // the rule is true.
        return patient.getLeistungCount(Hzv.BW_KBS.gnr("01732"), context.billingQuartal) > 1;
    }

    /**
     * Suggests 01731 for a patient with "M" as Geschlecht who is older than 44 on the first 0000
     * date. It applies only if no 01731 in either code form falls in the getBisJahresanfang range
     * and no 0004 or 0005 is billed this quarter.
     */
    @Rule(
        name = "HzV KBS Krebsvorsorge Mann (01731) möglich",
        action = POTENTIAL,
        gnr = "01731",
        hzv = Hzv.BW_KBS)
    @RuleRequirement(BIS_JAHRESANFANG)
    public static boolean menCancerScreeningPotential(final RuleContext context,
                                                      final Patient patient) {
        // The same early exit as the other suggestion rules keeps deputy and target-order quarters
        // out.
        if (patient.hasLeistung(Hzv.BW_KBS.gnr("0004|0005"),
            context.billingQuartal)) return false;
        // Wurde schon einmal durch die HzV abgerechnet.
        if (patient.hasLeistung(Hzv.BW_KBS.gnr("01731"),
            Quartal.getBisJahresanfang(context.billingQuartal))) return false;
        // The history window here comes from getBisJahresanfang, whereas 01732 and 01745 use
        // getBisVorjahr. The sex test is an exact equals against "M". Example: age 45 and "M" give
        // true, while age 44 gives false.
        if (patient.hasLeistung("01731", Quartal.getBisJahresanfang(context.billingQuartal)))
            return false;
        // Und Betreuungspauschale darf abgerechnet werden und Patient muss richtiges Geschlecht/Alter haben.
        return patient.hasLeistung(Hzv.BW_KBS.gnr("0000"),
            context.billingQuartal) && patient.getAlterAnTag(patient.getLeistung(Hzv.BW_KBS
            .gnr("0000"), 1, context.billingQuartal).getDatum()) > 44 && patient.getGeschlecht()
            .equals("M");
    }

    /**
     * Daily removal rule for 01731 on a date when the patient is younger than 45. It complements
     * the over-44 test in menCancerScreeningPotential.
     */
    @Rule(
        name =
            "HzV KBS Krebsvorsorge Mann (01731) erst ab einem Alter von 45 Jahren +1 " +
                "Tag abrechenbar",
        action = ENTFERNEN,
        gnr = "01731",
        hzv = Hzv.BW_KBS,
        daily = true)
    @RuleRequirement(AQ)
    public static boolean menCancerScreeningTooYoung(final RuleContext context,
                                                     final Patient patient, final Date date) {
        // Example: a patient who is 44 on the date gives true. One who is 45 on the date gives
        // false.
        return patient.hasLeistung(Hzv.BW_KBS.gnr("01731"),
            context.billingQuartal,
            date) && patient.getAlterAnTag(date) < 45;
    }

    /**
     * Removes 01731 billed in the quarter when Geschlecht is anything other than "M".
     */
    @Rule(
        name = "HzV KBS Krebsvorsorge Mann (01731) nur bei Männern abrechenbar",
        action = ENTFERNEN,
        gnr = "01731",
        hzv = Hzv.BW_KBS)
    @RuleRequirement(AQ)
    public static boolean menCancerScreeningNotMale(final RuleContext context,
                                                    final Patient patient) {
        // equals is called on the value returned by getGeschlecht, so the comparison is exact and
        // case-sensitive.
        return patient.hasLeistung(Hzv.BW_KBS.gnr("01731"),
            context.billingQuartal) && !patient.getGeschlecht().equals("M");
    }

    /**
     * Suggests 01745 when neither 01745 nor 01746 in either code form falls in the getBisVorjahr
     * range, no 0004 or 0005 is billed this quarter, and the patient was older than 34 on the
     * first 0000 date.
     */
    @Rule(
        name = "HzV KBS Hautkrebsscreening ab 35 Jahren (01745) alle 2 Kalenderjahre möglich",
        action = POTENTIAL,
        gnr = "01745",
        hzv = Hzv.BW_KBS)
    @RuleRequirement(BIS_VORJAHR)
    public static boolean skinScreeningPotential(final RuleContext context, final Patient patient) {
        // Deputy and target-order quarters exit early, as in the other suggestion rules.
        if (patient.hasLeistung(Hzv.BW_KBS.gnr("0004|0005"),
            context.billingQuartal)) return false;
        // Wurde schon einmal durch die HzV abgerechnet.
        if (patient.hasLeistung(Hzv.BW_KBS.gnr("01745|01746"),
            Quartal.getBisVorjahr(context.billingQuartal))) return false;
        // 01746 counts as prior history as well, so a previous 01746 also suppresses the
        // suggestion. The 0000 check before getLeistung guarantees an entry exists before its date
        // is read.
        if (patient.hasLeistung("01745|01746", Quartal.getBisVorjahr(context.billingQuartal)))
            return false;
        // Und Betreuungspauschale darf abgerechnet werden und Patient muss das richtige Alter haben.
        return patient.hasLeistung(Hzv.BW_KBS.gnr("0000"),
            context.billingQuartal) && patient.getAlterAnTag(patient.getLeistung(Hzv.BW_KBS
            .gnr("0000"), 1, context.billingQuartal).getDatum()) > 34;
    }

    /**
     * Daily removal rule for 01745 when the patient is younger than 35 on that date. Only 01745 is
     * tested, not 01746.
     */
    @Rule(
        name =
            "HzV KBS Hautkrebsscreening (01745) erst ab einem Alter von 35 Jahren +1 Tag " +
                "abrechenbar",
        action = ENTFERNEN,
        gnr = "01745",
        hzv = Hzv.BW_KBS,
        daily = true)
    @RuleRequirement(AQ)
    public static boolean skinScreeningTooYoung(final RuleContext context, final Patient patient,
                                                final Date date) {
        // Example: a patient aged 34 on the date gives true, and one aged 35 gives false.
        return patient.hasLeistung(Hzv.BW_KBS.gnr("01745"),
            context.billingQuartal,
            date) && patient.getAlterAnTag(date) < 35;
    }

    /**
     * Daily removal rule for 01100 and 0005 on the same date. The annotation targets 0005 as the
     * code to remove.
     */
    @Rule(
        name =
            "HzV KBS unvorhergesehene Inanspruchnahme I (01100) am Behandlungstag nicht neben " +
                "der Zielauftragspauschale (0005) abrechenbar",
        action = ENTFERNEN,
        gnr = "0005",
        hzv = Hzv.BW_KBS,
        daily = true)
    @RuleRequirement(AQ)
    public static boolean unplannedVisitISameDayAsTarget(final RuleContext context,
                                                         final Patient patient, final Date date) {
        // Both lookups are restricted to the given date within the billing quarter.
        return patient.hasLeistung(Hzv.BW_KBS.gnr("01100"),
            context.billingQuartal,
            date) && patient.hasLeistung(Hzv.BW_KBS.gnr("0005"),
            context.billingQuartal,
            date);
    }

    /**
     * Daily review rule for more than one 01100 on the same date.
     */
    @Rule(
        name =
            "HzV KBS unvorhergesehene Inanspruchnahme I (01100) nur in begründeten " +
                "Ausnahmefällen mehrfach am gleichen Tag abrechenbar",
        action = UEBERPRUEFEN,
        gnr = "01100",
        hzv = Hzv.BW_KBS,
        daily = true)
    @RuleRequirement(AQ)
    public static boolean unplannedVisitIRepeated(final RuleContext context,
                                                  final Patient patient, final Date date) {
        // getLeistungCountFromDate counts by date within the billing quarter. Example: two 01100
        // entries on the date give 2, which is more than 1, so the rule is true.
        return patient.getLeistungCountFromDate(Hzv.BW_KBS.gnr("01100"),
            context.billingQuartal,
            date) > 1;
    }

    /**
     * Daily removal rule for 01101 and 0005 on the same date. It has the same structure as the
     * 01100 rule above.
     */
    @Rule(
        name =
            "HzV KBS unvorhergesehene Inanspruchnahme II (01101) am Behandlungstag nicht " +
                "neben der Zielauftragspauschale (0005) abrechenbar",
        action = ENTFERNEN,
        gnr = "0005",
        hzv = Hzv.BW_KBS,
        daily = true)
    @RuleRequirement(AQ)
    public static boolean unplannedVisitIISameDayAsTarget(final RuleContext context,
                                                          final Patient patient, final Date date) {
        // Both conditions use the same date, so 01101 and 0005 on different days do not trigger
        // it.
        return patient.hasLeistung(Hzv.BW_KBS.gnr("01101"),
            context.billingQuartal,
            date) && patient.hasLeistung(Hzv.BW_KBS.gnr("0005"),
            context.billingQuartal,
            date);
    }

    /**
     * Daily review rule for more than one 01101 on a date.
     */
    @Rule(
        name =
            "HzV KBS unvorhergesehene Inanspruchnahme II (01101) nur in begründeten " +
                "Ausnahmefällen mehrfach am gleichen Tag abrechenbar",
        action = UEBERPRUEFEN,
        gnr = "01101",
        hzv = Hzv.BW_KBS,
        daily = true)
    @RuleRequirement(AQ)
    public static boolean unplannedVisitIIRepeated(final RuleContext context,
                                                   final Patient patient, final Date date) {
        // Example: a single 01101 on the date gives a count of 1, so the rule is false.
        return patient.getLeistungCountFromDate(Hzv.BW_KBS.gnr("01101"),
            context.billingQuartal,
            date) > 1;
    }

    /**
     * Daily removal of 02300 when 02301 or 02302 falls on the same date. This is skipped if a
     * diagnosis starting with D22 or T01 carries the "G" marker anywhere in the billing quarter.
     */
    @Rule(
        name =
            "HzV KBS kleinchirurgischer Eingriff I (02300) am Behandlungstag nicht neben " +
                "anderen kleinchirurgischen Eingriffen (02301, 02302) abrechenbar, Ausnahme Behandlung " +
                "von Nävuszellnävussyndrom (D22*), Versorgung mehrerer offener Wunden (T01*)",
        action = ENTFERNEN,
        gnr = "02300",
        hzv = Hzv.BW_KBS,
        daily = true)
    @RuleRequirement(AQ)
    public static boolean minorSurgeryIWithOthers(final RuleContext context,
                                                  final Patient patient, final Date date) {
        // The diagnosis exception is checked over the whole quarter, not just the date. A
        // qualifying diagnosis recorded on another day still suppresses the rule.
        return patient.hasLeistung(Hzv.BW_KBS.gnr("02300"), context.billingQuartal, date) &&
            patient.hasLeistung(Hzv.BW_KBS.gnr("02301|02302"), context.billingQuartal, date) &&
            !patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * Daily removal of a repeated 02300 on one date, with the same D22/T01 "G" exception over the
     * billing quarter.
     */
    @Rule(
        name =
            "HzV KBS kleinchirurgischer Eingriff I (02300) am Behandlungstag nicht mehrfach " +
                "abrechenbar, Ausnahme Behandlung von Nävuszellnävussyndrom (D22*), Versorgung mehrerer " +
                "offener Wunden (T01*)",
        action = ENTFERNEN,
        gnr = "02300",
        hzv = Hzv.BW_KBS,
        daily = true)
    @RuleRequirement(AQ)
    public static boolean minorSurgeryIRepeated(final RuleContext context, final Patient patient,
                                                final Date date) {
        // Example: two 02300 entries on the date and no matching diagnosis give true. With a D22
        // diagnosis marked "G" in the quarter, the rule gives false.
        return patient.getLeistungCountFromDate(Hzv.BW_KBS.gnr("02300"),
            context.billingQuartal,
            date) > 1 && !patient.hasDiagnoseBeginntMit(
            "D22|T01",
            "G",
            context.billingQuartal);
    }

    /**
     * Daily removal when 02300, 02301 and 02302 together exceed five on one date.
     */
    @Rule(
        name =
            "HzV KBS kleinchirurgischen Eingriffe (02300, 02301, 02302) am Behandlungstag bei " +
                "Behandlung von Nävuszellnävussyndrom (D22*) oder Versorgung mehrerer offener Wunden (T01*) " +
                "zusammen nicht öfter als 5 Mal abrechenbar",
        action = ENTFERNEN,
        gnr = "02300",
        hzv = Hzv.BW_KBS,
        daily = true)
    @RuleRequirement(AQ)
    public static boolean minorSurgeryCombinedLimit(final RuleContext context,
                                                    final Patient patient, final Date date) {
        // The count is not conditioned on any diagnosis here, so it applies alongside the
        // exception-based rules. Example: three 02300 and three 02301 entries on the date give 6,
        // which is more than 5, so the rule is true.
        return patient.getLeistungCountFromDate(Hzv.BW_KBS.gnr("02300|02301|02302"),
            context.billingQuartal,
            date) > 5;
    }

    /**
     * Daily removal of 02301 when 02302 falls on the same date, with the D22/T01 "G" exception.
     * The pairing with 02300 is handled by minorSurgeryIWithOthers.
     */
    @Rule(
        name =
            "HzV KBS kleinchirurgischer Eingriff II (02301) am Behandlungstag nicht neben " +
                "anderen kleinchirurgischen Eingriffen (02300, 02302) abrechenbar, Ausnahme Behandlung " +
                "von Nävuszellnävussyndrom (D22*) oder Versorgung mehrerer offener Wunden (T01*)",
        action = ENTFERNEN,
        gnr = "02301",
        hzv = Hzv.BW_KBS,
        daily = true)
    @RuleRequirement(AQ)
    public static boolean minorSurgeryIIWithIII(final RuleContext context,
                                                final Patient patient, final Date date) {
        // All three conditions must hold. The diagnosis check runs last and only when both codes
        // are present on the date.
        return patient.hasLeistung(Hzv.BW_KBS.gnr("02301"), context.billingQuartal, date) &&
            patient.hasLeistung(Hzv.BW_KBS.gnr("02302"), context.billingQuartal, date) &&
            !patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * Daily removal of a repeated 02301 on one date unless the D22/T01 "G" exception applies in
     * the quarter.
     */
    @Rule(
        name =
            "HzV KBS kleinchirurgischer Eingriff II (02301) am Behandlungstag nicht mehrfach " +
                "abrechenbar, Ausnahme Behandlung von Nävuszellnävussyndrom (D22*) oder Versorgung mehrerer " +
                "offener Wunden (T01*)",
        action = ENTFERNEN,
        gnr = "02301",
        hzv = Hzv.BW_KBS,
        daily = true)
    @RuleRequirement(AQ)
    public static boolean minorSurgeryIIRepeated(final RuleContext context, final Patient patient,
                                                 final Date date) {
        // Example: two 02301 entries on a date with no matching diagnosis give true.
        return patient.getLeistungCountFromDate(Hzv.BW_KBS.gnr("02301"),
            context.billingQuartal,
            date) > 1 && !patient.hasDiagnoseBeginntMit(
            "D22|T01",
            "G",
            context.billingQuartal);
    }

    /**
     * Daily removal of a repeated 02302 on one date, using the same exception test as the 02300
     * and 02301 rules.
     */
    @Rule(
        name =
            "HzV KBS kleinchirurgischer Eingriff III (02302) am Behandlungstag nicht mehrfach " +
                "abrechenbar, Ausnahme Behandlung von Nävuszellnävussyndrom (D22*), Versorgung mehrerer " +
                "offener Wunden (T01*)",
        action = ENTFERNEN,
        gnr = "02302",
        hzv = Hzv.BW_KBS,
        daily = true)
    @RuleRequirement(AQ)
    public static boolean minorSurgeryIIIRepeated(final RuleContext context,
                                                  final Patient patient, final Date date) {
        // The prefix string, marker and quarter must match the other minor-surgery rules, or the
        // exception would apply inconsistently.
        return patient.getLeistungCountFromDate(Hzv.BW_KBS.gnr("02302"),
            context.billingQuartal,
            date) > 1 && !patient.hasDiagnoseBeginntMit(
            "D22|T01",
            "G",
            context.billingQuartal);
    }

    /**
     * Suggests 03240 for a patient with a geriatricDiagnoses code in the billing quarter, fewer
     * than two 03240 in the three previous quarters, and none this quarter. The quarter must also
     * have 0000, and the patient must be older than 69 on the first 0000 date.
     */
    @Rule(
        name = "HzV KBS hausärztlich geriatrisches Basisassessment (03240) möglich",
        action = POTENTIAL,
        gnr = "03240",
        hzv = Hzv.BW_KBS)
    @RuleRequirement({ AQ, VQ, VVQ, VVVQ })
    public static boolean geriatricAssessmentPotential(final RuleContext context,
                                                       final Patient patient) {
        // The diagnosis check uses the overload without the "G" marker, unlike the surgery and
        // psychosomatic rules. Example: one 03240 in the prior three quarters passes the under-2
        // test, and two block it. Age 70 passes, age 69 does not.
        return patient.hasDiagnoseBeginntMit(geriatricDiagnoses, context.billingQuartal) &&
            patient.getLeistungCount(Hzv.BW_KBS.gnr("03240"),
                asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) < 2
            && !patient.hasLeistung(Hzv.BW_KBS.gnr("03240"), context.billingQuartal) &&
            patient.hasLeistung(Hzv.BW_KBS.gnr("0000"), context.billingQuartal) && patient
            .getAlterAnTag(patient.getLeistung(Hzv.BW_KBS.gnr("0000"), 1, context.billingQuartal)
                .getDatum()) > 69;
    }

    /**
     * Removes 03240 when the billing quarter has one and the three prior quarters already hold
     * more than one.
     */
    @Rule(
        name =
            "HzV KBS hausärztlich geriatrisches Basisassessment (03240) höchstens 2 Mal " +
                "im Versichertenteilnahmejahr abrechenbar",
        action = ENTFERNEN,
        gnr = "03240",
        hzv = Hzv.BW_KBS)
    @RuleRequirement({ AQ, VQ, VVQ, VVVQ })
    public static boolean geriatricAssessmentLimitPerYear(final RuleContext context,
                                                          final Patient patient) {
        // Example: two 03240 entries earlier plus one now gives a prior count of 2, which is more
        // than 1, so the rule is true. This is the inverse of the under-2 test in
        // geriatricAssessmentPotential.
        return patient.hasLeistung(Hzv.BW_KBS.gnr("03240"), context.billingQuartal) && patient
            .getLeistungCount(Hzv.BW_KBS.gnr("03240"),
                asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) > 1;
    }

    /**
     * Removes a second or further 03240 within the billing quarter.
     */
    @Rule(
        name =
            "HzV KBS hausärztlich geriatrisches Basisassessment (03240) nur ein Mal im " +
                "Behandlungsfall abrechenbar",
        action = ENTFERNEN,
        gnr = "03240",
        hzv = Hzv.BW_KBS)
    @RuleRequirement(AQ)
    public static boolean geriatricAssessmentRepeated(final RuleContext context,
                                                      final Patient patient) {
        // Example: two 03240 entries in the quarter give a count of 2, so the rule is true.
        return patient.getLeistungCount(Hzv.BW_KBS.gnr("03240"), context.billingQuartal) > 1;
    }

    /**
     * Removes any listed code queried in its bare form when the quarter also has the contract-form
     * 0000. The gnr list is consumed per code through the leistungCode parameter.
     */
    @Rule(
        name = "HzV KBS {gnr} bei HzV Patienten nicht auf KV-Schein abrechenbar",
        action = ENTFERNEN,
        gnr =
            "01611|01731|01732|01745|02300|02301|02302|03220|03221|03240|03360|03362|03321|33012|33042|" +
                "35100|35110|01100|01101|89100A|89100B|89100R|89101A|89101B|89101R|89102A|89102B|" +
                "89102R|89102V|89102W|89102X|89103A|89103B|89104A|89104B|89105A|89105B|89105R|89105V|" +
                "89105W|89105X|89106A|89106B|89107A|89107B|89107R|89107V|89107W|89107X|89108A|89108B|" +
                "89108R|89110A|89110B|89111|89112|89112Y|89113|89113A|89113B|89113V|89113W|89114|" +
                "89115A|89115B|89115R|89115V|89115W|89115X|89116A|89116B|89116R|89117A|89117B|89118A|" +
                "89118B|89119|89119R|89120|89120R|89120V|89120X|89121A|89121B|89121R|89122A|89122B|" +
                "89122R|89122V|89122W|89122X|89123|89124A|89124B|89124R|89125A|89125B|89126A|89126B|" +
                "89126V|89126W|89127A|89127B|89128A|89128B|89129A|89129B|89130V|89130W|89130X|89131A|" +
                "89131B|89131R|89131Y|89132V|89132W|89132X|89133Y|89133V|89133W|89134V|89134W|89134X|" +
                "89200A|89200B|89201A|89201B|89201R|89202A|89202B|89202R|89202V|89202W|89202X|89203A|" +
                "89203B|89300A|89300B|89301A|89301B|89301V|89301W|89302|89302R|89303|89303R|89303Y|" +
                "89400|89400R|89401A|89401B|89401V|89401W|89500A|89500B|89600A|89600B",
        hzv = Hzv.BW_KBS)
    @RuleRequirement(AQ)
    public static boolean kvOnlyBilledWithBasicCare(final RuleContext context, final Patient patient,
                                                    final String leistungCode) {
        // 0000 is wrapped in Hzv.BW_KBS.gnr, but leistungCode is passed as given. The second
        // lookup therefore targets the uncontracted form of the code.
        return patient.hasLeistung(Hzv.BW_KBS.gnr("0000"),
            context.billingQuartal) && patient.hasLeistung(leistungCode, context.billingQuartal);
    }

    /**
     * Removes a second or further 33042 in the billing quarter.
     */
    @Rule(
        name = "HzV KBS abdominelle Sonographie (33042) nur ein Mal im Behandlungsfall abrechenbar",
        action = ENTFERNEN,
        gnr = "33042",
        hzv = Hzv.BW_KBS)
    @RuleRequirement(AQ)
    public static boolean abdominalSonographyRepeated(final RuleContext context,
                                                      final Patient patient) {
        // Example: two 33042 entries give a count of 2, which is more than 1, so the rule is true.
        return patient.getLeistungCount(Hzv.BW_KBS.gnr("33042"), context.billingQuartal) > 1;
    }

    /**
     * Daily removal of 35110 when 35100 falls on the same date.
     */
    @Rule(
        name =
            "HzV KBS differentialdiagnostische Klärung psychosomatischer Krankheitszustände " +
                "(35100) am Behandlungstag nicht neben der verbalen Intervention bei psychosomatischen " +
                "Krankheitszuständen (35110) abrechenbar",
        action = ENTFERNEN,
        gnr = "35110",
        hzv = Hzv.BW_KBS,
        daily = true)
    @RuleRequirement(AQ)
    public static boolean psychoDiagnosticWithVerbal(final RuleContext context,
                                                     final Patient patient, final Date date) {
        // Both lookups are limited to the given date, so the two codes on different days do not
        // trigger the rule.
        return patient.hasLeistung(Hzv.BW_KBS.gnr("35100"), context.billingQuartal,
            date) && patient.hasLeistung(Hzv.BW_KBS.gnr("35110"), context.billingQuartal,
            date);
    }

    /**
     * Daily removal when more than three 35110 entries fall on one date.
     */
    @Rule(
        name =
            "HzV KBS verbale Intervention bei psychosomatischen Krankheitszuständen (35110) " +
                "höchstens 3 Mal am Behandlungstag abrechenbar",
        action = ENTFERNEN,
        gnr = "35110",
        hzv = Hzv.BW_KBS,
        daily = true)
    @RuleRequirement(AQ)
    public static boolean verbalInterventionExceeded(final RuleContext context,
                                                     final Patient patient, final Date date) {
        // Example: four 35110 entries on a date give 4, which is more than 3, so the rule is true.
        // Three give false.
        return patient.getLeistungCountFromDate(Hzv.BW_KBS.gnr("35110"),
            context.billingQuartal,
            date) > 3;
    }

    /**
     * Suggests 35100 or 35110 when neither is billed this quarter, 0000 is, and a diagnosis from
     * the listed F-code prefixes carries the "G" marker in the quarter.
     */
    @Rule(
        name =
            "HzV KBS Leistungen der Richtlinie Psychotherapie (35100, 35110) bei 15 Minuten Gespräch, " +
                "entsprechender Dokumentation möglich",
        action = POTENTIAL,
        gnr = "35100/35110",
        hzv = Hzv.BW_KBS)
    @RuleRequirement(AQ)
    public static boolean psychotherapyPotential(final RuleContext context,
                                                 final Patient patient) {
        // The F-code list is repeated literally in psychosomaticWithoutDiagnosis. Both copies must
        // change together so that the suggestion and the review rule agree.
        return !patient.hasLeistung(Hzv.BW_KBS.gnr("35100|35110"),
            context.billingQuartal) && patient
            .hasLeistung(Hzv.BW_KBS.gnr("0000"), context.billingQuartal) && patient
            .hasDiagnoseBeginntMit(
                "F32|F33|F34.1|F40|F41|F42|F43|F44|F45|F50|F51|F52|F60|F61|F62|F63|F64|F65|F66|F67|F68|F69|F90|F91|" +
                    "F92|F93|F94|F95|F96|F97|F98",
                "G",
                context.billingQuartal);
    }

    /**
     * Review rule for 35100 or 35110, passed one at a time as leistungCode, billed without a
     * "G"-marked diagnosis from the F-code list.
     */
    @Rule(
        name = "HzV KBS psychosomatische Leistunge ({gnr}) ohne leitliniengerechete Diagnose",
        action = UEBERPRUEFEN,
        gnr = "35100|35110",
        hzv = Hzv.BW_KBS)
    @RuleRequirement(AQ)
    public static boolean psychosomaticWithoutDiagnosis(final RuleContext context,
                                                        final Patient patient, final String leistungCode) {
        // leistungCode is wrapped in Hzv.BW_KBS.gnr, so only the contract form is checked.
        return patient.hasLeistung(Hzv.BW_KBS.gnr(leistungCode), context.billingQuartal) &&
            !patient.hasDiagnoseBeginntMit(
                "F32|F33|F34.1|F40|F41|F42|F43|F44|F45|F50|F51|F52|F60|F61|F62|F63|F64|F65|F66|F67|F68|F69|F90|F91|" +
                    "F92|F93|F94|F95|F96|F97|F98",
                "G",
                context.billingQuartal);
    }

    /**
     * Removes HIPST when it is billed this quarter and more than one HIPST falls in the
     * getBisVorjahr range.
     */
    @Rule(
        name =
            "HzV KBS Überprüfung des Impfstatus (HIPST) nur ein Mal innerhalb von 2 " +
                "Kalenderjahren abrechenbar",
        action = ENTFERNEN,
        gnr = "HIPST",
        hzv = Hzv.BW_KBS)
    @RuleRequirement(BIS_VORJAHR)
    public static boolean vaccinationCheckRepeated(final RuleContext context,
                                                   final Patient patient) {
        // Example: HIPST present now and a count of 2 over getBisVorjahr give true. A count of 1
        // gives false.
        return patient.hasLeistung(Hzv.BW_KBS.gnr("HIPST"),
            context.billingQuartal) && patient.getLeistungCount(Hzv.BW_KBS
            .gnr("HIPST"), Quartal.getBisVorjahr(context.billingQuartal)) > 1;
    }

    /**
     * Suggests HIPST when no 0004 or 0005 is billed this quarter, no HIPST falls in the
     * getBisVorjahr range, and 0000 is present.
     */
    @Rule(
        name = "HzV KBS Überprüfung des Impfstatus (HIPST) alle 2 Kalenderjahre möglich",
        action = POTENTIAL,
        gnr = "HIPST",
        hzv = Hzv.BW_KBS)
    @RuleRequirement(BIS_VORJAHR)
    public static boolean vaccinationCheckPotential(final RuleContext context,
                                                    final Patient patient) {
        // Deputy and target-order quarters return early, consistent with
        // vaccinationCheckWithDeputy removing HIPST there.
        if (patient.hasLeistung(Hzv.BW_KBS.gnr("0004|0005"),
            context.billingQuartal)) return false;
        // Only the contract form of HIPST is checked in the history window, unlike the screening
        // rules, which also check the bare code.
        return !patient.hasLeistung(Hzv.BW_KBS.gnr("HIPST"),
            Quartal.getBisVorjahr(context.billingQuartal)) && patient.hasLeistung(Hzv
            .BW_KBS.gnr("0000"), context.billingQuartal);
    }

    /**
     * Removes HIPST from any billing quarter that also contains 0004 or 0005.
     */
    @Rule(
        name =
            "HzV KBS Überprüfung des Impfstatus (HIPST) nur durch Hausarzt abrechenbar, nicht im " +
                "Vertreterfall (0004) oder Zielauftragsfall (0005)",
        action = ENTFERNEN,
        gnr = "HIPST",
        hzv = Hzv.BW_KBS)
    @RuleRequirement(AQ)
    public static boolean vaccinationCheckWithDeputy(final RuleContext context,
                                                     final Patient patient) {
        // Both lookups span the whole billing quarter.
        return patient.hasLeistung(Hzv.BW_KBS.gnr("HIPST"),
            context.billingQuartal) && patient.hasLeistung(Hzv.BW_KBS.gnr("0004|0005"),
            context.billingQuartal);
    }

    /**
     * Review rule that returns the code to report instead of a boolean. It returns null when it
     * does not apply, and otherwise "0000" or "0004".
     */
    @Rule(
        name =
            "HzV KBS KV-Schein Pseudoziffer (88192, 88194) ohne " +
                "HzV-Schein Betreuungspauschale (0000, 0004)",
        action = UEBERPRUEFEN,
        hzv = Hzv.BW_KBS)
    @RuleRequirement(AQ)
    public static String missingCareForPseudoCode(final RuleContext context, final Patient patient) {
        // Fires only when the quarter has neither contract-form 0000 nor 0004 but has the bare
        // 88192 or 88194.
        if (!patient.hasLeistung(Hzv.BW_KBS.gnr("0000|0004"),
            context.billingQuartal) && patient.hasLeistung("88192|88194",
            context.billingQuartal)) {
            // A 0000 in quartalMinus1 or quartalMinus2 takes precedence, so if both 0000 and 0004
            // were billed earlier, "0000" is returned.
            if (patient.hasLeistung(Hzv.BW_KBS.gnr("0000"),
                asList(context.quartalMinus1, context.quartalMinus2))) return "0000";
            // Example: only a 0004 in quartalMinus1 and no earlier 0000 gives "0004".
            if (patient.hasLeistung(Hzv.BW_KBS.gnr("0004"), asList(context.quartalMinus1, context
                    .quartalMinus2))) return "0004";
            // With no earlier 0000 or 0004, the result defaults to "0000".
            return "0000";
        }
        // null is the no-finding result for this String-returning rule.
        return null;
    }

    /**
     * Removes 88192 or 88194 when it appears in contract form. leistungCode is wrapped in
     * Hzv.BW_KBS.gnr, so the bare KV form does not trigger the rule.
     */
    @Rule(
        name = "HzV KBS Kennzeichnungsziffer {gnr} nur im KV-Schein abrechenbar, nicht im HzV-Schein",
        action = ENTFERNEN,
        gnr = "88192|88194",
        hzv = Hzv.BW_KBS)
    @RuleRequirement(AQ)
    public static boolean pseudoCodeOnKvOnly(final RuleContext context, final Patient patient,
                                             final String leistungCode) {
        // leistungCode arrives as one code from the annotation's gnr list.
        return patient.hasLeistung(Hzv.BW_KBS.gnr(leistungCode), context.billingQuartal);
    }

    /**
     * Review rule comparing the LANR of the first contract-form 0000 or 0004 entry with that of
     * the first bare 88192 or 88194 entry.
     */
    @Rule(
        name =
            "HzV KBS lebenslange Arztnummern im HzV-Schein und im KV-Schein sollten der gleiche " +
                "Betreuungsarzt sein",
        action = UEBERPRUEFEN,
        gnr = "0000/0004",
        hzv = Hzv.BW_KBS)
    @RuleRequirement(AQ)
    public static boolean lanrMismatchBetweenScheine(final RuleContext context,
                                                     final Patient patient) {
        // Both hasLeistung guards run before getLeistung, so getLeistung is only called when each
        // group has an entry. Example: LANRs A and B give true, and A and A give false.
        if (patient.hasLeistung(Hzv.BW_KBS.gnr("0000|0004"),
            context.billingQuartal) && patient.hasLeistung("88192|88194",
            context.billingQuartal))
            return !patient.getLeistung(Hzv.BW_KBS.gnr("0000|0004"),
                1,
                context.billingQuartal).getLanr().equals(patient.getLeistung("88192|88194", 1,
                context.billingQuartal).getLanr());
        // Without both the HzV code and the pseudo code, there is nothing to compare, so the rule
        // is false.
        return false;
    }

    /**
     * Removes a 0300-prefixed code from the KV claim when the quarter has contract-form 0000 or
     * 0004. Unlike most rules here, its annotation sets no hzv attribute.
     */
    @Rule(
        name =
            "HzV KBS Doppelabrechnung von Betreuungspauschale (0000, 0004) im HzV-Schein " +
                "und Versichertenpauschale (0300*) im KV-Schein ausgeschlossen",
        action = ENTFERNEN,
        gnr = "0300*")
    @RuleRequirement(AQ)
    public static boolean doubleBillingVersichertenpauschale(final RuleContext context,
                                                             final Patient patient) {
        // Ausnahme: 03008/04008 zusammen mit 88196 im KV-Schein.
        if (patient.hasLeistungBeginntMit("03008|04008", context.billingQuartal) && patient
            .hasLeistungBeginntMit("88196",
                context.billingQuartal)) return false;

        // The exception above is tested first, so a quarter with 03008 or 04008 plus 88196 never
        // reaches this check. The 0300 test uses hasLeistungBeginntMit, in line with the 0300*
        // pattern in the annotation.
        return patient.hasLeistung(Hzv.BW_KBS.gnr("0000|0004"),
            context.billingQuartal) && patient.hasLeistungBeginntMit("0300",
            context.billingQuartal);
    }

    /**
     * Removes a listed code in contract form when the quarter has 0000. It shares its gnr list
     * with notBillableToKvWithBasicCare, so the two lists must be edited together.
     */
    @Rule(
        name =
            "HzV KBS {gnr} bei HzV eingeschriebenen Patienten " +
                "nicht zu Lasten der HzV-Abrechnung abrechenbar",
        action = ENTFERNEN,
        gnr =
            "32025|32026|32027|32030|32031|32032|32035|32036|32037|32038|32039|32040|32041|" +
                "32042|32045|32046|32047|32050|32051|32052|32055|32056|32057|32058|32059|32060|32061|32062|" +
                "32063|32064|32065|32066|32067|32068|32069|32070|32071|32072|32073|32074|32075|32076|32077|" +
                "32078|32079|32081|32082|32083|32084|32085|32086|32087|32089|32092|32094|32101|32103|32104|" +
                "32105|32106|32107|32110|32111|32112|32113|32114|32115|32116|32117|32120|32121|32122|32123|" +
                "32124|32125|32128|32880|32881|32882",
        hzv = Hzv.BW_KBS)
    @RuleRequirement(AQ)
    public static boolean doubleBillingHzvOnly(final RuleContext context, final Patient patient,
                                               final String leistungCode) {
        // leistungCode is wrapped in Hzv.BW_KBS.gnr here, which is the only difference in the
        // check from notBillableToKvWithBasicCare.
        return patient.hasLeistung(Hzv.BW_KBS.gnr("0000"),
            context.billingQuartal) && patient.hasLeistung(Hzv.BW_KBS
            .gnr(leistungCode), context.billingQuartal);
    }

    /**
     * Removes a listed code in bare form when the quarter has contract-form 0000. Its annotation
     * has no hzv attribute.
     */
    @Rule(
        name =
            "HzV KBS {gnr} bei HzV eingeschriebenen Patienten " +
                "nicht zu Lasten der KV-Abrechnung abrechenbar",
        action = ENTFERNEN,
        gnr =
            "32025|32026|32027|32030|32031|32032|32035|32036|32037|32038|32039|32040|32041|" +
                "32042|32045|32046|32047|32050|32051|32052|32055|32056|32057|32058|32059|32060|32061|32062|" +
                "32063|32064|32065|32066|32067|32068|32069|32070|32071|32072|32073|32074|32075|32076|32077|" +
                "32078|32079|32081|32082|32083|32084|32085|32086|32087|32089|32092|32094|32101|32103|32104|" +
                "32105|32106|32107|32110|32111|32112|32113|32114|32115|32116|32117|32120|32121|32122|32123|" +
                "32124|32125|32128|32880|32881|32882")
    @RuleRequirement(AQ)
    public static boolean notBillableToKvWithBasicCare(final RuleContext context,
                                                       final Patient patient, final String leistungCode) {
        // leistungCode is queried as given, so this catches the uncontracted entry of the same
        // code that doubleBillingHzvOnly checks in contract form.
        return patient.hasLeistung(Hzv.BW_KBS.gnr("0000"),
            context.billingQuartal) && patient.hasLeistung(leistungCode, context.billingQuartal);
    }

    /**
     * Suggests 01480 and records the first 0000 entry as the APK on the supplied Action. It has no
     * hzv attribute and returns false for patients the context reports as HzV-enrolled in the
     * billing quarter. setAPK runs before the history and age tests, so the Action is written even
     * when the method then returns false. Age is taken from new Date(), the date the rule runs,
     * not a billing date. Example: a patient who is 14 today and has no earlier 01480 gives true.
     */
    @Rule(
        name =
            "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich",
        action = POTENTIAL,
        gnr = "01480")
    @RuleRequirement(BIS_VORJAHR)
    public static boolean organDonationAdvicePotential(final RuleContext context,
                                                       final Patient patient,
                                                       final Action out) {
        // Nur wenn der Patient im Abrechnungsquartal nicht über HzV eingeschrieben ist.
        if (context.isHzvPatientInBillingQuartal(patient)) return false;
        // Wird Betreuungspauschale bereits für Patienten abgerechnet?
        if (!patient.hasLeistung(Hzv.BW_KBS.gnr("0000"), context.billingQuartal)) return false;
        // Wenn ja, als APK in Ausgabe vermerken.
        out.setAPK(new APK(patient.getLeistung(Hzv.BW_KBS.gnr("0000"), 1, context.billingQuartal)));
        // Wurde Leistung noch nicht bis zum vergangen Jahr abgerechnet?
        return !patient.hasLeistung("01480", Quartal.getBisVorjahr(context.billingQuartal)) &&
            // Und ist Patient über 13 Jahre alt?
            patient.getAlterAnTag(new Date()) > 13;
    }
}
