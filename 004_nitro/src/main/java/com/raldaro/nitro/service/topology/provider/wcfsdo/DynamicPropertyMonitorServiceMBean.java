package com.raldaro.nitro.service.topology.provider.wcfsdo;

import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.bean.CanonicalFactoryServiceMBean;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.scheduler.Scheduler;
import com.raldaro.nitro.service.topology.DynamicPropertyMonitor;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;

/**
 * Service that manages and monitors dynamic property observers' registration and subscription.
 * Monitored properties are re-evaluated periodically and observers are notified when a value changes.
 */
public interface DynamicPropertyMonitorServiceMBean extends DynamicPropertyMonitor, AbstractNitrogenServiceMBean {
    /**
     * Service that supplies timeouts and re-evaluates property values for monitored subscriptions.
     */
    PropertyDerivationServiceMBean getPropertyDerivationService();

    void setPropertyDerivationService(PropertyDerivationServiceMBean propertyDerivationService);

    void setCanonicalFactoryService(CanonicalFactoryServiceMBean canonicalFactoryService);

    Scheduler getScheduler();

    void setScheduler(Scheduler scheduler);

    UtilityThreadPoolServiceMBean getThreadPool();

    void setThreadPool(UtilityThreadPoolServiceMBean threadPool);

    /**
     * Returns the snapshot built by the last prepareServiceabilityMetrics call, or null before the
     * first one.
     */
    MetricSummary getPropertyEvaluationTime();

    /**
     * Re-evaluates monitored properties with a specified re-evaluation period.
     *
     * @param derivationTimeout re-evaluation period.
     *
     * @return number of re-evaluated properties.
     */
    int reevaluateProperties(long derivationTimeout);

    /**
     * Calculate metrics.
     */
    void prepareServiceabilityMetrics();
}
