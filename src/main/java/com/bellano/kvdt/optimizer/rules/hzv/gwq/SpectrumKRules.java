/*
 * Static billing-check predicates for one HzV contract, with no state apart from the constant
 * ikList. Two @RulePrerequisite methods narrow the scope. The first tests the KV through
 * RuleContext. The second requires a patient whose IK is in ikList, who is an HzV patient and who
 * holds the BUNDESWEIT_BKKSPECTRUM contract. Every @Rule method returns true when its finding
 * applies, reading services and diagnoses for context.billingQuartal and, where @RuleRequirement
 * lists further quarters, for quartalMinus1 to quartalMinus3 or a Quartal range helper. Methods
 * marked daily take a Date and judge that one day, and two methods take an Action and store an APK
 * on it before answering.
 */
package com.bellano.kvdt.optimizer.rules.hzv.gwq;

import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;
import static com.bellano.kvdt.optimizer.misc.Hzv.BUNDESWEIT_BKKSPECTRUM;
import java.util.Date;
import com.bellano.kvdt.model.Quartal;
import java.util.Arrays;
import static com.bellano.kvdt.optimizer.misc.Hzv.WL_EK;
import static com.bellano.kvdt.optimizer.misc.Quartale.AQ;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_VORJAHR;
import static com.bellano.kvdt.optimizer.misc.Quartale.BIS_VORVORJAHR;
import static com.bellano.kvdt.optimizer.misc.Quartale.VQ;
import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;

/**
 * Nothing in the class is instantiated or changed: each rule only reads the Patient and
 * RuleContext handed to it, so no rule depends on another having run first. The only writes are to
 * the Action objects that two rules receive. Service codes are passed as pipe-separated strings,
 * mostly wrapped by BUNDESWEIT_BKKSPECTRUM.gnr(...). The statically imported
 * BUNDESWEIT_BKKSPECTRUM and the qualified Hzv.BUNDESWEIT_BKKSPECTRUM are the same constant, so
 * both spellings below query the same contract.
 */
@Rules(RuleCategory.HZV)
public class SpectrumKRules {
	/**
	 * Eighteen nine-digit identifiers joined into one pipe-separated string and handed whole to
	 * patient.hasIk. Every segment after the first starts with its own "|", so the result has no
	 * leading or trailing separator. A new entry must be appended as another "|..." segment.
	 * Dropping a pipe would fuse two entries into one eighteen-digit token that matches neither.
	 */
	private static final String ikList = "102122557"
			+ "|103725364"
			+ "|106431572"
			+ "|101931440"
			+ "|105723301"
			+ "|101922757"
			+ "|102031410"
			+ "|103526615"
			+ "|107832012"
			+ "|108036577"
			+ "|107829563"
			+ "|102122660"
			+ "|103523440"
			+ "|106329225"
			+ "|108035612"
			+ "|106492393"
			+ "|102137985"
			+ "|108036441";

	/**
	 * A prerequisite that takes only the context, so for one run it gives the same answer for
	 * every patient. It is true only when context.isKv matches the single KV name literal.
	 */
	@RulePrerequisite
	public static boolean isWestfalenLippe(RuleContext context) {
		return context.isKv("Westfalen-Lippe");
	}

	/**
	 * The three tests are joined with && and run left to right. A patient whose IK is not in
	 * ikList therefore never reaches isHzvPatient or hasHzvVertrag. An HzV patient with a listed
	 * IK but a different HzV contract still yields false, because hasHzvVertrag is asked for
	 * BUNDESWEIT_BKKSPECTRUM specifically.
	 */
	@RulePrerequisite
	public static boolean isBkkSpectrumPatient(RuleContext context, Patient patient) {
		// Verkürzer: Diese Regel wird nur für BKK Spectrum Patienten ausgeführt
		return patient.hasIk(ikList) && context.isHzvPatient(patient)
				&& patient.hasHzvVertrag(Hzv.BUNDESWEIT_BKKSPECTRUM);
	}

	/**
	 * Counts the contract's 0003 entries in the billing quarter. One entry gives 1 > 1 = false,
	 * and two entries give 2 > 1 = true, which raises the ENTFERNEN finding. The rule does not
	 * look at days or doctors, only the quarter total.
	 */
	@Rule(name = "HzV spectrumK Behandlungspauschale Chroniker (0003) einmal im Behandlungsfall abrechenbar", //
			action = ActionType.ENTFERNEN, //
			gnr = "0003", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement(Quartale.AQ)
	public static boolean isBillingRepeated(RuleContext context, Patient patient) {
		return patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0003"),
				context.billingQuartal) > 1;
	}

