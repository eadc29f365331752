/*
 * Holds the billing checks for the Hzv.BUNDESWEIT_BKKGWQ contract as static methods, marked @Rule
 * or @RulePrerequisite and grouped under @Rules(RuleCategory.HZV). The two prerequisites test the
 * "Hessen" KV and a patient whose IK is in hessenIkNumbers, who is an HzV patient and who holds
 * this contract. Each rule reads only the RuleContext and Patient it is given. It tests or counts
 * codes passed through Hzv.BUNDESWEIT_BKKGWQ.gnr, over ctx.billingQuartal, over quartalMinus1 to
 * quartalMinus4, or over the ranges from Quartal.getBisJahresanfang, getBisVorjahr and
 * getBisVorvorjahr. Rules with daily = true take a Date and use the date-scoped lookups, and every
 * rule except assignPauschaleFromPseudoFee returns a boolean. The class keeps no mutable state, so
 * no rule depends on another having run.
 */
package com.bellano.kvdt.optimizer.rules.hzv.bahnbkk;

import com.bellano.kvdt.data.ChronicCodeSets;
import com.bellano.kvdt.model.APK;
import com.bellano.kvdt.model.Action;
import com.bellano.kvdt.model.ActionType;
import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.optimizer.Rule;
import com.bellano.kvdt.optimizer.RuleCategory;
import com.bellano.kvdt.optimizer.RuleContext;
import com.bellano.kvdt.optimizer.RulePrerequisite;
import com.bellano.kvdt.optimizer.RuleRequirement;
import com.bellano.kvdt.optimizer.Rules;
import com.bellano.kvdt.optimizer.misc.Hzv;
import com.bellano.kvdt.optimizer.misc.Quartale;
import com.bellano.kvdt.optimizer.rules.ApkModus;

import java.util.Arrays;
import java.util.Date;

/**
 * Abrechnungsregeln für den bundesweiten HzV-Vertrag BKK GWQ.
 */
@Rules(RuleCategory.HZV)
public class HzvBkkGwqRules {

    /**
     * IK numbers joined into one pipe-separated string and handed whole to Patient.hasIk. Every
     * piece except the last ends in "|", so a new number appended at the end needs the pipe added
     * to the former last piece; without it two numbers fuse into a single entry.
     */
    private static final String hessenIkNumbers = "103725342|"
            + "103501080|"
            + "109034270|"
            + "104224634|"
            + "103724294|"
            + "105732324|"
            + "102429648|"
            + "103121137|"
            + "107036370|"
            + "105530331|"
            + "105830517|"
            + "103726081|"
            + "105230076|"
            + "107835333|"
            + "108591499|"
            + "104926702|"
            + "103724238|"
            + "101202961|"
            + "109303301|"
            + "108030775|"
            + "101520078|"
            + "104491707|"
            + "105330168|"
            + "108433248|"
            + "101320032|"
            + "108833505|"
            + "106936311|"
            + "104526376|"
            + "107536262";

    /**
     * Diagnosis codes separated by "|" with no spaces, handed whole to getDiagnosenCount in
     * p4OnlyForMultimorbid. There, fewer than three matches in the billing quartal raise the rule.
     * Keep the separator form when adding codes.
     */
    private static final String multimorbidityDiagnoses = "C00.0|C00.1|C00.2|C00.3|C00.4|C00.5|C00.6|C00.8|C00.9|C01|C02.0|C02.1|C02.2|C02.3|C02.4|C02.8|C02.9|C03.0|C03.1|C03.9|C04.0|C04.1|C04.8|C04.9|C05.0|C05.1|C05.2|C05.8|C05.9|C06.0|C06.1|C06.2|C06.8|C06.9|C07|C08.0|C08.1|C08.8|C08.9|C09.0|C09.1|C09.8|C09.9|C10.0|C10.1|C10.2|C10.3|C10.4|C10.8|C10.9|C11.0|C11.1|C11.2|C11.3|C11.8|C11.9|C12|C13.0|C13.1|C13.2|C13.8|C13.9|C14.0|C14.2|C14.8|C15.0|C15.1|C15.2|C15.3|C15.4|C15.5|C15.8|C15.9|C16.0|C16.1|C16.2|C16.3|C16.4|C16.5|C16.6|C16.8|C16.9|C17.0|C17.1|C17.2|C17.3|C17.8|C17.9|C18.0|C18.1|C18.2|C18.3|C18.4|C18.5|C18.6|C18.7|C18.8|C18.9|C19|C20|C21.0|C21.1|C21.2|C21.8|C22.0|C22.1|C22.2|C22.3|C22.4|C22.7|C22.9|C23|C24.0|C24.1|C24.8|C24.9|C25.0|C25.1|C25.2|C25.3|C25.4|C25.7|C25.8|C25.9|C26.0|C26.1|C26.8|C26.9|C30.0|C30.1|C31.0|C31.1|C31.2|C31.3|C31.8|C31.9|C32.0|C32.1|C32.2|C32.3|C32.8|C32.9|C33|C34.0|C34.1|C34.2|C34.3|C34.8|C34.9|C37|C38.0|C38.1|C38.2|C38.3|C38.4|C38.8|C39.0|C39.8|C39.9|C40.0|C40.1|C40.2|C40.3|C40.8|C40.9|C41.01|C41.02|C41.1|C41.2|C41.30|C41.31|C41.32|C41.4|C41.8|C41.9|C45.0|C45.1|C45.2|C45.7|C45.9|C46.0|C46.1|C46.2|C46.3|C46.7|C46.8|C46.9|C47.0|C47.1|C47.2|C47.3|C47.4|C47.5|C47.6|C47.8|C47.9|C48.0|C48.1|C48.2|C48.8|C49.0|C49.1|C49.2|C49.3|C49.4|C49.5|C49.6|C49.8|C49.9|C50.0|C50.1|C50.2|C50.3|C50.4|C50.5|C50.6|C50.8|C50.9|C51.0|C51.1|C51.2|C51.8|C51.9|C52|C53.0|C53.1|C53.8|C53.9|C54.0|C54.1|C54.2|C54.3|C54.8|C54.9|C55|C56|C57.0|C57.1|C57.2|C57.3|C57.4|C57.7|C57.8|C57.9|C58|C60.0|C60.1|C60.2|C60.8|C60.9|C61|C62.0|C62.1|C62.9|C63.0|C63.1|C63.2|C63.7|C63.8|C63.9|C64|C65|C66|C67.0|C67.1|C67.2|C67.3|C67.4|C67.5|C67.6|C67.7|C67.8|C67.9|C68.0|C68.1|C68.8|C68.9|C69.0|C69.1|C69.2|C69.3|C69.4|C69.5|C69.6|C69.8|C69.9|C70.0|C70.1|C70.9|C71.0|C71.1|C71.2|C71.3|C71.4|C71.5|C71.6|C71.7|C71.8|C71.9|C72.0|C72.1|C72.2|C72.3|C72.4|C72.5|C72.8|C72.9|C74.0|C74.1|C74.9|C75.1|C75.2|C75.3|C76.0|C76.1|C76.2|C76.3|C76.4|C76.5|C76.7|C76.8|C77.0|C77.1|C77.2|C77.3|C77.4|C77.5|C77.8|C77.9|C78.0|C78.1|C78.2|C78.3|C78.4|C78.5|C78.6|C78.7|C78.8|C79.0|C79.1|C79.2|C79.3|C79.4|C79.5|C79.6|C79.7|C79.81|C79.82|C79.83|C79.84|C79.88|C79.9|C80.0|C80.9|C81.0|C81.1|C81.2|C81.3|C81.4|C81.7|C81.9|C82.0|C82.1|C82.2|C82.3|C82.4|C82.5|C82.6|C82.7|C82.9|C83.0|C83.1|C83.3|C83.5|C83.7|C83.8|C83.9|C84.0|C84.1|C84.4|C84.5|C84.6|C84.7|C84.8|C84.9|C85.1|C85.2|C85.7|C85.9|C86.0|C86.1|C86.2|C86.3|C86.4|C86.5|C86.6|C88.00|C88.01|C88.20|C88.21|C88.30|C88.31|C88.40|C88.41|C88.70|C88.71|C88.90|C88.91|C90.00|C90.01|C90.10|C90.11|C90.20|C90.21|C90.30|C90.31|C91.00|C91.01|C91.10|C91.11|C91.30|C91.31|C91.40|C91.41|C91.50|C91.51|C91.60|C91.61|C91.70|C91.71|C91.80|C91.81|C91.90|C91.91|C92.00|C92.01|C92.10|C92.11|C92.20|C92.21|C92.30|C92.31|C92.40|C92.41|C92.50|C92.51|C92.60|C92.61|C92.70|C92.71|C92.80|C92.81|C92.90|C92.91|C93.00|C93.01|C93.10|C93.11|C93.30|C93.31|C93.70|C93.71|C93.90|C93.91|C94.00|C94.01|C94.20|C94.21|C94.30|C94.31|C94.40|C94.41|C94.60|C94.61|C94.70|C94.71|C94.8|C95.00|C95.01|C95.10|C95.11|C95.70|C95.71|C95.8|C95.90|C95.91|C96.0|C96.2|C96.4|C96.5|C96.6|C96.7|C96.8|C96.9|C97|D05.1|D47.0|D47.1|D47.2|D47.3|D47.4|D47.5|D47.7|D47.9|D65.0|D65.1|D65.2|D65.9|D66|D67|D68.00|D68.01|D68.09|D68.1|D68.20|D68.21|D68.22|D68.23|D68.24|D68.25|D68.26|D68.28|D68.31|D68.32|D68.33|D68.34|D68.35|D68.38|D68.4|D68.5|D68.6|D68.8|D68.9|D69.0|D69.1|D69.2|D69.3|D69.40|D69.41|D69.52|D69.57|D69.58|D69.59|D69.60|D69.61|D69.80|D69.88|D69.9|E10.01|E10.11|E10.20|E10.21|E10.30|E10.31|E10.40|E10.41|E10.50|E10.51|E10.60|E10.61|E10.72|E10.73|E10.74|E10.75|E10.80|E10.81|E11.01|E11.11|E11.20|E11.21|E11.30|E11.31|E11.40|E11.41|E11.50|E11.51|E11.60|E11.61|E11.72|E11.73|E11.74|E11.75|E11.80|E11.81|E12.01|E12.11|E12.20|E12.21|E12.30|E12.31|E12.40|E12.41|E12.50|E12.51|E12.60|E12.61|E12.72|E12.73|E12.74|E12.75|E12.80|E12.81|E13.01|E13.11|E13.20|E13.21|E13.30|E13.31|E13.40|E13.41|E13.50|E13.51|E13.60|E13.61|E13.72|E13.73|E13.74|E13.75|E13.80|E13.81|E14.01|E14.11|E14.20|E14.21|E14.30|E14.31|E14.40|E14.41|E14.50|E14.51|E14.60|E14.61|E14.72|E14.73|E14.74|E14.75|E14.80|E14.81|F00.0|F00.1|F00.2|F00.9|F01.0|F01.1|F01.2|F01.3|F01.8|F01.9|F02.0|F02.1|F02.2|F02.3|F02.4|F02.8|F03|F05.1|F32.0|F32.1|F32.2|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4|F34.1|F45.40|F45.41|F50.00|F50.01|F50.08|F50.1|F50.2|F50.3|F50.4|F50.5|F50.8|F50.9|F60.0|F60.1|F60.2|F60.30|F60.31|F60.4|F60.5|F60.6|F60.7|F60.8|F60.9|F61|F62.0|F62.1|F62.80|F62.88|F62.9|F63.0|F63.1|F63.2|F63.3|F63.8|F63.9|F68.1|F68.8|F69|G10|G11.0|G11.1|G11.2|G11.3|G11.4|G11.8|G11.9|G12.0|G12.1|G12.2|G12.8|G12.9|G13.0|G13.1|G13.2|G13.8|G20.00|G20.01|G20.10|G20.11|G20.20|G20.21|G20.90|G20.91|G23.0|G23.1|G23.2|G23.8|G23.9|G30.0|G30.1|G30.8|G30.9|G31.82|G32.0|G60.0|G60.1|G60.2|G60.3|G60.8|G60.9|G61.0|G61.1|G61.8|G61.9|G62.0|G62.1|G62.2|G62.80|G62.88|G62.9|G63.0|G63.1|G63.3|G63.4|G63.5|G63.6|G63.8|G64|G80.0|G80.1|G80.2|G80.3|G80.4|G80.8|G80.9|G81.0|G81.1|G81.9|G82.00|G82.01|G82.02|G82.03|G82.09|G82.10|G82.11|G82.12|G82.13|G82.19|G82.20|G82.21|G82.22|G82.23|G82.29|G82.30|G82.31|G82.32|G82.33|G82.39|G82.40|G82.41|G82.42|G82.43|G82.49|G82.50|G82.51|G82.52|G82.53|G82.59|G82.60|G82.61|G82.62|G82.63|G82.64|G82.65|G82.66|G82.67|G82.69|G83.0|G83.1|G83.2|G83.3|G83.40|G83.41|G83.49|G83.6|G83.8|G83.9|G91.0|G91.1|G91.3|G91.8|G91.9|G93.1|G93.5|G93.80|G95.0|G95.2|G95.80|G95.81|G95.82|G95.83|G95.84|G95.85|G95.88|G95.9|G99.2|I05.0|I05.1|I05.2|I05.8|I05.9|I06.0|I06.1|I06.2|I06.8|I06.9|I07.0|I07.1|I07.2|I07.8|I07.9|I08.0|I08.1|I08.2|I08.3|I08.8|I08.9|I11.00|I11.01|I12.00|I12.01|I12.90|I12.91|I13.00|I13.01|I13.10|I13.11|I13.20|I13.21|I13.90|I13.91|I20.1|I20.8|I20.9|I25.20|I25.21|I25.22|I25.29|I34.0|I34.1|I34.2|I34.80|I34.88|I34.9|I35.0|I35.1|I35.2|I35.8|I35.9|I36.0|I36.1|I36.2|I36.8|I36.9|I37.0|I37.1|I37.2|I37.8|I37.9|I38|I39.0|I39.1|I39.2|I39.3|I39.4|I39.8|I47.1|I48.0|I48.1|I48.2|I48.3|I48.4|I48.9|I49.0|I69.0|I69.1|I69.2|I69.3|I69.4|I69.8|J43.0|J43.1|J43.2|J43.8|J43.9|J44.00|J44.01|J44.02|J44.03|J44.09|J44.10|J44.11|J44.12|J44.13|J44.19|J44.80|J44.81|J44.82|J44.83|J44.89|J44.90|J44.91|J44.92|J44.93|J44.99|J47|J95.3|J96.10|J96.11|J96.19|J96.90|J96.91|J96.99|J98.2|J98.3|K50.0|K50.1|K50.80|K50.81|K50.82|K50.88|K51.0|K51.2|K51.3|K51.4|K51.5|K51.8|L40.0|L40.1|L40.2|L40.3|L40.4|L40.5|L40.70|L40.8|L40.9|L41.0|L41.1|L41.3|L41.4|L41.5|L41.8|L41.9|M07.00|M07.04|M07.07|M07.09|M07.10|M07.11|M07.12|M07.13|M07.14|M07.15|M07.16|M07.17|M07.18|M07.19|M07.2|M07.30|M07.31|M07.32|M07.33|M07.34|M07.35|M07.36|M07.37|M07.38|M07.39|M48.00|M48.01|M48.02|M48.03|M48.04|M48.05|M48.06|M48.07|M48.08|M48.09|M48.40|M48.41|M48.42|M48.43|M48.44|M48.45|M48.46|M48.47|M48.48|M48.49|M48.50|M48.51|M48.52|M48.53|M48.54|M48.55|M48.56|M48.57|M48.58|M48.59|M99.20|M99.21|M99.22|M99.23|M99.24|M99.29|M99.30|M99.31|M99.32|M99.33|M99.34|M99.39|M99.40|M99.41|M99.42|M99.43|M99.44|M99.49|M99.50|M99.51|M99.52|M99.53|M99.59|M99.60|M99.61|M99.62|M99.63|M99.64|M99.69|M99.70|M99.71|M99.72|M99.73|M99.74|M99.79|Q00.0|Q00.1|Q00.2|Q01.0|Q01.1|Q01.2|Q01.8|Q01.9|Q02|Q03.0|Q03.1|Q03.8|Q03.9|Q04.0|Q04.1|Q04.2|Q04.3|Q04.4|Q04.5|Q04.6|Q04.8|Q04.9|Q05.0|Q05.1|Q05.2|Q05.3|Q05.4|Q05.5|Q05.6|Q05.7|Q05.8|Q05.9|Q06.0|Q06.1|Q06.2|Q06.3|Q06.4|Q06.8|Q06.9|Q07.0|Q07.8|Q07.9|Q21.0|Q21.2|Q21.3|Q21.4|Q21.80|Q21.88|Q22.0|Q22.1|Q22.2|Q22.3|Q22.4|Q22.5|Q22.6|Q22.8|Q22.9|Q23.0|Q23.1|Q23.2|Q23.3|Q23.4|Q23.8|Q23.9|Q24.0|Q24.1|Q24.2|Q25.1|Q25.2|Q25.3|Q25.4|Q25.5|Q26.0|Q26.1|Q26.2|Q26.3|Q26.4|Q26.5|Q26.6|Q26.8|Q26.9|Q89.3|R52.1|R52.2|S12.0|S12.1|S12.21|S12.22|S12.23|S12.24|S12.25|S12.7|S22.00|S22.01|S22.02|S22.03|S22.04|S22.05|S22.06|S22.1|S32.00|S32.01|S32.02|S32.03|S32.04|S32.05|S32.1|S32.2|S32.7|S32.82|T08.0|T08.1|T91.3|U69.11|U69.12";

