/*
 * Checks every patient of the imported KVDT data against the rule classes found under the rules
 * package, and passes each patient's resulting actions to a consumer. optimize first loads the ICD
 * code sets into ChronicCodeSets and builds one RuleContext, which every prerequisite and rule
 * shares. findRuleSets then scans the package and keeps each enabled @Rules class whose
 * context-only prerequisites hold, together with the rule methods that this run allows. Each rule
 * method is called by reflection, once for every config, day and code it asks for, and its
 * arguments are matched by parameter type. The consumer receives actions only after every patient
 * has been processed, and it gets each patient's consolidated list. FACHGRUPPEN is static and is
 * filled once, when the class loads; findApk uses it to limit which doctors' APKs a rule may pick.
 */
package com.bellano.kvdt.optimizer;

import com.bellano.kvdt.data.ChronicCodeSets;
import com.bellano.kvdt.data.EBM;
import com.bellano.kvdt.exporter.ActionConsumer;
import com.bellano.kvdt.importer.KVDTData;
import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.RunType;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.misc.FluentBase;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.LanrSuffixPredicate;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ScanResult;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies every @Rules class below the rules package whose category is enabled to the patients of
 * the imported data, and hands each patient's consolidated actions to the consumer.
 */
public class PatientOptimizer {

	private static final Logger LOG = LoggerFactory.getLogger(PatientOptimizer.class);

	/**
	 * ClassGraph scans this package and its subpackages, so a rule class placed anywhere else is
	 * never found.
	 */
	private static final String RULES_PACKAGE = "com.bellano.kvdt.optimizer.rules";

	/**
	 * Each code list ends in a space so that lists can be joined with "+". fachgruppen trims the
	 * result and splits it into two-digit codes.
	 */
	private static final String HA = "01 02 03 ";
	private static final String KIA = "34 35 36 37 38 39 40 41 42 43 44 45 46 ";
	private static final String INTERNIST = "23 24 25 26 27 28 29 30 31 ";
	private static final String CHIR = "06 07 08 09 11 12 13 14 ";
	private static final String ORTHO = "10 11 ";
	private static final String GYN = "15 16 17 18 ";
	private static final String HAUT = "21 ";
	private static final String URO = "67 ";
	/**
	 * KBV Fachgruppen (the LANR's 8th and 9th digits) that each ApkModus names. DEFAULT has none:
	 * any doctor's APK counts.
	 */
	private static final Map<ApkModus, LanrSuffixPredicate> FACHGRUPPEN = new EnumMap<>(ApkModus.class);

