/*
 * Holds static predicates for billing checks on contraception, sterilisation, pregnancy
 * termination, prenatal and gynaecological ultrasound, human genetics and cryopreservation
 * services. Each @Rule method reads the patient's services and diagnoses through Patient queries
 * keyed by ctx.billingQuartal and returns true when the flagged situation is present. The
 * annotation carries the message, the action and the GNR the action targets, while
 * @RuleRequirement names the quarters the check looks at. Rules marked daily receive the treatment
 * day as a Date and compare entries on that day only. Krankheitsfall checks widen the window to
 * quartalMinus1 through quartalMinus3. The class keeps only static final fields, so rules share no
 * mutable state and their evaluation order does not change any result.
 */
package com.bellano.kvdt.optimizer.rules.gynecology;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;

@Rules(RuleCategory.SPEZIELLE_VERSORGUNGSBEREICHE)
public class PregnancyContraceptionRules {

    /**
     * Built once from the three suffixes "15", "16" and "17". omitQuartale hands this predicate to
     * ctx.hasMatchingFachgruppe.
     */
    private static final LanrSuffixPredicate quarterGroup = new LanrSuffixPredicate("15", "16", "17");
    /**
     * Pipe-separated code list in the same joined form the rules below pass to hasLeistung. A few
     * entries carry a trailing letter, such as 31272K or 31319A, so codes have to be handled as
     * strings, not numbers.
     */
    private static final String chapter31Codes = "31020|31021|31022|31023|31024|31025|31026|31027|31028|31029|31030|31031|31032|31033|31034|31035|31036|31037|31038|31039|31040|31041|31042|31043|31044|31045|31046|31047|31048|31049|31050|31051|31052|31053|31054|31055|31056|31057|31058|31059|31060|31061|31062|31063|31064|31065|31066|31067|31068|31069|31070|31071|31072|31073|31074|31075|31076|31077|31078|31079|31080|31081|31082|31096|31097|31098|31101|31102|31103|31104|31105|31106|31107|31108|31111|31112|31113|31114|31115|31116|31117|31118|31121|31122|31123|31124|31125|31126|31127|31128|31131|31132|31133|31134|31135|31136|31137|31138|31141|31142|31143|31144|31145|31146|31147|31148|31151|31152|31153|31154|31155|31156|31157|31158|31161|31162|31163|31164|31165|31166|31167|31168|31171|31172|31173|31174|31175|31176|31177|31178|31181|31182|31183|31184|31185|31186|31187|31188|31191|31192|31193|31194|31195|31196|31197|31198|31201|31202|31203|31204|31205|31206|31207|31208|31211|31212|31213|31214|31215|31216|31217|31218|31221|31222|31223|31224|31225|31226|31227|31228|31231|31232|31233|31234|31235|31236|31237|31238|31241|31242|31243|31244|31245|31246|31247|31248|31251|31252|31253|31254|31255|31256|31257|31258|31261|31262|31263|31264|31265|31266|31267|31268|31271|31272|31272K|31272X|31273|31274|31275|31276|31277|31278|31281|31282|31283|31284|31285|31286|31287|31288|31291|31292|31293|31294|31295|31296|31297|31298|31301|31302|31303|31304|31305|31306|31307|31308|31311|31312|31313|31314|31315|31316|31317|31318|31319|31319A|31321|31322|31323|31324|31325|31326|31327|31328|31331|31332|31332I|31333|31333I|31334|31334I|31335|31336|31337|31338|31341|31342|31343|31344|31345|31346|31347|31348|31350|31351|31351I|31362|31364|31371|31372|31373|31401|31451|31452|31453|31454|31455|31456|31457";

    /**
     * Context-only prerequisite: it returns exactly what hasMatchingFachgruppe reports for
     * quarterGroup, so its outcome is the same for every patient of the practice.
     */
    @RulePrerequisite
    public static boolean omitQuartale(RuleContext ctx) {
        return ctx.hasMatchingFachgruppe(quarterGroup);
    }

    /**
     * Patient-level prerequisite in which all three tests must hold, evaluated left to right and
     * stopping at the first false. First, ctx must report the patient as HZV in the billing
     * quarter. Second, isHzvPatient must report false. Third, some service code in that quarter
     * must start with "08". A patient who passes the first two tests but has only 01821 billed
     * fails on the third test.
     */
    @RulePrerequisite
    public static boolean isNonHZV(RuleContext ctx, Patient patient) {
        return ctx.isHzvPatientInBillingQuartal(patient) &&
                !ctx.isHzvPatient(patient) &&
                patient.hasLeistungBeginntMit("08", ctx.billingQuartal);
    }

    /**
     * Counts the 01820 entries on the given date inside the billing quarter and fires from the
     * second one onward: one entry gives 1 and is not flagged, two give 2 and are flagged. No
     * hasLeistung guard is needed, because a day without 01820 counts zero.
     */
    @Rule(name = "Ausstellung von Wiederholungsrezepten im Zusammenhang mit Empfängnisregelung, Sterilisation " +
            "oder Schwangerschaftsabbruch (01820) ist nur ein Mal pro Tag abrechenbar",
            action = ActionType.ENTFERNEN, daily = true, gnr = "01820")
    @RuleRequirement(Quartale.AQ)
    public static boolean wiederholungsrezeptAnStoerungenDerRegelblutungAmSelbenTag(RuleContext ctx, Patient patient, Date date) {
        return patient.getLeistungCountFromDate("01820", ctx.billingQuartal, date) > 1;
    }

    /**
     * Only ctx.billingQuartal is counted. Two 01821 entries in the current quarter give 2 and
     * fire. One now and one in quartalMinus1 give 1 and do not.
     */
    @Rule(name = "Beratung im Rahmen der Empfängnisregelung (01821) ist höchstens 1 Mal im Behandlungsfall " +
            "abrechenbar", action = ActionType.ENTFERNEN, gnr = "01821")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean beratungEmpfaengnisregelungMehrfachAbrechnung(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("01821", ctx.billingQuartal) > 1;
    }

    /**
     * Both tests use the same date, so 01821 and 01900 on different days of the quarter do not
     * fire. The second argument lists two codes in one pipe-joined string.
     */
    @Rule(name = "Beratung im Rahmen der Empfängnisregelung (01821) am Behandlungstag nicht neben der 01850, " +
            "01900 abrechenbar", action = ActionType.ENTFERNEN, daily = true, gnr = "01821")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean beratungEmpfaengnisregelungAnSterilisation(RuleContext ctx, Patient patient, Date date) {
        // The 01821 check comes first, so the companion lookup runs only on days that actually
        // carry the counselling code.
        return patient.hasLeistung("01821", ctx.billingQuartal, date) &&
                patient.hasLeistung("01850|01900", ctx.billingQuartal, date);
    }

    /**
     * Works on the whole quarter without a date: 01821 on one day and 01822 on another still fire.
     * The removal targets the GNR set in the annotation, 01821.
     */
    @Rule(name = "Beratung ggf. einschließlich Untersuchung im Rahmen der Empfängnisregelung (01822) im " +
            "Behandlungsfall nicht neben der 01821 abrechenbar", action = ActionType.ENTFERNEN, gnr = "01821")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean beratungenEmpfängnisregelungUntersuchungBeratung(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01821", ctx.billingQuartal) &&
                patient.hasLeistung("01822", ctx.billingQuartal);
    }

    /**
     * A same-day pairing in which the removal targets 01850, the partner code, rather than the
     * 01822 named first in the check.
     */
    @Rule(name = "Beratung ggf. einschließlich Untersuchung im Rahmen der Empfängnisregelung (01822) am " +
            "Behandlungstag nicht neben der 01850 abrechenbar", action = ActionType.ENTFERNEN, daily = true, gnr = "01850")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean gleichzeitigAbrechnungEmpfaengnisregelungUntersuchungBeratung(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung("01822", ctx.billingQuartal, date) &&
                patient.hasLeistung("01850", ctx.billingQuartal, date);
    }

    /**
     * Same-day test in which 32045, not the microscopy code 01827, is the one the action removes.
     */
    @Rule(name = "mikroskopische Untersuchung (01827) am Behandlungstag nicht neben der 32045 abrechenbar",
            action = ActionType.ENTFERNEN, daily = true, gnr = "32045")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean mikroskopischeUntersuchungBestimmung(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung("01827", ctx.billingQuartal, date) &&
                patient.hasLeistung("32045", ctx.billingQuartal, date);
    }

    /**
     * The gnr parameter fills the {gnr} placeholder in the rule name and is the code checked on
     * the same date as 01830. The annotation offers four candidate codes.
     */
    @Rule(name = "Einlegen, Wechseln oder Entfernung eines Intrauterinpessars (IUP) (01830) am Behandlungstag " +
            "nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, daily = true, gnr = "08330|08331|33044|33090")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean einlegenWechselnEntfernungPessar(RuleContext ctx, Patient patient, String gnr, Date date) {
        return patient.hasLeistung("01830", ctx.billingQuartal, date) &&
                patient.hasLeistung(gnr, ctx.billingQuartal, date);
    }

    /**
     * Reached only after hasLeistung confirms 01830 in the quarter, because && stops early. The
     * age is taken on the date of the entry that getLeistung returns for 01830 with 1L. The rule
     * fires when that age is above 21: at 21 it is not flagged, at 22 it is.
     */
    @Rule(name = "Einlegen, Wechseln oder Entfernung eines Intrauterinpessars (IUP) (01830) ist nur für junge " +
            "Frauen bis zum vollendeten 22. Lebensjahr abrechenbar", action = ActionType.ENTFERNEN, gnr = "01830")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean einlegenWechselnEntfernungPessarNurFuerJungeFrauenBis23(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01830", ctx.billingQuartal) &&
                patient.getAlterAnTag(patient.getLeistung("01830", 1L, ctx.billingQuartal).getDatum()) > 21;
    }

