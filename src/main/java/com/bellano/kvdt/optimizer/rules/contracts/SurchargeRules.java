/*
 * Decides, for each patient and billing quarter, which surcharge codes should be added (action
 * NACHTRAGEN) under the KV named Thüringen. Two methods marked @RulePrerequisite test the KV and
 * the patient's HzV status. Each @Rule method returns true only when its surcharge code is missing
 * from context.billingQuartal while a matching base code is present there. Most surcharge codes
 * are the base code with a trailing T, while the last rule adds 99083 for any of six base codes.
 * The class keeps no fields, and every answer comes from the RuleContext and Patient passed in.
 */
package com.bellano.kvdt.optimizer.rules.contracts;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Date;

/**
 * All members are static and stateless, so the class only groups the rule methods under
 * RuleCategory.ZUSCHLAG.
 */
@Rules(RuleCategory.ZUSCHLAG)
public class SurchargeRules {

    /**
     * Takes only the context, so the answer is the same for every patient checked with that
     * context.
     */
    @RulePrerequisite
    public static boolean isInThuringia(RuleContext context) {
        // The KV is given by its literal name with the umlaut, so this string must match whatever
        // isKv compares against.
        return context.isKv("Thüringen");
    }

    @RulePrerequisite
    public static boolean isEligible(RuleContext context, Patient patient) {
        // Negates isHzvPatient: an HzV patient gets false and every other patient gets true.
        return !context.isHzvPatient(patient);
    }

    /**
     * The rules from here on share one shape: the first clause stops the rule once the surcharge
     * is already recorded in the quarter, and the second requires the base service in the same
     * quarter.
     */
    @Rule(name = "Zuschlag zu der Gebührenordnungsposition 01410H, 01410P (01410T)", action = ActionType.NACHTRAGEN,
            gnr = "01410T")
    @RuleRequirement(Quartale.AQ)
    public static boolean addSurcharge01410(RuleContext context, Patient patient) {
        // Worked case: the quarter holds 01410P and no 01410T, so both clauses hold and the rule
        // returns true. Once 01410T is recorded, the first clause fails and the rule stays false
        // for the rest of the quarter.
        return !patient.hasLeistung("01410T", context.billingQuartal)
                && patient.hasLeistung("01410H|01410P", context.billingQuartal);
    }

    @Rule(name = "Zuschlag zu der Gebührenordnungsposition 01411H, 01411P (01411T)", action = ActionType.NACHTRAGEN,
            gnr = "01411T")
    @RuleRequirement(Quartale.AQ)
    public static boolean addSurcharge01411(RuleContext context, Patient patient) {
        // The base codes are passed joined by '|', the same form used for 01410H and 01410P above.
        return !patient.hasLeistung("01411T", context.billingQuartal)
                && patient.hasLeistung("01411H|01411P", context.billingQuartal);
    }

    @Rule(name = "Zuschlag zu der Gebührenordnungsposition 01412H, 01412P (01412T)", action = ActionType.NACHTRAGEN,
            gnr = "01412T")
    @RuleRequirement(Quartale.AQ)
    public static boolean addSurcharge01412(RuleContext context, Patient patient) {
        return !patient.hasLeistung("01412T", context.billingQuartal)
                && patient.hasLeistung("01412H|01412P", context.billingQuartal);
    }

    @Rule(name = "Zuschlag zu der Gebührenordnungsposition 01415, 01415L (01415T)", action = ActionType.NACHTRAGEN,
            gnr = "01415T")
    @RuleRequirement(Quartale.AQ)
    public static boolean addSurcharge01415(RuleContext context, Patient patient) {
        // Here the base codes are the plain 01415 and its L variant, not an H and P pair.
        return !patient.hasLeistung("01415T", context.billingQuartal)
                && patient.hasLeistung("01415|01415L", context.billingQuartal);
    }

