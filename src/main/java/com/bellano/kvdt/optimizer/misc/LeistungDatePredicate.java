/*
 * Raw Predicate accepting services whose date equals the stored Date exactly, to the millisecond,
 * through Date.equals.
 */
package com.bellano.kvdt.optimizer.misc;

import com.bellano.kvdt.model.ScheinLeistung;

import java.util.Date;
import java.util.function.Predicate;

public class LeistungDatePredicate
		implements Predicate
{
	private Date datum;

	public LeistungDatePredicate(final Date datum)
	{
		this.datum = datum;
	}

	public boolean matches(final ScheinLeistung leistung)
	{
		if (leistung == null)
			return false;

		if (leistung.getDatum() == null)
			return false;


		return datum.equals(leistung.getDatum());
	}

	@Override
	public boolean test(final Object o)
	{
		// Casts without checking, so an argument that is not a ScheinLeistung throws
		// ClassCastException.
		return matches((ScheinLeistung) o);
	}
}
