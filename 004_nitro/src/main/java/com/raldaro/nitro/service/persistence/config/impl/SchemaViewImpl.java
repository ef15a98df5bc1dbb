/*
 * Schema view with no state of its own; SchemaImpl extends it and passes a null name when given
 * only an id.
 */
package com.raldaro.nitro.service.persistence.config.impl;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.SchemaView;

public class SchemaViewImpl extends VersionableViewImpl implements
		SchemaView {
	
	protected SchemaViewImpl()
	{
		
	}
	
	public SchemaViewImpl(String id, String name)
	{
		super(id, name);

	}
	
}
