package com.bellano.kvdt.optimizer.rules.hzv.ikk;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static com.bellano.kvdt.optimizer.misc.Hzv.BUNDESWEIT_BAHNBKK;
import static com.bellano.kvdt.optimizer.misc.Quartale.AQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_JAHRESANFANG;
import static com.bellano.kvdt.optimizer.misc.Quartale.VQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVVQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVVVQ;

// BAHN-BKK HzV rules. Covers the counting rules for small surgery, geriatric assessment,
// abdominal sonography, home and co-visits, arriba and the follow-up checkups.
@Rules(RuleCategory.HZV)
public class BahnBkkRules {

    private static final Map<String, String> cache = new HashMap<>();

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff I dritter Eingriff in 02300C umsetzen",
            daily = true, action = ActionType.UEBERPRUEFEN, gnr = "02300|02300B", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSurgeryI02300CCount3(RuleContext ctx, Patient pat, Date ev) {
        // Exact equality, not >=, makes this fire only when the count reaches 3. A fourth entry
        // falls to the 02300D rule instead. Example: 02300, 02300B and 02300 again give 3, so the
        // third is flagged for 02300C.
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("02300|02300B"), ctx.billingQuartal, ev) == 3
                && pat.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff I vierter Eingriff in 02300D umsetzen",
            daily = true, action = ActionType.UEBERPRUEFEN, gnr = "02300|02300B|02300C", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSurgeryI02300DCount4(RuleContext ctx, Patient pat, Date ev) {
        // The code set grows by one suffix per stage, so entries already converted to B or C still
        // count toward the fourth.
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("02300|02300B|02300C"), ctx.billingQuartal, ev) == 4
                && pat.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff I fünfter Eingriff in 02300E umsetzen",
            daily = true, action = ActionType.UEBERPRUEFEN, gnr = "02300|02300B|02300C|02300D", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSurgeryI02300ECount5(RuleContext ctx, Patient pat, Date ev) {
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("02300|02300B|02300C|02300D"), ctx.billingQuartal, ev) == 5
                && pat.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff II (02301) zweiter Eingriff in 02301B umsetzen",
            daily = true, action = ActionType.UEBERPRUEFEN, gnr = "02301", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSurgeryII02301BCount2(RuleContext ctx, Patient pat, Date ev) {
        // Stage two of surgery II starts at count 2, since the base code alone is counted.
        // Example: two 02301 entries give 2, so the second becomes 02301B.
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("02301"), ctx.billingQuartal, ev) == 2
                && pat.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff II zweiter Eingriff (02301B) nur neben 02301 abrechenbar",
            daily = true, action = ActionType.UEBERPRUEFEN, gnr = "02301B", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSurgeryII02301BAlone(RuleContext ctx, Patient pat, Date ev) {
        // Flags 02301B on a day without a base 02301 on the same day. Unlike the other checks, the
        // B code is passed without the gnr() mapping.
        return pat.hasLeistung("02301B", ctx.billingQuartal, ev) && !pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("02301"), ctx.billingQuartal, ev)
                && pat.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff II dritter Eingriff in 02301C umsetzen",
            daily = true, action = ActionType.UEBERPRUEFEN, gnr = "02301|02301B", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSurgeryII02301CCount3(RuleContext ctx, Patient pat, Date ev) {
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("02301|02301B"), ctx.billingQuartal, ev) == 3
                && pat.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff II vierter Eingriff in 02301D umsetzen",
            daily = true, action = ActionType.UEBERPRUEFEN, gnr = "02301|02301B|02301C", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSurgeryII02301DCount4(RuleContext ctx, Patient pat, Date ev) {
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("02301|02301B|02301C"), ctx.billingQuartal, ev) == 4
                && pat.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff II fünfter Eingriff in 02301E umsetzen",
            daily = true, action = ActionType.UEBERPRUEFEN, gnr = "02301|02301B|02301C|02301D", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSurgeryII02301ECount5(RuleContext ctx, Patient pat, Date ev) {
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("02301|02301B|02301C|02301D"), ctx.billingQuartal, ev) == 5
                && pat.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff III (02302) zweiter Eingriff in 02302B umsetzen",
            daily = true, action = ActionType.UEBERPRUEFEN, gnr = "02302", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSurgeryIII02302BCount2(RuleContext ctx, Patient pat, Date ev) {
        // Like surgery II, stage two starts at count 2 on the base code alone.
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("02302"), ctx.billingQuartal, ev) == 2
                && pat.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff III zweiter Eingriff (02302B) nur neben 02302 abrechenbar",
            daily = true, action = ActionType.UEBERPRUEFEN, gnr = "02302B", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSurgeryIII02302BAlone(RuleContext ctx, Patient pat, Date ev) {
        // Same same-day pairing as for 02301B, applied to 02302B.
        return pat.hasLeistung("02302B", ctx.billingQuartal, ev) && !pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("02302"), ctx.billingQuartal, ev)
                && pat.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff III dritter Eingriff in 02302C umsetzen",
            daily = true, action = ActionType.UEBERPRUEFEN, gnr = "02302|02302B", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSurgeryIII02302CCount3(RuleContext ctx, Patient pat, Date ev) {
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("02302|02302B"), ctx.billingQuartal, ev) == 3
                && pat.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff III vierter Eingriff in 02302D umsetzen",
            daily = true, action = ActionType.UEBERPRUEFEN, gnr = "02302|02302B|02302C", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSurgeryIII02302DCount4(RuleContext ctx, Patient pat, Date ev) {
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("02302|02302B|02302C"), ctx.billingQuartal, ev) == 4
                && pat.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff III fünfter Eingriff in 02302E umsetzen",
            daily = true, action = ActionType.UEBERPRUEFEN, gnr = "02302|02302B|02302C|02302D", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSurgeryIII02302ECount5(RuleContext ctx, Patient pat, Date ev) {
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("02302|02302B|02302C|02302D"), ctx.billingQuartal, ev) == 5
                && pat.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Hausärztlichgeriatrisches Basisassessment (03240) höchstens 2 Mal im Versichertenteilnahmejahr abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "03240", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ, VQ, VVQ, VVVQ})
    public static boolean checkGeriatricAssessmentYearly(RuleContext ctx, Patient pat) {
        // The window is the billing quarter plus the three before it. The first check limits
        // removal to patients who have 03240 in the billing quarter. Example: 1 now and 2 in
        // quartalMinus2 give 3 > 2, so it is removed.
        return pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("03240"), ctx.billingQuartal)
                && pat.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("03240"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 2;
    }

    @Rule(name = "HzV BAHN-BKK Hausärztlichgeriatrisches Basisassessment (03240) max. 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "03240", daily = true, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkGeriatricAssessmentDaily(RuleContext ctx, Patient pat, Date ev) {
        // Daily limit: a second 03240 on the same day gives 2 > 1 and is removed.
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("03240"), ctx.billingQuartal, ev) > 1;
    }

    @Rule(name = "HzV BAHN-BKK Abdominelle Sonographie (33042) höchstens 2 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "33042", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkAbdominalSonoPerCase(RuleContext ctx, Patient pat) {
        // Limit per case across the whole billing quarter. The third entry gives 3 > 2.
        return pat.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("33042"), ctx.billingQuartal) > 2;
    }

    @Rule(name = "HzV BAHN-BKK Abdominelle Sonographie (33042) max. 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "33042", daily = true, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkAbdominalSonoDaily(RuleContext ctx, Patient pat, Date ev) {
        // Checked per day, independent of the quarterly limit above, so two on one day are caught
        // even when the quarter total is 2.
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("33042"), ctx.billingQuartal, ev) > 1;
    }

    @Rule(name = "HzV BAHN-BKK Hausbesuch (01410) am Behandlungstag max. 1 Mal abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01410", daily = true, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkHomeVisitDaily(RuleContext ctx, Patient pat, Date ev) {
        // A second 01410 on the same day is removed.
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("01410"), ctx.billingQuartal, ev) > 1;
    }

    @Rule(name = "HzV BAHN-BKK Mitbesuch (1413) einmal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "1413", hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(AQ)
    public static boolean checkCoVisitDaily(RuleContext ctx, Patient pat, Date ev) {
        // Uses the unpadded code 1413, as in the exclusion rule below.
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("1413"), ctx.billingQuartal, ev) > 1;
    }

    @Rule(name = "HzV BAHN-BKK Mitbesuch (1413) nicht neben 1410|1416|1417 abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "1413", hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(AQ)
    public static boolean checkCoVisitExclusions(RuleContext ctx, Patient pat, Date ev) {
        // Both codes on the same day only lead to review, not removal, since either entry could be
        // the one to drop.
        return pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1413"), ctx.billingQuartal, ev) && pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1410|1416|1417"), ctx.billingQuartal, ev);
    }

    @Rule(name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Einsatz von arriba (00038) höchstens 2 Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00038", hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({AQ, BIS_JAHRESANFANG})
    public static boolean checkArribaYearly(RuleContext ctx, Patient pat, Date ev) {
        // Counts from the start of the calendar year up to the billing quarter. Example: 1 in Q1,
        // 1 in Q2 and 1 in Q3 give 3 > 2 in Q3. The first check keeps the rule silent in quarters
        // without 00038.
        return pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00038"), ctx.billingQuartal)
                && pat.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("00038"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 2;
    }

    @Rule(name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Einsatz von arriba (00038) einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00038", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkArribaPerCase(RuleContext ctx, Patient pat) {
        // Once per case means more than one 00038 in the billing quarter. This is stricter than
        // the yearly limit of 2.
        return pat.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("00038"), ctx.billingQuartal) > 1;
    }

    @Rule(name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Einsatz von arriba (00038) nicht neben 00039 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00039", hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(AQ)
    public static boolean checkArribaWithFollowUp(RuleContext ctx, Patient pat, Date ev) {
        // The rule's gnr is 00039, so when both occur on one day the follow-up 00039 is the entry
        // removed.
        return pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00038"), ctx.billingQuartal, ev) && pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00039"), ctx.billingQuartal, ev);
    }

    @Rule(name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Einsatz von arriba (00038) nur durch den Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00038", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkArribaOnlyTreatingDoctor(RuleContext ctx, Patient pat) {
        // Both early returns must come first, since getLanr is called on the fetched entries and
        // each code has to be present in the quarter.
        if (!pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00038"), ctx.billingQuartal)) return false;
        if (!pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal)) return false;
        // Only the entries fetched with 1L are compared. True means the 00038 entry and the
        // 0004/0005 entry carry different LANRs.
        return !pat.getLeistung(BUNDESWEIT_BAHNBKK.gnr("00038"), 1L, ctx.billingQuartal).getLanr()
                .equals(pat.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Nachsorgekontrolle bei positivem Befund (00039) einmal im Folgequartal nach Einsatz von arriba (00038) abrechenbar",
            action = ActionType.NACHTRAGEN, gnr = "00039", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ, VQ, VVQ, VVVQ, VVVVQ})
    public static boolean checkFollowUpCheckupRequired(RuleContext ctx, Patient pat) {
        // No hint when one of these diagnoses already appears in any of the four previous
        // quarters. Only a diagnosis new to the billing quarter leads on.
        if (pat.hasDiagnoseBeginntMit("F32.0|F32.1|F32.2|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4", "G",
                Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4))) return false;
        // Nothing to add once 00039 is billed this quarter.
        if (pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00039"), ctx.billingQuartal)) return false;
        // 0000 is required because its LANR drives the exclusion below.
        if (!pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal)) return false;
        // Kein Nachtrag, wenn der Arzt der 0000 im Quartal auch 0004 oder 0005 abgerechnet hat
        ScheinLeistung p0000 = pat.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0000"), 1L, ctx.billingQuartal);
        // Compares against the mapped 0004 and 0005 codes separately, so any single such entry by
        // the same LANR as p0000 suppresses the hint.
        if (pat.getLeistungen(ctx.billingQuartal).stream().anyMatch(l ->
                (l.getGnr().equals(BUNDESWEIT_BAHNBKK.gnr("0004")) || l.getGnr().equals(BUNDESWEIT_BAHNBKK.gnr("0005"))) &&
                        l.getLanr().equals(p0000.getLanr()))) return false;
        // Both conditions must hold: 00038 in the directly preceding quarter and the diagnosis
        // coded in the billing quarter. 00038 two quarters back does not count.
        return pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00038"), ctx.quartalMinus1)
                && pat.hasDiagnose("F32.0|F32.1|F32.2|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Nachsorgekontrolle bei positivem Befund (00039) nur im Folgequartal nach Einsatz von arriba (00038) abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00039", hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(AQ)
    public static boolean checkFollowUpCheckupAfterArriba(RuleContext ctx, Patient pat, Date ev) {
        // 00038 in the preceding quarter makes 00039 valid, so nothing is removed. Otherwise any
        // 00039 on the day is flagged.
        if (pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00038"), ctx.quartalMinus1)) return false;
        return pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00039"), ctx.billingQuartal, ev);
    }

    @Rule(name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Nachsorgekontrolle bei positivem Befund (00039) nur einmal im Folgequartal nach Einsatz von arriba (00038) abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00039", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkFollowUpCheckupPerCase(RuleContext ctx, Patient pat) {
        // A second 00039 in the billing quarter gives 2 > 1 and is removed, regardless of whether
        // 00038 came the quarter before.
        return pat.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("00039"), ctx.billingQuartal) > 1;
    }

}
