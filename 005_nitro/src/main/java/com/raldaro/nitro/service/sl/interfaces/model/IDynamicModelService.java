package com.raldaro.nitro.service.sl.interfaces.model;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.sl.interfaces.EntityLookupSupport;

import java.util.Collection;
import java.util.Set;

/**
 * Provides functionality for working with Type Association configurations.  This system is designed to automatically
 * build and update sections of the Topology Graph based on the MeasuredState information obtained at runtime as well as
 * other management information stored in the topology.
 *
 */
public interface IDynamicModelService extends EntityLookupSupport {

    /**
     * Creates a blank new Type Association configuration.
     */
    ModelAssociation createModelAssociation();

    /**
     * Creates a new Constant Value formula for a new Type Association.
     */
    ConstantValue createConstantValue();

    /**
     * Creates a new Topology Query to be added as a source to a Type Association.
     */
    TopologyQuery createTopologyQuery();

    /**
     * Creates a new Criteria Query to be added as a source to a Type Association.
     */
    CriteriaQuery createCriteriaQuery();

    /**
     * Creates a new Instance-Specific Query to be added as a source to a Type Association.
     */
    InstanceSpecificQuery createInstanceSpecificQuery();

    /*
     * Save the given ModelAssociation to persistent store.  This method can be used for both creating new and
     * updating existing configurations.
     */
    ModelAssociation saveModelAssociation(ModelAssociation association);

    /*
     * Find a persisted ModelAssociation directly based on the URI.  This method should be used when it is certain that
     * the caller has exclusive access to the database transaction.
     */
    ModelAssociation editModelAssociation(String configID);

    /**
     * Deletes the given persisted Type Association; the overload below does the same by its URI.
     */
    void deleteModelAssociation(ModelAssociation association);

    /**
     * Deletes the Type Association with the given URI, for callers that hold only the ID.
     */
    void deleteModelAssociation(String configID);

    /**
     * Returns every persisted Type Association configuration.
     */
    Collection<ModelAssociation> getAllModelAssociations();

    /**
     * Looks up a Type Association by URI, for browsing rather than for the exclusive-transaction
     * edits that editModelAssociation is meant for.
     */
    ModelAssociation getModelAssociation(String configID);

    /**
     * Processes the given set of topology object and effecting any Type Association changes on those objects.  This
     * method is normally only called by the export code so Type Associations are properly effected during the export
     * process.
     *
     * @param toset The topology objects to process.
     */
    void processTopologyObjects(Set<TopologyObject> toset);

}
