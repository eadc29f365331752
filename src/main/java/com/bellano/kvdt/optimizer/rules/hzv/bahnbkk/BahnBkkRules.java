package com.bellano.kvdt.optimizer.rules.hzv.bahnbkk;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;
import java.util.Date;

@Rules({RuleCategory.HZV})
public class BahnBkkRules {

    /** IK-Nummern der BAHN-BKK */
    private static final String BAHNBKK_IK_LIST = "109928636|109936829|109937944|109938320|109938503|109938331|109936852|109936874|109531272|109920514|109920525|109920569|109920536|109920547|109920558|109936830|109937955|109936841|109936863|109938319|109938342|109929114|109929249|109938353";

    /** Diagnosecodes für Diabetes und Hypertonie */
    private static final String DIABETES_HYPERTENSION_CODES = "E10|E11|E12|E13|E14|I10|I11|I12|I13|I15";

    /** Diagnosecodes für Depression */
    private static final String DEPRESSION_DIAGNOSES = "F32.0|F32.1|F32.2|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4";

    private static final String gnrList01707 = "01707|01711|01712|01713|01714|01715|01716|01717|01718|01719|01723";

    /**
     * Regeln gelten nur für die KV Hessen
     */
    @RulePrerequisite
    public static boolean isKvHessen(RuleContext context) {
        // A false result here keeps every rule of this class from applying.
        return context.isKv("Hessen");
    }

    /**
     * Regeln gelten nur für HzV-Patienten der BAHN-BKK mit bundesweitem HzV-Vertrag
     */
    @RulePrerequisite
    public static boolean isBahnBkkPatient(RuleContext context, Patient patient) {
        // All three conditions must hold: an IK from the pipe-separated BAHN-BKK list, HzV status
        // in this context, and the nationwide BAHN-BKK contract.
        return patient.hasIk(BAHNBKK_IK_LIST)
                && context.isHzvPatient(patient) && patient.hasHzvVertrag(Hzv.BUNDESWEIT_BAHNBKK);
    }

    /**
     * HZV BAHN-BKK bundesweit
     * Behandlungspauschale Chroniker (0003) nur einmal im Behandlungsfall abrechenbar
     */
    @Rule(name = "HzV BAHN-BKK Behandlungspauschale Chroniker (0003) nur einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0003",
            hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean hasRepeatedChronicFlatRate(RuleContext context, Patient patient) {

        // This counts every contract 0003 in the billing quarter. One is allowed; a second gives a
        // count of 2 and the rule fires.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("0003"), context.billingQuartal) > 1;
    }

    /**
     * HZV BAHN-BKK bundesweit
     * Behandlungspauschale Chroniker (0003) nur durch Betreuarzt abrechenbar
     */
    @Rule(name = "HzV BAHN-BKK Behandlungspauschale Chroniker (0003) nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0003",
            hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isChronicFlatRateByCareDoctor(RuleContext context, Patient patient) {

        // Wenn keine 0003, nächste Regel prüfen
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0003"), context.billingQuartal)) {
            // Both early returns make sure a 0003 and a 0004/0005 exist in the quarter before the
            // getLeistung(..., 1L, ...) lookups below call getLanr(). For each code only the one
            // entry picked by 1L is compared, and equal LANRs mark the 0003 for removal.
            return false;
        }

        // Wenn keine Vertreter-/Zielauftragspauschale, nächste Regel prüfen
        if (!(patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal))) {
            return false;
        }

        // Wenn LANR 0003 gleich LANR 0004/0005, Problem, sonst nächste Regel prüfen
        return patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0003"), 1L, context.billingQuartal).getLanr()
                .equals(patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr());
    }

