package com.raldaro.nitro.service.persistence.action;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.service.action.api.ActionInvocationException;
import com.raldaro.nitro.service.action.api.ActionParameter;
import com.raldaro.nitro.service.action.api.ActionParameterMetaData;
import com.raldaro.nitro.service.action.api.InvalidActionParameterException;
import com.raldaro.nitro.service.action.api.SimpleActionParameter;
import com.raldaro.nitro.service.action.api.SimpleActionParameterMetaData;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Column;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.GroupingPolicy;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Table;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.service.util.TimerServiceHelper;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

import javax.management.Notification;
import javax.management.timer.Timer;
import javax.management.timer.TimerNotification;

/**
 * <p>Service to store data to a database using a JDBC connection backed by a DataSource.  Invocation
 * data is queued per grouping policy and inserted in batches into the table named by the policy
 * whenever the timer fires.</p>
 *
 * <p>The {@link GroupingPolicy#getSchemaID()}
 * must match the id of the schema containing the table described in the policy.</p>
 *
 */
public class PersistObservationsAction extends PersistenceAction implements PersistObservationsActionMBean
{
    /**
     * Log category for this class, separate from the one used by the base class.
     */
    private static final LogCategory CAT = LogCategory.getInstance(PersistObservationsAction.class);

    /**
     * Parameter name that will contain the grouping policy id.
     */
    public static final String PARAM_POLICY = "grouping_policy_id";

    /**
     * Internally used parameter name that used to store retry attempts
     */
    private static final String KEY_FAILED_ATTEMPTS = "# Number Failed Attempts #";

    protected TimerServiceHelper mTimerHelper = new TimerServiceHelper();

    /**
     * Number of rows sent per executeBatch call; flushQueue divides by it, so it must be set above
     * zero before the first flush.
     */
    protected int                mBatchLimit;
    /**
     * A row is requeued while its failed count is below this value, so 0 means a failed row is
     * dropped after its first failure.
     */
    protected int                mMaxRetryAttempts;

    /**
     * Pending invocation maps, keyed by grouping policy id; each queue is drained by flushQueue.
     */
    protected Map<String, Queue<Map<String, ActionParameter>>> mObservationData;
    protected ActionParameterMetaData mFailedAttemptsMetaData;

    /**
     * The timer helper sends its notifications to this instance; handleNotification tells them
     * apart from configuration notifications by type.
     */
    public PersistObservationsAction()
    {
        mTimerHelper.setHandler(this);
    }

    public void setTimerService(Timer timer)
    {
        mTimerHelper.setTimer(timer);
    }

    public long getFlushPeriod()
    {
        return mTimerHelper.getTimerPeriod();
    }

    public void setFlushPeriod(long flushPeriod)
    {
        mTimerHelper.setTimerPeriod(flushPeriod);
    }

    public int getBatchLimit()
    {
        return mBatchLimit;
    }

    public void setBatchLimit(int batchLimit)
    {
        mBatchLimit = batchLimit;
    }

    public int getMaxRetryAttempts()
    {
        return mMaxRetryAttempts;
    }

    public void setMaxRetryAttempts(int maxRetryAttempts)
    {
        mMaxRetryAttempts = maxRetryAttempts;
    }

    @Override
    protected void startService() throws Exception
    {
        // Created here rather than in the constructor, so the map is empty again after each
        // service start.
        mObservationData     = new ConcurrentHashMap<String, Queue<Map<String, ActionParameter>>>(4);
        // Metadata for the internal retry counter, which holds an Integer and is not required.
        mFailedAttemptsMetaData = new SimpleActionParameterMetaData(KEY_FAILED_ATTEMPTS, Integer.class, "Failed Attempts Count", false, null);
        // The timer is started before the base class subscribes for configuration notifications,
        // so a flush can run before any configuration change arrives.
        mTimerHelper.start();
        super.startService();
    }

    @Override
    public void handleNotification(Notification notification, Object handback)
    {
        // Timer ticks trigger a flush of every queue; all other notifications are configuration
        // changes and go to the base class.
        if(notification instanceof TimerNotification)
        {
            persistData();
        }
        else
        {
            super.handleNotification(notification, handback);
        }
    }

    @Override
    protected void handleGroupingPolicyChange(GroupingPolicy newPolicy, ConfigChangeType changeType)
    {
        // Queued rows are written with the current policy before the change is applied, so they
        // are never inserted under the new mapping.
        flushQueue(newPolicy.getId());
        if(ConfigChangeType.Delete.equals(changeType))
        {
            // Only a Delete drops the queue. flushQueue has already drained it, but rows that were
            // requeued for retry are dropped with it.
            mObservationData.remove(newPolicy.getId());
        }

        super.handleGroupingPolicyChange(newPolicy, changeType);
    }