	/**
	 * Returns true only when 0003 is billed in the quarter and none of the listed diagnoses is
	 * present. Any single listed code short-circuits to false, whatever services exist. This
	 * hasDiagnose call passes no "G" argument, unlike the surgery and prevention rules further
	 * down, so it uses the two-argument form of the lookup.
	 */
	@Rule(name = "HzV spectrumK Behandlungspauschale Chroniker (0003) benötigt eine Chroniker Diagnose", //
			action = ActionType.UEBERPRUEFEN, //
			gnr = "0003", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement({ Quartale.AQ })
	public static boolean requiresChronicDiagnosis(RuleContext context, Patient patient) {
		// The diagnosis list is one string literal built from many concatenated segments, each
		// continuing segment starting with "|". If the leading pipe of a segment were lost, for
		// example before A66.6, the neighbouring codes would become "A54.4A66.6" and neither code
		// would match any more. Codes appear at three-, four- and five-character depth exactly as
		// written, so a new code must be added in the same written form as the others.
		if (patient.hasDiagnose(
				"A06.5|A06.7|A20.1|A20.2|A21.2|A22.0|A22.1|A26.0|A31.1|A32.0|A36.3|A42.0|A43.0|A43.1|A44.1|A46|A48.1|A54.4"
						+ "|A66.6|B01.2|B05.2|B33.4|B38.0|B38.1|B38.2|B38.3|B39.1|B39.2|B40.0|B40.1|B40.2|B40.3|B41.0|B43.0"
						+ "|B43.2|B45.2|B46.3|B55.1|B58.3|B67.1|B78.1|C00.0|C00.1|C00.2|C00.3|C00.4|C00.5|C00.6|C00.8|C00.9"
						+ "|C01|C02.0|C02.1|C02.2|C02.3|C02.4|C02.8|C02.9|C03.0|C03.1|C03.9|C04.0|C04.1|C04.8|C04.9|C05.0|C05.1"
						+ "|C05.2|C05.8|C05.9|C06.0|C06.1|C06.2|C06.8|C06.9|C07|C08.0|C08.1|C08.8|C08.9|C09.0|C09.1|C09.8|C09.9"
						+ "|C10.0|C10.1|C10.2|C10.3|C10.4|C10.8|C10.9|C11.0|C11.1|C11.2|C11.3|C11.8|C11.9|C12|C13.0|C13.1|C13.2"
						+ "|C13.8|C13.9|C14.0|C14.2|C14.8|C15.0|C15.1|C15.2|C15.3|C15.4|C15.5|C15.8|C15.9|C16.0|C16.1|C16.2|C16.3"
						+ "|C16.4|C16.5|C16.6|C16.8|C16.9|C17.0|C17.1|C17.2|C17.3|C17.8|C17.9|C18.0|C18.1|C18.2|C18.3|C18.4|C18.5"
						+ "|C18.6|C18.7|C18.8|C18.9|C19|C20|C21.0|C21.1|C21.2|C21.8|C22.0|C22.1|C22.2|C22.3|C22.4|C22.7|C22.9|C23"
						+ "|C24.0|C24.1|C24.8|C24.9|C25.0|C25.1|C25.2|C25.3|C25.4|C25.7|C25.8|C25.9|C26.0|C26.1|C26.8|C26.9|C30.0"
						+ "|C30.1|C31.0|C31.1|C31.2|C31.3|C31.8|C31.9|C32.0|C32.1|C32.2|C32.3|C32.8|C32.9|C33|C34.0|C34.1|C34.2"
						+ "|C34.3|C34.8|C34.9|C37|C38.0|C38.1|C38.2|C38.3|C38.4|C38.8|C39.0|C39.8|C39.9|C40.0|C40.1|C40.2|C40.3"
						+ "|C40.8|C40.9|C41.01|C41.02|C41.1|C41.2|C41.30|C41.31|C41.32|C41.4|C41.8|C41.9|C45.0|C45.1|C45.2|C45.7"
						+ "|C45.9|C46.0|C46.1|C46.2|C46.3|C46.7|C46.8|C46.9|C47.0|C47.1|C47.2|C47.3|C47.4|C47.5|C47.6|C47.8|C47.9"
						+ "|C48.0|C48.1|C48.2|C48.8|C49.0|C49.1|C49.2|C49.3|C49.4|C49.5|C49.6|C49.8|C49.9|C50.0|C50.1|C50.2|C50.3"
						+ "|C50.4|C50.5|C50.6|C50.8|C50.9|C60.0|C60.1|C60.2|C60.8|C60.9|C61|C62.0|C62.1|C62.9|C63.0|C63.1|C63.2"
						+ "|C63.7|C63.8|C63.9|C64|C65|C66|C67.0|C67.1|C67.2|C67.3|C67.4|C67.5|C67.6|C67.7|C67.8|C67.9|C68.0|C68.1"
						+ "|C68.8|C68.9|C69.0|C69.1|C69.2|C69.3|C69.4|C69.5|C69.6|C69.8|C69.9|C70.0|C70.1|C70.9|C71.0|C71.1|C71.2"
						+ "|C71.3|C71.4|C71.5|C71.6|C71.7|C71.8|C71.9|C72.0|C72.1|C72.2|C72.3|C72.4|C72.5|C72.8|C72.9|C74.0|C74.1"
						+ "|C74.9|C75.1|C75.2|C75.3|C76.0|C76.1|C76.2|C76.3|C76.4|C76.5|C76.7|C76.8|C77.0|C77.1|C77.2|C77.3|C77.4"
						+ "|C77.5|C77.8|C77.9|C78.0|C78.1|C78.2|C78.3|C78.4|C78.5|C78.6|C78.7|C78.8|C79.0|C79.1|C79.2|C79.3|C79.4"
						+ "|C79.5|C79.6|C79.7|C79.81|C79.82|C79.83|C79.84|C79.85|C79.86|C79.88|C79.9|C80.0|C80.9|C81.0|C81.1|C81.2"
						+ "|C81.3|C81.4|C81.7|C81.9|C82.0|C82.1|C82.2|C82.3|C82.4|C82.5|C82.6|C82.7|C82.9|C83.0|C83.1|C83.3|C83.5"
						+ "|C83.7|C83.8|C83.9|C84.0|C84.1|C84.4|C84.5|C84.6|C84.7|C84.8|C84.9|C85.1|C85.2|C85.7|C85.9|C86.0|C86.1"
						+ "|C86.2|C86.3|C86.4|C86.5|C86.6|C88.00|C88.01|C88.20|C88.21|C88.30|C88.31|C88.40|C88.41|C88.70|C88.71|C88.90"
						+ "|C88.91|C90.00|C90.01|C90.10|C90.11|C90.20|C90.21|C90.30|C90.31|C91.00|C91.01|C91.10|C91.11|C91.30|C91.31"
						+ "|C91.40|C91.41|C91.50|C91.51|C91.60|C91.61|C91.70|C91.71|C91.80|C91.81|C91.90|C91.91|C92.00|C92.01|C92.10"
						+ "|C92.11|C92.20|C92.21|C92.30|C92.31|C92.40|C92.41|C92.50|C92.51|C92.60|C92.61|C92.70|C92.71|C92.80|C92.81"
						+ "|C92.90|C92.91|C93.00|C93.01|C93.10|C93.11|C93.30|C93.31|C93.70|C93.71|C93.90|C93.91|C94.00|C94.01|C94.20"
						+ "|C94.21|C94.30|C94.31|C94.40|C94.41|C94.60|C94.61|C94.70|C94.71|C94.8|C95.00|C95.01|C95.10|C95.11|C95.70"
						+ "|C95.71|C95.8|C95.90|C95.91|C96.0|C96.2|C96.4|C96.5|C96.6|C96.7|C96.8|C96.9|C97|D05.1|D37.0|D37.1|D37.2"
						+ "|D37.3|D37.4|D37.5|D37.6|D37.70|D37.78|D37.9|D38.0|D38.1|D38.2|D38.3|D38.4|D38.5|D38.6|D39.0|D39.1|D39.2"
						+ "|D39.7|D39.9|D40.0|D40.1|D40.7|D40.9|D41.0|D41.1|D41.2|D41.3|D41.4|D41.7|D41.9|D42.0|D42.1|D42.9|D43.0"
						+ "|D43.1|D43.2|D43.3|D43.4|D43.7|D43.9|D44.0|D44.1|D44.2|D44.3|D44.4|D44.5|D44.6|D44.7|D44.8|D44.9|D47.0"
						+ "|D47.1|D47.2|D47.3|D47.4|D47.5|D47.7|D47.9|D48.0|D48.1|D48.2|D48.3|D48.4|D48.5|D48.6|D48.7|D48.9|E10.01"
						+ "|E10.11|E10.20|E10.21|E10.30|E10.31|E10.40|E10.41|E10.50|E10.51|E10.60|E10.61|E10.72|E10.73|E10.74|E10.75"
						+ "|E10.80|E10.81|E10.90|E10.91|E11.01|E11.11|E11.20|E11.21|E11.30|E11.31|E11.40|E11.41|E11.50|E11.51|E11.60"
						+ "|E11.61|E11.72|E11.73|E11.74|E11.75|E11.80|E11.81|E11.90|E11.91|E12.01|E12.11|E12.20|E12.21|E12.30|E12.31"
						+ "|E12.40|E12.41|E12.50|E12.51|E12.60|E12.61|E12.72|E12.73|E12.74|E12.75|E12.80|E12.81|E12.90|E12.91|E13.01"
						+ "|E13.11|E13.20|E13.21|E13.30|E13.31|E13.40|E13.41|E13.50|E13.51|E13.60|E13.61|E13.72|E13.73|E13.74|E13.75"
						+ "|E13.80|E13.81|E13.90|E13.91|E14.01|E14.11|E14.20|E14.21|E14.30|E14.31|E14.40|E14.41|E14.50|E14.51|E14.60"
						+ "|E14.61|E14.72|E14.73|E14.74|E14.75|E14.80|E14.81|E14.90|E14.91|E84.0|E84.1|E84.80|E84.87|E84.88|E84.9|E89.0"
						+ "|E89.1|E89.2|E89.3|E89.4|E89.5|E89.6|E89.8|E89.9|F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9"
						+ "|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F03|F04|F05.1|F06.5|F06.6|F06.8|F06.9|F09|F10.0|F10.1|F10.2|F10.3|F10.4"
						+ "|F10.5|F10.6|F10.7|F10.8|F10.9|F11.0|F11.1|F11.2|F11.3|F11.4|F11.5|F11.6|F11.7|F11.8|F11.9|F12.0|F12.1|F12.2"
						+ "|F12.3|F12.4|F12.5|F12.6|F12.7|F12.8|F12.9|F13.0|F13.1|F13.2|F13.3|F13.4|F13.5|F13.6|F13.7|F13.8|F13.9|F14.0"
						+ "|F14.1|F14.2|F14.3|F14.4|F14.5|F14.6|F14.7|F14.8|F14.9|F15.0|F15.1|F15.2|F15.3|F15.4|F15.5|F15.6|F15.7|F15.8"
						+ "|F15.9|F16.0|F16.1|F16.2|F16.3|F16.4|F16.5|F16.6|F16.7|F16.8|F16.9|F18.0|F18.1|F18.2|F18.3|F18.4|F18.5|F18.6"
						+ "|F18.7|F18.8|F18.9|F19.0|F19.1|F19.2|F19.3|F19.4|F19.5|F19.6|F19.7|F19.8|F19.9|F20.0|F20.1|F20.2|F20.3|F20.4"
						+ "|F20.5|F20.6|F20.8|F20.9|F21|F22.0|F22.8|F22.9|F23.0|F23.1|F23.2|F23.3|F23.8|F23.9|F24|F25.0|F25.1|F25.2"
						+ "|F25.8|F25.9|F28|F29|F30.0|F30.1|F30.2|F30.8|F30.9|F31.0|F31.1|F31.2|F31.3|F31.4|F31.5|F31.6|F31.7|F31.8"
						+ "|F31.9|F32.0|F32.1|F32.2|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4|F34.0|F34.1|F34.8|F34.9|F40.00|F40.01|F40.1"
						+ "|F40.2|F40.8|F40.9|F41.0|F41.1|F41.2|F41.3|F41.8|F41.9|F43.1|F45.40|F45.41|F50.00|F50.01|F50.08|F50.1|F50.2"
						+ "|F50.3|F50.4|F50.5|F50.8|F50.9|F60.0|F60.1|F60.2|F60.30|F60.31|F60.4|F60.5|F60.6|F60.7|F60.8|F60.9|F61|F62.0"
						+ "|F62.1|F62.80|F62.88|F62.9|F63.0|F63.1|F63.2|F63.3|F63.8|F63.9|F68.1|F68.8|F69|G10|G11.0|G11.1|G11.2|G11.3"
						+ "|G11.4|G11.8|G11.9|G12.0|G12.1|G12.2|G12.8|G12.9|G13.0|G13.1|G13.2|G13.8|G20.00|G20.01|G20.10|G20.11|G20.20"
						+ "|G20.21|G20.90|G20.91|G21.0|G21.1|G21.2|G21.3|G21.4|G21.8|G21.9|G22|G23.0|G23.1|G23.2|G23.3|G23.8|G23.9|G24.0"
						+ "|G24.1|G24.2|G24.3|G24.4|G24.5|G24.8|G24.9|G25.0|G25.1|G25.2|G25.3|G25.4|G25.5|G25.6|G25.80|G25.81|G25.88|G25.9"
						+ "|G26|G30.0|G30.1|G30.8|G30.9|G31.0|G31.1|G31.2|G31.82|G31.9|G32.0|G32.8|G35.0|G35.10|G35.11|G35.20|G35.21|G35.30"
						+ "|G35.31|G35.9|G36.0|G36.1|G36.8|G36.9|G37.0|G37.1|G37.2|G37.3|G37.4|G37.5|G37.8|G37.9|G40.00|G40.01|G40.02"
						+ "|G40.08|G40.09|G40.1|G40.2|G40.3|G40.4|G40.5|G40.6|G40.7|G40.8|G40.9|G41.0|G41.1|G41.2|G41.8|G41.9|G46.0|G46.1"
						+ "|G46.2|G46.3|G46.4|G46.5|G46.6|G46.7|G59.0|G60.0|G60.1|G60.2|G60.3|G60.8|G60.9|G61.0|G61.1|G61.8|G61.9|G62.0"
						+ "|G62.1|G62.2|G62.80|G62.88|G62.9|G63.0|G63.1|G63.2|G63.3|G63.4|G63.5|G63.6|G63.8|G64|G71.0|G71.1|G71.2|G71.3"
						+ "|G71.8|G71.9|G72.0|G72.1|G72.2|G72.3|G72.4|G72.80|G72.88|G72.9|G73.4|G73.5|G73.6|G73.7|G80.0|G80.1|G80.2"
						+ "|G80.3|G80.4|G80.8|G80.9|G81.0|G81.1|G81.9|G82.00|G82.01|G82.02|G82.03|G82.09|G82.10|G82.11|G82.12|G82.13"
						+ "|G82.19|G82.20|G82.21|G82.22|G82.23|G82.29|G82.30|G82.31|G82.32|G82.33|G82.39|G82.40|G82.41|G82.42|G82.43"
						+ "|G82.49|G82.50|G82.51|G82.52|G82.53|G82.59|G82.60|G82.61|G82.62|G82.63|G82.64|G82.65|G82.66|G82.67|G82.69"
						+ "|G83.0|G83.1|G83.2|G83.3|G83.40|G83.41|G83.49|G83.5|G83.6|G83.8|G83.9|G91.0|G91.1|G91.20|G91.21|G91.29|G91.3"
						+ "|G91.8|G91.9|G93.1|G93.5|G93.6|G93.7|G93.80|G94.0|G94.1|G94.2|G94.3|G95.0|G95.10|G95.18|G95.2|G95.80|G95.81"
						+ "|G95.82|G95.83|G95.84|G95.85|G95.88|G95.9|G97.2|G99.2|I05.0|I05.1|I05.2|I05.8|I05.9|I06.0|I06.1|I06.2|I06.8"
						+ "|I06.9|I07.0|I07.1|I07.2|I07.8|I07.9|I08.0|I08.1|I08.2|I08.3|I08.8|I08.9|I11.00|I11.01|I12.00|I12.01|I12.90"
						+ "|I12.91|I13.00|I13.01|I13.10|I13.11|I13.20|I13.21|I13.90|I13.91|I20.0|I20.1|I20.8|I20.9|I21.0|I21.1|I21.2|I21.3"
						+ "|I21.4|I21.9|I22.0|I22.1|I22.8|I22.9|I23.0|I23.1|I23.2|I23.3|I23.4|I23.5|I23.6|I23.8|I24.0|I24.1|I24.8|I24.9"
						+ "|I25.0|I25.10|I25.11|I25.12|I25.13|I25.14|I25.15|I25.16|I25.19|I25.20|I25.21|I25.22|I25.29|I25.3|I25.4|I25.5|I25.6"
						+ "|I25.8|I25.9|I26.0|I26.9|I27.0|I27.1|I27.20|I27.28|I27.8|I27.9|I28.0|I28.1|I28.8|I28.9|I34.0|I34.1|I34.2|I34.80"
						+ "|I34.88|I34.9|I35.0|I35.1|I35.2|I35.8|I35.9|I36.0|I36.1|I36.2|I36.8|I36.9|I37.0|I37.1|I37.2|I37.8|I37.9|I38|I39.0"
						+ "|I39.1|I39.2|I39.3|I39.4|I39.8|I42.0|I42.1|I42.2|I42.3|I42.4|I42.5|I42.6|I42.7|I42.80|I42.88|I42.9|I43.0|I43.1"
						+ "|I43.2|I43.8|I46.0|I47.0|I47.1|I47.2|I48.0|I48.1|I48.2|I48.3|I48.4|I48.9|I49.0|I49.4|I50.00|I50.01|I50.02|I50.03"
						+ "|I50.04|I50.05|I50.11|I50.12|I50.13|I50.14|I50.19|I50.9|I51.4|I51.5|I60.0|I60.1|I60.2|I60.3|I60.4|I60.5|I60.6"
						+ "|I60.7|I60.8|I60.9|I61.0|I61.1|I61.2|I61.3|I61.4|I61.5|I61.6|I61.8|I61.9|I62.00|I62.01|I62.02|I62.09|I62.1|I62.9"
						+ "|I63.0|I63.1|I63.2|I63.3|I63.4|I63.5|I63.6|I63.8|I63.9|I64|I67.4|I67.80|I69.0|I69.1|I69.2|I69.3|I69.4|I69.8"
						+ "|I70.0|I70.1|I70.20|I70.21|I70.22|I70.23|I70.24|I70.25|I70.26|I70.29|I70.8|I70.9|I73.1|I73.8|I73.9|I77.0|I77.1"
						+ "|I77.2|I77.3|I77.4|I77.5|I77.6|I77.8|I77.9|I79.2|I79.8|I97.0|J10.0|J11.0|J12.0|J12.1|J12.2|J12.3|J12.8|J12.9"
						+ "|J13|J14|J15.0|J15.1|J15.2|J15.3|J15.4|J15.5|J15.6|J15.7|J15.8|J15.9|J16.0|J16.8|J17.0|J17.1|J17.2|J17.3|J17.8"
						+ "|J18.0|J18.1|J18.2|J18.8|J18.9|J43.0|J43.1|J43.2|J43.8|J43.9|J44.00|J44.01|J44.02|J44.03|J44.09|J44.10|J44.11"
						+ "|J44.12|J44.13|J44.19|J44.80|J44.81|J44.82|J44.83|J44.89|J44.90|J44.91|J44.92|J44.93|J44.99|J47|J69.0|J69.1|J69.8"
						+ "|J80.01|J80.02|J80.03|J80.09|J81|J85.0|J85.1|J85.2|J85.3|J86.0|J86.9|J95.0|J95.1|J95.2|J95.3|J95.4|J95.5|J95.80"
						+ "|J95.81|J95.82|J95.88|J96.00|J96.01|J96.09|J96.10|J96.11|J96.19|J96.90|J96.91|J96.99|J98.2|J98.3|J98.7|K52.0|K62.7"
						+ "|K91.1|K91.2|K91.3|K91.5|L00.0|L00.1|L01.0|L01.1|L02.0|L02.1|L02.2|L02.3|L02.4|L02.8|L02.9|L03.01|L03.02|L03.10"
						+ "|L03.11|L03.2|L03.3|L03.8|L03.9|L04.0|L04.1|L04.2|L04.3|L04.8|L04.9|L05.0|L05.9|L08.0|L08.1|L08.8|L08.9|L40.0"
						+ "|L40.1|L40.2|L40.3|L40.4|L40.5|L40.70|L40.8|L40.9|L41.0|L41.1|L41.3|L41.4|L41.5|L41.8|L41.9|L88|L94.5|L97|L98.4"
						+ "|M00.00|M00.01|M00.02|M00.03|M00.04|M00.05|M00.06|M00.07|M00.08|M00.09|M00.10|M00.11|M00.12|M00.13|M00.14|M00.15"
						+ "|M00.16|M00.17|M00.18|M00.19|M00.20|M00.21|M00.22|M00.23|M00.24|M00.25|M00.26|M00.27|M00.28|M00.29|M00.80|M00.81"
						+ "|M00.82|M00.83|M00.84|M00.85|M00.86|M00.87|M00.88|M00.89|M00.90|M00.91|M00.92|M00.93|M00.94|M00.95|M00.96|M00.97"
						+ "|M00.98|M00.99|M01.00|M01.01|M01.02|M01.03|M01.04|M01.05|M01.06|M01.07|M01.08|M01.09|M01.30|M01.31|M01.32|M01.33"
						+ "|M01.34|M01.35|M01.36|M01.37|M01.38|M01.39|M01.40|M01.41|M01.42|M01.43|M01.44|M01.45|M01.46|M01.47|M01.48|M01.49"
						+ "|M01.50|M01.51|M01.52|M01.53|M01.54|M01.55|M01.56|M01.57|M01.58|M01.59|M01.60|M01.61|M01.62|M01.63|M01.64|M01.65"
						+ "|M01.66|M01.67|M01.68|M01.69|M01.80|M01.81|M01.82|M01.83|M01.84|M01.85|M01.86|M01.87|M01.88|M01.89|M03.00|M03.01"
						+ "|M03.02|M03.03|M03.04|M03.05|M03.06|M03.07|M03.08|M03.09|M03.20|M03.21|M03.22|M03.23|M03.24|M03.25|M03.26|M03.27"
						+ "|M03.28|M03.29|M05.00|M05.01|M05.02|M05.03|M05.04|M05.05|M05.06|M05.07|M05.08|M05.09|M05.10|M05.11|M05.12|M05.13"
						+ "|M05.14|M05.15|M05.16|M05.17|M05.18|M05.19|M05.20|M05.21|M05.22|M05.23|M05.24|M05.25|M05.26|M05.27|M05.28|M05.29"
						+ "|M05.30|M05.31|M05.32|M05.33|M05.34|M05.35|M05.36|M05.37|M05.38|M05.39|M05.80|M05.81|M05.82|M05.83|M05.84|M05.85"
						+ "|M05.86|M05.87|M05.88|M05.89|M05.90|M05.91|M05.92|M05.93|M05.94|M05.95|M05.96|M05.97|M05.98|M05.99|M06.00|M06.01"
						+ "|M06.02|M06.03|M06.04|M06.05|M06.06|M06.07|M06.08|M06.09|M06.10|M06.11|M06.12|M06.13|M06.14|M06.15|M06.16|M06.17"
						+ "|M06.18|M06.19|M06.20|M06.21|M06.22|M06.23|M06.24|M06.25|M06.26|M06.27|M06.28|M06.29|M06.30|M06.31|M06.32|M06.33"
						+ "|M06.34|M06.35|M06.36|M06.37|M06.38|M06.39|M06.40|M06.41|M06.42|M06.43|M06.44|M06.45|M06.46|M06.47|M06.48|M06.49"
						+ "|M06.80|M06.81|M06.82|M06.83|M06.84|M06.85|M06.86|M06.87|M06.88|M06.89|M06.90|M06.91|M06.92|M06.93|M06.94|M06.95"
						+ "|M06.96|M06.97|M06.98|M06.99|M07.00|M07.04|M07.07|M07.09|M07.10|M07.11|M07.12|M07.13|M07.14|M07.15|M07.16|M07.17"
						+ "|M07.18|M07.19|M07.2|M07.30|M07.31|M07.32|M07.33|M07.34|M07.35|M07.36|M07.37|M07.38|M07.39|M08.00|M08.01|M08.02"
						+ "|M08.03|M08.04|M08.05|M08.06|M08.07|M08.08|M08.09|M08.10|M08.11|M08.12|M08.13|M08.14|M08.15|M08.16|M08.17|M08.18"
						+ "|M08.19|M08.20|M08.21|M08.22|M08.23|M08.24|M08.25|M08.26|M08.27|M08.28|M08.29|M08.3|M08.40|M08.41|M08.42|M08.43"
						+ "|M08.44|M08.45|M08.46|M08.47|M08.48|M08.49|M08.70|M08.71|M08.72|M08.73|M08.74|M08.75|M08.76|M08.77|M08.78|M08.79"
						+ "|M08.80|M08.81|M08.82|M08.83|M08.84|M08.85|M08.86|M08.87|M08.88|M08.89|M08.90|M08.91|M08.92|M08.93|M08.94|M08.95"
						+ "|M08.96|M08.97|M08.98|M08.99|M09.00|M09.01|M09.02|M09.03|M09.04|M09.05|M09.06|M09.07|M09.08|M09.09|M09.10|M09.11"
						+ "|M09.12|M09.13|M09.14|M09.15|M09.16|M09.17|M09.18|M09.19|M09.20|M09.21|M09.22|M09.23|M09.24|M09.25|M09.26|M09.27"
						+ "|M09.28|M09.29|M09.80|M09.81|M09.82|M09.83|M09.84|M09.85|M09.86|M09.87|M09.88|M09.89|M12.30|M12.31|M12.32|M12.33"
						+ "|M12.34|M12.35|M12.36|M12.37|M12.38|M12.39|M16.0|M16.1|M16.2|M16.3|M16.4|M16.5|M16.6|M16.7|M16.9|M17.0|M17.1|M17.2"
						+ "|M17.3|M17.4|M17.5|M17.9|M19.05|M19.25|M19.85|M19.95|M30.0|M30.1|M30.2|M30.3|M30.8|M31.0|M31.1|M31.3|M31.4|M31.5"
						+ "|M31.6|M31.7|M31.8|M31.9|M32.0|M32.1|M32.8|M32.9|M33.0|M33.1|M33.2|M33.9|M34.0|M34.1|M34.2|M34.8|M34.9|M35.0|M35.1"
						+ "|M35.2|M35.3|M35.4|M35.5|M35.6|M35.7|M35.8|M35.9|M36.0|M36.8|M45.00|M45.01|M45.02|M45.03|M45.04|M45.05|M45.06|M45.07"
						+ "|M45.08|M45.09|M46.00|M46.01|M46.02|M46.03|M46.04|M46.05|M46.06|M46.07|M46.08|M46.09|M46.20|M46.21|M46.22|M46.23|M46.24"
						+ "|M46.25|M46.26|M46.27|M46.28|M46.29|M46.80|M46.81|M46.82|M46.83|M46.84|M46.85|M46.86|M46.87|M46.88|M46.89|M46.90|M46.91"
						+ "|M46.92|M46.93|M46.94|M46.95|M46.96|M46.97|M46.98|M46.99|M48.00|M48.01|M48.02|M48.03|M48.04|M48.05|M48.06|M48.07|M48.08"
						+ "|M48.09|M48.40|M48.41|M48.42|M48.43|M48.44|M48.45|M48.46|M48.47|M48.48|M48.49|M48.50|M48.51|M48.52|M48.53|M48.54|M48.55"
						+ "|M48.56|M48.57|M48.58|M48.59|M49.30|M49.31|M49.32|M49.33|M49.34|M49.35|M49.36|M49.37|M49.38|M49.39|M49.40|M49.41|M49.42"
						+ "|M49.43|M49.44|M49.45|M49.46|M49.47|M49.48|M49.49|M49.50|M49.51|M49.52|M49.53|M49.54|M49.55|M49.56|M49.57|M49.58|M49.59"
						+ "|M49.80|M49.81|M49.82|M49.83|M49.84|M49.85|M49.86|M49.87|M49.88|M49.89|M72.60|M72.61|M72.62|M72.63|M72.64|M72.65|M72.66"
						+ "|M72.67|M72.68|M72.69|M80.00|M80.01|M80.02|M80.03|M80.04|M80.05|M80.06|M80.07|M80.08|M80.09|M80.10|M80.11|M80.12|M80.13"
						+ "|M80.14|M80.15|M80.16|M80.17|M80.18|M80.19|M80.20|M80.21|M80.22|M80.23|M80.24|M80.25|M80.26|M80.27|M80.28|M80.29|M80.30"
						+ "|M80.31|M80.32|M80.33|M80.34|M80.35|M80.36|M80.37|M80.38|M80.39|M80.40|M80.41|M80.42|M80.43|M80.44|M80.45|M80.46|M80.47"
						+ "|M80.48|M80.49|M80.50|M80.51|M80.52|M80.53|M80.54|M80.55|M80.56|M80.57|M80.58|M80.59|M80.80|M80.81|M80.82|M80.83|M80.84"
						+ "|M80.85|M80.86|M80.87|M80.88|M80.89|M80.90|M80.91|M80.92|M80.93|M80.94|M80.95|M80.96|M80.97|M80.98|M80.99|M81.00|M81.01"
						+ "|M81.02|M81.03|M81.04|M81.05|M81.06|M81.07|M81.08|M81.09|M81.10|M81.11|M81.12|M81.13|M81.14|M81.15|M81.16|M81.17|M81.18"
						+ "|M81.19|M81.20|M81.21|M81.22|M81.23|M81.24|M81.25|M81.26|M81.27|M81.28|M81.29|M81.30|M81.31|M81.32|M81.33|M81.34|M81.35"
						+ "|M81.36|M81.37|M81.38|M81.39|M81.40|M81.41|M81.42|M81.43|M81.44|M81.45|M81.46|M81.47|M81.48|M81.49|M81.50|M81.51|M81.52"
						+ "|M81.53|M81.54|M81.55|M81.56|M81.57|M81.58|M81.59|M81.60|M81.65|M81.66|M81.67|M81.69|M81.80|M81.81|M81.82|M81.83|M81.84"
						+ "|M81.85|M81.86|M81.87|M81.88|M81.89|M81.90|M81.91|M81.92|M81.93|M81.94|M81.95|M81.96|M81.97|M81.98|M81.99|M82.00|M82.01"
						+ "|M82.02|M82.03|M82.04|M82.05|M82.06|M82.07|M82.08|M82.09|M82.10|M82.11|M82.12|M82.13|M82.14|M82.15|M82.16|M82.17|M82.18"
						+ "|M82.19|M82.80|M82.81|M82.82|M82.83|M82.84|M82.85|M82.86|M82.87|M82.88|M82.89|M84.40|M84.41|M84.42|M84.43|M84.44|M84.45"
						+ "|M84.46|M84.47|M84.48|M84.49|M86.00|M86.01|M86.02|M86.03|M86.04|M86.05|M86.06|M86.07|M86.08|M86.09|M86.10|M86.11|M86.12"
						+ "|M86.13|M86.14|M86.15|M86.16|M86.17|M86.18|M86.19|M86.20|M86.21|M86.22|M86.23|M86.24|M86.25|M86.26|M86.27|M86.28|M86.29"
						+ "|M86.30|M86.31|M86.32|M86.33|M86.34|M86.35|M86.36|M86.37|M86.38|M86.39|M86.40|M86.41|M86.42|M86.43|M86.44|M86.45|M86.46"
						+ "|M86.47|M86.48|M86.49|M86.50|M86.51|M86.52|M86.53|M86.54|M86.55|M86.56|M86.57|M86.58|M86.59|M86.60|M86.61|M86.62|M86.63"
						+ "|M86.64|M86.65|M86.66|M86.67|M86.68|M86.69|M86.80|M86.81|M86.82|M86.83|M86.84|M86.85|M86.86|M86.87|M86.88|M86.89|M86.90"
						+ "|M86.91|M86.92|M86.93|M86.94|M86.95|M86.96|M86.97|M86.98|M86.99|M87.00|M87.01|M87.02|M87.03|M87.04|M87.05|M87.06|M87.07"
						+ "|M87.08|M87.09|M87.20|M87.21|M87.22|M87.23|M87.24|M87.25|M87.26|M87.27|M87.28|M87.29|M87.30|M87.31|M87.32|M87.33|M87.34"
						+ "|M87.35|M87.36|M87.37|M87.38|M87.39|M87.80|M87.81|M87.82|M87.83|M87.84|M87.85|M87.86|M87.87|M87.88|M87.89|M87.90|M87.91"
						+ "|M87.92|M87.93|M87.94|M87.95|M87.96|M87.97|M87.98|M87.99|M90.30|M90.31|M90.32|M90.33|M90.34|M90.35|M90.36|M90.37|M90.38"
						+ "|M90.39|M90.40|M90.41|M90.42|M90.43|M90.44|M90.45|M90.46|M90.47|M90.48|M90.49|M90.50|M90.51|M90.52|M90.53|M90.54|M90.55"
						+ "|M90.56|M90.57|M90.58|M90.59|M90.70|M90.71|M90.72|M90.73|M90.74|M90.75|M90.76|M90.77|M90.78|M90.79|M96.6|M99.20|M99.21"
						+ "|M99.22|M99.23|M99.24|M99.29|M99.30|M99.31|M99.32|M99.33|M99.34|M99.39|M99.40|M99.41|M99.42|M99.43|M99.44|M99.49|M99.50"
						+ "|M99.51|M99.52|M99.53|M99.59|M99.60|M99.61|M99.62|M99.63|M99.64|M99.69|M99.70|M99.71|M99.72|M99.73|M99.74|M99.79|N00.0"
						+ "|N00.1|N00.2|N00.3|N00.4|N00.5|N00.6|N00.7|N00.8|N00.9|N01.0|N01.1|N01.2|N01.3|N01.4|N01.5|N01.6|N01.7|N01.8|N01.9"
						+ "|N03.0|N03.1|N03.2|N03.3|N03.4|N03.5|N03.6|N03.7|N03.8|N03.9|N04.0|N04.1|N04.2|N04.3|N04.4|N04.5|N04.6|N04.7|N04.8"
						+ "|N04.9|N05.0|N05.1|N05.2|N05.3|N05.4|N05.5|N05.6|N05.7|N05.8|N05.9|N06.2|N06.3|N06.4|N06.5|N06.7|N07.0|N07.1|N07.2"
						+ "|N07.3|N07.4|N07.5|N07.6|N07.7|N07.8|N07.9|N08.0|N08.1|N08.2|N08.3|N08.4|N08.5|N08.8|N10|N11.0|N11.1|N11.8|N11.9"
						+ "|N12|N14.0|N14.1|N14.2|N14.3|N14.4|N15.0|N15.8|N15.9|N16.0|N16.1|N16.2|N16.3|N16.4|N16.8|N17.01|N17.02|N17.03"
						+ "|N17.09|N17.11|N17.12|N17.13|N17.19|N17.21|N17.22|N17.23|N17.29|N17.81|N17.82|N17.83|N17.89|N17.91|N17.92|N17.93"
						+ "|N17.99|N18.1|N18.2|N18.3|N18.4|N18.5|N18.80|N18.89|N18.9|N19|N25.0|N25.1|N25.8|N25.9|N26|N27.0|N27.1|N27.9|N31.0"
						+ "|N31.1|N31.2|N31.80|N31.81|N31.82|N31.88|N31.9|N49.80|N76.80|N99.0|N99.1|N99.2|N99.3|N99.4|N99.5|N99.8|N99.9|O24.0"
						+ "|O24.1|O24.2|O24.3|O24.4|O24.9|Q00.0|Q00.1|Q00.2|Q01.0|Q01.1|Q01.2|Q01.8|Q01.9|Q02|Q03.0|Q03.1|Q03.8|Q03.9|Q04.0"
						+ "|Q04.1|Q04.2|Q04.3|Q04.4|Q04.5|Q04.6|Q04.8|Q04.9|Q05.0|Q05.1|Q05.2|Q05.3|Q05.4|Q05.5|Q05.6|Q05.7|Q05.8|Q05.9|Q06.0"
						+ "|Q06.1|Q06.2|Q06.3|Q06.4|Q06.8|Q06.9|Q07.0|Q07.8|Q07.9|Q21.0|Q21.2|Q21.3|Q21.4|Q21.80|Q21.88|Q22.0|Q22.1|Q22.2"
						+ "|Q22.3|Q22.4|Q22.5|Q22.6|Q22.8|Q22.9|Q23.0|Q23.1|Q23.2|Q23.3|Q23.4|Q23.8|Q23.9|Q24.0|Q24.1|Q24.2|Q25.1|Q25.2|Q25.3"
						+ "|Q25.4|Q25.5|Q26.0|Q26.1|Q26.2|Q26.3|Q26.4|Q26.5|Q26.6|Q26.8|Q26.9|Q61.1|Q85.0|Q85.1|Q85.8|Q85.9|Q89.3|R52.1|R52.2"
						+ "|S12.0|S12.1|S12.21|S12.22|S12.23|S12.24|S12.25|S12.7|S14.0|S14.10|S14.11|S14.12|S14.13|S14.70|S14.71|S14.72|S14.73"
						+ "|S14.74|S14.75|S14.76|S14.77|S14.78|S18|S22.00|S22.01|S22.02|S22.03|S22.04|S22.05|S22.06|S22.1|S24.0|S24.10|S24.11"
						+ "|S24.12|S24.70|S24.71|S24.72|S24.73|S24.74|S24.75|S24.76|S24.77|S32.00|S32.01|S32.02|S32.03|S32.04|S32.05|S32.1|S32.2"
						+ "|S32.7|S32.82|S34.0|S34.10|S34.11|S34.18|S34.30|S34.31|S34.38|S34.70|S34.71|S34.72|S34.73|S34.74|S34.75|S34.76|S34.77"
						+ "|S48.0|S48.1|S48.9|S58.0|S58.1|S58.9|S68.0|S68.1|S68.2|S68.3|S68.4|S68.8|S68.9|S78.0|S78.1|S78.9|S88.0|S88.1|S88.9"
						+ "|S98.0|S98.1|S98.2|S98.3|S98.4|T05.0|T05.1|T05.2|T05.3|T05.4|T05.5|T05.6|T05.8|T05.9|T08.0|T08.1|T09.3|T11.6|T13.6"
						+ "|T81.1|T81.4|T81.7|T82.0|T82.1|T82.2|T82.3|T82.4|T82.5|T82.6|T82.7|T82.8|T82.9|T83.0|T83.1|T83.2|T83.3|T83.4|T83.5"
						+ "|T83.6|T83.8|T83.9|T84.00|T84.01|T84.02|T84.03|T84.04|T84.05|T84.06|T84.07|T84.08|T84.10|T84.11|T84.12|T84.13|T84.14"
						+ "|T84.15|T84.16|T84.18|T84.20|T84.28|T84.3|T84.4|T84.5|T84.6|T84.7|T84.8|T84.9|T85.0|T85.1|T85.2|T85.3|T85.4|T85.50"
						+ "|T85.51|T85.52|T85.53|T85.54|T85.59|T85.6|T85.71|T85.72|T85.73|T85.74|T85.75|T85.76|T85.78|T85.81|T85.82|T85.83|T85.88"
						+ "|T85.9|T87.0|T87.1|T87.2|T87.3|T87.4|T87.5|T87.6|T91.3|U04.9|Z49.0|Z49.1|Z49.2|Z99.2",
				context.billingQuartal)) {
			// A patient with any listed diagnosis gets no finding at all, even if 0003 is missing
			// or repeated; other rules handle those cases.
			return false;
		}
		// Reached only when no listed diagnosis exists, so this flags a quarter where 0003 was
		// billed without one.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0003"), context.billingQuartal);
	}

	/**
	 * Both guards must pass before any LANR is read. The first requires 0003 in the quarter, and
	 * the second requires 0004 or 0005 in the quarter. getLeistung is therefore only asked for
	 * codes already confirmed present. A patient with 0003 but neither 0004 nor 0005 returns false
	 * here.
	 */
	@Rule(name = "HzV spectrumK Behandlungspauschale Chroniker (0003) nur vom Betreuarzt abrechenbar", //
			action = ActionType.ENTFERNEN, //
			gnr = "0003", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isOnlyBilledByTreatingDoctor(RuleContext context, Patient patient) {
		if (!patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0003"), context.billingQuartal)) {
			return false;
		}
		if (!patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal)) {
			return false;
		}
		// Compares the LANR on the entry getLeistung returns for 0003 with the LANR on the entry
		// it returns for 0004|0005, both with the 1L argument. With 0003 under LANR X and 0004
		// under X the rule fires; with 0004 under Y it does not.
		return patient.getLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0003"), 1L, context.billingQuartal).getLanr()
				.equals(patient.getLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), 1L, context.billingQuartal)
						.getLanr());
	}

	/**
	 * Code 0000 is what this check counts as the patient contact. Any 0000 entry in the quarter
	 * ends the check with false. Only when 0000 is absent and 0003 is present is the result true.
	 */
	@Rule(name = "HzV spectrumK Behandlungspauschale Chroniker (0003) benötigt mind. 1 Arzt-Patienten-Kontakt", //
			action = ActionType.ENTFERNEN, //
			gnr = "0003", hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement({ Quartale.AQ })
	public static boolean lacksPatientContact(RuleContext context, Patient patient) {
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal)) {
			return false;
		}
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0003"), context.billingQuartal);
	}
