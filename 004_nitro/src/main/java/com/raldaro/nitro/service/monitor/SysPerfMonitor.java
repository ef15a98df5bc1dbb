/*
 * Keeps process-wide JDBC timing statistics in one eagerly created singleton. A caller first
 * registers a PreparedStatement with its SQL through mapPrepStmtToSql and then reports each
 * execution time through trackExecQueryPerf. The time is added both to a per-SQL StmtPerfStat and
 * to overall totals under one lock. getDbPerfStat returns only the change since its previous call,
 * and getHotQueries ranks statements by their total time. If the disabling system property is
 * present when the class loads, every tracking call returns at once.
 */
package com.raldaro.nitro.service.monitor;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.service.monitor.stat.DbPerfStat;
import com.raldaro.nitro.service.monitor.stat.StmtPerfStat;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class SysPerfMonitor  implements Debug {

    private static final LogCategory CAT = LogCategory.getInstance(SysPerfMonitor.class);

    // Add this to the JVM parameter list to disable the monitoring
    public static final String NO_DB_PERF_TRACING = "quest.foglight.perf.jdbc.disabled";

    /**
     * Built during class initialization, so the constructor checks the system property only at
     * that moment.
     */
    private static SysPerfMonitor sInst = new SysPerfMonitor();
    public static SysPerfMonitor instance() {
        return sInst;
    }

    // maps the prepared statements to SQL strings so that when the time
    // to execute the sql is recorded it can be associated w/ the
    // preparedstatement class instance
    private Map<PreparedStatement, String> mPsMap;
    // maps the SQL strings to the execution time
    private Object mQueryTimeMapLock = new Object();
    /**
     * Every read and write goes through mQueryTimeMapLock, because HashMap itself is not
     * synchronized.
     */
    private Map<String, StmtPerfStat> mQueryTimeMap;

    /**
     * These three totals cover the whole life of the process and are never reset.
     */
    private long mNumQueries;
    private double mSumExecTimeMillis;
    private double mMaxExecTimeMillis;

    /**
     * Holds the totals as of the last getDbPerfStat call, together with the highest time seen
     * since that call.
     */
    private DbPerfStat mLastStat = new DbPerfStat();

    private boolean mTracing = true;

    private SysPerfMonitor() {
        // The weak keys let a statement that is no longer referenced elsewhere drop out of the
        // map. The synchronized wrapper is needed because this map is used outside
        // mQueryTimeMapLock.
        mPsMap = Collections.synchronizedMap(new WeakHashMap<PreparedStatement, String>(4));
        mQueryTimeMap = new HashMap<String, StmtPerfStat>(4);
        // tracing is explicitly disabled
        if (System.getProperties().containsKey(NO_DB_PERF_TRACING)) {
            mTracing = false;
        }
    }

    public void mapPrepStmtToSql(PreparedStatement ps, String sql) {
        if (!mTracing) return;

        mPsMap.put(ps, sql);
    }

    /**
     * A statement that was never registered is only logged at debug level, so the
     * register-then-track order matters.
     */
    public void trackExecQueryPerf(PreparedStatement ps, double millis) {
        if (!mTracing) return;

        String sql = mPsMap.get(ps);
        if (sql == null) {
            if (DEBUG) CAT.debug("Cannot find the corresponding sql string");
            return;
        }

        synchronized(mQueryTimeMapLock) {
            StmtPerfStat sps = null;
            // A new stat is created on the first sighting of an SQL string; later calls update the
            // object already in the map.
            if (!mQueryTimeMap.containsKey(sql)) {
                sps = new StmtPerfStat();
            } else {
                sps = mQueryTimeMap.get(sql);
            }
            sps.setNumQueries(sps.getNumQueries() + 1);
            sps.setSumExecTime(sps.getSumExecTime() + millis);
            if (millis > sps.getMaxExecTime()) {
                sps.setMaxExecTime(millis);
            }
            mQueryTimeMap.put(sql, sps);

            mNumQueries += 1;
            mSumExecTimeMillis += millis;
            if (millis > mMaxExecTimeMillis) {
                mMaxExecTimeMillis = millis;
            }
            // Tracks the highest time since the last snapshot; getDbPerfStat resets it to 0.
            if (millis > mLastStat.getMaxExecTime()) {
                mLastStat.setMaxExecTime(millis);
            }

            if (DEBUG) CAT.debug(sql + ": " + sps.getSumExecTime() + " ms");
        }
    }

    public DbPerfStat getDbPerfStat() {
        DbPerfStat stat = new DbPerfStat();
        synchronized(mQueryTimeMapLock) {
            // Computes a delta. For example, with totals of 10 queries and 50 ms against a
            // snapshot of 4 queries and 20 ms, the result is 6 queries, 30 ms and an average of 5
            // ms.
            stat.setNumQueries(this.mNumQueries - mLastStat.getNumQueries());
            stat.setSumExecTime(this.mSumExecTimeMillis - mLastStat.getSumExecTime());

            // When no query ran since the last call, the average keeps its default, which avoids a
            // division by zero.
            if (stat.getNumQueries() > 0) {
                stat.setAvgExecTime(stat.getSumExecTime() / stat.getNumQueries());
            }
            stat.setMaxExecTime(mLastStat.getMaxExecTime());

            // Moves the snapshot forward so that the next call covers only queries reported after
            // this point.
            mLastStat.setNumQueries(mNumQueries);
            mLastStat.setSumExecTime(mSumExecTimeMillis);
            mLastStat.setMaxExecTime(0);
        }

        return stat;
    }

    public LinkedHashMap<String, StmtPerfStat> getHotQueries(int limit) {
        LinkedHashMap<String, StmtPerfStat> result = new LinkedHashMap<String, StmtPerfStat>(4);
        HashMap<String, StmtPerfStat> tmpMap = new HashMap<String, StmtPerfStat>(4);
        synchronized(mQueryTimeMapLock) {
            // Copies the map entries under the lock so that sorting happens without holding it.
            // The StmtPerfStat objects are still the same ones that trackExecQueryPerf updates.
            tmpMap.putAll(mQueryTimeMap);
        }

        ArrayList<Map.Entry<String, StmtPerfStat>> entryList = new ArrayList<Map.Entry<String, StmtPerfStat>>();
        entryList.addAll(tmpMap.entrySet());

        // Sorts in descending order of total execution time, so the costliest SQL comes first.
        Collections.sort(entryList, new Comparator<Map.Entry<String, StmtPerfStat>>() {
            public int compare(Map.Entry<String, StmtPerfStat> e1, Map.Entry<String, StmtPerfStat> e2) {
                Double l1 = e1.getValue().getSumExecTime();
                Double l2 = e2.getValue().getSumExecTime();
                return l2.compareTo(l1);
            }
        });

        int count = 0;
        Iterator<Map.Entry<String, StmtPerfStat>> it = entryList.iterator();
        while(it.hasNext()) {
            // Increments the count before taking the entry, so a limit of 0 or less yields an
            // empty map.
            if (++count > limit) break;
            Map.Entry<String, StmtPerfStat> e = it.next();
            StmtPerfStat sps = e.getValue();
            if (sps.getNumQueries() > 0) {
                // Writes the average into the shared stat object as well as into the returned one.
                sps.setAvgExecTime(sps.getSumExecTime() / sps.getNumQueries());
            }
            result.put(e.getKey(), e.getValue());
        }
        return result;
    }

    public double getMaxExecTimeMillis() {
        synchronized(mQueryTimeMapLock) {
            return mMaxExecTimeMillis;
        }
    }

    public long getNumQueries() {
        synchronized(mQueryTimeMapLock) {
            return mNumQueries;
        }
    }

    public double getSumExecTimeMillis() {
        synchronized(mQueryTimeMapLock) {
            return mSumExecTimeMillis;
        }
    }
}
