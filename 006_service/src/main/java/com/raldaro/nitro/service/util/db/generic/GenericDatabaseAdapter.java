package com.raldaro.nitro.service.util.db.generic;

import com.raldaro.nitro.service.util.db.AbstractDatabaseAdapter;
import com.raldaro.nitro.service.util.db.AbstractDatabaseInfoProvider;

import java.sql.Connection;
import java.sql.SQLException;

public class GenericDatabaseAdapter extends AbstractDatabaseAdapter {
    private static final String OBS_SIZE_TEMP_TABLE_NAME = "SESSION.temp_mgmt_observation_size";

    @Override
    protected AbstractDatabaseInfoProvider newInfoProvider() {
        return new GenericDatabaseInfoProvider();
    }

    /**
     * Always throws, so callers must not rely on a LOB size clause for this generic database type.
     */
    @Override
    public String getLobSizeClause(String columnName) {
        throw new UnsupportedOperationException("Getting raw data size is not supported for current database type.");
    }

    /**
     * The server's own database, embedded Derby, comes here (as Unknown): the work table is a
     * declared global temporary table of the connection, in schema SESSION. Derby takes no primary
     * key on such a table.
     */
    @Override
    public String createObjectSizeTable(Connection conn) throws SQLException {
        createTemporaryTable(conn, OBS_SIZE_TEMP_TABLE_NAME,
            "DECLARE GLOBAL TEMPORARY TABLE " + OBS_SIZE_TEMP_TABLE_NAME + " ( mos_object_id integer not null, "
            + "mos_number_rows integer not null, mos_total_number_rows integer not null ) "
            + "ON COMMIT PRESERVE ROWS NOT LOGGED");
        return OBS_SIZE_TEMP_TABLE_NAME;
    }

    @Override
    public void emptyObjectSizeTable(Connection conn) throws SQLException {
        emptyTemporaryTable(conn, OBS_SIZE_TEMP_TABLE_NAME);
    }
}
