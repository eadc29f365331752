/*
 * Static rule checks for billing under the Hzv.BAYERN_AOK contract: each public method carries
 * @Rule (message, codes, ActionType) and @RuleRequirement (the quarters whose data it reads). Two
 * @RulePrerequisite methods come first, one gating the whole batch by region and filling batch
 * statistics, the other gating a single patient by IK list, HzV status and contract. The rule
 * methods read the Patient's services and diagnoses for context.billingQuartal and, where a rule
 * needs history, for quartalMinus1 to quartalMinus5 or the Quartal range helpers. They return true
 * when their condition holds, or a code string, with null meaning no result. The fields counter,
 * lastCount and batchFlag are written only by isBayernAokPrerequisite and read by
 * checkPsychosomaticRatioExceeded and checkSurchargeBiennial, so that prerequisite has to run on
 * the current data before those two rules.
 */
package com.bellano.kvdt.optimizer.rules.hzv.bkk;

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
import com.bellano.kvdt.optimizer.SkipRuleInSingleMode;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.LeistungPredicates;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import static com.bellano.kvdt.model.Quartal.getBisVorjahr;
import static com.bellano.kvdt.model.Quartal.getBisVorjahrOhneAq;
import static com.bellano.kvdt.optimizer.misc.Hzv.BAYERN_AOK;
import static com.bellano.kvdt.optimizer.misc.LeistungPredicates.gnrIn;

/**
 * Billing rules for the AOK Bayern HzV contract, among them the palliative care,
 * chronic care package, child checkup and organ donation rules.
 */
@Rules(RuleCategory.HZV)
public class AokHzvRules {
    /**
     * Pipe-separated list passed unchanged to patient.hasIk in both prerequisites. A patient that
     * hasIk does not match against it is left out of all three batch statistics and fails
     * isAokHzvPatient, so one edit here changes both gates at once.
     */
    private static final String aokIkNumbers = "108310400|108416214|108416225|108510413|108516419|108516420|108516431|108516442|108516453|108516464|108516475|108516486|108516497|108610425|108616001|108616034|108616513|108616524|108616535|108616546|108616557|108616568|108716002|108716024|108716115|108716126|108716137|108816003|108816811|108816822|108816833|108816844|108816855|108910473|108916004|108916618|108916629|108916630|108916641|108916652|108916663|108916709|109010432|109016007|109016314|109016325|109016336|109016347|109016358|109016369|109016370|109110444|109116008|109116714|109116725|109116736|109116747|109116758|109116769|109116770";

    // Psychiatric and psychosomatic diagnosis code prefixes
    private static final String psychiatricCodes = "F32|F33|F34.1|F40|F41|F42|F45|F44|F43|F50|F51|F52|F6|F90|F91|F92|F93|F94|F95|F96|F97|F98";
    /**
     * Pipe-separated diagnosis codes. The same codes are written out inline in
     * checkVerahVisitIndication, the 03360 and 03362 rules and checkAokHausGerMindestalter, so
     * editing this constant does not change those checks; the inline copies have to be edited with
     * it.
     */
    private static final String organicDiagnosisCodes = "F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F04|F05.0|F05.1|F05.8|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F07.0|F07.1|F07.2|F07.8|F10.0|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F21|F22.0|F22.8|F23.0|F23.1|F23.2|F23.3|F23.8|F24|F25.0|F25.1|F25.2|F25.8|G20.1|G20.2|G21.1|G21.2|G21.3|G21.4|G21.8|G30.0|G30.1|G30.8|G30.9|G35.0|G35.1|G35.2|G35.3|I24.1|I25.3|I25.5|I69.0|I69.1|I69.2|I69.3|I69.4|R47.0|R47.1|Z74.0|Z74.1|Z74.2|Z74.3";
    /**
     * Second, broader diagnosis list. Identical inline copies sit in the 1417 check and in the
     * 03360 and 03362 rules, which do not read this constant.
     */
    private static final String geriatricDiagnosisCodes = "E41|F03|F04|F05|F06|F07|F08|F09|F32|F33|F41|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G31|G32|G54.6|G81.0|G81.1|H81|H82|I60|I61|I62|I63|I64|I65|I66|I67|I68|I69|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R54|R64|U50|U51|Z74|Z99.3";
    /**
     * The same codes appear as a literal in checkAcupunctureWithoutQsDiagnosis, which passes its
     * own copy to hasDiagnose rather than this constant.
     */
    private static final String musculoskeletalCodes = "M15.0|M15.3|M15.4|M15.8|M15.9|M17.0|M17.1|M17.2|M17.3|M17.4|M17.5|M17.6|M17.7|M17.8|M17.9|M40.05|M40.06|M40.07|M40.08|M40.15|M40.16|M40.17|M40.18|M40.25|M40.26|M40.27|M40.28|M40.35|M40.36|M40.37|M40.38|M40.45|M40.46|M40.47|M40.48|M40.55|M40.56|M40.57|M40.58|M41.05|M41.06|M41.07|M41.08|M41.15|M41.16|M41.17|M41.18|M41.25|M41.26|M41.27|M41.28|M41.35|M41.36|M41.37|M41.38|M41.45|M41.46|M41.47|M41.48|M41.55|M41.56|M41.57|M41.58|M41.85|M41.86|M41.87|M41.88|M41.95|M41.96|M41.97|M41.98|M42.05|M42.06|M42.07|M42.08|M42.15|M42.16|M42.17|M42.18|M42.95|M42.96|M42.97|M42.98|M43.05|M43.06|M43.07|M43.08|M43.15|M43.16|M43.17|M43.18|M43.25|M43.26|M43.27|M43.28|M43.55|M43.56|M43.57|M43.58|M43.85|M43.86|M43.87|M43.88|M43.95|M43.96|M43.97|M43.98|M45.05|M45.06|M45.07|M45.08|M46.05|M46.06|M46.07|M46.08|M46.25|M46.26|M46.27|M46.28|M46.35|M46.36|M46.37|M46.38|M46.45|M46.46|M46.47|M46.48|M46.55|M46.56|M46.57|M46.58|M46.85|M46.86|M46.87|M46.88|M46.95|M46.96|M46.97|M46.98|M47.05|M47.06|M47.07|M47.08|M47.15|M47.16|M47.17|M47.18|M47.25|M47.26|M47.27|M47.28|M47.85|M47.86|M47.87|M47.88|M47.95|M47.96|M47.97|M47.98|M48.05|M48.06|M48.07|M48.08|M48.15|M48.16|M48.17|M48.18|M48.25|M48.26|M48.27|M48.28|M48.35|M48.36|M48.37|M48.38|M48.45|M48.46|M48.47|M48.48|M48.55|M48.56|M48.57|M48.58|M48.85|M48.86|M48.87|M48.88|M48.95|M48.96|M48.97|M48.98|M49.05|M49.06|M49.07|M49.08|M49.15|M49.16|M49.17|M49.18|M49.25|M49.26|M49.27|M49.28|M49.35|M49.36|M49.37|M49.38|M49.45|M49.46|M49.47|M49.48|M49.55|M49.56|M49.57|M49.58|M49.85|M49.86|M49.87|M49.88|M51.0|M51.1|M51.2|M53.25|M53.26|M53.27|M53.28|M53.3|M53.85|M53.86|M53.87|M53.88|M53.95|M53.96|M53.97|M53.98|M54.15|M54.16|M54.17|M54.18|M54.4|M54.5|M54.85|M54.86|M54.87|M54.88|M54.95|M54.96|M54.97|M54.98|S32.00|S32.01|S32.02|S32.03|S32.04|S32.05|S32.1|S32.2|S32.3|S32.7|S32.81|S32.82|S32.83|S32.89|S33.0|S33.1|S33.10|S33.11|S33.12|S33.13|S33.14|S33.15|S33.2|S33.3|S33.4|S33.50|S33.51|S33.6|S33.7";

    /**
     * Number of 0000 services in contract form in the billing quarter, summed over every patient
     * that matches aokIkNumbers, counting only services the LANR-suffix filter accepts. It is the
     * denominator of the ratio in checkPsychosomaticRatioExceeded.
     */
    private static int counter;
    /**
     * Same patients, quarter and LANR-suffix filter as counter, but counting 35100 and 35110
     * services in contract form. It is the numerator of the psychosomatic ratio.
     */
    private static int lastCount;
    /**
     * True when any billing-quarter service of a patient matching aokIkNumbers is 1790 in contract
     * form. Unlike the two counts it skips the LANR-suffix filter. checkSurchargeBiennial refuses
     * every 1790 suggestion while this is false.
     */
    private static boolean batchFlag;
    /**
     * Filter applied to each ScheinLeistung of the two counts. It is built once from nine
     * two-digit suffixes, and only services it accepts reach counter and lastCount.
     */
    private static final LanrSuffixPredicate lanrSuffixPredicate = new LanrSuffixPredicate("01", "02",
            "03", "34", "35", "36", "37", "38", "39");

    /**
     * Batch gate: false outside the "Bayern" region, otherwise true, and on the true path it
     * recomputes the three static statistics. Each of the three streams walks all patients, keeps
     * those matching aokIkNumbers and flattens their billing-quarter services, so one call makes
     * three passes over the whole data set.
     */
    @RulePrerequisite
    public static boolean isBayernAokPrerequisite(RuleContext context) {
        // Returning here skips all three assignments, so counter, lastCount and batchFlag keep
        // what an earlier call stored, or 0, 0 and false if there was none.
        if (!context.isKv("Bayern")) {
            return false;
        }

        // count() yields a long that is narrowed to int. Worked case: two listed patients with
        // three and two accepted 0000 services give counter = 5.
        counter = (int) context.kvdtData
                .getPatients()
                .stream()
                .filter(patient -> patient.hasIk(aokIkNumbers))
                .flatMap(patient -> patient.getLeistungen(context.billingQuartal).stream())
                .filter(lanrSuffixPredicate)
                .filter(leistung -> Hzv.BAYERN_AOK
                        .gnr("0000")
                        .equals(leistung.getGnr()))
                .count();

        // Either code counts, so a patient with two 35100 and one 35110 adds 3. With 40 base
        // services and 11 of these the later ratio is 11/40 = 0.275.
        lastCount = (int) context.kvdtData
                .getPatients()
                .stream()
                .filter(patient -> patient.hasIk(aokIkNumbers))
                .flatMap(patient -> patient.getLeistungen(context.billingQuartal).stream())
                .filter(lanrSuffixPredicate)
                .filter(leistung -> Hzv.BAYERN_AOK
                        .gnr("35100")
                        .equals(leistung.getGnr())
                        || Hzv.BAYERN_AOK
                        .gnr("35110")
                        .equals(leistung.getGnr()))
                .count();

        // anyMatch stops at the first 1790 found, so the result only says whether one exists, not
        // how many.
        batchFlag = context.kvdtData
                .getPatients()
                .stream()
                .filter(patient -> patient.hasIk(aokIkNumbers))
                .flatMap(patient -> patient.getLeistungen(context.billingQuartal).stream())
                .anyMatch(leistung -> Hzv.BAYERN_AOK
                        .gnr("1790")
                        .equals(leistung.getGnr()));

        // The statistics are only refreshed on this path; the region check above is the only way
        // to get false.
        return true;
    }

    /**
     * Per-patient gate. All three conditions must hold: the IK list match, context.isHzvPatient
     * and a contract from hasHzvVertrag(Hzv.BAYERN_AOK). && stops at the first failure, so the
     * later calls are skipped for patients outside the IK list.
     */
    @RulePrerequisite
    public static boolean isAokHzvPatient(RuleContext context, Patient patient) {
        return patient.hasIk(aokIkNumbers) && context.isHzvPatient(patient) && patient.hasHzvVertrag(Hzv.BAYERN_AOK);
    }

    // Every rule of this block is bound to Hzv.BAYERN_AOK and, apart from the 0004 check, looks only
    // at the billing quarter.

    @Rule(
            name = "HzV AOK Pauschale für nicht persönlichen oder telefonischen APK (1112) nicht neben Grundpauschale (0000) abrechenbar",
            gnr = "1112",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkApkNotWithGrundpauschale(RuleContext context, Patient patient) {
        // Both codes only have to appear somewhere in the billing quarter, not on the same day;
        // one 1112 and one 0000 on different days still trigger removal of 1112.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("1112"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal);
    }

    /**
     * Counts 0000 rather than calling getAPKCount. One 0000 in the quarter gives 1 < 2 and an
     * existing 0003 is flagged; two or more leave it. addChronikerPauschale stops at the same
     * count with <= 1, so the two rules cannot both fire for one patient.
     */
    @Rule(
            name = "HzV AOK Chronikerpauschale (0003) ohne 2 persönliche Arzt-Patienten-Kontakte angesetzt",
            gnr = "0003",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkChronikerTwoContacts(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0003"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal) < 2;
    }

    /**
     * Suggests 0003 and attaches the second 0000 of the quarter as the action's APK. The guards
     * run in order and each returns false on failure, so the sorting stream at the end only runs
     * for patients that passed every eligibility test.
     */
    @Rule(
            name = "HzV AOK Chronikerpauschale (0003) ansetzbar",
            gnr = "0003",
            action = ActionType.NACHTRAGEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean addChronikerPauschale(RuleContext context, Patient patient, Action action) {
        // APK (0000) muss mindestens 2 Mal angesetzt worden sein
        if (patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal) <= 1) {
            // Worked case: a single 0000 gives count 1, which fails here, matching the < 2 removal
            // threshold of checkChronikerTwoContacts.
            return false;
        }

        // Es muss eine Chronikerdiagnose vorhanden sein
        if (!patient.hasDiagnose(ChronicCodeSets.joinBayernAokChronicCodes(), true, context.billingQuartal)) {
            // The chronic code list comes from ChronicCodeSets.joinBayernAokChronicCodes();
            // hasDiagnose is called with true, the same flag used by the other diagnosis checks of
            // this class.
            return false;
        }

        // Es darf im Quartal keine Chronikerpauschale (0003) oder Pauschalen 0002 / 0004 bereits angesetzt worden sein
        if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0003|0002|0004"), context.billingQuartal)) {
            // The three codes are joined into one gnr argument, so an existing 0003, 0002 or 0004
            // in the quarter each blocks the suggestion.
            return false;
        }

        // Es darf keine Palliativpauschale 0001* angesetzt worden sein
        if (patient.hasHzvLeistungBeginntMit("0001", Hzv.BAYERN_AOK, context.billingQuartal)) {
            // Prefix test, so plain 0001 and every lettered variant such as 0001A block the
            // suggestion, mirroring checkPalliativChroniker, which removes 0003 next to any 0001
            // service.
            return false;
        }

        // Das 2. APK-Datum suchen
        List<ScheinLeistung> apkLeistungen = patient.getLeistungen(context.billingQuartal)
                .stream()
                .filter(leistung -> leistung.getGnr().equals(Hzv.BAYERN_AOK.gnr("0000")))
                .sorted(Comparator.comparing(ScheinLeistung::getDatum))
                .collect(Collectors.toList());

        // The list is built by exact equality on getGnr, which need not give the same number as
        // getLeistungCount above; this guard keeps get(1) from throwing IndexOutOfBoundsException
        // when fewer than two entries pass that filter.
        if (apkLeistungen.size() < 2) {
            return false;
        }

        // Index 1 after the ascending date sort is the second contact. Worked case: 0000 services
        // on quarter days 40, 5 and 70 sort to 5, 40, 70, and the APK is built from the day-40
        // service.
        action.setAPK(new APK(apkLeistungen.get(1)));

        // Only reached after setAPK, so every true result hands the caller an action that already
        // carries its APK.
        return true;
    }

    /**
     * Flags an existing 0002 when no code from ChronicCodeSets.joinBayernAokOncologyCodes() passes
     * hasDiagnose with true in the billing quarter; the same list drives the two rules that follow
     * and the 0002 branch of determineHzvPauschale.
     */
    @Rule(
            name = "HzV AOK Pauschale onkologischer Patienten (0002) ohne gesicherte onkologische Diagnose",
            gnr = "0002",
            action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkOnkologieDiagnosis(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), context.billingQuartal)
                && !patient.hasDiagnose(ChronicCodeSets.joinBayernAokOncologyCodes(), true, context.billingQuartal);
    }

