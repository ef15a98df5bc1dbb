/*
 * Computes a value per topology object, combines values, and supplies a fallback default.
 */
package com.raldaro.nitro.service.monitor;

import com.raldaro.nitro.model.topology.TopologyObject;

public interface TopologyVisitor<T> {
    T visit( TopologyObject object );
    T accumulate( T oldValue, T newValue );
    T getDefaultValue();
}
