/*
 * Stores serialized observation values in BLOB columns and reads them back, switching column names
 * and SQL between the current ob_ tables and the legacy binary_observation bo_ table. On write,
 * persistObservations serializes each value; for a data object whose type, or nearest annotated
 * supertype, carries LoadLazily as true, it also stores a root copy that holds only the
 * non-DataObject properties. On read, the queries return the root when there is one, plus a flag,
 * and readObservedValue attaches a LazyLoadHandler built from the delegate, the table name and the
 * row id. loadValue and loadRawValue read the full ob_value by that same pair. startService must
 * run before any write, because it resolves the annotation and builds the cache that getRoot
 * reads; it also publishes the handler in SerializableObservationSupport.sInstance until
 * stopService clears it.
 */
package com.raldaro.nitro.service.persistence.obs.handler;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.data.ObservationInitializer;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTable;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTimeslice;
import com.raldaro.nitro.service.topology.TopologyTypeChangeNotification;
import com.raldaro.nitro.service.topology.provider.wcfsdo.DataObjectImpl;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.service.util.ObjectCloner;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.Type;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

/**
 * Observation handler which serializes POJO observations into a BLOB.
 *
 */

public class SerializableObservationHandler extends NonAggregatableObservationHandler implements SerializableObservationHandlerMBean, SerializableObservationSupport {
    private static final LogCategory CAT = LogCategory.getInstance(SerializableObservationHandler.class);

    /**
     * Every column-name override and SQL builder picks the bo_ schema only on an exact,
     * case-sensitive match with this name.
     */
    private static final String LEGACY_TABLE = "binary_observation";
    /**
     * Columns for current tables: the root BLOB first, then the full value; returned by
     * getValueColumns.
     */
    private static final String[] VALUE_COLUMNS = new String[] {"ob_root","ob_value"};
    private static final String[] LEGACY_VALUE_COLUMNS = new String[] {"bo_value"};

    /**
     * Optional; while it is null, loaded values are returned without running any initializer.
     */
    private ObservationInitializer mObservationInitializer;

    /**
     * Passed into every LazyLoadHandler that readObservedValue creates; handlers built before
     * setLazyLoadDelegate runs receive null.
     */
    private SerializableObservationHandlerMBean mLazyLoadDelegate;

    protected TopologyType mLazyLoadAnnotation;
    /**
     * Maps each concrete type to whether it loads lazily, so the supertype walk runs once per
     * type; cleared entirely on any topology type change so results from edited annotations are
     * not reused.
     */
    protected Map<TopologyType, Boolean> mLazilyLoadedTypes;
    protected NotificationListener mTopologyTypeChangeListener;

    {
        // Set in an instance initializer so the inherited column fields hold ob_ names before any
        // constructor body runs; the overrides below replace only the object id, observation id
        // and end time columns, and only for the legacy table.
        mObjectIDCol = "ob_object_id";
        mPropertyIDCol = "ob_observation_id";
        mStartTimeCol = "ob_start_time";
        mEndTimeCol = "ob_end_time";
        mSampledPeriodCol = "ob_sampled_period";
    }

    public void setObservationInitializer(final ObservationInitializer observationInitializer){
        mObservationInitializer = observationInitializer;
    }

    /**
     * A null table falls through to the current column name, as it does in the two overrides
     * below.
     */
    @Override
    protected String getObjectIdColumn(ObservationTable table) {
        String objectIdCol;

        // Check for the legacy table...
        if (table != null && LEGACY_TABLE.equals(table.getName())) {
            objectIdCol = "bo_object_id";
        } else {
            objectIdCol = mObjectIDCol;
        }

        return objectIdCol;
    }

    @Override
    protected String getObservationIdColumn(ObservationTable table) {
        String propIdCol;

        // Check for the legacy table...
        if (table != null && LEGACY_TABLE.equals(table.getName())) {
            propIdCol = "bo_observation_id";
        } else {
            propIdCol = mPropertyIDCol;
        }

        return propIdCol;
    }

