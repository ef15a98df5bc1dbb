package com.raldaro.nitro.service.uiquery;

import com.raldaro.nitro.service.NitrogenServiceMBean;

import javax.management.ObjectName;

/**
 * Interface to a UI query handler service.
 */
public interface AbstractUIQueryHandlerMBean extends NitrogenServiceMBean, UIQueryHandler {

    /**
     * Get the object name representing the ui query service.
     * 
     * @return the object name for the service.
     */
    ObjectName getUIQueryService();

    /**
     * Set the object name representing the ui query service.
     * 
     * @param objectName the object name for the service.
     */
    void setUIQueryService(ObjectName objectName);

    /**
     * Get the object name representing the timer service.
     * 
     * @return the object name for the service.
     */
    ObjectName getTimerService();

    /**
     * Set the object name representing the timer service.
     * 
     * @param objectName the object name for the service.
     */
    void setTimerService(ObjectName objectName);

    /**
     * Get the period for eviction of temporal changes to dynamic properties.
     * 
     * <ul>
     * <li>a negative value ensure no eviction is performed;</li>
     * <li>zero ensure default is applied, which is set to exclude eviction; and </li>
     * <li>a strictly positive value specifies the eviction period in milliseconds</li>
     * </ul>
     * 
     * @return the eviction period
     */
    long getEvictionPeriod();

    /**
     * Set the period for eviction of temporal changes to dynamic properties.
     * 
     * <ul>
     * <li>a negative value ensure no eviction is performed;</li>
     * <li>zero ensure default is applied, which is set to exclude eviction; and </li>
     * <li>a strictly positive value specifies the eviction period in milliseconds</li>
     * </ul>
     * 
     * @param evictionPeriod the period to use.
     */
    void setEvictionPeriod(long evictionPeriod);
}
