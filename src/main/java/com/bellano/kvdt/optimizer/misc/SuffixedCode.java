/*
 * Treats first and second as stems that expand into suffixed variants: getFirst and getSecond
 * return the A and B variants joined by "|". Because CodeGroup builds its combined code and stream
 * from these getters, first "123" and second "456" give the combined code "123A|123B|456A|456B".
 * The C variant of first is reachable only through getFirstC and hasFirstC.
 */
package com.bellano.kvdt.optimizer.misc;

import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;

import java.util.List;

public class SuffixedCode extends CodeGroup<SuffixedCode> {
	public String getFirstA() {
		return first + "A";
	}
	public String getFirstB() {
		return first + "B";
	}
	public String getFirstC() {
		return first + "C";
	}
	public String getSecondA() {
		return second + "A";
	}
	public String getSecondB() {
		return second + "B";
	}

	@Override
	public String getFirst() {
		return getFirstA() + "|" + getFirstB();
	}

	@Override
	public String getSecond() {
		return getSecondA() + "|" + getSecondB();
	}

	public boolean hasFirstA(final Patient patient, final Quartal quartal) {
		return patient.hasLeistung(getFirstA(), quartal);
	}

	public boolean hasFirstB(final Patient patient, final Quartal quartal) {
		return patient.hasLeistung(getFirstB(), quartal);
	}

	public boolean hasFirstC(final Patient patient, final Quartal quartal) {
		return patient.hasLeistung(getFirstC(), quartal);
	}

	public boolean hasSecondA(final Patient patient, final Quartal quartal) {
		return patient.hasLeistung(getSecondA(), quartal);
	}

	public boolean hasSecondB(final Patient patient, final Quartal quartal) {
		return patient.hasLeistung(getSecondB(), quartal);
	}

	/**
	 * Counts entries of the given list whose combined code the patient has, ignoring this
	 * instance's own codes; an empty list gives 0.
	 */
	public long countMatching(final Patient patient, final Quartal quartal, final List<SuffixedCode> list) {
		return list.stream()
				.filter(e -> e.hasCombined(patient, quartal))
				.count();
	}


}
