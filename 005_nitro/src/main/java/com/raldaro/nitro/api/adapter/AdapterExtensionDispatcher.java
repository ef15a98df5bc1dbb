/*
 * Registry of deployment handlers keyed by a component type string; removal identifies the
 * registration by handler alone, without the type.
 */
package com.raldaro.nitro.api.adapter;

import com.raldaro.nitro.api.CoreService;

@CoreService
public interface AdapterExtensionDispatcher {

    void addConfigurableComponent(String configurableComponentType, AdapterExtensionHandler handler);

    void removeConfigurableComponent(AdapterExtensionHandler handler);
}