    @Override
    protected void handleSchemaChange(Schema newSchema, ConfigChangeType changeType)
    {
        //flush all queued data before the schema change is applied
        persistData();
        super.handleSchemaChange(newSchema, changeType);
    }

    @Override
    public Collection<ActionParameterMetaData> getParametersMetadata()
    {
        Collection<ActionParameterMetaData> metaData = new ArrayList<ActionParameterMetaData>();
        // The grouping policy id is the only declared parameter; every other entry in the map is
        // bound by column name in addBatch.
        metaData.add(new SimpleActionParameterMetaData(PARAM_POLICY, String.class, "Grouping Policy describing the data to be pesisted", true, null));
        return metaData;
    }

    public Properties getDefaultValues()
    {
        // No default values are supported, so this always returns null.
        return null;
    }

    public void setDefaultValues(Properties defaultValues)
    {

    }

    @Override
    public void invoke(Map<String, ActionParameter> parameters) throws ActionInvocationException
    {
        ActionParameter policyIdParam = parameters.get(PARAM_POLICY);
        if(policyIdParam == null)
        {
            // An invocation without a policy id is logged and dropped instead of raising an
            // ActionInvocationException.
            CAT.log("missingPolicyParam", new Object[]{parameters});
            return;
        }
        // The value must be a String, or this cast throws ClassCastException.
        String policyId = (String)policyIdParam.getValue();
        // The caller's map itself is queued, so later changes to it, and the retry counter added
        // in enqueueForRetry, show up in the same map.
        addInvokationData(policyId, parameters);
    }

    /**
     * <p>Helper method provided to get access and create the queue as necessary for a given policy id.</p>
     *
     * <p>Protected access supports unit testing.</p>
     *
     * @param policyId grouping policy id
     * @return queue containing all of the invocation data for this policy, never <code>null</code>
     */
    protected Queue<Map<String, ActionParameter>> getData(String policyId)
    {
        Queue<Map<String, ActionParameter>> data = mObservationData.get(policyId);
        if(data == null)
        {
            data = new ConcurrentLinkedQueue<Map<String, ActionParameter>>();
            // If another thread put a queue for this id between the get and the put, that queue
            // is used instead so no entries are lost.
            Queue<Map<String, ActionParameter>> oldData = ((ConcurrentMap<String, Queue<Map<String, ActionParameter>>>)mObservationData).putIfAbsent(policyId, data);
            if(oldData != null)
            {
                data = oldData;
            }
        }
        return data;
    }

    /**
     * <p>Internal method used to capture the invocation data for transactional persistence later.  Once this
     * method returns the queue will contain the recent invocation data (in the form of the parameters map)
     * for the indicated policy id.</p>
     *
     * <p>Protected access supports unit testing.</p>
     *
     * @param policyId grouping policy id
     * @param parameters parameters passed to the {@link #invoke(java.util.Map)} method
     */
    protected void addInvokationData(String policyId, Map<String, ActionParameter> parameters)
    {
        Queue<Map<String, ActionParameter>> data = getData(policyId);
        data.add(parameters);
    }

    /**
     * <p>Internal method used to persist queued data for all configured policies.  When this method completes
     * any data that persisted has been removed from the queue.</p>
     *
     * <p>Protected access supports unit testing.</p>
     */
    protected void persistData()
    {
        // The key set of a ConcurrentHashMap can be iterated while policies are added or removed,
        // without throwing.
        for(String policyId : mObservationData.keySet())
        {
            try
            {
                flushQueue(policyId);
            }
            catch(RuntimeException e)
            {
                CAT.errorUnexpected(e.getMessage(), e);
            }
        }
    }


