/*
 * Mutable holder for four database timing figures: query count, and average, summed and maximum
 * execution time. toString prints the times in milliseconds. Nothing here computes or checks the
 * figures. Each is set separately, so keeping the average equal to sum divided by count is up to
 * the caller.
 */
package com.raldaro.nitro.service.monitor.stat;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;

public class DbPerfStat implements Debug {

    private static final LogCategory CAT = LogCategory.getInstance(DbPerfStat.class);
    /**
     * Starts at 0, like the three times, until a setter is called.
     */
    private long mNumQueries;
    private double mAvgExecTime;
    /**
     * Largest single execution time, in the milliseconds that toString labels it with.
     */
    private double mMaxExecTime;
    private double mSumExecTime;

    public double getSumExecTime() {
        return mSumExecTime;
    }

    public void setSumExecTime(double sumExecTime) {
        this.mSumExecTime = sumExecTime;
    }

    public double getAvgExecTime() {
        return mAvgExecTime;
    }

    public void setAvgExecTime(double avgExecTime) {
        this.mAvgExecTime = avgExecTime;
    }

    public double getMaxExecTime() {
        return mMaxExecTime;
    }

    public void setMaxExecTime(double maxExecTime) {
        this.mMaxExecTime = maxExecTime;
    }

    public long getNumQueries() {
        return mNumQueries;
    }

    public void setNumQueries(long numQueries) {
        this.mNumQueries = numQueries;
    }

    @Override
    public String toString() {
        // With count 3, sum 6.0 and max 3.5, this prints DbPerfStat(numQueries: 3,avgExecTime: 2.0
        // ms,sumExecTime: 6.0 ms,maxExecTime: 3.5 ms), with no space after the commas.
        return new StringBuilder()
                .append("DbPerfStat(numQueries: ").append(mNumQueries).append(",")
                .append("avgExecTime: ").append(mAvgExecTime).append(" ms,")
                .append("sumExecTime: ").append(mSumExecTime).append(" ms,")
                .append("maxExecTime: ").append(mMaxExecTime).append(" ms")
                .append(")")
                .toString();        
    }
}
