/*
 * Computes storage statistics for topology objects and their observations, and serves them back
 * through performDerivation as the property topologyObjectSize. A "Rollup Complete" notification
 * from the persistence service schedules a one-off task that runs updateObjectSizes. That task
 * first refreshes per-timeslice observation row counts (a temporary table, mgmt_observation_size
 * and DataManagementTimeslice records). It then rebuilds mgmt_object_size from
 * topology_property_value rows, those observation counts and an estimated in-memory size. Figures
 * are rolled up twice: along identifying reference properties into "total" values, and along
 * topology parent links into "aggregate" values. Byte sizes come from setObjectSizeConfig, and
 * startService reloads the summary row with object id -1, which supplies the average topology row
 * size used when answering queries.
 */
package com.raldaro.nitro.service.persistence.management;

import com.raldaro.common.config.AbstractConfigWrapper;
import com.raldaro.common.config.Config;
import com.raldaro.common.config.InvalidConfigException;
import com.raldaro.common.config.InvalidValueException;
import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.IntegerHashMap;
import com.raldaro.common.util.SysInfo;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.canonical.bean.CanonicalFactoryService;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.persistence.DBSpaceMonitorMBean;
import com.raldaro.nitro.service.persistence.PersistenceServiceMBean;
import com.raldaro.nitro.service.persistence.obs.config.ObservationGeneration;
import com.raldaro.nitro.service.persistence.obs.config.ObservationStorage;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTable;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTimeslice;
import com.raldaro.nitro.service.persistence.obs.config.StorageConfiguration;
import com.raldaro.nitro.service.persistence.obs.storage.StorageManagerServiceMBean;
import com.raldaro.nitro.service.scheduler.InternalSchedulerException;
import com.raldaro.nitro.service.scheduler.QuartzSchedulerServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.topology.provider.wcfsdo.DerivationHandler;
import com.raldaro.nitro.service.topology.provider.wcfsdo.PropertyDerivationServiceMBean;
import com.raldaro.nitro.service.topology.provider.wcfsdo.TopologyPropertyImpl;
import com.raldaro.nitro.service.uiquery.UIQueryServiceMBean;
import com.raldaro.nitro.service.util.HibernateHelper;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.service.util.db.DatabaseAdapter;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.data.wcfdo.Type;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.sql.DataSource;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * Collects object size statistics and publishes that information as a dynamic property.
 */
