/*
 * Holds the mutable options for an optimizer run: a licence key, the set of enabled rule
 * categories, a show-potential flag and a run type.
 */
package com.bellano.kvdt.optimizer;

import com.bellano.kvdt.model.RunType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PatientOptimizerSettings {

	private String licenceKey;

	/**
	 * Starts with every RuleCategory enabled; the getter hands out this same mutable set, so
	 * callers can change it in place.
	 */
	private Set<RuleCategory> enabledCategories = new HashSet<>(Arrays.asList(RuleCategory.values()));
	private boolean showPotential = false;
	/**
	 * Defaults to RunType.ALL, while licenceKey stays null until set.
	 */
	private RunType runType = RunType.ALL;

	public String getLicenceKey() {
		return licenceKey;
	}

	public void setLicenceKey(String licenceKey) {
		this.licenceKey = licenceKey;
	}

	public Set<RuleCategory> getEnabledCategories() {
		return enabledCategories;
	}

	public void setEnabledCategories(Set<RuleCategory> enabledCategories) {
		this.enabledCategories = enabledCategories;
	}

	public boolean isShowPotential() {
		return showPotential;
	}

	public void setShowPotential(boolean showPotential) {
		this.showPotential = showPotential;
	}

	public RunType getRunType() {
		return runType;
	}

	public void setRunType(RunType runType) {
		this.runType = runType;
	}
}
