package com.raldaro.nitro.service.sl.interfaces;

/**
 * Read-only view of the domain that the current namespace belongs to.
 */
public interface DomainInfo
{
    /**
     * Get associated domain name by current namespace.
     * In case if current namespace does not belong to any existing domain,
     * this method returns null.
     *
     * @return Domain name or null
     */
    String getDomainName();
}
