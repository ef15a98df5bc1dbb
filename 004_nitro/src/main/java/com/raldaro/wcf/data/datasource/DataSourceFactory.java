package com.raldaro.wcf.data.datasource;

import java.util.Map;

/**
 * Creates the instances of a data source type from their configured properties.
 */
public interface DataSourceFactory
{
    DataSource createDataSource(String instanceId, Map<String, String> properties);
}
