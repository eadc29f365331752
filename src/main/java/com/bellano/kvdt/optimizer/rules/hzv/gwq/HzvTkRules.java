package com.bellano.kvdt.optimizer.rules.hzv.gwq;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.Rules;
import java.util.HashMap;
import java.util.Map;

/**
 * HZV rule set whose prerequisite also fills two static lookup tables. The tables belong to the
 * class, not to an instance, so every caller reads and refills the same two maps.
 */
@Rules(RuleCategory.HZV)
public class HzvTkRules {

    // ICD code -> pipe-delimited list of vaccination GNRs
    private static final Map<String, String> diagnoseGnrs = new HashMap<>();
    // GNR -> description text
    private static final Map<String, String> diagnosisLookup = new HashMap<>();

    /**
     * Nine-digit identifiers separated by single pipes. Unlike the lists in diagnoseGnrs, this
     * string has no pipe before the first entry or after the last one. Anything that matches
     * against it has to handle the two ends separately from the inner entries.
     */
    private static final String validCodes =
            "100177504|100189405|100577508|100589409|100977502|100989403|101300130|101302655|101377508|101389409|101575519|101576598|101576623|101577500|101578603|101589310|101589401|101777502|101789403|103077509|103089400|103477503|103489404|104077501|104089402|105077504|105089405|105177505|105189406|106277508|106289409|106377509|106389400|106477500|106489401|106577501|106589402|106777503|106789404|107277500|107289401|107377501|107389402|107877506|107889407|108077500|108089401|108377013|108377503|108389404|109377505|109389406|109577006|109577507|109589408|109777509|109789400|100175502|100575506|100975500|101375506|101520363|101520900|101575508|101775500|102171012|102171023|102171432|102171864|103075507|103475501|104075509|104621748|104625695|105075502|105175503|106275506|106375507|106475508|106575509|106775501|107275508|107375509|107875504|108075508|108375501|108429333|108429344|108429355|108429366|108432429|108433135|108433146|108433157|108433168|108433179|108433692|108434329|108434363|108537276|108734300|108734333|109023665|109375503|109530885|109530896|109530998|109575505|109720750|109775507|100171007|100571001|100971005|101371001|101570104|101571003|101771005|103071002|103471006|104071004|105071007|105171008|106271001|106371002|106471003|106571004|106771006|107271003|107371004|107871009|108071003|108371006|109371008|109571000|109771002|109938503|109937944";

