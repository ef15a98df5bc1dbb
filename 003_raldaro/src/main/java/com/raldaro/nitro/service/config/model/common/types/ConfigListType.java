/*
 * Describes a list-valued config type with field type LIST. It holds an optional label type, the
 * element value type and its own copy of the item factories. The no-argument constructor leaves
 * both types null and starts with an empty factory list.
 */
package com.raldaro.nitro.service.config.model.common.types;

import com.raldaro.nitro.service.config.model.common.factory.ConfigVariableFactory;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

import java.util.ArrayList;
import java.util.List;

public class ConfigListType extends ConfigType {

    private ConfigType mValueType;
    private ConfigType mLabelType;
    private ArrayList<ConfigVariableFactory> mItemFactories;

    public ConfigListType() {
        this(null, null, new ArrayList<ConfigVariableFactory>());
    }

    public ConfigListType(ConfigType labelType, ConfigType valueType, List<ConfigVariableFactory> itemFactories) {
        super(ConfigFieldType.LIST);
        mLabelType = labelType;
        setTypeOfList(valueType);
        setItemFactories(itemFactories);
    }

    public void setTypeOfList(ConfigType typeOfList) {
        mValueType = typeOfList;
    }

    public ConfigType getLabelType() {
        return mLabelType;
    }

    public ConfigType getTypeOfList() {
        return mValueType;
    }

    /**
     * Returns the stored copy itself, so changes made through it alter this type.
     */
    public List<ConfigVariableFactory> getItemFactories() {
        return mItemFactories;
    }

    public void setItemFactories(List<ConfigVariableFactory> factories) {
        // Copies the given list, so later changes to the caller's list do not reach this type; a
        // null argument makes the ArrayList constructor throw NullPointerException.
        mItemFactories = new ArrayList<ConfigVariableFactory>(factories);
    }
}
