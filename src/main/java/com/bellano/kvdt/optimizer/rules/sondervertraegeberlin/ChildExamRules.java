/*
 * Boolean checks over a patient's billing data for one billing quarter, each returning true when
 * its condition holds. Two methods carry @RulePrerequisite and test the context (KV and Fachgruppe
 * suffix) and the patient's HzV status. The rest carry @Rule with a gnr and an action. They flag a
 * gnr billed without a diagnosis entry, a gnr not yet billed though the patient's age fits, a gnr
 * billed more than once, or a diagnosis present without its gnr. Their only shared state is the
 * static final fields: the Fachgruppe predicate and three pipe-separated IK lists. No method here
 * calls another; each reads context.billingQuartal and queries Patient on its own.
 */
package com.bellano.kvdt.optimizer.rules.sondervertraegeberlin;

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
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.rules.ApkModus;

@Rules(RuleCategory.VORSORGE)
public class ChildExamRules {
    /**
     * Sixteen two-digit LANR suffixes; isBerlinContext hands this predicate to
     * hasMatchingFachgruppe, which decides how a practice's LANR is matched against them.
     */
    private static final LanrSuffixPredicate allowedCodes = new LanrSuffixPredicate("01", "02", "03", "34", "35", "36", "37", "38", "39", "40", "41", "42", "43", "44", "45", "46");

    /**
     * IK numbers joined by '|' into a single string, read only as the argument to patient.hasIk in
     * technikerU10Possible, technikerU11Possible and technikerJ2Possible; how the separator is
     * split is up to hasIk, so new entries should keep the same '|'-joined format.
     */
    private static final String technikerIks = "101576623|100177504|100577508|100977502|101300130|101302655|101377508|101575519|101576020|101576086|101576111|101576188|101576645|101576656|101576667|101577500|101578603|101588821|101588843|101589310|101777502|103077509|103477503|104077501|105077504|105177505|106277508|106377509|106477500|106577501|106777503|107277500|107377501|107877506|108077500|108377013|108377503|109377505|109577006|109577507|109777509";

    /**
     * Same '|'-joined format, read only by knappschaftU10Possible, knappschaftU11Possible and
     * knappschaftJ2Possible.
     */
    private static final String knappschaftIks = "103505006|103505006|109906402|109906435|109919500|109990553|109919511|109905003|100105006|100705002|101005007|101305000|101505002|102105000|103105002|104405007|105505001|106005008|106205000|106305001|106405002|106505003|106905007|107405004|107705007|107805008|108005002|108405006|109305007|109505009|109705001|109990508|109906914";

