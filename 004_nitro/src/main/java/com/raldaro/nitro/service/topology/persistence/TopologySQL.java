/*
 * Persists and rebuilds a versioned topology model in relational tables through static JDBC
 * methods, each working on the caller's Connection; only setLastUpdated commits. A type has one
 * topology_type row plus one topology_type_history row per version, and its property history and
 * annotation rows are keyed by that history row; an object has one topology_object row plus
 * topology_object_history versions and topology_property_value rows. Versioned rows store
 * effective start and end dates as epoch-millisecond longs, and an open row is one whose end date
 * equals TopologyType.END_OF_TIME. Type loading recurses through getType, which checks a shared
 * name-to-type map, then the topology service, then the database, so supertypes and property types
 * are loaded on demand. Writing a type version inserts the history row, its annotations, property
 * name IDs, property IDs, property history and property annotations in that order, because later
 * steps need keys produced by earlier ones.
 */
package com.raldaro.nitro.service.topology.persistence;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.interfaces.topology.OptimisticLockException;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyTypeNotFoundException;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.topology.VersionTimeRange;
import com.raldaro.nitro.service.topology.changes.MultiValuedPropertyChange;
import com.raldaro.nitro.service.topology.changes.PropertyValueChange;
import com.raldaro.nitro.service.topology.changes.SingleValuedPropertyChange;
import com.raldaro.nitro.service.topology.provider.wcfsdo.TopologyPropertyImpl;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.service.util.TopologyHelper;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A collection of static methods for reading and writing topology types, properties, annotations
 * and objects in the database.
 * <code>TopologySQL</code> is capable of querying for only those topology system objects which were effective
 * at a specified effective date.
 */
public class TopologySQL implements CoreSchemaConstants
{

    /**
     * Used both for message-keyed entries such as typeNotFound or renameFailed, which take an
     * argument array, and for free-text debug and ignored-exception output.
     */
    private static final LogCategory CAT = LogCategory.getInstance(TopologySQL.class);


	// ========================
	// Table/Column Constants
	// ==========================
	private static final String[] TOPOLOGY_TYPE_IDENTITY_COLS = new String[]    {"tt_id"};
	/**
	 * Each of these arrays names the key column that an insert later reads back through
	 * getGeneratedKeys; they are handed to JDBCHelper.prepareStatement together with the insert
	 * SQL.
	 */
	private static final String[] TOPOLOGY_TYPE_HISTORY_IDENTITY_COLS = new String[] {"tth_id"};
	private static final String[] TOPOLOGY_PROPERTY_NAME_IDENTITY_COLS = new String[] {"tpn_id"};
	private static final String[] TOPOLOGY_PROPERTY_IDENTITY_COLS = new String[] {"tp_id"};
	private static final String[] TOPOLOGY_OBJECT_IDENTITY_COLS = new String[]  {"to_id"};
	private static final String[] TOPOLOGY_OBJECT_HISTORY_IDENTITY_COLS = new String[] {"toh_id"};

	//
	// topology_type
	//
	private static final String TBL_TOPOLOGY_TYPE = "topology_type";
	/**
	 * Primary key of topology_type, the one row per type name; it is shared by every version of
	 * that type and is what getTypeID returns.
	 */
	private static final String COL_TT_ID = "tt_id";


	//
	// topology_type_history
	//
	private static final String TBL_TOPOLOGY_TYPE_HISTORY = "topology_type_history";
	/**
	 * Links a history row, one per type version, back to its topology_type row. Each history row
	 * also has its own key, tth_id, and that key (not this column) identifies the version to
	 * annotation and property history rows.
	 */
	private static final String COL_TTH_TYPE_ID = "tth_type_id";


	//
	// topology_type_annotation
	//
	private static final String TBL_TOPOLOGY_TYPE_ANNOTATION = "topology_type_annotation";
	/**
	 * Holds the tth_id of a type version, not the topology_type id: insertTypeAnnotations writes
	 * tth_id here and loadTypeAnnotations queries with type.getID(), which loadTypes sets from
	 * tth_id.
	 */
	private static final String COL_TTA_TYPE = "tta_type";
	private static final String COL_TTA_VALUE = "tta_value";


	//
	// topology_property_name
	//
	private static final String TBL_TOPOLOGY_PROPERTY_NAME = "topology_property_name";
	/**
	 * Key of a property name; topology_property_value.pv_property stores this id, which is why
	 * value rows are written with getPropertyNameId() and read back by joining pv_property to
	 * tpn_id.
	 */
	private static final String COL_TPN_ID = "tpn_id";


	//
	// topology_property
	//
	private static final String TBL_TOPOLOGY_PROPERTY = "topology_property";
	/**
	 * Holds the topology_type id, so one topology_property row per name is shared by all versions
	 * of a type; insertTopologyProperties and loadTopologyPropertyIds both key on getTypeID().
	 */
	private static final String COL_TP_CONTAINING_TYPE = "tp_containing_type";


	//
	// topology_property_history
	//
	private static final String TBL_TOPOLOGY_PROPERTY_HISTORY = "topology_property_history";
	/**
	 * Unlike tp_containing_type this holds the tth_id of one type version, so each version gets
	 * its own set of property history rows; purgeTypes deletes them by history ids for that
	 * reason.
	 */
	private static final String COL_TPH_CONTAINING_TYPE = "tph_containing_type";


	//
	// topology_property_annotation
	//
	private static final String TBL_TOPOLOGY_PROPERTY_ANNOTATION = "topology_property_annotation";
	/**
	 * Annotation values are stored as strings produced by convertToString and turned back into
	 * objects with convertFromString when loaded.
	 */
	private static final String COL_TPA_VALUE = "tpa_value";
	/**
	 * Like tta_type this holds a tth_id, so property annotations belong to one type version.
	 */
	private static final String COL_TPA_TYPE = "tpa_type";


	//
	// topology_object
	//
	private static final String TBL_TOPOLOGY_OBJECT = "topology_object";
	/**
	 * Holds the topology_type id of the object's current type; changeObjectType rewrites it
	 * together with toh_type.
	 */
	private static final String COL_TO_TYPE = "to_type";


	// ==================
	// Constants
	// ==================
	private static final int ANNOT_INDEX_SCALAR = -1;
	/**
	 * Index markers for annotation rows. -1 is written for a non-list annotation value; when read
	 * for a multivalued annotation, a -1 row is appended to the list. -2 on read makes sure the
	 * list exists without adding an element. Any other index is a list position.
	 */
	private static final int ANNOT_INDEX_EMPTY = -2;

	/**
	 * Upper bound on bound values in one IN list: loadTopologyPropertyNames binds at most this
	 * many names, findReferences splits objects into batches of this size, and deleteChildren
	 * splits ids into chunks of this size.
	 */
	private static final int MAX_IN_CLAUSE = 1000;
	/**
	 * Milliseconds passed to Thread.sleep in populatePropertyNameIds before rechecking unresolved
	 * property names.
	 */
	private static final int RETRY_DELAY = 3000;

	/**
	 * System property to disable the delta-insert mechanism.  When set, all property values of an
	 * object are expired and re-inserted on every update.
	 */
	private static final boolean DISABLE_DELTA_INSERTS = Boolean.getBoolean("foglight.topology.persistence.disable_delta_insert");


	// ==============================
	// Topology Type Reconstruction
	// ==============================

	public static Map<String, Long> loadTypeIds(Connection conn, Timestamp effectiveDate) throws SQLException
	{
		// Maps each type name to its topology_type id for the versions effective at effectiveDate.
		// The range is half-open: with start 1000 and end 2000, instants 1000 through 1999 match
		// and 2000 does not.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			/*
			 * SELECT tth_type_id,
			 *		  tth_name
			 *  FROM topology_type_history
			 * WHERE tth_effective_start_date <= [effectiveDate]
			 *   AND tth_effective_end_date > [effectiveDate]
			 */
			String sql =
					"SELECT " + COL_TTH_TYPE_ID + "," +
					"\t\t tth_name " +
					" FROM " + TBL_TOPOLOGY_TYPE_HISTORY + " " +
					"WHERE tth_effective_start_date <= ? " +
					"  AND tth_effective_end_date > ?";

			pstmt = conn.prepareStatement(sql);

			// Both placeholders get the same instant because the test is start <= t and end > t.
			pstmt.setLong(1, effectiveDate.getTime());
			pstmt.setLong(2, effectiveDate.getTime());

			rs = pstmt.executeQuery();
			Map<String, Long> typeIds = new HashMap<>(4);

			while(rs.next())
			{
				Long typeId = rs.getLong(1);
				String typeName = rs.getString(2);

				// Should two effective rows share a name, the one read last wins, since
				// HashMap.put replaces the earlier entry.
				typeIds.put(typeName, typeId);
			}

			return typeIds;
		}
		finally
		{
			// Runs in finally so the statement and result set are released even when the query or
			// a getter throws.
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}

	public static Map<String, Integer> loadPropertyIds(Connection conn) throws SQLException
	{
		// Reads the whole name table with no date filter, because property names are not
		// versioned; the map gives name to tpn_id, the id written into pv_property.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			/*
			 * SELECT tpn_id,
			 *		  tpn_name
			 *  FROM topology_property_name
			 */
			String sql =
					"SELECT " + COL_TPN_ID + "," +
					"\t\t tpn_name " +
					" FROM " + TBL_TOPOLOGY_PROPERTY_NAME;

			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			Map<String, Integer> propertyIds = new HashMap<>(4);

			while(rs.next())
			{
				Integer propertyId = rs.getInt(1);
				String propertyName = rs.getString(2);

				propertyIds.put(propertyName, propertyId);
			}

			return propertyIds;
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}

	/**
	 * Loads all types which were effective at the specified time, together with their annotations
	 * and properties.  Types whose supertype cannot be found are skipped, as are all of their subtypes.
	 */
	public static Collection<TopologyType> loadTypes(Connection conn,
													TopologyServiceMBean topology,
													Timestamp effectiveDate) throws SQLException
	{
		// Works in stages: read every effective version and record supertype names, link each type
		// to its parent, drop types whose ancestor chain is broken, read annotations and
		// properties, then hand the survivors to topology.endUpdate.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			/*
			 * SELECT tth_id,
			 *		  tth_type_id,
			 *		  tth_name,
			 *		  tth_class_name,
			 *		  tth_version,
			 *		  tth_effective_start_date,
			 *		  tth_effective_end_date,
			 *		  tt_name,
			 *		  tth_cartridge_name,
			 *		  tth_cartridge_version
			 *  FROM topology_type_history
			 *  LEFT JOIN topology_type
			 *    ON tth_super_type = tt_id
			 * WHERE tth_effective_start_date <= [effectiveDate]
			 *   AND tth_effective_end_date > [effectiveDate]
			 */
			String sql =
					"SELECT tth_id," +
					"\t\t " + COL_TTH_TYPE_ID + "," +
					"\t\t tth_name," +
					"\t\t tth_class_name," +
					"\t\t tth_version," +
					"\t\t tth_effective_start_date," +
					"\t\t tth_effective_end_date," +
					"\t\t tt_name," +
					"\t\t tth_cartridge_name," +
					"\t\t tth_cartridge_version " +
					" FROM " + TBL_TOPOLOGY_TYPE_HISTORY + " " +
					" LEFT JOIN " + TBL_TOPOLOGY_TYPE + " " +
					"   ON tth_super_type" + " = " + COL_TT_ID + " " +
					"WHERE tth_effective_start_date <= ? " +
					"  AND tth_effective_end_date > ?";

			pstmt = conn.prepareStatement(sql);

			pstmt.setLong(1, effectiveDate.getTime());
			pstmt.setLong(2, effectiveDate.getTime());

			rs = pstmt.executeQuery();
			Map<String, TopologyType> types = new HashMap<>(4);
			Map<String, String> superTypes = new HashMap<>(4);

			while(rs.next())
			{
				// The type is created with the topology_type id from column 2, and setID then
				// stores tth_id, the version key that the annotation and property queries below
				// filter on.
				TopologyType type =
						topology.createType(rs.getString(3), rs.getLong(2));
				type.setID(rs.getLong(1));
				type.setInstanceClassName(rs.getString(4));
				type.setVersion(rs.getInt(5));
				type.setEffectiveStartDate(new Timestamp(rs.getLong(6)));
				type.setEffectiveEndDate(new Timestamp(rs.getLong(7)));

				// tt_name comes from the LEFT JOIN and is null for a type with no supertype, so
				// root types get no entry in superTypes.
				String superType = rs.getString(8);
				if (superType != null)
				{
					superTypes.put(type.getName(), superType);
				}

				type.setCartridgeName(rs.getString(9));
				type.setCartridgeVersion(rs.getString(10));

				types.put(type.getName(), type);
			}

			Set<String> invalidTypes = new HashSet<>(4);

			// Parents are only looked up among the types read in this pass, so a supertype that
			// was not effective at effectiveDate counts as missing and the child is marked
			// invalid.
			for (TopologyType type : types.values())
			{
				String superType = superTypes.get(type.getName());

				if (superType != null)
				{
					TopologyType parentType = types.get(superType);

					if (parentType != null)
					{
						type.setSuperType(parentType);
					}
					else
					{
						CAT.log("typeNotFound", new Object[] {superType});
						invalidTypes.add(type.getName());
					}
				}
			}

			// Iterates a copy because types.remove below would otherwise modify the map's value
			// collection during iteration and raise ConcurrentModificationException.
			Set<TopologyType> loadedTypes = new HashSet<>(types.values());
			for (TopologyType type : loadedTypes)
			{
				boolean isInvalid = invalidTypes.contains(type.getName());
				String superType = superTypes.get(type.getName());

				// Walks up the recorded supertype names so descendants of an invalid type are
				// dropped too. Example: C extends B extends A, and B's parent A was missing, so B
				// is in invalidTypes; for C the walk reaches B and C is removed as well.
				while (!isInvalid && superType != null)
				{
					if (invalidTypes.contains(superType))
					{
						isInvalid = true;
						break;
					}
					superType = superTypes.get(superType);
				}

				if (isInvalid)
				{
					CAT.log("invalidTypeHierarchy", new Object[] {type.getName()});
					types.remove(type.getName());
				}
			}

			// Read the annotations of annotation types first, so that they
			// are available when the remaining types are read
    		for (TopologyType type : types.values())
    			if (TopologyHelper.hasSuperType(type, "Annotation"))
    				loadTypeAnnotations(conn, types, topology, type, effectiveDate);

			// Read the annotations of all types, and the properties of
			// all non-annotation types
    		for (TopologyType type : types.values())
    		{
    			// Annotation types were already read in the loop above, so by the time a later
    			// type's annotation values are converted here, its annotation type carries
    			// annotations such as Multivalued.
    			loadTypeAnnotations(conn, types, topology, type, effectiveDate);

        		// Types derived from Annotation get only their own annotations; properties and
        		// property annotations are loaded for other types only.
        		if (!TopologyHelper.hasSuperType(type, "Annotation"))
        		{
        			loadProperties(conn, types, topology, type, effectiveDate);
					// Must follow loadProperties, because loadPropertyAnnotations finds properties
					// by name among getContainedProperties() and would log unknownProperty for
					// every row if they were not there yet.
					loadPropertyAnnotations(conn, types, topology, type, effectiveDate);
        		}
    		}

    		// The result is whatever topology.endUpdate returns for the types that survived
    		// validation.
    		return topology.endUpdate(types.values());
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}

	public static Collection<TopologyType> loadType(Connection conn,
													TopologyServiceMBean topology,
													String name,
													int version,
													Timestamp effectiveDate) throws SQLException
	{
		// The map collects the requested type plus any supertypes, property types and annotation
		// types that getType had to load from the database while it was being built; all of them
		// go to endUpdate together.
		Map<String, TopologyType> types = new HashMap<>(4);

		loadType(conn, topology, name, version, effectiveDate, types);

		return topology.endUpdate(types.values());
	}

