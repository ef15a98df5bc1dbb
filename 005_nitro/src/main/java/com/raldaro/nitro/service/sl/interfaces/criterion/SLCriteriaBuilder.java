package com.raldaro.nitro.service.sl.interfaces.criterion;

/**
 * This interface provides easy access to the objects required to build a query criteria.
 * 
 */
public interface SLCriteriaBuilder {

    /**
     * Get a new criteria object to build.
     * 
     * @return criteria
     */
    SLCriteria getCriteria();

    /**
     * Get an ascending ordering for this query.
     * 
     * @param propertyName name of property
     * @return ascending ordering
     */
    SLOrder getAscOrder(String propertyName);

    /**
     * Get a descending ordering for this query.
     * 
     * @param propertyName name of property
     * @return descending ordering
     */
    SLOrder getDescOrder(String propertyName);

    /**
     * Get the restrictions object for this query.
     * 
     * @return restrictions
     */
    SLRestrictions getRestrictions();

    /**
     * Get the projections object for this query.
     * 
     * @return projections
     */
    SLProjections getProjections();
}
