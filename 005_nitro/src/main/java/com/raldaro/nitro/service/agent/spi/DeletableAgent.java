/*
 * Agent that reports whether it supports deletion and offers a delete operation.
 */
package com.raldaro.nitro.service.agent.spi;

public interface DeletableAgent extends Agent {

	public boolean supportsDelete();

	public void delete();

}
