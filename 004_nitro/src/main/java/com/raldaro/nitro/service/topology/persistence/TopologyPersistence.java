/*
 * Gives the topology service database access by wrapping each static TopologySQL call in a
 * connection borrowed from mDataSource and released in a finally block. Type methods read, insert
 * and end-date versioned type rows, and object methods do the same for object rows, names,
 * references and pending operations. Most SQLExceptions go to handleSQLException, which counts,
 * logs and always rethrows as RuntimeException. The two history inserts instead roll back and
 * throw OptimisticLockException, and the report only logs. setDataSource must run before any
 * operation, since every method reads mDataSource.
 */
package com.raldaro.nitro.service.topology.persistence;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.sl.interfaces.topology.DuplicateIdentityException;
import com.raldaro.nitro.service.sl.interfaces.topology.OptimisticLockException;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.topology.VersionTimeRange;
import com.raldaro.nitro.service.topology.changes.PropertyValueChange;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

public class TopologyPersistence extends AbstractNitrogenService implements TopologyPersistenceMBean, CoreSchemaConstants {

    private static final LogCategory CAT = LogCategory.getInstance(TopologyPersistence.class);

    /**
     * Set through setDataSource; each call below takes its own connection from it, so no
     * connection is held between calls.
     */
    protected DataSource mDataSource;

    /**
     * Counts SQLExceptions routed through handleSQLException and is exposed by getExceptionCount;
     * failures in the history inserts and the report skip that method, so they are not counted.
     */
    protected int mExceptionCount = 0;

    public TopologyPersistence() {
    }

    public DataSource getDataSource() {
        return mDataSource;
    }

    public void setDataSource(DataSource dataSource) {
        mDataSource = dataSource;
    }

    public int getExceptionCount() {
        return mExceptionCount;
    }

    /**
     * Always ends by throwing, so code after a caller's catch block only runs when the delegated
     * call succeeded.
     */
    protected void handleSQLException(SQLException sqle) {
        // The increment is a read-modify-write; the lock on this keeps concurrent failures from
        // losing counts.
        synchronized (this) {
            mExceptionCount++;
        }
        CAT.errorUnexpected(sqle.getMessage(), sqle);
        // The unchecked wrapper keeps the original SQLException as its cause, so callers need no
        // throws clause.
        throw new RuntimeException(sqle);
    }


    //******************************   TYPE MANAGEMENT   *********************************************************

    /**
     * Load the type IDs, keyed by type name.
     *
     */
    @Override
	public Map<String, Long> loadTypeIds(Timestamp effectiveDate) {
        Connection conn = null;
        Map<String, Long> typeIds = null;
        try {
            conn = JDBCHelper.getConnection(mDataSource);
            typeIds = TopologySQL.loadTypeIds(conn, effectiveDate);
        } catch (SQLException sqle) {
            handleSQLException(sqle);
        } finally {
            // In finally so the connection is released on success and when handleSQLException
            // rethrows.
            JDBCHelper.cleanUp(conn);
        }
        return typeIds;
    }

