package com.raldaro.nitro.service.config;

import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;

import java.util.List;

/**
 * The ConfigurationChangeListenerAdapter is a ConfigurationSetChangeListener
 * that makes it possible to register ConfigurationChangeListeners and have
 * them receive the set of notifications that occurred without changing the
 * ConfigurationChangeListener interface. The new set of configurations is passed
 * to the underlying ConfigurationChangeListener.  If more than one configuration
 * is sent, the order is not guaranteed and restarting depends on the configuration
 * element.
 * 
 * @see com.raldaro.nitro.service.config.ConfigurationChangeListener
 */

public class ConfigurationChangeListenerAdapter implements ConfigurationSetChangeListener {

    /**
     * Every notification from this adapter goes to this one listener.
     */
    private ConfigurationChangeListener mListener;

    /**
     * Set up the configuration listener adapter to make sure that the underlying
     * ConfigurationChangeListener will get the complete set of configuration
     * notifications even if it is not a notification for the
     * ConfigurationSetChangeListener Interface.
     *
     * @param listener The ConfigurationChangeListener to receive notifications.
     */
    public ConfigurationChangeListenerAdapter(ConfigurationChangeListener listener) {
        mListener = listener;
    }

    /**
     * Notify the Underlying Configuration Change Listener et the configuration
     * one at a time.
     * @param configs The set of configurations changed to notify.
     */
    public void notify(List<PersistableConfigModel> configs) {
        // Each config goes to the listener in list order, one call per element; an empty list
        // sends nothing.
        for (PersistableConfigModel config : configs)
            mListener.notify(config);
    }
}
