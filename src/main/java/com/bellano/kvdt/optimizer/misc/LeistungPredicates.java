/*
 * Static factories for ScheinLeistung and Schein predicates, matching by service number or date
 * distance, composable with and/or.
 */
package com.bellano.kvdt.optimizer.misc;

import com.bellano.kvdt.model.Schein;
import com.bellano.kvdt.model.ScheinLeistung;

import java.util.Date;
import java.util.function.Predicate;

public class LeistungPredicates
{
	public static Predicate<ScheinLeistung> gnrIn(String set) {
		// Wrapping both sides in "|" matches whole codes only: set "A|B" becomes "|A|B|", which
		// contains "|B|" but not "|AB|".
		return leistung -> ("|" + set + "|").contains("|" + leistung.getGnr() + "|");
	}

	public static Predicate<ScheinLeistung> gnrStartsWith(String start) {
		return leistung -> leistung.getGnr().startsWith(start);
	}

	public static Predicate<Schein> scheinHasLeistung(String gnr) {
		return schein -> schein.hasLeistung(gnr);
	}

	public static Predicate<ScheinLeistung> leistungBeginnsWith(String start) {
		return leistung -> leistung.hasLeistungBeginntMit(start);
	}

	private static int daysBetween(Date fromDate, Date toDate) {
		// The long division truncates toward zero before Math.round sees it, so 36 hours count as
		// 1 day and minus 36 hours as minus 1.
		return Math.round((fromDate.getTime() - toDate.getTime()) / (1000 * 60 * 60 * 24));
	}

	public static Predicate<ScheinLeistung> withinDaysAfter(Date date, int days) {
		// Accepts services dated on or up to days whole days after date.
		return leistung -> 0 <= daysBetween(leistung.getDatum(), date) && daysBetween(leistung.getDatum(), date) <= days;
	}

	public static Predicate<ScheinLeistung> withinDaysBefore(Date date, int days) {
		// Accepts services dated on or up to days whole days before date.
		return leistung -> 0 <= daysBetween(date, leistung.getDatum()) && daysBetween(date, leistung.getDatum()) <= days;
	}

	public static Predicate<ScheinLeistung> withinDays(Date date, int days) {
		// True when the Leistung is at most days whole days before or after date.
		return withinDaysBefore(date, days).or(withinDaysAfter(date, days));
	}
}