	static {
		// A modus without an entry here, such as DEFAULT, gets null from FACHGRUPPEN.get, and
		// findApk then accepts any doctor.
		fachgruppen(ApkModus.AUGE, "05");
		fachgruppen(ApkModus.CHIRURGIE, CHIR);
		fachgruppen(ApkModus.DERMATOLOGIE, HAUT);
		fachgruppen(ApkModus.FACHARZT, "04 05 06 07 08 09 10 11 12 13 14 15 16 17 18 19 20 21 22 " + INTERNIST
				+ "32 33 40 41 42 43 44 45 46 47 48 49 50 51 52 53 54 55 56 57 58 59 60 61 62 63 64 65 66 67");
		fachgruppen(ApkModus.GASTRO, "26");
		fachgruppen(ApkModus.ORTHOPAEDIE, ORTHO);
		fachgruppen(ApkModus.GYNAEKOLOGIE, GYN);
		fachgruppen(ApkModus.HA_KIA_INTERNISTALLE, HA + KIA + INTERNIST);
		fachgruppen(ApkModus.HAUSARZT, HA);
		fachgruppen(ApkModus.HAUSARZT_DERMATOLOGIE_INTERNISTOSP, HA + HAUT + "23");
		fachgruppen(ApkModus.HAUSARZT_UROLOGIE, HA + URO);
		fachgruppen(ApkModus.HAUSARZT_GASTRO_URO_GYN, HA + "26 " + URO + GYN);
		fachgruppen(ApkModus.HAUSARZT_INTERNIST, HA + INTERNIST);
		fachgruppen(ApkModus.HAUSARZT_KINDERARZT, HA + KIA);
		fachgruppen(ApkModus.HA_INTERNIST_URO_CHIR_HAUT, HA + INTERNIST + URO + CHIR + HAUT);
		fachgruppen(ApkModus.HA_INTERNIST_URO_CHIR_GYN, HA + INTERNIST + URO + CHIR + GYN);
		fachgruppen(ApkModus.HA_DERMATOLOGIE, HA + HAUT);
		fachgruppen(ApkModus.NEUROCHIRURGIE, "52");
		fachgruppen(ApkModus.NEUROLOGIE, "51 53");
		fachgruppen(ApkModus.HNO, "19");
		fachgruppen(ApkModus.J_UNTERSUCHUNG_POTENTIAL, HA + KIA);
		fachgruppen(ApkModus.J_UNTERSUCHUNG_POTENTIAL_KA, KIA);
		fachgruppen(ApkModus.KARDIOLOGIE, "28");
		fachgruppen(ApkModus.KINDERARZT, KIA);
		fachgruppen(ApkModus.PSYCHIATRIE, "47 51 58 59");
		fachgruppen(ApkModus.STRAHLENTHERAPIE, "65");
		fachgruppen(ApkModus.U_UNTERSUCHUNG, HA + KIA);
		fachgruppen(ApkModus.U_UNTERSUCHUNG_POTENTIAL, HA + KIA);
		fachgruppen(ApkModus.U_UNTERSUCHUNG_POTENTIAL_KA, KIA);
		fachgruppen(ApkModus.UROLOGIE_STRAHLENTHERAPIE, URO + "65");
		fachgruppen(ApkModus.CHIRURGIE_DERMA_PNEUMO_MKG_NERVEN_ORTHO_URO, CHIR + HAUT + "30 50 51 " + ORTHO + URO);
		fachgruppen(ApkModus.HA_ORTHO, HA + ORTHO);
		fachgruppen(ApkModus.HA_ORTHO_DERMATOLOGIE, HA + ORTHO + HAUT);
		fachgruppen(ApkModus.KARDIO_PNEUMO_NEURO, "28 30 51 53");
	}

	/**
	 * The string is split on runs of spaces after trimming. For example, HA + URO is "01 02 03 67
	 * ", which becomes the four codes 01, 02, 03 and 67.
	 */
	private static void fachgruppen(ApkModus modus, String codes) {
		FACHGRUPPEN.put(modus, new LanrSuffixPredicate(codes.trim().split(" +")));
	}

	/**
	 * The settings supply the enabled categories, the run type and the showPotential flag.
	 */
	private final PatientOptimizerSettings settings;

	public PatientOptimizer(PatientOptimizerSettings settings) {
		this.settings = settings;
	}

	/**
	 * One enabled @Rules class with its rules that apply to this run and its per-patient
	 * prerequisites.
	 */
	private record RuleSet(Class<?> type, RuleCategory category, List<Method> prerequisites, List<Method> rules) {
	}

	public void optimize(KVDTData data, ActionConsumer consumer) {
		// The code sets are loaded again on every call, before any prerequisite or rule runs.
		loadCodeSets();
		RuleContext context = new RuleContext(settings, data);
		List<RuleSet> ruleSets = findRuleSets(context);

		// freeze is called on each patient before any rule sees that patient.
		for (Patient patient : data.getPatients()) {
			patient.freeze();
			for (RuleSet ruleSet : ruleSets) {
				// If a per-patient prerequisite fails, this class's rules are skipped for this
				// patient only.
				if (holds(ruleSet.prerequisites(), context, patient)) {
					ruleSet.rules().forEach(rule -> applyRule(context, ruleSet, rule, patient));
				}
			}
		}
		// This is a second pass, so no action reaches the consumer until rules have run for all
		// patients.
		for (Patient patient : data.getPatients()) {
			patient.getActionsConsolidated().forEach(consumer::accept);
		}
	}

