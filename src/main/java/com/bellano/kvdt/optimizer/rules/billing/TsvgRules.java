/*
 * Suggests adding the TSVG code that matches the appointment type the patient's case is marked
 * with, for Baden-Württemberg only. Once the region and patient prerequisites pass, each rule
 * needs a Schein in the billing quarter, a specific Terminart marker and no matching 99873 code
 * with its letter suffix in that quarter.
 */
package com.bellano.kvdt.optimizer.rules.billing;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.misc.Terminart;

/**
 * Prüfregeln zur Einhaltung der TSVG-Kennzeichnungen.
 *
 * <p>Diese Regeln gelten nur für Baden-Württemberg.</p>
 * <hr>
 * <p>
 *     This rule set checks the usage of TSVG markers.
 * </p>
 * <p>
 *     This rule only applies to Baden-Württemberg.
 * </p>
 */
@Rules(RuleCategory.PAUSCHALEN)
public class TsvgRules {

    /**
     * Unlike the other rule sets, the rules here rely on this prerequisite alone for the region
     * and have no isKv check of their own.
     */
    @RulePrerequisite
    public static boolean isBadenWuerttemberg(RuleContext context) {
        return context.isKv("Baden-Württemberg");
    }

    @RulePrerequisite
    public static boolean isEligiblePatient(RuleContext context, Patient patient) {
        return context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient);
    }

    /**
     * Both TSS appointment types share the T variant: either TSSTERMINFALL or TSSROUTINETERMIN
     * without 99873T triggers the addition.
     */
    @Rule(name = "TSVG Kennzeichnung ohne entsprechende Ziffer (99873T)",
            action = ActionType.NACHTRAGEN,
            gnr = "99873T")
    @RuleRequirement(Quartale.AQ)
    public static boolean tsvgTerminMarkerMissingCode(RuleContext context, Patient patient) {
        // The Schein check comes first, so a patient without a case in the billing quarter is
        // never flagged, even when a marker is set.
        return patient.hasScheinInQuartal(context.billingQuartal)
            && (
                    patient.isTsvg(Terminart.TSSTERMINFALL)
                || patient.isTsvg(Terminart.TSSROUTINETERMIN)
            )
            && !patient.hasLeistung("99873T", context.billingQuartal);
    }

    /**
     * TSSAKUTFALL maps to 99873A, and the two rules below follow the same one-marker-one-code
     * pattern: H for HAVERMITTLUNGSFALL and O for OFFENESPRECHSTUNDE.
     */
    @Rule(name = "TSVG Kennzeichnung ohne entsprechende Ziffer (99873A)",
            action = ActionType.NACHTRAGEN,
            gnr = "99873A")
    @RuleRequirement(Quartale.AQ)
    public static boolean tsvgAkutMarkerMissingCode(RuleContext context, Patient patient) {
        return patient.hasScheinInQuartal(context.billingQuartal)
            && patient.isTsvg(Terminart.TSSAKUTFALL)
            && !patient.hasLeistung("99873A", context.billingQuartal);
    }

    @Rule(name = "TSVG Kennzeichnung ohne entsprechende Ziffer (99873H)",
            action = ActionType.NACHTRAGEN,
            gnr = "99873H")
    @RuleRequirement(Quartale.AQ)
    public static boolean tsvgHavMarkerMissingCode(RuleContext context, Patient patient) {
        return patient.hasScheinInQuartal(context.billingQuartal)
            && patient.isTsvg(Terminart.HAVERMITTLUNGSFALL)
            && !patient.hasLeistung("99873H", context.billingQuartal);
    }

    @Rule(name = "TSVG Kennzeichnung ohne entsprechende Ziffer (99873O)",
            action = ActionType.NACHTRAGEN,
            gnr = "99873O")
    @RuleRequirement(Quartale.AQ)
    public static boolean tsvgSprechstundeMarkerMissingCode(RuleContext context, Patient patient) {
        return patient.hasScheinInQuartal(context.billingQuartal)
            && patient.isTsvg(Terminart.OFFENESPRECHSTUNDE)
            && !patient.hasLeistung("99873O", context.billingQuartal);
    }
}
