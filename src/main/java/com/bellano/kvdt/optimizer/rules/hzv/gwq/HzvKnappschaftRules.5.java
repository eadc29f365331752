package com.bellano.kvdt.optimizer.rules.hzv.gwq;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

// Knappschaft HZV rules for skin screening, long consultations, transition calls, geriatric assessments,
// urgent and accompanying visits, and the flat-rate travel allowances.
@Rules(RuleCategory.HZV)
public class HzvKnappschaftRules {
    private static final Map<String, String> firstLookup = new HashMap<>();

    @Rule(name = "HzV Knappschaft Krebsfrüherkennung Haut (01745) alle 2 Kalenderjahren möglich",
            action = ActionType.POTENTIAL,
            gnr = "01745",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean skinScreeningPotential(RuleContext ruleContext, Patient patient, Date date) {
        // nicht als HzV-Ziffer abgerechnet bis zum Vorjahr
        if (patient.hasLeistung(Hzv.WL_KBS.gnr("01745"), Quartal.getBisVorjahr(ruleContext.billingQuartal))) {
            // One HZV billing of 01745 in any quarter up to the previous year is enough to
            // suppress the potential.
            return false;
        }
        // nicht als EBM-Ziffer abgerechnet bis zum Vorjahr
        if (patient.hasLeistung("01745", Quartal.getBisVorjahr(ruleContext.billingQuartal))) {
            // The plain EBM code counts as well, so a screening billed outside the contract also
            // blocks the suggestion.
            return false;
        }
        // Potential is reported only on a day that has 0000 and neither 0004 nor 0005. Ages are
        // whole years, so "> 34" means 35 or older: a patient aged 34 on the date is skipped, and
        // one aged 35 qualifies. This mirrors the "< 35" removal in skinScreeningMinAge35.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("0000"), ruleContext.billingQuartal, date)
                && !patient.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), ruleContext.billingQuartal, date)
                && patient.getAlterAnTag(date) > 34;
    }

    @Rule(name = "HzV Knappschaft Krebsfrüherkennung Haut (01745) für die Versicherten ab 35 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01745",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean skinScreeningMinAge35(RuleContext ruleContext, Patient patient, Date date) {
        // The age is taken on the day of the entry, so a patient who turns 35 mid-quarter is
        // judged per date.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01745"), ruleContext.billingQuartal, date)
                && patient.getAlterAnTag(date) < 35;
    }

    @Rule(name = "HzV Knappschaft Krebsfrüherkennung Haut (01745) nicht neben 0005 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0005",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean skinScreeningNotWith0005(RuleContext ruleContext, Patient patient, Date date) {
        // Both codes must fall on the same date, and the rule targets 0005, not 01745.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01745"), ruleContext.billingQuartal, date)
                && patient.hasLeistung(Hzv.WL_KBS.gnr("0005"), ruleContext.billingQuartal, date);
    }

    @Rule(name = "HzV Knappschaft Krebsfrüherkennung Haut (01745) nicht neben 0004 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0004",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean skinScreeningNotWith0004(RuleContext ruleContext, Patient patient, Date date) {
        // Both codes must fall on the same date, and the rule targets 0004, not 01745.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("01745"), ruleContext.billingQuartal, date)
                && patient.hasLeistung(Hzv.WL_KBS.gnr("0004"), ruleContext.billingQuartal, date);
    }

    @Rule(name = "HzV Knappschaft Verlängerte Sprechzeit (0010) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0010",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean longConsultationMaxOnce(RuleContext ruleContext, Patient patient) {
        // A single entry per quarter passes, and a second entry makes the rule fire.
        return patient.getLeistungCount(Hzv.WL_KBS.gnr("0010"), ruleContext.billingQuartal) > 1;
    }

    @Rule(name = "HzV Knappschaft Verlängerte Sprechzeit (0010) im Behandlungsfall nicht neben P3 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0010",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean longConsultationNotWith0003(RuleContext ruleContext, Patient patient) {
        // Both codes only need to occur somewhere in the quarter, not on the same day.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("0010"), ruleContext.billingQuartal)
                && patient.hasLeistung(Hzv.WL_KBS.gnr("0003"), ruleContext.billingQuartal);
    }

    @Rule(name = "HzV Knappschaft Verlängerte Sprechzeit (0010) nur durch Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0010",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean longConsultationOnlyByCareDoctor(RuleContext ruleContext, Patient patient) {
        if (!patient.hasLeistung(Hzv.WL_KBS.gnr("0010"), ruleContext.billingQuartal)) {
            return false;
        }
        // gibt es überhaupt einen Betreuungsarzt?
        if (!patient.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), ruleContext.billingQuartal)) {
            return false;
        }
        // This is reached only when both the checked code and a 0004/0005 entry exist in the
        // quarter. Without a care-doctor entry the rule never fires. Only the LANR of one entry of
        // each kind is compared, so further entries by other doctors are not examined.
        return patient.getLeistung(Hzv.WL_KBS.gnr("0010"), 1L, ruleContext.billingQuartal)
                .getLanr()
                .equals(patient.getLeistung(Hzv.WL_KBS.gnr("0004|0005"), 1L, ruleContext.billingQuartal)
                        .getLanr());
    }

    @Rule(name = "HzV Knappschaft Überleitungsmanagement (telefonisch) (2305) nur durch Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "2305",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean transitionCallOnlyByCareDoctor(RuleContext ruleContext, Patient patient) {
        if (!patient.hasLeistung(Hzv.WL_KBS.gnr("2305"), ruleContext.billingQuartal)) {
            return false;
        }
        // gibt es überhaupt einen Betreuungsarzt?
        if (!patient.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), ruleContext.billingQuartal)) {
            return false;
        }
        // Same pattern as the 0010 check. One 2305 entry and one 0004/0005 entry are compared by
        // LANR.
        return patient.getLeistung(Hzv.WL_KBS.gnr("2305"), 1L, ruleContext.billingQuartal)
                .getLanr()
                .equals(patient.getLeistung(Hzv.WL_KBS.gnr("0004|0005"), 1L, ruleContext.billingQuartal)
                        .getLanr());
    }

    @Rule(name = "HzV Knappschaft Überleitungsmanagement (persönlich) (2304) nur durch Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "2304",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean transitionPersonalOnlyByCareDoctor(RuleContext ruleContext, Patient patient) {
        if (!patient.hasLeistung(Hzv.WL_KBS.gnr("2304"), ruleContext.billingQuartal)) {
            return false;
        }
        // gibt es überhaupt einen Betreuungsarzt?
        if (!patient.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), ruleContext.billingQuartal)) {
            return false;
        }
        // Same pattern as the 0010 check, applied to the personal transition code 2304.
        return patient.getLeistung(Hzv.WL_KBS.gnr("2304"), 1L, ruleContext.billingQuartal)
                .getLanr()
                .equals(patient.getLeistung(Hzv.WL_KBS.gnr("0004|0005"), 1L, ruleContext.billingQuartal)
                        .getLanr());
    }

    @Rule(name = "HzV Knappschaft Postoperative hausärztliche Betreuung (2005) nur 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "2005",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean postoperativeVisitMaxOncePerDay(RuleContext ruleContext, Patient patient, Date date) {
        // The count is limited to the given date, so entries on different days in the quarter
        // never add up here.
        return patient.getLeistungCountFromDate(Hzv.WL_KBS.gnr("2005"), ruleContext.billingQuartal, date) > 1;
    }

    @Rule(name = "HzV Knappschaft Versorgung chronischer Wunden (02310) max. 5 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02310",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean chronicWoundCareMax5(RuleContext ruleContext, Patient patient) {
        // The hasLeistung guard means a quarter without 02310 never reaches the count. Up to five
        // entries pass, and the sixth makes the rule fire.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("02310"), ruleContext.billingQuartal)
                && patient.getLeistungBeginntMitCount(Hzv.WL_KBS.gnr("02310"), ruleContext.billingQuartal) > 5;
    }

    @Rule(name = "HzV Knappschaft Hausärztlichgeriatrisches Basisassessment (03240) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "03240",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricAssessmentMaxOnce(RuleContext ruleContext, Patient patient) {
        // A single entry per quarter passes, and a second entry makes the rule fire.
        return patient.getLeistungCount(Hzv.WL_KBS.gnr("03240"), ruleContext.billingQuartal) > 1;
    }

    @Rule(name = "HzV Knappschaft Hausärztlichgeriatrisches Basisassessment (03240) nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "03240",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricAssessmentOnlyByCareDoctor(RuleContext ruleContext, Patient patient) {
        if (!patient.hasLeistung(Hzv.WL_KBS.gnr("03240"), ruleContext.billingQuartal)) {
            return false;
        }
        // gibt es überhaupt einen Betreuungsarzt?
        if (!patient.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), ruleContext.billingQuartal)) {
            return false;
        }
        // Same pattern as the 0010 check, applied to 03240.
        return patient.getLeistung(Hzv.WL_KBS.gnr("03240"), 1L, ruleContext.billingQuartal)
                .getLanr()
                .equals(patient.getLeistung(Hzv.WL_KBS.gnr("0004|0005"), 1L, ruleContext.billingQuartal)
                        .getLanr());
    }

    @Rule(name = "HzV Knappschaft Hausärztlichgeriatrisches Basisassessment (03240) nur für Versicherten ab 60 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "03240",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricAssessmentMinAge60(RuleContext ruleContext, Patient patient, Date date) {
        // The age is taken on the day of the entry. A patient aged 59 on that date is flagged, and
        // one aged 60 is not.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("03240"), ruleContext.billingQuartal, date)
                && patient.getAlterAnTag(date) < 60;
    }

    @Rule(name = "HzV Knappschaft Ungeplanter eiliger Besuch (1411|1411P) am Behandlungstag nur in Ausnahmefällen neben 0005 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0005",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean urgentVisitNotWith0005Daily(RuleContext ruleContext, Patient patient, Date date) {
        // Either 1411 or 1411P on the same date as 0005 is enough, and 0005 is the code targeted.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("1411|1411P"), ruleContext.billingQuartal, date)
                && patient.hasLeistung(Hzv.WL_KBS.gnr("0005"), ruleContext.billingQuartal, date);
    }

    @Rule(name = "HzV Knappschaft Ungeplanter eiliger Besuch (1411) max. 3 Mal in Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "1411",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean urgentVisitMax3(RuleContext ruleContext, Patient patient) {
        // Patients with diagnosis Z51.5 in the quarter (qualifier "G") are exempt from the
        // three-visit cap. Their 1411 entries are instead flagged for review by
        // urgentVisitPalliativeAs1411P, so the two rules never both fire for the same quarter.
        if (patient.hasDiagnose("Z51.5", "G", ruleContext.billingQuartal)) {
            return false;
        }
        // Three urgent visits in the quarter pass, and a fourth makes all of them subject to
        // removal.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("1411"), ruleContext.billingQuartal)
                && patient.getLeistungBeginntMitCount(Hzv.WL_KBS.gnr("1411"), ruleContext.billingQuartal) > 3;
    }

    @Rule(name = "HzV Knappschaft Ungeplanter eiliger Besuch (1411) bei Palliativpatienten als 1411P abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "1411",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean urgentVisitPalliativeAs1411P(RuleContext ruleContext, Patient patient) {
        // The rule only asks for review. Whether a 1411 should become 1411P is left to the user.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("1411"), ruleContext.billingQuartal)
                && patient.hasDiagnose("Z51.5", "G", ruleContext.billingQuartal);
    }

    @Rule(name = "HzV Knappschaft Ungeplanter eiliger Besuch (1411) am Behandlungstag nicht zu Zeiten des Notfalldienstes abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "1411",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean urgentVisitNotDuringEmergencyService(RuleContext ruleContext, Patient patient, Date date) {
        // A same-day 1411 next to any listed emergency-service code is flagged for review rather
        // than removed.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("1411"), ruleContext.billingQuartal, date)
                && patient.hasLeistung(Hzv.WL_KBS.gnr("01205|01207|01210|01212|01214|01216|01218"),
                ruleContext.billingQuartal,
                date
        );
    }

    @Rule(name = "HzV Knappschaft Mitbesuch (1413) max. 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "1413",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean accompanyingVisitMaxOncePerDay(RuleContext ruleContext, Patient patient, Date date) {
        // The count is limited to the given date. Two 1413 entries on one day fire the rule, while
        // one each on two days does not.
        return patient.getLeistungCountFromDate(Hzv.WL_KBS.gnr("1413"), ruleContext.billingQuartal, date) > 1;
    }

    @Rule(name = "HzV Knappschaft Mitbesuch (1413) am Behandlungstag nicht neben Wegepauschalen abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "4401|4402|4403",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean accompanyingVisitNotWithFlatRate(RuleContext ruleContext,
                                                           Patient patient,
                                                           String gnr,
                                                           Date date
    ) {
        // gnr is supplied by the caller and wrapped with WL_KBS like the fixed codes. The rule
        // fires only when that code and 1413 fall on the same day.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("1413"), ruleContext.billingQuartal, date)
                && patient.hasLeistung(Hzv.WL_KBS.gnr(gnr), ruleContext.billingQuartal, date);
    }

    @Rule(name = "HzV Knappschaft Mitbesuch (1413) am Behandlungstag nicht neben 1410 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "1410",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean accompanyingVisitNotWith1410(RuleContext ruleContext, Patient patient, Date date) {
        // Both codes must fall on the same date. The rule targets 1410.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("1413"), ruleContext.billingQuartal, date)
                && patient.hasLeistung(Hzv.WL_KBS.gnr("1410"), ruleContext.billingQuartal, date);
    }

    @Rule(name = "HzV Knappschaft Mitbesuch (1413) am Behandlungstag nicht neben 1417 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "1413",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean accompanyingVisitNotWith1417(RuleContext ruleContext, Patient patient, Date date) {
        // Both codes must fall on the same date. The rule targets 1413.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("1413"), ruleContext.billingQuartal, date)
                && patient.hasLeistung(Hzv.WL_KBS.gnr("1417"), ruleContext.billingQuartal, date);
    }

    @Rule(name = "HzV Knappschaft Besuch durch VERAH bei Palliativpatienten (1417) nur durch Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "1417",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean verahVisitOnlyByCareDoctor(RuleContext ruleContext, Patient patient) {
        if (!patient.hasLeistung(Hzv.WL_KBS.gnr("1417"), ruleContext.billingQuartal)) {
            return false;
        }
        if (!patient.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), ruleContext.billingQuartal)) {
            return false;
        }

        // Same pattern as the other care-doctor checks, applied to 1417.
        return patient.getLeistung(Hzv.WL_KBS.gnr("1417"), 1L, ruleContext.billingQuartal)
                .getLanr()
                .equals(patient.getLeistung(Hzv.WL_KBS.gnr("0004|0005"), 1L, ruleContext.billingQuartal)
                        .getLanr());
    }

    @Rule(name = "HzV AOK abdominelle Sonografie (33042) max. 2 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "33042",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean abdominalSonographyMax2(RuleContext ruleContext, Patient patient) {
        // The quarter cap of two applies independently of the daily cap below. Two entries on one
        // day pass this rule but fail abdominalSonographyMaxOncePerDay.
        return patient.getLeistungCount(Hzv.WL_KBS.gnr("33042"), ruleContext.billingQuartal) > 2;
    }

    @Rule(name = "HzV Knappschaft Besuch durch VERAH bei Palliativpatienten (1417) im Behandlungsfall nur neben 0001 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "1417",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean verahVisitOnlyWith0001(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.WL_KBS.gnr("1417"), ruleContext.billingQuartal)
                && patient.hasLeistung(Hzv.WL_KBS.gnr("0001"), ruleContext.billingQuartal);
    }

    @Rule(name = "HzV AOK abdominelle Sonografie (33042) max. 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "33042",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean abdominalSonographyMaxOncePerDay(RuleContext ruleContext, Patient patient, Date date) {
        // One per day passes, and a second entry on the same date fires the rule.
        return patient.getLeistungCountFromDate(Hzv.WL_KBS.gnr("33042"), ruleContext.billingQuartal, date) > 1;
    }

    @Rule(name = "HzV Knappschaft Wegepauschale (4401) am Behandlungstag nur neben 1410|1411|1411P|1490 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "4401",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean flatRate4401OnlyWithVisits(RuleContext ruleContext, Patient patient, Date date) {
        // wurde am Tag neben einem Besuch abgerechnet?
        if (patient.hasLeistung(Hzv.WL_KBS.gnr("1410|1411|1411P|1490"), ruleContext.billingQuartal, date)) {
            return false;
        }
        return patient.hasLeistung(Hzv.WL_KBS.gnr("4401"), ruleContext.billingQuartal, date);
    }

    @Rule(name = "HzV Knappschaft Wegepauschale (4402) am Behandlungstag nur neben 1410|1411|1411P|1490 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "4402",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean flatRate4402OnlyWithVisits(RuleContext ruleContext, Patient patient, Date date) {
        // wurde am Tag neben einem Besuch abgerechnet?
        if (patient.hasLeistung(Hzv.WL_KBS.gnr("1410|1411|1411P|1490"), ruleContext.billingQuartal, date)) {
            return false;
        }
        return patient.hasLeistung(Hzv.WL_KBS.gnr("4402"), ruleContext.billingQuartal, date);
    }

    @Rule(name = "HzV Knappschaft Wegepauschale (4403) am Behandlungstag nur neben 1410|1411|1411P|1490 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "4403",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean flatRate4403OnlyWithVisits(RuleContext ruleContext, Patient patient, Date date) {
        // wurde am Tag neben einem Besuch abgerechnet?
        if (patient.hasLeistung(Hzv.WL_KBS.gnr("1410|1411|1411P|1490"), ruleContext.billingQuartal, date)) {
            return false;
        }
        return patient.hasLeistung(Hzv.WL_KBS.gnr("4403"), ruleContext.billingQuartal, date);
    }

    @Rule(name = "HzV Knappschaft Wegepauschale (4401) am Behandlungstag nicht neben 1417|4402|4403 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "4401",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean flatRate4401NotWithOthers(RuleContext ruleContext, Patient patient, Date date) {
        // A day without 4401 is never flagged here. A day with 4401 and 4402 is flagged by both
        // this rule and flatRate4402NotWithOthers, each targeting its own code.
        if (!patient.hasLeistung(Hzv.WL_KBS.gnr("4401"), ruleContext.billingQuartal, date)) {
            return false;
        }
        return patient.hasLeistung(Hzv.WL_KBS.gnr("1417|4402|4403"), ruleContext.billingQuartal, date);
    }

    @Rule(name = "HzV Knappschaft Wegepauschale (4402) am Behandlungstag nicht neben 1417|4401|4403 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "4402",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean flatRate4402NotWithOthers(RuleContext ruleContext, Patient patient, Date date) {
        // Mirrors the 4401 check with 4402 as the removed code.
        if (!patient.hasLeistung(Hzv.WL_KBS.gnr("4402"), ruleContext.billingQuartal, date)) {
            return false;
        }
        return patient.hasLeistung(Hzv.WL_KBS.gnr("1417|4401|4403"), ruleContext.billingQuartal, date);
    }

    @Rule(name = "HzV Knappschaft Wegepauschale (4403) am Behandlungstag nur neben 1417|4401|4402 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "4403",
            hzv = Hzv.WL_KBS,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean flatRate4403OnlyWithOthers(RuleContext ruleContext, Patient patient, Date date) {
        // Mirrors the 4401 check with 4403 as the removed code.
        if (!patient.hasLeistung(Hzv.WL_KBS.gnr("4403"), ruleContext.billingQuartal, date)) {
            return false;
        }
        return patient.hasLeistung(Hzv.WL_KBS.gnr("1417|4402|4401"), ruleContext.billingQuartal, date);
    }
}
