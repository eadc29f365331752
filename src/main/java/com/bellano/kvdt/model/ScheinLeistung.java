/*
 * Mutable data holder for one billed service: date, service code, site and doctor numbers,
 * multiplier, values, test times and contract id. The ensure* methods turn null numbers into
 * defaults for arithmetic, hasLeistung and hasLeistungBeginntMit match the code against slash- or
 * pipe-separated lists, and getVertragsidentifikator can derive a contract id from the code.
 * DEFAULT_ORDER sorts services by date, code, site and doctor number.
 */
package com.bellano.kvdt.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ScheinLeistung {

	/**
	 * Date first with nulls last, then code, site number and doctor number with nulls first, so
	 * undated services sort to the end.
	 */
	public static final Comparator<ScheinLeistung> DEFAULT_ORDER = Comparator
			.comparing(ScheinLeistung::getDatum, Comparator.nullsLast(Comparator.naturalOrder()))
			.thenComparing(ScheinLeistung::getGnr, Comparator.nullsFirst(Comparator.naturalOrder()))
			.thenComparing(ScheinLeistung::getBsnr, Comparator.nullsFirst(Comparator.naturalOrder()))
			.thenComparing(ScheinLeistung::getLanr, Comparator.nullsFirst(Comparator.naturalOrder()));

	private Date datum;
	private String gnr;
	private String asvteamnummer;
	private String bsnr;
	private String lanr;
	private String erbringerLanr;
	private String art;
	private Integer multiplikator;
	private Integer sachkosten;
	/**
	 * Final and without a setter; callers add OPS entries through the returned list.
	 */
	private final List<OPS> opSchluessel = new ArrayList<>();
	private String uhrzeit;
	private Double steigerungsfaktor;
	private Double wert;
	private Double gesamtWert;
	private String legende;
	private String vertragsidentifikator;
	private String budget;
	private Integer prfZeitTag;
	private Integer prfZeitQuartal;
	private String arztkuerzel;
	private String arztkuerzelErbringer;

	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone = "Europe/Berlin")
	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		// Stores DateConverter.truncateDate's result, which is also what DEFAULT_ORDER, toString
		// and getKW work with.
		this.datum = DateConverter.truncateDate(datum);
	}

	public String getGnr() {
		return gnr;
	}

	public void setGnr(String gnr) {
		this.gnr = gnr;
	}

	public String getAsvteamnummer() {
		return asvteamnummer;
	}

	public void setAsvteamnummer(String asvteamnummer) {
		this.asvteamnummer = asvteamnummer;
	}

	public String getBsnr() {
		return bsnr;
	}

	public void setBsnr(String bsnr) {
		this.bsnr = bsnr;
	}

	public String getLanr() {
		return lanr;
	}

	public void setLanr(String lanr) {
		this.lanr = lanr;
	}

	public String getErbringerLanr() {
		return erbringerLanr;
	}

	public void setErbringerLanr(String erbringerLanr) {
		this.erbringerLanr = erbringerLanr;
	}

	public String getArt() {
		return art;
	}

	public void setArt(String art) {
		this.art = art;
	}

	public Integer getMultiplikator() {
		return multiplikator;
	}

	/**
	 * Returns 1 when no multiplier is set, so a missing value counts as one occurrence in
	 * products.
	 */
	public int ensureMultiplikator() {
		Integer multiplikator = getMultiplikator();
		if (multiplikator == null) {
			return 1;
		}
		return multiplikator.intValue();
	}

	public void setMultiplikator(Integer multiplikator) {
		this.multiplikator = multiplikator;
	}

	public List<OPS> getOpSchluessel() {
		return opSchluessel;
	}

	public Integer getSachkosten() {
		return sachkosten;
	}

	public void setSachkosten(Integer sachkosten) {
		this.sachkosten = sachkosten;
	}

	public String getUhrzeit() {
		return uhrzeit;
	}

	public void setUhrzeit(String uhrzeit) {
		this.uhrzeit = uhrzeit;
	}

	public Double getSteigerungsfaktor() {
		return steigerungsfaktor;
	}

	public void setSteigerungsfaktor(Double steigerungsfaktor) {
		this.steigerungsfaktor = steigerungsfaktor;
	}

	public Double getWert() {
		return wert;
	}

	public void setWert(Double wert) {
		this.wert = wert;
	}

	public Double getGesamtWert() {
		return gesamtWert;
	}

	public void setGesamtWert(Double gesamtWert) {
		this.gesamtWert = gesamtWert;
	}

	/**
	 * Returns 0 when unset so sums can add services without null checks; ensureGesamtWert does the
	 * same for the total value.
	 */
	public double ensureWert() {
		Double wert = getWert();
		if (wert == null) {
			return 0;
		}
		return wert.doubleValue();
	}

	public double ensureGesamtWert() {
		Double gesamtWert = getGesamtWert();
		if (gesamtWert == null) {
			return 0;
		}
		return gesamtWert.doubleValue();
	}

	public String getLegende() {
		return legende;
	}

	public void setLegende(String legende) {
		this.legende = legende;
	}

	public String getVertragsidentifikator() {
		// When no id was set explicitly, uses everything after the first "-" in the code:
		// "12345-ABC" gives "ABC", "1-2-3" gives "2-3". Codes without "-" and a null code return
		// null.
		if (vertragsidentifikator == null && gnr != null && gnr.contains("-")) {
			return gnr.substring(gnr.indexOf("-") + 1);
		}
		return vertragsidentifikator;
	}

	public void setVertragsidentifikator(String vertragsidentifikator) {
		this.vertragsidentifikator = vertragsidentifikator;
	}

	@Override
	public String toString() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		StringBuilder sb = new StringBuilder();
		// Begins with a tab so Schein.toString prints services indented; datum must be set, as
		// format throws on null.
		sb.append("\t").append(gnr).append(": ").append(sdf.format(datum)).append(" - ").append(bsnr).append(" / ")
				.append(lanr);
		return sb.toString();
	}

	/**
	 * Prefix match: gnr "011/020" is split into "011" and "020", and a service coded "01100"
	 * matches. Both gnr and this service's code must be non-null.
	 */
	public boolean hasLeistungBeginntMit(String gnr) {
		gnr = gnr.replace("/", "|");
		for (String g : gnr.split("\\|")) {
			if (this.getGnr().startsWith(g)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Exact match per token: with gnr "01100|01102" only codes "01100" and "01102" match.
	 */
	public boolean hasLeistung(String gnr) {
		gnr = gnr.replace("/", "|");
		for (String g : gnr.split("\\|")) {
			if (this.getGnr().equals(g)) {
				return true;
			}
		}
		return false;
	}

	@JsonIgnore
	public String getBudget() {
		return budget;
	}

	public void setBudget(String budget) {
		this.budget = budget;
	}

	@JsonIgnore
	public String getKW() {
		// week-based year, so the week number and year always belong together
		return new SimpleDateFormat("YYYY-ww").format(datum);

	}

	@JsonIgnore
	public Integer getPrfZeitQuartal() {
		return prfZeitQuartal;
	}

	public void setPrfZeitQuartal(Integer prfZeitQuartal) {
		this.prfZeitQuartal = prfZeitQuartal;
	}

	@JsonIgnore
	public Integer getPrfZeitTag() {
		return prfZeitTag;
	}

	public void setPrfZeitTag(Integer prfZeitTag) {
		this.prfZeitTag = prfZeitTag;
	}

	/**
	 * Returns 0 when the test time is unset; ensurePrfZeitQuartal below does the same for the
	 * quarterly value.
	 */
	public int ensurePrfZeitTag() {
		Integer prfZeitTag = getPrfZeitTag();
		if (prfZeitTag == null) {
			return 0;
		}
		return prfZeitTag.intValue();
	}

	public int ensurePrfZeitQuartal() {
		Integer prfZeitQuartal = getPrfZeitQuartal();
		if (prfZeitQuartal == null) {
			return 0;
		}
		return prfZeitQuartal.intValue();
	}

	public String getArztkuerzel() {
		return arztkuerzel;
	}

	public void setArztkuerzel(String arztkuerzel) {
		this.arztkuerzel = arztkuerzel;
	}
	
	public String getArztkuerzelErbringer() {
		return arztkuerzelErbringer;
	}

	public void setArztkuerzelErbringer(String arztkuerzelErbringer) {
		this.arztkuerzelErbringer = arztkuerzelErbringer;
	}
}
