package com.raldaro.nitro.service.sl.interfaces;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Provides metadata about Forge Service, such as service's name.
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ForgeService
{
	/**
	 * Defines service's name and it's aliases.
	 */
	String[] name();
}
