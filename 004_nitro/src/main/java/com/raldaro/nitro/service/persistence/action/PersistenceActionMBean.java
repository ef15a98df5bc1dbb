package com.raldaro.nitro.service.persistence.action;

import com.raldaro.nitro.service.action.api.BaseActionMBean;

/**
 * <p>MBean interface for interacting with a Persistence Action</p>
 *
 */
public interface PersistenceActionMBean extends BaseActionMBean
{
	// no methods
}
