package com.raldaro.wcf.datasupport.datasource;

import com.raldaro.wcf.data.datasource.DataSourceType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Knows the data source types by id and keeps the instances of each type.
 */
public final class DataSourceManager
{
    private static final Map<String, DataSourceType> sTypes = new ConcurrentHashMap<String, DataSourceType>();

    private static final Map<String, InstanceHandler> sHandlers = new ConcurrentHashMap<String, InstanceHandler>();

    private DataSourceManager()
    {
    }

    public static void registerType(DataSourceType type)
    {
        sTypes.put(type.getId(), type);
    }

    /**
     * @return the data source type of that id, or null.
     */
    public static DataSourceType getType(String id)
    {
        return sTypes.get(id);
    }

    /**
     * @return the instances of a data source type (none while none has been created).
     */
    public static InstanceHandler getInstanceHandler(String typeId)
    {
        synchronized (sHandlers)
        {
            InstanceHandler handler = sHandlers.get(typeId);
            if (handler == null)
            {
                handler = new InstanceHandler(typeId);
                sHandlers.put(typeId, handler);
            }
            return handler;
        }
    }
}
