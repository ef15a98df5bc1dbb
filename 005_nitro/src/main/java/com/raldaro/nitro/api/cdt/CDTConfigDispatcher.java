/*
 * Registry of CDT config consumers keyed by a CDT type string; removal takes the consumer alone,
 * without the type.
 */
package com.raldaro.nitro.api.cdt;

import com.raldaro.nitro.api.CoreService;

@CoreService
public interface CDTConfigDispatcher {
    void addConfigurableComponent(String cdtType, CDTConfigConsumer consumer);

    void removeConfigurableComponent(CDTConfigConsumer consumer);
}
