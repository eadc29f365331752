/*
 * Static billing checks for the PAUSCHALEN category. Each check returns true when the patient's
 * entries break the limit named in its @Rule annotation, and the annotation's action type states
 * the consequence. Every check reads quarter fields such as billingQuartal from the shared
 * RuleContext and queries the Patient for its entries. The class has no fields, and only
 * checkEpaMaxPerCase writes anything: it sets an APK on the Action it is passed. The
 * @RulePrerequisite method gates the patient. Checks marked daily take a treatment date where the
 * other checks take a code or nothing.
 */
package com.bellano.kvdt.optimizer.rules;

import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.LeistungPredicates;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

@Rules(RuleCategory.PAUSCHALEN)
public class PauschalenRules {

    /**
     * A patient reaches these checks only when the context reports HzV membership in the billing
     * quarter and isHzvPatient returns false for the same patient.
     */
    @RulePrerequisite
    public static boolean isEligible(RuleContext ctx, Patient p) {
        return ctx.isHzvPatientInBillingQuartal(p) && !ctx.isHzvPatient(p);
    }

    // ── Versichertenpauschale nur EINMAL pro Fall ─────────────────────────────
    // Ausnahme: Wenn 03008 gesetzt ist, wird nicht geprüft.

    @Rule(name = "Versichertenpauschale kann nur ein Mal im Behandlungsfall abgerechnet werden",
          gnr = "0300*",
          action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkVersichertenpauschaleOnce(RuleContext ctx, Patient p, String gnr) {
        // When 03008 is billed in the quarter the check stops here, so duplicates of the passed
        // code are not flagged in that case.
        if (p.hasLeistung("03008", ctx.billingQuartal)) return false;
        // Two entries of the passed code give a count of 2 and return true, while a single entry
        // returns false.
        return p.getLeistungCount(gnr, ctx.billingQuartal) > 1;
    }

    // ── Zusatzpauschale 03040 nur EINMAL pro Fall ────────────────────────────

    @Rule(name = "Zusatzpauschale zur Versichertenpauschale (03040) kann nur ein Mal im Behandlungsfall abgerechnet werden",
          gnr = "03040*",
          action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkZusatzpauschaleOnce(RuleContext ctx, Patient p, String gnr) {
        // This uses the same count rule as the previous check but has no 03008 exception, so any
        // second entry of the passed code fires it.
        return p.getLeistungCount(gnr, ctx.billingQuartal) > 1;
    }

    // ── 0300*/0400* ohne kurative Diagnose (nur Z-Codes) ─────────────────────
    // Nicht geprüft, wenn 03008 gesetzt ist

    @Rule(name = "{gnr} ohne kurative Diagnose",
          gnr = "0300*|0400*",
          action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkWithoutCurativeDiagnosis(RuleContext ctx, Patient p, String gnr) {
        // As in the once-per-case check, 03008 in the quarter turns this check off before any
        // diagnosis is read.
        if (p.hasLeistung("03008", ctx.billingQuartal)) return false;
        final String allowedPrefixes = "Z0|Z1|Z20|Z22|Z23|Z24|Z25|Z26|Z27|Z29|Z3|Z4|Z5|Z6|Z7|Z8|Z9";
        // The same prefixes are split on the pipe into a list so that each diagnosis can be tested
        // on its own, while the raw string still goes to hasDiagnoseBeginntMit.
        List<String> prefixList = Arrays.stream(allowedPrefixes.split("[|]")).collect(Collectors.toList());
        // All three conditions must hold: the code is billed, hasDiagnoseBeginntMit accepts the
        // prefix string, and every cleaned ICD code in the quarter starts with a listed prefix.
        // For example, diagnoses starting with Z0 and Z3 fire the check, but one more diagnosis
        // starting with J breaks allMatch and gives false.
        return p.hasLeistung(gnr, ctx.billingQuartal)
            && p.hasDiagnoseBeginntMit(allowedPrefixes, ctx.billingQuartal)
            && p.getDiagnosen(ctx.billingQuartal).stream().allMatch(di ->
                prefixList.stream().anyMatch(pf -> di.getIcdCodeClean().startsWith(pf))
            );
    }

    // ── 01430/01435 im Quartal nicht neben Grundpauschalen desselben Arztes ──

    @Rule(name = "{gnr} ist im Quartal nicht neben Grundpauschalen abrechenbar",
          gnr = "01430|01435",
          action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkNotBesideGrundpauschale(RuleContext ctx, Patient p, String gnr) {
        // Without the checked code in the quarter there is nothing to compare, and the getLeistung
        // calls below are never reached.
        if (!p.hasLeistung(gnr, ctx.billingQuartal)) return false;

        // These are the codes that clash with 01430 and 01435 in the same quarter. The loop below
        // splits the string on the pipe character.
        final String excluded = "03001|03002|03003|03004|03005|03030|04001|04002|04003|04004|04005|04030|01320|01321|01700|01701"
            + "|05210|05211|05212|06210|06211|06212|07210|07211|07212|08210|08211|08212|09210|09211|09212"
            + "|10210|10211|10212|11210|11211|11212|11301|12220|12225|13210|13211|13212|13290|13291|13292"
            + "|13340|13341|13342|13390|13391|13392|13490|13491|13492|13540|13541|13542|13590|13591|13592"
            + "|13640|13641|13642|13690|13691|13692|14210|14211|15210|15211|15212|16210|16211|16212"
            + "|18210|18211|18212|19401|19403|20210|20211|20212|21210|21211|21212|21213|21214|21215"
            + "|22210|22211|22212|23210|23211|23212|23214|26210|26211|26212|27210|27211|27212"
            + "|30700|12210|17210|19210|24210|24211|24212|25210|25211|25214";

        // The loop returns on the first excluded code whose entry shares a LANR with the checked
        // code, comparing only the entries getLeistung returns for 1L. For example, 01430 and
        // 03001 both by doctor A fire the check, but if 03001 is by doctor B the loop moves on.
        for (String excl : excluded.split("\\|")) {
            if (p.hasLeistung(excl, ctx.billingQuartal)
                    && p.getLeistung(gnr, 1L, ctx.billingQuartal).getLanr()
                            .equals(p.getLeistung(excl, 1L, ctx.billingQuartal).getLanr())) {
                return true;
            }
        }
        // No excluded code was billed by the same doctor, so the entry stands.
        return false;
    }

    // ── 01435 am Behandlungstag nicht neben anderen Ziffern desselben Arztes ─
    // Ausgenommen sind die im String aufgeführten Ziffern

    @Rule(name = "01435 am Behandlungstag ist nicht neben anderen Ziffern durch selben Arzt abrechenbar",
          daily = true,
          gnr = "01435",
          action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkBereitschaftDaily(RuleContext ctx, Patient p, Date tag) {
        // The daily check runs only for a date on which 01435 is billed in the quarter.
        if (!p.hasLeistung("01435", ctx.billingQuartal, tag)) return false;
        // It looks for another entry on the same date by the doctor of the 01435 entry that
        // getLeistungAnTag returns for 1L, ignoring codes that appear in the string. For example,
        // 03040 by that doctor on that day fires the check, while 40110 does not, and entries on
        // other dates never count.
        return p.getLeistungen(ctx.billingQuartal).stream()
            .anyMatch(l -> !"01435|01431|40110|40111|32001|32004|32005|32006|32007|32008|32009|32011|32012|32014|32015|32017|32018|32020|32021|32022|32023"
                .contains(l.getGnr())
                && l.getDatum().equals(tag)
                && l.getLanr().equals(p.getLeistungAnTag("01435", 1L, ctx.billingQuartal, tag).getLanr()));
    }

    // ── 01430 im Quartal nicht neben anderen Ziffern desselben Arztes ────────
    // Ausgenommen sind die im String aufgeführten Ziffern

    @Rule(name = "01430 ist im Quartal nicht neben anderen Ziffern durch selben Arzt abrechenbar",
          gnr = "01430",
          action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkSameDoctor01430(RuleContext ctx, Patient p) {
        if (!p.hasLeistung("01430", ctx.billingQuartal)) return false;
        // This is the quarter-wide form of the daily rule: any entry by the doctor of the first
        // 01430 entry whose code is not in the string fires it, whatever its date.
        return p.getLeistungen(ctx.billingQuartal).stream()
            .anyMatch(l -> !"01430|01431|32001|32004|32005|32006|32007|32008|32009|32011|32012|32014|32015|32017|32018|32020|32021|32022|32023|40110|40111"
                .contains(l.getGnr())
                && l.getLanr().equals(p.getLeistung("01430", 1L, ctx.billingQuartal).getLanr()));
    }

    // ── 01435 nur einmal pro Behandlungsfall (ab 12 Jahren) ──────────────────

    @Rule(name = "Haus-/Fachärztliche Bereitschaftspauschale (01435) nur einmal im Behandlungsfall abrechenbar",
          gnr = "01435",
          action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkBereitschaftOncePerCase(RuleContext ctx, Patient p) {
        if (!p.hasLeistung("01435", ctx.billingQuartal)) return false;
        // It applies to ages above 11. For example, two 01435 entries for a 30-year-old return
        // true.
        return p.getAlter(ctx.billingQuartal) > 11
            && p.getLeistungCount("01435", ctx.billingQuartal) > 1;
    }

    // ── 01435 nur zweimal pro Behandlungsfall (unter 12 Jahren) ──────────────

    @Rule(name = "Haus-/Fachärztliche Bereitschaftspauschale (01435) nur zweimal im Behandlungsfall abrechenbar",
          gnr = "01435",
          action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkBereitschaftTwicePerCase(RuleContext ctx, Patient p) {
        if (!p.hasLeistung("01435", ctx.billingQuartal)) return false;
        // Below 12 the limit is two: three 01435 entries for an 8-year-old return true, and two
        // return false.
        return p.getAlter(ctx.billingQuartal) < 12
            && p.getLeistungCount("01435", ctx.billingQuartal) > 2;
    }

    // ── DiGA Erstverordnung nur einmal (ohne Begründung) ─────────────────────
    // 01470* (beginnt mit 01470)

    @Rule(name = "Zusatzpauschale für das Ausstellen einer Erstverordnung einer digitalen Gesundheitsanwendung DiGA (01470*) ohne Begründung nur einmal im Behandlungsfall abrechenbar, bei Mehrfachabrechnung Begründung notwendig",
          gnr = "01470",
          action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkDigaFirstPrescriptionOnce(RuleContext ctx, Patient p) {
        // Every code beginning with 01470 is counted together, so 01470 and any longer code with
        // that prefix in the same quarter already reach 2. The action here is review, not removal.
        return p.hasLeistungBeginntMit("01470", ctx.billingQuartal)
            && p.getLeistungBeginntMitCount("01470", ctx.billingQuartal) > 1;
    }

    // ── DiGA somnio nur einmal ────────────────────────────────────────────────
    // 01471* (beginnt mit 01471)

    @Rule(name = "Zusatzpauschale für die Verlaufskontrolle und Auswertung der digitalen Gesundheitsanwendung DiGA somnio (01471*) nur einmal im Behandlungsfall abrechenbar",
          gnr = "01471",
          action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkDigaMonitoringOnce(RuleContext ctx, Patient p) {
        // This uses the same prefix count as the 01470 check, applied to codes beginning with
        // 01471, and the action is removal.
        return p.hasLeistungBeginntMit("01471", ctx.billingQuartal)
            && p.getLeistungBeginntMitCount("01471", ctx.billingQuartal) > 1;
    }

    // ── ePA-Zusatzpauschale (01431) — max. 4× pro Arzt im Quartal ────────────

    @Rule(name = "Zusatzpauschale zur 01430, 01435 und 01820 für ärztliche Tätigkeiten im Zusammenhang mit der elektronischen Patientenakte (01431) höchstens 4 Mal im Arztfall abrechenbar",
          gnr = "01431",
          action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkEpaMaxPerCase(RuleContext ctx, Patient p, Action a) {
        if (!p.hasLeistung("01431", ctx.billingQuartal)) return false;
        // Fewer than five 01431 entries in the quarter cannot give one doctor more than four, so
        // the per-doctor loop is skipped.
        if (p.getLeistungCount("01431", ctx.billingQuartal) < 5) return false;
        for (ScheinLeistung l : p.getLeistungen(ctx.billingQuartal).stream()
                .filter(LeistungPredicates.gnrIn("01431"))
                .collect(Collectors.toList())) {
            // The loop stops at the first 01431 entry whose LANR holds more than four of them, and
            // that entry becomes the APK of the passed Action. For example, five entries all by
            // doctor A fire on the first entry, while three by A and two by B pass the total check
            // but return false.
            if (p.getLeistungCountByLanr("01431", l.getLanr(), ctx.billingQuartal) > 4) {
                a.setAPK(new APK(l));
                return true;
            }
        }
        return false;
    }

    // ── ePA-Zusatzpauschale — nicht neben anderen Ziffern im Arztfall ────────

    @Rule(name = "Zusatzpauschale zur 01430, 01435 und 01820 für ärztliche Tätigkeiten im Zusammenhang mit der elektronischen Patientenakte (01431) im Arztfall nicht neben anderen Ziffern abrechenbar",
          gnr = "01431",
          action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkEpaNotBesideOtherCodes(RuleContext ctx, Patient p) {
        if (!p.hasLeistung("01431", ctx.billingQuartal)) return false;
        // Only the doctor of the entry that getLeistung returns for 1L is compared.
        ScheinLeistung l = p.getLeistung("01431", 1L, ctx.billingQuartal);
        // The result is true as soon as one entry by that doctor has a code outside the string of
        // 01431 and its three base codes, because findFirst with orElse(null) serves as an
        // existence test.
        return p.getLeistungen(ctx.billingQuartal).stream()
            .filter(l2 -> !"01431|01430|01435|01820".contains(l2.getGnr())
                && l2.getLanr().equals(l.getLanr())).findFirst().orElse(null) != null;
    }

    // ── ePA-Zusatzpauschale — nur einmal pro Behandlungstag ──────────────────

    @Rule(name = "Zusatzpauschale zur 01430, 01435 und 01820 für ärztliche Tätigkeiten im Zusammenhang mit der elektronischen Patientenakte (01431) nur einmal am Behandlungstag abrechenbar",
          daily = true,
          gnr = "01431",
          action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkEpaOncePerDay(RuleContext ctx, Patient p, Date tag) {
        if (!p.hasLeistung("01431", ctx.billingQuartal, tag)) return false;
        // It counts the 01431 entries on the given date by the doctor of the day's entry returned
        // for 1L. Two such entries on one day fire the rule, and entries by other doctors are not
        // counted.
        return p.getLeistungen(ctx.billingQuartal).stream()
            .filter(l -> "01431".equals(l.getGnr())
                && l.getDatum().equals(tag)
                && l.getLanr().equals(p.getLeistungAnTag("01431", 1L, ctx.billingQuartal, tag).getLanr()))
            .count() > 1;
    }

    // ── ePA-Zusatzpauschale — nur neben 01430, 01435 oder 01820 ──────────────

    @Rule(name = "Zusatzpauschale zur 01430, 01435 und 01820 für ärztliche Tätigkeiten im Zusammenhang mit der elektronischen Patientenakte (01431) nur neben der 01430, 01435, 01820 abrechenbar",
          gnr = "01430/01435/01820",
          action = ActionType.NACHTRAGEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkEpaRequiresBase(RuleContext ctx, Patient p) {
        // The check fires when 01431 is present but hasLeistung reports none of the pipe-separated
        // base codes, which leads to the NACHTRAGEN action.
        return p.hasLeistung("01431", ctx.billingQuartal)
            && !p.hasLeistung("01430|01435|01820", ctx.billingQuartal);
    }

    // ── DiGA zanadio — nicht in aufeinanderfolgenden Quartalen ───────────────
    // 01473 nicht in beiden aufeinanderfolgenden Quartalen (AQ und VQ)

    @Rule(name = "Zusatzpauschale für die Verlaufskontrolle und die Auswertung der digitalen Gesundheitsanwendung (DiGA) zanadio gemäß dem Verzeichnis für digitale Gesundheitsanwendungen gemäß § 139e SGB V (01473) nicht in 2 aufeinanderfolgenden Quartalen abrechenbar",
          gnr = "01473",
          action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean checkDigaZanadioConsecutiveQuarters(RuleContext ctx, Patient p) {
        // It needs 01473 in both the billing quarter and quartalMinus1, so 01473 billed only in
        // the earlier quarter does not fire it.
        return p.hasLeistung("01473", ctx.billingQuartal) && p.hasLeistung("01473", ctx.quartalMinus1);
    }

    // ── DiGA zanadio — nur 1× pro Behandlungsfall ────────────────────────────

    @Rule(name = "Zusatzpauschale für die Verlaufskontrolle und die Auswertung der digitalen Gesundheitsanwendung (DiGA) zanadio gemäß dem Verzeichnis für digitale Gesundheitsanwendungen gemäß § 139e SGB V (01473) nur 1x im Behandlungsfall abrechenbar",
          gnr = "01473",
          action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkDigaZanadioOncePerCase(RuleContext ctx, Patient p) {
        // Codes beginning with 01473 in the billing quarter are summed, as in the other DiGA
        // checks.
        return p.hasLeistungBeginntMit("01473", ctx.billingQuartal)
            && p.getLeistungBeginntMitCount("01473", ctx.billingQuartal) > 1;
    }

    // ── DiGA zanadio — max. 2× pro Krankheitsfall ────────────────────────────
    // 01473 max. 2× in AQ, VQ, VVQ, VVVQ

    @Rule(name = "Zusatzpauschale für die Verlaufskontrolle und die Auswertung der digitalen Gesundheitsanwendung (DiGA) zanadio gemäß dem Verzeichnis für digitale Gesundheitsanwendungen gemäß § 139e SGB V (01473) höchstens 2x im Krankheitsfall abrechenbar",
          gnr = "01473",
          action = ActionType.ENTFERNEN)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean checkDigaZanadioMaxPerIllness(RuleContext ctx, Patient p) {
        // The check runs only when 01473 is billed in the current quarter, so earlier quarters
        // alone never fire it.
        if (!p.hasLeistung("01473", ctx.billingQuartal)) return false;
        // It sums 01473 over the billing quarter and the three quarters before it. One entry in
        // each of AQ, VQ and VVQ gives 3 and fires the check, while two in total do not.
        return p.getLeistungCount("01473", Arrays.asList(
            ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 2;
    }

    // ── Pseudo-GOP 88220 Videosprechstunde neben 03000 ohne Suffix V ─────────

    @Rule(name = "Versichertenpauschale nach GOP 03000 ohne Suffix V im aktuellen Quartal, aber Pseudo-GOP Videosprechstunde (88220) abgerechnet",
          gnr = "88220",
          action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkVideoPseudoGop(RuleContext ctx, Patient p) {
        // It flags 88220 billed alongside any plain 03001 to 03005 code without the V suffix.
        return p.hasLeistung("88220", ctx.billingQuartal)
            && p.hasLeistung("03001|03002|03003|03004|03005", ctx.billingQuartal);
    }

    // ── 03000 mit Suffix V ohne 88220 ────────────────────────────────────────

    @Rule(name = "Versichertenpauschale nach GOP 03000 mit Suffix V {gnr} im aktuellen Quartal abgerechnet ohne Pseudo-GOP Videosprechstunde (88220)",
          gnr = "03001V|03002V|03003V|03004V|03005V",
          action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkVersichertenpauschaleSuffixV(RuleContext ctx, Patient p, String gnr) {
        // This is the opposite case: 88220 anywhere in the quarter clears every V-suffixed code.
        if (p.hasLeistung("88220", ctx.billingQuartal)) return false;
        return p.hasLeistung(gnr, ctx.billingQuartal);
    }

    // ── Persönlicher APK + 88220 + 03000 mit Suffix V ────────────────────────

    @Rule(name = "Persönlicher APK in AQ vorhanden, Versichertenpauschale nach GOP 03000 umsetzen ohne Suffix V und 88220 entfernen",
          gnr = "88220",
          action = ActionType.UEBERPRUEFEN)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkApkVideoReplacement(RuleContext ctx, Patient p) {
        // Any plain 03001 to 03005 code in the quarter ends this check before the APK count is
        // taken.
        if (p.hasLeistung("03001|03002|03003|03004|03005", ctx.billingQuartal)) return false;
        // It fires when getAPKCount, called with true and the LANR suffix predicate for 01, 02 or
        // 03, reports at least one APK, and both 88220 and a V-suffixed code are also billed.
        return p.getAPKCount(true, ctx.billingQuartal, new LanrSuffixPredicate("01", "02", "03")) > 0
            && p.hasLeistung("88220", ctx.billingQuartal)
            && p.hasLeistung("03001V|03002V|03003V|03004V|03005V", ctx.billingQuartal);
    }
}
