package com.raldaro.nitro.service.persistence.obs.handler;

import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.persistence.obs.config.ObservationStorage;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTable;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTimeslice;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Abstracts the sub-steps that differ between Metric persistence and Snapshot persistence.
 *
 */
public interface MetricSubHandler
{
    // ===========================================================
    // The following values are used by AbstractMetricHandler.moveObservations
    // to identify the columns of the source and target observation tables
    /**
     * @return the name of the column which holds the object ID of the topology
     *         object from which the observed value was taken.
     */
    String getObjectIdColumnName(ObservationTable oTable);

    /**
     * @return the name of the column which holds the observation ID (i.e., the
     *         property ID of the canonical property with which the raw value is
     *         associated).
     */
    String getObservationIdColumnName(ObservationTable oTable);

    /**
     * @return the name of the column which holds the end time of the observed
     *         value.
     */
    String getEndTimeColumnName(ObservationTable oTable);

    /**
     * @return the name of the column which holds the "rollup property ID" of
     *         the canonical property with which the raw value is associated.
     *         (Used by metric tables to indicate the rollup type.)
     */
    String getRollupPropertyIdColumnName();

    /**
     * @param observationProperty
     *            a canonical property
     * @return the observation property ID for the property. This is the ID used
     *         for the observation property that backs the canonical property
     *         (when persisted).
     */
    int getObservationPropertyId(TopologyProperty observationProperty);

    // ==========================================================
    // Following values are used by AbstractMetricHandler

    /**
     * @return the 'observation' object. This gives all relevant details of the
     *         observation used by Metric or Snapshot.
     */
    public ObservationStorage getConfiguration();

    // ==========================================================
    // The following are used by AbstractMetricHandler.persist
    /**
     * Persist the observed value to the given table.
     *
     * @param object
     *            the observed object
     * @param name
     *            the table that should contain the observation
     * @param value
     *            the value to observe
     * @implSpec To be implemented by each type of observation handler
     */
    void persist(TopologyObject object, String name, ObservedValue value);

    // ==========================================================
    // The following are used by AbstractMetricHandler.appendRetrieveSql
    /**
     * Appends the SQL query for retrieving the observations having the given
     * properties for the given object. The query takes the given connection's
     * database dialect into account.
     *
     * @param conn
     *            the database connection
     * @param object
     *            the observed object
     * @param property
     *            the canonical property of interest
     * @param tables
     *            all of the observation tables containing the observation
     * @param sql
     *            the SQL query buffer
     * @param params
     *            the query parameter buffer
     * @implSpec To be implemented by each type of observation handler
     */
    void appendRetrieveSql(Connection conn, TopologyObject object, TopologyProperty property,
        List<ObservationQueryPlan.QueryTable> tables, StringBuilder sql, List<Object> params);

    // ==========================================================
    // The following are used by AbstractMetricHandler.appendRetrieveLastNValuesSql
    /**
     * Appends SQL query for retrieving last n observations for the given
     * observation property and object.The query takes the given connection's
     * database dialect into account.
     *
     * @param conn
     *            the database connection
     * @param object
     *            the observed object to query
     * @param propertyName
     *            the property of interest
     * @param n
     *            the number of most recent values to retrieve
     * @param lastTime
     *            the upper limit for the requested observations
     * @param oTable
     *            the metric table to query
     * @param sql
     *            the SQL query buffer
     * @param params
     *            the query parameter buffer
     * @implSpec To be implemented by each type of observation handler
     */
    void appendRetrieveLastNValuesSql(Connection conn, TopologyObject object, String propertyName, int n, long lastTime,
        ObservationTable oTable, StringBuilder sql, List<Object> params);

    // ==========================================================
    // The following are used by AbstractMetricHandler.retrieve

    /**
     * Converts a row of the given result set to a raw metric.
     *
     * @param rs
     *            the result set returned by a query on a metric table
     * @return a raw observed metric
     * @throws SQLException
     *             if an error occurs
     * @implSpec To be implemented by each type of observation handler
     */
    ObservedValue readObservedValue(ResultSet rs) throws SQLException;

    // ==========================================================
    // The following are used by
    // AbstractMetricHandler.AbstractMetricHandlerMBean.flushBatchAndWait()

    /**
     * Flush the current batch and wait for all batch threads to complete.
     *
     * @implSpec Must be implemented by each type of observation handler
     */
    void flushBatchAndWait();

    // ==========================================================
    // The following are used by these AbstractMetricHandler methods:
    // - getValueColumns,
    // - addRollupInsert
    // - appendValueColumns
    /**
     * Append the names of the columns populated by the
     * AbstractMetricHandler.persist or the insert statement used by rollup and
     * summarization.
     *
     * @param sql
     *            the SQL query buffer
     * @implSpec Must be implemented by each type of observation handler.
     */
    void appendColumnList(StringBuilder sql);

    // ==========================================================
    // The following used by AbstractMetricHandler.performRollup:
    /**
     * Append the SQL statement fragment for a 'select' used in a roll up
     * operation.
     *
     * @param conn
     *            the database connection
     * @param toTable
     *            the 'destination' table for the roll up
     * @param policyBatch
     *            a batch containing related interest and retention policies
     * @param startTime
     *            the inclusive start time
     * @param endTime
     *            the exclusive end time
     * @param granularity
     *            the age-appropriate granularity for the roll up
     * @param restrictionSQL
     *            a query fragment for filtering
     * @param restrictionParams
     *            the query parameters used to parameterize the restriction SQL
     * @param sql
     *            the SQL query buffer
     * @param params
     *            the query parameter buffer
     * @return <code>true</code> if the roll up will take place from a long-term
     *         photo (i.e., a long-term roll up), <code>false</code> otherwise.
     *         If <code>true</code>, the caller should not add the roll up
     *         property flag to the collection of selected columns.
     * @implSpec Must be implemented by each type of observation handler
     */
    public boolean appendRollupSelect(Connection conn, ObservationTable toTable, PolicyBatch policyBatch, long startTime, long endTime, long granularity, String restrictionSQL,
        List<Object> restrictionParams, StringBuilder sql, List<Object> params);

