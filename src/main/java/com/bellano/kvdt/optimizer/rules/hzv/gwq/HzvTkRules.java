/*
 * Holds the billing checks for patients on the BUNDESWEIT_TK contract. Each static method inspects
 * one Patient's services, diagnoses, gender and age, using the RuleContext's billing quarter and
 * its earlier quarters, and reports through a boolean or String whether the case in its rule name
 * applies. The two @RulePrerequisite methods gate the set: checkPrerequisites refills two static
 * lookup maps and tests the KV, and isTkPatient tests IK, HzV enrolment and contract. The maps are
 * shared static state read only by the two vaccination rules near the end, so checkPrerequisites
 * has to run before those rules can find anything. Rules marked daily = true receive a Date and
 * compare services and age on that day.
 */
package com.bellano.kvdt.optimizer.rules.hzv.gwq;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.Rules;
import java.util.HashMap;
import java.util.Map;
import static com.bellano.kvdt.model.Quartal.getBisJahresanfang;
import static com.bellano.kvdt.model.Quartal.getBisVorjahr;
import static com.bellano.kvdt.model.Quartal.getBisVorvorjahr;
import static com.bellano.kvdt.optimizer.misc.Hzv.BUNDESWEIT_TK;
import static com.bellano.kvdt.optimizer.misc.Quartale.AQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_JAHRESANFANG;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_VORJAHR;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_VORVORJAHR;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleRequirement;
import java.util.Date;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;
import java.util.Arrays;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.optimizer.rules.ApkModus;
import com.bellano.kvdt.model.APK;

/**
 * Registers the class under RuleCategory.HZV; it holds no instance state, only static rule methods
 * and the two static maps that checkPrerequisites fills.
 */
@Rules(RuleCategory.HZV)
public class HzvTkRules {

    // ICD code -> pipe-delimited list of vaccination GNRs
    private static final Map<String, String> diagnoseGnrs = new HashMap<>();
    // GNR -> description text
    private static final Map<String, String> diagnosisLookup = new HashMap<>();

    private static final String validCodes =
            "100177504|100189405|100577508|100589409|100977502|100989403|101300130|101302655|101377508|101389409|101575519|101576598|101576623|101577500|101578603|101589310|101589401|101777502|101789403|103077509|103089400|103477503|103489404|104077501|104089402|105077504|105089405|105177505|105189406|106277508|106289409|106377509|106389400|106477500|106489401|106577501|106589402|106777503|106789404|107277500|107289401|107377501|107389402|107877506|107889407|108077500|108089401|108377013|108377503|108389404|109377505|109389406|109577006|109577507|109589408|109777509|109789400|100175502|100575506|100975500|101375506|101520363|101520900|101575508|101775500|102171012|102171023|102171432|102171864|103075507|103475501|104075509|104621748|104625695|105075502|105175503|106275506|106375507|106475508|106575509|106775501|107275508|107375509|107875504|108075508|108375501|108429333|108429344|108429355|108429366|108432429|108433135|108433146|108433157|108433168|108433179|108433692|108434329|108434363|108537276|108734300|108734333|109023665|109375503|109530885|109530896|109530998|109575505|109720750|109775507|100171007|100571001|100971005|101371001|101570104|101571003|101771005|103071002|103471006|104071004|105071007|105171008|106271001|106371002|106471003|106571004|106771006|107271003|107371004|107871009|108071003|108371006|109371008|109571000|109771002|109938503|109937944";

    /**
     * Rebuilds both lookup maps on every call and only then returns whether the context's KV
     * matches the given name, so the maps are refilled even when the result is false.
     * checkImpfungWithoutDiagnose and suggestMissingImpfziffer read these maps, so they see
     * entries only after this method has run at least once.
     */
    @RulePrerequisite
    public static boolean checkPrerequisites(RuleContext context) {
        // Clearing first means a pair deleted from the puts below is gone after the next call, and
        // repeated calls do not pile up entries.
        diagnoseGnrs.clear();
        // Each value starts and ends with a pipe. suggestMissingImpfziffer passes the whole value
        // to BUNDESWEIT_TK.gnr and, when reporting, replaces every pipe with a slash, so this
        // U11.9 list would be shown starting "/88342A/88342B/" and ending "/88347X/".
        diagnoseGnrs.put("U11.9", "|88342A|88342B|88342R|88342V|88342W|88342X|88343A|88343B|88343R|88343V|88343W|88343X|88345A|88345B|88345R|88345V|88345W|88345X|88346A|88346B|88346R|88346V|88346W|88346X|88347A|88347B|88347R|88347V|88347W|88347X|");
        // Keys are diagnosis codes with their dot, and they must match exactly the input that
        // suggestMissingImpfziffer receives, because it looks them up with getOrDefault.
        diagnoseGnrs.put("Z23.0", "|89130V|89130W|89130X|89801|89801P|");
        diagnoseGnrs.put("Z23.1", "|89133V|89133W|89133Y|89810|89810P|");
        diagnoseGnrs.put("Z23.5", "|89124A|89124B|89124R|");
        diagnoseGnrs.put("Z23.6", "|89100A|89100B|89100R|89101A|89101B|89101R|");
        // A code may appear both bare and with letter suffixes, as 89808 next to 89808A, 89808B,
        // 89808C and 89808P; each one is a separate token between pipes.
        diagnoseGnrs.put("Z23.8", "|89103A|89103B|89104A|89104B|89114|89115A|89115B|89115R|89115V|89115W|89115X|89118A|89118B|89119|89120|89120R|89120V|89808|89808A|89808B|89808C|89808P|89850|");
        diagnoseGnrs.put("Z24.0", "|89121A|89121B|89121R|89122A|89122B|89122R|89122V|89122W|89122X|");
        diagnoseGnrs.put("Z24.1", "|89102A|89102B|89102R|89102V|89102W|89102X|89134V|89134W|89134X|89802|89802A|89802B|89802P|89812|89812A|");
        diagnoseGnrs.put("Z24.2", "|89132V|89132W|89132X|89809|89809A|89809B|89809P|");
        diagnoseGnrs.put("Z24.3", "|89131X|89131Y|89803|89803P|");
        diagnoseGnrs.put("Z24.4", "|89113|89113A|89113B|89113V|89113W|");
        // This is the longest list. The vaccination rule searches the values with String.contains,
        // so a code is found here even when it is one of many entries.
        diagnoseGnrs.put("Z24.6", "|89105A|89105B|89105R|89105V|89105W|89105X|89106A|89106B|89107A|89107B|89107R|89107V|89107W|89107X|89108A|89108B|89108R|89202A|89202B|89202R|89202V|89202W|89202X|89804|89804A|89804P|89805|89805A|89805B|89805C|89805P|89806|89806A|89806B|89806C|89806P|");
        diagnoseGnrs.put("Z25.1", "|89111|89112|89112Y|");
        diagnoseGnrs.put("Z25.8", "|89021|89021A|89021B|89110A|89110B|89125A|89125B|89126A|89126B|89126V|89126W|89127A|89127B|89128A|89128B|89129A|89129B|89813|89813A|");
        diagnoseGnrs.put("Z27.1", "|89300A|89300B|89303|89303R|89303Y|");
        diagnoseGnrs.put("Z27.4", "|89301A|89301B|89301V|89301W|");
        // The order of puts carries no meaning: HashMap iteration order is unspecified, so listing
        // Z27.3 after Z27.4 changes nothing. If a code were ever placed under two keys, the key
        // reported by the stream in checkImpfungWithoutDiagnose would not follow this order.
        diagnoseGnrs.put("Z27.3", "|89400|89400R|");
        diagnoseGnrs.put("Z27.8", "|89201A|89201B|89201R|89302|89302R|89401A|89401B|89401V|89401W|89500A|89500B|89600A|89600B|89811|89811P|");
        // Z29.8 maps to a single code; the value still keeps its pipe on both sides, like all the
        // others.
        diagnoseGnrs.put("Z29.8", "|89807|");

        // This second map is keyed by the bare code without pipes. checkImpfungWithoutDiagnose
        // looks up its gnrCode here exactly and falls back to an empty text, so a code missing
        // from this map still yields its number followed by a space.
        diagnosisLookup.clear();
        // The letter suffix is part of the key, so each variant, such as 88342A and 88342B, needs
        // its own line to receive a text.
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
        // A bare key like 89021 and the suffixed keys 89021A and 89021B are kept apart by the
        // exact key match in getOrDefault.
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
        // Z24.3 in diagnoseGnrs also lists 89131X, which has no key in this map; for that code the
        // vaccination message falls back to "89131X " with an empty description.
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
        // The 898xx keys, with and without the P suffix, are found under several diagnosis keys in
        // diagnoseGnrs, for example 89801 and 89801P under Z23.0.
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
        // 89850 is listed under Z23.8 and 89813 and 89813A under Z25.8 in diagnoseGnrs. A new
        // vaccination code has to be added to both maps, or the message will show it without a
        // description.
        diagnosisLookup.put("89850", "Meningokokken B - Impfung als Satzungsleistung Barmer");
        diagnosisLookup.put("89813", "Auslandsreiseschutzimpfung - Dengue-Fieber, Erstimpfung - Mobile Krankenkasse");
        diagnosisLookup.put("89813A", "Auslandsreiseschutzimpfung - Dengue-Fieber, Zweitimpfung - Mobile Krankenkasse");

        // Only this line decides the result; everything above runs purely for its effect on the
        // two maps.
        return context.isKv("Westfalen-Lippe");
    }

  /**
   * Applies three gates in a fixed order: IK membership, HzV enrolment as the context judges it,
   * then the BUNDESWEIT_TK contract. The first gate that fails returns false and the later checks
   * are skipped, so a patient passes only when all three hold.
   */
  @RulePrerequisite
  public static boolean isTkPatient(RuleContext ctx, Patient patient) {

    // The IK list is built by concatenating strings, and every piece after the first begins with a
    // pipe, so the joined value stays one pipe-separated list. Dropping a leading pipe would glue
    // the last number of one piece to the first number of the next.
    if (!patient.hasIk(
            "100177504|100189405|100577508|100589409|100977502|100989403|101300130|101302655|101377508|101389409|101575519|101576598|101576623|101577500|101578603|101589310|101589401|101777502|101789403" +
            "|103077509|103089400|103477503|103489404|104077501|104089402|105077504|105089405|105177505|105189406|106277508|106289409|106377509|106389400|106477500|106489401|106577501|106589402" +
            "|106777503|106789404|107277500|107289401|107377501|107389402|107877506|107889407|108077500|108089401|108377013|108377503|108389404|109377505|109389406|109577006|109577507|109589408" +
            "|109777509|109789400|100175502|100575506|100975500|101375506|101520363|101520900|101575508|101775500|102171012|102171023|102171432|102171864|103075507|103475501|104075509|104621748" +
            "|104625695|105075502|105175503|106275506|106375507|106475508|106575509|106775501|107275508|107375509|107875504|108075508|108375501|108429333|108429344|108429355|108429366|108432429" +
            "|108433135|108433146|108433157|108433168|108433179|108433692|108434329|108434363|108537276|108734300|108734333|109023665|109375503|109530885|109530896|109530998|109575505|109720750" +
            "|109775507|100171007|100571001|100971005|101371001|101570104|101571003|101771005|103071002|103471006|104071004|105071007|105171008|106271001|106371002|106471003|106571004|106771006" +
            "|107271003|107371004|107871009|108071003|108371006|109371008|109571000|109771002|109938503|109937944"))
      return false;

    // Enrolment is asked of the RuleContext, not of the Patient, and only for patients whose IK
    // matched.
    if (!ctx.isHzvPatient(patient))
      return false;

    // The contract test uses the same BUNDESWEIT_TK constant that nearly all rules below name in
    // their hzv attribute and use to build their gnr patterns.
    return patient.hasHzvVertrag(BUNDESWEIT_TK);
  }

