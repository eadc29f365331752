/*
 * Holds preventive-care billing rules as static boolean predicates over a RuleContext and a
 * Patient. Each one carries @Rule metadata (action, display name, fee code) and a @RuleRequirement
 * naming the quarter range it reads. POTENTIAL rules return true when a service looks billable but
 * has not been billed; the single ENTFERNEN rule returns true when a billed service should be
 * removed. Each predicate combines specialty or region checks on the context, service and
 * certificate lookups on the patient over the billing quarter and earlier quarters held in ctx,
 * and an age window. The methods share no state, and the two RSV rules also receive the Date being
 * evaluated.
 */
package com.bellano.kvdt.optimizer.rules;

import com.bellano.kvdt.importer.ContainerType;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;

/**
 * Every rule below is filed under the VORSORGE category, and all members are static, so the class
 * keeps no instance state.
 */
@Rules(RuleCategory.VORSORGE)
public class PreventiveCareRules2 {

    /**
     * Marked as the prerequisite for this rule set; it needs both context checks:
     * isHzvPatientInBillingQuartal must be true and isHzvPatient must be false.
     */
    @RulePrerequisite
    public static boolean checkPrerequisite(RuleContext ctx, Patient patient) {
        return ctx.isHzvPatientInBillingQuartal(patient) && !ctx.isHzvPatient(patient);
    }


    // 01732 : Gesundheitsuntersuchung

    @Rule(action = ActionType.POTENTIAL,
            name = "Gesundheitsuntersuchung 01732 möglich", gnr = "01732", apk = ApkModus.HAUSARZT)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean healthCheckEligibility(RuleContext ctx, Patient patient) {
        // Only a context whose LANR suffix matches 01, 02 or 03 qualifies; any other specialty
        // ends the check before the patient is looked at.
        if (!ctx.hasMatchingFachgruppe(new LanrSuffixPredicate("01", "02", "03"))) {
            return false;
        }

        // Regional exclusion: under the KV Niedersachsen this rule always returns false.
        if (ctx.isKv("Niedersachsen")) {
            return false;
        }
        // In Sachsen-Anhalt, a 99022 service already in the billing quarter suppresses the
        // suggestion; in other KVs that code plays no part.
        if (ctx.isKv("Sachsen-Anhalt")){
            if (patient.hasLeistung("99022",ctx.billingQuartal)){
                return false;
            }
        }


        // Age is taken at the current system date, not at a service date, so the same data can
        // give a different result as time passes.
        int alterQuartal = patient.getAlterAnTag(new Date());

        // Needs an age of at least 35 (34 fails, 35 passes), an ambulant certificate within the
        // range back to the year before last, and no 01732 in that same range.
        return alterQuartal > 34 &&
                patient.hasSchein(ContainerType.AMBULANT, Quartal.getBisVorvorjahr(ctx.billingQuartal)) &&
                !patient.hasLeistung("01732", Quartal.getBisVorvorjahr(ctx.billingQuartal));
    }

    // 01745 : Hautkrebsscreening

    @Rule(action = ActionType.POTENTIAL,
            name = "Hautkrebsscreening 01745/01746 möglich", gnr = "01745/01746", apk = ApkModus.HAUSARZT_DERMATOLOGIE_INTERNISTOSP)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean skinCancerScreening(RuleContext ctx, Patient patient) {
        // Same suffix filter as the health check, with 21 added as a fourth accepted suffix.
        if (!ctx.hasMatchingFachgruppe(new LanrSuffixPredicate("01", "02", "03", "21"))) {
            return false;
        }

        int alterQuartal = patient.getAlterAnTag(new Date());

        // Uses the same age cut as the health check, but only looks back to the previous year; any
        // of the four listed code variants, with or without the M suffix, blocks the suggestion.
        return alterQuartal > 34 &&
                patient.hasSchein(ContainerType.AMBULANT, Quartal.getBisVorjahr(ctx.billingQuartal)) &&
                !patient.hasLeistung("01745|01746|01745M|01746M", Quartal.getBisVorjahr(ctx.billingQuartal));
    }



