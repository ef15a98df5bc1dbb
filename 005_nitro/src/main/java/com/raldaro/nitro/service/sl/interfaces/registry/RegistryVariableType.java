package com.raldaro.nitro.service.sl.interfaces.registry;

/**
 * Enum that represents the supported configuration variable value types.  This enum is complete, however there may be custom types outside of the Java Bean property list that has a need
 * to be model/register in Nitro. 
 *
 */
public enum RegistryVariableType {
	/**
	 * Constant names may be stored as the variable type, so renaming or removing one can break
	 * variables already saved.
	 */
	STRING,
	BOOLEAN,
	INTEGER,
	LONG,
	DOUBLE,
	TIMESTAMP,
	/**
	 * A separate type from STRING so that its values can be handled differently from plain text.
	 */
	PASSWORD
}