    @Override
    protected String getEndTimeColumn(ObservationTable table) {
        String endTimeCol;

        // Check for the legacy table...
        if (table != null && LEGACY_TABLE.equals(table.getName())) {
            endTimeCol = "bo_end_time";
        } else {
            endTimeCol = mEndTimeCol;
        }

        return endTimeCol;
    }

    @Override
    protected void startService() throws Exception {
        super.startService();

        // Resolved once here; getRoot compares each type's annotations against this instance.
        mLazyLoadAnnotation = mTopologyService.getType("LoadLazily");
        mLazilyLoadedTypes = new ConcurrentHashMap<TopologyType, Boolean>(4);

        // Any type change may add or remove the annotation anywhere in a hierarchy, so the whole
        // cache is dropped rather than a single entry.
        mTopologyTypeChangeListener = new NotificationListener() {
            @Override
            public void handleNotification(Notification n, Object handback) {
                mLazilyLoadedTypes.clear();
            }
        };
        // The filter passes only TopologyTypeChangeNotification, so other topology notifications
        // leave the cache intact.
        mTopologyService.addNotificationListener(
                mTopologyTypeChangeListener,
                new NotificationFilter() {

                    @Override
                    public boolean isNotificationEnabled(Notification n) {
                        return n instanceof TopologyTypeChangeNotification;
                    }
                },
                null);

        // Published last, after the cache and listener exist, so callers that reach the handler
        // through the interface slot find it fully started.
        SerializableObservationSupport.sInstance.set(this);
    }

    @Override
    protected void stopService() throws Exception {
        // Unpublished before the listener is removed and before the parent stops, so no new
        // callers find a handler that is shutting down.
        SerializableObservationSupport.sInstance.set(null);
        mTopologyService.removeNotificationListener(mTopologyTypeChangeListener);

        super.stopService();
    }

    /**
     * The pattern pads the sequence number to at least four digits, e.g. 7 gives
     * i_ob_obj_type_time_0007 and 12345 gives i_ob_obj_type_time_12345.
     */
    @Override
    protected String getIndexName(ObservationTable table) {
        return MessageFormat.format("i_ob_obj_type_time_{0,number,0000}", table.getSequenceNumber());
    }

    /**
     * Always writes ob_ column names, so the target must be a current table; the whole list goes
     * out as one JDBC batch in a single executeBatch call.
     */
    @Override
    protected void persistObservations(Connection conn, ObservationTable table, List<ObservationData> batch) throws SQLException {
        PreparedStatement pstmt = null;
        try {
            String insertSql = "INSERT INTO " + table.getName() + " ( " +
                           "\t\t " + "\tob_object_id, " +
                           "\t\t " + "\tob_observation_id, " +
                           "\t\t " + "\tob_start_time, " +
                           "\t\t " + "\tob_end_time, " +
                           "\t\t " + "\tob_sampled_period, " +
                           "\t\t " + "\tob_root, " +
                           "\t\t " + "\tob_value " +
                           ") VALUES (?, ?, ?, ?, ?, ?, ?)";
            pstmt = conn.prepareStatement(insertSql);

            CAT.debug("Adding batches...");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            for (ObservationData observation : batch) {
                ObservedValue obsVal = observation.getValue();
                // Parameter positions 1 to 7 follow the column list of the INSERT above.
                pstmt.setLong(1, observation.mTopologyObject.getObjectID());
                pstmt.setLong(2, observation.mObservationProperty.getPropertyID());
                pstmt.setLong(3, obsVal.getPeriodStart());
                pstmt.setLong(4, obsVal.getPeriodEnd());
                pstmt.setLong(5, obsVal.getSampledPeriod());
                // getRoot returns null for values that are not lazily loaded, so ob_root becomes
                // SQL NULL, which the read queries treat as having no root.
                setBinaryStream(pstmt, 6, baos, observation.getObservationProperty(), getRoot(obsVal.getValue()));
                setBinaryStream(pstmt, 7, baos, observation.getObservationProperty(), obsVal.getValue());
                pstmt.addBatch();
            }
            CAT.debug("Executing batch...");
            pstmt.executeBatch();
            CAT.debug("Done.");
        } finally {
            JDBCHelper.cleanUp(pstmt);
        }
    }

