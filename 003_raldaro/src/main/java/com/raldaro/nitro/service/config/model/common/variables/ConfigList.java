/*
 * List variable typed by a ConfigListType that holds ordered items, each an optional string label
 * paired with a value variable. It is marked initialized on construction even while empty. When
 * the list type's label type is a union, the caller records the actual label field type with
 * setLabelConfigTypeCode, and getLabelConfigFieldType reports that choice.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.types.ConfigListType;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

import java.util.ArrayList;
import java.util.List;

public class ConfigList extends ConfigVariable {
    private ArrayList<ConfigListItem> mList;
    private ConfigFieldType mUnionChoiceLabelType;

    private ConfigList() {
        this(null);
    }

    public ConfigList(ConfigListType configType) {
        mUnionChoiceLabelType = ConfigFieldType.UNKNOWN;
        setConfigType(configType);
        mList = new ArrayList<ConfigListItem>();
        setInitialized();
        setConfigFieldType(ConfigFieldType.LIST);
    }

    public List<ConfigListItem> getList() {
        return mList;
    }

    public void addNewItem(ConfigVariable newItem) {
        // Adds the item without a label.
        addNewItem(null, newItem);
    }

    public void addNewItem(ConfigString label, ConfigVariable newItem) {
        getList().add(new ConfigListItem(label, newItem));
    }

    public ConfigFieldType getLabelConfigFieldType() {
        // The cast throws ClassCastException if the config type is not a ConfigListType, and the
        // next line throws NullPointerException if the list type has no label type.
        ConfigListType listType = (ConfigListType)getConfigType();
        ConfigFieldType labelFieldType = listType.getLabelType().getFieldType();
        if (labelFieldType == ConfigFieldType.UNION) {
            // Yields UNKNOWN if no choice was recorded.
            labelFieldType = mUnionChoiceLabelType;
        }

        return labelFieldType;
    }

    public ConfigList setLabelConfigTypeCode(ConfigFieldType configTypeCode) {
        mUnionChoiceLabelType = configTypeCode;
        return this;
    }
}
