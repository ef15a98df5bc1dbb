package com.raldaro.nitro.service.topology.provider.wcfsdo;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

import java.util.concurrent.atomic.AtomicLong;

public interface PropertyDerivationServiceMBean extends ValueInterceptor, AbstractNitrogenServiceMBean {
    String getDefaultExpressionType();

    void setDefaultExpressionType(String expressionType);

    Long getDefaultDerivationTimeout();

    void setDefaultDerivationTimeout(Long derivationTimeout);

    AtomicLong getPropertyEvaluationCount();

    AtomicLong getPropertyDerivationCount();

    void addHandler(DerivationHandler handler);

    void removeHandler(DerivationHandler handler);

    /**
     * Timeout used as the re-evaluation period and as the key grouping monitored properties.
     */
    Long getTimeoutDuration(TopologyProperty property);

    /**
     * Save a property derivation result for reuse
     */
    void cacheValue(TopologyObject obj, TopologyProperty prop, SpecificTimeRange timeRange, Object value);

    /**
     * Invalidate cached data of the given object.
     */
    void invalidateValues(TopologyObject obj);

    /**
     * Derive current value.
     *
     * @return derived value, or null if it could not be derived.
     */
    DynamicPropertyValue reevaluatePropertyValue(String objectID, String propertyName);
}
