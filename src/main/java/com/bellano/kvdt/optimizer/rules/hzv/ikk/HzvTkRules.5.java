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

/**
 * Each rule method returns true when its condition holds for patient p, and false otherwise. Every
 * check here goes through Hzv.BUNDESWEIT_TK.gnr. The quarters a method reads match the quarters
 * its RuleRequirement lists.
 */
@Rules(RuleCategory.HZV)
public class HzvTkRules {

    @Rule(
        name = "HzV TK, KKH, HEK, hkk J-Untersuchung erfordert die Ansetzung der gesicherten Prävention" +
                "sdiagnose Z00.3",
        action = ActionType.UEBERPRUEFEN,
        gnr = "Z00.3",
        hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkJUntersuchungDiagnose(RuleContext ctx, Patient p) {
        // The diagnosis is tested first, so a Z00.3 passed with true in the billing quarter
        // suppresses the rule even when 01720 is billed.
        if (p.hasDiagnose("Z00.3", true, ctx.billingQuartal)) {
            return false;
        }

        // Fires only for 01720 without that diagnosis. With neither present, it returns false.
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("01720"), ctx.billingQuartal)) {
            return true;
        }
        return false;
    }

    @Rule(
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) nur 1"
             + " Mal im Kalenderjahr abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "00030",
        hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean checkDiabetesLutsOncePerYear(RuleContext ctx, Patient p) {
        // Both calls must hit. A billing quarter without 00030 never fires, whatever earlier
        // quarters of the year hold. The second range comes from Quartal.getBisJahresanfang, which
        // is why the requirement is BIS_JAHRESANFANG.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), ctx.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), Quartal.getBisJahresanfang(ctx.billingQuartal));
    }

    @Rule(
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) und N"
             + "achsorge (00031) im Behandlungsfall nicht nebeneinander abrechenbar",
        action = ActionType.UEBERPRUEFEN,
        gnr = "00030",
        hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkLutsAndNachsorgeExclusive(RuleContext ctx, Patient p) {
        // Both codes must fall in the billing quarter. Earlier quarters do not matter for this
        // exclusion.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), ctx.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00031"), ctx.billingQuartal);
    }

    @Rule(
        name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) ist "
             + "nur durch den Betreuarzt abrechenbar",
        action = ActionType.ENTFERNEN,
        gnr = "00030",
        hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkLutsOnlyByCaregiver(RuleContext ctx, Patient p) {
        // Every "only by caregiver" rule here uses the same gnr("0004|0005") test. Changing that
        // pattern means changing it in all of them.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), ctx.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal);
    }

    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) mit"
                    + " bisher bekannter Diagnose E1*.4, N31.1, N31.2 nicht abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00030",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean checkLutsNoKnownDiabetesDiagnosis(RuleContext ctx, Patient p) {
        // Only quartalMinus1 to quartalMinus4 are searched. A diagnosis coded only in the billing
        // quarter does not count as previously known. Widening the list also needs the
        // RuleRequirement quarters widened.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), ctx.billingQuartal) &&
                p.hasDiagnose(
                        "E10.4|E11.4|E12.4|E13.4|E14.4|N31.1|N31.2",
                        true,
                        Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4)
                );
    }

    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Nachsorge (0003"
                    + "1) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00031",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkNachsorgeOncePerCase(RuleContext ctx, Patient p) {
        // Strictly more than one, so a single 00031 passes and zero never fires.
        return p.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00031"), ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Nachsorge (0003"
                    + "1) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung LUTS (00030) mög"
                    + "lich",
            action = ActionType.POTENTIAL,
            gnr = "00031",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkNachsorgePotentialWithinYear(RuleContext ctx, Patient p) {
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00030"), ctx.billingQuartal)) {
            return false;
        }
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00031"), ctx.billingQuartal)) {
            return false;
        }
        // Only reached when the billing quarter has none of 0004|0005, 00030 or 00031. It fires
        // when 0000 is billed now, 00030 appears in one of the three previous quarters, and fewer
        // than two 00031 were billed there. Example: 00030 in quartalMinus2 and one 00031 in
        // quartalMinus1 gives 1 < 2, so it fires. With two 00031 it does not fire.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal) &&
                p.hasLeistung(
                        Hzv.BUNDESWEIT_TK.gnr("00030"),
                        Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)
                ) &&
                p.getLeistungCount(
                        Hzv.BUNDESWEIT_TK.gnr("00031"),
                        Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)
                ) < 2;
    }

    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Nachsorge (0003"
                    + "1) max. 2 Mal innerhalb der 4 Quartale nach Durchführung der Früherkennungsuntersuchun"
                    + "g LUTS (00030) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00031",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkNachsorgeMaxWithinQuarters(RuleContext ctx, Patient p) {
        // The count includes the billing quarter, so the window is four quarters. Example: one
        // 00031 now, one in quartalMinus1 and one in quartalMinus3 gives 3 > 2, so it fires. The
        // first test keeps a quarter without 00031 from firing on history alone.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00031"), ctx.billingQuartal) &&
                p.getLeistungCount(
                        Hzv.BUNDESWEIT_TK.gnr("00031"),
                        Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)
                ) > 2;
    }

    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrol"
                    + "le bei positiven Befund (00031) nur durch den Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00031",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkNachsorgeOnlyByCaregiver(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00031"), ctx.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal);
    }

    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrol"
                    + "le bei positiven Befund (00031) nur mit gesicherter Diabetesdiagnose abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "00031",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkNachsorgeWithDiabetesDiagnosis(RuleContext ctx, Patient p) {
        // The E1x.4/E1x.7 codes use hasDiagnoseBeginntMit with "G", while N31.1/N31.2 below use
        // hasDiagnose with true. Either group alone suppresses the rule. It fires only when
        // neither group is present and 00031 is billed.
        if (p.hasDiagnoseBeginntMit(
                "E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7",
                "G",
                ctx.billingQuartal
        )) {
            return false;
        }
        if (p.hasDiagnose("N31.1|N31.2", true, ctx.billingQuartal)) {
            return false;
        }
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00031"), ctx.billingQuartal);
    }

    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neu"
                    + "ropathie (00032) nur 1 Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00032",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean checkNeuropathyOncePerYear(RuleContext ctx, Patient p) {
        // Same once-per-calendar-year pattern as 00030, applied to 00032.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), ctx.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), Quartal.getBisJahresanfang(ctx.billingQuartal));
    }

    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neu"
                    + "ropathie (00032) und Nachsorge (00033) im Behandlungsfall nicht nebeneinander abrechenb"
                    + "ar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "00032",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkNeuropathyAndNachsorgeExclusive(RuleContext ctx, Patient p) {
        // Like the 00030/00031 exclusion, only the billing quarter is compared.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), ctx.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00033"), ctx.billingQuartal);
    }

    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neu"
                    + "ropathie (00032) ist nur durch den Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00032",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkNeuropathyOnlyByCaregiver(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), ctx.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal);
    }

    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Diabetische Neu"
                    + "ropathie (00032) nur ohne bisher bekannte Neuropathie abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00032",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean checkNeuropathyNoKnownNeuropathy(RuleContext ctx, Patient p) {
        // Previously known neuropathy is searched only in the four quarters before the billing
        // quarter, using the "G" prefix variant, not the boolean flag form.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), ctx.billingQuartal) &&
                p.hasDiagnoseBeginntMit(
                        "E10.4|E11.4|E12.4|E13.4|E14.4|G59.0|G63.2|G99.0",
                        "G",
                        Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4)
                );
    }

    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrol"
                    + "le bei positiven Befund (00033) 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00033",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkNachsorge33OncePerCase(RuleContext ctx, Patient p) {
        // Strictly more than one, so a single 00033 passes and zero never fires.
        return p.getLeistungCount(Hzv.BUNDESWEIT_TK.gnr("00033"), ctx.billingQuartal) > 1;
    }

    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrol"
                    + "le bei positiven Befund (00033) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsu"
                    + "ntersuchung Diabetische Neuropathie (00032) möglich",
            action = ActionType.POTENTIAL,
            gnr = "00033",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkNachsorge33PotentialWithinYear(RuleContext ctx, Patient p) {
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00032"), ctx.billingQuartal)) {
            return false;
        }
        if (p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00033"), ctx.billingQuartal)) {
            return false;
        }
        // Mirrors the 00030/00031 potential rule for 00032/00033. The window is the three previous
        // quarters, which matches RuleRequirement AQ to VVVQ.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0000"), ctx.billingQuartal) &&
                p.hasLeistung(
                        Hzv.BUNDESWEIT_TK.gnr("00032"),
                        Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)
                ) &&
                p.getLeistungCount(
                        Hzv.BUNDESWEIT_TK.gnr("00033"),
                        Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)
                ) < 2;
    }

    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrol"
                    + "le bei positiven Befund (00033) max. 2 Mal innerhalb der 4 Quartale nach Durchführung d"
                    + "er Früherkennungsuntersuchung Diabetische Neuropathie (00032) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00033",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkNachsorge33MaxWithinQuarters(RuleContext ctx, Patient p) {
        // Same four-quarter count as the 00031 rule: a third 00033 across the billing quarter and
        // the three before it fires.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00033"), ctx.billingQuartal) &&
                p.getLeistungCount(
                        Hzv.BUNDESWEIT_TK.gnr("00033"),
                        Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)
                ) > 2;
    }

    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrol"
                    + "le bei positiven Befund (00033) ist nur durch den Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00033",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkNachsorge33OnlyByCaregiver(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00033"), ctx.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal);
    }

    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie"
                    + "-pAVK (00034) nur 1 Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00034",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean checkPavkOncePerYear(RuleContext ctx, Patient p) {
        // Same once-per-calendar-year pattern as 00030, applied to 00034.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), ctx.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), Quartal.getBisJahresanfang(ctx.billingQuartal));
    }

    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie"
                    + "-pAVK (00034) und Nachsorge (00035) im Behandlungsfall nicht nebeneinander abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "00034",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPavkAndNachsorgeExclusive(RuleContext ctx, Patient p) {
        // Like the 00030/00031 exclusion, only the billing quarter is compared.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), ctx.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00035"), ctx.billingQuartal);
    }

    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie"
                    + "-pAVK (00034) nur durch den Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00034",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPavkOnlyByCaregiver(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), ctx.billingQuartal) &&
                p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("0004|0005"), ctx.billingQuartal);
    }

    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie"
                    + "-pAVK (00034) nur für Versicherte ab 65 Jahre abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00034",
            hzv = Hzv.BUNDESWEIT_TK,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean checkPavkOnlyForAge65Plus(RuleContext ctx, Patient p, Date billingDate) {
        // Age is taken on the billing date, not per quarter. With daily = true, only 00034 entries
        // on that date are checked. A patient who turns 65 mid-quarter fires for entries before
        // the birthday and not for those after.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), ctx.billingQuartal, billingDate) &&
                p.getAlterAnTag(billingDate) < 65;
    }

    @Rule(
            name = "HzV TK, KKH, HEK, hkk Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie"
                    + "-pAVK (00034) nur ohne bisher bekannte Atherosklerose abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "00034",
            hzv = Hzv.BUNDESWEIT_TK
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean checkPavkNoKnownAtherosclerosis(RuleContext ctx, Patient p) {
        // "I70" is matched through hasDiagnoseBeginntMit over the four previous quarters. The
        // billing quarter itself is excluded.
        return p.hasLeistung(Hzv.BUNDESWEIT_TK.gnr("00034"), ctx.billingQuartal) &&
                p.hasDiagnoseBeginntMit(
                        "I70",
                        "G",
                        Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4)
                );
    }

}
