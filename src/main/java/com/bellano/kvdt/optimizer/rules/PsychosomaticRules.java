/*
 * Defines billing-check rules for the psychosomatic codes 35100 and 35110, the report codes 35130
 * and 35131, and the related code 08521, all grouped under the GESPRAECHE category by the class
 * annotation. Each public static method is one rule: it reads a Patient's billed entries and
 * diagnoses for ctx.billingQuartal and returns true when its condition holds. Some rules also fill
 * the passed Action with an APK or a "ziffer" parameter. Methods that take a Date look at that one
 * day, and the rest look across the whole quarter. The only shared state is the two constant code
 * lists, which the rules only read.
 */
package com.bellano.kvdt.optimizer.rules;

import com.bellano.kvdt.importer.ContainerType;
import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.ScheinLeistung;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.misc.Quartale;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

@Rules(RuleCategory.GESPRAECHE)
public class PsychosomaticRules {
	
	/**
	 * Prefixes of the diagnoses this class treats as guideline-conform, joined by "|". The list
	 * has gaps: F35 to F37, F46, F47, F56 to F58, F67, F75 to F77 and F80 to F89 are absent. A
	 * diagnosis starting with one of those therefore does not count here.
	 */
	private static final String psychosomaticDiagnosisCodes =
		"F31|F32|F33|F34|F38|F39|F40|F41|F42|F43|F44|F45|F48|F50|F51|F52|F53|F54|F55|F59|F60|F61|F62|F63|F64|F65|F66|F68|F69|F70|F71|F72|F73|F74|F78|F79|F90|F91|F92|F93|F94|F95|F96|F97|F98|F99";
	// Ziffern, die am selben Behandlungstag nicht neben 35100/35110 abrechenbar sind
	private static final String relatedBillingCodes =
		"01205|01207|01210|01212|01214|01216|01218|03230|04230|04231|04355|04356|14220|14221|14222|14310|14311|16220|21220|21221|22220|22221|22222|23220|30702|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35163|35164|35165|35166|35167|35168|35169|35173|35174|35175|35176|35177|35178|35179|35401|35401B|35401V|35401W|35402|35402B|35402V|35402W|35405|35405B|35405R|35405U|35405V|35405W|35405Y|35405Z|35411|35411B|35411V|35411W|35412|35412B|35412V|35412W|35415|35415B|35415R|35415U|35415V|35415W|35415Y|35415Z|35421|35421B|35421V|35421W|35422|35422B|35422V|35422W|35425|35425B|35425R|35425U|35425V|35425W|35425Y|35425Z|35431|35431B|35431V|35431W|35432|35432B|35432V|35432W|35435|35435B|35435R|35435U|35435V|35435W|35435Y|35435Z|35503|35503A|35503B|35503H|35503T|35503V|35503W|35503Z|35504|35504A|35504B|35504H|35504T|35504V|35504W|35504Z|35505|35505A|35505B|35505H|35505T|35505V|35505W|35505Z|35506|35506A|35506B|35506H|35506T|35506V|35506W|35506Z|35507|35507A|35507B|35507H|35507T|35507V|35507W|35507Z|35508|35508A|35508B|35508H|35508T|35508V|35508W|35508Z|35509|35509B|35509H|35509Z|35513|35513A|35513B|35513C|35513D|35513F|35513G|35513H|35513R|35513T|35513U|35513V|35513W|35513X|35513Y|35513Z|35514|35514A|35514B|35514C|35514D|35514F|35514G|35514H|35514R|35514T|35514U|35514V|35514W|35514X|35514Y|35514Z|35515|35515A|35515B|35515C|35515D|35515F|35515G|35515H|35515R|35515T|35515U|35515V|35515W|35515X|35515Y|35515Z|35516|35516A|35516B|35516C|35516D|35516F|35516G|35516H|35516R|35516T|35516U|35516V|35516W|35516X|35516Y|35516Z|35517|35517A|35517B|35517C|35517D|35517F|35517G|35517H|35517R|35517T|35517U|35517V|35517W|35517X|35517Y|35517Z|35518|35518A|35518B|35518C|35518D|35518F|35518G|35518H|35518R|35518T|35518U|35518V|35518W|35518X|35518Y|35518Z|35519|35519B|35519H|35519R|35519U|35519X|35519Y|35519Z|35523|35523A|35523B|35523H|35523T|35523V|35523W|35523Z|35524|35524A|35524B|35524H|35524T|35524V|35524W|35524Z|35525|35525A|35525B|35525H|35525T|35525V|35525W|35525Z|35526|35526A|35526B|35526H|35526T|35526V|35526W|35526Z|35527|35527A|35527B|35527H|35527T|35527V|35527W|35527Z|35528|35528A|35528B|35528H|35528T|35528V|35528W|35528Z|35529|35529B|35529H|35529Z|35533|35533A|35533B|35533C|35533D|35533F|35533G|35533H|35533R|35533T|35533U|35533V|35533W|35533X|35533Y|35533Z|35534|35534A|35534B|35534C|35534D|35534F|35534G|35534H|35534R|35534T|35534U|35534V|35534W|35534X|35534Y|35534Z|35535|35535A|35535B|35535C|35535D|35535F|35535G|35535H|35535R|35535T|35535U|35535V|35535W|35535X|35535Y|35535Z|35536|35536A|35536B|35536C|35536D|35536F|35536G|35536H|35536R|35536T|35536U|35536V|35536W|35536X|35536Y|35536Z|35537|35537A|35537B|35537C|35537D|35537F|35537G|35537H|35537R|35537T|35537U|35537V|35537W|35537X|35537Y|35537Z|35538|35538A|35538B|35538C|35538D|35538F|35538G|35538H|35538R|35538T|35538U|35538V|35538W|35538X|35538Y|35538Z|35539|35539B|35539H|35539R|35539U|35539X|35539Y|35539Z|35543|35543A|35543B|35543E|35543H|35543T|35543V|35543Z|35544|35544A|35544B|35544E|35544H|35544T|35544V|35544Z|35545|35545A|35545B|35545E|35545H|35545T|35545V|35545Z|35546|35546A|35546B|35546E|35546H|35546T|35546V|35546Z|35547|35547A|35547B|35547E|35547H|35547T|35547V|35547Z|35548|35548A|35548B|35548E|35548H|35548T|35548V|35548Z|35549|35549B|35549H|35549Z|35553|35553A|35553B|35553C|35553D|35553F|35553G|35553H|35553R|35553T|35553U|35553V|35553W|35553X|35553Y|35553Z|35554|35554A|35554B|35554C|35554D|35554F|35554G|35554H|35554R|35554T|35554U|35554V|35554W|35554X|35554Y|35554Z|35555|35555A|35555B|35555C|35555D|35555F|35555G|35555H|35555R|35555T|35555U|35555V|35555W|35555X|35555Y|35555Z|35556|35556A|35556B|35556C|35556D|35556F|35556G|35556H|35556R|35556T|35556U|35556V|35556W|35556X|35556Y|35556Z|35557|35557A|35557B|35557C|35557D|35557F|35557G|35557H|35557R|35557T|35557U|35557V|35557W|35557X|35557Y|35557Z|35558|35558A|35558B|35558C|35558D|35558F|35558G|35558H|35558R|35558T|35558U|35558V|35558W|35558X|35558Y|35558Z|35559|35559B|35559H|35559R|35559U|35559X|35559Y|35559Z|35571|35571D|35571V|35572|35572A|35572D|35572E|35572H|35572V|35573|35573D|35573V|35591|35591V|35593|35593V|35594|35594V|35595|35595V|35596|35596V|35597|35597V|35598|35598V|35599|35703|35703A|35703B|35703H|35703T|35703V|35703W|35703Z|35704|35704A|35704B|35704H|35704T|35704V|35704W|35704Z|35705|35705A|35705B|35705H|35705T|35705V|35705W|35705Z|35706|35706A|35706B|35706H|35706T|35706V|35706W|35706Z|35707|35707A|35707B|35707H|35707T|35707V|35707W|35707Z|35708|35708A|35708B|35708H|35708T|35708V|35708W|35708Z|35709|35709B|35709H|35709Z|35713|35713A|35713B|35713C|35713D|35713F|35713G|35713H|35713R|35713T|35713U|35713V|35713W|35713X|35713Y|35713Z|35714|35714A|35714B|35714C|35714D|35714F|35714G|35714H|35714R|35714T|35714U|35714V|35714W|35714X|35714Y|35714Z|35715|35715A|35715B|35715C|35715D|35715F|35715G|35715H|35715R|35715T|35715U|35715V|35715W|35715X|35715Y|35715Z|35716|35716A|35716B|35716C|35716D|35716F|35716G|35716H|35716R|35716T|35716U|35716V|35716W|35716X|35716Y|35716Z|35717|35717A|35717B|35717C|35717D|35717F|35717G|35717H|35717R|35717T|35717U|35717V|35717W|35717X|35717Y|35717Z|35718|35718A|35718B|35718C|35718D|35718F|35718G|35718H|35718R|35718T|35718U|35718V|35718W|35718X|35718Y|35718Z|35719|35719B|35719H|35719R|35719U|35719X|35719Y|35719Z";

