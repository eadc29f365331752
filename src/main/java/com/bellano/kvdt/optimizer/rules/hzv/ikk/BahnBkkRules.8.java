package com.bellano.kvdt.optimizer.rules.hzv.ikk;

import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static com.bellano.kvdt.optimizer.misc.Hzv.BUNDESWEIT_BAHNBKK;
import static com.bellano.kvdt.optimizer.misc.Quartale.AQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_VORVORJAHR;
import static com.bellano.kvdt.optimizer.misc.Quartale.VQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVVQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVVVQ;

/**
 * Each method is one HzV rule for BAHN-BKK. A return value of true, or non-null for the String
 * variant, raises the annotated action, such as removing, adding or reviewing a code.
 */
@Rules(RuleCategory.HZV)
public class BahnBkkRules {
    private static final String bahnBkkIks = "108434875|108539520|108734889|108939535|108939546|109531272|109920514|109920525|109920536|109920547|109920558|109920569|109928636|109929114|109929249|109936829|109936830|109936841|109936852|109936863|109936874|109937944|109937955|109938319|109938320|109938331|109938342|109938353|109938503";
    /**
     * These are pipe-separated alternatives passed as a single pattern. Diagnoses are matched by
     * prefix, so more specific codes starting with these also count.
     */
    private static final String depressionCodePattern = "F32.0|F32.1|F32.2|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4";

    /**
     * Maps a diagnosis code to the vaccination codes it expects, stored as a pipe-delimited string
     * such as "|A|B|". The two vaccination rules below read it in both directions.
     */
    private static final Map<String, String> cache = new HashMap<>();
    /**
     * Display names keyed by vaccination code. A code without an entry yields only the code
     * followed by a trailing space.
     */
    private static final Map<String, String> namesByCode = new HashMap<>();

    @Rule(name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Nachsorgekontrolle bei positivem Befund (00039) nur durch den Betreuarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "00039", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSdmFollowupOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00039"), ctx.billingQuartal)) {
            return false;
        }

