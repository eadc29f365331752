package com.bellano.kvdt.optimizer.rules.hzv.bkk;

import com.bellano.kvdt.data.ChronicCodeSets;
import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.Quartale;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Every rule below is bound to Hzv.BAYERN_AOK and, apart from the 0004 check, looks only at the
 * billing quarter.
 */
@Rules(RuleCategory.HZV)
public class AokHzvRules {
    /**
     * These are pipe-separated IK numbers passed whole to hasIk, which is how a patient is
     * identified as AOK here.
     */
    private static final String aokIkNumbers = "108310400|108416214|108416225|108510413|108516419|108516420|108516431|108516442|108516453|108516464|108516475|108516486|108516497|108610425|108616001|108616034|108616513|108616524|108616535|108616546|108616557|108616568|108716002|108716024|108716115|108716126|108716137|108816003|108816811|108816822|108816833|108816844|108816855|108910473|108916004|108916618|108916629|108916630|108916641|108916652|108916663|108916709|109010432|109016007|109016314|109016325|109016336|109016347|109016358|109016369|109016370|109110444|109116008|109116714|109116725|109116736|109116747|109116758|109116769|109116770";

    private static final String psychiatricCodes = "F32|F33|F34.1|F40|F41|F42|F45|F44|F43|F50|F51|F52|F6|F90|F91|F92|F93|F94|F95|F96|F97|F98";
    private static final String organicDiagnosisCodes = "F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F04|F05.0|F05.1|F05.8|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F07.0|F07.1|F07.2|F07.8|F10.0|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F21|F22.0|F22.8|F23.0|F23.1|F23.2|F23.3|F23.8|F24|F25.0|F25.1|F25.2|F25.8|G20.1|G20.2|G21.1|G21.2|G21.3|G21.4|G21.8|G30.0|G30.1|G30.8|G30.9|G35.0|G35.1|G35.2|G35.3|I24.1|I25.3|I25.5|I69.0|I69.1|I69.2|I69.3|I69.4|R47.0|R47.1|Z74.0|Z74.1|Z74.2|Z74.3";
    private static final String geriatricDiagnosisCodes = "E41|F03|F04|F05|F06|F07|F08|F09|F32|F33|F41|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G31|G32|G54.6|G81.0|G81.1|H81|H82|I60|I61|I62|I63|I64|I65|I66|I67|I68|I69|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R54|R64|U50|U51|Z74|Z99.3";
    private static final String musculoskeletalCodes = "M15.0|M15.3|M15.4|M15.8|M15.9|M17.0|M17.1|M17.2|M17.3|M17.4|M17.5|M17.6|M17.7|M17.8|M17.9|M40.05|M40.06|M40.07|M40.08|M40.15|M40.16|M40.17|M40.18|M40.25|M40.26|M40.27|M40.28|M40.35|M40.36|M40.37|M40.38|M40.45|M40.46|M40.47|M40.48|M40.55|M40.56|M40.57|M40.58|M41.05|M41.06|M41.07|M41.08|M41.15|M41.16|M41.17|M41.18|M41.25|M41.26|M41.27|M41.28|M41.35|M41.36|M41.37|M41.38|M41.45|M41.46|M41.47|M41.48|M41.55|M41.56|M41.57|M41.58|M41.85|M41.86|M41.87|M41.88|M41.95|M41.96|M41.97|M41.98|M42.05|M42.06|M42.07|M42.08|M42.15|M42.16|M42.17|M42.18|M42.95|M42.96|M42.97|M42.98|M43.05|M43.06|M43.07|M43.08|M43.15|M43.16|M43.17|M43.18|M43.25|M43.26|M43.27|M43.28|M43.55|M43.56|M43.57|M43.58|M43.85|M43.86|M43.87|M43.88|M43.95|M43.96|M43.97|M43.98|M45.05|M45.06|M45.07|M45.08|M46.05|M46.06|M46.07|M46.08|M46.25|M46.26|M46.27|M46.28|M46.35|M46.36|M46.37|M46.38|M46.45|M46.46|M46.47|M46.48|M46.55|M46.56|M46.57|M46.58|M46.85|M46.86|M46.87|M46.88|M46.95|M46.96|M46.97|M46.98|M47.05|M47.06|M47.07|M47.08|M47.15|M47.16|M47.17|M47.18|M47.25|M47.26|M47.27|M47.28|M47.85|M47.86|M47.87|M47.88|M47.95|M47.96|M47.97|M47.98|M48.05|M48.06|M48.07|M48.08|M48.15|M48.16|M48.17|M48.18|M48.25|M48.26|M48.27|M48.28|M48.35|M48.36|M48.37|M48.38|M48.45|M48.46|M48.47|M48.48|M48.55|M48.56|M48.57|M48.58|M48.85|M48.86|M48.87|M48.88|M48.95|M48.96|M48.97|M48.98|M49.05|M49.06|M49.07|M49.08|M49.15|M49.16|M49.17|M49.18|M49.25|M49.26|M49.27|M49.28|M49.35|M49.36|M49.37|M49.38|M49.45|M49.46|M49.47|M49.48|M49.55|M49.56|M49.57|M49.58|M49.85|M49.86|M49.87|M49.88|M51.0|M51.1|M51.2|M53.25|M53.26|M53.27|M53.28|M53.3|M53.85|M53.86|M53.87|M53.88|M53.95|M53.96|M53.97|M53.98|M54.15|M54.16|M54.17|M54.18|M54.4|M54.5|M54.85|M54.86|M54.87|M54.88|M54.95|M54.96|M54.97|M54.98|S32.00|S32.01|S32.02|S32.03|S32.04|S32.05|S32.1|S32.2|S32.3|S32.7|S32.81|S32.82|S32.83|S32.89|S33.0|S33.1|S33.10|S33.11|S33.12|S33.13|S33.14|S33.15|S33.2|S33.3|S33.4|S33.50|S33.51|S33.6|S33.7";

