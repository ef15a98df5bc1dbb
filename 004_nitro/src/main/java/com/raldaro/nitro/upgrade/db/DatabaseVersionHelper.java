/*
 * Reads and records the schema version kept in the database_version table. getCurrentVersion picks
 * the highest non-empty version string in that table. If the table cannot be queried, it treats a
 * database with a topology_type table as version 5.0.0.0. setCurrentVersion inserts a new row
 * holding the version and the current time, so rows accumulate and the highest one wins on the
 * next read.
 */
package com.raldaro.nitro.upgrade.db;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.upgrade.UpgradeException;
import com.raldaro.nitro.upgrade.Version;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class DatabaseVersionHelper {

    // Logging
    private static final LogCategory CAT =
            LogCategory.getInstance(DatabaseVersionHelper.class);


    /**
     * @param conn
     * @return  the current version of the Foglight data model, or
     *              {@code null} if none is found
     * @throws UpgradeException if an error occurs
     */
    public static Version getCurrentVersion(Connection conn)
            throws UpgradeException {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            ResultSet rs = null;

            try {
                rs = stmt.executeQuery(
                        "SELECT dbv_version " +
                        "  FROM database_version");
                Version maxVersion = null;
                while (rs.next()) {
                    String versionString = rs.getString(1);
                    // Skip null or empty entries
                    if (versionString == null || versionString.length() == 0) {
                        continue;
                    }
                    Version ver = new Version(versionString);
                    if ((maxVersion == null) || (ver.compareTo(maxVersion) > 0)) {
                        maxVersion = ver;
                    }
                }
                // A table that can be read but holds only null or empty versions is an error
                // rather than a reason to fall back. The UpgradeException thrown here is not
                // caught by the SQLException handler below.
                if (maxVersion == null) {
                    throw new UpgradeException(
                            "No version specified in the database_version table.");
                }
                return maxVersion;
            } catch (SQLException sqle) {
                // A failing query, such as one against a missing table, is swallowed here, and the
                // same statement is reused for the topology_type probe.
                CAT.ignoreException("Error selecting from the database_version " +
                        "table.  Checking whether this is a Foglight 5.0.0 database...",
                        sqle);
            } finally {
                JDBCHelper.cleanUp(rs);
            }

            // Without a database_version table, the existence of the
            // topology_type table identifies a 5.0.0 database
            rs = null;
            try {
                rs = stmt.executeQuery("SELECT COUNT(*) FROM topology_type");
                // A COUNT query returns one row whenever the table can be queried, even when it is
                // empty. Null is returned only if no row comes back.
                if (rs.next()) {
                    return new Version("5.0.0.0");
                }
            } catch (SQLException sqle) {
                throw new UpgradeException("Unable to query the topology_type table.", sqle);
            } finally {
                JDBCHelper.cleanUp(rs);
            }
        } catch (SQLException sqle) {
            throw new UpgradeException("Failed to create JDBC statement.", sqle);
        } finally {
            JDBCHelper.cleanUp(stmt);
        }

        return null;
    }


    /**
     * @param conn
     * @param version
     */
    public static void setCurrentVersion(Connection conn, Version version)
            throws UpgradeException {
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement(
                    "INSERT INTO database_version (dbv_version, dbv_date_applied) "
                            + "VALUES (?, ?)");
            pstmt.setString(1, version.toString());
            // The timestamp comes from this JVM's clock, not the database server's.
            pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            pstmt.executeUpdate();
        } catch (SQLException sqle) {
            throw new UpgradeException("Failed to set database version.", sqle);
        } finally {
            JDBCHelper.cleanUp(pstmt);
        }
    }

}
