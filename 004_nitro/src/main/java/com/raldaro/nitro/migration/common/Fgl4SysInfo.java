package com.raldaro.nitro.migration.common;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.migration.Fgl4DbConstants;
import com.raldaro.nitro.migration.registry.Registry;
import com.raldaro.nitro.migration.registry.RegistryEntry;
import com.raldaro.nitro.migration.registry.RegistryList;
import com.raldaro.nitro.migration.report.TemplateReportInfo;
import com.raldaro.nitro.migration.report.UserReportInfo;
import com.raldaro.nitro.migration.util.MigUtils;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Container class for Foglight 4.x SystemSettings agent's data (morphinfo, morphology, sensor_id for agent instances, host and group data)
 * for a given Foglight 4.x Server.
 */
public class Fgl4SysInfo
{
    private final static LogCategory CAT = LogCategory.getInstance(Fgl4SysInfo.class);
    
    private Connection mConn;
    private List<AgentInstance> mAgentInstances;
    /**
     * Cache of DCMs by name, filled by getDcmInfo and getAllDcmInfo. It is a plain HashMap with no
     * locking, unlike getAgentInstances, so callers sharing one instance across threads must
     * coordinate themselves.
     */
    private Map<String, DcmInfo> mLoadedDcms = new HashMap<String, DcmInfo>(4);
    
    public Fgl4SysInfo(Connection conn)
    {
        mConn = conn;
    }

    /**
     * Returns morph name to morph ID for every row of morphname, sorted by name. If two rows share
     * a name, the later row read overwrites the earlier one, so which ID survives depends on the
     * database's row order.
     */
    public Map<String, Integer> getMorphMap() throws SQLException
    {
        Map<String, Integer> map = new TreeMap<String, Integer>();

        String query = "select name, morphId from morphname ";

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = JDBCHelper.prepareStatement(mConn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            MigUtils.logStatement(CAT, query);

            rs = stmt.executeQuery();

            while (rs.next())
            {
                String key = rs.getString("name");
                int value = rs.getInt("morphId");
                map.put(key, value);
            }
        }
        finally
        {
            JDBCHelper.cleanUp(stmt, rs);
        }
        return map;
    }

    /**
     * Get the agent instances. They are loaded from the database on the first call and cached afterwards.
     * 
     * @return agent instances
     * @throws SQLException
     */
    public synchronized List<AgentInstance> getAgentInstances() throws SQLException
    {
        if (mAgentInstances == null)
        {
            // should only query the DB for the agent instances, once we know we haven't before.
            mAgentInstances = AgentInstance.getAgentInstances(mConn);
        }
        
        return mAgentInstances;
    }

