/*
 * Checks DMP documentation codes in Thüringen. A fixed list of four SimpleCode configs (DM2, KHK,
 * COPD, Asthma), exposed through getDmpConfigs, pairs each programme's first and follow-up
 * documentation GNRs with a diagnosis prefix and a version prefix; DM2 also carries a lab
 * exemption code. Each rule method takes one config and compares its codes across the billing
 * quarter and up to two prior quarters from RuleContext. It returns the GNR to act on, or null
 * when there is no finding.
 */
package com.bellano.kvdt.optimizer.rules.contracts;

import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleConfigs;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.misc.SimpleCode;

import java.util.Arrays;
import java.util.List;

@Rules(RuleCategory.DMP)
public class DmpRules {

    @RulePrerequisite
    public static boolean isThueringen(RuleContext context) {
        return context.isKv("Thüringen");
    }

    @RulePrerequisite
    public static boolean isCoveredPatient(RuleContext context, Patient inPatient) {
        return context.isHzvPatientInBillingQuartal(inPatient)
                && !context.isHzvPatient(inPatient);
    }

    /**
     * Arrays.asList gives a fixed-size list, and getDmpConfigs returns this same instance, so
     * callers share its SimpleCode objects. Only the DM2 entry calls setThird, and Asthma's
     * version adds 0400 to the shared 0300|13.
     */
    private static final List<SimpleCode> dmpConfigs = Arrays.asList(
            new SimpleCode()
                    .setValue("DMP DM2")
                    .setNote("DM2")
                    .setFirstSecond("99550", "99551")
                    .setFourth("E11")
                    .setThird("32022")
                    .setVersion("0300|13"),
            new SimpleCode()
                    .setValue("DMP KHK")
                    .setNote("KHK")
                    .setFirstSecond("99590", "99591")
                    .setFourth("I25")
                    .setVersion("0300|13"),
            new SimpleCode()
                    .setValue("DMP COPD")
                    .setNote("COPD")
                    .setFirstSecond("99410C", "99411C")
                    .setFourth("J44")
                    .setVersion("0300|13"),
            new SimpleCode()
                    .setValue("DMP Asthma")
                    .setNote("Asthma")
                    .setFirstSecond("99410A", "99411A")
                    .setFourth("J45")
                    .setVersion("0300|13|0400")
    );

    @RuleConfigs
    public static List<SimpleCode> getDmpConfigs() {
        return dmpConfigs;
    }

    @Rule(name = "Dokumentationsziffern nebeneinander (d.h. eine muss abgesetzt werden)",
            action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static String adjacentDocumentationCodes(RuleContext context, Patient inPatient, SimpleCode simpleCode) {
        // When both codes appear in the billing quarter, one of them is returned for removal. If a
        // combined code was billed in the previous quarter, the first code is returned (99550 for
        // DM2), otherwise the second (99551).
        if (simpleCode.hasFirst(inPatient, context.billingQuartal) && simpleCode.hasSecond(inPatient, context.billingQuartal)) {
            if (simpleCode.hasCombined(inPatient, context.quartalMinus1)) {
                return simpleCode.getFirst();
            } else {
                return simpleCode.getSecond();
            }
        }
        return null;
    }

    @Rule(name = "Der Patient wurde in den 2 Vorquartalen nicht mehr dokumentiert, es besteht die Möglichkeit, dass er aus dem DMP gefallen ist. (Eventuell ist der Patient auch in diesem Quartal zu Ihnen ins DMP gewechselt.)",
            action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String missingDocumentationInTwoPriorQuartals(RuleContext context, Patient inPatient, SimpleCode simpleCode) {
        // A follow-up code billed this quarter with no combined code in either prior quarter.
        // followUpWithoutDocumentation uses the identical condition and differs only in returning
        // the code for review instead of removal.
        if (simpleCode.hasSecond(inPatient, context.billingQuartal)
                && !simpleCode.hasCombined(inPatient, context.quartalMinus1)
                && !simpleCode.hasCombined(inPatient, context.quartalMinus2)) {
            return simpleCode.getSecond();
        }
        return null;
    }

    @Rule(name = "Folgedokumentationsziffer ohne Dokumentationsziffern in 2 Vorquartalen, kann Ersteinschreibung sein",
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String followUpWithoutDocumentation(RuleContext context, Patient inPatient, SimpleCode simpleCode) {
        // The VVQ requirement matters here because quartalMinus2 is read alongside quartalMinus1.
        if (simpleCode.hasSecond(inPatient, context.billingQuartal)
                && !simpleCode.hasCombined(inPatient, context.quartalMinus1)
                && !simpleCode.hasCombined(inPatient, context.quartalMinus2)) {
            return simpleCode.getSecond();
        }
        return null;
    }

    @Rule(name = "Laborbefreiungsziffer 32022 eventuell vergessen/ansetzbar",
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({Quartale.AQ})
    public static String labExemptionMissing(RuleContext context, Patient inPatient, SimpleCode simpleCode) {
        // The null guard skips configs without a third code; only DM2 sets one. For DM2, 32022 is
        // returned when a combined code is billed this quarter but 32022 itself is not.
        if (simpleCode.getThird() != null
                && simpleCode.hasCombined(inPatient, context.billingQuartal)
                && !inPatient.hasLeistung(simpleCode.getThird(), context.billingQuartal)) {
            return simpleCode.getThird();
        }
        return null;
    }

    @Rule(name = "ohne gesicherte Leitdiagnose {input}",
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({Quartale.AQ})
    public static String unconfirmedLeitdiagnose(RuleContext context, Patient inPatient, Action action, SimpleCode simpleCode) {
        // The input is set before the loop, so the action carries the diagnosis prefix (E11 for
        // DM2) even when null is returned.
        action.setInput(simpleCode.getFourth());
        // The combined code is split on '|' and scanned in order. The diagnosis check does not
        // depend on s, so when no diagnosis with marker G starts with the fourth code, the
        // earliest listed code billed this quarter is returned.
        for (String s : simpleCode.getCombinedCode().split("[|]")) {
            if (inPatient.hasLeistung(s, context.billingQuartal)
                    && !inPatient.hasDiagnoseBeginntMit(simpleCode.getFourth(), "G", context.billingQuartal)) {
                return s;
            }
        }
        return null;
    }

    @Rule(name = "Potential vorhanden", action = ActionType.POTENTIAL)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String potentialPresent(RuleContext context, Patient inPatient, SimpleCode simpleCode) {
        // Requires a diagnosis with marker G that starts with the fourth code in the billing
        // quarter, yet no combined code in this quarter or either of the two before it.
        if (inPatient.hasDiagnoseBeginntMit(simpleCode.getFourth(), "G", context.billingQuartal)
                && !simpleCode.hasCombined(inPatient, context.billingQuartal)
                && !simpleCode.hasCombined(inPatient, context.quartalMinus1)
                && !simpleCode.hasCombined(inPatient, context.quartalMinus2)) {
            // A Leistung starting with the version string in any of the three quarters qualifies.
            // The first documentation code is then returned as potential, for example 99590 for
            // KHK.
            if (inPatient.hasLeistungBeginntMit(simpleCode.getVersion(), context.billingQuartal)
                    || inPatient.hasLeistungBeginntMit(simpleCode.getVersion(), context.quartalMinus1)
                    || inPatient.hasLeistungBeginntMit(simpleCode.getVersion(), context.quartalMinus2)) {
                return simpleCode.getFirst();
            }
        }
        return null;
    }
}
