/*
 * Field data pairing a sharing name with a chosen known name, reporting code 5; FieldMarshaller
 * writes the sharing name as paramdata and the known name as paramSelect. When emitted, it asks
 * the configuration service for the known names under the sharing name for the current agent type
 * and adapter. It then builds a reference whose selection falls back to the first known name when
 * the stored one is not offered.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.factory.ConfigFunctionFactory;
import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigRef;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

import java.util.List;

public class FunctionFieldData extends AbstractFgl4ConfigObject implements FieldData
{
    private String mSharingName;

    private String mKnownName;

    public FunctionFieldData(String sharingName, String knownName)
    {
        setSharingName(sharingName);
        setKnownName(knownName);
    }

    public void setSharingName(String sharingName)
    {
        mSharingName = sharingName;
    }

    public void setKnownName(String knownName)
    {
        mKnownName = knownName;
    }

    public String getSharingName()
    {
        return mSharingName;
    }

    public String getKnownName()
    {
        return mKnownName;
    }

    public int getFieldDataType()
    {
        return 5;
    }

    @Override
    public String toString()
    {
        // toString and setByString both use the known name, not the sharing name.
        return getKnownName();
    }

    public void setByString(String value)
    {
        setKnownName(value);
    }

    /**
     * Always reports a meaningful value, whereas the numeric types take theirs from the
     * constructor.
     */
    public boolean hasMeaningfulValue()
    {
        return true;
    }

    @Override
    public ConfigVariable emitConfigVariable(ConfigurationService svcs)
    {
        // Agent type and adapter are read from the shared UnmarshalContext, so emitting relies on
        // that state already being set.
        List<String> knownNames = svcs.retrieveKnownNames(getSharingName(), UnmarshalContext.getAgentType(), UnmarshalContext.getAdapter());
        ConfigOptionType type = new ConfigOptionType(knownNames, ConfigFieldType.REF_OPTION);
        type.addFactory(new ConfigFunctionFactory(svcs, "Secondary ASPs", type));
        String selection = getKnownName();
        // If the stored known name is not among the type's symbols, the first known name is used
        // instead; known names X and Y with Z stored give X. With no known names the stored name
        // is kept.
        String defaultableSymbol = knownNames.isEmpty() ? null : knownNames.get(0);
        if (!type.getSymbols().contains(selection) && defaultableSymbol != null) {
            selection = defaultableSymbol;
        }
        return new ConfigRef(type, selection, getSharingName());
    }
}
