package com.bellano.kvdt.optimizer.rules.hzv.bahnbkk;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;

/**
 * Each static method returns true when its rule applies to the patient. Rules marked daily = true
 * also receive the treatment day and are judged per day.
 */
@Rules(RuleCategory.HZV)
public class BahnBkkRules
{
    private static final String DIABETES_HYPERTENSION_CODES = "E10|E11|E12|E13|E14"
            + "|I10|I11|I12|I13|I15";



    // ------- HK Unvorhergesehene Inanspruchnahme----------------------------------------------------------------------------

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme I dritte am gleichen Tag (01100C) nur 1 Mal am Behandlungstag abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01100C",
            daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergeseheneInanspruchnahme01100CEinmalTaeglich(RuleContext ctx, Patient patient, Date tag)
    {
        // More than one 01100C on the same day is flagged.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01100C"), ctx.billingQuartal, tag) > 1;
    }

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme II (01101) am Behandlungstag nicht neben Zielauftragspauschale (0005) abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01101",
            daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergeseheneInanspruchnahme01101NebenZielauftrag(RuleContext ctx, Patient patient, Date tag)
    {
        // Both codes must fall on the same treatment day. On different days of the quarter the
        // pair passes.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01101"), ctx.billingQuartal, tag)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005"), ctx.billingQuartal, tag);
    }

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme II (01101) in Ausnahmefällen mehrfach am Behandlungstag abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01101",
            daily = true, action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergeseheneInanspruchnahme01101Mehrfach(RuleContext ctx, Patient patient, Date tag)
    {
        // This only asks for a check rather than a removal, because several 01101 on one day are
        // allowed in exceptional cases.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01101"), ctx.billingQuartal, tag) > 1;
    }

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme II zweite am gleichen Tag in 01101B umsetzen",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01101",
            daily = true, action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergeseheneInanspruchnahme01101ZweiteIn01101B(RuleContext ctx, Patient patient, Date tag)
    {
        // Matches exactly two 01101 on the day. With a third one the count is 3, and this rule no
        // longer applies.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01101"), ctx.billingQuartal, tag) == 2;
    }

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme II dritte am gleichen Tag in 01101C umsetzen",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01101",
            daily = true, action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergeseheneInanspruchnahme01101DritteIn01101C(RuleContext ctx, Patient patient, Date tag)
    {
        // Counts 01101 and 01101B together, so a third service on one day is caught whatever the
        // first two were converted to. Example: 01101, 01101B, 01101 gives 3 and is flagged. Only
        // exactly three matches.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01101|01101B"), ctx.billingQuartal, tag) == 3;
    }

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme II dritte am gleichen Tag (01101C) nur 1 Mal am Behandlungstag abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01101C",
            daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergeseheneInanspruchnahme01101CEinmalTaeglich(RuleContext ctx, Patient patient, Date tag)
    {
        // More than one 01101C on the same day is removed. Conversion to 01101C is handled by the
        // rule above.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01101C"), ctx.billingQuartal, tag) > 1;
    }


