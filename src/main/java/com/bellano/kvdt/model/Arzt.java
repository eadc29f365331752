/*
 * Holds the name fields and lanr of one Arzt, plus time totals per Quartal and per day. Equality,
 * hashing and ordering use lanr alone, so lanr must be set before an instance goes into a
 * hash-based collection or gets sorted. Times are summed with addTime, read with getTime and reset
 * with clearTimes. Jackson skips the derived name and Fachgruppe getters.
 */
package com.bellano.kvdt.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Arzt implements Comparable<Arzt> {
	private String lanr;
	private String name;
	private String vorname;
	private String titel;
	private String namenszusatz;
	private String arztkuerzel;
	private Map<Quartal, Integer> zeitenQuartal = new HashMap<>();
	/**
	 * Keyed by epoch milliseconds, so only Dates with the exact same instant share a total.
	 * Callers wanting per-day sums must pass normalized dates, such as ones from
	 * DateConverter.truncateDate.
	 */
	private Map<Long, Integer> zeitenTag = new HashMap<>();
	public String getLanr() {
		return lanr;
	}
	public void setLanr(String lanr) {
		this.lanr = lanr;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVorname() {
		return vorname;
	}
	public void setVorname(String vorname) {
		this.vorname = vorname;
	}
	public String getTitel() {
		return titel;
	}
	public void setTitel(String titel) {
		this.titel = titel;
	}
	public String getNamenszusatz() {
		return namenszusatz;
	}
	public void setNamenszusatz(String namenszusatz) {
		this.namenszusatz = namenszusatz;
	}
	
	@JsonIgnore
	public String getFullname() {
		// A missing titel or vorname is left out together with its space, while a null name
		// appends "null".
		return (titel != null? (titel + " ") : "") + 
				(vorname != null? (vorname + " ") : "") + 
				(name );
	}
	
	@Override
	public String toString() {
		StringWriter sw = new StringWriter();
		sw.append(lanr)
		.append(" - ")
		.append(getFullname());
		return sw.toString();
	}
	
	@Override
	public int hashCode() {
		// Parses lanr as a decimal int, so a non-numeric lanr throws NumberFormatException. Any
		// nine-digit lanr fits in an int.
		return Integer.parseInt(lanr);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Arzt) {
			return lanr.equals(((Arzt) obj).lanr);
		}
		return false;
	}
	
	@Override
	public int compareTo(Arzt arzt) {
		// Compares as text, so lanrs of equal length order numerically but "9" sorts after "10".
		return lanr.compareTo(arzt.lanr);
	}
	
	@JsonIgnore
	public String getShortName() {
		if (vorname != null) {
			// vorname "Anna" and name "Beispiel" give "A. Beispiel".
			return vorname.substring(0, 1) + ". " + name;
		} else {
			return name;
		}
	}
	
	public void clearTimes() {
		zeitenQuartal.clear();
		zeitenTag.clear();
	}
	public int getTime(Quartal q) {
		// A null quarter returns -1, which separates it from a known quarter with no time recorded
		// (0).
		if (q == null) {
			return -1;
		} else {
			return zeitenQuartal.getOrDefault(q, 0);
		}
	}
	public void addTime(Quartal q, int time) {
		// Adds to the running total, starting from 0 for an unseen quarter.
		zeitenQuartal.put(q, zeitenQuartal.getOrDefault(q, 0) + time);
	}
	public int getTime(Date d) {
		if (d == null) {
			return -1;
		} else {
			return zeitenTag.getOrDefault(d.getTime(), 0);
		}
	}
	public void addTime(Date d, int time) {
		zeitenTag.put(d.getTime(), zeitenTag.getOrDefault(d.getTime(), 0) + time);
	}
	
	@JsonIgnore
	public String getFachgruppe() {
		// Takes the last two characters of a nine-character lanr, e.g. "123456701" gives "01". A
		// null lanr or any other length gives "99".
		if (getLanr() != null && getLanr().length() == 9) {
			return getLanr().substring(7, 9);
		}
		return "99";
	}
	public String getArztkuerzel() {
		return arztkuerzel;
	}
	public void setArztkuerzel(String arztkuerzel) {
		this.arztkuerzel = arztkuerzel;
	}
	
}
