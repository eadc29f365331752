/*
 * Checks anaesthesia billing codes for one patient in context.billingQuartal. Two
 * @RulePrerequisite methods decide whether the rules apply: one for the whole run and one for each
 * patient. Each @Rule method then returns true when its condition holds. The rules take three
 * forms: a count above a limit, two codes present together in the quarter or on one date (daily =
 * true, with a Date argument), and a dependent code present without its base code (NACHTRAGEN).
 * All methods are static and keep no state. The only shared value is the anaesthesiaChapter
 * predicate.
 */
package com.bellano.kvdt.optimizer.rules.anesthesia;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;

import java.util.Date;

/**
 * Every method is static and the class has no instance fields, so the rule methods depend only on
 * their arguments and the one static predicate.
 */
@Rules(RuleCategory.PAUSCHALEN)
public class AnaesthesiaFlatRates {
    /**
     * Built once and reused on every call of isAnaesthesiaChapterPresent, so the suffix "04" is
     * matched by the same predicate object for the whole run.
     */
    private static final LanrSuffixPredicate anaesthesiaChapter = new LanrSuffixPredicate("04");

    /**
     * Takes only the context and no patient, so it decides once for the run, not for each case. It
     * is true when the context reports a Fachgruppe that the suffix predicate matches.
     */
    @RulePrerequisite
    public static boolean isAnaesthesiaChapterPresent(RuleContext context) {
        return context.hasMatchingFachgruppe(anaesthesiaChapter);
    }

