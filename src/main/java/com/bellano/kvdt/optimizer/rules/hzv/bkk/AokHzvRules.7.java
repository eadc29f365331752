package com.bellano.kvdt.optimizer.rules.hzv.bkk;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;

// AOK Bavaria HZV rule checks, covering geriatric care, chronic wounds,
// psychosomatic diagnoses, home visit surcharges and palliative care packages.
@Rules(RuleCategory.HZV)
public class AokHzvRules {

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
        // Flags in two cases. Under 70 on the service date, it flags when none of the first
        // diagnosis list is present. At 70 or older, it flags only when neither list is present.
        // For example, a 68-year-old with G30.0 is not flagged, and a 75-year-old with none of the
        // listed codes is flagged. Age is taken on the date of the 03362 service returned by
        // getLeistung. The first list appears twice, so any change must be made in both places.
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
     * Marked ENTFERNEN, so the rule targets entries beyond the quarterly limit rather than asking
     * for review.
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
        // Strictly greater than 6, so six entries pass and the seventh triggers removal.
        return patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("2310"), context.billingQuartal) > 6;
    }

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

        // Both lookups use the same date, so the rule fires only when 2310 and one of 2301 or
        // 02311 fall on the same day. Different days in the same quarter are not flagged.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("2310"), context.billingQuartal, date)
                && patient.hasLeistung(Hzv.BAYERN_AOK.gnr("2301|02311"), context.billingQuartal, date);

    }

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
        // gnr is one of the codes listed in the annotation. It is flagged when billed this quarter
        // without any diagnosis starting with a listed prefix; F6 covers every code beginning with
        // F6.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr(gnr), context.billingQuartal)
                && (!patient.hasDiagnoseBeginntMit(
                "F32|F33|F34.1|F40|F41|F42|F45|F44|F43|F50|F51|F52|F6|F90|F91|F92|F93|F94|F95|F96|F97|F98",
                "G",
                context.billingQuartal
        ));

    }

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
        // Inverse of the check above: it flags a listed diagnosis with no psychosomatic code
        // billed. This annotation lists only 35100 and 35110, without the B and C variants.
        return !patient.hasLeistung(Hzv.BAYERN_AOK.gnr(gnr), context.billingQuartal)
                && (patient.hasDiagnoseBeginntMit(
                "F32|F33|F34.1|F40|F41|F42|F45|F44|F43|F50|F51|F52|F6|F90|F91|F92|F93|F94|F95|F96|F97|F98",
                "G",
                context.billingQuartal
        ));
    }

    /**
     * The rule names the surcharges as not billable to the KVB when the patient has AOK HZV
     * flat-rate entries.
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
        // The gnr is looked up as given, not through Hzv.BAYERN_AOK.gnr, and the rule carries no
        // hzv attribute. Matching depends on the plain code plus an AOK HZV entry starting with
        // 0000 or 0001 this quarter.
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
        // Uses hasDiagnose with true instead of the prefix lookup used by the other rules, so only
        // these exact codes count.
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
        // Fires only when 0001 is billed this quarter and more than five 0001 entries fall in the
        // six quarters listed. The six quarters in the list match the six quarters declared in
        // RuleRequirement.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001"), context.billingQuartal) && patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0001"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4, context.quartalMinus5)) > 5;
    }

    /**
     * NACHTRAGEN rules suggest a code to add. Each letter variant has its own diagnosis list, and
     * all variants share the same 0004 early exit.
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

        // Suggests 0001A only when all of these hold. 0000 is billed this quarter and 0001A is
        // not. Either there are exactly five 0001 entries across this and the four previous
        // quarters, or 0001A was billed last quarter. Z51.5 and a juvenile diagnosis are present,
        // and 0002 is absent. The diagnosis list must stay identical to the one checked at the
        // matching 0001A validation rule.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001A"), context.billingQuartal) && (patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0001"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4)) == 5 || patient.hasLeistung("0001A", context.quartalMinus1))
                && patient.hasDiagnoseBeginntMit("Z51.5", "G", context.billingQuartal) && patient.hasDiagnoseBeginntMit("G71.0|G71.2|G11.0|G11.1|G11.3|G11.4|G11.8|G11.9|G12.0|G12.1|G80.0|G80.1|G80.2|G80.3|G80.4|G80.8|G80.9|G93.1", "G", context.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), context.billingQuartal);
    }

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

        // Same gate as the 0001A suggestion, with the adult diagnosis list. That list must stay
        // identical to the one in the 0001B validation rule.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001B"), context.billingQuartal) && (patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0001"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4)) == 5 || patient.hasLeistung("0001B", context.quartalMinus1))
                && patient.hasDiagnoseBeginntMit("Z51.5", "G", context.billingQuartal) && patient.hasDiagnoseBeginntMit("G35.10|G35.11|G35.20|G35.21|G35.30|G35.31|G37.0|G37.1|G37.2|G37.3|G37.4|G37.5|G37.8|G37.9|G10|G11.2|G12.1|G12.2|G12.8|G13.0|G13.1|G13.2|G20.10|G20.11|G20.20|G20.21|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F03|J43.0|J43.1|J43.2|J43.8|J43.9|J44.80", "G", context.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), context.billingQuartal);
    }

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

        // Same gate as the 0001A suggestion. The oncology list covers C78 and C79 codes only, so
        // any other diagnosis does not qualify.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001C"), context.billingQuartal) && (patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0001"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4)) == 5 || patient.hasLeistung("0001C", context.quartalMinus1))
                && patient.hasDiagnoseBeginntMit("Z51.5", "G", context.billingQuartal) && patient.hasDiagnoseBeginntMit("C78.0|C78.1|C78.2|C78.3|C78.4|C78.5|C78.6|C78.7|C78.8|C79.0|C79.1|C79.2|C79.3|C79.4|C79.5|C79.6|C79.7|C79.81|C79.82|C79.83|C79.84|C79.85|C79.86|C79.88", "G", context.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), context.billingQuartal);
    }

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

        // Same gate as the 0001A suggestion, with the paralysis diagnosis list.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001D"), context.billingQuartal) && (patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0001"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4)) == 5 || patient.hasLeistung("0001D", context.quartalMinus1))
                && patient.hasDiagnoseBeginntMit("Z51.5", "G", context.billingQuartal) && patient.hasDiagnoseBeginntMit("G82.02|G82.03|G82.12|G82.13|G82.22|G82.23|G82.32|G82.33|G82.42|G82.43|G82.52|G82.53|G81.0|G81.1|G83.5", "G", context.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), context.billingQuartal);
    }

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

        // Unlike the sibling rules, this one needs both an F00 code and a G30 code, so one list
        // alone is not enough.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001E"), context.billingQuartal) && (patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0001"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4)) == 5 || patient.hasLeistung("0001E", context.quartalMinus1))
                && patient.hasDiagnoseBeginntMit("Z51.5", "G", context.billingQuartal) && patient.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9", "G", context.billingQuartal) && patient.hasDiagnoseBeginntMit("G30.0|G30.1|G30.8|G30.9", "G", context.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), context.billingQuartal);
    }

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

        // Same gate as the 0001A suggestion, with the malnutrition diagnosis list.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001F"), context.billingQuartal) && (patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("0001"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4)) == 5 || patient.hasLeistung("0001F", context.quartalMinus1))
                && patient.hasDiagnoseBeginntMit("Z51.5", "G", context.billingQuartal) && patient.hasDiagnoseBeginntMit("F50.00|F50.01|F50.2|F50.3|R54|R63.0|R63.3|R63.4|R63.6|R63.8|R64", "G", context.billingQuartal) && !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0002"), context.billingQuartal);
    }

    @Rule(
            gnr = "0001A",
            hzv = Hzv.BAYERN_AOK,
            name = "HzV AOK Pauschale längere Palliativbehandlung durch juvenile Grunderkrankung begründet (0001A) ohne entsprechend gesichertes Krankheitsbild",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean checkAOKUnberechtigtGrunderkrankungJuvenil(RuleContext context, Patient patient) {
        // Counterpart to the 0001A suggestion, checked for the current quarter only. The diagnosis
        // list must match the one used there.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001A"), context.billingQuartal) && !patient.hasDiagnoseBeginntMit("G71.0|G71.2|G11.0|G11.1|G11.3|G11.4|G11.8|G11.9|G12.0|G12.1|G80.0|G80.1|G80.2|G80.3|G80.4|G80.8|G80.9|G93.1", "G", context.billingQuartal);
    }

    @Rule(
            gnr = "0001B",
            hzv = Hzv.BAYERN_AOK,
            name = "HzV AOK Pauschale längere Palliativbehandlung durch adulte Grunderkrankung begründet (0001B) ohne entsprechend gesichertes Krankheitsbild",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean checkAOKUnberechtigtGrunderkrankungAdult(RuleContext context, Patient patient) {
        // Counterpart to the 0001B suggestion, checked for the current quarter only. The diagnosis
        // list must match the one used there.
        return patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0001B"), context.billingQuartal) && !patient.hasDiagnoseBeginntMit("G35.10|G35.11|G35.20|G35.21|G35.30|G35.31|G37.0|G37.1|G37.2|G37.3|G37.4|G37.5|G37.8|G37.9|G10|G11.2|G12.1|G12.2|G12.8|G13.0|G13.1|G13.2|G20.10|G20.11|G20.20|G20.21|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F03|J43.0|J43.1|J43.2|J43.8|J43.9|J44.80", "G", context.billingQuartal);
    }


}
