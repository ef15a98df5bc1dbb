/*
 * Answers whether a namespace and type pair belongs to a set.
 */
package com.raldaro.nitro.service.sl.interfaces.config.model;

public interface IAgentTypeIdentifierSet {
	public boolean contains(String namespace, String type);
}
