/*
 * Proposes adding the hygiene surcharge 13645 (NACHTRAGEN) for patients billed with the codes in
 * gnrList. hasPrefix limits the class to the Fachgruppe matching "30". needsSurcharge excludes HzV
 * patients and requires a gnrList code in the quarter. shouldAddHygiene returns true only while
 * 13645 is still missing.
 */
package com.bellano.kvdt.optimizer.rules.pneumologie;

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

@Rules(RuleCategory.ZUSCHLAG)
public class HygieneSurcharge30 {
    
    static private final LanrSuffixPredicate prefix = new LanrSuffixPredicate("30");
    /**
     * Shared by needsSurcharge and shouldAddHygiene, so editing it here keeps both checks in step.
     */
    private static final String gnrList = "13640|13641|13642";
    
    @RulePrerequisite
    public static boolean hasPrefix(RuleContext context){
        return context.hasMatchingFachgruppe(prefix);
    }
    
    @RulePrerequisite
    public static boolean needsSurcharge(RuleContext context, Patient p) {
        return !context.isHzvPatient(p) && p.hasLeistung(gnrList, context.billingQuartal);
    }


    @Rule(
            name = "Hygienezuschlag zu d" + "en Gebührenordnungspositionen 13640 bis 13642 (13645)",
            action = ActionType.NACHTRAGEN,
            gnr = "13645"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean shouldAddHygiene(RuleContext context, Patient patient) {
        // Returns false as soon as 13645 is present in the quarter, whatever else was billed.
        return !patient.hasLeistung("13645", context.billingQuartal)
               && patient.hasLeistung(gnrList, context.billingQuartal);
    }
}