    /**
     * Fires for a patient with an oncology diagnosis and a 0000 but no 0002. The {dia} placeholder
     * of the message is filled from getFirstDiagnose with the same code list.
     */
    @Rule(
            name = "HzV AOK onkologische Leitdiagnose ({dia}) bei einem hausärztlich betreuten Patienten vorhanden, ohne Pauschale onkologische Patienten (0002)",
            gnr = "0002",
            action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean onkologischeLeitdiagnoseWithoutPauschale(RuleContext context, Patient patient, Action action) {
        // es muss mindestens eine gesicherte onkologische Diagnose vorliegen
        if (!patient.hasDiagnose(ChronicCodeSets.joinBayernAokOncologyCodes(), true, context.billingQuartal)) {
            // Leaving here before setParameter means the action stays without a "dia" value only
            // in cases where the rule returns false anyway.
            return false;
        }
        // Parameterisierung der Meldung
        action.setParameter(
                "dia", patient.getFirstDiagnose(ChronicCodeSets.joinBayernAokOncologyCodes(), context.billingQuartal));

        // setParameter has already run, so the parameter is set even when this expression turns
        // out false, for instance when 0002 is already billed.
        return !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), context.billingQuartal)
                && patient.hasDiagnose(ChronicCodeSets.joinBayernAokOncologyCodes(), true, context.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal);
    }

    /**
     * Same diagnosis test as checkOnkologieDiagnosis, applied to 2009 instead of 0002.
     */
    @Rule(
            name = "HzV AOK onkologisches Konsil (2009) ohne onkologische Diagnose",
            gnr = "2009",
            action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkOnkologischesKonsil(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("2009"), context.billingQuartal)
                && !patient.hasDiagnose(ChronicCodeSets.joinBayernAokOncologyCodes(), true, context.billingQuartal);
    }

    @Rule(
            name = "HzV AOK kontaktabhängige Vertreterpauschale (0004) in BAG oder MVZ nicht abrechenbar, nur bei Einrichtungswechsel des Patienten",
            gnr = "0004",
            action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement({
        Quartale.AQ,
        Quartale.VQ, Quartale.VVQ
    })
    public static boolean checkVertreterInBagOrMvz(RuleContext context, Patient patient) {
        // Grundpauschale (0000) in einem der beiden Vorquartale abgerechnet
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), context.billingQuartal)
                && (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.quartalMinus2)
                        || patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.quartalMinus1));
    }

    /**
     * Only the count matters: a third 0004 in the quarter gives 3 > 2 and triggers removal; two
     * pass.
     */
    @Rule(
            name = "HzV AOK kontaktabhängige Vertreterpauschale (0004) nicht öfter als 2 Mal im Quartal abrechenbar",
            gnr = "0004",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkVertreterMaxTwice(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0004"), context.billingQuartal) > 2;
    }

    /**
     * A second 0005 gives 2 > 1 and triggers removal; there is no date check.
     */
    @Rule(
            name = "HzV AOK Zielauftragspauschale (0005) nur ein Mal im Quartal abrechenbar",
            gnr = "0005",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkZielauftragOnce(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0005"), context.billingQuartal) > 1;
    }

    /**
     * The gnr parameter carries one of the seven listed codes and is wrapped with
     * Hzv.BAYERN_AOK.gnr, so each palliative variant is tested on its own against the quarter's
     * Z51.5 diagnosis.
     */
    @Rule(
            name = "HzV AOK Pauschale Palliativpatienten ({gnr}) ohne gesicherte Leitdiagnose Palliativbehandlung Z51.5",
            gnr = "0001|0001A|0001B|0001C|0001D|0001E|0001F",
            action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPalliativDiagnose(RuleContext context, Patient patient, String gnr) {
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr(gnr), context.billingQuartal)
                && !patient.hasDiagnose("Z51.5", true, context.billingQuartal);
    }

    /**
     * Suggests 0001 when 0000 and Z51.5 are present, no 0001-prefixed service exists and no 0002
     * is billed. Leaving out 0002 patients keeps this suggestion from producing the pair that
     * checkPalliativOnkologie removes.
     */
    @Rule(
            name = "HzV AOK gesicherte Leitdiagnose Palliativbehandlung Z51.5 bei einem hausärztlich betreuten Patienten vorhanden, ohne Pauschale Palliativmedizin",
            gnr = "0001",
            action = ActionType.NACHTRAGEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean addPalliativPauschale(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal)
                && patient.hasDiagnose("Z51.5", true, context.billingQuartal)
                && !patient.hasHzvLeistungBeginntMit("0001", Hzv.BAYERN_AOK, context.billingQuartal)
                && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), context.billingQuartal);
    }

    /**
     * Any 0001-prefixed service next to 0002 in the same quarter triggers; the rule is registered
     * under 0002.
     */
    @Rule(
            name = "HzV AOK Pauschale Palliativmedizin (0001*) nicht neben Pauschale Onkologie Patienten (0002) abrechenbar",
            gnr = "0002",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPalliativOnkologie(RuleContext context, Patient patient) {
        return patient.hasHzvLeistungBeginntMit("0001", Hzv.BAYERN_AOK, context.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), context.billingQuartal);
    }

    /**
     * Same prefix test as above, registered under 0003; the pair blocked here is also excluded up
     * front by addChronikerPauschale.
     */
    @Rule(
            name = "HzV AOK Pauschale Palliativmedizin (0001*) nicht neben Chronikerpauschale (0003) abrechenbar",
            gnr = "0003",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPalliativChroniker(RuleContext context, Patient patient) {
        return patient.hasHzvLeistungBeginntMit("0001", Hzv.BAYERN_AOK, context.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0003"), context.billingQuartal);
    }

    /**
     * Any 0001-prefixed service next to 0004 in the quarter, regardless of day.
     */
    @Rule(
            name = "HzV AOK kontaktabhängige Vertreterpauschale (0004) nicht neben Pauschale Palliativmedizin (0001*) abrechenbar",
            gnr = "0004",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPalliativVertreter(RuleContext context, Patient patient) {
        return patient.hasHzvLeistungBeginntMit("0001", Hzv.BAYERN_AOK, context.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), context.billingQuartal);
    }

    /**
     * Any 0001-prefixed service next to 0005 in the quarter, regardless of day.
     */
    @Rule(
            name = "HzV AOK Zielauftragspauschale (0005) nicht neben Pauschale Palliativmedizin (0001*) abrechenbar",
            gnr = "0005",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPalliativZielauftrag(RuleContext context, Patient patient) {
        return patient.hasHzvLeistungBeginntMit("0001", Hzv.BAYERN_AOK, context.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0005"), context.billingQuartal);
    }

    // Each check of this block returns true, or a code text, when the situation named in its rule
    // holds for the billing quarter.

    // =========================================================================
    // AOK/Bayern - Zuordnung zur Basispauschale
    // =========================================================================

    @Rule(name = "HzV AOK Pauschale Palliativpatienten ({gnr}) ist nur bei mehr als einem persönlichen Arzt-Patienten-Kontakt im Quartal abrechenbar",
            gnr = "0001|0001A|0001B|0001C|0001D|0001E|0001F",
            hzv = Hzv.BAYERN_AOK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPalliativeMinContacts(RuleContext ctx, Patient patient, String gnr) {
        // gnr goes to the prefix test hasHzvLeistungBeginntMit, so for gnr "0001" the lettered
        // variants also match. getAPKCount(false, …) below 2 means a quarter with one counted
        // contact flags the palliative fee.
        return patient.hasHzvLeistungBeginntMit(gnr, Hzv.BAYERN_AOK, ctx.billingQuartal)
                && patient.getAPKCount(false, ctx.billingQuartal) < 2;
    }

    /**
     * 0002 and 0004 only need to share the quarter, not a day.
     */
    @Rule(name = "HzV AOK kontaktabhängige Vertreterpauschale (0004) nicht neben Pauschale onkologischer Patienten (0002) abrechenbar",
            gnr = "0004", hzv = Hzv.BAYERN_AOK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkSubstituteWithOncology(RuleContext ctx, Patient patient) {
        // Registered under 0004, the code this rule removes.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), ctx.billingQuartal);
    }

    @Rule(name = "HzV AOK Zielauftragspauschale (0005) nicht neben Pauschale onkologischer Patienten (0002) abrechenbar",
            gnr = "0005", hzv = Hzv.BAYERN_AOK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkTargetOrderWithOncology(RuleContext ctx, Patient patient) {
        // Same pattern as the 0004 check above, for 0005.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0005"), ctx.billingQuartal);
    }

    /**
     * Same contact threshold as checkPalliativeMinContacts: one counted contact gives 1 < 2 and
     * flags 0002.
     */
    @Rule(name = "HzV AOK Pauschale onkologischer Patienten (0002) ist nur bei mehr als einem persönlichen Arzt-Patienten-Kontakt im Quartal abrechenbar",
            gnr = "0002", hzv = Hzv.BAYERN_AOK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkOncologyMinContacts(RuleContext ctx, Patient patient) {
        // The count is tested before the 0002 lookup; with && both still have to hold.
        return patient.getAPKCount(false, ctx.billingQuartal) < 2
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), ctx.billingQuartal);
    }

    @Rule(name = "HzV AOK Pauschale Onkologiepatienten (0002) nicht neben Chronikerpauschale (0003) abrechenbar",
            gnr = "0003", hzv = Hzv.BAYERN_AOK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkOncologyWithChronic(RuleContext ctx, Patient patient) {
        // Registered under 0003, so when both are billed 0003 is the code this rule targets.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0003"), ctx.billingQuartal);
    }

    @Rule(name = "HzV AOK onkologisches Konsil (2009) ist nur durch den Betreuungsarzt abrechenbar, nicht im Vertretungsfall",
            gnr = "0004", hzv = Hzv.BAYERN_AOK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkConsultSubstitute(RuleContext ctx, Patient patient) {
        // 0004 and 2009 in the same quarter, on any days.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("2009"), ctx.billingQuartal);
    }

    @Rule(name = "HzV AOK onkologisches Konsil (2009) ist nur durch den Betreuungsarzt abrechenbar, nicht im Auftragsfall",
            gnr = "0005", hzv = Hzv.BAYERN_AOK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkConsultTargetOrder(RuleContext ctx, Patient patient) {
        // 0005 and 2009 in the same quarter, on any days.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0005"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("2009"), ctx.billingQuartal);
    }

    @Rule(name = "HzV AOK onkologisches Konsil (2009) ist nicht öfter als 1 Mal im Quartal abrechenbar",
            gnr = "2009", hzv = Hzv.BAYERN_AOK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkConsultMaxOncePerQuarter(RuleContext ctx, Patient patient) {
        // A second 2009 in the quarter gives 2 > 1 and triggers removal.
        return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("2009"), ctx.billingQuartal) > 1;
    }

    @Rule(name = "HzV AOK Pauschale Onkologiepatienten (0002) abgerechnet, eventuell ist ein onkologisches Konsil (2009) erfolgt, jedoch nicht abgerechnet worden",
            gnr = "2009", hzv = Hzv.BAYERN_AOK,
            action = ActionType.NACHTRAGEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkMissingConsult(RuleContext ctx, Patient patient) {
        // Every 0002 quarter without 2009 fires, with no further evidence required; this is the
        // counterpart of checkConsultMaxOncePerQuarter.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), ctx.billingQuartal)
                && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("2009"), ctx.billingQuartal);
    }

    /**
     * daily = true: the Date narrows both lookups to one service day, so 0004 and 0005 on
     * different days of the quarter do not trigger.
     */
    @Rule(name = "HzV AOK kontaktabhängige Vertreterpauschale (0004) nicht neben Zielauftragspauschale (0005) am selben Tag abrechenbar",
            gnr = "0004", hzv = Hzv.BAYERN_AOK,
            action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkSubstituteSameDay(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), ctx.billingQuartal, date)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0005"), ctx.billingQuartal, date);
    }

    @Rule(name = "HzV AOK Kennzeichnungsziffer (88192) ist nur im KV-Schein abzurechnen, nicht im HzV-Schein",
            gnr = "88192",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkKvOnlyCode(RuleContext ctx, Patient patient) {
        // Only the contract form of 88192 is looked for; the plain 88192 read by
        // checkSameBetreuungsarzt and determineHzvPauschale does not trigger this rule.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("88192"), ctx.billingQuartal);
    }

    /**
     * Compares the LANR on the plain 88192 with the LANR on the first base service found on the
     * HzV side; true only when a base service exists and the two strings differ.
     */
    @Rule(name = "HzV AOK die lebenslangen Arztnummern im HzV-Schein und im KV-Schein sollten der gleiche Betreuungsarzt sein",
            gnr = "88192",
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkSameBetreuungsarzt(RuleContext ctx, Patient patient) {
        // Plain "88192", not passed through Hzv.BAYERN_AOK.gnr; without it there is nothing to
        // compare and the rule stays quiet.
        if (!patient.hasLeistung("88192", ctx.billingQuartal)) {
            return false;
        }

        // LANR from the KV-Schein (88192)
        String lanr = patient.getAPK(false, ctx.billingQuartal, 1,
                LeistungPredicates.gnrIn("88192")).getLanr();

        // LANR from the first Betreuungspauschale found in the HzV-Schein
        String betreuungsLanr = null;
        // Priority order 0000, then any 0001 variant, then 0002, then 0004; only the first group
        // present supplies the LANR, so a patient with both 0000 and 0002 is compared through the
        // 0000 entry.
        if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), ctx.billingQuartal)) {
            // The 1 passed to getAPK selects the first matching entry, the same index used for the
            // 88192 lookup.
            betreuungsLanr = patient.getAPK(false, ctx.billingQuartal, 1,
                    LeistungPredicates.gnrIn(Hzv.BAYERN_AOK.gnr("0000"))).getLanr();
        } else if (patient.hasHzvLeistungBeginntMit("0001", Hzv.BAYERN_AOK, ctx.billingQuartal)) {
            // gnrStartsWith matches every lettered 0001 variant, in step with the
            // hasHzvLeistungBeginntMit guard on the branch.
            betreuungsLanr = patient.getAPK(false, ctx.billingQuartal, 1,
                    LeistungPredicates.gnrStartsWith(Hzv.BAYERN_AOK.gnr("0001"))).getLanr();
        } else if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), ctx.billingQuartal)) {
            // Reached only without 0000 and without any 0001 variant.
            betreuungsLanr = patient.getAPK(false, ctx.billingQuartal, 1,
                    LeistungPredicates.gnrIn(Hzv.BAYERN_AOK.gnr("0002"))).getLanr();
        } else if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), ctx.billingQuartal)) {
            // Last fallback; a patient with none of the four codes leaves betreuungsLanr null.
            betreuungsLanr = patient.getAPK(false, ctx.billingQuartal, 1,
                    LeistungPredicates.gnrIn(Hzv.BAYERN_AOK.gnr("0004"))).getLanr();
        }

        // null means no base service, so the rule returns false; otherwise equals compares the two
        // LANR strings exactly, and any difference flags the patient.
        return betreuungsLanr != null && !betreuungsLanr.equals(lanr);
    }

    /**
     * Blocks a base service on the HzV side in the same quarter as a service starting 0300 on the
     * plain side, with one exemption checked first.
     */
    @Rule(name = "HzV AOK Doppelabrechnung von Betreuungspauschalen (0000, 0001*, 0002 oder 0004) im HzV-Schein und der Versichertenpauschale (0300*) im KV-Schein ist ausgeschlossen",
            gnr = "0300*",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkDoubleBillingVersicherten(RuleContext ctx, Patient patient) {
        // Special case: 03008 or 04008 + 88196 combination is allowed
        if (patient.hasLeistungBeginntMit("03008|04008", ctx.billingQuartal) &&
                patient.hasLeistungBeginntMit("88196", ctx.billingQuartal)) {
            // The exemption is tested before the main check and wins over it: a quarter with a
            // code starting 03008 or 04008 plus one starting 88196 never triggers, even with 0000
            // and 0300 both present.
            return false;
        }

        // Prefix tests on both sides: 0000, 0001, 0002 or 0004 in contract form, and any plain
        // code starting 0300.
        return patient.hasHzvLeistungBeginntMit("0000|0001|0002|0004", Hzv.BAYERN_AOK, ctx.billingQuartal)
                && patient.hasLeistungBeginntMit("0300", ctx.billingQuartal);
    }

    // =========================================================================
    // AOK/Bayern - Auswahl der Basispauschale für HzV-Schein
    // =========================================================================

    @Rule(name = "HzV AOK für Patienten welche mit der Pseudoziffer 88192 gekennzeichnet wurden HzV-Schein anlegen und Pauschale ansetzen",
            hzv = Hzv.BAYERN_AOK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String determineHzvPauschale(RuleContext ctx, Patient patient) {
        // If already has HZV pauschale, nothing to do
        if (patient.hasHzvLeistungBeginntMit("0000|0001|0002|0004", Hzv.BAYERN_AOK, ctx.billingQuartal)) {
            // A base code already billed in contract form ends the rule with null, so only
            // patients still lacking one get a recommendation.
            return null;
        }

        // Check if 88192 is present
        if (!patient.hasLeistung("88192", ctx.billingQuartal)) {
            // The plain 88192 marker is required; without it no code is proposed.
            return null;
        }

        // 1) 0000
        if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))) {
            // Looks only at quartalMinus1 and quartalMinus2. A 0000 found there returns "0000"
            // before any palliative or oncology diagnosis of the current quarter is considered.
            return "0000";
        }

        // 2) 0001* (including Z51.5)
        boolean has0001 = patient.hasHzvLeistungBeginntMit("0001", Hzv.BAYERN_AOK, Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2));
        // The palliative branch opens on a prior 0001-prefixed service or a current Z51.5; once
        // inside, the method always returns some 0001 code and never reaches 0002 or 0004.
        boolean hasPalliativDiag = patient.hasDiagnose("Z51.5", true, ctx.billingQuartal);

        // Sub-branches are tested in order A to F and the first match returns. Worked case: G12.1
        // sits in both the 0001A and the 0001B list, so a patient whose only matching diagnosis is
        // G12.1 gets "0001A".
        if (has0001 || hasPalliativDiag) {
            // 2a) 0001A
            if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001A"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))
                    || patient.hasDiagnoseBeginntMit("G71.0|G71.2|G11.0|G11.1|G11.3|G11.4|G11.8|G11.9|G12.0|G12.1|" +
                    "G80.0|G80.1|G80.2|G80.3|G80.4|G80.8|G80.9|G93.1", "G", ctx.billingQuartal)) {
                // A prior 0001A alone is enough, even without a current matching diagnosis.
                return "0001A";
            }

            // 2b) 0001B
            if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001B"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))
                    || patient.hasDiagnoseBeginntMit("G35.10|G35.11|G35.20|G35.21|G35.30|G35.31|" +
                    "G37.0|G37.1|G37.2|G37.3|G37.4|G37.5|G37.8|G37.9|" +
                    "G10|G11.2|G12.1|G12.2|G12.8|" +
                    "G13.0|G13.1|G13.2|" +
                    "G20.10|G20.11|G20.20|G20.21|" +
                    "F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|" +
                    "F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|" +
                    "F03|" +
                    "J43.0|J43.1|J43.2|J43.8|J43.9|J44.80", "G", ctx.billingQuartal)) {
                // The 0001B list mixes G, F and J codes; any one of them, or a prior 0001B,
                // selects it.
                return "0001B";
            }

            // 2c) 0001C
            if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001C"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))
                    || patient.hasDiagnoseBeginntMit("C78.0|C78.1|C78.2|C78.3|C78.4|C78.5|C78.6|C78.7|C78.8|" +
                    "C79.0|C79.1|C79.2|C79.3|C79.4|C79.5|C79.6|C79.7|" +
                    "C79.81|C79.82|C79.83|C79.84|C79.85|C79.86|C79.88", "G", ctx.billingQuartal)) {
                // Selected by a prior 0001C or one of the listed C78 and C79 codes.
                return "0001C";
            }

            // 2d) 0001D
            if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001D"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))
                    || patient.hasDiagnoseBeginntMit("G82.02|G82.03|G82.12|G82.13|G82.22|G82.23|" +
                    "G82.32|G82.33|G82.42|G82.43|G82.52|G82.53|" +
                    "G81.0|G81.1|G83.5", "G", ctx.billingQuartal)) {
                // Selected by a prior 0001D or one of the listed G82, G81 or G83.5 codes.
                return "0001D";
            }

            // 2e) 0001E (F00.0/F00.1/F00.2/F00.9 + G30.0/G30.1/G30.8/G30.9)
            if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001E"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))
                    || (patient.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9", "G", ctx.billingQuartal)
                    && patient.hasDiagnoseBeginntMit("G30.0|G30.1|G30.8|G30.9", "G", ctx.billingQuartal))) {
                // Needs an F00 code and a G30 code together (&&); a patient with only one of the
                // two falls through to the 0001F test or the plain "0001".
                return "0001E";
            }

            // 2f) 0001F
            if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001F"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))
                    || patient.hasDiagnoseBeginntMit("F50.00|F50.01|F50.2|F50.3|R54|R63.0|R63.3|R63.4|R63.6|R63.8|R64",
                            "G", ctx.billingQuartal)) {
                // Selected by a prior 0001F or one of the listed F50, R54, R63 or R64 codes.
                return "0001F";
            }

            // Palliative branch opened but no subgroup matched, so the unlettered code is
            // proposed.
            return "0001";
        }

        // 3) 0002 (including oncology diagnoses)
        boolean has0002 = patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2));
        // Oncology is chosen by a 0002 in the previous two quarters or an oncology diagnosis in
        // the current one, using the same list as the 0002 checks.
        boolean hasOncologyDiag = patient.hasDiagnose(ChronicCodeSets.joinBayernAokOncologyCodes(), true, ctx.billingQuartal);

        if (has0002 || hasOncologyDiag) {
            return "0002";
        }

        // 4) 0004 (Vertreterpauschale)
        if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))) {
            // 0004 is proposed only from history in the previous two quarters; with nothing
            // matched the method falls back to "0000".
            return "0004";
        }

        // Default: 0000
        return "0000";
    }

    /**
     * Contract form of the listed code together with 0000 in the quarter; gnr carries one code of
     * the list at a time.
     */
    @Rule(name = "HzV AOK {gnr} ist bei HzV eingeschriebenen Patienten nicht zu Lasten der HzV-Abrechnung abrechenbar",
            gnr = "32880|32881|32882|32030|32025|32031|32042|32035|32036|32037|32038|32039|32045",
            hzv = Hzv.BAYERN_AOK,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkHzvExcludedWhenEnrolled(RuleContext ctx, Patient patient, String gnr) {
        // The 0000 test stands for enrolment here, so a patient without 0000 in the quarter is
        // never flagged by this rule.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr(gnr), ctx.billingQuartal);
    }

    /**
     * Same code list as the rule above, but gnr is checked in its plain form; the two rules
     * together cover both forms of each code.
     */
    @Rule(name = "HzV AOK {gnr} ist bei HzV eingeschriebenen Patienten nicht zu Lasten der KV-Abrechnung abrechenbar",
            gnr = "32880|32881|32882|32030|32025|32031|32042|32035|32036|32037|32038|32039|32045",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkKvExcludedWhenEnrolled(RuleContext ctx, Patient patient, String gnr) {
        // 0000 is still looked up in contract form, while gnr stays plain.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), ctx.billingQuartal)
                && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    /**
     * Any contract-form occurrence of the listed codes in the quarter is flagged for review; there
     * is no other condition.
     */
    @Rule(name = "HzV AOK {gnr} ist bei HzV eingeschriebenen Patienten über den KV-Schein abzurechnen",
            gnr = "32026|32027|32128|32135|32150",
            hzv = Hzv.BAYERN_AOK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkKvBillingRequired(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr(gnr), ctx.billingQuartal);
    }

    // =========================================================================
    // AOK/Bayern - Unzeit, Hausbesuch und Wegepauschale
    // =========================================================================

    @Rule(name = "HzV AOK Inanspruchnahme zur Unzeit (01100.2) ist nicht neben dem Hausbesuch (1410) abrechenbar, es sei denn der Patient wurde mehrmals am gleichen Tag besucht",
            gnr = "01100.2", hzv = Hzv.BAYERN_AOK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkUnzeitWithHausbesuch(RuleContext ctx, Patient patient, Date date) {
        // Both codes on the same service day; different days in the quarter do not trigger.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01100.2"), ctx.billingQuartal, date)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("1410"), ctx.billingQuartal, date);
    }

    /**
     * getLeistungCountFromDate counts one service day: two 01100.2 on the same date give 2 > 1 and
     * trigger removal.
     */
    @Rule(name = "HzV AOK Inanspruchnahme zur Unzeit (01100.2) ist nicht mehrfach am gleichen Tag abrechenbar",
            gnr = "01100.2", hzv = Hzv.BAYERN_AOK, daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkUnzeitMultiple(RuleContext ctx, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BAYERN_AOK.gnr("01100.2"), ctx.billingQuartal, date) > 1;
    }

    /**
     * Returns the travel code to suggest for one day, or null when the day does not qualify.
     */
    @Rule(name = "HzV AOK im Hausbesuch (1410) kann auch eine Wegepauschale (4401, 4402, 4403) abgerechnet werden",
            hzv = Hzv.BAYERN_AOK, daily = true,
            action = ActionType.NACHTRAGEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static String determineWegepauschale(RuleContext ctx, Patient patient, Date date) {
        // Only days with 1410 and none of 4401, 4402 or 4403 qualify; a day that already carries
        // any travel code yields null.
        if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("1410"), ctx.billingQuartal, date)
                && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("4401|4402|4403"), ctx.billingQuartal, date)) {
            // Prioritize by previous quartals
            if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("4401"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))) {
                // History is read over quartalMinus1 to quartalMinus3, matching the four quarter
                // entries in @RuleRequirement. The tests run in fixed order, so a patient with
                // both 4401 and 4403 in those quarters gets 4401.
                return "4401";
            } else if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("4402"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))) {
                return "4402";
            } else if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("4403"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))) {
                return "4403";
            }
            // No travel code in the three earlier quarters, so 4401 is proposed.
            return "4401"; // Default
        }
        return null;
    }

    /**
     * A travel code on a day without 1410 on that same day triggers; gnr carries one of the three
     * codes.
     */
    @Rule(name = "HzV AOK neben der Wegepauschale (4401, 4402, 4403) sollte auch immer ein Hausbesuch abgerechnet werden",
            gnr = "4401|4402|4403",
            hzv = Hzv.BAYERN_AOK,
            daily = true,
            action = ActionType.NACHTRAGEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkWegeRequiresHausbesuch(RuleContext ctx, Patient patient, String gnr, Date date) {
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr(gnr), ctx.billingQuartal, date)
                && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("1410"), ctx.billingQuartal, date);
    }

    /**
     * Returns the distinct travel codes of the quarter joined by "/", or null when there are fewer
     * than two.
     */
    @Rule(name = "HzV AOK verschiedene Wegeziffern bei dem gleichen Patienten abgerechnet",
            hzv = Hzv.BAYERN_AOK,
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static String checkMultipleWegeziffern(RuleContext ctx, Patient patient) {
        // distinct works on the full getGnr string, so two 4401 entries count once and only
        // different codes raise the size.
        List<String> wegeziffern = patient.getLeistungen(ctx.billingQuartal).stream()
                .filter(LeistungPredicates.gnrIn(Hzv.BAYERN_AOK.gnr("4401|4402|4403")))
                .map(ScheinLeistung::getGnr)
                .distinct()
                .collect(Collectors.toList());

        if (wegeziffern.size() > 1) {
            // substring(0, 4) keeps the first four characters of each code. Worked case: codes
            // beginning 4401 and 4403 give the message text "4401/4403".
            return wegeziffern.stream()
                    .map(gnr -> gnr.substring(0, 4))
                    .collect(Collectors.joining("/"));
        }
        return null;
    }

    /**
     * A travel code and 1413 on the same service day; gnr carries one of the three codes.
     */
    @Rule(name = "HzV AOK im Mitbesuch (1413) ist keine Wegepauschale (4401, 4402, 4403) abrechenbar",
            gnr = "4401|4402|4403",
            hzv = Hzv.BAYERN_AOK,
            daily = true,
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkMitbesuchWegepauschale(RuleContext ctx, Patient patient, Date date, String gnr) {
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr(gnr), ctx.billingQuartal, date)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("1413"), ctx.billingQuartal, date);
    }

    //@formatter:off

	@Rule(name = "HzV AOK Mitbesuch (1413) ist nicht mehrfach am gleichen Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "1413", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkMitbesuchSameDay(RuleContext context, Patient patient, Date date) {
		// getAPK is called with 2L for that day; a non-null result triggers removal of 1413.
		return patient.getAPK(false, context.billingQuartal, 2L, gnrIn(BAYERN_AOK.gnr("1413")), date) != null;
	}

	/**
	 * 1413 and 0004 on the same service day; on different days there is no conflict.
	 */
	@Rule(name = "HzV AOK am Tag eines Mitbesuches (1413) ist keine Vertreterpauschale (0004) abrechenbar", action = ActionType.ENTFERNEN, gnr = "1413", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkMitbesuchWithVertreterpauschale(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(BAYERN_AOK.gnr("1413"), context.billingQuartal, date) && patient.hasLeistung(BAYERN_AOK.gnr("0004"), context.billingQuartal, date);
	}

	/**
	 * 1410Z and 01100.2 on the same service day.
	 */
	@Rule(name = "HzV AOK Zuschlag zur 1410 für Besuche bei Inanspruchnahme zu Unzeiten (1410Z) ist nicht neben der Inanspruchnahme zu Unzeiten (01100.2) abrechenbar", action = ActionType.ENTFERNEN, gnr = "01100.2", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkZuschlagUnzeitenWithUnzeiten(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(BAYERN_AOK.gnr("1410Z"), context.billingQuartal, date) && patient.hasLeistung(BAYERN_AOK.gnr("01100.2"), context.billingQuartal, date);
	}

	/**
	 * Flags 1417 unless one of three things holds: a contract service starting 0003, 0001 or 0002,
	 * or a diagnosis from either of the two inline lists.
	 */
	@Rule(
		name = "HzV AOK VERAH-Besuch (1417) ist nur bei chronisch Kranken (0003), Palliativpatienten (0001*), Onko-Patienten (0002) oder bei geriatrischen Patienten möglich",
		action = ActionType.UEBERPRUEFEN,
		gnr = "1417",
		hzv = Hzv.BAYERN_AOK
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkVerahVisitIndication(RuleContext context, Patient patient) {
		// The || chain inside the negation means any single condition clears the patient; the two
		// inline lists carry the same codes as organicDiagnosisCodes and geriatricDiagnosisCodes.
		return patient.hasLeistung(BAYERN_AOK.gnr("1417"), context.billingQuartal) && !(
			patient.hasHzvLeistungBeginntMit("0003|0001|0002", BAYERN_AOK, context.billingQuartal)
			|| patient.hasDiagnoseBeginntMit(
				"F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F04|F05.0|F05.1|F05.8|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F07.0|F07.1|F07.2|F07.8|F10.0|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F21|F22.0|F22.8|F23.0|F23.1|F23.2|F23.3|F23.8|F24|F25.0|F25.1|F25.2|F25.8|G20.1|G20.2|G21.1|G21.2|G21.3|G21.4|G21.8|G30.0|G30.1|G30.8|G30.9|G35.0|G35.1|G35.2|G35.3|I24.1|I25.3|I25.5|I69.0|I69.1|I69.2|I69.3|I69.4|R47.0|R47.1|Z74.0|Z74.1|Z74.2|Z74.3", "G", context.billingQuartal)
			|| patient.hasDiagnoseBeginntMit(
				"E41|F03|F04|F05|F06|F07|F08|F09|F32|F33|F41|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G31|G32|G54.6|G81.0|G81.1|H81|H82|I60|I61|I62|I63|I64|I65|I66|I67|I68|I69|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R54|R64|U50|U51|Z74|Z99.3", "G", context.billingQuartal)
		);
	}

	/**
	 * A fourth 1417 in the quarter gives 4 > 3 and triggers removal.
	 */
	@Rule(name = "HzV AOK VERAH-Besuch (1417) ist nur maximal 3 Mal im Quartal abrechenbar", action = ActionType.ENTFERNEN, gnr = "1417", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkVerahVisitQuarterLimit(RuleContext context, Patient patient) {
		return patient.getLeistungCount(BAYERN_AOK.gnr("1417"), context.billingQuartal) > 3;
	}

	/**
	 * 01732 without a contract service starting 0000, 0001 or 0002 in the quarter.
	 */
	@Rule(name = "HzV AOK Gesundheitsvorsorgeuntersuchung ohne Hautkrebsscreening (01732) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkHealthCheckCarePhysician(RuleContext context, Patient patient) {
		return patient.hasLeistung(BAYERN_AOK.gnr("01732"), context.billingQuartal) && !patient.hasHzvLeistungBeginntMit("0000|0001|0002", BAYERN_AOK, context.billingQuartal);
	}

	/**
	 * Age on the service date below 35 triggers. Worked case: 34 is flagged, 35 passes.
	 */
	@Rule(name = "HzV AOK Gesundheitsvorsorgeuntersuchung ohne Hautkrebsscreening (01732) ist erst ab einem Alter von 35 Jahren +1 Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkHealthCheckMinAge(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(BAYERN_AOK.gnr("01732"), context.billingQuartal, date) && patient.getAlterAnTag(date) < 35;
	}

	/**
	 * Suggestion rule with four early exits and a final age test; every check returns false on
	 * failure, and the age is read only after enrolment is confirmed.
	 */
	@Rule(name = "HzV AOK Gesundheitsvorsorgeuntersuchung ohne Hautkrebsscreening (01732) ist alle 2 Kalenderjahre abrechenbar", action = ActionType.POTENTIAL, gnr = "01732", apk = ApkModus.HAUSARZT, hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean checkHealthCheckBiennial(RuleContext context, Patient patient) {
		// A quarter with 0004 gets no suggestion.
		if (patient.hasLeistung(BAYERN_AOK.gnr("0004"), context.billingQuartal)) {
			return false;
		}

		// HzV 01732 since the previous year?
		if (patient.hasLeistung(BAYERN_AOK.gnr("01732"), getBisVorjahr(context.billingQuartal))) {
			// The range comes from getBisVorjahr, so a contract 01732 anywhere in it blocks the
			// suggestion.
			return false;
		}

		// plain 01732 since the previous year?
		if (patient.hasLeistung("01732", getBisVorjahr(context.billingQuartal))) {
			// The plain 01732 blocks too, so either form in the range ends the rule.
			return false;
		}

		// enrolled in this hzv?
		if (!patient.hasHzvLeistungBeginntMit("0000|0001|0002", BAYERN_AOK, context.billingQuartal)) {
			// Without a contract base service there is no date for the age test below, so the rule
			// stops here.
			return false;
		}

		// The age is taken on the date of the first base service (index 1L, prefix match, so 0001A
		// counts). > 34 means 35 or older; 34 gives false.
		return patient.getAlterAnTag(patient.getLeistungBeginntMit(BAYERN_AOK.gnr("0000|0001|0002"), 1L, context.billingQuartal).getDatum()) > 34;
	}

	/**
	 * Removal counterpart of checkHealthCheckBiennial, reading the same kind of range.
	 */
	@Rule(name = "HzV AOK Gesundheitsvorsorgeuntersuchung ohne Hautkrebsscreening (01732) ist nur 1 Mal innerhalb von 2 Kalenderjahren abrechenbar", action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean checkHealthCheckOncePerTwoYears(RuleContext context, Patient patient) {
		// this quarter?
		if (!patient.hasLeistung(BAYERN_AOK.gnr("01732"), context.billingQuartal)) {
			// No 01732 in the current quarter, so there is nothing to remove.
			return false;
		}

		// earlier quarters since the previous year?
		if (patient.hasLeistung(BAYERN_AOK.gnr("01732"), getBisVorjahrOhneAq(context.billingQuartal))) {
			// A single contract 01732 in the getBisVorjahrOhneAq range is enough, unlike the
			// count-based rules that need more than one entry in a getBisVorjahr range.
			return true;
		}

		return false;
	}

	/**
	 * Age on the service date below 45 triggers. Worked case: 44 is flagged, 45 passes.
	 */
	@Rule(name = "HzV AOK Zuschlag zur Gesundheitsuntersuchung ab 45 Jahren (1790) ist erst ab einem Alter von 45 Jahren +1 Tag abrechenbar", action = ActionType.ENTFERNEN, gnr = "1790", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkSurchargeMinAge(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(BAYERN_AOK.gnr("1790"), context.billingQuartal, date) && patient.getAlterAnTag(date) < 45;
	}

	/**
	 * 1790 without a contract base service starting 0000, 0001 or 0002 in the quarter.
	 */
	@Rule(name = "HzV AOK Zuschlag zur Gesundheitsuntersuchung ab 45 Jahren (1790) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "1790", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkSurchargeCarePhysician(RuleContext context, Patient patient) {
		return !patient.hasHzvLeistungBeginntMit("0000|0001|0002", BAYERN_AOK, context.billingQuartal) &&
			   patient.hasLeistung(BAYERN_AOK.gnr("1790"), context.billingQuartal);
	}

	@Rule(name = "HzV AOK Zuschlag zur Gesundheitsuntersuchung ab 45 Jahren (1790) ist alle 2 Kalenderjahre abrechenbar", action = ActionType.NACHTRAGEN, gnr = "1790", apk = ApkModus.HAUSARZT, hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	@SkipRuleInSingleMode
	public static boolean checkSurchargeBiennial(RuleContext context, Patient patient) {

		// substitute flat rate this quarter?
		if (patient.hasLeistung(BAYERN_AOK.gnr("0004"), context.billingQuartal)) {
			// A quarter with 0004 gets no suggestion.
			return false;
		}

		// batchFlag is false when no listed patient of the batch has 1790 in the quarter; then
		// this rule returns false for every patient.
		if (!batchFlag) {
			return false;
		}

		// enrolled in this hzv?
		if (!patient.hasHzvLeistungBeginntMit("0000|0001|0002", BAYERN_AOK, context.billingQuartal)) {
			// Requires a contract base service starting 0000, 0001 or 0002.
			return false;
		}

		// 01732 this quarter?
		if (!patient.hasLeistung(BAYERN_AOK.gnr("01732"), context.billingQuartal)) {
			// The surcharge is suggested only next to a 01732 in the same quarter.
			return false;
		}

		// 01732 >= 45 years old?
		if (patient.getAlterAnTag(patient.getLeistung(BAYERN_AOK.gnr("01732"), 1L, context.billingQuartal).getDatum()) <= 44) {
			// Age on the date of the first 01732. <= 44 stops the rule, so 45 proceeds and 44 does
			// not.
			return false;
		}

		// no surcharge this quarter yet? add it
		return !patient.hasLeistung(BAYERN_AOK.gnr("1790"), context.billingQuartal);
	}

	/**
	 * 1790 on a day without 01732 on that same day triggers, even if 01732 exists on another day.
	 */
	@Rule(name = "HzV AOK Zuschlag zur Gesundheitsuntersuchung ab 45 Jahren (1790) ist nur neben der Gesundheitsuntersuchung ab 35 Jahren (01732) abrechenbar", action = ActionType.ENTFERNEN, gnr = "1790", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkSurchargeRequiresHealthCheck(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(BAYERN_AOK.gnr("1790"), context.billingQuartal, date) && !patient.hasLeistung(BAYERN_AOK.gnr("01732"), context.billingQuartal, date);
	}

	/**
	 * Same pattern as checkHealthCheckOncePerTwoYears, applied to 1790.
	 */
	@Rule(name = "HzV AOK Zuschlag zur Gesundheitsuntersuchung ab 45 Jahren (1790) ist nur 1 Mal innerhalb von 2 Kalenderjahren abrechenbar", action = ActionType.ENTFERNEN, gnr = "1790", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean checkSurchargeOncePerTwoYears(RuleContext context, Patient patient) {
		// this quarter?
		if (!patient.hasLeistung(BAYERN_AOK.gnr("1790"), context.billingQuartal)) {
			// No 1790 in the current quarter, so there is nothing to remove.
			return false;
		}

		// earlier quarters since the previous year?
		if (patient.hasLeistung(BAYERN_AOK.gnr("1790"), getBisVorjahrOhneAq(context.billingQuartal))) {
			// One contract 1790 in the getBisVorjahrOhneAq range flags the current one.
			return true;
		}

		return false;
	}

	/**
	 * Age on the date of the first 1791A in the quarter below 65 triggers. Worked case: 64 is
	 * flagged, 65 passes.
	 */
	@Rule(name = "HzV AOK Beratung zum Ultraschallscreening Bauchaorta (1791A) ist erst ab einem Lebensalter von 65 Jahren abrechenbar", action = ActionType.ENTFERNEN, gnr = "1791A", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAortaAdviceMinAge(RuleContext context, Patient patient) {
		// getLeistung is only reached after hasLeistung found the code, thanks to &&.
		return patient.hasLeistung(BAYERN_AOK.gnr("1791A"), context.billingQuartal) &&
				patient.getAlterAnTag(patient.getLeistung(BAYERN_AOK.gnr("1791A"), 1L, context.billingQuartal).getDatum()) < 65;
	}

	/**
	 * Same age test as 1791A, on the first 1791B of the quarter.
	 */
	@Rule(name = "HzV AOK Ultraschallscreening Bauchaorta (1791B) ist erst ab einem Lebensalter von 65 Jahren abrechenbar", action = ActionType.ENTFERNEN, gnr = "1791B", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAortaScreeningMinAge(RuleContext context, Patient patient) {
		// && again guards the getLeistung call behind the hasLeistung check.
		return patient.hasLeistung(BAYERN_AOK.gnr("1791B"), context.billingQuartal) &&
				patient.getAlterAnTag(patient.getLeistung(BAYERN_AOK.gnr("1791B"), 1L, context.billingQuartal).getDatum()) < 65;
	}

	/**
	 * Suggests 1791A for men older than 64 who have a 0000 in the quarter and no 1791A in the last
	 * five quarters.
	 */
	@Rule(name = "HzV AOK Beratung zum Ultraschallscreening Bauchaorta (1791A)", action = ActionType.POTENTIAL, gnr = "1791A", apk = ApkModus.HAUSARZT, hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean checkAortaAdviceDue(RuleContext context, Patient patient) {
		// A quarter with 0004 gets no suggestion.
		if (patient.hasLeistung(BAYERN_AOK.gnr("0004"), context.billingQuartal)) {
			return false;
		}

		// The lookback covers billingQuartal and quartalMinus1 to 4 through a prefix test. Age >
		// 64 on the first 0000 date means 65 or older, and getGeschlecht has to equal "M" exactly.
		return patient.hasLeistung(BAYERN_AOK.gnr("0000"), context.billingQuartal) &&
			   !patient.hasHzvLeistungBeginntMit("1791A", BAYERN_AOK, Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4)) &&
			   patient.getAlterAnTag(patient.getLeistung(BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) > 64 &&
			   "M".equals(patient.getGeschlecht()); // nur für Männer!
	}

	/**
	 * Same conditions as checkAortaAdviceDue, for 1791B.
	 */
	@Rule(name = "HzV AOK Ultraschallscreening Bauchaorta (1791B)", action = ActionType.POTENTIAL, gnr = "1791B", apk = ApkModus.HAUSARZT, hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean checkAortaScreeningDue(RuleContext context, Patient patient) {
		// A quarter with 0004 gets no suggestion.
		if (patient.hasLeistung(BAYERN_AOK.gnr("0004"), context.billingQuartal)) {
			return false;
		}

		// Prefix test over five quarters, age > 64 on the first 0000 date, and exactly "M".
		return patient.hasLeistung(BAYERN_AOK.gnr("0000"), context.billingQuartal) &&
				!patient.hasHzvLeistungBeginntMit("1791B", BAYERN_AOK, Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4)) &&
			   	patient.getAlterAnTag(patient.getLeistung(BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) > 64 &&
			   	"M".equals(patient.getGeschlecht()); // nur für Männer!
	}

	/**
	 * 1791A now plus either a contract 1791A or a plain 01747 in the four previous quarters. The
	 * current quarter is not in that list, so one current 1791A alone does not trigger.
	 */
	@Rule(name = "HzV AOK Beratung zum Ultraschallscreening Bauchaorta (1791A) ist nur ein Mal im Leben abrechenbar", action = ActionType.ENTFERNEN, gnr = "1791A", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean checkAortaAdviceOnceInLifetime(RuleContext context, Patient patient) {
		return patient.hasLeistung(BAYERN_AOK.gnr("1791A"), context.billingQuartal) &&
			   (patient.hasLeistung(BAYERN_AOK.gnr("1791A"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4)) ||
					patient.hasLeistung("01747", Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4)));
	}

	/**
	 * 1791A now and 1791C anywhere in the current or four previous quarters; the list includes
	 * billingQuartal, so both in the same quarter trigger.
	 */
	@Rule(name = "HzV AOK Beratung zum Ultraschallscreening Bauchaorta (1791A) ist nicht neben 1791C abrechenbar", action = ActionType.ENTFERNEN, gnr = "1791A", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean checkAortaAdviceExcludesC(RuleContext context, Patient patient) {
		return patient.hasLeistung(BAYERN_AOK.gnr("1791A"), context.billingQuartal) &&
				patient.hasLeistung(BAYERN_AOK.gnr("1791C"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4));
	}

	/**
	 * Same as the 1791A check above, for 1791B.
	 */
	@Rule(name = "HzV AOK Ultraschallscreening Bauchaorta (1791B) ist nicht neben 1791C abrechenbar", action = ActionType.ENTFERNEN, gnr = "1791B", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean checkAortaScreeningExcludesC(RuleContext context, Patient patient) {
		return patient.hasLeistung(BAYERN_AOK.gnr("1791B"), context.billingQuartal) &&
				patient.hasLeistung(BAYERN_AOK.gnr("1791C"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4));
	}

	/**
	 * 1791C now with 1791A or 1791B in the four previous quarters only; a 1791A in the same
	 * quarter is caught by the two rules above instead.
	 */
	@Rule(name = "HzV AOK 1791C ist nicht neben 1791A/B abrechenbar", action = ActionType.ENTFERNEN, gnr = "1791C", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean checkAortaConsultationExcludesAB(RuleContext context, Patient patient) {
		return patient.hasLeistung(BAYERN_AOK.gnr("1791C"), context.billingQuartal) &&
				patient.hasLeistung(BAYERN_AOK.gnr("1791A|1791B"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4));
	}

	/**
	 * Same structure as checkAortaAdviceOnceInLifetime, with the plain 01748 as the alternative
	 * earlier code.
	 */
	@Rule(name = "HzV AOK Ultraschallscreening Bauchaorta (1791B) ist nur ein Mal im Leben abrechenbar", action = ActionType.ENTFERNEN, gnr = "1791B", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean checkAortaScreeningOnceInLifetime(RuleContext context, Patient patient) {
		return patient.hasLeistung(BAYERN_AOK.gnr("1791B"), context.billingQuartal) &&
				(patient.hasLeistung(BAYERN_AOK.gnr("1791B"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4)) ||
						patient.hasLeistung("01748", Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4)));
	}

	/**
	 * Suggests 01745 for enrolled patients aged 18 or older with no skin screening in the
	 * getBisVorjahr range; guards run in order and return false on failure.
	 */
	@Rule(name = "HzV AOK Hautkrebsscreening ohne Gesundheitsuntersuchung (01745) ist alle 2 Kalenderjahre abrechenbar", action = ActionType.POTENTIAL, gnr = "01745", apk = ApkModus.HAUSARZT, hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean checkSkinCancerScreeningWithoutCheckupBiennial(RuleContext context, Patient patient) {
		// A quarter with 0004 gets no suggestion.
		if (patient.hasLeistung(BAYERN_AOK.gnr("0004"), context.billingQuartal)) {
			return false;
		}

		// HzV 01745 since the previous year?
		if (patient.hasLeistung(BAYERN_AOK.gnr("01745"), getBisVorjahr(context.billingQuartal))) {
			// A contract 01745 in the range blocks the suggestion.
			return false;
		}

		// plain 01745/01746 since the previous year?
		if (patient.hasLeistung("01745|01746", getBisVorjahr(context.billingQuartal))) {
			// The plain 01745 and 01746 both block.
			return false;
		}

		// enrolled in this hzv?
		if (!patient.hasHzvLeistungBeginntMit("0000|0001|0002", BAYERN_AOK, context.billingQuartal)) {
			// Without a contract base service there is no date for the age test.
			return false;
		}

		// Age > 17 on the first base date means 18 or older; a contract 01746 in the range still
		// blocks.
		return patient.getAlterAnTag(patient.getLeistungBeginntMit(BAYERN_AOK.gnr("0000|0001|0002"), 1L, context.billingQuartal).getDatum()) > 17 &&
			   !patient.hasLeistung(BAYERN_AOK.gnr("01746"), getBisVorjahr(context.billingQuartal));
	}
    //@formatter:on

    // HzV rules of the Bavarian AOK contract: skin cancer screening, prostate
    // screening, aneurysm counseling, and child and youth checkups.

	/**
	 * HzV AOK Hautkrebsscreening zusätzlich zur Gesundheitsuntersuchung 01746 ist
	 * alle 2 Kalenderjahre abrechenbar
	 */
	@Rule(name = "HzV AOK Hautkrebsscreening zus\u00e4tzlich zur Gesundheitsuntersuchung (01746) ist alle 2 Kalenderjahre abrechenbar",
			action = ActionType.POTENTIAL,
			gnr = "01746",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.HAUSARZT)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean canBillSkinCancerScreeningAfterCheckup(RuleContext context, Patient patient) {

		// Nicht eintragen wenn ein Hautkrebsscreening (01745|01746) dieses oder
		// zurückliegendes Jahr abgerechnet wurde
		if (patient.hasLeistung("01745|01746", Quartal.getBisVorjahr(context.billingQuartal))) {
			// Any plain 01745 or 01746 in the getBisVorjahr range ends the rule first.
			return false;
		}

		// Nicht eintragen wenn die Ziffer 0004 in diesem Quartal abgerechnet wurde
		if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), context.billingQuartal)) {
			// A quarter with 0004 gets no suggestion.
			return false;
		}

		// Nur wenn eine HzV-Pauschale (0000|0001|0002) in diesem Quartal abgerechnet wurde
		if (!patient.hasHzvLeistungBeginntMit("0000|0001|0002", Hzv.BAYERN_AOK, context.billingQuartal)) {
			// A contract base service starting 0000, 0001 or 0002 must exist; it also supplies the
			// date for the age test.
			return false;
		}

		// Erst ab 35 Jahren am Tag der ersten HzV-Pauschale
		if (patient.getAlterAnTag(patient
				.getLeistungBeginntMit(Hzv.BAYERN_AOK.gnr("0000|0001|0002"), 1L, context.billingQuartal).getDatum()) <= 34) {
			// Age on the first base date <= 34 stops the rule, so 35 proceeds and 34 does not.
			return false;
		}

		// Contract 01745 and 01746 in the same range also block, so neither form of either code
		// may appear.
		return !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01745"), Quartal.getBisVorjahr(context.billingQuartal))
				&& !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01746"), Quartal.getBisVorjahr(context.billingQuartal));
	}

	/**
	 * HzV AOK Zuschlag Hautkrebsscreening 01746 ohne Gesundheitsuntersuchung 
	 * 01732 eventuell als Hautkrebsscreening 01745 abrechenbar
	 */
	@Rule(name = "HzV AOK Zuschlag Hautkrebsscreening (01746) ohne Gesundheitsuntersuchung (01732), eventuell als 01745 abrechenbar",
			action = ActionType.UEBERPRUEFEN,
			gnr = "01746",
			hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean skinCancerSurchargeWithoutCheckup(RuleContext context, Patient patient) {

		// 01746 without 01732 anywhere in the same quarter; the day does not matter here.
		return    patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01746"), context.billingQuartal) 
				&& !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01732"), context.billingQuartal);
	}

	
	/**
     * HzV AOK: Die Hautkrebsvorsorgeleistungen 01745 und 01746 sind innerhalb von
     * 2 Kalenderjahren nur einmal und nicht nebeneinander abrechenbar.
     */
	@Rule(name = "HzV AOK Hautkrebsscreening und Zuschlag Hautkrebsscreening sind innerhalb von 2 Kalenderjahren nur 1 Mal und nicht nebeneinander abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "01745|01746",
			hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean removeDuplicateSkinCancerScreening(RuleContext context, Patient patient, String gnr) {
		// Both codes are counted together over the getBisVorjahr range and the rule fires above 1.
		// Worked case: 01745 this quarter plus a 01746 in the previous year give 2 and trigger,
		// though neither code repeats.
		return    patient.hasLeistung(Hzv.BAYERN_AOK.gnr(gnr), context.billingQuartal)
				&& (   patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("01745|01746"), Quartal.getBisVorjahr(context.billingQuartal)) > 1 );
	}

	/**
	 * HzV AOK Hautkrebsscreening 01745 ist nur durch den Betreuungsarzt
	 * (HzV-Pauschale 0000|0001|0002 im Quartal) abrechenbar
	 */
	@Rule(name = "HzV AOK Hautkrebsscreening ohne Gesundheitsuntersuchung (01745) ist nur durch den Betreuungsarzt abrechenbar", 
			action = ActionType.ENTFERNEN, 
			gnr = "01745",
			hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean skinCancerScreeningRequiresCaregiver(RuleContext context, Patient patient) {
		// 01745 without a contract base service starting 0000, 0001 or 0002 in the quarter.
		return		 patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01745"), context.billingQuartal)
				&& !patient.hasHzvLeistungBeginntMit("0000|0001|0002", Hzv.BAYERN_AOK, context.billingQuartal);
	}

	
	/**
	 * HzV AOK Beratung zum Bauchaortenaneurysmascreening 1791A ist nur durch den
	 * Betreuungsarzt (HzV-Pauschale 0000|0001|0002 im Quartal) abrechenbar
	 */
	@Rule(name = "HzV AOK Beratung zum Bauchaortenaneurysmascreening (1791A) ist nur durch den Betreuungsarzt abrechenbar", 
			action = ActionType.ENTFERNEN, 
			gnr = "1791A",
			hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean aneurysmCounselingRequiresCaregiver(RuleContext context, Patient patient) {
		// 1791A without a contract base service starting 0000, 0001 or 0002 in the quarter.
		return    patient.hasLeistung(Hzv.BAYERN_AOK.gnr("1791A"), context.billingQuartal)
			   && !patient.hasHzvLeistungBeginntMit("0000|0001|0002", Hzv.BAYERN_AOK, context.billingQuartal);
	}
	
	
	/**
	 * HzV AOK Hautkrebsscreening zusätzlich zur Gesundheitsuntersuchung 01746 ist
	 * nur durch den Betreuungsarzt (HzV-Pauschale 0000|0001|0002 im Quartal) abrechenbar
	 */
	@Rule(name = "HzV AOK Hautkrebsscreening zus\u00e4tzlich zur Gesundheitsuntersuchung (01746) ist nur durch den Betreuungsarzt abrechenbar", 
			action = ActionType.ENTFERNEN, 
			gnr = "01746",
			hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean skinCancerSurchargeRequiresCaregiver(RuleContext context, Patient patient) {		
		// 01746 without a contract base service starting 0000, 0001 or 0002 in the quarter.
		return		 patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01746"), context.billingQuartal)
				&& !patient.hasHzvLeistungBeginntMit("0000|0001|0002", Hzv.BAYERN_AOK, context.billingQuartal); 
	}

	
	/**
	 * HzV AOK Krebsvorsorge Mann 01731 möglich
	 */
	@Rule(name = "HzV AOK Krebsvorsorge Mann (01731) m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "01731",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.HAUSARZT_UROLOGIE)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean prostateScreeningPossibleForMen(RuleContext context, Patient patient) {

		// Nicht eintragen wenn die Ziffer 0004 in diesem Quartal abgerechnet wurde
		if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), context.billingQuartal)) {
			// A quarter with 0004 gets no suggestion.
			return false;
		}
		
		// Nicht eintragen wenn bereits seit Jahresanfang abgerechnet
		if (patient.hasLeistung("01731", Quartal.getBisJahresanfang(context.billingQuartal))) {
			// The plain 01731 since the start of the year, from getBisJahresanfang, blocks the
			// suggestion.
			return false;
		}
		
		// Also blocks on a contract 01731 in the same range; the age on the first 0000 date must
		// be > 44, so 45 or older, and getGeschlecht exactly "M".
		return    patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal)
			   && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01731"), Quartal.getBisJahresanfang(context.billingQuartal))
			   && patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) > 44
			   && "M".equals(patient.getGeschlecht());
	}


	/**
	 * HzV AOK Krebsvorsorge Mann 01731 ist erst ab einem Alter von 45 Jahren 
	 * +  1 Tag abrechenbar
	 */
	@Rule(name = "HzV AOK Krebsvorsorge Mann (01731) ist erst ab einem Alter von 45 Jahren +1 Tag abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "01731",
			hzv = Hzv.BAYERN_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean prostateScreeningMinimumAge(RuleContext context, Patient patient, Date rechnungsdatum) {
			// Age on the service date below 45 triggers. Worked case: 44 is flagged, 45 passes.
			return 		   patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01731"), context.billingQuartal, rechnungsdatum) 
					   && patient.getAlterAnTag(rechnungsdatum) < 45;
	}


	/**
	 * HzV AOK Krebsvorsorge Mann 01731 nur einmal im Kalenderjahr
	 */
	@Rule(name = "HzV AOK Krebsvorsorge Mann (01731) ist nur ein Mal im Kalenderjahr abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "01731",
			hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean prostateScreeningOncePerYear(RuleContext context, Patient patient) {

		// No 01731 in the current quarter, so there is nothing to remove.
		if (!patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01731"), context.billingQuartal)) {
			return false;
		}
		
		// Counts over the range from getBisJahresanfang and fires above 1, so a second 01731 in
		// the same calendar-year range triggers.
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("01731"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
	}

	
	/**
	 * HzV Krebsvorsorge Mann ist nur bei Männern abrechenbar
	 */
	@Rule(name = "HzV AOK Krebsvorsorge Mann (01731) ist nur bei M\u00e4nnern abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "01731",
			hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean prostateScreeningMaleOnly(RuleContext context, Patient patient) {
		// "M".equals tolerates a null gender: null, "W" or any value other than "M" makes the rule
		// fire.
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01731"), context.billingQuartal) && !"M".equals(patient.getGeschlecht());
	}

	
	/**
	 * HzV AOK für die Krebsvorsorge Mann 01731 muss die Vorsorgediagnose Z12.5 gesichert für  
	 * die Abrechnung vorgesehen sein.
	 */
	@Rule(name = "HzV AOK f\u00fcr die Krebsvorsorge Mann (01731) ist die Vorsorgediagnose Z12.5 gesichert zur Abrechung vorgesehen",
			action = ActionType.UEBERPRUEFEN,
			gnr = "01731",
			hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean prostateDiagnosisNotRecorded(RuleContext context, Patient patient) {
		// 01731 without Z12.5 passing hasDiagnose with true.
		return    patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01731"), context.billingQuartal) 
			   && !patient.hasDiagnose("Z12.5", true, context.billingQuartal); 
	}
	

	/**
	 * HzV AOK Vorsorgediagnose Z12.5 gesichert wurde abgerechnet, 
	 * die Krebsvorsorge Mann 01731 wurde vergessen
	 */
	@Rule(name = "HzV AOK Vorsorgediagnose Z12.5 gesichert wurde abgerechnet, die Krebsvorsorge Mann (01731) in der Ansetzung vergessen",
			action = ActionType.NACHTRAGEN,
			gnr = "01731",
			hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean prostateScreeningMissingFromBilling(RuleContext context, Patient patient) {
		// Counterpart of the rule above: Z12.5 with no contract 01731 in the quarter suggests
		// adding it.
		return    !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01731"), context.billingQuartal) 
			   && patient.hasDiagnose("Z12.5", true, context.billingQuartal); 
	}

	
	
	/**
	 * Kindervorsorgeuntersuchung U2 01712 möglich
	 */
	@Rule(name = "HzV AOK Kindervorsorgeuntersuchung U2 (01712) ist m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "01712",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(value = {Quartale.AQ, Quartale.VQ})
	public static boolean childCheckupU2Possible(RuleContext context, Patient patient) {

		// U2
		return	!patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01712"), Arrays.asList(context.billingQuartal, context.quartalMinus1))
				&& patient.getAlterInTage() > (3 - 1)
				&& patient.getAlterInTage() < 15;
	}
	
	
	/**
	 * Kindervorsorgeuntersuchung U3 01713 möglich
	 */
	@Rule(name = "HzV AOK Kindervorsorgeuntersuchung U3 (01713) ist m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "01713",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(value = {Quartale.AQ, Quartale.VQ})
	public static boolean childCheckupU3Possible(RuleContext context, Patient patient) {

		// U3
		return	!patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01713"), Arrays.asList(context.billingQuartal, context.quartalMinus1))
				&& patient.getAlterInTage() > (15 - 1)
				&& patient.getAlterInTage() < 50;
	}
	

	/**
	 * Kindervorsorgeuntersuchung U4 01714 möglich
	 */
	@Rule(name = "HzV AOK Kindervorsorgeuntersuchung U4 (01714) ist m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "01714",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(value = {Quartale.AQ, Quartale.VQ})
	public static boolean childCheckupU4Possible(RuleContext context, Patient patient) {

		// U4
		return	! patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01714"), Arrays.asList(context.billingQuartal, context.quartalMinus1))
				&& patient.getAlterInTage() > (31 - 1)
				&& patient.getAlterInTage() < 136;
	}
	

	/**
	 * Kindervorsorgeuntersuchung U5 01715 möglich
	 */
	@Rule(name = "HzV AOK Kindervorsorgeuntersuchung U5 (01715) ist m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "01715",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(value = {Quartale.AQ, Quartale.VQ})
	public static boolean childCheckupU5Possible(RuleContext context, Patient patient) {

		// U5
		return	!patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01715"), Arrays.asList(context.billingQuartal, context.quartalMinus1))
				&& patient.getAlterInTage() > (121 - 1)
				&& patient.getAlterInTage() < 241;
	}
		

	/**
	 * Kindervorsorgeuntersuchung U6 01716 möglich
	 */
	@Rule(name = "HzV AOK Kindervorsorgeuntersuchung U6 (01716) ist m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "01716",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(value = {Quartale.AQ, Quartale.VQ})
	public static boolean childCheckupU6Possible(RuleContext context, Patient patient) {

		// U6
		return	!patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01716"), Arrays.asList(context.billingQuartal, context.quartalMinus1))
				&& patient.getAlterInTage() > (241 - 1)
				&& patient.getAlterInTage() < 421;
	}
		

	/**
	 * Kindervorsorgeuntersuchung U7 01717 möglich
	 */
	@Rule(name = "HzV AOK Kindervorsorgeuntersuchung U7 (01717) ist m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "01717",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(value = {Quartale.AQ, Quartale.VQ})
	public static boolean childCheckupU7Possible(RuleContext context, Patient patient) {

		// U7
		return	!patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01717"), Arrays.asList(context.billingQuartal, context.quartalMinus1))
				&& patient.getAlterInTage() > (571 - 1)
				&& patient.getAlterInTage() < 811;
	}
	

	/**
	 * Kindervorsorgeuntersuchung U7a 01723 möglich
	 */
	@Rule(name = "HzV AOK Kindervorsorgeuntersuchung U7a (01723) ist m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "01723",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(value = {Quartale.AQ, Quartale.VQ})
	public static boolean childCheckupU7aPossible(RuleContext context, Patient patient) {

		// U7a
		return	!patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01723"), Arrays.asList(context.billingQuartal, context.quartalMinus1))
				&& patient.getAlterInTage() > (961 - 1)
				&& patient.getAlterInTage() < 1141;
	}
	

	/**
	 * Kindervorsorgeuntersuchung U8 01718 möglich
	 */
	@Rule(name = "HzV AOK Kindervorsorgeuntersuchung U8 (01718) ist m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "01718",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(value = {Quartale.AQ, Quartale.VQ})
	public static boolean childCheckupU8Possible(RuleContext context, Patient patient) {

		// U8
		return	! patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01718"), Arrays.asList(context.billingQuartal, context.quartalMinus1))
				&& patient.getAlterInTage() > (1261 - 1)
				&& patient.getAlterInTage() < 1501;
	}
	
	
	/**
	 * Kindervorsorgeuntersuchung U9 01719 möglich
	 */
	@Rule(name = "HzV AOK Kindervorsorgeuntersuchung U9 (01719) ist m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "01719",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ})
	public static boolean childCheckupU9Possible(RuleContext context, Patient patient) {

		// U9
		return	! patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01719"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2))
				&& patient.getAlterInTage() > (1711 - 1)
				&& patient.getAlterInTage() < 1981;
	}
	

	/**
	 * Kindervorsorgeuntersuchung U10 1725 möglich
	 */
	@Rule(name = "HzV AOK Kindervorsorgeuntersuchung U10 (1725) ist m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "1725",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(value = {Quartale.BIS_VORJAHR})
	public static boolean childCheckupU10Possible(RuleContext context, Patient patient) {

		// U10
		return	 patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal)
			 && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("1725"), Quartal.getBisVorjahr(context.billingQuartal))
			&& patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) > 6
			&& patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) <  9;
	}
	
	
	/**
	 * Kindervorsorgeuntersuchung U11 1726 möglich
	 */
	@Rule(name = "HzV AOK Kindervorsorgeuntersuchung U11 (1726) ist m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "1726",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(value = {Quartale.BIS_VORJAHR})
	public static boolean childCheckupU11Possible(RuleContext context, Patient patient) {

		// U11
		return	 patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal)
			 && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("1726"), Quartal.getBisVorjahr(context.billingQuartal))
			&& patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) > 8
			&& patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) < 11;
	}
	

	/**
	 * Jugendvorsorgeuntersuchung J1 01720 möglich
	 */
	@Rule(name = "HzV AOK Jugendvorsorgeuntersuchung J1 (01720) ist m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "01720",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(value = {Quartale.BIS_VORVORJAHR})
	public static boolean youthCheckupJ1Possible(RuleContext context, Patient patient) {

		// J1
		return		 patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal)
				&& !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01720"), Quartal.getBisVorvorjahr(context.billingQuartal))
				&& patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) > 11
				&& patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) < 16;
	}
	

	/**
	 * Jugendvorsorgeuntersuchung J2 1724 möglich
	 */
	@Rule(name = "HzV AOK Jugendvorsorgeuntersuchung J2 (1724) ist m\u00f6glich",
			action = ActionType.POTENTIAL,
			gnr = "1724",
			hzv = Hzv.BAYERN_AOK,
			apk = ApkModus.U_UNTERSUCHUNG)
	@RuleRequirement(value = {Quartale.BIS_VORJAHR})
	public static boolean youthCheckupJ2Possible(RuleContext context, Patient patient) {

		// J2
		return    patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal)
			   && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("1724"), Quartal.getBisVorjahr(context.billingQuartal))
			   && patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) > 15
			   && patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) < 18;
	}
	


	/**
	 * HzV AOK Hautkrebsscreening zur Gesundheitsuntersuchung 01746 ist erst ab einem Alter von  
	 * 35 Jahren + 1 Tag abrechenbar
	 */
	@Rule(name = "HzV AOK Hautkrebsscreening zur Gesundheitsuntersuchung (01746) ist erst ab einem Alter von 35 Jahren +1 Tag abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "01746",
			hzv = Hzv.BAYERN_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean skinCancerScreeningMinimumAge35(RuleContext context, Patient patient, Date rechnungsdatum) {
			// Age on the service date below 35 triggers. Worked case: 34 is flagged, 35 passes.
			return 		   patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01746"), context.billingQuartal, rechnungsdatum) 
					   && patient.getAlterAnTag(rechnungsdatum) < 35;
	}


	
	/**
	 * HzV AOK Hautkrebsscreening 01745 ist erst ab einem Alter von  
	 * 18 Jahren + 1 Tag abrechenbar
	 */
	@Rule(name = "HzV AOK Hautkrebsscreening (01745) ist erst ab einem Alter von 18 Jahren +1 Tag abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "01745",
			hzv = Hzv.BAYERN_AOK,
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean skinCancerScreeningMinimumAge18(RuleContext context, Patient patient, Date rechnungsdatum) {
			// Age on the service date below 18 triggers. Worked case: 17 is flagged, 18 passes.
			return 		   patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01745"), context.billingQuartal, rechnungsdatum) 
					   && patient.getAlterAnTag(rechnungsdatum) < 18;
	}

	// ==================== Preventive exams ====================

	@Rule(name = "HzV AOK U-Untersuchung {gnr} ohne Vorsorgediagnose Z00.1 gesichert vorhanden", hzv = BAYERN_AOK, gnr = "01712|01713|01714|01715|01716|01717|01718|01719|1725|1726|01723", action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkUExamWithoutPrevDiagnosis(RuleContext context, Patient patient, String gnr) {
		// The U code carried in gnr, without Z00.1 passing hasDiagnose with true.
		return patient.hasLeistung(BAYERN_AOK.gnr(gnr), context.billingQuartal)
				&& !patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	/**
	 * J codes 01720 and 01724 share one rule; gnr carries one at a time.
	 */
	@Rule(name = "HzV AOK J-Untersuchung {gnr} ohne Vorsorgediagnose Z00.3 gesichert vorhanden", hzv = BAYERN_AOK, gnr = "01720|01724", action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkJExamWithoutPrevDiagnosis(RuleContext context, Patient patient, String gnr) {
		// Flags when Z00.3 does not pass hasDiagnose with true in the quarter.
		return patient.hasLeistung(BAYERN_AOK.gnr(gnr), context.billingQuartal)
				&& !patient.hasDiagnose("Z00.3", true, context.billingQuartal);
	}

	/**
	 * Suggestion side of checkUExamWithoutPrevDiagnosis: Z00.1 present but none of the U codes.
	 */
	@Rule(name = "HzV AOK U-Vorsorgediagnose Z00.1 gesichert vorhanden und eventuell Abrechnungsziffer U-Untersuchung noch nicht angesetzt", hzv = BAYERN_AOK, gnr = "01712/01713/01714/01715/01716/01717/01718/01719/1725/1726/01723", action = ActionType.NACHTRAGEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean addMissingUExamForZ001(RuleContext context, Patient patient) {
		// All eleven codes go into one lookup, so any single U code in the quarter silences the
		// rule.
		return !patient.hasLeistung(BAYERN_AOK.gnr("01712|01713|01714|01715|01716|01717|01718|01719|1725|1726|01723"),
				context.billingQuartal)
				&& patient.hasDiagnose("Z00.1", true, context.billingQuartal);
	}

	/**
	 * Suggestion side of checkJExamWithoutPrevDiagnosis.
	 */
	@Rule(name = "HzV AOK J-Vorsorgediagnose Z00.3 gesichert vorhanden und eventuell Abrechnungsziffer J-Untersuchung noch nicht angesetzt", hzv = BAYERN_AOK, gnr = "01720/01724", action = ActionType.NACHTRAGEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean addMissingJExamForZ003(RuleContext context, Patient patient) {
		// Either J code in the quarter silences the rule; only Z00.3 without both triggers.
		return !patient.hasLeistung(BAYERN_AOK.gnr("01720|01724"), context.billingQuartal)
				&& patient.hasDiagnose("Z00.3", true, context.billingQuartal);
	}

	/**
	 * Covers the U and J codes listed in gnr, one per call.
	 */
	@Rule(name = "HzV AOK Vorsorgeuntersuchungen {gnr} sind nur ein Mal im Leben abrechenbar", hzv = BAYERN_AOK, gnr = "01712|01713|01714|01715|01716|01717|01718|01719|1725|1726|01723|01720|1724", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkPreventiveOnlyOncePerLife(RuleContext context, Patient patient, String gnr) {
		// Requires the code this quarter, then counts it over the getBisVorjahr range and fires
		// above 1, so a second occurrence within that range triggers.
		return patient.hasLeistung(BAYERN_AOK.gnr(gnr), context.billingQuartal)
				&& patient.getLeistungCount(BAYERN_AOK.gnr(gnr),
						Quartal.getBisVorjahr(context.billingQuartal)) > 1;
	}

	// ==================== Impfziffern auf Kassenschein ====================

	@Rule(name = "HzV AOK Impfziffern ({gnr}) sind nur auf dem HzV-Schein abrechenbar", gnr = "89*", action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkVaccineOnlyOnHzvSlip(RuleContext context, Patient patient, String gnr) {
		// Codes that carry the contract identifier are skipped, so only plain codes matching the
		// rule's gnr pattern are checked.
		if (BAYERN_AOK.hasVertragsIdentifikator(gnr)) {
			// Returning false here leaves contract-form vaccination codes unflagged.
			return false;
		}
		// A plain code together with a contract 0000 in the same quarter triggers review.
		return patient.hasLeistung(gnr, context.billingQuartal)
				&& patient.hasLeistung(BAYERN_AOK.gnr("0000"), context.billingQuartal);
	}

	// ==================== OP-Vorbereitung / Grundpauschale ====================

	@Rule(name = "HzV AOK OP-Vorbereitungsziffer ({gnr}) ist in der Grundpauschalen (0000, 0001*, 0002) vorhanden und damit nicht zu Lasten der Kasse abrechenbar", gnr = "31010|31011|31012|31013", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkSurgeryPrepInBasicFee(RuleContext context, Patient patient, String gnr) {
		// Either the contract or the plain form of gnr counts, combined with a contract base
		// service starting 0000, 0001 or 0002.
		return (patient.hasLeistung(BAYERN_AOK.gnr(gnr), context.billingQuartal)
				|| patient.hasLeistung(gnr, context.billingQuartal))
				&& patient.hasHzvLeistungBeginntMit("0000|0001|0002", BAYERN_AOK, context.billingQuartal);
	}

	// ==================== Postoperative Betreuung (31600) ====================

	@Rule(name = "HzV AOK postoperative Betreuung (31600) ist nicht über den KV-Schein oder HzV-Schein abrechenbar", hzv = BAYERN_AOK, gnr = "31600", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkPostopCareNotBillable(RuleContext context, Patient patient) {
		// Either form of 31600 in the quarter triggers; there is no further condition.
		return patient.hasLeistung(BAYERN_AOK.gnr("31600"), context.billingQuartal)
				|| patient.hasLeistung("31600", context.billingQuartal);
	}

	// ==================== Long-term ECG ====================

	@Rule(name = "HzV AOK Aufzeichnung Langzeit-EKG (03322) ist nur ein Mal im Quartal abrechenbar", hzv = BAYERN_AOK, gnr = "03322", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkLongEcgRecordOncePerQuarter(RuleContext context, Patient patient) {
		// A second contract 03322 in the quarter gives 2 > 1.
		return patient.getLeistungCount(BAYERN_AOK.gnr("03322"), context.billingQuartal) > 1;
	}

	/**
	 * Any contract 03241 in the quarter is flagged for review.
	 */
	@Rule(name = "HzV AOK Auswertung Langzeit-EKG (03241) ist nur über den KV-Schein abrechenbar", hzv = BAYERN_AOK, gnr = "03241", action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkLongEcgEvaluationKvOnly(RuleContext context, Patient patient) {
		// No count or date involved; one occurrence is enough.
		return patient.hasLeistung(BAYERN_AOK.gnr("03241"), context.billingQuartal);
	}

	// ==================== Langzeit-Blutdruck (03324) ====================

	@Rule(name = "HzV AOK Langzeit-Blutdruckmessung (03324) ist nur ein Mal im Quartal abrechenbar", hzv = BAYERN_AOK, gnr = "03324", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkBloodPressureMonitorOncePerQuarter(RuleContext context, Patient patient) {
		// A second contract 03324 in the quarter gives 2 > 1.
		return patient.getLeistungCount(BAYERN_AOK.gnr("03324"), context.billingQuartal) > 1;
	}

	// ==================== AAA Screening / Abdomen-Sonografie ====================

	@Rule(name = "HzV AOK Sonographie Abdomen (33042) nicht am gleichen Tag wie das Bauchaortenaneurysmascreening (1791B) abrechenbar", hzv = BAYERN_AOK, gnr = "1791B", daily = true, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAbdomenUltrasoundNotSameDayAaaScreening(RuleContext context, Patient patient, Date date) {
		// 33042 and 1791B on the same service day.
		return patient.hasLeistung(BAYERN_AOK.gnr("33042"), context.billingQuartal, date)
				&& patient.hasLeistung(BAYERN_AOK.gnr("1791B"), context.billingQuartal, date);
	}

	/**
	 * Review rule, registered under 1791C.
	 */
	@Rule(name = "HzV AOK 1791C ist nicht neben Sonographie Abdomen (33042/33042A) abrechenbar", hzv = BAYERN_AOK, gnr = "1791C", daily = true, action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkCode1791CWithAbdomenUltrasound(RuleContext context, Patient patient, Date date) {
		// Either 33042 or 33042A on the same day as 1791C triggers.
		return patient.hasLeistung(BAYERN_AOK.gnr("33042|33042A"), context.billingQuartal, date)
				&& patient.hasLeistung(BAYERN_AOK.gnr("1791C"), context.billingQuartal, date);
	}

	/**
	 * Fires on absence: a day with 1791B but without 33042A, pointing to the variant that may be
	 * billed that day.
	 */
	@Rule(name = "HzV AOK Sonographie Abdomen (33042A) am gleichen Tag wie das Bauchaortenaneurysmascreening (1791B) abrechenbar", hzv = BAYERN_AOK, gnr = "33042A", daily = true, action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAbdomenUltrasoundSameDayAaaScreening(RuleContext context, Patient patient, Date date) {
		// The negation sits on the 33042A lookup, so the rule is silent once 33042A is present.
		return !patient.hasLeistung(BAYERN_AOK.gnr("33042A"), context.billingQuartal, date)
				&& patient.hasLeistung(BAYERN_AOK.gnr("1791B"), context.billingQuartal, date);
	}

	// ==================== Psychosomatic ====================

	@Rule(name = "HzV AOK Psychosomatik / Differentialdiagnostik (35100) ist nicht am gleichen Tag wie die verbale Intervention (35110) abrechenbar", hzv = BAYERN_AOK, gnr = "35110", daily = true, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkPsychosomaticNotSameDayAsVerbal(RuleContext context, Patient patient, Date date) {
		// 35100 and 35110 on the same service day.
		return patient.hasLeistung(BAYERN_AOK.gnr("35100"), context.billingQuartal, date)
				&& patient.hasLeistung(BAYERN_AOK.gnr("35110"), context.billingQuartal, date);
	}

	/**
	 * All three variants are counted together per day. Worked case: two 35110 and two 35110B on
	 * one day give 4 > 3.
	 */
	@Rule(name = "HzV AOK psychosomatische verbale Intervention ({gnr}) ist maximal 3 Mal pro Tag abrechenbar", hzv = BAYERN_AOK, gnr = "35110|35110B|35110C", daily = true, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkVerbalInterventionMaxThreePerDay(RuleContext context, Patient patient, Date date) {
		// getLeistungCountFromDate limits the count to the given date, so the same codes spread
		// over several days do not add up.
		return patient.getLeistungCountFromDate(BAYERN_AOK.gnr("35110|35110B|35110C"),
				context.billingQuartal, date) > 3;
	}

	/**
	 * A second contract 2000 in the quarter gives 2 > 1.
	 */
	@Rule(name = "HzV AOK unidirektionaler Doppler (2000) ist nur ein Mal im Quartal abrechenbar", hzv = BAYERN_AOK, gnr = "2000", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkUnidirectionalDopplerOncePerQuarter(RuleContext context, Patient patient) {
		return patient.getLeistungCount(BAYERN_AOK.gnr("2000"), context.billingQuartal) > 1;
	}

	// ==================== Acupuncture ====================

	@Rule(name = "HzV AOK Akupunktur Eingangs- und Schlussdiagnostik (30790) ist nur ein Mal im Krankheitsfall abrechenbar", hzv = BAYERN_AOK, gnr = "30790", action = ActionType.ENTFERNEN)
	@RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ})
	public static boolean checkAcupunctureOncePerCase(RuleContext context, Patient patient) {
		// The current quarter must have 30790, then the count over it and the three previous
		// quarters must exceed 1; two within those four quarters trigger.
		return patient.hasLeistung(BAYERN_AOK.gnr("30790"), context.billingQuartal)
				&& patient.getLeistungCount(BAYERN_AOK.gnr("30790"),
				Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) > 1;
	}

	// ==================== Manual Medicine ====================

	@Rule(name = "HzV AOK Manualmedizin (30201) ist nur zwei Mal im Quartal abrechenbar", hzv = BAYERN_AOK, gnr = "30201", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkManualMedicineMaxTwicePerQuarter(RuleContext context, Patient patient) {
		// A third 30201 in the quarter gives 3 > 2.
		return patient.getLeistungCount(BAYERN_AOK.gnr("30201"), context.billingQuartal) > 2;
	}

	// ==================== CW Doppler ====================

	@Rule(name = "HzV AOK CW-Doppler extrakranielle Gefäße (33060) ist nur zwei Mal im Quartal abrechenbar", hzv = BAYERN_AOK, gnr = "33060", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkCwDopplerMaxTwicePerQuarter(RuleContext context, Patient patient) {
		// A third 33060 in the quarter gives 3 > 2.
		return patient.getLeistungCount(BAYERN_AOK.gnr("33060"), context.billingQuartal) > 2;
	}

	/**
	 * 33060 and 2000 on the same service day.
	 */
	@Rule(name = "HzV AOK CW-Doppler extrakranielle Gefäße (33060) ist nicht am gleichen Tag wie der unidirektionale Doppler (2000) abrechenbar", hzv = BAYERN_AOK, gnr = "2000", daily = true, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkCwDopplerNotSameDayAsUnidirectional(RuleContext context, Patient patient, Date date) {
		return patient.hasLeistung(BAYERN_AOK.gnr("33060"), context.billingQuartal, date)
				&& patient.hasLeistung(BAYERN_AOK.gnr("2000"), context.billingQuartal, date);
	}

	/**
	 * Same as the rule above for 33061.
	 */
	@Rule(name = "HzV AOK CW-Doppler extremitätenversorgende Gefäße (33061) ist nicht am gleichen Tag wie der unidirektionale Doppler (2000) abrechenbar", hzv = BAYERN_AOK, gnr = "2000", daily = true, action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkCwDopplerExtremitySameDayAsUnidirectional(RuleContext context, Patient patient, Date date) {
		// Registered under 2000, the code shared with the 33060 rule.
		return patient.hasLeistung(BAYERN_AOK.gnr("33061"), context.billingQuartal, date)
				&& patient.hasLeistung(BAYERN_AOK.gnr("2000"), context.billingQuartal, date);
	}

	// ==================== Batch-based psychosomatic ratio ====================

	@Rule(name = "HzV AOK Anzahl der abgerechneten psychosomatischen Ziffern (35100 und 35110) sollte 25% der Anzahl der Grundpauschalen (0000) nicht übersteigen", hzv = BAYERN_AOK, gnr = "35100|35110", action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	@SkipRuleInSingleMode
	public static boolean checkPsychosomaticRatioExceeded(RuleContext context, Patient patient) {
		// Patients without 35100 or 35110 return false; the ratio itself is batch-wide, so every
		// other patient gets the same answer.
		if(!patient.hasLeistung(BAYERN_AOK.gnr("35100|35110"), context.billingQuartal)) return false;

		// Both operands are cast to double so the division keeps its fraction; int division of 11
		// by 40 would give 0.
		if(counter>0) {
			// Strict comparison: 11/40 = 0.275 triggers, while 10/40 = 0.25 does not.
			return (double)lastCount/(double)counter > 0.25d;
		}
		// With no counted 0000 the ratio is undefined, so any counted psychosomatic service
		// triggers; lastCount 3 with counter 0 returns true.
		return lastCount > 0;
	}

	// ==================== Acupuncture QS Diagnosis ====================

	@Rule(name = "HzV AOK Akupunkturleistung ({gnr}) ohne Diagnose der Qualitätssicherungsvereinbarung Akupunktur", hzv = BAYERN_AOK, gnr = "30790|30791", action = ActionType.UEBERPRUEFEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkAcupunctureWithoutQsDiagnosis(RuleContext context, Patient patient, String gnr) {
		// The gnr carries 30790 or 30791; flags when none of the inline codes passes hasDiagnose
		// with true.
		return patient.hasLeistung(BAYERN_AOK.gnr(gnr), context.billingQuartal)
				&& !patient.hasDiagnose("M15.0|M15.3|M15.4|M15.8|M15.9|M17.0|M17.1|M17.2|M17.3|M17.4|M17.5|M17.6|M17.7|M17.8|M17.9|M40.05|M40.06|M40.07|M40.08|M40.15|M40.16|M40.17|M40.18|M40.25|M40.26|M40.27|M40.28|M40.35|M40.36|M40.37|M40.38|M40.45|M40.46|M40.47|M40.48|M40.55|M40.56|M40.57|M40.58|M41.05|M41.06|M41.07|M41.08|M41.15|M41.16|M41.17|M41.18|M41.25|M41.26|M41.27|M41.28|M41.35|M41.36|M41.37|M41.38|M41.45|M41.46|M41.47|M41.48|M41.55|M41.56|M41.57|M41.58|M41.85|M41.86|M41.87|M41.88|M41.95|M41.96|M41.97|M41.98|M42.05|M42.06|M42.07|M42.08|M42.15|M42.16|M42.17|M42.18|M42.95|M42.96|M42.97|M42.98|M43.05|M43.06|M43.07|M43.08|M43.15|M43.16|M43.17|M43.18|M43.25|M43.26|M43.27|M43.28|M43.55|M43.56|M43.57|M43.58|M43.85|M43.86|M43.87|M43.88|M43.95|M43.96|M43.97|M43.98|M45.05|M45.06|M45.07|M45.08|M46.05|M46.06|M46.07|M46.08|M46.25|M46.26|M46.27|M46.28|M46.35|M46.36|M46.37|M46.38|M46.45|M46.46|M46.47|M46.48|M46.55|M46.56|M46.57|M46.58|M46.85|M46.86|M46.87|M46.88|M46.95|M46.96|M46.97|M46.98|M47.05|M47.06|M47.07|M47.08|M47.15|M47.16|M47.17|M47.18|M47.25|M47.26|M47.27|M47.28|M47.85|M47.86|M47.87|M47.88|M47.95|M47.96|M47.97|M47.98|M48.05|M48.06|M48.07|M48.08|M48.15|M48.16|M48.17|M48.18|M48.25|M48.26|M48.27|M48.28|M48.35|M48.36|M48.37|M48.38|M48.45|M48.46|M48.47|M48.48|M48.55|M48.56|M48.57|M48.58|M48.85|M48.86|M48.87|M48.88|M48.95|M48.96|M48.97|M48.98|M49.05|M49.06|M49.07|M49.08|M49.15|M49.16|M49.17|M49.18|M49.25|M49.26|M49.27|M49.28|M49.35|M49.36|M49.37|M49.38|M49.45|M49.46|M49.47|M49.48|M49.55|M49.56|M49.57|M49.58|M49.85|M49.86|M49.87|M49.88|M51.0|M51.1|M51.2|M53.25|M53.26|M53.27|M53.28|M53.3|M53.85|M53.86|M53.87|M53.88|M53.95|M53.96|M53.97|M53.98|M54.15|M54.16|M54.17|M54.18|M54.4|M54.5|M54.85|M54.86|M54.87|M54.88|M54.95|M54.96|M54.97|M54.98|S32.00|S32.01|S32.02|S32.03|S32.04|S32.05|S32.1|S32.2|S32.3|S32.7|S32.81|S32.82|S32.83|S32.89|S33.0|S33.1|S33.10|S33.11|S33.12|S33.13|S33.14|S33.15|S33.2|S33.3|S33.4|S33.50|S33.51|S33.6|S33.7",
					true, context.billingQuartal);
	}

	// ==================== Geriatric Assessment ====================

	@Rule(name = "HzV AOK hausärztliches geriatrisches Basisassessment (03360) ist nur ein Mal im Kalenderjahr abrechenbar", hzv = BAYERN_AOK, gnr = "03360", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.BIS_JAHRESANFANG)
	public static boolean checkGeriatricAssessmentOncePerYear(RuleContext context, Patient patient) {
		// Counts over the range from getBisJahresanfang after confirming the current quarter; a
		// second 03360 in that range gives 2 > 1.
		return patient.hasLeistung(BAYERN_AOK.gnr("03360"), context.billingQuartal)
				&& patient.getLeistungCount(BAYERN_AOK.gnr("03360"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
	}

	/**
	 * Flags 03360 next to 0004 or 0005 in the quarter.
	 */
	@Rule(name = "HzV AOK hausärztliches geriatrisches Basisassessment (03360) ist nur durch Betreuungsarzt abrechenbar", hzv = BAYERN_AOK, gnr = "03360", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkGeriatricAssessmentOnlyByCareDoctor(RuleContext context, Patient patient) {
		// One lookup with both codes joined, so either one triggers.
		return patient.hasLeistung(BAYERN_AOK.gnr("03360"), context.billingQuartal)
				&& patient.hasLeistung(BAYERN_AOK.gnr("0004|0005"), context.billingQuartal);
	}

	/**
	 * Uses 0000 as the contact marker: 03360 in a quarter without contract 0000 triggers.
	 */
	@Rule(name = "HzV AOK hausärztliches geriatrisches Basisassessment (03360) benötigt mindestens einen persönlichen APK im Quartal", hzv = BAYERN_AOK, gnr = "03360", action = ActionType.ENTFERNEN)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkGeriatricAssessmentNeedsPersonalApk(RuleContext context, Patient patient) {
		// Only 0000 counts here, unlike the 03362 rules, which also accept 0001 and 0002.
		return patient.hasLeistung(BAYERN_AOK.gnr("03360"), context.billingQuartal)
				&& !patient.hasLeistung(BAYERN_AOK.gnr("0000"), context.billingQuartal);
	}

    // AOK HzV rules for geriatric basic assessments and geriatric care visits.

    @Rule(name = "HzV AOK hausärztliches geriatrisches Basisassessment (03360) ist nur ab einem Alter von 70 Jahren abrechnungsfähig, es sei denn, der Patient hat eine spezifische Diagnose (Alzheimer, Parkinson, Demenz…)",  action = ActionType.UEBERPRUEFEN,   gnr = "03360",  hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkBasisassessmentAgeUnder70(RuleContext context, Patient patient) {
        // Under 70 on the date of the first 03360 and no code from the specific inline list: both
        // must hold for review.
        return  /* Leistung Basisassessment vorhanden */
                patient.hasLeistung(Hzv.BAYERN_AOK.gnr("03360"), context.billingQuartal) &&
                /* aber Patient ist jünger 70 */
                patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("03360"), 1L, context.billingQuartal).getDatum()) < 70 &&
                /* und Patient hat keine spezifische Diagnose */
                !patient.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F04|F05.0|F05.1|F05.8|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F07.0|F07.1|F07.2|F07.8|F10.0|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F21|F22.0|F22.8|F23.0|F23.1|F23.2|F23.3|F23.8|F24|F25.0|F25.1|F25.2|F25.8|G20.1|G20.2|G21.1|G21.2|G21.3|G21.4|G21.8|G30.0|G30.1|G30.8|G30.9|G35.0|G35.1|G35.2|G35.3|I24.1|I25.3|I25.5|I69.0|I69.1|I69.2|I69.3|I69.4|R47.0|R47.1|Z74.0|Z74.1|Z74.2|Z74.3",
                        "G", context.billingQuartal);

    }


    /**
     * Suggests 03360 for patients aged 70 or more at the first 0000 of the quarter with a
     * diagnosis from either inline list.
     */
    @Rule(name = "HzV AOK hausärztliches geriatrisches Basisassessment (03360) Patient älter als 69 Jahre.", action = ActionType.POTENTIAL, gnr = "03360", hzv = Hzv.BAYERN_AOK, apk = ApkModus.HAUSARZT)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean suggestBasisassessmentOver69(RuleContext context, Patient patient) {

        /* wenn Leistung 0004 vorhanden dann STOP */
        if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), context.billingQuartal)) {
            // A quarter with 0004 gets no suggestion.
            return false;
        }

        // No 03360 in the current or three previous quarters; age > 69 means 70 or older; either
        // diagnosis list qualifies.
        return  patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal) &&
                !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("03360"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) &&
                patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) > 69 &&
                (patient.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F04|F05.0|F05.1|F05.8|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F07.0|F07.1|F07.2|F07.8|F10.0|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F21|F22.0|F22.8|F23.0|F23.1|F23.2|F23.3|F23.8|F24|F25.0|F25.1|F25.2|F25.8|G20.1|G20.2|G21.1|G21.2|G21.3|G21.4|G21.8|G30.0|G30.1|G30.8|G30.9|G35.0|G35.1|G35.2|G35.3|I24.1|I25.3|I25.5|I69.0|I69.1|I69.2|I69.3|I69.4|R47.0|R47.1|Z74.0|Z74.1|Z74.2|Z74.3",
                        "G", context.billingQuartal) ||
                patient.hasDiagnoseBeginntMit("E41|F03|F04|F05|F06|F07|F08|F09|F32|F33|F41|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G31|G32|G54.6|G81.0|G81.1|H81|H82|I60|I61|I62|I63|I64|I65|I66|I67|I68|I69|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R54|R64|U50|U51|Z74|Z99.3",
                        "G", context.billingQuartal));
    }


    /**
     * Counterpart of suggestBasisassessmentOver69 for younger patients, accepting only the
     * specific inline list.
     */
    @Rule(name = "HzV AOK hausärztliches geriatrisches Basisassessment (03360) Patient jünger als 70 Jahre, es liegt eine spezifische geriatrische Diagnose vor", action = ActionType.POTENTIAL, gnr = "03360", hzv = Hzv.BAYERN_AOK, apk = ApkModus.HAUSARZT)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean suggestBasisassessmentUnder70WithDiagnosis(RuleContext context, Patient patient) {

        /* wenn Leistung 0004 vorhanden dann STOP */
        if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), context.billingQuartal)) {
            // A quarter with 0004 gets no suggestion.
            return false;
        }

        // Age < 70 here and > 69 in the sibling rule split whole years without gap or overlap: 69
        // lands here, 70 there.
        return  patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal) &&
                !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("03360"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) &&
                patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) < 70 &&
                patient.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F04|F05.0|F05.1|F05.8|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F07.0|F07.1|F07.2|F07.8|F10.0|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F21|F22.0|F22.8|F23.0|F23.1|F23.2|F23.3|F23.8|F24|F25.0|F25.1|F25.2|F25.8|G20.1|G20.2|G21.1|G21.2|G21.3|G21.4|G21.8|G30.0|G30.1|G30.8|G30.9|G35.0|G35.1|G35.2|G35.3|I24.1|I25.3|I25.5|I69.0|I69.1|I69.2|I69.3|I69.4|R47.0|R47.1|Z74.0|Z74.1|Z74.2|Z74.3",
                        "G", context.billingQuartal);
    }



    /**
     * A second 03362 in the quarter gives 2 > 1.
     */
    @Rule(name = "HzV AOK hausärztliche geriatrische Betreuung (03362) ist nur ein Mal im Quartal abrechenbar",  action = ActionType.ENTFERNEN,   gnr = "03362",  hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkBetreuungMultiplePerQuarter(RuleContext context, Patient patient) {
        return  patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("03362"), context.billingQuartal) > 1;
    }

    /**
     * Flags 03362 when no code from either inline list passes the "G" prefix test.
     */
    @Rule(name = "HzV AOK hausärztliche geriatrische Betreuung (03362) ist nur mit geriatriespezifischer Diagnose möglich", action = ActionType.UEBERPRUEFEN, gnr = "03362", hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkBetreuungRequiresGeriatricDiagnosis(RuleContext context, Patient patient) {
        // Both negations must hold, so one match in either list clears the patient.
        return  patient.hasLeistung(Hzv.BAYERN_AOK.gnr("03362"), context.billingQuartal) &&
                !patient.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F04|F05.0|F05.1|F05.8|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F07.0|F07.1|F07.2|F07.8|F10.0|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F21|F22.0|F22.8|F23.0|F23.1|F23.2|F23.3|F23.8|F24|F25.0|F25.1|F25.2|F25.8|G20.1|G20.2|G21.1|G21.2|G21.3|G21.4|G21.8|G30.0|G30.1|G30.8|G30.9|G35.0|G35.1|G35.2|G35.3|I24.1|I25.3|I25.5|I69.0|I69.1|I69.2|I69.3|I69.4|R47.0|R47.1|Z74.0|Z74.1|Z74.2|Z74.3",
                        "G", context.billingQuartal) &&
                !patient.hasDiagnoseBeginntMit("E41|F03|F04|F05|F06|F07|F08|F09|F32|F33|F41|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G31|G32|G54.6|G81.0|G81.1|H81|H82|I60|I61|I62|I63|I64|I65|I66|I67|I68|I69|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R54|R64|U50|U51|Z74|Z99.3",
                        "G", context.billingQuartal);
    }

    /**
     * getAPKCount(false, …) below 2: one counted contact flags 03362.
     */
    @Rule(name = "HzV AOK hausärztliche geriatrische Betreuung (03362) benötigt 2 persönliche Arzt-Patienten-Kontakte im Quartal", action = ActionType.ENTFERNEN, gnr = "03362", hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkBetreuungRequiresTwoContacts(RuleContext context, Patient patient) {
        // Count first, then the 03362 lookup; && needs both.
        return  patient.getAPKCount(false, context.billingQuartal) < 2 &&
                patient.hasLeistung(Hzv.BAYERN_AOK.gnr("03362"), context.billingQuartal);
    }


    /**
     * Suggests 03362 when there are several contacts, a 0000, a 03360 in the last four quarters
     * and an age-dependent diagnosis.
     */
    @Rule(name = "HzV AOK hausärztliche geriatrische Betreuung (03362) möglich, da mehrere persönliche Arzt-Patienten-Kontakte im Quartal", action = ActionType.NACHTRAGEN, gnr = "03362", hzv = Hzv.BAYERN_AOK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean suggestBetreuungMultipleContacts(RuleContext context, Patient patient) {

        /* wenn Leistung 0004 vorhanden dann STOP */
        if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), context.billingQuartal)) {
            // A quarter with 0004 gets no suggestion.
            return false;
        }

        /* wenn HzV Leistungen für das aktuelle Quartal vorhanden, Betreuung aber nicht dann hinweis Betreuung */
        return  patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal) &&
                patient.getAPKCount(false, context.billingQuartal) > 1 &&
                !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("03362"), context.billingQuartal) &&
                /* Basisassessment im aktuellen Quartal oder den 3 Vorquartalen */
                patient.hasLeistung(Hzv.BAYERN_AOK.gnr("03360"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) &&
                (
                    /* ab 70 Jahren geriatrische Diagnose, unter 70 Jahren nur spezifische Diagnose */
                    (   patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) > 69 &&
                        (
                            patient.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F04|F05.0|F05.1|F05.8|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F07.0|F07.1|F07.2|F07.8|F10.0|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F21|F22.0|F22.8|F23.0|F23.1|F23.2|F23.3|F23.8|F24|F25.0|F25.1|F25.2|F25.8|G20.1|G20.2|G21.1|G21.2|G21.3|G21.4|G21.8|G30.0|G30.1|G30.8|G30.9|G35.0|G35.1|G35.2|G35.3|I24.1|I25.3|I25.5|I69.0|I69.1|I69.2|I69.3|I69.4|R47.0|R47.1|Z74.0|Z74.1|Z74.2|Z74.3",
                                    "G", context.billingQuartal) ||
                            patient.hasDiagnoseBeginntMit("E41|F03|F04|F05|F06|F07|F08|F09|F32|F33|F41|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G31|G32|G54.6|G81.0|G81.1|H81|H82|I60|I61|I62|I63|I64|I65|I66|I67|I68|I69|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R54|R64|U50|U51|Z74|Z99.3",
                                    "G", context.billingQuartal)
                        )
                    ) ||
                    (
                        patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) < 70 &&
                        patient.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F04|F05.0|F05.1|F05.8|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F07.0|F07.1|F07.2|F07.8|F10.0|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F21|F22.0|F22.8|F23.0|F23.1|F23.2|F23.3|F23.8|F24|F25.0|F25.1|F25.2|F25.8|G20.1|G20.2|G21.1|G21.2|G21.3|G21.4|G21.8|G30.0|G30.1|G30.8|G30.9|G35.0|G35.1|G35.2|G35.3|I24.1|I25.3|I25.5|I69.0|I69.1|I69.2|I69.3|I69.4|R47.0|R47.1|Z74.0|Z74.1|Z74.2|Z74.3",
                                "G", context.billingQuartal)
                    )
                );
    }



    /**
     * 03362 without a contract base service starting 0000, 0001 or 0002 triggers removal.
     */
    @Rule(name = "HzV AOK hausärztliche geriatrische Betreuung (03362) benötigt mindestens einen persönlichen APK im Quartal", action = ActionType.ENTFERNEN, gnr = "03362", hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkBetreuungRequiresPersonalApk(RuleContext context, Patient patient) {
        // Accepts 0001 and 0002 as well, unlike the 03360 contact rule, which looks for 0000 only.
        return  patient.hasLeistung(Hzv.BAYERN_AOK.gnr("03362"), context.billingQuartal) &&
                !patient.hasHzvLeistungBeginntMit("0000|0001|0002", Hzv.BAYERN_AOK, context.billingQuartal);
    }


    /**
     * Same pattern as checkGeriatricAssessmentOnlyByCareDoctor, for 03362.
     */
    @Rule(name = "HzV AOK hausärztliche geriatrische Betreuung (03362) ist nur durch Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "03362", hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkBetreuungOnlyByCareDoctor(RuleContext context, Patient patient) {
        // Either 0004 or 0005 in the quarter triggers.
        return  patient.hasLeistung(Hzv.BAYERN_AOK.gnr("03362"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004|0005"), context.billingQuartal);
    }




    /**
     * Flags 03362 when no 03360 lies in the current or three previous quarters, but only for
     * patients who otherwise meet the age and diagnosis conditions.
     */
    @Rule(name = "HzV AOK hausärztliche geriatrische Betreuung (03362) ist nur abrechnungsfähig wenn im aktuellen Quartal oder den 3 Vorquartalen ein geriatrisches Basisassessment druchgeführt wurde", action = ActionType.ENTFERNEN, gnr = "03362", hzv = Hzv.BAYERN_AOK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkBetreuungRequiresAssessmentInQuarters(RuleContext context, Patient patient) {
        // Age is read on the first 03362 date. Worked case: at 72 either list qualifies, at 65
        // only the specific list; patients meeting neither are left to the diagnosis rules
        // instead.
        return  patient.hasLeistung(Hzv.BAYERN_AOK.gnr("03362"),  context.billingQuartal) &&
                !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("03360"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) && (

                    /* ab 70 Jahren geriatrische Diagnose, unter 70 Jahren nur spezifische Diagnose */
                    (   patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("03362"), 1L, context.billingQuartal).getDatum()) > 69 &&
                       (     patient.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F04|F05.0|F05.1|F05.8|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F07.0|F07.1|F07.2|F07.8|F10.0|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F21|F22.0|F22.8|F23.0|F23.1|F23.2|F23.3|F23.8|F24|F25.0|F25.1|F25.2|F25.8|G20.1|G20.2|G21.1|G21.2|G21.3|G21.4|G21.8|G30.0|G30.1|G30.8|G30.9|G35.0|G35.1|G35.2|G35.3|I24.1|I25.3|I25.5|I69.0|I69.1|I69.2|I69.3|I69.4|R47.0|R47.1|Z74.0|Z74.1|Z74.2|Z74.3",
                                     "G", context.billingQuartal) ||
                             patient.hasDiagnoseBeginntMit("E41|F03|F04|F05|F06|F07|F08|F09|F32|F33|F41|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G31|G32|G54.6|G81.0|G81.1|H81|H82|I60|I61|I62|I63|I64|I65|I66|I67|I68|I69|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R54|R64|U50|U51|Z74|Z99.3",
                                     "G", context.billingQuartal)
                       )
                    ) ||
                    (   patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("03362"), 1L, context.billingQuartal).getDatum()) < 70 &&
                        patient.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F04|F05.0|F05.1|F05.8|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F07.0|F07.1|F07.2|F07.8|F10.0|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F21|F22.0|F22.8|F23.0|F23.1|F23.2|F23.3|F23.8|F24|F25.0|F25.1|F25.2|F25.8|G20.1|G20.2|G21.1|G21.2|G21.3|G21.4|G21.8|G30.0|G30.1|G30.8|G30.9|G35.0|G35.1|G35.2|G35.3|I24.1|I25.3|I25.5|I69.0|I69.1|I69.2|I69.3|I69.4|R47.0|R47.1|Z74.0|Z74.1|Z74.2|Z74.3",
                                "G", context.billingQuartal)
                    )
                );
    }

    // AOK Bavaria HZV rule checks, covering geriatric care, chronic wounds,
    // psychosomatic diagnoses, home visit surcharges and palliative care packages.

    @Rule(
            gnr = "03362",
            hzv = Hzv.BAYERN_AOK,
            name = "HzV AOK hausärztliche geriatrische Betreuung (03362) ist nur ab einem Alter von 70 Jahren abrechenbar es sei denn, der Patient hat eine spezifische Diagnose (Alzheimer, Parkinson, Demenz…)",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkAokHausGerMindestalter(
            RuleContext context,
            Patient patient
    ) {
        // Splits on the age at the first 03362: under 70 fires without a specific-list diagnosis;
        // 70 or older fires only when neither inline list matches.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("03362"), context.billingQuartal)
                && ((
                patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("03362"), 1L, context.billingQuartal).getDatum()) < 70
                        && (!patient.hasDiagnoseBeginntMit(
                        "F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|" +
                                "F02.4|F02.8|F04|F05.0|F05.1|F05.8|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|" +
                                "F07.0|F07.1|F07.2|F07.8|F10.0|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F20.0|F20.1|" +
                                "F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F21|F22.0|F22.8|F23.0|F23.1|F23.2|F23.3|F23.8|F24|F25.0|" +
                                "F25.1|F25.2|F25.8|G20.1|G20.2|G21.1|G21.2|G21.3|G21.4|G21.8|G30.0|G30.1|G30.8|G30.9|G35.0|" +
                                "G35.1|G35.2|G35.3|I24.1|I25.3|I25.5|I69.0|I69.1|I69.2|I69.3|I69.4|R47.0|R47.1|Z74.0|Z74.1|" +
                                "Z74.2|Z74.3",
                        "G",
                        context.billingQuartal
                )))
                || (
                patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("03362"), 1L, context.billingQuartal).getDatum()) > 69
                        && (!patient.hasDiagnoseBeginntMit(
                        "F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|" +
                                "F02.4|F02.8|F04|F05.0|F05.1|F05.8|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|" +
                                "F07.0|F07.1|F07.2|F07.8|F10.0|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F20.0|F20.1|" +
                                "F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F21|F22.0|F22.8|F23.0|F23.1|F23.2|F23.3|F23.8|F24|F25.0|" +
                                "F25.1|F25.2|F25.8|G20.1|G20.2|G21.1|G21.2|G21.3|G21.4|G21.8|G30.0|G30.1|G30.8|G30.9|G35.0|" +
                                "G35.1|G35.2|G35.3|I24.1|I25.3|I25.5|I69.0|I69.1|I69.2|I69.3|I69.4|R47.0|R47.1|Z74.0|Z74.1|" +
                                "Z74.2|Z74.3",
                        "G",
                        context.billingQuartal
                )
                        && !patient.hasDiagnoseBeginntMit(
                        "E41|F03|F04|F05|F06|F07|F08|F09|F32|F33|F41|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|" +
                                "G31|G32|G54.6|G81.0|G81.1|H81|H82|I60|I61|I62|I63|I64|I65|I66|I67|I68|I69|M80.0|M80.2|M80.3|" +
                                "M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R54|R64|U50|U51|Z74|Z99.3",
                        "G",
                        context.billingQuartal
                ))
        ));
    }

    /**
     * Counts contract 2310 in the quarter.
     */
    @Rule(
            gnr = "2310",
            hzv = Hzv.BAYERN_AOK,
            name = "HzV AOK chronische Wunde (2310) ist maximal 6 mal im Quartal abrechenbar",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkAokChronischebehandlungen(
            RuleContext context,
            Patient patient
    ) {
        // The seventh 2310 gives 7 > 6; six pass.
        return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("2310"), context.billingQuartal) > 6;
    }

    /**
     * Removal is tied to one service day through the Date parameter.
     */
    @Rule(
            gnr = "2310",
            hzv = Hzv.BAYERN_AOK,
            daily = true,
            name = "HzV AOK chronische Wunden (2310) kann nicht am gleichen Tag wie andere Wundziffer (2301 oder 02311) abgerechnet werden",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkAokChronischebehandlungenUngueltig(
            RuleContext context,
            Patient patient,
            Date date
    ) {

        // 2301 and 02311 are joined in one lookup, so either one on the same day as 2310 triggers.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("2310"), context.billingQuartal, date)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("2301|02311"), context.billingQuartal, date);

    }

    /**
     * gnr carries one of the four psychosomatic codes; each is checked against the diagnosis list
     * on its own.
     */
    @Rule(
            gnr = "35100|35110|35110B|35110C",
            hzv = Hzv.BAYERN_AOK,
            name = "HzV AOK Psychosomatik / Differentialdiagnostik (35100) und die verbale Intervention (35110) erfordern eine leitliniengerechte Diagnose",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkAokPsychosomatik(
            RuleContext context,
            Patient patient,
            String gnr
    ) {
        // The inline list carries the same codes as psychiatricCodes; a match of any code with the
        // "G" argument clears the service.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr(gnr), context.billingQuartal)
                && (!patient.hasDiagnoseBeginntMit(
                "F32|F33|F34.1|F40|F41|F42|F45|F44|F43|F50|F51|F52|F6|F90|F91|F92|F93|F94|F95|F96|F97|F98",
                "G",
                context.billingQuartal
        ));

    }

    /**
     * Inverse of checkAokPsychosomatik for 35100 and 35110 only.
     */
    @Rule(
            gnr = "35100|35110",
            hzv = Hzv.BAYERN_AOK,
            name = "HzV AOK gesicherte leitliniengerechte Diagnose ohne psychosomatische Ziffer ({gnr})",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkAokPsychosomatik35101und35111(
            RuleContext context,
            Patient patient,
            String gnr
    ) {
        // Fires for each of the two codes missing from the quarter while a listed diagnosis
        // exists, so a patient with neither gets two findings.
        return !patient.hasLeistung(Hzv.BAYERN_AOK.gnr(gnr), context.billingQuartal)
                && (patient.hasDiagnoseBeginntMit(
                "F32|F33|F34.1|F40|F41|F42|F45|F44|F43|F50|F51|F52|F6|F90|F91|F92|F93|F94|F95|F96|F97|F98",
                "G",
                context.billingQuartal
        ));
    }

    /**
     * No hzv attribute here; gnr stays in plain form.
     */
    @Rule(
            gnr = "37305|37306",
            name = "HzV AOK Zuschläge zu Hausbesuchen (37305) und dringenden Hausbesuchen (37306) sind nicht gegenüber der KVB abrechenbar",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkAokZuschlaege(
            RuleContext context,
            Patient patient,
            String gnr
    ) {
        // A plain 37305 or 37306 together with a contract base service starting 0000 or 0001 in
        // the quarter triggers.
        return patient.hasLeistung(gnr, context.billingQuartal)
                && patient.hasHzvLeistungBeginntMit("0000|0001", Hzv.BAYERN_AOK, context.billingQuartal);

    }

    //AOK BAYERN
    @Rule(
            gnr = "02311",
            hzv = Hzv.BAYERN_AOK,
            name = "HzV AOK Behandlung diabetischer Fuß (02311) benötigt Diabetesdiagnose",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean BKKBremDiabeticFoot(
            RuleContext context,
            Patient patient
    ) {
        // 02311 in contract form without any of the listed E codes passing hasDiagnose with true.
        return (!patient.hasDiagnose("E10.74|E10.75|E11.74|E11.75|E12.74|E12.75|E13.74|E13.75|E14.74|E14.75", true, context.billingQuartal))
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("02311"), context.billingQuartal);
    }

    @Rule(
            gnr = "0001",
            hzv = Hzv.BAYERN_AOK,
            name = "HzV AOK Pauschale Palliativmedizin (0001) darf maximal 5 Quartale abgerechnet werden",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ, Quartale.VVVVVQ})
    public static boolean checkAokPalliativAbrechnungen(RuleContext context, Patient patient) {
        // The current quarter must hold 0001; six quarters with one each give 6 > 5 and trigger,
        // five pass.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001"), context.billingQuartal) && patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0001"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4, context.quartalMinus5)) > 5;
    }

    /**
     * Suggests 0001A when the patient has reached five 0001 quarters or carried 0001A last
     * quarter, and has Z51.5 plus a listed diagnosis.
     */
    @Rule(
            gnr = "0001A",
            hzv = Hzv.BAYERN_AOK,
            name = "HzV AOK Pauschale längere Palliativbehandlung durch juvenile Grunderkrankung begründet (0001A) möglich",
            action = ActionType.NACHTRAGEN
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ,Quartale.VVVVQ,Quartale.VVVVVQ})
    public static boolean checkAOKGrunderkrankungJuvenil(RuleContext context, Patient patient) {
        // Nicht anzeigen, wenn bereits im aktuellen Quartal Ziffer 0004 abgerechnet wurde
        if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), context.billingQuartal)) return false;

        // The count == 5 over five quarters, or a plain 0001A in quartalMinus1, opens the path;
        // 0000 must exist, 0001A must not yet, and 0002 must be absent. Worked case: one 0001 in
        // each of five quarters gives exactly 5.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001A"), context.billingQuartal) && (patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0001"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4)) == 5 || patient.hasLeistung("0001A", context.quartalMinus1))
                && patient.hasDiagnoseBeginntMit("Z51.5", "G", context.billingQuartal) && patient.hasDiagnoseBeginntMit("G71.0|G71.2|G11.0|G11.1|G11.3|G11.4|G11.8|G11.9|G12.0|G12.1|G80.0|G80.1|G80.2|G80.3|G80.4|G80.8|G80.9|G93.1", "G", context.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), context.billingQuartal);
    }

    /**
     * Same structure as checkAOKGrunderkrankungJuvenil, with the 0001B diagnosis list.
     */
    @Rule(
            gnr = "0001B",
            hzv = Hzv.BAYERN_AOK,
            name = "HzV AOK Pauschale längere Palliativbehandlung durch adulte Grunderkrankung begründet (0001B) möglich",
            action = ActionType.NACHTRAGEN
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ,Quartale.VVVVQ,Quartale.VVVVVQ})
    public static boolean checkAOKGrunderkrankungAdult(RuleContext context, Patient patient) {
        // Nicht anzeigen, wenn bereits im aktuellen Quartal Ziffer 0004 abgerechnet wurde
        if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), context.billingQuartal)) return false;

        // Same count == 5 or prior plain 0001B gate, Z51.5, the listed diagnosis and no 0002.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001B"), context.billingQuartal) && (patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0001"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4)) == 5 || patient.hasLeistung("0001B", context.quartalMinus1))
                && patient.hasDiagnoseBeginntMit("Z51.5", "G", context.billingQuartal) && patient.hasDiagnoseBeginntMit("G35.10|G35.11|G35.20|G35.21|G35.30|G35.31|G37.0|G37.1|G37.2|G37.3|G37.4|G37.5|G37.8|G37.9|G10|G11.2|G12.1|G12.2|G12.8|G13.0|G13.1|G13.2|G20.10|G20.11|G20.20|G20.21|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F03|J43.0|J43.1|J43.2|J43.8|J43.9|J44.80", "G", context.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), context.billingQuartal);
    }

    /**
     * Same structure, with the C78 and C79 list for 0001C.
     */
    @Rule(
            gnr = "0001C",
            hzv = Hzv.BAYERN_AOK,
            name = "HzV AOK Pauschale längere Palliativbehandlung bei onkologischer Grunderkrankung (0001C) möglich",
            action = ActionType.NACHTRAGEN
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ,Quartale.VVVVQ,Quartale.VVVVVQ})
    public static boolean checkAOKGrunderkrankungOnkologie(RuleContext context, Patient patient) {
        // Nicht anzeigen, wenn bereits im aktuellen Quartal Ziffer 0004 abgerechnet wurde
        if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), context.billingQuartal)) return false;

        // Count == 5 or prior plain 0001C, then Z51.5, a listed C code and no 0002.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001C"), context.billingQuartal) && (patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0001"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4)) == 5 || patient.hasLeistung("0001C", context.quartalMinus1))
                && patient.hasDiagnoseBeginntMit("Z51.5", "G", context.billingQuartal) && patient.hasDiagnoseBeginntMit("C78.0|C78.1|C78.2|C78.3|C78.4|C78.5|C78.6|C78.7|C78.8|C79.0|C79.1|C79.2|C79.3|C79.4|C79.5|C79.6|C79.7|C79.81|C79.82|C79.83|C79.84|C79.85|C79.86|C79.88", "G", context.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), context.billingQuartal);
    }

    /**
     * Same structure, with the G81, G82 and G83.5 list for 0001D.
     */
    @Rule(
            gnr = "0001D",
            hzv = Hzv.BAYERN_AOK,
            name = "HzV AOK Pauschale längere Palliativbehandlung bei Erkrankungen mit Lähmungserscheinungen (0001D) möglich",
            action = ActionType.NACHTRAGEN
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ,Quartale.VVVVQ,Quartale.VVVVVQ})
    public static boolean checkAOKGrunderkrankungLaehmung(RuleContext context, Patient patient) {
        // Nicht anzeigen, wenn bereits im aktuellen Quartal Ziffer 0004 abgerechnet wurde
        if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), context.billingQuartal)) return false;

        // Count == 5 or prior plain 0001D, then Z51.5, a listed code and no 0002.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001D"), context.billingQuartal) && (patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0001"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4)) == 5 || patient.hasLeistung("0001D", context.quartalMinus1))
                && patient.hasDiagnoseBeginntMit("Z51.5", "G", context.billingQuartal) && patient.hasDiagnoseBeginntMit("G82.02|G82.03|G82.12|G82.13|G82.22|G82.23|G82.32|G82.33|G82.42|G82.43|G82.52|G82.53|G81.0|G81.1|G83.5", "G", context.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), context.billingQuartal);
    }

    /**
     * 0001E needs both an F00 and a G30 diagnosis next to Z51.5, as in determineHzvPauschale.
     */
    @Rule(
            gnr = "0001E",
            hzv = Hzv.BAYERN_AOK,
            name = "HzV AOK Pauschale längere Palliativbehandlung durch Demenz begründet (0001E) möglich",
            action = ActionType.NACHTRAGEN
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ,Quartale.VVVVQ,Quartale.VVVVVQ})
    public static boolean checkAOKGrunderkrankungDemenz(RuleContext context, Patient patient) {
        // Nicht anzeigen, wenn bereits im aktuellen Quartal Ziffer 0004 abgerechnet wurde
        if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), context.billingQuartal)) return false;

        // Three separate prefix checks joined with &&: Z51.5, one F00 code and one G30 code.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001E"), context.billingQuartal) && (patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0001"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4)) == 5 || patient.hasLeistung("0001E", context.quartalMinus1))
                && patient.hasDiagnoseBeginntMit("Z51.5", "G", context.billingQuartal) && patient.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9", "G", context.billingQuartal) && patient.hasDiagnoseBeginntMit("G30.0|G30.1|G30.8|G30.9", "G", context.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), context.billingQuartal);
    }

    /**
     * Same structure, with the F50, R54, R63 and R64 list for 0001F.
     */
    @Rule(
            gnr = "0001F",
            hzv = Hzv.BAYERN_AOK,
            name = "HzV AOK Pauschale längere Palliativbehandlung mit Mangelernährung (0001F) möglich",
            action = ActionType.NACHTRAGEN
    )
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ,Quartale.VVVVQ,Quartale.VVVVVQ})
    public static boolean checkAOKGrunderkrankungMangel(RuleContext context, Patient patient) {
        // Nicht anzeigen, wenn bereits im aktuellen Quartal Ziffer 0004 abgerechnet wurde
        if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), context.billingQuartal)) return false;

        // Count == 5 or prior plain 0001F, then Z51.5, a listed code and no 0002.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001F"), context.billingQuartal) && (patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0001"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4)) == 5 || patient.hasLeistung("0001F", context.quartalMinus1))
                && patient.hasDiagnoseBeginntMit("Z51.5", "G", context.billingQuartal) && patient.hasDiagnoseBeginntMit("F50.00|F50.01|F50.2|F50.3|R54|R63.0|R63.3|R63.4|R63.6|R63.8|R64", "G", context.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), context.billingQuartal);
    }

    /**
     * Review counterpart of checkAOKGrunderkrankungJuvenil: 0001A billed without a matching listed
     * diagnosis.
     */
    @Rule(
            gnr = "0001A",
            hzv = Hzv.BAYERN_AOK,
            name = "HzV AOK Pauschale längere Palliativbehandlung durch juvenile Grunderkrankung begründet (0001A) ohne entsprechend gesichertes Krankheitsbild",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean checkAOKUnberechtigtGrunderkrankungJuvenil(RuleContext context, Patient patient) {
        // Only the subgroup list is checked; Z51.5 is covered by checkPalliativDiagnose.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001A"), context.billingQuartal) && !patient.hasDiagnoseBeginntMit("G71.0|G71.2|G11.0|G11.1|G11.3|G11.4|G11.8|G11.9|G12.0|G12.1|G80.0|G80.1|G80.2|G80.3|G80.4|G80.8|G80.9|G93.1", "G", context.billingQuartal);
    }

    /**
     * 0001B billed without any code from its list.
     */
    @Rule(
            gnr = "0001B",
            hzv = Hzv.BAYERN_AOK,
            name = "HzV AOK Pauschale längere Palliativbehandlung durch adulte Grunderkrankung begründet (0001B) ohne entsprechend gesichertes Krankheitsbild",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean checkAOKUnberechtigtGrunderkrankungAdult(RuleContext context, Patient patient) {
        // The list is the same one that selects 0001B in determineHzvPauschale.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001B"), context.billingQuartal) && !patient.hasDiagnoseBeginntMit("G35.10|G35.11|G35.20|G35.21|G35.30|G35.31|G37.0|G37.1|G37.2|G37.3|G37.4|G37.5|G37.8|G37.9|G10|G11.2|G12.1|G12.2|G12.8|G13.0|G13.1|G13.2|G20.10|G20.11|G20.20|G20.21|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F03|J43.0|J43.1|J43.2|J43.8|J43.9|J44.80", "G", context.billingQuartal);
    }

	/**
	 * 0001C billed without any listed C78 or C79 code.
	 */
	@Rule(
			name = "HzV AOK Pauschale längere Palliativbehandlung bei onkologischer Grunderkrankung (0001C) ohne entsprechend gesichertes Krankheitsbild",
			action = ActionType.UEBERPRUEFEN, gnr = "0001C", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkPalliativeCancer(final RuleContext ruleContext, final Patient patient) {
		// Same list as the 0001C branch of determineHzvPauschale.
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001C"), ruleContext.billingQuartal) && (!patient.hasDiagnoseBeginntMit(
				"C78.0|C78.1|C78.2|C78.3|C78.4|C78.5|C78.6|C78.7|C78.8|C79.0|C79.1|C79.2|C79.3|C79.4|C79.5|C79.6|C79.7|C79.81|C79.82|C79.83|C79.84|C79.85|C79.86|C79.88",
				"G", ruleContext.billingQuartal));
	}

	/**
	 * 0001D billed without any listed paralysis code.
	 */
	@Rule(
			name = "HzV AOK Pauschale längere Palliativbehandlung bei Erkrankungen mit Lähmungserscheinungen (0001D) ohne entsprechend gesichertes Krankheitsbild",
			action = ActionType.UEBERPRUEFEN, gnr = "0001D", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkPalliativeParalysis(final RuleContext ruleContext, final Patient patient) {
		// Same list as the 0001D branch of determineHzvPauschale.
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001D"), ruleContext.billingQuartal)
				&& (!patient.hasDiagnoseBeginntMit(
				"G82.02|G82.03|G82.12|G82.13|G82.22|G82.23|G82.32|G82.33|G82.42|G82.43|G82.52|G82.53|G81.0|G81.1|G83.5",
				"G", ruleContext.billingQuartal));
	}

	/**
	 * 0001E needs both diagnosis groups, so the check fires when either is missing.
	 */
	@Rule(
			name = "HzV AOK Pauschale längere Palliativbehandlung durch Demenz begründet (0001E) ohne entsprechend gesichertes Krankheitsbild",
			action = ActionType.UEBERPRUEFEN, gnr = "0001E", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkPalliativeDementia(final RuleContext ruleContext, final Patient patient) {
		// The || of the two negations triggers when the F00 code is missing, the G30 code is
		// missing, or both.
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001E"), ruleContext.billingQuartal)
				&& (!patient.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9", "G", ruleContext.billingQuartal)
						|| !patient.hasDiagnoseBeginntMit("G30.0|G30.1|G30.8|G30.9", "G", ruleContext.billingQuartal));
	}

	/**
	 * 0001F billed without any listed code.
	 */
	@Rule(
			name = "HzV AOK Pauschale längere Palliativbehandlung mit Mangelernährung (0001F) ohne entsprechend gesichertes Krankheitsbild",
			action = ActionType.UEBERPRUEFEN, gnr = "0001F", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkPalliativeMalnutrition(final RuleContext ruleContext, final Patient patient) {
		// Same list as the 0001F branch of determineHzvPauschale.
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001F"), ruleContext.billingQuartal)
				&& (!patient.hasDiagnoseBeginntMit(
				"F50.00|F50.01|F50.2|F50.3|R54|R63.0|R63.3|R63.4|R63.6|R63.8|R64", "G",
				ruleContext.billingQuartal));
	}

	/**
	 * All seven palliative codes are counted together, so two different variants or one variant
	 * twice give 2 > 1.
	 */
	@Rule(
			name = "HzV AOK Pauschalen Palliativbehandlung nicht nebeneinander abrechenbar",
			action = ActionType.UEBERPRUEFEN, gnr = "0001/0001A/0001B/0001C/0001D/0001E/0001F", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkPalliativePackagesExclusive(final RuleContext ruleContext, final Patient patient) {
		// Exact codes are counted here, not prefixes; every variant is named in the argument.
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0001|0001A|0001B|0001C|0001D|0001E|0001F"),
				ruleContext.billingQuartal) > 1;
	}

	/**
	 * A second 0003 in the quarter gives 2 > 1.
	 */
	@Rule(
			name = "HzV AOK Chronikerpauschale (0003) nur ein Mal im Behandlungsfall abrechnebar",
			action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChronicCarePackageOnce(final RuleContext ruleContext, final Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0003"), ruleContext.billingQuartal) > 1;
	}

	/**
	 * gnrCode is 0004 or 0005 and is checked on the same day as 0005D.
	 */
	@Rule(
			name = "HzV AOK Zielauftragspaushale DSP (Diabetologische Schwerpunktpraxis) (0005D) am Behandlungstag nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "0004|0005", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkDspSameDayAsGnr(final RuleContext ruleContext, final Patient patient, final Date date,
			final String gnrCode) {
		// Both lookups use the same date, so 0005D and 0005 on different days of the quarter do
		// not trigger.
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0005D"), ruleContext.billingQuartal, date)
				&& patient.hasLeistung(Hzv.BAYERN_AOK.gnr(gnrCode), ruleContext.billingQuartal, date);
	}

	/**
	 * A third 0005D in the quarter gives 3 > 2.
	 */
	@Rule(
			name = "HzV AOK Zielauftragspaushale DSP (Diabetologische Schwerpunktpraxis) (0005D) nur zwei Mal im Quartal abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "0005D", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkDspTwicePerQuarter(final RuleContext ruleContext, final Patient patient, final Date date,
			final String gnrCode) {
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0005D"), ruleContext.billingQuartal) > 2;
	}

	/**
	 * A second 01711 in the quarter gives 2 > 1.
	 */
	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U1 (01711) nur einmal bis 2. Lebenstag möglich",
			action = ActionType.ENTFERNEN, gnr = "01711", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU1Once(final RuleContext ruleContext, final Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("01711"), ruleContext.billingQuartal) > 1;
	}

	/**
	 * getAlterInTage(date) takes the service date, so a late entry is judged by the child's age on
	 * that day.
	 */
	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U1 (01711) nur bis 2. Lebenstag möglich",
			action = ActionType.ENTFERNEN, gnr = "01711", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU1Window(final RuleContext ruleContext, final Patient patient, final Date date) {
		// Fires when the age in days on the service date exceeds 2; values up to and including 2
		// pass.
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01711"), ruleContext.billingQuartal, date) && patient
				.getAlterInTage(date) > 2;
	}

	/**
	 * A second 01712 in the quarter gives 2 > 1.
	 */
	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U2 (01712) nur einmal zwischen 3. und 14. Lebenstag möglich",
			action = ActionType.ENTFERNEN, gnr = "01712", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU2Once(final RuleContext ruleContext, final Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("01712"), ruleContext.billingQuartal) > 1;
	}

	/**
	 * Allowed range is days 3 to 14 on the service date; day 2 or day 15 triggers.
	 */
	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U2 (01712) erst ab 3. Lebenstag und nur bis 14. Lebenstag möglich",
			action = ActionType.ENTFERNEN, gnr = "01712", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU2Window(final RuleContext ruleContext, final Patient patient, final Date date) {
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01712"), ruleContext.billingQuartal, date)
				&& (patient.getAlterInTage(date) < 3 || patient.getAlterInTage(date) > 14);
	}

	/**
	 * A second 01713 in the quarter gives 2 > 1.
	 */
	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U3 (01713) nur einmal bis 8. Lebenswoche möglich",
			action = ActionType.ENTFERNEN, gnr = "01713", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU3Once(final RuleContext ruleContext, final Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("01713"), ruleContext.billingQuartal) > 1;
	}

	/**
	 * Allowed range is days 15 to 49 on the service date; 14 or 50 triggers.
	 */
	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U3 (01713) nur zwischen 3. und 8. Lebenswoche möglich",
			action = ActionType.ENTFERNEN, gnr = "01713", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU3Window(final RuleContext ruleContext, final Patient patient, final Date date) {
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01713"), ruleContext.billingQuartal, date)
				&& (patient.getAlterInTage(date) < 15 || patient.getAlterInTage(date) > 49);
	}

	/**
	 * A second 01714 in the quarter gives 2 > 1.
	 */
	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U4 (01714) nur einmal bis 4.5 Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01714", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU4Once(final RuleContext ruleContext, final Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("01714"), ruleContext.billingQuartal) > 1;
	}

	/**
	 * Allowed range is days 30 to 136 on the service date; 29 or 137 triggers.
	 */
	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U4 (01714) nur zwischen 2. und 4.5 Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01714", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU4Window(final RuleContext ruleContext, final Patient patient, final Date date) {
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01714"), ruleContext.billingQuartal, date)
				&& (patient.getAlterInTage(date) < 30 || patient.getAlterInTage(date) > 136);
	}

	/**
	 * A second 01715 in the quarter gives 2 > 1.
	 */
	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U5 (01715) nur einmal bis 8. Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01715", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU5Once(final RuleContext ruleContext, final Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("01715"), ruleContext.billingQuartal) > 1;
	}

	/**
	 * Allowed range is days 120 to 241 on the service date; 119 or 242 triggers.
	 */
	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U5 (01715) nur zwischen 5. und 8. Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01715", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU5Window(final RuleContext ruleContext, final Patient patient, final Date date) {
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01715"), ruleContext.billingQuartal, date)
				&& (patient.getAlterInTage(date) < 120 || patient.getAlterInTage(date) > 241);
	}

	/**
	 * A second 01716 in the quarter gives 2 > 1.
	 */
	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U6 (01716) nur einmal bis 14. Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01716", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU6Once(final RuleContext ruleContext, final Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("01716"), ruleContext.billingQuartal) > 1;
	}

	/**
	 * Allowed range is days 241 to 420 on the service date; 240 or 421 triggers.
	 */
	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U6 (01716) nur zwischen 9. und 14. Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01716", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU6Window(final RuleContext ruleContext, final Patient patient, final Date date) {
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01716"), ruleContext.billingQuartal, date)
				&& (patient.getAlterInTage(date) < 241 || patient.getAlterInTage(date) > 420);
	}

	/**
	 * A second 01717 in the quarter gives 2 > 1.
	 */
	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U7 (01717) nur einmal bis 27. Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01717", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU7Once(final RuleContext ruleContext, final Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("01717"), ruleContext.billingQuartal) > 1;
	}

	/**
	 * Allowed range is days 571 to 810 on the service date; 570 or 811 triggers.
	 */
	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U7 (01717) nur zwischen 20. und 27. Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01717", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU7Window(final RuleContext ruleContext, final Patient patient, final Date date) {
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01717"), ruleContext.billingQuartal, date)
				&& (patient.getAlterInTage(date) < 571 || patient.getAlterInTage(date) > 810);
	}

	/**
	 * A second 01723 in the quarter gives 2 > 1.
	 */
	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U7a (01723) nur einmal bis 38. Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01723", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU7aOnce(final RuleContext ruleContext, final Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("01723"), ruleContext.billingQuartal) > 1;
	}

	/**
	 * Allowed range is days 960 to 1141 on the service date; 959 or 1142 triggers.
	 */
	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U7a (01723) nur zwischen 34. und 36. Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01723", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU7aWindow(final RuleContext ruleContext, final Patient patient, final Date date) {
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01723"), ruleContext.billingQuartal, date)
				&& (patient.getAlterInTage(date) < 960 || patient.getAlterInTage(date) > 1141);
	}

	/**
	 * A second 01718 in the quarter gives 2 > 1.
	 */
	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U8 (01718) nur einmal bis 50. Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01718", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU8Once(final RuleContext ruleContext, final Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("01718"), ruleContext.billingQuartal) > 1;
	}

	/**
	 * Allowed range is days 1260 to 1501 on the service date; 1259 or 1502 triggers.
	 */
	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U8 (01718) nur zwischen 43. und 50. Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01718", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU8Window(final RuleContext ruleContext, final Patient patient, final Date date) {
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01718"), ruleContext.billingQuartal, date)
				&& (patient.getAlterInTage(date) < 1260 || patient.getAlterInTage(date) > 1501);
	}

	/**
	 * A second 01719 in the quarter gives 2 > 1.
	 */
	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U9 (01719) nur einmal bis 66. Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01719", hzv = Hzv.BAYERN_AOK)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU9Once(final RuleContext ruleContext, final Patient patient) {
		return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("01719"), ruleContext.billingQuartal) > 1;
	}

	/**
	 * Allowed range is days 1711 to 1980 on the service date; 1710 or 1981 triggers.
	 */
	@Rule(
			name = "HzV AOK Kindervorsorgeuntersuchung U9 (01719) nur zwischen 58. und 66. Lebensmonat möglich",
			action = ActionType.ENTFERNEN, gnr = "01719", hzv = Hzv.BAYERN_AOK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean checkChildU9Window(final RuleContext ruleContext, final Patient patient, final Date date) {
		return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("01719"), ruleContext.billingQuartal, date)
				&& (patient.getAlterInTage(date) < 1711 || patient.getAlterInTage(date) > 1980);
	}

	/**
	 * Suggests 01480 for patients that are not HzV patients in the billing quarter but have a
	 * contract 0000 there, are older than 13 today and had no 01480 in the getBisVorjahr range.
	 */
	@Rule(
			name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich",
			action = ActionType.POTENTIAL, gnr = "01480")
	@RuleRequirement(Quartale.BIS_VORJAHR)
	public static boolean checkOrganDonationAdvice(final RuleContext ruleContext, final Patient patient, final Action action) {
		// don't offer for hzv patients
		if (ruleContext.isHzvPatientInBillingQuartal(patient)) {
			// Patients counted as HzV in the billing quarter are excluded first.
			return false;
		}
		// only for patients who are billed in this quartal
		if (!patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), ruleContext.billingQuartal)) {
			// Without a contract 0000 there is no service to take the APK from.
			return false;
		}

		// APK selection
		final APK apk = new APK(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, ruleContext.billingQuartal));
		// The APK is attached before the remaining checks, so the action carries it even when the
		// method then returns false.
		action.setAPK(apk);

		// only every other year
		if (patient.hasLeistung("01480", Quartal.getBisVorjahr(ruleContext.billingQuartal))) {
			// A plain 01480 anywhere in the getBisVorjahr range blocks the suggestion.
			return false;
		}
		// check age
		if (patient.getAlterAnTag(new Date()) <= 13) {
			// Age is taken on new Date(), the run date, not a service date; 13 stops the rule and
			// 14 passes.
			return false;
		}

		// Reached only after every guard passed, with the APK already set.
		return true;
	}
}
