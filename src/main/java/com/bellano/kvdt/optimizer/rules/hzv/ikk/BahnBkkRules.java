/*
 * Checks the billing data of BAHN-BKK HzV patients against contract rules. Each @Rule method is a
 * static predicate over a RuleContext and a Patient, plus a day for daily rules. Most return true
 * when their condition holds; for POTENTIAL and NACHTRAGEN rules that marks a possible addition
 * rather than a violation, and the last rule returns a String or null instead. The two
 * @RulePrerequisite methods gate the set: one fills the vaccination tables and tests the KV, the
 * other tests the IK list, HzV status and the BUNDESWEIT_BAHNBKK contract. Rules look up services
 * by contract code, built with Hzv.BUNDESWEIT_BAHNBKK.gnr from one code or a pipe-separated list,
 * and combine them with diagnoses, age and the doctor number (LANR), over the billing quarter,
 * earlier quarters or spans such as getBisJahresanfang. The only shared state is the pair of
 * static maps that initVaccinationTables fills and the two vaccination rules at the end read, so
 * those rules find nothing until it has run.
 */
package com.bellano.kvdt.optimizer.rules.hzv.ikk;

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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Arrays;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import static com.bellano.kvdt.model.ActionType.ENTFERNEN;
import static com.bellano.kvdt.model.ActionType.POTENTIAL;
import static com.bellano.kvdt.model.ActionType.UEBERPRUEFEN;
import static com.bellano.kvdt.model.Quartal.getBisJahresanfang;
import static com.bellano.kvdt.model.Quartal.getBisVorvorjahr;
import static com.bellano.kvdt.optimizer.misc.Hzv.BUNDESWEIT_BAHNBKK;
import static com.bellano.kvdt.optimizer.misc.Quartale.AQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_JAHRESANFANG;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_VORVORJAHR;
import static com.bellano.kvdt.optimizer.misc.Quartale.VQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVVQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.VVVVQ;
import static java.util.Arrays.asList;

/**
 * Puts the class in RuleCategory.HZV. Most rule methods below also carry hzv = BUNDESWEIT_BAHNBKK
 * and wrap their codes with its gnr method. The two vaccination rules at the end declare no hzv
 * and look up plain codes.
 */
@Rules(value = RuleCategory.HZV)
public class BahnBkkRules {

    /**
     * Pipe-separated list of IKs, passed whole to patient.hasIk in isBahnBkkEligible. The string
     * is not split in this class, so a new IK goes inside the literal with the same single-pipe
     * separator and no spaces.
     */
    private static final String bahnBkkIks = "108434875|108539520|108734889|108939535|108939546|109531272|109920514|109920525|109920536|109920547|109920558|109920569|109928636|109929114|109929249|109936829|109936830|109936841|109936852|109936863|109936874|109937944|109937955|109938319|109938320|109938331|109938342|109938353|109938503";
    private static final String chronicIcdCodes = "E10|E11|E12|E13|E14|I10|I11|I12|I13|I15";
    /**
     * Depression ICD codes read by checkSdmFollowupWithoutPriorDepression.
     * checkFollowUpCheckupRequired writes the same nine codes as inline literals, twice. A change
     * to the depression list has to be made in all of these places to keep the prior-depression
     * check and the follow-up suggestion in step.
     */
    private static final String depressionCodePattern = "F32.0|F32.1|F32.2|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4";

    // Lookup tables filled by the prerequisite
    private static final Map<String /* ICD */, String /* pipe-delimited GNRs */> cache = new HashMap<>();
    /**
     * Maps a vaccination GNR to the text that checkVaccinationWithoutDiagnosis puts after the code
     * in its {Impfung} message. A code without an entry gets an empty description, so the message
     * shows the code followed by one space. No rule decision reads these texts.
     */
    private static final Map<String /* GNR */, String /* description */> namesByCode = new HashMap<>();

    /**
     * Refills the vaccination lookup tables, then reports whether the context's KV is Sachsen. The
     * tables are written before that test, so they are filled even when the prerequisite returns
     * false. Both vaccination rules depend on this method having run first.
     */
    @RulePrerequisite
    public static boolean initVaccinationTables(RuleContext context) {
        // Clearing first means a repeated call does not keep keys left from an earlier call.
        // namesByCode is not cleared; it relies on put replacing the value of an equal key, so
        // repeated calls leave the same content.
        cache.clear();
        // Each value starts and ends with a pipe. That lets checkVaccinationWithoutDiagnosis test
        // contains("|" + code + "|") and match whole codes only: a search for 89120 finds |89120|
        // but not the 89120 inside |89120R|. findDiagnosisWithoutVaccination hands the whole value
        // to hasLeistung and also turns it into slash-separated display text.
        cache.put("Z23.8", "|89103B|89104A|89104B|89114|89115A|89115B|89115R|89118A|89118B|89119|89119R|89120|89120R|");
        // The keys are the diagnosis codes listed in the gnr of findDiagnosisWithoutVaccination. A
        // key added here also has to be added there if that rule is to report it.
        cache.put("Z24.0", "|89121A|89121B|89121R|89122A|89122B|89122R|");
        cache.put("Z24.1", "|89102A|89102B|89102R|");
        cache.put("Z24.6", "|89105A|89105B|89105R|89106A|89106B|89107A|89107B|89107R|89108A|89108B|89108R|89202A|89202B|");
        // With two codes, Z25.1 becomes the display text /89111/89112/ in
        // findDiagnosisWithoutVaccination, with a leading and a trailing slash.
        cache.put("Z25.1", "|89111|89112|");
        cache.put("Z25.8", "|89110A|89110B|89125A|89125B|89126A|89126B|89127A|89127B|89128A|89128B|89129A|89129B|");
        // The order of codes inside a value does not affect matching, because the lookup searches
        // for the whole pipe-bounded code wherever it sits.
        cache.put("Z27.1", "|89303|89300A|89300B|89303R|");
        cache.put("Z27.3", "|89400|89400R|");
        cache.put("Z27.4", "|89301A|89301B|");
        // If one GNR were listed under two ICD keys, checkVaccinationWithoutDiagnosis would report
        // whichever entry the HashMap stream yields first. That iteration order is unspecified, so
        // a GNR belongs under one key only.
        cache.put("Z27.8", "|89201A|89201B|89201R|89302|89302R|89401A|89401B|89500A|89500B|89600A|89600B|");

        // These descriptions are display text only. Editing one changes the {Impfung} message but
        // not which rule fires.
        namesByCode.put("89103A", "Impfung gegen Haemophilus influenzae Typ b (Hib) (Standardimpfung) für Säuglinge und Kleinkinder / erste Dosen bzw. unvollständige Impfserie");
        namesByCode.put("89103B", "Impfung gegen Haemophilus influenzae Typ b (Hib) (Standardimpfung) für Säuglinge und Kleinkinder / letzte Dosis oder abgeschlossene Impfung");
        namesByCode.put("89104A", "Impfung gegen Haemophilus influenzae Typ b (Hib) (sonstige Indikationen) / erste Dosen bzw. unvollständige Impfserie");
        namesByCode.put("89104B", "Impfung gegen Haemophilus influenzae Typ b (Hib) (sonstige Indikationen) / letzte Dosis oder abgeschlossene Impfung");
        namesByCode.put("89114", "Impfung gegen Meningokokken (Konjugatimpfstoff, Standardimpfung) für Kinder");
        namesByCode.put("89115A", "Impfung gegen Meningokokken (sonstige Indikationen) / erste Dosen bzw. unvollständige Impfserie");
        namesByCode.put("89115B", "Impfung gegen Meningokokken (sonstige Indikationen) / letzte Dosis oder abgeschlossene Impfung");
        namesByCode.put("89115R", "Impfung gegen Meningokokken (sonstige Indikationen) / Auffrischungsimpfung");
        namesByCode.put("89118A", "Impfung gegen Pneumokokken (Konjugatimpfstoff, Standardimpfung) für Kinder bis 24 Monate / erste Dosen bzw. unvollständige Impfserie");
        namesByCode.put("89118B", "Impfung gegen Pneumokokken (Konjugatimpfstoff, Standardimpfung) für Kinder bis 24 Monate / letzte Dosis oder abgeschlossene Impfung");
        namesByCode.put("89119", "Impfung gegen Pneumokokken (Standardimpfung) für Personen über 60 Jahre");
        namesByCode.put("89120", "Impfung gegen Pneumokokken (sonstige Indikationen)");
        namesByCode.put("89120R", "Impfung gegen Pneumokokken (sonstige Indikationen) / Auffrischungsimpfung");
        namesByCode.put("89121A", "Impfung gegen Poliomyelitis (Standardimpfung) für Säuglinge, Kinder und Jugendliche bis 17 Jahre / erste Dosen bzw. unvollständige Impfserie");
        namesByCode.put("89121B", "Impfung gegen Poliomyelitis (Standardimpfung) für Säuglinge, Kinder und Jugendliche bis 17 Jahre / letzte Dosis oder abgeschlossene Impfung");
        namesByCode.put("89121R", "Impfung gegen Poliomyelitis (Standardimpfung) für Säuglinge, Kinder und Jugendliche bis 17 Jahre / Auffrischungsimpfung");
        namesByCode.put("89122A", "Impfung gegen Poliomyelitis (sonstige Indikationen) / erste Dosen bzw. unvollständige Impfserie");
        namesByCode.put("89122B", "Impfung gegen Poliomyelitis (sonstige Indikationen) / letzte Dosis oder abgeschlossene Impfung");
        namesByCode.put("89122R", "Impfung gegen Poliomyelitis (sonstige Indikationen) / Auffrischungsimpfung");
        namesByCode.put("89102A", "Impfung gegen Frühsommermeningo-Enzephalitis (FSME) / erste Dosen bzw. unvollständige Impfserie");
        namesByCode.put("89102B", "Impfung gegen Frühsommermeningo-Enzephalitis (FSME) / letzte Dosis oder abgeschlossene Impfung");
        namesByCode.put("89102R", "Impfung gegen Frühsommermeningo-Enzephalitis (FSME) / Auffrischungsimpfung");
        namesByCode.put("89105A", "Impfung gegen Hepatitis A / erste Dosen bzw. unvollständige Impfserie");
        namesByCode.put("89105B", "Impfung gegen Hepatitis A / letzte Dosis oder abgeschlossene Impfung");
        namesByCode.put("89105R", "Impfung gegen Hepatitis A / Auffrischungsimpfung");
        namesByCode.put("89106A", "Impfung gegen Hepatitis B (Standardimpfung) für Säuglinge, Kinder und Jugendliche bis 17 Jahre / erste Dosen bzw. unvollständige Impfserie");
        namesByCode.put("89106B", "Impfung gegen Hepatitis B (Standardimpfung) für Säuglinge, Kinder und Jugendliche bis 17 Jahre / letzte Dosis oder abgeschlossene Impfung");
        namesByCode.put("89107A", "Impfung gegen Hepatitis B (sonstige Indikationen) / erste Dosen bzw. unvollständige Impfserie");
        namesByCode.put("89107B", "Impfung gegen Hepatitis B (sonstige Indikationen) / letzte Dosis oder abgeschlossene Impfung");
        namesByCode.put("89107R", "Impfung gegen Hepatitis B (sonstige Indikationen) / Auffrischungsimpfung");
        namesByCode.put("89108A", "Impfung gegen Hepatitis B (Dialysepatienten) / erste Dosen bzw. unvollständige Impfserie");
        namesByCode.put("89108B", "Impfung gegen Hepatitis B (Dialysepatienten) / letzte Dosis oder abgeschlossene Impfung");
        namesByCode.put("89108R", "Impfung gegen Hepatitis B (Dialysepatienten) / Auffrischungsimpfung");
        // Codes with no letter suffix, such as 89111, are stored and matched in exactly this form.
        namesByCode.put("89111", "Impfung gegen Influenza (Standardimpfung) als Pflichtleistung - für Personen über 60 Jahre");
        namesByCode.put("89112", "Impfung gegen Influenza (sonstige Indikationen)");
        namesByCode.put("89110A", "Impfung gegen Humane Papillomaviren (HPV) für Mädchen und weibliche Jugendliche 9-14 Jahre / erste Dosen bzw. unvollständige Impfserie");
        namesByCode.put("89110B", "Impfung gegen Humane Papillomaviren (HPV) für Mädchen und weibliche Jugendliche 9-14 Jahre / letzte Dosis oder abgeschlossene Impfung");
        namesByCode.put("89125A", "Impfung gegen Varizellen (Standardimpfung) für Säuglinge, Kinder und Jugendliche bis 17 Jahre / erste Dosen bzw. unvollständige Impfserie");
        namesByCode.put("89125B", "Impfung gegen Varizellen (Standardimpfung) für Säuglinge, Kinder und Jugendliche bis 17 Jahre / letzte Dosis oder abgeschlossene Impfung");
        namesByCode.put("89126A", "Impfung gegen Varizellen (sonstige Indikationen) / erste Dosen bzw. unvollständige Impfserie");
        namesByCode.put("89126B", "Impfung gegen Varizellen (sonstige Indikationen) / letzte Dosis oder abgeschlossene Impfung");
        namesByCode.put("89127A", "Impfung gegen Rotavirus / erste Dosen bzw. unvollständige Impfserie");
        namesByCode.put("89127B", "Impfung gegen Rotavirus / letzte Dosis oder abgeschlossene Impfung");
        namesByCode.put("89128A", "Impfung gegen Herpes zoster (Standardimpfung) für Personen ab 60 Jahre / erste Dosen");
        namesByCode.put("89128B", "Impfung gegen Herpes zoster (Standardimpfung) für Personen ab 60 Jahre / letzte Dosis");
        namesByCode.put("89129A", "Impfung gegen Herpes zoster (sonstige Indikation) für Personen ab 50 Jahre / erste Dosen");
        namesByCode.put("89129B", "Impfung gegen Herpes zoster (sonstige Indikation) für Personen ab 50 Jahre / letzte Dosis");
        namesByCode.put("89300A", "Impfung gegen Diphtherie, Pertussis, Tetanus (DTaP) / erste Dosen bzw. unvollständige Impfserie");
        namesByCode.put("89300B", "Impfung gegen Diphtherie, Pertussis, Tetanus (DTaP) / letzte Dosis oder abgeschlossene Impfung");
        // Base codes and their R variants are separate keys, matching the separate entries in the
        // cache lists.
        namesByCode.put("89303", "Impfung gegen Diphtherie, Pertussis, Tetanus (Tdap)");
        namesByCode.put("89303R", "Impfung gegen Diphtherie, Pertussis, Tetanus (Tdap) / Auffrischungsimpfung");
        namesByCode.put("89400", "Impfung gegen Diphtherie, Pertussis, Tetanus, Poliomyelitis (TdapIPV)");
        namesByCode.put("89400R", "Impfung gegen Diphtherie, Pertussis, Tetanus, Poliomyelitis (TdapIPV) / Auffrischungsimpfung");
        namesByCode.put("89301A", "Impfung gegen Masern, Mumps, Röteln (MMR) / erste Dosen bzw. unvollständige Impfserie");
        namesByCode.put("89301B", "Impfung gegen Masern, Mumps, Röteln (MMR) / letzte Dosis oder abgeschlossene Impfung");
        namesByCode.put("89201A", "Impfung gegen Diphtherie, Tetanus (Td) / erste Dosen bzw. unvollständige Impfserie");
        namesByCode.put("89201B", "Impfung gegen Diphtherie, Tetanus (Td) / letzte Dosis oder abgeschlossene Impfung");
        namesByCode.put("89201R", "Impfung gegen Diphtherie, Tetanus (Td) / Auffrischungsimpfung");
        namesByCode.put("89202A", "Impfung gegen Hepatitis A und Hepatitis B (HA-HB) (nur bei Vorliegen der Indikationen für eine Hepatitis A- und eine Hepatitis B-Impfung) / erste Dosen bzw. unvollständige Impfserie");
        namesByCode.put("89202B", "Impfung gegen Hepatitis A und Hepatitis B (HA-HB) (nur bei Vorliegen der Indikationen für eine Hepatitis A- und eine Hepatitis B-Impfung) / letzte Dosis oder abgeschlossene Impfung");
        namesByCode.put("89302", "Impfung gegen Diphtherie, Tetanus, Poliomyelitis (TdIPV)");
        namesByCode.put("89302R", "Impfung gegen Diphtherie, Tetanus, Poliomyelitis (TdIPV) / Auffrischungsimpfung");
        namesByCode.put("89401A", "Impfung gegen Masern, Mumps, Röteln, Varizellen (MMRV) / erste Dosen bzw. unvollständige Impfserie");
        namesByCode.put("89401B", "Impfung gegen Masern, Mumps, Röteln, Varizellen (MMRV) / letzte Dosis oder abgeschlossene Impfung");
        namesByCode.put("89500A", "Impfung gegen Diphtherie, Pertussis, Tetanus, Poliomyelitis, Haemophilus influenzae Typ b (DTaP-IPV-Hib) / erste Dosen bzw. unvollständige Impfserie");
        namesByCode.put("89500B", "Impfung gegen Diphtherie, Pertussis, Tetanus, Poliomyelitis, Haemophilus influenzae Typ b (DTaP-IPV-Hib) / letzte Dosis oder abgeschlossene Impfung");
        namesByCode.put("89600A", "Impfung gegen Diphtherie, Pertussis, Tetanus, Poliomyelitis, Haemophilus influenzae Typ b, Hepatitis B (DTaP-IPV-Hib-HB) / erste Dosen bzw. unvollständige Impfserie");
        namesByCode.put("89600B", "Impfung gegen Diphtherie, Pertussis, Tetanus, Poliomyelitis, Haemophilus influenzae Typ b, Hepatitis B (DTaP-IPV-Hib-HB) / letzte Dosis oder abgeschlossene Impfung");

        // Only this KV test decides the prerequisite's result. The region is passed to
        // context.isKv as a plain string.
        return context.isKv("Sachsen");
    }

