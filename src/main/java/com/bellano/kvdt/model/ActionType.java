/*
 * getFactor is -1 for ENTFERNEN and 1 for every other constant, and Action multiplies its
 * potential by it.
 */
package com.bellano.kvdt.model;

public enum ActionType {
	ENTFERNEN, NACHTRAGEN, UEBERPRUEFEN, POTENTIAL;
	
	
	
	public float getFactor() {
		if (this == ENTFERNEN) {
			return -1;
		}
		return 1;
	}
}
