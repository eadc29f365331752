/*
 * Holds the neurology billing checks, one static boolean predicate per finding. Each reads the
 * case's billing quarter from the RuleContext and, for some checks, the neighbouring quarters, and
 * queries the Patient's recorded service codes, diagnoses, contacts, sex and age. Two methods
 * marked @RulePrerequisite test the case's specialty group and the patient's eligibility. Each
 * @Rule method returns true when its finding holds, and its annotation carries the message, the
 * ActionType, the codes concerned and whether it is checked per date. The methods share only the
 * static suffix predicate, and assignApk16231 is the only one that writes, by attaching a contact
 * to the Action it is given.
 */
package com.bellano.kvdt.optimizer.rules.neurologie;

import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;

/**
 * All members are static and keep no per-call state, so each predicate's result depends only on
 * its arguments and the shared apkGroup predicate.
 */
@Rules(RuleCategory.PAUSCHALEN)
public class NeurologiePauschalen {
    /**
     * Matches the four LANR suffixes 51, 52, 53 and 59. appliesToGroup uses it for the case's
     * specialty check, and every getAPKCount call below uses it to decide which contacts are
     * counted. Changing it therefore shifts both the prerequisite and all the two-contact
     * thresholds used for 16230 and 16233.
     */
    private static final LanrSuffixPredicate apkGroup = new LanrSuffixPredicate("51", "52", "53", "59");

    /**
     * The result depends entirely on whether the case's specialty group satisfies apkGroup. It is
     * the same predicate that filters contacts later, so the group test and the contact counts
     * stay in step.
     */
    @RulePrerequisite
    public static boolean appliesToGroup(RuleContext schein) {
        return schein.hasMatchingFachgruppe(apkGroup);
    }

    /**
     * All three conditions must hold, and && stops at the first false one: the two HZV checks on
     * the context, then at least one service code starting with 16 in the billing quarter. For
     * example, a patient whose services all start with 01 fails the last test.
     */
    @RulePrerequisite
    public static boolean isEligible(RuleContext schein, Patient patient) {
        return schein.isHzvPatientInBillingQuartal(patient) &&
                !schein.isHzvPatient(patient) &&
                patient.hasLeistungBeginntMit("16", schein.billingQuartal);
    }

