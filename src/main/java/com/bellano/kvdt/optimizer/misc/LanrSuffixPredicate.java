/*
 * Matches services by the last two characters of a nine-character Lanr against a fixed suffix set.
 */
package com.bellano.kvdt.optimizer.misc;

import com.bellano.kvdt.model.ScheinLeistung;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Predicate over services: test() is matches().
 */
public class LanrSuffixPredicate
		implements Predicate<ScheinLeistung>
{
	private Set<String> suffixes;

	public LanrSuffixPredicate(String ...suffixes)
	{
		// Copied into a set, so duplicate suffixes collapse and lookups take constant time.
		this.suffixes = new HashSet<>(Arrays.asList(suffixes));
	}

	public boolean matches(ScheinLeistung leistung)
	{
		if (leistung == null)
			return false;

		if (leistung.getLanr() == null)
			return false;

		// Lanrs of any other length are rejected before substring, which would otherwise throw for
		// shorter values.
		if (leistung.getLanr().length() != 9)
			return false;

		// Takes characters 7 and 8, so Lanr "123456701" yields "01".
		final String suffix = leistung.getLanr().substring(7, 9);

		return suffixes.contains(suffix);
	}

	public boolean containsSuffix(final String suffix) {
		return suffixes.contains(suffix);
	}

	@Override
	public boolean test(ScheinLeistung o)
	{
		return matches(o);
	}
}
