/*
 * Loads registry lists from three tables whose physical names come from Fgl4SysInfo under "World":
 * a name table keyed by ID, an item table of values and a property table of flags, joined in
 * memory by NameID. getRegistryLists reads the three in sequence, first building a map from ID to
 * RegistryList, then appending values and properties to the matching entries; rows naming an
 * unknown ID are logged and skipped. getRegistryGroups keeps only lists carrying the 'group'
 * property and loads just their values, while getRegistryGroupForHost asks the database directly
 * which group's items contain a host name. Each instance gathers values in read order and
 * properties as lower-cased flags, which isActive and isGroup test.
 */
package com.raldaro.nitro.migration.registry;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.migration.Fgl4DbConstants;
import com.raldaro.nitro.migration.common.Fgl4SysInfo;
import com.raldaro.nitro.migration.dumper.TransformationException;
import com.raldaro.nitro.migration.util.MigUtils;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The <code>RegistryList</code> class stores the information for individual Registry Lists in memory.
 * Methods in the class read the different Registry tables from the FG data store, and populate the
 * local representation.
 */
public class RegistryList {

    /**
     * Shared by the static loaders to log each query text and every item or property row whose
     * NameID has no matching list.
     */
    private static final LogCategory CAT = LogCategory.getInstance(RegistryList.class);

    /* === Fields === */

    public static final String LOGIC_TABLE_LISTNAME = "ListName";

    /**
     * Logical table names; each query first resolves one of them, with the "World" argument, to a
     * physical table name. Items hold list values and props hold per-list flags.
     */
    public static final String LOGIC_TABLE_LISTITEM = "ListItem";

    public static final String LOGIC_TABLE_LISTPROP = "ListProp";

    /* === Methods === */

