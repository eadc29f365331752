/*
 * Checks billing entries for patients in the Hzv.BUNDESWEIT_TK contract, using static methods
 * marked with @RulePrerequisite and @Rule. Two prerequisites gate the class.
 * isSaxonyPrerequisiteMet refills the shared vaccination maps and then tests the KV, and
 * isApplicableToPatient matches the patient's IK against four pipe-separated lists and checks
 * contract enrolment. Each rule returns true, or a non-null string in the two String rules, when
 * its finding applies, and the @Rule action says what kind of finding it is. Most rules look up
 * billed GNRs with hasLeistung or getLeistungCount in the billing quarter or in earlier quarters
 * declared in @RuleRequirement, and daily rules also take the treatment date. diagnosisGnrMap and
 * gnrCache are filled only inside isSaxonyPrerequisiteMet, so the two vaccination rules at the end
 * see empty maps until that method has run.
 */
package com.bellano.kvdt.optimizer.rules.hzv.ikk;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import java.util.HashMap;
import java.util.Map;
import com.bellano.kvdt.data.ChronicCodeSets;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.misc.Quartale;
import java.util.Date;
import java.util.Arrays;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import static com.bellano.kvdt.model.ActionType.ENTFERNEN;
import static com.bellano.kvdt.model.ActionType.POTENTIAL;
import static com.bellano.kvdt.model.ActionType.UEBERPRUEFEN;
import static com.bellano.kvdt.optimizer.misc.Hzv.BUNDESWEIT_TK;
import static com.bellano.kvdt.optimizer.misc.Quartale.AQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_VORJAHR;
import static com.bellano.kvdt.optimizer.misc.Quartale.VQ;
import static java.util.Arrays.asList;

/**
 * Everything in the class is static: the rule methods, the two lookup maps, the code-list strings
 * and the nested HzvTkKeys holder. There is no instance state, and the only shared mutable state
 * is the two maps.
 */
@Rules(RuleCategory.HZV)
public class HzvTkRules {

    // Vaccination diagnosis (ICD) to the matching GNRs, each list delimited by '|'
    private static final Map<String, String> diagnosisGnrMap = new HashMap<>();
    /**
     * Maps a vaccination GNR to its description text. Only checkVaccinationWithoutDiagnosis reads
     * it, to build the {Impfung} parameter. isSaxonyPrerequisiteMet puts the same constant keys on
     * every call, so repeated calls overwrite entries with identical values rather than adding new
     * ones.
     */
    private static final Map<String, String> gnrCache = new HashMap<>();
    /**
     * Pipe-separated list of IK numbers, passed whole to Patient.hasIk in isApplicableToPatient. A
     * match in this list or in any of the other three lists admits the patient, because the four
     * hasIk results are OR-ed.
     */
    private static final String ikNumbersFirst = "100177504|100189405|100577508|100589409|100977502|100989403|101300130|101302655|101377508|101389409|101575519|101576598|101576623|101577500|101578603|101589310|101589401|101777502|101789403|103077509|103089400|103477503|103489404|104077501|104089402|105077504|105089405|105177505|105189406|106277508|106289409|106377509|106389400|106477500|106489401|106577501|106589402|106777503|106789404|107277500|107289401|107377501|107389402|107877506|107889407|108077500|108089401|108377013|108377503|108389404|109377505|109389406|109577006|109577507|109589408|109777509|109789400";
    /**
     * Second IK list in the same format. Splitting the numbers across fields does not change the
     * result, since isApplicableToPatient ORs all four lookups.
     */
    private static final String ikNumbersSecond = "100175502|100575506|100975500|101375506|101520363|101520900|101575508|101775500|102171012|102171023|102171432|102171864|103075507|103475501|104075509|104621748|104625695|105075502|105175503|106275506|106375507|106475508|106575509|106775501|107275508|107375509|107875504|108075508|108375501|108429333|108429344|108429355|108429366|108432429|108433135|108433146|108433157|108433168|108433179|108433692|108434329|108434363|108537276|108734300|108734333|109023665|109375503|109530885|109530896|109530998|109575505|109720750|109775507";

    /**
     * Passed to hasIk exactly like the two lists above, so its entries are matched against the
     * patient's IK. No rule in this class reads it as a diagnosis list.
     */
    private static final String chronicDiagnosisCodes = "100171007|100571001|100971005|101371001|101570104|101571003|101771005|103071002|103471006|104071004|105071007|105171008|106271001|106371002|106471003|106571004|106771006|107271003|107371004|107871009|108071003|108371006|109371008|109571000|109771002";
    /**
     * Fourth list handed to hasIk in isApplicableToPatient, in the same pipe-separated format as
     * the others.
     */
    private static final String chronicDiagnosisCodesExtended = "100186801|100586805|100986809|101386805|101586807|101786809|102400510|102800499|103086806|103170002|103486800|104086808|105086801|105186802|106286805|106386806|106486807|106586808|106786800|107286807|107386808|107886803|108086807|108386800|109386802|109586804|109786806";

    /**
     * Rebuilds the vaccination lookup tables every time it is called, and only then evaluates the
     * KV condition. The maps are therefore filled even for contexts where this method returns
     * false. Because the maps are static, each call replaces the content that every later rule
     * evaluation sees, whatever the patient.
     */
    @RulePrerequisite
    public static boolean isSaxonyPrerequisiteMet(RuleContext context) {
        // Clearing first leaves diagnosisGnrMap holding exactly the thirteen diagnosis keys put
        // below. Those keys are the same thirteen codes that findVaccinationDiagnosis lists in its
        // gnr attribute.
        diagnosisGnrMap.clear();
        // Every value starts and ends with '|' and separates its GNRs with '|'.
        // findVaccinationDiagnosis passes the value to BUNDESWEIT_TK.gnr as is, and shows it to
        // the user with '|' replaced by '/'. checkVaccinationWithoutDiagnosis searches these
        // values with contains(gnr) to find the diagnosis key for a GNR.
        diagnosisGnrMap.put("Z23.5", "|89124A|89124B|89124R|");
        diagnosisGnrMap.put("Z23.6", "|89100A|89100B|89100R|89101A|89101B|89101R|");
        diagnosisGnrMap.put("Z23.8", "|89103A|89103B|89104A|89104B|89114|89115A|89115B|89115R|89118A|89118B|89119|89120|89120R|");
        diagnosisGnrMap.put("Z24.0", "|89121A|89121B|89121R|89122A|89122B|89122R|");
        diagnosisGnrMap.put("Z24.1", "|89102A|89102B|89102R|");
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
        // Descriptions are keyed by the same GNR strings that appear in diagnosisGnrMap values. A
        // GNR with no entry here gets an empty description through getOrDefault in
        // checkVaccinationWithoutDiagnosis, so the {Impfung} text is then just the code followed
        // by a space.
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

        // The KV test runs after both maps are filled. If it moved to the top with an early
        // return, contexts outside this KV would leave the vaccination maps empty.
        return context.isKv("Sachsen");
    }

    /**
     * Three conditions joined by &&. The patient needs a match in one of the four IK lists, must
     * count as an HzV patient in this context, and must hold the BUNDESWEIT_TK contract.
     * Short-circuiting skips the context and contract checks when no IK list matches. Example: IK
     * in the second list, HzV patient, but a different contract gives false.
     */
    @RulePrerequisite
    public static boolean isApplicableToPatient(final RuleContext context, final Patient patient) {
        return (patient.hasIk(ikNumbersFirst) || patient.hasIk(ikNumbersSecond) || patient.hasIk(chronicDiagnosisCodes) || patient.hasIk(chronicDiagnosisCodesExtended)) &&
                context.isHzvPatient(patient) &&
                patient.hasHzvVertrag(Hzv.BUNDESWEIT_TK);
    }

  @Rule(
      name = "HzV TK, KKH, HEK, hkk Betreuungspauschale Chroniker (0003) nur 1 Mal im Behandlungsfall abrechenbar",
      gnr = "0003",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean chronicFlatRateMoreThanOnce(RuleContext ruleContext, Patient patient) {
    return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("0003"), ruleContext.billingQuartal) > 1;
  }

