package com.raldaro.nitro.service.persistence.action;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.canonical.bean.CanonicalFactoryService;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Column;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.ColumnMapping;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.ColumnMapping.Aggregation;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.GroupingPolicy;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicy;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Table;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.service.util.MetricHelper;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This action rolls up data based on the policy configuration and
 * deletes the detailed records for a specified time range once the
 * rollup is complete.
 */
public class RollupReportingDataAction extends RollupDataAction
        implements RollupReportingDataActionMBean {
    /**
     * Shared by all instances; used for the log keys passed to CAT.log and CAT.logOnce below.
     */
    private static final LogCategory CAT =
            LogCategory.getInstance(RollupReportingDataAction.class);
    /**
     * Compared against the JDBC product name in startService to decide whether bind variables in a
     * select list need a CAST.
     */
    private static final String DB_PROD_DERBY = "Apache Derby";

    protected CanonicalFactory mCanonicalFactory;
    /**
     * Set only in startService. It stays false if the product name cannot be read, so no casts are
     * produced.
     */
    protected boolean mCastConstants;

    public void setCanonicalFactoryService(CanonicalFactoryService canonicalFactoryService) {
        // Only the factory is kept; the service object itself is not stored.
        mCanonicalFactory = canonicalFactoryService.getCanonicalFactory();
    }

    @Override
    protected void startService() throws Exception {
        super.startService();

        // Determine the database type.
        Connection conn = null;
        try {
            conn = mDataSource.getConnection();
            // The product name comes from the driver metadata. Only an exact match on the Derby
            // name turns casting on.
            String dbType = conn.getMetaData().getDatabaseProductName();
            mCastConstants = DB_PROD_DERBY.equals(dbType);
        } catch (SQLException sqle) {
            CAT.ignoreException("Failed to determine DB type.", sqle);
            // Startup continues after this failure, with mCastConstants left at its previous
            // value, normally false.
            return;
        } finally {
            // Runs on both paths, so the probe connection is always released.
            JDBCHelper.cleanUp(conn);
        }
    }

    @Override
    protected PersistencePolicy getPolicy(String policyId) {
        // Every policy handled by this action is treated as a GroupingPolicy. The casts in
        // purgeData and rollupData rely on this.
        return getGroupingPolicy(policyId);
    }

    @Override
    protected Map<String, Integer> purgeData(PersistencePolicy persistencePolicy,
                                             long periodEnd) {
        // Throws ClassCastException if the policy is not a GroupingPolicy.
        GroupingPolicy policy = (GroupingPolicy) persistencePolicy;
        Table table = getTable(policy);

        Connection conn = null;
        try {
            conn = mDataSource.getConnection();

            // Get the end time column for the table and convert the
            // end time specified to the range type for the column.
            String endTimeCol = table.getEndTimeColumn();
            // The end time column is needed to learn the SQL type, so that periodEnd can be bound
            // as a Timestamp, Long or Date.
            Column column = table.getColumn(endTimeCol);
            if (column == null) {
                CAT.logOnce("endTimeColumnNotFound",
                        new Object[]{policy.getName(),
                                     policy.getTableName(),
                                     endTimeCol});
                // A missing column is a configuration error. The warning is logged once and the
                // purge is aborted.
                throw new RuntimeException("End time column not found");
            }

            Object endTimeVal = getEndTimeValue(conn, policy, column, periodEnd);
            // No start time and no max ID are passed, so every row with an end time at or before
            // periodEnd is deleted, whatever its ID.
            return purgeData(conn, policy, null, endTimeVal, null);
        } catch (SQLException sqle) {
            JDBCHelper.rollback(conn);
            CAT.errorUnexpected("Failed to convert end time.", sqle);
            // A SQL failure returns null rather than an empty map, so callers must handle null.
            return null;
        } finally {
            JDBCHelper.cleanUp(conn);
        }
    }

    /**
     * This method deletes all records from the rollup table in the specified range.
     *
     * @param conn The connection to use to communicate with the database.
     * @param policy The policy being managed.
     * @param startTime The start time value for the period to purge.  Null
     *                  indicates that this method should get all the values
     *                  prior to the endTime.
     * @param endTime The end time.
     * @param maxID The maximum primary key for records to delete between
     *              startTime and endTime.
     *
     * @return The number of deleted rows keyed by table name.
     */
    private Map<String, Integer> purgeData(Connection conn,
                                           GroupingPolicy policy,
                                           Object startTime,
                                           Object endTime,
                                           Object maxID)
            throws SQLException {
        Table table = getTable(policy);

        // The maxID is used to ensure that we don't inadvertently
        // delete records that are added during the rollup operation.
        PreparedStatement pstmt = null;
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("DELETE ");
            sql.append("  FROM ").append(table.getName());
            // The upper bound is inclusive. Together with the exclusive lower bound this gives the
            // same (start, end] window used by getMaxID and produceRollupSQL.
            sql.append(" WHERE ").append(table.getEndTimeColumn()).append(" <= ?");
            if (startTime != null) {
                // The lower bound is exclusive, so a row ending exactly at startTime belongs to
                // the previous period and is kept.
                sql.append(" AND ").append(table.getEndTimeColumn()).append(" > ?");
            }
            if (maxID != null) {
                // Rows whose IDs are above the ID captured before the rollup are kept. This
                // includes the rollup rows just inserted, whose end time falls inside the same
                // window.
                sql.append(" AND ").append(table.getAutoIncrementColumn())
                        .append(" <= ?");
            } if (policy.getDiscriminator() != null) {
                // The discriminator is appended as raw SQL with no bind variable, so it does not
                // shift the parameter indexes below.
                sql.append(" AND ").append(policy.getDiscriminator());
            }

            if (Debug.DEBUG && Debug.DEBUG_LEVEL > 1) {
                CAT.debug(sql.toString() + " bind variables = [" +
                        endTime + (startTime != null ? ", " + startTime : "") +
                        (maxID != null ? ", " + maxID : "") + "]");
            }

            int index = 1;
            pstmt = conn.prepareStatement(sql.toString());
            // Binds must follow the order of the placeholders built above: end, then start if
            // present, then max ID if present.
            pstmt.setObject(index++, endTime);
            if (startTime != null) {
                pstmt.setObject(index++, startTime);
            }
            if (maxID != null) {
                pstmt.setObject(index++, maxID);
            }
            int numRowsDeleted = pstmt.executeUpdate();
            if (Debug.DEBUG) {
                 CAT.debug("Purged " + numRowsDeleted + " rows from table " +
                         table.getName());
            }

            Map<String, Integer> results = new HashMap<String, Integer>(4);
            // Only this table is reported. The map has the shape the base class expects from
            // purgeData and rollupData.
            results.put(table.getName(), numRowsDeleted);
            return results;
        } finally {
            JDBCHelper.cleanUp(pstmt);
        }
    }

    /**
     * This method rolls up all the data in the source table falling in
     * the period specified by the startTime and endTime parameters into
     * the specified rollup table.
     *
     * @param persistencePolicy The policy to roll-up.
     * @param periodStart The start time for the period.
     * @param periodEnd The end time for the period.
     */
    @Override
    protected Map<String, Integer> rollupData(PersistencePolicy persistencePolicy,
                                              long periodStart,
                                              long periodEnd) {
        GroupingPolicy policy = (GroupingPolicy) persistencePolicy;
        Table table = getTable(policy);
        // The start time column is optional. When it is absent, the rollup select list and its
        // bind variables have one fewer entry.
        Column startTimeColumn = null;
        if (table.getStartTimeColumn() != null) {
            startTimeColumn = table.getColumn(table.getStartTimeColumn());
            if (startTimeColumn == null) {
                CAT.log("startTimeColumnNotFound",
                        new Object[]{policy.getName(),
                                     table.getName(),
                                     table.getStartTimeColumn()});
                throw new RuntimeException("Start time column not found");
            }
        }

        // The end time and auto-increment columns are required. Either one missing aborts the
        // rollup before a connection is opened.
        Column endTimeColumn = table.getColumn(table.getEndTimeColumn());
        if (endTimeColumn == null) {
            CAT.log("endTimeColumnNotFound",
                    new Object[]{policy.getName(),
                                 table.getName(),
                                 table.getEndTimeColumn()});
            throw new RuntimeException("End time column not found");
        }
        Column autoIncrementColumn = table.getColumn(table.getAutoIncrementColumn());
        if (autoIncrementColumn == null) {
            CAT.log("autoIncrementColumnNotFound",
                    new Object[]{policy.getName(),
                                 table.getName(),
                                 table.getAutoIncrementColumn()});
            throw new RuntimeException("Autoincrement column not found");
        }

        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = mDataSource.getConnection();

            // periodStart is converted with the end time column's type because it is only compared
            // against that column.
            Object startTime = getEndTimeValue(conn,
                    policy,
                    endTimeColumn,
                    periodStart);
            Object endTime = getEndTimeValue(conn,
                    policy,
                    endTimeColumn,
                    periodEnd);

            // The highest existing ID in the window is captured before the insert. The purge then
            // deletes only rows up to this ID, which leaves both the new rollup rows and any rows
            // added meanwhile.
            Object maxID = getMaxID(conn,
                    policy,
                    startTime,
                    endTime,
                    endTimeColumn,
                    autoIncrementColumn);
            if (maxID == null) {
                // A null MAX means the window holds no rows. Nothing is inserted or purged, and
                // null is returned.
                return null;
            }

            String sql = produceRollupSQL(conn,
                    policy,
                    startTimeColumn,
                    endTimeColumn,
                    autoIncrementColumn);

            pstmt = conn.prepareStatement(sql);
            int index = 1;
            // The bind order must match produceRollupSQL. The optional start time comes first in
            // the select list, then the end time in the select list, then the WHERE lower and
            // upper bounds. With a start column this gives four binds: start, end, start, end.
            if (startTimeColumn != null) {
                pstmt.setObject(index++, startTime);
            }
            pstmt.setObject(index++, endTime);
            // The second start/end pair fills the WHERE end > ? AND end <= ? of the inner select.
            pstmt.setObject(index++, startTime);
            pstmt.setObject(index++, endTime);

            pstmt.execute();

            // The insert and the delete share one connection. Whether they commit together depends
            // on the data source's commit settings.
            return purgeData(conn, policy, startTime, endTime, maxID);
        } catch (SQLException sqle) {
            // Both an insert failure and a delete failure come here; the rollback undoes whatever
            // that connection has not committed.
            JDBCHelper.rollback(conn);
            CAT.errorUnexpected("Failed to roll-up records.", sqle);
            return null;
        } finally {
            JDBCHelper.cleanUp(pstmt);
            JDBCHelper.cleanUp(conn);
        }
    }

    /**
     * This method determines the type of time parameter based on the column
     * provided.  The column type must be supported by this method.
     *
     * @param conn The connection to use to communicate with the database.
     * @param endTimeColumn The column containing the end time.
     * @param timestamp The value to convert.
     *
     * @return An object suitable for use as a bind variable in a SQL statement.
     *
     * @throws SQLException The method will throw an SQLException if a SQL error
     *                      occurs determining the column type.
     */
    private Object getEndTimeValue(Connection conn,
                                   GroupingPolicy policy,
                                   Column endTimeColumn,
                                   long timestamp)
            throws SQLException {
        // The millisecond value is shaped to the column's JDBC type. For example, 1000 becomes
        // Timestamp(1000) for TIMESTAMP, Long 1000 for BIGINT, or Date(1000) for DATE.
        int colType = getSQLType(conn, getTable(policy), endTimeColumn);

        // Convert the timestamp to a bind value.
        Object val = null;
        switch (colType) {
            case Types.TIMESTAMP:
                val = new Timestamp(timestamp);
                break;
            case Types.BIGINT:
                val = new Long(timestamp);
                break;
            case Types.DATE:
                val = new Date(timestamp);
                break;
            default:
                CAT.log("unsupportedSqlType",
                        new Object[]{policy.getName(),
                                     policy.getTableName(),
                                     endTimeColumn.getName(),
                                     Integer.valueOf(colType)});
                // Any other column type aborts the operation. Only TIMESTAMP, BIGINT and DATE are
                // accepted as end time columns.
                throw new RuntimeException("Unsupported column type");
        }
        return val;
    }

    /**
     * This method gets the maximum primary key value in the specified
     * rollup table for the specified period.
     *
     * @param conn The connection to use to talk to the database.
     * @param policy The policy being managed.
     * @param periodStart The start time (exclusive).
     * @param periodEnd The end time (inclusive).
     * @param endTimeColumn The column in the rollup table containing the
     *                      end time for the period.
     * @param autoIncrementColumn The column in the rollup table containing
     *                            the auto-increment ID.
     */
    protected Object getMaxID(Connection conn,
                           GroupingPolicy policy,
                           Object periodStart,
                           Object periodEnd,
                           Column endTimeColumn,
                           Column autoIncrementColumn)
            throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            Table table = getTable(policy);
            // This uses the same (start, end] window and discriminator as the purge, so the
            // captured ID covers exactly the rows that will be deleted.
            String sql =
                    "SELECT MAX(" + autoIncrementColumn.getName() + ")" +
                    "  FROM " + table.getName() +
                    " WHERE " + table.getEndTimeColumn() + " > ?" +
                    "   AND " + table.getEndTimeColumn() + " <= ?";
            if (policy.getDiscriminator() != null) {
                sql += " AND " + policy.getDiscriminator();
            }
            pstmt = conn.prepareStatement(sql);
            pstmt.setObject(1, periodStart);
            pstmt.setObject(2, periodEnd);

            if (Debug.DEBUG && Debug.DEBUG_LEVEL > 1) {
                CAT.debug(sql + " bind variables = [" + periodStart + ", " +
                        periodEnd + "]");
            }

            rs = pstmt.executeQuery();
            if (rs.next()) {
                // This is null when no rows match, because MAX over an empty set still returns one
                // row holding NULL.
                return rs.getObject(1);
            } else {
                // The MAX query should always return a row, so getting
                // here is unexpected.
                CAT.log("unableToDetermineMaxId",
                        new Object[]{table.getName(),
                                     policy.getName()});
                throw new RuntimeException("Unable to determine max ID value.");
            }
        } finally {
            JDBCHelper.cleanUp(pstmt, rs);
        }
    }

    /**
     * This method creates the SQL for use in rolling up records in the source
     * table into the target rollup table based on the policy.
     *
     * @param conn The connection to use to communicate with the database.
     * @param policy The policy for which statement should be generated.
     * @param startTimeColumn The start time column in the rollup table.
     * @param endTimeColumn The end time column in the rollup table.
     * @param autoIncrementColumn The column in the rollup table containing
     *                            the auto-generated ID.
     *
     * @return A statement which can be executed for a particular time range
     *         to roll-up a set of records based on the policy.
     */
    private String produceRollupSQL(Connection conn,
                                    GroupingPolicy policy,
                                    Column startTimeColumn,
                                    Column endTimeColumn,
                                    Column autoIncrementColumn)
            throws SQLException {
        Table table = getTable(policy);
        StringBuilder sql = new StringBuilder();
        // Rows are inserted into the same table they are selected from. This is why purging is
        // limited by the max ID.
        sql.append("INSERT INTO ").append(policy.getTableName());
        sql.append("(");
        boolean isFirst = true;
        // The ID column is listed only when it has an SQL expression. Otherwise the database is
        // left to generate it.
        if (autoIncrementColumn != null &&
                autoIncrementColumn.getSqlExpression() != null) {
            sql.append(autoIncrementColumn.getName());
            isFirst = false;
        }
        if (startTimeColumn != null) {
            sql.append(isFirst ? "" : ", ").append(startTimeColumn.getName());
            isFirst = false;
        }
        // Get the names of the columns in the source table which should be
        // placed in the rollup table.
        for (Column col : table.getColumns()) {
            // The column list must have the same order and count as the select list built in the
            // second loop: ID, start time, then all other columns in table order.
            if (!col.equals(autoIncrementColumn) && !col.equals(startTimeColumn)) {
                if (!isFirst) {
                    sql.append(", ");
                    isFirst = false;
                }
                sql.append(col.getName());
                isFirst = false;
            }
        }
        sql.append(") SELECT ");
        // When an ID expression exists, the grouped select is wrapped as subquery "rollupdata".
        // The ID expression is then evaluated once per aggregated row, outside the GROUP BY.
        if (autoIncrementColumn != null &&
                autoIncrementColumn.getSqlExpression() != null) {
            sql.append("(").append(autoIncrementColumn.getSqlExpression());
            sql.append("), rollupdata.* FROM ( SELECT ");
        }

        // Scan the columns in the rollup table and get the values of those
        // columns from the source table to place in the rollup table.
        List<Column> groupByCols = new ArrayList<Column>();
        isFirst = true;
        int index = 1;
        if (startTimeColumn != null) {
            // This placeholder comes first among the bind variables and is bound to the period
            // start in rollupData.
            addCastBindVariable(sql, conn, policy, startTimeColumn);
            isFirst = false;
        }
        // This loop must skip the same columns as the column-list loop above, or the INSERT and
        // SELECT lists will no longer line up.
        for (Column col : table.getColumns()) {
            if (!col.equals(autoIncrementColumn) && !col.equals(startTimeColumn)) {
                if (!isFirst) {
                    sql.append(", ");
                    isFirst = false;
                }

                ColumnMapping mapping = policy.getColumnMapping(col.getName());
                // The end time column becomes a bind variable, so every rollup row gets the period
                // end as its end time.
                if (col.equals(endTimeColumn)) {
                    // Get the end time for the period.
                    addCastBindVariable(sql, conn, policy, endTimeColumn);
                } else if (mapping != null && mapping.isIdentity()) {
                    // Get any attributes which are marked as identity fields.
                    sql.append(col.getName());
                    // Identity columns are the grouping key. One rollup row is produced for each
                    // distinct combination of their values.
                    groupByCols.add(col);

                } else if (col.getSqlExpression() != null) {
                    // Derived columns.
                    sql.append("(").append(col.getSqlExpression()).append(")");
                } else {
                    // Add an expression to aggregately compute the metric.
                    appendAggregationExpression(sql, policy, col);
                }
                isFirst = false;
                index++;
            }
        }

        sql.append(" FROM ").append(policy.getTableName());
        // These two placeholders are the last bind variables, bound to start and end in
        // rollupData.
        sql.append(" WHERE ").append(endTimeColumn.getName()).append(" > ?");
        sql.append(" AND ").append(endTimeColumn.getName()).append(" <= ?");
        if (policy.getDiscriminator() != null) {
            sql.append(" AND ").append(policy.getDiscriminator());
        }

        // Group by only if there are grouping columns.
        if (! groupByCols.isEmpty()) {
            sql.append(" GROUP BY ");
            for (int i = 0; i < groupByCols.size(); i++) {
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(groupByCols.get(i).getName());
            }
        }
        if (autoIncrementColumn != null &&
                autoIncrementColumn.getSqlExpression() != null) {
            // This closes the subquery opened after the ID expression. The alias is required for
            // "rollupdata.*".
            sql.append(") rollupdata");
        }
        String result = sql.toString();
        if (Debug.DEBUG) {
            CAT.debug(result);
        }

        return result;
    }

    /**
     * This method adds the bind variable, with a cast to the column type
     * when constants must be cast.
     *
     * @param sql The StringBuilder to which the cast should be appended.  The
     *            Method should always add "?" to the StringBuilder.
     * @param conn The connection to use to determine the database type.
     * @param policy The policy containing the column being cast.
     * @param column The column being cast.
     *
     * @throws SQLException A SQLException is thrown if an error occurs determining
     *                      the column data type.
     */
    private void addCastBindVariable(StringBuilder sql,
                                     Connection conn,
                                     GroupingPolicy policy,
                                     Column column)
            throws SQLException {
        // Only need to produce a cast if the database is Derby.
        if (!mCastConstants) {
            // An untyped "?" in a select list gets no cast on databases other than Derby.
            sql.append("?");
            return;
        }

        // The method must determine the column data type if the current
        // database is Derby.
        int sqlType = getSQLType(conn, getTable(policy), column);
        // Derby needs a type for a bare parameter in a select list, so the column's own type is
        // used. Types not listed here fall back to an uncast "?".
        switch (sqlType) {
            case Types.INTEGER:
                sql.append("CAST(? AS INTEGER)");
                break;
            case Types.DATE:
                sql.append("CAST(? AS DATE)");
                break;
            case Types.DECIMAL:
                sql.append("CAST(? AS DECIMAL)");
                break;
            case Types.BIGINT:
                sql.append("CAST(? AS BIGINT)");
                break;
            case Types.TIMESTAMP:
                sql.append("CAST(? AS TIMESTAMP)");
                break;
            case Types.TIME:
                sql.append("CAST(? AS TIME)");
                break;
            case Types.FLOAT:
                sql.append("CAST(? AS FLOAT)");
                break;
            default:
                sql.append("?");
                break;
        }
    }
    
    /**
     * Add an expression to aggregate the metric for the purpose
     * of rolling up the data.
     * 
     * @param sql The StringBuilder to which the expression
     *            will be appended.
     * @param policy The policy being processed.
     * @param col The metric column being aggregated.
     */
    private void appendAggregationExpression(StringBuilder sql,
                                             GroupingPolicy policy,
                                             Column col) {
        // If the column has an aggregation predefined, use it.  Otherwise,
        // check the configured mapping.  If nothing is found, MIN() is used.
        if (col.getAggregationFunction() != null) {
            // A column-level aggregation function takes precedence over the policy mapping and is
            // used verbatim as a function name.
            sql.append(col.getAggregationFunction())
                    .append("(").append(col.getName()).append(")");
        } else {
            ColumnMapping mapping = policy.getColumnMapping(col.getName());
            if (mapping != null) {
                if (mapping.getAggregation() != null) {
                    appendMetricAggregationExpression(sql, policy, col, mapping);
                } else {
                    // A mapping with no aggregation, or no mapping at all, falls back to MIN.
                    sql.append("MIN(").append(col.getName()).append(")");
                }
            } else {
                // If the column mapping is missing, use MIN(column).
                sql.append("MIN(").append(col.getName()).append(")");
            }
        }
    }

    /**
     * @param sql The StringBuilder to which the expression
     *            will be appended.
     * @param policy The policy being processed.
     * @param col The metric column being aggregated.
     * @param mapping The mapping associated with column.  The mapping
     *                must not be null.
     */
    private void appendMetricAggregationExpression(StringBuilder sql,
                                                   GroupingPolicy policy,
                                                   Column col,
                                                   ColumnMapping mapping) {
        // Determine the aggregation required based on the metric's aggregation
        // type.
        switch (mapping.getAggregation()) {
            case SUM:
                sql.append("SUM(").append(col.getName()).append(")");
                break;
            case MIN:
                sql.append("MIN(").append(col.getName()).append(")");
                break;
            case MAX:
                sql.append("MAX(").append(col.getName()).append(")");
                break;
            // Sums of squares and counts are additive across rows, so rolling them up uses SUM.
            // For example, counts 3 and 4 become 7.
            case SUMSQUARES:
                sql.append("SUM(").append(col.getName()).append(")");
                break;
            case AVG:
                handleAverage(sql, policy, col, mapping);
                break;
            case COUNT:
                sql.append("SUM(").append(col.getName()).append(")");
                break;
            case STDDEV:
                handleStdDev(sql, policy, col, mapping);
                break;
            // Any other aggregation value appends nothing. That would leave an empty entry in the
            // select list.
            default:
                // Other aggregations add no expression.
                break;
        }
    }

    /**
     * Appends an expression to average the values for a particular metric.
     *
     * @param sql The StringBuilder to which the expression
     *            will be appended.
     * @param policy The policy being processed.
     * @param col The metric column being averaged.
     * @param mapping The mapping associated with column.
     */
    private void handleAverage(StringBuilder sql,
                               GroupingPolicy policy,
                               Column col,
                               ColumnMapping mapping) {
        // If the mapping is an average, the column containing
        // the count and sum must be found.  If those columns
        // cannot be found, use the AVG() SQL function.
        String metric = mapping.getObservationAlias();
        if (metric == null) {
            metric = mapping.getObservationProperty();
            if (metric == null) {
                // If the column mapping is missing, use AVG(column).
                sql.append("AVG(").append(col.getName()).append(")");
                return;
            }
        }
        // A weighted average needs both the SUM and the COUNT columns of the same metric.
        EnumMap<Aggregation, String> cols = getMetricColumns(policy, metric);
        if (cols.get(Aggregation.SUM) != null &&
            cols.get(Aggregation.COUNT) != null) {
            // If column mappings with aggregations of SUM and COUNT are
            // located on the same observation property, use sum / count.
            sql.append("SUM(").append(cols.get(Aggregation.SUM)).append(") / ");
            // The average is recomputed from the totals rather than averaging the averages. For
            // example, sums 10 and 20 with counts 1 and 3 give 30/4 = 7.5, not (10+5)/2.
            sql.append("SUM(").append(cols.get(Aggregation.COUNT)).append(")");
        } else {
            // Use AVG(col).
            sql.append("AVG(").append(col.getName()).append(")");
        }
    }

    /**
     * Appends an expression to compute the standard deviation of
     * a particular metric.
     *
     * @param sql The StringBuilder to which the expression
     *            will be appended.
     * @param policy The policy being processed.
     * @param col The metric column being standard deviated.
     * @param mapping The mapping associated with column.
     */
    private void handleStdDev(StringBuilder sql,
                              GroupingPolicy policy,
                              Column col,
                              ColumnMapping mapping) {
        // In order to perform the standard deviation aggregation, the
        // fields SUMSQUARES, COUNT, and either AVG or SUM must be located
        // in the mappings.  If those fields are not available, use the
        // AVG(column).
        String metric = mapping.getObservationAlias();
        if (metric == null) {
            metric = mapping.getObservationProperty();
            if (metric == null) {
                // If the column mapping is missing, use AVG(column).
                sql.append("AVG(").append(col.getName()).append(")");
                return;
            }
        }
        // The standard deviation is rebuilt from the additive totals of the same metric. If any
        // required total is missing, it falls back to AVG(col).
        EnumMap<Aggregation, String> cols = getMetricColumns(policy, metric);
        if (cols.get(Aggregation.SUMSQUARES) != null &&
            cols.get(Aggregation.COUNT) != null &&
            (cols.get(Aggregation.AVG) != null ||
             cols.get(Aggregation.SUM) != null)) {
            String avgExpr = null;
            if (cols.get(Aggregation.SUM) != null) {
                // The mean is preferably the weighted SUM/COUNT. AVG of the stored averages is
                // used only when there is no SUM column.
                avgExpr = "(SUM(" + cols.get(Aggregation.SUM) + ") / " +
                          "SUM(" + cols.get(Aggregation.COUNT) + "))";
            } else {
                avgExpr = "AVG(" + cols.get(Aggregation.AVG) + ")";
            }

            // SQRT(ABS((sumsquares / count) - (avg * avg))).
            sql.append("SQRT(ABS((");
            sql.append("SUM(").append(cols.get(Aggregation.SUMSQUARES)).append(")");
            sql.append(" / SUM(").append(cols.get(Aggregation.COUNT)).append(")");
            sql.append(") - (")
               .append(avgExpr).append(" * ").append(avgExpr)
               .append(")))");
        } else {
            sql.append("AVG(").append(col.getName()).append(")");
        }
    }

    /**
     * This method retrieves the columns mapped to the specified metric.
     *
     * @param policy The policy being processed.
     * @param observationName The name of the metric or observation property, whichever
     *                        is used in the ColumnMapping for the metric  The returned
     *                        Map of colunns uses the metric's aggregation type as the
     *                        map key.
     *
     * @return EnumMap containing the aggregation and column names for the metric's
     *                 columns in the rollup table.
     */
    private EnumMap<Aggregation, String> getMetricColumns(GroupingPolicy policy,
                                                          String observationName) {
        // An EnumMap iterates in enum declaration order. retrieve and readValue depend on this to
        // match select columns to result indexes.
        EnumMap<Aggregation, String> cols = new EnumMap<Aggregation, String>(Aggregation.class);
        for (ColumnMapping colMap : policy.getColumnMappings()) {
            // The alias takes precedence over the property, the same rule used by handleAverage
            // and handleStdDev.
            String columnMetric = colMap.getObservationAlias();
            if (columnMetric == null) {
                columnMetric = colMap.getObservationProperty();
            }
            if (observationName.equals(columnMetric) &&
                colMap.getAggregation() != null) {
                // If two mappings share an aggregation for one metric, the later mapping's column
                // replaces the earlier one.
                cols.put(colMap.getAggregation(), colMap.getColumnName());
            }
        }
        return cols;
    }

    /**
     * This retrieves data for a particular reading from a persistence policy.
     *
     * @param observation The observation property being read.
     * @param identityValues The values for the mapped identity attributes, keyed
     *                       by column name.
     * @param startTime The start time required in results.
     * @param endTime The end time required in results.
     * @param granularity The unit of the values.  Queries that specify a
     *                    granularity of ZERO indicate that all data should
     *                    be returned; Long.MAX_VALUE aggregates all data
     *                    into a single value.
     *
     * @return The observed values.
     */
    public List<ObservedValue> retrieve(GroupingPolicy policy,
                                        String observation,
                                        Map<String, Object> identityValues,
                                        Timestamp startTime,
                                        Timestamp endTime,
                                        long granularity)
            throws IncompleteMappingException {
        Connection conn = null;
        try {
            conn = mDataSource.getConnection();

            // Get the end time column for the table and convert the
            // end time specified to the range type for the column.
            Table table = getTable(policy);
            String endTimeCol = table.getEndTimeColumn();
            Column column = table.getColumn(endTimeCol);
            if (column == null) {
                CAT.log("endTimeColumnNotFound",
                        new Object[]{policy.getName(),
                                     policy.getTableName(),
                                     endTimeCol});
                throw new RuntimeException("End time column not found");
            }

            // Both bounds are converted with the end time column's type, because retrieval filters
            // only on that column.
            Object startTimeVal =
                    getEndTimeValue(conn, policy, column, startTime.getTime());
            Object endTimeVal =
                    getEndTimeValue(conn, policy, column, endTime.getTime());
            List<ObservedValue> values =
                    retrieve(conn, policy, column, true, observation, identityValues,
                             startTimeVal, endTimeVal);

            // Zero returns the raw rows. Long.MAX_VALUE collapses them into one value for the
            // whole range. Any other value buckets them by that granularity.
            if (granularity == 0) {
                return values;
            } else if (granularity == Long.MAX_VALUE) {
                ObservedValue agg =
                        MetricHelper.aggregate(startTime,
                                               endTime,
                                               values,
                                               mCanonicalFactory);

                // Replace the values with the single aggregate value.
                values.clear();
                // The list returned by the inner retrieve is reused for the single aggregate.
                values.add(agg);
                return values;
            } else {
                return MetricHelper.aggregate(startTime,
                                              endTime,
                                              granularity,
                                              values,
                                              mCanonicalFactory);
            }
        } catch (SQLException sqle) {
            JDBCHelper.rollback(conn);
            CAT.errorUnexpected("Failed to convert end time.", sqle);
            // A SQL failure returns null rather than an empty list.
            return null;
        } finally {
            JDBCHelper.cleanUp(conn);
        }
    }

    /**
     * This method retrieves the data for the specified observation and time range.
     *
     * @param conn The connection to the database.
     * @param policy The policy being processed.
     * @param endTimeColumn The column containing the end time.
     * @param castConstants Not used.
     * @param observation The observation being fetched.
     * @param identityValues The values for the mapped identity attributes, keyed
     *                       by column name.
     * @param startTime The start time.
     * @param endTime The end time.
     *
     * @return The observed values for each row.
     */
    private List<ObservedValue> retrieve(Connection conn,
                                         GroupingPolicy policy,
                                         Column endTimeColumn,
                                         boolean castConstants,
                                         String observation,
                                         Map<String, Object> identityValues,
                                         Object startTime,
                                         Object endTime)
            throws SQLException, IncompleteMappingException {
        Table table = getTable(policy);
        EnumMap<Aggregation, String> cols = getMetricColumns(policy, observation);

        StringBuilder buf = new StringBuilder();

        // Select the start time, end time, and metric columns.
        buf.append("SELECT ");
        if (table.getStartTimeColumn() != null) {
            buf.append(table.getStartTimeColumn()).append(", ");
        }
        buf.append(table.getEndTimeColumn()).append(", ");
        // Metric columns are emitted in enum order, which is the same order readValue reads them.
        for (String colName : cols.values()) {
            buf.append(colName).append(", ");
        }
        // Removes the trailing ", " left by the loop. If there are no metric columns, this removes
        // the separator after the end time column.
        buf.setLength(buf.length() - 2);
        buf.append(" FROM ").append(table.getName());
        buf.append(" WHERE ").append(endTimeColumn.getName()).append(" > ? ");
        buf.append(" AND ").append(endTimeColumn.getName()).append(" <= ? ");
        // The keySet and values views of one unmodified map iterate in the same order, so each "=
        // ?" matches its value when binding below.
        for (String identityCol : identityValues.keySet()) {
            buf.append(" AND ").append(identityCol).append(" = ? ");
        }
        if (policy.getDiscriminator() != null) {
            // The discriminator is raw SQL with no placeholder, so it does not affect the bind
            // indexes.
            buf.append(" AND ").append(policy.getDiscriminator());
        }

        // The SQL is captured before the debug parameters are appended to the same buffer.
        String sql = buf.toString();

        if (Debug.DEBUG) {
            buf.append(" Parameters = [").append(startTime).append(", ");
            buf.append(endTime).append(", ").append(identityValues.values());
            buf.append("]");

            CAT.debug(buf.toString());
        }
        
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = conn.prepareStatement(sql);

            int index = 1;
            // Update the bind variables.
            pstmt.setObject(index++, startTime);
            pstmt.setObject(index++, endTime);
            for (Object identityParam : identityValues.values()) {
                pstmt.setObject(index++, identityParam);
            }

            List<ObservedValue> results = new ArrayList<ObservedValue>();

            rs = pstmt.executeQuery();
            while (rs.next()) {
                results.add(readValue(rs, policy, observation, cols));
            }
            return results;
        } finally {
            JDBCHelper.cleanUp(pstmt, rs);
        }
    }

    /**
     * This method reads the observed value from the database.
     *
     * @param rs The ResultSet containing the data.  The caller must
     *           manage the ResultSet.
     * @param policy The policy being processed.
     * @param observation The observation being fetched.
     * @param cols The columns with the metric data.
     *
     * @return The observed and values.
     *
     * @throws SQLException A SQLException may be thrown when reading the values
     *                      from the result set.
     * @throws IncompleteMappingException The method throws this exception if the
     *                                    count is zero and the AVG is Double.NaN.
     */
    private ObservedValue readValue(ResultSet rs,
                                    GroupingPolicy policy,
                                    String observation,
                                    EnumMap<Aggregation, String> cols)
            throws SQLException, IncompleteMappingException {
        ObservedValue value = mCanonicalFactory.createObservedValue();

        int index = 1;
        if (getTable(policy).getStartTimeColumn() != null) {
            // A null start time becomes Long.MIN_VALUE, which is replaced below.
            value.setPeriodStart(getTimestamp(rs.getObject(index++)));
        }
        value.setPeriodEnd(getTimestamp(rs.getObject(index++)));
        if (value.getPeriodStart() == Long.MIN_VALUE) {
            // With no start time, the start is set equal to the end, so the sampled period is 0.
            value.setPeriodStart(value.getPeriodEnd());
        }
        value.setSampledPeriod(value.getPeriodEnd() - value.getPeriodStart());

        MetricSummary metric = mCanonicalFactory.createMetricSummary();
        double val;
        for (Aggregation agg : cols.keySet()) {
            // A NULL column is read as 0.0 by getDouble.
            val = rs.getDouble(index++);
            switch (agg) {
                case SUM:
                     metric.setSum(val);
                    break;
                case SUMSQUARES:
                     metric.setSumSquares(val);
                    break;
                case AVG:
                     metric.setAvg(val);
                    break;
                case COUNT:
                     // The count is stored as a double in the rollup, so it is truncated to a long
                     // here.
                     metric.setCount((long) val);
                        break;
                case MIN:
                     metric.setMin(val);
                    break;
                case MAX:
                     metric.setMax(val);
                    break;
                case STDDEV:
                     metric.setStdDev(val);
                    break;
            }
        }

        // A count of 0 also results when the metric has no COUNT column. Such a value can only be
        // built from its average.
        if (metric.getCount() == 0) {
            // If count is zero, ensure that an average value is
            // available.  If not, incomplete mapping exception
            // must be thrown.
            if (Double.isNaN(metric.getAvg())) {
                CAT.log("incompleteMetric",
                        new Object[]{policy.getName(),
                                     observation});
                throw new IncompleteMappingException("Incomplete mapping");
            } else {
                // The count is zero, so create the new metric using the average.
                metric = mCanonicalFactory.createMetricSummary(metric.getAvg());
            }
        } else {
            // If the count in non-zero, fill in the statistic values from those
            // available.
            MetricHelper.populateMissingFields(metric);
        }
        value.setValue(metric);

        return value;
    }

    /**
     * Convert the timestamp value to a long.  The parameter may
     * be a Timestamp, Long, or Date; null yields Long.MIN_VALUE.
     * 
     * @param timestamp The timestamp to convert.
     */
    private long getTimestamp(Object timestamp) {
        if (timestamp instanceof Timestamp) {
            return ((Timestamp) timestamp).getTime();
        } else if (timestamp instanceof Long) {
            return (Long) timestamp;
        } else if (timestamp instanceof Date) {
            return ((Date) timestamp).getTime();
        } else if (timestamp == null) {
            // Null maps to Long.MIN_VALUE, the sentinel that readValue checks for.
            return Long.MIN_VALUE;
        } else {
            CAT.log("valueNotTimestamp", new Object[]{timestamp.getClass().getName()});
            // Only Timestamp, Long and Date are accepted. Any other type aborts the read.
            throw new RuntimeException("Value not timestamp compatible.");
        }
    }
}
