package com.raldaro.nitro.service.sl.interfaces.baseline;

/**
 * One baseline band over the period from getPeriodStart to getPeriodEnd, in milliseconds. Min and
 * max bound the expected values.
 */
public interface BaselineValue
{
	/**
	 * @return period start time in milliseconds
	 */
	long getPeriodStart();
	
	
	/**
	 * @return period end time in milliseconds
	 */
	long getPeriodEnd();
	
	/**
	 * @return baseline max value
	 */
	double getBaselineMax();
	
	/**
	 * @return baseline min value
	 */
	double getBaselineMin();
}
