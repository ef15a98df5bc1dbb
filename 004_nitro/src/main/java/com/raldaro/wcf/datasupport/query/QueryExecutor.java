package com.raldaro.wcf.datasupport.query;

import com.raldaro.wcf.data.datasource.DataSourceType;
import com.raldaro.wcf.data.query.QueryInfo;

/**
 * The query executor data source types use to run a query themselves.
 */
public class QueryExecutor extends com.raldaro.wcf.datasource.impl.QueryExecutor
{
    public QueryExecutor(DataSourceType dataSourceType, QueryInfo info)
    {
        super(dataSourceType, info);
    }
}