	/**
	 * The contracts' chronic lists all read the one chronic list, the oncology lists the one
	 * oncology list: one ICD-10-GM code per line.
	 */
	private static void loadCodeSets() {
		// All ten chronic lists read the same resource, and each call opens a fresh stream.
		ChronicCodeSets.loadChronic(resource("ICD/Chroniker.txt"));
		ChronicCodeSets.loadBayernAokChronic(resource("ICD/Chroniker.txt"));
		ChronicCodeSets.loadBayernBkkChronic(resource("ICD/Chroniker.txt"));
		ChronicCodeSets.loadBayernIkkChronic(resource("ICD/Chroniker.txt"));
		ChronicCodeSets.loadBayernBoschBkkChronic(resource("ICD/Chroniker.txt"));
		ChronicCodeSets.loadHessenAokChronic(resource("ICD/Chroniker.txt"));
		ChronicCodeSets.loadWestfalenLippeAokChronic(resource("ICD/Chroniker.txt"));
		ChronicCodeSets.loadWestfalenLippeIkkChronic(resource("ICD/Chroniker.txt"));
		ChronicCodeSets.loadWestfalenLippeEkChronic(resource("ICD/Chroniker.txt"));
		ChronicCodeSets.loadSpectrumKChronic(resource("ICD/Chroniker.txt"));
		ChronicCodeSets.loadBayernAokOncology(resource("ICD/Onkologie.txt"));
		ChronicCodeSets.loadBayernEkOncology(resource("ICD/Onkologie.txt"));
	}

	private static InputStream resource(String name) {
		// The path is resolved by the class loader, so it is relative to the classpath root and
		// has no leading slash.
		return PatientOptimizer.class.getClassLoader().getResourceAsStream(name);
	}

	/**
	 * Scans the rules package, runs each enabled class's (RuleContext) prerequisites once and keeps
	 * the rules that this run's settings and quartale allow.
	 */
	private List<RuleSet> findRuleSets(RuleContext context) {
		List<RuleSet> ruleSets = new ArrayList<>();
		// enableAnnotationInfo is needed for getClassesWithAnnotation. Try-with-resources closes
		// the scan result once the classes are loaded.
		try (ScanResult scan = new ClassGraph().enableAnnotationInfo().acceptPackages(RULES_PACKAGE).scan()) {
			for (ClassInfo info : scan.getClassesWithAnnotation(Rules.class)) {
				Class<?> type = info.loadClass();
				RuleCategory category = type.getAnnotation(Rules.class).value();
				if (!settings.getEnabledCategories().contains(category)) {
					continue;
				}
				// getDeclaredMethods returns methods in no fixed order. Sorting them by name makes
				// rules run in a stable order, and it also decides which prerequisite ruleDatas
				// puts into each RuleData.
				List<Method> methods = new ArrayList<>(Arrays.asList(type.getDeclaredMethods()));
				methods.sort(Comparator.comparing(Method::getName));
				// This lets private static methods be invoked. Every prerequisite, rule and config
				// method is invoked with a null target, so each must be static.
				methods.forEach(method -> method.setAccessible(true));

				// Prerequisites are split by arity. Those with one parameter (RuleContext) are run
				// here once per class; those with two (RuleContext, Patient) are kept for each
				// patient.
				List<Method> prerequisites = methods.stream().filter(m -> m.isAnnotationPresent(RulePrerequisite.class)).toList();
				// If any context-level prerequisite fails, the whole class is dropped for this
				// run.
				if (!holds(prerequisites.stream().filter(m -> m.getParameterCount() == 1).toList(), context, null)) {
					continue;
				}
				List<Method> rules = methods.stream()
						.filter(m -> m.isAnnotationPresent(Rule.class) && applies(m, context))
						.toList();
				ruleSets.add(new RuleSet(type, category,
						prerequisites.stream().filter(m -> m.getParameterCount() == 2).toList(), rules));
			}
		}
		return ruleSets;
	}

