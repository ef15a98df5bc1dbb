/*
 * Abstract base for config values, holding a ConfigType, meta text, an initialized flag and a
 * random id per instance. The effective type code comes from the ConfigType, unless that code is
 * 9; then the separately stored specific code is used. getConfigFieldType maps that resolved code
 * to a ConfigFieldType. Setters that return this can be chained.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.ConfigModelObject;
import com.raldaro.nitro.service.config.model.common.types.ConfigType;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

import java.util.UUID;

public abstract class ConfigVariable extends ConfigModelObject
{
    private boolean                mIsInitialized               = false;
    private String                 mMetaInformation             = null;
    private ConfigType             mConfigType                  = null;
    private int                    mSpecificConfigTypeCode      = 0; //used as the type code when the ConfigType's code is 9
    /**
     * Fixed when the object is created; each instance gets a fresh random UUID.
     */
    private String                 mUniqueId                    = UUID.randomUUID().toString();

    public ConfigType getConfigType()
    {
        return mConfigType;
    }

    public ConfigVariable setConfigType(ConfigType type)
    {
        mConfigType = type;
        return this;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * One-way: no method here clears the flag again.
     */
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

    public ConfigVariable setConfigTypeCode(int code)
    {
        mSpecificConfigTypeCode = code;
        return this;
    }

    /**
     * Needs a ConfigType set beforehand, since it calls getCode on it; without one the call throws
     * NullPointerException. Example: a type with code 9 and a specific code of 15 gives 15, while
     * a type with code 3 gives 3 whatever the specific code is.
     */
    public int getConfigTypeCode() {
        int code = getConfigType().getCode();
        if (code == 9) {
            code = mSpecificConfigTypeCode;
        }
        return code;
    }

    /**
     * The field type of the type code; a number reports FLOAT here, ConfigNumber tells INTEGER.
     */
    public ConfigFieldType getConfigFieldType()
    {
        // Compares the resolved code against the ConfigType constants; a code that matches none of
        // them yields UNKNOWN.
        switch (getConfigTypeCode())
        {
            case ConfigType.sOptionCode: return ConfigFieldType.OPTION;
            case ConfigType.sStringCode: return ConfigFieldType.STRING;
            case ConfigType.sBooleanCode: return ConfigFieldType.BOOLEAN;
            case ConfigType.sNumberCode: return ConfigFieldType.FLOAT;
            case ConfigType.sTableCode: return ConfigFieldType.TABLE;
            case ConfigType.sListCode: return ConfigFieldType.LIST;
            case ConfigType.sStructCode: return ConfigFieldType.STRUCT;
            case ConfigType.sLabelCode: return ConfigFieldType.LABEL;
            case ConfigType.sUnionCode: return ConfigFieldType.UNION;
            case ConfigType.sTypeCode: return ConfigFieldType.TYPE;
            case ConfigType.sTitleCode: return ConfigFieldType.TITLE;
            case ConfigType.sSelfDefiningOptionCode: return ConfigFieldType.SELF_DEFINING_OPTIONS;
            case ConfigType.sMultiOptionCode: return ConfigFieldType.MULTI_OPTION;
            case ConfigType.sRefOptionCode: return ConfigFieldType.REF_OPTION;
            case ConfigType.sTextAreaCode: return ConfigFieldType.TEXT_AREA;
            case ConfigType.sIntegralBooleanCode: return ConfigFieldType.INTEGRAL_BOOLEAN;
            case ConfigType.sClobCode: return ConfigFieldType.CLOB;
            case ConfigType.sEnumCode: return ConfigFieldType.ENUM;
            default: return ConfigFieldType.UNKNOWN;
        }
    }

    /**
     * Returns this object itself, not a copy.
     */
    @Override
    public ConfigVariable emitConfigVariable()
    {
        return this;
    }

    public String getUniqueId() {
        return mUniqueId;
    }
}
