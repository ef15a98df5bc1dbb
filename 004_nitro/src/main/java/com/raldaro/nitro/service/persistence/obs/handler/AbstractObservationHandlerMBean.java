package com.raldaro.nitro.service.persistence.obs.handler;

import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.service.persistence.ObservationHandler;

/**
 * MBean interface for base observation handler functionality.
 *
 */
public interface AbstractObservationHandlerMBean extends ObservationHandler, AbstractObservationStorageHandlerMBean {
    /**
     * Returns the serviceability information for fetching single observations.
     * 
     * @return the serviceability information for fetching single observations.
     */
    public MetricSummary getRetrieveTime();

    /**
     * Returns the serviceability information for fetching last N observations.
     * 
     * @return the serviceability information for fetching last N observations.
     */
    public MetricSummary getRetrieveLastNValuesTime();

    /**
     * Returns the serviceability information for fetching the earliest observation since a given time.
     * 
     * @return the serviceability information for fetching the earliest observation since a given time.
     */
    public MetricSummary getRetrieveEarliestTimeTime();

    /**
     * Returns the supported type strings for this handler.
     * 
     * @return the supported type strings for this handler.
     */
    public String[] getSupportedTypes();

    /**
     * Sets the supported type strings for this handler.
     * 
     * @param types the supported type strings for this handler.
     */
    public void setSupportedTypes(String[] types);
}