    /**
     * Marked as this rule set's prerequisite. It rebuilds both tables on every call and only then
     * reports whether the context belongs to Westfalen-Lippe. The tables are filled before that
     * check, so they are populated even when the method returns false.
     */
    @RulePrerequisite
    public static boolean checkPrerequisites(RuleContext context) {
        // Clearing first means that after any call, the map holds exactly the entries below and
        // nothing left over from an earlier state. Calling the method twice gives the same
        // contents as calling it once.
        diagnoseGnrs.clear();
        // Keys are ICD codes in dotted form ("U11.9", not "U119"). HashMap matches keys with exact
        // equals, so a lookup must use the same spelling and case. This list covers five base
        // codes (88342, 88343, 88345, 88346, 88347), each with six suffixes A, B, R, V, W and X,
        // giving 30 entries.
        diagnoseGnrs.put("U11.9", "|88342A|88342B|88342R|88342V|88342W|88342X|88343A|88343B|88343R|88343V|88343W|88343X|88345A|88345B|88345R|88345V|88345W|88345X|88346A|88346B|88346R|88346V|88346W|88346X|88347A|88347B|88347R|88347V|88347W|88347X|");
        // Each list starts and ends with a pipe, so every code is fenced by delimiters on both
        // sides. A search for "|89801|" cannot hit "|89801P|", although a plain search for "89801"
        // would. Any new entry must keep this pipe-enclosed form.
        diagnoseGnrs.put("Z23.0", "|89130V|89130W|89130X|89801|89801P|");
        diagnoseGnrs.put("Z23.1", "|89133V|89133W|89133Y|89810|89810P|");
        diagnoseGnrs.put("Z23.5", "|89124A|89124B|89124R|");
        diagnoseGnrs.put("Z23.6", "|89100A|89100B|89100R|89101A|89101B|89101R|");
        // A base code and its suffixed forms sit side by side here: 89120, 89120R and 89120V, or
        // 89808 with A, B, C and P. Only the surrounding pipes separate the whole code 89808 from
        // its variants.
        diagnoseGnrs.put("Z23.8", "|89103A|89103B|89104A|89104B|89114|89115A|89115B|89115R|89115V|89115W|89115X|89118A|89118B|89119|89120|89120R|89120V|89808|89808A|89808B|89808C|89808P|89850|");
        diagnoseGnrs.put("Z24.0", "|89121A|89121B|89121R|89122A|89122B|89122R|89122V|89122W|89122X|");
        diagnoseGnrs.put("Z24.1", "|89102A|89102B|89102R|89102V|89102W|89102X|89134V|89134W|89134X|89802|89802A|89802B|89802P|89812|89812A|");
        diagnoseGnrs.put("Z24.2", "|89132V|89132W|89132X|89809|89809A|89809B|89809P|");
        diagnoseGnrs.put("Z24.3", "|89131X|89131Y|89803|89803P|");
        diagnoseGnrs.put("Z24.4", "|89113|89113A|89113B|89113V|89113W|");
        // This is the longest list, with 37 codes. It mixes single-disease codes (89105, 89107),
        // combination codes (89202) and the 8980x series. All of them must stay inside the one
        // pipe-bounded string for this ICD key.
        diagnoseGnrs.put("Z24.6", "|89105A|89105B|89105R|89105V|89105W|89105X|89106A|89106B|89107A|89107B|89107R|89107V|89107W|89107X|89108A|89108B|89108R|89202A|89202B|89202R|89202V|89202W|89202X|89804|89804A|89804P|89805|89805A|89805B|89805C|89805P|89806|89806A|89806B|89806C|89806P|");
        diagnoseGnrs.put("Z25.1", "|89111|89112|89112Y|");
        diagnoseGnrs.put("Z25.8", "|89021|89021A|89021B|89110A|89110B|89125A|89125B|89126A|89126B|89126V|89126W|89127A|89127B|89128A|89128B|89129A|89129B|89813|89813A|");
        diagnoseGnrs.put("Z27.1", "|89300A|89300B|89303|89303R|89303Y|");
        diagnoseGnrs.put("Z27.4", "|89301A|89301B|89301V|89301W|");
        // Z27.3 is put after Z27.4. HashMap keeps no insertion order, so the order of these puts
        // has no effect on lookups or iteration.
        diagnoseGnrs.put("Z27.3", "|89400|89400R|");
        diagnoseGnrs.put("Z27.8", "|89201A|89201B|89201R|89302|89302R|89401A|89401B|89401V|89401W|89500A|89500B|89600A|89600B|89811|89811P|");
        // A list with a single code still carries a pipe on both sides ("|89807|"), so the same
        // delimiter-based match works for it as for the longer lists.
        diagnoseGnrs.put("Z29.8", "|89807|");

        // Cleared for the same reason as diagnoseGnrs above, so repeated calls leave exactly the
        // entries listed below.
        diagnosisLookup.clear();
        // For the 88xxx and 891xx codes, the letter suffix follows the descriptions. A marks the
        // first doses of a cycle, B the last dose and R a booster. V, W and X mark the same three
        // steps for the occupational or travel indication. So 88342A and 88342V describe the same
        // product and step under different indications.
        diagnosisLookup.put("88342A", "Schutzimpfung Coronavirus SARS-CoV-2 - Comirnaty Omicron XBB.1.5 (Standardimpfung)/ erste Dosen eines Impfzyklus");
        diagnosisLookup.put("88342B", "Schutzimpfung Coronavirus SARS-CoV-2 - Comirnaty Omicron XBB.1.5 (Standardimpfung)/ letzte Dosis eines Impfzyklus");
        diagnosisLookup.put("88342R", "Schutzimpfung Coronavirus SARS-CoV-2 - Comirnaty Omicron XBB.1.5 (Standardimpfung)/ Auffrischungsimpfung");
        diagnosisLookup.put("88342V", "Impfung gegen Corona (berufliche Indikation) - Comirnaty Omicron XBB.1.5 - erste Dosen eines Impfzyklus");
        diagnosisLookup.put("88342W", "Impfung gegen Corona (berufliche Indikation) - Comirnaty Omicron XBB.1.5 - letzte Dosis eines Impfzyklus");
        diagnosisLookup.put("88342X", "Impfung gegen Corona (berufliche Indikation) - Comirnaty Omicron XBB.1.5 - Auffrischungsimpfung");
        diagnosisLookup.put("88343A", "Schutzimpfung Coronavirus SARS-CoV-2 - Spikevax XBB.1.5 (Standardimpfung)/ erste Dosen eines Impfzyklus");
        diagnosisLookup.put("88343B", "Schutzimpfung Coronavirus SARS-CoV-2 - Spikevax XBB.1.5 (Standardimpfung)/ letzte Dosis eines Impfzyklus");
        diagnosisLookup.put("88343R", "Schutzimpfung Coronavirus SARS-CoV-2 - Spikevax XBB.1.5 (Standardimpfung)/ Auffrischungsimpfung");
        diagnosisLookup.put("88343V", "Impfung gegen Corona (berufliche Indikation) - Spikevax XBB.1.5 - erste Dosen eines Impfzyklus");
        diagnosisLookup.put("88343W", "Impfung gegen Corona (berufliche Indikation) - Spikevax XBB.1.5 - letzte Dosis eines Impfzyklus");
        diagnosisLookup.put("88343X", "Impfung gegen Corona (berufliche Indikation) - Spikevax XBB.1.5 - Auffrischungsimpfung");
        diagnosisLookup.put("88345A", "Schutzimpfung Coronavirus SARS-CoV-2 - Comirnaty JN.1 (Standardimpfung)/ erste Dosen eines Impfzyklus");
        diagnosisLookup.put("88345B", "Schutzimpfung Coronavirus SARS-CoV-2 - Comirnaty JN.1 (Standardimpfung)/ letzte Dosis eines Impfzyklus");
        diagnosisLookup.put("88345R", "Schutzimpfung Coronavirus SARS-CoV-2 - Comirnaty JN.1 (Standardimpfung)/ Auffrischungsimpfung");
        diagnosisLookup.put("88345V", "Impfung gegen Corona (berufliche Indikation) - Comirnaty JN.1 - erste Dosen eines Impfzyklus");
        diagnosisLookup.put("88345W", "Impfung gegen Corona (berufliche Indikation) - Comirnaty JN.1 - letzte Dosis eines Impfzyklus");
        diagnosisLookup.put("88345X", "Impfung gegen Corona (berufliche Indikation) - Comirnaty JN.1 - Auffrischungsimpfung");
        diagnosisLookup.put("88346A", "Schutzimpfung Coronavirus SARS-CoV-2 - Nuvaxovid JN.1 (Standardimpfung)/ erste Dosen eines Impfzyklus");
        diagnosisLookup.put("88346B", "Schutzimpfung Coronavirus SARS-CoV-2 - Nuvaxovid JN.1 (Standardimpfung)/ letzte Dosis eines Impfzyklus");
        diagnosisLookup.put("88346R", "Schutzimpfung Coronavirus SARS-CoV-2 - Nuvaxovid JN.1 (Standardimpfung)/ Auffrischungsimpfung");
        diagnosisLookup.put("88346V", "Impfung gegen Corona (berufliche Indikation) - Nuvaxovid JN.1 - erste Dosen eines Impfzyklus");
        diagnosisLookup.put("88346W", "Impfung gegen Corona (berufliche Indikation) - Nuvaxovid JN.1 - letzte Dosis eines Impfzyklus");
        diagnosisLookup.put("88346X", "Impfung gegen Corona (berufliche Indikation) - Nuvaxovid JN.1 - Auffrischungsimpfung");
        diagnosisLookup.put("88347A", "Schutzimpfung Coronavirus SARS-CoV-2 - Spikevax JN.1 (Standardimpfung)/ erste Dosen eines Impfzyklus");
        diagnosisLookup.put("88347B", "Schutzimpfung Coronavirus SARS-CoV-2 - Spikevax JN.1 (Standardimpfung)/ letzte Dosis eines Impfzyklus");
        diagnosisLookup.put("88347R", "Schutzimpfung Coronavirus SARS-CoV-2 - Spikevax JN.1 (Standardimpfung)/ Auffrischungsimpfung");
        diagnosisLookup.put("88347V", "Impfung gegen Corona (berufliche Indikation) - Spikevax JN.1 - erste Dosen eines Impfzyklus");
        diagnosisLookup.put("88347W", "Impfung gegen Corona (berufliche Indikation) - Spikevax JN.1 - letzte Dosis eines Impfzyklus");
        diagnosisLookup.put("88347X", "Impfung gegen Corona (berufliche Indikation) - Spikevax JN.1 - Auffrischungsimpfung");
        // Some keys have no letter suffix, such as "89021", so keys are five or six characters
        // long. The bare code and its suffixed forms are separate keys and must not be trimmed or
        // padded to a common length.
        diagnosisLookup.put("89021", "Schutzimpfung - HPV - Erstimpfung - TK, Deutsche BKK, pronova, BIG");
        diagnosisLookup.put("89021A", "Schutzimpfung - HPV - Zweitimpfung - TK, Deutsche BKK, pronova, BIG");
        diagnosisLookup.put("89021B", "Schutzimpfung - HPV (Gebärmutterhalskrebs) - Drittimpfung - TK, Deutsche BKK, pronova, BIG");
        diagnosisLookup.put("89100A", "Diphtherie - Standardimpfung, Säuglinge, Kinder und Jugendliche bis 17 Jahre, erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89100B", "Diphtherie - Standardimpfung, Säuglinge, Kinder und Jugendliche bis 17 Jahre, letzte Dosis");
        diagnosisLookup.put("89100R", "Diphtherie - Standardimpfung, Säuglinge, Kinder und Jugendliche bis 17 Jahre, Auffrischungsimpfung");
        diagnosisLookup.put("89101A", "Diphtherie - Sonstige Indikationen, erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89101B", "Diphtherie - Sonstige Indikationen, letzte Dosis");
        diagnosisLookup.put("89101R", "Diphtherie - Sonstige Indikationen, Auffrischungsimpfung");
        diagnosisLookup.put("89102A", "Frühsommermeningo-Enzephalitis (FSME), erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89102B", "Frühsommermeningo-Enzephalitis (FSME), letzte Dosis");
        diagnosisLookup.put("89102R", "Frühsommer-Meningoenzephalitis (FSME), Auffrischungsimpfung");
        diagnosisLookup.put("89102V", "Frühsommermeningo-Enzephalitis (FSME), erste Dosen bzw. unvollständige Impfserie - berufliche bzw. Reiseindikation");
        diagnosisLookup.put("89102W", "Frühsommermeningo-Enzephalitis (FSME), letzte Dosis - berufliche bzw. Reiseindikation");
        diagnosisLookup.put("89102X", "Frühsommermeningo-Enzephalitis (FSME), Auffrischungsimpfung - berufliche bzw. Reiseindikation");
        diagnosisLookup.put("89103A", "Haemophilus Influenzae b - Standardimpfung, Säuglinge und Kleinkinder, erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89103B", "Haemophilus Influenzae b - Standardimpfung, Säuglinge und Kleinkinder, letzte Dosis");
        diagnosisLookup.put("89104A", "Haemophilus Influenzae b, sonstige Indikationen, erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89104B", "Haemophilus Influenzae b, sonstige Indikationen, letzte Dosis");
        diagnosisLookup.put("89105A", "Hepatitis A, sonstige Indikationen, erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89105B", "Hepatitis A, sonstige Indikationen, letzte Dosis");
        diagnosisLookup.put("89105R", "Hepatitis A, sonstige Indikationen, Auffrischungsimpfung");
        diagnosisLookup.put("89105V", "Hepatitis A , sonstige Indikationen (berufliche bzw. Reiseindikation), erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89105W", "Hepatitis A , sonstige Indikationen (berufliche bzw. Reiseindikation), letzte Dosis");
        diagnosisLookup.put("89105X", "Hepatitis A , sonstige Indikationen (berufliche bzw. Reiseindikation), Auffrischungsimpfungs");
        diagnosisLookup.put("89106A", "Hepatitis B - Standardimpfung, Säuglinge, Kinder und Jugendliche bis 17 Jahre, erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89106B", "Hepatitis B - Standardimpfung, Säuglinge, Kinder und Jugendliche bis 17 Jahre, letzte Dosis");
        diagnosisLookup.put("89107A", "Hepatitis B - Sonstige Indikationen, erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89107B", "Hepatitis B - Sonstige Indikationen, letzte Dosis");
        diagnosisLookup.put("89107R", "Hepatitis B - Sonstige Indikationen, Auffrischungsimpfung");
        diagnosisLookup.put("89107V", "Hepatitis B - Sonstige Indikationen (berufliche bzw. Reiseindikation), erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89107W", "Hepatitis B - Sonstige Indikationen (berufliche bzw. Reiseindikation), letzte Dosis");
        diagnosisLookup.put("89107X", "Hepatitis B - Sonstige Indikationen (berufliche bzw. Reiseindikation), Auffrischungsimpfung");
        diagnosisLookup.put("89108A", "Hepatitis B - Dialysepatienten, erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89108B", "Hepatitis B - Dialysepatienten, letzte Dosis");
        diagnosisLookup.put("89108R", "Hepatitis B - Dialysepatienten, Auffrischungsimpfung");
        diagnosisLookup.put("89110A", "Humane Papillomviren (HPV), Mädchen und weibl. Jugendliche, erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89110B", "Humane Papillomviren (HPV), Mädchen und weibl. Jugendliche, letzte Dosis");
        diagnosisLookup.put("89111", "Influenza - Standardimpfung, Personen über 60 Jahre, erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89112", "Influenza - Sonstige Indikationen, erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89112Y", "Influenza, erste Dosen bzw. unvollständige Impfserie - berufliche bzw. Reiseindikation");
        diagnosisLookup.put("89113", "Masern, Erwachsene, erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89113A", "Masern Standardimpfung - Kinder ab dem Alter von 11 Monaten, erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89113B", "Masern Standardimpfung - Kinder ab dem Alter von 11 Monaten, letzte Dosis");
        diagnosisLookup.put("89113V", "Masern (berufliche bzw. Reiseindikation), erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89113W", "Masern (berufliche bzw. Reiseindikation), letzte Dosis");
        diagnosisLookup.put("89114", "Meningokokken Konjugatimpfstoff - Standardimpfung, Kinder, erste Dosen Impfungen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89115A", "Meningokokken - Sonstige Indikationen, erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89115B", "Meningokokken - Sonstige Indikationen, letzte Dosis");
        diagnosisLookup.put("89115R", "Meningokokken - Sonstige Indikationen, Auffrischungsimpfung (Keine routinemäßige Auffrischung)");
        diagnosisLookup.put("89115V", "Meningokokken - Sonstige Indikationen (berufliche bzw. Reiseindikation), erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89115W", "Meningokokken - Sonstige Indikationen (berufliche bzw. Reiseindikation), letzte Dosis");
        diagnosisLookup.put("89115X", "Meningokokken - Sonstige Indikationen (berufliche bzw. Reiseindikation), Auffrischungsimpfung");
        diagnosisLookup.put("89118A", "Pneumokokken-Konjugatimpfstoff (Standardimpfung), Kinder bis 24 Monate, erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89118B", "Pneumokokken-Konjugatimpfstoff (Standardimpfung), Kinder bis 24 Monate, letzte Dosis");
        diagnosisLookup.put("89119", "Pneumokokken (Standardimpfung), Personen über 60 Jahre, erste Dosen");
        diagnosisLookup.put("89120", "Pneumokokken, sonstige Indikation, erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89120R", "Pneumokokken, sonstige Indikationen, Auffrischungsimpfung");
        diagnosisLookup.put("89120V", "Pneumokokken, sonstige Indikationen (berufliche bzw. Reiseindikation), erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89121A", "Poliomyelitis (Kinderlähmung) (Standardimpfung), Säuglinge, Kinder und Jugendliche bis 17 Jahre, erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89121B", "Poliomyelitis (Kinderlähmung) Standardimpfung, Säuglinge, Kinder und Jugendliche bis 17 Jahre, letzte Dosis");
        diagnosisLookup.put("89121R", "Poliomyelitis (Kinderlähmung) Standardimpfung, Säuglinge, Kinder und Jugendliche bis 17 Jahre, Auffrischungsimpfung");
        diagnosisLookup.put("89122A", "Poliomyelitis - Sonstige Indikationen, erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89122B", "Poliomyelitis - Sonstige Indikationen, letzte Dosis");
        diagnosisLookup.put("89122R", "Poliomyelitis - Sonstige Indikationen, Auffrischungsimpfung, Keine routinemäßige Auffrischungsimpfung");
        diagnosisLookup.put("89122V", "Poliomyelitis - Sonstige Indikationen (berufliche bzw. Reiseindikation), erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89122W", "Poliomyelitis - Sonstige Indikationen (berufliche bzw. Reiseindikation), letzte Dosis");
        diagnosisLookup.put("89122X", "Poliomyelitis - Sonstige Indikationen (berufliche bzw. Reiseindikation), Auffrischungsimpfung");
        diagnosisLookup.put("89124A", "Tetanus (Wundstarrkrampf), erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89124B", "Tetanus (Wundstarrkrampf), letzte Dosis");
        diagnosisLookup.put("89124R", "Tetanus (Wundstarrkrampf), Auffrischungsimpfung");
        diagnosisLookup.put("89125A", "Varizellen (Standardimpfung), Säuglinge, Kinder und Jugendliche bis 17 Jahre, erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89125B", "Varizellen (Standardimpfung), Säuglinge, Kinder und Jugendliche bis 17 Jahre, letzte Dosis");
        diagnosisLookup.put("89126A", "Varizellen - Sonstige Indikationen, erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89126B", "Varizellen - Sonstige Indikationen, letzte Dosis");
        diagnosisLookup.put("89126V", "Varizellen - Sonstige Indikationen (berufliche bzw. Reiseindikation), erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89126W", "Varizellen - Sonstige Indikationen (berufliche bzw. Reiseindikation), letzte Dosis");
        diagnosisLookup.put("89127A", "Rotavirus, erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89127B", "Rotavirus, letzte Dosis");
        diagnosisLookup.put("89128A", "Herpes Zoster - Standardimpfung (Personen > 60 Jahre), erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89128B", "Herpes Zoster - Standardimpfung (Personen > 60 Jahre), letzte Dosis");
        diagnosisLookup.put("89129A", "Herpes Zoster - Sonstige Indikationen bei Personen > 50 Jahre, erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89129B", "Herpes Zoster - Sonstige Indikationen bei Personen > 50 Jahre, letzte Dosis");
        diagnosisLookup.put("89130V", "Cholera, erste Dosen bzw. unvollständige Impfserie - berufliche bzw. Reiseindikation");
        diagnosisLookup.put("89130W", "Cholera, letzte Dosis - berufliche bzw. Reiseindikation");
        diagnosisLookup.put("89130X", "Cholera, Auffrischungsimpfung - berufliche bzw. Reiseindikation");
        // Z24.3 in diagnoseGnrs lists 89131X, but this table only describes 89131Y. Looking up
        // 89131X here finds no entry, and Map.get returns null for it.
        diagnosisLookup.put("89131Y", "Gelbfieber, erste Dosen bzw. unvollständige Impfserie - berufliche bzw. Reiseindikation");
        diagnosisLookup.put("89132V", "Tollwut (berufliche bzw. Reiseindikation), erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89132W", "Tollwut (berufliche bzw. Reiseindikation), letzte Dosis");
        diagnosisLookup.put("89132X", "Tollwut (berufliche bzw. Reiseindikation), Auffrischungsimpfung");
        diagnosisLookup.put("89133V", "Typhus oral (berufliche bzw. Reiseindikation), erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89133W", "Typhus oral (berufliche bzw. Reiseindikation), letzte Dosis");
        diagnosisLookup.put("89133Y", "Typhus Inj. (berufliche bzw. Reiseindikation), erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89134V", "Japanische Enzephalitis, erste Dosen bzw. unvollständige Impfserie - berufliche bzw. Reiseindikation");
        diagnosisLookup.put("89134W", "Japanische Enzephalitis, letzte Dosis - berufliche bzw. Reiseindikation");
        diagnosisLookup.put("89134X", "Japanische Enzephalitis, Auffrischungsimpfung - berufliche bzw. Reiseindikation");
        diagnosisLookup.put("89201A", "Diphtherie, Tetanus (Td), erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89201B", "Diphtherie, Tetanus (Td), letzte Dosis");
        diagnosisLookup.put("89201R", "Diphtherie, Tetanus (Td), Auffrischimpfung");
        diagnosisLookup.put("89202A", "Hepatitis A und Hepatitis B (HA - HB), erste Dosen bzw. unvollständige Impfserie, Nur bei Vorliegen der Indikationen für eine Hapatitis A und eine Hapatitis B - Impfung");
        diagnosisLookup.put("89202B", "Hepatitis A und Hepatitis B (HA - HB), letzte Dosis, Nur bei Vorliegen der Indikationen für eine Hapatitis A und eine Hapatitis B - Impfung");
        diagnosisLookup.put("89202R", "Hepatitis A und Hepatitis B (HA - HB), Auffrischungsimpfung, Nur bei Vorliegen der Indikationen für eine Hapatitis A und eine Hapatitis B - Impfung");
        diagnosisLookup.put("89202V", "Hepatitis A und Hepatitis B (HA - HB) (berufliche bzw. Reiseindikation), erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89202W", "Hepatitis A und Hepatitis B (HA - HB) (berufliche bzw. Reiseindikation), letzte Dosis");
        diagnosisLookup.put("89202X", "Hepatitis A und Hepatitis B (HA - HB) (berufliche bzw. Reiseindikation), Auffrischungsimpfung");
        // The keys of the combination vaccines, 892xx to 896xx, use the same A, B and R suffix
        // scheme as the single-disease codes above. The descriptions name the combined components
        // in the order they are given.
        diagnosisLookup.put("89300A", "Diphterie, Pertussis, Tetanus (DTaP), erste Dosen bzw. unvollständige Impfzyklus");
        diagnosisLookup.put("89300B", "Diphterie, Pertussis, Tetanus (DTaP), letzte Dosis");
        diagnosisLookup.put("89301A", "Masern, Mumps, Röteln (MMR), erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89301B", "Masern, Mumps, Röteln (MMR), letzte Dosis");
        diagnosisLookup.put("89301V", "Masern, Mumps, Röteln (MMR) (berufliche bzw. Reiseindikation), erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89301W", "Masern, Mumps, Röteln (MMR) (berufliche bzw. Reiseindikation), letzte Dosis");
        diagnosisLookup.put("89302", "Diphtherie, Tetanus, Poliomyelitis (TdlPV), erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89302R", "Diphtherie, Tetanus, Poliomyelitis (TdlPV), Auffrischungsimpfung, keine routinemäßige Auffrischung");
        diagnosisLookup.put("89303", "Diphtherie, Pertussis, Tetanus (Tdap), erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89303R", "Diphtherie, Pertussis, Tetanus (Tdap), Auffrischungsimpfung");
        diagnosisLookup.put("89303Y", "Diphtherie, Pertussis, Tetanus (Tdap) (berufliche bzw. Reiseindiaktion), erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89400", "Diphtherie, Pertussis, Tetanus, Poliomyelitis (TdapIPV), erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89400R", "Diphtherie, Pertussis, Tetanus, Poliomyelitis (TdapIPV), Auffrischungsimpfung");
        diagnosisLookup.put("89401A", "Masern, Mumps, Röteln, Varizellen (MMRV), erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89401B", "Masern, Mumps, Röteln, Varizellen (MMRV), letzte Dosis");
        diagnosisLookup.put("89401V", "Masern, Mumps, Röteln, Varizellen (MMRV) (berufliche bzw. Reiseindikation), erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89401W", "Masern, Mumps, Röteln, Varizellen (MMRV) (berufliche bzw. Reiseindikation), letzte Dosis");
        diagnosisLookup.put("89500A", "Diphtherie, Pertussis, Tetanus, Poliomeylitis, Haemophilus influenzae Typ b (DtaP-IPV-Hib), erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89500B", "Diphtherie, Pertussis, Tetanus, Poliomeylitis, Haemophilus influenzae Typ b (DtaP-IPV-Hib), letzte Dosis");
        diagnosisLookup.put("89600A", "Diphtherie, Pertussis, Tetanus, Poliomeylitis, Haemophilus influenzae Typ b, Hepatitis B (DtaP-IPV-Hib-HB), erste Dosen bzw. unvollständige Impfserie");
        diagnosisLookup.put("89600B", "Diphtherie, Pertussis, Tetanus, Poliomeylitis, Haemophilus influenzae Typ b, Hepatitis B (DtaP-IPV-Hib-HB), letzte Dosis");
        // In the 898xx series the scheme differs. The bare code is the first dose, and A, B and C
        // are the second, third and fourth doses; for example, 89805 through 89805C give four
        // doses. P is a separate variant that carries no dose number.
        diagnosisLookup.put("89801", "Auslandsreiseschutzimpfung - Cholera - Erstimpfung - Barmer, BIG, Knappschaft, TK, pronova BKK");
        diagnosisLookup.put("89801P", "Auslandsreiseschutzimpfung - Cholera - BKK Novitas");
        diagnosisLookup.put("89802", "Auslandsreiseschutzimpfung - FSME - Erstimpfung, Barmer, TK, Knappschaft, BIG, pronova BKK");
        diagnosisLookup.put("89802A", "Auslandsreiseschutzimpfung - FSME - Zweitimpfung, Barmer, TK, Knappschaft, BIG, pronova BKK");
        diagnosisLookup.put("89802B", "Auslandsreiseschutzimpfung - FSME - Drittimpfung, Barmer, TK, Knappschaft, BIG, pronova BKK");
        diagnosisLookup.put("89802P", "Auslandsreiseschutzimpfung - FSME - BKK Novitas");
        diagnosisLookup.put("89803", "Auslandsreiseschutzimpfung - Gelbfieber - Erstimpfung, Barmer, TK, Knappschaft, BIG, pronova BKK");
        diagnosisLookup.put("89803P", "Auslandsreiseschutzimpfung - Gelbfieber - BKK Novitas");
        diagnosisLookup.put("89804", "Auslandsreiseschutzimpfung - Hepatitis A - Erstimpfung, Barmer, TK, Knappschaft, BIG, pronova BKK");
        diagnosisLookup.put("89804A", "Auslandsreiseschutzimpfung - Hepatitis A - Zweitimpfung, Barmer, TK, Knappschaft, BIG, pronova BKK");
        diagnosisLookup.put("89804P", "Auslandsreiseschutzimpfung - Hepatitis A - BKK Novitas");
        diagnosisLookup.put("89805", "Auslandsreiseschutzimpfung - Hepatitis B - Erstimpfung, Barmer, TK, Knappschaft, BIG, pronova BKK");
        diagnosisLookup.put("89805A", "Auslandsreiseschutzimpfung - Hepatitis B - Zweitimpfung, Barmer, TK, Knappschaft, BIG, pronova BKK");
        diagnosisLookup.put("89805B", "Auslandsreiseschutzimpfung - Hepatitis B - Drittimpfung, Barmer, TK, Knappschaft, BIG, pronova BKK");
        diagnosisLookup.put("89805C", "Auslandsreiseschutzimpfung - Hepatitis B - Viertimpfung, Barmer, TK, Knappschaft, BIG, pronova BKK");
        diagnosisLookup.put("89805P", "Auslandsreiseschutzimpfung - Hepatitis B - BKK Novitas");
        diagnosisLookup.put("89806", "Auslandsreiseschutzimpfung - Hepatitis A und B (Kombinationsimpfstoff) - Erstimpfung, Barmer, TK, Knappschaft, BIG, pronova BKK");
        diagnosisLookup.put("89806A", "Auslandsreiseschutzimpfung - Hepatitis A und B (Kombinationsimpfstoff) - Zweitimpfung, Barmer, TK, Knappschaft, BIG, pronova BKK");
        diagnosisLookup.put("89806B", "Auslandsreiseschutzimpfung - Hepatitis A und B (Kombinationsimpfstoff) - Drittimpfung, Barmer, TK, Knappschaft, BIG, pronova BKK");
        diagnosisLookup.put("89806C", "Auslandsreiseschutzimpfung - Hepatitis A und B (Kombinationsimpfstoff) - Viertimpfung, Barmer, TK, Knappschaft, BIG, pronova BKK");
        diagnosisLookup.put("89806P", "Auslandsreiseschutzimpfung - Hepatitis A und B - BKK Novitas");
        diagnosisLookup.put("89807", "Auslandsreiseschutzimpfung - Malariaprophylaxe (Tabletten) - Erstimpfung, Barmer, TK, Knappschaft, BIG, pronova BKK");
        diagnosisLookup.put("89808", "Auslandsreiseschutzimpfung - Meningokokken - Erstimpfung, Barmer, TK, Knappschaft, BIG, pronova BKK");
        diagnosisLookup.put("89808A", "Auslandsreiseschutzimpfung - Meningokokken - Zweitimpfung, Barmer, BIG, pronova BKK");
        diagnosisLookup.put("89808B", "Auslandsreiseschutzimpfung - Meningokokken - Drittimpfung, Barmer, BIG, pronova BKK");
        diagnosisLookup.put("89808C", "Auslandsreiseschutzimpfung - Meningokokken - Viertimpfung, Barmer, BIG, pronova BKK");
        diagnosisLookup.put("89808P", "Auslandsreiseschutzimpfung - Meningokokken - BKK Novitas");
        diagnosisLookup.put("89809", "Auslandsreiseschutzimpfung - Tollwut - Erstimpfung, Barmer, TK, Knappschaft, BIG, pronova BKK");
        diagnosisLookup.put("89809A", "Auslandsreiseschutzimpfung - Tollwut - Zweitimpfung, Barmer, TK, Knappschaft, BIG, pronova BKK");
        diagnosisLookup.put("89809B", "Auslandsreiseschutzimpfung - Tollwut - Drittimpfung, Barmer, TK, Knappschaft, BIG, pronova BKK");
        diagnosisLookup.put("89809P", "Auslandsreiseschutzimpfung - Tollwut - BKK Novitas");
        diagnosisLookup.put("89810", "Auslandsreiseschutzimpfung - Typhus parenteral / oral - Erstimpfung, Barmer, TK, Knappschaft, BIG, pronova BKK");
        diagnosisLookup.put("89810P", "Auslandsreiseschutzimpfung - Typhus - BKK Novitas");
        diagnosisLookup.put("89811", "Auslandsreiseschutzimpfung - Typhus und Hepatitis A (Kombinationsimpfstoff) - Erstimpfung, Barmer, TK, Knappschaft, BIG, pronova BKK");
        diagnosisLookup.put("89811P", "Auslandsreiseschutzimpfung - Typhus und Hepatitis A - BKK Novitas");
        diagnosisLookup.put("89812", "Auslandsreiseschutzimpfung - Japanische Enzephalitis Barmer, TK, Knappschaft, BIG, pronova BKK");
        diagnosisLookup.put("89812A", "Auslandsreiseschutzimpfung - Japanische Enzephalitis, Zweitimpfung, Barmer, TK, Knappschaft, BIG, pronova BKK");
        // This entry sits out of numeric order between 89812A and 89813. Position does not matter
        // for a HashMap, but a second put with the same key would silently replace the first.
        // Search the list before adding a code.
        diagnosisLookup.put("89850", "Meningokokken B - Impfung als Satzungsleistung Barmer");
        diagnosisLookup.put("89813", "Auslandsreiseschutzimpfung - Dengue-Fieber, Erstimpfung - Mobile Krankenkasse");
        diagnosisLookup.put("89813A", "Auslandsreiseschutzimpfung - Dengue-Fieber, Zweitimpfung - Mobile Krankenkasse");

        // Both tables are already built at this point, so the result depends only on the region
        // check. Any context that isKv does not match to "Westfalen-Lippe" gets false.
        return context.isKv("Westfalen-Lippe");
    }
}
