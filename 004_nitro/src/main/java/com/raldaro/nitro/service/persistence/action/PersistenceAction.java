/*
 * Keeps cached copies of grouping policies, lifecycles and schemas for persistence subclasses, and
 * keeps them in step with configuration change notifications. startService creates the caches and
 * then subscribes to the configuration service; stopService unsubscribes. Lookups read the cache
 * and fall back to the configuration service, storing what they find. handleNotification unwraps
 * wrapped notifications, turns the type string into Change or Delete and calls the handler that
 * matches the user data; a schema or lifecycle change also empties the cache of column SQL types,
 * which getSQLType fills per table from a query that returns no rows. publishRowsPurgedMetric
 * turns purge counts into a metric tree and publishes it.
 */
package com.raldaro.nitro.service.persistence.action;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.service.action.api.BaseAction;
import com.raldaro.nitro.service.agent.CanonicalDataHolder;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.nitro.service.data.DataService;
import com.raldaro.nitro.service.monitor.NitrogenDataTransformFactory;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.persistence.DBSpaceMonitor;
import com.raldaro.nitro.service.persistence.config.impl.PersistenceConfigService;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Column;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.GroupingPolicy;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicy;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Table;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.sql.DataSource;

/**
 * <p>Base functionality for a persistence action.  This class should be extended to provide
 * implementations of persistence of specific data stores, such as a relational database
 * or NOSQL solution.</p>
 *
 */
public abstract class PersistenceAction extends BaseAction implements PersistenceActionMBean, NotificationListener
{
    private static final LogCategory CAT = LogCategory.getInstance(PersistenceAction.class);

    protected DataSource mDataSource;
    protected PersistenceConfigService mPersistenceConfigService;
    protected DataService mDataService;
    protected NitrogenDataTransformFactory mCdtFactory;
    /**
     * Policy cache keyed by policy id; an entry is added on first lookup, replaced by a Change
     * notification for that id and dropped by a Delete notification. mLifecycles and mSchemas
     * follow the same rules.
     */
    protected Map<String, GroupingPolicy> mPolicies;
    protected Map<String, Lifecycle>      mLifecycles;
    protected Map<String, Schema>         mSchemas;
    /**
     * Maps a table name to a map from each configured column name to its java.sql.Types code. It
     * is filled one table at a time by getSQLType and emptied in full on any schema or lifecycle
     * change.
     */
    protected Map<String, Map<String, Integer>> mMetaData;

    public static enum ConfigChangeType
    {
        Change,
        Delete;
    }

    public void setDataSource(DataSource dataSource)
    {
        mDataSource = dataSource;
    }

    public void setPersistenceConfigService(PersistenceConfigService persistenceConfigService)
    {
        mPersistenceConfigService = persistenceConfigService;
    }

    public void setDataService(DataService dataService)
    {
        mDataService = dataService;
    }

    public void setCdtFactory(NitrogenDataTransformFactory cdtFactory)
    {
        mCdtFactory = cdtFactory;
    }

    @Override
    protected void startService() throws Exception
    {
        // The maps are created here rather than at construction, so lookups and handlers only work
        // after start. Concurrent maps let lookups and notification handling run at the same time
        // without external locking.
        mPolicies           = new ConcurrentHashMap<String, GroupingPolicy>(4);
        mLifecycles         = new ConcurrentHashMap<String, Lifecycle>(4);
        mSchemas            = new ConcurrentHashMap<String, Schema>(4);
        mMetaData           = new ConcurrentHashMap<String, Map<String, Integer>>(4);
        // Subscribing only after every map exists means a notification that arrives at once never
        // finds a null cache.
        subscribeForNotifications();
        super.startService();
    }

    @Override
    protected void stopService() throws Exception
    {
        // Removes the listener added in subscribeForNotifications, so no handler runs after stop.
        mPersistenceConfigService.removeNotificationListener(this);
        super.stopService();
    }

    protected void subscribeForNotifications() throws Exception
    {
        // The null filter means every notification from the config service arrives here;
        // handleNotification picks out the types it handles.
        mPersistenceConfigService.addNotificationListener(this, null, null);
    }

    @Override
    public boolean isExternal()
    {
        return false;
    }

    public void handleNotification(Notification notification, Object handback)
    {
        //Unwrap LocalWrapperNotification to reach the original notification
        if(notification instanceof LocalWrapperNotification)
        {
            // Only one level of wrapping is removed; the type and user data checks below run on
            // the inner notification.
            notification = ((LocalWrapperNotification)notification).getWrapNotification();
        }

        if("config.object.modified".equals(notification.getType())
                || "config.object.deleted".equals(notification.getType()))
        {
            // Only the two type strings above reach this point, so a type that is not "modified"
            // must be "deleted". Notifications of any other type are ignored.
            ConfigChangeType changeType = "config.object.modified".equals(notification.getType()) ?
                                           ConfigChangeType.Change : ConfigChangeType.Delete;

            // User data that is not a grouping policy, schema or lifecycle is ignored without
            // logging.
            if(notification.getUserData() instanceof GroupingPolicy)
            {
                GroupingPolicy policy = (GroupingPolicy)notification.getUserData();
                handleGroupingPolicyChange(policy, changeType);
            }
            else if(notification.getUserData() instanceof Schema)
            {
                Schema schema = (Schema)notification.getUserData();
                handleSchemaChange(schema, changeType);
            }
            else if(notification.getUserData() instanceof Lifecycle)
            {
                Lifecycle lifecycle = (Lifecycle)notification.getUserData();
                handleLifecycleChange(lifecycle, changeType);
            }
        }
    }