  /*
  Betreuungspauschale Chroniker - einmal im Behandlungsfall
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Betreuungspauschale Chroniker (0003) einmal im Behandlungsfall abrechenbar",
      gnr = "0003",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(AQ)
  public static boolean betreuungspauschaleChronikerMehrfach(RuleContext ctx, Patient patient) {
    // Counts 0003 in the billing quarter. With one entry the count is 1 and nothing is reported;
    // with two the count is 2 and the surplus is flagged for removal.
    return patient.getLeistungCount(BUNDESWEIT_TK.gnr("0003"), ctx.billingQuartal) > 1;
  }

  /*
  Betreuungspauschale Chroniker - nur mit mind. einem Arzt-Pateinten Kontakt
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Betreuungspauschale Chroniker (0003) nur mit mind. einem Arzt-Pateinten Kontakt abrechenbar",
      gnr = "0003",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(AQ)
  public static boolean betreuungspauschaleChronikerOhneKontakt(RuleContext ctx, Patient patient) {
    // Any 0000 entry in the billing quarter counts as the contact, so the rule returns false
    // before 0003 is even looked at.
    if (patient.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal))
      return false;

    // Reached only when the quarter has no 0000, so true means 0003 was billed without one.
    return patient.hasLeistung(BUNDESWEIT_TK.gnr("0003"), ctx.billingQuartal);
  }

  /*
  Behandlungspauschale Chroniker - nur vom Betreuarzt abrechenbar
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Behandlungspauschale Chroniker (0003) nur vom Betreuarzt abrechenbar",
      gnr = "0003",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(AQ)
  public static boolean betreuungspauschaleChronikerNichtBetreuarzt(RuleContext ctx, Patient patient) {
    // Without 0003 in the quarter there is nothing to check.
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("0003"), ctx.billingQuartal))
      return false;

    // Flags 0003 when 0004 or 0005 appears in the same quarter. The pattern "0004|0005" is used
    // throughout the file to mark a case that is not the Betreuarzt's, as the inline comments
    // further down also say.
    return patient.hasLeistung(BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal);
  }

  /*
  Vertreterpauschale - einmal im Behandlungsfall
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Vertreterpauschale (0004) einmal im Behandlungsfall abrechenbar",
      gnr = "0004",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(AQ)
  public static boolean vertreterpauschaleMehrfach(RuleContext ctx, Patient patient) {
    // Same count test as for 0003, applied to 0004: a second entry in the billing quarter makes
    // the count 2 and triggers removal.
    return patient.getLeistungCount(BUNDESWEIT_TK.gnr("0004"), ctx.billingQuartal) > 1;
  }

  /*
  Vertreterpauschale am Behandlungstag nicht neben Zielauftragspauschale
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Vertreterpauschale (0004) am Behandlungstag nicht neben 0005 abrechenbar",
      gnr = "0005",
      action = ActionType.UEBERPRUEFEN,
      hzv = BUNDESWEIT_TK,
      daily = true)
  @RuleRequirement(AQ)
  public static boolean vertreterpauschaleNebenZielauftrag(RuleContext ctx, Patient patient, Date date) {
    // Both checks pass the same date, so 0004 on one day and 0005 on another day do not fire; only
    // the two together on one day do. The action is UEBERPRUEFEN, not removal.
    return patient.hasLeistung(BUNDESWEIT_TK.gnr("0004"), ctx.billingQuartal, date)
        && patient.hasLeistung(BUNDESWEIT_TK.gnr("0005"), ctx.billingQuartal, date);
  }

  /*
  Vertreterpauschale - nur mit mind. einem Arzt-Pateinten-Kontakt
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Vertreterpauschale (0004) benötigt mind. einen Arzt-Patienten-Kontakt",
      gnr = "0004",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(AQ)
  public static boolean vertreterpauschaleOhneKontakt(RuleContext ctx, Patient patient) {
    // Same contact test as for 0003: any 0000 in the quarter satisfies the rule at once.
    if (patient.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal))
      return false;

    // True only when 0004 stands in a quarter without any 0000.
    return patient.hasLeistung(BUNDESWEIT_TK.gnr("0004"), ctx.billingQuartal);
  }

  /*
  Zielauftragspauschale - nur mit mind. einem Arzt-Pateinten-Kontakt
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Zielauftragspauschale (0005) benötigt mind. einen Arzt-Patienten-Kontakt",
      gnr = "0005",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(AQ)
  public static boolean zielauftragspauschaleOhneKontakt(RuleContext ctx, Patient patient) {
    // Any 0000 in the quarter counts as the contact and returns false before 0005 is checked.
    if (patient.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal))
      return false;

    // True when 0005 is billed in a quarter that has no 0000.
    return patient.hasLeistung(BUNDESWEIT_TK.gnr("0005"), ctx.billingQuartal);
  }

  /*
  Zielauftragspauschale - einmal am Behandlungstag
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Zielauftragspauschale (0005) nur 1 Mal am Behandlungstag abrechenbar",
      gnr = "0005",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK,
      daily = true)
  @RuleRequirement(AQ)
  public static boolean zielauftragspauschaleMehrfachAmTag(RuleContext ctx, Patient patient, Date date) {
    // getLeistungCountFromDate counts 0005 within the billing quarter for the given date only. Two
    // entries on one day give 2 and fire; one entry on each of two days never does.
    return patient.getLeistungCountFromDate(BUNDESWEIT_TK.gnr("0005"), ctx.billingQuartal, date) > 1;
  }

  /*
  ePA-Start - nur Betreuarzt abrechenbar
   */
  @Rule(
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK ePA-Start (1640) nur vom Betreuarzt abrechenbar",
      gnr = "1640",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(AQ)
  public static boolean epaStartNichtBetreuarzt(RuleContext ctx, Patient patient) {
    // This guard and the next make sure both getLeistung calls below have a matching entry to
    // read.
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("1640"), ctx.billingQuartal))
      return false;

