/*
 * Checks DMP billing for the Nordrhein KV in two groups of rules. The first group receives one
 * LanrMatchFinder from the six-entry list exposed by getDmpDefinitions. Each entry holds a label,
 * two codes (first and second), a diagnosis list (fourth) and sometimes a third code. Those rules
 * return the code the action refers to, or null when nothing applies. The second group tests fixed
 * training and care codes directly and returns a boolean. Rules that take a patient test it
 * against quarters from RuleContext, and the static definitions list is the only state they share.
 */
package com.bellano.kvdt.optimizer.rules.vorsorge4;

import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleConfigs;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.LanrMatchFinder;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * Nordrhein-spezifische DMP-Regeln
 */
@Rules(RuleCategory.DMP)
public class DmpBillingRules {

    @RulePrerequisite
    public static boolean isNordrhein(RuleContext ctx) {
        return ctx.isKv("Nordrhein");
    }

    @RulePrerequisite
    public static boolean isDmpEligible(RuleContext ctx, Patient patient) {
        return ctx.isHzvPatientInBillingQuartal(patient) && !ctx.isHzvPatient(patient);
    }

    /**
     * Six definitions, one per DMP label. First and second are the codes the rules test and
     * return. Fourth is the diagnosis list read by checkMissingDiagnosis and checkPotential. Third
     * is set only for DM2, DM1 and Brustkrebs and feeds suggestLabExemption. The Brustkrebs second
     * value "90504|90503" is itself a two-code pattern.
     */
    private final static List<LanrMatchFinder> dmpDefinitions = Arrays.asList(
            new LanrMatchFinder()
                    .setValue("DMP DM2")
                    .setFirstSecond("90324", "90325")
                    .setFourth("E11.01|E11.11|E11.20|E11.21|E11.30|E11.31|E11.40|E11.41|E11.50|E11.51|E11.60|E11.61|E11.72|E11.73|E11.74|E11.75|E11.80|E11.81|E11.90|E11.91|O24.1")
                    .setThird("32022"),
            new LanrMatchFinder()
                    .setValue("DMP DM1")
                    .setFirstSecond("90334", "90335")
                    .setFourth("E10.01|E10.11|E10.20|E10.21|E10.30|E10.31|E10.40|E10.41|E10.50|E10.51|E10.60|E10.61|E10.72|E10.73|E10.74|E10.75|E10.80|E10.81|E10.90|E10.91|O24.0")
                    .setThird("32022"),
            new LanrMatchFinder()
                    .setValue("DMP KHK")
                    .setFirstSecond("90510", "90511")
                    .setFourth("I20.0|I20.1|I20.8|I20.9|I25.0|I25.10|I25.11|I25.12|I25.13|I25.14|I25.15|I25.16|I25.19|I25.20|I25.21|I25.22|I25.29|I25.3|I25.4|I25.5|I25.6|I25.8|I25.9|I21.0|I21.1|I21.2|I21.3|I21.4|I21.9|I22.0|I22.1|I22.8|I22.9"),
            new LanrMatchFinder()
                    .setValue("DMP COPD")
                    .setFirstSecond("90224", "90225")
                    .setFourth("J44.00|J44.01|J44.02|J44.03|J44.09|J44.10|J44.11|J44.12|J44.13|J44.19|J44.80|J44.81|J44.82|J44.83|J44.89|J44.90|J44.91|J44.92|J44.93|J44.99"),
            new LanrMatchFinder()
                    .setValue("DMP Asthma")
                    .setFirstSecond("90221", "90222")
                    .setFourth("J45.0|J45.00|J45.01|J45.02|J45.03|J45.04|J45.05|J45.09|J45.1|J45.10|J45.11|J45.12|J45.13|J45.14|J45.15|J45.19|J45.8|J45.80|J45.81|J45.82|J45.83|J45.84|J45.85|J45.89|J45.9|J45.90|J45.91|J45.92|J45.93|J45.94|J45.95|J45.99|J46"),
            new LanrMatchFinder()
                    .setValue("DMP Brustkrebs")
                    .setFirstSecond("90500", "90504|90503")
                    .setFourth("C50.0|C50.1|C50.2|C50.3|C50.4|C50.5|C50.6|C50.8|C50.9|D05.0|D05.1|D05.7|D05.9")
                    .setThird("32012"));

