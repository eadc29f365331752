/*
 * Checks patients' DMP billing for diabetes type 2, KHK, Asthma-COPD and osteoporosis, plus the
 * DMP training programmes. Each check is a static boolean method marked @Rule and returns true
 * when the patient meets the condition its rule name describes. @RuleRequirement names the
 * quartals whose data the method reads. Two @RulePrerequisite methods test the KV and the
 * patient's HzV status. Every method only queries Patient through hasLeistung,
 * hasLeistungBeginntMit, hasDiagnose, hasDiagnoseBeginntMit, getLeistungCount, getLeistungen and
 * getScheine, over ctx.billingQuartal and quartalMinus1 to quartalMinus3. No method calls another,
 * and the only shared state is the three constants.
 */
package com.bellano.kvdt.optimizer.rules.dmp4;

import com.bellano.kvdt.importer.ContainerType;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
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
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Regeln für die DMP Ziffern
 */
@Rules(RuleCategory.DMP)
public class DmpRules {

    /**
     * Filter passed as the third argument of hasLeistung, built from 16 two-digit LANR suffixes:
     * 01 to 03 and 34 to 46. Lookups that pass it are narrowed by the predicate. Lookups that omit
     * it, such as most negative checks below, see Leistungen under any suffix.
     */
    private static final LanrSuffixPredicate LEISTUNG_ARTEN = new LanrSuffixPredicate("01", "02", "03", "34", "35", "36", "37", "38", "39", "40", "41", "42", "43", "44", "45", "46");
    /**
     * Single IK tested with hasIk. It decides which of each paired AOK/non-AOK rule applies:
     * missing documentation versus overdue documentation, and the Betreuung-only checks. The same
     * value also appears as the first entry of aokKnappschaftIkkIks and inside the four-IK list
     * used by the potential and double-enrollment rules.
     */
    private static final String aokSachsenAnhaltIk = "101097008";
    /**
     * Pipe-joined IK alternatives used only by the osteoporosis rules. Its first entry equals
     * aokSachsenAnhaltIk.
     */
    private static final String aokKnappschaftIkkIks = "101097008|101202961|109905003";

    /**
     * Context-wide prerequisite. It takes no patient, so its answer is the same for every patient
     * in a run, and it is true only when ctx.isKv accepts the name Sachsen-Anhalt.
     */
    @RulePrerequisite
    public static boolean isSachsenAnhalt(final RuleContext ctx) {
        return ctx.isKv("Sachsen-Anhalt");
    }

    /**
     * Per-patient prerequisite that needs two RuleContext answers at once:
     * isHzvPatientInBillingQuartal must be true and isHzvPatient must be false. How the two differ
     * is decided inside RuleContext.
     */
    @RulePrerequisite
    public static boolean isDmpCandidate(final RuleContext ctx, final Patient patient) {
        return ctx.isHzvPatientInBillingQuartal(patient) && !ctx.isHzvPatient(patient);
    }