    // Without 0004 or 0005 in the quarter there is no second LANR to compare, so the rule stops
    // here.
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal))
      return false;

    // Compares the LANR on the 1640 entry that getLeistung returns for argument 1L with the LANR
    // on the 0004|0005 entry fetched the same way, and returns true when the two strings are
    // equal.
    return patient
            .getLeistung(BUNDESWEIT_TK.gnr("1640"), 1L, ctx.billingQuartal)
            .getLanr()
            .equals(
                patient
                    .getLeistung(BUNDESWEIT_TK.gnr("0004|0005"), 1L, ctx.billingQuartal)
                    .getLanr());
  }

  /*
  ePA-Start - max. 1 Mal je Versichertenteilnahme
   */
  @Rule(
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK ePA-Start (1640) max. 1 Mal je Versichertenteilnahme abrechenbar",
      gnr = "1640",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(BIS_VORVORJAHR)
  public static boolean epaStartMehrfach(RuleContext ctx, Patient patient) {
    // Stops unless 1640 is in the billing quarter, so entries from earlier years alone never
    // trigger this rule.
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("1640"), ctx.billingQuartal))
      return false;

    // Counts 1640 over the range from getBisVorvorjahr, which the BIS_VORVORJAHR requirement
    // declares. A second entry anywhere in that range raises the count to 2 and fires.
    return patient.getLeistungCount(BUNDESWEIT_TK.gnr("1640"), getBisVorvorjahr(ctx.billingQuartal)) > 1;
  }

  /*
  ePA-Aktualisierung - 1 Mal im Behandlungsfall
   */
  @Rule(
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK ePA-Aktualisierung (1641) nur 1 Mal im Behandlungsfall abrechenbar",
      gnr = "1641",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(AQ)
  public static boolean epaAktualisierungMehrfach(RuleContext ctx, Patient patient) {
    // This guard makes the count below matter only when 1641 is in the billing quarter.
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("1641"), ctx.billingQuartal))
      return false;

    // Two 1641 entries in the billing quarter give 2 and fire; one entry does not.
    return patient.getLeistungCount(BUNDESWEIT_TK.gnr("1641"), ctx.billingQuartal) > 1;
  }

  /*
  ePA-Aktualisierung - nur Betreuarzt abrechenbar
   */
  @Rule(
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK ePA-Aktualisierung (1641) nur vom Betreuarzt abrechenbar",
      gnr = "1641",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(AQ)
  public static boolean epaAktualisierungNichtBetreuarzt(RuleContext ctx, Patient patient) {
    // Without 1641 there is nothing to flag.
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("1641"), ctx.billingQuartal))
      return false;

    // Flags 1641 whenever 0004 or 0005 is in the same quarter, without comparing LANRs.
    return patient.hasLeistung(BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal);
  }

  /*
  Videosprechstunde - 1 Mal im Behandlungsfall
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Videosprechstunde (OVS) einmal im Behandlungsfall abrechenbar",
      gnr = "OVS",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(AQ)
  public static boolean videosprechstundeMehrfach(RuleContext ctx, Patient patient) {
    // Counts OVS in the billing quarter; a second entry gives 2 and triggers removal.
    return patient.getLeistungCount(BUNDESWEIT_TK.gnr("OVS"), ctx.billingQuartal) > 1;
  }

  /*
  Krebsfrüherkennungsuntersuchungen von Männern - 1 Mal im Kalenderjahr
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Krebsfrüherkennungsuntersuchung Männer (01731) nur 1 Mal im Kalenderjahr abrechenbar",
      gnr = "01731",
      action = ActionType.POTENTIAL,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(BIS_JAHRESANFANG)
  public static boolean krebsfrueherkennungMehrfachImJahr(RuleContext ctx, Patient patient) {
    // Needs 01731 in the billing quarter and a count above 1 over the getBisJahresanfang range,
    // which uses the getLeistungBeginntMitCount variant. One earlier entry this year plus one now
    // gives 2 and raises the POTENTIAL finding.
    return patient.hasLeistung(BUNDESWEIT_TK.gnr("01731"), ctx.billingQuartal)
        && patient.getLeistungBeginntMitCount(
            BUNDESWEIT_TK.gnr("01731"), getBisJahresanfang(ctx.billingQuartal)) > 1;
  }

  /*
  Krebsfrüherkennungsuntersuchungen von Männern - nur von einem Versicherten ab 45 Jahren
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Krebsfrüherkennungsuntersuchung Männer (01731) nur für Versicherten ab 45 Jahren abrechenbar",
      gnr = "01731",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK,
      daily = true)
  @RuleRequirement(AQ)
  public static boolean krebsfrueherkennungUnter45(RuleContext ctx, Patient patient, Date date) {
    // Works on the given day only, so a 01731 on another day of the quarter does not reach the age
    // test.
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("01731"), ctx.billingQuartal, date)) return false;
    // Age is read on the service date. A patient aged 44 that day gives 44 < 45 and the entry is
    // flagged; at 45 it passes.
    return patient.getAlterAnTag(date) < 45;
  }

  /*
  Krebsfrüherkennungsuntersuchungen von Männern - 1 Mal im Kalenderjahr möglich
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Krebsfrüherkennungsuntersuchung Männer (01731) 1 Mal im Kalenderjahr möglich",
      gnr = "01731",
      action = ActionType.POTENTIAL,
      hzv = BUNDESWEIT_TK,
      daily = true)
  @RuleRequirement(BIS_JAHRESANFANG)
  public static boolean krebsfrueherkennungMoeglich(RuleContext ctx, Patient patient, Date date) {
    // Any 01731 in the getBisJahresanfang range means this year's examination is already used, so
    // nothing is suggested.
    if (patient.hasLeistung(BUNDESWEIT_TK.gnr("01731"), getBisJahresanfang(ctx.billingQuartal)))
      return false;
    // The suggestion needs a 0000 in the quarter; this also makes sure the getLeistung call for
    // 0000 below finds an entry.
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal)) return false;
    // The suggestion also needs 0004|0005 in the quarter, because its LANR is compared below.
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal))
      return false;
    // lanrKVG is the LANR on the 0000 entry that getLeistung returns for argument 1L.
    String lanrKVG =
        patient.getLeistung(BUNDESWEIT_TK.gnr("0000"), 1L, ctx.billingQuartal).getLanr();
    // lanrHVG is the LANR on the 0004|0005 entry fetched the same way; the result requires the two
    // to be equal.
    String lanrHVG =
        patient.getLeistung(BUNDESWEIT_TK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr();
    // All four conditions must hold: 0000 on this date, age above 44 (so 45 or older that day),
    // gender code exactly "M", and matching LANRs. The 0000 check here is tied to the day, while
    // the guard above covers the whole quarter.
    return patient.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, date)
        && patient.getAlterAnTag(date) > 44
        && "M".equals(patient.getGeschlecht())
        && lanrKVG.equals(lanrHVG);
  }

  /**
   * Flags 01731 for any gender value other than exactly "M". Because the comparison is written as
   * "M".equals(...), a null gender is flagged too rather than throwing.
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Krebsfrüherkennungsuntersuchung Männer (01731) ist nur bei Männern abrechenbar ",
      gnr = "01731",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(AQ)
  public static boolean krebsfrueherkennungNichtMann(RuleContext ctx, Patient patient) {
    // Stops when 01731 is not in the billing quarter.
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("01731"), ctx.billingQuartal))
      return false;
    return !"M".equals(patient.getGeschlecht());
  }

  /*
  Krebsfrüherkennungsuntersuchungen von Männern - nur Betreuarzt
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Krebsfrüherkennungsuntersuchung Männer (01731) ist nur durch den Betreuarzt abrechenbar",
      gnr = "01731",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(AQ)
  public static boolean krebsfrueherkennungNichtBetreuarzt(RuleContext ctx, Patient patient) {
    // Stops when 01731 is not in the billing quarter.
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("01731"), ctx.billingQuartal))
      return false;
    // Same marker as the other Betreuarzt rules: 0004 or 0005 in the quarter flags the 01731.
    return patient.hasLeistung(BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal);
  }

  /*
  Gesundheitsuntersuchungen - 1 Mal in 2 Kalenderjahren
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Gesundheitsuntersuchung (01732) nur 1 Mal in 2 Kalenderjahren abrechenbar",
      gnr = "01732",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(BIS_VORJAHR)
  public static boolean gesundheitsuntersuchungMehrfach(RuleContext ctx, Patient patient) {
    // Stops unless 01732 is in the billing quarter, so older entries alone never fire.
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("01732"), ctx.billingQuartal))
      return false;

    // Counts 01732 over the getBisVorjahr range; two entries there give 2 and trigger removal.
    return patient.getLeistungCount(BUNDESWEIT_TK.gnr("01732"), getBisVorjahr(ctx.billingQuartal)) > 1;
  }

  /*
  Gesundheitsuntersuchungen - ab dem 36. Lebensjahr möglich
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Gesundheitsuntersuchung (01732) ab dem 36. Lebensjahr möglich",
      gnr = "01732",
      action = ActionType.POTENTIAL,
      hzv = BUNDESWEIT_TK,
      daily = true)
  @RuleRequirement(BIS_VORJAHR)
  public static boolean gesundheitsuntersuchungMoeglich(RuleContext ctx, Patient patient, Date date) {
    // Any 01732 in the getBisVorjahr range blocks the suggestion.
    if (patient.hasLeistung(BUNDESWEIT_TK.gnr("01732"), getBisVorjahr(ctx.billingQuartal)))
      return false;

    // A 01745 in the billing quarter also blocks the suggestion.
    if (patient.hasLeistung(BUNDESWEIT_TK.gnr("01745"), ctx.billingQuartal))
      return false;

    // Requires 0000 in the quarter, which also gives the getLeistung call below an entry to read.
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal))
      return false;

    // Requires 0004|0005 in the quarter, because its LANR is compared below.
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal))
      return false;

    // LANR on the 0000 entry returned for argument 1L.
    String lanrKVP =
        patient.getLeistung(BUNDESWEIT_TK.gnr("0000"), 1L, ctx.billingQuartal).getLanr();
    // LANR on the 0004|0005 entry returned for argument 1L.
    String lanrHVG =
        patient.getLeistung(BUNDESWEIT_TK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr();

    // Needs 0000 on the given day, age above 34 (35 or older), and equal LANRs. A patient aged 34
    // that day gives 34 > 34 as false and gets no suggestion.
    return patient.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, date)
        && patient.getAlterAnTag(date) > 34
        && lanrKVP.equals(lanrHVG);
  }

  /*
  Gesundheitsuntersuchungen - erst ab dem 36. Lebensjahr
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Gesundheitsuntersuchung (01732) erst ab dem 36. Lebensjahr abrechenbar",
      gnr = "01732",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK,
      daily = true)
  @RuleRequirement(AQ)
  public static boolean gesundheitsuntersuchungUnter35(RuleContext ctx, Patient patient, Date date) {
    // Only the given day is examined.
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("01732"), ctx.billingQuartal, date)) return false;
    // A patient aged 34 that day gives 34 < 35 and the 01732 is flagged; at 35 it passes.
    return patient.getAlterAnTag(date) < 35;
  }

  /*
  Gesundheitsuntersuchungen - nur Betreuarzt
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Gesundheitsuntersuchung (01732) ist nur durch den Betreuarzt abrechenbar",
      gnr = "01732",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(AQ)
  public static boolean gesundheitsuntersuchungNichtBetreuarzt(RuleContext ctx, Patient patient) {
    // Stops when 01732 is not in the billing quarter.
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("01732"), ctx.billingQuartal))
      return false;
    // Flags 01732 when 0004 or 0005 is in the quarter.
    return patient.hasLeistung(BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal);
  }

  /*
  Hautkrebsscreening - nur einmal in 2 Kalenderjahren
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Hautkrebsscreening (01745) nur einmal in 2 Kalenderjahren abrechenbar",
      gnr = "01745",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK)
  @RuleRequirement(BIS_VORVORJAHR)
  public static boolean hautkrebsscreeningMehrfach(RuleContext ctx, Patient patient) {
    // Returns false early when the count of 01745 over the getBisVorvorjahr range is above 2;
    // otherwise it goes on to the checks below.
    if (patient.getLeistungCount(BUNDESWEIT_TK.gnr("01745"), getBisVorvorjahr(ctx.billingQuartal))
        > 2) return false;
    // Requires 0000 in the billing quarter before the final test.
    if (!patient.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal)) return false;
    // The final count runs over getBisJahresanfang, a different range from the guard above, and
    // fires when it exceeds 1 while 01745 is in the billing quarter.
    return patient.hasLeistung(BUNDESWEIT_TK.gnr("01745"), ctx.billingQuartal)
        && patient.getLeistungCount(BUNDESWEIT_TK.gnr("01745"), getBisJahresanfang(ctx.billingQuartal)) > 1;
  }

  /*
  Hautkrebsscreening - ab dem 36. Lebensjahr möglich
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Hautkrebsscreening (01745) ab dem 36. Lebensjahr möglich",
      gnr = "01745",
      action = ActionType.POTENTIAL,
      hzv = BUNDESWEIT_TK,
      daily = true)
  @RuleRequirement(BIS_VORJAHR)
  public static boolean hautkrebsscreeningMoeglich(RuleContext ctx, Patient patient, Date date) {
    // Any 01745 in the getBisVorjahr range blocks the suggestion.
    if (patient.hasLeistung(BUNDESWEIT_TK.gnr("01745"), getBisVorjahr(ctx.billingQuartal)))
      return false;
    // Passes the pattern "01745|01746" directly to hasLeistung without wrapping it in
    // BUNDESWEIT_TK.gnr, unlike the line above; any match in the getBisVorjahr range blocks the
    // suggestion.
    if (patient.hasLeistung("01745|01746", getBisVorjahr(ctx.billingQuartal)))
      return false;
    // Suggests 01745 only on a day with 0000 and without 0004|0005 on that same day, for patients
    // above 34. Here 0004|0005 is checked per day, while other POTENTIAL rules check it for the
    // whole quarter.
    return patient.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, date)
        && !patient.hasLeistung(
            BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal, date)
        && patient.getAlterAnTag(date) > 34;
  }

  /*
  Hautkrebsscreening - am Behandlungstag nicht neben Vertreter- oder Zielauftragspauschale
   */
  @Rule(
      name =
          "HzV TK, HEK, KKH, hkk+, Bahn BKK Hautkrebsscreening (01745) am Behandlungstag nicht neben 0004|0005 abrechenbar",
      gnr = "01745",
      action = ActionType.ENTFERNEN,
      hzv = BUNDESWEIT_TK,
      daily = true)
  @RuleRequirement(AQ)
  public static boolean hautkrebsscreeningNebenVertreter(RuleContext ctx, Patient patient, String shouldHave, Date date) {
    // Both checks use the given date, so 01745 and 0004|0005 have to fall on the same day to fire.
    return patient.hasLeistung(BUNDESWEIT_TK.gnr("01745"), ctx.billingQuartal, date)
        && patient.hasLeistung(BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal, date);
  }


    // Hautkrebsscreening
    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Hautkrebsscreening (01745) innerhalb von 2 Jahren nicht neben 01746 abrechenbar", gnr = "01745", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean hautkrebsscreeningNichtNebenZuschlag(final RuleContext ctx, final Patient p) {
        // Fires for 01745 in the billing quarter when 01746 appears anywhere in the getBisVorjahr
        // range, not only in the current quarter.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01746"), Quartal.getBisVorjahr(ctx.billingQuartal))
                && p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01745"), ctx.billingQuartal);
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Hautkrebsscreening (01745) nur für Versicherten ab dem 36. Lebensjahr abrechenbar", gnr = "01745", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean hautkrebsscreeningZuJung(final RuleContext ctx, final Patient p, final Date t) {
        // Daily test: 01745 on the day together with an age below 35 (34 or younger) fires.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01745"), ctx.billingQuartal, t)
                && p.getAlterAnTag(t) < 35;
    }

    // Zuschlag Hautkrebsscreening
    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Zuschlag HKS (01746) nur 1 Mal innerhalb von 2 Kalenderjahren abrechenbar", gnr = "01746", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean zuschlagHksNurEinmal(final RuleContext ctx, final Patient p) {
        // Requires 01746 in the billing quarter and a count above 1 over the getBisVorjahr range,
        // so one earlier entry plus one now gives 2 and triggers removal.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01746"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01746"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Zuschlag HKS (01746) nur neben Gesundheitsuntersuchung (01732) abrechenbar", gnr = "01746", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.UEBERPRUEFEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean zuschlagHksOhneGesundheitsuntersuchung(final RuleContext ctx, final Patient p, final Date t) {
        // A 01732 on the same day satisfies the rule at once; otherwise the result is whether
        // 01746 was billed on that day without it.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"), ctx.billingQuartal, t)) {
            return false;
        } else {
            return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01746"), ctx.billingQuartal, t);
        }
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Zuschlag HKS (01746) möglich", gnr = "01746", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean zuschlagHksMoeglich(final RuleContext ctx, final Patient p, final Date t) {
        // If 01746 is already on the day, nothing is suggested.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01746"), ctx.billingQuartal, t)) {
            return false;
        } else {
            // Suggests 01746 when 01732 is on the day and the patient is above 34 (35 or older).
            return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"), ctx.billingQuartal, t)
                    && p.getAlterAnTag(t) > 34;
        }
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Zuschlag HKS (01746) nur für Versicherten ab dem 36. Lebensjahr abrechenbar", gnr = "01746", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean zuschlagHksZuJung(final RuleContext ctx, final Patient p, final Date t) {
        // Daily age check for 01746: ages 34 and below are flagged.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01746"), ctx.billingQuartal, t)
                && p.getAlterAnTag(t) < 35;
    }

    // Neugeborenenscreening
    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Neugeborenenscreening (01707) 1 Mal bis 5. Lebenswoche möglich", gnr = "01707", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean neugeborenenscreeningMoeglich(final RuleContext ctx, final Patient p, final Date t) {
        // Looks in the billing quarter and quartalMinus1, the two quarters the AQ and VQ
        // requirement provides, so a screening billed last quarter suppresses the suggestion.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01707"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        } else {
            // Age comes from getAlterInTage, in days. Day 35 gives 35 < 36 and qualifies; day 36
            // does not.
            return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, t)
                    && p.getAlterInTage(t) < 36;
        }
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Neugeborenenscreening (01707) nur 1 Mal bis 5. Lebenswoche abrechenbar", gnr = "01707", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean neugeborenenscreeningNurEinmal(final RuleContext ctx, final Patient p) {
        // Needs 01707 now and a count above 1 across the current and previous quarter: one last
        // quarter plus one now gives 2 and fires.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01707"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01707"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Neugeborenenscreening (01707) nur bis 5. Lebenswoche abrechenbar", gnr = "01707", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean neugeborenenscreeningZuAlt(final RuleContext ctx, final Patient p, final Date t) {
        // Uses > 35, the complement of < 36 in neugeborenenscreeningMoeglich, so the suggestion
        // and this removal split the day axis at the same point.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01707"), ctx.billingQuartal, t)
                && p.getAlterInTage(t) > 35;
    }

    // Neugeborenenuntersuchungen
    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Neugeborenenerstuntersuchung U1 (01711) 1 Mal bis 2. Lebenstag möglich", gnr = "01711", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u1Moeglich(final RuleContext ctx, final Patient p, final Date t) {
        // Same two-quarter lookback as the other U rules.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01711"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        } else {
            // Day values 0, 1 and 2 pass < 3.
            return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, t)
                    && p.getAlterInTage(t) < 3;
        }
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Neugeborenenerstuntersuchung U1 (01711) nur 1 Mal bis 2. Lebenstag abrechenbar", gnr = "01711", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u1NurEinmal(final RuleContext ctx, final Patient p) {
        // Counts 01711 over the billing quarter and quartalMinus1; more than one triggers removal.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01711"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01711"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Neugeborenenerstuntersuchung U1 (01711) nur bis 2. Lebenstag abrechenbar", gnr = "01711", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u1ZuAlt(final RuleContext ctx, final Patient p, final Date t) {
        // > 2 is the complement of < 3 above: day 3 and later are flagged.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01711"), ctx.billingQuartal, t)
                && p.getAlterInTage(t) > 2;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Neugeborenen-Basisuntersuchung U2 (01712) am 3. bis 14. Lebenstag möglich", gnr = "01712", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u2Moeglich(final RuleContext ctx, final Patient p, final Date t) {
        // Any 01712 in the current or previous quarter blocks the suggestion.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01712"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        } else {
            // The bounds > 2 and < 15 admit days 3 to 14 inclusive; day 2 or day 15 gives no
            // suggestion.
            return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, t)
                    && p.getAlterInTage(t) > 2
                    && p.getAlterInTage(t) < 15;
        }
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Neugeborenen-Basisuntersuchung U2 (01712) nur 1 Mal bis 14. Lebenstag abrechenbar", gnr = "01712", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u2NurEinmal(final RuleContext ctx, final Patient p) {
        // Same two-quarter count as for U1.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01712"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01712"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Neugeborenen-Basisuntersuchung U2 (01712) nur bis 14. Lebenstag abrechenbar", gnr = "01712", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u2ZuAlt(final RuleContext ctx, final Patient p, final Date t) {
        // > 14 flags day 15 onward, matching the < 15 bound of u2Moeglich.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01712"), ctx.billingQuartal, t)
                && p.getAlterInTage(t) > 14;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Neugeborenen-Basisuntersuchung U2 (01712) erst ab 3. Lebenstag abrechenbar", gnr = "01712", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u2ZuJung(final RuleContext ctx, final Patient p, final Date t) {
        // < 3 flags days 0 to 2, matching the > 2 bound of u2Moeglich.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01712"), ctx.billingQuartal, t)
                && p.getAlterInTage(t) < 3;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U3 (01713) in der 3. bis 8. Lebenswoche möglich", gnr = "01713", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u3Moeglich(final RuleContext ctx, final Patient p, final Date t) {
        // Any 01713 in the two quarters blocks the suggestion.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01713"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        } else {
            // Admits days 15 to 49 inclusive; day 15 follows directly on U2's last day, 14.
            return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, t)
                    && p.getAlterInTage(t) > 14
                    && p.getAlterInTage(t) < 50;
        }
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U3 (01713) nur 1 Mal bis 8. Lebenswoche abrechenbar", gnr = "01713", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u3NurEinmal(final RuleContext ctx, final Patient p) {
        // Same two-quarter count as the other U rules.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01713"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01713"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U3 (01713) nur bis 8. Lebenswoche abrechenbar", gnr = "01713", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u3ZuAlt(final RuleContext ctx, final Patient p, final Date t) {
        // > 49 flags day 50 onward.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01713"), ctx.billingQuartal, t)
                && p.getAlterInTage(t) > 49;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U3 (01713) erst ab 3. Lebenswoche abrechenbar", gnr = "01713", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u3ZuJung(final RuleContext ctx, final Patient p, final Date t) {
        // < 15 flags days up to 14.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01713"), ctx.billingQuartal, t)
                && p.getAlterInTage(t) < 15;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U4 (01714) im 2. bis 4.5 Lebensmonat möglich", gnr = "01714", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u4Moeglich(final RuleContext ctx, final Patient p, final Date t) {
        // Any 01714 in the two quarters blocks the suggestion.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01714"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        } else {
            // Admits days 31 to 135 inclusive.
            return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, t)
                    && p.getAlterInTage(t) > 30
                    && p.getAlterInTage(t) < 136;
        }
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U4 (01714) nur 1 Mal bis 4.5 Lebensmonat abrechenbar", gnr = "01714", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u4NurEinmal(final RuleContext ctx, final Patient p) {
        // Two-quarter count above 1 triggers removal.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01714"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01714"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U4 (01714) nur bis 4.5 Lebensmonat abrechenbar", gnr = "01714", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u4ZuAlt(final RuleContext ctx, final Patient p, final Date t) {
        // > 135 flags day 136 onward, matching the suggestion's < 136.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01714"), ctx.billingQuartal, t)
                && p.getAlterInTage(t) > 135;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U4 (01714) erst ab 2. Lebensmonat abrechenbar", gnr = "01714", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u4ZuJung(final RuleContext ctx, final Patient p, final Date t) {
        // < 31 flags days up to 30, matching the suggestion's > 30.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01714"), ctx.billingQuartal, t)
                && p.getAlterInTage(t) < 31;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U5 (01715) im 5. bis 8. Lebensmonat möglich", gnr = "01715", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u5Moeglich(final RuleContext ctx, final Patient p, final Date t) {
        // Any 01715 in the two quarters blocks the suggestion.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01715"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        } else {
            // Admits days 121 to 240 inclusive.
            return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, t)
                    && p.getAlterInTage(t) > 120
                    && p.getAlterInTage(t) < 241;
        }
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U5 (01715) nur 1 Mal bis 8. Lebensmonat abrechenbar", gnr = "01715", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u5NurEinmal(final RuleContext ctx, final Patient p) {
        // Two-quarter count above 1 triggers removal.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01715"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01715"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U5 (01715) nur bis 8. Lebensmonat abrechenbar", gnr = "01715", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u5ZuAlt(final RuleContext ctx, final Patient p, final Date t) {
        // > 240 flags day 241 onward.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01715"), ctx.billingQuartal, t)
                && p.getAlterInTage(t) > 240;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U5 (01715) erst ab 5. Lebensmonat abrechenbar", gnr = "01715", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u5ZuJung(final RuleContext ctx, final Patient p, final Date t) {
        // < 121 flags days up to 120.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01715"), ctx.billingQuartal, t)
                && p.getAlterInTage(t) < 121;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U6 (01716) im 9. bis 14. Lebensmonat möglich", gnr = "01716", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u6Moeglich(final RuleContext ctx, final Patient p, final Date t) {
        // Any 01716 in the two quarters blocks the suggestion.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01716"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        } else {
            // Admits days 241 to 420 inclusive; 241 is the day after U5's upper bound, 240.
            return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, t)
                    && p.getAlterInTage(t) > 240
                    && p.getAlterInTage(t) < 421;
        }
    }

    /*
     * HZV TK rules for child and youth preventive examinations, their diagnoses,
     * and the diabetes-LUTS screening.
     */

    //
    // Kinder-/Jugendvorsorge (TK, HEK, KKH, hkk+, Bahn BKK)
    //

    // Nur ein Mal abrechenbar unter Berücksichtigung von VQ.
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U6 (01716) nur 1 Mal bis 14. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01716",
            action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u6RepeatedInQuarters(
            RuleContext context,
            Patient patient
    ) {
        // Needs 01716 in the billing quarter and more than one entry across the billing quarter
        // and quartalMinus1; the list matches the AQ and VQ requirement.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01716"), context.billingQuartal)
                && patient.getLeistungCount(
                    Hzv.BUNDESWEIT_TK.gnr("01716"),
                    Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
    }

    // Nur möglich bis 14. Lebensmonat.
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U6 (01716) nur bis 14. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01716",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u6BeforeMonth14(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        // intValue() unboxes the day count; > 420 flags day 421 onward, the complement of
        // u6Moeglich's < 421.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01716"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() > 420;
    }

    // U6 nur möglich ab 9. LM.
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U6 (01716) erst ab 9. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01716",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u6FromMonth9(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        // < 241 flags days up to 240, the complement of u6Moeglich's > 240.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01716"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() < 241;
    }

    // U7 möglich im 20. bis 27. LM.
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U7 (01717) im 20. bis 27. Lebensmonat m\u00f6glich",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01717",
            action = ActionType.POTENTIAL,
            daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7PotentialMonth20to27(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        // Any 01717 in the billing quarter or quartalMinus1 blocks the suggestion.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01717"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) {
            return false;
        }

        // Admits days 571 to 810 inclusive and requires 0000 on the same day.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() > 570
                && patient.getAlterInTage(today).intValue() < 811;
    }

    // Nur ein Mal abrechenbar, VQ berücksichtigen!
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U7 (01717) nur 1 Mal bis 27. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01717",
            action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7RepeatedInQuarters(
            RuleContext context,
            Patient patient
    ) {
        // One earlier 01717 in quartalMinus1 plus one now gives a count of 2 and triggers removal.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01717"), context.billingQuartal)
                && patient.getLeistungCount(
                    Hzv.BUNDESWEIT_TK.gnr("01717"),
                    Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
    }

    // U7 nur bis zum 27. LM abrechenbar.
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U7 (01717) nur bis 27. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01717",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u7UpTo27Months(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        // > 810 flags day 811 onward.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01717"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() > 810;
    }

    // U7 erst ab dem 20. LM abrechenbar
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U7 (01717) erst ab 20. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01717",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u7From20Months(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        // < 571 flags days up to 570.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01717"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() < 571;
    }

    // U7a möglich 33. bis 38. LM
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U7a (01723) im 33. bis 38. Lebensmonat m\u00f6glich",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01723",
            action = ActionType.POTENTIAL,
            daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7aPotentialMonth33to38(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        // Any 01723 in the two quarters blocks the suggestion.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01723"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) {
            return false;
        }

        // Admits days 961 to 1140 inclusive.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() > 960
                && patient.getAlterInTage(today).intValue() < 1141;
    }

    // Nur ein Mal abrechenbar, VQ berücksichtigen!
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U7a (01723) nur einmal bis 38. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01723",
            action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7aRepeatedInQuarters(
            RuleContext context,
            Patient patient
    ) {
        // Same two-quarter count above 1 as for U7.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01723"), context.billingQuartal)
                && patient.getLeistungCount(
                    Hzv.BUNDESWEIT_TK.gnr("01723"),
                    Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
    }

    // U7a nur bis zum 38. LM abrechenbar
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U7a (01723) nur bis 38. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01723",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u7aUpTo38Months(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        // > 1140 flags day 1141 onward.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01723"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() > 1140;
    }

    // U7a erst ab dem 33. LM abrechenbar
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U7a (01723) erst ab 33. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01723",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u7aFrom33Months(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        // < 961 flags days up to 960.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01723"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() < 961;
    }

    // U8 möglich im 43. bis 50. LM.
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U8 (01718) im 43. bis 50. Lebensmonat m\u00f6glich",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01718",
            action = ActionType.POTENTIAL,
            daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u8PotentialMonth43to50(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        // Any 01718 in the two quarters blocks the suggestion.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01718"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) {
            return false;
        }

        // Admits days 1261 to 1500 inclusive.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() > 1260
                && patient.getAlterInTage(today).intValue() < 1501;
    }

    // Nur ein Mal abrechenbar, VQ berücksichtigen!
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U8 (01718) nur 1 Mal bis 50. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01718",
            action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u8RepeatedInQuarters(
            RuleContext context,
            Patient patient
    ) {
        // Two-quarter count above 1 triggers removal.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01718"), context.billingQuartal)
                && patient.getLeistungCount(
                    Hzv.BUNDESWEIT_TK.gnr("01718"),
                    Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
    }

    // U8 abrechenbar bis zum 50. LM
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U8 (01718) nur bis 50. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01718",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u8UpTo50Months(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        // > 1500 flags day 1501 onward.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01718"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() > 1500;
    }

    // U8 abrechenbar ab dem 43. LM
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U8 (01718) erst ab 43. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01718",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u8From43Months(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        // < 1261 flags days up to 1260.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01718"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() < 1261;
    }

    // U9 möglich im 58. bis 66. LM
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U9 (01719) im 58. bis 66. Lebensmonat m\u00f6glich",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01719",
            action = ActionType.POTENTIAL,
            daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean u9PotentialMonth58to66(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        // U9 looks back three quarters, adding quartalMinus2, which matches the VVQ entry in its
        // requirement.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01719"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2))) {
            return false;
        }

        // Admits days 1711 to 1980 inclusive.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() > 1710
                && patient.getAlterInTage(today).intValue() < 1981;
    }

    // Nur ein Mal abrechenbar, VQ und VVQ berücksichtigen!
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U9 (01719) nur einmal bis 66. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01719",
            action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean u9RepeatedInQuarters(
            RuleContext context,
            Patient patient
    ) {
        // Counts over three quarters; one entry in quartalMinus2 plus one now is enough to give 2
        // and fire.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01719"), context.billingQuartal)
                && patient.getLeistungCount(
                    Hzv.BUNDESWEIT_TK.gnr("01719"),
                    Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2)) > 1;
    }

    // U9 abrechenbar bis zum 66. LM
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U9 (01719) nur bis 66. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01719",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u9UpTo66Months(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        // > 1980 flags day 1981 onward.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01719"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() > 1980;
    }

    // U9 abrechenbar ab dem 58. LM
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung U9 (01719) erst ab 58. Lebensmonat abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01719",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean u9From58Months(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        // < 1711 flags days up to 1710.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01719"), context.billingQuartal, today)
                && patient.getAlterInTage(today).intValue() < 1711;
    }

    // J1 möglich im 13. bis 15. Lebensjahr
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung J1 (01720) im 13. bis 15. Lebensjahr m\u00f6glich",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01720",
            action = ActionType.POTENTIAL,
            daily = true)
    @RuleRequirement({Quartale.BIS_VORVORJAHR})
    public static boolean j1PotentialAge13to15(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        // J1 uses the getBisVorvorjahr range instead of a list of quarters, and age in years from
        // getAlterAnTag instead of days.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"), Quartal.getBisVorvorjahr(context.billingQuartal))) {
            return false;
        }

        // The bounds > 11 and < 16 admit ages 12 to 15 on the given day.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal, today)
                && patient.getAlterAnTag(today).intValue() > 11
                && patient.getAlterAnTag(today).intValue() < 16;
    }

    // J1 nur ein Mal abrechenbar, Quartale bis zum Vorvorjahr berücksichtigen
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung J1 (01720) nur 1 Mal bis 15. Lebensjahr abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01720",
            action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.BIS_VORVORJAHR})
    public static boolean j1RepeatedInYears(
            RuleContext context,
            Patient patient
    ) {
        // More than one 01720 over the getBisVorvorjahr range, with one in the billing quarter,
        // triggers removal.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"), context.billingQuartal)
                && patient.getLeistungCount(
                    Hzv.BUNDESWEIT_TK.gnr("01720"),
                    Quartal.getBisVorvorjahr(context.billingQuartal)) > 1;
    }

    // J1 nicht über das 15. LJ hinaus abrechenbar
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung J1 (01720) nur bis 15. Lebensjahr abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01720",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean j1UpTo15Years(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        // > 14 flags ages 15 and above on the given day.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"), context.billingQuartal, today)
                && patient.getAlterAnTag(today).intValue() > 14;
    }

    // J1 abrechenbar ab dem 13. LJ abrechenbar
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Kindervorsorgeuntersuchung J1 (01720) erst ab 13. Lebensjahr abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "01720",
            action = ActionType.ENTFERNEN,
            daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean j1From13Years(
            RuleContext context,
            Patient patient,
            Date today
    ) {
        // < 12 flags ages 11 and below.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"), context.billingQuartal, today)
                && patient.getAlterAnTag(today).intValue() < 12;
    }

    // Z00.1 gesichert vorhanden, eventuell Ziffer der U-Untersuchung vergessen
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung vergessen",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "Z00.1",
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({Quartale.AQ})
    public static boolean uDiagnosisWithoutExam(
            RuleContext context,
            Patient patient
    ) {
        // Any of the eleven U codes in the quarter (01707, 01711 to 01719 and 01723) explains a
        // Z00.1, so the rule is satisfied. J1's 01720 is handled by jDiagnosisWithoutExam.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01707|01711|01712|01713|01714|01715|01716|01717|01718|01719|01723"),
                context.billingQuartal)) {
            return false;
        }

        // Needs 0000 in the quarter and Z00.1 with the qualifier "G"; patients without 0000 are
        // never flagged by this rule.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)
                && patient.hasDiagnose("Z00.1", "G", context.billingQuartal);
    }

    // Z00.3 gesichert vorhanden, eventuell Ziffer der J-Untersuchung vergessen
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK J-Vorsorgediagnose Z00.3 gesichert vorhanden, eventuell Abrechnungsziffer J-Untersuchung vergessen",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "Z00.3",
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({Quartale.AQ})
    public static boolean jDiagnosisWithoutExam(
            RuleContext context,
            Patient patient
    ) {
        // A 01720 in the quarter explains Z00.3.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"), context.billingQuartal)) {
            return false;
        }

        // Same shape as uDiagnosisWithoutExam: 0000 in the quarter plus Z00.3 with "G".
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)
                && patient.hasDiagnose("Z00.3", "G", context.billingQuartal);
    }

    // In Abhängigkeit der U-Untersuchung wird die Ansetzung der gesicherten Diagnose Z00.1 erwartet
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK U-Untersuchung erfordert die Ansetzung der gesicherten Pr\u00e4ventionsdiagnose Z00.1",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "Z00.1",
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({Quartale.AQ})
    public static boolean uExamWithoutDiagnosis(
            RuleContext context,
            Patient patient
    ) {
        // Reverse of uDiagnosisWithoutExam: here a Z00.1 with "G" clears the rule and a U code
        // without it triggers. This direction does not look at 0000.
        if (patient.hasDiagnose("Z00.1", "G", context.billingQuartal)) {
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01707|01711|01712|01713|01714|01715|01716|01717|01718|01719|01723"),
                context.billingQuartal);
    }

    // In Abhängigkeit der J-Untersuchung wird die Ansetzung der gesicherten Diagnose Z00.3 erwartet
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK J-Untersuchung erfordert die Ansetzung der gesicherten Pr\u00e4ventionsdiagnose Z00.3",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "Z00.3",
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({Quartale.AQ})
    public static boolean jExamWithoutDiagnosis(
            RuleContext context,
            Patient patient
    ) {
        // A Z00.3 with "G" clears the rule.
        if (patient.hasDiagnose("Z00.3", "G", context.billingQuartal)) {
            return false;
        }

        // Any 01720 in the quarter without that diagnosis is flagged for review.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"), context.billingQuartal);
    }

    //
    // Diabetes-LUTS
    //
    // Nur ein Mal im Kalenderjahr abrechenbar
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) nur 1 Mal im Kalenderjahr abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "00030",
            action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.BIS_JAHRESANFANG})
    public static boolean diabetesLutsScreeningOncePerYear(
            RuleContext context,
            Patient patient
    ) {
        // Two 00030 entries in the getBisJahresanfang range, one of them in the billing quarter,
        // give a count of 2 and trigger removal.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), context.billingQuartal)
                && patient.getLeistungCount(
                    Hzv.BUNDESWEIT_TK.gnr("00030"),
                    Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
    }

    // Früherkennung der Begleiterkrankungen von Diabetes-LUTS & Nachsorge im Behandlungsfall nicht nebeneinander abrechenbar
    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) und Nachsorge (00031) im Behandlungsfall nicht nebeneinander abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK,
            gnr = "00030",
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({Quartale.AQ})
    public static boolean diabetesLutsScreeningWithFollowUp(
            RuleContext context,
            Patient patient
    ) {
        // Both codes only have to share the billing quarter, not a day; the action is
        // UEBERPRUEFEN.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00031"), context.billingQuartal);
    }


  @Rule(
      gnr = "00030",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) ist nur durch den Betreuarzt abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.AQ)
  public static boolean lutsScreeningOnlyByTreatingDoctor(final RuleContext context, final Patient patient) {
    // Flags 00030 when 0004 or 0005 is in the same quarter, without comparing LANRs.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
  }

  @Rule(
      gnr = "00030",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) nur mit gesicherter Diabetesdiagnose abrechenbar",
      action = ActionType.UEBERPRUEFEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.AQ)
  public static boolean lutsScreeningNeedsDiabetesDiagnosis(final RuleContext context, final Patient patient) {
    // Uses the BeginntMit form with "E10|E11|E12|E13|E14" and "G" in the billing quarter; a match
    // clears the rule.
    if (patient.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14", "G", context.billingQuartal)) {
      return false;
    }
    // Reached only without such a diagnosis, so any 00030 in the quarter is flagged for review.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), context.billingQuartal);
  }

  @Rule(
      gnr = "00030",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) mit bisher bekannter Diagnose E1*.4-, N31.1, N31.2* nicht abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ })
  public static boolean lutsScreeningNotWithKnownDiagnosis(final RuleContext context, final Patient patient) {
    // Searches only quartalMinus1 to quartalMinus4, not the billing quarter, so a matching
    // diagnosis first coded this quarter does not block 00030. It uses hasDiagnose, while
    // neuropathyNotWithKnownNeuropathy uses the BeginntMit form.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), context.billingQuartal)
        && patient.hasDiagnose(
            "E10.4|E11.4|E12.4|E13.4|E14.4|N31.1|N31.2",
            "G",
            Arrays.asList(
                context.quartalMinus1,
                context.quartalMinus2,
                context.quartalMinus3,
                context.quartalMinus4));
  }

  @Rule(
      gnr = "00031",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorge (00031) 1 Mal im Behandlungsfall abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.AQ)
  public static boolean followUpOncePerCase(final RuleContext context, final Patient patient) {
    // A second 00031 in the billing quarter gives 2 and triggers removal.
    return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00031"), context.billingQuartal) > 1;
  }

  @Rule(
      gnr = "00031",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorge (00031) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung LUTS (00030) möglich",
      action = ActionType.POTENTIAL,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
  public static boolean followUpPotentialWithinYear(final RuleContext context, final Patient patient) {
    // no screening this Quartal
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), context.billingQuartal)) {
      return false;
    }
    // no existing follow-up this Quartal
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00031"), context.billingQuartal)) {
      return false;
    }
    // HzV Check this Quartal
    if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)) {
      return false;
    }
    // ignore Behandlungsfaelle
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)) {
      return false;
    }
    // Reads the LANR on the 0000 entry that getLeistung returns for argument 1L.
    final String lanr = patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), 1L, context.billingQuartal).getLanr();
    final String lanr2 = patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr();
    // Suggests 00031 when a 00030 lies in one of the three previous quarters and fewer than two
    // 00031 lie in those same quarters: one earlier follow-up gives 1 < 2 and still allows a
    // suggestion, two do not. The LANR comparison is also required.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"),
            Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))
        && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00031"),
            Arrays.asList(
                context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) < 2
        && lanr.equals(lanr2);
  }

  @Rule(
      gnr = "00031",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorge (00031) max. 2 Mal innerhalb der 4 Quartale nach Durchführung der Früherkennungsuntersuchung LUTS (00030) abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
  public static boolean followUpMaxTwoWithinFourQuarters(final RuleContext context, final Patient patient) {
    // Counts 00031 over the billing quarter and the three before it; three in that span give 3 > 2
    // and trigger removal, two do not.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00031"), context.billingQuartal)
        && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00031"), Arrays.asList(
            context.billingQuartal,
            context.quartalMinus1,
            context.quartalMinus2,
            context.quartalMinus3)) > 2;
  }

  @Rule(
      gnr = "00031",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00031) nur durch den Betreuarzt abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.AQ)
  public static boolean followUpOnlyByTreatingDoctor(final RuleContext context, final Patient patient) {
    // Flags 00031 when 0004 or 0005 is in the quarter.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00031"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
  }

  @Rule(
      gnr = "00031",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00031) ohne entsprechende gesicherte Diagnose nicht abrechenbar",
      action = ActionType.UEBERPRUEFEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.AQ)
  public static boolean followUpNeedsDiagnosis(final RuleContext context, final Patient patient) {
    // The first group of diagnoses, E1x.4 and E1x.7, is matched with the BeginntMit form; a hit
    // clears the rule.
    if (patient.hasDiagnoseBeginntMit(
        "E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7",
        "G",
        context.billingQuartal)) {
      return false;
    }
    // The second group, N31.1 and N31.2, is matched with hasDiagnose; a hit also clears the rule.
    if (patient.hasDiagnose("N31.1|N31.2", "G", context.billingQuartal)) {
      return false;
    }
    // With neither group present, any 00031 in the quarter is flagged for review.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00031"), context.billingQuartal);
  }

  @Rule(
      gnr = "00032",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) nur 1 Mal im Kalenderjahr abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.BIS_JAHRESANFANG)
  public static boolean neuropathyOncePerCalendarYear(final RuleContext context, final Patient patient) {
    // Same annual test as for 00030: two 00032 entries in the getBisJahresanfang range, one of
    // them now, fire.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), context.billingQuartal)
        && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00032"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
  }

  @Rule(
      gnr = "00032",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) und Nachsorge (00033) im Behandlungsfall nicht nebeneinander abrechenbar",
      action = ActionType.UEBERPRUEFEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement({ Quartale.AQ })
  public static boolean neuropathyNotWithFollowUp(final RuleContext context, final Patient patient) {
    // Both codes in the same billing quarter is enough; the action is UEBERPRUEFEN.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00033"), context.billingQuartal);
  }

  @Rule(
      gnr = "00032",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) ist nur durch den Betreuarzt abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.AQ)
  public static boolean neuropathyOnlyByTreatingDoctor(final RuleContext context, final Patient patient) {
    // Flags 00032 when 0004 or 0005 is in the quarter.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
  }

  @Rule(
      gnr = "00032",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) nur mit gesicherter Diabetesdiagnose abrechenbar",
      action = ActionType.UEBERPRUEFEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.AQ)
  public static boolean neuropathyNeedsDiabetesDiagnosis(final RuleContext context, final Patient patient) {
    // Same diabetes prefixes as for 00030; a match clears the rule.
    if (patient.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14", "G", context.billingQuartal)) {
      return false;
    }
    // Any 00032 without such a diagnosis is flagged for review.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), context.billingQuartal);
  }

  @Rule(
      gnr = "00032",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) nur ohne bisher bekannte Neuropathie abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ })
  public static boolean neuropathyNotWithKnownNeuropathy(final RuleContext context, final Patient patient) {
    // Looks for the E1x.4, G59.0, G63.2 and G99.0 patterns with "G" in the four previous quarters
    // only; a hit there with 00032 now triggers removal.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), context.billingQuartal)
        && patient.hasDiagnoseBeginntMit(
            "E10.4|E11.4|E12.4|E13.4|E14.4|G59.0|G63.2|G99.0",
            "G",
            Arrays.asList(
                context.quartalMinus1,
                context.quartalMinus2,
                context.quartalMinus3,
                context.quartalMinus4));
  }

  @Rule(
      gnr = "00033",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) 1 Mal im Behandlungsfall abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.AQ)
  public static boolean positiveFollowUpOncePerCase(final RuleContext context, final Patient patient) {
    // The hasLeistung guard is implied by a count above 1; two 00033 entries in the quarter fire.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00033"), context.billingQuartal)
        && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00033"), context.billingQuartal) > 1;
  }

  @Rule(
      gnr = "00033",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung Diabetische Neuropathie (00032) möglich",
      action = ActionType.POTENTIAL,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
  public static boolean positiveFollowUpPotentialWithinYear(final RuleContext context, final Patient patient) {
    // no screening this Quartal
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), context.billingQuartal)) {
      return false;
    }
    // no existing follow-up this Quartal
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00033"), context.billingQuartal)) {
      return false;
    }
    // HzV Check this Quartal
    if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)) {
      return false;
    }
    // ignore Behandlungsfaelle
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)) {
      return false;
    }
    // Reads the LANR on the 0000 entry that getLeistung returns for argument 1L.
    final String lanr = patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), 1L, context.billingQuartal).getLanr();
    final String lanr2 = patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr();
    // Same shape as followUpPotentialWithinYear, with 00032 as the screening and 00033 as the
    // follow-up: a 00032 in the three previous quarters, fewer than two 00033 in them, and the
    // LANR comparison.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"),
            Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))
        && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00033"),
            Arrays.asList(
                context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) < 2
        && lanr.equals(lanr2);
  }

  @Rule(
      gnr = "00033",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) max. 2 Mal innerhalb der 4 Quartale nach Durchführung der Früherkennungsuntersuchung Diabetische Neuropathie (00032) abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
  public static boolean positiveFollowUpMaxTwoWithinFourQuarters(final RuleContext context, final Patient patient) {
    // Three 00033 across the billing quarter and the three before it give 3 > 2 and trigger
    // removal.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00033"), context.billingQuartal)
        && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00033"), Arrays.asList(
            context.billingQuartal,
            context.quartalMinus1,
            context.quartalMinus2,
            context.quartalMinus3)) > 2;
  }

  @Rule(
      gnr = "00033",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) ist nur durch den Betreuungsarzt abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.AQ)
  public static boolean positiveFollowUpOnlyByTreatingDoctor(final RuleContext context, final Patient patient) {
    // Flags 00033 when 0004 or 0005 is in the quarter.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00033"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
  }

  @Rule(
      gnr = "00034",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur 1 Mal im Kalenderjahr abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.BIS_JAHRESANFANG)
  public static boolean pavkOncePerCalendarYear(final RuleContext context, final Patient patient) {
    // Annual test for 00034 over the getBisJahresanfang range; two entries fire.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), context.billingQuartal)
        && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00034"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
  }

  @Rule(
      gnr = "00034",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) und Nachsorge (00035) im Behandlungsfall nicht nebeneinander abrechenbar",
      action = ActionType.UEBERPRUEFEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.AQ)
  public static boolean pavkNotWithFollowUp(final RuleContext context, final Patient patient) {
    // 00034 and 00035 in the same quarter trigger a review.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00035"), context.billingQuartal);
  }

  @Rule(
      gnr = "00034",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur durch den Betreuarzt abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.AQ)
  public static boolean pavkOnlyByTreatingDoctor(final RuleContext context, final Patient patient) {
    // Flags 00034 when 0004 or 0005 is in the quarter.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), context.billingQuartal)
        && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
  }

  /**
   * Daily check: 00034 on the day and an age below 65 fire, so a patient aged 64 is flagged and
   * one aged 65 passes.
   */
  @Rule(
      gnr = "00034",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur für Versicherte ab 65 abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean screeningOnlyForAge65Plus(final RuleContext context, final Patient patient, final Date date) {
    // age before 65
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), context.billingQuartal, date)
        && patient.getAlterAnTag(date).intValue() < 65;
  }

  @Rule(
      gnr = "00034",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur mit gesicherter Diabetes- oder Hypertoniediagnose abrechenbar",
      action = ActionType.UEBERPRUEFEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement(Quartale.AQ)
  public static boolean pavkNeedsDiabetesOrHypertensionDiagnosis(final RuleContext context, final Patient patient) {
    // Accepts diabetes prefixes E10 to E14 or hypertension prefixes I10 to I13 and I15 with "G";
    // any match clears the rule.
    if (patient.hasDiagnoseBeginntMit(
        "E10|E11|E12|E13|E14|I10|I11|I12|I13|I15",
        "G",
        context.billingQuartal)) {
      return false;
    }
    // Without such a diagnosis, any 00034 in the quarter is flagged for review.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), context.billingQuartal);
  }

  @Rule(
      gnr = "00034",
      name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur ohne bisher bekannte Atherosklerose abrechenbar",
      action = ActionType.ENTFERNEN,
      hzv = Hzv.BUNDESWEIT_TK)
  @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ })
  public static boolean pavkNotWithKnownAtherosclerosis(final RuleContext context, final Patient patient) {
    // "I70" goes to hasDiagnose, not the BeginntMit form, and only the four previous quarters are
    // searched.
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), context.billingQuartal)
        && patient.hasDiagnose(
            "I70",
            "G",
            Arrays.asList(
                context.quartalMinus1,
                context.quartalMinus2,
                context.quartalMinus3,
                context.quartalMinus4));
  }

    @Rule(
            gnr = "00035",
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkDiabetesScreeningOnce(RuleContext ctx, Patient p) {
        // Two 00035 entries in the billing quarter give 2 and trigger removal.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00035"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00035"), ctx.billingQuartal) > 1;
    }

    @Rule(
            gnr = "00035",
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes " +
                    "oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) bis zu 2 Mal innerhalb eines Jahres " +
                    "nach Früherkennungsuntersuchung pAVK (00034) möglich",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean potentialDiabetesScreeningAfterPavk(RuleContext ctx, Patient p) {
        // A 00034 this quarter blocks the follow-up suggestion.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), ctx.billingQuartal)) {
            return false;
        }

        // An existing 00035 this quarter blocks it as well.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00035"), ctx.billingQuartal)) {
            return false;
        }

        // Requires 0000 in the quarter.
        if (!p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal)) {
            return false;
        }

        // Stops when 0004 or 0005 is in the quarter.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }

        // Reads the LANR on the 0000 entry that getLeistung returns for argument 1L.
        String lanr0 = p.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), 1L, ctx.billingQuartal).getLanr();
        String lanr1 = p.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr();

        // Suggests 00035 when 00034 lies in one of the three previous quarters, fewer than two
        // 00035 lie there, and the LANR comparison holds.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
                && p.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00035"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) < 2
                && lanr0.equals(lanr1);
    }

    @Rule(
            gnr = "00035",
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes " +
                    "oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) nur durch den Betreuarzt " +
                    "abrechenbar",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean diabetesScreeningOnlyByCaregiver(RuleContext ctx, Patient p) {
        // Flags 00035 when 0004 or 0005 is in the quarter.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00035"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal);
    }

    @Rule(
            gnr = "00035",
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes " +
                    "oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) ohne entsprechende gesicherte " +
                    "Diagnose nicht abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean diabetesScreeningNeedsDiagnosis(RuleContext ctx, Patient p) {
        // I70.2 and the E1x.5 and E1x.7 patterns, matched with the BeginntMit form and "G", clear
        // the rule.
        if (p.hasDiagnoseBeginntMit("I70.2|E10.5|E11.5|E12.5|E13.5|E14.5|E10.7|E11.7|E12.7|E13.7|E14.7", "G", ctx.billingQuartal)) {
            return false;
        }
        // Otherwise any 00035 in the quarter is flagged for review.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00035"), ctx.billingQuartal);
    }

    @Rule(
            gnr = "00036",
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes " +
                    "oder Hypertonie-chron. Nierenkrankheit (00036) nur 1 Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean kidneyScreeningOncePerYear(RuleContext ctx, Patient p) {
        // Annual test for 00036 over the getBisJahresanfang range.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00036"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00036"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
    }

    @Rule(
            gnr = "00036",
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes " +
                    "oder Hypertonie-chron. Nierenkrankheit (00036) und Nachsorge (00037) im Behandlungsfall nicht " +
                    "nebeneinander abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean kidneyAndFollowUpExclusive(RuleContext ctx, Patient p) {
        // 00036 and 00037 in one quarter trigger a review.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00036"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00037"), ctx.billingQuartal);
    }

    @Rule(
            gnr = "00036",
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes " +
                    "oder Hypertonie-chron. Nierenkrankheit (00036) nur durch den Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean kidneyScreeningOnlyByCaregiver(RuleContext ctx, Patient p) {
        // Flags 00036 when 0004 or 0005 is in the quarter.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00036"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal);
    }

    @Rule(
            gnr = "00036",
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes " +
                    "oder Hypertonie-chron. Nierenkrankheit (00036) nur mit gesicherter Diabetes- oder Hypertoniediagnose " +
                    "abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean kidneyScreeningNeedsDiabetesDiagnosis(RuleContext ctx, Patient p) {
        // Same diabetes and hypertension prefixes as pavkNeedsDiabetesOrHypertensionDiagnosis.
        if (p.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14|I10|I11|I12|I13|I15", "G", ctx.billingQuartal)) {
            return false;
        }
        // Any 00036 without such a diagnosis is flagged for review.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00036"), ctx.billingQuartal);
    }

    @Rule(
            gnr = "00036",
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes " +
                    "oder Hypertonie-chron. Nierenkrankheit (00036) nur ohne bisher bekannte Nierenerkrankung abrechenbar",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean kidneyScreeningWithoutKnownKidneyDisease(RuleContext ctx, Patient p) {
        // Prior kidney patterns (N18, N19, I12.0, I13.1, I13.2, Z49, Z99.2) in the four previous
        // quarters, together with 00036 now, trigger removal.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00036"), ctx.billingQuartal)
                && p.hasDiagnoseBeginntMit("N18|N19|I12.0|I13.1|I13.2|Z49|Z99.2", "G", Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4));
    }

    @Rule(
            gnr = "00037",
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes " +
                    "oder Hypertonie-Nachsorgekontrolle bei positivem Befund (00037) 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean followUpOncePerCase3(RuleContext ctx, Patient p) {
        // Two 00037 entries in the billing quarter give 2 and fire.
        return p.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00037"), ctx.billingQuartal) > 1;
    }

    @Rule(
            gnr = "00037",
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes " +
                    "oder Hypertonie-Nachsorgekontrolle bei positivem Befund (00037) bis zu 2 Mal innerhalb eines Jahres " +
                    "nach Früherkennungsuntersuchung-chron. Nierenkrankheit (00036) möglich",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean potentialFollowUpAfterKidney(RuleContext ctx, Patient p) {
        // A 00036 this quarter blocks the suggestion.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00036"), ctx.billingQuartal)) {
            return false;
        }

        // An existing 00037 this quarter blocks it.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00037"), ctx.billingQuartal)) {
            return false;
        }

        // Requires 0000 in the quarter.
        if (!p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal)) {
            return false;
        }

        // Stops when 0004 or 0005 is in the quarter.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }

        // Reads the LANR on the 0000 entry that getLeistung returns for argument 1L.
        String lanr0 = p.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), 1L, ctx.billingQuartal).getLanr();
        String lanr1 = p.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr();

        // Suggests 00037 when 00036 lies in one of the three previous quarters, fewer than two
        // 00037 lie there, and the LANR comparison holds.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00036"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
                && p.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00037"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) < 2
                && lanr0.equals(lanr1);
    }

    @Rule(
            gnr = "00037",
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes " +
                    "oder Hypertonie-Nachsorgekontrolle bei positivem Befund (00037) nur durch den Betreuarzt " +
                    "abrechenbar",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean followUpOnlyByCaregiver(RuleContext ctx, Patient p) {
        // Flags 00037 when 0004 or 0005 is in the quarter.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00037"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal);
    }

    @Rule(
            gnr = "00035",
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes " +
                    "oder Hypertonie-Nachsorge (00037) ohne entsprechende gesicherte Diagnose",
            action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean followUpNeedsDiagnosis2(RuleContext ctx, Patient p) {
        // The first group is matched with the BeginntMit form, so I12 and N18 also cover their
        // subcodes; a hit clears the rule.
        if (p.hasDiagnoseBeginntMit("E10.2|E11.2|E12.2|E13.2|E14.2|E10.7|E11.7|E12.7|E13.7|E14.7|I12|I13.1|I13.2|N18|Z49", "G", ctx.billingQuartal)) {
            return false;
        }
        // N19 and Z99.2 are matched with hasDiagnose; a hit also clears the rule.
        if (p.hasDiagnose("N19|Z99.2", "G", ctx.billingQuartal)) {
            return false;
        }

        // Without either group, any 00037 in the quarter is flagged for review.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00037"), ctx.billingQuartal);
    }

    @Rule(
            gnr = "01747",
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Beratung zum Ultraschallscreening auf Bauchaortenaneurysmen " +
                    "(01747) nur bei Patienten ab dem Alter von 65 abrechenbar",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean aorticScreeningOnlyFromAge65(RuleContext ctx, Patient p, Date tag) {
        // Daily check: 01747 on the day with an age below 65 fires, so age 64 is flagged and 65
        // passes.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01747"), ctx.billingQuartal, tag) && p.getAlterAnTag(tag) < 65;
    }

    @Rule(
            gnr = "01747",
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Beratung zum Ultraschallscreening auf Bauchaortenaneurysmen " +
                    "(01747) nur bei männlichen Patienten abrechenbar",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean aorticScreeningOnlyMales(RuleContext ctx, Patient p) {
        // Flags 01747 when the gender code is anything other than exactly "W"; a null gender also
        // fires, since the comparison is written "W".equals(...).
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01747"), ctx.billingQuartal) && !"W".equals(p.getGeschlecht());
    }

    @Rule(
            gnr = "01747",
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Beratung zum Ultraschallscreening auf Bauchaortenaneurysmen " +
                    "(01747) benötigt einen persönlichen Arzt-Patienten-Kontakt",
            action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean aorticScreeningNeedsContact(RuleContext ctx, Patient p) {
        // Any 0000 in the quarter counts as the contact and clears the rule.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal)) {
            return false;
        }
        // Without 0000, any 01747 in the quarter is flagged for review.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01747"), ctx.billingQuartal);
    }

    @Rule(
            gnr = "01747",
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Beratung zum Ultraschallscreening auf Bauchaortenaneurysmen " +
                    "(01747) ist nur einmalig abrechenbar",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean aorticScreeningOnceOnly(RuleContext ctx, Patient p) {
        // Fires when 01747 is found both in the getBisVorvorjahr range and in the billing quarter.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01747"), Quartal.getBisVorvorjahr(ctx.billingQuartal))
                && p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01747"), ctx.billingQuartal);
    }

    @Rule(
            gnr = "01747",
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Beratung zum Ultraschallscreening auf Bauchaortenaneurysmen " +
                    "(01747) möglich",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true
    )
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean potentialAorticScreening(RuleContext ctx, Patient p, Date tag) {
        // Already billed this quarter, so nothing is suggested.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01747"), ctx.billingQuartal)) {
            return false;
        }

        // Any 01747 in the getBisVorvorjahr range also blocks the suggestion.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01747"), Quartal.getBisVorvorjahr(ctx.billingQuartal))) {
            return false;
        }

        // Only the exact gender code "M" continues; null or any other value stops here.
        if (!"M".equals(p.getGeschlecht())) {
            return false;
        }

        // Needs 0000 on the given day and an age of 65 to 67 that day (> 64 and < 68).
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, tag) && p.getAlterAnTag(tag) > 64 && p.getAlterAnTag(tag) < 68;
    }

    @Rule(
            gnr = "01748",
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Sonographische Untersuchung auf Bauchaortenaneurysmen " +
                    "(01748) nur für Patienten ab dem Alter von 65 abrechenbar",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean ultrasoundScreeningFromAge65(RuleContext ctx, Patient p, Date tag) {
        // Same age bound as aorticScreeningOnlyFromAge65, applied to 01748 on the day.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01748"), ctx.billingQuartal, tag) && p.getAlterAnTag(tag) < 65;
    }

    @Rule(
            gnr = "01748",
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Sonographische Untersuchung auf Bauchaortenaneurysmen " +
                    "(01748) nur bei männlichen Patienten abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean ultrasoundScreeningOnlyMales(RuleContext ctx, Patient p) {
        // Only the exact gender code "W" goes on to the service check; any other value, including
        // null, returns false here.
        if (!"W".equals(p.getGeschlecht())) {
            return false;
        }
        // With gender "W", any 01748 in the quarter is flagged for review.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01748"), ctx.billingQuartal);
    }

    @Rule(
            gnr = "01748",
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Sonographische Untersuchung auf Bauchaortenaneurysmen " +
                    "(01748) ist nur einmalig abrechenbar",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean ultrasoundScreeningOnceOnly(RuleContext ctx, Patient p) {
        // Fires when 01748 is found in the getBisVorvorjahr range and in the billing quarter.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01748"), Quartal.getBisVorvorjahr(ctx.billingQuartal))
                && p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01748"), ctx.billingQuartal);
    }

    @Rule(
            gnr = "03240",
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Hausärztlich-geriatrisches Basisassessment (03240) " +
                    "höchstens 2 Mal im Versichertenteilnahmejahr abrechenbar",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean geriatricAssessmentMaxTwicePerYear(RuleContext ctx, Patient p) {
        // The count covers only the three previous quarters. Two earlier 03240 entries give 2 > 1
        // and, with one now, trigger removal; one earlier entry does not.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("03240"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("03240"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 1;
    }

    @Rule(
            gnr = "03240",
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Hausärztlich-geriatrisches Basisassessment (03240) " +
                    "max. 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricAssessmentOncePerDay(RuleContext ctx, Patient p, Date tag) {
        // Counts 03240 on the given day within the billing quarter; two on one day fire.
        return p.getLeistungCountFromDate(Hzv.BUNDESWEIT_TK.gnr("03240"), ctx.billingQuartal, tag) > 1;
    }

    @Rule(
            gnr = "33042",
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Abdominelle Sonographie (33042) höchstens 2 Mal im " +
                    "Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean abdominalSonographyMaxTwicePerCase(RuleContext ctx, Patient p) {
        // A count above 2 in the billing quarter means the third 33042 is flagged.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("33042"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("33042"), ctx.billingQuartal) > 2;
    }


    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Hausbesuch (01410) max. 1 Mal am Tag abrechenbar", //
            gnr = "01410", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHausbesuchMaxOnePerDay(RuleContext context, Patient patient, Date date) {
        // Two 01410 entries on the same day give 2 and trigger removal.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_TK.gnr("01410"), context.billingQuartal, date) > 1;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Mitbesuch (1413) 1 Mal am Behandlungstag abrechenbar", //
            gnr = "1413", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkMitbesuchOncePerDay(RuleContext context, Patient patient, Date date) {
        // Two 1413 entries on the same day give 2 and trigger removal.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_TK.gnr("1413"), context.billingQuartal, date) > 1;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Mitbesuch (1413) am Behandlungstag nicht neben 01410|1417 abrechenbar", //
            gnr = "1413", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkMitbesuchNotWithHausbesuch(RuleContext context, Patient patient, Date date) {
        // 1413 and either 01410 or 1417 on the same day trigger removal of the 1413.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1413"), context.billingQuartal, date)
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01410|1417"), context.billingQuartal, date);
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Modul „Shared-Decision-Making“-Einsatz eines digitalen Moduls (00038) 1 Mal im Behandlungsfall abrechenbar", //
            gnr = "00038", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkDigitalModulOncePerCase(RuleContext context, Patient patient) {
        // A second 00038 in the billing quarter gives 2 and triggers removal.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00038"), context.billingQuartal) > 1;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Modul „Shared-Decision-Making“-Einsatz eines digitalen Moduls (00038) höchstens 2 Mal im Kalenderjahr abrechenbar", //
            gnr = "00038", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean checkDigitalModulMaxTwoPerYear(RuleContext context, Patient patient, Date date) {
        // Uses getLeistungBeginntMitCount over the getBisJahresanfang range; a count above 2,
        // meaning a third entry this year with one in the current quarter, fires.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00038"), context.billingQuartal)
                && patient.getLeistungBeginntMitCount(
                Hzv.BUNDESWEIT_TK.gnr("00038"), Quartal.getBisJahresanfang(context.billingQuartal)) > 2;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Modul „Shared-Decision-Making“-Einsatz eines digitalen Moduls (00038) ist nur durch den Betreuarzt abrechenbar", //
            gnr = "00038", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkDigitalModulByTreatingDoctor(RuleContext context, Patient patient) {
        // Written with == false; this reads the same as a negation and stops when 00038 is
        // missing.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00038"), context.billingQuartal) == false) {
            return false;
        }
        // Stops when the quarter has no 0004 or 0005, so both getLeistung calls below find an
        // entry.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal) == false) {
            return false;
        }
        // Reads the LANR on the 00038 entry that getLeistung returns for argument 1L.
        final String leistungLanr = patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("00038"), 1L, context.billingQuartal).getLanr();
        // Reads the LANR on the 0004|0005 entry fetched the same way.
        final String betreuarztLanr = patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr();
        // Returns true when the two LANR strings are equal.
        return leistungLanr.equals(betreuarztLanr);
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Besuch durch VERAH (1417) ist nur durch den Betreuarzt abrechenbar", //
            gnr = "1417", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkVerahByTreatingDoctor(RuleContext context, Patient patient) {
        // Flags 1417 when 0004 or 0005 is in the quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1417"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Besuch durch VERAH (1417) und " +
            "Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) " +
            "höchstens 10 Mal insgesamt im Behandlungsfall abrechenbar", //
            gnr = "1417", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkVerahMaxTenPerCase(RuleContext context, Patient patient) {
        // Counts 1417 and 1416 together with the BeginntMit variant; 7 of one and 4 of the other
        // give 11 > 10 and fire, provided a 1417 is present.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1417"), context.billingQuartal)
                && patient.getLeistungBeginntMitCount(Hzv.BUNDESWEIT_TK.gnr("1417|1416"), context.billingQuartal) > 10;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Besuch durch VERAH (1417) am Behandlungstag nicht neben 1416 abrechenbar", //
            gnr = "1417", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkVerahNotWithTelemedizinPerDay(RuleContext context, Patient patient, Date date) {
        // Both checks use the given date, so the two codes have to fall on the same day.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1417"), context.billingQuartal, date)
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1416"), context.billingQuartal, date);
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Besuch durch VERAH (1417) benötigt mind. einen Arzt-Patienten Kontakt", //
            gnr = "1417", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkVerahNeedsDoctorContact(RuleContext context, Patient patient) {
        // Any 0000 in the quarter clears the rule.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)) {
            return false;
        }
        // Without 0000, any 1417 in the quarter is flagged for removal.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1417"), context.billingQuartal);
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) " +
            "ist nur durch den Betreuarzt abrechenbar", //
            gnr = "1416", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkTelemedizinByTreatingDoctor(RuleContext context, Patient patient) {
        // Flags 1416 when 0004 or 0005 is in the quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1416"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) " +
            "benötigt mind. einen Arzt-Patienten-Kontakt", //
            gnr = "1416", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkTelemedizinNeedsDoctorContact(RuleContext context, Patient patient) {
        // Any 0000 in the quarter clears the rule.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)) {
            return false;
        }
        // Without 0000, any 1416 in the quarter is flagged for removal.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1416"), context.billingQuartal);
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Betreuung von Palliativpatienten (0001) 1 Mal im Behandlungsfall abrechenbar", //
            gnr = "0001", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPalliativeOncePerCase(RuleContext context, Patient patient) {
        // A second 0001 in the billing quarter gives 2 and triggers removal.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("0001"), context.billingQuartal) > 1;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Betreuung von Palliativpatienten (0001) nur durch den Betreuarzt abrechenbar", //
            gnr = "0001", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPalliativeByTreatingDoctor(RuleContext context, Patient patient) {
        // Flags 0001 when 0004 or 0005 is in the quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0001"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Betreuung von Palliativpatienten (0001) ohne entsprechende gesicherte Diagnose nicht abrechenbar", //
            gnr = "0001", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPalliativeDiagnosis(RuleContext context, Patient patient) {
        // Z51.5 with "G" in the billing quarter clears the rule.
        if (patient.hasDiagnose("Z51.5", "G", context.billingQuartal)) {
            return false;
        }
        // Without it, any 0001 in the quarter is flagged for review.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0001"), context.billingQuartal);
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Betreuung von Palliativpatienten (0001) " +
            "höchstens 4 Mal pro HzV-Patient abrechenbar", //
            gnr = "0001", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean checkPalliativeMaxFourPerPatient(RuleContext context, Patient patient) {
        // Counts 0001 over the getBisVorvorjahr range; five entries give 5 > 4 and fire while one
        // of them is in the billing quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0001"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("0001"),
                Quartal.getBisVorvorjahr(context.billingQuartal)) > 4;
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Zuschlag auf den Hausbesuch für einen Besuch von Palliativpatienten (1490) " +
            "möglich", //
            gnr = "1490", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.NACHTRAGEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean suggestPalliativeZuschlag(RuleContext context, Patient patient) {
        // Suggests adding 1490 when the quarter has 01410 and the diagnosis Z51.5 with "G"; the
        // action is NACHTRAGEN.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01410"), context.billingQuartal)
                && patient.hasDiagnose("Z51.5", "G", context.billingQuartal);
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Betreuung von Palliativpatienten (0001) benötigt im " +
            "Behandlungsfall einen Arzt-Patienten-Kontakt", //
            gnr = "0001", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPalliativeNeedsDoctorContact(RuleContext context, Patient patient) {
        // Any 0000 in the quarter clears the rule.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)) {
            return false;
        }
        // Without 0000, any 0001 in the quarter is flagged for review.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0001"), context.billingQuartal);
    }

    @Rule(name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Zuschlag auf den Hausbesuch für einen Besuch von Palliativpatienten (1490) " +
            "ist nur durch den Betreuarzt abrechenbar", //
            gnr = "1490", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPalliativeZuschlagByTreatingDoctor(RuleContext context, Patient patient) {
        // Flags 1490 when 0004 or 0005 is in the quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1490"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
    }

    @Rule(name = "Impfziffer {Impfung} ohne gesicherte Impfdiagnose {Diagnose}", //
            gnr = "89*", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkImpfungWithoutDiagnose(RuleContext context, Patient patient, Action action, String gnrCode) {
        // The rule applies only when gnrCode is in the billing quarter and no "G" diagnosis begins
        // with Z2 according to the BeginntMit form.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(gnrCode), context.billingQuartal) &&
                !patient.hasDiagnoseBeginntMit("Z2", "G", context.billingQuartal)) {
            // Picks the first diagnoseGnrs key whose value contains gnrCode as a substring, or
            // falls back to the placeholder text. HashMap order is unspecified, so if two values
            // contained the code, the key reported could differ between runs. The lookup depends
            // on checkPrerequisites having filled the map.
            var diagnosis = diagnoseGnrs.entrySet().stream()
                    .filter(entry -> entry.getValue().contains(gnrCode))
                    .map(Map.Entry::getKey)
                    .findFirst()
                    .orElse("(keine passende Diagnose)");
            // Builds the code, a space and its description. For 89131X, which has no description
            // key, the result is "89131X " with an empty tail.
            var impfung = gnrCode + " " + diagnosisLookup.getOrDefault(gnrCode, "");
            // The parameter names match the {Diagnose} and {Impfung} placeholders in this rule's
            // name.
            action.setParameter("Diagnose", diagnosis);
            action.setParameter("Impfung", impfung);
            // Returns true only after both parameters have been set on the action.
            return true;
        }
        // Returns false when gnrCode is not in the quarter or a Z2 diagnosis is present; no
        // parameters are set in that case.
        return false;
    }

    @Rule(name = "gesicherte Impfdiagnose {input} ohne Impfziffer", //
            gnr = "U11.9|Z23.0|Z23.1|Z23.5|Z23.6|Z23.7|Z23.8|Z24.0|Z24.1|Z24.2|Z24.3|Z24.4|Z24.5|Z24.6|Z25.1|Z25.8|Z27.1|Z27.3|Z27.4|Z27.8|Z29.8",
            hzv = Hzv.BUNDESWEIT_TK, action = ActionType.UEBERPRUEFEN, apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement(Quartale.AQ)
    public static String suggestMissingImpfziffer(RuleContext context, Patient patient, String input) {
        // Z23.7 and Z24.5 appear in this rule's gnr list but have no key in diagnoseGnrs, so
        // getOrDefault returns the empty default for them and the next check returns null.
        String gnrCode = diagnoseGnrs.getOrDefault(input, "");
        // A null return means nothing is reported.
        if (gnrCode.isEmpty()) {
            return null;
        }
        // Needs a Schein in the billing quarter, a "G" diagnosis matching input under the
        // BeginntMit form, and none of the mapped codes in the quarter.
        if (patient.hasScheinInQuartal(context.billingQuartal) &&
                patient.hasDiagnoseBeginntMit(input, "G", context.billingQuartal) &&
            !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(gnrCode), context.billingQuartal)) {
            // Returns the mapped codes with slashes: for Z23.5 the value "|89124A|89124B|89124R|"
            // becomes "/89124A/89124B/89124R/".
            return gnrCode.replace("|", "/");
        }
        return null;
    }

    @Rule(name = "HzV TK Stuhlprobe (01737) 1x im Kalenderjahr möglich", //
            gnr = "01737", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean suggestStuhlprobeAge50To54(RuleContext context, Patient patient, Date date) {
        // Suggests 01737 on a 0000 day for ages 50 to 54 (> 49 and < 55), when 0004|0005 is absent
        // from the whole quarter and no 01737 lies in the getBisJahresanfang range.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal, date)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01737"), Quartal.getBisJahresanfang(context.billingQuartal))
                && patient.getAlterAnTag(date) > 49 && patient.getAlterAnTag(date) < 55;
    }

    @Rule(name = "HzV TK Stuhlprobe (01737) erst ab dem 51. LJ abrechenbar", //
            gnr = "01737", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean checkStuhlprobeBefore51(RuleContext context, Patient patient, Date date) {
        // Daily check: ages 49 and below are flagged.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01737"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) < 50;
    }

    @Rule(name = "HzV TK Stuhlprobe (01737) bis 55. LJ nur 1 Mal im Kalenderjahr abrechenbar", //
            gnr = "01737", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean checkStuhlprobeOncePerYearUntil55(RuleContext context, Patient patient, Date date) {
        // For ages 50 to 54, a count above 1 in the getBisJahresanfang range fires: one earlier
        // this year plus this one gives 2.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01737"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) > 49 && patient.getAlterAnTag(date) < 55
                && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01737"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
    }

    @Rule(name = "HzV TK Stuhlprobe (01737) ab 56. LJ nur 1 Mal in 2 Kalenderjahren abrechenbar", //
            gnr = "01737", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean checkStuhlprobeOncePerTwoYearsFrom56(RuleContext context, Patient patient, Date date) {
        // For ages 56 and above (> 55), a count above 1 over the getBisVorjahr range fires.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01737"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) > 55
                && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01737"), Quartal.getBisVorjahr(context.billingQuartal)) > 1;
    }

    @Rule(name = "HzV TK Stuhlprobe (01737) am Behandlungstag nicht neben 01732 abrechenbar", //
            gnr = "01737", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkStuhlprobeNotWith01732(RuleContext context, Patient patient, Date date) {
        // 01737 and 01732 on the same day trigger removal of the 01737.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01737"), context.billingQuartal, date)
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"), context.billingQuartal, date);
    }

    @Rule(name = "HzV TK Stuhlprobe (01737) ab 56. LJ bis zu 1 Mal in 2 Kalenderjahren möglich", //
            gnr = "01737", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.POTENTIAL, daily = true)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean suggestStuhlprobeFrom56(RuleContext context, Patient patient, Date date) {
        // Suggests 01737 for ages 55 and above (> 54) on a 0000 day, without 0004|0005 in the
        // quarter and without 01737 in the getBisVorjahr range.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal, date)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01737"), Quartal.getBisVorjahr(context.billingQuartal))
                && patient.getAlterAnTag(date) > 54;
    }

    @Rule(name = "HzV TK Früherkennung Diabetesleber (00028) ist nur durch den Betreuarzt abrechenbar", //
            gnr = "00028", hzv = Hzv.BUNDESWEIT_TK, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkDiabetesleberByTreatingDoctor(RuleContext context, Patient patient) {
        // Flags 00028 when 0004 or 0005 is in the quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00028"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
    }


    //
    //
    // HzvTK
    //
    //
    @Rule(
            name = "HzV TK Früherkennung Diabetesleber (00028) und Nachsorge (00029) im Behandlungsfall nicht nebeneinander abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "00028",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean checkEarlyDetectionWithFollowUp(RuleContext context, Patient patient) {
        // Same-quarter presence of 00028 and 00029 triggers a review.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00028"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00029"), context.billingQuartal);
    }

    @Rule(
            name = "HzV TK Früherkennung Diabetesleber (00028) nur 1 Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00028",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {Quartale.BIS_JAHRESANFANG})
    public static boolean earlyDetectionOncePerYear(RuleContext context, Patient patient) {
        // Two 00028 entries in the getBisJahresanfang range, one of them now, fire.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00028"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00028"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
    }

    @Rule(
            name = "HzV TK Früherkennung Diabetesleber (00028) nur mit gesicherter Diabetesdiagnose abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "00028",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {Quartale.BIS_JAHRESANFANG})
    public static boolean earlyDetectionNeedsDiabetesDiagnosis(RuleContext context, Patient patient) {
        // The patterns end in a dot, "E10." to "E14.", and are matched with the BeginntMit form
        // and "G" in the billing quarter only, although the requirement declares BIS_JAHRESANFANG.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00028"), context.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("E10.|E11.|E12.|E13.|E14.", "G", context.billingQuartal);
    }

    @Rule(
            name = "HzV TK Früherkennung Diabetesleber (00028) mit Diagnose K77.8 nicht abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00028",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean earlyDetectionExcludedByK778(RuleContext context, Patient patient) {
        // Passes BUNDESWEIT_TK.gnr("K77.8") and true to a hasDiagnose overload, over the billing
        // quarter and the three before it.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00028"), context.billingQuartal)
                && patient.hasDiagnose(Hzv.BUNDESWEIT_TK.gnr("K77.8"), true, Arrays.asList(
                context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3));
    }

    @Rule(
            name = "HzV TK Nachsorge Diabetesleber (00029) ist nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00029",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean followUpOnlyByTreatingDoctor2(RuleContext context, Patient patient) {
        // Flags 00029 when 0004 or 0005 is in the quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00029"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
    }

    @Rule(
            name = "HzV TK Nachsorge Diabetesleber (00029) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00029",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean followUpOncePerCase2(RuleContext context, Patient patient) {
        // A second 00029 in the billing quarter gives 2 and triggers removal.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00029"), context.billingQuartal) > 1;
    }

    @Rule(
            name = "HzV TK Nachsorge Diabetesleber (00029) bis zu 2 Mal innerhalb eines Jahres nach Vorsorge Diabetesleber (00028) möglich",
            action = ActionType.POTENTIAL,
            gnr = "00029",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean followUpPossibleWithinYear(RuleContext context, Patient patient) {
        // The last condition counts only the three previous quarters: one earlier 00029 gives 1 <
        // 2 and still allows the suggestion, two do not.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal) // ist eingeschrieben
                && !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal) // nur Betreuarzt
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00028"), Arrays.asList(
                context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) // Vorsorge in den letzten 3 Quartalen abgerechnet
                && !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00028"), context.billingQuartal) // Vorsorge nicht in diesem Quartal
                && !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00029"), context.billingQuartal) // Nachsorge nicht in diesem Quartal
                && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00029"), Arrays.asList(
                context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) < 2;
    }

    @Rule(
            name = "HzV TK Nachsorge Diabetesleber (00029) max. 2 Mal innerhalb eines Jahres nach Vorsorge Diabetesleber (00028) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00029",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean followUpMaxTwoPerYear(RuleContext context, Patient patient) {
        // Counts the three previous quarters only: two earlier 00029 give 2 > 1 and, with one now,
        // trigger removal.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00029"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00029"), Arrays.asList(
                context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) > 1;
    }

    @Rule(
            name = "HzV TK Nachsorge Diabetesleber (00029) nur mit gesicherter Diabetesdiagnose abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "00029",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean followUpNeedsDiabetesDiagnosis(RuleContext context, Patient patient) {
        // Uses the hasDiagnose overload with true and the billing quarter. Any listed code,
        // including K77.8, clears the rule; otherwise 00029 is flagged for review.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00029"), context.billingQuartal)
                && !patient.hasDiagnose("E10.6|E11.6|E12.6|E13.6|E14.6|E15.6|E16.6|E10.7|E11.7|E12.7|E13.7|E14.7|E15.7|E16.7|K77.8",
                true, context.billingQuartal);
    }

    @Rule(
            name = "HzV TK Gesundheitsuntersuchung ohne Hautkrebsscreening (01732B) erst ab dem 19. LJ abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01732B",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean healthCheckupWithoutSkinScreeningMinAge(RuleContext context, Patient patient, Date date) {
        // Daily check: ages 17 and below (< 18) are flagged for 01732B.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732B"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) < 18;
    }

    @Rule(
            name = "HzV TK Gesundheitsuntersuchung ohne Hautkrebsscreening (01732B) nur bis 35. LJ " +
                    "abrechenbar - evtl. in 01732 umwandeln",
            action = ActionType.ENTFERNEN,
            gnr = "01732B",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean healthCheckupWithoutSkinScreeningMaxAge(RuleContext context, Patient patient, Date date) {
        // Daily check: ages 35 and above (> 34) are flagged for 01732B.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732B"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) > 34;
    }

    @Rule(
            name = "HzV TK Basismodul Ambulante geriatrische Betreuung (3250) wird nur dem Betreuarzt vergütet",
            action = ActionType.ENTFERNEN,
            gnr = "3250",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean geriatricCareOnlyByTreatingDoctor(RuleContext context, Patient patient) {
        // Flags 3250 when 0004 or 0005 is in the quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3250"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal);
    }

    @Rule(
            name = "HzV TK Basismodul Ambulante geriatrische Betreuung (3250) ohne entsprechende GOP nicht abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "3250",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ,
            Quartale.VVVVVQ, Quartale.VVVVVVQ, Quartale.VVVVVVVQ, Quartale.VVVVVVVVQ})
    public static boolean geriatricCareWithoutMatchingGop(RuleContext context, Patient patient) {
        // Fires when 3250 is in the billing quarter with none of the visit codes 1416, 1417, 01410
        // or 1413 in the billing quarter or quartalMinus1, and no 03240 in any of the nine
        // quarters from the billing quarter back to quartalMinus8.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3250"), context.billingQuartal)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1416|1417|01410|1413"),
                Arrays.asList(context.billingQuartal, context.quartalMinus1))
                && !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("03240"),
                Arrays.asList(context.billingQuartal, context.quartalMinus1,
                        context.quartalMinus2, context.quartalMinus3, context.quartalMinus4,
                        context.quartalMinus5, context.quartalMinus6, context.quartalMinus7,
                        context.quartalMinus8));
    }

    @Rule(
            name = "HzV TK Basismodul Ambulante geriatrische Betreuung (3250) nur 1 Mal alle 2 Versichertenteilnahmejahre abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "3250",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ,
            Quartale.VVVVVQ, Quartale.VVVVVVQ, Quartale.VVVVVVVQ, Quartale.VVVVVVVVQ})
    public static boolean geriatricCareOncePerTwoYears(RuleContext context, Patient patient) {
        // Counts 3250 across the same nine quarters; a second entry in that window gives 2 and
        // triggers removal.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3250"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("3250"), Arrays.asList(
                context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3,
                context.quartalMinus4, context.quartalMinus5, context.quartalMinus6, context.quartalMinus7,
                context.quartalMinus8)) > 1;
    }

    @Rule(
            name = "HzV TK Basismodul Ambulante geriatrische Betreuung (3250) 1 Mal alle 2 Versichertenteilnahmejahre möglich",
            action = ActionType.POTENTIAL,
            gnr = "3250",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ,
            Quartale.VVVVVQ, Quartale.VVVVVVQ, Quartale.VVVVVVVQ, Quartale.VVVVVVVVQ})
    public static boolean geriatricCarePossibleOncePerTwoYears(RuleContext context, Patient patient, Date date) {
        // Every condition must hold: 0000 on the day, no 0004|0005 in the quarter, no 3250 and at
        // least one 03240 in the nine-quarter window, a visit code in the current or previous
        // quarter, age above 69 on the day, and a listed diagnosis in the billing quarter via the
        // hasDiagnose overload with true.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal, date)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3250"),
                Arrays.asList(context.billingQuartal, context.quartalMinus1,
                        context.quartalMinus2, context.quartalMinus3,
                        context.quartalMinus4, context.quartalMinus5,
                        context.quartalMinus6, context.quartalMinus7,
                        context.quartalMinus8))
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("03240"),
                Arrays.asList(context.billingQuartal, context.quartalMinus1,
                        context.quartalMinus2, context.quartalMinus3,
                        context.quartalMinus4, context.quartalMinus5,
                        context.quartalMinus6, context.quartalMinus7,
                        context.quartalMinus8))
                && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1416|1417|01410|1413"),
                Arrays.asList(context.billingQuartal, context.quartalMinus1))
                && patient.getAlterAnTag(date) > 69
                && patient.hasDiagnose("A88.1|F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|" +
                        "F02.2|F02.3|F02.4|F02.8|F03|F04|F05.0|F05.1|F05.8|F05.9|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|" +
                        "F06.7|F06.8|F06.9|F07.0|F07.1|F07.2|F07.8|F07.9|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|" +
                        "F10.9|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F20.9|F21|F22.0|F22.8|F22.9|F24|F25.0|F25.1|" +
                        "F25.2|F25.8|F25.9|G20.10|G20.11|G20.20|G20.21|G20.90|G20.91|G21.1|G21.2|G21.3|G21.4|G21.8|G21.9|" +
                        "G22|G23.2|G30.0|G30.1|G30.8|G30.9|G35.10|G35.11|G35.20|G35.21|G35.30|G35.31|G35.9|H81.0|H81.1|" +
                        "H81.2|H81.3|H81.4|H81.8|H81.9|H82|I25.20|I25.21|I25.22|I25.29|I25.5|I25.8|I25.9|I69.0|I69.1|" +
                        "I69.2|I69.3|I69.4|I69.8|R26.0|R26.1|R26.2|R26.3|R26.8|R29.6|R29.8|R42|R52.1|R52.2|R52.9|Z74.0|" +
                        "Z74.1|Z74.2|Z74.3|Z74.8|Z74.9", true, context.billingQuartal);
    }

    @Rule(
            name = "HzV TK Basismodul Ambulante geriatrische Betreuung (3250) erst ab dem 70. LJ abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "3250",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean geriatricCareFromAge70(RuleContext context, Patient patient, Date date) {
        // Daily check: ages 69 and below (< 70) are flagged for 3250.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3250"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) < 70;
    }

    @Rule(
            name = "HzV TK Basismodul Ambulante geriatrische Betreuung (3250) nur mit entsprechenden Diagnosen abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "3250",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean geriatricCareRequiresDiagnoses(RuleContext context, Patient patient) {
        // Looks for the same diagnosis list as the suggestion above, but across the billing
        // quarter and the three before it; with none found, 3250 is flagged for review.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3250"), context.billingQuartal)
                && !patient.hasDiagnose("A88.1|F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|" +
                "F02.2|F02.3|F02.4|F02.8|F03|F04|F05.0|F05.1|F05.8|F05.9|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|" +
                "F06.7|F06.8|F06.9|F07.0|F07.1|F07.2|F07.8|F07.9|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|" +
                "F10.9|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F20.9|F21|F22.0|F22.8|F22.9|F24|F25.0|F25.1|" +
                "F25.2|F25.8|F25.9|G20.10|G20.11|G20.20|G20.21|G20.90|G20.91|G21.1|G21.2|G21.3|G21.4|G21.8|G21.9|" +
                "G22|G23.2|G30.0|G30.1|G30.8|G30.9|G35.10|G35.11|G35.20|G35.21|G35.30|G35.31|G35.9|H81.0|H81.1|" +
                "H81.2|H81.3|H81.4|H81.8|H81.9|H82|I25.20|I25.21|I25.22|I25.29|I25.5|I25.8|I25.9|I69.0|I69.1|" +
                "I69.2|I69.3|I69.4|I69.8|R26.0|R26.1|R26.2|R26.3|R26.8|R29.6|R29.8|R42|R52.1|R52.2|R52.9|Z74.0|" +
                "Z74.1|Z74.2|Z74.3|Z74.8|Z74.9", true, Arrays.asList(context.billingQuartal, context.quartalMinus1,
                context.quartalMinus2, context.quartalMinus3));
    }

    @Rule(
            name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich",
            action = ActionType.POTENTIAL,
            gnr = "01480")
    @RuleRequirement(value = Quartale.BIS_VORJAHR)
    public static boolean organDonationCounselingEveryTwoYears(RuleContext context, Patient patient, Action action) {
        // Continues only for patients the context does not report as HzV patients in the billing
        // quarter; this rule carries no hzv attribute.
        if (context.isHzvPatientInBillingQuartal(patient)) {
            return false;
        }

        // Still requires a BUNDESWEIT_TK 0000 entry in the billing quarter.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)) {
            return false;
        }
        // setAPK runs before the final test, so the action carries an APK built from the 0000
        // entry even when the method then returns false.
        action.setAPK(new APK(patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), 1L, context.billingQuartal)));

        // Passes the raw code "01480" without BUNDESWEIT_TK.gnr and checks the getBisVorjahr
        // range. Age is measured on new Date(), the moment the rule runs, not on a service date;
        // above 13 means 14 or older.
        return !patient.hasLeistung("01480", Quartal.getBisVorjahr(context.billingQuartal))
                && patient.getAlterAnTag(new Date()) > 13;
    }

    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Hausärztlich-geriatrisches Basisassessment (03240) eventuell ansetzbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "03240",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean geriatricAssessmentRequiresReview(RuleContext context, Patient patient, Action action) {
        // einschreibung
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)) {
            // Returns false when the quarter has no 0000, so the getLeistung call below always
            // finds an entry.
            return false;
        }

        // nur Betreuarzt
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)) {
            // Returns false when 0004 or 0005 is in the quarter.
            return false;
        }
        // The APK built from the 0000 entry supplies the LANR that filters the 03240 lookup below.
        action.setAPK(new APK(patient.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), 1L, context.billingQuartal)));
        // This LANR is captured once and used inside the lambda that filters the 03240 entries.
        String lanr = action.getAPK().getLanr();

        // nicht, wenn derselbe Arzt sie im letzten Jahr schon abgerechnet hat
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("03240"),
                Arrays.asList(context.billingQuartal, context.quartalMinus1,
                        context.quartalMinus2, context.quartalMinus3), leistung -> leistung.getLanr().equals(lanr))) {
            // Returns false when the same LANR billed 03240 in the billing quarter or one of the
            // three before it.
            return false;
        }

        // Needs a listed diagnosis in the billing quarter and an age above 59 on the current date.
        // The pattern is split across concatenated pieces, some in mid-code ("G20." + "9" gives
        // G20.9 and "M80." + "8" gives M80.8), so edit neighbouring pieces together.
        return patient.hasDiagnose("E41|F00|F01|F02|F03|F04|F05|F06|F07|F08|F09|F29|F32|F33|" +
                "F41|F45.41|F69|F79.9|G20.1|G20.2|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20." +
                "9|G30|G31|G32|G54.6|G81.0|G81.1|H81|H82|I6|M62.50|M80.0|M80.2|M80.3|M80.5|M80." +
                "8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R52.2|R53|R54|R63.4|R64|R68.8|" +
                "U50|U51|Z74|Z99.3", true, context.billingQuartal) && patient.getAlterAnTag(new Date()) > 59;
    }


    @Rule(
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Hausärztlich-geriatrisches Basisassessment (03240) ohne geriatrische Diagnose nicht abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "03240",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricAssessmentRequiresDiagnosis(RuleContext context, Patient patient) {
        // hat Geriatrische Diagnose?
        if (patient.hasDiagnose("E41|F00|F01|F02|F03|F04|F05|F06|F07|F08|F09|F29|F32|F33|" +
                "F41|F45.41|F69|F79.9|G20.1|G20.2|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20." +
                "9|G30|G31|G32|G54.6|G81.0|G81.1|H81|H82|I6|M62.50|M80.0|M80.2|M80.3|M80.5|M80." +
                "8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R52.2|R53|R54|R63.4|R64|R68.8|" +
                "U50|U51|Z74|Z99.3", "G", context.billingQuartal)) {
            // The same split diagnosis list, here with the qualifier "G" instead of true; a match
            // clears the rule.
            return false;
        }

        // Without such a diagnosis, any 03240 in the quarter is flagged for review.
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("03240"), context.billingQuartal);
    }

}