    /**
     * Returns the shared list itself. Arrays.asList permits set but rejects add and remove, so
     * callers cannot change its length.
     */
    @RuleConfigs
    public static List<LanrMatchFinder> getDmpDefinitions() {
        return dmpDefinitions;
    }

    @Rule(name = "{z1} und {z2} nicht nebeneinander abrechenbar.", action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static String removeMutuallyExclusive(RuleContext ctx, Patient patient, Action action, LanrMatchFinder definition) {
        // The placeholders are filled before any test, so {z1} and {z2} in the rule name resolve
        // to this definition's codes whether or not a code is returned.
        action.setParameter("z1", definition.getFirst());
        action.setParameter("z2", definition.getSecond());

        // Fires only when both codes appear in the billing quarter. The previous quarter then
        // decides which one is removed: if hasCombined held there, the first is returned,
        // otherwise the second. Example for DMP DM2: with 90324 and 90325 both billed now and the
        // combination present in quartalMinus1, the result is 90324; without that combination it
        // is 90325.
        if (definition.hasFirst(patient, ctx.billingQuartal) && definition.hasSecond(patient, ctx.billingQuartal)) {
            if (definition.hasCombined(patient, ctx.quartalMinus1)) {
                return definition.getFirst();
            } else {
                return definition.getSecond();
            }
        }
        return null;
    }

    @Rule(name = "{ziffer} kann nachgetragen werden", action = ActionType.NACHTRAGEN, apk = ApkModus.HA_KIA_INTERNISTALLE)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String suggestBackfill(RuleContext ctx, Patient patient, Action action, LanrMatchFinder definition) {
        action.setParameter("ziffer", definition.getSecond());

        // Requires hasCombined in both preceding quarters but not in the billing quarter, and a
        // Schein in the billing quarter. Example for DMP DM1: the combination is present in
        // quartalMinus1 and quartalMinus2, missing now, and a Schein exists, so the result is
        // 90335.
        if (definition.hasCombined(patient, ctx.quartalMinus1)
                && definition.hasCombined(patient, ctx.quartalMinus2)
                && !definition.hasCombined(patient, ctx.billingQuartal)) {
            if (patient.hasScheinInQuartal(ctx.billingQuartal)) {
                return definition.getSecond();
            }
        }
        return null;
    }

    @Rule(name = "Laborbefreiungsziffer {ziffer} ansetzbar", action = ActionType.UEBERPRUEFEN, apk = ApkModus.HA_KIA_INTERNISTALLE)
    @RuleRequirement(Quartale.AQ)
    public static String suggestLabExemption(RuleContext ctx, Patient patient, Action action, LanrMatchFinder definition) {
        // Three of the six definitions never call setThird, and the null test guards them. Unlike
        // the other rules, this one sets its parameter only when it fires. Example for DMP
        // Brustkrebs: the combination is billed now and 32012 is absent, so the result is 32012.
        if (definition.getThird() != null
                && definition.hasCombined(patient, ctx.billingQuartal)
                && !patient.hasLeistung(definition.getThird(), ctx.billingQuartal)) {
            action.setParameter("ziffer", definition.getThird());
            return definition.getThird();
        }
        return null;
    }

    @Rule(name = "ohne gesicherte Diagnose", action = ActionType.UEBERPRUEFEN, apk = ApkModus.HA_KIA_INTERNISTALLE)
    @RuleRequirement(Quartale.AQ)
    public static String checkMissingDiagnosis(RuleContext ctx, Patient patient, Action action, LanrMatchFinder definition) {
        action.setParameter("dmp", definition.getValue());

        // Each branch repeats the same diagnosis test with the flag true. The first code is
        // checked first, so when both codes are billed without a listed diagnosis, only the first
        // is returned. Example for DMP KHK: 90511 is billed alone with no listed diagnosis, so the
        // result is 90511.
        if (definition.hasFirst(patient, ctx.billingQuartal)
                && !patient.hasDiagnose(definition.getFourth(), true, ctx.billingQuartal)) {
            return definition.getFirst();
        } else if (definition.hasSecond(patient, ctx.billingQuartal)
                && !patient.hasDiagnose(definition.getFourth(), true, ctx.billingQuartal)) {
            return definition.getSecond();
        }
        return null;
    }

    @Rule(name = "Potential vorhanden", action = ActionType.POTENTIAL, apk = ApkModus.HA_KIA_INTERNISTALLE)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String checkPotential(RuleContext ctx, Patient patient, Action action, LanrMatchFinder definition) {
        action.setParameter("dmp", definition.getValue());

        // Needs hasCombined to be false in the billing quarter and in both preceding quarters, and
        // a listed diagnosis now. Example for DMP Asthma: diagnosis J45.0 is present and no
        // combination appears in the three quarters, so the result is 90221.
        if (!definition.hasCombined(patient, ctx.billingQuartal)
                && !definition.hasCombined(patient, ctx.quartalMinus1)
                && !definition.hasCombined(patient, ctx.quartalMinus2)
                && patient.hasDiagnose(definition.getFourth(), true, ctx.billingQuartal)) {
            return definition.getFirst();
        }
        return null;
    }

    @Rule(name = "Mehrere DMP bei einem Arzt, im nächsten Quartal DMP Verträge auf verschiedene Ärzte aufteilen", action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static String splitDmpContracts(RuleContext ctx, Patient patient, LanrMatchFinder definition) {
        // Passes the whole definitions list to findSameLanrLeistungen. The first code is tried
        // first, and the second only if nothing matched. findAny may return any of several
        // matches, so the reported code is not fixed when more than one exists.
        if (definition.hasFirst(patient, ctx.billingQuartal)) {
            Optional<ScheinLeistung> optional = definition.findSameLanrLeistungen(patient, ctx.billingQuartal, definition.getFirst(), dmpDefinitions).findAny();
            if (optional.isPresent()) {
                return optional.get().getGnr();
            }
        }
        if (definition.hasSecond(patient, ctx.billingQuartal)) {
            Optional<ScheinLeistung> optional = definition.findSameLanrLeistungen(patient, ctx.billingQuartal, definition.getSecond(), dmpDefinitions).findAny();
            if (optional.isPresent()) {
                return optional.get().getGnr();
            }
        }
        return null;
    }

    @Rule(name = "DMP Diabetes Typ 2 Betreuungskomplex (90321) am Behandlungstag nicht neben der 01732 abrechenbar, GOP auf 2 Leistungstage verteilen", action = ActionType.UEBERPRUEFEN, gnr = "90321", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkDiabetesCareOnDay(RuleContext ctx, Patient patient, Date day) {
        // Evaluated per day, as daily = true and the day argument show. Both codes must fall on
        // that same day, so billing them on different days of the quarter does not fire.
        return patient.hasLeistung("90321", ctx.billingQuartal, day)
                && patient.hasLeistung("01732", ctx.billingQuartal, day);
    }

    @Rule(name = "Verbrauchsmaterialien zu Schulungen nach GOP 98110 bis 98118 je Grund- oder Wiederholungsschulung (98115) nicht neben Nachschulungen (98110N-98118N) abrechenbar", action = ActionType.ENTFERNEN, gnr = "98115")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkSchulungConsumables(RuleContext ctx, Patient patient) {
        // Fires when 98115 and any of the seven listed N codes occur in the same billing quarter.
        return patient.hasLeistung("98115", ctx.billingQuartal)
                && patient.hasLeistung("98110N|98111N|98113N|98114N|98116N|98117N|98118N", ctx.billingQuartal);
    }

    @Rule(name = "DMP Typ 1-Diabetes Nachschulungen {gnr} frühestens ein Kalenderjahr nach Beendigung der Erstschulung (98110-98118) abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "98110N|98111N|98113N|98114N|98116N|98117N|98118N")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean checkType1FollowUpRepeat(RuleContext ctx, Patient patient, String gnr) {
        // The N code must be billed in the billing quarter. An initial code from the second list
        // may lie in any of five quarters: the billing quarter or one of the four before it.
        // Example: 98111N now with 98111 in quartalMinus3 fires.
        return patient.hasLeistung("98110N|98111N|98113N|98114N|98116N|98117N|98118N", ctx.billingQuartal)
                && patient.hasLeistung("98110|98111|98113|98114|98116|98117|98118", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4));
    }

    @Rule(name = "Verbrauchsmaterialien zu Schulungen nach GOP 98013 bis 98032 je Grund- oder Wiederholungsschulung (98015) nicht neben Nachschulungen (98013N-98032N) abrechenbar", action = ActionType.ENTFERNEN, gnr = "98015")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkType2Consumables(RuleContext ctx, Patient patient) {
        // Same shape as the type 1 consumables rule: 98015 together with any of the fourteen
        // listed N codes in the billing quarter fires.
        return patient.hasLeistung("98015", ctx.billingQuartal)
                && patient.hasLeistung("98013N|98014N|98016N|98017N|98018N|98019N|98020N|98021N|98022N|98026N|98028N|98029N|98031N|98032N", ctx.billingQuartal);
    }

    @Rule(name = "DMP Typ 1-Diabetes Nachschulungen (98110N-98118N) ein Kalenderjahr nach Beendigung der Erstschulung möglich", action = ActionType.POTENTIAL, gnr = "98110N|98111N|98112N|98113N|98114N|98115N|98116N|98116N|98117N|98118N")
    @RuleRequirement(Quartale.VVVVVQ)
    public static boolean isType1FollowUpPossible(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung("98110|98111|98113|98114|98116|98117|98118|", ctx.quartalMinus5);
    }

    @Rule(name = "DMP Typ 2-Diabetes Nachschulungen (98013N-98032N) ein Kalenderjahr nach Beendigung der Erstschulung möglich", action = ActionType.POTENTIAL, gnr = "98013N|98014N|98015N|98016N|98017N|98018N|98019N|98020N|98021N|98022N|98023N|98024N|98025N|98026N|98027N|98028N|98029N|98030N|98031N|98032N")
    @RuleRequirement(Quartale.VVVVVQ)
    public static boolean isType2FollowUpPossible(RuleContext ctx, Patient patient, String gnr) {
        // Looks only at quartalMinus5, exactly five quarters back. Initial trainings in closer or
        // earlier quarters do not count.
        return patient.hasLeistung("98013|98014|98016|98017|98018|98019|98020|98021|98022|98026|98028|98029|98031|98032", ctx.quartalMinus5);
    }

    @Rule(name = "DMP Typ 2-Diabetes Nachschulungen {gnr} nur ein Mal im Kalenderjahr abrechenbar", action = ActionType.ENTFERNEN, gnr = "98013N|98016N|98017N|98018N")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkType2FollowUpOnce(RuleContext ctx, Patient patient, String gnr) {
        // Counts the code over the quarters from Quartal.getBisJahresanfang(billingQuartal), and
        // the code must also be billed now. A count of 2 fires, while 1 does not.
        return patient.hasLeistung(gnr, ctx.billingQuartal)
                && patient.getLeistungCount(gnr, Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
    }

    @Rule(name = "DMP Typ 2-Diabetes Nachschulungen {gnr} nur 2 Mal im Kalenderjahr abrechenbar", action = ActionType.ENTFERNEN, gnr = "98014N|98019N|98020N|98021N|98022N|98026N|98028N|98029N|98031N|98032N")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkType2FollowUpTwice(RuleContext ctx, Patient patient, String gnr) {
        // Same check with a limit of two: a count of 3 over that range fires, while 2 does not.
        return patient.hasLeistung(gnr, ctx.billingQuartal)
                && patient.getLeistungCount(gnr, Quartal.getBisJahresanfang(ctx.billingQuartal)) > 2;
    }

}