    /**
     * Gates the rules of this class per patient. All three conditions must hold and run left to
     * right with short-circuiting: first the IK test against bahnBkkIks, then HzV status from the
     * context, then the BUNDESWEIT_BAHNBKK contract.
     */
    @RulePrerequisite
    public static boolean isBahnBkkEligible(RuleContext context, Patient patient) {
        return patient.hasIk(bahnBkkIks) && context.isHzvPatient(patient)
            && patient.hasHzvVertrag(Hzv.BUNDESWEIT_BAHNBKK);
    }

    /** 0003 darf im Behandlungsfall nur 1x abgerechnet werden */
    @Rule(name = "HzV BAHN-BKK Behandlungspauschale Chroniker (0003) nur einmal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isChronicFlatRateRepeated(RuleContext context, Patient patient) {
        // Counts 0003 entries in the billing quarter. Two entries give 2 > 1 and fire; one entry
        // or none stays silent.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("0003"), context.billingQuartal) > 1;
    }

    /** Behandlungspauschale Chroniker (0003) nur durch Betreuarzt (greift, wenn die LANR von 0003 und 0004|0005 übereinstimmt) */
    @Rule(name = "HzV BAHN-BKK Behandlungspauschale Chroniker (0003) nur durch Betreuarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isChronicFlatRateLanrMatch(RuleContext context, Patient patient) {
        // The pattern 0004|0005 matches either code. Both 0003 and one of 0004/0005 must appear in
        // the billing quarter before any LANR is read, so the comparison below only runs when each
        // lookup has an entry to find.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0003"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
            // Compares the LANR of the 0003 entry fetched with argument 1L against the LANR of the
            // 0004 or 0005 entry fetched the same way. Equal LANRs make the rule fire, as the
            // javadoc states.
            return patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0003"), 1L, context.billingQuartal).getLanr()
                    .equals(patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr());
        }
        // Without 0003, or without any 0004/0005 in the quarter, there is nothing to compare and
        // the rule stays silent.
        return false;
    }

    /**
     * Here 0000 is the doctor-patient contact named in the rule text. The result is reported with
     * UEBERPRUEFEN, not ENTFERNEN.
     */
    @Rule(name = "HzV BAHN-BKK Behandlungspauschale Chroniker (0003) benötigt im Behandlungsfall mind. einen Arzt-Patienten-Kontakt", action = ActionType.UEBERPRUEFEN, gnr = "0003", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksChronicFlatRateContact(RuleContext context, Patient patient) {
        // Fires when 0003 is in the billing quarter but 0000 is not. A quarter with neither code
        // stays silent because the first test already fails.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0003"), context.billingQuartal)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal);
    }

    /** 0004 darf im Behandlungsfall nur 1x abgerechnet werden */
    @Rule(name = "HzV BAHN-BKK Vertreterpauschale (0004) nur einmal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "0004", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isSubstituteFlatRateRepeated(RuleContext context, Patient patient) {
        // Same count pattern as isChronicFlatRateRepeated: two 0004 entries in the billing quarter
        // give 2 > 1 and fire.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004"), context.billingQuartal) > 1;
    }

    /**
     * daily = true gives the method a day parameter. Both codes must fall on that same day, so
     * 0004 on one day and 0005 on another day of the quarter does not fire.
     */
    @Rule(name = "HzV BAHN-BKK Vertreterpauschale (0004) am Behandlungstag nicht mit Zielauftragspauschale (0005) abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "0005", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean hasSubstituteAndTargetSameDay(RuleContext context, Patient patient, Date day) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004"), context.billingQuartal, day)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005"), context.billingQuartal, day);
    }

    @Rule(name = "HzV BAHN-BKK Vertreterpauschale (0004) benötigt im Behandlungsfall mind. einen Arzt-Patienten-Kontakt", action = ActionType.UEBERPRUEFEN, gnr = "0004", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksSubstituteFlatRateContact(RuleContext context, Patient patient) {
        // Fires when 0004 is in the quarter with no 0000, the same test
        // lacksChronicFlatRateContact makes for 0003.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004"), context.billingQuartal)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Zielauftragspauschale (0005) benötigt im Behandlungsfall mind. einen Arzt-Patienten-Kontakt", action = ActionType.UEBERPRUEFEN, gnr = "0005", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksTargetFlatRateContact(RuleContext context, Patient patient) {
        // Fires when 0005 is in the quarter with no 0000 entry.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005"), context.billingQuartal)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal);
    }

    /** 0005 darf nur 1x am Tag abgerechnet werden */
    @Rule(name = "HzV BAHN-BKK Zielauftragspauschale (0005) max. 1 Mal am Behandlungstag abrechenbar", action = ActionType.ENTFERNEN, gnr = "0005", daily = true, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isTargetFlatRateRepeatedDaily(RuleContext context, Patient patient, Date day) {
        // getLeistungCountFromDate counts entries on the given day only. Two 0005 on one day fire;
        // one 0005 on each of two days does not.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005"), context.billingQuartal, day) > 1;
    }

    /** 1640 darf nur einmalig abgerechnet werden */
    @Rule(name = "HzV BAHN-BKK ePA-Start (1640) nur einmalig abrechenbar", action = ActionType.ENTFERNEN, gnr = "1640", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean isEpaStartRepeated(RuleContext context, Patient patient) {
        // The first test limits the rule to quarters that bill 1640. The second counts 1640 across
        // the span from getBisVorvorjahr, which the RuleRequirement names. One entry now and
        // another earlier in that span count 2 and fire.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("1640"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("1640"), Quartal.getBisVorvorjahr(context.billingQuartal)) > 1;
    }

    private static final String DEPRESSION_ICD_CODES = "F32.0|F32.1|F32.2|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4";
    private static final Map<String, String> FIRST_CODE_MAP = new HashMap<>();
    private static final Map<String, String> SECOND_CODE_MAP = new HashMap<>();

    /**
     * ePA-Start (1640) nur durch Betreuarzt abrechenbar
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK ePA-Start (1640) nur durch Betreuarzt abrechenbar",
            gnr = "1640", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkEpaStart(RuleContext context, Patient p) {
        // No LANR is compared here. Any 0004 or 0005 in the billing quarter next to 1640 makes the
        // rule fire, whichever doctor billed it.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("1640"), context.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal);
    }

    /**
     * ePA-Aktualisierung (1641) nur durch Betreuarzt abrechenbar
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK ePA-Aktualisierung (1641) nur durch Betreuarzt abrechenbar",
            gnr = "1641", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkEpaUpdate(RuleContext context, Patient p) {
        // The same test as checkEpaStart, for 1641: 1641 and 0004 or 0005 both present in the
        // billing quarter, with no LANR comparison.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("1641"), context.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal);
    }

    /**
     * ePA-Aktualisierung nur einmal pro Behandlungsfall
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK ePA-Aktualisierung (1641) nur einmal im Behandlungsfall abrechenbar",
            gnr = "1641", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkEpaUpdateOnce(RuleContext context, Patient p) {
        // Two 1641 entries in the billing quarter give 2 > 1 and fire.
        return p.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("1641"), context.billingQuartal) > 1;
    }

    /**
     * Videosprechstunden-Pauschale nur einmal pro Behandlungsfall
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Videosprechstunde (OVS) nur einmal im Behandlungsfall abrechenbar",
            gnr = "OVS", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkVideoConsultationOnce(RuleContext context, Patient p) {
        // Counts the code OVS under the contract in the billing quarter. OVS is passed to gnr the
        // same way as the numeric codes.
        return p.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("OVS"), context.billingQuartal) > 1;
    }

    /**
     * Krebsfrüherkennungsuntersuchung Mann (01731) nur einmal pro Jahr
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Krebsfrüherkennungsuntersuchung Mann (01731) nur einmal im Kalenderjahr abrechenbar",
            gnr = "01731", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.BIS_JAHRESANFANG})
    public static boolean checkMaleCancerScreeningOncePerYear(RuleContext context, Patient p) {
        // The first test limits the rule to quarters that bill 01731. The count then covers the
        // span from getBisJahresanfang, so a 01731 in an earlier quarter of that span plus the
        // current one give 2 > 1.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01731"), context.billingQuartal) &&
                p.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01731"), Quartal.getBisJahresanfang(context.billingQuartal)) > 1;
    }

    /**
     * Patient muss mindestens 45 Jahre alt sein
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @param day     Behandlungstag
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Patient ist zu jung für Krebsfrüherkennungsuntersuchung Mann (01731)",
            gnr = "01731", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkMaleCancerScreeningTooYoung(RuleContext context, Patient p, Date day) {
        // Compares getAlterAnTag on the service day with 45, the year limit in the javadoc. A
        // patient aged 44 on that day fires; one aged 45 does not.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01731"), context.billingQuartal, day) &&
                p.getAlterAnTag(day) < 45;
    }

    /**
     * Krebsfrüherkennungsuntersuchung Mann (01731) einmal pro Jahr möglich
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @param day     Behandlungstag
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Krebsfrüherkennungsuntersuchung Mann (01731) einmal im Kalenderjahr möglich",
            gnr = "01731", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({Quartale.BIS_JAHRESANFANG})
    public static boolean potentialMaleCancerScreening(RuleContext context, Patient p, Date day) {
        // A 01731 billed under the contract code anywhere in the getBisJahresanfang span stops the
        // suggestion.
        if (p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01731"), Quartal.getBisJahresanfang(context.billingQuartal)))
            return false;
        // The plain code 01731 is checked as well, so a screening billed outside the contract code
        // in the same span also stops the suggestion.
        if (p.hasLeistung("01731", Quartal.getBisJahresanfang(context.billingQuartal)))
            return false;
        // Age > 44 is the same boundary that checkMaleCancerScreeningTooYoung uses with < 45, so a
        // suggested day does not meet the too-young removal. The day must also carry a 0000 and no
        // 0004 or 0005.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, day) && p.getAlterAnTag(day) > 44 &&
                !p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal, day);

    }

    /**
     * Krebsfrüherkennungsuntersuchung Mann (01731) nur bei männlichen Patienten
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Krebsfrüherkennungsuntersuchung Mann (01731) nur bei Männern abrechenbar",
            gnr = "01731", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkMaleCancerScreeningMaleOnly(RuleContext context, Patient p) {
        // Patients whose sex value equals M leave at once; any other value goes on to the service
        // check. equals is called on the result of getGeschlecht, so a null value would throw a
        // NullPointerException.
        if (p.getGeschlecht().equals("M"))
            return false;
        // Fires for such a patient when 01731 is anywhere in the billing quarter, on any day.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01731"), context.billingQuartal);
    }

    /**
     * Krebsfrüherkennungsuntersuchung Mann (01731) nur beim Betreuarzt
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Krebsfrüherkennungsuntersuchung Mann (01731) nur durch Betreuarzt abrechenbar",
            gnr = "01731", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkMaleCancerScreeningByDoctor(RuleContext context, Patient p) {
        // Returns early when 01731 is not in the billing quarter.
        if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01731"), context.billingQuartal))
            return false;
        // Also returns early without 0004 or 0005, so the LANR comparison below only runs when
        // both codes exist in the quarter.
        if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal))
            return false;
        // Fires when the 01731 entry and the 0004/0005 entry, each fetched with argument 1L, carry
        // the same LANR.
        return p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01731"), 1L, context.billingQuartal).getLanr()
                .equals(p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr());
    }

    /**
     * Gesundheitsuntersuchung (01732) nur einmal in zwei Jahren möglich
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Gesundheitsuntersuchung (01732) nur einmal in zwei Kalenderjahren abrechenbar",
            gnr = "01732", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean checkHealthCheckupOncePerTwoYears(RuleContext context, Patient p) {
        // Limited to quarters that bill 01732. The count covers the span from getBisVorjahr, so a
        // second 01732 anywhere in that span pushes the count above 1.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), context.billingQuartal) &&
                p.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), Quartal.getBisVorjahr(context.billingQuartal)) > 1;
    }

    /**
     * Gesundheitsuntersuchung (01732) nur einmal in zwei Jahren möglich
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @param day     Behandlungstag
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Gesundheitsuntersuchung (01732) einmal in zwei Kalenderjahren möglich",
            gnr = "01732", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean potentialHealthCheckup(RuleContext context, Patient p, Date day) {
        // Any 01732 under the contract code in the getBisVorjahr span stops the suggestion.
        if (p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), Quartal.getBisVorjahr(context.billingQuartal)))
            return false;
        // The plain code is checked too, so a 01732 billed outside the contract in that span also
        // stops it.
        if (p.hasLeistung("01732", Quartal.getBisVorjahr(context.billingQuartal)))
            return false;
        // Hautkrebs-Screening im Quartal
        if (p.hasLeistung("01745", context.billingQuartal))
            return false;
        // Age > 34 matches the < 35 boundary of checkHealthCheckupTooYoung. The day also needs a
        // 0000 and no 0004 or 0005.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, day) && p.getAlterAnTag(day) > 34 &&
                !p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal, day);

    }

    /**
     * Patient muss mindestens 35 Jahre alt sein
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @param day     Behandlungstag
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Patient ist zu jung für Gesundheitsuntersuchung (01732)",
            gnr = "01732", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkHealthCheckupTooYoung(RuleContext context, Patient p, Date day) {
        // A patient aged 34 on the service day fires; at 35 the rule is silent.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), context.billingQuartal, day) &&
                p.getAlterAnTag(day) < 35;
    }

    /**
     * Gesundheitsuntersuchung (01732) nur beim Betreuarzt
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Gesundheitsuntersuchung (01732) nur durch Betreuarzt abrechenbar",
            gnr = "01732", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkHealthCheckupByDoctor(RuleContext context, Patient p) {
        // Same two guards and LANR comparison as checkMaleCancerScreeningByDoctor, applied to
        // 01732. The guards keep both lookups from running when a code is missing.
        if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), context.billingQuartal))
            return false;
        if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal))
            return false;
        // Fires when the 01732 entry and the 0004/0005 entry, each fetched with argument 1L, carry
        // the same LANR.
        return p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), 1L, context.billingQuartal).getLanr()
                .equals(p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr());
    }

    /**
     * Hautkrebsscreening (01745) nicht neben 0004 / 0005 abrechenbar
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @param day     Behandlungstag
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Hautkrebsscreening (01745) nicht neben 0004 / 0005 abrechenbar",
            gnr = "01745", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkSkinCancerNotWithHealthCheckup(RuleContext context, Patient p, Date day) {
        // Both guards test the given day: 01745 and a 0004 or 0005 must both fall on it.
        if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745"), context.billingQuartal, day))
            return false;
        if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal, day))
            return false;
        // The two LANR lookups take only the billing quarter, not the day. The compared entries
        // are therefore the ones returned for the quarter, even if they were billed on other days
        // than the one the guards checked.
        return p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745"), 1L, context.billingQuartal).getLanr()
                .equals(p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr());
    }

    /**
     * Hautkrebsscreening (01745) nur einmal in zwei Jahren möglich
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Hautkrebsscreening (01745) nur einmal in zwei Kalenderjahren abrechenbar",
            gnr = "01745", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean checkSkinCancerOncePerTwoYears(RuleContext context, Patient p) {
        // Same two-year pattern as checkHealthCheckupOncePerTwoYears, applied to 01745: billed
        // now, and more than one across the getBisVorjahr span.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745"), context.billingQuartal) &&
                p.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745"), Quartal.getBisVorjahr(context.billingQuartal)) > 1;
    }

    /**
     * Hautkrebsscreening (01745) nur einmal in zwei Jahren möglich
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @param day     Behandlungstag
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Hautkrebsscreening (01745) einmal in zwei Kalenderjahren möglich",
            gnr = "01745", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean potentialSkinCancerScreening(RuleContext context, Patient p, Date day) {
        // Either 01745 or its surcharge 01746 under the contract code in the getBisVorjahr span
        // stops the suggestion.
        if (p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745|01746"), Quartal.getBisVorjahr(context.billingQuartal)))
            return false;
        // The plain codes 01745|01746 are checked as well, so screenings billed outside the
        // contract also count.
        if (p.hasLeistung("01745|01746", Quartal.getBisVorjahr(context.billingQuartal)))
            return false;
        // Gesundheitsuntersuchung im Quartal
        if (p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), context.billingQuartal))
            return false;
        // Needs a 0000 on the day, age above 34 and no 0004 or 0005 that day. > 34 matches the <
        // 35 boundary in checkSkinCancerTooYoung.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, day) && p.getAlterAnTag(day) > 34 &&
                !p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal, day);

    }

    /**
     * Patient muss mindestens 35 Jahre alt sein
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @param day     Behandlungstag
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Patient ist zu jung für Hautkrebsscreening (01745)",
            gnr = "01745", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkSkinCancerTooYoung(RuleContext context, Patient p, Date day) {
        // Same age boundary as the 01732 check: age 34 fires, 35 does not.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745"), context.billingQuartal, day) &&
                p.getAlterAnTag(day) < 35;
    }

    /**
     * Hautkrebsscreening (01745) nicht neben Gesundheitsuntersuchung (01732) / Zuschlag möglich
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Hautkrebsscreening (01745) im Behandlungsfall nicht neben 01732 / 01746 abrechenbar",
            gnr = "01745", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkSkinCancerWithSupplement(RuleContext context, Patient p) {
        // Fires when 01745 shares the billing quarter with 01732 or 01746. Days are not compared,
        // only the quarter.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745"), context.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732|01746"), context.billingQuartal);
    }

    /**
     * Zuschlag (01746) nur alle zwei Jahre
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Zuschlag HKS zur 01732 (01746) nur einmal in zwei Kalenderjahren abrechenbar",
            gnr = "01746", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.BIS_VORJAHR})
    public static boolean checkSurchargeOncePerTwoYears(RuleContext context, Patient p) {
        // This rule does not count. It needs a 01746 in the billing quarter and any 01746 in the
        // span from getBisVorjahrOhneAq, while the other two-year rules count more than one over
        // getBisVorjahr.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01746"), context.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01746"), Quartal.getBisVorjahrOhneAq(context.billingQuartal));
    }

    /**
     * Zuschlag HKS zur 01732 (01746) nur einmal in zwei Jahren möglich
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @param day     Behandlungstag
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Zuschlag HKS zur 01732 (01746) einmal in zwei Kalenderjahren möglich",
            gnr = "01746", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({Quartale.BIS_VORVORJAHR})
    public static boolean potentialSurcharge(RuleContext context, Patient p, Date day) {
        // Looks back over the getBisVorvorjahr span, a different span from the getBisVorjahr used
        // by checkSurchargeOncePerTwoYears. The plain codes are tested first.
        if (p.hasLeistung("01745|01746", Quartal.getBisVorvorjahr(context.billingQuartal)))
            return false;
        // Contract-coded 01745 or 01746 in that span also stops the suggestion.
        if (p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01745|01746"), Quartal.getBisVorvorjahr(context.billingQuartal)))
            return false;
        // Suggests 01746 only on a day that carries 01732, and only for a patient older than 34.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), context.billingQuartal, day) && p.getAlterAnTag(day) > 34;
    }

    /**
     * Patient muss mindestens 35 Jahre alt sein
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @param day     Behandlungstag
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Patient ist zu jung für Zuschlag HKS zur 01732 (01746)",
            gnr = "01746", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkSurchargeTooYoung(RuleContext context, Patient p, Date day) {
        // Same < 35 boundary as the 01732 and 01745 age checks.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01746"), context.billingQuartal, day) &&
                p.getAlterAnTag(day) < 35;
    }

    /**
     * Zuschlag nur neben Gesundheitsuntersuchung (01732) abrechenbar
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @param day     Behandlungstag
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK Zuschlag HKS zur 01732 (01746) nur neben 01732 abrechenbar",
            gnr = "01746", action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkSurchargeOnlyWithHealthCheckup(RuleContext context, Patient p, Date day) {
        // A 01732 on the same day meets the requirement and ends the check.
        if (p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01732"), context.billingQuartal, day))
            return false;
        // Otherwise a 01746 on that day has no 01732 beside it, and the rule fires.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01746"), context.billingQuartal, day);
    }

    /**
     * Erweitertes Neugeborenenscreening (01707) einmal bis 5. Lebenswoche möglich
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @param day     Behandlungstag
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK erweitertes Neugeborenenscreening (01707) einmal bis 5. Lebenswoche möglich",
            gnr = "01707", action = ActionType.POTENTIAL, hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean potentialNewbornScreening(RuleContext context, Patient p, Date day) {
        // Arrays.asList makes the lookup cover the billing quarter and the quarter before it, so a
        // 01707 billed late in the previous quarter still stops the suggestion.
        if (p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01707"), Arrays.asList(context.billingQuartal, context.quartalMinus1)))
            return false;
        // getAlterInTage < 36 suggests up to day 35 of life, five weeks of seven days. From day
        // 36, checkNewbornScreeningAfterWindow with > 35 takes over, so the two rules share one
        // boundary.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, day) && p.getAlterInTage(day) < 36;
    }

    /**
     * 01707 nur einmal in aktuellem und Vorquartal abrechenbar
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK erweitertes Neugeborenenscreening (01707) nur einmal bis 5. Lebenswoche möglich",
            gnr = "01707", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean checkNewbornScreeningOncePerWindow(RuleContext context, Patient p) {
        // Limited to quarters that bill 01707. The count spans the billing and previous quarter,
        // so one entry in each gives 2 > 1.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01707"), context.billingQuartal) &&
                p.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01707"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
    }

    /**
     * 01707 nur bis 5. Lebenswoche abrechenbar
     *
     * @param context Regel-Kontext
     * @param p       Patient
     * @param day     Behandlungstag
     * @return True, wenn Regel verletzt
     */
    @Rule(name = "HzV BAHN-BKK erweitertes Neugeborenenscreening (01707) nur bis 5. Lebenswoche möglich",
            gnr = "01707", action = ActionType.ENTFERNEN, hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({Quartale.AQ})
    public static boolean checkNewbornScreeningAfterWindow(RuleContext context, Patient p, Date day) {
        // Fires from day 36 of life, the first day after the suggestion window of
        // potentialNewbornScreening.
        return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01707"), context.billingQuartal, day) && p.getAlterInTage(day) > 35;
    }

    /**
     * HzV rules for the BAHN-BKK, among them the child health check
     * (U1 to U8) rules, which suggest or remove the examinations by age.
     */

	// U1 - U8
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U1 (01711) einmal bis 2. Lebenstag möglich", action = ActionType.POTENTIAL, gnr = "01711", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean suggestU1(RuleContext context, Patient patient, Date date) {
		// Leistung 01711 im aktuellen oder vorherigen Quartal?
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01711"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) return false;
		// Patient in HZV
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, date) && patient.getAlterInTage(date) < 3;
	}

	/**
	 * The U-examination removal rules below follow one pattern: a duplicate rule counting over the
	 * billing and previous quarter, and an age rule on the service day whose bounds are the
	 * complement of the matching suggestion window.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U1 (01711) nur einmal bis 2. Lebenstag möglich", action = ActionType.ENTFERNEN, gnr = "01711", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean removeDuplicateU1(RuleContext context, Patient patient) {
		// Needs 01711 in the billing quarter. One 01711 in the previous quarter and one now count
		// 2 and fire.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01711"), context.billingQuartal) && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01711"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U1 (01711) nur bis 2. Lebenstag möglich", action = ActionType.ENTFERNEN, gnr = "01711", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean removeU1AfterDay2(RuleContext context, Patient patient, Date date) {
		// Fires for an age above 2 days, the complement of the < 3 window of suggestU1. Day 2
		// passes, day 3 fires.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01711"), context.billingQuartal, date) && patient.getAlterInTage(date) > 2;
	}

	/**
	 * removeU2BeforeDay3 (< 3) and removeU2AfterDay14 (> 14) cover exactly the days outside this
	 * suggestion window, so a U2 on a suggested day is not removed for age.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U2 (01712) am 3. bis 14. Lebenstag möglich", action = ActionType.POTENTIAL, gnr = "01712", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean suggestU2(RuleContext context, Patient patient, Date date) {
		// Leistung 01712 im aktuellen oder vorherigen Quartal?
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01712"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) return false;
		// Patient in HZV und 3-14 Tage alt
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, date) && patient.getAlterInTage(date) > 2 && patient.getAlterInTage(date) < 15;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U2 (01712) nur einmal bis 14. Lebenstag möglich", action = ActionType.ENTFERNEN, gnr = "01712", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean removeDuplicateU2(RuleContext context, Patient patient) {
		// Duplicate test over the billing and previous quarter, limited to quarters that bill
		// 01712.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01712"), context.billingQuartal) && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01712"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U2 (01712) erst ab 3. Lebenstag möglich", action = ActionType.ENTFERNEN, gnr = "01712", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean removeU2BeforeDay3(RuleContext context, Patient patient, Date date) {
		// Day 2 of life fires; day 3 does not.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01712"), context.billingQuartal, date) && patient.getAlterInTage(date) < 3;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U2 (01712) nur bis 14. Lebenstag möglich", action = ActionType.ENTFERNEN, gnr = "01712", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean removeU2AfterDay14(RuleContext context, Patient patient, Date date) {
		// Day 15 of life fires; day 14 does not.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01712"), context.billingQuartal, date) && patient.getAlterInTage(date) > 14;
	}

	/**
	 * The suggestion bounds > 14 and < 50 match removeU3OutsideWeeks, which fires below 15 or
	 * above 49 days, so days 15 to 49 are both suggested and accepted.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U3 (01713) in der 3. bis 8. Lebenswoche möglich", action = ActionType.POTENTIAL, gnr = "01713", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean suggestU3(RuleContext context, Patient patient, Date date) {
		// Leistung 01713 im aktuellen oder vorherigen Quartal?
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01713"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) return false;
		// Patient in HZV und älter als 2 Wochen und höchstens 7 Wochen alt
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, date) && patient.getAlterInTage(date) > 14 && patient.getAlterInTage(date) < 50;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U3 (01713) nur einmal bis 8. Lebenswoche möglich", action = ActionType.ENTFERNEN, gnr = "01713", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean removeDuplicateU3(RuleContext context, Patient patient) {
		// Same duplicate pattern as for U1 and U2, applied to 01713.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01713"), context.billingQuartal) && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01713"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U3 (01713) nur zwischen 3. und 8. Lebenswoche möglich", action = ActionType.ENTFERNEN, gnr = "01713", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean removeU3OutsideWeeks(RuleContext context, Patient patient, Date date) {
		// Day 14 or day 50 fires; days 15 to 49 pass.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01713"), context.billingQuartal, date) && (patient.getAlterInTage(date) < 15 || patient.getAlterInTage(date) > 49);
	}

	/**
	 * The day bounds use 30-day months: > 30 starts after one month, and < 136 stops at 4.5 × 30 =
	 * 135 days. This is the same range removeU4OutsideMonths accepts.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U4 (01714) im 2. bis 4.5 Lebensmonat möglich", action = ActionType.POTENTIAL, gnr = "01714", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean suggestU4(RuleContext context, Patient patient, Date date) {
		// Leistung 01714 im aktuellen oder vorherigen Quartal?
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01714"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) return false;
		// Patient in HZV und älter als 1 Monat und jünger 4.5 Monaten
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, date) && patient.getAlterInTage(date) > 30 && patient.getAlterInTage(date) < 136;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U4 (01714) nur einmal bis 4.5 Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01714", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean removeDuplicateU4(RuleContext context, Patient patient) {
		// Counts 01714 over the billing and previous quarter; two entries across both fire.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01714"), context.billingQuartal) && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01714"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U4 (01714) nur zwischen 2. und 4.5 Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01714", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean removeU4OutsideMonths(RuleContext context, Patient patient, Date date) {
		// Fires for day 30 or earlier and for day 136 or later; days 31 to 135 pass.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01714"), context.billingQuartal, date) && (patient.getAlterInTage(date) < 31 || patient.getAlterInTage(date) > 135);
	}

	/**
	 * The bounds use 30-day months: > 120 is after 4 × 30 days, and < 241 ends at 8 × 30 = 240.
	 * They match removeU5OutsideMonths.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U5 (01715) im 5. bis 8. Lebensmonat möglich", action = ActionType.POTENTIAL, gnr = "01715", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean suggestU5(RuleContext context, Patient patient, Date date) {
		// Leistung 01715 im aktuellen oder vorherigen Quartal?
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01715"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) return false;
		// Patient in HZV und älter als 4 Monate und jünger 8 Monaten
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, date) && patient.getAlterInTage(date) > 120 && patient.getAlterInTage(date) < 241;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U5 (01715) nur einmal bis 8. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01715", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean removeDuplicateU5(RuleContext context, Patient patient) {
		// Limited to quarters that bill 01715; counts over the billing and previous quarter.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01715"), context.billingQuartal) && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01715"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U5 (01715) nur zwischen 5. und 8. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01715", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean removeU5OutsideMonths(RuleContext context, Patient patient, Date date) {
		// Day 120 or day 241 fires; days 121 to 240 pass.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01715"), context.billingQuartal, date) && (patient.getAlterInTage(date) < 121 || patient.getAlterInTage(date) > 240);
	}

	/**
	 * The bounds > 240 and < 421 span 8 × 30 to 14 × 30 days and match removeU6OutsideMonths.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U6 (01716) im 9. bis 14. Lebensmonat möglich", action = ActionType.POTENTIAL, gnr = "01716", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean suggestU6(RuleContext context, Patient patient, Date date) {
		// Leistung 01716 im aktuellen oder vorherigen Quartal?
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01716"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) return false;
		// Patient in HZV und älter als 8 Monate und jünger 14 Monaten
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, date) && patient.getAlterInTage(date) > 240 && patient.getAlterInTage(date) < 421;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U6 (01716) nur einmal bis 14. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01716", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement(Quartale.AQ)
	public static boolean removeDuplicateU6(RuleContext context, Patient patient) {
		// Counts 01716 over the billing and previous quarter, limited to quarters that bill it.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01716"), context.billingQuartal) && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01716"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U6 (01716) nur zwischen 9. und 14. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01716", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean removeU6OutsideMonths(RuleContext context, Patient patient, Date date) {
		// Days 241 to 420 pass; a U6 outside that range on this day fires.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01716"), context.billingQuartal, date) && (patient.getAlterInTage(date) < 241 || patient.getAlterInTage(date) > 420);
	}

	/**
	 * The bounds > 570 and < 811 span 19 × 30 to 27 × 30 days and match removeU7OutsideMonths.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U7 (01717) im 20. bis 27. Lebensmonat möglich", action = ActionType.POTENTIAL, gnr = "01717", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean suggestU7(RuleContext context, Patient patient, Date date) {
		// Leistung 01717 im aktuellen oder vorherigen Quartal?
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01717"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) return false;
		// Patient in HZV und älter als 19 Monate und jünger 27 Monaten
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, date) && patient.getAlterInTage(date) > 570 && patient.getAlterInTage(date) < 811;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U7 (01717) nur einmal bis 27. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01717", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean removeDuplicateU7(RuleContext context, Patient patient) {
		// Two 01717 across the billing and previous quarter fire, provided one is in the billing
		// quarter.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01717"), context.billingQuartal) && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01717"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U7 (01717) nur zwischen 20. und 27. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01717", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean removeU7OutsideMonths(RuleContext context, Patient patient, Date date) {
		// Fires below day 571 or above day 810.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01717"), context.billingQuartal, date) && (patient.getAlterInTage(date) < 571 || patient.getAlterInTage(date) > 810);
	}

	/**
	 * The bounds > 960 and < 1141 span 32 × 30 to 38 × 30 days and match removeU7aOutsideMonths.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U7a (01723) im 33. bis 38. Lebensmonat möglich", action = ActionType.POTENTIAL, gnr = "01723", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean suggestU7a(RuleContext context, Patient patient, Date date) {
		// Leistung 01723 im aktuellen oder vorherigen Quartal?
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01723"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) return false;
		// Patient in HZV und älter als 32 Monate und jünger 38 Monaten
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, date) && patient.getAlterInTage(date) > 960 && patient.getAlterInTage(date) < 1141;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U7a (01723) nur einmal bis 38. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01723", hzv = Hzv.BUNDESWEIT_BAHNBKK)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean removeDuplicateU7a(RuleContext context, Patient patient) {
		// Same duplicate pattern, applied to 01723.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01723"), context.billingQuartal) && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01723"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1;
	}

	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U7a (01723) nur zwischen 33. und 38. Lebensmonat möglich", action = ActionType.ENTFERNEN, gnr = "01723", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean removeU7aOutsideMonths(RuleContext context, Patient patient, Date date) {
		// Days 961 to 1140 pass; day 960 or 1141 fires.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01723"), context.billingQuartal, date) && (patient.getAlterInTage(date) < 961 || patient.getAlterInTage(date) > 1140);
	}

	/**
	 * The bounds > 1260 and < 1501 span 42 × 30 to 50 × 30 days, the range u8OutsideAgeRange
	 * accepts.
	 */
	@Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U8 (01718) im 43. bis 50. Lebensmonat möglich", action = ActionType.POTENTIAL, gnr = "01718", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
	@RuleRequirement({Quartale.AQ, Quartale.VQ})
	public static boolean suggestU8(RuleContext context, Patient patient, Date date) {
		// Leistung 01718 im aktuellen oder vorherigen Quartal?
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01718"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) return false;
		// Patient in HZV und älter als 42 Monate und jünger 50 Monaten
		return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, date) && patient.getAlterInTage(date) > 1260 && patient.getAlterInTage(date) < 1501;
	}
    private static final Map<String, String> mapping = new HashMap<>();

    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U8 (01718) nur einmal bis 50. Lebensmonat möglich",
            gnr = "01718", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ, VQ})
    public static boolean u8OnlyOnce(RuleContext context, Patient patient) {
        // Fires when 01718 is billed now and the billing and previous quarter together hold more
        // than one.
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("01718"), context.billingQuartal) &&
                patient.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("01718"), asList(context.billingQuartal,
                        context.quartalMinus1)) > 1;
    }

    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U8 (01718) " +
            "nur zwischen 43. und 50. Lebensmonat möglich",
            gnr = "01718", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({AQ})
    public static boolean u8OutsideAgeRange(RuleContext context, Patient patient, Date date) {
        // Days 1261 to 1500 pass; day 1260 or 1501 fires.
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("01718"), context.billingQuartal, date) &&
                (patient.getAlterInTage(date) < 1261 || patient.getAlterInTage(date) > 1500);
    }

    /**
     * U9 looks back two quarters instead of one, matching the three quarters listed in its
     * RuleRequirement.
     */
    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U9 (01719) im 58. bis 66. Lebensmonat möglich",
            gnr = "01719", action = POTENTIAL, hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({AQ, VQ, VVQ})
    public static boolean u9PotentialInAgeRange(RuleContext context, Patient patient, Date date) {
        // A 01719 in the billing quarter or either of the two before it skips the suggestion and
        // ends at the final return false.
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("01719"), asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2))) {
            // The bounds > 1710 and < 1981 span 57 × 30 to 66 × 30 days, the range
            // u9OutsideAgeRange accepts.
            return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, date) &&
                    patient.getAlterInTage(date) > 1710 && patient.getAlterInTage(date) < 1981;
        }
        // Reached when a 01719 already exists in the three quarters.
        return false;
    }

    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U9 (01719) " +
            "nur einmal bis 66. Lebensmonat möglich",
            gnr = "01719", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ, VQ, VVQ})
    public static boolean u9OnlyOnce(RuleContext context, Patient patient) {
        // Counts over three quarters: a U9 in the quarter before last plus one now give 2 and
        // fire.
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("01719"), context.billingQuartal) &&
                patient.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("01719"), asList(context.billingQuartal,
                        context.quartalMinus1, context.quartalMinus2)) > 1;
    }

    @Rule(name = "HzV BAHN-BKK Kindervorsorgeuntersuchung U9 (01719) " +
            "nur zwischen 58. und 66. Lebensmonat möglich",
            gnr = "01719", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({AQ})
    public static boolean u9OutsideAgeRange(RuleContext context, Patient patient, Date date) {
        // Fires below day 1711 or above day 1980.
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("01719"), context.billingQuartal, date) &&
                (patient.getAlterInTage(date) < 1711 || patient.getAlterInTage(date) > 1980);
    }

    /**
     * J1 uses ages in years from getAlterAnTag rather than day counts, with a look-back over the
     * getBisVorvorjahr span.
     */
    @Rule(name = "HzV BAHN-BKK Jugendgesundheitsuntersuchung J1 (01720) im 13. bis 15. Lebensjahr möglich",
            gnr = "01720", action = POTENTIAL, hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({AQ, BIS_VORVORJAHR})
    public static boolean youthCheckPotential(RuleContext context, Patient patient, Date date) {
        // Any 01720 in the span from getBisVorvorjahr stops the suggestion.
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("01720"), getBisVorvorjahr(context.billingQuartal))) {
            // Ages > 11 and < 16 mean 12 to 15 years, the same range youthCheckInAgeRange accepts.
            return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal, date) &&
                    patient.getAlterAnTag(date) > 11 && patient.getAlterAnTag(date) < 16;
        }
        return false;
    }

    @Rule(name = "HzV BAHN-BKK Jugendgesundheitsuntersuchung J1 (01720) " +
            "nur einmal bis 15. Lebensjahr möglich",
            gnr = "01720", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ, BIS_VORVORJAHR})
    public static boolean youthCheckOnlyOnce(RuleContext context, Patient patient) {
        // Limited to quarters that bill 01720; counts across the getBisVorvorjahr span.
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("01720"), context.billingQuartal) &&
                patient.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("01720"), getBisVorvorjahr(context.billingQuartal)) > 1;
    }

    @Rule(name = "HzV BAHN-BKK Jugendgesundheitsuntersuchung J1 (01720) " +
            "nur zwischen 13. und 15. Lebensjahr möglich",
            gnr = "01720", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({AQ})
    public static boolean youthCheckInAgeRange(RuleContext context, Patient patient, Date date) {
        // Fires for an age under 12 or over 15 on the service day.
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("01720"), context.billingQuartal, date) &&
                (patient.getAlterAnTag(date) < 12 || patient.getAlterAnTag(date) > 15);
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) " +
            "nur einmal im Kalenderjahr abrechenbar",
            gnr = "00030", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ, BIS_JAHRESANFANG})
    public static boolean diabetesScreeningOnlyOncePerYear(RuleContext context, Patient patient) {
        // A 00030 billed now plus one earlier in the span from getBisJahresanfang give 2 > 1 and
        // fire.
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00030"), context.billingQuartal) &&
                patient.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("00030"), getBisJahresanfang(context.billingQuartal)) > 1;
    }

    /**
     * Attached to 00031 by its gnr although it tests both codes. Only the billing quarter is
     * compared, not the days.
     */
    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von " +
            "Diabetes-LUTS (00030) und Nachsorge (00031) im Behandlungsfall nicht nebeneinander abrechenbar",
            gnr = "00031", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ})
    public static boolean diabetesScreeningWithFollowUpExclusive(RuleContext context, Patient patient) {
        // Fires when 00030 and 00031 both appear in the billing quarter.
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00030"), context.billingQuartal) &&
                patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00031"), context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) " +
            "ist nur durch den Betreuungsarzt abrechenbar",
            gnr = "00030", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ})
    public static boolean diabetesScreeningOnlyByCaregiver(RuleContext context, Patient patient) {
        // Returns false unless 00030 is in the quarter. The next guard does the same for
        // 0004/0005, so the LANR comparison has entries to read.
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00030"), context.billingQuartal)) {
            return false;
        }
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }
        // Fires when the 00030 entry and the 0004/0005 entry, each fetched with argument 1L, carry
        // the same LANR.
        return patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("00030"), 1L,
                context.billingQuartal).getLanr().equals(patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
                1L, context.billingQuartal).getLanr());
    }

    /**
     * The G argument is the diagnosis qualifier passed throughout this class; the rule text calls
     * it a gesicherte, that is confirmed, diagnosis.
     */
    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) " +
            "nur mit gesicherter Diabetesdiagnose abrechenbar",
            gnr = "00030", action = UEBERPRUEFEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ})
    public static boolean diabetesScreeningRequiresDiagnosis(RuleContext context, Patient patient) {
        // The stems E10 to E14 go to hasDiagnoseBeginntMit, whereas rules that use hasDiagnose
        // pass full codes such as E11.4. A match in the billing quarter ends the check.
        if (patient.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14", "G", context.billingQuartal)) {
            return false;
        }
        // Fires when 00030 is billed in a quarter without such a diagnosis, reported with
        // UEBERPRUEFEN.
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00030"), context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) " +
            "nur ohne bisher bekannte neurologische Komplikationen abrechenbar",
            gnr = "00030", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ, VQ, VVQ, VVVQ, VVVVQ})
    public static boolean diabetesScreeningNoNeuroComplications(RuleContext context, Patient patient) {
        // The complication codes are looked up only in the four quarters before the billing
        // quarter. A code entered just in the billing quarter does not fire this rule.
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00030"), context.billingQuartal) &&
                patient.hasDiagnoseBeginntMit("E10.4|E11.4|E12.4|E13.4|E14.4|N31.1|N31.2", "G",
                asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4));
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorge (00031) " +
            "nur einmal im Behandlungsfall abrechenbar",
            gnr = "00031", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ})
    public static boolean followUpOnlyOncePerCase(RuleContext context, Patient patient) {
        // Two 00031 entries in the billing quarter give 2 > 1.
        return patient.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("00031"), context.billingQuartal) > 1;
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle (00031) " +
            "bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung LUTS (00030) möglich",
            gnr = "00031", action = POTENTIAL, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ})
    public static boolean followUpPotentialWithinYear(RuleContext context, Patient patient) {
        // No suggestion if 00030 or 00031 is already in the billing quarter.
        if (patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00030|00031"), context.billingQuartal)) {
            return false;
        }
        // The first 0000 entry becomes the reference doctor for the checks below, so without a
        // 0000 there is nothing to compare.
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal)) {
            return false;
        }
        // Only the entry fetched with argument 1L is used. If several doctors billed 0000 in the
        // quarter, their LANRs are not considered.
        ScheinLeistung leistung = patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0000"),
                1L, context.billingQuartal);
        // Requires an 00030 by the same LANR in one of the three previous quarters. GNRs are
        // compared with equals against a single contract code, not a pattern.
        if (patient.getLeistungen(asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)).stream().anyMatch(leistung2 ->
                leistung2.getGnr().equals(BUNDESWEIT_BAHNBKK.gnr("00030")) &&
                        leistung2.getLanr().equals(leistung.getLanr()))) {
            // The reference doctor must have neither 0004 nor 0005 in the billing quarter. Each
            // code is wrapped and compared on its own, because equals does not understand a pipe
            // list.
            if (!patient.getLeistungen(context.billingQuartal).stream().anyMatch(leistung2 ->
                    (leistung2.getGnr().equals(BUNDESWEIT_BAHNBKK.gnr("0004")) || leistung2.getGnr().equals(BUNDESWEIT_BAHNBKK.gnr("0005"))) &&
                            leistung2.getLanr().equals(leistung.getLanr()))) {
                // Fewer than two 00031 in the previous three quarters: one there gives 1 < 2 and
                // still allows the suggestion; two block it.
                if (patient.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("00031"), asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) < 2) {
                    // Full codes via hasDiagnose in the billing quarter, including the .7
                    // variants. Worked case: 00030 by doctor A in the quarter before last, one
                    // 00031 last quarter, 0000 by A now, no 0004/0005 by A, and E11.4 G now give
                    // true.
                    return patient.hasDiagnose("E10.4|E11.4|E12.4|E13.4|E14.4|" +
                            "E10.7|E11.7|E12.7|E13.7|E14.7|N31.1|N31.2", "G", context.billingQuartal);
                }
            }
        }
        // Any failed step above ends here with no suggestion.
        return false;
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle " +
            "bei positiven Befund (00031) ist nur durch den Betreuungsarzt abrechenbar",
            gnr = "00031", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ})
    public static boolean followUpOnlyByCaregiverOnPositive(RuleContext context, Patient patient) {
        // Returns early without 00031 in the billing quarter; the next guard does the same without
        // 0004 or 0005.
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00031"), context.billingQuartal)) {
            return false;
        }
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }
        // Fires when the 00031 entry and the 0004/0005 entry, each fetched with argument 1L, carry
        // the same LANR.
        return patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("00031"), 1L,
                context.billingQuartal).getLanr().equals(patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
                1L, context.billingQuartal).getLanr());
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle " +
            "bei positiven Befund (00031) ohne entsprechende gesicherte Diagnose",
            gnr = "00031", action = UEBERPRUEFEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ})
    public static boolean followUpRequiresDiagnosis(RuleContext context, Patient patient) {
        // Full complication codes are passed to hasDiagnoseBeginntMit here. A confirmed match in
        // the billing quarter ends the check.
        if (patient.hasDiagnoseBeginntMit("E10.4|E11.4|E12.4|E13.4|E14.4|" +
                "E10.7|E11.7|E12.7|E13.7|E14.7|N31.1|N31.2", "G", context.billingQuartal)) {
            return false;
        }
        // Fires when 00031 is billed without such a diagnosis.
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00031"), context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) " +
            "nur einmal im Kalenderjahr abrechenbar",
            gnr = "00032", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ, BIS_JAHRESANFANG})
    public static boolean neuropathyScreeningOnlyOncePerYear(RuleContext context, Patient patient) {
        // Same yearly pattern as diabetesScreeningOnlyOncePerYear, applied to 00032.
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00032"), context.billingQuartal) &&
                patient.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("00032"), getBisJahresanfang(context.billingQuartal)) > 1;
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) " +
            "und Nachsorge (00033) im Behandlungsfall nicht nebeneinander abrechenbar",
            gnr = "00032", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ})
    public static boolean neuropathyWithFollowUpExclusive(RuleContext context, Patient patient) {
        // Fires when 00032 and 00033 share the billing quarter. Attached to 00032 by its gnr.
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00032"), context.billingQuartal) &&
                patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00033"), context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) " +
            "ist nur durch den Betreuungsarzt abrechenbar",
            gnr = "00032", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ})
    public static boolean neuropathyOnlyByCaregiver(RuleContext context, Patient patient) {
        // Returns early without 00032; the next guard returns early without 0004 or 0005.
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00032"), context.billingQuartal)) {
            return false;
        }
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }
        // Fires when the 00032 entry and the 0004/0005 entry, each fetched with argument 1L, carry
        // the same LANR.
        return patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("00032"), 1L,
                context.billingQuartal).getLanr().equals(patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"),
                1L, context.billingQuartal).getLanr());
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) " +
            "nur mit gesicherter Diabetesdiagnose abrechenbar",
            gnr = "00032", action = UEBERPRUEFEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ})
    public static boolean neuropathyRequiresDiagnosis(RuleContext context, Patient patient) {
        // Same diabetes stems and G qualifier as diabetesScreeningRequiresDiagnosis.
        if (patient.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14", "G", context.billingQuartal)) {
            return false;
        }
        // Fires when 00032 is billed without a confirmed diabetes stem in the billing quarter.
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00032"), context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neuropathie (00032) " +
            "nur ohne bisher bekannte Neuropathie abrechenbar",
            gnr = "00032", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ, VQ, VVQ, VVVQ, VVVVQ})
    public static boolean neuropathyNoPriorNeuropathy(RuleContext context, Patient patient) {
        // The neuropathy codes are searched in the four quarters before the billing quarter. Only
        // when one is found does the rule look at 00032.
        if (patient.hasDiagnoseBeginntMit("E10.4|E11.4|E12.4|E13.4|E14.4|" +
                "G59.0|G63.2|G99.0", "G", asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4))) {
            // Fires when a prior neuropathy diagnosis exists and 00032 is billed now.
            return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00032"), context.billingQuartal);
        }
        // Without such a prior diagnosis the rule is silent, whatever is billed.
        return false;
    }

    @Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle " +
            "bei positiven Befund (00033) einmal im Behandlungsfall abrechenbar",
            gnr = "00033", action = ENTFERNEN, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ})
    public static boolean followUpOnlyOnceInCase(RuleContext context, Patient patient) {
        // Two 00033 entries in the billing quarter give 2 > 1.
        return patient.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("00033"), context.billingQuartal) > 1;
    }

    // BAHN-BKK HZV rules for diabetes, hypertension and pAVK screenings and their follow-ups.

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung Diabetische Neuropathie (00032) möglich", action = ActionType.POTENTIAL, gnr = "00033", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
public static boolean isPotentialDiabetesFollowUp00033(RuleContext ctx, Patient p) {
	// 1. Checks whether neuropathy tests have already been performed this quarter
	if (p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00032|00033"), ctx.billingQuartal))
		return false;

	// 2. Checks if a neuropathy screening (00032) was performed by the doctor of the
	//    hzv check-up during the last 3 quarters
	if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal))
		return false;
	// The first 0000 entry supplies the LANR that the two stream checks below compare against. The
	// guard just before makes sure a 0000 exists.
	ScheinLeistung ikk0000 = p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), 1L, ctx.billingQuartal);
	if (p.getLeistungen(Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)).stream()
			.anyMatch(leistung -> leistung.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("00032")) && leistung.getLanr().equals(ikk0000.getLanr())))
		return false;

	// 3. Checks if the same doctor has already performed a diabetes check-up this quarter
	if (p.getLeistungen(ctx.billingQuartal).stream()
			.anyMatch(leistung -> (leistung.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004")) || leistung.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005"))) && leistung.getLanr().equals(ikk0000.getLanr())))
		return false;

	// 4. Checks for fewer than 2 follow-ups in the last 3 quarters
	// 5. Checks if a matching confirmed diagnosis exists this quarter
	return p.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00033"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) < 2
			&& p.hasDiagnose("E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7|G99.0|G59.0|G63.2", "G", ctx.billingQuartal);
}

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "00033", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement(Quartale.AQ)
public static boolean isOnlyByTreatingDoctor00033(RuleContext ctx, Patient p) {
	// This rule only applies if both neuropathy test and diabetes check-up were performed this quarter
	if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00033"), ctx.billingQuartal))
		return false;
	// Both guards must pass before the LANRs are read, so each lookup has an entry.
	if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal))
		return false;

	// Check if neuropathy test and diabetes check-up were performed by the same LANR
	return p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00033"), 1L, ctx.billingQuartal).getLanr()
			.equals(p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
}

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00033) ohne entsprechende gesicherte Diagnose", action = ActionType.UEBERPRUEFEN, gnr = "00033", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement(Quartale.AQ)
public static boolean isWithoutConfirmedDiagnosis00033(RuleContext ctx, Patient p) {
	// The list adds the neuropathy codes G99.0, G59.0 and G63.2 to the diabetes complication
	// codes. A confirmed match in the billing quarter ends the check.
	if (p.hasDiagnoseBeginntMit("E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7|G99.0|G59.0|G63.2", "G", ctx.billingQuartal))
		return false;

	// Fires when 00033 is billed without any of those diagnoses.
	return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00033"), ctx.billingQuartal);
}

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur einmal im Kalenderjahr abrechenbar", action = ActionType.ENTFERNEN, gnr = "00034", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement({Quartale.AQ, Quartale.BIS_JAHRESANFANG})
public static boolean isAnnualLimitExceeded00034(RuleContext ctx, Patient p) {
	// A 00034 billed now plus one earlier in the span from getBisJahresanfang give 2 > 1.
	return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), ctx.billingQuartal)
			&& p.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
}

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) und Nachsorge (00035) im Behandlungsfall nicht nebeneinander abrechenbar", action = ActionType.ENTFERNEN, gnr = "00034", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement(Quartale.AQ)
public static boolean isConflictingFollowUp00034(RuleContext ctx, Patient p) {
	// Fires when 00034 and 00035 share the billing quarter.
	return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), ctx.billingQuartal)
			&& p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), ctx.billingQuartal);
}

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "00034", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement(Quartale.AQ)
public static boolean isOnlyByTreatingDoctor00034(RuleContext ctx, Patient p) {
	// This rule only applies if both pAVK screening and diabetes check-up were performed this quarter
	if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), ctx.billingQuartal))
		return false;
	// Guard against a quarter without 0004 or 0005, so both LANR lookups have an entry.
	if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal))
		return false;

	// Check if pAVK screening and diabetes check-up were performed by the same LANR
	return p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), 1L, ctx.billingQuartal).getLanr()
			.equals(p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
}

