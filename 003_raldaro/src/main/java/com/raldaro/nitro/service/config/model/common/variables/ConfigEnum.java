/*
 * Option variable reported with field type ENUM that converts between its symbol and that symbol's
 * position in the type's symbol list.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

import java.util.List;

public class ConfigEnum extends ConfigOption {

    public ConfigEnum(ConfigOptionType enumConfigType) {
        super(enumConfigType);
        setConfigFieldType(ConfigFieldType.ENUM);
    }

    public ConfigEnum(ConfigOptionType enumConfigType, String symbolValue) {
        super(enumConfigType, symbolValue);
        setConfigFieldType(ConfigFieldType.ENUM);
    }

    public int getOrdinal() {
        ConfigOptionType enumType = (ConfigOptionType) getConfigType();
        List<String> options = enumType.getSymbols();
        // Returns -1 when the symbol is null or not in the list; for a duplicated symbol it
        // returns the index of the first match.
        return options.indexOf(getSymbol());
    }

    public void setValueByOrdinal(int ordinal) {
        ConfigOptionType enumType = (ConfigOptionType)getConfigType();
        List<String> options = enumType.getSymbols();
        // Out-of-range ordinals are ignored and the current symbol is kept. Example: with symbols
        // A, B, C, ordinal 1 sets B and ordinal 3 does nothing.
        if (ordinal >= 0 && ordinal < options.size()) {
            setValueByString(options.get(ordinal));
        }
    }
}
