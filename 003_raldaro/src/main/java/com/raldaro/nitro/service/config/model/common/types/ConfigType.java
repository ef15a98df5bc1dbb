/*
 * Base config type that pairs a ConfigFieldType code with an ordered list of value factories, and
 * holds shared simple types built in the static block. Factories enter through addFactory, which
 * ignores null and switches the stored code to UNION once a second factory is present.
 * getFieldType also reports UNION whenever more than one factory exists. setFactories and
 * setFactory replace the list, and getFactory reads its first entry.
 */
package com.raldaro.nitro.service.config.model.common.types;

import com.raldaro.nitro.service.config.model.common.factory.ConfigVariableFactory;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

import java.util.LinkedList;
import java.util.List;

public class ConfigType {
    public static final ConfigType sBoolean;
    public static final ConfigType sInteger;
    public static final ConfigType sFloat;
    public static final ConfigType sLabel;
    public static final ConfigType sTitle;
    public static final ConfigType sString;
    public static final ConfigType sTextArea;
    public static final ConfigType sIntegralBoolean;

    static {
        // Each shared instance is a ConfigSimpleType whose constructor registers its own factory.
        // Variables such as ConfigBoolean and ConfigLabel point at these same objects, so calling
        // addFactory or setFieldType on one changes it for every holder.
        sBoolean = new ConfigSimpleType(ConfigFieldType.BOOLEAN);
        sInteger = new ConfigSimpleType(ConfigFieldType.INTEGER);
        sFloat = new ConfigSimpleType(ConfigFieldType.FLOAT);

        sLabel = new ConfigSimpleType(ConfigFieldType.LABEL);
        sTitle = new ConfigSimpleType(ConfigFieldType.TITLE);
        sString = new ConfigSimpleType(ConfigFieldType.STRING);
        sTextArea = new ConfigSimpleType(ConfigFieldType.TEXT_AREA);

        sIntegralBoolean = new ConfigSimpleType(ConfigFieldType.INTEGRAL_BOOLEAN);
    }

    private ConfigFieldType mFieldType;
    private LinkedList<ConfigVariableFactory> mConfigValueFactories;

    private ConfigType() {
        this(ConfigFieldType.UNKNOWN);
    }

    public ConfigType(ConfigFieldType fieldType) {
        setFieldType(fieldType);
        mConfigValueFactories = new LinkedList<ConfigVariableFactory>();
    }

    public ConfigFieldType getFieldType() {
        // Example: with two factories this returns UNION whatever code is stored.
        return getFactories().size() > 1 ? ConfigFieldType.UNION : mFieldType;
    }

    protected void setFieldType(ConfigFieldType fieldType) {
        mFieldType = fieldType;
    }

    public List<ConfigVariableFactory> getFactories() {
        return mConfigValueFactories;
    }

    public ConfigType setFactories(List<ConfigVariableFactory> factories) {
        mConfigValueFactories.clear();
        // Null entries are skipped by addFactory; a null list throws NullPointerException when
        // iterated, after the old list has already been cleared.
        for (ConfigVariableFactory factory : factories) {
            addFactory(factory);
        }
        return this;
    }

    public ConfigType setFactory(ConfigVariableFactory factory) {
        // A null factory leaves the existing list untouched instead of clearing it.
        if (null != factory) {
            mConfigValueFactories.clear();
            addFactory(factory);
        }
        return this;
    }

    public ConfigType addFactory(ConfigVariableFactory factory) {
        if (null != factory) {
            getFactories().add(factory);
            // Example: a ConfigSimpleType(INTEGER) that registered one factory at construction
            // gets a second here, so the size becomes 2 and the stored code becomes UNION.
            if (getFactories().size() > 1) {
                setFieldType(ConfigFieldType.UNION);
            }
        }
        return this;
    }

    public ConfigVariableFactory getFactory() {
        // Throws IndexOutOfBoundsException when no factory has been added.
        return getFactories().get(0);
    }
}
