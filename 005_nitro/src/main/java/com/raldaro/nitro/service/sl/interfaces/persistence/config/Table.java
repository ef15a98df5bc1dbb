package com.raldaro.nitro.service.sl.interfaces.persistence.config;

import java.util.Set;

/**
 * A table represents a repository table within an Observation Store persistence schema
 */
public interface Table extends TableView {
	
	
	/**
	 * Back-reference to the owning schema; Schema.addTable does not show whether it sets this.
	 */
	Schema getSchema();
	
	/**
	 * Keep consistent with the schema whose table set holds this table.
	 */
	void setSchema( Schema schema ) ;
	
	/**
	 * Set the table name 
	 * 
	 * @param name
	 */
	void setName(String name);
	
	/**
	 * Get the Id Column
	 * @return
	 */
	String getAutoIncrementColumn();

	/**
	 * Set the auto Increment column name
	 * @param name
	 */
	void setAutoIncrementColumn(String name);
	
	
	/**
	 * Get the name of the startTime column
	 * @return
	 */
	String getStartTimeColumn();
	
	/**
	 * Set the name of the start of validity date time column
	 * @param column
	 */
	void setStartTimeColumn( String column );
	

	/**
	 * Get the name of the end of validity date time column
	 * @return
	 */
	String getEndTimeColumn();

	/**
	 * Set the name of the end of validity date time column
	 * @param column
	 */
	void setEndTimeColumn(String column);
	
	
	/**
	 * Get the maximum size of this table 
	 * @return
	 */
	long getMaxSize();
	
	/**
	 * Set the max size. This should only be provided a positive value
	 * @param size
	 */
	void setMaxSize( long size );
	
	
	/**
	 * Get the highwatermark at which this table should be written to the cold store. This should be a value between 0 and 1. (Inclusive)
	 * @return
	 */
	float getHighWaterMark();
	
	/**
	 * Set the high water mark at which this table should be written to the cold store. This is the percentage of the max size at which the cleanup will occur
	 * @param percentage
	 */
	void setHighWaterMark( float percentage );
	
	/**
	 * Get the low water mark, (the percentage at which data should be deleted from the table.
	 * @return
	 */
	float getLowWaterMark();
	
	/**
	 * Set the percentage of the table size at which data should be deleted from the table
	 * @param percentage
	 */
	void setLowWaterMark( float percentage );
	
	/**
	 * Get the columns in the table
	 * @return
	 */
	Set<Column> getColumns();

	/**
	 * Get a particular column
	 * @param name
	 * @return
	 */
	Column getColumn( String name );
	
	/**
	 * Columns are held in a Set, so uniqueness depends on Column's equality.
	 */
	void addColumn( Column column );
	
}