    /**
     * <p>Called when a grouping policy is modified or deleted.  Implementations should
     * incorporate any changes in the policy into the execution of the invocation method.</p>
     * <p/>
     * <p>Protected access supports unit testing.</p>
     *
     * @param newPolicy  policy that notification is for
     * @param changeType indicates the type of change, modification or deletion
     */
    protected void handleGroupingPolicyChange(GroupingPolicy newPolicy, ConfigChangeType changeType)
    {
        if (Debug.DEBUG)
        {
            CAT.debug("Processing grouping policy change (" + changeType + "): " + newPolicy);
        }

        switch (changeType)
        {
            case Change:
            {
                // A Change only refreshes a policy that is already cached. One that is not cached
                // yet is loaded with its current settings by the next getGroupingPolicy call, so
                // nothing needs storing here.
                if (mPolicies.containsKey(newPolicy.getId()))
                {
                    mPolicies.put(newPolicy.getId(), newPolicy);
                }
                break;
            }

            case Delete:
            {
                mPolicies.remove(newPolicy.getId());
                break;
            }
        }
    }

    /**
     * <p>Called when a schema is modified or deleted.  Implementations should
     * incorporate any changes in the schema into the execution of the invocation method.</p>
     * <p/>
     * <p>Protected access supports unit testing.</p>
     *
     * @param newSchema  schema that notification is for
     * @param changeType indicates the type of change, modification or deletion
     */
    protected void handleSchemaChange(Schema newSchema, ConfigChangeType changeType)
    {
        if (Debug.DEBUG)
        {
            CAT.debug("Processing schema change (" + changeType + "): " + newSchema);
        }

        switch (changeType)
        {
            case Change:
            {
                if (mSchemas.containsKey(newSchema.getId()))
                {
                    mSchemas.put(newSchema.getId(), newSchema);
                }
                break;
            }

            case Delete:
            {
                mSchemas.remove(newSchema.getId());
                break;
            }
        }

        // The whole column type cache is cleared, not only the tables of this schema, because its
        // keys are table names with no schema id.
        mMetaData.clear(); // reset meta data cache if schema changes
    }

    /**
     * <p>Called when a lifecycle policy is modified or deleted.  Implementations should
     * incorporate any changes in the policy into the execution of the invocation method.</p>
     * <p/>
     * <p>Protected access supports unit testing.</p>
     *
     * @param newLifecycle  lifecycle that notification is for
     * @param changeType indicates the type of change, modification or deletion
     */
    protected void handleLifecycleChange(Lifecycle newLifecycle, ConfigChangeType changeType)
    {
        if (Debug.DEBUG)
        {
            CAT.debug("Processing lifecycle change (" + changeType + "): " + newLifecycle);
        }

        switch (changeType)
        {
            case Change:
            {
                if (mLifecycles.containsKey(newLifecycle.getId()))
                {
                    mLifecycles.put(newLifecycle.getId(), newLifecycle);
                }
                break;
            }

            case Delete:
            {
                mLifecycles.remove(newLifecycle.getId());
                break;
            }
        }

        // As with schemas, every table's cached column types are dropped, so the next getSQLType
        // call queries the database again.
        mMetaData.clear(); // reset meta data cache
    }

    /**
     * Helper method used to retrieve the grouping policy that uniquely identifies the policy.  This
     * method will remember policies for rapid lookup by keeping a map of retrieved policies for future
     * use.
     *
     * @param policyId unique identifier of a grouping policy
     * @return {@link GroupingPolicy} used to persist
     */
    protected GroupingPolicy getGroupingPolicy(String policyId)
    {
        // A cache hit returns at once and never contacts the configuration service.
        GroupingPolicy policy = mPolicies.get(policyId);
        if(policy == null)
        {
            policy = mPersistenceConfigService.getGroupingPolicy(policyId);
            if(policy == null)
            {
                // A missing policy is never cached, so each later lookup for the same id asks the
                // config service again and throws again.
                CAT.logOnce("policyNotFound", new Object[]{policyId});
                throw new RuntimeException("Grouping Policy Not Found");
            }
            mPolicies.put(policyId, policy);
        }
        return policy;
    }


    protected Lifecycle getLifecycle(String lifecycleID)
    {
        // The assert is checked only when the JVM has assertions enabled; otherwise a null id goes
        // on to the cache lookup.
        assert lifecycleID != null;
        Lifecycle lifecycle = mLifecycles.get(lifecycleID);
        if(lifecycle == null)
        {
            lifecycle = mPersistenceConfigService.getLifecycle(lifecycleID);
            if(lifecycle == null)
            {
                CAT.log("lifecycleNotFound", new Object[]{lifecycleID});
                throw new RuntimeException("Lifecycle Not Found");
            }
            mLifecycles.put(lifecycleID, lifecycle);
        }
        return lifecycle;
    }

