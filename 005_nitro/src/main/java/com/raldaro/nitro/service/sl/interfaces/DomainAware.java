package com.raldaro.nitro.service.sl.interfaces;

/**
 * Adds a setter to DomainInfo so the domain name can be changed.
 */
public interface DomainAware extends DomainInfo
{
    /**
     * Set current object domain name.
     * Each object can be associated with only one domain.
     * Domain name should be unique.
     *
     * Example of inheritance:
     * - class com.company is null,
     * - class com.company.database is com.company,
     * - class com.company.database.mysql is com.company.database
     *
     * @param name Domain new name
     * @throws IllegalArgumentException In case if namespace name is null
     */
    void setDomainName( String name ) throws IllegalArgumentException;
}