    /**
     * HZV BAHN-BKK bundesweit
     * Behandlungspauschale Chroniker (0003) benötigt im Behandlungsfall mind. einen Arzt-Patienten-Kontakt
     */
    @Rule(name = "HzV BAHN-BKK Behandlungspauschale Chroniker (0003) benötigt im Behandlungsfall mind. einen Arzt-Patienten-Kontakt",
            action = ActionType.UEBERPRUEFEN,
            gnr = "0003",
            hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksPhysicianContactChronic(RuleContext context, Patient patient) {
        // A 0000 anywhere in the quarter counts as the contact. Without one, the 0003 is flagged
        // for review, not removed.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0003"), context.billingQuartal)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal);
    }

    /**
     * HZV BAHN-BKK bundesweit
     * Vertreterpauschale (0004) nur einmal im Behandlungsfall abrechenbar
     */
    @Rule(name = "HzV BAHN-BKK Vertreterpauschale (0004) nur einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0004",
            hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean hasRepeatedSubstituteFlatRate(RuleContext context, Patient patient) {

        // Same count rule as for 0003, applied to 0004 in the quarter.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004"), context.billingQuartal) > 1;
    }

    /**
     * HZV BAHN-BKK bundesweit
     * Vertreterpauschale (0004) am Behandlungstag nicht mit Zielauftragspauschale (0005) abrechenbar
     */
    @Rule(name = "HzV BAHN-BKK Vertreterpauschale (0004) am Behandlungstag nicht mit Zielauftragspauschale (0005) abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "0005",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean substituteAndTargetSameDay(RuleContext context, Patient patient, Date actualDay) {
        // Both lookups are limited to actualDay. The annotation names 0005, so on a day with both
        // flat rates the 0005 is the one put up for review.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004"), context.billingQuartal, actualDay)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005"), context.billingQuartal, actualDay);
    }

    /**
     * HZV BAHN-BKK bundesweit
     * Vertreterpauschale (0004) benötigt im Behandlungsfall mind. einen Arzt-Patienten-Kontakt
     */
    @Rule(name = "HzV BAHN-BKK Vertreterpauschale (0004) benötigt im Behandlungsfall mind. einen Arzt-Patienten-Kontakt",
            action = ActionType.UEBERPRUEFEN,
            gnr = "0004",
            hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksPhysicianContactSubstitute(RuleContext context, Patient patient) {
        // Same contact check as for 0003, applied to 0004.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004"), context.billingQuartal)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal);
    }

    /**
     * HZV BAHN-BKK bundesweit
     * Zielauftragspauschale (0005) benötigt im Behandlungsfall mind. einen Arzt-Patienten-Kontakt
     */
    @Rule(name = "HzV BAHN-BKK Zielauftragspauschale (0005) benötigt im Behandlungsfall mind. einen Arzt-Patienten-Kontakt",
            action = ActionType.UEBERPRUEFEN,
            gnr = "0005",
            hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksPhysicianContactTarget(RuleContext context, Patient patient) {
        // Same contact check as for 0003, applied to 0005.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005"), context.billingQuartal)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal);
    }

    /**
     * HZV BAHN-BKK bundesweit
     * Zielauftragspauschale (0005) max. 1 Mal am Behandlungstag abrechenbar
     */
    @Rule(name = "HzV BAHN-BKK Zielauftragspauschale (0005) max. 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "0005",
            daily = true,
            hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean hasRepeatedTargetFlatRateDaily(RuleContext context, Patient patient, Date actualDay) {

        // Only the 0005 entries of actualDay are counted. Two on one day give 2 and fire the rule,
        // while one on each of two days never does.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005"),
                context.billingQuartal, actualDay) > 1;
    }

    /**
     * HZV BAHN-BKK bundesweit
     * ePA-Aktualisierung (1641) nur einmal im Behandlungsfall abrechenbar
     */
    @Rule(name = "HzV BAHN-BKK ePA-Aktualisierung (1641) nur einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "1641",
            hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean hasRepeatedEpaUpdate(RuleContext context, Patient patient) {

        // Same count rule, applied to 1641 in the quarter.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("1641"), context.billingQuartal) > 1;
    }

    /**
     * HZV BAHN-BKK bundesweit
     * ePA-Aktualisierung (1641) nur durch Betreuarzt abrechenbar
     */
    @Rule(name = "HzV BAHN-BKK ePA-Aktualisierung (1641) nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "1641",
            hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isEpaUpdateByCareDoctor(RuleContext context, Patient patient) {

        // Unlike the 0003 rule, no LANR is compared here. Any 0004 or 0005 in the quarter together
        // with a 1641 is enough to remove the 1641.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("1641"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal);
    }

    /**
     * HZV BAHN-BKK bundesweit
     * ePA-Start (1640) nur durch Betreuarzt abrechenbar
     */
    @Rule(name = "HzV BAHN-BKK ePA-Start (1640) nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "1640",
            hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isEpaStartByCareDoctor(RuleContext context, Patient patient) {

        // Same as for 1641: a 1640 is removed whenever the quarter also holds any 0004 or 0005,
        // from any doctor.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("1640"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal);
    }

    /**
     * HZV BAHN-BKK bundesweit
     * ePA-Start (1640) max. 1 Mal pro Versichertenteilnahme abrechenbar
     */
    @Rule(name = "HzV BAHN-BKK ePA-Start (1640) max. 1 Mal pro Versichertenteilnahme abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "1640",
            hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean hasRepeatedEpaStartPerParticipation(RuleContext context, Patient patient) {

        // The rule fires only if a 1640 is billed in the current quarter. The count then runs over
        // the getBisVorvorjahr range, which @RuleRequirement(Quartale.BIS_VORVORJAHR) makes
        // available. More than one 1640 in that range flags the current one, and a start billed
        // before that range is not seen.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("1640"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("1640"),
                Quartal.getBisVorvorjahr(context.billingQuartal)) > 1;
    }

    /**
     * HZV BAHN-BKK bundesweit
     * Videosprechstunde (OVS) nur einmal im Behandlungsfall abrechenbar
     */
    @Rule(name = "HzV BAHN-BKK Videosprechstunde (OVS) nur einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "OVS",
            hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean hasRepeatedVideoConsultation(RuleContext context, Patient patient) {

        // Same count rule, applied to OVS in the quarter.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("OVS"), context.billingQuartal) > 1;
    }

    /**
     * HZV BAHN-BKK bundesweit
     * Krebsfrüherkennungsuntersuchung Mann (01731) nur einmal im Kalenderjahr abrechenbar
     */
    @Rule(name = "HzV BAHN-BKK Krebsfrüherkennungsuntersuchung Mann (01731) nur einmal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean hasRepeatedMaleCancerScreeningYearly(RuleContext context, Patient patient) {
        // The current quarter must hold a 01731. The count spans the getBisJahresanfang range, so
        // more than one 01731 in that calendar-year range flags it.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01731"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01731"),
                Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
    }

    /**
     * HZV BAHN-BKK bundesweit
     * Patient ist zu jung für Krebsfrüherkennungsuntersuchung Mann (01731)
     */
    @Rule(name = "HzV BAHN-BKK Patient ist zu jung für Krebsfrüherkennungsuntersuchung Mann (01731)",
            action = ActionType.ENTFERNEN,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isPatientTooYoungForCancerScreening(RuleContext context, Patient patient, Date actualDay) {
        // Wenn keine 01731, nächste Regel prüfen
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01731"), context.billingQuartal, actualDay)
                && patient.getAlterAnTag(actualDay) < 45;
    }

    /**
     * HZV BAHN-BKK bundesweit
     * Krebsfrüherkennungsuntersuchung Mann (01731) einmal im Kalenderjahr möglich
     */
    @Rule(name = "HzV BAHN-BKK Krebsfrüherkennungsuntersuchung Mann (01731) einmal im Kalenderjahr möglich",
            action = ActionType.POTENTIAL,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean isMaleCancerScreeningPossible(RuleContext context, Patient patient, Date actualDay) {

        // Wenn 01731 dieses Jahr schon abgerechnet, nächste Regel prüfen
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01731"),
                Quartal.getBisJahresanfang(context.billingQuartal))) {
            // Any contract 01731 in the getBisJahresanfang range means this year's screening is
            // used up, so nothing is suggested.
            return false;
        }

        // Sonderfall: Hausarzt hat auch 01731 dieses Jahr abgerechnet, nächste Regel prüfen
        if (patient.hasLeistung("01731", Quartal.getBisJahresanfang(context.billingQuartal))) {
            // This lookup uses the bare "01731" instead of gnr(), so the screening billed outside
            // this contract also blocks the suggestion. Past both checks, the screening is offered
            // only on a day with a 0000 contact, no 0004/0005 and an age above 44. That means 45
            // or older, the exact complement of the < 45 test in the too-young rule, so change
            // both limits together.
            return false;
        }

        // Wenn Alter < 45, nächste Regel prüfen
        // Wenn heute Vertreter-/Zielauftragspauschale abgerechnet, nächste Regel prüfen
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"),
                context.billingQuartal, actualDay)
                && patient.getAlterAnTag(actualDay) > 44
                && !patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
                context.billingQuartal, actualDay);
    }

    /**
     * HZV BAHN-BKK bundesweit
     * Krebsfrüherkennungsuntersuchung Mann (01731) nur bei Männern abrechenbar
     */
    @Rule(name = "HzV BAHN-BKK Krebsfrüherkennungsuntersuchung Mann (01731) nur bei Männern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isMaleCancerScreeningOnly(RuleContext context, Patient patient) {

        // Wenn Patient Mann, nächste Regel prüfen
        if (patient.getGeschlecht().equals("M")) {
            // Only the exact string "M" counts as male. Any other value falls through, and a 01731
            // in the quarter is then removed.
            return false;
        }

        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01731"), context.billingQuartal);
    }

    /**
     * HZV BAHN-BKK bundesweit
     * Krebsfrüherkennungsuntersuchung Mann (01731) nur durch Betreuarzt abrechenbar
     */
    @Rule(name = "HzV BAHN-BKK Krebsfrüherkennungsuntersuchung Mann (01731) nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isMaleCancerScreeningByCareDoctor(RuleContext context, Patient patient) {

        // Wenn keine 01731, nächste Regel prüfen
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01731"), context.billingQuartal)) {
            // Same guard order as for 0003. The LANR comparison below runs only when both a 01731
            // and a 0004/0005 exist in the quarter, and equal LANRs mark the 01731 for removal.
            return false;
        }

        // Wenn keine Vertreter-/Zielauftragspauschale, nächste Regel prüfen
        if (!(patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal))) {
            return false;
        }

        // Wenn LANR 01731 gleich LANR 0004/0005, Problem, sonst nächste Regel prüfen
        return patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01731"), 1L, context.billingQuartal).getLanr()
                .equals(patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr());
    }

    /**
     * HZV BAHN-BKK bundesweit
     * Gesundheitsuntersuchung (01732) nur einmal in zwei Kalenderjahren abrechenbar
     */
    @Rule(name = "HzV BAHN-BKK Gesundheitsuntersuchung (01732) nur einmal in zwei Kalenderjahren abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01732",
            hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean hasRepeatedHealthCheckTwoYears(RuleContext context, Patient patient) {
        // Same pattern over the getBisVorjahr range. More than one 01732 across this and last year
        // flags the one in the current quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"),
                Quartal.getBisVorjahr(context.billingQuartal)) > 1;
    }

    /**
     * HZV BAHN-BKK bundesweit
     * Gesundheitsuntersuchung (01732) einmal in zwei Kalenderjahren möglich
     */
    @Rule(name = "HzV BAHN-BKK Gesundheitsuntersuchung (01732) einmal in zwei Kalenderjahren möglich",
            action = ActionType.POTENTIAL,
            gnr = "01732",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean isHealthCheckPossible(RuleContext context, Patient patient, Date actualDay) {

        // Wenn 01732 schon dieses oder letztes Jahr abgerechnet, nächste Regel prüfen
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"),
                Quartal.getBisVorjahr(context.billingQuartal))) {
            return false;
        }

        // Sonderfall: Hausarzt hat auch 01732 dieses oder letztes Jahr abgerechnet, nächste Regel prüfen
        if (patient.hasLeistung("01732", Quartal.getBisVorjahr(context.billingQuartal))) {
            // The bare code matches 01732 billed outside this contract as well.
            return false;
        }

        // Wenn dieses Quartal schon Hautkrebsscreening, nächste Regel prüfen
        if (patient.hasLeistung("01745", context.billingQuartal)) {
            // A 01745 in the quarter, looked up under its bare code, also suppresses the
            // suggestion. The final condition needs a 0000 contact on actualDay, an age above 34
            // and no 0004/0005 that day. An age above 34 means 35 or older, matching the < 35
            // limit of the too-young rule.
            return false;
        }

        // Wenn Alter < 35, nächste Regel prüfen
        // Wenn heute Vertreter-/Zielauftragspauschale abgerechnet, nächste Regel prüfen
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"),
                context.billingQuartal, actualDay)
                && patient.getAlterAnTag(actualDay) > 34
                && !patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
                context.billingQuartal, actualDay);
    }

    /**
     * HZV BAHN-BKK bundesweit
     * Patient ist zu jung für Gesundheitsuntersuchung (01732)
     */
    @Rule(name = "HzV BAHN-BKK Patient ist zu jung für Gesundheitsuntersuchung (01732)",
            action = ActionType.ENTFERNEN,
            gnr = "01732",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isPatientTooYoungForHealthCheck(RuleContext context, Patient patient, Date actualDay) {
        // Wenn keine 01732, nächste Regel prüfen
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), context.billingQuartal, actualDay)
                && patient.getAlterAnTag(actualDay) < 35;
    }