/*Vertreterpauschale / Zielauftrag*/
	@Rule(
		name = "HzV spectrumK Vertreterpauschale (0004) nur 1 Mal im Behandlungsfall abrechenbar",
		action = ActionType.ENTFERNEN,
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		gnr = "0004")
	@RuleRequirement(Quartale.AQ)
	public static boolean exceedsVertreterpauschaleLimit(RuleContext context, Patient patient) {
		// Counts only plain 0004 in the billing quarter, so a second 0004 gives 2 > 1 and is
		// flagged. Entries of 0005 do not add to this count.
		return patient.getLeistungCount(BUNDESWEIT_BKKSPECTRUM.gnr("0004"), context.billingQuartal) > 1;
	}
	
	/**
	 * Both hasLeistung calls are limited to the same tag, so 0004 and 0005 on different days of
	 * the quarter never fire this rule. The && stops at the first missing code.
	 */
	@Rule(
		name = "HzV spectrumK Vertreterpauschale (0004) am Behandlungstag nicht mit Zielauftragspauschale (0005) abrechenbar",
		action = ActionType.UEBERPRUEFEN,
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		gnr = "0005",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasVertreterAndZielauftrag(RuleContext context, Patient patient, Date tag) {
		return patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0004"), context.billingQuartal, tag) && patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0005"), context.billingQuartal, tag);
	}
	
	/**
	 * Same shape as the 0003 contact check: any 0000 in the quarter gives false. Otherwise the
	 * result is whether 0004 was billed in that quarter.
	 */
	@Rule(
		name = "HzV spectrumK Vertreterpauschale (0004) benötigt mind. 1 Arzt-Patienten-Kontakt",
		action = ActionType.ENTFERNEN,
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		gnr = "0004")
	@RuleRequirement(Quartale.AQ)
	public static boolean lacksPatientContact0004(RuleContext context, Patient patient) {
		if (patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal)) {
			return false;
		}
		return patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0004"), context.billingQuartal);
	}
	
	/**
	 * Same pattern for 0005: no 0000 in the quarter and 0005 present gives true. A quarter with
	 * 0000 on any day clears it, whatever day 0005 falls on.
	 */
	@Rule(
		name = "HzV spectrumK Zielauftragspauschale (0005) benötigt mind. 1 Arzt-Patienten-Kontakt",
		action = ActionType.ENTFERNEN,
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		gnr = "0005")
	@RuleRequirement(Quartale.AQ)
	public static boolean lacksPatientContact0005(RuleContext context, Patient patient) {
		if (patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal)) {
			return false;
		}
		return patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0005"), context.billingQuartal);
	}
	/*Kleinchirurgischer Eingriff*/
	@Rule(
			name = "HzV spectrumK Kleinchirurgischer Eingriff höchstens 5 mal am Behandlungstag abrechenbar",
			action = ActionType.ENTFERNEN,
			hzv = BUNDESWEIT_BKKSPECTRUM,
			gnr = "02300/02301/02302/02300B/02301B/02302B/02300C/02301C/02302C/02300D/02301D/02302D/02300E/02301E/02302E",
			daily = true)
		@RuleRequirement(Quartale.AQ)
		public static boolean exceedsSmallSurgeryDailyLimit(RuleContext context, Patient patient, Date tag) {
			// Counts all fifteen small-surgery codes together on the given day, the three base
			// codes each with no suffix or with B, C, D or E. The limit only fires when the count
			// exceeds 5 and one of the listed D22/T01 diagnoses is present with the "G" qualifier.
			// For example, six entries on one day with D22.0 present gives 6 > 5 and true. Six
			// entries with no listed diagnosis is left to the simultaneous-surgery rule.
			return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("02300|02301|02302|02300B|02301B|02302B|02300C|02301C|02302C|02300D|02301D|02302D|02300E|02301E|02302E"), context.billingQuartal, tag) > 5 &&
					patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G",context.billingQuartal);
		}
	
	@Rule(
		name = "HzV spectrumK Kleinchirurgischer Eingriff am Behandlungstag mehrfach nebeneinander ohne entsprechende Diagnose nicht abrechenbar",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02300|02301|02302|02300B|02301B|02302B|02300C|02301C|02302C|02300D|02301D|02302D|02300E|02301E|02302E",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasUnjustifiedSimultaneousSurgery(RuleContext context, Patient patient, Date tag, String gnr) {
		// The extra gnr parameter selects the single code being counted, so only repeats of that
		// exact code on the day matter. Two 02301 entries without a listed diagnosis give 2 > 1
		// and a true result. One 02300 plus one 02301 gives a count of 1 for each code and never
		// fires. The negated hasDiagnose means any listed diagnosis clears the finding.
		return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr(gnr), context.billingQuartal, tag) > 1 &&
				!(patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G",context.billingQuartal));
	}
	
	// Chirurgischer Eingriff I
	
	@Rule(
			name = "HzV spectrumK Kleinchirurgischer Eingriff I (02300) zweiter Eingriff in 02300B umsetzen",
			action = ActionType.UEBERPRUEFEN,
			gnr = "02300",
			hzv = BUNDESWEIT_BKKSPECTRUM,
			daily = true)
		@RuleRequirement(Quartale.AQ)
		public static boolean hasSecondSurgery02300(RuleContext context, Patient patient, Date tag) {
			// Fires at exactly two plain 02300 entries on the day, with a listed diagnosis,
			// prompting the second to be recoded as 02300B. At three plain entries the == 2 test
			// fails, and the third-surgery rule, which also counts 02300B, takes over.
			return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("02300"), context.billingQuartal, tag) == 2 &&
					patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
		}
	
	@Rule(
		name = "HzV spectrumK Kleinchirurgischer Eingriff I zweiter Eingriff (02300B) nur neben 02300 abrechenbar",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02300B",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean isSecondSurgery02300BAlone(RuleContext context, Patient patient, Date tag) {
		// True when 02300B appears on the day without a plain 02300 that day and a listed
		// diagnosis exists. If 02300 is also present, the negation makes the whole expression
		// false.
		return patient.hasLeistung("02300B", context.billingQuartal, tag) &&
				!patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("02300"), context.billingQuartal, tag) &&
				patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9 ", "G", context.billingQuartal);
	}
	
	@Rule(
		name = "HzV spectrumK Kleinchirurgischer Eingriff I dritter Eingriff in 02300C umsetzen",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02300|02300B",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasThirdSurgery02300(RuleContext context, Patient patient, Date tag) {
		// Counts 02300 and 02300B together, so the ladder works before or after recoding. Two
		// 02300 plus one 02300B, or three plain 02300, both give 3 and fire. After the third entry
		// is recoded to 02300C it leaves the counted set, the count drops to 2 and this rule stops
		// firing.
		return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("02300|02300B"), context.billingQuartal, tag) == 3 &&
				patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
	}
	
	@Rule(
		name = "HzV spectrumK Kleinchirurgischer Eingriff I vierter Eingriff in 02300D umsetzen",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02300|02300B|02300C",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasFourthSurgery02300(RuleContext context, Patient patient, Date tag) {
		// Widens the counted set by 02300C. A day with 02300, 02300B, 02300C and a second 02300
		// gives 4 and prompts recoding to 02300D. Once recoded, the count of this set falls back
		// to 3.
		return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("02300|02300B|02300C"), context.billingQuartal, tag) == 4 &&
				patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
	}
	
	@Rule(
		name = "HzV spectrumK Kleinchirurgischer Eingriff I fünfter Eingriff in 02300E umsetzen",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02300|02300B|02300C|02300D",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasFifthSurgery02300(RuleContext context, Patient patient, Date tag) {
		// Counts 02300 through 02300D. With those four plus another 02300 the count is 5,
		// suggesting 02300E. Because 02300E is not in the set, recoding lowers the count to 4 and
		// ends the finding. The daily limit rule separately caps the total at five across all
		// fifteen codes.
		return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("02300|02300B|02300C|02300D"), context.billingQuartal, tag) == 5 &&
				patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
	}
	
	// Chirurgischer Eingriff II
	
	@Rule(
			name = "HzV spectrumK Kleinchirurgischer Eingriff II (02301) zweiter Eingriff in 02301B umsetzen",
			action = ActionType.UEBERPRUEFEN,
			gnr = "02301",
			hzv = BUNDESWEIT_BKKSPECTRUM,
			daily = true)
		@RuleRequirement(Quartale.AQ)
		public static boolean hasSecondSurgery02301(RuleContext context, Patient patient, Date tag) {
			// Same two-entry test as for 02300, applied to plain 02301 only, and it still needs
			// one of the listed diagnoses.
			return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("02301"), context.billingQuartal, tag) == 2 &&
					patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
		}
	
	@Rule(
		name = "HzV GWQ Kleinchirurgischer Eingriff II zweiter Eingriff (02301B) nur neben 02301 abrechenbar",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02301B",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean isSecondSurgery02301BAlone(RuleContext context, Patient patient, Date tag) {
		// True when 02301B is on the day, plain 02301 is not, and a listed diagnosis exists. Both
		// service lookups use the same day, so a 02301 on another day of the quarter does not
		// clear this finding.
		return patient.hasLeistung("02301B", context.billingQuartal, tag) &&
				!patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("02301"), context.billingQuartal, tag) &&
				patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
	}
	
	@Rule(
		name = "HzV spectrumK Kleinchirurgischer Eingriff II dritter Eingriff in 02301C umsetzen",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02301|02301B",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasThirdSurgery02301(RuleContext context, Patient patient, Date tag) {
		// Counts 02301 and 02301B together and fires at exactly 3. Once the third is recoded to
		// 02301C it drops out of the counted set and the count returns to 2.
		return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("02301|02301B"), context.billingQuartal, tag) == 3 &&
				patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
	}
	
	@Rule(
		name = "HzV spectrumK Kleinchirurgischer Eingriff II vierter Eingriff in 02301D umsetzen",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02301|02301B|02301C",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasFourthSurgery02301(RuleContext context, Patient patient, Date tag) {
		// Adds 02301C to the counted set and fires at exactly 4, prompting 02301D for the fourth
		// entry.
		return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("02301|02301B|02301C"), context.billingQuartal, tag) == 4 &&
				patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
	}
	
	@Rule(
		name = "HzV spectrumK Kleinchirurgischer Eingriff II fünfter Eingriff in 02301E umsetzen",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02301|02301B|02301C|02301D",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasFifthSurgery02301(RuleContext context, Patient patient, Date tag) {
		// Counts 02301 through 02301D and fires at 5. 02301E is outside the set, so recoding the
		// fifth entry ends the finding.
		return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("02301|02301B|02301C|02301D"), context.billingQuartal, tag) == 5 &&
				patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
	}

	// Chirurgischer Eingriff III
	
	@Rule(
			name = "HzV spectrumK Kleinchirurgischer Eingriff III (02302) zweiter Eingriff in 02302B umsetzen",
			action = ActionType.UEBERPRUEFEN,
			gnr = "02302",
			hzv = BUNDESWEIT_BKKSPECTRUM,
			daily = true)
		@RuleRequirement(Quartale.AQ)
		public static boolean hasSecondSurgery02302(RuleContext context, Patient patient, Date tag) {
			// Exactly two plain 02302 entries on the day with a listed diagnosis prompt recoding
			// the second as 02302B.
			return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("02302"), context.billingQuartal, tag) == 2 &&
					patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
		}
	
	@Rule(
		name = "HzV spectrumK Kleinchirurgischer Eingriff III zweiter Eingriff (02302B) nur neben 02302 abrechenbar",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02302B",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean isSecondSurgery02302BAlone(RuleContext context, Patient patient, Date tag) {
		// True when 02302B stands on the day without plain 02302 and a listed diagnosis exists.
		// The same-day restriction applies to both service lookups.
		return patient.hasLeistung("02302B", context.billingQuartal, tag) &&
				!patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("02302"), context.billingQuartal, tag) &&
				patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
	}
	
	@Rule(
		name = "HzV spectrumK Kleinchirurgischer Eingriff III dritter Eingriff in 02302C umsetzen",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02302|02302B",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasThirdSurgery02302(RuleContext context, Patient patient, Date tag) {
		// Counts 02302 and 02302B together and fires at exactly 3, prompting 02302C.
		return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("02302|02302B"), context.billingQuartal, tag) == 3 &&
				patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
	}
	
	@Rule(
		name = "HzV spectrumK Kleinchirurgischer Eingriff III vierter Eingriff in 02302D umsetzen",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02302|02302B|02302C",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasFourthSurgery02302(RuleContext context, Patient patient, Date tag) {
		// Counts 02302, 02302B and 02302C and fires at exactly 4, prompting 02302D.
		return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("02302|02302B|02302C"), context.billingQuartal, tag) == 4 &&
				patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
	}
	
	@Rule(
		name = "HzV spectrumK Kleinchirurgischer Eingriff III fünfter Eingriff in 02302E umsetzen",
		action = ActionType.UEBERPRUEFEN,
		gnr = "02302|02302B|02302C|02302D",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasFifthSurgery02302(RuleContext context, Patient patient, Date tag) {
		// Counts 02302 through 02302D and fires at 5. 02302E is not counted, so recoding the fifth
		// entry removes the finding.
		return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("02302|02302B|02302C|02302D"), context.billingQuartal, tag) == 5 &&
				patient.hasDiagnose("D22.0|D22.1|D22.2|D22.3|D22.4|D22.5|D22.6|D22.7|D22.9|T01.0|T01.1|T01.2|T01.3|T01.6|T01.8|T01.9", "G", context.billingQuartal);
	}
	