    /**
     * <p>Internal method used to flush an in-memory queue of data invocation data
     * to the database</p>
     *
     * <p>Protected access supports unit testing.</p>
     *
     * @param policyId policy unique identifier
     */
    protected void flushQueue(String policyId)
    {
        // getData creates an empty queue for an unknown id, so flushing an unknown policy only
        // leaves an empty entry behind.
        Queue<Map<String, ActionParameter>> data = getData(policyId);
        if(data.isEmpty())
        {
            // Returns before any policy lookup or connection is opened when nothing is queued.
            return;
        }

        // Throws RuntimeException when the policy is unknown; the queued rows stay in the queue.
        GroupingPolicy policy = getGroupingPolicy(policyId);
        String sql = produceSQL (policy);
        // Holds only the rows of the batch that has not yet been executed, so on failure only that
        // batch is requeued; earlier batches have already been sent.
        List<Map<String, ActionParameter>> batchData = new ArrayList<Map<String, ActionParameter>>();
        Connection conn = null;
        PreparedStatement pstmt = null;
        try
        {
            conn = mDataSource.getConnection();
            pstmt = conn.prepareStatement(sql);

            int batchSize = 0;
            // poll removes each row as it is read, so rows added while the flush runs may be sent
            // in the same pass.
            for(Map<String, ActionParameter> parameters = data.poll(); parameters != null; parameters = data.poll())
            {
                addBatch(conn, pstmt, policy, parameters);
                batchData.add(parameters);
                batchSize++;
                // With a limit of 100, rows 100, 200 and so on trigger executeBatch; a remaining
                // 250th row waits for the final executeBatch after the loop.
                if(batchSize % mBatchLimit == 0)
                {
                    pstmt.executeBatch();
                    batchSize = 0;
                    batchData.clear();
                }
            }

            // Sends the last partial batch, for example rows 201 to 250 when the limit is 100.
            if(batchSize > 0)
            {
                pstmt.executeBatch();
            }
        }
        catch(BatchUpdateException bue)
        {
            CAT.log("persistObservationsFailed", new Object[]{policy.getTableName()}, bue);
            // If the driver reports a status for every row, only the failed rows are requeued;
            // otherwise the whole batch is requeued and the connection rolled back.
            boolean success = handleBatchUpdateException(data, batchData, bue);
            if(!success)
            {
                enqueueAllForRetry(data, batchData);
                JDBCHelper.rollback(conn);
            }
        }
        catch(SQLException sqle)
        {
            CAT.log("persistObservationsFailed", new Object[]{policy.getTableName()}, sqle);
            // Any other JDBC failure requeues the whole current batch, since it cannot tell which
            // rows were written.
            enqueueAllForRetry(data, batchData);
            JDBCHelper.rollback(conn);
        }
        finally
        {
            // The statement is closed before the connection, on success and on failure alike.
            JDBCHelper.cleanUp(pstmt);
            JDBCHelper.cleanUp(conn);
        }
    }

    /**
     * Returns false when the update counts cannot be matched one to one with batchData, which
     * tells the caller to requeue the whole batch.
     */
    protected boolean handleBatchUpdateException(Queue<Map<String, ActionParameter>> data, List<Map<String, ActionParameter>> batchData, BatchUpdateException bue)
    {
        int[] updateCounts = bue.getUpdateCounts();

        // Some drivers stop at the first failure and return fewer counts than rows, so row
        // positions would not line up with batchData.
        if(updateCounts == null || updateCounts.length != batchData.size())
        {
            if(Debug.DEBUG && Debug.DEBUG_LEVEL > 1)
            {
                CAT.debug("BatchUpdateException did not return a status for each entry in the batch.");
            }
            return false;
        }
        else
        {
            // Position i in updateCounts refers to the same row as position i in batchData,
            // because rows are added to both in the same order.
            for(int i = 0; i < updateCounts.length; i++)
            {
                //only enqueue update entries which specifically failed so we don't duplicate successful updates
                if(updateCounts[i] == Statement.EXECUTE_FAILED)
                {
                    Map<String, ActionParameter> parameters = batchData.get(i);
                    enqueueForRetry(data, parameters);
                }
            }
            return true;
        }
    }

    /**
     * Each row's failed count is checked on its own, so some rows may be requeued while others are
     * dropped.
     */
    protected void enqueueAllForRetry(Queue<Map<String, ActionParameter>> data, List<Map<String, ActionParameter>> batchData)
    {
        for(Map<String, ActionParameter> parameters : batchData)
        {
            enqueueForRetry(data, parameters);
        }
    }

