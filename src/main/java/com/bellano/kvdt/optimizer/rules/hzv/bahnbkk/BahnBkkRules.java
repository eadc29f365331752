/*
 * Checks the billing rules of a nationwide HzV contract against one patient's billed services
 * (Leistungen) and diagnoses, with one static predicate per rule. Two prerequisite methods gate
 * the set: one asks the context for the region, the other tests the patient's IK, HzV status and
 * contract. Each rule method reads the billing quarter from the RuleContext, sometimes with
 * earlier quarters (quartalMinus1 to quartalMinus4) or with ranges built by Quartal helpers. It
 * returns true when its situation is found, which by the annotated action means remove, review,
 * potential or add. Daily rules also take the day and restrict most queries to it. The class keeps
 * no mutable state, and no method reads another's result.
 */
package com.bellano.kvdt.optimizer.rules.hzv.bahnbkk;

import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.LeistungPredicates;
import com.bellano.kvdt.optimizer.misc.Quartale;
import java.util.Arrays;
import java.util.Date;

@Rules(RuleCategory.HZV)
public class BahnBkkRules {

    /** IK-Nummern der BAHN-BKK */
    private static final String BAHNBKK_IK_LIST = "109928636|109936829|109937944|109938320|109938503|109938331|109936852|109936874|109531272|109920514|109920525|109920569|109920536|109920547|109920558|109936830|109937955|109936841|109936863|109938319|109938342|109929114|109929249|109938353";

    /** Diagnosecodes für Diabetes und Hypertonie */
    private static final String DIABETES_HYPERTENSION_CODES = "E10|E11|E12|E13|E14|I10|I11|I12|I13|I15";

    /** Diagnosecodes für Depression */
    private static final String DEPRESSION_DIAGNOSES = "F32.0|F32.1|F32.2|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4";

    /**
     * Newborn screening and U-examination codes as one pipe-separated list. The Z00.1 rules
     * further down pass the same eleven codes as a string literal.
     */
    private static final String gnrList01707 = "01707|01711|01712|01713|01714|01715|01716|01717|01718|01719|01723";

    /**
     * Regeln gelten nur für die KV Hessen
     */
    @RulePrerequisite
    public static boolean isKvHessen(RuleContext context) {
        // Only the context's region test decides and the patient is not consulted, so every
        // patient checked with the same context gets the same answer.
        return context.isKv("Hessen");
    }

    /**
     * Regeln gelten nur für HzV-Patienten der BAHN-BKK mit bundesweitem HzV-Vertrag
     */
    @RulePrerequisite
    public static boolean isBahnBkkPatient(RuleContext context, Patient patient) {
        // All three conditions must hold: the patient's IK matches the pipe-separated list, the
        // context counts the patient as HzV, and the patient holds the nationwide contract.
        // Because && short-circuits, the later two checks run only for a matching IK.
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

        // Counts every 0003 in the billing quarter only. One 0003 gives 1 > 1, false; a second
        // gives 2 > 1, true, so the case is flagged as soon as the code repeats. With no 0003 the
        // count is 0 and the rule never matches.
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
            // With no 0003 in the billing quarter there is nothing to attribute to a doctor, so
            // the rule does not apply.
            return false;
        }

