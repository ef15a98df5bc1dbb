package com.raldaro.nitro.service.sl.interfaces.model;

/**
 * RuntimeQuery subinterface that builds a single OQL snippet based on a topology objects property value.
 *
 */
public interface InstanceSpecificQuery extends RuntimeQuery {

    /**
     * Return the string name of the property that will be fetched for use in the OQL code.
     *
     * @return the string name of the property that will be fetched for use in the OQL code.
     */
    String getProperty();

    /**
     * Set the name of the TopologyProperty that will be fetched for use in the OQL code.
     *
     * @param propName The name of the TopologyProperty that will be fetched for use in the OQL code.
     */
    void setProperty(String propName);

}
