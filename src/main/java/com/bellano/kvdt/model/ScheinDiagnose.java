/*
 * Diagnosis entry holding an ICD code, a certainty marker, a localisation and explanatory notes,
 * with a sort order based on the code stripped of hyphens.
 */
package com.bellano.kvdt.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ScheinDiagnose {

	/**
	 * Sorts by the hyphen-free code (nulls first), then certainty and localisation with nulls
	 * last.
	 */
	public static final Comparator<ScheinDiagnose> DEFAULT_ORDER = Comparator
			.comparing(ScheinDiagnose::getIcdCodeClean, Comparator.nullsFirst(Comparator.naturalOrder()))
			.thenComparing(ScheinDiagnose::getSicherheit, Comparator.nullsLast(Comparator.naturalOrder()))
			.thenComparing(ScheinDiagnose::getLokalisation, Comparator.nullsLast(Comparator.naturalOrder()));

	private String icdCode;
	/**
	 * Starts as "" and is only updated when a non-null code is set, so it never becomes null.
	 */
	private String icdCodeClean = "";
	private String sicherheit;
	private String lokalisation;
	private List<String> erlauterungen = new ArrayList<>();

	public String getIcdCode() {
		return icdCode;
	}

	@JsonIgnore
	public String getIcdCodeClean() {
		return icdCodeClean;
	}

	public void setIcdCode(String icdCode) {
		this.icdCode = icdCode;
		if (icdCode != null) {
			// Removes every hyphen, e.g. "X1-2" becomes "X12"; a null code leaves the previous
			// clean value in place.
			icdCodeClean = icdCode.replace("-", "");
		}
	}

	public String getSicherheit() {
		return sicherheit;
	}

	public void setSicherheit(String sicherheit) {
		this.sicherheit = sicherheit;
	}

	public String getLokalisation() {
		return lokalisation;
	}

	public void setLokalisation(String lokalisation) {
		this.lokalisation = lokalisation;
	}

	public List<String> getErlauterungen() {
		return erlauterungen;
	}

	@Override
	public String toString() {
		return icdCode + " " + lokalisation + " " + sicherheit;
	}

	boolean isGesichert() {
		// Compares with the literal first, so a null sicherheit gives false instead of throwing.
		return "G".equals(sicherheit);
	}
}