    private static int counter;
    private static int lastCount;
    private static boolean batchFlag;
    /**
     * Used as a stream filter on services, so only services whose LANR ends in one of these
     * suffixes are counted.
     */
    private static final LanrSuffixPredicate lanrSuffixPredicate = new LanrSuffixPredicate("01", "02",
            "03", "34", "35", "36", "37", "38", "39");

    @RulePrerequisite
    public static boolean isBayernAokPrerequisite(RuleContext context) {
        // Outside Bayern the method returns before any counting, so the static fields keep
        // whatever the last Bayern run stored.
        if (!context.isKv("Bayern")) {
            return false;
        }

        // This prerequisite fills the three static fields on every run for Bayern, overwriting the
        // previous run's values. It returns true whatever the results are. count() returns a long,
        // and the cast to int assumes fewer than 2^31 matches.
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

        // Counts 35100 and 35110 entries together, limited to AOK patients and the same LANR
        // suffixes as the 0000 count.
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

        // This is true if any AOK patient has a 1790 entry in the billing quarter. Unlike the two
        // counts above, it does not pass through the LANR suffix filter.
        batchFlag = context.kvdtData
                .getPatients()
                .stream()
                .filter(patient -> patient.hasIk(aokIkNumbers))
                .flatMap(patient -> patient.getLeistungen(context.billingQuartal).stream())
                .anyMatch(leistung -> Hzv.BAYERN_AOK
                        .gnr("1790")
                        .equals(leistung.getGnr()));

        return true;
    }

    @RulePrerequisite
    public static boolean isAokHzvPatient(RuleContext context, Patient patient) {
        // All three conditions must hold. The IK test runs first and short-circuits the others.
        return patient.hasIk(aokIkNumbers) && context.isHzvPatient(patient) && patient.hasHzvVertrag(Hzv.BAYERN_AOK);
    }

