/*
 * Runs PatientOptimizer over hand-built KVDTData with one patient under KV Test, so only the
 * TestRules prerequisite passes, and compares the resulting action lines under two settings.
 * optimize builds fresh data on each call, checks that the consumer received every consolidated
 * action and returns each action as GNR plus text. The last test builds Action objects directly
 * and checks orderForReport on them.
 */
package com.bellano.kvdt.optimizer;

import com.bellano.kvdt.importer.ContainerType;
import com.bellano.kvdt.importer.KVDTData;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.RunType;
import com.bellano.kvdt.model.Schein;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.rules.test.TestRules;

import org.junit.jupiter.api.Test;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the rules of optimizer.rules.test on one patient with Leistungen on two days.
 */
class PatientOptimizerTest {

	private List<String> optimize(PatientOptimizerSettings settings) throws Exception {
		// Quartal 2/2026 is both the Abrechnungsquartal and the only quartal present, so a rule
		// that needs the previous quarter finds none.
		Quartal quartal = Quartal.get(2026, 2);
		Schein schein = new Schein();
		schein.setQuartal(quartal);
		schein.setArt(ContainerType.AMBULANT);
		schein.setPatientName("Klein");
		// Two days with the same GNR let the daily rule fire once for each day.
		for (String day : List.of("02.04.2026", "15.04.2026")) {
			ScheinLeistung leistung = new ScheinLeistung();
			leistung.setDatum(new SimpleDateFormat("dd.MM.yyyy").parse(day));
			leistung.setGnr("03000");
			leistung.setLanr("123456701");
			schein.getLeistungen().add(leistung);
		}
		Patient patient = new Patient(schein);

		KVDTData data = new KVDTData();
		data.setKV("Test");
		data.setAbrechnungsquartal(quartal);
		data.setQuartale(Set.of(quartal));
		data.setPatients(List.of(patient));
		data.setFachgruppen(List.of("01"));

		List<String> consumed = new ArrayList<>();
		new PatientOptimizer(settings).optimize(data, action -> consumed.add(action.getGnr()));
		// The consumer must be called exactly as often as there are consolidated actions.
		assertEquals(patient.getActionsConsolidated().size(), consumed.size());
		return patient.getActions().stream().map(action -> action.getGnr() + " " + action.getText()).toList();
	}

	@Test
	void rulesRunOncePerDayCodeAndConfigAndSkipWhatTheSettingsAndQuartaleExclude() throws Exception {
		PatientOptimizerSettings settings = new PatientOptimizerSettings();
		// Only PRIVAT is enabled, so the BG rule 11 in OtherCategory never shows.
		settings.setEnabledCategories(EnumSet.of(RuleCategory.PRIVAT));

		// Rule 9 throws and leaves no action while the other rules still report. Rule 8 lacks the
		// previous quarter, rule 10 Voraussetzung fails its second prerequisite, and rule 6 stays
		// hidden while showPotential is off.
		assertEquals(List.of(
				"1 täglich am 02.04.2026",
				"1 täglich am 15.04.2026",
				"2 je Ziffer",
				"3 je Ziffer",
				"4 A je Programm",
				"5 B je Programm",
				"7 Einzelmodus",
				"X/Y Eingabe 10"), optimize(settings));

		// Showing potential adds rule 6, and SINGLE drops rule 7, which carries
		// SkipRuleInSingleMode.
		settings.setShowPotential(true);
		settings.setRunType(RunType.SINGLE);
		assertEquals(List.of(
				"1 täglich am 02.04.2026",
				"1 täglich am 15.04.2026",
				"2 je Ziffer",
				"3 je Ziffer",
				"4 A je Programm",
				"5 B je Programm",
				"6 Potential",
				"X/Y Eingabe 10"), optimize(settings));
	}

	private static Action action(Integer day, float potential) throws Exception {
		// Borrows the potential rule's annotation and method to give the Action a real RuleData;
		// the built actions differ only in date and potential.
		Method method = TestRules.class.getMethod("potential", RuleContext.class);
		Action action = new Action(null, new RuleData(method.getAnnotation(Rule.class), RuleCategory.PRIVAT, null, method));
		// A day d becomes d April 2026; null leaves the action undated.
		action.setDatum(day != null ? new SimpleDateFormat("dd.MM.yyyy").parse(day + ".04.2026") : null);
		action.setPotential(potential);
		return action;
	}

	@Test
	void reportOrderSortsUndatedActionsAfterDatedOnesSoThatItStaysTransitive() throws Exception {
		Action first = action(5, 10), second = action(10, 1), undated = action(null, 5);

		// Second comes before undated although its potential, 1, is lower than undated's 5, so
		// undated actions sort after dated ones. Together with first before second, first must
		// then also come before undated for the order to stay transitive.
		assertTrue(first.orderForReport(second) < 0);
		assertTrue(second.orderForReport(undated) < 0);
		assertTrue(first.orderForReport(undated) < 0);
	}
}