        // Wenn keine Vertreter-/Zielauftragspauschale, nächste Regel prüfen
        if (!(patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal))) {
            // Both guards must pass before the LANR comparison that follows, because it fetches
            // the first 0003 and the first 0004 or 0005 with getLeistung(..., 1L, ...), and each
            // must exist. The result is true when those two first services carry the same LANR.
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
        // 0000 serves as the doctor-patient contact in these checks. A quarter with 0003 but no
        // 0000 anywhere is flagged for review; a 0000 on any day of the quarter clears it.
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

        // Same count pattern as for 0003: two or more 0004 in the billing quarter make the rule
        // true, a single one does not.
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
        // Both hasLeistung calls take the same day, so 0004 and 0005 only conflict when billed on
        // that one date. For example, 0004 on one day and 0005 on the next leave each day false.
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
        // Quarter-wide, like the 0003 contact rule: a 0004 without any 0000 in the billing quarter
        // is flagged for review.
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
        // The 0005 form of the contact rule; a single 0000 anywhere in the quarter clears it.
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

        // getLeistungCountFromDate limits the count to the given day. Two 0005 on one day give 2 >
        // 1 and match, while one 0005 on each of several days never does.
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

        // Two or more 1641 within the billing quarter make the rule true; earlier quarters are not
        // counted.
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

        // No LANR comparison is made here: any 1641 in a quarter that also has 0004 or 0005
        // matches, whichever doctor billed either.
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

        // Same shape as the 1641 rule: a 1640 and a 0004 or 0005 in the billing quarter are
        // enough, whoever billed them.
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

        // The billing quarter must hold a 1640, and then every 1640 in the getBisVorvorjahr range
        // is counted. One in an earlier year plus one now gives 2 and matches; the current one
        // alone gives 1. The first test keeps two older 1640 from flagging a quarter that has
        // none.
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

        // OVS goes through gnr like the numeric codes; two or more in the billing quarter match.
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
        // A 01731 must be in the billing quarter, and the count over the getBisJahresanfang range
        // must exceed one, for example one in the first quarter and one now gives 2. Without the
        // first test, two older screenings of the same year would flag a quarter that has none.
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
            // A contract 01731 anywhere in the getBisJahresanfang range has already used the
            // yearly allowance, so no potential is reported.
            return false;
        }

        // Sonderfall: Hausarzt hat auch 01731 dieses Jahr abgerechnet, nächste Regel prüfen
        if (patient.hasLeistung("01731", Quartal.getBisJahresanfang(context.billingQuartal))) {
            // The bare code string is passed here rather than the gnr form, so a 01731 recorded
            // without the contract form in the same range also blocks the suggestion.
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
            // Only a getGeschlecht value of exactly "M" passes. Any other value, including another
            // spelling or case, reaches the service check, and a null value would throw because
            // equals is called on it.
            return false;
        }

        // For every patient not marked "M", any 01731 in the billing quarter makes the rule true.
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
            // With no 01731 in the billing quarter there is no service whose doctor could be
            // compared.
            return false;
        }

        // Wenn keine Vertreter-/Zielauftragspauschale, nächste Regel prüfen
        if (!(patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal))) {
            // Without 0004 or 0005 there is no second LANR. Past this guard the method compares
            // the first 01731 with the first 0004/0005 of the quarter and returns true when their
            // LANRs are equal.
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
        // Two-year limit: a 01732 now plus at least one more in the getBisVorjahr range gives a
        // count above one and matches; a single current 01732 gives 1 and passes.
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
            // Any contract 01732 in the getBisVorjahr range, this year or last, blocks the
            // suggestion.
            return false;
        }

        // Sonderfall: Hausarzt hat auch 01732 dieses oder letztes Jahr abgerechnet, nächste Regel prüfen
        if (patient.hasLeistung("01732", Quartal.getBisVorjahr(context.billingQuartal))) {
            // The same range is searched with the bare code, so a 01732 not run through gnr blocks
            // it as well.
            return false;
        }

        // Wenn dieses Quartal schon Hautkrebsscreening, nächste Regel prüfen
        if (patient.hasLeistung("01745", context.billingQuartal)) {
            // 01745 is also passed bare: a skin cancer screening anywhere in the billing quarter
            // suppresses the 01732 suggestion. Past this point the age test > 34 admits patients
            // of 35 and over.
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
            // With no 01732 in the billing quarter the rule does not apply.
            return false;
        }

        // Wenn keine Vertreter-/Zielauftragspauschale, nächste Regel prüfen
        if (!(patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
                context.billingQuartal))) {
            // Without 0004 or 0005 there is nothing to compare. After this guard, the first 01732
            // and the first 0004/0005 of the quarter are fetched, and equal LANRs make the result
            // true.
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
            // Day-level guard: 01745 must be billed on this very day.
            return false;
        }

        // Wenn keine Vertreter-/Zielauftragspauschale, nächste Regel prüfen
        if (!(patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
                context.billingQuartal, actualDay))) {
            // 0004 or 0005 must also be on the same day. The comparison that follows fetches the
            // first 01745 and the first 0004/0005 of the whole quarter, not of this day, and
            // returns true when their LANRs are equal.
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
        // Two-year limit for 01745: a current 01745 and a count above one over the getBisVorjahr
        // range, for example one last year and one now.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745"),
                Quartal.getBisVorjahr(context.billingQuartal)) > 1;
    }

    /**
     * Suggests 01745 on a day that carries a contract 0000, for a patient of 35 or more, when no
     * 0004 or 0005 is on that day and no 01745 or 01746 lies in the getBisVorjahr range in either
     * form. Each exclusion returns false at once, so later checks only see patients who passed the
     * earlier ones.
     */
    @Rule(name = "HzV BAHN-BKK Hautkrebsscreening (01745) einmal in zwei Kalenderjahren möglich", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01745", daily = true)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean skinCancerScreeningPossible(RuleContext ctx, Patient patient, Date date) {
        // A contract 01745 or 01746 this year or last rules out a new screening.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745|01746"), Quartal.getBisVorjahr(ctx.billingQuartal))) {
            return false;
        }
        // The same range is searched with the bare codes, so services not run through gnr count as
        // well.
        if (patient.hasLeistung("01745|01746", Quartal.getBisVorjahr(ctx.billingQuartal))) {
            return false;
        }
        // With a 01732 in the quarter the supplement 01746 applies instead
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), ctx.billingQuartal)) {
            // Checked over the whole billing quarter, not only the given day.
            return false;
        }
        // 0000 must be on this very day, and 0004 or 0005 on the same day cancels the suggestion.
        // The age test > 34 means 35 or older on that day: 34 fails and 35 passes.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal, date)
                && patient.getAlterAnTag(date) > 34
                && !patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal, date);
    }


    /**
     * Flags a 01745 billed on a day the patient is under 35. The bound is the complement of the >
     * 34 test in the potential rule.
     */
    @Rule(name = "HzV BAHN-BKK Patient ist zu jung für Hautkrebsscreening (01745)", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01745", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean skinCancerPatientTooYoung(RuleContext ctx, Patient patient, Date date) {
        // For example, age 34 on the service day gives 34 < 35 and matches; age 35 does not.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745"), ctx.billingQuartal, date)
                && patient.getAlterAnTag(date) < 35;
    }


    /**
     * Quarter-wide conflict: 01745 together with 01732 or 01746 anywhere in the billing quarter
     * matches, regardless of day or doctor.
     */
    @Rule(name = "HzV BAHN-BKK Hautkrebsscreening (01745) im Behandlungsfall nicht neben 01732 / 01746 abrechenbar", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01745")
    @RuleRequirement(Quartale.AQ)
    public static boolean skinCancerConflictsWithSupplement(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732|01746"), ctx.billingQuartal);
    }

    /**
     * Matches when the billing quarter has a 01746 and the getBisVorjahrOhneAq range holds any
     * 01746; only presence is tested, not a count.
     */
    @Rule(name = "HzV BAHN-BKK Zuschlag HKS zur 01732 (01746) nur einmal in zwei Kalenderjahren abrechenbar", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01746")
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean supplementHksRepeatLimit(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01746"), ctx.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01746"), Quartal.getBisVorjahrOhneAq(ctx.billingQuartal));
    }


    /**
     * Suggests the 01746 supplement on a day with a contract 01732 for a patient of 35 or more,
     * when no 01745 or 01746 in either form appears in the getBisVorvorjahr range.
     */
    @Rule(name = "HzV BAHN-BKK Zuschlag HKS zur 01732 (01746) einmal in zwei Kalenderjahren möglich", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01746", daily = true)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean supplementHksPossible(RuleContext ctx, Patient patient, Date date) {
        // Bare codes are checked first, then the contract form; either hit ends the check with
        // false.
        if (patient.hasLeistung("01745|01746", Quartal.getBisVorvorjahr(ctx.billingQuartal))) {
            return false;
        }
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745|01746"), Quartal.getBisVorvorjahr(ctx.billingQuartal))) {
            return false;
        }
        // Unlike the 01745 suggestion, the anchor here is 01732 on the same day rather than 0000,
        // and 0004 or 0005 are not looked at.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), ctx.billingQuartal, date)
                && patient.getAlterAnTag(date) > 34;
    }

    /**
     * Under-35 check for the supplement on its service day; for example, a 30-year-old with 01746
     * on that day matches.
     */
    @Rule(name = "HzV BAHN-BKK Patient ist zu jung für Zuschlag HKS zur 01732 (01746)", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01746", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean supplementHksPatientTooYoung(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01746"), ctx.billingQuartal, date)
                && patient.getAlterAnTag(date) < 35;
    }


    /**
     * Day-level pairing: a 01746 on a day without a contract 01732 on that same day is flagged for
     * review.
     */
    @Rule(name = "HzV BAHN-BKK Zuschlag HKS zur 01732 (01746) nur neben 01732 abrechenbar", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01746", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean supplementHksOnlyWithVisit01732(RuleContext ctx, Patient patient, Date date) {
        // A 01732 on this day satisfies the pairing, so nothing is reported even if 01746 is
        // present.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), ctx.billingQuartal, date)) {
            return false;
        }
        // Reached only when the day has no 01732; true when 01746 was billed on it.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01746"), ctx.billingQuartal, date);
    }

    /**
     * Suggests newborn screening 01707 on a day with 0000 while the child is under 36 days old and
     * no 01707 appears in the billing or the previous quarter.
     */
    @Rule(name = "HzV BAHN-BKK erweitertes Neugeborenenscreening (01707) einmal bis 5. Lebenswoche möglich", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01707", daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean newbornScreeningPossible(RuleContext ctx, Patient patient, Date date) {
        // Both the billing quarter and quartalMinus1 are searched, since a 35-day window can start
        // in the previous quarter.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01707"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }
        // getAlterInTage < 36 accepts ages 0 to 35 days: 35 passes, 36 does not.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal, date)
                && patient.getAlterInTage(date) < 36;
    }


    /**
     * Two-quarter repeat limit: with a 01707 now, a count above one over the billing and the
     * previous quarter matches, for example one last quarter plus one now gives 2.
     */
    @Rule(name = "HzV BAHN-BKK erweitertes Neugeborenenscreening (01707) nur einmal bis 5. Lebenswoche möglich", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01707")
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean newbornScreeningRepeatLimit(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01707"), ctx.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01707"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    /**
     * Flags 01707 billed on a day the child is older than 35 days; at exactly 35 days it is still
     * accepted.
     */
    @Rule(name = "HzV BAHN-BKK erweitertes Neugeborenenscreening (01707) nur bis 5. Lebenswoche möglich", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01707", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean newbornScreeningTooLate(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01707"), ctx.billingQuartal, date)
                && patient.getAlterInTage(date) > 35;
    }

    /**
     * Suggests U1 (01711) on a day with 0000 while the child is under three days old and no 01711
     * exists in the billing or the previous quarter.
     */
    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U1 (01711) einmal bis 2. Lebenstag möglich", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01711", daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u1ExaminationPossible(RuleContext ctx, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01711"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }
        // < 3 admits ages 0, 1 and 2 days.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal, date)
                && patient.getAlterInTage(date) < 3;
    }

    /**
     * Two-quarter repeat limit for 01711, same form as for 01707.
     */
    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U1 (01711) nur einmal bis 2. Lebenstag möglich", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01711")
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u1ExaminationRepeatLimit(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01711"), ctx.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01711"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    /**
     * Flags 01711 on a day when the child is older than 2 days; age 3 gives 3 > 2 and matches.
     */
    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U1 (01711) nur bis 2. Lebenstag möglich", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01711", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u1ExaminationTooLate(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01711"), ctx.billingQuartal, date)
                && patient.getAlterInTage(date) > 2;
    }

    /**
     * Suggests U2 (01712) for ages 3 to 14 days on a day with 0000, unless a 01712 already exists
     * in the billing or the previous quarter.
     */
    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U2 (01712) am 3. bis 14. Lebenstag möglich", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01712", daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u2ExaminationPossible(RuleContext ctx, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01712"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }
        // > 2 and < 15 together admit days 3 through 14; day 15 fails the upper bound.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal, date)
                && patient.getAlterInTage(date) > 2
                && patient.getAlterInTage(date) < 15;
    }

    /**
     * Two-quarter repeat limit for 01712: a current one plus a count above one over both quarters.
     */
    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U2 (01712) nur einmal zwischen 3. und 14. Lebenstag möglich", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01712")
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u2ExaminationRepeatLimit(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01712"), ctx.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01712"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    /**
     * Flags 01712 on its day when the age in days is under 3 or over 14, the exact complement of
     * the suggestion window.
     */
    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U2 (01712) nur bis 14. Lebenstag möglich und erst ab 3. Lebenstag möglich", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01712", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u2ExaminationOutsideWindow(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01712"), ctx.billingQuartal, date)
                && (patient.getAlterInTage(date) < 3 ||
                patient.getAlterInTage(date) > 14);
    }

    /**
     * Suggests U3 (01713) for ages 15 to 49 days on a day with 0000, unless already billed in the
     * billing or the previous quarter.
     */
    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U3 (01713) in der 3. bis 8. Lebenswoche möglich", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01713", daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u3ExaminationPossible(RuleContext ctx, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01713"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }
        // > 14 and < 50 give days 15 to 49.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal, date)
                && patient.getAlterInTage(date) > 14
                && patient.getAlterInTage(date) < 50;
    }

    /**
     * Two-quarter repeat limit for 01713.
     */
    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U3 (01713) nur einmal bis 8. Lebenswoche möglich", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01713")
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u3ExaminationRepeatLimit(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01713"), ctx.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01713"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    /**
     * Flags 01713 under 15 or over 49 days, the same edges as the suggestion window.
     */
    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U3 (01713) nur zwischen 3. und 8. Lebenswoche möglich", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01713", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u3ExaminationOutsideWindow(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01713"), ctx.billingQuartal, date)
                && (patient.getAlterInTage(date) < 15 ||
                patient.getAlterInTage(date) > 49);
    }

    /**
     * Suggests U4 (01714) on a day with 0000 for ages 31 to 135 days, unless 01714 already exists
     * in the billing or the previous quarter.
     */
    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U4 (01714) im 2. bis 4.5 Lebensmonat möglich", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01714", daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u4ExaminationPossible(RuleContext ctx, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01714"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }
        // > 30 and < 136: day 31 is the first and day 135 the last accepted.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal, date)
                && patient.getAlterInTage(date) > 30
                && patient.getAlterInTage(date) < 136;
    }

    /**
     * Repeat limit for 01714: a current 01714 plus a count above one over the billing quarter and
     * quartalMinus1.
     */
    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U4 (01714) nur einmal bis 4.5 Lebensmonat möglich", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01714")
    @RuleRequirement(Quartale.AQ)
    public static boolean u4ExaminationRepeatLimit(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01714"), ctx.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01714"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    /**
     * Flags 01714 when the age on its day is under 30 or over 136 days.
     */
    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U4 (01714) nur zwischen 2. und 4.5 Lebensmonat möglich", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01714", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u4ExaminationOutsideWindow(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01714"), ctx.billingQuartal, date)
                && (patient.getAlterInTage(date) < 30 ||
                patient.getAlterInTage(date) > 136);
    }

    /**
     * Suggests U5 (01715) for ages 121 to 240 days on a day with 0000, unless already billed in
     * the billing or the previous quarter.
     */
    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U5 (01715) im 5. bis 8. Lebensmonat möglich", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01715", daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u5ExaminationPossible(RuleContext ctx, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01715"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))) {
            return false;
        }
        // > 120 and < 241 span days 121 to 240.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal, date)
                && patient.getAlterInTage(date) > 120
                && patient.getAlterInTage(date) < 241;
    }

    /**
     * Two-quarter repeat limit for 01715.
     */
    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U5 (01715) nur einmal bis 8. Lebensmonat möglich", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01715")
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u5ExaminationRepeatLimit(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01715"), ctx.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01715"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    /**
     * Flags 01715 on its day when the child is under 120 or over 241 days old.
     */
    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U5 (01715) nur zwischen 5. und 8. Lebensmonat möglich", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01715", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u5ExaminationOutsideWindow(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01715"), ctx.billingQuartal, date)
                && (patient.getAlterInTage(date) < 120 ||
                patient.getAlterInTage(date) > 241);
    }

    // HZV rules for BAHN-BKK: children's check-ups (U6 to U9, U7a), the youth check-up (J1),
    // and the diabetes screening and follow-up rules.

	//Kindervorsorgeuntersuchungen U6, U7, U7a, U8, U9

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U6 (01716) im 9. bis 14. Lebensmonat m\u00f6glich", action = ActionType.POTENTIAL, gnr = "01716", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean u6Potential(RuleContext ruleContext, Patient patient, Date date) {
		// Kein Abrechnungspotential wenn im BQ oder VQ abgerechnet wurde
		if(patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01716"), Arrays.asList(new Quartal[]{ruleContext.billingQuartal, ruleContext.quartalMinus1}))) {
			// A 01716 in the billing or the previous quarter means the examination is already
			// billed, so nothing is suggested.
			return false;
		}
		// 0000 must be on the given day. The bounds > 241 and < 420 accept days 242 to 419.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ruleContext.billingQuartal, date) //wenn 0000 am Tag im BQ abgerechnet wurde und
				&& patient.getAlterInTage(date) > 241 && patient.getAlterInTage(date) < 420; //zwischen 9. und 14. Monat
	}

	/**
	 * Flags a 01716 in the billing quarter when the billing and the previous quarter together hold
	 * more than one.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U6 (01716) nur einmal bis 14. Lebensmonat m\u00f6glich", action = ActionType.ENTFERNEN, gnr = "01716", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean u6OnlyOnce(RuleContext ruleContext, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01716"), ruleContext.billingQuartal) && //Leistung ist im BQ eingereicht
				patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01716"), Arrays.asList(new Quartal[]{ruleContext.billingQuartal, ruleContext.quartalMinus1})) > 1; //und sie wurde innerhalb der letzten 2 Quartale häufiger als einmal eingereicht
	}

	/**
	 * Flags 01716 on a day the child is under 241 or over 420 days old.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U6 (01716) nur zwischen 9. und 14. Lebensmonat m\u00f6glich", action = ActionType.ENTFERNEN, gnr = "01716", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u6OutsideWindow(RuleContext ruleContext, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01716"), ruleContext.billingQuartal, date) && //Leistung ist eingereicht und
				(patient.getAlterInTage(date) < 241 || patient.getAlterInTage(date) > 420); //außerhalb der Altersgrenzen
	}

	/**
	 * Suggests U7 (01717) for days 571 to 810 on a day with 0000, unless 01717 already appears in
	 * the billing or the previous quarter.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U7 (01717) im 20. bis 27. Lebensmonat m\u00f6glich", action = ActionType.POTENTIAL, gnr = "01717", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u7Potential(RuleContext ruleContext, Patient patient, Date date) {
		// Kein Abrechnungspotential wenn im BQ oder VQ abgerechnet wurde
		if(patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01717"), Arrays.asList(new Quartal[]{ruleContext.billingQuartal, ruleContext.quartalMinus1}))) {
			// Any 01717 in either quarter blocks the suggestion.
			return false;
		}
		// > 570 and < 811 give days 571 to 810, the same edges the outside-window rule tests.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ruleContext.billingQuartal, date) //wenn 0000 am Tag im BQ abgerechnet wurde und
				&& patient.getAlterInTage(date) > 570 && patient.getAlterInTage(date) < 811; //zwischen 20. und 27. Monat
	}

	/**
	 * Two-quarter repeat limit for 01717.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U7 (01717) nur einmal bis 27. Lebensmonat m\u00f6glich", action = ActionType.ENTFERNEN, gnr = "01717", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean u7OnlyOnce(RuleContext ruleContext, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01717"), ruleContext.billingQuartal) && //Leistung ist im BQ eingereicht
				patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01717"), Arrays.asList(new Quartal[]{ruleContext.billingQuartal, ruleContext.quartalMinus1})) > 1; //und sie wurde innerhalb der letzten 2 Quartale häufiger als einmal eingereicht
	}

	/**
	 * Flags 01717 when the age on its day is below 571 or above 810 days.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U7 (01717) nur zwischen 20. und 27. Lebensmonat m\u00f6glich", action = ActionType.ENTFERNEN, gnr = "01717", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u7OutsideWindow(RuleContext ruleContext, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01717"), ruleContext.billingQuartal, date) && //Leistung ist eingereicht und
				(patient.getAlterInTage(date) < 571 || patient.getAlterInTage(date) > 810); //Alter ist außerhalb der Altersgrenzen
	}

	/**
	 * Suggests U7a (01723) on a day with 0000, unless already billed in the billing or the
	 * previous quarter.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U7a (01723) im 33. bis 38. Lebensmonat m\u00f6glich", action = ActionType.POTENTIAL, gnr = "01723", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean u7aPotential(RuleContext ruleContext, Patient patient, Date date) {
		// Kein Abrechnungspotential wenn im BQ oder VQ abgerechnet wurde
		if(patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01723"), Arrays.asList(new Quartal[]{ruleContext.billingQuartal, ruleContext.quartalMinus1}))) {
			return false;
		}
		// > 960 and < 1141 accept days 961 to 1140.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ruleContext.billingQuartal, date) //wenn 0000 am Tag im BQ abgerechnet wurde und
				&& patient.getAlterInTage(date) > 960 && patient.getAlterInTage(date) < 1141; //zwischen 33. und 38. Monat
	}

	/**
	 * Two-quarter repeat limit for 01723.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U7a (01723) nur einmal bis 38. Lebensmonat m\u00f6glich", action = ActionType.ENTFERNEN, gnr = "01723", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean u7aOnlyOnce(RuleContext ruleContext, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01723"), ruleContext.billingQuartal) && //Leistung ist im BQ eingereicht
				patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01723"), Arrays.asList(new Quartal[]{ruleContext.billingQuartal, ruleContext.quartalMinus1})) > 1; //und sie wurde innerhalb der letzten 2 Quartale häufiger als einmal eingereicht
	}

	/**
	 * Flags 01723 on its day when the child is under 960 or over 1141 days old.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U7a (01723) nur zwischen 34. und 36. Lebensmonat m\u00f6glich", action = ActionType.ENTFERNEN, gnr = "01723", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u7aOutsideWindow(RuleContext ruleContext, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01723"), ruleContext.billingQuartal, date) && //Leistung ist eingereicht und
				(patient.getAlterInTage(date) < 960 || patient.getAlterInTage(date) > 1141); //Alter ist außerhalb der Altersgrenzen
	}

	/**
	 * Suggests U8 (01718) on a day with 0000, unless already billed in the billing or the previous
	 * quarter.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U8 (01718) im 43. bis 50. Lebensmonat m\u00f6glich", action = ActionType.POTENTIAL, gnr = "01718", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean u8Potential(RuleContext ruleContext, Patient patient, Date date) {
		// Kein Abrechnungspotential wenn im BQ oder VQ abgerechnet wurde
		if(patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01718"), Arrays.asList(new Quartal[]{ruleContext.billingQuartal, ruleContext.quartalMinus1}))) {
			return false;
		}
		// > 1260 and < 1501 accept days 1261 to 1500.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ruleContext.billingQuartal, date) //wenn 0000 am Tag im BQ abgerechnet wurde und
				&& patient.getAlterInTage(date) > 1260 && patient.getAlterInTage(date) < 1501; //zwischen 43. und 50. Monat
	}

	/**
	 * Two-quarter repeat limit for 01718.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U8 (01718) nur einmal bis 50. Lebensmonat m\u00f6glich", action = ActionType.ENTFERNEN, gnr = "01718", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean u8OnlyOnce(RuleContext ruleContext, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01718"), ruleContext.billingQuartal) && //Leistung ist im BQ eingereicht
				patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01718"), Arrays.asList(new Quartal[]{ruleContext.billingQuartal, ruleContext.quartalMinus1})) > 1; //und sie wurde innerhalb der letzten 2 Quartale häufiger als einmal eingereicht
	}

	/**
	 * Flags 01718 under 1260 or over 1501 days on its day.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U8 (01718) nur zwischen 43. und 50. Lebensmonat m\u00f6glich", action = ActionType.ENTFERNEN, gnr = "01718", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u8OutsideWindow(RuleContext ruleContext, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01718"), ruleContext.billingQuartal, date) && //Leistung ist eingereicht und
				(patient.getAlterInTage(date) < 1260 || patient.getAlterInTage(date) > 1501); //Alter ist außerhalb der Altersgrenzen
	}

	/**
	 * U9 (01719) looks back three quarters, quartalMinus2 included, both for this suggestion and
	 * for the repeat count.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U9 (01719) im 58. bis 66. Lebensmonat m\u00f6glich", action = ActionType.POTENTIAL, gnr = "01719", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
	public static boolean u9Potential(RuleContext ruleContext, Patient patient, Date date) {
		// Kein Abrechnungspotential wenn im BQ, VQ oder VVQ abgerechnet wurde
		if(patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01719"), Arrays.asList(new Quartal[]{ruleContext.billingQuartal, ruleContext.quartalMinus1, ruleContext.quartalMinus2}))) {
			// A 01719 in the billing quarter or either of the two before it blocks the suggestion.
			return false;
		}
		// > 1710 and < 1981 accept days 1711 to 1980.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ruleContext.billingQuartal, date) //wenn 0000 am Tag im BQ abgerechnet wurde und
				&& patient.getAlterInTage(date) > 1710 && patient.getAlterInTage(date) < 1981; //zwischen 58. und 66. Monat
	}

	/**
	 * Three-quarter repeat limit: a 01719 now and a total above one across the billing quarter,
	 * quartalMinus1 and quartalMinus2.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U9 (01719) nur einmal bis 66. Lebensmonat m\u00f6glich", action = ActionType.ENTFERNEN, gnr = "01719", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
	public static boolean u9OnlyOnce(RuleContext ruleContext, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01719"), ruleContext.billingQuartal) && //Leistung ist im BQ eingereicht
				patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01719"), Arrays.asList(new Quartal[]{ruleContext.billingQuartal, ruleContext.quartalMinus1, ruleContext.quartalMinus2})) > 1; //und sie wurde innerhalb der letzten 3 Quartale häufiger als einmal eingereicht
	}

	/**
	 * Flags 01719 under 1711 or over 1980 days; these edges match the suggestion window exactly.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U9 (01719) nur zwischen 58. und 66. Lebensmonat m\u00f6glich", action = ActionType.ENTFERNEN, gnr = "01719", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean u9OutsideWindow(RuleContext ruleContext, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01719"), ruleContext.billingQuartal, date) && //Leistung ist eingereicht und
				(patient.getAlterInTage(date) < 1711 || patient.getAlterInTage(date) > 1980); //Alter ist außerhalb der Altersgrenzen
	}
	
	
	//Jugendgesundheitsuntersuchung J1
	
	@Rule(name = "HzV BAHN-BKK Jugendgesundheitsuntersuchung J1 (01720) im 13. bis 15. Lebensjahr m\u00f6glich", action = ActionType.POTENTIAL, gnr = "01720", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.BIS_VORVORJAHR})
	public static boolean j1Potential(RuleContext ruleContext, Patient patient, Date date) {
		// Kein Abrechnungspotential wenn seit dem Vorvorjahr abgerechnet wurde
		if(patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01720"), Quartal.getBisVorvorjahr(ruleContext.billingQuartal))) {
			// Any contract 01720 in the getBisVorvorjahr range blocks the suggestion.
			return false;
		}
		// getAlterAnTag counts whole years here: > 11 and < 15 admit ages 12, 13 and 14.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ruleContext.billingQuartal, date) //wenn 0000 am Tag im BQ abgerechnet wurde und
				&& patient.getAlterAnTag(date) > 11 && patient.getAlterAnTag(date) < 15; //zwischen 13. und 15. Lebensjahr
	}

	/**
	 * Matches when 01720 is in the billing quarter and more than one lies in the getBisVorvorjahr
	 * range, for example one two years ago plus one now.
	 */
	@Rule(name = "HzV BAHN-BKK Jugendgesundheitsuntersuchung J1 (01720) nur einmal bis 15. Lebensjahr m\u00f6glich", action = ActionType.ENTFERNEN, gnr = "01720", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({Quartale.AQ, Quartale.BIS_VORVORJAHR})
	public static boolean j1OnlyOnce(RuleContext ruleContext, Patient patient) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01720"), ruleContext.billingQuartal) && //Leistung ist im BQ eingereicht
				patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01720"), Quartal.getBisVorvorjahr(ruleContext.billingQuartal)) > 1; //und sie wurde seit dem Vorvorjahr häufiger als einmal eingereicht
	}

	/**
	 * Flags 01720 on a day the patient is older than 14 or younger than 12, the complement of the
	 * suggestion's 12 to 14.
	 */
	@Rule(name = "HzV BAHN-BKK Jugendgesundheitsuntersuchung J1 (01720) nur zwischen 13. und 15. Lebensjahr m\u00f6glich", action = ActionType.ENTFERNEN, gnr = "01720", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean j1OutsideWindow(RuleContext ruleContext, Patient patient, Date date) {
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01720"), ruleContext.billingQuartal, date) && //Leistung ist eingereicht und
				(patient.getAlterAnTag(date) > 14 || patient.getAlterAnTag(date) < 12); //Alter ist außerhalb der Altersgrenzen
	}

	
	//Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) und Nachsorge (00031)
	
	@Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) nur einmal im Kalenderjahr abrechenbar", action = ActionType.ENTFERNEN, gnr = "00030", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({Quartale.AQ, Quartale.BIS_JAHRESANFANG})
	public static boolean diabetesScreeningOnceYearly(RuleContext ruleContext, Patient patient) {
		// A current 00030 plus a count above one over the year range, for example one in the first
		// quarter and one now.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00030"), ruleContext.billingQuartal) && //Leistung ist im BQ eingereicht
				patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00030"), Quartal.getBisJahresanfang(ruleContext.billingQuartal)) > 1; //und sie wurde im Kalenderjahr häufiger als einmal eingereicht
	}

	/**
	 * Quarter-wide: 00030 and 00031 together in the billing quarter match, whatever the doctor or
	 * day.
	 */
	@Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) und Nachsorge (00031) im Behandlungsfall nicht nebeneinander abrechenbar", action = ActionType.ENTFERNEN, gnr = "00030", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean screeningWithFollowUpConflict(RuleContext ruleContext, Patient patient) {
		// Diabetes-Nachsorge (00031) und Diabetes-Screening (00030) nicht im selben Behandlungsfall
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00030"), ruleContext.billingQuartal) //Leistung ist im BQ eingereicht und
				&& patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00031"), ruleContext.billingQuartal); //Code Diabetes-Nachsorge (00031) bereits eingetragen
	}

	@Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "00030", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean screeningOnlyByTreatingDoctor(RuleContext ruleContext, Patient patient) {
		// No 00030 in the billing quarter, nothing to check.
		if(!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00030"), ruleContext.billingQuartal)) {
			return false;
		}
		// Without 0004 or 0005 no second LANR exists; once both are present, the comparison
		// returns true when the two first services share a LANR.
		if(!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ruleContext.billingQuartal)) {
			return false;
		}
		// vergleicht die LANR der ersten 00030 mit der ersten 0004/0005
		return (patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00030"), 1L, ruleContext.billingQuartal).getLanr()
				.equals(patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ruleContext.billingQuartal).getLanr()));
	}

	/**
	 * Review rule: a 00030 is flagged when the billing quarter has no confirmed diagnosis starting
	 * with E1.
	 */
	@Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) nur mit gesicherter Diabetesdiagnose abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "00030", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean screeningRequiresDiabetesDiagnosis(RuleContext ruleContext, Patient patient) {
		// gesicherte Diagnose E1* im BQ vorhanden
		if(patient.hasDiagnoseBeginntMit("E1", "G", ruleContext.billingQuartal)) {
			// A confirmed E1-prefixed diagnosis clears the rule, whatever services exist.
			return false;
		}
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00030"), ruleContext.billingQuartal); // Leistung ohne gesicherte Diabetesdiagnose
	}

	/**
	 * The service is sought in the billing quarter but the diagnoses only in quartalMinus1 to
	 * quartalMinus4, so a complication first coded in the billing quarter itself does not make
	 * this rule true.
	 */
	@Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) nur ohne bisher bekannte neurologische Komplikationen abrechenbar", action = ActionType.ENTFERNEN, gnr = "00030", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
	public static boolean screeningNoNeuroComplications(RuleContext ruleContext, Patient patient) {
		// Abrechenbarkeit des Codes Diabetes-Screening ist ausgeschlossen, wenn schon früher nachgewiesen wurde, dass Diabetes bereits mit einer neurologischen Komplikation einhergeht.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00030"), ruleContext.billingQuartal) //wenn Leistung im BQ eingereicht ist UND
				&& patient.hasDiagnoseBeginntMit("E10.4|E11.4|E12.4|E13.4|E14.4|N31.1|N31.2", "G", Arrays.asList(new Quartal[]{ruleContext.quartalMinus1, ruleContext.quartalMinus2, ruleContext.quartalMinus3, ruleContext.quartalMinus4})); //in den 4 Vorquartalen eine gesicherte neurologische Komplikation diagnostiziert wurde
	}

	/**
	 * Two or more 00031 in the billing quarter match.
	 */
	@Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes-Nachsorge (00031) nur einmal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "00031", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean followUpOncePerCase(RuleContext ruleContext, Patient patient) {
		return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00031"), ruleContext.billingQuartal) > 1;//einmal je BQ abrechenbar
	}

  /**
   * Potential 00031: not yet billed together with 00030/00031 this quartal, the doctor of the 0000
   * service has no 00030 in the last three quartals and no 0004/0005 this quartal, fewer than two
   * 00031 in the last three quartals and a matching confirmed diagnosis.
   */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle (00031) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung LUTS (00030) möglich",
      action = ActionType.POTENTIAL,
      gnr = "00031",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean suggestFollowUpComplication(RuleContext ctx, Patient patient) {
    // A 00030 or 00031 already in the billing quarter leaves nothing to suggest.
    if (patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("00030|00031"),
        ctx.billingQuartal)) {
      return false;
    }
    // The suggestion needs a contract 0000 this quarter; its first occurrence supplies the LANR
    // used below.
    if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal)) {
      return false;
    }
    // getLeistung(..., 1L, ...) returns the first 0000 and is reached only after the guard above
    // confirmed one exists.
    ScheinLeistung previousNkn =
        patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), 1L, ctx.billingQuartal);
    // Scans every service of the three previous quarters; a 00030 with the same LANR as the first
    // 0000 rules the suggestion out. Codes are compared with equals on getGnr, so each must equal
    // the contract form exactly.
    if (patient
        .getLeistungen(Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
        .stream()
        .anyMatch(
            l ->
                l.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("00030"))
                    && l.getLanr().equals(previousNkn.getLanr()))) {
      return false;
    }
    // A 0004 or 0005 by that same LANR in the billing quarter also ends the check; such services
    // by other doctors do not.
    if (patient.getLeistungen(ctx.billingQuartal).stream()
        .anyMatch(
            l ->
                (l.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004"))
                        || l.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005")))
                    && l.getLanr().equals(previousNkn.getLanr()))) {
      return false;
    }
    // At most one 00031 across the three previous quarters is allowed: counts 0 and 1 pass, 2
    // fails. The diagnosis is looked up with hasDiagnose on the full code list for the billing
    // quarter.
    return patient.getLeistungCount(
                Hzv.BUNDESWEIT_BAHNBKK.gnr("00031"),
                Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
            < 2
        && patient.hasDiagnose(
            "E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7|N31.1|N31.2",
            "G",
            ctx.billingQuartal);
  }

  /** Matches when 00031 was billed by the same doctor as 0004/0005. */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00031) ist nur durch den Betreuungsarzt abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "00031",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean removeFollowUpNotByTreatingDoctor(RuleContext ctx, Patient patient) {
    // With no 00031 in the billing quarter the rule does not apply.
    if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00031"), ctx.billingQuartal)) {
      return false;
    }
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
        ctx.billingQuartal)) {
      // Without 0004 or 0005 there is no LANR to compare against.
      return false;
    }
    // Compares the LANR of the first 00031 with that of the first 0004 or 0005 in the billing
    // quarter; equal LANRs make it true.
    return patient
        .getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00031"), 1L, ctx.billingQuartal)
        .getLanr()
        .equals(
            patient
                .getLeistung(
                    Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
                    1L,
                    ctx.billingQuartal)
                .getLanr());
  }

  /** Flags 00031 without a confirmed complication diagnosis. */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00031) ohne entsprechende gesicherte Diagnose",
      action = ActionType.UEBERPRUEFEN,
      gnr = "00031",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean flagFollowUpWithoutDiagnosis(RuleContext ctx, Patient patient) {
    // A confirmed diagnosis starting with any listed code in the billing quarter clears the rule.
    if (patient.hasDiagnoseBeginntMit(
        "E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7|N31.1|N31.2",
        "G",
        ctx.billingQuartal)) {
      return false;
    }
    // The 00031 itself is then sought in quartalMinus1, so diagnosis and service are read from
    // different quarters.
    return patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("00031"), ctx.quartalMinus1);
  }

  /**
   * Reads 00032 from the previous quarter and counts over getBisJahresanfang anchored at that
   * quarter; the count must exceed two, so three 00032 in that range match and two do not.
   */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) nur einmal im Kalenderjahr abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "00032",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement({Quartale.AQ, Quartale.BIS_JAHRESANFANG})
  public static boolean removeNeuropathyRepeatPerYear(RuleContext ctx, Patient patient) {
    return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00032"), ctx.quartalMinus1)
        && patient.getLeistungCount(
                Hzv.BUNDESWEIT_BAHNBKK.gnr("00032"),
                Quartal.getBisJahresanfang(ctx.quartalMinus1))
            > 2;
  }

  /** 00032 and 00033 cannot be billed side by side. */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) und Nachsorge (00033) im Behandlungsfall nicht nebeneinander abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "00032",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean removeNeuropathyWithFollowUp(RuleContext ctx, Patient patient) {
    // Both codes are sought in quartalMinus1; true when that quarter holds 00032 and 00033.
    return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00032"), ctx.quartalMinus1)
        && patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00033"), ctx.quartalMinus1);
  }

  /** Matches when 00032 was billed by the same doctor as 0004/0005. */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) ist nur durch den Betreuungsarzt abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "00032",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean removeNeuropathyNotByCareDoctor(RuleContext ctx, Patient patient) {
    // With no 00032 in the billing quarter there is nothing to attribute.
    if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00032"), ctx.billingQuartal)) {
      return false;
    }
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
        ctx.billingQuartal)) {
      // Without 0004 or 0005 there is no second LANR.
      return false;
    }
    // Compares the first 00032 with the first 0004 or 0005 of the billing quarter; equal LANRs
    // make it true.
    return patient
        .getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00032"), 1L, ctx.billingQuartal)
        .getLanr()
        .equals(
            patient
                .getLeistung(
                    Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
                    1L,
                    ctx.billingQuartal)
                .getLanr());
  }

  /** Flags 00032 without a confirmed diabetes diagnosis (E1x). */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) nur mit gesicherter Diabetesdiagnose abrechenbar",
      action = ActionType.UEBERPRUEFEN,
      gnr = "00032",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean flagNeuropathyWithoutDiagnosis(RuleContext ctx, Patient patient) {
    // A confirmed E1-prefixed diagnosis in the billing quarter clears the rule.
    if (patient.hasDiagnoseBeginntMit("E1", "G", ctx.billingQuartal)) {
      return false;
    }
    // The 00032 is sought in quartalMinus1, not in the billing quarter.
    return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00032"), ctx.quartalMinus1);
  }

  /**
   * 00032 must not be billed when neuropathy is already a confirmed diagnosis in the previous four
   * quartals.
   */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) nur ohne bisher bekannte Neuropathie abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "00032",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
  public static boolean removeNeuropathyWithoutPriorDiagnosis(RuleContext ctx, Patient patient) {
    // Without a confirmed diagnosis starting with one of these codes in quartalMinus1 to
    // quartalMinus4 the rule does not apply; the billing quarter's own diagnoses are not searched.
    if (!patient.hasDiagnoseBeginntMit(
        "E10.4|E11.4|E12.4|E13.4|E14.4|G59.0|G63.2|G99.0",
        "G",
        Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4))) {
      return false;
    }
    // With such a history, any 00032 in the billing quarter matches.
    return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00032"), ctx.billingQuartal);
  }

  /** 00033 can be billed at most once per case. */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) einmal im Behandlungsfall abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "00033",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean removeFollowUpRepeatInCase(RuleContext ctx, Patient patient) {
    // Two or more 00033 in the billing quarter match.
    return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00033"), ctx.billingQuartal)
        > 1;
  }

  /** Analogous to 00031, checked against 00032. */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung Diabetische Neuropathie (00032) möglich",
      action = ActionType.POTENTIAL,
      gnr = "00033",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
  public static boolean suggestNeuropathyFollowUpPotential(
      RuleContext ctx, Patient patient) {
    // 00032 or 00033 already billed this quarter leaves nothing to suggest.
    if (patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("00032|00033"),
        ctx.billingQuartal)) {
      return false;
    }
    // A 0000 is required; its first occurrence gives the LANR for the two scans below.
    if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal)) {
      return false;
    }
    ScheinLeistung previousNkn =
        patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), 1L, ctx.billingQuartal);
    // A 00032 by the first 0000's LANR in any of the three previous quarters excludes the
    // suggestion.
    if (patient
        .getLeistungen(Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
        .stream()
        .anyMatch(
            l ->
                l.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("00032"))
                    && l.getLanr().equals(previousNkn.getLanr()))) {
      return false;
    }
    // A 0004 or 0005 by that LANR in the billing quarter excludes it too; other doctors' entries
    // do not.
    if (patient.getLeistungen(ctx.billingQuartal).stream()
        .anyMatch(
            l ->
                (l.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004"))
                        || l.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005")))
                    && l.getLanr().equals(previousNkn.getLanr()))) {
      return false;
    }
    // Fewer than two 00033 across quartalMinus1 to quartalMinus3, and a confirmed listed diagnosis
    // in the billing quarter; the list is the one the 00031 suggestion uses.
    return patient.getLeistungCount(
                Hzv.BUNDESWEIT_BAHNBKK.gnr("00033"),
                Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
            < 2
        && patient.hasDiagnose(
            "E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7|N31.1|N31.2",
            "G",
            ctx.billingQuartal);
  }

  /** Matches when 00033 was billed by the same doctor as 0004/0005. */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) ist nur durch den Betreuungsarzt abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "00033",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean removeSecondFollowUpNotByTreatingDoctor(
      RuleContext ctx, Patient patient) {
    // With no 00033 in the billing quarter the rule does not apply.
    if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00033"), ctx.billingQuartal)) {
      return false;
    }
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
        ctx.billingQuartal)) {
      // Without 0004 or 0005 there is no LANR to compare.
      return false;
    }
    // Equal LANRs on the first 00033 and the first 0004/0005 of the quarter make the result true.
    return patient
        .getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00033"), 1L, ctx.billingQuartal)
        .getLanr()
        .equals(
            patient
                .getLeistung(
                    Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
                    1L,
                    ctx.billingQuartal)
                .getLanr());
  }

  /** Flags 00033 without a confirmed complication diagnosis. */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) ohne entsprechende gesicherte Diagnose",
      action = ActionType.UEBERPRUEFEN,
      gnr = "00033",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean flagSecondFollowUpWithoutDiagnosis(RuleContext ctx, Patient patient) {
    // This list adds G99.0, G59.0 and G63.2 to the complication codes of the 00031 rule; any
    // confirmed prefix match in the billing quarter clears the rule.
    if (patient.hasDiagnoseBeginntMit(
        "E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7|G99.0|G59.0|G63.2",
        "G",
        ctx.billingQuartal)) {
      return false;
    }
    // Otherwise a 00033 in the billing quarter is flagged for review.
    return patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("00033"), ctx.billingQuartal);
  }

  /** 00034 only once per calendar year. */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur einmal im Kalenderjahr abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "00034",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement({Quartale.AQ, Quartale.BIS_JAHRESANFANG})
  public static boolean removeHypertensionScreeningYearly(RuleContext ctx, Patient patient) {
    // Yearly limit for 00034: a current one plus a count above one over the getBisJahresanfang
    // range.
    return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), ctx.billingQuartal)
        && patient.getLeistungCount(
                Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"),
                Quartal.getBisJahresanfang(ctx.billingQuartal))
            > 1;
  }

  /** 00034 and 00035 cannot be billed side by side. */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) und Nachsorge (00035) im Behandlungsfall nicht nebeneinander abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "00034",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean removeScreeningWithFollowUpCase(RuleContext ctx, Patient patient) {
    // Quarter-wide conflict: 00034 and 00035 in the same billing quarter match.
    return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), ctx.billingQuartal)
        && patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), ctx.billingQuartal);
  }

  /** Matches when 00034 was billed by the same doctor as 0004/0005. */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) ist nur durch den Betreuungsarzt abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "00034",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean removeScreeningNotByTreatingDoctor(RuleContext ctx, Patient patient) {
    // With no 00034 in the billing quarter the rule does not apply.
    if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), ctx.billingQuartal)) {
      return false;
    }
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
        ctx.billingQuartal)) {
      // Without 0004 or 0005 no second LANR exists.
      return false;
    }
    // Equal LANRs on the first 00034 and the first 0004/0005 make the result true.
    return patient
        .getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), 1L, ctx.billingQuartal)
        .getLanr()
        .equals(
            patient
                .getLeistung(
                    Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
                    1L,
                    ctx.billingQuartal)
                .getLanr());
  }

  /** 00034 requires the patient to be at least 66 years old on the day of the service. */
  @Rule(
      name =
          "HzV BAHN-BKK Patient ist zu jung für Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034)",
      action = ActionType.ENTFERNEN,
      gnr = "00034",
      hzv = Hzv.BUNDESWEIT_BAHNBKK,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean removeScreeningTooYoung(RuleContext ctx, Patient patient, Date tag) {
    // < 66 flags ages up to 65 on the service day; a 66-year-old passes, the same boundary as the
    // <= 65 exclusion in the 00034 suggestion.
    return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), ctx.billingQuartal, tag)
        && patient.getAlterAnTag(tag) < 66;
  }

  /** Flags 00034 without a confirmed diabetes or hypertension diagnosis. */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur mit gesicherter Diabetes- oder Hypertoniediagnose abrechenbar",
      action = ActionType.UEBERPRUEFEN,
      gnr = "00034",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean flagScreeningWithoutDiabetesDiagnosis(RuleContext ctx, Patient patient) {
    // DIABETES_HYPERTENSION_CODES is matched by prefix, so any confirmed code starting with one of
    // its entries clears the rule.
    if (patient.hasDiagnoseBeginntMit(DIABETES_HYPERTENSION_CODES, "G", ctx.billingQuartal)) {
      return false;
    }
    // Without such a diagnosis, a 00034 in the billing quarter is flagged for review.
    return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), ctx.billingQuartal);
  }

  /**
   * 00034 must not be billed when atherosclerosis is already a confirmed diagnosis in the previous
   * four quartals.
   */
  @Rule(
      name =
          "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur ohne bisher bekannte Atherosklerose abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "00034",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
  public static boolean removeScreeningWithKnownAtherosclerosis(RuleContext ctx, Patient patient) {
    // The service is sought in the billing quarter, the I70 diagnosis only in the four preceding
    // quarters.
    return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), ctx.billingQuartal)
        && patient.hasDiagnoseBeginntMit(
            "I70",
            "G",
            Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4));
  }

    /**
     * Walks a chain of exclusions, each returning false, and ends with the diagnosis test; only a
     * patient passing every step gets the suggestion.
     */
    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) eventuell m\u00f6glich", action = ActionType.POTENTIAL, gnr = "00034", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ, Quartale.BIS_JAHRESANFANG})
    public static boolean isPavkScreeningPossible(RuleContext context, Patient patient, Date datum, Action action) {
        // Ausgeschlossen wenn Fallpauschale am Tag nicht abgerechnet wurde
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, datum)) {
            // 0000 must be on this very day; the later steps look at the whole quarter.
            return false;
        }
        // Ausgeschlossen wenn ZAP abgerechnet wurde
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
            // Any 0004 or 0005 anywhere in the billing quarter excludes the suggestion, whoever
            // billed it.
            return false;
        }
        // Ausgeschlossen wenn Untersuchungsziffer im gleichen Jahr schon abgerechnet wurde
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), Quartal.getBisJahresanfang(context.quartalMinus1))) {
            // The year range is built from quartalMinus1 rather than from the billing quarter.
            return false;
        }
        // Ausgeschlossen wenn die Diagnose pAVK (I70) in den vier vorherigen Quartalen gesichert wurde
        if (patient.hasDiagnoseBeginntMit("I70", "G", Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4))) {
            // Confirmed diagnoses starting with I70 in the four preceding quarters rule the
            // screening out.
            return false;
        }
        // Ausgeschlossen wenn FA und ZAP vom gleichen Arzt
        if (patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), 1L, context.billingQuartal).getLanr()
                .equals(patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr())) {
            return false;
        }
        // Ausgeschlossen wenn Patient nicht älter als 65 Jahre
        if (patient.getAlterAnTag(datum) <= 65) {
            // <= 65 excludes 65-year-olds, so 66 is the first accepted age, matching the < 66 test
            // in the too-young rule.
            return false;
        }
        // Ausgeschlossen wenn keine Hypertonie oder Diabetes diagnostiziert wurde
        return patient.hasDiagnoseBeginntMit(DIABETES_HYPERTENSION_CODES, "G", context.billingQuartal);
    }

    /**
     * Two or more 00035 in the billing quarter match.
     */
    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) einmal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "00035", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isFollowUpRepeatedInCase(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), context.billingQuartal) > 1;
    }

    /**
     * Suggests the 00035 follow-up when a 00034 lies in one of the three previous quarters, at
     * most one 00035 was billed in them, and a listed diagnosis is confirmed now.
     */
    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) bis zu 2 Mal innerhalb eines Jahres nach Fr\u00fcherkennungsuntersuchung pAVK (00034) m\u00f6glich", action = ActionType.POTENTIAL, gnr = "00035", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isFollowUpPossibleAfterPavkScreening(RuleContext context, Patient patient) {
        // Ausgeschlossen wenn Fallpauschale nicht gefunden wurde
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn ZAP gefunden wurde
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn Untersuchungsziffer schon im aktuellen Quartal abgerechnet wurde
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn Nachsorge schon im aktuellen Quartal abgerechnet wurde
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn FA und ZAP vom gleichen Arzt
        if (patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), 1L, context.billingQuartal).getLanr()
                .equals(patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr())) {
            return false;
        }
        // Ausgeschlossen wenn Untersuchungszifffer nicht in einem der letzten drei Quartale abgerechnet wurde
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))) {
            // A 00034 by any doctor counts here; no LANR comparison is made.
            return false;
        }
        // Ausgeschlossen wenn zwei Nachsorgeziffern in den letzten drei Quartalen abgerechnet wurden
        if (patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) >= 2) {
            // Counts 0 and 1 pass; >= 2 also catches three or more.
            return false;
        }
        // Ausgeschlossen wenn keine gesicherte Diagnose vorliegt
        return patient.hasDiagnose("I70.2|E10.5|E11.5|E12.5|E13.5|E14.5|E10.7|E11.7|E12.7|E13.7|E14.7", "G", context.billingQuartal);
    }

    /**
     * Each step carries its own comment; the result is true when the first 00035 and the first
     * 0004/0005 of the quarter share a LANR.
     */
    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "00035", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isFollowUpOnlyByCareDoctor(RuleContext context, Patient patient) {
// Ausgeschlossen wenn Untersuchung nicht abgerechnet wurde
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn ZAP nicht abgerechnet wurde
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn beide nicht vom gleichen LANR stammen
        return (patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), 1L, context.billingQuartal).getLanr()
                .equals(patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr()));
    }

    /**
     * A confirmed prefix match in the billing quarter clears the rule; otherwise a 00035 there is
     * flagged for review.
     */
    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) ohne entsprechende gesicherte Diagnose", action = ActionType.UEBERPRUEFEN, gnr = "00035", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean isFollowUpDiagnosisMissing(RuleContext context, Patient patient) {
        // Ausgeschlossen wenn gesicherte Diagnose vorliegt
        if (patient.hasDiagnoseBeginntMit("I70.2|E10.5|E11.5|E12.5|E13.5|E14.5|E10.7|E11.7|E12.7|E13.7|E14.7", "G", context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn Untersuchung nicht abgerechnet wurde
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), context.billingQuartal);
    }

    /**
     * Yearly limit for 00036, the same form as for 00030 and 00034.
     */
    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) nur einmal im Kalenderjahr abrechenbar", action = ActionType.ENTFERNEN, gnr = "00036", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ, Quartale.BIS_JAHRESANFANG})
    public static boolean isKidneyCheckRepeatedInYear(RuleContext context, Patient patient) {
        // Ausgeschlossen wenn Leistung nicht gefunden wurde
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn Leistung bis jetzt nur einmal abgerechnet wurde
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"),
                Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
    }

    /**
     * The negated OR returns false as soon as either 00036 or 00037 is missing from the billing
     * quarter, so true means both are present.
     */
    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) und Nachsorge (00037) im Behandlungsfall nicht nebeneinander abrechenbar", action = ActionType.ENTFERNEN, gnr = "00036", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isKidneyAndFollowUpNotTogether(RuleContext context, Patient patient) {
        // Ausgeschlossen wenn nicht beide gefunden wurden
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"), context.billingQuartal)
                || !patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00037"), context.billingQuartal))
            return false;
        return true;
    }

    /**
     * Care-doctor check for 00036, same flow as the other LANR comparisons.
     */
    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "00036", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isKidneyOnlyByCareDoctor(RuleContext context, Patient patient) {
        // Ausgeschlossen wenn Leistung nicht gefunden wurde
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn ZAP nicht abgerechnet wurde
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn ZAP und Ziffer nicht vom gleichen Arzt stammen
        return (patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"), 1L, context.billingQuartal).getLanr()
                .equals(patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr()));
    }

    /**
     * Prefix match against DIABETES_HYPERTENSION_CODES, as in the 00034 review rule.
     */
    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) nur mit gesicherter Diabetes- oder Hypertoniediagnose abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "00036", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isKidneyDiagnosisMissing(RuleContext context, Patient patient) {
        // Ausgeschlossen wenn gesicherte Diagnose gefunden wurde
        if (patient.hasDiagnoseBeginntMit(DIABETES_HYPERTENSION_CODES, "G", context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn keine Leistung gefunden wurde
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"), context.billingQuartal);
    }

    /**
     * Fires when the billing quarter has 00034 and a confirmed diagnosis starting with one of the
     * listed kidney-related codes lies in quartalMinus1 to quartalMinus4.
     */
    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) nur ohne bisher bekannte Nierenerkrankung abrechenbar", action = ActionType.ENTFERNEN, gnr = "00034", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ, Quartale.VVVVQ})
    public static boolean isKidneyWithoutKnownDisease(RuleContext context, Patient patient) {
        // Ausgeschlossen wenn die Leistung nicht gefunden wurde
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn die Diagnose nicht gefunden wurde
        return patient.hasDiagnoseBeginntMit("N18|N19|I12.0|I13.1|I13.2|Z49|Z99.2", "G", Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4));
    }

    /**
     * Two or more 00037 in the billing quarter match.
     */
    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positivem Befund (00037) einmal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "00037", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isSecondFollowUpRepeatedInCase(RuleContext context, Patient patient) {
// Ausgeschlossen wenn Leistung nicht mehr als einmal abgerechnet wurde
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00037"), context.billingQuartal) > 1;
    }

    /**
     * Unlike the 00031 and 00033 suggestions, this one requires the first 0000's doctor to have
     * billed 00036 in the previous three quarters.
     */
    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positivem Befund (00037) bis zu 2 Mal innerhalb eines Jahres nach Fr\u00fcherkennungsuntersuchung-chron. Nierenkrankheit (00036) m\u00f6glich", action = ActionType.POTENTIAL, gnr = "00037", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isSecondFollowUpPossible(RuleContext context, Patient patient) {
        // Ausgeschlossen wenn Nierenuntersuchung oder Nachsorge im aktuellen Quartal schon abgerechnet wurde
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036|00037"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn Fallpauschale nicht gefunden wurde
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"),
                context.billingQuartal)) {
            return false;
        }
        // First 0000 of the quarter, fetched only after the guard above; its LANR is compared in
        // both scans that follow.
        final ScheinLeistung schein = patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), 1L, context.billingQuartal);
        // Ausgeschlossen wenn der Arzt der Fallpauschale in den letzten drei Quartalen keine Nierenuntersuchung abgerechnet hat
        if (!patient.getLeistungen(Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)).stream()
                .anyMatch(s -> s.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"))
                        && s.getLanr().equals(schein.getLanr()))) {
            // For example, a 00036 two quarters ago by a different LANR still returns false here.
            return false;
        }
        // Ausgeschlossen wenn der Arzt der Fallpauschale im aktuellen Quartal eine ZAP abgerechnet hat
        if (patient.getLeistungen(context.billingQuartal).stream()
                .anyMatch(s -> (s.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004")) || s.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005"))) && s.getLanr().equals(schein.getLanr())
                )) {
            return false;
        }
        // Ausgeschlossen wenn zwei Nachsorgeziffern in den letzten drei Quartalen abgerechnet wurden
        if (patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00037"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) >= 2) {
            // Counts 0 and 1 of earlier 00037 pass.
            return false;
        }
        // Ausgeschlossen wenn keine der folgenden gesicherten Diagnosen vorliegt
        return patient.hasDiagnose("E10.2|E11.2|E12.2|E13.2|E14.2|E10.7|E11.7|E12.7|E13.7|E14.7|I12|I13.1|I13.2|N18|Z49", "G", context.billingQuartal);
    }

    /**
     * Returns true when the LANRs differ, whereas most care-doctor rules in this class return true
     * on equal LANRs.
     */
    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positivem Befund (00037) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "00037", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isSecondFollowUpOnlyByCareDoctor(RuleContext context, Patient patient) {
        // Ausgeschlossen wenn Leistung nicht abgerechnet wurde
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00037"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn ZAP nicht abgerechnet wurde
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }
        // Ausgeschlossen wenn ZAP und Ziffer vom gleichen Arzt stammen
        return !patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00037"), 1L, context.billingQuartal).getLanr()
                .equals(patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr());

    }

    /**
     * The annotation names 00035 while the body looks up 00037. The list adds N19 and Z99.2 to the
     * one in the 00037 suggestion and writes "I12." with a dot; prefix matching decides what that
     * entry catches.
     */
    @Rule(name = "HzV BAHN-BKK Fr\u00fcherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorge (00037) ohne entsprechende gesicherte Diagnose", action = ActionType.UEBERPRUEFEN, gnr = "00035", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean isSecondFollowUpDiagnosisMissing(RuleContext context, Patient patient) {
        // Ausgeschlossen wenn Diagnose vorliegt
        if (patient.hasDiagnoseBeginntMit("E10.2|E11.2|E12.2|E13.2|E14.2|E10.7|E11.7|E12.7|E13.7|E14.7|I12.|I13.1|I13.2|N18|Z49|N19|Z99.2", "G", context.billingQuartal)) {
            return false;
        }
        // Fehler wenn Leistung abgerechnet wurde
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00037"), context.billingQuartal);
    }

    /**
     * Day rule: 01100 and 0005 on the same day match.
     */
    @Rule(name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme I (01100) am Behandlungstag nicht neben Zielauftragspauschale (0005) abrechenbar", action = ActionType.ENTFERNEN, gnr = "01100", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isUnforeseenCareNotWithTarget(RuleContext context, Patient patient, Date datum) {
        //Ausgeschlossen wenn Leistung nicht abgerechnet wurden
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01100"), context.billingQuartal, datum))
            return false;
        // Ausgeschlossen wenn ZAP nicht abgerechnet wurde
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005"), context.billingQuartal, datum);
    }

    /**
     * Two or more 01100 on one day are flagged for review, not removed.
     */
    @Rule(name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme I (01100) in Ausnahmef\u00e4llen mehrfach am Behandlungstag abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "01100", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isUnforeseenMultipleAllowed(RuleContext context, Patient patient, Date datum) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01100"), context.billingQuartal, datum) > 1;
    }

    /**
     * Exactly two 01100 on the day; a third makes the count 3 and this rule stops matching.
     */
    @Rule(name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme I zweite am gleichen Tag in 01100B umsetzen", action = ActionType.UEBERPRUEFEN, gnr = "01100", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isUnforeseenSecondToSubstitute(RuleContext context, Patient patient, Date datum) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01100"), context.billingQuartal, datum) == 2;
    }

    /**
     * Counts 01100 and 01100B together; exactly three on the day, for example two 01100 plus one
     * 01100B, match.
     */
    @Rule(name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme I dritte am gleichen Tag in 01100C umsetzen", action = ActionType.UEBERPRUEFEN, gnr = "01100", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isUnforeseenThirdToSubstitute(RuleContext context, Patient patient, Date datum) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01100|01100B"), context.billingQuartal, datum) == 3;
    }

    // ------- HK Unvorhergesehene Inanspruchnahme----------------------------------------------------------------------------

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme I dritte am gleichen Tag (01100C) nur 1 Mal am Behandlungstag abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01100C",
            daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergeseheneInanspruchnahme01100CEinmalTaeglich(RuleContext ctx, Patient patient, Date tag)
    {
        // More than one 01100C on a day matches.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01100C"), ctx.billingQuartal, tag) > 1;
    }

    /**
     * 01101 and 0005 on the same day match.
     */
    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme II (01101) am Behandlungstag nicht neben Zielauftragspauschale (0005) abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01101",
            daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergeseheneInanspruchnahme01101NebenZielauftrag(RuleContext ctx, Patient patient, Date tag)
    {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01101"), ctx.billingQuartal, tag)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005"), ctx.billingQuartal, tag);
    }

    /**
     * Two or more 01101 on one day are flagged for review.
     */
    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme II (01101) in Ausnahmefällen mehrfach am Behandlungstag abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01101",
            daily = true, action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergeseheneInanspruchnahme01101Mehrfach(RuleContext ctx, Patient patient, Date tag)
    {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01101"), ctx.billingQuartal, tag) > 1;
    }

    /**
     * Exactly two 01101 on the day match.
     */
    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme II zweite am gleichen Tag in 01101B umsetzen",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01101",
            daily = true, action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergeseheneInanspruchnahme01101ZweiteIn01101B(RuleContext ctx, Patient patient, Date tag)
    {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01101"), ctx.billingQuartal, tag) == 2;
    }

    /**
     * 01101 and 01101B counted together; exactly three on the day match.
     */
    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme II dritte am gleichen Tag in 01101C umsetzen",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01101",
            daily = true, action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergeseheneInanspruchnahme01101DritteIn01101C(RuleContext ctx, Patient patient, Date tag)
    {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01101|01101B"), ctx.billingQuartal, tag) == 3;
    }

    /**
     * More than one 01101C on a day matches.
     */
    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme II dritte am gleichen Tag (01101C) nur 1 Mal am Behandlungstag abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01101C",
            daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergeseheneInanspruchnahme01101CEinmalTaeglich(RuleContext ctx, Patient patient, Date tag)
    {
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
        // < 65 on the service day: age 64 matches, 65 passes.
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
        // Only an exact "M" skips the rule; a null getGeschlecht would throw on equals.
        if(patient.getGeschlecht().equals("M")) return false;
        // For every other value, any 01747 in the billing quarter matches.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01747"), ctx.billingQuartal);
    }

    /**
     * A current 01747 plus a count above one in the getBisVorjahrOhneAq range.
     */
    @Rule(
            name = "HzV BAHN-BKK Beratung zum Ultraschallscreening auf Bauchaortenaneurysmen (01747) nur 1 Mal im Leben abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "01747",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean beratung01747EinmalImLeben(RuleContext ctx, Patient patient)
    {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01747"), ctx.billingQuartal)
          && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01747"),
                                              Quartal.getBisVorjahrOhneAq(ctx.billingQuartal)) > 1;
    }

    /**
     * Same form as the 01747 rule, applied to 01748.
     */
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
        // Under 65 on the service day, e.g. 64 matches.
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
        // Only an exact "M" skips the rule; other values reach the service check.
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
        // 03240 in the billing quarter and more than two across it and the three previous
        // quarters; one in each of three quarters gives 3 and matches.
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
        // More than one 03240 on the same day matches.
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
        // More than two 33042 in the billing quarter match, so 3 does and 2 does not.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("33042"), ctx.billingQuartal) > 2;
    }

    @Rule(
            name = "HzV BAHN-BKK Abdominelle Sonographie (33042) max. 1 Mal am Behandlungstag abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "33042",
            daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean sonographie33042EinmalTaeglich(RuleContext ctx, Patient patient, Date tag)
    {
        // More than one 33042 on the same day matches.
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
        // More than one 01410 on a day matches.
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
        // More than one 1413 on a day matches.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("1413"), ctx.billingQuartal, tag) > 1;
    }
    /**
     * Review when 1413 shares a day with any of 1410, 1416 or 1417.
     */
    @Rule(
            name = "HzV BAHN-BKK Mitbesuch (1413) nicht neben 1410|1416|1417 abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "1413",
            daily = true, action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean mitbesuch1413NebenBesuch(RuleContext ctx, Patient patient, Date tag)
    {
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
        // Despite the daily flag, both tests are quarter-level: a current 00038 and more than two
        // in the getBisJahresanfang range, for example three.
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
        // More than one 00038 in the billing quarter matches.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00038"), ctx.billingQuartal) > 1;
    }

    /**
     * 00038 and 00039 on the same day match; the rule is filed under 00039.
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
        // With no 00038 in the billing quarter the rule does not apply.
        if(!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00038"), ctx.billingQuartal)) return false;
        // Without 0004 or 0005 there is nothing to compare.
        if(!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal)) return false;

        // Returns true when the first 00038 and the first 0004/0005 of the quarter carry different
        // LANRs.
        return !patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00038"), 1L, ctx.billingQuartal).getLanr()
                .equals(
                    patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr()
                );
    }

    /**
     * Suggests adding 00039 when every exclusion below passes and a 00038 was billed in the
     * previous quarter.
     */
    @Rule(
            name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Nachsorgekontrolle bei positivem Befund (00039) einmal im Folgequartal nach Einsatz von arriba (00038) abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "00039",
            action = ActionType.NACHTRAGEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean nachsorge00039Nachtragen(RuleContext ctx, Patient patient)
    {
        // A confirmed depression code in quartalMinus1 to quartalMinus4 is required first; the
        // literal has the same content as DEPRESSION_DIAGNOSES.
        if(!patient.hasDiagnoseBeginntMit(
                "F32.0|F32.1|F32.2|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4",
                "G",
                Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4))
        ) return false;

        // The same codes must also be confirmed in the billing quarter itself.
        if(!patient.hasDiagnoseBeginntMit(
                "F32.0|F32.1|F32.2|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4",
                "G",
                ctx.billingQuartal)
        ) return false;

        // An 00039 already billed this quarter leaves nothing to add.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00039"), ctx.billingQuartal))
            return false;

        // A 0000 must exist before its first occurrence is fetched below.
        if(!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal))
            return false;

        // Nicht, wenn der Arzt der 0000 auch 0004 oder 0005 abgerechnet hat
        ScheinLeistung leistung0000 = patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), 1L, ctx.billingQuartal);

        // A 0004 or 0005 by the same LANR as the first 0000 ends the suggestion.
        if(patient.getLeistungen(ctx.billingQuartal).stream().anyMatch(l ->
            (l.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004"))
                    || l.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005")))
                        && l.getLanr().equals(leistung0000.getLanr()
        ))) return false;


        // A 00038 in quartalMinus1 makes the billing quarter its follow-up quarter; the closing
        // hasDiagnose checks the listed codes in the billing quarter once more by exact rather
        // than prefix match.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00038"), ctx.quartalMinus1)
                && patient.hasDiagnose("F32.0|F32.1|F32.2|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4", "G", ctx.billingQuartal);
    }

    /**
     * Flags a 00039 on a day when no 00038 was billed in the previous quarter.
     */
    @Rule(
            name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Nachsorgekontrolle bei positivem Befund (00039) nur im Folgequartal nach Einsatz von arriba (00038) abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "00039",
            daily = true, action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean nachsorge00039NurImFolgequartal(RuleContext ctx, Patient patient, Date tag)
    {
        // A 00038 in quartalMinus1 makes the current quarter its follow-up quarter, so nothing is
        // removed.
        if(patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00038"), ctx.quartalMinus1)) return false;

        // Otherwise any 00039 on this day matches.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00039"), ctx.billingQuartal, tag);
    }

    @Rule(
            name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Nachsorgekontrolle bei positivem Befund (00039) nur einmal im Folgequartal nach Einsatz von arriba (00038) abrechenbar",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, gnr = "00039",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean nachsorge00039EinmalImFolgequartal(RuleContext ctx, Patient patient)
    {
        // More than one 00039 in the billing quarter matches.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00039"), ctx.billingQuartal) > 1;
    }

    // BAHN-BKK rule checks for SDM follow-up, VERAH and telemedicine visits,
    // palliative care and preventive exams.

  /**
   * 00039
   *
   * <p>Die Nachsorgekontrolle bei Shared Decision Making ist nur durch den Betreuarzt abrechenbar.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Modul „Shared-Decision-Making“-Nachsorgekontrolle bei positivem Befund"
              + " (00039) nur durch den Betreuarzt abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "00039",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean sdmFollowupOnlyByCareDoctor(RuleContext context, Patient patient) {
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("00039"), context.billingQuartal)) {
      // With no 00039 in the billing quarter the rule does not apply.
      return false;
    }
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
      // Without 0004 or 0005 there is nothing to compare.
      return false;
    }
    // Returns true when the first 00039 and the first 0004/0005 carry different LANRs.
    return !(patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00039"), 1L, context.billingQuartal).getLanr()
        .equals(
            patient.getLeistung(
                    Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal)
                .getLanr()));
  }

  /**
   * 00039
   *
   * <p>Greift, wenn in den vier Vorquartalen eine gesicherte Depression (F32/F33) diagnostiziert
   * wurde und die Nachsorgekontrolle abgerechnet ist.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Modul „Shared-Decision-Making“-Nachsorgekontrolle bei positivem Befund"
              + " (00039) nur ohne vorher bekannte Depression abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "00039",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement({
    Quartale.AQ,
    Quartale.VQ,
    Quartale.VVQ,
    Quartale.VVVQ,
    Quartale.VVVVQ
  })
  public static boolean sdmFollowupWithoutDepression(RuleContext context, Patient patient) {
    // Without a confirmed code from the list in the four preceding quarters the rule does not
    // apply; the billing quarter's diagnoses are not searched.
    if (!patient.hasDiagnoseBeginntMit(
        "F32.0|F32.1|F32.2|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4",
        "G",
        Arrays.asList(
            context.quartalMinus1,
            context.quartalMinus2,
            context.quartalMinus3,
            context.quartalMinus4))) {
      return false;
    }
    // With such a history, any 00039 in the billing quarter matches.
    return patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("00039"), context.billingQuartal);
  }

  /**
   * 1417
   *
   * <p>Nur durch den Betreuungsarzt abrechenbar.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Besuch durch VERAH (1417) ist nur durch den Betreuungsarzt abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "1417",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean verahVisitOnlyByCareDoctor(RuleContext context, Patient patient) {
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("1417"), context.billingQuartal)) {
      // With no 1417 in the billing quarter there is nothing to attribute.
      return false;
    }
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
      // Without 0004 or 0005 no second LANR exists.
      return false;
    }
    // Equal LANRs on the first 1417 and the first 0004/0005 make the result true.
    return patient.getLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("1417"), 1L, context.billingQuartal)
        .getLanr()
        .equals(
            patient.getLeistung(
                    Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal)
                .getLanr());
  }

  /**
   * 1416, 1417
   *
   * <p>Diese beiden Leistungen (1416 und 1417) sind höchstens 10 Mal zusammen pro Patient im
   * Behandlungsfall abrechenbar.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @param action the action to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Besuch durch VERAH (1417) und Besuch durch VERAH bei Einsatz"
              + " telemedizinischer Ausstattung (1416) höchstens 10 Mal zusammen im"
              + " Behandlungsfall abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "1417",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement({
    Quartale.AQ,
    Quartale.VQ,
    Quartale.VVQ,
    Quartale.VVVQ,
    Quartale.VVVVQ
  })
  public static boolean verahVisitsMaxTenTogether(
      RuleContext context, Patient patient, Action action) {
    // Both codes are counted in the billing quarter only and added; for example 4 of 1416 and 7 of
    // 1417 give 11 and match, 3 and 7 give 10 and do not.
    return patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("1417"), context.billingQuartal)
        && patient.getLeistungCount(
                    Hzv.BUNDESWEIT_BAHNBKK.gnr("1416"), context.billingQuartal)
                + patient.getLeistungCount(
                    Hzv.BUNDESWEIT_BAHNBKK.gnr("1417"), context.billingQuartal)
            > 10;
  }

  /**
   * 1417
   *
   * <p>Am selben Behandlungstag nicht neben 1416 abrechenbar.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @param date the date to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Besuch durch VERAH (1417) am Behandlungstag nicht neben 1416 abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "1417",
      hzv = Hzv.BUNDESWEIT_BAHNBKK,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean verahVisitNotWithTelemedicineDaily(
      RuleContext context, Patient patient, Date date) {
    // 1416 and 1417 on the same day match.
    return patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("1416"), context.billingQuartal, date)
        && patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("1417"), context.billingQuartal, date);
  }

  /**
   * 1417
   *
   * <p>Beim Besuch durch eine/n VERAH muss im Behandlungsfall mind. ein Arzt-Patienten-Kontakt
   * dokumentiert sein.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Besuch durch VERAH (1417) benötigt im Behandlungsfall mind. 1"
              + " Arzt-Patienten-Kontakt",
      action = ActionType.UEBERPRUEFEN,
      gnr = "1417",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean verahVisitNeedsDoctorContact(RuleContext context, Patient patient) {
    // A 0000 anywhere in the billing quarter satisfies the contact requirement.
    return patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("1417"), context.billingQuartal)
        && !patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal);
  }

  /**
   * 1417
   *
   * <p>Besuche durch VERAH dürfen im gleichen Behandlungsfall nur neben 0001/0003 berechnet
   * werden.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Besuch durch VERAH (1417) im Behandlungsfall nur neben 0001/0003"
              + " abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "1417",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean verahVisitOnlyWithConsultation(RuleContext context, Patient patient) {
    // Either 0001 or 0003 in the billing quarter clears the rule.
    return patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("1417"), context.billingQuartal)
        && !patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("0001|0003"), context.billingQuartal);
  }

  /**
   * 1417
   *
   * <p>Besuch durch VERAH ist max. 1 Mal pro Tag berechnungsfähig.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @param date the date to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Besuch durch VERAH (1417) am Behandlungstag max. 1 Mal abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "1417",
      hzv = Hzv.BUNDESWEIT_BAHNBKK,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean verahVisitOncePerDay(
      RuleContext context, Patient patient, Date date) {
    // More than one 1417 on the same day matches.
    return patient.getLeistungCountFromDate(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("1417"), context.billingQuartal, date)
        > 1;
  }

  /**
   * 1416
   *
   * <p>Nur durch den Betreuungsarzt abrechenbar.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416)"
              + " ist nur durch den Betreuungsarzt abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "1416",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean telemedVisitOnlyByCareDoctor(RuleContext context, Patient patient) {
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("1416"), context.billingQuartal)) {
      // With no 1416 in the billing quarter there is nothing to attribute.
      return false;
    }
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
      // Without 0004 or 0005 no second LANR exists.
      return false;
    }
    // Equal LANRs on the first 1416 and the first 0004/0005 make the result true.
    return patient.getLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("1416"), 1L, context.billingQuartal)
        .getLanr()
        .equals(
            patient.getLeistung(
                    Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal)
                .getLanr());
  }

  /**
   * 1416
   *
   * <p>Beim Besuch durch eine/n VERAH mit telemedizinischer Ausstattung muss im Behandlungsfall
   * mind. ein Arzt-Patienten-Kontakt dokumentiert sein.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416)"
              + " benötigt im Behandlungsfall mind. 1 Arzt-Patienten-Kontakt",
      action = ActionType.UEBERPRUEFEN,
      gnr = "1416",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean telemedVisitNeedsDoctorContact(RuleContext context, Patient patient) {
    // A 0000 anywhere in the billing quarter satisfies the contact requirement.
    return patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("1416"), context.billingQuartal)
        && !patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal);
  }

  /**
   * 1416
   *
   * <p>Besuche durch VERAH mit telemedizinischer Ausstattung dürfen im gleichen Behandlungsfall nur
   * neben 0001/0003 berechnet werden.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416)"
              + " im Behandlungsfall nur neben 0001/0003 abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "1416",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean telemedVisitOnlyWithConsultation(
      RuleContext context, Patient patient) {
    // Either 0001 or 0003 in the billing quarter clears the rule.
    return patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("1416"), context.billingQuartal)
        && !patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("0001|0003"), context.billingQuartal);
  }

  /**
   * 1416
   *
   * <p>Besuch durch VERAH mit telemedizinischer Ausstattung ist max. 1 Mal pro Tag
   * berechnungsfähig.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @param date the date to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416)"
              + " am Behandlungstag max. 1 Mal abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "1416",
      hzv = Hzv.BUNDESWEIT_BAHNBKK,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean telemedVisitOncePerDay(
      RuleContext context, Patient patient, Date date) {
    // More than one 1416 on the same day matches.
    return patient.getLeistungCountFromDate(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("1416"), context.billingQuartal, date)
        > 1;
  }

  /**
   * 0001
   *
   * <p>Wird zum Nachtragen vorgeschlagen, wenn 0000 und eine gesicherte Diagnose Z51.5 vorliegen
   * und 0001 noch fehlt.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Betreuung von Palliativpatienten (0001) einmal im Behandlungsfall"
              + " abrechenbar",
      action = ActionType.NACHTRAGEN,
      gnr = "0001",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean palliativeCareOncePerCase(RuleContext context, Patient patient) {
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal)) {
      // Without 0000 in the billing quarter nothing is added.
      return false;
    }
    if (patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
      // Any 0004 or 0005 in the billing quarter excludes the suggestion.
      return false;
    }
    if (patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0001"), context.billingQuartal)) {
      // A 0001 already billed leaves nothing to add.
      return false;
    }
    // The suggestion also needs a confirmed Z51.5 in the billing quarter, matched exactly through
    // hasDiagnose.
    return !(patient.getLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), 1L, context.billingQuartal)
        .getLanr()
        .equals(
            patient.getLeistung(
                    Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal)
                .getLanr())) && patient.hasDiagnose("Z51.5", "G", context.billingQuartal);
  }

  /**
   * 0001
   *
   * <p>Diese Leistung ist nur 1 Mal im Behandlungsfall abrechenbar.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Betreuung von Palliativpatienten (0001) nur einmal im Behandlungsfall"
              + " abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "0001",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean palliativeCareOnlyOnce(RuleContext context, Patient patient) {
    // More than one 0001 in the billing quarter matches.
    return patient.getLeistungCount(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("0001"), context.billingQuartal)
        > 1;
  }

  /**
   * 0001
   *
   * <p>Die Leistung 0001 darf nur abgerechnet werden, wenn eine gesicherte Diagnose Z51.5 (Code:
   * Z51.5G) aus dem aktuellen Quartal vorhanden ist.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Betreuung von Palliativpatienten (0001) ohne entsprechende gesicherte"
              + " Diagnose (Z51.5G)",
      action = ActionType.UEBERPRUEFEN,
      gnr = "0001",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean palliativeCareWithoutDiagnosis(RuleContext context, Patient patient) {
    // A confirmed Z51.5 in the billing quarter clears the rule.
    if (patient.hasDiagnose("Z51.5", "G", context.billingQuartal)) {
      return false;
    }
    // Otherwise any 0001 in the billing quarter is flagged for review.
    return patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0001"), context.billingQuartal);
  }

  /**
   * 0001
   *
   * <p>Die Betreuung von Palliativpatienten ist nur durch den Betreuungsarzt abrechenbar.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Betreuung von Palliativpatienten (0001) ist nur durch den Betreuungsarzt"
              + " abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "0001",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean palliativeCareOnlyByCareDoctor(RuleContext context, Patient patient) {
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0001"), context.billingQuartal)) {
      // With no 0001 in the billing quarter the rule does not apply.
      return false;
    }
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
      // Without 0004 or 0005 there is nothing to compare.
      return false;
    }
    // Equal LANRs on the first 0001 and the first 0004/0005 make the result true.
    return patient.getLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("0001"), 1L, context.billingQuartal)
        .getLanr()
        .equals(
            patient.getLeistung(
                    Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal)
                .getLanr());
  }

  /**
   * 0001
   *
   * <p>Bei der Betreuung von Palliativpatienten muss im Behandlungsfall mind. ein Arzt-Patienten-
   * Kontakt dokumentiert sein.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Betreuung von Palliativpatienten (0001) benötigt im Behandlungsfall mind."
              + " 1 Arzt-Patienten-Kontakt",
      action = ActionType.UEBERPRUEFEN,
      gnr = "0001",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean palliativeCareNeedsDoctorContact(RuleContext context, Patient patient) {
    // A 0000 anywhere in the billing quarter satisfies the contact requirement.
    return patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("0001"), context.billingQuartal)
        && !patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal);
  }

  /**
   * 0001
   *
   * <p>Die Leistung 0001 darf im Leben eines Versicherten max. 4 Mal abgerechnet werden.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Betreuung von Palliativpatienten (0001) max. 4 Mal im Leben pro HzV-Patient"
              + " abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "0001",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.BIS_VORVORJAHR)
  public static boolean palliativeCareMaxFourLifetime(RuleContext context, Patient patient) {
    // Counts every 0001 in the getBisVorvorjahr range without requiring one in the billing
    // quarter; five or more match.
    return patient.getLeistungCount(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("0001"), Quartal.getBisVorvorjahr(context.billingQuartal))
        > 4;
  }

  /**
   * 1490
   *
   * <p>Nur durch den Betreuarzt abrechenbar.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Zuschlag Besuche von Palliativpatienten (1490) ist nur durch Betreuarzt"
              + " abrechenbar",
      action = ActionType.ENTFERNEN,
      gnr = "1490",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean palliativeSurchargeOnlyByCareDoctor(RuleContext context, Patient patient) {
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("1490"), context.billingQuartal)) {
      // With no 1490 in the billing quarter there is nothing to attribute.
      return false;
    }
    if (!patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
      // Without 0004 or 0005 no second LANR exists.
      return false;
    }
    // Equal LANRs on the first 1490 and the first 0004/0005 make the result true.
    return patient.getLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("1490"), 1L, context.billingQuartal)
        .getLanr()
        .equals(
            patient.getLeistung(
                    Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal)
                .getLanr());
  }

  /**
   * 1490
   *
   * <p>Der Zuschlag darf am Behandlungstag nur neben 01410 abgerechnet werden.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @param date the date to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Zuschlag Besuche von Palliativpatienten (1490) nur neben 01410 möglich",
      action = ActionType.UEBERPRUEFEN,
      gnr = "1490",
      hzv = Hzv.BUNDESWEIT_BAHNBKK,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean palliativeSurchargeWithout1410Daily(
      RuleContext context, Patient patient, Date date) {
    // A 1410 on this day, run through gnr, satisfies the pairing.
    if (patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("1410"), context.billingQuartal, date)) {
      return false;
    }
    // Without it, any 1490 on the day is flagged for review.
    return patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("1490"), context.billingQuartal, date);
  }

  /**
   * 1490
   *
   * <p>Ist am Behandlungstag 01410 bei gesicherter Diagnose Z51.5 abgerechnet, aber weder 1490
   * noch 0004/0005, wird der Zuschlag zum Nachtragen vorgeschlagen.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @param date the date to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK Zuschlag Besuche von Palliativpatienten (1490) neben 01410 möglich",
      action = ActionType.NACHTRAGEN,
      gnr = "1490",
      hzv = Hzv.BUNDESWEIT_BAHNBKK,
      daily = true)
  @RuleRequirement(Quartale.AQ)
  public static boolean palliativeSurchargeWith1410Daily(
      RuleContext context, Patient patient, Date date) {
    // Any of 1490, 0004 or 0005 on the day excludes the suggestion.
    if (patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("1490|0004|0005"), context.billingQuartal, date)) {
      return false;
    }
    // A 1410 on that day plus a confirmed Z51.5 anywhere in the billing quarter.
    return patient.hasLeistung(
            Hzv.BUNDESWEIT_BAHNBKK.gnr("1410"), context.billingQuartal, date)
        && patient.hasDiagnose("Z51.5", "G", context.billingQuartal);
  }

  /**
   * Z00.1
   *
   * <p>Weist bei vorhandenem 0000 ohne abgerechnete U-Untersuchung auf eine eventuell vergessene
   * Abrechnungsziffer hin.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell"
              + " Abrechnungsziffer U-Untersuchung vergessen",
      action = ActionType.UEBERPRUEFEN,
      gnr = "Z00.1",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean uPreventionDiagnosisMissing(RuleContext context, Patient patient) {
    // Any newborn screening or U-examination code in the billing quarter ends the check with
    // false.
    if (patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("01707|01711|01712|01713|01714|01715|01716|01717|01718|01719|01723"),
        context.billingQuartal)) {
      return false;
    }
    // The result is decided from services alone: a 0000 in the quarter without any of those codes
    // is flagged for review.
    return patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal);
  }

  /**
   * Z00.3
   *
   * <p>Weist bei vorhandenem 0000 ohne abgerechnete J-Untersuchung (01720) auf eine eventuell
   * vergessene Abrechnungsziffer hin.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK J-Vorsorgediagnose Z00.3 gesichert vorhanden, eventuell"
              + " Abrechnungsziffer J-Untersuchung vergessen",
      action = ActionType.UEBERPRUEFEN,
      gnr = "Z00.3",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean jPreventionDiagnosisMissing(RuleContext context, Patient patient) {
    // A 01720 in the billing quarter ends the check with false.
    if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01720"), context.billingQuartal)) {
      return false;
    }
    // Otherwise a 0000 in the billing quarter is enough to flag the case.
    return patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal);
  }

  /**
   * Z00.1
   *
   * <p>U-Untersuchungen erfordern die gesicherte Präventionsdiagnose Z00.1.
   *
   * @param context the current rule context
   * @param patient the patient to check
   * @return true if the rule is violated
   */
  @Rule(
      name =
          "HzV BAHN-BKK U-Untersuchung erfordert die Ansetzung der gesicherten Präventionsdiagnose"
              + " Z00.1",
      action = ActionType.UEBERPRUEFEN,
      gnr = "Z00.1",
      hzv = Hzv.BUNDESWEIT_BAHNBKK)
  @RuleRequirement(Quartale.AQ)
  public static boolean uExamRequiresPreventionDiagnosis(RuleContext context, Patient patient) {
    // A confirmed Z00.1 in the billing quarter clears the rule.
    if (patient.hasDiagnose("Z00.1", "G", context.billingQuartal)) {
      return false;
    }
    // Otherwise any of the eleven listed codes in the billing quarter is flagged.
    return patient.hasLeistung(
        Hzv.BUNDESWEIT_BAHNBKK.gnr("01707|01711|01712|01713|01714|01715|01716|01717|01718|01719|01723"),
        context.billingQuartal);
  }

    /**
     * Same check for J1: a 01720 without a confirmed Z00.3 in the billing quarter.
     */
    @Rule(name = "HzV BAHN-BKK J-Untersuchung erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.3",
            action = ActionType.UEBERPRUEFEN, gnr = "Z00.3", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean requiresJUntersuchungDiagnose(RuleContext context, Patient patient) {
        // The nested ifs return true only when Z00.3 is missing and 01720 is present; every other
        // combination reaches the final false.
        if (!patient.hasDiagnose("Z00.3", "G", context.billingQuartal)) {
            if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01720"), context.billingQuartal)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any contract 88192 in the billing quarter is removed, with no further condition.
     */
    @Rule(name = "HzV BAHN-BKK die Kennzeichnungsziffer (88192) ist nur im KV-Schein abzurechnen, nicht im HzV-Schein",
            action = ActionType.ENTFERNEN, gnr = "88192", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean kennzeichnungOnlyInKvSchein(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("88192"), context.billingQuartal);
    }

    /**
     * The annotation carries no hzv value; compares the doctor of the bare 88192 with the doctor
     * of the contract flat rate.
     */
    @Rule(name = "HzV BAHN-BKK die lebenslangen Arztnummern im HzV-Schein und im KV-Schein sollten der gleiche Betreuungsarzt sein",
            action = ActionType.UEBERPRUEFEN, gnr = "88192")
    @RuleRequirement(Quartale.AQ)
    public static boolean betreuungsarztMismatch(RuleContext context, Patient patient) {
        // Only patients with a bare 88192 in the billing quarter are examined.
        if (patient.hasLeistung("88192", context.billingQuartal)) {
            // LANR of the first APK that getAPK finds with a predicate on 88192.
            String hauptscheinLanr = patient.getAPK(false, context.billingQuartal, 1L,
                    LeistungPredicates.gnrIn("88192")).getLanr();
            // Stays null when neither 0000 nor 0001 is billed under the contract, which makes the
            // result false.
            String hzvLanr = null;
            // 0000 is preferred; 0001 is used only when the quarter has no contract 0000.
            if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal)) {
                hzvLanr = patient.getAPK(false, context.billingQuartal, 1L,
                        LeistungPredicates.gnrIn(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"))).getLanr();
            } else if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0001"), context.billingQuartal)) {
                hzvLanr = patient.getAPK(false, context.billingQuartal, 1L,
                        LeistungPredicates.gnrIn(Hzv.BUNDESWEIT_BAHNBKK.gnr("0001"))).getLanr();
            }
            // True only when a contract LANR was found and differs from the 88192 one; because
            // equals is called on hzvLanr, a null hauptscheinLanr counts as different.
            return hzvLanr != null && !hzvLanr.equals(hauptscheinLanr);
        }
        return false;
    }

    /**
     * Matches when 0000 and the code written as 0300* both appear, through gnr, in the billing
     * quarter.
     */
    @Rule(name = "HzV BAHN-BKK eine Doppelabrechnung von Betreuungspauschale (0000) im HzV-Schein und der " +
            "Versichertenpauschale (0300*) im KV-Schein ist ausgeschlossen",
            action = ActionType.ENTFERNEN, gnr = "0300*", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean betreuungspauschaleDoubleBilling(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0300*"), context.billingQuartal);
    }

    /**
     * Returns the code to set for a patient marked with a bare 88192 but without 0000, 0001, 0002
     * or 0004 under the contract this quarter, or null when no suggestion applies.
     */
    @Rule(name = "HzV BAHN-BKK für Patienten welche mit der Pseudoziffer 88192 gekennzeichnet wurden " +
            "HzV-Schein anlegen und Pauschale ansetzen", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String determineHzvPauschale(RuleContext context, Patient patient) {
        // Any of the four contract codes already present means no suggestion.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000|0001|0002|0004"), context.billingQuartal)) {
            if (patient.hasLeistung("88192", context.billingQuartal)) {
                // History of the two previous quarters decides first, and 0000 wins over 0001 when
                // both were billed.
                if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), Arrays.asList(
                        context.quartalMinus1, context.quartalMinus2))) {
                    return "0000";
                } else if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0001"), Arrays.asList(
                        context.quartalMinus1, context.quartalMinus2))) {
                    // Reached when only 0001 appears in quartalMinus1 or quartalMinus2.
                    return "0001";
                } else if (patient.hasDiagnose("Z51.5", true, context.billingQuartal)) {
                    // With no history, a Z51.5 in the billing quarter, queried through the boolean
                    // overload of hasDiagnose, selects 0001.
                    return "0001";
                } else {
                    // Default 0000, for example for a patient with no earlier flat rate and no
                    // Z51.5.
                    return "0000";
                }
            }
        }
        // null when a flat rate already exists or no bare 88192 is present.
        return null;
    }

    /**
     * Counts only the single code passed as gnr on the day; for example six 02300 match, unless a
     * listed D22 or T01 diagnosis is confirmed in the quarter.
     */
    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff höchstens 5 mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02300|02301|02302|02300B|02301B|02302B|02300C|02301C|02302C|02300D|02301D|02302D|02300E|02301E|02302E",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean exceedsDailyLimit(RuleContext context, Patient patient, Date date, String gnr) {
        // hasDiagnose takes an explicit code list here, while the neighbouring surgery rules match
        // D22 and T01 by prefix.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr(gnr), context.billingQuartal, date) > 5
                && !patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9",
                "G", context.billingQuartal);
    }

    /**
     * More than one of the given code on a day matches when no confirmed diagnosis starts with D22
     * or T01.
     */
    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff am Behandlungstag mehrfach nebeneinander ohne entsprechende Diagnose nicht abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02300|02301|02302|02300B|02301B|02302B|02300C|02301C|02302C|02300D|02301D|02302D|02300E|02301E|02302E",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean exceedsSameDayLimit(RuleContext context, Patient patient, Date date, String gnr) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr(gnr), context.billingQuartal, date) > 1
                && !patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * All fifteen surgery codes are counted together; more than one per day together with a
     * D22/T01 diagnosis matches.
     */
    @Rule(name = "HzV BAHN-BKK Kleinchirurgische Eingriffe höchstens 5 mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02300/02301/02302/02300B/02301B/02302B/02300C/02301C/02302C/02300D/02301D/02302D/02300E/02301E/02302E",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean repeatedSurgeryWithDiagnosis(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK
                .gnr("02300|02301|02302|02300B|02301B|02302B|02300C|02301C|02302C|02300D|02301D|02302D|02300E|02301E|02302E"),
                context.billingQuartal, date) > 1
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * Exactly two 02300 on one day with a D22/T01 diagnosis; by the rule name the second becomes
     * 02300B.
     */
    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff I (02300) zweiter Eingriff in 02300B umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02300",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean shiftSecondSurgeryGroupI(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("02300"), context.billingQuartal, date) == 2
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * 02300B is looked up bare while 02300 goes through gnr; matches when 02300B has no 02300
     * beside it on that day.
     */
    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff I zweiter Eingriff (02300B) nur neben 02300 abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "02300B",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean secondSurgeryGroupIOnlyWithFirst(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung("02300B", context.billingQuartal, date)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("02300"), context.billingQuartal, date)
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * Counts 02300 and 02300B together; exactly three on the day, for example two 02300 and one
     * 02300B, match.
     */
    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff I dritter Eingriff in 02300C umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02300",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean shiftThirdSurgeryGroupI(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("02300|02300B"), context.billingQuartal, date) == 3
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * Four across 02300, 02300B and 02300C on the day.
     */
    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff I vierter Eingriff in 02300D umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02300",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean shiftFourthSurgeryGroupI(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("02300|02300B|02300C"), context.billingQuartal, date) == 4
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * Five across 02300 to 02300D on the day.
     */
    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff I fünfter Eingriff in 02300E umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02300",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean shiftFifthSurgeryGroupI(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("02300|02300B|02300C|02300D"), context.billingQuartal, date) == 5
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * Exactly two 02301 on the day with a D22/T01 diagnosis.
     */
    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff II (02301) zweiter Eingriff in 02301B umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02301",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean shiftSecondSurgeryGroupII(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("02301"), context.billingQuartal, date) == 2
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * A bare 02301B without a contract 02301 on the same day, given a D22/T01 diagnosis.
     */
    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff II zweiter Eingriff (02301B) nur neben 02301 abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "02301B",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean secondSurgeryGroupIIOnlyWithFirst(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung("02301B", context.billingQuartal, date)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("02301"), context.billingQuartal, date)
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * Three across 02301 and 02301B on the day.
     */
    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff II dritter Eingriff in 02301C umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02301",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean shiftThirdSurgeryGroupII(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("02301|02301B"), context.billingQuartal, date) == 3
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * Four across 02301, 02301B and 02301C.
     */
    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff II vierter Eingriff in 02301D umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02301",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean shiftFourthSurgeryGroupII(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("02301|02301B|02301C"), context.billingQuartal, date) == 4
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * Five across 02301 to 02301D.
     */
    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff II fünfter Eingriff in 02301E umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02301",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean shiftFifthSurgeryGroupII(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("02301|02301B|02301C|02301D"), context.billingQuartal, date) == 5
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * Exactly two 02302 on the day with a D22/T01 diagnosis.
     */
    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff III (02302) zweiter Eingriff in 02302B umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02302",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean shiftSecondSurgeryGroupIII(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("02302"), context.billingQuartal, date) == 2
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * A bare 02302B without a contract 02302 on the same day, given a D22/T01 diagnosis.
     */
    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff III zweiter Eingriff (02302B) nur neben 02302 abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "02302B",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean secondSurgeryGroupIIIOnlyWithFirst(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung("02302B", context.billingQuartal, date)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("02302"), context.billingQuartal, date)
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * Three across 02302 and 02302B on the day.
     */
    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff III dritter Eingriff in 02302C umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02302",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean shiftThirdSurgeryGroupIII(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("02302|02302B"), context.billingQuartal, date) == 3
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * Four across 02302, 02302B and 02302C.
     */
    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff III vierter Eingriff in 02302D umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02302",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean shiftFourthSurgeryGroupIII(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("02302|02302B|02302C"), context.billingQuartal, date) == 4
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * Five across 02302 to 02302D.
     */
    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff III fünfter Eingriff in 02302E umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02302",
            hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean shiftFifthSurgeryGroupIII(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("02302|02302B|02302C|02302D"), context.billingQuartal, date) == 5
                && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * No hzv value in the annotation; patients the context counts as HzV in the billing quarter
     * get false, and only the others are examined.
     */
    @Rule(name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich",
          action = ActionType.POTENTIAL, gnr = "01480")
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean organSpendeBeratungBiennial(RuleContext context, Patient patient, Action action) {
        // HzV patients in the billing quarter are skipped entirely.
        if (context.isHzvPatientInBillingQuartal(patient)) {
            return false;
        } else {
            // A contract 0000 in the billing quarter is still required for the remaining patients.
            if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal)) {
                // The APK is set on the action before the result is known, so it stays attached
                // even when the checks below return false.
                action.setAPK(new APK(patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK
                        .gnr("0000"), 1L, context.billingQuartal)));
                // No bare 01480 in the getBisVorjahr range, and age above 13, so 14 or older,
                // measured on the date the check runs through new Date() rather than on a service
                // date.
                return !patient.hasLeistung("01480", Quartal.getBisVorjahr(context.billingQuartal))
                        && patient.getAlterAnTag(new Date()) > 13;
            }
        }
        // Without 0000 nothing is suggested.
        return false;
    }
}
