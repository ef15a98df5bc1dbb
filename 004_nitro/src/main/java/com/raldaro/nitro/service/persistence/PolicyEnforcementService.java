/*
 * Turns configured grouping policies into saved time-driven rules and scheduled rollup
 * invocations, and keeps both in step with configuration changes. On start it subscribes to the
 * persistence config service. For each grouping policy it then saves a rule whose expressions
 * compute the mapped columns, and schedules a RollupActionInvoker at the lifecycle's first-period
 * granularity. Config notifications are queued and drained one at a time under the object monitor,
 * which also guards the shared maps of enforced policies, rule ids, rollup schedules and lifecycle
 * associations. Stopping waits for queued tasks, then tears down each enforced grouping policy.
 */
package com.raldaro.nitro.service.persistence;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.action.ActionHandler;
import com.raldaro.nitro.service.action.api.ActionInvocationException;
import com.raldaro.nitro.service.action.api.ActionParameter;
import com.raldaro.nitro.service.action.api.InvalidActionParameterException;
import com.raldaro.nitro.service.action.api.SimpleActionParameter;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.persistence.action.RollupDataAction;
import com.raldaro.nitro.service.persistence.action.RollupReportingDataAction;
import com.raldaro.nitro.service.persistence.config.LifecyclePeriodComparator;
import com.raldaro.nitro.service.persistence.config.impl.PersistenceConfigService;
import com.raldaro.nitro.service.registry.RegistryException;
import com.raldaro.nitro.service.registry.RegistryFactory;
import com.raldaro.nitro.service.registry.RegistryService;
import com.raldaro.nitro.service.registry.RegistryVariable;
import com.raldaro.nitro.service.rule.expression.Expression;
import com.raldaro.nitro.service.rule.rule.Rule;
import com.raldaro.nitro.service.rule.rule.TopologyQuery;
import com.raldaro.nitro.service.rule.service.RuleService;
import com.raldaro.nitro.service.scheduler.InternalSchedulerException;
import com.raldaro.nitro.service.scheduler.Scheduler;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.ColumnMapping;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.GroupingPolicy;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicy;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Table;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.nitro.service.topology.TopologyService;
import com.raldaro.nitro.service.util.UtilityThreadPoolService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.RejectedExecutionException;

import javax.management.Notification;
import javax.management.NotificationListener;

/**
 * 
 * The PolicyEnforcementService is responsible for applying grouping
 * policies to the underlying persistence stores.
 *
 */
