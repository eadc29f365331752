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
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;

@Rules(RuleCategory.DMP)
public class DmpRules {

    /**
     * Entries are separated by '|', the same alternative syntax the GNR patterns in this class
     * use. Adding an IK means appending "|" plus the number, with no spaces.
     */
    private static final String dmpIkList
            = "108008880|106908874|108608820|108508863|108609148|108808844|108809059|105508890|105509083|102108731|101908748|102408723"
            + "|105508787|105208795|106408802|109308818|110687794|110687896|100609049|108209075|109709049|101308719|109008837|109108850"
            + "|103708773|103708751|104208769";

    @RulePrerequisite
    public static boolean isBadenWuerttemberg(RuleContext ctx) {
        return ctx.isKv("Baden-Württemberg");
    }

    @RulePrerequisite
    public static boolean isDmpEligible(RuleContext ctx, Patient patient) {
        // Both conditions must hold: the patient's IK is in the list above and the patient is not
        // an HZV patient in this context.
        return patient.hasIk(dmpIkList) && !ctx.isHzvPatient(patient);
    }

    /* Folgedokumentationspauschale(n) ohne Betreuungspauschale (DMP KHK ohne DMP DM2) */
    @Rule(name = "Folgedokumentationspauschale ohne Betreuungspauschale (DMP KHK ohne DMP DM2)",
            action = ActionType.NACHTRAGEN, gnr = "99965")
    @RuleRequirement(Quartale.AQ)
    public static boolean followUpWithoutCareKhk(RuleContext ctx, Patient patient) {
        // This is true only if 99963 is billed and neither 99214 nor 99965 is. 99214 decides
        // whether this rule or the 99966 rule below fires, so the two never fire together.
        return patient.hasLeistung("99963", ctx.billingQuartal) && !patient.hasLeistung("99214|99965", ctx.billingQuartal);
    }

    /* Folgedokumentationspauschale ohne Betreuungspauschale (DMP KHK neben DMP DM2) */
    @Rule(name = "Folgedokumentationspauschale ohne Betreuungspauschale (DMP KHK neben DMP DM2)",
            action = ActionType.NACHTRAGEN, gnr = "99966")
    @RuleRequirement(Quartale.AQ)
    public static boolean followUpWithCareKhk(RuleContext ctx, Patient patient) {
        // This is the counterpart of the previous rule: 99963 together with 99214 leads to 99966
        // instead of 99965.
        return patient.hasLeistung("99963", ctx.billingQuartal)
                && patient.hasLeistung("99214", ctx.billingQuartal)
                && !patient.hasLeistung("99966", ctx.billingQuartal);
    }

    /* Betreuungspauschale(n) ohne Folgedokumentationspauschale */
    @Rule(name = "Betreuungspauschale ohne Folgedokumentationspauschale",
            action = ActionType.NACHTRAGEN, gnr = "99963")
    @RuleRequirement(Quartale.AQ)
    public static boolean careWithoutFollowUp(RuleContext ctx, Patient patient) {
        // Either care code alone is enough; 99963 is suggested when neither code has a follow-up
        // documentation beside it.
        return patient.hasLeistung("99965|99966", ctx.billingQuartal) && !patient.hasLeistung("99963", ctx.billingQuartal);
    }

