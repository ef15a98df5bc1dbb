package com.raldaro.nitro.api.cdt;

import com.raldaro.nitro.model.topology.TopologyObject;

import java.util.Collection;

/**
 * Mutable holder for one topology object under construction.
 */
public interface TopologyObjectShell {

    /**
     * Throws TransformException once the shell has been released.
     */
    void insertValue(String propertyName, Object propertyValue, String propertyUnits) throws TransformException;

    TopologyObject getTopologyObject();

    /**
     * The overwrite flag decides whether an existing value is replaced.
     */
    void resetValue(String propertyName, boolean overwrite);

    /**
     * Add values from Array to an existing list, will Append to a Non Empty List
     * @param propertyName
     * @param propertyValues
     * @param propertyUnit
     * @throws TransformException
     */
    void insertAll(String propertyName, Collection<?> propertyValues,String propertyUnit) throws TransformException;

    /**
     * Gets the topology type name.
     *
     * @return the nonBlank type name
     */
    String getTopologyTypeName();

    /**
     * Releases or unregisters this TopologyObjectShell from the writer which created it.  This allows the stream
     * processor to merge data it's stored so that before it's flushed.  Once <code>release</code> is called, subsequent
     * calls to <code>addMetric[Simple]Value</code> or <code>insertValue</code> will cause {@link TransformException} to
     * be thrown for the object.
     *
     * @throws TransformException
     */
    void release() throws TransformException;

    /**
     * Determines the released status of this Shell.
     *
     * @return <code>true</code> if released, <code>false</code> otherwise.
     */
    boolean isReleased();
}
