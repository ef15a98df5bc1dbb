/*
 * Periodically gathers the per-query statistics from the query service's factory and, if enabled,
 * narrows them to the N queries with the largest cumulative time. Queries whose total time in the
 * period exceeds a threshold are published as a metric tree under UI / WCF Query. Every statistics
 * object read in a run is reset afterwards, including those not reported, so each period reports
 * only the time spent since the previous run.
 */
package com.raldaro.nitro.service.uiquery.query;

import com.raldaro.common.unit.Unit;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.nitro.service.monitor.AbstractMonitor;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.nitro.service.uiquery.UIQueryServiceMBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Monitor that collects the query statistics.  It can be configured to report only the top n queries.
 */
public class QueryMonitor extends AbstractMonitor implements QueryMonitorMBean, CoreSchemaConstants {

    private static final String NODE_UI = "UI";
    private static final String NODE_WCF_QUERY = "WCF Query";
    private static final String NODE_METRICS = "Metrics";
    private static final String NODE_ATTRIBUTES = "Attributes";

    /**
     * Threshold in milliseconds on the total time a query spent over one period, not on a single
     * execution; the default is ten seconds.
     */
    private long mTimeThreshold = 10000;
    /**
     * Zero or a negative value turns off the top-N selection, and all queries are considered.
     */
    private int mReportTopN = 10;

    private UIQueryServiceMBean mUiQueryService;

	@Override
    public UIQueryServiceMBean getUiQueryService() {
        return mUiQueryService;
    }

    @Override
    public void setUiQueryService(final UIQueryServiceMBean service) {
        mUiQueryService = service;
    }

    @Override
    public long getTimeThreshold() {
        return mTimeThreshold;
    }

    @Override
    public void setTimeThreshold(final long timeThreshold) {
        mTimeThreshold = timeThreshold;
    }

    @Override
    public int getReportTopN() {
        return mReportTopN;
    }

    @Override
    public void setReportTopN(final int reportTopN) {
        mReportTopN = reportTopN;
    }

    @Override
    public void monitor() {
        final long timestamp = System.currentTimeMillis();
        final long sampleRateMillis = getMonitorPeriodMillis();

        // The query service must be set through the MBean setter before the first run.
        final PreparedQueryFactory factory = mUiQueryService.getPreparedQueryFactory();
        Collection<QueryStatistics> queryStatistics = factory.getQueryStatistics();

        // With 12 queries and N of 10, the list is sorted by total time ascending, indexes 2 to 11
        // are reported, and indexes 0 and 1 are reset unreported.
        if (mReportTopN > 0 && queryStatistics.size() > mReportTopN) {
            // Need to pick the top N
            final List<QueryTime> queryTimes = new ArrayList<QueryTime>(queryStatistics.size());

            for (QueryStatistics stat : queryStatistics) {
                // Each time is captured once into a QueryTime, so the sort compares fixed values
                // even while executions keep adding to the live counters.
                queryTimes.add(new QueryTime(stat));
            }

            Collections.sort(queryTimes, new Comparator<QueryTime>() {
                @Override
                public int compare(final QueryTime o1, final QueryTime o2) {
                    return (o1.getTime() < o2.getTime()) ? -1 : (o1.getTime() == o2.getTime()) ? 0 : 1;
                }
            });

            queryStatistics = new ArrayList<QueryStatistics>(mReportTopN);

            for (int i = queryTimes.size() - mReportTopN; i < queryTimes.size(); i++) {
                queryStatistics.add(queryTimes.get(i).getQueryStatistics());
            }

            // Queries outside the top N are reset here so their time does not carry into the next
            // period.
            for (int i = queryTimes.size() - mReportTopN - 1; i >= 0; i--) {
                queryTimes.get(i).getQueryStatistics().reset();
            }
        }

        final TreeDataTransform transform = getTransform();

        mCdtFactory.pushRootContext(transform);
        transform.pushNode(NODE_UI);
        transform.pushNode(NODE_WCF_QUERY);

        // Converts milliseconds to nanoseconds to match the recorded time: 10000 ms becomes
        // 10,000,000,000 ns.
        final long thresholdTimeNanos = mTimeThreshold * 1000000L;

        for (QueryStatistics stats : queryStatistics) {
            if (stats.getInvocationTime() > thresholdTimeNanos) {
                addQueryStatistics(transform, stats, timestamp, sampleRateMillis);
            }
            // The reset happens whether or not the query was reported, and when there was data it
            // stamps the last clear time that eviction relies on.
            stats.reset();
        }

        transform.popNode();
        transform.popNode();
        mCdtFactory.popRootContext(transform);
        publish(transform.getResults());
    }

    /**
     * Snapshot of one statistics object together with its total time at the moment the snapshot
     * was built.
     */
    private static class QueryTime {
        private final QueryStatistics mStatistics;
        private final long mTime;

        public QueryTime(final QueryStatistics stats) {
            mStatistics = stats;
            mTime = stats.getInvocationTime();
        }

        public QueryStatistics getQueryStatistics() {
            return mStatistics;
        }

        public long getTime() {
            return mTime;
        }
    }

    /**
     * Builds queryId/Metrics/invocationTime with count and sum children, then
     * queryId/Attributes/name holding the query name; the pops return the tree to the WCF Query
     * node for the next query.
     */
    private void addQueryStatistics(final TreeDataTransform transform, final QueryStatistics stats,
                                        final long timeStamp, final long sampleRateMillis) {
        transform.pushNode(stats.getQueryId());
        transform.pushNode(NODE_METRICS);

        transform.pushNode("invocationTime");

        addMetricField(transform, "count", stats.getInvocationCount(), Unit.COUNT);
        addMetricField(transform, "sum", stats.getInvocationTime(), Unit.NANOSECOND);

        transform.popNode();
        transform.popNode();

        transform.pushNode(NODE_ATTRIBUTES);
        transform.pushNode("name");
        transform.processValue(Unit.COUNT, sampleRateMillis, timeStamp, 0.0d, stats.getQueryName());
        transform.popNode();
        transform.popNode();
        transform.popNode();
    }

    /**
     * Writes one numeric value under a child node, stamped with the monitor's period and current
     * monitor time.
     */
    private void addMetricField(final TreeDataTransform transform, final String field, final double value,
                                    final Unit units)
    {
        transform.pushNode(field);
        transform.processValue(units, this.getMonitorPeriodMillis(), this.mMonitorTime, value, null);
        transform.popNode();
    }
}
