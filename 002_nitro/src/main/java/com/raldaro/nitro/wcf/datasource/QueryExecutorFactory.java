package com.raldaro.nitro.wcf.datasource;

import com.raldaro.nitro.service.uiquery.UIQueryServiceMBean;
import com.raldaro.wcf.data.query.QueryInfo;
import com.raldaro.wcf.datasource.impl.QueryExecutor;

/**
 * Gives the query executor for a query of the topology data source: the statistics-keeping one of
 * the UI query service when the default data source has that service, else a plain executor.
 */
public final class QueryExecutorFactory
{
    private static final QueryExecutorFactory INSTANCE = new QueryExecutorFactory();

    private QueryExecutorFactory()
    {
    }

    public static QueryExecutorFactory getInstance()
    {
        return INSTANCE;
    }

    public QueryExecutor getQueryExecutor(QueryInfo info, NitrogenDataSourceType dataSourceType)
    {
        NitrogenDataSource dataSource = dataSourceType.getDefaultDataSource();
        UIQueryServiceMBean uiQueryService = dataSource == null ? null : dataSource.getUIQueryService();
        if (uiQueryService != null && uiQueryService.getPreparedQueryFactory() != null)
        {
            return uiQueryService.getPreparedQueryFactory().getPreparedQuery(dataSourceType, info);
        }
        return new QueryExecutor(dataSourceType, info);
    }
}