	private static void loadType(Connection conn,
								TopologyServiceMBean topology,
								String name,
								int version,
								Timestamp effectiveDate,
								Map<String, TopologyType> types) throws SQLException
	{
		// Picks the version by name and version number only; effectiveDate is used just to resolve
		// referenced types. Only the first matching row is used, and nothing is added when no row
		// matches.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			/*
			 * SELECT tth_id,
			 *		  tth_type_id,
			 *		  tth_name,
			 *		  tth_version,
			 *		  tth_effective_start_date,
			 *		  tth_effective_end_date,
			 *		  tt_name,
			 *		  tth_cartridge_name,
			 *		  tth_cartridge_version
			 *  FROM topology_type_history
			 *  LEFT JOIN topology_type
			 *    ON tth_super_type = tt_id
			 * WHERE tth_name = ?
			 *   AND tth_version = ?
			 */
			String sql = "SELECT tth_id," +
								  "\t\t " + COL_TTH_TYPE_ID + "," +
								  "\t\t tth_name," +
								  "\t\t tth_version," +
								  "\t\t tth_effective_start_date," +
								  "\t\t tth_effective_end_date," +
								  "\t\t tt_name," +
								  "\t\t tth_cartridge_name," +
								  "\t\t tth_cartridge_version " +
						  " FROM topology_type_history" +
						  " " +
						  " LEFT JOIN topology_type" +
						  "    ON tth_super_type = tt_id" +
						  " WHERE tth_name = ?" +
						  "   AND tth_version = ?";

			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, name);
			pstmt.setInt(2, version);

			rs = pstmt.executeQuery();