  /**
   * Needs 0003 and no 0000 in the billing quarter. The early return checks 0000 first, so a
   * quarter holding both codes yields false, and a quarter with neither also yields false from the
   * final lookup.
   */
  @Rule(
      name = "HzV TK, KKH, HEK, hkk Betreuungspauschale Chroniker (0003) ben\u00f6tigt im Behandlungsfall einen Arzt-Patienten-Kontakt",
      gnr = "0003",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.UEBERPRUEFEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean chronicFlatRateWithoutContact(RuleContext ruleContext, Patient patient) {
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal)) {
      return false;
    }
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0003"), ruleContext.billingQuartal);
  }

  /**
   * Fires when 0003 and either 0004 or 0005 appear in the same quarter. The string '0004|0005'
   * lists both alternatives in one gnr call, and the same pairing is used by every rule below that
   * requires the Betreuarzt.
   */
  @Rule(
      name = "HzV TK, KKH, HEK, hkk Betreuungspauschale Chroniker (0003) nur vom Betreuarzt abrechenbar",
      gnr = "0003",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean chronicFlatRateNotByCareDoctor(RuleContext ruleContext, Patient patient) {
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0003"), ruleContext.billingQuartal)
        && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal);
  }

  /**
   * ChronicCodeSets.joinChronicCodes supplies the full chronic code list in one string. Any
   * matching diagnosis with the true flag in the billing quarter clears the finding before 0003 is
   * looked at, so the rule only reports 0003 billed without such a diagnosis.
   */
  @Rule(
      name = "HzV TK, KKH, HEK, hkk Betreuungspauschale Chroniker (0003) nur mit Chroniker-Diagnose abrechenbar",
      gnr = "0003",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.UEBERPRUEFEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean chronicFlatRateWithoutChronicDiagnosis(RuleContext ruleContext, Patient patient) {
    if (patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, ruleContext.billingQuartal)) {
      return false;
    }
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0003"), ruleContext.billingQuartal);
  }

  /**
   * Same count check as chronicFlatRateMoreThanOnce, applied to 0004 in the billing quarter: two
   * or more entries fire.
   */
  @Rule(
      name = "HzV TK, KKH, HEK, hkk Vertreterpauschale (0004) nur 1 Mal im Behandlungsfall abrechenbar",
      gnr = "0004",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean deputyFlatRateMoreThanOnce(RuleContext ruleContext, Patient patient) {
    return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("0004"), ruleContext.billingQuartal) > 1;
  }

  /**
   * Daily check. Both 0004 and 0005 must carry the given date inside the billing quarter, so the
   * two codes on different days of the same quarter do not trigger it. The annotation targets
   * 0005, the code the finding refers to.
   */
  @Rule(
      name = "HzV TK, KKH, HEK, hkk Vertreterpauschale (0004) am Behandlungstag nicht neben 0005 abrechenbar",
      gnr = "0005",
      hzv = Hzv.BUNDESWEIT_TK,
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean deputyFlatRateWithTargetOrderSameDay(RuleContext ruleContext, Patient patient, Date date) {
    return (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004"), ruleContext.billingQuartal, date) &&
        patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0005"), ruleContext.billingQuartal, date));
  }

  /**
   * Same structure as chronicFlatRateWithoutContact: a 0000 anywhere in the quarter ends the check
   * with false, otherwise the result is whether 0004 is billed in the quarter.
   */
  @Rule(
      name = "HzV TK, KKH, HEK, hkk Vertreterpauschale (0004) ben\u00f6tigt im Behandlungsfall einen Arzt-Patienten-Kontakt",
      gnr = "0004",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.UEBERPRUEFEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean deputyFlatRateWithoutContact(RuleContext ruleContext, Patient patient) {
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal)) {
      return false;
    }
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004"), ruleContext.billingQuartal);
  }

  /**
   * Contact check for 0005, mirroring the 0003 and 0004 versions: no 0000 in the quarter and 0005
   * present gives true.
   */
  @Rule(
      name = "HzV TK, KKH, HEK, hkk Zielauftragspauschale (0005) ben\u00f6tigt im Behandlungsfall einen Arzt-Patienten-Kontakt",
      gnr = "0005",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.UEBERPRUEFEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean targetOrderFlatRateWithoutContact(RuleContext ruleContext, Patient patient) {
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal)) {
      return false;
    }
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0005"), ruleContext.billingQuartal);
  }

  /**
   * Counts 0005 with getLeistungCountFromDate for the given treatment date within the billing
   * quarter. For example, two 0005 entries on one day give 2 > 1 and the rule fires.
   */
  @Rule(
      name = "HzV TK, KKH, HEK, hkk Zielauftragspauschale (0005) nur 1 Mal am Behandlungstag abrechenbar",
      gnr = "0005",
      hzv = Hzv.BUNDESWEIT_TK,
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean targetOrderFlatRateMoreThanOncePerDay(RuleContext ruleContext, Patient patient, Date date) {
    return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_TK.gnr("0005"), ruleContext.billingQuartal, date) > 1;
  }

  /**
   * Betreuarzt check for 1640, using the same '0004|0005' pairing as for 0003.
   */
  @Rule(
      name = "HzV TK, KKH, HEK, hkk ePA-Start (1640) nur vom Betreuarzt abrechenbar",
      gnr = "1640",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean epaStartNotByCareDoctor(RuleContext ruleContext, Patient patient) {
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1640"), ruleContext.billingQuartal)
        && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal);
  }

  @Rule(
      name = "HzV TK, KKH, HEK, hkk ePA-Start (1640) max. 1 Mal je Versichertenteilnahme abrechenbar",
      gnr = "1640",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.BIS_VORVORJAHR)
  public static boolean epaStartMoreThanOncePerEnrollment(RuleContext ruleContext, Patient patient) {
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1640"), ruleContext.billingQuartal)
        && patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("1640"), Quartal.getBisVorVorjahrOhneAq(ruleContext.billingQuartal)) > 1;
  }

  /**
   * Count check for 1641 in the billing quarter; a second 1641 in the same quarter fires.
   */
  @Rule(
      name = "HzV TK, KKH, HEK, hkk ePA-Aktualisierung (1641) nur 1 Mal im Behandlungsfall abrechenbar",
      gnr = "1641",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean epaUpdateMoreThanOnce(RuleContext ruleContext, Patient patient) {
    return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("1641"), ruleContext.billingQuartal) > 1;
  }

  /**
   * Betreuarzt check for 1641, with the same pairing as the other rules of this kind.
   */
  @Rule(
      name = "HzV TK, KKH, HEK, hkk ePA-Aktualisierung (1641) nur vom Betreuarzt abrechenbar",
      gnr = "1641",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean epaUpdateNotByCareDoctor(RuleContext ruleContext, Patient patient) {
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1641"), ruleContext.billingQuartal) &&
        patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal);
  }

  /**
   * Count check for OVS in the billing quarter; two or more entries fire.
   */
  @Rule(
      name = "HzV TK, KKH, HEK, hkk Videosprechstunde (OVS) nur 1 Mal im Behandlungsfall abrechenbar",
      gnr = "OVS",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean videoConsultationMoreThanOnce(RuleContext ruleContext, Patient patient) {
    return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("OVS"), ruleContext.billingQuartal) > 1;
  }

  @Rule(
      name = "HzV TK, KKH, HEK, hkk Krebsfr\u00fcherkennungsuntersuchung M\u00e4nner (01731) nur 1 Mal im Kalenderjahr abrechenbar",
      gnr = "01731",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.BIS_JAHRESANFANG)
  public static boolean cancerScreeningMenMoreThanOncePerYear(RuleContext ruleContext, Patient patient) {
    return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01731"), Quartal.getBisJahresanfang(ruleContext.billingQuartal)) > 1;
  }

  /**
   * Daily: 01731 must be on the given date, and getAlterAnTag gives the patient's age on that
   * date. Age 44 on the day fires, age 45 does not.
   */
  @Rule(
      name = "HzV TK, KKH, HEK, hkk Krebsfr\u00fcherkennungsuntersuchung M\u00e4nner (01731) nur f\u00fcr Versicherte ab 45 Jahren abrechenbar",
      gnr = "01731",
      hzv = Hzv.BUNDESWEIT_TK,
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean cancerScreeningMenUnderAge(RuleContext ruleContext, Patient patient, Date date) {
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01731"), ruleContext.billingQuartal, date) &&
        patient.getAlterAnTag(date) < 45;
  }

  /**
   * A chain of guards, each returning false. Only when all of them pass does the rule report that
   * 01731 could be billed. Example: a male patient aged 50 on the day, with 0000 that day, no
   * 01731 this calendar year and no 0004 or 0005 in the quarter, gives true.
   */
  @Rule(
      name = "HzV TK, KKH, HEK, hkk Krebsfr\u00fcherkennungsuntersuchung M\u00e4nner (01731) 1 Mal im Kalenderjahr m\u00f6glich",
      gnr = "01731",
      hzv = Hzv.BUNDESWEIT_TK,
      daily = true,
      action = ActionType.POTENTIAL)
  @RuleRequirement(Quartale.BIS_JAHRESANFANG)
  public static boolean cancerScreeningMenPotential(RuleContext ruleContext, Patient patient, Date date) {
    // Nicht mehr als 1 Mal im Kalenderjahr
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01731"), Quartal.getBisJahresanfang(ruleContext.billingQuartal))) {
      return false;
    }
    // Passes the plain string "01731" instead of the value from BUNDESWEIT_TK.gnr, so an entry in
    // either form in the calendar-year range blocks the suggestion.
    if (patient.hasLeistung("01731", Quartal.getBisJahresanfang(ruleContext.billingQuartal))) {
      return false;
    }
    // Nur durch den Betreuarzt (keine Vertreter- oder Zielauftragspauschale)
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal)) {
      // The Betreuarzt guard uses the whole billing quarter, not just the day. A 0004 or 0005 on
      // any day of the quarter suppresses the suggestion.
      return false;
    }
    // Nur männliche Patienten
    if (!patient.getGeschlecht().equals("M")) {
      return false;
    }
    // Arzt-Patienten-Kontakt am Behandlungstag
    if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal, date)) {
      // The contact must be on the same date the rule is evaluated for, unlike the quarter-wide
      // 0000 checks of the flat-rate rules.
      return false;
    }
    // Ab 45 Jahren
    if (patient.getAlterAnTag(date) <= 44) {
      // Ages 0 to 44 stop here, so suggestions start at 45. This agrees with the < 45 removal in
      // cancerScreeningMenUnderAge, and a patient is never both suggested and removed on the same
      // day.
      return false;
    }
    return true;
  }

  /**
   * getGeschlecht is read before the 01731 lookup because of the && order, so it runs for every
   * patient the rule is evaluated for, including those without 01731.
   */
  @Rule(
      name = "HzV TK, KKH, HEK, hkk Krebsfr\u00fcherkennungsuntersuchung M\u00e4nner (01731) nur bei m\u00e4nnlichen Versicherten abrechenbar",
      gnr = "01731",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean cancerScreeningMenNotMale(RuleContext ruleContext, Patient patient) {
    return !patient.getGeschlecht().equals("M") && patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01731"), ruleContext.billingQuartal);
  }

  /**
   * Betreuarzt check for 01731: both 01731 and one of 0004 or 0005 in the billing quarter.
   */
  @Rule(
      name = "HzV TK, KKH, HEK, hkk Krebsfr\u00fcherkennungsuntersuchung M\u00e4nner (01731) nur durch den Betreuarzt abrechenbar",
      gnr = "01731",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean cancerScreeningMenNotByCareDoctor(RuleContext ruleContext, Patient patient) {
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01731"), ruleContext.billingQuartal) &&
        patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal);
  }

  /**
   * Fires when 01732 is in the billing quarter and hasLeistung also finds 01732 in the
   * getBisVorjahrOhneAq range. No count is taken, so one earlier entry is enough.
   */
  @Rule(
      name = "HzV TK, KKH, HEK, hkk Gesundheitsuntersuchung (01732) nur 1 Mal in 2 Kalenderjahren abrechenbar",
      gnr = "01732",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.BIS_VORJAHR)
  public static boolean healthCheckMoreThanOnceInTwoYears(RuleContext ruleContext, Patient patient) {
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"), ruleContext.billingQuartal) &&
        patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"), Quartal.getBisVorjahrOhneAq(ruleContext.billingQuartal));
  }


  /**
   * Same guard chain as cancerScreeningMenPotential, with four differences: the lookback uses
   * Quartal.getBisVorjahr, 01745 in the quarter blocks, sex is not checked, and the age floor is
   * 35 years.
   */
  @Rule(
      name = "HzV TK, KKH, HEK, hkk Gesundheitsuntersuchung (01732) ab dem 36. Lebensjahr m\u00f6glich",
      gnr = "01732",
      hzv = Hzv.BUNDESWEIT_TK,
      daily = true,
      action = ActionType.POTENTIAL)
  @RuleRequirement(Quartale.BIS_VORJAHR)
  public static boolean healthCheckPotential(RuleContext ruleContext, Patient patient, Date date) {
    // Nicht mehr als 1 Mal in 2 Kalenderjahren
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"), Quartal.getBisVorjahr(ruleContext.billingQuartal))) {
      return false;
    }
    // Like the 01731 suggestion, this also tests the plain code "01732", so either form in the
    // getBisVorjahr range stops the suggestion.
    if (patient.hasLeistung("01732", Quartal.getBisVorjahr(ruleContext.billingQuartal))) {
      return false;
    }
    // Nur durch den Betreuarzt (keine Vertreter- oder Zielauftragspauschale)
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal)) {
      return false;
    }
    // Kein Hautkrebsscreening
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01745"), ruleContext.billingQuartal)) {
      return false;
    }
    // Arzt-Patienten-Kontakt am Behandlungstag
    if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal, date)) {
      // The treatment date must carry 0000. Otherwise no suggestion is made for that day, even if
      // other days of the quarter have contacts.
      return false;
    }
    // Ab dem 36. Lebensjahr
    if (patient.getAlterAnTag(date) <= 34) {
      // Ages up to 34 stop here and 35 passes. This matches the < 35 cutoff in
      // healthCheckUnderAge.
      return false;
    }
    return true;
  }


  /**
   * Daily: 01732 on the given date for a patient younger than 35 on that date. Age 34 fires, 35
   * does not.
   */
  @Rule(
      name = "HzV TK, KKH, HEK, hkk Gesundheitsuntersuchung (01732) erst ab dem 36. Lebensjahr abrechenbar",
      gnr = "01732",
      hzv = Hzv.BUNDESWEIT_TK,
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean healthCheckUnderAge(RuleContext ruleContext, Patient patient, Date date) {
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"), ruleContext.billingQuartal, date) &&
        patient.getAlterAnTag(date) < 35;
  }

  /**
   * Betreuarzt check for 01732 over the billing quarter.
   */
  @Rule(
      name = "HzV TK, KKH, HEK, hkk Gesundheitsuntersuchung (01732) ist nur durch den Betreuarzt abrechenbar",
      gnr = "01732",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean healthCheckNotByCareDoctor(RuleContext ruleContext, Patient patient) {
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"), ruleContext.billingQuartal) &&
        patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal);
  }

  /**
   * Same two-year check as healthCheckMoreThanOnceInTwoYears, for 01745: current quarter plus any
   * hit in the getBisVorjahrOhneAq range.
   */
  @Rule(
      name = "HzV TK, KKH, HEK, hkk Hautkrebsscreening (01745) nur 1 Mal in 2 Kalenderjahren abrechenbar",
      gnr = "01745",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.BIS_VORJAHR)
  public static boolean skinCancerScreeningMoreThanOnceInTwoYears(RuleContext ruleContext, Patient patient) {
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01745"), ruleContext.billingQuartal) &&
        patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01745"), Quartal.getBisVorjahrOhneAq(ruleContext.billingQuartal));
  }


  /**
   * Guard chain for a possible 01745. It stops on any earlier 01745 in the getBisVorjahr range, on
   * 0004 or 0005, on 01732 or 01746 in the quarter, on no 0000 that day, or on an age of 34 or
   * less.
   */
  @Rule(
      name = "HzV TK, KKH, HEK, hkk Hautkrebsscreening (01745) ab dem 36. Lebensjahr m\u00f6glich",
      gnr = "01745",
      hzv = Hzv.BUNDESWEIT_TK,
      daily = true,
      action = ActionType.POTENTIAL)
  @RuleRequirement(Quartale.BIS_VORJAHR)
  public static boolean skinCancerScreeningPotential(RuleContext ruleContext, Patient patient, Date date) {
    // Nicht mehr als 1 Mal in 2 Kalenderjahren
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01745"), Quartal.getBisVorjahr(ruleContext.billingQuartal))) {
      return false;
    }
    if (patient.hasLeistung("01745", Quartal.getBisVorjahr(ruleContext.billingQuartal))) {
      return false;
    }
    // Nur durch den Betreuarzt (keine Vertreter- oder Zielauftragspauschale)
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal)) {
      return false;
    }
    // Kein Gesundheitscheck-Up
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"), ruleContext.billingQuartal)) {
      return false;
    }
    // 01746 is checked separately after 01732. Either code in the billing quarter blocks the
    // suggestion, mirroring skinCancerScreeningWithHealthCheck.
    if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01746"), ruleContext.billingQuartal)) {
      return false;
    }
    // Arzt-Patienten-Kontakt am Behandlungstag
    if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal, date)) {
      return false;
    }
    // Ab dem 36. Lebensjahr
    if (patient.getAlterAnTag(date) <= 34) {
      // Same age floor as healthCheckPotential: 35 or older on the treatment date passes.
      return false;
    }
    return true;
  }

  /**
   * Daily: 01745 and one of 0004 or 0005 must share the given date. On different days of the
   * quarter the rule stays silent, unlike the quarter-wide Betreuarzt checks.
   */
  @Rule(
      name = "HzV TK, KKH, HEK, hkk Hautkrebsscreening (01745) am Behandlungstag nicht neben 0004|0005 abrechenbar",
      gnr = "01745",
      hzv = Hzv.BUNDESWEIT_TK,
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean skinCancerScreeningWithDeputyOrTargetOrderSameDay(RuleContext ruleContext, Patient patient, Date date) {
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01745"), ruleContext.billingQuartal, date) &&
        patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal, date);
  }

  /**
   * The alternative list '01732|01746' lets one hasLeistung call detect either code next to 01745
   * in the same quarter.
   */
  @Rule(
      name = "HzV TK, KKH, HEK, hkk Hautkrebsscreening (01745) im Behandlungsfall nicht neben 01732|01746 abrechenbar",
      gnr = "01745",
      hzv = Hzv.BUNDESWEIT_TK,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean skinCancerScreeningWithHealthCheck(RuleContext ruleContext, Patient patient) {
    return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01745"), ruleContext.billingQuartal) &&
        patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732|01746"), ruleContext.billingQuartal);
  }

    /**
     * The 01745 lookup here has no date, so it matches 01745 anywhere in the billing quarter,
     * while the age is still taken on the given date. Age below 35 fires.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Hautkrebsscreening (01745) " +
            "nur für Versicherten ab dem 36. Lebensjahr abrechenbar", action = ENTFERNEN, gnr = "01745",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(AQ)
    public static boolean removeSkinScreeningUnder36(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01745"), ctx.billingQuartal) && p.getAlterAnTag(date) < 35;
    }

    /**
     * Two-year repeat check for 01746, with the same structure as the 01732 and 01745 versions.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Zuschlag HKS (01746) " +
            "nur 1 Mal innerhalb von 2 Kalenderjahren abrechenbar", action = ENTFERNEN, gnr = "01746",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(BIS_VORJAHR)
    public static boolean removeHksRepeatWithinTwoYears(RuleContext ctx, Patient p) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01746"), ctx.billingQuartal) &&
                p.hasLeistung(BUNDESWEIT_TK.gnr("01746"), Quartal.getBisVorjahrOhneAq(ctx.billingQuartal));
    }

    /**
     * Daily review: 01746 on a date without 01732 on that same date. A 01732 on another day of the
     * quarter does not clear the finding.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Zuschlag HKS (01746) " +
            "nur neben Gesundheitsuntersuchung (01732) abrechenbar", action = UEBERPRUEFEN, gnr = "01746",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(AQ)
    public static boolean flagHksWithoutCheckup(RuleContext ctx, Patient p, Date date) {
        if (p.hasLeistung(BUNDESWEIT_TK.gnr("01732"), ctx.billingQuartal, date)) {
            return false;
        }
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01746"), ctx.billingQuartal, date);
    }

    /**
     * Suggests 01746 on a day that already has 01732, for a patient older than 34. It skips the
     * suggestion when 01746 is already on that day or 01745 appears in the getBisVorjahr range.
     * Example: age 40, 01732 today, no prior 01745 gives true.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Zuschlag HKS (01746) " +
            "ab dem 36. Lebensjahr möglich", action = POTENTIAL, gnr = "01746",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(BIS_VORJAHR)
    public static boolean suggestHksFromAge36(RuleContext ctx, Patient p, Date date) {
        if (p.hasLeistung(BUNDESWEIT_TK.gnr("01746"), ctx.billingQuartal, date) ||
                p.hasLeistung(BUNDESWEIT_TK.gnr("01745"), Quartal.getBisVorjahr(ctx.billingQuartal))) {
            return false;
        }
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01732"), ctx.billingQuartal, date) &&
                p.getAlterAnTag(date) > 34;
    }

    /**
     * Daily: 01746 on the given date and age under 35 on that date.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Zuschlag HKS (01746) " +
            "nur für Versicherten ab dem 36. Lebensjahr abrechenbar", action = ENTFERNEN, gnr = "01746",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(AQ)
    public static boolean removeHksUnder36(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01746"), ctx.billingQuartal, date) && p.getAlterAnTag(date) < 35;
    }

    /**
     * The early exit requires 01707 in both the billing quarter and the previous quarter. After
     * that, the rule needs 0000 on the date and an age under 36 days; for example, day 20
     * qualifies and day 36 does not.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Neugeborenenscreening (01707) " +
            "1 Mal bis 5. Lebenswoche möglich", action = POTENTIAL, gnr = "01707",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(value = {AQ, VQ})
    public static boolean suggestNewbornScreeningWithinWeek5(RuleContext ctx, Patient p, Date date) {
        if (p.hasLeistung(BUNDESWEIT_TK.gnr("01707"), ctx.billingQuartal) &&
                p.hasLeistung(BUNDESWEIT_TK.gnr("01707"), ctx.quartalMinus1)) {
            return false;
        }
        return p.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, date) && p.getAlterInTage(date) < 36;
    }

    /**
     * asList builds the billing plus previous quarter list. One 01707 last quarter and one now
     * give a count of 2, and because 01707 is in the current quarter the rule fires.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Neugeborenenscreening (01707) " +
            "nur 1 Mal bis 5. Lebenswoche abrechenbar", action = ENTFERNEN, gnr = "01707",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {AQ, VQ})
    public static boolean removeNewbornScreeningRepeat(RuleContext ctx, Patient p) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01707"), ctx.billingQuartal) &&
                p.getLeistungCount(BUNDESWEIT_TK.gnr("01707"), asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    /**
     * Uses age in days. Day 35 still passes and day 36 fires, which complements the < 36 limit of
     * the suggestion.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Neugeborenenscreening (01707) " +
            "nur bis 5. Lebenswoche abrechenbar", action = ENTFERNEN, gnr = "01707",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(AQ)
    public static boolean removeNewbornScreeningAfterWeek5(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01707"), ctx.billingQuartal, date) && p.getAlterInTage(date) > 35;
    }

    /**
     * Any 01711 in the current or previous quarter blocks the suggestion. Otherwise it needs 0000
     * on the date and an age below 3 days, which means days 0, 1 and 2.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Neugeborenenerstuntersuchung U1 (01711) " +
            "1 Mal bis 2. Lebenstag möglich", action = POTENTIAL, gnr = "01711",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(value = {AQ, VQ})
    public static boolean suggestNewbornU1(RuleContext ctx, Patient p, Date date) {
        if (p.hasLeistung(BUNDESWEIT_TK.gnr("01711"), asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }
        return p.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, date) && p.getAlterInTage(date) < 3;
    }

    /**
     * Counts 01711 over the current and previous quarter. With two entries the count is 2 and
     * nothing fires; a third entry makes it fire, provided one of them is in the billing quarter.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Neugeborenenerstuntersuchung U1 (01711) " +
            "nur 1 Mal bis 2. Lebenstag abrechenbar", action = ENTFERNEN, gnr = "01711",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {AQ, VQ})
    public static boolean removeNewbornU1Repeat(RuleContext ctx, Patient p) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01711"), ctx.billingQuartal) &&
                p.getLeistungCount(BUNDESWEIT_TK.gnr("01711"),
                        asList(ctx.billingQuartal, ctx.quartalMinus1)) > 2;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Neugeborenenerstuntersuchung U1 (01711) " +
            "nur bis 2. Lebenstag abrechenbar", action = ENTFERNEN, gnr = "01711",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(AQ)
    public static boolean removeNewbornU1AfterDay2(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01711"), ctx.billingQuartal) &&
                p.hasLeistung(BUNDESWEIT_TK.gnr("01707"), ctx.billingQuartal, date) && p.getAlterInTage(date) < 3;
    }

    /**
     * Any 01712 in the two quarters blocks the suggestion. The age window is 3 to 14 days
     * inclusive, through > 2 and < 15.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Neugeborenen-Basisuntersuchung U2 (01712) " +
            "am 3. bis 14. Lebenstag möglich", action = POTENTIAL, gnr = "01712",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(value = {AQ, VQ})
    public static boolean suggestNewbornU2(RuleContext ctx, Patient p, Date date) {
        if (p.hasLeistung(BUNDESWEIT_TK.gnr("01712"), asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }
        return p.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, date) &&
                p.getAlterInTage(date) > 2 && p.getAlterInTage(date) < 15;
    }

    /**
     * Repeat check for 01712 over the billing and previous quarter: more than one entry, with one
     * in the billing quarter, fires.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Neugeborenen-Basisuntersuchung U2 (01712) " +
            "nur 1 Mal bis 14. Lebenstag abrechenbar", action = ENTFERNEN, gnr = "01712",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {AQ, VQ})
    public static boolean removeNewbornU2Repeat(RuleContext ctx, Patient p) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01712"), ctx.billingQuartal) &&
                p.getLeistungCount(BUNDESWEIT_TK.gnr("01712"),
                        asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    /**
     * Daily: 01712 on the given date after day 14. Day 14 passes and day 15 fires.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Neugeborenen-Basisuntersuchung U2 (01712) " +
            "nur bis 14. Lebenstag abrechenbar", action = ENTFERNEN, gnr = "01712",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(AQ)
    public static boolean removeNewbornU2AfterDay14(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01712"), ctx.billingQuartal, date) && p.getAlterInTage(date) > 14;
    }

    /**
     * Daily: 01712 on the given date before day 3, the lower edge of the suggestion window.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Neugeborenen-Basisuntersuchung U2 (01712) " +
            "erst ab 3. Lebenstag abrechenbar", action = ENTFERNEN, gnr = "01712",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(AQ)
    public static boolean removeNewbornU2BeforeDay3(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01712"), ctx.billingQuartal, date) && p.getAlterInTage(date) < 3;
    }

    /**
     * U3 window is days 15 to 49 through > 14 and < 50. Example: day 15 qualifies, day 50 does
     * not, and any 01713 in the two quarters blocks the suggestion.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U3 (01713) " +
            "in der 3. bis 8. Lebenswoche möglich", action = POTENTIAL, gnr = "01713",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(value = {AQ, VQ})
    public static boolean suggestInfantU3(RuleContext ctx, Patient p, Date date) {
        if (p.hasLeistung(BUNDESWEIT_TK.gnr("01713"), asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }
        return p.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, date) &&
                p.getAlterInTage(date) > 14 && p.getAlterInTage(date) < 50;
    }

    /**
     * Repeat check for 01713 across the billing and previous quarter.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U3 (01713) " +
            "nur 1 Mal bis 8. Lebenswoche abrechenbar", action = ENTFERNEN, gnr = "01713",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {AQ, VQ})
    public static boolean removeInfantU3Repeat(RuleContext ctx, Patient p) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01713"), ctx.billingQuartal) &&
                p.getLeistungCount(BUNDESWEIT_TK.gnr("01713"),
                        asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    /**
     * Daily: day 50 or later fires, the complement of the < 50 suggestion bound.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U3 (01713) " +
            "nur bis 8. Lebenswoche abrechenbar", action = ENTFERNEN, gnr = "01713",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(AQ)
    public static boolean removeInfantU3AfterWeek8(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01713"), ctx.billingQuartal, date) && p.getAlterInTage(date) > 49;
    }

    /**
     * Daily: 01713 before day 15 fires, matching the > 14 start of the suggestion.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U3 (01713) " +
            "erst ab 3. Lebenswoche abrechenbar", action = ENTFERNEN, gnr = "01713",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(AQ)
    public static boolean removeInfantU3BeforeWeek3(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01713"), ctx.billingQuartal, date) && p.getAlterInTage(date) < 15;
    }

    /**
     * U4 window is days 31 to 135. Example: day 31 qualifies, day 136 does not.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U4 (01714) " +
            "im 2. bis 4,5. Lebensmonat möglich", action = POTENTIAL, gnr = "01714",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(value = {AQ, VQ})
    public static boolean suggestInfantU4(RuleContext ctx, Patient p, Date date) {
        if (p.hasLeistung(BUNDESWEIT_TK.gnr("01714"), asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }
        return p.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, date) &&
                p.getAlterInTage(date) > 30 && p.getAlterInTage(date) < 136;
    }

    /**
     * Repeat check for 01714 across the billing and previous quarter.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U4 (01714) " +
            "nur 1 Mal bis 4,5. Lebensmonat abrechenbar", action = ENTFERNEN, gnr = "01714",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {AQ, VQ})
    public static boolean removeInfantU4Repeat(RuleContext ctx, Patient p) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01714"), ctx.billingQuartal) &&
                p.getLeistungCount(BUNDESWEIT_TK.gnr("01714"),
                        asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    /**
     * Daily: day 136 or later fires, the complement of the < 136 suggestion bound.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U4 (01714) " +
            "nur bis 4,5. Lebensmonat abrechenbar", action = ENTFERNEN, gnr = "01714",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(AQ)
    public static boolean removeInfantU4AfterMonth5(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01714"), ctx.billingQuartal, date) && p.getAlterInTage(date) > 135;
    }

    /**
     * Daily: 01714 before day 31 fires, matching the > 30 start of the suggestion.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U4 (01714) " +
            "erst ab 2. Lebensmonat abrechenbar", action = ENTFERNEN, gnr = "01714",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(AQ)
    public static boolean removeInfantU4BeforeMonth2(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01714"), ctx.billingQuartal, date) && p.getAlterInTage(date) < 31;
    }

    /**
     * U5 window is days 121 to 240. Any 01715 in the current or previous quarter suppresses the
     * suggestion.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U5 (01715) " +
            "im 5. bis 8. Lebensmonat möglich", action = POTENTIAL, gnr = "01715",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(value = {AQ, VQ})
    public static boolean suggestInfantU5(RuleContext ctx, Patient p, Date date) {
        if (p.hasLeistung(BUNDESWEIT_TK.gnr("01715"), asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }
        return p.hasLeistung(BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal, date) &&
                p.getAlterInTage(date) > 120 && p.getAlterInTage(date) < 241;
    }

    /**
     * Repeat check for 01715 across the billing and previous quarter.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U5 (01715) " +
            "nur 1 Mal bis 8. Lebensmonat abrechenbar", action = ENTFERNEN, gnr = "01715",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(value = {AQ, VQ})
    public static boolean removeInfantU5Repeat(RuleContext ctx, Patient p) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01715"), ctx.billingQuartal) &&
                p.getLeistungCount(BUNDESWEIT_TK.gnr("01715"),
                        asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    /**
     * Daily: day 241 or later fires, the complement of the < 241 suggestion bound.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U5 (01715) " +
            "nur bis 8. Lebensmonat abrechenbar", action = ENTFERNEN, gnr = "01715",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(AQ)
    public static boolean removeInfantU5AfterMonth8(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01715"), ctx.billingQuartal, date) && p.getAlterInTage(date) > 240;
    }

    /**
     * Daily: 01715 on the given date below day 119 fires.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U5 (01715) " +
            "erst ab 5. Lebensmonat abrechenbar", action = ENTFERNEN, gnr = "01715",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(AQ)
    public static boolean removeInfantU5BeforeMonth5(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(BUNDESWEIT_TK.gnr("01715"), ctx.billingQuartal, date) && p.getAlterInTage(date) < 119;
    }

    /**
     * HzV rules for the TK contract: child check-ups (U6 to J1) and the matching prevention diagnoses.
     */

    @Rule(
            name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U6 (01716) im 9. bis 14. Lebensmonat m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01716",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ })
    public static boolean u6Potential(RuleContext rctx, Patient kp, Date heute) {
        // u6Potential suggests 01716 only when neither the billing nor the previous quarter has
        // one. It then needs 0000 on the day and an age of 242 to 419 days; for example, day 300
        // qualifies.
        if (kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01716"),
                Arrays.asList(rctx.billingQuartal, rctx.quartalMinus1))) {
            return false;
        }
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) > 241 && kp.getAlterInTage(heute) < 420;
    }

    /**
     * Repeat check: 01716 in the billing quarter and more than one across the billing and previous
     * quarter.
     */
    @Rule(
            name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U6 (01716) nur 1 Mal bis 14. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01716",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ })
    public static boolean u6Duplicate(RuleContext rctx, Patient kp) {
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01716"), rctx.billingQuartal)
                && (kp.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01716"),
                        Arrays.asList(rctx.billingQuartal, rctx.quartalMinus1)) > 1);
    }

    /**
     * Daily: 01716 on the date at day 420 or later fires, which complements the < 420 suggestion
     * bound.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U6 (01716) nur bis 14. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01716",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean u6TooLate(RuleContext rctx, Patient kp, Date heute) {
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01716"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) > 419;
    }

    /**
     * Daily: 01716 on the date below day 240 fires.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U6 (01716) erst ab 9. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01716",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean u6TooEarly(RuleContext rctx, Patient patient, Date heute) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01716"), rctx.billingQuartal, heute)
                && patient.getAlterInTage(heute) < 240;
    }

    /**
     * U7 suggestion window is days 571 to 810, after the same two-quarter exclusion and same-day
     * 0000 check as U6.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U7 (01717) im 20. bis 27. Lebensmonat m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01717",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ })
    public static boolean u7Potential(RuleContext rctx, Patient kp, Date heute) {
        if (kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01717"),
                Arrays.asList(rctx.billingQuartal, rctx.quartalMinus1))) {
            return false;
        }
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) > 570 && kp.getAlterInTage(heute) < 811;
    }

    /**
     * Repeat check for 01717 over the billing and previous quarter.
     */
    @Rule(
            name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U7 (01717) nur 1 Mal bis 27. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01717",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ })
    public static boolean u7Duplicate(RuleContext rctx, Patient kp) {
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01717"), rctx.billingQuartal)
                && (kp.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01717"),
                        Arrays.asList(rctx.billingQuartal, rctx.quartalMinus1)) > 1);
    }

    /**
     * Daily: 01717 after day 810 fires.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U7 (01717) nur bis 27. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01717",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean u7TooLate(RuleContext rctx, Patient kp, Date heute) {
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01717"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) > 810;
    }

    /**
     * Daily: 01717 below day 569 fires.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U7 (01717) erst ab 20. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01717",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean u7TooEarly(RuleContext rctx, Patient kp, Date heute) {
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01717"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) < 569;
    }

    /**
     * U7a suggestion window is days 961 to 1140; for example, day 1000 with 0000 that day and no
     * earlier 01723 gives true.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U7a (01723) im 33. bis 38. Lebensmonat m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01723",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ })
    public static boolean u7aPotential(RuleContext rctx, Patient kp, Date heute) {
        if (kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01723"),
                Arrays.asList(rctx.billingQuartal, rctx.quartalMinus1))) {
            return false;
        }
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) > 960 && kp.getAlterInTage(heute) < 1141;
    }

    /**
     * Repeat check for 01723. The date parameter is part of the signature, but the counts span
     * both whole quarters.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U7a (01723) nur einmal bis 38. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01723",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ })
    public static boolean u7aDuplicate(RuleContext rctx, Patient kp, Date heute) {
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01723"), rctx.billingQuartal)
                && (kp.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01723"),
                        Arrays.asList(rctx.billingQuartal, rctx.quartalMinus1)) > 1);
    }

    /**
     * Daily: 01723 after day 1140 fires.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U7a (01723) nur bis 38. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01723",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean u7aTooLate(RuleContext rctx, Patient kp, Date heute) {
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01723"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) > 1140;
    }

    /**
     * Daily: 01723 below day 959 fires.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U7a (01723) erst ab 33. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01723",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean u7aTooEarly(RuleContext rctx, Patient kp, Date heute) {
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01723"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) < 959;
    }

    /**
     * U8 suggestion window is days 1261 to 1500, again gated by no 01718 in the two quarters and
     * 0000 on the day.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U8 (01718) im 43. bis 50. Lebensmonat m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01718",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ })
    public static boolean u8Potential(RuleContext rctx, Patient kp, Date heute) {
        if (kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01718"),
                Arrays.asList(rctx.billingQuartal, rctx.quartalMinus1))) {
            return false;
        }
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) > 1260 && kp.getAlterInTage(heute) < 1501;
    }

    /**
     * Repeat check for 01718 over the billing and previous quarter; the counts ignore the date
     * argument.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U8 (01718) nur 1 Mal bis 50. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01718",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ })
    public static boolean u8Duplicate(RuleContext rctx, Patient kp, Date heute) {
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01718"), rctx.billingQuartal)
                && (kp.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01718"),
                        Arrays.asList(rctx.billingQuartal, rctx.quartalMinus1)) > 1);
    }

    /**
     * Daily: 01718 after day 1500 fires.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U8 (01718) nur bis 50. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01718",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean u8TooLate(RuleContext rctx, Patient kp, Date heute) {
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01718"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) > 1500;
    }

    /**
     * Daily: 01718 below day 1259 fires.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U8 (01718) erst ab 43. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01718",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean u8TooEarly(RuleContext rctx, Patient kp, Date heute) {
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01718"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) < 1259;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U9 (01719) im 58. bis 66. Lebensmonat m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01719",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ })
    public static boolean u9Potential(RuleContext rctx, Patient kp, Date heute) {
        if (kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01719"),
                Arrays.asList(rctx.billingQuartal, rctx.quartalMinus1, rctx.quartalMinus2))) {
            return false;
        }
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) > 1710 && kp.getAlterInTage(heute) < 1981;
    }

    /**
     * Repeat check for 01719 over the billing quarter and the two before it: more than one entry
     * fires.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U9 (01719) nur einmal bis 66. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01719",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ })
    public static boolean u9Duplicate(RuleContext rctx, Patient kp) {
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01719"), rctx.billingQuartal)
                && (kp.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01719"),
                        Arrays.asList(rctx.billingQuartal, rctx.quartalMinus1, rctx.quartalMinus2)) > 1);
    }

    /**
     * Daily: 01719 after day 1980 fires.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U9 (01719) nur bis 66. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01719",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean u9TooLate(RuleContext rctx, Patient kp, Date heute) {
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01719"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) > 1980;
    }

    /**
     * Daily: 01719 below day 1709 fires.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung U9 (01719) erst ab 58. Lebensmonat abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01719",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean u9TooEarly(RuleContext rctx, Patient kp, Date heute) {
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01719"), rctx.billingQuartal, heute)
                && kp.getAlterInTage(heute) < 1709;
    }

    /**
     * J1 uses age in years via getAlterAnTag, not days. Ages 12, 13 and 14 on the treatment day
     * qualify, provided no 01720 lies in the getBisVorvorjahr range.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung J1 (01720) im 13. bis 15. Lebensjahr m\u00f6glich",
            action = ActionType.POTENTIAL,
            gnr = "01720",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean j1Potential(RuleContext rctx, Patient kp, Date heute) {
        if (kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"), Quartal.getBisVorvorjahr(rctx.billingQuartal))) {
            return false;
        }
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), rctx.billingQuartal, heute)
                && kp.getAlterAnTag(heute) > 11 && kp.getAlterAnTag(heute) < 15;
    }

    /**
     * Counts 01720 over the getBisVorVorjahrOhneAq range and fires above 1, once 01720 is also in
     * the billing quarter.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung J1 (01720) nur 1 Mal bis 15. Lebensjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01720",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean j1Duplicate(RuleContext rctx, Patient kp) {
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"), rctx.billingQuartal)
                && (kp.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01720"), Quartal.getBisVorVorjahrOhneAq(rctx.billingQuartal)) > 1);
    }

    /**
     * Daily: 01720 on the given date at age 15 or older fires.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung J1 (01720) nur bis 15. Lebensjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01720",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean j1TooLate(RuleContext rctx, Patient kp, Date heute) {
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"), rctx.billingQuartal, heute)
                && kp.getAlterAnTag(heute) > 14;
    }

    /**
     * Daily: 01720 on the given date below age 12 fires.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Kindervorsorgeuntersuchung J1 (01720) erst ab 13. Lebensjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01720",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean j1TooEarly(RuleContext rctx, Patient kp, Date heute) {
        return kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"), rctx.billingQuartal, heute)
                && kp.getAlterAnTag(heute) < 12;
    }

    /**
     * Reports a secured Z00.1 with a contact but no U-examination GNR. The alternative list covers
     * 01707, 01711 to 01719 and 01723, and any one of them in the quarter clears the finding.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung vergessen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "Z00.1",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean uCheckupBillingMissing(RuleContext rctx, Patient kp) {
        if (kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01707|01711|01712|01713|01714|01715|01716|01717|01718|01719|01723"),
                rctx.billingQuartal)) {
            return false;
        }
        return (kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), rctx.billingQuartal))
                && (kp.hasDiagnose("Z00.1", true, rctx.billingQuartal));
    }

    /**
     * Same idea for J1: no 01720 in the quarter, but 0000 and a secured Z00.3 in the quarter give
     * true.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk J-Vorsorgediagnose Z00.3 gesichert vorhanden, eventuell Abrechnungsziffer J-Untersuchung vergessen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "Z00.3",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean jCheckupBillingMissing(RuleContext rctx, Patient kp) {
        if (kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"), rctx.billingQuartal)) {
            return false;
        }
        if (kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), rctx.billingQuartal)
                && kp.hasDiagnose("Z00.3", true, rctx.billingQuartal)) {
            return true;
        }
        return false;
    }

    /**
     * Inverse of uCheckupBillingMissing: a U-examination GNR in the quarter without Z00.1 (true
     * flag) gives true.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk U-Untersuchung erfordert die Ansetzung der gesicherten Pr\u00e4ventionsdiagnose Z00.1",
            action = ActionType.UEBERPRUEFEN,
            gnr = "Z00.1",
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean uCheckupNeedsDiagnosis(RuleContext rctx, Patient kp) {
        if (kp.hasDiagnose("Z00.1", true, rctx.billingQuartal)) {
            return false;
        }
        if (kp.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01707|01711|01712|01713|01714|01715|01716|01717|01718|01719|01723"),
                rctx.billingQuartal)) {
            return true;
        }
        return false;
    }


    /**
     * Inverse of jCheckupBillingMissing: 01720 billed in the quarter without Z00.3 gives true.
     */
    @Rule(
        name = "HzV TK, KKH, HEK, hkk J-Untersuchung erfordert die Ansetzung der gesicherten Prävention" +
                "sdiagnose Z00.3",
        action = ActionType.UEBERPRUEFEN,
        gnr = "Z00.3",
        hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkJUntersuchungDiagnose(RuleContext ctx, Patient p) {
        if (p.hasDiagnose("Z00.3", true, ctx.billingQuartal)) {
            return false;
        }

        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"), ctx.billingQuartal)) {
            return true;
        }
        return false;
    }

    /**
     * Fires when 00030 is in the billing quarter and hasLeistung also finds 00030 in the
     * getBisJahresanfang range. No count is taken, unlike the count-based yearly rules further
     * down.
     */
    @Rule(
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) nur 1"
             + " Mal im Kalenderjahr abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "00030",
        hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean checkDiabetesLutsOncePerYear(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), ctx.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), Quartal.getBisJahresanfang(ctx.billingQuartal));
    }

    /**
     * Both 00030 and 00031 in the same billing quarter lead to review rather than removal.
     */
    @Rule(
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) und N"
             + "achsorge (00031) im Behandlungsfall nicht nebeneinander abrechenbar",
        action = ActionType.UEBERPRUEFEN,
        gnr = "00030",
        hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkLutsAndNachsorgeExclusive(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), ctx.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00031"), ctx.billingQuartal);
    }

    /**
     * Betreuarzt check for 00030 with the usual '0004|0005' list.
     */
    @Rule(
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) ist "
             + "nur durch den Betreuarzt abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "00030",
        hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkLutsOnlyByCaregiver(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), ctx.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * The diagnosis lookup covers only quartalMinus1 to quartalMinus4, so a matching diagnosis in
     * the billing quarter itself does not trigger removal. Any one of the seven codes with the
     * true flag in those four quarters does.
     */
    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) mit"
                    + " bisher bekannter Diagnose E1*.4, N31.1, N31.2 nicht abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00030",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean checkLutsNoKnownDiabetesDiagnosis(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), ctx.billingQuartal) &&
                p.hasDiagnose(
                        "E10.4|E11.4|E12.4|E13.4|E14.4|N31.1|N31.2",
                        true,
                        Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4)
                );
    }

    /**
     * Count check for 00031 in the billing quarter; two or more fire.
     */
    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Nachsorge (0003"
                    + "1) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00031",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkNachsorgeOncePerCase(RuleContext ctx, Patient p) {
        return p.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00031"), ctx.billingQuartal) > 1;
    }

    /**
     * Suggests 00031 after a recent 00030. Any of 0004 or 0005, 00030 or 00031 in the current
     * quarter stops it. Then it needs 0000 now, an 00030 in one of the three prior quarters, and
     * fewer than two 00031 there. Example: 00030 two quarters ago plus one 00031 last quarter
     * gives a count of 1 and the result true.
     */
    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Nachsorge (0003"
                    + "1) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung LUTS (00030) mög"
                    + "lich",
            action = ActionType.POTENTIAL,
            gnr = "00031",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkNachsorgePotentialWithinYear(RuleContext ctx, Patient p) {
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), ctx.billingQuartal)) {
            return false;
        }
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00031"), ctx.billingQuartal)) {
            return false;
        }
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal) &&
                p.hasLeistung(
                        Hzv.BUNDESWEIT_TK.gnr("00030"),
                        Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)
                ) &&
                p.getLeistungCount(
                        Hzv.BUNDESWEIT_TK.gnr("00031"),
                        Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)
                ) < 2;
    }

    /**
     * Counts 00031 over the billing quarter and the three before it. Three entries exceed 2 and
     * fire when one of them is in the billing quarter.
     */
    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Nachsorge (0003"
                    + "1) max. 2 Mal innerhalb der 4 Quartale nach Durchführung der Früherkennungsuntersuchun"
                    + "g LUTS (00030) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00031",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkNachsorgeMaxWithinQuarters(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00031"), ctx.billingQuartal) &&
                p.getLeistungCount(
                        Hzv.BUNDESWEIT_TK.gnr("00031"),
                        Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)
                ) > 2;
    }

    /**
     * Betreuarzt check for 00031.
     */
    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrol"
                    + "le bei positiven Befund (00031) nur durch den Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00031",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkNachsorgeOnlyByCaregiver(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00031"), ctx.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * Two ways clear the finding: a G-qualified diagnosis starting with one of the E1x.4 or E1x.7
     * prefixes via hasDiagnoseBeginntMit, or N31.1 or N31.2 via hasDiagnose with the true flag.
     * Only 00031 billed with neither leads to review.
     */
    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrol"
                    + "le bei positiven Befund (00031) nur mit gesicherter Diabetesdiagnose abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "00031",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkNachsorgeWithDiabetesDiagnosis(RuleContext ctx, Patient p) {
        if (p.hasDiagnoseBeginntMit(
                "E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7",
                "G",
                ctx.billingQuartal
        )) {
            return false;
        }
        if (p.hasDiagnose("N31.1|N31.2", true, ctx.billingQuartal)) {
            return false;
        }
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00031"), ctx.billingQuartal);
    }

    /**
     * Yearly check for 00032, with the same has-plus-has structure as
     * checkDiabetesLutsOncePerYear.
     */
    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neu"
                    + "ropathie (00032) nur 1 Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00032",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean checkNeuropathyOncePerYear(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), ctx.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), Quartal.getBisJahresanfang(ctx.billingQuartal));
    }

    /**
     * Both 00032 and 00033 in one billing quarter lead to review.
     */
    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neu"
                    + "ropathie (00032) und Nachsorge (00033) im Behandlungsfall nicht nebeneinander abrechenb"
                    + "ar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "00032",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkNeuropathyAndNachsorgeExclusive(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), ctx.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00033"), ctx.billingQuartal);
    }

    /**
     * Betreuarzt check for 00032.
     */
    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neu"
                    + "ropathie (00032) ist nur durch den Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00032",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkNeuropathyOnlyByCaregiver(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), ctx.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * Looks for G-qualified diagnoses beginning with any listed code in the four quarters before
     * the billing quarter. A hit there, together with 00032 now, means removal.
     */
    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neu"
                    + "ropathie (00032) nur ohne bisher bekannte Neuropathie abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00032",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean checkNeuropathyNoKnownNeuropathy(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), ctx.billingQuartal) &&
                p.hasDiagnoseBeginntMit(
                        "E10.4|E11.4|E12.4|E13.4|E14.4|G59.0|G63.2|G99.0",
                        "G",
                        Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4)
                );
    }

    /**
     * Count check for 00033 in the billing quarter; more than one fires.
     */
    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrol"
                    + "le bei positiven Befund (00033) 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00033",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkNachsorge33OncePerCase(RuleContext ctx, Patient p) {
        return p.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00033"), ctx.billingQuartal) > 1;
    }

    /**
     * Same suggestion logic as checkNachsorgePotentialWithinYear, with 00032 as the screening and
     * 00033 as the follow-up. The follow-up is suggested while the three prior quarters hold fewer
     * than two 00033.
     */
    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrol"
                    + "le bei positiven Befund (00033) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsu"
                    + "ntersuchung Diabetische Neuropathie (00032) möglich",
            action = ActionType.POTENTIAL,
            gnr = "00033",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkNachsorge33PotentialWithinYear(RuleContext ctx, Patient p) {
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), ctx.billingQuartal)) {
            return false;
        }
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00033"), ctx.billingQuartal)) {
            return false;
        }
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal) &&
                p.hasLeistung(
                        Hzv.BUNDESWEIT_TK.gnr("00032"),
                        Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)
                ) &&
                p.getLeistungCount(
                        Hzv.BUNDESWEIT_TK.gnr("00033"),
                        Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)
                ) < 2;
    }

    /**
     * Counts 00033 over four quarters including the current one; a count of 3 fires once 00033 is
     * in the billing quarter.
     */
    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrol"
                    + "le bei positiven Befund (00033) max. 2 Mal innerhalb der 4 Quartale nach Durchführung d"
                    + "er Früherkennungsuntersuchung Diabetische Neuropathie (00032) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00033",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkNachsorge33MaxWithinQuarters(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00033"), ctx.billingQuartal) &&
                p.getLeistungCount(
                        Hzv.BUNDESWEIT_TK.gnr("00033"),
                        Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)
                ) > 2;
    }

    /**
     * Betreuarzt check for 00033.
     */
    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrol"
                    + "le bei positiven Befund (00033) ist nur durch den Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00033",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkNachsorge33OnlyByCaregiver(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00033"), ctx.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * Yearly check for 00034: present now and found again in the getBisJahresanfang range.
     */
    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie"
                    + "-pAVK (00034) nur 1 Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00034",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean checkPavkOncePerYear(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), ctx.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), Quartal.getBisJahresanfang(ctx.billingQuartal));
    }

    /**
     * Both 00034 and 00035 in one billing quarter lead to review.
     */
    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie"
                    + "-pAVK (00034) und Nachsorge (00035) im Behandlungsfall nicht nebeneinander abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "00034",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPavkAndNachsorgeExclusive(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), ctx.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00035"), ctx.billingQuartal);
    }

    /**
     * Betreuarzt check for 00034.
     */
    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie"
                    + "-pAVK (00034) nur durch den Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00034",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPavkOnlyByCaregiver(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), ctx.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * Daily: 00034 on the given date for a patient under 65 on that date. Age 64 fires, 65 does
     * not.
     */
    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie"
                    + "-pAVK (00034) nur für Versicherte ab 65 Jahre abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00034",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPavkOnlyForAge65Plus(RuleContext ctx, Patient p, Date billingDate) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), ctx.billingQuartal, billingDate) &&
                p.getAlterAnTag(billingDate) < 65;
    }

    /**
     * Any G-qualified diagnosis beginning with I70 in the four prior quarters, with 00034 now,
     * means removal. A prefix match also covers subcodes such as I70.2.
     */
    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie"
                    + "-pAVK (00034) nur ohne bisher bekannte Atherosklerose abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00034",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean checkPavkNoKnownAtherosclerosis(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), ctx.billingQuartal) &&
                p.hasDiagnoseBeginntMit(
                        "I70",
                        "G",
                        Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4)
                );
    }

    // ===================================================
    // HzV TK - Früherkennung
    // ===================================================

    @Rule(
        gnr = "00035",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) nur 1 Mal im Behandlungsfall abrechenbar",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean limitDiabetesFollowUpPerCase(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (!(patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00035"), context.billingQuartal) > 1)) {
            // The negated count means any count of 0 or 1 returns false here. Two or more 00035 in
            // the billing quarter fall through to true.
            return false;
        }

        // Leistung erfüllt !
        return true;

    }

    @Rule(
        gnr = "00035",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung pAVK (00034) möglich",
        action = ActionType.POTENTIAL
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean potentialDiabetesFollowUpWithinYear(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ==== 
        
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)) {
            // The guards and checks below follow the same order as
            // checkNachsorgePotentialWithinYear: first the blocks in the current quarter, then
            // 0000 now, 00034 in the three prior quarters and fewer than two 00035 there.
            return false;
            
        }
        
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), context.billingQuartal)) {
            return false;
            
        }

        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00035"), context.billingQuartal)) {
            return false;
            
        }

        // ==== Abrechnungs Logik ====
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)) {
            return false;
        }
        // The screening must lie in quartalMinus1 to quartalMinus3. An 00034 in the billing
        // quarter already returned false above.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))) {
            return false;
        }
        // With two earlier 00035 in those three quarters the count is 2 and the suggestion stops;
        // with 0 or 1 it continues to true.
        if (!(patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00035"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) < 2)) {
            return false;
        }

        // Leistung erfüllt !
        return true;
    }

    @Rule(
        gnr = "00035",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) nur durch den Betreuarzt abrechenbar",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean removeDiabetesFollowUpByCarer(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00035"), context.billingQuartal)) {
            // Both guards must pass: 00035 in the quarter and one of 0004 or 0005 in the quarter.
            return false;
        
        }

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        
        }

        // Leistung erfüllt !
        return true;
    }

