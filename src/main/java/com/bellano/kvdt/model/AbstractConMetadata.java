/*
 * Base implementation of ConMetadata that keeps its values in plain fields with getters and
 * setters. Only getFilename is left to subclasses. Next to the Betriebssteatte map it records the
 * bsnr of the first entry added. getKV derives its result from that bsnr, and getKey combines it
 * with the other fields into a composite string. So addBetriebsstaette, and for getKey also
 * setAbrechnungsquartal, must run before those two are called.
 */
package com.bellano.kvdt.model;

import com.bellano.kvdt.data.KV;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractConMetadata implements ConMetadata {
	
	private Date erstellungsdatum;
	private Quartal abrechnungsquartal = null;
	private List<Schein> scheine = new ArrayList<>();
	/**
	 * Keyed by bsnr in insertion order. A repeated bsnr replaces the earlier value but keeps its
	 * original position.
	 */
	private Map<String, Betriebssteatte> betriebsstaetten = new LinkedHashMap<>();
	private String vertragsIdentifikator = null;
	private String hzvLanr = null;
	private String filenameHzv = null;
	private String patientIdHzv = null;
	/**
	 * Set only by the first addBetriebsstaette call. Later additions, including one with a
	 * repeated bsnr, leave it unchanged.
	 */
	private String firstBsnr = null;
	private AbrechnungType abrechnungsType;
	
	public Date getErstellungsdatum() {
		return erstellungsdatum;
	}
	public void setErstellungsdatum(Date erstellungsdatum) {
		this.erstellungsdatum = erstellungsdatum;
	}
	public Quartal getAbrechnungsquartal() {
		return abrechnungsquartal;
	}
	public void setAbrechnungsquartal(Quartal abrechnungsquartal) {
		this.abrechnungsquartal = abrechnungsquartal;
	}
	public List<Schein> getScheine() {
		return scheine;
	}
	public void setScheine(List<Schein> scheine) {
		this.scheine = scheine;
	}
	public Map<String, Betriebssteatte> getBetriebsstaetten() {
		return betriebsstaetten;
	}
	public void addBetriebsstaette(String bsnr, Betriebssteatte bst) {
		this.betriebsstaetten.put(bsnr, bst);
		if (firstBsnr == null) {
			firstBsnr = bsnr;
		}
	}
	
	public String getFirstBsnr() {
		return firstBsnr;
	}
	
	/**
	 * Looks up KV with the first two characters of the first bsnr, e.g. a bsnr starting "12" uses
	 * key "12". This needs a prior addBetriebsstaette call, because firstBsnr is null until then.
	 */
	public String getKV() {
		return KV.get(firstBsnr.substring(0, 2));
	}
	
	public boolean isKv(String kv) {
		// kv is the receiver, so a null getKV result just yields false.
		return kv.equals(getKV());
	}
	
	public String getVertragsIdentifikator() {
		return vertragsIdentifikator;
	}
	public void setVertragsIdentifikator(String vertragsIdentifikator) {
		this.vertragsIdentifikator = vertragsIdentifikator;
	}
	public String getHzvLanr() {
		return hzvLanr;
	}
	public void setHzvLanr(String hzvLanr) {
		this.hzvLanr = hzvLanr;
	}
	public String getFilenameHzv() {
		return filenameHzv;
	}
	public void setFilenameHzv(String filenameHzv) {
		this.filenameHzv = filenameHzv;
	}
	public String getPatientIdHzv() {
		return patientIdHzv;
	}
	public void setPatientIdHzv(String patientIdHzv) {
		this.patientIdHzv = patientIdHzv;
	}
	
	public String getKey() {
		// Joins seven values with "-", and unset ones appear as "null". Quarter 1 of 2023, bsnr
		// "123456789" and type GKV give "20231-123456789-null-null-null-null-GKV".
		return String.format("%s-%s-%s-%s-%s-%s-%s", abrechnungsquartal.toString(), firstBsnr, vertragsIdentifikator, hzvLanr, filenameHzv, patientIdHzv, abrechnungsType);
	}
	
	public AbrechnungType getAbrechnungsType() {
		return abrechnungsType;
	}
	public void setAbrechnungsType(AbrechnungType abrechnungsType) {
		this.abrechnungsType = abrechnungsType;
	}
	
		
}
