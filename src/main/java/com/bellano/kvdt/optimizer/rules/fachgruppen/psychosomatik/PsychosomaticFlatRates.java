/*
 * Checks billing rules for psychosomatic and psychotherapeutic codes of one patient in the billing
 * quarter. The two @RulePrerequisite methods gate the class: the Fachgruppe must match the
 * predicate built from "60", and the patient must pass isEligible. Each @Rule method then returns
 * true when its ENTFERNEN case is present. It tests either how often a code occurs in the quarter,
 * or whether two code sets occur together in the quarter or, for rules marked daily, on one given
 * date. All methods are static and share only the predicate field.
 */
package com.bellano.kvdt.optimizer.rules.fachgruppen.psychosomatik;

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

import java.util.Date;

@Rules(RuleCategory.PAUSCHALEN)
public class PsychosomaticFlatRates {
    
    /**
     * Built once and used only by hasPrefix, so changing "60" changes which Fachgruppe passes for
     * every rule in the class.
     */
    private static final LanrSuffixPredicate prefix = new LanrSuffixPredicate("60");
    
    /**
     * Practice-side gate: it needs only the context, not a patient.
     */
    @RulePrerequisite
    public static boolean hasPrefix(RuleContext context){
        return context.hasMatchingFachgruppe(prefix);
    }
    
