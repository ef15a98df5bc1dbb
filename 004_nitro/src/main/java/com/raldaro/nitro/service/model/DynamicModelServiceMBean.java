/*
 * Management interface for a dynamic model service that joins the base service interface,
 * IDynamicModelService and DeploymentSupport. It adds a default delay setting and counts of active
 * and pending model associations. It also adds operations to import an association and to deploy,
 * undeploy, clean-undeploy and import objects identified by id, application and category.
 */
package com.raldaro.nitro.service.model;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.DeploymentSupportException;
import com.raldaro.nitro.service.sl.interfaces.model.IDynamicModelService;
import com.raldaro.nitro.service.sl.interfaces.model.ModelAssociation;

public interface DynamicModelServiceMBean extends AbstractNitrogenServiceMBean, IDynamicModelService, DeploymentSupport
{
	int getDefaultDelay();
	void setDefaultDelay(int delay);
	int getNumModelAssociations();
	int getNumPendingModelAssociations();
	ModelAssociation importAssocation(ModelAssociation association);
	void deployObject(Object object, String id, String application, String category) throws DeploymentSupportException;
	void undeployObject(Object object, String id, String application, String category, boolean force) throws DeploymentSupportException;
	void undeployObjectClean(Object object, String id, String application, String category) throws DeploymentSupportException;
	void importObject(Object object, String id) throws DeploymentSupportException;
}
