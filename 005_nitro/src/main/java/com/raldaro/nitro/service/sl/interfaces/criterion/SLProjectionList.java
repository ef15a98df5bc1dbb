package com.raldaro.nitro.service.sl.interfaces.criterion;

import java.util.List;

/**
 * This interface defines a projection list for the Service Layer, much like a Hibernate
 * ProjectionList object. For simplicity and to reduce the dependency on Hibernate,
 * it does not implement or extend the a Hibernate ProjectionList object directly.
 * 
 */
public interface SLProjectionList extends SLProjection {

    /**
     * Add a new projection to this list.
     * 
     * @param slProjection projection specification
     * @return this projection list
     */
    SLProjectionList add(SLProjection slProjection);

    /**
     * Get all the projections in this list.
     * 
     * @return list of projections.
     */
    List<SLProjection> getElements();
}