    /**
     * Context-only prerequisite: it reads no patient data and is true when context.isKv reports
     * the "Hessen" KV.
     */
    @RulePrerequisite
    public static boolean isHessen(RuleContext context) {
        return context.isKv("Hessen");
    }

    /**
     * Joins three tests with &&, so the IK lookup against hessenIkNumbers runs first and the HzV
     * and contract tests run only for a matching IK. A patient in HzV under another contract
     * passes the first two tests and fails the last.
     */
    @RulePrerequisite
    public static boolean hasHzvPrerequisite(RuleContext context, Patient patient) {
        return patient.hasIk(hessenIkNumbers)
                && context.isHzvPatient(patient)
                && patient.hasHzvVertrag(Hzv.BUNDESWEIT_BKKGWQ);
    }

    /**
     * Counts 0003 within ctx.billingQuartal alone. Two entries give 2 > 1 and the rule returns
     * true; one entry or none returns false.
     */
    @Rule(name = "HzV GWQ Betreuungspauschale Chroniker - P3 (0003) einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean p3RepeatedInCase(RuleContext ctx, Patient p) {
        return p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("0003"), ctx.billingQuartal) > 1;
    }

    /**
     * True when 0003 shares the billing quartal with 0004 or 0005. A 0004 or 0005 in the quartal
     * is the test that every "nur durch den Betreuarzt" rule in this class uses.
     */
    @Rule(name = "HzV GWQ Betreuungspauschale Chroniker - P3 (0003) nur durch den Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean p3OnlyByCarer(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0003"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * Suggests adding 0003. It needs a 0000 in the quartal, no 0003 yet, and a diagnosis from
     * ChronicCodeSets.joinChronicCodes() under hasDiagnose's true flag. The !0003 test stops the
     * suggestion once 0003 is billed.
     */
    @Rule(name = "HzV GWQ Chronikerpauschale (0003) abrechenbar", action = ActionType.NACHTRAGEN, gnr = "0003", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean chronikerPauschaleBillable(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0000"), ctx.billingQuartal)
                && !p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0003"), ctx.billingQuartal)
                && p.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, ctx.billingQuartal);
    }

    /**
     * The annotation names 0000 as its gnr, so the code to add is the missing contact, not 0003.
     * The rule holds when 0003 is present and no 0000 exists in the quartal.
     */
    @Rule(name = "HzV GWQ Betreuungspauschale Chroniker - P3 (0003) benötigt mind. einen Arzt-Patienten-Kontakt",
            action = ActionType.NACHTRAGEN, gnr = "0000", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean p3RequiresContact(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0003"), ctx.billingQuartal)
                && !p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0000"), ctx.billingQuartal);
    }

    /**
     * Uses the same diagnosis source and flag as chronikerPauschaleBillable. That rule needs 0003
     * absent and this one needs it present, so in any quartal at most one of the two returns true.
     */
    @Rule(name = "HzV GWQ Betreuungspauschale Chroniker - P3 (0003) ohne entsprechende gesicherte chronische Diagnose",
            action = ActionType.UEBERPRUEFEN, gnr = "0003", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean p3WithoutChronicDiagnosis(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0003"), ctx.billingQuartal)
                && !p.hasDiagnose(ChronicCodeSets.joinChronicCodes(), true, ctx.billingQuartal);
    }

    /**
     * Same count test as p3RepeatedInCase, applied to P4: a second P4 in the billing quartal gives
     * 2 > 1.
     */
    @Rule(name = "HzV GWQ Multimorbiditätspauschale (P4) einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "P4", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean p4RepeatedInCase(RuleContext ctx, Patient p) {
        return p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("P4"), ctx.billingQuartal) > 1;
    }

    /**
     * Takes the 0000 entries as the contacts. P4 with a single 0000 gives 1 < 2 and the rule
     * fires; a second 0000 clears it.
     */
    @Rule(name = "HzV GWQ Multimorbiditätspauschale (P4) nur mit mind. 2 APK im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "P4", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean p4RequiresTwoContacts(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("P4"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("0000"), ctx.billingQuartal) < 2;
    }

    /**
     * P4 together with 0004 or 0005 in the billing quartal.
     */
    @Rule(name = "HzV GWQ Multimorbiditätspauschale (P4) nur durch den Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "P4", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean p4OnlyByCarer(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("P4"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * Needs P4 billed and fewer than three diagnoses from multimorbidityDiagnoses, counted in
     * ctx.billingQuartal only. For example, diagnoses that match two entries give 2 < 3 and the
     * rule fires; a third match clears it.
     */
    @Rule(name = "HzV GWQ Multimorbiditätspauschale (P4) nur für multimorbide Patienten im Sinne der S3-Leitlinie Multimorbidität abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "P4", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean p4OnlyForMultimorbid(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("P4"), ctx.billingQuartal)
                && p.getDiagnosenCount(multimorbidityDiagnoses, ctx.billingQuartal) < 3;
    }

    /**
     * P4 without 0003 in the same quartal. Together with p4OnlyByCarer and p4RequiresTwoContacts,
     * this makes P4 depend on a 0003, on two 0000 entries and on the absence of 0004 and 0005.
     */
    @Rule(name = "HzV GWQ Multimorbiditätspauschale (P4) im Behandlungsfall nur neben P3 (0003) abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "P4", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean p4OnlyNextToP3(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("P4"), ctx.billingQuartal)
                && !p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0003"), ctx.billingQuartal);
    }

    /**
     * A second 0004 in the billing quartal pushes the count above 1.
     */
    @Rule(name = "HzV GWQ Vertreterpauschale (0004) einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0004", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean vertreterRepeatedInCase(RuleContext ctx, Patient p) {
        return p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("0004"), ctx.billingQuartal) > 1;
    }

    /**
     * Daily test: 0004 and 0005 both on the given date within the billing quartal. The annotation
     * names 0005, not 0004, as its gnr.
     */
    @Rule(name = "HzV GWQ Vertreterpauschale (0004) am Behandlungstag nicht neben 0005 abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "0005", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean vertreterNotWithZielauftrag(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0004"), ctx.billingQuartal, date)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0005"), ctx.billingQuartal, date);
    }

    /**
     * Age test on the treatment date: 01745 on that date and getAlterAnTag below 35. A patient
     * aged 34 on the date fires; one aged 35 does not.
     */
    @Rule(name = "HzV GWQ Patient ist zu jung für Hautkrebsvorsorge (01745)", action = ActionType.ENTFERNEN,
            gnr = "01745", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean skinCancerTooYoung(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01745"), ctx.billingQuartal, date)
                && p.getAlterAnTag(date) < 35;
    }

    /**
     * 01745 and 01732 must fall on the same date. The two codes on different days of the quartal
     * do not meet this test.
     */
    @Rule(name = "HzV GWQ Hautkrebsscreening (01745) im Behandlungsfall nicht neben 01732 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01745", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean skinScreeningNotWith01732(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01745"), ctx.billingQuartal, date)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01732"), ctx.billingQuartal, date);
    }

    /**
     * 01746 on a date that has no 01732. A 01732 on another day of the quartal does not satisfy
     * it.
     */
    @Rule(name = "HzV GWQ Zuschlag Hautkrebsscreening zur 01732 (01746) nur neben Gesundheitsuntersuchung (01732) abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01746", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean skinSurchargeRequires01732(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01746"), ctx.billingQuartal, date)
                && !p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01732"), ctx.billingQuartal, date);
    }

    /**
     * Applies the under-35 limit of skinCancerTooYoung to 01746, measured on the date of the
     * entry.
     */
    @Rule(name = "HzV GWQ Patient ist zu jung für Zuschlag Hautkrebsscreening zur 01732 (01746)",
            action = ActionType.ENTFERNEN, gnr = "01746", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean skinSurchargeTooYoung(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01746"), ctx.billingQuartal, date)
                && p.getAlterAnTag(date) < 35;
    }

    /**
     * Requires 01746 in the billing quartal before counting over Quartal.getBisJahresanfang, so
     * earlier entries in that range cannot raise the rule in a quartal without 01746. For example,
     * one entry in an earlier quartal plus one now gives 2 > 1.
     */
    @Rule(name = "HzV GWQ Zuschlag Hautkrebsscreening zur 01732 (01746) nur einmal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01746", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean skinSurchargeOncePerYear(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01746"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("01746"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
    }

    /**
     * Suggests 01746. A 01745 or 01746 anywhere in the getBisJahresanfang range returns false
     * first. Otherwise 0000 and 01732 must share the date, and the age on it must exceed 34,
     * meaning 35 or older. That is the complement of skinSurchargeTooYoung's under-35 limit.
     */
    @Rule(name = "HzV GWQ Zuschlag Hautkrebsscreening zur 01732 (01746) ab dem 36. Lebensjahr möglich",
            action = ActionType.POTENTIAL, gnr = "01746", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean skinSurchargePotentialFrom36(RuleContext ctx, Patient p, Date date) {
        if (p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01745|01746"), Quartal.getBisJahresanfang(ctx.billingQuartal))) {
            return false;
        }
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0000"), ctx.billingQuartal, date)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01732"), ctx.billingQuartal, date)
                && p.getAlterAnTag(date) > 34;
    }

    /**
     * 01746 in the billing quartal plus 01745 anywhere in the getBisJahresanfang range. Unlike
     * skinScreeningNotWith01732, this test is not bound to one date.
     */
    @Rule(name = "HzV GWQ Zuschlag Hautkrebsscreening zur 01732 (01746) innerhalb eines Kalenderjahres nicht neben 01745 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01746", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean skinSurchargeNotWith01745(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01746"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01745"), Quartal.getBisJahresanfang(ctx.billingQuartal));
    }

    /**
     * The once-in-range count of skinSurchargeOncePerYear, applied to 01732: present now and more
     * than one over getBisJahresanfang.
     */
    @Rule(name = "HzV GWQ Gesundheitsuntersuchung (01732) nur einmal pro Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean checkup01732OncePerYear(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01732"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("01732"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
    }

    /**
     * 01732 on the date with getAlterAnTag below 35, the same limit used for 01745 and 01746.
     */
    @Rule(name = "HzV GWQ Patient ist zu jung für Gesundheitsuntersuchung (01732)",
            action = ActionType.ENTFERNEN, gnr = "01732", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean checkup01732TooYoung(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01732"), ctx.billingQuartal, date)
                && p.getAlterAnTag(date) < 35;
    }

    /**
     * 01731 in the billing quartal and more than one 01731 over the getBisJahresanfang range.
     */
    @Rule(name = "HzV GWQ Krebsfrüherkennungsuntersuchung Männer (01731) nur einmal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean menCancerScreeningOncePerYear(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01731"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("01731"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
    }

    /**
     * Suggests 01731. It returns false first when 01731 already lies in the getBisJahresanfang
     * range. Otherwise it needs getGeschlecht equal to "M" (String.equals is case-sensitive, so
     * "m" fails), a 0000 on the date and an age above 44. That age test is the inverse of
     * menCancerScreeningUnder45.
     */
    @Rule(name = "HzV GWQ Krebsfrüherkennungsuntersuchung Männer (01731) einmal im Kalenderjahr möglich",
            action = ActionType.POTENTIAL, gnr = "01731", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean menCancerScreeningPotential(RuleContext ctx, Patient p, Date date) {
        if (p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01731"), Quartal.getBisJahresanfang(ctx.billingQuartal))) {
            return false;
        }
        return p.getGeschlecht().equals("M")
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0000"), ctx.billingQuartal, date)
                && p.getAlterAnTag(date) > 44;
    }

    /**
     * 01731 on the date with age below 45. At exactly 45 the test is false, and
     * menCancerScreeningPotential's "above 44" accepts that age.
     */
    @Rule(name = "HzV GWQ Krebsfrüherkennungsuntersuchung Männer (01731) nicht unter 45 Jahren abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean menCancerScreeningUnder45(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01731"), ctx.billingQuartal, date)
                && p.getAlterAnTag(date) < 45;
    }

    /**
     * Fires for 01731 in the quartal whenever getGeschlecht is anything other than "M". The
     * getGeschlecht test comes before the 01731 lookup.
     */
    @Rule(name = "HzV GWQ Krebsfrüherkennungsuntersuchung Männer (01731) ist nur bei Männern abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01731", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean menCancerScreeningOnlyMen(RuleContext ctx, Patient p) {
        return !p.getGeschlecht().equals("M")
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01731"), ctx.billingQuartal);
    }

    /**
     * 01740 on the date with age below 50.
     */
    @Rule(name = "HzV GWQ Patient ist zu jung für Beratung zur Früherkennung des kolorektalen Karzinoms (01740)",
            action = ActionType.ENTFERNEN, gnr = "01740", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean colorectalCounselingTooYoung(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01740"), ctx.billingQuartal, date)
                && p.getAlterAnTag(date) < 50;
    }

    /**
     * 01740 in the billing quartal and more than one over Quartal.getBisVorjahr.
     * colorectalCounselingNotMultiple runs the same test over getBisVorvorjahr.
     */
    @Rule(name = "HZV GWQ Beratung zur Früherkennung des kolorektalen Karzinoms (01740) nur einmalig abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01740", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean colorectalCounselingOnce(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01740"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("01740"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
    }

    /**
     * Allows two 00038 in the getBisJahresanfang range: a third gives 3 > 2. The billing-quartal
     * test keeps old entries alone from firing.
     */
    @Rule(name = "HzV GWQ Modul „Shared-Decision-Making“-Einsatz von arriba (00038) höchstens 2 Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00038", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean arribaMaxTwoPerYear(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00038"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("00038"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 2;
    }

    /**
     * A second 00038 in the billing quartal gives 2 > 1.
     */
    @Rule(name = "HzV GWQ Modul „Shared-Decision-Making“-Einsatz von arriba (00038) einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00038", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean arribaOncePerCase(RuleContext ctx, Patient p) {
        return p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("00038"), ctx.billingQuartal) > 1;
    }

    /**
     * 00038 and 00039 anywhere in the same quartal. The annotation names 00039 as its gnr.
     */
    @Rule(name = "HzV GWQ Modul „Shared-Decision-Making“-Einsatz von arriba (00038) nicht neben 00039 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00039", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean arribaNotWith00039(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00038"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00039"), ctx.billingQuartal);
    }

    /**
     * 00038 in a quartal that also holds 0004 or 0005.
     */
    @Rule(name = "HzV GWQ Modul „Shared-Decision-Making“-Einsatz von arriba (00038) nur durch den Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00038", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean arribaOnlyByCarer(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00038"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * Suggests 00039. It returns false once 00039 is billed. Otherwise it needs 00038 in
     * quartalMinus1, a listed F32/F33 diagnosis under "G" in the billing quartal, and none of
     * those codes in the four prior quartals. A depression coded before therefore blocks the
     * suggestion. The AQ to VVVVQ requirement covers exactly the quartals read here.
     */
    @Rule(name = "HzV GWQ Modul „Shared-Decision-Making“-Nachsorgekontrolle bei positivem Befund (00039) einmal im Folgequartal nach Einsatz von arriba (00038) abrechenbar",
            action = ActionType.NACHTRAGEN, gnr = "00039", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean followUp00039AfterArriba(RuleContext ctx, Patient p) {
        if (p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00039"), ctx.billingQuartal)) {
            return false;
        }
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00038"), ctx.quartalMinus1)
                && p.hasDiagnose("F32.0|F32.1|F32.2|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4", "G", ctx.billingQuartal)
                && !p.hasDiagnoseBeginntMit("F32.0|F32.1|F32.2|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4", "G",
                    Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4));
    }

    /**
     * Fires when 00039 is billed but quartalMinus1 holds no 00038. It reads only the current and
     * previous quartal, as its AQ and VQ requirement lists.
     */
    @Rule(name = "HzV GWQ Modul „Shared-Decision-Making“-Nachsorgekontrolle bei positivem Befund (00039) nur einmal im Folgequartal nach Einsatz von arriba (00038) abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00039", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean followUp00039OnlyOnce(RuleContext ctx, Patient p) {
        return !p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00038"), ctx.quartalMinus1)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00039"), ctx.billingQuartal);
    }

    /**
     * 00039 in a quartal that also holds 0004 or 0005.
     */
    @Rule(name = "HzV GWQ Modul „Shared-Decision-Making“-Nachsorgekontrolle bei positivem Befund (00039) nur durch den Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00039", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean followUp00039OnlyByCarer(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00039"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * Fires when 00039 is billed and a listed F32/F33 code with "G" starts a diagnosis in
     * quartalMinus1 to quartalMinus4. It uses the same list and window as the negated test in
     * followUp00039AfterArriba, so both rules agree on what counts as known depression.
     */
    @Rule(name = "HzV GWQ Modul „Shared-Decision-Making“-Nachsorgekontrolle bei positivem Befund (00039) nur ohne vorher bekannte Depression abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00039", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean followUp00039NoPriorDepression(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00039"), ctx.billingQuartal)
                && p.hasDiagnoseBeginntMit("F32.0|F32.1|F32.2|F32.3|F33.0|F33.1|F33.2|F33.3|F33.4", "G",
                    Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4));
    }

    /**
     * 0005 and any of 01100, 01100B or 01100C on the same date. The annotation names 0005 as the
     * code acted on.
     */
    @Rule(name = "HzV GWQ Unvorhergesehene Inanspruchnahme I (01100) am Behandlungstag nicht neben Zielauftrag (0005) abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0005", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseen01100NotWithTarget(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0005"), ctx.billingQuartal, date)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01100|01100B|01100C"), ctx.billingQuartal, date);
    }

    /**
     * The getLeistungCountFromDate count of plain 01100 for the date exceeds 1.
     */
    @Rule(name = "HzV GWQ Unvorhergesehene Inanspruchnahme I (01100) in Ausnahmefällen mehrfach am Behandlungstag abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "01100", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseen01100Multiple(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKGWQ.gnr("01100"), ctx.billingQuartal, date) > 1;
    }

    /**
     * Exactly two plain 01100 for the date. Three plain entries fail == 2 here but give 3 in
     * unforeseen01100ThirdAs01100C's combined count, so the two rules split by number.
     */
    @Rule(name = "HzV GWQ Unvorhergesehene Inanspruchnahme I zweite am gleichen Tag in 01100B umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "01100", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseen01100SecondAs01100B(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKGWQ.gnr("01100"), ctx.billingQuartal, date) == 2;
    }

    /**
     * Counts 01100 and 01100B together, so the test still reaches 3 after the second entry has
     * become 01100B. For example, 01100, 01100B and 01100 on one date give 3.
     */
    @Rule(name = "HzV GWQ Unvorhergesehene Inanspruchnahme I dritte am gleichen Tag in 01100C umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "01100", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseen01100ThirdAs01100C(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKGWQ.gnr("01100|01100B"), ctx.billingQuartal, date) == 3;
    }

    /**
     * More than one 01100C for the date. 01100C is left out of the combined count above, so this
     * rule guards it separately.
     */
    @Rule(name = "HzV GWQ Unvorhergesehene Inanspruchnahme I dritte am gleichen Tag (01100C) nur 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01100C", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseen01100COncePerDay(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKGWQ.gnr("01100C"), ctx.billingQuartal, date) > 1;
    }

    /**
     * Same date test as unforeseen01100NotWithTarget for the 01101 family: 0005 together with
     * 01101, 01101B or 01101C.
     */
    @Rule(name = "HzV GWQ Unvorhergesehene Inanspruchnahme II (01101) am Behandlungstag nicht neben Zielauftrag (0005) abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0005", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseen01101NotWithTarget(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0005"), ctx.billingQuartal, date)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01101|01101B|01101C"), ctx.billingQuartal, date);
    }

    /**
     * More than one plain 01101 for the date.
     */
    @Rule(name = "HzV GWQ Unvorhergesehene Inanspruchnahme II (01101) in Ausnahmefällen mehrfach am Behandlungstag abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "01101", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseen01101Multiple(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKGWQ.gnr("01101"), ctx.billingQuartal, date) > 1;
    }

    /**
     * Exactly two plain 01101 for the date. This rule marks the second entry for renaming to
     * 01101B.
     */
    @Rule(name = "HzV GWQ Unvorhergesehene Inanspruchnahme II zweite am gleichen Tag in 01101B umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "01101", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseen01101SecondAs01101B(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKGWQ.gnr("01101"), ctx.billingQuartal, date) == 2;
    }

    /**
     * Counts 01101 and 01101B together. For example, 01101 twice plus one 01101B gives 3, which
     * marks the third entry for 01101C.
     */
    @Rule(name = "HzV GWQ Unvorhergesehene Inanspruchnahme II dritte am gleichen Tag in 01101C umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "01101", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseen01101ThirdAs01101C(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKGWQ.gnr("01101|01101B"), ctx.billingQuartal, date) == 3;
    }

    /**
     * A second 01101C for the date gives 2 > 1.
     */
    @Rule(name = "HzV GWQ Unvorhergesehene Inanspruchnahme II dritte am gleichen Tag (01101C) nur 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01101C", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean unforeseen01101COncePerDay(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKGWQ.gnr("01101C"), ctx.billingQuartal, date) > 1;
    }

    /**
     * Counts 03240 over the billing quartal and the three quartals before it, using the list
     * overload of getLeistungCount. A third entry in that window gives 3 > 2. A 03240 in the
     * billing quartal is required, so older entries alone do not fire.
     */
    @Rule(name = "HzV GWQ Hausärztlichgeriatrisches Basisassessment (03240) höchstens 2 Mal im Versichertenteilnahmejahr abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "03240", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean geriatricAssessmentMaxTwo(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("03240"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("03240"),
                    Arrays.asList(ctx.billingQuartal, ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) > 2;
    }

    /**
     * More than one 03240 for the date, independent of the four-quartal cap in
     * geriatricAssessmentMaxTwo.
     */
    @Rule(name = "HzV GWQ Hausärztlichgeriatrisches Basisassessment (03240) max. 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "03240", daily = true, hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean geriatricAssessmentOncePerDay(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKGWQ.gnr("03240"), ctx.billingQuartal, date) > 1;
    }

    /**
     * More than one 03321 for the date.
     */
    @Rule(name = "HzV GWQ Belastungs-EKG (03321) max. 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "03321", daily = true, hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean exerciseEcgOncePerDay(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKGWQ.gnr("03321"), ctx.billingQuartal, date) > 1;
    }

    /**
     * Counts 33042 in the billing quartal only. The third entry gives 3 > 2.
     */
    @Rule(name = "HzV Bosch BKK abdominelle Sonographie (33042) höchstens 2 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "33042", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean abdominalSonographyMaxTwo(RuleContext ctx, Patient p) {
        return p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("33042"), ctx.billingQuartal) > 2;
    }

    /**
     * Suggests HIPST. Any HIPST in the Quartal.getBisVorjahr range returns false. Otherwise it
     * needs a 0000 in the quartal and no 0004 or 0005, the carer test the removal rules use.
     */
    @Rule(name = "HzV GWQ Überprüfung Impfstatus (HIPST) einmal in 2 Kalenderjahren möglich",
            action = ActionType.POTENTIAL, gnr = "HIPST", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean vaccinationCheckPotential(RuleContext ctx, Patient p) {
        if (p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("HIPST"), Quartal.getBisVorjahr(ctx.billingQuartal))) {
            return false;
        }
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0000"), ctx.billingQuartal)
                && !p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * HIPST in the billing quartal and more than one over getBisVorjahr, the same window that
     * vaccinationCheckPotential checks for a previous entry.
     */
    @Rule(name = "HzV GWQ Überprüfung Impfstatus (HIPST) nur einmal in 2 Kalenderjahren abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "HIPST", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean vaccinationCheckOncePerTwoYears(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("HIPST"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("HIPST"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
    }

    /**
     * HIPST in a quartal that also holds 0004 or 0005.
     */
    @Rule(name = "HzV GWQ Überprüfung Impfstatus (HIPST) nur durch den Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "HIPST", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean vaccinationCheckOnlyByCarer(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("HIPST"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * Suggests 01737p. It returns false when the quartal already holds 01737p, 0004 or 0005, and
     * when hasLeistungBeginntMit finds 01737 in the getBisJahresanfang range. Otherwise it needs a
     * 0000 on the date and an age from 50 to 54 inclusive.
     */
    @Rule(name = "HzV GWQ Stuhlprobe iFOBT präventiv (01737p) einmal im Kalenderjahr möglich",
            action = ActionType.POTENTIAL, gnr = "01737p", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean stoolTestPreventivePotential(RuleContext ctx, Patient p, Date date) {
        if (p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01737p|0004|0005"), ctx.billingQuartal)) {
            return false;
        }
        if (p.hasLeistungBeginntMit(Hzv.BUNDESWEIT_BKKGWQ.gnr("01737"), Quartal.getBisJahresanfang(ctx.billingQuartal))) {
            return false;
        }
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0000"), ctx.billingQuartal, date)
                && p.getAlterAnTag(date) > 49 && p.getAlterAnTag(date) < 55;
    }

    /**
     * gnrCode is one of 01737p or 01737k from the annotation. The count uses
     * getLeistungBeginntMitCount with 01737 over getBisJahresanfang, the same lookup
     * stoolTestPreventivePotential uses to block a repeat.
     */
    @Rule(name = "HzV GWQ Stuhlprobe iFOBT ({gnr}) nur einmal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01737p|01737k", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean stoolTestOncePerYear(RuleContext ctx, Patient p, String gnrCode) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr(gnrCode), ctx.billingQuartal)
                && p.getLeistungBeginntMitCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("01737"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
    }

    /**
     * 01737p on the date with age below 50, the lower bound that stoolTestPreventivePotential's
     * "above 49" accepts.
     */
    @Rule(name = "HzV GWQ Patient ist zu jung für Stuhlprobe iFOBT präventiv (01737p)",
            action = ActionType.ENTFERNEN, gnr = "01737p", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean stoolTestPreventiveTooYoung(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01737p"), ctx.billingQuartal, date)
                && p.getAlterAnTag(date) < 50;
    }

    /**
     * Suggests 01737p for ages above 54. It has the same quartal guard as
     * stoolTestPreventivePotential, but the 01737 lookup spans getBisVorjahr instead of
     * getBisJahresanfang. The two suggestions divide ages: 50 to 54 there, 55 and older here.
     */
    @Rule(name = "HzV GWQ Stuhlprobe iFOBT präventiv (01737p) für Patienten über 55 Jahre ohne Koloskopie alle zwei Kalenderjahre möglich",
            action = ActionType.POTENTIAL, gnr = "01737p", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean stoolTestOver54Potential(RuleContext ctx, Patient p, Date date) {
        if (p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01737p|0004|0005"), ctx.billingQuartal)) {
            return false;
        }
        if (p.hasLeistungBeginntMit(Hzv.BUNDESWEIT_BKKGWQ.gnr("01737"), Quartal.getBisVorjahr(ctx.billingQuartal))) {
            return false;
        }
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0000"), ctx.billingQuartal, date) && p.getAlterAnTag(date) > 54;
    }

    /**
     * 01737p on the date, age above 54, and more than one 01737 entry by
     * getLeistungBeginntMitCount over getBisVorjahr.
     */
    @Rule(name = "HzV GWQ Stuhlprobe iFOBT präventiv (01737p) für Patienten über 55 Jahre ohne Koloskopie nur alle zwei Kalenderjahre abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01737p", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean stoolTestOver54OnlyEveryTwoYears(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01737p"), ctx.billingQuartal, date)
                && p.getAlterAnTag(date) > 54
                && p.getLeistungBeginntMitCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("01737"), Quartal.getBisVorjahr(ctx.billingQuartal)) > 1;
    }

    /**
     * Suggests 01737k. It returns false early for a 01737k or a 01737-prefixed entry in the
     * getBisJahresanfang range, or for 0004 or 0005 in the quartal. Otherwise it needs a 0000 and
     * an R19.5 diagnosis with the "V" qualifier in the billing quartal.
     */
    @Rule(name = "HzV GWQ Stuhlprobe iFOBT kurativ (01737k) einmal im Kalenderjahr möglich",
            action = ActionType.POTENTIAL, gnr = "01737k", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean curativeStoolTestPotential(RuleContext ctx, Patient p) {
        if (p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01737k"), Quartal.getBisJahresanfang(ctx.billingQuartal))) {
            return false;
        }
        if (p.hasLeistungBeginntMit(Hzv.BUNDESWEIT_BKKGWQ.gnr("01737"), Quartal.getBisJahresanfang(ctx.billingQuartal))) {
            return false;
        }
        if (p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0000"), ctx.billingQuartal)
                && p.hasDiagnose("R19.5", "V", ctx.billingQuartal);
    }

    /**
     * 01737k in a quartal that also holds 0004 or 0005.
     */
    @Rule(name = "HzV GWQ Stuhlprobe iFOBT kurativ (01737k) nur durch den Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01737k", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean curativeStoolTestOnlyByCarer(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01737k"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * Suggests 0001. It returns false when the quartal holds 0001, 0004 or 0005. Otherwise it
     * needs a 0000 and a Z51.5 diagnosis under hasDiagnose's true flag, the same test that
     * palliativeCareNoDiagnosis negates.
     */
    @Rule(name = "HzV GWQ Betreuung von Palliativpatienten (0001) einmal im Behandlungsfall abrechenbar",
            action = ActionType.NACHTRAGEN, gnr = "0001", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativeCareOncePerCase(RuleContext ctx, Patient p) {
        if (p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0001|0004|0005"), ctx.billingQuartal)) {
            return false;
        }
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0000"), ctx.billingQuartal)
                && !p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0001"), ctx.billingQuartal)
                && p.hasDiagnose("Z51.5", true, ctx.billingQuartal);
    }

    /**
     * A second 0001 in the billing quartal gives 2 > 1.
     */
    @Rule(name = "HzV GWQ Betreuung von Palliativpatienten (0001) nur einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0001", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativeCareOnlyOnce(RuleContext ctx, Patient p) {
        return p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("0001"), ctx.billingQuartal) > 1;
    }

    /**
     * gnrCode is 0000 or 0003 from the annotation. The rule fires when 0001 and that code fall on
     * the same date.
     */
    @Rule(name = "HzV GWQ Betreuung von Palliativpatienten (0001) ist am Behandlungstag nicht neben {gnr} abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0000|0003", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativeCareNotWithGnr(RuleContext ctx, Patient p, String gnrCode, Date date) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0001"), ctx.billingQuartal, date)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr(gnrCode), ctx.billingQuartal, date);
    }

    /**
     * 0001 billed while hasDiagnose finds no Z51.5 under the true flag.
     */
    @Rule(name = "HzV GWQ Betreuung von Palliativpatienten (0001) ohne entsprechende gesicherte Diagnose (Z51.5G)",
            action = ActionType.UEBERPRUEFEN, gnr = "0001", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativeCareNoDiagnosis(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0001"), ctx.billingQuartal)
                && !p.hasDiagnose("Z51.5", true, ctx.billingQuartal);
    }

    /**
     * Eleven 1490 entries in the quartal give 11 > 10.
     */
    @Rule(name = "HzV GWQ Zuschlag Besuche von Palliativpatienten (1490) höchstens 10 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "1490", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativeVisitsMaxTen(RuleContext ctx, Patient p) {
        return p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("1490"), ctx.billingQuartal) > 10;
    }

    /**
     * 1490 without 0001 in the same quartal. Here, 0001 is what marks the patient as palliative.
     */
    @Rule(name = "HzV GWQ Zuschlag Besuche von Palliativpatienten (1490) nur bei Palliativpatienten abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "1490", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativeVisitsOnlyForPalliative(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("1490"), ctx.billingQuartal)
                && !p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0001"), ctx.billingQuartal);
    }

    /**
     * Suggests more 1490 while fewer than 10 are billed and 0001 is present. For example, 9
     * entries fire and 10 stop it; 11 stop it too while palliativeVisitsMaxTen fires, so the two
     * never fire together.
     */
    @Rule(name = "HzV GWQ Zuschlag Besuche von Palliativpatienten (1490) eventuell möglich",
            action = ActionType.UEBERPRUEFEN, gnr = "1490", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativeVisitsPossible(RuleContext ctx, Patient p) {
        return p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("1490"), ctx.billingQuartal) < 10
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0001"), ctx.billingQuartal);
    }

    /**
     * 1490 in a quartal that also holds 0004 or 0005.
     */
    @Rule(name = "HzV GWQ Zuschlag Besuche von Palliativpatienten (1490) nur vom Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "1490", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean palliativeVisitsOnlyByCarer(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("1490"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * A fifth 0060 in the billing quartal gives 5 > 4.
     */
    @Rule(name = "HzV GWQ Besuch durch VERAH mit telemedizinischer Weiterbildung (0060) höchstens 4 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0060", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean verahVisitsMaxFour(RuleContext ctx, Patient p) {
        return p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("0060"), ctx.billingQuartal) > 4;
    }

    /**
     * 0060 in a quartal that also holds 0004 or 0005.
     */
    @Rule(name = "HzV GWQ Besuch durch VERAH mit telemedizinischer Weiterbildung (0060) nur durch den Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0060", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean verahVisitsOnlyByCarer(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0060"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * A second 0061 in the billing quartal gives 2 > 1.
     */
    @Rule(name = "HzV GWQ Telemedizinische Betreuung durch den HAUSARZT (0061) nur einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0061", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean telemedCareOnce(RuleContext ctx, Patient p) {
        return p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("0061"), ctx.billingQuartal) > 1;
    }

    /**
     * 0061 on a date without 0060 on that date. A 0060 on another day does not satisfy the test.
     */
    @Rule(name = "HzV GWQ Telemedizinische Betreuung durch den HAUSARZT (0061) nur neben 0060 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0061", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean telemedCareNextTo0060(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0061"), ctx.billingQuartal, date)
                && !p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0060"), ctx.billingQuartal, date);
    }

    /**
     * 0061 in a quartal that also holds 0004 or 0005.
     */
    @Rule(name = "HzV GWQ Telemedizinische Betreuung durch den HAUSARZT (0061) nur durch den Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0061", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean telemedCareOnlyByCarer(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0061"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * 0062 in the billing quartal and more than one over getBisJahresanfang.
     */
    @Rule(name = "HzV GWQ Sturzrisikoanalyse (0062) nur einmal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0062", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean fallRiskOncePerYear(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0062"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("0062"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
    }

    /**
     * 0062 on a date without 0060 on that date. This is the only rule in the class that sets apk =
     * ApkModus.HAUSARZT.
     */
    @Rule(name = "HzV GWQ Sturzrisikoanalyse (0062) nur neben 0060 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0062", hzv = Hzv.BUNDESWEIT_BKKGWQ, apk = ApkModus.HAUSARZT, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean fallRiskNextTo0060(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0062"), ctx.billingQuartal, date)
                && !p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0060"), ctx.billingQuartal, date);
    }

    /**
     * 0062 in a quartal that also holds 0004 or 0005.
     */
    @Rule(name = "HzV GWQ Sturzrisikoanalyse (0062) nur durch den Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0062", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean fallRiskOnlyByCarer(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0062"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * First of the 0063 count rules, split by whether a diagnosis starting with "F" under "G"
     * exists in the billing quartal. With no such diagnosis, more than one 0063 over
     * getBisJahresanfang fires here. For example, two 0063 and no F diagnosis fire this rule.
     */
    @Rule(name = "HzV GWQ Gesundheitsfragebogen Depression (0063) ohne Vorliegen einer psychischen Erkrankung nur einmal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0063", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean depressionQuestionnaireOncePerYear(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0063"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("0063"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1
                && !p.hasDiagnoseBeginntMit("F", "G", ctx.billingQuartal);
    }

    /**
     * With an F diagnosis the limit rises to two, so a third 0063 in the range gives 3 > 2. Two
     * 0063 with an F diagnosis fire neither this rule nor depressionQuestionnaireOncePerYear.
     */
    @Rule(name = "HzV GWQ Gesundheitsfragebogen Depression (0063) bei Vorliegen einer psychischen Erkrankung nur zweimal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0063", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean depressionQuestionnaireTwiceWithDiagnosis(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0063"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("0063"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 2
                && p.hasDiagnoseBeginntMit("F", "G", ctx.billingQuartal);
    }

    /**
     * Suggests another 0063 while fewer than two lie in the getBisJahresanfang range, a 0000 is in
     * the quartal and an F diagnosis under "G" exists. It does not require a 0063 in the billing
     * quartal.
     */
    @Rule(name = "HzV GWQ Gesundheitsfragebogen Depression (0063) bei Vorliegen einer psychischen Erkrankung bis zu zweimal im Kalenderjahr abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "0063", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean depressionQuestionnaireUpToTwo(RuleContext ctx, Patient p) {
        return p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("0063"), Quartal.getBisJahresanfang(ctx.billingQuartal)) < 2
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0000"), ctx.billingQuartal)
                && p.hasDiagnoseBeginntMit("F", "G", ctx.billingQuartal);
    }

    /**
     * 0063 without 0060 anywhere in the quartal. The test covers the whole quartal, unlike the
     * date-bound 0060 tests for 0061 and 0062.
     */
    @Rule(name = "HzV GWQ Gesundheitsfragebogen Depression (0063) nur neben 0060 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0063", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean depressionQuestionnaireNextTo0060(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0063"), ctx.billingQuartal)
                && !p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0060"), ctx.billingQuartal);
    }

    /**
     * 0063 in a quartal that also holds 0004 or 0005.
     */
    @Rule(name = "HzV GWQ Gesundheitsfragebogen Depression (0063) nur durch den Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0063", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean depressionQuestionnaireOnlyByCarer(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0063"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * Fires on a second 0063 in the getBisJahresanfang range whether or not an F diagnosis exists.
     * Without one, depressionQuestionnaireOncePerYear flags the same entries.
     */
    @Rule(name = "HzV GWQ Gesundheitsfragebogen Depression zweite Befragung im Kalenderjahr als 0063B dokumentierbar",
            action = ActionType.UEBERPRUEFEN, gnr = "0063", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean depressionSecondQuestionnaireInYear(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0063"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("0063"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
    }

    /**
     * 0063B in the billing quartal and more than one 0063B over getBisJahresanfang.
     */
    @Rule(name = "HzV GWQ Gesundheitsfragebogen Depression zweite Befragung (0063B) max. 1 Mal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0063B", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean depressionSecondQuestionnaireOncePerYear(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0063B"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("0063B"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
    }

    /**
     * 0063B without 0060 in the quartal. This is the same test as
     * depressionQuestionnaireNextTo0060 but with UEBERPRUEFEN.
     */
    @Rule(name = "HzV GWQ Gesundheitsfragebogen Depression zweite Befragung (0063B) nur neben 0060 abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "0063B", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean depressionSecondQuestionnaireNextTo0060(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0063B"), ctx.billingQuartal)
                && !p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0060"), ctx.billingQuartal);
    }

    /**
     * 0063B while no diagnosis starting with "F" under "G" exists in the billing quartal.
     */
    @Rule(name = "HzV GWQ Gesundheitsfragebogen Depression zweite Befragung (0063B) nur bei Vorliegen einer psychischen Erkrankung abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "0063B", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean depressionSecondQuestionnaireNeedsDiagnosis(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0063B"), ctx.billingQuartal)
                && !p.hasDiagnoseBeginntMit("F", "G", ctx.billingQuartal);
    }

    /**
     * A fifth 0064 in the billing quartal gives 5 > 4.
     */
    @Rule(name = "HzV GWQ Wundanalyse (0064) höchstens 4 Mal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0064", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean woundAnalysisMaxFour(RuleContext ctx, Patient p) {
        return p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("0064"), ctx.billingQuartal) > 4;
    }

    /**
     * Suggests another 0064 on a date that has a 0060, when 0064 was billed in quartalMinus1 and
     * fewer than four are billed now. For example, 0060 on the date, 0064 last quartal and three
     * 0064 now fire; a fourth stops it before woundAnalysisMaxFour's 5 > 4 applies.
     */
    @Rule(name = "HzV GWQ Wundanalyse (0064) bis zu 4 Mal im Behandlungsfall abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "0064", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement({Quartale.AQ, Quartale.VQ})
    public static boolean woundAnalysisUpToFourWith0060(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0060"), ctx.billingQuartal, date)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0064"), ctx.quartalMinus1)
                && p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("0064"), ctx.billingQuartal) < 4;
    }

    /**
     * 0064 without 0060 anywhere in the quartal.
     */
    @Rule(name = "HzV GWQ Wundanalyse (0064) nur neben 0060 abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "0064", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean woundAnalysisNextTo0060(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0064"), ctx.billingQuartal)
                && !p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0060"), ctx.billingQuartal);
    }

    /**
     * 0064 in a quartal that also holds 0004 or 0005.
     */
    @Rule(name = "HzV GWQ Wundanalyse (0064) nur vom Betreuarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0064", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean woundAnalysisOnlyByCarer(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0064"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * More than one 0064 for the date.
     */
    @Rule(name = "HzV GWQ Wundanalyse (0064) max. 1 Mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "0064", daily = true, hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean woundAnalysisOncePerDay(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKGWQ.gnr("0064"), ctx.billingQuartal, date) > 1;
    }

    /**
     * 0064 without any listed diagnosis under "G". It uses hasDiagnose rather than
     * hasDiagnoseBeginntMit, so each subcode is written out in the list.
     */
    @Rule(name = "HzV GWQ Wundanalyse (0064) nur bei Vorliegen einer bestimmten Diagnose abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "0064", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean woundAnalysisNeedsDiagnosis(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0064"), ctx.billingQuartal)
                && !p.hasDiagnose("E10.74|E10.75|E11.74|E11.75|E12.74|E12.75|E13.74|E13.75|E14.74|E14.75|I83.0|I83.1|I83.2|L00.0|L00.1|L01.0|L01.1|L02.0|L02.1|L02.2|L02.3|L02.4|L02.8|L02.9|L03.01|L03.02|L03.10|L03.11|L03.2|L03.3|L03.8|L03.9|L05.0|L05.9|L08.0|L08.1|L08.8|L08.9|L88|L89.00|L89.01|L89.02|L89.03|L89.04|L89.05|L89.06|L89.07|L89.08|L89.10|L89.11|L89.12|L89.13|L89.14|L89.15|L89.16|L89.17|L89.18|L89.20|L89.21|L89.22|L89.23|L89.24|L89.25|L89.26|L89.27|L89.28|L89.30|L89.31|L89.32|L89.33|L89.34|L89.35|L89.36|L89.37|L89.38|L89.90|L89.91|L89.92|L89.93|L89.94|L89.95|L89.96|L89.97|L89.98|L97|L98.4",
                    "G", ctx.billingQuartal);
    }

    /**
     * 00030 in the billing quartal and more than one over getBisJahresanfang.
     */
    @Rule(name = "HzV GWQ Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) nur einmal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00030", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean luts00030OncePerYear(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00030"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("00030"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
    }

    /**
     * 00030 and 00031 both in ctx.billingQuartal. The body reads no other quartal.
     */
    @Rule(name = "HzV GWQ Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) und Nachsorge (00031) im Behandlungsfall nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00030", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean luts00030NotWith00031(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00030"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00031"), ctx.billingQuartal);
    }

    /**
     * 00030 in a quartal that also holds 0004 or 0005.
     */
    @Rule(name = "HzV GWQ Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) ist nur durch den Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00030", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean luts00030OnlyByCarer(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00030"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * 00030 without a diagnosis beginning "E1" under "G". That short prefix is broader than the
     * E10|E11|E12|E13|E14 list that pavk00034NeedsDiagnosis spells out.
     */
    @Rule(name = "HzV GWQ Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) nur mit gesicherter Diabetesdiagnose abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "00030", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean luts00030NeedsDiabetes(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00030"), ctx.billingQuartal)
                && !p.hasDiagnoseBeginntMit("E1", "G", ctx.billingQuartal);
    }

    /**
     * For the listed prefixes under "G", reads quartalMinus1 to quartalMinus4 only, not the
     * billing quartal. Those are the quartals beyond AQ that its AQ to VVVVQ requirement covers.
     */
    @Rule(name = "HzV GWQ Früherkennung der Begleiterkrankungen von Diabetes-LUTS (00030) nur ohne bisher bekannte neurologische Komplikationen abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00030", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean luts00030NoKnownNeuropathy(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00030"), ctx.billingQuartal)
                && !p.hasDiagnoseBeginntMit("E10.4|E11.4|E12.4|E13.4|E14.4|N31.1|N31.2", "G",
                    Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4));
    }

    /**
     * A second 00031 in the billing quartal gives 2 > 1.
     */
    @Rule(name = "HzV GWQ Früherkennung der Begleiterkrankungen von Diabetes-Nachsorge (00031) nur einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00031", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean followUp00031OncePerCase(RuleContext ctx, Patient p) {
        return p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("00031"), ctx.billingQuartal) > 1;
    }

    /**
     * Suggests 00031 after an earlier 00030. It returns false for a quartal that already holds
     * 00031, 00030, 0004 or 0005, so counting 00031 over the four prior quartals alone is enough.
     * It then needs a listed E10.4 to E14.7 prefix under "G", a 0000 now, 00030 in quartalMinus1
     * to quartalMinus4, and fewer than two 00031 there. For example, 00030 three quartals ago with
     * one 00031 since fires; a second 00031 stops it.
     */
    @Rule(name = "HzV GWQ Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle (00031) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung LUTS (00030) möglich",
            action = ActionType.POTENTIAL, gnr = "00031", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean followUp00031Potential(RuleContext ctx, Patient p) {
        if (p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00031|00030|0004|0005"), ctx.billingQuartal)) {
            return false;
        }
        if (!p.hasDiagnoseBeginntMit("E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7", "G", ctx.billingQuartal)) {
            return false;
        }
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0000"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00030"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4))
                && p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("00031"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4)) < 2;
    }

    /**
     * 00031 in a quartal that also holds 0004 or 0005.
     */
    @Rule(name = "HzV GWQ Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00031) ist nur durch den Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00031", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean followUp00031OnlyByCarer(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00031"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * Fires only when both kinds of evidence are missing: no diagnosis with
     * followUp00031Potential's prefixes under "G", and no N31.1 or N31.2 under hasDiagnose's true
     * flag. Either one keeps the rule from firing.
     */
    @Rule(name = "HzV GWQ Früherkennung der Begleiterkrankungen von Diabetes-Nachsorgekontrolle bei positiven Befund (00031) ohne entsprechende gesicherte Diagnose",
            action = ActionType.UEBERPRUEFEN, gnr = "00031", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean followUp00031NoDiagnosis(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00031"), ctx.billingQuartal)
                && !p.hasDiagnoseBeginntMit("E10.4|E11.4|E12.4|E13.4|E14.4|E10.7|E11.7|E12.7|E13.7|E14.7", "G", ctx.billingQuartal)
                && !p.hasDiagnose("N31.1|N31.2", true, ctx.billingQuartal);
    }

    /**
     * 00034 in the billing quartal and more than one over getBisJahresanfang.
     */
    @Rule(name = "HzV GWQ Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur einmal im Kalenderjahr abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00034", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean pavk00034OncePerYear(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00034"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("00034"), Quartal.getBisJahresanfang(ctx.billingQuartal)) > 1;
    }

    /**
     * 00034 and 00035 both in the billing quartal.
     */
    @Rule(name = "HzV GWQ Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) und Nachsorge (00035) im Behandlungsfall nicht nebeneinander abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00034", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean pavk00034NotWith00035(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00034"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00035"), ctx.billingQuartal);
    }

    /**
     * 00034 in a quartal that also holds 0004 or 0005.
     */
    @Rule(name = "HzV GWQ Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) ist nur durch den Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00034", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean pavk00034OnlyByCarer(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00034"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * 00034 on the date with getAlterAnTag below 65.
     */
    @Rule(name = "HzV GWQ Patient ist zu jung für Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034)",
            action = ActionType.ENTFERNEN, gnr = "00034", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean pavk00034TooYoung(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00034"), ctx.billingQuartal, date)
                && p.getAlterAnTag(date) < 65;
    }

    @Rule(name = "HzV GWQ Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur mit gesicherter Diabetes- oder Hypertoniediagnose abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "00034", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean pavk00034NeedsDiagnosis(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00034"), ctx.billingQuartal)
                && !p.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14|I10|I11|I12|I13|I15", "G", ctx.billingQuartal);
    }

    /**
     * Fires when 00034 is billed and I70 under "G" starts a diagnosis in one of the four prior
     * quartals. The billing quartal itself is not read for I70.
     */
    @Rule(name = "HzV GWQ Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) nur ohne bisher bekannte Atherosklerose abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00034", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ, Quartale.VVVVQ})
    public static boolean pavk00034NoKnownAtherosclerosis(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00034"), ctx.billingQuartal)
                && p.hasDiagnoseBeginntMit("I70", "G", Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4));
    }

    /**
     * Suggests 00034. Any 00034 in the getBisJahresanfang range, or 0004 or 0005 in the quartal,
     * returns false. It then needs a 0000 on the date, an age above 65, one of the diagnosis
     * prefixes of pavk00034NeedsDiagnosis, and no I70 in the four prior quartals, the case that
     * pavk00034NoKnownAtherosclerosis removes.
     */
    @Rule(name = "HzV GWQ Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-pAVK (00034) eventuell möglich",
            action = ActionType.POTENTIAL, gnr = "00034", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.BIS_JAHRESANFANG)
    public static boolean pavk00034Potential(RuleContext ctx, Patient p, Date date) {
        if (p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00034"), Quartal.getBisJahresanfang(ctx.billingQuartal))) {
            return false;
        }
        if (p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0004|0005"), ctx.billingQuartal)) {
            return false;
        }
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0000"), ctx.billingQuartal, date)
                && p.getAlterAnTag(date) > 65
                && p.hasDiagnoseBeginntMit("E10|E11|E12|E13|E14|I10|I11|I12|I13|I15", "G", ctx.billingQuartal)
                && !p.hasDiagnoseBeginntMit("I70", "G", Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3, ctx.quartalMinus4));
    }

    /**
     * A second 00035 in the billing quartal gives 2 > 1.
     */
    @Rule(name = "HzV GWQ Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00035", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean followUp00035OncePerCase(RuleContext ctx, Patient p) {
        return p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("00035"), ctx.billingQuartal) > 1;
    }

    /**
     * Suggests 00035. A quartal that holds 00035, 00034, 0004 or 0005 returns false. It then needs
     * a 0000, a 00034 in one of the three prior quartals and fewer than two 00035 there. This
     * window is one quartal shorter than followUp00031Potential's and matches the AQ to VVVQ
     * requirement.
     */
    @Rule(name = "HzV GWQ Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) bis zu 2 Mal innerhalb eines Jahres nach Früherkennungsuntersuchung pAVK (00034) möglich",
            action = ActionType.POTENTIAL, gnr = "00035", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ, Quartale.VVVQ})
    public static boolean followUp00035Potential(RuleContext ctx, Patient p) {
        if (p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00035|00034|0004|0005"), ctx.billingQuartal)) {
            return false;
        }
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0000"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00034"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3))
                && p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("00035"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2, ctx.quartalMinus3)) < 2;
    }

    /**
     * 00035 in a quartal that also holds 0004 or 0005.
     */
    @Rule(name = "HzV GWQ Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) ist nur durch den Betreuungsarzt abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "00035", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean followUp00035OnlyByCarer(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00035"), ctx.billingQuartal)
                && p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0004|0005"), ctx.billingQuartal);
    }

    /**
     * 00035 without a diagnosis under "G" that starts with I70.2 or one of the listed E10.5 to
     * E14.7 prefixes.
     */
    @Rule(name = "HzV GWQ Früherkennung der Begleiterkrankungen von Diabetes oder Hypertonie-Nachsorgekontrolle bei positiven Befund (00035) ohne entsprechende gesicherte Diagnose",
            action = ActionType.UEBERPRUEFEN, gnr = "00035", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean followUp00035NoDiagnosis(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("00035"), ctx.billingQuartal)
                && !p.hasDiagnoseBeginntMit("I70.2|E10.5|E11.5|E12.5|E13.5|E14.5|E10.7|E11.7|E12.7|E13.7|E14.7", "G", ctx.billingQuartal);
    }

    /**
     * A second Z1 in the billing quartal gives 2 > 1.
     */
    @Rule(name = "HzV GWQ Präventionszuschlag (Z1) nur einmal im Behandlungsfall abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "Z1", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean preventionSurchargeOnce(RuleContext ctx, Patient p) {
        return p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("Z1"), ctx.billingQuartal) > 1;
    }

    /**
     * Z1 in a quartal that holds none of 01745, 01732, 01740 or 01731. Any one of the four clears
     * the rule.
     */
    @Rule(name = "HzV GWQ Präventionszuschlag (Z1) nur neben 01745/01732/01740/01731 abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "Z1", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.AQ)
    public static boolean preventionSurchargeNextToScreening(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("Z1"), ctx.billingQuartal)
                && !p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01745|01732|01740|01731"), ctx.billingQuartal);
    }

    /**
     * Suggests 01740. Any 01740 in the getBisVorjahr range returns false. It then needs a 0000 on
     * the date and an age from 50 to 52. The lower bound meets the under-50 limit of
     * colorectalCounselingTooYoung.
     */
    @Rule(name = "HzV GWQ Beratung zur Früherkennung des kolorektalen Karzinoms (01740) frühzeitig nach Vollendung des 50. Lebensjahres möglich",
            action = ActionType.POTENTIAL, gnr = "01740", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean colorectalCounselingEarlyPotential(RuleContext ctx, Patient p, Date date) {
        if (p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01740"), Quartal.getBisVorjahr(ctx.billingQuartal))) {
            return false;
        }
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0000"), ctx.billingQuartal, date)
                && p.getAlterAnTag(date) > 49 && p.getAlterAnTag(date) < 53;
    }

    /**
     * The test of colorectalCounselingOnce over a wider window, from Quartal.getBisVorvorjahr,
     * with the matching BIS_VORVORJAHR requirement.
     */
    @Rule(name = "HzV GWQ einmalige Beratung zur Früherkennung des kolorektalen Karzinoms (01740) nicht mehrfach abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "01740", hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement(Quartale.BIS_VORVORJAHR)
    public static boolean colorectalCounselingNotMultiple(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("01740"), ctx.billingQuartal)
                && p.getLeistungCount(Hzv.BUNDESWEIT_BKKGWQ.gnr("01740"), Quartal.getBisVorvorjahr(ctx.billingQuartal)) > 1;
    }

    /**
     * Unlike the contract rules, this one has no hzv attribute. It fires whenever 88192 is found
     * through Hzv.BUNDESWEIT_BKKGWQ.gnr in the billing quartal. lanrOfCarerMatches and
     * assignPauschaleFromPseudoFee look up the plain "88192" instead.
     */
    @Rule(name = "HzV GWQ die Kennzeichnungsziffer (88192) ist nur im KV-Schein abzurechnen, nicht im HzV-Schein",
            action = ActionType.ENTFERNEN, gnr = "88192")
    @RuleRequirement(Quartale.AQ)
    public static boolean pseudoFeeOnlyOnKvSlip(RuleContext ctx, Patient p) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("88192"), ctx.billingQuartal);
    }

    /**
     * Compares the LANR of the 88192 entry with that of the 0000 entry; both are fetched by
     * getLeistung with 1L after a hasLeistung test. For example, LANRs A and B return true, and A
     * and A return false.
     */
    @Rule(name = "HzV GWQ die lebenslangen Arztnummern im HzV-Schein und im KV-Schein sollten der gleiche Betreuungsarzt sein",
            action = ActionType.UEBERPRUEFEN, gnr = "88192")
    @RuleRequirement(Quartale.AQ)
    public static boolean lanrOfCarerMatches(RuleContext ctx, Patient p) {
        if (p.hasLeistung("88192", ctx.billingQuartal)) {
            String pseudoLanr = p.getLeistung("88192", 1L, ctx.billingQuartal).getLanr();
            // Stays null when the quartal has no 0000, and the return treats that as nothing to
            // compare, giving false.
            String hzvLanr = null;
            if (p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0000"), ctx.billingQuartal)) {
                hzvLanr = p.getLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0000"), 1L, ctx.billingQuartal).getLanr();
            }
            return !(hzvLanr == null || hzvLanr.equals(pseudoLanr));
        }
        return false;
    }

    /**
     * gnrCode is one of 03001 to 03005 and is looked up as given, while 0000|0001 go through
     * Hzv.BUNDESWEIT_BKKGWQ.gnr. The rule fires when codes from both sides appear in the billing
     * quartal.
     */
    @Rule(name = "HzV GWQ eine Doppelabrechnung von Betreuungspauschalen (0000, 0001) im HzV-Schein und der Versichertenpauschale ({gnr}) im KV-Schein ist ausgeschlossen",
            action = ActionType.ENTFERNEN, gnr = "03001|03002|03003|03004|03005")
    @RuleRequirement(Quartale.AQ)
    public static boolean doubleBillingExcluded(RuleContext ctx, Patient p, String gnrCode) {
        return p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0000|0001"), ctx.billingQuartal)
                && p.hasLeistung(gnrCode, ctx.billingQuartal);
    }

    /**
     * Returns the code to suggest instead of a boolean. Only a quartal with the plain 88192 and
     * none of 0000, 0001, 0002 or 0004 gets one; every other case returns null.
     */
    @Rule(name = "HzV GWQ für Patienten welche mit der Pseudoziffer 88192 gekennzeichnet wurden HzV-Schein anlegen und Pauschale ansetzen",
            action = ActionType.UEBERPRUEFEN, hzv = Hzv.BUNDESWEIT_BKKGWQ)
    @RuleRequirement({Quartale.AQ, Quartale.VQ, Quartale.VVQ})
    public static String assignPauschaleFromPseudoFee(RuleContext ctx, Patient p) {
        if (!p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0000|0001|0002|0004"), ctx.billingQuartal)
                && p.hasLeistung("88192", ctx.billingQuartal)) {
            // The order decides overlaps: a 0000 in either of the two previous quartals wins, even
            // when 0001 or Z51.5 would also qualify. For example, 0000 in quartalMinus2 and Z51.5
            // now return "0000".
            if (p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0000"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))) {
                return "0000";
            }
            // Next, a 0001 in either prior quartal, or a Z51.5 diagnosis under the true flag now,
            // gives "0001". With neither history nor diagnosis the method falls back to "0000".
            if (p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0001"), Arrays.asList(ctx.quartalMinus1, ctx.quartalMinus2))
                    || p.hasDiagnose("Z51.5", true, ctx.billingQuartal)) {
                return "0001";
            }
            return "0000";
        }
        return null;
    }

    /**
     * gnrCode is one of the 02300, 02301 and 02302 codes or their B to E variants. The rule fires
     * when that single code occurs more than once for the date and no diagnosis starts with D22 or
     * T01 under "G". With such a diagnosis, repeats go to minorSurgeryMaxFivePerDay and the
     * renaming rules below.
     */
    @Rule(name = "HzV GWQ Kleinchirurgischer Eingriff am Behandlungstag nicht mehrfach nebeneinander ohne entsprechende Diagnose abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "02300|02301|02302|02300B|02301B|02302B|02300C|02301C|02302C|02300D|02301D|02302D|02300E|02301E|02302E",
            hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean minorSurgeryRepeatedOnDay(RuleContext ctx, Patient p, Date date, String gnrCode) {
        return p.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKGWQ.gnr(gnrCode), ctx.billingQuartal, date) > 1
                && !p.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    /**
     * Counts all fifteen variants together for the date and fires above 5, but only where a D22 or
     * T01 diagnosis exists. For example, four 02300 and two 02301 on one date give 6 > 5.
     */
    @Rule(name = "HzV GWQ Kleinchirurgische Eingriffe höchstens 5 mal am Behandlungstag abrechenbar",
            action = ActionType.ENTFERNEN, gnr = "02300/02301/02302/02300B/02301B/02302B/02300C/02301C/02302C/02300D/02301D/02302D/02300E/02301E/02302E",
            hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean minorSurgeryMaxFivePerDay(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKGWQ.gnr("02300|02301|02302|02300B|02301B|02302B|02300C|02301C|02302C|02300D|02301D|02302D|02300E|02301E|02302E"), ctx.billingQuartal, date) > 5
                && p.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    /**
     * Each family is renamed one step at a time. This rule fires at exactly two plain 02300, and
     * each later step counts the plain code plus the suffixes already assigned, so it still sees
     * the running total. All of these steps need the D22 or T01 diagnosis.
     */
    @Rule(name = "HzV GWQ Kleinchirurgischer Eingriff I (02300) zweiter Eingriff in 02300B umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02300", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean minorSurgery1SecondTo02300B(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKGWQ.gnr("02300"), ctx.billingQuartal, date) == 2
                && p.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    /**
     * 02300B on a date with no plain 02300, where the D22 or T01 diagnosis exists.
     */
    @Rule(name = "HzV GWQ Kleinchirurgischer Eingriff I zweiter Eingriff (02300B) nur neben 02300 abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "02300B", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean minorSurgery1SecondNextTo02300(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung("02300B", ctx.billingQuartal, date)
                && !p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("02300"), ctx.billingQuartal, date)
                && p.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    /**
     * Counts 02300 with 02300B. For example, 02300, 02300B and 02300 on one date give 3, so the
     * third entry is marked for 02300C.
     */
    @Rule(name = "HzV GWQ Kleinchirurgischer Eingriff I dritter Eingriff in 02300C umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02300", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean minorSurgery1ThirdTo02300C(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKGWQ.gnr("02300|02300B"), ctx.billingQuartal, date) == 3
                && p.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    /**
     * Adds 02300C to the count, so after the earlier renamings the fourth entry gives exactly 4.
     */
    @Rule(name = "HzV GWQ Kleinchirurgischer Eingriff I vierter Eingriff in 02300D umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02300", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean minorSurgery1FourthTo02300D(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKGWQ.gnr("02300|02300B|02300C"), ctx.billingQuartal, date) == 4
                && p.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    /**
     * Adds 02300D to the count. The fifth entry gives 5; a sixth across the families exceeds
     * minorSurgeryMaxFivePerDay's limit.
     */
    @Rule(name = "HzV GWQ Kleinchirurgischer Eingriff I fünfter Eingriff in 02300E umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02300", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean minorSurgery1FifthTo02300E(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKGWQ.gnr("02300|02300B|02300C|02300D"), ctx.billingQuartal, date) == 5
                && p.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    /**
     * Renaming step for the 02301 family: exactly two plain 02301 for the date, together with the
     * D22 or T01 diagnosis.
     */
    @Rule(name = "HzV GWQ Kleinchirurgischer Eingriff II (02301) zweiter Eingriff in 02301B umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02301", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean minorSurgery2SecondTo02301B(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKGWQ.gnr("02301"), ctx.billingQuartal, date) == 2
                && p.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    /**
     * 02301B on a date with no plain 02301, together with the D22 or T01 diagnosis.
     */
    @Rule(name = "HzV GWQ Kleinchirurgischer Eingriff II zweiter Eingriff (02301B) nur neben 02301 abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "02301B", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean minorSurgery2SecondNextTo02301(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung("02301B", ctx.billingQuartal, date)
                && !p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("02301"), ctx.billingQuartal, date)
                && p.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    /**
     * 02301 and 02301B counted together reach 3. For example, 02301, 02301B and 02301 on one date.
     */
    @Rule(name = "HzV GWQ Kleinchirurgischer Eingriff II dritter Eingriff in 02301C umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02301", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean minorSurgery2ThirdTo02301C(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKGWQ.gnr("02301|02301B"), ctx.billingQuartal, date) == 3
                && p.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    /**
     * 02301, 02301B and 02301C counted together reach exactly 4.
     */
    @Rule(name = "HzV GWQ Kleinchirurgischer Eingriff II vierter Eingriff in 02301D umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02301", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean minorSurgery2FourthTo02301D(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKGWQ.gnr("02301|02301B|02301C"), ctx.billingQuartal, date) == 4
                && p.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    /**
     * 02301 through 02301D counted together reach exactly 5.
     */
    @Rule(name = "HzV GWQ Kleinchirurgischer Eingriff II fünfter Eingriff in 02301E umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02301", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean minorSurgery2FifthTo02301E(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKGWQ.gnr("02301|02301B|02301C|02301D"), ctx.billingQuartal, date) == 5
                && p.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    /**
     * Renaming step for the 02302 family: exactly two plain 02302 for the date, together with the
     * D22 or T01 diagnosis.
     */
    @Rule(name = "HzV GWQ Kleinchirurgischer Eingriff III (02302) zweiter Eingriff in 02302B umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02302", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean minorSurgery3SecondTo02302B(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKGWQ.gnr("02302"), ctx.billingQuartal, date) == 2
                && p.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    /**
     * 02302B on a date with no plain 02302, together with the D22 or T01 diagnosis.
     */
    @Rule(name = "HzV GWQ Kleinchirurgischer Eingriff III zweiter Eingriff (02302B) nur neben 02302 abrechenbar",
            action = ActionType.UEBERPRUEFEN, gnr = "02302B", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean minorSurgery3SecondNextTo02302(RuleContext ctx, Patient p, Date date) {
        return p.hasLeistung("02302B", ctx.billingQuartal, date)
                && !p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("02302"), ctx.billingQuartal, date)
                && p.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    /**
     * 02302 and 02302B counted together reach 3.
     */
    @Rule(name = "HzV GWQ Kleinchirurgischer Eingriff III dritter Eingriff in 02302C umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02302", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean minorSurgery3ThirdTo02302C(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKGWQ.gnr("02302|02302B"), ctx.billingQuartal, date) == 3
                && p.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    /**
     * 02302, 02302B and 02302C counted together reach exactly 4.
     */
    @Rule(name = "HzV GWQ Kleinchirurgischer Eingriff III vierter Eingriff in 02302D umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02302", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean minorSurgery3FourthTo02302D(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKGWQ.gnr("02302|02302B|02302C"), ctx.billingQuartal, date) == 4
                && p.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    /**
     * 02302 through 02302D counted together reach exactly 5.
     */
    @Rule(name = "HzV GWQ Kleinchirurgischer Eingriff III fünfter Eingriff in 02302E umsetzen",
            action = ActionType.UEBERPRUEFEN, gnr = "02302", hzv = Hzv.BUNDESWEIT_BKKGWQ, daily = true)
    @RuleRequirement(Quartale.AQ)
    public static boolean minorSurgery3FifthTo02302E(RuleContext ctx, Patient p, Date date) {
        return p.getLeistungCountFromDate(Hzv.BUNDESWEIT_BKKGWQ.gnr("02302|02302B|02302C|02302D"), ctx.billingQuartal, date) == 5
                && p.hasDiagnoseBeginntMit("D22|T01", "G", ctx.billingQuartal);
    }

    /**
     * This rule has no hzv attribute. It returns false for a patient that
     * ctx.isHzvPatientInBillingQuartal reports and for a quartal without 0000. Otherwise it
     * suggests 01480 when none lies in the getBisVorjahr range and getAlterAnTag is above 13.
     */
    @Rule(name = "Beratung über Organ- und Gewebespenden gemäß § 2 Abs. 1a TPG (01480) alle zwei Jahre möglich",
            action = ActionType.POTENTIAL, gnr = "01480")
    @RuleRequirement(Quartale.BIS_VORJAHR)
    public static boolean organDonationCounselingBiennial(RuleContext ctx, Patient p, Action action) {
        if(ctx.isHzvPatientInBillingQuartal(p)) {
            return false;
        }
        if(!p.hasLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0000"), ctx.billingQuartal)) {
            return false;
        }
        // Attaches the 0000 entry to the passed Action as its APK before the final test. The 0000
        // check above guards this getLeistung lookup.
        action.setAPK(new APK(p.getLeistung(Hzv.BUNDESWEIT_BKKGWQ.gnr("0000"), 1L, ctx.billingQuartal)));
        return !p.hasLeistung("01480", Quartal.getBisVorjahr(ctx.billingQuartal)) && p.getAlterAnTag(new Date()) > 13;
    }
}
