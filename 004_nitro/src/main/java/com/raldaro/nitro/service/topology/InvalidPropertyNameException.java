/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.raldaro.nitro.service.topology;

public class InvalidPropertyNameException extends RuntimeException {
    public InvalidPropertyNameException(String msg) {
        super(msg);
    }
}
