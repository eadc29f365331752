/*
 * Flags the VERAH surcharge for patients of the insurers in lkkIks enrolled in the Hzv.WL_LKK
 * contract in the Westfalen-Lippe KV, with the same prerequisite-then-rule layout as the other
 * surcharge classes in this package.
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
public class HzvLkkZuschlag {
    // IKs of the insurers covered by the contract, separated by '|'
    private static final String lkkIks = "100609049|102108731|103708751|103708773|104208769|105208795|105508787|105508890|106408802|106908874|108008880|108508863|108608820|108609148|108808844|108809059|109008837|109108850|109308818";

    @RulePrerequisite
    public static boolean isWestfalenLippe(RuleContext context) {
        return context.isKv("Westfalen-Lippe");
    }

    @RulePrerequisite
    public static boolean isEligible(RuleContext context, Patient patient) {
        // Short-circuit order is the IK list, then HzV status from the context, then the WL_LKK
        // contract; any false stops the chain.
        return patient.hasIk(lkkIks)
                && context.isHzvPatient(patient)
                && patient.hasHzvVertrag(Hzv.WL_LKK);
    }

    @Rule(
            name = "HzV LKK VERAH-Zuschlag auf P3",
            action = ActionType.NACHTRAGEN,
            gnr = "VERAH",
            hzv = Hzv.WL_LKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean verahZuschlag(RuleContext context, Patient patient) {
        // True when WL_LKK service 0003 is billed in the billing quarter, which is what makes
        // VERAH due.
        return patient.hasLeistung(Hzv.WL_LKK.gnr("0003"), context.billingQuartal);
    }
}
