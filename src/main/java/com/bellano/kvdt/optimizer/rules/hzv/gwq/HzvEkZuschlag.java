/*
 * Flags two surcharges to be added for patients of the insurers in ekIks who take part in the
 * Hzv.WL_EK contract in the Westfalen-Lippe KV. Two @RulePrerequisite methods check the KV and the
 * patient. Each @Rule method returns true when the service that earns its surcharge is already
 * billed in context.billingQuartal. Nothing is stored between calls, and every check reads only
 * the context, the patient and the constant IK list.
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
public class HzvEkZuschlag {
    // IKs of the insurers covered by the contract, separated by '|'
    private static final String ekIks = "100189303|100189688|100589307|100589682|100989301|100989686|101389307|101389682|101589309|101589684|101789301|101789686|102178509|103089308|103089683|103489302|103489687|104089300|104089685|105089303|105089688|105189304|105189689|106289307|106289682|106389308|106389683|106489309|106489684|106589300|106589685|106789302|106789687|107289309|107289684|107389300|107389685|107889305|107889680|108079808|108089309|108089684|108389302|108389687|109389304|109389689|109589306|109589681|109789308|109789683|107535409|107829712|107829723|107867991|107869993|107889292|108067995|108069997|108089296|108367998|108369990|108389299|109367990|109369992|109389291|109567992|109569994|109589293|109767994|109769996|109789295";

    @RulePrerequisite
    public static boolean isWestfalenLippe(RuleContext context) {
        return context.isKv("Westfalen-Lippe");
    }

    @RulePrerequisite
    public static boolean isEligible(RuleContext context, Patient patient) {
        // The IK match is tested first and && stops there, so a patient outside ekIks never
        // reaches the HzV status or contract lookup.
        return patient.hasIk(ekIks)
                && context.isHzvPatient(patient)
                && patient.hasHzvVertrag(Hzv.WL_EK);
    }

    @Rule(
            name = "HzV EK Psychosomatik-Zuschlag Z2",
            action = ActionType.NACHTRAGEN,
            gnr = "Z2",
            hzv = Hzv.WL_EK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean psychosomatikZuschlag(RuleContext context, Patient patient) {
        // True if either 35100 or 35110, joined by '|' like the IK list, is billed under WL_EK
        // this quarter; the code that gets entered is the annotation's gnr Z2, not these two.
        return patient.hasLeistung(Hzv.WL_EK.gnr("35100|35110"), context.billingQuartal);
    }

    @Rule(
            name = "HzV EK VERAH-Zuschlag auf P3",
            action = ActionType.NACHTRAGEN,
            gnr = "VERAH",
            hzv = Hzv.WL_EK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean verahZuschlag(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.WL_EK.gnr("0003"), context.billingQuartal);
    }
}
