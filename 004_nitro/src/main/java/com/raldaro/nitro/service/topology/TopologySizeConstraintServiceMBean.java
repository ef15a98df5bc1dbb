package com.raldaro.nitro.service.topology;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

import java.util.Map;

/**
 * Management interface for {@code TopologySizeConstraintService}.
 *
 */
public interface TopologySizeConstraintServiceMBean extends VetoingTopologyChangeListener, AbstractNitrogenServiceMBean
{
    /**
     * Returns the registry variable that defines the maximum number of instances supported by the topology type being
     * watched.
     *
     * @return  Current setting.
     */
    String getMaxInstancesRegVar();

    /**
     * Read only when the service starts and when notifications and changes arrive. Changing it
     * after start leaves the registry subscription state tied to the old name.
     */
    void setMaxInstancesRegVar(String maxInstancesRegVar);

    /**
     * Must run before getNumVetoExceptions, which returns the count captured by this call.
     */
    void prepareServiceabilityMetrics();

    /**
     * Vetoes counted between the last two prepareServiceabilityMetrics calls.
     */
    int getNumVetoExceptions();

    /**
     * A snapshot of the number of veto exceptions and the type objects that triggered them.  The count is reset to
     * zero each time this is requested so that each request represents a distinct time interval.
     *
     * @return  Each type of topology type veto exception and how many occurred in the current interval.
     */
    Map<String,Integer> resetVetoCounts();
}