@Rule(
        gnr = "00035",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) ohne entsprechende gesicherte Diagnose nicht abrechenbar",
        action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean reviewDiabetesFollowUpWithoutDiagnosis(RuleContext context, Patient patient) {

        // ==== Voraussetzungen ====
        if (patient.hasDiagnoseBeginntMit("I70.2|E10.5|E11.5|E12.5|E13.5|E14.5|E10.7|E11.7|E12.7|E13.7|E14.7"
            , "G", context.billingQuartal)) {
            // Any G-qualified diagnosis starting with one of the listed prefixes (I70.2, E1x.5,
            // E1x.7) clears the finding before 00035 is checked.
            return false;
        
        }

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00035"), context.billingQuartal)) {
            return false;
        
        }

        // Leistung erfüllt !
        return true;

    }

    @Rule(
        gnr = "00036",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) nur 1 Mal im Kalenderjahr abrechenbar",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean limitKidneyScreeningPerYear(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00036"), context.billingQuartal)) {
            // Requires 00036 in the billing quarter before counting over the calendar-year range.
            return false;
        
        }

        // The yearly count uses the getBisJahresanfang range. Two or more 00036 there fire.
        if (!(patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00036"), Quartal.getBisJahresanfang(context.billingQuartal))>1)) {
            return false;
        
        }

        // Leistung erfüllt !
        return true;

    }

        @Rule(
        gnr = "00036",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) und Nachsorge (00037) im Behandlungsfall nicht nebeneinander abrechenbar",
        action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean reviewKidneyScreeningWithAftercare(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00036"), context.billingQuartal)) {
            // Review fires only if both 00036 and 00037 are billed in the billing quarter.
            return false;
        
        }

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00037"), context.billingQuartal)) {
            return false;
        
        }

        // Leistung erfüllt !
        return true;

    }

    @Rule(
        gnr = "00036",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) nur durch den Betreuarzt abrechenbar",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean removeKidneyScreeningByCarer(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00036"), context.billingQuartal)) {
            // Betreuarzt check for 00036, written as two early-return guards.
            return false;
        
        }

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        
        }

        // Leistung erfüllt !
        return true;
    }

    @Rule(
        gnr = "00036",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) nur ohne bisher bekannte Nierenerkrankung abrechenbar",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean removeKidneyScreeningWithoutKnownDisease(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00036"), context.billingQuartal)) {
            return false;
        
        }

        // Prefixes such as "N18." and "Z49." end in a dot, so hasDiagnoseBeginntMit matches every
        // subcode under them, while "N19" matches any code starting with it. Only the four
        // quarters before the billing quarter are searched.
        if (!patient.hasDiagnoseBeginntMit("N18.|N19|I12.0|I13.1|I13.2|Z49.|Z99.2","G", Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4))) {
            return false;
        
        }

        // Leistung erfüllt !
        return true;

    }

    @Rule(
        gnr = "00037",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positivem Befund (00037) nur 1 Mal im Behandlungsfall abrechenbar",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean limitAftercarePerCase(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (!(patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00037"), context.billingQuartal) > 1)) {
            // Two or more 00037 in the billing quarter fall through to true.
            return false;
        
        }

        // Leistung erfüllt !
        return true;

    }

    @Rule(
        gnr = "00037",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positivem Befund (00037) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung-chron. Nierenkrankheit (00036) möglich",
        action = ActionType.POTENTIAL
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean potentialAftercareWithinYear(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)) {
            // Same suggestion scheme as for 00031 and 00035, this time pairing screening 00036
            // with follow-up 00037.
            return false;
            
            }

        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00036"), context.billingQuartal)) {
            return false;
            
            }
            
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00037"), context.billingQuartal)) {
            return false;
            
            }
            
        // ==== Abrechnungs Logik ====

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)) {
            return false;
            
            }
        // The screening 00036 must lie in one of the three quarters before the billing quarter.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00036"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))) {
            return false;
            
            }
        // Fewer than two 00037 in those three quarters lets the suggestion through; a count of 2
        // stops it.
        if (!(patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00037"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) < 2)) {
            return false;
            
            }

        // Leistung erfüllt !
        return true;

    }

    @Rule(
        gnr = "00037",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positivem Befund (00037) nur durch den Betreuarzt abrechenbar",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean removeAftercareByCarer(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00037"), context.billingQuartal)) {
            // Betreuarzt check for 00037.
            return false;
            
            }
        
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
            
            }

        // Leistung erfüllt !
        return true;

    }

    @Rule(
        gnr = "00037",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorge (00037) nur mit gesicherter Diaganose abrechenbar",
        action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean reviewAftercareWithoutDiagnosis(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (patient.hasDiagnoseBeginntMit("E10.2|E11.2|E12.2|E13.2|E14.2|E10.7|E11.7|E12.7|E13.7|E14.7|I12.0|I13.1|I13.2|N18.|Z49.","G", context.billingQuartal)) {
            // A G-qualified diagnosis starting with any listed prefix clears the finding.
            // Dot-terminated entries like "N18." cover all their subcodes.
            return false;
            
            }

        // N19 and Z99.2 are checked with hasDiagnose and the true flag instead of the prefix
        // search. Either one in the quarter also clears the finding.
        if (patient.hasDiagnose("N19|Z99.2",true, context.billingQuartal)) {
            return false;
            
            }

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00037"), context.billingQuartal)) {
            return false;
            
            }

        // Leistung erfüllt !
        return true;
    }
    
    // ===================================================
    // HzV TK - Bauchaortenaneurysmen-Screening (BAA)
    // ===================================================

    @Rule(
        gnr = "01747",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Beratung zum Ultraschallscreening auf Bauchaortenaneurysmen (01747) nur bei Patienten ab dem Alter von 65 Jahren abrechenbar",
        action = ActionType.ENTFERNEN,
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean removeAaaScreeningAdviceUnder65(RuleContext context, Patient patient, Date now) {
        // ==== Voraussetzungen ====
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01747"), context.billingQuartal, now)) {
            // Daily: 01747 must carry the given date before the age is checked.
            return false;
            
            }

        // Age on the treatment date below 65 fires; age 65 passes.
        if (!(patient.getAlterAnTag(now) < 65)) {
            return false;
            
            }

        // Leistung erfüllt !
        return true;

    }

