package com.raldaro.nitro.service.persistence.obs.handler;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.persistence.obs.config.ObservationStorage;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTable;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTimeslice;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.Type;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * String observation handler.
 */
public class StringHandler extends NonAggregatableObservationHandler implements StringHandlerMBean {

	/** Category for logging. */
	private static final LogCategory CAT = LogCategory.getInstance(StringHandler.class);
	/** Negative indices are sentinels marking records that are not list elements.
	 * A NULL, an empty list, a scalar value or an empty string is always just a single record. */
	private static final int INDEX_SCALAR = -1;
	private static final int INDEX_NULL = -2;
	private static final int INDEX_EMPTY_LIST = -3;
	private static final int INDEX_EMPTY = -4;

	/** The maximum number of characters of a value that is added to the batch.
	 * Longer values are inserted individually after the batch. */
	private static final int MAX_BATCH_ITEM_SIZE = 30 * 1024;
	
	/** The name of the legacy string observation table. */
	private static final String LEGACY_TABLE = "string_observation";
	
	/** The list of value columns. */
	private static final String[] VALUE_COLUMNS = { "os_index", "os_value" };
	
	/** The list of value columns for the legacy table. */
	private static final String[] LEGACY_VALUE_COLUMNS = { "so_index", "so_value" };

	
	/** The column containing the observed value. */
	protected String mValueCol;

	/** The value column type as supported by the database. */
	protected int mValueColType;

	/**
	 * Default constructor for StringHandler.
	 */
	public StringHandler() {
		super();
		mObjectIDCol = "os_object_id";
		mPropertyIDCol = "os_observation_id";
		mStartTimeCol = "os_start_time";
		mEndTimeCol = "os_end_time";
		mSampledPeriodCol = "os_sampled_period";
		mValueCol = "os_value";
	}
	
	
	/**
	 * Returns the object id column for the specified table, which may vary
	 * depending on the table type.
	 * 
	 * @param table Table to return the column for.
	 * @return Object id column name.
	 */
	@Override
	protected String getObjectIdColumn(ObservationTable table) {
		String col = null;

		// The legacy table uses so_ prefixed columns; every other table uses the os_ names set in
		// the constructor. A null table gets the current column names.
		if (table != null && LEGACY_TABLE.equals(table.getName())) {
			col = "so_object_id";
		} else {
			col = mObjectIDCol;
		}
		
		return col;
	}
	
	
	/**
	 * Returns the observation id column for the specified table, which may vary
	 * depending on the table type.
	 * 
	 * @param table Table to return the column for.
	 * @return Property id column name.
	 */
	@Override
	protected String getObservationIdColumn(ObservationTable table) {
		String col = null;
		
		if (table != null && LEGACY_TABLE.equals(table.getName())) {
			col = "so_observation_id";
		} else {
			col = mPropertyIDCol;
		}
		
		return col;
	}


	/**
	 * Returns the end time column for the specified table, which may vary
	 * depending on the table type.
	 * 
	 * @param table Table to return the column for.
	 * @return End time column name.
	 */
	@Override
	protected String getEndTimeColumn(ObservationTable table) {
		String col = null;
		
		if (table != null && LEGACY_TABLE.equals(table.getName())) {
			col = "so_end_time";
		} else {
			col = mEndTimeCol;
		}
		
		return col;
	}
	

	@Override
	protected void startService() throws Exception {
		super.startService();

		// The type of the value column is read from the first table that was actually created; it
		// is needed to bind NULL values on insert. If no such table exists, the type stays at its
		// default of 0.
		ObservationStorage config = getConfiguration();
		
		// Get the first table that has been created.
		// This determines the value column type to use.
		ObservationTable table = null;
		
		if (config != null) {
			for (ObservationTable t : config.getTables()) {
				if (!t.getState().equals(ObservationTable.State.PENDING_CREATION) 
						&& !t.getState().equals(ObservationTable.State.CREATION_FAILED)) {
					table = t;
					break;
				}
			}
		}
		
		if (table != null) {
			// Get the value column type.
			Connection conn = getConnection();
			
			try {
				Map<String, Integer> colTypes = JDBCHelper.getSQLType(conn, table.getName());
				Integer colType = colTypes.get(mValueCol);
				// When the value column is not found, -1 is used as the SQL type for later NULL
				// binds.
				mValueColType = (colType != null) ? colType.intValue() : -1;
			} finally {
				JDBCHelper.cleanUp(conn);
			}
		}
	}