    /**
     * Get the physical table name for a given morphName and logicTableName
     * @param conn - connection to database
     * @param morphName
     * @param logicTableName
     * @return physical table name, or <code>null</code> if none was found
     * @throws SQLException
     */
    public static String getPhysicalTableName(Connection conn, String morphName, String logicTableName) throws SQLException
    {
        // Both the morph name and the logical table name are compared case-insensitively. When
        // several physical names match, only the first row returned is used.
        String query = "select DISTINCT ml.physicalTableName as name from morphname mn inner join morphology ml "
                + "on mn.morphId=ml.morphId where LOWER(mn.name)=LOWER(?) and LOWER(ml.logicalTableName)=LOWER(?)";

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            stmt.setString(1, morphName);
            stmt.setString(2, logicTableName);
            MigUtils.logStatement(CAT, query, morphName,  logicTableName);

            rs = stmt.executeQuery();
            if (!rs.next())
            {
                return null;
            }
            return rs.getString("name");
        }
        finally
        {
            JDBCHelper.cleanUp(stmt, rs);
        }
    }

    /**
     * Get the physical table name for a given morphId and logicTableName
     * @param conn - connection to database
     * @param morphId
     * @param logicTableName
     * @return physical table name, or <code>null</code> if none was found
     * @throws SQLException
     */
    public static String getPhysicalTableName(Connection conn, int morphId, String logicTableName) throws SQLException
    {
        // Unlike the name-based overload, the morph ID is matched exactly and only the logical
        // table name ignores case.
        String query = "select DISTINCT physicalTableName as name from morphology ml where morphid=? and LOWER(logicalTableName)=LOWER(?)";

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            stmt.setInt(1, morphId);
            stmt.setString(2, logicTableName);
            MigUtils.logStatement(CAT, query, morphId, logicTableName);

            rs = stmt.executeQuery();
            if (!rs.next())
            {
                return null;
            }
            return rs.getString("name");
        }
        finally
        {
            JDBCHelper.cleanUp(stmt, rs);
        }
    }

    /**
     * Get the morph ID for a given group ID
     * @param conn - connection to database
     * @param groupId
     * @return morph ID, or -1 if none was found
     * @throws SQLException
     */
    public static int getMorphId(Connection conn, int groupId) throws SQLException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            String query = "select morphId from fglgroup where groupId=?";
            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            stmt.setInt(1, groupId);
            MigUtils.logStatement(CAT, query, groupId);

            rs = stmt.executeQuery();
            if (!rs.next())
            {
                return -1;
            }
            return rs.getInt("morphId");
        }
        finally
        {
            JDBCHelper.cleanUp(stmt, rs);
        }
    }
    
    /**
     * Get the morph ID for a given morph name. If several IDs share the name, the highest one is returned
     * and all of them are logged.
     * @param conn - connection to database
     * @param morphName
     * @return morph ID, or -1 if none was found
     * @throws SQLException
     */
    public static int getMorphId(Connection conn, String morphName) throws SQLException
    {
        // Sorting descending makes the first row the highest ID, which is the one returned.
        String query = "select morphId from morphname where name=? order by morphId desc";
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            stmt.setString(1, morphName);
            MigUtils.logStatement(CAT,query,  morphName);
            rs = stmt.executeQuery();
            if (!rs.next())
            {
                return -1;
            }
            int morphId = rs.getInt("morphId");
            
            // Any extra rows mean the name is ambiguous; they are collected only so the full list
            // can be logged.
            boolean hasMore = false;
            List<Integer> morphIds = new ArrayList<Integer>(5);
            morphIds.add(morphId);
            
            while (rs.next())
            {
                if (!hasMore)
                {
                    hasMore = true;
                }
                morphIds.add(rs.getInt("morphId"));
            }
            if (hasMore)
            {
                CAT.log("multiIdForMorphName", new Object[]{morphName, morphIds.toString()});
            }
                
            return morphId;
        }
        finally
        {
            JDBCHelper.cleanUp(stmt, rs);
        }
    }
    
    /**
     * Returns the morph ID of the first cached agent instance whose DCM name equals dcmName. If
     * none match, or the match itself has ID -1, it falls back to a morph name lookup, which may
     * also give -1.
     */
    public int getDcmMorphId(String dcmName) throws SQLException
    {
        int morphId = -1;
                
        List<AgentInstance> ais = getAgentInstances();
        for (AgentInstance ai : ais)
        {
            // Agent instances without a DCM name are skipped, so a null dcmName never matches
            // here.
            if (ai.getDcmName() != null && ai.getDcmName().equals(dcmName))
            {
                morphId=ai.getMorphId();
                break;
            }
        }
        
        if (morphId == -1)
        {
            // morph ID for the DCM wasn't found in the list of agent instances, query the database for it.
            morphId = getMorphId(mConn, dcmName);            
        }
        return morphId;
    }
    
    /**
     * Groups the morphology rows of one morph into a map from logical table name to field
     * definitions, sorted by table name. Returns an empty map when the morph has no rows.
     */
    public Map<String, List<SchemaFieldDef>> getAgentSchema( int morphId) throws SQLException{
        
        Map<String, List<SchemaFieldDef>> tableDefs = new TreeMap<String, List<SchemaFieldDef>>();

        String query =
            "select morphId, logicalTableName, physicalTableName, " +
            "\tfieldName, fieldType, attributes from morphology where morphId = ?";

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = JDBCHelper.prepareStatement(mConn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            stmt.setInt(1, morphId);
            MigUtils.logStatement(CAT, query, morphId);
            rs = stmt.executeQuery();

            // Marker meaning no table seen yet; it differs from any real name, so the first row
            // always starts a new list.
            String logicalTableName = "__NULL__";
            while (rs.next())
            {
                SchemaFieldDef ai = new SchemaFieldDef();
                ai.setLogicalTableName(rs.getString("logicalTableName"));
                ai.setMorphId(rs.getInt("morphId"));
                ai.setPhysicalTableName(rs.getString("physicalTableName"));
                ai.setAttributes(rs.getInt("attributes"));
                ai.setFieldName(rs.getString("fieldName"));
                ai.setFieldType(rs.getInt("fieldType"));

                // Rows of one table arriving consecutively are appended to the current list. The
                // query has no ORDER BY, so if a table's rows are split, say A, B, A, the second A
                // is appended to the list already in the map.
                if(logicalTableName.equals(ai.getLogicalTableName())){
                    tableDefs.get(ai.getLogicalTableName()).add(ai);
                }
                else
                {
                    logicalTableName = ai.getLogicalTableName();
                    List<SchemaFieldDef> lst = tableDefs.get(logicalTableName);
                    if (lst == null)
                    {
                        lst = new ArrayList<SchemaFieldDef>();
                        tableDefs.put(ai.getLogicalTableName(), lst);
                    }
                    lst.add(ai);
                }

            }
        }
        finally
        {
            JDBCHelper.cleanUp(stmt, rs);
        }

        return tableDefs;
    }
    
    
    
    public Connection getConnection()
    {
        return mConn;
    }

    public AgentInstance getAgentInstance(String agentName) throws SQLException
    {
        return AgentInstance.getAgentInstance(mConn, agentName);
    }
    
    public Collection<AgentInstance> getAgentInstanceByDcm(String dcmName) throws SQLException
    {
        return AgentInstance.getAgentInstanceByDcm(mConn, dcmName);
    }

    public Collection<AgentInstance> getAgentInstanceByHost(int hostId) throws SQLException
    {
        return AgentInstance.getAgentInstanceByHost(mConn, hostId);
    }

    /**
     * Caches each result by name, including null. A stored null is indistinguishable from a miss,
     * so a name with no DCM is queried again on every call.
     */
    public DcmInfo getDcmInfo(String dcmName) throws SQLException
    {
        DcmInfo dcm = mLoadedDcms.get(dcmName);
        // has the DCM been loaded yet?
        if (dcm == null)
        {
            // no, query the DB for a DCM with this name
            dcm = DcmInfo.getDcmInfo(mConn, dcmName);
            mLoadedDcms.put(dcmName, dcm);
        }
        
        return dcm;
    }
    
    /**
     * Follows parent DCM links up to the DCM that has no parent and returns its name. An unknown
     * name is returned unchanged. A cycle in the parent links would recurse until the stack
     * overflows.
     */
    public String getRootDcm(String dcmName) throws SQLException
    {
        DcmInfo dcm = getDcmInfo(dcmName);
        if (dcm != null)
        {
            if (dcm.getParentDcm() == null)
            {
                return dcm.getName();
            }
            else
            {
                return getRootDcm(dcm.getParentDcm());
            }
        }
        return dcmName;
    }
    
    public Collection<HostInfo> getHost(String hostnameOrIP) throws SQLException
    {
        return HostInfo.getHostInfo(mConn, hostnameOrIP);
    }

    public HostInfo getHostById(int hostId) throws SQLException
    {
        return HostInfo.getHostInfo(mConn, hostId);
    }

    /**
     * Loads every DCM and also fills the cache, so later getDcmInfo calls for these names skip the
     * database. Names are keyed as the DCM reports them; a duplicate name keeps the last one.
     */
    public Collection<DcmInfo> getAllDcmInfo() throws SQLException
    {
        Collection<DcmInfo> dcmInfos = DcmInfo.getAllDcmInfo(mConn);
        for (DcmInfo dcmInfo : dcmInfos)
        {
            mLoadedDcms.put(dcmInfo.getName(), dcmInfo);
        }
        return dcmInfos;
    }

    public Collection<HostInfo> getAllHostInfo() throws SQLException
    {
        return HostInfo.getAllHostInfo(mConn);
    }

    public HostInfo getServerInfo() throws SQLException
    {
        return HostInfo.getFoglightServerHostInfo(mConn);
    }

    public Collection<TemplateReportInfo> getTemplateReports() throws SQLException
    {
        return TemplateReportInfo.getAllReports(mConn);
    }

    public Collection<UserReportInfo> getUserReports() throws SQLException
    {
        return UserReportInfo.getAllReports(mConn);
    }


    public String getDatabaseType() throws SQLException {
        return  mConn.getMetaData().getDatabaseProductName();
    }

    /**
     * Builds a fresh Registry from all entries on every call; nothing is cached.
     */
    public Registry getRegistry() throws SQLException {
        Registry registry = new Registry();
        for (RegistryEntry entry : RegistryEntry.getRegistryEntries(mConn)) {
            registry.addEntry(entry);
        }

        return registry;
    }

    public Collection<RegistryEntry> getRegistryEntries() throws SQLException {
       return RegistryEntry.getRegistryEntries(mConn);
    }

    public Collection<RegistryList> getRegistryLists() throws SQLException {
           return RegistryList.getRegistryLists(mConn);
     }

}
