/*
 * Checks a patient's billing quartal against radiotherapy billing limits and returns findings that
 * lead to removal, review or addition of a code. Two prerequisites gate the rules: the practice's
 * Fachgruppe must match the LANR suffix "65", and the patient must pass the HZV and chapter-25
 * checks. Each rule method returns true when its finding applies, and its annotation supplies the
 * action and the code concerned. Rules without a Date argument look at the whole quartal. Rules
 * marked daily take a date that narrows the service lookups and the age check.
 */
package com.bellano.kvdt.optimizer.rules.radiotherapy;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Date;

/**
 * Optimization rules for radiotherapy codes (Kapitel 25).
 */
@Rules(RuleCategory.PAUSCHALEN)
public class RadiotherapyFeeRules {

    /*
      Prerequisite Fachgruppe
     */
    private static final LanrSuffixPredicate prerequisiteCode =
            new LanrSuffixPredicate("65");

    /**
     * Prerequisite that the context matches the prerequisite Fachgruppe code.
     */
    @RulePrerequisite
    public static boolean hasPrerequisite(RuleContext context) {
        // This practice-level gate depends only on the context, not on a patient, so it gives the
        // same answer for every patient of the practice.
        return context.hasMatchingFachgruppe(prerequisiteCode);
    }

    /**
     * Patient prerequisite: the patient has at least one service starting with 25 in the quartal.
     */
    @RulePrerequisite
    public static boolean isConsultationApplicable(RuleContext context, Patient patient) {
        // All three conditions must hold. Because of short-circuiting, the chapter-25 lookup runs
        // only after both HZV checks on the context have passed. The first check concerns the
        // billing quartal specifically; the second concerns the patient in general.
        return context.isHzvPatientInBillingQuartal(patient) &&
                !context.isHzvPatient(patient) &&
                patient.hasLeistungBeginntMit("25", context.billingQuartal);
    }

