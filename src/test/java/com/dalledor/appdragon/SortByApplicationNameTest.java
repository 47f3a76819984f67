/*
 * Tests the name comparator's edge cases directly with plain JUnit: real entries sort by name and
 * null list entries go last, while a null on both sides, or a null name, compares as equal.
 */
package com.dalledor.appdragon;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SortByApplicationNameTest {

	/**
	 * Builds an entry whose package name is derived from its name.
	 */
	private static ApplicationInformation app(String name) {
		return new ApplicationInformation(name, "org.example." + name, 0, false);
	}

	@Test
	public void nullEntriesSortLastAndNullNamesCountEqual() {
		SortByApplicationName sort = new SortByApplicationName();
		ApplicationInformation maps = app("Maps");
		ApplicationInformation notes = app("Notes");
		List<ApplicationInformation> list = new ArrayList<ApplicationInformation>(Arrays.asList(null, notes, maps));
		Collections.sort(list, sort);
		assertEquals(Arrays.asList(maps, notes, null), list);
		assertEquals(0, sort.compare(null, null));
		// A null name compares as 0 against any entry in both orders, so a stable sort leaves such
		// entries where it found them.
		assertEquals(0, sort.compare(app(null), maps));
		assertEquals(0, sort.compare(maps, app(null)));
	}
}
