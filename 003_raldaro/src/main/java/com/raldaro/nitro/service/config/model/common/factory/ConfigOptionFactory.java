package com.raldaro.nitro.service.config.model.common.factory;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigEnum;
import com.raldaro.nitro.service.config.model.common.variables.ConfigOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

import java.util.ArrayList;

/**
 * A simple class for building options.
 *
 */
public class ConfigOptionFactory extends ConfigVariableTypeAwareFactory {
    /**
     * Instantiates a new config option factory.
     *
     * @param configurationService the configuration service
     * @param name the name
     * @param type the type
     */
    public ConfigOptionFactory(ConfigurationService configurationService, String name, ConfigOptionType type) {
        super(configurationService, name, null, ConfigFieldType.UNKNOWN);
        // The type is also kept here so make can choose between enum and plain option by its field
        // type.
        mOptType = type;
        setType(type);
        // The symbols are copied, so later changes to the type's symbol list do not reach this
        // factory. A null type fails here.
        mSymbols = new ArrayList<>(type.getSymbols());
    }

    /** The m symbols. */
    private ArrayList<String> mSymbols = null;

    /** The m opt type. */
    private ConfigOptionType mOptType = null;

    /** {@inheritDoc} */
    @Override
    public ConfigVariable make(Object[] args) {
        // This branch only runs if the option type was never set, and rebuilds it from the copied
        // symbols.
        if (mOptType == null) {
            mOptType = (ConfigOptionType) new ConfigOptionType(mSymbols).setFactory(this);
            setType(mOptType);
        }
        // falls back to the first symbol when none or an unknown empty one is given
        String symbol = null;
        // With null arguments no fallback happens and the symbol stays null.
        if (args != null) {
            if ((args.length == 1) && (args[0] instanceof String)) {
                symbol = (String) args[0];
            }
            // An empty string is kept only when "" is itself a listed symbol. For example, symbols
            // [x, y] with "" requested give "x".
            if ((symbol == null || ("".equals(symbol) && !mSymbols.contains(""))) && (mSymbols.size() > 0)) {
                symbol = mSymbols.get(0);
            }
        }
        ConfigVariable var;
        // Only ENUM gets a ConfigEnum; every other field type produces a plain ConfigOption.
        switch (mOptType.getFieldType()) {
        case ENUM:
            var = new ConfigEnum(mOptType, symbol);
            break;
        default:
            var = new ConfigOption(mOptType, symbol);
            break;
        }
        return var;
    }
}
