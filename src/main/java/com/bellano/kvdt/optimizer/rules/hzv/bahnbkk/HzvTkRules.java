/*
 * Checks one patient's billed services in a quarterly billing run against the billing rules of the
 * nationwide TK HzV contract for practices whose KV is Hessen. Each annotated static method
 * returns true, or for two methods a non-null String, when its check finds a match. The two
 * @RulePrerequisite methods gate the rules. isHessen tests the KV and also fills the shared
 * impfZifferByDiagnose map, and isTkHzvPatient tests the patient's IK against hessenIkListe, HzV
 * status and the TK contract. The two vaccination rules read that map, so they depend on isHessen
 * having run before them. The quarters a rule looks back over are named in its @RuleRequirement;
 * methods marked daily = true take a treatment Date, and some POTENTIAL rules attach an APK or
 * parameters to the Action they receive.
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
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.LeistungPredicates;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@Rules(RuleCategory.HZV)
public class HzvTkRules {

    /**
     * Extra filter handed to hasLeistung by the U- and J-examination POTENTIAL rules, built from
     * the nine suffix strings listed here. Those rules are its only users, so changing the list
     * changes which 0000 entries they accept on a day.
     */
    private static final LanrSuffixPredicate kontaktLeistungen = new LanrSuffixPredicate("01", "02", "03", "34", "35",
            "36", "37", "38", "39");

    /**
     * Pipe-joined IK values handed as one string to Patient.hasIk in isTkHzvPatient, which is its
     * only reader. Adding or removing an entry means editing this string and keeping the |
     * separators between entries.
     */
    private static final String hessenIkListe = "100171007|100175502|100177504|100186801|100189405|100571001|100575506"
            + "|100577508|100586805|100589409|100971005|100975500|100977502|100986809|100989403|101300130|101302655"
            + "|101371001|101375506|101377508|101386805|101389409|101520363|101520900|101570104|101571003|101575508"
            + "|101575519|101576598|101576623|101577500|101578603|101586807|101589310|101589401|101771005|101775500"
            + "|101777502|101786809|101789403|102171012|102171023|102171432|102171864|102400510|102800499|103071002"
            + "|103075507|103077509|103086806|103089400|103170002|103471006|103475501|103477503|103486800|103489404"
            + "|104071004|104075509|104077501|104086808|104089402|104621748|104625695|105071007|105075502|105077504"
            + "|105086801|105089405|105171008|105175503|105177505|105186802|105189406|106271001|106275506|106277508"
            + "|106286805|106289409|106371002|106375507|106377509|106386806|106389400|106471003|106475508|106477500"
            + "|106486807|106489401|106571004|106575509|106577501|106586808|106589402|106771006|106775501|106777503"
            + "|106786800|106789404|107271003|107275508|107277500|107286807|107289401|107371004|107375509|107377501"
            + "|107386808|107389402|107871009|107875504|107877506|107886803|107889407|108071003|108075508|108077500"
            + "|108086807|108089401|108371006|108375501|108377013|108377503|108386800|108389404|108429333|108429344"
            + "|108429355|108429366|108432429|108433135|108433146|108433157|108433168|108433179|108433692|108434329"
            + "|108434363|108537276|108734300|108734333|109023665|109371008|109375503|109377505|109386802|109389406"
            + "|109530885|109530896|109530998|109571000|109575505|109577006|109577507|109586804|109589408|109720750"
            + "|109771002|109775507|109777509|109786806|109789400";
    /**
     * Maps a vaccination diagnosis code to a pipe-joined list of vaccination codes. The map is
     * static and shared, is filled only by isHessen, and is read by impfzifferWithoutDiagnose
     * (searching the values) and by impfDiagnoseWithoutZiffer (looking up by key). Until isHessen
     * has run, the map is empty and both readers find nothing.
     */
    private static final Map<String, String> impfZifferByDiagnose = new HashMap<>();
    /**
     * Looked up by impfzifferWithoutDiagnose to append a text after a vaccination code. A code
     * without an entry gets the empty default, leaving the code followed by a single space.
     */
    private static final Map<String, String> impfBeschreibung = new HashMap<>();

    /**
     * Prerequisite with a side effect: before answering whether the context's KV is Hessen, it
     * clears and refills impfZifferByDiagnose. The refill comes before the return, so the map ends
     * up with the same 15 entries whatever the KV turns out to be, and repeated calls leave it
     * unchanged.
     */
    @RulePrerequisite
    public static boolean isHessen(RuleContext ruleContext) {
        // EBM-Ziffern für Impfungen bestimmter Krankheiten in Abhängigkeit der Diagnosen (für Hessen)
        impfZifferByDiagnose.clear();
        impfZifferByDiagnose.put("Z23.5", "89124A|89124B|89124R");
        impfZifferByDiagnose.put("Z23.6", "89100A|89100B|89100R|89101A|89101B|89101R");
        impfZifferByDiagnose.put("Z23.7", "89116A|89116B|89116R|89117A|89117B");
        // Values are plain strings joined with |. impfzifferWithoutDiagnose matches them by
        // substring, so a short code such as 89119 is also found inside 89119R in this entry.
        impfZifferByDiagnose.put("Z23.8", "89103A|89103B|89104A|89104B|89114|89115A|89115B|89115R|89118A|89118B|89119"
                + "|89119R|89120|89120R");
        impfZifferByDiagnose.put("Z24.0", "89121A|89121B|89121R|89122A|89122B|89122R");
        impfZifferByDiagnose.put("Z24.1", "89102A|89102B|89102R|97059");
        impfZifferByDiagnose.put("Z24.4", "89113|89113A|89113B");
        impfZifferByDiagnose.put("Z24.5", "89123");
        impfZifferByDiagnose.put("Z24.6", "89105A|89105B|89105R|89106A|89106B|89107A|89107B|89107R|89108A|89108B|89108R");
        impfZifferByDiagnose.put("Z25.1", "89111|89112");
        impfZifferByDiagnose.put("Z25.8", "89110A|89110B|89125A|89125B|89126A|89126B|89127A|89127B|89128A|89128B"
                + "|89129A|89129B|90127A|90127B");
        impfZifferByDiagnose.put("Z27.1", "89300A|89300B|89303|89303R");
        impfZifferByDiagnose.put("Z27.3", "89400|89400R");
        impfZifferByDiagnose.put("Z27.4", "89301A|89301B");
        impfZifferByDiagnose.put("Z27.8", "89200A|89200B|89201A|89201B|89201R|89202A|89202B|89203A|89203B|89302"
                + "|89302R|89401A|89401B|89500A|89500B|89600A|89600B");

        // Only the KV test decides the result; the map refill above has no influence on it.
        return ruleContext.isKv("Hessen");
    }

    /**
     * Patient prerequisite: all three checks must hold. They are a listed IK, HzV status according
     * to the context, and enrolment in Hzv.BUNDESWEIT_TK. Because && short-circuits, a patient
     * whose IK is not in hessenIkListe never reaches the context or contract lookups.
     */
    @RulePrerequisite
    public static boolean isTkHzvPatient(RuleContext ruleContext, Patient patient) {
        return patient.hasIk(hessenIkListe) && ruleContext.isHzvPatient(patient)
                && patient.hasHzvVertrag(Hzv.BUNDESWEIT_TK);
    }

    /**
     * Counts the contract form of 0003 in the billing quarter and fires once a second entry
     * appears. For example, two entries give 2 > 1, while a single entry gives 1 > 1, which is
     * false. fallIndex is the number of entries allowed per quarter.
     */
    @Rule(name = "HzV TK Betreuungspauschale Chroniker (0003) einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean betreuungspauschaleChronikerOnce(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("0003");
        int fallIndex = 1;

        return patient.getLeistungCount(gnr, ruleContext.billingQuartal) > fallIndex;
    }

    @Rule(name = "HzV TK Betreuungspauschale Chroniker (0003) höchstens 4 Mal im Versichertenteilnahmejahr abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean betreuungspauschaleChronikerMax4(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("0003");
        int maxCount = 4;

        return patient
                .getLeistungCount(gnr, Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1,
                        ruleContext.quartalMinus2, ruleContext.quartalMinus3)) > maxCount;
    }

    /**
     * Fires when 0003 is billed in the quarter but no contract 0000 is present in the same
     * quarter. The presence of 0000 stands in for the required contact here. The same 0000 test
     * stands in for the Betreuarzt in the ePA, 01731 and 01732 rules below.
     */
    @Rule(
            name = "HzV TK Betreuungspauschale Chroniker (0003) benötigt mind. einen Arzt-Patienten-Kontakt im Quartal",
            action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean betreuungspauschaleRequiresKontakt(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0003"), ruleContext.billingQuartal) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal);
    }

    /**
     * Same once-per-quarter count as the 0003 rule, applied to 0004: a second 0004 in the billing
     * quarter fires.
     */
    @Rule(name = "HzV TK Vertreterpauschale (0004) einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0004", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean vertreterpauschaleOnce(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("0004");
        int fallIndex = 1;

        return patient.getLeistungCount(gnr, ruleContext.billingQuartal) > fallIndex;
    }

    /**
     * Daily check that is true only when both 0004 and 0005 fall on the given date in the billing
     * quarter. The two codes on different days of the same quarter do not fire it.
     */
    @Rule(name = "HzV TK Vertreterpauschale (0004) am Behandlungstag nicht neben Zielauftragspauschale (0005)"
            + " abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "0005", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean vertreterNotWithZielauftrag(RuleContext ruleContext, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004"), ruleContext.billingQuartal, date) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0005"), ruleContext.billingQuartal, date);
    }

    /**
     * Tests for the Betreuarzt by the presence of any 0000 in the quarter, so 1640 billed without
     * a 0000 fires. The later rules for 00030 to 00038, 1416, 1417, 0001, 1490, 00028, 00029 and
     * 3250 test the same idea the other way round, by the presence of 0004 or 0005.
     */
    @Rule(name = "HzV TK ePA-Start (1640) ist nur durch den Betreuarzt abrechenbar", action = ActionType.ENTFERNEN,
            gnr = "1640", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean epaStartOnlyBetreuer(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1640"), ruleContext.billingQuartal) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal);
    }

    /**
     * Once-per-quarter count for 1641, with the same arithmetic as the 0003 rule: a second entry
     * fires.
     */
    @Rule(name = "HzV TK ePA-Aktualisierung (1641) einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "1641", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean epaAktualisierungOnce(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("1641");
        int fallIndex = 1;

        return patient.getLeistungCount(gnr, ruleContext.billingQuartal) > fallIndex;
    }

    /**
     * Same 0000-presence test as epaStartOnlyBetreuer, applied to 1641.
     */
    @Rule(name = "HzV TK ePA-Aktualisierung (1641) ist nur durch den Betreuarzt abrechenbar ",
            action = ActionType.ENTFERNEN, gnr = "1641", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean epaAktualisierungOnlyBetreuer(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1641"), ruleContext.billingQuartal) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal);
    }

    /**
     * Once-per-quarter count for the video consultation code OVS, passed through the contract gnr
     * like the numeric codes.
     */
    @Rule(name = "HzV TK Videosprechstunde (OVS) einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "OVS", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean videosprechstundeOnce(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("OVS");
        int fallIndex = 1;

        return patient.getLeistungCount(gnr, ruleContext.billingQuartal) > fallIndex;
    }

    /**
     * First requires 01731 in the billing quarter, so old entries alone never fire. It then fires
     * when the count over the getBisJahresanfang range exceeds one. That range matches the
     * BIS_JAHRESANFANG requirement on the annotation.
     */
    @Rule(name = "HzV TK Krebsfrüherkennungsuntersuchung Männer (01731) nur einmal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean maennerKrebsOncePerYear(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01731");
        int fallIndex = 1;

        return patient.hasLeistung(gnr, ruleContext.billingQuartal) &&
                patient.getLeistungCount(gnr, Quartal.getBisJahresanfang(ruleContext.billingQuartal)) > fallIndex;
    }

    /**
     * Daily age check for the treatment date: ages 0 to 44 give a value below 45, so the rule
     * fires; age 45 and above pass.
     */
    @Rule(name = "HzV TK Krebsfrüherkennungsuntersuchung Männer (01731) nicht unter 45 Jahren abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean maennerKrebsTooYoung(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01731");
        int alterMin = 45;

        return patient.hasLeistung(gnr, ruleContext.billingQuartal, date) &&
                patient.getAlterAnTag(date) < alterMin;
    }

    /**
     * Suggests 01731 for the treatment day when it has not been billed in the year-start range and
     * the remaining conditions hold.
     */
    @Rule(name = "HzV TK Krebsfrüherkennungsuntersuchung Männer (01731)"
            + " einmal im Kalenderjahr abrechenbar", action = ActionType.POTENTIAL, gnr = "01731",
            hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean maennerKrebsYearlyPotential(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01731");
        int alterMin = 45;

        // Both the contract form here and the plain code in the next check are tested, so an
        // earlier billing in either form blocks the suggestion.
        if (patient.hasLeistung(gnr, Quartal.getBisJahresanfang(ruleContext.billingQuartal)))
            return false;
        if (patient.hasLeistung("01731", Quartal.getBisJahresanfang(ruleContext.billingQuartal)))
            return false;

        // alterMin - 1 is 44, so ages from 45 pass, the same boundary the too-young rule uses. The
        // 0000 check looks at the whole quarter, not just the treatment day. Geschlecht must equal
        // exactly M.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal) &&
                patient.getAlterAnTag(date) > alterMin - 1 &&
                patient.getGeschlecht().equals("M") );
    }

    /**
     * Same 0000-presence Betreuarzt test as the ePA rules, applied to 01731.
     */
    @Rule(name = "HzV TK Krebsfrüherkennungsuntersuchung Männer (01731) ist nur durch den Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean maennerKrebsOnlyBetreuer(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01731"), ruleContext.billingQuartal) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal);
    }

    /**
     * Any Geschlecht value other than exactly M fires, because String.equals is case-sensitive and
     * does no trimming; for example, lower-case m or an empty string would fire.
     */
    @Rule(name = "HzV TK Krebsfrüherkennungsuntersuchung Männer (01731) ist nur bei Männern abrechenbar ",
            action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean maennerKrebsOnlyMen(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01731"), ruleContext.billingQuartal) &&
                !patient.getGeschlecht().equals("M");
    }

    /**
     * Requires 01732 in the billing quarter, then fires when the count over the getBisVorjahr
     * range, which the BIS_VORJAHR requirement names, exceeds one.
     */
    @Rule(name = "HzV TK Gesundheitsuntersuchung (01732) nur einmal in 2 Kalenderjahren abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean gesundheitsuntersuchungTwoYears(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01732");
        int fallIndex = 1;

        return patient.hasLeistung(gnr, ruleContext.billingQuartal) &&
                patient.getLeistungCount(gnr, Quartal.getBisVorjahr(ruleContext.billingQuartal)) > fallIndex;
    }

    /**
     * Suggests 01732 for the treatment day when it has not been billed since the getBisVorjahr
     * range began. A 0000 on that same day and a high enough age are also required.
     */
    @Rule(name = "HzV TK Gesundheitsuntersuchung (01732) ab 36. Lebensjahr möglich",
            action = ActionType.POTENTIAL, gnr = "01732", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean gesundheitsuntersuchungFromAge36(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01732");
        int alterMin = 36;

        // As in the 01731 potential rule, both the contract form and the plain code are checked,
        // so either earlier billing suppresses the suggestion.
        if (patient.hasLeistung(gnr, Quartal.getBisVorjahr(ruleContext.billingQuartal)))
            return false;
        if (patient.hasLeistung("01732", Quartal.getBisVorjahr(ruleContext.billingQuartal)))
            return false;

        // With alterMin 36, the test alterMin - 2 gives 34, so ages 35 and up pass. Age 35 is the
        // 36th year of life named in the rule. Unlike the 01731 potential, 0000 must fall on the
        // treatment date itself.
        return (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal, date) &&
                patient.getAlterAnTag(date) > alterMin - 2);
    }

    /**
     * With alterMin - 1 = 35, ages 0 to 34 fire. This is the mirror image of the age 35+ window in
     * the potential rule above.
     */
    @Rule(name = "HzV TK Patient ist zu jung für Gesundheitsuntersuchung (01732)",
            action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean gesundheitsuntersuchungTooYoung(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01732");
        int alterMin = 36;

        return patient.hasLeistung(gnr, ruleContext.billingQuartal, date) &&
                patient.getAlterAnTag(date) < alterMin - 1;
    }

    /**
     * Same 0000-presence Betreuarzt test, applied to 01732.
     */
    @Rule(name = "HzV TK Gesundheitsuntersuchung (01732) ist nur durch den Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean gesundheitsuntersuchungOnlyBetreuer(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"), ruleContext.billingQuartal) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal);
    }

    /**
     * Suggests 01745 on the treatment day for patients aged 35 and up (alterMin - 2 = 34, strict
     * >). It requires a 0000 anywhere in the quarter. Earlier billing of 01745 or 01746 in the
     * getBisVorjahr range, in contract or plain form, blocks the suggestion.
     */
    @Rule(name = "HzV TK Hautkrebsscreening (01745) ab dem 36. Lebensjahr möglich", action = ActionType.POTENTIAL,
            gnr = "01745", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean hautkrebsscreeningFromAge36(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01745|01746");
        int alterMin = 36;

        if (patient.hasLeistung(gnr, Quartal.getBisVorjahr(ruleContext.billingQuartal)))
            return false;
        if (patient.hasLeistung("01745|01746", Quartal.getBisVorjahr(ruleContext.billingQuartal)))
            return false;

        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal) &&
                patient.getAlterAnTag(date) > alterMin - 2;
    }

    /**
     * The look-back uses getBisVorjahrOhneAq, a range that by its name leaves out the billing
     * quarter. So the current 01745 is not also counted as the earlier one. A current entry plus
     * any entry in that range fires.
     */
    @Rule(name = "HzV TK Hautkrebsscreening (01745) nur einmal in 2 Kalenderjahren abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01745", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean hautkrebsscreeningTwoYears(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01745"), ruleContext.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01745"),
                        Quartal.getBisVorjahrOhneAq(ruleContext.billingQuartal));
    }

    /**
     * Ages 0 to 34 fire (alterMin - 1 = 35), matching the 35+ window of the potential rule.
     */
    @Rule(name = "HzV TK Patient ist zu jung für Hautkrebsvorsorge (01745)",
            action = ActionType.ENTFERNEN, gnr = "01745", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean hautkrebsscreeningTooYoung(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01745");
        int alterMin = 36;

        return patient.hasLeistung(gnr, ruleContext.billingQuartal, date) &&
                patient.getAlterAnTag(date) < alterMin - 1;
    }

    /**
     * The gnr parameter is supplied by the caller and is wrapped in the contract form before the
     * same-day test. The rule fires when 01745 and that code fall on the same treatment date.
     */
    @Rule(name = "HzV TK Hautkrebsscreening (01745) am Behandlungstag nicht neben 0004,0005 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0004|0005", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean hautkrebsNotWithPauschalen(RuleContext ruleContext, Patient patient, String gnr, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01745"), ruleContext.billingQuartal, date) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(gnr), ruleContext.billingQuartal, date);
    }

    /**
     * Quarter-level check: 01745 together with any of the pipe-joined 01732|01746 in the same
     * billing quarter fires, whatever the days.
     */
    @Rule(name = "HzV TK Hautkrebsscreening (01745) im Behandlungsfall nicht neben 01732,01746 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01745", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean hautkrebsNotWithZuschlag(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01745"), ruleContext.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732|01746"), ruleContext.billingQuartal);
    }

    /**
     * Daily check: 01746 fires when no 01732 falls on the same date, even if 01732 is billed on
     * another day of the quarter.
     */
    @Rule(name = "HzV TK Zuschlag Hautkrebsscreening zur 01732 (01746)"
            + " nur neben Gesundheitsuntersuchung (01732) abrechenbar", action = ActionType.ENTFERNEN,
            gnr = "01746", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean hautkrebsZuschlagRequires01732(RuleContext ruleContext, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01746"), ruleContext.billingQuartal, date) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"), ruleContext.billingQuartal, date);
    }

    /**
     * Ages 0 to 34 fire (alterMin - 1 = 35), the same boundary used for 01745.
     */
    @Rule(name = "HzV TK Patient ist zu jung für Zuschlag Hautkrebsscreening zur 01732 (01746)",
            action = ActionType.ENTFERNEN, gnr = "01746", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean hautkrebsZuschlagTooYoung(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01746");
        int alterMin = 36;

        return patient.hasLeistung(gnr, ruleContext.billingQuartal, date) &&
                patient.getAlterAnTag(date) < alterMin - 1;
    }

    /**
     * Same current-plus-earlier test as hautkrebsscreeningTwoYears, applied to 01746 with
     * getBisVorjahrOhneAq as the earlier range.
     */
    @Rule(name = "HzV TK Zuschlag Hautkrebsscreening zur 01732 (01746) nur einmal in 2 Kalenderjahren abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01746", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean hautkrebsZuschlagTwoYears(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01746"), ruleContext.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01746"),
                        Quartal.getBisVorjahrOhneAq(ruleContext.billingQuartal));
    }

    /**
     * Suggests 01746 for patients aged 35 and up (alterMin - 2 = 34) who have 01732 in the quarter
     * and no 01746 in the getBisVorjahr range.
     */
    @Rule(name = "HzV TK Zuschlag Hautkrebsscreening zur 01732 (01746) ab dem 36. Lebensjahr möglich",
            action = ActionType.POTENTIAL, gnr = "01746", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean hautkrebsZuschlagFromAge36(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01746");
        int alterMin = 36;

        // This early exit checks the plain codes 01745|01746 over the look-back range. The
        // contract form of 01746 is checked separately in the return expression below.
        if (patient.hasLeistung("01745|01746", Quartal.getBisVorjahr(ruleContext.billingQuartal)))
            return false;

        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"), ruleContext.billingQuartal) &&
                !patient.hasLeistung(gnr, Quartal.getBisVorjahr(ruleContext.billingQuartal)) &&
                patient.getAlterAnTag(date) > alterMin - 2;
    }

    /**
     * Suggests 01707 on a day with a 0000 when none was billed in this or the previous quarter.
     * alterWochen * 7 + 1 = 36, so ages of 0 to 35 days qualify. This matches the removal rule
     * that fires above 35 days.
     */
    @Rule(name = "HzV TK erweitertes Neugeborenenscreening (01707) einmal bis 5. Lebenswoche möglich ",
            action = ActionType.POTENTIAL, gnr = "01707", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean neugeborenenscreeningPotential(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01707");
        int alterWochen = 5;

        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal, date) &&
                !patient.hasLeistung(gnr, Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)) &&
                (patient.getAlterInTage(date) < alterWochen * 7 + 1);
    }

    /**
     * Requires 01707 in the billing quarter, then counts it over the billing and previous quarter.
     * A second entry, even one from the previous quarter, fires (2 > 1).
     */
    @Rule(name = "HzV TK erweitertes Neugeborenenscreening (01707) nur einmal bis 5. Lebenswoche möglich",
            action = ActionType.ENTFERNEN, gnr = "01707", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean neugeborenenscreeningOnce(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01707");
        int maxCount = 1;

        return patient.hasLeistung(gnr, ruleContext.billingQuartal) &&
                patient.getLeistungCount(gnr,
                        Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)) > maxCount;
    }

    /**
     * Fires when 01707 is billed on a day when the age in days exceeds 35 (5 weeks * 7). Day 35
     * itself is still allowed.
     */
    @Rule(name = "HzV TK erweitertes Neugeborenenscreening (01707) nur bis 5. Lebenswoche möglich",
            action = ActionType.ENTFERNEN, gnr = "01707", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean neugeborenenscreeningUntilWeek5(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01707");
        int alterWochen = 5;

        return patient.hasLeistung(gnr, ruleContext.billingQuartal, date) &&
                patient.getAlterInTage(date) > alterWochen * 7;
    }

    /**
     * Suggests U1 and ties the suggestion to the day's contact entry through the Action's APK. The
     * checks run in order: a filtered 0000 on the date, then no 01711 in the billing or previous
     * quarter, then an age of 0 to 2 days.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U1 (01711) einmal bis 2. Lebenstag möglich",
            action = ActionType.POTENTIAL, gnr = "01711", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u1Potential(RuleContext ruleContext, Patient patient, Date date, Action action) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01711");
        int alterTage = 2;

        // kontaktLeistungen narrows which 0000 entries on the date count. Every U and J potential
        // rule applies the same filter.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal, date,
                kontaktLeistungen))
            return false;

        if (patient.hasLeistung(gnr, Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)))
            return false;

        // alterTage + 1 = 3, so ages of 0, 1 and 2 days qualify. The removal rule u1OnlyUntilDay2
        // fires from day 3.
        if (patient.getAlterInTage(date) < alterTage + 1) {
            // The APK is built from the 0000 entry at index 1 on that date in the billing quarter.
            // It is set only on the branch that returns true, so a rejected case leaves the Action
            // untouched.
            action.setAPK(new APK(patient.getLeistungAnTag(Hzv.BUNDESWEIT_TK.gnr("0000"), 1,
                    ruleContext.billingQuartal, date)));
            return true;
        }

        return false;
    }

    /**
     * Requires 01711 in the billing quarter, then fires when the count over the billing and
     * previous quarter exceeds one. This is the same pattern as every U-examination once rule
     * below.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U1 (01711) nur einmal bis 2. Lebenstag möglich",
            action = ActionType.ENTFERNEN, gnr = "01711", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u1Once(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01711");
        int maxCount = 1;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal))
            return false;

        return patient.getLeistungCount(gnr,
                Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)) > maxCount;
    }

    /**
     * Fires when 01711 falls on a day when the age exceeds 2 days, the complement of the 0 to 2
     * day window above.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U1 (01711) nur bis 2. Lebenstag möglich",
            action = ActionType.ENTFERNEN, gnr = "01711", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u1OnlyUntilDay2(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01711");
        int alterTage = 2;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal, date))
            return false;

        return patient.getAlterInTage(date) > alterTage;
    }

    /**
     * alterTage = 2 is used twice: as a day limit and as a week count. The window is > 2 and < 2 *
     * 7 + 1 = 15, so ages of 3 to 14 days qualify. The surrounding steps are the same as in
     * u1Potential, including the APK taken from the day's index-1 0000 entry.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U2 (01712) am 3. bis 14. Lebenstag möglich",
            action = ActionType.POTENTIAL, gnr = "01712", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u2Potential(RuleContext ruleContext, Patient patient, Date date, Action action) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01712");
        int alterTage = 2;

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal, date,
                kontaktLeistungen))
            return false;

        if (patient.hasLeistung(gnr, Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)))
            return false;

        if (patient.getAlterInTage(date) > alterTage &&
                patient.getAlterInTage(date) < alterTage * 7 + 1) {
            action.setAPK(new APK(patient.getLeistungAnTag(Hzv.BUNDESWEIT_TK.gnr("0000"), 1,
                    ruleContext.billingQuartal, date)));
            return true;
        }

        return false;
    }

    /**
     * Same once pattern as u1Once, applied to 01712 over the billing and previous quarter.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U2 (01712) nur einmal bis 14. Lebenstag möglich",
            action = ActionType.ENTFERNEN, gnr = "01712", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u2Once(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01712");
        int maxCount = 1;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal))
            return false;

        return patient.getLeistungCount(gnr,
                Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)) > maxCount;
    }

    /**
     * alterTage * 7 = 14, so 01712 on day 15 or later fires; day 14 is still allowed, matching the
     * potential window.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U2 (01712) nur bis 14. Lebenstag möglich",
            action = ActionType.ENTFERNEN, gnr = "01712", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u2UntilDay14(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01712");
        int alterTage = 2;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal, date))
            return false;

        return patient.getAlterInTage(date) > alterTage * 7;
    }

    /**
     * alterTage + 1 = 3, so 01712 on day 0, 1 or 2 fires; day 3 is the first allowed day.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U2 (01712) erst ab 3. Lebenstag möglich",
            action = ActionType.ENTFERNEN, gnr = "01712", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u2FromDay3(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01712");
        int alterTage = 2;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal, date))
            return false;

        return patient.getAlterInTage(date) < alterTage + 1;
    }

    /**
     * The window is > 2 * 7 = 14 and < 7 * 7 + 1 = 50, so ages of 15 to 49 days qualify. Both
     * bounds are week counts multiplied out. The other steps match u1Potential.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U3 (01713) in der 3. bis 8. Lebenswoche möglich ",
            action = ActionType.POTENTIAL, gnr = "01713", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u3Potential(RuleContext ruleContext, Patient patient, Date date, Action action) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01713");
        int alterTageMin = 2;
        int alterTageMax = 7;

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal, date,
                kontaktLeistungen))
            return false;

        if (patient.hasLeistung(gnr, Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)))
            return false;

        if (patient.getAlterInTage(date) > alterTageMin * 7 &&
                patient.getAlterInTage(date) < alterTageMax * 7 + 1) {
            action.setAPK(new APK(patient.getLeistungAnTag(Hzv.BUNDESWEIT_TK.gnr("0000"), 1,
                    ruleContext.billingQuartal, date)));
            return true;
        }

        return false;
    }

    /**
     * Same once pattern, applied to 01713.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U3 (01713) nur einmal bis 8. Lebenswoche möglich",
            action = ActionType.ENTFERNEN, gnr = "01713", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u3Once(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01713");
        int maxCount = 1;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal))
            return false;

        return patient.getLeistungCount(gnr,
                Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)) > maxCount;
    }

    /**
     * alterTage = 7 is a week count here: 7 * 7 = 49, so day 50 or later fires.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U3 (01713) nur bis 8. Lebenswoche möglich",
            action = ActionType.ENTFERNEN, gnr = "01713", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u3UntilWeek8(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01713");
        int alterTage = 7;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal, date))
            return false;

        return patient.getAlterInTage(date) > alterTage * 7;
    }

    /**
     * 2 * 7 + 1 = 15, so 01713 on day 14 or earlier fires, the complement of the lower bound in
     * u3Potential.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U3 (01713) erst ab 3. Lebenswoche möglich",
            action = ActionType.ENTFERNEN, gnr = "01713", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u3FromWeek3(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01713");
        int alterTage = 2;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal, date))
            return false;

        return patient.getAlterInTage(date) < alterTage * 7 + 1;
    }

    /**
     * Unlike the earlier U rules, the bounds here are plain day counts: > 30 and < 136, so ages of
     * 31 to 135 days qualify.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U4 (01714) im 2. bis 4.5 Lebensmonat möglich",
            action = ActionType.POTENTIAL, gnr = "01714", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u4Potential(RuleContext ruleContext, Patient patient, Date date, Action action) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01714");
        int alterTageMin = 30;
        int alterTageMax = 135;

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal, date,
                kontaktLeistungen))
            return false;

        if (patient.hasLeistung(gnr, Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)))
            return false;

        if (patient.getAlterInTage(date) > alterTageMin &&
                patient.getAlterInTage(date) < alterTageMax + 1) {
            action.setAPK(new APK(patient.getLeistungAnTag(Hzv.BUNDESWEIT_TK.gnr("0000"), 1,
                    ruleContext.billingQuartal, date)));
            return true;
        }

        return false;
    }

    /**
     * Same once pattern, applied to 01714.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U4 (01714) nur einmal bis 4.5 Lebensmonat möglich",
            action = ActionType.ENTFERNEN, gnr = "01714", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u4Once(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01714");
        int maxCount = 1;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal))
            return false;

        return patient.getLeistungCount(gnr,
                Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)) > maxCount;
    }

    /**
     * Fires when 01714 is billed after day 135, the upper bound of the potential window.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U4 (01714) nur bis 4.5 Lebensmonat möglich",
            action = ActionType.ENTFERNEN, gnr = "01714", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u4UntilMonth45(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01714");
        int alterTage = 135;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal, date))
            return false;

        return patient.getAlterInTage(date) > alterTage;
    }

    /**
     * alterTage + 1 = 31, so 01714 on day 30 or earlier fires; day 31 is the first allowed day.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U4 (01714) erst ab 2. Lebensmonat möglich",
            action = ActionType.ENTFERNEN, gnr = "01714", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u4FromMonth2(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01714");
        int alterTage = 30;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal, date))
            return false;

        return patient.getAlterInTage(date) < alterTage + 1;
    }

    /**
     * Day window > 120 and < 241, so ages of 121 to 240 days qualify. The other steps match
     * u1Potential.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U5 (01715) im 5. bis 8. Lebensmonat möglich",
            action = ActionType.POTENTIAL, gnr = "01715", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u5Potential(RuleContext ruleContext, Patient patient, Date date, Action action) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01715");
        int alterTageMin = 120;
        int alterTageMax = 240;

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal, date,
                kontaktLeistungen))
            return false;

        if (patient.hasLeistung(gnr, Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)))
            return false;

        if (patient.getAlterInTage(date) > alterTageMin &&
                patient.getAlterInTage(date) < alterTageMax + 1) {
            action.setAPK(new APK(patient.getLeistungAnTag(Hzv.BUNDESWEIT_TK.gnr("0000"), 1,
                    ruleContext.billingQuartal, date)));
            return true;
        }

        return false;
    }

    /**
     * Same once pattern, applied to 01715.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U5 (01715) nur einmal bis 8. Lebensmonat möglich",
            action = ActionType.ENTFERNEN, gnr = "01715", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u5Once(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01715");
        int maxCount = 1;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal))
            return false;

        return patient.getLeistungCount(gnr,
                Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)) > maxCount;
    }

    /**
     * Fires when 01715 is billed after day 240.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U5 (01715) nur bis 8. Lebensmonat möglich",
            action = ActionType.ENTFERNEN, gnr = "01715", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u5UntilMonth8(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01715");
        int alterTage = 240;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal, date))
            return false;

        return patient.getAlterInTage(date) > alterTage;
    }

    /**
     * alterTage + 1 = 121, so 01715 on day 120 or earlier fires.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U5 (01715) erst ab 5. Lebensmonat möglich",
            action = ActionType.ENTFERNEN, gnr = "01715", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u5FromMonth5(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01715");
        int alterTage = 120;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal, date))
            return false;

        return patient.getAlterInTage(date) < alterTage + 1;
    }

    /**
     * Day window > 240 and < 421, so ages of 241 to 420 days qualify. The lower bound equals the
     * upper bound of U5, so the two windows do not overlap.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U6 (01716) im 9. bis 14. Lebensmonat möglich ",
            action = ActionType.POTENTIAL, gnr = "01716", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u6Potential(RuleContext ruleContext, Patient patient, Date date, Action action) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01716");
        int alterTageMin = 240;
        int alterTageMax = 420;

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal, date,
                kontaktLeistungen))
            return false;

        if (patient.hasLeistung(gnr, Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)))
            return false;

        if (patient.getAlterInTage(date) > alterTageMin &&
                patient.getAlterInTage(date) < alterTageMax + 1) {
            action.setAPK(new APK(patient.getLeistungAnTag(Hzv.BUNDESWEIT_TK.gnr("0000"), 1,
                    ruleContext.billingQuartal, date)));
            return true;
        }

        return false;
    }

    /**
     * Same once pattern, applied to 01716.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U6 (01716) nur einmal bis 14. Lebensmonat möglich",
            action = ActionType.ENTFERNEN, gnr = "01716", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u6Once(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01716");
        int maxCount = 1;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal))
            return false;

        return patient.getLeistungCount(gnr,
                Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)) > maxCount;
    }

    /**
     * alterTage = 60 is multiplied by 7 to give 420 days, the same limit u6Potential uses
     * directly.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U6 (01716) nur bis 14. Lebensmonat möglich",
            action = ActionType.ENTFERNEN, gnr = "01716", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u6UntilMonth14(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01716");
        int alterTage = 60;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal, date))
            return false;

        return patient.getAlterInTage(date) > alterTage * 7;
    }

    /**
     * alterTage + 1 = 241, so 01716 on day 240 or earlier fires.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U6 (01716) erst ab 9. Lebensmonat möglich",
            action = ActionType.ENTFERNEN, gnr = "01716", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u6FromMonth9(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01716");
        int alterTage = 240;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal, date))
            return false;

        return patient.getAlterInTage(date) < alterTage + 1;
    }

    /**
     * Day window > 570 and < 811, so ages of 571 to 810 days qualify. The other steps match
     * u1Potential.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U7 (01717) im 20. bis 27. Lebensmonat möglich",
            action = ActionType.POTENTIAL, gnr = "01717", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7Potential(RuleContext ruleContext, Patient patient, Date date, Action action) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01717");
        int alterTageMin = 570;
        int alterTageMax = 810;

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal, date,
                kontaktLeistungen))
            return false;

        if (patient.hasLeistung(gnr, Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)))
            return false;

        if (patient.getAlterInTage(date) > alterTageMin &&
                patient.getAlterInTage(date) < alterTageMax + 1) {
            action.setAPK(new APK(patient.getLeistungAnTag(Hzv.BUNDESWEIT_TK.gnr("0000"), 1,
                    ruleContext.billingQuartal, date)));
            return true;
        }

        return false;
    }

    /**
     * Same once pattern, applied to 01717.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U7 (01717) nur einmal bis 27. Lebensmonat möglich",
            action = ActionType.ENTFERNEN, gnr = "01717", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7Once(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01717");
        int maxCount = 1;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal))
            return false;

        return patient.getLeistungCount(gnr,
                Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)) > maxCount;
    }

    /**
     * Fires when 01717 is billed after day 810.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U7 (01717) nur bis 27. Lebensmonat möglich",
            action = ActionType.ENTFERNEN, gnr = "01717", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u7UntilMonth27(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01717");
        int alterTage = 810;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal, date))
            return false;

        return patient.getAlterInTage(date) > alterTage;
    }

    /**
     * alterTage + 1 = 571, so 01717 on day 570 or earlier fires.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U7 (01717) erst ab 21. Lebensmonat möglich",
            action = ActionType.ENTFERNEN, gnr = "01717", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u7FromMonth21(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01717");
        int alterTage = 570;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal, date))
            return false;

        return patient.getAlterInTage(date) < alterTage + 1;
    }

    /**
     * Day window > 960 and < 1141, so ages of 961 to 1140 days qualify. The other steps match
     * u1Potential.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U7a (01723) im 33. bis 38. Lebensmonat möglich ",
            action = ActionType.POTENTIAL, gnr = "01723", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7aPotential(RuleContext ruleContext, Patient patient, Date date, Action action) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01723");
        int alterTageMin = 960;
        int alterTageMax = 1140;

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal, date,
                kontaktLeistungen))
            return false;

        if (patient.hasLeistung(gnr, Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)))
            return false;

        if (patient.getAlterInTage(date) > alterTageMin &&
                patient.getAlterInTage(date) < alterTageMax + 1) {
            action.setAPK(new APK(patient.getLeistungAnTag(Hzv.BUNDESWEIT_TK.gnr("0000"), 1,
                    ruleContext.billingQuartal, date)));
            return true;
        }

        return false;
    }

    /**
     * Same once pattern, applied to 01723.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U7a (01723) nur einmal bis 38. Lebensmonat möglich",
            action = ActionType.ENTFERNEN, gnr = "01723", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u7aOnce(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01723");
        int maxCount = 1;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal))
            return false;

        return patient.getLeistungCount(gnr,
                Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)) > maxCount;
    }

    /**
     * Fires when 01723 is billed after day 1140.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U7a (01723) nur bis 38. Lebensmonat möglich ",
            action = ActionType.ENTFERNEN, gnr = "01723", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u7aUntilMonth38(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01723");
        int alterTage = 1140;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal, date))
            return false;

        return patient.getAlterInTage(date) > alterTage;
    }

    /**
     * alterTage + 1 = 961, so 01723 on day 960 or earlier fires.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U7a (01723) erst ab 33. Lebensmonat möglich",
            action = ActionType.ENTFERNEN, gnr = "01723", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u7aFromMonth33(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01723");
        int alterTage = 960;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal, date))
            return false;

        return patient.getAlterInTage(date) < alterTage + 1;
    }

    /**
     * Day window > 1260 and < 1501, so ages of 1261 to 1500 days qualify. The other steps match
     * u1Potential.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U8 (01718) im 43. bis 50. Lebensmonat möglich",
            action = ActionType.POTENTIAL, gnr = "01718", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u8Potential(RuleContext ruleContext, Patient patient, Date date, Action action) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01718");
        int alterTageMin = 1260;
        int alterTageMax = 1500;

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal, date,
                kontaktLeistungen))
            return false;

        if (patient.hasLeistung(gnr, Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)))
            return false;

        if (patient.getAlterInTage(date) > alterTageMin &&
                patient.getAlterInTage(date) < alterTageMax + 1) {
            action.setAPK(new APK(patient.getLeistungAnTag(Hzv.BUNDESWEIT_TK.gnr("0000"), 1,
                    ruleContext.billingQuartal, date)));
            return true;
        }

        return false;
    }

    /**
     * Same once pattern, applied to 01718.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U8 (01718) nur einmal bis 50. Lebensmonat möglich",
            action = ActionType.ENTFERNEN, gnr = "01718", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u8Once(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01718");
        int maxCount = 1;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal))
            return false;

        return patient.getLeistungCount(gnr,
                Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)) > maxCount;
    }

    /**
     * Fires when 01718 is billed after day 1500.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U8 (01718) nur bis 50. Lebensmonat möglich",
            action = ActionType.ENTFERNEN, gnr = "01718", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u8UntilMonth50(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01718");
        int alterTage = 1500;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal, date))
            return false;

        return patient.getAlterInTage(date) > alterTage;
    }

    /**
     * alterTage = 180 is a week count: 180 * 7 + 1 = 1261, so 01718 on day 1260 or earlier fires.
     * This is the same boundary u8Potential expresses in days.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U8 (01718) erst ab 43. Lebensmonat möglich ",
            action = ActionType.ENTFERNEN, gnr = "01718", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u8FromMonth43(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01718");
        int alterTage = 180;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal, date))
            return false;

        return patient.getAlterInTage(date) < alterTage * 7 + 1;
    }

    /**
     * Day window > 1710 and < 1981, so ages of 1711 to 1980 days qualify. The other steps match
     * u1Potential.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U9 (01719) im 58. bis 66. Lebensmonat möglich ",
            action = ActionType.POTENTIAL, gnr = "01719", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u9Potential(RuleContext ruleContext, Patient patient, Date date, Action action) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01719");
        int alterTageMin = 1710;
        int alterTageMax = 1980;

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal, date,
                kontaktLeistungen))
            return false;

        if (patient.hasLeistung(gnr, Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)))
            return false;

        if (patient.getAlterInTage(date) > alterTageMin &&
                patient.getAlterInTage(date) < alterTageMax + 1) {
            action.setAPK(new APK(patient.getLeistungAnTag(Hzv.BUNDESWEIT_TK.gnr("0000"), 1,
                    ruleContext.billingQuartal, date)));
            return true;
        }

        return false;
    }

    /**
     * Same once pattern, applied to 01719.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U9 (01719) nur einmal bis 66. Lebensmonat möglich",
            action = ActionType.ENTFERNEN, gnr = "01719", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean u9Once(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01719");
        int maxCount = 1;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal))
            return false;

        return patient.getLeistungCount(gnr,
                Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)) > maxCount;
    }

    /**
     * Fires when 01719 is billed after day 1980.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U9 (01719) nur bis 66. Lebensmonat möglich",
            action = ActionType.ENTFERNEN, gnr = "01719", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u9UntilMonth66(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01719");
        int alterTage = 1980;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal, date))
            return false;

        return patient.getAlterInTage(date) > alterTage;
    }

    /**
     * alterTage + 1 = 1711, so 01719 on day 1710 or earlier fires.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung U9 (01719) erst ab 58. Lebensmonat möglich",
            action = ActionType.ENTFERNEN, gnr = "01719", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean u9FromMonth58(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01719");
        int alterTage = 1710;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal, date))
            return false;

        return patient.getAlterInTage(date) < alterTage + 1;
    }

    /**
     * J1 uses the age value from getAlterAnTag instead of days, and it looks back over the
     * getBisVorvorjahr range instead of two quarters. The filtered-0000 and APK steps are the same
     * as in the U rules.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung J1 (01720) im 13. bis 15. Lebensjahr möglich",
            action = ActionType.POTENTIAL, gnr = "01720", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean j1Potential(RuleContext ruleContext, Patient patient, Date date, Action action) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01720");
        int alterJahreMin = 13;
        int alterJahreMax = 15;

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal, date,
                kontaktLeistungen))
            return false;

        // A J1 anywhere in the getBisVorvorjahr range, the range its BIS_VORVORJAHR requirement
        // names, blocks the suggestion.
        if (patient.hasLeistung(gnr, Quartal.getBisVorvorjahr(ruleContext.billingQuartal)))
            return false;

        // alterJahreMin - 2 = 11 and the upper bound is strict, so ages 12, 13 and 14 qualify.
        // These are the same bounds j1FromAge13 and j1UntilAge15 enforce.
        if (patient.getAlterAnTag(date) > alterJahreMin - 2 &&
                patient.getAlterAnTag(date) < alterJahreMax) {
            action.setAPK(new APK(patient.getLeistungAnTag(Hzv.BUNDESWEIT_TK.gnr("0000"), 1,
                    ruleContext.billingQuartal, date)));
            return true;
        }

        return false;
    }

    /**
     * Requires 01720 in the billing quarter, then fires when the count over the getBisVorvorjahr
     * range exceeds one.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung J1 (01720) nur einmal bis 15. Lebensjahr möglich ",
            action = ActionType.ENTFERNEN, gnr = "01720", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean j1Once(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01720");
        int maxCount = 1;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal))
            return false;

        return patient.getLeistungCount(gnr, Quartal.getBisVorvorjahr(ruleContext.billingQuartal)) > maxCount;
    }

    /**
     * alterJahre - 1 = 14, so 01720 billed at age 15 or older fires.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung J1 (01720) nur bis 15. Lebensjahr möglich ",
            action = ActionType.ENTFERNEN, gnr = "01720", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean j1UntilAge15(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01720");
        int alterJahre = 15;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal, date))
            return false;

        return patient.getAlterAnTag(date) > alterJahre - 1;
    }

    /**
     * alterJahre - 1 = 12, so 01720 billed below age 12 fires. Ages 12 to 14 pass both J1 age
     * rules.
     */
    @Rule(name = "HzV TK Kindervorsorgeuntersuchung J1 (01720) erst ab 13. Lebensjahr möglich",
            action = ActionType.ENTFERNEN, gnr = "01720", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean j1FromAge13(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01720");
        int alterJahre = 13;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal, date))
            return false;

        return patient.getAlterAnTag(date) < alterJahre - 1;
    }

    /**
     * Flags a vaccination code in the quarter when the patient has no diagnosis starting with Z2
     * and qualifier G. It also fills the Diagnose and Impfung placeholders of the rule name on the
     * Action.
     */
    @Rule(name = "Impfziffer {Impfung} ohne gesicherte Impfdiagnose {Diagnose}", action = ActionType.UEBERPRUEFEN,
            gnr = "89*", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean impfzifferWithoutDiagnose(RuleContext ruleContext, Patient patient, Action action,
                                                    String gnr) {
        // The gnr parameter comes from the caller and is wrapped in the contract form. Without
        // that code in the quarter nothing is flagged.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(gnr), ruleContext.billingQuartal))
            return false;

        // Any Z2-prefixed diagnosis with qualifier G clears the case, even one that does not
        // belong to this code according to impfZifferByDiagnose.
        if (patient.hasDiagnoseBeginntMit("Z2", "G", ruleContext.billingQuartal))
            return false;

        // The key is found by scanning the values for one that contains gnr as a substring. If
        // several lists contain it, the reported key depends on HashMap iteration order. If none
        // does, for example because isHessen has not filled the map, the fixed fallback text is
        // used.
        String expectedDiagnose = impfZifferByDiagnose.entrySet().stream()
                .filter(impfzifferDiagnose -> impfzifferDiagnose.getValue().contains(gnr))
                .map(Map.Entry::getKey).findFirst()
                .orElse("(keine passende Diagnose)");
        action.setParameter("Diagnose", expectedDiagnose);

        // For example, code 89123 with no description entry becomes 89123 followed by a single
        // space.
        String impfzifferText = gnr + " " + impfBeschreibung.getOrDefault(gnr, "");
        action.setParameter("Impfung", impfzifferText);

        return true;
    }

    /**
     * Returns the missing vaccination codes for a diagnosis as a display string, or null when
     * there is nothing to report. Each early exit returns null, and only a case that passes all
     * four checks yields text.
     */
    @Rule(name = "gesicherte Impfdiagnose {input} ohne Impfziffer", action = ActionType.UEBERPRUEFEN,
            gnr = "Z23.5|Z23.6|Z23.7|Z23.8|Z24.0|Z24.1|Z24.4|Z24.5|Z24.6|Z25.1|Z25.8|Z27.1|Z27.3|Z27.4|Z27.8|Z29.8",
            hzv = Hzv.BUNDESWEIT_TK, apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement(Quartale.AQ)
    public static String impfDiagnoseWithoutZiffer(RuleContext ruleContext, Patient patient, String diagnose) {
        // Z29.8 is in the annotation's list but has no map entry, so it always ends here with
        // null, as does every diagnosis if isHessen has not filled the map.
        String impfziffer = impfZifferByDiagnose.getOrDefault(diagnose, "");
        if (impfziffer.isEmpty())
            return null;

        // Without a Schein in the billing quarter the diagnosis is not followed up.
        if (!patient.hasScheinInQuartal(ruleContext.billingQuartal))
            return null;

        if (!patient.hasDiagnoseBeginntMit(diagnose, "G", ruleContext.billingQuartal))
            return null;

        // The whole pipe-joined list is wrapped in the contract form and checked at once, so any
        // one of its codes in the quarter is enough to suppress the report.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(impfziffer), ruleContext.billingQuartal))
            return null;

        // The separators are switched for display only: for example, Z25.1 yields 89111/89112.
        return impfziffer.replace("|", "/");
    }

    /**
     * Requires 00030 in the billing quarter, then fires when the count over the getBisJahresanfang
     * range exceeds one.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030)"
            + " nur einmal im Kalenderjahr abrechenbar", action = ActionType.ENTFERNEN,
            gnr = "00030", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean fruherkennungLutsOncePerYear(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("00030");
        int maxCount = 1;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal))
            return false;

        return patient.getLeistungCount(gnr, Quartal.getBisJahresanfang(ruleContext.billingQuartal)) > maxCount;
    }

    /**
     * Quarter-level check: 00030 and 00031 both billed in the billing quarter fires, whatever the
     * days.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) und Nachsorge (00031)"
            + " im Behandlungsfall nicht nebeneinander abrechenbar", action = ActionType.UEBERPRUEFEN,
            gnr = "00030", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean fruherkennungLutsNotWithNachsorge(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), ruleContext.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00031"), ruleContext.billingQuartal);
    }

    /**
     * Here the Betreuungsarzt is tested the other way round from the 0000 rules. The rule fires
     * when 00030 shares the quarter with 0004 or 0005 from the pipe-joined list.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030)"
            + " ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN,
            gnr = "00030", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean fruherkennungLutsOnlyBetreuer(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), ruleContext.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal);
    }

    /**
     * Fires when 00030 is billed and no diagnosis starting with E1 carries qualifier G in the
     * billing quarter.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030)"
            + " nur mit gesicherter Diabetesdiagnose abrechenbar", action = ActionType.UEBERPRUEFEN,
            gnr = "00030", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean fruherkennungLutsRequiresDiabetes(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), ruleContext.billingQuartal) &&
                !patient.hasDiagnoseBeginntMit("E1", "G", ruleContext.billingQuartal);
    }

    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030)"
            + " nur ohne bisher bekannte neurologische Komplikationen abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00030", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean fruherkennungLutsNoNeuropathy(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), ruleContext.billingQuartal) &&
                patient.hasDiagnose("E10.4|E11.4|E12.4|E13.4|E14.4|N31.1|N31.2", true,
                        Arrays.asList(ruleContext.quartalMinus1, ruleContext.quartalMinus2,
                                ruleContext.quartalMinus3, ruleContext.quartalMinus4));
    }

    /**
     * Once-per-quarter count for 00031: a second entry fires.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorge (00031)"
            + " einmal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN,
            gnr = "00031", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean nachsorgeDiabetesOnce(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("00031");
        int maxCount = 1;

        return patient.getLeistungCount(gnr, ruleContext.billingQuartal) > maxCount;
    }

    /**
     * Suggests 00031 only when every step passes. These are a 0000 in the quarter and neither
     * 00030 nor 00031 already in it. Also needed are an 00030 in one of the three previous
     * quarters and fewer than two 00031 there. For example, 00030 two quarters back and one 00031
     * last quarter give 1 < 2, so it is suggested.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle (00031)"
            + " bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung LUTS (00030) möglich",
            action = ActionType.POTENTIAL, gnr = "00031", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean nachsorgeDiabetesWithin2(RuleContext ruleContext, Patient patient) {
        String gnrVorsorge = Hzv.BUNDESWEIT_TK.gnr("00030");
        int maxCount = 2;

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal))
            return false;

        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030|00031"), ruleContext.billingQuartal))
            return false;

        if (!patient.hasLeistung(gnrVorsorge, Arrays.asList(ruleContext.quartalMinus1,
                ruleContext.quartalMinus2, ruleContext.quartalMinus3)))
            return false;

        return patient.getLeistungCount("00031", Arrays.asList(ruleContext.quartalMinus1,
                ruleContext.quartalMinus2, ruleContext.quartalMinus3)) < maxCount;
    }

    /**
     * Same 0004|0005 presence test as fruherkennungLutsOnlyBetreuer, applied to 00031.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle"
            + " bei positiven Befund (00031) ist nur durch den Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00031", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean nachsorgeDiabetesOnlyBetreuer(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00031"), ruleContext.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal);
    }

    /**
     * The diagnosis is accepted either from the prefix list with qualifier G or from the exact
     * N31.1|N31.2 list with the flag set to true. Only when neither matches does the rule fire.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle"
            + " bei positiven Befund (00031) ohne entsprechende gesicherte Diagnose",
            action = ActionType.UEBERPRUEFEN, gnr = "00031", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean nachsorgeDiabetesRequiresDiagnose(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00031"), ruleContext.billingQuartal) &&
                !(patient.hasDiagnoseBeginntMit("E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7",
                        "G", ruleContext.billingQuartal) || patient.hasDiagnose("N31.1|N31.2", true,
                        ruleContext.billingQuartal));
    }

    /**
     * Requires 00032 in the billing quarter, then fires when the count of 00032 over the
     * getBisJahresanfang range exceeds one.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032)"
            + " nur einmal im Kalenderjahr abrechenbar", action = ActionType.ENTFERNEN,
            gnr = "00032", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean neuropathieOncePerYear(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("00032");
        int maxCount = 1;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal))
            return false;

        return patient.getLeistungCount("00032", Quartal.getBisJahresanfang(ruleContext.billingQuartal)) > maxCount;
    }

    /**
     * Quarter-level check: 00032 and 00033 billed together in the billing quarter fires.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032)"
            + " und Nachsorge (00033) im Behandlungsfall nicht nebeneinander abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "00032", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean neuropathieNotWithNachsorge(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), ruleContext.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00033"), ruleContext.billingQuartal);
    }

    /**
     * Same 0004|0005 presence test, applied to 00032.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032)"
            + " ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN,
            gnr = "00032", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean neuropathieOnlyBetreuer(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), ruleContext.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal);
    }

    /**
     * Same E1-prefix diagnosis requirement as fruherkennungLutsRequiresDiabetes, applied to 00032.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032)"
            + " nur mit gesicherter Diabetesdiagnose abrechenbar", action = ActionType.UEBERPRUEFEN,
            gnr = "00032", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean neuropathieRequiresDiabetes(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), ruleContext.billingQuartal) &&
                !patient.hasDiagnoseBeginntMit("E1", "G", ruleContext.billingQuartal);
    }

    /**
     * Searches the four quarters before the billing quarter for the listed diagnoses; a match
     * fires, mirroring fruherkennungLutsNoNeuropathy.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032)"
            + " nur ohne bisher bekannte Neuropathie abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00032", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean neuropathieNoKnown(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), ruleContext.billingQuartal) &&
                patient.hasDiagnose("E10.4|E11.4|E12.4|E13.4|E14.4|G59.0|G63.2|G99.0", true, Arrays.asList(
                        ruleContext.quartalMinus1, ruleContext.quartalMinus2,
                        ruleContext.quartalMinus3, ruleContext.quartalMinus4));
    }

    /**
     * Once-per-quarter count for 00033.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle"
            + " bei positiven Befund (00033) einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00033", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean nachsorgeNeuropathieOnce(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("00033");
        int maxCount = 1;

        return patient.getLeistungCount(gnr, ruleContext.billingQuartal) > maxCount;
    }

    /**
     * Same step sequence as nachsorgeDiabetesWithin2, with 00032 as the screening and 00033 as the
     * follow-up, counted over the three previous quarters against a limit of 2.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle"
            + " bei positiven Befund (00033) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung"
            + " Diabetische Neuropathie (00032) möglich",
            action = ActionType.POTENTIAL, gnr = "00033", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean nachsorgeNeuropathieWithin2(RuleContext ruleContext, Patient patient) {
        String gnrVorsorge = Hzv.BUNDESWEIT_TK.gnr("00032");
        int maxCount = 2;

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal))
            return false;

        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032|00033"), ruleContext.billingQuartal))
            return false;

        if (!patient.hasLeistung(gnrVorsorge, Arrays.asList(ruleContext.quartalMinus1,
                ruleContext.quartalMinus2, ruleContext.quartalMinus3)))
            return false;

        return patient.getLeistungCount("00033", Arrays.asList(ruleContext.quartalMinus1,
                ruleContext.quartalMinus2, ruleContext.quartalMinus3)) < maxCount;
    }

    /**
     * Same 0004|0005 presence test, applied to 00033.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle"
            + " bei positiven Befund (00033) ist nur durch den Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00033", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean nachsorgeNeuropathieOnlyBetreuer(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00033"), ruleContext.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal);
    }

    /**
     * Either a G-qualified prefix match, now also covering G99.0, or an exact G59.0|G63.2 match
     * clears the case.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle"
            + " bei positiven Befund (00033) ohne entsprechende gesicherte Diagnose",
            action = ActionType.UEBERPRUEFEN, gnr = "00033", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean nachsorgeNeuropathieRequiresDiagnose(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00033"), ruleContext.billingQuartal) &&
                !(patient.hasDiagnoseBeginntMit("E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|"
                                + "E12.7|E13.7|E14.7|G99.0", "G", ruleContext.billingQuartal) ||
                        patient.hasDiagnose("G59.0|G63.2", true, ruleContext.billingQuartal));
    }

    /**
     * Requires 00034 in the billing quarter, then fires when the count of 00034 over the
     * getBisJahresanfang range exceeds one.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-"
            + "pAVK (00034) nur einmal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00034", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean pavkOncePerYear(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("00034");
        int maxCount = 1;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal))
            return false;

        return patient.getLeistungCount("00034", Quartal.getBisJahresanfang(ruleContext.billingQuartal)) > maxCount;
    }

    /**
     * Quarter-level check: 00034 and 00035 billed together in the billing quarter fires.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-"
            + "pAVK (00034) und Nachsorge (00035) im Behandlungsfall nicht nebeneinander abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "00034", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean pavkNotWithNachsorge(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), ruleContext.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00035"), ruleContext.billingQuartal);
    }

    /**
     * Same 0004|0005 presence test, applied to 00034.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-"
            + "pAVK (00034) ist nur durch den Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00034", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean pavkOnlyBetreuer(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), ruleContext.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal);
    }

    /**
     * Daily age check with a strict bound: ages 0 to 64 fire and age 65 passes.
     */
    @Rule(name = "HzV TK Patient ist zu jung für Früherkennung der Begleiterkrankungen von Diabetes oder "
            + "Hypertonie-pAVK (00034)",
            action = ActionType.ENTFERNEN, gnr = "00034", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean pavkTooYoung(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("00034");
        int alterMin = 65;

        return patient.hasLeistung(gnr, ruleContext.billingQuartal, date) &&
                patient.getAlterAnTag(date) < alterMin;
    }

    /**
     * Accepts any G-qualified diagnosis whose code starts with one of the listed diabetes or
     * hypertension prefixes; with none present the rule fires.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-"
            + "pAVK (00034) nur mit gesicherter Diabetes- oder Hypertoniediagnose abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "00034", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean pavkRequiresDiabetesOrHypertonie(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), ruleContext.billingQuartal) &&
                !patient.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14|I10|I11|I12|I13|I15", "G",
                        ruleContext.billingQuartal);
    }

    /**
     * An I70-prefixed diagnosis with qualifier G in any of the four quarters before the billing
     * quarter fires.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-"
            + "pAVK (00034) nur ohne bisher bekannte Atherosklerose abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00034", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean pavkNoAtherosklerose(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), ruleContext.billingQuartal) &&
                patient.hasDiagnoseBeginntMit("I70", "G", Arrays.asList(
                        ruleContext.quartalMinus1, ruleContext.quartalMinus2,
                        ruleContext.quartalMinus3, ruleContext.quartalMinus4));
    }

    /**
     * Once-per-quarter count for 00035.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-"
            + "Nachsorgekontrolle bei positiven Befund (00035) einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00035", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean nachsorgePavkOnce(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("00035");
        int maxCount = 1;

        return patient.getLeistungCount(gnr, ruleContext.billingQuartal) > maxCount;
    }

    /**
     * Same step sequence as nachsorgeDiabetesWithin2, with 00034 as the screening and 00035 as the
     * follow-up.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-"
            + "Nachsorgekontrolle bei positiven Befund (00035) bis zu 2 Mal innerhalb eines Jahres nach "
            + "Früherkennungsuntersuchung pAVK (00034) möglich",
            action = ActionType.POTENTIAL, gnr = "00035", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean nachsorgePavkWithin2(RuleContext ruleContext, Patient patient) {
        String gnrVorsorge = Hzv.BUNDESWEIT_TK.gnr("00034");
        int maxCount = 2;

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal))
            return false;

        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034|00035"), ruleContext.billingQuartal))
            return false;

        if (!patient.hasLeistung(gnrVorsorge, Arrays.asList(ruleContext.quartalMinus1,
                ruleContext.quartalMinus2, ruleContext.quartalMinus3)))
            return false;

        return patient.getLeistungCount("00035", Arrays.asList(ruleContext.quartalMinus1,
                ruleContext.quartalMinus2, ruleContext.quartalMinus3)) < maxCount;
    }

    /**
     * Same 0004|0005 presence test, applied to 00035.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-"
            + "Nachsorgekontrolle bei positiven Befund (00035) ist nur durch den Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00035", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean nachsorgePavkOnlyBetreuer(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00035"), ruleContext.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal);
    }

    /**
     * Only the G-qualified prefix list is consulted here; unlike the 00031 and 00033 checks, there
     * is no second exact-match list.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-"
            + "Nachsorgekontrolle bei positiven Befund (00035) ohne entsprechende gesicherte Diagnose",
            action = ActionType.UEBERPRUEFEN, gnr = "00035", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean nachsorgePavkRequiresDiagnose(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00035"), ruleContext.billingQuartal) &&
                !patient.hasDiagnoseBeginntMit("I70.2|E10.5|E11.5|E12.5|E13.5|E14.5|E10.7|E11.7|"
                        + "E12.7|E13.7|E14.7", "G", ruleContext.billingQuartal);
    }

    /**
     * Requires 00036 in the billing quarter, then fires when the count of 00036 over the
     * getBisJahresanfang range exceeds one.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-"
            + "chron. Nierenkrankheit (00036) nur einmal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00036", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean nierenkrankheitOncePerYear(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("00036");
        int maxCount = 1;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal))
            return false;

        return patient.getLeistungCount("00036", Quartal.getBisJahresanfang(ruleContext.billingQuartal)) > maxCount;
    }

    /**
     * Quarter-level check: 00036 and 00037 billed together in the billing quarter fires.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-"
            + "chron. Nierenkrankheit (00036) und Nachsorge (00037) im Behandlungsfall nicht nebeneinander abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "00036", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean nierenkrankheitNotWithNachsorge(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00036"), ruleContext.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00037"), ruleContext.billingQuartal);
    }

    /**
     * Same 0004|0005 presence test, applied to 00036.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-"
            + "chron. Nierenkrankheit (00036) ist nur durch den Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00036", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean nierenkrankheitOnlyBetreuer(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00036"), ruleContext.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal);
    }

    /**
     * Uses the same diabetes or hypertension prefix list as pavkRequiresDiabetesOrHypertonie.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-"
            + "chron. Nierenkrankheit (00036) nur mit gesicherter Diabetes- oder Hypertoniediagnose abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "00036", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean nierenkrankheitRequiresDiagnose(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00036"), ruleContext.billingQuartal) &&
                !patient.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14|I10|I11|I12|I13|I15", "G",
                        ruleContext.billingQuartal);
    }

    /**
     * Searches the four quarters before the billing quarter for the listed kidney-related
     * diagnoses with the flag set to true; a match fires.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-"
            + "chron. Nierenkrankheit (00036) nur ohne bisher bekannte Nierenerkrankung abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00036", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean nierenkrankheitNoKnown(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00036"), ruleContext.billingQuartal) &&
                patient.hasDiagnose("N18|N19|I12.0|I13.1|I13.2|Z49|Z99.2", true,
                        Arrays.asList(ruleContext.quartalMinus1, ruleContext.quartalMinus2,
                                ruleContext.quartalMinus3, ruleContext.quartalMinus4));
    }

    /**
     * Once-per-quarter count for 00037.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-"
            + "Nachsorgekontrolle bei positivem Befund (00037) einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00037", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean nachsorgeNierenOnce(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("00037");
        int maxCount = 1;

        return patient.getLeistungCount(gnr, ruleContext.billingQuartal) > maxCount;
    }

    /**
     * Same step sequence as nachsorgeDiabetesWithin2, with 00036 as the screening and 00037 as the
     * follow-up.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-"
            + "Nachsorgekontrolle bei positivem Befund (00037) bis zu 2 Mal innerhalb eines Jahres"
            + " nach Früherkennungsuntersuchung-chron. Nierenkrankheit (00036) möglich",
            action = ActionType.POTENTIAL, gnr = "00037", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean nachsorgeNierenWithin2(RuleContext ruleContext, Patient patient) {
        String gnrVorsorge = Hzv.BUNDESWEIT_TK.gnr("00036");
        int maxCount = 2;

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal))
            return false;

        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00036|00037"), ruleContext.billingQuartal))
            return false;

        if (!patient.hasLeistung(gnrVorsorge, Arrays.asList(ruleContext.quartalMinus1,
                ruleContext.quartalMinus2, ruleContext.quartalMinus3)))
            return false;

        return patient.getLeistungCount("00037", Arrays.asList(ruleContext.quartalMinus1,
                ruleContext.quartalMinus2, ruleContext.quartalMinus3)) < maxCount;
    }

    /**
     * Same 0004|0005 presence test, applied to 00037.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-"
            + "Nachsorgekontrolle bei positivem Befund (00037) ist nur durch den Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00037", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean nachsorgeNierenOnlyBetreuer(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00037"), ruleContext.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal);
    }

    /**
     * Either a G-qualified prefix match or an exact N19|Z99.2 match clears the case; otherwise the
     * rule fires.
     */
    @Rule(name = "HzV TK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-"
            + "Nachsorge (00037) ohne entsprechende gesicherte Diagnose",
            action = ActionType.UEBERPRUEFEN, gnr = "00037", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean nachsorgeNierenRequiresDiagnose(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00037"), ruleContext.billingQuartal) &&
                !(patient.hasDiagnoseBeginntMit("E10.2|E11.2|E12.2|E13.2|E14.2|E10.7|E11.7|"
                                + "E12.7|E13.7|E14.7|I12|I13.1|I13.2|N18|Z49", "G",
                        ruleContext.billingQuartal) || patient.hasDiagnose("N19|Z99.2", true,
                        ruleContext.billingQuartal));
    }

    /**
     * Ages 0 to 64 on the treatment date fire for 01747.
     */
    @Rule(name = "HzV TK Patient ist zu jung für Beratung zum Ultraschallscreening auf"
            + " Bauchaortenaneurysmen (01747)",
            action = ActionType.ENTFERNEN, gnr = "01747", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean bauchaortaBeratungTooYoung(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01747");
        int alterMin = 65;

        return patient.hasLeistung(gnr, ruleContext.billingQuartal, date) &&
                patient.getAlterAnTag(date) < alterMin;
    }

    /**
     * As with 01731, any Geschlecht other than exactly M fires.
     */
    @Rule(name = "HzV TK Beratung zum Ultraschallscreening auf Bauchaortenaneurysmen (01747)"
            + " nur bei Männern abrechenbar", action = ActionType.ENTFERNEN,
            gnr = "01747", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean bauchaortaBeratungOnlyMen(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01747"), ruleContext.billingQuartal) &&
                !patient.getGeschlecht().equals("M");
    }

    /**
     * Ages 0 to 64 on the treatment date fire for 01748.
     */
    @Rule(name = "HzV TK Patient ist zu jung für Sonographische Untersuchung auf"
            + " Bauchaortenaneurysmen (01748)",
            action = ActionType.ENTFERNEN, gnr = "01748", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean bauchaortaSonographieTooYoung(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01748");
        int alterMin = 65;

        return patient.hasLeistung(gnr, ruleContext.billingQuartal, date) &&
                patient.getAlterAnTag(date) < alterMin;
    }

    /**
     * Any Geschlecht other than exactly M fires for 01748.
     */
    @Rule(name = "HzV TK Sonographische Untersuchung auf Bauchaortenaneurysmen (01748)"
            + " nur bei Männern abrechenbar", action = ActionType.ENTFERNEN,
            gnr = "01748", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean bauchaortaSonographieOnlyMen(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01748"), ruleContext.billingQuartal) &&
                !patient.getGeschlecht().equals("M");
    }

    /**
     * Counts 03240 over the billing quarter and the three before it. For example, three entries
     * give 3 > 2 and the rule fires.
     */
    @Rule(name = "HzV TK Hausärztlich-geriatrisches Basisassessment (03240)"
            + " höchstens 2 Mal im Versichertenteilnahmejahr abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "03240", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean basisassessmentMax2(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("03240");
        int maxCount = 2;

        return patient
                .getLeistungCount(gnr, Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1,
                        ruleContext.quartalMinus2, ruleContext.quartalMinus3)) > maxCount;
    }

    /**
     * Quarter count with a limit of two: the third 33042 in the billing quarter fires.
     */
    @Rule(name = "HzV TK Abdominelle Sonographie (33042) höchstens 2 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "33042", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean sonographieMax2(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("33042");
        int maxCount = 2;

        return patient.getLeistungCount(gnr, ruleContext.billingQuartal) > maxCount;
    }

    /**
     * Requires 1413 on the date, then fires when getLeistungCountFromDate for that date exceeds
     * one, so a second 1413 on the same day fires.
     */
    @Rule(name = "HzV TK Mitbesuch (1413) einmal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "1413", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean mitbesuchOncePerDay(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("1413");
        int tagIndex = 1;

        return patient.hasLeistung(gnr, ruleContext.billingQuartal, date) &&
                patient.getLeistungCountFromDate(gnr, ruleContext.billingQuartal, date) > tagIndex;
    }

    /**
     * Daily check: 1413 with 01410 or 1417 from the pipe-joined list on the same date fires.
     */
    @Rule(name = "HzV TK Mitbesuch (1413) am Behandlungstag nicht neben 01410,1417 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "1413", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean mitbesuchNotWithBesuch(RuleContext ruleContext, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1413"), ruleContext.billingQuartal, date) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01410|1417"), ruleContext.billingQuartal, date);
    }

    /**
     * Once-per-quarter count for 00038.
     */
    @Rule(name = "HzV TK Modul „Shared-Decision-Making“-Einsatz eines digitalen Moduls (00038)"
            + " einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00038", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean shareddecisionOnce(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("00038");
        int maxCount = 1;

        return patient.getLeistungCount(gnr, ruleContext.billingQuartal) > maxCount;
    }

    /**
     * Year-range count for 00038 with a limit of two: a third entry within the getBisJahresanfang
     * range fires. There is no presence check for the billing quarter first.
     */
    @Rule(name = "HzV TK Modul „Shared-Decision-Making“-Einsatz eines digitalen Moduls (00038)"
            + " höchstens 2 Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00038", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean shareddecisionMax2PerYear(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("00038");
        int maxCount = 2;

        return patient.getLeistungCount(gnr,
                Quartal.getBisJahresanfang(ruleContext.billingQuartal)) > maxCount;
    }

    /**
     * Same 0004|0005 presence test, applied to 00038.
     */
    @Rule(name = "HzV TK Modul „Shared-Decision-Making“-Einsatz eines digitalen Moduls (00038)"
            + " ist nur durch den Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00038", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean shareddecisionOnlyBetreuer(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00038"), ruleContext.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal);
    }

    /**
     * Same 0004|0005 presence test, applied to 1417.
     */
    @Rule(name = "HzV TK Besuch durch VERAH (1417) ist nur durch den Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "1417", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean verahOnlyBetreuer(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1417"), ruleContext.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal);
    }

    /**
     * Same 0000-absence test as betreuungspauschaleRequiresKontakt, applied to 1417.
     */
    @Rule(name = "HzV TK Besuch durch VERAH (1417) benötigt mind. einen Arzt-Patienten-Kontakt im Quartal",
            action = ActionType.ENTFERNEN, gnr = "1417", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean verahRequiresKontakt(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1417"), ruleContext.billingQuartal) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal);
    }

    /**
     * Requires 1417 in the billing quarter, then counts 1417 and 1416 together through the
     * pipe-joined plain codes. For example, eleven combined entries give 11 > 10 and the rule
     * fires.
     */
    @Rule(name = "HzV TK Besuch durch VERAH (1417) und Besuch durch VERAH bei Einsatz"
            + " telemedizinischer Ausstattung (1416) höchstens 10 Mal zusammen im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "1417", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean verahWithTelemedMax10(RuleContext ruleContext, Patient patient) {
        int maxCount = 10;

        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1417"), ruleContext.billingQuartal) &&
                patient.getLeistungCount("1417|1416", ruleContext.billingQuartal) > maxCount;
    }

    /**
     * Daily check: 1417 and 1416 on the same date fires.
     */
    @Rule(name = "HzV TK Besuch durch VERAH (1417) am Behandlungstag nicht neben 1416 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "1417", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean verahNotWithTelemed(RuleContext ruleContext, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1417"), ruleContext.billingQuartal, date) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1416"), ruleContext.billingQuartal, date);
    }

    /**
     * Same 0004|0005 presence test, applied to 1416.
     */
    @Rule(name = "HzV TK Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416)"
            + " ist nur durch den Betreuungsarzt abrechenbar ",
            action = ActionType.ENTFERNEN, gnr = "1416", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean telemedOnlyBetreuer(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1416"), ruleContext.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal);
    }

    /**
     * Same 0000-absence test, applied to 1416.
     */
    @Rule(name = "HzV TK Besuch durch VERAH (1416) benötigt mind. einen Arzt-Patienten-Kontakt im Quartal",
            action = ActionType.ENTFERNEN, gnr = "1416", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean telemedRequiresKontakt(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1416"), ruleContext.billingQuartal) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal);
    }

    /**
     * Once-per-quarter count for 0001.
     */
    @Rule(name = "HzV TK Betreuung von Palliativpatienten (0001) einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0001", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativOnce(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("0001");
        int fallIndex = 1;

        return patient.getLeistungCount(gnr, ruleContext.billingQuartal) > fallIndex;
    }

    /**
     * Same 0004|0005 presence test, applied to 0001.
     */
    @Rule(name = "HzV TK Betreuung von Palliativpatienten (0001) ist nur durch den Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0001", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativOnlyBetreuer(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0001"), ruleContext.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal);
    }

    /**
     * Same 0000-absence test, applied to 0001.
     */
    @Rule(name = "HzV TK Besuch durch VERAH (0001) benötigt mind. einen Arzt-Patienten-Kontakt im Quartal",
            action = ActionType.ENTFERNEN, gnr = "0001", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativRequiresKontakt(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0001"), ruleContext.billingQuartal) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal);
    }

    /**
     * Fires when 0001 is billed in the quarter and the exact diagnosis Z51.5 with the flag set to
     * true is missing.
     */
    @Rule(name = "HzV TK Betreuung von Palliativpatienten (0001) ohne entsprechende gesicherte Diagnose",
            action = ActionType.ENTFERNEN, gnr = "0001", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativRequiresDiagnose(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0001"), ruleContext.billingQuartal) &&
                !patient.hasDiagnose("Z51.5", true, ruleContext.billingQuartal);
    }

    /**
     * Counts 0001 over the getBisVorvorjahr range rather than the whole history. For example, five
     * entries in that range give 5 > 4 and the rule fires.
     */
    @Rule(name = "HzV TK Betreuung von Palliativpatienten (0001) höchstens 4 Mal pro HzV-Patient abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0001", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean palliativMax4(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("0001");
        int maxCount = 4;

        return patient.getLeistungCount(gnr, Quartal.getBisVorvorjahr(ruleContext.billingQuartal)) > maxCount;
    }

    /**
     * All three conditions must hold in the billing quarter: 01410 present, Z51.5 diagnosed, and
     * 1490 not yet billed. The rule does not check whether 01410 and the diagnosis fall on the
     * same day.
     */
    @Rule(name = "HzV TK Zuschlag auf den Hausbesuch für einen Besuch von Palliativpatienten (1490) möglich",
            action = ActionType.NACHTRAGEN, gnr = "1490", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativZuschlagMissing(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("1490");
        String verordnungsziffer = Hzv.BUNDESWEIT_TK.gnr("01410");

        return patient.hasLeistung(verordnungsziffer, ruleContext.billingQuartal) &&
                patient.hasDiagnose("Z51.5", true, ruleContext.billingQuartal) &&
                !patient.hasLeistung(gnr, ruleContext.billingQuartal);
    }

    /**
     * Same 0004|0005 presence test, applied to 1490.
     */
    @Rule(name = "HzV TK Zuschlag auf den Hausbesuch für einen Besuch von Palliativpatienten (1490)"
            + " ist nur durch den Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "1490", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativZuschlagOnlyBetreuer(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1490"), ruleContext.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal);
    }

    /**
     * Any contract-form 88192 in the billing quarter is enough; no other condition is checked.
     */
    @Rule(name = "HzV TK die Kennzeichnungsziffer (88192) ist nur im KV-Schein abzurechnen, nicht im HzV-Schein",
            action = ActionType.UEBERPRUEFEN, gnr = "88192", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean kennzeichnungOnlyKvSchein(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("88192"), ruleContext.billingQuartal);
    }

    /**
     * Compares the LANR on the 88192 APK with the LANR on the 0000 APK, or on the 0001 APK when
     * there is no 0000. When neither code is present the comparison is skipped and the result is
     * false.
     */
    @Rule(name = "HzV TK die lebenslangen Arztnummern im HzV-Schein und im KV-Schein sollten der gleiche"
            + " Betreuungsarzt sein", action = ActionType.UEBERPRUEFEN, gnr = "88192")
    @RuleRequirement(Quartale.AQ)
    public static boolean kennzeichnungBetreuerMismatch(RuleContext ruleContext, Patient patient) {
        // The gate uses the plain code 88192, while the prerequisite-free annotation has no hzv
        // attribute.
        if (!patient.hasLeistung("88192", ruleContext.billingQuartal))
            return false;

        // getAPK is called with false and index 1, filtered by gnrIn for 88192.
        String lanr88192 = patient.getAPK(false, ruleContext.billingQuartal, 1,
                LeistungPredicates.gnrIn("88192")).getLanr();

        String lanrZiffer;
        // 0000 is preferred over 0001 when both are present in the quarter.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal))
            lanrZiffer = patient.getAPK(false, ruleContext.billingQuartal, 1,
                    LeistungPredicates.gnrIn(Hzv.BUNDESWEIT_TK.gnr("0000"))).getLanr();
        else if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0001"), ruleContext.billingQuartal))
            lanrZiffer = patient.getAPK(false, ruleContext.billingQuartal, 1,
                    LeistungPredicates.gnrIn(Hzv.BUNDESWEIT_TK.gnr("0001"))).getLanr();
        else
            lanrZiffer = null;

        // The LANR from the 0000 or 0001 APK is compared with the 88192 LANR using equals, so
        // matching values give false and any difference gives true.
        return lanrZiffer != null &&
                !lanrZiffer.equals(lanr88192);
    }

    /**
     * Fires when the contract 0000 or 0001 shares the billing quarter with the
     * Versichertenpauschale passed in as versichertenpauschale. The one exception is handled
     * first.
     */
    @Rule(name = "HzV TK eine Doppelabrechnung von Betreuungspauschalen (0000, 0001) im HzV-Schein und"
            + " der Versichertenpauschale (0300*) im KV-Schein ist ausgeschlossen ",
            action = ActionType.UEBERPRUEFEN, gnr = "03001|03002|03003|03004|03005")
    @RuleRequirement(Quartale.AQ)
    public static boolean doppelabrechnungVersichertenpauschale(RuleContext ruleContext, Patient patient,
                                                                String versichertenpauschale) {
        // Exception: if codes starting with 03008 or 04008 and with 88196 are both present in the
        // quarter, the case is never flagged.
        if (patient.hasLeistungBeginntMit("03008|04008", ruleContext.billingQuartal) &&
                patient.hasLeistungBeginntMit("88196", ruleContext.billingQuartal))
            return false;

        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000|0001"), ruleContext.billingQuartal) &&
                patient.hasLeistung(versichertenpauschale, ruleContext.billingQuartal);
    }

    /**
     * Proposes which flat rate to add for a patient marked with 88192 who has no contract 0000 or
     * 0001 in the billing quarter. It returns null when no proposal applies. The proposal is a
     * plain code, not the contract form.
     */
    @Rule(name = "HzV TK für Patienten welche mit der Pseudoziffer 88192 gekennzeichnet wurden"
            + " HzV-Schein anlegen und Pauschale ansetzen", action = ActionType.UEBERPRUEFEN,
            hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String kennzeichnung88192Pauschale(RuleContext ruleContext, Patient patient) {
        String gnr = "0000";
        String gnrDmp = "0001";

        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000|0001"), ruleContext.billingQuartal))
            return null;

        if (!patient.hasLeistung("88192", ruleContext.billingQuartal))
            return null;

        // Priority order: a 0000 in either of the two previous quarters wins, then a 0001 in those
        // quarters, then a Z51.5 diagnosis in the billing quarter, which selects 0001, with 0000
        // as the default.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(gnr), Arrays.asList(ruleContext.quartalMinus1,
                ruleContext.quartalMinus2)))
            return gnr;

        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr(gnrDmp), Arrays.asList(ruleContext.quartalMinus1,
                ruleContext.quartalMinus2)))
            return gnrDmp;

        if (patient.hasDiagnose("Z51.5", true, ruleContext.billingQuartal))
            return gnrDmp;

        return gnr;
    }

    /**
     * Suggests 01737 for the treatment day when it carries a contract 0000, the quarter has no
     * 0004 or 0005, and there is no 01737 since the year start. Ages 50 to 54 qualify (> 49 and <
     * 55).
     */
    @Rule(name = "HzV TK Stuhlprobe (01737) ab dem 51.LJ 1x im Kalenderjahr möglich",
            action = ActionType.POTENTIAL, gnr = "01737", daily = true)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean stuhlprobePotential(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01737");
        int alterJahreMin = 50;
        int alterJahreMax = 55;

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal, date))
            return false;

        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal))
            return false;

        if (patient.hasLeistung(gnr, Quartal.getBisJahresanfang(ruleContext.billingQuartal)))
            return false;

        return patient.getAlterAnTag(date) > alterJahreMin - 1 &&
                patient.getAlterAnTag(date) < alterJahreMax;
    }

    /**
     * alterJahreMin - 1 = 50, so 01737 billed at age 49 or younger fires.
     */
    @Rule(name = "HzV TK Stuhlprobe (01737) erst ab dem 51. LJ abrechenbar", action = ActionType.ENTFERNEN,
            gnr = "01737", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean stuhlprobeFromAge51(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01737");
        int alterJahreMin = 51;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal, date))
            return false;

        return patient.getAlterAnTag(date) < alterJahreMin - 1;
    }

    /**
     * Fires when 01737 is on the date, at least two 01737 appear in the getBisJahresanfang range,
     * and the age is 50 to 54.
     */
    @Rule(name = "HzV TK Stuhlprobe (01737) bis 55. LJ nur 1 Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01737", daily = true)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean stuhlprobeUntil55OncePerYear(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01737");
        int alterJahreMin = 50;
        int alterJahreMax = 55;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal, date))
            return false;

        if (patient.getLeistungCount(gnr, Quartal.getBisJahresanfang(ruleContext.billingQuartal)) < 2)
            return false;

        return patient.getAlterAnTag(date) > alterJahreMin - 1 &&
                patient.getAlterAnTag(date) < alterJahreMax;
    }

    /**
     * alterJahre = 54 with a strict bound means ages 55 and up. The rule fires when two or more
     * 01737 appear in the getBisVorjahr range.
     */
    @Rule(name = "HzV TK Stuhlprobe (01737) ab 56. LJ nur 1 Mal in 2 Kalenderjahren abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01737", daily = true)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean stuhlprobeFrom56TwoYears(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01737");
        int alterJahre = 54;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal, date))
            return false;

        if (patient.getLeistungCount(gnr, Quartal.getBisVorjahr(ruleContext.billingQuartal)) < 2)
            return false;

        return patient.getAlterAnTag(date) > alterJahre;
    }

    /**
     * Daily check: 01732 and 01737 on the same date fires.
     */
    @Rule(name = "HzV TK Stuhlprobe (01737) am Behandlungstag nicht neben 01732 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01737", daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean stuhlprobeNotWith01732(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01737");

        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01732"), ruleContext.billingQuartal, date) &&
                patient.hasLeistung(gnr, ruleContext.billingQuartal, date);
    }

    /**
     * Suggests 01737 from age 55 (> 54) when none has been billed in the getBisVorjahr range. The
     * 0000 and 0004|0005 checks are the same as in stuhlprobePotential.
     */
    @Rule(name = "HzV TK Stuhlprobe (01737) ab 56. LJ bis zu 1 Mal in 2 Kalenderjahren möglich",
            action = ActionType.POTENTIAL, gnr = "01737", daily = true)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean stuhlprobeFrom56Potential(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01737");
        int alterJahre = 54;

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal, date))
            return false;

        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal))
            return false;

        if (patient.hasLeistung(gnr, Quartal.getBisVorjahr(ruleContext.billingQuartal)))
            return false;

        return patient.getAlterAnTag(date) > alterJahre;
    }

    /**
     * Same 0004|0005 presence test, applied to 00028. The annotation has no hzv attribute.
     */
    @Rule(name = "HzV TK Früherkennung Diabetesleber (00028) ist nur durch den Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00028")
    @RuleRequirement(Quartale.AQ)
    public static boolean diabetesleberOnlyBetreuer(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("00028");

        return patient.hasLeistung(gnr, ruleContext.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal);
    }

    /**
     * Quarter-level check: 00028 and 00029 billed together in the billing quarter fires.
     */
    @Rule(name = "HzV TK Früherkennung Diabetesleber (00028) und Nachsorge (00029) im Behandlungsfall nicht"
            + " nebeneinander abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "00028", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean diabetesleberNotWithNachsorge(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("00028");

        return patient.hasLeistung(gnr, ruleContext.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00029"), ruleContext.billingQuartal);
    }

    /**
     * Requires 00028 in the billing quarter, then fires when the count over the getBisJahresanfang
     * range exceeds one.
     */
    @Rule(name = "HzV TK Früherkennung Diabetesleber (00028) nur 1 Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00028", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean diabetesleberOncePerYear(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("00028");
        int maxCount = 1;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal))
            return false;

        return patient.getLeistungCount(gnr, Quartal.getBisJahresanfang(ruleContext.billingQuartal)) > maxCount;
    }

    /**
     * The prefixes include the trailing dot, for example E10., and need qualifier G in the billing
     * quarter. With none found, a billed 00028 fires.
     */
    @Rule(name = "HzV TK Früherkennung Diabetesleber (00028) nur mit gesicherter Diabetesdiagnose abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "00028", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean diabetesleberRequiresDiabetes(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00028"), ruleContext.billingQuartal) &&
                !patient.hasDiagnoseBeginntMit("E10.|E11.|E12.|E13.|E14.", "G", ruleContext.billingQuartal);
    }

    /**
     * Unlike most exclusion rules, the billing quarter is included in the look-back of four
     * quarters. A K77.8 diagnosis anywhere in them fires when 00028 is billed.
     */
    @Rule(name = "HzV TK Früherkennung Diabetesleber (00028) mit Diagnose K77.8 nicht abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00028", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean diabetesleberNotWithK778(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("00028");

        return patient.hasLeistung(gnr, ruleContext.billingQuartal) &&
                patient.hasDiagnose(Hzv.BUNDESWEIT_TK.gnr("K77.8"), true, Arrays.asList(
                        ruleContext.billingQuartal, ruleContext.quartalMinus1,
                        ruleContext.quartalMinus2, ruleContext.quartalMinus3));
    }

    /**
     * Same 0004|0005 presence test, applied to 00029.
     */
    @Rule(name = "HzV TK Nachsorge Diabetesleber (00029) ist nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00029", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean nachsorgeDiabetesleberOnlyBetreuer(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("00029");

        return patient.hasLeistung(gnr, ruleContext.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal);
    }

    /**
     * Once-per-quarter count for 00029.
     */
    @Rule(name = "HzV TK Nachsorge Diabetesleber (00029) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00029", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean nachsorgeDiabetesleberOnce(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("00029");
        int maxCount = 1;

        return patient.getLeistungCount(gnr, ruleContext.billingQuartal) > maxCount;
    }

    /**
     * A stricter variant of the follow-up suggestion. On top of the 0000 requirement, it also
     * needs no 0004 or 0005, no 00028 and no 00029 in the billing quarter, and an 00028 in one of
     * the three previous quarters. Then fewer than two 00029 in those three quarters lets the
     * suggestion through.
     */
    @Rule(name = "HzV TK Nachsorge Diabetesleber (00029) bis zu 2 Mal innerhalb eines Jahres nach"
            + " Vorsorge Diabetesleber (00028) abrechenbar",
            action = ActionType.POTENTIAL, gnr = "00029", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean nachsorgeDiabetesleberWithin2(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("00029");
        String gnrVorsorge = Hzv.BUNDESWEIT_TK.gnr("00028");
        int maxCount = 2;

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal))
            return false;

        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal))
            return false;

        if (!patient.hasLeistung(gnrVorsorge, Arrays.asList(ruleContext.quartalMinus1,
                ruleContext.quartalMinus2, ruleContext.quartalMinus3)))
            return false;

        if (patient.hasLeistung(gnrVorsorge, ruleContext.billingQuartal))
            return false;

        if (patient.hasLeistung(gnr, ruleContext.billingQuartal))
            return false;

        return patient.getLeistungCount(gnr, Arrays.asList(ruleContext.quartalMinus1,
                ruleContext.quartalMinus2, ruleContext.quartalMinus3)) < maxCount;
    }

    /**
     * Requires 00029 in the billing quarter, then counts only the three previous quarters. For
     * example, two earlier 00029 give 2 > 1, so the current one, the third, fires.
     */
    @Rule(name = "HzV TK Nachsorge Diabetesleber (00029) max. 2 Mal innerhalb eines Jahres nach"
            + " Vorsorge Diabetesleber (00028) abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00029", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean nachsorgeDiabetesleberMax2(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("00029");
        int fallIndex = 1;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal))
            return false;

        return patient.getLeistungCount(gnr, Arrays.asList(ruleContext.quartalMinus1,
                ruleContext.quartalMinus2, ruleContext.quartalMinus3)) > fallIndex;
    }

    /**
     * Fires when 00029 is billed and none of the exact listed diagnoses, with the flag set to
     * true, is present in the billing quarter.
     */
    @Rule(name = "HzV TK Nachsorge Diabetesleber (00029) nur mit gesicherter Diabetesdiagnose abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "00029", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean nachsorgeDiabetesleberRequiresDiagnose(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00029"), ruleContext.billingQuartal) &&
                !patient.hasDiagnose("E10.6|E11.6|E12.6|E13.6|E14.6|E15.6|E16.6|E10.7|E11.7|E12.7|" +
                        "E13.7|E14.7|E15.7|E16.7|K77.8", true, ruleContext.billingQuartal);
    }

    /**
     * alterMin - 1 = 18, so 01732B billed at age 17 or younger fires; age 18 is the 19th year of
     * life named in the rule.
     */
    @Rule(name = "HzV TK Gesundheitsuntersuchung ohne Hautkrebsscreening (01732B) erst ab dem 19. LJ abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01732B", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean gesundheitsuntersuchungOhneHautkrebsTooYoung(RuleContext ruleContext, Patient patient,
                                                                       Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01732B");
        int alterMin = 19;

        return patient.hasLeistung(gnr, ruleContext.billingQuartal, date) &&
                patient.getAlterAnTag(date) < alterMin - 1;
    }

    /**
     * alterMax - 1 = 34, so 01732B billed at age 35 or older fires.
     */
    @Rule(name = "HzV TK Gesundheitsuntersuchung ohne Hautkrebsscreening (01732B)"
            + " nur bis 35. LJ abrechenbar - evtl. in 01732 umwandeln",
            action = ActionType.ENTFERNEN, gnr = "01732B", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean gesundheitsuntersuchungOhneHautkrebsUntil35(RuleContext ruleContext, Patient patient,
                                                                      Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("01732B");
        int alterMax = 35;

        return patient.hasLeistung(gnr, ruleContext.billingQuartal, date) &&
                patient.getAlterAnTag(date) > alterMax - 1;
    }

    /**
     * Same 0004|0005 presence test, applied to 3250.
     */
    @Rule(name = "HzV TK Basismodul Ambulante geriatrische Betreuung (3250) wird nur dem Betreuarzt vergütet",
            action = ActionType.ENTFERNEN, gnr = "3250", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement(Quartale.AQ)
    public static boolean basismodulOnlyBetreuer(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("3250");

        return patient.hasLeistung(gnr, ruleContext.billingQuartal) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal);
    }

    /**
     * Fires only when 3250 is in the billing quarter and both supporting conditions are missing.
     * These are a visit code from 1416|1417|01410|1413 in this or the previous quarter, and 03240
     * anywhere in the billing quarter plus the eight before it. Either one being present clears
     * the case.
     */
    @Rule(name = "HzV TK Basismodul Ambulante geriatrische Betreuung (3250) ohne entsprechende GOP nicht"
            + " abrechenbar", action = ActionType.ENTFERNEN, gnr = "3250", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ, Quartale.VVVVVQ,
            Quartale.VVVVVVQ, Quartale.VVVVVVVQ, Quartale.VVVVVVVVQ})
    public static boolean basismodulRequiresGop(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("3250");
        String gnrGop = Hzv.BUNDESWEIT_TK.gnr("1416|1417|01410|1413");
        String gnrVersichertenpauschale = Hzv.BUNDESWEIT_TK.gnr("03240");

        return patient.hasLeistung(gnr, ruleContext.billingQuartal) &&
                !patient.hasLeistung(gnrGop, Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)) &&
                !patient.hasLeistung(gnrVersichertenpauschale,
                        Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1,
                                ruleContext.quartalMinus2, ruleContext.quartalMinus3, ruleContext.quartalMinus4,
                                ruleContext.quartalMinus5, ruleContext.quartalMinus6, ruleContext.quartalMinus7,
                                ruleContext.quartalMinus8));
    }

    /**
     * Requires 3250 in the billing quarter, then counts it over that quarter and the eight before.
     * A second 3250 in those nine quarters fires (2 > 1).
     */
    @Rule(name = "HzV TK Basismodul Ambulante geriatrische Betreuung (3250) nur 1 Mal alle 2"
            + " Versichertenteilnahmejahre abrechenbar", action = ActionType.ENTFERNEN,
            gnr = "3250", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ, Quartale.VVVVVQ,
            Quartale.VVVVVVQ, Quartale.VVVVVVVQ, Quartale.VVVVVVVVQ})
    public static boolean basismodulOncePer2Years(RuleContext ruleContext, Patient patient) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("3250");
        int maxCount = 1;

        if (!patient.hasLeistung(gnr, ruleContext.billingQuartal))
            return false;

        return patient.getLeistungCount(gnr,
                Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1, ruleContext.quartalMinus2,
                        ruleContext.quartalMinus3, ruleContext.quartalMinus4, ruleContext.quartalMinus5,
                        ruleContext.quartalMinus6, ruleContext.quartalMinus7, ruleContext.quartalMinus8)) > maxCount;
    }

    /**
     * Suggests 3250 for the treatment day only if every check passes. The day needs a 0000, and
     * the quarter must have no 0004 or 0005. Also needed are no 3250 in nine quarters and a 03240
     * within them. A visit code is needed in this or the previous quarter, along with an age of 70
     * or more and a listed diagnosis.
     */
    @Rule(name = "HzV TK Basismodul Ambulante geriatrische Betreuung (3250)"
            + " 1 Mal alle 2 Versichertenteilnahmejahre möglich", action = ActionType.POTENTIAL,
            gnr = "3250", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ, Quartale.VVVVVQ,
            Quartale.VVVVVVQ, Quartale.VVVVVVVQ, Quartale.VVVVVVVVQ})
    public static boolean basismodulPotential(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("3250");
        String gnrGop = Hzv.BUNDESWEIT_TK.gnr("1416|1417|01410|1413");
        String gnrVersichertenpauschale = Hzv.BUNDESWEIT_TK.gnr("03240");

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ruleContext.billingQuartal, date))
            return false;

        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ruleContext.billingQuartal))
            return false;

        // The nine quarters here match the nine entries in the @RuleRequirement above; a wider
        // look-back needs both lists extended.
        if (patient.hasLeistung(gnr, Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1,
                ruleContext.quartalMinus2, ruleContext.quartalMinus3, ruleContext.quartalMinus4,
                ruleContext.quartalMinus5, ruleContext.quartalMinus6, ruleContext.quartalMinus7, ruleContext.quartalMinus8)))
            return false;

        if (!patient.hasLeistung(gnrVersichertenpauschale, Arrays.asList(ruleContext.billingQuartal,
                ruleContext.quartalMinus1, ruleContext.quartalMinus2,
                ruleContext.quartalMinus3, ruleContext.quartalMinus4, ruleContext.quartalMinus5,
                ruleContext.quartalMinus6, ruleContext.quartalMinus7,
                ruleContext.quartalMinus8)))
            return false;

        if (!patient.hasLeistung(gnrGop, Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1)))
            return false;

        // A strict < 70, so age 70 itself passes, the same boundary basismodulFromAge70 uses.
        if (patient.getAlterAnTag(date) < 70)
            return false;

        // The diagnosis list is the same as in basismodulRequiresDiagnosen but is checked only in
        // the billing quarter, not the last four quarters.
        return patient.hasDiagnose("A88.1|F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02"
                + ".2|F02.3|F02.4|F02.8|F03|F04|F05.0|F05.1|F05.8|F05.9|F06.0|F06.1|F06.2|F06.3|F06.4|F06.5|F06.6|F06"
                + ".7|F06.8|F06.9|F07.0|F07.1|F07.2|F07.8|F07.9|F10.1|F10.2|F10.3|F10.4|F10.5|F10.6|F10.7|F10.8|F10"
                + ".9|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F20.9|F21|F22.0|F22.8|F22.9|F24|F25.0|F25.1|F2"
                + "5.2|F25.8|F25.9|G20.10|G20.11|G20.20|G20.21|G20.90|G20.91|G21.1|G21.2|G21.3|G21.4|G21.8|G21.9|G22"
                + "|G23.2|G30.0|G30.1|G30.8|G30.9|G35.10|G35.11|G35.20|G35.21|G35.30|G35.31|G35.9|H81.0|H81.1|H81.2|"
                + "H81.3|H81.4|H81.8|H81.9|H82|I25.20|I25.21|I25.22|I25.29|I25.5|I25.8|I25.9|I69.0|I69.1|I69.2|I69.3"
                + "|I69.4|I69.8|R26.0|R26.1|R26.2|R26.3|R26.8|R29.6|R29.8|R42|R52.1|R52.2|R52.9|Z74.0|Z74.1|Z74.2|Z"
                + "74.3|Z74.8|Z74.9",
                true, ruleContext.billingQuartal);
    }

    /**
     * Ages 0 to 69 on the treatment date fire for 3250.
     */
    @Rule(name = "HzV TK Basismodul Ambulante geriatrische Betreuung (3250)"
            + " erst ab dem 70. LJ abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "3250", hzv = Hzv.BUNDESWEIT_TK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean basismodulFromAge70(RuleContext ruleContext, Patient patient, Date date) {
        String gnr = Hzv.BUNDESWEIT_TK.gnr("3250");
        int alterMin = 70;

        return patient.hasLeistung(gnr, ruleContext.billingQuartal, date) &&
                patient.getAlterAnTag(date) < alterMin;
    }

    /**
     * Looks for any listed diagnosis across the billing quarter and the three before it; with none
     * present, a billed 3250 fires.
     */
    @Rule(name = "HzV TK Basismodul Ambulante geriatrische Betreuung (3250)"
            + " nur mit entsprechenden Diagnosen abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "3250", hzv = Hzv.BUNDESWEIT_TK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean basismodulRequiresDiagnosen(RuleContext ruleContext, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("3250"), ruleContext.billingQuartal) &&
                !patient.hasDiagnose("A88.1|F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|" +
                                "F02.2|F02.3|F02.4|F02.8|F03|F04|F05.0|F05.1|F05.8|F05.9|F06.0|F06.1|F06.2|F06.3|F06.4|" +
                                "F06.5|F06.6|F06.7|F06.8|F06.9|F07.0|F07.1|F07.2|F07.8|F07.9|F10.1|F10.2|F10.3|F10.4|" +
                                "F10.5|F10.6|F10.7|F10.8|F10.9|F20.0|F20.1|F20.2|F20.3|F20.4|F20.5|F20.6|F20.8|F20.9|" +
                                "F21|F22.0|F22.8|F22.9|F24|F25.0|F25.1|F25.2|F25.8|F25.9|G20.10|G20.11|G20.20|G20.21|" +
                                "G20.90|G20.91|G21.1|G21.2|G21.3|G21.4|G21.8|G21.9|G22|G23.2|G30.0|G30.1|G30.8|" +
                                "G30.9|G35.10|G35.11|G35.20|G35.21|G35.30|G35.31|G35.9|H81.0|H81.1|H81.2|H81.3|H81" +
                                ".4|H81.8|H81.9|H82|I25.20|I25.21|I25.22|I25.29|I25.5|I25.8|I25.9|I69.0|I69.1|I69" +
                                ".2|I69.3|I69.4|I69.8|R26.0|R26.1|R26.2|R26.3|R26.8|R29.6|R29.8|R42|R52.1|R52.2|R" +
                                "52.9|Z74.0|Z74.1|Z74.2|Z74.3|Z74.8|Z74.9", true,
                        Arrays.asList(ruleContext.billingQuartal, ruleContext.quartalMinus1,
                                ruleContext.quartalMinus2, ruleContext.quartalMinus3));
    }

    /**
     * Suggests 01480 for patients who are not HzV patients in the billing quarter but have a
     * contract 0000 there. The suggestion needs no 01480 in the getBisVorjahr range and an age
     * over 13.
     */
    @Rule(name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480)"
            + " alle zwei Jahre möglich", action = ActionType.POTENTIAL,
            gnr = "01480")
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean beratungOrganspende(RuleContext ruleContext, Patient patient, Action action) {
        String gnr = "01480";
        String verordnungsziffer = Hzv.BUNDESWEIT_TK.gnr("0000");

        if (ruleContext.isHzvPatientInBillingQuartal(patient))
            return false;

        if (!patient.hasLeistung(verordnungsziffer, ruleContext.billingQuartal))
            return false;

        // The APK comes from the 0000 entry at index 1 in the quarter. It is set before the final
        // test, so the Action carries it even when the method returns false.
        action.setAPK(new APK(patient.getLeistung(verordnungsziffer, 1, ruleContext.billingQuartal)));

        // The age is taken at the current clock time through new Date(), not on a treatment date.
        // A strict > 13 means ages 14 and up.
        return !patient.hasLeistung(gnr, Quartal.getBisVorjahr(ruleContext.billingQuartal)) &&
                patient.getAlterAnTag(new Date()) > 13;
    }

}