/**
 * Unlike the daily age rule, this looks at the whole quarter. A non-"M" sex with any 01747 in the
 * billing quarter fires.
 */
@Rule(
        gnr = "01747",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Beratung zum Ultraschallscreening auf Bauchaortenaneurysmen (01747) nur bei männlichen Patienten abrechenbar",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean removeAaaScreeningAdviceForNonMale(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (patient.getGeschlecht().equals("M")) {
            return false;
            
            }

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01747"), context.billingQuartal)) {
            return false;
            
            }

        // Leistung erfüllt !
        return true;
    }

    /**
     * Fires when 01747 is billed in a quarter that has no 0000 at all. The action here is
     * ENTFERNEN, while the flat-rate contact rules further up use UEBERPRUEFEN.
     */
    @Rule(
        gnr = "01747",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Beratung zum Ultraschallscreening auf Bauchaortenaneurysmen (01747) benötigt einen persönlichen Arzt-Patienten-Kontakt",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean requireAaaAdvicePersonalContact(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)) {
            return false;
            
            }

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01747"), context.billingQuartal)) {
            return false;
            
            }
        
        // Leistung erfüllt !
        return true;
    }

    /**
     * Needs 01747 in the billing quarter, then a count above 1 over the getBisVorVorjahrOhneAq
     * range.
     */
    @Rule(
        gnr = "01747",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Beratung zum Ultraschallscreening auf Bauchaortenaneurysmen (01747) ist nur einmalig abrechenbar",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean limitAaaAdviceOnce(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01747"), context.billingQuartal)) {
            return false;
            
            }

        if (!(patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01747"), Quartal.getBisVorVorjahrOhneAq(context.billingQuartal))>1)) {
            return false;
            
            }

        // Leistung erfüllt !
        return true;

    }

    @Rule(
        gnr = "01748",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Sonographische Untersuchung auf Bauchaortenaneurysmen (01748) nur für Patienten ab dem Alter von 65 Jahren abrechenbar",
        action = ActionType.ENTFERNEN,
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean removeAaaSonographyUnder65(RuleContext context, Patient patient, Date now) {
        // ==== Voraussetzungen ====
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01748"), context.billingQuartal, now)) {
            // Daily: 01748 on the given date, then age under 65 on that date.
            return false;
            
            }

        if (!(patient.getAlterAnTag(now) < 65)) {
            return false;
            
            }
        
        // Leistung erfüllt !
        return true;

    }

    /**
     * Non-"M" sex with 01748 anywhere in the billing quarter fires.
     */
    @Rule(
        gnr = "01748",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Sonographische Untersuchung auf Bauchaortenaneurysmen (01748) nur bei männlichen Patienten abrechenbar",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean removeAaaSonographyForNonMale(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (patient.getGeschlecht().equals("M")) {
            return false;
            
            }

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01748"), context.billingQuartal)) {
            return false;
            
            }

        // Leistung erfüllt !
        return true;
    }

    /**
     * Uses hasLeistung on the getBisVorVorjahrOhneAq range, so one earlier 01748 there is enough,
     * unlike limitAaaAdviceOnce, which needs a count above one.
     */
    @Rule(
        gnr = "01748",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk, KKH, HEK, hkk Sonographische Untersuchung auf Bauchaortenaneurysmen (01748) ist nur einmalig abrechenbar",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean limitAaaSonographyOnce(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01748"), context.billingQuartal)) {
            return false;
            
            }

        if (!(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01748"), Quartal.getBisVorVorjahrOhneAq(context.billingQuartal)))) {
            return false;
            
            }

        // Leistung erfüllt !
        return true;

    }

        // ===================================================
    // HzV TK - Geriatrisches Basisassessment, Sonographie, Besuche
    // ===================================================



    @Rule(
        gnr = "03240",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Hausärztlich-geriatrisches Basisassessment (03240) max. 1 Mal am Behandlungstag abrechenbar",
        action = ActionType.ENTFERNEN,
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean limitGeriatricAssessmentPerDay(RuleContext context, Patient patient, Date now) {
        // ==== Voraussetzungen ====
        if (!(patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_TK.gnr("03240"),context.billingQuartal,now) > 1)) {
            // Counts 03240 for the treatment date; two entries on one day fire.
            return false;
            
            }

        // Leistung erfüllt !
        return true;

    }

    /**
     * Three or more 33042 in the billing quarter fire, two do not. The hasLeistung guard returns
     * early before counting.
     */
    @Rule(
        gnr = "33042",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Abdominelle Sonographie (33042) höchstens 2 Mal im Behandlungsfall abrechenbar",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean limitAbdominalSonographyPerCase(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("33042"), context.billingQuartal)) {
            return false;
            
            }

        if (!(patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("33042"), context.billingQuartal)>2)) {
            return false;
            
            }

        // Leistung erfüllt !
        return true;

    }

    /**
     * Daily count for 01410 via getLeistungCountFromDate; a second home visit on the same date
     * fires.
     */
    @Rule(
        gnr = "01410",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Hausbesuch (01410) max. 1 Mal am Tag abrechenbar",
        action = ActionType.ENTFERNEN,
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean limitHomeVisitPerDay(RuleContext context, Patient patient, Date now) {
        // ==== Voraussetzungen ====
        if (!(patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_TK.gnr("01410"),context.billingQuartal,now) > 1)) {
            return false;
            
            }

        // Leistung erfüllt !
        return true;

    }

    /**
     * Daily count for 1413; more than one on the treatment date fires.
     */
    @Rule(
        gnr = "1413",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Mitbesuch (1413) max. 1 Mal am Behandlungstag abrechenbar",
        action = ActionType.ENTFERNEN,
        daily = true
        )
    @RuleRequirement(Quartale.AQ)
    public static boolean limitAccompanyingVisitPerDay(RuleContext context, Patient patient, Date now) {
        // ==== Voraussetzungen ====
        if (!(patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_TK.gnr("1413"),context.billingQuartal,now) > 1)) {
            return false;
            
            }

        // Leistung erfüllt !
        return true;

    }

    /**
     * Both guards use the given date. 1413 and either 01410 or 1417 must share that day for the
     * rule to fire.
     */
    @Rule(
        gnr = "1413",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Mitbesuch (1413) am Behandlungstag nicht neben 01410|1417 abrechenbar",
        action = ActionType.ENTFERNEN,
        daily = true
    )
        @RuleRequirement(Quartale.AQ)
    public static boolean reviewAccompanyingVisitWithRoutineVisit(RuleContext context, Patient patient, String doktornummer, Date date) {
        // ==== Voraussetzungen ====
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1413"),context.billingQuartal,date)) {
            return false;
            
            }

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01410|1417") ,context.billingQuartal,date)) {
            return false;
            
            }
        // Leistung erfüllt !
        return true;
    }

