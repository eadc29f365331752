/*
 * Flags the VERAH surcharge for patients of the insurers in kbsIks who take part in the Hzv.WL_KBS
 * contract in the Westfalen-Lippe KV. The two @RulePrerequisite methods check the KV and the
 * patient, and the single @Rule method checks the billing quarter for the service that earns the
 * surcharge.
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
public class HzvKbsZuschlag {
    // IKs of the insurers covered by the contract, separated by '|'
    private static final String kbsIks = "100105006|100705002|101005007|101305000|101505002|102105000|103105002|103505006|104405007|105505001|106005008|106205000|106305001|106405002|106505003|106905007|107405004|107705007|107805008|108005002|108405006|109305007|109505009|109705001|109905003|109906048|109906710|109906914|109906925|109919500|109990508|109990553";

    @RulePrerequisite
    public static boolean isWestfalenLippe(RuleContext context) {
        return context.isKv("Westfalen-Lippe");
    }

    @RulePrerequisite
    public static boolean isEligible(RuleContext context, Patient patient) {
        // All three conditions must hold; the IK match is tested first, so patients of other
        // insurers stop there.
        return patient.hasIk(kbsIks)
                && context.isHzvPatient(patient)
                && patient.hasHzvVertrag(Hzv.WL_KBS);
    }

    @Rule(
            name = "HzV Knappschaft VERAH-Zuschlag auf P3",
            action = ActionType.NACHTRAGEN,
            gnr = "VERAH",
            hzv = Hzv.WL_KBS
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean verahZuschlag(RuleContext context, Patient patient) {
        // Returns true once service 0003 under WL_KBS appears in context.billingQuartal; the
        // surcharge entered is the annotation's gnr VERAH.
        return patient.hasLeistung(Hzv.WL_KBS.gnr("0003"), context.billingQuartal);
    }
}
