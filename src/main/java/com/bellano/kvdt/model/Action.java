/*
 * Represents one finding produced from RuleData for a Patient, with a code, an optional date, a
 * potential, a count and an ActionType. Several getters fall back to the first RuleData when no
 * explicit value was set: getGnr, getActionType and getPotential all do, and getPotential prices
 * the code through EBM. Two copy constructors either merge several actions into one carrying one
 * rule per input or swap in a given rule list. getText renders each rule's name with its
 * placeholders filled in.
 */
package com.bellano.kvdt.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.bellano.kvdt.data.EBM;
import com.bellano.kvdt.optimizer.RuleData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Action  {
	
	/**
	 * The rule list holds a single null entry, so any fallback through getFirstRule fails. Only
	 * explicit gnr, potential and actionType values keep it usable.
	 */
	public static Action dummy() {
		return new Action(null, (RuleData) null);
	}
	
	private Patient patient;
	private List<RuleData> ruleDatas = new ArrayList<>();
	private String gnr;
	private Float potential;
	private Date datum;
	private String input;
	private APK apk;
	private ActionType actionType = null;
	private Map<String, String> parameters = new HashMap<>();
	private Integer count;
	private boolean hidden;
	
	public Action(Patient patient, RuleData ruleData) {
		this.patient = patient;
		this.ruleDatas.add(ruleData);
	}
	
	/**
	 * Scalar fields and parameters come from the first action only, so actions must be non-empty.
	 * The result keeps the first RuleData of each input, in input order.
	 */
	public Action(List<Action> actions) {
		var first = actions.get(0);
		patient = first.patient;
		gnr = first.gnr;
		datum = first.datum;
		input = first.input;
		potential = first.potential;
		apk = first.apk;
		actionType = first.actionType;
		parameters.putAll(first.parameters);
		count = first.count;
		
		// One visible input makes the merged action visible.
		hidden = actions.stream().allMatch(Action::isHidden);
		
		ruleDatas = actions.stream().map(Action::getFirstRule).collect(Collectors.toList());
	}
	
	public Action(Action action, List<RuleData> rds) {
		patient = action.patient;
		gnr = action.gnr;
		datum = action.datum;
		input = action.input;
		potential = action.potential;
		apk = action.apk;
		actionType = action.actionType;
		parameters.putAll(action.parameters);
		count = action.count;
		
		this.hidden = action.hidden;
		
		// The given list is used as is, so later addRule calls also change the caller's list.
		ruleDatas = rds;
	}
	
	public Patient getPatient() {
		return patient;
	}
	public void setPatient(Patient patient) {
		this.patient = patient;
	}
	public void addRule(RuleData rule) {
		this.ruleDatas.add(rule);
	}
	public String getGnr() {
		// Falls back in this order: the explicit gnr, then input, then the first rule's gnr.
		if (gnr != null) {
			return gnr;
		}
		if (input != null) {
			return input;
		}
		return getFirstRule().getRule().gnr();
	}
	
	public void setGnr(String gnr) {
		this.gnr = gnr;
	}

	public float getPotential() {
		// Takes the explicit potential if set. Otherwise it looks up EBM with the code after the
		// first rule's hzv().gnr rewrites it. The value is then multiplied by the type's factor,
		// so under ENTFERNEN 12.5 becomes -12.5.
		return (potential != null? potential : EBM.getWert(getFirstRule().getRule().hzv().gnr(getGnr()))) * getActionType().getFactor();
	}

	public void setPotential(Float potential) {
		this.potential = potential;
	}
	
	public int getZeitTag() {
		return EBM.getZeitTag(getGnr());
	}
	

	public int getZeitQuartal() {
		return EBM.getZeitQuartal(getGnr());
	}

	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}
	
	public String getInput() {
		return input;
	}

	public void setInput(String input) {
		this.input = input;
	}

	public APK getAPK() {
		return apk;
	}

	public void setAPK(APK apk) {
		this.apk = apk;
	}

	public String getText() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		// Each rule name gets {gnr} and {input} replaced, with a null input becoming empty, and
		// then every parameter placeholder replaced. The pieces are joined with "; ", and " am "
		// plus the dd.MM.yyyy date is appended when a date is set. The name "{gnr} prüfen" with
		// gnr "03230" and no date gives "03230 prüfen".
		var t = ruleDatas.stream().map(r -> {
			var s = r.getName().replace("{gnr}", getGnr());
			return s.replace("{input}", input != null? input : "");
		}).map(this::replaceParameters).collect(Collectors.joining("; ")) + (datum != null? " am " +  sdf.format(datum) : "");
		return t;
	}

	@Override
	public String toString() {
		return patient.getName() + ", " + patient.getVorname() +  ": " + getText() + " ==> " + getGnr() + " / " + getPotential() ;
	}

	public void setActionType(ActionType actionType) {
		this.actionType = actionType;
	}

	public ActionType getActionType() {
		// An explicit setActionType wins. Otherwise the first rule's action decides.
		if (actionType != null) {
			return actionType;
		}
		return ruleDatas.get(0).getRule().action();
	}

	public Map<String, String> getParameters() {
		return parameters;
	}
	
	@JsonIgnore
	public RuleData getFirstRule() {
		return ruleDatas.get(0);
	}
	
	/**
	 * Orders by action type, then by date with undated actions last, then by ascending potential.
	 */
	public int orderForReport(Action a2) {
		int res = getActionType().compareTo(a2.getActionType());
		if (res != 0) {
			return res;
		}
		// When both actions are undated, this step is skipped and potential alone breaks the tie.
		if (datum != null || a2.datum != null) {
			res = datum == null ? 1 : a2.datum == null ? -1 : datum.compareTo(a2.datum);
			if (res != 0) {
				return res;
			}
		}
		return Float.compare(getPotential(),  a2.getPotential());
	}
	
	public void setParameter(String k, String v) {
		parameters.put(k, v);
	}
	
	/**
	 * Placeholders with no matching parameter stay in the text unchanged.
	 */
	private String replaceParameters(String text) {
		for (var e : parameters.entrySet()) {
			text = text.replace("{" + e.getKey() + "}", e.getValue());
		}
		return text;
	}

	public String getKey() {
		// Prefers the APK's date over the action's own. With neither set, the key reads like
		// "03230-NACHTRAGEN-null".
		return String.format("%s-%s-%s", getGnr(), getActionType(), (apk != null?  apk.getDatum() : getDatum()));
	}

	public int getCount() {
		// An unset count counts as 1.
		return count != null? count : 1;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	
}
