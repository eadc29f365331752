/*
 * Each public static method is a boolean check over one patient's billing entries, and it returns
 * true when the combination of codes breaks the rule described in its @Rule name. Every rule
 * annotation carries the German rule text, an action (ENTFERNEN or UEBERPRUEFEN) and the gnr codes
 * the finding is tagged with. Per-day rules set daily = true, take a Date and use the date-taking
 * Patient queries. Case-level rules look at the whole context.billingQuartal. Three rules also add
 * up counts over context.quartalMinus1 to quartalMinus3. The class keeps no state apart from the
 * constant code67, and the two @RulePrerequisite methods test the context and patient through the
 * same RuleContext and Patient queries.
 */
package com.bellano.kvdt.optimizer.rules.pauschalen.urologie;

import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;

import java.util.Arrays;
import java.util.Date;

import static com.bellano.kvdt.model.ActionType.ENTFERNEN;
import static com.bellano.kvdt.model.ActionType.UEBERPRUEFEN;
import static com.bellano.kvdt.optimizer.misc.Quartale.AQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVVQ;

/**
 * <p>
 * Regeln zur Grundpauschale Urologie 26210-26212
 * Regeln zur urologische Grundversorgung (PFG) 26220
 * </p>
 */
@Rules(RuleCategory.PAUSCHALEN)
public class UrologyRules {

    /**
     * Built once as a static constant from the suffix "67"; only requiresCode67 reads it.
     */
    private final static LanrSuffixPredicate code67 = new LanrSuffixPredicate("67");

