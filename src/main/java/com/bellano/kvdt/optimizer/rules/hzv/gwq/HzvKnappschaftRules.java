/*
 * Checks the billing data of HZV patients under the Hzv.WL_KBS contract with a set of static
 * predicates, each marked by annotations that give its name, action, target GNR, contract and the
 * quarters it needs. Two @RulePrerequisite methods gate the rest: checkWestfalenLippe rebuilds the
 * shared static vaccination maps and tests the KV, and isEligiblePatient tests the patient's IK,
 * HZV status and contract. Each @Rule method asks the Patient about billed codes, diagnoses and
 * age in the billing quarter, or on one treatment date when daily = true, and returns true, or a
 * non-null String, when the situation in its name is found. Each getLeistung call is preceded by a
 * hasLeistung test for the same codes, so an entry is only fetched once it is known to exist. The
 * two vaccination rules at the end read firstLookup and secondLookup, which stay empty until
 * checkWestfalenLippe has run at least once.
 */
package com.bellano.kvdt.optimizer.rules.hzv.gwq;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;
import java.util.HashMap;
import java.util.Map;
import java.util.Date;
import com.bellano.kvdt.model.Quartal;
import java.util.Arrays;
import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.optimizer.rules.ApkModus;
import static com.bellano.kvdt.optimizer.misc.Quartale.AQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_VORJAHR;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_VORVORJAHR;
import static com.bellano.kvdt.optimizer.misc.Quartale.VQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVVQ;

// HZV Knappschaft rules for Westfalen-Lippe: vaccination code tables, patient eligibility
// and the Vertreterpauschale check.
@Rules(RuleCategory.HZV)
public class HzvKnappschaftRules {

    // ICD code -> vaccination GNRs, separated by '|'
    private static final Map<String, String> firstLookup = new HashMap<>();

    // vaccination GNR -> description
    private static final Map<String, String> secondLookup = new HashMap<>();

    // IK numbers, separated by '|'
    private static final String gnrCodes =
            "100105006|100705002|101005007|101305000|101505002|102105000|103105002|103505006|104405007|105505001|"
                    + "106005008|106205000|106305001|106405002|106505003|106905007|107405004|107705007|107805008|108005002|"
                    + "108405006|109305007|109505009|109705001|109905003|109906048|109906710|109906914|109906925|109919500|"
                    + "109990508|109990553";

    /**
     * Fills both vaccination maps on every call before it tests the KV, so the maps are populated
     * even in a run where the method then returns false because the KV is not Westfalen-Lippe.
     * vaccinationWithoutDiagnosis and diagnosisWithoutVaccination read only these maps. If either
     * runs before this method has run once, every lookup misses: the first reports the fallback
     * diagnosis text and a code followed by a space, and the second returns null.
     */
    @RulePrerequisite
    public static boolean checkWestfalenLippe(RuleContext ruleContext) {

        // Clearing first keeps repeated prerequisite calls from mixing old and new entries in
        // firstLookup. secondLookup is not cleared, but it gets the same fixed keys on every call,
        // so its put calls just replace each value with an equal one.
        firstLookup.clear();
        // Each value holds GNRs joined by '|' with no spaces. diagnosisWithoutVaccination passes
        // the whole value to Hzv.WL_KBS.gnr as one argument and shows it with '/' in place of '|'.
        // vaccinationWithoutDiagnosis finds the key for a GNR with a plain substring test on these
        // values.
        firstLookup.put(
                "Z23.5",
                "89124A|"
                        + "89124B|"
                        + "89124R");
        // Z23.6 maps to six codes, the standard and the other-indication diphtheria series.
        // diagnosisWithoutVaccination hands all six to one hasLeistung call, so the diagnosis is
        // paired with the list as a whole and not with any single code in it.
        firstLookup.put(
                "Z23.6",
                "89100A|"
                        + "89100B|"
                        + "89100R|"
                        + "89101A|"
                        + "89101B|"
                        + "89101R");
        // Z23.8 holds fourteen codes, as many as Z27.8, and mixes suffixed codes with bare ones
        // such as 89114 and 89119. Because the search in vaccinationWithoutDiagnosis is a
        // substring test, a search for 89119 finds this key through either "89119" or "89119R".
        firstLookup.put(
                "Z23.8",
                "89103A|"
                        + "89103B|"
                        + "89104A|"
                        + "89104B|"
                        + "89114|"
                        + "89115A|"
                        + "89115B|"
                        + "89115R|"
                        + "89118A|"
                        + "89118B|"
                        + "89119|"
                        + "89119R|"
                        + "89120|"
                        + "89120R");
        // The Z24.0 entry lists the standard polio series and the other-indication polio series;
        // the V, W and X codes for polio that exist in secondLookup are not listed here.
        firstLookup.put(
                "Z24.0",
                "89121A|"
                        + "89121B|"
                        + "89121R|"
                        + "89122A|"
                        + "89122B|"
                        + "89122R");
        // Z24.1 also holds 89134V and 89102W. These are the only codes with a V, W or X suffix in
        // firstLookup, so they are the only such codes that vaccinationWithoutDiagnosis can tie to
        // a real diagnosis key.
        firstLookup.put(
                "Z24.1",
                "89102A|"
                        + "89102B|"
                        + "89102R|"
                        + "89102W|"
                        + "89134V");
        // 89113 appears here as a code of its own and also as the start of 89113A and 89113B. A
        // substring search for 89113 in vaccinationWithoutDiagnosis therefore matches this entry
        // whichever of the three is billed.
        firstLookup.put(
                "Z24.4",
                "89113|"
                        + "89113A|"
                        + "89113B");
        // Z24.6 groups the hepatitis A and hepatitis B series, including the dialysis codes
        // 89108A, 89108B and 89108R, under one diagnosis key.
        firstLookup.put(
                "Z24.6",
                "89105A|"
                        + "89105B|"
                        + "89105R|"
                        + "89106A|"
                        + "89106B|"
                        + "89107A|"
                        + "89107B|"
                        + "89107R|"
                        + "89108A|"
                        + "89108B|"
                        + "89108R");
        // Worked example for diagnosisWithoutVaccination: with Z25.1 diagnosed as "G" and neither
        // code billed, the method returns "89111/89112".
        firstLookup.put(
                "Z25.1",
                "89111|"
                        + "89112");
        // Z25.8 mixes several series (HPV, varicella, rotavirus and herpes zoster codes) under one
        // key, so any of these twelve codes billed in the quarter satisfies a Z25.8 diagnosis in
        // diagnosisWithoutVaccination.
        firstLookup.put(
                "Z25.8",
                "89110A|"
                        + "89110B|"
                        + "89125A|"
                        + "89125B|"
                        + "89126A|"
                        + "89126B|"
                        + "89127A|"
                        + "89127B|"
                        + "89128A|"
                        + "89128B|"
                        + "89129A|"
                        + "89129B");
        // Z27.1 lists 89303 next to 89303R; the substring test finds this key for either code.
        firstLookup.put(
                "Z27.1",
                "89300A|"
                        + "89300B|"
                        + "89303|"
                        + "89303R");
        // Z27.3 is one of the shortest entries, two codes long; a billed 89400 or 89400R is enough
        // for diagnosisWithoutVaccination to stay silent for a Z27.3 diagnosis.
        firstLookup.put(
                "Z27.3",
                "89400|"
                        + "89400R");
        firstLookup.put(
                "Z27.4",
                "89301A|"
                        + "89301B");
        // Z27.8 lists 89302 next to 89302R, and both are found by the same substring search. It
        // also holds the combination codes 89500A/B and 89600A/B.
        firstLookup.put(
                "Z27.8",
                "89201A|"
                        + "89201B|"
                        + "89201R|"
                        + "89202A|"
                        + "89202B|"
                        + "89202R|"
                        + "89302|"
                        + "89302R|"
                        + "89401A|"
                        + "89401B|"
                        + "89500A|"
                        + "89500B|"
                        + "89600A|"
                        + "89600B");

        // Descriptions are keyed by the exact GNR and read with getOrDefault in
        // vaccinationWithoutDiagnosis, which puts the text after the code and a space. A code with
        // no entry here shows as the code and a trailing space.
        secondLookup.put("89100A","Diphtherie - Standardimpfung, S\u00e4uglinge, Kinder und Jugendliche bis 17 Jahre, erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89100B","Diphtherie - Standardimpfung, S\u00e4uglinge, Kinder und Jugendliche bis 17 Jahre, letzte Dosis");
        secondLookup.put("89100R","Diphtherie - Standardimpfung, S\u00e4uglinge, Kinder und Jugendliche bis 17 Jahre, Auffrischungsimpfung");
        secondLookup.put("89101A","Diphtherie - Sonstige Indikationen, erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89101B","Diphtherie - Sonstige Indikationen, letzte Dosis");
        secondLookup.put("89101R","Diphtherie - Sonstige Indikationen, Auffrischungsimpfung");
        secondLookup.put("89102A","Fr\u00fchsommermeningo-Enzephalitis (FSME), erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89102B","Fr\u00fchsommermeningo-Enzephalitis (FSME), letzte Dosis");
        secondLookup.put("89102R","Fr\u00fchsommer-Meningoenzephalitis (FSME), Auffrischungsimpfung");
        // 89102V has a description but no firstLookup value contains it, so
        // vaccinationWithoutDiagnosis reports this code with the text "(keine passende Diagnose)"
        // as the diagnosis parameter.
        secondLookup.put("89102V","Fr\u00fchsommermeningo-Enzephalitis (FSME), erste Dosen bzw. unvollst\u00e4ndige Impfserie - berufliche bzw. Reiseindikation");
        secondLookup.put("89102W","Fr\u00fchsommermeningo-Enzephalitis (FSME), letzte Dosis - berufliche bzw. Reiseindikation");
        secondLookup.put("89102X","Fr\u00fchsommermeningo-Enzephalitis (FSME), Auffrischungsimpfung - berufliche bzw. Reiseindikation");
        secondLookup.put("89103A","Haemophilus Influenzae b - Standardimpfung, S\u00e4uglinge und Kleinkinder, erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89103B","Haemophilus Influenzae b - Standardimpfung, S\u00e4uglinge und Kleinkinder, letzte Dosis");
        secondLookup.put("89104A","Haemophilus Influenzae b, sonstige Indikationen, erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89104B","Haemophilus Influenzae b, sonstige Indikationen, letzte Dosis");
        secondLookup.put("89105A","Hepatitis A, sonstige Indikationen, erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89105B","Hepatitis A, sonstige Indikationen, letzte Dosis");
        secondLookup.put("89105R","Hepatitis A, sonstige Indikationen, Auffrischungsimpfung");
        secondLookup.put("89105V","Hepatitis A , sonstige Indikationen (berufliche bzw. Reiseindikation), erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89105W","Hepatitis A , sonstige Indikationen (berufliche bzw. Reiseindikation), letzte Dosis");
        secondLookup.put("89105X","Hepatitis A , sonstige Indikationen (berufliche bzw. Reiseindikation), Auffrischungsimpfung");
        secondLookup.put("89106A","Hepatitis B - Standardimpfung, S\u00e4uglinge, Kinder und Jugendliche bis 17 Jahre, erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89106B","Hepatitis B - Standardimpfung, S\u00e4uglinge, Kinder und Jugendliche bis 17 Jahre, letzte Dosis");
        secondLookup.put("89107A","Hepatitis B - Sonstige Indikationen, erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89107B","Hepatitis B - Sonstige Indikationen, letzte Dosis");
        secondLookup.put("89107R","Hepatitis B - Sonstige Indikationen, Auffrischungsimpfung");
        secondLookup.put("89107V","Hepatitis B - Sonstige Indikationen (berufliche bzw. Reiseindikation), erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89107W","Hepatitis B - Sonstige Indikationen (berufliche bzw. Reiseindikation), letzte Dosis");
        secondLookup.put("89107X","Hepatitis B - Sonstige Indikationen (berufliche bzw. Reiseindikation), Auffrischungsimpfung");
        secondLookup.put("89108A","Hepatitis B - Dialysepatienten, erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89108B","Hepatitis B - Dialysepatienten, letzte Dosis");
        secondLookup.put("89108R","Hepatitis B - Dialysepatienten, Auffrischungsimpfung");
        secondLookup.put("89110A","Humane Papillomviren (HPV), M\u00e4dchen und weibl. Jugendliche, erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89110B","Humane Papillomviren (HPV), M\u00e4dchen und weibl. Jugendliche, letzte Dosis");
        // Keys such as 89111 carry no suffix letter, so only an exact "89111" from the caller
        // finds this description.
        secondLookup.put("89111",  "Influenza - Standardimpfung, Personen \u00fcber 60 Jahre, erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89112","Influenza - Sonstige Indikationen, erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89112Y","Influenza, erste Dosen bzw. unvollst\u00e4ndige Impfserie - berufliche bzw. Reiseindikation");
        secondLookup.put("89113","Masern, Erwachsene, erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89113A","Masern Standardimpfung - Kinder ab dem Alter von 11 Monaten, erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89113B","Masern Standardimpfung - Kinder ab dem Alter von 11 Monaten, letzte Dosis");
        secondLookup.put("89113V","Masern (berufliche bzw. Reiseindikation), erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89113W","Masern (berufliche bzw. Reiseindikation), letzte Dosis");
        secondLookup.put("89114","Meningokokken Konjugatimpfstoff - Standardimpfung, Kinder, erste Dosen Impfungen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89115A","Meningokokken - Sonstige Indikationen, erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89115B","Meningokokken - Sonstige Indikationen, letzte Dosis");
        secondLookup.put("89115R","Meningokokken - Sonstige Indikationen, Auffrischungsimpfung (Keine routinem\u00e4\u00dfige Auffrischung)");
        secondLookup.put("89115V","Meningokokken - Sonstige Indikationen (berufliche bzw. Reiseindikation), erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89115W","Meningokokken - Sonstige Indikationen (berufliche bzw. Reiseindikation), letzte Dosis");
        secondLookup.put("89115X","Meningokokken - Sonstige Indikationen (berufliche bzw. Reiseindikation), Auffrischungsimpfung");
        secondLookup.put("89118A","Pneumokokken-Konjugatimpfstoff (Standardimpfung), Kinder bis 24 Monate, erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89118B","Pneumokokken-Konjugatimpfstoff (Standardimpfung), Kinder bis 24 Monate, letzte Dosis");
        secondLookup.put("89119","Pneumokokken (Standardimpfung), Personen \u00fcber 60 Jahre, erste Dosen");
        secondLookup.put("89119R","Pneumokokken (Standardimpfung) Personen \u00fcber 60 Jahre, Auffrischungsimpfung (Keine routinem\u00e4\u00dfige Auffrischung)");
        secondLookup.put("89120","Pneumokokken, sonstige Indikation, erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89120R","Pneumokokken, sonstige Indikationen, Auffrischungsimpfung");
        secondLookup.put("89120V","Pneumokokken, sonstige Indikationen (berufliche bzw. Reiseindikation), erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89120X","Pneumokokken, sonstige Indikationen (berufliche bzw. Reiseindikation), Auffrischungsimpfung");
        secondLookup.put("89121A","Poliomyelitis (Kinderl\u00e4hmung) (Standardimpfung), S\u00e4uglinge, Kinder und Jugendliche bis 17 Jahre, erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89121B","Poliomyelitis (Kinderl\u00e4hmung) Standardimpfung, S\u00e4uglinge, Kinder und Jugendliche bis 17 Jahre, letzte Dosis");
        secondLookup.put("89121R","Poliomyelitis (Kinderl\u00e4hmung) Standardimpfung, S\u00e4uglinge, Kinder und Jugendliche bis 17 Jahre, Auffrischungsimpfung");
        secondLookup.put("89122A","Poliomyelitis - Sonstige Indikationen, erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89122B","Poliomyelitis - Sonstige Indikationen, letzte Dosis");
        secondLookup.put("89122R","Poliomyelitis - Sonstige Indikationen, Auffrischungsimpfung, Keine routinem\u00e4\u00dfige Auffrischungsimpfung");
        secondLookup.put("89122V","Poliomyelitis - Sonstige Indikationen (berufliche bzw. Reiseindikation), erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89122W","Poliomyelitis - Sonstige Indikationen (berufliche bzw. Reiseindikation), letzte Dosis");
        secondLookup.put("89122X","Poliomyelitis - Sonstige Indikationen (berufliche bzw. Reiseindikation), Auffrischungsimpfung");
        secondLookup.put("89124A","Tetanus (Wundstarrkrampf), erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89124B","Tetanus (Wundstarrkrampf), letzte Dosis");
        secondLookup.put("89124R","Tetanus (Wundstarrkrampf), Auffrischungsimpfung");
        secondLookup.put("89125A","Varizellen (Standardimpfung), S\u00e4uglinge, Kinder und Jugendliche bis 17 Jahre, erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89125B","Varizellen (Standardimpfung), S\u00e4uglinge, Kinder und Jugendliche bis 17 Jahre, letzte Dosis");
        secondLookup.put("89126A","Varizellen - Sonstige Indikationen, erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89126B","Varizellen - Sonstige Indikationen, letzte Dosis");
        secondLookup.put("89126V","Varizellen - Sonstige Indikationen (berufliche bzw. Reiseindikation), erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89126W","Varizellen - Sonstige Indikationen (berufliche bzw. Reiseindikation), letzte Dosis");
        secondLookup.put("89127A","Rotavirus, erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89127B","Rotavirus, letzte Dosis");
        secondLookup.put("89128A","Herpes Zoster - Standardimpfung (Personen > 60 Jahre), erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89128B","Herpes Zoster - Standardimpfung (Personen > 60 Jahre), letzte Dosis");
        secondLookup.put("89129A","Herpes Zoster - Sonstige Indikationen bei Personen > 50 Jahre, erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89129B","Herpes Zoster - Sonstige Indikationen bei Personen > 50 Jahre, letzte Dosis");
        // The cholera, yellow fever, rabies and typhoid codes from here on have descriptions only;
        // firstLookup maps no diagnosis to them, so they always get the fallback diagnosis text.
        secondLookup.put("89130V","Cholera, erste Dosen bzw. unvollst\u00e4ndige Impfserie - berufliche bzw. Reiseindikation");
        secondLookup.put("89130W","Cholera, letzte Dosis - berufliche bzw. Reiseindikation");
        secondLookup.put("89130X","Cholera, Auffrischungsimpfung - berufliche bzw. Reiseindikation");
        secondLookup.put("89131Y","Gelbfieber, erste Dosen bzw. unvollst\u00e4ndige Impfserie - berufliche bzw. Reiseindikation");
        secondLookup.put("89132V","Tollwut (berufliche bzw. Reiseindikation), erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89132W","Tollwut (berufliche bzw. Reiseindikation), letzte Dosis");
        secondLookup.put("89132X","Tollwut (berufliche bzw. Reiseindikation), Auffrischungsimpfung");
        secondLookup.put("89133V","Typhus oral (berufliche bzw. Reiseindikation), erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89133W","Typhus oral (berufliche bzw. Reiseindikation), letzte Dosis");
        secondLookup.put("89133Y","Typhus Inj. (berufliche bzw. Reiseindikation), erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89134V","Japanische Enzephalitis, erste Dosen bzw. unvollst\u00e4ndige Impfserie - berufliche bzw. Reiseindikation");
        secondLookup.put("89134W","Japanische Enzephalitis, letzte Dosis - berufliche bzw. Reiseindikation");
        secondLookup.put("89134X","Japanische Enzephalitis, Auffrischungsimpfung - berufliche bzw. Reiseindikation");
        secondLookup.put("89201A","Diphtherie, Tetanus (Td), erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89201B","Diphtherie, Tetanus (Td), letzte Dosis");
        secondLookup.put("89201R","Diphtherie, Tetanus (Td), Auffrischimpfung");
        secondLookup.put("89202A","Hepatitis A und Hepatitis B (HA - HB), erste Dosen bzw. unvollst\u00e4ndige Impfserie, Nur bei Vorliegen der Indikationen f\u00fcr eine Hapatitis A und eine Hapatitis B - Impfung");
        secondLookup.put("89202B","Hepatitis A und Hepatitis B (HA - HB), letzte Dosis, Nur bei Vorliegen der Indikationen f\u00fcr eine Hapatitis A und eine Hapatitis B - Impfung");
        secondLookup.put("89202R","Hepatitis A und Hepatitis B (HA - HB), Auffrischungsimpfung, Nur bei Vorliegen der Indikationen f\u00fcr eine Hapatitis A und eine Hapatitis B - Impfung");
        secondLookup.put("89202V","Hepatitis A und Hepatitis B (HA - HB) (berufliche bzw. Reiseindikation), erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89202W","Hepatitis A und Hepatitis B (HA - HB) (berufliche bzw. Reiseindikation), letzte Dosis");
        secondLookup.put("89202X","Hepatitis A und Hepatitis B (HA - HB) (berufliche bzw. Reiseindikation), Auffrischungsimpfung");
        secondLookup.put("89300A","Diphterie, Pertussis, Tetanus (DTaP), erste Dosen bzw. unvollst\u00e4ndige Impfzyklus");
        secondLookup.put("89300B","Diphterie, Pertussis, Tetanus (DTaP), letzte Dosis");
        secondLookup.put("89301A","Masern, Mumps, R\u00f6teln (MMR), erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89301B","Masern, Mumps, R\u00f6teln (MMR), letzte Dosis");
        secondLookup.put("89301V","Masern, Mumps, R\u00f6teln (MMR) (berufliche bzw. Reiseindikation), erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89301W","Masern, Mumps, R\u00f6teln (MMR) (berufliche bzw. Reiseindikation), letzte Dosis");
        secondLookup.put("89302","Diphtherie, Tetanus, Poliomyelitis (TdlPV), erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89302R","Diphtherie, Tetanus, Poliomyelitis (TdlPV), Auffrischungsimpfung, keine routinem\u00e4\u00dfige Auffrischung");
        secondLookup.put("89303","Diphtherie, Pertussis, Tetanus (Tdap), erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89303R","Diphtherie, Pertussis, Tetanus (Tdap), Auffrischungsimpfung");
        secondLookup.put("89303Y","Diphtherie, Pertussis, Tetanus (Tdap) (berufliche bzw. Reiseindiaktion), erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89400","Diphtherie, Pertussis, Tetanus, Poliomyelitis (TdapIPV), erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89400R","Diphtherie, Pertussis, Tetanus, Poliomyelitis (TdapIPV), Auffrischungsimpfung");
        secondLookup.put("89401A","Masern, Mumps, R\u00f6teln, Varizellen (MMRV), erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89401B","Masern, Mumps, R\u00f6teln, Varizellen (MMRV), letzte Dosis");
        secondLookup.put("89401V","Masern, Mumps, R\u00f6teln, Varizellen (MMRV) (berufliche bzw. Reiseindikation), erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89401W","Masern, Mumps, R\u00f6teln, Varizellen (MMRV) (berufliche bzw. Reiseindikation), letzte Dosis");
        secondLookup.put("89500A","Diphtherie, Pertussis, Tetanus, Poliomeylitis, Haemophilus influenzae Typ b (DtaP-IPV-Hib), erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89500B","Diphtherie, Pertussis, Tetanus, Poliomeylitis, Haemophilus influenzae Typ b (DtaP-IPV-Hib), letzte Dosis");
        secondLookup.put("89600A","Diphtherie, Pertussis, Tetanus, Poliomeylitis, Haemophilus influenzae Typ b, Hepatitis B (DtaP-IPV-Hib-HB), erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89600B","Diphtherie, Pertussis, Tetanus, Poliomeylitis, Haemophilus influenzae Typ b, Hepatitis B (DtaP-IPV-Hib-HB), letzte Dosis");

        // The KV test comes last, and its result alone decides the return value; the map filling
        // above never affects it.
        return ruleContext.isKv("Westfalen-Lippe");
    }