    /* Betreuungspauschalen nicht nebeneinander abrechenbar */
    @Rule(name = "Betreuungspauschalen nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "99966")
    @RuleRequirement(Quartale.AQ)
    public static boolean careCodesExclusive(RuleContext ctx, Patient patient) {
        // When both care codes are present, 99966 is the one proposed for removal, and 99965 is
        // kept.
        return patient.hasLeistung("99965", ctx.billingQuartal) && patient.hasLeistung("99966", ctx.billingQuartal);
    }

    /* DMP-Ziffern nicht nebeneinander abrechenbar */
    @Rule(name = "DMP-Ziffern nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "99960")
    @RuleRequirement(Quartale.AQ)
    public static boolean dmpCodesExclusive(RuleContext ctx, Patient patient) {
        // One of the three codes is enough to trigger this, and 99960 is the code removed.
        return patient.hasLeistung("99960", ctx.billingQuartal)
                && patient.hasLeistung("99963|99965|99966", ctx.billingQuartal);
    }

    /* Betreuungsziffer 99965 ohne parallele Teilnahme DM2 */
    @Rule(name = "Patient ist betreut worden, daher Betreuungsziffer 99965 möglich (ohne parallele Teilnahme am DMP DM2)",
            action = ActionType.NACHTRAGEN, gnr = "99965")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean careEligibleWithoutDm2(RuleContext ctx, Patient patient) {
        // The previous two quarters are checked, but not the billing quarter itself. Excluding
        // 99214 keeps this rule apart from the 99966 rule below, which requires 99214. So for one
        // patient only one of 99965 and 99966 is ever suggested.
        return patient.hasLeistung("99960|99963", Arrays.asList(ctx.quartalMinus2, ctx.quartalMinus1))
                && (patient.hasLeistungBeginntMit("0300", ctx.billingQuartal)
                || patient.hasLeistung("88194", ctx.billingQuartal))
                && !patient.hasLeistung("99214|99965|99960", ctx.billingQuartal);
    }

    /* Betreuungsziffer 99966 mit paralleler Teilnahme DM2 */
    @Rule(name = "Patient ist betreut worden, daher Betreuungsziffer 99966 möglich (mit paralleler Teilnahme am DMP DM2)",
            action = ActionType.NACHTRAGEN, gnr = "99966")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean careEligibleWithDm2(RuleContext ctx, Patient patient) {
        // This matches the 99965 rule above except that 99214 must be present, so it suggests
        // 99966 where that rule would suggest 99965. 99960 in the billing quarter blocks both
        // rules, since it may not stand beside the care codes.
        return patient.hasLeistung("99960|99963", Arrays.asList(ctx.quartalMinus2, ctx.quartalMinus1))
                && (patient.hasLeistungBeginntMit("0300", ctx.billingQuartal)
                || patient.hasLeistung("88194", ctx.billingQuartal))
                && !patient.hasLeistung("99966|99960", ctx.billingQuartal)
                && patient.hasLeistung("99214", ctx.billingQuartal);
    }

    /* DMP KHK ohne gesicherte Leitdiagnose I25, I50 */
    @Rule(name = "DMP KHK ohne gesicherte Leitdiagnose I25, I50",
            action = ActionType.UEBERPRUEFEN, gnr = "99960|99963|99965|99966|99968")
    @RuleRequirement(Quartale.AQ)
    public static boolean khkMissingDiagnosis(RuleContext ctx, Patient patient, String leistung) {
        // The leistung is checked on its own, so each code listed in gnr is judged separately. The
        // diagnosis check is a prefix match with the "G" qualifier, so any I25 or I50 subcode
        // counts.
        return patient.hasLeistung(leistung, ctx.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("I25|I50", "G", ctx.billingQuartal);
    }

    /* Betreuungspauschale ohne erforderliche Dokumentationsziffer */
    @Rule(name = "Betreuungspauschalen ohne Dokumentationsziffer in den letzten 2 Quartalen, Ausschreibung droht",
            action = ActionType.ENTFERNEN, gnr = "99960")
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean careWithoutDocRecentQuarters(RuleContext ctx, Patient patient) {
        // 99960 is looked for only in quartalMinus1, while 99963 counts in either quartalMinus1 or
        // the billing quarter. Matching quarters need AQ and VQ only, as required above.
        return patient.hasLeistung("99965|99966", ctx.billingQuartal)
                && !patient.hasLeistung("99960", ctx.quartalMinus1)
                && !patient.hasLeistung("99963", Arrays.asList(ctx.quartalMinus1, ctx.billingQuartal));
    }

    /* Patient nicht eingeschrieben, aber eventuell einschreibbar (Hausarzt) */
    @Rule(name = "DMP KHK hausärztlich möglich",
            action = ActionType.POTENTIAL, gnr = "99960", apk = ApkModus.HAUSARZT)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean khkPotentialHausarzt(RuleContext ctx, Patient patient) {
        // The diagnosis may be in any of the three quarters, and enrolment is ruled out only if no
        // KHK DMP code appears in any of them. The service gate applies only to the billing
        // quarter.
        return patient.hasDiagnoseBeginntMit("I25|I50", "G", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2))
                && !patient.hasLeistung("99960|99963|99965|99966", Arrays.asList(ctx.quartalMinus2, ctx.quartalMinus1, ctx.billingQuartal))
                && (patient.hasLeistungBeginntMit("0300", ctx.billingQuartal)
                || patient.hasLeistung("88194", ctx.billingQuartal));
    }

    /* EBM-Ziffern nur ein Mal im Behandlungsfall abrechenbar (DMP KHK) */
    @Rule(name = "{gnr} ist nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "99960|99963|99965|99966|99968")
    @RuleRequirement(Quartale.AQ)
    public static boolean gnrOnlyOncePerCase(RuleContext ctx, Patient patient, String leistung) {
        // This is true from two occurrences upward. One occurrence, or none, never triggers it.
        return patient.getLeistungCount(leistung, ctx.billingQuartal) > 1;
    }

    /* Betreuungsziffer 99968 bei Kardiologen (fehlende Mitbehandlung) */
    @Rule(name = "DMP KHK gesicherte Leitdiagnose I25, I50 ohne fachärztl. Mitbehandlung 99968",
            action = ActionType.UEBERPRUEFEN, gnr = "99968", apk = ApkModus.KARDIOLOGIE)
    @RuleRequirement(Quartale.AQ)
    public static boolean khkCardioMissingCoTreatment(RuleContext ctx, Patient patient) {
        // Any one of 13540, 13541 or 13542 together with an I25 or I50 diagnosis is enough to
        // suggest 99968.
        return patient.hasLeistung("13540|13541|13542", ctx.billingQuartal)
                && patient.hasDiagnoseBeginntMit("I25|I50", "G", ctx.billingQuartal)
                && !patient.hasLeistung("99968", ctx.billingQuartal);
    }

    /* Folgedokumentationspauschale ohne Betreuungspauschale (Hausarzt) */
    @Rule(name = "Folgedokumentationspauschale ohne Betreuungspauschale für Hausärzte",
            action = ActionType.NACHTRAGEN, gnr = "92006")
    @RuleRequirement(Quartale.AQ)
    public static boolean followUpWithoutCareHausarzt(RuleContext ctx, Patient patient) {
        // The billing quarter needs a service starting with 0300, or 88194. The same gate recurs
        // in the Hausarzt rules below.
        return patient.hasLeistung("92002", ctx.billingQuartal)
                && (patient.hasLeistungBeginntMit("0300", ctx.billingQuartal)
                || patient.hasLeistung("88194", ctx.billingQuartal))
                && !patient.hasLeistung("92006", ctx.billingQuartal);
    }

    /* Folgedokumentationspauschale ohne Betreuungspauschale (Kinderarzt, Asthma J45) */
    @Rule(name = "Folgedokumentationspauschale ohne Betreuungspauschale für Kinderärzte",
            action = ActionType.NACHTRAGEN, gnr = "92007")
    @RuleRequirement(Quartale.AQ)
    public static boolean followUpWithoutCareKinderarzt(RuleContext ctx, Patient patient) {
        // The 0400 prefix and a J45 diagnosis must both be present. Without them the Hausarzt rule
        // above decides instead.
        return patient.hasLeistung("92002", ctx.billingQuartal)
                && patient.hasLeistungBeginntMit("0400", ctx.billingQuartal)
                && patient.hasDiagnoseBeginntMit("J45", "G", ctx.billingQuartal)
                && !patient.hasLeistung("92007", ctx.billingQuartal);
    }

    /* Betreuungspauschale ohne Folgedokumentationspauschale (Hausarzt) */
    @Rule(name = "Betreuungspauschale ohne Folgedokumentationspauschale für Hausärzte",
            action = ActionType.NACHTRAGEN, gnr = "92002")
    @RuleRequirement(Quartale.AQ)
    public static boolean careWithoutFollowUpHausarzt(RuleContext ctx, Patient patient) {
        // This is the reverse of the 92002-to-92006 rule, under the same 0300/88194 gate.
        return patient.hasLeistung("92006", ctx.billingQuartal)
                && (patient.hasLeistungBeginntMit("0300", ctx.billingQuartal)
                || patient.hasLeistung("88194", ctx.billingQuartal))
                && !patient.hasLeistung("92002", ctx.billingQuartal);
    }

    /* Betreuungspauschale ohne Folgedokumentationspauschale (Kinderarzt) */
    @Rule(name = "Betreuungspauschale ohne Folgedokumentationspauschale für Kinderärzte",
            action = ActionType.NACHTRAGEN, gnr = "92002")
    @RuleRequirement(Quartale.AQ)
    public static boolean careWithoutFollowUpKinderarzt(RuleContext ctx, Patient patient) {
        // This is the reverse of the 92007 rule. Only the 0400 prefix is required here, not J45.
        return patient.hasLeistung("92007", ctx.billingQuartal)
                && patient.hasLeistungBeginntMit("0400", ctx.billingQuartal)
                && !patient.hasLeistung("92002", ctx.billingQuartal);
    }

    /* DMP-Ziffern nicht nebeneinander abrechenbar (92000 neben 92002/92006/92007) */
    @Rule(name = "DMP-Ziffern nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "92000")
    @RuleRequirement(Quartale.AQ)
    public static boolean dmpCodesExclusiveAsthma(RuleContext ctx, Patient patient) {
        // 92000 is removed when any of the three other asthma codes is present.
        return patient.hasLeistung("92000", ctx.billingQuartal)
                && patient.hasLeistung("92002|92006|92007", ctx.billingQuartal);
    }

    /* DMP-Ziffern nicht nebeneinander abrechenbar (92006 neben 92007) */
    @Rule(name = "DMP-Ziffern nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "92006")
    @RuleRequirement(Quartale.AQ)
    public static boolean dmpCodesExclusiveHausarzt(RuleContext ctx, Patient patient) {
        // When 92006 and 92007 are both present, 92006 is the one removed.
        return patient.hasLeistung("92006", ctx.billingQuartal)
                && patient.hasLeistung("92007", ctx.billingQuartal);
    }

    /* Betreuungsziffer 92006 möglich (Hausarzt) */
    @Rule(name = "Patient ist betreut worden, daher Betreuungsziffer 92006 möglich Hausärzte",
            action = ActionType.NACHTRAGEN, gnr = "92006")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean careEligibleAsthmaHausarzt(RuleContext ctx, Patient patient) {
        // This has the same window as the KHK care rules: a documentation code in either of the
        // two previous quarters, but not in the billing quarter.
        return patient.hasLeistung("92000|92002", Arrays.asList(ctx.quartalMinus2, ctx.quartalMinus1))
                && (patient.hasLeistungBeginntMit("0300", ctx.billingQuartal)
                || patient.hasLeistung("88194", ctx.billingQuartal))
                && !patient.hasLeistung("92006|92000", ctx.billingQuartal);
    }

    /* Betreuungsziffer 92007 möglich (Kinderarzt, Asthma J45) */
    @Rule(name = "Patient ist betreut worden, daher Betreuungsziffer 92007 möglich Kinderärzte",
            action = ActionType.NACHTRAGEN, gnr = "92007")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean careEligibleAsthmaKinderarzt(RuleContext ctx, Patient patient) {
        // This follows the Hausarzt variant but uses the 0400 prefix and a J45 diagnosis.
        return patient.hasLeistung("92000|92002", Arrays.asList(ctx.quartalMinus2, ctx.quartalMinus1))
                && patient.hasLeistungBeginntMit("0400", ctx.billingQuartal)
                && patient.hasDiagnoseBeginntMit("J45", "G", ctx.billingQuartal)
                && !patient.hasLeistung("92007|92000", ctx.billingQuartal);
    }

    /* DMP ohne gesicherte Leitdiagnose (Asthma/COPD, Hausarzt) */
    @Rule(name = "DMP ASTHMA-COPD {gnr} ohne gesicherte Leitdiagnose J44 oder J45 Hausärzte",
            action = ActionType.UEBERPRUEFEN, gnr = "92000|92002|92006")
    @RuleRequirement(Quartale.AQ)
    public static boolean asthmaCopdMissingDiagnosisHausarzt(RuleContext ctx, Patient patient, String leistung) {
        // J44 or J45 is accepted here. The Kinderarzt rule below accepts J45 only.
        return patient.hasLeistung(leistung, ctx.billingQuartal)
                && (patient.hasLeistungBeginntMit("0300", ctx.billingQuartal)
                || patient.hasLeistung("88194", ctx.billingQuartal))
                && !patient.hasDiagnoseBeginntMit("J44|J45", "G", ctx.billingQuartal);
    }

    /* DMP ohne gesicherte Leitdiagnose (Asthma, Kinderarzt) */
    @Rule(name = "DMP ASTHMA {gnr} ohne gesicherte Leitdiagnose J45 Kinderärzte",
            action = ActionType.UEBERPRUEFEN, gnr = "92000|92002|92007")
    @RuleRequirement(Quartale.AQ)
    public static boolean asthmaMissingDiagnosisKinderarzt(RuleContext ctx, Patient patient, String leistung) {
        return patient.hasLeistung(leistung, ctx.billingQuartal)
                && patient.hasLeistungBeginntMit("0400", ctx.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("J45", "G", ctx.billingQuartal);
    }

    /* Betreuungspauschale droht Ausschreibung (Hausarzt) */
    @Rule(name = "Betreuungspauschalen ohne Dokumentationsziffer in den letzten 2 Quartalen, Ausschreibung droht Hausärzte",
            action = ActionType.ENTFERNEN, gnr = "92006")
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean careWithoutDocRecentHausarzt(RuleContext ctx, Patient patient) {
        // This has the same shape as the KHK check: 92000 only in the previous quarter, and 92002
        // in the previous or the billing quarter.
        return patient.hasLeistung("92006", ctx.billingQuartal)
                && !patient.hasLeistung("92000", ctx.quartalMinus1)
                && !patient.hasLeistung("92002", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1));
    }

    /* Betreuungspauschale droht Ausschreibung (Kinderarzt) */
    @Rule(name = "Betreuungspauschalen ohne Dokumentationsziffer in den letzten 2 Quartalen, Ausschreibung droht Kinderärzte",
            action = ActionType.ENTFERNEN, gnr = "92007")
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean careWithoutDocRecentKinderarzt(RuleContext ctx, Patient patient) {
        // This matches the Hausarzt variant, but keys on 92007.
        return patient.hasLeistung("92007", ctx.billingQuartal)
                && !patient.hasLeistung("92000", ctx.quartalMinus1)
                && !patient.hasLeistung("92002", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1));
    }

    /* DMP nicht eingeschrieben, aber eventuell einschreibbar (Asthma/COPD, Hausarzt) */
    @Rule(name = "DMP Asthma-COPD möglich Hausärzte",
            action = ActionType.POTENTIAL, gnr = "92000", apk = ApkModus.HAUSARZT)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean asthmaCopdPotentialHausarzt(RuleContext ctx, Patient patient) {
        // Both the diagnosis and the absence of 92000/92002 are checked across all three quarters.
        // The service gate is checked only in the billing quarter.
        return patient.hasDiagnoseBeginntMit("J44|J45", "G", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2))
                && !patient.hasLeistung("92000|92002", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2))
                && (patient.hasLeistungBeginntMit("0300", ctx.billingQuartal)
                || patient.hasLeistung("88194", ctx.billingQuartal));
    }

    /* DMP nicht eingeschrieben, aber eventuell einschreibbar (Asthma, Kinderarzt) */
    @Rule(name = "DMP Asthma möglich Kinderärzte",
            action = ActionType.POTENTIAL, gnr = "92000", apk = ApkModus.KINDERARZT)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean asthmaPotentialKinderarzt(RuleContext ctx, Patient patient) {
        // This is the same as the Hausarzt potential rule, but limited to J45 and the 0400 prefix.
        return patient.hasDiagnoseBeginntMit("J45", "G", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2))
                && !patient.hasLeistung("92000|92002", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2))
                && patient.hasLeistungBeginntMit("0400", ctx.billingQuartal);
    }

