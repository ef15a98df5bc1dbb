package com.raldaro.wcf.datasource.impl;

import com.raldaro.wcf.data.DataSourceException;
import com.raldaro.wcf.data.datasource.DataSourceType;
import com.raldaro.wcf.data.query.QueryInfo;

import java.util.List;

/**
 * Runs the query of a {@link QueryInfo} against a data source type.
 */
public class QueryExecutor
{
    private final DataSourceType dataSourceType;

    private final QueryInfo info;

    public QueryExecutor(DataSourceType dataSourceType, QueryInfo info)
    {
        this.dataSourceType = dataSourceType;
        this.info = info;
    }

    /**
     * @throws DataSourceException if the request names no query or the query fails.
     */
    public List<?> execute() throws DataSourceException
    {
        if (info == null || info.getQuery() == null)
        {
            throw new DataSourceException("No query to execute");
        }
        return info.getQuery().evaluate(dataSourceType, info);
    }
}
