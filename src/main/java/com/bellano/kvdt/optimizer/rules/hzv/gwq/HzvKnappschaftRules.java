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

    @RulePrerequisite
    public static boolean checkWestfalenLippe(RuleContext ruleContext) {

        // Clearing first lets the prerequisite run again and again without leaving ICD entries
        // that were dropped from the table below. secondLookup is not cleared, but every put uses
        // a fixed key, so each run overwrites the same entries and leaves the same content.
        firstLookup.clear();
        // Each value is one string of GNRs joined by '|', with no trailing separator. For example,
        // the three literals here concatenate to "89124A|89124B|89124R". Every GNR listed under an
        // ICD key also has a description in secondLookup, and new entries should keep that
        // pairing.
        firstLookup.put(
                "Z23.5",
                "89124A|"
                        + "89124B|"
                        + "89124R");
        firstLookup.put(
                "Z23.6",
                "89100A|"
                        + "89100B|"
                        + "89100R|"
                        + "89101A|"
                        + "89101B|"
                        + "89101R");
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
        firstLookup.put(
                "Z24.0",
                "89121A|"
                        + "89121B|"
                        + "89121R|"
                        + "89122A|"
                        + "89122B|"
                        + "89122R");
        // This key mixes standard GNRs with 89102W and 89134V, which are the only occupational or
        // travel variants referenced from firstLookup. The other V/W/X/Y codes exist only in
        // secondLookup.
        firstLookup.put(
                "Z24.1",
                "89102A|"
                        + "89102B|"
                        + "89102R|"
                        + "89102W|"
                        + "89134V");
        firstLookup.put(
                "Z24.4",
                "89113|"
                        + "89113A|"
                        + "89113B");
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
        // Unlike most keys, these two GNRs carry no A/B/R suffix. The suffixless forms are
        // separate keys in secondLookup, so "89111" and "89111A" would not match each other.
        firstLookup.put(
                "Z25.1",
                "89111|"
                        + "89112");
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
        firstLookup.put(
                "Z27.1",
                "89300A|"
                        + "89300B|"
                        + "89303|"
                        + "89303R");
        firstLookup.put(
                "Z27.3",
                "89400|"
                        + "89400R");
        firstLookup.put(
                "Z27.4",
                "89301A|"
                        + "89301B");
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

        // The descriptions cover more GNRs than firstLookup references, including the V/W/X/Y
        // occupational and travel variants. A GNR can therefore be described without being
        // reachable from any ICD code.
        secondLookup.put("89100A","Diphtherie - Standardimpfung, S\u00e4uglinge, Kinder und Jugendliche bis 17 Jahre, erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89100B","Diphtherie - Standardimpfung, S\u00e4uglinge, Kinder und Jugendliche bis 17 Jahre, letzte Dosis");
        secondLookup.put("89100R","Diphtherie - Standardimpfung, S\u00e4uglinge, Kinder und Jugendliche bis 17 Jahre, Auffrischungsimpfung");
        secondLookup.put("89101A","Diphtherie - Sonstige Indikationen, erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89101B","Diphtherie - Sonstige Indikationen, letzte Dosis");
        secondLookup.put("89101R","Diphtherie - Sonstige Indikationen, Auffrischungsimpfung");
        secondLookup.put("89102A","Fr\u00fchsommermeningo-Enzephalitis (FSME), erste Dosen bzw. unvollst\u00e4ndige Impfserie");
        secondLookup.put("89102B","Fr\u00fchsommermeningo-Enzephalitis (FSME), letzte Dosis");
        secondLookup.put("89102R","Fr\u00fchsommer-Meningoenzephalitis (FSME), Auffrischungsimpfung");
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
        // The key is "89111" with no suffix, matching the entry under Z25.1.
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

        // Both tables are filled before the region check, so they are populated even when the KV
        // is not Westfalen-Lippe and the prerequisite returns false.
        return ruleContext.isKv("Westfalen-Lippe");
    }

    @RulePrerequisite
    public static boolean isEligiblePatient(RuleContext ruleContext, Patient patient) {
        // The IK list is passed as one '|'-separated string. It holds the same IKs as gnrCodes, so
        // a change to one list should be made in both. All three conditions must hold, and
        // evaluation stops at the first false, so the HZV checks run only for a listed IK.
        return patient.hasIk(
                "100105006|100705002|101005007|101305000|101505002|102105000|103105002|103505006|104405007|105505001|"
                        + "106005008|106205000|106305001|106405002|106505003|106905007|107405004|107705007|107805008|108005002|"
                        + "108405006|109305007|109505009|109705001|109905003|109906048|109906710|109906914|109906925|109919500|"
                        + "109990508|109990553")
                && ruleContext.isHzvPatient(patient)
                && patient.hasHzvVertrag(Hzv.WL_KBS);
    }

    /**
     * The method below returns true only when GNR 0004 has been billed more than once for this
     * patient in the billing quarter, and the rule's action is ENTFERNEN.
     */
    @Rule(
            name = "HzV Knappschaft Vertreterpauschale (0004) einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0004",
            hzv = Hzv.WL_KBS)
    @RuleRequirement(Quartale.AQ)
    public static boolean exceedsVertreterLimit(RuleContext ruleContext, Patient patient) {
        // The comparison is strictly greater than 1, so a single billing passes. For example, a
        // count of 1 gives false, and a second billing gives 2 > 1, which is true. A count of 0 is
        // also false.
        return patient.getLeistungCount(Hzv.WL_KBS.gnr("0004"), ruleContext.billingQuartal) > 1;
    }

}
