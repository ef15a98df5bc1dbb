package com.raldaro.nitro.service.sl.interfaces.model;

import java.util.List;

/**
 * ModelQuery subinterface that uses a list of QueryCriterion objects to specify the topology objects to which a
 * ModelAssociation will be applied.
 *
 */
public interface CriteriaQuery extends ModelQuery {

    /**
     * Get the type of topology objects this query will return.
     *
     * @return the type of topology objects, or null if not specified.
     */
    String getTopologyType();

    /**
     * Set the type of topology objects the query will return.  The type is the URI of the TopologyType in Topology
     * Manager.
     *
     * @param topologyType The type of topology objects the query will return.  The type is the URI of the TopologyType in
     *                     Topology Manager.
     */
    void setTopologyType(String topologyType);

    /**
     * Get the list of QueryCriterion objects which specify which topology objects this query will return.
     *
     * @return the list of QueryCriterion objects which specify which topology objects this query will return.
     */
    List<QueryCriterion> getCriteria();

    /**
     * Add a topology QueryCriterion to the query.
     *
     * @param propName The name of the TopologyProperty that will be compared.
     * @param comp     The comparator for comparing property values.
     * @param value    Either a static value or a regular expression to use to compare to the property value (==) or its
     *                 opposite (!=).
     */
    void addCriterion(String propName, QueryCriterion.Comparator comp, String value);

    /**
     * Add a topology QueryCriterion to the query.
     *
     * @param propName The name of the TopologyProperty that will be compared.
     * @param comp     The comparator for comparing property values.
     * @param value    Either a static value or a regular expression to use to compare to the property value (==) or its
     *                 opposite (!=).
     * @param refProp  A flag that determines whether the value is a property reference.  If this flag is true and the
     *                 comparison string is set as "propName", "value" should be the URI of the reference property.  If this
     *                 flag is false, value is just a string to compare with property values.
     */
    void addCriterion(String propName, QueryCriterion.Comparator comp, String value, boolean refProp);

    /**
     * Remove the topology QueryCriterion for the topology query.
     * @param propName The propName of the QueryCriterion to remove.
     */
    void removeCriterion(String propName);

}
