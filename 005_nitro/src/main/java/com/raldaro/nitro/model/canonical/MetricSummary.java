package com.raldaro.nitro.model.canonical;

/**
 * Running statistics for a metric: count, sum, min, max, average and sum of squares, from which
 * the standard deviation follows. Setters do not recompute the other fields, so callers must keep
 * them consistent; setStdDev is documented to set the sum of squares as well.
 */
public interface MetricSummary
{
	/**
	 * @return the sample count
	 */
	long getCount();

	/**
	 * @param count the count to set
	 */
	void setCount(long count);

	/**
	 * @return the sum
	 */
	double getSum();

	/**
	 * @param sum the sum to set
	 */
	void setSum(double sum);

	/**
	 * @return the min
	 */
	double getMin();

	/**
	 * @param min the min to set
	 */
	void setMin(double min);

	/**
	 * @return the max
	 */
	double getMax();

	/**
	 * @param max the max to set
	 */
	void setMax(double max);

	/**
	 * @return the average
	 */
	double getAvg();

	/**
	 * @param average the average to set
	 */
	void setAvg(double average);

	/**
	 * Scale the current summary
	 * @param number value to scale by
	 */
	MetricSummary scale(double number);

	/**
	 * Accessor for sum of squares value per running std.dev algorithm
	 */
	double getSumSquares();

	/**
	 * Mutator for sum of squares value for running std.dev algorithm
	 */
	void setSumSquares(double value);
	
	/**
	 * Get statistical result of running std.dev algorithm
	 */
	double getStdDev();
	
	/**
	 * Set statistical result AND sum of squares value of running std.dev algorithm
	 */
	void setStdDev(double value);
}
