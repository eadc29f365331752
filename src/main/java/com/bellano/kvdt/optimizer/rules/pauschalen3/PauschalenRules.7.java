package com.bellano.kvdt.optimizer.rules.pauschalen3;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.Quartale;
import java.util.Date;

/**
 * Each public static method is one billing rule. It returns true when the services recorded for
 * the patient in ctx.billingQuartal break the rule named in its annotation, and that annotation's
 * action then applies. Every rule here carries the same Quartale.AQ requirement.
 */
@Rules(RuleCategory.PAUSCHALEN)
public class PauschalenRules {

    private static final LanrSuffixPredicate chapter44Code = new LanrSuffixPredicate("44");

    @Rule(name = "Schweißtest (04535) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04535")
    @RuleRequirement(Quartale.AQ)
    public static boolean schweisstestConflict(RuleContext ctx, Patient patient) {
        // The whole billing quarter stands for the treatment case, so 04535 and any listed code
        // anywhere in the quarter trigger removal, even on different days. The target code is
        // tested first, so the long pattern is only matched when 04535 is present.
        return patient.hasLeistung("04535", ctx.billingQuartal) && patient.hasLeistung("04220|04221|04220H|04221H|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590", ctx.billingQuartal);
    }

    @Rule(name = "Bestimmung des Säurebasenhaushalts und Blutgasanalyse (04536) am Behandlungstag nicht neben der 02330, 13256, 13661, 32247, 36884 abrechenbar",
            action = ActionType.ENTFERNEN, daily = true, gnr = "04536")
    @RuleRequirement(Quartale.AQ)
    public static boolean blutgasDailyConflict(RuleContext ctx, Patient patient, Date tag) {
        // Both checks take tag, so only a same-day pair counts. 04536 on one day and 02330 on the
        // next do not trigger this rule. blutgasCaseConflict still checks its own, different
        // case-wide list.
        return patient.hasLeistung("04536", ctx.billingQuartal, tag) && patient.hasLeistung("02330|13256|13661|32247|36884", ctx.billingQuartal, tag);
    }

