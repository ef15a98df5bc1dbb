/*
 * Creates admin data source instances and answers the legacy type and metadata calls. Those calls
 * go to an existing instance found through the DataSourceManager instance handler registered under
 * DATASOURCE_TYPE. Type queries use the first instance id the handler reports, so they need an
 * instance to have been created first. Display text comes from a resource bundle, and queries run
 * through a QueryExecutor built from this object.
 */
package com.raldaro.nitro.wcf.datasource.admin;

import com.raldaro.common.log.LogCategory;
import com.raldaro.wcf.data.DataSourceException;
import com.raldaro.wcf.data.datasource.DataSource;
import com.raldaro.wcf.data.datasource.DataSourceFactory;
import com.raldaro.wcf.data.datasource.LegacyDataSourceType;
import com.raldaro.wcf.data.query.QueryInfo;
import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.datasupport.datasource.DataSourceManager;
import com.raldaro.wcf.datasupport.datasource.InstanceHandler;
import com.raldaro.wcf.datasupport.query.QueryExecutor;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Admin dataSourceType (server side) 
 * Context: the factory for creating Admin data sources
 * 
 * 
 */
public class AdminDataSourceType implements LegacyDataSourceType, DataSourceFactory
{
    /** log category */
    private static final LogCategory CAT = LogCategory.getInstance(AdminDataSourceType.class);
    /**
     * Serves as the id returned by getId, as the key for the instance handler lookup, and as part
     * of RESOURCE_PATH.
     */
    public static final String DATASOURCE_TYPE = "foglight-5-admin";
    
    private static final String DISPLAY_NAME_KEY = "datasource.displayName";
    private static final String DESCRIPTION_KEY = "datasource.description";
    private static final String RESOURCE_NAME = "com.raldaro.nitro.wcf.datasource.admin.strings";
  
    public static final String RESOURCE_PATH = "META-INF/wcf-datasource/" + DATASOURCE_TYPE;
      
  
    // We make an assumption that there will only be a single admin datasource instance (aka datasource)
    protected AdminDataSource getDefaultDataSource()
    {
        // Uses the first id in the handler's collection. With several instances, which one that is
        // depends on the collection's iteration order.
        InstanceHandler handler = DataSourceManager.getInstanceHandler(getId());
        Collection<String> ids = handler.getInstanceIds();
        if (ids != null && !ids.isEmpty())
        {
            String id = ids.iterator().next();
            return (AdminDataSource)handler.getInstance(id);
        }
        // When no instance exists yet, callers receive null and choose how to fail.
        return null;
    }
    
    protected AdminDataSource getDataSource(String id)
    {
        // A null id falls back to the default instance.
        if (id == null) return getDefaultDataSource(); 
        
        // The cast throws ClassCastException if the handler holds a different DataSource class
        // under this id.
        return (AdminDataSource)DataSourceManager.getInstanceHandler(getId()).getInstance(id);
    }
          
  
    /**
     * @see com.raldaro.wcf.data.datasource.LegacyDataSourceType#getType(java.lang.String)
     */
    public Type getType(String typeName) throws DataSourceException
    {
        AdminDataSource ds = getDefaultDataSource();
        if (ds == null)
        {
            // Without an instance, type lookups fail with an exception rather than returning null.
            throw new DataSourceException("DataSource is null");
        }

        return ds.getType(typeName);     
    }

    /**
     * @see com.raldaro.wcf.data.datasource.LegacyDataSourceType#getId()
     */
    public String getId()
    {
        return DATASOURCE_TYPE;
    }

    /**
     * @see com.raldaro.wcf.data.datasource.LegacyDataSourceType#getDataObjectTypes()
     */
    public Collection<Type> getDataObjectTypes()
    {
        AdminDataSource ds = getDefaultDataSource();
        if (ds != null)
        {
            return ds.getTypes();
        }
        else
        {
            // Returns an empty collection when no instance exists, unlike getType, which throws.
            return Collections.emptyList();
        }
    }

    /**
     * @see com.raldaro.wcf.data.datasource.LegacyDataSourceType#getDataObjectType(java.lang.String)
     */
    public Type getDataObjectType(String typeName) throws DataSourceException
    {
        try
        {
            return getType(typeName);
        }
        catch (RuntimeException e)
        {
            // Runtime failures from the lookup are wrapped, so callers see only
            // DataSourceException.
            throw new DataSourceException(e);
        }      
    }

    /**
     * @see com.raldaro.wcf.data.datasource.LegacyDataSourceType#getDataObjectRootType()
     */
    public Type getDataObjectRootType() throws DataSourceException
    {
        AdminDataSource ds = getDefaultDataSource();
        if (ds == null)
        {
            throw new DataSourceException("DataSource is null");
        }

        // Can be null if the instance's root type failed to initialize.
        return ds.getRootType();
    }

    /**
     * @see com.raldaro.wcf.data.datasource.LegacyDataSourceType#getDisplayName(java.util.Locale)
     */
    public String getDisplayName(Locale locale)
    {
        // A missing bundle or key throws MissingResourceException at runtime.
        ResourceBundle bndl = ResourceBundle.getBundle(RESOURCE_NAME, locale);
        return bndl.getString(DISPLAY_NAME_KEY);
    }

    /**
     * @see com.raldaro.wcf.data.datasource.LegacyDataSourceType#getDescription(java.util.Locale)
     */
    public String getDescription(Locale locale)
    {
        ResourceBundle bndl = ResourceBundle.getBundle(RESOURCE_NAME, locale);
        return bndl.getString(DESCRIPTION_KEY);
    }

    /**
     * @see com.raldaro.wcf.data.datasource.LegacyDataSourceType#getEditor()
     */
    public AdminEditor getEditor() throws DataSourceException
    {
        // Returns a new editor on every call.
        return new AdminEditor();
    }

    /**
     * @see com.raldaro.wcf.data.datasource.LegacyDataSourceType#executeQuery(com.raldaro.wcf.data.query.QueryInfo)
     */
    public List<?> executeQuery(QueryInfo info) throws DataSourceException
    {
        // A new executor is built for each query from this type object and the query info.
        return new QueryExecutor(this,info).execute();
    }

    /**
     * @see com.raldaro.wcf.data.datasource.DataSourceFactory#createDataSource(java.lang.String, java.util.Map)
     */
    public DataSource createDataSource(String instanceId, Map<String, String> properties)
    {
        // Return a new data source/instance for this type
        return new AdminDataSource(instanceId, properties);
    }
}
