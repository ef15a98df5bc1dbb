package com.raldaro.nitro.extension.baseline.engine;

import com.raldaro.nitro.extension.baseline.data.BaselineDataHolder;

import java.util.List;

/**
 * A baseline data accessor provides baseline data to the user.
 *
 */
public interface BaselineDataAccessor 
{
	/**
	 * Fills each holder in the list with baseline data for that holder's interval.
	 */
	void retrieveBaselineData(List<BaselineDataHolder> holders);
}
