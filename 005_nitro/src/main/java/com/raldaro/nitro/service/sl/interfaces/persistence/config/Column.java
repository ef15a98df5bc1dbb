package com.raldaro.nitro.service.sl.interfaces.persistence.config;

/**
 * Defines a column for a storage table.
 *
 */
public interface Column {

    /**
     * The table that owns this column.
     */
    Table getTable();

    /**
     * Sets the owning table; the Table side is not updated by this call.
     */
    void setTable(Table table);

    /**
     * @return the output name of this.
     */
    String getName();

    /**
     * Set the name of this.
     *
     * @param name The new output name of this.
     */
    void setName(String name);

    /**
     * @return the SQL expression associated with this.  This is required for table columns.
     */
    String getSqlExpression();

    /**
     * Set the SQL expression associated with this, which is how the data will be computed from the source tables and
     * columns.
     *
     * @param expression the new SQL expression for this.
     */
    void setSqlExpression(String expression);

    /**
     * @return the SQL aggregation function associated with this column, if it exists.  An aggregation function is used
     *         to get a single value from a group of values.
     */
    String getAggregationFunction();

    /**
     * Set the new aggregation function to use for this element.
     *
     * @param function The new aggregation function to use for this element.
     */
    void setAggregationFunction(String function);


}