@Rule(name = "HzV BAHN-BKK Patient ist zu jung für Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034)", action = ActionType.ENTFERNEN, gnr = "00034", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
@RuleRequirement(Quartale.AQ)
public static boolean isPatientTooYoung00034(RuleContext ctx, Patient p, Date d) {
	// < 66 fires up to age 65. isPotentialPavkScreening suggests only from > 65, the same
	// boundary.
	return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), ctx.billingQuartal, d)
			&& p.getAlterAnTag(d) < 66;
}

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur mit gesicherter Diabetes- oder Hypertoniediagnose abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "00034", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement(Quartale.AQ)
public static boolean isWithoutConfirmedDiabetesOrHypertension(RuleContext ctx, Patient p) {
	// Diabetes stems E10 to E14 and the hypertension stems I10, I11, I12, I13 and I15 in the
	// billing quarter end the check.
	if (p.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14|I10|I11|I12|I13|I15", "G", ctx.billingQuartal))
		return false;

	// Fires when 00034 is billed with none of those stems confirmed.
	return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), ctx.billingQuartal);
}

	@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur ohne bisher bekannte Atherosklerose abrechenbar", action = ActionType.ENTFERNEN, gnr = "00034", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
public static boolean isWithoutKnownAtherosclerosis(RuleContext ctx, Patient p) {
	// I70 is looked up only in the four quarters before the billing quarter; an I70 coded just now
	// does not count.
	return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), ctx.billingQuartal)
			&& p.hasDiagnoseBeginntMit("I70", "G", Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4));
}

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) eventuell möglich", action = ActionType.POTENTIAL, gnr = "00034", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ, Quartale.BIS_JAHRESANFANG})
public static boolean isPotentialPavkScreening(RuleContext ctx, Patient p, Date d, Action a) {
	// Basic requirement: hzv check-up was performed on selected day
	if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal, d))
		return false;

	// Requires a diabetes check-up this quarter
	if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal))
		return false;

	// Check if a pAVK screening was performed in the current year up to the last quarter (ignoring the current quarter)
	if (p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), Quartal.getBisJahresanfang(ctx.quartalMinus1)))
		return false;

	// Check if patient has diagnosed atherosclerosis in last 4 quarters
	if (p.hasDiagnoseBeginntMit("I70", "G", Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4)))
		return false;

	// Needs the first 0000 and first 0004/0005 entries to carry different LANRs, an age above 65
	// on the day, and a confirmed diabetes or hypertension stem in the billing quarter. The guards
	// above already ensure both entries exist.
	return !p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), 1L, ctx.billingQuartal).getLanr()
			.equals(p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr())
			&& p.getAlterAnTag(d) > 65
			&& p.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14|I10|I11|I12|I13|I15", "G", ctx.billingQuartal);
}

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) einmal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "00035", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement(Quartale.AQ)
public static boolean isRepeatedInCase00035(RuleContext ctx, Patient p) {
	// Two 00035 in the billing quarter give 2 > 1.
	return p.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), ctx.billingQuartal) > 1;
}

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung pAVK (00034) möglich", action = ActionType.POTENTIAL, gnr = "00035", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
public static boolean isPotentialFollowUp00035(RuleContext ctx, Patient p) {
	// Basic requirement: hzv check-up was performed this quarter
	if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal))
		return false;

	// Check if a diabetes check-up was already performed this quarter
	if (p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal))
		return false;

	// Check if pAVK screening has been performed this quarter
	if (p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), ctx.billingQuartal))
		return false;

	// Check if there was a follow-up this quarter
	if (p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), ctx.billingQuartal))
		return false;

	// Hzv check-up and diabetes check-up must have the same LANR
	if (!p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), 1L, ctx.billingQuartal).getLanr()
			.equals(p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr()))
		return false;

	// Checks if pAVK screening was performed by any doctor in the last 3 quarters
	return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
			&& p.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) < 2
			&& p.hasDiagnose("I70.2|E10.5|E11.5|E12.5|E13.5|E14.5|E10.7|E11.7|E12.7|E13.7|E14.7", "G", ctx.billingQuartal);
}

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "00035", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement(Quartale.AQ)
public static boolean isOnlyByTreatingDoctor00035(RuleContext ctx, Patient p) {
	// This rule only applies if both follow-up test and diabetes check-up were performed this quarter
	if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), ctx.billingQuartal))
		return false;
	// Guard for 0004/0005 before the LANR comparison, so both lookups find an entry.
	if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal))
		return false;

	// Check if follow-up test and diabetes check-up were performed by the same LANR
	return p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), 1L, ctx.billingQuartal).getLanr()
			.equals(p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
}

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) ohne entsprechende gesicherte Diagnose", action = ActionType.UEBERPRUEFEN, gnr = "00035", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
public static boolean isWithoutConfirmedDiagnosis00035(RuleContext ctx, Patient p) {
	// Compared with the 00034 list, this one adds I70.2 and the diabetes .5 codes. A confirmed
	// match in the billing quarter ends the check.
	if (p.hasDiagnoseBeginntMit("I70.2|E10.5|E11.5|E12.5|E13.5|E14.5|E10.7|E11.7|E12.7|E13.7|E14.7", "G", ctx.billingQuartal))
		return false;

	// Fires when 00035 is billed without any of those diagnoses.
	return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00035"), ctx.billingQuartal);
}

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) nur einmal im Kalenderjahr abrechenbar", action = ActionType.ENTFERNEN, gnr = "00036", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement({Quartale.AQ, Quartale.BIS_JAHRESANFANG})
public static boolean isAnnualLimitExceeded00036(RuleContext ctx, Patient p) {
	// Same yearly pattern as for 00034, applied to 00036.
	return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"), ctx.billingQuartal)
			&& p.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
}

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) und Nachsorge (00037) im Behandlungsfall nicht nebeneinander abrechenbar", action = ActionType.ENTFERNEN, gnr = "00036", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement(Quartale.AQ)
public static boolean isConflictingFollowUp00036(RuleContext ctx, Patient p) {
	// Fires when 00036 and 00037 share the billing quarter.
	return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"), ctx.billingQuartal)
			&& p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00037"), ctx.billingQuartal);
}

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "00036", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement(Quartale.AQ)
public static boolean isOnlyByTreatingDoctor00036(RuleContext ctx, Patient p) {
	// This rule only applies if both test and diabetes check-up were performed this quarter
	if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"), ctx.billingQuartal))
		return false;
	// Guard for 0004/0005 before the LANR comparison.
	if (!p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal))
		return false;

	// Check if nephropathy test and diabetes check-up were performed by the same LANR
	return p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"), 1L, ctx.billingQuartal).getLanr()
			.equals(p.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
}

