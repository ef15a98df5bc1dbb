/*
 * Contract for fetching a set of EntityInfo objects from a query fragment string.
 */
package com.raldaro.nitro.service.sl.impl;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;

import java.util.Set;

public interface EntityInfoQuerySupport {
	
	
	public Set<EntityInfo> queryInfo(String querySqlPart);
}
