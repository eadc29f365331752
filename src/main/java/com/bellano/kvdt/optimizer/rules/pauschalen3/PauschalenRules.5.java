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
 * Each method is one billing check. It returns true when the patient's services in the billing
 * quarter break the rule named in its annotation, and false otherwise. Methods with daily = true
 * receive a treatment day and look only at services on that day. The others look at the whole
 * billing quarter.
 */
@Rules(RuleCategory.PAUSCHALEN)
public class PauschalenRules {

    private static final LanrSuffixPredicate chapter44Code = new LanrSuffixPredicate("44");

    @Rule(name = "pädiatrische Schlaf-EEG-Untersuchung bei einem Neugeborenen, Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04435) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04434|14320|14321|16310|16311|21310|21311|30900|30901",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean sleepEegSameDay(RuleContext ctx, Patient patient, String gnr, Date day) {
        // The 04435 lookup comes first, so the partner lookup runs only when the pauschale was
        // billed that day. A day with only a partner code never flags.
        return patient.hasLeistung("04435", ctx.billingQuartal, day)
                && patient.hasLeistung(gnr, ctx.billingQuartal, day);
    }

    @Rule(name = "pädiatrische Schlaf-EEG-Untersuchung bei einem Neugeborenen, Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04435) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04220|04221|04220H|04221H|04410|04411|04413|04414|04415|04416|04419|04420|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
    @RuleRequirement(Quartale.AQ)
    public static boolean sleepEegSameCase(RuleContext ctx, Patient patient, String gnr) {
        // Both codes must appear somewhere in the billing quarter, not necessarily on the same
        // day.
        return patient.hasLeistung("04435", ctx.billingQuartal)
                && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "neurophysiologische Untersuchung (SEP, VEP, AEP, MEP) (04436) höchstens zwei Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04436")
    @RuleRequirement(Quartale.AQ)
    public static boolean neurophysiologyCountLimit(RuleContext ctx, Patient patient) {
        // The comparison is strictly greater than two. Two 04436 in the quarter pass, and the
        // third makes the check true.
        return patient.getLeistungCount("04436", ctx.billingQuartal) > 2;
    }

    @Rule(name = "neurophysiologische Untersuchung (SEP, VEP, AEP, MEP) (04436) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "14331|16321|21321|01705|01706",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean neurophysiologySameDay(RuleContext ctx, Patient patient, String gnr, Date day) {
        return patient.hasLeistung("04436", ctx.billingQuartal, day)
                && patient.hasLeistung(gnr, ctx.billingQuartal, day);
    }

    @Rule(name = "neurophysiologische Untersuchung (SEP, VEP, AEP, MEP) (04436) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04220|04221|04220H|04221H|04410|04411|04413|04414|04415|04416|04419|04420|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
    @RuleRequirement(Quartale.AQ)
    public static boolean neurophysiologySameCase(RuleContext ctx, Patient patient, String gnr) {
        // This list repeats the one used for 04435 and 04437 as a separate literal, so editing one
        // copy leaves the others unchanged.
        return patient.hasLeistung("04436", ctx.billingQuartal)
                && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale Abklärung einer peripheren neuromuskulären Erkrankung bei einem Neugeborenen, Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04437) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04437",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean neuromuscularAgeLimit(RuleContext ctx, Patient patient, Date day) {
        // Age is taken on the treatment day, so the check flags when getAlterAnTag(day) is 21 or
        // more and passes at 20. Because this is a daily rule, a patient who reaches 21 within the
        // quarter keeps 04437 on the earlier days and is flagged only on the later ones.
        return patient.hasLeistung("04437", ctx.billingQuartal, day)
                && patient.getAlterAnTag(day) > 20;
    }

    @Rule(name = "Zusatzpauschale Abklärung einer peripheren neuromuskulären Erkrankung bei einem Neugeborenen, Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04437) und 16322, 27331 zusammen höchstens 3 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "16322/27331")
    @RuleRequirement(Quartale.AQ)
    public static boolean neuromuscularCountLimit(RuleContext ctx, Patient patient) {
        // This check only fires when 04437 itself is present, so 16322 and 27331 billed without it
        // never trip the limit. The count pools all three codes. For example, 04437 once, 16322
        // twice and 27331 once give 4, which is over 3 and flags; one fewer passes. The codes are
        // written out here rather than taken from the gnr attribute, which uses a slash instead of
        // a pipe.
        return patient.hasLeistung("04437", ctx.billingQuartal)
                && patient.getLeistungCount("04437|16322|27331", ctx.billingQuartal) > 3;
    }

    @Rule(name = "Zusatzpauschale Abklärung einer peripheren neuromuskulären Erkrankung bei einem Neugeborenen, Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04437) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "16322|27331",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean neuromuscularSameDay(RuleContext ctx, Patient patient, String gnr, Date day) {
        return patient.hasLeistung("04437", ctx.billingQuartal, day)
                && patient.hasLeistung(gnr, ctx.billingQuartal, day);
    }

    @Rule(name = "Zusatzpauschale Abklärung einer peripheren neuromuskulären Erkrankung bei einem Neugeborenen, Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04437) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04220|04221|04220H|04221H|04410|04411|04413|04414|04415|04416|04419|04420|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
    @RuleRequirement(Quartale.AQ)
    public static boolean neuromuscularSameCase(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung("04437", ctx.billingQuartal)
                && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "Elektronystagmo-/Okulographie, Blinkreflexprüfung (04439) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04439")
    @RuleRequirement(Quartale.AQ)
    public static boolean electronystagmographyCountLimit(RuleContext ctx, Patient patient) {
        // One 04439 in the quarter passes and a second one flags. The same "> 1" limit is used for
        // 04441, 04442 and 04443.
        return patient.getLeistungCount("04439", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Elektronystagmo-/Okulographie, Blinkreflexprüfung (04439) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04220|04221|04220H|04221H|14330|16320|21320|04410|04411|04413|04414|04415|04416|04419|04420|04439|04441|04442|04443|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
    @RuleRequirement(Quartale.AQ)
    public static boolean electronystagmographySameCase(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung("04439", ctx.billingQuartal)
                && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale Behandlung einer laboratoriumsmedizinisch oder histologisch/zytologisch gesicherten, primär hämatologischen und/oder onkologischen und/oder immunologischen Systemerkrankung (04441) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04441")
    @RuleRequirement(Quartale.AQ)
    public static boolean hematologyCountLimit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("04441", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Zusatzpauschale Behandlung einer laboratoriumsmedizinisch oder histologisch/zytologisch gesicherten, primär hämatologischen und/oder onkologischen und/oder immunologischen Systemerkrankung (04441) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04220|04221|04220H|04221H|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
    @RuleRequirement(Quartale.AQ)
    public static boolean hematologySameCase(RuleContext ctx, Patient patient, String gnr) {
        // This list contains 04435, 04436, 04437 and 04439, and their own lists contain 04441.
        // Each pair is therefore checked from both sides, so dropping a code here still leaves the
        // reverse check in place.
        return patient.hasLeistung("04441", ctx.billingQuartal)
                && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale intensive, aplasieinduzierende und/oder toxizitätsadaptierte, antiproliferative Behandlung bei einem Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04442) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04442",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean intensiveTreatmentAgeLimit(RuleContext ctx, Patient patient, Date day) {
        // This uses the same day-by-day age test as 04437: 21 or more on the treatment day flags,
        // 20 passes. 04443, 04513 and 04514 repeat it.
        return patient.hasLeistung("04442", ctx.billingQuartal, day)
                && patient.getAlterAnTag(day) > 20;
    }

    @Rule(name = "Zusatzpauschale intensive, aplasieinduzierende und/oder toxizitätsadaptierte, antiproliferative Behandlung bei einem Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04442) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04442")
    @RuleRequirement(Quartale.AQ)
    public static boolean intensiveTreatmentCountLimit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("04442", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Zusatzpauschale intensive, aplasieinduzierende und/oder toxizitätsadaptierte, antiproliferative Behandlung bei einem Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04442) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04220|04221|04220H|04221H|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
    @RuleRequirement(Quartale.AQ)
    public static boolean intensiveTreatmentSameCase(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung("04442", ctx.billingQuartal)
                && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale intensivierte Nachbetreuung nach Tumorbehandlung und/oder allogener(n) oder autologer(n) Transplantation(en) hämatopoetischer Stammzellen bei einem Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04443) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04443",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean aftercareAgeLimit(RuleContext ctx, Patient patient, Date day) {
        return patient.hasLeistung("04443", ctx.billingQuartal, day)
                && patient.getAlterAnTag(day) > 20;
    }

    @Rule(name = "Zusatzpauschale intensivierte Nachbetreuung nach Tumorbehandlung und/oder allogener(n) oder autologer(n) Transplantation(en) hämatopoetischer Stammzellen bei einem Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04443) nur ein Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04443")
    @RuleRequirement(Quartale.AQ)
    public static boolean aftercareCountLimit(RuleContext ctx, Patient patient) {
        return patient.getLeistungCount("04443", ctx.billingQuartal) > 1;
    }

    @Rule(name = "Zusatzpauschale intensivierte Nachbetreuung nach Tumorbehandlung und/oder allogener(n) oder autologer(n) Transplantation(en) hämatopoetischer Stammzellen bei einem Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04443) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04220|04221|04220H|04221H|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04511|04512|04513|04514|04515|04516|04518|04520|04523|04527|04528|04529|04530|04532|04534|04535|04536|04537|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
    @RuleRequirement(Quartale.AQ)
    public static boolean aftercareSameCase(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung("04443", ctx.billingQuartal)
                && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale Ösophago-Gastroduodenoskopie (04511) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02300|02301|02302|02400|04513",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean gastroduodenoscopySameDay(RuleContext ctx, Patient patient, String gnr, Date day) {
        // 04511 lists 04513 and gastrostomySameDay lists 04511, so the two exclude each other on
        // the same day from both methods.
        return patient.hasLeistung("04511", ctx.billingQuartal, day)
                && patient.hasLeistung(gnr, ctx.billingQuartal, day);
    }

    @Rule(name = "Zusatzpauschale Ösophago-Gastroduodenoskopie (04511) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04220|04221|04220H|04221H|36881|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
    @RuleRequirement(Quartale.AQ)
    public static boolean gastroduodenoscopySameCase(RuleContext ctx, Patient patient, String gnr) {
        // The 04511, 04512 and 04513 case lists differ from the pediatric ones above. They add
        // 36881 and 04538 and contain none of the 04511 to 04528 codes.
        return patient.hasLeistung("04511", ctx.billingQuartal)
                && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "Langzeit-ph-Metrie des Ösophagus von mindestens 12 Stunden Dauer mit Sondeneinführung (04512) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02300|02301|02302|04515",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean phMetrySameDay(RuleContext ctx, Patient patient, String gnr, Date day) {
        return patient.hasLeistung("04512", ctx.billingQuartal, day)
                && patient.hasLeistung(gnr, ctx.billingQuartal, day);
    }

    @Rule(name = "Langzeit-ph-Metrie des Ösophagus von mindestens 12 Stunden Dauer mit Sondeneinführung (04512) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04220|04221|04220H|04221H|36881|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
    @RuleRequirement(Quartale.AQ)
    public static boolean phMetrySameCase(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung("04512", ctx.billingQuartal)
                && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "perkutane Gastrostomie beim Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04513) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04513",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean gastrostomyAgeLimit(RuleContext ctx, Patient patient, Date day) {
        return patient.hasLeistung("04513", ctx.billingQuartal, day)
                && patient.getAlterAnTag(day) > 20;
    }

    @Rule(name = "perkutane Gastrostomie beim Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04513) am Behandlungstag nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02300|02301|02302|02320|02340|02341|04511",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean gastrostomySameDay(RuleContext ctx, Patient patient, String gnr, Date day) {
        // This day list adds 02320, 02340 and 02341 to the 0230x codes shared with 04511 and
        // 04512.
        return patient.hasLeistung("04513", ctx.billingQuartal, day)
                && patient.hasLeistung(gnr, ctx.billingQuartal, day);
    }

    @Rule(name = "perkutane Gastrostomie beim Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04513) im Behandlungsfall nicht neben der {gnr} abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04220|04221|04220H|04221H|36881|36882|36883|04410|04411|04413|04414|04415|04416|04419|04420|04430|04431|04433|04434|04435|04436|04437|04439|04441|04442|04443|04530|04532|04534|04535|04536|04537|04538|04550|04551|04560|04561|04562|04563|04564|04565|04566|04572|04573|04580|04590")
    @RuleRequirement(Quartale.AQ)
    public static boolean gastrostomySameCase(RuleContext ctx, Patient patient, String gnr) {
        return patient.hasLeistung("04513", ctx.billingQuartal)
                && patient.hasLeistung(gnr, ctx.billingQuartal);
    }

    @Rule(name = "Zusatzpauschale Koloskopie beim Säugling, Kleinkind, Kind, Jugendlichen oder Heranwachsenden (04514) nur bis zum vollendeten 21. Lebensjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "04514",
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean colonoscopyAgeLimit(RuleContext ctx, Patient patient, Date day) {
        return patient.hasLeistung("04514", ctx.billingQuartal, day)
                && patient.getAlterAnTag(day) > 20;
    }

}
