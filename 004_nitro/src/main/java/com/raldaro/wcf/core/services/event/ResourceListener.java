package com.raldaro.wcf.core.services.event;

import java.util.EventListener;

/**
 * Told when a stored resource is updated or removed.
 */
public interface ResourceListener extends EventListener
{
    void resourceUpdated(ResourceEvent event);

    void resourceRemoved(ResourceEvent event);
}
