package com.bellano.kvdt.optimizer.rules.hzv.gwq;

import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static com.bellano.kvdt.optimizer.misc.Quartale.AQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_VORJAHR;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_VORVORJAHR;
import static com.bellano.kvdt.optimizer.misc.Quartale.VQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVVQ;

// HzV Knappschaft rules for children's and youth checkups, geriatric assessment,
// vaccination diagnoses and organ donation counselling.
@Rules(RuleCategory.HZV)
public class HzvKnappschaftRules {
    // Impfdiagnose -> zugehörige Impfziffern, durch | getrennt
    private static final Map<String, String> firstLookup = new HashMap<>();
    // Impfziffer -> Bezeichnung
    private static final Map<String, String> secondLookup = new HashMap<>();

    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U8 (01718) nur 1 Mal bis 50. Lebensmonat abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "01718",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement({AQ, VQ})
    public static boolean u8OnceOnly(RuleContext ctx, Patient p) {
        // Fires only when 01718 is billed in the current quarter. A count above 1 over this and
        // the previous quarter marks the repeat.
        return p.hasLeistung(Hzv.WL_KBS.gnr("01718"), ctx.billingQuartal) &&
                p.getLeistungCount(Hzv.WL_KBS.gnr("01718"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    /**
     * Daily rules get the treatment date d, and the code counts only when it is billed on that
     * day.
     */
    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U8 (01718) nur bis 50. Lebensmonat abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "01718",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean u8NotAfter50Months(RuleContext ctx, Patient p, Date d) {
        // 1500 days are 50 months of 30 days (50 × 30 = 1500), so removal starts at day 1501.
        return p.hasLeistung(Hzv.WL_KBS.gnr("01718"), ctx.billingQuartal, d) && p.getAlterInTage(d) > 1500;
    }

    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U8 (01718) erst ab 43. Lebensmonat abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "01718",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean u8BeforeMonth43(RuleContext ctx, Patient p, Date d) {
        // Counting 30-day months, 42 × 30 = 1260, so day 1261 is the first day of month 43.
        return p.hasLeistung(Hzv.WL_KBS.gnr("01718"), ctx.billingQuartal, d) && p.getAlterInTage(d) < 1261;
    }

    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U9 (01719) im 58. bis 66. Lebensmonat möglich",
            hzv = Hzv.WL_KBS,
            gnr = "01719",
            action = ActionType.POTENTIAL,
            daily = true
    )
    @RuleRequirement({AQ, VQ, VVQ})
    public static boolean u9PotentialWindow(RuleContext ctx, Patient p, Date d) {
        // An earlier U9 in this or the two previous quarters ends the hint; this window must match
        // the quarters in @RuleRequirement.
        if (p.hasLeistung(Hzv.WL_KBS.gnr("01719"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2)))
            return false;
        // Days 1711 to 1980 are months 58 to 66 at 30 days each (57 × 30 = 1710, 66 × 30 = 1980).
        // These limits match the two U9 removal rules.
        return p.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, d) &&
                p.getAlterInTage(d) > 1710 && p.getAlterInTage(d) < 1981;
    }

    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U9 (01719) nur einmal bis 66. Lebensmonat abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "01719",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement({AQ, VQ, VVQ})
    public static boolean u9OnceOnly(RuleContext ctx, Patient p) {
        // As with U8, the current quarter must hold a 01719, and the count spans three quarters.
        return p.hasLeistung(Hzv.WL_KBS.gnr("01719"), ctx.billingQuartal) &&
                p.getLeistungCount(Hzv.WL_KBS.gnr("01719"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2)) > 1;
    }

    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U9 (01719) nur bis 66. Lebensmonat abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "01719",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean u9NotAfter66Months(RuleContext ctx, Patient p, Date d) {
        // 66 × 30 = 1980, so removal starts at day 1981.
        return p.hasLeistung(Hzv.WL_KBS.gnr("01719"), ctx.billingQuartal, d) && p.getAlterInTage(d) > 1980;
    }

    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U9 (01719) erst ab 58. Lebensmonat abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "01719",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean u9BeforeMonth58(RuleContext ctx, Patient p, Date d) {
        // 57 × 30 = 1710, so day 1711 is the first allowed day.
        return p.hasLeistung(Hzv.WL_KBS.gnr("01719"), ctx.billingQuartal, d) && p.getAlterInTage(d) < 1711;
    }

    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U10 (91703) bei 7-8 jährigen möglich",
            hzv = Hzv.WL_KBS,
            gnr = "91703",
            action = ActionType.POTENTIAL,
            daily = true
    )
    @RuleRequirement(BIS_VORJAHR)
    public static boolean u10PotentialWindow(RuleContext ctx, Patient p, Date d) {
        // The U10 lookback spans up to the previous year, matching BIS_VORJAHR.
        if (p.hasLeistung(Hzv.WL_KBS.gnr("91703"), Quartal.getBisVorjahr(ctx.billingQuartal)))
            return false;
        // Only age values 7 and 8 pass, the same limits as the U10 removal rules.
        return p.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, d) &&
                p.getAlterAnTag(d) > 6 && p.getAlterAnTag(d) < 9;
    }

    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U10 (91703) nur 1 Mal bis 8 Jahre abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "91703",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(BIS_VORJAHR)
    public static boolean u10OnceOnly(RuleContext ctx, Patient p) {
        // The count covers everything up to the previous year, while the current quarter must hold
        // one of the billings.
        return p.hasLeistung(Hzv.WL_KBS.gnr("91703"), ctx.billingQuartal) &&
                p.getLeistungCount(Hzv.WL_KBS.gnr("91703"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
    }

    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U10 (91703) nur bis 8 Jahre abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "91703",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean u10NotAfter8Years(RuleContext ctx, Patient p, Date d) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("91703"), ctx.billingQuartal, d) && p.getAlterAnTag(d) > 8;
    }

    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U10 (91703) erst ab 7 Jahren abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "91703",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean u10BeforeAge7(RuleContext ctx, Patient p, Date d) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("91703"), ctx.billingQuartal, d) && p.getAlterAnTag(d) < 7;
    }

    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U11 (91711) bei 9-10 jährigen möglich",
            hzv = Hzv.WL_KBS,
            gnr = "91711",
            action = ActionType.POTENTIAL,
            daily = true
    )
    @RuleRequirement(BIS_VORJAHR)
    public static boolean u11PotentialWindow(RuleContext ctx, Patient p, Date d) {
        if (p.hasLeistung(Hzv.WL_KBS.gnr("91711"), Quartal.getBisVorjahr(ctx.billingQuartal)))
            return false;
        // Only age values 9 and 10 pass, the same limits as the U11 removal rules.
        return p.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, d) &&
                p.getAlterAnTag(d) > 8 && p.getAlterAnTag(d) < 11;
    }

    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U11 (91711) nur 1 Mal bis 10 Jahre abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "91711",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(BIS_VORJAHR)
    public static boolean u11OnceOnly(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("91711"), ctx.billingQuartal) &&
                p.getLeistungCount(Hzv.WL_KBS.gnr("91711"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
    }

    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U11 (91711) nur bis 10 Jahre abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "91711",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean u11NotAfter10Years(RuleContext ctx, Patient p, Date d) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("91711"), ctx.billingQuartal, d) && p.getAlterAnTag(d) > 10;
    }

    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung U11 (91711) erst ab 9 Jahren abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "91711",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean u11BeforeAge9(RuleContext ctx, Patient p, Date d) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("91711"), ctx.billingQuartal, d) && p.getAlterAnTag(d) < 9;
    }

    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung J1 (01720) im 13. bis 15. Lebensjahr möglich",
            hzv = Hzv.WL_KBS,
            gnr = "01720",
            action = ActionType.POTENTIAL,
            daily = true
    )
    @RuleRequirement(BIS_VORVORJAHR)
    public static boolean j1PotentialWindow(RuleContext ctx, Patient p, Date d) {
        // The J1 lookback reaches one year further than U10 and U11, matching BIS_VORVORJAHR.
        if (p.hasLeistung(Hzv.WL_KBS.gnr("01720"), Quartal.getBisVorvorjahr(ctx.billingQuartal)))
            return false;
        // Age values 12 to 15 pass.
        return p.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal, d) &&
                p.getAlterAnTag(d) > 11 && p.getAlterAnTag(d) < 16;
    }

    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung J1 (01720) nur 1 Mal bis 15. Lebensjahr abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "01720",
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(BIS_VORVORJAHR)
    public static boolean j1OnceOnly(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.WL_KBS.gnr("01720"), ctx.billingQuartal) &&
                p.getLeistungCount(Hzv.WL_KBS.gnr("01720"), Quartal.getBisVorvorjahr(ctx.billingQuartal)) > 1;
    }

    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung J1 (01720) nur bis 15. Lebensjahr abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "01720",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean j1NotAfter15Years(RuleContext ctx, Patient p, Date d) {
        // Removal starts at age value 15.
        return p.hasLeistung(Hzv.WL_KBS.gnr("01720"), ctx.billingQuartal, d) && p.getAlterAnTag(d) > 14;
    }

    @Rule(
            name = "HzV Knappschaft Kindervorsorgeuntersuchung J1 (01720) erst ab 13. Lebensjahr abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "01720",
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(AQ)
    public static boolean j1BeforeAge13(RuleContext ctx, Patient p, Date d) {
        // Removal applies up to age value 11.
        return p.hasLeistung(Hzv.WL_KBS.gnr("01720"), ctx.billingQuartal, d) && p.getAlterAnTag(d) < 12;
    }

    @Rule(
            name = "HzV Knappschaft U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung vergessen",
            hzv = Hzv.WL_KBS,
            gnr = "Z00.1",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(AQ)
    public static boolean u1DiagnosisMissing(RuleContext ctx, Patient p) {
        // This list of U-exam codes also appears in u1ExamNeedsDiagnosis; both must change
        // together or the two hints disagree.
        if (p.hasLeistung(Hzv.WL_KBS.gnr("01711|01712|01713|01714|01715|01716|01717|01718|01719|01723|91703|91711"), ctx.billingQuartal))
            return false;
        return p.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal) &&
                p.hasDiagnose("Z00.1", "G", ctx.billingQuartal);
    }

    @Rule(
            name = "HzV Knappschaft J-Vorsorgediagnose Z00.3 gesichert vorhanden, eventuell Abrechnungsziffer J-Untersuchung vergessen",
            hzv = Hzv.WL_KBS,
            gnr = "Z00.3",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(AQ)
    public static boolean j1DiagnosisMissing(RuleContext ctx, Patient p) {
        if (p.hasLeistung(Hzv.WL_KBS.gnr("01720"), ctx.billingQuartal))
            return false;
        return p.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal) &&
                p.hasDiagnose("Z00.3", "G", ctx.billingQuartal);
    }

    @Rule(
            name = "HzV Knappschaft U-Untersuchung erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.1",
            hzv = Hzv.WL_KBS,
            gnr = "Z00.1",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(AQ)
    public static boolean u1ExamNeedsDiagnosis(RuleContext ctx, Patient p) {
        // A confirmed Z00.1 anywhere in the quarter satisfies this rule; it is not matched to the
        // exam date.
        if (p.hasDiagnose("Z00.1", "G", ctx.billingQuartal))
            return false;
        return p.hasLeistung(Hzv.WL_KBS.gnr("01711|01712|01713|01714|01715|01716|01717|01718|01719|01723|91703|91711"), ctx.billingQuartal);
    }

    @Rule(
            name = "HzV Knappschaft J-Untersuchung erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.3",
            hzv = Hzv.WL_KBS,
            gnr = "Z00.3",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(AQ)
    public static boolean j1ExamNeedsDiagnosis(RuleContext ctx, Patient p) {
        // A confirmed Z00.3 anywhere in the quarter satisfies this rule.
        if (p.hasDiagnose("Z00.3", "G", ctx.billingQuartal))
            return false;
        return p.hasLeistung(Hzv.WL_KBS.gnr("01720"), ctx.billingQuartal);
    }

    @Rule(
            name = "HzV Knappschaft Hausärztlich-geriatrisches Basisassessment (03240) eventuell ansetzbar",
            hzv = Hzv.WL_KBS,
            gnr = "03240",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement({AQ, VQ, VVQ, VVVQ})
    public static boolean geriatricAssessmentPossible(RuleContext ctx, Patient p, Action aktion) {
        // A KBS 0000 entry in the billing quarter is required before anything else is checked.
        if (!p.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal))
            return false;
        // If 0004 or 0005 is billed in the quarter, no assessment hint is given.
        if (p.hasLeistung(Hzv.WL_KBS.gnr("0004|0005"), ctx.billingQuartal))
            return false;
        // The APK is set from the first 0000 entry before its LANR is read on the next line;
        // swapping the two lines would read the LANR without that entry in place.
        aktion.setAPK(new APK(p.getLeistung(Hzv.WL_KBS.gnr("0000"), 1L, ctx.billingQuartal)));
        var lanr = aktion.getAPK().getLanr();
        // Only a 03240 billed by the same LANR in this or the three previous quarters suppresses
        // the hint; a 03240 from another LANR does not.
        if (p.hasLeistung(Hzv.WL_KBS.gnr("03240"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3),
                l -> l.getLanr().equals(lanr)))
            return false;
        // Age is taken at the date the rule runs, not at a treatment date, and must be above 59.
        // This diagnosis list also appears in geriatricWithoutDiagnosis, so both must change
        // together.
        return p.hasDiagnose("E41|F00|F01|F02|F03|F04|F05|F06|F07|F08|F09|F29|F32|F33|F41|F45.41|F69|F79.9|G20.1|G20.2|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G30|G31|G32|G54.6|G81.0|G81.1|H81|H82|I6|M62.50|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R52.2|R53|R54|R63.4|R64|R68.8|U50|U51|Z74|Z99.3",
                true, ctx.billingQuartal) &&
                p.getAlterAnTag(new Date()) > 59;
    }

    @Rule(
            name = "HzV Knappschaft Hausärztlich-geriatrisches Basisassessment (03240) ohne geriatrische Diagnose nicht abrechenbar",
            hzv = Hzv.WL_KBS,
            gnr = "03240",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(AQ)
    public static boolean geriatricWithoutDiagnosis(RuleContext ctx, Patient p) {
        if (p.hasDiagnose("E41|F00|F01|F02|F03|F04|F05|F06|F07|F08|F09|F29|F32|F33|F41|F45.41|F69|F79.9|G20.1|G20.2|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G30|G31|G32|G54.6|G81.0|G81.1|H81|H82|I6|M62.50|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R52.2|R53|R54|R63.4|R64|R68.8|U50|U51|Z74|Z99.3",
                "G", ctx.billingQuartal))
            return false;
        return p.hasLeistung(Hzv.WL_KBS.gnr("03240"), ctx.billingQuartal);
    }

    @Rule(
            name = "Impfziffer {Impfung} ohne gesicherte Impfdiagnose {Diagnose}",
            hzv = Hzv.WL_KBS,
            gnr = "89*",
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(AQ)
    public static boolean vaccinationWithoutDiagnosis(RuleContext ctx, Patient p, Action aktion, String gebLeistung) {
        // wenn keine entsprechende Impfung abgerechnet ist, dann gibt es auch keinen Alarm
        if (p.hasLeistung(Hzv.WL_KBS.gnr(gebLeistung), ctx.billingQuartal)) {
            // hat der Patient eine gesicherte Impfdiagnose?
            var hatImpfdiagnose = p.hasDiagnoseBeginntMit("Z2", "G", ctx.billingQuartal);

            // Any confirmed diagnosis starting with Z2 suppresses the alarm, even one not tied to
            // this vaccination code.
            if (!hatImpfdiagnose) {
                // Pruefe, ob unter einem der Diagnose-Schlüssel eine der impfziffern von gebLeistung ist.
                String diagnose = firstLookup.entrySet().stream()
                        .filter(e -> e.getValue().contains(gebLeistung))
                        .map(Map.Entry::getKey)
                        .findFirst()
                        .orElse("(keine passende Diagnose)");
                // Without an entry in secondLookup, the text is the code followed by a space.
                var impfung = gebLeistung + " " + secondLookup.getOrDefault(gebLeistung, "");

                aktion.setParameter("Diagnose", diagnose);
                aktion.setParameter("Impfung", impfung);
                return true;
            }
        }
        return false;
    }

    @Rule(
            name = "gesicherte Impfdiagnose {input} ohne Impfziffer",
            hzv = Hzv.WL_KBS,
            gnr = "U11.9|Z23.0|Z23.1|Z23.5|Z23.6|Z23.7|Z23.8|Z24.0|Z24.1|Z24.2|Z24.3|Z24.4|Z24.5|Z24.6|Z25.1|Z25.8|Z27.1|Z27.3|Z27.4|Z27.8|Z29.8",
            action = ActionType.UEBERPRUEFEN,
            apk = ApkModus.U_UNTERSUCHUNG
    )
    @RuleRequirement(AQ)
    public static String diagnosisWithoutVaccination(RuleContext ctx, Patient p, String gebLeistung) {
        // Hole die mit der Diagnose verbundene Ziffer, denn diese muss abgerechnet worden sein, um den Alarm zu vermeiden
        var ziffer = firstLookup.getOrDefault(gebLeistung, "");
        if(ziffer.isEmpty()) {
            // ohne zugeordnete Ziffer kein Alarm
            return null;
        }
        // The alarm needs a Schein in the quarter as well as the confirmed diagnosis. The whole
        // |-list goes to gnr as one pattern, in the same form used for the U-exam codes. The
        // returned codes, joined with /, fill the message, and null means no alarm.
        if(p.hasScheinInQuartal(ctx.billingQuartal) && p.hasDiagnoseBeginntMit(gebLeistung, "G", ctx.billingQuartal) && !p.hasLeistung(Hzv.WL_KBS.gnr(ziffer), ctx.billingQuartal)) {
            // Wenn die Diagnose aktuell gesichert im laufenden Schein UND die zugehörige Leistung(en) nicht angesetzt wurde(n), dann alarmieren
            return ziffer.replace("|","/");
        } else {
            return null;
        }
    }

    @Rule(
            name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich",
            gnr = "01480",
            action = ActionType.POTENTIAL
    )
    @RuleRequirement(BIS_VORJAHR)
    public static boolean organDonationCounselingPossible(RuleContext ctx, Patient p, Action aktion) {
        // The counselling hint is only for patients who are not in HzV this quarter, yet it still
        // needs a KBS 0000 entry. The lookback checks the plain code 01480 up to the previous
        // year. Age is taken at the run date and must be above 13.
        if (ctx.isHzvPatientInBillingQuartal(p))
            return false;

        // Es gibt Scheine von KBS in dem Abrechnungsquartal
        if (!p.hasLeistung(Hzv.WL_KBS.gnr("0000"), ctx.billingQuartal))
            return false;
        // Aktion aktualisieren
        aktion.setAPK(new APK(p.getLeistung(Hzv.WL_KBS.gnr("0000"), 1L, ctx.billingQuartal)));
        // Ziffer nicht im letzten Jahr abgerechnet
        return !p.hasLeistung("01480", Quartal.getBisVorjahr(ctx.billingQuartal)) && p.getAlterAnTag(new Date()) > 13;
    }
}
