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

/**
 * HzV rules for the nationwide BAHN-BKK contract. The lookup maps are static, so every use of this
 * class sees the same tables.
 */
@Rules(value = RuleCategory.HZV)
public class BahnBkkRules {

    /**
     * One pipe-separated string of nine-digit IK numbers, passed whole to hasIk. Add or remove an
     * IK by editing this string and keep the pipes between entries.
     */
    private static final String bahnBkkIks = "108434875|108539520|108734889|108939535|108939546|109531272|109920514|109920525|109920536|109920547|109920558|109920569|109928636|109929114|109929249|109936829|109936830|109936841|109936852|109936863|109936874|109937944|109937955|109938319|109938320|109938331|109938342|109938353|109938503";
    private static final String chronicIcdCodes = "E10|E11|E12|E13|E14|I10|I11|I12|I13|I15";
    private static final String depressionCodePattern = "F32.0|F32.1|F32.2|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4";

    // Lookup tables filled by the prerequisite
    private static final Map<String /* ICD */, String /* pipe-delimited GNRs */> cache = new HashMap<>();
    private static final Map<String /* GNR */, String /* description */> namesByCode = new HashMap<>();

    /**
     * Prerequisite that fills the vaccination tables and then reports whether the context is the
     * "Sachsen" KV.
     */
    @RulePrerequisite
    public static boolean initVaccinationTables(RuleContext context) {
        // Clearing first keeps repeated prerequisite runs from piling up state. namesByCode is not
        // cleared, but it only ever receives the same keys, so each put just overwrites the
        // earlier value.
        cache.clear();
        // Each value starts and ends with a pipe, so every code has a pipe on both sides. A search
        // for "|89119|" therefore cannot match 89119R. Keep that shape when adding codes.
        cache.put("Z23.8", "|89103B|89104A|89104B|89114|89115A|89115B|89115R|89118A|89118B|89119|89119R|89120|89120R|");
        cache.put("Z24.0", "|89121A|89121B|89121R|89122A|89122B|89122R|");
        cache.put("Z24.1", "|89102A|89102B|89102R|");
        cache.put("Z24.6", "|89105A|89105B|89105R|89106A|89106B|89107A|89107B|89107R|89108A|89108B|89108R|89202A|89202B|");
        cache.put("Z25.1", "|89111|89112|");
        cache.put("Z25.8", "|89110A|89110B|89125A|89125B|89126A|89126B|89127A|89127B|89128A|89128B|89129A|89129B|");
        cache.put("Z27.1", "|89303|89300A|89300B|89303R|");
        cache.put("Z27.3", "|89400|89400R|");
        cache.put("Z27.4", "|89301A|89301B|");
        cache.put("Z27.8", "|89201A|89201B|89201R|89302|89302R|89401A|89401B|89500A|89500B|89600A|89600B|");

        // Display texts keyed by GNR, including the A, B and R suffix variants. Each text must
        // match its code exactly, since the key is the full code with its suffix.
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

        // The tables are filled on every call, whatever the result; only this return depends on
        // the region. A false result for a KV other than "Sachsen" still leaves both maps fully
        // populated.
        return context.isKv("Sachsen");
    }

    @RulePrerequisite
    public static boolean isBahnBkkEligible(RuleContext context, Patient patient) {
        // All three conditions must hold: one of the listed IKs, an HzV patient in this context,
        // and the nationwide BAHN-BKK contract. The && stops at the first failing check, so the
        // later checks run only for matching IKs.
        return patient.hasIk(bahnBkkIks) && context.isHzvPatient(patient)
            && patient.hasHzvVertrag(Hzv.BUNDESWEIT_BAHNBKK);
    }

    /** 0003 darf im Behandlungsfall nur 1x abgerechnet werden */
    @Rule(name = "HzV BAHN-BKK Behandlungspauschale Chroniker (0003) nur einmal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isChronicFlatRateRepeated(RuleContext context, Patient patient) {
        // Counts 0003 over the whole billing quarter. A count of 2 or more fires, so a single 0003
        // never triggers removal.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("0003"), context.billingQuartal) > 1;
    }

