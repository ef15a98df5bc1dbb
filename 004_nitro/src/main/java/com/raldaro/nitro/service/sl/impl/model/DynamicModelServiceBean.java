/*
 * Service-layer wrapper whose operation methods forward directly to the injected
 * DynamicModelServiceMBean: processing topology object sets, creating association, constant-value
 * and query objects, and loading, editing, saving and deleting model associations. It holds no
 * state besides the MBean reference, which must be set through setDynamicModelService before any
 * call. The delete and save methods are marked @Auditable; the read and create methods are not.
 */
package com.raldaro.nitro.service.sl.impl.model;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.model.DynamicModelServiceMBean;
import com.raldaro.nitro.service.sl.aop.Auditable;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;
import com.raldaro.nitro.service.sl.interfaces.model.ConstantValue;
import com.raldaro.nitro.service.sl.interfaces.model.CriteriaQuery;
import com.raldaro.nitro.service.sl.interfaces.model.IDynamicModelService;
import com.raldaro.nitro.service.sl.interfaces.model.InstanceSpecificQuery;
import com.raldaro.nitro.service.sl.interfaces.model.ModelAssociation;
import com.raldaro.nitro.service.sl.interfaces.model.TopologyQuery;

import java.util.Collection;
import java.util.Set;

public class DynamicModelServiceBean implements IDynamicModelService {
	
	private DynamicModelServiceMBean mDynamicModelService;
	
	

	public DynamicModelServiceMBean getDynamicModelService() {
		return this.mDynamicModelService;
	}

	public void setDynamicModelService(DynamicModelServiceMBean dynamicModelService) {
		this.mDynamicModelService = dynamicModelService;
	}

	public void processTopologyObjects(Set<TopologyObject> toset) {
		mDynamicModelService.processTopologyObjects(toset);
	}

	/**
	 * Factory calls: the MBean builds the object and this class keeps no reference to it.
	 */
	public ModelAssociation createModelAssociation() {
		return mDynamicModelService.createModelAssociation();
	}
	
	public ConstantValue createConstantValue() {
		return mDynamicModelService.createConstantValue();
	}

	public CriteriaQuery createCriteriaQuery() {
		return mDynamicModelService.createCriteriaQuery();
	}
	
	public TopologyQuery createTopologyQuery() {
		return mDynamicModelService.createTopologyQuery();
	}

	public InstanceSpecificQuery createInstanceSpecificQuery() {
		return mDynamicModelService.createInstanceSpecificQuery();
	}

	/**
	 * Two delete overloads, one taking the association object and one its ID string; each goes
	 * straight to the matching MBean overload.
	 */
	@Auditable
    public void deleteModelAssociation(ModelAssociation association) {
		mDynamicModelService.deleteModelAssociation(association);
	}


	@Auditable
    public void deleteModelAssociation(String id) {
		mDynamicModelService.deleteModelAssociation(id);
		
	}

	/**
	 * Forwards the ID as given; what editing means and what happens for an unknown ID are decided
	 * by the MBean.
	 */
	public ModelAssociation editModelAssociation(String id) {
		return mDynamicModelService.editModelAssociation(id);
	}

	public Collection<ModelAssociation> getAllModelAssociations() {
		return mDynamicModelService.getAllModelAssociations();
	}

	public ModelAssociation getModelAssociation(String id) {
		return mDynamicModelService.getModelAssociation(id);
	}

	@Auditable
    public ModelAssociation saveModelAssociation(ModelAssociation association) {
		return mDynamicModelService.saveModelAssociation(association);
	}

	/**
	 * The only method here declaring ServiceLayerException; it comes from the MBean's getByID and
	 * passes through unwrapped.
	 */
	public EntityInfo getByID(String id) throws ServiceLayerException {
		return mDynamicModelService.getByID(id);
	}
}