    /**
     * Append the SQL statement fragment for a 'select' used in a roll up
     * operation involving a one-to-one interval.
     *
     * @param conn
     *            the database connection
     * @param toTable
     *            the 'destination' table for the move
     * @param policyBatch
     *            a batch containing related interest and retention policies
     * @param startTime
     *            the inclusive start time
     * @param endTime
     *            the exclusive end time
     * @param restrictionSQL
     *            a query fragment for filtering
     * @param restrictionParams
     *            the query parameters used to parameterize the restriction SQL
     * @param sql
     *            the SQL query buffer
     * @param params
     *            the query parameter buffer
     * @return <code>true</code> if the roll up will take place from a long-term
     *         photo (i.e., a long-term roll up), <code>false</code> otherwise.
     *         If <code>true</code>, the caller should not add the roll up
     *         property flag to the collection of selected columns.
     * @implSpec Must be implemented by each type of observation handler
     */
    public boolean appendCopySelect(Connection conn, ObservationTable toTable, PolicyBatch policyBatch, long startTime, long endTime, String restrictionSQL,
        List<Object> restrictionParams, StringBuilder sql, List<Object> params);

    // ==========================================================
    // The follow methods are used by AbstractMetricHandler when
    // snapshot tables are used

    /**
     * Append the SQL statement fragment used to select the effective rows for
     * copying from one table to another.
     *
     * @param conn
     *            the database connection
     * @param timeslice
     *            the timeslice for which the need to copy exists
     * @param fromTable
     *            the table to copy from
     * @param toTable
     *            the table to copy to
     * @param startTime
     *            the inclusive start time
     * @param sql
     *            the SQL query buffer
     * @param params
     *            the query parameter buffer
     * @implSpec Must be implemented by each type of observation handler using
     *           snapshot tables if the OperationDetail operation member
     *           requires a copy action to be performed.
     */
    public void appendCopyEffectiveRowsSql(Connection conn, ObservationTimeslice timeslice, ObservationTable fromTable, ObservationTable toTable, long startTime, StringBuilder sql,
        List<Object> params);

    /**
     * Scale the values of the observations of the given type(s) and for the
     * given object(s).
     *
     * @param conn
     *            the database connection
     * @param tableName
     *            the table containing the observations
     * @param objectIds
     *            IDs of the objects containing observations to scale (only
     *            those observations matching a given object ID will be scaled).
     * @param propertyIds
     *            IDs of the properties of the observations to scale (only those
     *            observations matching a given property ID will be scaled).
     * @param scaleFactor
     *            the scale factor
     * @param now
     *            the 'current' time. Only observations that end at this time
     *            will be scaled.
     * @throws SQLException
     *             if an error occurs
     * @implSpec Must be implemented by each type of observation handler.
     */
    public void scaleMetrics(Connection conn, String tableName, long[] objectIds, long[] propertyIds, double scaleFactor, long now) throws SQLException;

    /**
     * Convert the values of the observations for a given time range into
     * 'weighted' (sampled-period-based) average rates.
     *
     * @param conn
     *            the database connection
     * @param tableName
     *            the table containing the observations
     * @param objectIds
     *            IDs of the objects containing observations to scale (only
     *            those observations matching a given object ID will be
     *            converted).
     * @param propertyIds
     *            IDs of the properties of the observations to scale (only those
     *            observations matching a given property ID will be converted).
     * @param startTime
     *            the inclusive start time for the 'effective' data observations
     *            to convert
     * @param endTime
     *            the exclusive end time for the 'effective' data observations to
     *            convert
     * @throws SQLException
     *             if an error occurs
     * @implSpec Must be implemented by each type of observation handler.
     */
    public void convertMetricsToRates(Connection conn, String tableName, long[] objectIds, long[] propertyIds, long startTime, long endTime) throws SQLException;

    /**
     * Move the values of the observations to the new object(s) and/or canonical
     * property type(s).
     *
     * @param conn
     *            the database connection
     * @param fromTable
     *            the table containing the observations to be moved
     * @param toTable
     *            the table to which the observations are to be moved. May be
     *            the same as fromTable.
     * @param objectIds
     *            IDs of the objects containing observations to move (only those
     *            observations matching a given object ID will be moved).
     * @param observationIds
     *            IDs of the canonical properties matching the observations to
     *            move (only those observations matching a given canonical
     *            property ID will be moved).
     * @param newObjectIds
     *            IDs to use for copied entities, aligned to newObservationIds
     * @param newObservationIds
     *            IDs of the canonical properties to which the matching
     *            observations are to be moved.
     * @param columnMap
     *            contains source observation IDs as keys mapped to a pair of
     *            column name strings. The first string is used to match the
     *            column to move from; the second is used for setting the value
     *            in the target table.
     * @param timeNow
     *            the 'now' time
     * @throws SQLException
     *             if an error occurs
     * @implSpec Must be implemented by each type of observation handler.
     */
    public void moveObservations(Connection conn, ObservationTable fromTable, ObservationTable toTable, long[] objectIds, long[] observationIds, long[] newObjectIds, long[] newObservationIds,
        Map<Long, String[]> columnMap, long timeNow) throws SQLException;
}
