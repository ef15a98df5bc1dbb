package com.raldaro.nitro.service.sl.interfaces.config;

/**
 * A tree contains a unique Primary adapter ASP implemented as a struct model object.  The attached interfaces serve to 
 * access the contained data.  Primary ASPs are owned by agent types and are always named Primary.
 *
 */
public interface IPrimaryAsp extends IPersistableConfigModel, IAspStruct, IAspStructMetadata
{
	// marker interface
}
