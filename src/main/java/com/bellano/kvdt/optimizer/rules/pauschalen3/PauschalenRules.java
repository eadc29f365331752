/*
 * Holds the billing checks for pediatric fee codes as public static methods on a class marked with
 * @Rules, and no method here calls another. Each @Rule method reads one patient's services
 * (Leistungen) and diagnoses for the quarters that @RuleRequirement lists, through RuleContext
 * fields billingQuartal and quartalMinus1 to quartalMinus5. It answers with a boolean, or with a
 * code string where the target code depends on the data. Two @RulePrerequisite methods come first:
 * loadDoctorNumbers fills the static cachedCodeSet, which shouldAddCoordinationSupplement reads
 * later, and isEligiblePatient checks the patient. Shared pieces are the two LANR suffix
 * predicates and the lumpsumExcludeCodes list.
 */
package com.bellano.kvdt.optimizer.rules.pauschalen3;
import com.bellano.kvdt.data.ChronicCodeSets;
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
import com.bellano.kvdt.optimizer.SkipRuleInSingleMode;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.LeistungPredicates;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Rules for the palliative fees and surcharges (04370 to 04373) and for long-term ECG,
 * exercise ECG, blood pressure, spirometry, proctoscopy, audiometry and development examinations.
 * Pediatric age-limited codes, rheumatology, LDL apheresis, telemonitoring,
 * the 4-3-2 chronic rule, spirography, rtCGM and general packaging exclusions.
 *
 * Each method is one billing check. It returns true when the patient's services in the billing
 * quarter break the rule named in its annotation, and false otherwise. Methods with daily = true
 * receive a treatment day and look only at services on that day. The others look at the whole
 * billing quarter.
 */
@Rules(RuleCategory.PAUSCHALEN)
public class PauschalenRules {
    /**
     * Thirteen LANR suffixes, "34" to "46". The same predicate is the practice gate in
     * loadDoctorNumbers and the extra filter argument in the chronic and palliative lookups, such
     * as the lumpsumExcludeCodes check and getAPK. Editing the suffixes changes both the gate and
     * every filtered lookup at once.
     */
    private static final LanrSuffixPredicate chronicVisitCodes = new LanrSuffixPredicate("34", "35", "36", "37", "38", "39", "40", "41", "42", "43", "44", "45", "46");

    /**
     * Single-suffix predicate for "44". Only shouldAddCoordinationSupplement reads it, as its
     * first gate through ctx.hasMatchingFachgruppe. The wider chronicVisitCodes gate in
     * loadDoctorNumbers decides whether cachedCodeSet gets filled at all.
     */
    private final static LanrSuffixPredicate chapter44Code = new LanrSuffixPredicate("44");

    // Ziffern, neben denen die Chronikerpauschalen nicht abgerechnet werden
    private static final String lumpsumExcludeCodes = "01630|04370|04371|04372|04373|04410|04411|04413|04414|04415|04416|04417|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590|30500|30501|30700|30701|30702|30704|30705|30706|30708|30710|30712|30720|30721|30722|30723|30724|30730|30731|30740|30750|30751|30760|30790|30791|30900|30901|32779|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35593|35594|35595|35596|35597|35598|35599|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719|37300|37302|37305|37306";

    // LANRs checked against the 0400x Leistungen of the 04433 rule
    private static Set<String> cachedCodeSet;

    /**
     * Runs as a prerequisite before the rules and returns false when no Fachgruppe matches
     * chronicVisitCodes. In that case it returns before the assignment, so cachedCodeSet keeps
     * whatever it held. Otherwise it rebuilds the static set from every patient in kvdtData, not
     * just one, over the billing quarter and the two before it. It keeps only the LANR of each
     * 04433 service. Because the result is a Set, two patients with 04433 under the same LANR add
     * one entry, not two. The field is overwritten on each successful run.
     */
    @RulePrerequisite
    public static boolean loadDoctorNumbers(RuleContext context) {
        // Only applies if a matching Fachgruppe is present
        if (!context.hasMatchingFachgruppe(chronicVisitCodes))
            return false;

        // Prefetch all doctor numbers that billed a GNR 04433 in the last three quartals
        cachedCodeSet = context.kvdtData.getPatients().stream()
                .flatMap(p -> p.getLeistungen(Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2)).stream())
                .filter(l -> l.getGnr().equals("04433"))
                .map(ScheinLeistung::getLanr)
                .collect(Collectors.toSet());

