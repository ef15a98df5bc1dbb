package com.raldaro.nitro.service.sl.interfaces.security.tenant;

import com.raldaro.nitro.service.sl.interfaces.ForgeService;

import java.util.concurrent.Callable;

/**
 * Registered under this service name, so renaming the name value changes how callers locate the
 * service.
 */
@ForgeService(name = "TenantManager")
public interface TenantManager 
{
    Iterable<? extends Tenant> getAllTenants();
    /**
     * Overloaded with the String lookup below, so a call must pass an int to resolve here rather
     * than the unique id.
     */
    Tenant getTenant(int id);
    Tenant getTenant(String uniqueId);
    /**
     * The arguments are the unique id and the display name, in that order.
     */
    Tenant createTenant(String tenantUid, String tenantName);

    /**
     * Run the specified task as the given tenant.
     * 
     * @param tenant tenant to use for task
     * @param task task to run
     * @return task result
     */
    <T> T runAs(Tenant tenant, Callable<T> task);
}