    /** Behandlungspauschale Chroniker (0003) nur durch Betreuarzt (greift, wenn die LANR von 0003 und 0004|0005 übereinstimmt) */
    @Rule(name = "HzV BAHN-BKK Behandlungspauschale Chroniker (0003) nur durch Betreuarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isChronicFlatRateLanrMatch(RuleContext context, Patient patient) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0003"), context.billingQuartal)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), context.billingQuartal)) {
            // This runs only after the guard above has seen both codes in the quarter, so both
            // lookups with 1L are made on codes known to be present. True means the same LANR
            // billed 0003 and 0004|0005, which is the case the rule removes.
            return patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0003"), 1L, context.billingQuartal).getLanr()
                    .equals(patient.getLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr());
        }
        // If either 0003 or both of 0004 and 0005 are missing in the quarter, there is no pair to
        // compare and the rule does not fire.
        return false;
    }

    @Rule(name = "HzV BAHN-BKK Behandlungspauschale Chroniker (0003) benötigt im Behandlungsfall mind. einen Arzt-Patienten-Kontakt", action = ActionType.UEBERPRUEFEN, gnr = "0003", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksChronicFlatRateContact(RuleContext context, Patient patient) {
        // 0000 stands for the doctor-patient contact here. Any 0000 in the quarter is enough; it
        // need not fall on the same day as 0003.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0003"), context.billingQuartal)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal);
    }

    /** 0004 darf im Behandlungsfall nur 1x abgerechnet werden */
    @Rule(name = "HzV BAHN-BKK Vertreterpauschale (0004) nur einmal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "0004", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isSubstituteFlatRateRepeated(RuleContext context, Patient patient) {
        // Quarter-wide count. The first 0004 is allowed and a second one fires.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004"), context.billingQuartal) > 1;
    }

    /**
     * daily = true, so this is evaluated once per treatment day. Both codes must fall on that same
     * day. 0004 and 0005 on different days of the quarter do not fire. The flagged code is 0005,
     * marked for checking, not removal.
     */
    @Rule(name = "HzV BAHN-BKK Vertreterpauschale (0004) am Behandlungstag nicht mit Zielauftragspauschale (0005) abrechenbar", action = ActionType.UEBERPRUEFEN, gnr = "0005", hzv = Hzv.BUNDESWEIT_BAHNBKK, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean hasSubstituteAndTargetSameDay(RuleContext context, Patient patient, Date day) {
        // Both lookups use the same day, so the pair must fall on one date.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004"), context.billingQuartal, day)
                && patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005"), context.billingQuartal, day);
    }

    @Rule(name = "HzV BAHN-BKK Vertreterpauschale (0004) benötigt im Behandlungsfall mind. einen Arzt-Patienten-Kontakt", action = ActionType.UEBERPRUEFEN, gnr = "0004", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksSubstituteFlatRateContact(RuleContext context, Patient patient) {
        // Same contact test as for 0003: any 0000 in the quarter satisfies it.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0004"), context.billingQuartal)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal);
    }

    @Rule(name = "HzV BAHN-BKK Zielauftragspauschale (0005) benötigt im Behandlungsfall mind. einen Arzt-Patienten-Kontakt", action = ActionType.UEBERPRUEFEN, gnr = "0005", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksTargetFlatRateContact(RuleContext context, Patient patient) {
        // Same quarter-wide contact test as for 0003 and 0004.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005"), context.billingQuartal)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("0000"), context.billingQuartal);
    }

    /** 0005 darf nur 1x am Tag abgerechnet werden */
    @Rule(name = "HzV BAHN-BKK Zielauftragspauschale (0005) max. 1 Mal am Behandlungstag abrechenbar", action = ActionType.ENTFERNEN, gnr = "0005", daily = true, hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isTargetFlatRateRepeatedDaily(RuleContext context, Patient patient, Date day) {
        // Counts only on the given day. For example, two 0005 on one day give 2 and fire, while
        // one 0005 on each of two days never does.
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BAHNBKK.gnr("0005"), context.billingQuartal, day) > 1;
    }

    /** 1640 darf nur einmalig abgerechnet werden */
    @Rule(name = "HzV BAHN-BKK ePA-Start (1640) nur einmalig abrechenbar", action = ActionType.ENTFERNEN, gnr = "1640", hzv = Hzv.BUNDESWEIT_BAHNBKK)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean isEpaStartRepeated(RuleContext context, Patient patient) {
        // Both parts must hold. 1640 has to appear in the billing quarter, and the count over the
        // window from Quartal.getBisVorvorjahr has to exceed one. For example, one 1640 now plus
        // one earlier inside the window gives 2 and fires. A lone earlier 1640 with none this
        // quarter never fires.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BAHNBKK.gnr("1640"), context.billingQuartal)
                && patient.getLeistungCount(Hzv.BUNDESWEIT_BAHNBKK.gnr("1640"), Quartal.getBisVorvorjahr(context.billingQuartal)) > 1;
    }

}
