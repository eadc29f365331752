package com.bellano.kvdt.optimizer.rules.pauschalen3;
import com.bellano.kvdt.data.ChronicCodeSets;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.stream.Collectors;

@Rules(RuleCategory.PAUSCHALEN)
public class PauschalenRules {
    /**
     * This predicate is passed to the Fachgruppe check and to the Leistung and APK lookups below,
     * so those counts and exclusions consider only entries it accepts.
     */
    private static final LanrSuffixPredicate chronicVisitCodes = new LanrSuffixPredicate("34", "35", "36", "37", "38", "39", "40", "41", "42", "43", "44", "45", "46");

    private final static LanrSuffixPredicate chapter44Code = new LanrSuffixPredicate("44");

    // Ziffern, neben denen die Chronikerpauschalen nicht abgerechnet werden
    private static final String lumpsumExcludeCodes = "01630|04370|04371|04372|04373|04410|04411|04413|04414|04415|04416|04417|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590|30500|30501|30700|30701|30702|30704|30705|30706|30708|30710|30712|30720|30721|30722|30723|30724|30730|30731|30740|30750|30751|30760|30790|30791|30900|30901|32779|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35593|35594|35595|35596|35597|35598|35599|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719|37300|37302|37305|37306";

    private static Set<String> cachedCodeSet;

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

