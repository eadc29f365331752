/*
 * Checks Patient.getAlterAnTag around a birthday, for a Patient built from one Schein that carries
 * the birth date.
 */
package com.bellano.kvdt.model;

import org.junit.jupiter.api.Test;

import java.text.SimpleDateFormat;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PatientTest {

	@Test
	void ageGrowsOnTheBirthday() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Schein schein = new Schein();
		schein.setQuartal(Quartal.get(2026, 1));
		schein.setPatientGeburtsdatum(format.parse("20000314"));
		Patient patient = new Patient(schein);

		// The day before the 26th birthday still gives 25, and the birthday itself already gives
		// 26.
		assertEquals(25, patient.getAlterAnTag(format.parse("20260313")));
		assertEquals(26, patient.getAlterAnTag(format.parse("20260314")));
	}
}
