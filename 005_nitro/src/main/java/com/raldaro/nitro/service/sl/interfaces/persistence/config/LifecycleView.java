/*
 * Combines the entity and version accessors it extends with string id and name getters.
 */
package com.raldaro.nitro.service.sl.interfaces.persistence.config;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.VersionInfo;

public interface LifecycleView
	extends EntityInfo, VersionInfo
{
	String getId();
	String getName();


}