    /**
     * Flags 01831 when any of six ultrasound or IUD-related codes shares its date. The annotation
     * removes 01831 itself.
     */
    @Rule(name = "Ultraschallkontrolle nach Applikation eines Intrauterinpessars (IUP) (01831) am Behandlungstag " +
            "nicht neben der 08331, 33042, 33044, 33090, 33091, 33092 abrechenbar",
            action = ActionType.ENTFERNEN, daily = true, gnr = "01831")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean ultraschallkontrolleNachPessareinlage(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung("01831", ctx.billingQuartal, date) &&
                patient.hasLeistung("08331|33042|33044|33090|33091|33092", ctx.billingQuartal, date);
    }

    /**
     * Same-day check of 01832 against two partner codes. Both lookups use the identical date, so
     * entries on neighbouring days never combine.
     */
    @Rule(name = "subkutane Applikation eines Depot-Kontrazeptivums (01832) am Behandlungstag nicht neben der " +
            "02360, 08331 abrechenbar", action = ActionType.ENTFERNEN, daily = true, gnr = "01832")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean applikationDepotKontrazeptivum(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung("01832", ctx.billingQuartal, date) &&
                patient.hasLeistung("02360|08331", ctx.billingQuartal, date);
    }

    /**
     * Mirrors the 01830 age rule: the age is measured on the date of the 01832 entry that
     * getLeistung returns with 1L, and the rule fires above 21. The hasLeistung guard comes first,
     * so the lookup runs only when 01832 exists in the quarter.
     */
    @Rule(name = "subkutane Applikation eines Depot-Kontrazeptivums (01832) ist nur für junge Frauen bis zum " +
            "vollendeten 22. Lebensjahr abrechenbar", action = ActionType.ENTFERNEN, gnr = "01832")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean applikationDepotKontrazeptivumJungeFrauenBis23(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01832", ctx.billingQuartal) &&
                patient.getAlterAnTag(patient.getLeistung("01832", 1L, ctx.billingQuartal).getDatum()) > 21;
        }

    /**
     * Requires 01833 in the billing quarter, then counts it across the current quarter and three
     * previous ones. One entry now and one in quartalMinus2 total 2 and fire. Two entries only in
     * earlier quarters fail the first test and stay unflagged.
     */
    @Rule(name = "Varicella-Zoster-Virus-Antikörper-Nachweis (01833) ist höchstens 1 Mal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr ="01833")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean zosterTest(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01833", ctx.billingQuartal) &&
                patient.getLeistungCount("01833",
                        Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 1;
    }

    /**
     * Same-day pairing of 01833 with 32629. It is limited to the current quarter, unlike the
     * four-quarter count rule above.
     */
    @Rule(name = "Varicella-Zoster-Virus-Antikörper-Nachweis (01833) am Behandlungstag nicht neben der 32629 " +
            "abrechenbar", action = ActionType.ENTFERNEN, daily = true, gnr = "01833")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean zosterTestWithAntigeneNachweis(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung("01833", ctx.billingQuartal, date) &&
                patient.hasLeistung("32629", ctx.billingQuartal, date);
    }

    /**
     * Combines the four-quarter count over 1 with hasScheinInQuartal for the billing quarter. Two
     * 01835 entries alone are not enough if that last test fails.
     */
    @Rule(name = "wissenschaftlich begründete humangenetische Beurteilung (01835) ist höchstens 1 Mal im " +
            "Krankheitsfall abrechenbar", action = ActionType.ENTFERNEN, gnr ="01835")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean humangenetischeAbklaerungMehrfachabrechnung(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01835", ctx.billingQuartal) &&
                patient.getLeistungCount("01835",
                        Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 1 &&
                patient.hasScheinInQuartal(ctx.billingQuartal);
    }

    /**
     * Treatment-case check within ctx.billingQuartal only: any of ten listed codes billed in the
     * same quarter as 01835 fires it, regardless of day.
     */
    @Rule(name = "wissenschaftlich begründete humangenetische Beurteilung (01835) im Behandlungsfall nicht neben " +
            "der 01600, 01601, 01790, 01791, 01792, 01836, 01837, 08570, 08571, 08572 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01835")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean humangenetischeAbklaerungAnBestimmtenLeistungenImBehandlungsfall(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01835", ctx.billingQuartal) &&
                patient.hasLeistung("01600|01601|01790|01791|01792|01836|01837|08570|08571|08572", ctx.billingQuartal);
    }

    /**
     * 01835 must be in the current quarter, but 11230 or 11233 may sit in any of the four
     * quarters. An 11233 from quartalMinus3 plus 01835 now fires the rule.
     */
    @Rule(name = "wissenschaftlich begründete humangenetische Beurteilung (01835) im Krankheitsfall nicht neben " +
            "der 11230, 11233 abrechenbar", action = ActionType.ENTFERNEN, gnr = "01835")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean humangenetischeAbklaerungAnBestimmtenLeistungenImKrankheitsfall(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01835", ctx.billingQuartal) &&
                patient.hasLeistung("11230|11233", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3));
    }

    /**
     * Four-quarter count for 01836 with the same guard pattern as 01833. The rule fires when the
     * total exceeds 1 and at least one entry is in the current quarter.
     */
    @Rule(name = "wissenschaftlich begründete humangenetische Beurteilung auf der Grundlage zugesandter " +
            "Befunde (01836) ist höchstens 1 Mal im Krankheitsfall abrechenbar", action = ActionType.ENTFERNEN, gnr ="01836")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean humangenetischeAbklaerungBefundeMehrfachabrechnung(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01836", ctx.billingQuartal) &&
                patient.getLeistungCount("01836",
                        Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 1;
    }

    /**
     * Checks 01836 against the companion list within the billing quarter. Note that the list
     * handed to hasLeistung is the one evaluated, including every code it contains.
     */
    @Rule(name = "wissenschaftlich begründete humangenetische Beurteilung auf der Grundlage zugesandter " +
            "Befunde (01836) im Behandlungsfall nicht neben der 01600, 01601, 01790, 01791, 01792, 01793, 01835, " +
            "01837, 08570, 08571, 08572, 08573 abrechenbar", action = ActionType.ENTFERNEN, gnr ="01836")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean humangenetischeAbklaerungBefundeBesondereLeistungenImBehandlungsfall(RuleContext ctx, Patient patient) {
        // Because 01835 and 01837 both appear here, a quarter holding 01836 and 01835 fires this
        // rule as well as the 01835 treatment-case rule above.
        return patient.hasLeistung("01836", ctx.billingQuartal) &&
                patient.hasLeistung("01600|01601|01790|01791|01792|01793|01835|01837|01838|08570|08571|08572|08573", ctx.billingQuartal);
    }

    /**
     * Four-quarter look-back for 11230 or 11233, while 01836 itself must be in the billing
     * quarter.
     */
    @Rule(name = "wissenschaftlich begründete humangenetische Beurteilung auf der Grundlage zugesandter " +
            "Befunde (01836) im Krankheitsfall nicht neben der 11230, 11233 abrechenbar", action = ActionType.ENTFERNEN, gnr ="01836")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean humangenetischeAbklaerungBefundeBesondereLeistungenImKrankheitsfall(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01836", ctx.billingQuartal) &&
                patient.hasLeistung("11230|11233", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3));
    }

    /**
     * Four-quarter count rule for 01837. With one entry in each of the current quarter and
     * quartalMinus1, the total is 2 and the rule fires.
     */
    @Rule(name = "ausführliche humangenetische Beurteilung wegen evidentem genetischen und/oder teratogenem " +
            "Risiko (01837) ist höchstens 1 Mal im Krankheitsfall abrechenbar", action = ActionType.ENTFERNEN, gnr ="01837")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean humangenetischeAbklaerungMultiple(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01837", ctx.billingQuartal) &&
                patient.getLeistungCount("01837",
                        Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 1;
    }

    /**
     * Same-quarter companion check for 01837. Because 01835 and 01836 each list 01837 as a
     * partner, the same quarter can fire up to three of these treatment-case rules.
     */
    @Rule(name = "ausführliche humangenetische Beurteilung wegen evidentem genetischen und/oder teratogenem " +
            "Risiko (01837) im Behandlungsfall nicht neben der 01600, 01601, 01790, 01791, 01792, 01835, 01836, " +
            "08570, 08571, 08572 abrechenbar", action = ActionType.ENTFERNEN, gnr ="01837")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean humangenetischeAbklaerungAmBehandlungsfall(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01837", ctx.billingQuartal) &&
                patient.hasLeistung("01600|01601|01790|01791|01792|01835|01836|08570|08571|08572", ctx.billingQuartal);
    }

    /**
     * The Krankheitsfall look-back over four quarters applies only to 11230 and 11233, not to
     * 01837, which must be billed now.
     */
    @Rule(name = "Ausführliche humangenetische Beurteilung wegen evidentem genetischen und/oder teratogenem " +
            "Risiko (01837) ist im Krankheitsfall nicht neben den Ziffern 11230 oder 11233 abrechenbar.",
            action = ActionType.ENTFERNEN, gnr ="01837")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean humangenetischeAbklaerungUltraschallunterstuetzt(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01837", ctx.billingQuartal) &&
                patient.hasLeistung("11230|11233", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3));
    }