public class PolicyEnforcementService extends AbstractNitrogenService 
    implements PolicyEnforcementServiceMBean, NotificationListener, CoreSchemaConstants
{
    private static final LogCategory CAT = LogCategory.getInstance(PolicyEnforcementService.class);

    /**
     * Rule names are this prefix plus name and id, so a policy named cpu with id p1 yields the
     * rule "Grouping Policy: cpu: p1".
     */
    private static final String GROUPING_POLICY_RULE_PREFIX = "Grouping Policy: ";

    /** Registry variables for table size management */
    private static final String VAR_MAX_SIZE = "table.maxSize";
    /** Low water mark */
    private static final String VAR_LOW_WATER_MARK = "table.lowWaterMark";
    /** High water mark */
    private static final String VAR_HIGH_WATER_MARK = "table.highWaterMark";
    
    /**
     * The collaborators below are set through the setters and are expected before startService,
     * which uses the config, rule, scheduler and rollup action at once; the registry and topology
     * services are needed only when a schema update arrives.
     */
    protected PersistenceConfigService mPersistenceConfigService;
    protected RuleService mRuleService;
    protected TopologyService mTopologyService;
    protected RegistryService mRegistryService;
    protected Scheduler mScheduler;
    /**
     * Name placed in the single action handler that every grouping rule is saved with.
     */
    protected String mPersistObservationsActionName;

    protected UtilityThreadPoolService mThreadPool;
    /**
     * Holds notifications between handleNotification, which runs without the monitor, and
     * processNotification, which runs with it; hence a concurrent queue.
     */
    protected Queue<Notification> mPendingNotifications;

    /**
     * Action wrapped by every rollup invoker this class schedules.
     */
    protected RollupReportingDataAction mRollupReportingDataAction;

    /** All enforced policies indexed by id */
    protected Map<String, PersistencePolicy> mEnforcedPolicies;
    /** Map of grouping policy id => rule id */
    protected Map<String, String> mGroupingPolicyRules;
    /** Map of grouping policy id => scheduled reporting data rollup invoker */
    protected Map<String, RollupActionInvoker> mGroupingPolicyRollupSchedules;

    /** Map of retention policy id => scheduled retention enforcing action */
    protected Map<String, RollupActionInvoker> mRetentionPolicySchedules;

    /** Map of lifecycle id => set of policy ids */
    protected Map<String, Set<String>> mPoliciesByLifecycle; 

    public void setPersistenceConfigService( PersistenceConfigService persistenceConfigService )
    {
        mPersistenceConfigService = persistenceConfigService;
    }

    public void setRuleService( RuleService ruleService )
    {
        mRuleService = ruleService;
    }

    public void setTopologyService( TopologyService topologyService )
    {
        mTopologyService = topologyService;
    }

    public void setRegistryService( RegistryService registryService )
    {
        mRegistryService = registryService;
    }

    public String getPersistObservationsActionName()
    {
        return mPersistObservationsActionName;
    }

    public void setPersistObservationsActionName( String persistObservationsActionName )
    {
        mPersistObservationsActionName = persistObservationsActionName;
    }

    public void setRollupReportingDataAction( RollupReportingDataAction rollupDataAction )
    {
        mRollupReportingDataAction = rollupDataAction;
    }

    public void setThreadPool( UtilityThreadPoolService threadPool )
    {
        mThreadPool = threadPool;
    }

    public void setScheduler( Scheduler scheduler )
    {
        mScheduler = scheduler;
    }

    /**
     * Holding the monitor for the whole start means any notification task that arrives early
     * blocks in processNotification until the maps below exist.
     */
    @Override
    protected synchronized void startService()
        throws Exception
    {
        // The queue is created before subscribing so a notification delivered straight after
        // subscription has somewhere to go.
        mPendingNotifications = new ConcurrentLinkedQueue<Notification>();
        subscribeForNotifications();
        
        mEnforcedPolicies = new HashMap<String, PersistencePolicy>(4);
        mPoliciesByLifecycle = new HashMap<String, Set<String>>(4);

        // The service security context is pushed only around policy enforcement and released in
        // finally, even if enforcement throws.
        SecUtils.pushServiceSecurityContext();

        try
        {
            mGroupingPolicyRules = new HashMap<String, String>(4);
            mGroupingPolicyRollupSchedules = new HashMap<String, RollupActionInvoker>(4);
            enforceGroupingPolicies();
        }
        finally
        {
            SecUtils.releaseSecurityContext();
        }

        // The base start runs only after every policy has been enforced.
        super.startService();
    }

    @Override
    protected void stopService()
        throws Exception
    {
        // Unsubscribing first stops new tasks being queued while the pool is drained.
        unsubscribeForNotifications();

        // Wait for all async tasks to complete before shutting down. The monitor is not held here,
        // because the queued tasks need it to run.
        mThreadPool.waitForAllTasksToComplete();

        synchronized ( this )
        {
            // Iterates over a copy because stopGroupingPolicy removes entries from
            // mEnforcedPolicies, which would break iteration over the live values.
            Set<PersistencePolicy> policiesToStop = new HashSet<PersistencePolicy>( mEnforcedPolicies.values() );
            for ( PersistencePolicy policy : policiesToStop )
            {
                if ( policy instanceof GroupingPolicy )
                {
                    stopGroupingPolicy( (GroupingPolicy)policy );
                }
            }

            super.stopService();
        }
    }

    protected void subscribeForNotifications()
        throws Exception
    {
        mPersistenceConfigService.addNotificationListener( this, null, null );
    }

    protected void unsubscribeForNotifications()
        throws Exception
    {
        mPersistenceConfigService.removeNotificationListener( this );
    }

    /**
     * Each notification adds one queue entry and submits one task, and each task polls one entry,
     * so entries are handled in arrival order one at a time under the monitor. If the pool rejects
     * the task, the notification is processed on the calling thread instead.
     */
    public void handleNotification( Notification notification, Object userData )
    {
        mPendingNotifications.add( notification );

        try
        {
            mThreadPool.submit( new Runnable()
            {
                public void run()
                {
                    processNotification();
                }
            } );
        }
        catch ( RejectedExecutionException ree )
        {
            CAT.ignoreException( "Unable to process notification asynchronously", ree );
            processNotification();
        }
    }

    protected synchronized void processNotification()
    {
        // An empty queue means there is nothing for this call to do.
        Notification notification = mPendingNotifications.poll();
        if ( notification == null )
        {
            return;
        }

        if ( Debug.DEBUG )
        {
            CAT.debug( "Processing notification: " + notification + "; user-data: " + notification.getUserData() );
        }

        if ( notification instanceof LocalWrapperNotification )
        {
            // Local wrapper notifications are unwrapped so the type and user data below come from
            // the inner notification.
            notification = ((LocalWrapperNotification)notification).getWrapNotification();
        }

        // A modified grouping policy is re-enforced using the object carried in the notification;
        // a modified lifecycle re-enforces the policies that use it, reloading them; a modified
        // schema refreshes registry values. For deletions only grouping policies are acted on, and
        // other types are ignored.
        if ( "config.object.modified".equals( notification.getType() ) )
        {
            if ( notification.getUserData() instanceof GroupingPolicy )
            {
                handlePolicyUpdate( (GroupingPolicy)notification.getUserData(), false );
            }
            else if ( notification.getUserData() instanceof Lifecycle )
            {
                handleLifecycleUpdate( (Lifecycle)notification.getUserData() );
            }
            else if ( notification.getUserData() instanceof Schema )
            {
                handleSchemaUpdate( (Schema)notification.getUserData() );
            }
        }
        else if ( "config.object.deleted".equals( notification.getType() ) )
        {
            if ( notification.getUserData() instanceof GroupingPolicy )
            {
                stopGroupingPolicy( (GroupingPolicy)notification.getUserData() );
            }
        }
    }

    /**
     * Creates rules to enforce all configured grouping persistence policies
     */
    protected void enforceGroupingPolicies()
    {
        // Each policy gets its rule first and then its rollup schedule.
        Collection<GroupingPolicy> policies = mPersistenceConfigService.getAllGroupingPolicies();
        for ( GroupingPolicy policy : policies )
        {
            enforceGroupingPolicy( policy );
            enforceReportingDataRollup( policy );
        }
    }

    /**
     * Creates a rule to enforce a grouping policy.
     * 
     * @param policy grouping policy
     */
    protected void enforceGroupingPolicy( GroupingPolicy policy )
    {
        // The handler set names the persist action; the empty target set leaves the domain query
        // set below to choose the topology objects.
        Rule rule = mRuleService.createSimpleRule( GROUPING_POLICY_RULE_PREFIX + policy.getName() + ": " +
            policy.getId(),
            true,
            getConditionalExpression( policy ),
            getPersistObservationsActionHandlers(),
            new HashSet<>(4) ); // empty ..use domain query

        // Adds one expression for the policy id and one per column mapping.
        rule.setExpressions( getExpressions( policy ) );
        // The policy's scoping expression becomes the rule's domain query.
        rule.setDomainQuery( new TopologyQuery( policy.getScopingExpression() ) );
        // The rule is evaluated on the policy period.
        rule.setTimeDriven( policy.getPeriod() );

        // Save the rule
        String ruleId;
        try
        {
            // On a save failure the error is logged and nothing is recorded: the policy is left
            // out of mEnforcedPolicies and gets no lifecycle association, though the callers still
            // go on to schedule its rollup.
            ruleId = mRuleService.save( rule ).getId();
        }
        catch ( Exception e )
        {
            CAT.log( "ruleSaveFailed", new Object[] { policy.getName() }, e );
            return;
        }

        // Remember the policy & rule ids
        mGroupingPolicyRules.put( policy.getId(), ruleId );
        // Recorded only after a successful save, so stopGroupingPolicy can later find the rule id.
        mEnforcedPolicies.put( policy.getId(), policy );

        // Add lifecycle association if any
        addLifecycleAssociation( policy );
    }

    private Set<Expression> getExpressions( GroupingPolicy policy )
    {
        Set<Expression> expressions = new HashSet<Expression>(4);
        // Special expression for the policy ID
        Expression expr = new Expression( "grouping_policy_id", '"' + policy.getId() + '"' );
        expressions.add( expr );
        
        // Expressions from column mappings
        Set<ColumnMapping> mappings = policy.getColumnMappings();
        for ( ColumnMapping mapping : mappings )
        {
            // Each mapped column gets an expression named after the column and built by
            // getColumnExpression.
            expr = new Expression( mapping.getColumnName(), getColumnExpression( policy, mapping ) );
            expressions.add( expr );
        }

        return expressions;
    }

    /**
     * Returns the rule conditional expression for the grouping policy.
     * 
     * @param policy grouping policy
     * @return conditional expression
     */
    protected String getConditionalExpression( GroupingPolicy policy )
    {
        // Check if explicit expression exists ..if so return that
        if ( policy.getConditionalExpression() != null )
        {
            // An explicit conditional expression on the policy overrides the generated one.
            return policy.getConditionalExpression();
        }

        // Create expression based on the observations used - To collect observations
        // simply use all those referenced in one or more mappings.
        Set<ColumnMapping> mappings = policy.getColumnMappings();
        // A set, so an observation referenced by several mappings appears in the condition once.
        Set<String> observations = new HashSet<String>(4);
        for ( ColumnMapping mapping : mappings )
        {
            if ( mapping.getObservationProperty() != null )
            {
                observations.add( mapping.getObservationProperty() );
            }
        }

        // Actual expression.
        if ( observations.size() > 0 )
        {
            // For observations cpu and mem with period 60000 this builds " return ((count(# cpu
            // for 60000ms #) > 0) || (count(# mem for 60000ms #) > 0))"; the order of the terms
            // follows HashSet iteration.
            StringBuffer expr = new StringBuffer();
            expr.append( " return (" );
            boolean isFirst = true;
            for ( String obs : observations )
            {
                if ( !isFirst )
                {
                    expr.append( " || " );
                }
                else
                {
                    isFirst = false;
                }
                expr.append( "(count(# " ).append( obs ).append( " for " );
                expr.append( policy.getPeriod() ).append( "ms #) > 0)" );
            }
            expr.append( ")" );
            return expr.toString();
        }

        // With no observation mapped, the rule condition is always true.
        return "return true;";
    }

    protected HashSet<ActionHandler> getPersistObservationsActionHandlers()
    {
        // A new set with one handler is built on each call, so no two rules share it.
        HashSet<ActionHandler> handlers = new HashSet<ActionHandler>(4);
        ActionHandler handler = new ActionHandler( mPersistObservationsActionName );
        handlers.add( handler );
        return handlers;
    }

    /**
     * Returns the rule expression that computes the value of a mapped column.
     * 
     * @param policy grouping policy
     * @param mapping column mapping
     * @return column expression
     */
    protected String getColumnExpression( GroupingPolicy policy, ColumnMapping mapping )
    {
        // If explicit expression exist ..return that
        if ( mapping.getExpression() != null )
        {
            // An explicit mapping expression overrides the generated aggregation.
            return mapping.getExpression();
        }

        // Observation property is expected to be non-null
        assert ( mapping.getObservationProperty() != null );

        // For aggregation AVG, observation cpu and period 60000 this yields "return avg(# cpu for
        // 60000ms #)". An aggregation not listed here appends no function name, giving "return (#
        // cpu for 60000ms #)".
        StringBuffer expr = new StringBuffer();
        expr.append( "return " );
        switch( mapping.getAggregation() )
        {
        case AVG:
            expr.append( "avg" );
            break;

        case COUNT:
            expr.append( "count" );
            break;

        case MAX:
            expr.append( "max" );
            break;

        case MIN:
            expr.append( "min" );
            break;

        case STDDEV:
            expr.append( "stddev" );
            break;

        case SUM:
            expr.append( "sum" );
            break;

        case SUMSQUARES:
            expr.append( "sumsquares" );
            break;

        default:
            break;
        }

        expr.append( "(# " ).append( mapping.getObservationProperty() ).append( " for " ).append(
            policy.getPeriod() ).append( "ms #)" ); 
        return expr.toString();
    }
    
    /**
     * Schedules periodic invocations of the rollup reporting data action for the
     * grouping policy.
     * 
     * @param policy grouping policy
     */
    protected void enforceReportingDataRollup( GroupingPolicy policy )
    {
        // Policies without a lifecycle get no rollup schedule.
        if ( policy.getLifecycleID() == null )
        {
            // Not associated with a lifecycle
            return;
        }

        // Check if first lifecycle period has a granularity.
        Lifecycle lifecycle = mPersistenceConfigService.getLifecycle( policy.getLifecycleID() );
        if ( lifecycle == null )
        {
            CAT.log( "lifecycleNotFound", new Object[] { policy.getName(), policy.getLifecycleID() } );
            return;
        }

        // Sort the lifecycle periods
        SortedSet<LifecyclePeriod> sortedPeriods = new TreeSet<LifecyclePeriod>( 
            new LifecyclePeriodComparator() );
        // Periods are ordered by LifecyclePeriodComparator and the first one is used. A lifecycle
        // with no periods makes first() throw NoSuchElementException.
        sortedPeriods.addAll( lifecycle.getPeriods() );
        LifecyclePeriod firstPeriod = sortedPeriods.first();

        long evaluationPeriod;
        // A granularity of Long.MAX_VALUE counts as none. For example, granularity 300000
        // schedules the rollup every 300000, while Long.MAX_VALUE falls back to the policy period,
        // such as 60000.
        if ( firstPeriod.getGranularity() != Long.MAX_VALUE )
        {
            evaluationPeriod = firstPeriod.getGranularity();
        }
        else
        {
            evaluationPeriod = policy.getPeriod();
        }

        // Schedule the rollup action
        RollupActionInvoker invoker = new RollupActionInvoker( mRollupReportingDataAction, policy.getId() );
        try
        {
            // A scheduling failure is logged and not rethrown.
            mScheduler.schedule( invoker, evaluationPeriod );
        }
        catch ( InternalSchedulerException e )
        {
            CAT.log( "errorSchedulingRollup", new Object[] { policy.getName(), policy.getId() }, e );
        }
        // The invoker is recorded even if scheduling failed, so a later stop still tries to
        // unschedule it.
        mGroupingPolicyRollupSchedules.put( policy.getId(), invoker );
    }

    /**
     * Cancels enforcement of a grouping policy.
     * 
     * @param policy grouping policy
     */
    protected void stopGroupingPolicy( GroupingPolicy policy )
    {
        // Nothing is deleted for a policy whose rule was never saved.
        String groupingPolicyRuleID = mGroupingPolicyRules.get( policy.getId() );
        if ( groupingPolicyRuleID != null )
        {
            try
            {
                // A failed rule delete is only logged, and the rule id mapping is still dropped.
                mRuleService.delete( groupingPolicyRuleID );
            }
            catch ( Exception e )
            {
                CAT.log( "errorDeletingRule", new Object[] { groupingPolicyRuleID, 
                    policy.getName(), policy.getId() }, e );
            }

            mGroupingPolicyRules.remove( policy.getId() );
        }

        // Cancel the scheduled rollup
        RollupActionInvoker scheduled = mGroupingPolicyRollupSchedules.remove( policy.getId() );
        if ( scheduled != null )
        {
            try
            {
                // An unschedule failure is rethrown unchecked, so the lifecycle association and
                // enforced entry of this policy are not removed. Inside stopService it also ends
                // the loop over the remaining policies.
                mScheduler.unschedule( scheduled );
            }
            catch ( InternalSchedulerException e )
            {
                CAT.log( "errorCancellingRollupSchedule", new Object[] { policy.getName(),
                    policy.getId() }, e );
                throw new RuntimeException( e );
            }
        }

        // Remove lifecycle association
        removeLifecycleAssociation( policy );

        // Remove the policy from the enforcement list
        mEnforcedPolicies.remove( policy.getId() );
    }

    /**
     * Adds the lifecycle -> policy association.
     * 
     * @param policy persistence policy
     */
    protected void addLifecycleAssociation( PersistencePolicy policy )
    {
        // The lifecycle id may be null; HashMap accepts a null key, so policies without a
        // lifecycle are grouped under null.
        String lifecycleID = policy.getLifecycleID();
        Set<String> policies = mPoliciesByLifecycle.get( lifecycleID );
        if ( policies == null )
        {
            policies = new HashSet<String>(4);
            mPoliciesByLifecycle.put( lifecycleID, policies );
        }
        policies.add( policy.getId() );
    }

    /**
     * Removes the lifecycle -> policy association.
     * 
     * @param policy persistence policy
     */
    protected void removeLifecycleAssociation( PersistencePolicy policy )
    {
        String lifecycleID = policy.getLifecycleID();
        // The set stays in the map even when it becomes empty.
        Set<String> policies = mPoliciesByLifecycle.get( lifecycleID );
        if ( policies != null )
        {
            policies.remove( policy.getId() );
        }
    }

    /**
     * With refresh false the policy object passed in is used as is. With refresh true the current
     * definition is reloaded by id, which lifecycle updates rely on. The old enforcement is
     * stopped only if the policy is currently enforced.
     */
    protected void handlePolicyUpdate( GroupingPolicy policy, boolean refresh )
    {
        // Stop existing enforcement
        if ( mEnforcedPolicies.containsKey( policy.getId() ) )
        {
            stopGroupingPolicy( policy );
        }

        if ( refresh )
        {
            // Re-load the policy
            GroupingPolicy newPolicy = mPersistenceConfigService.getGroupingPolicy( policy.getId() );
            if ( newPolicy == null )
            {
                // Unlikely, but somebody removed it
                CAT.log( "groupingPolicyNotFound", new Object[] { policy.getName(), policy.getId() } );
                // The old enforcement has already been stopped at this point, so a policy that can
                // no longer be found stays unenforced.
                return;
            }
            policy = newPolicy;
        }

        // Enforce the policy
        enforceGroupingPolicy( policy );
        enforceReportingDataRollup( policy );
    }

    protected void handleLifecycleUpdate( Lifecycle lifecycle )
    {
        Set<String> policies = mPoliciesByLifecycle.get( lifecycle.getId() );
        if ( policies == null )
        {
            // No policies associated with this lifecycle
            return;
        }

        // Copied because handlePolicyUpdate removes and re-adds ids in the live set while this
        // loop runs.
        Set<String> affectedPolicies = new HashSet<String>( policies );
        for ( String policyID : affectedPolicies )
        {
            PersistencePolicy policy = mEnforcedPolicies.get( policyID );
            // Ids whose policy is no longer enforced yield null and are skipped by the instanceof
            // check.
            if ( policy instanceof GroupingPolicy )
            {
                handlePolicyUpdate( (GroupingPolicy)policy, true );
            }
        }
    }

    /**
     * Creates the registry variables for all tables of the updated schema.
     * 
     * @param schema updated schema
     */
    protected void handleSchemaUpdate( Schema schema )
    {
        // Registry values are written for every table of the schema, not only the changed ones.
        for ( Table table : schema.getTables() )
        {
            createRegistryVariables( table );
        }
    }

    /**
     * Merges the table into the topology and stores its size limits as registry values.
     * 
     * @param table persistence table
     */
    protected void createRegistryVariables( Table table )
    {
        // Builds unsaved shell objects for the schema and the table, links them in both
        // directions, and merges them into the topology so the table gets a unique id to key
        // registry values on.
        TopologyType dbType = mTopologyService.getType( "CatalystDatabase" );
        TopologyObject schemaObj = mTopologyService.getObjectShell( dbType );
        schemaObj.setString( "name", table.getSchema().getName() );

        TopologyType tableType = mTopologyService.getType( "CatalystTable" );
        TopologyObject tableObj = mTopologyService.getObjectShell( tableType );
        tableObj.setString( "name", table.getName() );
        tableObj.set( "database", schemaObj );

        // Link schema object to table
        schemaObj.getList( "tables" ).add( tableObj );
        
        // Merge the objects and retrieve the table
        List<TopologyObject> objs = new ArrayList<TopologyObject>(2);
        objs.add( schemaObj );
        objs.add( tableObj );
        objs = mTopologyService.mergeData( objs );
        // Reads back the merged object at the table's position in the list passed in.
        tableObj = objs.get( 1 );

        // The three registry variables below are each keyed by the table's unique id. A registry
        // error is rethrown unchecked, which leaves the later variables and the remaining tables
        // of the schema unwritten.
        RegistryFactory factory = mRegistryService.getRegistryFactory();

        // Max size
        try
        {
            // A non-positive max size is stored as Long.MAX_VALUE, so 0 becomes Long.MAX_VALUE
            // while 5000 stays 5000.
            RegistryVariable maxSizeVar = mRegistryService.get( VAR_MAX_SIZE );
            maxSizeVar.putValue( factory.createValueForObject( tableObj.getUniqueId(), 
                Long.valueOf( table.getMaxSize() > 0L ? table.getMaxSize() : Long.MAX_VALUE ) ) );
            mRegistryService.save( maxSizeVar );
        }
        catch ( RegistryException e )
        {
            CAT.errorUnexpected( e.getMessage(), e );
            throw new RuntimeException( e );
        }

        // Low watermark
        try
        {
            RegistryVariable lowWaterMarkVar = mRegistryService.get( VAR_LOW_WATER_MARK );
            // Watermarks are stored as given, converted to Double with no range check.
            lowWaterMarkVar.putValue( factory.createValueForObject( tableObj.getUniqueId(), 
                Double.valueOf( table.getLowWaterMark() ) ) );
            mRegistryService.save( lowWaterMarkVar );
        }
        catch ( RegistryException e )
        {
            CAT.errorUnexpected( e.getMessage(), e );
            throw new RuntimeException( e );
        }

        // High watermark
        try
        {
            RegistryVariable highWaterMarkVar = mRegistryService.get( VAR_HIGH_WATER_MARK );
            highWaterMarkVar.putValue( factory.createValueForObject( tableObj.getUniqueId(), 
                Double.valueOf( table.getHighWaterMark() ) ) );
            mRegistryService.save( highWaterMarkVar );
        }
        catch ( RegistryException e )
        {
            CAT.errorUnexpected( e.getMessage(), e );
            throw new RuntimeException( e );
        }
    }
    
    /**
     * Wrapper action that is called when the schedule expires and in turn
     * calls the passed-in action.
     */
    private class RollupActionInvoker implements Schedulable
    {
        /**
         * Action run on each schedule tick; for invokers built in this class it is always
         * mRollupReportingDataAction.
         */
        protected RollupDataAction mAction;
        /**
         * Id of the grouping policy whose data the action rolls up, passed to it as policy_id.
         */
        protected String mPolicyId;

        public RollupActionInvoker( RollupDataAction action, String policy )
        {
            mAction = action;
            mPolicyId = policy;
        }

        /**
         * Called by the scheduler with the tick time in milliseconds. It passes the policy id and
         * that time as a Timestamp named current_timestamp. Invocation errors are logged and
         * rethrown unchecked to the scheduler.
         */
        public void execute( long scheduleTime )
        {
            try
            {
                Map<String, ActionParameter> data = new HashMap<String, ActionParameter>(4);
                data.put( "policy_id", new SimpleActionParameter( mPolicyId, null ) );
                data.put( "current_timestamp", new SimpleActionParameter( 
                    new Timestamp( scheduleTime ), null ) );
                CAT.debug( "Invoking rollup data action for policy " + mPolicyId );
                mAction.invoke( data );
            }
            catch ( InvalidActionParameterException e )
            {
                CAT.errorUnexpected( "Error invoking rollup data action", e );
                throw new RuntimeException( e );
            }
            catch ( ActionInvocationException e )
            {
                CAT.errorUnexpected( "Error invoking rollup data action", e );
                throw new RuntimeException( e );
            }
        }

        @Override
        public String toString()
        {
            return "RollupActionInvoker: Action=" + mAction + "; Policy=" + mPolicyId;
        }
    }
}
