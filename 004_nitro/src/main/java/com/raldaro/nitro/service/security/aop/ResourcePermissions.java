package com.raldaro.nitro.service.security.aop;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * this annotation define the resource id and action mask for securing JMX methods 
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ResourcePermissions {
	/**
	 * The resource id that the security service checks access against.
	 */
	String  resId();
	/**
	 * An action mask sent unchanged to checkResourceAccess. Its bits mean whatever the security
	 * service defines.
	 */
	int 	actionMask();
	/**
	 * This default is also used as an I18N lookup key, not only as literal text.
	 */
	String  errMsg() default "Not authorized to perform the action"; 
}