    // ------- HK Früherkennungsuntersuchungen ----------
    @Rule(
            name = "HzV BAHN-BKK Patient ist zu jung für Beratung zum Ultraschallscreening auf Bauchaortenaneurysmen (01747)",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01747",
            daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean beratung01747ZuJung(RuleContext ctx, Patient patient, Date tag)
    {
        // Age is taken on the given treatment day. The rule fires only on days when the patient is
        // under 65.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01747"), ctx.billingQuartal, tag)
          && patient.getAlterAnTag(tag) < 65;
    }

    @Rule(
            name = "HzV BAHN-BKK Beratung zum Ultraschallscreening auf Bauchaortenaneurysmen (01747) nur bei Männern abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01747",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean beratung01747NurMaenner(RuleContext ctx, Patient patient)
    {
        // Every value other than exactly "M" is treated as not male and leads to removal.
        if(patient.getGeschlecht().equals("M")) return false;
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01747"), ctx.billingQuartal);
    }

    @Rule(
            name = "HzV BAHN-BKK Beratung zum Ultraschallscreening auf Bauchaortenaneurysmen (01747) nur 1 Mal im Leben abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01747",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean beratung01747EinmalImLeben(RuleContext ctx, Patient patient)
    {
        // The count runs over earlier quarters without the billing quarter. The current quarter's
        // entry alone can therefore never trip this rule, and it fires only when earlier entries
        // number more than one.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01747"), ctx.billingQuartal)
          && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01747"),
                                              Quartal.getBisVorjahrOhneAq(ctx.billingQuartal)) > 1;
    }

    @Rule(
            name = "HzV BAHN-BKK Sonographische Untersuchung auf Bauchaortenaneurysmen (01748) nur 1 Mal im Leben abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01748",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean sonographie01748EinmalImLeben(RuleContext ctx, Patient patient)
    {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01748"), ctx.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01748"),
                Quartal.getBisVorjahrOhneAq(ctx.billingQuartal)) > 1;
    }

    @Rule(
            name = "HzV BAHN-BKK Patient ist zu jung für Sonographische Untersuchung auf Bauchaortenaneurysmen (01748)",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01748",
            daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean sonographie01748ZuJung(RuleContext ctx, Patient patient, Date tag)
    {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01748"), ctx.billingQuartal, tag)
                && patient.getAlterAnTag(tag) < 65;
    }

    @Rule(
            name = "HzV BAHN-BKK Sonographische Untersuchung auf Bauchaortenaneurysmen (01748) nur bei Männern abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01748",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean sonographie01748NurMaenner(RuleContext ctx, Patient patient)
    {
        if(patient.getGeschlecht().equals("M")) return false;
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01748"), ctx.billingQuartal);
    }

    // -------- HK Hausärztlichgeriatrisches Basisassessment ---------
    @Rule(
            name = "HzV BAHN-BKK Hausärztlichgeriatrisches Basisassessment (03240) höchstens 2 Mal im Versichertenteilnahmejahr abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "03240",
            action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean basisassessment03240MaxZweiMalImJahr(RuleContext ctx, Patient patient)
    {
        // The billing quarter and the three before it stand in for the participation year. More
        // than 2 in these four quarters means a third or later assessment. It is only flagged if
        // the billing quarter itself holds 03240.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("03240"), ctx.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("03240"),
                                              Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 2;
    }

    @Rule(
            name = "HzV BAHN-BKK Hausärztlichgeriatrisches Basisassessment (03240) max. 1 Mal am Behandlungstag abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "03240",
            daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean basisassessment03240EinmalTaeglich(RuleContext ctx, Patient patient, Date tag)
    {
        // Limits 03240 to one per treatment day, separately from the four-quarter limit above.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("03240"), ctx.billingQuartal, tag) > 1;
    }


    // ---------- Abdominelle Sonographie ----------------
    @Rule(
            name = "HzV BAHN-BKK Abdominelle Sonographie (33042) höchstens 2 Mal im Behandlungsfall abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "33042",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean sonographie33042MaxZweiMalImFall(RuleContext ctx, Patient patient)
    {
        // The billing quarter counts as the Behandlungsfall. A third or later 33042 in it is
        // flagged.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("33042"), ctx.billingQuartal) > 2;
    }

    @Rule(
            name = "HzV BAHN-BKK Abdominelle Sonographie (33042) max. 1 Mal am Behandlungstag abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "33042",
            daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean sonographie33042EinmalTaeglich(RuleContext ctx, Patient patient, Date tag)
    {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("33042"), ctx.billingQuartal, tag) > 1;
    }

    // ---------- Hausbesuch ----------------
    @Rule(
            name = "HzV BAHN-BKK Hausbesuch (01410) am Behandlungstag max. 1 Mal abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01410",
            daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean hausbesuch01410EinmalTaeglich(RuleContext ctx, Patient patient, Date tag)
    {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01410"), ctx.billingQuartal, tag) > 1;
    }

    // -------- Mitbesuch -----------------
    @Rule(
            name = "HzV BAHN-BKK Mitbesuch (1413) einmal am Behandlungstag abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "1413",
            daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean mitbesuch1413EinmalTaeglich(RuleContext ctx, Patient patient, Date tag)
    {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("1413"), ctx.billingQuartal, tag) > 1;
    }
    @Rule(
            name = "HzV BAHN-BKK Mitbesuch (1413) nicht neben 1410|1416|1417 abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "1413",
            daily = true, action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean mitbesuch1413NebenBesuch(RuleContext ctx, Patient patient, Date tag)
    {
        // Same-day check against any of 1410, 1416 or 1417. This asks for a check rather than a
        // removal.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("1413"), ctx.billingQuartal, tag)
          && patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("1410|1416|1417"), ctx.billingQuartal, tag);
    }

    // --------- Modul „Shared-Decision-Making“ ----

    @Rule(
            name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Einsatz von arriba (00038) höchstens 2 Mal im Kalenderjahr abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "00038",
            daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.BIS_JAHRESANFANG})
    public static boolean arriba00038MaxZweiMalImJahr(RuleContext ctx, Patient patient, Date tag)
    {
        // Only flagged when the billing quarter holds 00038, so an excess confined to earlier
        // quarters of the year does not touch this quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00038"), ctx.billingQuartal)
         && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00038"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 2;
    }

    @Rule(
            name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Einsatz von arriba (00038) einmal im Behandlungsfall abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "00038",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean arriba00038EinmalImFall(RuleContext ctx, Patient patient)
    {
        // The billing quarter counts as the Behandlungsfall, so a second 00038 in it is flagged.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00038"), ctx.billingQuartal) > 1;
    }

    /**
     * Both services must be on the same day. 00038 and 00039 on different days of the quarter pass
     * here.
     */
    @Rule(
            name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Einsatz von arriba (00038) nicht neben 00039 abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "00039",
            daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean arriba00038NebenNachsorge00039(RuleContext ctx, Patient patient, Date tag)
    {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00038"), ctx.billingQuartal, tag)
          && patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00039"), ctx.billingQuartal, tag);
    }

    @Rule(
            name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Einsatz von arriba (00038) nur durch den Betreuarzt abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "00038",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean arriba00038NurBetreuarzt(RuleContext ctx, Patient patient)
    {
        // These two guards make sure both lookups below have a matching entry in the billing
        // quarter. Without 0004 or 0005 there is nothing to compare against, so the rule stays
        // silent.
        if(!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00038"), ctx.billingQuartal)) return false;
        if(!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal)) return false;

        // The two LANRs compared here are the entries fetched with 1L for 00038 and for 0004|0005.
        // If they differ, 00038 is flagged. Any further entries of either code are not looked at.
        return !patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00038"), 1L, ctx.billingQuartal).getLanr()
                .equals(
                    patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr()
                );
    }

    @Rule(
            name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Nachsorgekontrolle bei positivem Befund (00039) einmal im Folgequartal nach Einsatz von arriba (00038) abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "00039",
            action = ActionType.NACHTRAGEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean nachsorge00039Nachtragen(RuleContext ctx, Patient patient)
    {
        // The depression codes with qualifier "G" must show up in at least one of the four
        // previous quarters and also, in the next check, in the billing quarter itself.
        if(!patient.hasDiagnoseBeginntMit(
                "F32.0|F32.1|F32.2|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4",
                "G",
                Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4))
        ) return false;

        if(!patient.hasDiagnoseBeginntMit(
                "F32.0|F32.1|F32.2|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4",
                "G",
                ctx.billingQuartal)
        ) return false;

        // If 00039 is already billed this quarter, nothing is added, so the suggestion can never
        // produce a second 00039.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00039"), ctx.billingQuartal))
            return false;

        if(!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal))
            return false;

        // Nicht, wenn der Arzt der 0000 auch 0004 oder 0005 abgerechnet hat
        ScheinLeistung leistung0000 = patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), 1L, ctx.billingQuartal);

        // The Nachsorge is not suggested when the doctor who billed 0000 also billed 0004 or 0005
        // in the quarter. LANRs are compared with equals, so the guard above must have found a
        // 0000 entry first.
        if(patient.getLeistungen(ctx.billingQuartal).stream().anyMatch(l ->
            (l.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004"))
                    || l.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005")))
                        && l.getLanr().equals(leistung0000.getLanr()
        ))) return false;


        // 00038 must sit in the directly preceding quarter. An 00038 two or more quarters back
        // does not make 00039 due.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00038"), ctx.quartalMinus1)
                && patient.hasDiagnose("F32.0|F32.1|F32.2|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4", "G", ctx.billingQuartal);
    }

    @Rule(
            name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Nachsorgekontrolle bei positivem Befund (00039) nur im Folgequartal nach Einsatz von arriba (00038) abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "00039",
            daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean nachsorge00039NurImFolgequartal(RuleContext ctx, Patient patient, Date tag)
    {
        // If 00038 was billed in the previous quarter, 00039 is allowed. Otherwise every day with
        // 00039 in the billing quarter is flagged.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00038"), ctx.quartalMinus1)) return false;

        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00039"), ctx.billingQuartal, tag);
    }

    @Rule(
            name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Nachsorgekontrolle bei positivem Befund (00039) nur einmal im Folgequartal nach Einsatz von arriba (00038) abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "00039",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean nachsorge00039EinmalImFolgequartal(RuleContext ctx, Patient patient)
    {
        // More than one 00039 in the billing quarter is flagged, whether or not 00038 was billed
        // before.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00039"), ctx.billingQuartal) > 1;
    }
}