    /**
     * This rule, unlike the quarter-wide ones, takes a Date, which matches daily = true in its
     * annotation.
     */
    @Rule(name = "Zuschlag zu der Gebührenordnungsposition 03062 (03062T)", action = ActionType.NACHTRAGEN,
            gnr = "03062T", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean addSurcharge03062(RuleContext context, Patient patient, Date date) {
        // The surcharge check has no date, so one 03062T anywhere in the quarter blocks every
        // date. The base and exclusion checks use the given date. Example: 03062 and 37535 on the
        // same day makes the third clause false, so no surcharge is proposed for that day.
        return !patient.hasLeistung("03062T", context.billingQuartal)
                && patient.hasLeistung("03062", context.billingQuartal, date)
                && !patient.hasLeistung("03063|37535|38100|38105", context.billingQuartal, date);
    }

    @Rule(name = "Zuschlag zu der Gebührenordnungsposition 03063 (03063T)", action = ActionType.NACHTRAGEN,
            gnr = "03063T", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean addSurcharge03063(RuleContext context, Patient patient, Date date) {
        // This is the mirror of the 03062 rule: each code excludes the other on the same date. If
        // 03062 and 03063 are both billed on one day, both rules return false for that day.
        return !patient.hasLeistung("03063T", context.billingQuartal)
                && patient.hasLeistung("03063", context.billingQuartal, date)
                && !patient.hasLeistung("03062|37535|38100|38105", context.billingQuartal, date);
    }

    @Rule(name = "Zuschlag zu der Gebührenordnungsposition 18320 (18320T)", action = ActionType.NACHTRAGEN,
            gnr = "18320T")
    @RuleRequirement(Quartale.AQ)
    public static boolean addSurcharge18320(RuleContext context, Patient patient) {
        // This is a single base code with no alternatives, so only an entry of exactly 18320 in
        // the quarter can make this true.
        return !patient.hasLeistung("18320T", context.billingQuartal)
                && patient.hasLeistung("18320", context.billingQuartal);
    }

    @Rule(name = "Zuschlag zu der Gebührenordnungsposition 18700 (18700T)", action = ActionType.NACHTRAGEN,
            gnr = "18700T")
    @RuleRequirement(Quartale.AQ)
    public static boolean addSurcharge18700(RuleContext context, Patient patient) {
        return !patient.hasLeistung("18700T", context.billingQuartal)
                && patient.hasLeistung("18700", context.billingQuartal);
    }

    @Rule(name = "Zuschlag zu der Gebührenordnungsposition 21220 (21220T)", action = ActionType.NACHTRAGEN,
            gnr = "21220T")
    @RuleRequirement(Quartale.AQ)
    public static boolean addSurcharge21220(RuleContext context, Patient patient) {
        return !patient.hasLeistung("21220T", context.billingQuartal)
                && patient.hasLeistung("21220", context.billingQuartal);
    }

    @Rule(name = "Zuschlag zu der Gebührenordnungsposition 22220 (22220T)", action = ActionType.NACHTRAGEN,
            gnr = "22220T")
    @RuleRequirement(Quartale.AQ)
    public static boolean addSurcharge22220(RuleContext context, Patient patient) {
        return !patient.hasLeistung("22220T", context.billingQuartal)
                && patient.hasLeistung("22220", context.billingQuartal);
    }

    @Rule(name = "Zuschlag zu der Gebührenordnungsposition 22221 (22221T)", action = ActionType.NACHTRAGEN,
            gnr = "22221T")
    @RuleRequirement(Quartale.AQ)
    public static boolean addSurcharge22221(RuleContext context, Patient patient) {
        return !patient.hasLeistung("22221T", context.billingQuartal)
                && patient.hasLeistung("22221", context.billingQuartal);
    }

    @Rule(name = "Zuschlag zu der Gebührenordnungsposition 23220 (23220T)", action = ActionType.NACHTRAGEN,
            gnr = "23220T")
    @RuleRequirement(Quartale.AQ)
    public static boolean addSurcharge23220(RuleContext context, Patient patient) {
        return !patient.hasLeistung("23220T", context.billingQuartal)
                && patient.hasLeistung("23220", context.billingQuartal);
    }

    /**
     * The apk attribute is set here to HAUSARZT_KINDERARZT, as it is for the other 33xxx rules and
     * 34600. Rules without apk leave it at the annotation's default.
     */
    @Rule(name = "Zuschlag zu der Gebührenordnungsposition 33011 (33011T)", action = ActionType.NACHTRAGEN,
            gnr = "33011T", apk = ApkModus.HAUSARZT_KINDERARZT)
    @RuleRequirement(Quartale.AQ)
    public static boolean addSurcharge33011(RuleContext context, Patient patient) {
        return !patient.hasLeistung("33011T", context.billingQuartal)
                && patient.hasLeistung("33011", context.billingQuartal);
    }

    @Rule(name = "Zuschlag zu der Gebührenordnungsposition 33012 (33012T)", action = ActionType.NACHTRAGEN,
            gnr = "33012T", apk = ApkModus.HAUSARZT_KINDERARZT)
    @RuleRequirement(Quartale.AQ)
    public static boolean addSurcharge33012(RuleContext context, Patient patient) {
        return !patient.hasLeistung("33012T", context.billingQuartal)
                && patient.hasLeistung("33012", context.billingQuartal);
    }

    @Rule(name = "Zuschlag zu der Gebührenordnungsposition 33042 (33042T)", action = ActionType.NACHTRAGEN,
            gnr = "33042T", apk = ApkModus.HAUSARZT_KINDERARZT)
    @RuleRequirement(Quartale.AQ)
    public static boolean addSurcharge33042(RuleContext context, Patient patient) {
        return !patient.hasLeistung("33042T", context.billingQuartal)
                && patient.hasLeistung("33042", context.billingQuartal);
    }

    @Rule(name = "Zuschlag zu der Gebührenordnungsposition 33043 (33043T)", action = ActionType.NACHTRAGEN,
            gnr = "33043T", apk = ApkModus.HAUSARZT_KINDERARZT)
    @RuleRequirement(Quartale.AQ)
    public static boolean addSurcharge33043(RuleContext context, Patient patient) {
        return !patient.hasLeistung("33043T", context.billingQuartal)
                && patient.hasLeistung("33043", context.billingQuartal);
    }

    @Rule(name = "Zuschlag zu der Gebührenordnungsposition 34600 (34600T)", action = ActionType.NACHTRAGEN,
            gnr = "34600T", apk = ApkModus.HAUSARZT_KINDERARZT)
    @RuleRequirement(Quartale.AQ)
    public static boolean addSurcharge34600(RuleContext context, Patient patient) {
        return !patient.hasLeistung("34600T", context.billingQuartal)
                && patient.hasLeistung("34600", context.billingQuartal);
    }

    @Rule(name = "Zuschlag zu der Gebührenordnungsposition 34601 (34601T)", action = ActionType.NACHTRAGEN,
            gnr = "34601T")
    @RuleRequirement(Quartale.AQ)
    public static boolean addSurcharge34601(RuleContext context, Patient patient) {
        // This annotation sets no apk value, unlike the 34600 rule just above, so only the
        // annotation default applies to it.
        return !patient.hasLeistung("34601T", context.billingQuartal)
                && patient.hasLeistung("34601", context.billingQuartal);
    }

    @Rule(name = "Zuschlag zu der Gebührenordnungsposition 38100 (38100T)", action = ActionType.NACHTRAGEN,
            gnr = "38100T", apk = ApkModus.CHIRURGIE_DERMA_PNEUMO_MKG_NERVEN_ORTHO_URO)
    @RuleRequirement(Quartale.AQ)
    public static boolean addSurcharge38100(RuleContext context, Patient patient) {
        // 38100 and 38105 also appear in the same-day exclusion lists of the 03062 and 03063
        // rules. A 38100 on a given date can earn 38100T here while blocking 03062T and 03063T for
        // that date.
        return !patient.hasLeistung("38100T", context.billingQuartal)
                && patient.hasLeistung("38100", context.billingQuartal);
    }

    @Rule(name = "Zuschlag zu der Gebührenordnungsposition 38105 (38105T)", action = ActionType.NACHTRAGEN,
            gnr = "38105T", apk = ApkModus.CHIRURGIE_DERMA_PNEUMO_MKG_NERVEN_ORTHO_URO)
    @RuleRequirement(Quartale.AQ)
    public static boolean addSurcharge38105(RuleContext context, Patient patient) {
        return !patient.hasLeistung("38105T", context.billingQuartal)
                && patient.hasLeistung("38105", context.billingQuartal);
    }

    @Rule(name = "Zuschlag zu der Gebührenordnungsposition 38200 (38200T)", action = ActionType.NACHTRAGEN,
            gnr = "38200T")
    @RuleRequirement(Quartale.AQ)
    public static boolean addSurcharge38200(RuleContext context, Patient patient) {
        // The 382xx rules that follow have no apk value and use the same quarter-wide pattern: the
        // surcharge must be absent and its base code present.
        return !patient.hasLeistung("38200T", context.billingQuartal)
                && patient.hasLeistung("38200", context.billingQuartal);
    }

    @Rule(name = "Zuschlag zu der Gebührenordnungsposition 38202 (38202T)", action = ActionType.NACHTRAGEN,
            gnr = "38202T")
    @RuleRequirement(Quartale.AQ)
    public static boolean addSurcharge38202(RuleContext context, Patient patient) {
        return !patient.hasLeistung("38202T", context.billingQuartal)
                && patient.hasLeistung("38202", context.billingQuartal);
    }

    @Rule(name = "Zuschlag zu der Gebührenordnungsposition 38205 (38205T)", action = ActionType.NACHTRAGEN,
            gnr = "38205T")
    @RuleRequirement(Quartale.AQ)
    public static boolean addSurcharge38205(RuleContext context, Patient patient) {
        return !patient.hasLeistung("38205T", context.billingQuartal)
                && patient.hasLeistung("38205", context.billingQuartal);
    }

    @Rule(name = "Zuschlag zu der Gebührenordnungsposition 38207 (38207T)", action = ActionType.NACHTRAGEN,
            gnr = "38207T")
    @RuleRequirement(Quartale.AQ)
    public static boolean addSurcharge38207(RuleContext context, Patient patient) {
        return !patient.hasLeistung("38207T", context.billingQuartal)
                && patient.hasLeistung("38207", context.billingQuartal);
    }

    /**
     * Zuschlag zu GNR 04001, 04002, 04003, 04004, 04005, 04008 (99083)
     */
    @Rule(name = "Zuschlag zu der Gebührenordnungsposition 04001, 04002, 04003, 04004, 04005, 04008 (99083)",
            action = ActionType.NACHTRAGEN,gnr = "99083")
    @RuleRequirement(Quartale.AQ)
    public static boolean addSurcharge99083(RuleContext context, Patient patient) {
        // Here the surcharge code is not the base code plus T, so the absence check looks for
        // 99083 itself. Any single entry from the six base codes is enough, for example 04003
        // alone in the quarter gives true while 99083 is missing.
        return !patient.hasLeistung("99083", context.billingQuartal)
                && patient.hasLeistung("04001|04002|04003|04004|04005|04008", context.billingQuartal);
    }
}