        // Returned only after the set is rebuilt from this context's patients.
        return true;
    }

    /*
     *  **************************************************************
     *  Chroniker-Richtlinie
     *  **************************************************************
     */

    @RulePrerequisite
    public static boolean isEligiblePatient(RuleContext context, Patient patient) {
        // The patient must pass isHzvPatientInBillingQuartal, fail isHzvPatient, and have some GNR
        // starting with 04 in the billing quartal.
        return context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient) && patient.hasLeistungBeginntMit("04", context.billingQuartal);
    }

    @Rule(name = "Grundabruf zur 4-3-2 Regel (Chroniker-Richtlinie) erfüllt und 04220 fehlt (Kinder)", action = ActionType.NACHTRAGEN, gnr = "04220")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean addFirstChronicFee(RuleContext context, Patient patient, Action action) {
        // An existing 04220H also blocks a new 04220.
        if (!patient.hasLeistung("04220|04220H", context.billingQuartal) &&
                patient.hasLeistungBeginntMit("0400", context.billingQuartal)) {
                // Don't bill 04220 if one of the excluding GNRs is present
                if (!patient.hasLeistung(lumpsumExcludeCodes, context.billingQuartal, chronicVisitCodes))
                {
                // Grundabruf in mindestens zwei der letzten vier Quartale (inkl. aktuellem Quartal)
                int numberQuartale = 1 + (patient.hasLeistungBeginntMit("0400", context.quartalMinus1) ? 1 : 0) + (patient.hasLeistungBeginntMit("0400", context.quartalMinus2) ? 1 : 0) + (patient.hasLeistungBeginntMit("0400", context.quartalMinus3) ? 1 : 0);
                if (numberQuartale >= 2) {
                    // zusammen mit den Quartalen mit GNR 01430/01435 mindestens drei
                    int numberGnr01430 = numberQuartale + (patient.hasLeistung("01430|01435", context.quartalMinus1) ? 1 : 0) + (patient.hasLeistung("01430|01435", context.quartalMinus2) ? 1 : 0) + (patient.hasLeistung("01430|01435", context.quartalMinus3) ? 1 : 0);
                    if (numberGnr01430 >= 3) {
                        boolean relevantDiagnoseFound = false;
                        // The same chronic code must appear in at least three of the four
                        // quartals. Different codes in different quartals do not add up. With no
                        // chronic codes, nothing qualifies.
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
                        if (relevantDiagnoseFound) {
                            // The first contact (1L) of the billing quartal is attached to the new
                            // 04220.
                            action.setAPK(patient.getAPK(false, context.billingQuartal, 1L, chronicVisitCodes));
                            return true;
                        }
                    }
                }
                }
            }
        return false;
    }

    @Rule(name = "4-3-2 Regel (Chroniker-Richtlinie) nicht erfüllt, das heißt, es kann auch nicht die 04220 abgerechnet werden", action = ActionType.ENTFERNEN, gnr = "04220")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean removeUnqualifiedFirstChronic(RuleContext context, Patient patient) {
        // Only plain 04220 is checked, and the age is taken at its first occurrence. Under one
        // year the rule never fires, which matches chronicFeeForInfants. No diagnosis count is
        // made here.
        if (patient.hasLeistung("04220", context.billingQuartal) &&
                // Nur für Patienten, die am Tag der 04220 mindestens ein Jahr alt sind
                patient.getAlterAnTag(patient.getLeistung("04220", 1L, context.billingQuartal).getDatum()) >= 1) {
            // Im aktuellen Quartal kein Grundabruf erfolgt
            if (!patient.hasLeistungBeginntMit("0400", context.billingQuartal))
                return true;
            // Same thresholds as addFirstChronicFee (at least 2, then at least 3). Keep both in
            // step, or one rule would add a 04220 that the other removes.
            int numberQuartale = 1 + (patient.hasLeistungBeginntMit("0400", context.quartalMinus1) ? 1 : 0) + (patient.hasLeistungBeginntMit("0400", context.quartalMinus2) ? 1 : 0) + (patient.hasLeistungBeginntMit("0400", context.quartalMinus3) ? 1 : 0);
            if (numberQuartale < 2)
                // In weniger als zwei Quartalen ein Grundabruf erfolgt
                return true;
            int numberGnr01430 = numberQuartale + (patient.hasLeistung("01430|01435", context.quartalMinus1) ? 1 : 0) + (patient.hasLeistung("01430|01435", context.quartalMinus2) ? 1 : 0) + (patient.hasLeistung("01430|01435", context.quartalMinus3) ? 1 : 0);
            if (numberGnr01430 < 3)
                // Zusammen mit den Quartalen mit GNR 01430/01435 weniger als drei
                return true;
        }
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
            // The diagnosis test is the same as in addFirstChronicFee. The first code found in
            // three of the four quartals returns true.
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
        return false;
    }

    @Rule(name = "Chroniker (Kinder) mit zweiter Chronikerpauschale {gnr} ohne erste Chronikerpauschale 04220{h}", action = ActionType.UEBERPRUEFEN, gnr = "04221|04221H")
    @RuleRequirement({Quartale.AQ})
    public static boolean checkSecondChronicFee(RuleContext context, Patient patient, String code, Action action) {
        // Set before the check so {h} in the rule name is always filled, even when the rule does
        // not fire.
        action.setParameter("h", code.endsWith("H") ? "H" : "");
        return
                patient.hasLeistung(code, context.billingQuartal) && // Zweite Chronikerpauschale aber keine erste Chronikerpauschale
                        !patient.hasLeistungBeginntMit("04220", context.billingQuartal) &&
                        // Don't check 04221 if one of the excluding GNRs is present
                        !patient.hasLeistung(lumpsumExcludeCodes, context.billingQuartal, chronicVisitCodes);
    }

    @Rule(name = "Chroniker (Kinder) mit erster Chronikerpauschale 04220{h} und mindestens ein weiterer Arzt-Patienten-Kontakt ohne zweite Chronikerpauschale 04221{h}", action = ActionType.NACHTRAGEN)
    @RuleRequirement(Quartale.AQ)
    public static String addSecondChronicFee(RuleContext context, Patient patient, Action action) {
        // The second contact is attached before the condition is checked, so the action carries it
        // even when null is returned.
        action.setAPK(patient.getAPK(true, context.billingQuartal, 2L, chronicVisitCodes));
        if (patient.hasLeistungBeginntMit("04220", context.billingQuartal) &&
                !patient.hasLeistungBeginntMit("04221", context.billingQuartal) &&
                // Mindestens zwei Arzt-Patienten-Kontakte im aktuellen Quartal
                patient.getAPKCount(true, context.billingQuartal, chronicVisitCodes) > 1 &&
                // Don't bill 04221 if one of the excluding GNRs is present
                !patient.hasLeistung(lumpsumExcludeCodes, context.billingQuartal, chronicVisitCodes)) {
            // If both 04220 and 04220H are present, the plain 04221 wins.
            if (patient.hasLeistung("04220", context.billingQuartal)) {
                action.setParameter("h", "");
                return "04221";
            }
            action.setParameter("h", "H");
            return "04221H";
        }
        return null;
    }

    @Rule(name = "Chroniker (Kinder) mit zweiter Chronikerpauschale und weniger als zwei Arzt-Patienten-Kontakten im aktuellen Quartal", action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static String removeSecondChronicFee(RuleContext context, Patient patient) {
        long apkCount = patient.getAPKCount(true, context.billingQuartal, chronicVisitCodes);
        // apkCount is computed once for both branches. If both 04221 and 04221H are present, only
        // 04221 is returned.
        if (patient.hasLeistung("04221", context.billingQuartal) && apkCount < 2)
            return "04221";
        else if (patient.hasLeistung("04221H", context.billingQuartal) && apkCount < 2)
            return "04221H";
        return null;
    }

    @Rule(name = "Chroniker (Kinder) nur ein Mal mit H geschrieben (prüfen, ob ein H rein oder ein H raus muss)", action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({Quartale.AQ, Quartale.VVVQ})
    public static String checkChronicHMarking(RuleContext context, Patient patient) {
        if (patient.hasLeistung("04220H", context.billingQuartal) &&
                patient.hasLeistung("04221", context.billingQuartal) &&
                !patient.hasLeistung("04221H", context.billingQuartal)) {
            // The 04220H three quartals back decides which entry is reported. If it exists, the
            // H-marked entry is flagged, since addChronicHFee allows no 04220H when that quartal
            // already has one. Otherwise the plain entry is flagged.
            if (patient.hasLeistung("04220H", context.quartalMinus3)) return "04220H";
            else return "04221";
        } else if (patient.hasLeistung("04220", context.billingQuartal) &&
                !patient.hasLeistung("04220H", context.billingQuartal) &&
                patient.hasLeistung("04221H", context.billingQuartal)) {
            // Same choice as above: 04220H in quartalMinus3 flags the H-marked entry (04221H),
            // otherwise the plain 04220.
            if (patient.hasLeistung("04220H", context.quartalMinus3)) return "04221H";
            else return "04220";
        }
        return null;
    }

    @Rule(name = "Chroniker Ziffer {gnr} nicht abrechenbar, neben KO-Leistungen aus dem kinderärztlichen Bereich", action = ActionType.ENTFERNEN, gnr = "04220|04221|04220H|04221H")
    @RuleRequirement({Quartale.AQ})
    public static boolean removeChronicWithPediatricCodes(RuleContext context, Patient patient, String code) {
        // Any one of these codes on a matching doctor number in the billing quartal removes the
        // chronic code.
        return patient.hasLeistung(code, context.billingQuartal) && patient.hasLeistung("33020|33021|33022|33023|33030|33031|33063" +
                "|33070|33071|33072|33073|33074|33075|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|30500|30501|30700|30701|30702|30704|30706|30708|30710|30712|30720|30721|30722|30723|30724|30730|30731|30740|30750|30751|30760|30790|30791|30900|30901|35200|35201|35202|35203|35205|35208|35210|35211|35212|35220|35221|35222|35223|35224|35225|35251|35252|35253", context.billingQuartal, chronicVisitCodes);
    }

    @Rule(name = "Chroniker Ziffer {gnr} nicht abrechenbar. Für diesen Patienten liegt im aktuellen Quartal keine gesicherte chronische Diagnose vor. ", action = ActionType.UEBERPRUEFEN, gnr = "04220|04220H")
    @RuleRequirement({Quartale.AQ})
    public static boolean checkChronicDiagnosis(RuleContext context, Patient patient, String code) {
        // Only the billing quartal is checked here, and any chronic code counts, unlike the
        // three-quartal test when adding.
        return patient.hasLeistung(code, context.billingQuartal) &&
                !patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, context.billingQuartal);
    }

    @Rule(name = "Chronikerpauschale (04220) bei Kindern unter einem Jahr abrechenbar", action = ActionType.NACHTRAGEN, gnr = "04220")
    @RuleRequirement({Quartale.AQ})
    public static boolean chronicFeeForInfants(RuleContext context, Patient patient) {
        // Age is taken at the first 0400 code, not at a 04220. This is the under-one-year
        // counterpart to the age limit in removeUnqualifiedFirstChronic.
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
        // The count spans the billing quartal and the three before it. One 04370 now plus one in
        // quartalMinus2 already gives 2 and removes the current one.
        return patient.hasLeistung("04370", context.billingQuartal)
                &&
                patient.getLeistungCount("04370", Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) > 1;
    }

    /**
     * daily means the rule runs per date, so 04370 and the code must share that exact date.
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
        return patient.hasLeistung("04370", context.billingQuartal) &&
                patient.hasLeistung("37300", Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3));
    }

    @Rule(name = "palliative Ersterhebungen 37300 und 04370 sind im Krankheitsfall nicht nebeneinander abrechenbar", action = ActionType.ENTFERNEN, gnr = "37300")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean removePalliative37300With04370(RuleContext context, Patient patient) {
        // Unlike the mirror rule above, this looks for 04370 only in the three previous quartals.
        // When 04370 and 37300 both fall in the billing quartal, only 04370 is removed and 37300
        // stays.
        return patient.hasLeistung("37300", context.billingQuartal) &&
                patient.hasLeistung("04370", Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3));
    }
}
