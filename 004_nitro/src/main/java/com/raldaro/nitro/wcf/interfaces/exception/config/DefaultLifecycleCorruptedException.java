package com.raldaro.nitro.wcf.interfaces.exception.config;

/**
 * Thrown when the default lifecycle cannot be read into a new instance object. Unchecked, as it is
 * thrown where a saver makes a new instance object.
 */
@SuppressWarnings("serial")
public class DefaultLifecycleCorruptedException extends RuntimeException
{
	public DefaultLifecycleCorruptedException() {
		super("The default lifecycle is corrupted");
	}
}
