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

import java.util.Arrays;
import java.util.Date;

@Rules(RuleCategory.HZV)
public class HzvTkRules {

    @Rule(
            gnr = "00035",
            name = "HzV TK, HEK, KKH, hkk+, Bahn BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkDiabetesScreeningOnce(RuleContext ctx, Patient p) {
        // Fires from the second 00035 in the billing quarter on. Two entries give a count of 2 and
        // return true; a single entry does not.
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
        // No suggestion if 00034 or 00035 is already billed in this quarter. A second 00035 would
        // be removed by checkDiabetesScreeningOnce.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), ctx.billingQuartal)) {
            return false;
        }

        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00035"), ctx.billingQuartal)) {
            return false;
        }

        // No suggestion unless a 0000 is billed in the billing quarter.
        if (!p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal)) {
            return false;
        }

        // With a 0004 or 0005 in the quarter, diabetesScreeningOnlyByCaregiver would remove the
        // 00035, so none is suggested.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }

        String lanr0 = p.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), 1L, ctx.billingQuartal).getLanr();
        String lanr1 = p.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr();

        // The 00034 must lie in one of the three quarters before the billing quarter. Fewer than
        // two 00035 may be billed there, so the suggested one keeps the total at two at most.
        // Example: one 00035 two quarters back gives a count of 1, so a second is suggested; two
        // earlier ones give 2 and nothing is suggested.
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
        // Fires whenever 00035 and either 0004 or 0005 are billed in the same quarter, regardless
        // of which doctor billed them.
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
        if (p.hasDiagnoseBeginntMit("I70.2|E10.5|E11.5|E12.5|E13.5|E14.5|E10.7|E11.7|E12.7|E13.7|E14.7", "G", ctx.billingQuartal)) {
            return false;
        }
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
        // Fires only when an 00036 is billed now and more than one falls in the
        // Quartal.getBisJahresanfang range. Example: one 00036 earlier in the year plus one now
        // gives 2 and fires.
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
        // Either order of entry fires: only the presence of both codes in the billing quarter
        // counts.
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
        if (p.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14|I10|I11|I12|I13|I15", "G", ctx.billingQuartal)) {
            return false;
        }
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
        // Only the four quarters before the billing quarter are searched. A kidney diagnosis
        // recorded only in the billing quarter does not make this fire.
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
        // No hasLeistung guard is needed, because a count above 1 already implies the 00037 is
        // present.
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
        // No suggestion if 00036 or 00037 is already billed in this quarter. Together, 00036 and
        // 00037 trigger kidneyAndFollowUpExclusive, and a second 00037 triggers
        // followUpOncePerCase3.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00036"), ctx.billingQuartal)) {
            return false;
        }

        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00037"), ctx.billingQuartal)) {
            return false;
        }

        if (!p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal)) {
            return false;
        }

        // A 0004 or 0005 in the quarter would make followUpOnlyByCaregiver remove the 00037.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }

        String lanr0 = p.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), 1L, ctx.billingQuartal).getLanr();
        String lanr1 = p.getLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr();

        // Same window as the 00035 suggestion: 00036 in one of the three preceding quarters and
        // fewer than two 00037 there. One earlier 00037 still allows a suggestion; two do not.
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
        if (p.hasDiagnoseBeginntMit("E10.2|E11.2|E12.2|E13.2|E14.2|E10.7|E11.7|E12.7|E13.7|E14.7|I12|I13.1|I13.2|N18|Z49", "G", ctx.billingQuartal)) {
            return false;
        }
        // N19 and Z99.2 go through hasDiagnose, not hasDiagnoseBeginntMit like the list above.
        // Both lists are restricted to the "G" marker and the billing quarter.
        if (p.hasDiagnose("N19|Z99.2", "G", ctx.billingQuartal)) {
            return false;
        }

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
        // Age is taken on the day being checked. A patient who is 64 on that day is flagged, even
        // if they turn 65 later in the quarter.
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
        // Any 0000 in the billing quarter satisfies this check, whether or not it falls on the day
        // of the 01747.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal)) {
            return false;
        }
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
        // Fires only when 01747 appears both in the Quartal.getBisVorvorjahr range and in the
        // billing quarter.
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
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01747"), ctx.billingQuartal)) {
            return false;
        }

        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01747"), Quartal.getBisVorvorjahr(ctx.billingQuartal))) {
            return false;
        }

        // Only an exact "M" qualifies. Null or any other value gets no suggestion.
        if (!"M".equals(p.getGeschlecht())) {
            return false;
        }

        // The patient must be aged 65 through 67 on the day, with a 0000 billed on that same day.
        // Example: age 67 is suggested, age 68 is not.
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
        // As for 01747, age is taken on the checked day, so 64 on that day is flagged.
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
        // Only "W" triggers the check; null or any other value returns false here.
        if (!"W".equals(p.getGeschlecht())) {
            return false;
        }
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
        // Only the three preceding quarters are counted. Two earlier 03240 plus one now fires.
        // Repeats inside the billing quarter alone are left to geriatricAssessmentOncePerDay.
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
        // tag is the treatment day being checked. More than one 03240 counted for it fires.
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
        // The third 33042 in the billing quarter fires; two are allowed.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("33042"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("33042"), ctx.billingQuartal) > 2;
    }
}
