package com.raldaro.nitro.service.sl.interfaces.persistence.config;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.VersionInfo;

/**
 * Describes public interface for lifecycle object.
 */
 public interface LifecycleView extends EntityInfo, VersionInfo {

    /**
     * Gets the lifecycle id.
     *
     * @return the lifecycle id
     */
    String getId();

    /**
     * Gets the lifecycle name.
     *
     * @return the lifecycle name
     */
    String getName();
}
