/*
 * Immutable bag of version properties and feature flags exchanged between federated servers, built
 * only through the two factories. createCurrent describes this build with every feature flag on,
 * and createDefault describes peers too old to report a version. Callers test capabilities with
 * isFeatureSupported rather than by comparing version strings.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.nitro.util.ServerVersion;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** 
 * Contains version info exchanged between federated servers.
 * This data is immutable.
 */ 
public final class FederationVersion implements Serializable {
    
    private static final long serialVersionUID = 1L;

    /**
     * API version assumed for peers that cannot report one.
     */
    public static final String API_VERSION_INITIAL = "1";
    public static final String API_VERSION_CURRENT = "11";
    
    /**
     * Keys for the two String values; the feature keys below map to Boolean.
     */
    public static final String API_VERSION_PROP = "federation.api.version";
    public static final String SERVER_VERSION_PROP = "federation.server.version";
    
    public static final String FEATURE_ALARM_UPDATE = "federation.feature.alarm.update";
    public static final String FEATURE_CURRENT_TIME = "federation.feature.current.time.retrieval";
    public static final String FEATURE_TIMEBASED_TOPOLOGY_SECTION = "federation.feature.timebased.topology.section";
    public static final String FEATURE_PROP_DERIVATION = "federation.feature.property.derivation";
    public static final String FEATURE_DATA_PRESENCE_CHECK = "federation.feature.data.presence.check";
    public static final String FEATURE_SERVER_INFO = "federation.feature.server.info.retrieval";
    public static final String FEATURE_HA_PRIMARY_CHECK = "federation.feature.ha.primary.check";
    public static final String FEATURE_JNP_PORTS = "federation.feature.jnp.ports";
    public static final String FEATURE_ALARM_ANNOTATIONS = "federation.feature.alarm.annotations";
    public static final String FEATURE_ALARM_CHAINS = "federation.feature.alarm.chains";
    
    /**
     * The map is wrapped unmodifiable, and each factory keeps no reference to the HashMap it
     * passes in, so the contents cannot change after construction.
     */
    private final Map<String,Object> mProperties;
    
    private FederationVersion(Map<String,Object> properties) {
        mProperties = Collections.unmodifiableMap(properties);
    }
    
    public static FederationVersion createCurrent() {
        Map<String,Object> properties = new HashMap<String,Object>(3);
        properties.put(API_VERSION_PROP, API_VERSION_CURRENT);
        properties.put(SERVER_VERSION_PROP, ServerVersion.CURRENT.getVersion());
        
        properties.put(FEATURE_ALARM_UPDATE, Boolean.TRUE);
        properties.put(FEATURE_CURRENT_TIME, Boolean.TRUE);
        properties.put(FEATURE_TIMEBASED_TOPOLOGY_SECTION, Boolean.TRUE);
        properties.put(FEATURE_PROP_DERIVATION, Boolean.TRUE);
        properties.put(FEATURE_DATA_PRESENCE_CHECK, Boolean.TRUE);
        properties.put(FEATURE_SERVER_INFO, Boolean.TRUE);
        properties.put(FEATURE_HA_PRIMARY_CHECK, Boolean.TRUE);
        properties.put(FEATURE_JNP_PORTS, Boolean.TRUE);
        properties.put(FEATURE_ALARM_ANNOTATIONS, Boolean.TRUE);
        properties.put(FEATURE_ALARM_CHAINS, Boolean.TRUE);
        
        return new FederationVersion(properties);
    }
    
    public static FederationVersion createDefault() {
        // Holds no feature keys, so isFeatureSupported is false for every feature of a default
        // peer.
        Map<String,Object> properties = new HashMap<String,Object>(2);
        properties.put(API_VERSION_PROP, API_VERSION_INITIAL);
        properties.put(SERVER_VERSION_PROP, "[unknown]");
        
        return new FederationVersion(properties);
    }
    
    public String getFederationApiVersion() {
        return (String)mProperties.get(API_VERSION_PROP);
    }
    
    public String getServerVersion() {
        return (String)mProperties.get(SERVER_VERSION_PROP);
    }

    public boolean isFeatureSupported(String featureName) {
        // An absent key counts as unsupported: on a default version, get returns null for
        // FEATURE_CURRENT_TIME and the result is false. Only feature keys may be passed, because
        // the two version keys hold Strings and would fail the Boolean cast.
        Boolean flag = (Boolean)mProperties.get(featureName);
        return (flag != null && flag.booleanValue());
    }

}
