/*
 * Plain holder of the merged import result. Every field except the two Prüfzeiten maps stays null
 * until its setter is called. The Prüfzeiten maps are final, start empty and have no setters, so
 * they are filled through their getters.
 */
package com.bellano.kvdt.importer;

import com.bellano.kvdt.model.AbrechnungType;
import com.bellano.kvdt.model.Arzt;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The merged result of all imported con files, as AbrechnungImporter.getData fills it.
 */
public class KVDTData {
	private String kv;
	private Quartal abrechnungsquartal;
	private Set<Quartal> quartale;
	private List<String> hauptbetriebsstaetten;
	private List<Arzt> aerzte;
	private List<Patient> patients;
	private List<String> fachgruppen;
	private Set<AbrechnungType> abrechnungType;
	/**
	 * Prüfzeiten per LANR, summed per Quartal and per day.
	 */
	private final Map<String, Map<Quartal, Integer>> pruefzeitenQuartal = new HashMap<>();
	private final Map<String, Map<Date, Integer>> pruefzeitenTag = new HashMap<>();

	public String getKV() {
		return kv;
	}

	public void setKV(String kv) {
		this.kv = kv;
	}

	public Quartal getAbrechnungsquartal() {
		return abrechnungsquartal;
	}

	public void setAbrechnungsquartal(Quartal abrechnungsquartal) {
		this.abrechnungsquartal = abrechnungsquartal;
	}

	public Set<Quartal> getQuartale() {
		return quartale;
	}

	public void setQuartale(Set<Quartal> quartale) {
		this.quartale = quartale;
	}

	public List<String> getHauptbetriebsstaetten() {
		return hauptbetriebsstaetten;
	}

	public void setHauptbetriebsstaetten(List<String> hauptbetriebsstaetten) {
		this.hauptbetriebsstaetten = hauptbetriebsstaetten;
	}

	public List<Arzt> getAerzte() {
		return aerzte;
	}

	public void setAerzte(List<Arzt> aerzte) {
		this.aerzte = aerzte;
	}

	public List<Patient> getPatients() {
		return patients;
	}

	public void setPatients(List<Patient> patients) {
		this.patients = patients;
	}

	public List<String> getFachgruppen() {
		return fachgruppen;
	}

	public void setFachgruppen(List<String> fachgruppen) {
		this.fachgruppen = fachgruppen;
	}

	public Set<AbrechnungType> getAbrechnungType() {
		return abrechnungType;
	}

	public void setAbrechnungType(Set<AbrechnungType> abrechnungType) {
		this.abrechnungType = abrechnungType;
	}

	/**
	 * Returns the live map; callers add to it directly.
	 */
	public Map<String, Map<Quartal, Integer>> getPruefzeitenQuartal() {
		return pruefzeitenQuartal;
	}

	public Map<String, Map<Date, Integer>> getPruefzeitenTag() {
		return pruefzeitenTag;
	}
}
