package com.bellano.kvdt.optimizer.rules.hzv.ikk;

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

@Rules(RuleCategory.HZV)
public class IkkClassicRules {
    /**
     * Pipe-separated list of IK numbers, passed whole to hasIk, so an entry must not contain a
     * pipe itself.
     */
    private static final String ikNumbers = "101002970|101003005|101500154|101534564|101534575|101900443|102100389|102100540|102300600|102700557|103500693|103500706|103500740|103500784|103500819|103500820|103500842|103500864|103500886|103500900|103500944|103500999|103501013|103501024|103501046|103501068|103529026|103529071|103700719|103700720|103700731|103700753|103700764|103700775|103700797|103700800|103700833|103700855|103700877|103700899|103700924|103700935|103700957|103700968|103700979|103700980|103701004|103701059|103701071|104001441|104101113|104201158|104401252|104401412|104501173|104601129|104601130|104601185|104601301|104601403|104801198|104801223|105201516|105201527|105301540|105301551|105301562|105301584|105401530|105501575|105801603|105903116|106003120|106103132|106801672|106801730|106901797|107001756|107001825|107101699|107101859|107202793|107401705|107401727|107401807|107501784|107501864|107501900|107501955|107601843|107702776|107702787|107801878|107801890|107801947|107902723|107902734|107902745|107902756|107902767|108001656|108001667|108001689|108001714|108001747|108001769|108001770|108001816|108001838|108001883|108001918|108001929|108001930|108001963|108001974|108202717|108302002|108303526|108402081|108403516|108502048|108502071|108502106|108602038|108602061|108702051|108702120|108702142|108702175|108703508|108802165|108902019|108902111|108902133|108902155|108902199|109102024|109102091|109102182";
    private static final String areaCodePrefixes = "01707|01711|01712|01713|01714|01715|01716|01717|01718|01719|01723";

    @RulePrerequisite
    public static boolean isInSaxony(RuleContext context) {
        return context.isKv("Sachsen");
    }

    @RulePrerequisite
    public static boolean isIkkHzvPatient(RuleContext context, Patient patient) {
        // All three must hold: the IK is in the list, the patient counts as HzV in this context,
        // and the patient has the nationwide IKK contract.
        return patient.hasIk(ikNumbers) && context.isHzvPatient(patient) && patient.hasHzvVertrag(Hzv.BUNDESWEIT_IKK);
    }

    /**
     * Die Betreuungspauschale GNR 0003 ist im Behandlungsfall nur einmal abrechenbar
     */
    @Rule(name = "HzV IKK classic Betreuungspauschale Chroniker (0003) nur 1 Mal im Behandlungsfall abrechenbar", action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean hasDuplicateBetreuungspauschale(RuleContext context, Patient patient) {
        // Only a count above one is flagged, so a single 0003 in the billing quarter passes.
        return patient.getLeistungCount(Hzv.BUNDESWEIT_IKK.gnr("0003"), context.billingQuartal) > 1;
    }

    /**
     * Die Betreuungspauschale GNR 0003 setzt mind. einen Arzt-Patienten-Kontakt (GNR 0000) im Quartal voraus
     */
    @Rule(name = "HzV IKK classic Betreuungspauschale Chroniker (0003) ben\u00f6tigt mind. einen Arzt-Patienten Kontakt", action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean lacksArztPatientContact(RuleContext context, Patient patient) {
        // Flags only when 0003 is billed; a quarter with neither 0003 nor 0000 does not trigger.
        return patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0003"), context.billingQuartal)
                && !patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0000"), context.billingQuartal);
    }

    /**
     * Die Betreuungspauschale GNR (0003) kann nur vom Betreuungsarzt abgerechnet werden.
     */
    @Rule(name = "HzV IKK classic Betreuungspauschale Chroniker (0003) nur vom Betreuarzt abrechenbar", action = ActionType.ENTFERNEN, gnr = "0003", hzv = Hzv.BUNDESWEIT_IKK)
    @RuleRequirement(Quartale.AQ)
    public static boolean isSameDoctorAsCareVisit(RuleContext context, Patient patient) {
        // Without 0003 in the billing quarter there is nothing to compare.
        if(!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0003"), context.billingQuartal)) {
            return false;
        }

        // Without 0004 or 0005 in the billing quarter there is no other doctor number to compare
        // against, so the rule does not trigger.
        if(!patient.hasLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), context.billingQuartal)) {
            return false;
        }

        // Only the first entry of each kind is compared; further entries by other doctors are not
        // looked at.
        return patient.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0003"), 1L, context.billingQuartal).getLanr().equals(patient.getLeistung(Hzv.BUNDESWEIT_IKK.gnr("0004|0005"), 1L, context.billingQuartal).getLanr());
    }

}