	@RulePrerequisite
	public static boolean isApplicable(final RuleContext context, final Patient patient) {
		// Returns true only when both hold: the context reports the patient as HzV in the billing
		// quarter, and isHzvPatient reports false.
		return context.isHzvPatientInBillingQuartal(patient) && !context.isHzvPatient(patient);
	}

	@Rule(
		name = "psychosomatische Ziffer 35100 ohne leitliniengerechte Diagnose " +
			"(Diagnose beginnend mit F31 bis F39, F40 bis F48, F50 bis F59, F60 bis F69, F70 bis F79, F90 bis F98, F99)",
		action = ActionType.UEBERPRUEFEN, gnr = "35100"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean noGuidelineDiagnosis35100(RuleContext ctx, Patient patient) {
		// All rules that suggest, check or recode 35100 and 35110 return false at once for the KV
		// "Sachsen". The removal rules further down have no such check.
		if(ctx.isKv("Sachsen")) {
			return false;
		}
		// Fires when 35100 is billed in the quarter and no listed prefix appears with any of the
		// markers "G", "V" or "A". For example, a listed diagnosis marked only "V" is enough to
		// suppress this rule.
		return patient.hasLeistung("35100", ctx.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisCodes, "G", ctx.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisCodes, "V", ctx.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisCodes, "A", ctx.billingQuartal);
	}

	@Rule(
		name = "psychosomatische Ziffer 35110 ohne gesicherte leitliniengerechte Diagnose " +
			"(gesicherte Diagnose beginnend mit F31 bis F39, F40 bis F48, F50 bis F59, F60 bis F69, F70 bis F79, F90 bis F98, F99)",
		action = ActionType.UEBERPRUEFEN, gnr = "35110"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean noConfirmedGuidelineDiagnosis35110(RuleContext ctx, Patient patient) {
		if(ctx.isKv("Sachsen")) {
			return false;
		}
		// This check is stricter than the one for 35100: only a listed diagnosis marked "G"
		// suppresses it. A listed diagnosis marked "V" or "A" still lets the rule fire for 35110.
		return patient.hasLeistung("35110",ctx.billingQuartal)
			&& !patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisCodes, "G", ctx.billingQuartal);
	}

	@Rule(name = "psychosomatische Ziffer 35100 mit gesicherter nicht leitliniengerechter F-Diagnose",
		action = ActionType.UEBERPRUEFEN, gnr = "35100")
	@RuleRequirement(Quartale.AQ)
	public static boolean nonGuidelineDiagnosis35100(RuleContext ctx, Patient patient) {
		if(ctx.isKv("Sachsen")) {
			return false;
		}
		// This is the condition of noGuidelineDiagnosis35100 plus an extra requirement: some
		// diagnosis starting with "F" must carry marker "G". Every patient flagged here is
		// therefore also flagged by that rule. Example: 35100 billed and only F10 marked "G". F10
		// is not a listed prefix but does start with "F", so both rules fire.
		return patient.hasLeistung("35100", ctx.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisCodes, "G", ctx.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisCodes, "V", ctx.billingQuartal)
				&& !patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisCodes, "A", ctx.billingQuartal)
				&& patient.hasDiagnoseBeginntMit("F","G", ctx.billingQuartal);
	}

