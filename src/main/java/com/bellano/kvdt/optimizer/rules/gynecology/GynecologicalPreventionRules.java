/*
 * Checks a patient's billed services and diagnoses against billing limits for cancer screening,
 * pregnancy care, prenatal diagnostics, prenatal lab tests and the Gesund-schwanger codes 81300 to
 * 81302. Each public static method returns true when its condition holds. Its @Rule annotation
 * carries the message, the action (ENTFERNEN, UEBERPRUEFEN, NACHTRAGEN or POTENTIAL) and the
 * target code, and @RuleRequirement names the quarters the body reads. Quarters come from
 * RuleContext as billingQuartal and quartalMinus1 to quartalMinus3, or as ranges built by Quartal
 * helpers, and daily rules also receive a date. The only shared state is two static final
 * constants, so no method keeps anything between calls and they need no order among themselves.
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
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Gynecological prevention rules.
 */
@Rules(RuleCategory.VORSORGE)
public class GynecologicalPreventionRules {
    
    /**
     * Built once and shared by every call of matchesGnrCodes. The three suffixes are handed to
     * LanrSuffixPredicate, and context.hasMatchingFachgruppe applies that predicate.
     */
    private static final LanrSuffixPredicate gnrGroupCodes = new LanrSuffixPredicate("15", "16", "17");
    
    /**
     * Pipe-delimited list read through patient.hasIk by the Gesund-schwanger rules for 81300,
     * 81301 and 81302. It starts and ends with a pipe, so every entry sits between two pipes. The
     * POTENTIAL rules and the ENTFERNEN rules all read this one string, so editing it changes at
     * once which patients get a suggestion and which billed codes are flagged.
     */
    private static final String participatingIkList = "|109936841|109938503|109928636|109936829|109937944|109938320|103725342|103720893|105530444|105530422|107536171|104224634|104220878|103724294|100821957|103727093|103729701|103121137|102522185|102522210|102522562|102522573|102522700|102522711|102529592|102529638|103121035|103121080|103121115|103121148|103121160|103121171|103723998|103725581|103725616|103725912|107729631|103726081|102822623|102822634|103726092|108031424|108035792|108035849|108035883|108030775|108038078|104926702|105330168|105321269|105392539|105392540|106936311|106928388|104526376|100220415|100221472|100229891|100320611|100323099|100334526|100721525|101320338|101323160|101520012|101520966|103524065|103524123|103524214|103524361|103524372|103524383|103524394|103524407|103524441|103524452|103524474|103524496|103524522|103524533|103524544|103525124|103525408|103525420|103525442|103525453|103525603|103525954|103525976|103525998|103526660|103526693|103526795|103526808|103526853|103526875|103526944|103526955|103526966|103527262|103527320|103527649|103528274|103529457|103721440|103723339|103724227|103724250|103724283|103724329|103724341|103724352|103724363|103724374|103725159|103725160|103725217|103725262|103725284|103725319|103725558|103725592|103725989|103726263|103726274|103726310|103726559|103727106|103727491|103727629|103728174|103729518|103729621|103791490|103791504|104224667|104224703|104226340|104227181|104227728|104227739|104227751|104227773|104227784|104227795|104228796|104229321|104229673|104230734|104230745|104234863|104234921|104234943|104424841|104424885|104424896|104427149|104526365|104529255|104529288|104826175|104826233|104826585|104827405|104829759|104831946|104926757|104926995|104927019|104927031|104927484|105228209|105230463|105230577|105230599|105330282|105332160|105923973|106224387|106229451|107221809|107821703|107835322|107923181|108533604|108723249|108729450|108733321|108891562|";
    
    // ==================== PREREQUISITES ====================
    
    /**
     * Matches the codes 15, 16 and 17.
     */
    @RulePrerequisite
    public static boolean matchesGnrCodes(RuleContext context) {
        // Takes no patient, so the result depends only on the context and is the same for every
        // patient checked with that context.
        return context.hasMatchingFachgruppe(gnrGroupCodes);
    }
    
    /**
     * Patient passing the context checks with a service starting with 08 in the billing quarter.
     */
    @RulePrerequisite
    public static boolean isPregnancyCandidate(RuleContext ctx, Patient patient) {
        // All three conditions must hold. isHzvPatientInBillingQuartal must return true and
        // isHzvPatient must return false for the same patient. The patient also needs a service
        // passed to hasLeistungBeginntMit with 08 in the billing quarter.
        return ctx.isHzvPatientInBillingQuartal(patient) 
            && !ctx.isHzvPatient(patient)
            && patient.hasLeistungBeginntMit("08", ctx.billingQuartal);
    }
    
