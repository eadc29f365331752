package com.bellano.kvdt.importer;

import java.util.Arrays;

/**
 * Satzarten of a KVDT file (value of field 8000), plus the Schein kinds of HzV and private billing.
 */
public enum ContainerType {
	CON0("con0"),
	ADT0("adt0"),
	BETRIEBSSTAETTENDATEN("besa"),
	AMBULANT("0101"),
	UEBERWEISUNG("0102"),
	BELEG_BEHANDLUNG("0103"),
	NOTFALL("0104"),
	HZV(null),
	PRIVAT(null),
	/**
	 * Any other Satzart (rvsa, adt9, con9, ...).
	 */
	UNKNOWN(null);

	private final String satzart;

	ContainerType(String satzart) {
		this.satzart = satzart;
	}

	public static ContainerType get(String satzart) {
		return Arrays.stream(values()).filter(type -> type.satzart != null && type.satzart.equals(satzart))
				.findFirst().orElse(UNKNOWN);
	}
}
