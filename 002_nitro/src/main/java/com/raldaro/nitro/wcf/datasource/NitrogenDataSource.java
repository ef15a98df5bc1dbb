/*
 * Exposes the topology, UI query and query MBeans as a framework data source. The constructor
 * applies its property map through bean setters, and each service-name setter resolves its MBean
 * by object name at once, so a configured instance holds live service references. Type lookups go
 * to the topology service, while root-node, unique-id, alarm, object-creation and search calls go
 * to the UI query service. Configuration failures are rethrown as RuntimeException, while most
 * call-time failures are wrapped in DataSourceException.
 */
package com.raldaro.nitro.wcf.datasource;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.uiquery.UIQueryServiceMBean;
import com.raldaro.nitro.service.util.MBeanRef;
import com.raldaro.nitro.util.CollectionFactory;
import com.raldaro.wcf.data.DataSourceException;
import com.raldaro.wcf.data.datasource.DataSource;
import com.raldaro.wcf.data.datasource.SearchableDataSource;
import com.raldaro.wcf.data.datasource.search.SearchCriteria;
import com.raldaro.wcf.data.datasource.search.SearchResult;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.data.wcfdo.Type;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.ObjectName;

import org.apache.commons.beanutils.BeanUtils;

/**
 * Data source backed by the Nitrogen topology, UI query and query services.
 */
public class NitrogenDataSource implements DataSource, SearchableDataSource
{

    private static final LogCategory CAT = LogCategory.getInstance( NitrogenDataSource.class );

    /** The data source type ID of a 'Root' type. */
    public final static String ROOT_TYPE = "Root";

    /**
     * Instance id given at construction; an "id" entry in the property map would overwrite it,
     * since every entry is applied through a setter.
     */
    private String mID;
    private String mDescription;

    // Topology Service 
    private String mTopologyServiceName;
    /**
     * Resolved only when setTopologyServiceName runs; until then it is null, which
     * getTopologyService and isAvailable both test.
     */
    private TopologyServiceMBean mTopologyService;

    // UI Query Service
    private String mUIQueryServiceName;
    /**
     * Set by setUiQueryServiceName; getUIQueryService returns it without a null check, so it is
     * null before configuration.
     */
    private UIQueryServiceMBean mUIQueryService;

    // Query Service
    private String mQueryServiceName;
    /**
     * Set by setQueryServiceName; it plays no part in isAvailable.
     */
    private QueryServiceMBean mQueryService;

    public NitrogenDataSource( String instanceId, Map<String, String> properties )
    {
        mID = instanceId;
        // One try block wraps the whole loop, so the first entry whose setter throws ends it:
        // later entries are never applied and the error is only logged, leaving a partly
        // configured instance.
        try
        {
            // Each key names a bean property, so an entry topologyServiceName=X calls
            // setTopologyServiceName(X) and resolves that service during construction.
            for( Map.Entry<String, String> entry : properties.entrySet() )
            {
                BeanUtils.setProperty( this, entry.getKey(), entry.getValue() );
            }
        }
        catch( IllegalAccessException ex )
        {
            CAT.errorUnexpected( "Unable to set WCF data source properties: " + ex, ex );
        }
        catch( InvocationTargetException ex )
        {
            CAT.errorUnexpected( "Unable to set WCF data source properties: " + ex, ex );
        }
    }

    @Override
    public String getId()
    {
        return mID;
    }

