/*
 * Extends the code pair with primary, secondary and tertiary codes and optional leading and
 * trailing codes, then builds "|"-joined strings from them for patient lookups. matchesPatient
 * accepts a patient who billed either the extended combined code or the primary/secondary code.
 */
package com.bellano.kvdt.optimizer.misc;

import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;

public class LeistungsCodeBuilder extends CodeGroup<LeistungsCodeBuilder> {
	private String primary;
	private String secondary;

	private String tertiary;

	private String trailing;
	private String leading;

	private String extra;

	/**
	 * Sets only primary; secondary and tertiary keep their earlier values.
	 */
	public LeistungsCodeBuilder setPrimary(final String value) {
		this.primary = value;
		return self();
	}
	public LeistungsCodeBuilder setCodes(final String primary, final String secondary, final String tertiary) {
		this.primary = primary;
		this.secondary = secondary;
		this.tertiary = tertiary;
		return self();
	}
	public LeistungsCodeBuilder setLeading(final String leading) {
		this.leading = leading;
		return self();
	}
	public LeistungsCodeBuilder setTrailing(final String trailing) {
		this.trailing = trailing;
		return self();
	}

	/**
	 * Tertiary is never part of this code: primary "X" alone gives "X", with secondary "Y" it
	 * gives "X|Y", and a null primary gives null even when secondary is set.
	 */
	public String getCode() {
		if(primary == null)
			return null;
		if(secondary == null)
			return primary;

		return primary + "|" + secondary;
	}

	public String getPrimary() {
		return primary;
	}

	public String getSecondary() {
		return secondary;
	}

	public String getTertiary() {
		return tertiary;
	}

	public String getLeading() {
		return leading;
	}

	public String getTrailing() {
		return trailing;
	}

	@Override
	public String getCombinedCode() {
		return super.getCombinedCode() +
				(leading != null ? "|" + leading : "")
				+ (trailing != null ? "|" + trailing : "");
	}

	public boolean matchesPatient(final Patient patient, final Quartal quartal) {
		// The null check keeps a missing primary from passing the text-free null to hasLeistung;
		// the second lookup runs only when the combined code is not found.
		return hasCombined(patient, quartal) ||
				(getCode() != null && patient.hasLeistung(getCode(), quartal));
	}

	public String getFullCode() {
		// Concatenates the combined code, then getCode() when non-null, then extra when non-null,
		// each joined by "|".
		return getCombinedCode() +
				(getCode() != null ? "|" + getCode() : "") +
				(extra != null ? "|" + extra : "");
	}
}