    public static Collection<RegistryList> getRegistryLists(Connection conn) throws SQLException {
        // Keyed by the name table's ID so the item and property passes can attach rows by NameID;
        // the capacity of 4 only sizes the map at first, and it grows as needed.
        Map<Integer, RegistryList> lists = new HashMap<Integer, RegistryList>(4);

        String listNameTable;
        // Declared once and reused by all three passes; each pass releases them in its own finally
        // block.
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            listNameTable = Fgl4SysInfo.getPhysicalTableName(conn, "World", LOGIC_TABLE_LISTNAME);
            String query = "select ID, Domain, Name from " + listNameTable;
            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            MigUtils.logStatement(CAT, query);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // If two rows share an ID, put replaces the earlier list with the later one.
                lists.put(rs.getInt("ID"), new RegistryList(rs.getString("Domain"), rs.getString("Name")));
            }
        } finally {
            // No catch here, so a failing query still propagates SQLException to the caller after
            // statement and result set are released.
            JDBCHelper.cleanUp(stmt, rs);
        }
        String listItemTable;
        try {
            listItemTable = Fgl4SysInfo.getPhysicalTableName(conn, "World", LOGIC_TABLE_LISTITEM);
            // Ordering by id_ makes each list's values appear in item-table id_ order in
            // getValues.
            String query = "select NameID, Data from " + listItemTable + " order by id_";
            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            MigUtils.logStatement(CAT, query);
            rs = stmt.executeQuery();
            while (rs.next()) {
                int nameId = rs.getInt("NameID");
                RegistryList list = lists.get(nameId);
                // The TransformationException is built only as a log payload and never thrown; the
                // orphan row is skipped and loading continues with the next one.
                if (list == null) {
                    TransformationException e = new TransformationException("List with NameID: " + nameId
                            + " does not exist");
                    CAT.log("registryListNotExist", String.valueOf(nameId), e);
                    continue;
                }
                // Values are appended as read; duplicates and null Data values are kept.
                list.addValue(rs.getString("Data"));
            }
        } finally {
            JDBCHelper.cleanUp(stmt, rs);
        }

        String listPropTable;
        try {
            listPropTable = Fgl4SysInfo.getPhysicalTableName(conn, "World", LOGIC_TABLE_LISTPROP);
            // Properties are also read in id_ order, but they land in a set, so order and repeats
            // do not matter.
            String query = "select NameID, Prop from " + listPropTable + " order by id_";
            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            MigUtils.logStatement(CAT, query);
            rs = stmt.executeQuery();
            while (rs.next()) {
                int nameId = rs.getInt("NameID");
                RegistryList list = lists.get(nameId);
                if (list == null) {
                    TransformationException e = new TransformationException("List with NameID: " + nameId
                            + " does not exist");
                    CAT.log("registryListNotExist", String.valueOf(nameId), e);
                    continue;
                }
                // setProperty lower-cases the text, so a stored "Group" or "GROUP" both make
                // isGroup return true.
                list.setProperty(rs.getString("Prop"));
            }
        } finally {
            JDBCHelper.cleanUp(stmt, rs);
        }

        // Returns the live values view of a local HashMap, so iteration follows hashing, not ID or
        // query order; an empty name table yields an empty collection.
        return lists.values();
    }

    /**
     * Get a collection of all registry groups, where registry groups are defined as "ListName"
     * entries with the property "group". Note - no additional properties will be populated in the
     * resulting <code>RegistryList</code> results.
     *
     * @param conn
     *            the connection to query from
     * @return a collection of all registry groups, where registry groups are defined as "ListName"
     *         entries with the property "group". An empty list will be returned in case of no
     *         groups.
     * @throws SQLException
     */
    public static Collection<RegistryList> getRegistryGroups(Connection conn) throws SQLException {
        // Holds only lists that passed the 'group' filter; items for any other list are ignored in
        // the second pass.
        Map<Integer, RegistryList> lists = new HashMap<Integer, RegistryList>(4);

        String listNameTable;
        String listPropTable;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            listNameTable = Fgl4SysInfo.getPhysicalTableName(conn, "World", LOGIC_TABLE_LISTNAME);
            listPropTable = Fgl4SysInfo.getPhysicalTableName(conn, "World", LOGIC_TABLE_LISTPROP);
            // If one ID has several 'group' property rows, the join returns it more than once and
            // put keeps the last copy. No setProperty call follows, so isGroup and isActive on
            // these results return false.
            String query = "select ID, Domain, Name from " + listNameTable + " ln  inner join "
                    + listPropTable + " lp on ln.ID=lp.NameID where lp.Prop='group'";
            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            MigUtils.logStatement(CAT, query);
            rs = stmt.executeQuery();
            while (rs.next()) {
                lists.put(rs.getInt("ID"), new RegistryList(rs.getString("Domain"), rs.getString("Name")));
            }
        } finally {
            JDBCHelper.cleanUp(stmt, rs);
        }
        String listItemTable;
        try {
            listItemTable = Fgl4SysInfo.getPhysicalTableName(conn, "World", LOGIC_TABLE_LISTITEM);
            String query = "select NameID, Data from " + listItemTable + " order by id_";
            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            MigUtils.logStatement(CAT, query);
            rs = stmt.executeQuery();
            while (rs.next()) {
                int nameId = rs.getInt("NameID");
                RegistryList list = lists.get(nameId);
                // Unlike getRegistryLists, rows for lists outside the map are skipped silently,
                // because the item table holds values for every list, not only groups.
                if (list != null) {
                    list.addValue(rs.getString("Data"));
                }
            }
        } finally {
            JDBCHelper.cleanUp(stmt, rs);
        }
        return lists.values();
    }

    /**
     * Return the registry group that a host is a member of.
     *
     * @param conn
     *            the connection to query from
     * @param hostName
     *            the name of the host whose group we are looking for
     * @return the name of the host's group, or null if the host is in no group
     */
    public static String getRegistryGroupForHost(Connection conn, String hostName) throws SQLException {
        String listNameTable;
        String listPropTable;
        String listItemTable;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            listNameTable = Fgl4SysInfo.getPhysicalTableName(conn, "World", LOGIC_TABLE_LISTNAME);
            listPropTable = Fgl4SysInfo.getPhysicalTableName(conn, "World", LOGIC_TABLE_LISTPROP);
            listItemTable = Fgl4SysInfo.getPhysicalTableName(conn, "World", LOGIC_TABLE_LISTITEM);
            // Joins name, property and item tables so one query finds a list that both carries
            // 'group' and contains the host as an item; the host name is bound as a parameter.
            String query = "select ID, Domain, Name from " + listNameTable + " ln  inner join "
                    + listPropTable + " lp on ln.ID=lp.NameID inner join " + listItemTable + " li "
                    + "on ln.ID=li.NameID where lp.Prop='group' AND li.Data=?";
            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            stmt.setString(1, hostName);
            MigUtils.logStatement(CAT, query, hostName);
            rs = stmt.executeQuery();
            // Only the first row is read; with no order by, a host listed in several groups gets
            // whichever group the database returns first.
            if (!rs.next()) {
                return null;
            }
            // Returns only the list Name, not its Domain.
            return rs.getString("Name");
        } finally {
            JDBCHelper.cleanUp(stmt, rs);
        }
    }

    /* === Variables === */

    private Set<String> mProperties = new HashSet<String>(4);

    /**
     * Values in insertion order, duplicates allowed; filled only through addValue.
     */
    private List<String> mValues = new ArrayList<String>();

    private String mDomain;

    private String mName;

    /* === Instance Methods === */

    public RegistryList(String domain, String name) {
        mDomain = domain;
        mName = name;
    }

    public String getDomain() {
        return mDomain;
    }

    public String getName() {
        return mName;
    }

    public void addValue(String value) {
        mValues.add(value);
    }

    public void setProperty(String property) {
        // Stored lower-cased with the default locale so isActive and isGroup match regardless of
        // stored case; a null property throws NullPointerException here.
        mProperties.add(property.toLowerCase(Locale.getDefault()));
    }

    public List<String> getValues() {
        // A read-only view over the live list, so later addValue calls still show through it.
        return Collections.unmodifiableList(mValues);
    }

    public boolean isActive() {
        // Matches only the exact lower-case token "active", as stored by setProperty.
        return mProperties.contains("active");
    }

    public boolean isGroup() {
        return mProperties.contains("group");
    }

}