    // 01731 : Krebsvorsorge Männer

    @Rule(action = ActionType.POTENTIAL, name = "Krebsvorsorge Männer 01731 möglich", gnr = "01731", apk = ApkModus.HA_INTERNIST_URO_CHIR_HAUT)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean menCancerScreening(RuleContext ctx, Patient patient) {
        // The existence check comes first so that the service lookup's date is only read once a
        // matching service is known to exist; the age is taken at that service's date and must be
        // 45 or more.
        return patient.hasLeistungBeginntMit("03|07|10|13|26",ctx.billingQuartal)
                && patient.getAlterAnTag(patient.getLeistungBeginntMit("03|07|10|13|26", 1L, ctx.billingQuartal).getDatum())>44
                && "M".equals(patient.getGeschlecht())
                && patient.hasSchein(ContainerType.AMBULANT, Arrays.asList(ctx.billingQuartal,ctx.quartalMinus1,ctx.quartalMinus2,ctx.quartalMinus3))
                && !patient.hasLeistung("01731", Quartal.getBisJahresanfang(ctx.billingQuartal))
                && !patient.hasDiagnoseBeginntMit("C61",ctx.billingQuartal);
    }

    // 01737 : Stuhluntersuchung

    @Rule(action = ActionType.POTENTIAL, name = "Stuhluntersuchung alle zwei Jahre möglich",
            gnr = "01737", apk = ApkModus.HA_INTERNIST_URO_CHIR_GYN)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean stoolTestAge50To54(RuleContext ctx, Patient patient) {
        // Covers ages 50 to 54 at the matching service's date (49 and 55 both fail); the exclusion
        // for earlier stool tests only reaches back to the start of the current year.
        return patient.hasLeistungBeginntMit("03|07|08|10|13|26",ctx.billingQuartal)
                && patient.getAlterAnTag(patient.getLeistungBeginntMit("03|07|08|10|13|26", 1L, ctx.billingQuartal).getDatum())>49
                && patient.getAlterAnTag(patient.getLeistungBeginntMit("03|07|08|10|13|26", 1L, ctx.billingQuartal).getDatum())<55
                && patient.hasSchein(ContainerType.AMBULANT, Arrays.asList(ctx.billingQuartal,ctx.quartalMinus1,ctx.quartalMinus2,ctx.quartalMinus3))
                && !patient.hasLeistung("01737|01737M|01734|40150", Quartal.getBisJahresanfang(ctx.billingQuartal))
                && !patient.hasDiagnoseBeginntMit("C61",ctx.billingQuartal);
    }


    /**
     * Companion rule with the same name and code for ages 55 and up; for example, age 54 falls to
     * the previous rule and 55 to this one.
     */
    @Rule(action = ActionType.POTENTIAL, name = "Stuhluntersuchung alle zwei Jahre möglich",
            gnr = "01737", apk = ApkModus.HA_INTERNIST_URO_CHIR_GYN)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean stoolTestAgeOver54(RuleContext ctx, Patient patient) {
        // Unlike the 50–54 rule, an earlier 01737, 01737M, 01734 or 40150 is searched back to the
        // previous year, so the look-back window is wider.
        return patient.hasLeistungBeginntMit("03|07|08|10|13|26",ctx.billingQuartal)
                && patient.getAlterAnTag(patient.getLeistungBeginntMit("03|07|08|10|13|26", 1L, ctx.billingQuartal).getDatum())>54
                && patient.hasSchein(ContainerType.AMBULANT, Arrays.asList(ctx.billingQuartal,ctx.quartalMinus1,ctx.quartalMinus2,ctx.quartalMinus3))
                && !patient.hasLeistung("01737|01737M|01734|40150", Quartal.getBisVorjahr(ctx.billingQuartal))
                && !patient.hasDiagnoseBeginntMit("C61",ctx.billingQuartal);
    }