// --- Modul "Shared-Decision-Making" ----------------------------------------

@Rule(
        gnr = "00038",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Modul „Shared-Decision-Making“-Einsatz eines digitalen Moduls (00038) nur 1 Mal im Behandlungsfall abrechenbar",
        action = ActionType.ENTFERNEN
)
@RuleRequirement(Quartale.AQ)
public static boolean limitSharedDecisionModulePerCase(RuleContext context, Patient patient) {

    // ==== Voraussetzungen ====
    if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00038"), context.billingQuartal)) return false;
    // The hasLeistung guard above exits for patients without 00038; here two or more 00038 in the
    // billing quarter fire.
    if (!(patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00038"), context.billingQuartal) > 1)) return false;

    // Leistung erfüllt!
    return true;
}

    /**
     * HzV rules for the nationwide TK contract (TK, KKH, HEK, hkk).
     */

	@Rule(name = HzvTkKeys.RULE_SHARED_DECISION_MAKING_BJA,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.SHARED_DECISION_MAKING_DIGITAL,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean sharedDecisionMakingYearLimit(RuleContext context, Patient patient) {
		// Counts 00038 over the getBisJahresanfang range. A third entry in the calendar year gives
		// 3 > 2 and fires, while the per-quarter rule above already removes a second entry within
		// one quarter.
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.SHARED_DECISION_MAKING_DIGITAL), context.billingQuartal)
				&& patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.SHARED_DECISION_MAKING_DIGITAL), Quartal.getBisJahresanfang(context.billingQuartal)) > 2;
	}

	/**
	 * Betreuarzt check for 00038, using HzvTkKeys.PAUSCHALE in place of the inline '0004|0005'.
	 */
	@Rule(name = HzvTkKeys.RULE_SHARED_DECISION_MAKING_BETREUARZT,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.SHARED_DECISION_MAKING_DIGITAL,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean sharedDecisionMakingOnlyByCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.SHARED_DECISION_MAKING_DIGITAL), context.billingQuartal)
				&& patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PAUSCHALE), context.billingQuartal);
	}

	/**
	 * Betreuarzt check for the VERAH visit code from HzvTkKeys.
	 */
	@Rule(name = HzvTkKeys.RULE_VERAH_VISIT_BETREUARZT,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.VERAH_VISIT,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean verahVisitOnlyByCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERAH_VISIT), context.billingQuartal)
				&& patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PAUSCHALE), context.billingQuartal);
	}

	/**
	 * The annotation carries no gnr, so the returned code is what distinguishes the finding. Over
	 * 10 combined 1416 and 1417 entries in the quarter (for example 11), it returns 1417 when any
	 * 1417 is billed, otherwise 1416. It returns null when the limit holds.
	 */
	@Rule(name = HzvTkKeys.RULE_VERAH_TELEMED_LIMIT,
			action = ActionType.ENTFERNEN,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static String verahTelemedicineVisitLimit(RuleContext context, Patient patient) {
		if (patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERAH_VISIT_TELE_GROUP), context.billingQuartal) > 10) {
			if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERAH_VISIT), context.billingQuartal)) {
				return HzvTkKeys.VERAH_VISIT;
			}
			return HzvTkKeys.VERAH_VISIT_TELEMED;
		}
		return null;
	}

	/**
	 * Daily: 1417 and 1416 on the same treatment date fire; on different days of the quarter they
	 * do not.
	 */
	@Rule(name = HzvTkKeys.RULE_VERAH_NOT_TELEMED_DAILY,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.VERAH_VISIT,
			hzv = Hzv.BUNDESWEIT_TK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean verahVisitNotWithTelemedicineDaily(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERAH_VISIT), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERAH_VISIT_TELEMED), context.billingQuartal, date);
	}

	/**
	 * Fires for 1417 in a quarter without 0000, the VERSICHERTENPAUSCHALE constant.
	 */
	@Rule(name = HzvTkKeys.RULE_VERAH_REQUIRES_BETREUCONTACT,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.VERAH_VISIT,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean verahVisitRequiresDoctorContact(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERAH_VISIT), context.billingQuartal)
				&& !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERSICHERTENPAUSCHALE), context.billingQuartal);
	}

	/**
	 * Betreuarzt check for the telemedicine VERAH code.
	 */
	@Rule(name = HzvTkKeys.RULE_VERAH_TELEMED_BETREUARZT,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.VERAH_VISIT_TELEMED,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean telemedicineVisitOnlyByCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERAH_VISIT_TELEMED), context.billingQuartal)
				&& patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PAUSCHALE), context.billingQuartal);
	}

	/**
	 * Same contact requirement as verahVisitRequiresDoctorContact, applied to 1416.
	 */
	@Rule(name = HzvTkKeys.RULE_VERAH_TELEMED_REQUIRES_BETREUCONTACT,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.VERAH_VISIT_TELEMED,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean telemedicineVisitRequiresDoctorContact(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERAH_VISIT_TELEMED), context.billingQuartal)
				&& !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERSICHERTENPAUSCHALE), context.billingQuartal);
	}

	/**
	 * Count check for the palliative code 0001 in the billing quarter; two or more fire.
	 */
	@Rule(name = HzvTkKeys.RULE_PALLIATIV_ONE_PER_CASE,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.PALLIATIV_VISIT,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeCareOncePerCase(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PALLIATIV_VISIT), context.billingQuartal) > 1;
	}

	/**
	 * Betreuarzt check for 0001.
	 */
	@Rule(name = HzvTkKeys.RULE_PALLIATIV_BETREUARZT,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.PALLIATIV_VISIT,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeCareOnlyByCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PALLIATIV_VISIT), context.billingQuartal)
				&& patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PAUSCHALE), context.billingQuartal);
	}

	/**
	 * Uses the hasDiagnose overload with the "G" qualifier string. Z51.5 with "G" in the quarter
	 * clears the review, otherwise billed 0001 triggers it.
	 */
	@Rule(name = HzvTkKeys.RULE_PALLIATIV_DIAGNOSIS,
			action = ActionType.UEBERPRUEFEN,
			gnr = HzvTkKeys.PALLIATIV_VISIT,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeCareRequiresDiagnosis(RuleContext context, Patient patient) {
		if (patient.hasDiagnose(HzvTkKeys.Z515, "G", context.billingQuartal)) {
			return false;
		}
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PALLIATIV_VISIT), context.billingQuartal);
	}

	/**
	 * Counts 0001 over the getBisVorvorjahr range once 0001 is in the billing quarter. A fifth
	 * entry gives 5 > 4 and fires.
	 */
	@Rule(name = HzvTkKeys.RULE_PALLIATIV_MAX_4_PER_PAT,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.PALLIATIV_VISIT,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.BIS_VORVORJAHR)
	public static boolean palliativeCareFourPerPatient(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PALLIATIV_VISIT), context.billingQuartal)
				&& patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PALLIATIV_VISIT), Quartal.getBisVorvorjahr(context.billingQuartal)) > 4;
	}

	/**
	 * Review when 0001 is billed in a quarter without 0000.
	 */
	@Rule(name = HzvTkKeys.RULE_PALLIATIV_REQUIRES_BETREUCONTACT,
			action = ActionType.UEBERPRUEFEN,
			gnr = HzvTkKeys.PALLIATIV_VISIT,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeCareRequiresDoctorContact(RuleContext context, Patient patient) {
		if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERSICHERTENPAUSCHALE), context.billingQuartal)) {
			return false;
		}
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PALLIATIV_VISIT), context.billingQuartal);
	}

	/**
	 * Action NACHTRAGEN. It reports the palliative surcharge 1490 as missing when a home visit
	 * 01410 and Z51.5 with "G" are in the quarter. It stays silent if 1490 is already billed or
	 * 0004 or 0005 is present.
	 */
	@Rule(name = HzvTkKeys.RULE_PALLIATIV_HOUSEVIS_SURCHARGE_POSSIBLE,
			action = ActionType.NACHTRAGEN,
			gnr = HzvTkKeys.HOUSE_VISIT_PALLIATIV_SURCHARGE,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeHouseVisitSurcharge(RuleContext context, Patient patient) {
		if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.HOUSE_VISIT_PALLIATIV_SURCHARGE), context.billingQuartal)) {
			return false;
		}
		if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PAUSCHALE), context.billingQuartal)) {
			return false;
		}
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.HOUSE_VISIT), context.billingQuartal)
				&& patient.hasDiagnose(HzvTkKeys.Z515, "G", context.billingQuartal);
	}

	/**
	 * Betreuarzt check for the surcharge 1490.
	 */
	@Rule(name = HzvTkKeys.RULE_PALLIATIV_HOUSEVIS_BETREUARZT,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.HOUSE_VISIT_PALLIATIV_SURCHARGE,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeSurchargeOnlyByCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.HOUSE_VISIT_PALLIATIV_SURCHARGE), context.billingQuartal)
				&& patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PAUSCHALE), context.billingQuartal);
	}

	/**
	 * Suggests the stool test for ages 50 to 54 on the treatment date, through > 49 and < 55.
	 * Example: age 52 with 0000 that day and no 01737 this calendar year gives true, unless 0004
	 * or 0005 is in the quarter.
	 */
	@Rule(name = HzvTkKeys.RULE_STOOL_FROM_51,
			action = ActionType.POTENTIAL,
			gnr = HzvTkKeys.STOOL_PROBE,
			hzv = Hzv.BUNDESWEIT_TK,
			daily = true)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean stoolTestFromAge51Possible(RuleContext context, Patient patient, Date date) {
		if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PAUSCHALE), context.billingQuartal)) {
			return false;
		}
		if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.STOOL_PROBE), Quartal.getBisJahresanfang(context.billingQuartal))) {
			return false;
		}

		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERSICHERTENPAUSCHALE), context.billingQuartal, date) &&
				patient.getAlterAnTag(date) > 49 && patient.getAlterAnTag(date) < 55;
	}

	/**
	 * Daily: 01737 on the given date for a patient under 50 fires; age 50 passes.
	 */
	@Rule(name = HzvTkKeys.RULE_STOOL_NOT_UNDER_51,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.STOOL_PROBE,
			hzv = Hzv.BUNDESWEIT_TK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean stoolTestOnlyFromAge51(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.STOOL_PROBE), context.billingQuartal, date) &&
				patient.getAlterAnTag(date) < 50;
	}

	/**
	 * Applies only on a day with 0000 for ages 50 to 54. It then needs 01737 in the billing
	 * quarter and more than one 01737 in the calendar-year range, so a second test in the same
	 * year fires.
	 */
	@Rule(name = HzvTkKeys.RULE_STOOL_UNDER_55_ONCE_PER_YEAR,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.STOOL_PROBE,
			hzv = Hzv.BUNDESWEIT_TK,
			daily = true)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean stoolTestUnder55OncePerYear(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERSICHERTENPAUSCHALE), context.billingQuartal, date) &&
				patient.getAlterAnTag(date) > 49 && patient.getAlterAnTag(date) < 55 &&
				patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.STOOL_PROBE), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.STOOL_PROBE), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
	}

	/**
	 * Counts 01737 over the getBisVorvorjahr range without any age check. Two entries there, with
	 * one in the billing quarter, fire.
	 */
	@Rule(name = HzvTkKeys.RULE_STOOL_FROM_56_LIMIT,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.STOOL_PROBE,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.BIS_VORVORJAHR)
	public static boolean stoolTestFrom56OncePerTwoYears(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.STOOL_PROBE), context.billingQuartal) &&
				patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.STOOL_PROBE), Quartal.getBisVorvorjahr(context.billingQuartal)) > 1;
	}

	/**
	 * KOLOREKTAL_CA_DAILY holds 01732, so this fires when 01737 and 01732 share the treatment
	 * date.
	 */
	@Rule(name = HzvTkKeys.RULE_STOOL_NOT_NEBEN_FIT,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.STOOL_PROBE,
			hzv = Hzv.BUNDESWEIT_TK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean stoolTestNotWithDaily01732(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.STOOL_PROBE), context.billingQuartal, date) &&
				patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.KOLOREKTAL_CA_DAILY), context.billingQuartal, date);
	}

	/**
	 * Suggests the stool test from age 55 (> 54) when no 01737 is in the getBisVorvorjahr range,
	 * 0000 is on the date and no 0004 or 0005 is in the quarter.
	 */
	@Rule(name = HzvTkKeys.RULE_STOOL_FROM_56_POSSIBLE,
			action = ActionType.POTENTIAL,
			gnr = HzvTkKeys.STOOL_PROBE,
			hzv = Hzv.BUNDESWEIT_TK,
			daily = true)
	@RuleRequirement(Quartale.BIS_VORVORJAHR)
	public static boolean stoolTestFrom56Possible(RuleContext context, Patient patient, Date date) {
		if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PAUSCHALE), context.billingQuartal)) {
			return false;
		}
		if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.STOOL_PROBE), Quartal.getBisVorvorjahr(context.billingQuartal))) {
			return false;
		}

		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.VERSICHERTENPAUSCHALE), context.billingQuartal, date) &&
				patient.getAlterAnTag(date) > 54;
	}

	/**
	 * Betreuarzt check for 00028.
	 */
	@Rule(name = HzvTkKeys.RULE_DIABETESLEBER_BETREUARZT,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.DIABETESLEBER_FRUEHERKENNUNG,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean diabetesLiverScreeningOnlyByCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.DIABETESLEBER_FRUEHERKENNUNG), context.billingQuartal)
				&& patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PAUSCHALE), context.billingQuartal);
	}

	/**
	 * Both 00028 and 00029 in one billing quarter lead to review.
	 */
	@Rule(name = HzvTkKeys.RULE_DIABETESLEBER_NACHSORGE_INIT_NOT_KOMBI,
			action = ActionType.UEBERPRUEFEN,
			gnr = HzvTkKeys.DIABETESLEBER_FRUEHERKENNUNG,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean diabetesLiverScreeningNotWithFollowUp(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.DIABETESLEBER_FRUEHERKENNUNG), context.billingQuartal)
				&& patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.DIABETESLEBER_NACHSORGE), context.billingQuartal);
	}

	/**
	 * Counts 00028 over the calendar-year range; two or more fire once 00028 is in the billing
	 * quarter.
	 */
	@Rule(name = HzvTkKeys.RULE_DIABETESLEBER_ONCE_PER_YEAR,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.DIABETESLEBER_FRUEHERKENNUNG,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean diabetesLiverScreeningOncePerYear(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.DIABETESLEBER_FRUEHERKENNUNG), context.billingQuartal)
				&& patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.DIABETESLEBER_FRUEHERKENNUNG), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
	}

	/**
	 * E10E14_GROUP holds dot-terminated prefixes, so any G-qualified E10 to E14 subcode in the
	 * quarter clears the review.
	 */
	@Rule(name = HzvTkKeys.RULE_DIABETESLEBER_DIAGNOSIS,
			action = ActionType.UEBERPRUEFEN,
			gnr = HzvTkKeys.DIABETESLEBER_FRUEHERKENNUNG,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean diabetesLiverScreeningRequiresDiagnosis(RuleContext context, Patient patient) {
		if (patient.hasDiagnoseBeginntMit(HzvTkKeys.E10E14_GROUP, "G", context.billingQuartal)) {
			return false;
		}
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.DIABETESLEBER_FRUEHERKENNUNG), context.billingQuartal);
	}

	/**
	 * K77.8 with "G" in one of the three quarters before the billing quarter, plus 00028 now,
	 * means removal. The explicit Quartal array yields the same list as the varargs form used
	 * elsewhere.
	 */
	@Rule(name = HzvTkKeys.RULE_DIABETESLEBER_K778_EXCLUSION,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.DIABETESLEBER_FRUEHERKENNUNG,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean diabetesLiverScreeningK778Excluded(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.DIABETESLEBER_FRUEHERKENNUNG), context.billingQuartal)
				&& patient.hasDiagnose(HzvTkKeys.K778, "G", Arrays.asList(new Quartal[]{context.quartalMinus1, context.quartalMinus2, context.quartalMinus3}));
	}

	/**
	 * Betreuarzt check for 00029.
	 */
	@Rule(name = HzvTkKeys.RULE_DIABETESLEBER_NACHSORGE_BETREUARZT,
			action = ActionType.ENTFERNEN,
			gnr = HzvTkKeys.DIABETESLEBER_NACHSORGE,
			hzv = Hzv.BUNDESWEIT_TK)
	@RuleRequirement(Quartale.AQ)
	public static boolean diabetesLiverFollowUpOnlyByCareDoctor(RuleContext context, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.DIABETESLEBER_NACHSORGE), context.billingQuartal)
				&& patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(HzvTkKeys.PAUSCHALE), context.billingQuartal);
	}

	static final class HzvTkKeys {

		private HzvTkKeys() {}

		// Leistungen
		static final String SHARED_DECISION_MAKING_DIGITAL = "00038";
		static final String VERAH_VISIT = "1417";
		static final String VERAH_VISIT_TELEMED = "1416";
		/**
		 * Both VERAH codes joined by '|' so that verahTelemedicineVisitLimit can count them
		 * together in one getLeistungCount call.
		 */
		static final String VERAH_VISIT_TELE_GROUP = "1416|1417";
		/**
		 * Holds 0000, the code the rules in this class check for a doctor-patient contact in the
		 * quarter or on the day.
		 */
		static final String VERSICHERTENPAUSCHALE = "0000";
		static final String PALLIATIV_VISIT = "0001";
		static final String HOUSE_VISIT_PALLIATIV_SURCHARGE = "1490";
		static final String HOUSE_VISIT = "01410";
		static final String STOOL_PROBE = "01737";
		/**
		 * Holds 01732, the code the health-check rules above also use; stoolTestNotWithDaily01732
		 * checks it on the same day as 01737.
		 */
		static final String KOLOREKTAL_CA_DAILY = "01732";
		static final String DIABETESLEBER_FRUEHERKENNUNG = "00028";
		static final String DIABETESLEBER_NACHSORGE = "00029";
		/**
		 * The same '0004|0005' alternative list that the string-literal rules spell inline; it is
		 * used for every Betreuarzt check in this block.
		 */
		static final String PAUSCHALE = "0004|0005";

		// Diagnosen
		static final String Z515 = "Z51.5";
		static final String K778 = "K77.8";
		/**
		 * Each prefix ends in '.', for hasDiagnoseBeginntMit, so any subcode such as E11.9 matches
		 * the E11. entry.
		 */
		static final String E10E14_GROUP = "E10.|E11.|E12.|E13.|E14.";

		// Rules
		static final String RULE_SHARED_DECISION_MAKING_BJA = "HzV TK, KKH, HEK, hkk Modul \u201eShared-Decision-Making\u201c-Einsatz eines digitalen Moduls (00038) höchstens 2 Mal im Kalenderjahr abrechenbar";
		static final String RULE_SHARED_DECISION_MAKING_BETREUARZT = "HzV TK, KKH, HEK, hkk Modul \u201eShared-Decision-Making\u201c-Einsatz eines digitalen Moduls (00038) ist nur durch den Betreuarzt abrechenbar";
		static final String RULE_VERAH_VISIT_BETREUARZT = "HzV TK, KKH, HEK, hkk Besuch durch VERAH (1417) ist nur durch den Betreuarzt abrechenbar";
		static final String RULE_VERAH_TELEMED_LIMIT = "HzV TK, KKH, HEK, hkk Besuch durch VERAH (1417) und Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) höchstens 10 Mal insgesamt im Behandlungsfall abrechenbar";
		static final String RULE_VERAH_NOT_TELEMED_DAILY = "HzV TK, KKH, HEK, hkk Besuch durch VERAH (1417) am Behandlungstag nicht neben 1416 abrechenbar";
		static final String RULE_VERAH_REQUIRES_BETREUCONTACT = "HzV TK, KKH, HEK, hkk Besuch durch VERAH (1417) benötigt mind. einen Arzt-Patienten Kontakt";
		static final String RULE_VERAH_TELEMED_BETREUARZT = "HzV TK, KKH, HEK, hkk Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) ist nur durch den Betreuarzt abrechenbar";
		static final String RULE_VERAH_TELEMED_REQUIRES_BETREUCONTACT = "HzV TK, KKH, HEK, hkk Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) benötigt mind. einen Arzt-Patienten-Kontakt";
		static final String RULE_PALLIATIV_ONE_PER_CASE = "HzV TK, KKH, HEK, hkk Betreuung von Palliativpatienten (0001) 1 Mal im Behandlungsfall abrechenbar";
		static final String RULE_PALLIATIV_BETREUARZT = "HzV TK, KKH, HEK, hkk Betreuung von Palliativpatienten (0001) nur durch den Betreuarzt abrechenbar";
		static final String RULE_PALLIATIV_DIAGNOSIS = "HzV TK, KKH, HEK, hkk Betreuung von Palliativpatienten (0001) ohne entsprechende gesicherte Diagnose nicht abrechenbar";
		static final String RULE_PALLIATIV_MAX_4_PER_PAT = "HzV TK, KKH, HEK, hkk Betreuung von Palliativpatienten (0001) höchstens 4 Mal pro HzV-Patient abrechenbar";
		static final String RULE_PALLIATIV_REQUIRES_BETREUCONTACT = "HzV TK, KKH, HEK, hkk Betreuung von Palliativpatienten (0001) benötigt im Behandlungsfall einen Arzt-Patienten-Kontakt";
		static final String RULE_PALLIATIV_HOUSEVIS_SURCHARGE_POSSIBLE = "HzV TK, KKH, HEK, hkk Zuschlag auf den Hausbesuch für einen Besuch von Palliativpatienten (1490) möglich";
		static final String RULE_PALLIATIV_HOUSEVIS_BETREUARZT = "HzV TK, KKH, HEK, hkk Zuschlag auf den Hausbesuch für einen Besuch von Palliativpatienten (1490) ist nur durch den Betreuarzt abrechenbar";
		static final String RULE_STOOL_FROM_51 = "HzV TK, KKH, HEK, hkk Stuhlprobe (01737) ab dem 51. LJ 1x im Kalenderjahr möglich";
		static final String RULE_STOOL_NOT_UNDER_51 = "HzV TK, KKH, HEK, hkk Stuhlprobe (01737) erst ab dem 51. LJ abrechenbar";
		static final String RULE_STOOL_UNDER_55_ONCE_PER_YEAR = "HzV TK, KKH, HEK, hkk Stuhlprobe (01737) bis 55. LJ nur 1 Mal im Kalenderjahr abrechenbar";
		static final String RULE_STOOL_FROM_56_LIMIT = "HzV TK, KKH, HEK, hkk Stuhlprobe (01737) ab 56. LJ nur 1 Mal in 2 Kalenderjahren abrechenbar";
		static final String RULE_STOOL_NOT_NEBEN_FIT = "HzV TK, KKH, HEK, hkk Stuhlprobe (01737) am Behandlungstag nicht neben 01732 abrechenbar";
		static final String RULE_STOOL_FROM_56_POSSIBLE = "HzV TK Stuhlprobe (01737) ab 56. LJ bis zu 1 Mal in 2 Kalenderjahren möglich";
		static final String RULE_DIABETESLEBER_BETREUARZT = "HzV TK, KKH, HEK, hkk Früherkennung Diabetesleber (00028) ist nur durch den Betreuarzt abrechenbar";
		static final String RULE_DIABETESLEBER_NACHSORGE_INIT_NOT_KOMBI = "HzV TK, KKH, HEK, hkk Früherkennung Diabetesleber (00028) und Nachsorge (00029) im Behandlungsfall nicht nebeneinander abrechenbar";
		static final String RULE_DIABETESLEBER_ONCE_PER_YEAR = "HzV TK, KKH, HEK, hkk Früherkennung Diabetesleber (00028) nur 1 Mal im Kalenderjahr abrechenbar";
		static final String RULE_DIABETESLEBER_DIAGNOSIS = "HzV TK, KKH, HEK, hkk Früherkennung Diabetesleber (00028) nur mit gesicherter Diabetesdiagnose abrechenbar";
		static final String RULE_DIABETESLEBER_K778_EXCLUSION = "HzV TK, KKH, HEK, hkk Früherkennung Diabetesleber (00028) mit Diagnose K77.8 nicht abrechenbar";
		static final String RULE_DIABETESLEBER_NACHSORGE_BETREUARZT = "HzV TK, KKH, HEK, hkk Nachsorge Diabetesleber (00029) ist nur durch Betreuarzt abrechenbar";
	}

    /*
     * HzV TK rule checks: diabetes and liver follow-up, complication screening,
     * chronic care flat rate, health checks, geriatric and palliative care,
     * and vaccination diagnoses.
     */

    @Rule(name = "HzV TK, KKH, HEK, hkk Nachsorge Diabetesleber (00029) nur 1 Mal im Behandlungsfall abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "00029", action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkDiabetesLiverFollowupOncePerCase(RuleContext runctx, Patient patient) {
        // Count check for 00029 in the billing quarter; a second entry in the same quarter fires.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00029"), runctx.billingQuartal) > 1;
    }

    /**
     * Needs 00029 in the billing quarter and more than one 00029 in the three quarters before it.
     * Two earlier entries plus the current one fire.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Nachsorge Diabetesleber (00029) max. 2 Mal innerhalb eines Jahres nach Vorsorge Diabetesleber (00028) abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "00029", action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkDiabetesLiverFollowupWithinYear(RuleContext runctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00029"), runctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00029"),
                        Arrays.asList(runctx.quartalMinus1, runctx.quartalMinus2, runctx.quartalMinus3)) > 1;
    }

    /**
     * Searches the listed diagnoses with "G" only in the three quarters before the billing
     * quarter. A hit there clears the review, otherwise billed 00029 triggers it.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Nachsorge Diabetesleber (00029) nur mit gesicherter Diabetesdiagnose abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "00029", action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkDiabetesLiverFollowupNeedsDiagnosis(RuleContext runctx, Patient patient) {
        if (patient.hasDiagnose("E10.6|E11.6|E12.6|E13.6|E14.6|E15.6|E16.6|E10.7|E11.7|E12.7|E13.7|E14.7|E15.7|E16.7|K77.8", "G",
                Arrays.asList(runctx.quartalMinus1, runctx.quartalMinus2, runctx.quartalMinus3))) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00029"), runctx.billingQuartal);
    }

    /**
     * A G-qualified code from the list (G59.0, G63.2, G99.0 and E1x.4 or E1x.7) in the billing
     * quarter clears the review of 00033.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) ohne entsprechende gesicherte Diagnose nicht abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "00033", action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkComplicationScreeningNeedsDiagnosis(RuleContext runctx, Patient patient) {
        if (patient.hasDiagnose("G59.0|G63.2|G99.0|E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7", "G", runctx.billingQuartal)) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00033"), runctx.billingQuartal);
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) max. 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung pAVK (00034) möglich",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "00035", action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkComplicationFollowupLimit00035(RuleContext runctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00035"), runctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00035"),
                        Arrays.asList(runctx.billingQuartal, runctx.quartalMinus1, runctx.quartalMinus2, runctx.quartalMinus3)) < 2;
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positivem Befund (00037) max. 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung-chron. Nierenkrankheit (00036) abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "00037", action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkComplicationFollowupLimit00037(RuleContext runctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00037"), runctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00037"),
                        Arrays.asList(runctx.billingQuartal, runctx.quartalMinus1, runctx.quartalMinus2, runctx.quartalMinus3)) < 2;
    }

    /**
     * Suggests 0003 when 0000 and a chronic diagnosis from ChronicCodeSets are in the quarter and
     * fewer than four 0003 lie in the three prior quarters. Example: 0003 in two of those quarters
     * gives 2 < 4 and true, unless 0003, 0004 or 0005 is already billed now.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Betreuungspauschale Chroniker (0003) bis zu 4 Mal im Versichertenteilnahmejahr abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "0003", action = ActionType.POTENTIAL)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkChronicCareFlatRate(RuleContext runctx, Patient patient) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), runctx.billingQuartal)) {
            return false;
        }
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0003"), runctx.billingQuartal)) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), runctx.billingQuartal) &&
                patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, runctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("0003"),
                        Arrays.asList(runctx.quartalMinus1, runctx.quartalMinus2, runctx.quartalMinus3)) < 4;
    }

    /**
     * Daily: 01732B on the given date with age under 18 on that date fires. Age 17 fires, 18 does
     * not.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Gesundheitsuntersuchung ohne Hautkrebsscreening (01732B) erst ab dem 19. LJ abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "01732B", daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHealthCheckBelowAge19(RuleContext runctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732B"), runctx.billingQuartal, date) &&
                patient.getAlterAnTag(date) < 18;
    }

    /**
     * Daily: 01732B on the given date at age 35 or older (> 34) fires.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Gesundheitsuntersuchung ohne Hautkrebsscreening (01732B) nur bis 35. LJ abrechenbar - evtl. in 01732 umwandeln",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "01732B", daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHealthCheckAboveAge34(RuleContext runctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732B"), runctx.billingQuartal, date) &&
                patient.getAlterAnTag(date) > 34;
    }

    /**
     * Betreuarzt check for 01732B.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Gesundheitsuntersuchung ohne Hautkrebsscreening (01732B) wird nur dem Betreuarzt vergütet",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "01732B", action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHealthCheckOnlyCareDoctor(RuleContext runctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732B"), runctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), runctx.billingQuartal);
    }

    /**
     * Suggests 0001 only when 0000 is in the quarter, neither 0004 nor 0005 nor 0001 is billed,
     * and the diagnosis lookup below matches.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Betreuung von Palliativpatienten (0001) möglich",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "0001", action = ActionType.POTENTIAL)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPalliativeCareOption(RuleContext runctx, Patient patient) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), runctx.billingQuartal)) {
            return false;
        }
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0001"), runctx.billingQuartal)) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), runctx.billingQuartal) &&
                patient.hasDiagnose("Z51.5G", "G", runctx.billingQuartal);
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Zuschlag auf den Hausbesuch für einen Besuch von Palliativpatienten (1490) ohne gesicherte Diagnose nicht abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "1490", action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPalliativeHouseVisitSurcharge(RuleContext runctx, Patient patient) {
        if (patient.hasDiagnose("Z51.5G", "G", runctx.billingQuartal)) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1490"), runctx.billingQuartal);
    }

    /**
     * Betreuarzt check for 3250.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Basismodul Ambulante geriatrische Betreuung (3250) wird nur dem Betreuarzt vergütet",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "3250", action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkGeriatricCareOnlyCareDoctor(RuleContext runctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3250"), runctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), runctx.billingQuartal);
    }

    /**
     * Fires for 3250 only when both parts are absent: no visit code in the current or previous
     * quarter, and no 03240 in the billing quarter or the eight before it. Either one present
     * clears the finding.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Basismodul Ambulante geriatrische Betreuung (3250) ohne entsprechende GOP nicht abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "3250", action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ, Quartale.VVVVVQ,
            Quartale.VVVVVVQ, Quartale.VVVVVVVQ, Quartale.VVVVVVVVQ})
    public static boolean checkGeriatricCareNoParallelGop(RuleContext runctx, Patient patient) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1416|1417|01410|1413"),
                Arrays.asList(runctx.billingQuartal, runctx.quartalMinus1))) {
            return false;
        }
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("03240"),
                Arrays.asList(runctx.billingQuartal, runctx.quartalMinus1, runctx.quartalMinus2, runctx.quartalMinus3,
                        runctx.quartalMinus4, runctx.quartalMinus5, runctx.quartalMinus6, runctx.quartalMinus7, runctx.quartalMinus8))) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3250"), runctx.billingQuartal);
    }

    @Rule(name = "HzV TK, KKH, HEK, hkk Basismodul Ambulante geriatrische Betreuung (3250) nur 1 Mal alle 2 Versichertenteilnahmejahre abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "3250", action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ, Quartale.VVVVVQ,
            Quartale.VVVVVVQ, Quartale.VVVVVVVQ, Quartale.VVVVVVVVQ})
    public static boolean checkGeriatricCareOncePerTwoYears(RuleContext runctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3250"), runctx.billingQuartal);
    }

    /**
     * Suggests 3250 on a day with 0000 for a patient aged 70 or older. The nine-quarter window
     * must contain 03240 and no 3250, and a visit code must be in the current or previous quarter.
     * Any 0004 or 0005 in the quarter blocks it.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Basismodul Ambulante geriatrische Betreuung (3250) 1 Mal alle 2 Versichertenteilnahmejahre möglich",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "3250", daily = true, action = ActionType.POTENTIAL)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ, Quartale.VVVVVQ,
            Quartale.VVVVVVQ, Quartale.VVVVVVVQ, Quartale.VVVVVVVVQ})
    public static boolean checkGeriatricCareOptionTwoYears(RuleContext runctx, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3250"),
                Arrays.asList(runctx.billingQuartal, runctx.quartalMinus1, runctx.quartalMinus2, runctx.quartalMinus3,
                        runctx.quartalMinus4, runctx.quartalMinus5, runctx.quartalMinus6, runctx.quartalMinus7, runctx.quartalMinus8))) {
            return false;
        }
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), runctx.billingQuartal)) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), runctx.billingQuartal, date) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("03240"),
                        Arrays.asList(runctx.billingQuartal, runctx.quartalMinus1, runctx.quartalMinus2, runctx.quartalMinus3,
                                runctx.quartalMinus4, runctx.quartalMinus5, runctx.quartalMinus6, runctx.quartalMinus7, runctx.quartalMinus8)) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1416|1417|01410|1413"),
                        Arrays.asList(runctx.billingQuartal, runctx.quartalMinus1)) &&
                patient.getAlterAnTag(date) > 69;
    }

    /**
     * The 3250 lookup spans the whole billing quarter, while the age is taken on the given date.
     * Under 70 on that date fires.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Basismodul Ambulante geriatrische Betreuung (3250) erst ab dem 70. LJ abrechenbar",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "3250", daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkGeriatricCareFrom70(RuleContext runctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3250"), runctx.billingQuartal) &&
                patient.getAlterAnTag(date) < 70;
    }

    /**
     * Called with a concrete GNR matched by the pattern "89*" and with the Action to fill. If that
     * GNR is billed and no G-qualified diagnosis starting with Z2 exists, it looks up the related
     * diagnosis and description and sets them as the Diagnose and Impfung parameters, whose names
     * match the placeholders in the rule name.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk Impfziffer {Impfung} ohne gesicherte Impfdiagnose {Diagnose}",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "89*", action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkVaccinationWithoutDiagnosis(RuleContext runctx, Patient patient, Action action, String gnr) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(gnr), runctx.billingQuartal)) {
            if (!patient.hasDiagnoseBeginntMit("Z2", "G", runctx.billingQuartal)) {
                // Returns the first map key whose pipe-separated value contains the GNR; for
                // example 89102A leads to Z24.1. When the map has no match, or is still empty
                // because isSaxonyPrerequisiteMet has not run, the fallback text is used.
                String diag = diagnosisGnrMap.entrySet().stream()
                        .filter(e -> e.getValue().contains(gnr))
                        .map(Map.Entry::getKey)
                        .findFirst().orElse("(keine passende Diagnose)");
                // The description comes from gnrCache, so the parameter reads code, space, text,
                // or just code and space when no description exists.
                String impfung = gnr + " " + gnrCache.getOrDefault(gnr, "");
                action.setParameter("Diagnose", diag);
                action.setParameter("Impfung", impfung);
                return true;
            }
        }
        return false;
    }

    /**
     * Called with one of the thirteen vaccination diagnoses. It returns the related GNRs for the
     * {input} text when the diagnosis is secured but none of those GNRs is billed, and null
     * otherwise.
     */
    @Rule(name = "HzV TK, KKH, HEK, hkk gesicherte Impfdiagnose {input} ohne Impfziffer",
            hzv = Hzv.BUNDESWEIT_TK, gnr = "Z23.5|Z23.6|Z23.8|Z24.0|Z24.1|Z24.4|Z24.6|Z25.1|Z25.8|Z27.1|Z27.3|Z27.4|Z27.8",
            apk = ApkModus.U_UNTERSUCHUNG, action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static String findVaccinationDiagnosis(RuleContext runctx, Patient patient, String diagnose) {
        // An unknown diagnosis, or an empty map before isSaxonyPrerequisiteMet has run, yields ""
        // and therefore null: no finding.
        String zugehoerigeImpfung = diagnosisGnrMap.getOrDefault(diagnose, "");
        if (zugehoerigeImpfung.isEmpty()) {
            return null;
        }
        // All three must hold: a Schein in the billing quarter, a G-qualified diagnosis starting
        // with the given code, and none of the related GNRs billed. The pipe-delimited map value
        // serves directly as the alternative list for gnr.
        if (patient.hasScheinInQuartal(runctx.billingQuartal) &&
                patient.hasDiagnoseBeginntMit(diagnose, "G", runctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(zugehoerigeImpfung), runctx.billingQuartal)) {
            // Replacing '|' with '/' turns, for Z24.1, "|89102A|89102B|89102R|" into
            // "/89102A/89102B/89102R/" for display.
            return zugehoerigeImpfung.replace("|", "/");
        }
        return null;
    }


}
