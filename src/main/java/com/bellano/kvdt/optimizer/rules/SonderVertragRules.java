/*
 * Checks supplements for a special contract in Sachsen and Thüringen, in two rule groups that
 * share two static codes. BestehendeTeilnahmeRules.isApplicable sets those codes for the region
 * and enables its group when any patient has one of the region's listed codes in the billing
 * quarter or the three before it. Its rules suggest the codes for patients with 01732 billed.
 * AntragTeilnahmeRules only checks the region and reads the shared codes, so it depends on
 * isApplicable having run for the same region; otherwise both codes are still null.
 */
package com.bellano.kvdt.optimizer.rules;

import com.bellano.kvdt.importer.ContainerType;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;

public class SonderVertragRules
{
    /**
     * Set only by BestehendeTeilnahmeRules.isApplicable: Sachsen gives 99111A and 99111B,
     * Thüringen 99380 and 99384. Other regions leave them null or at the last values set.
     */
    private static String leistungCode;
    private static String alternateLeistungCode;

    /**
     * Assigns the shared code and returns the value assigned.
     */
    static String setLeistungCode(String input)
    {
        return leistungCode = input;
    }

    @Rules(RuleCategory.SONDERVERTRAEGE)
    public static class BestehendeTeilnahmeRules
    {
        /**
         * Assigns the codes before scanning, so they are set even when no patient qualifies and
         * false is returned. The scan stops at the first patient with any listed code in the
         * billing quarter or the three previous quarters; other regions return false without
         * setting anything.
         */
        @RulePrerequisite
        public static boolean isApplicable(RuleContext ctx)
        {
            if (ctx.isKv("Sachsen"))
            {
                setLeistungCode("99111A");
                alternateLeistungCode = "99111B";
                for (Patient patient : ctx.kvdtData.getPatients())
                {
                    if (patient.hasLeistung("99111A|99111B|99111G|99111L", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)))
                    {
                        return true;
                    }
                }
            }
            else if (ctx.isKv("Thüringen"))
            {
                setLeistungCode("99380");
                alternateLeistungCode = "99384";
                for (Patient patient : ctx.kvdtData.getPatients())
                {
                    if (patient.hasLeistung("99380|99381|99382|99384|99385", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)))
                    {
                        return true;
                    }
                }
            }
            return false;
        }

        @RulePrerequisite
        public static boolean isEligiblePatient(RuleContext ctx, Patient patient)
        {
            return ctx.isHzvPatientInBillingQuartal(patient) && !ctx.isHzvPatient(patient);
        }
        
        /**
         * Requires 01732 in the billing quarter, one of the three listed IKs, and an age of 35 to
         * 64 inclusive on the date of that 01732 entry, so 34 or 65 returns null. The shared code
         * is then suggested unless it is already billed or a G diagnosis starting with E10 to E14
         * exists.
         */
        @Rule(name = "Zuschlag {gnr} für die Messung des Taillenumfangs bei bereits bestehender Teilnahme möglich", action = ActionType.UEBERPRUEFEN)
        @RuleRequirement(Quartale.AQ)
        public static String getWaistMeasureBestehend(RuleContext ctx, Patient patient)
        {
            if (!patient.hasLeistung("01732", ctx.billingQuartal)) return null;

            if (patient.hasIk("107299005|107999013|105998018") && patient.getAlterAnTag(patient.getLeistung("01732", 1L, ctx.billingQuartal).getDatum()) >= 35 && patient.getAlterAnTag(patient.getLeistung("01732", 1L, ctx.billingQuartal).getDatum()) <= 64)
            {
                // Zuschlag 1
                if (patient.hasLeistung("01732", ctx.billingQuartal) && !patient.hasLeistung(leistungCode, ctx.billingQuartal) && !patient.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14", "G", ctx.billingQuartal))
                {
                    return leistungCode;
                }
            }

            return null;
        }

        /**
         * Same checks as getWaistMeasureBestehend, but tests and returns the alternate code.
         */
        @Rule(name = "Zuschlag {gnr} für die Bestimmung bzw. Veranlassung des SKW/GFR bei bereits bestehender Teilnahme möglich", action = ActionType.UEBERPRUEFEN)
        @RuleRequirement(Quartale.AQ)
        public static String getSkwGfrBestehend(RuleContext ctx, Patient patient)
        {
            if (!patient.hasLeistung("01732", ctx.billingQuartal)) return null;

            if (patient.hasIk("107299005|107999013|105998018") && patient.getAlterAnTag(patient.getLeistung("01732", 1L, ctx.billingQuartal).getDatum()) >= 35 && patient.getAlterAnTag(patient.getLeistung("01732", 1L, ctx.billingQuartal).getDatum()) <= 64)
            {
                // Zuschlag 2
                if (patient.hasLeistung("01732", ctx.billingQuartal) && !patient.hasLeistung(alternateLeistungCode, ctx.billingQuartal) && !patient.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14", "G", ctx.billingQuartal))
                {
                    return alternateLeistungCode;
                }
            }
            return null;
        }
    }

    /**
     * Runs for Sachsen or Thüringen without setting the shared codes, so its rules return whatever
     * BestehendeTeilnahmeRules.isApplicable set last.
     */
    @Rules(RuleCategory.SONDERVERTRAEGE)
    public static class AntragTeilnahmeRules
    {
        @RulePrerequisite
        public static boolean isSachsenOrThueringen(RuleContext ctx)
        {
            return ctx.isKv("Sachsen") || ctx.isKv("Thüringen");
        }
        
        /**
         * Takes the age on the date of the service starting with 0300 in the billing quarter
         * instead of 01732. It also needs an AMBULANT Schein in the billing quarter, the shared
         * code unbilled and no G diagnosis starting with E10 to E14.
         */
        @Rule(name = "Zuschlag {gnr} für die Messung des Taillenumfangs bei Antrag der Teilnahme möglich", action = ActionType.POTENTIAL, apk = ApkModus.HAUSARZT)
        @RuleRequirement(Quartale.BIS_VORJAHR)
        public static String getWaistMeasureAntrag(RuleContext ctx, Patient patient)
        {
            if (!patient.hasLeistungBeginntMit("0300", ctx.billingQuartal))
            {
                return null;
            }

            if (patient.hasIk("107299005|107999013|105998018") && patient.getAlterAnTag(patient.getLeistungBeginntMit("0300", 1L, ctx.billingQuartal).getDatum()) >= 35 && patient.getAlterAnTag(patient.getLeistungBeginntMit("0300", 1L, ctx.billingQuartal).getDatum()) <= 64)
            {
                // A single 01732 in any quarter from Quartal.getBisVorjahr ends the check with
                // null.
                for (Quartal quartal : Quartal.getBisVorjahr(ctx.billingQuartal))
                {
                    if (patient.hasLeistung("01732", quartal))
                    {
                        return null;
                    }
                }

                if (patient.hasLeistungBeginntMit("0300", ctx.billingQuartal) && !patient.hasLeistung(SonderVertragRules.leistungCode, ctx.billingQuartal) && !patient.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14", "G", ctx.billingQuartal) && patient.hasSchein(ContainerType.AMBULANT, ctx.billingQuartal))
                {
                    return SonderVertragRules.leistungCode;
                }
            }

            return null;
        }

        /**
         * Mirrors getWaistMeasureAntrag with the alternate code.
         */
        @Rule(name = "Zuschlag {gnr} für die Bestimmung bzw. Veranlassung des SKW/GFR bei Antrag der Teilnahme möglich", action = ActionType.POTENTIAL, apk = ApkModus.HAUSARZT)
        @RuleRequirement(Quartale.BIS_VORJAHR)
        public static String getSkwGfrAntrag(RuleContext ctx, Patient patient)
        {
            if (!patient.hasLeistungBeginntMit("0300", ctx.billingQuartal))
            {
                return null;
            }

            if (patient.hasIk("107299005|107999013|105998018") && patient.getAlterAnTag(patient.getLeistungBeginntMit("0300", 1L, ctx.billingQuartal).getDatum()) >= 35 && patient.getAlterAnTag(patient.getLeistungBeginntMit("0300", 1L, ctx.billingQuartal).getDatum()) <= 64)
            {
                for (Quartal quartal : Quartal.getBisVorjahr(ctx.billingQuartal))
                {
                    if (patient.hasLeistung("01732", quartal))
                    {
                        return null;
                    }
                }

                if (patient.hasLeistungBeginntMit("0300", ctx.billingQuartal) && !patient.hasLeistung(SonderVertragRules.alternateLeistungCode, ctx.billingQuartal) && !patient.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14", "G", ctx.billingQuartal) && patient.hasSchein(ContainerType.AMBULANT, ctx.billingQuartal))
                {
                    return SonderVertragRules.alternateLeistungCode;
                }
            }

            return null;
        }
    }
}
