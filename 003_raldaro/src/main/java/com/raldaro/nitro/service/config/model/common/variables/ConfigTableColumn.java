/*
 * Describes one table column: its name, a description, the default variable used by cells that
 * have no value of their own, and a list of attribute strings. The shorter constructors chain into
 * the five-argument one, using the name as the description and an empty attribute list when none
 * is given.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import java.util.ArrayList;
import java.util.List;

public class ConfigTableColumn
{

    private String				mName;
    private String				mDescription;
    private ConfigVariable		mDefaultConfigVariable;
    private ArrayList<String>	mAttributes;

    @SuppressWarnings("unused")
    private ConfigTableColumn()
    {
        this(null, null, null);
    }

    public ConfigTableColumn(String name,
                             ConfigVariable defaultConfigVariable,
                             ConfigTable configTable)
    {
        // Example: new ConfigTableColumn("port", v, t) gives both name and description the value
        // "port".
        this(name, name, defaultConfigVariable, configTable);
    }

    public ConfigTableColumn(String description, String name,
                             ConfigVariable defaultConfigVariable,
                             ConfigTable configTable)
    {
        this(description, name, defaultConfigVariable, null, configTable);
    }

    public ConfigTableColumn(String description, String name,
                             ConfigVariable defaultConfigVariable,
                             List<String> attributes, ConfigTable configTable)
    {
        setDescription(description);
        setConfigTable(configTable);
        mName = name;
        setDefaultConfigValue(defaultConfigVariable);
        // The given attributes are copied into a new list, so later changes to the caller's list
        // do not reach the column; null becomes an empty list.
        if (attributes == null)
        {
            mAttributes = new ArrayList<String>();
        } else
        {
            mAttributes = new ArrayList<String>(attributes);
        }
    }

    /**
     * Returns the column itself so ConfigTable can add it inline.
     */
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

    public List<String> getAttributes()
    {
        // Returns the internal list, so edits through it change the column's attributes.
        return mAttributes;
    }

}
