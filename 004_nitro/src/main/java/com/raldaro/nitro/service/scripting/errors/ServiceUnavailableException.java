/*
 * Unchecked exception whose message prefixes the given name with "Service not found: ".
 */
package com.raldaro.nitro.service.scripting.errors;

public class ServiceUnavailableException
        extends RuntimeException {
    public ServiceUnavailableException(String serviceName) {
        super("Service not found: " + serviceName);
    }
}
