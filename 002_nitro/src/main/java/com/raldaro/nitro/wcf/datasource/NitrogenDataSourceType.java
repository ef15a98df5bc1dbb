/*
 * Registers this data source type with the framework and acts as the factory for its
 * NitrogenDataSource instances. The type lookups (single type, all types, root type) take no
 * instance argument, so they go to a default instance: the first id the DataSourceManager's
 * instance handler lists for this type id. Display strings come from a resource bundle per locale,
 * unit definitions load once when the class initializes, and queries run through an executor from
 * QueryExecutorFactory. Runtime failures in type lookup and querying are rethrown as
 * DataSourceException.
 */
package com.raldaro.nitro.wcf.datasource;

import com.raldaro.common.log.LogCategory;
import com.raldaro.wcf.data.DataSourceException;
import com.raldaro.wcf.data.datasource.DataSource;
import com.raldaro.wcf.data.datasource.DataSourceEditor;
import com.raldaro.wcf.data.datasource.DataSourceFactory;
import com.raldaro.wcf.data.datasource.LegacyDataSourceType;
import com.raldaro.wcf.data.query.QueryInfo;
import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.datasource.units.Units;
import com.raldaro.wcf.datasupport.datasource.DataSourceManager;
import com.raldaro.wcf.datasupport.datasource.InstanceHandler;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Wrapper for the Nitrogen data source service provider
 */
public class NitrogenDataSourceType implements LegacyDataSourceType, DataSourceFactory
{

    private static final LogCategory CAT = LogCategory.getInstance( NitrogenDataSourceType.class );

    /** The name of the data source type. */
    public static final String DATASOURCE_TYPE = "foglight-5";

    /** The name of the foglight data source pack's units. */
    public static final String UNITS_DATASOURCE_TYPE = "foglight-units";

    private static final String DISPLAY_NAME_KEY = "datasource.displayName";
    private static final String DESCRIPTION_KEY  = "datasource.description";

    /** The name of the resource bundle containing this classes strings. */
    private static final String RESOURCE_NAME = "com.raldaro.nitro.wcf.datasource.strings";
    
    /**
     * Built from the type id, so changing DATASOURCE_TYPE also moves the resource path that units
     * are loaded from.
     */
    public static final String RESOURCE_PATH = "META-INF/wcf-datasource/" + DATASOURCE_TYPE;

    static {
        // Runs once at class initialization, before any instance exists, so units are registered
        // as soon as this class loads.
        Units.loadUnits(UNITS_DATASOURCE_TYPE, RESOURCE_PATH);
    }

    public NitrogenDataSourceType()
    {
    }

    @Override
    public String getId()
    {
        return DATASOURCE_TYPE;
    }

    @Override
    public String getDisplayName( Locale locale )
    {
        // ResourceBundle throws MissingResourceException when the bundle or key is absent; no
        // fallback text is given.
        final ResourceBundle bndl = ResourceBundle.getBundle( RESOURCE_NAME, locale );
        return bndl.getString( DISPLAY_NAME_KEY );
    }

    @Override
    public String getDescription( Locale locale )
    {
        final ResourceBundle bndl = ResourceBundle.getBundle( RESOURCE_NAME, locale );
        return bndl.getString( DESCRIPTION_KEY );
    }
    
    protected NitrogenDataSource getDefaultDataSource()
    {
        // Which instance counts as first follows the iteration order of the handler's id
        // collection.
        InstanceHandler handler = DataSourceManager.getInstanceHandler( getId() );
        Collection<String> ids = handler.getInstanceIds();
        // Use the first instance
        if( !ids.isEmpty() )
        {
            String id = ids.iterator().next();
            return (NitrogenDataSource)handler.getInstance( id );
        }
        // No registered instance: callers below turn this into a null type or an empty type list.
        return null;
    }

    protected NitrogenDataSource getDataSource( String id )
    {
        // A null id means no instance was chosen, so the default one is used.
        if( id == null )
            return getDefaultDataSource();
        return (NitrogenDataSource)DataSourceManager.getInstanceHandler( getId() ).getInstance( id );
    }

    @Override
    public com.raldaro.wcf.data.wcfdo.Type getDataObjectType( String typeName ) throws DataSourceException
    {
        try
        {
            return getType( typeName );
        }
        catch( RuntimeException eExp )
        {
            // Unchecked failures during lookup become the declared DataSourceException; with no
            // instance the result is null, not an exception.
            throw new DataSourceException( eExp );
        }
    }

    private com.raldaro.wcf.data.wcfdo.Type getType( String typeName )
    {
        NitrogenDataSource ds = getDefaultDataSource();
        return ds != null ? ds.getType( typeName ) : null;
    }

    @Override
    public Collection<com.raldaro.wcf.data.wcfdo.Type> getDataObjectTypes()
    {
        NitrogenDataSource ds = getDefaultDataSource();
        if( ds != null )
        {
            return ds.getTypes();
        }
        else
        {
            return Collections.emptyList();
        }
    }

    @Override
    public DataSourceEditor getEditor() throws DataSourceException
    {
        return new NitrogenEditor();
    }

    @Override
    public com.raldaro.wcf.data.wcfdo.Type getDataObjectRootType() throws DataSourceException
    {
        NitrogenDataSource ds = getDefaultDataSource();
        try
        {
            // Same null-or-wrap handling as getDataObjectType, for the type named by
            // NitrogenDataSource.ROOT_TYPE.
            return ds != null ? ds.getRootType() : null;
        }
        catch( RuntimeException eExp )
        {
            throw new DataSourceException( eExp );
        }
    }

    @Override
    public List<?> executeQuery( QueryInfo info ) throws DataSourceException
    {
        QueryExecutorFactory factory = QueryExecutorFactory.getInstance();
        try
        {
            // The factory chooses an executor for this QueryInfo, with this type passed along, and
            // execute runs it immediately.
            return factory.getQueryExecutor( info, this ).execute();
        }
        catch( RuntimeException eExp )
        {
            // Falls back to "unknown" when the info carries no query, so the log entry always has
            // a name.
            String queryName = info.getQuery() != null ? info.getQuery().getQualifiedName() : "unknown";
            CAT.logOnce( "queryExecutionFailed", new Object[] { queryName }, eExp );
            throw new DataSourceException( eExp );
        }
    }

    @Override
    public DataSource createDataSource( String instanceId, Map<String, String> properties )
    {
        // Each call builds a new instance whose properties are applied through its setters, so
        // service names in the map are resolved here.
        return new NitrogenDataSource( instanceId, properties );
    }
}
