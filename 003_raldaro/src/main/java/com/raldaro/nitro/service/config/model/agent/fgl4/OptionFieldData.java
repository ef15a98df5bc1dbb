/*
 * Keeps an option field's allowed options and its chosen option, turns the options into
 * comma-separated text and back, and emits them as an option config variable; the text methods
 * touch only the option list.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.factory.ConfigOptionFactory;
import com.raldaro.nitro.service.config.model.common.factory.ConfigVariableFactory;
import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class OptionFieldData extends AbstractFgl4ConfigObject implements FieldData {
    private List<String> mOptions;
    private String mChosenOption;

    public OptionFieldData() {
        this(null);
    }

    public OptionFieldData(List<String> options) {
        this(options, null);
    }

    public OptionFieldData(List<String> options, String chosenOption) {
        // A given list is stored by reference, not copied, so later setByString calls clear and
        // refill the caller's list; null becomes a new empty list.
        mOptions = (options == null ? new LinkedList<String>() : options);
        setChosenOption(chosenOption);
    }

    public List<String> getOptions() {
        return mOptions;
    }

    public String getChosenOption() {
        return mChosenOption;
    }

    public void setChosenOption(String chosenOption) {
        mChosenOption = chosenOption;
    }

    /* @see com.raldaro.nitro.service.config.model.agent.fgl4.FieldData#getFieldDataType() */
    @Override
    public int getFieldDataType() {
        // Type code 0 is the one PrimaryAsp switches on to read a field's options and chosen
        // option.
        return 0;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        // Joins with commas and no trailing separator: [a, b, c] gives "a,b,c", and an empty list
        // gives an empty string.
        for (Iterator<String> iter = getOptions().iterator(); iter.hasNext();) {
            sb.append(iter.next());
            if (iter.hasNext()) {
                sb.append(',');
            }
        }

        return sb.toString();
    }

    @Override
    public void setByString(String value) {
        // Empty tokens are dropped, so "a,,b" gives [a, b] and an empty string leaves the list
        // empty.
        StringTokenizer st = new StringTokenizer(value, ",");
        mOptions.clear();
        while (st.hasMoreTokens()) {
            mOptions.add(st.nextToken());
        }
    }

    @Override
    public boolean hasMeaningfulValue() {
        return true;
    }

    @Override
    public ConfigVariable emitConfigVariable(ConfigurationService configService) {
        ConfigOptionType optionType = new ConfigOptionType(getOptions());
        ConfigVariableFactory optionFactory = new ConfigOptionFactory(configService, "OPTION", optionType);
        optionType.setFactory(optionFactory);
        return optionFactory.make(null);
    }
}