    /**
     * Same '|'-joined format, read only by the three bkkStarkeKids*Possible rules; the BKK
     * repeated-billing and diagnosis rules do not consult this list.
     */
    private static final String bkkIks = "108036577|108023140|104491707|101120735|101123260|101320225|101332332|101391700|101391711|101392518|101520089|101520090|101520169|101520181|101520329|101521547|101522105|101522116|101532152|101592587|102022271|103524043|103524076|103524087|103524920|103524931|103524942|103525135|103525464|103526001|103526864|103526897|103527444|103527536|103601309|103725193|103725228|103726478|104127088|104225292|104229296|104424829|104424874|104437993|104491718|104521598|104525002|104525013|104525024|104525035|104525046|104526252|104528130|104528744|104621258|104621726|104628119|104628142|104826200|104926483|104926531|106331742|107435293|107720596|107720643|108031300|101520078|100189461|100589465|100989469|101389465|101531220|101589467|101789469|102120076|102192471|103089466|103489460|104089468|105089461|106289465|106389466|106489467|106589468|106789460|107289467|107389468|107889463|108089467|108389460|108428980|108428991|108433113|108492569|108891539|108891653|109389462|109589464|109789466|103723317|103725364|103726548|103792663|105723301|105723312|105792190|105792203|106431572|106431583|106420977|106431652|106231821|106331764|106423925|106431550|106431663|106431674|106431696|106432038|106531631|106935274|101931440|101922917|101992035|102222057|108591499|102022191|102122476|105830539|108433099|108528286|108532794|108532932|108591503|108592241|108632784|108729018|108732171|108732525|108733332|108891540|108933049|108933492|102131240|101320214|101529260|102122820|102191470|103532270|104627528|106531802|107532042|107536035|107536182|101922757|109531045|101921814|102031410|102022204|102022248|102022501|102022863|102222013|102222024|102222035|107835242|108632900|109723913|100820488|101120702|101121930|101131921|101132294|101320043|101320236|101392368|102122294|103521790|103524350|103526012|103527295|103527308|103527514|103726398|104124962|104127157|104127215|104127567|104221492|104224678|104226464|104424761|104424772|104424794|104424863|104428480|104523340|104527220|104626889|104825254|104825846|104825879|104826108|104826131|104826197|104830638|104892110|104892358|104892369|104927008|104927714|105230383|105321236|105330179|105330191|105530262|105830232|105923461|105923508|105928809|105928810|106023486|106123476|107923192|107930658|107934550|108020999|108028394|108035348|108036134|108036463|108036474|108036485|108036496|108036500|108036511|108036522|108036533|108036544|108038181|108223541|108223596|108433215|108891584|109528698|109528723|109530976|109531114|109737010|103526615|103524112|104927042|103532065|107832012|106935263|106935504|107435932|107535103|107835162|107836221|108491740|108492320|108492331|108633433|107832023|101123395|107920462|107921577|108491751|105530126|105734543|105734554|105734565|105792123|107829563|104627595|106329566|106329793|106331548|106331606|106331617|106331640|106331775|106331811|106331877|107835311|107835992|107836367|109033360|109331908|109034270|108537642|103523440|101523297|101523446|103521632|103523565|103524430|103526432|103527397|103527672|105530364|106329236|106329225|107536262|102129930|101320269|101520136|102121761|102122341|102129941|102129952|102129963|102129974|102131455|102131466|102132070|102132081|102132218|102136746|102137462|103525384|103726412|103729529|104525057|104525104|104528711|105530353|108428844|108429446|108432269|108891619|105732324|103724238|103723896|103724261|106231536|108035612|101320247|106020600|107820029|107835093|107835743|108035031|108035188|108092177|108532738|108533385|108538164|108733285|108833561|108891631|109132689|106492393|100720660|101822610|102022260|102121863|102122352|102122374|102129008|102192426|102222251|102422685|102522221|102522584|102522653|102522880|102722600|103121079|103521789|103525419|103526591|103730668|104123687|104621588|104621771|104621942|104624035|104624411|104624912|104625673|104625742|104625753|104625800|104625822|104625833|104625924|104625935|104626776|104626787|104627129|104627334|104627356|104627458|104628460|104628609|104826222|104921650|104926494|105328415|105330157|105832052|106229532|106231854|106321396|106421228|106431685|106431845|106492406|107931170|109132554|105823040|105823051|103525567|103526659|103527466|108833505|107535751|108623102|108823455|108832946|108891595|102137985|102192017|108036441|108021400|108036145|105830517|101530753|101530764|105230101|105821242|108891551|108833674|108891608|105530331|103736722|107615532|103725525|103726069|103729778|103792572|103724272|103524101|103791489|102122557|101922110|102122410|102122955|103121046|102131320|100223522|102121486|102423697|102429648|102622120|102429659|103724249|103724294|100821957|103727093|103729701|108833355|108891982|105530444|105530422|107536171|102122660|101520158|102022146|102122740|102122897|102192459|102722597|102732316|105430502|106020508|106023943|106229304|106231295|106428247|106428292|108029306|108029373|108029384|108029395|108029408|108029419|108029420|108029431|108031297|108035827|108092623|108092634|108092645|108633375|108729461|108729472|108729483|108729494|108891960|109033587|109033689|108534160|101936606|101937424|102122795|103526294|103526330|105230270|108035769|108428515|108429060|108429106|108433204|108633068|108836600|108839464|109132634|108530850|102136735|108434318|108837428";


    /**
     * True only when the KV is "Berlin" and the practice matches one of the allowedCodes suffixes;
     * because of &&, hasMatchingFachgruppe is evaluated only once the KV test has passed.
     */
    @RulePrerequisite
    public static boolean isBerlinContext(final RuleContext context) {
        return context.isKv("Berlin") && context.hasMatchingFachgruppe(allowedCodes);
    }

