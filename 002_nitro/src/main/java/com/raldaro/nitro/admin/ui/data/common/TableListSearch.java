package com.raldaro.nitro.admin.ui.data.common;

import java.util.ArrayList;

/**
 * Implement a search algorithm over the pages of a <code>TableList</code>.
 *
 */
public interface TableListSearch<T> {
	
	/**
	 * The result layout is left to each implementation.
	 */
	public int[] findPage(ArrayList<ArrayList<T>> pages, String key);
}
