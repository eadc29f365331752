/*
 * Billing checks for the contract Hzv.HE_BKKVAG in the region "Hessen", written as static
 * predicates over RuleContext and Patient that return true when their condition holds. Two
 * @RulePrerequisite methods narrow the patients by region, by a match against ikList and by
 * contract. Each @Rule method pairs a predicate with annotation data: the code concerned, the
 * contract, an ActionType and, for date-bound checks, daily = true with a Date parameter. Many
 * predicates first confirm that the code occurs in context.billingQuartal, then count it or test
 * it against other codes, the same date, diagnoses, age or sex. The last method also fills in the
 * Action it receives.
 */
package com.bellano.kvdt.optimizer.rules.hzv.bahnbkk;

import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;

/**
 * Holds only static members and no instance fields, so every predicate depends solely on its
 * arguments and the ikList constant.
 */
@Rules(RuleCategory.HZV)
public class VagRules {

    /**
     * Passed whole to patient.hasIk in isEligiblePatient. Entries are joined by "|" with no
     * separator at either end, the same delimiter style the code strings in this class use; edit
     * entries inside this one literal and keep that format.
     */
    private static final String ikList = "100623230|101120735|101123260|101320269|101332332|101391700|" +
            "101391711|101392518|101520089|101520090|101520136|101520158|101522105|101522116|101523446|" +
            "101529260|101592371|101936606|101937424|102020985|102022204|102022248|102022501|102022863|" +
            "102031410|102121761|102122341|102122660|102122740|102122897|102122944|102123843|102129930|" +
            "102129941|102129952|102129963|102129974|102131240|102131455|102131466|102132070|102132081|" +
            "102132218|102136735|102136746|102137462|102192459|102222013|102222024|102222035|102229760|" +
            "102722597|102732316|103521632|103521790|103523440|103523565|103524043|103524076|103524087|" +
            "103524112|103524920|103524931|103524942|103525384|103525464|103525567|103525909|103526001|" +
            "103526432|103526615|103526659|103526864|103526897|103527308|103527397|103527444|103527466|" +
            "103527536|103527672|103532065|103532270|103601309|103723317|103723896|103724238|103724261|" +
            "103724272|103724341|103725193|103725364|103726412|103726548|103727106|103729529|103791489|" +
            "103791490|103791504|103792663|104124575|104124973|104127088|104127420|104127692|104127716|" +
            "104225292|104229296|104424829|104437993|104491707|104491718|104521598|104521667|104525002|" +
            "104525013|104525024|104525035|104525046|104526252|104528130|104528744|104621258|104621726|" +
            "104624206|104626903|104627345|104627595|104628119|104628142|104629688|104826200|104923151|" +
            "104926483|104926531|104927020|104927042|105530126|105530353|105530364|105530422|105530444|" +
            "105723301|105723312|105734543|105792123|105792190|105792203|105823040|105823051|105923461|" +
            "105923508|105928809|105928810|106020600|106023486|106123476|106231536|106323640|106329225|" +
            "106329236|106329566|106329577|106329793|106329862|106331548|106331606|106331617|106331640|" +
            "106331742|106331775|106331811|106331877|106420977|106423630|106431550|106431572|106431583|" +
            "106431652|106431663|106437453|106531802|106935274|107435293|107532042|107536002|107536035|" +
            "107536171|107536182|107720596|107720643|107820029|107821554|107821703|107829563|107829574|" +
            "107835242|107835311|107835322|107835743|107920634|107930658|108021400|108023140|108023388|" +
            "108031300|108035576|108035769|108036098|108036123|108036145|108036441|108036544|108036577|" +
            "108428844|108429446|108432269|108434660|108436775|108437663|108491363|108491875|108530850|" +
            "108534160|108537232|108537243|108537378|108537653|108537686|108537697|108537824|108591013|" +
            "108591901|108591956|108632900|108633422|108729461|108729472|108729483|108729494|108733559|" +
            "108734652|108736789|108737074|108737519|108737677|108738213|108738521|108738532|108738612|" +
            "108791004|108791889|108791890|108791936|108831386|108833355|108833674|108837428|108837805|" +
            "108837816|108891608|108891619|108891960|108891982|108923003|108928736|108932480|108933642|" +
            "108934142|108938670|108938761|108938783|108939944|108939955|108939966|108991916|108991927|" +
            "108991949|109033360|109033393|109034964|109034975|109037488|109037569|109092000|109132634|" +
            "109132690|109138867|109331908|109530987|109531001|109531012|109531114|109723913|109737010";