    /**
     * Counts 01838 across four quarters once an entry exists in the current quarter, and fires
     * from two entries upward.
     */
    @Rule(name = "postnatale zytogenetische Untersuchung(en) (01838) ist höchstens 1 Mal im Krankheitsfall " +
            "abrechenbar", action = ActionType.ENTFERNEN, gnr ="01838")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean zytogenetischeUntersuchungMultiple(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01838", ctx.billingQuartal) &&
                patient.getLeistungCount("01838",
                        Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 1;
    }

    /**
     * Treatment-case pairing within the billing quarter. 01836 appears both here and in the 01836
     * rule's list, so the two codes together fire both rules.
     */
    @Rule(name = "postnatale zytogenetische Untersuchung(en) (01838) im Behandlungsfall nicht neben der 01791, " +
            "01836, 08571, 08573 abrechenbar", action = ActionType.ENTFERNEN, gnr ="01838")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean zytogenetischeUntersuchungMitEinschraenkungenImBehandlungsfall(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01838", ctx.billingQuartal) &&
                patient.hasLeistung("01791|01836|08571|08573", ctx.billingQuartal);
    }

    /**
     * 01600 or 01601 anywhere in the four-quarter window triggers the rule, provided 01838 is
     * billed in the current quarter.
     */
    @Rule(name = "postnatale zytogenetische Untersuchung(en) (01838) im Krankheitsfall nicht neben der 01600, " +
            "01601 abrechenbar", action = ActionType.ENTFERNEN, gnr ="01838")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean zytogenetischeUntersuchungMitEinschraenkungenImKrankheitsfall(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01838", ctx.billingQuartal) &&
                patient.hasLeistung("01600|01601", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3));
    }

