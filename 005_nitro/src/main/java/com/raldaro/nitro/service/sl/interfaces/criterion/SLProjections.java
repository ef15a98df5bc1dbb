package com.raldaro.nitro.service.sl.interfaces.criterion;

/**
 * This interface defines a collection of projections for the Service Layer,
 * much like a Hibernate Projections object.
 * 
 */
public interface SLProjections {

    /**
     * Create a count projection for this criteria.
     * 
     * @param propertyName property name to build projection
     * @return projection
     */
    SLProjection count(String propertyName);

    /**
     * Create a max projection for this criteria.
     * 
     * @param propertyName property name to build projection
     * @return projection
     */
    SLProjection max(String propertyName);

    /**
     * Create a min projection for this criteria.
     * 
     * @param propertyName property name to build projection
     * @return projection
     */
    SLProjection min(String propertyName);

    /**
     * Create an avg projection for this criteria.
     * 
     * @param propertyName property name to build projection
     * @return projection
     */
    SLProjection avg(String propertyName);

    /**
     * Create a sum projection for this criteria.
     * 
     * @param propertyName property name to build projection
     * @return projection
     */
    SLProjection sum(String propertyName);

    /**
     * Create a row count projection for this criteria.
     * 
     * @return projection.
     */
    SLProjection rowCount();

    /**
     * Create an empty projection list for this criteria.
     * 
     * @return an empty projection list.
     */
    SLProjectionList projectionList();
}
