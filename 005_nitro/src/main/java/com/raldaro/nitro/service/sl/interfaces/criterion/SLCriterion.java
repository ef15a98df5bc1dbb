package com.raldaro.nitro.service.sl.interfaces.criterion;

/**
 * This interface defines a criterion for the Service Layer, much like a Hibernate Criterion object.
 * For simplicity and to reduce the dependency on Hibernate, it does not implement or extend the
 * a Hibernate Criterion object directly.
 * 
 */
public interface SLCriterion {

    // Marker interface
}
