/*
 * Holds a ready-made statistical summary of a series of metric values: count, sum, min, max,
 * average, sum of squares and standard deviation. Nothing here computes these from raw samples;
 * callers fill each field through its setter, and the object can be serialized as it is. scale
 * builds a new summary with the value fields multiplied by a factor and leaves this instance
 * untouched.
 */
package com.raldaro.nitro.model.canonical.bean;

import com.raldaro.nitro.model.canonical.MetricSummary;

import java.io.Serializable;

public class MetricSummaryImpl implements MetricSummary, Serializable {

	private static final long serialVersionUID = 5825184827232389088L;

	private long count;
	/**
	 * Each statistic starts as NaN so an unset value can be told apart from a real zero, while
	 * count alone starts at 0; NaN stays NaN through scale and shows as "NaN" in toString.
	 */
	private double sum = Double.NaN;
	private double min = Double.NaN;
	private double max = Double.NaN;
	private double avg = Double.NaN;
	private double sumSquares = Double.NaN;
	private double stdDev = Double.NaN;
	
	/** 
	 * @see com.raldaro.nitro.model.canonical.MetricSummary#getCount()
	 */
	public long getCount() {
		return count;
	}

	/** 
	 * @see com.raldaro.nitro.model.canonical.MetricSummary#setCount(long)
	 */
	public void setCount(long newCount) {
		count = newCount;
	}
	
	/** 
	 * @see com.raldaro.nitro.model.canonical.MetricSummary#getSum()
	 */
	public double getSum() {
		return sum;
	}

	/** 
	 * @see com.raldaro.nitro.model.canonical.MetricSummary#setSum(double)
	 */
	public void setSum(double newSum) {
		sum = newSum;
	}

	/** 
	 * @see com.raldaro.nitro.model.canonical.MetricSummary#getMin()
	 */
	public double getMin() {
		return min;
	}

	/** 
	 * @see com.raldaro.nitro.model.canonical.MetricSummary#setMin(double)
	 */
	public void setMin(double newMin) {
		min = newMin;
	}

	/** 
	 * @see com.raldaro.nitro.model.canonical.MetricSummary#getMax()
	 */
	public double getMax() {
		return max;
	}
	
	/** 
	 * @see com.raldaro.nitro.model.canonical.MetricSummary#setMax(double)
	 */
	public void setMax(double newMax) {
		max = newMax;
	}

	/** 
	 * @see com.raldaro.nitro.model.canonical.MetricSummary#getAvg()
	 */
	public double getAvg() {
		return avg;
	}
	
	/** 
	 * @see com.raldaro.nitro.model.canonical.MetricSummary#setAvg(double)
	 */
	public void setAvg(double newAvg) {
		avg = newAvg;
	}

	/** 
	 * @see com.raldaro.nitro.model.canonical.MetricSummary#getSumSquares()
	 */
	public double getSumSquares() {
		return sumSquares;
	}
	
	/** 
	 * @see com.raldaro.nitro.model.canonical.MetricSummary#setSumSquares(double)
	 */
	public void setSumSquares(double newSumSquares) {
		sumSquares = newSumSquares;
	}

	/** 
	 * @see com.raldaro.nitro.model.canonical.MetricSummary#getStdDev()
	 */
	public double getStdDev() {
		return stdDev;
	}

	/** 
	 * @see com.raldaro.nitro.model.canonical.MetricSummary#setStdDev(double)
	 */
	public void setStdDev(double newStdDev) {
		stdDev = newStdDev;
	}
	
    public MetricSummary scale(double scale) {
        // A fresh instance is returned, so the receiver keeps its original values.
        MetricSummaryImpl result = new MetricSummaryImpl();
            result.setAvg(avg * scale);
            result.setMax(max * scale);
            result.setMin(min * scale);
            result.setSum(sum * scale);
            // Squared terms grow by the square of the factor, so the factor is applied twice: with
            // sumSquares 10 and scale 2 the result is 40, while a sum of 5 becomes only 10.
            result.setSumSquares((sumSquares * scale) * scale);
            result.setStdDev(stdDev * scale);
            // Count is copied unchanged because scaling changes the size of the values, not how
            // many were summarized.
            result.setCount(count);
        return result;
    }
    
	/** 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
        // Produces text such as "MetricSummary (count: 3, sum: 6.0, min: 1.0, max: 3.0, avg: 2.0,
        // sumSquares: 14.0, stdDev: NaN)".
        StringBuilder result = new StringBuilder();
        
        result.append("MetricSummary (");
        result.append("count: "); result.append(count);
        result.append(", sum: "); result.append(sum);
        result.append(", min: "); result.append(min);        
        result.append(", max: "); result.append(max);        
        result.append(", avg: "); result.append(avg);
        result.append(", sumSquares: "); result.append(sumSquares);
        result.append(", stdDev: "); result.append(stdDev);
        result.append(')');
        
        return result.toString();
	}
}
