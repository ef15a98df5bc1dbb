/*
 * Enum field data: a list of symbols and one chosen symbol, both kept by OptionFieldData. The
 * symbol accessors are aliases for the chosen option. emitConfigVariable builds an option type
 * over the symbols and wraps the chosen symbol in a ConfigEnum.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.model.common.factory.ConfigOptionFactory;
import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigEnum;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.util.List;

/**
 * This class almost doesn't need to be
 * separate from its base class, OptionFieldData,
 * but for nomenclatural consistency,
 * we do it anyway.
 *
 */
public class EnumFieldData extends OptionFieldData {
    public EnumFieldData(List<String> symbols) {
        super(symbols);
    }

    /**
     * Passes a null symbol list to OptionFieldData.
     */
    public EnumFieldData() {
        this(null);
    }

    public int getFieldDataType() {
        return 6;
    }

    public void setChosenSymbol(String chosenSymbol) {
        setChosenOption(chosenSymbol);
    }

    public String getChosenSymbol() {
        return getChosenOption();
    }

    @Override
    public ConfigVariable emitConfigVariable() {
        // The option type is built over this object's symbol list and gets an "ENUM" factory
        // before the chosen option is wrapped.
        ConfigOptionType t = new ConfigOptionType(this.getOptions(), 18);
        t.addFactory(new ConfigOptionFactory("ENUM", t));
        return new ConfigEnum(t, getChosenOption());
    }
}
