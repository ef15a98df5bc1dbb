/*
 * Builds a Hibernate configuration from the configured mapping and runs the schema-creation
 * statements it generates for the context's dialect.
 */
package com.raldaro.nitro.upgrade.db;

import com.raldaro.nitro.upgrade.UpgradeException;

import java.util.Arrays;

import org.hibernate.cfg.Configuration;

public class CreateSchemaObjectsTask extends DBUpgradeTask
{
    private String mSchemaMapping;

    public String getSchemaMapping()
    {
        return mSchemaMapping;
    }

    public void setSchemaMapping(String schemaMapping)
    {
        mSchemaMapping = schemaMapping;
    }

    @Override
    public void execute(DBUpgradeStepContext context) throws UpgradeException
    {
        Configuration config = getConfiguration(context, mSchemaMapping);
        // The statements are run in the order Hibernate returns them.
        String[] statements = config.generateSchemaCreationScript(getDialect(context));
        executeStatements(context, Arrays.asList(statements));
    }
}
