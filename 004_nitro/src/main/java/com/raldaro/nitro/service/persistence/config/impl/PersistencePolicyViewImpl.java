/*
 * Versionable view for persistence policies that adds no state of its own and forwards id and name
 * to VersionableViewImpl.
 */
package com.raldaro.nitro.service.persistence.config.impl;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicyView;

public class PersistencePolicyViewImpl extends VersionableViewImpl implements
		PersistencePolicyView {

	/*****************************************************************************************/
	//	Constructors
	/*****************************************************************************************/
	protected PersistencePolicyViewImpl()
	{
		super();
	}
	
	/**
	 * PersistencePolicyImpl reaches this constructor with a null name when it is built from an id
	 * alone.
	 */
	public PersistencePolicyViewImpl(String id, String name)
	{
		super(id, name);
	}

	
}
