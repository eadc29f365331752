package com.bellano.kvdt.optimizer.rules.hzv.bkk;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;

// AOK HzV rules for geriatric basic assessments and geriatric care visits.
@Rules(RuleCategory.HZV)
public class AokHzvRules {

    /**
     * This rule asks for a check rather than a removal. It applies only to the billing quarter.
     */
    @Rule(name = "HzV AOK hausärztliches geriatrisches Basisassessment (03360) ist nur ab einem Alter von 70 Jahren abrechnungsfähig, es sei denn, der Patient hat eine spezifische Diagnose (Alzheimer, Parkinson, Demenz…)",  action = ActionType.UEBERPRUEFEN,   gnr = "03360",  hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkBasisassessmentAgeUnder70(RuleContext context, Patient patient) {
        // The age is taken on the date of the first 03360 in the billing quarter, not on the date
        // of the 0000. The hasLeistung check comes first, so that lookup only runs when an 03360
        // exists. Diagnoses match by prefix, so "F04" also matches longer codes that start with
        // it.
        return  /* Leistung Basisassessment vorhanden */
                patient.hasLeistung(Hzv.BAYERN_AOK.gnr("03360"), context.billingQuartal) &&
                /* aber Patient ist jünger 70 */
                patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("03360"), 1L, context.billingQuartal).getDatum()) < 70 &&
                /* und Patient hat keine spezifische Diagnose */
                !patient.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F04|F05.0|F05.1|F05.8|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F07.0|F07.1|F07.2|F07.8|F10.0|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F21|F22.0|F22.8|F23.0|F23.1|F23.2|F23.3|F23.8|F24|F25.0|F25.1|F25.2|F25.8|G20.1|G20.2|G21.1|G21.2|G21.3|G21.4|G21.8|G30.0|G30.1|G30.8|G30.9|G35.0|G35.1|G35.2|G35.3|I24.1|I25.3|I25.5|I69.0|I69.1|I69.2|I69.3|I69.4|R47.0|R47.1|Z74.0|Z74.1|Z74.2|Z74.3",
                        "G", context.billingQuartal);

    }


    /**
     * The four quarter requirements are needed because the check for an earlier 03360 looks back
     * over the billing quarter and the three quarters before it.
     */
    @Rule(name = "HzV AOK hausärztliches geriatrisches Basisassessment (03360) Patient älter als 69 Jahre.", action = ActionType.POTENTIAL, gnr = "03360", hzv = Hzv.BAYERN_AOK, apk = ApkModus.HAUSARZT)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean suggestBasisassessmentOver69(RuleContext context, Patient patient) {

        /* wenn Leistung 0004 vorhanden dann STOP */
        if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), context.billingQuartal)) {
            // A 0004 in the billing quarter suppresses this suggestion, whatever the age or
            // diagnoses.
            return false;
        }

        // This rule and the under-70 rule split patients by age. Because "> 69" and "< 70" are
        // complementary for whole-year ages, each patient can match at most one of the two
        // suggestions. Age is measured on the date of the first 0000 in the billing quarter. The
        // hasLeistung(0000) check comes first so that this lookup only runs when a 0000 exists.
        return  patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal) &&
                !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("03360"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) &&
                patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) > 69 &&
                (patient.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F04|F05.0|F05.1|F05.8|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F07.0|F07.1|F07.2|F07.8|F10.0|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F21|F22.0|F22.8|F23.0|F23.1|F23.2|F23.3|F23.8|F24|F25.0|F25.1|F25.2|F25.8|G20.1|G20.2|G21.1|G21.2|G21.3|G21.4|G21.8|G30.0|G30.1|G30.8|G30.9|G35.0|G35.1|G35.2|G35.3|I24.1|I25.3|I25.5|I69.0|I69.1|I69.2|I69.3|I69.4|R47.0|R47.1|Z74.0|Z74.1|Z74.2|Z74.3",
                        "G", context.billingQuartal) ||
                patient.hasDiagnoseBeginntMit("E41|F03|F04|F05|F06|F07|F08|F09|F32|F33|F41|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G31|G32|G54.6|G81.0|G81.1|H81|H82|I60|I61|I62|I63|I64|I65|I66|I67|I68|I69|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R54|R64|U50|U51|Z74|Z99.3",
                        "G", context.billingQuartal));
    }


    /**
     * Under-70 counterpart of suggestBasisassessmentOver69. It suggests 03360 only when the
     * patient has a diagnosis from the specific list.
     */
    @Rule(name = "HzV AOK hausärztliches geriatrisches Basisassessment (03360) Patient jünger als 70 Jahre, es liegt eine spezifische geriatrische Diagnose vor", action = ActionType.POTENTIAL, gnr = "03360", hzv = Hzv.BAYERN_AOK, apk = ApkModus.HAUSARZT)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean suggestBasisassessmentUnder70WithDiagnosis(RuleContext context, Patient patient) {

        /* wenn Leistung 0004 vorhanden dann STOP */
        if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), context.billingQuartal)) {
            // Same 0004 stop as in the over-69 suggestion.
            return false;
        }

        // Patients under 70 qualify only through the specific list. The broader second list is not
        // accepted here.
        return  patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal) &&
                !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("03360"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) &&
                patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) < 70 &&
                patient.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F04|F05.0|F05.1|F05.8|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F07.0|F07.1|F07.2|F07.8|F10.0|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F21|F22.0|F22.8|F23.0|F23.1|F23.2|F23.3|F23.8|F24|F25.0|F25.1|F25.2|F25.8|G20.1|G20.2|G21.1|G21.2|G21.3|G21.4|G21.8|G30.0|G30.1|G30.8|G30.9|G35.0|G35.1|G35.2|G35.3|I24.1|I25.3|I25.5|I69.0|I69.1|I69.2|I69.3|I69.4|R47.0|R47.1|Z74.0|Z74.1|Z74.2|Z74.3",
                        "G", context.billingQuartal);
    }



    /**
     * Duplicate 03362 in one quarter are flagged for removal.
     */
    @Rule(name = "HzV AOK hausärztliche geriatrische Betreuung (03362) ist nur ein Mal im Quartal abrechenbar",  action = ActionType.ENTFERNEN,   gnr = "03362",  hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkBetreuungMultiplePerQuarter(RuleContext context, Patient patient) {
        // "> 1" means two or more occurrences. A single 03362 passes.
        return  patient.getLeistungCount(Hzv.BAYERN_AOK.gnr("03362"), context.billingQuartal) > 1;
    }

    @Rule(name = "HzV AOK hausärztliche geriatrische Betreuung (03362) ist nur mit geriatriespezifischer Diagnose möglich", action = ActionType.UEBERPRUEFEN, gnr = "03362", hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkBetreuungRequiresGeriatricDiagnosis(RuleContext context, Patient patient) {
        // 03362 needs a match in either diagnosis list, at any age. This is looser than the
        // suggestion and assessment rules, where patients under 70 qualify only through the
        // specific list.
        return  patient.hasLeistung(Hzv.BAYERN_AOK.gnr("03362"), context.billingQuartal) &&
                !patient.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F04|F05.0|F05.1|F05.8|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F07.0|F07.1|F07.2|F07.8|F10.0|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F21|F22.0|F22.8|F23.0|F23.1|F23.2|F23.3|F23.8|F24|F25.0|F25.1|F25.2|F25.8|G20.1|G20.2|G21.1|G21.2|G21.3|G21.4|G21.8|G30.0|G30.1|G30.8|G30.9|G35.0|G35.1|G35.2|G35.3|I24.1|I25.3|I25.5|I69.0|I69.1|I69.2|I69.3|I69.4|R47.0|R47.1|Z74.0|Z74.1|Z74.2|Z74.3",
                        "G", context.billingQuartal) &&
                !patient.hasDiagnoseBeginntMit("E41|F03|F04|F05|F06|F07|F08|F09|F32|F33|F41|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G31|G32|G54.6|G81.0|G81.1|H81|H82|I60|I61|I62|I63|I64|I65|I66|I67|I68|I69|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R54|R64|U50|U51|Z74|Z99.3",
                        "G", context.billingQuartal);
    }

    @Rule(name = "HzV AOK hausärztliche geriatrische Betreuung (03362) benötigt 2 persönliche Arzt-Patienten-Kontakte im Quartal", action = ActionType.ENTFERNEN, gnr = "03362", hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkBetreuungRequiresTwoContacts(RuleContext context, Patient patient) {
        // This triggers for zero contacts as well as one. Removal is flagged only when 03362 is
        // actually billed.
        return  patient.getAPKCount(false, context.billingQuartal) < 2 &&
                patient.hasLeistung(Hzv.BAYERN_AOK.gnr("03362"), context.billingQuartal);
    }


    /**
     * Suggests 03362 when the quarter has at least two counted contacts (count > 1, matching the
     * "< 2" removal rule). An 03360 in the last four quarters is also required, so the suggestion
     * never triggers the missing-assessment removal rule.
     */
    @Rule(name = "HzV AOK hausärztliche geriatrische Betreuung (03362) möglich, da mehrere persönliche Arzt-Patienten-Kontakte im Quartal", action = ActionType.NACHTRAGEN, gnr = "03362", hzv = Hzv.BAYERN_AOK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean suggestBetreuungMultipleContacts(RuleContext context, Patient patient) {

        /* wenn Leistung 0004 vorhanden dann STOP */
        if (patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004"), context.billingQuartal)) {
            // Same 0004 stop, which matches the removal rule for 03362 billed together with 0004.
            return false;
        }

        /* wenn HzV Leistungen für das aktuelle Quartal vorhanden, Betreuung aber nicht dann hinweis Betreuung */
        return  patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0000"), context.billingQuartal) &&
                patient.getAPKCount(false, context.billingQuartal) > 1 &&
                !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("03362"), context.billingQuartal) &&
                /* Basisassessment im aktuellen Quartal oder den 3 Vorquartalen */
                patient.hasLeistung(Hzv.BAYERN_AOK.gnr("03360"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) &&
                (
                    /* ab 70 Jahren geriatrische Diagnose, unter 70 Jahren nur spezifische Diagnose */
                    (   patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) > 69 &&
                        (
                            patient.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F04|F05.0|F05.1|F05.8|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F07.0|F07.1|F07.2|F07.8|F10.0|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F21|F22.0|F22.8|F23.0|F23.1|F23.2|F23.3|F23.8|F24|F25.0|F25.1|F25.2|F25.8|G20.1|G20.2|G21.1|G21.2|G21.3|G21.4|G21.8|G30.0|G30.1|G30.8|G30.9|G35.0|G35.1|G35.2|G35.3|I24.1|I25.3|I25.5|I69.0|I69.1|I69.2|I69.3|I69.4|R47.0|R47.1|Z74.0|Z74.1|Z74.2|Z74.3",
                                    "G", context.billingQuartal) ||
                            patient.hasDiagnoseBeginntMit("E41|F03|F04|F05|F06|F07|F08|F09|F32|F33|F41|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G31|G32|G54.6|G81.0|G81.1|H81|H82|I60|I61|I62|I63|I64|I65|I66|I67|I68|I69|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R54|R64|U50|U51|Z74|Z99.3",
                                    "G", context.billingQuartal)
                        )
                    ) ||
                    (
                        patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("0000"), 1L, context.billingQuartal).getDatum()) < 70 &&
                        patient.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F04|F05.0|F05.1|F05.8|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F07.0|F07.1|F07.2|F07.8|F10.0|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F21|F22.0|F22.8|F23.0|F23.1|F23.2|F23.3|F23.8|F24|F25.0|F25.1|F25.2|F25.8|G20.1|G20.2|G21.1|G21.2|G21.3|G21.4|G21.8|G30.0|G30.1|G30.8|G30.9|G35.0|G35.1|G35.2|G35.3|I24.1|I25.3|I25.5|I69.0|I69.1|I69.2|I69.3|I69.4|R47.0|R47.1|Z74.0|Z74.1|Z74.2|Z74.3",
                                "G", context.billingQuartal)
                    )
                );
    }



    @Rule(name = "HzV AOK hausärztliche geriatrische Betreuung (03362) benötigt mindestens einen persönlichen APK im Quartal", action = ActionType.ENTFERNEN, gnr = "03362", hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkBetreuungRequiresPersonalApk(RuleContext context, Patient patient) {
        // Any service number starting with 0000, 0001 or 0002 in the billing quarter counts as a
        // personal contact.
        return  patient.hasLeistung(Hzv.BAYERN_AOK.gnr("03362"), context.billingQuartal) &&
                !patient.hasHzvLeistungBeginntMit("0000|0001|0002", Hzv.BAYERN_AOK, context.billingQuartal);
    }


    @Rule(name = "HzV AOK hausärztliche geriatrische Betreuung (03362) ist nur durch Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "03362", hzv = Hzv.BAYERN_AOK)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkBetreuungOnlyByCareDoctor(RuleContext context, Patient patient) {
        // 03362 billed together with 0004|0005 in the same quarter is flagged for removal.
        return  patient.hasLeistung(Hzv.BAYERN_AOK.gnr("03362"), context.billingQuartal) &&
                patient.hasLeistung(Hzv.BAYERN_AOK.gnr("0004|0005"), context.billingQuartal);
    }




    /**
     * Needs all four quarters because the 03360 lookup reaches back three quarters.
     */
    @Rule(name = "HzV AOK hausärztliche geriatrische Betreuung (03362) ist nur abrechnungsfähig wenn im aktuellen Quartal oder den 3 Vorquartalen ein geriatrisches Basisassessment druchgeführt wurde", action = ActionType.ENTFERNEN, gnr = "03362", hzv = Hzv.BAYERN_AOK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkBetreuungRequiresAssessmentInQuarters(RuleContext context, Patient patient) {
        // This flags a 03362 that has no 03360 in the billing quarter or the three quarters before
        // it. It fires only when the diagnosis and age condition would otherwise allow 03362. A
        // 03362 without a qualifying diagnosis is left to
        // checkBetreuungRequiresGeriatricDiagnosis. Age here is taken on the date of the 03362
        // itself, not on the date of the 0000.
        return  patient.hasLeistung(Hzv.BAYERN_AOK.gnr("03362"),  context.billingQuartal) &&
                !patient.hasLeistung(Hzv.BAYERN_AOK.gnr("03360"), Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) && (

                    /* ab 70 Jahren geriatrische Diagnose, unter 70 Jahren nur spezifische Diagnose */
                    (   patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("03362"), 1L, context.billingQuartal).getDatum()) > 69 &&
                       (     patient.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F04|F05.0|F05.1|F05.8|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F07.0|F07.1|F07.2|F07.8|F10.0|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F21|F22.0|F22.8|F23.0|F23.1|F23.2|F23.3|F23.8|F24|F25.0|F25.1|F25.2|F25.8|G20.1|G20.2|G21.1|G21.2|G21.3|G21.4|G21.8|G30.0|G30.1|G30.8|G30.9|G35.0|G35.1|G35.2|G35.3|I24.1|I25.3|I25.5|I69.0|I69.1|I69.2|I69.3|I69.4|R47.0|R47.1|Z74.0|Z74.1|Z74.2|Z74.3",
                                     "G", context.billingQuartal) ||
                             patient.hasDiagnoseBeginntMit("E41|F03|F04|F05|F06|F07|F08|F09|F32|F33|F41|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G31|G32|G54.6|G81.0|G81.1|H81|H82|I60|I61|I62|I63|I64|I65|I66|I67|I68|I69|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R54|R64|U50|U51|Z74|Z99.3",
                                     "G", context.billingQuartal)
                       )
                    ) ||
                    (   patient.getAlterAnTag(patient.getLeistung(Hzv.BAYERN_AOK.gnr("03362"), 1L, context.billingQuartal).getDatum()) < 70 &&
                        patient.hasDiagnoseBeginntMit("F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F04|F05.0|F05.1|F05.8|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06.7|F06.8|F07.0|F07.1|F07.2|F07.8|F10.0|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F21|F22.0|F22.8|F23.0|F23.1|F23.2|F23.3|F23.8|F24|F25.0|F25.1|F25.2|F25.8|G20.1|G20.2|G21.1|G21.2|G21.3|G21.4|G21.8|G30.0|G30.1|G30.8|G30.9|G35.0|G35.1|G35.2|G35.3|I24.1|I25.3|I25.5|I69.0|I69.1|I69.2|I69.3|I69.4|R47.0|R47.1|Z74.0|Z74.1|Z74.2|Z74.3",
                                "G", context.billingQuartal)
                    )
                );
    }


}
