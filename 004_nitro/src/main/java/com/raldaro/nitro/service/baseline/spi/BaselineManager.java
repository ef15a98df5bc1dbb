/*
 * Declares the two calls for adding or removing a BaselineEngine; how engines are kept is left to
 * implementations.
 */
package com.raldaro.nitro.service.baseline.spi;

import com.raldaro.nitro.extension.baseline.engine.BaselineEngine;

public interface BaselineManager {

    public void unregisterBaselineEngine(BaselineEngine engine);

    public void registerBaselineEngine(BaselineEngine engine);

}
