/*
 * Reads and validates the federation.config file from the server home and exposes its values: JNDI
 * URLs, topology queries, the topology refresh period, excluded topology types and two optional
 * timing limits. Validation runs in the constructor, so an instance exists only once its values
 * have passed it, and load wraps any failure in IllegalStateException. reload builds a new
 * instance only when forced or when the file is newer than the loaded config, and otherwise
 * returns the instance it was given.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.common.config.AbstractConfigWrapper;
import com.raldaro.common.config.Config;
import com.raldaro.common.config.InvalidConfigException;
import com.raldaro.common.config.InvalidValueException;
import com.raldaro.common.config.ValueNotFoundException;
import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.ClassList;
import com.raldaro.nitro.util.ServerHome;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collection;

/**
 * federation.config reader.
 */
public final class FederationConfig extends AbstractConfigWrapper {
    private static final LogCategory CAT = LogCategory.getInstance(FederationConfig.class);
    
    private static final long MS_IN_SEC = 1000;

    private static final long DEFAULT_MAX_ALARM_UPDATE_DELAY = 50L;
    private static final long DEFAULT_MAX_SYSTEM_TIME_DIFFERENCE = 60000L;

    private static final String KEY_MAX_SYSTEM_TIME_DIFFERENCE = "MaxSystemTimeDifference";
    private static final String KEY_MAX_ALARM_UPDATE_DELAY = "MaxAlarmUpdateDelay";
    private static final String KEY_TOPOLOGY_REFRESH_PERIOD = "TopologyRefreshPeriod";
    private static final String KEY_TOPOLOGY_QUERIES = "TopologyQueries";
    private static final String KEY_EXCLUDED_TYPES_LIST = "ExcludedTopologyTypes";
    private static final String KEY_JNDI_URLS = "JndiURLs";

    private ClassList mExcludedTopologyTypes;

    /**
     * Callers must use the returned reference, which is the same object when nothing changed. A
     * file that fails to parse or validate throws IllegalStateException instead of falling back to
     * the old config.
     */
    static FederationConfig reload(FederationConfig config, boolean force) {
        final File file = config.getWrappedConfig().getFile();
        if (force || (file.lastModified() > config.getWrappedConfig().getLastModified())) {
            config = load(file);
        }
        return config;
    }

    static FederationConfig load() {
        return load(ServerHome.getConfigFile("federation.config"));
    }

    private FederationConfig(Config config) throws InvalidConfigException, FileNotFoundException, InvalidValueException {
        super(config);
        validate();
    }
  
    @Override
    protected void validate() throws InvalidValueException {        
        // JNDI URLs and topology queries must be lists of strings, and the refresh period must be
        // a long of zero or more.
        validateIsList(KEY_JNDI_URLS, String.class);
        
        validateIsList(KEY_TOPOLOGY_QUERIES, String.class);
        validateLongRange(KEY_TOPOLOGY_REFRESH_PERIOD, 0L, Long.MAX_VALUE);

        // Both timing keys are optional. When a key is missing, only a noConfigValue message is
        // logged here, and the getters below use their defaults.
        if (mConfig.containsName(KEY_MAX_ALARM_UPDATE_DELAY)) {
            validateLongRange(KEY_MAX_ALARM_UPDATE_DELAY, 0L, Long.MAX_VALUE);
        } else {
            CAT.log("noConfigValue", new Object[]{KEY_MAX_ALARM_UPDATE_DELAY, String.valueOf(DEFAULT_MAX_ALARM_UPDATE_DELAY)});
        }
        
        if (mConfig.containsName(KEY_MAX_SYSTEM_TIME_DIFFERENCE)) {
            validateLongRange(KEY_MAX_SYSTEM_TIME_DIFFERENCE, 0L, Long.MAX_VALUE);
        } else {
            CAT.log("noConfigValue", new Object[]{KEY_MAX_SYSTEM_TIME_DIFFERENCE, String.valueOf(DEFAULT_MAX_SYSTEM_TIME_DIFFERENCE)});
        }
        
        if (mConfig.containsName(KEY_EXCLUDED_TYPES_LIST)) {
            validateIsClassList(KEY_EXCLUDED_TYPES_LIST);            
            // Excluded types are parsed once here and cached. Without the key the field stays
            // null, which isTopologyTypeExcludedFromSync treats as nothing excluded.
            mExcludedTopologyTypes = mConfig.getClassList(KEY_EXCLUDED_TYPES_LIST, null, false);            
        }

        super.validate();
    }

    public Collection<String> getJndiURLs() {
        return mConfig.getList(KEY_JNDI_URLS);
    }

    public Collection<String> getTopologyQueries() {
        return mConfig.getList(KEY_TOPOLOGY_QUERIES);
    }

    public boolean isTopologyTypeExcludedFromSync(String typeName) {
        return ((mExcludedTopologyTypes != null) && mExcludedTopologyTypes.isClassInList(typeName));
    }

    public long getTopologyRefreshPeriodMillis() {
        // The configured value is in seconds: 30 gives 30000 ms.
        return MS_IN_SEC * mConfig.getLongValue(KEY_TOPOLOGY_REFRESH_PERIOD);
    }
    
    /**
     * Configured in seconds like the refresh period, so the default of 50 gives 50000 ms.
     */
    public long getMaxAlarmUpdateDelayMillis() {
        long cfgValue;
        try {
            cfgValue = mConfig.getLongValue(KEY_MAX_ALARM_UPDATE_DELAY);
        } catch (ValueNotFoundException e) {
            CAT.ignoreException("Value for MaxAlarmUpdateDelayMillis not defined, using default: "
                    + DEFAULT_MAX_ALARM_UPDATE_DELAY, e);
            cfgValue = DEFAULT_MAX_ALARM_UPDATE_DELAY;
        }
        return MS_IN_SEC * cfgValue;
    }
    
    /**
     * Unlike the other timings, this value is returned without conversion, so it is read as
     * milliseconds, and the default 60000 is one minute.
     */
    public long getMaxSystemTimeDifferenceMillis() {
        try {
            return mConfig.getLongValue(KEY_MAX_SYSTEM_TIME_DIFFERENCE);
        } catch (ValueNotFoundException e) {
            CAT.ignoreException("Value for MaxSystemTimeDifference not defined, using default: " + DEFAULT_MAX_SYSTEM_TIME_DIFFERENCE,
                    e);
            return DEFAULT_MAX_SYSTEM_TIME_DIFFERENCE;
        }        
    }
    
    /**
     * Any config or validation error reaches callers as an unchecked IllegalStateException.
     */
    private static FederationConfig load(File configFile) {
        try {
            return new FederationConfig(new Config("FederationConfig", configFile));
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
    
}
