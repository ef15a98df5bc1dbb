package com.raldaro.nitro.service;

/**
 * Nitro tenancy context interface.
 */
public interface TenantInfo {

    /**
     * To be used when the tenant ID is not known.
     */
    public static final int TENANT_ID_UNKNOWN = -2;

    /**
     * To be used when there is no tenant ID needed.
     */
    public static final int TENANT_ID_GLOBAL = -1;

    /**
     * Tenant id for common (non-tenant-specific) objects.
     */
    public static final int TENANT_ID_COMMON = 0;

    /**
     * Tenant id for internal objects.
     */
    public static final int TENANT_ID_INTERNAL = 1;

    /**
     * Return the tenant ID to use.
     * @return the tenant ID
     */
    public int getTenantId();
}
