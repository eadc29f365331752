/*
 * Groups per-region checks for practice-specific codes (Praxisbesonderheiten) into nested classes,
 * each tagged @Rules(SONDERVERTRAEGE); the outer class only holds them. Each nested class has a
 * prerequisite that tests ctx.isKv against a region name, and its single rule uses the same
 * lapsed-code test as LaborRules.isLabExemptionLapsed on that region's code list. The Sachsen
 * group adds the patient-level HZV prerequisite, while the Brandenburg and Thüringen groups depend
 * only on the context. No state is shared between the classes.
 */
package com.bellano.kvdt.optimizer.rules;

import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;

import static com.bellano.kvdt.model.ActionType.UEBERPRUEFEN;
import static com.bellano.kvdt.optimizer.RuleCategory.SONDERVERTRAEGE;
import static com.bellano.kvdt.optimizer.misc.Quartale.AQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VQ;

public class SonderVertragsRules {
    @Rules(SONDERVERTRAEGE)
    public static class BrandenburgRules {
        /**
         * This prerequisite takes only the context, so it decides per region and never looks at a
         * patient.
         */
        @RulePrerequisite
        public static boolean isBrandenburg(final RuleContext ctx) {
            return ctx.isKv("Brandenburg");
        }

        @Rule(name = "Praxisbesonderheit mit {gnr} in VQ ohne {gnr} in AQ", action = UEBERPRUEFEN, gnr = "99301|99303|99304|99305|99306|99307|99310|99312|99313|99314|99315|99316|99317|99318" +
                "|99319|99320|99321|99322|99323|99324|99325|99326|99330|99331|99333|99334|99350")
        @RuleRequirement({AQ, VQ})
        public static boolean isLapsedExemption(final RuleContext ctx, final Patient p, final String gnrs) {
            // The rule flags a code from the list that was billed in the previous quarter but not
            // in the current one, when the patient has a 0300 service this quarter. gnrs is
            // matched as passed.
            return p.hasLeistung(gnrs, ctx.quartalMinus1)
                    && p.hasLeistungBeginntMit("0300", ctx.billingQuartal)
                    && !p.hasLeistung(gnrs, ctx.billingQuartal);
        }
    }

    @Rules(SONDERVERTRAEGE)
    public static class ThueringenRules {
        @RulePrerequisite
        public static boolean isThuringia(final RuleContext ctx) {
            return ctx.isKv("Thüringen");
        }

        /**
         * The list mixes plain codes with A-suffixed codes, and each variant must appear
         * explicitly to be matched.
         */
        @Rule(name = "Praxisbesonderheit mit {gnr} in VQ ohne {gnr} in AQ", action = UEBERPRUEFEN, gnr = "99727|99732|99733|99736|99737|99738|99739|99740|99741|99742|99743|99745" +
                "|99746|99747|99748|99750|99710A|99712A|99713A|99714A|99715A|99716A|99717A|99718A|99719A|99720A|99721A" +
                "|99722A|99723A|99724A|99725A|99726A|99728A|99731A|99734A|99744A|99749A|99753|99754|99755|99756|99757" +
                "|99758|99759|99769|99770|99771|99772|99773|99751A|99762A|99763A|99764A|99765A|99766A|99767A|99774A" +
                "|99775A|99776A|99777A|99778A|99779A|99780A|99781A|99782A|99783A|99784A|99785A|99786A|99787A|99788A" +
                "|99789A|99790A|99791A|99792A|99793A|99794A|99812|99815|99831|99795A|99796A|99798A|99799A|99800A|99801A" +
                "|99802A|99803A|99805A|99806A|99807A|99808A|99809A|99810A|99811A|99813A|99814A")
        @RuleRequirement({AQ, VQ})
        public static boolean isLapsedExemption(final RuleContext ctx, final Patient p, final String gnrs) {
            // Same test as the Brandenburg rule, applied to the Thüringen code list.
            return p.hasLeistung(gnrs, ctx.quartalMinus1)
                    && p.hasLeistungBeginntMit("0300", ctx.billingQuartal)
                    && !p.hasLeistung(gnrs, ctx.billingQuartal);
        }
    }

    @Rules(SONDERVERTRAEGE)
    public static class SachsenRules {
        @RulePrerequisite
        public static boolean isSaxony(final RuleContext ctx) {
            return ctx.isKv("Sachsen");
        }

        /**
         * This group is the only one here with two prerequisites: one on the region and one on the
         * patient's HZV status, the same test used in HausUndHeimRules and LaborRules.
         */
        @RulePrerequisite
        public static boolean checkPrerequisite(final RuleContext ctx, final Patient p) {
            return ctx.isHzvPatientInBillingQuartal(p) && !ctx.isHzvPatient(p);
        }

        @Rule(name = "Praxisbesonderheit mit {gnr} in VQ ohne {gnr} in AQ", action = UEBERPRUEFEN, gnr = "99313X|99313Y|99313Z|99343K|99353Z|99910A|99910B|99910C|99910D|99910E|99910F" +
                "|99910G|99910H|99910I|99910J|99910K|99910L|99910M|99910N|99910O|99910Q|99910R|99910T|99910U|99910X" +
                "|99910Y|99910Z|99911B|99911C|99911G|99911H|99911I|99911Q|99911R|99911S|99913Z|99915H|99915J|99915Z")
        @RuleRequirement({AQ, VQ})
        public static boolean isLapsedExemption(final RuleContext ctx, final Patient p, final String gnrs) {
            // Same lapsed-code test as the other regions, applied to the Sachsen codes, most of
            // which carry a letter suffix.
            return p.hasLeistung(gnrs, ctx.quartalMinus1)
                    && p.hasLeistungBeginntMit("0300", ctx.billingQuartal)
                    && !p.hasLeistung(gnrs, ctx.billingQuartal);
        }
    }
}