    @RulePrerequisite
    public static boolean requiresCode67(RuleContext context) {
        // Delegates entirely to context.hasMatchingFachgruppe with code67, so the result depends
        // on the context alone and never on a patient.
        return context.hasMatchingFachgruppe(code67);
    }
    @RulePrerequisite
    public static boolean requiresUrologyService(RuleContext context, Patient patient) {
        // All three conditions must hold, evaluated left to right with short-circuit:
        // isHzvPatientInBillingQuartal must be true, isHzvPatient must be false, and the patient
        // must have a Leistung beginning with "26" in the billing quarter. For example, a patient
        // who passes the first two checks but has only 01xxx entries fails at the third test, so
        // the result is false.
        return context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient) && patient.hasLeistungBeginntMit("26", context.billingQuartal);
    }


    // 26210-26212: Grundpauschale Urologie

    @Rule(name = "Grundpauschale Urologie 26210 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ENTFERNEN, gnr = "26210")
    @RuleRequirement(AQ)
    public static boolean repeated26210(RuleContext context, Patient patient) {
        // Counts 26210 over the billing quarter only: one entry gives 1 > 1, false, and a second
        // entry gives 2 > 1, true. The count alone decides the result.
        return patient.getLeistungCount("26210", context.billingQuartal) > 1;
    }

    @Rule(name = "Grundpauschale Urologie 26211 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ENTFERNEN, gnr = "26211")
    @RuleRequirement(AQ)
    public static boolean repeated26211(RuleContext context, Patient patient) {
        // Same count-above-one test as repeated26210, applied to 26211. Entries of 26210 or 26212
        // are not counted here, so one each of 26210 and 26211 passes both rules.
        return patient.getLeistungCount("26211", context.billingQuartal) > 1;
    }

    @Rule(name = "Grundpauschale Urologie 26212 nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ENTFERNEN, gnr = "26212")
    @RuleRequirement(AQ)
    public static boolean repeated26212(RuleContext context, Patient patient) {
        // Count-above-one test for 26212; each of the three Grundpauschalen has its own separate
        // rule and counter.
        return patient.getLeistungCount("26212", context.billingQuartal) > 1;
    }

    /**
     * gnrOther is a parameter supplied by the caller. The annotation lists 01436 and 01953 under
     * gnr, and the rule name holds a {gnr} placeholder where that code appears.
     */
    @Rule(name = "Grundpauschalen Urologie (26210-26212) am Behandlungstag nicht neben der {gnr} abrechenbar", action = ENTFERNEN, gnr = "01436|01953", daily = true)
    @RuleRequirement(AQ)
    public static boolean overlapsDailyGroup(RuleContext context, Patient patient, Date date, String gnrOther) {
        // Both conditions use the same date, so the other code and one of 26210, 26211 or 26212
        // must share a treatment day. The three Grundpauschalen are passed together as one
        // pipe-separated string.
        return patient.hasLeistung(gnrOther, context.billingQuartal, date) && patient.hasLeistung("26210|26211|26212", context.billingQuartal, date);
    }

    @Rule(name = "Grundpauschalen Urologie (26210-26212) im Behandlungsfall nicht neben der {gnr} abrechenbar", action = ENTFERNEN, gnr = "01600|01601")
    @RuleRequirement(AQ)
    public static boolean overlapsCaseGroup(RuleContext context, Patient patient, String gnrOther) {
        // The case-level counterpart of overlapsDailyGroup: it takes no date, so 01600 on one day
        // and 26211 on a different day of the billing quarter are still enough to make it true.
        return patient.hasLeistung(gnrOther, context.billingQuartal) && patient.hasLeistung("26210|26211|26212", context.billingQuartal);
    }


    // 26220-26222: Urologische Grundversorgung (PFG)

    @Rule(name = "Zuschlag für die urologische Grundversorgung (PFG) (26220) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ENTFERNEN, gnr = "26220")
    @RuleRequirement(AQ)
    public static boolean repeated26220(RuleContext context, Patient patient) {
        // Counts 26220 in the billing quarter; a second entry makes it true.
        return patient.getLeistungCount("26220", context.billingQuartal) > 1;
    }

    @Rule(name = "Zuschlag zur 26220 (PFG) (26222) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ENTFERNEN, gnr = "26222")
    @RuleRequirement(AQ)
    public static boolean repeated26222(RuleContext context, Patient patient) {
        // 26222 is counted on its own, so a pair of 26220 entries and a pair of 26222 entries each
        // produce a separate finding.
        return patient.getLeistungCount("26222", context.billingQuartal) > 1;
    }


    // 26227: Medikationszuschlag zur 26210-26212

    @Rule(name = "Medikationszuschlag zur 26210-26212 (26227) nur ein Mal im Behandlungsfall abrechenbar, es sei denn der Patient hat die Krankenkasse gewechselt", action = ENTFERNEN, gnr = "26227")
    @RuleRequirement(AQ)
    public static boolean repeated26227(RuleContext context, Patient patient) {
        // Counts 26227 in the billing quarter; 2 or more entries trigger removal.
        return patient.getLeistungCount("26227", context.billingQuartal) > 1;
    }

    @Rule(name = "Medikationszuschlag zur 26210-26212 (26227) im Behandlungsfall nicht neben der 01630 abrechenbar", action = ENTFERNEN, gnr = "26227")
    @RuleRequirement(AQ)
    public static boolean conflicts26227With01630(RuleContext context, Patient patient) {
        // Case-level test: 01630 and 26227 anywhere in the billing quarter conflict, whatever
        // their dates.
        return patient.hasLeistung("01630", context.billingQuartal) && patient.hasLeistung("26227", context.billingQuartal);
    }


    // 26310: Urethro(-zysto)skopie des Mannes

    @Rule(name = "Urethro(-zysto)skopie des Mannes (26310) am Behandlungstag nicht neben Ziffern des Abschnitts 36.2 abrechenbar", action = ENTFERNEN, gnr = "26310", daily = true)
    @RuleRequirement(AQ)
    public static boolean overlapsUrethroscopyDaily(RuleContext context, Patient patient, Date date) {
        // True only when 26310 and one of the listed Abschnitt 36.2 codes fall on the same date.
        // The section list is written out in full here and copied into the 26311, 26320, 26321,
        // 26322, 26323, 26324 and 26325 rules, with only the codes placed in front of it
        // differing. Any change to the section's codes must therefore be repeated in all eight
        // copies to keep them consistent.
        return patient.hasLeistung("26310", context.billingQuartal, date) &&
            patient.hasLeistung(
                "36101|36102|36103|36104|36105|36106|36107|36108" +
                "|36111|36112|36113|36114|36115|36116|36117|36118" +
                "|36121|36122|36123|36124|36125|36126|36127|36128" +
                "|36131|36132|36133|36134|36135|36136|36137|36138" +
                "|36141|36142|36143|36144|36145|36146|36147|36148" +
                "|36151|36152|36153|36154|36155|36156|36157|36158" +
                "|36161|36162|36163|36164|36165|36166|36167|36168" +
                "|36171|36172|36173|36174|36175|36176|36177|36178" +
                "|36191|36192|36193|36194|36195|36196|36197|36198" +
                "|36201|36202|36203|36204|36205|36206|36207|36208" +
                "|36211|36212|36213|36214|36215|36216|36217|36218" +
                "|36221|36222|36223|36224|36225|36226|36227|36228" +
                "|36231|36232|36233|36234|36235|36236|36237|36238" +
                "|36241|36242|36243|36244|36245|36246|36247|36248" +
                "|36251|36252|36253|36254|36255|36256|36257|36258" +
                "|36261|36262|36263|36264|36265|36266|36267|36268" +
                "|36271|36272|36273|36274|36275|36276|36277|36278" +
                "|36281|36282|36283|36284|36285|36286|36287|36288|36289|36290|36291|36292|36293|36294|36295|36296|36297|36298" +
                "|36301|36302|36303|36304|36305|36306|36307|36308" +
                "|36311|36312|36313|36314|36315|36316|36317|36318" +
                "|36321|36322|36323|36324|36325|36326|36327|36328" +
                "|36331|36332|36333|36334|36335|36336|36337|36338" +
                "|36341|36342|36343|36344|36345|36346|36347|36348|36350|36351|36358" +
                "|36371|36372|36373",
                context.billingQuartal,
                date
            );
    }

    @Rule(name = "Urethro(-zysto)skopie des Mannes (26310) im Behandlungsfall nicht neben der 26313 abrechenbar", action = ENTFERNEN, gnr = "26310")
    @RuleRequirement(AQ)
    public static boolean conflicts26310With26313(RuleContext context, Patient patient) {
        // Case-level conflict between 26310 and 26313. conflicts26313WithGroup also lists 26310,
        // so a quarter holding both codes yields a finding tagged 26310 from this rule and one
        // tagged with the 26313 group from that rule.
        return patient.hasLeistung("26310", context.billingQuartal) && patient.hasLeistung("26313", context.billingQuartal);
    }


    // 26311: Urethro(-zysto)skopie der Frau

    @Rule(name = "Urethro(-zysto)skopie der Frau (26311) am Behandlungstag nicht neben Ziffern des Abschnitts 36.2 oder der 08311 abrechenbar", action = ENTFERNEN, gnr = "26311", daily = true)
    @RuleRequirement(AQ)
    public static boolean overlapsCystoscopyDaily(RuleContext context, Patient patient, Date date) {
        // The same same-day test as for 26310, with 08311 placed in front of the copied Abschnitt
        // 36.2 list. A day with 26311 and 08311 is therefore enough to make it true.
        return patient.hasLeistung("26311", context.billingQuartal, date) &&
            patient.hasLeistung(
                "08311|36101|36102|36103|36104|36105|36106|36107|36108" +
                "|36111|36112|36113|36114|36115|36116|36117|36118" +
                "|36121|36122|36123|36124|36125|36126|36127|36128" +
                "|36131|36132|36133|36134|36135|36136|36137|36138" +
                "|36141|36142|36143|36144|36145|36146|36147|36148" +
                "|36151|36152|36153|36154|36155|36156|36157|36158" +
                "|36161|36162|36163|36164|36165|36166|36167|36168" +
                "|36171|36172|36173|36174|36175|36176|36177|36178" +
                "|36191|36192|36193|36194|36195|36196|36197|36198" +
                "|36201|36202|36203|36204|36205|36206|36207|36208" +
                "|36211|36212|36213|36214|36215|36216|36217|36218" +
                "|36221|36222|36223|36224|36225|36226|36227|36228" +
                "|36231|36232|36233|36234|36235|36236|36237|36238" +
                "|36241|36242|36243|36244|36245|36246|36247|36248" +
                "|36251|36252|36253|36254|36255|36256|36257|36258" +
                "|36261|36262|36263|36264|36265|36266|36267|36268" +
                "|36271|36272|36273|36274|36275|36276|36277|36278" +
                "|36281|36282|36283|36284|36285|36286|36287|36288|36289|36290|36291|36292|36293|36294|36295|36296|36297|36298" +
                "|36301|36302|36303|36304|36305|36306|36307|36308" +
                "|36311|36312|36313|36314|36315|36316|36317|36318" +
                "|36321|36322|36323|36324|36325|36326|36327|36328" +
                "|36331|36332|36333|36334|36335|36336|36337|36338" +
                "|36341|36342|36343|36344|36345|36346|36347|36348|36350|36351|36358" +
                "|36371|36372|36373",
                context.billingQuartal,
                date
            );
    }

    @Rule(name = "Urethro(-zysto)skopie der Frau (26311) im Behandlungsfall nicht neben der 26313 abrechenbar", action = ENTFERNEN, gnr = "26311")
    @RuleRequirement(AQ)
    public static boolean conflicts26311With26313(RuleContext context, Patient patient) {
        // Case-level conflict between 26311 and 26313 over the billing quarter; it is mirrored on
        // the 26313 side by conflicts26313WithGroup.
        return patient.hasLeistung("26311", context.billingQuartal) && patient.hasLeistung("26313", context.billingQuartal);
    }


    // 26312: Urethradruckprofilmessung

    @Rule(name = "Urethradruckprofilmessung mit fortlaufender Registrierung (26312) im Behandlungsfall nicht neben der 26313 abrechenbar", action = ENTFERNEN, gnr = "26312")
    @RuleRequirement(AQ)
    public static boolean conflicts26312With26313(RuleContext context, Patient patient) {
        // Both codes anywhere in the billing quarter make this true. 26312 is also listed in the
        // gnr group of conflicts26313WithGroup, so the pairing is reported from both sides.
        return patient.hasLeistung("26312", context.billingQuartal) && patient.hasLeistung("26313", context.billingQuartal);
    }


    // 26313: Zusatzpauschale apparative Untersuchung bei Harninkontinenz

    @Rule(name = "Zusatzpauschale apparative Untersuchung bei Harninkontinenz oder neurogener Blasenentleerungsstörung (26313) am Behandlungstag nicht neben der {gnr} abrechenbar", action = ENTFERNEN, gnr = "30420|30421", daily = true)
    @RuleRequirement(AQ)
    public static boolean conflicts26313DailyWithGroup(RuleContext context, Patient patient, String gnrOther, Date date) {
        // Same-day conflict between 26313 and a gnrOther from the annotation's 30420|30421 list.
        // Here gnrOther comes before date, the reverse of the order in overlapsDailyGroup.
        return patient.hasLeistung("26313", context.billingQuartal, date) && patient.hasLeistung(gnrOther, context.billingQuartal, date);
    }

    @Rule(name = "Zusatzpauschale apparative Untersuchung bei Harninkontinenz oder neurogener Blasenentleerungsstörung (26313) im Behandlungsfall nicht neben der {gnr} abrechenbar", action = ENTFERNEN, gnr = "26310|26311|26312|26340")
    @RuleRequirement(AQ)
    public static boolean conflicts26313WithGroup(RuleContext context, Patient patient, String gnrOther) {
        // Case-level: 26313 and any gnrOther from 26310, 26311, 26312 or 26340 in the billing
        // quarter. Each of those four codes also has its own rule against 26313, so one conflict
        // produces two findings with different gnr tags.
        return patient.hasLeistung("26313", context.billingQuartal) && patient.hasLeistung(gnrOther, context.billingQuartal);
    }


    // 26315: Zusatzpauschale Behandlung urologisch onkologischer Patienten

    @Rule(name = "Zusatzpauschale Behandlung und/oder Betreuung urologisch onkologischer Patienten (26315) ohne gesicherte urologisch onkologische Diagnose", action = UEBERPRUEFEN, gnr = "26315")
    @RuleRequirement(AQ)
    public static boolean lacksOncologyDiagnosis(RuleContext context, Patient patient) {
        // A UEBERPRUEFEN rule, so it asks for a check rather than a removal. It is true when 26315
        // is billed and hasDiagnoseBeginntMit, with qualifier "G", finds none of the listed codes
        // in the billing quarter. Most entries are three-character codes, while C76.3 is given
        // with its decimal part. A matching diagnosis makes the negated call false, so no finding
        // results.
        return patient.hasLeistung("26315", context.billingQuartal) &&
               !patient.hasDiagnoseBeginntMit("C60|C61|C62|C63|C64|C65|C66|C67|C68|C76.3|C77|C78|C79|C80", "G", context.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale Behandlung und/oder Betreuung urologisch onkologischer Patienten (26315) nur ein Mal im Behandlungsfall abrechenbar", action = ENTFERNEN, gnr = "26315")
    @RuleRequirement(AQ)
    public static boolean repeated26315(RuleContext context, Patient patient) {
        // Counts 26315 in the billing quarter; two entries give 2 > 1, true.
        return patient.getLeistungCount("26315", context.billingQuartal) > 1;
    }


    // 26316: Zuschlag zu 26310,26311 für transurethrale Therapie mit Botulinumtoxin

    @Rule(name = "Zuschlag zu der 26310, 26311 für die transurethrale Therapie mit Botulinumtoxin (26316) am Behandlungstag höchstens 5 Mal abrechenbar", action = ENTFERNEN, gnr = "26316", daily = true)
    @RuleRequirement(AQ)
    public static boolean exceedsBotoxDaily(RuleContext context, Patient patient, Date date) {
        // Counts 26316 through getLeistungCountFromDate for the rule's date. Five entries on that
        // date give 5 > 5, false, and a sixth makes the rule true.
        return patient.getLeistungCountFromDate("26316", context.billingQuartal, date) > 5;
    }

    /**
     * The requirement lists AQ, VQ, VVQ and VVVQ, matching the four quarters whose counts are
     * added up below.
     */
    @Rule(name = "Zuschlag zur 26310, 26311 für die transurethrale Therapie mit Botulinumtoxin (26316) im Krankheitsfall höchstens 15 Mal abrechenbar", action = ENTFERNEN, gnr = "26316")
    @RuleRequirement({AQ, VQ, VVQ, VVVQ})
    public static boolean exceedsBotoxPerIllness(RuleContext context, Patient patient) {
        // The first condition requires at least one 26316 in the billing quarter, so history alone
        // never triggers the rule. The count then spans the billing quarter and the three before
        // it. With 4 entries in each of the four quarters the total is 16 > 15, true; 15 in total
        // gives false.
        return patient.hasLeistung("26316", context.billingQuartal) &&
               patient.getLeistungCount("26316", Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) > 15;
    }

    @Rule(name = "Zuschlag zur 26310, 26311 für die transurethrale Therapie mit Botulinumtoxin (26316) ohne entsprechende gesicherte Diagnose", action = UEBERPRUEFEN, gnr = "26316")
    @RuleRequirement(AQ)
    public static boolean lacksBotoxDiagnosis(RuleContext context, Patient patient) {
        // True when 26316 is billed and hasDiagnose, called with the flag true, finds none of the
        // listed codes in the billing quarter. The list holds full codes such as N31.80, not the
        // shorter codes used with hasDiagnoseBeginntMit elsewhere in the class.
        return patient.hasLeistung("26316", context.billingQuartal) &&
               !patient.hasDiagnose("N31.0|N31.1|N31.80|N31.82|N31.88|N31.9|N32.8", true, context.billingQuartal);
    }

    /**
     * The gnr attribute names 08312 rather than 26316, so the finding is tagged with 08312.
     */
    @Rule(name = "Zuschlag zur 26310, 26311 für die transurethrale Therapie mit Botulinumtoxin (26316) am Behandlungstag nicht neben der 08312 abrechenbar", action = ENTFERNEN, gnr = "08312", daily = true)
    @RuleRequirement(AQ)
    public static boolean conflicts26316With08312Daily(RuleContext context, Patient patient, Date date) {
        // Both codes must be on the same date within the billing quarter.
        return patient.hasLeistung("26316", context.billingQuartal, date) && patient.hasLeistung("08312", context.billingQuartal, date);
    }

    @Rule(name = "Zuschlag zur 26310, 26311 für die transurethrale Therapie mit Botulinumtoxin (26316) nur neben der 26310, 26311 abrechenbar", action = UEBERPRUEFEN, gnr = "26316")
    @RuleRequirement(AQ)
    public static boolean botoxWithoutUrethroscopy(RuleContext context, Patient patient) {
        // A case-level check: 26316 is accepted when 26310 or 26311 appears anywhere in the
        // billing quarter, not necessarily on the same day. With neither present, the result is
        // true and the entry is flagged for checking.
        return patient.hasLeistung("26316", context.billingQuartal) &&
               !patient.hasLeistung("26310|26311", context.billingQuartal);
    }


    // 26317: Zuschlag zu 26316 Beobachtung nach Botoxtherapie

    @Rule(name = "Zuschlag zur 26316 Beobachtung nach Botoxtherapie (26317) am Behandlungstag nur ein Mal abrechenbar", action = ENTFERNEN, gnr = "26317", daily = true)
    @RuleRequirement(AQ)
    public static boolean repeated26317Daily(RuleContext context, Patient patient, Date date) {
        // A daily limit of one for 26317: a second entry on the same date, counted by
        // getLeistungCountFromDate, makes the rule true.
        return patient.getLeistungCountFromDate("26317", context.billingQuartal, date) > 1;
    }

    @Rule(name = "Zuschlag zur 26316 Beobachtung nach Botoxtherapie (26317) höchstens 3 Mal im Krankheitsfall abrechenbar", action = ENTFERNEN, gnr = "26317")
    @RuleRequirement({AQ, VQ, VVQ, VVVQ})
    public static boolean exceeds26317PerIllness(RuleContext context, Patient patient) {
        // Needs 26317 in the billing quarter, then adds up the counts over four quarters against a
        // limit of 3. For example, one entry in each of the four quarters gives 4 > 3, true, while
        // three spread over the window give false.
        return patient.hasLeistung("26317", context.billingQuartal) &&
               patient.getLeistungCount("26317", Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) > 3;
    }

    @Rule(name = "Zuschlag zur 26316 Beobachtung nach Botoxtherapie (26317) am Behandlungstag nicht neben der {gnr} abrechenbar", action = ENTFERNEN, gnr = "02100|08313", daily = true)
    @RuleRequirement(AQ)
    public static boolean conflicts26317DailyWithGroup(RuleContext context, Patient patient, String gnrOther, Date date) {
        // Same-day conflict between 26317 and gnrOther, drawn from the annotation list
        // 02100|08313. gnrOther comes before date, as in conflicts26313DailyWithGroup.
        return patient.hasLeistung("26317", context.billingQuartal, date) && patient.hasLeistung(gnrOther, context.billingQuartal, date);
    }

    @Rule(name = "Zuschlag zur 26316 Beobachtung nach Botoxtherapie (26317) nur neben der 26316 abrechenbar", action = UEBERPRUEFEN, gnr = "26317")
    @RuleRequirement(AQ)
    public static boolean botoxObservationWithoutBotox(RuleContext context, Patient patient) {
        // Case-level: 26317 without any 26316 in the billing quarter is flagged for checking.
        // 26316 on a different day still satisfies the rule.
        return patient.hasLeistung("26317", context.billingQuartal) &&
               !patient.hasLeistung("26316", context.billingQuartal);
    }


    // 26320: Ausräumung Bluttamponade Harnblase

    @Rule(name = "Ausräumung einer Bluttamponade der Harnblase (26320) am Behandlungstag nicht neben der 02300, 02301, 02302, 26350, 26351, 26352 oder Leistungen des Kapitels 36.2 abrechenbar", action = ENTFERNEN, gnr = "26320", daily = true)
    @RuleRequirement(AQ)
    public static boolean overlapsBladderClotDaily(RuleContext context, Patient patient, Date date) {
        // The copied Abschnitt 36.2 list is preceded by 02300 to 02302 and 26350 to 26352. 26320
        // together with any of these on the same date makes the rule true.
        return patient.hasLeistung("26320", context.billingQuartal, date) &&
               patient.hasLeistung(
                   "02300|02301|02302|26350|26351|26352" +
                   "|36101|36102|36103|36104|36105|36106|36107|36108" +
                   "|36111|36112|36113|36114|36115|36116|36117|36118" +
                   "|36121|36122|36123|36124|36125|36126|36127|36128" +
                   "|36131|36132|36133|36134|36135|36136|36137|36138" +
                   "|36141|36142|36143|36144|36145|36146|36147|36148" +
                   "|36151|36152|36153|36154|36155|36156|36157|36158" +
                   "|36161|36162|36163|36164|36165|36166|36167|36168" +
                   "|36171|36172|36173|36174|36175|36176|36177|36178" +
                   "|36191|36192|36193|36194|36195|36196|36197|36198" +
                   "|36201|36202|36203|36204|36205|36206|36207|36208" +
                   "|36211|36212|36213|36214|36215|36216|36217|36218" +
                   "|36221|36222|36223|36224|36225|36226|36227|36228" +
                   "|36231|36232|36233|36234|36235|36236|36237|36238" +
                   "|36241|36242|36243|36244|36245|36246|36247|36248" +
                   "|36251|36252|36253|36254|36255|36256|36257|36258" +
                   "|36261|36262|36263|36264|36265|36266|36267|36268" +
                   "|36271|36272|36273|36274|36275|36276|36277|36278" +
                   "|36281|36282|36283|36284|36285|36286|36287|36288|36289|36290|36291|36292|36293|36294|36295|36296|36297|36298" +
                   "|36301|36302|36303|36304|36305|36306|36307|36308" +
                   "|36311|36312|36313|36314|36315|36316|36317|36318" +
                   "|36321|36322|36323|36324|36325|36326|36327|36328" +
                   "|36331|36332|36333|36334|36335|36336|36337|36338" +
                   "|36341|36342|36343|36344|36345|36346|36347|36348|36350|36351|36358" +
                   "|36371|36372|36373",
                   context.billingQuartal, date);
    }

    @Rule(name = "Ausräumung einer Bluttamponade der Harnblase (26320) nur neben der 26310, 26311 abrechenbar", action = UEBERPRUEFEN, gnr = "26320")
    @RuleRequirement(AQ)
    public static boolean clotWithoutUrethroscopy(RuleContext context, Patient patient) {
        // Case-level and UEBERPRUEFEN: 26320 is flagged when neither 26310 nor 26311 occurs in the
        // billing quarter.
        return patient.hasLeistung("26320", context.billingQuartal) &&
               !patient.hasLeistung("26310|26311", context.billingQuartal);
    }


    // 26321: Zuschlag Harnleitersondierung

    @Rule(name = "Zuschlag für die Durchführung von (einer) endoskopischen Harnleitersondierung(en) (26321) am Behandlungstag nicht neben der 02300, 02301, 02302, 26324, 26340, 26350, 26351, 26352 oder Leistungen des Kapitels 36.2 abrechenbar", action = ENTFERNEN, gnr = "26321", daily = true)
    @RuleRequirement(AQ)
    public static boolean overlapsUreteralProbeDaily(RuleContext context, Patient patient, Date date) {
        // The list placed in front of Abschnitt 36.2 adds 26324 and 26340 to the 0230x and 2635x
        // codes. Both of those codes list 26321 in their own daily rules, so such a day produces
        // findings from both sides.
        return patient.hasLeistung("26321", context.billingQuartal, date) &&
               patient.hasLeistung(
                   "02300|02301|02302|26324|26340|26350|26351|26352" +
                   "|36101|36102|36103|36104|36105|36106|36107|36108" +
                   "|36111|36112|36113|36114|36115|36116|36117|36118" +
                   "|36121|36122|36123|36124|36125|36126|36127|36128" +
                   "|36131|36132|36133|36134|36135|36136|36137|36138" +
                   "|36141|36142|36143|36144|36145|36146|36147|36148" +
                   "|36151|36152|36153|36154|36155|36156|36157|36158" +
                   "|36161|36162|36163|36164|36165|36166|36167|36168" +
                   "|36171|36172|36173|36174|36175|36176|36177|36178" +
                   "|36191|36192|36193|36194|36195|36196|36197|36198" +
                   "|36201|36202|36203|36204|36205|36206|36207|36208" +
                   "|36211|36212|36213|36214|36215|36216|36217|36218" +
                   "|36221|36222|36223|36224|36225|36226|36227|36228" +
                   "|36231|36232|36233|36234|36235|36236|36237|36238" +
                   "|36241|36242|36243|36244|36245|36246|36247|36248" +
                   "|36251|36252|36253|36254|36255|36256|36257|36258" +
                   "|36261|36262|36263|36264|36265|36266|36267|36268" +
                   "|36271|36272|36273|36274|36275|36276|36277|36278" +
                   "|36281|36282|36283|36284|36285|36286|36287|36288|36289|36290|36291|36292|36293|36294|36295|36296|36297|36298" +
                   "|36301|36302|36303|36304|36305|36306|36307|36308" +
                   "|36311|36312|36313|36314|36315|36316|36317|36318" +
                   "|36321|36322|36323|36324|36325|36326|36327|36328" +
                   "|36331|36332|36333|36334|36335|36336|36337|36338" +
                   "|36341|36342|36343|36344|36345|36346|36347|36348|36350|36351|36358" +
                   "|36371|36372|36373",
                   context.billingQuartal, date);
    }

    @Rule(name = "Zuschlag für die Durchführung von (einer) endoskopischen Harnleitersondierung(en) (26321) nur neben der 26310, 26311 abrechenbar", action = UEBERPRUEFEN, gnr = "26321")
    @RuleRequirement(AQ)
    public static boolean ureteralProbeWithoutUrethroscopy(RuleContext context, Patient patient) {
        // Flags 26321 for checking when the billing quarter holds no 26310 or 26311; the date of
        // the urethroscopy is not compared.
        return patient.hasLeistung("26321", context.billingQuartal) &&
               !patient.hasLeistung("26310|26311", context.billingQuartal);
    }


    // 26322-26324: Ureterverweilschiene

    @Rule(name = "Zuschlag für das Einlegen einer Ureterverweilschiene mittels Endoskopie (26322) am Behandlungstag nicht neben der 02300, 02301, 02302, 26323, 26324, 26350, 26351, 26352 oder Leistungen des Kapitels 36.2 abrechenbar", action = ENTFERNEN, gnr = "26322", daily = true)
    @RuleRequirement(AQ)
    public static boolean overlapsStentPlacementDaily(RuleContext context, Patient patient, Date date) {
        // 26322 conflicts on the same day with 26323 and 26324, among others. The 26323 and 26324
        // rules each list 26322 in turn, so any pairing of the three stent codes is reported by
        // both rules.
        return patient.hasLeistung("26322", context.billingQuartal, date) &&
               patient.hasLeistung(
                   "02300|02301|02302|26323|26324|26350|26351|26352" +
                   "|36101|36102|36103|36104|36105|36106|36107|36108" +
                   "|36111|36112|36113|36114|36115|36116|36117|36118" +
                   "|36121|36122|36123|36124|36125|36126|36127|36128" +
                   "|36131|36132|36133|36134|36135|36136|36137|36138" +
                   "|36141|36142|36143|36144|36145|36146|36147|36148" +
                   "|36151|36152|36153|36154|36155|36156|36157|36158" +
                   "|36161|36162|36163|36164|36165|36166|36167|36168" +
                   "|36171|36172|36173|36174|36175|36176|36177|36178" +
                   "|36191|36192|36193|36194|36195|36196|36197|36198" +
                   "|36201|36202|36203|36204|36205|36206|36207|36208" +
                   "|36211|36212|36213|36214|36215|36216|36217|36218" +
                   "|36221|36222|36223|36224|36225|36226|36227|36228" +
                   "|36231|36232|36233|36234|36235|36236|36237|36238" +
                   "|36241|36242|36243|36244|36245|36246|36247|36248" +
                   "|36251|36252|36253|36254|36255|36256|36257|36258" +
                   "|36261|36262|36263|36264|36265|36266|36267|36268" +
                   "|36271|36272|36273|36274|36275|36276|36277|36278" +
                   "|36281|36282|36283|36284|36285|36286|36287|36288|36289|36290|36291|36292|36293|36294|36295|36296|36297|36298" +
                   "|36301|36302|36303|36304|36305|36306|36307|36308" +
                   "|36311|36312|36313|36314|36315|36316|36317|36318" +
                   "|36321|36322|36323|36324|36325|36326|36327|36328" +
                   "|36331|36332|36333|36334|36335|36336|36337|36338" +
                   "|36341|36342|36343|36344|36345|36346|36347|36348|36350|36351|36358" +
                   "|36371|36372|36373",
                   context.billingQuartal, date);
    }

    @Rule(name = "Zuschlag für das Einlegen einer Ureterverweilschiene mittels Endoskopie (26322) im Behandlungsfall nicht neben der 26330 abrechenbar", action = ENTFERNEN, gnr = "26322")
    @RuleRequirement(AQ)
    public static boolean stentPlacementWithout26330(RuleContext context, Patient patient) {
        // True when 26322 and 26330 both appear in the billing quarter. The ESWL rule
        // overlapsEswlDaily lists 26322 as well, so this pairing is reported from both sides.
        return patient.hasLeistung("26322", context.billingQuartal) && patient.hasLeistung("26330", context.billingQuartal);
    }

    @Rule(name = "Zuschlag für den Wechsel einer Ureterverweilschiene mittels Endoskopie (26323) am Behandlungstag nicht neben der 02300, 02301, 02302, 26322, 26324, 26350, 26351, 26352 oder Leistungen des Kapitels 36.2 abrechenbar", action = ENTFERNEN, gnr = "26323", daily = true)
    @RuleRequirement(AQ)
    public static boolean overlapsStentChangeDaily(RuleContext context, Patient patient, Date date) {
        // The same-day list for 26323 names 26322 and 26324 ahead of the copied Abschnitt 36.2
        // codes.
        return patient.hasLeistung("26323", context.billingQuartal, date) &&
               patient.hasLeistung(
                   "02300|02301|02302|26322|26324|26350|26351|26352" +
                   "|36101|36102|36103|36104|36105|36106|36107|36108" +
                   "|36111|36112|36113|36114|36115|36116|36117|36118" +
                   "|36121|36122|36123|36124|36125|36126|36127|36128" +
                   "|36131|36132|36133|36134|36135|36136|36137|36138" +
                   "|36141|36142|36143|36144|36145|36146|36147|36148" +
                   "|36151|36152|36153|36154|36155|36156|36157|36158" +
                   "|36161|36162|36163|36164|36165|36166|36167|36168" +
                   "|36171|36172|36173|36174|36175|36176|36177|36178" +
                   "|36191|36192|36193|36194|36195|36196|36197|36198" +
                   "|36201|36202|36203|36204|36205|36206|36207|36208" +
                   "|36211|36212|36213|36214|36215|36216|36217|36218" +
                   "|36221|36222|36223|36224|36225|36226|36227|36228" +
                   "|36231|36232|36233|36234|36235|36236|36237|36238" +
                   "|36241|36242|36243|36244|36245|36246|36247|36248" +
                   "|36251|36252|36253|36254|36255|36256|36257|36258" +
                   "|36261|36262|36263|36264|36265|36266|36267|36268" +
                   "|36271|36272|36273|36274|36275|36276|36277|36278" +
                   "|36281|36282|36283|36284|36285|36286|36287|36288|36289|36290|36291|36292|36293|36294|36295|36296|36297|36298" +
                   "|36301|36302|36303|36304|36305|36306|36307|36308" +
                   "|36311|36312|36313|36314|36315|36316|36317|36318" +
                   "|36321|36322|36323|36324|36325|36326|36327|36328" +
                   "|36331|36332|36333|36334|36335|36336|36337|36338" +
                   "|36341|36342|36343|36344|36345|36346|36347|36348|36350|36351|36358" +
                   "|36371|36372|36373",
                   context.billingQuartal, date);
    }

    @Rule(name = "Zuschlag für die endoskopische Entfernung einer Ureterverweilschiene (26324) am Behandlungstag nicht neben der 02300, 02301, 02302, 26321, 26322, 26323, 26350, 26351, 26352 oder Leistungen des Kapitels 36.2 abrechenbar", action = ENTFERNEN, gnr = "26324", daily = true)
    @RuleRequirement(AQ)
    public static boolean overlapsStentRemovalDaily(RuleContext context, Patient patient, Date date) {
        // The 26324 list is the widest of the stent rules: it names 26321, 26322 and 26323 ahead
        // of the copied Abschnitt 36.2 codes.
        return patient.hasLeistung("26324", context.billingQuartal, date) &&
               patient.hasLeistung(
                   "02300|02301|02302|26321|26322|26323|26350|26351|26352" +
                   "|36101|36102|36103|36104|36105|36106|36107|36108" +
                   "|36111|36112|36113|36114|36115|36116|36117|36118" +
                   "|36121|36122|36123|36124|36125|36126|36127|36128" +
                   "|36131|36132|36133|36134|36135|36136|36137|36138" +
                   "|36141|36142|36143|36144|36145|36146|36147|36148" +
                   "|36151|36152|36153|36154|36155|36156|36157|36158" +
                   "|36161|36162|36163|36164|36165|36166|36167|36168" +
                   "|36171|36172|36173|36174|36175|36176|36177|36178" +
                   "|36191|36192|36193|36194|36195|36196|36197|36198" +
                   "|36201|36202|36203|36204|36205|36206|36207|36208" +
                   "|36211|36212|36213|36214|36215|36216|36217|36218" +
                   "|36221|36222|36223|36224|36225|36226|36227|36228" +
                   "|36231|36232|36233|36234|36235|36236|36237|36238" +
                   "|36241|36242|36243|36244|36245|36246|36247|36248" +
                   "|36251|36252|36253|36254|36255|36256|36257|36258" +
                   "|36261|36262|36263|36264|36265|36266|36267|36268" +
                   "|36271|36272|36273|36274|36275|36276|36277|36278" +
                   "|36281|36282|36283|36284|36285|36286|36287|36288|36289|36290|36291|36292|36293|36294|36295|36296|36297|36298" +
                   "|36301|36302|36303|36304|36305|36306|36307|36308" +
                   "|36311|36312|36313|36314|36315|36316|36317|36318" +
                   "|36321|36322|36323|36324|36325|36326|36327|36328" +
                   "|36331|36332|36333|36334|36335|36336|36337|36338" +
                   "|36341|36342|36343|36344|36345|36346|36347|36348|36350|36351|36358" +
                   "|36371|36372|36373",
                   context.billingQuartal, date);
    }


    // 26325: Wechsel Nierenfistelkatheter

    @Rule(name = "Wechsel eines Nierenfistelkatheters (26325) am Behandlungstag nicht neben der 02300, 02301, 02302, 26350, 26351, 26352 oder Leistungen des Kapitels 36.2 abrechenbar", action = ENTFERNEN, gnr = "26325", daily = true)
    @RuleRequirement(AQ)
    public static boolean overlapsNephrostomyChangeDaily(RuleContext context, Patient patient, Date date) {
        // Same-day test for 26325 against 02300 to 02302, 26350 to 26352 and the copied Abschnitt
        // 36.2 list.
        return patient.hasLeistung("26325", context.billingQuartal, date) &&
               patient.hasLeistung(
                   "02300|02301|02302|26350|26351|26352" +
                   "|36101|36102|36103|36104|36105|36106|36107|36108" +
                   "|36111|36112|36113|36114|36115|36116|36117|36118" +
                   "|36121|36122|36123|36124|36125|36126|36127|36128" +
                   "|36131|36132|36133|36134|36135|36136|36137|36138" +
                   "|36141|36142|36143|36144|36145|36146|36147|36148" +
                   "|36151|36152|36153|36154|36155|36156|36157|36158" +
                   "|36161|36162|36163|36164|36165|36166|36167|36168" +
                   "|36171|36172|36173|36174|36175|36176|36177|36178" +
                   "|36191|36192|36193|36194|36195|36196|36197|36198" +
                   "|36201|36202|36203|36204|36205|36206|36207|36208" +
                   "|36211|36212|36213|36214|36215|36216|36217|36218" +
                   "|36221|36222|36223|36224|36225|36226|36227|36228" +
                   "|36231|36232|36233|36234|36235|36236|36237|36238" +
                   "|36241|36242|36243|36244|36245|36246|36247|36248" +
                   "|36251|36252|36253|36254|36255|36256|36257|36258" +
                   "|36261|36262|36263|36264|36265|36266|36267|36268" +
                   "|36271|36272|36273|36274|36275|36276|36277|36278" +
                   "|36281|36282|36283|36284|36285|36286|36287|36288|36289|36290|36291|36292|36293|36294|36295|36296|36297|36298" +
                   "|36301|36302|36303|36304|36305|36306|36307|36308" +
                   "|36311|36312|36313|36314|36315|36316|36317|36318" +
                   "|36321|36322|36323|36324|36325|36326|36327|36328" +
                   "|36331|36332|36333|36334|36335|36336|36337|36338" +
                   "|36341|36342|36343|36344|36345|36346|36347|36348|36350|36351|36358" +
                   "|36371|36372|36373",
                   context.billingQuartal, date);
    }

    @Rule(name = "Wechsel eines Nierenfistelkatheters (26325) im Behandlungsfall nicht neben der 26330 abrechenbar", action = ENTFERNEN, gnr = "26325")
    @RuleRequirement(AQ)
    public static boolean nephrostomyWithout26330(RuleContext context, Patient patient) {
        // Case-level: 26325 and 26330 anywhere in the billing quarter make this true. 26325 also
        // appears in the gnr list of overlapsEswlDaily, so both sides report the pair.
        return patient.hasLeistung("26325", context.billingQuartal) && patient.hasLeistung("26330", context.billingQuartal);
    }


    // 26330: Extrakorporale Stoßwellenlithotripsie

    @Rule(name = "Zusatzpauschale extrakorporale Stoßwellenlithotripsie (ESWL) (26330) am Behandlungstag nicht neben der {gnr} abrechenbar", action = ENTFERNEN, gnr = "02300|02301|02302|26350|26351|26352", daily = true)
    @RuleRequirement(AQ)
    public static boolean eswlWithGroup(RuleContext context, Patient patient, String gnrOther, Date date) {
        // Same-day conflict between 26330 and a gnrOther taken from the annotation's 0230x and
        // 2635x codes. Here gnrOther comes before date.
        return patient.hasLeistung("26330", context.billingQuartal, date) && patient.hasLeistung(gnrOther, context.billingQuartal, date);
    }

    @Rule(name = "Zusatzpauschale extrakorporale Stoßwellenlithotripsie (ESWL) (26330) je behandelter Seite ein Mal im Krankheitsfall abrechenbar", action = ENTFERNEN, gnr = "26330")
    @RuleRequirement({AQ, VQ, VVQ, VVVQ})
    public static boolean eswlRepeatedPerIllness(RuleContext context, Patient patient) {
        // The window covers the billing quarter and three prior quarters, and at least one 26330
        // must be in the billing quarter. Two entries in the window give 2 > 2, false, and a third
        // makes the rule true.
        return patient.hasLeistung("26330", context.billingQuartal) &&
               patient.getLeistungCount("26330", Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) > 2;
    }

    /**
     * The gnr list names 02100, 02101, 26322, 26325, a set of 342xx codes and a block of 330xx
     * codes. Each one is a possible gnrOther for the check below.
     */
    @Rule(name = "Zusatzpauschale extrakorporale Stoßwellenlithotripsie (ESWL) (26330) im Behandlungsfall nicht neben der {gnr} abrechenbar", action = ENTFERNEN, gnr = "02100|02101|26322|26325|34243|34244|34245|34255|34256|34257|34280|34281|34282" +
                                                                                                                                        "|33000|33001|33002|33010|33011|33012|33020|33021|33022|33023|33030|33031" +
                                                                                                                                        "|33040|33041|33042|33043|33044|33050|33051|33052|33060|33061|33062|33063" +
                                                                                                                                        "|33064|33070|33071|33072|33073|33074|33075|33076|33080|33081|33090|33091" +
                                                                                                                                        "|33092")
    @RuleRequirement(AQ)
    public static boolean overlapsEswlDaily(RuleContext context, Patient patient, String gnrOther) {
        // Takes no Date, so the check covers the whole billing quarter: 26330 and gnrOther on
        // different days still conflict.
        return patient.hasLeistung("26330", context.billingQuartal) && patient.hasLeistung(gnrOther, context.billingQuartal);
    }


    // 26340: Kalibrierung/Bougierung der Harnröhre

    @Rule(name = "Kalibrierung/Bougierung der Harnröhre (26340) am Behandlungstag nicht neben der 02300, 02301, 02302, 26321, 26350, 26351, 26352 abrechenbar", action = ENTFERNEN, gnr = "26340", daily = true)
    @RuleRequirement(AQ)
    public static boolean overlapsUrethralDilationDaily(RuleContext context, Patient patient, Date date) {
        // Same-day test for 26340 against 0230x, 26321 and 2635x codes. Unlike the endoscopy rules
        // above, this list includes no Abschnitt 36.2 codes.
        return patient.hasLeistung("26340", context.billingQuartal, date) &&
               patient.hasLeistung("02300|02301|02302|26321|26350|26351|26352", context.billingQuartal, date);
    }

    @Rule(name = "Kalibrierung/Bougierung der Harnröhre (26340) im Behandlungsfall nicht neben der 26313 abrechenbar", action = ENTFERNEN, gnr = "26340")
    @RuleRequirement(AQ)
    public static boolean dilationWith26313(RuleContext context, Patient patient) {
        // Case-level conflict with 26313, mirrored by the 26340 entry in the gnr list of
        // conflicts26313WithGroup.
        return patient.hasLeistung("26340", context.billingQuartal) && patient.hasLeistung("26313", context.billingQuartal);
    }


    // 26341: Prostatabiopsie

    @Rule(name = "Prostatabiopsie (26341) am Behandlungstag nicht neben der 02300, 02301, 02302, 02340, 02341, 26350, 26351, 26352 abrechenbar", action = ENTFERNEN, gnr = "26341", daily = true)
    @RuleRequirement(AQ)
    public static boolean overlapsProstateBiopsyDaily(RuleContext context, Patient patient, Date date) {
        // Same-day conflict for 26341; 02340 and 02341 are the codes this list adds beyond the
        // 0230x and 2635x codes.
        return patient.hasLeistung("26341", context.billingQuartal, date) &&
               patient.hasLeistung("02300|02301|02302|02340|02341|26350|26351|26352", context.billingQuartal, date);
    }


    // 26350-26352: Kleinchirurgische Eingriffe

    @Rule(name = "kleinchirurgischer urologischer Eingriff I (26350) ohne Ansetzung von Nävuszellnävussyndrom (D22*) oder multipler Wunden (T01*) nur ein Mal pro Behandlungstag abrechenbar", action = UEBERPRUEFEN, gnr = "26350", daily = true)
    @RuleRequirement(AQ)
    public static boolean repeatedSmallSurgeryI(RuleContext context, Patient patient, Date date) {
        // A UEBERPRUEFEN finding when 26350 occurs more than once on a date and
        // hasDiagnoseBeginntMit, with "G", finds neither D22 nor T01 in the billing quarter.
        // Example: three entries and no such diagnosis give true here and false in
        // exceedsSmallSurgeryI. The same three entries with a D22 diagnosis give false here too.
        return patient.getLeistungCountFromDate("26350", context.billingQuartal, date) > 1 &&
               !patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    @Rule(name = "kleinchirurgischer urologischer Eingriff I (26350) höchstens 5 Mal am Behandlungstag abrechenbar", action = ENTFERNEN, gnr = "26350", daily = true)
    @RuleRequirement(AQ)
    public static boolean exceedsSmallSurgeryI(RuleContext context, Patient patient, Date date) {
        // Counts 26350 on the date against a limit of 5, without any diagnosis test, and removes
        // the entry. Six entries make this true even when the multiple-entry exception from
        // repeatedSmallSurgeryI applies.
        return patient.getLeistungCountFromDate("26350", context.billingQuartal, date) > 5;
    }

    @Rule(name = "kleinchirurgischer urologischer Eingriff I (26350) am Behandlungstag nicht neben der 02300, 02301, 02302, 02360, 26320, 26321, 26322, 26323, 26324, 26325, 26330, 26340, 26341, 26351, 26352, 30600, 30601, 30610, 30611 abrechenbar", action = ENTFERNEN, gnr = "26350", daily = true)
    @RuleRequirement(AQ)
    public static boolean overlapsSmallSurgeryIDaily(RuleContext context, Patient patient, Date date) {
        // The list omits 26350 itself, so repeated 26350 on one day are left to the two count
        // rules. It does list 26351 and 26352, whose own rules list 26350, so a mixed day is
        // reported from both sides.
        return patient.hasLeistung("26350", context.billingQuartal, date) &&
               patient.hasLeistung("02300|02301|02302|02360|26320|26321|26322|26323|26324|26325|26330|26340|26341|26351|26352|30600|30601|30610|30611", context.billingQuartal, date);
    }

    @Rule(name = "kleinchirurgischer urologischer Eingriff II (26351) ohne Ansetzung von Nävuszellnävussyndrom (D22*) oder multipler Wunden (T01*) nur ein Mal pro Behandlungstag abrechenbar", action = UEBERPRUEFEN, gnr = "26351", daily = true)
    @RuleRequirement(AQ)
    public static boolean repeatedSmallSurgeryII(RuleContext context, Patient patient, Date date) {
        // The same pattern as repeatedSmallSurgeryI, for 26351: more than one on the date and no
        // D22 or T01 diagnosis with "G" in the billing quarter gives a UEBERPRUEFEN finding.
        return patient.getLeistungCountFromDate("26351", context.billingQuartal, date) > 1 &&
               !patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    @Rule(name = "kleinchirurgischer urologischer Eingriff II (26351) höchstens 5 Mal am Behandlungstag abrechenbar", action = ENTFERNEN, gnr = "26351", daily = true)
    @RuleRequirement(AQ)
    public static boolean exceedsSmallSurgeryII(RuleContext context, Patient patient, Date date) {
        // Limit of 5 entries of 26351 per date, applied whatever the diagnoses.
        return patient.getLeistungCountFromDate("26351", context.billingQuartal, date) > 5;
    }

    @Rule(name = "kleinchirurgischer urologischer Eingriff II (26351) am Behandlungstag nicht neben der 02300, 02301, 02302, 02360, 26320, 26321, 26322, 26323, 26324, 26325, 26330, 26340, 26341, 26350, 26352, 30600, 30601, 30610, 30611 abrechenbar", action = ENTFERNEN, gnr = "26351", daily = true)
    @RuleRequirement(AQ)
    public static boolean overlapsSmallSurgeryIIDaily(RuleContext context, Patient patient, Date date) {
        // The same exclusion list as for 26350, with 26350 taking the place of 26351, so 26351
        // never conflicts with itself here.
        return patient.hasLeistung("26351", context.billingQuartal, date) &&
               patient.hasLeistung("02300|02301|02302|02360|26320|26321|26322|26323|26324|26325|26330|26340|26341|26350|26352|30600|30601|30610|30611", context.billingQuartal, date);
    }

    @Rule(name = "kleinchirurgischer urologischer Eingriff III und/oder primäre Wundversorgung bei Säuglingen, Kleinkindern und Kindern (26352) ohne Ansetzung von Nävuszellnävussyndrom (D22*) oder multipler Wunden (T01*) nur ein Mal pro Behandlungstag abrechenbar", action = UEBERPRUEFEN, gnr = "26352", daily = true)
    @RuleRequirement(AQ)
    public static boolean repeatedSmallSurgeryIII(RuleContext context, Patient patient, Date date) {
        // For 26352: two or more on a date without a D22 or T01 diagnosis with "G" in the billing
        // quarter is flagged for checking.
        return patient.getLeistungCountFromDate("26352", context.billingQuartal, date) > 1 &&
               !patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    @Rule(name = "kleinchirurgischer urologischer Eingriff III und/oder primäre Wundversorgung bei Säuglingen, Kleinkindern und Kindern (26352) höchstens 5 Mal am Behandlungstag abrechenbar", action = ENTFERNEN, gnr = "26352", daily = true)
    @RuleRequirement(AQ)
    public static boolean exceedsSmallSurgeryIII(RuleContext context, Patient patient, Date date) {
        // Removal limit of 5 per date for 26352; with six entries both this rule and, without a
        // matching diagnosis, repeatedSmallSurgeryIII are true.
        return patient.getLeistungCountFromDate("26352", context.billingQuartal, date) > 5;
    }

    @Rule(name = "kleinchirurgischer urologischer Eingriff III und/oder primäre Wundversorgung bei Säuglingen, Kleinkindern und Kindern (26352) am Behandlungstag nicht neben der 02300, 02301, 02302, 02360, 26320, 26321, 26322, 26323, 26324, 26325, 26330, 26340, 26341, 26350, 26351, 30600, 30601, 30610, 30611 abrechenbar", action = ENTFERNEN, gnr = "26352", daily = true)
    @RuleRequirement(AQ)
    public static boolean overlapsSmallSurgeryIIIDaily(RuleContext context, Patient patient, Date date) {
        // Same-day list for 26352; it names 26350 and 26351 but not 26352, leaving repeats to the
        // count rules.
        return patient.hasLeistung("26352", context.billingQuartal, date) &&
               patient.hasLeistung("02300|02301|02302|02360|26320|26321|26322|26323|26324|26325|26330|26340|26341|26350|26351|30600|30601|30610|30611", context.billingQuartal, date);
    }

    // Urologische Onkologie: 26315

    @Rule(name = "Zusatzpauschale urologische Onkologie (26315) im Behandlungsfall nicht neben der {gnr} abrechenbar", action = ENTFERNEN, gnr = "86510|86512|86514|86516|86520")
    @RuleRequirement(AQ)
    public static boolean oncologyWithGroup(RuleContext context, Patient patient, String gnrOther) {
        // Case-level: 26315 and gnrOther from the 865xx list anywhere in the billing quarter.
        // Together with lacksOncologyDiagnosis and repeated26315, it makes up the three checks on
        // 26315.
        return patient.hasLeistung("26315", context.billingQuartal) && patient.hasLeistung(gnrOther, context.billingQuartal);
    }
}
