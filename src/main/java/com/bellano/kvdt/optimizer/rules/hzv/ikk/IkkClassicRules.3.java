package com.bellano.kvdt.optimizer.rules.hzv.ikk;

import static com.bellano.kvdt.optimizer.misc.Hzv.BUNDESWEIT_IKK;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Quartale;
import java.util.Date;

@Rules(RuleCategory.HZV)
public class IkkClassicRules {

    private static final String areaCodePrefixes = "01707|01711|01712|01713|01714|01715|01716|01717|01718|01719|01723";

    @Rule(name = "HzV IKK classic Vertreterpauschale (0004) nur 1 Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "0004", hzv = BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean vertreterRepeatedInCase(RuleContext context, Patient patient) {
        // Counted across the whole billing quarter, so a second 0004 anywhere in the case is
        // flagged.
        return patient.getLeistungCount(BUNDESWEIT_IKK.gnr("0004"), context.billingQuartal) > 1;
    }

    @Rule(name = "HzV IKK classic Vertreterpauschale (0004) am Behandlungstag nicht neben 0005 abrechenbar", action = ActionType.ENTFERNEN, gnr = "0005", hzv = BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean vertreterWithZielauftragSameDay(RuleContext context, Patient patient, Date datum) {
        return patient.hasLeistung(BUNDESWEIT_IKK.gnr("0004"), context.billingQuartal, datum) && patient
                .hasLeistung(BUNDESWEIT_IKK.gnr("0005"), context.billingQuartal, datum);
    }

    @Rule(name = "HzV IKK classic Vertreterpauschale (0004) benötigt mind. einen Arzt-Patienten-Kontakt", action = ActionType.ENTFERNEN, gnr = "0004", hzv = BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean vertreterWithoutContact(RuleContext context, Patient patient) {
        // 0004 anywhere in the quarter is flagged if no 0000 contact exists anywhere in that
        // quarter. The days need not match.
        return patient.hasLeistung(BUNDESWEIT_IKK.gnr("0004"), context.billingQuartal) && !patient
                .hasLeistung(BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal);
    }

    @Rule(name = "HzV IKK classic Zielauftragspauschale (0005) benötigt mind. einen Arzt-Patienten-Kontakt", action = ActionType.ENTFERNEN, gnr = "0005", hzv = BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean zielauftragWithoutContact(RuleContext context, Patient patient) {
        return patient.hasLeistung(BUNDESWEIT_IKK.gnr("0005"), context.billingQuartal) && !patient
                .hasLeistung(BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal);
    }

    @Rule(name = "HzV IKK classic Zielauftragspauschale (0005) nur 1 Mal am Behandlungstag abrechenbar", action = ActionType.ENTFERNEN, gnr = "0005", hzv = BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean zielauftragRepeatedDaily(RuleContext context, Patient patient, Date datum) {
        // Counted per treatment day only, so one 0005 on each of several days is not flagged.
        return patient.getLeistungCountFromDate(BUNDESWEIT_IKK.gnr("0005"), context.billingQuartal, datum) > 1;
    }

    @Rule(name = "HzV IKK classic Besuch (01410) max. 1 Mal am Behandlungstag abrechenbar", action = ActionType.ENTFERNEN, gnr = "01410", hzv = BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean besuchRepeatedDaily(RuleContext context, Patient patient, Date datum) {
        return patient.getLeistungCountFromDate(BUNDESWEIT_IKK.gnr("01410"), context.billingQuartal, datum) > 1;
    }

    @Rule(name = "HzV IKK classic Mitbesuch (01413) 1 Mal am Behandlungstag abrechenbar", action = ActionType.ENTFERNEN, gnr = "01413", hzv = BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean mitbesuchRepeatedDaily(RuleContext context, Patient patient, Date datum) {
        return patient.getLeistungCountFromDate(BUNDESWEIT_IKK.gnr("01413"), context.billingQuartal, datum) > 1;
    }

    @Rule(name = "HzV IKK classic Mitbesuch (01413) am Behandlungstag nicht neben 01410 abrechenbar", action = ActionType.ENTFERNEN, gnr = "01413", hzv = BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean mitbesuchWithBesuchSameDay(RuleContext context, Patient patient, Date datum) {
        // Both codes must fall on the same day. On different days of the quarter they do not
        // conflict.
        return patient.hasLeistung(BUNDESWEIT_IKK.gnr("01413"), context.billingQuartal, datum) && patient
                .hasLeistung(BUNDESWEIT_IKK.gnr("01410"), context.billingQuartal, datum);
    }

    @Rule(name = "HzV IKK classic Gesundheitsuntersuchung (01732) nur 1 Mal in 2 Kalenderjahren abrechenbar", action = ActionType.ENTFERNEN, gnr = "01732", hzv = BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean gesundheitsuntersuchungRepeatedInTwoYears(RuleContext context, Patient patient) {
        // Fires only when 01732 is present in the current quarter and the range from
        // Quartal.getBisVorjahr holds more than one 01732.
        return patient.hasLeistung(BUNDESWEIT_IKK.gnr("01732"), context.billingQuartal) && patient
                .getLeistungCount(BUNDESWEIT_IKK.gnr("01732"), Quartal.getBisVorjahr(context.billingQuartal)) > 1;
    }

    @Rule(name = "HzV IKK classic Gesundheitsuntersuchung (01732) ab dem 36. Lebensjahr möglich", action = ActionType.POTENTIAL, gnr = "01732", hzv = BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean gesundheitsuntersuchungAgeEligible(RuleContext context, Patient patient, Date datum) {
        //Wenn bereits zielauftrag/vertreter...
        if (patient.hasLeistung(BUNDESWEIT_IKK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }
        //Wenn bereits die Untersuchung abgerechnet wurde
        if (patient.hasLeistung(BUNDESWEIT_IKK.gnr("01732"), Quartal.getBisVorjahr(context.billingQuartal))) {
            return false;
        }
        if (patient.hasLeistung(BUNDESWEIT_IKK.gnr("01732B"), Quartal.getBisVorjahr(context.billingQuartal))) {
            return false;
        }
        if (patient.hasLeistung("01732|01732B", Quartal.getBisVorjahr(context.billingQuartal))) {
            return false;
        }

        // Age is taken on the treatment day. An age above 34 means 35 or older, which is the 36th
        // year of life named in the rule. A 0000 contact on that same day is also required.
        return patient.hasLeistung(BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal, datum) && patient
                .getAlterAnTag(datum) > 34;
    }

    @Rule(name = "HzV IKK classic Gesundheitsuntersuchung (01732) erst ab dem 36. Lebensjahr abrechenbar", action = ActionType.ENTFERNEN, gnr = "01732", hzv = BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean gesundheitsuntersuchungTooYoung(RuleContext context, Patient patient, Date datum) {
        // Uses the same boundary as the potential rule: ages up to 34 are removed, and 35 is the
        // first accepted age.
        return patient.hasLeistung(BUNDESWEIT_IKK.gnr("01732"), context.billingQuartal, datum) && patient
                .getAlterAnTag(datum) < 35;
    }

    @Rule(name = "HzV IKK classic Gesundheitsuntersuchung (01732) nur durch den Betreuarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "01732", hzv = BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean gesundheitsuntersuchungNotByCaregiver(RuleContext context, Patient patient) {
        if (!patient.hasLeistung(BUNDESWEIT_IKK.gnr("01732"), context.billingQuartal)) {
            return false;
        }
        if (!patient.hasLeistung(BUNDESWEIT_IKK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }

        // Both guards above ensure each lookup finds an entry. The rule fires when the 01732 entry
        // carries the same LANR as the 0004|0005 entry, so the doctor who billed the substitute or
        // referral flat rate also billed the examination.
        return patient.getLeistung(BUNDESWEIT_IKK.gnr("01732"), 1L, context.billingQuartal).getLanr()
                .equals(patient.getLeistung(BUNDESWEIT_IKK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr());
    }

    @Rule(name = "HzV IKK classic Einmalige Gesundheitsuntersuchung (01732B) nur 1 Mal im Alter zwischen 18 und 34 abrechenbar", action = ActionType.ENTFERNEN, gnr = "01732B", hzv = BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean einmaligeUntersuchungRepeated(RuleContext context, Patient patient) {

        // Any 01732B in the current quarter together with any 01732B in the earlier range is
        // flagged, so the code counts once per patient.
        return patient.hasLeistung(BUNDESWEIT_IKK.gnr("01732B"), context.billingQuartal) && patient
                .hasLeistung(BUNDESWEIT_IKK.gnr("01732B"), Quartal.getBisVorjahr(context.billingQuartal));
    }

    @Rule(name = "HzV IKK classic Einmalige Gesundheitsuntersuchung (01732B) nur für Versicherten ab 18 bis 34 abrechenbar", action = ActionType.ENTFERNEN, gnr = "01732B", hzv = BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean einmaligeUntersuchungAgeOutOfRange(RuleContext context, Patient patient, Date datum) {
        // The accepted range is 18 to 34 inclusive, judged by the age on the treatment day.
        return patient.hasLeistung(BUNDESWEIT_IKK.gnr("01732B"), context.billingQuartal, datum) && (patient
                .getAlterAnTag(datum) < 18 || patient.getAlterAnTag(datum) > 34);
    }

    @Rule(name = "HzV IKK classic Unvorhergesehene Inanspruchnahme I nur in Ausnahmefällen am Behandlungstag mehrfach abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "01100|01100B|01100C", hzv = BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergesehenIRepeatedDaily(RuleContext context, Patient patient, String gnr, Date datum) {
        // A repeat only prompts a check, because repeats are allowed in exceptional cases.
        return patient.getLeistungCountFromDate(BUNDESWEIT_IKK.gnr(gnr), context.billingQuartal, datum) > 1;
    }

    @Rule(name = "HzV IKK classic Unvorhergesehene Inanspruchnahme I am Behandlungstag nicht neben 0005 abrechenbar", action = ActionType.ENTFERNEN, gnr = "0005", hzv = BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergesehenINotWithZielauftrag(RuleContext context, Patient patient, Date datum) {
        // The rule targets 0005, so when 01100, 01100B or 01100C falls on the same day, the 0005
        // entry is the one removed.
        return patient.hasLeistung(BUNDESWEIT_IKK.gnr("0005"), context.billingQuartal, datum) && patient
                .hasLeistung(BUNDESWEIT_IKK.gnr("01100|01100B|01100C"), context.billingQuartal, datum);
    }

    @Rule(name = "HzV IKK classic Unvorhergesehene Inanspruchnahme I (2. am gleichen Tag) (01100B) nur neben 01100 abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "01100B", hzv = BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergesehenI2NeedsI(RuleContext context, Patient patient, Date datum) {
        // 01100B needs a plain 01100 on the same day, and 01100C in turn needs 01100B, forming a
        // chain.
        return patient.hasLeistung(BUNDESWEIT_IKK.gnr("01100B"), context.billingQuartal, datum) && !patient
                .hasLeistung(BUNDESWEIT_IKK.gnr("01100"), context.billingQuartal, datum);
    }

    @Rule(name = "HzV IKK classic Unvorhergesehene Inanspruchnahme I (3. am gleichen Tag) (01100C) nur neben 01100B abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "01100C", hzv = BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergesehenI3NeedsI2(RuleContext context, Patient patient, Date datum) {
        return patient.hasLeistung(BUNDESWEIT_IKK.gnr("01100C"), context.billingQuartal, datum) && !patient
                .hasLeistung(BUNDESWEIT_IKK.gnr("01100B"), context.billingQuartal, datum);
    }

    @Rule(name = "HzV IKK classic Unvorhergesehene Inanspruchnahme I - 2. am gleichen Tag in 01100B umsetzen", action = ActionType.UEBERPRUEFEN, gnr = "01100", hzv = BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergesehenISecondToB(RuleContext context, Patient patient, Date datum) {
        // Exactly 2 entries are needed. At 3 the count no longer matches here, and the third-to-C
        // rule handles the day instead.
        return patient.getLeistungCountFromDate(BUNDESWEIT_IKK.gnr("01100"), context.billingQuartal, datum) == 2;
    }

    @Rule(name = "HzV IKK classic Unvorhergesehene Inanspruchnahme I - 3. am gleichen Tag in 01100C umsetzen", action = ActionType.UEBERPRUEFEN, gnr = "01100|01100B", hzv = BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergesehenIThirdToC(RuleContext context, Patient patient, String gnr, Date datum) {
        // Only the single code passed as gnr is counted, so 01100 and 01100B are checked
        // separately. Each fires only when that code appears exactly 3 times on the day.
        return patient.getLeistungCountFromDate(BUNDESWEIT_IKK.gnr(gnr), context.billingQuartal, datum) == 3;
    }

    @Rule(name = "HzV IKK classic Unvorhergesehene Inanspruchnahme II - 2. am gleichen Tag in 01101B umsetzen", action = ActionType.UEBERPRUEFEN, gnr = "01101", hzv = BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergesehenIISecondToB(RuleContext context, Patient patient, Date datum) {
        // Exactly 2 entries of 01101 on one day; a third shifts the case to the 01101C rule.
        return patient.getLeistungCountFromDate(BUNDESWEIT_IKK.gnr("01101"), context.billingQuartal, datum) == 2;
    }

    @Rule(name = "HzV IKK classic Unvorhergesehene Inanspruchnahme II - 3. am gleichen Tag in 01101C umsetzen", action = ActionType.UEBERPRUEFEN, gnr = "01101|01101B", hzv = BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergesehenIIThirdToC(RuleContext context, Patient patient, String gnr, Date datum) {
        // Same scheme as for 01100: each of 01101 and 01101B is counted on its own, and only
        // exactly 3 matches.
        return patient.getLeistungCountFromDate(BUNDESWEIT_IKK.gnr(gnr), context.billingQuartal, datum) == 3;
    }

    @Rule(name = "HzV IKK classic Unvorhergesehene Inanspruchnahme II nur in Ausnahmefällen am Behandlungstag mehrfach abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "01101|01101B|01101C", hzv = BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergesehenIIRepeatedDaily(RuleContext context, Patient patient, String gnr, Date datum) {
        return patient.getLeistungCountFromDate(BUNDESWEIT_IKK.gnr(gnr), context.billingQuartal, datum) > 1;
    }

    @Rule(name = "HzV IKK classic Unvorhergesehene Inanspruchnahme II am Behandlungstag nicht neben 0005 abrechenbar", action = ActionType.ENTFERNEN, gnr = "0005", hzv = BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergesehenIINotWithZielauftrag(RuleContext context, Patient patient, Date datum) {
        // As above, 0005 is removed when any 01101 variant shares its day.
        return patient.hasLeistung(BUNDESWEIT_IKK.gnr("01101|01101B|01101C"), context.billingQuartal, datum) && patient
                .hasLeistung(BUNDESWEIT_IKK.gnr("0005"), context.billingQuartal, datum);
    }

    @Rule(name = "HzV IKK classic Unvorhergesehene Inanspruchnahme II (2. am gleichen Tag) (01101B) nur neben 01101 abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "01101B", hzv = BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergesehenII2NeedsII(RuleContext context, Patient patient, Date datum) {
        // 01101B needs 01101 on the same day, mirroring the 01100 chain.
        return patient.hasLeistung(BUNDESWEIT_IKK.gnr("01101B"), context.billingQuartal, datum) && !patient
                .hasLeistung(BUNDESWEIT_IKK.gnr("01101"), context.billingQuartal, datum);
    }

    @Rule(name = "HzV IKK classic Unvorhergesehene Inanspruchnahme II (3. am gleichen Tag) (01101C) nur neben 01101B abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "01101C", hzv = BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergesehenII3NeedsII2(RuleContext context, Patient patient, Date datum) {
        return patient.hasLeistung(BUNDESWEIT_IKK.gnr("01101C"), context.billingQuartal, datum) && !patient
                .hasLeistung(BUNDESWEIT_IKK.gnr("01101B"), context.billingQuartal, datum);
    }

    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff höchstens 5 mal am Behandlungstag abrechenbar", action = ActionType.ENTFERNEN, gnr = "02300|02301|02302|02300B|02301B|02302B|02300C|02301C|02302C|02300D|02301D|02302D|02300E|02301E|02302E", hzv = BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean kleinchirurgischRepeatedOverLimit(RuleContext context, Patient patient, Date datum, String gnr) {
        // With one of the listed D22/T01 diagnoses of type "G", up to 5 procedures of one code per
        // day pass. A sixth or later one is removed.
        return patient.getLeistungCountFromDate(BUNDESWEIT_IKK.gnr(gnr), context.billingQuartal, datum) > 5
                && patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
    }

    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff am Behandlungstag mehrfach nebeneinander ohne entsprechende Diagnose nicht abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "02300|02301|02302|02300B|02301B|02302B|02300C|02301C|02302C|02300D|02301D|02302D|02300E|02301E|02302E", hzv = BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean kleinchirurgischUndiagnosedRepeated(RuleContext context, Patient patient, Date datum, String gnr) {
        // Without any diagnosis beginning with D22 or T01, a second procedure of the same code on
        // the same day is already enough to flag.
        return patient.getLeistungCountFromDate(BUNDESWEIT_IKK.gnr(gnr), context.billingQuartal, datum) > 1
                && !patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    @Rule(name = "HzV IKK classic Kleinchirurgischer Eingriff I (02300) zweiter Eingriff in 02300B umsetzen", action = ActionType.UEBERPRUEFEN, gnr = "02300", hzv = BUNDESWEIT_IKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean kleinchirurgischSecondToB(RuleContext context, Patient patient, Date datum) {
        // Exactly 2 entries of 02300 on one day, with a D22/T01 diagnosis, prompt renaming the
        // second to 02300B.
        return patient.getLeistungCountFromDate(BUNDESWEIT_IKK.gnr("02300"), context.billingQuartal, datum) == 2
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

}
