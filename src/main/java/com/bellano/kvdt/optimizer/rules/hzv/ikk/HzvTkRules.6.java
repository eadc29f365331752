package com.bellano.kvdt.optimizer.rules.hzv.ikk;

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

@Rules(RuleCategory.HZV)
public class HzvTkRules {

    // ===================================================
    // HzV TK - Früherkennung
    // ===================================================

    @Rule(
        gnr = "00035",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) nur 1 Mal im Behandlungsfall abrechenbar",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean limitDiabetesFollowUpPerCase(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (!(patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00035"), context.billingQuartal) > 1)) {
            // This fires from the second 00035 in the billing quarter. No separate presence check
            // is needed because a count above 1 implies one.
            return false;
        }

        // Leistung erfüllt !
        return true;

    }

    @Rule(
        gnr = "00035",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung pAVK (00034) möglich",
        action = ActionType.POTENTIAL
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean potentialDiabetesFollowUpWithinYear(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ==== 
        
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)) {
            // With 0004|0005 in the billing quarter, removeDiabetesFollowUpByCarer flags any 00035
            // for removal, so suggesting it here would contradict that rule.
            return false;
            
        }
        
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), context.billingQuartal)) {
            return false;
            
        }

        // A 00035 already in the billing quarter ends the suggestion.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00035"), context.billingQuartal)) {
            return false;
            
        }

        // ==== Abrechnungs Logik ====
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)) {
            // Without 0000 in the billing quarter nothing is suggested.
            return false;
        }
        // Only the three previous quarters are searched for 00034, because a 00034 in the billing
        // quarter has already returned false above.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))) {
            return false;
        }
        // One earlier 00035 may already sit in the three previous quarters. A count of 0 or 1
        // keeps the suggestion and a count of 2 ends it. With the billing quarter this spans four
        // quarters, matching the quarters listed in @RuleRequirement.
        if (!(patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00035"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) < 2)) {
            return false;
        }

        // Leistung erfüllt !
        return true;
    }

    @Rule(
        gnr = "00035",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) nur durch den Betreuarzt abrechenbar",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean removeDiabetesFollowUpByCarer(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00035"), context.billingQuartal)) {
            return false;
        
        }

        // This fires when 00035 and 0004|0005 fall in the same billing quarter.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        
        }

        // Leistung erfüllt !
        return true;
    }

