package com.raldaro.common.util;

import java.util.Properties;

/**
 * This class provides convenience methods which encapsulate accesses to the System Properties.
 */
public final class SystemProperties {

    private SystemProperties() {
        /* Cannot be instantiated */
    }

    private final static Object SYNCH = new Object();

    /**
     * Stays null until init(); until then every lookup goes to System.getProperties() directly.
     */
    private static Properties sCachedProperties = null;

    /**
     * Initialize this class by caching the System Properties reference.
     */
    public static void init() {
        synchronized (SYNCH) {
            // init() is meant to run once; ParamChecker is given the current cache, which is null
            // before the first call.
            ParamChecker.isNull(sCachedProperties);
            // The reference is stored, not a copy, so later System.setProperty calls are still
            // seen.
            sCachedProperties = System.getProperties();
        }
    }

    /**
     * Gets a copy of the System Properties object.
     * @return a copy of System Properties object.
     */
    public static Properties getProperties() {
        Properties copy = new Properties();
        synchronized (SYNCH) {
            // The copy is made under the lock so that set() cannot change the map during putAll.
            copy.putAll(getPropertiesInternal());
        }
        return copy;
    }

    /**
     * Gets the internal version of SystemProperties reference.
     * If this method is called before init() initialized the SystemProperties reference,
     * the System.getProperties() result is returned.
     * @return Properties reference
     */
    private static Properties getPropertiesInternal() {
        synchronized (SYNCH) {
            if (sCachedProperties == null) {
                return System.getProperties();
            } else {
                return sCachedProperties;
            }
        }
    }

    /**
     * Wrapper for 1-arg getProperty().
     * @param key the property key to obtain the value for
     * @return the property value
     */
    public static String get(String key) {
        // This returns null when the key is absent. It does not take SYNCH itself, but Properties
        // methods are synchronized.
        return getPropertiesInternal().getProperty(key);
    }

    /**
     * Wrapper for 2-arg getProperty().
     * @param key          see java.lang.System#getProperty
     * @param defaultValue see java.lang.System#getProperty
     * @return see java.lang.System#getProperty
     */
    public static String get(String key, String defaultValue) {
        return getPropertiesInternal().getProperty(key, defaultValue);
    }

    /**
     * Wrapper for setProperty().
     * @param key   see java.lang.System#setProperty
     * @param value see java.lang.System#setProperty
     */
    public static void set(String key, String value) {
        synchronized (SYNCH) {
            // Writes through to the cached System Properties object, so the change is visible to
            // System.getProperty.
            getPropertiesInternal().setProperty(key, value);
        }
    }

}
