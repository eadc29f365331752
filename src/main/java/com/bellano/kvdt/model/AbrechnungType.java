/*
 * Each constant carries a suffix that gnr appends to code strings and that hasSuffix tests for.
 * PKV and BG have a non-empty suffix and the others have none. Both methods throw
 * IllegalStateException for HZV whenever they reach the HZV check.
 */
package com.bellano.kvdt.model;

import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum AbrechnungType {
	UNKNOWN(""), GKV(""), PKV("-PRIVAT"), BG("-BG"), HZV("");
	
	private final String suffix;
	
	private AbrechnungType(String suffix) {
		this.suffix = suffix;
	}
	
	private String gnr(String g, String split, Function<String, String> mapper)  {
		if (this == HZV) {
			throw new IllegalStateException("Bitte HzV-Klasse nutzen");
		}
		// The separator is wrapped in a character class so that "|" splits literally instead of
		// acting as regex alternation.
		var regex = "[" + split + "]";
		return Stream.of(g.split(regex)).map(mapper).collect(Collectors.joining(split));
	}
	
	public String gnr(String g) {
		if (g == null || g.isEmpty()) {
			return "";
		}
		// Splits on "|", then on "/" inside each part, suffixes every piece and rejoins with the
		// same separators. With PKV, "01100|03000/03001" becomes
		// "01100-PRIVAT|03000-PRIVAT/03001-PRIVAT". Null or empty input returns "" before the HZV
		// check.
		return gnr(g, "|", gn -> gn.contains("/")? gnr(gn, "/", this::addSuffix) : addSuffix(gn));
	}

	private String addSuffix(String gn) {
		return String.format("%s%s", gn, suffix);
	}
	
	public boolean hasSuffix(String g) {
		if (this == HZV) {
			throw new IllegalStateException("Bitte HzV-Klasse nutzen");
		}
		// For types with an empty suffix, endsWith("") would accept every code, so a code
		// containing "-" is rejected as carrying some other type's suffix.
		if (suffix.isEmpty() && g.contains("-")) {
			return false;
		}
		return g.endsWith(suffix);
	}

}
