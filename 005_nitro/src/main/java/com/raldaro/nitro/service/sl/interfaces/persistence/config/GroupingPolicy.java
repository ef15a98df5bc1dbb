package com.raldaro.nitro.service.sl.interfaces.persistence.config;

import java.util.Set;

/**
 * Defines a set of observation columns that should be grouped into a separate table.
 *
 */
public interface GroupingPolicy extends PersistencePolicy {

    /**
     * The URI of the schema that this grouping policy's table belongs to.
     */
    String getSchemaID();

    void setSchemaID(String schema);

    /**
     * The name of the separate table that the grouped observation columns are stored in.
     */
    String getTableName();

    void setTableName(String tablename);

    String getScopingExpression();

    void setScopingExpression(String scopingExpression);

    /**
     * The period of the grouping policy as a long value.
     */
    long getPeriod();

    void setPeriod(long period);

    /**
     * The name of the discriminator for this policy.
     */
    String getDiscriminator();

    void setDiscriminator(String discriminatorName);

    /**
     * The conditional expression for this policy.
     */
    String getConditionalExpression();

    void setConditionalExpression(String conditionalExpression);

    /**
     * Return the Set of ColumnMapping objects which are included in this grouping policy.
     *
     * @return the Set of ColumnMapping objects which are included in this grouping policy.
     */
    Set<ColumnMapping> getColumnMappings();

    /**
     * Add the given mapping to the grouping policy.
     *
     * @param mapping The mapping which will be added to this grouping policy.
     */
    void addColumnMapping(ColumnMapping mapping);

    /**
     * Gets the Column mapping with the name provided.
     *
     * @param columnName Name of the column mapping to find.
     *
     * @return the column mapping corresponding to this grouping policy.
     */
    ColumnMapping getColumnMapping(String columnName);

}
