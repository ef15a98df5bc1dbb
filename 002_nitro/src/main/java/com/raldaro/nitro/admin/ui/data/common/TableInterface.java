package com.raldaro.nitro.admin.ui.data.common;

import java.util.ArrayList;

/**
 * 
 * The data array for a given table
 * 
 *
 */
public interface TableInterface {

/**
 * Retrieve the data array associated with the object
 * @return the data array
 */
	public ArrayList getData();
}
