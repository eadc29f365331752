/*
 * Holds a bsnr with its bezeichnung, plz and the Arzt entries assigned to it, keyed by string in
 * insertion order. merge pulls in another instance's Arzt entries. toString prints a header line
 * followed by one tab-indented line per Arzt.
 */
package com.bellano.kvdt.model;

import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

public class Betriebssteatte {
	private String bsnr;
	private String bezeichnung;
	private String plz;
	private Map<String, Arzt> aerzte = new LinkedHashMap<>();
	public String getBsnr() {
		return bsnr;
	}
	public void setBsnr(String bsnr) {
		this.bsnr = bsnr;
	}
	public String getBezeichnung() {
		return bezeichnung;
	}
	public void setBezeichnung(String bezeichnung) {
		this.bezeichnung = bezeichnung;
	}
	public String getPlz() {
		return plz;
	}
	public void setPlz(String plz) {
		this.plz = plz;
	}
	public Map<String, Arzt> getAerzte() {
		return aerzte;
	}
	
	/**
	 * Copies only the Arzt map and ignores b's bsnr, bezeichnung and plz. An Arzt under an
	 * existing key replaces the current one.
	 */
	public void merge(Betriebssteatte b) {
		this.aerzte.putAll(b.getAerzte());
	}
	
	@Override
	public String toString() {
		StringWriter sw = new StringWriter();
		sw.append(bsnr)
		.append(" - ")
		.append(bezeichnung)
		.append(" - ")
		.append(String.valueOf(aerzte.size()))
		.append(" \u00c4rzte\r\n");
		
		aerzte.values().forEach(a -> sw.append("\t")
				.append(a.toString())
				.append("\r\n"));
		return sw.toString();
	}
}
