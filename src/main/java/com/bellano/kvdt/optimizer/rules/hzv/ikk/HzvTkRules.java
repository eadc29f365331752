package com.bellano.kvdt.optimizer.rules.hzv.ikk;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import java.util.HashMap;
import java.util.Map;

@Rules(RuleCategory.HZV)
public class HzvTkRules {

    // Vaccination diagnosis (ICD) to the matching GNRs, each list delimited by '|'
    private static final Map<String, String> diagnosisGnrMap = new HashMap<>();
    /**
     * GNR to its German description. Every GNR listed in diagnosisGnrMap has an entry here, so a
     * new code added there needs a description added here too. The descriptions show the suffixes:
     * A is for first or incomplete doses, B is for the last dose or a completed series, and R is
     * for a booster. Codes without a suffix, such as 89111, have no such split.
     */
    private static final Map<String, String> gnrCache = new HashMap<>();
    /**
     * Pipe-delimited IK numbers, read only by hasIk in isApplicableToPatient. Unlike the GNR
     * lists, these strings have no leading or trailing '|'. Each entry has nine digits.
     */
    private static final String ikNumbersFirst = "100177504|100189405|100577508|100589409|100977502|100989403|101300130|101302655|101377508|101389409|101575519|101576598|101576623|101577500|101578603|101589310|101589401|101777502|101789403|103077509|103089400|103477503|103489404|104077501|104089402|105077504|105089405|105177505|105189406|106277508|106289409|106377509|106389400|106477500|106489401|106577501|106589402|106777503|106789404|107277500|107289401|107377501|107389402|107877506|107889407|108077500|108089401|108377013|108377503|108389404|109377505|109389406|109577006|109577507|109589408|109777509|109789400";
    /**
     * A second pipe-delimited IK list with the same format and the same use as ikNumbersFirst. It
     * counts equally, because a match in either list meets the IK condition.
     */
    private static final String ikNumbersSecond = "100175502|100575506|100975500|101375506|101520363|101520900|101575508|101775500|102171012|102171023|102171432|102171864|103075507|103475501|104075509|104621748|104625695|105075502|105175503|106275506|106375507|106475508|106575509|106775501|107275508|107375509|107875504|108075508|108375501|108429333|108429344|108429355|108429366|108432429|108433135|108433146|108433157|108433168|108433179|108433692|108434329|108434363|108537276|108734300|108734333|109023665|109375503|109530885|109530896|109530998|109575505|109720750|109775507";

    /**
     * Despite the name, this string is passed to hasIk like the two IK lists, so its nine-digit
     * numbers count as IK numbers when a patient's IK is matched.
     */
    private static final String chronicDiagnosisCodes = "100171007|100571001|100971005|101371001|101570104|101571003|101771005|103071002|103471006|104071004|105071007|105171008|106271001|106371002|106471003|106571004|106771006|107271003|107371004|107871009|108071003|108371006|109371008|109571000|109771002";
    /**
     * Handled the same way as chronicDiagnosisCodes: passed to hasIk and treated as one more set
     * of accepted IK numbers.
     */
    private static final String chronicDiagnosisCodesExtended = "100186801|100586805|100986809|101386805|101586807|101786809|102400510|102800499|103086806|103170002|103486800|104086808|105086801|105186802|106286805|106386806|106486807|106586808|106786800|107286807|107386808|107886803|108086807|108386800|109386802|109586804|109786806";