    /**
     * Beratung zu Früherkennungsuntersuchungen zur Feststellung von Krebserkrankungen
     * ist nur ein Mal innerhalb von 2 Jahren abrechenbar
     */
    @Rule(
        name = "Beratung zu Früherkennungsuntersuchungen für nach dem 1. April 1987 geborene Frauen (01735) ist nur ein Mal innerhalb von 2 Jahren abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01735"
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean isBeratungRepeatedWithin2Years(RuleContext ctx, Patient patient) {
        // Requires a 01735 in the billing quarter, then counts 01735 over the range that
        // Quartal.getBisVorjahr builds from the billing quarter. A count of 1 passes and a count
        // of 2 or more returns true.
        return patient.hasLeistung("01735", ctx.billingQuartal) 
            && patient.getLeistungCount("01735", Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
    }
    
    /**
     * Beratung zu Früherkennungsuntersuchungen im Behandlungs-/Folgequartal
     * nicht neben der 01760 oder 01761 abrechenbar
     */
    @Rule(
        name = "Beratung zu Früherkennungsuntersuchungen für nach dem 1. April 1987 geborene Frauen (01735) im Behandlungs- oder Folgequartal nicht neben der 01760, 01761 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01735"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isBeratungExcludedWithScreening(RuleContext ctx, Patient patient) {
        // The screening codes 01760 and 01761 are looked for in both the billing quarter and
        // quartalMinus1, while 01735 must be in the billing quarter. An older 01735 next to a
        // screening in quartalMinus1 alone does not trigger the rule, which matches the AQ and VQ
        // requirement.
        return patient.hasLeistung("01760|01761", Arrays.asList(
                ctx.billingQuartal, ctx.quartalMinus1))
            && patient.hasLeistung("01735", ctx.billingQuartal);
    }
    
    /**
     * Beratung nur für Frauen, die nach dem 1. April 1987 geboren sind
     */
    @Rule(
        name = "Beratung zu Früherkennungsuntersuchungen für nach dem 1. April 1987 geborene Frauen (01735) erfordert ein Geburtsdatum nach dem 01.04.1987",
        action = ActionType.ENTFERNEN,
        gnr = "01735"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isBornAfterApril1987(RuleContext ctx, Patient patient) {
        // Without a 01735 in the billing quarter the birth date is never read, so patients lacking
        // that code cannot reach the date comparison. Patients who do have the code must have a
        // birth date, because getTime is called on it directly.
        if (!patient.hasLeistung("01735", ctx.billingQuartal)) return false;
        // Flags women born before 1 April 1987
        // Convert LocalDate to milliseconds for comparison with Date
        long cutoffDate = LocalDate.of(1987, 4, 1)
            .atStartOfDay(ZoneId.systemDefault())
            .toEpochSecond() * 1000L;
        // Compares epoch milliseconds. The cutoff is midnight on 1 April 1987 in the JVM default
        // zone, so a birth instant on 31 March 1987 is smaller and returns true. A birth instant
        // at exactly that midnight equals the cutoff and returns false. The zone of the running
        // system fixes which instant counts as midnight, so the comparison depends on it.
        return patient.getGeburtsdatum().getTime() < cutoffDate;
    }
    
    /**
     * Beratung am Behandlungstag nicht neben der 01620, 01621 abrechenbar
     */
    @Rule(
        name = "Beratung zu Früherkennungsuntersuchungen für nach dem 1. April 1987 geborene Frauen (01735) am Behandlungstag nicht neben der 01620, 01621 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01620|01621",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isSameDayBeratungExcluded(RuleContext ctx, Patient patient, String gnr, Date date) {
        // Both lookups use the same date within the billing quarter. gnr is passed straight to
        // hasLeistung, so the check covers whatever code string the caller supplies next to 01735
        // on that day.
        return patient.hasLeistung("01735", ctx.billingQuartal, date)
            && patient.hasLeistung(gnr, ctx.billingQuartal, date);
    }
    
    /**
     * Früherkennung von Krebserkrankungen (01760) im Kalenderjahr
     * nicht neben der 01761 abrechenbar
     */
    @Rule(
        name = "Untersuchung zur Früherkennung von Krebserkrankungen bei der Frau (01760) im Kalenderjahr nicht neben der 01761 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01760"
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean isKrebsScreeningExcludedInYear(RuleContext ctx, Patient patient) {
        // 01760 is checked only in the billing quarter, but 01761 is checked anywhere in the range
        // from Quartal.getBisJahresanfang. A 01761 billed in an earlier quarter of that range
        // therefore still flags a 01760 billed now.
        return patient.hasLeistung("01760", ctx.billingQuartal)
            && patient.hasLeistung("01761", Quartal.getBisJahresanfang(ctx.billingQuartal));
    }
    
    /**
     * Untersuchung zur Früherkennung des Zervixkarzinoms (01761)
     * nicht neben speziellen anderen Ziffern abrechenbar
     */
    @Rule(
        name = "Untersuchung zur Früherkennung des Zervixkarzinoms (01761) am Behandlungstag nicht neben der {gnr} abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01764|01825",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isZervixSameDayExcluded(RuleContext ctx, Patient patient, Date date, String excludedGnr) {
        // The parameters come in the order (date, excludedGnr), the reverse of several daily rules
        // below that take (excludedGnr, date). Both values are used only for the same-day lookups
        // of 01761 and the excluded code.
        return patient.hasLeistung("01761", ctx.billingQuartal, date)
            && patient.hasLeistung(excludedGnr, ctx.billingQuartal, date);
    }
    
    /**
     * Zytologische Untersuchung (01762) nicht neben speziellen anderen Ziffern abrechenbar
     */
    @Rule(
        name = "Zytologische Untersuchung (01762) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01762",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isZytologieSameDayExcluded(RuleContext ctx, Patient patient, Date date) {
        // The list goes to hasLeistungBeginntMit rather than hasLeistung, and mixes entries of
        // different lengths such as 3268, 327 and 19. Any of them found on the same date as 01762
        // makes the rule return true.
        return patient.hasLeistung("01762", ctx.billingQuartal, date)
            && patient.hasLeistungBeginntMit("3268|3269|327|3281|3282|3283|3284|3285|19",
                ctx.billingQuartal, date);
    }
    
    /**
     * Zytologische Untersuchung (01762, 01766) nicht neben 01826 abrechenbar
     */
    @Rule(
        name = "Zytologische Untersuchung (01762, 01766) im Behandlungsfall nicht neben der 01826 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01826"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isZytologieExcludedWith01826(RuleContext ctx, Patient patient) {
        // Can be either 01766 or 01762, both not with 01826
        return patient.hasLeistung("01762|01766", ctx.billingQuartal)
            && patient.hasLeistung("01826", ctx.billingQuartal);
    }
    
    /**
     * Nachweis von Humanen Papillom-Viren (01763) nicht neben speziellen anderen Ziffern abrechenbar
     */
    @Rule(
        name = "Nachweis von Humanen Papillom-Viren (01763) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01763",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isHpvSameDayExcluded(RuleContext ctx, Patient patient, Date date) {
        // Uses the same start-string list as the 01762 and 01767 rules with 01767 added in front.
        // A 01767 on the same date as 01763 therefore also triggers this rule.
        return patient.hasLeistung("01763", ctx.billingQuartal, date)
            && patient.hasLeistungBeginntMit("01767|3268|3269|327|3281|3282|3283|3284|3285|19",
                ctx.billingQuartal, date);
    }
    
    /**
     * Abklärungsdiagnostik (01764) nicht neben 01825 abrechenbar
     */
    @Rule(
        name = "Abklärungsdiagnostik (01764) am Behandlungstag nicht neben der 01825 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01825",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isAbklaerungSameDayExcluded(RuleContext ctx, Patient patient, Date date) {
        // Same-date pair check. isAbklaerungWithZervixSameDayExcluded and isPortioSameDayExcluded
        // apply the same pattern to 01761 with 01764 and with 01825.
        return patient.hasLeistung("01764", ctx.billingQuartal, date)
            && patient.hasLeistung("01825", ctx.billingQuartal, date);
    }
    
    /**
     * Zytologische Untersuchung (01766) nicht neben speziellen anderen Ziffern abrechenbar
     */
    @Rule(
        name = "Zytologische Untersuchung (01766) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01766",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isZytologie01766SameDayExcluded(RuleContext ctx, Patient patient, Date date) {
        // The list here adds 01762, so 01766 and 01762 on the same date flag 01766.
        // isZytologieExcludedWith01826 treats the two codes together at quarter level instead.
        return patient.hasLeistung("01766", ctx.billingQuartal, date)
            && patient.hasLeistungBeginntMit("01762|3268|3269|327|3281|3282|3283|3284|3285|19",
                ctx.billingQuartal, date);
    }
    
    /**
     * Nachweis von Humanen Papillom-Viren (01767) nicht neben speziellen anderen Ziffern abrechenbar
     */
    @Rule(
        name = "Nachweis von Humanen Papillom-Viren (01767) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01767",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isHpv01767SameDayExcluded(RuleContext ctx, Patient patient, Date date) {
        // Uses the same start-string list as isZytologieSameDayExcluded, applied to 01767 on the
        // given date.
        return patient.hasLeistung("01767", ctx.billingQuartal, date)
            && patient.hasLeistungBeginntMit("3268|3269|327|3281|3282|3283|3284|3285|19",
                ctx.billingQuartal, date);
    }
    
    /**
     * Histologie bei Abklärungskolposkopie (01768) nicht neben 19310/19320/19321/19322
     */
    @Rule(
        name = "Histologie bei Abklärungskolposkopie (01768) am Behandlungstag nicht neben der 19310, 19320, 19321, 19322 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01768",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isHistologieSameDayExcluded(RuleContext ctx, Patient patient, Date date) {
        // The four codes are passed to the exact-code hasLeistung, not the start-string variant
        // used by the cytology rules above.
        return patient.hasLeistung("01768", ctx.billingQuartal, date)
            && patient.hasLeistung("19310|19320|19321|19322", ctx.billingQuartal, date);
    }
    
    /**
     * Betreuung einer Schwangeren (01770) im Behandlungsfall nur 1 Mal abrechenbar
     */
    @Rule(
        name = "Betreuung einer Schwangeren (01770) im Behandlungsfall nur 1 Mal abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01770"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isSchwangerenBetreuungRepeated(RuleContext ctx, Patient patient) {
        // Fires from the second 01770 in the billing quarter. Counts of 0 or 1 return false and a
        // count of 2 returns true.
        return patient.hasLeistung("01770", ctx.billingQuartal)
            && patient.getLeistungCount("01770", ctx.billingQuartal) > 1;
    }
    
    /**
     * Betreuung einer Schwangeren erfordert eine gesicherte Diagnose O09 für die Dauer der Schwangerschaft
     */
    @Rule(
        name = "Betreuung einer Schwangeren (01770) ohne entsprechende Diagnose der Schwangerschaftsdauer",
        action = ActionType.UEBERPRUEFEN,
        gnr = "01770"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksSchwangerschaftsdauerDiagnosis(RuleContext ctx, Patient patient) {
        // Marks 01770 for review, not removal, when no diagnosis starting with O09 is found with
        // the "G" argument in the billing quarter. hasUnbilledSchwangerschaftsdauerDiagnosis
        // covers the opposite case.
        return patient.hasLeistung("01770", ctx.billingQuartal)
            && !patient.hasDiagnoseBeginntMit("O09", "G", ctx.billingQuartal);
    }
    
    /**
     * APK: Eventuell noch Betreuung einer Schwangeren (01770) abrechenbar
     * mit Diagnose aber ohne Leistung
     */
    @Rule(
        name = "Betreuung einer Schwangeren (01770) eventuell noch abrechenbar, da die Schwangerschaftsdauer codiert wurde, jedoch nicht die 01770 abgerechnet",
        action = ActionType.UEBERPRUEFEN,
        gnr = "01770",
        apk = ApkModus.GYNAEKOLOGIE
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean hasUnbilledSchwangerschaftsdauerDiagnosis(RuleContext ctx, Patient patient) {
        // Covers the case where the O09 diagnosis is present but 01770 is missing. The 08
        // start-string check, also used by isPregnancyCandidate, restricts the suggestion to
        // patients with such a service in the billing quarter. The rule is tied to
        // ApkModus.GYNAEKOLOGIE.
        return patient.hasLeistungBeginntMit("08", ctx.billingQuartal)
            && !patient.hasLeistung("01770", ctx.billingQuartal)
            && patient.hasDiagnoseBeginntMit("O09", "G", ctx.billingQuartal);
    }
    
    /**
     * Ultraschalluntersuchung (01771) max 1x pro Behandlungsfall
     * (außer Mehrlinge)
     */
    @Rule(
        name = "Ultraschalluntersuchung mit Biometrie und systematischer Untersuchung der fetalen Morphologie im 2. Trimenon (01771) ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn es handelt sich um eine Mehrlingsschwangerschaft, dann ist die 01771 mehrfach abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01771"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isUltrasoundRepeatedWithoutMultiples(RuleContext ctx, Patient patient) {
        // The count is taken first, and only when it exceeds 1 does the O30 diagnosis decide. For
        // example, two 01771 with an O30 diagnosis return false, and two without one return true.
        if (patient.getLeistungCount("01771", ctx.billingQuartal) > 1) {
            return !patient.hasDiagnoseBeginntMit("O30", "G", ctx.billingQuartal);
        }
        // Zero or one 01771 in the quarter is never flagged here. The per-multiple limits are
        // checked by isUltrasoundExceedsTwinsLimit and the two rules after it.
        return false;
    }
    
    /**
     * Ultraschalluntersuchung (01771) nicht neben 33043/33044
     */
    @Rule(
        name = "Ultraschalluntersuchung mit Biometrie und systematischer Untersuchung der fetalen Morphologie im 2. Trimenon (01771) im Behandlungsfall nicht neben der 33043, 33044 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "33043|33044"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isUltrasoundExcludedWithPair(RuleContext ctx, Patient patient, String excludedGnr) {
        // excludedGnr is checked across the whole billing quarter, not on the date of 01771,
        // because this rule is not daily.
        return patient.hasLeistung("01771", ctx.billingQuartal)
            && patient.hasLeistung(excludedGnr, ctx.billingQuartal);
    }
    
    /**
     * Weiterführende Sonographie I (01772) max 1x
     */
    @Rule(
        name = "weiterführende sonographische Diagnostik I (01772) ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn es handelt sich um eine Mehrlingsschwangerschaft, dann ist die 01772 mehrfach abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01772"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isSono1RepeatedWithoutMultiples(RuleContext ctx, Patient patient) {
        // Same shape as isUltrasoundRepeatedWithoutMultiples, applied to 01772. A count above 1 is
        // flagged only when no O30 diagnosis is found in the billing quarter.
        if (patient.getLeistungCount("01772", ctx.billingQuartal) > 1) {
            return !patient.hasDiagnoseBeginntMit("O30", "G", ctx.billingQuartal);
        }
        // A single 01772 returns false here. The O30.0 to O30.2 limits are in
        // isSono1ExceedsTwinsLimit and the two rules after it.
        return false;
    }
    
    /**
     * Weiterführende Sonographie II (01773) max 1x
     */
    @Rule(
        name = "weiterführende sonographische Diagnostik II (01773) ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn es handelt sich um eine Mehrlingsschwangerschaft, dann ist die 01773 mehrfach abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01773"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isSono2Repeated(RuleContext ctx, Patient patient) {
        // Counts 01773 in the billing quarter and reads no diagnosis. Any count of 2 or more
        // returns true whatever diagnoses are coded.
        return patient.getLeistungCount("01773", ctx.billingQuartal) > 1;
    }
    
    /**
     * Fetales kardiovaskuläres System (01774) max 1x
     */
    @Rule(
        name = "weiterführende sonographische Diagnostik des fetalen kardiovaskulären Systems (01774) ist nur ein Mal im Behandlungsfall abrechenbar, es sei denn es handelt sich um eine Mehrlingsschwangerschaft, dann ist die 01774 mehrfach abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01774"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isFetalCardiacSonoRepeated(RuleContext ctx, Patient patient) {
        // Same shape as isSono2Repeated for 01774. A count of 2 or more in the billing quarter
        // returns true, and no diagnosis is consulted.
        return patient.getLeistungCount("01774", ctx.billingQuartal) > 1;
    }
    
    /**
     * Fetales kardiovaskuläres System (01774) nicht neben 33062
     */
    @Rule(
        name = "weiterführende sonographische Diagnostik des fetalen kardiovaskulären Systems (01774) im Behandlungsfall nicht neben der 33062 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "33062"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isFetalCardiacSonoExcluded(RuleContext ctx, Patient patient) {
        // Quarter-level pair check: any 01774 and any 33062 in the billing quarter flag 33062 for
        // removal.
        return patient.hasLeistung("01774", ctx.billingQuartal)
            && patient.hasLeistung("33062", ctx.billingQuartal);
    }
    
    /**
     * Fetomaternales Gefäßsystem (01775) max 2x
     */
    @Rule(
        name = "weiterführende sonographische Diagnostik des fetomaternalen Gefäßsystems (01775) ist nur zwei Mal im Behandlungsfall abrechenbar, es sei denn es handelt sich um eine Mehrlingsschwangerschaft, dann ist die 01775 mehrfach abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01775"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isFetomaternalSonoRepeated(RuleContext ctx, Patient patient) {
        // The threshold here is 2 rather than 1. Counts of 1 and 2 pass, and a third 01775 in the
        // billing quarter returns true.
        return patient.getLeistungCount("01775", ctx.billingQuartal) > 2;
    }
    
    /**
     * Fetomaternales Gefäßsystem (01775) nicht neben 33062
     */
    @Rule(
        name = "weiterführende sonographische Diagnostik des fetomaternalen Gefäßsystems (01775) im Behandlungsfall nicht neben der 33062 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "33062"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isFetomaternalSonoExcluded(RuleContext ctx, Patient patient) {
        // Same as isFetalCardiacSonoExcluded, with 01775 as the trigger and 33062 again as the
        // removal target.
        return patient.hasLeistung("01775", ctx.billingQuartal)
            && patient.hasLeistung("33062", ctx.billingQuartal);
    }
    
    /**
     * Vortest auf Gestationsdiabetes (01776) max 2x im Krankheitsfall, 1x pro Schwangerschaft
     */
    @Rule(
        name = "Vortest auf Gestationsdiabetes (01776) ist höchstens 2 Mal im Krankheitsfall abrechenbar, jedoch nur ein Mal pro Schwangerschaft",
        action = ActionType.ENTFERNEN,
        gnr = "01776"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isGestationsdiabetesVortestRepeated(RuleContext ctx, Patient patient) {
        // Requires a 01776 in the billing quarter, then counts it over that quarter and the three
        // before it. For example, one in quartalMinus2 plus one now gives 2 and flags the current
        // one. Older repeats alone never fire, because of the billing-quarter guard.
        return patient.hasLeistung("01776", ctx.billingQuartal)
            && patient.getLeistungCount("01776", Arrays.asList(
                    ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 1;
    }
    
    /**
     * oGTT (01777) max 2x im Krankheitsfall, 1x pro Schwangerschaft
     */
    @Rule(
        name = "oraler Glukosetoleranztest (oGTT) zum Ausschluss/Nachweis eines Gestationsdiabetes (01777) ist höchstens 2 Mal im Krankheitsfall abrechenbar, jedoch nur ein Mal pro Schwangerschaft",
        action = ActionType.ENTFERNEN,
        gnr = "01777"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isOgttRepeated(RuleContext ctx, Patient patient) {
        // Same four-quarter count and threshold as isGestationsdiabetesVortestRepeated, applied to
        // 01777.
        return patient.hasLeistung("01777", ctx.billingQuartal)
            && patient.getLeistungCount("01777", Arrays.asList(
                    ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 1;
    }
    
    /**
     * Planung der Geburtsleitung (01780) nicht durch den betreuenden Arzt
     */
    @Rule(
        name = "Planung der Geburtsleitung (01780) ist nicht durch den Arzt berechnungsfähig, der die Schwangere während der Schwangerschaft betreut",
        action = ActionType.ENTFERNEN,
        gnr = "01780"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isGeburtsleitungWithBetreuungExcluded(RuleContext ctx, Patient patient) {
        // Both codes only need to appear somewhere in the billing quarter. A 01770 billed there is
        // what marks the practice as the one caring for the pregnancy, and it makes 01780 a
        // removal candidate.
        return patient.hasLeistung("01780", ctx.billingQuartal)
            && patient.hasLeistung("01770", ctx.billingQuartal);
    }
    
    /**
     * Planung der Geburtsleitung (01780) nicht neben 01786, 33042, 33043, 33044
     */
    @Rule(
        name = "Planung der Geburtsleitung (01780) im Behandlungsfall nicht neben der {gnr} abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01786|33042|33043|33044"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isGeburtsleitungExcludedWithPair(RuleContext ctx, Patient patient, String excludedGnr) {
        // excludedGnr is compared across the whole quarter. isCtgExcludedWithGeburtsleitung checks
        // the 01780 and 01786 pair from the CTG side and also targets 01786.
        return patient.hasLeistung("01780", ctx.billingQuartal)
            && patient.hasLeistung(excludedGnr, ctx.billingQuartal);
    }
    
    /**
     * Fruchtwasserentnahme (01781) nicht neben bestimmten Ziffern
     */
    @Rule(
        name = "Fruchtwasserentnahme (01781) am Behandlungstag nicht neben der {gnr} abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01782|02340|02341|02343|33042|33043|33044|33090|33091|33092",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isFruchtwasserSameDayExcluded(RuleContext ctx, Patient patient, String excludedGnr, Date date) {
        // Both lookups use the date, so an excluded code on another day of the quarter does not
        // count. The parameters come in the order (excludedGnr, date).
        return patient.hasLeistung("01781", ctx.billingQuartal, date)
            && patient.hasLeistung(excludedGnr, ctx.billingQuartal, date);
    }
    
    /**
     * transabdominale Blutentnahme (01782) nicht neben bestimmten Ziffern
     */
    @Rule(
        name = "transabdominale Blutentnahme (01782) am Behandlungstag nicht neben der {gnr} abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01781|02340|02341|02343|33042|33043|33044|33090|33091|33092",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isBlutentnahmeSameDayExcluded(RuleContext ctx, Patient patient, String excludedGnr, Date date) {
        // Same as isFruchtwasserSameDayExcluded with 01781 and 01782 swapped. Each list holds the
        // other code, so billing both on one day makes both rules fire.
        return patient.hasLeistung("01782", ctx.billingQuartal, date)
            && patient.hasLeistung(excludedGnr, ctx.billingQuartal, date);
    }
    
    /**
     * AFP Bestimmung (01783) nicht neben 32350 am Behandlungstag
     */
    @Rule(
        name = "Alpha-1-Feto-Protein (AFP) Bestimmung (01783) am Behandlungstag nicht neben der 32350 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "32350",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isAfpSameDayExcluded(RuleContext ctx, Patient patient, Date date) {
        // Same-date pair. 32350 is the removal target and 01783 only the trigger.
        return patient.hasLeistung("01783", ctx.billingQuartal, date)
            && patient.hasLeistung("32350", ctx.billingQuartal, date);
    }
    
    /**
     * Tokographische Untersuchung (01785) nicht neben CTG am Behandlungstag
     */
    @Rule(
        name = "tokographische Untersuchung (01785) am Behandlungstag nicht neben der externen kardiotokographischen Untersuchung (CTG) (01786) abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01785",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isTokographieSameDayExcluded(RuleContext ctx, Patient patient, Date date) {
        // Here 01785 itself is the target and 01786 the trigger, both looked up on the same date.
        return patient.hasLeistung("01785", ctx.billingQuartal, date)
            && patient.hasLeistung("01786", ctx.billingQuartal, date);
    }
    
    /**
     * CTG (01786) max 2x pro Tag
     */
    @Rule(
        name = "externe kardiotokographische Untersuchung (CTG) (01786) ist höchstens 2 Mal pro Tag abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01786",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isCtgExceedsDailyLimit(RuleContext ctx, Patient patient, Date date) {
        // Uses getLeistungCountFromDate with the given date rather than getLeistungCount. A count
        // of 3 returns true, while 2 does not.
        return patient.getLeistungCountFromDate("01786", ctx.billingQuartal, date) > 2;
    }
    
    /**
     * CTG (01786) nicht neben 01780
     */
    @Rule(
        name = "externe kardiotokographische Untersuchung (CTG) (01786) im Behandlungsfall nicht neben der 01780 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01786"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isCtgExcludedWithGeburtsleitung(RuleContext ctx, Patient patient) {
        // Quarter-level, with no date: any 01786 together with any 01780 in the billing quarter
        // flags 01786.
        return patient.hasLeistung("01786", ctx.billingQuartal)
            && patient.hasLeistung("01780", ctx.billingQuartal);
    }
    
    /**
     * Transzervikale Gewinnung von Chorionzottengewebe (01787)
     */
    @Rule(
        name = "transzervikale Gewinnung von Chorionzottengewebe oder transabdominale Gewinnung von Plazentagewebe (01787) am Behandlungstag nicht neben der {gnr} abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "02340|02341|02343|33042|33043|33044|33090|33091|33092",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isChorionzottenSameDayExcluded(RuleContext ctx, Patient patient, String excludedGnr, Date date) {
        // Uses the same list as the 01781 rule without 01782, checked on the same date as 01787.
        return patient.hasLeistung("01787", ctx.billingQuartal, date)
            && patient.hasLeistung(excludedGnr, ctx.billingQuartal, date);
    }
    
    /**
     * Humangenetische Beurteilungen max 1x pro Krankheitsfall
     */
    @Rule(
        name = "wissenschaftlich begründete humangenetische Beurteilung (01790) ist höchstens 1 Mal im Krankheitsfall abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01790"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isHumangenetikRepeated(RuleContext ctx, Patient patient) {
        // The threshold is a count above 1 across the billing quarter and the three before it. The
        // code must be billed in the billing quarter, so repeats that lie only in older quarters
        // do not fire.
        return patient.hasLeistung("01790", ctx.billingQuartal)
            && patient.getLeistungCount("01790", Arrays.asList(
                    ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 1;
    }
    
    /**
     * Humangenetische Beurteilung (01790) nicht neben bestimmten Ziffern
     */
    @Rule(
        name = "wissenschaftlich begründete humangenetische Beurteilung (01790) im Behandlungsfall nicht neben der 01600, 01601, 01791, 01792, 01835, 01836, 01837, 08570, 08571, 08572 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01790"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isHumangenetikExcludedWithPair(RuleContext ctx, Patient patient) {
        // The exclusion list is fixed and there is no excludedGnr parameter. The removal target
        // stays 01790 whichever of the ten codes is found.
        return patient.hasLeistung("01790", ctx.billingQuartal)
            && patient.hasLeistung("01600|01601|01791|01792|01835|01836|01837|08570|08571|08572",
                ctx.billingQuartal);
    }
    
    /**
     * Humangenetische Beurteilung im Krankheitsfall nicht neben bestimmten Ziffern
     */
    @Rule(
        name = "wissenschaftlich begründete humangenetische Beurteilung (01790) im Krankheitsfall nicht neben der 11230, 11233 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01790"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isHumangenetikExcludedInCase(RuleContext ctx, Patient patient) {
        // 01790 must be in the billing quarter, while 11230 or 11233 may be in any of the four
        // quarters.
        return patient.hasLeistung("01790", ctx.billingQuartal)
            && patient.hasLeistung("11230|11233", Arrays.asList(
                    ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3));
    }
    
    /**
     * Befundbeurteilung (01791) max 1x pro Krankheitsfall
     */
    @Rule(
        name = "wissenschaftlich begründete humangenetische Beurteilung auf der Grundlage zugesandter Befunde (01791) ist höchstens 1 Mal im Krankheitsfall abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01791"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isBefundbeurteilungRepeated(RuleContext ctx, Patient patient) {
        // Same four-quarter repeat test as isHumangenetikRepeated, applied to 01791.
        return patient.hasLeistung("01791", ctx.billingQuartal)
            && patient.getLeistungCount("01791", Arrays.asList(
                    ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 1;
    }
    
    /**
     * Befundbeurteilung (01791) nicht neben bestimmten Ziffern
     */
    @Rule(
        name = "wissenschaftlich begründete humangenetische Beurteilung auf der Grundlage zugesandter Befunde (01791) im Behandlungsfall nicht neben der {gnr} abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01600|01601|01790|01792|01793|01835|01836|01837|01838|08570|08571|08572|08573"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isBefundbeurteilungExcludedWithPair(RuleContext ctx, Patient patient, String excludedGnr) {
        // 01791 is the trigger and the code passed as excludedGnr is the target.
        // isHumangenetikExcludedWithPair, by contrast, removes 01790 itself.
        return patient.hasLeistung("01791", ctx.billingQuartal)
            && patient.hasLeistung(excludedGnr, ctx.billingQuartal);
    }
    
    /**
     * Befundbeurteilung im Krankheitsfall nicht neben bestimmten Ziffern
     */
    @Rule(
        name = "wissenschaftlich begründete humangenetische Beurteilung auf der Grundlage zugesandter Befunde (01791) im Krankheitsfall nicht neben der {gnr} abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "11230|11233"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isBefundbeurteilungExcludedInCase(RuleContext ctx, Patient patient, String excludedGnr) {
        // The lookup direction is the reverse of isHumangenetikExcludedInCase. 01791 is searched
        // over four quarters and the excluded code only in the billing quarter, so an 11230 billed
        // now fires even when 01791 lies three quarters back.
        return patient.hasLeistung("01791", Arrays.asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
            && patient.hasLeistung(excludedGnr, ctx.billingQuartal);
    }
    
    /**
     * Ausführliche Beurteilung (01792) max 1x pro Krankheitsfall
     */
    @Rule(
        name = "ausführliche humangenetische Beurteilung (01792) ist höchstens 1 Mal im Krankheitsfall abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01792"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isAusfuehrlicheBeurteilungRepeated(RuleContext ctx, Patient patient) {
        // Same four-quarter repeat test, applied to 01792.
        return patient.hasLeistung("01792", ctx.billingQuartal)
            && patient.getLeistungCount("01792", Arrays.asList(
                    ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 1;
    }
    
    /**
     * Ausführliche Beurteilung (01792) nicht neben bestimmten Ziffern
     */
    @Rule(
        name = "ausführliche humangenetische Beurteilung (01792) im Behandlungsfall nicht neben der {gnr} abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01600|01601|01790|01791|01835|01836|01837|08570|08571|08572"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isAusfuehrlicheBeurteilungExcludedWithPair(RuleContext ctx, Patient patient, String excludedGnr) {
        // Trigger 01792 and target excludedGnr, both within the billing quarter. The list differs
        // from the 01791 rule by leaving out 01793, 01838 and 08573 and adding 01791.
        return patient.hasLeistung("01792", ctx.billingQuartal)
            && patient.hasLeistung(excludedGnr, ctx.billingQuartal);
    }
    
    /**
     * Ausführliche Beurteilung im Krankheitsfall nicht neben bestimmten Ziffern
     */
    @Rule(
        name = "ausführliche humangenetische Beurteilung (01792) im Krankheitsfall nicht neben der {gnr} abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "11230|11233"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isAusfuehrlicheBeurteilungExcludedInCase(RuleContext ctx, Patient patient, String excludedGnr) {
        // Same lookup direction as isBefundbeurteilungExcludedInCase: 01792 is searched over four
        // quarters and the excluded code in the billing quarter only.
        return patient.hasLeistung("01792", Arrays.asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
            && patient.hasLeistung(excludedGnr, ctx.billingQuartal);
    }
    
    /**
     * Pränatale zytogenetische Untersuchung (01793) max 1x pro Krankheitsfall
     */
    @Rule(
        name = "pränatale zytogenetische Untersuchung(en) (01793) ist höchstens 1 Mal im Krankheitsfall abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01793"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isZytogenetikRepeated(RuleContext ctx, Patient patient) {
        // Same four-quarter repeat test, applied to 01793.
        return patient.hasLeistung("01793", ctx.billingQuartal)
            && patient.getLeistungCount("01793", Arrays.asList(
                    ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 1;
    }
    
    /**
     * Pränatale zytogenetische Untersuchung (01793) nicht neben bestimmten Ziffern
     */
    @Rule(
        name = "pränatale zytogenetische Untersuchung(en) (01793) im Behandlungsfall nicht neben der {gnr} abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01600|01601|01791|01836|08571|08573"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isZytogenetikExcludedWithPair(RuleContext ctx, Patient patient, String excludedGnr) {
        // Quarter-level pair check, with 01793 as the trigger and the passed code as the target.
        return patient.hasLeistung("01793", ctx.billingQuartal)
            && patient.hasLeistung(excludedGnr, ctx.billingQuartal);
    }
    
    /**
     * Pränatale zytogenetische Untersuchung im Krankheitsfall
     */
    @Rule(
        name = "pränatale zytogenetische Untersuchung(en) (01793) im Krankheitsfall nicht neben der {gnr} abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "11501|11502|11503|11506|11508|11511|11512|11513|11516|11517|11521|11522"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isZytogenetikExcludedInCase(RuleContext ctx, Patient patient, String excludedGnr) {
        // Flags when 01793 is in any of the four quarters and the excluded code is in the billing
        // quarter. As in the other InCase rules, the target is the code found now.
        return patient.hasLeistung("01793", Arrays.asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
            && patient.hasLeistung(excludedGnr, ctx.billingQuartal);
    }
    
    /**
     * Treponemen-Nachweis (01800) nicht neben 32566
     */
    @Rule(
        name = "Treponemenantikörper-Nachweis (01800) am Behandlungstag nicht neben der 32566 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "32566",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isTreponemaSameDayExcluded(RuleContext ctx, Patient patient, Date date) {
        // The lab pair rules from here through 01812 share one shape. The 018xx code and the lab
        // code are both looked up on the given date, and the lab code named in gnr is the removal
        // target, not the 018xx code.
        return patient.hasLeistung("01800", ctx.billingQuartal, date)
            && patient.hasLeistung("32566", ctx.billingQuartal, date);
    }
    
    /**
     * Rötelnantikörper-Bestimmung (01802) nicht neben 32574
     */
    @Rule(
        name = "Rötelnantikörper-Bestimmung mittels Immunoassay (01802) am Behandlungstag nicht neben der 32574 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "32574",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isRoetelnAntikoerperSameDayExcluded(RuleContext ctx, Patient patient, Date date) {
        // Same-date pair with 32574 as the target. isRoetelnIgmSameDayExcluded uses the same
        // target with 01803 as the trigger.
        return patient.hasLeistung("01802", ctx.billingQuartal, date)
            && patient.hasLeistung("32574", ctx.billingQuartal, date);
    }
    
    /**
     * Rötelnantikörper IgM (01803) nicht neben 32574
     */
    @Rule(
        name = "Untersuchung auf Rötelnantikörper der Klasse IgM mittels Immunoassay (01803) am Behandlungstag nicht neben der 32574 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "32574",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isRoetelnIgmSameDayExcluded(RuleContext ctx, Patient patient, Date date) {
        // Shares the target 32574 with the 01802 rule. If both 01802 and 01803 are billed on that
        // date, both rules fire for the same 32574.
        return patient.hasLeistung("01803", ctx.billingQuartal, date)
            && patient.hasLeistung("32574", ctx.billingQuartal, date);
    }
    
    /**
     * Blutgruppe und Rh-Faktor D (01804) nicht neben 32540
     */
    @Rule(
        name = "Bestimmung der Blutgruppe (A, B, 0) und des Rh-Faktors D (01804) am Behandlungstag nicht neben der 32540 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "32540",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isBlutgruppeSameDayExcluded(RuleContext ctx, Patient patient, Date date) {
        // Same-date pair: 01804 triggers removal of 32540.
        return patient.hasLeistung("01804", ctx.billingQuartal, date)
            && patient.hasLeistung("32540", ctx.billingQuartal, date);
    }
    
    /**
     * Dweak (01805) nicht neben 32542
     */
    @Rule(
        name = "Untersuchung auf Dweak (01805) am Behandlungstag nicht neben der 32542 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "32542",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isDweakSameDayExcluded(RuleContext ctx, Patient patient, Date date) {
        // Same-date pair: 01805 triggers removal of 32542.
        return patient.hasLeistung("01805", ctx.billingQuartal, date)
            && patient.hasLeistung("32542", ctx.billingQuartal, date);
    }
    
    /**
     * Blutgruppenmerkmale C, c, E, e (01806) nicht neben 32541
     */
    @Rule(
        name = "Bestimmung der Blutgruppenmerkmale C, c, E und e (01806) am Behandlungstag nicht neben der 32541 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "32541",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isBlutgruppenmerkmaleSameDayExcluded(RuleContext ctx, Patient patient, Date date) {
        // Same-date pair: 01806 triggers removal of 32541.
        return patient.hasLeistung("01806", ctx.billingQuartal, date)
            && patient.hasLeistung("32541", ctx.billingQuartal, date);
    }
    
    /**
     * Antikörper-Nachweis (01807) nicht neben 32545
     */
    @Rule(
        name = "Antikörper-Nachweis (01807) am Behandlungstag nicht neben der 32545 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "32545",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isAntikoerperNachweisSameDayExcluded(RuleContext ctx, Patient patient, Date date) {
        // Same-date pair: 01807 triggers removal of 32545.
        return patient.hasLeistung("01807", ctx.billingQuartal, date)
            && patient.hasLeistung("32545", ctx.billingQuartal, date);
    }
    
    /**
     * Antikörper-Differenzierung (01808) nicht neben 32546
     */
    @Rule(
        name = "Antikörper-Differenzierung (01808) am Behandlungstag nicht neben der 32546 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "32546",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isAntikoerperDifferenzierungSameDayExcluded(RuleContext ctx, Patient patient, Date date) {
        // Same-date pair: 01808 triggers removal of 32546.
        return patient.hasLeistung("01808", ctx.billingQuartal, date)
            && patient.hasLeistung("32546", ctx.billingQuartal, date);
    }
    
    /**
     * Quantitative Antikörper (01809) nicht neben 32554
     */
    @Rule(
        name = "quantitativer Antikörpernachweis (01809) am Behandlungstag nicht neben der 32554 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "32554",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isQuantitativeAntikoerperSameDayExcluded(RuleContext ctx, Patient patient, Date date) {
        // Same-date pair: 01809 triggers removal of 32554.
        return patient.hasLeistung("01809", ctx.billingQuartal, date)
            && patient.hasLeistung("32554", ctx.billingQuartal, date);
    }
    
    /**
     * Hepatitis B Virus Antigen (01810) nicht neben 32781
     */
    @Rule(
        name = "Untersuchung auf Hepatitis B-Virus-Antigen (HBs-Ag) (01810) am Behandlungstag nicht neben der 32781 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "32781",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isHbsAgSameDayExcluded(RuleContext ctx, Patient patient, Date date) {
        // Same-date pair: 01810 triggers removal of 32781.
        return patient.hasLeistung("01810", ctx.billingQuartal, date)
            && patient.hasLeistung("32781", ctx.billingQuartal, date);
    }
    
    /**
     * HIV-Antikörper (01811) nicht neben 32575
     */
    @Rule(
        name = "Untersuchung auf HIV-Antikörper (01811) am Behandlungstag nicht neben der 32575 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "32575",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isHivAntikoerperSameDayExcluded(RuleContext ctx, Patient patient, Date date) {
        // Same-date pair: 01811 triggers removal of 32575.
        return patient.hasLeistung("01811", ctx.billingQuartal, date)
            && patient.hasLeistung("32575", ctx.billingQuartal, date);
    }
    
    /**
     * Glucose im venösen Plasma (01812) nicht neben bestimmten Ziffern
     */
    @Rule(
        name = "Glukosebestimmung im venösen Plasma (01812) am Behandlungstag nicht neben der {gnr} abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "32025|32057",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isGlukosePlasmaSameDayExcluded(RuleContext ctx, Patient patient, String excludedGnr, Date date) {
        // The excluded code comes in through excludedGnr and is looked up on the same date as
        // 01812. The parameters come in the order (excludedGnr, date).
        return patient.hasLeistung("01812", ctx.billingQuartal, date)
            && patient.hasLeistung(excludedGnr, ctx.billingQuartal, date);
    }
    
    /**
     * Chlamydia trachomatis (01816) max 2x pro Krankheitsfall
     */
    @Rule(
        name = "Chlamydia trachomatis - Nachweis im Urin (01816) ist höchstens 2 Mal im Krankheitsfall abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01816"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isChlamydiaRepeated(RuleContext ctx, Patient patient) {
        // The threshold is above 2 across four quarters. For example, a third 01816 billed now,
        // with two earlier in the window, returns true.
        return patient.hasLeistung("01816", ctx.billingQuartal)
            && patient.getLeistungCount("01816", Arrays.asList(
                    ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 2;
    }
    
    /**
     * Chlamydia trachomatis (01816) am Behandlungstag nicht neben 32839
     */
    @Rule(
        name = "Chlamydia trachomatis - Nachweis im Urin (01816) am Behandlungstag nicht neben der 32839 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "32839",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isChlamydiaSameDayExcluded(RuleContext ctx, Patient patient, Date date) {
        // Same-date pair: 01816 triggers removal of 32839.
        return patient.hasLeistung("01816", ctx.billingQuartal, date)
            && patient.hasLeistung("32839", ctx.billingQuartal, date);
    }

    /**
     * oGTT (01777) erfordert meist Vortest (01776)
     */
    @Rule(
        name = "oraler Glukosetoleranztest (oGTT) (01777) erfordert meist die vorausgehende Ansetzung des Vortest auf Gestationsdiabetes (01776)",
        action = ActionType.UEBERPRUEFEN,
        gnr = "01776"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isOgttWithoutVortest(RuleContext ctx, Patient patient) {
        // Looks back only one quarter for 01776. A 01777 now with 01776 in quartalMinus1 passes,
        // while 01776 only in quartalMinus2 leaves it flagged. The annotation names 01776 as gnr,
        // though the billed code examined is 01777.
        return !patient.hasLeistung("01776", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))
            && patient.hasLeistung("01777", ctx.billingQuartal);
    }
    
    /**
     * Gestationsdiabetes Diagnose ohne Abrechnung
     */
    @Rule(
        name = "Verdacht oder Ausschluss von Gestrationsdiabetes ohne Ansetzung der 01776, 01777 in den letzten 2 Quartalen. Wenn dieser Test durchgeführt wurden, dann ist eventuell die 01776 oder 01777 ansetzbar",
        action = ActionType.NACHTRAGEN,
        gnr = "01776/01777",
        apk = ApkModus.GYNAEKOLOGIE
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isGestationsdiabetesDiagnosisUnbilled(RuleContext ctx, Patient patient) {
        // Calls hasDiagnose for O24.9 once with false and once with true, so a diagnosis under
        // either value counts. A Schein in the billing quarter is also required, and neither 01776
        // nor 01777 may be in that quarter or the one before. The gnr "01776/01777" uses a slash,
        // unlike the pipe lists elsewhere.
        return patient.hasScheinInQuartal(ctx.billingQuartal)
            && !patient.hasLeistung("01776|01777", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1))
            && (patient.hasDiagnose("O24.9", false, ctx.billingQuartal)
                || patient.hasDiagnose("O24.9", true, ctx.billingQuartal));
    }
    
    /**
     * Postpartale Betreuung (01815)
     */
    @Rule(
        name = "postpartale Betreuung von Müttern Z39 ist meist im Zusammenhang mit der postpartalen Betreuung (01815) abrechenbar",
        action = ActionType.NACHTRAGEN,
        gnr = "01815"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isPostpartumCareUnbilled(RuleContext ctx, Patient patient) {
        // Suggests adding 01815 when there is a Schein in the billing quarter, a diagnosis
        // starting with Z39 is found with "G", and 01815 is missing. lacksPostpartumDiagnosis
        // covers the opposite case.
        return patient.hasScheinInQuartal(ctx.billingQuartal)
            && !patient.hasLeistung("01815", ctx.billingQuartal)
            && patient.hasDiagnoseBeginntMit("Z39", "G", ctx.billingQuartal);
    }
    
    /**
     * Pränatale Rhesusfaktor-Bestimmung nicht bei Mehrlingen
     */
    @Rule(
        name = "Pränatale Bestimmung des fetalen Rhesusfaktors D an fetaler DNA aus mütterlichem Blut (01869) nicht bei Mehrlingsschwangerschaft abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01869"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isRhesusTestExcludedForMultiples(RuleContext ctx, Patient patient) {
        // Any diagnosis passed as the O30 start string in the billing quarter blocks 01869, not
        // only O30.0 to O30.2.
        return patient.hasLeistung("01869", ctx.billingQuartal)
            && patient.hasDiagnoseBeginntMit("O30", "G", ctx.billingQuartal);
    }
    
    /**
     * NIPT-RhD-Beratung höchstens zweimal je Schwangerschaft
     */
    @Rule(
        name = "Beratung nach GenDG zum nicht-invasiven Pränataltest auf den Rhesusfaktor(NIPT-RhD) gemäß der Mutterschaftsrichtlinien (01788) höchstens zweimal je Schwangerschaft abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01788"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean isNiptBeratungExceeded(RuleContext ctx, Patient patient) {
        // Uses the varargs getLeistungCount overload with three quarters instead of a list. A
        // count above 2 means a third 01788 within the billing quarter and the two before it.
        return patient.hasLeistung("01788", ctx.billingQuartal)
            && patient.getLeistungCount("01788",
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2) > 2;
    }
    
    /**
     * Wiederholte Abrechnung von Rhesusfaktor-Bestimmung (01869)
     */
    @Rule(
        name = "Pränatale Bestimmung des fetalen Rhesusfaktors D an fetaler DNA aus mütterlichem Blut (01869) höchstens zweimal im Krankheitsfall abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01869"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isRhesusTestExceededInCase(RuleContext ctx, Patient patient) {
        // Counts over four quarters with a threshold above 2. isRhesusTestRepeatedPerPregnancy
        // counts the same code over three quarters with a threshold above 1, so a second 01869 is
        // flagged by that rule while this one still passes.
        return patient.hasLeistung("01869", ctx.billingQuartal)
            && patient.getLeistungCount("01869",
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3) > 2;
    }
    
    /**
     * Pränatale Rhesusfaktor-Bestimmung nur einmal je Schwangerschaft
     */
    @Rule(
        name = "Pränatale Bestimmung des fetalen Rhesusfaktors D an fetaler DNA aus mütterlichem Blut (01869) nur einmal je Schwangerschaft abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01869"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean isRhesusTestRepeatedPerPregnancy(RuleContext ctx, Patient patient) {
        // Counts over three quarters and flags a second 01869. The @RuleRequirement lists the same
        // three quarters.
        return patient.hasLeistung("01869", ctx.billingQuartal)
            && patient.getLeistungCount("01869",
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2) > 1;
    }
    
    /**
     * Postpartale Betreuung nur mit entsprechender Diagnose
     */
    @Rule(
        name = "Untersuchung und Beratung der Wöchnerin (01815) ohne entsprechende gesicherte Diagnose",
        action = ActionType.UEBERPRUEFEN,
        gnr = "01815"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksPostpartumDiagnosis(RuleContext ctx, Patient patient) {
        // Does two lookups: exact codes through hasDiagnose and start strings through
        // hasDiagnoseBeginntMit, and a match in either list clears the flag. Short entries such as
        // O8 and O9 go to the start-string variant, while entries such as O26.68 go to the exact
        // one.
        return patient.hasLeistung("01815", ctx.billingQuartal)
            && !patient.hasDiagnose("A34|O15.2|O15.9|O16|O25|O26.4|O26.68|O26.7",
                "G", ctx.billingQuartal)
            && !patient.hasDiagnoseBeginntMit("O10|O24|O8|O9|Z37|Z39",
                "G", ctx.billingQuartal);
    }
    
    /**
     * Ultraschall nur einmalig pro Schwangerschaft
     */
    @Rule(
        name = "Ultraschalluntersuchung mit Biometrie und systematischer Untersuchung der fetalen Morphologie im 2.Trimenon (01771) max. 1x je Schwangerschaft abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01771"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isUltrasoundRepeatedPerPregnancy(RuleContext ctx, Patient patient) {
        // Requires an O09 diagnosis somewhere in the four quarters before 01771 is counted across
        // them. Without any O09 the rule returns false even when 01771 repeats.
        return patient.hasLeistung("01771", ctx.billingQuartal)
            && patient.hasDiagnoseBeginntMit("O09", "G", Arrays.asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
            && patient.getLeistungCount("01771", Arrays.asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 1;
    }
    
    /**
     * Ultraschall nur in SSW 14-27
     */
    @Rule(
        name = "Ultraschalluntersuchung mit Biometrie und systematischer Untersuchung der fetalen Morphologie im 2.Trimenon (01771) im Behandlungsfall nur in der SSW 14-27 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01771"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isUltrasoundOutsideWeekWindow(RuleContext ctx, Patient patient) {
        // Only O09.2 or O09.3 with "G" in the billing quarter lets 01771 stand. Any other O09
        // code, or none, flags it.
        return patient.hasLeistung("01771", ctx.billingQuartal)
            && !patient.hasDiagnose("O09.2|O09.3", "G", ctx.billingQuartal);
    }
    
    /**
     * Ultraschall entsprechend Anzahl der Mehrlinge (Zwillinge)
     */
    @Rule(
        name = "Ultraschalluntersuchung mit Biometrie und systematischer Untersuchung der fetalen Morphologie im 2.Trimenon (01771) entsprechend der Anzahl der Mehrlinge abrechenbar",
        action = ActionType.UEBERPRUEFEN,
        gnr = "01771"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isUltrasoundCountUnderTwo(RuleContext ctx, Patient patient) {
        // Review hint when 01771 is billed fewer times than the coded multiple requires. Exactly
        // one 01771 with O30.0 returns true, and two return false.
        return patient.hasLeistung("01771", ctx.billingQuartal)
            && patient.getLeistungCount("01771", ctx.billingQuartal) < 2
            && patient.hasDiagnose("O30.0", "G", ctx.billingQuartal);
    }
    
    /**
     * Ultraschall entsprechend Anzahl der Mehrlinge (Drillinge)
     */
    @Rule(
        name = "Ultraschalluntersuchung mit Biometrie und systematischer Untersuchung der fetalen Morphologie im 2.Trimenon (01771) entsprechend der Anzahl der Mehrlinge abrechenbar",
        action = ActionType.UEBERPRUEFEN,
        gnr = "01771"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isUltrasoundCountUnderThree(RuleContext ctx, Patient patient) {
        // Counts of 1 or 2 with O30.1 return true, and a count of 3 returns false.
        return patient.hasLeistung("01771", ctx.billingQuartal)
            && patient.getLeistungCount("01771", ctx.billingQuartal) < 3
            && patient.hasDiagnose("O30.1", "G", ctx.billingQuartal);
    }
    
    /**
     * Ultraschall entsprechend Anzahl der Mehrlinge (Vierlinge)
     */
    @Rule(
        name = "Ultraschalluntersuchung mit Biometrie und systematischer Untersuchung der fetalen Morphologie im 2.Trimenon (01771) entsprechend der Anzahl der Mehrlinge abrechenbar",
        action = ActionType.UEBERPRUEFEN,
        gnr = "01771"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isUltrasoundCountUnderFour(RuleContext ctx, Patient patient) {
        // Counts from 1 to 3 with O30.2 return true.
        return patient.hasLeistung("01771", ctx.billingQuartal)
            && patient.getLeistungCount("01771", ctx.billingQuartal) < 4
            && patient.hasDiagnose("O30.2", "G", ctx.billingQuartal);
    }
    
    /**
     * Ultraschall max entsprechend Anzahl der Mehrlinge (Zwillinge)
     */
    @Rule(
        name = "Ultraschalluntersuchung mit Biometrie und systematischer Untersuchung der fetalen Morphologie im 2.Trimenon (01771) nur entsprechend der Anzahl der Mehrlinge abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01771"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isUltrasoundExceedsTwinsLimit(RuleContext ctx, Patient patient) {
        // Removal counterpart of isUltrasoundCountUnderTwo: a third 01771 in the quarter with
        // O30.0 returns true.
        return patient.getLeistungCount("01771", ctx.billingQuartal) > 2
            && patient.hasDiagnose("O30.0", "G", ctx.billingQuartal);
    }
    
    /**
     * Ultraschall max entsprechend Anzahl der Mehrlinge (Drillinge)
     */
    @Rule(
        name = "Ultraschalluntersuchung mit Biometrie und systematischer Untersuchung der fetalen Morphologie im 2.Trimenon (01771) nur entsprechend der Anzahl der Mehrlinge abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01771"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isUltrasoundExceedsTripletLimit(RuleContext ctx, Patient patient) {
        // A fourth 01771 with O30.1 returns true.
        return patient.getLeistungCount("01771", ctx.billingQuartal) > 3
            && patient.hasDiagnose("O30.1", "G", ctx.billingQuartal);
    }
    
    /**
     * Ultraschall max entsprechend Anzahl der Mehrlinge (Vierlinge)
     */
    @Rule(
        name = "Ultraschalluntersuchung mit Biometrie und systematischer Untersuchung der fetalen Morphologie im 2.Trimenon (01771) nur entsprechend der Anzahl der Mehrlinge abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01771"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isUltrasoundExceedsQuadrupletLimit(RuleContext ctx, Patient patient) {
        // A fifth 01771 with O30.2 returns true.
        return patient.getLeistungCount("01771", ctx.billingQuartal) > 4
            && patient.hasDiagnose("O30.2", "G", ctx.billingQuartal);
    }
    
    /**
     * Weiterführende Sonographie I entsprechend Mehrlingen
     */
    @Rule(
        name = "Weiterführende sonographische Diagnostik I (01772) entsprechend der Anzahl der Mehrlinge abrechenbar",
        action = ActionType.UEBERPRUEFEN,
        gnr = "01772"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isSono1CountUnderTwo(RuleContext ctx, Patient patient) {
        // Passes O30.0 to hasDiagnoseBeginntMit, where the matching 01771 rules use hasDiagnose.
        // One 01772 returns true and two return false.
        return patient.hasLeistung("01772", ctx.billingQuartal)
            && patient.getLeistungCount("01772", ctx.billingQuartal) < 2
            && patient.hasDiagnoseBeginntMit("O30.0", "G", ctx.billingQuartal);
    }
    
    /**
     * Weiterführende Sonographie I entsprechend Mehrlingen (Drillinge)
     */
    @Rule(
        name = "Weiterführende sonographische Diagnostik I (01772) entsprechend der Anzahl der Mehrlinge abrechenbar",
        action = ActionType.UEBERPRUEFEN,
        gnr = "01772"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isSono1CountUnderThree(RuleContext ctx, Patient patient) {
        // Counts of 1 or 2 with the O30.1 start string return true.
        return patient.hasLeistung("01772", ctx.billingQuartal)
            && patient.getLeistungCount("01772", ctx.billingQuartal) < 3
            && patient.hasDiagnoseBeginntMit("O30.1", "G", ctx.billingQuartal);
    }
    
    /**
     * Weiterführende Sonographie I entsprechend Mehrlingen (Vierlinge)
     */
    @Rule(
        name = "Weiterführende sonographische Diagnostik I (01772) entsprechend der Anzahl der Mehrlinge abrechenbar",
        action = ActionType.UEBERPRUEFEN,
        gnr = "01772"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isSono1CountUnderFour(RuleContext ctx, Patient patient) {
        // Counts from 1 to 3 with the O30.2 start string return true.
        return patient.hasLeistung("01772", ctx.billingQuartal)
            && patient.getLeistungCount("01772", ctx.billingQuartal) < 4
            && patient.hasDiagnoseBeginntMit("O30.2", "G", ctx.billingQuartal);
    }
    
    /**
     * Weiterführende Sonographie I max entsprechend Mehrlingen (Zwillinge)
     */
    @Rule(
        name = "Weiterführende sonographische Diagnostik I (01772) nur entsprechend der Anzahl der Mehrlinge abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01772"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isSono1ExceedsTwinsLimit(RuleContext ctx, Patient patient) {
        // A third 01772 with the O30.0 start string returns true. isSono1RepeatedWithoutMultiples
        // does not flag this case, because an O30 diagnosis is present.
        return patient.getLeistungCount("01772", ctx.billingQuartal) > 2
            && patient.hasDiagnoseBeginntMit("O30.0", "G", ctx.billingQuartal);
    }
    
    /**
     * Weiterführende Sonographie I max entsprechend Mehrlingen (Drillinge)
     */
    @Rule(
        name = "Weiterführende sonographische Diagnostik I (01772) nur entsprechend der Anzahl der Mehrlinge abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01772"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isSono1ExceedsTripletLimit(RuleContext ctx, Patient patient) {
        // A fourth 01772 with the O30.1 start string returns true.
        return patient.getLeistungCount("01772", ctx.billingQuartal) > 3
            && patient.hasDiagnoseBeginntMit("O30.1", "G", ctx.billingQuartal);
    }
    
    /**
     * Weiterführende Sonographie I max entsprechend Mehrlingen (Vierlinge)
     */
    @Rule(
        name = "Weiterführende sonographische Diagnostik I (01772) nur entsprechend der Anzahl der Mehrlinge abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01772"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isSono1ExceedsQuadrupletLimit(RuleContext ctx, Patient patient) {
        // A fifth 01772 with the O30.2 start string returns true.
        return patient.getLeistungCount("01772", ctx.billingQuartal) > 4
            && patient.hasDiagnoseBeginntMit("O30.2", "G", ctx.billingQuartal);
    }
    
    /**
     * Krebsfrüherkennung ab Alter 20
     */
    @Rule(
        name = "Untersuchung zur Früherkennung von Krebserkrankungen bei der Frau (01760) erst ab dem vollendeten 20. Lebensjahr abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01760",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isKrebsScreeningTooYoung(RuleContext ctx, Patient patient, Date date) {
        // Age is taken on the billing date passed in, so a 01760 billed before the 20th birthday
        // is flagged even if the birthday falls later in the quarter. Age 19 returns true and age
        // 20 returns false.
        return patient.hasLeistung("01760", ctx.billingQuartal, date)
            && patient.getAlterAnTag(date) < 20;
    }
    
    /**
     * Krebsfrüherkennung max 1x pro Kalenderjahr
     */
    @Rule(
        name = "Untersuchung zur Früherkennung von Krebserkrankungen bei der Frau (01760) nur 1x im Kalenderjahr abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01760"
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean isKrebsScreeningRepeatedInYear(RuleContext ctx, Patient patient) {
        // Counts 01760 over the Quartal.getBisJahresanfang range and flags from the second one,
        // provided one is in the billing quarter.
        return patient.hasLeistung("01760", ctx.billingQuartal)
            && patient.getLeistungCount("01760", Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
    }
    
    /**
     * Krebsfrüherkennung ab 20 Jahren möglich (Potential)
     */
    @Rule(
        name = "Untersuchung zur Früherkennung von Krebserkrankungen bei der Frau (01760) ab dem vollendeten 20. Lebensjahr möglich",
        action = ActionType.POTENTIAL,
        gnr = "01760"
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean isKrebsScreeningPotentialFromAge20(RuleContext ctx, Patient patient) {
        // A 01761 anywhere in the range ends the check before age is read, so 01760 is not
        // suggested next to a 01761. isZervixPotentialAge20to34 holds the same guard the other way
        // round.
        if (patient.hasLeistung("01761", Quartal.getBisJahresanfang(ctx.billingQuartal))) {
            return false;
        }
        // Age is measured on today's date from new Date(), not on a billing date, so the outcome
        // depends on the day the check runs. An age of 20 passes and 19 does not.
        return patient.getAlterAnTag(new Date()) > 19
            && !patient.hasLeistung("01760", Quartal.getBisJahresanfang(ctx.billingQuartal));
    }
    
    /**
     * Portio-Entnahme Empfängnisregelung
     */
    @Rule(
        name = "Entnahme von Zellmaterial von der Portio-Oberfläche - Empfängnisregelung (01825) am Behandlungstag nicht neben der 01761 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01825",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isPortioSameDayExcluded(RuleContext ctx, Patient patient, Date date) {
        // Overlaps isZervixSameDayExcluded, which also removes 01825 when 01761 is on the same
        // date.
        return patient.hasLeistung("01761", ctx.billingQuartal, date)
            && patient.hasLeistung("01825", ctx.billingQuartal, date);
    }
    
    /**
     * Abklärungsdiagnostik und Zervix-Früherkennung am gleichen Tag
     */
    @Rule(
        name = "Abklärungsdiagnostik gemäß Teil III. C. § 7 oKFE-RL (01764) am Behandlungstag nicht neben der 01761 abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01764",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isAbklaerungWithZervixSameDayExcluded(RuleContext ctx, Patient patient, Date date) {
        // Likewise overlaps isZervixSameDayExcluded for 01764. Here 01764 is fixed rather than
        // passed in.
        return patient.hasLeistung("01761", ctx.billingQuartal, date)
            && patient.hasLeistung("01764", ctx.billingQuartal, date);
    }
    
    /**
     * Zervix-Früherkennung ab 20 bis 34 Jahren - 1x pro Kalenderjahr
     */
    @Rule(
        name = "Untersuchung zur Früherkennung des Zervixkarzinoms (01761) ab dem vollendeten 20. Lebensjahr bis zum vollendetem 34. Lebensjahr nur 1 Mal im Kalenderjahr abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01761",
        daily = true
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean isZervixRepeatedPerYearAge20to34(RuleContext ctx, Patient patient, Date date) {
        // Age is read twice on the billing date, and ages 20 to 34 pass, so a patient aged 34 is
        // flagged for a repeat while one aged 35 falls to isZervixRepeatedEveryThreeYears. The
        // count covers the Quartal.getBisJahresanfang range and must exceed 1.
        return patient.hasLeistung("01761", ctx.billingQuartal, date)
            && patient.getAlterAnTag(date) > 19
            && patient.getAlterAnTag(date) < 35
            && patient.getLeistungCount("01761", Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
    }
    
    /**
     * Zervix-Früherkennung ab 35 Jahren - 1x alle 3 Jahre
     */
    @Rule(
        name = "Untersuchung zur Früherkennung des Zervixkarzinoms (01761) ab dem vollendeten 35. Lebensjahr nur 1 Mal alle drei Kalenderjahre abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01761",
        daily = true
    )
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean isZervixRepeatedEveryThreeYears(RuleContext ctx, Patient patient, Date date) {
        // From age 35 on the billing date, counts 01761 over Quartal.getBisVorvorjahr, the wider
        // range named in the annotation, and flags a second one.
        return patient.hasLeistung("01761", ctx.billingQuartal, date)
            && patient.getAlterAnTag(date) > 34
            && patient.getLeistungCount("01761", Quartal.getBisVorvorjahr(ctx.billingQuartal)) > 1;
    }
    
    /**
     * Zervix-Früherkennung erst ab 20 Jahren
     */
    @Rule(
        name = "Untersuchung zur Früherkennung des Zervixkarzinoms (01761) erst ab dem vollendeten 20. Lebensjahr abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01761",
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isZervixTooYoung(RuleContext ctx, Patient patient, Date date) {
        // Same age test as isKrebsScreeningTooYoung, applied to 01761 on the billing date.
        return patient.hasLeistung("01761", ctx.billingQuartal, date)
            && patient.getAlterAnTag(date) < 20;
    }
    
    /**
     * Zervix-Früherkennung ab 20-34 (Potential)
     */
    @Rule(
        name = "Untersuchung zur Früherkennung des Zervixkarzinoms (01761) ab dem vollendeten 20. Lebensjahr bis vollendetem 34. Lebensjahr möglich",
        action = ActionType.POTENTIAL,
        gnr = "01761"
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean isZervixPotentialAge20to34(RuleContext ctx, Patient patient) {
        // One timestamp is taken for both age reads, so they cannot disagree across midnight.
        Date aktuell = new Date();
        // A 01760 in the range suppresses the suggestion, matching the 01761 guard in
        // isKrebsScreeningPotentialFromAge20.
        if (patient.hasLeistung("01760", Quartal.getBisJahresanfang(ctx.billingQuartal))) {
            return false;
        }
        // With an age of 20 to 34 today and no 01761 in the range, the rule suggests 01761.
        return patient.getAlterAnTag(aktuell) > 19
            && patient.getAlterAnTag(aktuell) < 35
            && !patient.hasLeistung("01761", Quartal.getBisJahresanfang(ctx.billingQuartal));
    }
    
    /**
     * Zervix-Früherkennung ab 35 (Potential)
     */
    @Rule(
        name = "Untersuchung zur Früherkennung des Zervixkarzinoms (01761) ab dem vollendeten 35. Lebensjahr alle drei Kalenderjahre möglich",
        action = ActionType.POTENTIAL,
        gnr = "01761"
    )
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean isZervixPotentialFromAge35(RuleContext ctx, Patient patient) {
        // The 01760 guard still uses the shorter getBisJahresanfang range, while the 01761 check
        // below uses getBisVorvorjahr.
        if (patient.hasLeistung("01760", Quartal.getBisJahresanfang(ctx.billingQuartal))) {
            return false;
        }
        // Requires an age of 35 or more today. Any 01761 in the getBisVorvorjahr range suppresses
        // the suggestion.
        return patient.getAlterAnTag(new Date()) > 34
            && !patient.hasLeistung("01761", Quartal.getBisVorvorjahr(ctx.billingQuartal));
    }
    
    /**
     * Betreuung Schwangere max 4x pro Schwangerschaft
     */
    @Rule(
        name = "Betreuung einer Schwangeren (01770) höchstens 4 Mal je Schwangerschaft abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01770"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isSchwangerenBetreuungExceedsFour(RuleContext ctx, Patient patient) {
        // Counts over four quarters with a threshold above 4, and needs an O09 diagnosis anywhere
        // in the same window. A fifth 01770 flags the current one.
        return patient.hasLeistung("01770", ctx.billingQuartal)
            && patient.hasDiagnoseBeginntMit("O09", "G", Arrays.asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
            && patient.getLeistungCount("01770", Arrays.asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 4;
    }
    
    /**
     * NIPT-Beratung möglich, solange weniger als 4 Mal abgerechnet
     */
    @Rule(
        name = "Beratung nach GenDG zum nicht-invasiven Pränataltest zur Bestimmung des Risikos autosomaler Trisomien 13, 18 und 21 (01789) möglich",
        action = ActionType.POTENTIAL,
        gnr = "01789"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isNiptPotential(RuleContext ctx, Patient patient) {
        // Suggests 01789 when it is not billed now, fewer than four were counted over four
        // quarters, 08211 is billed now, and an O09 diagnosis is found. The diagnosis lookup uses
        // the hasDiagnoseBeginntMit overload without the "G" argument.
        return !patient.hasLeistung("01789", ctx.billingQuartal)
            && patient.getLeistungCount("01789", Arrays.asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) < 4
            && patient.hasLeistung("08211", ctx.billingQuartal)
            && patient.hasDiagnoseBeginntMit("O09", ctx.billingQuartal);
    }
    
    /**
     * NIPT-Beratung max 4x
     */
    @Rule(
        name = "Beratung nach GenDG zum nicht-invasiven Pränataltest zur Bestimmung des Risikos autosomaler Trisomien 13, 18 und 21 (01789) höchstens 4 Mal je Schwangerschaft abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "01789"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isNiptExceedsFour(RuleContext ctx, Patient patient) {
        // Uses the same O09 overload as isNiptPotential and flags once the four-quarter count
        // reaches 5.
        return patient.hasLeistung("01789", ctx.billingQuartal)
            && patient.hasDiagnoseBeginntMit("O09", ctx.billingQuartal)
            && patient.getLeistungCount("01789", Arrays.asList(
                ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 4;
    }
    
    /**
     * Risikoscreening Schwangerschaft nur einmalig
     */
    @Rule(
        name = "Gesund schwanger - Risikoscreening mit ausführlicher Beratung (81300) nur einmalig in der Schwangerschaft abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "81300"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isRisikoscreeningRepeated(RuleContext ctx, Patient patient) {
        // The 81300, 81301 and 81302 repeat rules share one shape. Each leaves early without the
        // code, finds the latest quarter with O09.0, then counts only that quarter and later ones.
        if (!patient.hasLeistung("81300", ctx.billingQuartal)) return false;
        // Picks the most recent of the four quarters with an O09.0 diagnosis. A null result means
        // none was found, and the rule then returns false.
        Quartal schwangerschaftsquartal = patient.getAktuellstesQuartalMitDiagnose(
            "O09.0", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3));
        if (schwangerschaftsquartal == null) return false;
        // Keeps each quarter q for which the O09.0 quarter is not after q. If O09.0 was last coded
        // in quartalMinus1, quartalMinus2 and quartalMinus3 are dropped, and only the billing
        // quarter and quartalMinus1 are counted.
        List<Quartal> validQuartals = new ArrayList<>();
        for (Quartal q : Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) {
            if (!schwangerschaftsquartal.after(q)) {
                validQuartals.add(q);
            }
        }
        // A second 81300 within the kept quarters returns true. An 81300 billed before that O09.0
        // quarter is ignored.
        return patient.getLeistungCount("81300", validQuartals) > 1;
    }
    
    /**
     * Risikoscreening erfordert Betreuung einer Schwangeren
     */
    @Rule(
        name = "Gesund schwanger - Risikoscreening mit ausführlicher Beratung (81300) ohne abgerechnete Betreuung einer Schwangeren (01770)",
        action = ActionType.UEBERPRUEFEN,
        gnr = "81300"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksBetreuungForRisikoscreening(RuleContext ctx, Patient patient) {
        // Review hint: 81300 in the billing quarter without a 01770 in the same quarter.
        return patient.hasLeistung("81300", ctx.billingQuartal)
            && !patient.hasLeistung("01770", ctx.billingQuartal);
    }
    
    /**
     * Risikoscreening Potential bis SSW 35
     */
    @Rule(
        name = "Gesund schwanger - Risikoscreening mit ausführlicher Beratung (81300) bis spätenstens Ende der 35. SSW möglich",
        action = ActionType.POTENTIAL,
        gnr = "81300",
        apk = ApkModus.GYNAEKOLOGIE
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isRisikoscreeningPotential(RuleContext ctx, Patient patient) {
        // Requires a 01770 now and a match of the patient's IK in participatingIkList before any
        // diagnosis is read.
        if (!patient.hasLeistung("01770", ctx.billingQuartal)) return false;
        if (!patient.hasIk(participatingIkList)) return false;
        // Calls hasDiagnose with true rather than the "G" form used by other rules. One of O09.0
        // to O09.5 must be present in the billing quarter.
        if (!patient.hasDiagnose("O09.0|O09.1|O09.2|O09.3|O09.4|O09.5", true, ctx.billingQuartal)) return false;
        // Any of O09.6 to O09.9 in the billing quarter blocks the suggestion, even when an earlier
        // stage is also coded.
        if (patient.hasDiagnose("O09.6|O09.7|O09.8|O09.9", true, ctx.billingQuartal)) return false;
        // Builds the same quarter window as isRisikoscreeningRepeated, so both rules look at the
        // same quarters.
        Quartal schwangerschaftsquartal = patient.getAktuellstesQuartalMitDiagnose(
            "O09.0", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3));
        if (schwangerschaftsquartal == null) return false;
        List<Quartal> validQuartals = new ArrayList<>();
        for (Quartal q : Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) {
            if (!schwangerschaftsquartal.after(q)) {
                validQuartals.add(q);
            }
        }
        // Suggests 81300 only when none was billed in the kept quarters.
        return !patient.hasLeistung("81300", validQuartals);
    }
    
    /**
     * Risikoscreening nur bei teilnehmenden Kassen
     */
    @Rule(
        name = "Gesund schwanger - Risikoscreening mit ausführlicher Beratung (81300) nur bei teilnehmenden BBKen abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "81300"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isRisikoscreeningNotAtParticipatingBbk(RuleContext ctx, Patient patient) {
        // Flags 81300 when hasIk finds no match in the list. isRisikoscreeningPotential reads the
        // same list, so it never suggests 81300 for such a patient.
        return patient.hasLeistung("81300", ctx.billingQuartal)
            && !patient.hasIk(participatingIkList);
    }
    
    /**
     * Fruehultraschall nur einmalig pro Schwangerschaft
     */
    @Rule(
        name = "Gesund schwanger - Frühultraschall bei zwingender medizinischer Indikation (81301) nur einmalig in der Schwangerschaft abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "81301"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isFruehultraschallRepeated(RuleContext ctx, Patient patient) {
        // Same window logic as isRisikoscreeningRepeated, applied to 81301. A patient with no
        // O09.0 in the four quarters returns false.
        if (!patient.hasLeistung("81301", ctx.billingQuartal)) return false;
        Quartal schwangerschaftsquartal = patient.getAktuellstesQuartalMitDiagnose(
            "O09.0", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3));
        if (schwangerschaftsquartal == null) return false;
        List<Quartal> validQuartals = new ArrayList<>();
        for (Quartal q : Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) {
            if (!schwangerschaftsquartal.after(q)) {
                validQuartals.add(q);
            }
        }
        // A second 81301 in the quarters from the latest O09.0 quarter onward returns true.
        return patient.getLeistungCount("81301", validQuartals) > 1;
    }
    
    /**
     * Fruehultraschall erfordert Betreuung einer Schwangeren
     */
    @Rule(
        name = "Gesund schwanger - Frühultraschall bei zwingender medizinischer Indikation (81301) ohne abgerechnete Betreuung einer Schwangeren (01770)",
        action = ActionType.UEBERPRUEFEN,
        gnr = "81301"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksBetreuungForFruehultraschall(RuleContext ctx, Patient patient) {
        // Review hint: 81301 in the billing quarter without a 01770 in the same quarter.
        return patient.hasLeistung("81301", ctx.billingQuartal)
            && !patient.hasLeistung("01770", ctx.billingQuartal);
    }
    
    /**
     * Fruehultraschall Potential bis SSW 8
     */
    @Rule(
        name = "Gesund schwanger - Frühultraschall bei zwingender medizinischer Indikation (81301) in der 4. bis zur vollendeten 8. SSW möglich",
        action = ActionType.POTENTIAL,
        gnr = "81301",
        apk = ApkModus.GYNAEKOLOGIE
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isFruehultraschallPotential(RuleContext ctx, Patient patient) {
        // The potential check runs in the same order as for 81300: 01770 first, then the IK list,
        // then the diagnoses.
        if (!patient.hasLeistung("01770", ctx.billingQuartal)) return false;
        if (!patient.hasIk(participatingIkList)) return false;
        // The stage window is narrower here: O09.0 or O09.1 must be present.
        if (!patient.hasDiagnose("O09.0|O09.1", true, ctx.billingQuartal)) return false;
        // Any later stage from O09.2 to O09.9 in the billing quarter blocks the suggestion.
        if (patient.hasDiagnose("O09.2|O09.3|O09.4|O09.5|O09.6|O09.7|O09.8|O09.9", true, ctx.billingQuartal)) {
            return false;
        }
        Quartal schwangerschaftsquartal = patient.getAktuellstesQuartalMitDiagnose(
            "O09.0", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3));
        if (schwangerschaftsquartal == null) return false;
        List<Quartal> validQuartals = new ArrayList<>();
        for (Quartal q : Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) {
            if (!schwangerschaftsquartal.after(q)) {
                validQuartals.add(q);
            }
        }
        // Suggests 81301 only when none was billed in the kept quarters.
        return !patient.hasLeistung("81301", validQuartals);
    }
    
    /**
     * Fruehultraschall nur bei teilnehmenden Kassen
     */
    @Rule(
        name = "Gesund schwanger - Frühultraschall bei zwingender medizinischer Indikation (81301) nur bei teilnehmenden BBKen abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "81301"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isFruehultraschallNotAtParticipatingBbk(RuleContext ctx, Patient patient) {
        // Flags 81301 when the patient's IK is not in participatingIkList, matching the guard of
        // isFruehultraschallPotential.
        return patient.hasLeistung("81301", ctx.billingQuartal)
            && !patient.hasIk(participatingIkList);
    }
    
    /**
     * Infektionsscreening nur einmalig pro Schwangerschaft
     */
    @Rule(
        name = "Gesund schwanger - Infektionsscreening (81302) nur einmalig in der Schwangerschaft abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "81302"
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isInfektionsscreeningRepeated(RuleContext ctx, Patient patient) {
        // Same window logic as isRisikoscreeningRepeated, applied to 81302.
        if (!patient.hasLeistung("81302", ctx.billingQuartal)) return false;
        Quartal schwangerschaftsquartal = patient.getAktuellstesQuartalMitDiagnose(
            "O09.0", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3));
        if (schwangerschaftsquartal == null) return false;
        List<Quartal> validQuartals = new ArrayList<>();
        for (Quartal q : Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) {
            if (!schwangerschaftsquartal.after(q)) {
                validQuartals.add(q);
            }
        }
        // A second 81302 in the quarters from the latest O09.0 quarter onward returns true.
        return patient.getLeistungCount("81302", validQuartals) > 1;
    }
    
    /**
     * Infektionsscreening erfordert Betreuung einer Schwangeren
     */
    @Rule(
        name = "Gesund schwanger - Infektionsscreening (81302) ohne abgerechnete Betreuung einer Schwangeren (01770)",
        action = ActionType.UEBERPRUEFEN,
        gnr = "81302"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksBetreuungForInfektionsscreening(RuleContext ctx, Patient patient) {
        // Review hint: 81302 in the billing quarter without a 01770 in the same quarter.
        return patient.hasLeistung("81302", ctx.billingQuartal)
            && !patient.hasLeistung("01770", ctx.billingQuartal);
    }
    
    /**
     * Infektionsscreening Potential SSW 16-24
     */
    @Rule(
        name = "Gesund schwanger - Infektionsscreening (81302) in der 16. bis zur vollendeten 24. SSW möglich",
        action = ActionType.POTENTIAL,
        gnr = "81302",
        apk = ApkModus.GYNAEKOLOGIE
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean isInfektionsscreeningPotential(RuleContext ctx, Patient patient) {
        // The potential check runs in the same order as for 81300 and 81301: 01770 first, then the
        // IK list, then the diagnoses.
        if (!patient.hasLeistung("01770", ctx.billingQuartal)) return false;
        if (!patient.hasIk(participatingIkList)) return false;
        // O09.2 or O09.3 must be present with the true flag.
        if (!patient.hasDiagnose("O09.2|O09.3", true, ctx.billingQuartal)) return false;
        // O09.0 and O09.4 to O09.9 in the billing quarter block the suggestion, so the required
        // stage must be the only one coded there.
        if (patient.hasDiagnose("O09.0|O09.4|O09.5|O09.6|O09.7|O09.8|O09.9", true, ctx.billingQuartal)) {
            return false;
        }
        Quartal schwangerschaftsquartal = patient.getAktuellstesQuartalMitDiagnose(
            "O09.0", Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3));
        // Even with O09.2 or O09.3 present, a missing O09.0 across the four quarters ends the
        // check with false.
        if (schwangerschaftsquartal == null) return false;
        List<Quartal> validQuartals = new ArrayList<>();
        for (Quartal q : Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) {
            if (!schwangerschaftsquartal.after(q)) {
                validQuartals.add(q);
            }
        }
        // Suggests 81302 only when none was billed in the kept quarters.
        return !patient.hasLeistung("81302", validQuartals);
    }
    
    /**
     * Infektionsscreening nur bei teilnehmenden Kassen
     */
    @Rule(
        name = "Gesund schwanger - Infektionsscreening (81302) nur bei teilnehmenden BBKen abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "81302"
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean isInfektionsscreeningNotAtParticipatingBbk(RuleContext ctx, Patient patient) {
        // Flags 81302 when the patient's IK is not in participatingIkList, matching the guard of
        // isInfektionsscreeningPotential.
        return patient.hasLeistung("81302", ctx.billingQuartal)
            && !patient.hasIk(participatingIkList);
    }
}
