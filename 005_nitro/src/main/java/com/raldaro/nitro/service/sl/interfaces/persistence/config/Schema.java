package com.raldaro.nitro.service.sl.interfaces.persistence.config;

import java.util.Set;

/**
 * A Schema represent a schema that an Observation Store persistence policy can be persisted to.  A Schema will only work with a particular underlying Observation Store database model, and is the top level component of this.
 */
public interface Schema extends SchemaView {
	
	/**
	 * Set the Schema name
	 * @param name
	 */
	void setName(String name);

	/**
	 * All of the tables in the schema
	 * @return
	 */
	Set<Table> getTables();
	
	/**
	 * Get a table by name
	 * @return
	 */
	Table getTable( String table );
	
	/**
	 * Add a table
	 */
	void addTable( Table table );
	
}