    /**
     * Four-quarter count for 01840. A single current entry plus one from quartalMinus3 gives 2 and
     * fires.
     */
    @Rule(name = "Chlamydia trachomatis - Nachweis im Urin (01840) ist höchstens 1 Mal im Krankheitsfall " +
            "abrechenbar", action = ActionType.ENTFERNEN, gnr ="01840")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean chlamydienNachweisMehrfachabrechnung(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01840", ctx.billingQuartal) &&
                patient.getLeistungCount("01840",
                        Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 1;
    }

    /**
     * Same-day test in which the action removes 32839, the laboratory code, rather than 01840.
     */
    @Rule(name = "Chlamydia trachomatis - Nachweis im Urin (01840) am Behandlungstag nicht neben der 32839 " +
            "abrechenbar", action = ActionType.ENTFERNEN, daily = true, gnr ="32839")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean chlamydienNachweisBestimmt(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung("01840", ctx.billingQuartal, date) &&
                patient.hasLeistung("32839", ctx.billingQuartal, date);
    }

    /**
     * The count over the billing quarter suffices on its own, since zero or one 01850 never
     * exceeds 1.
     */
    @Rule(name = "Beratung über Methoden, Risiken und Folgen einer Sterilisation sowie über alternative " +
            "Maßnahmen zur Empfängnisverhütung (01850) ist im Behandlungsfall nur ein Mal abrechenbar",
            action = ActionType.ENTFERNEN, gnr ="01850")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean beratungUeberSterilisationMehrfachabrechnung(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("01850", ctx.billingQuartal) > 1;
    }

    /**
     * A day with both 01850 and 01900 fires this rule and the 01900 same-day rule below, and each
     * rule targets its own GNR.
     */
    @Rule(name = "Beratung über Methoden, Risiken und Folgen einer Sterilisation sowie über alternative " +
            "Maßnahmen zur Empfängnisverhütung (01850) am Behandlungstag nicht neben der 01821, 01822, 01900 " +
            "abrechenbar", action = ActionType.ENTFERNEN, daily = true, gnr ="01850")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean beratungUeberSterilisationKombination(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung("01850", ctx.billingQuartal, date) &&
                patient.hasLeistung("01821|01822|01900", ctx.billingQuartal, date);
    }

    /**
     * Quarter count only. Entries of 01851 in earlier quarters are not counted.
     */
    @Rule(name = "Untersuchung zur Durchführung des operativen Eingriffs bei Sterilisation (01851) ist im " +
            "Behandlungsfall nur ein Mal abrechenbar", action = ActionType.ENTFERNEN, gnr ="01851")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean untersuchungSterilisationMehrfachabrechnung(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("01851", ctx.billingQuartal) > 1;
    }

    /**
     * Fires at the second 01852 in ctx.billingQuartal.
     */
    @Rule(name = "präanästhesiologische Untersuchung im Zusammenhang mit der Durchführung einer Narkose nach " +
            "der 01856 (01852) ist im Behandlungsfall nur ein Mal abrechenbar", action = ActionType.ENTFERNEN, gnr ="01852")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean praeanaesthesieuntersuchungSterilisationMehrfachabrechnung(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("01852", ctx.billingQuartal) > 1;
    }

    /**
     * Takes date before gnr, the reverse of the 01830 and 01856 rules. Only the parameter names
     * tie the annotation's list to the check.
     */
    @Rule(name = "präanästhesiologische Untersuchung im Zusammenhang mit der Durchführung einer Narkose nach " +
            "der 01856 (01852) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, daily = true, gnr ="05310|01440")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean praeanaesthesieuntersuchungSterilisationKombination(RuleContext ctx, Patient patient, Date date, String gnr) {
        return patient.hasLeistung("01852", ctx.billingQuartal, date) &&
                patient.hasLeistung(gnr, ctx.billingQuartal, date);
    }

    /**
     * The anaesthesia list includes 01913, and the 01913 rule's list includes 01856. Both codes on
     * one day therefore fire both rules.
     */
    @Rule(name = "Narkose im Zusammenhang mit einer Sterilisation (01856) am Behandlungstag nicht neben der " +
            "{gnr} abrechenbar", action = ActionType.ENTFERNEN, daily = true, gnr ="01220|01221|01222|01440|01913|02100|02101|02320|02321|02322" +
            "|02323|02330|02331|02342|05372|30708|05310|05315|05320|05330|05331|05340|05341|05350|31820|31821" +
            "|31822|31823|31824|31825|31826|31827|31828|31840|31841|36820|36821|36822|36823|36824|36825|36826" +
            "|36827|36828|36829|36840|36841")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean sterilisationNarkose(RuleContext ctx, Patient patient, String gnr, Date date) {
        return patient.hasLeistung("01856", ctx.billingQuartal, date) &&
                patient.hasLeistung(gnr, ctx.billingQuartal, date);
    }

    /**
     * Quarter-only count for 01857. Two entries on different days of the quarter still give 2 and
     * fire.
     */
    @Rule(name = "Beobachtung und Betreuung nach Sterilisation (01857) ist im Behandlungsfall nur ein Mal " +
            "abrechenbar", action = ActionType.ENTFERNEN, gnr ="01857")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean beobachtungNachSterilisationMehrfachabrechnung(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("01857", ctx.billingQuartal) > 1;
    }

    /**
     * Same-day pairing of 01857 with the gnr candidate drawn from the long annotation list, which
     * includes the 36501 to 36507 block.
     */
    @Rule(name = "Beobachtung und Betreuung nach Sterilisation (01857) am Behandlungstag nicht neben der " +
            "{gnr} abrechenbar", action = ActionType.ENTFERNEN, daily = true, gnr ="01510|01511|01512|01520|01521|01530|01531|01910|01911|02100" +
            "|02101|02320|02321|02322|02330|02331|05320|05330|05331|05340|05350|05372|13256|31828|31840|31841" +
            "|32247|36840|36841|36884|36501|36502|36503|36504|36505|36506|36507")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean beobachtungNachSterilisationKombination(RuleContext ctx, Patient patient, String gnr, Date date) {
        return patient.hasLeistung("01857", ctx.billingQuartal, date) &&
                patient.hasLeistung(gnr, ctx.billingQuartal, date);
    }

    /**
     * Counts 01900 in the billing quarter alone and fires at 2.
     */
    @Rule(name = "Beratung über die Erhaltung einer Schwangerschaft und über die ärztlich bedeutsamen " +
            "Gesichtspunkte bei einem Schwangerschaftsabbruch (01900) ist im Behandlungsfall nur ein Mal " +
            "abrechenbar", action = ActionType.ENTFERNEN, gnr ="01900")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean beratungSchwangerschaftsabbruchMehrfachabrechnung(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("01900", ctx.billingQuartal) > 1;
    }

    /**
     * Pairs 01900 with 01821 or 01850 on the same day. It overlaps with the 01850 rule above,
     * which lists 01900 in return.
     */
    @Rule(name = "Beratung über die Erhaltung einer Schwangerschaft und über die ärztlich bedeutsamen " +
            "Gesichtspunkte bei einem Schwangerschaftsabbruch (01900) am Behandlungstag nicht neben der {gnr} " +
            "abrechenbar", action = ActionType.ENTFERNEN, daily = true, gnr ="01821|01850")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean beratungSchwangerschaftsabbruchKombination(RuleContext ctx, Patient patient, String gnr, Date date) {
        return patient.hasLeistung("01900", ctx.billingQuartal, date) &&
                patient.hasLeistung(gnr, ctx.billingQuartal, date);
    }

    /**
     * Single-quarter count for 01901, flagged at two entries.
     */
    @Rule(name = "Untersuchung zur Durchführung des operativen Eingriffs bei Schwangerschaftsabbruch (01901) ist " +
            "im Behandlungsfall nur ein Mal abrechenbar", action = ActionType.ENTFERNEN, gnr ="01901")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean untersuchungSchwangerschaftsabbruchMehrfachabrechnung(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("01901", ctx.billingQuartal) > 1;
    }

    /**
     * Quarter count for 01902, flagged at two entries. It stands apart from the same-day
     * ultrasound pairing that follows.
     */
    @Rule(name = "Ultraschalluntersuchung zur Feststellung des Schwangerschaftsalters vor einem geplanten " +
            "Schwangerschaftsabbruch (01902) ist im Behandlungsfall nur ein Mal abrechenbar",
            action = ActionType.ENTFERNEN, gnr ="01902")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean sonographieSchwangerschaftsabbruchMehrfachabrechnung(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("01902", ctx.billingQuartal) > 1;
    }

    /**
     * The four candidate ultrasound codes match those listed for 01904 and 01906, so all three
     * termination-related codes share one exclusion set.
     */
    @Rule(name = "Ultraschalluntersuchung zur Feststellung des Schwangerschaftsalters vor einem geplanten " +
            "Schwangerschaftsabbruch (01902) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, daily = true, gnr ="33042|33043|33044|33081")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean sonographieSchwangerschaftsabbruchKombination(RuleContext ctx, Patient patient, String gnr, Date date) {
        return patient.hasLeistung("01902", ctx.billingQuartal, date) &&
                patient.hasLeistung(gnr, ctx.billingQuartal, date);
    }

    /**
     * Fires at the second 01903 in the billing quarter.
     */
    @Rule(name = "präanästhesiologische Untersuchung (01903) ist im Behandlungsfall nur ein Mal abrechenbar",
            action = ActionType.ENTFERNEN, gnr ="01903")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean praeanaesthesieuntersuchungSchwangerschaftsabbruchMehrfachabrechnung(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("01903", ctx.billingQuartal) > 1;
    }

    /**
     * Like the 01852 rule, the parameters come in date, gnr order. The annotation lists two codes
     * although the message names one.
     */
    @Rule(name = "präanästhesiologische Untersuchung (01903) am Behandlungstag ist nicht neben der 05310 " +
            "abrechenbar", action = ActionType.ENTFERNEN, daily = true, gnr ="05310|01440")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean praeanaesthesieuntersuchungSchwangerschaftsabbruchKombination(RuleContext ctx, Patient patient, Date date, String gnr) {
        return patient.hasLeistung("01903", ctx.billingQuartal, date) &&
                patient.hasLeistung(gnr, ctx.billingQuartal, date);
    }

    /**
     * Same-day pairing of 01904 with one of four ultrasound codes, supplied through gnr.
     */
    @Rule(name = "Durchführung eines Schwangerschaftsabbruchs unter medizinischer oder kriminologischer " +
            "Indikation (01904) am Behandlungstag nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, daily = true, gnr ="33042|" +
            "33043|33044|33081")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean durchfuehrungSchwangerschaftsabbruchKombination(RuleContext ctx, Patient patient, String gnr, Date date) {
        return patient.hasLeistung("01904", ctx.billingQuartal, date) &&
                patient.hasLeistung(gnr, ctx.billingQuartal, date);
    }

    /**
     * Single fixed partner 33044 on the same day. Only 01905 and 33044 on that date fire it.
     */
    @Rule(name = "Durchführung eines Schwangerschaftsabbruchs unter medizinischer Indikation (01905) am " +
            "Behandlungstag nicht neben der 33044 abrechenbar", action = ActionType.ENTFERNEN, daily = true, gnr ="33044")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean durchfuehrungSchwangerschaftsabbruchMedizinischeIndikation(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung("01905", ctx.billingQuartal, date) &&
                patient.hasLeistung("33044", ctx.billingQuartal, date);
    }

    /**
     * Identical exclusion set and structure to the 01904 rule. Only the triggering code 01906
     * differs.
     */
    @Rule(name = "Durchführung eines medikamentösen Schwangerschaftsabbruchs unter medizinischer oder " +
            "kriminologischer Indikation (01906) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, daily = true, gnr ="33042|33043|33044|33081")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean durchfuehrungSchwangerschaftsabbruchMedikamentoesKombination(RuleContext ctx, Patient patient, String gnr, Date date) {
        return patient.hasLeistung("01906", ctx.billingQuartal, date) &&
                patient.hasLeistung(gnr, ctx.billingQuartal, date);
    }

    /**
     * Quarter-only count. 01910 and 01911 are counted separately here and in the next rule, and
     * their combination is handled by the rule after that.
     */
    @Rule(name = "Beobachtung und Betreuung nach Durchführung eines Schwangerschaftsabbruchs (01910) ist im " +
            "Behandlungsfall nur ein Mal abrechenbar", action = ActionType.ENTFERNEN, gnr ="01910")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean beobachtungSchwangerschaftsabbruchMehrfachabrechnung(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("01910", ctx.billingQuartal) > 1;
    }

    /**
     * Same count structure for 01911, flagged at two entries in the quarter.
     */
    @Rule(name = "Beobachtung und Betreuung nach Durchführung eines Schwangerschaftsabbruchs (01911) ist im " +
            "Behandlungsfall nur ein Mal abrechenbar", action = ActionType.ENTFERNEN, gnr ="01911")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean erweiterteBeobachtungSchwangerschaftsabbruchMehrfachabrechnung(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("01911", ctx.billingQuartal) > 1;
    }

    /**
     * Fires when 01910 and 01911 both occur in the quarter, even on different days. The removal
     * targets 01910.
     */
    @Rule(name = "Beobachtung und Betreuung nach Durchführung eines Schwangerschaftsabbruchs (01910) im " +
            "Behandlungsfall nicht neben der 01911 abrechenbar", action = ActionType.ENTFERNEN, gnr ="01910")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean beobachtungSchwangerschaftsabbruchBeratungKombination(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01910", ctx.billingQuartal) &&
                patient.hasLeistung("01911", ctx.billingQuartal);
    }

    /**
     * Same-day check of 01910 against the long anaesthesia and observation list, which includes
     * 01857.
     */
    @Rule(name = "Beobachtung und Betreuung nach Durchführung eines Schwangerschaftsabbruchs (01910) am " +
            "Behandlungstag nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, daily = true,
            gnr ="01857|02100|02101|30710|01510|01511|01512|01520|01521|01530|01531|31501|31502|31503|31504|31505|31506|31507|36501|36502|36503|36504|36505|36506|36507")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean beobachtungSchwangerschaftsabbruchAnnaesthesieKombination(RuleContext ctx, Patient patient, String gnr, Date date) {
        return patient.hasLeistung("01910", ctx.billingQuartal, date) &&
                patient.hasLeistung(gnr, ctx.billingQuartal, date);
    }

    /**
     * Uses exactly the same gnr list as the 01910 rule above. A day holding both 01910 and 01911
     * plus 01857 fires both rules.
     */
    @Rule(name = "Beobachtung und Betreuung nach Durchführung eines Schwangerschaftsabbruchs (01911) am " +
            "Behandlungstag nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, daily = true,
            gnr ="01857|02100|02101|30710|01510|01511|01512|01520|01521|01530|01531|31501|31502|31503|31504|31505|31506|31507|36501|36502|36503|36504|36505|36506|36507")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean erweiterteBeobachtungSchwangerschaftsabbruchAnnaesthesieKombination(RuleContext ctx, Patient patient, String gnr, Date date) {
        return patient.hasLeistung("01911", ctx.billingQuartal, date) &&
                patient.hasLeistung(gnr, ctx.billingQuartal, date);
    }

    /**
     * Counts 01912 in the billing quarter and flags the second entry.
     */
    @Rule(name = "Kontrolluntersuchung(en) nach einem durchgeführten Schwangerschaftsabbruch (01912) ist im " +
            "Behandlungsfall nur ein Mal abrechenbar", action = ActionType.ENTFERNEN, gnr ="01912")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean kontrolluntersuchungSchwangerschaftsabbruchMehrfachabrechnung(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("01912", ctx.billingQuartal) > 1;
    }

    /**
     * Same-day pairing with 33044. The 33044 same-day rule further down also lists 01912, so one
     * such day is reported twice.
     */
    @Rule(name = "Kontrolluntersuchung(en) nach einem durchgeführten Schwangerschaftsabbruch (01912) am " +
            "Behandlungstag nicht neben der 33044 abrechenbar", action = ActionType.ENTFERNEN, daily = true, gnr ="33044")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean kontrolluntersuchungSchwangerschaftsabbruchKombination(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung("01912", ctx.billingQuartal, date) &&
                patient.hasLeistung("33044", ctx.billingQuartal, date);
    }

    /**
     * Same-day list for 01913, including 01856. See the 01856 rule for the mirrored entry.
     */
    @Rule(name = "Narkose im Zusammenhang mit einem Schwangerschaftsabbruch (01913) am Behandlungstag nicht " +
            "neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, daily = true, gnr ="01220|01221|01222|01440|01856|02100|02101|02320" +
            "|02321|02322|02323|02330|02331|02342|05372|05310|05315|05320|05330|05331|05340|05341|05350|31820" +
            "|31821|31822|31823|31824|31825|31826|31827|31828|31840|31841|36820|36821|36822|36823|36824|36825" +
            "|36826|36827|36828|36829|36840|36841")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean narkoseSchwangerschaftsabbruchKombination(RuleContext ctx, Patient patient, String gnr, Date date) {
        return patient.hasLeistung("01913", ctx.billingQuartal, date) &&
                patient.hasLeistung(gnr, ctx.billingQuartal, date);
    }

    /**
     * Four-quarter count rule for 01915. Its guard requires 01915 in the current quarter.
     */
    @Rule(name = "Chlamydia trachomatis - Nachweis im Urin (01915) ist nur 1 Mal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr ="01915")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean chlamydienNachweisBestimmungsmethodeMehrfachabrechnung(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01915", ctx.billingQuartal) &&
                patient.getLeistungCount("01915",
                        Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 1;
    }

    /**
     * Same-day pairing of 01915 with 32839. As with 01840, the removal targets 32839.
     */
    @Rule(name = "Chlamydia trachomatis - Nachweis im Urin (01915) am Behandlungstag nicht neben der 32839 " +
            "abrechenbar", action = ActionType.ENTFERNEN, daily = true, gnr ="32839")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean chlamydienNachweisBestimmtKombination(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung("01915", ctx.billingQuartal, date) &&
                patient.hasLeistung("32839", ctx.billingQuartal, date);
    }

    /**
     * Same-day test of 33041 against three codes. The action removes 33041.
     */
    @Rule(name = "sonographische Untersuchung einer oder beider Brustdrüsen (33041) am Behandlungstag nicht " +
            "neben der 01205, 01207, 08320 abrechenbar", action = ActionType.ENTFERNEN, daily = true, gnr ="33041")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean ultraschallBrustmgmAuflicheKombination(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung("33041", ctx.billingQuartal, date) &&
                patient.hasLeistung("01205|01207|08320", ctx.billingQuartal, date);
    }

    /**
     * Breast ultrasound on the same day as any of the listed procedure codes fires the rule. The
     * code string is joined across lines, so each piece must keep its leading pipe.
     */
    @Rule(name = "sonographische Untersuchung einer oder beider Brustdrüsen (33041) am Behandlungstag nicht " +
            "neben der 31630, 31631, 31632, 31633, 31634, 31635, 31636, 31637, 31682, 31683, 31684, 31685, " +
            "31686, 31687, 31688, 31689, 31695, 31696, 31697, 31698, 31699, 31700, 31701, 31702 abrechenbar",
            action = ActionType.ENTFERNEN, daily = true, gnr ="33041")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean ultraschallBrustKombinationOP(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung("33041", ctx.billingQuartal, date) &&
                patient.hasLeistung("31630|31631|31632|31633|31634|31635|31636|31637|31682|31683|31684|31685" +
                        "|31686|31687|31688|31689|31695|31696|31697|31698|31699|31700|31701|31702",
                        ctx.billingQuartal, date);
    }

    /**
     * Quarter-level pairing with 26330 and no date, so the two services on different days still
     * fire it.
     */
    @Rule(name = "sonographische Untersuchung einer oder beider Brustdrüsen (33041) im Behandlungsfall nicht " +
            "neben der 26330 abrechenbar", action = ActionType.ENTFERNEN, gnr ="33041")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean ultraschallBrustKombinationMammographie(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("33041", ctx.billingQuartal) &&
                patient.hasLeistung("26330", ctx.billingQuartal);
    }

    /**
     * Flags 33043 on any day that also carries one of twelve obstetric or ultrasound codes,
     * including 33044 and 33081. Those two codes list 33043 in their own rules.
     */
    @Rule(name = "sonographische Untersuchung eines oder mehrerer Uro-Genital-Organe (33043) am Behandlungstag " +
            "nicht neben der 01205, 01207, 01781, 01782, 01787, 01902, 01904, 01906, 08341, 33042, 33044, 33081 " +
            "abrechenbar", action = ActionType.ENTFERNEN, daily = true, gnr ="33043")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean ultraschallUrogenitalKombinationGeburtshilfe(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung("33043", ctx.billingQuartal, date) &&
                patient.hasLeistung("01205|01207|01781|01782|01787|01902|01904|01906|08341|33042|33044|33081",
                        ctx.billingQuartal, date);
    }

    /**
     * Same-day check of 33043 against procedure codes and 01770 to 01773. The continuation strings
     * must start with a pipe to keep the codes apart.
     */
    @Rule(name = "sonographische Untersuchung eines oder mehrerer Uro-Genital-Organe (33043) am Behandlungstag " +
            "nicht neben der 01770, 01771, 01772, 01773, 31630, 31631, 31632, 31633, 31634, 31635, 31636, 31637, " +
            "31682, 31683, 31684, 31685, 31686, 31687, 31688, 31689, 31695, 31696, 31697, 31698, 31699, 31700, " +
            "31701, 31702 abrechenbar", action = ActionType.ENTFERNEN, daily = true, gnr ="33043")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean ultraschallUrogenitalKombinationOP(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung("33043", ctx.billingQuartal, date) &&
                patient.hasLeistung("01770|01771|01772|01773|31630|31631|31632|31633|31634|31635|31636|31637" +
                                "|31682|31683|31684|31685|31686|31687|31688|31689|31695|31696|31697|31698|31699" +
                                "|31700|31701|31702",
                        ctx.billingQuartal, date);
    }

    /**
     * Quarter-level pairing of 33043 with 01780 or 26330, independent of the day.
     */
    @Rule(name = "sonographische Untersuchung eines oder mehrerer Uro-Genital-Organe (33043) im Behandlungsfall " +
            "nicht neben der 01780, 26330 abrechenbar", action = ActionType.ENTFERNEN, gnr ="33043")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean ultraschallUrogenitalKombinationMammographie(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("33043", ctx.billingQuartal) &&
                patient.hasLeistung("01780|26330", ctx.billingQuartal);
    }

    /**
     * Sixteen partner codes on the same day. 33043 appears here and 33044 appears in the 33043
     * rule, so both fire for a day holding the pair.
     */
    @Rule(name = "sonographische Untersuchung eines oder mehrerer weiblicher Genitalorgane, ggf. einschließlich " +
            "Harnblase (33044) am Behandlungstag nicht neben der 01205, 01207, 01781, 01782, 01787, 01830, 01831, " +
            "01902, 01904, 01905, 01906, 01912, 08341, 33043, 33081, 33090 abrechenbar", action = ActionType.ENTFERNEN, daily = true, gnr ="33044")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean ultraschallGenitalorganeKombinationGeburtshilfe(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung("33044", ctx.billingQuartal, date) &&
                patient.hasLeistung("01205|01207|01781|01782|01787|01830|01831|01902|01904|01905|01906|01912" +
                                "|08341|33043|33081|33090",
                        ctx.billingQuartal, date);
    }

    /**
     * Same structure as the 33043 procedure rule, with the identical code list but triggered by
     * 33044.
     */
    @Rule(name = "sonographische Untersuchung eines oder mehrerer weiblicher Genitalorgane, ggf. einschließlich " +
            "Harnblase (33044) am Behandlungstag nicht neben der 01770, 01771, 01772, 01773, 31630, 31631, " +
            "31632, 31633, 31634, 31635, 31636, 31637, 31682, 31683, 31684, 31685, 31686, 31687, 31688, 31689, " +
            "31695, 31696, 31697, 31698, 31699, 31700, 31701, 31702 abrechenbar", action = ActionType.ENTFERNEN, daily = true, gnr ="33044")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean ultraschallGenitalorganeKombinationOP(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung("33044", ctx.billingQuartal, date) &&
                patient.hasLeistung("01770|01771|01772|01773|31630|31631|31632|31633|31634|31635|31636|31637" +
                                "|31682|31683|31684|31685|31686|31687|31688|31689|31695|31696|31697|31698|31699" +
                                "|31700|31701|31702",
                        ctx.billingQuartal, date);
    }

    /**
     * Quarter-level exclusion of 33044 alongside 01780 or 26330.
     */
    @Rule(name = "sonographische Untersuchung eines oder mehrerer weiblicher Genitalorgane, ggf. einschließlich " +
            "Harnblase (33044) im Behandlungsfall nicht neben der 01780, 26330 abrechenbar", action = ActionType.ENTFERNEN, gnr ="33044")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean ultraschallGenitalorganeKombinationMammographie(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("33044", ctx.billingQuartal) &&
                patient.hasLeistung("01780|26330", ctx.billingQuartal);
    }

    /**
     * Pairs 33074 on a day with 01205 or 01207, supplied through gnr.
     */
    @Rule(name = "sonographische Untersuchung der Gefäße des weiblichen Genitalsystems mittels Duplex-Verfahren " +
            "(33074) am Behandlungstag nicht neben der {gnr} abrechenbar", action = ActionType.ENTFERNEN, daily = true, gnr ="01205|01207")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean ultraschallGefaesseGenitaliaGeburtshilfe(RuleContext ctx, Patient patient, String gnr, Date date) {
        return patient.hasLeistung("33074", ctx.billingQuartal, date) &&
                patient.hasLeistung(gnr, ctx.billingQuartal, date);
    }

    /**
     * Same-day check of 33074 against the shared procedure list used by the other ultrasound
     * rules.
     */
    @Rule(name = "sonographische Untersuchung der Gefäße des weiblichen Genitalsystems mittels Duplex-Verfahren " +
            "(33074) am Behandlungstag nicht neben der 31630, 31631, 31632, 31633, 31634, 31635, 31636, 31637, " +
            "31682, 31683, 31684, 31685, 31686, 31687, 31688, 31689, 31695, 31696, 31697, 31698, 31699, 31700, " +
            "31701, 31702 abrechenbar", action = ActionType.ENTFERNEN, daily = true, gnr ="33074")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean ultraschallGefaesseGenitaliaKombinationOP(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung("33074", ctx.billingQuartal, date) &&
                patient.hasLeistung("31630|31631|31632|31633|31634|31635|31636|31637|31682|31683|31684|31685" +
                                "|31686|31687|31688|31689|31695|31696|31697|31698|31699|31700|31701|31702",
                        ctx.billingQuartal, date);
    }

    /**
     * Quarter-level pairing of 33074 with 26330.
     */
    @Rule(name = "sonographische Untersuchung der Gefäße des weiblichen Genitalsystems mittels Duplex-Verfahren " +
            "(33074) im Behandlungsfall nicht neben der 26330 abrechenbar", action = ActionType.ENTFERNEN, gnr ="33074")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean ultraschallGefaesseGenitaliaKombinationMammographie(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("33074", ctx.billingQuartal) &&
                patient.hasLeistung("26330", ctx.billingQuartal);
    }

    /**
     * Same structure as the 33074 rule above, applied to the supplement code 33075.
     */
    @Rule(name = "Zuschlag zur 33070, 33071, 33072, 33073, 33074 für die Durchführung der Untersuchung als " +
            "farbcodierte Untersuchung (33075) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, daily = true, gnr ="01205|01207")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean ultraschallZuschlagFarbcodiertMammographie(RuleContext ctx, Patient patient, String gnr, Date date) {
        return patient.hasLeistung("33075", ctx.billingQuartal, date) &&
                patient.hasLeistung(gnr, ctx.billingQuartal, date);
    }

    /**
     * Same-day pairing of 33075 with the shared procedure list.
     */
    @Rule(name = "Zuschlag zur 33070, 33071, 33072, 33073, 33074 für die Durchführung der Untersuchung als " +
            "farbcodierte Untersuchung (33075) am Behandlungstag nicht neben der 31630, 31631, 31632, 31633, " +
            "31634, 31635, 31636, 31637, 31682, 31683, 31684, 31685, 31686, 31687, 31688, 31689, 31695, 31696, " +
            "31697, 31698, 31699, 31700, 31701, 31702 abrechenbar", action = ActionType.ENTFERNEN, daily = true, gnr ="33075")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean ultraschallZuschlagFarbcodiertKombinationOP(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung("33075", ctx.billingQuartal, date) &&
                patient.hasLeistung("31630|31631|31632|31633|31634|31635|31636|31637|31682|31683|31684|31685" +
                                "|31686|31687|31688|31689|31695|31696|31697|31698|31699|31700|31701|31702",
                        ctx.billingQuartal, date);
    }

    /**
     * Quarter-level pairing of 33075 with 13300 or 26330.
     */
    @Rule(name = "Zuschlag zu den Gebührenordnungspositionen 33070 bis 33074 für die Durchführung der " +
            "Untersuchung als farbcodierte Untersuchung (33075) ist im Behandlungsfall nicht neben den " +
            "Zifffern 13300 oder 26330 abrechenbar.", action = ActionType.ENTFERNEN, gnr ="33075")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean ultraschallZuschlagFarbcodiertKombinationMammographie(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("33075", ctx.billingQuartal) &&
                patient.hasLeistung("13300|26330", ctx.billingQuartal);
    }

    /**
     * Fires for checking only, as UEBERPRUEFEN, when 33042 exists and 01772 exceeds one entry.
     * With 33043 and 33044 both present, two 01772 entries fire the 33043 and 33044 variants as
     * well.
     */
    @Rule(name = "Weiterführende sonographische Diagnostik I (01772) nur 1x im Behandlungsfall neben 33042 " +
            "abrechenbar", action = ActionType.UEBERPRUEFEN, gnr ="01772")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean diagnostikICount(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("33042", ctx.billingQuartal) &&
                patient.getLeistungCount("01772", ctx.billingQuartal) > 1;
    }

    /**
     * Same pattern for 01773 alongside 33042. The count and the presence check both read only the
     * billing quarter.
     */
    @Rule(name = "Weiterführende sonographische Diagnostik II (01773) nur 1x im Behandlungsfall neben 33042 " +
            "abrechenbar", action = ActionType.UEBERPRUEFEN, gnr ="01773")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean diagnostikIICount(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("33042", ctx.billingQuartal) &&
                patient.getLeistungCount("01773", ctx.billingQuartal) > 1;
    }

    /**
     * Requires 33043 anywhere in the quarter and at least two 01770 entries. The two codes need
     * not share a day.
     */
    @Rule(name = "Betreuung einer Schwangeren während der Schwangerschaft und nach der Entbindung (01770) nur " +
            "1x im Behandlungsfall neben 33043 abrechenbar", action = ActionType.UEBERPRUEFEN, gnr ="01770")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean schwangerenbetreuungCount(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("33043", ctx.billingQuartal) &&
                patient.getLeistungCount("01770", ctx.billingQuartal) > 1;
    }

    /**
     * Same pattern for 01771 with 33043. One 01771 entry never fires it.
     */
    @Rule(name = "Zuschlag zur GOP 01770 bei der Ultraschalluntersuchung mit Biometrie und systematischer " +
            "Untersuchung der fetalen Morphologie im 2. Trimenon (01771) nur 1x im Behandlungsfall neben " +
            "33043 abrechenbar", action = ActionType.UEBERPRUEFEN, gnr ="01771")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean zuschlagEntwicklungsstoerungCount(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("33043", ctx.billingQuartal) &&
                patient.getLeistungCount("01771", ctx.billingQuartal) > 1;
    }

    /**
     * Twin of the 33042 rule for 01772, keyed on 33043 instead.
     */
    @Rule(name = "Weiterführende sonographische Diagnostik I (01772) nur 1x im Behandlungsfall neben 33043 " +
            "abrechenbar", action = ActionType.UEBERPRUEFEN, gnr ="01772")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean diagnostikIUrogenitalCount(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("33043", ctx.billingQuartal) &&
                patient.getLeistungCount("01772", ctx.billingQuartal) > 1;
    }

    /**
     * Twin for 01773 keyed on 33043.
     */
    @Rule(name = "Weiterführende sonographische Diagnostik II (01773) nur 1x im Behandlungsfall neben 33043 " +
            "abrechenbar", action = ActionType.UEBERPRUEFEN, gnr ="01773")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean diagnostikIIUrogenitalCount(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("33043", ctx.billingQuartal) &&
                patient.getLeistungCount("01773", ctx.billingQuartal) > 1;
    }

    /**
     * Fires when 01774 appears twice or more in a quarter that also holds 33043.
     */
    @Rule(name = "Weiterführende sonographische Diagnostik des fetalen kardiovaskulären Systems bei Verdacht " +
            "auf Fehlbildung oder Erkrankung des Föten (01774) nur 1x im Behandlungsfall neben 33043 " +
            "abrechenbar", action = ActionType.UEBERPRUEFEN, gnr ="01774")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean diagnostikFetalSystemarterielCount(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("33043", ctx.billingQuartal) &&
                patient.getLeistungCount("01774", ctx.billingQuartal) > 1;
    }

    /**
     * Fires when 01775 appears twice or more in a quarter that also holds 33043.
     */
    @Rule(name = "Weiterführende sonographische Diagnostik des fetomaternalen Gefäßsystems bei Verdacht auf " +
            "Gefährdung oder Schädigung des Föten (01775) nur 1x im Behandlungsfall neben 33043 abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr ="01775")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean diagnostikFetalGefaesssystemCount(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("33043", ctx.billingQuartal) &&
                patient.getLeistungCount("01775", ctx.billingQuartal) > 1;
    }

    /**
     * The Mif variants repeat the 33043 checks with 33044 as the companion. Two 01770 entries with
     * both ultrasound codes present fire this rule and the 33043 version.
     */
    @Rule(name = "Betreuung einer Schwangeren während der Schwangerschaft und nach der Entbindung (01770) nur " +
            "1x im Behandlungsfall neben 33044 abrechenbar", action = ActionType.UEBERPRUEFEN, gnr ="01770")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean schwangerenbetreuungCountMif(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("33044", ctx.billingQuartal) &&
                patient.getLeistungCount("01770", ctx.billingQuartal) > 1;
    }

    /**
     * 01771 counted over 1 in a quarter that also has 33044.
     */
    @Rule(name = "Zuschlag zur GOP 01770 bei der Ultraschalluntersuchung mit Biometrie und systematischer " +
            "Untersuchung der fetalen Morphologie im 2. Trimenon (01771) nur 1x im Behandlungsfall neben " +
            "33044 abrechenbar", action = ActionType.UEBERPRUEFEN, gnr ="01771")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean zuschlagEntwicklungsstoerungCountMif(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("33044", ctx.billingQuartal) &&
                patient.getLeistungCount("01771", ctx.billingQuartal) > 1;
    }

    /**
     * 01772 counted over 1 in a quarter that also has 33044.
     */
    @Rule(name = "Weiterführende sonographische Diagnostik I (01772) nur 1x im Behandlungsfall neben 33044 " +
            "abrechenbar", action = ActionType.UEBERPRUEFEN, gnr ="01772")
   @RuleRequirement(value = {Quartale.AQ})
    public static boolean diagnostikIUrogenitalCountMif(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("33044", ctx.billingQuartal) &&
                patient.getLeistungCount("01772", ctx.billingQuartal) > 1;
    }

   /**
    * 01773 counted over 1 in a quarter that also has 33044.
    */
   @Rule(name = "Weiterführende sonographische Diagnostik II (01773) nur 1x im Behandlungsfall neben 33044 " +
           "abrechenbar", action = ActionType.UEBERPRUEFEN, gnr ="01773")
   @RuleRequirement(value = {Quartale.AQ})
    public static boolean diagnostikIIUrogenitalCountMif(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("33044", ctx.billingQuartal) &&
                patient.getLeistungCount("01773", ctx.billingQuartal) > 1;
    }

    /**
     * Same count check for 01772, triggered by 33081.
     */
    @Rule(name = "Weiterführende sonographische Diagnostik I (01772) nur 1x im Behandlungsfall neben 33081 " +
            "abrechenbar", action = ActionType.UEBERPRUEFEN, gnr ="01772")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean allgDiagnostikICount(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("33081", ctx.billingQuartal) &&
                patient.getLeistungCount("01772", ctx.billingQuartal) > 1;
    }

    /**
     * Same count check for 01773, triggered by 33081.
     */
    @Rule(name = "Weiterführende sonographische Diagnostik II (01773) nur 1x im Behandlungsfall neben 33081 " +
            "abrechenbar", action = ActionType.UEBERPRUEFEN, gnr ="01773")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean allgDiagnostikIICount(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("33081", ctx.billingQuartal) &&
                patient.getLeistungCount("01773", ctx.billingQuartal) > 1;
    }

    /**
     * Fires when 01900 is billed but hasDiagnose finds no Z64.0 with the true flag in the quarter.
     */
    @Rule(name = "im Zusammenhang mit der Beratung über die Erhaltung einer Schwangerschaft und über die " +
            "ärztlich bedeutsamen Gesichtspunkte bei einem Schwangerschaftsabbruch (01900) ist die gesicherte " +
            "Z64.0 erforderlich", action = ActionType.UEBERPRUEFEN, gnr ="01900")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean gesicherteSchwangerschaftsabbruchDiagnose(RuleContext ctx, Patient patient) {
        // Forms a mirror pair with the next rule. This one requires 01900, the next requires its
        // absence, so no patient fires both in one quarter.
        return patient.hasLeistung("01900", ctx.billingQuartal) &&
                !patient.hasDiagnose("Z64.0", true, ctx.billingQuartal);
    }

    /**
     * NACHTRAGEN rule scoped by apk = ApkModus.GYNAEKOLOGIE. It suggests adding 01900 when Z64.0
     * is present and one of the 08210 to 08212 codes shows a contact in the quarter.
     */
    @Rule(name = "gesicherte Z64.0 oft im Zusammenhang mit Beratung über Erhaltung einer Schwangerschaft und " +
            "über ärztlich bedeutsame Gesichtspunkte bei einem Schwangerschaftsabbruch (01900) abgerechnet",
            action = ActionType.NACHTRAGEN, gnr ="01900", apk = ApkModus.GYNAEKOLOGIE)
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean schwangerenberatungAbrechnungFehlt(RuleContext ctx, Patient patient) {
        // The presence of 08210, 08211 or 08212 keeps the suggestion to patients with such a
        // service billed. A Z64.0 diagnosis alone does not fire it.
        return !patient.hasLeistung("01900", ctx.billingQuartal) &&
                patient.hasDiagnose("Z64.0", true, ctx.billingQuartal) &&
                patient.hasLeistung("08210|08211|08212", ctx.billingQuartal);
    }

    /**
     * One of a mirror pair: it fires for 01901 without 01902, suggesting 01902.
     */
    @Rule(name = "Untersuchung zur Durchführung des operativen Eingriffs bei Schwangerschaftsabbruch (01901) " +
            "und Ultraschalluntersuchung zur Feststellung des Schwangerschaftsalters vor einem geplanten " +
            "Schwangerschaftsabbruch (01902) meist im gleichen Quartal abzurechnen", action = ActionType.NACHTRAGEN, gnr ="01902")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean schwangerenberatungAbrechnungFehlt2(RuleContext ctx, Patient patient) {
        // Since this rule needs 01902 absent and the next needs it present, at most one of the two
        // fires for a patient.
        return !patient.hasLeistung("01902", ctx.billingQuartal) &&
                patient.hasLeistung("01901", ctx.billingQuartal);
    }

    /**
     * The other direction of the pair: 01902 billed without 01901 suggests adding 01901.
     */
    @Rule(name = "Ultraschalluntersuchung zur Feststellung des Schwangerschaftsalters vor einem geplanten " +
            "Schwangerschaftsabbruch (01902) und Untersuchung zur Durchführung des operativen Eingriffs bei " +
            "Schwangerschaftsabbruch (01901) meist im gleichen Quartal abzurechnen", action = ActionType.NACHTRAGEN, gnr ="01901")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean schwangerenberatungAbrechnungFehlt3(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01902", ctx.billingQuartal) &&
                !patient.hasLeistung("01901", ctx.billingQuartal);
    }

    /**
     * Suggests 01821 or 01822 when several conditions all hold. A Z30 diagnosis with flag "G" must
     * exist. One of 08210 to 08212 must be billed. None of 01822, 01770, 01820 or 01821 may be
     * billed. No Z90 or Z30.2 diagnosis may exist. The age on the date of the matched 08210 to
     * 08212 entry must be under 50.
     */
    @Rule(name = "Diagnosen zur Empfängnisregelung meist im Zusammenhang mit Beratung im Rahmen der " +
            "Empfängnisregelung (01821) oder Beratung ggf. einschließlich Untersuchung im Rahmen der " +
            "Empfängnisregelung (01822) abzurechnen", action = ActionType.NACHTRAGEN, gnr ="01821/01822")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean beratungEmpfängnisregelungAbrechnungFehlt(RuleContext ctx, Patient patient) {
        return patient.hasDiagnoseBeginntMit("Z30", "G", ctx.billingQuartal) &&
                patient.hasLeistung("08210|08211|08212", ctx.billingQuartal) &&
                !patient.hasLeistung("01822|01770|01820|01821", ctx.billingQuartal) &&
                !patient.hasDiagnoseBeginntMit("Z90|Z30.2", "G", ctx.billingQuartal) &&
                patient.getAlterAnTag(patient.getLeistung("08210|08211|08212", 1L, ctx.billingQuartal).getDatum()) < 50;
    }

    /**
     * Same-day rule that scans every service in the billing quarter, not a fixed code list.
     */
    @Rule(name = "Ausstellung von Wiederholungsrezepten im Zusammenhang mit Empfängnisregelung, Sterilisation " +
            "oder Schwangerschaftsabbruch (01820) am Behandlungstag nicht neben anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN, daily = true, gnr = "01820")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean wiederholungsrezeptKombinationBoolean(RuleContext ctx, Patient patient, Date date) {
        // Any entry on the same date whose GNR is neither 01820 nor 01431 fires it. For example,
        // 01820 with 01431 does not fire, but 01820 with 01431 and 08220 does. Date.equals
        // compares the full millisecond value, so only entries with exactly this date count.
        return patient.hasLeistung("01820", ctx.billingQuartal, date) &&
                patient.getLeistungen(ctx.billingQuartal).stream().anyMatch(l ->
                        l.getDatum().equals(date) &&
                                !Arrays.asList("01820", "01431").contains(l.getGnr()));
    }

    /**
     * Allows up to two 01822 entries across the look-back window and fires at the third, provided
     * one entry falls in the current quarter.
     */
    @Rule(name = "Beratung einschließlich Untersuchung im Rahmen der Empfängnisregelung (01822) höchstens 2 " +
            "mal im Krankheitsfall abrechenbar", action = ActionType.ENTFERNEN, gnr ="01822")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean schwangerenberatungKombination(RuleContext ctx, Patient patient) {
        // For the one quarter selected by Quartal.get, the window drops quartalMinus3. Three
        // entries in the current quarter, quartalMinus1 and quartalMinus3 count 2 there and pass,
        // but count 3 in any other quarter and fire.
        if (ctx.billingQuartal.equals(Quartal.get(2020, 4))) {
            return patient.hasLeistung("01822", ctx.billingQuartal) &&
                    patient.getLeistungCount("01822",
                            Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2)) > 2;
        }
        return patient.hasLeistung("01822", ctx.billingQuartal) &&
                patient.getLeistungCount("01822",
                        Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 2;
    }

    /**
     * Same-day check of 33081 against a long list that includes 01205.
     */
    @Rule(name = "Sonographische Untersuchung von Organen oder Organteilen bzw. Organstrukturen mittels " +
            "B-Mode-Verfahren (33081) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN, daily = true, gnr = "33081")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean sonographieBoolean(RuleContext ctx, Patient patient, Date date) {
        // Because 01205 is in this list, a day with 33081 and 01205 also fires the next-but-one
        // rule, which removes 01205 instead of 33081.
        return patient.hasLeistung("33081", ctx.billingQuartal, date) &&
                patient.hasLeistung("01205|01207|01902|01904|01906|33043|33044|33050|01748|01772|01773|31630" +
                                "|31631|31632|31633|31634|31635|31636|31637|31682|31683|31684|31685|31686|31687|31688" +
                                "|31689|31695|31696|31697|31698|31699|31700|31701|31702",
                        ctx.billingQuartal, date);
    }

    /**
     * Quarter-level pairing of 33081 with 26330.
     */
    @Rule(name = "Sonographische Untersuchung von Organen oder Organteilen bzw. Organstrukturen mittels " +
            "B-Mode-Verfahren (33081) im Behandlungsfall nicht neben 26330 abrechenbar", action = ActionType.ENTFERNEN, gnr = "33081")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean sonographieMif(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("33081", ctx.billingQuartal) &&
                patient.hasLeistung("26330", ctx.billingQuartal);
    }

    /**
     * Same-day pairing whose action removes 01205, the partner code, not the B-mode ultrasound.
     */
    @Rule(name = "Sonographische Untersuchung von Organen oder Organteilen bzw. Organstrukturen mittels " +
            "B-Mode-Verfahren (33081) am Behandlungstag nicht neben der 01205 abrechenbar",
            action = ActionType.ENTFERNEN, daily = true, gnr = "01205")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean sonographieKombination(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung("33081", ctx.billingQuartal, date) &&
                patient.hasLeistung("01205", ctx.billingQuartal, date);
    }

    /**
     * Uses the getLeistungCount overload that takes the four quarters as separate arguments rather
     * than a list. The rule fires from two 08619 entries once one of them is in the current
     * quarter.
     */
    @Rule(name = "Beratung gemäß § 4 Satz 2 Nr. 1 Kryo-RL (08619) nur ein Mal im Krankheitsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "08619")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean allgemeineBeratungFinanzierungKryo(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("08619", ctx.billingQuartal) &&
                patient.getLeistungCount("08619", ctx.billingQuartal,
                        ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3) > 1;
    }

    /**
     * UEBERPRUEFEN rather than removal. It fires only at the third 08621 entry across the four
     * quarters; two entries pass.
     */
    @Rule(name = "Reproduktionsmedizinische Beratung und Aufklärung zur Kryokonservierung und medizinische " +
            "Maßnahmen gemäß § 4 Satz 2 Nr. 2 Kryo-RL (08621) ohne Begründung höchstens 2 Mal im Krankheitsfall " +
            "abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "08621")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean reproduktionsmedizinischeBeratungFinanzierungKryo(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("08621", ctx.billingQuartal) &&
                patient.getLeistungCount("08621", ctx.billingQuartal,
                        ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3) > 2;
    }

    /**
     * Same four-quarter count rule as 08619, for 08623, with a limit of one.
     */
    @Rule(name = "Andrologische Beratung und Aufklärung zur Kryokonservierung und medizinische Maßnahmen " +
            "gemäß § 4 Satz 2 Nr. 2 Kryo-RL (08623) nur ein Mal im Krankheitsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "08623")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean andrologischeBeratungFinanzierungKryo(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("08623", ctx.billingQuartal) &&
                patient.getLeistungCount("08623", ctx.billingQuartal,
                        ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3) > 1;
    }

    /**
     * Quarter-level pairing of 08640 with 32190, regardless of day.
     */
    @Rule(name = "Gewinnung, Untersuchung und Aufbereitung des Spermas zur Kryokonservierung, einschl. " +
            "Spermiogramm zur Kryokonservierung gemäß § 5 Absatz 2 Nr. 3 Kryo-RL (08640) im Behandlungsfall " +
            "nicht neben der 32190 abrechenbar", action = ActionType.ENTFERNEN, gnr = "08640")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean kryokonservierungUnterstuetzteFortpflanzungAmBehandlungsfall(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("08640", ctx.billingQuartal) &&
                patient.hasLeistung("32190", ctx.billingQuartal);
    }

    /**
     * UEBERPRUEFEN daily rule: 08315 on a day with any of seven listed codes fires it.
     */
    @Rule(name = "Zytologische Untersuchung eines oder mehrerer speziell gefärbter Abstriche zur Diagnostik " +
            "der hormonellen Funktion (08315) bei gleichem Material am Behandlungstag nicht neben speziellen " +
            "anderen Ziffern abrechenbar", action = ActionType.UEBERPRUEFEN, daily = true, gnr = "08315")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean zytologischeBzwHumanzytoHormonuntersuchungBestimmtenLeistungen(RuleContext ctx, Patient patient, Date date) {
        return patient.hasLeistung("08315", ctx.billingQuartal, date) &&
                patient.hasLeistung("01762|01763|01766|01767|01826|19310|19327", ctx.billingQuartal, date);
    }

    @Rule(name = "Untersuchung und Beratung der Wöchnerin (01815) bei Vorliegen der Diagnose (O80-O82) im " +
            "Behandlungsfall oder im Vorquartal eventuell möglich", action = ActionType.UEBERPRUEFEN, gnr = "01815")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ})
    public static boolean woechnerinBetreuungJunigUntersuchungFolgekonsultation(RuleContext ctx, Patient patient) {
        // Fires only when 01815 is absent from both quarters and a diagnosis starting O80, O81 or
        // O82 with flag "Z" exists in either. A delivery diagnosis in the previous quarter with no
        // 01815 anywhere is flagged.
        return !patient.hasLeistung(
                "01815",
                Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)
        ) &&
                patient.hasDiagnoseBeginntMit("O80|O81|O82", "Z", Arrays.asList(
                        ctx.billingQuartal,
                        ctx.quartalMinus1
                ));
    }

    /**
     * Fires when 01821 is billed without a Z30 diagnosis carrying flag "G". This is the mirror of
     * the next rule, which needs that diagnosis present and 01821 absent.
     */
    @Rule(name = "Beratung im Rahmen der Empfängnisregelung (01821) ohne gesicherte Diagnose zur " +
            "Empfängnisregelung", action = ActionType.UEBERPRUEFEN, gnr = "01821")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean beratungEmpfaengnisregelungBestimmtenLeistungenAmBehandlungsfall(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01821", ctx.billingQuartal) &&
                !patient.hasDiagnoseBeginntMit("Z30", "G", ctx.billingQuartal);
    }

    /**
     * Requires one of the 03001 to 03005 or 08210 to 08212 codes in the quarter, so a Z30
     * diagnosis without such a contact does not fire it.
     */
    @Rule(name = "Gesicherte Diagnose Z30* ohne Beratung im Rahmen der Empfängnisregelung (01821)", 
            action = ActionType.UEBERPRUEFEN, gnr = "01821")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean beratungEmpfaengnisregelungAmBehandlungsfall(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(
                "03001|03002|03003|03004|03005|08210|08211|08212",
                ctx.billingQuartal
        ) &&
                patient.hasDiagnoseBeginntMit("Z30", "G", ctx.billingQuartal) &&
                !patient.hasLeistung("01821", ctx.billingQuartal);
    }

    /**
     * Flags 01827 only in quarters that also bill 01821 or 01822 yet lack a Z30 diagnosis with
     * flag "G".
     */
    @Rule(name = "Mikroskopische Untersuchung des Nativabstrichs des Scheidensekrets (01827) im Rahmen " +
            "der Empfängnisregelung ohne gesicherte Diagnose", action = ActionType.UEBERPRUEFEN, gnr = "01827")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean nativabstrichmikroskopischkrankheitUnterRegelDiagnose (RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01827", ctx.billingQuartal) &&
                patient.hasLeistung("01822|01821", ctx.billingQuartal) &&
                !patient.hasDiagnoseBeginntMit("Z30", "G", ctx.billingQuartal);
    }

    /**
     * Counterpart to the 01821 diagnosis check, applied to 01822.
     */
    @Rule(name = "Beratung einschließlich Untersuchung im Rahmen der Empfängnisregelung (01822) ohne " +
            "gesicherte Diagnose Z30*", action = ActionType.UEBERPRUEFEN, gnr = "01822")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean beratungEmpfaengnisregelungUntersuchungAmBehandlungsfall(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01822", ctx.billingQuartal) &&
                !patient.hasDiagnoseBeginntMit("Z30", "G", ctx.billingQuartal);
    }

    /**
     * Unlike its 01821 twin, this rule also reads the three previous quarters.
     */
    @Rule(name = "Gesicherte Diagnose Z30* ohne Beratung einschließlich Untersuchung im Rahmen der " +
            "Empfängnisregelung (01822)", action = ActionType.UEBERPRUEFEN, gnr = "01822")
    @RuleRequirement(value = {Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean beratungEmpfaengnisregelungUntersuchringAmBehandlungsfall(RuleContext ctx, Patient patient) {
        // The final test counts 01822 only in quartalMinus1 to quartalMinus3 and requires fewer
        // than 2. After two earlier entries the suggestion stops, since a third 01822 would trip
        // the at-most-twice rule above.
        return patient.hasLeistung(
                "03001|03002|03003|03004|03005|08210|08211|08212",
                ctx.billingQuartal
        ) &&
                patient.hasDiagnoseBeginntMit("Z30", "G", ctx.billingQuartal) &&
                !patient.hasLeistung("01822", ctx.billingQuartal) &&
                patient.getLeistungCount(
                        "01822",
                        Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)
                ) < 2;
    }

    /**
     * POTENTIAL action: any quarter with 01822 and no 01827 fires it, with no diagnosis or date
     * condition.
     */
    @Rule(name = "Bei Beratung einschl. Untersuchung im Rahmen der Empfängnisregelung (01822) ist " +
            "mikroskopische Untersuchung (01827) möglich", action = ActionType.POTENTIAL, gnr = "01827")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean beratungEmpfaengnisregelungBestimmtenLeistungenImBehandlungsfall(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("01822", ctx.billingQuartal) &&
                !patient.hasLeistung("01827", ctx.billingQuartal);
    }

    /**
     * Daily removal of 33044 tied to the listed chapter 31.2 procedure codes within a 21-day span.
     */
    @Rule(name = "Sonographische Untersuchung (33044) nach Erbringung von operativen Eingriffen gemäß den " +
            "Leistungen des Kapitels 31.2 im Zeitraum von 21 Tagen nicht neben (31695|31696|31697|31698|" +
            "31699|31700|31701|31702) abrechenbar",
            action = ActionType.ENTFERNEN, daily = true, gnr = "33044")
    @RuleRequirement(value = {Quartale.AQ})
    public static boolean sonographieBestimmtenLeistungenAm31_2Im21TageIntervall(RuleContext ctx, Patient patient, Date date) {
        // The early return skips the interval lookup on days without 33044.
        if (!patient.hasLeistung("33044", ctx.billingQuartal, date)) {
            return false;
        }

        // The interval test is left to hasLeistungIn21DayIntervalAfter31_2, which receives the
        // day, the billing quarter and the eight procedure codes as one pipe-joined string.
        return patient.hasLeistungIn21DayIntervalAfter31_2(date, ctx.billingQuartal,
                "31695|31696|31697|31698|31699|31700|31701|31702");
    }
}
