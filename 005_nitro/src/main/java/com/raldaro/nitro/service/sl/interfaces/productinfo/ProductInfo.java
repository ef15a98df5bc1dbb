package com.raldaro.nitro.service.sl.interfaces.productinfo;

/**
 * A representation of how an instance of a product identifies itself.
 */
public interface ProductInfo
{
	/**
	 * Get the name of the product
	 * 
	 * @return The product name
	 */
	String getProductName();
	
	/**
	 * Get the version of the product
	 * 
	 * @return The product version
	 */
	String getProductVersion();
	
	/**
	 * Get the build of the product
	 * 
	 * @return The product build
	 */
	String getProductBuild();
	
	/**
	 * Get the name of the platform
	 * 
	 * @return The platform name
	 */
	String getPlatformName();
	
	/**
	 * Get the version of the platform
	 * 
	 * @return The platform version
	 */
	String getPlatformVersion();
	
	/**
	 * Get the build of the platform
	 * 
	 * @return The platform build
	 */
	String getPlatformBuild();
	
	/**
	 * Get an identifier which uniquely identifies this product's instance
	 * on this machine.
	 * 
	 * @return unique instance name
	 */
	String getInstanceId();
}
