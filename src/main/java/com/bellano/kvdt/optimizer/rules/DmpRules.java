/*
 * Checks billing data for disease management programs in the Berlin and Brandenburg KV regions.
 * isDmpApplicable picks the region's program list and stores it in a static field, and
 * getDmpPrograms hands that list out. Each rule method takes one such program along with the
 * patient and the context. It compares the program's codes and diagnoses with what the patient has
 * in the billing quarter and up to two earlier quarters, and returns one code to add, remove,
 * check or flag as potential, or null. getDmpPrograms returns null until isDmpApplicable has
 * matched a region.
 */
package com.bellano.kvdt.optimizer.rules;

import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleConfigs;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.misc.LeistungsCodeBuilder;
import com.bellano.kvdt.optimizer.misc.LeistungPredicates;

import java.util.Arrays;
import java.util.List;

@Rules(RuleCategory.DMP)
public class DmpRules
{
    /**
     * Shared by all callers and replaced on each matching isDmpApplicable call; it stays null
     * until Berlin or Brandenburg has been matched once, and a non-matching call leaves any
     * earlier list in place.
     */
    private static List<LeistungsCodeBuilder> dmpPrograms;
    
    /**
     * Returns true and sets dmpPrograms for Berlin or Brandenburg, checking Berlin first; every
     * other KV returns false. Each region gets four programs (DM2, KHK, COPD, Asthma) with
     * region-specific codes, and only the Asthma entries carry the longer version string ending in
     * 0400.
     */
    @RulePrerequisite
    public static boolean isDmpApplicable(RuleContext ctx)
    {
        if (ctx.isKv("Berlin"))
        {
            dmpPrograms = Arrays.asList(
                new LeistungsCodeBuilder()
                    .setValue("DMP DM2")
                    .setFirstSecond("99101", "99102")
                    .setFourth("E11")
                    .setThird("32022")
                    .setVersion("0300|13"),
                new LeistungsCodeBuilder()
                    .setValue("DMP KHK")
                    .setFirstSecond("99180", "99181")
                    .setFourth("I25")
                    .setCodes("99188", "99190", "I50")
                    .setVersion("0300|13"),
                new LeistungsCodeBuilder()
                    .setValue("DMP COPD")
                    .setFirstSecond("99201C", "99202C")
                    .setFourth("J44")
                    .setPrimary("99203C")
                    .setVersion("0300|13"),
                new LeistungsCodeBuilder()
                    .setValue("DMP Asthma")
                    .setFirstSecond("99201A", "99202A")
                    .setFourth("J45")
                    .setPrimary("99203A")
                    .setVersion("0300|13|0400")
            );
        }
        else if (ctx.isKv("Brandenburg"))
        {
            dmpPrograms = Arrays.asList(
                new LeistungsCodeBuilder()
                    .setValue("DMP DM2")
                    .setFirstSecond("96010", "96011")
                    .setTrailing("96015")
                    .setFourth("E11")
                    .setPrimary("96012")
                    .setThird("32022")
                    .setVersion("0300|13"),
                new LeistungsCodeBuilder()
                    .setValue("DMP KHK")
                    .setFirstSecond("96430", "96431")
                    .setLeading("96434")
                    .setFourth("I25")
                    .setVersion("0300|13"),
                new LeistungsCodeBuilder()
                    .setValue("DMP COPD")
                    .setFirstSecond("96510", "96511")
                    .setFourth("J44")
                    .setPrimary("96512")
                    .setVersion("0300|13"),
                new LeistungsCodeBuilder()
                    .setValue("DMP Asthma")
                    .setFirstSecond("96610", "96611")
                    .setFourth("J45")
                    .setPrimary("96612")
                    .setVersion("0300|13|0400")
            );
        }
        else
        {
            return false;
        }
        return true;
    }
    
    /**
     * Admits only patients for whom isHzvPatientInBillingQuartal holds and isHzvPatient does not;
     * both checks are delegated to the context.
     */
    @RulePrerequisite
    public static boolean isDmpPatientEligible(RuleContext ctx, Patient patient)
    {
        return ctx.isHzvPatientInBillingQuartal(patient) && !ctx.isHzvPatient(patient);
    }

    /**
     * Returns the shared list itself; Arrays.asList makes it fixed-size, so callers cannot add or
     * remove programs.
     */
    @RuleConfigs
    public static List<LeistungsCodeBuilder> getDmpPrograms()
    {
        return dmpPrograms;
    }
    