public class DataManagementService extends AbstractNitrogenService
        implements DataManagementServiceMBean, CoreSchemaConstants, DerivationHandler, NotificationListener {
    private static final LogCategory CAT = LogCategory.getInstance(DataManagementService.class);

    private static final String EXPR_TYPE = "DataManagement";

    /**
     * Fixed name returned by the MySQL variant of temporary-table creation and dropped by its
     * emptying counterpart; the adapter path gets its table name from DatabaseAdapter instead.
     */
    private static final String OBS_SIZE_TEMP_TABLE_NAME = "temp_mgmt_observation_size";

    /**
     * Key into the table-size map from the space monitor, giving the bytes held by topology
     * property values; loadTopologyPropertySizes counts the same table row by row.
     */
    private static final String TOPOLOGY_PROPERTY_VALUE_TABLE_NAME = "topology_property_value";

    /**
     * Rows per JDBC batch in updateTotalObjectSizes and saves per Hibernate flush-and-clear in
     * insertObjectSizes, so neither holds every row before sending.
     */
    private static final int INSERT_BATCH_SIZE = 1000;

    // Assume up to 2 bytes per character: ISO 8859-1 is about 1 byte, UTF 16 is up to 2 bytes per character.
    private static final int SIZEOF_CHAR = 2;

    // Names of configuration values.
    private static final String CFG_KEY_OBJ_OVERHEAD = "Topology Object Overhead";
    private static final String CFG_KEY_PROP_OVERHEAD =  "Topology Property Overhead";
    private static final String CFG_KEY_MV_PROP_OVERHEAD = "Multi-Valued Property Overhead";
    /**
     * Fallback byte size for a property whose type name has no entry of its own but whose instance
     * class is a TopologyObject; see sizeOf.
     */
    private static final String CFG_KEY_REFERENCE_SIZE = "Reference";
    /**
     * Fallback byte size for any other value whose type name has no entry of its own.
     */
    private static final String CFG_KEY_OBJECT_SIZE = "Object";

    public TopologyServiceMBean getTopologyService() {
        return topologyService;
    }

    public void setTopologyService(TopologyServiceMBean topologyService) {
        this.topologyService = topologyService;
    }

    public StorageManagerServiceMBean getStorageManager() {
        return storageManager;
    }

    public void setStorageManager(StorageManagerServiceMBean storageManager) {
        this.storageManager = storageManager;
    }

    public DBSpaceMonitorMBean getDbSpaceMonitor() {
        return dbSpaceMonitor;
    }

    public void setDbSpaceMonitor(DBSpaceMonitorMBean dbSpaceMonitor) {
        this.dbSpaceMonitor = dbSpaceMonitor;
    }

    public UIQueryServiceMBean getUiQueryService() {
        return uiQueryService;
    }

    public void setUiQueryService(UIQueryServiceMBean uiQueryService) {
        this.uiQueryService = uiQueryService;
    }

    public PropertyDerivationServiceMBean getPropertyDerivationService() {
        return propertyDerivationService;
    }

    public void setPropertyDerivationService(PropertyDerivationServiceMBean propertyDerivationService) {
        this.propertyDerivationService = propertyDerivationService;
    }

    public PersistenceServiceMBean getPersistenceService() {
        return persistenceService;
    }

    public void setPersistenceService(PersistenceServiceMBean persistenceService) {
        this.persistenceService = persistenceService;
    }

    public QuartzSchedulerServiceMBean getScheduler() {
        return scheduler;
    }

    public void setScheduler(QuartzSchedulerServiceMBean scheduler) {
        this.scheduler = scheduler;
    }

    public CanonicalFactory getCanonicalFactory() {
        return mCanonicalFactory;
    }

    /**
     * Only the factory obtained from the service is kept; getObservedValue uses it to build
     * observed values and metric summaries.
     */
    public void setCanonicalFactoryService(CanonicalFactoryService canonicalFactoryService) {
        mCanonicalFactory = canonicalFactoryService.getCanonicalFactory();
    }

    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public String getExpressionType() {
        return EXPR_TYPE;
    }

    public String getObjectSizeConfig() {
        return mObjectSizeConfig;
    }

    /**
     * Parses the text as a Config and picks the 32-bit or 64-bit size map as chosen by SysInfo,
     * then caches five fixed sizes. The raw text is stored before parsing, so getObjectSizeConfig
     * returns it even when parsing or validation throws.
     */
    public void setObjectSizeConfig(String configText) throws InvalidConfigException {
        mObjectSizeConfig = configText;
        Config config = new Config("ObjectSizeConfig", new StringReader(configText), System.currentTimeMillis());
        ObjectSizeConfig cfg = new ObjectSizeConfig(config);
        mObjectSizes = cfg.getObjectSizes();

        // Each fixed key is unboxed into an int field, so the chosen map has to contain all five
        // keys; a missing one ends this setter with a NullPointerException.
        mTopologyObjectOverhead = mObjectSizes.get(CFG_KEY_OBJ_OVERHEAD);
        mTopologyPropertyOverhead = mObjectSizes.get(CFG_KEY_PROP_OVERHEAD);
        mMultiValuedPropertyOverhead = mObjectSizes.get(CFG_KEY_MV_PROP_OVERHEAD);
        mReferenceSize = mObjectSizes.get(CFG_KEY_REFERENCE_SIZE);
        mDefaultValueSize = mObjectSizes.get(CFG_KEY_OBJECT_SIZE);
    }

    /**
     * Order: register as derivation handler, restore the cached row-size average from the id -1
     * summary row so getTopologyObjectSize can scale row counts right away, then subscribe to
     * persistence notifications.
     */
    @Override
    protected void startService() throws Exception {
        propertyDerivationService.addHandler(this);

        loadTopologyTableSize();

        persistenceService.addNotificationListener(this, null, null);
    }

    /**
     * Undoes both registrations made in startService; the cached averages and size maps are kept.
     */
    @Override
    protected void stopService() throws Exception {
        propertyDerivationService.removeHandler(this);

        persistenceService.removeNotificationListener(this);
    }

    /**
     * Only a property named topologyObjectSize is answered, with a freshly built DataObject; the
     * time range and expression are ignored, and every other property yields null.
     */
    public Object performDerivation(TopologyObject obj,
                                    TopologyProperty prop,
                                    SpecificTimeRange timeRange,
                                    String expression) {
        if ("topologyObjectSize".equals(prop.getName())) {
            return getTopologyObjectSize(obj);
        } else {
            return null;
        }
    }

    /**
     * Only notifications of type Rollup Complete trigger work. The recalculation is handed to the
     * scheduler as a one-time task due at the current time, and its name carries the current
     * milliseconds so successive rollups get different task names.
     */
    public void handleNotification(Notification notification, Object handback) {
        if ("Rollup Complete".equals(notification.getType())) {
            final long now = System.currentTimeMillis();

            try {
                scheduler.scheduleOnce("UpdateObjectSizeStatistics:" + now,
                                       new Schedulable() {
                                           public void execute(long scheduledTime) {
                                               updateObjectSizes();
                                           }
                                       },
                                       now);
            } catch (InternalSchedulerException e) {
                // A scheduling failure is logged and swallowed; the statistics stay as they were
                // until the next rollup notification.
                CAT.errorUnexpected("Failed to schedule task to update object size statistics.", e);
            }
        }
    }

    /**
     * Both passes share one snapshot of table sizes. The observation pass runs first because the
     * topology pass reads the mgmt_observation_size rows and the timeslice size and row counts it
     * writes.
     */
    public void updateObjectSizes() {
        Map<String, Long> tableSizes = dbSpaceMonitor.retrieveTableSizes();

        updateObservationStatistics(tableSizes);
        updateTopologyObjectStatistics(tableSizes);
    }

    /**
     * Recalculates statistics in {@code mgmt_observation_size} based on the active generation timeslices
     * currently stored in {@code mgmt_timeslice}.
     * @param tableSizes a map from table name to the table's size in bytes.
     */
    @SuppressWarnings("unchecked")
    private void updateObservationStatistics(Map<String, Long> tableSizes) {
        // Every timeslice record known to the statistics tables; once keyed by id, whatever
        // remains after walking the storage configuration no longer exists there and is cleaned
        // up.
        List<DataManagementTimeslice> allTimeslices
                = HibernateHelper.runQuery(sessionFactory, "from DataManagementTimeslice", null, null);

        Map<String, DataManagementTimeslice> timeslices = new HashMap<String, DataManagementTimeslice>(4);
        for (DataManagementTimeslice timeslice : allTimeslices) {
            timeslices.put(timeslice.getTimesliceId(), timeslice);
        }

        // The storage configuration decides which timeslices exist; each of its timeslices is
        // matched against the loaded records by id.
        StorageConfiguration config = storageManager.getStorageConfiguration();

        for (ObservationStorage obsStorage : config.getStorageTypes()) {
            for (ObservationGeneration obsGen : obsStorage.getGenerations()) {
                for (ObservationTimeslice obsTimeslice : obsGen.getTimeslices()) {
                    DataManagementTimeslice timeslice = timeslices.get(obsTimeslice.getId());

                    // Only allocated timeslices are measured, and only when they have no
                    // statistics record yet or their record is flagged stale; fresh records are
                    // left untouched.
                    if (ObservationTimeslice.State.ALLOCATED.equals(obsTimeslice.getState())
                        && (timeslice == null || timeslice.isStale())) {
                        calculateObjectSizes(obsTimeslice, tableSizes);
                    }

                    // Removed whether or not it was recalculated, so only records absent from the
                    // current configuration reach the cleanup loop; records of timeslices in any
                    // other state are kept.
                    timeslices.remove(obsTimeslice.getId());
                }
            }
        }

        // Cleanup any remaining timeslices that shouldn't be there anymore.
        for (DataManagementTimeslice timeslice : timeslices.values()) {
            deleteTimesliceStatistics(timeslice);
        }
    }

    /**
     * Measures one timeslice. A per-object row count from each of its tables goes into a temporary
     * table and is rolled up along identifying references. The result is copied into
     * mgmt_observation_size under the timeslice record's id, and the timeslice's byte size (sum of
     * its tables' reported sizes) and row count are saved.
     */
    private void calculateObjectSizes(ObservationTimeslice obsTimeslice, Map<String, Long> tableSizes) {
        // Fetched or created before any JDBC work, so the record and its id exist for the insert
        // into mgmt_observation_size.
        DataManagementTimeslice timeslice = findTimeslice(obsTimeslice);

        long timesliceSize = 0;
        int timesliceRows = 0;
        String tempTable = null;
        Connection conn = null;

        try {
            conn = JDBCHelper.getConnection(dataSource);
            tempTable = createObjectSizeTable(conn);

            for (ObservationTable table : obsTimeslice.getTables()) {
                calculateObjectRowCounts(conn, tempTable, table);

                // A table the space monitor did not report adds no bytes, but its rows are still
                // counted.
                Long tableSize = tableSizes.get(table.getName());
                if (tableSize != null) {
                    timesliceSize += tableSize;
                }
            }

            // Runs only after every table has been counted, since it reads the whole temporary
            // table; its result becomes the timeslice's row count.
            timesliceRows = aggregateObservationSizes(conn, tempTable);
            // Copies the rows after the totals were updated, so mgmt_observation_size receives the
            // final total counts.
            insertObjectSizes(conn, timeslice, tempTable);
        } catch (SQLException sqle) {
            JDBCHelper.rollback(conn);
            throw new RuntimeException(sqle);
        } finally {
            // The temporary table is emptied whenever it was created, also after a failure, and
            // before the connection is released.
            if (tempTable != null) {
                emptyObjectSizeTable(conn, tempTable);
            }
            JDBCHelper.cleanUp(conn);
        }

        // Reached only after the JDBC pass succeeded.
        updateTimesliceStats(timeslice, timesliceSize, timesliceRows);
    }

    /**
     * Looks up the statistics record by timeslice id and returns the first match. If none exists,
     * a new one is built from the generation number, storage type and time bounds and persisted as
     * new.
     */
    private DataManagementTimeslice findTimeslice(ObservationTimeslice obsTimeslice) {
        List<DataManagementTimeslice> timeslices
                = HibernateHelper.runQuery(sessionFactory,
                                           "from DataManagementTimeslice where mTimesliceId = :id",
                                           Collections.singletonMap("id", obsTimeslice.getId()),
                                           null);
        if (timeslices == null || timeslices.isEmpty()) {
            // Timeslice doesn't exist; need to create it.
            DataManagementTimeslice timeslice = new DataManagementTimeslice();
            timeslice.setTimesliceId(obsTimeslice.getId());
            timeslice.setGeneration(obsTimeslice.getGeneration().getGenerationNumber());
            timeslice.setStorageType(obsTimeslice.getGeneration().getStorage().getStorageType());
            timeslice.setStartTime(obsTimeslice.getStartTime());
            timeslice.setEndTime(obsTimeslice.getEndTime());

            return (DataManagementTimeslice) HibernateHelper.persist(HibernateHelper.Operation.NEW,
                                                                     sessionFactory,
                                                                     timeslice,
                                                                     null,
                                                                     null);
        } else {
            return timeslices.get(0);
        }
    }

    /**
     * Counts rows per object in one observation table with a single INSERT ... SELECT. Both count
     * columns start equal, and updateTotalObjectSizes later raises mos_total_number_rows. The
     * column name comes from getObjectIdColumn, which throws for an unrecognized table name.
     */
    private void calculateObjectRowCounts(Connection conn, String tempTable, ObservationTable table)
            throws SQLException {
        String objectIdColumn = getObjectIdColumn(table);
        JDBCHelper.executeUpdateStatement(conn,
                                          new StringBuilder()
                                            .append("INSERT INTO ").append(tempTable).append(" (")
                                            .append("    mos_object_id,")
                                            .append("    mos_number_rows,")
                                            .append("    mos_total_number_rows")
                                            .append(")")
                                            .append("SELECT ")
                                            .append(objectIdColumn).append(",")
                                            .append("\t    COUNT(*),")
                                            .append("\t    COUNT(*)")
                                            .append("  FROM ").append(table.getName())
                                            .append(" GROUP BY ").append(objectIdColumn)
                                            .toString(),
                                          Collections.<Object> emptyList());

    }

    /**
     * Reads the per-object counts back and walks every object whose type is identified by
     * reference properties. Its count is credited to each object it depends on, directly or
     * through further references, and the credits are then written into mos_total_number_rows.
     * Example: A has 5 rows and is identified by P (2 rows), which is identified by R. P is
     * credited 5, and R is credited 5 and 2, so P's total is 7 and R's is its own rows plus 7.
     */
    private int aggregateObservationSizes(Connection conn, String tempTable) throws SQLException {
        IntegerHashMap objectSizes = loadObjectSizes(conn, tempTable);
        Map<TopologyType, List<TopologyProperty>> identifyingRefProps = findIdentifyingReferenceProperties();

        // Sums of sizes for all parent objects in the *entire* topology.
        IntegerHashMap childSizes = new IntegerHashMap();

        for (TopologyType type : identifyingRefProps.keySet()) {
            // NB: TypeChecker will not allow *ANY* type that defines object identity by reference property to be subclassed by
            //     any other types.  Therefore, we don't need to worry about derived types in this algorithm (yay!).
            Set<TopologyObject> instances = topologyService.getObjectsOfType(type);
            for (TopologyObject topObj : instances) {
                // Object ids are narrowed to int to match the map keys and the integer id column.
                // Objects without rows in this timeslice are not walked, though they still receive
                // credit when reached as ancestors.
                Integer objSize = (Integer) objectSizes.get((int) topObj.getObjectID());
                if (objSize != null) {
                    aggregateObjectSize(objectSizes, childSizes, identifyingRefProps, objSize, topObj);
                }
            }
        }

        updateTotalObjectSizes(conn, tempTable, childSizes);

        // The return value is the plain sum of own counts, so credited rows are not counted twice.
        int totalRowCount = 0;
        for (Object rowCount : objectSizes.values()) {
            totalRowCount += (Integer) rowCount;
        }

        return totalRowCount;
    }

    /**
     * Maps each descendant type of TopologyObject to those identity properties whose value type is
     * itself assignable to TopologyObject. Types without such properties are left out, so a
     * missing key means the type's identity does not depend on another object.
     */
    private Map<TopologyType, List<TopologyProperty>> findIdentifyingReferenceProperties() {
        TopologyType topObjType = topologyService.getType("TopologyObject");

        Set<TopologyType> topologyObjectTypes = topologyService.getDescendentTypes(topObjType);
        Map<TopologyType, List<TopologyProperty>> identifyingRefProps
                = new HashMap<TopologyType, List<TopologyProperty>>(4);
        for (TopologyType type : topologyObjectTypes) {
            Collection<TopologyProperty> identityProperties = type.getIdentityProperties();
            List<TopologyProperty> referenceProperties = new ArrayList<TopologyProperty>();

            for (TopologyProperty property : identityProperties) {
                if (topObjType.isAssignableFrom(property.getType())) {
                    referenceProperties.add(property);
                }
            }

            if (!referenceProperties.isEmpty()) {
                identifyingRefProps.put(type, referenceProperties);
            }
        }

        return identifyingRefProps;
    }

    /**
     * Keys are object ids, and values are the boxed own row counts for the timeslice.
     */
    private IntegerHashMap loadObjectSizes(Connection conn, String tempTable) throws SQLException {
        IntegerHashMap objectSizes = new IntegerHashMap();

        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            pstmt = conn.prepareStatement("SELECT mos_object_id, mos_number_rows FROM " + tempTable);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                objectSizes.put(rs.getInt(1), rs.getInt(2));
            }
        } finally {
            JDBCHelper.cleanUp(pstmt, rs);
        }

        return objectSizes;
    }

    @SuppressWarnings("unchecked")
    private void aggregateObjectSize(IntegerHashMap objectSizes,
                                     IntegerHashMap childSizes,
                                     Map<TopologyType, List<TopologyProperty>> identifyingRefProps,
                                     Integer objSize,
                                     TopologyObject child) {
        // Climbs from child to every object it references through identifying properties,
        // crediting the starting object's count objSize at each level; the climb stops at types
        // absent from identifyingRefProps.
        List<TopologyProperty> referenceProperties = identifyingRefProps.get(child.getTopologyType());
        if (referenceProperties == null) {
            return;  // Object cannot be dependent on any other objects.
        }

        // objSize belongs to the object the aggregation started from; its rows are credited to every ancestor.
        Integer objectSize = objSize;
        if (objectSize != null) {
            for (TopologyProperty property : referenceProperties) {
                if (!property.isMany()) {
                    TopologyObject parent = (TopologyObject) child.get(property);
                    addChildSize(childSizes, parent, objectSize);
                    aggregateObjectSize(objectSizes, childSizes, identifyingRefProps, objSize, parent);
                } else {
                    // A many-valued identifying reference credits every object in its list, each
                    // with the full count.
                    for (TopologyObject parent : (List<TopologyObject>) child.get(property)) {
                        addChildSize(childSizes, parent, objectSize);
                        aggregateObjectSize(objectSizes, childSizes, identifyingRefProps, objSize, parent);
                    }
                }
            }
        }
    }

    /**
     * Accumulates into one mutable IntHolder per parent id so repeated credits add in place, e.g.
     * credits of 5 and then 2 leave 7. A null parent from an unset reference adds nothing.
     */
    private void addChildSize(IntegerHashMap childSizes, TopologyObject parent, Integer size) {
        if (parent == null) {
            return;
        }

        IntHolder childSize = (IntHolder) childSizes.get((int) parent.getObjectID());
        if (childSize == null) {
            childSize = new IntHolder();
            childSizes.put((int) parent.getObjectID(), childSize);
        }

        childSize.mValue += size;
    }

    /**
     * One parameterized UPDATE per credited parent sets total = own rows + credited rows. A parent
     * with no row in the temporary table matches nothing, so its credit is dropped.
     */
    private void updateTotalObjectSizes(Connection conn, String tempTable, IntegerHashMap childSizes)
            throws SQLException {
        PreparedStatement pstmt = null;

        try {
            pstmt = conn.prepareStatement(new StringBuilder()
                    .append("UPDATE ").append(tempTable)
                    .append("   SET mos_total_number_rows = mos_number_rows + ?")
                    .append(" WHERE mos_object_id = ?")
                    .toString());

            int batchSize = 0;
            @SuppressWarnings("unchecked")
            Iterator<IntegerHashMap.Entry> iter = childSizes.entrySet().iterator();

            while (iter.hasNext()) {
                IntegerHashMap.Entry entry = iter.next();

                pstmt.setInt(1, ((IntHolder) entry.getValue()).mValue);
                pstmt.setInt(2, entry.getKey());
                pstmt.addBatch();

                // Batches are sent as they fill, plus a final partial one, e.g. 2,500 parents go
                // out as 1,000, 1,000 and 500 updates.
                if (++batchSize == INSERT_BATCH_SIZE) {
                    CAT.debug("Updating 1000 object size records...");
                    pstmt.executeBatch();
                    CAT.debug("Update complete.");
                    batchSize = 0;
                }
            }

            if (batchSize > 0) {
                pstmt.executeBatch();
            }
        } finally {
            JDBCHelper.cleanUp(pstmt);
        }
    }

    /**
     * Copies every temporary row into mgmt_observation_size, tagged with the timeslice record's
     * id, which is bound as the single parameter.
     */
    private void insertObjectSizes(Connection conn, DataManagementTimeslice timeslice, String tempTable)
            throws SQLException {
        JDBCHelper.executeUpdateStatement(conn,
                                          "INSERT INTO mgmt_observation_size ("
                                            + "    mobs_timeslice_id,"
                                            + "    mobs_object_id,"
                                            + "    mobs_number_rows,"
                                            + "    mobs_total_number_rows"
                                            + ")"
                                            + "SELECT ?,"
                                            + "\t    mos_object_id,"
                                            + "\t    mos_number_rows,"
                                            + "\t    mos_total_number_rows"
                                            + "  FROM " + tempTable,
                                          Collections.singletonList(timeslice.getId()));
    }

    /**
     * Clearing the stale flag stops updateObservationStatistics from measuring this timeslice
     * again until something flags it stale.
     */
    private void updateTimesliceStats(DataManagementTimeslice timeslice, long timesliceSize, int timesliceRows) {
        timeslice.setSize(timesliceSize);
        timeslice.setNumberRows(timesliceRows);
        timeslice.setStale(false);

        HibernateHelper.persist(HibernateHelper.Operation.SAVE,
                                sessionFactory,
                                timeslice,
                                null,
                                null);
    }

    /**
     * Cleans up observation size statistics for the given timeslice.
     * @param timeslice the timeslice to be cleaned up.
     */
    void deleteTimesliceStatistics(DataManagementTimeslice timeslice) {
        Connection conn = null;

        try {
            conn = JDBCHelper.getConnection(dataSource);
            JDBCHelper.executeUpdateStatement(conn,
                                              "DELETE FROM mgmt_observation_size WHERE mobs_timeslice_id = ?",
                                              Collections.singletonList(timeslice.getId()));
        } catch (SQLException sqle) {
            // The failure is logged under a message key with the generation and the timeslice's
            // start and end as dates.
            CAT.log("deleteObservationStatisticsFailed",
                    new Object[] {Integer.valueOf(timeslice.getGeneration()),
                            new Date(timeslice.getStartTime()),
                            new Date(timeslice.getEndTime())},
                    sqle);

            // Don't bother removing the timeslice from Hibernate unless the statistics were removed.
            return;
        } finally {
            JDBCHelper.cleanUp(conn);
        }

        // A record that survives a failed delete is found again by the next
        // updateObservationStatistics, so cleanup is retried then.
        HibernateHelper.persist(HibernateHelper.Operation.DELETE,
                                sessionFactory,
                                timeslice,
                                null,
                                null);

    }

    /**
     * Recalculates per-object size statistics for topology objects data in the {@code mgmt_object_size} table.
     */
    private void updateTopologyObjectStatistics(Map<String, Long> tableSizes) {

        Connection conn = null;
        int totalNumRows;
        try {
            conn = JDBCHelper.getConnection(dataSource);

            IntegerHashMap objectSizes = new IntegerHashMap();

            // Order matters: property rows create the entries, and every later step only fills in
            // or adds to entries that already exist, so objects without topology_property_value
            // rows get no statistics at all.
            totalNumRows = loadTopologyPropertySizes(conn, objectSizes);
            loadObservationSizes(conn, objectSizes);
            calculateMemorySize(objectSizes);
            // The dependent roll-up into total figures and the containment roll-up into aggregate
            // figures each read only the objects' own figures, so neither affects the other's
            // sums.
            aggregateDependentObjectSizes(objectSizes);
            aggregateContainedObjectSizes(objectSizes);

            // Old statistics are removed only after every in-memory calculation has finished.
            JDBCHelper.truncateTable(conn, "mgmt_object_size");
            insertObjectSizes(conn, objectSizes);
        } catch (SQLException sqle) {
            JDBCHelper.rollback(conn);
            CAT.log("failedToUpdateTopologyObjectStatistics", sqle);
            return;
        } finally {
            JDBCHelper.cleanUp(conn);
        }

        // The bytes reported for topology_property_value become the numerator of the average
        // topology row size.
        Long tableSize = tableSizes.get(TOPOLOGY_PROPERTY_VALUE_TABLE_NAME);
        persistTopologyTableSize(totalNumRows, tableSize);
    }

    /**
     * Creates one DataManagementObjectSize per object found in topology_property_value, seeding
     * own, total and aggregate topology rows with its count so the roll-ups only add. Returns the
     * table's total row count.
     */
    private int loadTopologyPropertySizes(Connection conn, IntegerHashMap objectSizes)
            throws SQLException {
        assert objectSizes.isEmpty() : "Object size map is not empty.";

        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            pstmt = conn.prepareStatement(
                    "SELECT pv_object,"
                    + "       COUNT(*)"
                    + "  FROM topology_property_value"
                    + " GROUP BY pv_object"
                    );
            int totalNumRows = 0;
            rs = pstmt.executeQuery();
            while (rs.next()) {
                int objectId = rs.getInt(1);

                DataManagementObjectSize objSize = new DataManagementObjectSize();
                objSize.setObjectId(objectId);
                objectSizes.put(objectId, objSize);

                int rowCount = rs.getInt(2);
                objSize.setTopologyRows(rowCount);
                objSize.setTopologyTotalRows(rowCount);
                objSize.setTopologyAggregateRows(rowCount);

                totalNumRows += rowCount;
            }

            return totalNumRows;
        } finally {
            JDBCHelper.cleanUp(pstmt, rs);
        }

    }

    /**
     * Sums an object's rows over all timeslices and estimates bytes as rows times each timeslice's
     * average row size. Example: 300 rows in a timeslice of 1,200,000 bytes and 40,000 rows give
     * 300 × 30 = 9,000 bytes. Timeslices with no rows add nothing to the estimate.
     */
    private void loadObservationSizes(Connection conn, IntegerHashMap objectSizes) throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            // FIXME:  This only provides estimates based on the average row size
            //         for the timeslice.  It needs to provide more accurate
            //         information.
            pstmt = conn.prepareStatement(
                    "\tSELECT mobs_object_id,"
                    + "        SUM(mobs_number_rows),"
                    + "       SUM(CASE WHEN mt_number_rows > 0"
                    + " THEN mobs_number_rows * (mt_size / mt_number_rows)"
                    + " ELSE 0"
                    + " END)"
                    + "  FROM mgmt_observation_size,"
                    + "       mgmt_timeslice"
                    + " WHERE mobs_timeslice_id = mt_id"
                    + " GROUP BY mobs_object_id"
                    );
            rs = pstmt.executeQuery();

            while (rs.next()) {
                int objectId = rs.getInt(1);
                DataManagementObjectSize objSize = (DataManagementObjectSize) objectSizes.get(objectId);
                // Objects with observations but no topology_property_value rows are ignored.
                if (objSize != null) {
                    int numRows = rs.getInt(2);
                    objSize.setObservationRows(numRows);
                    objSize.setObservationTotalRows(numRows);
                    objSize.setObservationAggregateRows(numRows);

                    // The summed estimate is read as a double and rounded to whole bytes before
                    // seeding all three observation size figures.
                    long obsSize = Math.round(rs.getDouble(3));
                    objSize.setObservationSize(obsSize);
                    objSize.setObservationTotalSize(obsSize);
                    objSize.setObservationAggregateSize(obsSize);
                }
            }
        } finally {
            JDBCHelper.cleanUp(pstmt, rs);
        }
    }

    /**
     * For each type, the stored properties are those neither derived nor core TopologyObject
     * properties. Each instance that has an entry gets its estimated in-memory footprint from
     * calculateObjectSize.
     */
    private void calculateMemorySize(IntegerHashMap objectSizes) {
        TopologyType topObjType = topologyService.getType("TopologyObject");

        Set<TopologyType> topologyObjectTypes = topologyService.getDescendentTypes(topObjType);
        for (TopologyType type : topologyObjectTypes) {
            List<TopologyProperty> storedProps = new ArrayList<TopologyProperty>();
            for (Property p : type.getProperties()) {
                TopologyPropertyImpl prop = (TopologyPropertyImpl) p;
                if (!prop.isDerived() && !prop.isCoreTopologyObjectProperty()) {
                    storedProps.add(prop);
                }
            }

            for (TopologyObject topObj : topologyService.getObjectsOfType(type)) {
                DataManagementObjectSize objSize = (DataManagementObjectSize) objectSizes.get((int) topObj.getObjectID());
                if (objSize != null) {
                    calculateObjectSize(topObj, objSize, storedProps);
                }
            }
        }
    }

    /**
     * Estimate = object overhead, plus, for each stored property holding a value, the property
     * overhead and the value's size; non-empty many-valued properties also add the multi-valued
     * overhead. Example with object overhead 40, property overhead 16 and reference size 8: one
     * set reference whose type has no entry gives 40 + 16 + 8 = 64 bytes. Null values and empty
     * lists cost nothing.
     */
    @SuppressWarnings("unchecked")
    private void calculateObjectSize(TopologyObject topObj, DataManagementObjectSize objSize,
                                     List<TopologyProperty> storedProps) {
        int size = mTopologyObjectOverhead;

        for (TopologyProperty prop : storedProps) {
            if (prop.isMany()) {
                List val = topObj.getList(prop);
                if (val != null && !val.isEmpty()) {
                    size += mTopologyPropertyOverhead;
                    size += mMultiValuedPropertyOverhead;

                    // Strings are sized element by element because their length varies: two
                    // strings of 2 and 3 characters with base size 24 cost 2×24 + 5×2 = 58 bytes.
                    // Other element types cost count × fixed size.
                    if (isVariableSize(prop)) {
                        for (Object element : val) {
                            size += sizeOf(prop, element);
                        }
                    } else {
                        size += val.size() * sizeOf(prop);
                    }
                }
            } else {
                Object val = topObj.get(prop);
                if (val != null) {
                    size += mTopologyPropertyOverhead;
                    size += sizeOf(prop, val);
                }
            }
        }

        // All three memory figures start at the object's own size; the roll-ups later add to total
        // and aggregate.
        objSize.setMemorySize(size);
        objSize.setMemoryTotalSize(size);
        objSize.setMemoryAggregateSize(size);
    }

    /**
     * Only properties whose topology type is named String are treated as variable length.
     */
    private boolean isVariableSize(TopologyProperty prop) {
        return "String".equals(prop.getTopologyType().getName());
    }

    /**
     * Lookup order: an explicit entry for the property type's name, then the reference size when
     * the instance class is a TopologyObject, then the default Object size.
     */
    private int sizeOf(TopologyProperty prop) {
        Integer size = mObjectSizes.get(prop.getType().getName());
        if (size != null) {
            return size;
        }

        if (TopologyObject.class.isAssignableFrom(prop.getTopologyType().getInstanceClass())) {
            return mReferenceSize;
        }

        return mDefaultValueSize;
    }

    /**
     * A String adds two bytes per character to the base size, e.g. 10 characters with base 24 cost
     * 44; any other value costs the base size only.
     */
    private int sizeOf(TopologyProperty prop, Object value) {
        int size = sizeOf(prop);

        if (value instanceof String) {
            size += ((String) value).length() * SIZEOF_CHAR;
        }

        return size;
    }

    /**
     * Each object identified through references adds its own topology rows, memory size,
     * observation rows and observation bytes to the total figures of every object it depends on,
     * transitively.
     */
    @SuppressWarnings("unchecked")
    private void aggregateDependentObjectSizes(IntegerHashMap objectSizes) {
        Map<TopologyType, List<TopologyProperty>> identifyingRefProps = findIdentifyingReferenceProperties();
        for (TopologyType type : identifyingRefProps.keySet()) {
            // NB: TypeChecker will not allow *ANY* type that defines object identity by reference property to be
            //     subclassed by any other types.  Therefore, we don't need to worry about derived types in this
            //     algorithm (yay!).
            Set<TopologyObject> instances = topologyService.getObjectsOfType(type);
            for (TopologyObject topObj : instances) {
                DataManagementObjectSize objSize = (DataManagementObjectSize) objectSizes.get((int) topObj.getObjectID());
                if (objSize != null) {
                    aggregateDependentObjectSize(objectSizes, identifyingRefProps, objSize, topObj);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void aggregateDependentObjectSize(IntegerHashMap objectSizes,
                                              Map<TopologyType, List<TopologyProperty>> identifyingRefProps,
                                              DataManagementObjectSize objSize,
                                              TopologyObject child) {
        // The childSize passed down never changes during the climb, so each ancestor receives the
        // starting object's own figures once per reference path.
        List<TopologyProperty> referenceProperties = identifyingRefProps.get(child.getTopologyType());
        if (referenceProperties == null) {
            return;  // Object cannot be dependent on any other objects.
        }

        for (TopologyProperty property : referenceProperties) {
            if (!property.isMany()) {
                TopologyObject parent = (TopologyObject) child.get(property);
                aggregateDependentObjectSize(objectSizes, parent, objSize);
                aggregateDependentObjectSize(objectSizes, identifyingRefProps, objSize, parent);
            } else {
                for (TopologyObject parent : (List<TopologyObject>) child.get(property)) {
                    aggregateDependentObjectSize(objectSizes, parent, objSize);
                    aggregateDependentObjectSize(objectSizes, identifyingRefProps, objSize, parent);
                }
            }
        }
    }

    /**
     * Adds one object's own figures to one parent's totals; a null reference or a parent without
     * an entry gets nothing. Example: a child with 12 rows and 800 memory bytes raises a parent's
     * 30 rows and 2,000 bytes to 42 and 2,800.
     */
    private void aggregateDependentObjectSize(IntegerHashMap objectSizes,
                                              TopologyObject parent,
                                              DataManagementObjectSize childSize) {
        if (parent == null) {
            return;
        }

        DataManagementObjectSize parentSize = (DataManagementObjectSize) objectSizes.get((int) parent.getObjectID());
        if (parentSize != null) {
            parentSize.setTopologyTotalRows(parentSize.getTopologyTotalRows() + childSize.getTopologyRows());
            parentSize.setMemoryTotalSize(parentSize.getMemoryTotalSize() + childSize.getMemorySize());

            parentSize.setObservationTotalRows(parentSize.getObservationTotalRows()
                + childSize.getObservationRows());
            parentSize.setObservationTotalSize(parentSize.getObservationTotalSize()
                + childSize.getObservationSize());
        }
    }

    /**
     * Rolls each object's own figures up its containment ancestry, as reported by getAllParents,
     * into the aggregate figures. The processed set is cleared per starting object, so an ancestor
     * reachable along several paths is credited once for that object but still by each of its
     * descendants.
     */
    private void aggregateContainedObjectSizes(IntegerHashMap objectSizes) {
        TopologyType topObjType = topologyService.getType("TopologyObject");

        Set<TopologyType> topologyObjectTypes = topologyService.getDescendentTypes(topObjType);
        Set<TopologyObject> processedParents = new HashSet<TopologyObject>(16);

        for (TopologyType type : topologyObjectTypes) {
            Set<TopologyObject> instances = topologyService.getObjectsOfType(type);
            for (TopologyObject topObj : instances) {
                DataManagementObjectSize objSize = (DataManagementObjectSize) objectSizes.get((int) topObj.getObjectID());
                if (objSize != null) {
                    processedParents.clear();
                    aggregateContainedObjectSize(objectSizes, objSize, processedParents, topObj);
                }
            }
        }
    }

    private void aggregateContainedObjectSize(IntegerHashMap objectSizes,
                                              DataManagementObjectSize objSize,
                                              Set<TopologyObject> processedParents,
                                              TopologyObject child) {
        // Several parents may come back; the walk continues from each newly seen parent until it
        // reaches objects with no parents.
        Set<TopologyObject> parents = topologyService.getAllParents(child);

        if (parents.isEmpty()) {
            return;
        }

        for (TopologyObject parent : parents) {
            if (processedParents.add(parent)) {  // Some objects might have multiple paths back to the same root.
                DataManagementObjectSize parentSize = (DataManagementObjectSize) objectSizes.get((int) parent.getObjectID());
                if (parentSize != null) {
                    parentSize.setTopologyAggregateRows(parentSize.getTopologyAggregateRows()
                        + objSize.getTopologyRows());
                    parentSize.setMemoryAggregateSize(parentSize.getMemoryAggregateSize() + objSize.getMemorySize());

                    parentSize.setObservationAggregateRows(parentSize.getObservationAggregateRows()
                        + objSize.getObservationRows());
                    parentSize.setObservationAggregateSize(parentSize.getObservationAggregateSize()
                        + objSize.getObservationSize());
                }

                // Recursion also passes through parents without statistics, so ancestors above
                // them are still credited.
                aggregateContainedObjectSize(objectSizes, objSize, processedParents, parent);
            }
        }
    }

    /**
     * Saves every entry through a Hibernate session opened on the same connection as the truncate.
     * It flushes and clears every INSERT_BATCH_SIZE saves so the session never holds all entries,
     * and a final flush writes the remainder.
     */
    private void insertObjectSizes(Connection conn, IntegerHashMap objectSizes) {
        Session session = sessionFactory.openSession(conn);
        try {
            int batchSize = 0;
            @SuppressWarnings("unchecked")
            Iterator<DataManagementObjectSize> iter = objectSizes.values().iterator();

            while (iter.hasNext()) {
                DataManagementObjectSize objSize = iter.next();

                session.save(objSize);

                if (++batchSize == INSERT_BATCH_SIZE) {
                    session.flush();
                    session.clear();
                    batchSize = 0;
                }
            }

            if (batchSize > 0) {
                session.flush();
            }
        } finally {
            session.close();
        }
    }

    /**
     * Stores the totals as a summary row with object id -1, reusing the topology-rows field for
     * the row count and the observation-size field for the table bytes, then caches both for
     * getTopologyObjectSize.
     */
    private void persistTopologyTableSize(int totalNumRows, long tableSize) {
        DataManagementObjectSize summary = new DataManagementObjectSize();
        summary.setObjectId(-1);
        summary.setTopologyRows(totalNumRows);
        summary.setObservationSize(tableSize);
        HibernateHelper.persist(HibernateHelper.Operation.NEW, sessionFactory, summary, null, null);

        mNumTopologyRows = totalNumRows;
        mTopologySize = tableSize;
        // Example: 4,000,000 bytes over 20,000 rows gives 200.0 bytes per row.
        mAvgTopologyRowSize = mTopologySize * 1.0 / mNumTopologyRows;
    }

    @SuppressWarnings("unchecked")
    private void loadTopologyTableSize() {
        List<DataManagementObjectSize> results
                = HibernateHelper.runQuery(sessionFactory,
                                           "from DataManagementObjectSize where mObjectId = -1",
                                           Collections.EMPTY_MAP,
                                           null);
        if (results != null && !results.isEmpty()) {
            DataManagementObjectSize summary = results.get(0);
            mNumTopologyRows = summary.getTopologyRows();
            mTopologySize = summary.getObservationSize();
            mAvgTopologyRowSize = mTopologySize * 1.0 / mNumTopologyRows;
        }
    }

    /**
     * Builds an anonymous CatalystTopologyObjectSize data object; without a statistics row for the
     * object it is returned with no values set. Database sizes are not stored per object but
     * estimated as rows times the cached average, e.g. 150 rows at 200.0 bytes per row give
     * 30,000.
     */
    public DataObject getTopologyObjectSize(TopologyObject topObj) {
        DataObject objectSize = topologyService.createAnonymousDataObject(
                                    topologyService.getType("CatalystTopologyObjectSize"));

        List<DataManagementObjectSize> queryResults
                = HibernateHelper.runQuery(sessionFactory,
                                           "from DataManagementObjectSize where mObjectId = :objectId",
                                           Collections.singletonMap("objectId", (int) topObj.getObjectID()),
                                           null);
        if (queryResults != null && !queryResults.isEmpty()) {
            DataManagementObjectSize objSize = queryResults.get(0);

            // The three blocks report own, total (dependents through identity references) and
            // aggregate (contained descendants) figures in the same pattern.
            int numTopologyRows = objSize.getTopologyRows();
            objectSize.set("topologyRows", numTopologyRows);
            objectSize.set("databaseSize", Math.round(mAvgTopologyRowSize * numTopologyRows));
            objectSize.set("memorySize", Long.valueOf(objSize.getMemorySize()));
            objectSize.set("observationRows", objSize.getObservationRows());
            objectSize.set("observationSize", objSize.getObservationSize());

            numTopologyRows = objSize.getTopologyTotalRows();
            objectSize.set("totalTopologyRows", numTopologyRows);
            objectSize.set("totalDatabaseSize", Math.round(mAvgTopologyRowSize * numTopologyRows));
            objectSize.set("totalMemorySize", Long.valueOf(objSize.getMemoryTotalSize()));
            objectSize.set("totalObservationRows", objSize.getObservationTotalRows());
            objectSize.set("totalObservationSize", objSize.getObservationTotalSize());

            numTopologyRows = objSize.getTopologyAggregateRows();
            objectSize.set("aggregateTopologyRows", numTopologyRows);
            objectSize.set("aggregateDatabaseSize", Math.round(mAvgTopologyRowSize * numTopologyRows));
            objectSize.set("aggregateMemorySize", Long.valueOf(objSize.getMemoryAggregateSize()));
            objectSize.set("aggregateObservationRows", objSize.getObservationAggregateRows());
            objectSize.set("aggregateObservationSize", objSize.getObservationAggregateSize());

            // Per-generation time series are added only when a statistics row was found.
            addObservationSize(topObj, objectSize);
        }

        return objectSize;
    }

    /**
     * Fetches the object's rows from every timeslice, together with their timeslice. It orders
     * them and groups consecutive rows of one generation into a GenerationData that becomes one
     * entry of the generations list.
     */
    @SuppressWarnings("unchecked")
    private void addObservationSize(TopologyObject topObj, DataObject objectSize) {
        List<DataManagementObservationSize> sizes
                = HibernateHelper.runQuery(sessionFactory,
                                           "from DataManagementObservationSize objSize"
                                            + " inner join fetch objSize.mTimeslice timeslice"
                                            + " where objSize.mObjectId = :objectId",
                                           Collections.singletonMap("objectId", (int) topObj.getObjectID()),
                                           null);
        // Orders by generation ascending, then end time ascending, so each generation's rows are
        // contiguous for the grouping loop below.
        Collections.sort(sizes, new Comparator<DataManagementObservationSize>() {
            public int compare(DataManagementObservationSize o1, DataManagementObservationSize o2) {
                DataManagementTimeslice ts1 = o1.getTimeslice();
                DataManagementTimeslice ts2 = o2.getTimeslice();

                if (ts1.getGeneration() == ts2.getGeneration()) {
                    if (ts1.getEndTime() < ts2.getEndTime()) {
                        return -1;
                    } else if (ts1.getEndTime() == ts2.getEndTime()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }

                return ts1.getGeneration() - ts2.getGeneration();
            }
        });

        // New generation entries are added to the list returned by getList rather than set back on
        // objectSize.
        List<DataObject> generations = (List<DataObject>) (List<?>) objectSize.getList("generations");
        GenerationData genData = null;

        for (DataManagementObservationSize observationSize : sizes) {
            DataManagementTimeslice timeslice = observationSize.getTimeslice();
            // Bytes per row for this timeslice, e.g. 1,200,000 bytes over 40,000 rows gives 30.0;
            // it scales the object's own and total rows into estimated bytes.
            double avgSizePerRow = timeslice.getSize() * 1.0 / timeslice.getNumberRows();

            // A change of generation closes the previous group; because of the sort, each
            // generation forms a single run.
            if (genData == null || genData.mGeneration != timeslice.getGeneration()) {
                if (genData != null) {
                    generations.add(marshalGenerationData(genData));
                }

                genData = new GenerationData(timeslice.getGeneration());
            }

            genData.mNumRows.add(getObservedValue(timeslice.getStartTime(),
                                                  timeslice.getEndTime(),
                                                  observationSize.getNumberRows()));

            genData.mTotalNumRows.add(getObservedValue(timeslice.getStartTime(),
                                                       timeslice.getEndTime(),
                                                       observationSize.getTotalNumberRows()));

            genData.mSize.add(getObservedValue(timeslice.getStartTime(),
                                               timeslice.getEndTime(),
                                               Math.round(observationSize.getNumberRows() * avgSizePerRow)));

            genData.mTotalSize.add(getObservedValue(timeslice.getStartTime(),
                                                    timeslice.getEndTime(),
                                                    Math.round(observationSize.getTotalNumberRows() * avgSizePerRow)));

        }

        // The last group is added after the loop; with no rows at all nothing is added.
        if (genData != null) {
            generations.add(marshalGenerationData(genData));
        }
    }

    /**
     * Wraps the four collected series as observations of the generation's properties through the
     * UI query service, requesting the range from time 0 up to the current time.
     */
    private DataObject marshalGenerationData(GenerationData genData) {
        TopologyType genType = topologyService.getType("CatalystTopologyObjectGenerationSize");

        DataObject generation = topologyService.createAnonymousDataObject(genType);
        generation.set("number", genData.mGeneration);

        long now = System.currentTimeMillis();

        TopologyProperty prop = (TopologyProperty) genType.getProperty("numberOfRows");
        generation.set(prop, uiQueryService.produceObservation(generation, prop, 0, now, genData.mNumRows));

        prop = (TopologyProperty) genType.getProperty("totalNumberOfRows");
        generation.set(prop, uiQueryService.produceObservation(generation, prop, 0, now, genData.mTotalNumRows));

        prop = (TopologyProperty) genType.getProperty("size");
        generation.set(prop, uiQueryService.produceObservation(generation, prop, 0, now, genData.mSize));

        prop = (TopologyProperty) genType.getProperty("totalSize");
        generation.set(prop, uiQueryService.produceObservation(generation, prop, 0, now, genData.mTotalSize));

        return generation;
    }

    /**
     * One sample spanning the timeslice's start and end, with sampled period 0 and the value
     * wrapped in a metric summary; long row counts widen to double here.
     */
    private ObservedValue getObservedValue(long startTime, long endTime, double value) {
        ObservedValue obsVal = mCanonicalFactory.createObservedValue();
        obsVal.setPeriodStart(startTime);
        obsVal.setPeriodEnd(endTime);
        obsVal.setSampledPeriod(0);
        obsVal.setValue(mCanonicalFactory.createMetricSummary(value));

        return obsVal;
    }

    /**
     * Mutable counter stored in childSizes so addChildSize can add in place.
     */
    private static class IntHolder {
        private int mValue;
    }

    /**
     * Accumulates four time series for one generation (own rows, total rows, own bytes, total
     * bytes) until marshalGenerationData turns them into a data object.
     */
    private static class GenerationData {
        private final int mGeneration;
        private final List<ObservedValue> mNumRows = new ArrayList<ObservedValue>();
        private final List<ObservedValue> mTotalNumRows = new ArrayList<ObservedValue>();
        private final List<ObservedValue> mSize = new ArrayList<ObservedValue>();
        private final List<ObservedValue> mTotalSize = new ArrayList<ObservedValue>();

        private GenerationData(int generation) {
            mGeneration = generation;
        }
    }

    /**
     * Create temporary table for object size per DBMS.
     */
    private String createObjectSizeTable(Connection conn) throws SQLException {
        DatabaseAdapter dba = JDBCHelper.getDatabaseAdapter(conn);
        // The returned name is the table that every later statement in calculateObjectSizes uses.
        return dba.createObjectSizeTable(conn);
    }

    /**
     * Clears the temporary object size table through the database adapter; errors are ignored.
     */
    public void emptyObjectSizeTable(Connection conn, String tableName) {
        DatabaseAdapter dba = JDBCHelper.getDatabaseAdapter(conn); 
        try {
            dba.emptyObjectSizeTable(conn);
        } catch (SQLException sqle) {
            // Failure is only logged, so the connection cleanup in calculateObjectSizes' finally
            // block still runs.
            CAT.ignoreException("Error clearing temporary table.", sqle);
        }
    }
    

    /**
     * MySQL form: a MEMORY-engine temporary table keyed by object id and created only if absent;
     * the fixed table name is returned.
     */
    private String createObjectSizeTableMySQL(Connection conn) throws SQLException {
        String sql = 
            "CREATE TEMPORARY TABLE IF NOT EXISTS temp_mgmt_observation_size ( " + 
            "\t\t mos_object_id integer not null, " + 
            "\t\t mos_number_rows integer not null, " + 
            "\t\t mos_total_number_rows integer not null, " + 
            "\t\t primary key (mos_object_id) " + 
            ") ENGINE=MEMORY";
        JDBCHelper.executeUpdateStatement(conn, sql, Collections.<Object> emptyList());
        return OBS_SIZE_TEMP_TABLE_NAME;
    }

    /**
     * Drops the MySQL temporary table, so the IF NOT EXISTS create builds it afresh next time.
     */
    private void emptyObjectSizeTableMySQL(Connection conn) throws SQLException {
        JDBCHelper.executeUpdateStatement(conn,
                "DROP TEMPORARY TABLE " + OBS_SIZE_TEMP_TABLE_NAME,
                Collections.<Object>emptyList());
    }

    /**
     * Maps an observation table to its object id column by name prefix (metric_history by exact
     * name), e.g. obs_string_3 yields os_object_id. Any other name raises
     * IllegalArgumentException, which ends calculateObjectSizes for that timeslice.
     */
    private String getObjectIdColumn(ObservationTable table) {
        String tableName = table.getName();

        if (tableName.startsWith("obs_metric_aggregate_")) {
            return "oma_object_id";
        } else if (tableName.startsWith("obs_metric_scalar_")) {
            return "oms_object_id";
        } else if (tableName.startsWith("obs_string_")) {
            return "os_object_id";
        } else if (tableName.startsWith("obs_binary_")) {
            return "ob_object_id";
        } else if (tableName.equals("metric_history")) {
            return "mh_object_id";
        } else if (tableName.startsWith("string_observation")) {
            return "so_object_id";
        } else if (tableName.startsWith("binary_observation")) {
            return "bo_object_id";
        } else {
            throw new IllegalArgumentException("Unable to determine object ID column for table " + tableName);
        }
    }

    /**
     * Checks that the configuration holds both ObjectSizes32bit and ObjectSizes64bit as
     * String-to-Integer maps, then hands out the one chosen by SysInfo.is32Bit().
     */
    private static final class ObjectSizeConfig extends AbstractConfigWrapper {
        ObjectSizeConfig(Config config) {
            super(config);
        }

        @Override
        protected void validate() throws InvalidValueException {
            // Both maps are required although only one is read, so one configuration text serves
            // either platform.
            validateIsMap("ObjectSizes32bit", String.class, Integer.class);
            validateIsMap("ObjectSizes64bit", String.class, Integer.class);
            super.validate();
        }

        public Map<String, Integer> getObjectSizes() {
            //noinspection unchecked
            return (Map<String, Integer>) mConfig.getMapValue(SysInfo.is32Bit() ? "ObjectSizes32bit" : "ObjectSizes64bit");
        }
    }

    private TopologyServiceMBean topologyService;

    private StorageManagerServiceMBean storageManager;

    private DBSpaceMonitorMBean dbSpaceMonitor;

    private CanonicalFactory mCanonicalFactory;

    private UIQueryServiceMBean uiQueryService;

    private PropertyDerivationServiceMBean propertyDerivationService;

    private PersistenceServiceMBean persistenceService;

    private QuartzSchedulerServiceMBean scheduler;

    private SessionFactory sessionFactory;

    private DataSource dataSource;

    private int mNumTopologyRows;
    private long mTopologySize;
    /**
     * Cached totals from the latest summary row; the average is bytes per topology_property_value
     * row and scales every databaseSize figure.
     */
    private double mAvgTopologyRowSize;

    private String mObjectSizeConfig;
    /**
     * Per-type byte sizes keyed by type name, which also hold the five fixed keys; this stays null
     * until setObjectSizeConfig runs.
     */
    private Map<String, Integer> mObjectSizes;

    private int mObjectSize;

    /**
     * Fixed overheads added in calculateObjectSize, unboxed from the size map by
     * setObjectSizeConfig.
     */
    private int mTopologyObjectOverhead ;
    private int mTopologyPropertyOverhead;
    private int mMultiValuedPropertyOverhead ; // This overhead is in addition to mTopologyPropertyOverhead.
    /**
     * Size of a reference-valued property without its own entry.
     */
    private int mReferenceSize;
    /**
     * Size of any other value without its own entry.
     */
    private int mDefaultValueSize;
}