    /**
     * Both maps are filled here, before the region check, so they are populated on every call,
     * even when the result is false.
     */
    @RulePrerequisite
    public static boolean isSaxonyPrerequisiteMet(RuleContext context) {
        // The map is emptied and rebuilt on every call, so it always holds exactly these thirteen
        // diagnoses. gnrCache is not cleared, but its puts below write the same keys and values
        // each time, so its contents also stay the same across calls.
        diagnosisGnrMap.clear();
        // Each GNR list starts and ends with '|', so every code, the first and last included, sits
        // between two delimiters. A containment search for "|" + code + "|" then matches whole
        // codes only.
        diagnosisGnrMap.put("Z23.5", "|89124A|89124B|89124R|");
        diagnosisGnrMap.put("Z23.6", "|89100A|89100B|89100R|89101A|89101B|89101R|");
        diagnosisGnrMap.put("Z23.8", "|89103A|89103B|89104A|89104B|89114|89115A|89115B|89115R|89118A|89118B|89119|89120|89120R|");
        diagnosisGnrMap.put("Z24.0", "|89121A|89121B|89121R|89122A|89122B|89122R|");
        diagnosisGnrMap.put("Z24.1", "|89102A|89102B|89102R|");
        // This list shows why the enclosing delimiters matter: "89113" and "89113A" are both
        // present. A search for "|89113|" finds only the first, while a plain search for "89113"
        // would also hit "89113A" and "89113B".
        diagnosisGnrMap.put("Z24.4", "|89113|89113A|89113B|");
        diagnosisGnrMap.put("Z24.6", "|89105A|89105B|89105R|89106A|89106B|89107A|89107B|89107R|89108A|89108B|89108R|89202A|89202B|");
        diagnosisGnrMap.put("Z25.1", "|89111|89112|");
        diagnosisGnrMap.put("Z25.8", "|89110A|89110B|89125A|89125B|89126A|89126B|89127A|89127B|89128A|89128B|89129A|89129B|");
        diagnosisGnrMap.put("Z27.1", "|89300A|89300B|89303|89303R|");
        diagnosisGnrMap.put("Z27.3", "|89400|89400R|");
        diagnosisGnrMap.put("Z27.4", "|89301A|89301B|");
        diagnosisGnrMap.put("Z27.8", "|89201A|89201B|89201R|89302|89302R|89401A|89401B|89500A|89500B|89600A|89600B|");

        // GNR descriptions
        gnrCache.put("89100A", "Impfung mit einer Impfkomponente - Diphterie" + "(erste Dosen eines Impfzyklus bzw. unvollständige Impfung, bis 17" + "Jahre)");
        gnrCache.put("89100B", "Impfung mit einer Impfkomponente - Diphterie (letzte Dosis eines Impfzyklus oder abgeschlossene Impfung, bis 17" + "Jahre)");
        gnrCache.put("89100R", "Impfung mit einer Impfkomponente - Diphterie (Auffrischungsimpfung, bis 17" + "Jahre)");
        gnrCache.put("89101A", "Impfung mit einer Impfkomponente - Diphterie" + "(erste Dosen eines Impfzyklus bzw. unvollständige Impfung, " + "Indikationsimpfung)");
        gnrCache.put("89101B", "Impfung mit einer Impfkomponente - Diphterie (letzte Dosis eines Impfzyklus oder abgeschlossene Impfung, Indikationsimpfung)");
        gnrCache.put("89101R", "Impfung mit einer Impfkomponente - Diphterie (Auffrischungsimpfung, Indikationsimpfung)");
        gnrCache.put("89102A", "Impfung mit einer Impfkomponente - FSME" + " (erste Dosen eines Impfzyklus bzw. unvollständige Impfserie)");
        gnrCache.put("89102B", "Impfung mit einer Impfkomponente - FSME (letzte Dosis eines Impfzyklus oder abgeschlossene Impfung)");
        gnrCache.put("89102R", "Impfung mit einer Impfkomponente - FSME (Auffrischungsimpfung)");
        gnrCache.put("89103A", "Impfung mit einer Impfkomponente - Haemophilus influenzae Typ b" + " (erste Dosen eines Impfzyklus bzw. unvollständige Impfserie," + " Säuglinge und Kleinkinder)");
        gnrCache.put("89103B", "Impfung mit einer Impfkomponente - Haemophilus influenzae Typ b (letzte Dosis eines Impfzyklus oder abgeschlossene Impfung, Säuglinge und Kleinkinder)");
        gnrCache.put("89104A",
                "Impfung mit einer Impfkomponente - Haemophilus influenzae Typ b (erste Dosen eines Impfzyklus bzw. unvollständige Impfserie," + " Indikationsimpfung)");
        gnrCache.put("89104B", "Impfung mit einer Impfkomponente - Haemophilus influenzae Typ b (letzte Dosis eines Impfzyklus oder abgeschlossene Impfung, Indikationsimpfung)");
        gnrCache.put("89105A",
                "Impfung mit einer Impfkomponente - Hepatitis A (erste Dosen eines Impfzyklus bzw. unvollständige Impfserie, " + "Indikationsimpfung)");
        gnrCache.put("89105B", "Impfung mit einer Impfkomponente - Hepatitis A (letzte Dosis eines Impfzyklus oder abgeschlossene Impfung," + " Indikationsimpfung)");
        gnrCache.put("89105R", "Impfung mit einer Impfkomponente - Hepatitis A (Auffrischungsimpfung, Indikationsimpfung)");
        gnrCache.put("89106A", "Impfung mit einer Impfkomponente - Hepatitis B (erste Dosen eines Impfzyklus bzw. unvollständige Impfserie, bis 17 " + "Jahre)");
        gnrCache.put("89106B", "Impfung mit einer Impfkomponente - Hepatitis B (letzte Dosis eines Impfzyklus oder abgeschlossene Impfung," + " bis 17 Jahre)");
        gnrCache.put("89107A",
                "Impfung mit einer Impfkomponente - Hepatitis B (erste Dosen eines Impfzyklus bzw. unvollständige Impfserie, " + "Indikationsimpfung)");
        gnrCache.put("89107B", "Impfung mit einer Impfkomponente - Hepatitis B (letzte Dosis eines Impfzyklus oder abgeschlossene Impfung," + " Indikationsimpfung)");
        gnrCache.put("89107R", "Impfung mit einer Impfkomponente - Hepatitis B (Auffrischungsimpfung, Indikationsimpfung)");
        gnrCache.put("89108A",
                "Impfung mit einer Impfkomponente - Hepatitis B (erste Dosen eines Impfzyklus bzw. unvollständige Impfserie," + " Dialysepatienten)");
        gnrCache.put("89108B", "Impfung mit einer Impfkomponente - Hepatitis B (letzte Dosis eines Impfzyklus oder abgeschlossene Impfung," + " Dialysepatienten)");
        gnrCache.put("89108R", "Impfung mit einer Impfkomponente - Hepatitis B (Auffrischungsimpfung, Dialysepatienten)");
        gnrCache.put("89110A", "Impfung mit einer Impfkomponente - Humane Papillomviren ( HPV)," + " erste Dosen eines Impfzyklus oder unvollständige Impfserie");
        gnrCache.put("89110B", "Impfung mit einer Impfkomponente - Humane Papillomviren ( HPV)," + " letzte Dosis eines Impfzyklus oder abgeschlossene Impfung");
        gnrCache.put("89111", "Impfung mit einer Impfkomponente - Influenza, ab 60 Jahre");
        gnrCache.put("89112", "Impfung mit einer Impfkomponente - Influenza, Indikationsimpfung");
        gnrCache.put("89113", "Impfung mit einer Impfkomponente - Masern");
        gnrCache.put("89113A", "Impfung mit einer Impfkomponente - Masern, erste Dosen eines Impfzyklus bzw. unvollständige Impfserie," + " Kinder ab 11 Monaten");
        gnrCache.put("89113B", "Impfung mit einer Impfkomponente - Masern, letzte Dosis eines Impfzyklus oder abgeschlossene Impfserie," + " Kinder ab 11 Monaten");
        gnrCache.put("89114", "Impfung mit einer Impfkomponente - Meningokokken");
        gnrCache.put("89115A", "Impfung mit einer Impfkomponente - Meningokokken, erste Dosen eines Impfzyklus bzw. unvollständige Impfserie," + " Indikationsimpfung");
        gnrCache.put("89115B", "Impfung mit einer Impfkomponente - Meningokokken, letzte Dosis eines Impfzyklus oder abgeschlossene Impfserie," + " Indikationsimpfung");
        gnrCache.put("89115R", "Impfung mit einer Impfkomponente - Meningokokken, Auffrischungsimpfung, Indikationsimpfung");
        gnrCache.put("89118A", "Impfung mit einer Impfkomponente - Pneumokokken Kinder, erste Dosen eines Impfzyklus bzw. unvollständige Impfserie");
        gnrCache.put("89118B", "Impfung mit einer Impfkomponente - Pneumokokken Kinder, letzte Dosis eines Impfzyklus oder abgeschlossene" + " Impfserie");
        gnrCache.put("89119", "Impfung mit einer Impfkomponente - Pneumokokken Indikations-/Standardimpfung, ab 60 Jahre");
        gnrCache.put("89120", "Impfung mit einer Impfkomponente - Pneumokokken" + " , erste Dosen eines Impfzyklus bzw. unvollständige Impfserie," + " Indikationsimpfung");
        gnrCache.put("89120R", "Impfung mit einer Impfkomponente - Pneumokokken , Auffrischungsimpfung," + " Indikationsimpfung");
        gnrCache.put("89121A", "Impfung mit einer Impfkomponente - Poliomyelitis, erste Dosen eines Impfzyklus bzw. unvollständige Impfserie," + " bis 17 Jahre");
        gnrCache.put("89121B", "Impfung mit einer Impfkomponente - Poliomyelitis, letzte Dosis eines Impfzyklus oder abgeschlossene Impfserie," + " bis 17Jahre");
        gnrCache.put("89121R", "Impfung mit einer Impfkomponente - Poliomyelitis, Auffrischungsimpfung, bis 17 Jahre");
        gnrCache.put("89122A",
                "Impfung mit einer Impfkomponente - Poliomyelitis, erste Dosen eines Impfzyklus bzw. unvollständige Impfserie," + " Indikationsimpfung");
        gnrCache.put("89122B", "Impfung mit einer Impfkomponente - Poliomyelitis, letzte Dosis eines Impfzyklus oder abgeschlossene Impfserie," +
                " Indikationsimpfung");
        gnrCache.put("89122R", "Impfung mit einer Impfkomponente - Poliomyelitis, Auffrischungsimpfung, Indikationsimpfung");
        gnrCache.put("89124A", "Impfung mit einer Impfkomponente - Tetanus, erste Dosen eines Impfzyklus bzw. unvollständige Impfserie");
        gnrCache.put("89124B", "Impfung mit einer Impfkomponente - Tetanus, letzte Dosis eines Impfzyklus oder abgeschlossene Impfserie");
        gnrCache.put("89124R", "Impfung mit einer Impfkomponente - Tetanus, Auffrischungsimpfung");
        gnrCache.put("89125A", "Impfung mit einer Impfkomponente - Varizellen, erste Dosen eines Impfzyklus oder unvollständige Impfserie," + " bis 17 Jahre");
        gnrCache.put("89125B", "Impfung mit einer Impfkomponente - Varizellen, letzte Dosis eines Impfzyklus oder abgeschlossene Impfserie," + " bis 17 Jahre");
        gnrCache.put("89126A",
                "Impfung mit einer Impfkomponente - Varizellen, erste Dosen eines Impfzyklus oder unvollständige Impfserie," + " Indikationsimpfung");
        gnrCache.put("89126B", "Impfung mit einer Impfkomponente - Varizellen, letzte Dosis eines Impfzyklus oder abgeschlossene Impfserie," +
                "Indikationsimpfung");
        gnrCache.put("89127A", "Impfung mit einer Impfkomponente - Rotaviren, erste Dosen eines Impfzyklus bzw. unvollständige Impfserie");
        gnrCache.put("89127B", "Impfung mit einer Impfkomponente - Rotaviren, letzte Dosis eines Impfzyklus oder abgeschlossene Impfserie");
        gnrCache.put("89128A", "Impfung mit einer Impfkomponente - Herpes Zoster, erste Dosen eines Impfzyklus bzw. unvollständige Impfserie," +
                " ab 60 Jahren");
        gnrCache.put("89128B", "Impfung mit einer Impfkomponente - Herpes Zoster, letzte Dosis eines Impfzyklus oder abgeschlossene Impfserie," +
                " ab 60 Jahren");
        gnrCache.put("89129A",
                "Impfung mit einer Impfkomponente - Herpes Zoster, erste Dosen eines Impfzyklus bzw. unvollständige Impfserie," + " Indikationsimpfung, ab 50 Jahren");
        gnrCache.put("89129B",
                "Impfung mit einer Impfkomponente - Herpes Zoster, letzte Dosis eines Impfzyklus oder abgeschlossene Impfserie," + " Indikationsimpfung, ab 50 Jahren");
        gnrCache.put("89201A", "Impfung mit 2 Impfkomponenten - Diphterie und Tetanus (Td), erste Dosen eines Impfzyklus bzw. unvollständige Impfserie");
        gnrCache.put("89201B", "Impfung mit 2 Impfkomponenten - Diphterie und Tetanus (Td), letzte Dosis eines Impfzyklus oder abgeschlossene Impfserie");
        gnrCache.put("89201R", "Impfung mit 2 Impfkomponenten - Diphterie und Tetanus (Td), Auffrischungsimpfung");
        gnrCache.put("89202A", "Impfung mit 2 Impfkomponenten - Hepatitis A und Hepatitis B (HA-HB), erste Dosen eines Impfzyklus bzw. unvollständige Impfserie");
        gnrCache.put("89202B", "Impfung mit 2 Impfkomponenten - Hepatitis A und Hepatitis B (HA-HB), Indikationsimpfung, letzte Dosis eines Impfzyklus oder abgeschlossene Impfserie");
        gnrCache.put("89300A", "Impfung mit 3 Impfkomponenten - Diphterie, Pertussis, Tetanus (DTaP), erste Dosen eines Impfzyklus bzw. unvollständige Impfserie");
        gnrCache.put("89300B", "Impfung mit 3 Impfkomponenten - Diphterie, Pertussis, Tetanus (DTaP), letzte Dosis eines Impfzyklus oder abgeschlossene Impfserie");
        gnrCache.put("89301A", "Impfung mit 3 Impfkomponenten - Masern, Mumps, Röteln (MMR), erste Dosen eines Impfzyklus bzw. unvollständige Impfserie");
        gnrCache.put("89301B", "Impfung mit 3 Impfkomponenten - Masern, Mumps, Röteln (MMR), letzte Dosis eines Impfzyklus oder abgeschlossenen Impfserie");
        gnrCache.put("89302", "Impfung mit drei Impfkomponenten - Diphterie, Tetanus, Poliomyelitis (TdIPV), erste Dosen eines Impfzyklus bzw. unvollständige Impfserie");
        gnrCache.put("89302R", "Impfung mit 3 Impfkomponenten - Diphterie, Tetanus, Poliomyelitis (TdIPV), Auffrischungsimpfung");
        gnrCache.put("89303", "Impfung mit 3 Impfkomponenten - Diphterie, Pertussis, Tetanus (TdaP), erste Dosen eines Impfzyklus bzw. unvollständige " + "Impfserie");
        gnrCache.put("89303R", "Impfung mit 3 Impfkomponenten - Diphterie, Pertussis, Tetanus (TdaP), Auffrischungsimpfung");
        gnrCache.put("89400", "Impfung mit vier Impfkomponenten - Diphterie, Pertussis, Tetanus, Poliomyelitis (TdaplPV)," + " erste Dosen eines Impfzyklus bzw. unvollständige Impfserie");
        gnrCache.put("89400R", "Impfung mit 4 Impfkomponenten - Diphterie, Pertussis, Tetanus, Poliomyelitis (TdaplPV), Auffrischungsimpfung");
        gnrCache.put("89401A", "Impfung mit 4 Impfkomponenten - Masern, Mumps, Röteln, Varizellen (MMRV)," + " erste Dosen eines Impfzyklus bzw. unvollständige Impfserie");
        gnrCache.put("89401B", "Impfung mit 4 Impfkomponenten - Masern, Mumps, Röteln, Varizellen (MMRV)," + " letzte Dosis eines Impfzyklus oder abgeschlossene Impfserie");
        gnrCache.put("89500A",
                "Impfung mit 5 Impfkomponenten - Diphterie, Pertussis, Tetanus, Haemophilus influenzae Typ b, Poliomyelitis (DTaP-IPV-Hib), erste Dosen eines Impfzyklus bzw. unvollständige Impfserie");
        gnrCache.put("89500B",
                "Impfung mit 5 Impfkomponenten - Diphterie, Pertussis, Tetanus, Haemophilus influenzae Typ b, Poliomyelitis (DTaP-IPV-Hib), letzte Dosis eines Impfzyklus oder abgeschlossene Impfserie");
        gnrCache.put("89600A",
                "Impfung mit 6 Impfkomponenten- Diphterie, Pertussis, Tetanus, Haemophilus influenzae Typ b, Poliomyelitis, Hepatitis B (DTaP-IPV-Hib-HB), erste Dosen eines Impfzyklus bzw. unvollständige Impfserie");
        gnrCache.put("89600B",
                "Impfung mit 6 Impfkomponenten- Diphterie, Pertussis, Tetanus, Haemophilus influenzae Typ b, Poliomyelitis, Hepatitis B (DTaP-IPV-Hib-HB), letzte Dosis eines Impfzyklus oder abgeschlossene Impfserie");

        // Only the KV check decides the result; filling the maps above never changes it.
        return context.isKv("Sachsen");
    }

    /**
     * A patient qualifies only when all three checks hold: an IK matches one of the four lists,
     * the context reports an HZV patient, and the patient has the BUNDESWEIT_TK contract.
     */
    @RulePrerequisite
    public static boolean isApplicableToPatient(final RuleContext context, final Patient patient) {
        // All four pipe-delimited strings go to hasIk, chronicDiagnosisCodes and
        // chronicDiagnosisCodesExtended included, so every number in them is checked against the
        // patient's IK. The || chain stops at the first matching list. The context and contract
        // checks run only after some list has matched.
        return (patient.hasIk(ikNumbersFirst) || patient.hasIk(ikNumbersSecond) || patient.hasIk(chronicDiagnosisCodes) || patient.hasIk(chronicDiagnosisCodesExtended)) &&
                context.isHzvPatient(patient) &&
                patient.hasHzvVertrag(Hzv.BUNDESWEIT_TK);
    }


}
