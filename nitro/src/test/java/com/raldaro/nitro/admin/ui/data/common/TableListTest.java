package com.raldaro.nitro.admin.ui.data.common;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;

/**
 * A table list splits its data into pages and moves between them.
 */
public class TableListTest {

	@Test
	public void theLastPageOfAnEmptyListShowsNoRows() {
		TableList<String> table = new TableList<String>(new ArrayList<String>(), 10);
		table.goEnd();

		assertEquals(0, table.getData().size());
	}

	@Test
	public void sortingKeepsRowsThatShareTheSortedValue() {
		Comparator<String> byLength = new Comparator<String>() {
			public int compare(String a, String b) {
				return a.length() - b.length();
			}
		};
		TableList<String> table = new TableList<String>(Arrays.asList("bb", "aa", "c"), 10, byLength);

		assertEquals(Arrays.asList("c", "bb", "aa"), table.getData());
		assertEquals(3, table.getOriginalData().size());
	}
}