	/** {@inheritDoc} */
	@Override
	protected String getIndexName(ObservationTable table) {
		// The sequence number is padded to four digits, so sequence 7 gives
		// i_os_obj_type_time_0007.
		return MessageFormat.format("i_os_obj_type_time_{0,number,0000}", table.getSequenceNumber());
	}


	/** {@inheritDoc} */
	@Override
	protected void persistObservations(Connection conn, ObservationTable table, List<ObservationData> batch) throws SQLException {
		PreparedStatement pstmt = null;
		
		try {
			String sql = 
					new StringBuilder()
					.append("INSERT INTO ").append(table.getName()).append(" (")
					.append("		 os_object_id,")
					.append("		 os_observation_id,")
					.append("		 os_start_time,")
					.append("		 os_end_time,")
					.append("		 os_sampled_period,")
					.append("		 os_index,")
					.append("		 os_value")
					.append(")")
					.append("VALUES (?, ?, ?, ?, ?, ?, ?)")
					.toString();
			
			CAT.debug("Preparing Statement...");
			pstmt = conn.prepareStatement(sql);			
			CAT.debug("Adding batches...");
			
			List<StringData> largeValues = null;
			
			for (ObservationData observation : batch) {
				final ObservedValue obsVal = observation.getValue();
				String value = null;
				int index = 0;

				if (obsVal.getValue() == null) {
					largeValues = addRecordToBatch(pstmt, observation, obsVal, INDEX_NULL, null, largeValues);
					continue;
				} else if (obsVal.getValue() instanceof List) {
					List<Object> values = (List<Object>) obsVal.getValue();
					
					if (values.isEmpty()) {
						largeValues = addRecordToBatch(pstmt, observation, obsVal, INDEX_EMPTY_LIST, null, largeValues);
						continue;
					} else {
						for (Object val : values) {
							// Each list element becomes its own row, numbered from 0 in list
							// order. Elements must be TopologyObjects or Strings; any other type
							// fails the cast.
							value = (val instanceof TopologyObject) ? ((TopologyObject)val).getUniqueId() : (String) val;
							largeValues = addRecordToBatch(pstmt, observation, obsVal, index++, value, largeValues);
						}
						continue;
					}
				} else if (obsVal.getValue() instanceof TopologyObject) {
					value = ((TopologyObject)obsVal.getValue()).getUniqueId();

					// A TopologyObject without a unique id cannot be stored by reference, so the
					// observation is skipped and logged once rather than written as NULL.
					if (value == null) {
						CAT.logOnce(
								"noUniqueId",
								new Object[] {
										((Type) observation.mObservationProperty.getContainingType()).getName(),
										observation.mObservationProperty.getName() });
						continue;
					}
				} else if (obsVal.getValue() instanceof String) {
					value = (String) obsVal.getValue();
				} else {
					// Values of any other type are skipped and logged once, so one bad observation
					// does not fail the whole batch.
					CAT.logOnce(
							"incorrectType",
							new Object[] {
									((Type) observation.mObservationProperty.getContainingType()).getName(),
									observation.mObservationProperty.getName(), 
									obsVal.getValue().getClass().getName() });
					continue;
				}

				largeValues = addRecordToBatch(
						pstmt, 
						observation, 
						obsVal, 
						(value.length() > 0) ? INDEX_SCALAR : INDEX_EMPTY, 
						value, 
						largeValues);
			}
			
			CAT.debug("Executing batch...");
			// The batch must run before the deferred large values, and the statement is then
			// re-prepared so no leftover batch parameters are carried into the single inserts.
			pstmt.executeBatch();
			
			if (largeValues != null) {
				CAT.debug("Inserting large values...");
				JDBCHelper.cleanUp(pstmt);
				pstmt = conn.prepareStatement(sql);
				
				for (StringData data : largeValues) {
					pstmt.setLong(1, data.mData.getTopologyObject().getObjectID());
					pstmt.setLong(2, data.mData.getObservationProperty().getPropertyID());
					pstmt.setLong(3, data.mObsVal.getPeriodStart());
					pstmt.setLong(4, data.mObsVal.getPeriodEnd());
					pstmt.setLong(5, data.mObsVal.getSampledPeriod());
					pstmt.setInt(6, data.mIndex);
					
					if (data.mValue == null) {
						pstmt.setNull(7, mValueColType);
					} else {
						pstmt.setString(7, data.mValue);
					}
					pstmt.execute();
				}
			}
			
			CAT.debug("Done.");
			
		} catch (BatchUpdateException bue) {
			SQLException sqle = new SQLException(bue.toString());
			sqle.setNextException(bue);
			throw sqle;
		} finally {
			JDBCHelper.cleanUp(pstmt);
		}
	}

	
	/**
	 * Adds a record to the batch.  If the value is too large to be added to the
	 * batch, the associated data is captured instead, so that it can be inserted
	 * after the batch is inserted.
	 * @param pstmt Insert statement.
	 * @param observation Observation being persisted.
	 * @param obsVal Observed value.
	 * @param index Value index or sentinel.
	 * @param value String value, may be null.
	 * @param largeValues Captured large values, may be null.
	 * @return The captured large values, or null if there are none.
	 */
	private List<StringData> addRecordToBatch(
			PreparedStatement pstmt,
			ObservationData observation,
			ObservedValue obsVal,
			int index,
			String value,
			List<StringData> largeValues) throws SQLException {
		
		// Values over MAX_BATCH_ITEM_SIZE characters are held back and inserted one by one after
		// the batch; a null value always goes into the batch. Example: a 40,000 character string
		// is deferred, a 30,720 character one is batched.
		if (value != null && value.length() > MAX_BATCH_ITEM_SIZE) {
			// Value too large.
			// Store for later.
			if (largeValues == null) {
				largeValues = new ArrayList<StringData>();
			}
			
			StringData data = new StringData();
			data.mData = observation;
			data.mObsVal = obsVal;
			data.mIndex = index;
			data.mValue = value;
			largeValues.add(data);
		} else {
			// Value OK.
			pstmt.setLong(1, observation.getTopologyObject().getObjectID());
			pstmt.setLong(2, observation.getObservationProperty().getPropertyID());
			pstmt.setLong(3, obsVal.getPeriodStart());
			pstmt.setLong(4, obsVal.getPeriodEnd());
			pstmt.setLong(5, obsVal.getSampledPeriod());
			pstmt.setInt(6, index);
			
			if (value == null) {
				pstmt.setNull(7, mValueColType);
			} else {
				pstmt.setString(7, value);
			}
			
			CAT.debug("Adding string: "
					+ observation.getTopologyObject().getObjectID() + " : "
					+ observation.getObservationProperty().getPropertyID() + " : "
					+ value + "...");
			pstmt.addBatch();
		}
		return largeValues;
	}
	
	