    /**
     * Increments the failed count kept in the row's own map and requeues the row, or logs and
     * drops it once the count reaches mMaxRetryAttempts.
     */
    private void enqueueForRetry(Queue<Map<String, ActionParameter>> data, Map<String, ActionParameter> parameters)
    {
        ActionParameter failedAttempts = parameters.get(KEY_FAILED_ATTEMPTS);
        if(failedAttempts == null)
        {
            try
            {
                // The counter starts at 0 and is raised to 1 below, so a row's first failure
                // records 1.
                failedAttempts = new SimpleActionParameter(0, mFailedAttemptsMetaData);
                parameters.put(KEY_FAILED_ATTEMPTS, failedAttempts);
            }
            catch (InvalidActionParameterException e)
            {
                CAT.errorUnexpected(e.getMessage(), e);
                // The metadata is built in startService and only accepts Integer values, so a
                // failure here is unexpected and is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
        int numAttempts = (Integer)failedAttempts.getValue();
        // With a maximum of 3, the row is requeued after failures 1, 2 and 3 and dropped on the
        // fourth.
        if(numAttempts < mMaxRetryAttempts)
        {
            try
            {
                failedAttempts.setValue(numAttempts + 1);
            }
            catch (InvalidActionParameterException e)
            {
                CAT.errorUnexpected(e.getMessage(), e);
                throw new RuntimeException(e);
            }
            // The row goes to the back of the queue, which the current flush loop has already
            // drained, so it is written on a later flush.
            data.add(parameters);
            if(Debug.DEBUG)
            {
                CAT.debug("Enqueing parameters for retry.  Parameters=" + parameters);
            }
        }
        else
        {
            CAT.log("maxRetriesExceeded", new Object[]{parameters});
        }
    }

    /**
     *  <p>Creates an insert statement as a string that supports JDBC batch data inserts into the table
     *  defined by the {@link GroupingPolicy}</p>
     *
     * @param policy the persistence policy backing this invocation
     * @return SQL string, never <code>null</code>
     */
    protected String produceSQL(GroupingPolicy policy)
    {
        // getTable looks up the policy's table in the schema named by the policy's schema id.
        Table table = getTable(policy);
        StringBuffer sql = new StringBuffer();
        sql.append("INSERT INTO ");
        sql.append(policy.getTableName()).append("(");
        boolean isFirst = true;
        for(Column col : table.getColumns())
        {
            //Do not include auto-increment values in the generated SQL unless specified via the sql expression
            if(col.getName().equals(table.getAutoIncrementColumn())
                    && col.getSqlExpression() == null)
            {
                continue;
            }
            if(!isFirst)
            {
                sql.append(", ");
                isFirst = false;
            }
            // The column order here must match the order of the placeholders below and the bind
            // order in addBatch.
            sql.append(col.getName());
            isFirst = false;
        }

        sql.append(") VALUES (");

        isFirst = true;
        for(Column col : table.getColumns())
        {
            if(col.getName().equals(table.getAutoIncrementColumn())
                    && col.getSqlExpression() == null)
            {
               continue;
            }

            if(!isFirst)
            {
                sql.append(", ");
                isFirst = false;
            }

            // Expression columns are written inline inside parentheses and take no placeholder, so
            // only plain columns consume a bind index.
            if(col.getSqlExpression() != null)
            {
                // The expression text is copied into the SQL as it stands.
                sql.append("(").append(col.getSqlExpression()).append(")");
            }
            else
            {
                sql.append("?");
            }
            isFirst = false;
        }

        sql.append(")");
        String result = sql.toString();
        if(Debug.DEBUG)
        {
            CAT.debug(result);
        }
        return result;
    }

    /**
     * Internally used method to add parameters to a JDBC batch data inserts
     *
     * @param conn Connection to the database
     * @param pstmt batch that will hold the added parameters
     * @param policy {@link GroupingPolicy} used to determine the table being inserted
     * @param parameters parameter names to add as batch values
     * @throws SQLException if an error occurs
     */
    protected void addBatch(Connection conn, PreparedStatement pstmt, GroupingPolicy policy, Map<String, ActionParameter> parameters)
            throws SQLException
    {
        Table table = getTable(policy);
        int index = 1;
        for(Column col : table.getColumns())
        {
            //Auto-increment columns and columns given by a sql expression have no bound parameter
            if(col.getName().equals(table.getAutoIncrementColumn())
                    || col.getSqlExpression() != null)
            {
                continue;
            }
            // Parameter values are looked up by column name, with the same case as in the schema.
            ActionParameter parameter = parameters.get(col.getName());
            Object value = null;
            if(parameter != null)
            {
                value = parameter.getValue();
            }
            // A missing parameter and a parameter whose value is null are both bound as SQL NULL.
            if(value != null)
            {
                pstmt.setObject(index, value);
            }
            else
            {
                // setNull needs the column's JDBC type, which is read from database metadata and
                // cached per table.
                pstmt.setNull(index, getSQLType(conn, table, col));
            }
            if(Debug.DEBUG)
            {
                CAT.debug("Binding parameter for column " + col.getName() + ": " + value);
            }
            // The index only advances for columns that are bound: for columns (id auto, a, b expr,
            // c), a gets index 1 and c gets index 2.
            index++;
        }
        pstmt.addBatch();
    }

}
