package com.raldaro.nitro.service.config.model.common.factory;

import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

/**
 * A simple Factory to return Simple factories.
 *
 */
public class ConfigVariableSimpleFactoryFactory {

    /**
     * Make string factory.
     *
     * @return ConfigVariableSimpleTypeFactory
     */
    public static ConfigVariableSimpleTypeFactory makeStringFactory() {
        // Uses -1 as the maximum size, the same value the default string factory uses.
        return makeStringFactory("String", -1);
    }

    /**
     * Make string factory.
     *
     * @param name String
     * @return ConfigVariableSimpleTypeFactory
     */
    public static ConfigVariableSimpleTypeFactory makeStringFactory(String name) {
        return makeStringFactory(name, -1);
    }

    /**
     * Make string factory.
     *
     * @param maxSize int
     * @return ConfigVariableSimpleTypeFactory
     */
    public static ConfigVariableSimpleTypeFactory makeStringFactory(int maxSize) {
        return makeStringFactory("String", maxSize);
    }

    /**
     * Make string factory.
     *
     * @param name String
     * @param maxSize int
     * @return ConfigVariableSimpleTypeFactory
     */
    public static ConfigVariableSimpleTypeFactory makeStringFactory(String name, int maxSize) {
        // Every factory built through these helpers has field type STRING, whatever its name.
        return new ConfigStringFactory(name, maxSize, ConfigFieldType.STRING);
    }

    /**
     * Make.
     *
     * @param fieldType ConfigFieldType
     * @return the config variable simple type factory, or null for types without a simple factory
     */
    public static ConfigVariableSimpleTypeFactory make(ConfigFieldType fieldType) {
        // LABEL, TITLE and TEXT_AREA share the string factory; INTEGER and FLOAT share the number factory,
        // which keeps the given type.
        switch (fieldType) {
        case STRING:
        case LABEL:
        case TITLE:
        case TEXT_AREA:
            return new ConfigStringFactory(fieldType);
        case BOOLEAN:
            return new ConfigBooleanFactory(false);
        case INTEGER:
        case FLOAT:
            return new ConfigNumberFactory(fieldType);
        // Differs from BOOLEAN only in the integral flag on the variables it produces.
        case INTEGRAL_BOOLEAN:
            return new ConfigBooleanFactory(true);
        case CLOB:
            return new ConfigClobFactory();
        default:
            break;
        }
        // Any type not listed above returns null, so callers must check the result.
        return null;
    }
}