        // True lets the rule category proceed once the set has been rebuilt.
        // shouldAddCoordinationSupplement looks up LANRs in this set, so this method has to run
        // before it.
        return true;
    }

    /*
     *  **************************************************************
     *  Chroniker-Richtlinie
     *  **************************************************************
     */

    @RulePrerequisite
    public static boolean isEligiblePatient(RuleContext context, Patient patient) {
        // Patient gate for this class. All three conditions must hold: the context reports the
        // patient as HZV in the billing quarter, isHzvPatient reports false, and at least one
        // service whose code starts with "04" exists in the billing quarter. The && chain stops at
        // the first false, so the service lookup runs only for patients who pass both HZV checks.
        return context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient) && patient.hasLeistungBeginntMit("04", context.billingQuartal);
    }

    /**
     * Suggests 04220 when the 4-3-2 counting holds and a chronic diagnosis repeats. The steps run
     * in order: no 04220 or 04220H yet, a 0400x service now, none of the excluded codes, at least
     * two quarters with 0400x, at least three with 01430/01435 added, and one chronic code in
     * three of four quarters. On success the action gets an APK from getAPK with
     * chronicVisitCodes. Any failing step falls through to false without touching the action.
     */
    @Rule(name = "Grundabruf zur 4-3-2 Regel (Chroniker-Richtlinie) erfüllt und 04220 fehlt (Kinder)", action = ActionType.NACHTRAGEN, gnr = "04220")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean addFirstChronicFee(RuleContext context, Patient patient, Action action) {
        // Both the plain and the H variant count as already billed, so an existing 04220H also
        // blocks the suggestion. A 0400x service in the billing quarter is required because the
        // counting below treats the current quarter as one that always has a Grundabruf.
        if (!patient.hasLeistung("04220|04220H", context.billingQuartal) &&
                patient.hasLeistungBeginntMit("0400", context.billingQuartal)) {
                // Don't bill 04220 if one of the excluding GNRs is present
                if (!patient.hasLeistung(lumpsumExcludeCodes, context.billingQuartal, chronicVisitCodes))
                {
                // Grundabruf in mindestens zwei der letzten vier Quartale (inkl. aktuellem Quartal)
                int numberQuartale = 1 + (patient.hasLeistungBeginntMit("0400", context.quartalMinus1) ? 1 : 0) + (patient.hasLeistungBeginntMit("0400", context.quartalMinus2) ? 1 : 0) + (patient.hasLeistungBeginntMit("0400", context.quartalMinus3) ? 1 : 0);
                // The leading 1 stands for the billing quarter, whose 0400x the guard above
                // already proved. Example: 0400x now and in quartalMinus1, none in quartalMinus2
                // or quartalMinus3, gives 1 + 1 + 0 + 0 = 2, which passes.
                if (numberQuartale >= 2) {
                    // zusammen mit den Quartalen mit GNR 01430/01435 mindestens drei
                    int numberGnr01430 = numberQuartale + (patient.hasLeistung("01430|01435", context.quartalMinus1) ? 1 : 0) + (patient.hasLeistung("01430|01435", context.quartalMinus2) ? 1 : 0) + (patient.hasLeistung("01430|01435", context.quartalMinus3) ? 1 : 0);
                    // Continues the sum from numberQuartale and adds one for each earlier quarter
                    // with 01430 or 01435. Example: numberQuartale 2 plus 01430 in quartalMinus2
                    // gives 3, which passes. A quarter with both a 0400x and a 01430 adds two,
                    // because it is counted once in each sum.
                    if (numberGnr01430 >= 3) {
                        boolean relevantDiagnoseFound = false;
                        // Each chronic code is counted on its own across the four quarters, with
                        // the second argument true in every call. Two different codes in two
                        // quarters each do not add up. The loop stops at the first code that
                        // reaches three, so the order of getChronicCodes only affects speed, not
                        // the result.
                        for (String code : ChronicCodeSets.getChronicCodes()) {
                            int diagnoseCount = 0;
                            diagnoseCount += patient.hasDiagnose(code, true, context.billingQuartal) ? 1 : 0;
                            diagnoseCount += patient.hasDiagnose(code, true, context.quartalMinus1) ? 1 : 0;
                            diagnoseCount += patient.hasDiagnose(code, true, context.quartalMinus2) ? 1 : 0;
                            diagnoseCount += patient.hasDiagnose(code, true, context.quartalMinus3) ? 1 : 0;
                            // In mindestens drei Quartalen zutreffende Diagnose
                            if (diagnoseCount >= 3) {
                                relevantDiagnoseFound = true;
                                break;
                            }
                        }
                        // Reached only after every earlier check has passed. The APK is set just
                        // before returning true, so the action carries no APK when the method
                        // returns false.
                        if (relevantDiagnoseFound) {
                            action.setAPK(patient.getAPK(false, context.billingQuartal, 1L, chronicVisitCodes));
                            return true;
                        }
                    }
                }
                }
            }
        // Also the result when an excluded code is present or the counts fall short. False means
        // no suggestion, not a check failure.
        return false;
    }

    /**
     * Reverse of addFirstChronicFee for a billed 04220, and it only looks at the plain code, not
     * 04220H. It skips patients younger than one year on the date of the 04220 that getLeistung
     * returns, which leaves infants to chronicFeeForInfants. Unlike the add rule, it does not look
     * at diagnoses or at the excluded codes. It reports the first failing step: no 0400x now,
     * fewer than two quarters with 0400x, or fewer than three counted with 01430/01435.
     */
    @Rule(name = "4-3-2 Regel (Chroniker-Richtlinie) nicht erfüllt, das heißt, es kann auch nicht die 04220 abgerechnet werden", action = ActionType.ENTFERNEN, gnr = "04220")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean removeUnqualifiedFirstChronic(RuleContext context, Patient patient) {
        if (patient.hasLeistung("04220", context.billingQuartal) &&
                // Nur für Patienten, die am Tag der 04220 mindestens ein Jahr alt sind
                patient.getAlterAnTag(patient.getLeistung("04220", 1L, context.billingQuartal).getDatum()) >= 1) {
            // Im aktuellen Quartal kein Grundabruf erfolgt
            if (!patient.hasLeistungBeginntMit("0400", context.billingQuartal))
                return true;
            // Same sum as in addFirstChronicFee. The current quarter adds 1 because the return
            // just above has already ruled out a quarter without 0400x.
            int numberQuartale = 1 + (patient.hasLeistungBeginntMit("0400", context.quartalMinus1) ? 1 : 0) + (patient.hasLeistungBeginntMit("0400", context.quartalMinus2) ? 1 : 0) + (patient.hasLeistungBeginntMit("0400", context.quartalMinus3) ? 1 : 0);
            if (numberQuartale < 2)
                // In weniger als zwei Quartalen ein Grundabruf erfolgt
                return true;
            // Starts from numberQuartale. Example: 0400x only now and in quartalMinus3 gives 2,
            // and no 01430/01435 in any earlier quarter keeps it at 2, below 3, so the 04220 is
            // flagged.
            int numberGnr01430 = numberQuartale + (patient.hasLeistung("01430|01435", context.quartalMinus1) ? 1 : 0) + (patient.hasLeistung("01430|01435", context.quartalMinus2) ? 1 : 0) + (patient.hasLeistung("01430|01435", context.quartalMinus3) ? 1 : 0);
            if (numberGnr01430 < 3)
                // Zusammen mit den Quartalen mit GNR 01430/01435 weniger als drei
                return true;
        }
        // False both when no 04220 is billed or the patient is under one year, and when every
        // counting step passes.
        return false;
    }

    // Chroniker (Kinder) weiter mit 04220H schreiben
    @Rule(name = "Chroniker (Kinder) weiter mit 04220H schreiben", action = ActionType.NACHTRAGEN, gnr = "04220H")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ, Quartale.VVVVVQ})
    public static boolean addChronicHFee(RuleContext context, Patient patient) {
        // Im aktuellen Quartal ein Grundabruf vorhanden
        if (patient.hasLeistungBeginntMit("0400", context.billingQuartal) &&
                // Don't bill 04220H if one of the excluding GNRs is present
                !patient.hasLeistung(lumpsumExcludeCodes, context.billingQuartal, chronicVisitCodes) &&
                // Im Vorquartal oder Vorvorquartal 04220H abgerechnet
                (patient.hasLeistung("04220H", context.quartalMinus1) || patient.hasLeistung("04220H", context.quartalMinus2)) &&
                // Im aktuellen Quartal noch keine 04220H abgerechnet
                !patient.hasLeistung("04220H", context.billingQuartal) &&
                // In den drei Quartalen davor keine 04220H abgerechnet
                !patient.hasLeistung("04220H", context.quartalMinus3) &&
                !patient.hasLeistung("04220H", context.quartalMinus4) &&
                !patient.hasLeistung("04220H", context.quartalMinus5)) {
            // Runs only when the guard holds: a 0400x now, no excluded code, 04220H in
            // quartalMinus1 or quartalMinus2, and no 04220H now or in quartalMinus3 to
            // quartalMinus5. The look-back to quartalMinus5 is why the requirement lists six
            // quarters. Each chronic code is then counted over the billing quarter and the three
            // before it. The first code found in at least three of those quarters returns true.
            // Unlike addFirstChronicFee, no APK is set here.
            for (String code : ChronicCodeSets.getChronicCodes()) {
                int diagnoseCount = 0;
                diagnoseCount += patient.hasDiagnose(code, true, context.billingQuartal) ? 1 : 0;
                diagnoseCount += patient.hasDiagnose(code, true, context.quartalMinus1) ? 1 : 0;
                diagnoseCount += patient.hasDiagnose(code, true, context.quartalMinus2) ? 1 : 0;
                diagnoseCount += patient.hasDiagnose(code, true, context.quartalMinus3) ? 1 : 0;
                // In mindestens drei Quartalen zutreffende Diagnose
                if (diagnoseCount >= 3) return true;
            }
        }
        // False when the guard fails or when no single code reaches three quarters.
        return false;
    }

    /**
     * Called once per code in "04221|04221H", with that code as the code argument. It sets
     * parameter h to "H" for the H variant and to "" otherwise, before deciding, so the parameter
     * is set on both true and false results. It flags a second chronic fee whose first fee, 04220
     * or 04220H, is missing, checked by the prefix "04220". The excluded codes block the check the
     * same way they block the add rules.
     */
    @Rule(name = "Chroniker (Kinder) mit zweiter Chronikerpauschale {gnr} ohne erste Chronikerpauschale 04220{h}", action = ActionType.UEBERPRUEFEN, gnr = "04221|04221H")
    @RuleRequirement({Quartale.AQ})
    public static boolean checkSecondChronicFee(RuleContext context, Patient patient, String code, Action action) {
        // endsWith("H") splits the two annotated codes. "04221H" gives "H", "04221" gives "".
        action.setParameter("h", code.endsWith("H") ? "H" : "");
        return
                patient.hasLeistung(code, context.billingQuartal) && // Zweite Chronikerpauschale aber keine erste Chronikerpauschale
                        !patient.hasLeistungBeginntMit("04220", context.billingQuartal) &&
                        // Don't check 04221 if one of the excluding GNRs is present
                        !patient.hasLeistung(lumpsumExcludeCodes, context.billingQuartal, chronicVisitCodes);
    }

    /**
     * Returns the code to add, or null, because which variant fits depends on the first fee
     * already billed. getAPKCount must exceed 1, so at least two contacts filtered by
     * chronicVisitCodes. Example: 04220 billed, no 04221x, three contacts, no excluded code gives
     * "04221" with h "". If only 04220H is billed, the result is "04221H" with h "H".
     */
    @Rule(name = "Chroniker (Kinder) mit erster Chronikerpauschale 04220{h} und mindestens ein weiterer Arzt-Patienten-Kontakt ohne zweite Chronikerpauschale 04221{h}", action = ActionType.NACHTRAGEN)
    @RuleRequirement(Quartale.AQ)
    public static String addSecondChronicFee(RuleContext context, Patient patient, Action action) {
        // Set before the checks, so the action already has this APK when the method returns null.
        action.setAPK(patient.getAPK(true, context.billingQuartal, 2L, chronicVisitCodes));
        if (patient.hasLeistungBeginntMit("04220", context.billingQuartal) &&
                !patient.hasLeistungBeginntMit("04221", context.billingQuartal) &&
                // Mindestens zwei Arzt-Patienten-Kontakte im aktuellen Quartal
                patient.getAPKCount(true, context.billingQuartal, chronicVisitCodes) > 1 &&
                // Don't bill 04221 if one of the excluding GNRs is present
                !patient.hasLeistung(lumpsumExcludeCodes, context.billingQuartal, chronicVisitCodes)) {
            // The prefix check above also matches 04220H. This exact check picks the plain variant
            // and otherwise falls through to the H variant. When both 04220 and 04220H are billed,
            // the plain one wins.
            if (patient.hasLeistung("04220", context.billingQuartal)) {
                action.setParameter("h", "");
                return "04221";
            }
            action.setParameter("h", "H");
            return "04221H";
        }
        return null;
    }

    /**
     * Returns which second fee to act on when fewer than two contacts are counted with the same
     * getAPKCount call as addSecondChronicFee. If both 04221 and 04221H are billed, only "04221"
     * is returned in this call.
     */
    @Rule(name = "Chroniker (Kinder) mit zweiter Chronikerpauschale und weniger als zwei Arzt-Patienten-Kontakten im aktuellen Quartal", action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static String removeSecondChronicFee(RuleContext context, Patient patient) {
        // Counted once and reused for both branches, so they compare against the same value.
        // Example: one contact gives 1 < 2, and a billed 04221 is returned.
        long apkCount = patient.getAPKCount(true, context.billingQuartal, chronicVisitCodes);
        if (patient.hasLeistung("04221", context.billingQuartal) && apkCount < 2)
            return "04221";
        else if (patient.hasLeistung("04221H", context.billingQuartal) && apkCount < 2)
            return "04221H";
        return null;
    }

    /**
     * Looks for a mixed H marking in the billing quarter: one of 04220 and 04221 carries H and the
     * other does not. The choice depends on whether 04220H was billed three quarters back, hence
     * the VVVQ requirement. Each branch returns the code of the pair named for review. The result
     * is null when the pair is consistent, or when the other H-variant is also billed.
     */
    @Rule(name = "Chroniker (Kinder) nur ein Mal mit H geschrieben (prüfen, ob ein H rein oder ein H raus muss)", action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({Quartale.AQ, Quartale.VVVQ})
    public static String checkChronicHMarking(RuleContext context, Patient patient) {
        if (patient.hasLeistung("04220H", context.billingQuartal) &&
                patient.hasLeistung("04221", context.billingQuartal) &&
                !patient.hasLeistung("04221H", context.billingQuartal)) {
            // Case 04220H with plain 04221. A 04220H in quartalMinus3 makes the method return
            // "04220H", otherwise it returns "04221".
            if (patient.hasLeistung("04220H", context.quartalMinus3)) return "04220H";
            else return "04221";
        } else if (patient.hasLeistung("04220", context.billingQuartal) &&
                !patient.hasLeistung("04220H", context.billingQuartal) &&
                patient.hasLeistung("04221H", context.billingQuartal)) {
            // Case plain 04220 with 04221H. A 04220H in quartalMinus3 makes the method return
            // "04221H", otherwise it returns "04220".
            if (patient.hasLeistung("04220H", context.quartalMinus3)) return "04221H";
            else return "04220";
        }
        return null;
    }

    /**
     * Called once per chronic code in the annotation, H variants included. It flags that code when
     * any code from the inline list is billed in the same quarter, looked up with the
     * chronicVisitCodes filter. The list is split across two literals joined with +. The result
     * does not depend on which list code matches or how many do.
     */
    @Rule(name = "Chroniker Ziffer {gnr} nicht abrechenbar, neben KO-Leistungen aus dem kinderärztlichen Bereich", action = ActionType.ENTFERNEN, gnr = "04220|04221|04220H|04221H")
    @RuleRequirement({Quartale.AQ})
    public static boolean removeChronicWithPediatricCodes(RuleContext context, Patient patient, String code) {
        return patient.hasLeistung(code, context.billingQuartal) && patient.hasLeistung("33020|33021|33022|33023|33030|33031|33063" +
                "|33070|33071|33072|33073|33074|33075|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|30500|30501|30700|30701|30702|30704|30706|30708|30710|30712|30720|30721|30722|30723|30724|30730|30731|30740|30750|30751|30760|30790|30791|30900|30901|35200|35201|35202|35203|35205|35208|35210|35211|35212|35220|35221|35222|35223|35224|35225|35251|35252|35253", context.billingQuartal, chronicVisitCodes);
    }

    /**
     * Unlike the three-of-four-quarter counting in the add rules, this only asks whether any
     * chronic code exists in the billing quarter. ChronicCodeSets.joinChronicCodes supplies all
     * codes as one pattern for a single hasDiagnose call. The second argument is true, as in the
     * other chronic diagnosis calls.
     */
    @Rule(name = "Chroniker Ziffer {gnr} nicht abrechenbar. Für diesen Patienten liegt im aktuellen Quartal keine gesicherte chronische Diagnose vor. ", action = ActionType.UEBERPRUEFEN, gnr = "04220|04220H")
    @RuleRequirement({Quartale.AQ})
    public static boolean checkChronicDiagnosis(RuleContext context, Patient patient, String code) {
        return patient.hasLeistung(code, context.billingQuartal) &&
                !patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, context.billingQuartal);
    }

    /**
     * Covers the group that removeUnqualifiedFirstChronic leaves out: patients under one year. Age
     * is taken on the date of the 0400x service that getLeistungBeginntMit returns. The first &&
     * operand guarantees that a 0400x exists before that lookup runs. No multi-quarter counting
     * applies here: one chronic diagnosis in the billing quarter is enough.
     */
    @Rule(name = "Chronikerpauschale (04220) bei Kindern unter einem Jahr abrechenbar", action = ActionType.NACHTRAGEN, gnr = "04220")
    @RuleRequirement({Quartale.AQ})
    public static boolean chronicFeeForInfants(RuleContext context, Patient patient) {
        return patient.hasLeistungBeginntMit("0400", context.billingQuartal) &&
                patient.getAlterAnTag(patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()) < 1 &&
                !patient.hasLeistung("04220|04220H", context.billingQuartal) &&
                // Chronic disease code
                patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, context.billingQuartal);
    }

    /*
     *  **************************************************************
     *  Weitere Bereiche
     *  **************************************************************
     */

    @Rule(name = "04370 ist nur ein Mal im Krankheitsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "04370")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean removeRepeatedPalliative04370(RuleContext context, Patient patient) {
        // The first operand requires a 04370 now, so an old duplicate in earlier quarters alone
        // does not trigger. The count covers four quarters. Example: one 04370 in quartalMinus2
        // and one now gives 2 > 1, so the current one is flagged.
        return patient.hasLeistung("04370", context.billingQuartal)
                &&
                patient.getLeistungCount("04370", Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) > 1;
    }

    /**
     * Daily check run for each of 04220, 04220H and 04230. The code argument is that code, and the
     * rule targets it, not 04370, when both are billed on the same treatment day.
     */
    @Rule(name = "04370 schließt in der selben Sitzung andere Ziffern aus", action = ActionType.ENTFERNEN, gnr = "04220|04220H|04230", daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean excludeSameDaySurcharge(RuleContext context, Patient patient, String code, Date date) {
        return patient.hasLeistung("04370", context.billingQuartal, date) &&
                patient.hasLeistung(code, context.billingQuartal, date);
    }

    @Rule(name = "palliative Ersterhebungen 04370 und 37300 sind im Krankheitsfall nicht nebeneinander abrechenbar", action = ActionType.ENTFERNEN, gnr = "04370")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean removePalliative04370With37300(RuleContext context, Patient patient) {
        // 37300 is searched in the billing quarter too. When both codes fall in the current
        // quarter, this rule fires and removePalliative37300With04370 does not.
        return patient.hasLeistung("04370", context.billingQuartal) &&
                patient.hasLeistung("37300", Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3));
    }

    @Rule(name = "palliative Ersterhebungen 37300 und 04370 sind im Krankheitsfall nicht nebeneinander abrechenbar", action = ActionType.ENTFERNEN, gnr = "37300")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean removePalliative37300With04370(RuleContext context, Patient patient) {
        // Looks for 04370 only in the three earlier quarters. That avoids flagging both codes when
        // they share the billing quarter, which removePalliative04370With37300 already covers.
        return patient.hasLeistung("37300", context.billingQuartal) &&
                patient.hasLeistung("04370", Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3));
    }


	/* palliativmedizinische Versorgung, 04370 */
	@Rule(name = "gesicherte Diagnose Palliativbehandlung (Z51.5) vorhanden, ohne palliative Ersterhebung (04370, 37300) im aktuellen Quartal oder den 3 Vorquartalen", action = ActionType.NACHTRAGEN, gnr = "04370")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean addMissingInitialPalliative(RuleContext context, Patient patient) {
		// Fires for a patient with a 0400x, a Z51.5 diagnosis (second argument true), and neither
		// 04370 nor 37300 in the four quarters. The separate check for 04370 in the billing
		// quarter is already covered by the four-quarter check that follows it.
		if (patient.hasLeistungBeginntMit("0400", context.billingQuartal)
				&& patient.hasDiagnose("Z51.5", true, context.billingQuartal)
				&& !patient.hasLeistung("04370", context.billingQuartal)
				&& !patient.hasLeistung("04370|37300", Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))) {
			return true;
		}

		return false;
	}

	@Rule(name = "palliative Behandlung ohne palliative Ersterhebung (04370, 37300) im aktuellen Quartal oder den 3 Vorquartalen", action = ActionType.NACHTRAGEN, gnr = "04370")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean palliativeWithoutInitial(RuleContext context, Patient patient) {
		// The prefixes "0437" and "373" also match 04370 and 37300. Because the next two checks
		// rule those out, the trigger in practice is some other palliative code billed now without
		// an initial assessment in four quarters. The first lookup uses the chronicVisitCodes
		// filter, the later ones do not.
		if (patient.hasLeistungBeginntMit("0437|373", context.billingQuartal, chronicVisitCodes)
				&& !patient.hasLeistung("04370", context.billingQuartal)
				&& !patient.hasLeistung("04370|37300", Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))) {
			return true;
		}

		return false;
	}

	/**
	 * Runs for each code the annotation pattern "0437*|373*" yields and flags it when no Z51.5
	 * diagnosis exists in the billing quarter. Only the palliative-code lookup carries the
	 * chronicVisitCodes filter; the diagnosis lookup is unfiltered.
	 */
	@Rule(name = "Palliativziffer im aktuellen Quartal abgerechnet, gesicherte Diagnose Palliativbehandlung (Z51.5) fehlt", action = ActionType.UEBERPRUEFEN, gnr = "0437*|373*")
	@RuleRequirement(Quartale.AQ)
	public static boolean palliativeFeeWithoutDiagnosis(RuleContext context, Patient patient, String gnr) {
		// Palliativziffer im aktuellen Quartal abgerechnet, gesicherte Diagnose Palliativbehandlung (Z51.5) fehlt
		if (patient.hasLeistung(gnr, context.billingQuartal, chronicVisitCodes)
				&& !patient.hasDiagnose("Z51.5", true, context.billingQuartal)) {
			return true;
		}

		return false;
	}

	/* allgemeine pallative Versorgung, 04371, 37302 */
	@Rule(name = "gesicherte Diagnose Palliativbehandlung (Z51.5) ohne palliative Behandlung im aktuellen Quartal", action = ActionType.UEBERPRUEFEN, gnr = "04370", apk = ApkModus.KINDERARZT)
	@RuleRequirement(Quartale.AQ)
	public static boolean diagnosisWithoutPalliativeFee(RuleContext context, Patient patient) {
		// Reverse of palliativeFeeWithoutDiagnosis: a Z51.5 diagnosis with a 0400x but no code
		// starting with 0437 or 373 this quarter. The annotation sets apk = KINDERARZT, which the
		// other palliative add rules do not set.
		if (patient.hasLeistungBeginntMit("0400", context.billingQuartal)
				&& patient.hasDiagnose("Z51.5", true, context.billingQuartal)
				&& !patient.hasLeistungBeginntMit("0437|373", context.billingQuartal)) {
			return true;
		}

		return false;
	}

	@Rule(name = "palliative Behandlung in den beiden Vorquartalen ohne palliative Behandlung im aktuellen Quartal", action = ActionType.NACHTRAGEN, gnr = "04370")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ })
	public static boolean palliativeInPriorQuarters(RuleContext context, Patient patient) {
		// Carries palliative care forward. It fires when the two quarters before had a palliative
		// code, the current quarter has a 0400x, and no palliative code is billed yet. One
		// palliative code in either quartalMinus1 or quartalMinus2 is enough. Example: 04371 in
		// quartalMinus2 only, nothing palliative now, 04000 billed gives true.
		if (patient.hasLeistungBeginntMit("0400", context.billingQuartal)
				&& !patient.hasLeistungBeginntMit("0437|373", context.billingQuartal)
				&& patient.hasLeistungBeginntMit("0437|373", Arrays.asList(context.quartalMinus1, context.quartalMinus2))) {
			return true;
		}

		return false;
	}

	@Rule(name = "04371 ist nur ein Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "04371")
	@RuleRequirement(Quartale.AQ)
    public static boolean exceedsSingleSurcharge(RuleContext context, Patient patient) {
        // Counts over the billing quarter only. Two 04371 give 2 > 1 and are flagged. The first
        // 04371 does not trigger.
        if (patient.getLeistungCount("04371", context.billingQuartal) > 1) {
            return true;
        }

        return false;
    }

	@Rule(name = "04371 erfordert als Zuschlag zur 0400X die Ansetzung der Grundpauschale im gleichen Quartal", action = ActionType.ENTFERNEN, gnr = "04371")
	@RuleRequirement(Quartale.AQ)
	public static boolean surchargeWithoutBasic(RuleContext context, Patient patient) {
		// Flags 04371 without any 0400x in the billing quarter. The date of the 0400x is not
		// compared with the 04371.
		if (patient.hasLeistung("04371", context.billingQuartal)
				&& !patient.hasLeistungBeginntMit("0400", context.billingQuartal)) {
			return true;
		}
		
		return false;
	}

	/**
	 * Called for each code in the gnr list, on each treatment day. It flags that code when 04371
	 * is billed on the same day. surchargePossibleVisit reads this same list.
	 */
	@Rule(name = "04371 schließt in der selben Sitzung andere Ziffern aus", action = ActionType.ENTFERNEN, gnr = "04220|04220H|04372|04373|37305|37306", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean excludeSameDaySurcharge04371(RuleContext context, Patient patient, String gnr, Date date) {
		if (patient.hasLeistung("04371", context.billingQuartal, date)
				&& patient.hasLeistung(gnr, context.billingQuartal, date)) {
			return true;
		}

		return false;
	}

	/**
	 * Daily check that suggests 04371. The gates run in order: a palliative code in the four
	 * quarters, a 0400x now, none of the same-day exclusions, no visit code starting with 0141
	 * that day, and no 04371 or 37302 anywhere in the quarter. Each failing gate returns false at
	 * once.
	 */
	@Rule(name = "04371 möglich, Patientenvorstellung in Praxis fand statt", action = ActionType.NACHTRAGEN, gnr = "04371", daily = true)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean surchargePossibleVisit(RuleContext context, Patient patient, Date date) {
		// im aktuellen oder den 3 Vorquartalen abgerechnete palliative Behandlung
		if (!patient.hasLeistungBeginntMit("0437|373", Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))) {
			return false;
		}

		if (! patient.hasLeistungBeginntMit("0400", context.billingQuartal)) {
			return false;
		}

		// Patientenvorstellung in Praxis fand statt
		if (patient.hasLeistung("04220|04220H|04372|04373|37305|37306", context.billingQuartal, date)) {
			// This list equals the gnr list of excludeSameDaySurcharge04371, so a suggested 04371 on
			// such a day would at once trigger that removal rule. Keep both lists identical.
			return false;
		}
		
		// A visit code on the day belongs with 04372 or 04373 in visitPossibleDaily and
		// urgentPossibleDaily, so 04371 is not suggested for it.
		if (patient.hasLeistungBeginntMit("0141", context.billingQuartal, date)) {
			return false;
		}
		
		// noch keine 04371 abgerechnet
		// TODO: was ist, wenn 04371 immer und immer wieder nötig ist?
		if (patient.hasLeistung("04371|37302", context.billingQuartal)) {
			return false;
		}

		return true;
	}

	@Rule(name = "palliative Zuschläge zu Versichertenpauschalen (04371, 37302) sind nicht nebeneinander abrechenbar", action = ActionType.ENTFERNEN, gnr = "04371")
	@RuleRequirement(Quartale.AQ)
	public static boolean surchargeConflict(RuleContext context, Patient patient) {
		// Flags 04371 when 37302 is also billed in the quarter, on any days. Only 04371 is the
		// target, as the annotation gnr shows.
		if (patient.hasLeistung("04371", context.billingQuartal)
				&& patient.hasLeistung("37302", context.billingQuartal)) {
			return true;
		}

		return false;
	}

	/* Zuschlag bei Besuch oder Mitbesuch, 04372 */
	@Rule(name = "04372 erfordert einen persönlichen Arzt-Patienten-Kontakt", action = ActionType.ENTFERNEN, gnr = "04372")
	@RuleRequirement(Quartale.AQ)
	public static boolean visitRequiresContact(RuleContext context, Patient patient) {
		// Same shape as surchargeWithoutBasic, for 04372. The rule text speaks of a personal
		// contact, but the code treats any 0400x in the quarter as proof of it.
		if (patient.hasLeistung("04372", context.billingQuartal)
				&& !patient.hasLeistungBeginntMit("0400", context.billingQuartal)) {
			return true;
		}

		return false;
	}

	/**
	 * Runs for each listed code and flags it when 04372 falls on the same day. visitPossibleDaily
	 * checks the same list at its last gate.
	 */
	@Rule(name = "04372 schließt in der selben Sitzung andere Ziffern aus", action = ActionType.ENTFERNEN, gnr = "04220|04220H|04230|04371|04373|37305|37306", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean excludeSameDayVisit(RuleContext context, Patient patient, String gnr, Date date) {
		if (patient.hasLeistung("04372", context.billingQuartal, date)
				&& patient.hasLeistung(gnr, context.billingQuartal, date)) {
			return true;
		}

		return false;
	}

	/**
	 * Daily check that suggests 04372. It needs a palliative code in the four quarters, a 0400x
	 * now, and one of the home-visit codes 01410, 01410H, 01413 or 01413H on that day. It also
	 * needs no 04372 and none of the excluded codes on that day. Unlike surchargePossibleVisit,
	 * the already-billed check is limited to the day, so several visit days in one quarter can
	 * each be suggested.
	 */
	@Rule(name = "04372 eventuell möglich, Besuch oder Mitbesuch bei Patienten fand statt", action = ActionType.NACHTRAGEN, gnr = "04372", daily = true)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean visitPossibleDaily(RuleContext context, Patient patient, Date date) {
		// im aktuellen oder den 3 Vorquartalen abgerechnete palliative Behandlung
		if (!patient.hasLeistungBeginntMit("0437|373", Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))) {
			return false;
		}

		if (! patient.hasLeistungBeginntMit("0400", context.billingQuartal)) {
			return false;
		}

		// Besuch oder Mitbesuch bei Patienten fand statt
		if (!patient.hasLeistung("01410|01410H|01413|01413H", context.billingQuartal, date)) {
			return false;
		}
		
		// 04372 nicht bereits abgerechnet
		if (patient.hasLeistung("04372", context.billingQuartal, date)) {
			return false;
		}
		
		// keine ausschließenden Ziffern am gleichen Tag
		if (patient.hasLeistung("04220|04220H|04230|04371|04373|37305|37306", context.billingQuartal, date)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * For a 04372 day without any of the four home-visit codes, the rule suggests 01410, the gnr
	 * in the annotation. It does not choose between the H and 01413 variants.
	 */
	@Rule(name = "04372 ohne Besuch oder Mitbesuch, bitte Besuchziffer prüfen", action = ActionType.NACHTRAGEN, gnr = "01410", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean visitMissingBesuch(RuleContext context, Patient patient, Date date) {
		if (patient.hasLeistung("04372", context.billingQuartal, date)
				&& !patient.hasLeistung("01410|01410H|01413|01413H", context.billingQuartal, date)) {
			return true;
		}
		
		return false;
	}

	/* Zuschlag bei dringendem Besuch, 04373 */
	@Rule(name = "04373 schließt in der selben Sitzung andere Ziffern aus", action = ActionType.ENTFERNEN, gnr = "01100|01101|01102|01205|01207|01210|01212|01214|01216|01218|04220|04220H|04230|04371|04372|37305|37306", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean excludeSameDayUrgent(RuleContext context, Patient patient, String gnr, Date date) {
		// Runs for each listed code and flags it when 04373 falls on the same day. Besides the
		// palliative codes, this list contains the 011xx and 012xx codes. urgentPossibleDaily
		// checks the same list.
		if (patient.hasLeistung("04373", context.billingQuartal, date)
				&& patient.hasLeistung(gnr, context.billingQuartal, date)) {
			return true;
		}

		return false;
	}

	@Rule(name = "04373 erfordert einen persönlichen Arzt-Patienten-Kontakt", action = ActionType.ENTFERNEN, gnr = "04373")
	@RuleRequirement(Quartale.AQ)
	public static boolean urgentRequiresContact(RuleContext context, Patient patient) {
		// Same shape as visitRequiresContact, for 04373: any 0400x in the billing quarter
		// satisfies it.
		if (patient.hasLeistung("04373", context.billingQuartal)
				&& !patient.hasLeistungBeginntMit("0400", context.billingQuartal)) {
			return true;
		}

		return false;
	}

	/**
	 * Daily check that suggests 04373. It follows the shape of visitPossibleDaily, but the visit
	 * codes are 01411, 01412 and 01415, the exclusion list is the longer one from
	 * excludeSameDayUrgent, and a final check on hasScheinInQuartal decides the result. Each
	 * failing gate returns false before the next lookup runs.
	 */
	@Rule(name = "04373 eventuell möglich, dringender Besuch bei Patienten fand statt", action = ActionType.NACHTRAGEN, gnr = "04373", daily = true)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean urgentPossibleDaily(RuleContext context, Patient patient, Date date) {
		// im aktuellen oder den 3 Vorquartalen abgerechnete palliative Behandlung
		if (!patient.hasLeistungBeginntMit("0437|373", Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))) {
			return false;
		}

		if (! patient.hasLeistungBeginntMit("0400", context.billingQuartal)) {
			return false;
		}

		// dringender Besuch bei Patienten fand statt
		if (!patient.hasLeistung("01411|01412|01415", context.billingQuartal, date)) {
			return false;
		}
		
		// 04373 nicht bereits abgerechnet
		if (patient.hasLeistung("04373", context.billingQuartal, date)) {
			return false;
		}
		
		// keine ausschließenden Ziffern am gleichen Tag
		if (patient.hasLeistung("01100|01101|01102|01205|01207|01210|01212|01214|01216|01218|04220|04220H|04230|04371|04372|37305|37306", context.billingQuartal, date)) {
			return false;
		}
		
		// Last condition: the patient must have a Schein in the billing quarter. None of the
		// sibling suggestion rules have this check.
		return patient.hasScheinInQuartal(context.billingQuartal);
	}

	/**
	 * For a 04373 day without 01411, 01412 or 01415, the rule suggests 01411, the gnr in the
	 * annotation.
	 */
	@Rule(name = "04373 ohne dringenden Besuch, bitte Besuchsziffer prüfen", action = ActionType.NACHTRAGEN, gnr = "01411", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean urgentMissingVisitCode(RuleContext context, Patient patient, Date date) {
		if (patient.hasLeistung("04373", context.billingQuartal, date)
				&& !patient.hasLeistung("01411|01412|01415", context.billingQuartal, date)) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the code to suggest for a day with 04370 and none of 04371, 04372, 04373, 37305 or
	 * 37306. The branches are tried in order: 0141x home-visit codes give "04372", urgent-visit
	 * codes give "04373", and a day with no code starting with 0141 gives "04371". Example: 04370
	 * with 01411 gives "04373". With no 04370 that day, or any of the five codes present, the
	 * result is null.
	 */
	@Rule(name = "04370 ohne 04371 oder 04372 oder 04373 am gleichen Tag", action = ActionType.NACHTRAGEN, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static String sameDayFallbackCode(RuleContext context, Patient patient, Date date) {
		if (patient.hasLeistung("04370", context.billingQuartal, date)
				&& !patient.hasLeistung("04371|04372|04373|37305|37306", context.billingQuartal, date)) {
			
			// Checked before the urgent codes. A day with both 01410 and 01411 therefore gets
			// "04372".
			if (patient.hasLeistung("01410|01410H|01413|01413H", context.billingQuartal, date)) {
				return "04372";
			}

			// Reached only when none of the four home-visit codes are billed that day.
			if (patient.hasLeistung("01411|01412|01415", context.billingQuartal, date)) {
				return "04373";
			}

			// no visit code (0141*) that day: surcharge for the contact in the practice
			if (!patient.hasLeistungBeginntMit("0141", context.billingQuartal, date)) {
				return "04371";
			}
			
			// Reached when the day has some 0141x code that is not in either list above. Such a
			// day falls back to "04372".
			return "04372";
		}
		
		return null;
	}

	/* Langzeit-EKG, 04241 */
	@Rule(name = "computergestützte Auswertung eines kontinuierlich aufgezeichneten Langzeit-EKG von mindestens 18 Stunden Dauer (04241) am Behandlungstag nicht neben der 13253, 27323 abrechenbar", action = ActionType.ENTFERNEN, gnr = "04241", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean ekgExcludesDaily(RuleContext context, Patient patient, Date date) {
		// Same-day exclusion for 04241: flags it when 13253 or 27323 falls on the same treatment
		// day. The case-wide companion follows below.
		return patient.hasLeistung("04241", context.billingQuartal, date)
				&& patient.hasLeistung("13253|27323", context.billingQuartal, date);
	}

	@Rule(name = "computergestützte Auswertung eines kontinuierlich aufgezeichneten Langzeit-EKG von mindestens 18 Stunden Dauer (04241) im Behandlungsfall nicht neben der 04410, 13250, 13545 abrechenbar", action = ActionType.ENTFERNEN, gnr = "04241")
	@RuleRequirement(Quartale.AQ)
	public static boolean ekgExcludesCase(RuleContext context, Patient patient) {
		// Case-wide companion of ekgExcludesDaily: any of 04410, 13250 or 13545 anywhere in the
		// billing quarter flags 04241, whatever the dates.
		return patient.hasLeistung("04241", context.billingQuartal)
				&& patient.hasLeistung("04410|13250|13545", context.billingQuartal);
	}

	/* Belastungs-EKG, 04321 */
	@Rule(name = "Belastungs-Elektrokardiographie (Belastungs-EKG) (04321) am Behandlungstag nicht neben der 13251, 17330, 17332 abrechenbar", action = ActionType.ENTFERNEN, gnr = "04321", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean exerciseEkgExcludesDaily(RuleContext context, Patient patient, Date date) {
		// Same-day exclusion for 04321 against 13251, 17330 and 17332. Both sides are looked up on
		// the same date.
		return patient.hasLeistung("04321", context.billingQuartal, date)
				&& patient.hasLeistung("13251|17330|17332", context.billingQuartal, date);
	}

	@Rule(name = "Belastungs-Elektrokardiographie (Belastungs-EKG) (04321) im Behandlungsfall nicht neben der 04410, 04434, 13250, 13545, 27321 abrechenbar", action = ActionType.ENTFERNEN, gnr = "04321")
	@RuleRequirement(Quartale.AQ)
	public static boolean exerciseEkgExcludesCase(RuleContext context, Patient patient) {
		// Quarter-wide exclusion for 04321. Its list adds 04434 and 27321 to the three codes that
		// ekgExcludesCase uses.
		return patient.hasLeistung("04321", context.billingQuartal)
				&& patient.hasLeistung("04410|04434|13250|13545|27321", context.billingQuartal);
	}

	/* Langzeit-EKG, 04322 */
	@Rule(name = "Aufzeichnung Langzeit-EKG von mindestens 18 Stunden Dauer (04322) am Behandlungstag nicht neben der 13252, 27322 abrechenbar", action = ActionType.ENTFERNEN, gnr = "04322", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean longEkgExcludesDaily(RuleContext context, Patient patient, Date date) {
		// Same-day exclusion for 04322 against 13252 and 27322.
		return patient.hasLeistung("04322", context.billingQuartal, date)
				&& patient.hasLeistung("13252|27322", context.billingQuartal, date);
	}

	@Rule(name = "Aufzeichnung Langzeit-EKG von mindestens 18 Stunden Dauer (04322) im Behandlungsfall nicht neben der 04410, 04434, 13250, 13545 abrechenbar", action = ActionType.ENTFERNEN, gnr = "04322")
	@RuleRequirement(Quartale.AQ)
	public static boolean longEkgExcludesCase(RuleContext context, Patient patient) {
		// Quarter-wide exclusion for 04322 against 04410, 04434, 13250 and 13545.
		return patient.hasLeistung("04322", context.billingQuartal)
				&& patient.hasLeistung("04410|04434|13250|13545", context.billingQuartal);
	}

	/* Langzeit-Blutdruckmessung, 04324 */
	@Rule(name = "Langzeit-Blutdruckmessung (04324) am Behandlungstag nicht neben der 13254, 27324 abrechenbar", action = ActionType.ENTFERNEN, gnr = "04324", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean bloodPressureExcludesDaily(RuleContext context, Patient patient, Date date) {
		// Same-day exclusion for 04324 against 13254 and 27324.
		return patient.hasLeistung("04324", context.billingQuartal, date)
				&& patient.hasLeistung("13254|27324", context.billingQuartal, date);
	}

	@Rule(name = "Langzeit-Blutdruckmessung (04324) im Behandlungsfall nicht neben der 04410, 13250, 13545 abrechenbar", action = ActionType.ENTFERNEN, gnr = "04324")
	@RuleRequirement(Quartale.AQ)
	public static boolean bloodPressureExcludesCase(RuleContext context, Patient patient) {
		// Quarter-wide exclusion for 04324, with the same three codes as ekgExcludesCase.
		return patient.hasLeistung("04324", context.billingQuartal)
				&& patient.hasLeistung("04410|13250|13545", context.billingQuartal);
	}

	/* spirographische Untersuchung, 04330 */
	@Rule(name = "spirographische Untersuchung (04330) am Behandlungstag nicht neben der 13255, 27330, 31013 abrechenbar", action = ActionType.ENTFERNEN, gnr = "04330", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean spirometryExcludesDaily(RuleContext context, Patient patient, Date date) {
		// Same-day exclusion for 04330 against 13255, 27330 and 31013. spirometryExcludesCase and
		// spirographyExclusion add the quarter-wide checks.
		return patient.hasLeistung("04330", context.billingQuartal, date)
				&& patient.hasLeistung("13255|27330|31013", context.billingQuartal, date);
	}

	@Rule(name = "spirographische Untersuchung (04330) im Behandlungsfall nicht neben der 13250 abrechenbar", action = ActionType.ENTFERNEN, gnr = "04330")
	@RuleRequirement(Quartale.AQ)
	public static boolean spirometryExcludesCase(RuleContext context, Patient patient) {
		// Quarter-wide exclusion for 04330 against 13250 only. spirographyExclusion further down
		// checks 04530 separately.
		return patient.hasLeistung("04330", context.billingQuartal)
				&& patient.hasLeistung("13250", context.billingQuartal);
	}

	/* Prokto-/rektoskopischer Untersuchungskomplex, 04331 */
	@Rule(name = "prokto-/rektoskopischer Untersuchungskomplex (04331) am Behandlungstag nicht neben der 02300, 02301, 02302, 04516, 08333, 13257, 30600 abrechenbar", action = ActionType.ENTFERNEN, gnr = "04331", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean proctoExcludesDaily(RuleContext context, Patient patient, Date date) {
		// Same-day exclusion for 04331 against seven codes, among them 04516, whose own rule
		// conflictsRectoscopyOnDay lists 04331 in turn.
		return patient.hasLeistung("04331", context.billingQuartal, date)
				&& patient.hasLeistung("02300|02301|02302|04516|08333|13257|30600", context.billingQuartal, date);
	}

	@Rule(name = "prokto-/rektoskopischer Untersuchungskomplex (04331) im Behandlungsfall nicht neben der 13250 abrechenbar", action = ActionType.ENTFERNEN, gnr = "04331")
	@RuleRequirement(Quartale.AQ)
	public static boolean proctoExcludesCase(RuleContext context, Patient patient) {
		// Quarter-wide exclusion for 04331 against 13250.
		return patient.hasLeistung("04331", context.billingQuartal)
				&& patient.hasLeistung("13250", context.billingQuartal);
	}

	/* orientierende audiometrische Untersuchung, 04335 */
	@Rule(name = "orientierende audiometrische Untersuchung nach vorausgegangener, dokumentierter, auffälliger Hörprüfung (04335) am Behandlungstag nicht neben der 01718, 04353, 04354 abrechenbar", action = ActionType.ENTFERNEN, gnr = "04335", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean audiometryExcludesDaily(RuleContext context, Patient patient, Date date) {
		// Same-day exclusion for 04335 against 01718, 04353 and 04354.
		return patient.hasLeistung("04335", context.billingQuartal, date)
				&& patient.hasLeistung("01718|04353|04354", context.billingQuartal, date);
	}

	@Rule(name = "Untersuchung und Beurteilung der funktionellen Entwicklung (04350) nur bis zum vollendeten 6. Lebensjahr abrechenbar", action = ActionType.ENTFERNEN, gnr = "04350", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean developmentAgeLimit(RuleContext context, Patient patient, Date date) {
		// An age above 5 means the sixth birthday has passed. Example: a 04350 on the sixth
		// birthday gives age 6 > 5, so the code is flagged. Age is taken on the service day, so
		// the check runs daily.
		return patient.hasLeistung("04350", context.billingQuartal, date)
				&& patient.getAlterAnTag(date) > 5;
	}

	@Rule(name = "Untersuchung und Beurteilung der funktionellen Entwicklung (04350) höchstens 2 Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "04350")
	@RuleRequirement(Quartale.AQ)
	public static boolean developmentCountLimit(RuleContext context, Patient patient) {
		// No service check is needed first: a count of 3 or more already implies 04350 is billed.
		// Example: three in the quarter gives 3 > 2.
		return patient.getLeistungCount("04350", context.billingQuartal) > 2;
	}

  // <editor-fold defaultstate="collapsed" desc="04350-04356 - Kindervorsorge">
  @Rule(
      name =
          "Untersuchung und Beurteilung der funktionellen Entwicklung (04350) am Behandlungstag nicht neben der 01711-01719, 01723, 04351, 04352, 04354 abrechenbar",
      gnr = "04350",
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isFunctionalDevelopmentExamConflict(
      RuleContext ctx, Patient p, Date date) {
    // Same-day exclusion for 04350 against 01711 to 01719, 01723, 04351, 04352 and 04354, all
    // listed singly.
    return p.hasLeistung("04350", ctx.billingQuartal, date)
        && p.hasLeistung(
            "01711|01712|01713|01714|01715|01716|01717|01718|01719|01723|04351|04352|04354",
            ctx.billingQuartal,
            date);
  }

  /**
   * Potential check for one more 04350 on a given day. In order: no conflicting or existing
   * 04350-group code that day, a 0400x in the quarter, at most one 04350 so far, then age limits
   * in years and in days. Any failing step returns false. The final count check follows the same
   * limit of two per case as developmentCountLimit.
   */
  @Rule(
      name =
          "Untersuchung und Beurteilung der funktionellen Entwicklung (04350) bis zu 2 Mal im Behandlungsfall abrechenbar",
      gnr = "04350",
      daily = true,
      action = ActionType.POTENTIAL)
  @RuleRequirement(Quartale.AQ)
  public static boolean isFunctionalDevelopmentExamOverLimit(RuleContext ctx, Patient p, Date date) {
    /*
     * Potential nur, wenn am Behandlungstag keine 01711-01719, 01723, 04350, 04351, 04352 oder 04354
     * abgerechnet ist, eine 0400x vorliegt und die Alters- sowie Anzahlgrenzen eingehalten sind.
     */
    if (p.hasLeistung(
        "01711|01712|01713|01714|01715|01716|01717|01718|01719|01723|04350|04351|04352|04354",
        ctx.billingQuartal,
        date)) {
      // The day list contains 04350 itself, so a day that already has one is never reported as
      // potential.
      return false;
    }

    if (!p.hasLeistungBeginntMit("0400", ctx.billingQuartal)) {
      return false;
    }

    // With two or more 04350 already billed, another one would break developmentCountLimit, so the
    // check stops here.
    if (p.getLeistungCount("04350", ctx.billingQuartal) > 1) {
      return false;
    }

    // Same age limit as developmentAgeLimit: 6 and older returns false. intValue() unboxes the
    // value returned by getAlterAnTag.
    if (p.getAlterAnTag(date).intValue() > 5) {
      return false;
    }

    // getAlterInTage gives the age in days on that date. A day age above 28 ends the check with
    // false.
    if (p.getAlterInTage(date).intValue() > 28) {
      return false;
    }

    return p.getLeistungCount("04350", ctx.billingQuartal) < 2;
  }

  @Rule(
      name =
          "orientierende entwicklungsneurologische Untersuchung (04351) am Behandlungstag nicht neben der 01711-01719, 01723, 04350, 04352, 04354, 35142 abrechenbar",
      gnr = "04351",
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isNeurodevelopmentExamConflict(RuleContext ctx, Patient p, Date date) {
    // Same-day exclusion for 04351. Its list adds 04350 and 35142 and leaves out 04351 itself.
    return p.hasLeistung("04351", ctx.billingQuartal, date)
        && p.hasLeistung(
            "01711|01712|01713|01714|01715|01716|01717|01718|01719|01723|04350|04352|04354|35142",
            ctx.billingQuartal,
            date);
  }

  @Rule(
      name = "Erhebung des vollständigen Entwicklungsstatus (04352) nur ein Mal im Behandlungsfall abrechenbar",
      gnr = "04352",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isFullDevelopmentStatusOverLimit(RuleContext ctx, Patient p) {
    // A second 04352 in the billing quarter gives a count of 2 > 1 and is flagged.
    return p.getLeistungCount("04352", ctx.billingQuartal) > 1;
  }

  @Rule(
      name =
          "Erhebung des vollständigen Entwicklungsstatus (04352) am Behandlungstag nicht neben der 01711-01719, 01723, 04350, 04351, 04354 abrechenbar",
      gnr = "04352",
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isFullDevelopmentStatusConflict(RuleContext ctx, Patient p, Date date) {
    // Same-day exclusion for 04352 against the 0171x group, 01723, 04350, 04351 and 04354.
    return p.hasLeistung("04352", ctx.billingQuartal, date)
        && p.hasLeistung(
            "01711|01712|01713|01714|01715|01716|01717|01718|01719|01723|04350|04351|04354",
            ctx.billingQuartal,
            date);
  }

  @Rule(
      name = "orientierende Untersuchung der Sprachentwicklung (04353) nur ein Mal im Behandlungsfall abrechenbar",
      gnr = "04353",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isLanguageExamOverLimit(RuleContext ctx, Patient p) {
    // A second 04353 in the quarter gives 2 > 1 and is flagged.
    return p.getLeistungCount("04353", ctx.billingQuartal) > 1;
  }

  @Rule(
      name =
          "orientierende Untersuchung der Sprachentwicklung (04353) am Behandlungstag nicht neben der 01711-01720, 01723, 04335, 04354 abrechenbar",
      gnr = "04353",
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isLanguageExamConflict(RuleContext ctx, Patient p, Date date) {
    // Same-day exclusion for 04353. This list includes 01720 and 04335, which the 04350 and 04352
    // lists do not have.
    return p.hasLeistung("04353", ctx.billingQuartal, date)
        && p.hasLeistung(
            "01711|01712|01713|01714|01715|01716|01717|01718|01719|01720|01723|04335|04354",
            ctx.billingQuartal,
            date);
  }

  @Rule(
      name =
          "Zuschlag zur 01712-01720, 01723 bei pathologischen Ergebnissen (04354) nur neben der 01712-01720, 01723 abrechenbar",
      gnr = "01712/01713/01714/01715/01716/01717/01718/01719/01720/01723",
      action = ActionType.NACHTRAGEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean lacksBaseForPathologicalSupplement(RuleContext ctx, Patient p) {
    // Flags a 04354 in the quarter without any of 01712 to 01720 or 01723. It checks the quarter,
    // not the day, and excludes 01711. The action suggests adding a base code from the annotation.
    return p.hasLeistung("04354", ctx.billingQuartal)
        && !p.hasLeistung(
            "01712|01713|01714|01715|01716|01717|01718|01719|01720|01723", ctx.billingQuartal);
  }

  @Rule(
      name =
          "Zuschlag zur 01712-01720, 01723 bei pathologischen Ergebnissen (04354) am Behandlungstag nicht neben der 04335, 04350, 04351, 04352, 04353 abrechenbar",
      gnr = "04354",
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isPathologicalSupplementConflict(RuleContext ctx, Patient p, Date date) {
    // Same-day exclusion for 04354 against 04335 and 04350 to 04353.
    return p.hasLeistung("04354", ctx.billingQuartal, date)
        && p.hasLeistung("04335|04350|04351|04352|04353", ctx.billingQuartal, date);
  }

  @Rule(
      name =
          "sozialpädiatrisch orientierte eingehende Beratung, Erörterung und/ oder Abklärung (04355) ohne entsprechende sozial-pädiatrische Diagnose",
      gnr = "04355",
      action = ActionType.UEBERPRUEFEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean hasSocialPaediatricExamWithoutDiagnosis(RuleContext ctx, Patient p) {
    // Diagnosis prefixes. hasDiagnoseBeginntMit is called once with "G" and once with "V", and the
    // rule fires only when neither call matches. A match in either one, such as a code starting
    // with F8, keeps 04355 from being flagged.
    String pattern = "G25|G31|G40|G43|G44.2|G80|F45.0|F45.1|F45.2|F45.3|F45.4|F45.8|F6|F8|F9|R27.8|T73|T74";

    return p.hasLeistung("04355", ctx.billingQuartal)
        && !p.hasDiagnoseBeginntMit(pattern, "G", ctx.billingQuartal)
        && !p.hasDiagnoseBeginntMit(pattern, "V", ctx.billingQuartal);
  }

  @Rule(
      name =
          "Zuschlag im Zusammenhang mit der 04355 für die weiterführende sozialpädiatrisch orientierte Versorgung (04356) ohne entsprechende sozial-pädiatrische Diagnose",
      gnr = "04356",
      action = ActionType.UEBERPRUEFEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean hasSupplementWithoutDiagnosis(RuleContext ctx, Patient p) {
    // Same prefix list and same two-call test as for 04355, applied to 04356. The list is repeated
    // in the method, so changes must be made in each copy.
    String pattern = "G25|G31|G40|G43|G44.2|G80|F45.0|F45.1|F45.2|F45.3|F45.4|F45.8|F6|F8|F9|R27.8|T73|T74";
    return p.hasLeistung("04356", ctx.billingQuartal)
        && !p.hasDiagnoseBeginntMit(pattern, "G", ctx.billingQuartal)
        && !p.hasDiagnoseBeginntMit(pattern, "V", ctx.billingQuartal);
  }

  @Rule(
      name =
          "Zuschlag im Zusammenhang mit der 04355 für die weiterführende sozialpädiatrisch orientierte Versorgung (04356) nur neben der 04355 abrechenbar",
      gnr = "04355",
      action = ActionType.NACHTRAGEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean lacksSocialPaediatricBaseForSupplement(RuleContext ctx, Patient p) {
    // Suggests 04355 when 04356 is billed in the quarter without it. The two codes are not
    // compared by day.
    return p.hasLeistung("04356", ctx.billingQuartal) && !p.hasLeistung("04355", ctx.billingQuartal);
  }

  @Rule(
      name = "sozialpädiatrisch orientierte eingehende Beratung, Erörterung und/ oder Abklärung (04355) nur ein Mal im Behandlungsfall abrechenbar",
      gnr = "04355",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isSocialPaediatricExamOverLimit(RuleContext ctx, Patient p) {
    // A second 04355 in the quarter gives 2 > 1 and is flagged.
    return p.getLeistungCount("04355", ctx.billingQuartal) > 1;
  }

  @Rule(
      name =
          "sozialpädiatrisch orientierte eingehende Beratung, Erörterung und/ oder Abklärung (04355) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
      gnr = "04355",
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isSocialPaediatricExamConflict(RuleContext ctx, Patient p, Date date) {
    // Long list of codes excluded on the same day. The same literal appears again in
    // isSupplementConflict and isLongerSocialPaediatricConversationPossible, so each copy must be
    // edited.
    String gopString =
        "01205|01207|01210|01212|01214|01216|01218|30300|30301|30930|30931|30932|30933|30934|30935|35100|35110|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719";
    return p.hasLeistung("04355", ctx.billingQuartal, date)
        && p.hasLeistung(gopString, ctx.billingQuartal, date);
  }

  @Rule(
      name = "Zuschlag im Zusammenhang mit der 04355 für die weiterführende sozialpädiatrisch orientierte Versorgung (04356) höchstens 3 Mal im Krankheitsfall abrechenbar",
      gnr = "04356",
      action = ActionType.ENTFERNEN)
  @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
  public static boolean isSupplementOverLimit(RuleContext ctx, Patient p) {
    // Counts 04356 over four quarters and requires one now. Example: one in each of the three
    // earlier quarters plus one now gives 4 > 3, so it is flagged.
    return p.hasLeistung("04356", ctx.billingQuartal)
        && p.getLeistungCount(
                "04356",
                Arrays.asList(new Quartal[]{ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3}))
            > 3;
  }

  @Rule(
      name =
          "Zuschlag im Zusammenhang mit der 04355 für die weiterführende sozialpädiatrisch orientierte Versorgung (04356) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
      gnr = "04356",
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isSupplementConflict(RuleContext ctx, Patient p, Date date) {
    // Same exclusion literal as for 04355, here applied to 04356 on the same day.
    String gopString =
        "01205|01207|01210|01212|01214|01216|01218|30300|30301|30930|30931|30932|30933|30934|30935|35100|35110|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719";
    return p.hasLeistung("04356", ctx.billingQuartal, date)
        && p.hasLeistung(gopString, ctx.billingQuartal, date);
  }

  @Rule(
      name = "sozialpädiatrisch orientierte eingehende Beratung, Erörterung und/ oder Abklärung (04355) bei längerem sozial-pädiatrischem Gespräch möglich",
      gnr = "04355",
      daily = true,
      apk = ApkModus.KINDERARZT,
      action = ActionType.POTENTIAL)
  @RuleRequirement(Quartale.AQ)
  public static boolean isLongerSocialPaediatricConversationPossible(RuleContext ctx, Patient p, Date date) {
    // Potential check for 04355 on a given day. It needs a 0400x and no 04355 in the quarter, a
    // listed diagnosis with "G" only (the "V" call used elsewhere is not made), and none of the
    // excluded codes on that day. The annotation sets apk = KINDERARZT.
    String pattern = "G25|G31|G40|G43|G44.2|G80|F45.0|F45.1|F45.2|F45.3|F45.4|F45.8|F6|F8|F9|R27.8|T73|T74";
    String excludeGops =
      "01205|01207|01210|01212|01214|01216|01218|30300|30301|30930|30931|30932|30933|30934|30935|35100|35110|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719";

    return p.hasLeistungBeginntMit("0400", ctx.billingQuartal)
        && !p.hasLeistung("04355", ctx.billingQuartal)
        && p.hasDiagnoseBeginntMit(pattern, "G", ctx.billingQuartal)
        && !p.hasLeistung(excludeGops, ctx.billingQuartal, date);
  }
  // </editor-fold>

  // region 04410 - Zusatzpauschale Kinderkardiologie

  @Rule(
      name = "Zusatzpauschale Kinderkardiologie (04410) nur ein Mal im Behandlungsfall abrechenbar",
      gnr = "04410",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isCardiologyFlatRateOverLimit(RuleContext ctx, Patient p) {
    // A second 04410 in the billing quarter gives 2 > 1.
    return p.getLeistungCount("04410", ctx.billingQuartal) > 1;
  }

  @Rule(
      name = "Zusatzpauschale Kinderkardiologie (04410) am Behandlungstag nicht neben der {gnr} abrechenbar",
      gnr = "02300|02301|02302",
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isCardiologyFlatRateDailyConflict(RuleContext ctx, Patient p, String gnr, Date date) {
    // Runs for each of 02300, 02301 and 02302 and flags that code when 04410 falls on the same
    // day.
    return p.hasLeistung("04410", ctx.billingQuartal, date) && p.hasLeistung(gnr, ctx.billingQuartal, date);
  }

  @Rule(
      name = "Zusatzpauschale Kinderkardiologie (04410) im Behandlungsfall nicht neben der {gnr} abrechenbar",
      gnr = "02100|02330|02331|04220|04221|04220H|04221H|04241|04321|04322|04324|13545|33020|33021|33022|34283|36882|36883|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isCardiologyFlatRateCaseConflict(RuleContext ctx, Patient p, String gnr) {
    // Runs for each code in the long annotation list. It flags that code when 04410 and it are
    // both in the billing quarter, whatever the days.
    return p.hasLeistung("04410", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
  }
  // endregion

  // region 04411 - Funktionsanalyse Herzschrittmacher

  @Rule(
      name =
          "Funktionsanalyse eines Herzschrittmachers zur antibradykarden Therapie (04411) bei Patienten welche sich nicht in Strahlentherapie befinden höchstens 5 Mal im Krankheitsfall abrechenbar",
      gnr = "04411",
      action = ActionType.ENTFERNEN)
  @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
  public static boolean isPacemakerAnalysisOverLimit(RuleContext ctx, Patient p) {
    // Counts only 04411 over the current and three earlier quarters, with one required now.
    // Example: two in each earlier quarter already gives 6 > 5. The strahlentherapie condition in
    // the rule name is not checked in the code.
    return p.hasLeistung("04411", ctx.billingQuartal)
        && p.getLeistungCount(
                "04411",
                Arrays.asList(new Quartal[]{ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3}))
            > 5;
  }

  @Rule(
      name = "Funktionsanalyse eines Herzschrittmachers zur antibradykarden Therapie (04411) im Behandlungsfall nicht neben der {gnr} abrechenbar",
      gnr = "04220|04221|04220H|04221H|04413|04414|04415|04416|36881|36882|36883|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isPacemakerAnalysisCaseConflict(RuleContext ctx, Patient p, String gnr) {
    // Case-wide exclusion for 04411 against the annotation list. That list includes 04413 to 04416
    // but not 04410.
    return p.hasLeistung("04411", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
  }
  // endregion

  // region 04413/04414 - Funktionsanalyse Kardioverter/Defibrillator

  @Rule(
      name =
          "Funktionsanalyse eines implantierten Kardioverters bzw. Defibrillators (04413) und 04414 bei Patienten welche sich nicht in Strahlentherapie befinden zusammen höchstens 5 Mal im Krankheitsfall abrechenbar",
      gnr = "04413",
      action = ActionType.ENTFERNEN)
  @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
  public static boolean isDefibrillatorAnalysisOverLimit(RuleContext ctx, Patient p) {
    // Adds 04413 and 04414 into one count over four quarters, gated on a 04413 now. Example: three
    // 04413 and three 04414 give 6 > 5.
    return p.hasLeistung("04413", ctx.billingQuartal)
        && p.getLeistungCount(
                "04413|04414",
                Arrays.asList(new Quartal[]{ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3}))
            > 5;
  }

  @Rule(
      name = "Funktionsanalyse eines implantierten Kardioverters bzw. Defibrillators (04413) am Behandlungstag nicht neben der 04414 abrechenbar",
      gnr = "04414",
      daily = true,
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isDefibrillatorAnalysisDailyConflict(RuleContext ctx, Patient p, Date date) {
    // The rule is listed under 04414. When both codes fall on the same day, 04414 is the target
    // code.
    return p.hasLeistung("04413", ctx.billingQuartal, date) && p.hasLeistung("04414", ctx.billingQuartal, date);
  }

  @Rule(
      name = "Funktionsanalyse eines implantierten Kardioverters bzw. Defibrillators (04413) im Behandlungsfall nicht neben der {gnr} abrechenbar",
      gnr = "04220|04221|04220H|04221H|04411|04415|04416|36881|36882|36883|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590",
      action = ActionType.ENTFERNEN)
  @RuleRequirement(Quartale.AQ)
  public static boolean isDefibrillatorAnalysisCaseConflict(RuleContext ctx, Patient p, String gnr) {
    // Case-wide exclusion for 04413. Its list includes 04411, 04415 and 04416 but not 04414, whose
    // same-day clash the daily rule above handles.
    return p.hasLeistung("04413", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
  }

  @Rule(
      name = "telemedizinische Funktionsanalyse eines implantierten Kardioverters bzw. Defibrillators (04414) nur neben der 04413 (ggf. auch in einer anderen Praxis) im Krankheitsfall abrechenbar",
      gnr = "04413",
      action = ActionType.NACHTRAGEN)
  @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
  public static boolean lacksDefibrillatorBaseForTelemedicine(RuleContext ctx, Patient p) {
    // Suggests 04413 when 04414 is billed now with no 04413 in any of the four quarters. A 04413
    // from an earlier quarter satisfies the check.
    return p.hasLeistung("04414", ctx.billingQuartal)
        && !p.hasLeistung(
            "04413",
            Arrays.asList(new Quartal[]{ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3}));
  }
  // endregion



	// ── 04414 / 04413: telemedizinische Funktionsanalyse ────────────────

	/**
	 * "telemedizinische Funktionsanalyse eines implantierten Kardioverters bzw.
	 * Defibrillators (04414) und 04413 bei Patienten welche sich nicht in
	 * Strahlentherapie befinden zusammen höchstens 5 Mal im Krankheitsfall
	 * abrechenbar"
	 *
	 * Counts 04413 and 04414 together over the current and the three previous quarters.
	 * Result: ENTFERNEN.
	 */
	@Rule(
			name = "telemedizinische Funktionsanalyse eines implantierten Kardioverters bzw. Defibrillators (04414)"
					+ " und 04413 bei Patienten welche sich nicht in Strahlentherapie befinden zusammen "
					+ "höchstens 5 Mal im Krankheitsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "04414")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean exceedsDefibrillatorAnalysisLimit(final RuleContext ctx, final Patient p) {
		// Same combined count as isDefibrillatorAnalysisOverLimit, but gated on 04414 now. When
		// both codes are billed in the current quarter, both rules can fire, each for its own
		// code.
		return p.hasLeistung("04414", ctx.billingQuartal)
				&& p.getLeistungCount("04413|04414",
						Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 5;
	}

	/**
	 * "telemedizinische Funktionsanalyse eines implantierten Kardioverters bzw.
	 * Defibrillators (04414) im Behandlungsfall nicht neben der
	 * {gnr} abrechenbar"
	 */
	@Rule(name = "telemedizinische Funktionsanalyse eines implantierten Kardioverters bzw. Defibrillators "
			+ "(04414) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|04411|04415|04416|36881|36882|36883|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithDefibrillatorAnalysis(final RuleContext ctx, final Patient p, final String gnr) {
		// Case-wide exclusion for 04414 with the same list as for 04413.
		return p.hasLeistung("04414", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
	}

	/**
	 * "Funktionsanalyse eines implantierten Systems zur kardialen
	 * Resynchronisationstherapie (CRT-P, CRT-D) (04415) und 04416 bei Patienten
	 * welche sich nicht in Strahlentherapie befinden zusammen höchstens 5 Mal im
	 * Krankheitsfall abrechenbar"
	 *
	 * Counts 04415 and 04416 together over the current and the three previous quarters.
	 * Result: ENTFERNEN.
	 */
	@Rule(
			name = "Funktionsanalyse eines implantierten Systems zur kardialen Resynchronisationstherapie (CRT-P, CRT-D) (04415) "
					+ "und 04416 bei Patienten welche sich nicht in Strahlentherapie befinden zusammen "
					+ "höchstens 5 Mal im Krankheitsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "04415")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean exceedsCrtAnalysisLimit(final RuleContext ctx, final Patient p) {
		// Combined count of 04415 and 04416 over four quarters, gated on 04415 now. Example: 04415
		// twice and 04416 four times gives 6 > 5.
		return p.hasLeistung("04415", ctx.billingQuartal)
				&& p.getLeistungCount("04415|04416",
						Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 5;
	}

	/**
	 * "Funktionsanalyse eines implantierten Systems zur kardialen
	 * Resynchronisationstherapie (CRT-P, CRT-D) (04415) am Behandlungstag nicht
	 * neben der 04416 abrechenbar"
	 */
	@Rule(name = "Funktionsanalyse eines implantierten Systems zur kardialen Resynchronisationstherapie (CRT-P, CRT-D) "
			+ "(04415) am Behandlungstag nicht neben der 04416 abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04416",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsCrtSameDay(final RuleContext ctx, final Patient p, final Date tag) {
		// The rule is listed under 04416. When both codes share a treatment day, 04416 is the
		// target code.
		return p.hasLeistung("04415", ctx.billingQuartal, tag) && p.hasLeistung("04416", ctx.billingQuartal, tag);
	}

	/**
	 * "Funktionsanalyse eines implantierten Systems zur kardialen
	 * Resynchronisationstherapie (CRT-P, CRT-D) (04415) im Behandlungsfall nicht
	 * neben der {gnr} abrechenbar"
	 */
	@Rule(name = "Funktionsanalyse eines implantierten Systems zur kardialen Resynchronisationstherapie "
			+ "(CRT-P, CRT-D) (04415) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|04411|04413|04414|36881|36882|36883|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithCrtAnalysis(final RuleContext ctx, final Patient p, final String gnr) {
		// Case-wide exclusion for 04415, listing 04411, 04413 and 04414 but not 04416.
		return p.hasLeistung("04415", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
	}

	// ── 04416: telemedizinische Funktionsanalyse CRT ────────────────────

	/**
	 * "telemedizinische Funktionsanalyse eines implantierten Systems zur kardialen
	 * Resynchronisationstherapie (CRT-P, CRT-D) (04416) nur neben der 04415
	 * (ggf. auch in einer anderen Praxis) im Krankheitsfall abrechenbar"
	 *
	 * If 04416 is billed without a 04415 in the current or the three previous
	 * quarters, 04415 should be added.
	 *
	 * Result: NACHTRAGEN.
	 */
	@Rule(name = "telemedizinische Funktionsanalyse eines implantierten Systems zur kardialen Resynchronisationstherapie"
			+ " (CRT-P, CRT-D) (04416) nur neben der 04415 (ggf. auch in einer anderen Praxis) im Krankheitsfall"
			+ " abrechenbar",
			action = ActionType.NACHTRAGEN, gnr = "04415")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean missingCrtPartnerAnalysis(final RuleContext ctx, final Patient p) {
		// Mirrors lacksDefibrillatorBaseForTelemedicine for the CRT pair. A 04415 in any of the
		// four quarters satisfies it.
		return p.hasLeistung("04416", ctx.billingQuartal)
				&& !p.hasLeistung("04415",
						Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3));
	}

	/**
	 * "telemedizinische Funktionsanalyse eines implantierten Systems zur kardialen
	 * Resynchronisationstherapie (CRT-P, CRT-D) (04416) und 04415 bei Patienten
	 * welche sich nicht in Strahlentherapie befinden zusammen höchstens 5 Mal im
	 * Krankheitsfall abrechenbar"
	 *
	 * Counts 04415 and 04416 together over the current and the three previous quarters.
	 * Result: ENTFERNEN.
	 */
	@Rule(name = "telemedizinische Funktionsanalyse eines implantierten Systems zur kardialen Resynchronisationstherapie"
			+ " (CRT-P, CRT-D) (04416) und 04415 bei Patienten welche sich nicht in Strahlentherapie befinden zusammen "
			+ "höchstens 5 Mal im Krankheitsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "04416")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean exceedsCrtPairLimit(final RuleContext ctx, final Patient p) {
		// Same combined count as exceedsCrtAnalysisLimit, gated on 04416 now, so each code has its
		// own over-limit rule.
		return p.hasLeistung("04416", ctx.billingQuartal)
				&& p.getLeistungCount("04415|04416",
						Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 5;
	}

	/**
	 * "telemedizinische Funktionsanalyse eines implantierten Systems zur kardialen
	 * Resynchronisationstherapie (CRT-P, CRT-D) (04416) im Behandlungsfall nicht
	 * neben der {gnr} abrechenbar"
	 */
	@Rule(name = "telemedizinische Funktionsanalyse eines implantierten Systems zur kardialen Resynchronisationstherapie "
			+ "(CRT-P, CRT-D) (04416) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|04411|04413|04414|36881|36882|36883|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithCrtSystemAnalysis(final RuleContext ctx, final Patient p, final String gnr) {
		// Case-wide exclusion for 04416 with the same list as for 04415.
		return p.hasLeistung("04416", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
	}

	// ── 04419: ergospirometrische Untersuchung ──────────────────────────

	/**
	 * "ergospirometrische Untersuchung (04419) im Behandlungsfall nicht neben der
	 * {gnr} abrechenbar"
	 */
	@Rule(name = "ergospirometrische Untersuchung (04419) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|36881|36882|36883|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithErgospirometry(final RuleContext ctx, final Patient p, final String gnr) {
		// Case-wide exclusion for 04419. Its list starts with the chronic codes and has no 0441x
		// entries.
		return p.hasLeistung("04419", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
	}

	// ── 04420: Behandlung eines Herz-Transplantatträgers ────────────────

	/**
	 * "Behandlung eines Herz-Transplantatträgers (04420) nur ein Mal im
	 * Behandlungsfall abrechenbar"
	 */
	@Rule(
			name = "Behandlung eines Herz-Transplantattr\u00e4gers (04420) nur ein Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "04420")
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsHeartTransplantLimit(final RuleContext ctx, final Patient p) {
		// A second 04420 in the quarter gives 2 > 1.
		return p.getLeistungCount("04420", ctx.billingQuartal) > 1;
	}

	/**
	 * "Behandlung eines Herz-Transplantatträgers (04420) im Behandlungsfall nicht
	 * neben der {gnr} abrechenbar"
	 */
	@Rule(name = "Behandlung eines Herz-Transplantattr\u00e4gers (04420) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|36881|36882|36883|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithHeartTransplantCare(final RuleContext ctx, final Patient p, final String gnr) {
		// Case-wide exclusion for 04420, with the same list as conflictsWithErgospirometry.
		return p.hasLeistung("04420", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
	}

	// ── 04430: neuropädiatrisches Gespräch ──────────────────────────────

	/**
	 * "neuropädiatrisches Gespräch, Behandlung, Beratung, Erörterung und/oder
	 * Abklärung (Einzelbehandlung) (04430) am Behandlungstag nicht neben der
	 * {gnr} abrechenbar"
	 */
	@Rule(
			name = "neuropädiatrisches Gespräch, Behandlung, Beratung, Erörterung und/oder Abklärung "
					+ "(Einzelbehandlung) (04430) am Behandlungstag nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithNeuropaedicConsultDaily(final RuleContext ctx, final Patient p, final String gnr,
			final Date tag) {
		// Same-day exclusion for 04430 against each code of the 35xxx list.
		return p.hasLeistung("04430", ctx.billingQuartal, tag) && p.hasLeistung(gnr, ctx.billingQuartal, tag);
	}

	/**
	 * "neuropädiatrisches Gespräch, Behandlung, Beratung, Erörterung und/oder
	 * Abklärung (Einzelbehandlung) (04430) im Behandlungsfall nicht neben der
	 * {gnr} abrechenbar"
	 */
	@Rule(name = "neuropädiatrisches Gespräch, Behandlung, Beratung, Erörterung und/oder Abklärung "
			+ "(Einzelbehandlung) (04430) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|04410|04411|04413|04414|04415|04416|04419|04420|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithNeuropaedicConsult(final RuleContext ctx, final Patient p, final String gnr) {
		// Case-wide exclusion for 04430. The list leaves out 04430 to 04437, so the other
		// neuropaediatric codes in that range are allowed alongside it.
		return p.hasLeistung("04430", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
	}

	// ── 04431: ausführliche neurologisch-motoskopische Untersuchung ────

	/**
	 * "ausführliche neurologisch-motoskopische Untersuchung bei einem Säugling,
	 * Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04431) nur bis zum
	 * vollendeten 21. Lebensjahr abrechenbar"
	 */
	@Rule(name = "ausführliche neurologisch-motoskopische Untersuchung bei einem Säugling, Kleinkind, Kind, "
			+ "Jugendlichen oder Heranwachsenden (04431) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04431",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean isNeuromotorExamTooOld(final RuleContext ctx, final Patient p, final Date tag) {
		// Age above 20 means the 21st birthday has passed. Example: a 04431 on the 21st birthday
		// gives age 21 > 20, so the code is flagged. The same limit applies in the other age rules
		// below.
		return p.hasLeistung("04431", ctx.billingQuartal, tag) && p.getAlterAnTag(tag) > 20;
	}

	/**
	 * "ausführliche neurologisch-motoskopische Untersuchung bei einem Säugling,
	 * Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04431) höchstens zwei
	 * Mal im Behandlungsfall abrechenbar"
	 */
	@Rule(name = "ausführliche neurologisch-motoskopische Untersuchung bei einem Säugling, Kleinkind, Kind, "
			+ "Jugendlichen oder Heranwachsenden (04431) höchstens zwei Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04431")
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsNeuromotorExamLimit(final RuleContext ctx, final Patient p) {
		// Allows two per quarter. A third 04431 gives 3 > 2.
		return p.getLeistungCount("04431", ctx.billingQuartal) > 2;
	}

	/**
	 * "ausführliche neurologisch-motoskopische Untersuchung bei einem Säugling,
	 * Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04431) im Behandlungsfall
	 * nicht neben der {gnr} abrechenbar"
	 */
	@Rule(name = "ausführliche neurologisch-motoskopische Untersuchung bei einem Säugling, Kleinkind, Kind, "
			+ "Jugendlichen oder Heranwachsenden (04431) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "01711|01712|01713|01714|01715|01716|01717|01718|01719|01720|01723|04220|04221|04220H|04221H|04410|04411|04413|04414|04415|04416|04419|04420|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithNeuromotorExam(final RuleContext ctx, final Patient p, final String gnr) {
		// Case-wide exclusion for 04431, extended by the 0171x screening codes, 01720 and 01723.
		return p.hasLeistung("04431", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
	}

	// ── 04433: Koordination der neuropädiatrischen Betreuung ────────────

	/**
	 * "Zusatzpauschale Koordination der neuropädiatrischen Betreuung (04433) ohne
	 * entsprechende neurologische Diagnose"
	 */
	@Rule(name = "Zusatzpauschale Koordination der neuropädiatrischen Betreuung (04433) ohne entsprechende "
			+ "neurologische Diagnose",
			action = ActionType.UEBERPRUEFEN,
			gnr = "04433")
	@RuleRequirement(Quartale.AQ)
	public static boolean coordinationWithoutNeuroDiagnosis(final RuleContext ctx, final Patient p) {
		// Flags 04433 when no listed neurological prefix is present with "G" in the billing
		// quarter. Unlike the 04355 rules, this check makes no second call with "V".
		// shouldAddCoordinationSupplement uses the same prefixes as a separate literal.
		return p.hasLeistung("04433", ctx.billingQuartal) && !p.hasDiagnoseBeginntMit(
				"F7|F83|F84|F85|F86|F87|F88|F89|F90|"
						+ "G1|G20|G21|G22|G23|G24|G25|G32|G33|G34|G35|G36|G37|G40|G41|G43|G5|G60|G61|G62|G63|G64|"
						+ "G70|G71|G72|G73|G80|G81|G82|G83|G90.60|G91|G92|G93|G94|"
						+ "Q01|Q02|Q03|Q04|Q05|Q06|Q07|Q08|Q09|Q10|Q11|Q12|Q13|Q14|Q15|Q16|Q17|Q18|"
						+ "Q71|Q72|Q73|Q74|Q76|Q77|Q78|Q85|Q86|Q87|Q9|"
						+ "S06.1|S06.2|S06.3|S06.4|S06.5|S06.6|S06.7|S06.8|S06.9",
				"G", ctx.billingQuartal);
	}

	/**
	 * "Zusatzpauschale Koordination der neuropädiatrischen Betreuung (04433) mit
	 * entsprechender gesicherter Diagnose und persönlichem Arzt-Patienten-Kontakt
	 * möglich"
	 *
	 * Suggests adding 04433 when the practice matches the LANR suffix 44, a 0400x
	 * Leistung is billed this quarter, 04433 is not yet billed, the patient has a
	 * gesicherte qualifying diagnosis and one of the 0400x Leistungen was billed
	 * under a LANR from {@code cachedCodeSet}.
	 */
	@Rule(name = "Zusatzpauschale Koordination der neuropädiatrischen Betreuung (04433) mit entsprechender gesicherter"
			+ " Diagnose und persönlichem Arzt-Patienten-Kontakt möglich",
			action = ActionType.NACHTRAGEN, gnr = "04433",
			apk = ApkModus.KINDERARZT)
	@RuleRequirement(Quartale.AQ)
	@SkipRuleInSingleMode
	public static boolean shouldAddCoordinationSupplement(final RuleContext ctx, final Patient p) {
		// ── requires: a LANR matching the suffix 44 ──
		if (!ctx.hasMatchingFachgruppe(chapter44Code)) {
			// Practice gate on suffix 44. It is checked before any patient lookup, so practices
			// without it skip the rule cheaply.
			return false;
		}

		// ── requires: a 0400x Leistung this quarter ──
		if (!p.hasLeistungBeginntMit("0400", ctx.billingQuartal)) {
			// Requires a 0400x in the quarter. The LANR check at the end looks only at these 0400x
			// services.
			return false;
		}

		// ── nothing to add if the supplement (04433) is already billed ──
		if (p.hasLeistung("04433", ctx.billingQuartal)) {
			// An existing 04433 ends the check, so the suggestion is made at most once per
			// quarter.
			return false;
		}

		// ── qualifies when the patient has a gesicherte neuro diagnosis ──
		if (p.hasDiagnoseBeginntMit("F7|F83|F84|F85|F86|F87|F88|F89|F90|"
				+ "G1|G20|G21|G22|G23|G24|G25|G32|G33|G34|G35|G36|G37|G40|G41|G43|G5|G60|G61|G62|G63|G64|"
				+ "G70|G71|G72|G73|G80|G81|G82|G83|G90.60|G91|G92|G93|G94|"
				+ "Q01|Q02|Q03|Q04|Q05|Q06|Q07|Q08|Q09|Q10|Q11|Q12|Q13|Q14|Q15|Q16|Q17|Q18|"
				+ "Q71|Q72|Q73|Q74|Q76|Q77|Q78|Q85|Q86|Q87|Q9|"
				+ "S06.1|S06.2|S06.3|S06.4|S06.5|S06.6|S06.7|S06.8|S06.9", "G", ctx.billingQuartal)) {
			// ── and a 0400x Leistung was billed under one of the listed LANRs ──
			if (p.getLeistungen(ctx.billingQuartal).stream() //
					.filter(LeistungPredicates.gnrStartsWith("0400")) //
					.anyMatch(l -> cachedCodeSet.contains(l.getLanr()))) {
				// True only if one 0400x service this quarter was billed under a LANR in
				// cachedCodeSet. loadDoctorNumbers filled that set with the LANRs that billed
				// 04433 in the billing quarter or the two before it. Example: a 04000 under a LANR
				// that billed 04433 for another patient last quarter qualifies.
				return true;
			}
		}

		// False when the diagnosis is missing or no 0400x LANR is in the cached set.
		return false;
	}

	/**
	 * "Zusatzpauschale Koordination der neuropädiatrischen Betreuung (04433) nur
	 * ein Mal im Behandlungsfall abrechenbar"
	 */
	@Rule(name = "Zusatzpauschale Koordination der neuropädiatrischen Betreuung (04433) nur ein Mal im "
			+ "Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN, gnr = "04433")
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsCoordinationLimit(final RuleContext ctx, final Patient p) {
		// A second 04433 in the quarter gives 2 > 1.
		return p.getLeistungCount("04433", ctx.billingQuartal) > 1;
	}

	/**
	 * "Zusatzpauschale Koordination der neuropädiatrischen Betreuung (04433) im
	 * Behandlungsfall nicht neben der {gnr} abrechenbar"
	 */
	@Rule(name = "Zusatzpauschale Koordination der neuropädiatrischen Betreuung (04433) im Behandlungsfall nicht "
			+ "neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|04410|04411|04413|04414|04415|04416|04419|04420|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithCoordinationSupplement(final RuleContext ctx, final Patient p,
			final String gnr) {
		// Case-wide exclusion for 04433. The list skips 04430 to 04437, so other neuropaediatric
		// codes can stand beside it.
		return p.hasLeistung("04433", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
	}

	// ── 04434: elektroenzephalographische Untersuchung ─────────────────

	/**
	 * "elektroenzephalographische Untersuchung bei einem Neugeborenen, Säugling,
	 * Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04434) nur bis zum
	 * vollendeten 21. Lebensjahr abrechenbar"
	 */
	@Rule(name = "elektroenzephalographische Untersuchung bei einem Neugeborenen, Säugling, Kleinkind, Kind, "
			+ "Jugendlichen oder Heranwachsenden (04434) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04434",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean isEegTooOld(final RuleContext ctx, final Patient p, final Date tag) {
		// Same age limit as the other 0443x codes: age above 20 on the service day.
		return p.hasLeistung("04434", ctx.billingQuartal, tag) && p.getAlterAnTag(tag) > 20;
	}

	/**
	 * "elektroenzephalographische Untersuchung bei einem Neugeborenen, Säugling,
	 * Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04434) am Behandlungstag
	 * nicht neben der {gnr} abrechenbar"
	 */
	@Rule(
			name = "elektroenzephalographische Untersuchung bei einem Neugeborenen, Säugling, Kleinkind, Kind, "
					+ "Jugendlichen oder Heranwachsenden (04434) am Behandlungstag nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04435|14320|14321|16310|16311|21310|21311|30900|30901",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithEegDaily(final RuleContext ctx, final Patient p, final String gnr,
			final Date tag) {
		// Same-day exclusion for 04434. The list includes 04435, and sleepEegSameDay lists 04434
		// in turn, so a day with both flags both.
		return p.hasLeistung("04434", ctx.billingQuartal, tag) && p.hasLeistung(gnr, ctx.billingQuartal, tag);
	}

	/**
	 * "elektroenzephalographische Untersuchung bei einem Neugeborenen, Säugling,
	 * Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04434) im Behandlungsfall
	 * nicht neben der {gnr} abrechenbar"
	 */
	@Rule(name = "elektroenzephalographische Untersuchung bei einem Neugeborenen, Säugling, Kleinkind, Kind, "
			+ "Jugendlichen oder Heranwachsenden (04434) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|04321|04322|04410|04411|04413|04414|04415|04416|04419|04420|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsWithEeg(final RuleContext ctx, final Patient p, final String gnr) {
		// Case-wide exclusion for 04434, which also lists 04321 and 04322.
		return p.hasLeistung("04434", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
	}

	// ── 04435: pädiatrische Schlaf-EEG-Untersuchung ────────────────────

	/**
	 * "pädiatrische Schlaf-EEG-Untersuchung bei einem Neugeborenen, Säugling,
	 * Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04435) nur bis zum
	 * vollendeten 21. Lebensjahr abrechenbar"
	 */
	@Rule(name = "pädiatrische Schlaf-EEG-Untersuchung bei einem Neugeborenen, Säugling, Kleinkind, Kind, "
			+ "Jugendlichen oder Heranwachsenden (04435) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04435",
			daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean isSleepEegTooOld(final RuleContext ctx, final Patient p, final Date tag) {
		// Age limit for 04435, above 20 on the service day.
		return p.hasLeistung("04435", ctx.billingQuartal, tag) && p.getAlterAnTag(tag) > 20;
	}

    /**
     * Same-day exclusion for 04435, listing 04434, the counterpart of conflictsWithEegDaily.
     */
    @Rule(name = "pädiatrische Schlaf-EEG-Untersuchung bei einem Neugeborenen, Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04435) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04434|14320|14321|16310|16311|21310|21311|30900|30901",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean sleepEegSameDay(RuleContext ctx, Patient patient, String gnr, Date day) {
        return patient.hasLeistung("04435", ctx.billingQuartal, day)
                && patient.hasLeistung(gnr, ctx.billingQuartal, day);
    }

    /**
     * Case-wide exclusion for 04435 with the common neuropaediatric list.
     */
    @Rule(name = "pädiatrische Schlaf-EEG-Untersuchung bei einem Neugeborenen, Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04435) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04220|04221|04220H|04221H|04410|04411|04413|04414|04415|04416|04419|04420|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
    @RuleRequirement(Quartale.AQ)
    public static boolean sleepEegSameCase(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung("04435", ctx.billingQuartal)
                && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    /**
     * A third 04436 in the quarter gives 3 > 2.
     */
    @Rule(name = "neurophysiologische Untersuchung (SEP, VEP, AEP, MEP) (04436) höchstens zwei Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04436")
    @RuleRequirement(Quartale.AQ)
    public static boolean neurophysiologyCountLimit(RuleContext ctx, Patient patient) {
        // Counts over the billing quarter only.
        return patient.getLeistungCount("04436", ctx.billingQuartal) > 2;
    }

    /**
     * Same-day exclusion for 04436 against five codes, among them 01705 and 01706.
     */
    @Rule(name = "neurophysiologische Untersuchung (SEP, VEP, AEP, MEP) (04436) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "14331|16321|21321|01705|01706",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean neurophysiologySameDay(RuleContext ctx, Patient patient, String gnr, Date day) {
        return patient.hasLeistung("04436", ctx.billingQuartal, day)
                && patient.hasLeistung(gnr, ctx.billingQuartal, day);
    }

    /**
     * Case-wide exclusion for 04436 with the common list.
     */
    @Rule(name = "neurophysiologische Untersuchung (SEP, VEP, AEP, MEP) (04436) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04220|04221|04220H|04221H|04410|04411|04413|04414|04415|04416|04419|04420|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
    @RuleRequirement(Quartale.AQ)
    public static boolean neurophysiologySameCase(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung("04436", ctx.billingQuartal)
                && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    /**
     * Age limit for 04437, above 20 on the service day.
     */
    @Rule(name = "Zusatzpauschale Abklärung einer peripheren neuromuskulären Erkrankung bei einem Neugeborenen, Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04437) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04437",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean neuromuscularAgeLimit(RuleContext ctx, Patient patient, Date day) {
        return patient.hasLeistung("04437", ctx.billingQuartal, day)
                && patient.getAlterAnTag(day) > 20;
    }

    /**
     * Gated on 04437 now. It then counts 04437, 16322 and 27331 together. Example: 04437 once plus
     * 16322 three times gives 4 > 3.
     */
    @Rule(name = "Zusatzpauschale Abklärung einer peripheren neuromuskulären Erkrankung bei einem Neugeborenen, Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04437) und 16322, 27331 zusammen höchstens 3 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "16322/27331")
    @RuleRequirement(Quartale.AQ)
    public static boolean neuromuscularCountLimit(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("04437", ctx.billingQuartal)
                && patient.getLeistungCount("04437|16322|27331", ctx.billingQuartal) > 3;
    }

    /**
     * Same-day exclusion for 04437 against 16322 and 27331, both of which the combined count above
     * also includes.
     */
    @Rule(name = "Zusatzpauschale Abklärung einer peripheren neuromuskulären Erkrankung bei einem Neugeborenen, Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04437) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "16322|27331",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean neuromuscularSameDay(RuleContext ctx, Patient patient, String gnr, Date day) {
        return patient.hasLeistung("04437", ctx.billingQuartal, day)
                && patient.hasLeistung(gnr, ctx.billingQuartal, day);
    }

    /**
     * Case-wide exclusion for 04437 with the common list.
     */
    @Rule(name = "Zusatzpauschale Abklärung einer peripheren neuromuskulären Erkrankung bei einem Neugeborenen, Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04437) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04220|04221|04220H|04221H|04410|04411|04413|04414|04415|04416|04419|04420|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
    @RuleRequirement(Quartale.AQ)
    public static boolean neuromuscularSameCase(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung("04437", ctx.billingQuartal)
                && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    /**
     * A second 04439 in the quarter gives 2 > 1.
     */
    @Rule(name = "Elektronystagmo-/Okulographie, Blinkreflexprüfung (04439) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04439")
    @RuleRequirement(Quartale.AQ)
    public static boolean electronystagmographyCountLimit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("04439", ctx.billingQuartal) > 1;
    }

    /**
     * Case-wide exclusion for 04439. The list contains 04439 itself, so a single 04439 also
     * matches the second lookup.
     */
    @Rule(name = "Elektronystagmo-/Okulographie, Blinkreflexprüfung (04439) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04220|04221|04220H|04221H|14330|16320|21320|04410|04411|04413|04414|04415|04416|04419|04420|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
    @RuleRequirement(Quartale.AQ)
    public static boolean electronystagmographySameCase(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung("04439", ctx.billingQuartal)
                && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    /**
     * A second 04441 in the quarter gives 2 > 1.
     */
    @Rule(name = "Zusatzpauschale Behandlung einer laboratoriumsmedizinisch oder histologisch/zytologisch gesicherten, primär hämatologischen und/oder onkologischen und/oder immunologischen Systemerkrankung (04441) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04441")
    @RuleRequirement(Quartale.AQ)
    public static boolean hematologyCountLimit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("04441", ctx.billingQuartal) > 1;
    }

    /**
     * Case-wide exclusion for 04441. Its list includes the 0443x neuropaediatric codes that the
     * neuro rules leave out.
     */
    @Rule(name = "Zusatzpauschale Behandlung einer laboratoriumsmedizinisch oder histologisch/zytologisch gesicherten, primär hämatologischen und/oder onkologischen und/oder immunologischen Systemerkrankung (04441) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04220|04221|04220H|04221H|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
    @RuleRequirement(Quartale.AQ)
    public static boolean hematologySameCase(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung("04441", ctx.billingQuartal)
                && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    /**
     * Age limit for 04442, above 20 on the service day.
     */
    @Rule(name = "Zusatzpauschale intensive, aplasieinduzierende und/oder toxizitätsadaptierte, antiproliferative Behandlung bei einem Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04442) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04442",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean intensiveTreatmentAgeLimit(RuleContext ctx, Patient patient, Date day) {
        return patient.hasLeistung("04442", ctx.billingQuartal, day)
                && patient.getAlterAnTag(day) > 20;
    }

    /**
     * A second 04442 in the quarter gives 2 > 1.
     */
    @Rule(name = "Zusatzpauschale intensive, aplasieinduzierende und/oder toxizitätsadaptierte, antiproliferative Behandlung bei einem Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04442) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04442")
    @RuleRequirement(Quartale.AQ)
    public static boolean intensiveTreatmentCountLimit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("04442", ctx.billingQuartal) > 1;
    }

    /**
     * Case-wide exclusion for 04442, with the same list as hematologySameCase.
     */
    @Rule(name = "Zusatzpauschale intensive, aplasieinduzierende und/oder toxizitätsadaptierte, antiproliferative Behandlung bei einem Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04442) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04220|04221|04220H|04221H|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
    @RuleRequirement(Quartale.AQ)
    public static boolean intensiveTreatmentSameCase(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung("04442", ctx.billingQuartal)
                && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    /**
     * Age limit for 04443, above 20 on the service day.
     */
    @Rule(name = "Zusatzpauschale intensivierte Nachbetreuung nach Tumorbehandlung und/oder allogener(n) oder autologer(n) Transplantation(en) hämatopoetischer Stammzellen bei einem Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04443) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04443",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean aftercareAgeLimit(RuleContext ctx, Patient patient, Date day) {
        return patient.hasLeistung("04443", ctx.billingQuartal, day)
                && patient.getAlterAnTag(day) > 20;
    }

    /**
     * A second 04443 in the quarter gives 2 > 1.
     */
    @Rule(name = "Zusatzpauschale intensivierte Nachbetreuung nach Tumorbehandlung und/oder allogener(n) oder autologer(n) Transplantation(en) hämatopoetischer Stammzellen bei einem Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04443) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04443")
    @RuleRequirement(Quartale.AQ)
    public static boolean aftercareCountLimit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("04443", ctx.billingQuartal) > 1;
    }

    /**
     * Case-wide exclusion for 04443, with the same list as the 04441 and 04442 rules.
     */
    @Rule(name = "Zusatzpauschale intensivierte Nachbetreuung nach Tumorbehandlung und/oder allogener(n) oder autologer(n) Transplantation(en) hämatopoetischer Stammzellen bei einem Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04443) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04220|04221|04220H|04221H|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
    @RuleRequirement(Quartale.AQ)
    public static boolean aftercareSameCase(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung("04443", ctx.billingQuartal)
                && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    /**
     * Same-day exclusion for 04511 against 02300 to 02302, 02400 and 04513. gastrostomySameDay
     * lists 04511 in turn.
     */
    @Rule(name = "Zusatzpauschale Ösophago-Gastroduodenoskopie (04511) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02300|02301|02302|02400|04513",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean gastroduodenoscopySameDay(RuleContext ctx, Patient patient, String gnr, Date day) {
        return patient.hasLeistung("04511", ctx.billingQuartal, day)
                && patient.hasLeistung(gnr, ctx.billingQuartal, day);
    }

    /**
     * Case-wide exclusion for 04511. The list leaves out 04511 to 04528, so the other endoscopy
     * codes are allowed in the same quarter.
     */
    @Rule(name = "Zusatzpauschale Ösophago-Gastroduodenoskopie (04511) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04220|04221|04220H|04221H|36881|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
    @RuleRequirement(Quartale.AQ)
    public static boolean gastroduodenoscopySameCase(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung("04511", ctx.billingQuartal)
                && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    /**
     * Same-day exclusion for 04512, listing its surcharge 04515. conflictsSurchargeOnDay lists
     * 04512 in turn.
     */
    @Rule(name = "Langzeit-ph-Metrie des Ösophagus von mindestens 12 Stunden Dauer mit Sondeneinführung (04512) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02300|02301|02302|04515",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean phMetrySameDay(RuleContext ctx, Patient patient, String gnr, Date day) {
        return patient.hasLeistung("04512", ctx.billingQuartal, day)
                && patient.hasLeistung(gnr, ctx.billingQuartal, day);
    }

    /**
     * Case-wide exclusion for 04512, with the same list as gastroduodenoscopySameCase.
     */
    @Rule(name = "Langzeit-ph-Metrie des Ösophagus von mindestens 12 Stunden Dauer mit Sondeneinführung (04512) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04220|04221|04220H|04221H|36881|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
    @RuleRequirement(Quartale.AQ)
    public static boolean phMetrySameCase(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung("04512", ctx.billingQuartal)
                && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    /**
     * Age limit for 04513, above 20 on the service day.
     */
    @Rule(name = "perkutane Gastrostomie beim Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04513) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04513",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean gastrostomyAgeLimit(RuleContext ctx, Patient patient, Date day) {
        return patient.hasLeistung("04513", ctx.billingQuartal, day)
                && patient.getAlterAnTag(day) > 20;
    }

    /**
     * Same-day exclusion for 04513, including 04511.
     */
    @Rule(name = "perkutane Gastrostomie beim Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04513) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02300|02301|02302|02320|02340|02341|04511",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean gastrostomySameDay(RuleContext ctx, Patient patient, String gnr, Date day) {
        return patient.hasLeistung("04513", ctx.billingQuartal, day)
                && patient.hasLeistung(gnr, ctx.billingQuartal, day);
    }

    /**
     * Case-wide exclusion for 04513 with the gastro list.
     */
    @Rule(name = "perkutane Gastrostomie beim Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04513) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04220|04221|04220H|04221H|36881|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
    @RuleRequirement(Quartale.AQ)
    public static boolean gastrostomySameCase(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung("04513", ctx.billingQuartal)
                && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    /**
     * Age limit for 04514, above 20 on the service day.
     */
    @Rule(name = "Zusatzpauschale Koloskopie beim Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04514) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04514",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean colonoscopyAgeLimit(RuleContext ctx, Patient patient, Date day) {
        return patient.hasLeistung("04514", ctx.billingQuartal, day)
                && patient.getAlterAnTag(day) > 20;
    }

	@Rule(
			name = "Zusatzpauschale Koloskopie beim Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04514) am Behandlungstag nicht neben der {gnr} abrechenbar",
			daily = true,
			action = ActionType.ENTFERNEN,
			gnr = "01741|02300|02301|02302|02401|04518"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsKoloskopieOnDay(RuleContext context, Patient patient, String gnrCodes, Date day) {
		// Same-day exclusion for 04514 against each code in the annotation, including 04518, which
		// lists 04514 in turn.
		return patient.hasLeistung("04514", context.billingQuartal, day) && patient.hasLeistung(gnrCodes, context.billingQuartal, day);
	}

	@Rule(
			name = "Zusatzpauschale Koloskopie beim Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04514) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|36881|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsKoloskopieInCase(RuleContext context, Patient patient, String gnrCodes) {
		// Case-wide exclusion for 04514 with the gastro list.
		return patient.hasLeistung("04514", context.billingQuartal) && patient.hasLeistung(gnrCodes, context.billingQuartal);
	}

	@Rule(
			name = "Zuschlag zur 04511, 04513, 04514 (04515) nur neben der 04511, 04513, 04514 abrechenbar",
			action = ActionType.NACHTRAGEN,
			gnr = "04511/04513/04514"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean requiresBaseCodeForSurcharge(RuleContext context, Patient patient) {
		// Flags 04515 billed in the quarter without any of 04511, 04513 or 04514, by quarter and
		// not by day. The action suggests adding a base code.
		return patient.hasLeistung("04515", context.billingQuartal) && !patient.hasLeistung("04511|04513|04514", context.billingQuartal);
	}

	@Rule(
			name = "Zuschlag zur 04511, 04513 und 04514 (04515) am Behandlungstag nicht neben der {gnr} abrechenbar",
			daily = true,
			action = ActionType.ENTFERNEN,
			gnr = "01742|04512"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsSurchargeOnDay(RuleContext context, Patient patient, String gnrCodes, Date day) {
		// Same-day exclusion for 04515 against 01742 and 04512.
		return patient.hasLeistung("04515", context.billingQuartal, day) && patient.hasLeistung(gnrCodes, context.billingQuartal, day);
	}

	@Rule(
			name = "Zuschlag zur 04511, 04513, 04514 (04515) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|36881|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsSurchargeInCase(RuleContext context, Patient patient, String gnrCodes) {
		// Case-wide exclusion for 04515 with the gastro list.
		return patient.hasLeistung("04515", context.billingQuartal) && patient.hasLeistung(gnrCodes, context.billingQuartal);
	}

	@Rule(
			name = "Zusatzpauschale Rektoskopie beim Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04516) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
			daily = true,
			action = ActionType.ENTFERNEN,
			gnr = "04516"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean rectoscopyAgeExceeded(RuleContext context, Patient patient, Date day) {
		// Age limit for 04516, above 20 on the service day.
		return patient.hasLeistung("04516", context.billingQuartal, day) && patient.getAlterAnTag(day) > 20;
	}

	@Rule(
			name = "Zusatzpauschale Rektoskopie beim Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04516) am Behandlungstag nicht neben der {gnr} abrechenbar",
			daily = true,
			action = ActionType.ENTFERNEN,
			gnr = "02300|02301|02302|03331|04331|08333|13257|30600"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsRectoscopyOnDay(RuleContext context, Patient patient, String gnrCodes, Date day) {
		// Same-day exclusion for 04516. The list includes 04331, the counterpart of
		// proctoExcludesDaily.
		return patient.hasLeistung("04516", context.billingQuartal, day) && patient.hasLeistung(gnrCodes, context.billingQuartal, day);
	}

	@Rule(
			name = "Zusatzpauschale Rektoskopie beim Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04516) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|13250|36881|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsRectoscopyInCase(RuleContext context, Patient patient, String gnrCodes) {
		// Case-wide exclusion for 04516. The list adds 13250 to the gastro list.
		return patient.hasLeistung("04516", context.billingQuartal) && patient.hasLeistung(gnrCodes, context.billingQuartal);
	}

	@Rule(
			name = "Zusatzpauschale (Teil-)Koloskopie und/oder Sigmoidoskopie beim Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04518) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
			daily = true,
			action = ActionType.ENTFERNEN,
			gnr = "04518"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean partialColonoscopyAgeExceeded(RuleContext context, Patient patient, Date day) {
		// Age limit for 04518, above 20 on the service day.
		return patient.hasLeistung("04518", context.billingQuartal, day) && patient.getAlterAnTag(day) > 20;
	}

	@Rule(
			name = "Zusatzpauschale (Teil-)Koloskopie und/oder Sigmoidoskopie beim Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04518) am Behandlungstag nicht neben der {gnr} abrechenbar",
			daily = true,
			action = ActionType.ENTFERNEN,
			gnr = "01741|02300|02301|02302|04514"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsPartialColonoscopyOnDay(RuleContext context, Patient patient, String gnrCodes, Date day) {
		// Same-day exclusion for 04518, including 04514.
		return patient.hasLeistung("04518", context.billingQuartal, day) && patient.hasLeistung(gnrCodes, context.billingQuartal, day);
	}

	@Rule(
			name = "Zusatzpauschale (Teil-)Koloskopie und/oder Sigmoidoskopie beim Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04518) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|13422|36881|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsPartialColonoscopyInCase(RuleContext context, Patient patient, String gnrCodes) {
		// Case-wide exclusion for 04518. The list adds 13422 to the gastro list.
		return patient.hasLeistung("04518", context.billingQuartal) && patient.hasLeistung(gnrCodes, context.billingQuartal);
	}

	@Rule(
			name = "zusätzliche Leistung(en) im Zusammenhang mit der 04514, 04518 (04520) nur neben der 04514, 04515, 04516, 04518 abrechenbar",
			action = ActionType.NACHTRAGEN,
			gnr = "04514/04515/04516/04517/04518"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean requiresBaseServiceForAdditional(RuleContext context, Patient patient) {
		// Flags 04520 billed without any of 04514, 04515, 04516 or 04518 in the quarter. The check
		// is by quarter.
		return patient.hasLeistung("04520", context.billingQuartal) && !patient.hasLeistung("04514|04515|04516|04518", context.billingQuartal);
	}

	@Rule(
			name = "zusätzliche Leistung(en) im Zusammenhang mit der 04514, 04518 (04520) am Behandlungstag nicht neben der {gnr} abrechenbar",
			daily = true,
			action = ActionType.ENTFERNEN,
			gnr = "01742|02300|02301|02302|13423"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsAdditionalServiceOnDay(RuleContext context, Patient patient, String gnrCodes, Date day) {
		// Same-day exclusion for 04520 against 01742, 02300 to 02302 and 13423.
		return patient.hasLeistung("04520", context.billingQuartal, day) && patient.hasLeistung(gnrCodes, context.billingQuartal, day);
	}

	@Rule(
			name = "zusätzliche Leistung(en) im Zusammenhang mit der 04514, 04518 (04520) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04564|04565|04566|04572|04573|04580|36881|36882|36883"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsAdditionalServiceInCase(RuleContext context, Patient patient, String gnrCodes) {
		// Case-wide exclusion for 04520. Its list is ordered differently and places 3688x at the
		// end.
		return patient.hasLeistung("04520", context.billingQuartal) && patient.hasLeistung(gnrCodes, context.billingQuartal);
	}

	@Rule(
			name = "Zusatzpauschale Behandlung eines Lebertransplantatträgers (04523) nur ein Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04523"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean liverTransplantRepeated(RuleContext context, Patient patient) {
		// A second 04523 in the quarter gives 2 > 1.
		return patient.getLeistungCount("04523", context.billingQuartal) > 1;
	}

	@Rule(
			name = "Zusatzpauschale Behandlung eines Lebertransplantatträgers (04523) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsLiverTransplantInCase(RuleContext context, Patient patient, String gnrCodes) {
		// Case-wide exclusion for 04523 with the gastro list.
		return patient.hasLeistung("04523", context.billingQuartal) && patient.hasLeistung(gnrCodes, context.billingQuartal);
	}

	@Rule(
			name = "Zusatzpauschale Behandlung eines Bauchspeicheldrüsen- oder Nieren-Bauchspeicheldrüsen-Transplantatträgers (04527) nur ein Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04527"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean pancreasTransplantRepeated(RuleContext context, Patient patient) {
		// A second 04527 in the quarter gives 2 > 1.
		return patient.getLeistungCount("04527", context.billingQuartal) > 1;
	}

	@Rule(
			name = "Zusatzpauschale Behandlung eines Bauchspeicheldrüsen- oder Nieren-Bauchspeicheldrüsen-Transplantatträgers (04527) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|04561|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04530|04532|04534|04535|04536|04537|04538|04550|04551|04580|04590"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsPancreasTransplantInCase(RuleContext context, Patient patient, String gnrCodes) {
		// Case-wide exclusion for 04527. Its list adds 04561 and leaves out the other 0456x and
		// 0457x codes.
		return patient.hasLeistung("04527", context.billingQuartal) && patient.hasLeistung(gnrCodes, context.billingQuartal);
	}

	@Rule(
			name = "Zusatzpauschale Durchführung einer Kapselendoskopie bei Erkrankungen des Dünndarms (04528) nur ein Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04528"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean capsuleEndoscopyRepeated(RuleContext context, Patient patient) {
		// A second 04528 in the quarter gives 2 > 1.
		return patient.getLeistungCount("04528", context.billingQuartal) > 1;
	}

	@Rule(
			name = "Zusatzpauschale Durchführung einer Kapselendoskopie bei Erkrankungen des Dünndarms (04528) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsCapsuleEndoscopyInCase(RuleContext context, Patient patient, String gnrCodes) {
		// Case-wide exclusion for 04528 with the gastro list.
		return patient.hasLeistung("04528", context.billingQuartal) && patient.hasLeistung(gnrCodes, context.billingQuartal);
	}

	@Rule(
			name = "Zusatzpauschale Auswertung einer Untersuchung mittels Kapselendoskopie bei Erkrankungen des Dünndarms (04529) ist nur ein Mal im Behandlungsfall abrechenbar.",
			action = ActionType.ENTFERNEN,
			gnr = "04529"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean capsuleEvaluationRepeated(RuleContext context, Patient patient) {
		// A second 04529 in the quarter gives 2 > 1.
		return patient.getLeistungCount("04529", context.billingQuartal) > 1;
	}

	@Rule(
			name = "Zusatzpauschale Auswertung einer Untersuchung mittels Kapselendoskopie bei Erkrankungen des Dünndarms (04529) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsCapsuleEvaluationInCase(RuleContext context, Patient patient, String gnrCodes) {
		// Case-wide exclusion for 04529 with the gastro list.
		return patient.hasLeistung("04529", context.billingQuartal) && patient.hasLeistung(gnrCodes, context.billingQuartal);
	}

	@Rule(
			name = "Zusatzpauschale pädiatrische Pneumologie (04530) nur ein Mal im Behandlungsfall abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04530"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean pediatricPneumologyRepeated(RuleContext context, Patient patient) {
		// A second 04530 in the quarter gives 2 > 1.
		return patient.getLeistungCount("04530", context.billingQuartal) > 1;
	}

	@Rule(
			name = "Zusatzpauschale pädiatrische Pneumologie (04530) am Behandlungstag nicht neben der 02330 abrechenbar",
			daily = true,
			action = ActionType.ENTFERNEN,
			gnr = "02330"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsPneumologyOnDay(RuleContext context, Patient patient, Date day) {
		// Same-day exclusion for 04530 against 02330. The rule takes no gnr parameter, so the code
		// is written into the call.
		return patient.hasLeistung("04530", context.billingQuartal, day) && patient.hasLeistung("02330", context.billingQuartal, day);
	}

	@Rule(
			name = "Zusatzpauschale pädiatrische Pneumologie (04530) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|04536|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsPneumologyInCase(RuleContext context, Patient patient, String gnrCodes) {
		// Case-wide exclusion for 04530. Its list leaves out the 0453x codes apart from 04536, so
		// its surcharge 04532 may stand beside it.
		return patient.hasLeistung("04530", context.billingQuartal) && patient.hasLeistung(gnrCodes, context.billingQuartal);
	}

	@Rule(
			name = "Zuschlag zur 04530 für die Durchführung eines unspezifischen bronchialen Provokationstests (04532) nur neben der 04530 abrechenbar",
			action = ActionType.NACHTRAGEN,
			gnr = "04530"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean requiresPneumologyForProvocation(RuleContext context, Patient patient) {
		// Suggests 04530 when its surcharge 04532 is billed in the quarter without it.
		return patient.hasLeistung("04532", context.billingQuartal) && !patient.hasLeistung("04530", context.billingQuartal);
	}

	@Rule(
			name = "Zuschlag zur 04530 für die Durchführung eines unspezifischen bronchialen Provokationstests (04532) nur ein Mal am Behandlungstag abrechenbar",
			daily = true,
			action = ActionType.ENTFERNEN,
			gnr = "04532"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean provocationRepeatedOnDay(RuleContext context, Patient patient, Date day) {
		// Counts 04532 through getLeistungCountFromDate with the treatment day and flags a count
		// above one.
		return patient.getLeistungCountFromDate("04532", context.billingQuartal, day) > 1;
	}

	@Rule(
			name = "Zuschlag zur 04530 für die Durchführung eines unspezifischen bronchialen Provokationstests (04532) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|04536|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsProvocationInCase(RuleContext context, Patient patient, String gnrCodes) {
		// Case-wide exclusion for 04532, with the same list shape as conflictsPneumologyInCase.
		return patient.hasLeistung("04532", context.billingQuartal) && patient.hasLeistung(gnrCodes, context.billingQuartal);
	}

	@Rule(
			name = "ergospirometrische Untersuchung (04534) für die Durchführung eines unspezifischen bronchialen Provokationstests (04532) im Behandlungsfall nicht neben der {gnr} abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04220|04221|04220H|04221H|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictsErgospirometryInCase(RuleContext context, Patient patient, String gnrCodes) {
		// Case-wide exclusion for 04534. The list is the same as for 04532 without 04536.
		return patient.hasLeistung("04534", context.billingQuartal) && patient.hasLeistung(gnrCodes, context.billingQuartal);
	}

	@Rule(
			name = "Schweißtest (04535) höchstens 2 Mal im Krankheitsfall abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "04535"
	)
	@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
	public static boolean sweatTestExceedsLimit(RuleContext context, Patient patient) {
		// Gated on a 04535 now and counted over four quarters. Example: one in quartalMinus1 and
		// two now gives 3 > 2.
		return patient.hasLeistung("04535", context.billingQuartal)
				&& patient.getLeistungCount("04535", java.util.Arrays.asList(
				context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) > 2;
	}

    @Rule(name = "Schweißtest (04535) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04535")
    @RuleRequirement(Quartale.AQ)
    public static boolean schweisstestConflict(RuleContext ctx, Patient patient) {
        // Takes no gnr parameter, so the excluded codes are written into the call. Any match flags
        // 04535.
        return patient.hasLeistung("04535", ctx.billingQuartal) && patient.hasLeistung("04220|04221|04220H|04221H|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590", ctx.billingQuartal);
    }

    @Rule(name = "Bestimmung des Säurebasenhaushalts und Blutgasanalyse (04536) am Behandlungstag nicht neben der 02330, 13256, 13661, 32247, 36884 abrechenbar",
            action = ActionType.ENTFERNEN, daily = true, gnr = "04536")
    @RuleRequirement(Quartale.AQ)
    public static boolean blutgasDailyConflict(RuleContext ctx, Patient patient, Date tag) {
        // Same-day exclusion for 04536 against five codes.
        return patient.hasLeistung("04536", ctx.billingQuartal, tag) && patient.hasLeistung("02330|13256|13661|32247|36884", ctx.billingQuartal, tag);
    }

    @Rule(name = "Bestimmung des Säurebasenhaushalts und Blutgasanalyse (04536) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04536")
    @RuleRequirement(Quartale.AQ)
    public static boolean blutgasCaseConflict(RuleContext ctx, Patient patient) {
        // Case-wide exclusion for 04536. The list includes 04530, 04532, 13250 and 36884.
        return patient.hasLeistung("04536", ctx.billingQuartal) && patient.hasLeistung("04220|04221|04220H|04221H|04530|04532|13250|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590|36881|36882|36883|36884", ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale Behandlung eines Lungen- oder Herz-Lungen-Transplantatträgers (04537) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04537")
    @RuleRequirement(Quartale.AQ)
    public static boolean transplantSurchargeRepeated(RuleContext ctx, Patient patient) {
        // A second 04537 in the quarter gives 2 > 1.
        return patient.getLeistungCount("04537", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Zusatzpauschale Behandlung eines Lungen- oder Herz-Lungen-Transplantatträgers (04537) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04220|04221|04220H|04221H|04411|04413|04414|04415|04416|04420|36881|36882|36883|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
    @RuleRequirement(Quartale.AQ)
    public static boolean transplantSurchargeConflict(RuleContext ctx, Patient patient, String gnr) {
        // Case-wide exclusion for 04537, run for each annotation code.
        return patient.hasLeistung("04537", ctx.billingQuartal) && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "FeNO-Messung zur Indikationsstellung einer Therapie mit Dupilumab (04538) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04538")
    @RuleRequirement(Quartale.AQ)
    public static boolean feNoConflict(RuleContext ctx, Patient patient) {
        // Case-wide exclusion for 04538 against an inline list that ends with 13678.
        return patient.hasLeistung("04538", ctx.billingQuartal) && patient.hasLeistung("04220|04221|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|13678", ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale pädiatrische Rheumatologie (04550) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04550")
    @RuleRequirement(Quartale.AQ)
    public static boolean rheumaSurchargeRepeated(RuleContext ctx, Patient patient) {
        // A second 04550 in the quarter gives 2 > 1.
        return patient.getLeistungCount("04550", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Zusatzpauschale pädiatrische Rheumatologie (04550) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04220|04221|04417|04420|04430|04431|04437|04439|04441|04442|04443|04516|04523|04527|04535|04536|04537|04538|04560|04561|04564|04565|04566|04567|04572|04573|04580|04590|36881|36883")
    @RuleRequirement(Quartale.AQ)
    public static boolean rheumaSurchargeConflict(RuleContext ctx, Patient patient, String gnr) {
        // Runs for each annotation code and flags it when 04550 is billed in the same quarter.
        return patient.hasLeistung("04550", ctx.billingQuartal) && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale pädiatrische Rheumatologie (04550) im Behandlungsfall nicht neben der speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04550")
    @RuleRequirement(Quartale.AQ)
    public static boolean rheumaSpecialConflict(RuleContext ctx, Patient patient, String gnr) {
        // Second exclusion list for 04550, inline. The lookup does not depend on the gnr argument.
        return patient.hasLeistung("04550", ctx.billingQuartal) && patient.hasLeistung("04410|04411|04413|04414|04415|04416|04419|04433|04434|04435|04436|04511|04512|04513|04514|04515|04518|04520|04528|04529|04530|04532|04534|04562|04563|36882", ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale spezielle kinderrheumatologische Funktionsdiagnostik (04551) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04551")
    @RuleRequirement(Quartale.AQ)
    public static boolean kinderRheumaRepeated(RuleContext ctx, Patient patient) {
        // A second 04551 in the quarter gives 2 > 1.
        return patient.getLeistungCount("04551", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Zusatzpauschale spezielle kinderrheumatologische Funktionsdiagnostik (04551) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04220|04221|04220H|04221H|36881|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04538|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
    @RuleRequirement(Quartale.AQ)
    public static boolean kinderRheumaConflict(RuleContext ctx, Patient patient, String gnr) {
        // Case-wide exclusion for 04551, run for each annotation code.
        return patient.hasLeistung("04551", ctx.billingQuartal) && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale kontinuierliche Betreuung eines chronisch niereninsuffizienten Patienten (04560) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04560")
    @RuleRequirement(Quartale.AQ)
    public static boolean renalCareRepeated(RuleContext ctx, Patient patient) {
        // A second 04560 in the quarter gives 2 > 1.
        return patient.getLeistungCount("04560", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Zusatzpauschale kontinuierliche Betreuung eines chronisch niereninsuffizienten Patienten (04560) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04220|04221|04220H|04221H|04562|13256|32247|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04538|04550|04551|04580|04590|36881|36882|36883|36884")
    @RuleRequirement(Quartale.AQ)
    public static boolean renalCareConflict(RuleContext ctx, Patient patient, String gnr) {
        // Case-wide exclusion for 04560. The list contains 04562, and dialysisCareConflict lists
        // 04560, so both flag each other.
        return patient.hasLeistung("04560", ctx.billingQuartal) && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Behandlung eines Nierentransplantatträgers (04561) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04561")
    @RuleRequirement(Quartale.AQ)
    public static boolean pediatricTransplantRepeated(RuleContext ctx, Patient patient) {
        // A second 04561 in the quarter gives 2 > 1.
        return patient.getLeistungCount("04561", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Behandlung eines Nierentransplantatträgers (04561) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04220|04221|04220H|04221H|04562|13256|32247|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04538|04550|04551|04580|04590|36881|36882|36883|36884")
    @RuleRequirement(Quartale.AQ)
    public static boolean pediatricTransplantConflict(RuleContext ctx, Patient patient, String gnr) {
        // Case-wide exclusion for 04561, listing 04562 and the 3688x codes.
        return patient.hasLeistung("04561", ctx.billingQuartal) && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale kontinuierliche Betreuung eines dialysepflichtigen Patienten (04562) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04562")
    @RuleRequirement(Quartale.AQ)
    public static boolean dialysisCareRepeated(RuleContext ctx, Patient patient) {
        // A second 04562 in the quarter gives 2 > 1.
        return patient.getLeistungCount("04562", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Zusatzpauschale kontinuierliche Betreuung eines dialysepflichtigen Patienten (04562) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04220|04221|04220H|04221H|04560|04561|13256|32247|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04538|04550|04551|04580|04590|36881|36882|36883|36884")
    @RuleRequirement(Quartale.AQ)
    public static boolean dialysisCareConflict(RuleContext ctx, Patient patient, String gnr) {
        // Case-wide exclusion for 04562, listing 04560 and 04561.
        return patient.hasLeistung("04562", ctx.billingQuartal) && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "Zuschlag zur Versichertenpauschale nach der 0400* (Versorgung chronisch niereninsuffizienter Patienten) (04563) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04563")
    @RuleRequirement(Quartale.AQ)
    public static boolean renalSurchargeRepeated(RuleContext ctx, Patient patient) {
        // A second 04563 in the quarter gives 2 > 1.
        return patient.getLeistungCount("04563", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Betreuung eines Säuglings, Kleinkindes, Kindes, Jugendlichen oder Heranwachsenden bei Hämodialyse als Zentrums- bzw. Praxishämodialyse, Heimdialyse oder zentralisierter Heimdialyse, oder bei intermittierender Peritonealdialyse (IPD), einschl. Sonderverfahren (04564) am Behandlungstag nicht neben der 01102, 01510, 01511, 01512, 01520, 01521, 01530, 01531 abrechenbar",
            action = ActionType.ENTFERNEN, daily = true, gnr = "04564")
    @RuleRequirement(Quartale.AQ)
    public static boolean pediatricDialysisDaily(RuleContext ctx, Patient patient, Date tag) {
        // Same-day exclusion for 04564 against the eight-code list of 01102 and 015xx codes. The
        // 04565, 04566, 04572 and 04573 rules reuse this list.
        return patient.hasLeistung("04564", ctx.billingQuartal, tag) && patient.hasLeistung("01102|01510|01511|01512|01520|01521|01530|01531", ctx.billingQuartal, tag);
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Betreuung eines Säuglings, Kleinkindes, Kindes, Jugendlichen oder Heranwachsenden bei Hämodialyse als Zentrums- bzw. Praxishämodialyse, Heimdialyse oder zentralisierter Heimdialyse, oder bei intermittierender Peritonealdialyse (IPD), einschl. Sonderverfahren (04564) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
            action = ActionType.ENTFERNEN, daily = true, gnr = "04564")
    @RuleRequirement(Quartale.AQ)
    public static boolean pediatricAgeLimit(RuleContext ctx, Patient patient, Date tag) {
        // Age limit for 04564. intValue() unboxes the age and compares it with 20.
        return patient.hasLeistung("04564", ctx.billingQuartal, tag) && patient.getAlterAnTag(tag).intValue() > 20;
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Betreuung eines Säuglings, Kleinkindes, Kindes, Jugendlichen oder Heranwachsenden bei Hämodialyse als Zentrums- bzw. Praxishämodialyse, Heimdialyse oder zentralisierter Heimdialyse, oder bei intermittierender Peritonealdialyse (IPD), einschl. Sonderverfahren (04564) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04564")
    @RuleRequirement(Quartale.AQ)
    public static boolean pediatricDialysisConflict(RuleContext ctx, Patient patient) {
        // Case-wide exclusion for 04564, inline, with the dialysis list shared with the 04565,
        // 04566 and 0457x rules.
        return patient.hasLeistung("04564", ctx.billingQuartal) && patient.hasLeistung("04220|04221|04220H|04221H|13256|32247|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04538|04550|04551|04580|04590|36881|36882|36883|36884", ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Betreuung bei Durchführung einer Peritonealdialyse (CAPD oder CCPD) eines Säuglings, Kleinkindes, Kindes, Jugendlichen oder Heranwachsenden (04565) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
            action = ActionType.ENTFERNEN, daily = true, gnr = "04565")
    @RuleRequirement(Quartale.AQ)
    public static boolean peritonealAgeLimit(RuleContext ctx, Patient patient, Date tag) {
        // Age limit for 04565, above 20 on the service day.
        return patient.hasLeistung("04565", ctx.billingQuartal, tag) && patient.getAlterAnTag(tag).intValue() > 20;
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Betreuung bei Durchführung einer Peritonealdialyse (CAPD oder CCPD) eines Säuglings, Kleinkindes, Kindes, Jugendlichen oder Heranwachsenden (04565) am Behandlungstag nicht neben der 01102, 01510, 01511, 01512, 01520, 01521, 01530, 01531 abrechenbar",
            action = ActionType.ENTFERNEN, daily = true, gnr = "04565")
    @RuleRequirement(Quartale.AQ)
    public static boolean peritonealDailyConflict(RuleContext ctx, Patient patient, Date tag) {
        // Same-day exclusion for 04565, with the same eight codes as for 04564.
        return patient.hasLeistung("04565", ctx.billingQuartal, tag) && patient.hasLeistung("01102|01510|01511|01512|01520|01521|01530|01531", ctx.billingQuartal, tag);
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Betreuung bei Durchführung einer Peritonealdialyse (CAPD oder CCPD) eines Säuglings, Kleinkindes, Kindes, Jugendlichen oder Heranwachsenden (04565) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04565")
    @RuleRequirement(Quartale.AQ)
    public static boolean peritonealConflict(RuleContext ctx, Patient patient) {
        // Case-wide exclusion for 04565, using the dialysis list.
        return patient.hasLeistung("04565", ctx.billingQuartal) && patient.hasLeistung("04220|04221|04220H|04221H|13256|32247|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04538|04550|04551|04580|04590|36881|36882|36883|36884", ctx.billingQuartal);
    }

    @Rule(name = "Zuschlag zur 04564, 04565 für die Durchführung einer Trainingsdialyse (04566) nur neben der 04564, 04565 abrechenbar",
            action = ActionType.NACHTRAGEN, gnr = "04564/04565")
    @RuleRequirement(Quartale.AQ)
    public static boolean trainingSurchargeRequired(RuleContext ctx, Patient patient) {
        // Flags the training surcharge 04566 without 04564 or 04565 in the quarter. The action
        // suggests adding one of them.
        return patient.hasLeistung("04566", ctx.billingQuartal) && !patient.hasLeistung("04564|04565", ctx.billingQuartal);
    }

    @Rule(name = "Zuschlag zur 04564, 04565 für die Durchführung einer Trainingsdialyse (04566) am Behandlungstag nicht neben der 01102, 01510, 01511, 01512, 01520, 01521, 01530, 01531 abrechenbar",
            action = ActionType.ENTFERNEN, daily = true, gnr = "04566")
    @RuleRequirement(Quartale.AQ)
    public static boolean trainingDailyConflict(RuleContext ctx, Patient patient, Date tag) {
        // Same-day exclusion for 04566, with the same eight codes as for 04564.
        return patient.hasLeistung("04566", ctx.billingQuartal, tag) && patient.hasLeistung("01102|01510|01511|01512|01520|01521|01530|01531", ctx.billingQuartal, tag);
    }

    @Rule(name = "Zuschlag zur 04564, 04565 für die Durchführung einer Trainingsdialyse (04566) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04566")
    @RuleRequirement(Quartale.AQ)
    public static boolean trainingConflict(RuleContext ctx, Patient patient) {
        // Case-wide exclusion for 04566, using the dialysis list.
        return patient.hasLeistung("04566", ctx.billingQuartal) && patient.hasLeistung("04220|04221|04220H|04221H|13256|32247|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04538|04550|04551|04580|04590|36881|36882|36883|36884", ctx.billingQuartal);
    }

    // --- Dialysis / Apheresis age limits (AQ, pediatric 0-20) ---

    @Rule(name = "Zuschlag zur 04564, 04565 für die Durchführung einer Trainingsdialyse (04566) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
          gnr = "04566", action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean trainingDialysisAgeLimit(RuleContext ctx, Patient p, Date day) {
        // Age limit for 04566, above 20 on the service day.
        return p.hasLeistung("04566", ctx.billingQuartal, day) && p.getAlterAnTag(day) > 20;
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Betreuung bei einem Neugeborenen, Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden bei LDL-Apherese (04572) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
          gnr = "04572", action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean ldlApheresisAgeLimit(RuleContext ctx, Patient p, Date day) {
        // Age limit for 04572, above 20 on the service day.
        return p.hasLeistung("04572", ctx.billingQuartal, day) && p.getAlterAnTag(day) > 20;
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Betreuung bei einem Neugeborenen, Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden bei LDL-Apherese (04572) am Behandlungstag nicht neben der 01102, 01510, 01511, 01512, 01520, 01521, 01530, 01531 abrechenbar",
          gnr = "04572", action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean ldlApheresisWithVisit(RuleContext ctx, Patient p, Date day) {
        // Same-day exclusion for 04572, with the eight codes from the dialysis rules.
        return p.hasLeistung("04572", ctx.billingQuartal, day)
            && p.hasLeistung("01102|01510|01511|01512|01520|01521|01530|01531", ctx.billingQuartal, day);
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Betreuung bei einem Neugeborenen, Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden bei LDL-Apherese (04572) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
          gnr = "04572", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean ldlApheresisExclusions(RuleContext ctx, Patient p) {
        // Case-wide exclusion for 04572, using the dialysis list.
        return p.hasLeistung("04572", ctx.billingQuartal)
            && p.hasLeistung("04220|04221|04220H|04221H|13256|32247|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04538|04550|04551|04580|04590|36881|36882|36883|36884", ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Betreuung bei einem Neugeborenen, Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden bei einer Apherese bei rheumatoider Arthritis (04573) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
          gnr = "04573", action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean rheumaApheresisAgeLimit(RuleContext ctx, Patient p, Date day) {
        // Age limit for 04573, above 20 on the service day.
        return p.hasLeistung("04573", ctx.billingQuartal, day) && p.getAlterAnTag(day) > 20;
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Betreuung bei einem Neugeborenen, Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden bei einer Apherese bei rheumatoider Arthritis (04573) am Behandlungstag nicht neben der  abrechenbar",
          gnr = "04573", action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean rheumaApheresisWithVisit(RuleContext ctx, Patient p, Date day) {
        // Same-day exclusion for 04573, with the eight codes from the dialysis rules.
        return p.hasLeistung("04573", ctx.billingQuartal, day)
            && p.hasLeistung("01102|01510|01511|01512|01520|01521|01530|01531", ctx.billingQuartal, day);
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Betreuung bei einem Neugeborenen, Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden bei einer Apherese bei rheumatoider Arthritis (04573) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
          gnr = "04573", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean rheumaApheresisExclusions(RuleContext ctx, Patient p) {
        // Case-wide exclusion for 04573, using the dialysis list.
        return p.hasLeistung("04573", ctx.billingQuartal)
            && p.hasLeistung("04220|04221|04220H|04221H|13256|32247|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04538|04550|04551|04580|04590|36881|36882|36883|36884", ctx.billingQuartal);
    }

    // --- Hormone gland ---

    @Rule(name = "Zusatzpauschale Diagnostik und Behandlung eines Patienten mit morphologischen Veränderungen einer Hormondrüse und/oder mit einer laboratoriumsmedizinisch gesicherten Hormonüber- oder -unterfunktion (04580) nur ein Mal im Behandlungsfall abrechenbar",
          gnr = "04580", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean hormoneGlandOncePerCase(RuleContext ctx, Patient p) {
        // A second 04580 in the quarter gives 2 > 1.
        return p.getLeistungCount("04580", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Zusatzpauschale Diagnostik und Behandlung eines Patienten mit morphologischen Veränderungen einer Hormondrüse und/oder mit einer laboratoriumsmedizinisch gesicherten Hormonüber- oder -unterfunktion (04580) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
          gnr = "04580", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean hormoneGlandExclusions(RuleContext ctx, Patient p) {
        // Case-wide exclusion for 04580, against the 0441x to 0457x codes and 3688x.
        return p.hasLeistung("04580", ctx.billingQuartal)
            && p.hasLeistung("04220|04221|04220H|04221H|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|36881|36882|36883|36884", ctx.billingQuartal);
    }

    // --- rtCGM ---

    @Rule(name = "Anleitung zur Selbstanwendung eines Real-Time-Messgerätes zur kontinuierlichen interstitiellen Glukosemessung (rtCGM) (04590) höchstens 7 Mal im Krankheitsfall abrechenbar",
          gnr = "04590", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
    public static boolean cgmTrainingLimit(RuleContext ctx, Patient p) {
        // Gated on a 04590 now and counted over four quarters. Example: two in each of the three
        // earlier quarters plus two now gives 8 > 7.
        return p.hasLeistung("04590", ctx.billingQuartal)
            && p.getLeistungCount("04590", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 7;
    }

    // --- 4-3-2 Regel chronic ---
    @Rule(name = "4-3-2 Regel (Chroniker-Richtlinie) erfüllt, wenn Chroniker dieses Quartal einbestellt wird",
          gnr = "04220", action = ActionType.POTENTIAL)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
    public static boolean chronicRecallRule(RuleContext ctx, Patient p, Action a) {
        // Potential check for a chronic patient who has not come in yet this quarter. It returns
        // early if 04220 or 04220H is already billed.
        if (p.hasLeistung("04220|04220H", ctx.billingQuartal)) { return false; }
        // Reports potential only when no 0400x is billed now. addFirstChronicFee handles the
        // patient once they come in.
        if (p.hasLeistungBeginntMit("0400", ctx.billingQuartal)) { return false; }
        // A 01430 or 01435 this quarter also ends the check with false.
        if (p.hasLeistung("01430|01435", ctx.billingQuartal)) { return false; }
        // Inline exclusion list, filtered by chronicVisitCodes in the same way as the
        // lumpsumExcludeCodes checks.
        if (p.hasLeistung("01630|04370|04371|04372|04373|04410|04411|04413|04414|04415|04416|04417|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590|30500|30501|30700|30701|30702|30704|30705|30706|30708|30710|30712|30720|30721|30722|30723|30724|30730|30731|30740|30750|30751|30760|30790|30791|30900|30901|32779|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35593|35594|35595|35596|35597|35598|35599|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719|37300|37302|37305|37306",
            ctx.billingQuartal, chronicVisitCodes)) { return false; }
        // Starts at 1 and counts the current quarter in advance, as if the recall takes place.
        int total = 1;
        total += p.hasLeistungBeginntMit("0400", ctx.quartalMinus1) ? 1 : 0;
        total += p.hasLeistungBeginntMit("0400", ctx.quartalMinus2) ? 1 : 0;
        total += p.hasLeistungBeginntMit("0400", ctx.quartalMinus3) ? 1 : 0;
        // Example: 0400x only in quartalMinus2 gives 1 + 0 + 1 + 0 = 2, which passes.
        if (total < 2) { return false; }
        total += p.hasLeistung("01430|01435", ctx.quartalMinus1) ? 1 : 0;
        total += p.hasLeistung("01430|01435", ctx.quartalMinus2) ? 1 : 0;
        total += p.hasLeistung("01430|01435", ctx.quartalMinus3) ? 1 : 0;
        // Continues from the 0400x sum. Example: 2 plus 01435 in quartalMinus1 gives 3, which
        // passes.
        if (total < 3) { return false; }
        boolean hasChronicDiag = false;
        // The diagnosis count covers only the three earlier quarters, because the current quarter
        // has no contact yet. Two of three suffice, against three of four in addFirstChronicFee.
        for (String icd : ChronicCodeSets.getChronicCodes()) {
            int dc = 0;
            dc += p.hasDiagnose(icd, true, ctx.quartalMinus1) ? 1 : 0;
            dc += p.hasDiagnose(icd, true, ctx.quartalMinus2) ? 1 : 0;
            dc += p.hasDiagnose(icd, true, ctx.quartalMinus3) ? 1 : 0;
            // Example: a code in quartalMinus1 and quartalMinus3 gives 2, which stops the loop.
            if (dc >= 2) { hasChronicDiag = true; break; }
        }
        // Without a repeated chronic code, no potential is reported.
        if (!hasChronicDiag) { return false; }
        // The APK comes from the 0400x in the most recent earlier quarter that has one, checked in
        // order quartalMinus1, quartalMinus2, quartalMinus3.
        if (p.hasLeistungBeginntMit("0400", ctx.quartalMinus1)) {
            a.setAPK(new APK(p.getLeistungBeginntMit("0400", 1L, ctx.quartalMinus1))); return true;
        }
        if (p.hasLeistungBeginntMit("0400", ctx.quartalMinus2)) {
            a.setAPK(new APK(p.getLeistungBeginntMit("0400", 1L, ctx.quartalMinus2))); return true;
        }
        if (p.hasLeistungBeginntMit("0400", ctx.quartalMinus3)) {
            a.setAPK(new APK(p.getLeistungBeginntMit("0400", 1L, ctx.quartalMinus3))); return true;
        }
        return true;
    }

    // --- Spirography ---

    @Rule(name = "spirographische Untersuchung (04330) im Behandlungsfall nicht neben der 04530 abrechenbar",
          gnr = "04330", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean spirographyExclusion(RuleContext ctx, Patient p) {
        // Flags 04330 when 04530 is billed in the same quarter. spirometryExcludesCase handles
        // 13250 separately.
        return p.hasLeistung("04330", ctx.billingQuartal) && p.hasLeistung("04530", ctx.billingQuartal);
    }

    // --- Surcharges ---

    @Rule(name = "Zuschlag zur 04411,04413,04415 (04417) nur neben der 04411,04413,04415 abrechenbar",
          gnr = "04411|04413|04415", action = ActionType.NACHTRAGEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean surchargeRequiresBase(RuleContext ctx, Patient p) {
        // Flags 04417 billed in the quarter without any of 04411, 04413 or 04415. The action
        // suggests adding a base code.
        return p.hasLeistung("04417", ctx.billingQuartal) && !p.hasLeistung("04411|04413|04415", ctx.billingQuartal);
    }

    // --- KV set rules ---

    @Rule(name = "Zusatzpauschale zur Versichertenpauschale (04040) wird durch KV gesetzt",
          gnr = "04040", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean versichertenpauschaleKvSet(RuleContext ctx, Patient p) {
        // Flags 04040 only when ctx.isKv matches the region string "Schleswig-Holstein". Elsewhere
        // the code is left alone.
        return p.hasLeistung("04040", ctx.billingQuartal) && ctx.isKv("Schleswig-Holstein");
    }

    // --- Telemonitoring focus ---

    @Rule(name = "Indikationsstellung zur Überwachung eines Patienten im Rahmen des Telemonitoring bei Herzinsuffizienz gemäß Nr. 37 Anlage I (04325) im Behandlungsfall nicht neben der {gnr} abrechenbar",
          gnr = "03325|13578", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean telemonitoringExclusion(RuleContext ctx, Patient p, String gnr) {
        // Runs for 03325 and 13578 and flags each one billed in the same quarter as 04325.
        return p.hasLeistung("04325", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale für die Betreuung eines Patienten im Rahmen des Telemonitoring bei Herzinsuffizienz gemäß Nr. 37 Anlage (04326) im Behandlungsfall nicht neben der {gnr} abrechenbar",
          gnr = "03326|13579", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean telemonitoringSupplementExclusion(RuleContext ctx, Patient p, String gnr) {
        // Runs for 03326 and 13579 and flags each one billed in the same quarter as 04326.
        return p.hasLeistung("04326", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale für die Betreuung eines Patienten im Rahmen des Telemonitoring bei Herzinsuffizienz gemäß Nr. 37 Anlage I (04326) nur einmal im Behandlungsfall abrechenbar",
          gnr = "04326", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean telemonitoringSupplementOnce(RuleContext ctx, Patient p) {
        // A second 04326 in the quarter gives 2 > 1.
        return p.getLeistungCount("04326", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Indikationsstellung zur Überwachung eines Patienten im Rahmen des Telemonitoring bei Herzinsuffizienz gemäß Nr. 37 Anlage I (04325) höchstens 3 Mal im Krankheitsfall abrechenbar",
          gnr = "04325", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
    public static boolean telemonitoringIndicationLimit(RuleContext ctx, Patient p) {
        // Uses the getLeistungCount overload that takes the quarters as separate arguments. It
        // counts over four quarters, and a fourth 04325 gives 4 > 3. No current-quarter 04325 is
        // required first.
        return p.getLeistungCount("04325", ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3) > 3;
    }

    // --- Pediatric rheumatology ---

    @Rule(name = "Zusatzpauschale pädiatrische Rheumatologie (04550) höchstens einmal im Behandlungsfall abrechenbar",
          gnr = "04550", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean rheumatologyOncePerCase(RuleContext ctx, Patient p) {
        // A second 04550 in the quarter gives 2 > 1.
        return p.getLeistungCount("04550", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Zusatzpauschale pädiatrische Rheumatologie (04550) im Behandlungsfall nicht neben {gnr} abrechenbar ",
          gnr = "04220|04221|36881|36883|04417|04420|04431|04437|04439|04441|04442|04443|04516|04523|04527|04535|04536|04537|04538|04560|04561|04564|04565|04566|04572|04573|04580|04590", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean rheumatologyExclusionWith(RuleContext ctx, Patient p, String excluded) {
        // Runs for each annotation code as the excluded argument and checks it first, then 04550.
        return p.hasLeistung(excluded, ctx.billingQuartal) && p.hasLeistung("04550", ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale pädiatrische Rheumatologie (04550) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
          gnr = "04550", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean rheumatologySpecialExclusion(RuleContext ctx, Patient p) {
        // Second inline exclusion check for 04550, and it requires 04550 in the quarter.
        return p.hasLeistung("36882|04410|04411||04413|04414|04415|04416|04419|04430|04433|04434|04435|04436|04511|04512|04513|04514|04515|04518|04520|04528|04529|04530|04532|04534|04562|04563", ctx.billingQuartal)
            && p.hasLeistung("04550", ctx.billingQuartal);
    }

    // --- Functional development ---

    @Rule(name = "Untersuchung und Beurteilung der funktionellen Entwicklung (04350) erst ab dem 29. Lebenstag abrechenbar",
          gnr = "04350", action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean functionalDevelopmentAge(RuleContext ctx, Patient p, Date day) {
        // Age in days below 29 on a 04350 day is flagged. Example: 04350 on day 20 gives 20 < 29.
        return p.hasLeistung("04350", ctx.billingQuartal, day) && p.getAlterInTage(day) < 29;
    }

    // --- Checks ---

    @Rule(name = "Versichertenpauschale nach GOP 04000 und Chronikerpauschale (04220) sollten vom selben Arzt abgerechnet werden",
          gnr = "04220", action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean chronicLanrMismatch(RuleContext ctx, Patient p) {
        // Compares the LANR of the 04220 with that of the 0400x, each as returned by getLeistung
        // and getLeistungBeginntMit. The guard makes sure both exist before the lookups.
        if (p.hasLeistung("04220", ctx.billingQuartal) && p.hasLeistungBeginntMit("0400", ctx.billingQuartal)) {
            return !p.getLeistung("04220", 1L, ctx.billingQuartal).getLanr()
                .equals(p.getLeistungBeginntMit("0400", 1L, ctx.billingQuartal).getLanr());
        }
        return false;
    }

    @Rule(name = "Zuschlag zur Chronikerpauschale (04221) und Chronikerpauschale sollten vom selben Arzt abgerechnet werden",
          gnr = "04221", action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean surchargeLanrMismatch(RuleContext ctx, Patient p) {
        // Same LANR comparison for 04221 against 04220. Only the plain codes are compared; the H
        // variants are not checked.
        if (p.hasLeistung("04221", ctx.billingQuartal) && p.hasLeistung("04220", ctx.billingQuartal)) {
            return !p.getLeistung("04221", 1L, ctx.billingQuartal).getLanr()
                .equals(p.getLeistung("04220", 1L, ctx.billingQuartal).getLanr());
        }
        return false;
    }
}
