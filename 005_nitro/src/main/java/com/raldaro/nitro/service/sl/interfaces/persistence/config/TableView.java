/*
 * Read-only base of Table, exposing only a table's id and name.
 */
package com.raldaro.nitro.service.sl.interfaces.persistence.config;

public interface TableView {

	String getId();
	
	String getName();
}
