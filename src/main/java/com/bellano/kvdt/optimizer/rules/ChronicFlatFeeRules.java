/*
 * Billing rules for one family of flat fees: each static method checks one condition on a
 * patient's billed codes and diagnoses, using the quarters that the RuleContext provides
 * (billingQuartal and quartalMinus1 to quartalMinus5). The methods never call one another and keep
 * no state. They share only the static contact filter and the two code lists, so changing those
 * changes every rule that reads them. Boolean rules answer whether the rule matches. String rules
 * return a code, or null when nothing applies. Some rules also write an APK or the "h" parameter
 * into the Action they receive.
 */
package com.bellano.kvdt.optimizer.rules;

import com.bellano.kvdt.data.ChronicCodeSets;
import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Schein;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.LeistungDatePredicate;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

/**
 * Every member is static, so the class holds no per-patient state; all input comes in through the
 * method parameters.
 */
@Rules(RuleCategory.PAUSCHALEN)
public class ChronicFlatFeeRules {

    /**
     * Every contact count and every lookup of grundpauschaleCodes or koLeistungCodes goes through
     * this predicate, so only entries whose LANR ends in one of these three suffixes are counted.
     */
    private static final LanrSuffixPredicate kontaktFilter = new LanrSuffixPredicate("01", "02", "03");
    /**
     * Pipe-separated list read in five rules, always for the billing quarter and always through
     * kontaktFilter; a single hit makes each of those rules return false or null.
     */
    private static final String grundpauschaleCodes = "01630|30500|30501|30700|30701|30702|30704|30706|30708|30710|30712|30720|30721|30722|30723|30724|30730|30731|30740|30750|30751|30760|30790|30791|30900|30901|32779|33020|33021|33022|33023|33030|33031|33063|33070|33071|33072|33073|33074|33075|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35163|35164|35165|35166|35167|35168|35169|35173|35174|35175|35176|35177|35178|35179|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719";
    /**
     * Read only by removeChronicWithKoServices; several codes (for example 30900 and 33020) also
     * appear in grundpauschaleCodes.
     */
    private static final String koLeistungCodes = "01741|01839|02401|08574|09315|09316|09317|11310|11311|11312|11320|11321|11322|13250|13256|13300|13400|13401|13410|13411|13421|13422|13423|13424|13430|13431|13545|13550|13551|13552|13560|13600|13601|13602|13610|13611|13650|13660|13661|13662|13663|13664|17310|17311|17312|17320|17321|17330|17331|17332|17333|17340|17341|17350|17351|17360|17361|17362|17363|19310|19311|19312|19313|19314|19315|19320|19321|19322|19330|19331|19332|30900|33020|33021|33022|33023|33030|33031|33063|33070|33071|33072|33073|33074|33075|34210|34211|34212|34220|34221|34222|34223|34230|34231|34232|34233|34234|34235|34236|34237|34238|34240|34241|34242|34243|34244|34245|34246|34247|34248|34250|34251|34252|34255|34256|34257|34260|34270|34271|34272|34273|34274|34275|34280|34281|34282|34283|34284|34285|34286|34287|34290|34291|34292|34293|34294|34295|34296|34297|34310|34311|34312|34320|34321|34322|34330|34340|34341|34342|34343|34344|34345|34350|34351|34360|34500|34501|34503|34504|34505|34600|86510|86512|86514|86516|86518";

