/*
 * Config type whose values come from an ordered list of symbol strings. Its field type is OPTION
 * unless another code is passed in or setMultiOption switches it to MULTI_OPTION. Each constructor
 * copies the symbols into a list of its own.
 */
package com.raldaro.nitro.service.config.model.common.types;

import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

import java.util.ArrayList;
import java.util.List;

public class ConfigOptionType extends ConfigType {
    private ArrayList<String> mSymbols;

    public ConfigOptionType() {
        this(new ArrayList<String>());
    }

    public ConfigOptionType(List<String> symbols, ConfigFieldType configTypeCode) {
        super(configTypeCode);
        mSymbols = new ArrayList<String>(symbols);
    }

    public ConfigOptionType(List<String> symbols) {
        this(symbols, ConfigFieldType.OPTION);
    }

    public ConfigOptionType(String[] symbols) {
        super(ConfigFieldType.OPTION);
        // Sizes the list to the array and fills it in array order; a null array throws
        // NullPointerException at symbols.length.
        mSymbols = new ArrayList<String>(symbols.length);

        for (int i = 0; i < symbols.length; i++) {
            mSymbols.add(symbols[i]);
        }
    }

    public List<String> getSymbols() {
        return mSymbols;
    }

    public ConfigOptionType setMultiOption() {
        // Changes this object in place and returns it for chaining, so every holder of this
        // instance sees the new field type.
        setFieldType(ConfigFieldType.MULTI_OPTION);
        return this;
    }
}
