package com.bellano.kvdt.optimizer;

import com.bellano.kvdt.importer.ContainerType;
import com.bellano.kvdt.importer.KVDTData;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

/**
 * Built once per KVDT data set. The billing quartal and the twelve before it are computed up front
 * and never change.
 */
public class RuleContext {

	public final PatientOptimizerSettings settings;
	public final KVDTData kvdtData;

	public final Quartal billingQuartal;
	public final Quartal quartalMinus1;
	public final Quartal quartalMinus2;
	public final Quartal quartalMinus3;
	public final Quartal quartalMinus4;
	public final Quartal quartalMinus5;
	public final Quartal quartalMinus6;
	public final Quartal quartalMinus7;
	public final Quartal quartalMinus8;
	public final Quartal quartalMinus9;
	public final Quartal quartalMinus10;
	public final Quartal quartalMinus11;
	public final Quartal quartalMinus12;

	public RuleContext(PatientOptimizerSettings settings, KVDTData kvdtData) {
		this.settings = settings;
		this.kvdtData = kvdtData;

		// getAbrechnungsquartal must not be null, or the getDelta calls below throw
		// NullPointerException.
		billingQuartal = kvdtData.getAbrechnungsquartal();
		quartalMinus1 = billingQuartal.getDelta(-1);
		quartalMinus2 = billingQuartal.getDelta(-2);
		quartalMinus3 = billingQuartal.getDelta(-3);
		quartalMinus4 = billingQuartal.getDelta(-4);
		quartalMinus5 = billingQuartal.getDelta(-5);
		quartalMinus6 = billingQuartal.getDelta(-6);
		quartalMinus7 = billingQuartal.getDelta(-7);
		quartalMinus8 = billingQuartal.getDelta(-8);
		quartalMinus9 = billingQuartal.getDelta(-9);
		quartalMinus10 = billingQuartal.getDelta(-10);
		quartalMinus11 = billingQuartal.getDelta(-11);
		quartalMinus12 = billingQuartal.getDelta(-12);
	}

	/**
	 * Returns whether the KVDT file was created for the given kv name
	 *
	 * @param kv kv name
	 * @return true if kvdtData.getKV() equals ignoring case
	 */
	public boolean isKv(String kv) {
		// Throws NullPointerException if getKV() is null; a null argument just yields false.
		return kvdtData.getKV().equalsIgnoreCase(kv);
	}

	/**
	 * Return whether the patient participates in HZV in the current billing quartal
	 *
	 * @param patient Patient entry from a KVDT file
	 * @return true if the patient participates in HZV in the billing quartal
	 */
	public boolean isHzvPatient(Patient patient) {
		return isHzvPatientInQuartals(patient, billingQuartal);
	}

	/**
	 * Return whether the patient participates in HZV in the given quartals
	 *
	 * @param patient  Patient entry from a KVDT file
	 * @param quartals Quartale to check
	 * @return true if the patient participates in HZV in one of the given quartals
	 */
	public boolean isHzvPatientInQuartals(Patient patient, Quartal... quartals) {
		// Patients of these insurers are never treated as HzV patients in the KV Saarland
		if (patient.hasIk("103505006|" +
				"109906402|109906435|109919500|" +
				"109990553|109919511|109905003|" +
				"100105006|100705002|101005007|" +
				"101305000|101505002|102105000|" +
				"103105002|104405007|105505001|" +
				"106005008|106205000|106305001|" +
				"106405002|106505003|106905007|" +
				"107405004|107705007|107805008|" +
				"108005002|108405006|109305007|" +
				"109505009|109705001|109990508|" +
				"109906914")
				&& isKv("Saarland")) {
			// This exclusion runs before the 88192/88194 check, so in Saarland it wins even when
			// those services are present.
			return false;
		}

		// Leistungsnummern 88192 und 88194 in den Quartalen kennzeichnen eine HzV-Teilnahme.
		if (patient.hasLeistung("88192|88194", Arrays.asList(quartals))) {
			return true;
		}

		// The contract set is looked up by KV name only, not per quartal. An unknown KV gets an
		// empty set and so the result false.
		final Set<Hzv> contractsThisQuartal = Hzv.ENUM_KV_MAP.getOrDefault(kvdtData.getKV(), Collections.emptySet());

		// Keine HzV-Verträge, daher keine weitere Prüfung nötig
		if (contractsThisQuartal.isEmpty()) {
			return false;
		}

		// Services without a Vertragsidentifikator are filtered out first, so Hzv.get never
		// receives null here. A match in any of the given quartals is enough.
		return patient.getLeistungen(Arrays.asList(quartals)).stream()
				.anyMatch(leistung -> leistung.getVertragsidentifikator() != null
				&& contractsThisQuartal.contains(Hzv.get(leistung.getVertragsidentifikator())));
	}

	/**
	 * Return whether the patient has a Schein in the billing quartal
	 *
	 * @param patient Patient entry from a KVDT file
	 * @return true if the patient has an ambulant, referral, beleg or emergency Schein in the billing quartal
	 */
	public boolean isHzvPatientInBillingQuartal(Patient patient) {
		return hasScheinInQuartal(patient, billingQuartal);
	}

	/**
	 * Only these four Schein kinds count; any other ContainerType gives false.
	 */
	public boolean hasScheinInQuartal(Patient patient, Quartal quartal) {
		return patient.hasScheinArt(ContainerType.AMBULANT, quartal)
				|| patient.hasScheinArt(ContainerType.UEBERWEISUNG, quartal)
				|| patient.hasScheinArt(ContainerType.BELEG_BEHANDLUNG, quartal)
				|| patient.hasScheinArt(ContainerType.NOTFALL, quartal);
	}

	/**
	 * True if at least one Fachgruppe matches the predicate. An empty Fachgruppe list gives false.
	 */
	public boolean hasMatchingFachgruppe(LanrSuffixPredicate predicate) {
		return kvdtData.getFachgruppen().stream().anyMatch(fachgruppe -> predicate.containsSuffix(fachgruppe));
	}

}