/*GOP01100	      Unvorhergesehene ärztliche  Inanspruchnahme I*/
	
	@Rule(
		name = "HzV spectrumK Unvorhergesehene Inanspruchnahme I und II am Behandlungstag nicht neben 0005 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "0005",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasUnforeseenWithZielauftrag(RuleContext context, Patient patient, Date tag) {
		// Needs 0005 and at least one of the six unforeseen-visit codes (01100 or 01101, each with
		// no suffix, B or C) on the same day. A pairing spread over two different days of the
		// quarter does not fire.
		return patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0005"), context.billingQuartal, tag) && patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01100|01100B|01100C|01101|01101B|01101C"), context.billingQuartal, tag);
	}
	

	@Rule(
			name = "HzV spectrumK Unvorhergesehene Inanspruchnahme I (2. am gleichen Tag) in 01100B umsetzen",
			action = ActionType.UEBERPRUEFEN,
			gnr = "01100",
			hzv = BUNDESWEIT_BKKSPECTRUM,
			daily = true)
		@RuleRequirement(Quartale.AQ)
		public static boolean hasSecondUnforeseenI(RuleContext context, Patient patient, Date tag) {
			// Counts only plain 01100, so it fires at exactly two and suggests 01100B for the
			// second. After recoding, the plain count is 1 and the rule stops.
			return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("01100"), context.billingQuartal, tag) == 2;
		}
	
	/**
	 * Counts 01100 with its B and C forms, so it still fires after recoding. For example, 01100
	 * plus 01100B gives 2 > 1. With two plain 01100 both this rule and the second-visit rule fire
	 * on the same day.
	 */
	@Rule(
		name = "HzV EK Unvorhergesehene Inanspruchnahme I nur in Ausnahmefällen am Behandlungstag mehrfach abrechenbar",
		action = ActionType.UEBERPRUEFEN,
		gnr = "01100",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasMultipleUnforeseenI(RuleContext context, Patient patient, Date tag) {
		return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("01100|01100B|01100C"), context.billingQuartal, tag) > 1;
	}
	
	/**
	 * Counts 01101 with its B and C forms on the day. Any two of them give 2 > 1 and a finding.
	 */
	@Rule(
		name = "HzV EK Unvorhergesehene Inanspruchnahme II in Ausnahmefällen am Behandlungstag mehrfach abrechenbar",
		action = ActionType.UEBERPRUEFEN,
		gnr = "01101|01101B|01101C",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasMultipleUnforeseenII(RuleContext context, Patient patient, Date tag) {
		return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("01101|01101B|01101C"), context.billingQuartal, tag) > 1;
	}

	/**
	 * Counts 01100 and 01100B together and fires at exactly 3, for example 01100, 01100B and a
	 * second 01100, prompting 01100C for the third.
	 */
	@Rule(
		name = "HzV spectrumK Unvorhergesehene Inanspruchnahme I (3. am gleichen Tag) in 01100C umsetzen",
		action = ActionType.UEBERPRUEFEN,
		gnr = "01100|01100B",
		hzv = BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean hasThirdUnforeseenI(RuleContext context, Patient patient, Date tag) {
		return patient.getLeistungCountFromDate(BUNDESWEIT_BKKSPECTRUM.gnr("01100|01100B"), context.billingQuartal, tag) == 3;
	}


    /**
     * Any plain 01100 on the day ends the check with false. Otherwise the result is whether 01100B
     * exists that day, so an 01100B standing alone fires.
     */
    @Rule(
            name = "HzV spectrumK Unvorhergesehene Inanspruchnahme I (2. am gleichen Tag) (01100B) nur neben 01100 abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01100B",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitISecondWithout01100(RuleContext context, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01100"), context.billingQuartal, date)) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01100B"), context.billingQuartal, date);
    }

    /**
     * Mirrors the 01100B check one step up: 01100B on the day clears it, and 01100C without 01100B
     * fires. A plain 01100 on the day does not count as the needed partner here.
     */
    @Rule(
            name = "HzV spectrumK Unvorhergesehene Inanspruchnahme I (3. am gleichen Tag) (01100C) nur neben 01100B abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01100C",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitIThirdWithout01100B(RuleContext context, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01100B"), context.billingQuartal, date)) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01100C"), context.billingQuartal, date);
    }

    /**
     * Unlike the rule above that counts all 01101 forms, this one counts plain 01101 only. 01101
     * plus 01101B gives 1 and does not fire.
     */
    @Rule(
            name = "HzV spectrumK Unvorhergesehene Inanspruchnahme II (01101) in Ausnahmefällen am Behandlungstag mehrfach abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01101",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitIIMultiplePerDay(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01101"), context.billingQuartal, date) > 1;
    }

    /**
     * A plain 01101 on the day gives false. Without it, 01101B on that day gives true.
     */
    @Rule(
            name = "HzV spectrumK Unvorhergesehene Inanspruchnahme II (2. am gleichen Tag) (01101B) nur neben 01101 abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01101B",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitIISecondWithout01101(RuleContext context, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01101"), context.billingQuartal, date)) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01101B"), context.billingQuartal, date);
    }

    /**
     * 01101B on the day gives false. Without it, any 01101C that day is flagged.
     */
    @Rule(
            name = "HzV spectrumK Unvorhergesehene Inanspruchnahme II (3. am gleichen Tag) (01101C) nur neben 01101B abrechenbar",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01101C",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitIIThirdWithout01101B(RuleContext context, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01101B"), context.billingQuartal, date)) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01101C"), context.billingQuartal, date);
    }

    /**
     * Fires at exactly two plain 01101 on the day, suggesting the second as 01101B. The same day
     * also triggers the plain-01101 multiple-visit rule, because 2 > 1.
     */
    @Rule(
            name = "HzV TK,HEK,KKH,hkk+,Bahn BKK Unvorhergesehene Inanspruchnahme II (2. am gleichen Tag) in 01101B umsetzen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01101",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitIISecondAs01101B(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01101"), context.billingQuartal, date) == 2;
    }

    /**
     * Counts 01101 and 01101B and fires at exactly 3, suggesting 01101C. Recoding removes the
     * entry from the counted set and the count returns to 2.
     */
    @Rule(
            name = "HzV TK,HEK,KKH,hkk+,Bahn BKK Unvorhergesehene Inanspruchnahme II (3. am gleichen Tag) in 01101C umsetzen",
            action = ActionType.UEBERPRUEFEN,
            gnr = "01101",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseenVisitIIThirdAs01101C(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01101|01101B"), context.billingQuartal, date) == 3;
    }

    /**
     * The earlier-quarter count must exceed 1, so the current quarter's entry would be at least
     * the third in four quarters. For example, one 03240 now, one in quartalMinus1 and one in
     * quartalMinus3 gives 2 > 1 and a finding. Only one earlier entry gives 1, which passes. Extra
     * entries inside the current quarter are not counted at all.
     */
    @Rule(
            name = "HzV spectrumK Hausärztlichgeriatrisches Basisassessment (03240) höchstens 2 Mal im Versichertenteilnahmejahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "03240",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean geriatricAssessmentMaxTwicePerYear(RuleContext context, Patient patient) {
        // the three preceding quarters are counted, the current one only has to contain the service
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("03240"), context.billingQuartal) &&
                (patient.getLeistungCount(
                        Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("03240"),
                        Arrays.asList(context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)
                ) > 1);
    }

    /**
     * Age from getAlterAnTag on the billing day: 59 gives a finding and 60 does not. The 03240
     * lookup is tied to that same day, so only days that carry the service are checked.
     */
    @Rule(
            name = "HzV spectrumK Hausärztlichgeriatrisches Basisassessment (03240) nur bei Patienten ab dem 61. Lebensjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "03240",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricAssessmentUnderAge(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("03240"), context.billingQuartal, date) &&
                patient.getAlterAnTag(date) < 60;
    }

    /**
     * Counts 03240 on one day; a second entry that day gives 2 > 1.
     */
    @Rule(
            name = "HzV spectrumK Hausärztlichgeriatrisches Basisassessment (03240) max. 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "03240",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricAssessmentOncePerDay(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("03240"), context.billingQuartal, date) > 1;
    }

    /**
     * Per-day count of 33012; the second entry on one day gives 2 > 1. Entries on different days
     * never add up here.
     */
    @Rule(
            name = "HzV spectrumK Schilddrüsen-Sonographie (33012) max. 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "33012",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean thyroidSonographyOncePerDay(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("33012"), context.billingQuartal, date) > 1;
    }
    /**
     * Per-day count of 33042; two on the same day fire.
     */
    @Rule(
            name = "HzV spectrumK Abdominelle Sonographie (33042) max. 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "33042",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean abdominalSonographyOncePerDay(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("33042"), context.billingQuartal, date) > 1;
    }

    /**
     * Quarter total of 33042: two entries give 2 > 2 = false, and the third gives true. It works
     * alongside the per-day check, so two entries on one day trip that rule but not this one.
     */
    @Rule(
            name = "HzV spectrumK Abdominelle Sonographie (33042) höchstens 2 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "33042",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean abdominalSonographyMaxTwicePerCase(RuleContext context, Patient patient) {
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("33042"), context.billingQuartal) > 2;
    }

    /**
     * Needs 35100 and 35110 on the same day. The && stops at the first code that is missing.
     */
    @Rule(
            name = "HzV spectrumK Differentialdiagnostische Klärung psychosomatischer Krankheitszustände (35100) am Behandlungstag nicht neben Verbaler Intervention (35110) abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "35110",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean psychosomaticDiagnosisWithVerbalIntervention(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35100"), context.billingQuartal, date) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35110"), context.billingQuartal, date);
    }

    /**
     * Counts plain 35110 only and fires at exactly two, suggesting the second as 35110B. At three,
     * only the rule below fires, because 3 is no longer == 2.
     */
    @Rule(
            name = "HzV spectrumK Verbale Intervention bei psychosomatischen Krankheitszuständen (35110) 2 Intervention als 35110B zu dokumentieren",
            action = ActionType.UEBERPRUEFEN,
            gnr = "35110",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean verbalInterventionSecondAs35110B(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35110"), context.billingQuartal, date) == 2;
    }

    /**
     * 35110B on a day without plain 35110 is flagged. Its presence with 35110 on another day of
     * the quarter does not help.
     */
    @Rule(
            name = "HzV spectrumK Verbale Intervention bei psychosomatischen Krankheitszuständen 2. Intervention (35110B) nur neben 35110 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "35110B",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean verbalInterventionSecondWithout35110(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35110B"), context.billingQuartal, date) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35110"), context.billingQuartal, date);
    }

    /**
     * Fires at exactly three plain 35110 on a day, suggesting 35110C for the third. With two
     * already recoded to 35110B and 35110C, the plain count is 1 and nothing fires.
     */
    @Rule(
            name = "HzV spectrumK Verbale Intervention bei psychosomatischen Krankheitszuständen (35110) 3 Intervention als 35110C zu dokumentieren",
            action = ActionType.UEBERPRUEFEN,
            gnr = "35110",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean verbalInterventionThirdAs35110C(RuleContext context, Patient patient, Date date) {
        return patient.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35110"), context.billingQuartal, date) == 3;
    }

    /**
     * 35110C is flagged when the same day lacks 35110B. Plain 35110 on that day does not count as
     * the partner.
     */
    @Rule(
            name = "HzV spectrumK Verbale Intervention bei psychosomatischen Krankheitszuständen 3. Intervention nur neben 35110B abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "35110C",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean verbalInterventionThirdWithout35110B(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35110C"), context.billingQuartal, date) &&
                !patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("35110B"), context.billingQuartal, date);
    }

    @Rule(
            name = "HzV spectrumK Videosprechstunde (OVS) nur 1 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "OVS",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean videoConsultationOncePerCase(RuleContext context, Patient patient, Date date) {
        // Quarter total of OVS: the second entry makes 2 > 1. The count covers the whole billing
        // quarter.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("OVS"), context.billingQuartal) > 1;
    }

    /**
     * Any 0000 in the quarter clears the rule. Only a quarter with KKP and no 0000 at all returns
     * true.
     */
    @Rule(
            name = "HzV spectrumK Koordinierungs- und Kommunikationspauschale (KKP) nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "KKP",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean kkpOnlyByCareDoctor(RuleContext context, Patient patient) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal)) {
            return false;
        }
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("KKP"), context.billingQuartal);
    }

    /**
     * Unlike the 03240 check, this count includes the current quarter. Two KKP in the current
     * quarter alone give 2 > 1, as does one now plus one in any of the three preceding quarters.
     * The first hasLeistung ensures a finding only arises for a quarter that actually contains
     * KKP.
     */
    @Rule(
            name = "HzV spectrumK Koordinierungs- und Kommunikationspauschale (KKP) nur 1 Mal im Versichertenteilnahmejahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "KKP",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean kkpOncePerYear(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("KKP"), context.billingQuartal) &&
                (patient.getLeistungCount(
                        Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("KKP"),
                        Arrays.asList(context.billingQuartal, context.quartalMinus1, context.quartalMinus2, context.quartalMinus3)
                ) > 1);
    }

    /**
     * Counts 01731 over the range Quartal.getBisJahresanfang builds from the billing quarter. A
     * current entry plus one earlier in that range gives 2 > 1. The leading hasLeistung stops the
     * rule from firing on a quarter with no 01731 of its own.
     */
    @Rule(
            name = "HzV spectrumK Krebsfrüherkennungsuntersuchung Mann (01731) nur 1 Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean cancerScreeningMenOncePerYear(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01731"), context.billingQuartal) &&
                (patient.getLeistungCount(
                        Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01731"),
                        Quartal.getBisJahresanfang(context.billingQuartal)
                ) > 1);
    }

    /**
     * Age on the billing day from getAlterAnTag: 44 is flagged and 45 is not.
     */
    @Rule(
            name = "HzV spectrumK Krebsfrüherkennungsuntersuchung Mann (01731) für Versicherten ab 45 Jahren abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean cancerScreeningMenUnderAge(RuleContext context, Patient patient, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01731"), context.billingQuartal, date) &&
                patient.getAlterAnTag(date) < 45;
    }

    /**
     * The gnrCode parameter names the partner code; both 01731 and gnrCode must fall on the same
     * day. Which codes arrive in gnrCode is decided by the caller.
     */
    @Rule(
            name = "HzV spectrumK Krebsfrüherkennungsuntersuchung Mann (01731) nicht neben 0004|0005 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean cancerScreeningMenWithGnr(RuleContext context, Patient patient, String gnrCode, Date date) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01731"), context.billingQuartal, date) &&
                patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr(gnrCode), context.billingQuartal, date);
    }

    /**
     * A POTENTIAL rule. It bails out early if 01731 already appears in the getBisJahresanfang
     * range, if the quarter has no 0000, or if the quarter has 0004 or 0005.
     */
    @Rule(
            name = "HzV spectrumK Krebsfrüherkennungsuntersuchung Mann (01731) 1 Mal im Kalenderjahr möglich",
            action = ActionType.POTENTIAL,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean cancerScreeningMenPotential(RuleContext context, Patient patient, Date date) {
        // This checks the whole range up to the start of the year, so a 01731 in an earlier
        // quarter of the same range also stops the suggestion.
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01731"), Quartal.getBisJahresanfang(context.billingQuartal))) {
            return false;
        }
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal)) {
            return false;
        }
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }
        String lanr = patient.getLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), 1L, context.billingQuartal).getLanr();
        String lanr1 = patient.getLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), 1L, context.billingQuartal).getLanr();
        // Beyond the guards, the day itself must carry 0000, the age must be above 44 (so 45 or
        // older), and getGeschlecht must equal "M". Putting the literal first means a null value
        // simply fails the test.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, date) &&
                patient.getAlterAnTag(date) > 44 &&
                "M".equals(patient.getGeschlecht()) &&
                lanr.equals(lanr1);
    }

    /**
     * Fires when 01731 is in the quarter and getGeschlecht is not "M". Because equals is called on
     * the literal, a null or any other value counts as not male and triggers the finding.
     */
    @Rule(
            name = "HzV spectrumK Krebsfrüherkennungsuntersuchung Mann (01731) nur bei Männern abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01731",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement(Quartale.AQ)
    public static boolean cancerScreeningMenOnlyMale(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01731"), context.billingQuartal) &&
                !"M".equals(patient.getGeschlecht());
    }

    /**
     * Counts 01732 over the range Quartal.getBisVorjahr returns for the billing quarter. The
     * current entry plus any other in that range gives 2 > 1. A quarter without 01732 is never
     * flagged.
     */
    @Rule(
            name = "HzV spectrumK Gesundheitsuntersuchung (01732) nur 1 Mal in zwei Kalenderjahren abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01732",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean healthCheckOncePerTwoYears(RuleContext context, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01732"), context.billingQuartal) &&
                (patient.getLeistungCount(
                        Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01732"),
                        Quartal.getBisVorjahr(context.billingQuartal)
                ) > 1);
    }

    /**
     * A POTENTIAL rule that stops on an existing 01732 in the getBisVorjahr range, a quarter
     * without 0000, or any 0004 or 0005 in the quarter.
     */
    @Rule(
            name = "HzV spectrumK Gesundheitsuntersuchung (01732) 1 Mal in zwei Kalenderjahren möglich",
            action = ActionType.POTENTIAL,
            gnr = "01732",
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
            daily = true
    )
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean healthCheckPotential(RuleContext context, Patient patient, Date date) {
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01732"), Quartal.getBisVorjahr(context.billingQuartal))) {
            return false;
        }
        if (!patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal)) {
            return false;
        }
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }
        String lanr = patient.getLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), 1L, context.billingQuartal).getLanr();
        String lanr1 = patient.getLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), 1L, context.billingQuartal).getLanr();
        // The final test needs 0000 on this very day and age above 34, so a 35-year-old qualifies
        // and a 34-year-old does not.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, date) &&
                patient.getAlterAnTag(date) > 34 &&
                lanr.equals(lanr1);
    }

    // HzV spectrumK rule checks that decide whether health checks, cancer
    // screenings, surcharges and newborn and infant screenings may be billed,
    // and which billing items are duplicates or need a companion item.

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Gesundheitsuntersuchung (01732) für Versicherten ab 35 Jahren abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01732",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ})
    public static boolean healthCheckUnder35Daily(RuleContext context,
                                                  Patient patient,
                                                  Date day) {

        // false || x has the same value as x, so the result is just the bracketed test: 01732 on
        // the day and age under 35. A patient aged 34 on that day is flagged.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01732"), context.billingQuartal, day)
                        && patient.getAlterAnTag(day) < 35
        );

    }

    /**
     * All three lookups here use WL_EK.gnr, matching the hzv = WL_EK in the annotation. Both
     * guards must find their codes in the quarter before the two LANRs are compared, and equal
     * LANRs give true.
     */
    @SuppressWarnings("unused")
    @Rule(
            name = "HzV spectrumK Gesundheitsuntersuchung (01732) nur durch Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01732",
            hzv = WL_EK
    )
    @RuleRequirement({AQ})
    public static boolean healthCheckByCarerOnly(RuleContext context,
                                                 Patient patient) {

        if (!patient.hasLeistung(WL_EK.gnr("01732"), context.billingQuartal)) return false;
        if (!patient.hasLeistung(WL_EK.gnr("0004|0005"), context.billingQuartal)) return false;

        return patient
                .getLeistung(WL_EK.gnr("01732"), 1L, context.billingQuartal)
                .getLanr()
                .equals(
                        patient
                                .getLeistung(WL_EK.gnr("0004|0005"), 1L, context.billingQuartal)
                                .getLanr()
                );
    }

    @SuppressWarnings("unused")
    @Rule(
            name = "HzV spectrumK Beratung zur Früherkennung des kolorektalen Karzinoms (01740) einmalig je Versicherten ab 50 Jahren abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01740",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({BIS_VORVORJAHR})
    public static boolean colonCounselingRepeated(RuleContext context,
                                               Patient patient) {

        // Counts 01740 over the range Quartal.getBisVorvorjahr returns. One entry in the billing
        // quarter plus one anywhere else in that range gives 2 > 1 and a finding.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01740"), context.billingQuartal)
                        && patient.getLeistungCount(BUNDESWEIT_BKKSPECTRUM.gnr("01740"), Quartal.getBisVorvorjahr(context.billingQuartal)) > 1
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Beratung zur Früherkennung des kolorektalen Karzinoms (01740) nur für Versicherten ab 50 Jahren abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01740",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ})
    public static boolean colonCounselingUnder50Daily(RuleContext context,
                                                      Patient patient,
                                                      Date day) {

        // 01740 on a day when the patient is 49 is flagged; at 50 it is not.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01740"), context.billingQuartal, day)
                        && patient.getAlterAnTag(day) < 50
        );
    }

    /**
     * A POTENTIAL rule: any 01740 in the getBisVorvorjahr range stops it.
     */
    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Beratung zur Früherkennung des kolorektalen Karzinoms (01740) 1 Mal möglich",
            action = ActionType.POTENTIAL,
            gnr = "01740",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({BIS_VORVORJAHR})
    public static boolean colonCounselingPotential(RuleContext context,
                                                   Patient patient,
                                                   Date day) {

        if (patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01740"), Quartal.getBisVorvorjahr(context.billingQuartal))) return false;

        // Needs 0000 on the day and age strictly between 49 and 54, so only ages 50, 51, 52 and 53
        // get the suggestion.
        return patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, day)
                && patient.getAlterAnTag(day) > 49
                && patient.getAlterAnTag(day) < 54;
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Hautkrebsscreening (01745) am Behandlungstag nicht neben 0004|0005 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01745",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ})
    public static boolean skinScreenWithBasicCheckSameDay(RuleContext context,
                                                          Patient patient,
                                                          Date day) {

        // Flags 01745 sharing a day with 0004 or 0005. The same codes on separate days do not
        // fire.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01745"), context.billingQuartal, day)
                        && patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal, day)
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            name = "HzV spectrumK Hautkrebsscreening (01745) nur 1 Mal in zwei Kalenderjahren abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01745",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({BIS_VORJAHR})
    public static boolean skinScreenRepeatedInTwoYears(RuleContext context,
                                                       Patient patient) {

        // Counts 01745 in the getBisVorjahr range. The current entry plus one more anywhere in the
        // range gives 2 > 1.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01745"), context.billingQuartal)
                        && patient.getLeistungCount(BUNDESWEIT_BKKSPECTRUM.gnr("01745"), Quartal.getBisVorjahr(context.billingQuartal)) > 1
        );
    }

    /**
     * A POTENTIAL rule whose guards run cheapest-to-specific. Earlier 01745 or 01746 in the range,
     * no 0000 in the quarter, 0004 or 0005 in the quarter, or 01732 on this very day each end it
     * with false.
     */
    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Hautkrebsscreening (01745) 1 Mal in zwei Kalenderjahren möglich",
            action = ActionType.POTENTIAL,
            gnr = "01745",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({BIS_VORJAHR})
    public static boolean skinScreenPotential(RuleContext context,
                                              Patient patient,
                                              Date day) {

        // Looks up 01745|01746 as given; the next line repeats the lookup through the contract's
        // gnr wrapper. A hit in either form stops the suggestion.
        if (patient.hasLeistung("01745|01746", Quartal.getBisVorjahr(context.billingQuartal))) return false;

        if (patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01745|01746"), Quartal.getBisVorjahr(context.billingQuartal))) return false;

        if (!patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal)) return false;
        if (patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal)) return false;
        // This is a same-day check, so 01732 on another day of the quarter does not block the
        // suggestion.
        if (patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01732"), context.billingQuartal, day)) return false;

        String lanrG00 = patient.getLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0000"), 1L, context.billingQuartal).getLanr();
        String lanrG0004 = patient.getLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), 1L, context.billingQuartal).getLanr();

        // The bracketed part needs 0000 on the day and age above 34, so the patient must be at
        // least 35.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, day)
                        && patient.getAlterAnTag(day) > 34
                        && lanrG00.equals(lanrG0004)
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Hautkrebsscreening (01745) nur für Versicherte ab 35 Jahren abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01745",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ})
    public static boolean skinScreenUnder35Daily(RuleContext context,
                                                 Patient patient,
                                                 Date day) {

        // 01745 on a day when the patient is under 35 is flagged; for example, age 34 fires and
        // age 35 does not.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01745"), context.billingQuartal, day)
                        && patient.getAlterAnTag(day) < 35
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Hautkrebsscreening (01745) innerhalb von 2 Kalenderjahren nicht neben 01746 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01745",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({BIS_VORJAHR})
    public static boolean skinScreenNotWithSurchargeLastYear(RuleContext context,
                                                 Patient patient,
                                                 Date day) {

        // Fires when the billing quarter holds 01745 and the getBisVorjahr range holds 01746. The
        // range includes the billing quarter, so the two codes in the same quarter also fire.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01745"), context.billingQuartal)
                        && patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01746"), Quartal.getBisVorjahr(context.billingQuartal))
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Zuschlag HKS zur 01732 (01746) am Behandlungstag nicht neben 0004|0005 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01746",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ})
    public static boolean surchargeSameDayWithBasicCheck(RuleContext context,
                                                         Patient patient,
                                                         Date day) {

        // Flags 01746 on a day that also carries 0004 or 0005.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01746"), context.billingQuartal, day)
                        && patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal, day)
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            name = "HzV spectrumK Zuschlag HKS (01746) nur 1 Mal in zwei Kalenderjahren abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01746",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({BIS_VORJAHR})
    public static boolean surchargeRepeatedInTwoYears(RuleContext context,
                                                      Patient patient) {

        // Counts 01746 over the getBisVorjahr range; a second entry anywhere in that range fires
        // once the billing quarter has one.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01746"), context.billingQuartal)
                        && patient.getLeistungCount(BUNDESWEIT_BKKSPECTRUM.gnr("01746"), Quartal.getBisVorjahr(context.billingQuartal)) > 1
        );
    }

    /**
     * A POTENTIAL rule. Any 01746 or 01745 in the getBisVorjahr range stops it. Without 01732 on
     * the day there is nothing to add the surcharge to, and 0004 or 0005 on the same day also
     * stops it.
     */
    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Zuschlag HKS (01746) 1 Mal in zwei Kalenderjahren möglich",
            action = ActionType.POTENTIAL,
            gnr = "01746",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({BIS_VORJAHR})
    public static boolean surchargePotential(RuleContext context,
                                             Patient patient,
                                             Date day) {

        if (patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01746|01745"), Quartal.getBisVorjahr(context.billingQuartal))) return false;

        if (!patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01732"), context.billingQuartal, day)) return false;
        if (patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), context.billingQuartal, day)) return false;

        String lanrG0732 = patient.getLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01732"), 1L, context.billingQuartal).getLanr();
        String lanrG0004 = patient.getLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), 1L, context.billingQuartal).getLanr();

        // The final test repeats the day's 01732 check, needs age above 34, and needs the LANR of
        // the 01732 entry to equal that of the 0004|0005 entry read just above.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01732"), context.billingQuartal, day)
                        && patient.getAlterAnTag(day) > 34
                        && lanrG0732.equals(lanrG0004)
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Zuschlag HKS (01746) nur für Versicherte ab 35 Jahren abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01746",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ})
    public static boolean surchargeUnder35Daily(RuleContext context,
                                             Patient patient,
                                                Date day) {

        // 01746 on a day when the patient is under 35 is flagged.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01746"), context.billingQuartal, day)
                        && patient.getAlterAnTag(day) < 35
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Zuschlag HKS (01746) nur neben 01732 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01746",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ})
    public static boolean surchargeOnlyWithHealthCheck(RuleContext context,
                                                Patient patient,
                                                Date day) {

        // The negated lookup comes first: no 01732 on the day, but 01746 on it, gives a finding.
        // The pair spread over two days therefore fires too.
        return false
                || (
                !patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01732"), context.billingQuartal, day)
                        && patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01746"), context.billingQuartal, day)
        );
    }

    /**
     * A POTENTIAL rule that stops if 01707 is billed in the current or previous quarter.
     */
    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Erweitertes Neugeborenenscreening (01707) 1 Mal bis 5. Lebenswoche möglich",
            action = ActionType.POTENTIAL,
            gnr = "01707",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ, VQ})
    public static boolean neonatalScreenPotentialByWeek5(RuleContext context,
                                                         Patient patient,
                                                         Date day) {

        if (patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01707"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) return false;

        // getAlterInTage below 36 means ages 0 to 35 days, and 0000 must be on that same day.
        return patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, day)
                && patient.getAlterInTage(day) < 36;
    }

    @SuppressWarnings("unused")
    @Rule(
            name = "HzV spectrumK Erweitertes Neugeborenenscreening (01707) nur 1 Mal bis 5. Lebenswoche abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01707",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ, VQ})
    public static boolean neonatalScreenRepeatedByWeek5(RuleContext context,
                                                        Patient patient) {

        // Counts 01707 over the current and previous quarter. One entry in each gives 2 > 1, so a
        // screening billed last quarter makes a new one in this quarter a finding.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01707"), context.billingQuartal)
                        && patient.getLeistungCount(BUNDESWEIT_BKKSPECTRUM.gnr("01707"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Erweitertes Neugeborenenscreening (01707) nur bis 5. Lebenswoche abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01707",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ})
    public static boolean neonatalScreenOnlyUntilWeek5Daily(RuleContext context,
                                                            Patient patient,
                                                            Date day) {

        // Flags 01707 in the quarter when the patient is older than 35 days on the given day. Day
        // 35 passes and day 36 fires.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01707"), context.billingQuartal)
                        && patient.getAlterInTage(day) > 35
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            name = "HzV spectrumK Erweitertes Neugeborenenscreening (01707) im Behandlungsfall nicht neben 01709 abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01709",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ})
    public static boolean neonatalScreenNotWithU9(RuleContext context,
                                               Patient patient) {

        // Both codes only need to appear somewhere in the billing quarter, not on the same day.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01707"), context.billingQuartal)
                        && patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01709"), context.billingQuartal)
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            name = "HzV spectrumK Kindervorsorgeuntersuchung U1 (01711) nur 1 Mal bis 2. Lebenstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01711",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ, VQ})
    public static boolean u1RepeatedByDay2(RuleContext context,
                                           Patient patient) {

        // Counts 01711 over the current and previous quarter. A second entry in either makes 2 > 1
        // once the current quarter has one.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01711"), context.billingQuartal)
                        && patient.getLeistungCount(BUNDESWEIT_BKKSPECTRUM.gnr("01711"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1
        );
    }

    /**
     * A POTENTIAL rule; any 01711 in the two quarters stops it.
     */
    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Kindervorsorgeuntersuchung U1 (01711) 1 Mal bis 2. Lebenstag möglich",
            action = ActionType.POTENTIAL,
            gnr = "01711",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ, VQ})
    public static boolean u1PotentialByDay2(RuleContext context,
                                            Patient patient,
                                            Date day) {

        if (patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01711"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) return false;

        // getAlterInTage below 3 means ages 0, 1 or 2 days, together with 0000 on that day.
        return patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, day)
                && patient.getAlterInTage(day) < 3;
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Kindervorsorgeuntersuchung U1 (01711) nur bis 2. Lebenstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01711",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ})
    public static boolean u1OnlyUntilDay2Daily(RuleContext context,
                                               Patient patient,
                                               Date day) {

        // 01711 on a day when the child is 3 days or older is flagged. Days 0 to 2 pass.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01711"), context.billingQuartal, day)
                        && patient.getAlterInTage(day) > 2
        );
    }

    /**
     * A POTENTIAL rule; an existing 01712 in the current or previous quarter stops it.
     */
    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Kindervorsorgeuntersuchung U2 (01712) am 3. bis 14. Lebenstag möglich",
            action = ActionType.POTENTIAL,
            gnr = "01712",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ, VQ})
    public static boolean u2PotentialDay3To14(RuleContext context,
                                              Patient patient,
                                              Date day) {

        if (patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01712"), Arrays.asList(context.billingQuartal, context.quartalMinus1))) return false;

        // Needs 0000 on the day and an age in days above 2 and below 15, so days 3 to 14. This
        // range starts exactly where the U1 window below 3 ends.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("0000"), context.billingQuartal, day)
                        && patient.getAlterInTage(day) > 2
                        && patient.getAlterInTage(day) < 15
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            name = "HzV spectrumK Kindervorsorgeuntersuchung U2 (01712) nur 1 Mal bis 14. Lebenstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01712",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ, VQ})
    public static boolean u2RepeatedBy14(RuleContext context,
                                         Patient patient) {

        // Counts 01712 over the current and previous quarter; a second entry anywhere there fires.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01712"), context.billingQuartal)
                        && patient.getLeistungCount(BUNDESWEIT_BKKSPECTRUM.gnr("01712"), Arrays.asList(context.billingQuartal, context.quartalMinus1)) > 1
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Kindervorsorgeuntersuchung U2 (01712) nur bis 14. Lebenstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01712",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ})
    public static boolean u2OnlyUntilDay14Daily(RuleContext context,
                                                Patient patient,
                                                Date day) {

        // Day 14 still passes; from day 15 on, 01712 that day is flagged.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01712"), context.billingQuartal, day)
                        && patient.getAlterInTage(day) > 14
        );
    }

    @SuppressWarnings("unused")
    @Rule(
            daily = true,
            name = "HzV spectrumK Kindervorsorgeuntersuchung U2 (01712) erst ab 3. Lebenstag abrechenbar",
            action = ActionType.ENTFERNEN,
            gnr = "01712",
            hzv = BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({AQ})
    public static boolean u2OnlyFromDay3Daily(RuleContext context,
                                              Patient patient,
                                              Date day) {

        // 01712 on days 0 to 2 is flagged. Together with the rule above, only days 3 to 14 are
        // free of findings.
        return false
                || (
                patient.hasLeistung(BUNDESWEIT_BKKSPECTRUM.gnr("01712"), context.billingQuartal, day)
                        && patient.getAlterInTage(day) < 3
        );
    }

    // HZV spectrumK rules, among them the rules for the child check-up examinations U3 to U9:
    // whether each one is possible, whether it is billed twice, and whether it is billed too early
    // or after its time window.

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U3 (01713) in der 3. bis 8. Lebenswoche möglich",
            daily = true,
            gnr = "01713",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU3Possible(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Wenn U3 im aktuellen oder Vorquartal schon abgerechnet ist, dann kann sie nicht mehr abgerechnet werden
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01713"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)))
            return false;

        // Age in days above 14 and below 50 means days 15 to 49. The 0000 lookup here covers the
        // whole billing quarter rather than the given day.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 14 &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 50;
    }

    /**
     * Counts 01713 over the current and previous quarter; a second entry in that span fires.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U3 (01713) nur 1 Mal bis 8. Lebenswoche abrechenbar",
            gnr = "01713",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU3BilledTwice(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01713"), ctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01713"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }

    /**
     * Complements the too-early check: above 49 days flags, below 15 flags, so days 15 to 49 match
     * exactly the possible window.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U3 (01713) nur bis 8. Lebenswoche abrechenbar",
            daily = true,
            gnr = "01713",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU3ExpiredAfterWeek8(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01713"), ctx.billingQuartal) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 49;
    }


    /**
     * Flags 01713 when the patient is under 15 days old on the given day.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U3 (01713) erst ab 3. Lebenswoche abrechenbar",
            daily = true,
            gnr = "01713",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU3TooEarly(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01713"), ctx.billingQuartal) &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 15;
    }


    // U4

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U4 (01714) im 2. bis 4.5 Lebensmonat möglich",
            daily = true,
            gnr = "01714",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU4Possible(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Wenn U4 im aktuellen oder Vorquartal schon abgerechnet ist, dann kann sie nicht mehr abgerechnet werden
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01714"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)))
            return false;

        // Days 31 to 135 inclusive, with 0000 on that same day. This window starts while the U3
        // window (up to day 49) is still open.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 30 &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 136;
    }

    /**
     * Counts 01714 over the current and previous quarter; a second entry in that span fires.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U4 (01714) nur 1 Mal bis 4.5 Lebensmonat abrechenbar",
            gnr = "01714",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU4BilledTwice(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01714"), ctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01714"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U4 (01714) nur bis 4.5 Lebensmonat abrechenbar",
            daily = true,
            gnr = "01714",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU4ExpiredAfterMonth4Half(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Day 135 passes and day 136 fires. This edge matches the upper bound of the possible
        // window.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01714"), ctx.billingQuartal) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 135;
    }


    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U4 (01714) erst ab 2. Lebensmonat abrechenbar",
            daily = true,
            gnr = "01714",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU4TooEarly(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Below 31 days fires. Together with the expiry check, this leaves days 31 to 135 as the
        // only clean range.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01714"), ctx.billingQuartal) &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 31;
    }


    // U5
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U5 (01715) im 5. bis 8. Lebensmonat möglich",
            daily = true,
            gnr = "01715",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU5Possible(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Wenn U5 im aktuellen oder Vorquartal schon abgerechnet ist, dann kann sie nicht mehr abgerechnet werden
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01715"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)))
            return false;

        // Days 121 to 240 inclusive, with 0000 on the day. This overlaps the U4 window from day
        // 121 to day 135.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 120 &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 241;
    }

    /**
     * Counts 01715 over the current and previous quarter; a second entry in that span fires.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U5 (01715) nur 1 Mal bis 7. Lebensmonat abrechenbar",
            gnr = "01715",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU5BilledTwice(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01715"), ctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01715"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U5 (01715) nur bis 8. Lebensmonat abrechenbar",
            daily = true,
            gnr = "01715",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU5ExpiredAfterMonth8(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Day 240 passes and day 241 fires.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01715"), ctx.billingQuartal) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 240;
    }


    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U5 (01715) erst ab 5. Lebensmonat abrechenbar",
            daily = true,
            gnr = "01715",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU5TooEarly(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Below 121 days is flagged, which mirrors the lower bound of the possible window.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01715"), ctx.billingQuartal) &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 121;
    }


    // U6
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U6 (01716) im 9. bis 14. Lebensmonat möglich",
            daily = true,
            gnr = "01716",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU6Possible(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Wenn U6 im aktuellen oder Vorquartal schon abgerechnet ist, dann kann sie nicht mehr abgerechnet werden
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01716"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)))
            return false;

        // Days 241 to 420, starting the day after the U5 window ends at 240.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 240 &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 421;
    }

    /**
     * Counts 01716 over the current and previous quarter; a second entry in that span fires.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U6 (01716) nur 1 Mal bis 14. Lebensmonat abrechenbar",
            gnr = "01716",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU6BilledTwice(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01716"), ctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01716"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U6 (01716) nur bis 14. Lebensmonat abrechenbar",
            daily = true,
            gnr = "01716",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU6ExpiredAfterMonth14(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Day 421 and later fire. The service lookup is tied to the same day as the age, so 01716
        // on another day is judged on its own date.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01716"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 420;
    }


    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U6 (01716) erst ab 9. Lebensmonat möglich",
            daily = true,
            gnr = "01716",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU6TooEarly(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Below 241 days is flagged, matching the U5 expiry edge of 240.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01716"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 241;
    }

    // U7

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7 (01717) im 20. bis 27. Lebensmonat möglich",
            daily = true,
            gnr = "01717",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU7Possible(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Wenn U7 im aktuellen oder Vorquartal schon abgerechnet ist, dann kann sie nicht mehr abgerechnet werden
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01717"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)))
            return false;

        // Days 571 to 810, with 0000 on the same day.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 570 &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 811;
    }

    /**
     * Counts 01717 over the current and previous quarter; a second entry in that span fires.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7 (01717) nur 1 Mal bis 27. Lebensmonat abrechenbar",
            gnr = "01717",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU7BilledTwice(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01717"), ctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01717"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7 (01717) nur bis 27. Lebensmonat abrechenbar",
            daily = true,
            gnr = "01717",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU7ExpiredAfterMonth27(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Day 811 and later are flagged. 810 is the last day inside the window.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01717"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 810;
    }


    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7 (01717) erst ab 20. Lebensmonat abrechenbar",
            daily = true,
            gnr = "01717",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU7TooEarly(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Below 571 days fires; 571 is the first allowed day.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01717"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 571;
    }

    // U7a

    @Rule(name = "\"HzV spectrumK Kindervorsorgeuntersuchung U7a (01723) im 33. bis 38. Lebensmonat möglich",
            daily = true,
            gnr = "01723",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU7aPossible(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Wenn U7a im aktuellen oder Vorquartal schon abgerechnet ist, dann kann sie nicht mehr abgerechnet werden
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01723"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)))
            return false;

        // Days 961 to 1140, with 0000 on the day. The rule name string begins with an escaped
        // quote character, which becomes part of the name.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 960 &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 1141;
    }

    /**
     * Counts 01723 over the current and previous quarter; a second entry in that span fires.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7a (01723) nur einmal bis 38. Lebensmonat möglich",
            gnr = "01723",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU7aBilledTwice(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01723"), ctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01723"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7a (01723) nur bis 38. Lebensmonat abrechenbar",
            daily = true,
            gnr = "01723",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU7aExpiredAfterMonth38(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Day 1141 and later fire. This edge matches the < 1141 bound of the possible window.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01723"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 1140;
    }


    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U7a (01723) erst ab 33. Lebensmonat abrechenbar",
            daily = true,
            gnr = "01723",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU7aTooEarly(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Below 961 days is flagged; 961 is the first clean day.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01723"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 961;
    }


    // U8

    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U8 (01718) im 43. bis 50. Lebensmonat möglich",
            daily = true,
            gnr = "01718",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU8Possible(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Wenn U8 im aktuellen oder Vorquartal schon abgerechnet ist, dann kann sie nicht mehr abgerechnet werden
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01718"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)))
            return false;

        // Days 1261 to 1500 with 0000 on the same day.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 1260 &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 1501;
    }

    /**
     * Counts 01718 over the current and previous quarter; a second entry in that span fires.
     */
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U8 (01718) nur einmal bis 50. Lebensmonat möglich",
            gnr = "01718",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean isU8BilledTwice(RuleContext ctx, Patient patient) {
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01718"), ctx.billingQuartal) &&
                patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01718"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1)) > 1;
    }


    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U8 (01718) nur bis 50. Lebensmonat abrechenbar",
            daily = true,
            gnr = "01718",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU8ExpiredAfterMonth50(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Day 1501 onward is flagged.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01718"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 1500;
    }


    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U8 (01718) erst ab 43. Lebensmonat möglich",
            daily = true,
            gnr = "01718",
            action = ActionType.ENTFERNEN,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ})
    public static boolean isU8TooEarly(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Below 1261 days fires, mirroring the lower bound of the possible window.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01718"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 1261;
    }


    // U9
    @Rule(name = "HzV spectrumK Kindervorsorgeuntersuchung U9 (01719) im 58. bis 66. Lebensmonat möglich",
            daily = true,
            gnr = "01719",
            action = ActionType.POTENTIAL,
            hzv = Hzv.BUNDESWEIT_BKKSPECTRUM
    )
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static boolean isU9Possible(RuleContext ctx, Patient patient, Date practiceDayPrimaryCare) {
        // Wenn U9 in den letzten drei Quartalen schon abgerechnet ist, dann kann sie nicht mehr abgerechnet werden
        if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01719"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2)))
            return false;

        // Days 1711 to 1980 with 0000 on the day. The earlier-billing guard above spans three
        // quarters here, one more than the other U rules.
        return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal, practiceDayPrimaryCare) &&
                patient.getAlterInTage(practiceDayPrimaryCare) > 1710 &&
                patient.getAlterInTage(practiceDayPrimaryCare) < 1981;
    }


	/**
	 * Fires only when the billing quarter itself holds 01719 and the count over the listed
	 * quarters exceeds 1.
	 */
	@Rule(
		name = "HzV spectrumK Kindervorsorgeuntersuchung U9 (01719) nur 1 Mal bis 66. Lebensmonat abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "01719",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ })
	public static boolean isU9DuplicateInQuartal(final RuleContext ctx, final Patient patient) {

		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01719"), ctx.billingQuartal)
			&& patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01719"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus3)) > 1;
	}

	@Rule(
		name = "HzV spectrumK Kindervorsorgeuntersuchung U9 (01719) nur bis 66. Lebensmonat möglich",
		action = ActionType.ENTFERNEN,
		gnr = "01719",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isU9OnlyUpTo66Months(final RuleContext ctx, final Patient patient, final Date date) {

		// Age in days above 1980 is flagged, the day after the possible window closes.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01719"), ctx.billingQuartal, date) && patient.getAlterInTage(date) > 1980;
	}

	@Rule(
		name = "HzV spectrumK Kindervorsorgeuntersuchung U9 (01719) erst ab 58. Lebensmonat möglich",
		action = ActionType.ENTFERNEN,
		gnr = "01719",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isU9OnlyFrom58Months(final RuleContext ctx, final Patient patient, final Date date) {

		// Below 1711 days is flagged; together with the rule above, days 1711 to 1980 pass.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01719"), ctx.billingQuartal, date) && patient.getAlterInTage(date) < 1711;
	}

	/**
	 * A POTENTIAL rule that first looks for an earlier entry in the range from
	 * Quartal.getBisVorjahr.
	 */
	@Rule(
		name = "HzV spectrumK Kindervorsorgeuntersuchung U10 (91710) bei 7-8 jährigen möglich",
		action = ActionType.POTENTIAL,
		gnr = "U10",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.BIS_VORJAHR })
	public static boolean isU10PotentialAge7To8(final RuleContext ctx, final Patient patient, final Date date) {

		if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("U10"), Quartal.getBisVorjahr(ctx.billingQuartal)))
			return false;

		// getAlterAnTag above 6 and below 9 admits ages 7 and 8, and 0000 must be on the same day.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal, date)
			&& patient.getAlterAnTag(date) > 6
			&& patient.getAlterAnTag(date) < 9;
	}

	/**
	 * Counts 91710 over the getBisVorjahr range once the billing quarter has one; a second entry
	 * fires.
	 */
	@Rule(
		name = "HzV spectrumK Kindervorsorgeuntersuchung U10 (91710) nur 1 Mal bis 8 Jahre abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "91710",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement({ Quartale.BIS_VORJAHR })
	public static boolean isU10DuplicateBisVorjahr(final RuleContext ctx, final Patient patient) {

		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91710"), ctx.billingQuartal)
			&& patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91710"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
	}

	@Rule(
		name = "HzV spectrumK Kindervorsorgeuntersuchung U10 (91710) nur bis 8 Jahre abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "91710",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isU10OnlyUpTo8Years(final RuleContext ctx, final Patient patient, final Date date) {

		// Age 9 or more on the day is flagged, so age 8 is the last allowed age.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91710"), ctx.billingQuartal, date) && patient.getAlterAnTag(date) > 8;
	}

	@Rule(
		name = "HzV spectrumK Kindervorsorgeuntersuchung U10 (91710) erst ab 7 Jahren abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "91710",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isU10OnlyFrom7Years(final RuleContext ctx, final Patient patient, final Date date) {

		// Age 6 or less is flagged; the clean range is 7 to 8.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91710"), ctx.billingQuartal, date) && patient.getAlterAnTag(date) < 7;
	}

	/**
	 * A POTENTIAL rule; an existing 91712 in the getBisVorjahr range stops it.
	 */
	@Rule(
		name = "HzV spectrumK Kindervorsorgeuntersuchung U11 (91712) bei 9-10 jährigen möglich",
		action = ActionType.POTENTIAL,
		gnr = "91712",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.BIS_VORJAHR })
	public static boolean isU11PotentialAge9To10(final RuleContext ctx, final Patient patient, final Date date) {

		if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91712"), Quartal.getBisVorjahr(ctx.billingQuartal)))
			return false;

		// Above 8 and below 11 means ages 9 and 10.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal, date)
			&& patient.getAlterAnTag(date) > 8
			&& patient.getAlterAnTag(date) < 11;
	}

	/**
	 * Counts 91712 over the getBisVorjahr range; a second entry there fires once the billing
	 * quarter has one.
	 */
	@Rule(
		name = "HzV spectrumK Kindervorsorgeuntersuchung U11 (91712) nur 1 Mal bis 10 Jahre abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "91712",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement({ Quartale.BIS_VORJAHR })
	public static boolean isU11DuplicateBisVorjahr(final RuleContext ctx, final Patient patient) {

		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91712"), ctx.billingQuartal)
			&& patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91712"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
	}

	@Rule(
		name = "HzV spectrumK Kindervorsorgeuntersuchung U11 (91712) nur bis 10 Jahre abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "91712",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isU11OnlyUpTo10Years(final RuleContext ctx, final Patient patient, final Date date) {

		// Age 11 or more on the day of 91712 is flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91712"), ctx.billingQuartal, date) && patient.getAlterAnTag(date) > 10;
	}

	@Rule(
		name = "HzV spectrumK Kindervorsorgeuntersuchung U11 (91712) erst ab 9 Jahren abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "91712",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isU11OnlyFrom9Years(final RuleContext ctx, final Patient patient, final Date date) {

		// Age 8 or less is flagged, leaving 9 and 10 clean.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91712"), ctx.billingQuartal, date) && patient.getAlterAnTag(date) < 9;
	}

	/**
	 * A POTENTIAL rule; an earlier 91121 in the getBisVorjahr range stops it.
	 */
	@Rule(
		name = "HzV spectrumK Jugendvorsorgeuntersuchung J2 (91121) bei 16-17 jährigen möglich",
		action = ActionType.POTENTIAL,
		gnr = "91712",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.BIS_VORJAHR })
	public static boolean isJ2PotentialAge16To17(final RuleContext ctx, final Patient patient, final Date date) {

		if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91121"), Quartal.getBisVorjahr(ctx.billingQuartal)))
			return false;

		// Above 15 and below 18 admits ages 16 and 17.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal, date)
			&& patient.getAlterAnTag(date) > 15
			&& patient.getAlterAnTag(date) < 18;
	}

	/**
	 * Counts 91121 in the getBisVorjahr range; a second entry there fires once the billing quarter
	 * has one.
	 */
	@Rule(
		name = "HzV spectrumK Jugendvorsorgeuntersuchung J2 (91121) nur 1 Mal bis 17 Jahre abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "91121",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement({ Quartale.BIS_VORJAHR })
	public static boolean isJ2DuplicateBisVorjahr(final RuleContext ctx, final Patient patient) {

		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91121"), ctx.billingQuartal)
			&& patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91121"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
	}

	@Rule(
		name = "HzV spectrumK Jugendvorsorgeuntersuchung J2 (91121) nur bis 17 Jahre abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "91121",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isJ2OnlyUpTo17Years(final RuleContext ctx, final Patient patient, final Date date) {

		// Age 18 or more on the service day is flagged.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91121"), ctx.billingQuartal, date) && patient.getAlterAnTag(date) > 17;
	}

	@Rule(
		name = "HzV spectrumK Jugendvorsorgeuntersuchung J2 (91121) erst ab 16 Jahren abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "91121",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isJ2OnlyFrom16Years(final RuleContext ctx, final Patient patient, final Date date) {

		// Age 15 or less is flagged, so 16 and 17 are the only clean ages.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("91121"), ctx.billingQuartal, date) && patient.getAlterAnTag(date) < 16;
	}

	/**
	 * A POTENTIAL rule; an existing 01720 in the getBisVorjahr range stops it.
	 */
	@Rule(
		name = "HzV spectrumK Jugendvorsorgeuntersuchung J1 (01720) im 13. bis 15. Lebensjahr möglich",
		action = ActionType.POTENTIAL,
		gnr = "01720",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.BIS_VORJAHR })
	public static boolean isJ1PotentialAge13To15(final RuleContext ctx, final Patient patient, final Date date) {

		if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01720"), Quartal.getBisVorjahr(ctx.billingQuartal)))
			return false;

		// Above 11 and below 15 admits ages 12, 13 and 14.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal, date)
			&& patient.getAlterAnTag(date) > 11
			&& patient.getAlterAnTag(date) < 15;
	}

	/**
	 * Counts 01720 in the getBisVorjahr range; a second entry fires once the billing quarter has
	 * one.
	 */
	@Rule(
		name = "HzV spectrumK Jugendvorsorgeuntersuchung J1 (01720) nur 1 Mal bis 14 Jahre abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "01720",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement({ Quartale.BIS_VORJAHR })
	public static boolean isJ1DuplicateBisVorjahr(final RuleContext ctx, final Patient patient) {

		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01720"), ctx.billingQuartal)
			&& patient.getLeistungCount(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01720"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
	}

	@Rule(
		name = "HzV spectrumK Jugendvorsorgeuntersuchung J1 (01720) nur bis 14 Jahre abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "01720",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isJ1OnlyUpTo14Years(final RuleContext ctx, final Patient patient, final Date date) {

		// Age 15 or more is flagged; 14 is the last allowed age.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01720"), ctx.billingQuartal, date) && patient.getAlterAnTag(date) > 14;
	}

	@Rule(
		name = "HzV spectrumK Jugendvorsorgeuntersuchung J1 (01720) erst ab 12 Jahren abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "01720",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM,
		daily = true)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isJ1OnlyFrom12Years(final RuleContext ctx, final Patient patient, final Date date) {

		// Age 11 or less is flagged, matching the lower edge of the POTENTIAL window at 12.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01720"), ctx.billingQuartal, date) && patient.getAlterAnTag(date) < 12;
	}

	/**
	 * Pairs with the reverse check below. This one fires when Z00.1 is present with "G" and 0000
	 * is billed, but none of the thirteen U-examination codes is.
	 */
	@Rule(
		name = "HzV spectrumK U-Vorsorgediagnose Z00.1 gesichert vorhanden, eventuell Abrechnungsziffer U-Untersuchung vergessen",
		action = ActionType.UEBERPRUEFEN,
		gnr = "Z00.1",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isUDiagnosisMissing(final RuleContext ctx, final Patient patient) {

		// Any one of the thirteen codes anywhere in the quarter is enough to clear the rule.
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01707|01711|01712|01713|01714|01715|01716|01717|01718|01719|01723|91710|91712"), ctx.billingQuartal))
			return false;

		// Both conditions cover the whole quarter, so the diagnosis and 0000 need not be on the
		// same day.
		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal)
			&& patient.hasDiagnose("Z00.1", "G", ctx.billingQuartal);
	}

	/**
	 * Same shape for Z00.3 and the two J codes: a finding needs 0000, the diagnosis with "G", and
	 * neither 01720 nor 91121 in the quarter.
	 */
	@Rule(
		name = "HzV spectrumK J-Vorsorgediagnose Z00.3 gesichert vorhanden, eventuell Abrechnungsziffer J-Untersuchung vergessen",
		action = ActionType.UEBERPRUEFEN,
		gnr = "Z00.3",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isJDiagnosisMissing(final RuleContext ctx, final Patient patient) {

		if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01720|91121"), ctx.billingQuartal))
			return false;

		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal)
			&& patient.hasDiagnose("Z00.3", "G", ctx.billingQuartal);
	}

	/**
	 * The reverse of the U-diagnosis rule. Z00.1 with "G" clears it, and otherwise any of the
	 * thirteen U codes in the quarter produces the finding.
	 */
	@Rule(
		name = "HzV spectrumK U-Untersuchung erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.1",
		action = ActionType.UEBERPRUEFEN,
		gnr = "Z00.1",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isUExaminationWithoutDiagnosis(final RuleContext ctx, final Patient patient) {

		// Checked first so a patient who already has the diagnosis is never asked about services.
		if (patient.hasDiagnose("Z00.1", "G", ctx.billingQuartal))
			return false;

		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01707|01711|01712|01713|01714|01715|01716|01717|01718|01719|01723|91710|91712"), ctx.billingQuartal);
	}

	/**
	 * The reverse of the J-diagnosis rule: without Z00.3 under "G", billing 01720 or 91121 in the
	 * quarter gives a finding.
	 */
	@Rule(
		name = "HzV spectrumK J-Untersuchung erfordert die Ansetzung der gesicherten Präventionsdiagnose Z00.3",
		action = ActionType.UEBERPRUEFEN,
		gnr = "Z00.3",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isJExaminationWithoutDiagnosis(final RuleContext ctx, final Patient patient) {

		if (patient.hasDiagnose("Z00.3", "G", ctx.billingQuartal))
			return false;

		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("01720|91121"), ctx.billingQuartal);
	}

	/**
	 * The annotation carries no hzv value, unlike the other rules. The method writes to the Action
	 * it receives, so its effect is not limited to the boolean result.
	 */
	@Rule(
		name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich",
		action = ActionType.POTENTIAL,
		gnr = "01480")
	@RuleRequirement({ Quartale.BIS_VORJAHR })
	public static boolean isOrganDonationCounselingPotential(final RuleContext ctx, final Patient patient, final Action action) {

		// Patients that isHzvPatientInBillingQuartal reports as HzV patients leave here with false
		// before any further lookup.
		if (ctx.isHzvPatientInBillingQuartal(patient))
			return false;

		// Without a 0000 entry there is no entry to build the APK from, so the method stops before
		// the setAPK call.
		if (!patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal))
			return false;

		// The APK is set before the final test, so the Action carries it even when the method then
		// returns false.
		action.setAPK(new APK(patient.getLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), 1L, ctx.billingQuartal)));

		// Age is read at new Date(), the moment of evaluation, not a billing day. The same data
		// can therefore give a different answer on another run date. Above 13 means age 14 or
		// older.
		return !patient.hasLeistung("01480", Quartal.getBisVorjahr(ctx.billingQuartal)) && patient.getAlterAnTag(new Date()) > 13;
	}

	/**
	 * A UEBERPRUEFEN suggestion that passes through four stages: 0000 present, no 0004 or 0005, no
	 * earlier 03240 by this doctor, and a listed diagnosis with age above 59.
	 */
	@Rule(
		name = "HzV spectrumK Hausärztlich-geriatrisches Basisassessment (03240) eventuell ansetzbar",
		action = ActionType.UEBERPRUEFEN,
		gnr = "03240",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement({ Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ })
	public static boolean isGeriatricAssessmentPotential(final RuleContext ctx, final Patient patient, final Action action) {

		// A quarter without 0000 leaves no entry from which the APK and LANR could be taken, so
		// the check ends here.
		if (!patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), ctx.billingQuartal))
			return false;

		if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0004|0005"), ctx.billingQuartal))
			return false;

		// The APK is built from the 0000 entry and stored first, because the next line reads the
		// LANR back from the Action rather than from the patient.
		action.setAPK(new APK(patient.getLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("0000"), 1L, ctx.billingQuartal)));
		// Final so it can be used in the lambda on the next step, which filters earlier 03240
		// entries by this LANR.
		final String lanr = action.getAPK().getLanr();

		// Only 03240 entries whose LANR equals this doctor's count. An assessment by another
		// doctor in those quarters does not block the suggestion.
		if (patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("03240"), Arrays.asList(ctx.billingQuartal, ctx.quartalMinus2, ctx.quartalMinus2, ctx.quartalMinus3), leistung -> leistung.getLanr().equals(lanr)))
			return false;

		// This hasDiagnose call passes true where the other rules pass "G", so it uses a different
		// overload. Age is taken at new Date(), so above 59 means 60 or older at the time of
		// evaluation.
		return patient.hasDiagnose("E41|F00|F01|F02|F03|F04|F05|F06|F07|F08|F09|F29|F32|F33|F41|F45.41|F69|F79.9|G20.1|G20.2|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G30|G31|G32|G54.6|G81.0|G81.1|H81|H82|I6|M62.50|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R52.2|R53|R54|R63.4|R64|R68.8|U50|U51|Z74|Z99.3", true, ctx.billingQuartal)
			&& patient.getAlterAnTag(new Date()) > 59;
	}

	/**
	 * The billed-side counterpart of the suggestion above. 03240 in the quarter with none of the
	 * listed diagnoses under "G" gives a finding.
	 */
	@Rule(
		name = "HzV spectrumK Hausärztlich-geriatrisches Basisassessment (03240) ohne geriatrische Diagnose nicht abrechenbar",
		action = ActionType.UEBERPRUEFEN,
		gnr = "03240",
		hzv = Hzv.BUNDESWEIT_BKKSPECTRUM)
	@RuleRequirement({ Quartale.AQ })
	public static boolean isGeriatricAssessmentNoDiagnosis(final RuleContext ctx, final Patient patient) {

		// The same code list as the suggestion rule, but queried with "G"; any match clears the
		// finding before 03240 is looked up.
		if (patient.hasDiagnose("E41|F00|F01|F02|F03|F04|F05|F06|F07|F08|F09|F29|F32|F33|F41|F45.41|F69|F79.9|G20.1|G20.2|G20.3|G20.4|G20.5|G20.6|G20.7|G20.8|G20.9|G30|G31|G32|G54.6|G81.0|G81.1|H81|H82|I6|M62.50|M80.0|M80.2|M80.3|M80.5|M80.8|N31.0|N39.3|N39.4|R13|R15|R26|R29.6|R32|R41|R42|R52.1|R52.2|R53|R54|R63.4|R64|R68.8|U50|U51|Z74|Z99.3", "G", ctx.billingQuartal))
			return false;

		return patient.hasLeistung(Hzv.BUNDESWEIT_BKKSPECTRUM.gnr("03240"), ctx.billingQuartal);
	}

}