	/** {@inheritDoc} */
	@Override
	protected List<ObservedValue> retrieve(Connection conn, TopologyObject obj, String observation, Timestamp startTime, Timestamp endTime) throws SQLException {
		ObservationQueryPlan queryPlan = new ObservationQueryPlan();
		queryPlan.updateQueryPlan(getConfiguration(), obj, startTime.getTime(), endTime.getTime());
		TopologyProperty property = getObservationProperty(obj, observation);
		return retrieve(conn, obj, property, queryPlan);
	}

	/**
	 * Retrieves the observations of the given property from the tables of the query plan.
	 * 
	 * @param conn Active connection.
	 * @param obj Object for query.
	 * @param property Observation property to query.
	 * @param queryPlan Query plan.
	 * @return Observed values.
	 * @throws SQLException if there's a problem interacting with the database.
	 */
	protected List<ObservedValue> retrieve(
			Connection conn, 
			TopologyObject obj,
			TopologyProperty property, 
			ObservationQueryPlan queryPlan) throws SQLException {
		StringBuilder sql = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		List<ObservationQueryPlan.QueryTable> tables = queryPlan.getTables(getConfiguration().getStorageType());
		
		if (!tables.isEmpty()) {
			boolean isFirst = true;
			
			/* build the query */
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
	 * Adds the SELECT statement for the specified table to the given StringBuilder.
	 * 
	 * @param conn Active connection.
	 * @param obj Object for query.
	 * @param property Observation property to query.
	 * @param table Query table.
	 * @param sql SQL statement under construction.
	 * @param params Query parameters.  This list will be populated as parameters are embedded
	 * in the query.
	 */
	private void appendRetrieveSql(
			Connection conn, 
			TopologyObject obj,
			TopologyProperty property,
			ObservationQueryPlan.QueryTable table, 
			StringBuilder sql,
			List<Object> params) {		
		sql.append("(SELECT ");
		appendOracleIndexHint(sql, table.mTable);
		sql.append(table.mTableId)
		.append(",         os_start_time,")
		.append("        os_end_time,")
		.append("        os_sampled_period,")
		.append("        os_index,")
		.append("        os_value ")
		.append("  FROM ")
		.append(table.mTable.getName());
		
		appendMySqlIndexHint(sql, table.mTable);
		
		sql.append("  WHERE os_object_id = ? ")
		.append("   AND os_observation_id = ? ")
		.append("   AND os_end_time <= ? ")
		.append("   AND os_end_time > ?)");
		
		// The new tables bind object and property ids as int values, while the legacy query binds
		// them as long.
		params.add((int) obj.getObjectID());
		params.add((int) property.getPropertyID());
		params.add(table.mEndTime);
		params.add(table.mStartTime);
	}
	
	
	/**
	 * Adds a SELECT statement to the given StringBuilder for the legacy table.
	 * 
	 * @param conn Active connection.
	 * @param obj Object for query.
	 * @param property Observation property to query.
	 * @param table Query table.
	 * @param sql SQL statement under construction.
	 * @param params Query parameters.  This list will be populated as parameters are embedded
	 * in the query.
	 */
	private void appendLegacyRetrieveSql(
			Connection conn,
			TopologyObject obj, 
			TopologyProperty property, 
			ObservationQueryPlan.QueryTable table, 
			StringBuilder sql,
			List<Object> params) {
		sql.append("(SELECT ").append(table.mTableId)
		.append(",         so_start_time,")
		.append("        so_end_time,")
		.append("        so_sampled_period,")
		.append("        so_index,")
		.append("        so_value ")
		.append("  FROM string_observation ")
		.append("  WHERE so_object_id = ? ")
		.append("   AND so_observation_id = ? ")
		.append("   AND so_end_time <= ? ")
		.append("   AND so_end_time > ?)");
		
		params.add(obj.getObjectID());
		params.add(property.getPropertyID());
		params.add(table.mEndTime);
		params.add(table.mStartTime);		
	}
	
	/**
	 * Adds the results of the query to the query plan.
	 * 
	 * @param queryPlan Query plan.
	 * @param conn Active connection.
	 * @param property Observation property being queried.
	 * @param sql Query statement.
	 * @param params Query parameters.
	 * @throws SQLException if there's a problem interacting with the database.
	 */
	private void addResults(
			ObservationQueryPlan queryPlan, 
			Connection conn, 
			TopologyProperty property, 
			String sql,
			List<Object> params) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			pstmt = conn.prepareStatement(sql);
			
			for (int param = 0; param < params.size(); param++) {
				pstmt.setObject(param + 1, params.get(param));
			}

			rs = pstmt.executeQuery();
			boolean isTopologyObject = isTopologyObjectObservation(property);
			// Rows are grouped by table id before being handed to the query plan, so the list
			// rebuilding in readObservedValue only sees rows from one table at a time.
			Map<Integer, List<ObservedValue>> obsByTable = 
				new HashMap<Integer, List<ObservedValue>>(4);
			
			while (rs.next()) {
				int tableId = rs.getInt(1);
				List<ObservedValue> tableObs = obsByTable.get(tableId);
				
				if (tableObs == null) {
					tableObs = new ArrayList<ObservedValue>();
					obsByTable.put(tableId, tableObs);
				}
				
				readObservedValue(rs, tableObs, isTopologyObject);
			}

			for (Map.Entry<Integer, List<ObservedValue>> entry : obsByTable.entrySet()) {
				Integer tableId = entry.getKey();
				
				for (ObservedValue val : entry.getValue()) {
					queryPlan.addObservedValue(tableId, val);
				}
			}
		} finally {
			JDBCHelper.cleanUp(pstmt, rs);
		}		
	}
	

