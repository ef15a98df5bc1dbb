/*
 * Callback that receives one persistable configuration model when a configuration change is
 * reported.
 */
package com.raldaro.nitro.service.config;

import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;

public interface ConfigurationChangeListener
{
    void notify(PersistableConfigModel model);
}