    /**
     * Returns the root object for a data object whose type carries the
     * LoadLazily annotation, or null if there is no root.
     */
    private DataObject getRoot(Object value) {

        // If the observed type does not use the LoadLazily
        // annotation, then there is no root.
        if (value instanceof DataObject) {
            DataObject obj = (DataObject)value;
            TopologyType objType = obj.getType();
            // A cache hit skips the walk entirely; a miss walks from the object's own type upward.
            Boolean isLazilyLoaded = mLazilyLoadedTypes.get(objType);
            if (isLazilyLoaded == null) {
                TopologyType type = objType;
                // The first type in the chain that carries the annotation decides, true or false,
                // so a subtype annotated false turns off laziness that its parent enables.
                do {
                    if (type.getAnnotations().contains(mLazyLoadAnnotation)) {
                        isLazilyLoaded = (Boolean)type.getAnnotationValue(mLazyLoadAnnotation);
                        // an annotation without a value counts as true
                        if (isLazilyLoaded == null) {
                            isLazilyLoaded = Boolean.TRUE;
                        }
                    }
                    if (isLazilyLoaded != null) {
                        break;
                    }
                    // The cast assumes every supertype in the chain is a TopologyType.
                    type = (TopologyType)type.getSuperType();
                } while (type != null);

                // No annotated type in the chain means not lazy; false is cached too, so
                // unannotated types are not walked again until the next type change.
                if (isLazilyLoaded == null) {
                    isLazilyLoaded = Boolean.FALSE;
                }
                mLazilyLoadedTypes.put(objType, isLazilyLoaded);
            }
            if (isLazilyLoaded.booleanValue()) {
                try {
                    return createRootObject(obj);
                } catch (RuntimeException re) {
                    CAT.log("errorCreatingRootObject", new Object[] { objType.getName() }, re);
                }
            }
        }

        // No root
        return null;
    }

    /**
     * Create the data object which will be used as the root of the observation.
     * This implementation simply populates all properties that are not data objects.
     */
    private DataObject createRootObject(DataObject value) {
        // A fresh object of the same type; only the scalar properties copied below are set on it.
        DataObject root = mTopologyService.createDataObject(value.getType());

        for (Property prop : value.getType().getProperties()) {
            // Skips every property whose instance class is DataObject or a subtype, so nested
            // objects stay only in the full value; null values are not set, leaving the new
            // object's defaults.
            if (!DataObject.class.isAssignableFrom(prop.getType().getInstanceClass())) {
                Object propVal = value.get(prop);
                if (propVal != null) {
                    root.set(prop, propVal);
                }
            }
        }

        return root;
    }

    /**
     * Wraps the raw value in a new ObservedValue with only the value set, leaving period start,
     * end and sampled period at their defaults, before handing it to the initializer.
     */
    private void initialize(TopologyProperty property, Object value) {
        if(mObservationInitializer == null){
            return;
        }
        ObservedValue obsVal = mCanonicalFactory.createObservedValue();
        obsVal.setValue(value);
        mObservationInitializer.initialize(property,obsVal);
    }

    /**
     * Resolves the type and property by name, then follows the same no-op rule when no initializer
     * is set.
     */
    @Override
    public void initialize(String typeName, String property, Object value) {
        TopologyType type = mTopologyService.getType(typeName);
        TopologyProperty topologyProperty = (TopologyProperty)type.getProperty(property);
        initialize(topologyProperty,value);
    }

    /**
     * Same lookup as loadValue, but with initialization turned off, so the value comes back
     * exactly as deserialized.
     */
    @Override
    public DataObject loadRawValue(String typeName, String property, String tableName, String valueId){
        TopologyType type = mTopologyService.getType(typeName);
        TopologyProperty topologyProperty = (TopologyProperty)type.getProperty(property);
        return loadValueInternal(topologyProperty,tableName,valueId,false);
    }

