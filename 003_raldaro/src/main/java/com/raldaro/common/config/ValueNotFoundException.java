package com.raldaro.common.config;

/**
 * Indicates that a configuration did not contain a value under the
 * expected name.
 */
public class ValueNotFoundException extends RuntimeException
{
    private final String mConfigName;
    private final String mValueName;

    /**
     * Constructs a <code>ValueNotFoundException</code>.
     */
    public ValueNotFoundException(String configName, String valueName)
    {
        // Unchecked, so lookups can fail without declaring it; the message names both the config
        // and the value.
        super("Config '" + configName + "' does not contain " +
               "the value '" + valueName + "'");
        mConfigName = configName;
        // The names are also kept separately, so handlers can use them without parsing the
        // message.
        mValueName = valueName;
    }

    /**
     * Returns the name of the value that was not found.
     */
    public String getValueName()
    {
        return mValueName;
    }

    /**
     * Returns the name of the configuration that did not contain
     * the specified value.
     */
    public String getConfigName()
    {
        return mConfigName;
    }
}
