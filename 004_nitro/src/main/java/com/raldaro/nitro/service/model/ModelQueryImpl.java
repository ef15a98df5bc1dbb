package com.raldaro.nitro.service.model;

import com.raldaro.nitro.service.sl.interfaces.model.ModelQuery;

public abstract class ModelQueryImpl
		extends PropertyFormulaImpl
		implements ModelQuery
{
	public abstract String getTopologyQuery();
	
	/**
	 * A query's versioning state is only its id, cleared directly so that a managed query can be reset too.
	 */
	protected void clearVersioningInfo(){  mId = null;  }

	// ------------- ADDITIONAL METHODS ADDED BY JiBX ---------------

	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
}