			if (rs.next())
			{
				// Unlike loadTypes, the topology_type id is set separately through setTypeID, and
				// tth_id again becomes the ID used to find annotations and properties.
				TopologyType type = topology.createType(rs.getString(3));
				type.setID(rs.getLong(1));
				type.setTypeID(rs.getLong(2));
				type.setVersion(rs.getInt(4));
				type.setEffectiveStartDate(new Timestamp(rs.getLong(5)));
				type.setEffectiveEndDate(new Timestamp(rs.getLong(6)));
				type.setCartridgeName(rs.getString(8));
				type.setCartridgeVersion(rs.getString(9));

				// Registered before its supertype and properties are resolved, so any recursive
				// getType call that reaches this name finds it in the map instead of loading it
				// again; this is what stops a type that refers to itself from recursing forever.
				types.put(type.getName(), type);

				String superTypeName = rs.getString(7);

				if (superTypeName != null)
				{
					// getType checks the map, the service and then the database, so a supertype
					// loaded here by date is also added to the shared map.
					type.setSuperType(getType(conn, topology, types, superTypeName, effectiveDate));
				}

				loadTypeAnnotations(conn, types, topology, type, effectiveDate);
				loadProperties(conn, types, topology, type, effectiveDate);
				// Property annotations are read after properties for the same reason as in
				// loadTypes: their rows are matched to properties by name.
				loadPropertyAnnotations(conn, types, topology, type, effectiveDate);
			}
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}

	private static void loadType(Connection conn,
								TopologyServiceMBean topology,
								String name,
								Timestamp effectiveDate,
								Map<String, TopologyType> types) throws SQLException
	{
		// Loads the first history record of the name whose spans(...) check accepts effectiveDate;
		// if none does, nothing is put in the map and getType returns null for the name.
		List<VersionTimeRange> history = getTypeHistory(conn, name);

		for (VersionTimeRange historyRecord : history)
		{
			if (historyRecord.spans(effectiveDate.getTime()))
			{
				loadType(conn, topology, name, historyRecord.getVersion(), effectiveDate, types);
				break;
			}
		}
	}

	/**
	 * Retrieves a type by name from <code>types</code>, the topology service, or the database,
	 * in that order.  If the type cannot be found, <code>null</code> is returned.
	 */
	private static TopologyType getType(Connection conn,
										TopologyServiceMBean topologyService,
										Map<String, TopologyType> types,
										String typeName,
										Timestamp effectiveDate) throws SQLException
	{
		// Checked only when assertions are enabled; without them a null map fails at the next line
		// with NullPointerException.
		assert (types != null);

		TopologyType type = types.get(typeName);

		if (type == null)
		{
			// A type returned by the service is used as is and not added to the map.
			type = topologyService.peekType(typeName);
		}

		if (type == null)
		{
			// Database fallback; the type, and whatever it pulls in, lands in the map, which is
			// why it is read back from there.
			loadType(conn, topologyService, typeName, effectiveDate, types);
			type = types.get(typeName);
		}

		return type;
	}

	private static void loadProperties(Connection conn,
									Map<String, TopologyType> types,
									TopologyServiceMBean topology,
									TopologyType type,
									Timestamp effectiveDate) throws SQLException
	{
		// Each row is one property of this type version, filtered by tph_containing_type = tth_id.
		// tt_name is the property's value type, joined through tph_type, and tp_name_id is the
		// shared property name id.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			/*
			 * SELECT tt_name,
			 *		  tp_id,
			 *		  tp_name_id,
			 *		  tp_name,
			 *		  tph_description,
			 *		  tph_is_many,
			 *		  tph_is_containment,
			 *		  tph_is_identity,
			 *		  tph_default_value,
			 *		  tph_unit_name
			 *  FROM topology_property,
			 *		  topology_property_history,
			 *		  topology_type
			 * WHERE tph_type = tt_id
			 *	 AND tph_property = tp_id
			 *   AND tph_containing_type = [type.getID()]
			 */
			String sql =
					"SELECT tt_name," +
						"\t\t tp_id," +
						"\t\t tp_name_id," +
						"\t\t tp_name," +
						"\t\t tph_description," +
						"\t\t tph_is_many," +
						"\t\t tph_is_containment," +
						"\t\t tph_is_identity," +
						"\t\t tph_default_value," +
						"\t\t tph_unit_name " +
				" FROM " + TBL_TOPOLOGY_PROPERTY + "," +
							"\t\t " + TBL_TOPOLOGY_PROPERTY_HISTORY + "," +
							"\t\t " + TBL_TOPOLOGY_TYPE + " " +
				" WHERE tph_type = " + COL_TT_ID +
					"\t AND tph_property = tp_id " +
					"  AND " + COL_TPH_CONTAINING_TYPE + " = ?";

			pstmt = conn.prepareStatement(sql);
			pstmt.setLong(1, type.getID());

			rs = pstmt.executeQuery();

			while (rs.next())
			{
				String typeName = rs.getString(1);
				String propertyName = rs.getString(4);
				String description = rs.getString(5);
				// May recurse into a full database load of the value type, including its own
				// properties.
				TopologyType propertyType =
						getType(conn, topology, types, typeName, effectiveDate);
				// A property whose value type cannot be found is logged and skipped; the type is
				// still loaded without it.
				if (propertyType == null)
				{
					CAT.log("undefinedPropertyType",
						new Object[] {propertyName, typeName});
				}
				else
				{
					// The three booleans are passed as is-many, is-containment, is-identity, which
					// is the order of columns 6, 7 and 8 in the SELECT. The casts below require
					// addProperty to return a TopologyPropertyImpl; any other implementation
					// raises ClassCastException.
					TopologyProperty prop = type.addProperty(propertyName,
						description,
						propertyType,
						rs.getBoolean(6), rs.getBoolean(7), rs.getBoolean(8),
						rs.getString(9), rs.getString(10));
					((TopologyPropertyImpl) prop).setPropertyID(rs.getLong(2));
					((TopologyPropertyImpl) prop).setPropertyNameId(rs.getInt(3));
				}
			}
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}

	private static void loadTypeAnnotations(Connection conn,
											Map<String, TopologyType> types,
											TopologyServiceMBean topology,
											TopologyType type,
											Timestamp effectiveDate) throws SQLException
	{
		// Reads the annotation rows of one type version (tta_type = tth_id); each row gives the
		// annotation type's name, a list index or marker, and the value as a string.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			/*
			 * SELECT tt_name,
			 *		  tta_index,
			 *		  tta_value
			 *  FROM topology_type_annotation,
			 *	     topology_type
			 * WHERE tta_type = ?
			 *   AND tta_annotation = tt_id
			 */
			String sql =
					"SELECT tt_name," +
						   "       tta_index," +
						   "        " + COL_TTA_VALUE +
					"   FROM " + TBL_TOPOLOGY_TYPE_ANNOTATION + "," +
						  "\t\t " + TBL_TOPOLOGY_TYPE +
					" WHERE " + COL_TTA_TYPE + " = ?" +
					"   AND tta_annotation = " + COL_TT_ID;

			pstmt = conn.prepareStatement(sql);
			pstmt.setLong(1, type.getID());

			rs = pstmt.executeQuery();
			// Resolved once per call, before the rows are read, and used to decide for each
			// annotation type whether its values form a list.
			TopologyType multivaluedAnnotType = getType(conn, topology, types, "Multivalued", effectiveDate);

			while(rs.next())
			{
				String annotName = rs.getString(1);
				int index = rs.getInt(2);
				String annotStrVal = rs.getString(3);

				TopologyType annotationType =
						getType(conn, topology, types, annotName, effectiveDate);
				if (annotationType == null)
				{
					CAT.log("undefinedTypeAnnotation",
						new Object[] {annotName, type.getName()});
				}
				else
				{
					Object value = topology.convertFromString(annotationType, annotStrVal, effectiveDate);

					// An annotation type counts as multivalued when it carries the Multivalued
					// annotation with any value other than Boolean.FALSE, so a null value counts
					// as true.
					if (annotationType.getAnnotations().contains(multivaluedAnnotType) &&
							!Boolean.FALSE.equals(annotationType.getAnnotationValue(multivaluedAnnotType)))
					{
						List<Object> values;
						try
						{
							// the existing value may not be a list
							values = (List<Object>) type.getAnnotationValue(annotationType);
						}
						catch (ClassCastException cce)
						{
							CAT.ignoreException("Multi-valued annotation value not a list for " +
												annotationType.getName() + " annotation on type " +
												type.getName() + " Replacing value.", cce);
							values = null;
						}

						// The first row of a multivalued annotation creates the list and stores it
						// on the type; later rows extend that same list.
						if (values == null)
						{
							values = new ArrayList<>();
							type.setAnnotationValue(annotationType, values);
						}

						if (index != ANNOT_INDEX_EMPTY)
						{
							// Pads with nulls up to the index. Example: index 2 on an empty list
							// adds three nulls, then sets position 2. For index -1 the padding
							// loop does not run, because size is never below 0, and the value is
							// appended instead.
							while (values.size() < (index + 1))
							{
								values.add(null);
							}

							if (index != ANNOT_INDEX_SCALAR)
							{
								values.set(index, value);
							}
							else
							{
								values.add(value);
							}
						}

					}
					else
					{
						// Single-valued annotation: a later row for the same annotation replaces
						// the earlier value.
						type.setAnnotationValue(annotationType, value);
					}
				}
			}
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}


	private static void loadPropertyAnnotations(Connection conn,
											Map<String, TopologyType> types,
											TopologyServiceMBean topology,
											TopologyType type,
											Timestamp effectiveDate) throws SQLException
	{
		// Mirrors loadTypeAnnotations at property level: rows of this type version (tpa_type =
		// tth_id), joined to the property name and the annotation type name.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			/*
			 * SELECT tp_name,
			 *		  tt_name,
			 *		  tpa_index,
			 *		  tpa_value
			 *  FROM topology_property_annotation,
			 *		  topology_property,
			 *		  topology_type
			 * WHERE tpa_type = ?
			 *	 AND tpa_property = tp_id
			 *	 AND tpa_annotation = tt_id
			 */
			String sql =
					"SELECT tp_name," +
					"        tt_name," +
					"        tpa_index," +
					"        " + COL_TPA_VALUE +
					"   FROM " + TBL_TOPOLOGY_PROPERTY_ANNOTATION + "," +
					"        " + TBL_TOPOLOGY_PROPERTY + "," +
					"        " + TBL_TOPOLOGY_TYPE +
					"  WHERE " + COL_TPA_TYPE + " = ?" +
					"    AND tpa_property = tp_id" +
					"    AND tpa_annotation = " + COL_TT_ID;

			pstmt = conn.prepareStatement(sql);
			pstmt.setLong(1, type.getID());

			rs = pstmt.executeQuery();
			// Built lazily on the first row, so a type version with no property annotations never
			// has to walk its properties.
			Map<String, TopologyProperty> properties = null;
			TopologyType multivaluedAnnotType = getType(conn, topology, types, "Multivalued", effectiveDate);

			while(rs.next())
			{
				String propertyName = rs.getString(1);
				String annotName = rs.getString(2);
				int index = rs.getInt(3);
				String annotStrVal = rs.getString(4);

				if (properties == null)
				{
					properties = new HashMap<>(4);
					for (TopologyProperty prop : type.getContainedProperties())
					{
						properties.put(prop.getName(), prop);
					}
				}

				// Only properties in getContainedProperties() are found here; any other name is
				// logged as unknownProperty and skipped.
				TopologyProperty property = properties.get(propertyName);

				if (property == null)
				{
					CAT.log("unknownProperty", new Object[] {propertyName, type.getName()});
				}
				else
				{
					TopologyType annotationType = getType(conn, topology, types, annotName, effectiveDate);
					if (annotationType == null)
					{
						CAT.log("undefinedTypeAnnotation", new Object[] {annotName, type.getName()});
					}
					else
					{
						Object value = topology.convertFromString(annotationType, annotStrVal, effectiveDate);
						// The same multivalued test as for type annotations: Multivalued present
						// with any value other than Boolean.FALSE.
						if (annotationType.getAnnotations().contains(multivaluedAnnotType) &&
								!Boolean.FALSE.equals(annotationType.getAnnotationValue(multivaluedAnnotType)))
						{
							@SuppressWarnings("unchecked")
							List<Object> values = (List<Object>) property.getAnnotationValue(annotationType);

							if (values == null)
							{
								values = new ArrayList<Object>();
								property.setAnnotationValue(annotationType, values);
							}

							if (index != ANNOT_INDEX_EMPTY)
							{
								// Same padding rule as for type annotations: index n grows the
								// list to n+1 entries, -1 appends, and -2 leaves the list as it
								// is.
								while (values.size() < (index + 1))
								{
									values.add(null);
								}

								if (index != ANNOT_INDEX_SCALAR)
								{
									values.set(index, value);
								}
								else
								{
									values.add(value);
								}
							}
						}
						else
						{
							// Single-valued: the last row read for this annotation wins.
							property.setAnnotationValue(annotationType, value);
						}
					}
				}
			}
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}

	/**
	 * Queries the database to obtain the type ID for the specified type name.
	 * If the type does not exist in the database, <code>Long.MIN_VALUE</code> is returned.
	 */
	public static long getTypeID(Connection conn, String typeName) throws SQLException
	{
		// Long.MIN_VALUE doubles as the "not found" value and as the insertType argument meaning
		// "use the generated key". If several rows share the name, the first one returned is used.
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try
		{
			// SELECT tt_id
			//  FROM topology_type
			// WHERE tt_name = ?
			String sql =
					"SELECT " + COL_TT_ID + " " +
					" FROM " + TBL_TOPOLOGY_TYPE + " " +
					"WHERE tt_name = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, typeName);
			rs = pstmt.executeQuery();

			return rs.next() ? rs.getLong(1) : Long.MIN_VALUE;
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}

	/**
	 * Inserts a new topology type.  If <code>typeID</code> is <code>Long.MIN_VALUE</code>, the generated
	 * key is returned; otherwise <code>typeID</code> is returned.
	 * @see #insertTypeHistory(Connection, TopologyServiceMBean, TopologyType) for creating the type
	 * version history.
	 */
	public static long insertType(Connection conn, String typeName, long typeID) throws SQLException
	{
		// Only tt_name is written, so tt_id always comes from the database. A typeID other than
		// Long.MIN_VALUE is returned as given, and the generated key is not read.
		PreparedStatement typeInsertStmt = null;
		ResultSet typeKeys = null;
		try
		{
			/*
			 * INSERT INTO topology_type (
			 *		tt_name
			 * ) VALUES(?)
			 */
			String typeInsertSQL = "INSERT INTO " + TBL_TOPOLOGY_TYPE + " ("+
								   "\t\ttt_name" +
								   ") VALUES(?)";
			typeInsertStmt = JDBCHelper.prepareStatement(conn, typeInsertSQL, TOPOLOGY_TYPE_IDENTITY_COLS);

			typeInsertStmt.setString(1, typeName);
			typeInsertStmt.execute();

			if (typeID == Long.MIN_VALUE)
			{
				typeKeys = typeInsertStmt.getGeneratedKeys();
				if(!typeKeys.next())
				{
					// An insert that reports no generated key surfaces as SQLException here,
					// whereas the history and object inserts throw RuntimeException in the same
					// case.
					throw new SQLException("Failed to retrieve Primary Key of inserted Topology Type object.");
				}
				typeID = typeKeys.getLong(1);
			}
			return typeID;
		}
		finally
		{
			JDBCHelper.cleanUp(typeInsertStmt, typeKeys);
		}
	}

	public static long insertTypeHistory(Connection conn,
										TopologyServiceMBean topSrv,
										TopologyType type) throws SQLException
	{
		// Inserts one version of a type and then its annotations, properties and property
		// annotations, all keyed by the new tth_id, which is returned.
		PreparedStatement typeInsertStmt = null;
		ResultSet typeKeys = null;
		PreparedStatement propInsertStmt = null;

		try
		{
			// INSERT INTO TOPOLOGY_TYPE_HISTORY
			/*
			 * INSERT INTO topology_type_history (
			 *		tth_type_id,
			 *		tth_name,
			 *		tth_class_name,
			 *		tth_version,
			 *		tth_effective_start_date,
			 *		tth_effective_end_date,
			 *		tth_super_type,
			 *		tth_cartridge_name,
			 *		tth_cartridge_version
			 * ) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)
			 */
			String typeInsertSQL = "INSERT INTO " + TBL_TOPOLOGY_TYPE_HISTORY + " ("+
					"\t\t" + COL_TTH_TYPE_ID + "," +
					"\t\ttth_name," +
					"\t\ttth_class_name," +
					"\t\ttth_version," +
					"\t\ttth_effective_start_date," +
					"\t\ttth_effective_end_date," +
					"\t\ttth_super_type," +
					"\t\ttth_cartridge_name," +
					"\t\ttth_cartridge_version" +
				") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";
			typeInsertStmt = JDBCHelper.prepareStatement(conn, typeInsertSQL, TOPOLOGY_TYPE_HISTORY_IDENTITY_COLS);

			// The type must already have its topology_type id, for example from insertType.
			typeInsertStmt.setLong(1, type.getTypeID());
			typeInsertStmt.setString(2, type.getName());
			// getInstanceClass() must be non-null, or this line throws NullPointerException.
			typeInsertStmt.setString(3, type.getInstanceClass().getName());
			typeInsertStmt.setInt(4, type.getVersion());
			typeInsertStmt.setLong(5, type.getEffectiveStartDate().getTime());
			typeInsertStmt.setLong(6, type.getEffectiveEndDate().getTime());

			// The supertype is stored by its topology_type id, which loadTypes and loadType join
			// against tt_id to recover the supertype's name.
			TopologyType superType = (TopologyType)type.getSuperType();
			if (superType != null)
			{
				typeInsertStmt.setLong(7, superType.getTypeID());
			}
			else
			{
				typeInsertStmt.setNull(7, Types.BIGINT);
			}

			typeInsertStmt.setString(8, type.getCartridgeName());
			typeInsertStmt.setString(9, type.getCartridgeVersion());

			typeInsertStmt.execute();

			// tth_id is needed because annotation and property history rows reference the version,
			// not the type.
			typeKeys = typeInsertStmt.getGeneratedKeys();
			if(!typeKeys.next())
			{
				throw new RuntimeException("Failed to retrieve Primary Key of inserted Topology Type object.");
			}

			long tth_id = typeKeys.getLong(1);

			// Property annotations come last because addPropertyAnnotation writes getPropertyID(),
			// which insertTypeProperties may first have to create or look up.
			insertTypeAnnotations(conn, topSrv, type, tth_id);
			insertTypeProperties(conn, topSrv, type, tth_id);
			insertPropertyAnnotations(conn, topSrv, type, tth_id);

			return tth_id;
		}
		finally
		{
			JDBCHelper.cleanUp(propInsertStmt);
			JDBCHelper.cleanUp(typeInsertStmt, typeKeys);
		}
	}

	private static void insertTypeProperties(Connection conn, TopologyServiceMBean topSrv, TopologyType type, long tth_id)
														throws SQLException
	{
		// A type version with no contained properties writes nothing here and skips ID resolution
		// entirely.
		Collection<? extends TopologyProperty> props = type.getContainedProperties();
		if (props == null || props.isEmpty())
			return;

		// Name IDs first, because insertTopologyProperties writes getPropertyNameId() into
		// tp_name_id; property IDs next, because tph_property below needs getPropertyID().
		populatePropertyNameIds(conn, topSrv, type, tth_id);
		populatePropertyIDs(conn, topSrv, type, tth_id);

		PreparedStatement pstmt = null;
		try
		{
			String propInsertSQL = "INSERT INTO " + TBL_TOPOLOGY_PROPERTY_HISTORY + " ("+
										"\t\t" + COL_TPH_CONTAINING_TYPE + "," +
										"\t\ttph_property," +
										"\t\ttph_type," +
										"\t\ttph_description," +
										"\t\ttph_is_containment," +
										"\t\ttph_is_many," +
										"\t\ttph_is_identity," +
										"\t\ttph_default_value," +
										"\t\ttph_unit_name" +
									") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";
			pstmt = conn.prepareStatement(propInsertSQL);

			for (TopologyProperty prop : props)
			{
				int i = 1;

				// The running counter keeps each bind in step with the column list of the INSERT.
				pstmt.setLong(i++, tth_id);
				pstmt.setLong(i++, prop.getPropertyID());
				// The property's value type is stored by its topology_type id, which
				// loadProperties joins to tt_id to get the type name back.
				pstmt.setLong(i++, prop.getTopologyType().getTypeID());
				pstmt.setString(i++, prop.getDescription());
				pstmt.setBoolean(i++, prop.isContainment());
				pstmt.setBoolean(i++, prop.isMany());
				pstmt.setBoolean(i++, prop.isIdentity());

				String defaultValue = prop.getDefaultValueLiteral();
				if (defaultValue != null)
				{
					pstmt.setString(i++, defaultValue);
				}
				else
				{
					// A null default literal is bound as SQL NULL of type VARCHAR.
					pstmt.setNull(i++, Types.VARCHAR);
				}

				pstmt.setString(i++, prop.getUnitName());

				pstmt.addBatch();
			}

			// All properties of the version go in one batch.
			pstmt.executeBatch();
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt);
		}
	}

	private static void insertTypeAnnotations(Connection conn,
												TopologyServiceMBean topSrv,
												TopologyType type,
												long tth_id) throws SQLException
	{
		// No annotations means no statement is prepared.
		if (type.getAnnotations().isEmpty())
			return;

		PreparedStatement pstmt = null;
		try
		{
			String propInsertSQL = "INSERT INTO " + TBL_TOPOLOGY_TYPE_ANNOTATION + " ("+
										"\t\t" + COL_TTA_TYPE + "," +
										"\t\ttta_annotation," +
										"\t\ttta_index," +
										"\t\t" + COL_TTA_VALUE +
									") VALUES(?, ?, ?, ?)";
			pstmt = conn.prepareStatement(propInsertSQL);

			for (TopologyType annotation : type.getAnnotations())
			{
				Object value = type.getAnnotationValue(annotation);

				// A list value becomes one row per element with indexes 0, 1, 2, ...; for example
				// [a, b] gives (0, a) and (1, b). An empty list produces no rows. Any other value,
				// null included, becomes a single row at ANNOT_INDEX_SCALAR.
				if (value instanceof List<?>)
				{
					int index = 0;
					List<?> values = (List<?>) value;

					for (Object listVal : values)
					{
						addTypeAnnotation(pstmt, topSrv, tth_id, annotation, index++, listVal);
					}
				}
				else
				{
					addTypeAnnotation(pstmt, topSrv, tth_id, annotation, ANNOT_INDEX_SCALAR, value);
				}
			}

			pstmt.executeBatch();
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt);
		}
	}


	private static void addTypeAnnotation(PreparedStatement pstmt,
											TopologyServiceMBean topSrv,
											long tth_id,
											TopologyType annotation,
											int index,
											Object value) throws SQLException
	{
		// Binds the version key, the annotation's topology_type id, the index and the value text,
		// then queues the row; executeBatch is left to the caller.
		pstmt.setLong(1, tth_id);
		pstmt.setLong(2, annotation.getTypeID());
		pstmt.setInt(3, index++);
		if (value != null)
		{
			pstmt.setString(4, topSrv.convertToString(annotation, value));
		}
		else
		{
			// A null value is bound as NULL using the column's SQL type from
			// JDBCHelper.getSQLType; the returned map must contain tta_value, or intValue() throws
			// NullPointerException.
			pstmt.setNull(4, JDBCHelper.getSQLType(pstmt.getConnection(), TBL_TOPOLOGY_TYPE_ANNOTATION).get(COL_TTA_VALUE).intValue());
		}

		pstmt.addBatch();
	}


	private static void insertPropertyAnnotations(Connection conn,
													TopologyServiceMBean topSrv,
													TopologyType type,
													long tth_id) throws SQLException
	{
		// Only the presence of properties is checked here; whether any of them has annotations is
		// tracked by haveAnnotations below.
		if (type.getContainedProperties().isEmpty())
			return;

		PreparedStatement pstmt = null;
		try
		{
			String propInsertSQL = "INSERT INTO " + TBL_TOPOLOGY_PROPERTY_ANNOTATION + " ("+
										"\t\t" + COL_TPA_TYPE + "," +
										"\t\ttpa_property," +
										"\t\ttpa_annotation," +
										"\t\ttpa_index," +
										"\t\t" + COL_TPA_VALUE +
									") VALUES(?, ?, ?, ?, ?)";
			pstmt = conn.prepareStatement(propInsertSQL);

			// Lets the batch run only if at least one property carried an annotation.
			boolean haveAnnotations = false;

			for (TopologyProperty prop : type.getContainedProperties())
			{
				for (TopologyType annotation : prop.getAnnotations())
				{
					Object value = prop.getAnnotationValue(annotation);
					int index = 0;

					if (value instanceof List<?>)
					{
						List<?> values = (List<?>) value;

						for (Object listVal : values)
							addPropertyAnnotation(pstmt, topSrv, tth_id, prop, annotation, index++, listVal);
					}
					else
					{
						// Non-list values, null included, are stored as a single row with index
						// -1, matching the type-level encoding.
						addPropertyAnnotation(pstmt, topSrv, tth_id, prop, annotation, ANNOT_INDEX_SCALAR, value);
					}

					haveAnnotations = true;
				}
			}

			if (haveAnnotations)
				pstmt.executeBatch();
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt);
		}
	}

	private static void addPropertyAnnotation(PreparedStatement pstmt,
											TopologyServiceMBean topSrv,
											long tth_id,
											TopologyProperty prop,
											TopologyType annotation,
											int index,
											Object value) throws SQLException
	{
		// Rows link the version (tth_id), the shared topology_property id and the annotation type
		// id, so getPropertyID() must already be set.
		pstmt.setLong(1, tth_id);
		pstmt.setLong(2, prop.getPropertyID());
		pstmt.setLong(3, annotation.getTypeID());
		pstmt.setInt(4, index);
		if (value != null)
		{
			pstmt.setString(5, topSrv.convertToString(annotation, value));
		}
		else
		{
			// Same null handling as for type annotations, using the SQL type of tpa_value.
			pstmt.setNull(5, JDBCHelper.getSQLType(pstmt.getConnection(), TBL_TOPOLOGY_PROPERTY_ANNOTATION).get(COL_TPA_VALUE).intValue());
		}

		pstmt.addBatch();
	}

	private static void populatePropertyNameIds(Connection conn,
											TopologyServiceMBean topSrv,
											TopologyType type,
											long tth_id) throws SQLException
	{
		// Properties that still have no name id (getPropertyNameId() <= 0).
		List<TopologyProperty> newProperties =
				findNewProperties(type, false, true);

		if (!newProperties.isEmpty())
		{
			Iterator<TopologyProperty> iter = newProperties.iterator();
			while (iter.hasNext())
			{
				TopologyProperty prop = iter.next();
				// First asks the service for a known id, which avoids a database round trip; names
				// it knows are set and dropped from the work list.
				Integer id = topSrv.getPropertyNameId(prop.getName());
				if (id != null)
				{
					((TopologyPropertyImpl) prop).setPropertyNameId(id);
					iter.remove();
				}
			}

			if (newProperties.isEmpty())
			{
				return;
			}

			// Inserting the names may fail, e.g. when another connection inserts
			// the same names concurrently; retry once after a delay.
			int attemptNum = 0;
			// attemptNum++ < 2 allows two passes at most, with attemptNum 0 and then 1.
			while (!newProperties.isEmpty() && attemptNum++ < 2)
			{
				// Inserts the names or, when that fails or keys are unavailable, reads their ids
				// by name.
				resolvePropertyNameIds(conn, type, tth_id, newProperties);

				Iterator<TopologyProperty> resolvedIter = newProperties.iterator();
				while (resolvedIter.hasNext())
				{
					TopologyProperty property = resolvedIter.next();
					// An id above zero means this pass resolved the name.
					if (property.getPropertyNameId() > 0)
					{
						resolvedIter.remove();
					}
				}

				// retry properties with unresolved IDs
				newProperties = findNewProperties(type, false, true);

				// Waits RETRY_DELAY (3000 ms) while names remain unresolved before the loop checks
				// again.
				if (!newProperties.isEmpty())
				{
					try { Thread.sleep(RETRY_DELAY); }
					catch (InterruptedException e) { CAT.ignoreException("Interrupted", e); }
				}
			}
			if (!newProperties.isEmpty())
			{
				// Reports only the first unresolved name.
				throw new SQLException("Unable to insert property name ID for property '" +
						newProperties.get(0).getName() + "'.");
			}
		}
	}

	private static void resolvePropertyNameIds(Connection conn,
											TopologyType type,
											long tth_id,
											List<TopologyProperty> newProperties) throws SQLException
	{
		try
		{
			// false means the insert ran but the ids could not be matched to the properties, so
			// they are read back by name.
			if (!insertTopologyPropertyNames(conn, type, tth_id, newProperties))
			{
				loadTopologyPropertyNames(conn, type, tth_id, newProperties);
			}
		}
		catch (SQLException sqle)
		{
			// An insert failure, for example a name already inserted elsewhere, is logged at debug
			// level and treated as "read it instead".
			CAT.debug("Error inserting topology properties.  Attempting to read...", sqle);

			loadTopologyPropertyNames(conn, type, tth_id, newProperties);
		}

	}

	private static boolean insertTopologyPropertyNames(Connection conn,
											TopologyType type,
											long tth_id,
											List<TopologyProperty> newProperties) throws SQLException
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try
		{
			/*
			 * INSERT INTO topology_property_name (
			 *		tpn_name
			 * ) VALUES (?)
			 */
			String propInsertSQL = "INSERT INTO " + TBL_TOPOLOGY_PROPERTY_NAME + " ("+
										"\t\ttpn_name" +
									") VALUES(?)";

			// The database adapter decides, given the batch size, whether generated keys can be
			// fetched for a batch insert.
			boolean returningKeys = JDBCHelper.getDatabaseAdapter(conn).isReturningKeys(newProperties.size());

			if (returningKeys)
				pstmt = JDBCHelper.prepareStatement(conn, propInsertSQL, TOPOLOGY_PROPERTY_NAME_IDENTITY_COLS);
			else
				pstmt = conn.prepareStatement(propInsertSQL);

			for (TopologyProperty prop : newProperties)
			{
				pstmt.setString(1, prop.getName());

				pstmt.addBatch();
			}

			// Every name is inserted before any key is read.
			pstmt.executeBatch();

			List<Integer> ids = new ArrayList<>();

			if (returningKeys)
			{
				rs = pstmt.getGeneratedKeys();

				while (rs.next())
				{
					ids.add(rs.getInt(1));
				}
			}

			// Without returned keys ids is empty, so the count check fails and the caller falls
			// back to loading by name; a partial key set also fails it.
			if (ids.size() != newProperties.size())
				return false;

			// Keys are paired with properties by position, so this relies on the keys coming back
			// in batch order.
			for (int i = 0; i < ids.size(); i++)
			{
				((TopologyPropertyImpl)newProperties.get(i)).setPropertyNameId(ids.get(i));
			}

			return true;
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}

	private static void loadTopologyPropertyNames(Connection conn,
											TopologyType type,
											long tth_id,
											List<TopologyProperty> newProperties) throws SQLException
	{
		// Looks up ids for names that already exist. Callers only pass a non-empty list; at most
		// MAX_IN_CLAUSE (1000) names are bound, and any later ones stay unresolved for this call.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			/*
			 * SELECT tpn_id,
			 *		  tpn_name
			 *  FROM topology_property_name
			 * WHERE tpn_name IN (?, ...)
			 */
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT ");
			sql.append(COL_TPN_ID + ",");
			sql.append("\t   tpn_name ");
			sql.append(" FROM " + TBL_TOPOLOGY_PROPERTY_NAME + " ");
			sql.append("WHERE tpn_name IN (");

			for (int i = 0; i < Math.min(newProperties.size(), MAX_IN_CLAUSE); i++)
			{
				sql.append("?,");
			}
			// Removes the trailing comma; for three names the clause becomes IN (?,?,?).
			sql.setLength(sql.length() - 1);
			sql.append(")");

			pstmt = conn.prepareStatement(sql.toString());

			for (int i = 0; i < Math.min(newProperties.size(), MAX_IN_CLAUSE); i++)
			{
				pstmt.setString(i+1, newProperties.get(i).getName());
			}

			rs = pstmt.executeQuery();
			Map<String, Integer> propertyNameIds = new HashMap<>(4);

			while(rs.next())
			{
				propertyNameIds.put(rs.getString(2), rs.getInt(1));
			}
			// Names missing from the result keep an id <= 0, so the caller's loop either retries
			// them or reports them.
			for (TopologyProperty property : newProperties)
			{
				Integer id = propertyNameIds.get(property.getName());
				if (id != null)
				{
					((TopologyPropertyImpl)property).setPropertyNameId(id);
				}
			}
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}

	private static void populatePropertyIDs(Connection conn,
											TopologyServiceMBean topSrv,
											TopologyType type,
											long tth_id) throws SQLException
	{
		// Properties that have no topology_property id yet (getPropertyID() <= 0).
		List<TopologyProperty> newProperties =
				findNewProperties(type, true, false);

		if (!newProperties.isEmpty())
		{
			// Inserting the properties may fail, e.g. when another connection inserts
			// the same properties concurrently; retry once.
			int attemptNum = 0;
			// At most two passes; unlike name ids there is no delay between them.
			while (!newProperties.isEmpty() && attemptNum++ < 2)
			{
				resolvePropertyIDs(conn, type, tth_id, newProperties);

				// retry properties with unresolved IDs
				newProperties = findNewProperties(type, true, false);
			}
			if (!newProperties.isEmpty())
			{
				// Reports the first property still lacking an id together with the type name.
				throw new SQLException("Unable to insert property '" +
						newProperties.get(0).getName() + "' for type '" +
						type.getName() + "'");
			}
		}
	}

	/**
	 * Returns a list of the contained properties of <code>type</code> that have no ID or no name ID yet.
	 * @param type
	 * @param includeMissingIds include properties without a property ID
	 * @param includeMissingNameIds include properties without a property name ID
	 */
	private static List<TopologyProperty> findNewProperties(TopologyType type,
														boolean includeMissingIds,
														boolean includeMissingNameIds)
	{
		// The list is created only when a match is found; otherwise the shared immutable empty
		// list is returned, so callers only call remove on a non-empty result, which is an
		// ArrayList.
		List<TopologyProperty> newProperties = null;
		Collection<? extends TopologyProperty> properties =
				type.getContainedProperties();

		for (TopologyProperty property : properties)
		{
			// An id or name id <= 0 means it has not been assigned yet; each flag decides which of
			// the two gaps selects a property.
			if ((includeMissingIds && property.getPropertyID() <= 0) || (includeMissingNameIds && property.getPropertyNameId() <= 0))
			{
				if (newProperties == null)
				{
					newProperties = new ArrayList<>();
				}
				newProperties.add(property);
			}
		}

		return newProperties == null ? Collections.<TopologyProperty>emptyList() : newProperties;
	}

	private static void resolvePropertyIDs(Connection conn,
											TopologyType type,
											long tth_id,
											List<TopologyProperty> newProperties) throws SQLException
	{
		// Same insert-then-read pattern as resolvePropertyNameIds, applied to topology_property
		// rows.
		try
		{
			if (!insertTopologyProperties(conn, type, tth_id, newProperties))
			{
				loadTopologyPropertyIds(conn, type, tth_id, newProperties);
			}
		}
		catch (SQLException sqle)
		{
			CAT.debug("Error inserting topology properties.  Attempting to read...", sqle);

			loadTopologyPropertyIds(conn, type, tth_id, newProperties);
		}
	}

	private static boolean insertTopologyProperties(Connection conn,
													TopologyType type,
													long tth_id,
													List<TopologyProperty> newProperties) throws SQLException
	{
		// Inserts one row per new property, keyed by the type's topology_type id so every version
		// of the type shares it; tp_name_id must already be resolved.
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try
		{
			/*
			 * INSERT INTO topology_property (
			 *		tp_containing_type,
			 *		tp_name_id,
			 *		tp_name
			 * ) VALUES(?, ?, ?)
			 */
			String propInsertSQL = "INSERT INTO " + TBL_TOPOLOGY_PROPERTY + " ("+
										"\t\t" + COL_TP_CONTAINING_TYPE + "," +
										"\t\ttp_name_id," +
										"\t\ttp_name" +
									") VALUES(?, ?, ?)";

			// Key availability for this batch size comes from the database adapter, as for
			// property names.
			boolean returningKeys = JDBCHelper.getDatabaseAdapter(conn).isReturningKeys(newProperties.size());

			if (returningKeys)
				pstmt = JDBCHelper.prepareStatement(conn, propInsertSQL, TOPOLOGY_PROPERTY_IDENTITY_COLS);
			else
				pstmt = conn.prepareStatement(propInsertSQL);

			for (TopologyProperty prop : newProperties)
			{
				pstmt.setLong(1, type.getTypeID());
				pstmt.setInt(2, prop.getPropertyNameId());
				pstmt.setString(3, prop.getName());

				pstmt.addBatch();
			}

			pstmt.executeBatch();

			List<Long> ids = new ArrayList<>();

			if (returningKeys)
			{
				rs = pstmt.getGeneratedKeys();

				while (rs.next())
				{
					ids.add(rs.getLong(1));
				}
			}

			// No keys, or too few, send the caller to loadTopologyPropertyIds.
			if (ids.size() != newProperties.size())
				return false;

			// Keys are assigned in batch order, pairing the i-th key with the i-th property.
			int i = 0;

			for (TopologyProperty prop : newProperties)
			{
				((TopologyPropertyImpl) prop).setPropertyID(ids.get(i++).longValue());
			}

			return true;
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}

	private static void loadTopologyPropertyIds(Connection conn,
												TopologyType type,
												long tth_id,
												List<TopologyProperty> newProperties) throws SQLException
	{
		// Reads every property row of the type, by its topology_type id, and fills ids for the
		// requested properties by matching names.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			/*
			 * SELECT tp_id,
			 *		  tp_name
			 *  FROM topology_property
			 * WHERE tp_containing_type = ?
			 */
			String sql = "SELECT tp_id," +
								 "\t\t tp_name " +
						 " FROM " + TBL_TOPOLOGY_PROPERTY + " " +
						 "WHERE " + COL_TP_CONTAINING_TYPE + " = ?";

			pstmt = conn.prepareStatement(sql);
			pstmt.setLong(1, type.getTypeID());

			rs = pstmt.executeQuery();
			Map<String, Long> properties = new HashMap<>(4);

			while (rs.next())
			{
				properties.put(rs.getString(2), rs.getLong(1));
			}
			for (TopologyProperty property : newProperties)
			{
				Long id = properties.get(property.getName());
				if (id != null)
				{
					((TopologyPropertyImpl) property).setPropertyID(id);
				}
			}
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}

	public static void updateEffectiveEndDate(Connection conn,
											long typeID,
											int version,
											Timestamp effectiveEndDate) throws SQLException
	{
		// Closes the open version of a type: only the row with the given version whose end date is
		// still END_OF_TIME gets the new end date. If that version is already closed, no row
		// changes and no error is raised.
		PreparedStatement pstmt = null;

		try
		{
			/*
			 * UPDATE topology_type_history
			 *	  SET tth_effective_end_date = ?
			 * WHERE tth_type_id = ?
			 *	 AND tth_version = ?
			 *   AND tth_effective_end_date = [end_of_time]
			 */
			String sql = "UPDATE " + TBL_TOPOLOGY_TYPE_HISTORY + " " +
						 "   SET tth_effective_end_date = ? " +
						 "WHERE " + COL_TTH_TYPE_ID + " = ? " +
						 "  AND tth_version = ? " +
						 "  AND tth_effective_end_date = ?";

			pstmt = conn.prepareStatement(sql);

			pstmt.setLong(1, effectiveEndDate.getTime());
			pstmt.setLong(2, typeID);
			pstmt.setInt(3, version);
			pstmt.setLong(4, TopologyType.END_OF_TIME.getTime());

			// The update count is not checked.
			pstmt.executeUpdate();
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt);
		}
	}

	public static List<VersionTimeRange> getTypeHistory(Connection conn, String typeName) throws SQLException
	{
		// Returns every version of the named type in no defined order, since the query has no
		// ORDER BY; loadType by date takes the first one that spans the instant.
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try
		{
			String sql = "SELECT tth_version, " +
						 "\t\t tth_effective_start_date,\t\t tth_effective_end_date " +
						 " FROM " + TBL_TOPOLOGY_TYPE_HISTORY + " " +
						 "WHERE tth_name = ?";

			pstmt = conn.prepareStatement(sql);

			pstmt.setString(1, typeName);

			rs = pstmt.executeQuery();
			List<VersionTimeRange> history = new ArrayList<VersionTimeRange>(4);

			while(rs.next())
			{
				// The constructor takes start, end, then version, so columns 2, 3 and 1 are passed
				// in that order.
				history.add(new VersionTimeRange(rs.getLong(2), rs.getLong(3), rs.getInt(1)));
			}

			return history;
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}

	/**
	 * Returns the version numbers of all topology types
	 * which were effective at the specified datetime.
	 */
	public static Map<String, Integer> getEffectiveTypeVersions(Connection conn, Timestamp effectiveDate) throws SQLException
	{
		// The LinkedHashMap keeps the tth_id order of the query, so iteration follows the order in
		// which the history rows were created.
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try
		{
			/*
			 * SELECT tth_name,
			 *	      tth_version
			 *  FROM topology_type_history
			 * WHERE tth_effective_start_date <= ?
			 *	 AND tth_effective_end_date > ?
			 *ORDER BY tth_id
			 */
			String sql = "SELECT tth_name," +
								 "\t     tth_version " +
						 "  FROM " + TBL_TOPOLOGY_TYPE_HISTORY + " " +
						 "WHERE tth_effective_start_date <= ? " +
						 "  AND tth_effective_end_date > ? " +
						"ORDER BY tth_id";
			pstmt = conn.prepareStatement(sql);
			pstmt.setLong(1, effectiveDate.getTime());
			pstmt.setLong(2, effectiveDate.getTime());

			rs = pstmt.executeQuery();
			Map<String, Integer> versions = new LinkedHashMap<>(4);

			while(rs.next())
			{
				versions.put(rs.getString(1), rs.getInt(2));
			}
			return versions;
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}




	// ================================
	// Topology Object Reconstruction
	// ================================


	public static long insertObject(Connection conn, TopologyObject obj, String objName) throws SQLException
	{
		// Inserts the object's identity row and returns its generated to_id. The name is stored
		// together with its MD5 hex hash, and findNamedObjects searches on that hash column.
		PreparedStatement objInsertStmt = null;
		ResultSet objKeys = null;
		try
		{
			/*
			 * INSERT INTO topology_object (
			 *		  to_type,
			 *		  to_unique_id,
			 *		  to_object_name,
			 *		  to_object_name_hash
			 * ) VALUES(?, ?, ?, ?)
			 */
			String objInsertSQL = "INSERT INTO " + TBL_TOPOLOGY_OBJECT + " (" +
								  "\t\t  " + COL_TO_TYPE + "," +
								  "\t\t  to_unique_id," +
								  "\t\t  to_object_name," +
								  "\t\t  to_object_name_hash" +
								  ") VALUES(?, ?, ?, ?)";
			objInsertStmt = JDBCHelper.prepareStatement(conn, objInsertSQL, TOPOLOGY_OBJECT_IDENTITY_COLS);

			objInsertStmt.setLong(1, obj.getTopologyType().getTypeID());
			objInsertStmt.setString(2, obj.getUniqueId());
			objInsertStmt.setString(3, objName);
			// The hash is recomputed in the same way by updateObjectNames whenever the name
			// changes.
			objInsertStmt.setString(4, SecUtils.md5hex(objName));

			objInsertStmt.execute();

			objKeys = objInsertStmt.getGeneratedKeys();
			if (!objKeys.next())
			{
				throw new RuntimeException("Failed to retrieve Primary Key of inserted Topology Object.");
			}
			long objID = objKeys.getLong(1);

			return objID;
		}
		finally
		{
			JDBCHelper.cleanUp(objInsertStmt, objKeys);
		}
	}

	public static long insertObjectHistory(Connection conn,
											TopologyServiceMBean topSrv,
											TopologyObject obj,
											Map<TopologyProperty, PropertyValueChange> changes) throws SQLException
	{
		// Inserts a new object version, with the total number of changes, then writes its property
		// values, and returns the history row key.
		PreparedStatement objInsertStmt = null;
		ResultSet objKeys = null;
		PreparedStatement propInsertStmt = null;
		try
		{
			/*
			 * INSERT INTO topology_object_history (
			 *		  toh_type,
			 *		  toh_object_id,
			 *		  toh_unique_id,
			 *		  toh_version,
			 *		  toh_effective_start_date,
			 *		  toh_effective_end_date,
			 *		  toh_num_changes
			 * ) VALUES(?, ?, ?, ?, ?, ?, ?)
			 */
			String objInsertSQL = "INSERT INTO topology_object_history (" +
								  "\t\t  toh_type," +
								  "\t\t  toh_object_id," +
								  "\t\t  toh_unique_id," +
								  "\t\t  toh_version," +
								  "\t\t  toh_effective_start_date," +
								  "\t\t  toh_effective_end_date," +
								  "\t\t  toh_num_changes" +
								  ") VALUES(?, ?, ?, ?, ?, ?, ?)";
			objInsertStmt = JDBCHelper.prepareStatement(conn, objInsertSQL, TOPOLOGY_OBJECT_HISTORY_IDENTITY_COLS);

			objInsertStmt.setLong(1, obj.getType().getTypeID());
			objInsertStmt.setLong(2, obj.getObjectID());
			objInsertStmt.setString(3, obj.getUniqueId());
			objInsertStmt.setInt(4, obj.getVersion());
			objInsertStmt.setLong(5, obj.getEffectiveStartDate().getTime());
			objInsertStmt.setLong(6, obj.getEffectiveEndDate().getTime());
			int numChanges = 0;
			// toh_num_changes is the sum of getNumChanges() over all changed properties.
			for (PropertyValueChange change : changes.values())
			{
				numChanges += change.getNumChanges();
			}
			objInsertStmt.setInt(7, numChanges);

			objInsertStmt.execute();
			objKeys = objInsertStmt.getGeneratedKeys();
			if (objKeys.next())
			{
				long objID = objKeys.getLong(1);
				// Property values are keyed by obj.getObjectID(), the to_id shared by all
				// versions, not by the history key read on the line above.
				insertPropertyValues(conn, topSrv, obj, changes);

				return objID;
			}
			else
			{
				throw new RuntimeException("Failed to retrieve Primary Key of inserted Topology Object.");
			}
		}
		finally
		{
			JDBCHelper.cleanUp(propInsertStmt);
			JDBCHelper.cleanUp(objInsertStmt, objKeys);
		}
	}

	private static void insertPropertyValues(Connection conn,
											TopologyServiceMBean topSrv,
											TopologyObject obj,
											Map<TopologyProperty, PropertyValueChange> changes) throws SQLException
	{
		// Chooses between a delta write and a full rewrite of the object's values.
		long objectId = obj.getObjectID();

		// first try to do a delta insert
		if (DISABLE_DELTA_INSERTS
				|| !expireOrderedPropertyValues(conn, topSrv, objectId, obj, changes))
		{
			// delta insert is disabled or not possible
			expireAllPropertyValues(conn, topSrv, objectId, obj);
			// The full rewrite first closes every open value row, then inserts the object's whole
			// current state.
			insertAllPropertyValues(conn, topSrv, objectId, obj);
		}
		else
		{
			// Expiring comes before inserting: the expire statements match open rows (end date
			// END_OF_TIME), so new rows with that end date inserted first would be closed along
			// with the old ones.
			expireScalarPropertyValues(conn, topSrv, objectId, obj, changes);
			expireUnorderedPropertyValues(conn, topSrv, objectId, obj, changes);
			insertNewPropertyValues(conn, topSrv, objectId, obj, changes);
		}
	}

	private static void expireAllPropertyValues(Connection conn,
												TopologyServiceMBean topSrv,
												long objectId,
												TopologyObject obj) throws SQLException
	{
		obj.getType();
		PreparedStatement pstmt = null;
		try
		{
			// Closes every open value row of the object at the new version's start date, which
			// keeps value history contiguous with the object's versions.
			String propExpireSQL = "UPDATE topology_property_value " +
										 "   SET pv_effective_end_date = ? " +
										 " WHERE pv_object = ? " +
										 "  AND pv_effective_end_date = ?";
			pstmt = conn.prepareStatement(propExpireSQL);

			//UPDATE PROPERTY VALUES
			pstmt.setLong(1, obj.getEffectiveStartDate().getTime());
			pstmt.setLong(2, objectId);
			pstmt.setLong(3, TopologyType.END_OF_TIME.getTime());

			// A batch of a single statement.
			pstmt.addBatch();

			if (Debug.DEBUG)
				CAT.debug("Expiring all property values for object " + obj.getUniqueId() + "...");

			pstmt.executeBatch();
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt);
		}
	}

	private static void insertAllPropertyValues(Connection conn,
												TopologyServiceMBean topSrv,
												long objectId,
												TopologyObject obj) throws SQLException
	{
		PreparedStatement pstmt = null;
		try
		{
			// Writes every set property of the type except core attributes, one row per scalar
			// (index 0) or per list element (index i), with pv_property set to the property name
			// id.
			String propInsertSQL = "INSERT INTO topology_property_value (" +
										"\t   pv_object," +
										"\t   pv_property," +
										"\t   pv_effective_start_date," +
										"\t   pv_effective_end_date," +
										"\t   pv_index," +
										"\t   pv_value," +
										"\t   pv_reference_id" +
										") VALUES(?, ?, ?, ?, ?, ?, ?)";
			pstmt = conn.prepareStatement(propInsertSQL);

			//INSERT PROPERTY VALUES
			long startDate = obj.getEffectiveStartDate().getTime();
			long endDate = obj.getEffectiveEndDate().getTime();
			Iterator<?> iter = obj.getType().getProperties().iterator();

			while (iter.hasNext())
			{
				TopologyProperty prop = (TopologyProperty) iter.next();

				// do not persist core attribute values
				if (TopologyObject.CORE_ATTRIBUTES.contains(prop.getName()))
				{
					continue;
				}

				if (obj.isSet(prop))
				{
					Object propVal = obj.get(prop);

					if (prop.isMany())
					{
						List<?> vals = (List<?>) propVal;

						// A null or empty list writes no rows, so on reload the property has no
						// value at all.
						if (vals != null && !vals.isEmpty())
						{
							for (int i=0; i<vals.size(); i++)
							{
								Object val = vals.get(i);

								pstmt.setLong(1, objectId);
								pstmt.setLong(2, prop.getPropertyNameId());
								pstmt.setLong(3, startDate);
								pstmt.setLong(4, endDate);
								pstmt.setInt(5, i);
								pstmt.setString(6, topSrv.convertToString(prop, val));
								// A reference value also stores the referenced object's to_id in
								// pv_reference_id, which the reference queries join on.
								if (val instanceof TopologyObject)
								{
									pstmt.setLong(7, ((TopologyObject) val).getObjectID());
								}
								else
								{
									pstmt.setNull(7, Types.BIGINT);
								}

								pstmt.addBatch();
							}
						}
					}
					else
					{
						pstmt.setLong(1, objectId);
						pstmt.setLong(2, prop.getPropertyNameId());
						pstmt.setLong(3, startDate);
						pstmt.setLong(4, endDate);
						pstmt.setInt(5, 0);
						pstmt.setString(6, topSrv.convertToString(prop, propVal));
						if (propVal instanceof TopologyObject)
						{
							pstmt.setLong(7, ((TopologyObject) propVal).getObjectID());
						}
						else
						{
							pstmt.setNull(7, Types.BIGINT);
						}

						pstmt.addBatch();
					}
				}
			}

			// Executed even if no row was queued.
			pstmt.executeBatch();
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt);
		}
	}

	private static void expireScalarPropertyValues(Connection conn,
												TopologyServiceMBean topSrv,
												long objID,
												TopologyObject obj,
												Map<TopologyProperty, PropertyValueChange> changes) throws SQLException
	{
		PreparedStatement pstmt = null;
		try
		{
			// For each single-valued change whose old value was non-null, closes the property's
			// open row; an old value of null means nothing was stored, so there is nothing to
			// close.
			String propExpireSQL = "UPDATE topology_property_value " +
										 "   SET pv_effective_end_date = ? " +
										 " WHERE pv_object = ? " +
										 "  AND pv_property = ? " +
										 "  AND pv_effective_end_date = ?";
			pstmt = conn.prepareStatement(propExpireSQL);

			//UPDATE PROPERTY VALUES
			int batchSize = 0;

			for (Map.Entry<TopologyProperty, PropertyValueChange> entry : changes.entrySet())
			{
				if (!(entry.getValue() instanceof SingleValuedPropertyChange))
					continue;

				SingleValuedPropertyChange change = (SingleValuedPropertyChange) entry.getValue();

				if (change.getOldValue() == null)
					continue;

				pstmt.setLong(1, obj.getEffectiveStartDate().getTime());
				pstmt.setLong(2, obj.getObjectID());
				pstmt.setLong(3, entry.getKey().getPropertyNameId());
				pstmt.setLong(4, TopologyType.END_OF_TIME.getTime());

				pstmt.addBatch();

				batchSize++;
			}

			// The statement is executed only when at least one row was queued.
			if (batchSize > 0)
			{
				if (Debug.DEBUG)
					CAT.debug("Expiring " + batchSize + " single-valued properties for object " + obj.getUniqueId() + "...");

				pstmt.executeBatch();
			}
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt);
		}
	}

	private static void expireUnorderedPropertyValues(Connection conn,
												TopologyServiceMBean topSrv,
												long objID,
												TopologyObject obj,
												Map<TopologyProperty, PropertyValueChange> changes) throws SQLException
	{
		PreparedStatement pstmt = null;
		try
		{
			// Expires individual elements of unordered lists by matching the stored text; the
			// value comparison comes from the adapter's getLobCompareClause for pv_value and a
			// bound parameter.
			String propExpireSQL = "UPDATE topology_property_value " +
										 "   SET pv_effective_end_date = ? " +
										 " WHERE pv_object = ? " +
										 "  AND pv_property = ? " +
										 "  AND pv_effective_end_date = ? " +
										 "  AND " + JDBCHelper.getDatabaseAdapter(conn).getLobCompareClause("pv_value", "?");
			pstmt = conn.prepareStatement(propExpireSQL);

			//UPDATE PROPERTY VALUES
			int batchSize = 0;

			for (Map.Entry<TopologyProperty, PropertyValueChange> entry : changes.entrySet())
			{
				if (!(entry.getValue() instanceof MultiValuedPropertyChange))
					continue;

				MultiValuedPropertyChange change = (MultiValuedPropertyChange) entry.getValue();

				if (change.getNumChanges() == 0)
					continue;

				// only unordered lists (index -1)
				if (change.getChangeDetails().get(0).getIndex() != -1)
					continue;

				for (MultiValuedPropertyChange.ChangeDetails details : change.getChangeDetails())
				{
					// An addition has no old value, so there is no stored row to close.
					if (details.getOldValue() == null)
						continue;

					TopologyProperty prop = entry.getKey();

					pstmt.setLong(1, obj.getEffectiveStartDate().getTime());
					pstmt.setLong(2, obj.getObjectID());
					pstmt.setLong(3, prop.getPropertyNameId());
					pstmt.setLong(4, TopologyType.END_OF_TIME.getTime());
					// The old value is converted with the same convertToString call used to write
					// it, so the text matches the stored pv_value.
					pstmt.setString(5, topSrv.convertToString(prop, details.getOldValue()));

					pstmt.addBatch();

					batchSize++;
				}
			}

			if (batchSize > 0)
			{
				if (Debug.DEBUG)
					CAT.debug("Expiring " + batchSize + " unordered is-many property values for object " + obj.getUniqueId() + "...");

				pstmt.executeBatch();
			}
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt);
		}
	}

	private static boolean expireOrderedPropertyValues(Connection conn,
												TopologyServiceMBean topSrv,
												long objectId,
												TopologyObject obj,
												Map<TopologyProperty, PropertyValueChange> changes) throws SQLException
	{
		PreparedStatement pstmt = null;
		PreparedStatement checkStmt = null;
		ResultSet rs = null;
		try
		{
			// Expires list elements by position for ordered lists, and returns whether a delta
			// write is possible.
			String propExpireSQL = "UPDATE topology_property_value " +
										 "   SET pv_effective_end_date = ? " +
										 " WHERE pv_object = ? " +
										 "  AND pv_property = ? " +
										 "  AND pv_effective_end_date = ? " +
										 "  AND pv_index = ?";
			pstmt = conn.prepareStatement(propExpireSQL);

			//UPDATE PROPERTY VALUES
			Set<Integer> orderedPropertyIds = null;
			int batchSize = 0;

			for (Map.Entry<TopologyProperty, PropertyValueChange> entry : changes.entrySet())
			{
				if (!(entry.getValue() instanceof MultiValuedPropertyChange))
					continue;

				MultiValuedPropertyChange change = (MultiValuedPropertyChange) entry.getValue();

				if (change.getNumChanges() == 0)
					continue;

				// skip unordered lists (index -1)
				if (change.getChangeDetails().get(0).getIndex() == -1)
					continue;

				if (orderedPropertyIds == null)
				{
					orderedPropertyIds = new HashSet<>(4);
				}

				// Collects the name ids of changed ordered properties for the check below.
				orderedPropertyIds.add(entry.getKey().getPropertyNameId());

				for (MultiValuedPropertyChange.ChangeDetails details : change.getChangeDetails())
				{
					if (details.getOldValue() == null)
						continue;

					pstmt.setLong(1, obj.getEffectiveStartDate().getTime());
					pstmt.setLong(2, objectId);
					pstmt.setInt(3, entry.getKey().getPropertyNameId());
					pstmt.setLong(4, TopologyType.END_OF_TIME.getTime());
					pstmt.setInt(5, details.getIndex());

					pstmt.addBatch();

					batchSize++;
				}
			}

			// No ordered list changed, so nothing needs checking and the delta write can go ahead.
			if (orderedPropertyIds == null)
			{
				return true;
			}

			// A delta insert is only possible if none of the ordered properties still
			// has an effective value stored without an index (-1); otherwise all
			// property values are expired and re-inserted.
			StringBuilder checkSql = new StringBuilder();
			checkSql.append("SELECT COUNT(pv_id) ");
			checkSql.append("  FROM topology_property_value ");
			checkSql.append(" WHERE pv_object = ? ");
			checkSql.append("  AND pv_property IN (");


			for (Integer propertyNameId : orderedPropertyIds)
			{
				checkSql.append("?,");
			}

			// Removes the trailing comma of the placeholder list.
			checkSql.setLength(checkSql.length() - 1);
			checkSql.append(")\tAND pv_effective_end_date = ? ");
			checkSql.append("  AND pv_index = ?");

			checkStmt = conn.prepareStatement(checkSql.toString());

			int index = 1;

			checkStmt.setLong(index++, objectId);
			for (Integer propertyNameId : orderedPropertyIds)
			{
				checkStmt.setInt(index++, propertyNameId);
			}
			checkStmt.setLong(index++, TopologyType.END_OF_TIME.getTime());
			// The last placeholder is the unpositioned marker -1.
			checkStmt.setInt(index++, -1);

			rs = checkStmt.executeQuery();

			// A query that returns no row is treated like a count of zero.
			if (rs.next() && rs.getInt(1) > 0)
			{
				// a delta insert is not possible
				return false;
			}
			else
			{
				if (Debug.DEBUG)
					CAT.debug("Expiring " + batchSize + " ordered is-many property values for object " + obj.getUniqueId() + "...");

				// The queued index-based expirations run only once the check has passed.
				pstmt.executeBatch();

				return true;
			}

		}
		finally
		{
			JDBCHelper.cleanUp(pstmt);
			JDBCHelper.cleanUp(checkStmt, rs);
		}
	}

	private static void insertNewPropertyValues(Connection conn,
												TopologyServiceMBean topSrv,
												long objectId,
												TopologyObject obj,
												Map<TopologyProperty, PropertyValueChange> changes) throws SQLException
	{
		// Inserts the new side of each change: scalars at index 0, list elements at their detail
		// index (-1 for unordered lists); a null new value is a removal and inserts nothing.
		long startDate = obj.getEffectiveStartDate().getTime();
		long endDate = obj.getEffectiveEndDate().getTime();

		PreparedStatement pstmt = null;
		try
		{
			String propInsertSQL = "INSERT INTO topology_property_value (" +
										"\t   pv_object," +
										"\t   pv_property," +
										"\t   pv_effective_start_date," +
										"\t   pv_effective_end_date," +
										"\t   pv_index," +
										"\t   pv_value," +
										"\t   pv_reference_id" +
										") VALUES(?, ?, ?, ?, ?, ?, ?)";
			pstmt = conn.prepareStatement(propInsertSQL);

			int numInserts = 0;

			for (Map.Entry<TopologyProperty, PropertyValueChange> entry : changes.entrySet())
			{
				TopologyProperty prop = entry.getKey();
				PropertyValueChange change = entry.getValue();

				if (change instanceof SingleValuedPropertyChange)
				{
					Object newVal = ((SingleValuedPropertyChange) change).getNewValue();

					if (newVal != null)
					{
						pstmt.setLong(1, objectId);
						pstmt.setInt(2, prop.getPropertyNameId());
						pstmt.setLong(3, startDate);
						pstmt.setLong(4, endDate);
						pstmt.setInt(5, 0);
						pstmt.setString(6, topSrv.convertToString(prop, newVal));
						if (newVal instanceof TopologyObject)
						{
							pstmt.setLong(7, ((TopologyObject)newVal).getObjectID());
						}
						else
						{
							pstmt.setNull(7, Types.BIGINT);
						}

						pstmt.addBatch();
						numInserts++;
					}
				}
				else
				{
					MultiValuedPropertyChange listChange = (MultiValuedPropertyChange) change;
					for (MultiValuedPropertyChange.ChangeDetails details : listChange.getChangeDetails())
					{
						Object newVal = details.getNewValue();
						if (newVal != null)
						{
							pstmt.setLong(1, objectId);
							pstmt.setInt(2, prop.getPropertyNameId());
							pstmt.setLong(3, startDate);
							pstmt.setLong(4, endDate);
							pstmt.setInt(5, details.getIndex());
							pstmt.setString(6, topSrv.convertToString(prop, newVal));
							if (newVal instanceof TopologyObject)
							{
								pstmt.setLong(7, ((TopologyObject)newVal).getObjectID());
							}
							else
							{
								pstmt.setNull(7, Types.BIGINT);
							}

							pstmt.addBatch();
							numInserts++;
						}
					}
				}

			}

			// The batch runs only when there is something to insert.
			if (numInserts > 0)
			{
				if (Debug.DEBUG)
					CAT.debug("Inserting " + numInserts + " property values for object " + obj);
				pstmt.executeBatch();
			}
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt);
		}
	}

	public static List<VersionTimeRange> getObjectHistory(Connection conn, String uniqueID) throws SQLException
	{
		// All versions of one object by unique id, in no defined order.
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try
		{
			String sql = "SELECT toh_version, " +
						 "\t\t toh_effective_start_date,\t\t toh_effective_end_date " +
						 " FROM topology_object_history " +
						 "WHERE toh_unique_id = ?";

			pstmt = conn.prepareStatement(sql);

			pstmt.setString(1, uniqueID);

			rs = pstmt.executeQuery();
			List<VersionTimeRange> history = new ArrayList<>(4);

			while(rs.next())
			{
				history.add(new VersionTimeRange(rs.getLong(2), rs.getLong(3), rs.getInt(1)));
			}

			return history;
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}

	public static void updateEffectiveEndDate(Connection conn,
											String uniqueID,
											int version,
											Timestamp effectiveEndDate) throws SQLException
	{
		// Object counterpart of the type method: closes only the open row for this unique id and
		// version; the update count is not checked.
		PreparedStatement pstmt = null;

		try
		{
			String sql =
					"UPDATE topology_object_history " +
					"  SET toh_effective_end_date = ?" +
					"\tWHERE toh_unique_id = ?  " +
					"  AND toh_version = ?  " +
					"  AND toh_effective_end_date = ?";

			pstmt = conn.prepareStatement(sql);

			pstmt.setLong(1, effectiveEndDate.getTime());
			pstmt.setString(2, uniqueID);
			pstmt.setInt(3, version);
			pstmt.setLong(4, TopologyType.END_OF_TIME.getTime());

			pstmt.execute();
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt);
		}
	}

	public static TopologyObject loadObject(Connection conn,
									TopologyServiceMBean topology,
									String uniqueID,
									int version,
									Map<TopologyProperty, Object> stringVals) throws SQLException
	{
		// Loads one object version with its last-updated time and type name; returns null if no
		// such version exists or its type is unknown to the service.
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try
		{
			String sql =
					"SELECT toh_id," +
							"\t\t toh_unique_id," +
							"\t\t tt_name," +
							"\t\t toh_object_id," +
							"\t\t toh_version," +
							"\t\t toh_effective_start_date," +
							"\t\t toh_effective_end_date," +
							"\t\t to_last_updated " +
					" FROM topology_object_history," +
							"\t\t " + TBL_TOPOLOGY_OBJECT + "," +
							"\t\t " + TBL_TOPOLOGY_TYPE + " " +
					"WHERE toh_unique_id = ? " +
					"  AND toh_version = ? " +
					"  AND toh_object_id = to_id " +
					"  AND toh_type = " + COL_TT_ID;

			pstmt = conn.prepareStatement(sql);

			pstmt.setString(1, uniqueID);
			pstmt.setInt(2, version);

			rs = pstmt.executeQuery();
			if (!rs.next())
			{
				return null;
			}

			TopologyObject obj = readTopologyObject(topology, rs);

			if (obj != null)
			{
				// The raw string values go into stringVals, keyed by property, and are not
				// converted to typed values here.
				loadPropertyValues(conn, obj, stringVals);
			}

			return obj;
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}

	}

	private static void loadPropertyValues(Connection conn,
											TopologyObject obj,
											Map<TopologyProperty, Object> stringVals) throws SQLException
	{
		// Selects the object's value rows open at the version's start date, that is start <= s <
		// end, matching value history written with the version's start date.
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try
		{
			/*
			 * SELECT pv_id,
			 *		  tpn_name,
			 *		  pv_index,
			 *		  pv_value
			 *  FROM topology_property_value,
			 *		  topology_property_name
			 * WHERE pv_object = ?
			 *	 AND pv_property = tpn_id
			 *   AND pv_effective_start_date <= ?
			 *   AND pv_effective_end_date > ?
			 */
			String sql = "SELECT pv_id," +
					"\t\t tpn_name," +
					"\t\t pv_index," +
					"\t\t pv_value " +
					" FROM topology_property_value," +
					"\t\t " + TBL_TOPOLOGY_PROPERTY_NAME +
					" WHERE pv_object = ? " +
					"  AND pv_property = " + COL_TPN_ID + " " +
					"  AND pv_effective_start_date <= ? " +
					"  AND pv_effective_end_date > ?";

			pstmt = conn.prepareStatement(sql);

			pstmt.setLong(1, obj.getObjectID());
			pstmt.setLong(2, obj.getEffectiveStartDate().getTime());
			pstmt.setLong(3, obj.getEffectiveStartDate().getTime());

			rs = pstmt.executeQuery();

			// Per-call state passed from row to row: which properties are ordered lists, and which
			// of them are being filled by position.
			Map<TopologyProperty, Boolean> orderedListProperties = new HashMap<>(4);
			Set<TopologyProperty> orderedProperties = null;

			while (rs.next())
			{
				// Passing null disables string interning for a single object.
				orderedProperties = readPropertyValue(rs, obj, stringVals, orderedListProperties, orderedProperties, null);
			}
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}

	public static void loadObjects(Connection conn,
									TopologyServiceMBean topSvc,
									long effectiveDate,
									Map<TopologyObject, Map<TopologyProperty, Object>> objects) throws SQLException
	{
		// Loads every object version effective at the instant in two full scans, shells first,
		// then values, and joins them in memory by object id. internedStrings maps each string to
		// one shared instance, so equal values share memory.
		Map<Long, TopologyObject> objectsById = new HashMap<>(1024);
		Map<String, String> internedStrings = new HashMap<>(4096);

		//=================
		// Load ALL OBJECT Shells
		//=================
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try
		{
			/*
			 * SELECT toh_id,
			 *		  toh_unique_id,
			 *		  tt_name,
			 *		  toh_object_id,
			 *		  toh_version,
			 *		  toh_effective_start_date,
			 *		  toh_effective_end_date,
			 *		  to_last_updated
			 *  FROM topology_object_history,
			 *		  topology_object,
			 *		  topology_type
			 * WHERE toh_type = tt_id
			 *   AND	toh_object_id = to_id
			 *   AND toh_effective_start_date <= ?
			 *   AND toh_effective_end_date > ?
			 */
			String sql = "SELECT toh_id," +
									"\t\t toh_unique_id," +
									"\t\t tt_name," +
									"\t\t toh_object_id," +
									"\t\t toh_version," +
									"\t\t toh_effective_start_date," +
									"\t\t toh_effective_end_date," +
									"\t\t to_last_updated " +
							" FROM topology_object_history," +
							"\t\t " + TBL_TOPOLOGY_OBJECT + "," +
							"\t\t " + TBL_TOPOLOGY_TYPE +
							" WHERE toh_type = " + COL_TT_ID +
							"   AND toh_object_id = to_id" +
							"   AND toh_effective_start_date <= ?" +
							"   AND toh_effective_end_date > ?";

			pstmt = conn.prepareStatement(sql);

			pstmt.setLong(1, effectiveDate);
			pstmt.setLong(2, effectiveDate);

			rs = pstmt.executeQuery();
			int numObjs = 0;

			while (rs.next())
			{
				TopologyObject obj = readTopologyObject(topSvc, rs);
				if (obj != null)
				{
					// Keyed by topologyObjectId, which readTopologyObject set from toh_object_id,
					// the same id stored in pv_object.
					objectsById.put((Long)obj.get("topologyObjectId"), obj);

					if (++numObjs % 1000 == 0)
					{
						CAT.debug("Loaded " + numObjs + " topology object shells...");
					}

					// Seeds the intern map with each unique id.
					internedStrings.put(obj.getUniqueId(), obj.getUniqueId());
				}

			}
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}

		CAT.debug("Loaded " + objectsById.size() + " topology object shells.");

		//==========================================================
		// Load ALL PROPERTY VALUES, joining with cached objects
		//==========================================================
		pstmt = null;
		rs = null;
		try
		{
			/*
			 * SELECT pv_object,
			 *		  tpn_name,
			 *		  pv_index,
			 *		  pv_value
			 *  FROM topology_property_value,
			 *		  topology_property_name
			 * WHERE pv_property = tpn_id
			 *   AND pv_effective_start_date <= ?
			 *   AND pv_effective_end_date > ?
			 */
			String sql =
					"SELECT pv_object," +
							"\t\t tpn_name," +
							"\t\t pv_index," +
							"\t\t pv_value " +
					" FROM topology_property_value," +
							"\t\t " + TBL_TOPOLOGY_PROPERTY_NAME +
					" WHERE pv_property = " + COL_TPN_ID +
					  "   AND pv_effective_start_date <= ?" +
					  "   AND pv_effective_end_date > ?";

			pstmt = conn.prepareStatement(sql);

			pstmt.setLong(1, effectiveDate);
			pstmt.setLong(2, effectiveDate);

			rs = pstmt.executeQuery();
			Map<TopologyProperty, Boolean> orderedListProperties = new HashMap<>(4);
			Map<Long, Set<TopologyProperty>> orderedPropertiesByObject = null;
			int numVals = 0;

			while (rs.next())
			{
				Long objectId = rs.getLong(1);

				TopologyObject obj = objectsById.get(objectId);
				// Value rows of objects not loaded, for example because their type is unknown, are
				// ignored.
				if (obj == null)
					continue;

				// Objects are added to the result map lazily, so an object with no value rows gets
				// no entry.
				Map<TopologyProperty, Object> stringVals = objects.get(obj);
				if (stringVals == null)
				{
					stringVals = new HashMap<>(4);
					objects.put(obj, stringVals);
				}


				// The ordered-property set is kept per object; it is stored only when
				// readPropertyValue first creates it, and later rows change that same set in
				// place.
				Set<TopologyProperty> orderedProperties =
						orderedPropertiesByObject == null ? null : orderedPropertiesByObject.get(objectId);
				Set<TopologyProperty> newOrderedProps =
						readPropertyValue(rs, obj, stringVals, orderedListProperties, orderedProperties, internedStrings);
				if (orderedProperties == null && newOrderedProps != null)
				{
					if (orderedPropertiesByObject == null)
					{
						orderedPropertiesByObject = new HashMap<>(4);
					}
					orderedPropertiesByObject.put(objectId, newOrderedProps);
				}

				if (++numVals % 1000 == 0)
				{
					CAT.debug("Loaded " + numVals + " property values...");
				}
			}

			// The unique-value count includes the seeded unique ids.
			CAT.debug("Loaded " + numVals + " property values.  " + internedStrings.size() + " unique values.");
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}


	}

	private static TopologyObject readTopologyObject(TopologyServiceMBean topSvc, ResultSet rs) throws SQLException
	{
		// Reads columns 1 to 8 by position, so loadObject and loadObjects must keep their SELECT
		// lists in this order.
		TopologyType type;
		try
		{
			type = topSvc.getType(rs.getString(3));
		}
		catch (TopologyTypeNotFoundException ttnfe)
		{
			CAT.ignoreException("No topology type for object.", ttnfe);
			// An unknown type makes the row unusable; callers skip the null.
			return null;
		}

		TopologyObject obj = topSvc.createObject(type);
		obj.set("topologyObjectVersionId", Long.valueOf(rs.getLong(1)));
		obj.set("uniqueId", rs.getString(2));
		obj.set("topologyObjectId", Long.valueOf(rs.getLong(4)));
		obj.set("topologyObjectVersion", Integer.valueOf(rs.getInt(5)));
		obj.set("effectiveStartDate", new Timestamp(rs.getLong(6)));
		obj.set("effectiveEndDate", new Timestamp(rs.getLong(7)));
		// getLong returns 0 for SQL NULL, so a missing or zero last-updated time falls back to the
		// effective start date.
		long lastUpdated = rs.getLong(8);
		obj.set("lastUpdated", (lastUpdated > 0 ? new Timestamp(lastUpdated) :
											obj.get("effectiveStartDate")));

		return obj;
	}

	/**
	 * Reads the property value in the current row of <code>rs</code> into <code>stringVals</code>.
	 * @return the set of ordered multi-valued properties seen so far for the object; may be <code>null</code>.
	 * 		   If the returned value changes from <code>null</code> to non-<code>null</code>, it should be
	 * 		   cached for the object and passed in with its later values.
	 * @throws SQLException
	 */
	private static Set<TopologyProperty> readPropertyValue(ResultSet rs,
													TopologyObject obj,
													Map<TopologyProperty, Object> stringVals,
													Map<TopologyProperty, Boolean> orderedListProperties,
													Set<TopologyProperty> orderedProperties,
													Map<String, String> strings) throws SQLException
	{
		// Uses column 2 (name), 3 (index) and 4 (value); column 1 differs between the two callers
		// and is not read.
		String propertyName = rs.getString(2);
		String strVal = rs.getString(4);
		TopologyProperty prop;

		try
		{
			// A name the type rejects with IllegalArgumentException is logged and the row is
			// skipped, with the ordered set returned unchanged.
			prop = (TopologyProperty) obj.getType().getProperty(propertyName);
		}
		catch (IllegalArgumentException iae)
		{
			CAT.ignoreException("Property '" + propertyName + "' not found on type " + obj.getType().getName(), iae);
			return orderedProperties;
		}

		// Replaces the value with a previously seen equal instance, or records it as the shared
		// instance.
		if (strings != null)
		{
			String internedString = strings.get(strVal);
			if (internedString != null)
			{
				strVal = internedString;
			}
			else
			{
				strings.put(strVal, strVal);
			}
		}

		if (prop.isMany())
		{
			int index = rs.getInt(3);
			@SuppressWarnings("unchecked")
			List<String> propVals = (List<String>) stringVals.get(prop);
			Boolean isOrdered = Boolean.FALSE;

			// A negative index marks an unordered element, so the OrderedList check is skipped and
			// isOrdered stays FALSE.
			if (index >= 0)
			{
				// The decision is cached per property for the whole load.
				isOrdered = orderedListProperties.get(prop);
				if (isOrdered == null)
				{
					if (!prop.getAnnotations().isEmpty())
					{
						Iterator<?> annotIter = prop.getAnnotations().iterator();
						TopologyType annot;

						while (annotIter.hasNext())
						{
							annot = (TopologyType) annotIter.next();
							// An OrderedList annotation with a null value counts as true; without
							// the annotation the list is unordered.
							if (annot.getName().equals("OrderedList"))
							{
								isOrdered = (Boolean) prop.getAnnotationValue(annot);

								if (isOrdered == null)
								{
									isOrdered = Boolean.TRUE;
								}
								break;
							}
						}
					}

					if (isOrdered == null)
						isOrdered = Boolean.FALSE;

					orderedListProperties.put(prop, isOrdered);
				}
			}

			if (index >= 0 && isOrdered)
			{
				// A property enters positional mode only if its list has not been started, so the
				// first row read for a property decides the mode.
				if (propVals == null)
				{
					if (orderedProperties == null)
					{
						orderedProperties = new HashSet<>(4);
					}
					orderedProperties.add(prop);
				}
			}
			else if (orderedProperties != null && orderedProperties.contains(prop))
			{
				orderedProperties.remove(prop);

				List<String> newList = new ArrayList<>();

				assert propVals != null;

				for (String propVal : propVals)
				{
					if (propVal != null)
					{
						newList.add(propVal);
					}
				}
				stringVals.put(prop, newList);
				propVals = newList;
			}

			if (propVals == null)
			{
				propVals = new ArrayList<>();
				stringVals.put(prop, propVals);
			}

			// Rows arrive in no defined order, so the list is padded up to the index first.
			// Example: index 2 on ["a"] gives ["a", null, value].
			if (index >= 0 && orderedProperties != null && orderedProperties.contains(prop))
			{
				while (propVals.size() < index + 1)
				{
					propVals.add(null); // pad the list up to the index
				}

				propVals.set(index, strVal);
			}
			else
			{
				propVals.add(strVal);
			}
		}
		else
		{
			// Scalar property: if several open rows exist, the last one read wins.
			stringVals.put(prop, strVal);
		}

		return orderedProperties;
	}

	public static void expireObjects(Connection conn, Set<TopologyObject> objects, Timestamp effectiveEndDate) throws SQLException
	{
		// Closes the given object versions by toh_id, each of which must still be open, then
		// closes their open value rows.
		PreparedStatement pstmt = null;

		try
		{
			String sql =
					"UPDATE topology_object_history " +
					"  SET toh_effective_end_date = ?" +
					"\tWHERE toh_id = ?  " +
					"  AND toh_effective_end_date = ?";

			pstmt = conn.prepareStatement(sql);

			for (TopologyObject obj : objects)
			{
				pstmt.setLong(1, effectiveEndDate.getTime());
				pstmt.setLong(2, obj.getId());
				pstmt.setLong(3, TopologyType.END_OF_TIME.getTime());

				pstmt.addBatch();

			}

			// Counts changed rows; a driver reply of SUCCESS_NO_INFO counts as one row.
			int rowCount = getModifiedRowCount(pstmt.executeBatch());
			if (rowCount != objects.size())
			{
				// A mismatch means at least one version was no longer open; the exception is
				// thrown before any value rows change, and history rows already updated by the
				// batch are not undone here.
				throw new OptimisticLockException("Not all object object versions being expired were effective." +
						"  Batch size = " + objects.size() + "; Number of versions expired = " + rowCount);
			}
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt);
		}

		pstmt = null;

		try
		{
			String sql =
					"UPDATE topology_property_value " +
					"  SET pv_effective_end_date = ?" +
					" WHERE pv_object = ? " +
					"  AND pv_effective_end_date = ?";

			pstmt = conn.prepareStatement(sql);

			for (TopologyObject obj : objects)
			{
				pstmt.setLong(1, effectiveEndDate.getTime());
				pstmt.setLong(2, obj.getObjectID());
				pstmt.setLong(3, TopologyType.END_OF_TIME.getTime());

				pstmt.addBatch();
			}

			// Value rows are matched by object id (to_id), not by version.
			pstmt.executeBatch();
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt);
		}
	}

	public static void changeObjectType(Connection conn,
										Map<TopologyObject, String> objectNames,
										TopologyType type) throws SQLException
	{
		// Renames first, with no duplicate set, so a failed rename is logged; any shortfall aborts
		// before the type is changed.
		int numObjectsUpdated = updateObjectNames(conn, objectNames, null);
		if (numObjectsUpdated != objectNames.size())
		{
			throw new RuntimeException(
				"Failed to rename objects to new type.  " +
				"Attempted to rename " + objectNames.size() +
				" objects but only " + numObjectsUpdated +
				" were updated:" + objectNames);
		}

		PreparedStatement pstmt = null;
		try
		{
			StringBuilder sql = new StringBuilder();

			//UPDATE TOPOLOGY OBJECTS
			sql.append("UPDATE " + TBL_TOPOLOGY_OBJECT + " ");
			sql.append("  SET " + COL_TO_TYPE + " = ? ");
			sql.append("WHERE to_id IN (");

			for (TopologyObject obj : objectNames.keySet())
			{
				sql.append("?,");
			}

			// Replaces the trailing comma with the closing parenthesis, so two objects give IN
			// (?,?); callers must pass a non-empty map.
			sql.setCharAt(sql.length() - 1, ')');
			pstmt = conn.prepareStatement(sql.toString());

			int param = 1;

			// The new type id is bound first, followed by one object id per placeholder.
			pstmt.setLong(param++, type.getTypeID());

			for (TopologyObject obj : objectNames.keySet())
			{
				pstmt.setLong(param++, obj.getObjectID());
			}

			pstmt.executeUpdate();

		}
		finally
		{
			JDBCHelper.cleanUp(pstmt);
		}

		pstmt = null;
		try
		{
			StringBuilder sql = new StringBuilder();

			//UPDATE TOPOLOGY OBJECT HISTORY
			sql.append("UPDATE topology_object_history ");
			sql.append("  SET toh_type = ? ");
			sql.append("WHERE toh_object_id IN (");

			for (TopologyObject obj : objectNames.keySet())
			{
				sql.append("?,");
			}

			sql.setCharAt(sql.length() - 1, ')');
			pstmt = conn.prepareStatement(sql.toString());

			int param = 1;

			pstmt.setLong(param++, type.getTypeID());

			for (TopologyObject obj : objectNames.keySet())
			{
				pstmt.setLong(param++, obj.getObjectID());
			}

			pstmt.executeUpdate();
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt);
		}
	}

	/**
	 * Retrieves the unique IDs of the objects which share the type of <code>example</code>
	 * and whose property values match the values set in <code>example</code>.  For
	 * multi-valued properties, only the first value is compared.
	 */
	public static Set<String> findObjectsByExample(Connection conn,
													TopologyServiceMBean topSrv,
													TopologyObject example,
													Timestamp effectiveDate) throws SQLException
	{
		// Builds one criterion per set property: the value text for scalars, or the text of the
		// first element for lists.
		TopologyType type = example.getType();
		Map<TopologyProperty, String> criteria = new HashMap<>(4);

		Iterator<?> iter = type.getProperties().iterator();
		while (iter.hasNext())
		{
			TopologyProperty prop = (TopologyProperty) iter.next();
			if (example.isSet(prop))
			{
				if (!prop.isMany())
				{
					criteria.put(prop, topSrv.convertToString(prop, example.get(prop)));
				}
				else
				{
					List<Object> vals = example.getList(prop);
					if (vals != null && !vals.isEmpty())
					{
						criteria.put(prop, topSrv.convertToString(prop, vals.get(0)));
					}
				}
			}
		}

		/*
		 * SELECT topObj.toh_unique_id
		 *   FROM topology_object_history topObj,
		 *		   topology_property_value pv0, ...
		 *  WHERE topObj.toh_type = ?
		 *	  AND topObj.toh_effective_start_date <= ?
		 *	  AND topObj.toh_effective_end_date > ?
		 *	  AND pv0.pv_object = topObj.toh_object_id
		 *	  AND pv0.pv_property = ?
		 *	  AND pv0.pv_effective_start_date <= ?
		 *	  AND pv0.pv_effective_end_date > ?
		 *	  AND to_char(pv0.pv_value) = ?
		 */
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT topObj.toh_unique_id");
		sql.append("  FROM topology_object_history topObj");
		// One value-table alias per criterion, so an object matches only if it has an open row for
		// every criterion.
		for (int i = 0; i < criteria.size(); i++)
		{
			sql.append(", topology_property_value pv" + i);
		}
		sql.append(" WHERE topObj.toh_type = ? ");
		sql.append("   AND topObj.toh_effective_start_date <= ?");
		sql.append("   AND topObj.toh_effective_end_date > ?");

		int i = 0;
		Iterator<TopologyProperty> iter1 = criteria.keySet().iterator();
		while (iter1.hasNext())
		{
			iter1.next();
			sql.append(" AND pv" + i + ".pv_object = topObj.toh_object_id");
			// For a list property, the first example element can match any stored element, since
			// the index is not compared.
			sql.append(" AND pv" + i + ".pv_property = ?");
			sql.append(" AND pv" + i + ".pv_effective_start_date <= ?");
			sql.append(" AND pv" + i + ".pv_effective_end_date > ?");

			// The adapter's toChar wraps pv_value so it can be compared with a bound string.
			String pvValue = JDBCHelper.getDatabaseAdapter(conn).toChar("pv" + i + ".pv_value");
			sql.append(" AND ").append(pvValue).append("= ?");

			i++;
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			pstmt = conn.prepareStatement(sql.toString());

			pstmt.setLong(1, type.getTypeID());
			pstmt.setLong(2, effectiveDate.getTime());
			pstmt.setLong(3, effectiveDate.getTime());

			// Parameters 1 to 3 are the type and the date twice; each criterion then takes four.
			// Both loops walk the same unchanged HashMap, so keySet and entrySet yield the same
			// order and alias i gets the i-th criterion. Example: two criteria need 3 + 8 = 11
			// parameters.
			int index = 4;
			for (Map.Entry<TopologyProperty, String> entry : criteria.entrySet())
			{
				pstmt.setInt(index++, entry.getKey().getPropertyNameId());
				pstmt.setLong(index++, effectiveDate.getTime());
				pstmt.setLong(index++, effectiveDate.getTime());
				pstmt.setString(index++, entry.getValue());
			}

			rs = pstmt.executeQuery();
			Set<String> results = new HashSet<>(4);
			while (rs.next())
			{
				results.add(rs.getString(1));
			}
			return results;
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}

	/**
	 * Retrieves a Map of object names to unique IDs for the objects whose name is
	 * in <code>names</code>.  Names which do not correspond to an object are
	 * omitted from the result Map.
	 */
	public static Map<String, String> findNamedObjects(Connection conn,
													TopologyServiceMBean topSrv,
													Set<String> names) throws SQLException
	{
		// Looks objects up by the MD5 hex of each name and keeps only rows whose stored name is
		// really in the set. An empty set would produce an invalid IN list; if two objects share a
		// name, the later row wins.
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try
		{
			/*
			 * SELECT to_unique_id,
			 *		  to_object_name
			 *  FROM topology_object
			 * WHERE to_object_name_hash IN (?, ...)
			 */
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT to_unique_id, ");
			sql.append("\t\t to_object_name");
			sql.append("\tFROM " + TBL_TOPOLOGY_OBJECT + " ");
			sql.append("WHERE to_object_name_hash IN (");

			for (String name : names)
			{
				sql.append("?,");
			}

			sql.setLength(sql.length() - 1);
			sql.append(")");

			pstmt = conn.prepareStatement(sql.toString());

			int param = 1;
			for (String name : names)
			{
				// The hash must be computed the same way as in insertObject and updateObjectNames,
				// or no row will match.
				pstmt.setString(param++, SecUtils.md5hex(name));
			}

			rs = pstmt.executeQuery();
			Map<String, String> results = new HashMap<>(4);

			while (rs.next())
			{
				String objId = rs.getString(1);
				String objName = rs.getString(2);

				// MD5 hash may result in some collisions, if so, skip the record
				if (names.contains(objName))
				{
					results.put(objName, objId);
				}
			}

			return results;
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}

	}

	public static Set<String> findAllInstances(Connection conn,
												Set<TopologyType> types,
												Timestamp effectiveDate) throws SQLException
	{
		// Unique ids of object versions effective at the instant whose type id is in the set;
		// types are matched exactly by id, so subtypes must be listed themselves.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			StringBuilder sql = new StringBuilder();

			sql.append("SELECT DISTINCT toh_unique_id ");
			sql.append("  FROM topology_object_history ");
			sql.append("WHERE toh_effective_start_date <= ?");
			sql.append("  AND toh_effective_end_date > ?");
			sql.append("  AND toh_type IN (");

			for (TopologyType type : types)
			{
				sql.append("?,");
			}

			// Removes the trailing comma of the placeholder list.
			sql.setLength(sql.length() - 1);
			sql.append(") ");

			pstmt = conn.prepareStatement(sql.toString());

			int index = 1;
			pstmt.setLong(index++, effectiveDate.getTime());
			pstmt.setLong(index++, effectiveDate.getTime());

			for (TopologyType type : types)
			{
				pstmt.setLong(index++, type.getTypeID());
			}

			rs = pstmt.executeQuery();
			Set<String> results = new HashSet<String>(4);

			while (rs.next())
			{
				results.add(rs.getString(1));
			}

			return results;
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}

	/**
	 * Finds the unique IDs of objects, not themselves of the specified type(s), <code>types</code>,
	 * which reference instances of those types.
	 */
	public static Set<String> findReferencingObjects(Connection conn,
												Set<TopologyType> types,
												Timestamp effectiveDate) throws SQLException
	{
		// Finds objects whose current type is outside the set and which hold an effective value
		// referencing an effective version of a type inside the set.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT DISTINCT to_unique_id ");
			sql.append("  FROM " + TBL_TOPOLOGY_OBJECT + ", ");
			sql.append("      topology_property_value, ");
			sql.append("      topology_object_history ");
			sql.append("WHERE " + COL_TO_TYPE + " NOT IN (");

			for (TopologyType type : types)
			{
				sql.append("?,");
			}

			sql.setLength(sql.length() - 1);
			sql.append(") ");

			sql.append("  AND pv_object = to_id ");
			sql.append("  AND pv_effective_start_date <= ? ");
			sql.append("  AND pv_effective_end_date > ? ");
			sql.append("  AND toh_object_id = pv_reference_id ");
			sql.append("  AND toh_effective_start_date <= ?");
			sql.append("  AND toh_effective_end_date > ?");
			sql.append("  AND toh_type IN (");

			for (TopologyType type : types)
			{
				sql.append("?,");
			}

			sql.setLength(sql.length() - 1);
			sql.append(")");


			pstmt = conn.prepareStatement(sql.toString());

			// The type ids are bound twice, once for NOT IN and once for IN, with the four date
			// bounds in between; three types therefore need 3 + 4 + 3 = 10 parameters.
			int index = 1;
			for (TopologyType type : types)
			{
				pstmt.setLong(index++, type.getTypeID());
			}

			pstmt.setLong(index++, effectiveDate.getTime());
			pstmt.setLong(index++, effectiveDate.getTime());
			pstmt.setLong(index++, effectiveDate.getTime());
			pstmt.setLong(index++, effectiveDate.getTime());

			for (TopologyType type : types)
			{
				pstmt.setLong(index++, type.getTypeID());
			}

			rs = pstmt.executeQuery();
			Set<String> results = new HashSet<String>(4);

			while (rs.next())
			{
				results.add(rs.getString(1));
			}

			return results;
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}

	/**
	 * Returns a set of Unique IDs which identify objects that reference any of
	 * the topology objects in <code>objects</code> as a value for one of its
	 * properties.
	 */
	public static Set<String> findReferences(Connection conn,
											Set<TopologyObject> objects,
											Timestamp effectiveDate) throws SQLException
	{

		// Splits the objects into batches of MAX_IN_CLAUSE; each batch adds its referencing unique
		// ids to one shared result set, so duplicates across batches collapse.
		Set<String> results = new HashSet<String>(4);
		Set<TopologyObject> batch = new HashSet<TopologyObject>(4);

		for (TopologyObject obj : objects)
		{
			batch.add(obj);

			// A full batch is queried and cleared at once; the remainder is handled after the
			// loop.
			if (batch.size() == MAX_IN_CLAUSE)
			{
				addReferencingObjects(conn, results, batch, effectiveDate);
				batch.clear();
			}
		}

		if (!batch.isEmpty())
		{
			addReferencingObjects(conn, results, batch, effectiveDate);
		}

		return results;
	}

	private static void addReferencingObjects(Connection conn,
											Set<String> references,
											Set<TopologyObject> objects,
											Timestamp effectiveDate) throws SQLException
	{
		// Adds the unique ids of effective object versions that hold an effective value whose
		// pv_reference_id is one of the given objects.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT DISTINCT toh_unique_id ");
			sql.append("  FROM topology_object_history, ");
			sql.append("      topology_property_value ");
			sql.append("WHERE toh_effective_start_date <= ?");
			sql.append("  AND toh_effective_end_date > ?");

			sql.append("  AND pv_object = toh_object_id ");
			sql.append("  AND pv_effective_start_date <= ?");
			sql.append("  AND pv_effective_end_date > ?");
			sql.append("  AND pv_reference_id IN ( ");

			for (TopologyObject obj : objects)
			{
				sql.append("?,");
			}

			sql.setLength(sql.length() - 1);
			sql.append(") ");

			pstmt = conn.prepareStatement(sql.toString());

			int index = 1;
			pstmt.setLong(index++, effectiveDate.getTime());
			pstmt.setLong(index++, effectiveDate.getTime());
			pstmt.setLong(index++, effectiveDate.getTime());
			pstmt.setLong(index++, effectiveDate.getTime());

			for (TopologyObject obj : objects)
			{
				pstmt.setLong(index++, obj.getObjectID());
			}

			rs = pstmt.executeQuery();
			while (rs.next())
			{
				references.add(rs.getString(1));
			}
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}


    public static void purgeTypes(Connection conn, Set<TopologyType> types) throws SQLException
    {
        // Deletes every row belonging to the given types, children before parents, so foreign keys
        // are never left dangling.
        List<Long> typeIds = new ArrayList<Long>();
        for (TopologyType type : types)
        {
            typeIds.add(type.getTypeID());
        }

        // Collect the IDs of the type history records whose dependent
        // rows are deleted below
        List<Long> typeHistoryIds = new ArrayList<Long>();

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // History ids are read first because annotation and property history rows are keyed by
        // tth_id, and they could no longer be found once the history rows are gone.
        try
        {
            /*
             * SELECT tth_id
             *  FROM topology_type_history
             * WHERE tth_type_id IN (...)
             */
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT tth_id");
            sql.append("  FROM " + TBL_TOPOLOGY_TYPE_HISTORY);
            sql.append(" WHERE " + COL_TTH_TYPE_ID + " IN (");
            for (Long id : typeIds)
            {
                sql.append("?,");
            }
            sql.setLength(sql.length() - 1);
            sql.append(") ");
            pstmt = conn.prepareStatement(sql.toString());

            int index = 1;
            for (Long id : typeIds)
            {
                pstmt.setLong(index++, id);
            }

            rs = pstmt.executeQuery();
            while (rs.next())
            {
                typeHistoryIds.add(rs.getLong(1));
            }
        }
        finally
        {
            JDBCHelper.cleanUp(pstmt, rs);
        }

        // Objects of the types are removed before the type rows they point to.
        deleteChildren(conn, TBL_TOPOLOGY_OBJECT, COL_TO_TYPE, typeIds);

        // Version-keyed tables are purged with history ids, type-keyed tables with type ids,
        // matching how each table was written.
        deleteChildren(conn, TBL_TOPOLOGY_PROPERTY_ANNOTATION, COL_TPA_TYPE, typeHistoryIds);
        deleteChildren(conn, TBL_TOPOLOGY_PROPERTY_HISTORY, COL_TPH_CONTAINING_TYPE, typeHistoryIds);
        deleteChildren(conn, TBL_TOPOLOGY_PROPERTY, COL_TP_CONTAINING_TYPE, typeIds);

        deleteChildren(conn, TBL_TOPOLOGY_TYPE_ANNOTATION, COL_TTA_TYPE, typeHistoryIds);
        // History rows go only after every table keyed by tth_id has been cleared.
        deleteChildren(conn, TBL_TOPOLOGY_TYPE_HISTORY, COL_TTH_TYPE_ID, typeIds);
        deleteChildren(conn, TBL_TOPOLOGY_TYPE, COL_TT_ID, typeIds);
    }

    private static void deleteChildren(Connection conn, String tableName, String fkCol, List<Long> fkIds) throws SQLException
    {
        // Deletes in chunks of at most MAX_IN_CLAUSE ids. Example: 2500 ids give the slices
        // 0–1000, 1000–2000 and 2000–2500.
        int fromIndex = 0;
        do
        {
            final int toIndex = Math.min(fkIds.size(), fromIndex + MAX_IN_CLAUSE);
            deleteChildObjects(conn, tableName, fkCol, fkIds.subList(fromIndex, toIndex));
            fromIndex = toIndex;
        }
        while (fromIndex < fkIds.size());
    }

    /**
     * Deletes the rows whose given column holds one of the ids, then logs the count at debug
     * level.
     */
    private static void deleteChildObjects(Connection conn, String tableName, String fkCol, List<Long> fkIds) throws SQLException
    {
        PreparedStatement pstmt = null;
        try
        {
            /*
             * DELETE
             *   FROM [tableName]
             * WHERE [fkCol] IN (...)
             */
            StringBuilder sql = new StringBuilder();
            sql.append(" DELETE ");
            sql.append("   FROM ").append(tableName);
            sql.append(" WHERE ").append(fkCol).append(" IN (");
            for (Long id : fkIds)
            {
                sql.append("?,");
            }
            sql.setLength(sql.length() - 1);
            sql.append(") ");
            pstmt = conn.prepareStatement(sql.toString());

            int index = 1;
            for (Long id : fkIds)
            {
                pstmt.setLong(index++, id);
            }

            if (Debug.DEBUG)
                CAT.debug(sql.toString());

            final int rowCount = pstmt.executeUpdate();

            CAT.debug("Deleted " + rowCount + " records.");
        }
        finally
        {
            JDBCHelper.cleanUp(pstmt);
        }
    }

	public static void setLastUpdated(Connection conn,
									Map<Long, Timestamp> lastUpdatedTimestamps,
									long startTime) throws SQLException
	{
		// Writes last-updated times newer than startTime in batches sized by the adapter,
		// committing after each full batch.
		int batchSize = JDBCHelper.getDatabaseAdapter(conn).getBatchSize();

		PreparedStatement pstmt = null;
		try
		{
			String sql = "UPDATE " + TBL_TOPOLOGY_OBJECT + " " +
							"   SET to_last_updated = ? " +
							"WHERE to_id = ?";
			pstmt = conn.prepareStatement(sql);

			int batchCount = 0;
			int rowCount = 0;

			for (Map.Entry<Long, Timestamp> entry : lastUpdatedTimestamps.entrySet())
			{
				// Entries at or before startTime are skipped.
				if (entry.getValue().getTime() <= startTime)
					continue;

				pstmt.setLong(1, entry.getValue().getTime());
				pstmt.setLong(2, entry.getKey().longValue());

				pstmt.addBatch();

				if (++batchCount >= batchSize)
				{
					// A failing full batch is logged and ignored, and the commit below still runs.
					try { rowCount += getModifiedRowCount(pstmt.executeBatch()); }
					catch (SQLException sqle) { CAT.ignoreException("Failed to update lastUpdated times: " + sqle, sqle); }

					conn.commit();

					batchCount = 0;
					pstmt.clearBatch();
				}
			}

			if (batchCount > 0)
			{
				// The final partial batch is not committed here, and an error in it propagates to
				// the caller.
				rowCount += getModifiedRowCount(pstmt.executeBatch());
			}

			CAT.debug("Updated " + rowCount + " records.");
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt);
		}
	}

	/**
	 * Example: codes {1, SUCCESS_NO_INFO, EXECUTE_FAILED, 2} give 1 + 1 + 0 + 2 = 4.
	 */
	private static int getModifiedRowCount(int[] resultCodes)
	{
		// Sums the row counts of a batch; a result of SUCCESS_NO_INFO (success, row
		// count unknown) counts as one row, EXECUTE_FAILED (failure) as none.
		int rowCount = 0;
		for (int i = 0; i < resultCodes.length; i++)
		{
			switch (resultCodes[i])
			{
				// Otherwise the reported count is added.
				case Statement.EXECUTE_FAILED:			break; // failure
				case Statement.SUCCESS_NO_INFO: rowCount++;	 break; // success, row count unknown
				default: rowCount += resultCodes[i];
			}
		}

		return rowCount;
	}

	/**
	 * Renames objects and updates their name hashes, first as a single batch, then one by one if
	 * the batch fails; returns the number of rows updated.
	 */
	public static int updateObjectNames(Connection conn,
										Map<TopologyObject, String> objectNames,
										Set<TopologyObject> duplicateIdentityObjects) throws SQLException
	{
		// order the updates by object ID
		SortedMap<TopologyObject, String> orderedObjectNames =
				new TreeMap<TopologyObject, String>(
						new Comparator<TopologyObject>()
						{
							public int compare(TopologyObject o1, TopologyObject o2)
							{
								return (int) (o1.getObjectID() - o2.getObjectID());
							}
						});

		// Entries are sorted by object id; the comparator treats objects with equal ids as one
		// key, so the TreeMap keeps a single entry for them.
		orderedObjectNames.putAll(objectNames);

		PreparedStatement pstmt = null;

		try
		{
			String sql = "UPDATE " + TBL_TOPOLOGY_OBJECT + " " +
						   "   SET to_object_name = ?," +
						   "\t\t to_object_name_hash = ? " +
						   "WHERE to_id = ?";

			pstmt = conn.prepareStatement(sql);

			for (Map.Entry<TopologyObject, String> entry : orderedObjectNames.entrySet())
			{
				pstmt.setString(1, entry.getValue());
				pstmt.setString(2, SecUtils.md5hex(entry.getValue()));
				pstmt.setLong(3, entry.getKey().getObjectID());

				pstmt.addBatch();
			}

			// Counts reported by the driver, with SUCCESS_NO_INFO counted as one row.
			int updateCount = getModifiedRowCount(pstmt.executeBatch());

			CAT.debug("Updated " + updateCount + " rows.");

			return updateCount;
		}
		catch (BatchUpdateException bue)
		{
			// something failed within the batch
			CAT.ignoreException("Batch update failed.  Updating objects individually...", bue);

			// now we switch modes and update each object individually
			assert(pstmt != null);
			// Clears queued rows and parameters so the same statement can run single updates.
			pstmt.clearBatch();
			pstmt.clearParameters();

			int updateCount = 0;

			for (Map.Entry<TopologyObject, String> entry : orderedObjectNames.entrySet())
			{
				try
				{
					int paramIndex = 1;

					pstmt.setString(paramIndex++, entry.getValue());
					pstmt.setString(paramIndex++, SecUtils.md5hex(entry.getValue()));
					pstmt.setLong(paramIndex++, entry.getKey().getObjectID());

					pstmt.executeUpdate();

					updateCount++;
				}
				catch (SQLException sqle)
				{
					// A failed single rename goes into duplicateIdentityObjects when the caller
					// supplied that set, and is logged as renameFailed otherwise.
					CAT.ignoreException("Object rename failed.", sqle);
					if (duplicateIdentityObjects != null)
					{
						duplicateIdentityObjects.add(entry.getKey());
					}
					else
					{
						CAT.log("renameFailed",
								new Object[] {entry.getKey(), entry.getValue(), sqle});
					}
				}
			}

			// Only successful single updates are counted.
			return updateCount;
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt);
		}
	}

    public static long[] getInstanceIds(Connection conn, TopologyType type) throws SQLException
    {
        // Returns the to_id values of open versions of the type, sorted ascending.
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try
        {
            /*
             * SELECT toh_object_id
             *  FROM topology_object_history
             * WHERE toh_type = ?
             *   AND toh_effective_end_date = [end of time]
             */
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ").append("toh_object_id").append(" ");
            sql.append("  FROM ").append("topology_object_history");
            sql.append(" WHERE ").append("toh_type").append(" = ?");
            sql.append("   AND ").append("toh_effective_end_date").append(" = ?");

            pstmt = conn.prepareStatement(sql.toString());
            pstmt.setLong(1, type.getTypeID());
            pstmt.setLong(2, TopologyType.END_OF_TIME.getTime());

            long[] ids = new long[10];

            rs = pstmt.executeQuery();
            int index = 0;
            while (rs.next())
            {
                if (index >= ids.length)
                {
                    // Grows the array by half plus one: 10, then 16, then 25.
                    long[] tmpIds = new long[ids.length * 3 / 2 + 1];
                    System.arraycopy(ids, 0, tmpIds, 0, ids.length);
                    ids = tmpIds;
                }

                ids[index++] = rs.getLong(1);
            }

            // trim the array to the number of IDs found
            if (index < ids.length)
            {
                // Trims the array to the number of rows read.
                long[] tmpIds = new long[index];
                System.arraycopy(ids, 0, tmpIds, 0, index);
                ids = tmpIds;
            }

            Arrays.sort(ids);

            return ids;
        }
        finally
        {
            JDBCHelper.cleanUp(pstmt, rs);
        }
    }

	public static Set<String> loadPendingOperations(Connection conn) throws SQLException
	{
		// Returns every recorded pending operation name; duplicates collapse in the set.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			/*
			 * SELECT tpo_operation
			 *  FROM topology_pending_operations
			 */
			String sql = "SELECT tpo_operation " +
					  " FROM topology_pending_operations";
			pstmt = conn.prepareStatement(sql);
			Set<String> operations = new HashSet<String>(4);

			rs = pstmt.executeQuery();

			while (rs.next())
			{
				operations.add(rs.getString(1));
			}

			return operations;
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt, rs);
		}
	}

	public static void removePendingOperation(Connection conn, String operation) throws SQLException
	{
		// Deletes every row with this operation name; removing an absent one is not an error.
		PreparedStatement pstmt = null;

		try
		{
			/*
			 * DELETE
			 *   FROM topology_pending_operations
			 * WHERE tpo_operation = ?
			 */
			String sql = "DELETE " +
					" FROM topology_pending_operations " +
					  "WHERE tpo_operation = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, operation);

			pstmt.execute();
		}
		finally
		{
			JDBCHelper.cleanUp(pstmt);
		}
	}


    public static String produceTopologyReport(Connection conn) throws SQLException
    {
        // Builds a text report from two grouped queries formatted by JDBCHelper.formatResultSet:
        // instance counts per type, then version statistics per type.
        StringBuilder report = new StringBuilder();
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = conn.createStatement();

            // MIN(tt_name) lets the query select a type name while grouping by to_type; each group
            // has a single name, so MIN simply returns it.
            rs = stmt.executeQuery("SELECT MIN(tt_name) \"Topology Type\", " +
                    "\t\tCOUNT(to_id) \"Num Instances\" " +
                    "  FROM topology_type, " +
                    "\t\ttopology_object " +
                    " WHERE tt_id = to_type " +
                    " GROUP by to_type " +
                    " ORDER BY 1 ");
            JDBCHelper.formatResultSet(report, rs);

            // The first result set is closed before the statement runs again, and the variable is
            // cleared so finally does not close it a second time.
            JDBCHelper.cleanUp(rs);
            rs = null;

            // "Num Effective" counts history rows whose end date equals the literal in the CASE
            // expression.
            rs = stmt.executeQuery("SELECT MIN(tt_name) \"Topology Type\", " +
                    "\t\tCOUNT(toh_id) \"Num Instance Versions\", " +
                    "\t\tMAX(toh_version) \"Max Version\", " +
                    "       SUM(CASE WHEN toh_effective_end_date = 100000000000000 " +
                    "\t\t\t THEN 1 ELSE 0 END) \"Num Effective\" " +
                    "  FROM topology_type, " +
                    "\t\ttopology_object_history " +
                    " WHERE tt_id = toh_type " +
                    " GROUP BY toh_type " +
                    " ORDER BY 1");
            JDBCHelper.formatResultSet(report, rs);
        }
        finally
        {
            JDBCHelper.cleanUp(stmt, rs);
        }

        return report.toString();
    }
}