    public void setId( String id )
    {
        this.mID = id;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription( String description )
    {
        mDescription = description;
    }

    public String getTopologyServiceName()
    {
        return mTopologyServiceName;
    }

    public void setTopologyServiceName( String topologyServiceJNDIName )
    {
        // The name is stored before the lookup, so the getter returns it even when resolution
        // fails.
        this.mTopologyServiceName = topologyServiceJNDIName;
        try
        {
            // ObjectName.getInstance parses the configured string; a malformed name or a failed
            // lookup reaches the catch below and is rethrown unchecked, which the constructor's
            // loop sees as a failed setter.
            final MBeanRef<TopologyServiceMBean> serviceRef = new MBeanRef<TopologyServiceMBean>( ObjectName
                    .getInstance( mTopologyServiceName ) );
            mTopologyService = serviceRef.ref();
        }
        catch( Exception eExp )
        {
            CAT.log( "topologyJndiNameNotBound", new Object[] { mTopologyServiceName }, eExp );
            throw new RuntimeException( eExp );
        }
    }

    public TopologyServiceMBean getTopologyService()
    {
        // Unlike the other two service getters, this one never returns null: an unconfigured
        // topology service is logged with this instance's id and raised as RuntimeException.
        if( mTopologyService == null )
        {
            CAT.log( "topologyServiceNotConfigured", new Object[] { mID } );
            throw new RuntimeException( "Topology Service not configured." );
        }
        return mTopologyService;
    }

    public String getUiQueryServiceName()
    {
        return mUIQueryServiceName;
    }

    public void setUiQueryServiceName( String queryServiceJNDIName )
    {
        this.mUIQueryServiceName = queryServiceJNDIName;
        try
        {
            final MBeanRef<UIQueryServiceMBean> serviceRef = new MBeanRef<UIQueryServiceMBean>( ObjectName
                    .getInstance( mUIQueryServiceName ) );
            mUIQueryService = serviceRef.ref();
        }
        catch( Exception eExp )
        {
            CAT.log( "uiQueryJndiNameNotBound", new Object[] { mUIQueryServiceName }, eExp );
            throw new RuntimeException( eExp );
        }
    }

    public UIQueryServiceMBean getUIQueryService()
    {
        return mUIQueryService;
    }

    public void setQueryServiceName( String queryServiceJNDIName )
    {
        this.mQueryServiceName = queryServiceJNDIName;
        try
        {
            final MBeanRef<QueryServiceMBean> serviceRef = new MBeanRef<QueryServiceMBean>( ObjectName
                    .getInstance( mQueryServiceName ) );
            mQueryService = serviceRef.ref();
        }
        catch( Exception eExp )
        {
            CAT.log( "queryJndiNameNotBound", new Object[] { mQueryServiceName }, eExp );
            throw new RuntimeException( eExp );
        }
    }

    public QueryServiceMBean getQueryService()
    {
        return mQueryService;
    }

    @Override
    public String getDataSourceType()
    {
        return NitrogenDataSourceType.DATASOURCE_TYPE;
    }

    /**
     * Only the topology and UI query references decide availability; the query service may still
     * be unset.
     */
    @Override
    public boolean isAvailable()
    {
        // Available if we have a reference to the Topology Service and UI Query Service.
        return mTopologyService != null && mUIQueryService != null;
    }

    @Override
    public void close()
    {
        // Do Nothing.
    }

    public Type getType( String name )
    {
        return mTopologyService.getType( name );
    }

    Type getRootType()
    {
        return getType( ROOT_TYPE );
    }

    Collection<Type> getTypes()
    {
        // Resolves each name through getType, so there is one topology lookup per type name.
        Set<String> allTypeNames = mTopologyService.getTypeNames();
        Set<Type> allTypes = CollectionFactory.getSet();
        for( String typeName : allTypeNames )
        {
            Type type = getType( typeName );
            allTypes.add( type );
        }
        return allTypes;
    }

    DataObject createDataObject( Type type, Date earliestDate )
    {
        // A type from another source is replaced by the topology service's type of the same name,
        // so the cast below holds; e.g. a plain Type named X becomes the TopologyType X.
        if( !( type instanceof TopologyType ) )
        {
            TopologyServiceMBean topSrv = getTopologyService();
            type = topSrv.getType( type.getName() );
        }
        UIQueryServiceMBean uiQuerySvc = getUIQueryService();
        return uiQuerySvc.createDataObject( (TopologyType)type, earliestDate );
    }

    @Override
    public DataObject getRootNode() throws DataSourceException
    {
        try
        {
            // Queries path "/" with no starting node, scoped to this data source type and this
            // instance id; the first result is taken as the root.
            List<DataObject> results = getUIQueryService().processQuery( null, null, 0, "/", null, // don't
                                                                                          // need to
                                                                                          // pass a
                                                                                          // 'from
                                                                                          // node'
                    NitrogenDataSourceType.DATASOURCE_TYPE, getId() );

            // An empty or null result means there is no root, and null is returned instead of an
            // exception.
            if( results == null || results.isEmpty() )
            {
                return null;
            }
            else
            {
                return results.get( 0 );
            }
        }
        catch( Exception eExp )
        {
            // Any failure, including a null UI query service, is wrapped as DataSourceException.
            throw new DataSourceException( eExp );
        }
    }

    @Override
    public DataObject resolveUniqueId( String uniqueId, SpecificTimeRange specificTimeRange ) throws DataSourceException
    {
        try
        {
            return mUIQueryService.resolveUniqueId( NitrogenDataSourceType.DATASOURCE_TYPE, getId(), uniqueId, specificTimeRange );
        }
        catch( TopologyObjectNotFoundException tonfe ) 
        {
            CAT.ignoreException( "Can't resolve unique ID for object with uniqueId=" + uniqueId, tonfe );
            return null;
        }
        catch( Throwable thr )
        {
            throw new DataSourceException( thr );
        }
    }

    public void acknowledgeAlarms( Collection<DataObject> alarms )
    {
        getUIQueryService().acknowledgeAlarms( alarms, null );
    }

    @Override
    public SearchResult search( SearchCriteria criteria, SpecificTimeRange specificTimeRange )
    {
        // Delegated unchanged; there is no wrapping here, so runtime failures from the UI query
        // service reach the caller as they are.
        return mUIQueryService.search( criteria, specificTimeRange );
    }
}
