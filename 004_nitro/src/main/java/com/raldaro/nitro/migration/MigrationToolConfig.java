/*
 * Read-only database connection settings, supplied by DbVarsBasedConfig from a dbvars file or by
 * MigrationToolFileBaseConfig.
 */
package com.raldaro.nitro.migration;

import com.raldaro.nitro.migration.util.MigUtils;

public interface MigrationToolConfig {
    public MigUtils.Fgl4DbType getDbType();
    public String getDbHost();
    public int getDbPort();
    public String getDbName();
    public String getDbUserName();
    public String getDbPassword();
}
