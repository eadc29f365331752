/*
 * Holds the lanr, bsnr and datum copied from one ScheinLeistung at construction. Equality, hashing
 * and ordering use only lanr and datum, so two instances that differ only in bsnr count as the
 * same.
 */
package com.bellano.kvdt.model;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;

public class APK implements Comparable<APK> {
	
	
	
	/**
	 * Sorts by datum, then by lanr, and a null in either field comes before any set value.
	 * compareTo delegates here, so the natural order matches this comparator.
	 */
	public final static Comparator<APK> COMPARATOR = Comparator.comparing(APK::getDatum, Comparator.nullsFirst(Comparator.naturalOrder())).
			thenComparing(APK::getLanr, Comparator.nullsFirst(Comparator.naturalOrder()));

	public APK(ScheinLeistung sc) {
		lanr = sc.getLanr();
		bsnr =  sc.getBsnr();
		datum = sc.getDatum();
	}
	
	String lanr;
	String bsnr;
	Date datum;
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof APK)) {
			return false;
		}
		APK other = (APK) obj;
		return Objects.equals(lanr, other.lanr) && Objects.equals(datum, other.datum);
	}
	
	@Override
	public int hashCode() {
		// Joins lanr with the datum's epoch milliseconds as text, e.g. lanr "123" and time 1000
		// hash as "1231000", so objects that are equal under equals get equal hashes.
		return (lanr + datum.getTime()).hashCode();
	}
	
	@Override
	public int compareTo(APK o) {
		return COMPARATOR.compare(this, o);
	}

	public String getLanr() {
		return lanr;
	}

	public Date getDatum() {
		return datum;
	}
	public String getBsnr() {
		return bsnr;
	}
	
	@Override
	public String toString() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// A null datum prints as "null" before the separator.
		return Optional.ofNullable(datum).map(sdf::format).orElse(null) + " - " + lanr;
	}

}
