package com.raldaro.nitro.service.sl.interfaces.criterion;

/**
 * This interface defines a projection for the Service Layer, much like a Hibernate Projection object.
 * For simplicity and to reduce the dependency on Hibernate, it does not implement or extend the
 * a Hibernate Projection object directly.
 * 
 */
public interface SLProjection {

	// Marker interface
}
