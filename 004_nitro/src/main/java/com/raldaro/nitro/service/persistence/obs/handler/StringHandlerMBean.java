package com.raldaro.nitro.service.persistence.obs.handler;

/**
 * String observation management interface.
 */
public interface StringHandlerMBean extends AbstractObservationHandlerMBean {
}
