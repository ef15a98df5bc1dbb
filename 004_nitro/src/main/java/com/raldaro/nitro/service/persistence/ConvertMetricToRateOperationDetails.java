package com.raldaro.nitro.service.persistence;

/**
 * This is the details of an object metric to rate conversion batch operation, adding the rate period to the
 * base batch operation details.
 */
public class ConvertMetricToRateOperationDetails extends BatchOperationDetails
{
    /**
     * Defaults to zero until setRatePeriod is called.
     */
    private long mRatePeriod;

    public ConvertMetricToRateOperationDetails()
    {
    }

	public long getRatePeriod()
	{
		return mRatePeriod;
	}

	public void setRatePeriod(long ratePeriod)
	{
		mRatePeriod = ratePeriod;
	}

	/**
	 * The base text already ends with a newline, so a blank line appears before the rate period.
	 */
	public String toString()
	{
		return super.toString() + "\n    Rate Period:" + mRatePeriod + "\n";
	}
}
