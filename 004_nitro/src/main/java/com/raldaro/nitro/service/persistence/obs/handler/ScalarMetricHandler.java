package com.raldaro.nitro.service.persistence.obs.handler;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.persistence.RetentionPolicyMapEntry;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTable;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTimeslice;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
* This class implements functionality for observation storage of
* "scalar" metrics, i.e. metrics that are not broken down by an object
* identifier -- aside from the object that they are observed on.
* <p>
* Observations stored using this handler are stored into columns in the
* table.  The particular column is determined by the entry in the
* observation index (registered via the {@link ObservationIndexCache}
* class.
*
*/
public class ScalarMetricHandler extends AbstractObservationStorageHandler implements
    ScalarMetricHandlerMBean
{
    /**
     * Logger shared by this handler and its inner insert statements.
     */
    private static final LogCategory CAT =
        LogCategory.getInstance(ScalarMetricHandler.class);

    /**
     * When true, the MySQL multi-row text insert is turned off and the prepared-statement batch
     * path is used on MySQL as well.
     */
    private static final boolean DISABLE_MYSQL_EXTENDED_INSERT =
        Boolean.getBoolean("com.raldaro.nitro.service.persistence.observation.disable_extended_insert");

    /**
     * Initial StringBuilder capacity for the MySQL insert text. The builder grows beyond it as
     * needed.
     */
    private static final int MYSQL_INSERT_SQL_BUFFER_SIZE =
        8 * 1024;

    /**
     * The number of value columns in each table row, oms_obs_0 to oms_obs_9. The SQL column lists
     * and every GROUP_SIZE array must agree with it.
     */
    private static final int GROUP_SIZE = 10;

    // Topology service used to look up types
    private TopologyServiceMBean mTopologyService;

    private ObservationIndexCacheMBean mObsIndexCache;

    // Statistics on the number of rows inserted
    private AtomicInteger mNumRowsInserted = new AtomicInteger(0);
    /**
     * The count captured at the last prepareServiceabilityMetrics call. getNumRowsInserted reports
     * it.
     */
    private int mNumRowsInsertedDelta;

    /**
     * Orders a batch by object, then end time, then observation index. prepare() depends on this
     * order to group values into rows and to flush duplicates.
     */
    private final Comparator<ObservationData> mComparator =
        new Comparator<ObservationData>()  {

            public int compare(ObservationData o1,
                               ObservationData o2)
            {
                // Sort first on object ID
                int result = Long.compare(o1.getTopologyObject().getObjectID(),
                                          o2.getTopologyObject().getObjectID());
                if (result != 0)
                {
                    return result;
                }

                // Then sort on end time
                result = Long.compare(o1.getValue().getPeriodEnd(),
                                      o2.getValue().getPeriodEnd());
                if (result != 0)
                {
                    return result;
                }

                // Lastly sort on observation index
                return mObsIndexCache.getObservationIndex(o1.getObservationProperty(), true).compareTo(
                    mObsIndexCache.getObservationIndex(o2.getObservationProperty(), true));
            }
        };

    /**
     * This method is used to set the observation index cache.
     *
     * @param obsIndexCache the index cache
     */
    public void setObservationIndexCache(ObservationIndexCacheMBean obsIndexCache)
    {
        mObsIndexCache = obsIndexCache;
    }

    /**
     * This method is used to set the topology service.
     *
     * @param topologyService the topology service
     */
    public void setTopologyService(TopologyServiceMBean topologyService)
    {
        mTopologyService = topologyService;
    }

    /**
     * Returns the name of the column that holds the object ID.
     *
     * @param table the table
     *
     * @return the object ID column name for the given table
     */
    public String getObjectIdColumnName(ObservationTable table)
    {
        return "oms_object_id";
    }

    /**
     * Returns the name of the column that holds the observation row.
     *
     * @param table the table
     *
     * @return the observation row column name for the given table
     */
    public String getObservationIdColumnName(ObservationTable table)
    {
        return "oms_observation_row";
    }

    /**
     * Returns the name of the column that holds the end time.
     *
     * @param table the table
     *
     * @return the column name storing the end time
     */
    public String getEndTimeColumnName(ObservationTable table)
    {
        return "oms_end_time";
    }

    /**
     * (@inheritDoc)
     */
    public String getRollupPropertyIdColumnName()
    {
        return "poi_property_id";
    }

    /**
     * Captures the number of rows inserted since the previous call.
     */
    @Override
    public synchronized void prepareServiceabilityMetrics()
    {
        super.prepareServiceabilityMetrics();
        // getAndSet reads and resets the counter in one step, so rows added during the call are
        // counted in the next interval.
        mNumRowsInsertedDelta = mNumRowsInserted.getAndSet(0);
    }

    /**
     * Returns the number of rows inserted during the last interval.
     */
    public int getNumRowsInserted()
    {
        return mNumRowsInsertedDelta;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void startService()
        throws Exception
    {
        super.startService();
    }

    /**
     * Returns the property ID for the given property.  Returns -1
     * if the property does not have a metric assigned to a column
     * in the table.
     *
     * @param property the property
     *
     * @return the property ID of the given property
     */
    public int getObservationPropertyId(TopologyProperty property)
    {
        ObservationIndex obsIndex = mObsIndexCache.getObservationIndex(property);
        // The row number is returned as the property ID. The row is shared by the properties
        // stored in the same row.
        return obsIndex != null ? obsIndex.getRow() : -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void sortBatch(List<ObservationData> batch)
    {
        // Sort on object ID, then sort on timestamp
        // then observation ID
        Collections.sort(batch, mComparator);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void persistObservations(Connection conn,
                                       ObservationTable table,
                                       List<ObservationData> batch)
        throws SQLException
    {
        // MySQL uses the single multi-row text insert unless the system property turns it off.
        // Every other database uses a JDBC batch.
        boolean useExtendedInsert =
            JDBCHelper.getDBType(conn).equals(JDBCHelper.DBType.MySQL) &&
            !DISABLE_MYSQL_EXTENDED_INSERT;

        InsertStatement stmt;
        if (useExtendedInsert)
        {
            stmt = new MySQLInsertStatement(conn, table);
        }
        else
        {
            stmt = new JDBCInsertStatement(conn, table);
        }

        try
        {
            stmt.prepare(batch);
            mNumRowsInserted.addAndGet(stmt.execute());
        }
        finally
        {
            // The statement is cleaned up even when prepare or execute fails. Only the JDBC
            // statement holds a resource.
            stmt.cleanUp();
        }
    }

    private abstract class InsertStatement
    {
        protected final Connection mConn;
        protected final ObservationTable mTable;
        private boolean mInRecord = false;
        private long mLastObjectId = -1;
        private int mLastPropertyRow = -1;
        private int mLastPropertyCol = -1;
        private long mLastEndTime = -1;

        public InsertStatement(Connection conn,
                               ObservationTable table)
        {
            mConn = conn;
            mTable = table;
        }

        /**
         * Turns a batch already ordered by sortBatch into one table row per (object, observation
         * row, end time), with up to GROUP_SIZE value columns each. Values must arrive in
         * ascending column order within a row; a second value for a column already passed is held
         * in duplicateRows and written later as an extra row with the same key.
         */
        void prepare(List<ObservationData> batch) throws SQLException
        {
            // For duplicates
            List<List<ObservationData>> duplicateRows = null;
            int duplicateObjId = -1;
            long duplicateRowTime = -1;
            int duplicateRowNum = -1;

            int idx = 0;

            // Loop until the batch and any pending duplicate rows
            // have been processed.
            while (idx < batch.size() ||
                   (duplicateRows != null && !duplicateRows.isEmpty()))
            {
                // Process all the observations for a given object instance
                // with the same timestamp, etc.  This effectively represents a row
                // that is inserted into the underlying table.
                ObservationData observation =
                    idx < batch.size() ?
                    batch.get(idx) : null;

                ObservationIndex obsIndex;
                if (observation != null)
                {
                    obsIndex = mObsIndexCache.getObservationIndex(observation.getObservationProperty(), true);
                }
                else
                {
                    obsIndex = null;
                }

                // The pending duplicates are flushed once the batch moves past their key: no
                // observation is left, or the next one has a greater object ID, end time or
                // observation row. This relies on the sort order, because a smaller key would
                // never trigger the flush until the batch ends.
                if (duplicateRows != null &&
                    !duplicateRows.isEmpty() &&
                    (observation == null ||
                    observation.getTopologyObject().getObjectID() > duplicateObjId ||
                    observation.getValue().getPeriodEnd() > duplicateRowTime ||
                    obsIndex.getRow() > duplicateRowNum))
                {
                    // Process all rows in the duplicates list
                    while(!duplicateRows.isEmpty())
                    {
                        // Each duplicate row is a GROUP_SIZE slot list indexed by column, so
                        // walking it from 0 upward gives process() the ascending column order it
                        // needs. Empty slots are skipped.
                        List<ObservationData> row = duplicateRows.remove(0);
                        for(int i = 0; i < GROUP_SIZE; i++)
                        {
                            observation = row.get(i);
                            if (observation != null)
                            {
                                if (Debug.DEBUG && Debug.DEBUG_LEVEL > 1)
                                {
                                    CAT.debug("Processing duplicate value...");
                                }

                                obsIndex = mObsIndexCache.getObservationIndex(observation.getObservationProperty(), true);
                                // isDuplicate=true makes process() open a new record instead of
                                // rejecting a column that is not past the last one. This is how
                                // two values for the same column end up in separate rows.
                                process(obsIndex, observation, true);
                            }
                        }
                    }

                    // The -1 markers show that no duplicate key is pending, so the next rejected
                    // value sets a new key.
                    duplicateObjId = -1;
                    duplicateRowTime = -1;
                    duplicateRowNum = -1;
                }
                else
                {
                    // The index moves forward before process() runs. A rejected observation is
                    // therefore consumed here and lives on only in duplicateRows.
                    idx++;
                    if (!process(obsIndex, observation, false))
                    {
                        // The value is a duplicate of a column already set in
                        // the current row, so it is directed to the duplicates
                        // list.
                        if (duplicateRows == null)
                        {
                            duplicateRows = new LinkedList<List<ObservationData>>();
                        }

                        if (duplicateRows.isEmpty())
                        {
                            // The object ID is cast to int to match the int column bound in
                            // startRow. An ID above Integer.MAX_VALUE would wrap and no longer
                            // compare equal to the long ID used in the flush test above.
                            duplicateObjId = (int)observation.getTopologyObject().getObjectID();
                            duplicateRowTime = observation.getValue().getPeriodEnd();
                            duplicateRowNum = obsIndex.getRow();
                        }
                        else
                        {
                            // Every duplicate held at one time must share the same key. A batch
                            // sorted by mComparator keeps them contiguous, so the flush happens
                            // before a different key can arrive.
                            assert(duplicateObjId == (int)observation.getTopologyObject().getObjectID());
                            assert(duplicateRowTime == observation.getValue().getPeriodEnd());
                            assert(duplicateRowNum == obsIndex.getRow());
                        }

                        if (Debug.DEBUG && Debug.DEBUG_LEVEL > 1)
                        {
                            CAT.debug("Adding to duplicate list...");
                        }

                        // It is a duplicate row.  Find a row where the value for
                        // the column is not already set
                        boolean valueAdded = false;
                        // The value goes into the first held row whose slot for this column is
                        // still free. For example, three values for column 2 fill the first free
                        // slot of three separate rows.
                        for(List<ObservationData> duplicateRow : duplicateRows)
                        {
                            if (duplicateRow.get(obsIndex.getColumn()) == null)
                            {
                                duplicateRow.set(obsIndex.getColumn(), observation);
                                valueAdded = true;
                                break;
                            }
                        }

                        // A new row is needed only when every existing duplicate row already has
                        // this column. Its GROUP_SIZE null slots let set() address any column from
                        // 0 to 9.
                        if (!valueAdded)
                        {
                            // Row doesn't exist yet.  Create it now.
                            List<ObservationData> duplicateRow = new ArrayList<ObservationData>(GROUP_SIZE);
                            for(int i = 0; i < GROUP_SIZE; i++)
                            {
                                duplicateRow.add(null);
                            }

                            duplicateRow.set(obsIndex.getColumn(), observation);
                            duplicateRows.add(duplicateRow);
                        }
                    }
                }
            }

            // End last row, if any
            if (mInRecord)
            {
                // Finish off any values that were not inserted
                // for the last record
                for(int i = mLastPropertyCol + 1; i < GROUP_SIZE; i++)
                {
                    addNull();
                }

                endRow();
            }
        }

        /**
         * Row lifecycle for each subclass: startRow, then exactly GROUP_SIZE calls to addNull or
         * addValue, then endRow. resetRow drops a row that was started but not finished.
         */
        abstract void startRow(int objectId, int rowNum, long endTime,
                               long sampledPeriod) throws SQLException;
        abstract void addNull();
        abstract boolean addValue(double value) throws SQLException;
        abstract void endRow() throws SQLException;
        abstract void resetRow() throws SQLException;
        abstract int execute() throws SQLException;
        abstract void cleanUp();

        /**
         * Adds one observation to the current row, or starts a new row when the key changes.
         * Returns false only when a non-duplicate value hits a column that is not past the last
         * one written, which tells prepare() to hold it as a duplicate. A value that cannot be
         * stored still returns true, because it is counted as discarded.
         */
        private boolean process(ObservationIndex obsIndex,
                                ObservationData observation,
                                boolean isDuplicate)
            throws SQLException
        {
            if (Debug.DEBUG && Debug.DEBUG_LEVEL > 1)
            {
                CAT.debug("Processing " + observation + "...");
            }

            long endTime = observation.getValue().getPeriodEnd();

            // A new row begins whenever the object, the observation row or the end time differs
            // from the last value written, or when no row is open.
            boolean newRecord = !mInRecord ||
                                observation.mTopologyObject.getObjectID() != mLastObjectId ||
                                obsIndex.getRow() != mLastPropertyRow ||
                                endTime != mLastEndTime;

            // Within one row the columns must strictly increase, because parameters and SQL text
            // are written in order. Going back to an earlier or equal column would put the value
            // in the wrong position.
            if (!newRecord && obsIndex.getColumn() <= mLastPropertyCol)
            {
                if (!isDuplicate)
                {
                    return false;
                }

                // Force a new record -- it is ok to push onto a new record
                // because the values are for the same object at the same time
                newRecord = true;
            }

            if (Debug.DEBUG && Debug.DEBUG_LEVEL > 1)
            {
                CAT.debug("Processing " + obsIndex +
                          "; end time = " + endTime +
                          "; new row = " + newRecord);
            }

            if (newRecord)
            {
                // The open row is closed first: its remaining columns are padded with NULL and the
                // row is ended before the next one starts.
                if (mInRecord)
                {
                    // Finish off any values that were not inserted
                    // for the last record
                    for(int i = mLastPropertyCol + 1; i < GROUP_SIZE; i++)
                    {
                        addNull();
                    }

                    endRow();
                }

                mInRecord = true;
                // Setting the last column to -1 lets the padding loop below start filling from
                // column 0.
                mLastPropertyCol = -1;

                // The object ID is cast to int here, so an ID that does not fit in an int is
                // stored wrapped.
                startRow((int)observation.getTopologyObject().getObjectID(),
                         obsIndex.getRow(),
                         endTime,
                         observation.getValue().getSampledPeriod());
            }

            // Process null columns up to the current index
            for(int i = mLastPropertyCol + 1; i < obsIndex.getColumn(); i++)
            {
                addNull();
            }

            // Only the average of the MetricSummary is stored. A value that is not a MetricSummary
            // would throw ClassCastException here.
            if (!addValue(
                    ((MetricSummary)observation.getValue().getValue()).getAvg()))
            {
                CAT.debug("Failed to insert value: " +
                          observation.getValue());

                CAT.logOnce("errorInsertingMetric",
                            new Object[]{observation.getTopologyObject().getUniqueId(),
                            observation.getObservationProperty().getName()});

                // A value is counted as discarded when it is infinite, NaN, or could not be bound.
                mNumObservationsDiscarded.incrementAndGet();
                // When the failed value was the first in a freshly started row, the whole row is
                // dropped and no row is left open. mLast* are left unchanged in that case.
                if (newRecord)
                {
                    // We haven't inserted any values yet.  Roll this row back
                    resetRow();
                    mInRecord = false;
                    return true;
                }

                // Fall through to insert null value
                addNull();
            }

            // These fields become the key and column that the next call compares against.
            mLastObjectId = observation.getTopologyObject().getObjectID();
            mLastPropertyRow = obsIndex.getRow();
            mLastPropertyCol = obsIndex.getColumn();
            mLastEndTime = endTime;
            return true;
        }
    }

    /**
     * Binds each row to a single prepared statement and adds it to a JDBC batch. Parameters 1 to 4
     * are the row key; parameters 5 to 14 are value columns 0 to 9.
     */
    private class JDBCInsertStatement extends InsertStatement
    {
        private PreparedStatement mStatement;
        private int mNextParam = 1;

        public JDBCInsertStatement(Connection conn,
                                   ObservationTable table)
            throws SQLException
        {
            super(conn, table);

            String sql =
                "INSERT INTO " + table.getName() + " (" +
                "\t\t oms_object_id," +
                "\t\t oms_observation_row," +
                "\t\t oms_end_time," +
                "\t\t oms_sampled_period," +
                "\t\t oms_obs_0," +
                "\t\t oms_obs_1," +
                "\t\t oms_obs_2," +
                "\t\t oms_obs_3," +
                "\t\t oms_obs_4," +
                "\t\t oms_obs_5," +
                "\t\t oms_obs_6," +
                "\t\t oms_obs_7," +
                "\t\t oms_obs_8," +
                "\t\t oms_obs_9" +
                ") VALUES " +
                "(" +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" +
                ")";

            mStatement = conn.prepareStatement(sql);
        }

        @Override
        void startRow(int objectId, int rowNum, long endTime,
                      long sampledPeriod) throws SQLException
        {
            if (Debug.DEBUG && Debug.DEBUG_LEVEL > 1)
            {
                CAT.debug("Starting row: " +
                          "object=" + objectId +
                          "; row=" + rowNum +
                          "; endTime=" + endTime +
                          "; sampledPeriod=" + sampledPeriod);
            }

            mStatement.setInt(1, objectId);
            mStatement.setInt(2, rowNum);
            mStatement.setLong(3, endTime);
            mStatement.setLong(4, sampledPeriod);
            // Value columns start at parameter 5, right after the four key parameters.
            mNextParam = 5;
        }

        @Override
        void addNull()
        {
            try
            {
                if (Debug.DEBUG && Debug.DEBUG_LEVEL > 1)
                {
                    CAT.debug("Setting NULL for parameter " + mNextParam +
                              "...");
                }

                // A failure to bind is logged and otherwise ignored. The parameter counter has
                // already moved on, so later columns keep their positions.
                mStatement.setNull(mNextParam++, Types.DOUBLE);
            }
            catch (SQLException sqle)
            {
                CAT.errorUnexpected("Error setting NULL parameter.",
                                    sqle);
            }
        }

        @Override
        boolean addValue(double value)
        {
            // Infinite and NaN values are rejected here, and process() then discards them.
            if (value == Double.POSITIVE_INFINITY ||
                value == Double.NEGATIVE_INFINITY ||
                Double.isNaN(value))
            {
                return false;
            }

            try
            {
                if (Debug.DEBUG && Debug.DEBUG_LEVEL > 1)
                {
                    CAT.debug("Setting " + value + " for parameter " +
                              mNextParam + "...");
                }

                // The counter moves forward only when the bind succeeds. A failed bind is followed
                // by addNull() in process(), which reuses the same slot.
                mStatement.setDouble(mNextParam++, value);
                return true;
            }
            catch (SQLException sqle)
            {
                // An error means we shouldn't log the
                // observation.
                CAT.ignoreException("Error setting double value.",
                                    sqle);
                return false;
            }
        }

        @Override
        void endRow() throws SQLException
        {
            mStatement.addBatch();
        }

        @Override
        void resetRow() throws SQLException
        {
            // clearParameters removes every bound value, which is enough to abandon the row
            // because addBatch has not been called for it yet.
            mStatement.clearParameters();
        }

        @Override
        int execute() throws SQLException
        {
            CAT.debug("Executing batch...");
            int[] results = mStatement.executeBatch();
            CAT.debug("Done.  Rows Inserted = " + results.length);
            // The number of statements in the batch is counted as the number of rows inserted,
            // whatever update counts the driver reports.
            return results.length;
        }

        @Override
        void cleanUp()
        {
            JDBCHelper.cleanUp(mStatement);
        }
    }

    /**
     * Builds a single multi-row INSERT ... VALUES (...),(...) statement as text for MySQL. Values
     * are written straight into the SQL as Java number literals, not bound as parameters.
     */
    private class MySQLInsertStatement extends InsertStatement
    {
        private StringBuilder mSql =
            new StringBuilder(MYSQL_INSERT_SQL_BUFFER_SIZE);
        private int mSqlStartingLength;

        public MySQLInsertStatement(Connection conn,
                                    ObservationTable table)
        {
            super(conn, table);

            mSql.append(
                "INSERT INTO " + table.getName() + " (" +
                "\t\t oms_object_id," +
                "\t\t oms_observation_row," +
                "\t\t oms_end_time," +
                "\t\t oms_sampled_period," +
                "\t\t oms_obs_0," +
                "\t\t oms_obs_1," +
                "\t\t oms_obs_2," +
                "\t\t oms_obs_3," +
                "\t\t oms_obs_4," +
                "\t\t oms_obs_5," +
                "\t\t oms_obs_6," +
                "\t\t oms_obs_7," +
                "\t\t oms_obs_8," +
                "\t\t oms_obs_9" +
                ") VALUES ");
        }

        @Override
        void startRow(int objectId, int rowNum, long endTime,
                      long sampledPeriod) throws SQLException
        {
            // The length is recorded before the row is appended so that resetRow can cut back to
            // it.
            mSqlStartingLength = mSql.length();
            mSql.append("(");
            mSql.append(objectId).append(",");
            mSql.append(rowNum).append(",");
            mSql.append(endTime).append(",");
            mSql.append(sampledPeriod);
        }

        @Override
        void addNull()
        {
            mSql.append(",").append("NULL");
        }

        @Override
        boolean addValue(double value)
        {
            if (value == Double.POSITIVE_INFINITY ||
                value == Double.NEGATIVE_INFINITY ||
                Double.isNaN(value))
            {
                return false;
            }

            // The filter above keeps Infinity and NaN, which are not valid SQL number literals,
            // out of the statement text.
            mSql.append(",").append(value);
            return true;
        }

        @Override
        void endRow() throws SQLException
        {
            // Each row ends with a comma, and execute() strips the final one.
            mSql.append("),");
        }

        @Override
        void resetRow()
        {
            // Cutting back to the recorded length removes the partial row. Earlier completed rows
            // are kept.
            mSql.setLength(mSqlStartingLength);
        }

        @Override
        int execute() throws SQLException
        {
            // Remove extra comma
            mSql.setLength(mSql.length() - 1);

            CAT.debug("Executing insert statement...");
            Statement stmt = mConn.createStatement();
            int updateCount;
            try
            {
                updateCount = stmt.executeUpdate(mSql.toString());
            }
            catch (SQLException sqle)
            {
                CAT.debug("INSERT failed: " + mSql.toString());
                throw sqle;
            }
            finally
            {
                JDBCHelper.cleanUp(stmt);
            }

            if (Debug.DEBUG)
            {
                // The value returned is the driver's update count for the one statement.
                CAT.debug("Statement complete.  Update count = " + updateCount);
            }

            return updateCount;
        }

        @Override
        void cleanUp()
        {
        }
    }

    /**
     * Appends the SQL necessary to retrieve the metric value(s) for the given
     * object and property to the given SQL query.
     *
     * @param obj the object to retrieve metrics for
     * @param property the property to retrieve metric values for
     * @param tables the tables to search for
     * @param sql the SQL query to modify
     * @param params the set of parameter objects to modify
     */
    public void appendRetrieveSql(Connection conn,
                                  TopologyObject obj,
                                  TopologyProperty property,
                                  List<ObservationQueryPlan.QueryTable> tables,
                                  StringBuilder sql,
                                  List<Object> params)
    {
        // A property without a column assignment adds no SQL at all. The caller must handle a
        // query fragment that is left empty.
        ObservationIndex obsIndex = mObsIndexCache.getObservationIndex(property);

        if (obsIndex == null)
        {
            return;
        }

        boolean isFirst = true;
        // Each table becomes its own parenthesised SELECT joined with UNION ALL, so rows found in
        // more than one table are all kept.
        for(ObservationQueryPlan.QueryTable table : tables)
        {
            if (!isFirst)
            {
                sql.append(" UNION ALL ");
            }
            else
            {
                isFirst = false;
            }

            appendRetrieveSql(conn, obj, obsIndex, table, sql, params);
        }
    }

    private void appendRetrieveSql(Connection conn,
                                   TopologyObject obj,
                                   ObservationIndex obsIndex,
                                   ObservationQueryPlan.QueryTable table,
                                   StringBuilder sql,
                                   List<Object> params)
    {
        sql.append("(SELECT ");
        appendOracleIndexHint(sql, table.mTable);
        // The table ID is selected as a constant in column 1. That places the end time, sampled
        // period and value in columns 2 to 4, which is where readObservedValue reads them.
        sql.append(table.mTableId).append(",");
        sql.append("         oms_end_time,");
        sql.append("        oms_sampled_period,").append("        oms_obs_").append(obsIndex.getColumn());
        sql.append("   FROM ").append(table.mTable.getName()).append("");

        // The time window is half-open, (start, end]. Rows whose value column is NULL belong to
        // other properties that share the row, so they are left out.
        sql.append("  WHERE oms_object_id = ?").append("    AND oms_observation_row = ?").append(
            "    AND oms_end_time <= ?").append("    AND oms_end_time > ?").append("    AND oms_obs_").append(obsIndex.getColumn()).append(
            " IS NOT NULL)");

        // Object IDs are bound as int to match the way rows are inserted.
        params.add((int)obj.getObjectID());
        params.add(obsIndex.getRow());
        params.add(table.mEndTime);
        params.add(table.mStartTime);
    }

    /**
     * Instantiates and returns an observed value instance representing
     * the metric returned by the given result set.  The result
     * set must have the end time, sampled period and value in
     * columns 2 through 4.
     *
     * @param rs the result set
     *
     * @return the observed value
     *
     * @throws SQLException if a database error occurs
     */
    public ObservedValue readObservedValue(ResultSet rs)
        throws SQLException
    {
        ObservedValue obsVal =
            mCanonicalFactory.createObservedValue();

        obsVal.setPeriodEnd(rs.getLong(2));
        obsVal.setSampledPeriod(rs.getLong(3));
        // The period start is derived as end minus sampled period. For example, end 60000 with
        // sampled period 15000 gives start 45000.
        obsVal.setPeriodStart(obsVal.getPeriodEnd() -
                              obsVal.getSampledPeriod());

        MetricSummary value =
            mCanonicalFactory.createMetricSummary(rs.getDouble(4));
        obsVal.setValue(value);

        return obsVal;
    }

    /**
     * Appends the SQL necessary to retrieve the "last N values" of metrics
     * for the given
     * object and property to the given SQL query.  This method appends
     * only ONE query, against the given table.
     *
     * @param obj the object to retrieve metrics for
     * @param observation the property to retrieve metric values for
     * @param numValues the number of values to retrieve
     * @param effectiveDate the date the query is being run at
     * @param table the table representing the most-recent table
     * @param sql the SQL query to modify
     * @param params the set of parameter objects to modify
     */
    public void appendRetrieveLastNValuesSql(Connection conn,
                                             TopologyObject obj,
                                             String observation,
                                             int numValues,
                                             long effectiveDate,
                                             ObservationTable table,
                                             StringBuilder sql,
                                             List<Object> params)
    {
        // When no index is registered for the property, the method returns without adding anything
        // to sql.
        TopologyProperty property = getObservationProperty(obj, observation);

        ObservationIndex obsIndex = mObsIndexCache.getObservationIndex(property);

        if (obsIndex == null)
        {
            return;
        }

        sql.append("SELECT ");
        appendOracleLastNIndexHint(sql, table);

        // Only rows strictly before effectiveDate are read, newest first. The caller limits the
        // result to numValues.
        sql.append("oms_id,").append("        oms_end_time,").append("       oms_sampled_period,").append("       oms_obs_").append(
            obsIndex.getColumn());
        sql.append("  FROM ").append(table.getName()).append(" WHERE oms_object_id").append(
            " = ? ").append("  AND oms_observation_row").append(" = ? ").append("  AND oms_end_time").append(
            " < ? ").append("  AND oms_obs_").append(obsIndex.getColumn()).append(" IS NOT NULL");

        sql.append(" ORDER BY oms_end_time").append(" DESC");

        params.add((int)obj.getObjectID());
        params.add(obsIndex.getRow());
        params.add(effectiveDate);
    }

    /**
     * This method appends the column list for the table.
     *
     * @param sql the SQL query to modify
     */
    public void appendColumnList(StringBuilder sql)
    {
        sql.append("oms_object_id,");
        sql.append("oms_observation_row,");
        sql.append("oms_end_time,");
        sql.append("oms_sampled_period,");
        sql.append("oms_obs_0,");
        sql.append("oms_obs_1,");
        sql.append("oms_obs_2,");
        sql.append("oms_obs_3,");
        sql.append("oms_obs_4,");
        sql.append("oms_obs_5,");
        sql.append("oms_obs_6,");
        sql.append("oms_obs_7,");
        sql.append("oms_obs_8,");
        sql.append("oms_obs_9");
    }

    /**
     * {@inheritDoc}
     */
    public boolean appendRollupSelect(Connection conn,
                                      ObservationTable table,
                                      PolicyBatch batch,
                                      long periodStart,
                                      long periodEnd,
                                      long granularity,
                                      String restrictionSql,
                                      List<Object> restrictionParams,
                                      StringBuilder sql,
                                      List<Object> sqlParams)
    {
        // Builds one aggregated SELECT for each value column in use, joined with UNION ALL.
        // Returns false when the batch maps to no rows and nothing was added to sql.
        Map<Integer, ObservationIndex[]> rows =
            getRowsForBatch(batch);

        if (rows == null || rows.isEmpty())
        {
            return false;
        }

        // For each column used by the given batch, get the aggregated info
        // in a separate select, joined with UNION ALL.
        boolean firstCol = true;
        // One pass per column, because each SELECT aggregates a single oms_obs_N column matched to
        // its property through persistence_observation_index.
        for(int col = 0; col < GROUP_SIZE; col++)
        {
            // Determine if the current column is used in any of the relevant rows.  Bail if not
            // used
            boolean isColumnUsed = false;
            for(ObservationIndex[] row : rows.values())
            {
                if (row[col] != null)
                {
                    isColumnUsed = true;
                    break;
                }
            }

            if (isColumnUsed)
            {
                if (!firstCol)
                {
                    sql.append(" UNION ALL ");
                }
                else
                {
                    firstCol = false;
                }

                appendRollupSelect(conn,
                                   table,
                                   batch,
                                   periodStart,
                                   periodEnd,
                                   granularity,
                                   restrictionSql,
                                   restrictionParams,
                                   sql,
                                   sqlParams,
                                   col);
            }
        }

        return true;
    }

    /**
     * Works out the rows and columns a policy batch covers, mapped as row to an array of
     * GROUP_SIZE column slots. It returns null when a single property is given but has no index
     * assigned.
     */
    private Map<Integer, ObservationIndex[]> getRowsForBatch(PolicyBatch batch)
    {
        // Get rollup fields
        Map<Integer, ObservationIndex[]> rows = null;

        // With neither a property nor an object given, the batch is selected by type names. Each
        // type adds its own rows and the rows of every ancestor type.
        if (batch.getProperty() == null && batch.getObject() == null)
        {
            assert(batch.getTypes() != null);

            // Look up the type and add all rows in the entire type hierarchy
            // for that type
            rows = new HashMap<Integer, ObservationIndex[]>(4);

            // Types reached through more than one name are walked only once.
            Set<TopologyType> processedTypes =
                new HashSet<TopologyType>(4);
            for(String typeName : batch.getTypes())
            {
                TopologyType type = mTopologyService.getType(typeName);
                addRowsForTypeHierarchy(rows, type, processedTypes);
            }
        }
        else if (batch.getProperty() != null)
        {
            // A single property is specified
            ObservationIndex obsIndex = mObsIndexCache.getObservationIndex(batch.getProperty());
            if (obsIndex != null)
            {
                ObservationIndex[] cols =
                    new ObservationIndex[GROUP_SIZE];

                cols[obsIndex.getColumn()] = obsIndex;
                // singletonMap is immutable, so the result must not be changed by callers.
                rows = Collections.singletonMap(obsIndex.getRow(), cols);
            }
        }
        else
        {
            assert(batch.getObject() != null);

            // Add all rows in the entire type hierarchy for that object
            rows = new HashMap<Integer, ObservationIndex[]>(4);
            // A null set turns off the visited check. A single chain of ancestors ends at a null
            // super type.
            addRowsForTypeHierarchy(rows, batch.getObject().getTopologyType(), null);
        }

        return rows;
    }

    /**
     * Adds all the rows that are mapped to the given type and any super types.  This is
     * used by the rollup routines to gather up the set of rows that contain relevant information
     * for the batch that is being rolled-up.
     */
    private void addRowsForTypeHierarchy(Map<Integer, ObservationIndex[]> rows,
                                         TopologyType type,
                                         Set<TopologyType> processedTypes)
    {
        // The walk stops at the top of the hierarchy or at a type already covered by an earlier
        // walk, because that type's ancestors have already been added too.
        while(type != null &&
              (processedTypes == null ||
               !processedTypes.contains(type)))
        {

            Map<Integer, ObservationIndex[]> typeRows =
                mObsIndexCache.getRowsForType(type.getTypeID());
            if (typeRows != null)
            {
                // putAll replaces entries by row number, so a row reached through more than one
                // type ends up with the array from the last type visited.
                rows.putAll(typeRows);
            }

            if (processedTypes != null)
            {
                processedTypes.add(type);
            }

            // Move on to the super type
            type = (TopologyType)type.getSuperType();
        }
    }

    /**
     * Aggregates one value column into granularity-wide buckets over the window (periodStart,
     * periodEnd]. Start time, end time, counts and sums are produced for each object and property.
     */
    private void appendRollupSelect(Connection conn,
                                    ObservationTable table,
                                    PolicyBatch batch,
                                    long periodStart,
                                    long periodEnd,
                                    long granularity,
                                    String restrictionSql,
                                    List<Object> restrictionParams,
                                    StringBuilder sql,
                                    List<Object> sqlParams,
                                    int col)
    {
        sql.append("(SELECT ");
        appendOracleIndexHint(sql, table);

        sql.append(" oms_object_id as object_id, ").append("\t   poi_property_id AS observation_id, ").append(
            "\t   MIN(oms_end_time - oms_sampled_period) as start_time, ").append(
            "\t   MAX(oms_end_time) as end_time, ").append("\t   SUM(oms_sampled_period) as sampled_period, ").append(
            "\t   COUNT(oms_id) as metric_count, ").append("\t   SUM(oms_obs_").append(col).append(") as metric_sum, ").append(
            "\t   MIN(oms_obs_").append(col).append(") as metric_min, ").append("\t   MAX(oms_obs_").append(col).append(
            ") as metric_max, ").append("\t   SUM(oms_obs_").append(col).append(" * oms_obs_").append(col).append(
            ") as metric_sum_squares ");

        sql.append("  FROM ").append(table.getName());
        appendMySqlIndexHint(sql, table);
        sql.append(",");
        sql.append("  \t   persistence_observation_index ");
        // The join on row and column turns a physical cell back into the poi_property_id of its
        // property.
        sql.append(" WHERE poi_row = oms_observation_row");
        sql.append("   AND poi_column = ?");
        sqlParams.add(col);
        // restrictionSql is added without parentheses. Its placeholders must come here in order,
        // matching the parameters added at this point.
        sql.append("   AND ").append(restrictionSql);
        sqlParams.addAll(restrictionParams);
        sql.append("   AND oms_end_time <= ? ");
        sql.append("   AND oms_end_time > ? ");
        sql.append("   AND oms_obs_").append(col).append(" IS NOT NULL ");
        sqlParams.add(periodEnd);
        sqlParams.add(periodStart);

        sql.append(" GROUP BY oms_object_id, ").append("          poi_property_id, ").append(
            "          floor((oms_end_time - ?) / ?) ");
        sql.append(")");
        // Parameters are added in the order their placeholders appear: the column, the
        // restriction, the end and start of the window, then the bucket origin and width.
        sqlParams.add(periodStart + 1);
        sqlParams.add(granularity);
    }

    /**
     * {@inheritDoc}
     */
    public boolean appendCopySelect(Connection conn,
                                    ObservationTable table,
                                    PolicyBatch batch,
                                    long periodStart,
                                    long periodEnd,
                                    String restrictionSql,
                                    List<Object> restrictionParams,
                                    StringBuilder sql,
                                    List<Object> sqlParams)
    {
        Map<Integer, ObservationIndex[]> rows =
            getRowsForBatch(batch);

        if (rows == null || rows.isEmpty())
        {
            return false;
        }

        // This map holds observations that belong to a different policy
        // and are therefore written out as NULL.  It is a map of column
        // index to a list of observation rows.
        Map<Integer, List<Integer>> propertyOverrides =
            new HashMap<Integer, List<Integer>>(4);

        if (batch.hasPropertyOverrides())
        {
            for(Map.Entry<Integer, ObservationIndex[]> entry : rows.entrySet())
            {
                for(int i = 0 ; i < GROUP_SIZE; i++)
                {
                    ObservationIndex obsIndex = entry.getValue()[i];
                    if (obsIndex != null)
                    {
                        RetentionPolicyMapEntry mapping =
                            mPersistenceService.getPropertyOverride(obsIndex.getPropertyId());

                        if (mapping != null)
                        {
                            // An override wipes out all metrics for the
                            // given property
                            List<Integer> colOverrides =
                                propertyOverrides.get(i);
                            if (colOverrides == null)
                            {
                                colOverrides = new ArrayList<Integer>();
                                propertyOverrides.put(i, colOverrides);
                            }

                            colOverrides.add(obsIndex.getRow());
                        }
                    }
                }
            }
        }

        Map<Integer, Map<Integer, List<Long>>> obsKeyOverrides =
            new HashMap<Integer, Map<Integer, List<Long>>>(4);

        if (batch.hasObservationKeyOverrides())
        {
            for(Map.Entry<Integer, ObservationIndex[]> entry : rows.entrySet())
            {
                for(int i = 0 ; i < GROUP_SIZE; i++)
                {
                    ObservationIndex obsIndex = entry.getValue()[i];
                    if (obsIndex != null)
                    {
                        Map<Long, RetentionPolicyMapEntry> mappings =
                            mPersistenceService.getObservationKeyOverridesForProperty(obsIndex.getPropertyId());

                        if (mappings != null)
                        {
                            // An override wipes out all metrics for the
                            // given object and property
                            Map<Integer, List<Long>> colOverrides =
                                obsKeyOverrides.get(i);
                            if (colOverrides == null)
                            {
                                colOverrides = new HashMap<Integer, List<Long>>(4);
                                obsKeyOverrides.put(i, colOverrides);
                            }

                            List<Long> objIds =
                                colOverrides.get(obsIndex.getRow());
                            if (objIds == null)
                            {
                                objIds = new ArrayList<Long>();
                                colOverrides.put(obsIndex.getRow(), objIds);
                            }

                            // Every object ID with a key override for this property is written as
                            // NULL in this column and row.
                            objIds.addAll(mappings.keySet());
                        }
                    }
                }
            }
        }

        sql.append("(SELECT ");
        appendOracleIndexHint(sql, table);

        sql.append(" oms_object_id, ");
        sql.append("       oms_observation_row, ");
        sql.append("       oms_end_time, ");
        sql.append("       oms_sampled_period, ");

        // One NULL expression is shared by every column that is written as NULL.
        String nullExpr = " NULL ";

        // For each column in the table, we must determine whether the
        // column is used for this given policy batch.  If not,
        // we just set the column to NULL.
        for(int col = 0; col < GROUP_SIZE; col++)
        {
            // Determine if the current column is used in any of the relevant rows.  Bail if not
            // used
            boolean isColumnUsed = false;
            for(ObservationIndex[] row : rows.values())
            {
                if (row[col] != null)
                {
                    isColumnUsed = true;
                    break;
                }
            }

            // Columns no batch row uses are written as NULL so the select still yields all
            // GROUP_SIZE value columns.
            if (!isColumnUsed)
            {
                sql.append(nullExpr).append(" AS oms_obs_").append(col).append(",");
            }
            else
            {
                List<Integer> colOverrides = propertyOverrides.get(col);
                Map<Integer, List<Long>> obsKeyColOverrides = obsKeyOverrides.get(col);
                if (colOverrides == null &&
                    obsKeyColOverrides == null)
                {
                    sql.append("oms_obs_").append(col).append(",");
                }
                else
                {
                    // The WHEN clauses are checked in order. Property overrides are tested first,
                    // and any row not matched keeps its own value.
                    sql.append(" CASE ");
                    if (colOverrides != null)
                    {
                        sql.append(" WHEN oms_observation_row IN (");
                        for(Integer rowNum : colOverrides)
                        {
                            sql.append("?,");
                            sqlParams.add(rowNum);
                        }
                        // Removes the comma left after the last placeholder. Each list here has at
                        // least one entry, because it is created only when something is added to
                        // it.
                        sql.setLength(sql.length() - 1);

                        sql.append(") THEN ").append(nullExpr);
                    }

                    if (obsKeyColOverrides != null)
                    {
                        for(Map.Entry<Integer, List<Long>> entry : obsKeyColOverrides.entrySet())
                        {
                            sql.append(" WHEN oms_observation_row = ? AND oms_object_id IN (");
                            sqlParams.add(entry.getKey());

                            for(Long objectId : entry.getValue())
                            {
                                sql.append("?,");
                                // Object IDs are bound as int to match the stored column.
                                sqlParams.add((int)objectId.longValue());
                            }
                            sql.setLength(sql.length() - 1);

                            sql.append(") THEN ").append(nullExpr);
                        }
                    }

                    sql.append(" ELSE oms_obs_").append(col).append(" END AS oms_obs_").append(col).append(",");
                }
            }
        }
        // Removes the comma that follows the last value column.
        sql.setLength(sql.length() - 1);

        sql.append(" FROM ").append(table.getName());
        appendMySqlIndexHint(sql, table);

        sql.append(" WHERE oms_object_id IN (");
        // An empty object list would leave "IN )" behind, because the cut removes the opening
        // parenthesis instead of a comma.
        for(long objectId : batch.getObjects())
        {
            sql.append("?,");
            sqlParams.add(objectId);
        }
        sql.setLength(sql.length() - 1);
        sql.append(")");

        sql.append("   AND oms_end_time <= ? ");
        sql.append("   AND oms_end_time > ? ");
        sqlParams.add(periodEnd);
        sqlParams.add(periodStart);

        // For a single-property batch, only rows where that property's cell holds a value are
        // copied.
        if (batch.getProperty() != null)
        {
            assert(rows.size() == 1);

            ObservationIndex obsIndex = mObsIndexCache.getObservationIndex(batch.getProperty());
            sql.append("   AND oms_obs_").append(obsIndex.getColumn()).append(
                " IS NOT NULL");
        }

        sql.append(")");

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getIndexName(ObservationTable table)
    {
        // The four-digit pattern zero-pads the sequence number, so 7 becomes
        // i_oms_obj_row_time_0007.
        return MessageFormat.format("i_oms_obj_row_time_{0,number,0000}",
                                    table.getSequenceNumber());
    }

    /**
     * Appends the row(s) required to the given query.
     *
     * @param conn the connection
     * @param timeslice the timeslice this is being copied to
     * @param sourceTable the source table
     * @param targetTable the destination table
     * @param effectiveTime the time that is used to calculate the row(s) to
     *        include
     * @param sql the SQL query to use
     * @param sqlParams the list of sql parameters
     */
    public void appendCopyEffectiveRowsSql(Connection conn,
                                           ObservationTimeslice timeslice,
                                           ObservationTable sourceTable,
                                           ObservationTable targetTable,
                                           long effectiveTime,
                                           StringBuilder sql,
                                           List<Object> sqlParams)
    {
        // This SQL is used to copy rows for a given effective time -- only rows
        // whose object has a purge age override that still covers them are
        // copied out.
        sql.append("INSERT INTO ").append(targetTable.getName()).append(" (");
        sql.append("       oms_object_id,");
        sql.append("        oms_observation_row,");
        sql.append("        oms_end_time,");
        sql.append("        oms_sampled_period,");
        sql.append("        oms_obs_0,");
        sql.append("        oms_obs_1,");
        sql.append("        oms_obs_2,");
        sql.append("        oms_obs_3,");
        sql.append("        oms_obs_4,");
        sql.append("        oms_obs_5,");
        sql.append("        oms_obs_6,");
        sql.append("        oms_obs_7,");
        sql.append("        oms_obs_8,");
        sql.append("        oms_obs_9");
        sql.append(" ) ");

        sql.append("SELECT oms_object_id,");
        sql.append("        oms_observation_row,");
        sql.append("        oms_end_time,");
        sql.append("        oms_sampled_period,");
        sql.append("        oms_obs_0,");
        sql.append("        oms_obs_1,");
        sql.append("        oms_obs_2,");
        sql.append("        oms_obs_3,");
        sql.append("        oms_obs_4,");
        sql.append("        oms_obs_5,");
        sql.append("        oms_obs_6,");
        sql.append("        oms_obs_7,");
        sql.append("        oms_obs_8,");
        sql.append("        oms_obs_9");
        sql.append("   FROM ").append(sourceTable.getName()).append(", ");

        // Join against the maximum purge age per object, restricted to
        // purge ages greater than the age of the current table
        sql.append("       ( " +
                   "SELECT okp_object_id,  \t\t   " +
                   "\t    MAX(okp_purge_age) as purge_age " +
                   "\t\t   FROM persistence_obs_key_purge_age " +
                   "\t\t  WHERE okp_purge_age > ? " +
                   "\t\t  GROUP BY okp_object_id " +
                   ") policy ");
        // Only purge ages longer than the gap between effectiveTime and the end of the timeslice
        // are taken into account.
        sqlParams.add(effectiveTime - timeslice.getEndTime());

        // Each row is copied only while its age, effectiveTime minus its end time, stays below the
        // largest purge age for its object.
        sql.append(" WHERE oms_object_id = okp_object_id ")
            .append("   AND (? - oms_end_time) < purge_age ");
        sqlParams.add(effectiveTime);
    }

    /**
     * {@inheritDoc}
     */
    public void scaleMetrics(Connection conn,
                             String table,
                             long[] objectIds,
                             long[] observationIds,
                             double scale,
                             long maxTime)
        throws SQLException
    {
        // Groups the requested observation indexes by column so that one UPDATE can multiply each
        // column only in its own rows. IDs with no index are skipped.
        Map<Integer, Set<ObservationIndex>> obsIndexes =
            new HashMap<Integer, Set<ObservationIndex>>(4);

        // For each column, we must aggregate all of the rows to scale
        // together.
        Set<Integer> rows = new HashSet<Integer>(4);
        for(long observationId : observationIds)
        {
            ObservationIndex obsIndex = mObsIndexCache.getObservationIndex(observationId);
            if (obsIndex != null)
            {
                Set<ObservationIndex> colMapping =
                    obsIndexes.get(obsIndex.getColumn());
                if (colMapping == null)
                {
                    colMapping = new HashSet<ObservationIndex>(4);
                    obsIndexes.put(obsIndex.getColumn(), colMapping);
                }

                colMapping.add(obsIndex);
                rows.add(obsIndex.getRow());
            }
        }

        // When no indexes are found, no statement is run at all.
        if (obsIndexes.isEmpty())
        {
            // No indices found.  Bail
            return;
        }

        StringBuilder sql = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        sql.append("UPDATE ").append(table).append(" SET ");

        // One CASE per column. Within a matched row, a cell is multiplied only when its
        // observation row belongs to that column's set; other cells keep their values.
        for(Map.Entry<Integer, Set<ObservationIndex>> entry : obsIndexes.entrySet())
        {
            int col = entry.getKey();
            sql.append("oms_obs_").append(col);
            sql.append(" = CASE WHEN oms_observation_row IN (");

            for(ObservationIndex obsIndex : entry.getValue())
            {
                sql.append("?,");
                params.add(obsIndex.getRow());
            }
            sql.setLength(sql.length() - 1);
            sql.append(") THEN oms_obs_").append(col).append(" * ?");
            params.add(scale);
            sql.append(" ELSE oms_obs_").append(col).append(" END,");
        }
        sql.setLength(sql.length() - 1);
        sql.append(" WHERE oms_object_id")
            .append(" IN (");
        // An empty objectIds array would produce a malformed IN list.
        for(int i = 0; i < objectIds.length; i++)
        {
            sql.append("?,");
            params.add(objectIds[i]);
        }
        sql.setLength(sql.length() - 1);
        sql.append("       )")
            .append("   AND oms_observation_row IN (");

        for(Integer row : rows)
        {
            sql.append("?,");
            params.add(row);
        }
        sql.setLength(sql.length() - 1);
        sql.append("       )");

        // A maxTime of 0 or less means there is no upper time limit.
        if (maxTime > 0)
        {
            sql.append(" AND oms_end_time < ?");
            params.add(maxTime);
        }

        CAT.debug("Scaling observations in table " + table +
                  "...");
        int rowsUpdated = JDBCHelper.executeUpdateStatement(conn,
                                                            sql.toString(),
                                                            params);
        CAT.debug("Update complete.  " + rowsUpdated + " rows updated.");
    }

    /**
     * {@inheritDoc}
     */
    public void convertMetricsToRates(Connection conn,
                                      String table,
                                      long[] objectIds,
                                      long[] observationIds,
                                      long ratePeriod,
                                      long maxTime)
        throws SQLException
    {
        // Converts values to rates over ratePeriod, dividing each value by sampled_period /
        // ratePeriod. For example, 600 over a 60000 period with a rate period of 1000 gives 10.
        // Whether the division is exact depends on the column types.
        Map<Integer, Set<ObservationIndex>> obsIndexes =
            new HashMap<Integer, Set<ObservationIndex>>(4);

        // For each column, we must aggregate all of the rows to convert
        // together.
        Set<Integer> rows = new HashSet<Integer>(4);
        for(long observationId : observationIds)
        {
            ObservationIndex obsIndex = mObsIndexCache.getObservationIndex(observationId);
            if (obsIndex != null)
            {
                Set<ObservationIndex> colMapping =
                    obsIndexes.get(obsIndex.getColumn());
                if (colMapping == null)
                {
                    colMapping = new HashSet<ObservationIndex>(4);
                    obsIndexes.put(obsIndex.getColumn(), colMapping);
                }

                colMapping.add(obsIndex);
                rows.add(obsIndex.getRow());
            }
        }

        if (obsIndexes.isEmpty())
        {
            // No indices found.  Bail
            return;
        }

        StringBuilder sql = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        sql.append("UPDATE ").append(table).append(" SET ");

        for(Map.Entry<Integer, Set<ObservationIndex>> entry : obsIndexes.entrySet())
        {
            int col = entry.getKey();
            sql.append("oms_obs_").append(col);
            sql.append(" = CASE WHEN oms_observation_row IN (");

            for(ObservationIndex obsIndex : entry.getValue())
            {
                sql.append("?,");
                params.add(obsIndex.getRow());
            }
            sql.setLength(sql.length() - 1);
            sql.append(") THEN oms_obs_").append(col).append(" / (oms_sampled_period / ?)");
            params.add(ratePeriod);
            sql.append(" ELSE oms_obs_").append(col).append(" END,");
        }
        sql.setLength(sql.length() - 1);
        sql.append(" WHERE oms_object_id")
            .append(" IN (");
        for(int i = 0; i < objectIds.length; i++)
        {
            sql.append("?,");
            params.add(objectIds[i]);
        }
        sql.setLength(sql.length() - 1);
        sql.append("       )")
            .append("   AND oms_observation_row IN (");

        for(Integer row : rows)
        {
            sql.append("?,");
            params.add(row);
        }
        sql.setLength(sql.length() - 1);
        sql.append("       )");

        if (maxTime > 0)
        {
            sql.append(" AND oms_end_time < ?");
            params.add(maxTime);
        }

        // Add clause to avoid division by zero
        sql.append(" AND oms_sampled_period > 0");

        CAT.debug("Converting metrics to rates in table " + table +
                  "...");
        int rowsUpdated = JDBCHelper.executeUpdateStatement(conn,
                                                            sql.toString(),
                                                            params);
        CAT.debug("Update complete.  " + rowsUpdated + " rows updated.");
    }

    /**
     * {@inheritDoc}
     */
    public void moveObservations(Connection conn,
                                 ObservationTable table,
                                 ObservationTable targetTable,
                                 long[] objectIds,
                                 long[] targetObjectIds,
                                 long[] observationIds,
                                 long[] targetObservationIds,
                                 Map<Long, String[]> destinationProperties,
                                 long maxTime)
        throws SQLException
    {
        Map<Integer, Set<ObservationIndex>> obsIndexes =
            new HashMap<Integer, Set<ObservationIndex>>(4);

        // For each column, we must aggregate all of the rows to move
        // together.
        Set<Integer> rows = new HashSet<Integer>(4);

        // Set up the row mappings
        RowMappings mappings = new RowMappings();

        // idx keeps targetObservationIds lined up with observationIds. It is advanced even when
        // the source index is missing.
        int idx = 0;
        for(long observationId : observationIds)
        {
            ObservationIndex obsIndex = mObsIndexCache.getObservationIndex(observationId);
            if (obsIndex != null)
            {
                ObservationIndex destIndex = mObsIndexCache.getObservationIndex(targetObservationIds[idx]);
                // An unregistered destination property is looked up by its type and property name,
                // then registered. An unknown type or property is logged and that observation is
                // not moved.
                if (destIndex == null)
                {
                    String[] propertyInfo =
                        destinationProperties.get(targetObservationIds[idx]);

                    // Look up the property for the given type and property
                    try
                    {
                        TopologyType type = mTopologyService.getType(propertyInfo[0]);

                        TopologyProperty prop = (TopologyProperty)type.getProperty(propertyInfo[1]);
                        destIndex = mObsIndexCache.addObservationIndex(prop);
                    }
                    catch (IllegalArgumentException iae)
                    {
                        CAT.ignoreException("Property not found", iae);
                        CAT.log(
                            "destinationPropertyNotFound",
                            new Object[]{targetObservationIds[idx],
                            propertyInfo[0],
                            propertyInfo[1],
                            String.valueOf(iae)});
                    }
                }

                if (destIndex != null)
                {
                    Set<ObservationIndex> colMapping =
                        obsIndexes.get(obsIndex.getColumn());
                    if (colMapping == null)
                    {
                        colMapping = new HashSet<ObservationIndex>(4);
                        obsIndexes.put(obsIndex.getColumn(), colMapping);
                    }

                    colMapping.add(obsIndex);
                    rows.add(obsIndex.getRow());

                    // The source and destination row pair owns a column array. Each entry records
                    // which source column feeds a given destination column.
                    int[] colMappings = mappings.getColumnMappings(obsIndex.getRow(), destIndex.getRow());
                    colMappings[destIndex.getColumn()] = obsIndex.getColumn();
                }
            }

            idx++;
        }

        if (obsIndexes.isEmpty())
        {
            // No indices found.  Bail
            return;
        }

        // Go through the row mappings and insert the rows for the given
        // row mappings
        for(RowMapping rowMapping : mappings.getRowMappings())
        {
            int[] columnMappings = mappings.getColumnMappings(rowMapping);
            insertRemappedObservations(conn,
                                       table.getName(),
                                       targetTable.getName(),
                                       objectIds,
                                       targetObjectIds,
                                       rowMapping.getSourceRow(),
                                       rowMapping.getDestinationRow(),
                                       columnMappings,
                                       maxTime);
        }

        // Now that we've copied all of the rows out, delete the observations from the
        // underlying table by setting them to NULL
        StringBuilder sql = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        sql.append("UPDATE ").append(table.getName()).append(" SET ");

        for(Map.Entry<Integer, Set<ObservationIndex>> entry : obsIndexes.entrySet())
        {
            int col = entry.getKey();
            sql.append("oms_obs_").append(col);
            sql.append(" = CASE WHEN oms_observation_row IN (");

            for(ObservationIndex obsIndex : entry.getValue())
            {
                sql.append("?,");
                params.add(obsIndex.getRow());
            }
            sql.setLength(sql.length() - 1);
            sql.append(") THEN NULL");
            sql.append(" ELSE oms_obs_").append(col).append(" END,");
        }
        sql.setLength(sql.length() - 1);
        sql.append(" WHERE oms_object_id")
            .append(" IN (");
        for(int i = 0; i < objectIds.length; i++)
        {
            sql.append("?,");
            params.add(objectIds[i]);
        }
        sql.setLength(sql.length() - 1);
        sql.append("       )")
            .append("   AND oms_observation_row IN (");

        for(Integer row : rows)
        {
            sql.append("?,");
            params.add(row);
        }
        sql.setLength(sql.length() - 1);
        sql.append("       )");

        if (maxTime > 0)
        {
            sql.append(" AND oms_end_time < ?");
            params.add(maxTime);
        }

        // Unlike the insert, only rows with a positive sampled period are cleared. Rows with a
        // zero or negative period are copied and also left in place.
        sql.append(" AND oms_sampled_period > 0");
        String updateStmt = sql.toString();
        JDBCHelper.logSQL(conn, updateStmt, params);

        CAT.debug("Resetting moved metrics in table " + table.getName() +
                  "...");
        int rowsUpdated = JDBCHelper.executeUpdateStatement(conn,
                                                            updateStmt,
                                                            params);
        CAT.debug("Update complete.  " + rowsUpdated + " rows updated.");
    }

    /**
     * Inserts the given observations, moving them to a different table, and updating the column
     * and/or row numbers.
     *
     * @param conn the connection
     * @param table the source table
     * @param destTable the destination table
     * @param objectIds the objects to move values for
     * @param newObjectIds the object IDs that map to the objects -- must be the same
     *        length as objectIds.
     * @param sourceRow the source row
     * @param destinationRow the destination row
     * @param columnMappings the column mappings -- this array is indexed by destination column,
     *        and contains the source column for it, or -1 if none.
     * @param maxTime if > 0, then the end time of the observations must be less than max time
     *
     * @throws SQLException if a database error occurs
     */
    public void insertRemappedObservations(Connection conn,
                                           String table,
                                           String destTable,
                                           long[] objectIds,
                                           long[] newObjectIds,
                                           int sourceRow,
                                           int destinationRow,
                                           int[] columnMappings,
                                           long maxTime)
        throws SQLException
    {
        StringBuilder sql = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        sql.append("INSERT INTO ").append(destTable).append(" (");
        appendColumnList(sql);
        sql.append(") ");

        // A CASE replaces each source object ID with the matching entry of newObjectIds. The
        // arrays must have the same length and order.
        sql.append("SELECT CASE oms_object_id ");

        for(int i = 0; i < objectIds.length; i++)
        {
            sql.append(" WHEN ? THEN ? ");
            params.add(objectIds[i]);
            params.add(newObjectIds[i]);
        }
        sql.append(" END,");
        sql.append("\t   ?,");
        params.add(destinationRow);
        sql.append("       oms_end_time,");
        sql.append("\t   oms_sampled_period");

        // Destination columns without a mapping are written as NULL.
        for(int i = 0; i < GROUP_SIZE; i++)
        {
            int mappedCol = columnMappings[i];
            if (mappedCol != -1)
            {
                sql.append(", oms_obs_").append(mappedCol);
            }
            else
            {
                sql.append(", NULL");
            }
        }

        sql.append("  FROM ").append(table);
        sql.append(" WHERE oms_object_id IN (");
        for(int i = 0; i < objectIds.length; i++)
        {
            sql.append("?,");
            params.add(objectIds[i]);
        }
        sql.setLength(sql.length() - 1);
        sql.append("       )");

        sql.append("   AND oms_observation_row = ?");
        params.add(sourceRow);

        // Only rows with at least one mapped source value are copied. Every columnMappings array
        // built in moveObservations has at least one entry, so the OR list is never empty.
        sql.append("   AND (");

        boolean isFirst = true;
        for(int i = 0; i < GROUP_SIZE; i++)
        {
            if (columnMappings[i] != -1)
            {
                if (!isFirst)
                {
                    sql.append(" OR ");
                }
                sql.append(" (oms_obs_").append(columnMappings[i])
                    .append(" IS NOT NULL) ");

                isFirst = false;
            }
        }
        sql.append("   )");

        if (maxTime > 0)
        {
            sql.append(" AND oms_end_time < ?");
            params.add(maxTime);
        }

        String insertStmt = sql.toString();
        JDBCHelper.logSQL(conn, insertStmt, params);

        CAT.debug("Moving observations from table " + table +
                  " to table " + destTable + "...");
        int rowsUpdated = JDBCHelper.executeUpdateStatement(conn,
                                                            insertStmt,
                                                            params);
        CAT.debug("Insert complete.  " + rowsUpdated + " rows inserted.");
    }

    /**
     * Internal helper class that is used to remap an object that exists
     * in a given row/column to a different row/column.  This is used in
     * conjunction with the insertRemappedObservations method on this
     * class.
     *
     */
    private static class RowMappings
    {
        private Map<RowMapping, int[]> mRowMappings =
            new HashMap<RowMapping, int[]>(4);

        /**
         * Retrieves the column mappings for the given source row and
         * destination row.  If mappings do not exist yet, then it
         * creates them.
         *
         * @param sourceRow the source row
         * @param destRow the destination row
         *
         * @return the column mappings.  The return array is indexed
         *         by the destination column, and returns the source
         *         column that should be mapped to the destination.
         */
        public int[] getColumnMappings(int sourceRow, int destRow)
        {
            RowMapping rowMapping = new RowMapping(sourceRow, destRow);
            return getColumnMappings(rowMapping);
        }

        /**
         * Retrieves the column mappings for the given row mapping.
         * If mappings do not exist yet, then it creates them.
         *
         * @param rowMapping the row mapping to get the column mappings for
         *
         * @return the column mappings.  The return array is indexed
         *         by the destination column, and returns the source
         *         column that should be mapped to the destination
         */
        public int[] getColumnMappings(RowMapping rowMapping)
        {
            int[] colMappings = mRowMappings.get(rowMapping);
            if (colMappings == null)
            {
                // A new array starts with every destination column set to -1, meaning unmapped.
                colMappings = new int[GROUP_SIZE];
                Arrays.fill(colMappings, -1);
                mRowMappings.put(rowMapping, colMappings);
            }

            return colMappings;
        }

        /**
         * Returns the set of row mappings.
         *
         * @return the row mappings
         */
        public Collection<RowMapping> getRowMappings()
        {
            // This is the live key set of the map, so it changes whenever the map changes.
            return mRowMappings.keySet();
        }
    }

    /**
     * Internal class to hold source/destination row mappings.  This class
     * is immutable.
     *
     */
    private static class RowMapping
    {
        private final int mSourceRow;
        private final int mDestinationRow;

        RowMapping(int sourceRow, int destRow)
        {
            mSourceRow = sourceRow;
            mDestinationRow = destRow;
        }

        /**
         * Returns the source row.
         *
         * @return int
         */
        public int getSourceRow()
        {
            return mSourceRow;
        }

        /**
         * Returns the destination row.
         *
         * @return int
         */
        public int getDestinationRow()
        {
            return mDestinationRow;
        }

        /**
         * (@inheritDoc)
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + mDestinationRow;
            result = prime * result + mSourceRow;
            return result;
        }

        /**
         * (@inheritDoc)
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            if (getClass() != obj.getClass())
            {
                return false;
            }
            final RowMapping other = (RowMapping)obj;
            if (mSourceRow != other.mSourceRow ||
                mDestinationRow != other.mDestinationRow)
            {
                return false;
            }
            return true;
        }
    }
}
