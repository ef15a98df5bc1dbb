package com.raldaro.common.tools.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Tells the static analysis to leave out the named bug patterns on the annotated element, with the
 * reason why.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface FindbugsSuppressWarnings
{
    /**
     * The bug patterns to leave out.
     */
    String[] value() default {};

    /**
     * Why the patterns are left out.
     */
    String justification() default "";
}