        // The guards above ensure both codes were billed before their LANRs are compared. Without
        // them, getLeistung would have no entry to read.
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }

        // This fires when the 00039 entry and the 0004/0005 entry carry different LANRs.
        return !patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("00039"), 1L, ctx.billingQuartal).getLanr().equals(patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Nachsorgekontrolle bei positivem Befund (00039) nur ohne vorher bekannte Depression abrechenbar", action = ActionType.ENTFERNEN, gnr = "00039", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ,VQ,VVQ,VVVQ,VVVVQ})
    public static boolean checkSdmFollowupWithoutPriorDepression(RuleContext ctx, Patient patient) {
        // Only the four preceding quarters are searched; the billing quarter itself is not. These
        // quarters match the VQ..VVVVQ data loaded by the RuleRequirement. A depression coded
        // first in the current quarter therefore never triggers removal.
        if (!patient.hasDiagnoseBeginntMit(depressionCodePattern, "G", Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4))) {
            return false;
        }

        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00039"), ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Besuch durch VERAH (1417) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "1417", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkVerahVisitOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1417"), ctx.billingQuartal)) {
            return false;
        }

        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }

        return patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("1417"), 1L, ctx.billingQuartal).getLanr().equals(patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV BAHN-BKK Besuch durch VERAH (1417) und Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) höchstens 10 Mal zusammen im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "1417", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ,VQ,VVQ,VVVQ,VVVVQ})
    public static boolean checkVerahVisitCombinedLimit(RuleContext ctx, Patient patient, Action action) {
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1417"), ctx.billingQuartal)) {
            return false;
        }

        long countTelemed = patient.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("1416"), ctx.billingQuartal);
        long countVerah = patient.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("1417"), ctx.billingQuartal);
        // The limit is on the sum of both codes. For example, 4 × 1416 plus 7 × 1417 gives 11,
        // which fires, while exactly 10 does not. Because of the guard above, 1416 alone never
        // fires this rule, however often it is billed.
        return (countTelemed + countVerah) > 10;
    }

    @Rule(name = "HzV BAHN-BKK Besuch durch VERAH (1417) am Behandlungstag nicht neben 1416 abrechenbar", action = ActionType.ENTFERNEN, gnr = "1417", hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(AQ)
    public static boolean checkVerahVisitNotWithTelemedSameDay(RuleContext ctx, Patient patient, Date date) {
        // Both codes must fall on the same date. Billing them on different days in the quarter
        // does not fire.
        boolean has1416 = patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1416"), ctx.billingQuartal, date);
        boolean has1417 = patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1417"), ctx.billingQuartal, date);

        return has1416 && has1417;
    }

    @Rule(name = "HzV BAHN-BKK Besuch durch VERAH (1417) benötigt im Behandlungsfall mind. 1 Arzt-Patienten-Kontakt", action = ActionType.UEBERPRUEFEN, gnr = "1417", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkVerahVisitRequiresContact(RuleContext ctx, Patient patient) {
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1417"), ctx.billingQuartal)) {
            return false;
        }

        return !patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Besuch durch VERAH (1417) im Behandlungsfall nur neben 0001/0003 abrechenbar", action = ActionType.ENTFERNEN, gnr = "1417", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkVerahVisitOnlyNextToBasicVisit(RuleContext ctx, Patient patient) {
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1417"), ctx.billingQuartal)) {
            return false;
        }

        return !patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0001|0003"), ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Besuch durch VERAH (1417) am Behandlungstag max. 1 Mal abrechenbar", action = ActionType.ENTFERNEN, gnr = "1417", hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(AQ)
    public static boolean checkVerahVisitMaxOncePerDay(RuleContext ctx, Patient patient, Date date) {
        // This counts only the entries on the given date. Two visits on one day fire, while one
        // does not.
        long countToday = patient.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("1417"), ctx.billingQuartal, date);

        return countToday > 1;
    }

    @Rule(name = "HzV BAHN-BKK Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) benötigt im Behandlungsfall mind. 1 Arzt-Patienten-Kontakt", action = ActionType.UEBERPRUEFEN, gnr = "1416", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkTelemedVisitRequiresContact(RuleContext ctx, Patient patient) {
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1416"), ctx.billingQuartal)) {
            return false;
        }

        return !patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) am Behandlungstag max. 1 Mal abrechenbar", action = ActionType.ENTFERNEN, gnr = "1416", hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(AQ)
    public static boolean checkTelemedVisitMaxOncePerDay(RuleContext ctx, Patient patient, Date date) {
        // The same per-day cap as for 1417. A count of 2 on one date fires.
        long countToday = patient.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("1416"), ctx.billingQuartal, date);

        return countToday > 1;
    }

    @Rule(name = "HzV BAHN-BKK Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) im Behandlungsfall nur neben 0001/0003 abrechenbar", action = ActionType.ENTFERNEN, gnr = "1416", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkTelemedVisitOnlyNextToBasicVisit(RuleContext ctx, Patient patient) {
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1416"), ctx.billingQuartal)) {
            return false;
        }

        return !patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0001|0003"), ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "1416", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkTelemedVisitOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1416"), ctx.billingQuartal)) {
            return false;
        }

        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }

        return patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("1416"), 1L, ctx.billingQuartal).getLanr().equals(patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV BAHN-BKK Betreuung von Palliativpatienten (0001) einmal im Behandlungsfall abrechenbar", action = ActionType.NACHTRAGEN, gnr = "0001", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkPalliativeOncePerCase(RuleContext ctx, Patient patient) {
        // This suggests 0001 only when a contact (0000) exists, no 0004/0005 and no 0001 are
        // billed yet, and Z51.5 is confirmed in the quarter.
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal)) {
            return false;
        }

        if (patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }

        if (patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0001"), ctx.billingQuartal)) {
            return false;
        }

        if (patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0000"), 1L, ctx.billingQuartal).getLanr().equals(patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr())) {
            return false;
        }

        return patient.hasDiagnose("Z51.5", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Betreuung von Palliativpatienten (0001) nur einmal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "0001", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkPalliativeOnlyOnce(RuleContext ctx, Patient patient) {
        // This counts within the billing quarter only. Two or more entries fire.
        long count = patient.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("0001"), ctx.billingQuartal);

        return count > 1;
    }

    @Rule(name = "HzV BAHN-BKK Betreuung von Palliativpatienten (0001) ohne entsprechende gesicherte Diagnose (Z51.5G)", action = ActionType.UEBERPRUEFEN, gnr = "0001", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkPalliativeWithoutDiagnosis(RuleContext ctx, Patient patient) {
        // The diagnosis is checked first, so the billed-code lookup runs only when Z51.5G is
        // missing.
        if (patient.hasDiagnose("Z51.5", "G", ctx.billingQuartal)) {
            return false;
        }

        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0001"), ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Betreuung von Palliativpatienten (0001) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "0001", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkPalliativeOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0001"), ctx.billingQuartal)) {
            return false;
        }

        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }

        return patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0001"), 1L, ctx.billingQuartal).getLanr().equals(patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV BAHN-BKK Betreuung von Palliativpatienten (0001) benötigt im Behandlungsfall mind. 1 Arzt-Patienten-Kontakt", action = ActionType.UEBERPRUEFEN, gnr = "0001", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkPalliativeRequiresContact(RuleContext ctx, Patient patient) {
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0001"), ctx.billingQuartal)) {
            return false;
        }

        return !patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Betreuung von Palliativpatienten (0001) max. 4 Mal im Leben pro HzV-Patient abrechenbar", action = ActionType.ENTFERNEN, gnr = "0001", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(BIS_VORVORJAHR)
    public static boolean checkPalliativeMaxFourPerLife(RuleContext ctx, Patient patient) {
        // The count spans the quarters returned by Quartal.getBisVorvorjahr, matching the
        // BIS_VORVORJAHR requirement, so the "lifetime" cap only covers that window. A fifth 0001
        // fires.
        long count = patient.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("0001"), Quartal.getBisVorvorjahr(ctx.billingQuartal));

        return count > 4;
    }

    @Rule(name = "HzV BAHN-BKK Zuschlag Besuche von Palliativpatienten (1490) ist nur durch Betreuarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "1490", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkPalliativeSurchargeOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1490"), ctx.billingQuartal)) {
            return false;
        }

        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }

        return patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("1490"), 1L, ctx.billingQuartal).getLanr().equals(patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV BAHN-BKK Zuschlag Besuche von Palliativpatienten (1490) nur neben 01410 möglich", action = ActionType.UEBERPRUEFEN, gnr = "1490", hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(AQ)
    public static boolean checkPalliativeSurchargeOnlyWith1410(RuleContext ctx, Patient patient, Date date) {
        // This check is per day. A 1490 on a day without 1410 is flagged for review, even if 1410
        // appears on other days.
        if (patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1410"), ctx.billingQuartal, date)) {
            return false;
        }
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1490"), ctx.billingQuartal, date);
    }

    @Rule(name = "HzV BAHN-BKK Zuschlag Besuche von Palliativpatienten (1490) neben 01410 möglich", action = ActionType.NACHTRAGEN, gnr = "1490", hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(AQ)
    public static boolean checkPalliativeSurchargeAlsoWith1410(RuleContext ctx, Patient patient, Date date) {
        // This suggests 1490 on a day with 1410 and a confirmed Z51.5. It is skipped if 1490, 0004
        // or 0005 is already billed that same day. The diagnosis is checked for the whole quarter,
        // not for the day.
        if (patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1490|0004|0005"), ctx.billingQuartal, date)) {
            return false;
        }
        boolean has1410 = patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1410"), ctx.billingQuartal, date);
        return has1410 && patient.hasDiagnose("Z51.5", "G", ctx.billingQuartal);
    }

    @Rule(name = "Impfziffer {Impfung} ohne gesicherte Impfdiagnose {Diagnose}", action = ActionType.UEBERPRUEFEN, gnr = "89*")
    @RuleRequirement(AQ)
    public static boolean checkVaccinationWithoutDiagnosis(RuleContext ctx, Patient patient, Action action, String vaccinationCode) {
        // vaccinationCode comes from the matched "89*" entry and is used directly as the lookup
        // pattern.
        if (patient.hasLeistung(vaccinationCode, ctx.billingQuartal)) {
            // If several diagnoses list this code, the first one in HashMap iteration order wins,
            // and that order is unspecified. A value matches only when the code is enclosed in
            // pipes on both sides, so stored values need a leading and a trailing "|". If no entry
            // lists the code, the placeholder text is reported as the diagnosis.
            String matchingDiagnosis = cache.entrySet().stream()
                    .filter(pair -> pair.getValue().contains("|" + vaccinationCode + "|"))
                    .map(Map.Entry::getKey)
                    .findFirst()
                    .orElse("(keine passende Diagnose)");

            // The vaccine name is set only for the message text and plays no part in the decision.
            String vaccinName = vaccinationCode + " " + namesByCode.getOrDefault(vaccinationCode, "");

            if (patient.hasDiagnose(matchingDiagnosis, true, ctx.billingQuartal)) {
                return false;
            }
            action.setParameter("Diagnose", matchingDiagnosis);
            action.setParameter("Impfung", vaccinName);
            return true;
        }
        return false;
    }

    @Rule(name = "gesicherte Impfdiagnose {input} ohne Impfziffer", action = ActionType.UEBERPRUEFEN, gnr = "Z23.8|Z24.0|Z24.1|Z24.6|Z25.1|Z25.8|Z27.1|Z27.3|Z27.4|Z27.8|", apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement(AQ)
    public static String findDiagnosisWithoutVaccination(RuleContext ctx, Patient patient, String diagnosisCode) {
        // A diagnosis with no cache entry, or with an empty one, never fires.
        String expectedVaccination = cache.getOrDefault(diagnosisCode, "");
        if (expectedVaccination.isEmpty()) {
            return null;
        }
        // This fires only for patients with a Schein in the billing quarter. The diagnosis is
        // matched by prefix and must be confirmed ("G"). expectedVaccination is passed on as an
        // alternation pattern.
        if (patient.hasScheinInQuartal(ctx.billingQuartal) && patient.hasDiagnoseBeginntMit(diagnosisCode, "G", ctx.billingQuartal) && !patient.hasLeistung(expectedVaccination, ctx.billingQuartal)) {
            // Pipes become slashes so the expected codes read as a list in the {input} text.
            // Returning null means the rule does not fire.
            return expectedVaccination.replace("|", "/");
        }
        return null;
    }
}
