package com.raldaro.nitro.service.config;

import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;

import java.util.List;

/**
 * Callback for a change to a whole configuration set, delivered as one list rather than one model
 * at a time.
 */
public interface ConfigurationSetChangeListener
{
    /**
     * Notification to all interested parties that the configuration change(s) specified in the provided
     * configs list have been made and is ready to be referenced as the latest changed configuration set.
     *
     * @param configs list of pcm objects that has been saved and
     * ready to be referenced at this point in time.
     */
    void notify(List<PersistableConfigModel> configs);
}
