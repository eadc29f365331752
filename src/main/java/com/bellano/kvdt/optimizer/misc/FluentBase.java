/*
 * Base for fluent setters: self() casts this to T, so subclass setters chain without casts.
 */
package com.bellano.kvdt.optimizer.misc;

public class FluentBase<T extends FluentBase<?>> {
	private String value;

	public T setValue(final String value) {
		this.value = value;
		return self();
	}

	public String getValue() {
		return value;
	}

	@SuppressWarnings("unchecked")
	protected T self() {
		return (T) this;
	}
}