    @Rule(
            name = "HzV AOK Pauschale für nicht persönlichen oder telefonischen APK (1112) nicht neben Grundpauschale (0000) abrechenbar",
            gnr = "1112",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkApkNotWithGrundpauschale(RuleContext context, Patient patient) {
        // Both GNRs have to fall in the same billing quarter, and 1112 is the one marked for
        // removal.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("1112"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal);
    }

    @Rule(
            name = "HzV AOK Chronikerpauschale (0003) ohne 2 persönliche Arzt-Patienten-Kontakte angesetzt",
            gnr = "0003",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkChronikerTwoContacts(RuleContext context, Patient patient) {
        // One 0000 contact plus a 0003 is flagged. Two or more clear it.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0003"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal) < 2;
    }

    @Rule(
            name = "HzV AOK Chronikerpauschale (0003) ansetzbar",
            gnr = "0003",
            action = ActionType.NACHTRAGEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean addChronikerPauschale(RuleContext context, Patient patient, Action action) {
        // APK (0000) muss mindestens 2 Mal angesetzt worden sein
        if (patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal) <= 1) {
            return false;
        }

        // Es muss eine Chronikerdiagnose vorhanden sein
        if (!patient.hasDiagnose(ChronicCodeSets.joinBayernAokChronicCodes(), true, context.billingQuartal)) {
            return false;
        }

        // Es darf im Quartal keine Chronikerpauschale (0003) oder Pauschalen 0002 / 0004 bereits angesetzt worden sein
        if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0003|0002|0004"), context.billingQuartal)) {
            return false;
        }

        // Es darf keine Palliativpauschale 0001* angesetzt worden sein
        if (patient.hasHzvLeistungBeginntMit("0001", Hzv.BAYERN_AOK, context.billingQuartal)) {
            return false;
        }

        // Das 2. APK-Datum suchen
        List<ScheinLeistung> apkLeistungen = patient.getLeistungen(context.billingQuartal)
                .stream()
                .filter(leistung -> leistung.getGnr().equals(Hzv.BAYERN_AOK.gnr("0000")))
                .sorted(Comparator.comparing(ScheinLeistung::getDatum))
                .collect(Collectors.toList());

        // This check repeats the count check from the top using exact GNR equality on the list
        // itself. It guards get(1) whenever fewer than two matching entries come back.
        if (apkLeistungen.size() < 2) {
            return false;
        }

        // The list is sorted by date in ascending order, so index 1 is the second contact by date.
        // For example, contacts on the 3rd, 10th and 24th give the 10th. That date goes into the
        // APK on the action.
        action.setAPK(new APK(apkLeistungen.get(1)));

        return true;
    }

    @Rule(
            name = "HzV AOK Pauschale onkologischer Patienten (0002) ohne gesicherte onkologische Diagnose",
            gnr = "0002",
            action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkOnkologieDiagnosis(RuleContext context, Patient patient) {
        // Flags for review rather than removal, because 0002 may stand with a diagnosis that is
        // not on the oncology list.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), context.billingQuartal)
                && !patient.hasDiagnose(ChronicCodeSets.joinBayernAokOncologyCodes(), true, context.billingQuartal);
    }

    @Rule(
            name = "HzV AOK onkologische Leitdiagnose ({dia}) bei einem hausärztlich betreuten Patienten vorhanden, ohne Pauschale onkologische Patienten (0002)",
            gnr = "0002",
            action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean onkologischeLeitdiagnoseWithoutPauschale(RuleContext context, Patient patient, Action action) {
        // es muss mindestens eine gesicherte onkologische Diagnose vorliegen
        if (!patient.hasDiagnose(ChronicCodeSets.joinBayernAokOncologyCodes(), true, context.billingQuartal)) {
            return false;
        }
        // Parameterisierung der Meldung
        action.setParameter(
                "dia", patient.getFirstDiagnose(ChronicCodeSets.joinBayernAokOncologyCodes(), context.billingQuartal));

        // The oncology diagnosis has already been confirmed above, so the result hinges on 0002
        // being absent and 0000 being present in the billing quarter.
        return !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), context.billingQuartal)
                && patient.hasDiagnose(ChronicCodeSets.joinBayernAokOncologyCodes(), true, context.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal);
    }

    @Rule(
            name = "HzV AOK onkologisches Konsil (2009) ohne onkologische Diagnose",
            gnr = "2009",
            action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkOnkologischesKonsil(RuleContext context, Patient patient) {
        // Like the 0002 check, this is a review, and it uses the same oncology code set.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("2009"), context.billingQuartal)
                && !patient.hasDiagnose(ChronicCodeSets.joinBayernAokOncologyCodes(), true, context.billingQuartal);
    }

    @Rule(
            name = "HzV AOK kontaktabhängige Vertreterpauschale (0004) in BAG oder MVZ nicht abrechenbar, nur bei Einrichtungswechsel des Patienten",
            gnr = "0004",
            action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement({
        // Needs the billing quarter and both previous quarters. A 0000 in either previous quarter
        // flags a 0004 in the current one.
        Quartale.AQ,
        Quartale.VQ, Quartale.VVQ
    })
    public static boolean checkVertreterInBagOrMvz(RuleContext context, Patient patient) {
        // Grundpauschale (0000) in einem der beiden Vorquartale abgerechnet
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), context.billingQuartal)
                && (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.quartalMinus2)
                        || patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.quartalMinus1));
    }

    @Rule(
            name = "HzV AOK kontaktabhängige Vertreterpauschale (0004) nicht öfter als 2 Mal im Quartal abrechenbar",
            gnr = "0004",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkVertreterMaxTwice(RuleContext context, Patient patient) {
        // Up to two 0004 entries pass. The third one triggers removal.
        return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0004"), context.billingQuartal) > 2;
    }

    @Rule(
            name = "HzV AOK Zielauftragspauschale (0005) nur ein Mal im Quartal abrechenbar",
            gnr = "0005",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkZielauftragOnce(RuleContext context, Patient patient) {
        // A single 0005 passes, and any second one triggers removal.
        return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0005"), context.billingQuartal) > 1;
    }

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

    @Rule(
            name = "HzV AOK gesicherte Leitdiagnose Palliativbehandlung Z51.5 bei einem hausärztlich betreuten Patienten vorhanden, ohne Pauschale Palliativmedizin",
            gnr = "0001",
            action = ActionType.NACHTRAGEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean addPalliativPauschale(RuleContext context, Patient patient) {
        // Excluding 0002 keeps this suggestion from clashing with checkPalliativOnkologie, which
        // removes 0002 when it appears alongside 0001*.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal)
                && patient.hasDiagnose("Z51.5", true, context.billingQuartal)
                && !patient.hasHzvLeistungBeginntMit("0001", Hzv.BAYERN_AOK, context.billingQuartal)
                && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), context.billingQuartal);
    }

    @Rule(
            name = "HzV AOK Pauschale Palliativmedizin (0001*) nicht neben Pauschale Onkologie Patienten (0002) abrechenbar",
            gnr = "0002",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPalliativOnkologie(RuleContext context, Patient patient) {
        // When 0001* and 0002 appear together, 0002 is the entry removed.
        return patient.hasHzvLeistungBeginntMit("0001", Hzv.BAYERN_AOK, context.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), context.billingQuartal);
    }

    @Rule(
            name = "HzV AOK Pauschale Palliativmedizin (0001*) nicht neben Chronikerpauschale (0003) abrechenbar",
            gnr = "0003",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPalliativChroniker(RuleContext context, Patient patient) {
        // When 0001* and 0003 appear together, 0003 is the entry removed.
        return patient.hasHzvLeistungBeginntMit("0001", Hzv.BAYERN_AOK, context.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0003"), context.billingQuartal);
    }

    @Rule(
            name = "HzV AOK kontaktabhängige Vertreterpauschale (0004) nicht neben Pauschale Palliativmedizin (0001*) abrechenbar",
            gnr = "0004",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPalliativVertreter(RuleContext context, Patient patient) {
        // When 0001* and 0004 appear together, 0004 is the entry removed.
        return patient.hasHzvLeistungBeginntMit("0001", Hzv.BAYERN_AOK, context.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), context.billingQuartal);
    }

    @Rule(
            name = "HzV AOK Zielauftragspauschale (0005) nicht neben Pauschale Palliativmedizin (0001*) abrechenbar",
            gnr = "0005",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPalliativZielauftrag(RuleContext context, Patient patient) {
        // When 0001* and 0005 appear together, 0005 is the entry removed.
        return patient.hasHzvLeistungBeginntMit("0001", Hzv.BAYERN_AOK, context.billingQuartal)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0005"), context.billingQuartal);
    }

}
