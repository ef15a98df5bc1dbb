package com.raldaro.nitro.admin.ui.data.common;

/**
 * Provides the <code>TableInterface</code> for a particular object
 *
 */
public interface ListingStateInterface {

	/**
	 * Supplies the table data for a listing.
	 */
	public TableInterface getDataArray();

}
