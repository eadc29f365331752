package com.bellano.kvdt.optimizer.rules.pauschalen3;

import com.bellano.kvdt.data.ChronicCodeSets;
import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;

/**
 * Pediatric age-limited codes, rheumatology, LDL apheresis, telemonitoring,
 * the 4-3-2 chronic rule, spirography, rtCGM and general packaging exclusions.
 */
@Rules(RuleCategory.PAUSCHALEN)
public class PauschalenRules {

    /**
     * This predicate narrows the contact-code check in chronicRecallRule.
     */
    private static final LanrSuffixPredicate chronicVisitCodes =
        new LanrSuffixPredicate("34", "35", "36", "37", "38", "39", "40", "41", "42", "43", "44", "45", "46");
    private static final LanrSuffixPredicate chapter44Code =
        new LanrSuffixPredicate("44");

    // --- Dialysis / Apheresis age limits (AQ, pediatric 0-20) ---

    @Rule(name = "Zuschlag zur 04564, 04565 für die Durchführung einer Trainingsdialyse (04566) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
          gnr = "04566", action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean trainingDialysisAgeLimit(RuleContext ctx, Patient p, Date day) {
        // A limit of "up to the completed 21st year" allows ages 0 to 20. Age is taken on the
        // service day, so the code is flagged from the 21st birthday onward.
        return p.hasLeistung("04566", ctx.billingQuartal, day) && p.getAlterAnTag(day) > 20;
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Betreuung bei einem Neugeborenen, Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden bei LDL-Apherese (04572) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
          gnr = "04572", action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean ldlApheresisAgeLimit(RuleContext ctx, Patient p, Date day) {
        // The age limit is the same as for 04566 and is evaluated per service day.
        return p.hasLeistung("04572", ctx.billingQuartal, day) && p.getAlterAnTag(day) > 20;
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Betreuung bei einem Neugeborenen, Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden bei LDL-Apherese (04572) am Behandlungstag nicht neben der 01102, 01510, 01511, 01512, 01520, 01521, 01530, 01531 abrechenbar",
          gnr = "04572", action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean ldlApheresisWithVisit(RuleContext ctx, Patient p, Date day) {
        // Both codes must fall on the same day. The same codes elsewhere in the quarter do not
        // trigger this rule.
        return p.hasLeistung("04572", ctx.billingQuartal, day)
            && p.hasLeistung("01102|01510|01511|01512|01520|01521|01530|01531", ctx.billingQuartal, day);
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Betreuung bei einem Neugeborenen, Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden bei LDL-Apherese (04572) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
          gnr = "04572", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean ldlApheresisExclusions(RuleContext ctx, Patient p) {
        // This check covers the whole billing quarter, not the single day. The list differs from
        // the one for 04580.
        return p.hasLeistung("04572", ctx.billingQuartal)
            && p.hasLeistung("04220|04221|04220H|04221H|13256|32247|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04538|04550|04551|04580|04590|36881|36882|36883|36884", ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Betreuung bei einem Neugeborenen, Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden bei einer Apherese bei rheumatoider Arthritis (04573) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
          gnr = "04573", action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean rheumaApheresisAgeLimit(RuleContext ctx, Patient p, Date day) {
        // The age limit is the same as for 04566 and is evaluated per service day.
        return p.hasLeistung("04573", ctx.billingQuartal, day) && p.getAlterAnTag(day) > 20;
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Betreuung bei einem Neugeborenen, Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden bei einer Apherese bei rheumatoider Arthritis (04573) am Behandlungstag nicht neben der  abrechenbar",
          gnr = "04573", action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean rheumaApheresisWithVisit(RuleContext ctx, Patient p, Date day) {
        // The visit list is the same as for 04572 and is also checked per day.
        return p.hasLeistung("04573", ctx.billingQuartal, day)
            && p.hasLeistung("01102|01510|01511|01512|01520|01521|01530|01531", ctx.billingQuartal, day);
    }

    @Rule(name = "Zusatzpauschale kindernephrologische Betreuung bei einem Neugeborenen, Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden bei einer Apherese bei rheumatoider Arthritis (04573) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
          gnr = "04573", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean rheumaApheresisExclusions(RuleContext ctx, Patient p) {
        // The exclusion list is identical to the one for 04572.
        return p.hasLeistung("04573", ctx.billingQuartal)
            && p.hasLeistung("04220|04221|04220H|04221H|13256|32247|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04538|04550|04551|04580|04590|36881|36882|36883|36884", ctx.billingQuartal);
    }

    // --- Hormone gland ---

    @Rule(name = "Zusatzpauschale Diagnostik und Behandlung eines Patienten mit morphologischen Veränderungen einer Hormondrüse und/oder mit einer laboratoriumsmedizinisch gesicherten Hormonüber- oder -unterfunktion (04580) nur ein Mal im Behandlungsfall abrechenbar",
          gnr = "04580", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean hormoneGlandOncePerCase(RuleContext ctx, Patient p) {
        // A second 04580 in the quarter is enough to trigger removal.
        return p.getLeistungCount("04580", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Zusatzpauschale Diagnostik und Behandlung eines Patienten mit morphologischen Veränderungen einer Hormondrüse und/oder mit einer laboratoriumsmedizinisch gesicherten Hormonüber- oder -unterfunktion (04580) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
          gnr = "04580", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean hormoneGlandExclusions(RuleContext ctx, Patient p) {
        // This list includes the 0456x apheresis codes and 04572/04573, which the apheresis rules
        // in turn exclude against 04580.
        return p.hasLeistung("04580", ctx.billingQuartal)
            && p.hasLeistung("04220|04221|04220H|04221H|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|36881|36882|36883|36884", ctx.billingQuartal);
    }

    // --- rtCGM ---

    @Rule(name = "Anleitung zur Selbstanwendung eines Real-Time-Messgerätes zur kontinuierlichen interstitiellen Glukosemessung (rtCGM) (04590) höchstens 7 Mal im Krankheitsfall abrechenbar",
          gnr = "04590", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
    public static boolean cgmTrainingLimit(RuleContext ctx, Patient p) {
        // The rule fires only when 04590 is billed in the current quarter. The count spans that
        // quarter and the three before it. Example: 5 earlier plus 3 now gives 8, which is over 7,
        // so entries are removed.
        return p.hasLeistung("04590", ctx.billingQuartal)
            && p.getLeistungCount("04590", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 7;
    }

    // --- 4-3-2 Regel chronic ---
    @Rule(name = "4-3-2 Regel (Chroniker-Richtlinie) erfüllt, wenn Chroniker dieses Quartal einbestellt wird",
          gnr = "04220", action = ActionType.POTENTIAL)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
    public static boolean chronicRecallRule(RuleContext ctx, Patient p, Action a) {
        // This rule only suggests 04220 for a chronic patient not yet seen this quarter. Any of
        // these codes in the billing quarter ends the check early with no suggestion.
        if (p.hasLeistung("04220|04220H", ctx.billingQuartal)) { return false; }
        if (p.hasLeistungBeginntMit("0400", ctx.billingQuartal)) { return false; }
        if (p.hasLeistung("01430|01435", ctx.billingQuartal)) { return false; }
        // Only entries that match chronicVisitCodes count here. The suffixes 34 to 46 are passed
        // to the predicate as given.
        if (p.hasLeistung("01630|04370|04371|04372|04373|04410|04411|04413|04414|04415|04416|04417|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590|30500|30501|30700|30701|30702|30704|30705|30706|30708|30710|30712|30720|30721|30722|30723|30724|30730|30731|30740|30750|30751|30760|30790|30791|30900|30901|32779|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35593|35594|35595|35596|35597|35598|35599|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719|37300|37302|37305|37306",
            ctx.billingQuartal, chronicVisitCodes)) { return false; }
        // The billing quarter starts the count at 1 because it is the quarter the chronic patient
        // would be recalled in. With a 0400-prefixed code in two of the three earlier quarters,
        // total is 3 after this block.
        int total = 1;
        total += p.hasLeistungBeginntMit("0400", ctx.quartalMinus1) ? 1 : 0;
        total += p.hasLeistungBeginntMit("0400", ctx.quartalMinus2) ? 1 : 0;
        total += p.hasLeistungBeginntMit("0400", ctx.quartalMinus3) ? 1 : 0;
        // At least one of the three previous quarters must hold a 0400-prefixed code, or the rule
        // cannot apply.
        if (total < 2) { return false; }
        // The 01430/01435 quarters add to the same running total. One earlier 0400 quarter (total
        // 2) plus one earlier 01430 quarter reaches 3 and passes the next check.
        total += p.hasLeistung("01430|01435", ctx.quartalMinus1) ? 1 : 0;
        total += p.hasLeistung("01430|01435", ctx.quartalMinus2) ? 1 : 0;
        total += p.hasLeistung("01430|01435", ctx.quartalMinus3) ? 1 : 0;
        if (total < 3) { return false; }
        boolean hasChronicDiag = false;
        // At least one code from the chronic set must be diagnosed in two or more of the three
        // previous quarters. Diagnoses from the billing quarter are not looked at. The loop stops
        // at the first code that qualifies.
        for (String icd : ChronicCodeSets.getChronicCodes()) {
            int dc = 0;
            dc += p.hasDiagnose(icd, true, ctx.quartalMinus1) ? 1 : 0;
            dc += p.hasDiagnose(icd, true, ctx.quartalMinus2) ? 1 : 0;
            dc += p.hasDiagnose(icd, true, ctx.quartalMinus3) ? 1 : 0;
            if (dc >= 2) { hasChronicDiag = true; break; }
        }
        if (!hasChronicDiag) { return false; }
        // The APK is taken from the most recent earlier quarter that has a 0400-prefixed code, so
        // these three checks must stay in newest-to-oldest order.
        if (p.hasLeistungBeginntMit("0400", ctx.quartalMinus1)) {
            a.setAPK(new APK(p.getLeistungBeginntMit("0400", 1L, ctx.quartalMinus1))); return true;
        }
        if (p.hasLeistungBeginntMit("0400", ctx.quartalMinus2)) {
            a.setAPK(new APK(p.getLeistungBeginntMit("0400", 1L, ctx.quartalMinus2))); return true;
        }
        if (p.hasLeistungBeginntMit("0400", ctx.quartalMinus3)) {
            a.setAPK(new APK(p.getLeistungBeginntMit("0400", 1L, ctx.quartalMinus3))); return true;
        }
        return true;
    }

    // --- Spirography ---

    @Rule(name = "spirographische Untersuchung (04330) im Behandlungsfall nicht neben der 04530 abrechenbar",
          gnr = "04330", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean spirographyExclusion(RuleContext ctx, Patient p) {
        // Both codes only need to appear somewhere in the billing quarter, not on the same day.
        return p.hasLeistung("04330", ctx.billingQuartal) && p.hasLeistung("04530", ctx.billingQuartal);
    }

    // --- Surcharges ---

    @Rule(name = "Zuschlag zur 04411,04413,04415 (04417) nur neben der 04411,04413,04415 abrechenbar",
          gnr = "04411|04413|04415", action = ActionType.NACHTRAGEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean surchargeRequiresBase(RuleContext ctx, Patient p) {
        // The rule fires when the surcharge 04417 is present without any of its base codes, so a
        // base code is to be added.
        return p.hasLeistung("04417", ctx.billingQuartal) && !p.hasLeistung("04411|04413|04415", ctx.billingQuartal);
    }

    // --- KV set rules ---

    @Rule(name = "Zusatzpauschale zur Versichertenpauschale (04040) wird durch KV gesetzt",
          gnr = "04040", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean versichertenpauschaleKvSet(RuleContext ctx, Patient p) {
        // Removal applies only when the practice is in the Schleswig-Holstein KV. Elsewhere, 04040
        // is left alone.
        return p.hasLeistung("04040", ctx.billingQuartal) && ctx.isKv("Schleswig-Holstein");
    }

    // --- Telemonitoring focus ---

    @Rule(name = "Indikationsstellung zur Überwachung eines Patienten im Rahmen des Telemonitoring bei Herzinsuffizienz gemäß Nr. 37 Anlage I (04325) im Behandlungsfall nicht neben der {gnr} abrechenbar",
          gnr = "03325|13578", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean telemonitoringExclusion(RuleContext ctx, Patient p, String gnr) {
        // The gnr argument is checked against the same billing quarter as 04325.
        return p.hasLeistung("04325", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale für die Betreuung eines Patienten im Rahmen des Telemonitoring bei Herzinsuffizienz gemäß Nr. 37 Anlage (04326) im Behandlungsfall nicht neben der {gnr} abrechenbar",
          gnr = "03326|13579", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean telemonitoringSupplementExclusion(RuleContext ctx, Patient p, String gnr) {
        // The gnr argument is checked against the same billing quarter as 04326.
        return p.hasLeistung("04326", ctx.billingQuartal) && p.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale für die Betreuung eines Patienten im Rahmen des Telemonitoring bei Herzinsuffizienz gemäß Nr. 37 Anlage I (04326) nur einmal im Behandlungsfall abrechenbar",
          gnr = "04326", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean telemonitoringSupplementOnce(RuleContext ctx, Patient p) {
        // A second 04326 in the quarter is enough to trigger removal.
        return p.getLeistungCount("04326", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Indikationsstellung zur Überwachung eines Patienten im Rahmen des Telemonitoring bei Herzinsuffizienz gemäß Nr. 37 Anlage I (04325) höchstens 3 Mal im Krankheitsfall abrechenbar",
          gnr = "04325", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
    public static boolean telemonitoringIndicationLimit(RuleContext ctx, Patient p) {
        // The limit counts 04325 across the billing quarter and the three previous quarters.
        // Example: 2 plus 2 gives 4, which is over 3.
        return p.getLeistungCount("04325", ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3) > 3;
    }

    // --- Pediatric rheumatology ---

    @Rule(name = "Zusatzpauschale pädiatrische Rheumatologie (04550) höchstens einmal im Behandlungsfall abrechenbar",
          gnr = "04550", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean rheumatologyOncePerCase(RuleContext ctx, Patient p) {
        // A second 04550 in the quarter is enough to trigger removal.
        return p.getLeistungCount("04550", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Zusatzpauschale pädiatrische Rheumatologie (04550) im Behandlungsfall nicht neben {gnr} abrechenbar ",
          gnr = "04220|04221|36881|36883|04417|04420|04431|04437|04439|04441|04442|04443|04516|04523|04527|04535|04536|04537|04538|04560|04561|04564|04565|04566|04572|04573|04580|04590", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean rheumatologyExclusionWith(RuleContext ctx, Patient p, String excluded) {
        // The excluded code is checked in the same billing quarter as 04550.
        return p.hasLeistung(excluded, ctx.billingQuartal) && p.hasLeistung("04550", ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale pädiatrische Rheumatologie (04550) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
          gnr = "04550", action = ActionType.ENTFERNEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean rheumatologySpecialExclusion(RuleContext ctx, Patient p) {
        return p.hasLeistung("36882|04410|04411||04413|04414|04415|04416|04419|04430|04433|04434|04435|04436|04511|04512|04513|04514|04515|04518|04520|04528|04529|04530|04532|04534|04562|04563", ctx.billingQuartal)
            && p.hasLeistung("04550", ctx.billingQuartal);
    }

    // --- Functional development ---

    @Rule(name = "Untersuchung und Beurteilung der funktionellen Entwicklung (04350) erst ab dem 29. Lebenstag abrechenbar",
          gnr = "04350", action = ActionType.ENTFERNEN, daily = true)
    @RuleRequirement({ Quartale.AQ })
    public static boolean functionalDevelopmentAge(RuleContext ctx, Patient p, Date day) {
        // The code is flagged while the patient's age on the service day is below 29 days.
        return p.hasLeistung("04350", ctx.billingQuartal, day) && p.getAlterInTage(day) < 29;
    }

    // --- Checks ---

    @Rule(name = "Versichertenpauschale nach GOP 04000 und Chronikerpauschale (04220) sollten vom selben Arzt abgerechnet werden",
          gnr = "04220", action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean chronicLanrMismatch(RuleContext ctx, Patient p) {
        if (p.hasLeistung("04220", ctx.billingQuartal) && p.hasLeistungBeginntMit("0400", ctx.billingQuartal)) {
            // This compares the LANRs of the entries returned for 04220 and for the first
            // 0400-prefixed code. It is checked only when both exist in the quarter.
            return !p.getLeistung("04220", 1L, ctx.billingQuartal).getLanr()
                .equals(p.getLeistungBeginntMit("0400", 1L, ctx.billingQuartal).getLanr());
        }
        return false;
    }

    @Rule(name = "Zuschlag zur Chronikerpauschale (04221) und Chronikerpauschale sollten vom selben Arzt abgerechnet werden",
          gnr = "04221", action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({ Quartale.AQ })
    public static boolean surchargeLanrMismatch(RuleContext ctx, Patient p) {
        if (p.hasLeistung("04221", ctx.billingQuartal) && p.hasLeistung("04220", ctx.billingQuartal)) {
            // This compares the LANRs of the entries returned for 04221 and 04220. When either
            // code is missing, the check returns false.
            return !p.getLeistung("04221", 1L, ctx.billingQuartal).getLanr()
                .equals(p.getLeistung("04220", 1L, ctx.billingQuartal).getLanr());
        }
        return false;
    }

}
