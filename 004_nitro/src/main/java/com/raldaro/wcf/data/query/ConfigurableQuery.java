package com.raldaro.wcf.data.query;

import com.raldaro.wcf.data.DataSourceException;
import com.raldaro.wcf.data.datasource.DataSourceType;

import java.util.List;

/**
 * A named query that a data source type can run.
 */
public abstract class ConfigurableQuery
{
    private final String namespace;

    private final String name;

    protected ConfigurableQuery(String namespace, String name)
    {
        this.namespace = namespace;
        this.name = name;
    }

    /**
     * @return namespace:name, or the name alone when there is no namespace.
     */
    public String getQualifiedName()
    {
        return namespace == null ? name : namespace + ":" + name;
    }

    /**
     * Runs the query against a data source type.
     * @return the result values.
     */
    public abstract List<?> evaluate(DataSourceType dataSourceType, QueryInfo info) throws DataSourceException;

    public String toString()
    {
        return getQualifiedName();
    }
}
