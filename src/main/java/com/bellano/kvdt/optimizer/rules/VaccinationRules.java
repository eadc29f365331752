/*
 * Declares billing checks for vaccination service codes within the billing quarter, held as static
 * rule methods that each return a finding or nothing. Two shared static maps feed them: diagnosis
 * code to allowed vaccination codes, and vaccination code to a readable name. The rules run in
 * both directions: a vaccination code with no matching confirmed diagnosis, a confirmed
 * vaccination diagnosis with no vaccination code, and same-day or obsolete codes marked for
 * removal. Findings are signalled by returning true or a non-null string, with message
 * placeholders filled through the action's parameters.
 */
package com.bellano.kvdt.optimizer.rules;

import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@Rules(RuleCategory.VORSORGE)
public class VaccinationRules {

    /**
     * Maps a diagnosis code to the "|"-separated vaccination codes it allows.
     */
    private final static Map<String, String> vaccinationsByDiagnosis = new HashMap<>();

    /**
     * Maps a vaccination code to a readable vaccine name.
     */
    private final static Map<String, String> vaccinationNames = new HashMap<>();

    /**
     * Flags a billed vaccination code when the diagnosis that allows it is missing. The required
     * diagnosis is found by searching the diagnosis map for a value containing the code wrapped in
     * pipes, so stored values must begin and end with "|" for their first and last codes to match.
     * If several diagnoses list the code, the one picked depends on HashMap iteration order.
     */
    @Rule(name = "Impfziffer {Impfung} ohne gesicherte Impfdiagnose {Diagnose}", action = ActionType.UEBERPRUEFEN,
            gnr = "89*")
    @RuleRequirement(Quartale.AQ)
    public static boolean vaccinationWithoutDiagnosis(RuleContext context, Patient patient, Action action,
                                                      String regelwerk) {
        if (patient.hasLeistung(regelwerk, context.billingQuartal)) {
            String diagnoseReq = vaccinationsByDiagnosis.entrySet().stream()
                    .filter(entry -> entry.getValue().contains("|" + regelwerk + "|"))
                    .map(Map.Entry::getKey)
                    .findFirst()
                    .orElse("(keine passende Diagnose)");
            // A code with no name entry yields the code followed by a single space.
            String vaccinationName = regelwerk + " " + vaccinationNames.getOrDefault(regelwerk, "");
            // The fallback text from the search is used both as the lookup value here and as the
            // reported Diagnose parameter.
            if (!patient.hasDiagnose(diagnoseReq, true, context.billingQuartal)) {
                action.setParameter("Diagnose", diagnoseReq);
                action.setParameter("Impfung", vaccinationName);
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as above, but the required diagnosis is fixed: it matches any diagnosis starting
     * with "U11.9" that carries the qualifier "G". It does not consult the diagnosis map.
     */
    @Rule(name = "Corona-Impfziffer {Impfung} ohne gesicherte Impfdiagnose U11.9", action = ActionType.UEBERPRUEFEN,
            gnr = "88345A|88345B|88345R|88345V|88345W|88345X|" +
                    "88346A|88346B|88346R|88346V|88346W|88346X|" +
                    "88347A|88347B|88347R|88347V|88347W|88347X|" +
                    "88348A|88348B|88348R|88348V|88348W|88348X|" +
                    "88349A|88349B|88349R|88349V|88349W|88349X|" +
                    "88353A|88353B|88353R|88353V|88353W|88353X|")
    @RuleRequirement(Quartale.AQ)
    public static boolean coronaVaccinationWithoutU119(RuleContext context, Patient patient, Action action,
                                                       String regelwerk) {
        if (patient.hasLeistung(regelwerk, context.billingQuartal)) {
            if (!patient.hasDiagnoseBeginntMit("U11.9", "G", context.billingQuartal)) {
                String vaccinationName = regelwerk + " " + vaccinationNames.getOrDefault(regelwerk, "");
                action.setParameter("Impfung", vaccinationName);
                return true;
            }
        }
        return false;
    }


    /**
     * Works from the diagnosis side and returns a message fragment instead of a boolean, where
     * null means no finding.
     */
    @Rule(name = "gesicherte Impfdiagnose {input} ohne Impfziffer", action = ActionType.UEBERPRUEFEN,
            gnr = "U11.9|Z23.0|Z23.1|Z23.5|Z23.6|Z23.7|Z23.8|Z24.0|Z24.1|Z24.2|Z24.3|Z24.4|Z24.5|Z24.6|Z25.1|Z25.8|Z26.9|Z27.1|Z27.3|Z27.4|Z27.8|Z29.8|Z71",
            apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement(Quartale.AQ)
    public static String diagnosisWithoutVaccination(RuleContext context,
                                                     Patient patient,
                                                     String input) {
        String icd = input;
        String vaccinations = vaccinationsByDiagnosis.getOrDefault(icd, "");
        // Diagnoses absent from the map are skipped before any patient lookup.
        if (vaccinations.isEmpty()) {
            return null;
        }

        // Fires only when the patient has a Schein in the quarter, carries this diagnosis with
        // qualifier "G", and has none of the mapped services. The whole "|"-separated list is
        // passed to hasLeistung as one argument.
        if (patient.hasScheinInQuartal(context.billingQuartal) &&
                patient.hasDiagnoseBeginntMit(icd, "G", context.billingQuartal) &&
                !patient.hasLeistung(vaccinations, context.billingQuartal)) {
            // Turns the stored list into a readable alternative list, for example "|A|B|" becomes
            // "/A/B/".
            return vaccinations.replace("|", "/");
        } else {
            return null;
        }
    }

    /**
     * Checked per day, with the result marked for removal.
     */
    @Rule(name = "Corona-Impfung (8834*) nicht neben Versicherten-/und Grundpauschalen abrechenbar", action = ActionType.ENTFERNEN,
            gnr = "03001|03002|03003|03004|03005|03030|"+
                  "04001|04002|04003|04004|04005|04030|" +
                  "01320|01321|01700|01701|05210|05211|05212|06210|06211|06212|07210|07211|07212|08210|08211|08212|09210|09211|09212|10210|10211|10212|"+
                  "11210|11211|11212|11301|12220|12225|13210|13211|13212|13290|13291|13292|13340|13341|13342|13390|13391|13392|13490|13491|13492|"+
                  "13540|13541|13542|13590|13591|13592|13640|13641|13642|13690|13691|13692|14210|14211|15210|15211|15212|16210|16211|16212|18210|"+
                  "18211|18212|19401|19403|20210|20211|20212|21210|21211|21212|21213|21214|21215|22210|22211|22212|23210|23211|23212|23214|26210|"+
                  "26211|26212|27210|27211|27212|30700",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean coronaVaccinationExcludedWithFlatRates(RuleContext context,
                                                        Patient patient, Date day, String regelwerk) {
       // All four conditions must hold. On the given day, the flat-rate code and some code
       // starting with "8834" are both billed, and the quarter holds a confirmed U11.9. Every
       // diagnosis in the quarter must also be U11.9 after cleaning, so any other diagnosis
       // suppresses the finding. The hasDiagnose check keeps an empty diagnosis list from passing
       // through allMatch.
       return  (patient.hasLeistung(regelwerk, context.billingQuartal, day) &&
                        patient.hasLeistungBeginntMit("8834", context.billingQuartal, day) &&
                        patient.hasDiagnose("U11.9", true, context.billingQuartal) &&
                        patient.getDiagnosen(context.billingQuartal).stream()
                                .allMatch(d -> d.getIcdCodeClean().equals("U11.9"))
               );
    }

    /**
     * Flags every listed code for removal as soon as it appears anywhere in the quarter, with no
     * further conditions.
     */
    @Rule(name = "Corona-Impfziffern nicht mehr abrechenbar", action = ActionType.ENTFERNEN,
            gnr = "88331A|88331B|88331G|88331H|88331K|88331R|88331V|88331W|88331X|88332A|88332B|88332G|88332H|88332K|88332R|88332V|88332W|88332X|" +
            "88334A|88334B|88334G|88334H|88334K|88334R|88334V|88334X|88334W|88335A|88335B|88335G|88335H|88335K|88335R|88335V|88335W|88335X|" +
            "88336A|88336B|88336G|88336H|88336K|88336V|88336W|88337A|88337B|88337G|88337H|88337K|88337R|88337V|88337W|88337X|88338A|88338B|" +
            "88338G|88338H|88338K|88338R|88338V|88338W|88338X|88339G|88339H|88339K|88339R|88339X|88340R|88340X|88341R|88341X|88342A|88342B|" +
            "88342R|88342V|88342W|88342X|88343A|88343B|88343R|88343V|88343W|88343X|88344A|88344B|88344R|88344V|88344W|88344X")
    @RuleRequirement(Quartale.AQ)
    public static boolean obsoleteCoronaVaccinationCodes(RuleContext context, Patient patient, String regelwerk) {
        return patient.hasLeistung(regelwerk, context.billingQuartal);
    }
}