    /**
     * Admits a patient only if all three tests pass, in this order: the IK is in the list, the
     * context treats the patient as an HZV patient, and the patient has the WL_KBS contract. The
     * && chain stops at the first false. The literal passed to hasIk repeats the list held in
     * gnrCodes.
     */
    @RulePrerequisite
    public static boolean isEligiblePatient(RuleContext ruleContext, Patient patient) {
        return patient.hasIk(
                "100105006|100705002|101005007|101305000|101505002|102105000|103105002|103505006|104405007|105505001|"
                        + "106005008|106205000|106305001|106405002|106505003|106905007|107405004|107705007|107805008|108005002|"
                        + "108405006|109305007|109505009|109705001|109905003|109906048|109906710|109906914|109906925|109919500|"
                        + "109990508|109990553")
                && ruleContext.isHzvPatient(patient)
                && patient.hasHzvVertrag(Hzv.WL_KBS);
    }

    @Rule(
            name = "HzV Knappschaft Vertreterpauschale (0004) einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0004",
            hzv = Hzv.WL_KBS)
    @RuleRequirement(Quartale.AQ)
    public static boolean exceedsVertreterLimit(RuleContext ruleContext, Patient patient) {
        // getLeistungCount gets no date or doctor filter here, so entries from every day of the
        // quarter add to the same total.
        return patient.getLeistungCount(Hzv.WL_KBS.gnr("0004"), ruleContext.billingQuartal) > 1;
    }
	
	// HzV Knappschaft:
	
	@Rule(
			name = "HzV Knappschaft Vertreterpauschale (0004) am Behandlungstag nicht neben 0005 abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "0005",
			hzv = Hzv.WL_KBS,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean vertreterpauschaleNebenZielauftragDaily(final RuleContext context, final Patient patient,
			final Date date) {
		// Both 0004 and 0005 must be found on the same date for true; a 0004 on one day and a 0005
		// on another never meet here. The annotation attaches the rule to 0005, not to 0004.
		return patient.hasLeistung(Hzv.WL_KBS.gnr("0004"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.WL_KBS.gnr("0005"), context.billingQuartal, date);
	}
	
	/**
	 * Uses 0000 in the quarter as the contact test. A single 0000 on any day returns false for the
	 * whole quarter, and only when there is none does the result become whether 0004 is billed.
	 * Example: 0004 with no 0000 gives true; 0004 plus a 0000 on another day gives false.
	 */
	@Rule(
			name = "HzV Knappschaft Vertreterpauschale (0004) ben\u00f6tigt mind. einen Arzt-Patienten-Kontakt",
			action = ActionType.ENTFERNEN,
			gnr = "0004",
			hzv = Hzv.WL_KBS)
	@RuleRequirement(Quartale.AQ)
	public static boolean vertreterpauschaleNeedsContact(final RuleContext context, final Patient patient) {
		// This test has no date, so it cannot tell whether the contact happened on the same day as
		// the 0004.
		if (patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), context.billingQuartal)) return false;
		return patient.hasLeistung(Hzv.WL_KBS.gnr("0004"), context.billingQuartal);
	}

