package com.raldaro.nitro.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * CoreService annotation can be added to interfaces so that injected services are exempt from a lifecycle check.  This
 * lifecycle check goes against injected services with a longer life than the service consuming them.
 */
@Documented
@Retention (RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface CoreService {
}