    // Only patients with at least one service from chapter 05 in the billing quarter
    @RulePrerequisite
    public static boolean isAnaesthesiaStartOfCase(RuleContext context, Patient patient) {
        // All three conditions must hold, and && stops at the first false one. The context must
        // report isHzvPatientInBillingQuartal and must not report isHzvPatient for this patient.
        // Only then is the patient searched for a code starting with "05" in the billing quarter.
        return context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient) &&
                patient.hasLeistungBeginntMit("05", context.billingQuartal);
    }

    /**
     * Counts every 05210 entry in the quarter and fires from the second one on. A count of 2
     * returns true, and counts of 1 or 0 return false. No date or LANR is compared, so entries
     * from different doctors add up.
     */
    @Rule(
            name = "Grundpauschale Anästhesiologie 05210 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "05210")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkBase05210Once(RuleContext context, Patient patient) {
        return patient.getLeistungCount("05210", context.billingQuartal) > 1;
    }

    /**
     * Uses the same count-above-one test as the 05210 rule, applied to 05211.
     */
    @Rule(
            name = "Grundpauschale Anästhesiologie 05211 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "05211")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkBase05211Once(RuleContext context, Patient patient) {
        return patient.getLeistungCount("05211", context.billingQuartal) > 1;
    }

    /**
     * Uses the same count-above-one test, applied to 05212. An entry of 05210 or 05211 does not
     * raise this count.
     */
    @Rule(
            name = "Grundpauschale Anästhesiologie 05212 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "05212")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkBase05212Once(RuleContext context, Patient patient) {
        return patient.getLeistungCount("05212", context.billingQuartal) > 1;
    }

    /**
     * Fires only when 05210 and the passed gnr both appear on the given date and carry the same
     * LANR. The excluding codes come in through gnr, and the annotation's name has no {gnr}
     * placeholder.
     */
    @Rule(
            name = "Grundpauschale Anästhesiologie 05210 am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            daily = true,
            gnr = "01436|01440|01510|01511|01512|01520|01521|01530|01531|01953|02100|02101")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkBase05210SameDayExclusion(RuleContext context, Patient patient, String gnr, Date date) {
        // The two hasLeistung checks come first, so the getLeistungAnTag lookups and getLanr calls
        // run only once both codes exist on that date. If two different LANRs billed the codes,
        // equals returns false and the rule stays false. Both lookups pass the same 1L argument.
        return patient.hasLeistung("05210", context.billingQuartal, date) &&
                patient.hasLeistung(gnr, context.billingQuartal, date) &&
                patient.getLeistungAnTag("05210", 1L, context.billingQuartal, date).getLanr()
                        .equals(patient.getLeistungAnTag(gnr, 1L, context.billingQuartal, date).getLanr());
    }

    /**
     * Same-day, same-LANR test for 05211, with the same list of excluding codes as the 05210 rule.
     */
    @Rule(
            name = "Grundpauschale Anästhesiologie 05211 am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            daily = true,
            gnr = "01436|01440|01510|01511|01512|01520|01521|01530|01531|01953|02100|02101")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkBase05211SameDayExclusion(RuleContext context, Patient patient, String gnr, Date date) {
        // As for 05210, the presence checks guard the getLeistungAnTag lookups that follow. The
        // rule becomes true only when the LANR strings are equal.
        return patient.hasLeistung("05211", context.billingQuartal, date) &&
                patient.hasLeistung(gnr, context.billingQuartal, date) &&
                patient.getLeistungAnTag("05211", 1L, context.billingQuartal, date).getLanr()
                        .equals(patient.getLeistungAnTag(gnr, 1L, context.billingQuartal, date).getLanr());
    }

    /**
     * Same-day, same-LANR test for 05212. This code, 05210 and 05211 each keep their own rule, so
     * a change to one list does not reach the others.
     */
    @Rule(
            name = "Grundpauschale Anästhesiologie 05212 am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            daily = true,
            gnr = "01436|01440|01510|01511|01512|01520|01521|01530|01531|01953|02100|02101")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkBase05212SameDayExclusion(RuleContext context, Patient patient, String gnr, Date date) {
        // The getLanr of the 05212 entry is the receiver of equals, and the excluding code's LANR
        // is the argument.
        return patient.hasLeistung("05212", context.billingQuartal, date) &&
                patient.hasLeistung(gnr, context.billingQuartal, date) &&
                patient.getLeistungAnTag("05212", 1L, context.billingQuartal, date).getLanr()
                        .equals(patient.getLeistungAnTag(gnr, 1L, context.billingQuartal, date).getLanr());
    }

    /**
     * Case-wide counterpart of the daily rules. There is no Date parameter, so 05210 and 01600 or
     * 01601 match anywhere in the quarter, but only when both carry the same LANR.
     */
    @Rule(
            name = "Grundpauschalen Anästesiologie (05210) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01600|01601")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkBase05210ExclusionCase(RuleContext context, Patient patient, String gnr) {
        // Uses getLeistung for the quarter, not getLeistungAnTag for a day. The presence checks
        // again run first, so the LANR lookups happen only when both codes exist in the quarter.
        return  patient.hasLeistung("05210", context.billingQuartal) &&
                patient.hasLeistung(gnr, context.billingQuartal) &&
                patient.getLeistung("05210", 1L, context.billingQuartal).getLanr()
                        .equals(patient.getLeistung(gnr, 1L, context.billingQuartal).getLanr());
    }

    /**
     * Same quarter-wide, same-LANR exclusion, applied to 05211 against 01600 or 01601.
     */
    @Rule(
            name = "Grundpauschalen Anästesiologie (05211) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01600|01601")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkBase05211ExclusionCase(RuleContext context, Patient patient, String gnr) {
        // Same guard-then-compare order as the 05210 case rule. Both getLeistung calls pass 1L.
        return  patient.hasLeistung("05211", context.billingQuartal) &&
                patient.hasLeistung(gnr, context.billingQuartal) &&
                patient.getLeistung("05211", 1L, context.billingQuartal).getLanr()
                        .equals(patient.getLeistung(gnr, 1L, context.billingQuartal).getLanr());
    }

    /**
     * Same quarter-wide, same-LANR exclusion, applied to 05212.
     */
    @Rule(
            name = "Grundpauschalen Anästesiologie (05212) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01600|01601")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkBase05212ExclusionCase(RuleContext context, Patient patient, String gnr) {
        // Both codes must be present before the LANRs are compared. Without both, the result is
        // false before any lookup.
        return  patient.hasLeistung("05212", context.billingQuartal) &&
                patient.hasLeistung(gnr, context.billingQuartal) &&
                patient.getLeistung("05212", 1L, context.billingQuartal).getLanr()
                        .equals(patient.getLeistung(gnr, 1L, context.billingQuartal).getLanr());
    }

    /**
     * Count test for the surcharge 05220. A second entry anywhere in the quarter makes the result
     * true.
     */
    @Rule(
            name = "Zuschlag zur Anästhesiologie Grundversorgung (PFG) (05220) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "05220")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkSurcharge05220Once(RuleContext context, Patient patient) {
        return patient.getLeistungCount("05220", context.billingQuartal) > 1;
    }

    /**
     * Count test for 05222. It is checked on its own: 05220 does not need to be present for this
     * rule to fire.
     */
    @Rule(
            name = "Zuschlag zur 05220 (PFG) (05222) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "05222")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkSurcharge05222Once(RuleContext context, Patient patient) {
        return patient.getLeistungCount("05222", context.billingQuartal) > 1;
    }

    /**
     * Count test for the medication surcharge 05227. It looks at nothing but the count of 05227,
     * whichever base code is present.
     */
    @Rule(
            name = "Medikationszuschlag zur 05210-05212 (05227) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "05227")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkMedication05227Once(RuleContext context, Patient patient) {
        return patient.getLeistungCount("05227", context.billingQuartal) > 1;
    }

    /**
     * Pure co-occurrence in the quarter. 01630 and 05227 from any doctor and on any dates make it
     * true, because neither date nor LANR is compared.
     */
    @Rule(
            name = "Medikationszuschlag zur 05210-05212 (05227) im Behandlungsfall nicht neben der 01630 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "05227")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkMedication05227With01630(RuleContext context, Patient patient) {
        return  patient.hasLeistung("01630", context.billingQuartal) &&
                patient.hasLeistung("05227", context.billingQuartal);
    }

    /**
     * Here the annotation's gnr is 05230 itself, and the excluding codes are written in the method
     * body. In the rules that take a gnr parameter, the excluding codes sit in the annotation.
     */
    @Rule(
            name = "Aufwandserstattung für das Aufsuchen eines Kranken in der Praxis eines anderen Arztes oder Zahnarztes (05230) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            daily = true,
            gnr = "05230")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkAid05230SameDay(RuleContext context, Patient patient, Date date) {
        // The excluding codes go to hasLeistung as one pipe-joined string. Each literal piece ends
        // in '|' before the concatenation, so exactly one separator stays between codes. Added
        // pieces must keep that pattern.
        return  patient.hasLeistung("05230", context.billingQuartal, date) &&
                patient.hasLeistung("01410|01411|01412|01413|01415|01418|01440|01510|" +
                                        "01511|01512|01520|01521|01530|01531|02100|02101", context.billingQuartal, date);
    }

    /**
     * Count test for 05310. Two entries in the quarter return true, even on different days or from
     * different doctors.
     */
    @Rule(
            name = "präanästhesiologische Untersuchung vor einer geplanten ambulanten oder belegärztlichen Operation (05310) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt",
            action = ActionType.ENTFERNEN,
            gnr = "05310")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkPreop05310Once(RuleContext context, Patient patient) {
        return patient.getLeistungCount("05310", context.billingQuartal) > 1;
    }

    /**
     * Daily test. 05310 and any code in the joined list on the same date make it true, and no LANR
     * is compared.
     */
    @Rule(
            name = "präanästhesiologische Untersuchung vor einer geplanten ambulanten oder belegärztlichen Operation (05310) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            daily = true,
            gnr = "05310")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkPreop05310SameDay(RuleContext context, Patient patient, Date date) {
        // The four concatenated pieces each end in '|' where they meet, so joining them keeps one
        // separator between every code.
        return  patient.hasLeistung("05310", context.billingQuartal, date) &&
                patient.hasLeistung("01220|01221|01222|01440|01510|01511|01512|" +
                                        "01520|01521|01530|01531|01852|01856|01903|01913|02100|02101|02342|" +
                                        "05360|05361|05371|30710|30712|30720|30721|30722|30723|30724|30730|" +
                                        "30731|30740|30751|30760", context.billingQuartal, date);
    }

    /**
     * Quarter-wide co-occurrence of 05310 with any of 31840, 31841, 36840 or 36841. No date
     * matching is involved.
     */
    @Rule(
            name = "präanästhesiologische Untersuchung vor einer geplanten ambulanten oder belegärztlichen Operation (05310) im Behandlungsfall nicht neben der 31840, 31841, 36840, 36841 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "05310")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkPreop05310With31840(RuleContext context, Patient patient) {
        // This uses the same four-code string that the 05315 rule below checks for absence. A
        // change to one should be weighed against the other.
        return patient.hasLeistung("05310", context.billingQuartal) &&
                patient.hasLeistung("31840|31841|36840|36841", context.billingQuartal);
    }

    /**
     * Inverse test: true when 05315 is present and none of the four base codes is found in the
     * quarter. Example: 05315 with 31841 returns false, and 05315 alone returns true.
     */
    @Rule(
            name = "Zuschlag zur 31840, 31841, 36840, 36841 (05315) nur neben der 31840, 31841, 36840, 36841 abrechenbar",
            action = ActionType.NACHTRAGEN,
            gnr = "31840/31841/36840/36841")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkSurcharge05315Requires31840(RuleContext context, Patient patient) {
        // The negation covers the whole joined string. Any one of the four codes in the quarter is
        // enough to make the rule false.
        return  patient.hasLeistung("05315", context.billingQuartal) &&
                !patient.hasLeistung("31840|31841|36840|36841", context.billingQuartal);
    }

    /**
     * Daily exclusion with the longest hard-coded list in the class. It includes 05330, 05331,
     * 05340 and 05341, so 05320 on a day with any of them makes this rule true.
     */
    @Rule(
            name = "Leitungsanästhesie eines Nerven oder Ganglions an der Schädelbasis (05320) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            daily = true,
            gnr = "05320")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkConduction05320SameDay(RuleContext context, Patient patient, Date date) {
        // Some pieces end in '|' and others begin with it, such as "30710" followed by "|30712".
        // Each join must still keep exactly one separator.
        return  patient.hasLeistung("05320", context.billingQuartal, date) &&
                patient.hasLeistung("01220|01221|01222|01440|01510|01511|01512|01520|01521|01530|01531|01856|01857|01913|02100|" +
                                        "02101|02300|02301|02302|02342|05330|05331|05340|05341|05360|05361|05371|30708|30710" +
                                        "|30712|30720|30721|30722|30723|30724|30730|30731|30740|30751|30760|31820|31821|31822" +
                                        "|31823|31824|31825|31826|31827|31828|31840|31841|36820|36821|36822|36823|36824|36825" +
                                        "|36826|36827|36828|36829|36840|36841", context.billingQuartal, date);
    }

    /**
     * Takes the excluding code as gnr. The annotation lists 05340 and 05341 among the codes, and
     * the 05340 and 05341 rules list 05330 in turn, so on a day with 05330 and 05340 both rules
     * return true.
     */
    @Rule(
            name = "Anästhesie und/oder Narkose, bis zu einer Schnitt-Naht-Zeit bzw. Eingriffszeit von 15 Minuten (05330) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            daily = true,
            gnr = "01220|01221|01222|01440|01510|01511|01512|01520|01521|01530|01531|01856|01857|01913|02100|" +
                    "02101|02300|02301|02302|02320|02321|02322|02323|02330|02331|02340|02341|02342|02343|05320|05340|05341|05360|05361|05371" +
                    "|30708|30710|30712|30720|30721|30722|30723|30724|30730|30731|30740|30751|30760|31820|31821|31822" +
                    "|31823|31824|31825|31826|31827|31828|31840|31841|36820|36821|36822|36823|36824|36825" +
                    "|36826|36827|36828|36829|36840|36841")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkMonitoring05330SameDay(RuleContext context, Patient patient, String gnr, Date date) {
        // Both checks are limited to the same date and quarter, and no LANR is compared.
        return  patient.hasLeistung("05330", context.billingQuartal, date) &&
                patient.hasLeistung(gnr, context.billingQuartal, date);
    }

    /**
     * Uses the same excluding list as the 05330 rule. The two annotation strings are kept
     * separately, so each must be edited on its own.
     */
    @Rule(
            name = "Zuschlag zur 05330 bei Fortsetzung einer Anästhesie und/oder Narkose (05331) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            daily = true,
            gnr = "01220|01221|01222|01440|01510|01511|01512|01520|01521|01530|01531|01856|01857|01913|02100|" +
                    "02101|02300|02301|02302|02320|02321|02322|02323|02330|02331|02340|02341|02342|02343|05320|05340|05341|05360|05361|05371" +
                    "|30708|30710|30712|30720|30721|30722|30723|30724|30730|30731|30740|30751|30760|31820|31821|31822" +
                    "|31823|31824|31825|31826|31827|31828|31840|31841|36820|36821|36822|36823|36824|36825" +
                    "|36826|36827|36828|36829|36840|36841")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkContinuation05331SameDay(RuleContext context, Patient patient, String gnr, Date date) {
        // True when 05331 and the passed gnr share the date. 05331 does not need 05330 to be
        // present here.
        return  patient.hasLeistung("05331", context.billingQuartal, date) &&
                patient.hasLeistung(gnr, context.billingQuartal, date);
    }

    /**
     * Hard-coded daily list. It names 05330, 05331 and 05341, which mirrors the 05330 and 05341
     * rules that name 05340.
     */
    @Rule(
            name = "Überwachung der Vitalfunktionen (05340) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            daily = true,
            gnr = "05340")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkVitalMonitoring05340SameDay(RuleContext context, Patient patient, Date date) {
        // Six concatenated pieces. At each join one side carries the '|', as in "30722" followed
        // by "|30723".
        return  patient.hasLeistung("05340", context.billingQuartal, date) &&
                patient.hasLeistung("01220|01221|01222|01440|01510|01511|01512|01520|01521|01530|" +
                                        "01531|01856|01857|01913|02100|02101|02300|02301|02302|02320|02321|02322|02323|02330|" +
                                        "02331|02342|05320|05330|05331|05341|05360|05361|05371|30708|30710|30712|30720|30721|30722" +
                                        "|30723|30724|30730|30731|30740|30751|30760|31820|31821|31822|31823|31824|31825|31826" +
                                        "|31827|31828|31840|31841|36820|36821|36822|36823|36824|36825|36826|36827|36828|36829" +
                                        "|36840|36841", context.billingQuartal, date);
    }

    /**
     * Hard-coded daily list. It names 05340, and the 05340 rule names 05341, so a day with both
     * makes each rule true.
     */
    @Rule(
            name = "Einleitung und Unterhaltung einer Analgesie und/oder Sedierung (05341) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            daily = true,
            gnr = "05341")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkAnalgesia05341SameDay(RuleContext context, Patient patient, Date date) {
        // The same pattern of one-sided separators applies at every join of this concatenated
        // list.
        return  patient.hasLeistung("05341", context.billingQuartal, date) &&
                patient.hasLeistung("01220|01221|01222|01440|01510|01511|" +
                                        "01512|01520|01521|01530|01531|01856|01913|02100|02101|02300|02301|02302|02340|02341|" +
                                        "02342|05320|05330|05331|05340|05360|05361|05371|30708|30710|30712|30720" +
                                        "|30721|30722|30723|30724|30730|30731|30740|30751|30760|31820|31821|31822|31823|31824|" +
                                        "31825|31826|31827|31828|31840|31841|36820|36821|36822|36823|36824|36825|36826|36827" +
                                        "|36828|36829|36840|36841", context.billingQuartal, date);
    }

    /**
     * The gnr list here also holds codes not found in the other lists, such as 13256, 32247 and
     * the 31501–31507 and 36501–36507 ranges.
     */
    @Rule(
            name = "Beobachtung und Betreuung eines Patienten nach einem operativen oder diagnostischen Eingriff (05350) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            daily = true,
            gnr = "01220|01221|01222|01440|01510|01511|01512|01520|01521|01530|01531|01856|01857|01913|02100|02101|" +
                    "02340|02341|02342|05360|05361|05371|13256|30708|30710|30712|30720|30721|30722|30723|" +
                    "30724|30730|30731|30740|30751|30760|32247|36884|31501|31502|31503|31504|31505|31506|" +
                    "31507|31800|31801|31820|31821|31822|31823|31824|31825|31826|31827|31828|31840|31841|" +
                    "36501|36502|36503|36504|36505|36506|36507|36800|36801|36820|36821|36822|36823|36824|36825|36826" +
                    "|36827|36828|36829|36840|36841")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkAftercare05350SameDay(RuleContext context, Patient patient, String gnr, Date date) {
        // Same-date co-occurrence of 05350 with the passed gnr, without any LANR comparison.
        return  patient.hasLeistung("05350", context.billingQuartal, date) &&
                patient.hasLeistung(gnr, context.billingQuartal, date);
    }

    /**
     * Requirement rule: true when 05360 is in the quarter but none of 08411–08416 is. Example:
     * 05360 with 08413 returns false, and 05360 alone returns true.
     */
    @Rule(
            name = "Periduralanästhesie im Zusammenhang mit der Erbringung einer Leistung entsprechend der 08411-08416 (05360), nur neben der 08411-08416 abrechenbar",
            action = ActionType.NACHTRAGEN,
            gnr = "08411/08412/08413/08414/08415/08416" )
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkPeridural05360Requires08411(RuleContext context, Patient patient) {
        // The base-code check spans the whole quarter, so an 08411–08416 entry on a different day
        // from 05360 still satisfies it.
        return  patient.hasLeistung("05360", context.billingQuartal) &&
                !patient.hasLeistung("08411|08412|08413|08414|08415|08416", context.billingQuartal);
    }

    /**
     * Daily exclusion for 05360. The list names 05350, and the 05350 rule names 05360, so a day
     * with both makes both rules true.
     */
    @Rule(
            name = "Periduralanästhesie im Zusammenhang mit der Erbringung einer Leistung entsprechend der 08411-08416 (05360) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            daily = true,
            gnr = "01510|01511|01512|01520|01521|01530|01531|02100|02101|02342|05320|05330|05331|05340|05341|05350" +
                    "|30702|30704|30710|30712|30720|30721|30722|30723|30724|30730|30731|30740|30750|30751" +
                    "|30760|30790|30791|31800|31801|31820|31821|31822|31823|31824|31825|31826|31827|31828|31840|31841" +
                    "|36800|36801|36820|36821|36822|36823|36824|36825|36826|36827|36828|36829|36840|36841")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkPeridural05360SameDay(RuleContext context, Patient patient, String gnr, Date date) {
        // True when 05360 and the passed gnr fall on the same date.
        return  patient.hasLeistung("05360", context.billingQuartal, date) &&
                patient.hasLeistung(gnr, context.billingQuartal, date);
    }

    /**
     * True when 05361 is in the quarter without 05360. 05360 on any day of the quarter is enough,
     * not only on the day of 05361.
     */
    @Rule(
            name = "dokumentierte Überwachung im Anschluss an die Leistung entsprechend der 05360 (05361), nur neben der 05360 abrechenbar",
            action = ActionType.NACHTRAGEN,
            gnr = "05360" )
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkSurveillance05361Requires05360(RuleContext context, Patient patient) {
        // The presence of 05361 is checked first, so a quarter without 05361 returns false before
        // 05360 is looked up.
        return  patient.hasLeistung("05361", context.billingQuartal) && !patient.hasLeistung("05360", context.billingQuartal);
    }

    /**
     * Daily exclusion for 05361. It includes 05310 and 05315, which the 05360 list does not.
     */
    @Rule(
            name = "dokumentierte Überwachung im Anschluss an die Leistung entsprechend der 05360 (05361) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            daily = true,
            gnr = "01510|01511|01512|01520|01521|01530|01531|02100|02101|02342|31840|31841|36840|36841" +
                    "|05310|05315|05320|05330|05331|05340|05341|05350" )
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkSurveillance05361SameDay(RuleContext context, Patient patient, String gnr, Date date) {
        // Same-date co-occurrence test, without any LANR comparison.
        return  patient.hasLeistung("05361", context.billingQuartal, date) &&
                patient.hasLeistung(gnr, context.billingQuartal, date);
    }

    /**
     * Daily exclusion for 05370. Its list names 05315 and 05350 but not 05360.
     */
    @Rule(
            name = "Anästhesie und/oder Narkose, bis zu einer Schnitt-Naht-Zeit von 15 Minuten (05370) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            daily = true,
            gnr = "01510|01511|01512|01520|01521|01530|01531|02100|" +
                    "02101|02320|02321|02322|02323|02330|02342|31840|31841|" +
                    "36840|36841|05315|05320|05330|05331|05340|05341|05350" )
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkAnaesthesia05370SameDay(RuleContext context, Patient patient, String gnr, Date date) {
        // True when 05370 and the passed gnr share the date.
        return  patient.hasLeistung("05370", context.billingQuartal, date) &&
                patient.hasLeistung(gnr, context.billingQuartal, date);
    }

    /**
     * Requires only 08415, unlike the 05360 rule, which accepts any of 08411–08416. Example: 05370
     * with 08414 but without 08415 returns true.
     */
    @Rule(
            name = "Anästhesie und/oder Narkose, bis zu einer Schnitt-Naht-Zeit von 15 Minuten (05370) nur neben der 08415 abrechenbar",
            action = ActionType.NACHTRAGEN,
            gnr = "08415")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkAnaesthesia05370Requires08415(RuleContext context, Patient patient) {
        // Both checks cover the whole quarter, so 08415 on another day still makes the rule false.
        return  patient.hasLeistung("05370", context.billingQuartal) && !patient.hasLeistung("08415", context.billingQuartal);
    }

    /**
     * True when 05371 is present without 05370 anywhere in the quarter.
     */
    @Rule(
            name = "Zuschlag zur 05370 bei Fortsetzung einer Anästhesie und/oder Narkose (05371) nur neben der 05370 abrechenbar",
            action = ActionType.NACHTRAGEN,
            gnr = "05370")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkContinuation05371Requires05370(RuleContext context, Patient patient) {
        // Like the other requirement rules, this compares neither date nor LANR.
        return  patient.hasLeistung("05371", context.billingQuartal) && !patient.hasLeistung("05370", context.billingQuartal);
    }

    /**
     * Limit of two instead of one. Counts of 0, 1 or 2 return false, and a third 05371 in the
     * quarter makes the result true.
     */
    @Rule(
            name = "Zuschlag zur 05370 bei Fortsetzung einer Anästhesie und/oder Narkose (05371) höchstens 2 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "05371")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkContinuation05371Max2(RuleContext context, Patient patient) {
        // The count covers the whole quarter, not a single day, so entries on separate dates add
        // up.
        return  patient.getLeistungCount("05371", context.billingQuartal) > 2;
    }

    /**
     * Hard-coded daily list for 05371. It uses the same codes as the 05370 list, adds 05310 and
     * leaves out 05371 itself.
     */
    @Rule(
            name = "Zuschlag zur 05370 bei Fortsetzung einer Anästhesie und/oder Narkose (05371) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            daily = true,
            gnr = "05371")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkContinuation05371SameDay(RuleContext context, Patient patient, Date date) {
        // Five concatenated pieces. Each join keeps one '|' between codes.
        return  patient.hasLeistung("05371", context.billingQuartal, date) &&
                patient.hasLeistung("01510|01511|01512|01520|01521|01530|" +
                                        "01531|02100|02101|02320|02321|02322|" +
                                        "02323|02330|02342|31840|31841|36840|" +
                                        "36841|05310|05315|05320|05330|05331|05340|" +
                                        "05341|05350", context.billingQuartal, date);
    }

    /**
     * True when 05372 is in the quarter without 05370. Like 05371, it depends on 05370, not on
     * 08415.
     */
    @Rule(
            name = "Beobachtung und Betreuung eines Patienten im Anschluss an die Leistung entsprechend der 05370 (05372) nur neben der 05370 abrechenbar",
            action = ActionType.NACHTRAGEN,
            gnr = "05370")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkObservation05372Requires05370(RuleContext context, Patient patient) {
        // 05370 on any day of the quarter is enough to make this false.
        return  patient.hasLeistung("05372", context.billingQuartal) && !patient.hasLeistung("05370", context.billingQuartal);
    }

    /**
     * Hard-coded daily list for 05372. It includes 13256, 32247 and 36884, which also appear in
     * the 05350 list.
     */
    @Rule(
            name = "Beobachtung und Betreuung eines Patienten im Anschluss an die Leistung entsprechend der 05370 (05372) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN,
            daily = true,
            gnr = "05372")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkObservation05372SameDay(RuleContext context, Patient patient, Date date) {
        // The two pieces meet at "02342" followed by "|13256", so the separator comes from the
        // second piece.
        return  patient.hasLeistung("05372", context.billingQuartal, date) &&
                patient.hasLeistung("01220|01221|01222|01440|01510|01511|01512|01520|01521|01530|01531|01856|01857|01913|02100|02101|02340|02341|02342" +
                                            "|13256|30708|30710|30712|30720|30721|30722|30723|30724|30730|30731|30740|30751|30760|32247|36884", context.billingQuartal, date);
    }

    /**
     * Case-wide exclusion for 05311. Unlike the daily rules, a gnr from the list anywhere in the
     * quarter is enough, and no LANR is compared. The list includes 05310.
     */
    @Rule(
            name = "Präanästhesiologische Untersuchung vor einer geplanten Leistung (05311) ist im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01220|01221|01222|01440|01510|05111|01512|01520|01521|01522|01530|01531|01540|01541|01542|01543|" +
                  "01544|01545|01549|01852|01856|01903|01913|02100|02101|02102|02342|05310|30710|30712|30720" +
                  "|30721|30722|30723|30724|30730|30731|30740|30751|30760")
    @RuleRequirement(value = Quartale.AQ)
    public static boolean checkPreop05311Exclusion(RuleContext context, Patient patient, String gnr) {
        // True when 05311 and the passed gnr both appear in the quarter, whatever their dates.
        return  patient.hasLeistung("05311", context.billingQuartal) &&
                patient.hasLeistung(gnr, context.billingQuartal);
    }
}
