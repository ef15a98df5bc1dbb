/*
 * Carries no state of its own, and each of its four constructors hands the message and cause
 * directly to ServiceLayerRuntimeException, so only its type tells it apart.
 */
package com.raldaro.nitro.service.sl.interfaces.alarm;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerRuntimeException;

public class AlreadyClearedRuntimeException extends ServiceLayerRuntimeException {
    public AlreadyClearedRuntimeException() {
        super();
    }

    public AlreadyClearedRuntimeException(String s) {
        super(s);
    }

    public AlreadyClearedRuntimeException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public AlreadyClearedRuntimeException(Throwable throwable) {
        super(throwable);
    }
}
