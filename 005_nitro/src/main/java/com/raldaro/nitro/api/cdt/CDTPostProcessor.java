/*
 * Hook applied to one canonical node, with a CDTContext supplying environment and factory.
 */
package com.raldaro.nitro.api.cdt;

import com.raldaro.nitro.model.canonical.Node;

public interface CDTPostProcessor {
    void postProcess(Node node, CDTContext context);
}
