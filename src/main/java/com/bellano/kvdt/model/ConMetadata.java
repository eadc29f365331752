/*
 * Declares the metadata getters that AbstractConMetadata implements. For JSON, the creation date
 * is written as a yyyy-MM-dd string, while getKV and getKey are left out.
 */
package com.bellano.kvdt.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ConMetadata {
	
	AbrechnungType getAbrechnungsType();
	String getVertragsIdentifikator();
	Map<String, Betriebssteatte> getBetriebsstaetten();
	List<Schein> getScheine();
	Quartal getAbrechnungsquartal();
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
	Date getErstellungsdatum();
	String getFilename();
	
	@JsonIgnore
	public String getKV();
	
	@JsonIgnore
	public String getKey();
	String getFirstBsnr();
}
