package com.raldaro.nitro.admin.ui.data.common;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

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
}
