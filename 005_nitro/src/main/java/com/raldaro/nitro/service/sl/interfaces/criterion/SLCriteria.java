package com.raldaro.nitro.service.sl.interfaces.criterion;

import java.util.List;

/**
 * This interface defines a criteria object for the Service layer, much like a Hibernate Criteria object.
 * For simplicity and to reduce the dependency on Hibernate, it does not implement or extend the
 * a Hibernate Criteria object directly.
 *  
 * 
 */
public interface SLCriteria {

    /**
     * Set the projection for this criteria.
     * 
     * @param projection the projection.
     * @return this criteria.
     */
    SLCriteria setProjection(SLProjection projection);

    /**
     * Add a new criterion for this criteria.
     * 
     * @param criterion the criterion.
     * @return this criteria.
     */
    SLCriteria add(SLCriterion criterion);

    /**
     * Add a new order to the query result.
     * 
     * @param order the query order.
     * @return this criteria.
     */
    SLCriteria addOrder(SLOrder order);

    /**
     * Set the maximum results returned by the query.
     * 
     * @param maxResults maximum query results.
     * @return this criteria.
     */
    SLCriteria setMaxResults(int maxResults);

    /**
     * Get the criterion entries for this criteria.
     * 
     * @return criterion entries.
     */
    List<SLCriterion> getCriterionEntries();

    /**
     * Get the order entries for this criteria.
     * 
     * @return order entries.
     */
    List<SLOrder> getOrderEntries();

    /**
     * Get the projection for this criteria.
     * 
     * @return projection.
     */
    SLProjection getProjection();

    /**
     * Get the first result for this criteria.
     * 
     * @return first result.
     */
    int getFirstResult();

    /**
     * Get the maximum results for this criteria.
     * 
     * @return maximum query results.
     */
    int getMaxResults();
}