    /**
     * True only when context.isKv matches the literal "Hessen"; nothing else in the class repeats
     * this region test.
     */
    @RulePrerequisite
    public static boolean isHessen(RuleContext context) {
        return context.isKv("Hessen");
    }

    /**
     * All three tests must pass. Because && short-circuits, a patient not matched by ikList never
     * reaches the HzV checks, and the contract test uses the same Hzv.HE_BKKVAG constant that the
     * rules' hzv attributes name.
     */
    @RulePrerequisite
    public static boolean isEligiblePatient(RuleContext context, Patient patient) {
        return patient.hasIk(ikList)
                && context.isHzvPatient(patient)
                && patient.hasHzvVertrag(Hzv.HE_BKKVAG);
    }

    /**
     * Counts contract code 0003 in the billing quarter. Two entries give 2 > 1 and return true;
     * one entry or none returns false.
     */
    @Rule(
            name = "HzV VAG Besondere Betreuungspauschale für die Behandlung eines Patienten mit chronischer Erkrankung bei kontinuierlichem Betreuungsaufwand P3 (0003) einmal im Behandlungsfall abrechenbar",
            gnr = "0003",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean exceedsP3PerCase(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.HE_BKKVAG.gnr("0003"), context.billingQuartal) > 1;
    }

    /**
     * The presence test means earlier quarters alone never trigger the rule. The count covers the
     * billing quarter plus quartalMinus1 to quartalMinus3. With quarterly counts 2, 1, 1, 1 the
     * total is 5 > 4 and the method returns true; with 1, 1, 1, 1 the total is 4 and it returns
     * false.
     */
    @Rule(
            name = "HzV VAG Besondere Betreuungspauschale für die Behandlung eines Patienten mit chronischer Erkrankung bei kontinuierlichem Betreuungsaufwand P3 (0003) höchstens 4 Mal im Versichertenteilnahmejahr abrechenbar",
            gnr = "0003",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean exceedsP3PerYear(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("0003"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.HE_BKKVAG.gnr("0003"), Arrays.asList(
                        context.billingQuartal,
                        context.quartalMinus1,
                        context.quartalMinus2,
                        context.quartalMinus3
                )) > 4;
    }

    /**
     * The check covers the whole billing quarter, not a single date. 0003 together with even one
     * 0004 or one 0005 anywhere in that quarter returns true, and the annotation marks 0003 for
     * ENTFERNEN.
     */
    @Rule(
            name = "HzV VAG Besondere Betreuungspauschale für die Behandlung eines Patienten mit chronischer Erkrankung bei kontinuierlichem Betreuungsaufwand P3 (0003) ist nur durch den Betreuarzt abrechenbar",
            gnr = "0003",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isP3OnlyByBetreuarzt(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("0003"), context.billingQuartal)
                && patient.hasLeistung(Hzv.HE_BKKVAG.gnr("0004|0005"), context.billingQuartal);
    }

    /**
     * The APK condition in the rule name is tested as the presence of code 0000 in the billing
     * quarter. The method returns true when 0003 is billed there and 0000 is not.
     */
    @Rule(
            name = "HzV VAG Besondere Betreuungspauschale für die Behandlung eines Patienten mit chronischer Erkrankung bei kontinuierlichem Betreuungsaufwand P3 (0003) nur mit mind. einem APK abrechenbar ",
            gnr = "0003",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean p3RequiresApk(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("0003"), context.billingQuartal)
                && !patient.hasLeistung(Hzv.HE_BKKVAG.gnr("0000"), context.billingQuartal);
    }

    /**
     * Same per-quarter limit as for 0003, applied to 0008: a count of 2 or more returns true.
     */
    @Rule(
            name = "HzV VAG Pflegeheimpauschale P5 (0008) einmal im Behandlungsfall abrechenbar",
            gnr = "0008",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean exceedsPflegeheimPerCase(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.HE_BKKVAG.gnr("0008"), context.billingQuartal) > 1;
    }

    /**
     * Same four-quarter window and threshold as exceedsP3PerYear, applied to 0008. Counts 1, 2, 1,
     * 1 sum to 5 > 4 and return true, but only if 0008 also appears in the billing quarter.
     */
    @Rule(
            name = "HzV VAG Pflegeheimpauschale (0008) höchstens 4 Mal im Versichertenteilnahmejahr abrechenbar",
            gnr = "0008",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean exceedsPflegeheimPerYear(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("0008"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.HE_BKKVAG.gnr("0008"), Arrays.asList(
                        context.billingQuartal,
                        context.quartalMinus1,
                        context.quartalMinus2,
                        context.quartalMinus3
                )) > 4;
    }

    /**
     * Returns true when 0008 is billed in the billing quarter without any 0000 there.
     */
    @Rule(
            name = "HzV VAG Pflegeheimpauschale (0008) nur mit mind. einem APK abrechenbar ",
            gnr = "0008",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean pflegeheimRequiresApk(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("0008"), context.billingQuartal)
                && !patient.hasLeistung(Hzv.HE_BKKVAG.gnr("0000"), context.billingQuartal);
    }

    /**
     * Returns true when 0004 occurs twice or more in the billing quarter.
     */
    @Rule(
            name = "HzV VAG Vertreterpauschale (0004) einmal im Behandlungsfall abrechenbar",
            gnr = "0004",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean exceedsVertreterPerCase(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.HE_BKKVAG.gnr("0004"), context.billingQuartal) > 1;
    }

    /**
     * Passing date to both hasLeistung calls requires 0004 and 0005 on the same treatment date;
     * the two codes on different days of the quarter do not match. The annotation names 0005 and
     * uses UEBERPRUEFEN, not ENTFERNEN.
     */
    @Rule(
            name = "HzV VAG Vertreterpauschale (0004) am Behandlungstag nicht neben 0005 abrechenbar",
            gnr = "0005",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.UEBERPRUEFEN,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean vertreterNotNextToZielauftrag(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("0004"), context.billingQuartal, date)
                && patient.hasLeistung(Hzv.HE_BKKVAG.gnr("0005"), context.billingQuartal, date);
    }

    /**
     * Returns true when the contract form of ZPDSP is counted more than once in the billing
     * quarter.
     */
    @Rule(
            name = "HzV VAG Zielauftragspauschale für diabetologische Schwerpunktpraxen (ZPDSP) einmal im Behandlungsfall abrechenbar",
            gnr = "ZPDSP",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean zpdspExceedsPerCase(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.HE_BKKVAG.gnr("ZPDSP"), context.billingQuartal) > 1;
    }

    /**
     * The gnr parameter goes straight into Hzv.HE_BKKVAG.gnr, which this class also calls with
     * pipe-joined lists such as "0004|0005". The annotation lists both codes, and the rule name
     * carries a {gnr} placeholder. The method returns true when ZPDSP and the given code fall on
     * the same date.
     */
    @Rule(
            name = "HzV VAG Zielauftragspauschale für diabetologische Schwerpunktpraxen (ZPDSP) am Behandlungstag nicht neben {gnr} abrechenbar",
            gnr = "0004|0005",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean zpdspNotWithGnr(RuleContext context, Patient patient, String gnr, Date date) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr(gnr), context.billingQuartal, date)
                && patient.hasLeistung(Hzv.HE_BKKVAG.gnr("ZPDSP"), context.billingQuartal, date);
    }

    /**
     * Date-bound: 0005 and 01100 must both be on the given date, and the annotation targets 0005
     * for ENTFERNEN.
     */
    @Rule(
            name = "HzV VAG Unvorhergesehene Inanspruchnahme I (01100) am Behandlungstag nicht neben Zielauftrag (0005) abrechenbar",
            gnr = "0005",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergesehene1NotWithZielauftrag(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("0005"), context.billingQuartal, date)
                && patient.hasLeistung(Hzv.HE_BKKVAG.gnr("01100"), context.billingQuartal, date);
    }

    /**
     * The count is restricted by the date argument. Two 01100 entries on one day give 2 > 1 and
     * return true. The rule carries UEBERPRUEFEN, matching the rule name's allowance for
     * exceptions.
     */
    @Rule(
            name = "HzV VAG Unvorhergesehene Inanspruchnahme I (01100) in Ausnahmefällen mehrfach am Behandlungstag abrechenbar",
            gnr = "01100",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.UEBERPRUEFEN,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergesehene1RepeatedDaily(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.HE_BKKVAG.gnr("01100"), context.billingQuartal, date) > 1;
    }

    /**
     * Mirrors unvorhergesehene1NotWithZielauftrag for 01101: 0005 and 01101 must be on the same
     * date.
     */
    @Rule(
            name = "HzV VAG Unvorhergesehene Inanspruchnahme II (01101) am Behandlungstag nicht neben Zielauftrag (0005) abrechenbar",
            gnr = "0005",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergesehene2NotWithZielauftrag(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("0005"), context.billingQuartal, date)
                && patient.hasLeistung(Hzv.HE_BKKVAG.gnr("01101"), context.billingQuartal, date);
    }

    /**
     * Mirrors unvorhergesehene1RepeatedDaily for 01101: more than one entry on the given date
     * returns true.
     */
    @Rule(
            name = "HzV VAG Unvorhergesehene Inanspruchnahme II (01101) in Ausnahmefällen mehrfach am Behandlungstag abrechenbar",
            gnr = "01101",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.UEBERPRUEFEN,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unvorhergesehene2RepeatedDaily(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.HE_BKKVAG.gnr("01101"), context.billingQuartal, date) > 1;
    }

    /**
     * The guard keeps the rule silent unless 01731 is in the billing quarter. The count then runs
     * over the range from Quartal.getBisJahresanfang, so one entry there returns false and a
     * second one returns true.
     */
    @Rule(
            name = "HzV VAG Krebsfrüherkennungsuntersuchung Männer (01731) nur einmal im Kalenderjahr abrechenbar",
            gnr = "01731",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean krebsfrueherkennungOncePerYear(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("01731"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.HE_BKKVAG.gnr("01731"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
    }

    /**
     * Age is taken on the treatment date passed in. A patient aged 44 on that day returns true and
     * one aged 45 returns false. This is the complement of the > 44 test in
     * krebsfrueherkennungPotential.
     */
    @Rule(
            name = "HzV VAG Krebsfrüherkennungsuntersuchung Männer (01731) nicht unter 45 Jahren abrechenbar",
            gnr = "01731",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean maennerTooYoung(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("01731"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) < 45;
    }

    /**
     * A POTENTIAL rule: it returns true when 01731 could still be billed this calendar year. The
     * result depends on the checks below, applied in order.
     */
    @Rule(
            name = "HzV VAG Krebsfrüherkennungsuntersuchung Männer (01731) einmal im Kalenderjahr abrechenbar",
            gnr = "01731",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.POTENTIAL,
            daily = true
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean krebsfrueherkennungPotential(RuleContext context, Patient patient, Date date) {
        // This early exit queries the unwrapped code "01731" over the same range, whereas the test
        // below uses the Hzv.HE_BKKVAG.gnr form.
        if (patient.hasLeistung("01731", Quartal.getBisJahresanfang(context.billingQuartal)))
            return false;

        // Requires 0000 in the billing quarter, no contract 01731 since the start of the year, an
        // age of 45 or more on the date (> 44), and getGeschlecht equal to "M". getGeschlecht must
        // not return null here, since equals is called on its result.
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("0000"), context.billingQuartal)
                && !patient.hasLeistung(Hzv.HE_BKKVAG.gnr("01731"), Quartal.getBisJahresanfang(context.billingQuartal))
                && patient.getAlterAnTag(date) > 44
                && patient.getGeschlecht().equals("M");
    }

    /**
     * Same pattern as isP3OnlyByBetreuarzt: 01731 together with 0004 or 0005 anywhere in the
     * billing quarter returns true.
     */
    @Rule(
            name = "HzV VAG Krebsfrüherkennungsuntersuchung Männer (01731) ist nur durch den Betreuarzt abrechenbar",
            gnr = "01731",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean krebsfrueherkennungOnlyByBetreuarzt(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("01731"), context.billingQuartal)
                && patient.hasLeistung(Hzv.HE_BKKVAG.gnr("0004|0005"), context.billingQuartal);
    }

    /**
     * Returns true for 01731 in the billing quarter when getGeschlecht is anything other than "M".
     * As in the potential rule, equals is called on its result, so it must be non-null.
     */
    @Rule(
            name = "HzV VAG Krebsfrüherkennungsuntersuchung Männer (01731) ist nur bei Männern abrechenbar",
            gnr = "01731",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean krebsfrueherkennungOnlyForMen(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("01731"), context.billingQuartal)
                && !patient.getGeschlecht().equals("M");
    }

    /**
     * A POTENTIAL rule for 01745 that looks back over the range from Quartal.getBisVorjahr instead
     * of only the current year.
     */
    @Rule(
            name = "HzV VAG Hautkrebsscreening (01745) ab dem 35. Lebensjahr möglich",
            gnr = "01745",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.POTENTIAL,
            daily = true
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean hautkrebsPotential(RuleContext context, Patient patient, Date date) {
        // Either plain code 01745 or 01746 in that range ends the check early with false.
        if (patient.hasLeistung("01745|01746", Quartal.getBisVorjahr(context.billingQuartal)))
            return false;

        // Requires 0000 in the billing quarter, no contract 01745 in the same range, and an age of
        // 35 or more on the date (> 34). This matches the < 35 test in hautkrebsTooYoung.
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("0000"), context.billingQuartal)
                && !patient.hasLeistung(Hzv.HE_BKKVAG.gnr("01745"), Quartal.getBisVorjahr(context.billingQuartal))
                && patient.getAlterAnTag(date) > 34;
    }

    /**
     * Tests for existence, not a count, and uses Quartal.getBisVorjahrOhneAq for the second
     * lookup, unlike the other look-back rules here, which pass getBisVorjahr.
     */
    @Rule(
            name = "HzV VAG Hautkrebsscreening (01745) nur einmal in 2 Kalenderjahren abrechenbar",
            gnr = "01745",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean hautkrebsOncePerTwoYears(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("01745"), context.billingQuartal)
                && patient.hasLeistung(Hzv.HE_BKKVAG.gnr("01745"), Quartal.getBisVorjahrOhneAq(context.billingQuartal));
    }

    /**
     * Age on the given date below 35 returns true: 34 flags and 35 passes.
     */
    @Rule(
            name = "HzV VAG Patient ist zu jung für Hautkrebsvorsorge (01745)",
            gnr = "01745",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hautkrebsTooYoung(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("01745"), context.billingQuartal, date)
                && patient.getAlterAnTag(date) < 35;
    }

    /**
     * The second test matches either 0004 or 0005, and both codes must share the date with 01745.
     */
    @Rule(
            name = "HzV VAG Hautkrebsscreening (01745) am Behandlungstag nicht neben 0004 abrechenbar",
            gnr = "01745",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hautkrebsNotWithZ0004(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("01745"), context.billingQuartal, date)
                && patient.hasLeistung(Hzv.HE_BKKVAG.gnr("0004|0005"), context.billingQuartal, date);
    }

    /**
     * Both codes must be on the same date. The diagnosis exemption is not tied to the date,
     * though: any diagnosis beginning with D22 or T01, queried with "G" in the billing quarter,
     * makes the method return false.
     */
    @Rule(
            name = "HzV VAG Kleinchirurgischer Eingriff I (02300) nicht neben 02301,02302 abrechenbar",
            gnr = "02300",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean kleinchirurgischINotWithII(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("02300"), context.billingQuartal, date)
                && patient.hasLeistung(Hzv.HE_BKKVAG.gnr("02301|02302"), context.billingQuartal, date)
                && !patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * The count includes all three codes on the date. 3 × 02300, 2 × 02301 and 1 × 02302 sum to 6
     * > 5 and return true; a total of 5 returns false. The same D22/T01 exemption applies as in
     * the neighbouring rules.
     */
    @Rule(
            name = "HzV VAG Kleinchirurgischer Eingriff höchstens 5 mal am Behandlungstag abrechenbar",
            gnr = "02300",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean kleinchirurgischMoreThanFivePerDay(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.HE_BKKVAG.gnr("02300|02301|02302"), context.billingQuartal, date) > 5
                && !patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * Same shape as kleinchirurgischINotWithII, comparing 02301 with 02302 on the date, with the
     * same diagnosis exemption.
     */
    @Rule(
            name = "HzV VAG Kleinchirurgischer Eingriff II (02301) nicht neben 02302 abrechenbar",
            gnr = "02301",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean kleinchirurgischIINotWith02302(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("02301"), context.billingQuartal, date)
                && patient.hasLeistung(Hzv.HE_BKKVAG.gnr("02302"), context.billingQuartal, date)
                && !patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    /**
     * Four-quarter window as for 0003 but with threshold 2. Counts 1, 1, 1, 0 sum to 3 > 2 and
     * return true, provided 03240 is in the billing quarter.
     */
    @Rule(
            name = "HzV VAG Hausärztlichgeriatrisches Basisassessment (03240) höchstens 2 Mal im Versichertenteilnahmejahr abrechenbar",
            gnr = "03240",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean geriatrieBasisassessmentExceeded(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("03240"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.HE_BKKVAG.gnr("03240"), Arrays.asList(
                        context.billingQuartal,
                        context.quartalMinus1,
                        context.quartalMinus2,
                        context.quartalMinus3
                )) > 2;
    }

    /**
     * The limit is per billing quarter: three 33012 entries return true and two return false.
     */
    @Rule(
            name = "HzV VAG Schilddrüsen-Sonographie (33012) höchstens 2 Mal im Behandlungsfall abrechenbar",
            gnr = "33012",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean schilddruesenSonoExceeded(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.HE_BKKVAG.gnr("33012"), context.billingQuartal) > 2;
    }

    /**
     * Same limit of two per billing quarter, applied to 33042.
     */
    @Rule(
            name = "HzV VAG Abdominelle Sonographie (33042) höchstens 2 Mal im Behandlungsfall abrechenbar",
            gnr = "33042",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean abdominalSonoExceeded(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.HE_BKKVAG.gnr("33042"), context.billingQuartal) > 2;
    }

    /**
     * Returns true when 56091 appears two or more times in the billing quarter.
     */
    @Rule(
            name = "HzV VAG Einstellung VKA-Therapie (56091) einmal im Behandlungsfall abrechenbar",
            gnr = "56091",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean vkaSettingExceededPerCase(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.HE_BKKVAG.gnr("56091"), context.billingQuartal) > 1;
    }

    /**
     * Requires 56091 in the billing quarter, then counts it over the range from
     * Quartal.getBisVorjahr. Seven entries return true and six return false.
     */
    @Rule(
            name = "HzV VAG Einstellung VKA-Therapie (56091) höchstens 6 mal abrechenbar",
            gnr = "56091",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean vkaSettingExceededSixTimes(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("56091"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.HE_BKKVAG.gnr("56091"), Quartal.getBisVorjahr(context.billingQuartal)) > 6;
    }

    /**
     * The prefix list is pipe-separated and identical to the one in vkaFeeWithoutDiagnosis; change
     * both together. The method returns true when no matching diagnosis with "G" exists in the
     * billing quarter, and it is marked UEBERPRUEFEN.
     */
    @Rule(
            name = "HzV VAG Einstellung VKA-Therapie (56091) ohne entsprechend gesicherte Diagnose",
            gnr = "56091",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean vkaSettingWithoutDiagnosis(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("56091"), context.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("I21|I22|I23|I24.0|I25.2|I26|I27.2|I48|I50|I63|I65|I66|I69|I74|I80|I81|I82|I83|Z95", "G", context.billingQuartal);
    }

    /**
     * Quarter-wide, like the other Betreuarzt checks: 56091 together with 0004 or 0005 returns
     * true.
     */
    @Rule(
            name = "HzV VAG Einstellung auf VKA-Therapie (56091) ist nur durch Betreuarzt abrechenbar",
            gnr = "56091",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean vkaSettingOnlyByBetreuarzt(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("56091"), context.billingQuartal)
                && patient.hasLeistung(Hzv.HE_BKKVAG.gnr("0004|0005"), context.billingQuartal);
    }

    /**
     * Returns true when 56091 is billed without any 0000 in the billing quarter.
     */
    @Rule(
            name = "HzV VAG Einstellung auf VKA-Therapie (56091) nur mit mind. einem APK abrechenbar ",
            gnr = "56091",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean vkaSettingRequiresApk(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("56091"), context.billingQuartal)
                && !patient.hasLeistung(Hzv.HE_BKKVAG.gnr("0000"), context.billingQuartal);
    }

    /**
     * Returns true when 56092 occurs more than once in the billing quarter.
     */
    @Rule(
            name = "HzV VAG Aufwandspauschale bei VKA-Therapie (56092) einmal im Behandlungsfall abrechenbar",
            gnr = "56092",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean vkaFeeExceededPerCase(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.HE_BKKVAG.gnr("56092"), context.billingQuartal) > 1;
    }

    /**
     * Uses the same diagnosis prefix list as vkaSettingWithoutDiagnosis, applied to 56092.
     */
    @Rule(
            name = "HzV VAG Aufwandspauschale bei VKA-Therapie (56092) ohne entsprechend gesicherte Diagnose",
            gnr = "56092",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean vkaFeeWithoutDiagnosis(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("56092"), context.billingQuartal)
                && !patient.hasDiagnoseBeginntMit("I21|I22|I23|I24.0|I25.2|I26|I27.2|I48|I50|I63|I65|I66|I69|I74|I80|I81|I82|I83|Z95", "G", context.billingQuartal);
    }

    /**
     * Returns true when 56092 shares the billing quarter with 0004 or 0005.
     */
    @Rule(
            name = "HzV VAG Aufwandspauschale bei VKA-Therapie (56092) ist nur durch Betreuarzt abrechenbar",
            gnr = "56092",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean vkaFeeOnlyByBetreuarzt(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("56092"), context.billingQuartal)
                && patient.hasLeistung(Hzv.HE_BKKVAG.gnr("0004|0005"), context.billingQuartal);
    }

    /**
     * Returns true when 56092 has no accompanying 0000 in the billing quarter.
     */
    @Rule(
            name = "HzV VAG Aufwandspauschale bei VKA-Therapie (56092) nur mit mind. einem APK abrechenbar ",
            gnr = "56092",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean vkaFeeRequiresApk(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("56092"), context.billingQuartal)
                && !patient.hasLeistung(Hzv.HE_BKKVAG.gnr("0000"), context.billingQuartal);
    }

    /**
     * Counts over the range from Quartal.getBisVorjahr with > 1, instead of the existence test
     * used by hautkrebsOncePerTwoYears. One HIPST in the range returns false and two return true.
     */
    @Rule(
            name = "HzV VAG Überprüfung Impfstatus (HIPST) nur einmal in 2 Kalenderjahren abrechenbar",
            gnr = "HIPST",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean impfstatusOncePerTwoYears(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("HIPST"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.HE_BKKVAG.gnr("HIPST"), Quartal.getBisVorjahr(context.billingQuartal)) > 1;
    }

    /**
     * Returns true when HIPST and either 0004 or 0005 both appear in the billing quarter.
     */
    @Rule(
            name = "HzV VAG Überprüfung Impfstatus (HIPST) ist nur durch Betreuarzt abrechenbar ",
            gnr = "HIPST",
            hzv = Hzv.HE_BKKVAG,
            action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean impfstatusOnlyByBetreuarzt(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.HE_BKKVAG.gnr("HIPST"), context.billingQuartal)
                && patient.hasLeistung(Hzv.HE_BKKVAG.gnr("0004|0005"), context.billingQuartal);
    }

    /**
     * Unlike every other rule here, the annotation has no hzv attribute and the method receives
     * the Action itself, which it writes to before deciding.
     */
    @Rule(
            name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich",
            gnr = "01480",
            action = ActionType.POTENTIAL
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean organSpendeBeratungPotential(RuleContext context, Patient patient, Action action) {
        // Returns false straight away when context.isHzvPatientInBillingQuartal reports the
        // patient.
        if (context.isHzvPatientInBillingQuartal(patient))
            return false;

        // Without a contract 0000 in the billing quarter there is nothing to attach, so the method
        // stops here.
        if (!patient.hasLeistung(Hzv.HE_BKKVAG.gnr("0000"), context.billingQuartal))
            return false;

        // This runs before the final test, so the action keeps the APK built from getLeistung even
        // when the method then returns false.
        action.setAPK(new APK(patient.getLeistung(Hzv.HE_BKKVAG.gnr("0000"), 1L, context.billingQuartal)));

        // The age is computed at new Date(), the moment of evaluation, not a treatment date. Age
        // 14 or more (> 13) with no 01480 in the getBisVorjahr range returns true.
        return !patient.hasLeistung("01480", Quartal.getBisVorjahr(context.billingQuartal))
                && patient.getAlterAnTag(new Date()) > 13;
    }
}
