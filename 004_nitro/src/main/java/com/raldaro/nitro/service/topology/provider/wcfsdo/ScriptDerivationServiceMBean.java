/*
 * Management interface for a derivation handler whose expression type is configurable.
 */
package com.raldaro.nitro.service.topology.provider.wcfsdo;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

public interface ScriptDerivationServiceMBean extends AbstractNitrogenServiceMBean, DerivationHandler {
    void setExpressionType(String expressionType);
}
