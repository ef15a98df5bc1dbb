/*
 * Base state shared by config variables: a config type, an optional specific field type, an
 * initialized flag, meta information text and a random unique id created per instance. The setters
 * for type and field type return this, so calls can be chained.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.ConfigModelObject;
import com.raldaro.nitro.service.config.model.common.types.ConfigType;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

import java.util.UUID;

public abstract class ConfigVariable extends ConfigModelObject
{

    private boolean			mIsInitialized				= false;
    private String			mMetaInformation			= null;
	private ConfigType		mConfigType					= null;
    private ConfigFieldType mSpecificConfigFieldType    = ConfigFieldType.UNKNOWN;
    /**
     * Set once per instance from a random UUID; no method here changes it.
     */
    private String      	mUniqueId						= UUID.randomUUID().toString();

	public ConfigType getConfigType()
	{
		return mConfigType;
	}

	public ConfigVariable setConfigType(ConfigType type)
	{
		mConfigType = type;
		return this;
	}

	public boolean isInitialized()
	{
		return mIsInitialized;
	}

    protected ConfigVariable setInitialized()
    {
        mIsInitialized = true;
        return this;
	}

    public void setMetaInformation(String metaInformation)
    {
        mMetaInformation = metaInformation;
    }

    public String getMetaInformation()
	{
        return mMetaInformation;
	}

	public boolean canBeSet()
	{
		return false;
	}

    public ConfigFieldType getConfigFieldType()
    {
        // The specific field type takes effect only when the config type is a UNION; otherwise the
        // type's own field type is returned and the specific one is ignored.
        if (mConfigType.getFieldType() == ConfigFieldType.UNION) return mSpecificConfigFieldType;
		return mConfigType.getFieldType();
    }

    public ConfigVariable setConfigFieldType(ConfigFieldType fieldType)
    {
        mSpecificConfigFieldType = fieldType;
        return this;
    }

    @Override
    public ConfigVariable emitConfigVariable(ConfigurationService configService)
	{
		return this;
	}

    public String getUniqueId()
    {
        return mUniqueId;
    }

}
