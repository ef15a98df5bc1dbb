package com.raldaro.nitro.service.sl.interfaces.model;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.VersionInfo;

import java.util.Map;

/**
 * This object defines the Model association configuration where a formula (specified in the OQL source)
 * is used to create a set of TopologyAssociation objects in the topology.
 *
 */
public interface ModelAssociation extends EntityInfo, VersionInfo {

    /**
     * @return the unique URI of this.
     */
    String getID();

    /**
     * @return the user defined name of this.
     */
    String getName();

    /**
     * Set the user defined name of this.
     *
     * @param name The user defined name of this.
     */
    void setName(String name);

    /**
     * @return true if the TopologyAssociations will be created, and false if they will be deleted.
     */
    boolean isCreateSource();

    /**
     * Set whether or not the TopologyAssociations will be created or deleted.  A value of true means they will be
     * created, and false means they will be deleted.
     *
     * @param create Whether or not the TopologyAssociations will be created or deleted.  A value of true means they will be
     *               created, and false means they will be deleted.
     */
    void setCreateSource(boolean create);

    /**
     * @return the OQL source query which will determine the source of the new associations.
     */
    ModelQuery getSource();

    /**
     * Set the OQL source query which will determine the source of the new associations.
     *
     * @param source The OQL source query which will determine the source of the new associations.
     */
    void setSource(ModelQuery source);

    /**
     * Get the Formula for each TopologyProperty for the destination TopologyObjects that will be created.
     *
     * @return the Map of TopologyProperty URIs to Formula that will be transferred to the destination objects.
     */
    Map<String, PropertyFormula> getPropertyFormulae();

    /**
     * Add a Formula for a TopologyProperty for the destination TopologyObject that will be created.
     *
     * @param prop    The URI of the TopologyProperty which will explicitly be set on the destination TopologyObject.
     * @param formula The Formula that determines the value of the TopologyProperty.
     */
    void addPropertyFormula(String prop, PropertyFormula formula);

    /**
     * Get the impact delay.
     *
     * @return time filter in seconds
     */
    long getUpdateDelay();

    /**
     * Set the impact delay.
     *
     * @param delay time filter in seconds
     */
    void setUpdateDelay(long delay);
}
