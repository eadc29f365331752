/*
 * Finds services that the same doctor number billed, among code pairs that the patient has in the
 * quarter.
 */
package com.bellano.kvdt.optimizer.misc;

import com.bellano.kvdt.model.Patient;
import com.bellano.kvdt.model.Quartal;
import com.bellano.kvdt.model.ScheinLeistung;

import java.util.List;
import java.util.stream.Stream;

public class LanrMatchFinder extends CodeGroup<LanrMatchFinder> {
	public Stream<ScheinLeistung> findSameLanrLeistungen(final Patient patient,
													 final Quartal quartal,
													 final String gnr,
													 final List<LanrMatchFinder> list) {
		final String lanr = patient.getLeistung(gnr, 1L, quartal).getLanr();
		// Skips entries whose first code is gnr, keeps pairs the patient billed together, fetches
		// both codes, and keeps those sharing gnr's Lanr.
		return list.stream()
				.filter(d -> !d.getFirst().equals(gnr) && d.hasCombined(patient, quartal))
				.flatMap(CodeGroup::streamCodes)
				.map(s -> patient.getLeistung(s, 1L, quartal))
				.filter(leistung -> leistung.getLanr().equals(lanr));
	}
}
