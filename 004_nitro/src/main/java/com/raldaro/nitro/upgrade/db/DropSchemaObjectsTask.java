/*
 * Upgrade task that drops the schema objects described by a Hibernate mapping resource. It builds
 * the configuration, including any foreign-key indexes added there, then has Hibernate generate
 * the drop script for the connection's dialect. The script runs through the shared statement
 * runner, and setSchemaMapping must be called before execute.
 */
package com.raldaro.nitro.upgrade.db;

import com.raldaro.nitro.upgrade.UpgradeException;

import java.util.Arrays;

import org.hibernate.cfg.Configuration;

public class DropSchemaObjectsTask extends DBUpgradeTask {

    private String mSchemaMapping;


    /**
     * @return the schemaMapping
     */
    public String getSchemaMapping() {
        return mSchemaMapping;
    }


    /**
     * @param schemaMapping the schemaMapping to set
     */
    public void setSchemaMapping(String schemaMapping) {
        mSchemaMapping = schemaMapping;
    }


    /*
     * (non-Javadoc)
     * @see com.raldaro.nitro.upgrade.UpgradeTask#execute(java.lang.Object)
     */
    public void execute(DBUpgradeStepContext context)
            throws UpgradeException {
        Configuration config = getConfiguration(context, mSchemaMapping);
        String[] statements = config.generateDropSchemaScript(getDialect(context));
        executeStatements(context, Arrays.asList(statements));
    }

}