    @Rule(name = "Bestimmung des Säurebasenhaushalts und Blutgasanalyse (04536) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04536")
    @RuleRequirement(Quartale.AQ)
    public static boolean blutgasCaseConflict(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("04536", ctx.billingQuartal) && patient.hasLeistung("04220|04221|04220H|04221H|04530|04532|13250|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590|36881|36882|36883|36884", ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale Behandlung eines Lungen- oder Herz-Lungen-Transplantatträgers (04537) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04537")
    @RuleRequirement(Quartale.AQ)
    public static boolean transplantSurchargeRepeated(RuleContext ctx, Patient patient) {
        // Exactly one 04537 per quarter passes, and a count of 2 or more triggers removal. Every
        // "nur ein Mal" rule below uses the same "> 1" test.
        return patient.getLeistungCount("04537", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Zusatzpauschale Behandlung eines Lungen- oder Herz-Lungen-Transplantatträgers (04537) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04220|04221|04220H|04221H|04411|04413|04414|04415|04416|04420|36881|36882|36883|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
    @RuleRequirement(Quartale.AQ)
    public static boolean transplantSurchargeConflict(RuleContext ctx, Patient patient, String gnr) {
        // gnr is supplied by the caller and used unchanged as the conflicting-code pattern, in the
        // same pipe-separated form as the literal lists. The {gnr} placeholder in the rule name
        // refers to it.
        return patient.hasLeistung("04537", ctx.billingQuartal) && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "FeNO-Messung zur Indikationsstellung einer Therapie mit Dupilumab (04538) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04538")
    @RuleRequirement(Quartale.AQ)
    public static boolean feNoConflict(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("04538", ctx.billingQuartal) && patient.hasLeistung("04220|04221|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|13678", ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale pädiatrische Rheumatologie (04550) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04550")
    @RuleRequirement(Quartale.AQ)
    public static boolean rheumaSurchargeRepeated(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("04550", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Zusatzpauschale pädiatrische Rheumatologie (04550) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04220|04221|04417|04420|04430|04431|04437|04439|04441|04442|04443|04516|04523|04527|04535|04536|04537|04538|04560|04561|04564|04565|04566|04567|04572|04573|04580|04590|36881|36883")
    @RuleRequirement(Quartale.AQ)
    public static boolean rheumaSurchargeConflict(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung("04550", ctx.billingQuartal) && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale pädiatrische Rheumatologie (04550) im Behandlungsfall nicht neben der speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04550")
    @RuleRequirement(Quartale.AQ)
    public static boolean rheumaSpecialConflict(RuleContext ctx, Patient patient, String gnr) {
        // This list is separate from the gnr list of rheumaSurchargeConflict. Two rules guard
        // 04550, so a code has to be edited in the right one of them.
        return patient.hasLeistung("04550", ctx.billingQuartal) && patient.hasLeistung("04410|04411|04413|04414|04415|04416|04419|04433|04434|04435|04436|04511|04512|04513|04514|04515|04518|04520|04528|04529|04530|04532|04534|04562|04563|36882", ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale spezielle kinderrheumatologische Funktionsdiagnostik (04551) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04551")
    @RuleRequirement(Quartale.AQ)
    public static boolean kinderRheumaRepeated(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("04551", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Zusatzpauschale spezielle kinderrheumatologische Funktionsdiagnostik (04551) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04220|04221|04220H|04221H|36881|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04538|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
    @RuleRequirement(Quartale.AQ)
    public static boolean kinderRheumaConflict(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung("04551", ctx.billingQuartal) && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale kontinuierliche Betreuung eines chronisch niereninsuffizienten Patienten (04560) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04560")
    @RuleRequirement(Quartale.AQ)
    public static boolean renalCareRepeated(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("04560", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Zusatzpauschale kontinuierliche Betreuung eines chronisch niereninsuffizienten Patienten (04560) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04220|04221|04220H|04221H|04562|13256|32247|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04538|04550|04551|04580|04590|36881|36882|36883|36884")
    @RuleRequirement(Quartale.AQ)
    public static boolean renalCareConflict(RuleContext ctx, Patient patient, String gnr) {
        // 04560 and 04561 share an identical list that contains 04562, and the 04562 rule lists
        // 04560 and 04561. Any two of the three together are therefore flagged from both sides.
        return patient.hasLeistung("04560", ctx.billingQuartal) && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Behandlung eines Nierentransplantatträgers (04561) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04561")
    @RuleRequirement(Quartale.AQ)
    public static boolean pediatricTransplantRepeated(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("04561", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Behandlung eines Nierentransplantatträgers (04561) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04220|04221|04220H|04221H|04562|13256|32247|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04538|04550|04551|04580|04590|36881|36882|36883|36884")
    @RuleRequirement(Quartale.AQ)
    public static boolean pediatricTransplantConflict(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung("04561", ctx.billingQuartal) && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale kontinuierliche Betreuung eines dialysepflichtigen Patienten (04562) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04562")
    @RuleRequirement(Quartale.AQ)
    public static boolean dialysisCareRepeated(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("04562", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Zusatzpauschale kontinuierliche Betreuung eines dialysepflichtigen Patienten (04562) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04220|04221|04220H|04221H|04560|04561|13256|32247|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04538|04550|04551|04580|04590|36881|36882|36883|36884")
    @RuleRequirement(Quartale.AQ)
    public static boolean dialysisCareConflict(RuleContext ctx, Patient patient, String gnr) {
        // This list mirrors the 04560 and 04561 lists, with 04560|04561 in place of 04562. If one
        // of the three lists changes, keep the pairing in the others.
        return patient.hasLeistung("04562", ctx.billingQuartal) && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "Zuschlag zur Versichertenpauschale nach der 0400* (Versorgung chronisch niereninsuffizienter Patienten) (04563) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04563")
    @RuleRequirement(Quartale.AQ)
    public static boolean renalSurchargeRepeated(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("04563", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Betreuung eines Säuglings, Kleinkindes, Kindes, Jugendlichen oder Heranwachsenden bei Hämodialyse als Zentrums- bzw. Praxishämodialyse, Heimdialyse oder zentralisierter Heimdialyse, oder bei intermittierender Peritonealdialyse (IPD), einschl. Sonderverfahren (04564) am Behandlungstag nicht neben der 01102, 01510, 01511, 01512, 01520, 01521, 01530, 01531 abrechenbar",
            action = ActionType.ENTFERNEN, daily = true, gnr = "04564")
    @RuleRequirement(Quartale.AQ)
    public static boolean pediatricDialysisDaily(RuleContext ctx, Patient patient, Date tag) {
        // This is a same-day check against the listed codes. The case-wide list for 04564 is in
        // pediatricDialysisConflict.
        return patient.hasLeistung("04564", ctx.billingQuartal, tag) && patient.hasLeistung("01102|01510|01511|01512|01520|01521|01530|01531", ctx.billingQuartal, tag);
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Betreuung eines Säuglings, Kleinkindes, Kindes, Jugendlichen oder Heranwachsenden bei Hämodialyse als Zentrums- bzw. Praxishämodialyse, Heimdialyse oder zentralisierter Heimdialyse, oder bei intermittierender Peritonealdialyse (IPD), einschl. Sonderverfahren (04564) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
            action = ActionType.ENTFERNEN, daily = true, gnr = "04564")
    @RuleRequirement(Quartale.AQ)
    public static boolean pediatricAgeLimit(RuleContext ctx, Patient patient, Date tag) {
        // Age is taken on the day of the service. Because of the short-circuit, only days carrying
        // 04564 reach the age lookup. "> 20" lets ages 0 to 20 pass and flags 21 and over. A
        // patient who turns 21 on the 10th keeps 04564 on the 9th and loses it from the 10th.
        // intValue() throws if getAlterAnTag returns null.
        return patient.hasLeistung("04564", ctx.billingQuartal, tag) && patient.getAlterAnTag(tag).intValue() > 20;
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Betreuung eines Säuglings, Kleinkindes, Kindes, Jugendlichen oder Heranwachsenden bei Hämodialyse als Zentrums- bzw. Praxishämodialyse, Heimdialyse oder zentralisierter Heimdialyse, oder bei intermittierender Peritonealdialyse (IPD), einschl. Sonderverfahren (04564) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04564")
    @RuleRequirement(Quartale.AQ)
    public static boolean pediatricDialysisConflict(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("04564", ctx.billingQuartal) && patient.hasLeistung("04220|04221|04220H|04221H|13256|32247|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04538|04550|04551|04580|04590|36881|36882|36883|36884", ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Betreuung bei Durchführung einer Peritonealdialyse (CAPD oder CCPD) eines Säuglings, Kleinkindes, Kindes, Jugendlichen oder Heranwachsenden (04565) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
            action = ActionType.ENTFERNEN, daily = true, gnr = "04565")
    @RuleRequirement(Quartale.AQ)
    public static boolean peritonealAgeLimit(RuleContext ctx, Patient patient, Date tag) {
        // This uses the same bound as pediatricAgeLimit: age 20 on the service day passes and age
        // 21 is flagged. The age is only looked up on days carrying 04565.
        return patient.hasLeistung("04565", ctx.billingQuartal, tag) && patient.getAlterAnTag(tag).intValue() > 20;
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Betreuung bei Durchführung einer Peritonealdialyse (CAPD oder CCPD) eines Säuglings, Kleinkindes, Kindes, Jugendlichen oder Heranwachsenden (04565) am Behandlungstag nicht neben der 01102, 01510, 01511, 01512, 01520, 01521, 01530, 01531 abrechenbar",
            action = ActionType.ENTFERNEN, daily = true, gnr = "04565")
    @RuleRequirement(Quartale.AQ)
    public static boolean peritonealDailyConflict(RuleContext ctx, Patient patient, Date tag) {
        // This is a same-day check with the same code list as the 04564 and 04566 daily rules.
        return patient.hasLeistung("04565", ctx.billingQuartal, tag) && patient.hasLeistung("01102|01510|01511|01512|01520|01521|01530|01531", ctx.billingQuartal, tag);
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Betreuung bei Durchführung einer Peritonealdialyse (CAPD oder CCPD) eines Säuglings, Kleinkindes, Kindes, Jugendlichen oder Heranwachsenden (04565) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04565")
    @RuleRequirement(Quartale.AQ)
    public static boolean peritonealConflict(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("04565", ctx.billingQuartal) && patient.hasLeistung("04220|04221|04220H|04221H|13256|32247|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04538|04550|04551|04580|04590|36881|36882|36883|36884", ctx.billingQuartal);
    }

    /**
     * Here gnr names the codes to add rather than a pattern, and it is written with a slash. The
     * method itself never reads it.
     */
    @Rule(name = "Zuschlag zur 04564, 04565 für die Durchführung einer Trainingsdialyse (04566) nur neben der 04564, 04565 abrechenbar",
            action = ActionType.NACHTRAGEN, gnr = "04564/04565")
    @RuleRequirement(Quartale.AQ)
    public static boolean trainingSurchargeRequired(RuleContext ctx, Patient patient) {
        // The check is quarter-wide, not per day. 04566 stays unflagged if 04564 or 04565 appears
        // on any day of the quarter, even a different day from 04566.
        return patient.hasLeistung("04566", ctx.billingQuartal) && !patient.hasLeistung("04564|04565", ctx.billingQuartal);
    }

    @Rule(name = "Zuschlag zur 04564, 04565 für die Durchführung einer Trainingsdialyse (04566) am Behandlungstag nicht neben der 01102, 01510, 01511, 01512, 01520, 01521, 01530, 01531 abrechenbar",
            action = ActionType.ENTFERNEN, daily = true, gnr = "04566")
    @RuleRequirement(Quartale.AQ)
    public static boolean trainingDailyConflict(RuleContext ctx, Patient patient, Date tag) {
        // Only a pairing on the same day counts. The case-wide exclusions for 04566 are in
        // trainingConflict.
        return patient.hasLeistung("04566", ctx.billingQuartal, tag) && patient.hasLeistung("01102|01510|01511|01512|01520|01521|01530|01531", ctx.billingQuartal, tag);
    }

    @Rule(name = "Zuschlag zur 04564, 04565 für die Durchführung einer Trainingsdialyse (04566) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "04566")
    @RuleRequirement(Quartale.AQ)
    public static boolean trainingConflict(RuleContext ctx, Patient patient) {
        return patient.hasLeistung("04566", ctx.billingQuartal) && patient.hasLeistung("04220|04221|04220H|04221H|13256|32247|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04538|04550|04551|04580|04590|36881|36882|36883|36884", ctx.billingQuartal);
    }
}