@Rule(
        gnr = "00035",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) ohne entsprechende gesicherte Diagnose nicht abrechenbar",
        action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean reviewDiabetesFollowUpWithoutDiagnosis(RuleContext context, Patient patient) {

        // ==== Voraussetzungen ====
        if (patient.hasDiagnoseBeginntMit("I70.2|E10.5|E11.5|E12.5|E13.5|E14.5|E10.7|E11.7|E12.7|E13.7|E14.7"
            , "G", context.billingQuartal)) {
            // Any listed diagnosis with qualifier "G" in the billing quarter keeps the rule
            // silent. Only a billed 00035 without such a diagnosis is flagged for review.
            return false;
        
        }

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00035"), context.billingQuartal)) {
            return false;
        
        }

        // Leistung erfüllt !
        return true;

    }

    @Rule(
        gnr = "00036",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) nur 1 Mal im Kalenderjahr abrechenbar",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean limitKidneyScreeningPerYear(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00036"), context.billingQuartal)) {
            return false;
        
        }

        // More than one 00036 in the range from getBisJahresanfang fires. The check above ensures
        // the billing quarter itself holds one.
        if (!(patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00036"), Quartal.getBisJahresanfang(context.billingQuartal))>1)) {
            return false;
        
        }

        // Leistung erfüllt !
        return true;

    }

        @Rule(
        gnr = "00036",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) und Nachsorge (00037) im Behandlungsfall nicht nebeneinander abrechenbar",
        action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean reviewKidneyScreeningWithAftercare(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00036"), context.billingQuartal)) {
            return false;
        
        }

        // This fires only when 00036 and 00037 are both billed in the same quarter.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00037"), context.billingQuartal)) {
            return false;
        
        }

        // Leistung erfüllt !
        return true;

    }

    @Rule(
        gnr = "00036",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) nur durch den Betreuarzt abrechenbar",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean removeKidneyScreeningByCarer(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00036"), context.billingQuartal)) {
            return false;
        
        }

        // This fires when 00036 and 0004|0005 fall in the same billing quarter.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        
        }

        // Leistung erfüllt !
        return true;
    }

    @Rule(
        gnr = "00036",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-chron. Nierenkrankheit (00036) nur ohne bisher bekannte Nierenerkrankung abrechenbar",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean removeKidneyScreeningWithoutKnownDisease(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00036"), context.billingQuartal)) {
            return false;
        
        }

        // Only diagnoses from the four previous quarters count, so a matching diagnosis in the
        // billing quarter alone never triggers removal. These four quarters are VQ to VVVVQ in
        // @RuleRequirement.
        if (!patient.hasDiagnoseBeginntMit("N18.|N19|I12.0|I13.1|I13.2|Z49.|Z99.2","G", Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3, context.quartalMinus4))) {
            return false;
        
        }

        // Leistung erfüllt !
        return true;

    }

    @Rule(
        gnr = "00037",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positivem Befund (00037) nur 1 Mal im Behandlungsfall abrechenbar",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean limitAftercarePerCase(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (!(patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00037"), context.billingQuartal) > 1)) {
            // This fires from the second 00037 in the billing quarter, and a count above 1 implies
            // presence.
            return false;
        
        }

        // Leistung erfüllt !
        return true;

    }

    @Rule(
        gnr = "00037",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positivem Befund (00037) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung-chron. Nierenkrankheit (00036) möglich",
        action = ActionType.POTENTIAL
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean potentialAftercareWithinYear(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)) {
            // With 0004|0005 in the billing quarter, removeAftercareByCarer flags any 00037, so no
            // suggestion is made.
            return false;
            
            }

        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00036"), context.billingQuartal)) {
            return false;
            
            }
            
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00037"), context.billingQuartal)) {
            return false;
            
            }
            
        // ==== Abrechnungs Logik ====

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)) {
            // Without 0000 in the billing quarter nothing is suggested.
            return false;
            
            }
        // 00036 is searched only in the three previous quarters. A 00036 in the billing quarter
        // has already returned false, and 00036 with 00037 in one quarter is flagged by
        // reviewKidneyScreeningWithAftercare.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00036"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))) {
            return false;
            
            }
        // This is the same limit as for 00035: 0 or 1 earlier 00037 in the three previous quarters
        // keeps the suggestion, and 2 end it.
        if (!(patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00037"), Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) < 2)) {
            return false;
            
            }

        // Leistung erfüllt !
        return true;

    }

    @Rule(
        gnr = "00037",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positivem Befund (00037) nur durch den Betreuarzt abrechenbar",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean removeAftercareByCarer(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00037"), context.billingQuartal)) {
            return false;
            
            }
        
        // This fires when 00037 and 0004|0005 fall in the same billing quarter.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
            
            }

        // Leistung erfüllt !
        return true;

    }

    @Rule(
        gnr = "00037",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorge (00037) nur mit gesicherter Diaganose abrechenbar",
        action = ActionType.UEBERPRUEFEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean reviewAftercareWithoutDiagnosis(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (patient.hasDiagnoseBeginntMit("E10.2|E11.2|E12.2|E13.2|E14.2|E10.7|E11.7|E12.7|E13.7|E14.7|I12.0|I13.1|I13.2|N18.|Z49.","G", context.billingQuartal)) {
            return false;
            
            }

        // N19 and Z99.2 are checked separately through hasDiagnose with its own flag. A match here
        // also keeps the rule silent.
        if (patient.hasDiagnose("N19|Z99.2",true, context.billingQuartal)) {
            return false;
            
            }

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00037"), context.billingQuartal)) {
            return false;
            
            }

        // Leistung erfüllt !
        return true;
    }
    
    // ===================================================
    // HzV TK - Bauchaortenaneurysmen-Screening (BAA)
    // ===================================================

    @Rule(
        gnr = "01747",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Beratung zum Ultraschallscreening auf Bauchaortenaneurysmen (01747) nur bei Patienten ab dem Alter von 65 Jahren abrechenbar",
        action = ActionType.ENTFERNEN,
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean removeAaaScreeningAdviceUnder65(RuleContext context, Patient patient, Date now) {
        // ==== Voraussetzungen ====
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01747"), context.billingQuartal, now)) {
            return false;
            
            }

        // Age is taken on the day being checked, so a patient aged 64 on that day fires and one
        // aged 65 does not.
        if (!(patient.getAlterAnTag(now) < 65)) {
            return false;
            
            }

        // Leistung erfüllt !
        return true;

    }