    /**
     * True only when the context reports the patient as HZV in the billing quarter and
     * isHzvPatient reports false.
     */
    @RulePrerequisite
    public static boolean prerequisite(RuleContext context, Patient patient) {
        return context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient);
    }

    /**
     * The checks run from cheapest exclusion to the costly diagnosis scan, and every false return
     * comes before setAPK, so the action is changed only when the rule matches.
     */
    @Rule(name = "Grundabruf zur 4-3-2 Regel (Chroniker-Richtlinie) erfüllt und 03220 fehlt", action = ActionType.NACHTRAGEN, gnr = "03220")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean addMissingChronicFee(RuleContext context, Patient patient, Action action) {
        // Chronikerpauschale nicht mit Videosprechstunde
        if (patient.hasLeistung("88220|03001V|03002V|03003V|03004V|03005V", context.billingQuartal)) return false;

        // 03220 / 03220H haben wir bereits abgerechnet
        if (patient.hasLeistung("03220|03220H", context.billingQuartal)) return false;

        // mindestens ein Grundabruf (0300x) im aktuellen Quartal
        if (!patient.hasLeistungBeginntMit("0300", context.billingQuartal)) return false;

        // keine der ausschließenden Leistungen im aktuellen Quartal
        if (patient.hasLeistung(grundpauschaleCodes, context.billingQuartal, kontaktFilter))
            return false;

        // Grundabrufe im aktuellen Quartal, Vorquartal, Vorvorquartal, Vorvorvorquartal
        int quartalCount = 1;
        // The count starts at 1 because the billing quarter is already known to hold a 0300x; each
        // earlier quarter with a 0300x adds one.
        if (patient.hasLeistungBeginntMit("0300", context.quartalMinus1)) quartalCount++;
        if (patient.hasLeistungBeginntMit("0300", context.quartalMinus2)) quartalCount++;
        if (patient.hasLeistungBeginntMit("0300", context.quartalMinus3)) quartalCount++;
        // With only the billing quarter counted (value 1), no earlier quarter has a 0300x and the
        // rule fails here.
        if (quartalCount < 2) return false;

        // zusammen mit 01430 / 01435 in den Vorquartalen mindestens 3 Quartale
        quartalCount += patient.hasLeistung("01430|01435", context.quartalMinus1) ? 1 : 0;
        quartalCount += patient.hasLeistung("01430|01435", context.quartalMinus2) ? 1 : 0;
        quartalCount += patient.hasLeistung("01430|01435", context.quartalMinus3) ? 1 : 0;
        // Worked case: 0300x in the billing quarter and in quartalMinus2 gives 2; 01430 in
        // quartalMinus1 adds 1, giving 3, which passes.
        if (quartalCount < 3) return false;

        // eine gesicherte chronische Diagnose in mindestens 3 der 4 Quartale
        boolean chronicPresent = false;
        // Each ICD code is scored on its own over the four quarters, so hits on different codes
        // are never added together; the loop stops at the first code found in at least three
        // quarters.
        for (String icdCode : ChronicCodeSets.getChronicCodes())
            if ((patient.hasDiagnose(icdCode, true, context.billingQuartal) ? 1 : 0) +
                    (patient.hasDiagnose(icdCode, true, context.quartalMinus1) ? 1 : 0) +
                    (patient.hasDiagnose(icdCode, true, context.quartalMinus2) ? 1 : 0) +
                    (patient.hasDiagnose(icdCode, true, context.quartalMinus3) ? 1 : 0) >= 3) {
                chronicPresent = true;
                break;
            }
        if (!chronicPresent) return false;

        // A 0300x in the billing quarter was already confirmed, so the lookup with index 1 has an
        // entry to wrap into the APK.
        action.setAPK(new APK(patient.getLeistungBeginntMit(
                "0300", 1, context.billingQuartal)));
        return true;
    }

    /**
     * Uses the same 0300x and 01430/01435 counting as addMissingChronicFee but returns true to
     * remove, and only for plain 03220. It checks no diagnoses or video codes, and it stops early
     * when the context reports HZV in any of the three earlier quarters.
     */
    @Rule(name = "4-3-2 Regel (Chroniker-Richtlinie) nicht erfüllt, das heißt, es kann auch nicht die 03220 abgerechnet werden",
            action = ActionType.ENTFERNEN,
            gnr = "03220")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean removeUnjustifiedChronicFee(RuleContext context, Patient patient) {
        // keine HZV in vorangegangenen Quartalen
        if (context.isHzvPatientInQuartals(patient, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3))
            return false;

        // nur relevant, wenn 03220 abgerechnet wurde
        if (!patient.hasLeistung("03220", context.billingQuartal)) return false;

        // 03220 muss entfernt werden, da kein Grundabruf im aktuellen Quartal
        if (!patient.hasLeistungBeginntMit("0300", context.billingQuartal)) return true;

        // Grundabrufe im aktuellen Quartal, Vorquartal, Vorvorquartal, Vorvorvorquartal
        int quartalCount = 1;
        // Counting starts at 1 because the line above returned when the billing quarter had no
        // 0300x.
        if (patient.hasLeistungBeginntMit("0300", context.quartalMinus1)) quartalCount++;
        if (patient.hasLeistungBeginntMit("0300", context.quartalMinus2)) quartalCount++;
        if (patient.hasLeistungBeginntMit("0300", context.quartalMinus3)) quartalCount++;
        // A count of 1 means no earlier quarter has a 0300x, so the fee is flagged without looking
        // at 01430/01435.
        if (quartalCount < 2) return true;

        // zusammen mit 01430 / 01435 in den Vorquartalen mindestens 3 Quartale
        quartalCount += patient.hasLeistung("01430|01435", context.quartalMinus1) ? 1 : 0;
        quartalCount += patient.hasLeistung("01430|01435", context.quartalMinus2) ? 1 : 0;
        quartalCount += patient.hasLeistung("01430|01435", context.quartalMinus3) ? 1 : 0;

        // Example: 0300x in the billing quarter and quartalMinus1, with no 01430/01435, gives 2,
        // so the result is true and 03220 is to be removed.
        return quartalCount < 3;
    }

    /**
     * Needs six quarters of data because it reads back to quartalMinus5. It returns false when
     * context.isKv matches Westfalen-Lippe. The action receives neither an APK nor a parameter.
     */
    @Rule(name = "Chroniker weiter mit 03220H schreiben",
            action = ActionType.NACHTRAGEN,
            gnr = "03220H")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ, Quartale.VVVVVQ})
    public static boolean addChronicHFee(RuleContext context, Patient patient) {
        // nicht anzuwenden für KV Westfalen-Lippe
        if (context.isKv("Westfalen-Lippe")) return false;

        // Grundabruf im aktuellen Quartal, Vorquartal und Vorvorquartal
        if (!patient.hasLeistungBeginntMit("0300", context.billingQuartal)) return false;
        // The 0300x must be present in all three of the billing quarter, quartalMinus1 and
        // quartalMinus2; one gap ends the rule.
        if (!patient.hasLeistungBeginntMit("0300", context.quartalMinus1)) return false;
        if (!patient.hasLeistungBeginntMit("0300", context.quartalMinus2)) return false;

        // keine der ausschließenden Leistungen im aktuellen Quartal
        if (patient.hasLeistung(grundpauschaleCodes, context.billingQuartal, kontaktFilter))
            return false;

        // 03220H im Vorquartal oder Vorvorquartal
        if (!patient.hasLeistung("03220H", context.quartalMinus1) &&
                !patient.hasLeistung("03220H", context.quartalMinus2))
            return false;

        // keine 03220H und keine Videosprechstunde im aktuellen Quartal
        if (patient.hasLeistung("03220H|88220|03001V|03002V|03003V|03004V|03005V", context.billingQuartal))
            return false;

        // keine 03220H in den Quartalen davor
        if (patient.hasLeistung("03220H", context.quartalMinus3))
            return false;
        // Together with the check on quartalMinus1/quartalMinus2, the earlier 03220H may lie only
        // in those two quarters. Example: 03220H in quartalMinus2 alone passes, but another one in
        // quartalMinus4 makes the rule false.
        if (patient.hasLeistung("03220H", context.quartalMinus4))
            return false;
        if (patient.hasLeistung("03220H", context.quartalMinus5))
            return false;

        // eine gesicherte chronische Diagnose in mindestens 3 der letzten 4 Quartale
        boolean chronicPresent = false;
        // The same per-code rule as in addMissingChronicFee: one ICD code in at least three of the
        // billing quarter and quartalMinus1 to quartalMinus3.
        for (String icdCode : ChronicCodeSets.getChronicCodes()) {
            if ((patient.hasDiagnose(icdCode, true, context.billingQuartal) ? 1 : 0) +
                    (patient.hasDiagnose(icdCode, true, context.quartalMinus1) ? 1 : 0) +
                    (patient.hasDiagnose(icdCode, true, context.quartalMinus2) ? 1 : 0) +
                    (patient.hasDiagnose(icdCode, true, context.quartalMinus3) ? 1 : 0) >= 3) {
                chronicPresent = true;
                break;
            }
        }
        return chronicPresent;
    }

    /**
     * gnr is matched exactly in the billing quarter. The "h" parameter is written before the final
     * test, so it is set even when the result is false, as long as the 03370–03373 check has
     * passed.
     */
    @Rule(name = "Chroniker mit zweiter Chronikerpauschale {gnr} ohne erste Chronikerpauschale 03220{h}",
            action = ActionType.UEBERPRUEFEN,
            gnr = "03221|03221H")
    @RuleRequirement(Quartale.AQ)
    public static boolean checkSecondChronicFee(RuleContext context, Patient patient, String gnr, Action action) {
        // mit 03370 - 03373 erst ab 2 Arzt-Patienten-Kontakten
        if (patient.hasLeistung("03370|03371|03372|03373", context.billingQuartal)
                && patient.getAPKCount(true, context.billingQuartal, kontaktFilter) < 2)
            return false;

        // Feld h mit H ausfüllen, wenn die Ziffer mit H endet
        action.setParameter("h", gnr.endsWith("H") ? "H" : "");

        // All four conditions must hold. Any code starting with 03220, including 03220H, blocks
        // the rule. "> 1" is the same as at least two filtered contacts.
        return
                // 03221 / 03221H wurde gefunden
                patient.hasLeistung(gnr, context.billingQuartal)
                        // 03220 / 03220H wurde nicht gefunden
                        && !patient.hasLeistungBeginntMit("03220", context.billingQuartal)
                        // keine der ausschließenden Leistungen
                        && !patient.hasLeistung(grundpauschaleCodes, context.billingQuartal, kontaktFilter)
                        // mehr als ein Arzt-Patienten-Kontakt
                        && (patient.getAPKCount(true, context.billingQuartal, kontaktFilter) > 1);
    }

    /**
     * Daily rule, called with a date. The required contact count is 3 when 03370–03373 is billed
     * and 2 otherwise, and the day may have at most one filtered contact. The APK is set before
     * the last check, so the action can carry an APK even when null is returned.
     */
    @Rule(name = "Chroniker mit erster Chronikerpauschale 03220{h} und mindestens ein weiterer Arzt-Patienten-Kontakt ohne zweite Chronikerpauschale 03221{h}",
            action = ActionType.NACHTRAGEN,
            daily = true)
    @RuleRequirement(Quartale.AQ)
    public static String addSecondChronicFee(RuleContext context, Patient patient,
                                             Date tag,
                                             Action action) {
        // keine der ausschließenden Leistungen im aktuellen Quartal
        if (patient.hasLeistung(grundpauschaleCodes, context.billingQuartal, kontaktFilter))
            return null;

        // mit 03370 - 03373 mindestens 3 Arzt-Patienten-Kontakte
        if (patient.hasLeistung("03370|03371|03372|03373", context.billingQuartal))
            if (patient.getAPKCount(true, context.billingQuartal, kontaktFilter) < 3)
                return null;

        // mindestens 2 Arzt-Patienten-Kontakte im aktuellen Quartal
        if (patient.getAPKCount(true, context.billingQuartal, kontaktFilter) < 2)
            return null;
        // höchstens ein Arzt-Patienten-Kontakt an diesem Tag
        if (patient.getAPKCountOnSameDay(true, context.billingQuartal, kontaktFilter, tag) > 1)
            return null;

        // Arzt-Patienten-Kontakt an diesem Tag
        action.setAPK(patient.getAPK(true, context.billingQuartal, 1,
                kontaktFilter.and(new LeistungDatePredicate(tag))));

        // 03220 / 03220H vorhanden, 03221 / 03221H fehlt
        if (patient.hasLeistungBeginntMit("03220", context.billingQuartal)
                && !patient.hasLeistungBeginntMit("03221", context.billingQuartal)) {

            // h -> bei 03220 leer, bei 03220H 'H'
            if (patient.hasLeistung("03220", context.billingQuartal)) {
                // Plain 03220 takes priority: if both 03220 and 03220H are billed, the result is
                // 03221 with an empty "h".
                action.setParameter("h", "");
                return "03221";
            }
            // Reached when some code starting with 03220 exists but plain 03220 does not, for
            // example only 03220H.
            action.setParameter("h", "H");
            return "03221H";
        }
        return null;
    }

    /**
     * The contact count is read once and used for both variants. Plain 03221 is tested first, so
     * when both variants are billed with fewer than two contacts only "03221" is returned.
     */
    @Rule(name = "Chroniker mit zweiter Chronikerpauschale und weniger als 2 Arzt-Patienten-Kontakten im aktuellen Quartal",
            action = ActionType.ENTFERNEN)
    @RuleRequirement(Quartale.AQ)
    public static String removeSecondFeeWithoutContacts(RuleContext context, Patient patient) {
        long currentContactCount = patient.getAPKCount(true, context.billingQuartal, kontaktFilter);

        if (patient.hasLeistung("03221", context.billingQuartal)
                && currentContactCount < 2) {
            return "03221";
        }
        if (patient.hasLeistung("03221H", context.billingQuartal)
                && currentContactCount < 2) {
            return "03221H";
        }
        return null;
    }

    /**
     * Looks for the two mixed combinations of the first and second fee, one with H and one
     * without. The presence of 03220H in quartalMinus3 decides which code is named; that is why
     * the requirement includes VVVQ.
     */
    @Rule(name = "Chroniker nur ein Mal mit H geschrieben (prüfen, ob ein H rein oder ein H raus muss)",
            action = ActionType.UEBERPRUEFEN)
    @RuleRequirement({Quartale.AQ, Quartale.VVVQ})
    public static String checkHMarkUsage(RuleContext context, Patient patient) {

        // 03220H im aktuellen Quartal, aber 03221 ohne H
        if (patient.hasLeistung("03220H", context.billingQuartal) &&
                patient.hasLeistung("03221", context.billingQuartal) &&
                !patient.hasLeistung("03221H", context.billingQuartal)
        ) {
            // 03220H im Vorvorvorquartal entscheidet, welche Ziffer zu prüfen ist
            if (patient.hasLeistung("03220H", context.quartalMinus3))
                return "03220H";
            else
                return "03221";
        }
        // 03220 im aktuellen Quartal, aber 03221 mit H
        else if (patient.hasLeistung("03220", context.billingQuartal) &&
                !patient.hasLeistung("03220H", context.billingQuartal) &&
                patient.hasLeistung("03221H", context.billingQuartal)) {
            // Example: 03220 and 03221H billed, with 03220H in quartalMinus3, gives "03221H";
            // without that earlier 03220H it gives "03220".
            if (patient.hasLeistung("03220H", context.quartalMinus3))
                return "03221H";
            else
                return "03220";
        }

        return null;
    }

    /**
     * Called with feeGnr set to 03220 or 03221; the H variant is built by appending "H".
     */
    @Rule(name = "Chronikerpauschale {gnr} / H kann nur ein Mal im Behandlungsfall abgerechnet werden",
            action = ActionType.ENTFERNEN,
            gnr = "03220|03221")
    @RuleRequirement({Quartale.AQ, Quartale.VVVQ})
    public static String removeDuplicateChronicFee(RuleContext context, Patient patient,
                                                   String feeGnr) {

        // nach Kostenträgerkennung gruppieren und prüfen, ob es die Pauschale innerhalb einer Gruppe mehrfach gibt
        boolean duplicateFound = patient.getScheine(context.billingQuartal).stream()
                .filter(i -> i.hasLeistung(feeGnr + "|" + feeGnr + "H"))
                .collect(Collectors.groupingBy(Schein::getKostentraegerKennung))
                .values().stream()
                .anyMatch(i -> i.stream().
                        flatMap(j -> j.getLeistungen().stream())
                        .filter(k -> k.getGnr().startsWith(feeGnr))
                        .count() > 1);
        // Only Scheine carrying the fee or its H variant are kept, grouped by
        // Kostentraegerkennung. Within one group, every Leistung whose gnr starts with feeGnr is
        // counted, plain and H alike. Example: two Scheine with the same Kennung, each holding
        // 03220, count 2 and form a duplicate; with different Kennungen each group counts 1 and
        // null is returned.
        if (!duplicateFound) return null;

        // Ziffer mit und ohne H -> 03220H im Vorvorvorquartal entscheidet
        if (patient.hasLeistung(feeGnr, context.billingQuartal) &&
                patient.hasLeistung(feeGnr + "H", context.billingQuartal)) {
            // Same tie-break as in checkHMarkUsage: an H variant in quartalMinus3 names the H
            // code, otherwise the plain code. The later branches handle a single variant that was
            // billed more than once.
            if (patient.hasLeistung(feeGnr + "H", context.quartalMinus3))
                return feeGnr + "H";
            else
                return feeGnr;
        }
        // Ziffer ohne H mehrmals abgerechnet
        else if (patient.hasLeistung(feeGnr, context.billingQuartal))
            return feeGnr;
        // Ziffer mit H mehrmals abgerechnet
        else
            return feeGnr + "H";
    }

    /**
     * Repeats the mixed-variant decision from removeDuplicateChronicFee without the
     * Kostentraegerkennung grouping, so it fires whenever both variants are billed in the quarter.
     */
    @Rule(name = "Chronikerpauschale {gnr} / H nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "03220|03221")
    @RuleRequirement({Quartale.AQ, Quartale.VVVQ})
    public static String removeChronicFeeNextToH(RuleContext context, Patient patient,
                                                 String feeGnr) {
        // Ziffer mit und ohne H -> H-Ziffer im Vorvorvorquartal entscheidet
        if (patient.hasLeistung(feeGnr, context.billingQuartal) &&
                patient.hasLeistung(feeGnr + "H", context.billingQuartal)) {
            // Example: 03221 and 03221H both billed, and 03221H also in quartalMinus3, gives
            // "03221H".
            if (patient.hasLeistung(feeGnr + "H", context.quartalMinus3))
                return feeGnr + "H";
            else
                return feeGnr;
        }
        return null;
    }

    /**
     * True when feeGnr is billed and any code from koLeistungCodes passing kontaktFilter is billed
     * in the same quarter.
     */
    @Rule(name = "Chroniker Ziffer {gnr} nicht abrechenbar, neben KO-Leistungen aus dem hausärztlichen Bereich",
            action = ActionType.ENTFERNEN,
            gnr = "03220|03221|03220H|03221H")
    @RuleRequirement(Quartale.AQ)
    public static boolean removeChronicWithKoServices(RuleContext context, Patient patient,
                                                      String feeGnr) {
        return patient.hasLeistung(feeGnr, context.billingQuartal) &&
                (patient.hasLeistung(koLeistungCodes, context.billingQuartal, kontaktFilter));
    }

    /**
     * Uses only the billing quarter and passes all chronic codes as one joined string in a single
     * call, unlike the three-of-four-quarters scan in the adding rules.
     */
    @Rule(name = "Chronikerziffer {gnr} nicht abrechenbar, für diesen Patienten liegt im aktuellen Quartal keine gesicherte chronische Diagnose vor",
            action = ActionType.UEBERPRUEFEN,
            gnr = "03220|03220H")
    @RuleRequirement(Quartale.AQ)
    public static boolean isChronicDiagnosisMissing(RuleContext context, Patient patient,
                                                    String feeGnr) {
        // Chronikerpauschale abgerechnet
        return patient.hasLeistung(feeGnr, context.billingQuartal) &&
                // keine gesicherte chronische Diagnose im aktuellen Quartal
                !patient.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, context.billingQuartal);

    }

    /**
     * A single Dauerdiagnose in the billing quarter is enough, instead of the quarter count.
     * Because of short-circuiting, getLeistungBeginntMit and getDatum run only after a 0300x has
     * been confirmed, and the age is measured on that entry's date (index 1).
     */
    @Rule(name = "Chronikerpauschale (03220) bei Kindern unter einem Jahr abrechenbar",
            action = ActionType.NACHTRAGEN,
            gnr = "03220")
    @RuleRequirement(Quartale.AQ)
    public static boolean chronicFeeForInfantAllowed(RuleContext context, Patient patient) {
        // es genügt eine gesicherte chronische Dauerdiagnose
        boolean chronicPresent = false;
        for (String icdCode : ChronicCodeSets.getChronicCodes()) {
            if (patient.hasDauerDiagnose(icdCode, true, context.billingQuartal)) {
                chronicPresent = true;
                break;
            }
        }
        if (!chronicPresent) return false;

        // mindestens ein Grundabruf im aktuellen Quartal
        return patient.hasLeistungBeginntMit("0300", context.billingQuartal) &&

                // noch keine 03220 / 03220H im aktuellen Quartal
                !patient.hasLeistung("03220|03220H", context.billingQuartal) &&
                // Patient am Tag des Grundabrufs jünger als 1 Jahr
                patient.getAlterAnTag(patient.getLeistungBeginntMit("0300", 1, context.billingQuartal).getDatum()) < 1;
    }

    /**
     * Covers patients not yet seen this quarter: no 0300x, no 01430/01435 and no fee so far. The
     * billing quarter is counted up front as if the visit will happen, and diagnoses are read only
     * from the three earlier quarters, needing two of three.
     */
    @Rule(name = "4-3-2 Regel (Chroniker-Richtlinie) erfüllt, wenn Chroniker dieses Quartal einbestellt wird",
            action = ActionType.POTENTIAL,
            gnr = "03220")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean addChronicFeeForCalledPatient(RuleContext context, Patient patient,
                                                        Action action) {
        // 03220 / 03220H haben wir bereits abgerechnet
        if (patient.hasLeistung("03220|03220H", context.billingQuartal)) return false;

        // bislang kein Grundabruf im aktuellen Quartal
        if (patient.hasLeistungBeginntMit("0300", context.billingQuartal)) return false;
        // und keine 01430 / 01435
        if (patient.hasLeistung("01430|01435", context.billingQuartal)) return false;

        // keine der ausschließenden Leistungen im aktuellen Quartal
        if (patient.hasLeistung(grundpauschaleCodes, context.billingQuartal, kontaktFilter))
            return false;

        // aktuelles Quartal mitgezählt, dazu Grundabrufe in Vorquartal, Vorvorquartal, Vorvorvorquartal
        int quartalCount = 1;
        if (patient.hasLeistungBeginntMit("0300", context.quartalMinus1)) quartalCount++;
        if (patient.hasLeistungBeginntMit("0300", context.quartalMinus2)) quartalCount++;
        if (patient.hasLeistungBeginntMit("0300", context.quartalMinus3)) quartalCount++;
        // Passing this check means at least one earlier quarter has a 0300x, so one of the APK
        // branches below always runs when true is returned.
        if (quartalCount < 2) return false;

        // zusammen mit 01430 / 01435 in den Vorquartalen mindestens 3 Quartale
        quartalCount += patient.hasLeistung("01430|01435", context.quartalMinus1) ? 1 : 0;
        quartalCount += patient.hasLeistung("01430|01435", context.quartalMinus2) ? 1 : 0;
        quartalCount += patient.hasLeistung("01430|01435", context.quartalMinus3) ? 1 : 0;
        // Example: 0300x in quartalMinus1 gives 2, and 01435 in quartalMinus3 gives 3, so the rule
        // goes on to the diagnoses.
        if (quartalCount < 3) return false;

        // eine gesicherte chronische Diagnose in mindestens 2 der 3 Vorquartale
        boolean chronicPresent = false;
        for (String icdCode : ChronicCodeSets.getChronicCodes())
            if ((patient.hasDiagnose(icdCode, true, context.quartalMinus1) ? 1 : 0) +
                    (patient.hasDiagnose(icdCode, true, context.quartalMinus2) ? 1 : 0) +
                    (patient.hasDiagnose(icdCode, true, context.quartalMinus3) ? 1 : 0) >= 2) {
                chronicPresent = true;
                break;
            }
        if (!chronicPresent) return false;

        // letzten Grundabruf gleich mit als Basis übernehmen
        if (patient.hasLeistungBeginntMit("0300", context.quartalMinus1)) {
            // The most recent earlier quarter with a 0300x wins; quartalMinus2 and quartalMinus3
            // are used only when the quarters after them have none.
            action.setAPK(new APK(patient.getLeistungBeginntMit("0300", 1, context.quartalMinus1)));
        } else if (patient.hasLeistungBeginntMit("0300", context.quartalMinus2)) {
            action.setAPK(new APK(patient.getLeistungBeginntMit("0300", 1, context.quartalMinus2)));
        } else if (patient.hasLeistungBeginntMit("0300", context.quartalMinus3)) {
            action.setAPK(new APK(patient.getLeistungBeginntMit("0300", 1, context.quartalMinus3)));
        }

        return true;
    }

    @Rule(name = "Zuschlag zur Chronikerpauschale (03222) im Behandlungsfall nicht neben der 01630, 03362 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "03222")
    @RuleRequirement(Quartale.AQ)
    public static boolean removeSurchargeWithBaseFee(RuleContext context, Patient patient) {
        // True when 03222 and either 01630 or 03362 appear in the billing quarter; kontaktFilter
        // is not applied here.
        return patient.hasLeistung("03222", context.billingQuartal)
                && patient.hasLeistung("01630|03362", context.billingQuartal);
    }

    @Rule(name = "Chronikerziffer {gnr} nicht abrechenbar, für diesen Patienten ist im aktuellen Quartal noch keine Grundpauschale abgerechnet",
            action = ActionType.UEBERPRUEFEN,
            gnr = "03220|03220H")
    @RuleRequirement({Quartale.AQ})
    public static boolean checkBaseFeeMissing(RuleContext context, Patient patient,
                                              String feeGnr) {
        // True when feeGnr is billed but no code starting with 0300 is, for example 03220H without
        // any 0300x.
        return patient.hasLeistung(feeGnr, context.billingQuartal) &&
                !patient.hasLeistungBeginntMit("0300", context.billingQuartal);
    }

    @Rule(name = "Versichertenpauschale nach GOP 03000 und Chronikerpauschale (03220) sollten vom selben Arzt abgerechnet werden",
            action = ActionType.UEBERPRUEFEN,
            gnr = "03220")
    @RuleRequirement({Quartale.AQ})
    public static boolean checkSameDoctor(RuleContext context, Patient patient) {
        // When 03008 is billed the comparison is skipped and the rule never matches.
        if (patient.hasLeistung("03008", context.billingQuartal)) return false;

        // Compares the LANR of the 03220 entry with index 1 against that of the 0300x entry with
        // index 1; true when they differ.
        if (patient.hasLeistung("03220", context.billingQuartal)
                && patient.hasLeistungBeginntMit("0300", context.billingQuartal)) {
            // LANR der 03220 mit der LANR des Grundabrufs vergleichen
            return !patient.getLeistung("03220", 1, context.billingQuartal).getLanr()
                    .equals(patient.getLeistungBeginntMit("0300", 1, context.billingQuartal).getLanr());
        } else {
            return false;
        }
    }

    @Rule(name = "Chronikerziffer {gnr} nicht abrechenbar, da für diesen Patienten im aktuellen Quartal nur die Videosprechstunde abgerechnet wurde",
            action = ActionType.UEBERPRUEFEN,
            gnr = "03220|03220H")
    @RuleRequirement({Quartale.AQ})
    public static boolean checkVideoConsultation(RuleContext context, Patient patient,
                                                 String feeGnr) {
        // True whenever feeGnr and any of the listed video codes are both billed in the quarter,
        // whatever other contacts exist.
        return patient.hasLeistung(feeGnr, context.billingQuartal) &&
                patient.hasLeistung("03001V|03002V|03003V|03004V|03005V|88220", context.billingQuartal);
    }

    @Rule(name = "Chroniker ({gnr}) max. 3 Mal im Krankheitsfall mit H-Kennzeichnung abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "03220H|03221H")
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean removeExcessHFees(RuleContext context, Patient patient,
                                            String feeGnr) {
        // Counts feeGnr over the billing quarter and the three before it; the billing quarter must
        // contain it. Example: 03220H in each of the four quarters gives 4 > 3, so true.
        return patient.hasLeistung(feeGnr, context.billingQuartal)
                && patient.getLeistungCount(feeGnr, Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)) > 3;
    }

}
