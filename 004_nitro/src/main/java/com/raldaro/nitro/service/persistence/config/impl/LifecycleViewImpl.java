package com.raldaro.nitro.service.persistence.config.impl;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecycleView;

public class LifecycleViewImpl extends VersionableViewImpl implements LifecycleView
{
	/*****************************************************************************************/
	//	Constructors
	/*****************************************************************************************/
	/*
	 * Protected constructor 
	 */
	protected LifecycleViewImpl()
	{
		
	}
	
	protected LifecycleViewImpl(String id)
	{
		// The id-only constructor leaves the name null.
		super(id, null);
	}
	
	
	/**
	 * Public constructor
	 * @param id ID of the calling object
	 * @param name the name of the calling object
	 */
	public LifecycleViewImpl(String id, String name)
	{
		super(id, name);
	}
	
}