    /**
     * Flags the billing quartal when two different codes among 99819, 99823 and 99828 occur
     * together, each looked up through LEISTUNG_ARTEN. The first clause covers 99819 with either
     * other code and the second covers 99823 with 99828, so all three pairs are caught. Example:
     * 99819 plus 99828 makes the first clause true. 99823 alone gives false, and two 99819 entries
     * also give false, because repeats are counted by dm2ZiffernOncePerCase.
     */
    @Rule(
          name = "DMP DM2 Ziffern nicht nebeneinander abrechenbar",
          action = ActionType.ENTFERNEN,
          gnr = "99819/99823/99828"
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean dm2ZiffernNotTogether(final RuleContext ctx,
                                                final Patient patient) {
        return (patient.hasLeistung(
              "99819",
              ctx.billingQuartal,
              LEISTUNG_ARTEN
        ) &&
                patient.hasLeistung(
                      "99823|99828",
                      ctx.billingQuartal,
                      LEISTUNG_ARTEN
                )) ||
              (
                    patient.hasLeistung(
                          "99823",
                          ctx.billingQuartal,
                          LEISTUNG_ARTEN
                    ) &&
                          patient.hasLeistung(
                                "99828",
                                ctx.billingQuartal,
                                LEISTUNG_ARTEN
                          )
              );
    }

    /**
     * Applies to patients with aokSachsenAnhaltIk who had 99819 or 99823, filtered by
     * LEISTUNG_ARTEN, in quartalMinus1 or quartalMinus2. They must also have a Leistung beginning
     * with 0300 or 0400 in the billing quartal, but neither 99823 nor 99828 there. Example: 99823
     * two quartals ago plus a 0300-prefixed Leistung now, with no DMP code now, gives true. Adding
     * 99828 now gives false.
     */
    @Rule(
          name = "DMP DM2 AOK Sachsen-Anhalt Übersicht der säumigen Patienten (sind eingeschrieben, wegen Dokumentation in letzten 2 Quartalen), jedoch im aktuellen Quartal nicht dokumentiert, aber betreut worden, daher Dokuziffer 99823 oder Betreuungsziffer 99828 möglich",
          action = ActionType.NACHTRAGEN,
          gnr = "99823/99828"
    )
    @RuleRequirement({
          // Three quartals are requested, matching the three the body reads: billingQuartal,
          // quartalMinus1 and quartalMinus2.
          Quartale.AQ,
          Quartale.VQ,
          Quartale.VVQ
    })
    public static boolean dm2AokMissingDocumentation(final RuleContext ctx,
                                                     final Patient patient) {
        // The closing negative lookup has no LEISTUNG_ARTEN filter, so a 99823 or 99828 under any
        // LANR suffix suppresses the hint. The history lookup, by contrast, only counts entries
        // that pass the filter.
        return patient.hasIk(aokSachsenAnhaltIk) &&
              patient.hasLeistung(
                    "99819|99823",
                    Arrays.asList(
                          ctx.quartalMinus1,
                          ctx.quartalMinus2
                    ),
                    LEISTUNG_ARTEN
              ) &&
              patient.hasLeistungBeginntMit(
                    "0300|0400",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99823|99828",
                    ctx.billingQuartal
              );
    }

    /**
     * Counterpart of dm2AokMissingDocumentation for patients without aokSachsenAnhaltIk. The hasIk
     * test is negated here, so for one patient at most one of the two rules can be true. Only
     * 99823 in the billing quartal suppresses this one, because dm2BetreuungOnlyAok flags 99828
     * for this group anyway.
     */
    @Rule(
          name = "DMP DM2 Übersicht der säumigen Patienten (sind eingeschrieben, wegen Dokumentation in letzten 2 Quartalen), jedoch im aktuellen Quartal nicht dokumentiert, aber betreut worden, daher Dokuziffer 99823 möglich",
          action = ActionType.NACHTRAGEN,
          gnr = "99823"
    )
    @RuleRequirement({
          Quartale.AQ,
          Quartale.VQ,
          Quartale.VVQ
    })
    public static boolean dm2OverdueDocumentation(final RuleContext ctx,
                                                  final Patient patient) {
        return !patient.hasIk(aokSachsenAnhaltIk) &&
              patient.hasLeistung(
                    "99819|99823",
                    Arrays.asList(
                          ctx.quartalMinus1,
                          ctx.quartalMinus2
                    ),
                    LEISTUNG_ARTEN
              ) &&
              patient.hasLeistungBeginntMit(
                    "0300|0400",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99823",
                    ctx.billingQuartal
              );
    }

    /**
     * True when 99828, filtered by LEISTUNG_ARTEN, is billed this quartal for a patient without
     * aokSachsenAnhaltIk. It uses the same IK test as the missing-documentation pair, so 99828 is
     * only suggested to the patients this rule leaves alone.
     */
    @Rule(
          name = "DMP DM2 Betreuungsziffer 99828 nur bei in der AOK Sachsen-Anhalt-Versicherten möglich",
          action = ActionType.ENTFERNEN,
          gnr = "99828"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean dm2BetreuungOnlyAok(final RuleContext ctx,
                                              final Patient patient) {
        return !patient.hasIk(aokSachsenAnhaltIk) &&
              patient.hasLeistung(
                    "99828",
                    ctx.billingQuartal,
                    LEISTUNG_ARTEN
              );
    }

    /**
     * For the supplied gnr, true when that code is billed this quartal through LEISTUNG_ARTEN and
     * no diagnosis starting with E11 and carrying qualifier "G" exists in the same quartal.
     * Earlier quartals are not read, so an E11 recorded only last quartal still leads to a flag.
     */
    @Rule(
          name = "DMP DM2 ohne gesicherte E11*",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99819|99823|99828"
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean dm2WithoutDiagnosis(final RuleContext ctx,
                                              final Patient patient,
                                              final String gnr) {
        return patient.hasLeistung(
                    gnr,
                    ctx.billingQuartal,
                    LEISTUNG_ARTEN
              ) &&
              !patient.hasDiagnoseBeginntMit(
                    "E11",
                    "G",
                    ctx.billingQuartal
              );
    }

    /**
     * True when 99828 is billed this quartal through LEISTUNG_ARTEN and no 99819 or 99823 appears
     * in quartalMinus1 or quartalMinus2. The history lookup is unfiltered, so documentation under
     * any LANR suffix counts. Example: 99828 now with 99823 two quartals ago gives false. With
     * 99823 only three quartals ago it gives true, since quartalMinus3 is not read.
     */
    @Rule(
          name = "DMP DM2 Patienten mit 99828 ohne Dokumentationsziffer in letzten 2 Quartalen, Ausschreibung droht",
          action = ActionType.ENTFERNEN,
          gnr = "99828"
    )
    @RuleRequirement({
          Quartale.AQ,
          Quartale.VQ,
          Quartale.VVQ
    })
    public static boolean dm2BetreuungWithoutDocumentation(final RuleContext ctx,
                                                           final Patient patient) {
        return !patient.hasLeistung(
                    "99819|99823",
                    Arrays.asList(
                          ctx.quartalMinus1,
                          ctx.quartalMinus2
                    )
              ) &&
              patient.hasLeistung(
                    "99828",
                    ctx.billingQuartal,
                    LEISTUNG_ARTEN
              );
    }

    /**
     * Applies only to patients outside the four-IK list, which includes aokSachsenAnhaltIk. It is
     * true when gnr is billed this quartal without a suffix filter and, in the same quartal, a
     * code from the KHK or Asthma-COPD rules (99849, 99853, 96319, 96323) or 96019 or 96023 also
     * passes LEISTUNG_ARTEN.
     */
    @Rule(
          name = "Patient kann nicht in 2 verschiedenen DMP´s eingeschrieben sein",
          action = ActionType.ENTFERNEN,
          gnr = "99819|99823"
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean dm2InTwoProgrammes(final RuleContext ctx,
                                             final Patient patient,
                                             final String gnr) {
        return !patient.hasIk(
                    "100609049|105508890|101097008|101202961"
              ) &&
              patient.hasLeistung(
                    gnr,
                    ctx.billingQuartal
              ) &&
              patient.hasLeistung(
                    "99849|99853|96319|96323|96019|96023",
                    ctx.billingQuartal,
                    LEISTUNG_ARTEN
              );
    }

    /**
     * Potential hint for patients outside the four-IK list. It needs an E11 or E14 diagnosis with
     * qualifier "G" in any of the last three quartals, no 99819 or 99823 in those same quartals,
     * and a 0300- or 0400-prefixed Leistung now. It also needs none of 99849, 99853, 96319, 96323,
     * 96019 or 96023 in the billing quartal or quartalMinus1. That last window is one quartal
     * shorter, so another programme's code seen only in quartalMinus2 does not block the hint.
     */
    @Rule(
          name = "DMP DM2 möglich",
          action = ActionType.POTENTIAL,
          gnr = "99819/99823",
          apk = ApkModus.U_UNTERSUCHUNG
    )
    @RuleRequirement({
          Quartale.AQ,
          Quartale.VQ,
          Quartale.VVQ
    })
    public static boolean dm2PotentialNonAok(final RuleContext ctx,
                                             final Patient patient) {
        return !patient.hasIk(
                    "100609049|105508890|101097008|101202961"
              ) &&
              patient.hasDiagnoseBeginntMit(
                    "E11|E14",
                    "G",
                    Arrays.asList(
                          ctx.billingQuartal,
                          ctx.quartalMinus1,
                          ctx.quartalMinus2
                    )
              ) &&
              !patient.hasLeistung(
                    "99819|99823",
                    Arrays.asList(
                          ctx.billingQuartal,
                          ctx.quartalMinus1,
                          ctx.quartalMinus2
                    )
              ) &&
              patient.hasLeistungBeginntMit(
                    "0300|0400",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99849|99853|96319|96323|96019|96023",
                    Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)
              );
    }

    /**
     * Same test for patients inside the four-IK list, but without the check for other programmes'
     * codes, so these patients get the hint even while another DMP is billed. Both variants branch
     * on the identical hasIk call, so a patient can satisfy at most one of them.
     */
    @Rule(
          name = "DMP DM2 möglich",
          action = ActionType.POTENTIAL,
          gnr = "99819/99823",
          apk = ApkModus.U_UNTERSUCHUNG
    )
    @RuleRequirement({
          Quartale.AQ,
          Quartale.VQ,
          Quartale.VVQ
    })
    public static boolean dm2PotentialAok(final RuleContext ctx,
                                          final Patient patient) {
        return patient.hasIk(
                    "100609049|105508890|101097008|101202961"
              ) &&
              patient.hasDiagnoseBeginntMit(
                    "E11|E14",
                    "G",
                    Arrays.asList(
                          ctx.billingQuartal,
                          ctx.quartalMinus1,
                          ctx.quartalMinus2
                    )
              ) &&
              !patient.hasLeistung(
                    "99819|99823",
                    Arrays.asList(
                          ctx.billingQuartal,
                          ctx.quartalMinus1,
                          ctx.quartalMinus2
                    )
              ) &&
              patient.hasLeistungBeginntMit(
                    "0300|0400",
                    ctx.billingQuartal
              );
    }

    /**
     * True when getLeistungCount for gnr in the billing quartal exceeds 1, counted without
     * LEISTUNG_ARTEN. Counts of 0 or 1 give false and 2 or more give true. Only the billing
     * quartal is counted, so one entry in each of several quartals never trips it.
     */
    @Rule(
          name = "DMP DM2 {gnr} nur ein Mal im Behandlungsfall abrechenbar",
          action = ActionType.ENTFERNEN,
          gnr = "99819|99823|99828"
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean dm2ZiffernOncePerCase(final RuleContext ctx,
                                            final Patient patient,
                                            final String gnr) {
        return patient.getLeistungCount(
              gnr,
              ctx.billingQuartal
        ) > 1;
    }

    /**
     * True when any of 99819, 99823 or 99828 is billed this quartal under any LANR suffix while
     * 32022 is absent from the same quartal. Once 32022 is present the rule is false no matter how
     * many DMP codes exist.
     */
    @Rule(
          name = "Laborbefreiungsziffer 32022 eventuell vergessen/ansetzbar.",
          action = ActionType.UEBERPRUEFEN,
          gnr = "32022"
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean labExemptionMissing(final RuleContext ctx,
                                              final Patient patient) {
        return !patient.hasLeistung(
                    "32022",
                    ctx.billingQuartal
              ) &&
              patient.hasLeistung(
                    "99819|99823|99828",
                    ctx.billingQuartal
              );
    }

    /**
     * KHK version of the pair check for 99849, 99853 and 99858, with every lookup filtered by
     * LEISTUNG_ARTEN. The two OR-ed clauses together cover all three pairs. Example: 99853 with
     * 99858 trips the second clause, and 99849 alone gives false.
     */
    @Rule(
          name = "DMP KHK Ziffer nicht nebeneinander abrechenbar",
          action = ActionType.ENTFERNEN,
          gnr = "99849/99853/99858"
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean khkZiffernNotTogether(final RuleContext ctx,
                                                final Patient patient) {
        return (patient.hasLeistung(
              "99849",
              ctx.billingQuartal,
              LEISTUNG_ARTEN
        ) &&
                patient.hasLeistung(
                      "99853|99858",
                      ctx.billingQuartal,
                      LEISTUNG_ARTEN
                )) ||
              (
                    patient.hasLeistung(
                          "99853",
                          ctx.billingQuartal,
                          LEISTUNG_ARTEN
                    ) &&
                          patient.hasLeistung(
                                "99858",
                                ctx.billingQuartal,
                                LEISTUNG_ARTEN
                          )
              );
    }

    /**
     * KHK counterpart of dm2AokMissingDocumentation for patients with aokSachsenAnhaltIk. The
     * history looks for 99849 or 99853 in the two prior quartals, and the current quartal must
     * have no 99853 and no 99858. Only a Leistung beginning with 0300 qualifies here; the DM2 and
     * Asthma-COPD rules also accept 0400.
     */
    @Rule(
          name = "DMP KHK Übersicht der säumigen Patienten (sind eingeschrieben, wegen Dokumentation in letzten 2 Quartalen), jedoch im aktuellen Quartal nicht dokumentiert, aber betreut worden, daher Dokuziffer 99853 oder Betreuungsziffer 99858 möglich",
          action = ActionType.NACHTRAGEN,
          gnr = "99853/99858"
    )
    @RuleRequirement({
          Quartale.AQ,
          Quartale.VQ,
          Quartale.VVQ
    })
    public static boolean khkAokMissingDocumentation(final RuleContext ctx,
                                                     final Patient patient) {
        return patient.hasIk(aokSachsenAnhaltIk) &&
              patient.hasLeistung(
                    "99849|99853",
                    Arrays.asList(
                          ctx.quartalMinus1,
                          ctx.quartalMinus2
                    ),
                    LEISTUNG_ARTEN
              ) &&
              patient.hasLeistungBeginntMit(
                    "0300",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99853|99858",
                    ctx.billingQuartal
              );
    }

    /**
     * Applies to patients without aokSachsenAnhaltIk, with the same history and 0300 conditions as
     * khkAokMissingDocumentation. Only 99853 in the billing quartal suppresses it, because for
     * this group 99858 is handled by khkBetreuungOnlyAok.
     */
    @Rule(
          name = "DMP KHK Übersicht der säumigen Patienten (sind eingeschrieben, wegen Dokumentation in letzten 2 Quartalen), jedoch im aktuellen Quartal nicht dokumentiert, aber betreut worden, daher Dokuziffer 99853 möglich",
          action = ActionType.NACHTRAGEN,
          gnr = "99853"
    )
    @RuleRequirement({
          Quartale.AQ,
          Quartale.VQ,
          Quartale.VVQ
    })
    public static boolean khkOverdueDocumentation(final RuleContext ctx,
                                                  final Patient patient) {
        return !patient.hasIk(aokSachsenAnhaltIk) &&
              patient.hasLeistung(
                    "99849|99853",
                    Arrays.asList(
                          ctx.quartalMinus1,
                          ctx.quartalMinus2
                    ),
                    LEISTUNG_ARTEN
              ) &&
              patient.hasLeistungBeginntMit(
                    "0300",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99853",
                    ctx.billingQuartal
              );
    }

    /**
     * True when 99858, filtered by LEISTUNG_ARTEN, is billed this quartal and the patient lacks
     * aokSachsenAnhaltIk. This is the mirror of the IK split used by the two documentation rules
     * above.
     */
    @Rule(
          name = "DMP KHK Betreuungsziffer 99858 nur bei in der AOK Sachsen-Anhalt-Versicherten abrechenbar",
          action = ActionType.ENTFERNEN,
          gnr = "99858"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean khkBetreuungOnlyAok(final RuleContext ctx,
                                              final Patient patient) {
        return !patient.hasIk(aokSachsenAnhaltIk) &&
              patient.hasLeistung(
                    "99858",
                    ctx.billingQuartal,
                    LEISTUNG_ARTEN
              );
    }

    /**
     * For the supplied gnr, true when it is billed through LEISTUNG_ARTEN this quartal and no
     * diagnosis beginning with I25 and qualifier "G" exists in the billing quartal. Diagnoses from
     * earlier quartals do not satisfy it.
     */
    @Rule(
          name = "DMP KHK ohne gesicherte Leitdiagnose I25",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99849|99853|99858"
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean khkWithoutDiagnosis(final RuleContext ctx,
                                              final Patient patient,
                                              final String gnr) {
        return patient.hasLeistung(
                    gnr,
                    ctx.billingQuartal,
                    LEISTUNG_ARTEN
              ) &&
              !patient.hasDiagnoseBeginntMit(
                    "I25",
                    "G",
                    ctx.billingQuartal
              );
    }


    /**
     * The current-quartal 99858 check runs first. Because && short-circuits, the two-quartal
     * history lookup is only evaluated for patients who actually have 99858. The history lookup is
     * unfiltered, so 99849 or 99853 under any LANR suffix in quartalMinus1 or quartalMinus2 makes
     * the rule false.
     */
    @Rule(
          name = "DMP KHK Patienten mit 99858 ohne Dokumentationsziffer in letzten 2 Quartalen, Ausschreibung droht",
          action = ActionType.ENTFERNEN,
          gnr = "99858"
    )
    @RuleRequirement({
          Quartale.AQ,
          Quartale.VQ,
          Quartale.VVQ
    })
    public static boolean khkBetreuungWithoutDocumentation(final RuleContext ctx,
                                                           final Patient patient) {
        return patient.hasLeistung(
                    "99858",
                    ctx.billingQuartal,
                    LEISTUNG_ARTEN
              ) &&
              !patient.hasLeistung(
                    "99849|99853",
                    Arrays.asList(
                          ctx.quartalMinus1,
                          ctx.quartalMinus2
                    )
              );
    }

    /**
     * For patients outside the four-IK list, true when gnr is billed this quartal and one of
     * 96319, 96323, 96019 or 96023 passes LEISTUNG_ARTEN in the same quartal. No DM2 code is in
     * this list, so DM2 alongside KHK is left to dm2InTwoProgrammes, which checks from the DM2
     * side.
     */
    @Rule(
          name = "Patient kann nicht in 2 verschiedenen DMP´s eingeschrieben sein",
          action = ActionType.ENTFERNEN,
          gnr = "99849|99853"
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean khkDoubleEnrollment(final RuleContext ctx,
                                              final Patient patient,
                                              final String gnr) {
        return !patient.hasIk(
                    "100609049|105508890|101097008|101202961"
              ) &&
              patient.hasLeistung(
                    gnr,
                    ctx.billingQuartal
              ) &&
              patient.hasLeistung(
                    "96319|96323|96019|96023",
                    ctx.billingQuartal,
                    LEISTUNG_ARTEN
              );
    }

    /**
     * KHK potential hint for patients outside the four-IK list. It needs an I25 "G" diagnosis in
     * any of the last three quartals, no 99849 or 99853 in those quartals, and a 0300-prefixed
     * Leistung now. It also needs no DM2 code (99819, 99823) or 96319, 96323, 96019 or 96023 in
     * the billing quartal or quartalMinus1.
     */
    @Rule(
          name = "DMP KHK möglich",
          action = ActionType.POTENTIAL,
          gnr = "99849/99853",
          apk = ApkModus.U_UNTERSUCHUNG
    )
    @RuleRequirement({
          Quartale.AQ,
          Quartale.VQ,
          Quartale.VVQ
    })
    public static boolean khkPotentialNonAok(final RuleContext ctx,
                                             final Patient patient) {
        return !patient.hasIk(
                    "100609049|105508890|101097008|101202961"
              ) &&
              patient.hasDiagnoseBeginntMit(
                    "I25",
                    "G",
                    Arrays.asList(
                          ctx.billingQuartal,
                          ctx.quartalMinus1,
                          ctx.quartalMinus2
                    )
              ) &&
              !patient.hasLeistung(
                    "99849|99853",
                    Arrays.asList(
                          ctx.billingQuartal,
                          ctx.quartalMinus1,
                          ctx.quartalMinus2
                    )
              ) &&
              patient.hasLeistungBeginntMit(
                    "0300",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99819|99823|96319|96323|96019|96023",
                    Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)
              );
    }

    /**
     * Same KHK potential test for patients inside the four-IK list, without the check for other
     * programmes' codes. Because hasIk is negated in khkPotentialNonAok, the two variants never
     * both hold for one patient.
     */
    @Rule(
          name = "DMP KHK möglich",
          action = ActionType.POTENTIAL,
          gnr = "99849/99853",
          apk = ApkModus.U_UNTERSUCHUNG
    )
    @RuleRequirement({
          Quartale.AQ,
          Quartale.VQ,
          Quartale.VVQ
    })
    public static boolean khkPotentialAok(final RuleContext ctx,
                                          final Patient patient) {
        return patient.hasIk(
                    "100609049|105508890|101097008|101202961"
              ) &&
              patient.hasDiagnoseBeginntMit(
                    "I25",
                    "G",
                    Arrays.asList(
                          ctx.billingQuartal,
                          ctx.quartalMinus1,
                          ctx.quartalMinus2
                    )
              ) &&
              !patient.hasLeistung(
                    "99849|99853",
                    Arrays.asList(
                          ctx.billingQuartal,
                          ctx.quartalMinus1,
                          ctx.quartalMinus2
                    )
              ) &&
              patient.hasLeistungBeginntMit(
                    "0300",
                    ctx.billingQuartal
              );
    }

    /**
     * Repeat check for each KHK code. More than one entry of gnr in the billing quartal, under any
     * suffix, gives true. Example: two 99853 entries give a count of 2, so the rule is true.
     */
    @Rule(
          name = "DMP KHK {gnr} nur ein Mal im Behandlungsfall abrechenbar",
          action = ActionType.ENTFERNEN,
          gnr = "99849|99853|99858"
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean khkZiffernOncePerCase(final RuleContext ctx,
                                            final Patient patient,
                                            final String gnr) {
        return patient.getLeistungCount(
              gnr,
              ctx.billingQuartal
        ) > 1;
    }

    /**
     * Asthma-COPD version of the pair check for 96319, 96323 and 96328, with every lookup filtered
     * by LEISTUNG_ARTEN. The first clause catches 96319 with either other code and the second
     * catches 96323 with 96328.
     */
    @Rule(
          name = "DMP Asthma-COPD Ziffern nicht nebeneinander abrechenbar",
          action = ActionType.ENTFERNEN,
          gnr = "96319/96323/96328"
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean asthmaZiffernNotTogether(final RuleContext ctx,
                                                   final Patient patient) {
        return (patient.hasLeistung(
              "96319",
              ctx.billingQuartal,
              LEISTUNG_ARTEN
        ) &&
                patient.hasLeistung(
                      "96323|96328",
                      ctx.billingQuartal,
                      LEISTUNG_ARTEN
                )) ||
              (
                    patient.hasLeistung(
                          "96323",
                          ctx.billingQuartal,
                          LEISTUNG_ARTEN
                    ) &&
                          patient.hasLeistung(
                                "96328",
                                ctx.billingQuartal,
                                LEISTUNG_ARTEN
                          )
              );
    }

    /**
     * Applies to patients with aokSachsenAnhaltIk who had 96319 or 96323, filtered by
     * LEISTUNG_ARTEN, in one of the two prior quartals. They must also have a 0300- or
     * 0400-prefixed Leistung now and neither 96323 nor 96328 in the billing quartal. Example:
     * 96319 last quartal and a 0400-prefixed Leistung now gives true.
     */
    @Rule(
          name = "DMP Asthma-COPD Übersicht der säumigen Patienten (sind eingeschrieben, wegen Dokumentation in letzten 2 Quartalen), jedoch im aktuellen Quartal nicht dokumentiert, aber betreut worden, daher Dokuziffer 96323 oder Betreuungsziffer 96328 möglich",
          action = ActionType.NACHTRAGEN,
          gnr = "96323/96328"
    )
    @RuleRequirement({
          Quartale.AQ,
          Quartale.VQ,
          Quartale.VVQ
    })
    public static boolean asthmaAokMissingDocumentation(final RuleContext ctx,
                                                        final Patient patient) {
        return patient.hasIk(aokSachsenAnhaltIk) &&
              patient.hasLeistung(
                    "96319|96323",
                    Arrays.asList(
                          ctx.quartalMinus1,
                          ctx.quartalMinus2
                    ),
                    LEISTUNG_ARTEN
              ) &&
              patient.hasLeistungBeginntMit(
                    "0300|0400",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "96323|96328",
                    ctx.billingQuartal
              );
    }

    /**
     * Non-AOK counterpart of asthmaAokMissingDocumentation; the IK tests are opposite, so both
     * cannot hold for one patient. Only 96323 in the billing quartal suppresses this hint.
     */
    @Rule(
          name = "DMP Asthma-COPD Übersicht der säumigen Patienten (sind eingeschrieben, wegen Dokumentation in letzten 2 Quartalen), jedoch im aktuellen Quartal nicht dokumentiert, aber betreut worden, daher Dokuziffer 96323 möglich",
          action = ActionType.NACHTRAGEN,
          gnr = "96323"
    )
    @RuleRequirement({
          Quartale.AQ,
          Quartale.VQ,
          Quartale.VVQ
    })
    public static boolean asthmaOverdueDocumentation(final RuleContext ctx,
                                                     final Patient patient) {
        return !patient.hasIk(aokSachsenAnhaltIk) &&
              patient.hasLeistung(
                    "96319|96323",
                    Arrays.asList(
                          ctx.quartalMinus1,
                          ctx.quartalMinus2
                    ),
                    LEISTUNG_ARTEN
              ) &&
              patient.hasLeistungBeginntMit(
                    "0300|0400",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "96323",
                    ctx.billingQuartal
              );
    }

    /**
     * True when 96328, filtered by LEISTUNG_ARTEN, is billed this quartal for a patient without
     * aokSachsenAnhaltIk.
     */
    @Rule(
          name = "DMP Asthma-COPD Betreuungsziffer 96328 nur bei in der AOK Sachsen-Anhalt-Versicherten abrechenbar",
          action = ActionType.ENTFERNEN,
          gnr = "96328"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean asthmaBetreuungOnlyAok(final RuleContext ctx,
                                                 final Patient patient) {
        return !patient.hasIk(aokSachsenAnhaltIk) &&
              patient.hasLeistung(
                    "96328",
                    ctx.billingQuartal,
                    LEISTUNG_ARTEN
              );
    }

    /**
     * For the supplied gnr, true when it passes LEISTUNG_ARTEN this quartal and no diagnosis
     * beginning with J44 or J45 and qualifier "G" is recorded in the billing quartal.
     */
    @Rule(
          name = "DMP Asthma-COPD ohne gesicherte Leitdiagnose J44, J45",
          action = ActionType.UEBERPRUEFEN,
          gnr = "96319|96323|96328"
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean asthmaWithoutDiagnosis(final RuleContext ctx,
                                                 final Patient patient,
                                                 final String gnr) {
        return patient.hasLeistung(
                    gnr,
                    ctx.billingQuartal,
                    LEISTUNG_ARTEN
              ) &&
              !patient.hasDiagnoseBeginntMit(
                    "J44|J45",
                    "G",
                    ctx.billingQuartal
              );
    }

    /**
     * 96328 this quartal through LEISTUNG_ARTEN with no 96319 or 96323, under any suffix, in
     * quartalMinus1 or quartalMinus2 gives true. As in the other Betreuung rules, quartalMinus3 is
     * not consulted.
     */
    @Rule(
          name = "DMP Asthma-COPD Patienten mit 96328 ohne Dokumentationsziffer in den letzten 2 Quartalen, Ausschreibung droht",
          action = ActionType.ENTFERNEN,
          gnr = "96328"
    )
    @RuleRequirement({
          Quartale.AQ,
          Quartale.VQ,
          Quartale.VVQ
    })
    public static boolean asthmaBetreuungWithoutDocumentation(final RuleContext ctx,
                                                              final Patient patient) {
        return patient.hasLeistung(
                    "96328",
                    ctx.billingQuartal,
                    LEISTUNG_ARTEN
              ) &&
              !patient.hasLeistung(
                    "96319|96323",
                    Arrays.asList(
                          ctx.quartalMinus1,
                          ctx.quartalMinus2
                    )
              );
    }

    /**
     * Double-enrollment check that, unlike the DM2 and KHK versions, ties the conflict to the same
     * doctor. It collects the LANRs that billed gnr this quartal and is true only if one of those
     * LANRs also billed a code from the long list. Example: 96319 by LANR A plus 96428 by LANR A
     * gives true. If 96428 is billed only by LANR B, the result is false.
     */
    @Rule(
          name = "DMP Asthma-COPD Patient kann nicht in 2 verschiedenen DMP´s eingeschrieben sein",
          action = ActionType.ENTFERNEN,
          gnr = "96319|96323"
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean asthmaDoubleEnrollment(final RuleContext ctx,
                                                 final Patient patient,
                                                 final String gnr) {
        // Patients inside the four-IK list are never flagged; the method returns before any
        // Leistung is examined.
        if (patient.hasIk(
              "100609049|105508890|101097008|101202961"
        )) {
            return false;
        }

        // This presence check has no LEISTUNG_ARTEN filter, so gnr under any LANR suffix opens the
        // LANR comparison.
        if (patient.hasLeistung(
              gnr,
              ctx.billingQuartal
        )) {
            // Keeps only Leistungen whose gnr equals the argument exactly. gnr.equals is called on
            // the argument, so a Leistung with a null gnr is skipped rather than causing an
            // exception.
            final Set<String> lanrs = patient.getLeistungen(ctx.billingQuartal)
                  .stream()
                  .filter(l -> gnr.equals(l.getGnr()))
                  .map(ScheinLeistung::getLanr)
                  .collect(Collectors.toSet());
            // Scans the billing quartal's Leistungen again, keeps those matching
            // LeistungPredicates.gnrIn for the listed codes, and stops at the first whose LANR is
            // in the collected set.
            return patient.getLeistungen(ctx.billingQuartal)
                  .stream()
                  .filter(
                        LeistungPredicates.gnrIn(
                              "96219A|96219B|96219C|96218A|96218B|96218C|96218D|99855|99858|99856|96419|96423|96427|96428|96455|96456|96028|99872|96026|96027|99828|99822C|99822D|99826|99827|96328|96355|96356|96357"
                        )
                  )
                  .map(ScheinLeistung::getLanr)
                  .anyMatch(lanrs::contains);
        }
        // Reached when gnr is not billed this quartal at all.
        return false;
    }

    /**
     * Asthma-COPD potential hint for patients outside the four-IK list. It needs a J44 or J45 "G"
     * diagnosis in any of the last three quartals, no 96319 or 96323 in those quartals, and a
     * 0300-prefixed Leistung now. It also needs none of a long exclusion list in the billing
     * quartal or quartalMinus1; that list includes the DM2 and KHK documentation codes, the
     * osteoporosis codes and 96328.
     */
    @Rule(
          name = "DMP Asthma-COPD möglich",
          action = ActionType.POTENTIAL,
          gnr = "96319|96323",
          apk = ApkModus.U_UNTERSUCHUNG
    )
    @RuleRequirement({
          Quartale.AQ,
          Quartale.VQ,
          Quartale.VVQ
    })
    public static boolean asthmaCopdPotential(final RuleContext ctx,
                                              final Patient patient) {
        return !patient.hasIk(
                    "100609049|105508890|101097008|101202961"
              ) &&
              patient.hasDiagnoseBeginntMit(
                    "J44|J45",
                    "G",
                    Arrays.asList(
                          ctx.billingQuartal,
                          ctx.quartalMinus1,
                          ctx.quartalMinus2
                    )
              ) &&
              !patient.hasLeistung(
                    "96319|96323",
                    Arrays.asList(
                          ctx.billingQuartal,
                          ctx.quartalMinus1,
                          ctx.quartalMinus2
                    )
              ) &&
              patient.hasLeistungBeginntMit(
                    "0300",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99819|99823|99849|99853|96019|96023|96219A|96219B|96219C|96218A|96218B|96218C|96218D|99855|99858|99856|96419|96423|96427|96428|96455|96456|99828|99822C|99822D|99826|99827|96328|96355|96356|96357",
                    Arrays.asList(
                          ctx.billingQuartal,
                          ctx.quartalMinus1
                    )
              );
    }

    /**
     * Asthma-only potential hint that needs J45 (not J44) and a 0400-prefixed Leistung, with a
     * shorter exclusion list. It emits the same gnr as asthmaCopdPotential, so a patient with J45
     * and Leistungen beginning with both 0300 and 0400 can satisfy both rules.
     */
    @Rule(
          name = "DMP Asthma möglich",
          action = ActionType.POTENTIAL,
          gnr = "96319|96323",
          apk = ApkModus.U_UNTERSUCHUNG
    )
    @RuleRequirement({
          Quartale.AQ,
          Quartale.VQ,
          Quartale.VVQ
    })
    public static boolean asthmaPotential(final RuleContext ctx,
                                          final Patient patient) {
        return !patient.hasIk(
                    "100609049|105508890|101097008|101202961"
              ) &&
              patient.hasDiagnoseBeginntMit(
                    "J45",
                    "G",
                    Arrays.asList(
                          ctx.billingQuartal,
                          ctx.quartalMinus1,
                          ctx.quartalMinus2
                    )
              ) &&
              !patient.hasLeistung(
                    "96319|96323",
                    Arrays.asList(
                          ctx.billingQuartal,
                          ctx.quartalMinus1,
                          ctx.quartalMinus2
                    )
              ) &&
              patient.hasLeistungBeginntMit(
                    "0400",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99819|99823|99849|99853|96019|96023",
                    Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)
              );
    }

    /**
     * True when gnr occurs more than once in the billing quartal, counted under any LANR suffix.
     * Example: one 96328 gives 1, so false; a second entry makes 2, so true.
     */
    @Rule(
          name = "DMP Asthma-COPD {gnr} nur ein Mal im Behandlungsfall abrechenbar",
          action = ActionType.ENTFERNEN,
          gnr = "96319|96323|96328"
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean asthmaZiffernOncePerCase(final RuleContext ctx,
                                            final Patient patient,
                                            final String gnr) {
        return patient.getLeistungCount(
              gnr,
              ctx.billingQuartal
        ) > 1;
    }

    /**
     * True only when both conditions hold: 96357 is counted more than once in the billing quartal,
     * and hasDiagnose, with its flag set to true, finds J44.90 or J44.91 there. hasDiagnose takes
     * the full codes here instead of a prefix as hasDiagnoseBeginntMit does.
     */
    @Rule(
          name = "DMP COPD Behandlungsintensiver Therapiekomplex (96357) nur einmal im Krankheitsfall bei höhergradiger Einschränkung (unter 50 %) der FEV1 abrechenbar",
          action = ActionType.ENTFERNEN,
          gnr = "96357"
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean copdTherapyOncePerCase(final RuleContext ctx,
                                                 final Patient patient) {
        return (patient.getLeistungCount(
              "96357",
              ctx.billingQuartal
        ) > 1) &&
              patient.hasDiagnose(
                    "J44.90|J44.91",
                    true,
                    ctx.billingQuartal
              );
    }

    /**
     * True when 96357 is billed this quartal but hasDiagnose, with the flag true, finds neither
     * J44.90 nor J44.91 in the same quartal. Together with copdTherapyOncePerCase, any 96357
     * billing meets one of two outcomes: a check for the missing diagnosis, or a count check when
     * the diagnosis is present.
     */
    @Rule(
          name = "DMP COPD Behandlungsintensiver Therapiekomplex (96357) nur bei höhergradiger Einschränkung (unter 50 %) der FEV1 abrechenbar",
          action = ActionType.UEBERPRUEFEN,
          gnr = "96357"
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean copdTherapyWithoutFev1(final RuleContext ctx,
                                                 final Patient patient) {
        return patient.hasLeistung(
              "96357",
              ctx.billingQuartal
        ) &&
              !patient.hasDiagnose(
                    "J44.90|J44.91",
                    true,
                    ctx.billingQuartal
              );
    }

    /**
     * Evaluated per date because daily is true. It requires 96357 on that date in the billing
     * quartal, more than one 96357 across the billing quartal and the three before it, and an age
     * under 18 on that date. Example: a 10-year-old with 96357 on the date and one more in
     * quartalMinus3 gives a count of 2, so true. The same case for a patient aged 18 on that date
     * gives false.
     */
    @Rule(
          name = "DMP Asthma Behandlungsintensiver Therapiekomplex (96357) nur einmal im Krankheitsfall bis zur Vollendung des 18. Lebensjahr abrechenbar",
          action = ActionType.ENTFERNEN,
          gnr = "96357",
          daily = true
    )
    @RuleRequirement({
          // VVVQ is requested because the count reaches back to quartalMinus3.
          Quartale.AQ,
          Quartale.VQ,
          Quartale.VVQ,
          Quartale.VVVQ
    })
    public static boolean asthmaTherapyChildOncePerCase(final RuleContext ctx,
                                               final Patient patient,
                                               final Date date) {
        return patient.hasLeistung(
                    "96357",
                    ctx.billingQuartal,
                    date
              ) &&
              patient.getLeistungCount(
                    "96357",
                    Arrays.asList(
                          ctx.billingQuartal,
                          ctx.quartalMinus1,
                          ctx.quartalMinus2,
                          ctx.quartalMinus3
                    )
              ) > 1 &&
                patient.getAlterAnTag(date) < 18;
    }

    /**
     * True when 96319 or 96323 appears in any of the last four quartals and hasDiagnose, with the
     * flag true, finds J44.90 or J44.91 in the billing quartal. The diagnosis must be current; the
     * enrollment code may be up to three quartals old.
     */
    @Rule(
          name = "DMP COPD Behandlungsintensiver Therapiekomplex (96357) einmal im Krankheitsfall möglich",
          action = ActionType.POTENTIAL,
          gnr = "96357"
    )
    @RuleRequirement({
          Quartale.AQ,
          Quartale.VQ,
          Quartale.VVQ,
          Quartale.VVVQ
    })
    public static boolean copdTherapyPotential(final RuleContext ctx,
                                               final Patient patient) {
        return patient.hasLeistung(
                    "96319|96323",
                    Arrays.asList(
                          ctx.billingQuartal,
                          ctx.quartalMinus1,
                          ctx.quartalMinus2,
                          ctx.quartalMinus3
                    )
              ) &&
              patient.hasDiagnose(
                    "J44.90|J44.91",
                    true,
                    ctx.billingQuartal
              );
    }

    /**
     * Age is computed with getAlterAnTag on new Date(), the system clock at evaluation time, not a
     * billing date. A patient who turns 18 between the quartal and the run therefore no longer
     * qualifies. The enrollment evidence is 96319 or 96323 in any of the last four quartals.
     */
    @Rule(
          name = "DMP Asthma Behandlungsintensiver Therapiekomplex (96357) einmal im Krankheitsfall bei Patienten unter 18 Jahren möglich",
          action = ActionType.POTENTIAL,
          gnr = "96357"
    )
    @RuleRequirement({
          Quartale.AQ,
          Quartale.VQ,
          Quartale.VVQ,
          Quartale.VVVQ
    })
    public static boolean asthmaTherapyChildPotential(final RuleContext ctx,
                                                      final Patient patient) {
        return patient.hasLeistung(
                    "96319|96323",
                    Arrays.asList(
                          ctx.billingQuartal,
                          ctx.quartalMinus1,
                          ctx.quartalMinus2,
                          ctx.quartalMinus3
                    )
              ) &&
              patient.getAlterAnTag(new Date()) < 18;
    }

    /**
     * True when 96356 is counted more than once across the billing quartal and the three preceding
     * quartals, and at least one 96356 in that span sits on a Schein of type UEBERWEISUNG.
     * Example: one 96356 now on a referral and one in quartalMinus2 gives a count of 2, so true.
     */
    @Rule(
          name = "DMP Asthma-COPD Diagnostik- und Therapie-Komplex (96356) nur einmal im Krankheitsfall abrechenbar",
          action = ActionType.ENTFERNEN,
          gnr = "96356"
    )
    @RuleRequirement({
          Quartale.AQ,
          Quartale.VQ,
          Quartale.VVQ,
          Quartale.VVVQ
    })
    public static boolean asthmaDiagnosticOncePerCase(final RuleContext ctx,
                                                      final Patient patient) {
        return patient.getLeistungCount(
                    "96356",
                    Arrays.asList(
                          ctx.billingQuartal,
                          ctx.quartalMinus1,
                          ctx.quartalMinus2,
                          ctx.quartalMinus3
                    )
              ) >
              1 &&
              patient.hasLeistungOnScheinArt(
                    "96356",
                    Arrays.asList(
                          ctx.billingQuartal,
                          ctx.quartalMinus1,
                          ctx.quartalMinus2,
                          ctx.quartalMinus3
                    ),
                    ContainerType.UEBERWEISUNG
              );
    }

    /**
     * True when 96356 is billed this quartal and hasLeistungOnScheinArt finds it on a Schein of
     * type AMBULANT in that quartal. The plain presence check runs first and short-circuits the
     * Schein lookup for most patients.
     */
    @Rule(
          name = "DMP Asthma-COPD Diagnostik- und Therapie-Komplex (96356) nur auf Überweisung des Hausarztes abrechenbar",
          action = ActionType.UEBERPRUEFEN,
          gnr = "96356"
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean asthmaDiagnosticReferralRequired(final RuleContext ctx,
                                                           final Patient patient) {
        return patient.hasLeistung(
                    "96356",
                    ctx.billingQuartal
              ) &&
              patient.hasLeistungOnScheinArt(
                    "96356",
                    ctx.billingQuartal,
                    ContainerType.AMBULANT
              );
    }

    /**
     * Returns false early for patients outside aokKnappschaftIkkIks. Otherwise it is true when
     * neither 96419 nor 96423 appears in the last three quartals and a diagnosis beginning with
     * M81 and qualifier "G" exists in any of them. Example: M81 recorded last quartal and no
     * osteoporosis documentation gives true.
     */
    @Rule(
          name = "DMP Osteoporose bei AOK, Knappschaft und IKK möglich",
          action = ActionType.POTENTIAL,
          gnr = "96419",
          apk = ApkModus.HA_ORTHO
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean osteoporosePotential(final RuleContext ctx,
                                               final Patient patient) {
        if (!patient.hasIk(aokKnappschaftIkkIks)) {
            return false;
        }

        return !patient.hasLeistung(
              "96419|96423",
              Arrays.asList(
                    ctx.billingQuartal,
                    ctx.quartalMinus1,
                    ctx.quartalMinus2
              )
        ) &&
              patient.hasDiagnoseBeginntMit(
                    "M81",
                    "G",
                    Arrays.asList(
                          ctx.billingQuartal,
                          ctx.quartalMinus1,
                          ctx.quartalMinus2
                    )
              );
    }

    /**
     * True when gnr is billed this quartal for a patient outside aokKnappschaftIkkIks. This uses
     * the same IK set that osteoporosePotential requires, so the potential hint is never raised
     * for a patient this rule would flag.
     */
    @Rule(
          name = "DMP Osteoporose Erst-/Folgedokumentation (96419/96423) nur bei Versicherten der AOK, Knappschaft und IKK abrechenbar",
          action = ActionType.ENTFERNEN,
          gnr = "96419|96423"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean osteoporoseDocumentationAokOnly(final RuleContext ctx,
                                                          final Patient patient,
                                                          final String gnr) {
        return patient.hasLeistung(
                    gnr,
                    ctx.billingQuartal
              ) &&
              !patient.hasIk(aokKnappschaftIkkIks);
    }

    /**
     * Uses the single aokSachsenAnhaltIk, which is narrower than aokKnappschaftIkkIks. A patient
     * who matches the list but not this IK may therefore bill 96419 or 96423 without a flag, yet
     * is flagged for 96428.
     */
    @Rule(
          name = "DMP Osteoporose Betreuungsziffer (96428) nur bei Versicherten der AOK Sachsen-Anhalt abrechenbar",
          action = ActionType.ENTFERNEN,
          gnr = "96428"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean osteoporoseBetreuungAokOnly(final RuleContext ctx,
                                                      final Patient patient) {
        return patient.hasLeistung(
                    "96428",
                    ctx.billingQuartal
              ) &&
              !patient.hasIk(aokSachsenAnhaltIk);
    }

    /**
     * True when 96427 is billed this quartal and also appears in the range from
     * Quartal.getBisVorVorjahrOhneAq, which goes with the BIS_VORVORJAHR requirement. That second
     * range must not contain the billing quartal; otherwise one 96427 would satisfy both
     * conditions.
     */
    @Rule(
          name = "DMP Osteoporose Sturzanamnese und Folgeabschätzung (96427) nur einmal alle 3 Jahre abrechenbar",
          action = ActionType.ENTFERNEN,
          gnr = "96427"
    )
    @RuleRequirement({
          Quartale.BIS_VORVORJAHR
    })
    public static boolean osteoporoseFallRiskEvery3Years(final RuleContext ctx,
                                                         final Patient patient) {
        return patient.hasLeistung(
                    "96427",
                    ctx.billingQuartal
              ) &&
              patient.hasLeistung(
                    "96427",
                    Quartal.getBisVorVorjahrOhneAq(ctx.billingQuartal)
              );
    }

    /**
     * True when getLeistungCount for 96423 in the billing quartal exceeds 1, under any LANR
     * suffix.
     */
    @Rule(
          name = "DMP Osteoporose Folgedokumentation (96423) nur 1 Mal im Behandlungsfall abrechenbar",
          action = ActionType.ENTFERNEN,
          gnr = "96423"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean osteoporoseFollowUpOncePerCase(final RuleContext ctx,
                                                         final Patient patient) {
        return patient.getLeistungCount(
                    "96423",
                    ctx.billingQuartal
              ) > 1;
    }

    /**
     * The first condition ties the flag to quartals that actually contain 96455. The count then
     * spans Quartal.getBisJahresanfang, matching the BIS_JAHRESANFANG requirement, and more than
     * one entry in that range gives true.
     */
    @Rule(
          name = "DMP Osteoporose Prädiagnostik-Komplex (96455) nur einmal im Kalenderjahr abrechenbar",
          action = ActionType.ENTFERNEN,
          gnr = "96455"
    )
    @RuleRequirement({
          Quartale.BIS_JAHRESANFANG
    })
    public static boolean osteoporosePrediagnosticOncePerYear(final RuleContext ctx,
                                                              final Patient patient) {
        return patient.hasLeistung(
                    "96455",
                    ctx.billingQuartal
              ) &&
              patient.getLeistungCount(
                    "96455",
                    Quartal.getBisJahresanfang(ctx.billingQuartal)
              ) > 1;
    }

    /**
     * Walks the billing quartal's Scheine and is true if one of type AMBULANT contains 96455. The
     * constant is placed first in ContainerType.AMBULANT.equals(s.getArt()), so a Schein without a
     * type yields false instead of a NullPointerException.
     */
    @Rule(
          name = "DMP Osteoporose Prädiagnostik-Komplex (96455) nur auf Überweisung des Hausarztes abrechenbar",
          action = ActionType.UEBERPRUEFEN,
          gnr = "96455"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean osteoporosePrediagnosticReferral(final RuleContext ctx,
                                                           final Patient patient) {
        return patient.hasLeistung(
                    "96455",
                    ctx.billingQuartal
              ) &&
              patient.getScheine(ctx.billingQuartal)
                    .stream()
                    .filter(s -> ContainerType.AMBULANT.equals(s.getArt()))
                    .anyMatch(s -> s.hasLeistung("96455"));
    }

    /**
     * Same Schein scan as osteoporosePrediagnosticReferral, applied to 96456: any AMBULANT Schein
     * holding 96456 in the billing quartal gives true.
     */
    @Rule(
          name = "DMP Osteoporose Diagnostik- und Therapie-Komplex (96456) nur auf Überweisung des Hausarztes abrechenbar",
          action = ActionType.UEBERPRUEFEN,
          gnr = "96456"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean osteoporoseDiagnosticReferral(final RuleContext ctx,
                                                        final Patient patient) {
        return patient.hasLeistung(
                    "96456",
                    ctx.billingQuartal
              ) &&
              patient.getScheine(ctx.billingQuartal)
                    .stream()
                    .filter(s -> ContainerType.AMBULANT.equals(s.getArt()))
                    .anyMatch(s -> s.hasLeistung("96456"));
    }

    /**
     * Same Schein scan for 96427. A 96427 found only on Scheine of other types leaves the rule
     * false.
     */
    @Rule(
          name = "DMP Osteoporose Sturzanamnese und Folgeabschätzung (96427) nur auf Überweisung des Hausarztes abrechenbar",
          action = ActionType.UEBERPRUEFEN,
          gnr = "96427"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean osteoporoseFallRiskReferral(final RuleContext ctx,
                                                      final Patient patient) {
        return patient.hasLeistung(
                    "96427",
                    ctx.billingQuartal
              ) &&
              patient.getScheine(ctx.billingQuartal)
                    .stream()
                    .filter(s -> ContainerType.AMBULANT.equals(s.getArt()))
                    .anyMatch(s -> s.hasLeistung("96427"));
    }

    /**
     * Allows two 96456 per range from Quartal.getBisJahresanfang; the rule is true from the third
     * entry onward, and only in quartals where 96456 is billed. Example: counts of 1 or 2 give
     * false, and 3 gives true.
     */
    @Rule(
          name = "DMP Osteoporose Diagnostik- und Therapie-Komplex (96456) nur zweimal im Kalenderjahr abrechenbar",
          action = ActionType.ENTFERNEN,
          gnr = "96456"
    )
    @RuleRequirement({
          Quartale.BIS_JAHRESANFANG
    })
    public static boolean osteoporoseDiagnosticTwicePerYear(final RuleContext ctx,
                                                            final Patient patient) {
        return patient.hasLeistung(
                    "96456",
                    ctx.billingQuartal
              ) &&
              patient.getLeistungCount(
                    "96456",
                    Quartal.getBisJahresanfang(ctx.billingQuartal)
              ) > 2;
    }

    /**
     * True when 96427 and 03360 are both billed in the billing quartal, in any order and under any
     * LANR suffix.
     */
    @Rule(
          name = "DMP Osteoporose Sturzanamnese und Folgeabschätzung (96427) im Behandlungsfall nicht neben 03360 abrechenbar",
          action = ActionType.ENTFERNEN,
          gnr = "96427"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean osteoporoseFallRiskWith03360(final RuleContext ctx,
                                                       final Patient patient) {
        return patient.hasLeistung(
                    "96427",
                    ctx.billingQuartal
              ) &&
              patient.hasLeistung(
                    "03360",
                    ctx.billingQuartal
              );
    }

    /**
     * True when 96428 and 96423 share the billing quartal. osteoporoseBetreuungWithDokuziffer,
     * under its own rule name, tests the same pair.
     */
    @Rule(
          name = "DMP Osteoporose Betreuungsziffer (96428) nicht neben Folgedokumentation abrechenbar",
          action = ActionType.ENTFERNEN,
          gnr = "96428"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean osteoporoseBetreuungWithFollowUp(final RuleContext ctx,
                                                           final Patient patient) {
        return patient.hasLeistung(
                    "96428",
                    ctx.billingQuartal
              ) &&
              patient.hasLeistung(
                    "96423",
                    ctx.billingQuartal
              );
    }

    /**
     * For the supplied gnr, true when it is billed this quartal without a diagnosis beginning with
     * M81 and qualifier "G" in that quartal. Unlike the DM2, KHK and Asthma-COPD diagnosis checks,
     * the Leistung lookup here has no LEISTUNG_ARTEN filter.
     */
    @Rule(
          name = "DMP Osteoporose Dokumentation und Betreuung (96419-96428) nur mit entsprechender gesicherter Diagnose abrechenbar",
          action = ActionType.UEBERPRUEFEN,
          gnr = "96419|96423|96428"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean osteoporoseWithoutDiagnosis(final RuleContext ctx,
                                                      final Patient patient,
                                                      final String gnr) {
        return patient.hasLeistung(
                    gnr,
                    ctx.billingQuartal
              ) &&
              !patient.hasDiagnoseBeginntMit(
                    "M81",
                    "G",
                    ctx.billingQuartal
              );
    }

    /**
     * True when 96419 and the supplied gnr (96423 or 96428) are both billed in the billing
     * quartal.
     */
    @Rule(
          name = "DMP-Osteoporose Dokumentations- und Betreuungsziffern nicht nebeneinander abrechenbar",
          action = ActionType.ENTFERNEN,
          gnr = "96423|96428"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean osteoporoseDocumentationTogether(final RuleContext ctx,
                                                           final Patient patient,
                                                           final String gnr) {
        return patient.hasLeistung(
                    "96419",
                    ctx.billingQuartal
              ) &&
              patient.hasLeistung(
                    gnr,
                    ctx.billingQuartal
              );
    }

    /**
     * True when 96428 is billed with 96423 in the same billing quartal, under any LANR suffix.
     */
    @Rule(
          name = "DMP Osteoporose Betreuungsziffer (96428) im Behandlungsfall nicht neben 96423 abrechenbar",
          action = ActionType.ENTFERNEN,
          gnr = "96428"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean osteoporoseBetreuungWithDokuziffer(final RuleContext ctx,
                                                             final Patient patient) {
        return patient.hasLeistung(
                    "96428",
                    ctx.billingQuartal
              ) &&
              patient.hasLeistung(
                    "96423",
                    ctx.billingQuartal
              );
    }

    /**
     * The training rules below come in pairs. Each programme code 9982xY or 9983xY is paired with
     * its material code, which has the same letter and a 1 in place of the 0. The programme rule
     * is true when the programme is billed this quartal without its material, and the material
     * rule is the reverse. Example for this pair: 99820D alone gives true here; 99820D with
     * 99821D, or neither, leaves both rules false. Only the billing quartal counts, and no
     * LEISTUNG_ARTEN filter applies.
     */
    @Rule(
          name = "DMP DM Typ 2 Schulungsprogramm ohne Insulin (99820D) ohne Schulungsmaterial",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99820D"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungDm2OhneInsulinProgram(final RuleContext ctx,
                                                        final Patient patient) {
        return patient.hasLeistung(
                    "99820D",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99821D",
                    ctx.billingQuartal
              );
    }

    /**
     * Reverse of schulungDm2OhneInsulinProgram: 99821D without 99820D in the billing quartal gives
     * true. Material billed in the quartal after the programme is still flagged, since each
     * quartal is checked alone.
     */
    @Rule(
          name = "DMP DM Typ 2 Schulungsmaterial (99821D) ohne abgerechnetes Schulungsprogramm",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99821D"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungDm2OhneInsulinMaterial(final RuleContext ctx,
                                                         final Patient patient) {
        return patient.hasLeistung(
                    "99821D",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99820D",
                    ctx.billingQuartal
              );
    }

    /**
     * Programme half of the 99820C/99821C pair; true when 99820C appears this quartal without
     * 99821C.
     */
    @Rule(
          name = "DMP DM Typ 2 Schulungsprogramm mit Insulin (99820C) ohne Schulungsmaterial",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99820C"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungDm2MitInsulinProgram(final RuleContext ctx,
                                                       final Patient patient) {
        return patient.hasLeistung(
                    "99820C",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99821C",
                    ctx.billingQuartal
              );
    }

    /**
     * Material half of the 99820C/99821C pair; 99821C alone in the billing quartal gives true.
     */
    @Rule(
          name = "DMP DM Typ 2 Schulungsmaterial (99821C) ohne abgerechnetes Schulungsprogramm",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99821C"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungDm2MitInsulinMaterial(final RuleContext ctx,
                                                        final Patient patient) {
        return patient.hasLeistung(
                    "99821C",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99820C",
                    ctx.billingQuartal
              );
    }

    /**
     * Programme half of the 99820B/99821B pair; the lookup is exact, so a different letter such as
     * 99821C does not count as material for 99820B.
     */
    @Rule(
          name = "DMP DM Typ 2 Behandlungs- und Schulungsprogramm mit Normalinsulin (99820B) ohne Schulungsmaterial",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99820B"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungDm2NormalinsulinProgram(final RuleContext ctx,
                                                          final Patient patient) {
        return patient.hasLeistung(
                    "99820B",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99821B",
                    ctx.billingQuartal
              );
    }

    /**
     * Material half of the 99820B/99821B pair; true for 99821B without 99820B this quartal.
     */
    @Rule(
          name = "DMP DM Typ 2 Schulungsmaterial (99821B) ohne abgerechnetes Behandlungs- und Schulungsprogramm",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99821B"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungDm2NormalinsulinMaterial(final RuleContext ctx,
                                                           final Patient patient) {
        return patient.hasLeistung(
                    "99821B",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99820B",
                    ctx.billingQuartal
              );
    }

    /**
     * Programme half of the 99820E/99821E pair; true when 99820E appears without 99821E in the
     * billing quartal.
     */
    @Rule(
          name = "DMP DM Typ 2 Schulungsprogramm MEDIAS 2 (99820E) ohne Schulungsmaterial",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99820E"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungDm2MediasProgram(final RuleContext ctx,
                                                   final Patient patient) {
        return patient.hasLeistung(
                    "99820E",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99821E",
                    ctx.billingQuartal
              );
    }

    /**
     * Material half of the 99820E/99821E pair; 99821E with no 99820E in the same quartal gives
     * true.
     */
    @Rule(
          name = "DMP DM Typ 2 Schulungsmaterial (99821E) ohne abgerechnetes Schulungsprogramm MEDIAS 2",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99821E"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungDm2MediasMaterial(final RuleContext ctx,
                                                    final Patient patient) {
        return patient.hasLeistung(
                    "99821E",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99820E",
                    ctx.billingQuartal
              );
    }

    /**
     * Programme half of the 99820H/99821H pair; any number of 99820H entries with zero 99821H
     * gives true.
     */
    @Rule(
          name = "DMP DM Typ 2 Diabetes II im Gespräch (99820H) ohne Schulungsmaterial",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99820H"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungDm2GespraechProgram(final RuleContext ctx,
                                                      final Patient patient) {
        return patient.hasLeistung(
                    "99820H",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99821H",
                    ctx.billingQuartal
              );
    }

    /**
     * Material half of the 99820H/99821H pair; true for 99821H alone this quartal.
     */
    @Rule(
          name = "DMP DM Typ 2 Schulungsmaterial (99821H) ohne abgerechnetes Schulungsprogramm Diabetes II im Gespräch",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99821H"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungDm2GespraechMaterial(final RuleContext ctx,
                                                       final Patient patient) {
        return patient.hasLeistung(
                    "99821H",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99820H",
                    ctx.billingQuartal
              );
    }

    /**
     * Programme half of the 99820K/99821K pair; true when 99820K lacks 99821K in the billing
     * quartal.
     */
    @Rule(
          name = "DMP DM Behandlungs- und Schulungsprogramm für intensivierte Insulintherapie (99820K) ohne Schulungsmaterial",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99820K"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungDmIntensiviertProgram(final RuleContext ctx,
                                                        final Patient patient) {
        return patient.hasLeistung(
                    "99820K",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99821K",
                    ctx.billingQuartal
              );
    }

    /**
     * Material half of the 99820K/99821K pair; true when 99821K lacks 99820K in the billing
     * quartal.
     */
    @Rule(
          name = "DMP DM Schulungsmaterial (99821K) ohne abgerechnetes Behandlungs- und Schulungsprogramm für intensivierte Insulintherapie",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99821K"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungDmIntensiviertMaterial(final RuleContext ctx,
                                                         final Patient patient) {
        return patient.hasLeistung(
                    "99821K",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99820K",
                    ctx.billingQuartal
              );
    }

    /**
     * Programme half of the 99820M/99821M pair; only the billing quartal is searched for the
     * matching material.
     */
    @Rule(
          name = "DMP DM LINDA Diabetes-Selbstmanagementschulung (99820M) ohne Schulungsmaterial",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99820M"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungDmLindaProgram(final RuleContext ctx,
                                                 final Patient patient) {
        return patient.hasLeistung(
                    "99820M",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99821M",
                    ctx.billingQuartal
              );
    }

    /**
     * Material half of the 99820M/99821M pair; 99821M alone in the billing quartal gives true.
     */
    @Rule(
          name = "DMP DM Schulungsmaterial (99821M) ohne abgerechnete LINDA Diabetes-Selbstmanagementschulung",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99821M"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungDmLindaMaterial(final RuleContext ctx,
                                                  final Patient patient) {
        return patient.hasLeistung(
                    "99821M",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99820M",
                    ctx.billingQuartal
              );
    }

    /**
     * Programme half of the 99820A/99821A pair; true for 99820A without 99821A this quartal.
     */
    @Rule(
          name = "DMP DM Typ 2 Diabetes & Verhalten-Schulungsprogramm (99820A) ohne Schulungsmaterial",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99820A"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungDm2VerhaltenProgram(final RuleContext ctx,
                                                      final Patient patient) {
        return patient.hasLeistung(
                    "99820A",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99821A",
                    ctx.billingQuartal
              );
    }

    /**
     * Material half of the 99820A/99821A pair; true for 99821A without 99820A this quartal.
     */
    @Rule(
          name = "DMP DM Typ 2 Schulungsmaterial (99821A) ohne abgerechnetes Diabetes & Verhalten-Schulungsprogramm",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99821A"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungDm2VerhaltenMaterial(final RuleContext ctx,
                                                       final Patient patient) {
        return patient.hasLeistung(
                    "99821A",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99820A",
                    ctx.billingQuartal
              );
    }

    /**
     * Programme half of the 99820F/99821F pair; true when 99820F is billed and 99821F is absent in
     * the billing quartal.
     */
    @Rule(
          name = "DMP DM Typ 2 DiSko-Schulung (99820F) ohne Schulungsmaterial",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99820F"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungDm2DiskoProgram(final RuleContext ctx,
                                                  final Patient patient) {
        return patient.hasLeistung(
                    "99820F",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99821F",
                    ctx.billingQuartal
              );
    }

    /**
     * Material half of the 99820F/99821F pair; true when 99821F is billed and 99820F is absent.
     */
    @Rule(
          name = "DMP DM Typ 2 Schulungsmaterial (99821F) ohne abgerechnete DiSko-Schulung",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99821F"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungDm2DiskoMaterial(final RuleContext ctx,
                                                   final Patient patient) {
        return patient.hasLeistung(
                    "99821F",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99820F",
                    ctx.billingQuartal
              );
    }

    /**
     * Programme half of the 99830B/99831B pair, which uses the 9983x series; true when 99830B has
     * no 99831B this quartal.
     */
    @Rule(
          name = "DMP DM MEDIAS 2 ICT (99830B) ohne Schulungsmaterial",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99830B"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungDmMedias2IctProgram(final RuleContext ctx,
                                                      final Patient patient) {
        return patient.hasLeistung(
                    "99830B",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99831B",
                    ctx.billingQuartal
              );
    }

    /**
     * Material half of the 99830B/99831B pair; true when 99831B has no 99830B this quartal.
     */
    @Rule(
          name = "DMP DM Typ 2 Schulungsmaterial (99831B) ohne abgerechnete MEDIAS 2 ICT",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99831B"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungDmMedias2IctMaterial(final RuleContext ctx,
                                                       final Patient patient) {
        return patient.hasLeistung(
                    "99831B",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99830B",
                    ctx.billingQuartal
              );
    }

    /**
     * Programme half of the 99830A/99831A pair; 99830A alone gives true, and adding 99831A makes
     * it false.
     */
    @Rule(
          name = "DMP DM Typ 2 Strukturiertes Geriatrisches Schulungsprogramm (99830A) ohne Schulungsmaterial",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99830A"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungDm2GeriatrischProgram(final RuleContext ctx,
                                                        final Patient patient) {
        return patient.hasLeistung(
                    "99830A",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99831A",
                    ctx.billingQuartal
              );
    }

    /**
     * Material half of the 99830A/99831A pair; 99831A alone in the billing quartal gives true.
     */
    @Rule(
          name = "DMP DM Typ 2 Schulungsmaterial (99831A) ohne Strukturiertes Geriatrisches Schulungsprogramm",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99831A"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungDm2GeriatrischMaterial(final RuleContext ctx,
                                                         final Patient patient) {
        return patient.hasLeistung(
                    "99831A",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99830A",
                    ctx.billingQuartal
              );
    }

    /**
     * Programme half of the 99820S/99821S pair; true for 99820S without 99821S in the billing
     * quartal.
     */
    @Rule(
          name = "DMP Hypertonie Behandlungs- und Schulungsprogramm (99820S) ohne Schulungsmaterial",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99820S"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungHypertonieProgram(final RuleContext ctx,
                                                    final Patient patient) {
        return patient.hasLeistung(
                    "99820S",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99821S",
                    ctx.billingQuartal
              );
    }

    /**
     * Material half of the 99820S/99821S pair; true for 99821S without 99820S in the billing
     * quartal.
     */
    @Rule(
          name = "DMP Hypertonie Schulungsmaterial (99821S) ohne Behandlungs- und Schulungsprogramm",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99821S"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungHypertonieMaterial(final RuleContext ctx,
                                                     final Patient patient) {
        return patient.hasLeistung(
                    "99821S",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99820S",
                    ctx.billingQuartal
              );
    }

    /**
     * Programme half of the 99820G/99821G pair; true when 99820G lacks its material this quartal.
     */
    @Rule(
          name = "DMP Gerinnungsselbstmanagementschulung SPOG (99820G) ohne Schulungsmaterial",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99820G"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungGerinnungProgram(final RuleContext ctx,
                                                   final Patient patient) {
        return patient.hasLeistung(
                    "99820G",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99821G",
                    ctx.billingQuartal
              );
    }

    /**
     * Material half of the 99820G/99821G pair; true when 99821G is billed without 99820G this
     * quartal.
     */
    @Rule(
          name = "DMP Schulungsmaterial (99821G) ohne abgerechnetes Gerinnungsselbstmanagementschulung SPOG",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99821G"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungGerinnungMaterial(final RuleContext ctx,
                                                    final Patient patient) {
        return patient.hasLeistung(
                    "99821G",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99820G",
                    ctx.billingQuartal
              );
    }

    /**
     * Programme half of the 99820R/99821R pair; 99820R alone in the billing quartal gives true.
     */
    @Rule(
          name = "DMP Asthma NASA und AFAS Schulungsprogramm (99820R) ohne Schulungsmaterial",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99820R"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungAsthmaNasaProgram(final RuleContext ctx,
                                                    final Patient patient) {
        return patient.hasLeistung(
                    "99820R",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99821R",
                    ctx.billingQuartal
              );
    }

    /**
     * Material half of the 99820R/99821R pair; 99821R alone in the billing quartal gives true.
     */
    @Rule(
          name = "DMP Asthma Schulungsmaterial (99821R) ohne abgerechnetes NASA und AFAS Schulungsprogramm",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99821R"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungAsthmaNasaMaterial(final RuleContext ctx,
                                                     final Patient patient) {
        return patient.hasLeistung(
                    "99821R",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99820R",
                    ctx.billingQuartal
              );
    }

    /**
     * Programme half of the 99820Q/99821Q pair; true for 99820Q without 99821Q. No age check is
     * made here.
     */
    @Rule(
          name = "DMP Asthma Qualitätsmanagement in der Asthmaschulung von Kindern und Jugendlichen (99820Q) ohne Schulungsmaterial",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99820Q"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungAsthmaKinderProgram(final RuleContext ctx,
                                                      final Patient patient) {
        return patient.hasLeistung(
                    "99820Q",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99821Q",
                    ctx.billingQuartal
              );
    }

    /**
     * Material half of the 99820Q/99821Q pair; true for 99821Q without 99820Q in the billing
     * quartal.
     */
    @Rule(
          name = "DMP Asthma Schulungsmaterial (99821Q) ohne Qualitätsmanagement in der Asthmaschulung von Kindern und Jugendlichen",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99821Q"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungAsthmaKinderMaterial(final RuleContext ctx,
                                                       final Patient patient) {
        return patient.hasLeistung(
                    "99821Q",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99820Q",
                    ctx.billingQuartal
              );
    }

    /**
     * Programme half of the 99830D/99831D pair; true when 99830D appears without 99831D this
     * quartal.
     */
    @Rule(
          name = "DMP Asthma Schulung von Vorschulkindern (ASEV) (99830D) ohne Schulungsmaterial",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99830D"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungAsthmaVorschulProgram(final RuleContext ctx,
                                                        final Patient patient) {
        return patient.hasLeistung(
                    "99830D",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99831D",
                    ctx.billingQuartal
              );
    }

    /**
     * Material half of the 99830D/99831D pair; true when 99831D appears without 99830D this
     * quartal.
     */
    @Rule(
          name = "DMP Asthma Schulungsmaterial (99831D) ohne Asthmaschulung von Vorschulkindern (ASEV)",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99831D"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungAsthmaVorschulMaterial(final RuleContext ctx,
                                                         final Patient patient) {
        return patient.hasLeistung(
                    "99831D",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99830D",
                    ctx.billingQuartal
              );
    }

    /**
     * Programme half of the 99820T/99821T pair; true for 99820T without 99821T in the billing
     * quartal.
     */
    @Rule(
          name = "DMP COPD Ambulantes Schulungsprogramm COBRA und AFBE (99820T) ohne Schulungsmaterial",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99820T"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungCopdCobraProgram(final RuleContext ctx,
                                                   final Patient patient) {
        return patient.hasLeistung(
                    "99820T",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99821T",
                    ctx.billingQuartal
              );
    }

    /**
     * Material half of the 99820T/99821T pair; true for 99821T without 99820T in the billing
     * quartal.
     */
    @Rule(
          name = "DMP COPD Schulungsmaterial (99821T) ohne Ambulantes Schulungsprogramm COBRA und AFBE",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99821T"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungCopdCobraMaterial(final RuleContext ctx,
                                                    final Patient patient) {
        return patient.hasLeistung(
                    "99821T",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99820T",
                    ctx.billingQuartal
              );
    }

    /**
     * Programme half of the 99820X/99821X pair; true when 99820X is billed this quartal and 99821X
     * is not.
     */
    @Rule(
          name = "DMP COPD Schulung Chr. Bronchitis und Lungenemphysem nach dem Bad Reichenhaller Modell (99820X) ohne Schulungsmaterial",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99820X"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungCopdBadReichenhallProgram(final RuleContext ctx,
                                                            final Patient patient) {
        return patient.hasLeistung(
                    "99820X",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99821X",
                    ctx.billingQuartal
              );
    }

    /**
     * Material half of the 99820X/99821X pair and the last training rule; true when 99821X is
     * billed this quartal and 99820X is not.
     */
    @Rule(
          name = "DMP COPD Schulungsmaterial (99821X) ohne Schulung Chr. Bronchitis und Lungenemphysem nach dem Bad Reichenhaller Modell",
          action = ActionType.UEBERPRUEFEN,
          gnr = "99821X"
    )
    @RuleRequirement({
          Quartale.AQ
    })
    public static boolean schulungCopdBadReichenhallMaterial(final RuleContext ctx,
                                                             final Patient patient) {
        return patient.hasLeistung(
                    "99821X",
                    ctx.billingQuartal
              ) &&
              !patient.hasLeistung(
                    "99820X",
                    ctx.billingQuartal
              );
    }
}
