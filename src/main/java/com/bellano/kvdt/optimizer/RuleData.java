/*
 * Bundles one rule: its Rule annotation, category, prerequisite method, rule method and an
 * optional FluentBase config. Fields are set only in the constructors and only read afterwards.
 */
package com.bellano.kvdt.optimizer;

import com.bellano.kvdt.optimizer.misc.FluentBase;

import java.lang.reflect.Method;

public class RuleData {

	private Rule rule;
	private RuleCategory category;
	private Method prerequisite;
	private Method method;
	private FluentBase<?> config;

	public RuleData(Rule rule, RuleCategory category, Method prerequisite, Method method) {
		this.rule = rule;
		this.category = category;
		this.prerequisite = prerequisite;
		this.method = method;
	}

	public RuleData(Rule rule, RuleCategory category, Method prerequisite, Method method, FluentBase<?> config) {
		this(rule, category, prerequisite, method);
		this.config = config;
	}

	public Rule getRule() {
		return rule;
	}

	public RuleCategory getCategory() {
		return category;
	}

	public Method getPrerequisite() {
		return prerequisite;
	}

	public Method getMethod() {
		return method;
	}

	public FluentBase<?> getConfig() {
		return config;
	}

	/**
	 * Prefixes the rule name with the config value when a config exists, e.g. value "A" and name
	 * "B" give "A B"; without a config only the name is returned.
	 */
	public String getName() {
		return (config != null ? config.getValue() + " " : "") + rule.name();
	}

}
