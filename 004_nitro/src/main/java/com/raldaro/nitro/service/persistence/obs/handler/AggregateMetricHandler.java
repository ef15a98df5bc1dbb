package com.raldaro.nitro.service.persistence.obs.handler;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTable;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTimeslice;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.service.util.MetricHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Storage handler for aggregated metric data.
 */
public class AggregateMetricHandler extends AbstractObservationStorageHandler implements AggregateMetricHandlerMBean {

    /**
     * The Constant CAT.
     */
    private static final LogCategory CAT = LogCategory.getInstance(AggregateMetricHandler.class);

    /**
     * Property that turns off extended SQL inserts for MySQL.
     */
    private static final boolean DISABLE_MYSQL_EXTENDED_INSERT = Boolean.getBoolean("com.raldaro.nitro.service.persistence.observation.disable_extended_insert");

    /**
     * The Constant MYSQL_INSERT_SQL_BUFFER_SIZE.
     */
    private static final int MYSQL_INSERT_SQL_BUFFER_SIZE = 8192;

    /**
     * The legacy metric_history table.
     */
    private static final String LEGACY_TABLE = "metric_history";

    /**
     * The Constant COLUMN_LIST.
     */
    private static final String[] COLUMN_LIST = new String[]{
            "oma_object_id", "oma_observation_id", "oma_start_time",
            "oma_end_time", "oma_sampled_period", "oma_count",
            "oma_sum", "oma_min", "oma_max",
            "oma_sum_squares"
    };

