/*
 * Flags the Z2 surcharge for patients of the insurers in spectrumIks who hold the
 * Hzv.BUNDESWEIT_BKKSPECTRUM contract. Although the contract constant is the BUNDESWEIT one, its
 * KV prerequisite still limits the class to the Westfalen-Lippe KV.
 */
package com.bellano.kvdt.optimizer.rules.hzv.gwq;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;

@Rules(RuleCategory.ZUSCHLAG_HZV)
public class HzvSpectrumZuschlag {
    // IKs of the insurers covered by the contract, separated by '|'
    private static final String spectrumIks = "102122557|103725364|106431572|101931440|105723301|101922757|102031410|103526615|107832012|108036577|107829563|102122660|103523440|106329225|108035612|106492393|102137985|108036441";

    @RulePrerequisite
    public static boolean isWestfalenLippe(RuleContext context) {
        return context.isKv("Westfalen-Lippe");
    }

    @RulePrerequisite
    public static boolean isEligible(RuleContext context, Patient patient) {
        // Patient gate, tested in this order: insurer IK in spectrumIks, HzV patient per the
        // context, and enrolment in BUNDESWEIT_BKKSPECTRUM.
        return patient.hasIk(spectrumIks)
                && context.isHzvPatient(patient)
                && patient.hasHzvVertrag(Hzv.BUNDESWEIT_BKKSPECTRUM);
    }

    @Rule(
            name = "HzV Spectrum VERAH-Zuschlag Z2 auf jede vergütete P3",
            action = ActionType.NACHTRAGEN,
            gnr = "Z2",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM

    )
    @RuleRequirement(Quartale.AQ)
    public static boolean verahZuschlag(RuleContext context, Patient patient) {
        // Triggers on service 0003 of this contract in the billing quarter; the annotation names
        // the surcharge Z2, not VERAH as in the WL classes.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0003"), context.billingQuartal);
    }
}