    @Override
	public Map<String, Integer> loadPropertyIds() {
        Connection conn = null;
        Map<String, Integer> propertyIds = null;
        try {
            conn = JDBCHelper.getConnection(mDataSource);
            propertyIds = TopologySQL.loadPropertyIds(conn);
        } catch (SQLException sqle) {
            handleSQLException(sqle);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
        return propertyIds;
    }

    @Override
	public long getTypeID(String typeName) {
        Connection conn = null;
        // Long.MIN_VALUE is the value insertType treats as no such type; it comes back only if
        // TopologySQL returns it, since a SQL failure throws instead.
        long id=Long.MIN_VALUE;
        try {
            conn = JDBCHelper.getConnection(mDataSource);
            id = TopologySQL.getTypeID(conn, typeName);
        } catch (SQLException sqle) {
            handleSQLException(sqle);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
        return id;
    }

	/**
	 * Inserts a type ID. Returns the topology type ID.
	 * If the type already exists, then it should return the existing type id.
	 */
    @Override
	public long insertType(String typeName, long id) {
        Connection conn = null;
		try {
			conn = JDBCHelper.getConnection(mDataSource);
			// Inner try separates a failed insert, which may be a race with another writer, from
			// failures the outer catch must report.
			try {
				id = TopologySQL.insertType(conn, typeName, id);
			} catch (SQLException sqle) {
				// another thread may have inserted this type ID.
				// - we'll assume this is the case, look it up and return that as the type id.
				id = getTypeID(typeName);
				// The lookup found nothing either, so the original insert error goes to the outer
				// catch for rollback and reporting.
				if (id == Long.MIN_VALUE) {
					// we've failed to insert a type ID. Forward-on
					throw sqle;
				}
			}
		} catch (SQLException sqle) {
			// Rollback runs first because handleSQLException never returns.
			JDBCHelper.rollback(conn);
			handleSQLException(sqle);
		} finally {
			JDBCHelper.cleanUp(conn);
		}
        // Either the id returned by TopologySQL.insertType or the id of the row found by the
        // lookup.
        return id;
	}

    @Override
	public long insertTypeHistory(TopologyServiceMBean topSrv, TopologyType type) {
        Connection conn = null;
        long id = Long.MIN_VALUE;
        try {
            conn = JDBCHelper.getConnection(mDataSource);
            // insert the new type version
            id = TopologySQL.insertTypeHistory(conn, topSrv, type);

            // get the previous version so we can update its end date
            int previousVersion = type.getVersion() - 1;
            // Version 1 has no predecessor (1 - 1 = 0); for version 3, version 2 gets an end date
            // equal to version 3's start date, so the two ranges meet with no gap.
            if (previousVersion > 0) {
                TopologySQL.updateEffectiveEndDate(conn, type.getTypeID(), type.getVersion() - 1, type.getEffectiveStartDate());
            }
        } catch (SQLException sqle) {
            // Any SQL failure here is reported as an optimistic lock conflict; it bypasses
            // handleSQLException, so it is not counted.
            JDBCHelper.rollback(conn);
            throw new OptimisticLockException(sqle.getLocalizedMessage(), sqle);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
        return id;
    }

    /**
     * @return <code>Collection</code> of <code>TopologyType</code>s.
     */
    @Override
	public Collection<TopologyType> loadTypes(TopologyServiceMBean topology, Timestamp effectiveDate) {
        Connection conn = null;
        Collection<TopologyType> types = null;
        try {
            conn = JDBCHelper.getConnection(mDataSource);
            types = TopologySQL.loadTypes(conn, topology, effectiveDate);
        } catch (SQLException sqle) {
            handleSQLException(sqle);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
        return types;
    }

    @Override
	public Collection<TopologyType> loadType(TopologyServiceMBean topology, String name, int version, Timestamp effectiveDate) {
        Connection conn = null;
        try {
            conn = JDBCHelper.getConnection(mDataSource);
            // Returning inside try still runs the finally cleanUp before the value leaves the
            // method.
            return TopologySQL.loadType(conn, topology, name, version, effectiveDate);
        } catch (SQLException sqle) {
            handleSQLException(sqle);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
        // Reached only if handleSQLException returns, which as written here it never does.
        return null;
    }

    @Override
	public List<VersionTimeRange> getTypeHistory(String name) {
        Connection conn = null;
        List<VersionTimeRange> history = null;
        try {
            conn = JDBCHelper.getConnection(mDataSource);
            history = TopologySQL.getTypeHistory(conn, name);
        } catch (SQLException sqle) {
            handleSQLException(sqle);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
        return history;
    }

    @Override
	public Map<String, Integer> getEffectiveTypeVersions(Timestamp effectiveDate) {
        Connection conn = null;
        Map<String, Integer> versions = null;
        try {
            conn = JDBCHelper.getConnection(mDataSource);
            versions = TopologySQL.getEffectiveTypeVersions(conn, effectiveDate);
        } catch (SQLException sqle) {
            handleSQLException(sqle);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
        return versions;
    }

    // take the given type out of effect by setting its effective end date
    @Override
	public void expireType(TopologyType type, Timestamp effectiveEndDate) {
        Connection conn = null;
        try {
            conn = JDBCHelper.getConnection(mDataSource);
            // Ends only the version held by type; other versions keep their end dates.
            TopologySQL.updateEffectiveEndDate(conn, type.getTypeID(), type.getVersion(), effectiveEndDate);
        } catch (SQLException sqle) {
            handleSQLException(sqle);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
    }


    //******************************   OBJECT MANAGEMENT   *******************************************************

    @Override
	public List<VersionTimeRange> getObjectHistory(String uniqueID) {
        // The flag guard skips building the message string when debugging is off.
        if (Debug.DEBUG) {
            CAT.debug("Retrieving Topology Object History: " + uniqueID);
        }
        Connection conn = null;
        List<VersionTimeRange> history = null;
        try {
            conn = JDBCHelper.getConnection(mDataSource);
            history = TopologySQL.getObjectHistory(conn, uniqueID);
        } catch (SQLException sqle) {
            handleSQLException(sqle);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
        if (Debug.DEBUG) {
            CAT.debug("History of Topology Object " + uniqueID + " retreived.");
        }
        return history;
    }

    @Override
	public TopologyObject loadObject(TopologyServiceMBean topo, String uniqueID, int version, Map<TopologyProperty, Object> stringVals) {
        if (Debug.DEBUG) {
            CAT.debug("Loading topology object: " + uniqueID + " (" + version + ")");
        }
        Connection conn = null;
        TopologyObject obj = null;
        try {
            conn = JDBCHelper.getConnection(mDataSource);
            obj = TopologySQL.loadObject(conn, topo, uniqueID, version, stringVals);
        } catch (SQLException sqle) {
            handleSQLException(sqle);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
        if (Debug.DEBUG) {
            CAT.debug("Topology Object " + uniqueID + " (" + version + ") loaded.");
        }
        return obj;
    }

    @Override
	public Map<TopologyObject, Map<TopologyProperty, Object>> loadObjects(TopologyServiceMBean topSvc, long effectiveTime) {
        if (Debug.DEBUG) {
            CAT.debug("Loading topology objects effective at " + effectiveTime);
        }
        Connection conn = null;
        // Built before the try and filled in place by TopologySQL.loadObjects, so a successful
        // call never returns null; 4 is only the starting capacity.
        Map<TopologyObject, Map<TopologyProperty, Object>> objects = new HashMap<TopologyObject, Map<TopologyProperty, Object>>(4);
        try {
            conn = JDBCHelper.getConnection(mDataSource);
            TopologySQL.loadObjects(conn, topSvc, effectiveTime, objects);
        } catch (SQLException sqle) {
            handleSQLException(sqle);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
        if (Debug.DEBUG) {
            CAT.debug("Loaded " + objects.size() + " topology objects.");
        }
        return objects;
    }

    /**
     * This method handles both creating topology objects and creating new versions of topology objects
     */
    @Override
	public void insertObjectHistory(TopologyServiceMBean topSrv,  TopologyObject obj, String objName, Map<TopologyProperty, PropertyValueChange> changes) {
        if (Debug.DEBUG) {
            CAT.debug("Inserting Topology Object: " + obj);
        }
        Connection conn = null;
        try {
            conn = JDBCHelper.getConnection(mDataSource);
            // Version 1 means a new object: its base row is inserted and the generated id is set
            // on obj before the history row is written.
            if (obj.getVersion() == 1) {
                // create a new object
                long objectID = TopologySQL.insertObject(conn, obj, objName);
                obj.set("topologyObjectId", objectID);
            } else if (objName != null) {
                // create a new version and change the object's name
                Set<TopologyObject> dupes = new HashSet<TopologyObject>(1);
                int result = TopologySQL.updateObjectNames(conn, Collections.singletonMap(obj, objName), dupes);
                // One entry was submitted, so any count other than 1 means the rename did not
                // apply, which is reported as a name clash.
                if (result != 1) {
                    // we must have encountered a duplicate name
                    throw new DuplicateIdentityException("An object with name " + objName + " already exists.");
                }
            }
            // Every version, including the first, gets a history row holding the given property
            // changes.
            long versionID = TopologySQL.insertObjectHistory(conn, topSrv, obj, changes);

            // get the previous version so we can update its end date
            int previousVersion = obj.getVersion() - 1;
            // For version 2, version 1 gets an end date equal to version 2's start date; for
            // version 1 nothing is updated.
            if (previousVersion > 0) {
                TopologySQL.updateEffectiveEndDate(conn, obj.getUniqueId(), previousVersion, obj.getEffectiveStartDate());
            }
            // The version id is set on obj only after the insert and the end-date update have both
            // succeeded.
            obj.set("topologyObjectVersionId", versionID);
        } catch (SQLException sqle) {
            JDBCHelper.rollback(conn);
            // As with types, rollback undoes this connection's work and the failure is raised as
            // an optimistic lock conflict without being counted.
            throw new OptimisticLockException(sqle.getLocalizedMessage(), sqle);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
        if (Debug.DEBUG) {
            CAT.debug("Topology Object " + obj + " inserted.");
        }
    }

    @Override
	public void expireObjects(Set<TopologyObject> objects, Timestamp effectiveEndDate) {
        Connection conn = null;
        try {
            conn = JDBCHelper.getConnection(mDataSource);
            TopologySQL.expireObjects(conn, objects, effectiveEndDate);
        } catch (SQLException sqle) {
            handleSQLException(sqle);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
    }

    @Override
	public void changeObjectType(Map<TopologyObject, String> objectNames, TopologyType type) {
        Connection conn = null;
        try {
            conn = JDBCHelper.getConnection(mDataSource);
            TopologySQL.changeObjectType(conn, objectNames, type);
        } catch (SQLException sqle) {
            handleSQLException(sqle);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
    }

    /**
     * Finds the objects that match the given example object.
     * @param topSrv
     * @param example
     * @param effectiveDate
     * @return <code>Collection</code> of unique IDs
     */
    @Override
	public Collection<String> findObjectsByExample(TopologyServiceMBean topSrv, TopologyObject example, Timestamp effectiveDate) {
        Connection conn = null;
        Collection<String> results = null;
        try {
            conn = JDBCHelper.getConnection(mDataSource);
            results = TopologySQL.findObjectsByExample(conn, topSrv, example, effectiveDate);
        } catch (SQLException sqle) {
            handleSQLException(sqle);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
        return results;
    }


    /**
     * For each of the given names, find the object with that name.
     * @param topSrv
	 * @param names
	 * @return map of name -identity pairs for the names that resolved to an object
     */
    @Override
	public Map<String, String> findNamedObjects(TopologyServiceMBean topSrv, Set<String> names) {
        Connection conn = null;
        Map<String, String> results = null;
        try {
            conn = JDBCHelper.getConnection(mDataSource);
            results = TopologySQL.findNamedObjects(conn, topSrv, names);
        } catch (SQLException sqle) {
            handleSQLException(sqle);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
        return results;
    }

    /**
     * Finds the instances of the given types.
     * @param types
     * @param effectiveDate
     * @return the identities of the matching objects
     */
    @Override
	public Set<String> findAllInstances(Set<TopologyType> types, Timestamp effectiveDate) {
        // An empty type set returns at once without a connection or query; Collections.emptySet is
        // immutable, so callers must not add to it.
        if (types.isEmpty()) {
            return Collections.emptySet();
        }
        Connection conn = null;
        Set<String> results = null;
        try {
            conn = JDBCHelper.getConnection(mDataSource);
            results = TopologySQL.findAllInstances(conn, types, effectiveDate);
        } catch (SQLException sqle) {
            handleSQLException(sqle);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
        return results;
    }

    /**
     * Finds the objects that reference the given types.
     * @param types
     * @param effectiveDate
     * @return the identities of the referencing objects
     */
    @Override
	public Set<String> findReferencingObjects(Set<TopologyType> types, Timestamp effectiveDate) {
        // Same empty-input short cut as findAllInstances.
        if (types.isEmpty()) {
            return Collections.emptySet();
        }
        Connection conn = null;
        Set<String> results = null;
        try {
            conn = JDBCHelper.getConnection(mDataSource);
            results = TopologySQL.findReferencingObjects(conn, types, effectiveDate);
        } catch (SQLException sqle) {
            handleSQLException(sqle);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
        return results;
    }

    /**
     * Finds the references to the given objects.
     * @param objects
     * @param effectiveDate
     * @return the identities of the references found
     */
    @Override
	public Set<String> findReferences(Set<TopologyObject> objects, Timestamp effectiveDate) {
        // Same empty-input short cut; no connection is taken for an empty object set.
        if (objects.isEmpty()) {
            return Collections.emptySet();
        }
        Connection conn = null;
        Set<String> results = null;
        try {
            conn = JDBCHelper.getConnection(mDataSource);
            results = TopologySQL.findReferences(conn, objects, effectiveDate);
        } catch (SQLException sqle) {
            handleSQLException(sqle);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
        return results;
    }

	@Override
	public void purgeTypes(Set<TopologyType> types) {
		Connection conn = null;
		try {
			conn = JDBCHelper.getConnection(mDataSource);
			// Deletes through TopologySQL for every given type in one call on one connection.
			TopologySQL.purgeTypes(conn, types);
		} catch (SQLException sqle) {
			handleSQLException(sqle);
		} finally {
			JDBCHelper.cleanUp(conn);
		}

	}

	@Override
	public void setLastUpdated(Map<Long, Timestamp> lastUpdatedTimestamps, long startTime) {
        Connection conn = null;
        try {
            conn = JDBCHelper.getConnection(mDataSource);
            // startTime is passed through unchanged alongside the per-id timestamps.
            TopologySQL.setLastUpdated(conn, lastUpdatedTimestamps, startTime);
        } catch (SQLException sqle) {
            handleSQLException(sqle);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
    }

	/**
	 * Returns the number of affected rows.
	 */
	@Override
	public int updateObjectNames(Map<TopologyObject, String> objectNames, Set<TopologyObject> duplicateIdentityObjects) {
        Connection conn = null;
        try {
            conn = JDBCHelper.getConnection(mDataSource);
            // Returns the affected row count; TopologySQL fills the caller's
            // duplicateIdentityObjects set, which insertObjectHistory also uses for its single
            // rename.
            return TopologySQL.updateObjectNames(conn, objectNames, duplicateIdentityObjects);
        } catch (SQLException sqle) {
            handleSQLException(sqle);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
        // Like the other fallback returns after a catch, -1 is reached only if handleSQLException
        // does not throw.
        return -1;
    }

	@Override
	public long[] getInstanceIds(TopologyType type) {
        Connection conn = null;
        try {
            conn = JDBCHelper.getConnection(mDataSource);
            // The array comes straight from TopologySQL; the null below is the unreachable
            // fallback.
            return TopologySQL.getInstanceIds(conn, type);
        } catch (SQLException sqle) {
            handleSQLException(sqle);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
        return null;
    }

	@Override
	public Set<String> loadPendingOperations() {
        Connection conn = null;
        try {
            conn = JDBCHelper.getConnection(mDataSource);
            // Pending operations are read from the database on each call rather than cached here.
            return TopologySQL.loadPendingOperations(conn);
        } catch (SQLException sqle) {
            handleSQLException(sqle);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
        return null;
    }

 	@Override
	public void removePendingOperation(String operation) {
        Connection conn = null;
        try {
            conn = JDBCHelper.getConnection(mDataSource);
            // Deletes one operation by its string key; the matching load above returns such
            // strings.
            TopologySQL.removePendingOperation(conn, operation);
        } catch (SQLException sqle) {
            handleSQLException(sqle);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
    }
	
	@Override
	public void produceTopologyReport(PrintStream os) {
		Connection conn = null;
		try {
			conn = JDBCHelper.getConnection(mDataSource);
			os.println(TopologySQL.produceTopologyReport(conn));
		} catch (SQLException sqle) {
			// Unlike the other methods, a failure is only logged: nothing is rethrown, counted or
			// rolled back.
			CAT.errorUnexpected("Error producing topology report.", sqle);
		} finally {
			JDBCHelper.cleanUp(conn);
		}		
	}

}
