/*
 * Marker annotation for types with no elements; CLASS retention keeps it in class files but out of
 * runtime reflection.
 */
package com.raldaro.nitro.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Hibernated {
}
