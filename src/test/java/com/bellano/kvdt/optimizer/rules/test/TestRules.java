/*
 * Defines rules that PatientOptimizerTest runs, each reporting its own GNR so the test can see
 * which rules produced actions. The class prerequisite limits all of them to KV Test. The two
 * nested classes carry their own prerequisites and produce no action in that test: one has a
 * second prerequisite that is always false, the other belongs to category BG, which the test does
 * not enable.
 */
package com.bellano.kvdt.optimizer.rules.test;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleConfigs;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.SkipRuleInSingleMode;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.misc.SimpleCode;

import java.util.Date;
import java.util.List;

/**
 * Rules for PatientOptimizerTest; they apply only to data of the KV "Test".
 */
@Rules(RuleCategory.PRIVAT)
public class TestRules {

	@RulePrerequisite
	public static boolean testData(RuleContext ctx) {
		return ctx.isKv("Test");
	}

	@Rule(name = "täglich", action = ActionType.NACHTRAGEN, gnr = "1")
	public static boolean daily(Date day, RuleContext ctx) {
		return day != null;
	}

	@Rule(name = "Fehler", action = ActionType.NACHTRAGEN, gnr = "9")
	public static boolean fails(RuleContext ctx) {
		throw new IllegalStateException("Testfehler");
	}

	@Rule(name = "je Ziffer", action = ActionType.NACHTRAGEN, gnr = "2|3")
	public static boolean perCode(Patient patient, String gnr) {
		return gnr.equals("2") || gnr.equals("3");
	}

	@RuleConfigs
	public static List<SimpleCode> programs() {
		return List.of(new SimpleCode().setValue("A").setFirstSecond("4", null), new SimpleCode().setValue("B").setFirstSecond("5", null));
	}

	@Rule(name = "je Programm", action = ActionType.NACHTRAGEN)
	public static String perConfig(SimpleCode program, Patient patient) {
		return program.getFirst();
	}

	@Rule(name = "Eingabe {input}", action = ActionType.NACHTRAGEN, gnr = "10")
	public static String withInput(String gnr) {
		return "X/Y";
	}

	@Rule(name = "Potential", action = ActionType.POTENTIAL, gnr = "6")
	public static boolean potential(RuleContext ctx) {
		return true;
	}

	@Rule(name = "Einzelmodus", action = ActionType.NACHTRAGEN, gnr = "7")
	@SkipRuleInSingleMode
	public static boolean skippedInSingleMode(RuleContext ctx) {
		return true;
	}

	@Rule(name = "Vorquartal", action = ActionType.NACHTRAGEN, gnr = "8")
	@RuleRequirement({ Quartale.AQ, Quartale.VQ })
	public static boolean needsPreviousQuartal(RuleContext ctx) {
		return true;
	}

	@Rules(RuleCategory.PRIVAT)
	public static class FailingPrerequisite {
		@RulePrerequisite
		public static boolean testData(RuleContext ctx) {
			return ctx.isKv("Test");
		}

		@RulePrerequisite
		public static boolean never(RuleContext ctx) {
			return false;
		}

		@Rule(name = "Voraussetzung", action = ActionType.NACHTRAGEN, gnr = "10")
		public static boolean rule(RuleContext ctx) {
			return true;
		}
	}

	@Rules(RuleCategory.BG)
	public static class OtherCategory {
		@RulePrerequisite
		public static boolean testData(RuleContext ctx) {
			return ctx.isKv("Test");
		}

		@Rule(name = "Kategorie", action = ActionType.NACHTRAGEN, gnr = "11")
		public static boolean rule(RuleContext ctx) {
			return true;
		}
	}
}
