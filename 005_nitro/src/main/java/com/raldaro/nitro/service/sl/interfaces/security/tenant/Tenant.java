/*
 * Read-only view of a tenant: numeric id, unique string id, name, description.
 */
package com.raldaro.nitro.service.sl.interfaces.security.tenant;

public interface Tenant {

	int getId();
	String getUniqueId();
	String getName();
	String getDescription();
	
}
