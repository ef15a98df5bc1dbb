package com.raldaro.nitro.service.sl.interfaces.baseline;

import com.raldaro.nitro.model.canonical.ObservedValue;

import java.util.List;

/**
 * Contract for one baseline engine. Both retrieveBaselineData overloads signal "not ready"
 * differently: the single-period form returns null, the list form returns an empty list and never
 * null.
 */
public interface Baseline {

	/**
	 * @return engine name
	 */
	String getEngineName();

	/**
	 * Enables or disables baseline computation
	 * 
	 * @param shouldEnable
	 *            baseline computation enablement or disablement
	 * @throws BaselineOperationException 
	 * 				thrown if the operation was not performed
	 */
	void enableComputation(boolean shouldEnable)
			throws BaselineOperationException;

	/**
	 * @return if the baseline is being computed
	 */
	boolean isComputing();

	/**
	 * @return indication whether the computation is forced
	 */
	boolean forceComputation();

	/**
	 * @return milliseconds before data from this baseline is received. May return -1 if the interval is not known (such as when
	 * 			baseline is not yet available). 
	 */
	long getMillisBeforeDataAvailable();
	
	/**
	 * Returns baseline value for the specified time period, which should be 0:00:00 to 
	 * 23:59:59 of the day. Period end is not included;
	 * therefore, if you want to retrieve baseline value for January 2, 2010, start is
	 * January 2, 2010 and end is January 3, 2010 . Millisecond granularity is used,
	 * but all values in between are interpolated.
	 *
	 * @param start time in milliseconds
	 * @param end time in milliseconds
	 * @return baseline value or <code>null</code> if the baseline is not ready yet to compute values
	 */
	BaselineValue retrieveBaselineData(long start, long end);
	
	/**
	 * Returns list of baseline data for the query period, matching the query resolution. Last baseline value may be before the query end time, depending
	 * on data collection resolution (such as 5 minutes). Baseline may choose to return empty list if query start time is in future.
	 * 
	 * Method is guaranteed not to return <code>null</code>.
	 * 
	 * @param query corresponding to historical data query. 
	 * @return list of baseline data values or empty list if the baseline is not ready yet to compute values or the queried period starts in future.
	 */
	List<BaselineValue> retrieveBaselineData(List<ObservedValue> query);
}
