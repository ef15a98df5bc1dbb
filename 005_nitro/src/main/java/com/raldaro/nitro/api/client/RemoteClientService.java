package com.raldaro.nitro.api.client;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Identifies a service specifically intended for use by remote clients.  This would
 * likely be used if, contrary to standard extensions, the extension should be bound on 
 * active remote client agents as opposed to the local CDC Operations server.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RemoteClientService {

}
