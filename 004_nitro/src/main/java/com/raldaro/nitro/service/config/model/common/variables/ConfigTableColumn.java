/*
 * Describes one column of a config table: a name, a description, a default ConfigVariable and a
 * list of text attributes, plus a random id per instance. The public constructors all chain down
 * to the five-argument one, which sets every field.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ConfigTableColumn {

    private String              mName;
    private String              mDescription;
    private ConfigVariable      mDefaultConfigVariable;
    private ArrayList<String>   mAttributes;
    private String              mUniqueId = UUID.randomUUID().toString();

    /**
     * Passes null for the name, so both the name and the description start out null.
     */
    private ConfigTableColumn()
    {
        this(null, null, null);
    }

    public ConfigTableColumn(String name, ConfigVariable defaultConfigVariable, ConfigTable configTable)
    {
        // The name is used as the description too.
        this(name, name, defaultConfigVariable, configTable);
    }

    /**
     * Note the order: the description comes before the name.
     */
    public ConfigTableColumn(String description, String name,
                             ConfigVariable defaultConfigVariable, ConfigTable configTable)
    {
        this(description, name, defaultConfigVariable, null, configTable);
    }

    public ConfigTableColumn(String description, String name,
                             ConfigVariable defaultConfigVariable, List<String> attributes, ConfigTable configTable)
    {
        setDescription(description);
        setConfigTable(configTable);
        mName                   = name;
        setDefaultConfigValue(defaultConfigVariable);
        // A null list gives an empty one; otherwise the entries are copied, so later changes to
        // the caller's list do not reach the column.
        if (attributes == null)
            mAttributes         = new ArrayList<String>();
        else
            mAttributes         = new ArrayList<String>(attributes);
    }

    public ConfigTableColumn setConfigTable(ConfigTable configTable)
    {
        return this;
    }

    public String getName()
    {
        return mName;
    }

    public void setDescription(String description)
    {
        mDescription = description;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setDefaultConfigValue(ConfigVariable defaultConfigVariable)
    {
        mDefaultConfigVariable = defaultConfigVariable;
    }

    public ConfigVariable getDefaultVariable()
    {
        return mDefaultConfigVariable;
    }

    /**
     * Returns the column's own list, so adding or removing through it changes this column.
     */
    public List<String> getAttributes()
    {
        return mAttributes;
    }


}
