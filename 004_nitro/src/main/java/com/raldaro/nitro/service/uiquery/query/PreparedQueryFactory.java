/*
 * Hands out timed query executors and keeps one statistics object per query qualified name, so
 * every executor for that name adds to the same counters. The monitor reads a copied snapshot of
 * the entries. Eviction removes entries whose last clear with data is older than thirty minutes.
 */
package com.raldaro.nitro.service.uiquery.query;

import com.raldaro.wcf.data.datasource.DataSourceType;
import com.raldaro.wcf.data.query.ConfigurableQuery;
import com.raldaro.wcf.data.query.QueryInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class PreparedQueryFactory {
    /**
     * Thirty minutes in milliseconds: 1000 * 60 * 30 = 1,800,000.
     */
    private static final long MAX_IDLE_DURATION = 1000 * 60 * 30;
    private final ConcurrentMap<String, QueryStatistics> mQueryStatistics = new ConcurrentHashMap<String, QueryStatistics>(4);

    public FoglightPreparedQuery getPreparedQuery(final DataSourceType dataSourceType, final QueryInfo info) {
        final QueryStatistics stats = getQueryStatistics(info.getQuery());
        return new FoglightPreparedQuery(dataSourceType, info, stats);
    }

    private QueryStatistics getQueryStatistics(final ConfigurableQuery query) {
        QueryStatistics stats = mQueryStatistics.get(query.getQualifiedName());

        if (stats == null) {
            // The qualified name serves as both the id and the display name of the statistics.
            stats = new QueryStatistics(query.getQualifiedName(), query.getQualifiedName());
            // When two threads both miss the get, putIfAbsent keeps only the first object stored
            // and the other thread switches to it, so no timings land in an orphaned entry.
            QueryStatistics origStats = mQueryStatistics.putIfAbsent(query.getQualifiedName(), stats);
            if (origStats != null) {
                stats = origStats;
            }
        }
        return stats;
    }

    public Collection<QueryStatistics> getQueryStatistics() {
        return new ArrayList(mQueryStatistics.values());
    }

    /**
     * Removes query statistics entries from the map which haven't been used in a while, but have
     * some data (have seen at least one request).
     */
    public void performEviction() {
        final long oldestCurrentStatistic = System.currentTimeMillis() - MAX_IDLE_DURATION;
        Iterator<Map.Entry<String, QueryStatistics>> iter = mQueryStatistics.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, QueryStatistics> entry = iter.next();
            // A zero timestamp means the entry was never reset while holding data, so such entries
            // are kept; an entry last cleared 31 minutes ago falls below the cutoff and is
            // removed.
            if (entry.getValue().getLastClearTimestamp() > 0 && entry.getValue().getLastClearTimestamp() < oldestCurrentStatistic) {
                iter.remove();
            }
        }
    }
}
