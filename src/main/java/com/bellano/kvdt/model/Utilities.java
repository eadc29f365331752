package com.bellano.kvdt.model;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public interface Utilities {

	/**
	 * sorts a list based on a Comparator and freezes it.
	 * 
	 * @param comparator the Comparator which defines the sort order.
	 * @param list       the list to sort.
	 * @return a frozen list (only readable). Any attempt to change the list afterwards will throw an exception.
	 */
	static <T> List<T> freezeSorted(Comparator<T> comparator, List<T> list) {
		// Sorts in place, so the caller's list is reordered as well. The returned view still shows
		// later changes made through the original reference.
		list.sort(comparator);
		return Collections.unmodifiableList(list);
	}

}
