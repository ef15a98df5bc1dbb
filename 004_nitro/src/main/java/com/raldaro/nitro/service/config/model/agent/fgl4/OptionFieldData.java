/*
 * Holds an option field's list of allowed values plus an optional chosen one. It converts the list
 * to and from a comma-separated string and emits it as an OPTION config variable built over that
 * list. The list passed to the constructor is stored as is, so the caller and this object share
 * it.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.model.common.factory.ConfigOptionFactory;
import com.raldaro.nitro.service.config.model.common.factory.ConfigVariableFactory;
import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class OptionFieldData
    extends AbstractFgl4ConfigObject
    implements FieldData
{

    private List<String> mOptions;
    private String       mChosenOption;

    public OptionFieldData() {
        this(null);
    }

    public OptionFieldData(List<String> options) {
        this(options, null);
    }

    public OptionFieldData(List<String> options, String chosenOption) {
        // A null list becomes an empty LinkedList, so getOptions never returns null after
        // construction.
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

    @Override
    public int getFieldDataType() {
        return 0;
    }

    @Override
    public String toString() {
        // Joins options with commas and no spaces: [low, high] gives "low,high", and an empty list
        // gives an empty string.
        StringBuffer sb = new StringBuffer();
        Iterator<String> it = getOptions().iterator();
        if (it.hasNext()) {
            while (true) {
                sb.append(it.next());
                if (it.hasNext())
                    sb.append(',');
                else
                    break;
            }
        }

        return sb.toString();
    }

    @Override
    public void setByString(String value) {
        // StringTokenizer skips empty tokens, so "a,,b" yields [a, b]. The list is cleared in
        // place rather than replaced, so anyone holding getOptions sees the new contents.
        StringTokenizer st = new StringTokenizer(value, ",");
        mOptions.clear();
        while (st.hasMoreTokens()) {
            mOptions.add(st.nextToken());
        }
    }

    @Override
    public boolean hasMeaningfulValue() {
        return true; // all option fields have a meaningful value
    }
    
    @Override
    public ConfigVariable emitConfigVariable() {
        ConfigOptionType optionType = new ConfigOptionType(getOptions());
        ConfigVariableFactory optionFactory = new ConfigOptionFactory("OPTION", optionType);
        // The type and the factory refer to each other; that link is set before the variable is
        // made with null arguments.
        optionType.setFactory(optionFactory);
        return optionFactory.make(null);
    }
}