	/**
	 * All prerequisites must hold. One that throws counts as failed; anything but an
	 * OptimizerException is logged.
	 */
	private static boolean holds(List<Method> prerequisites, RuleContext context, Patient patient) {
		for (Method prerequisite : prerequisites) {
			try {
				// A null patient selects the one-argument call. findRuleSets passes only
				// one-parameter methods with a null patient.
				Object result = patient == null ? prerequisite.invoke(null, context) : prerequisite.invoke(null, context, patient);
				// Any result other than Boolean.TRUE fails the check, including false, null or a
				// non-Boolean. An empty list holds.
				if (!Boolean.TRUE.equals(result)) {
					return false;
				}
			} catch (InvocationTargetException e) {
				if (!(e.getCause() instanceof OptimizerException)) {
					// SLF4J treats the trailing cause as the exception and logs its stack trace
					// after filling the two placeholders.
					LOG.error("Fehler in Voraussetzung {}.{}", prerequisite.getDeclaringClass().getName(), prerequisite.getName(), e.getCause());
				}
				return false;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return true;
	}

	private boolean applies(Method method, RuleContext context) {
		if (method.getAnnotation(Rule.class).disabled()) {
			return false;
		}
		if (method.isAnnotationPresent(SkipRuleInSingleMode.class) && settings.getRunType() == RunType.SINGLE) {
			return false;
		}
		RuleRequirement requirement = method.getAnnotation(RuleRequirement.class);
		if (requirement == null) {
			return true;
		}
		// The billing quartal must lie inside the inclusive range from the start date's quartal to
		// the end date's quartal.
		if (context.billingQuartal.compareTo(quartal(requirement.startDate())) < 0
				|| context.billingQuartal.compareTo(quartal(requirement.endDate())) > 0) {
			return false;
		}
		for (Quartale quartale : requirement.value()) {
			// Each listed Quartale is resolved against the billing quartal. All of the resolved
			// quartale must be present in the imported data.
			if (!context.kvdtData.getQuartale().containsAll(Quartale.resolveQuartale(quartale, context.billingQuartal))) {
				return false;
			}
		}
		return true;
	}

	private static Quartal quartal(RuleDate date) {
		// This maps a month to its quarter. Month 1 gives (0)/3+1 = 1, month 5 gives 4/3+1 = 2,
		// and month 12 gives 11/3+1 = 4.
		return Quartal.get(date.year(), (date.month() - 1) / 3 + 1);
	}

	/**
	 * Runs one rule for every config, day and code it asks for. The code passed in is the action's
	 * input unless the rule sets its own; a returned String is its gnr. Its actions are added only
	 * when no call threw.
	 */
	private void applyRule(RuleContext context, RuleSet ruleSet, Method method, Patient patient) {
		// The rule runs once per combination of config, day and code, and each combination gets a
		// fresh Action.
		Rule rule = method.getAnnotation(Rule.class);
		Class<?>[] types = method.getParameterTypes();
		List<Action> actions = new ArrayList<>();
		try {
			for (RuleData ruleData : ruleDatas(ruleSet, rule, method)) {
				// Without a Date parameter the day list is a single null, so the loop runs once
				// and the Action gets a null date. Codes work the same way.
				for (Date day : Arrays.asList(types).contains(Date.class) ? days(context, patient) : Collections.<Date>singletonList(null)) {
					for (String code : Arrays.asList(types).contains(String.class) ? codes(rule) : Collections.<String>singletonList(null)) {
						// The Action exists before the call so that a rule taking an Action
						// parameter can change it.
						Action action = new Action(patient, ruleData);
						action.setDatum(day);
						action.setInput(code);

						Object[] args = new Object[types.length];
						for (int i = 0; i < types.length; i++) {
							if (types[i] == RuleContext.class) {
								args[i] = context;
							} else if (types[i] == Patient.class) {
								args[i] = patient;
							} else if (types[i] == Date.class) {
								args[i] = day;
							} else if (types[i] == String.class) {
								args[i] = code;
							} else if (types[i] == Action.class) {
								args[i] = action;
							} else {
								// Any parameter type not listed above receives the RuleData's
								// config.
								args[i] = ruleData.getConfig();
							}
						}

						Object result = method.invoke(null, args);
						// A String result becomes the gnr, and a ScheinLeistung result supplies
						// the APK. Boolean.TRUE keeps the action as it is. Any other result, such
						// as false or null, drops this combination.
						if (result instanceof String gnr) {
							action.setGnr(gnr);
						} else if (result instanceof ScheinLeistung leistung) {
							action.setAPK(new APK(leistung));
						} else if (!Boolean.TRUE.equals(result)) {
							continue;
						}

						// If the rule did not supply an APK, one is looked up through the rule's
						// ApkModus, limited to the day when there is one.
						if (action.getAPK() == null) {
							action.setAPK(findApk(context, patient, rule.apk(), day));
						}
						// Potential actions are kept only when the settings ask to show them.
						if (action.getActionType() != ActionType.POTENTIAL || settings.isShowPotential()) {
							actions.add(action);
						}
					}
				}
			}
		} catch (InvocationTargetException e) {
			// A failure in any combination discards every action this rule produced for this
			// patient, including combinations that had already succeeded.
			if (!(e.getCause() instanceof OptimizerException)) {
				LOG.error("Fehler in Regel {}.{}", method.getDeclaringClass().getName(), method.getName(), e.getCause());
			}
			return;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		// This is reached only when every combination finished without throwing.
		patient.getActions().addAll(actions);
	}

	/**
	 * The codes of the rule's gnr list; an entry ending in "*" stands for the catalogue's codes
	 * that start with it (of the rule's contract, where it names one).
	 */
	private static List<String> codes(Rule rule) {
		List<String> codes = new ArrayList<>();
		// Entries are separated by "|". For example, "03000|0300*" yields 03000 followed by every
		// catalogue code that starts with 0300.
		for (String code : rule.gnr().split("\\|")) {
			if (!code.endsWith("*")) {
				codes.add(code);
				continue;
			}
			String prefix = code.substring(0, code.length() - 1);
			// KEIN_HZV reads the general EBM list. Any other contract reads the codes listed under
			// its Vertragsidentifikator.
			codes.addAll(rule.hzv() == Hzv.KEIN_HZV ? EBM.listGnrStartWith(prefix)
					: EBM.listGnrStartWithHzv(prefix, rule.hzv().getVertragsIdentifikator()));
		}
		return codes;
	}

	/**
	 * One RuleData, or with a config parameter one for each element of that type that the class's
	 * @RuleConfigs method returns.
	 */
	private static List<RuleData> ruleDatas(RuleSet ruleSet, Rule rule, Method method) throws InvocationTargetException, IllegalAccessException {
		// This is the first per-patient prerequisite in name order, or null when the class has
		// none.
		Method prerequisite = ruleSet.prerequisites().isEmpty() ? null : ruleSet.prerequisites().get(0);
		// The config type is the first parameter that can be assigned to FluentBase.
		Class<?> configType = Arrays.stream(method.getParameterTypes())
				.filter(FluentBase.class::isAssignableFrom)
				.findFirst().orElse(null);
		if (configType == null) {
			return List.of(new RuleData(rule, ruleSet.category(), prerequisite, method));
		}
		List<RuleData> ruleDatas = new ArrayList<>();
		// Every static @RuleConfigs method of the class is called. Only list elements of the
		// parameter's type become RuleData, so if none match, the rule never runs.
		for (Method configs : ruleSet.type().getDeclaredMethods()) {
			if (configs.isAnnotationPresent(RuleConfigs.class) && Modifier.isStatic(configs.getModifiers())) {
				configs.setAccessible(true);
				// An exception here reaches applyRule's catch, which drops the rule for this
				// patient.
				for (Object config : (List<?>) configs.invoke(null)) {
					if (configType.isInstance(config)) {
						ruleDatas.add(new RuleData(rule, ruleSet.category(), prerequisite, method, (FluentBase<?>) config));
					}
				}
			}
		}
		return ruleDatas;
	}

	/**
	 * The days on which the patient has Leistungen in the billing quartal, in order.
	 */
	private static List<Date> days(RuleContext context, Patient patient) {
		// distinct keeps the first occurrence of each date in getLeistungen order. Date.equals
		// compares exact milliseconds, so two times on the same day count as separate days.
		return patient.getLeistungen(context.billingQuartal).stream()
				.map(ScheinLeistung::getDatum)
				.distinct()
				.toList();
	}

	/**
	 * The patient's first APK in the billing quartal, by a doctor of the modus' Fachgruppen and on
	 * the rule's day where it has one.
	 */
	private static APK findApk(RuleContext context, Patient patient, ApkModus modus, Date day) {
		LanrSuffixPredicate fachgruppen = FACHGRUPPEN.get(modus);
		// A modus without an entry in FACHGRUPPEN accepts every Leistung.
		Predicate<ScheinLeistung> filter = fachgruppen != null ? fachgruppen::matches : l -> true;
		return day != null
				? patient.getAPK(false, context.billingQuartal, 1, filter, day)
				: patient.getAPK(false, context.billingQuartal, 1, filter);
	}
}
