package com.raldaro.nitro.service.sl.aop;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks methods that require the given access to a secure object instance.
 *
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface SecureInstance
{
  // Access levels a caller may need on a single secure object.
  enum ACCESS_TYPE {READ, WRITE, CONTROL};
  // Required; there is no default, so every use must name the access level.
  ACCESS_TYPE access();
}
