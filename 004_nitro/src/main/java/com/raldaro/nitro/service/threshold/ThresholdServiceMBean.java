/*
 * Declares the management interface of the threshold service, joining the base service MBean, the
 * threshold service contract and deployment support, and adds threshold lookups by id, by id and
 * time, and version changes over a date range, deploy, undeploy, clean undeploy and import of
 * objects, each declaring DeploymentSupportException, and a mapping from a topology property to
 * its TopologyType.
 */
package com.raldaro.nitro.service.threshold;

import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.DeploymentSupportException;
import com.raldaro.nitro.service.sl.interfaces.threshold.IThresholdService;
import com.raldaro.nitro.service.sl.interfaces.threshold.Threshold;

import java.util.Date;
import java.util.List;

public interface ThresholdServiceMBean extends AbstractNitrogenServiceMBean, IThresholdService, DeploymentSupport {
    public Threshold getThresholdVersion(String id);

    public Threshold getThreshold(String id, Date time);

    public List<Threshold> getVersionChanges(String id, Date start, Date end);

    public void deployObject(final Object source, final String type, final String document, final String destination) throws DeploymentSupportException;

    /**
     * Has the same parameters as undeployObjectClean plus the trailing boolean flag.
     */
    public void undeployObject(final Object source, final String type, final String document, final String failed, final boolean always) throws DeploymentSupportException;

    public void undeployObjectClean(final Object source, final String type, final String document, final String failed) throws DeploymentSupportException;

    public void importObject(final Object object, final String reason) throws DeploymentSupportException;

    public TopologyType getEnumType(final TopologyProperty property);
}