    /**
     * The patient must count as HzV for the billing quarter under isHzvPatientInBillingQuartal
     * while isHzvPatient returns false; a patient for whom both return true, or neither, is
     * excluded.
     */
    @RulePrerequisite
    public static boolean isEligible(final RuleContext context,
                                     final Patient patient) {
        return context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient);
    }

    /**
     * First of six AQ rules that pair a gnr with a diagnosis in the same billing quarter: true
     * when 91102 is billed and hasDiagnose finds no Z00.1 with true as its second argument, which
     * marks the case for UEBERPRUEFEN.
     */
    @Rule(name = "BKK U10 ohne Z00.1", action = ActionType.UEBERPRUEFEN, gnr = "91102")
    @RuleRequirement(Quartale.AQ)
    public static boolean bkkU10WithoutZ001(
            final RuleContext context,
            final Patient patient
    ) {
        // The && short-circuits, so the diagnosis lookup runs only when 91102 is billed; a patient
        // without 91102 returns false whatever diagnoses exist.
        return patient.hasLeistung("91102", context.billingQuartal)
                && !patient.hasDiagnose("Z00.1",
                                        true,
                                        context.billingQuartal);
    }

    /**
     * Same body as bkkU10WithoutZ001 with gnr 91120; since both U rules test Z00.1, one such
     * diagnosis entry clears 91102 and 91120 together.
     */
    @Rule(name = "BKK Vorsorgeuntersuchung U11 ohne gesicherte Z00.1", action = ActionType.UEBERPRUEFEN, gnr = "91120")
    @RuleRequirement(Quartale.AQ)
    public static boolean bkkU11WithoutZ001(
            final RuleContext context,
            final Patient patient
    ) {
        return patient.hasLeistung("91120", context.billingQuartal)
                && !patient.hasDiagnose("Z00.1",
                                        true,
                                        context.billingQuartal);
    }

    /**
     * The J rule tests Z00.3 instead of Z00.1, so a patient billed 91121 who has only Z00.1 is
     * still flagged.
     */
    @Rule(name = "BKK J2 ohne gesicherte Z00.3", action = ActionType.UEBERPRUEFEN, gnr = "91121")
    @RuleRequirement(Quartale.AQ)
    public static boolean bkkJ2WithoutZ003(
            final RuleContext context,
            final Patient patient
    ) {
        return patient.hasLeistung("91121", context.billingQuartal)
                && !patient.hasDiagnose("Z00.3",
                                        true,
                                        context.billingQuartal);
    }

    /**
     * Counterpart of the BKK U10 rule with gnr 81102 and the same body; neither group reads an IK
     * list, so the gnr literal alone separates the two.
     */
    @Rule(name = "Techniker KK oder Knappschaft U10 ohne gesicherte Z00.1", action = ActionType.UEBERPRUEFEN, gnr = "81102")
    @RuleRequirement(Quartale.AQ)
    public static boolean technikerU10WithoutZ001(
            final RuleContext context,
            final Patient patient
    ) {
        return patient.hasLeistung("81102", context.billingQuartal)
                && !patient.hasDiagnose("Z00.1",
                                        true,
                                        context.billingQuartal);
    }

    /**
     * Same structure for 81120 with Z00.1; each rule repeats its diagnosis code literally, so
     * changing it here leaves the 91120 rule untouched.
     */
    @Rule(name = "Techniker KK, Knappschaft U11 ohne gesicherte Z00.1", action = ActionType.UEBERPRUEFEN, gnr = "81120")
    @RuleRequirement(Quartale.AQ)
    public static boolean technikerU11WithoutZ001(
            final RuleContext context,
            final Patient patient
    ) {
        return patient.hasLeistung("81120", context.billingQuartal)
                && !patient.hasDiagnose("Z00.1",
                                        true,
                                        context.billingQuartal);
    }

    /**
     * Last of the six AQ diagnosis rules: 81121 checked against Z00.3.
     */
    @Rule(name = "Techniker KK oder Knappschaft J2 ohne gesicherte Z00.3", action = ActionType.UEBERPRUEFEN, gnr = "81121")
    @RuleRequirement(Quartale.AQ)
    public static boolean technikerJ2WithoutZ003(
            final RuleContext context,
            final Patient patient
    ) {
        return patient.hasLeistung("81121", context.billingQuartal)
                && !patient.hasDiagnose("Z00.3",
                                        true,
                                        context.billingQuartal);
    }

    /**
     * POTENTIAL rule: true when a Leistung starting with 0400 exists in the billing quarter, hasIk
     * accepts bkkIks, the age on that Leistung's date is above 6 and below 9, and 91102 does not
     * appear in the range from Quartal.getBisVorjahr. Worked bounds: age 7 or 8 passes, age 6 or 9
     * fails. Unlike the other two IK groups it accepts only the 0400 prefix and uses the _KA
     * ApkModus.
     */
    @Rule(name = "BKK Starke Kids U10 (91102) bei 7 bis 8 jährigen möglich", action = ActionType.POTENTIAL, gnr = "91102", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL_KA)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean bkkStarkeKidsU10Possible(
            final RuleContext context,
            final Patient patient
    ) {
        // The first conjunct confirms a 0400 Leistung exists before getLeistungBeginntMit runs;
        // that lookup is then made twice with identical arguments, once per age bound, so changing
        // the prefix means editing all three occurrences together.
        return patient.hasLeistungBeginntMit("0400", context.billingQuartal) &&
                patient.hasIk(bkkIks) &&
                6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()) &&
                patient.getAlterAnTag(patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()) < 9 &&
                !patient.hasLeistung("91102", Quartal.getBisVorjahr(context.billingQuartal));

    }

    /**
     * Window 8 < age < 11, so ages 9 and 10 pass while 8 and 11 fail; otherwise identical to the
     * U10 variant, with gnr 91120.
     */
    @Rule(name = "BKK Starke Kids U11 (91120) bei 9 bis 10 jährigen möglich", action = ActionType.POTENTIAL, gnr = "91120", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL_KA)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean bkkStarkeKidsU11Possible(
            final RuleContext context,
            final Patient patient
    ) {
        return patient.hasLeistungBeginntMit("0400", context.billingQuartal) &&
                patient.hasIk(bkkIks) &&
                8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()) &&
                patient.getAlterAnTag(patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()) < 11 &&
                !patient.hasLeistung("91120", Quartal.getBisVorjahr(context.billingQuartal));
    }

    /**
     * Window 15 < age < 18, so ages 16 and 17 pass; it uses the J ApkModus instead of the U one.
     */
    @Rule(name = "BKK Starke Kids J2 (91121) bei 16 bis 17 jährigen möglich", action = ActionType.POTENTIAL, gnr = "91121", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL_KA)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean bkkStarkeKidsJ2Possible(
            final RuleContext context,
            final Patient patient
    ) {
        return patient.hasLeistungBeginntMit("0400", context.billingQuartal) &&
                patient.hasIk(bkkIks) &&
                15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()) &&
                patient.getAlterAnTag(patient.getLeistungBeginntMit("0400", 1L, context.billingQuartal).getDatum()) < 18 &&
                !patient.hasLeistung("91121", Quartal.getBisVorjahr(context.billingQuartal));
    }

    /**
     * ENTFERNEN rule with no IK or age check: 91102 must be billed in the billing quarter and
     * getLeistungCount over the getBisVorjahr range must exceed 1. A count of 2 returns true; a
     * count of 1 or 0 returns false.
     */
    @Rule(name = "BKK Starke Kids U10 (91102) öfter als 1 Mal im Leben abgerechnet", action = ActionType.ENTFERNEN, gnr = "91102")
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean bkkStarkeKidsU10Repeated(
            final RuleContext context,
            final Patient patient
    ) {
        // Whether the current quarter's own 91102 is included in the count depends on the range
        // getBisVorjahr returns; the > 1 threshold is applied to that count as it comes back.
        return patient.hasLeistung("91102", context.billingQuartal) &&
                patient.getLeistungCount("91102", Quartal.getBisVorjahr(context.billingQuartal)) > 1;

    }

    /**
     * Same count test for 91120.
     */
    @Rule(name = "BKK Starke Kids U11 (91120) öfter als 1 Mal im Leben abgerechnet", action = ActionType.ENTFERNEN, gnr = "91120")
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean bkkStarkeKidsU11Repeated(
            final RuleContext context,
            final Patient patient
    ) {
        return patient.hasLeistung("91120", context.billingQuartal) &&
                patient.getLeistungCount("91120", Quartal.getBisVorjahr(context.billingQuartal)) > 1;

    }

    /**
     * Same count test for 91121; the three BKK repeated rules differ only in the gnr literal.
     */
    @Rule(name = "BKK Starke Kids J2 (91121) öfter als 1 Mal im Leben abgerechnet", action = ActionType.ENTFERNEN, gnr = "91121")
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean bkkStarkeKidsJ2Repeated(
            final RuleContext context,
            final Patient patient
    ) {
        return patient.hasLeistung("91121", context.billingQuartal) &&
                patient.getLeistungCount("91121", Quartal.getBisVorjahr(context.billingQuartal)) > 1;

    }

    /**
     * Like the BKK U10 potential rule, but it accepts a Leistung starting with 0300 or 0400
     * through the "0300|0400" pattern, checks knappschaftIks, proposes 81102, and uses the
     * ApkModus without _KA.
     */
    @Rule(name = "Knappschaft U10 (81102) bei 7 bis 8 jährigen möglich ", action = ActionType.POTENTIAL, gnr = "81102", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean knappschaftU10Possible(
            final RuleContext context,
            final Patient patient
    ) {
        // The same "0300|0400" pattern goes to hasLeistungBeginntMit and to both
        // getLeistungBeginntMit calls, so the age is taken on the date of whichever Leistung that
        // lookup returns for 1L.
        return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
                patient.hasIk(knappschaftIks) &&
                6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
                patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9 &&
                !patient.hasLeistung("81102", Quartal.getBisVorjahr(context.billingQuartal));
    }

    /**
     * 81120 for ages 9 and 10 on the Leistung date, against knappschaftIks.
     */
    @Rule(name = "Knappschaft U11 (81120) bei 9 bis 10 jährigen möglich", action = ActionType.POTENTIAL, gnr = "81120", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean knappschaftU11Possible(
            final RuleContext context,
            final Patient patient
    ) {
        return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
                patient.hasIk(knappschaftIks) &&
                8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
                patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11 &&
                !patient.hasLeistung("81120", Quartal.getBisVorjahr(context.billingQuartal));

    }

    /**
     * 81121 for ages 16 and 17 on the Leistung date, against knappschaftIks.
     */
    @Rule(name = "Knappschaft J2 (81121) bei 16 bis 17 jährigen möglich", action = ActionType.POTENTIAL, gnr = "81121", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean knappschaftJ2Possible(
            final RuleContext context,
            final Patient patient
    ) {
        return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
                patient.hasIk(knappschaftIks) &&
                15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
                patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18 &&
                !patient.hasLeistung("81121", Quartal.getBisVorjahr(context.billingQuartal));
    }

    /**
     * Identical to knappschaftU10Possible except that it reads technikerIks; if hasIk accepts a
     * patient's IK for both lists, both rules return true and each proposes 81102.
     */
    @Rule(name = "Techniker KK U10 (81102) bei 7 bis 8 jährigen möglich", action = ActionType.POTENTIAL, gnr = "81102", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean technikerU10Possible(
            final RuleContext context,
            final Patient patient
    ) {
        return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
                patient.hasIk(technikerIks) &&
                6 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
                patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 9 &&
                !patient.hasLeistung("81102", Quartal.getBisVorjahr(context.billingQuartal));
    }

    /**
     * 81120 for ages 9 and 10, against technikerIks.
     */
    @Rule(name = "Techniker KK U11 (81120) bei 9 bis 10 jährigen möglich", action = ActionType.POTENTIAL, gnr = "81120", apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean technikerU11Possible(
            final RuleContext context,
            final Patient patient
    ) {
        return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
                patient.hasIk(technikerIks) &&
                8 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
                patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 11 &&
                !patient.hasLeistung("81120", Quartal.getBisVorjahr(context.billingQuartal));
    }

    /**
     * 81121 for ages 16 and 17, against technikerIks.
     */
    @Rule(name = "Techniker KK J2 (81121) bei 16 bis 17 jährigen möglich", action = ActionType.POTENTIAL, gnr = "81121", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean technikerJ2Possible(
            final RuleContext context,
            final Patient patient
    ) {
        return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
                patient.hasIk(technikerIks) &&
                15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
                patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18 &&
                !patient.hasLeistung("81121", Quartal.getBisVorjahr(context.billingQuartal));
    }

    /**
     * ENTFERNEN for 81102 billed now with a count above 1 over getBisVorjahr; it reads no IK list,
     * so this single rule covers both 81xxx IK groups.
     */
    @Rule(name = "Techniker KK oder Knappschaft U10 (81102) öfter als 1 Mal im Leben abgerechnet", action = ActionType.ENTFERNEN, gnr = "81102")
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean technikerOrKnappschaftU10Repeated(
            final RuleContext context,
            final Patient patient
    ) {
        return patient.hasLeistung("81102", context.billingQuartal) &&
                patient.getLeistungCount("81102", Quartal.getBisVorjahr(context.billingQuartal)) > 1;

    }

    /**
     * Same count test for 81120.
     */
    @Rule(name = "Techniker KK oder Knappschaft U11 (81120) öfter als 1 Mal im Leben abgerechnet", action = ActionType.ENTFERNEN, gnr = "81120")
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean technikerOrKnappschaftU11Repeated(
            final RuleContext context,
            final Patient patient
    ) {
        return patient.hasLeistung("81120", context.billingQuartal) &&
                patient.getLeistungCount("81120", Quartal.getBisVorjahr(context.billingQuartal)) > 1;

    }

    /**
     * Same count test for 81121.
     */
    @Rule(name = "Techniker KK oder Knappschaft J2 (81121) öfter als 1 Mal im Leben abgerechnet", action = ActionType.ENTFERNEN, gnr = "81121")
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean technikerOrKnappschaftJ2Repeated(
            final RuleContext context,
            final Patient patient
    ) {
        return patient.hasLeistung("81121", context.billingQuartal) &&
                patient.getLeistungCount("81121", Quartal.getBisVorjahr(context.billingQuartal)) > 1;

    }

    /**
     * Reverse check: the patient has a 0300 or 0400 Leistung, neither 81102 nor 91102 is billed
     * (both go to hasLeistung as one '|' pattern), Z00.1 is found with true, and the age on the
     * Leistung's date is 7 or 8. Example: an 8-year-old with Z00.1 and 81102 billed returns false,
     * while the same child with neither gnr returns true. No IK is checked, hence the combined
     * gnr.
     */
    @Rule(name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung 81102/91102 noch nicht angesetzt", gnr = "81102/91102", action = ActionType.UEBERPRUEFEN, apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
    @RuleRequirement(Quartale.AQ)
    public static boolean u10DiagnosisWithoutExam(
            final RuleContext context,
            final Patient patient
    ) {
        // The prefix check comes first, so the two getLeistungBeginntMit lookups at the end run
        // only when a matching Leistung exists, and only after the gnr and diagnosis conditions
        // have already passed.
        return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
                !patient.hasLeistung("81102|91102",
                        context.billingQuartal) &&
                patient.hasDiagnose("Z00.1",
                        true,
                        context.billingQuartal) &&
                6 <
                        patient.getAlterAnTag(patient.getLeistungBeginntMit(
                                        "0300|0400", 1L,
                                        context.billingQuartal).getDatum()) &&
                patient.getAlterAnTag(patient.getLeistungBeginntMit(
                        "0300|0400", 1L,
                        context.billingQuartal).getDatum()) < 9;
    }

    /**
     * U11 counterpart: 81120 or 91120 absent, Z00.1 present, and age above 8 and below 11, so 9 or
     * 10.
     */
    @Rule(name = "U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung 81120/91120 noch nicht angesetzt", gnr = "81120/91120", action = ActionType.UEBERPRUEFEN, apk = ApkModus.U_UNTERSUCHUNG_POTENTIAL)
    @RuleRequirement(Quartale.AQ)
    public static boolean u11DiagnosisWithoutExam(
            final RuleContext context,
            final Patient patient
    ) {
        return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
                !patient.hasLeistung("81120|91120",
                        context.billingQuartal) &&
                patient.hasDiagnose("Z00.1",
                        true,
                        context.billingQuartal) &&
                8 <
                        patient.getAlterAnTag(patient.getLeistungBeginntMit(
                                        "0300|0400", 1L,
                                        context.billingQuartal).getDatum()) &&
                patient.getAlterAnTag(patient.getLeistungBeginntMit(
                        "0300|0400", 1L,
                        context.billingQuartal).getDatum()) < 11;
    }

    /**
     * J counterpart: 81121 or 91121 absent, Z00.3 present, and age 16 or 17, with the J ApkModus.
     */
    @Rule(name = "J-Vorsorgediagnose Z00.3 gesichert vorhanden und eventuell Abrechnungsziffer J-Untersuchung noch nicht angesetzt", action = ActionType.UEBERPRUEFEN, gnr = "81121/91121", apk = ApkModus.J_UNTERSUCHUNG_POTENTIAL)
    @RuleRequirement(Quartale.AQ)
    public static boolean j2DiagnosisWithoutExam(
            final RuleContext context,
            final Patient patient
    ) {
        // A patient aged exactly 18 on the Leistung date fails the final bound even with Z00.3
        // present and no J gnr billed.
        return patient.hasLeistungBeginntMit("0300|0400", context.billingQuartal) &&
                !patient.hasLeistung("81121|91121", context.billingQuartal) &&
                patient.hasDiagnose("Z00.3", true, context.billingQuartal) &&
                15 < patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) &&
                patient.getAlterAnTag(patient.getLeistungBeginntMit("0300|0400", 1L, context.billingQuartal).getDatum()) < 18;
    }
}