@Rule(
        gnr = "01747",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Beratung zum Ultraschallscreening auf Bauchaortenaneurysmen (01747) nur bei männlichen Patienten abrechenbar",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean removeAaaScreeningAdviceForNonMale(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (patient.getGeschlecht().equals("M")) {
            return false;
            
            }

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01747"), context.billingQuartal)) {
            return false;
            
            }

        // Leistung erfüllt !
        return true;
    }

    @Rule(
        gnr = "01747",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Beratung zum Ultraschallscreening auf Bauchaortenaneurysmen (01747) benötigt einen persönlichen Arzt-Patienten-Kontakt",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean requireAaaAdvicePersonalContact(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), context.billingQuartal)) {
            // A 0000 in the billing quarter satisfies this rule. Only 01747 billed without it is
            // flagged.
            return false;
            
            }

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01747"), context.billingQuartal)) {
            return false;
            
            }
        
        // Leistung erfüllt !
        return true;
    }

    @Rule(
        gnr = "01747",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Beratung zum Ultraschallscreening auf Bauchaortenaneurysmen (01747) ist nur einmalig abrechenbar",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean limitAaaAdviceOnce(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01747"), context.billingQuartal)) {
            return false;
            
            }

        // This needs at least two 01747 in the range from getBisVorVorjahrOhneAq. The 01748 rule
        // below fires on a single occurrence in the same range.
        if (!(patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("01747"), Quartal.getBisVorVorjahrOhneAq(context.billingQuartal))>1)) {
            return false;
            
            }

        // Leistung erfüllt !
        return true;

    }

    @Rule(
        gnr = "01748",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Sonographische Untersuchung auf Bauchaortenaneurysmen (01748) nur für Patienten ab dem Alter von 65 Jahren abrechenbar",
        action = ActionType.ENTFERNEN,
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean removeAaaSonographyUnder65(RuleContext context, Patient patient, Date now) {
        // ==== Voraussetzungen ====
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01748"), context.billingQuartal, now)) {
            return false;
            
            }

        // Age is taken on the day being checked, so 64 fires and 65 does not.
        if (!(patient.getAlterAnTag(now) < 65)) {
            return false;
            
            }
        
        // Leistung erfüllt !
        return true;

    }

    @Rule(
        gnr = "01748",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Sonographische Untersuchung auf Bauchaortenaneurysmen (01748) nur bei männlichen Patienten abrechenbar",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean removeAaaSonographyForNonMale(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (patient.getGeschlecht().equals("M")) {
            return false;
            
            }

        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01748"), context.billingQuartal)) {
            return false;
            
            }

        // Leistung erfüllt !
        return true;
    }

    @Rule(
        gnr = "01748",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk, KKH, HEK, hkk Sonographische Untersuchung auf Bauchaortenaneurysmen (01748) ist nur einmalig abrechenbar",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean limitAaaSonographyOnce(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01748"), context.billingQuartal)) {
            return false;
            
            }

        // A single 01748 in the range from getBisVorVorjahrOhneAq is enough here, unlike the count
        // of at least two used for 01747.
        if (!(patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01748"), Quartal.getBisVorVorjahrOhneAq(context.billingQuartal)))) {
            return false;
            
            }

        // Leistung erfüllt !
        return true;

    }

        // ===================================================
    // HzV TK - Geriatrisches Basisassessment, Sonographie, Besuche
    // ===================================================



    @Rule(
        gnr = "03240",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Hausärztlich-geriatrisches Basisassessment (03240) max. 1 Mal am Behandlungstag abrechenbar",
        action = ActionType.ENTFERNEN,
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean limitGeriatricAssessmentPerDay(RuleContext context, Patient patient, Date now) {
        // ==== Voraussetzungen ====
        if (!(patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_TK.gnr("03240"),context.billingQuartal,now) > 1)) {
            // The count for the given date must exceed 1, so a second 03240 on that day fires.
            return false;
            
            }

        // Leistung erfüllt !
        return true;

    }

    @Rule(
        gnr = "33042",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Abdominelle Sonographie (33042) höchstens 2 Mal im Behandlungsfall abrechenbar",
        action = ActionType.ENTFERNEN
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean limitAbdominalSonographyPerCase(RuleContext context, Patient patient) {
        // ==== Voraussetzungen ====
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("33042"), context.billingQuartal)) {
            return false;
            
            }

        // A third 33042 in the quarter fires, while two are allowed.
        if (!(patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("33042"), context.billingQuartal)>2)) {
            return false;
            
            }

        // Leistung erfüllt !
        return true;

    }

    @Rule(
        gnr = "01410",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Hausbesuch (01410) max. 1 Mal am Tag abrechenbar",
        action = ActionType.ENTFERNEN,
        daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean limitHomeVisitPerDay(RuleContext context, Patient patient, Date now) {
        // ==== Voraussetzungen ====
        if (!(patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_TK.gnr("01410"),context.billingQuartal,now) > 1)) {
            // The count for the given date must exceed 1, so a second 01410 fires.
            return false;
            
            }

        // Leistung erfüllt !
        return true;

    }

    @Rule(
        gnr = "1413",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Mitbesuch (1413) max. 1 Mal am Behandlungstag abrechenbar",
        action = ActionType.ENTFERNEN,
        daily = true
        )
    @RuleRequirement(Quartale.AQ)
    public static boolean limitAccompanyingVisitPerDay(RuleContext context, Patient patient, Date now) {
        // ==== Voraussetzungen ====
        if (!(patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_TK.gnr("1413"),context.billingQuartal,now) > 1)) {
            return false;
            
            }

        // Leistung erfüllt !
        return true;

    }

    @Rule(
        gnr = "1413",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Mitbesuch (1413) am Behandlungstag nicht neben 01410|1417 abrechenbar",
        action = ActionType.ENTFERNEN,
        daily = true
    )
        @RuleRequirement(Quartale.AQ)
    public static boolean reviewAccompanyingVisitWithRoutineVisit(RuleContext context, Patient patient, String doktornummer, Date date) {
        // ==== Voraussetzungen ====
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("1413"),context.billingQuartal,date)) {
            return false;
            
            }

        // Both codes are looked up for the same date, so 1413 and 01410|1417 on different days of
        // the quarter do not fire.
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01410|1417") ,context.billingQuartal,date)) {
            return false;
            
            }
        // Leistung erfüllt !
        return true;
    }

// --- Modul "Shared-Decision-Making" ----------------------------------------

@Rule(
        gnr = "00038",
        hzv = Hzv.BUNDESWEIT_TK,
        name = "HzV TK, KKH, HEK, hkk Modul „Shared-Decision-Making“-Einsatz eines digitalen Moduls (00038) nur 1 Mal im Behandlungsfall abrechenbar",
        action = ActionType.ENTFERNEN
)
@RuleRequirement(Quartale.AQ)
public static boolean limitSharedDecisionModulePerCase(RuleContext context, Patient patient) {

    // ==== Voraussetzungen ====
    if (!patient.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00038"), context.billingQuartal)) return false;
    // A second 00038 in the billing quarter fires, which the presence check above already implies.
    if (!(patient.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00038"), context.billingQuartal) > 1)) return false;

    // Leistung erfüllt!
    return true;
}
}
