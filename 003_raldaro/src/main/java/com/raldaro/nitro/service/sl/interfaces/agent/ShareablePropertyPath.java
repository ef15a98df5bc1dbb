package com.raldaro.nitro.service.sl.interfaces.agent;

/**
 * Property path for a shareable property.
 * 
 */
public interface ShareablePropertyPath extends PropertyPath {

	/**
	 * Returns the name of the property.
	 * 
	 * @return the name of the property
	 */
	String getPropertyName();
}