	/** {@inheritDoc} */
	@Override
	protected List<ObservedValue> retrieveLastNValues(
			Connection conn, 
			ObservationTable table,
			TopologyObject obj, 
			String observation, 
			int numValues, 
			long effectiveDate) throws SQLException {
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			String sql;
			
			if (LEGACY_TABLE.equals(table.getName())) {
				sql = 
					"SELECT so_id," +
					"       so_start_time," +
					"       so_end_time," +
					"       so_sampled_period," +
					"       so_index," +
					"       so_value " +
					"  FROM " + LEGACY_TABLE +
					" WHERE so_object_id = ? " +
					"   AND so_observation_id = ? " +
					"   AND so_end_time < ?" +
					" ORDER BY so_end_time DESC";
			} else {
				StringBuilder buf = new StringBuilder();
				buf.append("SELECT ");
				appendOracleLastNIndexHint(buf, table);
				buf
					.append("	 os_id,")
					.append("        os_start_time,")
					.append("        os_end_time,")
					.append("        os_sampled_period,")
					.append("        os_index,")
					.append("        os_value ")
					.append("  FROM ")
					.append(table.getName());
				
				buf.append(" WHERE os_object_id = ? ")
				.append("  AND os_observation_id = ? ")
				.append("  AND os_end_time < ?")
				.append(" ORDER BY os_end_time DESC");

				sql = buf.toString();
			}

			pstmt = conn.prepareStatement(sql);
			TopologyProperty property = getObservationProperty(obj, observation);
			pstmt.setLong(1, obj.getObjectID());
			pstmt.setLong(2, property.getPropertyID());
			// Only values ending strictly before the effective date are read, newest first.
			pstmt.setLong(3, effectiveDate);
			rs = pstmt.executeQuery();
			
			List<ObservedValue> observations = new ArrayList<ObservedValue>();
			boolean isTopologyObject = isTopologyObjectObservation(property);
			
			// The loop condition is checked before each read, so it can read one record past
			// numValues when the next row continues the last list; a list is rebuilt across
			// several rows, so reading stops only after numValues + 1 values have been started.
			// Example: numValues 2 yields at most three values, and the third is dropped below.
			while (rs.next() && observations.size() <= numValues) {
				readObservedValue(rs, observations, isTopologyObject);
			}
			
			// Remove the extra value obtained by reading the whole record.
			if (observations.size() > numValues) {
				// Remove the last one.
				observations.remove(numValues);
			}

			return observations;
		} finally {
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}
	
	
	/**
	 * Reads the current value of the ResultSet, and adds the retrieved
	 * ObservedValue to the given list.
	 * 
	 * @param rs ResultSet.
	 * @param observations Observations collection.
	 * @param isTopologyObject  false if this is a string value, or true if it's a TopologyObject.
	 * @throws SQLException if there's a problem reading from the ResultSet. 
	 */
	private void readObservedValue(ResultSet rs, List<ObservedValue> observations, boolean isTopologyObject) 
			throws SQLException {
		// Non-negative indices are list positions; the four negative sentinels each map back to a
		// single scalar, null, empty string or empty list value, mirroring how persistObservations
		// wrote them.
		int index = rs.getInt(5);
		
		if (index == INDEX_SCALAR) {
			ObservedValue obsVal = readObservedValueContainer(rs);
			String strVal = rs.getString(6);
			
			obsVal.setValue((isTopologyObject) ? getTopologyObject(strVal) : strVal);
			observations.add(obsVal);
		} else if (index == INDEX_NULL) {
			// Single null.
			ObservedValue obsVal = readObservedValueContainer(rs);
			obsVal.setValue(null);
			observations.add(obsVal);
		} else if (index == INDEX_EMPTY) {
			// Single empty string.
			ObservedValue obsVal = readObservedValueContainer(rs);
			obsVal.setValue("");
			observations.add(obsVal);
		} else if (index == INDEX_EMPTY_LIST) {
			ObservedValue obsVal = readObservedValueContainer(rs);
			obsVal.setValue(Collections.EMPTY_LIST);
			observations.add(obsVal);
		} else {
			// List value.

			// Use the last observation, or create a new one.
			ObservedValue obsVal = (observations.isEmpty()) ? null : observations.get(observations.size() - 1);
			List<Object> vals;
			long endTime = rs.getLong(3);
			
			// Rows of one list value share the same end time and arrive consecutively, so a change
			// of end time starts a new list. This relies on the row order of the query;
			// interleaved rows from different values would split or merge lists.
			if (obsVal == null || obsVal.getPeriodEnd() != endTime) {
				// Create a new ObservedValue.
				obsVal = readObservedValueContainer(rs);
				vals = new ArrayList<Object>();
				obsVal.setValue(vals);
				observations.add(obsVal);
			} else {
				// Append to this list.
				vals = (List<Object>) obsVal.getValue();
				assert obsVal.getPeriodStart() == rs.getLong(2);
				assert obsVal.getSampledPeriod() == rs.getLong(4);
				assert obsVal.getValue() instanceof List;
			}
			
			// Read the value, and add to the list.
			String strVal = rs.getString(6);
			
			// Ensure list is appropriately sized.
			while (vals.size() < index + 1) {
				vals.add(null);
			}
			vals.set(index, (isTopologyObject) ? getTopologyObject(strVal) : strVal);
		}
	}
	
	
	/**
	 * Creates an ObservedValue container and populates the timestamps.
	 */
	private ObservedValue readObservedValueContainer(ResultSet rs) throws SQLException {
			ObservedValue obsVal = mCanonicalFactory.createObservedValue();
			obsVal.setPeriodStart(rs.getLong(2));
			obsVal.setPeriodEnd(rs.getLong(3));
			obsVal.setSampledPeriod(rs.getLong(4));
			return obsVal;
	}	
	
