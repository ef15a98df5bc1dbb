package com.raldaro.wcf.data.datasource;

import com.raldaro.wcf.data.DataSourceException;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

/**
 * One configured instance of a data source type: it hands out its root object and resolves the
 * objects it holds by unique id.
 */
public interface DataSource
{
    String getId();

    /**
     * @return the id of the {@link DataSourceType} this data source is an instance of.
     */
    String getDataSourceType();

    boolean isAvailable();

    DataObject getRootNode() throws DataSourceException;

    DataObject resolveUniqueId(String uniqueId, SpecificTimeRange specificTimeRange) throws DataSourceException;

    void close();
}