    // 01711 : U1

    @Rule(action = ActionType.POTENTIAL, name = "Kindervorsorgeuntersuchung U1 (01711) möglich",
            gnr = "01711", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean infantCheckU1(RuleContext ctx, Patient patient) {
        // U1 window is ages 0 to 2 days; 01711 is checked only in the billing quarter and the one
        // before. Unlike the later U rules, a service starting with 08 also counts here.
        return patient.hasLeistungBeginntMit("03|04|08",ctx.billingQuartal)
                && !patient.hasLeistung("01711", Arrays.asList(ctx.billingQuartal,ctx.quartalMinus1))
                && patient.getAlterInTage() < 3;
    }

    // 01712 : U2

    @Rule(action = ActionType.POTENTIAL, name = "Kindervorsorgeuntersuchung U2 (01712) möglich",
            gnr = "01712", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean infantCheckU2(RuleContext ctx, Patient patient) {
        // U2 window is days 3 to 14 inclusive; strict bounds mean day 2 and day 15 both fail.
        return patient.hasLeistungBeginntMit("03|04",ctx.billingQuartal)
                && !patient.hasLeistung("01712", Arrays.asList(ctx.billingQuartal,ctx.quartalMinus1))
                && patient.getAlterInTage() > 2 && patient.getAlterInTage() < 15;
    }

    // 01713 : U3

    @Rule(action = ActionType.POTENTIAL, name = "Kindervorsorgeuntersuchung U3 (01713) möglich",
            gnr = "01713", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean infantCheckU3(RuleContext ctx, Patient patient) {
        // U3 window is days 15 to 49.
        return patient.hasLeistungBeginntMit("03|04",ctx.billingQuartal)
                && !patient.hasLeistung("01713", Arrays.asList(ctx.billingQuartal,ctx.quartalMinus1))
                && patient.getAlterInTage() > 14 && patient.getAlterInTage() < 50;
    }

    // 01714 : U4

    @Rule(action = ActionType.POTENTIAL, name = "Kindervorsorgeuntersuchung U4 (01714) möglich",
            gnr = "01714", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean infantCheckU4(RuleContext ctx, Patient patient) {
        // U4 window is days 31 to 135, which overlaps the U3 window from day 31 to 49, so both
        // rules can return true for the same child.
        return patient.hasLeistungBeginntMit("03|04",ctx.billingQuartal)
                && !patient.hasLeistung("01714", Arrays.asList(ctx.billingQuartal,ctx.quartalMinus1))
                && patient.getAlterInTage() > 30 && patient.getAlterInTage() < 136;
    }

    // 01715 : U5

    @Rule(action = ActionType.POTENTIAL, name = "Kindervorsorgeuntersuchung U5 (01715) möglich",
            gnr = "01715", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean infantCheckU5(RuleContext ctx, Patient patient) {
        // U5 window is days 121 to 240, overlapping U4 from day 121 to 135.
        return patient.hasLeistungBeginntMit("03|04",ctx.billingQuartal)
                && !patient.hasLeistung("01715", Arrays.asList(ctx.billingQuartal,ctx.quartalMinus1))
                && patient.getAlterInTage() > 120 && patient.getAlterInTage() < 241;
    }

    // 01716 : U6

    @Rule(action = ActionType.POTENTIAL, name = "Kindervorsorgeuntersuchung U6 (01716) möglich",
            gnr = "01716", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean infantCheckU6(RuleContext ctx, Patient patient) {
        // U6 window is days 241 to 420, starting right after the U5 window ends.
        return patient.hasLeistungBeginntMit("03|04",ctx.billingQuartal)
                && !patient.hasLeistung("01716", Arrays.asList(ctx.billingQuartal,ctx.quartalMinus1))
                && patient.getAlterInTage() > 240 && patient.getAlterInTage() < 421;
    }

    // 01717 : U7

    @Rule(action = ActionType.POTENTIAL, name = "Kindervorsorgeuntersuchung U7 (01717) möglich",
            gnr = "01717", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean infantCheckU7(RuleContext ctx, Patient patient) {
        // U7 window is days 571 to 810, leaving a gap after U6 in which no U rule applies.
        return patient.hasLeistungBeginntMit("03|04",ctx.billingQuartal)
                && !patient.hasLeistung("01717", Arrays.asList(ctx.billingQuartal,ctx.quartalMinus1))
                && patient.getAlterInTage() > 570 && patient.getAlterInTage() < 811;
    }

    // 01723 : U7a

    @Rule(action = ActionType.POTENTIAL, name = "Kindervorsorgeuntersuchung U7a (01723) möglich",
            gnr = "01723", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean infantCheckU7a(RuleContext ctx, Patient patient) {
        // U7a window is days 961 to 1140.
        return patient.hasLeistungBeginntMit("03|04",ctx.billingQuartal)
                && !patient.hasLeistung("01723", Arrays.asList(ctx.billingQuartal,ctx.quartalMinus1))
                && patient.getAlterInTage() > 960 && patient.getAlterInTage() < 1141;
    }

    // 01718 : U8

    @Rule(action = ActionType.POTENTIAL, name = "Kindervorsorgeuntersuchung U8 (01718) möglich",
            gnr = "01718", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean infantCheckU8(RuleContext ctx, Patient patient) {
        // U8 window is days 1261 to 1500.
        return patient.hasLeistungBeginntMit("03|04",ctx.billingQuartal)
                && !patient.hasLeistung("01718", Arrays.asList(ctx.billingQuartal,ctx.quartalMinus1))
                && patient.getAlterInTage() > 1260 && patient.getAlterInTage() < 1501;
    }

    // 01719 : U9

    @Rule(action = ActionType.POTENTIAL, name = "Kindervorsorgeuntersuchung U9 (01719) möglich",
            gnr = "01719", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
    @RuleRequirement({Quartale.AQ, Quartale.VQ,Quartale.VVQ})
    public static boolean infantCheckU9(RuleContext ctx, Patient patient) {
        // U9 window is days 1711 to 1980, and the existing-service check reaches back two quarters
        // instead of one, matching the extra VVQ requirement.
        return patient.hasLeistungBeginntMit("03|04",ctx.billingQuartal)
                && !patient.hasLeistung("01719", Arrays.asList(ctx.billingQuartal,ctx.quartalMinus1,ctx.quartalMinus2))
                && patient.getAlterInTage() > 1710 && patient.getAlterInTage() < 1981;
    }

    // 01720 : J1

    @Rule(action = ActionType.POTENTIAL, name = "Jugendvorsorgeuntersuchung J1 (01720) möglich",
            gnr = "01720", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean youthCheckJ1(RuleContext ctx, Patient patient) {
        // J1 needs an age of 12 to 15 at the date of the matching 03/04 service, and no 01720
        // anywhere back to the year before last.
        return patient.hasLeistungBeginntMit("03|04",ctx.billingQuartal)
                && !patient.hasLeistung("01720", Quartal.getBisVorvorjahr(ctx.billingQuartal))
                && patient.getAlterAnTag(patient.getLeistungBeginntMit("03|04", 1L, ctx.billingQuartal).getDatum())>11
                && patient.getAlterAnTag(patient.getLeistungBeginntMit("03|04", 1L, ctx.billingQuartal).getDatum())<16;
    }


    // 01480 Beratung über Organ- und Gewebespenden

    @Rule(action = ActionType.ENTFERNEN,
            name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) erst ab dem vollendeten 14. Lebensjahr abrechenbar",
            gnr = "01480")
    @RuleRequirement(Quartale.AQ)
    public static boolean organDonationAdviceRemoval(RuleContext ctx, Patient patient) {
        // Returns true when 01480 was billed in the billing quarter and the patient was under 14
        // on that service's date; for example, age 13 flags the service for removal and age 14
        // does not.
        return patient.hasLeistung("01480",ctx.billingQuartal) &&
                patient.getAlterAnTag(patient.getLeistung("01480", 1L, ctx.billingQuartal).getDatum()) < 14;
    }

    /**
     * The age limit here mirrors the removal rule above: 13 fails and 14 passes, so the two rules
     * never both apply to the same service date.
     */
    @Rule(action = ActionType.POTENTIAL,
            name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich",
            gnr = "01480", apk = ApkModus.HAUSARZT_KINDERARZT)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean organDonationAdviceBiennial(RuleContext ctx, Patient patient) {
        // Because && binds tighter than ||, this reads as: no 01480 since the previous year, and
        // either a 03/04 service or an 88192/88194 service in the billing quarter with the patient
        // aged 14 or more on that service's date.
        return !patient.hasLeistung("01480", Quartal.getBisVorjahr(ctx.billingQuartal)) &&
                (patient.hasLeistungBeginntMit("03|04",ctx.billingQuartal) &&
                        patient.getAlterAnTag(patient.getLeistungBeginntMit("03|04",1L, ctx.billingQuartal).getDatum())>13
                 || patient.hasLeistung("88192|88194",ctx.billingQuartal) &&
                        patient.getAlterAnTag(patient.getLeistung("88192|88194",1L, ctx.billingQuartal).getDatum())>13);
    }


    // 01941 RSV-Prophylaxe nur innerhalb vom 1.Lebensjahr

    @Rule(action = ActionType.POTENTIAL,
            name = "Prophylaxe gegen RSV (01941) innerhalb vom 1. LJ möglich",
            gnr = "01941", daily = true, apk = ApkModus.HAUSARZT_KINDERARZT)
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ})
    public static boolean rsvProphylaxisEligible(RuleContext ctx, Patient patient, Date date) {
        // Evaluated per date. Blocked if either 01941 or 01943 appears in the current quarter or
        // the three before; also needs a 03/04 service on the given date and an age of 0 years on
        // it.
        return  !patient.hasLeistung("01941", Arrays.asList(ctx.billingQuartal,ctx.quartalMinus1,ctx.quartalMinus2,ctx.quartalMinus3))
                && !patient.hasLeistung("01943",Arrays.asList(ctx.billingQuartal,ctx.quartalMinus1,ctx.quartalMinus2,ctx.quartalMinus3))
                && patient.hasLeistungBeginntMit("03|04",ctx.billingQuartal, date)
                && patient.getAlterAnTag(date) < 1;
    }

    // 01943 Aufklärung und Beratung zur Prophylaxe gegen RSV nur innerhalb vom 1.Lebensjahr

    @Rule(action = ActionType.POTENTIAL,
            name = "Aufklärung und Beratung zur Prophylaxe gegen RSV (01943) innerhalb vom 1. LJ möglich",
            gnr = "01943", daily = true, apk = ApkModus.HAUSARZT_KINDERARZT)
    @RuleRequirement({Quartale.AQ,Quartale.VQ,Quartale.VVQ,Quartale.VVVQ})
    public static boolean rsvCounselingEligible(RuleContext ctx, Patient patient, Date date) {
        // Mirrors the prophylaxis rule with the two codes swapped in the exclusion checks, so
        // billing either code suppresses both suggestions for four quarters.
        return !patient.hasLeistung("01943",Arrays.asList(ctx.billingQuartal,ctx.quartalMinus1,ctx.quartalMinus2,ctx.quartalMinus3))
                && !patient.hasLeistung("01941",Arrays.asList(ctx.billingQuartal,ctx.quartalMinus1,ctx.quartalMinus2,ctx.quartalMinus3))
                && patient.hasLeistungBeginntMit("03|04",ctx.billingQuartal, date)
                && patient.getAlterAnTag(date) < 1;
    }
}
