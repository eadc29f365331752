/*
 * Holds two strings, opSchluessel and seitenLokalisation, which start as empty strings instead of
 * null.
 */
package com.bellano.kvdt.model;

public class OPS {

	private String opSchluessel = "";
	private String seitenLokalisation = "";

	public String getOpSchluessel() {
		return opSchluessel;
	}
	public void setOpSchluessel(String opSchluessel) {
		this.opSchluessel = opSchluessel;
	}
	public String getSeitenLokalisation() {
		return seitenLokalisation;
	}
	public void setSeitenLokalisation(String seitenLokalisation) {
		this.seitenLokalisation = seitenLokalisation;
	}
	
	
	
	
	
}
