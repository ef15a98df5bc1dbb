/*
 * Times each execution by wrapping the inherited execute call and adds the elapsed nanoseconds to
 * a statistics object that the factory shares among all executors for the same query name.
 */
package com.raldaro.nitro.service.uiquery.query;

import com.raldaro.wcf.data.DataSourceException;
import com.raldaro.wcf.data.datasource.DataSourceType;
import com.raldaro.wcf.data.query.QueryInfo;
import com.raldaro.wcf.datasource.impl.QueryExecutor;

import java.util.List;

/**
 * Implementation of a WCF QueryExecutor that is statistics enabled for Foglight.
 */
public class FoglightPreparedQuery extends QueryExecutor {
    private final QueryStatistics mStatistics;

    public FoglightPreparedQuery(final DataSourceType dataSourceType, final QueryInfo info, final QueryStatistics stats) {
        super(dataSourceType, info);
        mStatistics = stats;
    }

    @Override
    public List<?> execute() throws DataSourceException {
        final long startTime = System.nanoTime();

        // If execution throws, neither the elapsed time nor the invocation count is recorded.
        final List<?> results = super.execute();
        mStatistics.includeQueryTime(System.nanoTime() - startTime);
        return results;
    }
}
