package com.raldaro.nitro.service.sl.aop;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks methods that require the given access to a secure resource.
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface SecureResource
{
  // Access levels a caller may need on a resource.
  enum ACCESS_TYPE {INVOKE, CONTROL};
  ACCESS_TYPE access();
  
  // Required id of the resource guarded by this annotation.
  String resourceID();
}
