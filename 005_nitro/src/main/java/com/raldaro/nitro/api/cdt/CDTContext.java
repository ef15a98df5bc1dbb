/*
 * Context passed to CDTPostProcessor: an untyped environment map plus a canonical factory.
 */
package com.raldaro.nitro.api.cdt;

import com.raldaro.nitro.model.canonical.CanonicalFactory;

import java.util.Map;

public interface CDTContext {
    Map<?, ?> getEnvironment();

    CanonicalFactory getCanonicalFactory();
}