	/**
	 * Indicates whether or not the observation is a TopologyObject observation
	 * rather than a string.
	 *  
	 * @param property Property being retrieved.
	 * @return true if it's a TopologyObject, false if it's a string.
	 */
	private boolean isTopologyObjectObservation(TopologyProperty property) {
		// The value type is found through the property's "current" property and its "value"
		// property; a TopologyObject type means the stored strings are unique ids to resolve.
		Property valueProperty = (Property) (((Property) property.getTopologyType().getProperty("current")).getType()).getProperty("value");
		TopologyType valueType = (TopologyType)valueProperty.getType();
		return TopologyObject.class.isAssignableFrom(valueType.getInstanceClass());
	}
	
	/**
	 * Retrieves a TopologyObject by uniqueID.
	 * 
	 * @param uniqueID Unique Id.
	 * @return TopologyObject, or null if it isn't found.
	 */
	private TopologyObject getTopologyObject(String uniqueID) {
		TopologyObject obj = null;
		
		try {
			obj = mTopologyService.getObject(uniqueID);
		} catch (IllegalArgumentException iae) {
			// An unknown unique id is logged and yields null in place of the object, so one
			// missing object does not fail the whole retrieval.
			CAT.log("topologyObjectNotFound", new Object[] { uniqueID }, iae);
		}
		return obj;
	}
	
