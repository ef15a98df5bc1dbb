package com.raldaro.nitro.service.sl.interfaces.persistence.config;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.VersionInfo;

/**
 * A Schema represent a schema that an Observation Store persistence policy can be persisted to.  A Schema will only work with a particular underlying Observation Store database model, and is the top level component of this.
 */
public interface SchemaView extends EntityInfo, VersionInfo {

	/**
	 * Paired with getName; both come from the read-only view that Schema extends.
	 */
	String getId();
	
	String getName();
	
}
