package com.raldaro.nitro.service.sl.interfaces.persistence.config;

/**
 * Used to transform the observations into tabular data.
 *
 *
 */
public interface ColumnMapping {

    /**
     * @return the unique URI of the column mapping, used for identity columns.
     */
    String getId();

    /**
     * Get the column name for this mapping.
     *
     * @return the column name for this mapping.
     */
    String getColumnName();

    /**
     * Set the column name for this mapping.
     *
     * @param name The new column name for this mapping.
     */
    void setColumnName(String name);

    /**
     * Get the expression for this mapping, if there is one.
     *
     * @return the expression for this mapping, if there is one.
     */
    String getExpression();

    /**
     * Sets the expression for this mapping; identity columns need one, or
     * NoExpressionForIdentityColumnException applies.
     */
    void setExpression(String expression);

    /**
     * @return the observation property this maps to.
     */
    String getObservationProperty();

    /**
     * Set the observation property for this mapping.
     *
     * @param observationProperty The URI of the observation  property for this mapping.
     */
    void setObservationProperty(String observationProperty);

    /**
     * The different supported aggregation functions, which are used to summarize the observation  values.
     */
    enum Aggregation {
        /**
         * The functions used to summarise observation values in a column; every function except
         * COUNT needs an observation property, or NoObservationForAggregationException applies.
         */
        COUNT, MIN, MAX, SUM, AVG, SUMSQUARES, STDDEV;
    }

    /**
     * @return the aggregation function used to transform the observations to the column values.
     */
    Aggregation getAggregation();

    /**
     * Set the new aggregation function to use for this element.
     *
     * @param agg The new aggregation function to use for this element.
     */
    void setAggregation(Aggregation agg);

    /**
     * Get the alias for the observation property.
     *
     * @return the alias.
     */
    String getObservationAlias();

    /**
     * Set the alias to use for the observation property.
     *
     * @param name The alias to use for the observation property.
     */
    void setObservationAlias(String name);

    /**
     * Return the value for this.
     *
     * @return the value for the default units for this.
     */
    String getUnitsName();

    /**
     * Set the name of the SI units for the observation data.
     *
     * @param units The native SI units which this metric uses.
     */
    void setUnitsName(String units);

    /**
     * @return true if this column mapping is included in the identity of an observation  in the this, which means that
     * every column for this instance will have a unique combination of values associated with the columns.
     */
    boolean isIdentity();

    /**
     * Configure whether this column mapping is included in the identity of an observation  in the this, which means
     * that every column for this instance will have a unique combination of values associated with the columns.
     *
     * @param identity True if this column mapping is included in the identity of an observation in the this, which means
     * that every column for this instance will have a unique combination of values associated with the columns.
     */
    void setIdentity(boolean identity);

    /**
     * @return the grouping policy which specifies children.
     */
    GroupingPolicy getGroupingPolicy();

    /**
     * Sets the grouping policy that holds this mapping; GroupingPolicy.addColumnMapping is the
     * call on the other side of the link.
     */
    void setGroupingPolicy(GroupingPolicy gp);
}
