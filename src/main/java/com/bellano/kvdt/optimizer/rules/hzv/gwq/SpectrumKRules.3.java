package com.bellano.kvdt.optimizer.rules.hzv.gwq;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;

/**
 * Each static method is a predicate the rule engine evaluates for the GNR and HzV contract named
 * in its annotation. A true result reports the rule's finding, whose action is ENTFERNEN,
 * UEBERPRUEFEN or POTENTIAL. Rules marked daily take the treatment date and look only at services
 * on that day.
 */
@Rules(RuleCategory.HZV)
public class SpectrumKRules {

    private static final String ikList = "102122557|103725364|106431572|101931440|105723301|101922757|102031410|103526615|107832012|108036577|107829563|102122660|103523440|106329225|108035612|106492393|102137985|108036441";

    @Rule(
            name = "HzV spectrumK Unvorhergesehene Inanspruchnahme I (2. am gleichen Tag) (01100B) nur neben 01100 abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01100B",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitISecondWithout01100(RuleContext context, Patient patient, Date date) {
        // If 01100 is billed on the same day, the 01100B is legitimate, so nothing is reported.
        // Otherwise the rule fires only when 01100B exists that day, and a day with neither code
        // gives false.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01100"), context.billingQuartal, date)) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01100B"), context.billingQuartal, date);
    }

    @Rule(
            name = "HzV spectrumK Unvorhergesehene Inanspruchnahme I (3. am gleichen Tag) (01100C) nur neben 01100B abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01100C",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitIThirdWithout01100B(RuleContext context, Patient patient, Date date) {
        // Same pattern one step up: 01100C is accepted whenever 01100B is on the same day. It is
        // reported only when it stands without one.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01100B"), context.billingQuartal, date)) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01100C"), context.billingQuartal, date);
    }

    @Rule(
            name = "HzV spectrumK Unvorhergesehene Inanspruchnahme II (01101) in Ausnahmefällen am Behandlungstag mehrfach abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01101",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitIIMultiplePerDay(RuleContext context, Patient patient, Date date) {
        // The count is per treatment day, so one 01101 is fine and two or more trigger a review.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01101"), context.billingQuartal, date) > 1;
    }

    @Rule(
            name = "HzV spectrumK Unvorhergesehene Inanspruchnahme II (2. am gleichen Tag) (01101B) nur neben 01101 abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01101B",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitIISecondWithout01101(RuleContext context, Patient patient, Date date) {
        // 01101B next to a same-day 01101 is accepted. Without one, any 01101B that day is
        // reported.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01101"), context.billingQuartal, date)) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01101B"), context.billingQuartal, date);
    }

    @Rule(
            name = "HzV spectrumK Unvorhergesehene Inanspruchnahme II (3. am gleichen Tag) (01101C) nur neben 01101B abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01101C",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitIIThirdWithout01101B(RuleContext context, Patient patient, Date date) {
        // 01101C is accepted when 01101B is billed the same day. Otherwise its presence is
        // reported.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01101B"), context.billingQuartal, date)) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01101C"), context.billingQuartal, date);
    }

    @Rule(
            name = "HzV TK,HEK,KKH,hkk+,Bahn BKK Unvorhergesehene Inanspruchnahme II (2. am gleichen Tag) in 01101B umsetzen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01101",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitIISecondAs01101B(RuleContext context, Patient patient, Date date) {
        // The test is exactly 2, not at least 2. A day with three 01101 entries is handled by the
        // next rule and not reported twice here.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01101"), context.billingQuartal, date) == 2;
    }

    @Rule(
            name = "HzV TK,HEK,KKH,hkk+,Bahn BKK Unvorhergesehene Inanspruchnahme II (3. am gleichen Tag) in 01101C umsetzen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01101",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitIIThirdAs01101C(RuleContext context, Patient patient, Date date) {
        // 01101 and 01101B are counted together, so a day holding 01101, 01101B and 01101 gives 3
        // and asks for the third to become 01101C.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01101|01101B"), context.billingQuartal, date) == 3;
    }

    /**
     * The RuleRequirement loads the current quarter and the three before it, which are the four
     * quarters this rule reads. Example: one 03240 in each of the two previous quarters gives a
     * count of 2, which is more than 1, so a third 03240 now is reported.
     */
    @Rule(
            name = "HzV spectrumK Hausärztlichgeriatrisches Basisassessment (03240) höchstens 2 Mal im Versichertenteilnahmejahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "03240",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean geriatricAssessmentMaxTwicePerYear(RuleContext context, Patient patient) {
        // the three preceding quarters are counted, the current one only has to contain the service
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("03240"), context.billingQuartal) &&
                (patient.getLeistungCount(
                        Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("03240"),
                        Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)
                ) > 1);
    }

    @Rule(
            name = "HzV spectrumK Hausärztlichgeriatrisches Basisassessment (03240) nur bei Patienten ab dem 61. Lebensjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "03240",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricAssessmentUnderAge(RuleContext context, Patient patient, Date date) {
        // The 61st year of life begins on the 60th birthday, so only ages below 60 on the
        // treatment date are reported. A patient who is 59 on the day is flagged, and one who is
        // 60 is not.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("03240"), context.billingQuartal, date) &&
                patient.getAlterAnTag(date) < 60;
    }

    @Rule(
            name = "HzV spectrumK Hausärztlichgeriatrisches Basisassessment (03240) max. 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "03240",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricAssessmentOncePerDay(RuleContext context, Patient patient, Date date) {
        // Counted per treatment day, so a second 03240 on the same date triggers removal.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("03240"), context.billingQuartal, date) > 1;
    }

    @Rule(
            name = "HzV spectrumK Schilddrüsen-Sonographie (33012) max. 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "33012",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean thyroidSonographyOncePerDay(RuleContext context, Patient patient, Date date) {
        // A second 33012 on the same treatment day triggers removal.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("33012"), context.billingQuartal, date) > 1;
    }
    @Rule(
            name = "HzV spectrumK Abdominelle Sonographie (33042) max. 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "33042",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean abdominalSonographyOncePerDay(RuleContext context, Patient patient, Date date) {
        // A second 33042 on the same treatment day triggers removal.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("33042"), context.billingQuartal, date) > 1;
    }

    @Rule(
            name = "HzV spectrumK Abdominelle Sonographie (33042) höchstens 2 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "33042",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean abdominalSonographyMaxTwicePerCase(RuleContext context, Patient patient) {
        // The count runs over the whole billing quarter. Two 33042 are allowed and a third
        // triggers removal.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("33042"), context.billingQuartal) > 2;
    }

    @Rule(
            name = "HzV spectrumK Differentialdiagnostische Klärung psychosomatischer Krankheitszustände (35100) am Behandlungstag nicht neben Verbaler Intervention (35110) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "35110",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean psychosomaticDiagnosisWithVerbalIntervention(RuleContext context, Patient patient, Date date) {
        // Both codes must fall on the same date. The rule's GNR is 35110, so the verbal
        // intervention is the entry reported, not 35100.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35100"), context.billingQuartal, date) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35110"), context.billingQuartal, date);
    }

    @Rule(
            name = "HzV spectrumK Verbale Intervention bei psychosomatischen Krankheitszuständen (35110) 2 Intervention als 35110B zu dokumentieren",
            action = ActionType.UEBERPRUEFEN,
            gnr = "35110",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean verbalInterventionSecondAs35110B(RuleContext context, Patient patient, Date date) {
        // The test is exactly 2, so a day with three 35110 entries goes only to the
        // third-intervention rule below.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35110"), context.billingQuartal, date) == 2;
    }

    @Rule(
            name = "HzV spectrumK Verbale Intervention bei psychosomatischen Krankheitszuständen 2. Intervention (35110B) nur neben 35110 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "35110B",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean verbalInterventionSecondWithout35110(RuleContext context, Patient patient, Date date) {
        // 35110B is reported only when no 35110 exists on the same day.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35110B"), context.billingQuartal, date) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35110"), context.billingQuartal, date);
    }

    @Rule(
            name = "HzV spectrumK Verbale Intervention bei psychosomatischen Krankheitszuständen (35110) 3 Intervention als 35110C zu dokumentieren",
            action = ActionType.UEBERPRUEFEN,
            gnr = "35110",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean verbalInterventionThirdAs35110C(RuleContext context, Patient patient, Date date) {
        // Exactly three 35110 on one day asks for the third to be documented as 35110C.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35110"), context.billingQuartal, date) == 3;
    }

    @Rule(
            name = "HzV spectrumK Verbale Intervention bei psychosomatischen Krankheitszuständen 3. Intervention nur neben 35110B abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "35110C",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean verbalInterventionThirdWithout35110B(RuleContext context, Patient patient, Date date) {
        // 35110C is reported only when no 35110B exists on the same day.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35110C"), context.billingQuartal, date) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35110B"), context.billingQuartal, date);
    }

    @Rule(
            name = "HzV spectrumK Videosprechstunde (OVS) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "OVS",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean videoConsultationOncePerCase(RuleContext context, Patient patient, Date date) {
        // Counted over the billing quarter, so a second OVS anywhere in the quarter is reported.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("OVS"), context.billingQuartal) > 1;
    }

    @Rule(
            name = "HzV spectrumK Koordinierungs- und Kommunikationspauschale (KKP) nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "KKP",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean kkpOnlyByCareDoctor(RuleContext context, Patient patient) {
        // Any 0000 in the billing quarter clears this rule. Without one, every KKP in the quarter
        // is reported.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal)) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("KKP"), context.billingQuartal);
    }

    @Rule(
            name = "HzV spectrumK Koordinierungs- und Kommunikationspauschale (KKP) nur 1 Mal im Versichertenteilnahmejahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "KKP",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean kkpOncePerYear(RuleContext context, Patient patient) {
        // Unlike the 03240 rule, the billing quarter is part of the count. Two KKP in the current
        // quarter alone, or one now plus one in any of the three previous quarters, gives more
        // than 1.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("KKP"), context.billingQuartal) &&
                (patient.getLeistungCount(
                        Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("KKP"),
                        Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)
                ) > 1);
    }

    @Rule(
            name = "HzV spectrumK Krebsfrüherkennungsuntersuchung Mann (01731) nur 1 Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean cancerScreeningMenOncePerYear(RuleContext context, Patient patient) {
        // getBisJahresanfang supplies the quarters from the start of the billing quarter's year,
        // which the BIS_JAHRESANFANG requirement must have loaded. A second 01731 in that span is
        // reported.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01731"), context.billingQuartal) &&
                (patient.getLeistungCount(
                        Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01731"),
                        Quartal.getBisJahresanfang(context.billingQuartal)
                ) > 1);
    }

    @Rule(
            name = "HzV spectrumK Krebsfrüherkennungsuntersuchung Mann (01731) für Versicherten ab 45 Jahren abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean cancerScreeningMenUnderAge(RuleContext context, Patient patient, Date date) {
        // Age is taken on the treatment date, so a patient who is still 44 on that day is
        // reported.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01731"), context.billingQuartal, date) &&
                patient.getAlterAnTag(date) < 45;
    }

    @Rule(
            name = "HzV spectrumK Krebsfrüherkennungsuntersuchung Mann (01731) nicht neben 0004|0005 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean cancerScreeningMenWithGnr(RuleContext context, Patient patient, String gnrCode, Date date) {
        // gnrCode is matched on the same day as the 01731. The rule name lists 0004|0005 as the
        // codes meant.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01731"), context.billingQuartal, date) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr(gnrCode), context.billingQuartal, date);
    }

    @Rule(
            name = "HzV spectrumK Krebsfrüherkennungsuntersuchung Mann (01731) 1 Mal im Kalenderjahr möglich",
            action = ActionType.POTENTIAL,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean cancerScreeningMenPotential(RuleContext context, Patient patient, Date date) {
        // No potential is reported once a 01731 exists anywhere from the start of the year.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01731"), Quartal.getBisJahresanfang(context.billingQuartal))) {
            return false;
        }
        // A 0000 must exist in the billing quarter before any further checks.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal)) {
            return false;
        }
        // A 0004 or 0005 in the quarter rules the potential out, matching the exclusion in
        // cancerScreeningMenWithGnr.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }
        String lanr = patient.getLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), 1L, context.billingQuartal).getLanr();
        String lanr1 = patient.getLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), 1L, context.billingQuartal).getLanr();
        // Age above 44 mirrors the 45-year minimum in cancerScreeningMenUnderAge. The treatment
        // date itself must carry a 0000.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, date) &&
                patient.getAlterAnTag(date) > 44 &&
                "M".equals(patient.getGeschlecht()) &&
                lanr.equals(lanr1);
    }

    @Rule(
            name = "HzV spectrumK Krebsfrüherkennungsuntersuchung Mann (01731) nur bei Männern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean cancerScreeningMenOnlyMale(RuleContext context, Patient patient) {
        // "M".equals tolerates a null gender. A null or any other value counts as not male, and
        // the 01731 is reported.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01731"), context.billingQuartal) &&
                !"M".equals(patient.getGeschlecht());
    }

    @Rule(
            name = "HzV spectrumK Gesundheitsuntersuchung (01732) nur 1 Mal in zwei Kalenderjahren abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01732",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean healthCheckOncePerTwoYears(RuleContext context, Patient patient) {
        // getBisVorjahr supplies the quarters back to the start of the previous calendar year, as
        // loaded by BIS_VORJAHR. A second 01732 in that span is reported.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01732"), context.billingQuartal) &&
                (patient.getLeistungCount(
                        Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01732"),
                        Quartal.getBisVorjahr(context.billingQuartal)
                ) > 1);
    }

    @Rule(
            name = "HzV spectrumK Gesundheitsuntersuchung (01732) 1 Mal in zwei Kalenderjahren möglich",
            action = ActionType.POTENTIAL,
            gnr = "01732",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean healthCheckPotential(RuleContext context, Patient patient, Date date) {
        // Any 01732 since the start of the previous year rules out the potential.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01732"), Quartal.getBisVorjahr(context.billingQuartal))) {
            return false;
        }
        // A 0000 must exist in the billing quarter.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal)) {
            return false;
        }
        // A 0004 or 0005 in the quarter rules the potential out.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }
        String lanr = patient.getLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), 1L, context.billingQuartal).getLanr();
        String lanr1 = patient.getLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), 1L, context.billingQuartal).getLanr();
        // Above 34 means the patient is 35 or older on the treatment date, and that date must
        // carry a 0000.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, date) &&
                patient.getAlterAnTag(date) > 34 &&
                lanr.equals(lanr1);
    }

}
