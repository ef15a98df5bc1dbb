package com.raldaro.nitro.service;

/**
 * 
 * Like {@link DeploymentSupport}, this class knows how to deploy
 * an usage of T; in addition, it tells which class it can support.
 *
 */
public interface DiscoverableDeploymentSupport<T> extends DeploymentSupport
{
	/**
	 * Lets callers find out which class this support handles before they deploy it.
	 */
	public Class<T> getDeployableClass();
}
