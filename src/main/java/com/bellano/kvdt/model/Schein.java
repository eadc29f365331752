/*
 * Mutable data holder for one billing record: quarter, container type, payer and referral fields,
 * patient data, and three lists of services, diagnoses and long-term diagnoses that callers fill
 * through their getters. Date setters pass values through DateConverter.truncateDate, and the date
 * getters serialise as yyyy-MM-dd strings in the Europe/Berlin zone. DEFAULT_ORDER sorts records
 * for output, hasLeistung matches the service list against a list of codes, and toString renders a
 * multi-line text summary with CRLF line breaks.
 */
package com.bellano.kvdt.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.bellano.kvdt.importer.ContainerType;
import com.bellano.kvdt.optimizer.misc.Hzv;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class Schein {

	/**
	 * Sort keys in order: quarter, insured id (nulls first), patient number (nulls first), issue
	 * date (nulls last). The quarter key has no null handler, so every record being sorted must
	 * have a quartal set or the comparison throws NullPointerException; Quartal must also be
	 * Comparable for comparing to compile.
	 */
	public static final Comparator<Schein> DEFAULT_ORDER = Comparator.comparing(Schein::getQuartal)
			.thenComparing(Schein::getPatientVersichertenId, Comparator.nullsFirst(Comparator.naturalOrder()))
			.thenComparing(Schein::getPatientNummer, Comparator.nullsFirst(Comparator.naturalOrder()))
			.thenComparing(Schein::getAusstellungsdatum, Comparator.nullsLast(Comparator.naturalOrder()));
	private Quartal quartal;
	private ContainerType art;
	private String abrechnungBsnr;
	private String abrechnungsVknr;
	private String kostentraegerKennung;
	private String kostentraegerName;
	private String kostentraegerAbrechnungsbereich;
	private String besonderePersonengruppe;
	private String sktZusatzangaben;
	private String untergruppe;
	private String tsvg;

	private Date ausstellungsdatum;
	private String patientNummer;
	private String patientVersichertenId;
	private String patientVersichertenArt;
	private String patientName;
	private String patientVorname;
	private Date patientGeburtsdatum;
	private String patientPlz;
	private String patientOrt;
	private String patientStrasse;
	private String patientGeschlecht;

	private String ueberweiserBsnr;
	private String ueberweiserLanr;
	private String ueberweisungAn;

	private Hzv hzvVertrag;
	/**
	 * Boxed Boolean, so besides true and false it can be null when never set; callers must check
	 * for null before unboxing getIsIgel.
	 */
	private Boolean isIgel;

	/**
	 * Initialised to empty lists and never replaced, since there are no setters; the getters hand
	 * out these same lists, so adding to them changes the record directly.
	 */
	private List<ScheinLeistung> leistungen = new ArrayList<>();
	private List<ScheinDiagnose> diagnosen = new ArrayList<>();
	private List<ScheinDiagnose> dauerdiagnosen = new ArrayList<>();

	public Quartal getQuartal() {
		return quartal;
	}

	public void setQuartal(Quartal quartal) {
		this.quartal = quartal;
	}

	public ContainerType getArt() {
		return art;
	}

	public void setArt(ContainerType art) {
		this.art = art;
	}

	public String getAbrechnungBsnr() {
		return abrechnungBsnr;
	}

	public void setAbrechnungBsnr(String abrechnungBsnr) {
		this.abrechnungBsnr = abrechnungBsnr;
	}

	public String getAbrechnungsVknr() {
		return abrechnungsVknr;
	}

	public void setAbrechnungsVknr(String string) {
		this.abrechnungsVknr = string;

	}

	public String getKostentraegerKennung() {
		return kostentraegerKennung;
	}

	public void setKostentraegerKennung(String kostentraegerKennung) {
		this.kostentraegerKennung = kostentraegerKennung;
	}

	public String getKostentraegerName() {
		return kostentraegerName;
	}

	public void setKostentraegerName(String kostentraegerName) {
		this.kostentraegerName = kostentraegerName;
	}

	public String getKostentraegerAbrechnungsbereich() {
		return kostentraegerAbrechnungsbereich;
	}

	public void setKostentraegerAbrechnungsbereich(String kostentraegerAbrechnungsbereich) {
		this.kostentraegerAbrechnungsbereich = kostentraegerAbrechnungsbereich;
	}

	public String getBesonderePersonengruppe() {
		return besonderePersonengruppe;
	}

	public void setBesonderePersonengruppe(String besonderePersonengruppe) {
		this.besonderePersonengruppe = besonderePersonengruppe;
	}

	public String getSktZusatzangaben() {
		return sktZusatzangaben;
	}

	public void setSktZusatzangaben(String sktZusatzangaben) {
		this.sktZusatzangaben = sktZusatzangaben;
	}

	public String getUntergruppe() {
		return untergruppe;
	}

	public void setUntergruppe(String untergruppe) {
		this.untergruppe = untergruppe;
	}

	public String getTsvg() {
		return tsvg;
	}

	public void setTsvg(String tsvg) {
		this.tsvg = tsvg;
	}

	/**
	 * Jackson writes this date as a yyyy-MM-dd string using the Europe/Berlin zone, so the
	 * calendar day in the output is the Berlin day, not the JVM's default zone.
	 */
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone = "Europe/Berlin")
	public Date getAusstellungsdatum() {
		return ausstellungsdatum;
	}

	public void setAusstellungsdatum(Date ausstellungsdatum) {
		// Stores the result of DateConverter.truncateDate rather than the argument, so the getter,
		// DEFAULT_ORDER and JSON output all see the converted value.
		this.ausstellungsdatum = DateConverter.truncateDate(ausstellungsdatum);
	}

	public String getPatientNummer() {
		return patientNummer;
	}

	public void setPatientNummer(String patientNummer) {
		this.patientNummer = patientNummer;
	}

	public String getPatientVersichertenId() {
		return patientVersichertenId;
	}

	public void setPatientVersichertenId(String patientVersichertenId) {
		this.patientVersichertenId = patientVersichertenId;
	}

	public String getPatientVersichertenArt() {
		return patientVersichertenArt;
	}

	public void setPatientVersichertenArt(String patientVersichertenArt) {
		this.patientVersichertenArt = patientVersichertenArt;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getPatientVorname() {
		return patientVorname;
	}

	public void setPatientVorname(String patientVorname) {
		this.patientVorname = patientVorname;
	}

	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone = "Europe/Berlin")
	public Date getPatientGeburtsdatum() {
		return patientGeburtsdatum;
	}

	public void setPatientGeburtsdatum(Date patientGeburtsdatum) {
		this.patientGeburtsdatum = DateConverter.truncateDate(patientGeburtsdatum);
	}

	public String getPatientPlz() {
		return patientPlz;
	}

	public void setPatientPlz(String patientPlz) {
		this.patientPlz = patientPlz;
	}

	public String getPatientOrt() {
		return patientOrt;
	}

	public void setPatientOrt(String patientOrt) {
		this.patientOrt = patientOrt;
	}

	public String getPatientStrasse() {
		return patientStrasse;
	}

	public void setPatientStrasse(String patientStrasse) {
		this.patientStrasse = patientStrasse;
	}

	public String getPatientGeschlecht() {
		return patientGeschlecht;
	}

	public void setPatientGeschlecht(String patientGeschlecht) {
		this.patientGeschlecht = patientGeschlecht;
	}

	public String getUeberweiserBsnr() {
		return ueberweiserBsnr;
	}

	public void setUeberweiserBsnr(String ueberweiserBsnr) {
		this.ueberweiserBsnr = ueberweiserBsnr;
	}

	public String getUeberweiserLanr() {
		return ueberweiserLanr;
	}

	public void setUeberweiserLanr(String ueberweiserLanr) {
		this.ueberweiserLanr = ueberweiserLanr;
	}

	public String getUeberweisungAn() {
		return ueberweisungAn;
	}

	public void setUeberweisungAn(String ueberweisungAn) {
		this.ueberweisungAn = ueberweisungAn;
	}

	public Boolean getIsIgel() {
		return isIgel;
	}

	public void setIsIgel(Boolean isIgel) {
		this.isIgel = isIgel;
	}

	public Hzv getHzvVertrag() {
		return hzvVertrag;
	}

	public void setHzvVertrag(Hzv hzvVertrag) {
		this.hzvVertrag = hzvVertrag;
	}

	public List<ScheinLeistung> getLeistungen() {
		return leistungen;
	}

	public List<ScheinDiagnose> getDiagnosen() {
		return diagnosen;
	}

	public List<ScheinDiagnose> getDauerdiagnosen() {
		return dauerdiagnosen;
	}

	@Override
	public String toString() {
		// A new SimpleDateFormat per call because instances hold mutable parsing state and are not
		// thread-safe to share.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		StringBuilder sb = new StringBuilder();
		// Layout: header line with quarter, name, first name and birth date, then one line per
		// service, then a diagnoses line and a long-term diagnoses line.
		sb.append(quartal).append(" ").append(patientName).append(", ").append(patientVorname).append(" - ")
				.append(sdf.format(patientGeburtsdatum)).append("\r\n");
		// ScheinLeistung.toString starts with a tab, so each service line comes out indented under
		// the header.
		sb.append(leistungen.stream().map(ScheinLeistung::toString).collect(Collectors.joining("\r\n"))).append("\r\n");
		// The "\t" prefix is added even when the list is empty, so an empty diagnoses list still
		// yields a line holding only a tab.
		sb.append(diagnosen.stream().map(ScheinDiagnose::toString).collect(Collectors.joining(", ", "\t", "")))
				.append("\r\n");
		sb.append(dauerdiagnosen.stream().map(ScheinDiagnose::toString).collect(Collectors.joining(", ", "\t", "")));
		return sb.toString();
	}

	/**
	 * True if any service code equals one of the codes in gnr, given as a list separated by "/" or
	 * "|". Example: gnr "01100/01102" becomes "|01100|01102|"; a service with code "01102" matches
	 * because "|01102|" is contained, while "0110" does not because "|0110|" is not. An empty
	 * service list returns false, and gnr must not be null.
	 */
	public boolean hasLeistung(String gnr) {

		gnr = gnr.replace("/", "|");
		// Wrapping in separators on both ends makes the contains test match whole codes only,
		// including the first and last entries.
		gnr = "|" + gnr + "|";
		for (ScheinLeistung l : leistungen) {
			if (gnr.contains("|" + l.getGnr() + "|")) {
				return true;
			}
		}
		return false;
	}
}
