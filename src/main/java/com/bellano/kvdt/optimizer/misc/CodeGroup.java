/*
 * Holds a pair of service codes, optional third and fourth codes, a version that defaults to
 * "0300" and a note, all set through chained setters that return the subclass type via self(). The
 * has* methods ask a Patient whether a code was billed in a Quartal. Subclasses override getFirst
 * and getSecond, which changes what hasFirst, hasSecond, hasCombined, getCombinedCode and
 * streamCodes see, because those go through the getters rather than the fields.
 */
package com.bellano.kvdt.optimizer.misc;

import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;

import java.util.stream.Stream;

/**
 * The self-bounded type parameter lets each setter return the concrete subclass so calls chain
 * without casts.
 */
public class CodeGroup<T extends CodeGroup<?>> extends FluentBase<T> {
	protected String first;
	protected String second;
	protected String third;
	protected String fourth;
	protected String version = "0300";
	private String note;

	public T setNote(final String note) {
		this.note = note;
		return self();
	}

	public String getNote() {
		return note;
	}

	public T setFirstSecond(final String first, final String second) {
		this.first = first;
		this.second = second;
		return self();
	}

	public T setThird(final String third) {
		this.third = third;
		return self();
	}

	public T setFourth(final String fourth) {
		this.fourth = fourth;
		return self();
	}

	public T setVersion(final String version) {
		this.version = version;
		return self();
	}

	public String getFirst() {
		return first;
	}

	public String getSecond() {
		return second;
	}

	public boolean hasFirst(final Patient patient, final Quartal quartal) {
		return patient.hasLeistung(getFirst(), quartal);
	}

	public boolean hasSecond(final Patient patient, final Quartal quartal) {
		return patient.hasLeistung(getSecond(), quartal);
	}

	public boolean hasCombined(final Patient patient, final Quartal quartal) {
		return patient.hasLeistung(getCombinedCode(), quartal);
	}

	public String getThird() {
		return third;
	}

	public String getFourth() {
		return fourth;
	}

	public String getCombinedCode() {
		// With first "A" and second "B" this gives "A|B"; a null part becomes the text "null"
		// through string concatenation.
		return getFirst() + "|" + getSecond();
	}

	public Stream<String> streamCodes() {
		return Stream.of(getFirst(), getSecond());
	}

	public String getVersion() {
		return version;
	}
}