	@Rule(name = "psychosomatische Ziffer 35110 mit gesicherter nicht leitliniengerechter F-Diagnose",
		action = ActionType.UEBERPRUEFEN, gnr = "35110")
	@RuleRequirement(Quartale.AQ)
	public static boolean nonGuidelineDiagnosis35110(RuleContext ctx, Patient patient) {
		if(ctx.isKv("Sachsen")) {
			return false;
		}
		// This mirrors nonGuidelineDiagnosis35100 and adds an F-diagnosis with marker "G" to the
		// condition of noConfirmedGuidelineDiagnosis35110.
		return patient.hasLeistung("35110", ctx.billingQuartal)
			&& !patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisCodes, "G", ctx.billingQuartal)
			&& patient.hasDiagnoseBeginntMit("F","G", ctx.billingQuartal);
	}

	/**
	 * Schlägt einen APK an einem Tag vor, an dem keine psychosomatische oder
	 * psychotherapeutische Leistung abgerechnet wurde.
	 */
	@Rule(name = "gesicherte leitliniengerechte Diagnose ohne psychosomatische Ziffer (35100)",
			action = ActionType.UEBERPRUEFEN, gnr = "35100")
	@RuleRequirement(Quartale.AQ)
	public static boolean guidelineDiagnosisWithout35100(RuleContext ctx, Patient patient, Action action) {
		if(ctx.isKv("Sachsen")) {
			return false;
		}
		// The rule goes on only when four things hold: the patient has a Schein in the quarter, a
		// listed diagnosis carries marker "G", there is no UEBERWEISUNG Schein, and none of 35100,
		// 35110 or 08521 is billed in the quarter. Otherwise it returns false without touching the
		// action.
		if((patient.hasScheinInQuartal(ctx.billingQuartal))
			&& patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisCodes, "G", ctx.billingQuartal)
			&& !patient.hasSchein(ContainerType.UEBERWEISUNG, ctx.billingQuartal)
			&& !patient.hasLeistung("35100|35110|08521", ctx.billingQuartal)) {
			// Collects the dates of every entry in the quarter whose Gnr text occurs in this
			// joined code list. A date appears once per matching entry, so duplicates are
			// possible, but they are harmless for the contains check below.
			List<Date> scheinDates = patient.getLeistungen(ctx.billingQuartal).stream()
				.filter(leistung -> "01205|01207|01210|01212|01214|01216|01218|03230|04230|04231|04355|04356|14220|14221|14222|14223|14310|14311|16220|21220|21221|22220|22221|22222|23220|30702|35100|35110|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35593|35594|35595|35596|35597|35598|35599|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719"
					.contains(leistung.getGnr()))
				.map(ScheinLeistung::getDatum)
				.collect(Collectors.toList());
			// The predicate passed to getAPK rejects any entry dated on a day collected above. The
			// APK is therefore sought only among days without psychosomatic or psychotherapeutic
			// billing.
			APK apk = patient.getAPK(false, ctx.billingQuartal, 1L, leistung -> !scheinDates.contains(leistung.getDatum()));
			// A null APK means no suitable day was found, so the rule does not fire. Only a found
			// APK is stored on the action before the rule returns true.
			if(apk != null) {
				action.setAPK(apk);
				return true;
			}
			return false;
		}
		return false;
	}

	@Rule(name = "gesicherte leitliniengerechte Diagnose ohne psychosomatische Ziffer 2ter Kontakt (35110)",
		action = ActionType.UEBERPRUEFEN, gnr = "35110")
	@RuleRequirement(Quartale.AQ)
	public static boolean guidelineDiagnosisSecondContact35110(RuleContext ctx, Patient patient, Action action) {
		if(ctx.isKv("Sachsen")) {
			return false;
		}
		// Unlike guidelineDiagnosisWithout35100, this rule requires 35100 to be billed already and
		// only 35110 or 08521 to be absent. It suggests a second contact after a first 35100.
		if(patient.hasScheinInQuartal(ctx.billingQuartal)
				&& patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisCodes, "G", ctx.billingQuartal)
				&& !patient.hasSchein(ContainerType.UEBERWEISUNG, ctx.billingQuartal)
				&& !patient.hasLeistung("35110|08521", ctx.billingQuartal)
				&& patient.hasLeistung("35100", ctx.billingQuartal)) {
			// This uses the same day-exclusion list and APK lookup as
			// guidelineDiagnosisWithout35100.
			List<Date> scheinDates = patient.getLeistungen(ctx.billingQuartal).stream()
				.filter(leistung -> "01205|01207|01210|01212|01214|01216|01218|03230|04230|04231|04355|04356|14220|14221|14222|14223|14310|14311|16220|21220|21221|22220|22221|22222|23220|30702|35100|35110|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35593|35594|35595|35596|35597|35598|35599|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719"
					.contains(leistung.getGnr()))
				.map(ScheinLeistung::getDatum)
				.collect(Collectors.toList());
			APK apk = patient.getAPK(false, ctx.billingQuartal, 1L, leistung -> !scheinDates.contains(leistung.getDatum()));
			if(apk != null) {
				action.setAPK(apk);
				return true;
			}
			return false;
		}
		return false;
	}

	@Rule(name = "03230 mit leitliniengerechter F-Diagnose (Diagnose beginnend mit F31 bis F39, F40 bis F48, F50 bis F59, F60 bis F69, F70 bis F79, F90 bis F98, F99) bei entsprechender " +
		"Genehmigung in 35100 umsetzen", action = ActionType.UEBERPRUEFEN, gnr = "35100", daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean convert03230To35100(RuleContext ctx, Patient patient, Date billingDate) {
		if(ctx.isKv("Sachsen")) {
			return false;
		}
		// This is a daily check that fires when 03230 is billed on billingDate and none of the
		// listed codes is billed that same day. The list leaves out 03230 itself, so the candidate
		// entry does not block itself. 08521 is checked across the whole quarter, not just that
		// day. A listed diagnosis with any of the markers "G", "V" or "A" is enough.
		return patient.hasLeistung("03230", ctx.billingQuartal, billingDate)
				&& !patient.hasLeistung("01205|01207|01210|01212|01214|01216|01218|04230|04231|04355|04356|14220|14221|14222|14223|14310|14311|16220|21220|21221|22220|22221|22222|23220|30702|35100|35110|35111|35112|35113|35120|35130|35131|35140|35141|35142|35150|35151|35152|35401|35402|35405|35411|35412|35415|35421|35422|35425|35431|35432|35435|35503|35504|35505|35506|35507|35508|35509|35513|35514|35515|35516|35517|35518|35519|35523|35524|35525|35526|35527|35528|35529|35533|35534|35535|35536|35537|35538|35539|35543|35544|35545|35546|35547|35548|35549|35553|35554|35555|35556|35557|35558|35559|35571|35572|35573|35591|35593|35594|35595|35596|35597|35598|35599|35703|35704|35705|35706|35707|35708|35709|35713|35714|35715|35716|35717|35718|35719",
					ctx.billingQuartal, billingDate)
				&& !patient.hasLeistung("08521", ctx.billingQuartal)
				&& (patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisCodes, "G", ctx.billingQuartal)
				|| patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisCodes, "V", ctx.billingQuartal)
				|| patient.hasDiagnoseBeginntMit(psychosomaticDiagnosisCodes, "A", ctx.billingQuartal));
	}

	@Rule(name = "Bericht/Ergänzungsbericht an Gutachter auf Feststellung einer Kurzzeit-Psychotherapie 1 oder 2 " +
		"(35130) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "01205|01207|01210|01212|01214|01216|01218|04355|04356|14220|14221|14222|14223|14310|14311|16220|21220|21221|22220|22221|22222|23220|35100|35110|35111|35112|35113|35120",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean report35130WithSameDayCode(RuleContext ctx, Patient patient,
													 String otherCode, Date date) {
		// Fires when both 35130 and otherCode are billed on the same date.
		return patient.hasLeistung("35130", ctx.billingQuartal, date)
				&& patient.hasLeistung(otherCode, ctx.billingQuartal, date);
	}

	@Rule(name = "Bericht/Ergänzungsbericht an Gutachter auf Feststellung einer Kurzzeit-Psychotherapie 1 oder 2 " +
		"(35130) am Behandlungstag nicht neben 30702/35131 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "35130",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean report35130WithSameDay30702Or35131(RuleContext ctx, Patient patient,  Date date) {
		// Here the conflicting codes are fixed in the check, and the gnr attribute names 35130
		// rather than the other codes.
		return patient.hasLeistung("35130", ctx.billingQuartal, date)
				&& patient.hasLeistung("30702|35131", ctx.billingQuartal, date);
	}

	@Rule(name = "Bericht/Ergänzungsbericht an Gutachter auf Feststellung einer Kurzzeit-Psychotherapie 1 oder 2 " +
		"(35130) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "03040|03220|03221|04040|04220|04221"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean report35130WithCaseCode(RuleContext ctx, Patient patient, String otherCode) {
		// This is the quarter-wide variant: 35130 and otherCode only need to appear somewhere in
		// the billing quarter, not on the same day.
		return patient.hasLeistung("35130", ctx.billingQuartal)
				&& patient.hasLeistung(otherCode, ctx.billingQuartal);
	}

	@Rule(name = "Bericht/Ergänzungsbericht an Gutachter auf Feststellung einer Langzeit-Psychotherapie (35131) am Behandlungstag nicht neben speziellen anderen Ziffern abrechenbar",
			action = ActionType.ENTFERNEN,
			gnr = "01205|01207|01210|01212|01214|01216|01218|04355|04356|14220|14221|14222|14223|14310|14311|16220|21220|21221|22220|22221|22222|23220|30702|35100|35110|35111|35112|35113|35120|35130",
		daily = true)
	@RuleRequirement(Quartale.AQ)
	public static boolean report35131WithSameDayCode(RuleContext ctx, Patient patient, String otherCode, Date date) {
		// This is the same-day check as for 35130. The gnr list here also contains 30702 and
		// 35130.
		return patient.hasLeistung("35131", ctx.billingQuartal, date)
				&& patient.hasLeistung(otherCode, ctx.billingQuartal, date);
	}

	@Rule(name = "Bericht/Ergänzungsbericht an Gutachter auf Feststellung einer Langzeit-Psychotherapie (35131) im Behandlungsfall nicht neben speziellen anderen Ziffern abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "03040|03220|03221|04040|04220|04221"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean report35131WithCaseCode(RuleContext ctx, Patient patient, String otherCode) {
		// The quarter-wide check for 35131 has no day restriction.
		return patient.hasLeistung("35131", ctx.billingQuartal)
				&& patient.hasLeistung(otherCode, ctx.billingQuartal);
	}

	/**
	 * Meldet die erste am selben Tag abgerechnete Ausschlussziffer als Parameter "ziffer".
	 */
	@Rule(name = "Psychosomatische Ziffer (35100) am Behandlungstag nicht neben {ziffer} abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "35100",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictWith35100SameDay(RuleContext ctx, Patient patient, Date date, Action action) {
		// Returns early when 35100 is not billed on this date, so the list loop below is skipped.
		if(!patient.hasLeistung("35100", ctx.billingQuartal, date)) {
			return false;
		}
		// split takes a regular expression, so the pipe must be escaped. An unescaped "|" would
		// split the text between every character. The list includes suffixed variants such as
		// 35401B, and each variant is checked as its own code.
		for(String ziffer : relatedBillingCodes.split("\\|")) {
			if(patient.hasLeistung(ziffer, ctx.billingQuartal, date)) {
				// Only the first match in list order is reported. For example, if 01205 and 35112
				// are both billed that day, "ziffer" becomes 01205 because it comes earlier in the
				// list.
				action.setParameter("ziffer", ziffer);
				return true;
			}
		}
		return false;
	}

	@Rule(name = "Beratung des Ehepaares über künstliche Befruchtung (08521) im Behandlungsfall nicht neben 35100 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "08521"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean artificialInseminationWith35100(RuleContext ctx, Patient patient) {
		// Fires when both codes appear anywhere in the quarter. The dates are not compared.
		return patient.hasLeistung("08521", ctx.billingQuartal)
				&& patient.hasLeistung("35100", ctx.billingQuartal);
	}

	/**
	 * Wie bei 35100, zusätzlich ist 35100 selbst am selben Tag ausgeschlossen.
	 */
	@Rule(name = "Psychosomatische Ziffer (35110) am Behandlungstag nicht neben {ziffer} abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "35110",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean conflictWith35110SameDay(RuleContext ctx, Patient patient, Date date, Action action) {
		// Returns early when 35110 is not billed on this date.
		if(!patient.hasLeistung("35110", ctx.billingQuartal, date)) {
			return false;
		}
		for(String ziffer : relatedBillingCodes.split("\\|")) {
			if(patient.hasLeistung(ziffer, ctx.billingQuartal, date)) {
				action.setParameter("ziffer", ziffer);
				return true;
			}
		}
		// 35100 is not in relatedBillingCodes, so it is checked separately after the loop. It is
		// reported only when no list code matched first.
		if(patient.hasLeistung("35100", ctx.billingQuartal, date)) {
			action.setParameter("ziffer", "35100");
			return true;
		}
		return false;
	}

	@Rule(name = "Beratung des Ehepaares über künstliche Befruchtung (08521) im Behandlungsfall nicht neben 35110 abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "08521"
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean artificialInseminationWith35110(RuleContext ctx, Patient patient) {
		// This is the quarter-wide counterpart for 35110. Like the 35100 version, it ignores
		// dates.
		return patient.hasLeistung("08521", ctx.billingQuartal)
				&& patient.hasLeistung("35110", ctx.billingQuartal);
	}

	@Rule(name = "Psychosomatische Ziffer (35110) ist am Behandlungstag max. 3 Mal abrechenbar",
		action = ActionType.ENTFERNEN,
		gnr = "35110",
		daily = true
	)
	@RuleRequirement(Quartale.AQ)
	public static boolean exceeds35110DailyLimit(RuleContext ctx, Patient patient, Date date) {
		// The comparison is strict, so exactly 3 entries of 35110 on one day pass and 4 entries
		// fire the rule.
		return patient.getLeistungCountFromDate("35110", ctx.billingQuartal, date) > 3;
	}

}