	/** {@inheritDoc} */
	@Override
	protected String[] getValueColumns(String tableName) {
		return (LEGACY_TABLE.equals(tableName)) ? LEGACY_VALUE_COLUMNS : VALUE_COLUMNS;
	}

	/**
	 * Holds a record whose value is too long to fit in the batch.  All these
	 * objects are persisted separately, after the batch insertion has occurred.
	 */
	private static final class StringData {
		ObservationData mData;
		ObservedValue mObsVal;
		int mIndex;
		String mValue;
	}


	/** {@inheritDoc} */
	@Override
	protected void copyEffectiveRows(Connection conn,
			ObservationTimeslice timeslice, ObservationTable sourceTable,
			ObservationTable targetTable, long effectiveTime) throws SQLException {
		
		PreparedStatement pstmt = null;
		
		try {
			String sql = new StringBuilder()
				.append("INSERT INTO ")
				.append(targetTable.getName())
				.append(" ( ")
				.append("	     os_object_id, ")
				.append("		 os_observation_id, ")
				.append("		 os_start_time, ")
				.append("		 os_end_time, ")
				.append("		 os_sampled_period, ")
				.append("		 os_index, ")
				.append("		 os_value ")
				.append(") ")
				.append("SELECT os_object_id, ")
				.append("		 os_observation_id, ")
				.append("		 os_start_time, ")
				.append("		 os_end_time, ")
				.append("		 os_sampled_period, ")
				.append("		 os_index, ")
				.append("		 os_value ")
				.append("  FROM ")
				.append(sourceTable.getName())
				.append(", ")
				.append("		 persistence_obs_key_purge_age ")
				.append(" WHERE os_object_id = okp_object_id ")
				.append("   AND os_observation_id = okp_observation_id ")
				.append("	 AND (? - os_end_time) < okp_purge_age ")
			.toString();
			
			pstmt = conn.prepareStatement(sql);
			pstmt.setLong(1, effectiveTime);
			
			CAT.debug("Copying effective rows from " + sourceTable.getName() + " to " + targetTable.getName() + "...");
			int numRows = pstmt.executeUpdate();
			CAT.debug("Copy complete.  " + numRows + " rows inserted.");
		} finally {
			JDBCHelper.cleanUp(pstmt);
		}
	}
}
