/*
 * Unchecked exception that keeps the name of a configuration that was not found, and also uses
 * that name as its message.
 */
package com.raldaro.common.config;

/**
 * Configuration was not found.
 */
public class ConfigNotFoundException
	extends RuntimeException
{
	private final String mName;

	public ConfigNotFoundException( String name ) {
		super( name );
		mName = name;

	}

	public String getName() {
		return mName;
	}
}