    /**
     * Counts entries of the code in the billing quarter and fires from the second one on: a count
     * of 2 gives 2 > 1, so true, while 0 or 1 gives false. The same count-above-limit pattern is
     * used by every isDuplicate method below.
     */
    @Rule(name = "Grundpauschale Neurologie 16210 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "16210")
    @RuleRequirement(Quartale.AQ)
    public static boolean isDuplicate16210(RuleContext schein, Patient patient) {
        return patient.getLeistungCount("16210", schein.billingQuartal) > 1;
    }

    /**
     * Same single-entry limit as 16210, applied to 16211 in the billing quarter.
     */
    @Rule(name = "Grundpauschale Neurologie 16211 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "16211")
    @RuleRequirement(Quartale.AQ)
    public static boolean isDuplicate16211(RuleContext schein, Patient patient) {
        return patient.getLeistungCount("16211", schein.billingQuartal) > 1;
    }

    /**
     * Same single-entry limit, applied to 16212.
     */
    @Rule(name = "Grundpauschale Neurologie 16212 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "16212")
    @RuleRequirement(Quartale.AQ)
    public static boolean isDuplicate16212(RuleContext schein, Patient patient) {
        return patient.getLeistungCount("16212", schein.billingQuartal) > 1;
    }

    /**
     * A per-date conflict. The caller supplies both the date and a gnr, and the method needs that
     * gnr and at least one of the three Grundpauschalen on that same date.
     */
    @Rule(name = "Grundpauschalen Neurologie (16210-16212) am Behandlungstag nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "01436|01953", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsDailyWithGrundpauschale(RuleContext schein, Patient patient, Date date, String gnr) {
        // Both lookups use the same date, so a partner code on one day and a Grundpauschale on
        // another do not trigger this rule. Whole-quarter clashes with 01600 and 01601 are handled
        // by the next method.
        return patient.hasLeistung(gnr, schein.billingQuartal, date) &&
                patient.hasLeistung("16210|16211|16212", schein.billingQuartal, date);
    }

    /**
     * The same pairing as the daily rule, but with no date: any occurrence of gnr and any of
     * 16210, 16211 or 16212 anywhere in the billing quarter is enough.
     */
    @Rule(name = "Grundpauschalen Neurologie (16210-16212) im Behandlungsfall nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "01600|01601")
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsPerCaseWithGrundpauschale(RuleContext schein, Patient patient, String gnr) {
        return patient.hasLeistung(gnr, schein.billingQuartal) &&
                patient.hasLeistung("16210|16211|16212", schein.billingQuartal);
    }

    /**
     * Fires at the second 16215 in the billing quarter, using the shared count > 1 test.
     */
    @Rule(name = "Zuschlag für die neurologische Grundversorgung (PFG) (16215) ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "16215")
    @RuleRequirement(Quartale.AQ)
    public static boolean isDuplicate16215(RuleContext schein, Patient patient) {
        return patient.getLeistungCount("16215", schein.billingQuartal) > 1;
    }

    /**
     * Fires at the second 16217 in the billing quarter.
     */
    @Rule(name = "Zuschlag zur 16215 (PFG) (16217) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "16217")
    @RuleRequirement(Quartale.AQ)
    public static boolean isDuplicate16217(RuleContext schein, Patient patient) {
        return patient.getLeistungCount("16217", schein.billingQuartal) > 1;
    }

    /**
     * Fires at the second 16218 in the billing quarter.
     */
    @Rule(name = "Medikationszuschlag zur 16210 bis 16212 (16218) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "16218")
    @RuleRequirement(Quartale.AQ)
    public static boolean isDuplicate16218(RuleContext schein, Patient patient) {
        return patient.getLeistungCount("16218", schein.billingQuartal) > 1;
    }

    /**
     * A quarter-wide clash with fixed codes only. The rule fires when 01630 and 16218 both appear
     * in the billing quarter, on any days.
     */
    @Rule(name = "Medikationszuschlag zur 16210 bis 16212 (16218) im Behandlungsfall nicht neben der 01630 abrechenbar", action = ActionType.ENTFERNEN, gnr = "16218")
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWithMedikation01630(RuleContext schein, Patient patient) {
        return patient.hasLeistung("01630", schein.billingQuartal) &&
                patient.hasLeistung("16218", schein.billingQuartal);
    }

    /**
     * Unlike the Grundpauschale daily rule, this signature takes gnr before date. Both must refer
     * to the same treatment day.
     */
    @Rule(name = "neurologisches Gespräch, neurologische Behandlung (16220) ist am Behandlungstag nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "16220", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsDailyWithConsultation16220(RuleContext schein, Patient patient, String gnr, Date date) {
        // Evaluates the long fixed code list first, then the supplied gnr. Both lookups must
        // succeed for the same date in the billing quarter for the rule to fire.
        return patient.hasLeistung("01205|01207|01210|01212|01214|01216|01218|21220|21221|30930|30931|30932|30933|37300|37302|30300|30301|35100|35110|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719",
                schein.billingQuartal, date) &&
                patient.hasLeistung(gnr, schein.billingQuartal, date);
    }

    /**
     * Fires at the second 16222 in the billing quarter.
     */
    @Rule(name = "Zuschlag zur 16220 bei Patienten mit schweren neuropsychologischen und verhaltensneurologischen Störungen (16222) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "16222")
    @RuleRequirement(Quartale.AQ)
    public static boolean isDuplicate16222(RuleContext schein, Patient patient) {
        return patient.getLeistungCount("16222", schein.billingQuartal) > 1;
    }

    /**
     * Suggests 16222 for review rather than removing anything. The annotation's apk mode is
     * NEUROLOGIE.
     */
    @Rule(name = "Zuschlag zur 16220 bei Patienten mit schweren neuropsychologischen und verhaltensneurologischen Störungen (16222) bei Vorliegen der entsprechenden Diagnosen eventuell möglich", action = ActionType.UEBERPRUEFEN, gnr = "16222", apk = ApkModus.NEUROLOGIE)
    @RuleRequirement(Quartale.AQ)
    public static boolean isPossible16222(RuleContext schein, Patient patient) {
        // Three conditions must hold: 16220 is billed, 16222 is not yet billed, and a diagnosis
        // under the "G" argument matches the prefix list. That list mixes short entries such as I6
        // and F7 with longer ones such as F06.9 and G95.0. It also differs from the list used by
        // the 16230, 16231 and 16233 rules (it has F07, F7 and three G95 subcodes, and lacks G43,
        // G50 and others), so the two lists must not be swapped for each other.
        return patient.hasLeistung("16220", schein.billingQuartal) &&
                !patient.hasLeistung("16222", schein.billingQuartal) &&
                patient.hasDiagnoseBeginntMit("A81|C71|C72|F00|F01|F02|F03|F06.9|F07|F7|G09|G10|G11|G12|G13|G20|G35|G40|G61|G70|G71|G80|G81|G82|G83|G91|G95.0|G95.1|G95.2|I6|M33|R47", "G", schein.billingQuartal);
    }

    /**
     * Fires at the second 16230 in the billing quarter.
     */
    @Rule(name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in der häuslichen und/oder familiären Umgebung (16230) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "16230")
    @RuleRequirement(Quartale.AQ)
    public static boolean isDuplicate16230(RuleContext schein, Patient patient) {
        return patient.getLeistungCount("16230", schein.billingQuartal) > 1;
    }

    /**
     * Suggests 16230 only when the quarter has no 16230, 16231 or 16233 yet, so a patient already
     * holding one of these supplements is never offered another.
     */
    @Rule(name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in der häuslichen und/oder familiären Umgebung (16230) bei Vorliegen neurologischer Erkrankungen eventuell abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "16230", apk = ApkModus.NEUROLOGIE)
    @RuleRequirement(Quartale.AQ)
    public static boolean isPossibleNeurology16230(RuleContext schein, Patient patient) {
        // The contact threshold is > 1, so at least two contacts matching apkGroup are required.
        // With 2 contacts this rule can fire; with 0 or 1, isPossibleNeurology16233 (< 2) takes
        // that patient instead, so the two suggestions never both apply. The diagnosis may match
        // under either the "G" or the "V" argument.
        return patient.hasLeistung("16210|16211|16212", schein.billingQuartal) &&
                !patient.hasLeistung("16230|16231|16233", schein.billingQuartal) &&
                patient.getAPKCount(true, schein.billingQuartal, apkGroup) > 1 &&
                (patient.hasDiagnoseBeginntMit("A81|C71|C72|F00|F01|F02|F03|F06.9|G09|G10|G11|G12|G13|G20|G35|G40|G43|G50|G54|G55|G60|G61|G70|G71|G80|G81|G82|G83|G91|G95|I6|M33|M79|R26|R47", "G", schein.billingQuartal) ||
                 patient.hasDiagnoseBeginntMit("A81|C71|C72|F00|F01|F02|F03|F06.9|G09|G10|G11|G12|G13|G20|G35|G40|G43|G50|G54|G55|G60|G61|G70|G71|G80|G81|G82|G83|G91|G95|I6|M33|M79|R26|R47", "V", schein.billingQuartal));
    }

    /**
     * Complements the > 1 threshold used for suggesting 16230: it flags a 16230 that is already
     * billed when only 0 or 1 contacts in apkGroup were counted.
     */
    @Rule(name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in der häuslichen und/oder familiären Umgebung (16230) und weniger als 2 APK im aktuellen Quartal", action = ActionType.UEBERPRUEFEN, gnr = "16230")
    @RuleRequirement(Quartale.AQ)
    public static boolean hasFewApk16230(RuleContext schein, Patient patient) {
        return patient.hasLeistung("16230", schein.billingQuartal) &&
                patient.getAPKCount(true, schein.billingQuartal, apkGroup) < 2;
    }

    /**
     * Both diagnosis lookups are negated and joined with &&, so a listed diagnosis under either
     * "G" or "V" is enough to suppress the finding. The rule fires only when neither is present.
     */
    @Rule(name = "Zusatzpauschale Kontinuierliche Mitbetreuung Patienten in der häuslichen und/oder familiären Umgebung (16230) ohne entsprechende neurologische Diagnose", action = ActionType.UEBERPRUEFEN, gnr = "16230")
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksNeurologyDiagnosis16230(RuleContext schein, Patient patient) {
        return patient.hasLeistung("16230", schein.billingQuartal) &&
                        !patient.hasDiagnoseBeginntMit("A81|C71|C72|F00|F01|F02|F03|F06.9|G09|G10|G11|G12|G13|G20|G35|G40|G43|G50|G54|G55|G60|G61|G70|G71|G80|G81|G82|G83|G91|G95|I6|M33|M79|R26|R47", "G", schein.billingQuartal) &&
                        !patient.hasDiagnoseBeginntMit("A81|C71|C72|F00|F01|F02|F03|F06.9|G09|G10|G11|G12|G13|G20|G35|G40|G43|G50|G54|G55|G60|G61|G70|G71|G80|G81|G82|G83|G91|G95|I6|M33|M79|R26|R47", "V", schein.billingQuartal);
    }

    /**
     * A quarter-wide clash between 16230 and each supplied gnr (16225, 16231 or 16233), regardless
     * of the days on which they were recorded.
     */
    @Rule(name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in der häuslichen und/oder familiären Umgebung (16230) im Behandlungsfall nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "16225|16231|16233")
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsPerCase16230(RuleContext schein, Patient patient, String gnr) {
        return patient.hasLeistung("16230", schein.billingQuartal) &&
                patient.hasLeistung(gnr, schein.billingQuartal);
    }

    /**
     * A same-day clash: 16230 and the supplied gnr from the listed range must both fall on the
     * given date.
     */
    @Rule(name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in der häuslichen und/oder familiären Umgebung (16230) am Behandlungstag nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "35150|35151|35152|37300|37302|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsDaily16230(RuleContext schein, Patient patient, String gnr, Date date) {
        return patient.hasLeistung("16230", schein.billingQuartal, date) &&
                patient.hasLeistung(gnr, schein.billingQuartal, date);
    }

    /**
     * Fires at the second 16231 in the billing quarter.
     */
    @Rule(name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in beschützenden Einrichtungen oder Pflege- und Altenheimen (16231) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "16231")
    @RuleRequirement(Quartale.AQ)
    public static boolean isDuplicate16231(RuleContext schein, Patient patient) {
        return patient.getLeistungCount("16231", schein.billingQuartal) > 1;
    }

    /**
     * Returns true and sets the Action's contact only when every check passes. On any early return
     * false, the Action is left unchanged.
     */
    @Rule(name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in beschützenden Einrichtungen oder Pflege- und Altenheimen (16231) bei Vorliegen neurologischer Erkrankungen eventuell abrechenbar", action = ActionType.NACHTRAGEN, gnr = "16231")
    @RuleRequirement(Quartale.AQ)
    public static boolean assignApk16231(RuleContext schein, Patient patient, Action action) {
        // Looks for a contact in the billing quarter whose service code is contained in the joined
        // string of the three Grundpauschale codes. A null result is treated as no such contact.
        APK apkNeurologie = patient.getAPK(false, schein.billingQuartal, 1L, leistungInQuartal -> "16210|16211|16212".contains(leistungInQuartal.getGnr()));
        // Looks for a contact in the same way, this time using the joined string of the home-visit
        // codes.
        APK apkHausbesuch = patient.getAPK(false, schein.billingQuartal, 1L, leistungInQuartal -> "01410|01410H|01411|01412|01413|01413H|01415".contains(leistungInQuartal.getGnr()));
        // Both contacts are required. If either lookup returned null, the method ends here, before
        // any LANR comparison could dereference it.
        if (apkNeurologie == null || apkHausbesuch == null) return false;

        // Blocks the suggestion if any conflicting supplement (14314, 16230, 16231, 16233 or
        // 21231) is already in the quarter, or if no listed diagnosis exists under either "G" or
        // "V". Either condition alone is enough to return false.
        if (patient.hasLeistung("14314|16230|16231|16233|21231", schein.billingQuartal) ||
            (!patient.hasDiagnoseBeginntMit("A81|C71|C72|F00|F01|F02|F03|F06.9|G09|G10|G11|G12|G13|G20|G35|G40|G43|G50|G54|G55|G60|G61|G70|G71|G80|G81|G82|G83|G91|G95|I6|M33|M79|R26|R47", "G", schein.billingQuartal) &&
             !patient.hasDiagnoseBeginntMit("A81|C71|C72|F00|F01|F02|F03|F06.9|G09|G10|G11|G12|G13|G20|G35|G40|G43|G50|G54|G55|G60|G61|G70|G71|G80|G81|G82|G83|G91|G95|I6|M33|M79|R26|R47", "V", schein.billingQuartal))) {
            return false;
        }

        // Both contacts must have been made by the same doctor
        if (!apkNeurologie.getLanr().equals(apkHausbesuch.getLanr())) {
            // The LANRs are compared with equals on the Grundpauschale contact. Different LANRs
            // end the check without a suggestion.
            return false;
        }

        // Attaches the Grundpauschale contact, not the home-visit one, to the action before
        // reporting success.
        action.setAPK(apkNeurologie);
        return true;
    }

    /**
     * Fires when 16231 is billed but none of the listed home-visit codes appears anywhere in the
     * billing quarter.
     */
    @Rule(name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in beschützenden Einrichtungen oder Pflege- und Altenheimen (16231) erfordert die Ansetzung eines Hausbesuchs", action = ActionType.NACHTRAGEN, gnr = "01410/01410H/01411/01412/01413/01413H/01415")
    @RuleRequirement(Quartale.AQ)
    public static boolean requiresHomeVisit16231(RuleContext schein, Patient patient) {
        return !patient.hasLeistung("01410|01410H|01411|01412|01413|01413H|01415", schein.billingQuartal) && patient.hasLeistung("16231", schein.billingQuartal);
    }

    /**
     * Uses the same two negated lookups as the 16230 diagnosis check: a listed diagnosis under
     * either "G" or "V" suppresses the finding.
     */
    @Rule(name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in beschützenden Einrichtungen oder Pflege- und Altenheimen (16231) ohne entsprechende neurologische Diagnose", action = ActionType.UEBERPRUEFEN, gnr = "16231")
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksNeurologyDiagnosis16231(RuleContext schein, Patient patient) {
        return patient.hasLeistung("16231", schein.billingQuartal) &&
                        !patient.hasDiagnoseBeginntMit("A81|C71|C72|F00|F01|F02|F03|F06.9|G09|G10|G11|G12|G13|G20|G35|G40|G43|G50|G54|G55|G60|G61|G70|G71|G80|G81|G82|G83|G91|G95|I6|M33|M79|R26|R47", "G", schein.billingQuartal) &&
                                !patient.hasDiagnoseBeginntMit("A81|C71|C72|F00|F01|F02|F03|F06.9|G09|G10|G11|G12|G13|G20|G35|G40|G43|G50|G54|G55|G60|G61|G70|G71|G80|G81|G82|G83|G91|G95|I6|M33|M79|R26|R47", "V", schein.billingQuartal);
    }

    /**
     * A quarter-wide clash between 16231 and each supplied gnr. The listed codes match the
     * blocking list in assignApk16231, so a suggestion made there cannot clash with this rule.
     */
    @Rule(name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in beschützenden Einrichtungen oder Pflege- und Altenheimen (16231) im Behandlungsfall nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "14314|16230|16233|21231")
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsPerCase16231(RuleContext schein, Patient patient, String gnr) {
        return patient.hasLeistung("16231", schein.billingQuartal) &&
                patient.hasLeistung(gnr, schein.billingQuartal);
    }

    /**
     * A same-day clash. The list includes 16311, and the 16311 daily rule lists 16231 in turn, so
     * the pair is caught from either side.
     */
    @Rule(name = "Zusatzpauschale kontinuierliche Mitbetreuung von Patienten in beschützenden Einrichtungen oder Pflege- und Altenheimen (16231) nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "16311|21311|35150|35151|35152|37300|37302|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsDaily16231(RuleContext schein, Patient patient, String gnr, Date date) {
        return patient.hasLeistung("16231", schein.billingQuartal, date) &&
                patient.hasLeistung(gnr, schein.billingQuartal, date);
    }

    /**
     * Fires at the second 16233 in the billing quarter.
     */
    @Rule(name = "Zusatzpauschale Mitbetreuung eines Patienten in der häuslichen und/oder familiären Umgebung (16233) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "16233")
    @RuleRequirement(Quartale.AQ)
    public static boolean isDuplicate16233(RuleContext schein, Patient patient) {
        return patient.getLeistungCount("16233", schein.billingQuartal) > 1;
    }

    /**
     * Requires fewer than two contacts in apkGroup, the exact complement of the > 1 test used when
     * suggesting 16230. With 1 contact this method can fire; with 2, the 16230 suggestion applies
     * instead.
     */
    @Rule(name = "Zusatzpauschale Mitbetreuung eines Patienten in der häuslichen und/oder familiären Umgebung (16233) bei Vorliegen neurologischer Erkrankungen eventuell abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "16233", apk = ApkModus.NEUROLOGIE)
    @RuleRequirement(Quartale.AQ)
    public static boolean isPossibleNeurology16233(RuleContext schein, Patient patient) {
        return patient.hasLeistung("16210|16211|16212", schein.billingQuartal) &&
                        patient.getAPKCount(true, schein.billingQuartal, apkGroup) < 2 &&
                        !patient.hasLeistung("16230|16231|16233", schein.billingQuartal) &&
                        (patient.hasDiagnoseBeginntMit("A81|C71|C72|F00|F01|F02|F03|F06.9|G09|G10|G11|G12|G13|G20|G35|G40|G43|G50|G54|G55|G60|G61|G70|G71|G80|G81|G82|G83|G91|G95|I6|M33|M79|R26|R47", "G", schein.billingQuartal) ||
                         patient.hasDiagnoseBeginntMit("A81|C71|C72|F00|F01|F02|F03|F06.9|G09|G10|G11|G12|G13|G20|G35|G40|G43|G50|G54|G55|G60|G61|G70|G71|G80|G81|G82|G83|G91|G95|I6|M33|M79|R26|R47", "V", schein.billingQuartal));
    }

    /**
     * A same-day clash between 16233 and the supplied gnr on the given date.
     */
    @Rule(name = "Zusatzpauschale Mitbetreuung eines Patienten in der häuslichen und/oder familiären Umgebung (16233) am Behandlungstag nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "35150|35151|35152|37300|37302|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsDaily16233(RuleContext schein, Patient patient, String gnr, Date date) {
        return patient.hasLeistung("16233", schein.billingQuartal, date) &&
                patient.hasLeistung(gnr, schein.billingQuartal, date);
    }

    /**
     * Fires whenever 16233 and 16230 both appear in the billing quarter. The fixed codes alone
     * decide the outcome.
     */
    @Rule(name = "Zusatzpauschale Mitbetreuung eines Patienten in der häuslichen und/oder familiären Umgebung (16233) im Behandlungsfall nicht neben der 16230 abrechenbar", action = ActionType.ENTFERNEN, gnr = "16233")
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWith16230(RuleContext schein, Patient patient, String gnr) {
        return patient.hasLeistung("16233", schein.billingQuartal) &&
                patient.hasLeistung("16230", schein.billingQuartal);
    }

    /**
     * Fires whenever 16233 and 16231 both appear in the billing quarter.
     */
    @Rule(name = "Zusatzpauschale Mitbetreuung eines Patienten in der häuslichen und/oder familiären Umgebung (16233) im Behandlungsfall nicht neben der 16231 abrechenbar", action = ActionType.ENTFERNEN, gnr = "16231")
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWith16231(RuleContext schein, Patient patient, String gnr) {
        return patient.hasLeistung("16233", schein.billingQuartal) &&
                patient.hasLeistung("16231", schein.billingQuartal);
    }

    /**
     * Flags a billed 16233 when no listed diagnosis exists under either "G" or "V" in the billing
     * quarter.
     */
    @Rule(name = "Zusatzpauschale Mitbetreuung eines Patienten in der häuslichen und/oder familiären Umgebung (16233) ohne entsprechende neurologische Diagnose", action = ActionType.UEBERPRUEFEN, gnr = "16233")
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksNeurologyDiagnosis16233(RuleContext schein, Patient patient) {
        return patient.hasLeistung("16233", schein.billingQuartal) &&
                !patient.hasDiagnoseBeginntMit("A81|C71|C72|F00|F01|F02|F03|F06.9|G09|G10|G11|G12|G13|G20|G35|G40|G43|G50|G54|G55|G60|G61|G70|G71|G80|G81|G82|G83|G91|G95|I6|M33|M79|R26|R47", "G", schein.billingQuartal) &&
                !patient.hasDiagnoseBeginntMit("A81|C71|C72|F00|F01|F02|F03|F06.9|G09|G10|G11|G12|G13|G20|G35|G40|G43|G50|G54|G55|G60|G61|G70|G71|G80|G81|G82|G83|G91|G95|I6|M33|M79|R26|R47", "V", schein.billingQuartal);
    }

    /**
     * Reads the two previous quarters, which is why the requirement lists VQ and VVQ alongside AQ.
     */
    @Rule(name = "Neurologie Diagnose in den 2 Vorquartalen vorhanden, ohne dass diese Diagnose im aktuellen Quartal angesetzt wurde", action = ActionType.UEBERPRUEFEN, gnr = "16233", apk = ApkModus.NEUROLOGIE)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean hasPriorQuarterDiagnosis16233(RuleContext schein, Patient patient) {
        // Looks back over quartalMinus1 and quartalMinus2 together. For example, G40 recorded in
        // the previous quarter with no listed diagnosis in the current one makes this fire,
        // provided a Grundpauschale is billed and none of 16230, 16231 or 16233 is. A listed
        // diagnosis in the current quarter under either argument stops it.
        return patient.hasLeistung("16210|16211|16212", schein.billingQuartal) &&
                        !patient.hasLeistung("16230|16231|16233", schein.billingQuartal) &&
                        (patient.hasDiagnoseBeginntMit("A81|C71|C72|F00|F01|F02|F03|F06.9|G09|G10|G11|G12|G13|G20|G35|G40|G43|G50|G54|G55|G60|G61|G70|G71|G80|G81|G82|G83|G91|G95|I6|M33|M79|R26|R47", "G", Arrays.asList(schein.quartalMinus1, schein.quartalMinus2)) ||
                         patient.hasDiagnoseBeginntMit("A81|C71|C72|F00|F01|F02|F03|F06.9|G09|G10|G11|G12|G13|G20|G35|G40|G43|G50|G54|G55|G60|G61|G70|G71|G80|G81|G82|G83|G91|G95|I6|M33|M79|R26|R47", "V", Arrays.asList(schein.quartalMinus1, schein.quartalMinus2))) &&
                        !patient.hasDiagnoseBeginntMit("A81|C71|C72|F00|F01|F02|F03|F06.9|G09|G10|G11|G12|G13|G20|G35|G40|G43|G50|G54|G55|G60|G61|G70|G71|G80|G81|G82|G83|G91|G95|I6|M33|M79|R26|R47", "G", schein.billingQuartal) &&
                        !patient.hasDiagnoseBeginntMit("A81|C71|C72|F00|F01|F02|F03|F06.9|G09|G10|G11|G12|G13|G20|G35|G40|G43|G50|G54|G55|G60|G61|G70|G71|G80|G81|G82|G83|G91|G95|I6|M33|M79|R26|R47", "V", schein.billingQuartal);
    }

    /**
     * A same-day clash for 16310. The list includes 16311, and 16311's list includes 16310, so a
     * same-day pair is reported by both rules.
     */
    @Rule(name = "elektroenzephalographische Untersuchung (16310) am Behandlungstag nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "04434|04435|14320|14321|16311|21310|21311|30900|30901", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsDaily16310(RuleContext schein, Patient patient, String gnr, Date date) {
        return patient.hasLeistung("16310", schein.billingQuartal, date) &&
                patient.hasLeistung(gnr, schein.billingQuartal, date);
    }

    /**
     * A same-day clash for 16311 with the supplied gnr, which here also covers 16231 and 16310.
     */
    @Rule(name = "langzeitelektroenzephalographische (Schlaf-)Untersuchung (16311) am Behandlungstag nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "04434|04435|14320|14321|16231|16310|21310|21311|30900|30901", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsDaily16311(RuleContext schein, Patient patient, String gnr, Date date) {
        return patient.hasLeistung("16311", schein.billingQuartal, date) &&
                patient.hasLeistung(gnr, schein.billingQuartal, date);
    }

    /**
     * Fires at the second 16320 in the billing quarter.
     */
    @Rule(name = "Elektronystagmo-/Okulographie, Blinkreflexprüfung (16320) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "16320")
    @RuleRequirement(Quartale.AQ)
    public static boolean isDuplicate16320(RuleContext schein, Patient patient) {
        return patient.getLeistungCount("16320", schein.billingQuartal) > 1;
    }

    /**
     * A quarter-wide clash between 16320 and each supplied gnr, on any days.
     */
    @Rule(name = "Elektronystagmo-/Okulographie, Blinkreflexprüfung (16320) im Behandlungsfall nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "04439|14330|21320")
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsPerCase16320(RuleContext schein, Patient patient, String gnr) {
        return patient.hasLeistung("16320", schein.billingQuartal) &&
                patient.hasLeistung(gnr, schein.billingQuartal);
    }

    /**
     * The limit here is two, so the test is > 2: the third entry makes it fire, while 2 entries
     * give false.
     */
    @Rule(name = "neurophysiologische Untersuchung (SEP, VEP, AEP, MEP) (16321) nur zwei Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "16321")
    @RuleRequirement(Quartale.AQ)
    public static boolean isExcessive16321(RuleContext schein, Patient patient) {
        return patient.getLeistungCount("16321", schein.billingQuartal) > 2;
    }

    /**
     * A same-day clash between 16321 and the supplied gnr.
     */
    @Rule(name = "neurophysiologische Untersuchung (SEP, VEP, AEP, MEP) (16321) am Behandlungstag nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "04436|14331|21321", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsDaily16321(RuleContext schein, Patient patient, String gnr, Date date) {
        return patient.hasLeistung("16321", schein.billingQuartal, date) &&
                patient.hasLeistung(gnr, schein.billingQuartal, date);
    }

    /**
     * Uses fixed codes: 16321 together with either 01705 or 01706 on the same date.
     */
    @Rule(name = "neurophysiologische Untersuchung (SEP, VEP, AEP, MEP) (16321) am Behandlungstag nicht neben der 01705, 01706 abrechenbar", action = ActionType.ENTFERNEN, gnr = "16321", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsDailyWith01705(RuleContext schein, Patient patient, String gnr, Date date) {
        return patient.hasLeistung("16321", schein.billingQuartal, date) &&
                patient.hasLeistung("01705|01706", schein.billingQuartal, date);
    }

    /**
     * Also limited to two: a count of 3 gives 3 > 2, so true.
     */
    @Rule(name = "Zusatzpauschale Abklärung einer peripheren neuromuskulären Erkrankung (16322) nur zwei Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "16322")
    @RuleRequirement(Quartale.AQ)
    public static boolean isExcessive16322(RuleContext schein, Patient patient) {
        return patient.getLeistungCount("16322", schein.billingQuartal) > 2;
    }

    /**
     * A same-day clash between 16322 and the supplied gnr.
     */
    @Rule(name = "Zusatzpauschale Abklärung einer peripheren neuromuskulären Erkrankung (16322) am Behandlungstag nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "04437|27331", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsDaily16322(RuleContext schein, Patient patient, String gnr, Date date) {
        return patient.hasLeistung("16322", schein.billingQuartal, date) &&
                patient.hasLeistung(gnr, schein.billingQuartal, date);
    }

    /**
     * The limit is three, so the fourth entry is the first to fire (4 > 3).
     */
    @Rule(name = "Testverfahren bei Demenzverdacht (16340) nur drei Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "16340")
    @RuleRequirement(Quartale.AQ)
    public static boolean isExcessive16340(RuleContext schein, Patient patient) {
        return patient.getLeistungCount("16340", schein.billingQuartal) > 3;
    }

    /**
     * A same-day clash between the fixed codes 16340 and 16371.
     */
    @Rule(name = "Testverfahren bei Demenzverdacht (16340) am Behandlungstag nicht neben der 16371 abrechenbar", action = ActionType.ENTFERNEN, gnr = "16340", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsDailyWith16371(RuleContext schein, Patient patient, String gnr, Date date) {
        return patient.hasLeistung("16340", schein.billingQuartal, date) &&
                patient.hasLeistung("16371", schein.billingQuartal, date);
    }

    /**
     * Fires at the second 16371 in the billing quarter.
     */
    @Rule(name = "Anwendung und Auswertung des Aachener Aphasietests (AAT) (16371) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ActionType.ENTFERNEN, gnr = "16371")
    @RuleRequirement(Quartale.AQ)
    public static boolean isDuplicate16371(RuleContext schein, Patient patient) {
        return patient.getLeistungCount("16371", schein.billingQuartal) > 1;
    }

    /**
     * Although the message speaks of the whole case, the check is per date: 16371 and the supplied
     * gnr must share the given date.
     */
    @Rule(name = "Anwendung und Auswertung des Aachener Aphasietests (AAT) (16371) im Behandlungsfall nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, gnr = "20371|35600|35601|35602", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsDaily16371(RuleContext schein, Patient patient, String gnr, Date date) {
        return patient.hasLeistung("16371", schein.billingQuartal, date) &&
                patient.hasLeistung(gnr, schein.billingQuartal, date);
    }

    /**
     * Suggests replacing 16233 with 16230 once enough contacts exist. It is evaluated per date
     * because one of its exclusions depends on the day.
     */
    @Rule(name = "16233 mit mindestens zwei Arzt-Patienten-Kontakten in 16230 umsetzen", action = ActionType.UEBERPRUEFEN, gnr = "16230", apk = ApkModus.NEUROLOGIE, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isConvertible16233To16230(RuleContext schein, Patient patient, Date date) {
        // Needs 16233 in the quarter, at least two contacts in apkGroup and a listed diagnosis
        // under "G" or "V". The date is used only for the day-level exclusion list. 16225, 16230
        // and 16231 are excluded across the whole quarter because each clashes with 16230 in
        // conflictsPerCase16230 and conflictsPerCase16231.
        return patient.hasLeistung("16233", schein.billingQuartal) &&
                        patient.getAPKCount(true, schein.billingQuartal, apkGroup) > 1 &&
                        (patient.hasDiagnoseBeginntMit("A81|C71|C72|F00|F01|F02|F03|F06.9|G09|G10|G11|G12|G13|G20|G35|G40|G43|G50|G54|G55|G60|G61|G70|G71|G80|G81|G82|G83|G91|G95|I6|M33|M79|R26|R47", "G", schein.billingQuartal) ||
                         patient.hasDiagnoseBeginntMit("A81|C71|C72|F00|F01|F02|F03|F06.9|G09|G10|G11|G12|G13|G20|G35|G40|G43|G50|G54|G55|G60|G61|G70|G71|G80|G81|G82|G83|G91|G95|I6|M33|M79|R26|R47", "V", schein.billingQuartal)) &&
                        !patient.hasLeistung("35150|35151|35152|37300|37302|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719", schein.billingQuartal, date) &&
                        !patient.hasLeistung("16225|16230|16231", schein.billingQuartal);
    }

    /**
     * Reads the current quarter and the three before it, as the four-entry requirement declares.
     */
    @Rule(name = "Zusatzpauschale für die Verlaufskontrolle und die Auswertung der digitalen Gesundheitsanwendung (DiGA) Kranus Lutera (01478) ist nur 1x im Krankheitsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "01478")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isDuplicateDiga01478(RuleContext schein, Patient patient) {
        // The current quarter must contain 01478, and the count across all four quarters must
        // exceed one. For example, one entry now and one two quarters back gives 2 > 1, so true.
        // Two entries only in earlier quarters give false, because the first test fails.
        return patient.hasLeistung("01478", schein.billingQuartal) &&
                        patient.getLeistungCount("01478",
                                schein.billingQuartal, schein.quartalMinus1, schein.quartalMinus2, schein.quartalMinus3) > 1;
    }

    /**
     * Checks the patient's sex once for the quarter, with no date involved.
     */
    @Rule(name = "Zusatzpauschale für die Verlaufskontrolle und die Auswertung der digitalen Gesundheitsanwendung (DiGA) Kranus Lutera (01478) ist ausschließlich bei männlichen Versicherten berechnungsfähig", action = ActionType.ENTFERNEN, gnr = "01478")
    @RuleRequirement(Quartale.AQ)
    public static boolean isMaleOnlyDiga01478(RuleContext schein, Patient patient) {
        // Calls equals on the literal "M", so a null sex value counts as not male and the rule
        // fires rather than throwing.
        return patient.hasLeistung("01478", schein.billingQuartal) &&
                        !"M".equals(patient.getGeschlecht());
    }

    /**
     * Evaluated per date so that the age is taken on the day 01478 was recorded.
     */
    @Rule(name = "Zusatzpauschale für die Verlaufskontrolle und die Auswertung der digitalen Gesundheitsanwendung (DiGA) Kranus Lutera (01478) ist erst ab Vollendung des 18. Lebensjahres berechnungsfähig", action = ActionType.ENTFERNEN, gnr = "01478", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean isAdultEligibleDiga01478(RuleContext schein, Patient patient, Date date) {
        // Uses the age on the given date. A patient aged 17 on that day fires the rule, while one
        // aged 18 does not.
        return patient.hasLeistung("01478", schein.billingQuartal, date) &&
                        patient.getAlterAnTag(date).intValue() < 18;
    }
}