    /* DMP-Dokumentationspauschale mehrmals pro Fall (Asthma/COPD) */
    @Rule(name = "{gnr} ist nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "92000|92002|92006|92007")
    @RuleRequirement(Quartale.AQ)
    public static boolean asthmaGnrOnlyOncePerCase(RuleContext ctx, Patient patient, String leistung) {
        // This has the same more-than-once threshold as the KHK codes.
        return patient.getLeistungCount(leistung, ctx.billingQuartal) > 1;
    }

    /* 99212 abgerechnet, 99214 fehlt */
    @Rule(name = "Folgedokumentationpauschale ohne Betreuungspauschale",
            action = ActionType.NACHTRAGEN, gnr = "99214")
    @RuleRequirement(Quartale.AQ)
    public static boolean followUpWithoutCare99214(RuleContext ctx, Patient patient) {
        // This pair, together with the next rule, keeps 99212 and 99214 together in the billing
        // quarter: whichever code is missing is suggested.
        return patient.hasLeistung("99212", ctx.billingQuartal)
                && !patient.hasLeistung("99214", ctx.billingQuartal);
    }

    /* 99214 abgerechnet, 99212 fehlt */
    @Rule(name = "Betreuungspauschale ohne Folgedokumentationpauschale",
            action = ActionType.NACHTRAGEN, gnr = "99212")
    @RuleRequirement(Quartale.AQ)
    public static boolean careWithout99214(RuleContext ctx, Patient patient) {
        // This is true only when 99214 is billed without 99212, and the rule suggests 99212.
        return !patient.hasLeistung("99212", ctx.billingQuartal)
                && patient.hasLeistung("99214", ctx.billingQuartal);
    }

    /* DMP-Ziffern nicht nebeneinander abrechenbar (99210 neben 99212/99214) */
    @Rule(name = "DMP-Ziffern nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "99212|99214")
    @RuleRequirement(Quartale.AQ)
    public static boolean dmpCodesExclusiveConsult(RuleContext ctx, Patient patient, String leistung) {
        // Each of 99212 and 99214 is removed separately when 99210 is present.
        return patient.hasLeistung("99210", ctx.billingQuartal)
                && patient.hasLeistung(leistung, ctx.billingQuartal);
    }

    /* 99212 ohne Dokuziffern in den zwei Vorquartalen */
    @Rule(name = "Folgedokumentationsziffer ohne Dokuziffern in 2 Vorquartalen, d.h. kann Ersteinschreibung 99210 sein",
            action = ActionType.NACHTRAGEN, gnr = "99210")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean followUpMaybeFirstEnrolment(RuleContext ctx, Patient patient) {
        // Neither 99210 nor 99212 in the two previous quarters leads to the suggestion of 99210 as
        // a first enrolment.
        return patient.hasLeistung("99212", ctx.billingQuartal)
                && !patient.hasLeistung("99210|99212", Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2));
    }

    /* Betreuungsziffer 99214 möglich */
    @Rule(name = "Patient ist betreut worden, daher Betreuungsziffer 99214 möglich",
            action = ActionType.NACHTRAGEN, gnr = "99214")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean careEligibleDm2Consult(RuleContext ctx, Patient patient) {
        // A 99210 in the billing quarter blocks this, matching the 99210 exclusivity rule above.
        return patient.hasLeistung("99210|99212", Arrays.asList(ctx.quartalMinus2, ctx.quartalMinus1))
                && (patient.hasLeistungBeginntMit("0300", ctx.billingQuartal)
                || patient.hasLeistung("88194", ctx.billingQuartal))
                && !patient.hasLeistung("99214|99210", ctx.billingQuartal);
    }

    /* Laborbefreiungsziffer 32022 eventuell vergessen */
    @Rule(name = "Laborbefreiungsziffer 32022 eventuell vergessen",
            action = ActionType.NACHTRAGEN, gnr = "32022")
    @RuleRequirement(Quartale.AQ)
    public static boolean labExemptionMissing(RuleContext ctx, Patient patient) {
        // Any of the three DM codes in the billing quarter is enough to suggest 32022.
        return patient.hasLeistung("99210|99212|99214", ctx.billingQuartal)
                && !patient.hasLeistung("32022", ctx.billingQuartal);
    }

    /* DMP DM2 ohne gesicherte Leitdiagnose */
    @Rule(name = "DMP DM2 {gnr} ohne gesicherte Leitdiagnose",
            action = ActionType.UEBERPRUEFEN, gnr = "99210|99212|99214")
    @RuleRequirement(Quartale.AQ)
    public static boolean dm2MissingDiagnosis(RuleContext ctx, Patient patient, String leistung) {
        // E11 through E14 are accepted, but E10 is not.
        return patient.hasLeistung(leistung, ctx.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("E11|E12|E13|E14", "G", ctx.billingQuartal);
    }

    /* DMP DM ohne gesicherte Leitdiagnose */
    @Rule(name = "DMP DM ({gnr}) nur mit entsprechender gesicherter Diagnose abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "99211|99214|99217A|99217B|99221|99224|99225|99226|99241|99246|99247|99249|99251")
    @RuleRequirement(Quartale.AQ)
    public static boolean dmDiagnosisRequired(RuleContext ctx, Patient patient, String leistung) {
        // This list is wider than the DM2 check: it accepts E10 through E14 and O24.
        return patient.hasLeistung(leistung, ctx.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14|O24", "G", ctx.billingQuartal);
    }

    /* Einzelberatung ohne DMP-Einschreibung */
    @Rule(name = "Patient muss für Einzelberatung im DMP eingeschrieben sein",
            action = ActionType.ENTFERNEN, gnr = "99216|99217")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean einzelberatungNotEnrolled(RuleContext ctx, Patient patient, String leistung) {
        // A service in the billing quarter also falls inside this four-quarter window, so this
        // early return is taken whenever the check on the next statement could be true.
        if (patient.hasLeistung(leistung, Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))) {
            return false;
        }
        return patient.hasLeistung(leistung, ctx.billingQuartal)
                && !patient.hasLeistung("99210|99212|99214|99215", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2));
    }

    /* DMP DM1 ohne gesicherte Leitdiagnose E10 */
    @Rule(name = "DMP DM1 ohne gesicherte Leitdiagnose E10",
            action = ActionType.UEBERPRUEFEN, gnr = "99210|99212|99214")
    @RuleRequirement(Quartale.AQ)
    public static boolean dm1MissingDiagnosis(RuleContext ctx, Patient patient, String leistung) {
        return patient.hasLeistung(leistung, ctx.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("E10", "G", ctx.billingQuartal);
    }

    /* DMP DM mehrmals pro Fall */
    @Rule(name = "{gnr} ist nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "99210|99212|99214")
    @RuleRequirement(Quartale.AQ)
    public static boolean dmGnrOnlyOncePerCase(RuleContext ctx, Patient patient, String leistung) {
        // This has the same more-than-once threshold as the other DMP groups.
        return patient.getLeistungCount(leistung, ctx.billingQuartal) > 1;
    }

    /* Betreuungspauschale droht Ausschreibung (DM1/DM2) */
    @Rule(name = "DMP DM1/2 Patienten mit Betreuungspauschale ohne Dokumentationsziffer in den letzten 2 Quartalen, Ausschreibung droht",
            action = ActionType.ENTFERNEN, gnr = "99214")
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean dm2CareWithoutDocRecent(RuleContext ctx, Patient patient) {
        // This has the same shape again: 99210 only in quartalMinus1, and 99212 in quartalMinus1
        // or the billing quarter.
        return patient.hasLeistung("99214", ctx.billingQuartal)
                && !patient.hasLeistung("99210", ctx.quartalMinus1)
                && !patient.hasLeistung("99212", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1));
    }

    /* DMP DM2 nicht eingeschrieben, aber eventuell einschreibbar (Hausarzt) */
    @Rule(name = "DMP DM2 möglich Hausärzte",
            action = ActionType.POTENTIAL, gnr = "99210", apk = ApkModus.HAUSARZT)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean dm2PotentialHausarzt(RuleContext ctx, Patient patient) {
        // E11 or E14 in any of the three quarters, with no 99210/99212 in them, counts as a
        // possible enrolment.
        return patient.hasDiagnoseBeginntMit("E11|E14", "G", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2))
                && !patient.hasLeistung("99210|99212", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2))
                && (patient.hasLeistungBeginntMit("0300", ctx.billingQuartal)
                || patient.hasLeistung("88194", ctx.billingQuartal));
    }

    /* DMP DM1 nicht eingeschrieben, aber eventuell einschreibbar */
    @Rule(name = "DMP DM1 möglich Hausärzte",
            action = ActionType.POTENTIAL, gnr = "99210", apk = ApkModus.HAUSARZT)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean dm1PotentialHausarzt(RuleContext ctx, Patient patient) {
        // This is the same as the DM2 potential rule, keyed on E10.
        return patient.hasDiagnoseBeginntMit("E10", "G", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2))
                && !patient.hasLeistung("99210|99212", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2))
                && (patient.hasLeistungBeginntMit("0300", ctx.billingQuartal)
                || patient.hasLeistung("88194", ctx.billingQuartal));
    }

    /* Mitbehandlung 99226 nur bei Augenärzten, Nephrologen oder fachärztlichen Internisten */
    @Rule(name = "Mitbehandlung i. S. von DMP (99226) nur bei Augenärzten, Nephrologen und fachärztlichen Internisten abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "99226")
    @RuleRequirement(Quartale.AQ)
    public static boolean mitbehandlungSpecialistOnly(RuleContext ctx, Patient patient) {
        // 99226 is removed unless some service in the billing quarter begins with 06 or 13.
        return patient.hasLeistung("99226", ctx.billingQuartal)
                && !patient.hasLeistungBeginntMit("06|13", ctx.billingQuartal);
    }

}
