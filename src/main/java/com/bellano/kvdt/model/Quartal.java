/*
 * Represents a year and a quarter number and interns instances in two static caches filled by the
 * private constructor. As a result, get usually returns the shared object for a value. get(String)
 * reads quarter-first text such as "32024". fromJson reads "2024-3", the same form asJsonValue
 * writes, while toString gives "20243". getDelta steps by whole quarters, and the static list
 * helpers build runs of quarters counting back from a given one, newest first. Ordering and after
 * compare year*10+quarter.
 */
package com.bellano.kvdt.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Quartal implements Comparable<Quartal>{
	
	/**
	 * Keyed by jahr*10+quartal, e.g. 20243 for quarter 3 of 2024.
	 */
	private static Map<Integer, Quartal> quartale = new HashMap<>();
	/**
	 * Keyed by quarter then year, e.g. "32024", the form that get(String) looks up.
	 */
	private static Map<String, Quartal> quartaleString = new HashMap<>();
	
	
	private Quartal(int jahr, int quartal) {
		this.jahr = jahr;
		this.quartal = quartal;
		quartale.put(jahr * 10 + quartal, this);
		quartaleString.put(String.valueOf(quartal) + String.valueOf(jahr), this);
	}

	public static Quartal get(String q) {
		var quartal = quartaleString.get(q);
		if (quartal != null) {
			return quartal;
		}
		// On a cache miss the first character is the quarter and the rest is the year, so "32024"
		// gives quarter 3 of 2024.
		int quartalNr = Integer.parseInt(q.substring(0, 1));
		int jahr = Integer.parseInt(q.substring(1));
		return new Quartal(jahr, quartalNr);
	}
	
	@JsonCreator
	public static Quartal fromJson(String q) {
		// The year comes from the first four characters and the quarter from index 5 on, so
		// "2024-3" gives year 2024, quarter 3. The character at index 4 is skipped without a
		// check.
		int quartal = Integer.parseInt(q.substring(5));
		int jahr = Integer.parseInt(q.substring(0, 4));
		return Quartal.get(jahr, quartal);
	}
	
	public static Quartal get(int jahr, int quartal) {
		var qstored = quartale.get(jahr * 10 + quartal);
		if (qstored != null) {
			return qstored;
		}
		return new Quartal(jahr, quartal);
	}
	
	public static Collection<Quartal> values() {
		return quartale.values();
	}
	
	/**
	 * Walks back up to seven quarters and keeps those in q's year or the one before. From 2024 Q2
	 * this yields six quarters: 2024 Q2, 2024 Q1, then 2023 Q4 down to 2023 Q1.
	 */
	public static List<Quartal> getBisVorjahr(Quartal q) {
		var list = new ArrayList<Quartal>();
		int maxQuartalsanzahl = 8;
		for (int i = 0; i < maxQuartalsanzahl; i++) {
			var newQuartal = q.getDelta(-i);
			if (newQuartal.getJahr() >= q.getJahr() - 1) {
				list.add(newQuartal);
			}
		}
		return list;
	}
	
	/**
	 * Same scheme over twelve steps reaching two years back. From 2024 Q4 all twelve quarters,
	 * down to 2022 Q1, qualify.
	 */
	public static List<Quartal> getBisVorvorjahr(Quartal q) {
		var list = new ArrayList<Quartal>();
		int maxQuartalsanzahl = 12;
		for (int i = 0; i < maxQuartalsanzahl; i++) {
			var newQuartal = q.getDelta(-i);
			if (newQuartal.getJahr() >= q.getJahr() - 2) {
				list.add(newQuartal);
			}
		}
		return list;
	}
	
	/**
	 * Keeps only quarters of q's own year, so from Q3 it yields Q3, Q2 and Q1. At most the first
	 * four steps can qualify.
	 */
	public static List<Quartal> getBisJahresanfang(Quartal q) {
		var list = new ArrayList<Quartal>();
		int maxQuartalsanzahl = 8;
		for (int i = 0; i < maxQuartalsanzahl; i++) {
			var newQuartal = q.getDelta(-i);
			if (newQuartal.getJahr() >= q.getJahr()) {
				list.add(newQuartal);
			}
		}
		return list;
	}
	
	public static List<Quartal> getBisVorjahrOhneAq(Quartal q) {
		var list = new ArrayList<Quartal>();
		int maxQuartalsanzahl = 8;
		// Starting at one leaves q itself out of the result.
		for (int i = 1; i < maxQuartalsanzahl; i++) {
			var newQuartal = q.getDelta(-i);
			if (newQuartal.getJahr() >= q.getJahr() - 1) {
				list.add(newQuartal);
			}
		}
		return list;
	}
	
	public static List<Quartal> getBisVorVorjahrOhneAq(Quartal q) {
		var list = new ArrayList<Quartal>();
		int maxQuartalsanzahl = 12;
		for (int i = 1; i < maxQuartalsanzahl; i++) {
			var newQuartal = q.getDelta(-i);
			if (newQuartal.getJahr() >= q.getJahr() - 2) {
				list.add(newQuartal);
			}
		}
		return list;
	}
	
	/**
	 * Returns exactly maxQuartalsanzahl quarters starting with q. A count of zero or less gives an
	 * empty list.
	 */
	public static List<Quartal> getQuartale(Quartal q, int maxQuartalsanzahl) {
		var list = new ArrayList<Quartal>();
		for (int i = 0; i < maxQuartalsanzahl; i++) {
			var newQuartal = q.getDelta(-i);
			list.add(newQuartal);
		}
		return list;
	}
	
	public static List<Quartal> getQuartaleOhneAq(Quartal q, int maxQuartalsanzahl) {
		var list = new ArrayList<Quartal>();
		// q is skipped, so a count of 4 gives only the three preceding quarters.
		for (int i = 1; i < maxQuartalsanzahl; i++) {
			var newQuartal = q.getDelta(-i);
			list.add(newQuartal);
		}
		return list;
	}
	
	
	private int jahr;
	private int quartal;
	
	public int getJahr() {
		return jahr;
	}

	public int getQuartal() {
		return quartal;
	}
	
	public Quartal getDelta(int d) {
		// Java's / and % truncate toward zero. For d=-5 from 2024 Q1, jahrDelta is -1 and
		// quartalDelta is -1, so newQuartal is 0, which wraps to 4 in 2022, giving 2022 Q4.
		int jahrDelta = d / 4;
		int quartalDelta = d % 4;		
		int newJahr = jahr + jahrDelta;
		int newQuartal = quartal + quartalDelta;
		if (newQuartal < 1) {
			newQuartal = newQuartal + 4;
			newJahr--;
		} else if (newQuartal > 4) {
			newQuartal = newQuartal - 4;
			newJahr++;
		}
		
		return Quartal.get(newJahr, newQuartal);
	}
	
	@JsonValue
	public String asJsonValue() {
		return String.format("%4d-%d", getJahr(), getQuartal());
	}
	
	@Override
	public int hashCode() {
		// With quarters kept within 1 to 4, this value rises strictly with time, and compareTo and
		// after rely on that.
		return jahr * 10 + quartal;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Quartal)
			return jahr == ((Quartal) obj).jahr && quartal == ((Quartal) obj).quartal;
		return false;
	}
	
	@Override
	public String toString() {
		// Year first, e.g. "20243", unlike the quarter-first text that get(String) expects.
		return String.valueOf(jahr) + String.valueOf(quartal);
	}

	@Override
	public int compareTo(Quartal quartal) {
		return Integer.compare(this.hashCode(), quartal.hashCode());
	}
	
	public boolean contains(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar months run 0 to 11, so integer division by 3 plus one maps January to March to
		// 1 and October to December to 4. The date is read in the default time zone.
		int quartalDate = c.get(Calendar.MONTH) / 3 + 1;
		int jahrDate = c.get(Calendar.YEAR);
		return quartalDate == quartal && jahrDate == jahr;
	}
	
	public boolean after(Quartal q) {
		return this.hashCode() > q.hashCode();
	}
	
}
