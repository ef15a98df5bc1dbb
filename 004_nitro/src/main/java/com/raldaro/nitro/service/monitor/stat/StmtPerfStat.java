/*
 * Same shape as the database stat holder, but for statement timings: count, average, sum and
 * maximum execution time, all set from outside and printed by toString in milliseconds. No setter
 * derives one value from another. A caller that updates the count or the sum must also set the
 * average itself, or toString shows stale figures.
 */
package com.raldaro.nitro.service.monitor.stat;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;

public class StmtPerfStat implements Debug {

    private static final LogCategory CAT = LogCategory.getInstance(StmtPerfStat.class);
    private long mNumQueries;
    private double mAvgExecTime;
    private double mMaxExecTime;
    /**
     * Total execution time; sum divided by count should equal the average, for example 9.0 over 3
     * queries gives 3.0.
     */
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
        // The output is one line starting with StmtPerfStat(, with each time followed by " ms".
        return new StringBuilder()
                .append("StmtPerfStat(numQueries: ").append(mNumQueries).append(",")
                .append("avgExecTime: ").append(mAvgExecTime).append(" ms,")
                .append("sumExecTime: ").append(mSumExecTime).append(" ms,")
                .append("maxExecTime: ").append(mMaxExecTime).append(" ms")
                .append(")")
                .toString();        
    }
}
