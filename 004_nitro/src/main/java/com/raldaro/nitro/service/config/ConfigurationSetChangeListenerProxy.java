package com.raldaro.nitro.service.config;

import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;

import java.util.List;

/**
 * Configuration Service uses a proxy for callbacks so that the config service
 * can enforce request interests through simple string comparison.  This
 * <b>prevents the need to modify all callback entities if a namespace knownName
 * changed</b>.
 * <p/>
 * The proxies are used to define a specific interest of another entity.
 * The receiver uses the knownNames as comparison constructs.  The adapter name
 * and agent type are required; a null agent instance name denotes open interest
 * in all instances of the agent type.
 *
 * @see ConfigurationSetChangeListener
 */
public class ConfigurationSetChangeListenerProxy implements ConfigurationSetChangeListener {
    private final ConfigurationSetChangeListener mListener;
    private final String mAdapterName;
    private final String mAgentType;
    private final String mAgentInstanceName;

    /**
     * Creates a proxy that forwards notifications to the given listener.
     *
     * @param listener          the listener receiving the notifications
     * @param adapterName       the adapter of interest, not null
     * @param agentTypeName     the agent type of interest, not null
     * @param agentInstanceName the agent instance of interest, or null
     */
    public ConfigurationSetChangeListenerProxy(ConfigurationSetChangeListener listener,
                                               String adapterName,
                                               String agentTypeName,
                                               String agentInstanceName) {
        // These asserts run only when the JVM has assertions enabled; otherwise a null adapter or
        // type is kept here and hashCode later throws a NullPointerException.
        assert (adapterName != null);
        assert (agentTypeName != null);

        mListener = listener;
        mAdapterName = adapterName;
        mAgentType = agentTypeName;
        mAgentInstanceName = agentInstanceName;
    }

    public String getAdapterName() {
        return mAdapterName;
    }

    public String getAgentType() {
        return mAgentType;
    }

    public String getAgentInstanceName() {
        return mAgentInstanceName;
    }

    /**
     * Passes the whole list to the wrapped listener without filtering, so any interest filtering
     * has to happen before this call.
     */
    public void notify(List<PersistableConfigModel> configs) {
        mListener.notify(configs);
    }

    /**
     * The wrapped listener is not compared, so two proxies with the same adapter, type and
     * instance are equal even when they wrap different listeners.
     */
    public boolean equals(Object other) {
        if (other == this)
            return true;

        if (other != null && other instanceof ConfigurationSetChangeListenerProxy) {
            ConfigurationSetChangeListenerProxy otherProxy = (ConfigurationSetChangeListenerProxy) other;

            return sameStrings(this.getAdapterName(), otherProxy.getAdapterName())
                    && sameStrings(this.getAgentType(), otherProxy.getAgentType())
                    && sameStrings(this.getAgentInstanceName(), otherProxy.getAgentInstanceName());
        }

        return false;
    }

    private static boolean sameStrings(String s1, String s2) {
        // Two nulls count as equal, so proxies with a null instance name match each other.
        return s1 == s2 || s1 != null && s1.equals(s2);
    }

    public int hashCode() {
        // Uses the same fields as equals and skips a null instance name, so equal proxies always
        // get the same hash.
        int hashCode = mAdapterName.hashCode() ^ mAgentType.hashCode();
        if (mAgentInstanceName != null)
            hashCode ^= mAgentInstanceName.hashCode();

        return hashCode;
    }
}
