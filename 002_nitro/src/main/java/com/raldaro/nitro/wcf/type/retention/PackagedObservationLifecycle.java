package com.raldaro.nitro.wcf.type.retention;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.ObservationLifecycle;

/**
* Marker interface for packaged observation lifecycles
*/
public interface PackagedObservationLifecycle extends ObservationLifecycle
{
}