    @Override
    public DataObject loadValue(TopologyProperty property, String tableName, String valueId){
        return loadValueInternal(property, tableName, valueId, true);
    }

    /**
     * The table name is checked first because it is concatenated into the SQL. Null is returned
     * when no row matches, on a SQLException (also counted in mExceptionCount), for a null or
     * unreadable BLOB, or when the value is not a DataObject. Only the first matching row is used.
     */
    public DataObject loadValueInternal(final TopologyProperty property, final String tableName, final String valueId, final boolean initialize) {
        if (!isTableName(tableName)) {
            throw new IllegalArgumentException("Invalid table name: " + tableName);
        }
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            conn = getConnection();
            String sql = null;
            // Current tables key on an integer ob_id, so a non-numeric valueId throws
            // NumberFormatException to the caller; the legacy table keys on a string bo_id.
            if(!LEGACY_TABLE.equals(tableName)){ // int value id
                sql = "SELECT ob_value " +
                      " FROM " + tableName +
                      " WHERE ob_id = ?";
                pstmt = conn.prepareStatement(sql);
                pstmt.setInt(1, Integer.parseInt(valueId));
            } else { // string value id
                sql = "SELECT bo_value " +
                      " FROM " + tableName +
                      " WHERE bo_id = ?";
                pstmt = conn.prepareStatement(sql);
                pstmt.setString(1, valueId);
            }
            rs = pstmt.executeQuery();
            if (rs.next()) {
                try {
                    // Reads ob_value or bo_value, never the root, so the caller gets the full
                    // object.
                    DataObject value = (DataObject)readObject(rs, 1);
                    if(initialize){
                        initialize(property,value);
                    }
                    return value;
                } catch (ClassCastException cce) {
                    CAT.errorUnexpected("Root object is not a DataObject.",cce);
                    return null;
                }
            }
        } catch (SQLException sqle) {
            CAT.log("errorLoadingValue", sqle);
            mExceptionCount.incrementAndGet();
            return null;
        } finally {
            JDBCHelper.cleanUp(conn, pstmt, rs);
        }

