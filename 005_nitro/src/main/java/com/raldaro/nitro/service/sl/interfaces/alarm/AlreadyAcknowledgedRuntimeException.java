/*
 * An alarm exception that adds no fields: its four constructors pass the message and cause
 * unchanged to ServiceLayerRuntimeException, so callers can tell it apart only by catching this
 * type.
 */
package com.raldaro.nitro.service.sl.interfaces.alarm;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerRuntimeException;

public class AlreadyAcknowledgedRuntimeException extends ServiceLayerRuntimeException {
    public AlreadyAcknowledgedRuntimeException() {
        super();
    }

    public AlreadyAcknowledgedRuntimeException(String s) {
        super(s);
    }

    public AlreadyAcknowledgedRuntimeException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public AlreadyAcknowledgedRuntimeException(Throwable throwable) {
        super(throwable);
    }
}
