/*
 * Gathers observations for topology objects selected by configured queries. It does this by
 * running visitors, obtained from MBeans, over each object and, optionally, over everything the
 * object contains. startService must run first: it parses the configuration into monitored-object
 * queries and MBean contributors, and it fetches the canonical factory. Each monitor() call
 * resolves the objects and visitors, then walks containment using a shared path stack. Each
 * visited value rolls up into every monitored ancestor on that path. Values for ordinary
 * properties become observations in per-object nodes that are published together. Values for
 * derived properties are cached in the property derivation service, and run counts and timing are
 * then published as metrics.
 */
package com.raldaro.nitro.service.monitor;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.agent.CanonicalDataHolder;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.nitro.service.query.QueryService;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException;
import com.raldaro.nitro.service.topology.provider.wcfsdo.PropertyDerivationService;
import com.raldaro.nitro.service.topology.provider.wcfsdo.PropertyDerivationServiceMBean;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.data.wcfdo.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * The per-run fields below are rebuilt at the start of each monitor() call, which is synchronized
 * so that two runs never share them.
 */
public class TopologyMonitor extends AbstractMonitor
        implements TopologyMonitorMBean {
    private static final LogCategory CAT = LogCategory.getInstance(TopologyMonitor.class);
    /**
     * Configuration keys starting with this prefix hold topology query strings; the rest of the
     * key is not read.
     */
    private static final String PREFIX_MONITORED_OBJ = "MonitoredObjects.";
    /**
     * A key such as cpu.Query names contributor cpu and holds a JMX ObjectName pattern.
     * cpu.Observation and cpu.TopologyVisitorFactoryMethod must also exist, or the contributor is
     * dropped.
     */
    private static final String SUFFIX_QUERY = ".Query";
    private static final String SUFFIX_OBSERVATION = ".Observation";
    private static final String SUFFIX_VISITOR_FACTORY_METHOD =
            ".TopologyVisitorFactoryMethod";
    private static final String METRIC_NUM_OBSERVATIONS = "Num Observations";
    private static final String METRIC_NUM_DYNAMIC_PROPS = "Num Dynamic Properties";

    protected Properties mConfiguration;

    protected QueryService mQueryService;
    protected PropertyDerivationService mPropertyDerivationService;
    protected List<String> mMonitoredObjectQueries;
    protected List<MonitorContributor> mMonitorContributors;
    protected CanonicalFactory mCanonicalFactory;
    /**
     * When false, only the monitored objects themselves are visited and nothing below them.
     */
    private boolean mTraverseContainment = true;
    protected long mMBeanCollectionTime;

    /**
     * Per-run canonical nodes keyed by topology object unique id, created lazily by
     * getObservedValue.
     */
    protected Map<String, Node> mNodes;
    /**
     * Per-run objects being monitored, keyed by unique id; only these receive rolled-up values.
     */
    protected Map<String, TopologyObject> mMonitoredObjects;
    /**
     * Monitored objects whose subtree has already been walked this run. Non-monitored objects are
     * never added, so one can be visited once for each root that reaches it.
     */
    protected Set<TopologyObject> mProcessedObjects;

    /**
     * Observations created this run, counted in getObservedValue and published as a metric.
     */
    protected long mObservationCount;
    protected long mDynamicPropertyCount;

    @Override
    public Properties getConfiguration() {
        return mConfiguration;
    }

    @Override
    public void setConfiguration(Properties services) {
        mConfiguration = services;
    }

    public void setQueryService(QueryService queryService) {
        mQueryService = queryService;
    }

    public void setPropertyDerivationService(PropertyDerivationService service) {
        mPropertyDerivationService = service;
    }

    @Override
    public boolean isTraverseContainment() {
        return mTraverseContainment;
    }

    @Override
    public void setTraverseContainment(boolean traverseContainment) {
        mTraverseContainment = traverseContainment;
    }

    /**
     * The factory is fetched after parseConfiguration, so a malformed ObjectName pattern fails the
     * start before the factory is set.
     */
    protected void startService() throws Exception {
        super.startService();
        parseConfiguration();
        mCanonicalFactory = mDataService.getCanonicalFactory();
    }

    /**
     * Both lists are rebuilt from scratch, so calling this again replaces earlier contributors and
     * queries. Keys are cast to String.
     */
    private void parseConfiguration() throws Exception {
        mMonitoredObjectQueries = new ArrayList<String>();
        mMonitorContributors = new ArrayList<MonitorContributor>();

        for ( Map.Entry<Object,Object> entry : mConfiguration.entrySet() ) {
            String key = (String)entry.getKey();
            if ( key.endsWith( SUFFIX_QUERY ) ) {
                // Strips the suffix to get the contributor prefix, so cpu.Query gives cpu, which
                // is then used to find the two companion keys.
                String mbean = key.substring( 0,
                        key.length() - SUFFIX_QUERY.length() );
                MonitorContributor contributor = new MonitorContributor();
                contributor.mQuery =
                        ObjectName.getInstance( (String)entry.getValue() );

                String observationName =
                        mConfiguration.getProperty( mbean + SUFFIX_OBSERVATION );
                if ( observationName == null ) {
                    // A missing companion key discards this contributor without logging.
                    continue;
                }

                contributor.mObservationName = observationName.trim();

                String visitorFactoryMethod = mConfiguration.getProperty(
                        mbean + SUFFIX_VISITOR_FACTORY_METHOD );
                if ( visitorFactoryMethod == null ) {
                    continue;
                }

                contributor.mVisitorFactoryMethod = visitorFactoryMethod.trim();

                mMonitorContributors.add( contributor );
            } else if ( key.startsWith( PREFIX_MONITORED_OBJ ) ) {
                mMonitoredObjectQueries.add( (String)entry.getValue() );
            }
        }
    }

    @Override
    public synchronized void monitor() {
        // Per-run containers are reset so nodes, processed objects and counts from the previous
        // run do not carry over.
        mNodes = new HashMap<String, Node>( 4 );
        mProcessedObjects = new HashSet<TopologyObject>( 4 );
        mObservationCount = 0;
        mDynamicPropertyCount = 0;

        mMonitoredObjects = getMonitoredObjects();
        // With nothing to monitor, the run stops before any visitor is fetched or any metric is
        // published, and the message is logged once.
        if ( mMonitoredObjects.isEmpty() ) {
            CAT.logOnce( "noMonitoredObjects",
                    new Object[] {getServiceName().getCanonicalName()} );
            return;
        }
        // This time anchors the period end of every observed value created in getObservedValue, so
        // it is set before any traversal.
        mMBeanCollectionTime = System.currentTimeMillis();

        List<TopologyVisitorInfo> visitors = getVisitors();

        // Whether a visitor feeds a derived property is decided from the first monitored object's
        // type only, by looking up the property named after the visitor's observation.
        TopologyType monitoredObjType =
                mMonitoredObjects.values().iterator().next().getTopologyType();
        for ( TopologyVisitorInfo visitor : visitors ) {
            TopologyProperty prop =
                    (TopologyProperty)monitoredObjType.getProperty(
                    visitor.mName );
            visitor.mIsDynamicPropertyVisitor = prop.isDerived();
        }

        collectObservations( visitors );

        // All nodes are published as children of one wrapper node, and only when at least one
        // observation was created.
        if ( !mNodes.isEmpty() ) {
            Node node = mCanonicalFactory.createNode();
            node.getChildren().addAll( mNodes.values() );
            publish( node );
        }

        for ( TopologyVisitorInfo info : visitors ) {
            if ( !info.mIsDynamicPropertyVisitor ) {
                continue;
            }
            PropertyDerivationServiceMBean svc = mPropertyDerivationService;
            SpecificTimeRange timeRange =
                    ( (DynamicPropertyTopologyVisitor)info.mVisitor ).
                    getTimeRange();

            for ( Map.Entry<TopologyObject, Object> objVal :
                    info.mDynamicProperties.entrySet() ) {
                TopologyObject obj = objVal.getKey();
                // The property is looked up on each object's own type, unlike the derived flag
                // above, which used the first object's type.
                TopologyProperty prop =
                        (TopologyProperty)obj.getType().getProperty( info.mName );
                Object value = objVal.getValue();
                // Many-valued properties are cached as a List: an empty Collection becomes the
                // shared empty list, and any other non-List Collection is copied into an
                // ArrayList. Lists and non-collection values pass through unchanged.
                if ( prop.isMany() && value instanceof List == false && value instanceof Collection ) {
                    Collection<?> c = (Collection<?>)value;
                    value = c.isEmpty() ? Collections.EMPTY_LIST : new ArrayList<Object>( c );
                }

                // Cache the derived value
                svc.cacheValue( obj, prop, timeRange, value );
                mDynamicPropertyCount++;
            }
        }

        // Metrics are emitted inside a root and a service context, pushed and popped in nested
        // order, and the resulting node is published separately from the observations.
        TreeDataTransform transform = getTransform();
        mCdtFactory.pushRootContext( transform );
        mCdtFactory.pushServiceContext( transform, getName(), getServiceName() );
        addMetric( transform, METRIC_NUM_OBSERVATIONS, mObservationCount,
                Unit.COUNT );
        addMetric( transform, METRIC_NUM_DYNAMIC_PROPS, mDynamicPropertyCount,
                Unit.COUNT );
        // mMonitorTime comes from the base class; the difference is the elapsed milliseconds from
        // it to now.
        addMetric( transform, "Processing Time",
                System.currentTimeMillis() - mMonitorTime,
                Unit.MILLISECOND );
        mCdtFactory.popServiceContext( transform );
        mCdtFactory.popRootContext( transform );
        publish( ( (CanonicalDataHolder)transform.getResults() ).getNode() );
    }

    /**
     * Objects are keyed by unique id, so the same object returned by separate queries collapses to
     * one entry.
     */
    private Map<String, TopologyObject> getMonitoredObjects() {
        Map<String, TopologyObject> objs =
                new LinkedHashMap<String, TopologyObject>( 4 );

        Set<TopologyObject> queryResults =
                evaluateQueries( mMonitoredObjectQueries );

        for ( TopologyObject obj : queryResults ) {
            objs.put( obj.getUniqueId(), obj );
        }

        return objs;
    }

    /**
     * A query failing with either exception is logged and skipped, and results from the other
     * queries are kept.
     */
    private Set<TopologyObject> evaluateQueries(
            Collection<String> queries ) {
        Set<TopologyObject> queryResults =
                new HashSet<TopologyObject>( 4 );
        for ( String query : queries ) {
            try {
                queryResults.addAll(
                        mQueryService.queryTopologyObjects( query ) );
            } catch ( IllegalArgumentException e ) {
                CAT.errorUnexpected( "Error performing query", e );
            } catch ( QueryVerificationException e ) {
                CAT.errorUnexpected( "Error performing query", e );
            }
        }

        // see if the objects were "recycled" between taking the snapshot and now
        Set<TopologyObject> results =
                new HashSet<TopologyObject>( queryResults.size() );
        // Each result is re-fetched by unique id, so the set holds the topology service's current
        // instance. Objects the service no longer has are dropped with only an ignore-level log.
        for ( TopologyObject object : queryResults ) {
            try {
                results.add(
                        mTopologyService.getObject( object.getUniqueId() ) );
            } catch ( TopologyObjectNotFoundException ex ) {
                CAT.ignoreException(
                        "Excluding outdated query result from the list of monitored objects: " +
                        ex,
                        ex );
            }
        }
        return results;
    }

    /**
     * Each MBean matching a contributor's pattern yields its own visitor. Several MBeans can
     * therefore produce visitors sharing one observation name, and their values accumulate into
     * the same observation.
     */
    private List<TopologyVisitorInfo> getVisitors() {
        List<TopologyVisitorInfo> visitors = new ArrayList<TopologyVisitorInfo>();

        for ( MonitorContributor contributor : mMonitorContributors ) {
            MBeanServer server = getServer();
            Set<ObjectInstance> instances = server.queryMBeans(
                    contributor.mQuery, null );
            for ( ObjectInstance instance : instances ) {
                try {
                    // The factory method is invoked with no arguments, and its result is cast
                    // unchecked to a visitor of Object.
                    TopologyVisitor<Object> visitor =
                            (TopologyVisitor<Object>)server.invoke(
                            instance.getObjectName(),
                            contributor.mVisitorFactoryMethod,
                            null,
                            null );

                    TopologyVisitorInfo info = new TopologyVisitorInfo();
                    info.mVisitor = visitor;
                    info.mName = contributor.mObservationName;
                    // Visitors that also implement ValueAggregationFilter can reshape or stop
                    // values as they roll up in accumulateValue.
                    info.mIsFiltering =
                            visitor instanceof ValueAggregationFilter<?>;

                    visitors.add( info );
                } catch ( InstanceNotFoundException e ) {
                    CAT.errorUnexpected( e.getMessage(), e );
                } catch ( MBeanException e ) {
                    CAT.errorUnexpected( e.getMessage(), e );
                } catch ( ReflectionException e ) {
                    CAT.errorUnexpected( e.getMessage(), e );
                }
            }
        }

        return visitors;
    }

    /**
     * Walks each monitored object's containment first. It then fills gaps so every monitored
     * object has a value for every visitor, using the visitor's default where nothing accumulated.
     */
    private void collectObservations( List<TopologyVisitorInfo> visitors ) {
        for ( TopologyObject object : mMonitoredObjects.values() ) {
            traverseContainment( object, object, visitors,
                    new ArrayList<TopologyObject>() );
        }

        for ( TopologyVisitorInfo info : visitors ) {
            if ( info.mIsDynamicPropertyVisitor ) {
                for ( TopologyObject object : mMonitoredObjects.values() ) {
                    Object val = info.mDynamicProperties.get( object );
                    if ( val == null ) {
                        val = info.mVisitor.getDefaultValue();
                        info.mDynamicProperties.put( object, val );
                    }
                }
            } else {
                for ( TopologyObject object : mMonitoredObjects.values() ) {
                    // This call creates the node and observation when missing, so every monitored
                    // object ends up with one observation per ordinary visitor.
                    ObservedValue val = getObservedValue( object, info.mName );
                    if ( val.getValue() == null ) {
                        val.setValue( info.mVisitor.getDefaultValue() );
                    }
                    TopologyProperty prop =
                            (TopologyProperty)object.getTopologyType().getProperty(
                            info.mName );
                    // For a property whose type is named Metric, a plain Number is wrapped in a
                    // metric summary of its double value; other values are left as they are.
                    if ( ( prop.getType() ).getName().equals(
                            "Metric" ) &&
                            val.getValue() instanceof Number ) {
                        val.setValue(
                                mCanonicalFactory.createMetricSummary(
                                ( (Number)val.getValue() ).doubleValue() ) );
                    }
                }
            }
        }
    }

    private void traverseContainment( TopologyObject root,
            TopologyObject object,
            List<TopologyVisitorInfo> visitors,
            List<TopologyObject> path ) {
        if ( object == null ) {
            return;
        }

        // Only ancestors on the current path are checked. An object reached through two different
        // branches is therefore not a cycle, and it is visited again unless it is an already
        // processed monitored object.
        if ( path.contains( object ) ) {
            if ( Debug.DEBUG ) {
                CAT.debug( "Encountered cycle in the containment hierarchy: " +
                        path );
            }
            return;
        }

        if ( mMonitoredObjects.containsKey( object.getUniqueId() ) ) {
            // Example: monitored A contains monitored B. If B was walked first as its own root,
            // reaching it again under A with path [A] reuses B's stored values and adds them to A
            // without revisiting B's subtree. B is not pushed, so only its ancestors receive the
            // values.
            if ( mProcessedObjects.contains( object ) ) {
                // we have already looked at this object when traversing containment
                // starting from another object. No need to do it again
                for ( TopologyVisitorInfo info : visitors ) {
                    Object value = null;
                    if ( info.mIsDynamicPropertyVisitor ) {
                        value = info.mDynamicProperties.get( object );
                    } else {
                        value = getObservedValue( object, info.mName ).
                                getValue();
                    }
                    if ( value != null ) {
                        accumulateValue( path, info, value );
                    }
                }
                return;
            }
            mProcessedObjects.add( object );
        }

        // Pushed before visiting, so accumulateValue credits this object itself as well as its
        // ancestors.
        path.add( object );

        for ( TopologyVisitorInfo info : visitors ) {
            Object value = info.mVisitor.visit( object );
            if ( value != null ) {
                accumulateValue( path, info, value );
            }
        }

        // Only containment properties whose type is a TopologyObject are followed, and a
        // single-valued child that is null is skipped.
        if ( mTraverseContainment ) {
            for ( Property property : object.getTopologyType().getProperties() ) {
                if ( property.isContainment() &&
                        TopologyObject.class.isAssignableFrom(
                        ( property.getType() ).getInstanceClass() ) ) {
                    if ( property.isMany() ) {
                        List<TopologyObject> children =
                                object.getList( property );
                        for ( TopologyObject child : children ) {
                            traverseContainment( root, child, visitors, path );
                        }
                    } else {
                        TopologyObject child =
                                (TopologyObject)object.get( property );
                        if ( child != null ) {
                            traverseContainment( root, child, visitors, path );
                        }
                    }
                }
            }
        }
        // Pops this object so that siblings visited next do not see it as an ancestor.
        path.remove( path.size() - 1 );
    }

    /**
     * Walks the path from the visited object up to the root. A filtering visitor transforms the
     * value at each level, and that transformed value carries upward. A null result stops the
     * roll-up for that level and every level above it. Only monitored objects on the path receive
     * the value.
     */
    @SuppressWarnings("unchecked")
    private void accumulateValue( List<TopologyObject> path,
                                  TopologyVisitorInfo info,
                                  Object value ) {
        for ( int i = path.size() - 1; i >= 0; i-- ) {
            TopologyObject obj = path.get( i );
            if ( info.mIsFiltering ) {
                value =
                        ( (ValueAggregationFilter)info.mVisitor ).filter( obj,
                                value );
                if ( value == null ) {
                    return;
                }
            }
            if ( mMonitoredObjects.containsKey( obj.getUniqueId() ) ) {
                if ( info.mIsDynamicPropertyVisitor ) {
                    // For derived properties, accumulate is called even when no value exists yet,
                    // so the visitor receives null as the old value.
                    Object curVal = info.mDynamicProperties.get( obj );
                    info.mDynamicProperties.put( obj,
                            info.mVisitor.accumulate( curVal, value ) );
                } else {
                    ObservedValue val = getObservedValue( obj, info.mName );
                    // The first value is stored as it is; later ones are combined through the
                    // visitor's accumulate.
                    if ( val.getValue() == null ) {
                        val.setValue( value );
                    } else {
                        val.setValue(
                                info.mVisitor.accumulate( val.getValue(),
                                value ) );
                    }
                }
            }
        }
    }

    /**
     * Returns the single observed value for this object and name. On first use it creates the node
     * and observation, which also increments mObservationCount.
     */
    private ObservedValue getObservedValue( TopologyObject object,
                                            String observationName ) {
        Node node = mNodes.get( object.getUniqueId() );
        if ( node == null ) {
            node = mCanonicalFactory.createNode();
            node.setTopologyObject( object );
            mNodes.put( object.getUniqueId(), node );
        }

        Observation observation = null;
        for ( Observation obs : node.getObservations() ) {
            if ( obs.getObservationKey().getObservationName().equals(
                    observationName ) ) {
                observation = obs;
                break;
            }
        }

        if ( observation == null ) {
            ObservedValue val = mCanonicalFactory.createObservedValue();
            // The sampled period is the monitor period times 1000, so 60 gives 60000. The period
            // ends at the collection time and starts 60000 before it.
            val.setSampledPeriod( getMonitorPeriod() * 1000L );
            val.setPeriodEnd( mMBeanCollectionTime );
            val.setPeriodStart( mMBeanCollectionTime - val.getSampledPeriod() );
            val.setValue( null );

            observation = mCanonicalFactory.createObservation();
            observation.setObservationKey(
                    mCanonicalFactory.createObservationKey( object.getUniqueId(),
                    observationName ) );
            observation.setValue( val );

            node.getObservations().add( observation );
            mObservationCount++;
        }

        return observation.getValue();
    }

    /**
     * Built from one group of configuration keys sharing a prefix.
     */
    private static class MonitorContributor {
        ObjectName mQuery;
        String mObservationName;
        String mVisitorFactoryMethod;
    }

    /**
     * Per-visitor run state. mDynamicProperties holds rolled-up derived-property values keyed by
     * object and is used only when mIsDynamicPropertyVisitor is set.
     */
    private static class TopologyVisitorInfo {
        TopologyVisitor<Object> mVisitor;
        String mName;
        boolean mIsDynamicPropertyVisitor;
        Map<TopologyObject, Object> mDynamicProperties =
                new HashMap<TopologyObject, Object>( 4 );

        boolean mIsFiltering;
    }
}