    protected Schema getSchema(String schemaID)
    {
        Schema schema = mSchemas.get(schemaID);
        if(schema == null)
        {
            schema = mPersistenceConfigService.getSchema(schemaID);
            if(schema == null)
            {
                CAT.log("schemaNotFound", new Object[]{schemaID});
                throw new RuntimeException("Schema Not Found");
            }
            mSchemas.put(schemaID, schema);
        }
        return schema;
    }

    /**
     * Resolves the table in two steps: the schema by the policy's schema id, which can throw if
     * the schema is missing, then the table by the policy's table name.
     */
    protected Table getTable(GroupingPolicy policy)
    {
        Schema schema = getSchema(policy.getSchemaID());
        return schema.getTable(policy.getTableName());
    }

    protected int getSQLType(Connection conn, Table table, Column column)
            throws SQLException
    {
        // The cache key is the table name alone, so tables with the same name in different schemas
        // share one entry.
        Map<String, Integer> tableMetaData = mMetaData.get(table.getName());
        if (tableMetaData == null)
        {
            tableMetaData = new HashMap<String, Integer>(4);
            // Lets database names match configured names regardless of case. For example, a
            // configured column "cpuLoad" is stored under "cpuload", so a database that reports
            // "CPULOAD" still finds it, and its type is stored under "cpuLoad".
            Map<String, String> colNames = new HashMap<String, String>(4);
            for (Column col : table.getColumns())
            {
                colNames.put(col.getName().toLowerCase(Locale.getDefault()), col.getName());
            }

            Statement stmt = null;
            ResultSet rs = null;
            try
            {
                stmt = conn.createStatement();
                // In JDBC, zero max rows means no limit. The WHERE 1 = 2 condition is never true,
                // so the query returns no rows and is run only for its result metadata.
                stmt.setMaxRows(0);
                rs = stmt.executeQuery("SELECT * FROM " + table.getName() + " WHERE 1 = 2");
                ResultSetMetaData rsmd = rs.getMetaData();
                for (int i = 1; i <= rsmd.getColumnCount(); i++)
                {
                    String colName = colNames.get(rsmd.getColumnName(i).toLowerCase(Locale.getDefault()));
                    // Columns the database reports but the table config lacks are skipped. A
                    // configured column the database does not report gets no entry.
                    if (colName != null)
                    {
                        tableMetaData.put(colName, rsmd.getColumnType(i));
                    }
                }
            } finally
            {
                // Closing in finally releases the statement even when the query throws; the table
                // is then not cached, so the next call queries again.
                JDBCHelper.cleanUp(stmt, rs);
            }
            // The map is stored only after it is fully built, so other callers never see a partly
            // filled entry.
            mMetaData.put(table.getName(), tableMetaData);
        }
        return tableMetaData.get(column.getName());
    }

    protected void publishRowsPurgedMetric(PersistencePolicy policy, Map<String, Integer> numRowsPurged)
    {
        // Both the data service and the transform factory must be set; otherwise the counts are
        // dropped and only a log entry is written.
        if (mDataService != null && mCdtFactory != null)
        {
            TreeDataTransform transform = mCdtFactory.getTransform();
            mCdtFactory.pushRootContext(transform);
            {
                transform.pushNode("Database");
                {
                    // Builds the path Database, then host/database name, then one Table subtree
                    // per map entry holding a "Num Rows Purged" value. For example, {"obs": 12}
                    // gives Database/host/db/Table/obs/Num Rows Purged = 12.
                    transform.pushNode(DBSpaceMonitor.getCanonicalDbHostName() + "/" + getDatabaseName(policy));
                    for(Map.Entry<String, Integer> entry : numRowsPurged.entrySet())
                    {
                        transform.pushNode("Table");
                        {
                            transform.pushNode(entry.getKey());
                            {
                                transform.pushNode("Num Rows Purged");
                                {
                                    // Each count is recorded with the current time as its
                                    // timestamp.
                                    transform.processValue(Unit.COUNT, 0l, System.currentTimeMillis(), entry.getValue().intValue(), null);
                                }
                                transform.popNode();
                            }
                            transform.popNode();
                        }
                        transform.popNode();
                    }
                    transform.popNode();
                }
                transform.popNode();
            }
            mCdtFactory.popRootContext(transform);

            // Results are read only after the root context is popped; the cast expects the
            // factory's transform to produce a CanonicalDataHolder.
            CanonicalDataHolder dataHolder = (CanonicalDataHolder)transform.getResults();
            Node metrics = dataHolder.getNode();
            mDataService.publish(metrics);
        }
        else
        {
            CAT.logOnce("notConfiguredToPublish");
        }
    }

    protected String getDatabaseName(PersistencePolicy policy)
    {
        // The policy must be a GroupingPolicy, or the cast throws ClassCastException. The name
        // returned is the name of the schema the policy points to.
        return getSchema(((GroupingPolicy)policy).getSchemaID()).getName();
    }

}