    @RulePrerequisite
    public static boolean isEligible(RuleContext context, Patient patient){
        // All three parts must hold: the quarter-level HzV check must be true, the plain
        // isHzvPatient check must be false, and the patient must have a code beginning with "22"
        // in the billing quarter. The && chain stops at the first false part.
        return  context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient) &&
                patient.hasLeistungBeginntMit("22", context.billingQuartal);
    }
    
    @Rule(
            name = "Grundpauschale Psychosomatische und psychotherapeutische Medizin 22210 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "22210"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean repeats22210(RuleContext context, Patient patient) {
        // Counts 22210 in the billing quarter: a count of 2 returns true, while 1 or 0 returns
        // false.
        return patient.getLeistungCount("22210", context.billingQuartal) > 1;
    }

    @Rule(
            name = "Grundpauschale Psychosomatische und psychotherapeutische Medizin 22211 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "22211"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean repeats22211(RuleContext context, Patient patient) {
        // Same count test as repeats22210, applied to 22211.
        return patient.getLeistungCount("22211", context.billingQuartal) > 1;
    }

    @Rule(
            name = "Grundpauschale Psychosomatische und psychotherapeutische Medizin 22212 ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "22212"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean repeats22212(RuleContext context, Patient patient) {
        // Same count test, applied to 22212: a second entry in the quarter returns true.
        return patient.getLeistungCount("22212", context.billingQuartal) > 1;
    }

    @Rule(
            name = "Grundpauschalen Psychosomatische und psychotherapeutische Medizin (22210-22212) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01436|01953",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWithGnrOnDay(RuleContext context, Patient patient, Date date, String gnr) {
        // Both tests take the same date. A code from gnr on one day and 22211 on another returns
        // false. The three Grundpauschalen are passed as a single pipe-joined string.
        return patient.hasLeistung(gnr, context.billingQuartal, date)
                && patient.hasLeistung("22210|22211|22212", context.billingQuartal, date);
    }

    @Rule(
            name = "Grundpauschalen Psychosomatische und psychotherapeutische Medizin (22210-22212) sind im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01600|01601"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWithGnr(RuleContext context, Patient patient, String gnr) {
        // Quarter-wide version with no date: the two code sets only need to appear somewhere in
        // the billing quarter, not on the same day.
        return patient.hasLeistung(gnr, context.billingQuartal)
                && patient.hasLeistung("22210|22211|22212", context.billingQuartal);
    }

    @Rule(
            name = "Zuschlag für die Psychosomatische und psychotherapeutische Medizin Grundversorgung (PFG) (22216) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "22216"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean repeats22216(RuleContext context, Patient patient) {
        // A count above 1 for 22216 in the quarter returns true.
        return patient.getLeistungCount("22216", context.billingQuartal) > 1;
    }

    @Rule(
            name = "Zuschlag zu der (PFG) (22218) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "22218"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean repeats22218(RuleContext context, Patient patient) {
        // Same single-use test for 22218.
        return patient.getLeistungCount("22218", context.billingQuartal) > 1;
    }

    @Rule(
            name = "Medikationszuschlag zur 22210 bis 22212 (22219) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "22219"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean repeats22219(RuleContext context, Patient patient) {
        // Same single-use test for 22219, which medicationPlanConflict also targets.
        return patient.getLeistungCount("22219", context.billingQuartal) > 1;
    }

    @Rule(
            name = "Medikationszuschlag zur 22210 bis 22212 (22219) nicht neben dem Zuschlag für die  Erstellung des Medikationsplans (01630) abrechenbar.",
            action = ActionType.ENTFERNEN,
            gnr = "22219"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean medicationPlanConflict(RuleContext context, Patient patient) {
        // Quarter-wide rather than daily: 01630 and 22219 on different dates in the quarter still
        // return true.
        return patient.hasLeistung("01630", context.billingQuartal)
                && patient.hasLeistung("22219", context.billingQuartal);
    }

    @Rule(
            name = "Psychotherapeutisches Gespräch (Einzelbehandlung) (22220) ist höchstens 15 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "22220"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean talkOverLimit(RuleContext context, Patient patient) {
        // The limit is inclusive. 15 entries return false, and a 16th entry makes the count exceed
        // 15, which returns true.
        return patient.getLeistungCount("22220", context.billingQuartal) > 15;
    }

    @Rule(
            name = "Psychotherapeutisches Gespräch (Einzelbehandlung) (22220) ist nicht am gleichen Tag zusammen mit anderen speziellen Ziffern abrechenbar.",
            action = ActionType.ENTFERNEN,
            gnr = "22220",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWithTalkOnDay(RuleContext context, Patient patient, Date date) {
        // The second list holds the codes that may not share a date with 22220. It leaves out
        // 22220 itself. Unlike the lists of the next two rules, it also leaves out 35111, 35112,
        // 35113 and 35120.
        return patient.hasLeistung("22220", context.billingQuartal, date)
                && patient.hasLeistung("01205|01207|01210|01212|01214|01216|01218|22221|22222|30930|30931|30932|30933|35100|35110|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719",
                        context.billingQuartal, date);
    }

    @Rule(
            name = "Psychosomatisches Gespräch, psychosomatisch-medizinische Behandlung, Beratung, Erörterung und/oder Abklärung (Einzelbehandlung) (22221) ist nicht am gleichen Tag zusammen mit anderen speziellen Ziffern abrechenbar.",
            action = ActionType.ENTFERNEN,
            gnr = "22221",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWithPsychoTalkOnDay(RuleContext context, Patient patient, Date date) {
        // Same list as the 22222 rule except that 22222 replaces 22221, because each rule leaves
        // its own code out of its conflict list.
        return patient.hasLeistung("22221", context.billingQuartal, date)
                && patient.hasLeistung("01205|01207|01210|01212|01214|01216|01218|22220|22222|30930|30931|30932|30933|35100|35110|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719",
                        context.billingQuartal, date);
    }

    @Rule(
            name = "Psychosomatisch-medizinische Behandlung (Gruppenbehandlung) (22222) ist nicht am gleichen Tag zusammen mit anderen speziellen Ziffern abrechenbar.",
            action = ActionType.ENTFERNEN,
            gnr = "22222",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWithGroupOnDay(RuleContext context, Patient patient, Date date) {
        // A 22222 entry and any listed code on the same date return true. Entries on separate days
        // return false.
        return patient.hasLeistung("22222", context.billingQuartal, date)
                && patient.hasLeistung("01205|01207|01210|01212|01214|01216|01218|22220|22221|30930|30931|30932|30933|35100|35110|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719",
                        context.billingQuartal, date);
    }

    @Rule(
            name = "Klinisch-neurologische Basisdiagnostik (22230) ist nur ein Mal im Behandlungsfall abrechenbar.",
            action = ActionType.ENTFERNEN,
            gnr = "22230"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean repeatsNeuroBasic(RuleContext context, Patient patient) {
        // A second 22230 anywhere in the quarter returns true. Unlike the other single-use rules,
        // this rule's name states no exception.
        return patient.getLeistungCount("22230", context.billingQuartal) > 1;
    }

    @Rule(
            name = "Klinisch-neurologische Basisdiagnostik (22230) ist nicht am gleichen Tag wie die Ziffern 01711 bis 01719, 01723 und 35142 berechnungsfähig.",
            action = ActionType.ENTFERNEN,
            gnr = "22230",
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWithNeuroBasicOnDay(RuleContext context, Patient patient, Date date) {
        // Same-date test. The list names 01711 to 01719 one by one, then 01723 and 35142.
        return patient.hasLeistung("22230", context.billingQuartal, date)
                && patient.hasLeistung("01711|01712|01713|01714|01715|01716|01717|01718|01719|01723|35142",
                        context.billingQuartal, date);
    }

    @Rule(
            name = "Klinisch-neurologische Basisdiagnostik (22230) ist im Behandlungsfall nicht neben den Ziffern 13250 oder 27311 abrechenbar.",
            action = ActionType.ENTFERNEN,
            gnr = "22230"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean conflictsWithNeuroBasicPerCase(RuleContext context, Patient patient) {
        // Quarter-wide: 22230 together with 13250 or 27311 anywhere in the billing quarter returns
        // true.
        return patient.hasLeistung("22230", context.billingQuartal)
                && patient.hasLeistung("13250|27311", context.billingQuartal);
    }

}