    /**
     * The Constant LEGACY_COLUMN_LIST.
     */
    private static final String[] LEGACY_COLUMN_LIST = new String[]{
            "mh_object_id", "mh_observation_id", "mh_start_time",
            "mh_end_time", "mh_sampled_period", "mh_count",
            "mh_sum", "mh_min", "mh_max",
            "mh_sum_squares"
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public String getObjectIdColumnName(ObservationTable table) {
        // Tables named metric_history use mh_ column names; every other table uses oma_ names.
        if (table != null && LEGACY_TABLE.equals(table.getName())) {
            return "mh_object_id";
        }
        return "oma_object_id";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getObservationIdColumnName(ObservationTable table) {
        if (table != null && LEGACY_TABLE.equals(table.getName())) {
            return "mh_observation_id";
        }
        return "oma_observation_id";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getEndTimeColumnName(ObservationTable table) {
        if (table != null && LEGACY_TABLE.equals(table.getName())) {
            return "mh_end_time";
        }
        return "oma_end_time";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getRollupPropertyIdColumnName() {
        return "oma_observation_id";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getObservationPropertyId(TopologyProperty property) {
        return (int) property.getPropertyID();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void persistObservations(Connection conn, ObservationTable table, List<ObservationData> batch) throws SQLException {
        // The MySQL path builds one multi-row literal INSERT. Setting the system property
        // disable_extended_insert to true at startup forces the batched prepared-statement path
        // instead. The flag is read once, when the class loads.
        if (JDBCHelper.getDBType(conn).equals(JDBCHelper.DBType.MySQL) && !DISABLE_MYSQL_EXTENDED_INSERT) {
            persistObservationsMySQL(conn, table, batch);
        } else {
            persistObservationsJDBC(conn, table, batch);
        }
    }

    /**
     * Persist observations via JDBC batch execution.
     *
     * @param conn  The connection.
     * @param table The table into which events should be inserted.
     * @param batch The batch of events to insert.
     * @throws SQLException if a database error occurs.
     */
    protected void persistObservationsJDBC(Connection conn, ObservationTable table, List<ObservationData> batch) throws SQLException {
        PreparedStatement pstmt = null;
        try {
            String sql = new StringBuilder().append("INSERT INTO ").append(table.getName()).append(" (").append("\t\t oma_object_id,").append("\t\t oma_observation_id,").append("\t\t oma_start_time,").append("\t\t oma_end_time,").append("\t\t oma_sampled_period,").append("\t\t oma_count,").append("\t\t oma_sum,").append("\t\t oma_min,").append("\t\t oma_max,").append("\t\t oma_sum_squares").append(")").append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").toString();
            CAT.debug("Preparing Statement...");
            pstmt = conn.prepareStatement(sql);
            CAT.debug("Adding batches...");
            Iterator<ObservationData> iter = batch.iterator();
            while (iter.hasNext()) {
                ObservationData observation = iter.next();
                try {
                    pstmt.setLong(1, observation.getTopologyObject().getObjectID());
                    pstmt.setLong(2, observation.getObservationProperty().getPropertyID());
                    ObservedValue obsVal = observation.getValue();
                    pstmt.setLong(3, obsVal.getPeriodStart());
                    pstmt.setLong(4, obsVal.getPeriodEnd());
                    pstmt.setLong(5, obsVal.getSampledPeriod());
                    MetricSummary metric = (MetricSummary) obsVal.getValue();
                    pstmt.setLong(6, metric.getCount());
                    setDouble(pstmt, 7, metric.getSum());
                    setDouble(pstmt, 8, metric.getMin());
                    setDouble(pstmt, 9, metric.getMax());
                    setDouble(pstmt, 10, metric.getSumSquares());
                    pstmt.addBatch();
                } catch (Exception e) {
                    CAT.debug("Failed to insert value: " + observation.getValue(), e);
                    CAT.logOnce("errorInsertingMetric", new Object[]{observation.getTopologyObject().getUniqueId(), observation.getObservationProperty().getName(), e});
                    iter.remove();
                    mNumObservationsDiscarded.incrementAndGet();
                }
            }
            CAT.debug("Executing batch...");
            // An empty batch is still executed here, unlike the MySQL path, which returns early.
            pstmt.executeBatch();
            CAT.debug("Done.");
        } finally {
            JDBCHelper.cleanUp(pstmt);
        }
    }

    /**
     * Set a double field, and throw a run-time exception if the value is out of
     * range.
     *
     * @param pstmt The prepared statement.
     * @param index The index of the field.
     * @param val   The value to set.
     * @throws SQLException If an error occurs.
     */
    private void setDouble(PreparedStatement pstmt, int index, double val) throws SQLException {
        // Infinity and NaN are rejected before binding. The RuntimeException is caught by the
        // per-row handler, so only that observation is discarded.
        if (val == Double.POSITIVE_INFINITY || val == Double.NEGATIVE_INFINITY || Double.isNaN(val)) {
            throw new RuntimeException("Invalid double value: " + val);
        }
        pstmt.setDouble(index, val);
    }

    /**
     * Persist observations as a single large insert statement.
     *
     * @param conn  The connection.
     * @param table The table into which events should be inserted.
     * @param batch The batch of events to insert.
     * @throws SQLException if a database error occurs.
     */
    protected void persistObservationsMySQL(Connection conn, ObservationTable table, List<ObservationData> batch) throws SQLException {
        Statement stmt = null;
        try {
            StringBuilder sql = new StringBuilder(MYSQL_INSERT_SQL_BUFFER_SIZE);
            sql.append(new StringBuilder().append("INSERT INTO ").append(table.getName()).append(" (").append("\t\t oma_object_id,").append("\t\t oma_observation_id,").append("\t\t oma_start_time,").append("\t\t oma_end_time,").append("\t\t oma_sampled_period,").append("\t\t oma_count,").append("\t\t oma_sum,").append("\t\t oma_min,").append("\t\t oma_max,").append("\t\t oma_sum_squares").append(") VALUES ").toString());
            CAT.debug("Adding batches...");
            Iterator<ObservationData> iter = batch.iterator();
            while (iter.hasNext()) {
                ObservationData observation = iter.next();
                // The length before this row is recorded so a row that fails partway can be cut
                // back out of the statement, leaving the rest of the SQL well formed.
                int startingLength = sql.length();
                try {
                    sql.append("(");
                    sql.append(observation.getTopologyObject().getObjectID()).append(",");
                    sql.append(observation.getObservationProperty().getPropertyID()).append(",");
                    ObservedValue obsVal = observation.getValue();
                    sql.append(obsVal.getPeriodStart()).append(",");
                    sql.append(obsVal.getPeriodEnd()).append(",");
                    sql.append(obsVal.getSampledPeriod()).append(",");
                    MetricSummary metric = (MetricSummary) obsVal.getValue();
                    sql.append(metric.getCount()).append(",");
                    appendDouble(sql, metric.getSum()).append(",");
                    appendDouble(sql, metric.getMin()).append(",");
                    appendDouble(sql, metric.getMax()).append(",");
                    appendDouble(sql, metric.getSumSquares());
                    sql.append("),");
                } catch (RuntimeException e) {
                    CAT.log("errorInsertingMetric", new Object[]{observation.getTopologyObject().getUniqueId(), observation.getObservationProperty().getName(), observation.getValue()}, e);
                    iter.remove();
                    mNumObservationsDiscarded.incrementAndGet();
                    // Truncating removes any partial tuple text appended before the exception.
                    sql.setLength(startingLength);
                }
            }
            // Nothing left to insert once every invalid observation has been discarded.
            if (batch.isEmpty()) {
                return;
            }
            // Terminate the statement by setting the length to one less than the current
            // length to chop the trailing comma, then executing.
            sql.setLength(sql.length() - 1);
            CAT.debug("Executing insert statement...");
            stmt = conn.createStatement();
            stmt.execute(sql.toString());
            if (Debug.DEBUG) {
                CAT.debug("Statement complete.  Update count = " + stmt.getUpdateCount());
            }
        } finally {
            JDBCHelper.cleanUp(stmt);
        }
    }

    /**
     * Append a double value, converting the value to a string and throwing a
     * run-time exception if the value is out of range.
     *
     * @param sql The SQL being modified.
     * @param val The value being appended.
     * @return The modified SQL.
     */
    private StringBuilder appendDouble(StringBuilder sql, double val) {
        // Non-finite values must be rejected because their string forms are not numeric SQL
        // literals.
        if (val == Double.POSITIVE_INFINITY || val == Double.NEGATIVE_INFINITY || Double.isNaN(val)) {
            throw new RuntimeException("Invalid double value: " + val);
        }
        return sql.append(val);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void appendRetrieveSql(Connection conn, TopologyObject obj, TopologyProperty property, List<ObservationQueryPlan.QueryTable> tables, StringBuilder sql, List<Object> params) {
        boolean isFirst = true;
        for (ObservationQueryPlan.QueryTable table : tables) {
            // Each table contributes one parenthesised SELECT, and these are joined with UNION
            // ALL. Parameters are appended in table order to match.
            if (!isFirst) {
                sql.append(" UNION ALL ");
            } else {
                isFirst = false;
            }
            if (!LEGACY_TABLE.equals(table.mTable.getName())) {
                appendRetrieveSql(conn, obj, property, table, sql, params);
            } else {
                appendLegacyRetrieveSql(conn, obj, property, table, sql, params);
            }
        }
    }

    /**
     * Append the SQL for retrieving data from a single table.
     *
     * @param conn     The connection.
     * @param obj      The topology object for which to retrieve observations.
     * @param property The property for which to retrieve observations.
     * @param table    The table from which the query is to be run.
     * @param sql      The SQL where the new SQL will be appended.
     * @param params   The params where parameter values will be appended.
     */
    private void appendRetrieveSql(Connection conn, TopologyObject obj, TopologyProperty property, ObservationQueryPlan.QueryTable table, StringBuilder sql, List<Object> params) {
        sql.append("(SELECT ");
        appendOracleIndexHint(sql, table.mTable);
        // The first column is the table identifier, so readObservedValue reads the period and
        // metric values starting at column 2.
        sql.append(table.mTableId).append(",         oma_start_time,").append("        oma_end_time,").append("        oma_sampled_period,").append("        oma_count,").append("        oma_sum,").append("        oma_min,").append("        oma_max,").append("        oma_sum_squares").append("   FROM ").append(table.mTable.getName());
        sql.append("  WHERE oma_object_id = ?").append("    AND oma_observation_id = ?").append("    AND oma_end_time <= ?").append("    AND oma_end_time > ?").append(")");
        // Ids are bound as int here but as long in the legacy query.
        params.add((int) obj.getObjectID());
        params.add((int) property.getPropertyID());
        params.add(table.mEndTime);
        params.add(table.mStartTime);
    }

    /**
     * Append the SQL for retrieving data from a single table.
     *
     * @param conn     The connection.
     * @param obj      The topology object for which to retrieve observations.
     * @param property The property for which to retrieve observations.
     * @param table    The table from which the query is to be run.
     * @param sql      The SQL where the new SQL will be appended.
     * @param params   The params where parameter values will be appended.
     */
    private void appendLegacyRetrieveSql(Connection conn, TopologyObject obj, TopologyProperty property, ObservationQueryPlan.QueryTable table, StringBuilder sql, List<Object> params) {
        sql.append("(SELECT ").append(table.mTableId).append(",         mh_start_time,").append("        mh_end_time,").append("        mh_sampled_period,").append("        mh_count,").append("        mh_sum,").append("        mh_min,").append("        mh_max,").append("        mh_sum_squares").append("   FROM metric_history").append("   WHERE mh_object_id = ?").append("    AND mh_observation_id = ?").append("    AND mh_end_time <= ?").append("    AND mh_end_time > ?").append(")");
        params.add(obj.getObjectID());
        params.add(property.getPropertyID());
        params.add(table.mEndTime);
        params.add(table.mStartTime);
    }

    /**
     * Read an observation from a result set.
     *
     * @param rs The result set containing the observation information.
     * @return The reconstructed observation.
     * @throws SQLException If an error occurs.
     */
    @Override
    public ObservedValue readObservedValue(ResultSet rs) throws SQLException {
        // Columns are read by position: 1 is the table or row id, and 2 to 9 follow the select
        // lists built in this class. Changing a select list's column order breaks this mapping.
        ObservedValue obsVal = mCanonicalFactory.createObservedValue();
        obsVal.setPeriodStart(rs.getLong(2));
        obsVal.setPeriodEnd(rs.getLong(3));
        obsVal.setSampledPeriod(rs.getLong(4));
        MetricSummary value = mCanonicalFactory.createMetricSummary();
        value.setCount(rs.getLong(5));
        value.setSum(rs.getDouble(6));
        value.setMin(rs.getDouble(7));
        value.setMax(rs.getDouble(8));
        value.setSumSquares(rs.getDouble(9));
        MetricHelper.calculateDerivedAttrs(value);
        obsVal.setValue(value);
        return obsVal;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void appendRetrieveLastNValuesSql(Connection conn, TopologyObject obj, String observation, int numValues, long effectiveDate, ObservationTable table, StringBuilder sql, List<Object> params) {
        if (LEGACY_TABLE.equals(table.getName())) {
            appendLegacyRetrieveLastNValuesSql(conn, obj, observation, numValues, effectiveDate, table, sql, params);
        } else {
            sql.append("SELECT ");
            appendOracleLastNIndexHint(sql, table);
            sql.append("oma_id,").append("        oma_start_time,").append("       oma_end_time,").append("       oma_sampled_period,").append("       oma_count,").append("       oma_sum,").append("       oma_min,").append("       oma_max,").append("       oma_sum_squares").append("  FROM ").append(table.getName());
            // No row limit is added here; numValues is not used by the SQL built in this method.
            // Results come newest first.
            sql.append(" WHERE oma_object_id = ?").append("   AND oma_observation_id = ?").append("   AND oma_end_time <= ? ").append("ORDER BY oma_end_time DESC");
            TopologyProperty property = getObservationProperty(obj, observation);
            params.add((int) obj.getObjectID());
            params.add((int) property.getPropertyID());
            params.add(effectiveDate);
        }
    }

    /**
     * Append the SQL for retrieving data from a single table.
     *
     * @param conn         The connection.
     * @param obj          The topology object for which to retrieve observations.
     * @param observation  The property for which to retrieve observations.
     * @param numValues:   The maximum number of values to retrieve.
     * @param effectiveDate:
     *                     The date that observations must be before in order to be included.
     * @param sql          The SQL where the new SQL will be appended.
     * @param params       The params where parameter values will be appended.
     */
    public void appendLegacyRetrieveLastNValuesSql(Connection conn, TopologyObject obj, String observation, int numValues, long effectiveDate, ObservationTable table, StringBuilder sql, List<Object> params) {
        sql.append("SELECT mh_id,").append("        mh_start_time,").append("       mh_end_time,").append("       mh_sampled_period,").append("       mh_count,").append("       mh_sum,").append("       mh_min,").append("       mh_max,").append("       mh_sum_squares").append("  FROM metric_history").append("  WHERE mh_object_id = ?").append("   AND mh_observation_id = ?").append("   AND mh_end_time <= ? ").append("ORDER BY mh_end_time DESC");
        TopologyProperty property = getObservationProperty(obj, observation);
        params.add(obj.getObjectID());
        params.add(property.getPropertyID());
        params.add(effectiveDate);
    }

    /**
     * Append all columns in the standard column list, separated by commas.
     *
     * @param sql The SQL to which the columns will be appended.
     */
    public void appendColumnList(StringBuilder sql) {
        for (int i = 0; i < COLUMN_LIST.length; i++) {
            sql.append(COLUMN_LIST[i]).append(',');
        }
        // This removes the trailing comma left by the loop.
        sql.setLength(sql.length() - 1);
    }

    /**
     * Append a select query that rolls up observations that have the same object ID,
     * observation ID, and period.
     *
     * @param conn              The connection.
     * @param table             The table from which data is to be selected.
     * @param batch             The batch being rolled up.
     * @param periodStart       The start of the period being rolled up.
     * @param periodEnd         The end of the period being rolled up.
     * @param granularity       The period into which observations will be rolled up.
     * @param restrictionSql    The SQL that restricts data for this policy batch.
     * @param restrictionParams The params for the restriction SQL.
     * @param sql               The SQL where the new SQL will be appended.
     * @param sqlParams         The params where parameter values will be appended.
     * @return true.
     */
    public boolean appendRollupSelect(Connection conn, ObservationTable table, PolicyBatch batch, long periodStart, long periodEnd, long granularity, String restrictionSql, List<Object> restrictionParams, StringBuilder sql, List<Object> sqlParams) {
        sql.append("(SELECT ");
        appendOracleIndexHint(sql, table);
        // Aggregates must match column meaning: counts, sums, sampled periods and sums of squares
        // add up, minimums take MIN and maximums take MAX. Start and end times widen to span the
        // merged rows.
        sql.append(" oma_object_id AS object_id,").append("\t\toma_observation_id AS observation_id,").append("\t\tMIN(oma_start_time) AS start_time,").append("\t\tMAX(oma_end_time) AS end_time,").append("\t\tSUM(oma_sampled_period) AS sampled_period,").append("\t\tSUM(oma_count) AS metric_count,").append("\t\tSUM(oma_sum) AS metric_sum,").append("\t\tMIN(oma_min) AS metric_min,").append("\t\tMAX(oma_max) AS metric_max,").append("\t\tSUM(oma_sum_squares) AS metric_sum_squares").append("   FROM ").append(table.getName());
        appendMySqlIndexHint(sql, table);
        sql.append(" WHERE ").append(restrictionSql);
        sqlParams.addAll(restrictionParams);
        sql.append("   AND oma_end_time <= ? ");
        sql.append("   AND oma_end_time > ? ");
        sqlParams.add(periodEnd);
        sqlParams.add(periodStart);
        // The GROUP BY bucket is floor((end - (periodStart + 1)) / granularity), so rows sharing
        // an object, observation and bucket collapse into one. With periodStart 1000 and
        // granularity 300, end times 1001 to 1300 fall in bucket 0 and 1301 to 1600 in bucket 1.
        sql.append(" GROUP BY oma_object_id, ").append("          oma_observation_id, ").append("          floor((oma_end_time - ?) / ?) )");
        // The offset is periodStart + 1 because the WHERE clause excludes end times equal to
        // periodStart, so the first bucket begins one unit later. Parameters must be added in the
        // same order as their placeholders appear.
        sqlParams.add(periodStart + 1L);
        sqlParams.add(granularity);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean appendCopySelect(Connection conn, ObservationTable table, PolicyBatch batch, long periodStart, long periodEnd, String restrictionSql, List<Object> restrictionParams, StringBuilder sql, List<Object> sqlParams) {
        sql.append("(SELECT ");
        appendOracleIndexHint(sql, table);
        appendColumnList(sql);
        sql.append(" FROM ").append(table.getName());
        appendMySqlIndexHint(sql, table);
        sql.append(" WHERE ").append(restrictionSql);
        sqlParams.addAll(restrictionParams);
        sql.append("   AND oma_end_time <= ? ");
        sql.append("   AND oma_end_time > ? ");
        sqlParams.add(periodEnd);
        sqlParams.add(periodStart);
        sql.append(")");
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getIndexName(ObservationTable table) {
        // The sequence number is zero-padded to four digits, so sequence 7 gives
        // i_oma_obj_type_time_0007.
        return MessageFormat.format("i_oma_obj_type_time_{0,number,0000}", table.getSequenceNumber());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void appendCopyEffectiveRowsSql(Connection conn, ObservationTimeslice timeslice, ObservationTable sourceTable, ObservationTable targetTable, long effectiveTime, StringBuilder sql, List<Object> sqlParams) {
        // This copies only rows still younger than the purge age recorded for their object and
        // observation. Rows with no purge-age entry are not copied, because of the inner join.
        sql.append("INSERT INTO ").append(targetTable.getName()).append(" ( ").append("\t   oma_object_id, ").append("\t   oma_observation_id, ").append("\t   oma_start_time, ").append("\t   oma_end_time, ").append("\t   oma_sampled_period, ").append("\t   oma_count, ").append("\t   oma_sum, ").append("\t   oma_min, ").append("\t   oma_max, ").append("\t   oma_sum_squares ").append(") SELECT oma_object_id, ").append("\t   oma_observation_id, ").append("\t   oma_start_time, ").append("\t   oma_end_time, ").append("\t   oma_sampled_period, ").append("\t   oma_count, ").append("\t   oma_sum, ").append("\t   oma_min, ").append("\t   oma_max, ").append("\t   oma_sum_squares").append("   FROM ").append(sourceTable.getName()).append(", ").append("\t   persistence_obs_key_purge_age").append("  WHERE oma_object_id = okp_object_id").append("    AND oma_observation_id = okp_observation_id").append("    AND (? - oma_end_time) < okp_purge_age ");
        sqlParams.add(effectiveTime);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void scaleMetrics(Connection conn, String table, long[] objectIds, long[] observationIds, double scale, long maxTime) throws SQLException {
        StringBuilder sql = new StringBuilder();
        // The legacy table uses the mh_ column prefix; all other tables use oma_.
        String colPrefix = LEGACY_TABLE.equals(table) ? "mh" : "oma";
        sql.append("UPDATE ").append(table);
        sql.append("   SET ").append(colPrefix).append("_sum = ").append(colPrefix).append("_sum * ?,").append("       ").append(colPrefix).append("_min = ").append(colPrefix).append("_min * ?,").append("       ").append(colPrefix).append("_max = ").append(colPrefix).append("_max * ?,").append("       ").append(colPrefix).append("_sum_squares = ").append(colPrefix).append("_sum_squares * ?").append(" WHERE ").append(colPrefix).append("_object_id IN (");
        // Add a placeholder for each object entry.
        for (int i = 0; i < objectIds.length; i++) {
            sql.append("?,");
        }
        sql.setLength(sql.length() - 1);
        sql.append("       )").append("   AND ").append(colPrefix).append("_observation_id IN (");
        for (int i = 0; i < observationIds.length; i++) {
            sql.append("?,");
        }
        sql.setLength(sql.length() - 1);
        sql.append("       )");
        // A maxTime of zero or less drops the end-time filter, so every matching row is updated
        // regardless of age. The placeholder is bound below only under the same condition.
        if (maxTime > 0L) {
            sql.append(" AND ").append(colPrefix).append("_end_time < ?");
        }
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement(sql.toString());
            pstmt.setDouble(1, scale);
            pstmt.setDouble(2, scale);
            pstmt.setDouble(3, scale);
            // Sums of squares scale by the square of the factor: scaling values by 2 multiplies
            // each squared term by 4.
            pstmt.setDouble(4, scale * scale);
            // The IN-list placeholders start after the four scale values set above.
            int index = 5;
            for (int i = 0; i < objectIds.length; i++) {
                pstmt.setLong(index++, objectIds[i]);
            }
            for (int i = 0; i < observationIds.length; i++) {
                pstmt.setLong(index++, observationIds[i]);
            }
            if (maxTime > 0L) {
                pstmt.setLong(index++, maxTime);
            }
            CAT.debug("Scaling observations in table " + table + "...");
            int rowsUpdated = pstmt.executeUpdate();
            CAT.debug("Update complete.  " + rowsUpdated + " rows updated.");
        } finally {
            JDBCHelper.cleanUp(pstmt);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void convertMetricsToRates(Connection conn, String table, long[] objectIds, long[] observationIds, long ratePeriod, long maxTime) throws SQLException {
        StringBuilder sql = new StringBuilder();
        String colPrefix = LEGACY_TABLE.equals(table) ? "mh" : "oma";
        // The divisor is the average sampled period per sample divided by ratePeriod. With
        // sampled_period 60000, count 6 and ratePeriod 1000 it is 10, so a sum of 50 becomes 5.
        String sampledPeriodExpr = "(" + colPrefix + "_sampled_period / " + colPrefix + "_count / ?)";
        sql.append("UPDATE ").append(table);
        // The expression appears five times, twice inside the sum-of-squares divisor, so five
        // ratePeriod parameters are bound before the IN lists. Sums of squares divide by the
        // square of the same factor to stay consistent with the scaled sums.
        sql.append("   SET ").append(colPrefix).append("_sum = ").append(colPrefix).append("_sum / ").append(sampledPeriodExpr).append(",").append("       ").append(colPrefix).append("_min = ").append(colPrefix).append("_min / ").append(sampledPeriodExpr).append(",").append("       ").append(colPrefix).append("_max = ").append(colPrefix).append("_max / ").append(sampledPeriodExpr).append(",").append("       ").append(colPrefix).append("_sum_squares = ").append(colPrefix).append("_sum_squares / (").append(sampledPeriodExpr).append(" * ").append(sampledPeriodExpr).append(")").append(" WHERE ").append(colPrefix).append("_object_id IN (");
        // Add a placeholder for each object entry.
        for (int i = 0; i < objectIds.length; i++) {
            sql.append("?,");
        }
        sql.setLength(sql.length() - 1);
        sql.append("       )").append("   AND ").append(colPrefix).append("_observation_id IN (");
        for (int i = 0; i < observationIds.length; i++) {
            sql.append("?,");
        }
        sql.setLength(sql.length() - 1);
        sql.append("       )");
        if (maxTime > 0L) {
            sql.append(" AND ").append(colPrefix).append("_end_time < ?");
        }
        // Rows with a sampled period of zero or less are skipped so the divisor expression is
        // never computed from a zero period.
        sql.append(" AND ").append(colPrefix).append("_sampled_period > 0");
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement(sql.toString());
            // Bindings 1 to 5 are all ratePeriod and must stay in step with every occurrence of
            // sampledPeriodExpr in the SET clause.
            pstmt.setLong(1, ratePeriod);
            pstmt.setLong(2, ratePeriod);
            pstmt.setLong(3, ratePeriod);
            pstmt.setLong(4, ratePeriod);
            pstmt.setLong(5, ratePeriod);
            int index = 6;
            for (int i = 0; i < objectIds.length; i++) {
                pstmt.setLong(index++, objectIds[i]);
            }
            for (int i = 0; i < observationIds.length; i++) {
                pstmt.setLong(index++, observationIds[i]);
            }
            if (maxTime > 0L) {
                pstmt.setLong(index++, maxTime);
            }
            CAT.debug("Converting metrics to rates in table " + table + "...");
            int rowsUpdated = pstmt.executeUpdate();
            CAT.debug("Update complete.  " + rowsUpdated + " rows updated.");
        } finally {
            JDBCHelper.cleanUp(pstmt);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void moveObservations(Connection conn, ObservationTable table, ObservationTable targetTable, long[] objectIds, long[] targetObjectIds, long[] observationIds, long[] targetObservationIds, Map<Long, String[]> destinationProperties, long maxTime) throws SQLException {
        // The column list is chosen by table name: mh_ names for the legacy table, oma_ names
        // otherwise.
        PersistenceOperationHelper.moveObservations(conn, table.getName(), targetTable.getName(), getObjectIdColumnName(table), getObservationIdColumnName(table), Arrays.asList(LEGACY_TABLE.equals(table.getName()) ? LEGACY_COLUMN_LIST : COLUMN_LIST), objectIds, targetObjectIds, observationIds, targetObservationIds);
    }
}
