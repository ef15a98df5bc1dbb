/*
 * Stores baseline profiles as byte blobs in the baseline_profile table, keyed by a string id, and
 * deletes a topology object's rows when the topology service reports that the object was deleted.
 * Callers get a storage for either an engine or a baseline key. The storage builds profile handles
 * and lists existing rows through findProfiles, using its own select query and row mapping. A
 * handle reads its data on openInputStream, and it writes only when the stream from
 * openOutputStream is closed, which inserts or updates the row with retries. Each database method
 * takes its own connection from the data source and releases it in a finally block.
 */
package com.raldaro.nitro.service.baseline;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.extension.baseline.BaselineKey;
import com.raldaro.nitro.extension.baseline.BaselineProfile;
import com.raldaro.nitro.extension.baseline.BaselineProfileStorage;
import com.raldaro.nitro.extension.baseline.engine.BaselineEngine;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.topology.TopologyChangeNotification;
import com.raldaro.nitro.service.topology.TopologyService;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.sql.DataSource;

/**
 * Listens to the topology service only between startService and stopService, and also serves as
 * the MBean for the diagnostic delete.
 */
public class BaselineProfileManager extends AbstractNitrogenService 
    implements com.raldaro.nitro.extension.baseline.BaselineProfileManager, BaselineProfileManagerMBean, NotificationListener {

    private static final LogCategory CAT = LogCategory.getInstance(BaselineProfileManager.class);
    /**
     * Null tag; string concatenation turns it into the text "null", so a default profile id ends
     * in "#null".
     */
    private static final String DEFAULT_TAG = null;
    /**
     * Returned in place of a null bp_data column, so readers get an empty stream rather than a
     * null array.
     */
    private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
    
    private final DataSource mDataSource;
    private final TopologyService mTopologyService;
    private final UtilityThreadPoolServiceMBean mThreadPool;
    /**
     * Counts total attempts, not extra ones: with 3, save tries, fails (2 left, retry), fails (1
     * left, retry), fails (0 left, throw), for three attempts in all.
     */
    private int mMaxBatchChangeRetries = 3;
    
    public BaselineProfileManager(DataSource dataSource, TopologyService topologyService, UtilityThreadPoolServiceMBean threadPool) {
        mDataSource = dataSource;
        mTopologyService = topologyService;
        mThreadPool = threadPool;
    } 
    
    /**
     * Any value of 1 or less still allows exactly one attempt, because the counter is decremented
     * before it is checked.
     */
    public void setMaxBatchChangeRetries(int maxBatchChangeRetries) {
        mMaxBatchChangeRetries = maxBatchChangeRetries;
    }
    
    @Override
    protected void startService() throws Exception {
        // Registered with no filter and no handback, so handleNotification must pick out the
        // notifications it cares about by class and type.
        mTopologyService.addNotificationListener(this, null, null);
        super.startService();
    }    

    @Override
    protected void stopService() throws Exception {
        mTopologyService.removeNotificationListener(this);
        super.stopService();
    }

    @Override
    public void handleNotification(Notification notification, Object handback) {
        // Wrapped notifications are skipped here, so only plain topology change notifications are
        // processed.
        if (notification instanceof LocalWrapperNotification) {
            return;
        }
        if (notification instanceof TopologyChangeNotification) {
            final TopologyChangeNotification tcn = (TopologyChangeNotification) notification;
            if ("topology.delete".equals(tcn.getType())) {
                // The delete runs on the utility pool so the thread that delivers notifications
                // does not wait on the database; the notification is captured by the task.
                mThreadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        processTopologyDelete(tcn.getTopologyObject());                        
                    }
                });
            }
        }
    }

    /**
     * Catches every exception, because a failure on a pool thread has no caller to report to; the
     * failure is only logged.
     */
    private void processTopologyDelete(TopologyObject topologyObject) {
        try {
            removeData(topologyObject);
        } catch (Exception ex) {
            CAT.errorUnexpected("Unable to delete a baseline profile data for a topology object: " + ex, ex);
        }
    }

    @Override
    public BaselineProfileStorage getProfileStorage(BaselineKey baselineKey) {
        // Returns a new, stateless storage on each call, with the key as its only state, so no
        // caching is involved.
        return new ObservationProfileStorage(baselineKey);
    }
    
    @Override
    public BaselineProfileStorage getProfileStorage(BaselineEngine baselineEngine) {
        return new EngineProfileStorage(baselineEngine.getEngineName());
    }

    /**
     * Uses one connection for all attempts; an SQLException that survives the retry loop is rolled
     * back and surfaced as an IOException, and the connection is always released.
     */
    private void save(BaselineProfileImpl info, byte[] bytes) throws IOException {
        Connection conn = JDBCHelper.getConnection(mDataSource);
        try {
            int retries = mMaxBatchChangeRetries;
            for (; ; ) {
                try {
                    attemptSave(conn, info, bytes);
                    break;
                } catch (SQLException ex) {
                    retries--;
                    if (retries > 0) {
                        CAT.ignoreException("Retrying save operation (" + retries + "): " + ex, ex);
                        // Rolls the connection back before the next attempt, so the retry starts
                        // from the database state rather than from a half-finished write.
                        JDBCHelper.rollback(conn);
                        Thread.yield();
                    } else {
                        // Rethrown to the outer catch, which rolls back again and wraps the error
                        // in an IOException.
                        throw ex; // No more retries
                    }
                }
            }
        } catch (SQLException ex) {
            JDBCHelper.rollback(conn);
            throw new IOException(ex);
        } finally {
            JDBCHelper.cleanUp(conn);
        }
    }

    /**
     * Checks for a row by profile id only; the engine, baseline and tag columns are not compared.
     */
    private static boolean checkDataExists(Connection conn, BaselineProfileImpl info) throws SQLException {
        PreparedStatement stmtSel = null;
        try {
            stmtSel  = conn.prepareStatement("select bp_id from baseline_profile where bp_id = ?");
            stmtSel.setString(1, info.getId());
            ResultSet rs = stmtSel.executeQuery();
            return rs.next();
        } finally {
            JDBCHelper.cleanUp(stmtSel);
        }        
    }
    
    /**
     * Checks and then writes as two separate statements. If another writer inserts the same id
     * between them, the insert fails, and the retry in save runs the check again and takes the
     * update path.
     */
    private static void attemptSave(Connection conn, BaselineProfileImpl info, byte[] bytes) throws SQLException
    {
        PreparedStatement stmtIns  = null;
        PreparedStatement stmtUpd  = null;
        try {
            boolean exists = checkDataExists(conn, info);
            if (exists) {
               // An update replaces only bp_data; the engine, baseline, topology object and tag
               // columns keep the values written by the first insert.
               stmtUpd = conn.prepareStatement("update baseline_profile set bp_data = ? where bp_id = ?");
               stmtUpd.setBytes(1, bytes);
               stmtUpd.setString(2, info.getId());
               stmtUpd.executeUpdate();
            } else {                
                // An engine profile inserts null baseline and topology object ids, and an
                // observation profile inserts a null engine id, because BaselineProfileImpl sets
                // only one of the two field sets.
                stmtIns = conn.prepareStatement("insert into baseline_profile (bp_id, bp_engine_id, bp_baseline_id, bp_top_obj_id, bp_data, bp_tag) values (?,?,?,?,?,?)");
                stmtIns.setString(1, info.getId());
                stmtIns.setString(2, info.getEngineId());
                stmtIns.setString(3, info.getBaselineId());
                stmtIns.setString(4, info.getTopologyObjectId());
                stmtIns.setBytes(5, bytes);
                stmtIns.setString(6, info.getTag());
                stmtIns.executeUpdate();
            }
        } finally {
            // Only one of the two statements was prepared; the other is still null when it reaches
            // cleanUp.
            JDBCHelper.cleanUp(stmtIns);
            JDBCHelper.cleanUp(stmtUpd);
        }
    }

    /**
     * Returns true when at least one row was deleted, and false both when no row matched and when
     * the delete failed; a failure is only logged.
     */
    private boolean removeData(BaselineProfileImpl profile) {
        Connection conn = JDBCHelper.getConnection(mDataSource);
        PreparedStatement stmtDel = null;
        try {
            stmtDel = conn.prepareStatement("delete from baseline_profile where bp_id = ?");
            stmtDel.setString(1, profile.getId());
            int numUpdated = stmtDel.executeUpdate();
            return numUpdated > 0;
        } catch (SQLException ex) {
            JDBCHelper.rollback(conn);
            CAT.errorUnexpected("Unable to delete a baseline profile data in the database: " + ex, ex);
            return false;
        } finally {
            JDBCHelper.cleanUp(stmtDel);
            JDBCHelper.cleanUp(conn);
        }
    }

    /**
     * Deletes every profile row linked to the object's unique id, across all baselines; engine
     * profiles, which store a null topology object id, are not touched.
     */
    private boolean removeData(TopologyObject topologyObject) {
        Connection conn = JDBCHelper.getConnection(mDataSource);
        PreparedStatement stmtDel = null;
        try {
            stmtDel = conn.prepareStatement("delete from baseline_profile where bp_top_obj_id = ?");
            stmtDel.setString(1, topologyObject.getUniqueId());
            int numUpdated = stmtDel.executeUpdate();
            return numUpdated > 0;
        } catch (SQLException ex) {
            JDBCHelper.rollback(conn);
            CAT.errorUnexpected("Unable to delete a baseline profile data for a topology object: " + ex, ex);
            return false;
        } finally {
            JDBCHelper.cleanUp(stmtDel);
            JDBCHelper.cleanUp(conn);
        }
    }

    /**
     * A database error is logged and reported as false, so callers cannot tell it apart from a
     * missing row.
     */
    private boolean dataExists(BaselineProfileImpl profile) {
        Connection conn = JDBCHelper.getConnection(mDataSource);
        try {
            return checkDataExists(conn, profile);
        } catch (SQLException ex) {
            CAT.errorUnexpected("Unable to determine if a baseline profile exists in the database: " + ex, ex);
            return false;
        } finally {
            JDBCHelper.cleanUp(conn);
        }
    }
    
    /**
     * A missing row becomes an IOException naming the id, and a null blob becomes an empty array,
     * so callers receive a non-null array or an exception.
     */
    private byte[] loadData(BaselineProfileImpl info) throws IOException {
        Connection conn = JDBCHelper.getConnection(mDataSource);
        PreparedStatement stmtSel = null;
        try {
            try {
                stmtSel  = conn.prepareStatement("select bp_data from baseline_profile where bp_id = ?");
                stmtSel.setString(1, info.getId());
                ResultSet rs = stmtSel.executeQuery();
                if (rs.next()) {
                    byte[] bytes = rs.getBytes(1);
                    if (bytes == null) {
                        bytes = EMPTY_BYTE_ARRAY;
                    }
                    return bytes;
                } else {
                    throw new IOException("Data not found: " + info.getId());
                }
                
            } catch (SQLException ex) {
                throw new IOException(ex);
            }
        } finally {
            JDBCHelper.cleanUp(stmtSel);
            JDBCHelper.cleanUp(conn);
        }
    }

    /**
     * The storage supplies the query and the row mapping. The result is wrapped as unmodifiable,
     * and an SQL error is logged and returns an empty list instead of being thrown.
     */
    private Collection<BaselineProfile> findProfiles(ProfileStorageBase storage) {
        Connection conn = JDBCHelper.getConnection(mDataSource);
        PreparedStatement stmtSel = null;
        try {
            stmtSel = storage.buildSelectQuery(conn);
            ResultSet rs = stmtSel.executeQuery();
            Collection<BaselineProfile> res = new ArrayList<BaselineProfile>();
            while (rs.next()) {
                BaselineProfile p = storage.buildProfileObj(rs);
                res.add(p);
            }
            return Collections.unmodifiableCollection(res);
        } catch (SQLException ex) {
            CAT.errorUnexpected("Unable to list baseline profiles: " + ex, ex);
            return Collections.emptyList();
        } finally {
            JDBCHelper.cleanUp(stmtSel);
            JDBCHelper.cleanUp(conn);
        }
    }

    /**
     * Matches ids with LIKE, so a null or empty id becomes "%" and deletes every row, and any "%"
     * or "_" in a given id acts as a wildcard. Errors are printed into the returned report rather
     * than thrown.
     */
    @Override
    public String diagnosticRemoveAllProfiles(String id) {
        StringWriter wr = new StringWriter();
        PrintWriter  pw = new PrintWriter(wr);
        
        try {
            Connection conn = JDBCHelper.getConnection(mDataSource);
            PreparedStatement stmtDel = null;
            try {
                if (id == null || id.isEmpty()) {
                    id = "%";
                }
                stmtDel = conn.prepareStatement("delete from baseline_profile where bp_id like ?");
                stmtDel.setString(1, id);
                int numUpdated = stmtDel.executeUpdate();
                pw.println("Deleted " + numUpdated + " rows");
            } catch (SQLException ex) {
                JDBCHelper.rollback(conn);
                pw.println("Rolled back!");
                throw ex;
            } finally {
                JDBCHelper.cleanUp(stmtDel);
                JDBCHelper.cleanUp(conn);
            }
            // Reached only if the delete did not throw; after a failure the report holds "Rolled
            // back!" followed by the stack trace instead.
            pw.println("Committed.");
        } catch (Exception ex) {
            ex.printStackTrace(pw);
        }    
        
        pw.close();
        return wr.toString();
    }

    /**
     * Lets findProfiles run either kind of storage: each subclass supplies its own select
     * statement and maps the columns that statement returns.
     */
    private abstract static class ProfileStorageBase {
        public abstract PreparedStatement buildSelectQuery(Connection conn) throws SQLException;
        public abstract BaselineProfile buildProfileObj(ResultSet rs) throws SQLException;
    }
    
    /**
     * Scopes profiles to one engine name; the profiles it creates carry an engine id but no
     * baseline or topology object id.
     */
    private class EngineProfileStorage extends ProfileStorageBase implements BaselineProfileStorage {

        private final String mEngineId;
        
        private EngineProfileStorage(String engineId) {
            mEngineId = engineId;
        }
        
        @Override
        public BaselineProfile createBaselineProfile() {
            return createBaselineProfile(DEFAULT_TAG);
        }

        @Override
        public BaselineProfile createBaselineProfile(String tag) {
            // For engine "E1" and the default tag, the id is "E1#null"; for tag "t", it is "E1#t".
            String id = "" + mEngineId + "#" + tag;
            return new BaselineProfileImpl(id, tag, mEngineId);
        }

        @Override
        public Collection<BaselineProfile> listBaselineProfile() {
            return findProfiles(this);
        }

        @Override
        public PreparedStatement buildSelectQuery(Connection conn) throws SQLException {
            // Reads bp_tag, which the insert in attemptSave writes.
            PreparedStatement stmt  = conn.prepareStatement("select bp_id, bp_tag from baseline_profile where bp_engine_id = ?");
            stmt.setString(1, mEngineId);
            return stmt;
        }

        @Override
        public BaselineProfile buildProfileObj(ResultSet rs) throws SQLException {
            // The engine id is taken from this storage rather than read from the row, since the
            // query already filters on it.
            String id = rs.getString(1);
            String tag = rs.getString(2);
            return new BaselineProfileImpl(id, tag, mEngineId);
        }
    }

    /**
     * Scopes profiles to one baseline key and records the key's topology object, so a topology
     * delete can find these rows.
     */
    private class ObservationProfileStorage extends ProfileStorageBase implements BaselineProfileStorage {

        private final BaselineKey mBaselineKey;
        
        private ObservationProfileStorage(BaselineKey baselineKey) {
            mBaselineKey = baselineKey;
        }
        
        @Override
        public BaselineProfile createBaselineProfile() {
            return createBaselineProfile(DEFAULT_TAG);
        }

        @Override
        public BaselineProfile createBaselineProfile(String tag) {
            String id = "" + mBaselineKey.getId() + "#" + tag;
            // The topology object id comes from the key's observation key; it is the value that
            // removeData(TopologyObject) later matches against bp_top_obj_id.
            return new BaselineProfileImpl(id, tag, mBaselineKey.getId(), mBaselineKey.getObservationKey().getTopologyObjectID());
        }

        @Override
        public Collection<BaselineProfile> listBaselineProfile() {
            return findProfiles(this);
        }

        @Override
        public PreparedStatement buildSelectQuery(Connection conn) throws SQLException {
            // Also selects bp_top_obj_id, because, unlike the baseline id, it is not fixed by this
            // storage.
            PreparedStatement stmt  = conn.prepareStatement("select bp_id, bp_tag, bp_top_obj_id from baseline_profile where bp_baseline_id = ?");
            stmt.setString(1, mBaselineKey.getId());
            return stmt;
        }

        @Override
        public BaselineProfile buildProfileObj(ResultSet rs) throws SQLException {
            String id = rs.getString(1);
            String tag = rs.getString(2);
            String topObjId = rs.getString(3);
            String baselineId = mBaselineKey.getId();
            return new BaselineProfileImpl(id, tag, baselineId, topObjId);
        }
    }

    /**
     * Holds the row identity for one profile. It is built as either an engine profile or an
     * observation profile, and the fields of the other kind stay null.
     */
    private final class BaselineProfileImpl implements BaselineProfile {

        private final String mId;
        private final String mTag;
        private final String mEngineId;
        private final String mBaselineId;
        private final String mTopologyObjectId;
        
        private BaselineProfileImpl(String id, String tag, String engineId) {
            mId = id;
            mTag = tag;
            mEngineId = engineId;
            mBaselineId = null;
            mTopologyObjectId = null;
        }

        private BaselineProfileImpl(String id, String tag, String baselineId, String topologyObjectId) {
            mId = id;
            mTag = tag;
            mBaselineId = baselineId;
            mTopologyObjectId = topologyObjectId;
            mEngineId = null;
        }

        public String getId() {
            return mId;
        }

        @Override
        public String getTag() {
            return mTag;
        }

        public String getEngineId() {
            return mEngineId;
        }

        public String getBaselineId() {
            return mBaselineId;
        }

        public String getTopologyObjectId() {
            return mTopologyObjectId;
        }

        /**
         * Each call loads the whole blob from the database again; nothing is cached on the handle.
         */
        @Override
        public InputStream openInputStream() throws IOException {
            byte[] data = loadData(this);
            return new ByteArrayInputStream(data);
        }

        @Override
        public OutputStream openOutputStream() throws IOException {
            return new OutputStreamWrapper(this);
        }

        @Override
        public boolean exists() {
            return dataExists(this);
        }

        @Override
        public boolean remove() {
            return removeData(this);
        }
    }
    
    /**
     * Buffers every write in memory; the database is touched only when the stream is closed.
     */
    private final class OutputStreamWrapper extends ByteArrayOutputStream {
        
        private final BaselineProfileImpl mProfile;
        
        private OutputStreamWrapper(BaselineProfileImpl profile) {
            mProfile = profile;
        }

        @Override
        public void close() throws IOException {
            super.close();
            // The close in ByteArrayOutputStream has no effect, so each call to close saves the
            // current buffer again.
            save(mProfile, toByteArray());
        }
    }
}