    /*
      Konsiliarpauschale bei gutartiger Erkrankung 25210
     */
    @Rule(name = "Konsiliarpauschale bei gutartiger Erkrankung (25210) ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN, gnr = "25210")
    @RuleRequirement(Quartale.AQ)
    public static boolean isBenignConsultationRepeated(RuleContext context, Patient patient) {
        // The test is strictly greater than one, so a single 25210 is allowed: a count of 2 flags
        // the repeat, while 0 or 1 does not. The count spans the whole billing quartal, not one
        // day.
        return (patient.getLeistungCount("25210", context.billingQuartal) >
                1);
    }

    /**
     * This rule removes 25210 itself, not the conflicting code, when 25210 appears in the same
     * quartal as any of the listed codes.
     */
    @Rule(name = "Konsiliarpauschale bei gutartiger Erkrankung (25210) ist im Behandlungsfall nicht neben der 01600, 01601, 01602, 25211, 25214 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "25210")
    @RuleRequirement(Quartale.AQ)
    public static boolean isBenignConsultationConflict(RuleContext context, Patient patient) {
        // The second lookup passes the five codes as pipe-separated alternatives, so any one of
        // them together with 25210 triggers the removal. For example, 25210 plus 01601 fires,
        // while 25210 alone does not.
        return (patient.hasLeistung("25210", context.billingQuartal) &&
                patient.hasLeistung(
                        "01600|01601|01602|25211|25214",
                        context.billingQuartal));
    }

    /*
      Konsiliarpauschale bei bösartiger Erkrankung 25211
     */
    @Rule(name = "Konsiliarpauschale bei b\u00f6sartiger Erkrankung (25211) ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN, gnr = "25211")
    @RuleRequirement(Quartale.AQ)
    public static boolean isMalignantConsultationRepeated(RuleContext context, Patient patient) {
        // This is the same once-per-case test as for 25210: a quartal count of 2 or more for 25211
        // fires.
        return (patient.getLeistungCount("25211", context.billingQuartal) >
                1);
    }

    /**
     * Here the annotation names the conflicting codes, not 25211, as the ones to remove, so 25211
     * is kept and the other codes are targeted.
     */
    @Rule(name = "Konsiliarpauschale bei b\u00f6sartiger Erkrankung (25211), ist im Behandlungsfall nicht neben den Ziffern 01600, 01601, 01602, 25210 oder 25214 abrechenbar.",
            action = ActionType.ENTFERNEN, gnr = "01600|01601|01602|25210|25214")
    @RuleRequirement(Quartale.AQ)
    public static boolean isMalignantConsultationConflict(RuleContext context, Patient patient, String gnr) {
        // The codes to test arrive through the gnr parameter instead of a literal, so the conflict
        // list is kept only in the annotation above. 25211 must also be present in the quartal.
        return (patient.hasLeistung("25211", context.billingQuartal) &&
                patient.hasLeistung(gnr, context.billingQuartal));
    }

    /*
      Zuschlag zur Gebührenordnungsposition 25211 bei Neugeborenen, Säuglingen,
      Kleinkindern und Kindern 25213
     */
    @Rule(name = "Zuschlag zur GOP 25211 bei Neugeborenen, S\u00e4uglingen, Kleinkindern und Kindern (25213) ist nur ein Mal im Behandlungsfall abrechenbar.",
            action = ActionType.ENTFERNEN, gnr = "25213")
    @RuleRequirement(Quartale.AQ)
    public static boolean isInfantSurchargeRepeated(RuleContext context, Patient patient) {
        // Counts 25213 across the quartal: two entries fire, one does not.
        return (patient.getLeistungCount("25213", context.billingQuartal) >
                1);
    }

    /**
     * This daily rule is evaluated against a given date, so the age limit is checked on the day
     * the 25213 was billed.
     */
    @Rule(name = "Zuschlag zur GOP 25211 bei Neugeborenen, S\u00e4uglingen, Kleinkindern und Kindern (25213) ist nur bis zum vollendeten 12 Lebensjahr abrechenbar.",
            action = ActionType.ENTFERNEN, gnr = "25213", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isInfantSurchargeAgeExceeded(RuleContext context, Patient patient, Date date) {
        // An age above 11 on that day fires. With whole-year ages, a 12-year-old billed 25213
        // triggers removal while an 11-year-old does not. The 25213 lookup is narrowed to the same
        // date.
        return (patient.hasLeistung("25213", context.billingQuartal, date) &&
                patient.getAlterAnTag(date) > 11);
    }

    /**
     * Unlike the removal rules, this rule proposes adding 25213 and carries the radiotherapy APK
     * mode.
     */
    @Rule(name = "Zuschlag zur GOP 25211 bei Neugeborenen, S\u00e4uglingen, Kleinkindern und Kindern (25213) ist eventuell abrechenbar.",
            action = ActionType.NACHTRAGEN,
            gnr = "25213", daily = true, apk = ApkModus.STRAHLENTHERAPIE)
    @RuleRequirement(Quartale.AQ)
    public static boolean isInfantSurchargePossible(RuleContext context, Patient patient, Date date) {
        // This mirrors the age-exceeded rule: it fires for a patient under 12 on a day with 25211
        // but no 25213. For whole-year ages, the thresholds "above 11" and "below 12" place each
        // age in only one of the two rules. A child of 11 therefore gets the suggestion, and a
        // 12-year-old gets the removal.
        return (patient.hasLeistung("25211", context.billingQuartal, date)
                && !patient.hasLeistung("25213", context.billingQuartal, date) &&
                patient.getAlterAnTag(date) < 12);
    }

    /**
     * Targets the listed 0160x codes for removal rather than the surcharge itself.
     */
    @Rule(name = "Zuschlag zur GOP 25211 bei Neugeborenen, S\u00e4uglingen, Kleinkindern und Kindern (25213), ist im Behandlungsfall nicht zusammen mit der Ziffer 01600, 01601 und 01602 abrechenbar.",
            action = ActionType.ENTFERNEN, gnr = "01600|01601|01602")
    @RuleRequirement(Quartale.AQ)
    public static boolean isInfantSurchargeConflict(RuleContext context, Patient patient, String gnr) {
        // Fires when 25211 and any code passed in gnr are both present in the quartal. As in the
        // 25211 conflict rule, gnr arrives as a parameter rather than a literal.
        return (patient.hasLeistung("25211", context.billingQuartal) &&
                patient.hasLeistung(gnr, context.billingQuartal));
    }

    /*
      Konsiliarpauschale nach strahlentherapeutischer Behandlung 25214
     */
    @Rule(name = "Konsiliarpauschale nach strahlentherapeutischer Behandlung gem\u00e4\u00df Richtlinie nach der Verordnung \u00fcber den Schutz vor Sch\u00e4den durch ionisierende Strahlen (Strahlenschutzverordnung) (25214) ist nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "25214")
    @RuleRequirement(Quartale.AQ)
    public static boolean isRadiationConsultationRepeated(RuleContext context, Patient patient) {
        // A quartal count above one flags 25214 for removal.
        return (patient.getLeistungCount("25214", context.billingQuartal) >
                1);
    }

    /**
     * Removes 25214 itself when any code in the lookup below shares the quartal with it.
     */
    @Rule(name = "Konsiliarpauschale nach strahlentherapeutischer Behandlung gem\u00e4\u00df Richtlinie nach der Verordnung \u00fcber den Schutz vor Sch\u00e4den durch ionisierende Strahlen (Strahlenschutzverordnung) (25214), ist im Behandlungsfall nicht neben den Ziffern 01600, 01601, 01602, 25210 oder 25214 abrechenbar.",
            action = ActionType.ENTFERNEN, gnr = "25214")
    @RuleRequirement(Quartale.AQ)
    public static boolean isRadiationConsultationConflict(RuleContext context, Patient patient) {
        // The second argument is the pipe-separated list of conflicting codes; any one of them
        // alongside 25214 fires.
        return (patient.hasLeistung("25214", context.billingQuartal) &&
                patient.hasLeistung("01600|01601|01602|25210|25211",
                        context.billingQuartal));
    }

    /*
      Weichstrahl- oder Orthovolttherapie 25310
     */
    @Rule(name = "Weichstrahl- oder Orthovolttherapie (25310) ist nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "25310")
    @RuleRequirement(Quartale.AQ)
    public static boolean isSuperficialRadiationRepeated(RuleContext context, Patient patient) {
        // This once-per-case check for 25310 counts over the whole quartal, so two sessions on
        // different days still fire.
        return (patient.getLeistungCount("25310", context.billingQuartal) >
                1);
    }

    /*
      Bestrahlung mit einem Linearbeschleuniger bei bösartigen
      Erkrankungen oder raumfordernden Prozessen des zentralen Nervensystems 25321
     */
    @Rule(name = "Bestrahlung mit einem Linearbeschleuniger bei b\u00f6sartigen Erkrankungen oder raumfordernden Prozessen des zentralen Nervensystems (25321) erfordert die Ansetzung einer entsprechenden gesicherten Diagnose.",
            action = ActionType.UEBERPRUEFEN, gnr = "25321")
    @RuleRequirement(Quartale.AQ)
    public static boolean isLinacDiagnosisMissing(RuleContext context, Patient patient) {
        // Flags 25321 for review when no diagnosis in the quartal starts with any listed prefix;
        // the "G" argument is passed to the lookup along with the prefixes. Matching is by prefix:
        // "C0" covers every code beginning with C0. The C9 range is listed only up to C97, so a
        // C98 or C99 diagnosis alone leaves the rule firing.
        return (patient.hasLeistung("25321", context.billingQuartal) &&
                !patient.hasDiagnoseBeginntMit(
                        "C0|C1|C2|C3|C4|C5|C6|C7|C8|C90|C91|C92|C93|C94|C95|C96|C97|D0|D18.02|D32|D33|D35.2|D35.3|D35.4|D42|D43|D44.3|D44.4|D44.5",
                        "G", context.billingQuartal));
    }

    /*
      Moulagen- oder Flabtherapie 25330
     */
    @Rule(name = "Moulagen- oder Flabtherapie (25330) ist nur ein Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "25330", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isMoulageRepeatedDaily(RuleContext context, Patient patient, Date date) {
        // Counts 25330 for the given date: a count of 2 fires, a single entry passes.
        return (patient.getLeistungCountFromDate("25330",
                context.billingQuartal, date) > 1);
    }

    /*
      Intrakavitäre/Intraluminale Brachytherapie 25331
     */
    @Rule(name = "Intrakavit\u00e4re/Intraluminale Brachytherapie (25331) ist nur ein Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "25331", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isBrachytherapyRepeatedDaily(RuleContext context, Patient patient, Date date) {
        // Applies the same per-date count to 25331: two entries for the date fire.
        return (patient.getLeistungCountFromDate("25331",
                context.billingQuartal, date) > 1);
    }

    /**
     * This daily conflict rule removes 25331 when 25332 or 25333 falls on the same date.
     */
    @Rule(name = "Intrakavit\u00e4re/Intraluminale Brachytherapie (25331) ist am Behandlungstag nicht neben den Ziffern 25332 oder 25333 abrechenbar.",
            action = ActionType.ENTFERNEN, gnr = "25331", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isBrachytherapyConflict(RuleContext context, Patient patient, Date date) {
        // Both lookups are narrowed to the same date, so 25331 and 25332 on different days of the
        // quartal do not fire.
        return (patient.hasLeistung("25331", context.billingQuartal,
                date) &&
                patient.hasLeistung("25332|25333",
                        context.billingQuartal, date));
    }

    /*
      Intravaginale Brachytherapie 25332
     */
    @Rule(name = "Intrakavit\u00e4re vaginale Brachytherapie (25332) ist nur ein Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "25332", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isVaginalBrachytherapyRepeated(RuleContext context, Patient patient, Date date) {
        // A per-date count above one flags 25332.
        return (patient.getLeistungCountFromDate("25332",
                context.billingQuartal, date) > 1);
    }

    /**
     * This is the counterpart of the 25331 conflict, but here 25332 is the code removed. With both
     * codes on one date, this rule and the 25331 conflict rule both fire, each naming its own
     * code.
     */
    @Rule(name = "Intrakavit\u00e4re vaginale Brachytherapie (25332) ist am Behandlungstag nicht neben den Ziffern 25331 abrechenbar.",
            action = ActionType.ENTFERNEN, gnr = "25332", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isVaginalBrachytherapyConflict(RuleContext context, Patient patient, Date date) {
        // Only 25331 is checked as the partner code, on the same date.
        return (patient.hasLeistung("25332", context.billingQuartal,
                date) &&
                patient.hasLeistung("25331",
                        context.billingQuartal, date));
    }

    /*
      Afterloadingverfahren 25333
     */
    @Rule(name = "Interstitielle Brachytherapie im Afterloading-Verfahren (25333) ist nur ein Mal je Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "25333", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isAfterloadingRepeated(RuleContext context, Patient patient, Date date) {
        // A per-date count above one flags 25333.
        return (patient.getLeistungCountFromDate("25333",
                context.billingQuartal, date) > 1);
    }

    /**
     * As with the 25332 rule, 25333 is removed when 25331 is billed on the same day.
     */
    @Rule(name = "Interstitielle Brachytherapie im Afterloading-Verfahren (25333) ist am Behandlungstag nicht neben den Ziffern 25331 abrechenbar.",
            action = ActionType.ENTFERNEN, gnr = "25333", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isAfterloadingConflict(RuleContext context, Patient patient, Date date) {
        // Both presence checks use the same date.
        return (patient.hasLeistung("25333", context.billingQuartal,
                date) &&
                patient.hasLeistung("25331",
                        context.billingQuartal, date));
    }

    /*
      Bestrahlungsplanung für die perkutane Bestrahlung 25340
     */
    @Rule(name = "Bestrahlungsplanung f\u00fcr die perkutane Bestrahlung (25340) ist bei gleichem Zielvolumen im Behandlungsfall nicht neben den Ziffern 25341 oder 25342 abrechenbar.",
            action = ActionType.ENTFERNEN, gnr = "25340")
    @RuleRequirement(Quartale.AQ)
    public static boolean isPlanningConflict(RuleContext context, Patient patient) {
        // This check is quartal-wide: 25340 with either 25341 or 25342 anywhere in the quartal
        // fires, and the lookups take no target-volume argument.
        return (patient.hasLeistung("25340", context.billingQuartal) &&
                patient.hasLeistung("25341|25342", context.billingQuartal));
    }

    /*
      Rechnerunterstützte Bestrahlungsplanung 25341
     */
    @Rule(name = "Rechnerunterst\u00fctzte Bestrahlungsplanung (25341) ist bei gleichem Zielvolumen im Behandlungsfall nicht neben den Ziffern 25340 oder 25342 abrechenbar.",
            action = ActionType.ENTFERNEN, gnr = "25341")
    @RuleRequirement(Quartale.AQ)
    public static boolean isComputerPlanningConflict(RuleContext context, Patient patient) {
        // Only 25342 counts as the conflicting partner here. The combination of 25340 and 25341 is
        // caught by the 25340 rule, which removes 25340.
        return (patient.hasLeistung("25341", context.billingQuartal) &&
                patient.hasLeistung("25342", context.billingQuartal));
    }

    /*
      Zuschlag zur GOP 25316 für die Bestrahlung von mehr als einem Zielvolumen
      25317 is only billable together with 25316 on the same day
     */
    @Rule(name = "Zuschlag zur Geb\u00fchrenordnungsposition 25316 f\u00fcr die Bestrahlung von mehr als einem Zielvolumen (25317) nur neben der 25316 abrechenbar",
            action = ActionType.NACHTRAGEN, gnr = "25316", daily = true, apk =
            ApkModus.STRAHLENTHERAPIE)
    @RuleRequirement(Quartale.AQ)
    public static boolean isMultiTargetSurchargeUnpaired(RuleContext context, Patient patient, Date date) {
        // Fires on a day with 25317 but without 25316. The action adds 25316, the base code named
        // in the annotation, rather than removing the surcharge.
        return (patient.hasLeistung("25317", context.billingQuartal,
                date) &&
                !patient.hasLeistung("25316",
                        context.billingQuartal, date));
    }

    /*
      Zuschlag zur GOP 25321 für die Bestrahlung von mehr als einem Zielvolumen
      25324 is only billable together with 25321 on the same day
     */
    @Rule(name = "Zuschlag zur Geb\u00fchrenordnungsposition 25321 f\u00fcr die Bestrahlung von mehr als einem Zielvolumen (25324) nur neben der 25321 abrechenbar",
            action = ActionType.NACHTRAGEN, gnr = "25321", daily = true,apk = ApkModus.STRAHLENTHERAPIE)
    @RuleRequirement(Quartale.AQ)
    public static boolean isMultiTargetSurchargeWithout25321(RuleContext context, Patient patient, Date date) {
        // Applies the same pairing check to 25324, proposing to add 25321 on that date.
        return (patient.hasLeistung("25324", context.billingQuartal,
                date) &&
                !patient.hasLeistung("25321",
                        context.billingQuartal, date));
    }

    /*
      Zuschlag zur GOP 25321 bei Überschreitung der Einzeldosis ≥ 2,5 Gy
      25328 is only billable together with 25321 on the same day
     */
    @Rule(name = "Zuschlag zur Geb\u00fchrenordnungsposition 25321 bei \u00dcberschreitung der Einzeldosis \u2265 2,5 Gy (25328) nur neben der 25321 abrechenbar",
            action = ActionType.NACHTRAGEN, gnr = "25321", daily = true, apk =
            ApkModus.STRAHLENTHERAPIE)
    @RuleRequirement(Quartale.AQ)
    public static boolean isDoseSurchargeUnpaired(RuleContext context, Patient patient, Date date) {
        // 25328 without 25321 on the date fires, proposing 25321.
        return (patient.hasLeistung("25328", context.billingQuartal,
                date) &&
                !patient.hasLeistung("25321",
                        context.billingQuartal, date));
    }

    /*
      Zuschlag zur GOP 25321 für die Bestrahlung von Neugeborenen, Säuglingen,
      Kleinkindern und Kindern
      25329 is only billable together with 25321 on the same day
     */
    @Rule(name = "Zuschlag zur Geb\u00fchrenordnungsposition 25321 f\u00fcr die Bestrahlung von Neugeborenen, S\u00e4uglingen, Kleinkindern und Kindern (25329) nur neben der 25321 abrechenbar",
            action = ActionType.NACHTRAGEN, gnr = "25321", daily = true, apk =
            ApkModus.STRAHLENTHERAPIE)
    @RuleRequirement(Quartale.AQ)
    public static boolean isChildSurchargeUnpaired(RuleContext context, Patient patient, Date date) {
        // 25329 without 25321 on the date fires, proposing 25321. Three surcharge rules share
        // 25321 as the code to add and can fire together on one day.
        return (patient.hasLeistung("25329", context.billingQuartal,
                date) &&
                !patient.hasLeistung("25321",
                        context.billingQuartal, date));
    }

    /*
      Zuschlag zur GOP 25342 für die rechnerunterstützte Hochpräzisionsbestrahlungsplanung
      (IMRT und/oder fraktionierte Stereotaxie) 25343 is only billable together
      with 25342 on the same day
     */
    @Rule(name = "Zuschlag zur Geb\u00fchrenordnungsposition 25342 f\u00fcr die rechnerunterst\u00fctzte Hochpr\u00e4zisionsbestrahlungsplanung (IMRT und/oder fraktionierte Stereotaxie) (25343) nur neben der 25342 abrechenbar",
            action = ActionType.NACHTRAGEN, gnr = "25342", daily = true, apk =
            ApkModus.STRAHLENTHERAPIE)
    @RuleRequirement(Quartale.AQ)
    public static boolean isImrtSurchargeUnpaired(RuleContext context, Patient patient, Date date) {
        // 25343 without 25342 on the date fires, proposing 25342.
        return (patient.hasLeistung("25343", context.billingQuartal,
                date) &&
                !patient.hasLeistung("25342",
                        context.billingQuartal, date));
    }

    /*
      Konsiliarpauschalen that may be missing for a matching diagnosis
     */
    @Rule(name = "Konsiliarpauschale bei gutartiger Erkrankung (25210) eventuell m\u00f6glich",
            action = ActionType.UEBERPRUEFEN,
            gnr = "25210")
    @RuleRequirement(Quartale.AQ)
    public static boolean isBenignConsultationPossible(RuleContext context, Patient patient) {
        // Three conditions must hold: no 25210 yet, a diagnosis starting with D10 through D36
        // together with "G", and none of the codes that conflict with 25210. The last test uses
        // the same list as the 25210 conflict rule, so a suggested 25210 would not be flagged for
        // removal again.
        return (!patient.hasLeistung("25210", context.billingQuartal) &&
                patient.hasDiagnoseBeginntMit(
                        "D10|D11|D12|D13|D14|D15|D16|D17|D18|D19|" +
                                "D20|D21|D22|D23|D24|D25|D26|D27|D28|D29|" +
                                "D30|D31|D32|D33|D34|D35|D36",
                        "G", context.billingQuartal) &&
                !patient.hasLeistung("01600|01601|01602|25211|25214",
                        context.billingQuartal));
    }

    /**
     * This review suggestion for 25211 is built like the 25210 one, but uses the malignant prefix
     * list.
     */
    @Rule(name = "Konsiliarpauschale bei b\u00f6sartiger Erkrankung oder bei raumfordernden Prozessen des zentralen Nervensystems (25211) eventuell m\u00f6glich",
            action = ActionType.UEBERPRUEFEN,
            gnr = "25211")
    @RuleRequirement(Quartale.AQ)
    public static boolean isMalignantConsultationPossible(RuleContext context, Patient patient) {
        // The prefix list matches the first part of the 25321 diagnosis check, ending at D0. The
        // excluded codes match the 25211 conflict list, so a suggested 25211 would not immediately
        // be flagged for removal.
        return (!patient.hasLeistung("25211", context.billingQuartal) &&
                patient.hasDiagnoseBeginntMit(
                        "C0|C1|C2|C3|C4|C5|C6|C7|C8|C90|C91|C92|C93|" +
                                "C94|C95|C96|C97|D0",
                        "G", context.billingQuartal) &&
                !patient.hasLeistung("01600|01601|01602|25210|25214",
                        context.billingQuartal));
    }
}