        return null;
    }

    /**
     * Accepts only letters, digits, underscore, dollar sign and dot, so a schema-qualified name
     * such as s.obs_0003 passes, while a name containing a space or semicolon fails at that
     * character; null or empty fails at once.
     */
    private static boolean isTableName(String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '.') {
                return false;
            }
        }
        return true;
    }

    /**
     * A null object binds SQL NULL. If serialization fails, the error is logged and NULL is bound
     * instead, so a single bad value does not abort the whole batch. The stream length is the full
     * byte array length, because available() on a ByteArrayInputStream returns the count of
     * remaining bytes.
     */
    private void setBinaryStream(PreparedStatement pstmt, int index, ByteArrayOutputStream baos, TopologyProperty prop, Object obj) throws SQLException {
        if (obj == null) {
            pstmt.setNull(index, Types.BLOB);
        } else {
            try {
                ObjectCloner.serialize(baos, obj, true);
                ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                pstmt.setBinaryStream(index, bais, bais.available());
            } catch (IOException e) {
                CAT.log("serializeObservationError", new Object[] { prop.getType().getName() }, e);
                pstmt.setNull(index, Types.BLOB);
            }
        }

    }

    /**
     * Expects the query layout built below: column 1 is the table id (not read here), 2 is the row
     * id read as a string, 3 to 5 are the times, 6 is the root flag and 7 is the root or value
     * BLOB.
     */
    private ObservedValue readObservedValue(String tableName, TopologyProperty property, ResultSet rs) throws SQLException {
        ObservedValue obsVal = mCanonicalFactory.createObservedValue();
        String valueId = rs.getString(2);
        obsVal.setPeriodStart(rs.getLong(3));
        obsVal.setPeriodEnd(rs.getLong(4));
        obsVal.setSampledPeriod(rs.getLong(5));
        boolean isRoot = rs.getBoolean(6);
        obsVal.setValue(readObject(rs, 7));

        // A root gets a lazy-load handler instead of running the initializer, and only when it is
        // a DataObjectImpl; a full value runs the initializer when one is set.
        if (isRoot) {
            Object root = obsVal.getValue();
            if (root instanceof DataObjectImpl) {
                ((DataObjectImpl)root).setHandler(new LazyLoadHandler(mLazyLoadDelegate, property, tableName, valueId));
            }
        } else if(mObservationInitializer != null) {
                mObservationInitializer.initialize(property,obsVal);
        }
        return obsVal;
    }

    private Object readObject(ResultSet rs, int index) throws SQLException {
        // wasNull must be checked after the get call, because it reports on the column that was
        // read last.
        InputStream is = rs.getBinaryStream(index);
        if (!rs.wasNull()) {
            try {
                return ObjectCloner.deserialize(is, true);
            } catch (IOException e) {
                CAT.log("deserializeObservationError", e);
                return null;
            } catch (ClassNotFoundException e) {
                CAT.log("deserializeObservationError", e);
                return null;
            }
        }
        return null;
    }

    /**
     * Builds one SELECT per table in the plan and joins them with UNION ALL into a single query.
     * Column 1 of each row carries that table's id, so addResults can route the row back to its
     * table. An empty plan runs no query and returns whatever the plan holds.
     */
    @Override
    protected List<ObservedValue> retrieve(Connection conn, TopologyObject obj, String observation, Timestamp startTime, Timestamp endTime) throws SQLException {

        StringBuilder sql = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        TopologyProperty property = getObservationProperty(obj, observation);

        ObservationQueryPlan queryPlan = new ObservationQueryPlan();
        queryPlan.updateQueryPlan(getConfiguration(), obj, startTime.getTime(), endTime.getTime());
        List<ObservationQueryPlan.QueryTable> tables = queryPlan.getTables(getConfiguration().getStorageType());

        if (!tables.isEmpty()) {
            boolean isFirst = true;
            for (ObservationQueryPlan.QueryTable table : tables) {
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

            addResults(queryPlan, conn, property, sql.toString(), params);
        }
        return queryPlan.getResults();
    }

    /**
     * Each table contributes rows whose end time lies in the half-open window from its start,
     * exclusive, to its end, inclusive. For example, a table spanning 1000 to 2000 returns end
     * times 1001 through 2000, so adjacent tables never return the same row twice.
     */
    private void appendRetrieveSql(Connection conn, TopologyObject obj, TopologyProperty property, ObservationQueryPlan.QueryTable table, StringBuilder sql, List<Object> params) {
        sql.append("SELECT ");
        // Oracle places index hints right after SELECT, and MySQL places them after the table
        // name, hence the two separate calls.
        appendOracleIndexHint(sql, table.mTable);
        sql.append(table.mTableId).append(", ");
        // Converting ob_id to text gives column 2 the same type in every branch of the union,
        // legacy bo_id included.
        String ob_id = mDBType.getDatabaseAdapter().toChar("ob_id"); // this column might be a String or an Integer; both are handled the same way
        sql.append("       ").append(ob_id).append(",");
        // The CASE columns yield flag 1 and the root BLOB when a root exists, and otherwise flag 0
        // and the full value, so list reads of lazy types never fetch the full value.
        sql.append("       ob_start_time,").append(
                   "       ob_end_time,").append(
                   "       ob_sampled_period,").append(
                   "\t   CASE WHEN ob_root IS NULL THEN 0 ELSE 1 END, ").append(
                   "\t   CASE WHEN ob_root IS NULL THEN ob_value ELSE ob_root END ").append("  FROM ").append(table.mTable.getName());

        appendMySqlIndexHint(sql, table.mTable);

        sql.append(" WHERE ob_object_id = ?").
                append("   AND ob_observation_id = ?").
                append("   AND ob_end_time <= ?").
                append("   AND ob_end_time > ?");

        // Current tables bind ids as Integer; the legacy branch below binds them as Long.
        params.add(Integer.valueOf((int)obj.getObjectID()));
        params.add(Integer.valueOf((int)property.getPropertyID()));
        params.add(Long.valueOf(table.mEndTime));
        params.add(Long.valueOf(table.mStartTime));
    }

    /**
     * The legacy branch uses a fixed table name and adds no index hints, but keeps the same
     * seven-column layout so it can join the union.
     */
    private void appendLegacyRetrieveSql(Connection conn, TopologyObject obj, TopologyProperty property, ObservationQueryPlan.QueryTable table, StringBuilder sql, List<Object> params) {
        sql.append("SELECT ").append(table.mTableId).append(
                   ",        bo_id,").append(
                   "       bo_start_time,").append(
                   "       bo_end_time,").append(
                   "       bo_sampled_period,").append(
                   "\t   CASE WHEN bo_root IS NULL THEN 0 ELSE 1 END, ").append(
                   "\t   CASE WHEN bo_root IS NULL THEN bo_value ELSE bo_root END ").append("  FROM binary_observation").append(
                   " WHERE bo_object_id = ?").append("   AND bo_observation_id = ?").append("   AND bo_end_time <= ?").append("   AND bo_end_time > ?");
        params.add(Long.valueOf(obj.getObjectID()));
        params.add(Long.valueOf(property.getPropertyID()));
        params.add(Long.valueOf(table.mEndTime));
        params.add(Long.valueOf(table.mStartTime));
    }

    private void addResults(ObservationQueryPlan queryPlan, Connection conn, TopologyProperty property, String sql, List<Object> params) throws SQLException {

        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            pstmt = conn.prepareStatement(sql);
            // Placeholders are bound in the order the append methods added them, four per table.
            for (int param = 0; param < params.size(); param++) {
                pstmt.setObject(param + 1, params.get(param));
            }
            rs = pstmt.executeQuery();
            while (rs.next()) {
                int tableId = rs.getInt(1);

                ObservationQueryPlan.QueryTable table = queryPlan.getTable(tableId);

                ObservedValue val = readObservedValue(table.mTable.getName(), property, rs);
                queryPlan.addObservedValue(tableId, val);
            }
        } finally {
            JDBCHelper.cleanUp(pstmt, rs);
        }
    }

    /**
     * Returns up to numValues rows, newest first, with end time strictly before effectiveDate. The
     * constant 0 fills the table-id column so readObservedValue sees the same layout. setMaxRows
     * and the loop counter both cap the count; with numValues 3, rows are added while count is 0,
     * 1 and 2. With numValues 0, setMaxRows means no limit, but the loop adds nothing.
     */
    @Override
    protected List<ObservedValue> retrieveLastNValues(Connection conn, ObservationTable table, TopologyObject obj, String observation, int numValues, long effectiveDate) throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            TopologyProperty property = getObservationProperty(obj, observation);

            if (!LEGACY_TABLE.equals(table.getName())) {
                StringBuilder buf = new StringBuilder();
                buf.append("SELECT ");
                appendOracleLastNIndexHint(buf, table);
                buf.append(" " + "\t    0, " + "       ob_id," + "       ob_start_time," + "       ob_end_time," + "       ob_sampled_period," + "\t\t" + "CASE WHEN ob_root IS NULL THEN 0 ELSE 1 END, " + "\t\t" + "CASE WHEN ob_root IS NULL THEN ob_value ELSE ob_root END " + "  FROM ").append(table.getName());

                buf.append(" WHERE ob_object_id = ? " +
                        "  AND ob_observation_id = ? " +
                        "  AND ob_end_time < ? " +
                        "ORDER BY ob_end_time DESC");
                String sql = buf.toString();
                pstmt = conn.prepareStatement(sql);
                pstmt.setInt(1, (int)obj.getObjectID());
                pstmt.setInt(2, (int)property.getPropertyID());
            } else {
                String sql = new StringBuilder().
                        append("SELECT 0, " +
                               "       bo_id," +
                               "       bo_start_time," +
                               "       bo_end_time," +
                               "       bo_sampled_period," +
                               "\t\t" +
                               " CASE WHEN bo_root IS NULL THEN 0 ELSE 1 END, " +
                               "\t\t" +
                               " CASE WHEN bo_root IS NULL THEN bo_value ELSE bo_root END " +
                               "  FROM ").
                        append(table.getName()).
                        append(" WHERE bo_object_id = ?").
                        append("   AND bo_observation_id = ?").
                        append("   AND bo_end_time < ?").
                        append(" ORDER BY bo_end_time DESC").toString();
                pstmt = conn.prepareStatement(sql);
                pstmt.setLong(1, obj.getObjectID());
                pstmt.setLong(2, property.getPropertyID());
            }
            pstmt.setLong(3, effectiveDate);
            pstmt.setMaxRows(numValues);
            rs = pstmt.executeQuery();

            List<ObservedValue> observations = new ArrayList<ObservedValue>();
            int count = 0;
            while (rs.next() && (count++) < numValues) {
                observations.add(readObservedValue(table.getName(), property, rs));
            }
            return observations;
        } finally {
            JDBCHelper.cleanUp(pstmt, rs);
        }
    }

    /**
     * Any name other than the legacy table gets the current two columns, root first.
     */
    @Override
    protected String[] getValueColumns(final String tableName) {
        return LEGACY_TABLE.equals(tableName) ? LEGACY_VALUE_COLUMNS : VALUE_COLUMNS;
    }

    /**
     * Copies a row only when its age at effectiveTime is below the purge age configured for its
     * object and observation pair. For example, with effectiveTime 1000 and end time 400 the age
     * is 600, so the row is copied for purge age 700 but not for 600. Pairs with no purge-age
     * entry are dropped by the join, and ob_id is not in the column list.
     */
    @Override
    protected void copyEffectiveRows(Connection conn, ObservationTimeslice timeslice, ObservationTable sourceTable, ObservationTable targetTable, long effectiveTime) throws SQLException {
        PreparedStatement pstmt = null;
        try {
            String sql = "INSERT INTO " + targetTable.getName() + " ( " +
                           "\t     ob_object_id, " +
                           "\t\t ob_observation_id, " +
                           "\t\t ob_start_time, " +
                           "\t\t ob_end_time, " +
                           "\t\t ob_sampled_period, " +
                           "\t\t ob_root, " +
                           "\t\t ob_value " +
                           ") " +
                           "SELECT ob_object_id, " +
                           "\t\t ob_observation_id, " +
                           "\t\t ob_start_time, " +
                           "\t\t ob_end_time, " +
                           "\t\t ob_sampled_period, " +
                           "\t\t ob_root, " +
                           "\t\t ob_value " +
                           "  FROM " + sourceTable.getName() + ", " +
                           "\t\t persistence_obs_key_purge_age " +
                           " WHERE ob_object_id = okp_object_id " +
                           "   AND ob_observation_id = okp_observation_id " +
                           "\t AND (? - ob_end_time) < okp_purge_age ";
            pstmt = conn.prepareStatement(sql);
            pstmt.setLong(1, effectiveTime);
            CAT.debug("Copying effective rows from " + sourceTable.getName() + " to " + targetTable.getName() + "...");
            int numRows = pstmt.executeUpdate();
            CAT.debug("Copy complete.  " + numRows + " rows inserted.");
        } finally {
            JDBCHelper.cleanUp(pstmt);
        }
    }

    /**
     * Must be set before reads return root objects, since each LazyLoadHandler captures the
     * delegate at the time it is built.
     */
    public void setLazyLoadDelegate(SerializableObservationHandlerMBean lazyLoadDelegate) {
        mLazyLoadDelegate = lazyLoadDelegate;
    }

}