    /**
     * Fires when the program's combined code is present in the billing quarter but its code is
     * not, and suggests which code to add. Programs without a code never fire.
     */
    @Rule(name = "Dokumentationsziffern ohne Betreuungsziffer", action = ActionType.NACHTRAGEN)
    @RuleRequirement(Quartale.AQ)
    public static String checkDokumentationOhneBetreuung(RuleContext ctx, Patient patient, LeistungsCodeBuilder program)
    {
        if (program.getCode() != null)
        {
            // 1ten Dokumentationscode
            if (!(program.hasCombined(patient, ctx.billingQuartal)) || patient.hasLeistung(program.getCode(), ctx.billingQuartal))
            {
                return null;
            }
            // 2te Dokumentation ohne 1ter Betreuung
            else if (!patient.hasLeistung(program.getCode(), ctx.billingQuartal))
            {
                // ist hier die Leitdiagnose gesichert
                if (program.getSecondary() != null && patient.hasDiagnoseBeginntMit(program.getTertiary(), "G", ctx.billingQuartal))
                {
                    return program.getSecondary();
                }
                else
                {
                    // Also taken whenever no secondary code is configured, whatever the diagnoses.
                    return program.getPrimary();
                }
            }
        }
        return null;
    }
    
    /**
     * Mirror of the previous rule: fires when the code is billed in the billing quarter but no
     * combined code is.
     */
    @Rule(name = "Betreuungsziffer {bziffer} ohne Dokumentationsziffer", action = ActionType.NACHTRAGEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static String checkBetreuungOhneDokumentation(RuleContext ctx, Patient patient, LeistungsCodeBuilder program, Action action)
    {
        if (program.getCode() != null)
        {
            // 1te Dokumentation dabei -> ok
            if ((program.hasCombined(patient, ctx.billingQuartal)) || !(patient.hasLeistung(program.getCode(), ctx.billingQuartal)))
            {
                return null;
            }
            else
            {
                // Fills the {bziffer} placeholder of the rule name with the billed code.
                action.setParameter("bziffer", program.getCode());
                // A combined code in the previous quarter means the second code is suggested
                // instead of the first.
                if (program.hasCombined(patient, ctx.quartalMinus1))
                {
                    return program.getSecond();
                }
                else
                {
                    // With a trailing code, as in Brandenburg DM2 (96015), the result is the first
                    // code followed by "/96015"; without one it is the first code alone.
                    return program.getFirst() + (program.getTrailing() != null ? "/" + program.getTrailing() : "");
                }
            }
        }
        return null;
    }
    
    /**
     * Compares the LANR on the code billed in the billing quarter with the LANR on the newest
     * combined code. If a different LANR documented last, the code chosen as in the other rules is
     * reported for removal: the secondary code if one is configured and the tertiary diagnosis is
     * marked G, else the primary code.
     */
    @Rule(name = "Letzte Dokumentationsziffer von anderem Arzt, d.h. Betreuungsziffer ohne weitere Dokumentation durch aktuellen Arzt nicht möglich", action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String checkLetzteDokumentationAnderArzt(RuleContext ctx, Patient patient, LeistungsCodeBuilder program)
    {
        if (program.getCode() != null && patient.hasLeistung(program.getCode(), ctx.billingQuartal))
        {
            String lanr = patient.getAPK(false, ctx.billingQuartal, 1L,
                    LeistungPredicates.gnrIn(program.getCode())).getLanr();
            // check last dokumentation code of tertiary
            String otherLanr = null;
            // Quarters are searched from the billing quarter backwards, so the first quarter with
            // a combined code decides whose LANR is compared.
            if (program.hasCombined(patient, ctx.billingQuartal))
            {
                otherLanr = patient.getAPK(false, ctx.billingQuartal, 1L,
                        LeistungPredicates.gnrIn(program.getCombinedCode())).getLanr();
            }
            else if (program.hasCombined(patient, ctx.quartalMinus1))
            {
                otherLanr = patient.getAPK(false, ctx.quartalMinus1, 1L,
                        LeistungPredicates.gnrIn(program.getCombinedCode())).getLanr();
            }
            else if (program.hasCombined(patient, ctx.quartalMinus2))
            {
                otherLanr = patient.getAPK(false, ctx.quartalMinus2, 1L,
                        LeistungPredicates.gnrIn(program.getCombinedCode())).getLanr();
            }
            // With no combined code in any of the three quarters otherLanr stays null and nothing
            // is reported.
            if (otherLanr != null && !otherLanr.equals(lanr))
            {
                if (program.getSecondary() != null && patient.hasDiagnoseBeginntMit(program.getTertiary(), "G", ctx.billingQuartal))
                {
                    return program.getSecondary();
                }
                else
                {
                    return program.getPrimary();
                }
            }
        }
        return null;
    }
    
    /**
     * When both the first and the second code are billed in the billing quarter, one is returned
     * for removal: the first if the previous quarter already had a combined code, otherwise the
     * second.
     */
    @Rule(name = "Dokumentationsziffern nebeneinander (d.h. eine muss abgesetzt werden)", action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static String checkDokumentationNebeneinander(RuleContext ctx, Patient patient, LeistungsCodeBuilder program)
    {
        if ((program.hasFirst(patient, ctx.billingQuartal))
            && (program.hasSecond(patient, ctx.billingQuartal)))
        {
            if (program.hasCombined(patient, ctx.quartalMinus1))
            {
                return program.getFirst();
            }
            else
            {
                return program.getSecond();
            }
        }
        return null;
    }

    /**
     * Checks the leading code before the trailing one, so if both clash with a first or second
     * code only the leading code is returned. In the lists set up above only Brandenburg KHK has a
     * leading code (96434) and only Brandenburg DM2 a trailing one (96015).
     */
    @Rule(name = "Dokumentationsziffern nebeneinander (d.h. eine muss abgesetzt werden)", action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static String checkDokumentationNebeneinanderSecond(RuleContext ctx, Patient patient, LeistungsCodeBuilder program)
    {
        if (program.getLeading() != null
                && (program.hasFirst(patient, ctx.billingQuartal) || program.hasSecond(patient, ctx.billingQuartal))
                && patient.hasLeistung(program.getLeading(), ctx.billingQuartal))
        {
            return program.getLeading();
        }
        else if (program.getTrailing() != null
                && (program.hasFirst(patient, ctx.billingQuartal) || program.hasSecond(patient, ctx.billingQuartal))
                && patient.hasLeistung(program.getTrailing(), ctx.billingQuartal))
        {
            return program.getTrailing();
        }
        return null;
    }
    
    /**
     * Needs both primary and secondary codes billed in the billing quarter. With a G diagnosis on
     * the tertiary code the primary is returned for removal and the secondary kept, otherwise the
     * reverse, matching the choice the adding rules make.
     */
    @Rule(name = "Betreuungsziffern nebeneinander (d.h. eine muss abgesetzt werden)", action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static String checkBetreuungNebeneinander(RuleContext ctx, Patient patient, LeistungsCodeBuilder program)
    {
        if (program.getSecondary() != null
                && patient.hasLeistung(program.getPrimary(), ctx.billingQuartal)
                && patient.hasLeistung(program.getSecondary(), ctx.billingQuartal))
        {
            // ist hier die Leitdiagnose gesichert
            if (patient.hasDiagnoseBeginntMit(program.getTertiary(), "G", ctx.billingQuartal))
            {
                return program.getPrimary();
            }
            else
            {
                return program.getSecondary();
            }
        }
        return null;
    }

    /**
     * Suggests adding the code when a combined code exists one or two quarters back, the patient
     * has a service starting with 0300 in the billing quarter, and neither the second code nor the
     * code itself is billed there.
     */
    @Rule(name = "Betreuungsziffer möglich, da Dokumentation in letzten 2 Quartalen und anwesend", action = ActionType.NACHTRAGEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String checkBetreuungMoeglich(RuleContext ctx, Patient patient, LeistungsCodeBuilder program)
    {
        if (program.getCode() != null
                && (program.hasCombined(patient, ctx.quartalMinus2) || program.hasCombined(patient, ctx.quartalMinus1))
                && patient.hasLeistungBeginntMit("0300", ctx.billingQuartal)
                && !program.hasSecond(patient, ctx.billingQuartal)
                && !patient.hasLeistung(program.getCode(), ctx.billingQuartal))
        {
            return program.getCode();
        }
        return null;
    }

    /**
     * Flags the second code when it is billed now but neither of the two previous quarters has a
     * combined code.
     */
    @Rule(name = "Der Patient wurde in den 2 Vorquartalen nicht mehr dokumentiert, es besteht die Möglichkeit, dass er aus dem DMP gefallen ist. (Eventuell ist der Patient auch in diesem Quartal zu Ihnen ins DMP gewechselt.)", action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String checkFallAusDmp(RuleContext ctx, Patient patient, LeistungsCodeBuilder program)
    {
        if (program.hasSecond(patient, ctx.billingQuartal)
                && !program.hasCombined(patient, ctx.quartalMinus1)
                && !program.hasCombined(patient, ctx.quartalMinus2))
        {
            return program.getSecond();
        }
        return null;
    }

    /**
     * Same condition as checkFallAusDmp, narrowed to programs with a trailing code, so both rules
     * fire together for such a program; the result reads second code, slash, trailing code.
     */
    @Rule(name = "Folgedokumentationsziffer ohne Dokumentationsziffern in 2 Vorquartalen, kann Ersteinschreibung oder Hausarztwechsel sein", action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String checkFolgedokumentation(RuleContext ctx, Patient patient, LeistungsCodeBuilder program)
    {
        if (program.getTrailing() != null
                && program.hasSecond(patient, ctx.billingQuartal)
                && !program.hasCombined(patient, ctx.quartalMinus1)
                && !program.hasCombined(patient, ctx.quartalMinus2))
        {
            return program.getSecond() + "/" + program.getTrailing();
        }
        return null;
    }

    /**
     * Only programs with a third code take part, in the lists above both DM2 entries with 32022;
     * it is suggested when matchesPatient holds for the billing quarter and 32022 is not yet
     * billed.
     */
    @Rule(name = "Laborbefreiungsziffer 32022 eventuell vergessen/ansetzbar", action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static String checkLaborbefreiung(RuleContext ctx, Patient patient, LeistungsCodeBuilder program)
    {
        if (program.getThird() != null
                && program.matchesPatient(patient, ctx.billingQuartal)
                && !patient.hasLeistung(program.getThird(), ctx.billingQuartal))
        {
            return program.getThird();
        }
        return null;
    }

    /**
     * Sets {input} to the fourth code, e.g. E11 for DM2, then returns the first billed code from
     * the full code for which no diagnosis starting with the fourth code is marked G. Only one
     * code is reported even if several lack the diagnosis.
     */
    @Rule(name = "ohne gesicherte Leitdiagnose {input}", action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static String checkLeitdiagnoseMissing(RuleContext ctx, Patient patient, Action action, LeistungsCodeBuilder program)
    {
        action.setInput(program.getFourth());
        // The character class makes the pipe a literal separator; a full code without pipes yields
        // a single entry.
        for (String code : program.getFullCode().split("[|]"))
        {
            if (patient.hasLeistung(code, ctx.billingQuartal)
                    && !patient.hasDiagnoseBeginntMit(program.getFourth(), "G", ctx.billingQuartal))
            {
                return code;
            }
        }
        return null;
    }

    /**
     * Fires for a patient with a G diagnosis starting with the fourth code who matches the program
     * in none of the three quarters, while hasLeistungBeginntMit finds the version string, e.g.
     * "0300|13", in at least one of them; the first code is then suggested.
     */
    @Rule(name = "Potential vorhanden", action = ActionType.POTENTIAL)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String checkPotentialDokumentation(RuleContext ctx, Patient patient, LeistungsCodeBuilder program)
    {
        if (patient.hasDiagnoseBeginntMit(program.getFourth(), "G", ctx.billingQuartal)
                && !program.matchesPatient(patient, ctx.billingQuartal)
                && !program.matchesPatient(patient, ctx.quartalMinus1)
                && !program.matchesPatient(patient, ctx.quartalMinus2)
                && (patient.hasLeistungBeginntMit(program.getVersion(), ctx.billingQuartal)
                    || patient.hasLeistungBeginntMit(program.getVersion(), ctx.quartalMinus1)
                    || patient.hasLeistungBeginntMit(program.getVersion(), ctx.quartalMinus2)))
        {
            return program.getFirst();
        }
        return null;
    }

    /**
     * Same conditions as checkPotentialDokumentation plus a configured code, so both rules fire
     * together. It suggests the secondary code when configured and the tertiary diagnosis is
     * marked G, else the primary code.
     */
    @Rule(name = "Potential vorhanden (Betreuungsziffer)", action = ActionType.POTENTIAL)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String checkPotentialBetreuung(RuleContext ctx, Patient patient, LeistungsCodeBuilder program)
    {
        if (patient.hasDiagnoseBeginntMit(program.getFourth(), "G", ctx.billingQuartal)
                && !program.matchesPatient(patient, ctx.billingQuartal)
                && !program.matchesPatient(patient, ctx.quartalMinus1)
                && !program.matchesPatient(patient, ctx.quartalMinus2)
                && (patient.hasLeistungBeginntMit(program.getVersion(), ctx.billingQuartal)
                    || patient.hasLeistungBeginntMit(program.getVersion(), ctx.quartalMinus1)
                    || patient.hasLeistungBeginntMit(program.getVersion(), ctx.quartalMinus2))
                && program.getCode() != null)
        {
            // ist hier die Leitdiagnose gesichert
            if (program.getSecondary() != null && patient.hasDiagnoseBeginntMit(program.getTertiary(), "G", ctx.billingQuartal))
            {
                return program.getSecondary();
            }
            else
            {
                return program.getPrimary();
            }
        }
        return null;
    }
}