    /**
     * HZV BAHN-BKK bundesweit
     * Gesundheitsuntersuchung (01732) nur durch Betreuarzt abrechenbar
     */
    @Rule(name = "HzV BAHN-BKK Gesundheitsuntersuchung (01732) nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01732",
            hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isHealthCheckByCareDoctor(RuleContext context, Patient patient) {

        // Wenn keine 01732, nächste Regel prüfen
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), context.billingQuartal)) {
            // Same guard order for 01732. The LANR lookups below must only run once both checks
            // have found a matching entry.
            return false;
        }

        // Wenn keine Vertreter-/Zielauftragspauschale, nächste Regel prüfen
        if (!(patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
                context.billingQuartal))) {
            return false;
        }

        // Wenn LANR 01732 gleich LANR 0004/0005, Problem, sonst nächste Regel prüfen
        return patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"),
                1L, context.billingQuartal).getLanr()
                .equals(patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
                        1L, context.billingQuartal).getLanr());
    }

    /**
     * HZV BAHN-BKK bundesweit
     * Hautkrebsscreening (01745) nicht neben 0004 / 0005 abrechenbar
     */
    @Rule(name = "HzV BAHN-BKK Hautkrebsscreening (01745) nicht neben 0004 / 0005 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01745",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean hasSkinCancerScreeningWithSubstitute(RuleContext context, Patient patient, Date actualDay) {
        // Wenn keine 01745, nächste Regel prüfen
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745"), context.billingQuartal, actualDay)) {
            // The rule is daily, so both presence checks here look only at actualDay. The 01745 is
            // considered only when it and a 0004/0005 fall on the same day.
            return false;
        }

        // Wenn keine Vertreter-/Zielauftragspauschale, nächste Regel prüfen
        if (!(patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
                context.billingQuartal, actualDay))) {
            return false;
        }

        // Wenn LANR 01745 gleich LANR 0004/0005, Problem, sonst nächste Regel prüfen
        return patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745"),
                1L, context.billingQuartal).getLanr()
                .equals(patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
                        1L, context.billingQuartal).getLanr());
    }

    /**
     * HZV BAHN-BKK bundesweit
     * Hautkrebsscreening (01745) nur einmal in zwei Kalenderjahren abrechenbar
     */
    @Rule(name = "HzV BAHN-BKK Hautkrebsscreening (01745) nur einmal in zwei Kalenderjahren abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01745",
            hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean hasRepeatedSkinCancerScreeningTwoYears(RuleContext context, Patient patient) {
        // Same two-year pattern as for 01732, applied to 01745.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745"),
                Quartal.getBisVorjahr(context.billingQuartal)) > 1;
    }
}
