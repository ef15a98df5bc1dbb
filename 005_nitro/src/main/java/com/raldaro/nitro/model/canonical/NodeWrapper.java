package com.raldaro.nitro.model.canonical;

/**
 * Wrapper for {@code Node} instances. It allows for added metadata and 
 * functionality when they are passed through the system.
 */
public interface NodeWrapper
{
	/**
	 * @return the canonical representation contained by this instance
	 */
	Node getNode();
}
