package com.raldaro.nitro.service.sl.interfaces.criterion;

/**
 * This interface defines an order specification for the Service Layer, much like a Hibernate order object.
 * For simplicity and to reduce the dependency on Hibernate, it does not implement or extend the Hibernate
 * order object directly.
 * 
 */
public interface SLOrder {

    /**
     * Ignore case for this order.
     * 
     * @return this order specification.
     */
    SLOrder ignoreCase();

    /**
     * Check is this order is ascending.
     * 
     * @return <code>true</code> if the order is ascending, <code>false</code> otherwise.
     */
    boolean isAscending();

    /**
     * Get the property name associated with this order.
     * 
     * @return property name
     */
    String getPropertyName();

    /**
     * Check is this order is case-insensitive.
     * 
     * @return <code>true</code> if the order is case-insensitive, <code>false</code> otherwise.
     */
    boolean isIgnoreCase();
}
