package com.raldaro.wcf.datasupport.datasource;

import com.raldaro.wcf.data.datasource.DataSource;
import com.raldaro.wcf.data.datasource.DataSourceFactory;
import com.raldaro.wcf.data.datasource.DataSourceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The instances of one data source type, by instance id, in the order they were created.
 */
public class InstanceHandler
{
    private final String typeId;

    private final Map<String, DataSource> instances = new LinkedHashMap<String, DataSource>();

    InstanceHandler(String typeId)
    {
        this.typeId = typeId;
    }

    public synchronized Collection<String> getInstanceIds()
    {
        return new ArrayList<String>(instances.keySet());
    }

    /**
     * @return the instance of that id, or null.
     */
    public synchronized DataSource getInstance(String id)
    {
        return instances.get(id);
    }

    /**
     * Creates an instance through the data source type (which must be a
     * {@link DataSourceFactory}) and keeps it under its id.
     */
    public synchronized DataSource createInstance(String id, Map<String, String> properties)
    {
        DataSourceType type = DataSourceManager.getType(typeId);
        if (!(type instanceof DataSourceFactory))
        {
            throw new IllegalStateException("Data source type " + typeId + " cannot create instances");
        }
        DataSource instance = ((DataSourceFactory) type).createDataSource(id, properties);
        DataSource old = instances.put(id, instance);
        if (old != null)
        {
            old.close();
        }
        return instance;
    }
}