@Rule(name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) nur mit gesicherter Diabetes- oder Hypertoniediagnose abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "00036", hzv = Hzv.BUNDESWEIT_BAHNBKK)
@RuleRequirement(Quartale.AQ)
public static boolean isWithoutConfirmedDiagnosis00036(RuleContext ctx, Patient p) {
	// Same diabetes and hypertension stems as isWithoutConfirmedDiabetesOrHypertension.
	if (p.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14|I10|I11|I12|I13|I15", "G", ctx.billingQuartal))
		return false;

	// Fires when 00036 is billed with none of those stems confirmed.
	return p.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"), ctx.billingQuartal);
}

    @Rule(
            name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) nur ohne bisher bekannte Nierenerkrankung abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00034",
            hzv = Hzv.BUNDESWEIT_BAHNBKK
    )
    @RuleRequirement({Quartale.AQ,
                      Quartale.VQ,
                      Quartale.VVQ,
                      Quartale.VVVQ,
                      Quartale.VVVVQ,
                      Quartale.VVVVQ})
    public static boolean kidneyDiseaseOnlyWithoutPrior(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00034"), context.billingQuartal)
               && patient.hasDiagnoseBeginntMit("N18|N19|I12.0|I13.1|I13.2|Z49|Z99.2",
                                                "G",
                                                Arrays.asList(context.quartalMinus1,
                                                              context.quartalMinus2,
                                                              context.quartalMinus3,
                                                              context.quartalMinus4));
    }

    @Rule(
            name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positivem Befund (00037) einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00037",
            hzv = Hzv.BUNDESWEIT_BAHNBKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean followUpRepeatExceeded(RuleContext context, Patient patient) {
        // Two 00037 in the billing quarter give 2 > 1.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00037"), context.billingQuartal) > 1;
    }

    @Rule(
            name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positivem Befund (00037) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung-chron. Nierenkrankheit (00036) möglich",
            action = ActionType.POTENTIAL,
            gnr = "00037",
            hzv = Hzv.BUNDESWEIT_BAHNBKK
    )
    @RuleRequirement({Quartale.AQ,
                      Quartale.VQ,
                      Quartale.VVQ,
                      Quartale.VVVQ})
    public static boolean followUpWithinYearLimit(RuleContext context, Patient patient) {
        // No suggestion when 00036 or 00037 is already in the billing quarter.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036|00037"), context.billingQuartal)) {
            return false;
        }
        // The first 0000 entry is the reference doctor, so the quarter must have one.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal)) {
            return false;
        }

        // Only the entry fetched with argument 1L serves as reference; other 0000 entries are not
        // looked at.
        ScheinLeistung leistung = patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), 1L, context.billingQuartal);
        if (patient.getLeistungen(Arrays.asList(context.quartalMinus1,
                                                context.quartalMinus2,
                                                context.quartalMinus3))
                .stream()
                .anyMatch(l -> l.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("00036"))
                               && l.getLanr()
                                   .equals(leistung.getLanr()))) {
            return false;
        }
        // No suggestion when the reference doctor billed 0004 or 0005 this quarter. The two codes
        // are compared one by one with equals.
        if (patient.getLeistungen(context.billingQuartal)
                .stream()
                .anyMatch(l -> (l.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004"))
                                || l.getGnr().equals(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005")))
                               && l.getLanr()
                                   .equals(leistung.getLanr()))) {
            return false;
        }
        // Needs fewer than two 00037 in the three previous quarters, plus both diagnosis tests in
        // the billing quarter: a full code from the first list and a stem from N18|N19|Z49. A
        // kidney stem alone or a diabetes code alone is not enough.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("00037"),
                                        Arrays.asList(context.quartalMinus1,
                                                      context.quartalMinus2,
                                                      context.quartalMinus3)) < 2
               && patient.hasDiagnose("E10.2|E11.2|E12.2|E13.2|E14.2|E10.7|E11.7|E12.7|E13.7|E14.7|I12.0|I13.1|I13.2|Z99.2",
                                      "G",
                                      context.billingQuartal)
               && patient.hasDiagnoseBeginntMit("N18|N19|Z49", "G", context.billingQuartal);
    }

    @Rule(
            name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positivem Befund (00037) ist nur durch den Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00037",
            hzv = Hzv.BUNDESWEIT_BAHNBKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean followUpOnlyByCareDoctor(RuleContext context, Patient patient) {
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00037"), context.billingQuartal)) {
            return false;
        }
        // Returns early without 0004 or 0005, so the comparison below has both entries.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }
        // The comparison is negated: the rule fires when the 00037 entry and the 0004/0005 entry,
        // each fetched with argument 1L, carry different LANRs.
        return !patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00037"), 1L, context.billingQuartal)
                .getLanr()
                .equals(patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal)
                                .getLanr());
    }

    @Rule(
            name = "HzV BAHN-BKK Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorge (00037) ohne entsprechende gesicherte Diagnose",
            action = ActionType.UEBERPRUEFEN,
            gnr = "00035",
            hzv = Hzv.BUNDESWEIT_BAHNBKK
    )
    @RuleRequirement({Quartale.AQ,
                      Quartale.VQ,
                      Quartale.VVQ,
                      Quartale.VVVQ,
                      Quartale.VVVVQ})
    public static boolean followUpWithoutDiagnosis(RuleContext context, Patient patient) {
        if (patient.hasDiagnoseBeginntMit(
                "E10.2|E11.2|E12.2|E13.2|E14.2|E10.7|E11.7|E12.7|E13.7|E14.7|I12.|I13.1|I13.2|N18|Z49|N19|Z99.2",
                "G",
                context.billingQuartal)) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("00037"), context.billingQuartal);
    }

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme I (01100) am Behandlungstag nicht neben Zielauftragspauschale (0005) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01100",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenUseINextToTargetFee(RuleContext context, Patient patient, Date day) {
        // Both codes must fall on the same day for the rule to fire.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01100"), context.billingQuartal, day)
               && patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005"), context.billingQuartal, day);
    }

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme I (01100) in Ausnahmefällen mehrfach am Behandlungstag abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01100",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenUseIMultipleDaily(RuleContext context, Patient patient, Date day) {
        // Counts 01100 on the day. A second entry gives 2 > 1 and is reported with UEBERPRUEFEN
        // rather than removed.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01100"), context.billingQuartal, day)
               > 1;
    }

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme II (01101) am Behandlungstag nicht neben Zielauftragspauschale (0005) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01101",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenUseIINextToTargetFee(RuleContext context, Patient patient, Date day) {
        // Same-day test as for 01100, applied to 01101 next to 0005.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01101"), context.billingQuartal, day)
               && patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005"), context.billingQuartal, day);
    }

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme II (01101) in Ausnahmefällen mehrfach am Behandlungstag abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01101",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenUseIIMultipleDaily(RuleContext context, Patient patient, Date day) {
        // A second 01101 on the day gives 2 > 1 and is reported for review.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01101"), context.billingQuartal, day)
               > 1;
    }

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme I zweite am gleichen Tag in 01100B umsetzen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01100",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenUseISecondToB(RuleContext context, Patient patient, Date day) {
        // Fires at exactly two 01100 on the day, the case the rule names for conversion to 01100B.
        // At three, unforeseenUseIThirdToC applies instead.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01100"), context.billingQuartal, day)
               == 2;
    }

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme I dritte am gleichen Tag in 01100C umsetzen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01100|01100B",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenUseIThirdToC(RuleContext context, Patient patient, Date day) {
        // 01100 and 01100B are counted together, so after the second entry became 01100B a further
        // 01100 makes 3. Example: 01100, 01100B, 01100 on one day.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01100|01100B"),
                                                context.billingQuartal,
                                                day)
               == 3;
    }

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme I dritte am gleichen Tag (01100C) nur 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01100C",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenUseIThirdOnceDaily(RuleContext context, Patient patient, Date day) {
        // More than one 01100C on the same day fires.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01100C"), context.billingQuartal, day)
               > 1;
    }

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme II zweite am gleichen Tag in 01101B umsetzen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01101",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenUseIISecondToB(RuleContext context, Patient patient, Date day) {
        // Fires at exactly two 01101 on the day, mirroring unforeseenUseISecondToB.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01101"), context.billingQuartal, day)
               == 2;
    }

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme II dritte am gleichen Tag in 01101C umsetzen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01101|01101B",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenUseIIThirdToC(RuleContext context, Patient patient, Date day) {
        // Counts 01101 and 01101B together; a third entry after the B conversion gives 3.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01101|01101B"),
                                                context.billingQuartal,
                                                day)
               == 3;
    }

    @Rule(
            name = "HzV BAHN-BKK Unvorhergesehene Inanspruchnahme II dritte am gleichen Tag (01101C) nur 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01101C",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenUseIIThirdOnceDaily(RuleContext context, Patient patient, Date day) {
        // More than one 01101C on the same day fires.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("01101C"), context.billingQuartal, day)
               > 1;
    }

    @Rule(
            name = "HzV BAHN-BKK Patient ist zu jung für Beratung zum Ultraschallscreening auf Bauchaortenaneurysmen (01747)",
            action = ActionType.ENTFERNEN,
            gnr = "01747",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean tooYoungForAortaScreening(RuleContext context, Patient patient, Date day) {
        // Fires up to age 64 on the service day; at 65 the rule is silent.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01747"), context.billingQuartal, day)
               && patient.getAlterAnTag(day) < 65;
    }

    @Rule(
            name = "HzV BAHN-BKK Beratung zum Ultraschallscreening auf Bauchaortenaneurysmen (01747) nur bei Männern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01747",
            hzv = Hzv.BUNDESWEIT_BAHNBKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean aaaScreeningMaleOnly(RuleContext context, Patient patient) {
        // Only a sex value equal to W goes on; any other value, including M, ends here. equals is
        // called on the result of getGeschlecht, so a null value would throw.
        if (!patient.getGeschlecht().equals("W")) {
            return false;
        }
        // Fires when such a patient has 01747 in the billing quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01747"), context.billingQuartal);
    }

    @Rule(
            name = "HzV BAHN-BKK Beratung zum Ultraschallscreening auf Bauchaortenaneurysmen (01747) nur 1 Mal im Leben abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01747",
            hzv = Hzv.BUNDESWEIT_BAHNBKK
    )
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean aaaConsultationOnceInLifetime(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01747"), context.billingQuartal)
               && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01747"),
                                           Quartal.getBisVorjahrOhneAq(context.billingQuartal))
                  > 1;
    }

    @Rule(
            name = "HzV BAHN-BKK Sonographische Untersuchung auf Bauchaortenaneurysmen (01748) nur 1 Mal im Leben abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01748",
            hzv = Hzv.BUNDESWEIT_BAHNBKK
    )
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean sonographyOnceInLifetime(RuleContext context, Patient patient) {
        // The lifetime limit is checked over the span getBisVorvorjahr returns. A 01748 now plus
        // one earlier in that span count 2 and fire.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01748"), context.billingQuartal)
               && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("01748"),
                                           Quartal.getBisVorvorjahr(context.billingQuartal))
                  > 1;
    }

    @Rule(
            name = "HzV BAHN-BKK Patient ist zu jung für Sonographische Untersuchung auf Bauchaortenaneurysmen (01748)",
            action = ActionType.ENTFERNEN,
            gnr = "01748",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean tooYoungForSonography(RuleContext context, Patient patient, Date day) {
        // Same < 65 boundary as tooYoungForAortaScreening.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01748"), context.billingQuartal, day)
               && patient.getAlterAnTag(day) < 65;
    }

    @Rule(
            name = "HzV BAHN-BKK Sonographische Untersuchung auf Bauchaortenaneurysmen (01748) nur bei Männern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01748",
            hzv = Hzv.BUNDESWEIT_BAHNBKK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean sonographyFemaleOnly(RuleContext context, Patient patient) {
        // Goes on only for a sex value equal to W, as in aaaScreeningMaleOnly; null would throw
        // here as well.
        if (!patient.getGeschlecht().equals("W")) {
            return false;
        }
        // Fires when such a patient has 01748 in the billing quarter.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("01748"), context.billingQuartal);
    }

    /**
     * The gnr parameter carries the code or codes to count on the day. The count is taken for what
     * is passed, not for the whole list in the annotation.
     */
    @Rule(
            name = "HzV BAHN-BKK Kleinchirurgischer Eingriff höchstens 5 mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "02300|02301|02302|02300B|02301B|02302B|02300C|02301C|02302C|02300D|02301D|02302D|02300E|02301E|02302E",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryMoreThanFiveDaily(RuleContext context, Patient patient, Date day, String gnr) {
        // More than five entries on the day fire unless one of the listed full D22 or T01 codes is
        // confirmed in the billing quarter. Six 02300 with no such diagnosis give 6 > 5 and fire.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr(gnr), context.billingQuartal, day) > 5
               && !patient.hasDiagnose(
                "D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9",
                "G",
                context.billingQuartal);
    }

    @Rule(
            name = "HzV BAHN-BKK Kleinchirurgischer Eingriff am Behandlungstag mehrfach nebeneinander ohne entsprechende Diagnose nicht abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "02300|02301|02302|02300B|02301B|02302B|02300C|02301C|02302C|02300D|02301D|02302D|02300E|02301E|02302E",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryAdjacentWithoutDiagnosis(RuleContext context,
                                                               Patient patient,
                                                               Date day,
                                                               String gnr) {
        // More than one entry on the day fires unless a D22 or T01 stem is confirmed in the
        // billing quarter. Reported with UEBERPRUEFEN.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr(gnr), context.billingQuartal, day) > 1
               && !patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    @Rule(
            name = "HzV BAHN-BKK Kleinchirurgischer Eingriff I (02300) zweiter Eingriff in 02300B umsetzen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "02300",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgerySecondToB(RuleContext context, Patient patient, Date day) {
        // Fires at exactly two 02300 on the day and only with a D22 or T01 stem. Without that
        // diagnosis, smallSurgeryAdjacentWithoutDiagnosis covers the case.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("02300"), context.billingQuartal, day)
               == 2
               && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    @Rule(
            name = "HzV BAHN-BKK Kleinchirurgischer Eingriff I zweiter Eingriff (02300B) nur neben 02300 abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "02300B",
            hzv = Hzv.BUNDESWEIT_BAHNBKK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean smallSurgeryBOnlyNextTo(RuleContext context, Patient patient, Date day) {
        // 02300B is looked up as a plain code while 02300 is wrapped with the contract. Fires when
        // 02300B is on the day without 02300 and the D22/T01 stem is present.
        return patient.hasLeistung("02300B", context.billingQuartal, day)
               && !patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("02300"), context.billingQuartal, day)
               && patient.hasDiagnoseBeginntMit("D22|T01", "G", context.billingQuartal);
    }

    // BAHN-BKK HzV rules. Covers the counting rules for small surgery, geriatric assessment,
    // abdominal sonography, home and co-visits, arriba and the follow-up checkups.

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff I dritter Eingriff in 02300C umsetzen",
            daily = true, action = ActionType.UEBERPRUEFEN, gnr = "02300|02300B", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSurgeryI02300CCount3(RuleContext ctx, Patient pat, Date ev) {
        // Counts 02300 and 02300B together. After the second entry became 02300B, a further 02300
        // gives 3, for example 02300, 02300B, 02300.
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("02300|02300B"), ctx.billingQuartal, ev) == 3
                && pat.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff I vierter Eingriff in 02300D umsetzen",
            daily = true, action = ActionType.UEBERPRUEFEN, gnr = "02300|02300B|02300C", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSurgeryI02300DCount4(RuleContext ctx, Patient pat, Date ev) {
        // Adds 02300C to the count, so a fourth entry after the B and C conversions gives 4.
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("02300|02300B|02300C"), ctx.billingQuartal, ev) == 4
                && pat.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff I fünfter Eingriff in 02300E umsetzen",
            daily = true, action = ActionType.UEBERPRUEFEN, gnr = "02300|02300B|02300C|02300D", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSurgeryI02300ECount5(RuleContext ctx, Patient pat, Date ev) {
        // Counts the four codes up to 02300D; a fifth entry after the earlier conversions gives
        // exactly 5.
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("02300|02300B|02300C|02300D"), ctx.billingQuartal, ev) == 5
                && pat.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff II (02301) zweiter Eingriff in 02301B umsetzen",
            daily = true, action = ActionType.UEBERPRUEFEN, gnr = "02301", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSurgeryII02301BCount2(RuleContext ctx, Patient pat, Date ev) {
        // Fires at exactly two 02301 on the day with a D22 or T01 stem, starting the same chain as
        // for 02300.
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("02301"), ctx.billingQuartal, ev) == 2
                && pat.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff II zweiter Eingriff (02301B) nur neben 02301 abrechenbar",
            daily = true, action = ActionType.UEBERPRUEFEN, gnr = "02301B", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSurgeryII02301BAlone(RuleContext ctx, Patient pat, Date ev) {
        // Plain lookup of 02301B next to a wrapped 02301. Fires when the B code is on the day
        // without its base code and the stem is present.
        return pat.hasLeistung("02301B", ctx.billingQuartal, ev) && !pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("02301"), ctx.billingQuartal, ev)
                && pat.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff II dritter Eingriff in 02301C umsetzen",
            daily = true, action = ActionType.UEBERPRUEFEN, gnr = "02301|02301B", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSurgeryII02301CCount3(RuleContext ctx, Patient pat, Date ev) {
        // 02301 and 02301B counted together; a third entry gives 3.
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("02301|02301B"), ctx.billingQuartal, ev) == 3
                && pat.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff II vierter Eingriff in 02301D umsetzen",
            daily = true, action = ActionType.UEBERPRUEFEN, gnr = "02301|02301B|02301C", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSurgeryII02301DCount4(RuleContext ctx, Patient pat, Date ev) {
        // Adds 02301C; a fourth entry gives 4.
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("02301|02301B|02301C"), ctx.billingQuartal, ev) == 4
                && pat.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff II fünfter Eingriff in 02301E umsetzen",
            daily = true, action = ActionType.UEBERPRUEFEN, gnr = "02301|02301B|02301C|02301D", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSurgeryII02301ECount5(RuleContext ctx, Patient pat, Date ev) {
        // Counts up to 02301D; a fifth entry gives 5.
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("02301|02301B|02301C|02301D"), ctx.billingQuartal, ev) == 5
                && pat.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff III (02302) zweiter Eingriff in 02302B umsetzen",
            daily = true, action = ActionType.UEBERPRUEFEN, gnr = "02302", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSurgeryIII02302BCount2(RuleContext ctx, Patient pat, Date ev) {
        // Fires at exactly two 02302 on the day with a D22 or T01 stem.
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("02302"), ctx.billingQuartal, ev) == 2
                && pat.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff III zweiter Eingriff (02302B) nur neben 02302 abrechenbar",
            daily = true, action = ActionType.UEBERPRUEFEN, gnr = "02302B", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSurgeryIII02302BAlone(RuleContext ctx, Patient pat, Date ev) {
        // Plain lookup of 02302B next to a wrapped 02302, with the same diagnosis condition as the
        // other B checks.
        return pat.hasLeistung("02302B", ctx.billingQuartal, ev) && !pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("02302"), ctx.billingQuartal, ev)
                && pat.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff III dritter Eingriff in 02302C umsetzen",
            daily = true, action = ActionType.UEBERPRUEFEN, gnr = "02302|02302B", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSurgeryIII02302CCount3(RuleContext ctx, Patient pat, Date ev) {
        // 02302 and 02302B counted together; a third entry gives 3.
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("02302|02302B"), ctx.billingQuartal, ev) == 3
                && pat.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff III vierter Eingriff in 02302D umsetzen",
            daily = true, action = ActionType.UEBERPRUEFEN, gnr = "02302|02302B|02302C", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSurgeryIII02302DCount4(RuleContext ctx, Patient pat, Date ev) {
        // Adds 02302C; a fourth entry gives 4.
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("02302|02302B|02302C"), ctx.billingQuartal, ev) == 4
                && pat.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Kleinchirurgischer Eingriff III fünfter Eingriff in 02302E umsetzen",
            daily = true, action = ActionType.UEBERPRUEFEN, gnr = "02302|02302B|02302C|02302D", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSurgeryIII02302ECount5(RuleContext ctx, Patient pat, Date ev) {
        // Counts up to 02302D; a fifth entry gives 5.
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("02302|02302B|02302C|02302D"), ctx.billingQuartal, ev) == 5
                && pat.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Hausärztlichgeriatrisches Basisassessment (03240) höchstens 2 Mal im Versichertenteilnahmejahr abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "03240", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ, VQ, VVQ, VVVQ})
    public static boolean checkGeriatricAssessmentYearly(RuleContext ctx, Patient pat) {
        // Counts 03240 over the billing quarter and the three before it, provided one is billed
        // now. One in each of two earlier quarters plus one now give 3 > 2 and fire.
        return pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("03240"), ctx.billingQuartal)
                && pat.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("03240"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 2;
    }

    @Rule(name = "HzV BAHN-BKK Hausärztlichgeriatrisches Basisassessment (03240) max. 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "03240", daily = true, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkGeriatricAssessmentDaily(RuleContext ctx, Patient pat, Date ev) {
        // Two 03240 on the same day fire.
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("03240"), ctx.billingQuartal, ev) > 1;
    }

    @Rule(name = "HzV BAHN-BKK Abdominelle Sonographie (33042) höchstens 2 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "33042", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkAbdominalSonoPerCase(RuleContext ctx, Patient pat) {
        // A third 33042 in the billing quarter gives 3 > 2.
        return pat.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("33042"), ctx.billingQuartal) > 2;
    }

    @Rule(name = "HzV BAHN-BKK Abdominelle Sonographie (33042) max. 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "33042", daily = true, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkAbdominalSonoDaily(RuleContext ctx, Patient pat, Date ev) {
        // Two 33042 on one day fire, even when the quarter total stays at two.
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("33042"), ctx.billingQuartal, ev) > 1;
    }

    @Rule(name = "HzV BAHN-BKK Hausbesuch (01410) am Behandlungstag max. 1 Mal abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01410", daily = true, hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkHomeVisitDaily(RuleContext ctx, Patient pat, Date ev) {
        // Counts 01410 on the day; two visits fire.
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("01410"), ctx.billingQuartal, ev) > 1;
    }

    @Rule(name = "HzV BAHN-BKK Mitbesuch (1413) einmal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "1413", hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(AQ)
    public static boolean checkCoVisitDaily(RuleContext ctx, Patient pat, Date ev) {
        // Two 1413 on one day fire.
        return pat.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("1413"), ctx.billingQuartal, ev) > 1;
    }

    @Rule(name = "HzV BAHN-BKK Mitbesuch (1413) nicht neben 1410|1416|1417 abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "1413", hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(AQ)
    public static boolean checkCoVisitExclusions(RuleContext ctx, Patient pat, Date ev) {
        // Fires when 1413 and any of 1410, 1416 or 1417 fall on the same day.
        return pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1413"), ctx.billingQuartal, ev) && pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1410|1416|1417"), ctx.billingQuartal, ev);
    }

    @Rule(name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Einsatz von arriba (00038) höchstens 2 Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00038", hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement({AQ, BIS_JAHRESANFANG})
    public static boolean checkArribaYearly(RuleContext ctx, Patient pat, Date ev) {
        // Requires 00038 in the billing quarter and counts across the span from
        // getBisJahresanfang; a third entry in that span gives 3 > 2.
        return pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00038"), ctx.billingQuartal)
                && pat.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("00038"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 2;
    }

    @Rule(name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Einsatz von arriba (00038) einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00038", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkArribaPerCase(RuleContext ctx, Patient pat) {
        // Two 00038 in the billing quarter give 2 > 1.
        return pat.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("00038"), ctx.billingQuartal) > 1;
    }

    @Rule(name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Einsatz von arriba (00038) nicht neben 00039 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00039", hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(AQ)
    public static boolean checkArribaWithFollowUp(RuleContext ctx, Patient pat, Date ev) {
        // Attached to 00039 by its gnr; fires when 00038 and 00039 fall on the same day.
        return pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00038"), ctx.billingQuartal, ev) && pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00039"), ctx.billingQuartal, ev);
    }

    @Rule(name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Einsatz von arriba (00038) nur durch den Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00038", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkArribaOnlyTreatingDoctor(RuleContext ctx, Patient pat) {
        // Returns early without 00038 in the quarter.
        if (!pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00038"), ctx.billingQuartal)) return false;
        // Returns early without 0004 or 0005, so both LANR lookups have an entry.
        if (!pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal)) return false;
        // Negated comparison: fires when the 00038 entry and the 0004/0005 entry carry different
        // LANRs.
        return !pat.getLeistung(BUNDESWEIT_BAHNBKK.gnr("00038"), 1L, ctx.billingQuartal).getLanr()
                .equals(pat.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
    }

    /**
     * Uses the NACHTRAGEN action. The checks run from the diagnosis history to the service lookups
     * and stop at the first failure.
     */
    @Rule(name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Nachsorgekontrolle bei positivem Befund (00039) einmal im Folgequartal nach Einsatz von arriba (00038) abrechenbar",
            action = ActionType.NACHTRAGEN, gnr = "00039", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ, VQ, VVQ, VVVQ, VVVVQ})
    public static boolean checkFollowUpCheckupRequired(RuleContext ctx, Patient pat) {
        // A depression diagnosis in any of the four previous quarters blocks the suggestion, so
        // only a depression not coded before leads on.
        if (pat.hasDiagnoseBeginntMit("F32.0|F32.1|F32.2|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4", "G",
                Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4))) return false;
        // No suggestion if 00039 is already billed this quarter.
        if (pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00039"), ctx.billingQuartal)) return false;
        // The first 0000 entry is needed below as the reference doctor.
        if (!pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal)) return false;
        // Kein Nachtrag, wenn der Arzt der 0000 im Quartal auch 0004 oder 0005 abgerechnet hat
        ScheinLeistung p0000 = pat.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0000"), 1L, ctx.billingQuartal);
        // 0004 and 0005 are compared one by one with equals against the reference LANR.
        if (pat.getLeistungen(ctx.billingQuartal).stream().anyMatch(l ->
                (l.getGnr().equals(BUNDESWEIT_BAHNBKK.gnr("0004")) || l.getGnr().equals(BUNDESWEIT_BAHNBKK.gnr("0005"))) &&
                        l.getLanr().equals(p0000.getLanr()))) return false;
        // Needs 00038 in the directly preceding quarter and a confirmed depression code in the
        // billing quarter. For example, 00038 last quarter, F32.1 G now and none of the codes in
        // the four quarters before give true.
        return pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00038"), ctx.quartalMinus1)
                && pat.hasDiagnose("F32.0|F32.1|F32.2|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Nachsorgekontrolle bei positivem Befund (00039) nur im Folgequartal nach Einsatz von arriba (00038) abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00039", hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(AQ)
    public static boolean checkFollowUpCheckupAfterArriba(RuleContext ctx, Patient pat, Date ev) {
        // An 00038 in the previous quarter meets the rule and ends the check.
        if (pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00038"), ctx.quartalMinus1)) return false;
        // Otherwise an 00039 on the given day fires.
        return pat.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00039"), ctx.billingQuartal, ev);
    }

    @Rule(name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Nachsorgekontrolle bei positivem Befund (00039) nur einmal im Folgequartal nach Einsatz von arriba (00038) abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00039", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkFollowUpCheckupPerCase(RuleContext ctx, Patient pat) {
        // Two 00039 in the billing quarter give 2 > 1.
        return pat.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("00039"), ctx.billingQuartal) > 1;
    }


    @Rule(name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Nachsorgekontrolle bei positivem Befund (00039) nur durch den Betreuarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "00039", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkSdmFollowupOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        // Returns early without 00039; the next guard returns early without 0004 or 0005.
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00039"), ctx.billingQuartal)) {
            return false;
        }

        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }

        // Negated comparison: fires when the 00039 entry and the 0004/0005 entry carry different
        // LANRs.
        return !patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("00039"), 1L, ctx.billingQuartal).getLanr().equals(patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV BAHN-BKK Modul „Shared-Decision-Making“-Nachsorgekontrolle bei positivem Befund (00039) nur ohne vorher bekannte Depression abrechenbar", action = ActionType.ENTFERNEN, gnr = "00039", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ,VQ,VVQ,VVVQ,VVVVQ})
    public static boolean checkSdmFollowupWithoutPriorDepression(RuleContext ctx, Patient patient) {
        // Without a code from depressionCodePattern in the four previous quarters the rule is
        // silent.
        if (!patient.hasDiagnoseBeginntMit(depressionCodePattern, "G", Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4))) {
            return false;
        }

        // Fires when a prior depression exists and 00039 is billed now.
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("00039"), ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Besuch durch VERAH (1417) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "1417", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkVerahVisitOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        // Returns early without 1417; the next guard returns early without 0004 or 0005.
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1417"), ctx.billingQuartal)) {
            return false;
        }

        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }

        // Fires when the 1417 entry and the 0004/0005 entry, each fetched with argument 1L, carry
        // the same LANR.
        return patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("1417"), 1L, ctx.billingQuartal).getLanr().equals(patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV BAHN-BKK Besuch durch VERAH (1417) und Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) höchstens 10 Mal zusammen im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "1417", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement({AQ,VQ,VVQ,VVVQ,VVVVQ})
    public static boolean checkVerahVisitCombinedLimit(RuleContext ctx, Patient patient, Action action) {
        // The limit is tested only when 1417 is in the quarter; a quarter with 1416 alone does not
        // reach the sum.
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1417"), ctx.billingQuartal)) {
            return false;
        }

        long countTelemed = patient.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("1416"), ctx.billingQuartal);
        long countVerah = patient.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("1417"), ctx.billingQuartal);
        // The sum of both counts in the billing quarter is compared with 10. Six 1416 and five
        // 1417 give 11 > 10 and fire; five and five give 10 and do not.
        return (countTelemed + countVerah) > 10;
    }

    @Rule(name = "HzV BAHN-BKK Besuch durch VERAH (1417) am Behandlungstag nicht neben 1416 abrechenbar", action = ActionType.ENTFERNEN, gnr = "1417", hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(AQ)
    public static boolean checkVerahVisitNotWithTelemedSameDay(RuleContext ctx, Patient patient, Date date) {
        boolean has1416 = patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1416"), ctx.billingQuartal, date);
        boolean has1417 = patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1417"), ctx.billingQuartal, date);

        // Both codes must be on the same day.
        return has1416 && has1417;
    }

    @Rule(name = "HzV BAHN-BKK Besuch durch VERAH (1417) benötigt im Behandlungsfall mind. 1 Arzt-Patienten-Kontakt", action = ActionType.UEBERPRUEFEN, gnr = "1417", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkVerahVisitRequiresContact(RuleContext ctx, Patient patient) {
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1417"), ctx.billingQuartal)) {
            return false;
        }

        // Fires when 1417 is billed with no 0000 in the quarter.
        return !patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Besuch durch VERAH (1417) im Behandlungsfall nur neben 0001/0003 abrechenbar", action = ActionType.ENTFERNEN, gnr = "1417", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkVerahVisitOnlyNextToBasicVisit(RuleContext ctx, Patient patient) {
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1417"), ctx.billingQuartal)) {
            return false;
        }

        // Fires when 1417 is billed with neither 0001 nor 0003 in the quarter.
        return !patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0001|0003"), ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Besuch durch VERAH (1417) am Behandlungstag max. 1 Mal abrechenbar", action = ActionType.ENTFERNEN, gnr = "1417", hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(AQ)
    public static boolean checkVerahVisitMaxOncePerDay(RuleContext ctx, Patient patient, Date date) {
        long countToday = patient.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("1417"), ctx.billingQuartal, date);

        // Two 1417 on one day fire.
        return countToday > 1;
    }

    @Rule(name = "HzV BAHN-BKK Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) benötigt im Behandlungsfall mind. 1 Arzt-Patienten-Kontakt", action = ActionType.UEBERPRUEFEN, gnr = "1416", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkTelemedVisitRequiresContact(RuleContext ctx, Patient patient) {
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1416"), ctx.billingQuartal)) {
            return false;
        }

        // Fires when 1416 is billed with no 0000 in the quarter.
        return !patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) am Behandlungstag max. 1 Mal abrechenbar", action = ActionType.ENTFERNEN, gnr = "1416", hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(AQ)
    public static boolean checkTelemedVisitMaxOncePerDay(RuleContext ctx, Patient patient, Date date) {
        long countToday = patient.getLeistungCountFromDate(BUNDESWEIT_BAHNBKK.gnr("1416"), ctx.billingQuartal, date);

        // Two 1416 on one day fire.
        return countToday > 1;
    }

    @Rule(name = "HzV BAHN-BKK Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) im Behandlungsfall nur neben 0001/0003 abrechenbar", action = ActionType.ENTFERNEN, gnr = "1416", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkTelemedVisitOnlyNextToBasicVisit(RuleContext ctx, Patient patient) {
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1416"), ctx.billingQuartal)) {
            return false;
        }

        // Fires when 1416 is billed with neither 0001 nor 0003 in the quarter.
        return !patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0001|0003"), ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Besuch durch VERAH bei Einsatz telemedizinischer Ausstattung (1416) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "1416", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkTelemedVisitOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1416"), ctx.billingQuartal)) {
            return false;
        }

        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }

        // Fires when the 1416 entry and the 0004/0005 entry, each fetched with argument 1L, carry
        // the same LANR.
        return patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("1416"), 1L, ctx.billingQuartal).getLanr().equals(patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV BAHN-BKK Betreuung von Palliativpatienten (0001) einmal im Behandlungsfall abrechenbar", action = ActionType.NACHTRAGEN, gnr = "0001", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkPalliativeOncePerCase(RuleContext ctx, Patient patient) {
        // The suggestion needs a 0000 in the quarter.
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal)) {
            return false;
        }

        // Any 0004 or 0005 in the quarter stops the suggestion.
        if (patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }

        // An existing 0001 stops it as well.
        if (patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0001"), ctx.billingQuartal)) {
            return false;
        }

        if (patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0000"), 1L, ctx.billingQuartal).getLanr().equals(patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr())) {
            return false;
        }

        // Z51.5 with qualifier G must be present in the billing quarter, looked up as a full code
        // with hasDiagnose.
        return patient.hasDiagnose("Z51.5", "G", ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Betreuung von Palliativpatienten (0001) nur einmal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "0001", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkPalliativeOnlyOnce(RuleContext ctx, Patient patient) {
        long count = patient.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("0001"), ctx.billingQuartal);

        // Two 0001 in the billing quarter fire.
        return count > 1;
    }

    @Rule(name = "HzV BAHN-BKK Betreuung von Palliativpatienten (0001) ohne entsprechende gesicherte Diagnose (Z51.5G)", action = ActionType.UEBERPRUEFEN, gnr = "0001", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkPalliativeWithoutDiagnosis(RuleContext ctx, Patient patient) {
        // A confirmed Z51.5 in the quarter ends the check.
        if (patient.hasDiagnose("Z51.5", "G", ctx.billingQuartal)) {
            return false;
        }

        // Fires when 0001 is billed without that diagnosis.
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0001"), ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Betreuung von Palliativpatienten (0001) ist nur durch den Betreuungsarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "0001", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkPalliativeOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0001"), ctx.billingQuartal)) {
            return false;
        }

        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }

        // Fires when the 0001 entry and the 0004/0005 entry carry the same LANR.
        return patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0001"), 1L, ctx.billingQuartal).getLanr().equals(patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV BAHN-BKK Betreuung von Palliativpatienten (0001) benötigt im Behandlungsfall mind. 1 Arzt-Patienten-Kontakt", action = ActionType.UEBERPRUEFEN, gnr = "0001", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkPalliativeRequiresContact(RuleContext ctx, Patient patient) {
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0001"), ctx.billingQuartal)) {
            return false;
        }

        // Fires when 0001 is billed with no 0000 in the quarter.
        return !patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0000"), ctx.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Betreuung von Palliativpatienten (0001) max. 4 Mal im Leben pro HzV-Patient abrechenbar", action = ActionType.ENTFERNEN, gnr = "0001", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(BIS_VORVORJAHR)
    public static boolean checkPalliativeMaxFourPerLife(RuleContext ctx, Patient patient) {
        // Counts 0001 across the span from getBisVorvorjahr; the fifth entry gives 5 > 4. No
        // billing-quarter check comes first, so the count alone decides.
        long count = patient.getLeistungCount(BUNDESWEIT_BAHNBKK.gnr("0001"), Quartal.getBisVorvorjahr(ctx.billingQuartal));

        return count > 4;
    }

    @Rule(name = "HzV BAHN-BKK Zuschlag Besuche von Palliativpatienten (1490) ist nur durch Betreuarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "1490", hzv = BUNDESWEIT_BAHNBKK)
    @RuleRequirement(AQ)
    public static boolean checkPalliativeSurchargeOnlyByCareDoctor(RuleContext ctx, Patient patient) {
        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1490"), ctx.billingQuartal)) {
            return false;
        }

        if (!patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }

        // Fires when the 1490 entry and the 0004/0005 entry carry the same LANR.
        return patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("1490"), 1L, ctx.billingQuartal).getLanr().equals(patient.getLeistung(BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, ctx.billingQuartal).getLanr());
    }

    @Rule(name = "HzV BAHN-BKK Zuschlag Besuche von Palliativpatienten (1490) nur neben 01410 möglich", action = ActionType.UEBERPRUEFEN, gnr = "1490", hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(AQ)
    public static boolean checkPalliativeSurchargeOnlyWith1410(RuleContext ctx, Patient patient, Date date) {
        // A 1410 on the same day ends the check.
        if (patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1410"), ctx.billingQuartal, date)) {
            return false;
        }
        // Otherwise 1490 on that day fires.
        return patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1490"), ctx.billingQuartal, date);
    }

    @Rule(name = "HzV BAHN-BKK Zuschlag Besuche von Palliativpatienten (1490) neben 01410 möglich", action = ActionType.NACHTRAGEN, gnr = "1490", hzv = BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(AQ)
    public static boolean checkPalliativeSurchargeAlsoWith1410(RuleContext ctx, Patient patient, Date date) {
        // No suggestion when 1490, 0004 or 0005 is already on the day.
        if (patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1490|0004|0005"), ctx.billingQuartal, date)) {
            return false;
        }
        boolean has1410 = patient.hasLeistung(BUNDESWEIT_BAHNBKK.gnr("1410"), ctx.billingQuartal, date);
        // Needs 1410 on the day and a confirmed Z51.5 in the billing quarter.
        return has1410 && patient.hasDiagnose("Z51.5", "G", ctx.billingQuartal);
    }

    /**
     * Declares no hzv and the gnr 89*. The message placeholders {Impfung} and {Diagnose} are
     * filled through action.setParameter below.
     */
    @Rule(name = "Impfziffer {Impfung} ohne gesicherte Impfdiagnose {Diagnose}", action = ActionType.UEBERPRUEFEN, gnr = "89*")
    @RuleRequirement(AQ)
    public static boolean checkVaccinationWithoutDiagnosis(RuleContext ctx, Patient patient, Action action, String vaccinationCode) {
        // The vaccination code is looked up exactly as passed, without the contract wrapper the
        // other rules use.
        if (patient.hasLeistung(vaccinationCode, ctx.billingQuartal)) {
            // Scans the cache for the ICD whose pipe-bounded list holds the code as a whole entry;
            // 89112, for example, finds Z25.1. Without a match, the text (keine passende Diagnose)
            // is used.
            String matchingDiagnosis = cache.entrySet().stream()
                    .filter(pair -> pair.getValue().contains("|" + vaccinationCode + "|"))
                    .map(Map.Entry::getKey)
                    .findFirst()
                    .orElse("(keine passende Diagnose)");

            // Builds the message text from the code, one space and its description from
            // namesByCode.
            String vaccinName = vaccinationCode + " " + namesByCode.getOrDefault(vaccinationCode, "");

            // A matching diagnosis in the billing quarter meets the rule. This overload takes a
            // boolean where the other diagnosis checks pass G.
            if (patient.hasDiagnose(matchingDiagnosis, true, ctx.billingQuartal)) {
                return false;
            }
            // The parameters are set only on the path that fires.
            action.setParameter("Diagnose", matchingDiagnosis);
            action.setParameter("Impfung", vaccinName);
            // Fires once both placeholders are set.
            return true;
        }
        // Without the vaccination in the billing quarter the rule is silent.
        return false;
    }

    /**
     * Returns a String instead of a boolean; null means no hit.
     */
    @Rule(name = "gesicherte Impfdiagnose {input} ohne Impfziffer", action = ActionType.UEBERPRUEFEN, gnr = "Z23.8|Z24.0|Z24.1|Z24.6|Z25.1|Z25.8|Z27.1|Z27.3|Z27.4|Z27.8|", apk = ApkModus.U_UNTERSUCHUNG)
    @RuleRequirement(AQ)
    public static String findDiagnosisWithoutVaccination(RuleContext ctx, Patient patient, String diagnosisCode) {
        // A diagnosis code that is not a cache key gets an empty string and returns null, as does
        // any code before initVaccinationTables has filled the cache.
        String expectedVaccination = cache.getOrDefault(diagnosisCode, "");
        if (expectedVaccination.isEmpty()) {
            return null;
        }
        // Needs a Schein in the billing quarter, the diagnosis with qualifier G, and no service
        // matching the expected vaccination list.
        if (patient.hasScheinInQuartal(ctx.billingQuartal) && patient.hasDiagnoseBeginntMit(diagnosisCode, "G", ctx.billingQuartal) && !patient.hasLeistung(expectedVaccination, ctx.billingQuartal)) {
            // Turns |89111|89112| into /89111/89112/ for the returned text.
            return expectedVaccination.replace("|", "/");
        }
        // Null when any of the three conditions fails.
        return null;
    }

}
