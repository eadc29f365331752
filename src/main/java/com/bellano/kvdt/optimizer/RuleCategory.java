/*
 * Groups rules into categories, each carrying a German display title.
 */
package com.bellano.kvdt.optimizer;

public enum RuleCategory {
	PAUSCHALEN("Pauschalen (Grund-/Versicherten-/Chroniker-/Geriatrie-/Palliativpauschalen)"),
	VORSORGE("Vorsorge, Prävention und Impfungen"),
	HAUS_UND_HEIM("Haus-/Heimbesuche und Heimversorgung"),
	GESPRAECHE("Gespräche (Problemorientiert und Psychosomatisch)"),
	LABOR("Labor"),
	DMP("DMP"),
	WUNDEN("Wunden"),
	SONDERVERTRAEGE("Sonderverträge der KV"),
	SPEZIELLE_VERSORGUNGSBEREICHE("Spezielle Versorgungsbereiche"),
	HZV("HzV"),
	ZUSCHLAG("Zuschläge"),
	ZUSCHLAG_HZV("HzV Zuschläge"),
	PRIVAT("Privat"),
	BG("BG");

	private final String title;

	RuleCategory(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	/**
	 * Returns true only for the nine categories from PAUSCHALEN to SPEZIELLE_VERSORGUNGSBEREICHE;
	 * HZV, both ZUSCHLAG categories, PRIVAT and BG return false, as does any constant added later
	 * without its own case. A null argument makes the switch throw NullPointerException.
	 */
	public static boolean isGKVCategory(RuleCategory rc) {
		switch (rc) {
		case PAUSCHALEN:
		case VORSORGE:
		case HAUS_UND_HEIM:
		case GESPRAECHE:
		case LABOR:
		case DMP:
		case WUNDEN:
		case SONDERVERTRAEGE:
		case SPEZIELLE_VERSORGUNGSBEREICHE:
			return true;
		case HZV:
		case ZUSCHLAG:
		case ZUSCHLAG_HZV:
		case PRIVAT:
		case BG:
		default:
			return false;
		}
	}
}
