/*
 * Names quarter offsets relative to a given Quartal, plus three range markers that resolveQuartale
 * handles before any offset is applied.
 */
package com.bellano.kvdt.optimizer.misc;

import com.bellano.kvdt.model.Quartal;

import java.util.Collection;
import java.util.Collections;

public enum Quartale
{
	AQ(0),
	VQ(-1),
	VVQ(-2),
	VVVQ(-3),
	VVVVQ(-4),
	VVVVVQ(-5),
	VVVVVVQ(-6),
	VVVVVVVQ(-7),
	VVVVVVVVQ(-8),
	VVVVVVVVVQ(-9),
	VVVVVVVVVVQ(-10),
	VVVVVVVVVVVQ(-11),
	VVVVVVVVVVVVQ(-12),
	BIS_VORJAHR(1000),
	BIS_JAHRESANFANG(1001),
	BIS_VORVORJAHR(2000);

	private int offset;

	Quartale(int diff)
	{
		this.offset = diff;
	}

	public int getOffset()
	{
		return offset;
	}

	/**
	 * Range markers delegate to Quartal's range methods; every other constant passes its offset to
	 * getDelta and wraps the single result, so VQ calls quartal.getDelta(-1).
	 */
	public static Collection<Quartal> resolveQuartale(final Quartale quartale, final Quartal quartal) {
		if(quartale == BIS_VORJAHR) {
			return Quartal.getBisVorjahr(quartal);
		} else if(quartale == BIS_VORVORJAHR) {
			return Quartal.getBisVorvorjahr(quartal);
		} else if(quartale == BIS_JAHRESANFANG) {
			return Quartal.getBisJahresanfang(quartal);
		} else {
			return Collections.singleton(quartal.getDelta(quartale.getOffset()));
		}
	}
}