	/**
	 * Same shape as the 0004 contact rule, applied to 0005: no 0000 anywhere in the quarter and at
	 * least one 0005 gives true.
	 */
	@Rule(
			name = "HzV Knappschaft Zielauftragspauschale (0005) ben\u00f6tigt mind. einen Arzt-Patienten-Kontakt",
			action = ActionType.ENTFERNEN,
			gnr = "0005",
			hzv = Hzv.WL_KBS)
	@RuleRequirement(Quartale.AQ)
	public static boolean zielauftragspauschaleNeedsContact(final RuleContext context, final Patient patient) {
		if (patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), context.billingQuartal)) return false;
		return patient.hasLeistung(Hzv.WL_KBS.gnr("0005"), context.billingQuartal);
	}
	
	/**
	 * A quarter count of 0001 above one makes the rule true, so a second palliative flat rate in
	 * the same quarter is caught. No filter by date or doctor is passed to the count.
	 */
	@Rule(
			name = "HzV Knappschaft Betreuung von Palliativpatienten (0001) nur 1 Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "0001",
			hzv = Hzv.WL_KBS)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeOnlyOncePerCase(final RuleContext context, final Patient patient) {
		return patient.getLeistungCount(Hzv.WL_KBS.gnr("0001"), context.billingQuartal) > 1;
	}

	/**
	 * Daily check that 0000 and 0001 share the date. The rule's gnr is 0000, so the annotation
	 * names the base code as the target, not the 0001 from the rule name.
	 */
	@Rule(
			name = "HzV Knappschaft Betreuung von Palliativpatienten (0001) am Behandlungstag nicht neben 0000 abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "0000",
			hzv = Hzv.WL_KBS,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeNotWithBaseDaily(final RuleContext context, final Patient patient, final Date date) {
		return patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.WL_KBS.gnr("0001"), context.billingQuartal, date);
	}
	
	/**
	 * Fires only on a date that has 0001 and no 0000 while some 0000 exists elsewhere in the
	 * quarter. A quarter with no 0000 at all fails the first test and gives false on every date.
	 * Example: 0000 on the 3rd and 0001 on the 5th gives true for the 5th; 0001 and 0000 together
	 * on the 3rd gives false for the 3rd.
	 */
	@Rule(
			name = "HzV Knappschaft Betreuung von Palliativpatienten (0001) ben\u00f6tigt mind. einen Arzt-Patienten-Kontakt",
			action = ActionType.UEBERPRUEFEN,
			gnr = "0001",
			hzv = Hzv.WL_KBS,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeNeedsContactDaily(final RuleContext context, final Patient patient, final Date date) {
		// 0001 billed on a day without contact (0000) while a contact exists elsewhere in the quarter
		if (!patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), context.billingQuartal)) return false;
		// The per-date test for 0001 comes after the quarter test, so dates without 0001 return
		// false before the last lookup.
		if (!patient.hasLeistung(Hzv.WL_KBS.gnr("0001"), context.billingQuartal, date)) return false;
		// The last test is negated: the result is true only when the date has no 0000 of its own.
		return !patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), context.billingQuartal, date);
	}
	
	/**
	 * Compares doctors only after both guards pass, so getLeistung is never asked for 0001 or for
	 * 0004/0005 when either is missing. Only one entry per side is compared, the one getLeistung
	 * returns for argument 1L, so further entries with other LANRs do not change the result.
	 */
	@Rule(
			name = "HzV Knappschaft Betreuung von Palliativpatienten (0001) nur durch den Betreuarzt abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "0001",
			hzv = Hzv.WL_KBS)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeOnlyByCaregiver(final RuleContext context, final Patient patient) {
		if (!patient.hasLeistung(Hzv.WL_KBS.gnr("0001"), context.billingQuartal)) return false;

		// The '|' list in the gnr argument lets one call test 0004 and 0005 together; one of the
		// two is enough to pass.
		if (!patient.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), context.billingQuartal)) return false;

		String lanr0001 = patient.getLeistung(Hzv.WL_KBS.gnr("0001"), 1L, context.billingQuartal).getLanr();
		
		// Whichever of 0004 or 0005 getLeistung returns with 1L supplies the second LANR; the code
		// does not look at the other one.
		String lanr0004 = patient.getLeistung(Hzv.WL_KBS.gnr("0004|0005"), 1L, context.billingQuartal).getLanr();
		
		// violated when 0001 was billed by the same doctor who billed a substitute flat rate
		return lanr0001.equals(lanr0004);
	}
	
	/**
	 * A Z51.5 diagnosis with qualifier "G" anywhere in the quarter returns false at once. Only
	 * then is 0001 checked, so the result is true exactly when 0001 is billed without that
	 * diagnosis. The inner braces form a plain block and do not change the flow.
	 */
	@Rule(
			name = "HzV Knappschaft Betreuung von Palliativpatienten (0001) nur mit entsprechender Palliativ-Diagnose abrechenbar",
			action = ActionType.UEBERPRUEFEN,
			gnr = "0001",
			hzv = Hzv.WL_KBS)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeRequiresDiagnosis(final RuleContext context, final Patient patient) {
		{
			if (patient.hasDiagnose("Z51.5", "G", context.billingQuartal)) return false;
		}
		// Reaching this line means the diagnosis is absent, so a billed 0001 alone decides the
		// outcome.
		if (!patient.hasLeistung(Hzv.WL_KBS.gnr("0001"), context.billingQuartal)) return false;
		
		return true;
	}
	
	/**
	 * The same count test as palliativeOnlyOncePerCase, applied to 0003: two or more 0003 entries
	 * in the quarter give true. The action is UEBERPRUEFEN where the 0001 rule uses ENTFERNEN.
	 */
	@Rule(
			name = "HzV Knappschaft Betreuungspauschale Chroniker P3 (0003) nur 1 Mal im Behandlungsfall abrechenbar",
			action = ActionType.UEBERPRUEFEN,
			gnr = "0003",
			hzv = Hzv.WL_KBS)
	@RuleRequirement(Quartale.AQ)
	public static boolean chronicCareOnlyOncePerCase(final RuleContext context, final Patient patient) {
		return patient.getLeistungCount(Hzv.WL_KBS.gnr("0003"), context.billingQuartal) > 1;
	}
	
	/**
	 * Quarter-level contact test for 0003 in the same form as the 0004 and 0005 rules: any 0000
	 * clears it, and otherwise a billed 0003 gives true.
	 */
	@Rule(
			name = "HzV Knappschaft Betreuungspauschale Chroniker P3 (0003) ben\u00f6tigt mind. einen Hausarzt-Patienten-Kontakt",
			action = ActionType.ENTFERNEN,
			gnr = "0003",
			hzv = Hzv.WL_KBS)
	@RuleRequirement(Quartale.AQ)
	public static boolean chronicCareNeedsContact(final RuleContext context, final Patient patient) {
		{
			if (patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), context.billingQuartal)) return false;
		}
		return patient.hasLeistung(Hzv.WL_KBS.gnr("0003"), context.billingQuartal);
	}

	/**
	 * Compares the LANR of the 1L entry of 0003 with that of the 1L entry of 0004|0005, guarded by
	 * presence tests for both. Equal LANRs give true; unequal ones, or a missing code, give false.
	 */
	@Rule(
			name = "HzV Knappschaft Behandlungspauschale Chroniker (0003) nur vom Betreuarzt abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "0003",
			hzv = Hzv.WL_KBS)
	@RuleRequirement(Quartale.AQ)
	public static boolean chronicCareOnlyByCaregiver(final RuleContext context, final Patient patient) {
		if (!patient.hasLeistung(Hzv.WL_KBS.gnr("0003"), context.billingQuartal)) return false;

		// With no 0004 or 0005 in the quarter there is no second LANR to compare, so the rule
		// returns false.
		if (!patient.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), context.billingQuartal)) return false;

		String lanr0003 = patient.getLeistung(Hzv.WL_KBS.gnr("0003"), 1L, context.billingQuartal).getLanr();
		String lanr = patient.getLeistung(Hzv.WL_KBS.gnr("0004|0005"), 1L, context.billingQuartal).getLanr();

		// String.equals compares the two LANR texts exactly, so values that differ in any
		// character, such as spacing or leading zeros, do not match.
		return lanr0003.equals(lanr);
	}

    // Matches when the chronic-care flat rate 0003 is billed but none of the listed diagnoses is present.
    @Rule(
            name = "HzV Knappschaft Betreuungspauschale Chroniker P3 (0003) ohne entsprechende gesicherte Diagnose",
            gnr = "0003",
            hzv = Hzv.WL_KBS,
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean checkChronicDiagnosisMissing(RuleContext ctx, Patient patient) {
        // hasDiagnose gets the whole '|'-joined list and the quarter, but not the "G" qualifier
        // that most other diagnosis tests here pass. One matching code from the list returns false
        // before 0003 is looked at.
        if (patient.hasDiagnose("A02.1|A06.4|A06.5|A06.7|A20.1|A20.2|A20.7|A21.2|A22.0|A22.1|A22.7|A26.0|A26.7" +
        "|A31.0|A31.1|A32.0|A32.7|A36.3|A39.1|A39.2|A39.3|A39.4|A40.0|A40.1|A40.2|A40.3|A40.8|A40.9" +
        "|A41.0|A41.1|A41.2|A41.3|A41.4|A41.51|A41.52|A41.58|A41.8|A41.9|A42.0|A42.7|A43.0|A43.1" +
        "|A44.1|A46|A48.1|A54.4|A81.2|B00.7|B01.2|B05.2|B15.0|B16.0|B16.1|B16.2|B16.9|B17.0|B17.1" +
        "|B17.2|B17.8|B18.0|B18.2|B18.8|B18.9|B19.0|B20|B21|B22|B23.0|B23.8|B24|B25.0|B25.1|B25.2" +
        "|B25.80|B25.88|B25.9|B33.4|B37.1|B37.7|B37.81|B38.0|B38.1|B38.2|B38.3|B39.1|B39.2|B40.0" +
        "|B40.1|B40.2|B40.3|B41.0|B42.0|B43.0|B43.2|B44.0|B44.1|B44.2|B44.7|B44.8|B44.9|B45.0|B45.1" +
        "|B45.2|B45.3|B45.7|B45.8|B45.9|B46.0|B46.1|B46.2|B46.3|B46.4|B46.5|B46.8|B55.1|B58.3|B67.1" +
        "|B78.1|C00.0|C00.1|C00.2|C00.3|C00.4|C00.5|C00.6|C00.8|C00.9|C01|C02.0|C02.1|C02.2|C02.3" +
        "|C02.4|C02.8|C02.9|C03.0|C03.1|C03.9|C04.0|C04.1|C04.8|C04.9|C05.0|C05.1|C05.2|C05.8|C05.9" +
        "|C06.0|C06.1|C06.2|C06.8|C06.9|C07|C08.0|C08.1|C08.8|C08.9|C09.0|C09.1|C09.8|C09.9|C10.0" +
        "|C10.1|C10.2|C10.3|C10.4|C10.8|C10.9|C11.0|C11.1|C11.2|C11.3|C11.8|C11.9|C12|C13.0|C13.1" +
        "|C13.2|C13.8|C13.9|C14.0|C14.2|C14.8|C15.0|C15.1|C15.2|C15.3|C15.4|C15.5|C15.8|C15.9|C16.0" +
        "|C16.1|C16.2|C16.3|C16.4|C16.5|C16.6|C16.8|C16.9|C17.0|C17.1|C17.2|C17.3|C17.8|C17.9|C18.0" +
        "|C18.1|C18.2|C18.3|C18.4|C18.5|C18.6|C18.7|C18.8|C18.9|C19|C20|C21.0|C21.1|C21.2|C21.8|C22.0" +
        "|C22.1|C22.2|C22.3|C22.4|C22.7|C22.9|C23|C24.0|C24.1|C24.8|C24.9|C25.0|C25.1|C25.2|C25.3" +
        "|C25.4|C25.7|C25.8|C25.9|C26.0|C26.1|C26.8|C26.9|C30.0|C30.1|C31.0|C31.1|C31.2|C31.3|C31.8" +
        "|C31.9|C32.0|C32.1|C32.2|C32.3|C32.8|C32.9|C33|C34.0|C34.1|C34.2|C34.3|C34.8|C34.9|C37|C38.0" +
        "|C38.1|C38.2|C38.3|C38.4|C38.8|C39.0|C39.8|C39.9|C40.0|C40.1|C40.2|C40.3|C40.8|C40.9|C41.01" +
        "|C41.02|C41.1|C41.2|C41.30|C41.31|C41.32|C41.4|C41.8|C41.9|C45.0|C45.1|C45.2|C45.7|C45.9" +
        "|C46.0|C46.1|C46.2|C46.3|C46.7|C46.8|C46.9|C47.0|C47.1|C47.2|C47.3|C47.4|C47.5|C47.6|C47.8" +
        "|C47.9|C48.0|C48.1|C48.2|C48.8|C49.0|C49.1|C49.2|C49.3|C49.4|C49.5|C49.6|C49.8|C49.9|C50.0" +
        "|C50.1|C50.2|C50.3|C50.4|C50.5|C50.6|C50.8|C50.9|C51.0|C51.1|C51.2|C51.8|C51.9|C52|C53.0" +
        "|C53.1|C53.8|C53.9|C54.0|C54.1|C54.2|C54.3|C54.8|C54.9|C55|C56|C57.0|C57.1|C57.2|C57.3|C57.4" +
        "|C57.7|C57.8|C57.9|C58|C60.0|C60.1|C60.2|C60.8|C60.9|C61|C62.0|C62.1|C62.9|C63.0|C63.1|C63.2" +
        "|C63.7|C63.8|C63.9|C64|C65|C66|C67.0|C67.1|C67.2|C67.3|C67.4|C67.5|C67.6|C67.7|C67.8|C67.9" +
        "|C68.0|C68.1|C68.8|C68.9|C69.0|C69.1|C69.2|C69.3|C69.4|C69.5|C69.6|C69.8|C69.9|C70.0|C70.1" +
        "|C70.9|C71.0|C71.1|C71.2|C71.3|C71.4|C71.5|C71.6|C71.7|C71.8|C71.9|C72.0|C72.1|C72.2|C72.3" +
        "|C72.4|C72.5|C72.8|C72.9|C74.0|C74.1|C74.9|C75.1|C75.2|C75.3|C76.0|C76.1|C76.2|C76.3|C76.4" +
        "|C76.5|C76.7|C76.8|C77.0|C77.1|C77.2|C77.3|C77.4|C77.5|C77.8|C77.9|C78.0|C78.1|C78.2|C78.3" +
        "|C78.4|C78.5|C78.6|C78.7|C78.8|C79.0|C79.1|C79.2|C79.3|C79.4|C79.5|C79.6|C79.7|C79.81|C79.82" +
        "|C79.83|C79.84|C79.85|C79.86|C79.88|C79.9|C80.0|C80.9|C81.0|C81.1|C81.2|C81.3|C81.4|C81.7" +
        "|C81.9|C82.0|C82.1|C82.2|C82.3|C82.4|C82.5|C82.6|C82.7|C82.9|C83.0|C83.1|C83.3|C83.5|C83.7" +
        "|C83.8|C83.9|C84.0|C84.1|C84.4|C84.5|C84.6|C84.7|C84.8|C84.9|C85.1|C85.2|C85.7|C85.9|C86.0" +
        "|C86.1|C86.2|C86.3|C86.4|C86.5|C86.6|C88.00|C88.01|C88.20|C88.21|C88.30|C88.31|C88.40|C88.41" +
        "|C88.70|C88.71|C88.90|C88.91|C90.00|C90.01|C90.10|C90.11|C90.20|C90.21|C90.30|C90.31|C91.00" +
        "|C91.01|C91.10|C91.11|C91.30|C91.31|C91.40|C91.41|C91.50|C91.51|C91.60|C91.61|C91.70|C91.71" +
        "|C91.80|C91.81|C91.90|C91.91|C92.00|C92.01|C92.10|C92.11|C92.20|C92.21|C92.30|C92.31|C92.40" +
        "|C92.41|C92.50|C92.51|C92.60|C92.61|C92.70|C92.71|C92.80|C92.81|C92.90|C92.91|C93.00|C93.01" +
        "|C93.10|C93.11|C93.30|C93.31|C93.70|C93.71|C93.90|C93.91|C94.00|C94.01|C94.20|C94.21|C94.30" +
        "|C94.31|C94.40|C94.41|C94.60|C94.61|C94.70|C94.71|C94.8|C95.00|C95.01|C95.10|C95.11|C95.70" +
        "|C95.71|C95.8|C95.90|C95.91|C96.0|C96.2|C96.4|C96.5|C96.6|C96.7|C96.8|C96.9|C97|D05.1|D45" +
        "|D46.0|D46.1|D46.2|D46.4|D46.5|D46.6|D46.7|D46.9|D47.0|D47.1|D47.2|D47.3|D47.4|D47.5|D47.7" +
        "|D47.9|D59.0|D59.1|D59.2|D59.3|D59.4|D59.5|D59.6|D59.8|D59.9|D60.0|D60.1|D60.8|D60.9|D61.0" +
        "|D61.10|D61.18|D61.19|D61.2|D61.3|D61.8|D61.9|D63.0|D63.8|D64.0|D64.1|D64.2|D64.3|D64.8" +
        "|D65.0|D65.1|D65.2|D65.9|D66|D67|D68.00|D68.01|D68.09|D68.1|D68.20|D68.21|D68.22|D68.23" +
        "|D68.24|D68.25|D68.26|D68.28|D68.31|D68.32|D68.33|D68.34|D68.35|D68.38|D68.4|D68.5|D68.6" +
        "|D68.8|D68.9|D69.0|D69.1|D69.2|D69.3|D69.40|D69.41|D69.52|D69.53|D69.57|D69.58|D69.59|D69.60" +
        "|D69.61|D69.80|D69.88|D69.9|D70.0|D70.10|D70.11|D70.12|D70.13|D70.14|D70.18|D70.19|D70.3" +
        "|D70.5|D70.6|D70.7|D71|E10.01|E10.11|E10.20|E10.21|E10.30|E10.31|E10.40|E10.41|E10.50|E10.51" +
        "|E10.60|E10.61|E10.72|E10.73|E10.74|E10.75|E10.80|E10.81|E10.90|E10.91|E11.01|E11.11|E11.20" +
        "|E11.21|E11.30|E11.31|E11.40|E11.41|E11.50|E11.51|E11.60|E11.61|E11.72|E11.73|E11.74|E11.75" +
        "|E11.80|E11.81|E11.90|E11.91|E12.01|E12.11|E12.20|E12.21|E12.30|E12.31|E12.40|E12.41|E12.50" +
        "|E12.51|E12.60|E12.61|E12.72|E12.73|E12.74|E12.75|E12.80|E12.81|E12.90|E12.91|E13.01|E13.11" +
        "|E13.20|E13.21|E13.30|E13.31|E13.40|E13.41|E13.50|E13.51|E13.60|E13.61|E13.72|E13.73|E13.74" +
        "|E13.75|E13.80|E13.81|E13.90|E13.91|E14.01|E14.11|E14.20|E14.21|E14.30|E14.31|E14.40|E14.41" +
        "|E14.50|E14.51|E14.60|E14.61|E14.72|E14.73|E14.74|E14.75|E14.80|E14.81|E14.90|E14.91|E20.0" +
        "|E20.1|E20.8|E20.9|E21.0|E21.1|E21.2|E21.3|E21.4|E21.5|E22.0|E22.1|E22.2|E22.8|E22.9|E23.0" +
        "|E23.1|E23.2|E23.3|E23.6|E23.7|E24.0|E24.1|E24.2|E24.3|E24.4|E24.8|E24.9|E25.00|E25.01|E25.08" +
        "|E25.09|E25.8|E25.9|E26.0|E26.1|E26.8|E26.9|E27.0|E27.1|E27.2|E27.3|E27.4|E27.5|E27.8|E27.9" +
        "|E31.0|E31.1|E31.8|E31.9|E32.0|E32.1|E32.8|E32.9|E35.1|E70.0|E70.1|E70.2|E70.3|E70.8|E70.9" +
        "|E71.0|E71.1|E71.2|E71.3|E72.0|E72.1|E72.2|E72.3|E72.4|E72.5|E72.8|E72.9|E74.0|E74.1|E74.2" +
        "|E74.3|E74.4|E74.8|E74.9|E75.0|E75.1|E75.2|E75.3|E75.4|E75.5|E75.6|E76.0|E76.1|E76.2|E76.3" +
        "|E76.8|E76.9|E77.0|E77.1|E77.8|E77.9|E79.1|E80.0|E80.1|E80.2|E80.3|E83.0|E83.1|E83.30|E83.31" +
        "|E83.38|E83.39|E84.0|E84.1|E84.80|E84.87|E84.88|E84.9|E85.0|E85.1|E85.2|E85.3|E85.4|E85.8" +
        "|E85.9|E88.0|E88.3|E89.0|E89.1|E89.2|E89.3|E89.4|E89.5|E89.6|E89.8|E89.9|F00.0|F00.1|F00.2" +
        "|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F03|F05.0" +
        "|F05.1|F05.8|F05.9|F06.0|F06.1|F06.2|F06.3|F06.4|F10.0|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6" +
        "|F10.7|F10.8|F10.9|F11.0|F11.1|F11.2|F11.3|F11.4|F11.5|F11.6|F11.7|F11.8|F11.9|F12.0|F12.1" +
        "|F12.2|F12.3|F12.4|F12.5|F12.6|F12.7|F12.8|F12.9|F13.0|F13.1|F13.2|F13.3|F13.4|F13.5|F13.6" +
        "|F13.7|F13.8|F13.9|F14.0|F14.1|F14.2|F14.3|F14.4|F14.5|F14.6|F14.7|F14.8|F14.9|F15.0|F15.1" +
        "|F15.2|F15.3|F15.4|F15.5|F15.6|F15.7|F15.8|F15.9|F16.0|F16.1|F16.2|F16.3|F16.4|F16.5|F16.6" +
        "|F16.7|F16.8|F16.9|F18.0|F18.1|F18.2|F18.3|F18.4|F18.5|F18.6|F18.7|F18.8|F18.9|F19.0|F19.1" +
        "|F19.2|F19.3|F19.4|F19.5|F19.6|F19.7|F19.8|F19.9|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6" +
        "|F20.8|F20.9|F21|F22.0|F22.8|F22.9|F23.0|F23.1|F23.2|F23.3|F23.8|F23.9|F24|F25.0|F25.1|F25.2" +
        "|F25.8|F25.9|F28|F29|F30.0|F30.1|F30.2|F30.8|F30.9|F31.0|F31.1|F31.2|F31.3|F31.4|F31.5|F31.6" +
        "|F31.7|F31.8|F31.9|F32.0|F32.1|F32.2|F32.3|F32.8|F32.9|F33.0|F33.1|F33.2|F33.3|F33.4|F33.8" +
        "|F33.9|F34.0|F34.1|F45.40|F45.41|F50.00|F50.01|F50.08|F50.1|F50.2|F50.3|F50.4|F50.5|F50.8" +
        "|F50.9|F60.0|F60.1|F60.2|F60.30|F60.31|F60.4|F60.5|F60.6|F60.7|F60.8|F60.9|F61|F62.0|F62.1" +
        "|F62.80|F62.88|F62.9|F63.0|F63.1|F63.2|F63.3|F63.8|F63.9|F68.1|F68.8|F69|F84.0|F84.1|F84.2" +
        "|F84.3|F84.4|F84.5|F84.8|F84.9|G10|G11.0|G11.1|G11.2|G11.3|G11.4|G11.8|G11.9|G12.0|G12.1" +
        "|G12.2|G12.8|G12.9|G13.0|G13.1|G13.2|G13.8|G20.00|G20.01|G20.10|G20.11|G20.20|G20.21|G20.90" +
        "|G20.91|G23.0|G23.1|G23.2|G23.3|G23.8|G23.9|G30.0|G30.1|G30.8|G30.9|G31.82|G32.0|G35.0|G35.10" +
        "|G35.11|G35.20|G35.21|G35.30|G35.31|G35.9|G36.0|G36.1|G36.8|G36.9|G37.0|G37.1|G37.2|G37.3" +
        "|G37.4|G37.5|G37.8|G37.9|G40.00|G40.01|G40.02|G40.08|G40.09|G40.1|G40.2|G40.3|G40.4|G40.5" +
        "|G40.6|G40.7|G40.8|G40.9|G41.0|G41.1|G41.2|G41.8|G41.9|G46.0|G46.1|G46.2|G46.3|G46.4|G46.5" +
        "|G46.6|G46.7|G47.30|G47.31|G47.32|G47.38|G47.39|G47.4|G59.0|G60.0|G60.1|G60.2|G60.3|G60.8" +
        "|G60.9|G61.0|G61.1|G61.8|G61.9|G62.0|G62.1|G62.2|G62.80|G62.88|G62.9|G63.0|G63.1|G63.2|G63.3" +
        "|G63.4|G63.5|G63.6|G63.8|G64|G71.0|G71.2|G80.0|G80.1|G80.2|G80.3|G80.4|G80.8|G80.9|G81.0" +
        "|G81.1|G81.9|G82.00|G82.01|G82.02|G82.03|G82.09|G82.10|G82.11|G82.12|G82.13|G82.19|G82.20" +
        "|G82.21|G82.22|G82.23|G82.29|G82.30|G82.31|G82.32|G82.33|G82.39|G82.40|G82.41|G82.42|G82.43" +
        "|G82.49|G82.50|G82.51|G82.52|G82.53|G82.59|G82.60|G82.61|G82.62|G82.63|G82.64|G82.65|G82.66" +
        "|G82.67|G82.69|G83.0|G83.1|G83.2|G83.3|G83.40|G83.41|G83.49|G83.5|G83.8|G83.9|G91.0|G91.1" +
        "|G91.20|G91.21|G91.29|G91.3|G91.8|G91.9|G92|G93.1|G93.4|G93.5|G93.7|G93.80|G94.0|G94.1|G94.2" +
        "|G95.0|G95.10|G95.18|G95.2|G95.80|G95.81|G95.82|G95.83|G95.84|G95.85|G95.88|G95.9|G97.80|G97.81" +
        "|G97.82|G97.83|G97.84|G99.2|H58.21|H58.22|H58.23|H59.0|H59.8|H95.0|H95.1|I05.0|I05.1|I05.2" +
        "|I05.8|I05.9|I06.0|I06.1|I06.2|I06.8|I06.9|I07.0|I07.1|I07.2|I07.8|I07.9|I08.0|I08.1|I08.2" +
        "|I08.3|I08.8|I08.9|I09.1|I10.00|I10.01|I10.10|I10.11|I10.90|I10.91|I11.00|I11.01|I11.90|I11.91" +
        "|I12.00|I12.01|I12.90|I12.91|I13.00|I13.01|I13.10|I13.11|I13.20|I13.21|I13.90|I13.91|I15.00" +
        "|I15.01|I15.10|I15.11|I15.20|I15.21|I15.80|I15.81|I15.90|I15.91|I20.0|I20.1|I20.8|I20.9|I21.0" +
        "|I21.1|I21.2|I21.3|I21.4|I21.9|I22.0|I22.1|I22.8|I22.9|I23.0|I23.1|I23.2|I23.3|I23.4|I23.5" +
        "|I23.6|I23.8|I24.0|I24.1|I24.8|I24.9|I25.0|I25.10|I25.11|I25.12|I25.13|I25.14|I25.15|I25.16" +
        "|I25.19|I25.20|I25.21|I25.22|I25.29|I25.3|I25.4|I25.5|I25.6|I25.8|I25.9|I26.0|I26.9|I27.0" +
        "|I27.1|I27.20|I27.28|I27.8|I27.9|I28.0|I28.1|I28.8|I28.9|I34.0|I34.1|I34.2|I34.80|I34.88" +
        "|I34.9|I35.0|I35.1|I35.2|I35.8|I35.9|I36.0|I36.1|I36.2|I36.8|I36.9|I37.0|I37.1|I37.2|I37.8" +
        "|I37.9|I38|I39.0|I39.1|I39.2|I39.3|I39.4|I39.8|I42.0|I42.1|I42.2|I42.3|I42.4|I42.5|I42.6" +
        "|I42.7|I42.80|I42.88|I42.9|I43.0|I43.1|I43.2|I43.8|I45.6|I45.8|I45.9|I46.0|I46.9|I47.0|I47.1" +
        "|I47.2|I47.9|I48.0|I48.1|I48.2|I48.3|I48.4|I48.9|I49.0|I49.8|I49.9|I50.00|I50.01|I50.02|I50.03" +
        "|I50.04|I50.05|I50.11|I50.12|I50.13|I50.14|I50.19|I50.9|I51.5|I51.7|I60.0|I60.1|I60.2|I60.3" +
        "|I60.4|I60.5|I60.6|I60.7|I60.8|I60.9|I61.0|I61.1|I61.2|I61.3|I61.4|I61.5|I61.6|I61.8|I61.9" +
        "|I62.00|I62.01|I62.02|I62.09|I62.1|I62.9|I63.0|I63.1|I63.2|I63.3|I63.4|I63.5|I63.6|I63.8" +
        "|I63.9|I64|I67.4|I67.80|I69.0|I69.1|I69.2|I69.3|I69.4|I69.8|I70.0|I70.1|I70.20|I70.21|I70.22" +
        "|I70.23|I70.24|I70.25|I70.26|I70.29|I70.8|I70.9|I73.1|I73.8|I73.9|I77.0|I77.1|I77.2|I77.3" +
        "|I77.4|I77.5|I77.6|I77.8|I77.9|I79.2|I79.8|I85.0|I85.9|I86.4|I86.80|I86.81|I86.82|I97.0" +
        "|I97.1|I98.2|I98.3|J10.0|J11.0|J12.0|J12.1|J12.2|J12.3|J12.8|J12.9|J13|J14|J15.0|J15.1|J15.2" +
        "|J15.3|J15.4|J15.5|J15.6|J15.7|J15.8|J15.9|J16.0|J16.8|J17.0|J17.1|J17.2|J17.3|J17.8|J18.0" +
        "|J18.1|J18.2|J18.8|J18.9|J43.0|J43.1|J43.2|J43.8|J43.9|J44.00|J44.01|J44.02|J44.03|J44.09" +
        "|J44.10|J44.11|J44.12|J44.13|J44.19|J44.80|J44.81|J44.82|J44.83|J44.89|J44.90|J44.91|J44.92" +
        "|J44.93|J44.99|J47|J80.01|J80.02|J80.03|J80.09|J81|J84.0|J84.1|J84.8|J84.9|J85.0|J85.1|J85.2" +
        "|J85.3|J86.0|J86.9|J90|J91|J92.0|J92.9|J93.0|J93.1|J93.8|J93.9|J94.0|J94.1|J94.2|J94.8|J94.9" +
        "|J95.1|J95.2|J95.3|J95.4|J95.5|J95.80|J95.81|J95.82|J96.00|J96.01|J96.09|J96.10|J96.11|J96.19" +
        "|J96.90|J96.91|J96.99|J98.2|J98.3|J99.0|J99.1|J99.21|J99.22|J99.23|J99.8|K22.6|K29.0|K50.0" +
        "|K50.1|K50.80|K50.81|K50.82|K50.88|K50.9|K51.0|K51.2|K51.3|K51.4|K51.5|K51.8|K51.9|K52.0" +
        "|K56.0|K56.1|K56.2|K56.3|K56.4|K56.5|K56.6|K56.7|K62.7|K65.0|K65.8|K65.9|K67.0|K67.1|K67.2" +
        "|K67.3|K70.2|K70.3|K70.4|K71.7|K72.0|K72.1|K72.71|K72.72|K72.73|K72.74|K72.79|K72.9|K73.0" +
        "|K73.1|K73.2|K73.8|K73.9|K74.0|K74.1|K74.2|K74.3|K74.4|K74.5|K74.6|K75.0|K76.2|K76.3|K76.7" +
        "|K77.11|K77.12|K77.13|K77.14|K77.21|K77.22|K77.23|K77.8|K91.3|K91.80|K91.81|K91.82|K91.83" +
        "|K92.0|K92.1|K92.2|K93.21|K93.22|K93.23|K93.24|K93.31|K93.32|K93.33|K93.41|K93.42|K93.43|L00.0" +
        "|L00.1|L01.0|L01.1|L02.0|L02.1|L02.2|L02.3|L02.4|L02.8|L02.9|L03.01|L03.02|L03.10|L03.11|L03.2" +
        "|L03.3|L03.8|L03.9|L04.0|L04.1|L04.2|L04.3|L04.8|L04.9|L05.0|L05.9|L08.0|L08.1|L08.8|L08.9" +
        "|L40.0|L40.1|L40.2|L40.3|L40.4|L40.5|L40.8|L40.9|L41.0|L41.1|L41.3|L41.4|L41.5|L41.8|L41.9" +
        "|L88|L97|L98.4|L99.11|L99.12|L99.13|L99.14|L99.21|L99.22|L99.23|M00.00|M00.01|M00.02|M00.03" +
        "|M00.04|M00.05|M00.06|M00.07|M00.08|M00.09|M00.10|M00.11|M00.12|M00.13|M00.14|M00.15|M00.16" +
        "|M00.17|M00.18|M00.19|M00.20|M00.21|M00.22|M00.23|M00.24|M00.25|M00.26|M00.27|M00.28|M00.29" +
        "|M00.80|M00.81|M00.82|M00.83|M00.84|M00.85|M00.86|M00.87|M00.88|M00.89|M00.90|M00.91|M00.92" +
        "|M00.93|M00.94|M00.95|M00.96|M00.97|M00.98|M00.99|M01.00|M01.01|M01.02|M01.03|M01.04|M01.05" +
        "|M01.06|M01.07|M01.08|M01.09|M01.30|M01.31|M01.32|M01.33|M01.34|M01.35|M01.36|M01.37|M01.38" +
        "|M01.39|M01.40|M01.41|M01.42|M01.43|M01.44|M01.45|M01.46|M01.47|M01.48|M01.49|M01.50|M01.51" +
        "|M01.52|M01.53|M01.54|M01.55|M01.56|M01.57|M01.58|M01.59|M01.60|M01.61|M01.62|M01.63|M01.64" +
        "|M01.65|M01.66|M01.67|M01.68|M01.69|M01.80|M01.81|M01.82|M01.83|M01.84|M01.85|M01.86|M01.87" +
        "|M01.88|M01.89|M05.00|M05.01|M05.02|M05.03|M05.04|M05.05|M05.06|M05.07|M05.08|M05.09|M05.10" +
        "|M05.11|M05.12|M05.13|M05.14|M05.15|M05.16|M05.17|M05.18|M05.19|M05.20|M05.21|M05.22|M05.23" +
        "|M05.24|M05.25|M05.26|M05.27|M05.28|M05.29|M05.30|M05.31|M05.32|M05.33|M05.34|M05.35|M05.36" +
        "|M05.37|M05.38|M05.39|M05.80|M05.81|M05.82|M05.83|M05.84|M05.85|M05.86|M05.87|M05.88|M05.89" +
        "|M05.90|M05.91|M05.92|M05.93|M05.94|M05.95|M05.96|M05.97|M05.98|M05.99|M06.00|M06.01|M06.02" +
        "|M06.03|M06.04|M06.05|M06.06|M06.07|M06.08|M06.09|M06.10|M06.11|M06.12|M06.13|M06.14|M06.15" +
        "|M06.16|M06.17|M06.18|M06.19|M06.20|M06.21|M06.22|M06.23|M06.24|M06.25|M06.26|M06.27|M06.28" +
        "|M06.29|M06.30|M06.31|M06.32|M06.33|M06.34|M06.35|M06.36|M06.37|M06.38|M06.39|M06.40|M06.41" +
        "|M06.42|M06.43|M06.44|M06.45|M06.46|M06.47|M06.48|M06.49|M06.80|M06.81|M06.82|M06.83|M06.84" +
        "|M06.85|M06.86|M06.87|M06.88|M06.89|M06.90|M06.91|M06.92|M06.93|M06.94|M06.95|M06.96|M06.97" +
        "|M06.98|M06.99|M07.00|M07.04|M07.07|M07.09|M07.10|M07.11|M07.12|M07.13|M07.14|M07.15|M07.16" +
        "|M07.17|M07.18|M07.19|M07.2|M07.30|M07.31|M07.32|M07.33|M07.34|M07.35|M07.36|M07.37|M07.38" +
        "|M07.39|M07.40|M07.41|M07.42|M07.43|M07.44|M07.45|M07.46|M07.47|M07.48|M07.49|M07.50|M07.51" +
        "|M07.52|M07.53|M07.54|M07.55|M07.56|M07.57|M07.58|M07.59|M08.00|M08.01|M08.02|M08.03|M08.04" +
        "|M08.05|M08.06|M08.07|M08.08|M08.09|M08.10|M08.11|M08.12|M08.13|M08.14|M08.15|M08.16|M08.17" +
        "|M08.18|M08.19|M08.20|M08.21|M08.22|M08.23|M08.24|M08.25|M08.26|M08.27|M08.28|M08.29|M08.3" +
        "|M08.40|M08.41|M08.42|M08.43|M08.44|M08.45|M08.46|M08.47|M08.48|M08.49|M08.70|M08.71|M08.72" +
        "|M08.73|M08.74|M08.75|M08.76|M08.77|M08.78|M08.79|M08.80|M08.81|M08.82|M08.83|M08.84|M08.85" +
        "|M08.86|M08.87|M08.88|M08.89|M08.90|M08.91|M08.92|M08.93|M08.94|M08.95|M08.96|M08.97|M08.98" +
        "|M08.99|M09.00|M09.01|M09.02|M09.03|M09.04|M09.05|M09.06|M09.07|M09.08|M09.09|M09.10|M09.11" +
        "|M09.12|M09.13|M09.14|M09.15|M09.16|M09.17|M09.18|M09.19|M09.20|M09.21|M09.22|M09.23|M09.24" +
        "|M09.25|M09.26|M09.27|M09.28|M09.29|M09.80|M09.81|M09.82|M09.83|M09.84|M09.85|M09.86|M09.87" +
        "|M09.88|M09.89|M12.30|M12.31|M12.32|M12.33|M12.34|M12.35|M12.36|M12.37|M12.38|M12.39|M16.0" +
        "|M16.1|M16.2|M16.3|M16.4|M16.5|M16.6|M16.7|M16.9|M17.0|M17.1|M17.2|M17.3|M17.4|M17.5|M17.9" +
        "|M19.05|M19.25|M19.85|M19.95|M30.0|M30.1|M30.2|M30.3|M30.8|M31.0|M31.1|M31.3|M31.4|M31.5" +
        "|M31.6|M31.7|M31.8|M31.9|M32.0|M32.1|M32.8|M32.9|M33.0|M33.1|M33.2|M33.9|M34.0|M34.1|M34.2" +
        "|M34.8|M34.9|M35.0|M35.1|M35.2|M35.3|M35.4|M35.5|M35.6|M35.7|M35.8|M35.9|M36.0|M36.51|M36.52" +
        "|M36.53|M36.8|M45.00|M45.01|M45.02|M45.03|M45.04|M45.05|M45.06|M45.07|M45.08|M45.09|M46.20" +
        "|M46.21|M46.22|M46.23|M46.24|M46.25|M46.26|M46.27|M46.28|M46.29|M47.00|M47.01|M47.02|M47.03" +
        "|M47.04|M47.05|M47.06|M47.07|M47.08|M47.09|M48.00|M48.01|M48.02|M48.03|M48.04|M48.05|M48.06" +
        "|M48.07|M48.08|M48.09|M48.40|M48.41|M48.42|M48.43|M48.44|M48.45|M48.46|M48.47|M48.48|M48.49" +
        "|M48.50|M48.51|M48.52|M48.53|M48.54|M48.55|M48.56|M48.57|M48.58|M48.59|M72.60|M72.61|M72.62" +
        "|M72.63|M72.64|M72.65|M72.66|M72.67|M72.68|M72.69|M79.00|M79.01|M79.02|M79.03|M79.04|M79.05" +
        "|M79.06|M79.07|M79.08|M79.09|M86.00|M86.01|M86.02|M86.03|M86.04|M86.05|M86.06|M86.07|M86.08" +
        "|M86.09|M86.10|M86.11|M86.12|M86.13|M86.14|M86.15|M86.16|M86.17|M86.18|M86.19|M86.20|M86.21" +
        "|M86.22|M86.23|M86.24|M86.25|M86.26|M86.27|M86.28|M86.29|M86.30|M86.31|M86.32|M86.33|M86.34" +
        "|M86.35|M86.36|M86.37|M86.38|M86.39|M86.40|M86.41|M86.42|M86.43|M86.44|M86.45|M86.46|M86.47" +
        "|M86.48|M86.49|M86.50|M86.51|M86.52|M86.53|M86.54|M86.55|M86.56|M86.57|M86.58|M86.59|M86.60" +
        "|M86.61|M86.62|M86.63|M86.64|M86.65|M86.66|M86.67|M86.68|M86.69|M86.80|M86.81|M86.82|M86.83" +
        "|M86.84|M86.85|M86.86|M86.87|M86.88|M86.89|M86.90|M86.91|M86.92|M86.93|M86.94|M86.95|M86.96" +
        "|M86.97|M86.98|M86.99|M87.00|M87.01|M87.02|M87.03|M87.04|M87.05|M87.06|M87.07|M87.08|M87.09" +
        "|M87.10|M87.11|M87.12|M87.13|M87.14|M87.15|M87.16|M87.17|M87.18|M87.19|M87.20|M87.21|M87.22" +
        "|M87.23|M87.24|M87.25|M87.26|M87.27|M87.28|M87.29|M87.30|M87.31|M87.32|M87.33|M87.34|M87.35" +
        "|M87.36|M87.37|M87.38|M87.39|M87.80|M87.81|M87.82|M87.83|M87.84|M87.85|M87.86|M87.87|M87.88" +
        "|M87.89|M87.90|M87.91|M87.92|M87.93|M87.94|M87.95|M87.96|M87.97|M87.98|M87.99|M90.30|M90.31" +
        "|M90.32|M90.33|M90.34|M90.35|M90.36|M90.37|M90.38|M90.39|M90.40|M90.41|M90.42|M90.43|M90.44" +
        "|M90.45|M90.46|M90.47|M90.48|M90.49|M90.50|M90.51|M90.52|M90.53|M90.54|M90.55|M90.56|M90.57" +
        "|M90.58|M90.59|M96.0|M96.1|M96.2|M96.3|M96.4|M96.5|M96.6|M96.80|M96.81|M96.82|M99.20|M99.21" +
        "|M99.22|M99.23|M99.24|M99.29|M99.30|M99.31|M99.32|M99.33|M99.34|M99.39|M99.40|M99.41|M99.42" +
        "|M99.43|M99.44|M99.49|M99.50|M99.51|M99.52|M99.53|M99.59|M99.60|M99.61|M99.62|M99.63|M99.64" +
        "|M99.69|M99.70|M99.71|M99.72|M99.73|M99.74|M99.79|N00.0|N00.1|N00.2|N00.3|N00.4|N00.5|N00.6" +
        "|N00.7|N00.8|N00.9|N01.0|N01.1|N01.2|N01.3|N01.4|N01.5|N01.6|N01.7|N01.8|N01.9|N03.0|N03.1" +
        "|N03.2|N03.3|N03.4|N03.5|N03.6|N03.7|N03.8|N03.9|N04.0|N04.1|N04.2|N04.3|N04.4|N04.5|N04.6" +
        "|N04.7|N04.8|N04.9|N05.0|N05.1|N05.2|N05.3|N05.4|N05.5|N05.6|N05.7|N05.8|N05.9|N06.2|N06.3" +
        "|N06.4|N06.5|N06.7|N07.0|N07.1|N07.2|N07.3|N07.4|N07.5|N07.6|N07.7|N07.8|N07.9|N08.0|N08.1" +
        "|N08.2|N08.3|N08.4|N08.5|N08.8|N10|N11.0|N11.1|N11.8|N11.9|N12|N14.0|N14.1|N14.2|N14.3|N14.4" +
        "|N15.0|N15.8|N15.9|N16.0|N16.1|N16.2|N16.3|N16.4|N16.5|N16.8|N17.01|N17.02|N17.03|N17.09" +
        "|N17.11|N17.12|N17.13|N17.19|N17.21|N17.22|N17.23|N17.29|N17.81|N17.82|N17.83|N17.89|N17.91" +
        "|N17.92|N17.93|N17.99|N18.1|N18.2|N18.3|N18.4|N18.5|N18.89|N18.9|N19|N25.0|N25.1|N25.8|N25.9" +
        "|N31.0|N31.1|N31.2|N31.80|N31.81|N31.82|N31.88|N31.9|N49.80|N76.80|N77.21|N77.22|N77.23|N98.0" +
        "|N99.0|N99.1|N99.2|N99.3|N99.4|N99.5|N99.8|O09.0|O09.1|O09.2|O09.3|O09.4|O09.5|O09.6|O09.7" +
        "|O09.9|O10.0|O10.1|O10.2|O10.3|O10.4|O10.9|O11|O12.0|O12.1|O12.2|O13|O14.0|O14.1|O14.2|O14.9" +
        "|O15.0|O15.9|O16|O20.0|O20.8|O20.9|O21.0|O21.1|O21.2|O21.8|O21.9|O22.0|O22.1|O22.2|O22.3" +
        "|O22.4|O22.5|O22.8|O22.9|O23.0|O23.1|O23.2|O23.3|O23.4|O23.5|O23.9|O24.0|O24.1|O24.2|O24.3" +
        "|O24.4|O24.9|O25|O26.0|O26.1|O26.2|O26.3|O26.4|O26.5|O26.60|O26.68|O26.7|O26.81|O26.82|O26.83" +
        "|O26.88|O26.9|O28.0|O28.1|O28.2|O28.3|O28.4|O28.5|O28.8|O28.9|O29.0|O29.1|O29.2|O29.3|O29.4" +
        "|O29.5|O29.6|O29.8|O29.9|O30.0|O30.1|O30.2|O30.8|O30.9|O31.0|O31.1|O31.2|O31.8|O34.0|O34.1" +
        "|O34.2|O34.30|O34.31|O34.38|O34.39|O34.4|O34.5|O34.6|O34.7|O34.8|O34.9|O35.0|O35.1|O35.2|O35.3" +
        "|O35.4|O35.5|O35.6|O35.7|O35.8|O35.9|O36.0|O36.1|O36.2|O36.3|O36.4|O36.5|O36.6|O36.7|O36.8" +
        "|O36.9|O43.0|O43.1|O43.8|O43.9|O44.00|O44.01|O44.10|O44.11|O46.0|O46.8|O46.9|O47.0|O47.1|O47.9" +
        "|O48|O88.3|O98.7|P36.0|P36.1|P36.2|P36.3|P36.4|P36.5|P36.8|P36.9|P75|P91.7|Q00.0|Q00.1|Q00.2" +
        "|Q01.0|Q01.1|Q01.2|Q01.8|Q01.9|Q02|Q03.0|Q03.1|Q03.8|Q03.9|Q04.0|Q04.1|Q04.2|Q04.3|Q04.4|Q04.5" +
        "|Q04.6|Q04.8|Q04.9|Q05.0|Q05.1|Q05.2|Q05.3|Q05.4|Q05.5|Q05.6|Q05.7|Q05.8|Q05.9|Q06.0|Q06.1" +
        "|Q06.2|Q06.3|Q06.4|Q06.8|Q06.9|Q07.0|Q07.8|Q07.9|Q20.0|Q20.1|Q20.2|Q20.3|Q20.4|Q20.5|Q20.6" +
        "|Q20.8|Q20.9|Q21.0|Q21.1|Q21.2|Q21.3|Q21.4|Q21.80|Q21.88|Q21.9|Q22.0|Q22.1|Q22.2|Q22.3|Q22.4" +
        "|Q22.5|Q22.6|Q22.8|Q22.9|Q23.0|Q23.1|Q23.2|Q23.3|Q23.4|Q23.8|Q23.9|Q24.0|Q24.1|Q24.2|Q24.3" +
        "|Q24.4|Q24.5|Q24.6|Q24.8|Q24.9|Q25.0|Q25.1|Q25.2|Q25.3|Q25.4|Q25.5|Q25.6|Q25.7|Q25.8|Q25.9" +
        "|Q26.0|Q26.1|Q26.2|Q26.3|Q26.4|Q26.5|Q26.6|Q26.8|Q26.9|Q27.0|Q27.1|Q27.2|Q27.3|Q27.4|Q27.8" +
        "|Q27.9|Q28.00|Q28.01|Q28.08|Q28.09|Q28.10|Q28.11|Q28.18|Q28.19|Q28.20|Q28.21|Q28.28|Q28.29" +
        "|Q28.30|Q28.31|Q28.38|Q28.39|Q28.80|Q28.81|Q28.88|Q28.9|Q31.5|Q32.0|Q33.2|Q33.3|Q33.6|Q39.0" +
        "|Q39.1|Q39.2|Q39.3|Q39.4|Q39.5|Q39.6|Q39.8|Q39.9|Q40.0|Q40.1|Q40.2|Q40.3|Q40.8|Q40.9|Q41.0" +
        "|Q41.1|Q41.2|Q41.8|Q41.9|Q42.0|Q42.1|Q42.2|Q42.3|Q42.8|Q42.9|Q43.1|Q43.2|Q43.3|Q43.40|Q43.41" +
        "|Q43.42|Q43.49|Q43.5|Q43.6|Q43.7|Q43.8|Q43.9|Q44.0|Q44.1|Q44.2|Q44.3|Q44.4|Q44.5|Q44.6|Q44.7" +
        "|Q45.0|Q45.1|Q45.2|Q45.3|Q45.8|Q45.9|Q79.0|Q89.1|Q89.2|Q89.3|R09.1|R52.1|R52.2|R57.2|R65.0" +
        "|R65.1|R65.2|R65.3|R65.9|S06.1|S06.20|S06.21|S06.22|S06.23|S06.28|S06.30|S06.31|S06.32|S06.33" +
        "|S06.34|S06.38|S06.4|S06.5|S06.6|S06.70|S06.71|S06.72|S06.73|S06.79|S12.0|S12.1|S12.21|S12.22" +
        "|S12.23|S12.24|S12.25|S12.7|S12.9|S14.0|S14.10|S14.11|S14.12|S14.13|S14.70|S14.71|S14.72|S14.73" +
        "|S14.74|S14.75|S14.76|S14.77|S14.78|S22.00|S22.01|S22.02|S22.03|S22.04|S22.05|S22.06|S22.1" +
        "|S24.0|S24.10|S24.11|S24.12|S24.70|S24.71|S24.72|S24.73|S24.74|S24.75|S24.76|S24.77|S32.00" +
        "|S32.01|S32.02|S32.03|S32.04|S32.05|S32.1|S32.2|S32.7|S32.82|S34.0|S34.10|S34.11|S34.18|S34.30" +
        "|S34.31|S34.38|S34.70|S34.71|S34.72|S34.73|S34.74|S34.75|S34.76|S34.77|S48.0|S48.1|S48.9|S58.0" +
        "|S58.1|S58.9|S68.0|S68.1|S68.2|S68.3|S68.4|S68.8|S68.9|S71.84|S71.85|S71.86|S71.87|S71.88" +
        "|S71.89|S72.00|S72.01|S72.02|S72.03|S72.04|S72.05|S72.08|S72.10|S72.11|S72.2|S72.3|S72.40" +
        "|S72.41|S72.42|S72.43|S72.44|S72.7|S72.8|S72.9|S78.0|S78.1|S78.9|S88.0|S88.1|S88.9|S98.0|S98.1" +
        "|S98.2|S98.3|S98.4|T05.0|T05.1|T05.2|T05.3|T05.4|T05.5|T05.6|T05.8|T05.9|T06.0|T08.0|T08.1" +
        "|T09.3|T11.6|T13.6|T80.0|T80.1|T80.2|T80.3|T80.4|T80.6|T81.3|T81.4|T81.5|T82.0|T82.1|T82.2" +
        "|T82.3|T82.4|T82.5|T82.6|T82.7|T83.0|T83.1|T83.2|T83.3|T83.4|T83.5|T83.6|T84.3|T84.4|T84.5" +
        "|T84.6|T84.7|T85.0|T85.1|T85.2|T85.3|T85.4|T85.6|T85.71|T85.72|T85.73|T85.78|T85.81|T85.82" +
        "|T85.83|T85.88|T86.00|T86.01|T86.02|T86.05|T86.06|T86.07|T86.09|T86.10|T86.11|T86.12|T86.19" +
        "|T86.2|T86.3|T86.40|T86.41|T86.49|T86.50|T86.51|T86.52|T86.59|T86.81|T86.82|T86.83|T86.88" +
        "|T86.9|T87.0|T87.1|T87.2|T87.3|T87.4|T87.5|T87.6|T88.0|T88.1|T88.3|T91.3|T92.6|T93.6|U04.9" +
        "|U60.1|U60.2|U60.3|U60.9|U61.1|U61.2|U61.3|U61.9|U69.11|U69.12|U69.13|U69.30|U69.31|U69.32" +
        "|U69.33|U69.34|U69.35|U69.36|U83|U85|Z21|Z33|Z34|Z35.0|Z35.1|Z35.2|Z35.3|Z35.4|Z35.5|Z35.6" +
        "|Z35.8|Z35.9|Z36.0|Z36.1|Z36.2|Z36.3|Z36.4|Z36.5|Z36.8|Z36.9|Z49.0|Z49.1|Z49.2|Z51.83|Z94.0" +
        "|Z94.1|Z94.2|Z94.3|Z94.4|Z94.5|Z94.6|Z94.7|Z94.80|Z94.81|Z94.88|Z94.9|Z99.2", ctx.billingQuartal)) return false;
        // Reached only when none of the listed diagnoses was found; a billed 0003 then gives true.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("0003"), ctx.billingQuartal);
    }

    /**
     * The same caregiver pattern for the 1490 surcharge: true only when 1490 and one of 0004|0005
     * are both billed in the quarter and their 1L entries carry the same LANR.
     */
    @Rule(name = "HzV Knappschaft Zuschlag für Besuche bei Palliativpatienten (1490) ist nur durch Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "1490", hzv = Hzv.WL_KBS)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativeSurchargeNeedsBetreuer(RuleContext ctx, Patient p) {
        if (!p.hasLeistung(Hzv.WL_KBS.gnr("1490"), ctx.billingQuartal)) return false;
        // This guard also keeps the second getLeistung call below from running when neither 0004
        // nor 0005 exists.
        if (!p.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), ctx.billingQuartal)) return false;
        return p.getLeistung(Hzv.WL_KBS.gnr("1490"), 1L, ctx.billingQuartal).getLanr()
                .equals(p.getLeistung(Hzv.WL_KBS.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
    }

    /**
     * A presence test guards a count taken with getLeistungBeginntMitCount, not getLeistungCount.
     * Eleven counted entries give true; ten give false.
     */
    @Rule(name = "HzV Knappschaft Zuschlag für Besuche bei Palliativpatienten (1490) max. 10 Mal pro Quartal abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "1490", hzv = Hzv.WL_KBS)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativeSurchargeOver10PerQuarter(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("1490"), ctx.billingQuartal)
                && p.getLeistungBeginntMitCount(Hzv.WL_KBS.gnr("1490"), ctx.billingQuartal) > 10;
    }

    /**
     * Per-date count of 1490 above one: two 1490 on the same date give true, while one per date on
     * many dates never does.
     */
    @Rule(name = "HzV Knappschaft Zuschlag für Besuche bei Palliativpatienten (1490) nur 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "1490", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativeSurchargeOncePerDay(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.WL_KBS.gnr("1490"), ctx.billingQuartal, date) > 1;
    }

    /**
     * Quarter-level pairing: 1490 billed with no 0001 anywhere in the quarter gives true, and a
     * single 0001 on any day clears it for every 1490.
     */
    @Rule(name = "HzV Knappschaft Zuschlag für Besuche bei Palliativpatienten (1490) im Behandlungsfall nur neben 0001 abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "1490", hzv = Hzv.WL_KBS)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativeSurchargeNeedsBasicFee(RuleContext ctx, Patient p) {
        if (p.hasLeistung(Hzv.WL_KBS.gnr("0001"), ctx.billingQuartal)) return false;
        return p.hasLeistung(Hzv.WL_KBS.gnr("1490"), ctx.billingQuartal);
    }

    /**
     * Suggests 1490 on a date only when every test passes, in this order: one of the visits 1411P,
     * 1410 or 1413 that day, no 0004 or 0005 that day, no 1490 already that day, a date count
     * below 10, and a Z51.5 diagnosis with "G" in the quarter. Example: a 1410 visit, a count of 9
     * and the diagnosis give true; the same day with a 0005 fails at the second test.
     */
    @Rule(name = "HzV Knappschaft Zuschlag für Besuche bei Palliativpatienten (1490) möglich",
            action = ActionType.NACHTRAGEN, gnr = "1490", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativeSurchargePossible(RuleContext ctx, Patient p, Date date) {
        // The visit list has 1411P but not plain 1411, so a day with only a 1411 visit is never
        // offered the surcharge.
        if (!p.hasLeistung(Hzv.WL_KBS.gnr("1411P|1410|1413"), ctx.billingQuartal, date)) return false;
        // A substitute or target-assignment flat rate on the same date blocks the suggestion,
        // whoever billed it.
        if (p.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), ctx.billingQuartal, date)) return false;
        // Without this test a date that already has 1490 would be offered a second one, which
        // palliativeSurchargeOncePerDay then reports.
        if (p.hasLeistung(Hzv.WL_KBS.gnr("1490"), ctx.billingQuartal, date)) return false;
        // The count comes from getLeistungCountFromDate for this date. A value of 9 still allows
        // the suggestion and 10 or more does not, the same 10 that
        // palliativeSurchargeOver10PerQuarter uses as its maximum.
        if (p.getLeistungCountFromDate(Hzv.WL_KBS.gnr("1490"), ctx.billingQuartal, date) >= 10) return false;
        // The diagnosis is checked last, at quarter level, so it may sit on any day of the
        // quarter.
        return p.hasDiagnose("Z51.5", "G", ctx.billingQuartal);
    }

    /**
     * Counts 01100, 01100B and 01100C together on one date. Any two of them, for example 01100
     * plus 01100B, give a count of 2 and true, so a regular first-and-second-visit pair also makes
     * this rule true.
     */
    @Rule(name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme I nur in Ausnahmefällen am Behandlungstag mehrfach abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "01100", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitRepeatableInExceptions(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.WL_KBS.gnr("01100|01100B|01100C"), ctx.billingQuartal, date) > 1;
    }

    /**
     * True when one of the 01100 codes and 0005 fall on the same date; the annotation attaches the
     * rule to 0005.
     */
    @Rule(name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme I am Behandlungstag nicht neben 0005 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0005", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitNotWith0005(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("01100|01100B|01100C"), ctx.billingQuartal, date)
                && p.hasLeistung(Hzv.WL_KBS.gnr("0005"), ctx.billingQuartal, date);
    }

    /**
     * On a date with 01100B but no 01100 the rule returns true; with both present, the early
     * return gives false.
     */
    @Rule(name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme I (2. am gleichen Tag) (01100B) nur neben 01100 abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "01100B", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean secondUnforeseenVisitNeedsFirst(RuleContext ctx, Patient p, Date date) {
        // Only plain 01100 clears the rule; a 01100C on the same date does not count as the first
        // visit.
        if (p.hasLeistung(Hzv.WL_KBS.gnr("01100"), ctx.billingQuartal, date)) return false;
        return p.hasLeistung(Hzv.WL_KBS.gnr("01100B"), ctx.billingQuartal, date);
    }

    /**
     * True only when exactly two 01101 entries fall on the date. The test is == 2, so one entry or
     * three entries give false.
     */
    @Rule(name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme I (2. am gleichen Tag) in 01100B umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "01101", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitSecondConvertTo01100B(RuleContext ctx, Patient p, Date date) {
        // getLeistungCountFromDate is given the single code 01101, so 01101B or 01101C entries on
        // the same date do not add to this count.
        return p.getLeistungCountFromDate(Hzv.WL_KBS.gnr("01101"), ctx.billingQuartal, date) == 2;
    }

    /**
     * Counts 01101 and 01101B together on the date and is true only at exactly three, for example
     * two 01101 and one 01101B; four entries give false.
     */
    @Rule(name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme I (3. am gleichen Tag) in 01100C umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "01100|01100B", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitThirdConvertTo01100C(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.WL_KBS.gnr("01101|01101B"), ctx.billingQuartal, date) == 3;
    }

    /**
     * On a date with 01100C but no 01100B the rule returns true; a plain 01100 on that date does
     * not clear it.
     */
    @Rule(name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme I (3. am gleichen Tag) (01100C) nur neben 01100B abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "01100C", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean thirdUnforeseenVisitNeedsSecond(RuleContext ctx, Patient p, Date date) {
        if (p.hasLeistung(Hzv.WL_KBS.gnr("01100B"), ctx.billingQuartal, date)) return false;
        return p.hasLeistung(Hzv.WL_KBS.gnr("01100C"), ctx.billingQuartal, date);
    }

    /**
     * Counts the three 01101 variants together on a date; two or more in any mix give true.
     */
    @Rule(name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme II in Ausnahmefällen am Behandlungstag mehrfach abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "01101|01101B|01101C", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisit2RepeatableInExceptions(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.WL_KBS.gnr("01101|01101B|01101C"), ctx.billingQuartal, date) > 1;
    }

    /**
     * 0005 and any 01101 variant on the same date give true. The 0005 test runs first here, the
     * reverse of the order in the 01100 version, with the same result.
     */
    @Rule(name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme II am Behandlungstag nicht neben 0005 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0005", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisit2NotWith0005(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("0005"), ctx.billingQuartal, date)
                && p.hasLeistung(Hzv.WL_KBS.gnr("01101|01101B|01101C"), ctx.billingQuartal, date);
    }

    /**
     * On a date with 01101B but no plain 01101 the rule returns true.
     */
    @Rule(name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme II (2. am gleichen Tag) (01101B) nur neben 01101 abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "01101B", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisit2SecondNeedsFirst(RuleContext ctx, Patient p, Date date) {
        if (p.hasLeistung(Hzv.WL_KBS.gnr("01101"), ctx.billingQuartal, date)) return false;
        return p.hasLeistung(Hzv.WL_KBS.gnr("01101B"), ctx.billingQuartal, date);
    }

    /**
     * On a date with 01101C but no 01101B the rule returns true; a plain 01101 on that date does
     * not clear it.
     */
    @Rule(name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme II (3. am gleichen Tag) (01101C) nur neben 01101B abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "01101C", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisit2ThirdNeedsSecond(RuleContext ctx, Patient p, Date date) {
        if (p.hasLeistung(Hzv.WL_KBS.gnr("01101B"), ctx.billingQuartal, date)) return false;
        return p.hasLeistung(Hzv.WL_KBS.gnr("01101C"), ctx.billingQuartal, date);
    }

    /**
     * True for exactly two 01101 entries on the date; the count takes only plain 01101.
     */
    @Rule(name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme II (2. am gleichen Tag) in 01101B umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "01101", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisit2SecondConvertTo01101B(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.WL_KBS.gnr("01101"), ctx.billingQuartal, date) == 2;
    }

    /**
     * True when 01101 and 01101B add up to exactly three on the date; 01101C entries are not
     * counted.
     */
    @Rule(name = "HzV Knappschaft Unvorhergesehene Inanspruchnahme II (3. am gleichen Tag) in 01101C umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "01101|01101B", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisit2ThirdConvertTo01101C(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.WL_KBS.gnr("01101|01101B"), ctx.billingQuartal, date) == 3;
    }

    /**
     * Needs an HZV-coded 01732 both in the range from Quartal.getBisVorjahrOhneAq and in the
     * billing quarter itself; either one alone gives false.
     */
    @Rule(name = "HzV Knappschaft Gesundheitsuntersuchung (01732) 1 Mal in 2 Kalenderjahren abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean healthCheckOncePerTwoYears(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("01732"), Quartal.getBisVorjahrOhneAq(ctx.billingQuartal))
                && p.hasLeistung(Hzv.WL_KBS.gnr("01732"), ctx.billingQuartal);
    }

    /**
     * Suggests 01732 when no earlier 01732 or 01732B exists in either coding over the
     * getBisVorjahr range, 0000 is billed on the date, and the age from getAlterAnTag is above 35.
     * Example: age 36 with a 0000 that day and no earlier check gives true; age 35 gives false,
     * the same age that healthCheckOnlyFrom36 flags.
     */
    @Rule(name = "HzV Knappschaft Gesundheitsuntersuchung (01732) alle 2 Kalenderjahren möglich",
            action = ActionType.POTENTIAL, gnr = "01732", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean healthCheckPossibleEveryTwoYears(RuleContext ctx, Patient p, Date date) {
        if (p.hasLeistung(Hzv.WL_KBS.gnr("01732|01732B"), Quartal.getBisVorjahr(ctx.billingQuartal))) return false;
        // This second lookup passes the code string without Hzv.WL_KBS.gnr, so the unwrapped form
        // of the code also blocks the suggestion.
        if (p.hasLeistung("01732|01732B", Quartal.getBisVorjahr(ctx.billingQuartal))) return false;
        // The suggestion is tied to a date with 0000, so dates without that code are never
        // offered.
        if (!p.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, date)) return false;
        return p.getAlterAnTag(date) > 35;
    }

    /**
     * 01732 on the date with an age below 36 gives true. 36 is the first passing age, the same
     * boundary the potential rule uses with > 35.
     */
    @Rule(name = "HzV Knappschaft Gesundheitsuntersuchung (01732) nur für Versicherten ab 36 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean healthCheckOnlyFrom36(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("01732"), ctx.billingQuartal, date)
                && p.getAlterAnTag(date) < 36;
    }

    /**
     * 0005 and either 01732 form on the same date give true; the action is UEBERPRUEFEN, not
     * ENTFERNEN.
     */
    @Rule(name = "HzV Knappschaft Gesundheitsuntersuchung (01732|01732B) am Behandlungstag neben 0005 nur in Ausnahmefällen abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "01732|01732B", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean healthCheckNotWith0005(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("0005"), ctx.billingQuartal, date)
                && p.hasLeistung(Hzv.WL_KBS.gnr("01732|01732B"), ctx.billingQuartal, date);
    }

    /**
     * Quarter-level test: any 0004 or 0005 together with any 01732 or 01732B in the billing
     * quarter gives true, whoever billed them and on whatever days.
     */
    @Rule(name = "HzV Knappschaft Gesundheitsuntersuchung (01732|01732B) nur in Ausnahmefällen durch den Vertreterarzt abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "01732|01732B", hzv = Hzv.WL_KBS)
    @RuleRequirement(Quartale.AQ)
    public static boolean healthCheckOnlyBySubstitute(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.WL_KBS.gnr("01732|01732B"), ctx.billingQuartal);
    }

    /**
     * Needs 01732B both in the range from Quartal.getBisVorvorjahr and in the billing quarter,
     * which matches the BIS_VORVORJAHR requirement; either one alone gives false.
     */
    @Rule(name = "HzV Knappschaft Einmalige Gesundheitsuntersuchung (01732B) nur 1 Mal im Alter zwischen 18 und 34 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01732B", hzv = Hzv.WL_KBS)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean oneTimeHealthCheckBetween18And34(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("01732B"), Quartal.getBisVorvorjahr(ctx.billingQuartal))
                && p.hasLeistung(Hzv.WL_KBS.gnr("01732B"), ctx.billingQuartal);
    }

    /**
     * Flags 01732B on a date when the age is below 18; 18 is the first passing age.
     */
    @Rule(name = "HzV Knappschaft Einmalige Gesundheitsuntersuchung (01732B) nur für Versicherten ab 18 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01732B", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean oneTimeHealthCheckOnlyFrom18(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("01732B"), ctx.billingQuartal, date)
                && p.getAlterAnTag(date) < 18;
    }

    /**
     * Flags 01732B on a date when the age is above 34. Together with the rule before, ages 18
     * through 34 pass both.
     */
    @Rule(name = "HzV Knappschaft Einmalige Gesundheitsuntersuchung (01732B) nur für Versicherten bis 34 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01732B", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean oneTimeHealthCheckOnlyUpTo34(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("01732B"), ctx.billingQuartal, date)
                && p.getAlterAnTag(date) > 34;
    }

    /**
     * Requires 01731 in the billing quarter and counts 01731 over the getBisJahresanfang range. A
     * count of 2, such as one entry earlier in that range plus one in the billing quarter, gives
     * true.
     */
    @Rule(name = "HzV Knappschaft Krebsfrüherkennungsuntersuchung Männer (01731) 1 Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.WL_KBS)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean menCancerScreeningOncePerYear(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("01731"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.WL_KBS.gnr("01731"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
    }

    /**
     * Suggests 01731 on a date when, in order: no 01731 in either coding over the
     * getBisJahresanfang range, sex "M", 0000 on the date, no 0004 or 0005 on the date, and an age
     * above 44. Example: a male patient aged 45 with a 0000 that day and no earlier screening
     * gives true; at 44 the result is false.
     */
    @Rule(name = "HzV Knappschaft Krebsfrüherkennungsuntersuchung Männer (01731) 1 Mal im Kalenderjahr möglich",
            action = ActionType.POTENTIAL, gnr = "01731", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean menCancerScreeningPossible(RuleContext ctx, Patient p, Date date) {
        if (p.hasLeistung(Hzv.WL_KBS.gnr("01731"), Quartal.getBisJahresanfang(ctx.billingQuartal))) return false;
        // The plain-string overload covers the unwrapped form of 01731, the same pairing the 01732
        // potential rule uses.
        if (p.hasLeistung("01731", Quartal.getBisJahresanfang(ctx.billingQuartal))) return false;
        // "M".equals(...) gives false for a null sex as well as for any other value, so such
        // patients leave the check here.
        if (!"M".equals(p.getGeschlecht())) return false;
        if (!p.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, date)) return false;
        if (p.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), ctx.billingQuartal, date)) return false;
        return p.getAlterAnTag(date) > 44;
    }

    /**
     * 01731 on a date with an age below 45 gives true; 45 is the first passing age, matching the >
     * 44 in the potential rule.
     */
    @Rule(name = "HzV Knappschaft Krebsfrüherkennungsuntersuchung Männer (01731) für die Versicherten ab 45 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean menCancerScreeningFrom45(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("01731"), ctx.billingQuartal, date)
                && p.getAlterAnTag(date) < 45;
    }

    /**
     * Returns false for "M"; any other value, null included, goes on to the presence test, because
     * "M".equals(null) is false.
     */
    @Rule(name = "HzV Knappschaft Krebsfrüherkennungsuntersuchung Männer (01731) für die männlichen Versicherten abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.WL_KBS)
    @RuleRequirement(Quartale.AQ)
    public static boolean menCancerScreeningMaleOnly(RuleContext ctx, Patient p) {
        if ("M".equals(p.getGeschlecht())) return false;
        return p.hasLeistung(Hzv.WL_KBS.gnr("01731"), ctx.billingQuartal);
    }

    /**
     * 01731 together with 0004 or 0005 on the same date gives true.
     */
    @Rule(name = "HzV Knappschaft Krebsfrüherkennungsuntersuchung Männer (01731) am Behandlungstag nicht neben 0004|0005 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean menCancerScreeningNotWith0004Or0005(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("01731"), ctx.billingQuartal, date)
                && p.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), ctx.billingQuartal, date);
    }

    /**
     * All three tests must hold: an HZV-coded 01745 in the getBisVorjahrOhneAq range, an unwrapped
     * 01745 in the getBisVorjahr range, and an HZV-coded 01745 in the billing quarter. A record
     * with only the HZV-coded form in earlier quarters fails the second test.
     */
    @Rule(name = "HzV Knappschaft Krebsfrüherkennung Haut (01745) 1 Mal innerhalb von 2 Kalenderjahren abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01745", hzv = Hzv.WL_KBS, daily = true)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean skinCancerScreeningOncePerTwoYears(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("01745"), Quartal.getBisVorjahrOhneAq(ctx.billingQuartal))
                && p.hasLeistung("01745", Quartal.getBisVorjahr(ctx.billingQuartal))
                && p.hasLeistung(Hzv.WL_KBS.gnr("01745"), ctx.billingQuartal);
    }

    // Knappschaft HZV rules for skin screening, long consultations, transition calls, geriatric assessments,
    // urgent and accompanying visits, and the flat-rate travel allowances.

    @Rule(name = "HzV Knappschaft Krebsfrüherkennung Haut (01745) alle 2 Kalenderjahren möglich",
            action = ActionType.POTENTIAL,
            gnr = "01745",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean skinScreeningPotential(RuleContext ruleContext, Patient patient, Date date) {
        // nicht als HzV-Ziffer abgerechnet bis zum Vorjahr
        if (patient.hasLeistung(Hzv.WL_KBS.gnr("01745"), Quartal.getBisVorjahr(ruleContext.billingQuartal))) {
            return false;
        }
        // nicht als EBM-Ziffer abgerechnet bis zum Vorjahr
        if (patient.hasLeistung("01745", Quartal.getBisVorjahr(ruleContext.billingQuartal))) {
            return false;
        }
        // Beyond the two history checks, the date must have 0000 and no 0004 or 0005, and the age
        // must be above 34. Example: age 35 with a 0000 that day gives true; age 34 gives false.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), ruleContext.billingQuartal, date)
                && !patient.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), ruleContext.billingQuartal, date)
                && patient.getAlterAnTag(date) > 34;
    }

    /**
     * 01745 on a date with an age below 35 gives true; 35 is the first passing age, matching the >
     * 34 in the potential rule.
     */
    @Rule(name = "HzV Knappschaft Krebsfrüherkennung Haut (01745) für die Versicherten ab 35 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01745",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean skinScreeningMinAge35(RuleContext ruleContext, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01745"), ruleContext.billingQuartal, date)
                && patient.getAlterAnTag(date) < 35;
    }

    /**
     * 01745 and 0005 on the same date give true; the annotation names 0005 as the target.
     */
    @Rule(name = "HzV Knappschaft Krebsfrüherkennung Haut (01745) nicht neben 0005 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0005",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean skinScreeningNotWith0005(RuleContext ruleContext, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01745"), ruleContext.billingQuartal, date)
                && patient.hasLeistung(Hzv.WL_KBS.gnr("0005"), ruleContext.billingQuartal, date);
    }

    /**
     * 01745 and 0004 on the same date give true; the annotation names 0004 as the target.
     */
    @Rule(name = "HzV Knappschaft Krebsfrüherkennung Haut (01745) nicht neben 0004 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0004",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean skinScreeningNotWith0004(RuleContext ruleContext, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01745"), ruleContext.billingQuartal, date)
                && patient.hasLeistung(Hzv.WL_KBS.gnr("0004"), ruleContext.billingQuartal, date);
    }

    /**
     * More than one 0010 in the billing quarter gives true; no date or doctor filter is passed to
     * the count.
     */
    @Rule(name = "HzV Knappschaft Verlängerte Sprechzeit (0010) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0010",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean longConsultationMaxOnce(RuleContext ruleContext, Patient patient) {
        return patient.getLeistungCount(Hzv.WL_KBS.gnr("0010"), ruleContext.billingQuartal) > 1;
    }

    /**
     * 0010 and 0003 anywhere in the same billing quarter give true, whatever the dates.
     */
    @Rule(name = "HzV Knappschaft Verlängerte Sprechzeit (0010) im Behandlungsfall nicht neben P3 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0010",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean longConsultationNotWith0003(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("0010"), ruleContext.billingQuartal)
                && patient.hasLeistung(Hzv.WL_KBS.gnr("0003"), ruleContext.billingQuartal);
    }

    /**
     * The caregiver pattern for 0010: true only when 0010 and one of 0004|0005 both exist and
     * their 1L entries share a LANR.
     */
    @Rule(name = "HzV Knappschaft Verlängerte Sprechzeit (0010) nur durch Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0010",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean longConsultationOnlyByCareDoctor(RuleContext ruleContext, Patient patient) {
        if (!patient.hasLeistung(Hzv.WL_KBS.gnr("0010"), ruleContext.billingQuartal)) {
            return false;
        }
        // gibt es überhaupt einen Betreuungsarzt?
        if (!patient.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), ruleContext.billingQuartal)) {
            return false;
        }
        // The two getLeistung calls run only after the guards above, so each finds at least one
        // entry to read a LANR from.
        return patient.getLeistung(Hzv.WL_KBS.gnr("0010"), 1L, ruleContext.billingQuartal)
                .getLanr()
                .equals(patient.getLeistung(Hzv.WL_KBS.gnr("0004|0005"), 1L, ruleContext.billingQuartal)
                        .getLanr());
    }

    /**
     * The caregiver pattern for the telephone transition code 2305, with the same guards and the
     * same 1L-entry LANR comparison.
     */
    @Rule(name = "HzV Knappschaft Überleitungsmanagement (telefonisch) (2305) nur durch Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "2305",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean transitionCallOnlyByCareDoctor(RuleContext ruleContext, Patient patient) {
        if (!patient.hasLeistung(Hzv.WL_KBS.gnr("2305"), ruleContext.billingQuartal)) {
            return false;
        }
        // gibt es überhaupt einen Betreuungsarzt?
        if (!patient.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), ruleContext.billingQuartal)) {
            return false;
        }
        return patient.getLeistung(Hzv.WL_KBS.gnr("2305"), 1L, ruleContext.billingQuartal)
                .getLanr()
                .equals(patient.getLeistung(Hzv.WL_KBS.gnr("0004|0005"), 1L, ruleContext.billingQuartal)
                        .getLanr());
    }

    /**
     * The caregiver pattern for the in-person transition code 2304; it is built like the 2305 rule
     * and reads the same way.
     */
    @Rule(name = "HzV Knappschaft Überleitungsmanagement (persönlich) (2304) nur durch Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "2304",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean transitionPersonalOnlyByCareDoctor(RuleContext ruleContext, Patient patient) {
        if (!patient.hasLeistung(Hzv.WL_KBS.gnr("2304"), ruleContext.billingQuartal)) {
            return false;
        }
        // gibt es überhaupt einen Betreuungsarzt?
        if (!patient.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), ruleContext.billingQuartal)) {
            return false;
        }
        return patient.getLeistung(Hzv.WL_KBS.gnr("2304"), 1L, ruleContext.billingQuartal)
                .getLanr()
                .equals(patient.getLeistung(Hzv.WL_KBS.gnr("0004|0005"), 1L, ruleContext.billingQuartal)
                        .getLanr());
    }

    /**
     * Two or more 2005 entries on the same date give true.
     */
    @Rule(name = "HzV Knappschaft Postoperative hausärztliche Betreuung (2005) nur 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "2005",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean postoperativeVisitMaxOncePerDay(RuleContext ruleContext, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.WL_KBS.gnr("2005"), ruleContext.billingQuartal, date) > 1;
    }

    /**
     * With 02310 present, a getLeistungBeginntMitCount above five gives true: six counted entries
     * trigger the rule, five do not.
     */
    @Rule(name = "HzV Knappschaft Versorgung chronischer Wunden (02310) max. 5 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02310",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean chronicWoundCareMax5(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("02310"), ruleContext.billingQuartal)
                && patient.getLeistungBeginntMitCount(Hzv.WL_KBS.gnr("02310"), ruleContext.billingQuartal) > 5;
    }

    /**
     * More than one 03240 in the billing quarter gives true.
     */
    @Rule(name = "HzV Knappschaft Hausärztlichgeriatrisches Basisassessment (03240) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "03240",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricAssessmentMaxOnce(RuleContext ruleContext, Patient patient) {
        return patient.getLeistungCount(Hzv.WL_KBS.gnr("03240"), ruleContext.billingQuartal) > 1;
    }

    /**
     * The caregiver pattern for 03240: both codes present and equal LANRs on their 1L entries give
     * true.
     */
    @Rule(name = "HzV Knappschaft Hausärztlichgeriatrisches Basisassessment (03240) nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "03240",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricAssessmentOnlyByCareDoctor(RuleContext ruleContext, Patient patient) {
        if (!patient.hasLeistung(Hzv.WL_KBS.gnr("03240"), ruleContext.billingQuartal)) {
            return false;
        }
        // gibt es überhaupt einen Betreuungsarzt?
        if (!patient.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), ruleContext.billingQuartal)) {
            return false;
        }
        return patient.getLeistung(Hzv.WL_KBS.gnr("03240"), 1L, ruleContext.billingQuartal)
                .getLanr()
                .equals(patient.getLeistung(Hzv.WL_KBS.gnr("0004|0005"), 1L, ruleContext.billingQuartal)
                        .getLanr());
    }

    /**
     * 03240 on a date with an age below 60 gives true; 60 is the first passing age.
     */
    @Rule(name = "HzV Knappschaft Hausärztlichgeriatrisches Basisassessment (03240) nur für Versicherten ab 60 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "03240",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricAssessmentMinAge60(RuleContext ruleContext, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("03240"), ruleContext.billingQuartal, date)
                && patient.getAlterAnTag(date) < 60;
    }

    /**
     * True when 1411 or 1411P and 0005 share a date; the annotation names 0005 as the target.
     */
    @Rule(name = "HzV Knappschaft Ungeplanter eiliger Besuch (1411|1411P) am Behandlungstag nur in Ausnahmefällen neben 0005 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0005",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean urgentVisitNotWith0005Daily(RuleContext ruleContext, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("1411|1411P"), ruleContext.billingQuartal, date)
                && patient.hasLeistung(Hzv.WL_KBS.gnr("0005"), ruleContext.billingQuartal, date);
    }

    /**
     * A Z51.5 diagnosis with "G" ends the check with false, and those cases are the ones
     * urgentVisitPalliativeAs1411P picks up. Otherwise 1411 must be present and
     * getLeistungBeginntMitCount must exceed 3, so a fourth counted entry gives true.
     */
    @Rule(name = "HzV Knappschaft Ungeplanter eiliger Besuch (1411) max. 3 Mal in Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "1411",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean urgentVisitMax3(RuleContext ruleContext, Patient patient) {
        if (patient.hasDiagnose("Z51.5", "G", ruleContext.billingQuartal)) {
            return false;
        }
        return patient.hasLeistung(Hzv.WL_KBS.gnr("1411"), ruleContext.billingQuartal)
                && patient.getLeistungBeginntMitCount(Hzv.WL_KBS.gnr("1411"), ruleContext.billingQuartal) > 3;
    }

    /**
     * True when 1411 is billed and a Z51.5 diagnosis with "G" exists anywhere in the quarter;
     * dates are not compared.
     */
    @Rule(name = "HzV Knappschaft Ungeplanter eiliger Besuch (1411) bei Palliativpatienten als 1411P abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "1411",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean urgentVisitPalliativeAs1411P(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("1411"), ruleContext.billingQuartal)
                && patient.hasDiagnose("Z51.5", "G", ruleContext.billingQuartal);
    }

    /**
     * True when 1411 and at least one of the seven listed codes fall on the same date; a listed
     * code on another day does not count.
     */
    @Rule(name = "HzV Knappschaft Ungeplanter eiliger Besuch (1411) am Behandlungstag nicht zu Zeiten des Notfalldienstes abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "1411",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean urgentVisitNotDuringEmergencyService(RuleContext ruleContext, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("1411"), ruleContext.billingQuartal, date)
                && patient.hasLeistung(Hzv.WL_KBS.gnr("01205|01207|01210|01212|01214|01216|01218"),
                ruleContext.billingQuartal,
                date
        );
    }

    /**
     * Two or more 1413 on one date give true.
     */
    @Rule(name = "HzV Knappschaft Mitbesuch (1413) max. 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "1413",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean accompanyingVisitMaxOncePerDay(RuleContext ruleContext, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.WL_KBS.gnr("1413"), ruleContext.billingQuartal, date) > 1;
    }

    /**
     * Takes a gnr argument next to the date and tests that code, wrapped by Hzv.WL_KBS.gnr,
     * together with 1413 on the same date. The annotation lists 4401, 4402 and 4403 as the target
     * codes.
     */
    @Rule(name = "HzV Knappschaft Mitbesuch (1413) am Behandlungstag nicht neben Wegepauschalen abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "4401|4402|4403",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean accompanyingVisitNotWithFlatRate(RuleContext ruleContext,
                                                           Patient patient,
                                                           String gnr,
                                                           Date date
    ) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("1413"), ruleContext.billingQuartal, date)
                && patient.hasLeistung(Hzv.WL_KBS.gnr(gnr), ruleContext.billingQuartal, date);
    }

    /**
     * 1413 and 1410 on the same date give true; the annotation names 1410 as the target.
     */
    @Rule(name = "HzV Knappschaft Mitbesuch (1413) am Behandlungstag nicht neben 1410 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "1410",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean accompanyingVisitNotWith1410(RuleContext ruleContext, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("1413"), ruleContext.billingQuartal, date)
                && patient.hasLeistung(Hzv.WL_KBS.gnr("1410"), ruleContext.billingQuartal, date);
    }

    /**
     * 1413 and 1417 on the same date give true; the annotation names 1413 as the target.
     */
    @Rule(name = "HzV Knappschaft Mitbesuch (1413) am Behandlungstag nicht neben 1417 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "1413",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean accompanyingVisitNotWith1417(RuleContext ruleContext, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("1413"), ruleContext.billingQuartal, date)
                && patient.hasLeistung(Hzv.WL_KBS.gnr("1417"), ruleContext.billingQuartal, date);
    }

    /**
     * The caregiver pattern for 1417: both 1417 and 0004|0005 present and equal LANRs on their 1L
     * entries give true.
     */
    @Rule(name = "HzV Knappschaft Besuch durch VERAH bei Palliativpatienten (1417) nur durch Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "1417",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean verahVisitOnlyByCareDoctor(RuleContext ruleContext, Patient patient) {
        if (!patient.hasLeistung(Hzv.WL_KBS.gnr("1417"), ruleContext.billingQuartal)) {
            return false;
        }
        if (!patient.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), ruleContext.billingQuartal)) {
            return false;
        }

        return patient.getLeistung(Hzv.WL_KBS.gnr("1417"), 1L, ruleContext.billingQuartal)
                .getLanr()
                .equals(patient.getLeistung(Hzv.WL_KBS.gnr("0004|0005"), 1L, ruleContext.billingQuartal)
                        .getLanr());
    }

    /**
     * More than two 33042 in the billing quarter give true, so a third entry triggers it.
     */
    @Rule(name = "HzV AOK abdominelle Sonografie (33042) max. 2 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "33042",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean abdominalSonographyMax2(RuleContext ruleContext, Patient patient) {
        return patient.getLeistungCount(Hzv.WL_KBS.gnr("33042"), ruleContext.billingQuartal) > 2;
    }

    /**
     * True when 1417 and 0001 are both billed somewhere in the billing quarter; dates and doctors
     * are not compared.
     */
    @Rule(name = "HzV Knappschaft Besuch durch VERAH bei Palliativpatienten (1417) im Behandlungsfall nur neben 0001 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "1417",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean verahVisitOnlyWith0001(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("1417"), ruleContext.billingQuartal)
                && patient.hasLeistung(Hzv.WL_KBS.gnr("0001"), ruleContext.billingQuartal);
    }

    /**
     * Two or more 33042 on one date give true.
     */
    @Rule(name = "HzV AOK abdominelle Sonografie (33042) max. 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "33042",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean abdominalSonographyMaxOncePerDay(RuleContext ruleContext, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.WL_KBS.gnr("33042"), ruleContext.billingQuartal, date) > 1;
    }

    /**
     * Returns false as soon as any of 1410, 1411, 1411P or 1490 is on the date; only a date
     * without them can give true, and then only if 4401 is there. Example: 4401 alone on a date
     * gives true; 4401 with 1410 gives false.
     */
    @Rule(name = "HzV Knappschaft Wegepauschale (4401) am Behandlungstag nur neben 1410|1411|1411P|1490 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "4401",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean flatRate4401OnlyWithVisits(RuleContext ruleContext, Patient patient, Date date) {
        // wurde am Tag neben einem Besuch abgerechnet?
        if (patient.hasLeistung(Hzv.WL_KBS.gnr("1410|1411|1411P|1490"), ruleContext.billingQuartal, date)) {
            return false;
        }
        return patient.hasLeistung(Hzv.WL_KBS.gnr("4401"), ruleContext.billingQuartal, date);
    }

    /**
     * The same visit test for 4402: a date with 4402 and none of the four visit codes gives true.
     */
    @Rule(name = "HzV Knappschaft Wegepauschale (4402) am Behandlungstag nur neben 1410|1411|1411P|1490 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "4402",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean flatRate4402OnlyWithVisits(RuleContext ruleContext, Patient patient, Date date) {
        // wurde am Tag neben einem Besuch abgerechnet?
        if (patient.hasLeistung(Hzv.WL_KBS.gnr("1410|1411|1411P|1490"), ruleContext.billingQuartal, date)) {
            return false;
        }
        return patient.hasLeistung(Hzv.WL_KBS.gnr("4402"), ruleContext.billingQuartal, date);
    }

    /**
     * The same visit test for 4403: a date with 4403 and none of the four visit codes gives true.
     */
    @Rule(name = "HzV Knappschaft Wegepauschale (4403) am Behandlungstag nur neben 1410|1411|1411P|1490 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "4403",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean flatRate4403OnlyWithVisits(RuleContext ruleContext, Patient patient, Date date) {
        // wurde am Tag neben einem Besuch abgerechnet?
        if (patient.hasLeistung(Hzv.WL_KBS.gnr("1410|1411|1411P|1490"), ruleContext.billingQuartal, date)) {
            return false;
        }
        return patient.hasLeistung(Hzv.WL_KBS.gnr("4403"), ruleContext.billingQuartal, date);
    }

    /**
     * True when 4401 and at least one of 1417, 4402 or 4403 share the date; without 4401 the rule
     * returns false at once.
     */
    @Rule(name = "HzV Knappschaft Wegepauschale (4401) am Behandlungstag nicht neben 1417|4402|4403 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "4401",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean flatRate4401NotWithOthers(RuleContext ruleContext, Patient patient, Date date) {
        if (!patient.hasLeistung(Hzv.WL_KBS.gnr("4401"), ruleContext.billingQuartal, date)) {
            return false;
        }
        return patient.hasLeistung(Hzv.WL_KBS.gnr("1417|4402|4403"), ruleContext.billingQuartal, date);
    }

    /**
     * True when 4402 and at least one of 1417, 4401 or 4403 share the date.
     */
    @Rule(name = "HzV Knappschaft Wegepauschale (4402) am Behandlungstag nicht neben 1417|4401|4403 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "4402",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean flatRate4402NotWithOthers(RuleContext ruleContext, Patient patient, Date date) {
        if (!patient.hasLeistung(Hzv.WL_KBS.gnr("4402"), ruleContext.billingQuartal, date)) {
            return false;
        }
        return patient.hasLeistung(Hzv.WL_KBS.gnr("1417|4401|4403"), ruleContext.billingQuartal, date);
    }

    /**
     * True when 4403 and at least one of 1417, 4402 or 4401 share the date; the list order differs
     * from the other two rules, but the '|' alternatives are the same.
     */
    @Rule(name = "HzV Knappschaft Wegepauschale (4403) am Behandlungstag nur neben 1417|4401|4402 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "4403",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean flatRate4403OnlyWithOthers(RuleContext ruleContext, Patient patient, Date date) {
        if (!patient.hasLeistung(Hzv.WL_KBS.gnr("4403"), ruleContext.billingQuartal, date)) {
            return false;
        }
        return patient.hasLeistung(Hzv.WL_KBS.gnr("1417|4402|4401"), ruleContext.billingQuartal, date);
    }

    @Rule(name = "HzV Knappschaft Neugeborenenerstuntersuchung U1 (01711) 1 Mal bis 2. Lebenstag möglich",
            gnr = "01711", hzv = Hzv.WL_KBS, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u1Potential(RuleContext ctx, Patient patient, Date datum) {
        // Arrays.asList passes both quarters to one hasLeistung call, so a U1 billed just before a
        // quarter boundary still counts.
        if (patient.hasLeistung(Hzv.WL_KBS.gnr("01711"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        return patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) < 3;
    }

    /**
     * Needs 01711 in the billing quarter and more than one 01711 across it and the previous
     * quarter; one in each gives a count of 2 and true.
     */
    @Rule(name = "HzV Knappschaft Neugeborenenerstuntersuchung U1 (01711) nur 1 Mal bis 2. Lebenstag abrechenbar",
            gnr = "01711", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u1OnlyOnce(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01711"), ctx.billingQuartal)
            && patient.getLeistungCount(Hzv.WL_KBS.gnr("01711"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    /**
     * 01711 on a date with an age above 2 days gives true, so day 3 is the first day flagged.
     */
    @Rule(name = "HzV Knappschaft Neugeborenenerstuntersuchung U1 (01711) nur bis 2. Lebenstag abrechenbar",
            gnr = "01711", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u1UntilDay2(RuleContext ctx, Patient patient, Date datum) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01711"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 2;
    }

    /**
     * Suggests U2 on a date with 0000 and an age of 3 to 14 days, from > 2 and < 15; an earlier
     * 01712 in AQ or VQ blocks it.
     */
    @Rule(name = "HzV Knappschaft Neugeborenen-Basisuntersuchung U2 (01712) am 3. bis 14. Lebenstag möglich",
            gnr = "01712", hzv = Hzv.WL_KBS, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u2Potential(RuleContext ctx, Patient patient, Date datum) {
        if (patient.hasLeistung(Hzv.WL_KBS.gnr("01712"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        return patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 2
            && patient.getAlterInTage(datum) < 15;
    }

    /**
     * Needs 01712 in the billing quarter and a count above one over AQ and VQ together.
     */
    @Rule(name = "HzV Knappschaft Neugeborenen-Basisuntersuchung U2 (01712) nur 1 Mal bis 14. Lebenstag abrechenbar",
            gnr = "01712", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u2OnlyOnce(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01712"), ctx.billingQuartal)
            && patient.getLeistungCount(Hzv.WL_KBS.gnr("01712"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    /**
     * 01712 on a date with an age above 14 days gives true; day 15 is the first day flagged.
     */
    @Rule(name = "HzV Knappschaft Neugeborenen-Basisuntersuchung U2 (01712) nur bis 14. Lebenstag abrechenbar",
            gnr = "01712", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u2UntilDay14(RuleContext ctx, Patient patient, Date datum) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01712"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 14;
    }

    /**
     * 01712 on a date with an age below 3 days gives true, which is the U1 window.
     */
    @Rule(name = "HzV Knappschaft Neugeborenen-Basisuntersuchung U2 (01712) erst ab 3. Lebenstag abrechenbar",
            gnr = "01712", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u2FromDay3(RuleContext ctx, Patient patient, Date datum) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01712"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) < 3;
    }

    /**
     * Suggests U3 on a date with 0000 and an age of 15 to 49 days, from > 14 and < 50; an earlier
     * 01713 in AQ or VQ blocks it.
     */
    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U3 (01713) in der 3. bis 8. Lebenswoche möglich",
            gnr = "01713", hzv = Hzv.WL_KBS, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u3Potential(RuleContext ctx, Patient patient, Date datum) {
        if (patient.hasLeistung(Hzv.WL_KBS.gnr("01713"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        return patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 14
            && patient.getAlterInTage(datum) < 50;
    }

    /**
     * Needs 01713 in the billing quarter and a count above one over AQ and VQ together.
     */
    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U3 (01713) nur 1 Mal bis 8. Lebenswoche abrechenbar",
            gnr = "01713", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u3OnlyOnce(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01713"), ctx.billingQuartal)
            && patient.getLeistungCount(Hzv.WL_KBS.gnr("01713"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    /**
     * 01713 on a date with an age above 49 days gives true; day 50 is the first day flagged.
     */
    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U3 (01713) nur bis 8. Lebenswoche abrechenbar",
            gnr = "01713", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u3UntilWeek8(RuleContext ctx, Patient patient, Date datum) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01713"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 49;
    }

    /**
     * 01713 on a date with an age below 15 days gives true; day 15 is the first passing day, the
     * start of the potential window.
     */
    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U3 (01713) erst ab 3. Lebenswoche abrechenbar",
            gnr = "01713", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u3FromWeek3(RuleContext ctx, Patient patient, Date datum) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01713"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) < 15;
    }

    /**
     * Suggests U4 on a date with 0000 and an age of 31 to 135 days, from > 30 and < 136; an
     * earlier 01714 in AQ or VQ blocks it.
     */
    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U4 (01714) im 2. bis 4.5 Lebensmonat möglich",
            gnr = "01714", hzv = Hzv.WL_KBS, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u4Potential(RuleContext ctx, Patient patient, Date datum) {
        if (patient.hasLeistung(Hzv.WL_KBS.gnr("01714"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        return patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 30
            && patient.getAlterInTage(datum) < 136;
    }

    /**
     * Needs 01714 in the billing quarter and a count above one over AQ and VQ together.
     */
    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U4 (01714) nur 1 Mal bis 4.5 Lebensmonat abrechenbar",
            gnr = "01714", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u4OnlyOnce(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01714"), ctx.billingQuartal)
            && patient.getLeistungCount(Hzv.WL_KBS.gnr("01714"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    /**
     * 01714 on a date with an age above 135 days gives true; day 136 is the first day flagged.
     */
    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U4 (01714) nur bis 4.5 Lebensmonat abrechenbar",
            gnr = "01714", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u4UntilMonth4h5(RuleContext ctx, Patient patient, Date datum) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01714"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 135;
    }

    /**
     * 01714 on a date with an age below 31 days gives true.
     */
    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U4 (01714) erst ab 2. Lebensmonat abrechenbar",
            gnr = "01714", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u4FromMonth2(RuleContext ctx, Patient patient, Date datum) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01714"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) < 31;
    }

    /**
     * Suggests U5 on a date with 0000 and an age of 121 to 240 days, from > 120 and < 241. Days
     * 121 to 135 also fall in the U4 window, so both can be suggested on such a date.
     */
    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U5 (01715) im 5. bis 8. Lebensmonat möglich",
            gnr = "01715", hzv = Hzv.WL_KBS, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u5Potential(RuleContext ctx, Patient patient, Date datum) {
        if (patient.hasLeistung(Hzv.WL_KBS.gnr("01715"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        return patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 120
            && patient.getAlterInTage(datum) < 241;
    }

    /**
     * Needs 01715 in the billing quarter and a count above one over AQ and VQ together.
     */
    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U5 (01715) nur 1 Mal bis 8. Lebensmonat abrechenbar",
            gnr = "01715", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u5OnlyOnce(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01715"), ctx.billingQuartal)
            && patient.getLeistungCount(Hzv.WL_KBS.gnr("01715"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    /**
     * 01715 on a date with an age above 240 days gives true; day 241 is where the U6 window
     * starts.
     */
    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U5 (01715) nur bis 8. Lebensmonat abrechenbar",
            gnr = "01715", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u5UntilMonth8(RuleContext ctx, Patient patient, Date datum) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01715"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 240;
    }

    /**
     * 01715 on a date with an age below 121 days gives true.
     */
    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U5 (01715) erst ab 5. Lebensmonat abrechenbar",
            gnr = "01715", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u5FromMonth5(RuleContext ctx, Patient patient, Date datum) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01715"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) < 121;
    }

    /**
     * Suggests U6 on a date with 0000 and an age of 241 to 420 days, from > 240 and < 421; an
     * earlier 01716 in AQ or VQ blocks it.
     */
    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U6 (01716) im 9. bis 14. Lebensmonat möglich",
            gnr = "01716", hzv = Hzv.WL_KBS, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u6Potential(RuleContext ctx, Patient patient, Date datum) {
        if (patient.hasLeistung(Hzv.WL_KBS.gnr("01716"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        return patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 240
            && patient.getAlterInTage(datum) < 421;
    }

    /**
     * Needs 01716 in the billing quarter and a count above one over AQ and VQ together.
     */
    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U6 (01716) nur 1 Mal bis 14. Lebensmonat abrechenbar",
            gnr = "01716", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u6OnlyOnce(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01716"), ctx.billingQuartal)
            && patient.getLeistungCount(Hzv.WL_KBS.gnr("01716"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    /**
     * 01716 on a date with an age above 420 days gives true.
     */
    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U6 (01716) nur bis 14. Lebensmonat abrechenbar",
            gnr = "01716", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u6UntilMonth14(RuleContext ctx, Patient patient, Date datum) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01716"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 420;
    }

    /**
     * 01716 on a date with an age below 241 days gives true, so the first passing day follows the
     * last passing U5 day.
     */
    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U6 (01716) erst ab 9. Lebensmonat abrechenbar",
            gnr = "01716", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u6FromMonth9(RuleContext ctx, Patient patient, Date datum) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01716"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) < 241;
    }

    /**
     * Suggests U7 on a date with 0000 and an age of 571 to 810 days, from > 570 and < 811; an
     * earlier 01717 in AQ or VQ blocks it.
     */
    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U7 (01717) im 20. bis 27. Lebensmonat möglich",
            gnr = "01717", hzv = Hzv.WL_KBS, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7Potential(RuleContext ctx, Patient patient, Date datum) {
        if (patient.hasLeistung(Hzv.WL_KBS.gnr("01717"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        return patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 570
            && patient.getAlterInTage(datum) < 811;
    }

    /**
     * Needs 01717 in the billing quarter and a count above one over AQ and VQ together.
     */
    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U7 (01717) nur 1 Mal bis 27. Lebensmonat abrechenbar",
            gnr = "01717", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7OnlyOnce(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01717"), ctx.billingQuartal)
            && patient.getLeistungCount(Hzv.WL_KBS.gnr("01717"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    /**
     * 01717 on a date with an age above 810 days gives true.
     */
    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U7 (01717) nur bis 27. Lebensmonat abrechenbar",
            gnr = "01717", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u7UntilMonth27(RuleContext ctx, Patient patient, Date datum) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01717"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 810;
    }

    /**
     * 01717 on a date with an age below 571 days gives true.
     */
    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U7 (01717) erst ab 20. Lebensmonat abrechenbar",
            gnr = "01717", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u7FromMonth20(RuleContext ctx, Patient patient, Date datum) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01717"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) < 571;
    }

    /**
     * Suggests U7a (01723) on a date with 0000 and an age of 961 to 1140 days, from > 960 and <
     * 1141; an earlier 01723 in AQ or VQ blocks it.
     */
    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U7a (01723) im 33. bis 38. Lebensmonat möglich",
            gnr = "01723", hzv = Hzv.WL_KBS, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7aPotential(RuleContext ctx, Patient patient, Date datum) {
        if (patient.hasLeistung(Hzv.WL_KBS.gnr("01723"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        return patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 960
            && patient.getAlterInTage(datum) < 1141;
    }

    /**
     * Needs 01723 in the billing quarter and a count above one over AQ and VQ together.
     */
    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U7a (01723) nur einmal bis 38. Lebensmonat abrechenbar",
            gnr = "01723", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7aOnlyOnce(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01723"), ctx.billingQuartal)
            && patient.getLeistungCount(Hzv.WL_KBS.gnr("01723"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    /**
     * 01723 on a date with an age above 1140 days gives true.
     */
    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U7a (01723) nur bis 38. Lebensmonat abrechenbar",
            gnr = "01723", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u7aUntilMonth38(RuleContext ctx, Patient patient, Date datum) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01723"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 1140;
    }

    /**
     * 01723 on a date with an age below 961 days gives true.
     */
    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U7a (01723) erst ab 33. Lebensmonat abrechenbar",
            gnr = "01723", hzv = Hzv.WL_KBS, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u7aFromMonth33(RuleContext ctx, Patient patient, Date datum) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01723"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) < 961;
    }

    /**
     * Suggests U8 (01718) on a date with 0000 and an age of 1261 to 1500 days, from > 1260 and <
     * 1501; an earlier 01718 in AQ or VQ blocks it.
     */
    @Rule(name = "HzV Knappschaft Kindervorsorgeuntersuchung U8 (01718) im 43. bis 50. Lebensmonat möglich",
            gnr = "01718", hzv = Hzv.WL_KBS, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u8Potential(RuleContext ctx, Patient patient, Date datum) {
        if (patient.hasLeistung(Hzv.WL_KBS.gnr("01718"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }

        return patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, datum)
            && patient.getAlterInTage(datum) > 1260
            && patient.getAlterInTage(datum) < 1501;
    }

    // HzV Knappschaft rules for children's and youth checkups, geriatric assessment,
    // vaccination diagnoses and organ donation counselling.

    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U8 (01718) nur 1 Mal bis 50. Lebensmonat abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "01718",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement({AQ, VQ})
    public static boolean u8OnceOnly(RuleContext ctx, Patient p) {
        // Needs 01718 in the billing quarter and a count above one over AQ and VQ together, the
        // quarters the static imports AQ and VQ name in @RuleRequirement.
        return p.hasLeistung(Hzv.WL_KBS.gnr("01718"), ctx.billingQuartal) &&
                p.getLeistungCount(Hzv.WL_KBS.gnr("01718"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U8 (01718) nur bis 50. Lebensmonat abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "01718",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean u8NotAfter50Months(RuleContext ctx, Patient p, Date d) {
        // 01718 on the date with an age above 1500 days gives true; day 1500 itself still passes.
        return p.hasLeistung(Hzv.WL_KBS.gnr("01718"), ctx.billingQuartal, d) && p.getAlterInTage(d) > 1500;
    }

    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U8 (01718) erst ab 43. Lebensmonat abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "01718",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean u8BeforeMonth43(RuleContext ctx, Patient p, Date d) {
        // 01718 on the date with an age below 1261 days gives true, so 1261 is the first passing
        // day, as in the potential window.
        return p.hasLeistung(Hzv.WL_KBS.gnr("01718"), ctx.billingQuartal, d) && p.getAlterInTage(d) < 1261;
    }

    /**
     * Suggests U9 (01719) on a date with 0000 and an age of 1711 to 1980 days. Unlike the earlier
     * checkups it looks back three quarters, AQ, VQ and VVQ, and any 01719 in them blocks the
     * suggestion.
     */
    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U9 (01719) im 58. bis 66. Lebensmonat möglich",
            hzv = Hzv.WL_KBS,
            gnr = "01719",
            action = ActionType.POTENTIAL,
            daily = true
    )
    @RuleRequirement({AQ, VQ, VVQ})
    public static boolean u9PotentialWindow(RuleContext ctx, Patient p, Date d) {
        // The three-element list matches the three quarters in @RuleRequirement; a U9 billed two
        // quarters back still counts.
        if (p.hasLeistung(Hzv.WL_KBS.gnr("01719"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2)))
            return false;
        return p.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, d) &&
                p.getAlterInTage(d) > 1710 && p.getAlterInTage(d) < 1981;
    }

    /**
     * Needs 01719 in the billing quarter and a count above one over the same three quarters as the
     * potential rule.
     */
    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U9 (01719) nur einmal bis 66. Lebensmonat abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "01719",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement({AQ, VQ, VVQ})
    public static boolean u9OnceOnly(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("01719"), ctx.billingQuartal) &&
                p.getLeistungCount(Hzv.WL_KBS.gnr("01719"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2)) > 1;
    }

    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U9 (01719) nur bis 66. Lebensmonat abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "01719",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean u9NotAfter66Months(RuleContext ctx, Patient p, Date d) {
        // 01719 on the date with an age above 1980 days gives true.
        return p.hasLeistung(Hzv.WL_KBS.gnr("01719"), ctx.billingQuartal, d) && p.getAlterInTage(d) > 1980;
    }

    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U9 (01719) erst ab 58. Lebensmonat abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "01719",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean u9BeforeMonth58(RuleContext ctx, Patient p, Date d) {
        // 01719 on the date with an age below 1711 days gives true.
        return p.hasLeistung(Hzv.WL_KBS.gnr("01719"), ctx.billingQuartal, d) && p.getAlterInTage(d) < 1711;
    }

    /**
     * Suggests U10 (91703) on a date with 0000 when the age from getAlterAnTag, the same call the
     * adult rules compare with 36 or 60, is 7 or 8 (> 6 and < 9). Any 91703 in the getBisVorjahr
     * range blocks it.
     */
    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U10 (91703) bei 7-8 jährigen möglich",
            hzv = Hzv.WL_KBS,
            gnr = "91703",
            action = ActionType.POTENTIAL,
            daily = true
    )
    @RuleRequirement(BIS_VORJAHR)
    public static boolean u10PotentialWindow(RuleContext ctx, Patient p, Date d) {
        if (p.hasLeistung(Hzv.WL_KBS.gnr("91703"), Quartal.getBisVorjahr(ctx.billingQuartal)))
            return false;
        return p.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, d) &&
                p.getAlterAnTag(d) > 6 && p.getAlterAnTag(d) < 9;
    }

    /**
     * Needs 91703 in the billing quarter and a count above one over the getBisVorjahr range.
     */
    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U10 (91703) nur 1 Mal bis 8 Jahre abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "91703",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(BIS_VORJAHR)
    public static boolean u10OnceOnly(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("91703"), ctx.billingQuartal) &&
                p.getLeistungCount(Hzv.WL_KBS.gnr("91703"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
    }

    /**
     * 91703 on the date with an age above 8 gives true, so 9 is the first age flagged.
     */
    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U10 (91703) nur bis 8 Jahre abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "91703",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean u10NotAfter8Years(RuleContext ctx, Patient p, Date d) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("91703"), ctx.billingQuartal, d) && p.getAlterAnTag(d) > 8;
    }

    /**
     * 91703 on the date with an age below 7 gives true.
     */
    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U10 (91703) erst ab 7 Jahren abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "91703",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean u10BeforeAge7(RuleContext ctx, Patient p, Date d) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("91703"), ctx.billingQuartal, d) && p.getAlterAnTag(d) < 7;
    }

    /**
     * Suggests U11 (91711) on a date with 0000 for ages 9 and 10 (> 8 and < 11); any 91711 in the
     * getBisVorjahr range blocks it.
     */
    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U11 (91711) bei 9-10 jährigen möglich",
            hzv = Hzv.WL_KBS,
            gnr = "91711",
            action = ActionType.POTENTIAL,
            daily = true
    )
    @RuleRequirement(BIS_VORJAHR)
    public static boolean u11PotentialWindow(RuleContext ctx, Patient p, Date d) {
        if (p.hasLeistung(Hzv.WL_KBS.gnr("91711"), Quartal.getBisVorjahr(ctx.billingQuartal)))
            return false;
        return p.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, d) &&
                p.getAlterAnTag(d) > 8 && p.getAlterAnTag(d) < 11;
    }

    /**
     * Needs 91711 in the billing quarter and a count above one over the getBisVorjahr range.
     */
    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U11 (91711) nur 1 Mal bis 10 Jahre abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "91711",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(BIS_VORJAHR)
    public static boolean u11OnceOnly(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("91711"), ctx.billingQuartal) &&
                p.getLeistungCount(Hzv.WL_KBS.gnr("91711"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
    }

    /**
     * 91711 on the date with an age above 10 gives true.
     */
    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U11 (91711) nur bis 10 Jahre abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "91711",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean u11NotAfter10Years(RuleContext ctx, Patient p, Date d) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("91711"), ctx.billingQuartal, d) && p.getAlterAnTag(d) > 10;
    }

    /**
     * 91711 on the date with an age below 9 gives true.
     */
    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U11 (91711) erst ab 9 Jahren abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "91711",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean u11BeforeAge9(RuleContext ctx, Patient p, Date d) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("91711"), ctx.billingQuartal, d) && p.getAlterAnTag(d) < 9;
    }

    /**
     * Suggests J1 (01720) on a date with 0000 for ages 12 through 15 (> 11 and < 16); any 01720 in
     * the longer getBisVorvorjahr range blocks it.
     */
    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung J1 (01720) im 13. bis 15. Lebensjahr möglich",
            hzv = Hzv.WL_KBS,
            gnr = "01720",
            action = ActionType.POTENTIAL,
            daily = true
    )
    @RuleRequirement(BIS_VORVORJAHR)
    public static boolean j1PotentialWindow(RuleContext ctx, Patient p, Date d) {
        if (p.hasLeistung(Hzv.WL_KBS.gnr("01720"), Quartal.getBisVorvorjahr(ctx.billingQuartal)))
            return false;
        return p.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, d) &&
                p.getAlterAnTag(d) > 11 && p.getAlterAnTag(d) < 16;
    }

    /**
     * Needs 01720 in the billing quarter and a count above one over the getBisVorvorjahr range.
     */
    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung J1 (01720) nur 1 Mal bis 15. Lebensjahr abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "01720",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(BIS_VORVORJAHR)
    public static boolean j1OnceOnly(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("01720"), ctx.billingQuartal) &&
                p.getLeistungCount(Hzv.WL_KBS.gnr("01720"), Quartal.getBisVorvorjahr(ctx.billingQuartal)) > 1;
    }

    /**
     * 01720 on the date with an age above 14 gives true, so ages 15 and above are flagged.
     */
    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung J1 (01720) nur bis 15. Lebensjahr abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "01720",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean j1NotAfter15Years(RuleContext ctx, Patient p, Date d) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("01720"), ctx.billingQuartal, d) && p.getAlterAnTag(d) > 14;
    }

    /**
     * 01720 on the date with an age below 12 gives true, so ages 11 and below are flagged.
     */
    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung J1 (01720) erst ab 13. Lebensjahr abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "01720",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean j1BeforeAge13(RuleContext ctx, Patient p, Date d) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("01720"), ctx.billingQuartal, d) && p.getAlterAnTag(d) < 12;
    }

    /**
     * Any of the twelve U or U10/U11 codes in the billing quarter returns false. Otherwise the
     * rule is true when 0000 is billed and a Z00.1 diagnosis with "G" exists, all at quarter
     * level.
     */
    @Rule(
            name = "HzV Knappschaft U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung vergessen",
            hzv = Hzv.WL_KBS,
            gnr = "Z00.1",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(AQ)
    public static boolean u1DiagnosisMissing(RuleContext ctx, Patient p) {
        if (p.hasLeistung(Hzv.WL_KBS.gnr("01711|01712|01713|01714|01715|01716|01717|01718|01719|01723|91703|91711"), ctx.billingQuartal))
            return false;
        return p.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal) &&
                p.hasDiagnose("Z00.1", "G", ctx.billingQuartal);
    }

    /**
     * The J counterpart: no 01720 in the quarter, a 0000 billed and a Z00.3 diagnosis with "G"
     * give true.
     */
    @Rule(
            name = "HzV Knappschaft J-Vorsorgediagnose Z00.3 gesichert vorhanden, eventuell Abrechnungsziffer J-Untersuchung vergessen",
            hzv = Hzv.WL_KBS,
            gnr = "Z00.3",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(AQ)
    public static boolean j1DiagnosisMissing(RuleContext ctx, Patient p) {
        if (p.hasLeistung(Hzv.WL_KBS.gnr("01720"), ctx.billingQuartal))
            return false;
        return p.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal) &&
                p.hasDiagnose("Z00.3", "G", ctx.billingQuartal);
    }

    /**
     * The reverse of u1DiagnosisMissing: no Z00.1 with "G" in the quarter and at least one of the
     * twelve checkup codes billed give true.
     */
    @Rule(
            name = "HzV Knappschaft U-Untersuchung erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.1",
            hzv = Hzv.WL_KBS,
            gnr = "Z00.1",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(AQ)
    public static boolean u1ExamNeedsDiagnosis(RuleContext ctx, Patient p) {
        if (p.hasDiagnose("Z00.1", "G", ctx.billingQuartal))
            return false;
        return p.hasLeistung(Hzv.WL_KBS.gnr("01711|01712|01713|01714|01715|01716|01717|01718|01719|01723|91703|91711"), ctx.billingQuartal);
    }

    /**
     * No Z00.3 with "G" in the quarter and a billed 01720 give true.
     */
    @Rule(
            name = "HzV Knappschaft J-Untersuchung erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.3",
            hzv = Hzv.WL_KBS,
            gnr = "Z00.3",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(AQ)
    public static boolean j1ExamNeedsDiagnosis(RuleContext ctx, Patient p) {
        if (p.hasDiagnose("Z00.3", "G", ctx.billingQuartal))
            return false;
        return p.hasLeistung(Hzv.WL_KBS.gnr("01720"), ctx.billingQuartal);
    }

    /**
     * Suggests 03240 when 0000 is billed, no 0004 or 0005 is, the same doctor has not billed 03240
     * in the last four quarters, a listed diagnosis exists and the patient is over 59. The
     * action's APK is set from the 0000 entry before the history test, so it is changed even when
     * the method goes on to return false.
     */
    @Rule(
            name = "HzV Knappschaft Hausärztlich-geriatrisches Basisassessment (03240) eventuell ansetzbar",
            hzv = Hzv.WL_KBS,
            gnr = "03240",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement({AQ, VQ, VVQ, VVVQ})
    public static boolean geriatricAssessmentPossible(RuleContext ctx, Patient p, Action aktion) {
        // Without a 0000 there is no entry to build the APK from, so this test has to come before
        // setAPK.
        if (!p.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal))
            return false;
        if (p.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        // The APK wraps the 0000 entry getLeistung returns with 1L, and its LANR then filters the
        // 03240 history below. Only an assessment by that same doctor suppresses the suggestion;
        // one by another doctor does not.
        aktion.setAPK(new APK(p.getLeistung(Hzv.WL_KBS.gnr("0000"), 1L, ctx.billingQuartal)));
        var lanr = aktion.getAPK().getLanr();
        // The lambda compares each 03240 entry's LANR with the APK's. The four quarters match AQ
        // through VVVQ in @RuleRequirement.
        if (p.hasLeistung(Hzv.WL_KBS.gnr("03240"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3),
                l -> l.getLanr().equals(lanr)))
            return false;
        // This hasDiagnose overload gets true where the other calls pass "G". The age is taken at
        // new Date(), the current system date, not at a treatment date; 60 is the first age that
        // passes.
        return p.hasDiagnose("E41|F00|F01|F02|F03|F04|F05|F06|F07|F08|F09|F29|F32|F33|F41|F45.41|F69|F79.9|G20.1|G20.2|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G30|G31|G32|G54.6|G81.0|G81.1|H81|H82|I6|M62.50|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R52.2|R53|R54|R63.4|R64|R68.8|U50|U51|Z74|Z99.3",
                true, ctx.billingQuartal) &&
                p.getAlterAnTag(new Date()) > 59;
    }

    /**
     * No listed diagnosis with "G" in the quarter and a billed 03240 give true; the list is the
     * same one the potential rule uses.
     */
    @Rule(
            name = "HzV Knappschaft Hausärztlich-geriatrisches Basisassessment (03240) ohne geriatrische Diagnose nicht abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "03240",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(AQ)
    public static boolean geriatricWithoutDiagnosis(RuleContext ctx, Patient p) {
        if (p.hasDiagnose("E41|F00|F01|F02|F03|F04|F05|F06|F07|F08|F09|F29|F32|F33|F41|F45.41|F69|F79.9|G20.1|G20.2|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G30|G31|G32|G54.6|G81.0|G81.1|H81|H82|I6|M62.50|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R52.2|R53|R54|R63.4|R64|R68.8|U50|U51|Z74|Z99.3",
                "G", ctx.billingQuartal))
            return false;
        return p.hasLeistung(Hzv.WL_KBS.gnr("03240"), ctx.billingQuartal);
    }

    /**
     * Reports a vaccination code billed in the quarter when the patient has no "G" diagnosis
     * starting with "Z2". Any such diagnosis, Z23.5 for example, silences the rule for every
     * vaccination code, whichever series it belongs to. When it fires, it fills the Diagnose and
     * Impfung parameters named in the rule text before returning true.
     */
    @Rule(
            name = "Impfziffer {Impfung} ohne gesicherte Impfdiagnose {Diagnose}",
            hzv = Hzv.WL_KBS,
            gnr = "89*",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(AQ)
    public static boolean vaccinationWithoutDiagnosis(RuleContext ctx, Patient p, Action aktion, String gebLeistung) {
        // wenn keine entsprechende Impfung abgerechnet ist, dann gibt es auch keinen Alarm
        if (p.hasLeistung(Hzv.WL_KBS.gnr(gebLeistung), ctx.billingQuartal)) {
            // hat der Patient eine gesicherte Impfdiagnose?
            var hatImpfdiagnose = p.hasDiagnoseBeginntMit("Z2", "G", ctx.billingQuartal);

            // firstLookup is a HashMap, so when several values contain the code, its iteration
            // order decides which key findFirst returns. The contains test is a substring match,
            // so 89113 also matches a value that only lists 89113A.
            if (!hatImpfdiagnose) {
                // Pruefe, ob unter einem der Diagnose-Schlüssel eine der impfziffern von gebLeistung ist.
                String diagnose = firstLookup.entrySet().stream()
                        .filter(e -> e.getValue().contains(gebLeistung))
                        .map(Map.Entry::getKey)
                        .findFirst()
                        .orElse("(keine passende Diagnose)");
                // Builds the display text as code, space and description. Example: 89111 becomes
                // "89111 Influenza - Standardimpfung, ..."; a code without a description ends with
                // the space.
                var impfung = gebLeistung + " " + secondLookup.getOrDefault(gebLeistung, "");

                // The parameter names match the {Diagnose} and {Impfung} placeholders in the rule
                // name.
                aktion.setParameter("Diagnose", diagnose);
                aktion.setParameter("Impfung", impfung);
                return true;
            }
        }
        // Reached both when the code is not billed and when a Z2 diagnosis exists, so both cases
        // give no result.
        return false;
    }

    /**
     * Returns the '/'-joined GNR list for a diagnosis that has no matching vaccination billed, or
     * null for no finding. Here gebLeistung is used as a diagnosis code: it is the key into
     * firstLookup and the prefix for hasDiagnoseBeginntMit. Codes in the annotation with no
     * firstLookup entry, such as Z23.0 or U11.9, always give null.
     */
    @Rule(
            name = "gesicherte Impfdiagnose {input} ohne Impfziffer",
            hzv = Hzv.WL_KBS,
            gnr = "U11.9|Z23.0|Z23.1|Z23.5|Z23.6|Z23.7|Z23.8|Z24.0|Z24.1|Z24.2|Z24.3|Z24.4|Z24.5|Z24.6|Z25.1|Z25.8|Z27.1|Z27.3|Z27.4|Z27.8|Z29.8",
            action = ActionType.UEBERPRUEFEN,
            apk = ApkModus.U_UNTERSUCHUNG
    )
    @RuleRequirement(AQ)
    public static String diagnosisWithoutVaccination(RuleContext ctx, Patient p, String gebLeistung) {
        // Hole die mit der Diagnose verbundene Ziffer, denn diese muss abgerechnet worden sein, um den Alarm zu vermeiden
        var ziffer = firstLookup.getOrDefault(gebLeistung, "");
        // An empty string from getOrDefault stands for a diagnosis without mapped codes, and this
        // return stops the method before hasLeistung would be called with an empty list.
        if(ziffer.isEmpty()) {
            // ohne zugeordnete Ziffer kein Alarm
            return null;
        }
        // All three must hold: a Schein in the billing quarter, a "G" diagnosis starting with the
        // code, and none of the mapped GNRs billed. Example: Z25.1 diagnosed with neither 89111
        // nor 89112 billed returns "89111/89112"; billing either one makes the result null.
        if(p.hasScheinInQuartal(ctx.billingQuartal) && p.hasDiagnoseBeginntMit(gebLeistung, "G", ctx.billingQuartal) && !p.hasLeistung(Hzv.WL_KBS.gnr(ziffer), ctx.billingQuartal)) {
            // Wenn die Diagnose aktuell gesichert im laufenden Schein UND die zugehörige Leistung(en) nicht angesetzt wurde(n), dann alarmieren
            return ziffer.replace("|","/");
        } else {
            // Any failed condition gives null, the same value as an unmapped diagnosis.
            return null;
        }
    }

    /**
     * This rule has no hzv attribute, unlike the others. It is false for patients the context
     * counts as HZV in the billing quarter, and otherwise needs a WL_KBS 0000 entry to build the
     * APK. It then suggests 01480 when the unwrapped code is absent from the getBisVorjahr range
     * and the age at the current system date is above 13, so 14 is the first passing age.
     */
    @Rule(
            name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich",
            gnr = "01480",
            action = ActionType.POTENTIAL
    )
    @RuleRequirement(BIS_VORJAHR)
    public static boolean organDonationCounselingPossible(RuleContext ctx, Patient p, Action aktion) {
        // This check runs before the 0000 test, so for HZV patients the action's APK is never set.
        if (ctx.isHzvPatientInBillingQuartal(p))
            return false;

        // Es gibt Scheine von KBS in dem Abrechnungsquartal
        if (!p.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal))
            return false;
        // Aktion aktualisieren
        aktion.setAPK(new APK(p.getLeistung(Hzv.WL_KBS.gnr("0000"), 1L, ctx.billingQuartal)));
        // Ziffer nicht im letzten Jahr abgerechnet
        return !p.hasLeistung("01480", Quartal.getBisVorjahr(ctx.billingQuartal)) && p.getAlterAnTag(new Date()) > 13;
    }


}
