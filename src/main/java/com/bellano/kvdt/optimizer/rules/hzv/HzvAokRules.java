/*
 * Checks a patient's billing data under the Hzv.BW_AOK contract and reports findings: services to
 * remove, review, add, or suggest as possible. Each public static method is a stand-alone
 * predicate that reads the RuleContext quarter fields and the Patient's services and diagnoses.
 * None of them keeps state or calls another. The two @RulePrerequisite methods decide whether a
 * context and a patient qualify. Each @Rule method returns true when its finding applies;
 * checkKvPseudoZifferWithHzv returns a code or null instead. The quarters listed in each
 * @RuleRequirement correspond to the billingQuartal, quartalMinus or Quartal.getBis* windows its
 * body reads, and rules marked daily = true receive the Date of one treatment day.
 * canBill56544Twice and canBillOrganDonationCounseling also write an APK onto the Action they are
 * given.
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
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

@Rules(RuleCategory.HZV)
public class HzvAokRules {

    /**
     * Pipe-separated list of institution identifiers, passed as one string to patient.hasIk in
     * isAokInsuredPatient. That is its only reader. The entries are bare digit strings with no
     * spaces. Adding or removing one changes which patients pass that prerequisite.
     */
    private final static String aokIkNumbers = "106818216|106818249|106818261|106918228|106918251|107018414|107018425|107018436|107118233|107118277|107310306|107415507|107415518|107415541|107415596|107515520|107515564|107515575|107515586|107615532|107615554|107815705|107815716|107815727|107815738|107815749|107815750|107815761|107815772|107815783|107815794|107815807|108018007|108018110|108018121|108018132|108018325|108018336|108018347|108018358|108018369|108018519|108018520|108018531|108018542|108018553|108018564";

    /**
     * Maps a cluster label to a pipe-separated list of diagnosis codes. The whole map goes to
     * patient.getDiagnoseClusterCount. The Multimorbidität (56544) rules compare that count
     * against three: canBill56544Multimorbidity, lacksThreeDiagnosisClusters and
     * incompleteDiagnosisClustersCurrentQuarter. Adding, removing or splitting a cluster therefore
     * moves all of them together. The static initializer fills the map once, and nothing else here
     * writes to it. A HashMap has no key order, so no result may depend on iteration order.
     */
    private static final Map<String, String> diagnosisClusterCodes = new HashMap<>();

    static {
        // Each put adds one cluster. The key is a readable label only; the value lists the exact
        // codes. Here that is I70.21 through I70.26, six codes in one cluster.
        diagnosisClusterCodes.put("Atherosklerose", "I70.21|I70.22|I70.23|I70.24|I70.25|I70.26");
        diagnosisClusterCodes.put("Chronische Nierenkrankheit", "N18.1|N18.2|N18.3|N18.4|N18.5");
        diagnosisClusterCodes.put("Chronischer Schmerz", "F45.40|F45.41|R52.1|R52.2");
        diagnosisClusterCodes.put("Diabetes mellitus", "E10.20|E10.21|E10.30|E10.31|E10.40|E10.41|E10.50|E10.51|E10.60|E10.61|E10.72|E10.73|E10.74|E10.75|E10.80|E10.81|E10.90|E10.91|E11.20|E11.21|E11.30|E11.31|E11.40|E11.41|E11.50|E11.51|E11.60|E11.61|E11.72|E11.73|E11.74|E11.75|E11.80|E11.81|E11.90|E11.91|E12.20|E12.21|E12.30|E12.31|E12.40|E12.41|E12.50|E12.51|E12.60|E12.61|E12.72|E12.73|E12.74|E12.75|E12.80|E12.81|E12.90|E12.91|E13.20|E13.21|E13.30|E13.31|E13.40|E13.41|E13.50|E13.51|E13.60|E13.61|E13.72|E13.73|E13.74|E13.75|E13.80|E13.81|E13.90|E13.91|G59.0|G63.2|H36.0");
        diagnosisClusterCodes.put("Chronische Erkrankungen der Leber", "B18.0|B18.11|B18.12|B18.13||B18.14|B18.19|B18.2|B18.8|K73.0|K73.1|K73.2|K73.8|I85.9|K70.2|K70.3|K70.40|K70.41|K70.42|K70.48|K71.7|K72.10|K72.18|K74.0|K74.1|K74.2|K74.3|K74.4|K74.5|K74.6|K76.7");
        diagnosisClusterCodes.put("Chronische Erkrankungen der Lunge", "J43.0|J43.1|J43.2|J43.8|J43.9|J44.00|J44.01|J44.02|J44.03|J44.10|J44.11|J44.12|J44.13|J44.80|J44.81|J44.82|J44.83|J44.90|J44.91|J44.92|J44.93|J47|J84.00|J84.01|J84.10|J84.11|J84.80|J84.81|J84.90|J84.91|J96.10|J96.11|J96.19|J98.2|J98.3|J99.0|J99.1|J99.21|J99.22|J99.23|J99.8");
        diagnosisClusterCodes.put("Hypertonie mit Komplikationen, renovaskuläre Hypertonie", "I11.00|I11.01|I11.90|I11.91|I12.00|I12.01|I12.90|I12.91|I13.00|I13.01|I13.10|I13.11|I13.20|I13.21|I13.90|I13.91|I15.00|I15.01|I15.10|I15.11|I15.20|I15.21|I15.80|I15.81|I15.90|I15.91|I67.4");
        diagnosisClusterCodes.put("Kardiologische Erkrankungen", "I47.0|I47.1|I47.2|I48.0|I48.1|I48.2|I48.3|I48.9|I20.1|I20.8|I20.9|I25.10|I25.11|I25.12|I25.13|I25.14|I25.15|I25.16|I25.20|I25.21|I25.22|I25.3|I25.4|I25.5|I25.6|I25.8|I27.0|I27.1|I27.20|I27.28|I27.8|I27.9|I42.0|I42.1|I42.2|I42.3|I42.4|I42.5|I42.6|I42.7|I42.80|I42.88|I42.9|I43.0|I43.1|I43.2|I43.8|I50.00|I50.01|I50.11|I50.12|I50.13|I50.14|I51.5");
        diagnosisClusterCodes.put("Metastasen", "C77.0|C77.1|C77.2|C77.3|C77.4|C77.5|C77.8|C77.9|C78.0|C78.1|C78.2|C78.3|C78.4|C78.5|C78.6|C78.7|C78.8|C79.0|C79.1|C79.2|C79.3|C79.4|C79.5|C79.6|C79.7|C79.81|C79.82|C79.83|C79.84|C79.85|C79.86|C79.88");
        diagnosisClusterCodes.put("Neurologische Erkrankungen", "G10|G20.00|G20.01|G20.10|G20.11|G20.20|G20.21|G21.0|G21.1|G21.2|G21.3|G21.4|G21.8|G23.0|G23.1|G23.2|G23.3|G23.8|G24.0|G24.1|G24.2|G24.3|G24.4|G24.5|G24.8|G25.0|G25.1|G25.2|G25.3|G25.4|G25.5|G25.6|G25.80|G25.81|G25.88|G35.0|G35.10|G35.11|G35.20|G35.21|G35.30|G35.31|G36.0|G36.1|G36.8|G37.0|G37.1|G37.2|G37.5|G37.8|I69.0|I69.1|I69.2|I69.3|I69.4|I69.8");
        diagnosisClusterCodes.put("Arthrose des Kniegelenks, des Hüftgelenks, der Beckenregion oder des Oberschenkels", "M16.0|M16.1|M16.2|M16.3|M16.4|M16.5|M16.6|M16.7|M17.0|M17.1|M17.2|M17.3|M17.4|M17.5|M19.05|M19.25|M19.85|M19.95");
        diagnosisClusterCodes.put("Mittelgradige/Schwere Depression", "F32.1|F32.2|F32.3|F33.1|F33.2|F33.3");
        diagnosisClusterCodes.put("Zustand nach Transplantation", "Z94.0|Z94.1|Z94.2|Z94.3|Z94.4|Z94.5|Z94.6|Z94.7|Z94.80|Z94.81|Z94.88");
        diagnosisClusterCodes.put("Brustkrebs", "C50.0|C50.1|C50.2|C50.3|C50.4|C50.5|C50.6|C50.8");
        diagnosisClusterCodes.put("Rheumatoide Arthritis, Spondylosis ankylosans, Psoariasis-Arthropathie", "M05.00|M05.01|M05.02|M05.03|M05.04|M05.05|M05.06|M05.07|M05.08|M05.10|M05.11|M05.12|M05.13|M05.14|M05.15|M05.16|M05.17|M05.18|M05.20|M05.21|M05.22|M05.23|M05.24|M05.25|M05.26|M05.27|M05.28|M05.30|M05.31|M05.32|M05.33|M05.34|M05.35|M05.36|M05.37|M05.38|M05.80|M05.81|M05.82|M05.83|M05.84|M05.85|M05.86|M05.87|M05.88|M05.90|M05.91|M05.92|M05.93|M05.94|M05.95|M05.96|M05.97|M05.98|M06.00|M06.01|M06.02|M06.03|M06.04|M06.05|M06.06|M06.07|M06.08|M06.10|M06.11|M06.12|M06.13|M06.14|M06.15|M06.16|M06.17|M06.18|M06.20|M06.21|M06.22|M06.23|M06.24|M06.25|M06.26|M06.27|M06.28|M06.30|M06.31|M06.32|M06.33|M06.34|M06.35|M06.36|M06.37|M06.38|M06.40|M06.41|M06.42|M06.43|M06.44|M06.45|M06.46|M06.47|M06.48|M06.80|M06.81|M06.82|M06.83|M06.84|M06.85|M06.86|M06.87|M06.88|M06.90|M06.91|M06.92|M06.93|M06.94|M06.95|M06.96|M06.97|M06.98|L40.5|M45.00|M45.01|M45.02|M45.03|M45.04|M45.05|M45.06|M45.07|M45.08");
        diagnosisClusterCodes.put("Chronisch entzündliche Darmerkrankungen", "K50.0|K50.1|K50.80|K50.81|K50.82|K50.88|K51.0|K51.2|K51.3|K51.4|K51.5|K51.8");
        diagnosisClusterCodes.put("Dekubitus", "L89.00|L89.01|L89.02|L89.03|L89.04|L89.05|L89.06|L89.07|L89.08|L89.10|L89.11|L89.12|L89.13|L89.14|L89.15|L89.16|L89.17|L89.18|L89.20|L89.21|L89.22|L89.23|L89.24|L89.25|L89.26|L89.27|L89.28|L89.30|L89.31|L89.32|L89.33|L89.34|L89.35|L89.36|L89.37|L89.38|L89.90|L89.91|L89.92|L89.93|L89.94|L89.95|L89.96|L89.97|L89.98|L97|L98.4");
        diagnosisClusterCodes.put("Sucht/Alkohol", "F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|G62.1");
        diagnosisClusterCodes.put("Paresen", "G80.0|G80.1|G80.2|G80.3|G80.4|G80.8|G80.9|G81.0|G81.1|G82.02|G82.03|G82.12|G82.13|G82.22|G82.23|G82.32|G82.33|G82.42|G82.43|G82.52|G82.53|G83.0|G83.1|G83.2|G83.3");
        diagnosisClusterCodes.put("Gerinnungsstörungen", "D66|D67|D68.00|D68.01|D68.1|D68.20|D68.21|D68.22|D68.23|D68.24|D68.25|D68.26|D68.28|D68.31|D68.32|D68.4|D68.5|D68.6|D68.8|D69.1|D69.2|D69.3|D69.40|D69.41|D69.52|D69.53|D69.57|D69.58|D69.60|D69.61|D69.80|D69.88");
    }

    /**
     * Prerequisite on the context alone: true when ctx.isKv accepts the literal region name. No
     * patient data is read, so every patient in a context that fails it fails together.
     */
    @RulePrerequisite
    public static boolean isBadenWuerttemberg(RuleContext ctx) {
        return ctx.isKv("Baden-Württemberg");
    }

    /**
     * Joins three conditions with short-circuit &&. The IK must be in aokIkNumbers, the context
     * must report the patient as HzV, and the patient must hold the Hzv.BW_AOK contract. When the
     * IK check fails, neither ctx.isHzvPatient nor hasHzvVertrag is called.
     */
    @RulePrerequisite
    public static boolean isAokInsuredPatient(RuleContext ctx, Patient patient) {
        return patient.hasIk(aokIkNumbers) && ctx.isHzvPatient(patient) && patient.hasHzvVertrag(Hzv.BW_AOK);
    }

    /**
     * Flags the Behandlungspauschale when more than one distinct LANR billed it in the billing
     * quarter. The action is a review, not a removal, so no entry is picked as the wrong one.
     */
    @Rule(name = "HzV AOK Behandlungspauschale 0000 nur durch einen Arzt in der gleichen Betriebsstätte abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "0000", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean hasMultipleLanrOn0000(RuleContext ctx, Patient patient) {

        // Filters by exact equality with Hzv.BW_AOK.gnr("0000") rather than through hasLeistung.
        // It then collects the LANRs into a Set, so repeats collapse. Entries by A, A and B give
        // {A, B}, size 2, and the rule fires. Three entries all by A give size 1, and it stays
        // silent.
        return patient.getLeistungen(ctx.billingQuartal)
                .stream()
                .filter(l -> Hzv.BW_AOK.gnr("0000").equals(l.getGnr()))
                .map(ScheinLeistung::getLanr)
                .collect(Collectors.toSet())
                .size() > 1;

    }

    /**
     * Flags a 0003 when no code from ChronicCodeSets.joinChronicCodes() is found with the true
     * flag in the same billing quarter. A chronic diagnosis recorded only in an earlier quarter
     * does not satisfy it; missingChronicDiagnosisInCurrentQuarter reports that case separately.
     */
    @Rule(name = "HzV AOK Chronikerpauschale (0003) ohne entsprechende gesicherte Diagnose", action = ActionType.UEBERPRUEFEN, gnr = "0003", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksChronicDiagnosisFor0003(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0003"), ctx.billingQuartal) && !patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, ctx.billingQuartal);
    }

    /**
     * Removal once getLeistungCount for 0003 in the billing quarter reaches 2. A single 0003
     * passes, and earlier quarters are not counted.
     */
    @Rule(name = "HzV AOK Chronikerpauschale (0003) nur ein Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean exceeds0003CaseLimit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BW_AOK.gnr("0003"), ctx.billingQuartal) > 1;
    }

    /**
     * Fires when a 0003 exists but neither 0000 nor 0000F appears anywhere in the quarter. The
     * contact may fall on any day; no date matching is done.
     */
    @Rule(name = "HzV AOK Chronikerpauschale (0003) nur mit einem persönlichem/telemed. Hausarzt-Patienten-Kontakt (Kennzeichnung 0000|0000F) abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "0003", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacks0000ContactFor0003(RuleContext ctx, Patient patient) {
        return !patient.hasLeistung(Hzv.BW_AOK.gnr("0000|0000F"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BW_AOK.gnr("0003"), ctx.billingQuartal);
    }

    /**
     * Suggests adding 0003. It needs a 0000 contact, no 0003 yet, and a chronic diagnosis in the
     * billing quarter. It mirrors lacksChronicDiagnosisFor0003 and lacks0000ContactFor0003, so the
     * same inputs decide whether 0003 is suggested or questioned.
     */
    @Rule(name = "HzV AOK Chronikerpauschale (0003) abrechenbar", action = ActionType.NACHTRAGEN, gnr = "0003", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean canBill0003(RuleContext ctx, Patient patient) {

        // Any 0004 or 0005 in the quarter returns false before the other lookups. A substitute or
        // Zielauftrag case never gets this suggestion, even with 0000 and a chronic diagnosis
        // present; onlyHausarzt0003 removes a 0003 in the same situation.
        if (patient.hasLeistung(Hzv.BW_AOK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }

        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("0003"), ctx.billingQuartal) &&
                patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, ctx.billingQuartal);
    }

    /**
     * Fires on a 0000 patient when a chronic diagnosis was recorded in quartalMinus1 or
     * quartalMinus2 but not in the billing quarter. Example: a chronic code in quartalMinus2 only,
     * none since, plus a 0000 now: the rule fires. The same code in the billing quarter silences
     * it.
     */
    @Rule(name = "HzV AOK gesicherte Diagnose zu Chronikerpauschale (0003) in Vorquartalen vorhanden, fehlt im aktuellen Quartal", action = ActionType.UEBERPRUEFEN, gnr = "0000", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean missingChronicDiagnosisInCurrentQuarter(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))  &&
                !patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, ctx.billingQuartal);
    }

    /**
     * Suggests 56544 for a 0000 patient with no 56544 yet when the cluster count for the billing
     * quarter is above 2. A count of 3 passes the > 2 test; a count of 2 does not.
     * lacksThreeDiagnosisClusters uses the same split from the other side.
     */
    @Rule(name = "HzV AOK Versorgungsleistung Multimorbidität (56544) möglich", action = ActionType.NACHTRAGEN, gnr = "56544", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean canBill56544Multimorbidity(RuleContext ctx, Patient patient) {

        // Same early exit as canBill0003. A 0004 or 0005 suppresses the suggestion whatever the
        // diagnoses are.
        if (patient.hasLeistung(Hzv.BW_AOK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }

        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) && !patient.hasLeistung(Hzv.BW_AOK.gnr("56544"), ctx.billingQuartal) &&
                patient.getDiagnoseClusterCount(ctx.billingQuartal, diagnosisClusterCodes) > 2;
    }

    /**
     * For an already billed 56544, a cluster count below 3 raises a review. Together with
     * canBill56544Multimorbidity, a count of 0 to 2 never supports 56544, and a count of 3 or more
     * always does.
     */
    @Rule(name = "HzV AOK Versorgungsleistung Multimorbidität (56544) benötigt mindestens drei verschiedene gesicherte Grunderkrankungen", action = ActionType.UEBERPRUEFEN, gnr = "56544", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksThreeDiagnosisClusters(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56544"), ctx.billingQuartal) &&
                patient.getDiagnoseClusterCount(ctx.billingQuartal, diagnosisClusterCodes) < 3;
    }

    /**
     * Fires on a 0000 patient when quartalMinus1 reached 3 or more clusters but the billing
     * quarter has fewer. Only the immediately preceding quarter is compared, so a drop relative to
     * quartalMinus2 alone is not seen.
     */
    @Rule(name = "HzV AOK gesicherte Diagnose zu Versorgungsleistung Multimorbidität (56544) im Vorquartal vorhanden, im aktuellen Quartal unvollständig", action = ActionType.UEBERPRUEFEN, gnr = "0000", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean incompleteDiagnosisClustersCurrentQuarter(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                patient.getDiagnoseClusterCount(ctx.billingQuartal, diagnosisClusterCodes) < 3 &&
                patient.getDiagnoseClusterCount(ctx.quartalMinus1, diagnosisClusterCodes) > 2;
    }

    /**
     * Daily rule. The three-argument hasLeistung limits both lookups to the given date within the
     * billing quarter. A 56544 fires when that same day has neither 0000 nor 0000F, even if a
     * contact exists on another day of the quarter.
     */
    @Rule(name = "HzV AOK Versorgungsleistung Multimorbidität (56544) nur mit persönlichem/telemedizin. Hausarzt-Patienten-Kontakt (Kennzeichnung 0000|0000F) abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "56544", hzv = Hzv.BW_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksPersonalContactOn56544Day(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56544"), ctx.billingQuartal, date) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("0000|0000F"), ctx.billingQuartal, date);
    }

    /**
     * Case limit of two. The third 56544 in the billing quarter makes the count 3, which is > 2,
     * so the rule fires.
     */
    @Rule(name = "HzV AOK Versorgungsleistung Multimorbidität (56544) höchstens 2 Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "56544", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean exceeds56544CaseLimit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BW_AOK.gnr("56544"), ctx.billingQuartal) > 2;
    }


    /**
     * Daily limit. getLeistungCountFromDate counts 56544 entries on the given date, so two on one
     * day fire. Two on different days pass here and are only bounded by exceeds56544CaseLimit.
     */
    @Rule(name = "HzV AOK Versorgungsleistung Multimorbidität (56544) nur ein Mal am Behandlungstag abrechenbar", action = ActionType.ENTFERNEN, gnr = "56544", hzv = Hzv.BW_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean exceeds56544DailyLimit(RuleContext ctx, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BW_AOK.gnr("56544"), ctx.billingQuartal, date) > 1;
    }

    /**
     * Suggests a second 56544 and, when successful, anchors it to a 0000 on a different day by
     * writing an APK into action. The guard needs at least one 56544 but fewer than two, so
     * exactly one, plus at least two 0000 entries in the quarter.
     */
    @Rule(name = "HzV AOK Versorgungsleistung Multimorbidität (56544) 2 Mal im Behandlungsfall abrechenbar", action = ActionType.NACHTRAGEN, gnr = "56544", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean canBill56544Twice(RuleContext ctx, Patient patient, Action action) {
        if (patient.hasLeistung(Hzv.BW_AOK.gnr("56544"), ctx.billingQuartal)
                && patient.getLeistungCount(Hzv.BW_AOK.gnr("56544"), ctx.billingQuartal) < 2
                && patient.getLeistungCount(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) > 1) {

            // Takes the 56544 entry that getLeistung returns for 1L. Wrapping it in
            // Optional.ofNullable means a null result skips to the final false instead of
            // dereferencing getDatum.
            Optional<ScheinLeistung> l1 = Optional.ofNullable(patient.getLeistung(Hzv.BW_AOK.gnr("56544"), 1L, ctx.billingQuartal));

            if (l1.isPresent()) {
                // Finds the first 0000 whose date differs from the 56544's date. The gnr is
                // compared by exact equality. Example: 56544 on the 3rd, 0000 on the 3rd and the
                // 20th: the entry from the 20th is chosen. If every 0000 shares the 56544's date,
                // nothing is found and the method returns false. Date.compareTo compares full
                // timestamps, so any difference in stored time also counts as different.
                Optional<ScheinLeistung> l2 = patient.getLeistungen(ctx.billingQuartal)
                        .stream()
                        .filter(l -> l.getGnr().equals(Hzv.BW_AOK.gnr("0000"))
                                && l.getDatum().compareTo(l1.get().getDatum())!=0)
                        .findFirst();

                if (l2.isPresent()) {
                    // The action is modified only on this true path. It receives an APK built from
                    // the chosen 0000 entry.
                    action.setAPK(new APK(l2.get()));
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Removal at the second 0008 in the billing quarter; earlier quarters are not counted.
     */
    @Rule(name = "HzV AOK Pflegeheimpauschale (0008) nur ein Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "0008", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean exceeds0008CaseLimit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BW_AOK.gnr("0008"), ctx.billingQuartal) > 1;
    }

    /**
     * Flags a 0008 with neither 0000 nor 0000F in the quarter. The contact may be on any day,
     * unlike the per-day check for 56544.
     */
    @Rule(name = "HzV AOK Pflegeheimpauschale (0008) nur mit einem persönlichem/telemed. Hausarzt-Patienten-Kontakt (Kennzeichnung 0000|0000F) abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "0008", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksPersonalContactFor0008(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0008"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BW_AOK.gnr("0000|0000F"), ctx.billingQuartal);
    }

    /**
     * Fires when 0008 was billed in quartalMinus1, there is a 0000 now, and there is no 0008 now.
     * Only the immediately preceding quarter is read, so a 0008 two quarters back does not trigger
     * it.
     */
    @Rule(name = "HzV AOK Arzt-Patienten-Kontakt ohne Pflegeheimpauschale (0008), Pflegeheimpauschale im Vorquartal vorhanden", action = ActionType.UEBERPRUEFEN, gnr = "0008", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ,Quartale.VQ})
    public static boolean missing0008InCurrentQuarter(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0008"), ctx.quartalMinus1)
                && patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BW_AOK.gnr("0008"), ctx.billingQuartal);
    }

    /**
     * Removal at the second 56871 in the billing quarter.
     */
    @Rule(name = "HzV AOK palliativmedizinische Betreuung und Koordination (56871) nur ein Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "56871", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean exceeds56871CaseLimit(RuleContext ctx, Patient patient) {        return patient.getLeistungCount(Hzv.BW_AOK.gnr("56871"), ctx.billingQuartal) > 1;
    }

    /**
     * Fires only when 56871 is present in each of the four quarters from billingQuartal back to
     * quartalMinus3. Example: present now, in quartalMinus1 and in quartalMinus2 but not in
     * quartalMinus3: three in a row, no finding. Any gap breaks the run.
     */
    @Rule(name = "HzV AOK palliativmedizinische Betreuung und Koordination (56871) höchstens 3 Quartale hintereinander abrechenbar", action = ActionType.ENTFERNEN, gnr = "56871", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ})
    public static boolean exceeds56871ConsecutiveQuarters(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56871"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BW_AOK.gnr("56871"), ctx.quartalMinus1)
                && patient.hasLeistung(Hzv.BW_AOK.gnr("56871"), ctx.quartalMinus2)
                && patient.hasLeistung(Hzv.BW_AOK.gnr("56871"), ctx.quartalMinus3);
    }

    /**
     * Flags 56871 when the billing quarter has neither 0000 nor 0000F; dates are not matched.
     */
    @Rule(name = "HzV AOK palliativmedizinische Betreuung und Koordination (56871) nur mit einem persönlichem/telemed. Hausarzt-Patienten-Kontakt (Kennzeichnung 0000|0000F) abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "56871", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksPersonalContactFor56871(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56871"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BW_AOK.gnr("0000|0000F"), ctx.billingQuartal);
    }

    /**
     * Flags 56871 when Z51.5 is not found with the true flag in the billing quarter. An earlier
     * Z51.5 is reported separately by missingPalliativeDiagnosisCurrentQuarter.
     */
    @Rule(name = "HzV AOK palliativmedizinische Betreuung und Koordination (56871) ohne entsprechende gesicherte Diagnose (Z51.5)", action = ActionType.UEBERPRUEFEN, gnr = "56871", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksPalliativeDiagnosisFor56871(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56871"), ctx.billingQuartal) &&
                !patient.hasDiagnose("Z51.5", true, ctx.billingQuartal);
    }

    /**
     * Suggests 56871 for a 0000 patient with Z51.5 in the billing quarter. A 56871 in any of the
     * four quarters from billingQuartal to quartalMinus3 blocks it. Example: one billed only in
     * quartalMinus3 still blocks it; once that falls out of the window, the suggestion can return.
     */
    @Rule(name = "HzV AOK palliativmedizinische Betreuung und Koordination (56871) möglich, keine Parallelabrechnung neben SAPV vorgesehen", action = ActionType.NACHTRAGEN, gnr = "56871", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean canBill56871(RuleContext ctx, Patient patient) {

        // Same early exit as the other suggestions: a 0004 or 0005 in the quarter ends the check
        // with false.
        if (patient.hasLeistung(Hzv.BW_AOK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }

        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                patient.hasDiagnose("Z51.5", true, ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("56871"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3));

    }

    /**
     * Removal when 56871 and 0004 both appear in the billing quarter, on any days. 0005 is not
     * part of this conflict.
     */
    @Rule(name = "HzV AOK palliativmedizinische Betreuung und Koordination (56871) im Behandlungsfall nicht neben Vertreterpauschale (0004) abrechenbar", action = ActionType.ENTFERNEN, gnr = "56871", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflicts56871With0004(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56871"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BW_AOK.gnr("0004"), ctx.billingQuartal);
    }

    /**
     * Fires on a 0000 patient when Z51.5 was recorded in quartalMinus1 but is missing from the
     * billing quarter. Older quarters are not consulted.
     */
    @Rule(name = "HzV AOK gesicherte palliative Diagnose Z51.5 im Vorquartal vorhanden, fehlt im aktuellen Quartal", action = ActionType.UEBERPRUEFEN, gnr = "0000", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ,Quartale.VQ})
    public static boolean missingPalliativeDiagnosisCurrentQuarter(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasDiagnose("Z51.5", true, ctx.billingQuartal) &&
                patient.hasDiagnose("Z51.5", true, ctx.quartalMinus1);
    }

    /**
     * The checks for 56872 through 56877 share one shape: the visit code billed in the quarter
     * with no Z51.5 carrying the true flag in that quarter. Only the gnr differs, so changing the
     * diagnosis requirement means editing each copy.
     */
    @Rule(name = "HzV AOK palliativmedizinischer Besuch (56872) ohne gesicherte Z51.5", action = ActionType.UEBERPRUEFEN, gnr = "56872", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksPalliativeDiagnosisFor56872(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56872"), ctx.billingQuartal) &&
                !patient.hasDiagnose("Z51.5", true, ctx.billingQuartal);
    }

    /**
     * Copy of the Z51.5 check for 56873; the diagnosis and quarter are the same as for 56872.
     */
    @Rule(name = "HzV AOK palliativmedizinischer Besuch (56873) ohne gesicherte Z51.5", action = ActionType.UEBERPRUEFEN, gnr = "56873", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksPalliativeDiagnosisFor56873(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56873"), ctx.billingQuartal) &&
                !patient.hasDiagnose("Z51.5", true, ctx.billingQuartal);
    }

    /**
     * Copy of the Z51.5 check for 56874.
     */
    @Rule(name = "HzV AOK palliativmedizinischer Besuch (56874) ohne gesicherte Z51.5", action = ActionType.UEBERPRUEFEN, gnr = "56874", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksPalliativeDiagnosisFor56874(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56874"), ctx.billingQuartal) &&
                !patient.hasDiagnose("Z51.5", true, ctx.billingQuartal);
    }

    /**
     * Copy of the Z51.5 check for 56875; requires0000For56875 separately requires a 0000 for this
     * code.
     */
    @Rule(name = "HzV AOK palliativmedizinischer Besuch (56875) ohne gesicherte Z51.5", action = ActionType.UEBERPRUEFEN, gnr = "56875", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksPalliativeDiagnosisFor56875(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56875"), ctx.billingQuartal) &&
                !patient.hasDiagnose("Z51.5", true, ctx.billingQuartal);
    }

    /**
     * Substitute-visit variant for 56876. The Z51.5 requirement is identical to the regular
     * visits.
     */
    @Rule(name = "HzV AOK palliativmedizinischer Besuch eines Vertreterarztes (56876) ohne gesicherte Z51.5", action = ActionType.UEBERPRUEFEN, gnr = "56876", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksPalliativeDiagnosisFor56876(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56876"), ctx.billingQuartal) &&
                !patient.hasDiagnose("Z51.5", true, ctx.billingQuartal);
    }

    /**
     * Substitute-visit variant for 56877.
     */
    @Rule(name = "HzV AOK palliativmedizinischer Besuch eines Vertreterarztes (56877) ohne gesicherte Z51.5", action = ActionType.UEBERPRUEFEN, gnr = "56877", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksPalliativeDiagnosisFor56877(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56877"), ctx.billingQuartal) &&
                !patient.hasDiagnose("Z51.5", true, ctx.billingQuartal);
    }

    /**
     * The NACHTRAGEN action targets 0000, not 56875. The finding is a 56875 whose quarter lacks
     * the 0000 contact.
     */
    @Rule(name = "HzV AOK palliativmedizinischer Besuch (56875) nur neben der Behandlungspauschale (0000) abrechenbar", action = ActionType.NACHTRAGEN, gnr = "0000", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean requires0000For56875(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56875"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal);
    }

    /**
     * Flags any regular visit code from 56872 to 56875 in a quarter that also holds 0004 or 0005.
     * The annotation points the reviewer at 56876/56877; the removal for the same situation is
     * onlyHausarztForPalliativeVisits.
     */
    @Rule(name = "HzV AOK palliativmedizinische Besuche (56872, 56873, 56874, 56875) nicht im Vertreterfall (0004) oder Zielauftragsfall (0005) abrechenbar, palliativmedizinischer Besuch eines Vertreterarztes (56876, 56877) prüfen", action = ActionType.UEBERPRUEFEN, gnr = "56876/56877", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean visitsInSubstituteCase(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56872|56873|56874|56875"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BW_AOK.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * Order check for the regular visit chain: 56873 without 56872 in the same quarter fires. The
     * next two methods move one step up, so 56874 needs 56873 and 56875 needs 56874. Only presence
     * in the quarter is compared, not dates, so a 56873 dated before the 56872 still passes.
     */
    @Rule(name = "HzV AOK palliativmedizinsiche Besuche (56872, 56873, 56874, 56875) sind aufsteigend zu dokumentieren", action = ActionType.UEBERPRUEFEN, gnr = "56872", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean ascending56872Order(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56873"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("56872"), ctx.billingQuartal);
    }

    /**
     * Second link of the chain: 56874 present, 56873 absent.
     */
    @Rule(name = "HzV AOK palliativmedizinsiche Besuche (56872, 56873, 56874, 56875) sind aufsteigend zu dokumentieren", action = ActionType.UEBERPRUEFEN, gnr = "56873", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean ascending56873Order(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56874"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("56873"), ctx.billingQuartal);
    }

    /**
     * Third link of the chain: 56875 present, 56874 absent.
     */
    @Rule(name = "HzV AOK palliativmedizinsiche Besuche (56872, 56873, 56874, 56875) sind aufsteigend zu dokumentieren", action = ActionType.UEBERPRUEFEN, gnr = "56874", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean ascending56874Order(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56875"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("56874"), ctx.billingQuartal);
    }

    /**
     * Substitute pair: 56877 needs 56876 in the same quarter, again by presence only.
     */
    @Rule(name = "HzV AOK palliativmedizinsiche Besuche eines Vertreterarztes (56876, 56877) sind aufsteigend zu dokumentieren", action = ActionType.UEBERPRUEFEN, gnr = "56876", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean ascending56876Order(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56877"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("56876"), ctx.billingQuartal);
    }

    /**
     * Daily cap across the four regular visit codes combined. Two entries of any mix on one date
     * fire, for example 56872 and 56873 on the same day. The codes are passed bare, not through
     * Hzv.BW_AOK.gnr, so the count uses them as written.
     */
    @Rule(name = "HzV AOK palliativmedizinsiche Besuche (56872, 56873, 56874, 56875) nur ein Mal am Behandlungstag abrechenbar", action = ActionType.ENTFERNEN, gnr = "56872/56873/56874/56875", hzv = Hzv.BW_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean exceedsDailyPalliativeVisitLimit(RuleContext ctx, Patient patient, Date date) {
        return patient.getLeistungCountFromDate("56872|56873|56874|56875", ctx.billingQuartal, date) > 1;
    }

    /**
     * Same combined daily cap for the substitute codes 56876 and 56877, also passed bare.
     */
    @Rule(name = "HzV AOK palliativmedizinsiche Besuche (56876, 56877) nur ein Mal am Behandlungstag abrechenbar", action = ActionType.ENTFERNEN, gnr = "56876/56877", hzv = Hzv.BW_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean exceedsDailySubstituteVisitLimit(RuleContext ctx, Patient patient, Date date) {
        return patient.getLeistungCountFromDate("56876|56877", ctx.billingQuartal, date) > 1;
    }

    /**
     * Single-code daily cap for 56875. One 56875 plus one 56872 on the same day passes here but
     * fires exceedsDailyPalliativeVisitLimit.
     */
    @Rule(name = "HzV AOK palliativmedizinsicher Besuch (56875) nur ein Mal am Behandlungstag abrechenbar", action = ActionType.ENTFERNEN, gnr = "56875", hzv = Hzv.BW_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean exceedsDaily56875Limit(RuleContext ctx, Patient patient, Date date) {
        return patient.getLeistungCountFromDate("56875", ctx.billingQuartal, date) > 1;
    }

    /**
     * Single-code daily cap for 56877. It overlaps exceedsDailySubstituteVisitLimit in the same
     * way.
     */
    @Rule(name = "HzV AOK palliativmedizinsicher Besuch im Vertreterfall (56877) nur ein Mal am Behandlungstag abrechenbar", action = ActionType.ENTFERNEN, gnr = "56877", hzv = Hzv.BW_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean exceedsDaily56877Limit(RuleContext ctx, Patient patient, Date date) {
        return patient.getLeistungCountFromDate("56877", ctx.billingQuartal, date) > 1;
    }

    /**
     * Hint for a 0000 patient with Z51.5 in the billing quarter. It fires only when 56872 appears
     * in none of the four quarters from billingQuartal to quartalMinus3. A 56872 anywhere in that
     * window silences it.
     */
    @Rule(name = "HzV AOK hausärztlicher Kontakt bei gesicherter palliativer Diagnose (Z51.5), eventuell palliativer Hausbesuch abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "56872", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean missingHouseVisitFor56872(RuleContext ctx, Patient patient) {
        return  patient.hasDiagnose("Z51.5", true, ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("56872"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3));
    }

    /**
     * Substitute counterpart. It is keyed on 0004 instead of 0000 and on 56876 instead of 56872; a
     * 0005 case does not trigger it.
     */
    @Rule(name = "HzV AOK Vertreterpauschale bei gesicherter palliativer Diagnose (Z51.5), eventuell palliativer Hausbesuch abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "56876", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean missingSubstituteVisitFor56876(RuleContext ctx, Patient patient) {
        return  patient.hasDiagnose("Z51.5", true, ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BW_AOK.gnr("0004"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("56876"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) ;
    }

    /**
     * Hint to continue a 56872 series. It needs a 0000 now, no 56872 now, at least one 56872 in
     * quartalMinus1 to quartalMinus3, and a getLeistungCount below 3 across those three quarters.
     * Example: one in quartalMinus1 and one in quartalMinus2 give a count of 2, so it fires. One
     * in each of the three prior quarters gives 3, so it stays silent; a fourth quarter would trip
     * exceeds56872ConsecutiveQuarters.
     */
    @Rule(name = "HzV AOK palliativmedizinsicher Besuch (56872) im Vorquartal vorhanden, eventuell auch im aktuellen Quartal abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "56872", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ})
    public static boolean incomplete56872Series(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("56872"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BW_AOK.gnr("56872"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) &&
                patient.getLeistungCount(Hzv.BW_AOK.gnr("56872"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) < 3;
    }

    /**
     * Same series hint for 56876, with the same presence test and count-below-3 bound over
     * quartalMinus1 to quartalMinus3.
     */
    @Rule(name = "HzV AOK palliativmedizinsicher Besuch im Vertreterfall (56876) im Vorquartal vorhanden, eventuell auch im aktuellen Quartal abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "56876", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ})
    public static boolean incomplete56876Series(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("56876"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BW_AOK.gnr("56876"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) &&
                patient.getLeistungCount(Hzv.BW_AOK.gnr("56876"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) < 3;
    }

    /**
     * Removal when 56872 is present in all four quarters from billingQuartal to quartalMinus3. Any
     * missing quarter breaks the run, and the && chain stops at the first absent quarter.
     */
    @Rule(name = "HzV AOK palliativmedizinischer Besuch (56872) höchstens 3 Quartale hintereinander abrechenbar", action = ActionType.ENTFERNEN, gnr = "56872", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ})
    public static boolean exceeds56872ConsecutiveQuarters(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56872"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BW_AOK.gnr("56872"), ctx.quartalMinus1)
                && patient.hasLeistung(Hzv.BW_AOK.gnr("56872"), ctx.quartalMinus2)
                && patient.hasLeistung(Hzv.BW_AOK.gnr("56872"), ctx.quartalMinus3);
    }

    /**
     * Same four-quarter run check for 56876.
     */
    @Rule(name = "HzV AOK palliativmedizinischer Besuch im Vertreterfall (56876) höchstens 3 Quartale hintereinander abrechenbar", action = ActionType.ENTFERNEN, gnr = "56876", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ})
    public static boolean exceeds56876ConsecutiveQuarters(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56876"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BW_AOK.gnr("56876"), ctx.quartalMinus1)
                && patient.hasLeistung(Hzv.BW_AOK.gnr("56876"), ctx.quartalMinus2)
                && patient.hasLeistung(Hzv.BW_AOK.gnr("56876"), ctx.quartalMinus3);
    }

    /**
     * Removes a regular visit code from a quarter with 0004 or 0005. The gnr parameter is passed
     * through Hzv.BW_AOK.gnr before the lookup, like the fixed codes elsewhere.
     */
    @Rule(name = "HzV AOK palliativmedizinische Besuche (56872, 56873, 56874, 56875) nur durch Hausarzt abrechenbar, nicht durch Vertreterarzt", action = ActionType.ENTFERNEN, gnr = "56872|56873|56874|56875", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean onlyHausarztForPalliativeVisits(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0004|0005"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BW_AOK.gnr(gnr), ctx.billingQuartal);
    }

    /**
     * Mirror of onlyHausarztForPalliativeVisits. It removes 56876 or 56877 from a quarter that has
     * a 0000 and no 0004 or 0005. Both the 0000 and the absence of substitute codes are needed, so
     * an empty quarter does not fire.
     */
    @Rule(name = "HzV AOK palliativmedizinische Besuche im Vertreterfall (56876, 56877) nur durch Vertreterarzt abrechenbar, nicht durch Hausarzt", action = ActionType.ENTFERNEN, gnr = "56876|56877", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean onlySubstituteForSubstituteVisits(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("0004|0005"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BW_AOK.gnr(gnr), ctx.billingQuartal);
    }

    /**
     * Same condition as onlySubstituteForSubstituteVisits, with both substitute codes tested in
     * one lookup. The action points at the regular codes 56872 to 56875, so one quarter can
     * produce both findings.
     */
    @Rule(name = "HzV AOK palliativmedizinische Besuche (56876, 56877) nur im Vertreterfall (0004) oder Zielauftragsfall (0005) abrechenbar, palliativmedizinischer Besuch (56872, 56873, 56874, 56875) prüfen", action = ActionType.ENTFERNEN, gnr = "56872/56873/56874/56875", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkSubstituteVisitsAgainstHausarzt(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("0004|0005"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BW_AOK.gnr("56876|56877"), ctx.billingQuartal);
    }

    /**
     * Fires at the second 0004 in the billing quarter. The action is a review, not a removal.
     */
    @Rule(name = "HzV AOK Vertreterpauschale (0004) muss nicht öfter als ein Mal im Behandlungsfall abgerechnet werden", action = ActionType.UEBERPRUEFEN, gnr = "0004", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean exceeds0004CaseLimit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BW_AOK.gnr("0004"), ctx.billingQuartal) > 1;
    }

    /**
     * Removal at the second 56564 in the billing quarter.
     */
    @Rule(name = "HzV AOK PraCMan-Zuschlag (56564) nur ein Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "56564", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean exceeds56564CaseLimit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BW_AOK.gnr("56564"), ctx.billingQuartal) > 1;
    }

    /**
     * Reminder: 56564 in quartalMinus1, a 0000 now, and no 56564 now. Only the immediately
     * preceding quarter counts.
     */
    @Rule(name = "HzV AOK PraCMan Pauschale (56564) im Vorquartal vorhanden, eventuell auch im aktuellen Quartal abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "56564", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ,Quartale.VQ})
    public static boolean missing56564InPriorQuarter(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56564"), ctx.quartalMinus1)
                && patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BW_AOK.gnr("56564"), ctx.billingQuartal);
    }

    /**
     * Daily rule: fires when 0004 and 0005 fall on the same date. On different days of the quarter
     * they raise nothing here.
     */
    @Rule(name = "HzV AOK Vertreterpauschale (0004) am Behandlungstag nicht neben der Zielauftragspauschale (0005) abrechenbar", action = ActionType.ENTFERNEN, gnr = "0004", hzv = Hzv.BW_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflicts0004With0005Daily(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0004"), ctx.billingQuartal, date) &&
                patient.hasLeistung(Hzv.BW_AOK.gnr("0005"), ctx.billingQuartal, date);
    }

    /**
     * Fires when the billing quarter holds both 0000 and 0005 and a 0000 also exists in at least
     * one of quartalMinus1 to quartalMinus3. A first-time 0000 alongside 0005, with no earlier
     * 0000, does not fire.
     */
    @Rule(name = "HzV AOK Zielauftrag (0005) nicht neben der 0000 innerhalb der gleichen BAG, MVZ abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "0000", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean zielauftragNotWithBehandlungspauschale(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) &&
                patient.hasLeistung(Hzv.BW_AOK.gnr("0005"), ctx.billingQuartal);
    }

    /**
     * Suggests 01731 at most once per calendar year, from age 45, for male patients with a 0000
     * contact.
     */
    @Rule(name = "HzV AOK Krebsvorsorge Mann (01731) möglich", action = ActionType.POTENTIAL, gnr = "01731", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean canBillMaleCancerScreening(RuleContext ctx, Patient patient) {

        // The bare 01731 and the contract form are both checked over Quartal.getBisJahresanfang. A
        // screening billed in either form since the start of the year blocks the suggestion.
        if (patient.hasLeistung("01731", Quartal.getBisJahresanfang(ctx.billingQuartal))) {
            return false;
        }

        if (patient.hasLeistung(Hzv.BW_AOK.gnr("01731"), Quartal.getBisJahresanfang(ctx.billingQuartal))){
            return false;
        }

        // Substitute or Zielauftrag cases never get the suggestion; conflicts01731WithSubstitute
        // removes a 01731 in such a quarter.
        if (patient.hasLeistung(Hzv.BW_AOK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }

        // Short-circuit && means getLeistung is only reached once a 0000 is known to exist. Age is
        // taken on the date of the entry returned for 1L. getAlterAnTag > 44 means 45 or older on
        // that day: 44 fails, 45 passes. getGeschlecht must equal "M".
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                patient.getAlterAnTag(patient.getLeistung(Hzv.BW_AOK.gnr("0000"), 1L,ctx.billingQuartal).getDatum()) > 44 &&
                patient.getGeschlecht().equals("M");
    }

    /**
     * Daily removal: 01731 on a day when getAlterAnTag is below 45. With the > 44 in
     * canBillMaleCancerScreening, both rules place the boundary at 45.
     */
    @Rule(name = "HzV AOK Krebsvorsorge Mann (01731) erst ab einem Alter von 45 Jahren +1 Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.BW_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean tooYoungFor01731Daily(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01731"), ctx.billingQuartal, date) &&
                patient.getAlterAnTag(date) < 45;
    }

    /**
     * Fires when 01731 is in the billing quarter and its count over Quartal.getBisJahresanfang
     * exceeds 1. Only the contract form is counted, unlike the bare lookup in
     * canBillMaleCancerScreening.
     */
    @Rule(name = "HzV AOK Krebsvorsorge Mann (01731) nur ein Mal im Kalenderjahr abrechenbar", action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean exceeds01731YearlyLimit(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01731"), ctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BW_AOK.gnr("01731"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
    }

    /**
     * Removal when 01731 is billed and getGeschlecht is any value other than "M".
     */
    @Rule(name = "HzV AOK Krebsvorsorge Mann (01731) nur bei Männern abrechenbar", action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean restricted01731ToMen(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01731"), ctx.billingQuartal) &&
                !patient.getGeschlecht().equals("M");
    }

    /**
     * Flags 01731 without Z12.5 carrying the true flag in the billing quarter.
     */
    @Rule(name = "HzV AOK Krebsvorsorge Mann (01731) ohne entsprechende gesicherte Diagnose (Z12.5)", action = ActionType.UEBERPRUEFEN, gnr = "01731", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksProstateDiagnosisFor01731(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01731"), ctx.billingQuartal) &&
                !patient.hasDiagnose("Z12.5", true, ctx.billingQuartal);
    }

    /**
     * Reverse direction: Z12.5 and a 0000 exist, but 01731 does not.
     */
    @Rule(name = "HzV AOK gesicherte Vorsorgediagnose spezielle Verfahren zur Untersuchung auf Neubildung der Prostata (Z12.5) ohne Krebsvorsorge Mann (01731)", action = ActionType.UEBERPRUEFEN, gnr = "01731", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacks01731ForProstateDiagnosis(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("01731"), ctx.billingQuartal) &&
                patient.hasDiagnose("Z12.5", true, ctx.billingQuartal);
    }

    /**
     * Flags 01731 without a 0000 in the quarter. Unlike the 0003, 0008 and 56871 checks, 0000F is
     * not accepted as the contact here.
     */
    @Rule(name = "HzV AOK Krebsvorsorge Mann (01731) nur mit einem persönlichen Hausarzt-Patienten-Kontakt (Kennzeichnung 0000) abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "01731", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksPersonalContactFor01731(RuleContext ctx, Patient patient) {
        return !patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BW_AOK.gnr("01731"), ctx.billingQuartal);
    }

    /**
     * Removal of 01731 in a quarter that also holds 0004 or 0005.
     */
    @Rule(name = "HzV AOK Krebsvorsorge Mann (01731) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)", action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflicts01731WithSubstitute(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01731"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BW_AOK.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * Suggests skin cancer screening from age 20. The blocking windows differ by form: bare 01745
     * and 01746 are checked over Quartal.getBisVorjahr, the contract codes 01745|01745D only over
     * Quartal.getBisJahresanfang.
     */
    @Rule(name = "HzV AOK Hautkrebsscreening ab 20 Jahren (01745D, 01745) alle 2 Kalenderjahre möglich", action = ActionType.POTENTIAL, gnr = "01745/01745D", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean canBillSkinScreening(RuleContext ctx, Patient patient) {

        // The substitute/Zielauftrag exit runs first, so no history lookups happen for such cases.
        if (patient.hasLeistung(Hzv.BW_AOK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }

        // A bare 01745 anywhere in the getBisVorjahr window blocks the suggestion.
        if (patient.hasLeistung("01745", Quartal.getBisVorjahr(ctx.billingQuartal))) {
            return false;
        }

        // A bare 01746 in the same window also blocks it, although no rule here bills or removes
        // 01746.
        if (patient.hasLeistung("01746", Quartal.getBisVorjahr(ctx.billingQuartal))) {
            return false;
        }

        // Contract codes use the shorter getBisJahresanfang window, so a contract screening billed
        // only before the start of this year does not block.
        if (patient.hasLeistung(Hzv.BW_AOK.gnr("01745|01745D"), Quartal.getBisJahresanfang(ctx.billingQuartal))) {
            return false;
        }

        // Age on the date of the 0000 entry returned for 1L must exceed 19: 19 fails, 20 passes.
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                patient.getAlterAnTag(patient.getLeistung(Hzv.BW_AOK.gnr("0000"), 1L,ctx.billingQuartal).getDatum()) > 19;
    }

    /**
     * Removal when both screening variants appear in one quarter. The action targets the plain
     * 01745, leaving 01745D.
     */
    @Rule(name = "HzV AOK Hautkrebsscreening mit Dermatoskop (01745D) im Behandlungsfall nicht neben Hautkrebsscreening ohne Dermatoskop (01745) abrechenbar", action = ActionType.ENTFERNEN, gnr = "01745", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsDermatoscopeWithStandardSkinScreening(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01745D"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BW_AOK.gnr("01745"), ctx.billingQuartal);
    }

    /**
     * Fires when 01745D is billed now and its contract-form count over the getBisVorjahr window
     * exceeds 1. The current entry counts toward the total, so one earlier 01745D in the window is
     * enough.
     */
    @Rule(name = "HzV AOK Hautkrebsscreening mit Dermatoskop (01745D) nur einmal innerhalb von 2 Kalenderjahren abrechenbar", action = ActionType.ENTFERNEN, gnr = "01745D", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean exceedsDermatoscopeBiennialLimit(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01745D"), ctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BW_AOK.gnr("01745D"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
    }

    /**
     * Same limit for plain 01745 over the same window.
     */
    @Rule(name = "HzV AOK Hautkrebsscreening ohne Dermatoskop (01745) nur einmal innerhalb von 2 Kalenderjahren abrechenbar", action = ActionType.ENTFERNEN, gnr = "01745", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean exceedsStandardSkinScreeningBiennialLimit(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01745"), ctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BW_AOK.gnr("01745"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
    }

    /**
     * Removal of 01745D alongside 0004 in the quarter. 0005 is not checked here, unlike the
     * suggestion's early exit.
     */
    @Rule(name = "HzV AOK Hautkrebsscreening mit Dermatoskop (01745D) sollte nicht durch den Vertreterarzt abgerechnet werden", action = ActionType.ENTFERNEN, gnr = "01745D", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean dermatoscopeBySubstituteConflict(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01745D"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BW_AOK.gnr("0004"), ctx.billingQuartal);
    }

    /**
     * Same 0004 conflict for plain 01745.
     */
    @Rule(name = "HzV AOK Hautkrebsscreening ohne Dermatoskop (01745) sollte nicht durch den Vertreterarzt abgerechnet werden", action = ActionType.ENTFERNEN, gnr = "01745", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean standardSkinScreeningBySubstituteConflict(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01745"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BW_AOK.gnr("0004"), ctx.billingQuartal);
    }

    /**
     * Daily removal: 01745D on a day when getAlterAnTag is below 20, matching the > 19 boundary in
     * canBillSkinScreening.
     */
    @Rule(name = "HzV AOK Hautkrebsscreening mit Dermatoskop (01745D) erst ab einem Alter von 20 Jahren +1 Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "01745D", hzv = Hzv.BW_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean tooYoungFor01745DDaily(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01745D"), ctx.billingQuartal, date) &&
                patient.getAlterAnTag(date) < 20;
    }

    /**
     * Same daily age floor of 20 for plain 01745.
     */
    @Rule(name = "HzV AOK Hautkrebsscreening ohne Dermatoskop (01745) erst ab einem Alter von 20 Jahren +1 Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "01745", hzv = Hzv.BW_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean tooYoungFor01745Daily(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01745"), ctx.billingQuartal, date) &&
                patient.getAlterAnTag(date) < 20;
    }

    /**
     * Flags either screening code without Z12.8 carrying the true flag in the quarter. The gnr
     * parameter goes through Hzv.BW_AOK.gnr before the lookup.
     */
    @Rule(name="HzV AOK Hautkrebsscreening mit/ohne Dermatoskop (01745/D) ohne entsprechende gesicherte Diagnose (Z12.8)", action = ActionType.UEBERPRUEFEN, gnr = "01745|01745D", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksSkinDiagnosisFor01745Series(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr(gnr), ctx.billingQuartal) &&
                !patient.hasDiagnose("Z12.8", true, ctx.billingQuartal);
    }

    /**
     * Reverse direction: Z12.8 with a 0000 but neither screening code in the quarter.
     */
    @Rule(name = "HzV AOK gesicherte Vorsorgediagnose spezielle Verfahren zur Untersuchung auf Neubildungen sonstiger Lokalisationen (Z12.8) ohne Hautkrebsscreening mit/ohne Dermatoskop (01745/D)", action = ActionType.UEBERPRUEFEN, gnr = "01745/01745D", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksSkinScreeningForSkinDiagnosis(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("01745|01745D"), ctx.billingQuartal) &&
                patient.hasDiagnose("Z12.8", true, ctx.billingQuartal);
    }

    /**
     * Flags a screening without a 0000 in the quarter; 0000F is not accepted.
     */
    @Rule(name = "HzV AOK Hautkrebsscreening mit/ohne Dermatoskop (01745/D) nur mit einem Hausarzt-Patienten-Kontakt (Kennzeichnung 0000) abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "01745/01745D", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksPersonalContactForSkinScreening(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01745|01745D"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal);
    }

    /**
     * NACHTRAGEN targets 0000: a 56091 in a quarter without 0000 is reported as a missing contact.
     */
    @Rule(name = "HzV AOK Einschreibung/Pauschale zur Einstellung auf dauerhafte Vitamin K-Antagonisten-Therapie (56091) nur neben Arzt-Patienten-Kontakt (0000) abrechenbar", action = ActionType.NACHTRAGEN, gnr = "0000", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean requires0000For56091(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56091"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal);
    }

    /**
     * Removal of 56091 in a quarter with 0004 or 0005.
     */
    @Rule(name = "HzV AOK Einschreibung/Pauschale zur Einstellung auf dauerhafte Vitamin K-Antagonisten-Therapie (56091) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)", action = ActionType.ENTFERNEN, gnr = "56091", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflicts56091WithSubstitute(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56091"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BW_AOK.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * Enrollment counts once across six quarters. It fires when 56091 is billed now and also in
     * any of quartalMinus1 through quartalMinus5. The requirement lists AQ through VVVVVQ, the six
     * quarters the body reads.
     */
    @Rule(name = "HzV AOK Einschreibung/Pauschale zur Einstellung auf dauerhafte Vitamin K-Antagonisten-Therapie (56091) nur einmalig durch betreuenden Hausarzt abrechenbar (erstmalig in Betrachtungsquartal + 5 Vorquartale)", action = ActionType.ENTFERNEN, gnr = "56091", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ, Quartale.VVVVVQ})
    public static boolean repeated56091Enrollment(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56091"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BW_AOK.gnr("56091"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4, ctx.quartalMinus5));
    }

    /**
     * Flags 56091 when neither list matches. The first list holds the exact codes, checked with
     * hasDiagnose and the true flag. The second holds the prefixes, checked with
     * hasDiagnoseBeginntMit and "G". The same two lists appear in canEnroll56091 and
     * lacksAnticoagulationDiagnosisFor56092, so an edit has to be made in all three.
     */
    @Rule(name = "HzV AOK Einschreibung/Pauschale zur Einstellung auf dauerhafte Vitamin K-Antagonisten-Therapie (56091) ohne entsprechende gesicherte Diagnose", action = ActionType.UEBERPRUEFEN, gnr = "56091", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksAnticoagulationDiagnosisFor56091(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56091"), ctx.billingQuartal) &&
                !patient.hasDiagnose("I24.0|I27.20|D68.5|D68.6", true, ctx.billingQuartal) &&
                !patient.hasDiagnoseBeginntMit("I21.|I22.|I23.|I25.2|I26.|I48.|I50.|I63.|I65.|I66.|I69.|I74.|I80.|I81.|I82.|I83.|Z95.", "G", ctx.billingQuartal);
    }

    /**
     * Suggests enrollment for a 0000 patient with no 56091 in the Quartal.getBisVorvorjahr window.
     * Either diagnosis list can qualify, joined with ||, so this is the exact negation of the test
     * in lacksAnticoagulationDiagnosisFor56091.
     */
    @Rule(name = "HzV AOK Einschreibung/Pauschale zur Einstellung auf dauerhafte Vitamin K-Antagonisten-Therapie (56091) bei entsprechender Verordnung möglich", action = ActionType.POTENTIAL, gnr = "56091", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean canEnroll56091(RuleContext ctx, Patient patient) {

        // A 0004 or 0005 quarter returns false before any diagnosis lookup.
        if (patient.hasLeistung(Hzv.BW_AOK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }

        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("56091"), Quartal.getBisVorvorjahr(ctx.billingQuartal)) &&
                (patient.hasDiagnose("I24.0|I27.20|D68.5|D68.6", true, ctx.billingQuartal) ||
                        patient.hasDiagnoseBeginntMit("I21.|I22.|I23.|I25.2|I26.|I48.|I50.|I63.|I65.|I66.|I69.|I74.|I80.|I81.|I82.|I83.|Z95.", "G", ctx.billingQuartal));
    }

    /**
     * Removal when 56091 and 56092 share a quarter. The action targets 56092, so 56091 stays.
     */
    @Rule(name = "HzV AOK Einschreibung/Pauschale zur Einstellung auf dauerhafte Vitamin K-Antagonisten-Therapie (56091) im Behandlungsfall nicht neben der Aufwandspauschale bei dauerhafter Vitamin K-Antagonisten-Therapie (56092) abrechenbar", action = ActionType.ENTFERNEN, gnr = "56092", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflicts56091With56092(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56091"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BW_AOK.gnr("56092"), ctx.billingQuartal);
    }

    /**
     * NACHTRAGEN targets 0000: a 56092 without a 0000 in the quarter is reported as a missing
     * contact.
     */
    @Rule(name = "HzV AOK Aufwandspauschale bei dauerhafter Vitamin K-Antagonisten-Therapie (56092) nur neben Arzt-Patienten-Kontakt (0000) abrechenbar", action = ActionType.NACHTRAGEN, gnr = "0000", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean requires0000For56092(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56092"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal);
    }

    /**
     * Removal of 56092 in a quarter with 0004 or 0005.
     */
    @Rule(name = "HzV AOK Aufwandspauschale bei dauerhafter Vitamin K-Antagonisten-Therapie (56092) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)", action = ActionType.ENTFERNEN, gnr = "56092", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflicts56092WithSubstitute(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56092"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BW_AOK.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * Removal at the second 56092 in the billing quarter.
     */
    @Rule(name = "HzV AOK Aufwandspauschale bei dauerhafter Vitamin K-Antagonisten-Therapie (56092) nur ein Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "56092", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean exceeds56092CaseLimit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BW_AOK.gnr("56092"), ctx.billingQuartal) > 1;
    }

    /**
     * Hint: 56091 or 56092 in quartalMinus1 or quartalMinus2, a 0000 now, and no 56092 now.
     * Example: a 56091 only in quartalMinus2 fires it; a 56092 already billed now silences it.
     */
    @Rule(name = "HzV AOK dauerhafter Vitamin K-Antagonisten-Therapie (56091/56092) in Vorquartalen vorhanden, eventuell Aufwandspauschale bei dauerhafter Vitamin K-Antagonisten-Therapie (56092) im aktuellen Quartal abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "56092", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ})
    public static boolean missing56092InPriorQuarters(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("56092"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BW_AOK.gnr("56091|56092"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2));
    }

    /**
     * Same two diagnosis lists as for 56091, applied to a billed 56092.
     */
    @Rule(name = "HzV AOK Aufwandspauschale bei dauerhafter Vitamin K-Antagonisten-Therapie (56092) ohne entsprechende gesicherte Diagnose", action = ActionType.UEBERPRUEFEN, gnr = "56092", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksAnticoagulationDiagnosisFor56092(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56092"), ctx.billingQuartal) &&
                !patient.hasDiagnose("I24.0|I27.20|D68.5|D68.6", true, ctx.billingQuartal) &&
                !patient.hasDiagnoseBeginntMit("I21.|I22.|I23.|I25.2|I26.|I48.|I50.|I63.|I65.|I66.|I69.|I74.|I80.|I81.|I82.|I83.|Z95.", "G", ctx.billingQuartal);
    }

    /**
     * Removal of 01732 in a quarter with 0004 or 0005.
     */
    @Rule(name = "HzV AOK Gesundheitsvorsorgeuntersuchung (01732) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005)", action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflicts01732WithSubstitute(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01732"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BW_AOK.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * Suggests 01732 once per calendar year from age 35. A bare or contract-form 01732 since the
     * start of the year blocks it, in the same pattern as 01731.
     */
    @Rule(name = "HzV AOK Gesundheitsvorsorgeuntersuchung (01732) jedes Kalenderjahr möglich", action = ActionType.POTENTIAL, gnr = "01732", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean canBill01732Yearly(RuleContext ctx, Patient patient) {

        if (patient.hasLeistung(Hzv.BW_AOK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }

        if (patient.hasLeistung("01732", Quartal.getBisJahresanfang(ctx.billingQuartal))) {
            return false;
        }

        if (patient.hasLeistung(Hzv.BW_AOK.gnr("01732"), Quartal.getBisJahresanfang(ctx.billingQuartal))){
            return false;
        }

        // Age on the date of the 0000 entry returned for 1L must exceed 34: 34 fails, 35 passes.
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                patient.getAlterAnTag(patient.getLeistung(Hzv.BW_AOK.gnr("0000"), 1L,ctx.billingQuartal).getDatum()) > 34;
    }

    /**
     * Daily removal below 35. Together with the > 34 above, both rules put the boundary at 35.
     */
    @Rule(name = "HzV AOK Gesundheitsvorsorgeuntersuchung (01732) erst ab einem Alter von 35 Jahren +1 Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BW_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean tooYoungFor01732Daily(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01732"), ctx.billingQuartal, date) &&
                patient.getAlterAnTag(date) < 35;
    }

    /**
     * Fires when 01732 is billed now and its contract-form count since the start of the year
     * exceeds 1.
     */
    @Rule(name = "HzV AOK Gesundheitsvorsorgeuntersuchung (01732) nur ein Mal im Kalenderjahr abrechenbar", action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean exceeds01732YearlyLimit(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01732"), ctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BW_AOK.gnr("01732"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
    }

    /**
     * Flags 01732 without Z00.0 carrying the true flag in the billing quarter.
     */
    @Rule(name = "HzV AOK jährlicher erweiterter Gesundheits-Check-Up (01732) ohne entsprechende gesicherte Diagnose (Z00.0)", action = ActionType.UEBERPRUEFEN, gnr = "01732", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksCheckupDiagnosisFor01732(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01732"), ctx.billingQuartal) &&
                !patient.hasDiagnose("Z00.0", true, ctx.billingQuartal);
    }

    /**
     * Reverse direction: Z00.0 with a 0000 but no 01732.
     */
    @Rule(name = "HzV AOK gesicherte Vorsorgediagnose ärztliche Allgemeinuntersuchung bei Personen ohne Beschwerden oder angegebene Diagnosen, Ärztliche Allgemeinuntersuchung, Check up (Z00.0) ohne jährlicher erweiterter Gesundheits-Check-Up (01732)", action = ActionType.UEBERPRUEFEN, gnr = "01732", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacks01732ForCheckupDiagnosis(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("01732"), ctx.billingQuartal) &&
                patient.hasDiagnose("Z00.0", true, ctx.billingQuartal);
    }

    /**
     * Flags 01732 without a 0000; 0000F is not accepted.
     */
    @Rule(name = "HzV AOK Gesundheitsvorsorgeuntersuchung (01732) nur mit einem persönlichen Hausarzt-Patienten-Kontakt (Kennzeichnung 0000) abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "01732", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksPersonalContactFor01732(RuleContext ctx, Patient patient) {
        return !patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BW_AOK.gnr("01732"), ctx.billingQuartal);
    }

    /**
     * U7 suggestion. It needs a 0000 now and no 01717 in this or the previous quarter.
     * getAlterInMonate() must lie strictly between 19 and 28, which is 20 to 27 months. The
     * no-argument getAlterInMonate is used here, while tooYoungOrOldForU7Daily measures age on the
     * service date.
     */
    @Rule(name = "HzV AOK Kindervorsorgeuntersuchung U7 (01717) möglich", action = ActionType.POTENTIAL, gnr = "01717", hzv = Hzv.BW_AOK, apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean canBillU7(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("01717"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) &&
                patient.getAlterInMonate() > 19 && patient.getAlterInMonate() < 28;
    }

    /**
     * U7a: the strict bounds > 32 and < 39 give 33 to 38 months, with the same two-quarter
     * lookback.
     */
    @Rule(name = "HzV AOK Kindervorsorgeuntersuchung U7a (01723) möglich", action = ActionType.POTENTIAL, gnr = "01723", hzv = Hzv.BW_AOK, apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean canBillU7a(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("01723"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) &&
                patient.getAlterInMonate() > 32 && patient.getAlterInMonate() < 39;
    }

    /**
     * U8: the strict bounds > 42 and < 51 give 43 to 50 months.
     */
    @Rule(name = "HzV AOK Kindervorsorgeuntersuchung U8 (01718) möglich", action = ActionType.POTENTIAL, gnr = "01718", hzv = Hzv.BW_AOK, apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean canBillU8(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("01718"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) &&
                patient.getAlterInMonate() > 42 && patient.getAlterInMonate() < 51;
    }

    /**
     * U9: 58 to 66 months. The lookback for an earlier 01719 spans three quarters instead of two.
     */
    @Rule(name = "HzV AOK Kindervorsorgeuntersuchung U9 (01719) möglich", action = ActionType.POTENTIAL, gnr = "01719", hzv = Hzv.BW_AOK, apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean canBillU9(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("01719"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2)) &&
                patient.getAlterInMonate() > 57 && patient.getAlterInMonate() < 67;
    }

    /**
     * J1 age is in years on the date of the 0000 entry returned for 1L. It must be strictly
     * between 11 and 16, which is 12 to 15. getLeistung is called twice with the same arguments;
     * both calls sit behind the hasLeistung check through short-circuit &&.
     */
    @Rule(name = "HzV AOK Jugendvorsorgeuntersuchung J1 (01720) möglich", action = ActionType.POTENTIAL, gnr = "01720", hzv = Hzv.BW_AOK, apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean canBillJ1(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("01720"), Quartal.getBisVorvorjahr(ctx.billingQuartal)) &&
                patient.getAlterAnTag(patient.getLeistung(Hzv.BW_AOK.gnr("0000"), 1L,ctx.billingQuartal).getDatum()) > 11 &&
                patient.getAlterAnTag(patient.getLeistung(Hzv.BW_AOK.gnr("0000"), 1L,ctx.billingQuartal).getDatum()) < 16;
    }

    /**
     * Flags any U code from the annotation list without Z00.1 in the quarter. The gnr parameter
     * goes through Hzv.BW_AOK.gnr.
     */
    @Rule(name = "HzV AOK U-Untersuchung {gnr} ohne entsprechende gesicherte Vorsorgediagnose (Z00.1)", action = ActionType.UEBERPRUEFEN, gnr = "01711|01712|01713|01714|01715|01716|01717|01718|01719|01723", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksUExamDiagnosis(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr(gnr), ctx.billingQuartal) &&
                !patient.hasDiagnose("Z00.1", true, ctx.billingQuartal);
    }

    /**
     * Flags 01720 without Z00.3 in the quarter.
     */
    @Rule(name = "HzV AOK J-Untersuchung 01720 ohne entsprechende gesicherte Vorsorgediagnose (Z00.3)", action = ActionType.UEBERPRUEFEN, gnr = "01720", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksJExamDiagnosis(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01720"), ctx.billingQuartal) &&
                !patient.hasDiagnose("Z00.3", true, ctx.billingQuartal);
    }

    /**
     * Reverse direction: Z00.1 and a 0000 without any of the ten U codes. This pipe-joined list
     * repeats the annotation list of lacksUExamDiagnosis, so a new U code must be added in both
     * places.
     */
    @Rule(name = "HzV AOK gesicherte U-Vorsorgediagnose (Z00.1) ohne Abrechnungsziffer U-Untersuchung (01711 bis 01719, 01723)", gnr = "01711/01712/01713/01714/01715/01716/01717/01718/01719/01723", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksUExamForDiagnosis(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("01711|01712|01713|01714|01715|01716|01717|01718|01719|01723"), ctx.billingQuartal) &&
                patient.hasDiagnose("Z00.1", true, ctx.billingQuartal);
    }

    /**
     * Reverse direction for J1: Z00.3 and a 0000 without 01720.
     */
    @Rule(name = "HzV AOK gesicherte J-Vorsorgediagnose (Z00.3) ohne Abrechnungsziffer J-Untersuchung (01720)", gnr = "01720", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksJExamForDiagnosis(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("01720"), ctx.billingQuartal) &&
                patient.hasDiagnose("Z00.3", true, ctx.billingQuartal);
    }

    /**
     * Daily removal by age in months on the service date. 18 fires, 19 through 28 pass, and 29
     * fires.
     */
    @Rule(name = "HzV AOK Kindervorsorgeuntersuchung U7 (01717) ohne entsprechendes Alter des Patienten", action = ActionType.ENTFERNEN, gnr = "01717", hzv = Hzv.BW_AOK, apk = ApkModus.U_UNTERSUCHUNG, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean tooYoungOrOldForU7Daily(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01717"), ctx.billingQuartal, date) &&
                (patient.getAlterInMonate(date) < 19 || patient.getAlterInMonate(date) > 28);
    }

    /**
     * U7a daily range: 32 through 39 months pass; anything outside fires.
     */
    @Rule(name = "HzV AOK Kindervorsorgeuntersuchung U7a (01723) ohne entsprechendes Alter des Patienten", action = ActionType.ENTFERNEN, gnr = "01723", hzv = Hzv.BW_AOK, apk = ApkModus.U_UNTERSUCHUNG, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean tooYoungOrOldForU7aDaily(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01723"), ctx.billingQuartal, date) &&
                (patient.getAlterInMonate(date) < 32 || patient.getAlterInMonate(date) > 39);
    }

    /**
     * U8 daily range: 42 through 51 months pass.
     */
    @Rule(name = "HzV AOK Kindervorsorgeuntersuchung U8 (01718) ohne entsprechendes Alter des Patienten", action = ActionType.ENTFERNEN, gnr = "01718", hzv = Hzv.BW_AOK, apk = ApkModus.U_UNTERSUCHUNG, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean tooYoungOrOldForU8Daily(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01718"), ctx.billingQuartal, date) &&
                (patient.getAlterInMonate(date) < 42 || patient.getAlterInMonate(date) > 51);
    }

    /**
     * U9 daily range: 57 through 67 months pass.
     */
    @Rule(name = "HzV AOK Kindervorsorgeuntersuchung U9 (01719) ohne entsprechendes Alter des Patienten", action = ActionType.ENTFERNEN, gnr = "01719", hzv = Hzv.BW_AOK, apk = ApkModus.U_UNTERSUCHUNG, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean tooYoungOrOldForU9Daily(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01719"), ctx.billingQuartal, date) &&
                (patient.getAlterInMonate(date) < 57 || patient.getAlterInMonate(date) > 67);
    }

    /**
     * J1 uses years via getAlterAnTag: 12 through 15 pass, and 11 or 16 fire.
     */
    @Rule(name = "HzV AOK Jugendvorsorgeuntersuchung J1 (01720) ohne entsprechendes Alter des Patienten", action = ActionType.ENTFERNEN, gnr = "01720", hzv = Hzv.BW_AOK, apk = ApkModus.U_UNTERSUCHUNG, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean tooYoungOrOldForJ1Daily(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01720"), ctx.billingQuartal, date) &&
                (patient.getAlterAnTag(date) < 12 || patient.getAlterAnTag(date) > 15);
    }

    /**
     * The four vaccination rules form two pairs. One flags the code without its Z diagnosis; the
     * other flags the Z diagnosis with a 0000 but without the code.
     */
    @Rule(name = "HzV AOK Influenza-Impfung (89111) ohne entsprechende gesicherte Impfdiagnose (Z25.1)", action = ActionType.UEBERPRUEFEN, gnr = "89111", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksVaccinationDiagnosisFor89111(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("89111"), ctx.billingQuartal) &&
                !patient.hasDiagnose("Z25.1", true, ctx.billingQuartal);
    }

    /**
     * Reverse check for Z25.1; it needs a 0000 so that a diagnosis without any contact in the
     * quarter raises nothing.
     */
    @Rule(name = "HzV AOK gesicherte Impfdiagnose (Z25.1) ohne Influenza-Impfung (89111)", action = ActionType.UEBERPRUEFEN, gnr = "89111", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacks89111ForVaccinationDiagnosis(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("89111"), ctx.billingQuartal) &&
                patient.hasDiagnose("Z25.1", true, ctx.billingQuartal);
    }

    /**
     * Flags 89301B without Z27.4 carrying the true flag in the quarter.
     */
    @Rule(name = "HzV AOK Masern-Mumps-Röteln-Impfung (89301B) ohne entsprechende gesicherte Impfdiagnose (Z27.4)", action = ActionType.UEBERPRUEFEN, gnr = "89301B", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksVaccinationDiagnosisFor89301B(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("89301B"), ctx.billingQuartal) &&
                !patient.hasDiagnose("Z27.4", true, ctx.billingQuartal);
    }

    /**
     * Reverse check for Z27.4, with the same 0000 guard.
     */
    @Rule(name = "HzV AOK gesicherte Impfdiagnose (Z27.4) ohne Masern-Mumps-Röteln-Impfung (89301B)", action = ActionType.UEBERPRUEFEN, gnr = "89301B", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacks89301BForVaccinationDiagnosis(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("89301B"), ctx.billingQuartal) &&
                patient.hasDiagnose("Z27.4", true, ctx.billingQuartal);
    }

    /**
     * Flags 56580 when no back-pain diagnosis with prefix M54. is found through
     * hasDiagnoseBeginntMit with "G". lacksMentalDiagnosisFor56580 separately needs one of three
     * exact codes, so one 56580 can raise both findings.
     */
    @Rule(name = "HzV AOK Fallkonferenz Rücken (56580) ohne entsprechende gesicherte Diagnose Rückenschmerz (M54.*)", action = ActionType.UEBERPRUEFEN, gnr = "56580", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksBackPainDiagnosisFor56580(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56580"), ctx.billingQuartal) &&
                !patient.hasDiagnoseBeginntMit("M54.", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV AOK Fallkonferenz Rücken (56580) ohne entsprechende gesicherte Diagnose (F62.80, F45.40, F45.41)", action = ActionType.UEBERPRUEFEN, gnr = "56580", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksMentalDiagnosisFor56580(RuleContext ctx, Patient patient) {
        // Any one of F62.80, F45.40 or F45.41 with the true flag satisfies it.
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56580"), ctx.billingQuartal) &&
                !patient.hasDiagnose("F62.80|F45.40|F45.41", true, ctx.billingQuartal);
    }

    /**
     * Removal when 56580 is billed now and also in any of quartalMinus1 to quartalMinus3. The
     * once-per-Krankheitsfall limit is measured over these four quarters.
     */
    @Rule(name = "HzV AOK Fallkonferenz Rücken (56580) nur ein Mal im Krankheitsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "56580", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean exceeds56580CaseLimit(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("56580"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BW_AOK.gnr("56580"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3));
    }

    /**
     * The only rule that returns a String. null means no finding; otherwise the value is the
     * contract code to look at. It applies when the quarter has bare 88192 or 88194 but neither
     * contract 0000 nor 0004.
     */
    @Rule(name = "HzV AOK KV-Schein Pseudoziffer (88192, 88194) ohne HzV-Schein Betreuungspauschale (0000, 0004)", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static String checkKvPseudoZifferWithHzv(RuleContext ctx, Patient patient) {
        if (!patient.hasLeistung(Hzv.BW_AOK.gnr("0000|0004"), ctx.billingQuartal) && patient.hasLeistung("88192|88194", ctx.billingQuartal)) {

            // The suggested code follows the last two quarters. A 0000 there yields "0000";
            // otherwise a 0004 yields "0004"; otherwise the default is "0000". Example: only 0004
            // in quartalMinus2 gives "0004". Both codes earlier give "0000", because 0000 is
            // tested first.
            if (patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))) {
                return "0000";
            } else if (patient.hasLeistung(Hzv.BW_AOK.gnr("0004"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))) {
                return "0004";
            }

            return "0000";
        }

        return null;
    }

    /**
     * Removes 88192 and 88194 only in the form passed through Hzv.BW_AOK.gnr. The bare codes that
     * checkKvPseudoZifferWithHzv and mismatchedLanrBetweenScheine read are not touched.
     */
    @Rule(name = "HzV AOK Kennzeichnungsziffer {gnr} nur im KV-Schein abrechenbar, nicht im HzV-Schein", action = ActionType.ENTFERNEN, gnr = "88192|88194", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean onlyKvScheinFor88192Series(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr(gnr), ctx.billingQuartal);
    }

    @Rule(name = "HzV AOK lebenslange Arztnummern im HzV-Schein und im KV-Schein sollten der gleiche Betreuungsarzt sein", action = ActionType.UEBERPRUEFEN, gnr = "0000/0004", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean mismatchedLanrBetweenScheine(RuleContext ctx, Patient patient) {
        // The guard ensures both lookups below find an entry before getLanr is called on them.
        if (patient.hasLeistung(Hzv.BW_AOK.gnr("0000|0004"), ctx.billingQuartal) && patient.hasLeistung("88192|88194", ctx.billingQuartal)) {
          // Compares the LANR of the contract entry returned for 0000|0004 with the LANR of the
          // bare entry returned for 88192|88194, using 1L on both sides. With several entries,
          // only those two are compared, and differing LANRs fire.
          return !patient.getLeistung(Hzv.BW_AOK.gnr("0000|0004"), 1L, ctx.billingQuartal).getLanr().equals(patient.getLeistung("88192|88194", 1L, ctx.billingQuartal).getLanr());
        }
        return false;
    }

    /**
     * Removal of bare codes that hasLeistungBeginntMit matches against the gnr parameter, when a
     * contract 0000 or 0004 is in the quarter.
     */
    @Rule(name = "HzV AOK Doppelabrechnung von Betreuungspauschale (0000, 0004) im HzV-Schein und Versichertenpauschale (0300*) im KV-Schein ausgeschlossen", action = ActionType.ENTFERNEN, gnr = "0300*", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWithVersichertenpauschale(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000|0004"), ctx.billingQuartal) &&
                patient.hasLeistungBeginntMit(gnr, ctx.billingQuartal);
    }

    /**
     * Uses the same code list as forbiddenKvBilling. This rule tests the contract form through
     * Hzv.BW_AOK.gnr; the next one tests the bare form. Both require a contract 0000, so a quarter
     * with only 0004 triggers neither.
     */
    @Rule(name = "HzV AOK {gnr} bei HzV eingeschriebenen Patienten nicht zu Lasten der HzV-Abrechnung abrechenbar", action = ActionType.ENTFERNEN, gnr = "32025|32026|32027|32030|32031|32032|32035|32036|32037|32038|32039|32041|32042|32045|32046|32047|32050|32051|32052|32055|32056|32057|32058|32059|32060|32061|32062|32063|32064|32065|32066|32067|32068|32069|32070|32071|32072|32073|32074|32075|32076|32077|32078|32079|32081|32082|32083|32084|32085|32086|32087|32089|32092|32094|32101|32103|32104|32105|32106|32107|32110|32111|32112|32113|32114|32115|32116|32117|32120|32121|32122|32123|32124|32125", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean forbiddenHzvBilling(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) && patient.hasLeistung(Hzv.BW_AOK.gnr(gnr), ctx.billingQuartal);
    }

    /**
     * This annotation sets no hzv value, unlike the rule above. The body still requires a contract
     * 0000 and checks gnr unwrapped.
     */
    @Rule(name = "HzV AOK {gnr} bei HzV eingeschriebenen Patienten nicht zu Lasten der KV-Abrechnung abrechenbar", action = ActionType.ENTFERNEN, gnr = "32025|32026|32027|32030|32031|32032|32035|32036|32037|32038|32039|32041|32042|32045|32046|32047|32050|32051|32052|32055|32056|32057|32058|32059|32060|32061|32062|32063|32064|32065|32066|32067|32068|32069|32070|32071|32072|32073|32074|32075|32076|32077|32078|32079|32081|32082|32083|32084|32085|32086|32087|32089|32092|32094|32101|32103|32104|32105|32106|32107|32110|32111|32112|32113|32114|32115|32116|32117|32120|32121|32122|32123|32124|32125")
    @RuleRequirement(Quartale.AQ)
    public static boolean forbiddenKvBilling(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "HzV AOK gesicherte Diagnose für Förderung Zielauftragspauschale Diabetologie im Vorquartal vorhanden, fehlt aktuell", action = ActionType.UEBERPRUEFEN, gnr = "0000", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean missingDiabetesDiagnosisForBonus(RuleContext ctx, Patient patient) {
        // Per-code comparison: the rule fires when some code recorded in quartalMinus1 is not
        // recorded now, even if a sibling code is. Example: E11.90 last quarter and E11.91 now:
        // E11.90 is missing now, so true. This list has the .01 and .11 codes and lacks G59.0,
        // G63.2 and H36.0, so it is not the Diabetes mellitus cluster in diagnosisClusterCodes.
        String[] codes = "E10.01|E10.11|E10.20|E10.21|E10.30|E10.31|E10.40|E10.41|E10.50|E10.51|E10.60|E10.61|E10.72|E10.73|E10.74|E10.75|E10.80|E10.81|E10.90|E10.91|E11.01|E11.11|E11.20|E11.21|E11.30|E11.31|E11.40|E11.41|E11.50|E11.51|E11.60|E11.61|E11.72|E11.73|E11.74|E11.75|E11.80|E11.81|E11.90|E11.91|E12.01|E12.11|E12.20|E12.21|E12.30|E12.31|E12.40|E12.41|E12.50|E12.51|E12.60|E12.61|E12.72|E12.73|E12.74|E12.75|E12.80|E12.81|E12.90|E12.91|E13.01|E13.11|E13.20|E13.21|E13.30|E13.31|E13.40|E13.41|E13.50|E13.51|E13.60|E13.61|E13.72|E13.73|E13.74|E13.75|E13.80|E13.81|E13.90|E13.91".split("\\|");

        // The 0000 check does not depend on code but is evaluated on every pass. Without a 0000,
        // every pass fails and the loop ends with false.
        for (String code: codes) {
            if (patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                    patient.hasDiagnose(code, true, ctx.quartalMinus1) &&
                    !patient.hasDiagnose(code, true, ctx.billingQuartal)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes bare codes billed for a patient with a contract 0000. The list includes the
     * screenings 01731, 01732 and 01745 that rules above handle in contract form. gnr is used
     * unwrapped.
     */
    @Rule(name = "HzV AOK {gnr} bei HzV Patienten nicht auf KV-Schein abrechenbar", action = ActionType.ENTFERNEN, gnr = "01732|01745|01731|03220|03221|03360|03362|89100A|89100B|89100R|89101A|89101B|89101R|89102A|89102B|89102R|89102V|89102W|89102X|89103A|89103B|89104A|89104B|89105A|89105B|89105R|89105V|89105W|89105X|89106A|89106B|89107A|89107B|89107R|89107V|89107W|89107X|89108A|89108B|89108R|89110A|89110B|89111|89112|89112Y|89113|89113A|89113B|89113V|89113W|89114|89115A|89115B|89115R|89115V|89115W|89115X|89116A|89116B|89116R|89117A|89117B|89118A|89118B|89119|89119R|89120|89120R|89120V|89120X|89121A|89121B|89121R|89122A|89122B|89122R|89122V|89122W|89122X|89123|89124A|89124B|89124R|89125A|89125B|89126A|89126B|89126V|89126W|89127A|89127B|89128A|89128B|89129A|89129B|89130V|89130W|89130X|89131A|89131B|89131R|89131Y|89132V|89132W|89132X|89133Y|89133V|89133W|89134V|89134W|89134X|89200A|89200B|89201A|89201B|89201R|89202A|89202B|89202R|89202V|89202W|89202X|89203A|89203B|89300A|89300B|89301A|89301B|89301V|89301W|89302|89302R|89303|89303R|89303Y|89400|89400R|89401A|89401B|89401V|89401W|89500A|89500B|89600A|89600B|92001|92003|92005|92006|92007|92008|92009|92010|92012|94940|94941|94942|94943|94944|94945|94946|94948|94950|94952|94954|99211|99213|99214|99219|99221|99241|99246|99247|99961|99964|99965|99966|99977|99979", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean forbiddenOnKvScheinForHzvPatients(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    /**
     * Removal counterpart to the early exit in canBill0003: a 0003 in a quarter with 0004 or 0005
     * is removed.
     */
    @Rule(name = "HzV AOK Chronikerpauschale (0003) nur durch Hausarzt abrechenbar, nicht im Vertreterfall (0004) oder Zielauftragsfall (0005) ", action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean onlyHausarzt0003(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("0003"), ctx.billingQuartal) &&
                patient.hasLeistung(Hzv.BW_AOK.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * Removal at the second 01711 within the billing quarter. Earlier quarters are not read.
     */
    @Rule(name = "HzV AOK Kindervorsorgeuntersuchung U1 (01711) nur einmal bis 2. Lebenstag möglich", action = ActionType.ENTFERNEN, gnr = "01711", hzv = Hzv.BW_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean exceedsU1CaseLimit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BW_AOK.gnr("01711"), ctx.billingQuartal) > 1;
    }

    /**
     * Daily rule: getAlterInTage above 2 on the service day fires, so days 0 through 2 pass.
     */
    @Rule(name = "HzV AOK Kindervorsorgeuntersuchung U1 (01711) nur bis 2. Lebenstag möglich", action = ActionType.ENTFERNEN, gnr = "01711", hzv = Hzv.BW_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean tooOldForU1Daily(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01711"), ctx.billingQuartal, date) &&
                patient.getAlterInTage(date) > 2;
    }

    /**
     * U2 suggestion for current ages 3 to 14 days.
     */
    @Rule(name = "HzV AOK Kindervorsorgeuntersuchung U2 (01712) am 3. bis 14. Lebenstag möglich", action = ActionType.POTENTIAL, gnr = "01712", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean canBillU2(RuleContext ctx, Patient patient) {

        // Age is measured with new Date() when the rule runs, not on a service date. The same
        // billing data can therefore give a different result on a different day.
        Date date = new Date();

        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("01712"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) &&
                patient.getAlterInTage(date) > 2 && patient.getAlterInTage(date) < 15;
    }

    /**
     * Fires when the count over this and the previous quarter exceeds 1. Unlike exceedsU3Limit, no
     * 01712 in the billing quarter is required, so two 01712 in quartalMinus1 alone still fire.
     */
    @Rule(name = "HzV AOK Kindervorsorgeuntersuchung U2 (01712) nur einmal zwischen 3. und 14. Lebenstag möglich", action = ActionType.ENTFERNEN, gnr = "01712", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean exceedsU2Limit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount(Hzv.BW_AOK.gnr("01712"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    /**
     * Daily range: 3 through 14 days pass; 2 or 15 fire.
     */
    @Rule(name = "HzV AOK Kindervorsorgeuntersuchung U2 (01712) erst ab 3. Lebenstag und nur bis 14. Lebenstag möglich", action = ActionType.ENTFERNEN, gnr = "01712", hzv = Hzv.BW_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean tooYoungOrOldForU2Daily(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01712"), ctx.billingQuartal, date) &&
                (patient.getAlterInTage(date) < 3 || patient.getAlterInTage(date) > 14);
    }

    /**
     * U3 suggestion for current ages 15 to 49 days, also measured with new Date().
     */
    @Rule(name = "HzV AOK Kindervorsorgeuntersuchung U3 (01713) in der 3. bis 8. Lebenswoche möglich", action = ActionType.POTENTIAL, gnr = "01713", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean canBillU3(RuleContext ctx, Patient patient) {

        Date date = new Date();

        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("01713"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) &&
                patient.getAlterInTage(date) > 14 && patient.getAlterInTage(date) < 50;
    }

    /**
     * Needs a 01713 now and more than one across this and the previous quarter.
     */
    @Rule(name = "HzV AOK Kindervorsorgeuntersuchung U3 (01713) nur einmal bis 8. Lebenswoche möglich", action = ActionType.ENTFERNEN, gnr = "01713", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean exceedsU3Limit(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01713"), ctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BW_AOK.gnr("01713"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    /**
     * Daily range: 15 through 49 days pass, the same span as canBillU3.
     */
    @Rule(name = "HzV AOK Kindervorsorgeuntersuchung U3 (01713) nur zwischen 3. und 8. Lebenswoche möglich", action = ActionType.ENTFERNEN, gnr = "01713", hzv = Hzv.BW_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean tooYoungOrOldForU3Daily(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01713"), ctx.billingQuartal, date) &&
                (patient.getAlterInTage(date) < 15 || patient.getAlterInTage(date) > 49);
    }

    /**
     * U4 suggestion for current ages 31 to 135 days, with a three-quarter lookback for an earlier
     * 01714.
     */
    @Rule(name = "HzV AOK Kindervorsorgeuntersuchung U4 (01714) im 2. bis 4.5 Lebensmonat möglich", action = ActionType.POTENTIAL, gnr = "01714", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean canBillU4(RuleContext ctx, Patient patient) {

        Date date = new Date();

        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("01714"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2)) &&
                patient.getAlterInTage(date) > 30 && patient.getAlterInTage(date) < 136;
    }

    /**
     * Needs a 01714 now and more than one over the three quarters.
     */
    @Rule(name = "HzV AOK Kindervorsorgeuntersuchung U4 (01714) nur einmal bis 4.5 Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01714", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean exceedsU4Limit(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01714"), ctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BW_AOK.gnr("01714"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2)) > 1;
    }

    /**
     * Daily range: 30 through 136 days pass, while canBillU4 suggests only within 31 to 135.
     */
    @Rule(name = "HzV AOK Kindervorsorgeuntersuchung U4 (01714) nur zwischen 2. und 4.5 Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01714", hzv = Hzv.BW_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean tooYoungOrOldForU4Daily(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01714"), ctx.billingQuartal, date) &&
                (patient.getAlterInTage(date) < 30 || patient.getAlterInTage(date) > 136);
    }

    /**
     * U5 suggestion for current ages 121 to 240 days, with a three-quarter lookback.
     */
    @Rule(name = "HzV AOK Kindervorsorgeuntersuchung U5 (01715) im 5. bis 8. Lebensmonat möglich", action = ActionType.POTENTIAL, gnr = "01715", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean canBillU5(RuleContext ctx, Patient patient) {

        Date date = new Date();

        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("01715"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2)) &&
                patient.getAlterInTage(date) > 120 && patient.getAlterInTage(date) < 241;
    }

    /**
     * Needs a 01715 now and more than one over the three quarters.
     */
    @Rule(name = "HzV AOK Kindervorsorgeuntersuchung U5 (01715) nur einmal bis 8. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01715", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean exceedsU5Limit(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01715"), ctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BW_AOK.gnr("01715"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2)) > 1;
    }

    /**
     * Daily range: 120 through 241 days pass.
     */
    @Rule(name = "HzV AOK Kindervorsorgeuntersuchung U5 (01715) nur zwischen 5. und 8. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01715", hzv = Hzv.BW_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean tooYoungOrOldForU5Daily(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01715"), ctx.billingQuartal, date) &&
                (patient.getAlterInTage(date) < 120 || patient.getAlterInTage(date) > 241);
    }

    /**
     * U6 suggestion for current ages 241 to 420 days. The four-quarter lookback covers the longer
     * age span.
     */
    @Rule(name = "HzV AOK Kindervorsorgeuntersuchung U6 (01716) im 9. bis 14. Lebensmonat möglich", action = ActionType.POTENTIAL, gnr = "01716", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean canBillU6(RuleContext ctx, Patient patient) {

        Date date = new Date();

        return patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal) &&
                !patient.hasLeistung(Hzv.BW_AOK.gnr("01716"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) &&
                patient.getAlterInTage(date) > 240 && patient.getAlterInTage(date) < 421;
    }

    /**
     * Needs a 01716 now and more than one over the four quarters.
     */
    @Rule(name = "HzV AOK Kindervorsorgeuntersuchung U6 (01716) nur einmal bis 14. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01716", hzv = Hzv.BW_AOK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean exceedsU6Limit(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01716"), ctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BW_AOK.gnr("01716"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 1;
    }

    /**
     * Daily range: 241 through 420 days pass, the same span as canBillU6.
     */
    @Rule(name = "HzV AOK Kindervorsorgeuntersuchung U6 (01716) nur zwischen 9. und 14. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01716", hzv = Hzv.BW_AOK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean tooYoungOrOldForU6Daily(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BW_AOK.gnr("01716"), ctx.billingQuartal, date) &&
                (patient.getAlterInTage(date) < 241 || patient.getAlterInTage(date) > 420);
    }

    /**
     * Apart from forbiddenKvBilling, the only annotation without an hzv value. It suggests 01480
     * for patients that ctx.isHzvPatientInBillingQuartal does not report as HzV, yet it still
     * needs a contract 0000 in the quarter.
     */
    @Rule(name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich", action = ActionType.POTENTIAL, gnr = "01480")
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean canBillOrganDonationCounseling(RuleContext ctx, Patient patient, Action action) {

        if (ctx.isHzvPatientInBillingQuartal(patient)) {
            return false;
        }

        if (!patient.hasLeistung(Hzv.BW_AOK.gnr("0000"), ctx.billingQuartal)) {
            return false;
        }

        // The APK is set before the final checks. The action therefore carries the 0000 anchor
        // even when the method then returns false.
        action.setAPK(new APK(patient.getLeistung(Hzv.BW_AOK.gnr("0000"), 1L, ctx.billingQuartal)));

        // A bare 01480 in the getBisVorjahr window blocks the suggestion. Age comes from
        // getAlterAnTag(new Date()) and must exceed 13, so 14 or older at the time the rule runs.
        return !patient.hasLeistung("01480", Quartal.getBisVorjahr(ctx.billingQuartal)) &&
                patient.getAlterAnTag(new Date()) > 13;
    }
}
