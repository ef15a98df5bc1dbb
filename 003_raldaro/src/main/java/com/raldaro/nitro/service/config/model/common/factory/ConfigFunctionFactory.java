package com.raldaro.nitro.service.config.model.common.factory;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigRef;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

import java.util.ArrayList;
import java.util.List;

/**
 * A factory producing ConfigRef variables.
 *
 */
public class ConfigFunctionFactory extends ConfigVariableTypeAwareFactory {
    /**
     * Instantiates a new config function factory.
     *
     * @param configurationService the configuration service
     * @param name the name
     * @param type the type
     */
    public ConfigFunctionFactory(ConfigurationService configurationService, String name, ConfigOptionType type) {
        // UNKNOWN leaves no type to build here; setType then installs the option type supplied by
        // the caller.
        super(configurationService, name, null, ConfigFieldType.UNKNOWN);
        setType(type);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.raldaro.nitro.service.config.model.common.factory.ConfigVariableFactory#make(Object[]) makes a ConfigVariable based on an Object[] with the following indices/values:
     * <ol start="0">
     * <li>a String knownName: default of the ConfigRef</li>
     * <li>a String nameSpace.</li>
     * <li>a String refAgentType.</li>
     * <li>a String refId.</li>
     * </ol>
     * 
     * @return the ConfigVariable
     */
    @Override
    public ConfigVariable make(Object[] args) {
        final String knownName = (String) args[0];
        final String nameSpace = (String) args[1];
        final String refAgentType = (String) args[2];
        final String refId = (String) args[3];

        // Without an agent type no names are looked up and the reference gets an empty option
        // list, while the given known name is still kept.
        if (refAgentType != null) {
            final List<String> knownNames = getConfigService().retrieveKnownNames(nameSpace, refAgentType, refId);
            final ConfigRef ref = new ConfigRef(new ConfigOptionType(knownNames, ConfigFieldType.REF_OPTION), knownName, nameSpace);
            // When the requested name is not among the retrieved names, the first retrieved name
            // replaces it; with no retrieved names the requested name is kept as is. For example,
            // names [a, b] with "c" requested give "a".
            if (!knownNames.contains(knownName) && (knownNames.size() > 0)) {
                ref.setValueByString(knownNames.get(0));
            }
            return ref;
        }

        return new ConfigRef(new ConfigOptionType(new ArrayList<String>(), ConfigFieldType.REF_OPTION), knownName, nameSpace);

    }
}
